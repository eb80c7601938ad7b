/*
 * Looks up a resource id by type and name in the app's own package; getIdentifier returns 0 when
 * no such resource exists.
 */
package com.dalvarex.gp.utils;

import android.content.Context;

public class MResource {
    /** 按名字取资源id */
    public static int getIdByName(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
