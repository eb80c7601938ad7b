/*
 * Receives the uid of the account once a login succeeds.
 */
package com.dalvarex.gp.listener;

public interface OnLoginListener {
    void onLoginSuccessful(String uid);
}
