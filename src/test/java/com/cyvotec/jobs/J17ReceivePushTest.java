/*
 * Drives one chat push from its arrival to the page. Each test starts the stub server first and
 * stops it afterwards. The test logs in, registers the page's two push listeners, then pauses the
 * activity and marks the process as cached before delivering the message. It checks the posted
 * notification and the event the page received. It then replays the tap through
 * PushProcessActivity back into the same MainFragmentActivity, and finally reads the push back
 * through the page's Push.getPushDataInfo call.
 */
package com.cyvotec.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Instrumentation;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.cyvotec.framework.webkit.NAJavaScriptInterface;
import com.cyvotec.framework.webkit.plugins.push.NAFirebaseMessagingService;
import com.cyvotec.framework.webkit.plugins.push.PushProcessActivity;
import com.cyvotec.gwwebmsgr.ui.MainFragmentActivity;
import com.cyvotec.host.Host;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

/**
 * J17 receiving a push: an FCM data message with customData delivered to NAFirebaseMessagingService as the host
 * does -> the notification MPushUtil posts -> the tap -> PushProcessActivity -> MainFragmentActivity -> page events.
 */
@RunWith(RobolectricTestRunner.class)
public class J17ReceivePushTest {

    /** a messenger message from 김영희 in room R1 */
    public static final String PUSH = "{\"push_type\":\"MSG\",\"push_mode\":\"1\",\"sender_empid\":\"E1002\",\"sender_name\":\"김영희\","
            + "\"sender_position\":\"대리\",\"badage\":\"2\",\"title\":\"메신저\",\"url\":\"/webmsgr/mobile/room/R1\","
            + "\"notification\":{\"title\":\"김영희\",\"body\":\"안녕하세요\",\"badge\":\"2\",\"sound\":\"default\"},"
            + "\"messenger_body\":{\"type\":\"MSG\",\"title\":\"대화\",\"description\":\"안녕하세요\",\"key\":{\"room\":\"R1\",\"context\":\"C1\"},"
            + "\"sender\":{\"system\":\"MSGR\",\"name\":\"김영희\",\"emp\":\"E1002\"}}}";

    @Before
    public void start() throws Exception {
        Host.startServer();
    }

    @After
    public void stop() {
        Host.stopServer();
    }

    /** The host when the user leaves the app: its process drops out of the foreground. */
    public static void toBackground(Context context) {
        // The process info is built for this package with pid 1 and the package as its only
        // package list entry.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(context.getPackageName(), 1, new String[] {context.getPackageName()});
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        // The shadow's list is replaced by this single cached entry, so any lookup of running
        // processes finds the app out of the foreground.
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
    }

    /** FCM delivering a data message to the app's messaging service. */
    public static void deliver(String customData) {
        // create() runs only onCreate; the message is then handed straight to onMessageReceived,
        // as FCM would hand it.
        NAFirebaseMessagingService service = Robolectric.buildService(NAFirebaseMessagingService.class).create().get();
        // The message carries a single data entry, customData, whose value is the raw JSON of the
        // push.
        service.onMessageReceived(new RemoteMessage.Builder("sender@fcm.googleapis.com").addData("customData", customData).build());
    }

    static String event(String name, String data) {
        // JSONArray.put wraps the string as a one-element array, so the data is escaped as a JSON
        // string. For example, {"a":1} becomes ["{\"a\":1}"], matching how the app passes event
        // data to the page.
        return "javascript:NAHybridApp.invokeEventListenerCallback('" + name + "', " + new JSONArray().put(data) + ");";
    }

    @Test
    public void pushNotificationTapAndPageEvents() throws Exception {
        MainFragmentActivity activity = Host.launchToLogin();
        WebView web = Host.login(activity, "hong", "hong1234");
        NAJavaScriptInterface js = (NAJavaScriptInterface) shadowOf(web).getJavascriptInterface("JSInterface");
        // Listener names are spelled exactly as the page registers them, including "Recieved".
        js.excuteEventListener("addEventListener", "onPushMessageRecieved");
        js.excuteEventListener("addEventListener", "onNotiMsgClick");
        Host.settle(100);

        Instrumentation host = InstrumentationRegistry.getInstrumentation();
        // The pause comes before toBackground and delivery, so the push arrives while the screen
        // is neither resumed nor foreground.
        host.callActivityOnPause(activity);
        toBackground(activity);
        deliver(PUSH);
        NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // The chat notification's id is the hash of the room key R1 from messenger_body.key.room.
        Host.waitFor("the notification", 5000, () -> shadowOf(nm).getNotification("R1".hashCode()) != null);
        Notification n = shadowOf(nm).getNotification("R1".hashCode());
        assertEquals("com.cyvotec.gwwebmsgr.push.channel.CHATMSG_V1", n.getChannelId());
        assertEquals("김영희", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("안녕하세요", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The badge goes on its own notification, 111, whose number is the push's badge value of
        // 2.
        assertEquals(2, shadowOf(nm).getNotification(111).number);
        Host.settle(100);
        String page = shadowOf(web).getLastLoadedUrl();
        // Even in the background, the page's listener was called with the push JSON as its single
        // argument.
        assertTrue(page, page.startsWith("javascript:NAHybridApp.invokeEventListenerCallback('onPushMessageRecieved', [\"{\\\"push_type\\\":\\\"MSG\\\""));

        // the tap: the notification's PendingIntent opens PushProcessActivity, which hands the push to the main screen
        n.contentIntent.send();
        // Sending the PendingIntent records the start on the application's shadow, not on the
        // paused activity's.
        Intent tap = shadowOf(activity.getApplication()).getNextStartedActivity();
        PushProcessActivity process = Robolectric.buildActivity(PushProcessActivity.class, tap).setup().get();
        Intent main = shadowOf(process).getNextStartedActivity();
        assertEquals(MainFragmentActivity.class.getName(), main.getComponent().getClassName());
        // PushProcessActivity only forwards the push: it starts the main screen and finishes.
        assertTrue(process.isFinishing());
        String data = main.getStringExtra("customData");
        // Both sides are re-parsed and re-serialised, so differences in key order or escaping do
        // not fail the comparison.
        assertEquals(new JSONObject(PUSH).toString(), new JSONObject(data).toString());
        // The system would deliver the forwarded intent to the existing instance via onNewIntent,
        // then resume it.
        host.callActivityOnNewIntent(activity, main);
        host.callActivityOnResume(activity);
        Host.settle(100);
        assertEquals(event("onNotiMsgClick", data), shadowOf(web).getLastLoadedUrl());

        // The callback id "5" comes back as the first argument of invokeSuccessCallback.
        js.excute("Push", "getPushDataInfo", "[]", "5");
        Host.settle(100);
        assertEquals("javascript:NAHybridApp.invokeSuccessCallback(5, " + new JSONArray().put(data) + ");", shadowOf(web).getLastLoadedUrl());
    }
}
