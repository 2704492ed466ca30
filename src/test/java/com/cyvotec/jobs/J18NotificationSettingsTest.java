package com.cyvotec.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.webkit.WebView;
import android.widget.CompoundButton;

import com.cyvotec.gwwebmsgr.R;
import com.cyvotec.gwwebmsgr.service.BackgroundService;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Calendar;
import java.util.Map;

import stub.StubServer;

/**
 * J18 notification settings: UIConfigPush702 (UIConfigPush for older servers) opened from the page, the kinds saved
 * with IF_MPUSH_setMoblNotiInfo, do-not-disturb times and days, and the silent-mode notification with its job (110).
 */
@RunWith(RobolectricTestRunner.class)
public class J18NotificationSettingsTest {

    @Before
    public void start() throws Exception {
        Host.startServer();
    }

    @After
    public void stop() {
        Host.stopServer();
    }

    /** The page's Settings.runPushMsgSettings, and the screen it starts. */
    static <T extends android.app.Activity> ActivityController<T> openSettings(MainFragmentActivity activity, WebView web, Class<T> screen) {
        // Callback id 9; the answer itself is not checked.
        StartFlow.bridge(web).excute("Settings", "runPushMsgSettings", "[]", "9");
        Host.settle(100);
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), open.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(screen, open).setup();
        // Gives the screen time to start loading the server's settings.
        Host.settle(300);
        return controller;
    }

    static void waitLoaded(android.app.Activity settings) {
        // The loading spinner going away means the server's settings have arrived.
        Host.waitFor("the push server's settings", 5000, () -> settings.findViewById(R.id.prb_loading).getVisibility() != android.view.View.VISIBLE);
        Host.settle(200);
    }

    /** The user sets a time on the picker a tap on start/end time opens. */
    static void pickTime(android.app.Activity settings, int viewId, int hour) {
        settings.findViewById(viewId).performClick();
        TimePickerDialog picker = (TimePickerDialog) Host.dialog();
        // Minutes are always 0, so every time set here is a whole hour.
        picker.updateTime(hour, 0);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.settle(100);
    }

    /** seconds from now until the next hh:00 */
    static long secondsUntil(int hour) {
        Calendar now = Calendar.getInstance(), at = (Calendar) now.clone();
        at.set(Calendar.HOUR_OF_DAY, hour);
        at.set(Calendar.MINUTE, 0);
        at.set(Calendar.SECOND, 0);
        // A time that has already passed, or is now, counts as tomorrow; e.g. at 22:30 with hour 1
        // the result is 9000 s.
        if (!at.after(now)) at.add(Calendar.DAY_OF_MONTH, 1);
        return (at.getTimeInMillis() - now.getTimeInMillis()) / 1000;
    }

    static void assertJobAt(JobScheduler jobs, int hour) {
        // Do-not-disturb uses the fixed job id 110.
        JobInfo job = jobs.getPendingJob(110);
        assertEquals(BackgroundService.class.getName(), job.getService().getClassName());
        // The 90 s tolerance allows for the time between scheduling and this check.
        assertTrue(job.getMinLatencyMillis() + "ms to " + hour + ":00", Math.abs(job.getMinLatencyMillis() / 1000 - secondsUntil(hour)) < 90);
    }

    @Test
    public void kindsTimesDaysAndTheSilentModeNotification() throws Exception {
        MainFragmentActivity activity = Host.launchToLogin();
        WebView web = Host.login(activity, "hong", "hong1234");
        StartFlow.bridge(web).excute("Push", "register", "[\"http://" + Host.server + "/MobilePush/broadcast/login.do\",\"E1001\",\"ko\"]", "1");
        // The device exists on the server only once registration has gone through.
        Host.waitFor("the registration", 5000, () -> !StubServer.DEVICES.isEmpty());
        Map<String, String> dev = StubServer.DEVICES.values().iterator().next();

        UIConfigPush702 settings = openSettings(activity, web, UIConfigPush702.class).get();
        waitLoaded(settings);
        CompoundButton message = settings.findViewById(R.id.sw_config_msg);
        assertTrue(message.isChecked());
        message.performClick(); // message notifications off: the message bit (8) leaves the server's notice kinds
        // 23 is 0b10111 with bit 8 clear, so the kinds were 31 before the switch.
        Host.waitFor("the saved kinds", 5000, () -> "23".equals(dev.get("noticeKind")));
        // Saving reloads the screen, so the switch is read only after loading ends again.
        waitLoaded(settings);
        assertFalse(message.isChecked());

        // do not disturb from two to three hours ahead: nothing now, the job wakes at the start
        NotificationManager nm = (NotificationManager) settings.getSystemService(Context.NOTIFICATION_SERVICE);
        JobScheduler jobs = (JobScheduler) settings.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // Hours wrap at 24; e.g. at 23:xx the start is 1 and the end is 2.
        int start = (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + 2) % 24, end = (start + 1) % 24;
        settings.findViewById(R.id.sw_config_push_no_disturbance).performClick();
        boolean endFirst = start == 6; // the screen refuses a start equal to the end (06:00 until set)
        // When the start is 6, the end is moved first so the start never equals the current end.
        pickTime(settings, endFirst ? R.id.tv_config_push_end_time : R.id.tv_config_push_start_time, endFirst ? end : start);
        pickTime(settings, endFirst ? R.id.tv_config_push_start_time : R.id.tv_config_push_end_time, endFirst ? start : end);
        // The window lies ahead, so the silent-mode notification (5100) is not shown yet.
        assertNull(shadowOf(nm).getNotification(5100));
        // The job is set to wake at the window's start.
        assertJobAt(jobs, start);

        // today's day checked: silent mode now, shown until midnight
        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
        // Relies on the seven day checkbox ids being consecutive from day0.
        CompoundButton day = settings.findViewById(R.id.ck_config_push_day0 + today);
        day.performClick();
        Notification silent = shadowOf(nm).getNotification(5100);
        assertEquals("com.cyvotec.gwwebmsgr.push.channel.silent_setting", silent.getChannelId());
        assertEquals("방해금지 모드", silent.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // 12-hour clock: (h + 11) % 12 + 1 maps 0 to 12 and 13 to 1; e.g. 14 and 15 give "PM 02:00
        // ~ PM 03:00".
        String times = String.format("%s %02d:00 ~ %s %02d:00", start < 12 ? "AM" : "PM", (start + 11) % 12 + 1, end < 12 ? "AM" : "PM", (end + 11) % 12 + 1);
        assertEquals("시간 : " + times + "\n요일 : " + day.getText(), silent.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // With today checked, the next wake is midnight.
        assertJobAt(jobs, 0);

        // a message now comes quietly, on the silent channel (J17)
        J17ReceivePushTest.toBackground(settings);
        J17ReceivePushTest.deliver(J17ReceivePushTest.PUSH);
        Host.waitFor("the silent message", 5000, () -> shadowOf(nm).getNotification("R1".hashCode()) != null);
        Notification quiet = shadowOf(nm).getNotification("R1".hashCode());
        // While silent mode is on, the same push as in J17 goes to the silent channel.
        assertEquals("com.cyvotec.gwwebmsgr.push.channel.silent", quiet.getChannelId());
        assertEquals("[방해금지] 김영희", quiet.extras.getCharSequence(Notification.EXTRA_TITLE).toString());

        // a restart of the device clears notifications; the persisted job brings the silent-mode one back
        nm.cancelAll();
        BackgroundService job = Robolectric.buildService(BackgroundService.class).create().get();
        // The job returns false, so there is no more work for this run.
        assertFalse(job.onStartJob(new JobParameters(null, null, 110, new PersistableBundle(), new Bundle(), null, 0, false, false, false, null, null, null)));
        assertEquals("방해금지 모드", shadowOf(nm).getNotification(5100).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // The job is set again for the next midnight.
        assertJobAt(jobs, 0);

        // Turning do-not-disturb off removes the notification and cancels the job.
        settings.findViewById(R.id.sw_config_push_no_disturbance).performClick();
        assertNull(shadowOf(nm).getNotification(5100));
        assertNull(jobs.getPendingJob(110));
    }

    /** An older push server (701): UIConfigPush turns push off and on through deny.do and login.do. */
    @Test
    public void olderServerPushOffAndOn() {
        // Set before launch so login already sees the 701 version.
        StubServer.pushVersion("701");
        MainFragmentActivity activity = Host.launchToLogin();
        WebView web = Host.login(activity, "hong", "hong1234");
        // pushServerInfo with mPushVer 701 makes the page's settings open UIConfigPush.
        StartFlow.bridge(web).excute("App", "setUserInfo", "[\"{\\\"userId\\\":\\\"hong\\\",\\\"cmpId\\\":\\\"NAON\\\",\\\"empId\\\":\\\"E1001\\\","
                + "\\\"deptId\\\":\\\"D100\\\",\\\"langCode\\\":\\\"ko\\\",\\\"pushServerInfo\\\":{\\\"domain\\\":\\\"" + Host.server
                + "\\\",\\\"port\\\":\\\"\\\",\\\"isSSlSupport\\\":\\\"false\\\",\\\"mPushVer\\\":\\\"701\\\"}}\"]", "1");
        Host.settle(200);

        UIConfigPush settings = openSettings(activity, web, UIConfigPush.class).get();
        CompoundButton push = settings.findViewById(R.id.sw_config_push);
        assertTrue(push.isChecked());
        push.performClick();
        Host.waitFor("the withdrawal", 5000, () -> J16PushRegistrationTest.logOf().endsWith("deny:E1001"));
        push.performClick();
        // The log starts at the withdrawal because this page never registered the device.
        Host.waitFor("the registration", 5000, () -> J16PushRegistrationTest.logOf().equals("deny:E1001 login:E1001"));
        assertEquals("legacy", StubServer.DEVICES.values().iterator().next().get("api"));
    }

    /**
     * Without a push token nothing reaches the push server (register, the settings screen); once the token comes,
     * the server refuses settings for a device never registered, the screen shows its message and keeps the kinds.
     */
    @Test
    public void noTokenThenServerRefuses() {
        // the token service holds no token for this install
        RuntimeEnvironment.getApplication().getSharedPreferences("com.google.firebase.iid.stand-in", Context.MODE_PRIVATE)
                .edit().putString("token", "").commit();
        MainFragmentActivity activity = Host.launchToLogin();
        WebView web = Host.login(activity, "hong", "hong1234");
        StartFlow.bridge(web).excute("Push", "register", "[\"http://" + Host.server + "/MobilePush/broadcast/login.do\",\"E1001\",\"ko\"]", "1");
        // A longer settle because nothing is awaited; the absence of a request is checked
        // afterwards.
        Host.settle(1500);
        // Without a token, register still answers with success.
        assertEquals("javascript:NAHybridApp.invokeSuccessCallback(1, []);", shadowOf(web).getLastLoadedUrl());
        assertTrue(StubServer.DEVICES.isEmpty());

        ActivityController<UIConfigPush702> controller = openSettings(activity, web, UIConfigPush702.class);
        UIConfigPush702 settings = controller.get();
        // Without a token the screen does not load the notification kinds.
        assertFalse(Host.screen(settings).contains("메시지 알림"));

        // the token arrives; the user comes back to the screen and turns message notifications off
        RuntimeEnvironment.getApplication().getSharedPreferences("com.google.firebase.iid.stand-in", Context.MODE_PRIVATE)
                .edit().remove("token").commit();
        // Pausing and resuming makes the screen load again now that the token is there.
        controller.pause().resume();
        waitLoaded(settings);
        CompoundButton message = settings.findViewById(R.id.sw_config_msg);
        message.performClick();
        Host.waitFor("the server's answer", 5000, () -> Host.alert() != null);
        // The server refuses settings for a device it never registered, and the screen shows its
        // message.
        assertEquals("등록되지 않은 단말입니다.", Host.alertMessage());
        // The switch returns to checked because the save was refused.
        assertTrue(message.isChecked());
        assertTrue(StubServer.DEVICES.isEmpty());
    }
}
