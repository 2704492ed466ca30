/*
 * Tests the clipboard storage screen and the page's Clipboard bridge service. Each test starts as
 * a new process would: the file provider's root cache is cleared, the startup provider is created
 * so WorkManager can run uploads, the stub server starts and the user logs in. Clips are put in by
 * sharing through J22ShareClipTest's helpers. The storage is then opened the way the page opens
 * it, and its rows are driven through taps and their bottom-sheet menus. Results are checked on
 * screen, in the system clipboard, on the server and in the history table.
 */
package com.cyvotec.jobs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyvotec.framework.webkit.NAJavaScriptInterface;
import com.cyvotec.gwwebmsgr.R;
import com.cyvotec.gwwebmsgr.common.NaonGwApplication;
import com.cyvotec.gwwebmsgr.ui.MainFragmentActivity;
import com.cyvotec.host.Host;
import com.cyvotec.oneui.main.NAClipViewController;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stub.StubServer;

/** J23: the clipboard storage (NAClipStorageView, HistoryAdapter; uploads by ClipUploadWorker) and the page's Clipboard plugin. */
@RunWith(RobolectricTestRunner.class)
public class J23ClipHistoryTest {
    /**
     * Set by up before each test; web is the logged-in page whose bridge the tests call.
     */
    MainFragmentActivity main;
    WebView web;

    @BeforeClass
    public static void mediaStore() {
        // Turns off the fake media provider once, before any test in the class, as the share
        // helpers need.
        J22ShareClipTest.mediaStore();
    }

    @Before
    public void up() throws Exception {
        J22ShareClipTest.newProcess();
        // Without the startup provider, WorkManager is not initialized and uploads started from
        // the list would not run.
        J22ShareClipTest.startProviders();
        Host.startServer();
        main = Host.launchToLogin();
        web = Host.login(main, "hong", "hong1234");
    }

    @After
    public void down() {
        Host.stopServer();
    }

    /** The storage as the page opens it (Clipboard.openNaonClipboard): the CLIP intent the app starts, launched. */
    static NAClipViewController openStorage(NAJavaScriptInterface js, Activity main) {
        js.excute("Clipboard", "openNaonClipboard", "[]", "2");
        Host.settle(100);
        // The app starts the storage from the application with the CLIP action. Opening it through
        // J22ShareClipTest.open makes the manifest resolve that action to the clip screen.
        Intent clip = shadowOf(main.getApplication()).getNextStartedActivity();
        assertEquals("android.intent.action.CLIP", clip.getAction());
        NAClipViewController storage = J22ShareClipTest.open(main, clip);
        // Waits for the storage title, so callers can look up rows right away.
        Host.waitFor("the storage", 3000, () -> Host.screen(storage).contains("클립보드 보관함"));
        return storage;
    }

    /** The history row showing this text. */
    static View row(Activity storage, String text) {
        // Searches the whole window for the text; when it is missing, the assert message lists the
        // screen.
        View view = Host.findText(storage.getWindow().getDecorView(), text);
        assertNotNull(text + " not listed: " + Host.screen(storage), view);
        // Climbs from the text view to its item view in the list, so callers reach that row's own
        // buttons and pin icon.
        return ((RecyclerView) storage.findViewById(R.id.recyclerView)).findContainingItemView(view);
    }

