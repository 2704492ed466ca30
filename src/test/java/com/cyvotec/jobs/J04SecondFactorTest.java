/*
 * Tests two login steps that run in separate hybrid web pages: the second-factor page and the
 * expired-password page. The test logs in as a user who needs that step, then finds the activity
 * the login screen started for a result. It builds that activity with Robolectric and invokes the
 * page's plugin call or closing call, as the web page would. It then delivers the result back to
 * the login screen. The result decides what follows. It can be the next login step, the login form
 * with the page's message, or the main web view.
 */
package com.cyvotec.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.webkit.WebView;

import com.cyvotec.framework.webkit.NAHybridActivity;
import com.cyvotec.gwwebmsgr.R;
import com.cyvotec.gwwebmsgr.ui.M2ndAuthActivity;
import com.cyvotec.gwwebmsgr.ui.MainFragmentActivity;
import com.cyvotec.gwwebmsgr.ui.PasswordExpActivity;
import com.cyvotec.host.Host;
import com.cyvotec.naonpasslib.fido.ui.NAPassDialog;
import com.cyvotec.oneui.components.CEditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import stub.StubServer;

/** J4: the second-factor page and the expired-password page answer through their plugins; the login goes on. */
@RunWith(RobolectricTestRunner.class)
public class J04SecondFactorTest {

    @Before
    public void start() throws Exception {
        Host.startServer();
    }

    @After
    public void stop() {
        Host.stopServer();
    }

    /** The activity the login screen started for a result, as Android starts it. */
    private static <T extends NAHybridActivity> T opened(MainFragmentActivity activity, Class<T> type, IntentForResult[] request) {
        // Each poll drains the queue of activities started for a result, skipping intents for
        // other classes or with no component; the match goes into request[0], since a lambda
        // cannot assign a local, and the caller reads the request code from it.
        Host.waitFor(type.getSimpleName(), 15000, () -> {
            IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
            while (next != null && !type.getName().equals(next.intent.getComponent() == null ? "" : next.intent.getComponent().getClassName())) {
                next = shadowOf(activity).getNextStartedActivityForResult();
            }
            request[0] = next;
            return next != null;
        });
        // The page is built from the very intent the login screen sent, and setup() takes it
        // through create, start and resume.
        return Robolectric.buildActivity(type, request[0].intent).setup().get();
    }

