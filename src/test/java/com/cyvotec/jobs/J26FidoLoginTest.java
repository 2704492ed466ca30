/*
 * Drives FIDO login end to end against the stub server: each test first registers hong's PIN or
 * pattern through J25FidoRegisterTest's helpers, then relaunches the app or calls the page bridge,
 * captures the NAAppPassActivity the caller started and feeds it the secret. Success is read from
 * StubServer.SESSIONS growing or from the javascript callback URL the web view last loaded, and
 * failure from dialog texts and an unchanged session count. J25FidoRegisterTest.device runs before
 * each test so the package is signed and its facet trusted, and the server is stopped after it.
 */
package com.cyvotec.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.cyvotec.gwwebmsgr.R;
import com.cyvotec.gwwebmsgr.ui.MainFragmentActivity;
import com.cyvotec.host.Host;
import com.cyvotec.naonpasslib.NAAppPassActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPublicKey;

import stub.StubFido;
import stub.StubServer;

/**
 * J26: logging in with a registered authenticator: the native login (its automatic FIDO login and the login method
 * popup NALoginMethodPopup) and the page's Fido.autoLoginCheck -> 004, facets, the PIN or pattern checked, 005 ->
 * appsLogin with bioToken/bioKeyId -> the main web view; a wrong PIN counts down and fails at the limit.
 */
@RunWith(RobolectricTestRunner.class)
public class J26FidoLoginTest {

    @Before
    public void start() throws Exception {
        // Without the signed package and its trusted facet the server refuses the app, as J25's
        // untrustedAppIsRefusedRegistration shows.
        J25FidoRegisterTest.device();
    }

    @After
    public void stop() {
        Host.stopServer();
    }

