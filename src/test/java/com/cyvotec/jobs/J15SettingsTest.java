package com.cyvotec.jobs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.cyvotec.framework.webkit.plugins.fido.UIConfigFido;
import com.cyvotec.gwwebmsgr.ui.MainFragmentActivity;
import com.cyvotec.gwwebmsgr.ui.UIConfigPush;
import com.cyvotec.gwwebmsgr.ui.UIConfigPush702;
import com.cyvotec.host.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J15: the page's Settings plugin opens the notification settings (by the push server's version) and the biometrics settings. */
@RunWith(RobolectricTestRunner.class)
public class J15SettingsTest {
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

    /** Launches the activity the app started, as Android does, and returns it once its screen shows the title. */
    Activity opened(Class<? extends Activity> type, String title) {
        // Robolectric only records started intents, so the activity is built here from the
        // recorded intent.
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(type.getName(), started.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(type, started).setup().get();
        // Seeing the title on screen confirms the activity finished its setup.
        Host.waitFor(title, 5000, () -> Host.screen(screen).contains(title));
        return screen;
    }

    @Test
    public void settingsScreensOpen() {
        Host.call(web, "Settings", "runPushMsgSettings", "[]"); // the server's push version is 702 (msgrInfo)
        opened(UIConfigPush702.class, "알림 설정");
        Host.call(web, "Settings", "runBioSettings", "[]");
        opened(UIConfigFido.class, "생체인증 설정");
    }

    @Test
    public void olderPushServerGetsTheOlderScreen() {
        // the page hands over the user's servers: a push server older than 7.0.2
        Host.call(web, "App", "setUserInfo", "[\"{\\\"userId\\\":\\\"hong\\\",\\\"cmpId\\\":\\\"NAON\\\",\\\"empId\\\":\\\"E1001\\\",\\\"deptId\\\":\\\"D100\\\","
                + "\\\"langCode\\\":\\\"ko\\\",\\\"gwServerInfo\\\":{\\\"domain\\\":\\\"" + Host.server + "\\\"},"
                + "\\\"pushServerInfo\\\":{\\\"domain\\\":\\\"" + Host.server + "\\\",\\\"mPushVer\\\":\\\"701\\\"}}\"]");
        // The same call now picks the older screen because the page set mPushVer 701.
        Host.call(web, "Settings", "runPushMsgSettings", "[]");
        opened(UIConfigPush.class, "알림 설정");

        // An action the plugin does not have answers "not found method".
        assertEquals("Error [\"not found method\"]", Host.call(web, "Settings", "runAppSettings", "[]"));
    }
}
