package com.cyvotec.jobs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.cyvotec.framework.webkit.plugins.push.NAFirebaseMessagingService;
import com.cyvotec.gwwebmsgr.R;
import com.cyvotec.gwwebmsgr.ui.MainFragmentActivity;
import com.cyvotec.host.Host;
import com.cyvotec.oneui.clip.ClipDataManager;
import com.cyvotec.oneui.clip.database.HState;
import com.cyvotec.oneui.datastore.NAProperties;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import stub.StubServer;

/** J24: a clip from another device arrives by push; ClipDownloadWorker (WorkManager) fetches it onto the clipboard. */
@RunWith(RobolectricTestRunner.class)
public class J24ClipPushTest {
    MainFragmentActivity main;

    @BeforeClass
    public static void mediaStore() {
        J22ShareClipTest.mediaStore();
    }

    @Before
    public void up() throws Exception {
        J22ShareClipTest.newProcess();
        // WorkManager must be running before any push arrives, because ClipDownloadWorker runs
        // through it.
        J22ShareClipTest.startProviders();
        Host.startServer();
        main = Host.launchToLogin();
        J22ShareClipTest.configure(Host.login(main, "hong", "hong1234"), 30, 3);
    }

    @After
    public void down() {
        Host.stopServer();
    }

    /** The user's PC puts a file (and a text, if any) on the server's clipboard; returns the clip's uuid. */
    static String uploadFromPc(String name, byte[] data, String text) throws Exception {
        // Every file goes up as text/plain, including the .exe; the app refuses the .exe by its
        // extension, not by its MIME type.
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("file", name, RequestBody.create(data, MediaType.get("text/plain")));
        // The text part is optional; an empty string sends the file on its own.
        if (!text.isEmpty()) {
            body.addFormDataPart("string", text);
        }
        // The app's own stored token makes the clip hong's; the deviceUuid "pc" stands for the
        // sending device.
        Request upload = new Request.Builder().url(StubServer.baseUrl() + "/webmsgr/api/open-api/clipboard/upload")
                .header("token", NAProperties.getShared().getAuthorization()).header("deviceUuid", "pc").post(body.build()).build();
        // The uuid is read from body.uuid in the server's JSON answer; if the field is missing,
        // JSONException is thrown.
        return new JSONObject(new OkHttpClient().newCall(upload).execute().body().string()).getJSONObject("body").getString("uuid");
    }

    /** The push the server sends for it, delivered as the host does; returns the activity the app then started. */
    static Intent push(String uuid) {
        // The service is created the way the system would create it, then onMessageReceived is
        // called directly instead of through Firebase.
        NAFirebaseMessagingService service = Robolectric.buildService(NAFirebaseMessagingService.class).create().get();
        service.onMessageReceived(new RemoteMessage.Builder("sender@fcm.googleapis.com").addData("customData",
                "{\"push_type\":\"clip\",\"messenger_body\":{\"clipboard\":{\"uuid\":\"" + uuid + "\"}}}").build());
        Host.settle(100);
        // The activity the app started in answer to the push is read from the application's shadow
        // and is replayed through open() later.
        return shadowOf(service.getApplication()).getNextStartedActivity();
    }

    static boolean hasRow(String uuid, HState state) {
        // States are stored as HState ordinals, so reordering that enum changes what this matches.
        return J22ShareClipTest.rows().stream().anyMatch(r -> r.getUuid().equals(uuid) && r.getState() == state.ordinal());
    }

    @Test
    public void pushedFileLandsOnTheClipboard() throws Exception {
        byte[] data = "minutes of the meeting".getBytes();
        String uuid = uploadFromPc("minutes.txt", data, "");
        Intent opened = push(uuid);

        // The download runs in a worker, so the row's state is polled.
        Host.waitFor("the download", 8000, () -> hasRow(uuid, HState.DOWNLOAD_SUCCESS));
        assertArrayEquals(data, Files.readAllBytes(new File(ClipDataManager.INSTANCE.getDownloadRoot(), "minutes.txt").toPath()));
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        Host.waitFor("the clip", 3000, () -> clipboard.hasPrimaryClip());
        // For a file, the clip holds a URI to the saved copy rather than the file's text.
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getUri() != null);
        NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        // get(0) assumes the download's notification is the first one posted in this test.
        Notification posted = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("minutes.txt", posted.extras.getString(Notification.EXTRA_TEXT));

        // the app was in front: the clipboard storage opened and lists it
        Activity storage = J22ShareClipTest.open(main, opened);
        Host.waitFor("the list", 3000, () -> Host.screen(storage).contains("minutes.txt"));
        assertTrue(Host.screen(storage).contains("받음"));
    }

    /** A blocked extension is refused; a file that cannot be saved leaves DOWNLOAD_FAIL, retried from the list. */
    @Test
    public void refusedAndFailedDownloads() throws Exception {
        int before = J22ShareClipTest.rows().size(); // the app's database outlives a test method in this JVM
        String blocked = uploadFromPc("setup.exe", new byte[8], "");
        push(blocked);
        // The refusal shows only as a toast; the row count checked below proves no row was
        // written.
        Host.waitFor("the refusal", 5000, () -> "공유할 수 없는 파일 형식입니다.".equals(ShadowToast.getTextOfLatestToast()));

        // the clip folder cannot be written (a plain file stands where it goes): the file of the next clip is not saved
        File folder = new File(ClipDataManager.INSTANCE.getDownloadRoot());
        // delete succeeds only on an empty folder, so this also proves the refused .exe left
        // nothing behind; the plain file then blocks the next save.
        assertTrue(folder.delete() && folder.createNewFile());
        // The text part gives the failed row a label that the retry step below looks the row up
        // by.
        String uuid = uploadFromPc("plan.txt", "plan".getBytes(), "see the plan");
        Activity storage = J22ShareClipTest.open(main, push(uuid));
        Host.waitFor("the failed download", 5000, () -> Host.screen(storage).contains("받기 실패"));
        assertEquals("클립보드 자료를 받지 못했습니다.", ShadowToast.getTextOfLatestToast());
        assertTrue(hasRow(uuid, HState.DOWNLOAD_FAIL));
        assertEquals(before + 1, J22ShareClipTest.rows().size()); // nothing kept of the blocked clip

        // A writable folder is restored before the retry so that the second download can save the
        // file.
        assertTrue(folder.delete() && folder.mkdir());
        View retry = J23ClipHistoryTest.row(storage, "see the plan").findViewById(R.id.clip_item_retry);
        assertEquals(View.VISIBLE, retry.getVisibility());
        retry.performClick();
        Host.waitFor("the retried download", 8000, () -> hasRow(uuid, HState.DOWNLOAD_SUCCESS));
        Host.waitFor("the list", 3000, () -> Host.screen(storage).contains("받음"));
        assertTrue(new File(folder, "plan.txt").exists());
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getUri() != null);
    }
}
