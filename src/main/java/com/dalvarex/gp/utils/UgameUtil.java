/*
 * Singleton that holds the game id, secret and server URLs as public fields, plus small helpers.
 * SmsLoginDialog and LanucherMonitor read these fields each time they post, so they must be set
 * before that.
 */
package com.dalvarex.gp.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;

import java.util.UUID;

public class UgameUtil {
    private static final UgameUtil instance = new UgameUtil();
    /** 游戏的设置 */
    public String GAME_ID;
    public String CLIENT_SECRET;
    /** 服务器地址 */
    public String PHONE_LOGIN;
    public String SEND_CODE;
    public String SMS_LOGIN;
    public String LOGIN_TRACK;
    private String isGuestLogin;

    public static UgameUtil getInstance() {
        return instance;
    }

    public void setIsGuestLogin(String isGuestLogin) {
        this.isGuestLogin = isGuestLogin;
    }

    public boolean isVer(Activity activity) {
        // True only in portrait; landscape and undefined orientations give false.
        return activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    /** 设备id, 第一次生成后保存 */
    public static String getDeviceId(Context context) {
        SharedPreferences sp = context.getSharedPreferences("Ugame_Device", Context.MODE_PRIVATE);
        String id = sp.getString("deviceId", null);
        // The first call makes a random id. commit() writes it synchronously, so later calls, in
        // this process or after a restart, read the same value.
        if (id == null) {
            id = UUID.randomUUID().toString();
            sp.edit().putString("deviceId", id).commit();
        }
        return id;
    }
}
