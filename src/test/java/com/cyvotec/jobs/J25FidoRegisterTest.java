/*
 * Tests registering a PIN, a pattern and a fingerprint through NAAppPassActivity against StubFido.
 * Registration starts from the native login prompt, from the page's Fido.registerCheck and from
 * the UIConfigFido settings screen, and is refused once the app's facet is no longer trusted.
 * Before each test, device starts the stub server, gives the app's package a signing certificate
 * and has StubFido trust the facet id taken from it. The helpers type the login, accept the offer,
 * build each App Pass screen from the intent its caller started, type PIN digits or draw pattern
 * strokes, and call the bridge and wait for the javascript: answer it loads.
 */
package com.cyvotec.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.hardware.fingerprint.FingerprintManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.webkit.WebView;

import com.cyvotec.framework.webkit.NAJavaScriptInterface;
import com.cyvotec.framework.webkit.plugins.fido.UIConfigFido;
import com.cyvotec.gwwebmsgr.R;
import com.cyvotec.gwwebmsgr.ui.MainFragmentActivity;
import com.cyvotec.host.Host;
import com.cyvotec.naonpasslib.NAAppPassActivity;
import com.cyvotec.naonpasslib.fido.FidoCertificate;
import com.cyvotec.naonpasslib.fido.common.DeviceUtil;
import com.cyvotec.naonpasslib.fido.pattern.PatternLockView;
import com.cyvotec.naonpasslib.fido.ui.NAPassDialog;
import com.cyvotec.oneui.components.CEditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;

import java.util.Base64;
import java.util.List;

import stub.StubFido;
import stub.StubServer;

/**
 * J25: registering a PIN, a pattern and a fingerprint with the FIDO server (001, facets, 002) from the native login's
 * prompt, the page's Fido.registerCheck and the settings screen UIConfigFido, through NAAppPassActivity.
 * The static helpers play the device and the user for J26-J29 too.
 */
@RunWith(RobolectricTestRunner.class)
public class J25FidoRegisterTest {
    /** the certificate the app's package is signed with (a device installs the signed apk): its facet id derives from it */
    static final String CERT = "MIIBPzCB56ADAgECAghCfdA7AvVsZDAKBggqhkjOPQQDAjAUMRIwEAYDVQQDEwlnd3dlYm1zZ3IwIBcNMjYxMjExMDAwNTE0WhgPMjEyNjExMTcwMDA1MTRaMBQxEjAQBgNVBAMTCWd3d2VibXNncjBZMBMGByqGSM49AgEGCCqGSM49AwEHA0IABKCoejLrxU4HPMWxkOtkh15Joi98b62wCg7+PkAFZWlMaZzljxZG9Ereq9pIM6EV7JTFbUqk0gFR8tn8C4cI7KyjITAfMB0GA1UdDgQWBBTIcBy4bbzXQYZ/tGArknru2Hv1eDAKBggqhkjOPQQDAgNHADBEAiAzHv0Qbe3hE1+yAytE90bxP9T4T/OSf1HRX59m4wPtuQIgW/CNnI1REpOnq2JzasKhd8HIG+aHQZJzQU5khdC/UwE=";

    @Before
    public void start() throws Exception {
        device();
    }

    @After
    public void stop() {
        Host.stopServer();
    }

    @Test
    public void nativeLoginPromptRegistersPin() {
        // The session count before the test; a login with the new PIN must add at least one
        // session.
        int sessions = StubServer.SESSIONS.size();
        WebView web = registerAtLogin(Host.launchToLogin(), false);
        // The first key StubFido holds must belong to the user and carry aaID "0000#0004".
        StubFido.Key key = StubFido.KEYS.values().iterator().next();
        assertEquals("hong 0000#0004", key.userID + " " + key.aaID);
        // The preference file named after the server must contain the entry that holds the wrapped
        // SEED key.
        String seed = web.getContext().getSharedPreferences(Host.server, Context.MODE_PRIVATE).getAll().toString();
        assertTrue(seed, seed.contains(Host.server + "E10010000#0004_S"));
        // The stored value is split on ';'. Its first part, decrypted under the entry name without
        // "_S", must be 32 hex digits.
        String[] wrapped = web.getContext().getSharedPreferences(Host.server, Context.MODE_PRIVATE).getString(Host.server + "E10010000#0004_S", "").split(";");
        assertTrue("the SEED key is kept wrapped by the keystore key", FidoCertificate.INSTANCE.decrypt(Host.server + "E10010000#0004", wrapped[0]).matches("(?i)[0-9a-f]{32}"));
        assertTrue("logged in with the new PIN", StubServer.SESSIONS.size() > sessions);
    }