    /** Android hands the finished page's result back to the login screen. */
    private static void returnResult(MainFragmentActivity activity, NAHybridActivity page, IntentForResult request) {
        // The page must already have finished itself; receiveResult then passes its result code
        // and intent to the login screen, as Android would when a started-for-result activity
        // ends.
        assertTrue(page.isFinishing());
        shadowOf(activity).receiveResult(request.intent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        Host.settle(300);
    }

    /**
     * Only taps login and returns; each test waits for whatever step the server's answer leads to.
     */
    private static MainFragmentActivity loginAs(String id, String password) {
        MainFragmentActivity activity = Host.launchToLogin();
        StartFlow.typeLogin(activity, id, password, false);
        activity.findViewById(R.id.login_btn).performClick();
        return activity;
    }

    @Test
    public void secondFactorPageAnswersAndTheLoginGoesOn() {
        MainFragmentActivity activity = loginAs("lee", "lee1234");
        IntentForResult[] request = new IntentForResult[1];
        M2ndAuthActivity page = opened(activity, M2ndAuthActivity.class, request);
        // The request code is checked as a fixed value: 60003 for this page, and 60004 for the
        // password page below.
        assertEquals(60003, request[0].requestCode);
        assertEquals("http://" + Host.server + "/ekp/moblview/secucert/m2ndAuth", shadowOf(page.webView).getLastLoadedUrl());

        // Calls the page's M2ndAuth.authResult with a first argument of "0", which lets the login
        // go on; the next test passes "1" with a message, which refuses it.
        StartFlow.page(page.webView, "M2ndAuth", "authResult", "[\"0\", \"\", \"\"]");
        returnResult(activity, page, request[0]);

        // the login goes on: lee's department requires biometrics to be registered
        Host.waitFor("the next step of the login", 15000, () -> Host.dialog() instanceof NAPassDialog);
        // A dialog must show text containing the biometric-registration message.
        assertTrue(Host.texts(Host.dialog().getWindow().getDecorView()).contains(activity.getString(R.string.fido_reg_require_message)));
    }

    @Test
    public void secondFactorRefusedShowsThePageMessage() {
        MainFragmentActivity activity = loginAs("lee", "lee1234");
        IntentForResult[] request = new IntentForResult[1];
        M2ndAuthActivity page = opened(activity, M2ndAuthActivity.class, request);
        StartFlow.page(page.webView, "M2ndAuth", "authResult", "[\"1\", \"인증번호가 올바르지 않습니다.\", \"\"]");
        returnResult(activity, page, request[0]);

        // When the factor is refused, the page's own message is shown as an alert, the password is
        // cleared and the login form is back.
        assertEquals("인증번호가 올바르지 않습니다.", Host.alertMessage());
        assertEquals("", ((CEditText) activity.findViewById(R.id.login_pw)).getText().toString());
        assertTrue(StartFlow.loginForm(activity));
    }

    @Test
    public void expiredPasswordLaterGoesOnToTheMainWebView() {
        MainFragmentActivity activity = loginAs("kim", "kim1234");
        Host.waitFor("the expiry message", 15000, () -> Host.alert() != null);
        assertEquals("비밀번호 사용기간이 만료되었습니다. 비밀번호를 변경해 주세요.", Host.alertMessage());
        Host.answerAlert(DialogInterface.BUTTON_POSITIVE);

        IntentForResult[] request = new IntentForResult[1];
        PasswordExpActivity page = opened(activity, PasswordExpActivity.class, request);
        assertEquals(60004, request[0].requestCode);
        // The page URL carries the language, user ID and company ID of the user logging in.
        assertEquals("http://" + Host.server + "/ekp/moblview/openapi/IF_HAPP_010_changePassword?langCd=ko&userId=kim&cmpId=NAON",
                shadowOf(page.webView).getLastLoadedUrl());

        // "later": the page calls App.passwordNextChange, then closes itself
        StartFlow.page(page.webView, "App", "passwordNextChange", "[]");
        ((PasswordExpActivity.PasswordJavaScriptInterface) StartFlow.bridge(page.webView)).onWindowClose();
        returnResult(activity, page, request[0]);

        // After "later", the login finishes as usual and the main web view opens under kim's
        // session.
        WebView web = StartFlow.toMain(activity);
        StubServer.Session session = StubServer.SESSIONS.get(shadowOf(web).getLastAdditionalHttpHeaders().get("Authorization"));
        assertEquals("kim", session.user.id);
    }

    @Test
    public void expiredPasswordChangedNowThenTheNewOneLogsIn() throws Exception {
        MainFragmentActivity activity = loginAs("kim", "kim1234");
        Host.waitFor("the expiry message", 15000, () -> Host.alert() != null);
        Host.answerAlert(DialogInterface.BUTTON_POSITIVE);
        IntentForResult[] request = new IntentForResult[1];
        PasswordExpActivity page = opened(activity, PasswordExpActivity.class, request);

        // "change now": the page's form goes to the server, then the page closes itself
        HttpURLConnection form = (HttpURLConnection) new URL(shadowOf(page.webView).getLastLoadedUrl()).openConnection();
        // The shadow WebView runs no page, so the test posts the page's form to its URL itself,
        // with the old and new passwords.
        form.setRequestMethod("POST");
        form.setDoOutput(true);
        try (OutputStream out = form.getOutputStream()) {
            out.write("userId=kim&password=kim1234&newPassword=kim5678".getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, form.getResponseCode());
        ((PasswordExpActivity.PasswordJavaScriptInterface) StartFlow.bridge(page.webView)).onWindowClose();
        returnResult(activity, page, request[0]);
        // The page closed without setting an OK result, yet the login screen returns to its form.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(page).getResultCode());
        assertTrue(StartFlow.loginForm(activity));

        // Logging in with kim5678 succeeds, so the stub must have stored the changed password.
        StartFlow.typeLogin(activity, "kim", "kim5678", false);
        WebView web = StartFlow.logIn(activity);
        assertEquals("kim", StubServer.SESSIONS.get(shadowOf(web).getLastAdditionalHttpHeaders().get("Authorization")).user.id);
    }
}
