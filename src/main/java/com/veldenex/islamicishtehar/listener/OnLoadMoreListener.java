/*
 * Single-method callback with no arguments for signalling that more items should load.
 */
package com.veldenex.islamicishtehar.listener;

public interface OnLoadMoreListener {
    void onLoadMore();
}