    @Test
    public void pageRegisterCheckRegistersPatternAndAnswers() {
        WebView web = login();
        // Calls registerCheck with biometric registration required; the returned id is the one the
        // final answer will carry.
        String cb = bridge(web, "Fido", "registerCheck", "{\"bioCertRegRequiredYN\":\"true\",\"meCertRequiredYN\":\"false\"}");
        Host.waitFor("the offer to register", 5000, () -> Host.dialog() instanceof NAPassDialog);
        Host.tap(Host.dialog().getWindow().getDecorView(), "예");
        NAAppPassActivity pass = next(web.getContext());
        // The pattern option is chosen, then the pattern is drawn twice, to set it and to confirm
        // it, with a settle between the two drawings.
        Host.tap(waitText(pass, "패턴"), "패턴");
        Host.settle(300);
        draw(pass, 0, 1, 2, 5);
        Host.settle(1200);
        draw(pass, 0, 1, 2, 5);
        waitText(pass, "[패턴] 등록이 완료되었습니다.");
        assertEquals("0000#0008", StubFido.KEYS.values().iterator().next().aaID);
        // the page's caller authenticates with the new pattern and gets the token for its login
        Host.waitFor("the caller's next step", 5000, () -> pass.isFinishing());
        // Once registration finishes, the caller starts a second App Pass screen to authenticate.
        // Drawing the same pattern there leads to the success callback with resultCode "1".
        NAAppPassActivity auth = next(web.getContext());
        Host.settle(2500);
        draw(auth, 0, 1, 2, 5);
        String answer = callback(web, cb);
        assertTrue(answer, answer.contains("invokeSuccessCallback(" + cb + ", [\"{\\\"resultCode\\\":\\\"1\\\""));
    }

    @Test
    public void settingsRegistersFingerprint() {
        WebView web = login();
        // Fingerprint hardware with one enrolled finger is set up before the settings screen is
        // built.
        fingerprintSensor();
        bridge(web, "Settings", "runBioSettings", "");
        // runBioSettings starts the settings screen. Robolectric only records that intent, so
        // UIConfigFido is built from it.
        Intent intent = shadowOf((Activity) web.getContext()).getNextStartedActivity();
        ActivityController<UIConfigFido> settings = Robolectric.buildActivity(UIConfigFido.class, intent).setup();
        View row = settings.get().findViewById(R.id.RL_fido_setting_fp);
        Host.waitFor("the fingerprint row", 5000, () -> row.getVisibility() == View.VISIBLE);
        row.performClick();
        Host.settle(100);
        Host.tap(Host.dialog().getWindow().getDecorView(), "예");
        NAAppPassActivity pass = next(settings.get());
        // The first alert to appear is taken as the fingerprint prompt, after which the shadow
        // sensor reports a successful authentication.
        Host.waitFor("the fingerprint prompt", 8000, () -> Host.alert() != null);
        sensor().authenticationSucceeds();
        waitText(pass, "[지문] 등록이 완료되었습니다.");
        assertEquals("0000#0002", StubFido.KEYS.values().iterator().next().aaID);
        Host.waitFor("back to the settings", 5000, () -> pass.isFinishing());
        // Pausing and resuming the settings screen mimics returning from App Pass. After that, the
        // fingerprint button's text must change to "해제".
        settings.pause().resume();
        TextView text = settings.get().findViewById(R.id.btn_fido_setting_fp);
        Host.waitFor("the fingerprint registered", 5000, () -> "해제".contentEquals(text.getText()));
    }

