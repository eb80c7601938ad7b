/*
 * Runs a phone-number login dialog, or hands off to the SMS login dialog when no saved phone
 * number is found. Each constructor reads the "MY_PHONE" preferences. When a saved number is
 * found, it builds the dialog, loads the game id and secret, fills the input and posts a login
 * request at once. handleLoginResponse turns the server's Status and Code into a message code for
 * messageHandler. The handler shows a toast, or on success stores the uid, runs the real-name
 * check and notifies the login listener. initDialog must run before loadGameConfig and phoneLogin,
 * because the request reads phoneInput, gameId and clientSecret.
 */
package com.dalvarex.gp.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvarex.gp.UgameSDK;
import com.dalvarex.gp.base.ActivityHolder;
import com.dalvarex.gp.config.FloatConfig;
import com.dalvarex.gp.listener.OnFloatLintener;
import com.dalvarex.gp.listener.OnLoginListener;
import com.dalvarex.gp.listener.RealNameListener;
import com.dalvarex.gp.service.FloatViewService;
import com.dalvarex.gp.utils.LanucherMonitor;
import com.dalvarex.gp.utils.LogUtil;
import com.dalvarex.gp.utils.MD5Utils;
import com.dalvarex.gp.utils.MResource;
import com.dalvarex.gp.utils.UcallBack;
import com.dalvarex.gp.utils.UgameUtil;
import com.dalvarex.gp.utils.UhttpUtil;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the back, commit and SMS-login buttons wired up in initDialog.
 */
public class PhoneLoginDialog implements View.OnClickListener {
    /** 上下文 */
    private Activity activity;
    /** 手机登录对话框 */
    private Dialog dialog;
    /**
     * Replaced with a fresh Message for each parsed response, because a Message that has been sent
     * belongs to the handler queue and cannot be reused.
     */
    private Message message;
    private String gameId;
    private String clientSecret;
    private String phoneNumber;
    /** 平台登录回调 */
    private static OnLoginListener loginListener;
    private OnFloatLintener floatListener;
    /**
     * Set from the response before message 1 is sent; the handler and the real-name callbacks read
     * it later.
     */
    private String sdkUid;
    private ProgressWheel progressWheel;
    private FloatViewService floatService;
    private FloatConfig floatConfig;
    private TextView phoneInput;
    private CloseCallback closeCallback;

    public interface CloseCallback {
        void onClose();
    }

    /**
     * This constructor never assigns floatService or floatConfig, so both stay null: the SMS
     * dialog receives nulls and no float view is shown after success. A null login listener
     * returns early, with no dialog built and no SMS dialog opened.
     */
    public PhoneLoginDialog(Activity c, OnLoginListener loginListen, OnFloatLintener floatListener, CloseCallback closeCallback) {
        this.closeCallback = closeCallback;
        loginListener = loginListen;
        this.activity = c;
        this.floatListener = floatListener;
        if (loginListener == null) {
            LogUtil.d("mOnLoginListener 监听失败");
            return;
        }
        ActivityHolder.init(this.activity);
        SharedPreferences phonePrefs = this.activity.getSharedPreferences("MY_PHONE", Context.MODE_PRIVATE);
        String myphone = phonePrefs.getString("phone", null);//获取保存的手机号码
        LogUtil.k("myhone:" + myphone);
        // A stored value needs at least 11 characters to count as a saved number. An 11-character
        // value goes to auto login; a 10-character value or a missing one goes to SMS login.
        if (myphone == null || myphone.length() <= 10) {
            LogUtil.d("未登录过");
            openSmsLogin(this.activity, loginListener, this.floatService, this.floatConfig);
        } else {
            LogUtil.d("手机二次登陆");
            // The order matters: phoneInput exists only after initDialog, and gameId and
            // clientSecret only after loadGameConfig, and phoneLogin reads all three.
            initDialog();
            loadGameConfig();
            phoneInput.setText(myphone);//显示到输入框
            phoneLogin();
        }
    }

    /**
     * Works like the other constructor, but keeps the float service and config.
     * handleLoginResponse can then show the float view, and the SMS dialog receives them.
     */
    public PhoneLoginDialog(Activity c, OnLoginListener loginListen, OnFloatLintener floatListener, CloseCallback closeCallback, FloatViewService floatViewService, FloatConfig floatConfig) {
        this.closeCallback = closeCallback;
        loginListener = loginListen;
        this.activity = c;
        this.floatListener = floatListener;
        this.floatService = floatViewService;
        this.floatConfig = floatConfig;

        if (loginListener == null) {
            LogUtil.d("mOnLoginListener 监听失败");
            return;
        }

        ActivityHolder.init(this.activity);
        SharedPreferences phonePrefs = this.activity.getSharedPreferences("MY_PHONE", Context.MODE_PRIVATE);
        String myphone = phonePrefs.getString("phone", null);//获取保存的手机号码
        LogUtil.k("myhone:" + myphone);

        if (myphone == null || myphone.length() <= 10) {
            LogUtil.d("未登录过111");//第一次登陆进来
            openSmsLogin(this.activity, loginListener, floatViewService, floatConfig);
        } else {
            LogUtil.d("手机二次登陆111");//再进入游戏
            initDialog();
            loadGameConfig();
            phoneInput.setText(myphone);//显示到输入框
            phoneLogin();
            // Runs as soon as phoneLogin returns, which is before the asynchronous login response
            // arrives.
            UgameUtil.getInstance().setIsGuestLogin("0");
        }
    }

