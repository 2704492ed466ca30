package com.cyvotec.jobs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.startup.InitializationProvider;

import com.cyvotec.framework.webkit.NAJavaScriptInterface;
import com.cyvotec.gwwebmsgr.R;
import com.cyvotec.gwwebmsgr.common.NaonGwApplication;
import com.cyvotec.gwwebmsgr.ui.MainFragmentActivity;
import com.cyvotec.host.Host;
import com.cyvotec.oneui.clip.ClipDataManager;
import com.cyvotec.oneui.clip.database.HistoryUuid;
import com.cyvotec.oneui.main.NAClipViewController;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import stub.StubServer;

/** J22: a share (ACTION_SEND, as resolved through the manifest) into the clipboard: checks, clip folder, upload, history. */
@RunWith(RobolectricTestRunner.class)
public class J22ShareClipTest {
    MainFragmentActivity main;

    /**
     * The device's media store: the app targets API 29 with legacy external storage, where inserting a file's _data is
     * allowed; Robolectric's fake media provider refuses it for every app, so the plain content resolver stands in.
     */
    @BeforeClass
    public static void mediaStore() {
        // Set in @BeforeClass so it applies ahead of every test's application setup in this class;
        // J23 and J24 call this same method.
        System.setProperty("robolectric.installFakeMediaProvider", "false");
    }

    @Before
    public void up() throws Exception {
        // Runs before login, so any content URI built in this test maps against this test's
        // directories and not against roots cached by an earlier test.
        newProcess();
        Host.startServer();
        main = Host.launchToLogin();
        // the messenger page hands the clipboard settings over: keep 30, pin 3, files up to 1000 bytes, no .exe
        configure(Host.login(main, "hong", "hong1234"), 30, 3);
    }

    /** The messenger page's bridge call Clipboard.configrations (files up to 1000 bytes, no .exe); returns the bridge. */
    static NAJavaScriptInterface configure(WebView web, int saveMaxLen, int topFiexedMaxLen) {
        NAJavaScriptInterface js = (NAJavaScriptInterface) shadowOf(web).getJavascriptInterface("JSInterface");
        js.excute("Clipboard", "configrations", "[{\"clipboardConfigrations\":{\"saveMaxLen\":" + saveMaxLen
                + ",\"topFiexedMaxLen\":" + topFiexedMaxLen + ",\"uploadMaxSize\":1000,\"limitExtentions\":[\"exe\"]}}]", "1");
        Host.settle(100);
        return js;
    }

    /** A new process per test: the file provider's roots cached by an earlier test's application go (as on a restart). */
    static void newProcess() throws Exception {
        // sCache is FileProvider's private static cache. The test depends on that field name: if
        // it is renamed, getDeclaredField throws NoSuchFieldException and every test fails in
        // setup.
        java.lang.reflect.Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
    }

    @After
    public void down() {
        Host.stopServer();
    }

