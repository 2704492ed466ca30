package com.cyvotec.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.webkit.WebView;

import com.cyvotec.gwwebmsgr.ui.MainFragmentActivity;
import com.cyvotec.host.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J14: the page's StartApp plugin starts a company app by its app code when installed, else opens its store page. */
@RunWith(RobolectricTestRunner.class)
public class J14StartAppTest {
    MainFragmentActivity main;
    WebView web;

    @Before
    public void start() throws Exception {
        Host.startServer();
        main = Host.launchToLogin();
        web = Host.login(main, "hong", "hong1234");
    }

    @After
    public void stop() {
        Host.stopServer();
    }

    @Test
    public void startsTheInstalledAppElseItsStorePage() {
        // the device holds the groupware app (its launcher activity), not the scanner
        ComponentName gw = new ComponentName("kr.co.cyvotec.naongw", "kr.co.cyvotec.naongw.IntroActivity");
        // Registering the activity together with a MAIN/LAUNCHER filter makes the package
        // resolvable as installed and gives it a launchable entry.
        shadowOf(main.getPackageManager()).addActivityIfNotPresent(gw);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(main.getPackageManager()).addIntentFilterForActivity(gw, launcher);

        assertEquals("Success []", Host.call(web, "StartApp", "start", "[\"AGWMOBL\"]"));
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(gw, started.getComponent());
        // The new-task flag is required because the launch leaves this app's task.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // AGWSCNR maps to a package with no registered activity, so the call fails but still
        // starts the store intent.
        assertEquals("Error [\"not installed\"]", Host.call(web, "StartApp", "start", "[\"AGWSCNR\"]"));
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=kr.co.cyvotec.naongwscanner", store.getDataString());

        // A code the plugin does not map is reported as "not found app" rather than "not
        // installed".
        assertEquals("Error [\"not found app\"]", Host.call(web, "StartApp", "start", "[\"NOAPP\"]"));
        assertEquals("Error [\"not found method\"]", Host.call(web, "StartApp", "stop", "[\"AGWMOBL\"]"));
    }
}
