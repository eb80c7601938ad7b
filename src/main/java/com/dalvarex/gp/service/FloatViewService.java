/*
 * Bound service that adds one floating icon over other apps at a given position. A client binds,
 * gets the service from FloatBinder.getService, then calls showFloat. The floatView field
 * remembers the icon, so later calls add nothing more.
 */
package com.dalvarex.gp.service;

import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Binder;
import android.os.IBinder;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.ImageView;

import com.dalvarex.gp.config.FloatConfig;
import com.dalvarex.gp.utils.MResource;

public class FloatViewService extends Service {
    /**
     * Null until the first showFloat and never cleared afterwards, so it is what stops a second
     * icon from being added.
     */
    private ImageView floatView;

    public class FloatBinder extends Binder {
        public FloatViewService getService() {
            return FloatViewService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind gets a new binder, but every binder leads to this same service instance.
        return new FloatBinder();
    }

    /** 显示悬浮窗, 只显示一个 */
    public void showFloat(FloatConfig config) {
        if (floatView != null) {
            return;
        }
        floatView = new ImageView(this);
        floatView.setImageResource(MResource.getIdByName(this, "drawable", "float_icon"));
        // TYPE_APPLICATION_OVERLAY draws above other apps' windows, and FLAG_NOT_FOCUSABLE lets
        // key input go to the window behind, so the game keeps keyboard focus.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        // With top-start gravity, x and y are offsets from the top-left corner (top-right in
        // right-to-left layouts).
        params.gravity = Gravity.TOP | Gravity.START;
        params.x = config.x;
        params.y = config.y;
        ((WindowManager) getSystemService(WINDOW_SERVICE)).addView(floatView, params);
    }
}
