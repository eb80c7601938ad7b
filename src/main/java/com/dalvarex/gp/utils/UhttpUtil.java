/*
 * Sends form POSTs through one shared OkHttpClient and hands the outcome to a UcallBack on the
 * main thread.
 */
package com.dalvarex.gp.utils;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class UhttpUtil {
    private static final OkHttpClient client = new OkHttpClient();

    /** 表单POST, 回调在主线程 */
    public static void post(String url, Map<String, String> params, final UcallBack callBack) {
        FormBody.Builder body = new FormBody.Builder();
        // Each map entry becomes one URL-encoded form field; an empty map gives an empty body.
        for (Map.Entry<String, String> param : params.entrySet()) {
            body.add(param.getKey(), param.getValue());
        }
        final Handler main = new Handler(Looper.getMainLooper());
        // enqueue runs the call on OkHttp's own threads, so the caller never blocks; the Handler
        // moves each result back to the main looper.
        client.newCall(new Request.Builder().url(url).post(body.build()).build()).enqueue(new Callback() {
            @Override
            public void onFailure(final Call call, final IOException e) {
                main.post(() -> callBack.onError(call, e, 0));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read on the network thread and then posted. Any HTTP status,
                // including errors, reaches onResponse with its body; only transport failures
                // reach onFailure.
                final String text = response.body().string();
                main.post(() -> callBack.onResponse(text, 0));
            }
        });
    }
}