    /**
     * Builds the SMS dialog with this instance's float listener and close callback; the arguments
     * given here supply the login listener, float service and config.
     */
    public void openSmsLogin(Activity activity, OnLoginListener loginListener, FloatViewService floatViewService, FloatConfig floatConfig) {
        new SmsLoginDialog(activity, this.floatListener, loginListener, this.closeCallback, floatViewService, floatConfig);
    }

    /**
     * An empty hook, called by the handler on success after the dialog is dismissed.
     */
    public void onLoggedIn(String uid) {
    }

    /**
     * Copies values from the UgameUtil singleton; they are sent unchanged as Ugameid and Ugamekey.
     */
    public void loadGameConfig() {
        gameId = UgameUtil.getInstance().GAME_ID;
        clientSecret = UgameUtil.getInstance().CLIENT_SECRET;
        LogUtil.d("GAME_ID:" + gameId);
    }

    public void initDialog() {
        // Resources are looked up by name through MResource, so the style and layout names must
        // exist in the host app.
        int styleId = MResource.getIdByName(activity, "style", "Dialog_Fullscreen");
        dialog = new Dialog(activity, styleId);//创建Dialog并设置样式主题
        int dialogAnim = MResource.getIdByName(activity, "style", "dialogAnim");
        //设置对话框动画
        dialog.getWindow().getAttributes().windowAnimations = dialogAnim;
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // Android requires window features to be requested before setContentView, so this call has
        // to stay above the layout choice.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // When isVer is true, the dialog_phone layout is used; otherwise the dialog_phone_ver
        // layout is used.
        if (UgameUtil.getInstance().isVer(activity)) {
            dialog.setContentView(MResource.getIdByName(activity, "layout", "dialog_phone"));
        } else {
            dialog.setContentView(MResource.getIdByName(activity, "layout", "dialog_phone_ver"));
        }

        // The dialog is not cancelable, so the back key does not close it; only the back,
        // commit-success and SMS buttons dismiss it.
        dialog.setCancelable(false);
        // This view may be absent from a layout; showProgress and hideProgress check for null.
        progressWheel = dialog.findViewById(MResource.getIdByName(activity, "id", "progress_wheel"));
        ImageView close = dialog.findViewById(MResource
                .getIdByName(activity, "id", "btn_back"));

        phoneInput = dialog.findViewById(MResource.getIdByName(activity, "id", "edt_phone_num"));
        Button phoneLogin = dialog.findViewById(MResource.getIdByName(activity, "id", "btn_commit"));
        Button smsLogin = dialog.findViewById(MResource.getIdByName(activity, "id", "btn_sms_login"));
        close.setOnClickListener(this);
        phoneLogin.setOnClickListener(this);
        smsLogin.setOnClickListener(this);
        dialog.show();
    }


    /**
     * Created without a Looper as a field initializer, so it is bound to the looper of the thread
     * that constructs this object. Each case maps a code from handleLoginResponse to a toast.
     */
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // The success path records a login track, dismisses the dialog and stores the
                    // uid under "userId", which handleLoginResponse has also just done. It then
                    // starts the real-name check.
                    LanucherMonitor.getInstance().loginTrack(activity.getApplicationContext(), sdkUid, "Ugame");
                    dialog.dismiss();
                    onLoggedIn(sdkUid);
                    SharedPreferences preferences = activity.getSharedPreferences("Login_Info", Context.MODE_PRIVATE);
                    preferences.edit().putString("userId", sdkUid).commit();

                    //实名验证再回调登录成功
                    new RealNameChecker(activity, sdkUid, new RealNameListener() {
                        @Override
                        public void LoginSuccess() {
                            loginListener.onLoginSuccessful(sdkUid);
                        }

                        @Override
                        public void userSuccess() {

                        }

                        @Override
                        public void fail() {
                            loginListener.onLoginSuccessful(sdkUid);
                        }

                        @Override
                        public void gameSuccess(Boolean flag, int gameAuthAge) {

                        }
                    });