    @Test
    public void loginMethodPopupLogsInWithThePin() {
        // With pattern false this registers the PIN 135790 and logs in once with it, leaving one
        // key in StubFido.KEYS.
        J25FidoRegisterTest.registerAtLogin(Host.launchToLogin(), false);
        // the next start offers the FIDO login at once; the user cancels it and picks the method in the popup
        MainFragmentActivity activity = Host.launch();
        // After a registration the relaunch starts the App Pass screen by itself; next waits up to
        // 8 seconds for that intent.
        NAAppPassActivity auto = J25FidoRegisterTest.next(activity);
        J25FidoRegisterTest.waitText(auto, "PIN 인증");
        // Closing the PIN screen asks for confirmation; tapping "인증 취소" confirms it and leaves the
        // native login showing.
        auto.findViewById(R.id.pin_top_close).performClick();
        Host.tap(Host.dialog().getWindow().getDecorView(), "인증 취소");
        activity.findViewById(R.id.login_fido_select_root).performClick();
        Host.waitFor("hong's PIN in the popup", 5000, () -> Host.findText(activity.getWindow().getDecorView(), "hong") != null);
        ListView list = activity.findViewById(R.id.login_popup_listview);
        View row = Host.findText(list, "hong");
        // performItemClick needs the child view inside the visible window, so the adapter position
        // is shifted by the first visible position; for position 2 with the first visible at 0 it
        // takes child 2.
        int position = list.getPositionForView(row);
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
        Host.settle(300);
        // The count is taken just before authenticating, so only this login's appsLogin can raise
        // it.
        int sessions = StubServer.SESSIONS.size();
        activity.findViewById(R.id.login_fido_auth_image).performClick();
        NAAppPassActivity auth = J25FidoRegisterTest.next(activity);
        J25FidoRegisterTest.waitText(auth, "PIN 인증");
        Host.settle(1500);
        J25FidoRegisterTest.pin(auth, J25FidoRegisterTest.PIN);
        WebView web = Host.mainWebView(activity);
        // The main web view having loaded a /webmsgr/ URL shows the login reached the web page.
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("/webmsgr/"));
        assertTrue("appsLogin answered no session", StubServer.SESSIONS.size() > sessions);
    }

    @Test
    public void wrongPinCountsDownAndFailsAtTheLimit() {
        J25FidoRegisterTest.registerAtLogin(Host.launchToLogin(), false);
        MainFragmentActivity activity = Host.launch();
        NAAppPassActivity auth = J25FidoRegisterTest.next(activity);
        J25FidoRegisterTest.waitText(auth, "PIN 인증");
        Host.settle(1500);
        int sessions = StubServer.SESSIONS.size();
        // Each entry of 000000 differs from the registered 135790, so the i-th entry shows the
        // count "i/5)"; the third shows "3/5)".
        for (int i = 1; i <= 5; i++) {
            J25FidoRegisterTest.pin(auth, "000000");
            assertTrue(Host.screen(auth).toString(), Host.screen(auth).toString().contains(i + "/5)"));
            Host.settle(800);
        }
        // After the fifth wrong entry the limit alert is expected to be the current dialog.
        View alert = Host.dialog().getWindow().getDecorView();
        assertTrue(Host.texts(alert).toString(), Host.texts(alert).toString().contains("핀번호가 5회이상 틀렸습니다"));
        Host.tap(alert, "인증 취소");
        Host.waitFor("back to the login", 5000, auth::isFinishing);
        // The visible login button and the unchanged session count show no session was created.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.login_btn).getVisibility());
        assertEquals(sessions, StubServer.SESSIONS.size());
    }

    @Test
    public void pageAutoLoginCheckAuthenticatesWithThePattern() {
        WebView web = J25FidoRegisterTest.registerAtLogin(Host.launchToLogin(), true);
        // 0000#0008 is the pattern authenticator that registerAtLogin(..., true) registered.
        String cb = J25FidoRegisterTest.bridge(web, "Fido", "autoLoginCheck", "{\"selectedAAID\":\"0000#0008\"}");
        NAAppPassActivity auth = J25FidoRegisterTest.next(web.getContext());
        J25FidoRegisterTest.waitText(auth, "패턴 인증");
        Host.settle(1500);
        // Dots 0, 3, 6, 7 run down the left column and on to the bottom middle, not PATTERN {0, 1,
        // 2, 5}, so this is the first miss and shows "1/5)".
        J25FidoRegisterTest.draw(auth, 0, 3, 6, 7);
        assertTrue(Host.screen(auth).toString(), Host.screen(auth).toString().contains("1/5)"));
        Host.settle(1200);
        J25FidoRegisterTest.draw(auth, J25FidoRegisterTest.PATTERN);
        String answer = J25FidoRegisterTest.callback(web, cb);
        // The callback must carry resultCode 1 and a token field, the escaped JSON passed to the
        // page.
        assertTrue(answer, answer.contains("\\\"resultCode\\\":\\\"1\\\"") && answer.contains("\\\"token\\\""));
    }

    /** The server holds another public key for the device's key: 005's signature is refused, no session. */
    @Test
    public void signatureRefusedByTheServerEndsTheLogin() throws Exception {
        J25FidoRegisterTest.registerAtLogin(Host.launchToLogin(), false);
        // The stored key is replaced by a fresh RSA key's modulus and exponent joined by ";", so
        // the signature the device sends in 005 no longer matches the server's key.
        RSAPublicKey other = (RSAPublicKey) KeyPairGenerator.getInstance("RSA").generateKeyPair().getPublic();
        StubFido.KEYS.values().iterator().next().publicKey = other.getModulus() + ";" + other.getPublicExponent();
        MainFragmentActivity activity = Host.launch();
        NAAppPassActivity auth = J25FidoRegisterTest.next(activity);
        J25FidoRegisterTest.waitText(auth, "PIN 인증");
        Host.settle(1500);
        int sessions = StubServer.SESSIONS.size();
        J25FidoRegisterTest.pin(auth, J25FidoRegisterTest.PIN);
        // Waits up to 8 seconds for the server's refusal text to appear in a dialog.
        Host.waitFor("the server's refusal shown", 8000, () -> Host.dialog() != null
                && Host.texts(Host.dialog().getWindow().getDecorView()).toString().contains("signature mismatch"));
        assertEquals(sessions, StubServer.SESSIONS.size());
    }
}
