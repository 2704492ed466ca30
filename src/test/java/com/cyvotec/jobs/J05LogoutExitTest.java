/*
 * Tests the page-driven logout and exit calls on the main web view. The test logs in with the last
 * typeLogin argument set to true and plants a file in the cache directory. After App.logout it
 * checks the state the app must be left in: the login form showing with the ID kept, no stored
 * token, auto-login off and the cache file gone. It then starts the app again and checks that no
 * session is opened by itself. It logs in by hand and calls App.finish, which must finish the
 * activity and clear the login flag.
 */
package com.cyvotec.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.webkit.WebView;

import com.cyvotec.gwwebmsgr.R;
import com.cyvotec.gwwebmsgr.datastore.PropertyDataStore;
import com.cyvotec.gwwebmsgr.ui.MainFragmentActivity;
import com.cyvotec.host.Host;
import com.cyvotec.oneui.components.CEditText;
import com.cyvotec.oneui.datastore.NAProperties;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import stub.StubServer;

/** J5: the page logs out (App.logout) and exits (App.finish); the next start after a logout does not log in by itself. */
@RunWith(RobolectricTestRunner.class)
public class J05LogoutExitTest {

    @Before
    public void start() throws Exception {
        Host.startServer();
    }

    @After
    public void stop() {
        Host.stopServer();
    }

    /**
     * Counts only stub records of kind "session"; records of other kinds are ignored.
     */
    private static long sessions() {
        return StubServer.SESSIONS.values().stream().filter(s -> s.kind.equals("session")).count();
    }

    @Test
    public void logoutEndsAutoLoginAndFinishExits() throws Exception {
        MainFragmentActivity activity = Host.launchToLogin();
        StartFlow.typeLogin(activity, "hong", "hong1234", true);
        WebView web = StartFlow.logIn(activity);
        // The planted file lets the test check that logout clears the cache directory.
        File cached = new File(activity.getCacheDir(), "page.tmp");
        assertTrue(cached.createNewFile());
        // The session count after login is the baseline; the later start must not raise it.
        long loggedIn = sessions();

        StartFlow.page(web, "App", "logout", "[]");
        // The wait needs both the login view attached and its form showing, since the main web
        // view is replaced rather than covered.
        Host.waitFor("the login form", 15000, () -> activity.findChildView("NALoginView") != null && StartFlow.loginForm(activity));
        assertNull(activity.findChildView("MainWebviewFragment"));
        assertEquals("hong", ((CEditText) activity.findViewById(R.id.login_id)).getText().toString());
        assertEquals("", ((CEditText) activity.findViewById(R.id.login_pw)).getText().toString());
        assertFalse(activity.findViewById(R.id.login_autologin_checkbox).isSelected());
        assertFalse(NAProperties.getAutoLogin());
        assertEquals("", NAProperties.getAuthorization());
        assertFalse(cached.exists());
        activity.finish();

        // the next start stays on the login screen
        MainFragmentActivity next = Host.launch();
        Host.waitFor("the login form", 15000, () -> StartFlow.loginForm(next));
        // The extra pause gives any auto-login the time it would need, so the asserts below show
        // that none happened.
        Host.settle(1500);
        assertNull(next.findChildView("MainWebviewFragment"));
        assertEquals(loggedIn, sessions());

        StartFlow.typeLogin(next, "hong", "hong1234", false);
        WebView again = StartFlow.logIn(next);
        // App.finish from the page finishes the activity and leaves the stored login flag false.
        StartFlow.page(again, "App", "finish", "[]");
        assertTrue(next.isFinishing());
        assertFalse(PropertyDataStore.NC().isLogin());
    }
}
