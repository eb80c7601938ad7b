/*
 * Reads the real-name flag saved for a uid and calls the listener at once, from the constructor.
 */
package com.dalvarex.gp.ui;

import android.app.Activity;
import android.content.Context;

import com.dalvarex.gp.listener.RealNameListener;

public class RealNameChecker {
    /** 按登录保存的实名信息回调 */
    public RealNameChecker(Activity activity, String uid, RealNameListener listener) {
        String isRealName = activity.getSharedPreferences("isRealName" + uid, Context.MODE_PRIVATE).getString("isRealName", null);
        // Only the string "1" counts as verified; a missing file or key leads to fail().
        if ("1".equals(isRealName)) {
            listener.LoginSuccess();
        } else {
            listener.fail();
        }
    }
}