    /** The server no longer lists the app's facet: the registration stops before 002 and the page is told. */
    @Test
    public void untrustedAppIsRefusedRegistration() {
        WebView web = login();
        // With no trusted facets, the refusal alert appears and is confirmed. The page then gets
        // resultCode "5", the App Pass screen finishes and no key is stored.
        StubFido.TRUSTED_FACETS.clear();
        String cb = bridge(web, "Fido", "registerCheck", "{\"bioCertRegRequiredYN\":\"true\",\"meCertRequiredYN\":\"false\"}");
        Host.waitFor("the offer to register", 5000, () -> Host.dialog() instanceof NAPassDialog);
        Host.tap(Host.dialog().getWindow().getDecorView(), "예");
        NAAppPassActivity pass = next(web.getContext());
        Host.waitFor("the refusal shown", 8000, () -> Host.dialog() != null
                && Host.texts(Host.dialog().getWindow().getDecorView()).toString().contains("허용된 인증장치가 아닙니다."));
        Host.tap(Host.dialog().getWindow().getDecorView(), "확인");
        String answer = callback(web, cb);
        assertTrue(answer, answer.contains("\\\"resultCode\\\":\\\"5\\\"") && pass.isFinishing());
        assertTrue(StubFido.KEYS.isEmpty());
    }

    // ---------------------------------------------------------------- the device, the page and the user

    /** The replacement server, the app's package signed (its facet trusted by the server), the software keystore. */
    static void device() throws Exception {
        Host.startServer();
        Application app = RuntimeEnvironment.getApplication();
        // The mutable package info lets the test set the signatures that Android reports for the
        // installed package.
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        info.signatures = new Signature[] {new Signature(Base64.getDecoder().decode(CERT))};
        // The signatures are set first, so the facet id computed here comes from the certificate
        // just installed.
        StubFido.trustFacet(DeviceUtil.getFacetID(app));
    }

    /** A fingerprint sensor with one enrolled finger. */
    static void fingerprintSensor() {
        sensor().setIsHardwareDetected(true);
        sensor().setDefaultFingerprints(1);
    }

