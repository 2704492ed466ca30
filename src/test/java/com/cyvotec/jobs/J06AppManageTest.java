/*
 * Tests the app management list, which is opened from the server settings screen. The helpers find
 * a row by matching its title against every adapter item, then tap either the row or a child view
 * inside it. One test plants files and a cookie, clears the cache and clipboard data, and checks
 * the restart, the deletions and the pinned clipboard shortcut. The other turns on developer mode
 * by tapping its row ten times. It then sets a log-file prefix and the log kinds, and writes log
 * lines. It checks that the share screen, the shared copy and deletion work on the prefixed log
 * file. It also checks that a start in developer mode deletes a log file of 5 MB or more.
 */
package com.cyvotec.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ShortcutManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.EditText;
import android.widget.ListView;

import com.cyvotec.gwwebmsgr.R;
import com.cyvotec.gwwebmsgr.common.NaLog;
import com.cyvotec.gwwebmsgr.ui.MainFragmentActivity;
import com.cyvotec.host.Host;
import com.cyvotec.oneui.clip.ClipDataManager;
import com.cyvotec.oneui.datastore.ConstDefine;
import com.cyvotec.oneui.datastore.NAProperties;
import com.cyvotec.oneui.setting.NASettingListItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.charset.StandardCharsets;

/** J6: app management (from the server settings screen): cache and cookies, clipboard data, shortcut, developer mode, logs. */
@RunWith(RobolectricTestRunner.class)
public class J06AppManageTest {

    @Before
    public void start() throws Exception {
        Host.startServer();
    }

    @After
    public void stop() {
        Host.stopServer();
    }

    /** The server settings screen, then its "app management" row. */
    private static MainFragmentActivity appManagement() {
        // The first screen gets 20 seconds; the list then gets 15 seconds to show at least one
        // child, since its rows are inflated after the tap.
        MainFragmentActivity activity = Host.launch();
        Host.waitFor("the server settings screen", 20000, () -> activity.findViewById(R.id.login_setting_address_include) != null);
        Host.tap(activity.getWindow().getDecorView(), activity.getString(R.string.app_manage_setting_title));
        Host.waitFor("app management", 15000, () -> list(activity) != null && list(activity).getChildCount() > 0);
        return activity;
    }

    /**
     * Returns null until the settings list exists; appManagement() checks for that before counting
     * children.
     */
    private static ListView list(MainFragmentActivity activity) {
        return activity.findViewById(R.id.setting_listview);
    }

