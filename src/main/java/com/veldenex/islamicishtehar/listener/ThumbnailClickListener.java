/*
 * Single-method callback that is handed the int position of a clicked thumbnail.
 */
package com.veldenex.islamicishtehar.listener;

public interface ThumbnailClickListener {

    void onClick(int pos);
}