    /**
     * The shadow of the application's FingerprintManager, used both to set up the sensor and to
     * fire authentication results.
     */
    static ShadowFingerprintManager sensor() {
        return Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(FingerprintManager.class));
    }

    /** hong logged in (the biometrics offer declined): the main web view. */
    static WebView login() {
        return Host.login(Host.launchToLogin(), "hong", "hong1234");
    }

    /**
     * pin types the PIN digit by digit. Pattern dots are numbered 0 to 8 row by row, so 0, 1, 2, 5
     * is the whole top row followed by the middle dot of the right column.
     */
    static final String PIN = "135790";
    static final int[] PATTERN = {0, 1, 2, 5};

    /**
     * hong logs in, accepts the offer to register, registers a PIN (or a pattern) and logs in with it (004, 005,
     * appsLogin with the token): the main web view.
     */
    static WebView registerAtLogin(MainFragmentActivity activity, boolean pattern) {
        typeLogin(activity, "hong", "hong1234");
        // Accepts the offer that typeLogin waited for, and next builds the App Pass screen this
        // starts.
        Host.tap(Host.dialog().getWindow().getDecorView(), "예");
        NAAppPassActivity pass = next(activity);
        Host.tap(waitText(pass, pattern ? "패턴" : "PIN"), pattern ? "패턴" : "PIN");
        // The secret is entered twice, to set it and to confirm it, with a settle in between.
        // After registration finishes, a second App Pass screen authenticates with the same
        // secret, and that completes the login.
        enter(pass, pattern);
        Host.settle(1200);
        enter(pass, pattern);
        Host.waitFor("the registration", 8000, pass::isFinishing);
        NAAppPassActivity auth = next(activity);
        Host.settle(2500);
        enter(auth, pattern);
        return Host.mainWebView(activity);
    }

    /** The registered secret entered once. */
    static void enter(Activity pass, boolean pattern) {
        if (pattern) {
            draw(pass, PATTERN);
        } else {
            pin(pass, PIN);
        }
    }

    /** ID and password typed and login tapped, up to the offer to register biometrics. */
    static void typeLogin(MainFragmentActivity activity, String id, String password) {
        CEditText idField = activity.findViewById(R.id.login_id);
        CEditText pwField = activity.findViewById(R.id.login_pw);
        idField.setText(id);
        // Focus moves to the password field, and the test waits for the departments view to become
        // visible before typing the password.
        pwField.getEditText().requestFocus();
        Host.waitFor("the user's departments", 5000, () -> activity.findViewById(R.id.login_affiliates).getVisibility() == View.VISIBLE);
        pwField.setText(password);
        activity.findViewById(R.id.login_btn).performClick();
        Host.waitFor("the biometrics offer", 5000, () -> Host.dialog() instanceof NAPassDialog);
    }

    /** The App Pass screen the caller started, launched as Android does. */
    static NAAppPassActivity next(Context caller) {
        // A one-element array lets the lambda keep the App Pass intent from one poll to the next.
        Intent[] intent = new Intent[1];
        Host.waitFor("the App Pass screen", 8000, () -> {
            // Each poll takes one started intent. Intents for other activities are skipped, and a
            // match found earlier is kept.
            Intent started = shadowOf((Activity) caller).getNextStartedActivity();
            boolean pass = started != null && started.getComponent() != null
                    && started.getComponent().getClassName().equals(NAAppPassActivity.class.getName());
            intent[0] = pass ? started : intent[0];
            return intent[0] != null;
        });
        // Robolectric does not start the activity itself, so it is built and set up from the
        // intent that was found.
        return Robolectric.buildActivity(NAAppPassActivity.class, intent[0]).setup().get();
    }

    static View waitText(Activity activity, String text) {
        // Waits up to 8 s for the text to appear anywhere under the decor view, then returns the
        // decor view so it can be passed to Host.tap.
        Host.waitFor("\"" + text + "\"", 8000, () -> Host.findText(activity.getWindow().getDecorView(), text) != null);
        return activity.getWindow().getDecorView();
    }

    /** Digits typed on the App Pass keypad. */
    static void pin(Activity pass, String digits) {
        for (char c : digits.toCharArray()) {
            // Relies on lockscreen_num01 to lockscreen_num09 being consecutive ids, so '5' maps to
            // num01 + 4, while '0' uses the separate num11 key.
            int id = c == '0' ? R.id.lockscreen_num11 : R.id.lockscreen_num01 + (c - '1');
            pass.findViewById(id).performClick();
        }
    }

    /** A finger drawn over the pattern's dots (0..8, row by row). */
    static void draw(Activity pass, int... dots) {
        PatternLockView lock = Host.find(pass.getWindow().getDecorView(), PatternLockView.class);
        // Each dot's centre is at column dot % 3 and row dot / 3, half a cell in from the edge, so
        // dot 5 sits at (2.5w, 1.5h).
        float w = lock.getWidth() / 3f, h = lock.getHeight() / 3f;
        long down = SystemClock.uptimeMillis();
        // Sends dots.length + 1 events: DOWN on the first dot, MOVE over each following dot, then
        // UP at the last dot again. For example, 0, 1, 2, 5 sends DOWN, MOVE, MOVE, MOVE, UP.
        for (int i = 0; i <= dots.length; i++) {
            int dot = dots[Math.min(i, dots.length - 1)];
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == dots.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // Event times advance 30 ms per step from one shared down time.
            MotionEvent e = MotionEvent.obtain(down, down + 30L * i, action, (dot % 3 + 0.5f) * w, (dot / 3 + 0.5f) * h, 0);
            lock.dispatchTouchEvent(e);
            // recycle hands the obtained event back to MotionEvent's pool.
            e.recycle();
        }
    }

    /**
     * Each bridge call takes the next number from this counter as its callback id.
     */
    private static int calls;

    /** The page calls the app's bridge; returns the callback id the answer will name. */
    static String bridge(WebView web, String service, String action, String arg) {
        NAJavaScriptInterface bridge = (NAJavaScriptInterface) shadowOf(web).getJavascriptInterface("JSInterface");
        String id = String.valueOf(++calls);
        // An empty arg is sent as "[]"; any other arg is wrapped as the single string element of a
        // JSON array.
        bridge.excute(service, action, arg.isEmpty() ? "[]" : new org.json.JSONArray().put(arg).toString(), id);
        Host.settle(100);
        return id;
    }

    /** The app's answer to a bridge call (the javascript: URL it loads). */
    static String callback(WebView web, String id) {
        // Waits up to 10 s for a loaded URL that contains "Callback(", the id and a comma. This
        // matches success and error callbacks alike, and the comma stops id 1 from matching 12.
        Host.waitFor("the answer to call " + id, 10000, () -> String.valueOf(shadowOf(web).getLastLoadedUrl()).contains("Callback(" + id + ","));
        return shadowOf(web).getLastLoadedUrl();
    }
}
