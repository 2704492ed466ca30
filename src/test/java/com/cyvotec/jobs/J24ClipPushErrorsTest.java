package com.cyvotec.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;

import com.cyvotec.gwwebmsgr.R;
import com.cyvotec.gwwebmsgr.ui.MainFragmentActivity;
import com.cyvotec.host.Host;
import com.cyvotec.oneui.clip.ClipDataManager;
import com.cyvotec.oneui.clip.database.HState;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** J24's error paths: a blocked extension is refused; a file that cannot be fetched leaves DOWNLOAD_FAIL, retried from the list. */
@RunWith(RobolectricTestRunner.class)
public class J24ClipPushErrorsTest {
    @BeforeClass
    public static void mediaStore() {
        J22ShareClipTest.mediaStore();
    }

    @Before
    public void up() throws Exception {
        J22ShareClipTest.newProcess();
        J23ClipUploadTest.startProviders();
        Host.startServer();
    }

    @After
    public void down() {
        Host.stopServer();
    }

    @Test
    public void refusedAndFailedDownloads() throws Exception {
        MainFragmentActivity main = Host.launchToLogin();
        J22ShareClipTest.configure(Host.login(main, "hong", "hong1234"), 30, 3);

        String blocked = J24ClipPushTest.uploadFromPc("setup.exe", new byte[8], "");
        J24ClipPushTest.push(blocked);
        Host.waitFor("the refusal", 5000, () -> "공유할 수 없는 파일 형식입니다.".equals(ShadowToast.getTextOfLatestToast()));

        // the clip folder cannot be written (a plain file stands where it goes): the file of the next clip is not saved
        File folder = new File(ClipDataManager.INSTANCE.getDownloadRoot());
        assertTrue(folder.delete() && folder.createNewFile());
        String uuid = J24ClipPushTest.uploadFromPc("plan.txt", "plan".getBytes(), "see the plan");
        Activity storage = J22ShareClipTest.open(main, J24ClipPushTest.push(uuid));
        Host.waitFor("the failed download", 5000, () -> Host.screen(storage).contains("받기 실패"));
        assertEquals("클립보드 자료를 받지 못했습니다.", ShadowToast.getTextOfLatestToast());
        assertTrue(J24ClipPushTest.hasRow(uuid, HState.DOWNLOAD_FAIL));
        assertEquals(1, J22ShareClipTest.rows().size()); // nothing kept of the blocked clip

        assertTrue(folder.delete() && folder.mkdir());
        View retry = J23ClipHistoryTest.row(storage, "see the plan").findViewById(R.id.clip_item_retry);
        assertEquals(View.VISIBLE, retry.getVisibility());
        retry.performClick();
        Host.waitFor("the retried download", 8000, () -> J24ClipPushTest.hasRow(uuid, HState.DOWNLOAD_SUCCESS));
        Host.waitFor("the list", 3000, () -> Host.screen(storage).contains("받음"));
        assertTrue(new File(folder, "plan.txt").exists());
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getUri() != null);
    }
}
