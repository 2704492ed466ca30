/*
 * Tests the login screen end to end against the stub server. The server records each login as a
 * session in StubServer.SESSIONS, keyed by the Authorization header that the main web view sends.
 * The first test logs in with a chosen department and checks that the company logo is downloaded
 * and cached. It then launches the app again and expects a new session for the same user and
 * department, with only the logo file replaced. The second test checks the alert shown for a wrong
 * password, an unknown ID and a stopped server. It also checks that none of those attempts opened
 * a session.
 */
package com.cyvotec.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvotec.gwwebmsgr.R;
import com.cyvotec.gwwebmsgr.ui.MainFragmentActivity;
import com.cyvotec.host.Host;
import com.cyvotec.oneui.components.CEditText;
import com.cyvotec.oneui.datastore.ConstDefine;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;

import stub.StubServer;

/** J3: ID -> departments -> password -> login -> main web view with the tokens; logo; wrong password; auto-login. */
@RunWith(RobolectricTestRunner.class)
public class J03LoginTest {

    @Before
    public void start() throws Exception {
        Host.startServer();
    }

    @After
    public void stop() {
        Host.stopServer();
    }

    /**
     * Maps the Authorization header last sent by the web view to the stub's session record; it
     * yields null if the header matches no session.
     */
    private static StubServer.Session session(WebView web) {
        return StubServer.SESSIONS.get(shadowOf(web).getLastAdditionalHttpHeaders().get("Authorization"));
    }

    /**
     * Fetches a company's login logo straight from the stub server, so the test can compare it
     * with the cached copy; an IOException becomes an AssertionError, which fails the test without
     * a throws clause.
     */
    private static byte[] served(String cmpId) {
        try (java.io.InputStream in = new java.net.URL(StubServer.baseUrl() + "/ekp/mobileImage/" + cmpId + "/LOGIN_LOGO.png").openStream()) {
            return in.readAllBytes();
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Reads a local file, turning an IOException into an AssertionError just as served() does.
     */
    private static byte[] bytes(File file) {
        try {
            return java.nio.file.Files.readAllBytes(file.toPath());
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void departmentLogoLoginThenAutoLoginOnTheNextStart() {
        MainFragmentActivity activity = Host.launchToLogin();
        StartFlow.typeLogin(activity, "hong", "hong1234", true);

        // the company's logo, fetched and cached
        File logo = new File(ConstDefine.getMobileImagePath(), "LOGIN_LOGO.png");
        // The wait ends once the logo view holds a BitmapDrawable, which means the downloaded
        // image has been decoded and set.
        Host.waitFor("the logo", 15000, () -> ((ImageView) activity.findViewById(R.id.login_logo)).getDrawable() instanceof BitmapDrawable);
        assertTrue(new File(ConstDefine.getMobileImagePath(), "INTRO_CENTER_LOGO.png").isFile());
        assertEquals(Color.parseColor("#F4F6FA"), ((ColorDrawable) activity.findViewById(R.id.LLLoginFormMain).getBackground()).getColor());
        // The cached logo must match the NAON company's logo byte for byte.
        assertTrue(Arrays.equals(served("NAON"), bytes(logo)));
        File intro = new File(ConstDefine.getMobileImagePath(), "INTRO_CENTER_LOGO.png");
        // The intro logo's modification time is kept so the second start can prove that file was
        // not written again.
        long fetched = intro.lastModified();

        // two departments: the user picks the second
        activity.findViewById(R.id.login_affiliates).performClick();
        Host.settle(100);
        // The department dialog lists two entries in this order; item 1, the second one, is picked
        // next.
        assertEquals(Arrays.asList("나온소프트 개발팀", "나온시스템 영업팀"),
                Arrays.asList(String.valueOf(shadowOf(Host.alert()).getItems()[0]), String.valueOf(shadowOf(Host.alert()).getItems()[1])));
        shadowOf(Host.alert()).clickOnItem(1);
        Host.settle(300);
        assertEquals("나온시스템 영업팀", ((TextView) activity.findViewById(R.id.login_affiliates)).getText().toString());

        WebView web = StartFlow.logIn(activity);
        assertEquals("http://" + Host.server + "/webmsgr/mobile/main", shadowOf(web).getLastLoadedUrl());
        // The session records department D200, which shows the chosen department reached the
        // server.
        assertEquals("D200", session(web).dept.deptId);
        String first = shadowOf(web).getLastAdditionalHttpHeaders().get("Authorization");
        // Finishing the activity makes the next Host.launch() a fresh start, like opening the app
        // again.
        activity.finish();

        // the next start logs in by itself with the saved password
        MainFragmentActivity next = Host.launch();
        WebView again = Host.mainWebView(next);
        // A different Authorization header proves the second start opened a new session rather
        // than reusing the first token.
        assertNotEquals(first, shadowOf(again).getLastAdditionalHttpHeaders().get("Authorization"));
        assertEquals("hong", session(again).user.id);
        assertEquals("D200", session(again).dept.deptId);
        // the department's company has its own logo: replaced; the rest stays cached
        assertTrue(Arrays.equals(served("NAONSYS"), bytes(logo)));
        // The second company's logo replaced LOGIN_LOGO.png, but the intro logo's unchanged
        // timestamp shows it was kept from the first fetch.
        assertEquals(fetched, intro.lastModified());
    }

    @Test
    public void wrongPasswordUnknownUserAndServerDownShowTheirMessages() {
        MainFragmentActivity activity = Host.launchToLogin();
        StartFlow.typeLogin(activity, "hong", "wrong", false);
        activity.findViewById(R.id.login_btn).performClick();
        Host.waitFor("the server's answer", 15000, () -> Host.alert() != null);
        assertEquals("아이디 또는 비밀번호가 올바르지 않습니다.", Host.alertMessage());
        // The rejected password is cleared from its field.
        assertEquals("", ((CEditText) activity.findViewById(R.id.login_pw)).getText().toString());
        Host.answerAlert(android.content.DialogInterface.BUTTON_POSITIVE);

        ((CEditText) activity.findViewById(R.id.login_id)).getEditText().requestFocus();
        ((CEditText) activity.findViewById(R.id.login_id)).setText("nobody");
        ((CEditText) activity.findViewById(R.id.login_pw)).getEditText().requestFocus();
        // No button is tapped here: moving focus from the ID field to the password field is enough
        // to get the server's answer for the unknown ID.
        Host.waitFor("the server's answer", 15000, () -> Host.alert() != null);
        assertEquals("사용자 정보가 정확하지 않습니다.", Host.alertMessage());
        // The unknown ID is cleared from its field.
        assertEquals("", ((CEditText) activity.findViewById(R.id.login_id)).getText().toString());
        Host.answerAlert(android.content.DialogInterface.BUTTON_POSITIVE);

        StartFlow.typeLogin(activity, "hong", "hong1234", false);
        // The server is stopped after the form is filled, so the login tap reaches no listener and
        // shows the connection-error string.
        Host.stopServer();
        activity.findViewById(R.id.login_btn).performClick();
        Host.waitFor("the connection error", 15000, () -> Host.alert() != null);
        assertEquals(activity.getString(R.string.error_connection_message), Host.alertMessage());
        // None of the three failed attempts created a record of kind "session".
        assertTrue(StubServer.SESSIONS.values().stream().noneMatch(s -> s.kind.equals("session")));
    }
}
