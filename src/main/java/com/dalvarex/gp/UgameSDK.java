/*
 * Singleton that gives the game the real-name result of the account that logged in last: it reads
 * that account's uid from LoginCount, then that uid's own isRealName preference file.
 */
package com.dalvarex.gp;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.dalvarex.gp.listener.RealNameListener;

public class UgameSDK {
    private static final UgameSDK instance = new UgameSDK();

    public static UgameSDK getInstance() {
        return instance;
    }

    /** 最后登录的账号的实名信息 */
    public void getRealResult(Activity activity, RealNameListener listener) {
        String sdkUid = activity.getSharedPreferences("LoginCount", Context.MODE_PRIVATE).getString("sdkUid", null);
        if (sdkUid == null) {
            listener.fail();
            return;
        }
        SharedPreferences realPr = activity.getSharedPreferences("isRealName" + sdkUid, Context.MODE_PRIVATE);
        // Only the stored string "1" counts as verified; an account with no saved values reports
        // false and age 0.
        listener.gameSuccess("1".equals(realPr.getString("isRealName", null)), Integer.parseInt(realPr.getString("age", "0")));
    }
}
