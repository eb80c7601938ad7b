/*
 * Singleton that reports a login to LOGIN_TRACK as a form with uid, channel, game id and the
 * stored device id. The reply and any failure are only logged; nothing is retried and the caller
 * gets no result.
 */
package com.dalvarex.gp.utils;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

public class LanucherMonitor {
    private static final LanucherMonitor instance = new LanucherMonitor();

    public static LanucherMonitor getInstance() {
        return instance;
    }

    /** 上报登录 */
    public void loginTrack(Context context, String uid, String channel) {
        Map<String, String> params = new HashMap<>();
        params.put("uid", uid);
        params.put("channel", channel);
        params.put("Ugameid", UgameUtil.getInstance().GAME_ID);
        // getDeviceId makes and saves a UUID on first use, so every report from one install
        // carries the same Uuid.
        params.put("Uuid", UgameUtil.getDeviceId(context));
        UhttpUtil.post(UgameUtil.getInstance().LOGIN_TRACK, params, new UcallBack() {
            @Override
            public void onError(Call call, Exception e, int id) {
                LogUtil.e("loginTrack error:" + e);
            }

            @Override
            public void onResponse(String response, int id) {
                LogUtil.d("loginTrack:" + response);
            }
        });
    }
}