    /** A tap on the row with this title (the test fails when there is none). */
    private static void tapRow(MainFragmentActivity activity, String title) {
        ListView list = list(activity);
        // Every adapter item is checked, not just the visible ones; the child view is found by
        // offset from the first visible position, so item 7 with item 3 first on screen is child
        // 4.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (title.equals(((NASettingListItem) list.getAdapter().getItem(i)).getTitle())) {
                list.performItemClick(list.getChildAt(i - list.getFirstVisiblePosition()), i, i);
                Host.settle(20);
                return;
            }
        }
        // The failure message includes the current screen text to show which rows were there.
        throw new AssertionError("no row " + title + " on screen: " + Host.screen(activity));
    }

    /** The row with this title, scrolled into view. */
    private static View row(MainFragmentActivity activity, String title) {
        ListView list = list(activity);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (title.equals(((NASettingListItem) list.getAdapter().getItem(i)).getTitle())) {
                // setSelection scrolls item i into view first, so the offset below points at a
                // laid-out child.
                list.setSelection(i);
                Host.settle(50);
                return list.getChildAt(i - list.getFirstVisiblePosition());
            }
        }
        throw new AssertionError("no row " + title + " on screen: " + Host.screen(activity));
    }

    /** The part of the row with this title that takes taps (its check box, or its value/arrow). */
    private static void tapInRow(MainFragmentActivity activity, String title, int part) {
        // Taps only the given child view of the row (a check box or the value area), which is not
        // the same as tapping the whole row.
        row(activity, title).findViewById(part).performClick();
        Host.settle(100);
    }

    @Test
    public void clearsCacheCookiesAndClipboardDataAndCreatesTheShortcut() throws Exception {
        MainFragmentActivity activity = appManagement();
        File cached = new File(activity.getCacheDir(), "page.tmp");
        File downloaded = new File(ConstDefine.getDownloadRoot(), "file.txt");
        File clip = new File(ClipDataManager.INSTANCE.getDownloadRoot(), "clip.png");
        // The three files sit in the cache, download and clipboard download directories; && stops
        // at the first creation that fails.
        assertTrue(cached.createNewFile() && downloaded.createNewFile() && clip.createNewFile());
        CookieManager.getInstance().setCookie("http://" + Host.server, "JSESSIONID=abc");

        tapRow(activity, activity.getString(R.string.Config_ClearCashe));
        assertEquals(activity.getString(R.string.setting_delete_contents_database_saved_cash), Host.alertMessage());
        Host.answerAlert(DialogInterface.BUTTON_POSITIVE);
        // peekNextStartedActivity looks at an intent without taking it; component-less intents are
        // discarded until a named one is queued, so the getNextStartedActivity call that follows
        // still finds the restart.
        Host.waitFor("the restart", 15000, () -> {
            Intent next = shadowOf(activity).peekNextStartedActivity();
            while (next != null && next.getComponent() == null) {
                shadowOf(activity).getNextStartedActivity();
                next = shadowOf(activity).peekNextStartedActivity();
            }
            return next != null;
        });
        assertEquals(MainFragmentActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertFalse(cached.exists());
        assertFalse(downloaded.exists());
        // A null cookie for the server's URL means clearing the cache also removed the cookies.
        assertNull(CookieManager.getInstance().getCookie("http://" + Host.server));

        tapRow(activity, activity.getString(R.string.clip_init));
        // The clear needs a confirmation; its success is reported only by a toast, which is what
        // the wait checks.
        Host.answerAlert(DialogInterface.BUTTON_POSITIVE);
        Host.waitFor("the clipboard data cleared", 15000,
                () -> activity.getString(R.string.clip_init_success).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(clip.exists());

        tapRow(activity, activity.getString(R.string.app_manage_setting_clipboard_shortcut));
        ShortcutManager shortcuts = activity.getSystemService(ShortcutManager.class);
        // The first pinned shortcut's ID is the clip_shortcut string, and its intent carries
        // ClipDataManager.ACTION_CLIP.
        assertEquals(activity.getString(R.string.clip_shortcut), shortcuts.getPinnedShortcuts().get(0).getId());
        assertEquals(ClipDataManager.ACTION_CLIP, shortcuts.getPinnedShortcuts().get(0).getIntent().getAction());
    }

    @Test
    public void developerModeByTenTapsLogKindsShareAndDeleteTheLog() throws Exception {
        MainFragmentActivity activity = appManagement();
        String devMode = activity.getString(R.string.Config_DevMode);
        // Nine taps on the row leave developer mode off, and the tenth turns it on.
        for (int tap = 0; tap < 9; tap++) {
            tapRow(activity, devMode);
        }
        assertFalse(NAProperties.isDevMode());
        tapRow(activity, devMode);
        assertTrue(NAProperties.isDevMode());
        assertEquals("개발자모드가 활성화 되었습니다.", ShadowToast.getTextOfLatestToast());

        // logging on: every kind, then only the login kind
        tapInRow(activity, devMode, R.id.item_setting_btn_checkbox);
        // The check box in the developer-mode row switches log writing on.
        assertTrue(NAProperties.getLogWriteMode());
        // a log-file prefix typed: lines are written to, shown, shared and deleted as barA_mobile_log_android.txt
        ((EditText) row(activity, activity.getString(R.string.devmode_log_file_prefix)).findViewById(R.id.item_setting_edittext)).setText("barA");
        // Typing the prefix is enough to rename the log file to the prefix, an underscore and
        // LOGFILE_NAME; no save step is needed.
        assertEquals(new File(NaLog.getLogFilePath(), "barA_" + NaLog.LOGFILE_NAME), NaLog.getLogfile());
        String all = activity.getString(R.string.devmode_log_all);
        tapInRow(activity, all, R.id.item_setting_btn_checkbox);
        assertEquals(NaLog.LOGMODE_ALL, NAProperties.getLogWriteKind());
        // Two taps switch "all" on and then off again, so the login kind tapped next is the only
        // one selected.
        tapInRow(activity, all, R.id.item_setting_btn_checkbox);
        tapInRow(activity, activity.getString(R.string.devmode_log_login), R.id.item_setting_btn_checkbox);
        assertEquals(NaLog.LOGMODE_LOGIN, NAProperties.getLogWriteKind());
        NaLog.log(NaLog.LOGMODE_LOGIN, "login kind written");
        // One line is written of each kind; only the login-kind line should reach the file.
        NaLog.log(NaLog.LOGMODE_PUSH, "push kind left out");

        tapInRow(activity, activity.getString(R.string.devmode_log_share), R.id.item_setting_value);
        Host.waitFor("the log share screen", 15000, () -> activity.findViewById(R.id.bt_share_log_file) != null);
        String shown = Host.screen(activity).toString();
        // The share screen shows the log, so it must contain the login line and not the push line.
        assertTrue(shown, shown.contains("login kind written") && !shown.contains("push kind left out"));

        activity.findViewById(R.id.bt_share_log_file).performClick();
        // Started intents are skipped until the chooser; the share intent is wrapped inside it as
        // EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        while (chooser != null && !Intent.ACTION_CHOOSER.equals(chooser.getAction())) {
            chooser = shadowOf(activity).getNextStartedActivity();
        }
        assertNotNull("the share chooser", chooser);
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri log = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.cyvotec.gwwebmsgr.provider", log.getAuthority());
        String name;
        // The provider's DISPLAY_NAME for the stream URI must equal the share subject.
        try (Cursor shared = activity.getContentResolver().query(log, null, null, null, null)) {
            assertTrue(shared.moveToFirst());
            name = shared.getString(shared.getColumnIndex(OpenableColumns.DISPLAY_NAME));
            assertEquals(send.getStringExtra(Intent.EXTRA_SUBJECT), name);
        }
        // The shared file name starts with the prefixed log name and continues after an
        // underscore, so it is a separate copy; it is read back from the log directory.
        assertTrue(name, name.startsWith("barA_mobile_log_android_"));
        String copy = new String(Files.readAllBytes(new File(NaLog.getLogFilePath(), name).toPath()), StandardCharsets.UTF_8);
        assertTrue(copy.contains("login kind written"));

        assertTrue(NaLog.getLogfile().exists());
        activity.findViewById(R.id.bt_share_log_file_delete).performClick();
        Host.answerAlert(DialogInterface.BUTTON_POSITIVE);
        // The delete button, once confirmed, removes the live log file.
        assertFalse(NaLog.getLogfile().exists());

        // in developer mode a start removes a log of 5 MB or more, the prefixed one included
        Files.write(NaLog.getLogfile().toPath(), new byte[5300000]);
        Host.launch();
        assertFalse(NaLog.getLogfile().exists());
    }
}
