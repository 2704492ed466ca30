package com.cyvotec.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.webkit.WebView;

import com.cyvotec.framework.webkit.NAJavaScriptInterface;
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

    String call(String action, String args) {
        ((NAJavaScriptInterface) shadowOf(web).getJavascriptInterface("JSInterface")).excute("StartApp", action, args, "7");
        Host.settle(100);
        return shadowOf(web).getLastLoadedUrl();
    }

    @Test
    public void startsTheInstalledAppElseItsStorePage() {
        // the device holds the groupware app (its launcher activity), not the scanner
        ComponentName gw = new ComponentName("kr.co.cyvotec.naongw", "kr.co.cyvotec.naongw.IntroActivity");
        shadowOf(main.getPackageManager()).addActivityIfNotPresent(gw);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(main.getPackageManager()).addIntentFilterForActivity(gw, launcher);

        assertEquals("javascript:NAHybridApp.invokeSuccessCallback(7, []);", call("start", "[\"AGWMOBL\"]"));
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(gw, started.getComponent());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        assertEquals("javascript:NAHybridApp.invokeErrorCallback(7, [\"not installed\"]);", call("start", "[\"AGWSCNR\"]"));
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=kr.co.cyvotec.naongwscanner", store.getDataString());

        assertEquals("javascript:NAHybridApp.invokeErrorCallback(7, [\"not found app\"]);", call("start", "[\"NOAPP\"]"));
        assertEquals("javascript:NAHybridApp.invokeErrorCallback(7, [\"not found method\"]);", call("stop", "[\"AGWMOBL\"]"));
    }
}
