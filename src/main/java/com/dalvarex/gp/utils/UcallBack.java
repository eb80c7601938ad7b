/*
 * Result callback for UhttpUtil.post, which always passes 0 as id.
 */
package com.dalvarex.gp.utils;

import okhttp3.Call;

public interface UcallBack {
    void onError(Call call, Exception e, int id);

    void onResponse(String response, int id);
}
