/*
 * Real-name callbacks: UgameSDK calls fail or gameSuccess, RealNameChecker calls LoginSuccess or
 * fail.
 */
package com.dalvarex.gp.listener;

public interface RealNameListener {
    void LoginSuccess();

    void userSuccess();

    void fail();

    void gameSuccess(Boolean flag, int gameAuthAge);
}