    /** Another app shares this file (a content URI of the app's file provider) and the user picks the clipboard. */
    static Intent shareFile(String name, byte[] data, String type) throws Exception {
        // The file must sit under a path the provider is configured for; otherwise getUriForFile
        // throws IllegalArgumentException.
        File file = new File(Environment.getExternalStorageDirectory(), "Download/" + name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), data);
        Uri uri = FileProvider.getUriForFile(NaonGwApplication.Companion.getInstance(), "com.cyvotec.gwwebmsgr.provider", file);
        return new Intent(Intent.ACTION_SEND).setType(type).putExtra(Intent.EXTRA_STREAM, uri);
    }

    static Intent shareText(String text) {
        return new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
    }

    /** Android resolves the share through the manifest's intent filters; the user picks the clipboard in the chooser. */
    static NAClipViewController open(Activity from, Intent share) {
        // The share is resolved through the package manager, so the test fails when the manifest's
        // filters stop accepting this action and MIME type.
        List<ResolveInfo> targets = from.getPackageManager().queryIntentActivities(share, 0);
        ResolveInfo clip = targets.stream().filter(r -> r.activityInfo.name.equals(NAClipViewController.class.getName()))
                .findFirst().orElseThrow(() -> new AssertionError("the clipboard does not take " + share));
        // Making the intent explicit mirrors the user's pick in the chooser; the activity still
        // receives the original type and extras.
        share.setClassName(clip.activityInfo.packageName, clip.activityInfo.name);
        NAClipViewController controller = Robolectric.buildActivity(NAClipViewController.class, share).setup().get();
        Host.settle(200);
        return controller;
    }

    /** Android creates the manifest's providers at process start: androidx.startup's one initializes WorkManager. */
    static void startProviders() {
        Robolectric.setupContentProvider(InitializationProvider.class, "com.cyvotec.gwwebmsgr.androidx-startup");
    }

    /** The title of the progress dialog last shown. */
    static String dialogTitle() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_content_title)).getText().toString();
    }

    /** The history rows (uuid, state) in the app's database. */
    static List<HistoryUuid> rows() {
        try {
            // getUuidList is a suspend function; runBlocking with a two-argument lambda calls it
            // from Java and blocks this thread until it returns.
            return BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                    (scope, cont) -> NaonGwApplication.Companion.getInstance().getDatabase().historyDao().getUuidList(cont));
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void sharedFileIsSavedUploadedAndRecorded() throws Exception {
        byte[] data = "quarterly report".getBytes();
        // Row counts are compared against this starting value and never against zero.
        int before = rows().size(); // the app's database outlives a test method in this JVM
        NAClipViewController clip = open(main, shareFile("report.pdf", data, "application/pdf"));

        // The upload runs off the main thread, so only the stub's clip map shows that it has
        // arrived.
        Host.waitFor("the upload", 5000, () -> !StubServer.CLIPS.isEmpty());
        StubServer.Clip stored = StubServer.CLIPS.values().iterator().next();
        assertEquals("report.pdf", stored.file.fileName);
        assertArrayEquals(data, stored.file.data);
        assertEquals("hong", stored.userId);
        Host.waitFor("the history row", 5000, () -> Host.screen(clip).contains("보냄"));
        assertTrue(Host.screen(clip).contains("report.pdf"));
        List<HistoryUuid> rows = rows();
        assertEquals(before + 1, rows.size());
        assertTrue(rows.stream().anyMatch(r -> r.getUuid().equals(stored.uuid)));
        // Besides the upload, the shared file is copied into the clip folder under its original
        // name.
        assertArrayEquals(data, Files.readAllBytes(new File(ClipDataManager.INSTANCE.getDownloadRoot(), "report.pdf").toPath()));
        assertEquals("클립보드 공유 완료", dialogTitle());
    }

    @Test
    public void limitsRefuseTheShare() throws Exception {
        int before = rows().size();
        // A ten-byte .exe is refused for its extension alone, far below the size limit.
        open(main, shareFile("setup.exe", new byte[10], "application/octet-stream"));
        assertEquals("공유할 수 없는 파일 형식입니다.", Host.alertMessage());
        Host.answerAlert(android.content.DialogInterface.BUTTON_POSITIVE);

        // Exactly 1000 bytes is refused with uploadMaxSize 1000, so only files below the limit are
        // accepted.
        NAClipViewController big = open(main, shareFile("scan.pdf", new byte[1000], "application/pdf"));
        assertEquals("공유할 수 있는 파일 크기를 초과했습니다.", Host.alertMessage());
        Host.answerAlert(android.content.DialogInterface.BUTTON_POSITIVE);
        // After the size refusal is confirmed, the share activity closes itself.
        assertTrue(big.isFinishing());
        // Leaves time for any stray upload to reach the stub before asserting that none arrived.
        Host.settle(300);
        assertTrue(StubServer.CLIPS.isEmpty());
        assertEquals(before, rows().size());
    }

    @Test
    public void expiredSessionIsRefused() throws Exception {
        int before = rows().size();
        StubServer.SESSIONS.clear(); // the server forgets the sign-in: /tokenValidation no longer accepts the token
        NAClipViewController clip = open(main, shareText("meeting at 3"));
        // The refusal follows a token check with the server, so the test polls for the alert
        // instead of settling for a fixed time.
        Host.waitFor("the refusal", 5000, () -> Host.alert() != null);
        assertEquals("클립보드 공유를 사용할 수 없습니다. 로그인 후 다시 시도해 주세요.", Host.alertMessage());
        Host.answerAlert(android.content.DialogInterface.BUTTON_POSITIVE);
        // Confirming the alert sends the user to the main screen to sign in again.
        assertEquals(MainFragmentActivity.class.getName(), shadowOf(clip).getNextStartedActivity().getComponent().getClassName());
        assertTrue(StubServer.CLIPS.isEmpty());
        assertEquals(before, rows().size());
    }
}