                    // Shown right after the check starts, not after it finishes.
                    Toast.makeText(activity, MResource.getIdByName(activity, "string", "login_success"), Toast.LENGTH_SHORT).show();
                    break;
                case 101:
                    Toast.makeText(activity, MResource.getIdByName(activity, "string", "exsituname"), Toast.LENGTH_SHORT).show();
                    break;
                case 102:
                    Toast.makeText(activity, MResource.getIdByName(activity, "string", "incorrectpw"), Toast.LENGTH_SHORT).show();
                    break;
                case 103:
                    Toast.makeText(activity, MResource.getIdByName(activity, "string", "hint_phone_code_login"), Toast.LENGTH_SHORT).show();
                    break;
                case 104:
                    Toast.makeText(activity, MResource.getIdByName(activity, "string", "vistornotexsit"), Toast.LENGTH_SHORT).show();
                    break;
                case 105:
                    Toast.makeText(activity, MResource.getIdByName(activity, "string", "vistorhadbind"), Toast.LENGTH_SHORT).show();
                    break;
                case 106:
                    Toast.makeText(activity, MResource.getIdByName(activity, "string", "emailhadbind"), Toast.LENGTH_SHORT).show();
                    break;
                case 107:
                    Toast.makeText(activity, MResource.getIdByName(activity, "string", "acchadbindemail"), Toast.LENGTH_SHORT).show();
                    break;
                case 108:
                    Toast.makeText(activity, MResource.getIdByName(activity, "string", "emailnotbind"), Toast.LENGTH_SHORT).show();
                    break;
                case 109:
                    Toast.makeText(activity, MResource.getIdByName(activity, "string", "sendemailfail"), Toast.LENGTH_SHORT).show();
                    break;
                // Produced by server code 161; no toast is shown.
                case 111:
                    break;
                case 400:
                    Toast.makeText(activity, MResource.getIdByName(activity, "string", "send_to_email"), Toast.LENGTH_SHORT).show();
                    break;
                // Covers 999, for unknown failure codes, and 203, which is sent when the response
                // body is empty.
                default:
                    Toast.makeText(activity, MResource.getIdByName(activity, "string", "contactcustomservice"), Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };


    private void showProgress() {
        if (progressWheel != null) {
            progressWheel.setVisibility(View.VISIBLE);
            progressWheel.spin();
        }
    }

    private void hideProgress() {
        if (progressWheel != null) {
            progressWheel.stopSpinning();
            progressWheel.setVisibility(View.GONE);
        }
    }

