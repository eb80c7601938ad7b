/*
 * Robolectric tests that drive the phone and SMS login dialogs against an in-process AccountServer
 * over real HTTP. Before each test a server starts on a free port, UgameUtil's URLs are pointed at
 * it, and two accounts are seeded. The test class itself is every listener and records each
 * callback as a string in events, so tests can assert the order. Replies come on OkHttp threads
 * and are posted to the main looper, so waitFor keeps idling that looper and sleeping until a
 * condition holds or about five seconds pass.
 */
package com.dalvarex.gp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvarex.gp.config.FloatConfig;
import com.dalvarex.gp.listener.OnFloatLintener;
import com.dalvarex.gp.listener.OnLoginListener;
import com.dalvarex.gp.listener.RealNameListener;
import com.dalvarex.gp.service.FloatViewService;
import com.dalvarex.gp.ui.PhoneLoginDialog;
import com.dalvarex.gp.utils.UgameUtil;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import stubs.AccountServer;

@RunWith(RobolectricTestRunner.class)
public class LoginTest implements OnLoginListener, OnFloatLintener, PhoneLoginDialog.CloseCallback, RealNameListener {
    /**
     * JUnit makes a new instance for each test, so events starts empty every time.
     */
    private final List<String> events = new ArrayList<>();
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private AccountServer server;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port; pointAt reads back the port it chose.
        server = new AccountServer(0);
        pointAt(server.http);
        UgameUtil.getInstance().GAME_ID = "g1";
        UgameUtil.getInstance().CLIENT_SECRET = "s1";
        // Each array holds uid, real-name flag and age: 13800000001 is verified and aged 20, while
        // 13800000002 is unverified and aged 12.
        server.accounts.put("13800000001", new String[]{"5001", "1", "20"});
        server.accounts.put("13800000002", new String[]{"5002", "0", "12"});
    }

    @After
    public void tearDown() {
        server.http.stop(0);
    }

    private static void pointAt(HttpServer http) {
        // With a null server every URL points at port 1 on localhost, where nothing is expected to
        // listen, so posts reach onError.
        String host = "http://127.0.0.1:" + (http == null ? 1 : http.getAddress().getPort());
        UgameUtil.getInstance().PHONE_LOGIN = host + "/phone_login";
        UgameUtil.getInstance().SEND_CODE = host + "/send_code";
        UgameUtil.getInstance().SMS_LOGIN = host + "/sms_login";
        UgameUtil.getInstance().LOGIN_TRACK = host + "/login_track";
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // 500 rounds of idling plus a 10 ms sleep give roughly five seconds before the final
        // assertion fails the test.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(true, done.getAsBoolean());
    }

    private void waitForToast(String name) throws InterruptedException {
        // The expected text comes from the app's string resources by name, so the test follows
        // whatever text the resources hold.
        String text = activity.getString(activity.getResources().getIdentifier(name, "string", "com.dalvarex.gp"));
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        // Clearing toasts stops the next waitForToast from matching a toast from this step.
        ShadowToast.reset();
    }

    /** The game's start, with the phone that an earlier login saved */
    private Dialog start(String savedPhone, FloatViewService service) {
        // MY_PHONE is the file SmsLoginDialog writes after an SMS login; with null here,
        // firstLoginBySmsCode gets the SMS dialog.
        activity.getSharedPreferences("MY_PHONE", 0).edit().putString("phone", savedPhone).commit();
        new PhoneLoginDialog(activity, this, this, this, service, new FloatConfig());
        // This is whichever dialog was shown last, which in firstLoginBySmsCode is the SMS dialog
        // rather than the phone dialog.
        return ShadowDialog.getLatestDialog();
    }

    private View view(Dialog dialog, String name) {
        return dialog.findViewById(activity.getResources().getIdentifier(name, "id", "com.dalvarex.gp"));
    }

    @Test
    public void returningPlayerLogsInByPhone() throws Exception {
        // A saved phone that has an account logs in with no clicks. The uid then lands in
        // Login_Info and in LoginCount, which getRealResult reads.
        start("13800000001", null);
        waitForToast("login_success");
        assertEquals(Arrays.asList("login 5001"), events);
        assertEquals("5001", activity.getSharedPreferences("Login_Info", 0).getString("userId", null));
        assertEquals("5001", activity.getSharedPreferences("LoginCount", 0).getString("sdkUid", null));
    }

    @Test
    public void refusalsToastWhatTheirCodeMeans() throws Exception {
        // AccountServer answers an unknown phone on /phone_login with code 151, which the test
        // expects as vistornotexsit.
        start("13900000009", null);
        waitForToast("vistornotexsit");
        // Nothing listens on the new URLs, so the post fails and network_error is shown.
        pointAt(null);
        start("13800000001", null);
        waitForToast("network_error");
        String[] body = {""};
        HttpServer fake = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        fake.createContext("/", exchange -> {
            // A response length of -1 tells HttpServer to send no body. The body is ASCII, so its
            // char count equals its byte count.
            exchange.sendResponseHeaders(200, body[0].isEmpty() ? -1 : body[0].length());
            exchange.getResponseBody().write(body[0].getBytes());
            exchange.close();
        });
        fake.start();
        pointAt(fake);
        // The codes come in pairs of reply code and expected toast. The leading space makes the
        // first code empty, which gives an empty, non-JSON body; that case and 999 both expect
        // contactcustomservice.
        String[] codes = (" contactcustomservice 104 exsituname 110 incorrectpw 111 hint_phone_code_login 153 vistorhadbind"
                + " 155 emailhadbind 156 acchadbindemail 157 emailnotbind 158 sendemailfail 999 contactcustomservice").split(" ");
        for (int i = 0; i < codes.length; i += 2) {
            // Each round serves a refusal with Status 0 and the pair's Code.
            body[0] = codes[i].isEmpty() ? "" : "{\"Status\":\"0\",\"Code\":\"" + codes[i] + "\"}";
            start("13800000001", null);
            waitForToast(codes[i + 1]);
        }
        fake.stop(0);
        // No refusal may reach onLoginSuccessful or onClose.
        assertEquals(0, events.size());
    }

    @Test
    public void phoneDialogButtons() throws Exception {
        Dialog dialog = start("13900000009", null);
        waitForToast("vistornotexsit");
        // After a refusal the dialog stays open, so the player can type another number and commit.
        assertEquals(true, dialog.isShowing());
        ((TextView) view(dialog, "edt_phone_num")).setText("13800000001");
        view(dialog, "btn_commit").performClick();
        waitForToast("login_success");
        dialog = start("13900000009", null);
        // btn_sms_login opens the SMS dialog, whose code field must be visible.
        view(dialog, "btn_sms_login").performClick();
        assertEquals(true, view(ShadowDialog.getLatestDialog(), "edt_code").isShown());
        dialog = start("13900000009", null);
        // Back closes the dialog and records close; of the three starts, only the commit produced
        // a login.
        view(dialog, "btn_back").performClick();
        assertFalse(dialog.isShowing());
        assertEquals(Arrays.asList("login 5001", "close"), events);
    }

    @Test
    public void firstLoginBySmsCode() throws Exception {
        Dialog sms = start(null, null);
        // With an empty phone the hint toast shows and no request is sent.
        view(sms, "btn_get_code").performClick();
        waitForToast("hint_phone_code_login");
        ((TextView) view(sms, "edt_phone_num")).setText("13700000003");
        view(sms, "btn_get_code").performClick();
        // AccountServer keeps the code it sent, which the test reads in place of an SMS.
        waitFor(() -> server.codes.containsKey("13700000003"));
        ((TextView) view(sms, "edt_code")).setText("wrong");
        // A wrong code gets code 148, which shows the same hint toast.
        view(sms, "btn_commit").performClick();
        waitForToast("hint_phone_code_login");
        ((TextView) view(sms, "edt_code")).setText(server.codes.get("13700000003"));
        view(sms, "btn_commit").performClick();
        waitForToast("login_success");
        // The server created the new account's uid, so the test reads it back from accounts.
        assertEquals(Arrays.asList("login " + server.accounts.get("13700000003")[0]), events);
        // The SMS login saved the phone so the next start can log in by phone.
        assertEquals("13700000003", activity.getSharedPreferences("MY_PHONE", 0).getString("phone", null));
    }

    @Test
    public void gameGetsRealNameResultOfLastLogin() throws Exception {
        // Before any login there is no sdkUid, so this first call records fail.
        UgameSDK.getInstance().getRealResult(activity, this);
        start("13800000001", null);
        // events holds fail and the login, so the next call reports 5001, verified and aged 20,
        // and later 5002, unverified and aged 12.
        waitFor(() -> events.size() == 2);
        UgameSDK.getInstance().getRealResult(activity, this);
        start("13800000002", null);
        waitFor(() -> events.size() == 4);
        UgameSDK.getInstance().getRealResult(activity, this);
        assertEquals(Arrays.asList("fail", "login 5001", "real true 20", "login 5002", "real false 12"), events);
    }

    @Test
    public void loginShowsOneFloat() throws Exception {
        // Both logins share one service; the test expects showFloat's guard to leave exactly one
        // ImageView in the window manager.
        FloatViewService service = Robolectric.setupService(FloatViewService.class);
        start("13800000001", service);
        waitFor(() -> events.size() == 1);
        start("13800000002", service);
        waitFor(() -> events.size() == 2);
        ShadowWindowManagerImpl windowManager = Shadow.extract(service.getSystemService(Activity.WINDOW_SERVICE));
        assertEquals(1, windowManager.getViews().stream().filter(v -> v instanceof ImageView).count());
    }

    @Test
    public void loginIsReportedToTheServer() throws Exception {
        start("13800000002", null);
        // The login report reaches /login_track, where AccountServer keeps each form it receives.
        waitFor(() -> server.tracks.size() == 1);
        assertEquals("5002", server.tracks.get(0).get("uid"));
        assertEquals("Ugame", server.tracks.get(0).get("channel"));
    }

    @Override
    public void onLoginSuccessful(String uid) {
        // Turning callbacks into strings lets tests compare whole sequences at once.
        events.add("login " + uid);
    }

    @Override
    public void onClose() {
        events.add("close");
    }

    /**
     * LoginSuccess and userSuccess record nothing, so they never appear in events.
     */
    @Override
    public void LoginSuccess() {
    }

    @Override
    public void userSuccess() {
    }

    @Override
    public void fail() {
        events.add("fail");
    }

    @Override
    public void gameSuccess(Boolean flag, int gameAuthAge) {
        events.add("real " + flag + " " + gameAuthAge);
    }
}
