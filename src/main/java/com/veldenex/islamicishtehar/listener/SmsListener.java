/*
 * Single-method callback that is handed a received message's text as a String.
 */
package com.veldenex.islamicishtehar.listener;

public interface SmsListener {
    void messageReceived(String messageText);
}
