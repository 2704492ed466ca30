package com.cyvotec.jobs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.webkit.WebView;

import com.cyvotec.framework.webkit.NAJavaScriptInterface;
import com.cyvotec.gwwebmsgr.ui.MainFragmentActivity;
import com.cyvotec.host.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import stub.StubServer;

/**
 * J16 push registration: the page's Push plugin (register, unRegister, setBadgeCount, getPushDataInfo) against the
 * replacement push server; 702 and later through IF_MPUSH_*, older servers through /MobilePush/broadcast/*.do.
 */
@RunWith(RobolectricTestRunner.class)
public class J16PushRegistrationTest {

    @Before
    public void start() throws Exception {
        Host.startServer();
    }

    @After
    public void stop() {
        Host.stopServer();
    }

    /** The history of the one device the server knows ("" when none). */
    static String logOf() {
        // The log is read only while exactly one device is registered; otherwise "" keeps the
        // waits polling.
        return StubServer.DEVICES.size() == 1 ? StubServer.DEVICES.values().iterator().next().getOrDefault("log", "") : "";
    }

    /** The one device the server knows, once its history ends with this entry. */
    static Map<String, String> device(String logEnd) {
        // Entries are space-separated in order, so endsWith checks the latest steps.
        Host.waitFor("the push server's device log to end with " + logEnd, 5000, () -> logOf().endsWith(logEnd));
        // Safe to take the first device because the wait passed only with exactly one.
        return StubServer.DEVICES.values().iterator().next();
    }

    @Test
    public void registerBadgeAndUnregister() {
        MainFragmentActivity activity = Host.launchToLogin();
        WebView web = Host.login(activity, "hong", "hong1234");
        NAJavaScriptInterface js = StartFlow.bridge(web);

        js.excute("Push", "register", "[\"http://" + Host.server + "/MobilePush/broadcast/login.do\",\"E1001\",\"ko\"]", "1");
        Map<String, String> dev = device("login:E1001");
        // With the default push version the registration goes through IF_MPUSH_*, which the server
        // marks "mpush".
        assertEquals("mpush", dev.get("api"));
        assertEquals("U", dev.get("deviceStatus"));
        assertEquals("javascript:NAHybridApp.invokeSuccessCallback(1, []);", shadowOf(web).getLastLoadedUrl());

        js.excute("Push", "setBadgeCount", "[3]", "2");
        // The badge is posted asynchronously; notification id 111 carries the count.
        Host.settle(100);
        Notification badge = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(111);
        assertEquals(3, badge.number);
        assertEquals("읽지 않은 메시지  3", badge.extras.getString(Notification.EXTRA_TITLE));

        js.excute("Push", "getPushDataInfo", "[]", "3");
        Host.settle(100);
        // With no push received yet, getPushDataInfo answers with an empty error.
        assertEquals("javascript:NAHybridApp.invokeErrorCallback(3, []);", shadowOf(web).getLastLoadedUrl());

        js.excute("Push", "unRegister", "[]", "4");
        // On a 702 server unRegister needs no arguments; the server records a logout.
        assertEquals("logout", device("login:E1001 logout:E1001").get("state"));
    }

    /**
     * An older push server (msgrInfo mPushVer 701): registration through login.do; when the page registers with
     * another push server address the previous registration is withdrawn first (deny.do); unRegister withdraws it.
     */
    @Test
    public void olderServerAndChangeOfDomain() {
        // Set before launch so the app already reads 701 from msgrInfo at login.
        StubServer.pushVersion("701");
        MainFragmentActivity activity = Host.launchToLogin();
        WebView web = Host.login(activity, "hong", "hong1234");
        NAJavaScriptInterface js = StartFlow.bridge(web);

        js.excute("Push", "register", "[\"http://" + Host.server + "/MobilePush/broadcast/login.do\",\"E1001\",\"ko\"]", "1");
        assertEquals("legacy", device("login:E1001").get("api"));

        // The same stub server under another address string, so the app treats it as a different
        // push server.
        String other = "http://localhost:" + StubServer.port() + "/MobilePush/broadcast/";
        js.excute("Push", "register", "[\"" + other + "login.do\",\"E1001\",\"ko\"]", "2");
        // The old registration is withdrawn (deny) before the new one (login), all in one device
        // log.
        device("login:E1001 deny:E1001 login:E1001");

        // On an older server, unRegister is given the deny.do address to call.
        js.excute("Push", "unRegister", "[\"" + other + "deny.do\",\"E1001\"]", "3");
        assertEquals("deny", device("login:E1001 deny:E1001 login:E1001 deny:E1001").get("state"));
    }
}
