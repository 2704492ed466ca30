/*
 * Three start-up tests, each with the replacement server started before it and stopped after it.
 * The first walks a first run: the intro and the pending permission request, then the settings
 * screen and application setup, then saved settings and the restart, login, and finally the main
 * page URL with its auth headers matched against the server's sessions. The second denies every
 * permission. The third stops the server after a saved login and expects the error alert, then the
 * settings screen.
 */
package com.cyvotec.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.webkit.WebView;

import com.cyvotec.gwwebmsgr.R;
import com.cyvotec.gwwebmsgr.common.NaonGwApplication;
import com.cyvotec.gwwebmsgr.ui.MainFragmentActivity;
import com.cyvotec.host.Host;
import com.cyvotec.oneui.clip.ClipDataManager;
import com.cyvotec.oneui.datastore.ConstDefine;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;

import java.io.File;
import java.util.Map;

import stub.StubServer;

/** J1: the start, from the launcher: intro, permission check, server settings; login screen; main web view. */
@RunWith(RobolectricTestRunner.class)
public class J01StartTest {

    @Before
    public void start() throws Exception {
        Host.startServer();
    }

    @After
    public void stop() {
        Host.stopServer();
    }

    @Test
    public void firstRunThenLoginScreenThenMainWebView() {
        // Built directly rather than through Host.launch, so the permission request stays
        // unanswered and the state before it can be checked.
        MainFragmentActivity activity = Robolectric.buildActivity(MainFragmentActivity.class, Host.launcherIntent()).setup().get();
        assertNotNull("the intro", activity.findChildView("IntroFragment"));
        PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertNotNull("the permission check", asked);
        assertNull("no server settings before the permissions", activity.findViewById(R.id.login_setting_address_include));

        // Grants every round of requests, as a user tapping allow would.
        Host.answerPermissions(activity);
        Host.waitFor("the server settings screen", 15000, () -> activity.findViewById(R.id.login_setting_address_include) != null);

        // NaonGwApplication's folders, image loader and clip database
        assertTrue(new File(ConstDefine.getDownloadRoot()).isDirectory());
        assertTrue(new File(ConstDefine.getMobileImagePath()).isDirectory());
        // ClipDataManager is a Kotlin object, reached from Java through INSTANCE.
        assertTrue(new File(ClipDataManager.INSTANCE.getDownloadRoot()).isDirectory());
        assertTrue(ImageLoader.getInstance().isInited());
        NaonGwApplication app = (NaonGwApplication) RuntimeEnvironment.getApplication();
        // getWritableDatabase opens the database if needed, so this mainly proves that opening it
        // succeeds.
        assertTrue(app.getDatabase().getOpenHelper().getWritableDatabase().isOpen());

        // a saved server with native login: the login screen after the restart
        MainFragmentActivity restarted = Host.saveServerSettings(activity);
        Host.waitFor("the login screen", 15000, () -> restarted.findViewById(R.id.login_btn) != null);
        if (Host.alert() != null) { // the offer of a clipboard shortcut
            Host.answerAlert(DialogInterface.BUTTON_NEGATIVE);
        }
        Host.waitFor("the login form", 15000, () -> StartFlow.loginForm(restarted));

        // Logs in with the stub server's test account and waits for the main web view to load a
        // page.
        WebView web = Host.login(restarted, "hong", "hong1234");
        // These are the extra HTTP headers passed with the web view's last loadUrl.
        Map<String, String> headers = shadowOf(web).getLastAdditionalHttpHeaders();
        assertEquals("http://" + Host.server + "/webmsgr/mobile/main", shadowOf(web).getLastLoadedUrl());
        // Both auth headers must be session tokens the stub server issued for this account.
        assertEquals("hong", StubServer.SESSIONS.get(headers.get("Authorization")).user.id);
        assertEquals("hong", StubServer.SESSIONS.get(headers.get("x-auth-token")).user.id);
    }

    @Test
    public void permissionRefusedClosesTheApp() {
        MainFragmentActivity activity = Robolectric.buildActivity(MainFragmentActivity.class, Host.launcherIntent()).setup().get();
        PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        int[] denied = new int[asked.requestedPermissions.length];
        // A fresh int array is all zeros, which is PERMISSION_GRANTED, so every entry is set to
        // PERMISSION_DENIED explicitly.
        java.util.Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, denied);
        // Refusal must make the activity finish at once, with no further looper run before this
        // check.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void serverDownAtStartShowsTheErrorAndTheSettings() {
        // A full first run saves the server settings; its activity is then closed.
        Host.launchToLogin().finish();
        // With the server gone, the saved address no longer answers.
        Host.stopServer();

        MainFragmentActivity next = Host.launch();
        Host.waitFor("the error", 15000, () -> Host.alert() != null);
        // The alert must carry exactly the default server error string.
        assertEquals(next.getString(R.string.error_default_server_message), Host.alertMessage());
        Host.answerAlert(DialogInterface.BUTTON_POSITIVE);
        Host.waitFor("the server settings screen", 15000, () -> next.findViewById(R.id.login_setting_address_include) != null);
    }
}
