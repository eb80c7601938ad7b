/*
 * Full-screen dialog for logging in by phone number and SMS code. The get-code button posts the
 * phone to SEND_CODE, and the commit button posts the phone and code to SMS_LOGIN; each reply is
 * judged by its Code field. After a successful login the phone is saved under MY_PHONE, and a
 * PhoneLoginDialog opens with the same listeners, service and float position to finish the login
 * from that phone. The back button closes the dialog and reports through the close callback.
 */
package com.dalvarex.gp.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvarex.gp.config.FloatConfig;
import com.dalvarex.gp.listener.OnFloatLintener;
import com.dalvarex.gp.listener.OnLoginListener;
import com.dalvarex.gp.service.FloatViewService;
import com.dalvarex.gp.utils.LogUtil;
import com.dalvarex.gp.utils.MResource;
import com.dalvarex.gp.utils.UcallBack;
import com.dalvarex.gp.utils.UgameUtil;
import com.dalvarex.gp.utils.UhttpUtil;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class SmsLoginDialog implements View.OnClickListener {
    private Activity activity;
    private OnFloatLintener floatListener;
    private OnLoginListener loginListener;
    private PhoneLoginDialog.CloseCallback closeCallback;
    private FloatViewService floatService;
    private FloatConfig floatConfig;
    /** 短信登录对话框 */
    private Dialog dialog;
    private TextView phoneInput;
    private TextView codeInput;

    public SmsLoginDialog(Activity activity, OnFloatLintener floatListener, OnLoginListener loginListener,
                          PhoneLoginDialog.CloseCallback closeCallback, FloatViewService floatService, FloatConfig floatConfig) {
        this.activity = activity;
        this.floatListener = floatListener;
        this.loginListener = loginListener;
        this.closeCallback = closeCallback;
        this.floatService = floatService;
        this.floatConfig = floatConfig;
        // Style and layout are found by name at run time; if a name is missing from the app's
        // resources, getIdentifier gives 0.
        dialog = new Dialog(activity, MResource.getIdByName(activity, "style", "Dialog_Fullscreen"));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(MResource.getIdByName(activity, "layout", "dialog_sms"));
        // Not cancelable, so the back key does not close it; only btn_back does.
        dialog.setCancelable(false);
        phoneInput = dialog.findViewById(id("edt_phone_num"));
        codeInput = dialog.findViewById(id("edt_code"));
        // All three buttons share this listener, and onClick tells them apart by view id.
        for (String button : new String[]{"btn_back", "btn_get_code", "btn_commit"}) {
            dialog.findViewById(id(button)).setOnClickListener(this);
        }
        // The dialog is shown from the constructor, so creating the object is enough to display
        // it.
        dialog.show();
    }

    private int id(String name) {
        return MResource.getIdByName(activity, "id", name);
    }

    private void toast(String name) {
        Toast.makeText(activity, MResource.getIdByName(activity, "string", name), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onClick(View v) {
        // Back dismisses the dialog and notifies closeCallback without sending any request.
        if (v.getId() == id("btn_back")) {
            dialog.dismiss();
            closeCallback.onClose();
            return;
        }
        final String phone = phoneInput.getText().toString().trim();
        final String code = codeInput.getText().toString().trim();
        // Any click past the back check that is not commit comes from the get-code button.
        final boolean login = v.getId() == id("btn_commit");
        // A code request needs only the phone, but a login also needs the code. For example,
        // commit with a phone and an empty code shows the hint and sends nothing.
        if (phone.isEmpty() || (login && code.isEmpty())) {
            toast("hint_phone_code_login");
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("Ugameid", UgameUtil.getInstance().GAME_ID);
        params.put("phone", phone);
        // The code is sent with a code request too, where it may be empty.
        params.put("code", code);
        // UhttpUtil runs both callbacks on the main thread, so it is allowed to show toasts and
        // touch the dialog here.
        UhttpUtil.post(login ? UgameUtil.getInstance().SMS_LOGIN : UgameUtil.getInstance().SEND_CODE, params, new UcallBack() {
            @Override
            public void onError(Call call, Exception e, int id) {
                toast("network_error");
            }

            @Override
            public void onResponse(String response, int id) {
                // A reply that is not JSON, or has no Code, leaves result empty, which leads to
                // the contactcustomservice toast.
                String result = "";
                try {
                    result = new JSONObject(response).getString("Code");
                } catch (JSONException e) {
                    LogUtil.e("sms response:" + response);
                }
                // Code 100 means success. Code 148 shows the same hint as empty fields, and any
                // other code asks the player to contact support. A successful code request shows
                // nothing.
                if (!"100".equals(result)) {
                    toast("148".equals(result) ? "hint_phone_code_login" : "contactcustomservice");
                } else if (login) {
                    //保存手机号, 由手机登录完成登录
                    activity.getSharedPreferences("MY_PHONE", Context.MODE_PRIVATE).edit().putString("phone", phone).commit();
                    // The phone was written with commit(), which returns only after the write is
                    // done, before the phone-login dialog is created with the same listeners,
                    // service and float position.
                    dialog.dismiss();
                    new PhoneLoginDialog(activity, loginListener, floatListener, closeCallback, floatService, floatConfig);
                }
            }
        });
    }
}