    /**
     * Status and Code are required: if either is missing, a JSONException is thrown and only its
     * stack trace is printed, so no message is sent. A Status of "1" with a Code other than "100",
     * or any Status other than "1" or "0", also sends no message. The finally block always hides
     * the progress wheel.
     */
    private void handleLoginResponse(String responseText) {
        if (TextUtils.isEmpty(responseText)) {
            hideProgress();
            messageHandler.sendEmptyMessage(203);
            return;
        }
        message = new Message();
        try {
            JSONObject jo = new JSONObject(responseText);
            String status = jo.getString("Status");
            String code = jo.getString("Code");
            String ifAuth;

            if (jo.has("IfAuth")) {
                ifAuth = jo.getString("IfAuth");
            } else {
                // A response without IfAuth is treated as "0", so the real-name query further down
                // is skipped.
                ifAuth = "0";
            }

            if ("1".equals(status) && "100".equals(code)) {
                sdkUid = jo.optString("Sdkuid");
                message.what = 1;
                messageHandler.sendMessage(message);
                // The dialog is dismissed here right away and again when the handler processes
                // message 1.
                dialog.dismiss();
                //悬浮窗
                if (floatService != null) {
                    floatService.showFloat(floatConfig);
                }
                SharedPreferences preferences = activity.getSharedPreferences("Login_Info", Context.MODE_PRIVATE);
                preferences.edit().putString("userId", sdkUid).commit();

                //保存Sdkuid到伪登录仓库
                SharedPreferences sp = this.activity.getSharedPreferences("LoginCount", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                editor.putString("sdkUid", sdkUid).commit();
                editor.putString("IfAuth", ifAuth).commit();

                //保存到实名信息
                SharedPreferences realPr = activity.getSharedPreferences("isRealName" + sdkUid, Context.MODE_PRIVATE);
                SharedPreferences.Editor realName = realPr.edit();

                realName.putString("isRealName", jo.getString("isRealName"));//是否实名了
                realName.putString("age", jo.getString("age"));//年龄
                realName.commit();

                //获取实名信息
                if ("1".equals(ifAuth)) {
                    UgameSDK.getInstance().getRealResult(activity, new RealNameListener() {
                        @Override
                        public void LoginSuccess() {

                        }

                        @Override
                        public void userSuccess() {

                        }

                        @Override
                        public void fail() {

                        }

                        @Override
                        public void gameSuccess(Boolean flag, int gameAuthAge) {
                            LogUtil.e("实名验证结果:" + flag + "年龄：" + gameAuthAge);
                        }
                    });
                }

            } else if ("0".equals(status)) {
                // Several server codes share one message. For example, both "111" and "148" become
                // 103 and show the hint_phone_code_login toast, and any code not listed becomes
                // 999.
                if ("104".equals(code)) {
                    message.what = 101;
                } else if ("110".equals(code)) {
                    message.what = 102;
                } else if ("111".equals(code) || "148".equals(code)) {
                    message.what = 103;
                } else if ("151".equals(code)) {
                    message.what = 104;
                } else if ("153".equals(code)) {
                    message.what = 105;
                } else if ("155".equals(code)) {
                    message.what = 106;
                } else if ("156".equals(code) || "163".equals(code)) {
                    message.what = 107;
                } else if ("157".equals(code)) {
                    message.what = 108;
                } else if ("158".equals(code)) {
                    message.what = 109;
                } else if ("161".equals(code)) {
                    message.what = 111;
                } else {
                    message.what = 999;
                }
                messageHandler.sendMessage(message);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            hideProgress();
        }
    }

    /**
     * Used for the automatic login from the constructors. Unlike the commit button, it sends the
     * request even when the number is empty.
     */
    public void phoneLogin() {
        LogUtil.e("点击了登录按钮");
        phoneNumber = phoneInput.getText().toString().trim();
        showProgress();
        Map<String, String> params = new HashMap<>();
        params.put("Ugameid", gameId);//gameId
        params.put("Ugamekey", clientSecret);//clientSecret
        params.put("phone", phoneNumber);
        // The sign is computed from the trimmed phone number, so it matches the phone value that
        // is sent.
        params.put("sign", MD5Utils.createSign(phoneNumber, "PHONE_SIGN_KEY"));
        params.put("Uuid", UgameUtil.getDeviceId(activity));
        params.put("type", "0");
        LogUtil.e("手机号码是" + phoneInput);
        UhttpUtil.post(UgameUtil.getInstance().PHONE_LOGIN, params, new UcallBack() {
            @Override
            public void onError(Call call, Exception e, int id) {
                hideProgress();
                LogUtil.d("Reset error :" + e);
                Toast.makeText(activity, MResource.getIdByName(activity, "string", "network_error"), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response, int id) {
                LogUtil.k("url=" + UgameUtil.getInstance().PHONE_LOGIN);
                // hideProgress runs here and again in handleLoginResponse's finally block; calling
                // it twice is harmless.
                hideProgress();
                handleLoginResponse(response);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Button ids are resolved by name on every click and compared with the clicked view's id.
        if (v.getId() == MResource.getIdByName(activity, "id", "btn_commit")) {
            LogUtil.e("点击了登录按钮");
            phoneNumber = phoneInput.getText().toString().trim();
            LogUtil.e("获取到的文本框里面的内容" + phoneNumber);
            if (TextUtils.isEmpty(phoneNumber)) {
                Toast.makeText(activity, MResource.getIdByName(activity, "string", "hint_phone_code_login"), Toast.LENGTH_SHORT).show();
                return;
            }
            // Builds the same request as phoneLogin, so any change to the parameters or the sign
            // has to be made in both places.
            showProgress();
            Map<String, String> params = new HashMap<>();
            params.put("Ugameid", gameId);//gameId
            params.put("Ugamekey", clientSecret);//clientSecret
            params.put("phone", phoneNumber);
            params.put("sign", MD5Utils.createSign(phoneNumber, "PHONE_SIGN_KEY"));
            params.put("Uuid", UgameUtil.getDeviceId(activity));
            params.put("type", "0");
            LogUtil.e("手机号码是" + phoneInput);
            UhttpUtil.post(UgameUtil.getInstance().PHONE_LOGIN, params, new UcallBack() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    hideProgress();
                    LogUtil.d("Reset error :" + e);
                    Toast.makeText(activity, MResource.getIdByName(activity, "string", "network_error"), Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onResponse(String response, int id) {
                    LogUtil.k("url=" + UgameUtil.getInstance().PHONE_LOGIN);
                    hideProgress();
                    handleLoginResponse(response);
                }
            });
        } else if (v.getId() == MResource.getIdByName(activity, "id", "btn_sms_login")) {
            LogUtil.e("点击了短信登录按钮");
            // The phone dialog is dismissed before the SMS dialog opens, which keeps only one
            // login dialog on screen.
            dialog.dismiss();
            openSmsLogin(activity, loginListener, this.floatService, this.floatConfig);
        } else if (v.getId() == MResource.getIdByName(activity, "id", "btn_back")) {
            // Closing calls closeCallback, which each constructor stores as given.
            dialog.dismiss();
            this.closeCallback.onClose();
        }
    }
}