    /** The row's "more" menu, then one of its items. */
    static void menu(Activity storage, String text, String item) {
        // The more button opens a bottom-sheet dialog whose list holds the row's menu labels.
        row(storage, text).findViewById(R.id.clip_item_more).performClick();
        Host.settle(100);
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.bottom_sheet_listview);
        // Clicks every item whose label equals the requested one; an unknown label clicks nothing.
        for (int i = 0; i < list.getCount(); i++) {
            if (item.equals(list.getItemAtPosition(i))) {
                list.performItemClick(list.getChildAt(i), i, i); // a tap on the menu's row
            }
        }
        // Gives the menu action time to reach the database and redraw the list.
        Host.settle(300);
    }

    @Test
    public void historyListAndItsActions() throws Exception {
        // Limits pins to one, so the second pin below hits the limit.
        NAJavaScriptInterface js = J22ShareClipTest.configure(web, 30, 1);
        Intent html = new Intent(Intent.ACTION_SEND).setType("text/html").putExtra(Intent.EXTRA_HTML_TEXT, "<b>old note</b>");
        // Shares three clips in order: html, the pdf file, then text. Waiting for each share
        // screen to show the sent marker makes them upload one after another.
        for (Intent share : new Intent[] {html,
                J22ShareClipTest.shareFile("report.pdf", "q3".getBytes(), "application/pdf"), J22ShareClipTest.shareText("memo")}) {
            Activity shared = J22ShareClipTest.open(main, share);
            Host.waitFor("the upload", 5000, () -> Host.screen(shared).contains("보냄"));
        }
        // a day passes for the first clip
        NaonGwApplication.Companion.getInstance().getDatabase().getOpenHelper().getWritableDatabase()
                .execSQL("UPDATE clip_table SET time = time - 90000000 WHERE html = '<b>old note</b>'");
        // The aged clip's server uuid, used to check that its history row is gone once the storage
        // opens.
        String old = StubServer.CLIPS.values().stream().filter(c -> c.html.equals("<b>old note</b>")).findFirst().get().uuid;

        NAClipViewController storage = openStorage(js, main);
        Host.waitFor("the list", 3000, () -> Host.screen(storage).contains("memo"));
        List<String> screen = Host.screen(storage);
        assertFalse(screen.contains("old note"));
        // Newer clips are listed first, so memo, shared last, comes before report.pdf.
        assertTrue(screen.indexOf("memo") < screen.indexOf("report.pdf"));
        assertTrue(J22ShareClipTest.rows().stream().noneMatch(r -> r.getUuid().equals(old)));

        // A tap on a row copies its text to the system clipboard and shows a toast.
        row(storage, "memo").performClick(); // copy
        ClipboardManager clipboard = (ClipboardManager) storage.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("memo", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("클립보드에 복사되었습니다.", ShadowToast.getTextOfLatestToast());

        // Clears earlier starts, so the next one read is the viewer intent started by the open
        // item.
        shadowOf(storage).clearNextStartedActivities();
        menu(storage, "report.pdf", "열기");
        Intent view = shadowOf(storage).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());

        menu(storage, "report.pdf", "상단 고정");
        Host.waitFor("the pinned row first", 3000, () -> {
            List<String> s = Host.screen(storage);
            return s.indexOf("report.pdf") < s.indexOf("memo");
        });
        assertEquals(View.VISIBLE, row(storage, "report.pdf").findViewById(R.id.clip_item_pin).getVisibility());
        // With report.pdf already pinned, pinning memo exceeds the limit of one and is refused
        // with an alert.
        menu(storage, "memo", "상단 고정"); // one pin at most
        assertEquals("상단 고정은 최대 1개까지 가능합니다.", Host.alertMessage());
        Host.answerAlert(DialogInterface.BUTTON_POSITIVE);

        // Deleting all unpinned items removes memo but keeps the pinned report.pdf.
        menu(storage, "memo", "고정되지 않은 항목 모두 삭제");
        Host.waitFor("the unpinned rows gone", 3000, () -> !Host.screen(storage).contains("memo"));
        menu(storage, "report.pdf", "상단 고정 해제");
        // The wait repeats the row lookup until the list redraws with the pin icon gone.
        Host.waitFor("the pin gone", 3000,
                () -> row(storage, "report.pdf").findViewById(R.id.clip_item_pin).getVisibility() == View.GONE);
        menu(storage, "report.pdf", "삭제");
        // Deleting the last row shows the empty image, and the history table is left with no rows.
        Host.waitFor("an empty storage", 3000,
                () -> storage.findViewById(R.id.clip_empty_image).getVisibility() == View.VISIBLE);
        assertTrue(J22ShareClipTest.rows().isEmpty());
    }

    @Test
    public void clipboardPluginCopiesAndPastes() {
        NAJavaScriptInterface js = (NAJavaScriptInterface) shadowOf(web).getJavascriptInterface("JSInterface");
        // Copy puts its one argument on the system clipboard and answers with an empty success.
        js.excute("Clipboard", "copy", "[\"room 401\"]", "11");
        Host.settle(100);
        assertEquals("javascript:NAHybridApp.invokeSuccessCallback(11, []);", shadowOf(web).getLastLoadedUrl());
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("room 401", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        js.excute("Clipboard", "paste", "[]", "12");
        Host.settle(100);
        // Paste returns the clipboard text as the callback's only argument.
        assertEquals("javascript:NAHybridApp.invokeSuccessCallback(12, [\"room 401\"]);", shadowOf(web).getLastLoadedUrl());

        // An empty string is refused with the error callback.
        js.excute("Clipboard", "copy", "[\"\"]", "13"); // nothing to copy
        Host.settle(100);
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("javascript:NAHybridApp.invokeErrorCallback(13"));
    }

    /** Items kept on the device while sync is off, uploaded from the list by ClipUploadWorker; a refused upload stays local. */
    @Test
    public void localItemsAreUploadedFromTheList() throws Exception {
        // With a keep limit of 0, new clips stay only on the device, marked not sent, and nothing
        // reaches the server.
        J22ShareClipTest.configure(web, 0, 3); // no clips kept on the server: sync off
        J22ShareClipTest.open(main, J22ShareClipTest.shareFile("q3.pdf", "q3".getBytes(), "application/pdf"));
        // The file share shows the saving dialog instead of the upload dialog.
        assertEquals("클립보드에 저장 중…", J22ShareClipTest.dialogTitle());
        // The second share's screen lists the storage too, so its rows are driven directly.
        Activity storage = J22ShareClipTest.open(main, J22ShareClipTest.shareText("draft"));
        Host.waitFor("two local items", 3000, () -> Host.screen(storage).stream().filter("보내지 않음"::equals).count() == 2);
        assertTrue(StubServer.CLIPS.isEmpty());

        // The row's upload button hands the item to the upload worker, and the row turns to sent
        // once the upload succeeds.
        row(storage, "q3.pdf").findViewById(R.id.clip_item_upload).performClick();
        Host.waitFor("the upload", 5000, () -> Host.screen(storage).contains("보냄"));
        StubServer.Clip clip = StubServer.CLIPS.values().iterator().next();
        assertArrayEquals("q3".getBytes(), clip.file.data);
        assertEquals("클립보드 공유 완료", J22ShareClipTest.dialogTitle());
        assertTrue(J22ShareClipTest.rows().stream().anyMatch(r -> r.getUuid().equals(clip.uuid)));

        // With its sessions cleared, the server refuses the token, so the draft's upload fails.
        StubServer.SESSIONS.clear(); // the server refuses the next upload
        row(storage, "draft").findViewById(R.id.clip_item_upload).performClick();
        Host.waitFor("the failed upload", 5000, () -> "클립보드 공유 실패".equals(J22ShareClipTest.dialogTitle()));
        // The server still holds only the pdf, and the draft stays marked not sent.
        assertEquals(1, StubServer.CLIPS.size());
        assertTrue(Host.screen(storage).contains("보내지 않음"));
    }
}
