package com.cyvotec.jobs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import androidx.startup.InitializationProvider;

import com.cyvotec.gwwebmsgr.R;
import com.cyvotec.gwwebmsgr.ui.MainFragmentActivity;
import com.cyvotec.host.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stub.StubServer;

/** J23: items kept on the device while sync is off, uploaded from the storage list by ClipUploadWorker (WorkManager). */
@RunWith(RobolectricTestRunner.class)
public class J23ClipUploadTest {
    @BeforeClass
    public static void mediaStore() {
        J22ShareClipTest.mediaStore();
    }

    /** Android creates the manifest's providers at process start: androidx.startup's one initializes WorkManager. */
    static void startProviders() {
        Robolectric.setupContentProvider(InitializationProvider.class, "com.cyvotec.gwwebmsgr.androidx-startup");
    }

    @Before
    public void up() throws Exception {
        J22ShareClipTest.newProcess();
        startProviders();
        Host.startServer();
    }

    @After
    public void down() {
        Host.stopServer();
    }

    static String dialogTitle() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_content_title)).getText().toString();
    }

    @Test
    public void localItemsAreUploadedFromTheList() throws Exception {
        MainFragmentActivity main = Host.launchToLogin();
        J22ShareClipTest.configure(Host.login(main, "hong", "hong1234"), 0, 3); // no clips kept on the server: sync off
        J22ShareClipTest.open(main, J22ShareClipTest.shareFile("report.pdf", "q3".getBytes(), "application/pdf"));
        assertEquals("클립보드에 저장 중…", dialogTitle());
        Activity storage = J22ShareClipTest.open(main, J22ShareClipTest.shareText("draft"));
        Host.waitFor("two local items", 3000, () -> Host.screen(storage).stream().filter("보내지 않음"::equals).count() == 2);
        assertTrue(StubServer.CLIPS.isEmpty());

        J23ClipHistoryTest.row(storage, "report.pdf").findViewById(R.id.clip_item_upload).performClick();
        Host.waitFor("the upload", 5000, () -> Host.screen(storage).contains("보냄"));
        StubServer.Clip clip = StubServer.CLIPS.values().iterator().next();
        assertArrayEquals("q3".getBytes(), clip.file.data);
        assertEquals("클립보드 공유 완료", dialogTitle());
        assertTrue(J22ShareClipTest.rows().stream().anyMatch(r -> r.getUuid().equals(clip.uuid)));

        StubServer.SESSIONS.clear(); // the server refuses the next upload
        J23ClipHistoryTest.row(storage, "draft").findViewById(R.id.clip_item_upload).performClick();
        Host.waitFor("the failed upload", 5000, () -> "클립보드 공유 실패".equals(dialogTitle()));
        assertEquals(1, StubServer.CLIPS.size());
        assertTrue(Host.screen(storage).contains("보내지 않음"));
    }
}
