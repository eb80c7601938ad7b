/*
 * Keeps one static Activity reference, replaced by each init call.
 */
package com.dalvarex.gp.base;

import android.app.Activity;

public class ActivityHolder {
    /** 游戏的Activity */
    private static Activity activity;

    public static void init(Activity a) {
        activity = a;
    }
}
