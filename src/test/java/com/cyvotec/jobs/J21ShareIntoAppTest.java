/*
 * Tests sharing into the app. An ACTION_SEND or ACTION_SEND_MULTIPLE intent reaches
 * NAShareViewController, which hands it on to the running main activity; the page then reads it
 * through the Share plugin and can upload chosen files. SenderFiles plays the sending app's
 * content provider, share plays the chooser and the singleTask delivery, and page and last drive
 * the bridge and read its answer. The first test shares two files, reads their name, extension and
 * size, and uploads one of them to the stub server. The second test covers text and URL shares, a
 * repeated read, the ten-file limit and shareScreenError.
 */
package com.cyvotec.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.webkit.WebView;

import com.cyvotec.framework.webkit.NAJavaScriptInterface;
import com.cyvotec.gwwebmsgr.datastore.PropertyDataStore;
import com.cyvotec.gwwebmsgr.ui.MainFragmentActivity;
import com.cyvotec.host.Host;
import com.cyvotec.oneui.main.NAShareViewController;
import com.cyvotec.oneui.upload.NAFileUploadViewController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowInstrumentation;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stub.StubServer;

/** J21: ACTION_SEND / SEND_MULTIPLE -> NAShareViewController -> main -> ShareFileManager -> the page's event and Share plugin. */
@RunWith(RobolectricTestRunner.class)
public class J21ShareIntoAppTest {

    @Before
    public void start() throws Exception {
        Host.startServer();
    }

    @After
    public void stop() {
        Host.stopServer();
    }

    /** Another app's files as it shares them: content URIs with their name and size. */
    public static class SenderFiles extends ContentProvider {
        static final String AUTHORITY = "com.example.gallery.files";
        /**
         * Maps each display name to its size; add fills it and query reads from it.
         */
        static final Map<String, Integer> SIZES = new HashMap<>();

        /**
         * Registers a URI under AUTHORITY ending in the given name, whose stream yields size zero
         * bytes, records the size for query, and returns the URI for the share intent. For
         * example, add("beach.jpg", 4000) gives a URI that reads 4000 bytes.
         */
        static Uri add(String name, int size) {
            SIZES.put(name, size);
            Uri uri = Uri.parse("content://" + AUTHORITY + "/" + name);
            shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getContentResolver())
                    .registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(new byte[size]));
            return uri;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Projection, selection and sort order are ignored, and query always returns a single
            // row: the last path segment as the display name, plus its recorded size, or null if
            // that name was never added.
            MatrixCursor cursor = new MatrixCursor(new String[] {OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
            cursor.addRow(new Object[] {uri.getLastPathSegment(), SIZES.get(uri.getLastPathSegment())});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // The type is chosen by suffix alone: names ending in ".jpg" are image/jpeg, and
            // everything else is application/pdf.
            return uri.getLastPathSegment().endsWith(".jpg") ? "image/jpeg" : "application/pdf";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The provider is read-only: insert returns null, and delete and update change no
            // rows.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Android delivers the share: the chooser lists this app's share screen for the intent, the user picks it, and the
     * share screen hands on to the running main activity (singleTask: a new intent, then it comes to the front).
     */
    static NAShareViewController share(MainFragmentActivity main, Intent send) {
        // The share screen must be among the activities resolved for the send intent, meaning its
        // intent filter has to accept both the action and the type.
        List<ResolveInfo> targets = main.getPackageManager().queryIntentActivities(send, 0);
        boolean listed = false;
        for (ResolveInfo info : targets) {
            listed |= NAShareViewController.class.getName().equals(info.activityInfo.name);
        }
        assertTrue("the chooser does not list the share screen", listed);
        // Draining main's queue of started activities means that later reads of that queue, such
        // as the upload screen lookup, see only what happened after the share.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // what the app started before the share is no part of it
        }
        Instrumentation android = ShadowInstrumentation.getInstrumentation();
        // Main is paused and stopped, as happens when another activity covers it.
        android.callActivityOnPause(main);
        android.callActivityOnStop(main);
        // The share screen receives a copy of the send intent, addressed explicitly to itself.
        NAShareViewController screen = Robolectric.buildActivity(NAShareViewController.class,
                new Intent(send).setClassName(main, NAShareViewController.class.getName())).setup().get();
        Host.settle(100);
        // If the screen started main, the hand-off is replayed as for a singleTask activity that
        // is already running: onNewIntent, then restart, start and resume, then a settle. If the
        // screen started nothing, for example while it shows an alert, main stays stopped.
        Intent next = shadowOf(screen).getNextStartedActivity();
        if (next != null) {
            assertEquals(MainFragmentActivity.class.getName(), next.getComponent().getClassName());
            android.callActivityOnNewIntent(main, next);
            android.callActivityOnRestart(main);
            android.callActivityOnStart(main);
            android.callActivityOnResume(main);
            Host.settle(200);
        }
        return screen;
    }

    /**
     * Delegates to J19FileUploadTest's page helper, passing cb as the callback id the answer will
     * name.
     */
    static void page(WebView web, String service, String action, String args, String cb) {
        J19FileUploadTest.page(web, service, action, args, cb);
    }

    /**
     * The bridge's javascript: answers arrive here as the last URL the web view loaded.
     */
    static String last(WebView web) {
        return shadowOf(web).getLastLoadedUrl();
    }

    @Test
    public void sharedFilesReachThePageAndUpload() throws Exception {
        // Registering SenderFiles under its authority lets the content resolver query the shared
        // files' names and sizes.
        Robolectric.setupContentProvider(SenderFiles.class, SenderFiles.AUTHORITY);
        ArrayList<Uri> files = new ArrayList<>();
        files.add(SenderFiles.add("beach.jpg", 4000));
        files.add(SenderFiles.add("report.pdf", 3000));
        MainFragmentActivity main = Host.launchToLogin();
        WebView web = Host.login(main, "hong", "hong1234");
        ((NAJavaScriptInterface) shadowOf(web).getJavascriptInterface("JSInterface")).excuteEventListener("addEventListener", "onShareInfoRecieved");
        Host.settle(100);

        // With the onShareInfoRecieved listener registered, sharing two files makes main fire that
        // event with an empty string. getSharedInfo then answers with sharedType "file" and, for
        // each file, its name, the extension taken from the name, and the size from the provider.
        share(main, new Intent(Intent.ACTION_SEND_MULTIPLE).setType("*/*").putParcelableArrayListExtra(Intent.EXTRA_STREAM, files));
        assertEquals("javascript:NAHybridApp.invokeEventListenerCallback('onShareInfoRecieved', [\"\"]);", last(web));
        page(web, "Share", "getSharedInfo", "[]", "91");
        assertEquals("javascript:NAHybridApp.invokeSuccessCallback(91, [\"{\\\"sharedType\\\":\\\"file\\\",\\\"body\\\":["
                + "{\\\"name\\\":\\\"beach.jpg\\\",\\\"ext\\\":\\\"jpg\\\",\\\"size\\\":4000},"
                + "{\\\"name\\\":\\\"report.pdf\\\",\\\"ext\\\":\\\"pdf\\\",\\\"size\\\":3000}]}\"]);", last(web));

        // the user sends only the pdf to the chat room
        String req = "{\"url\":\"" + StubServer.baseUrl() + "/webmsgr/api/file/upload\",\"option\":{\"cmpId\":\"C100\",\"module\":\"chat\",\"subModule\":\"room1\"},"
                + "\"selectFiles\":[{\"name\":\"report.pdf\",\"ext\":\"pdf\",\"size\":\"3000\"}]}";
        // The request is a JSON string wrapped as the single element of a JSON array, which is how
        // the bridge takes arguments. The size is given as a string.
        page(web, "Share", "reqFileUpload", new org.json.JSONArray().put(req).toString(), "92");
        NAFileUploadViewController upload = J19FileUploadTest.started(main, NAFileUploadViewController.class);
        J19FileUploadTest.returnResult(main, upload);
        assertTrue(Host.screen(upload).containsAll(List.of("업로드 중", "report.pdf", "(100%)", "1/1")));
        // Only the chosen pdf reaches the server: one upload of 3000 bytes, whose form fields are
        // the request's options plus mode "mobileAppsUpload".
        assertEquals(1, StubServer.UPLOADS.size());
        StubServer.Upload u = J19FileUploadTest.stored("report.pdf");
        assertEquals(3000, u.file.size);
        assertEquals(Map.of("cmpId", "C100", "module", "chat", "subModule", "room1", "mode", "mobileAppsUpload"), u.fields);
        // The success answer for callback 92 begins with a nested array whose first entry names
        // report.pdf.
        assertTrue(last(web), last(web).startsWith("javascript:NAHybridApp.invokeSuccessCallback(92, [\"[[{\\\"name\\\":\\\"report.pdf\\\""));
    }

    /** Text and URL shares, nothing left to share, the 10-file limit and the page's shareScreenError. */
    @Test
    public void sharedTextLimitAndErrors() throws Exception {
        // The provider is registered again because the eleven-file share below depends on it.
        Robolectric.setupContentProvider(SenderFiles.class, SenderFiles.AUTHORITY);
        MainFragmentActivity main = Host.launchToLogin();
        WebView web = Host.login(main, "hong", "hong1234");

        // A URL shared as text is reported under "url". Its slashes are escaped twice, once in the
        // inner JSON and once in the callback's string argument.
        share(main, new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "https://www.cyvotec.com/notice"));
        page(web, "Share", "getSharedInfo", "[]", "93");
        assertEquals("javascript:NAHybridApp.invokeSuccessCallback(93, [\"{\\\"sharedType\\\":\\\"text\\\",\\\"body\\\":[{\\\"url\\\":\\\"https:\\\\\\/\\\\\\/www.cyvotec.com\\\\\\/notice\\\"}]}\"]);", last(web));
        // Text that is not a URL is reported under "text".
        share(main, new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "회의는 3시"));
        page(web, "Share", "getSharedInfo", "[]", "94");
        assertEquals("javascript:NAHybridApp.invokeSuccessCallback(94, [\"{\\\"sharedType\\\":\\\"text\\\",\\\"body\\\":[{\\\"text\\\":\\\"회의는 3시\\\"}]}\"]);", last(web));
        // A second read, with no new share in between, is answered by the error callback with no
        // arguments.
        page(web, "Share", "getSharedInfo", "[]", "95");
        assertEquals("javascript:NAHybridApp.invokeErrorCallback(95, []);", last(web));
        // With nothing shared, an upload request is also answered by the error callback.
        page(web, "Share", "reqFileUpload", new org.json.JSONArray().put("{\"url\":\"" + StubServer.baseUrl() + "/webmsgr/api/file/upload\",\"selectFiles\":[{\"name\":\"x.pdf\"}]}").toString(), "96");
        assertEquals("javascript:NAHybridApp.invokeErrorCallback(96, []);", last(web));

        ArrayList<Uri> eleven = new ArrayList<>();
        // Eleven files are shared, one more than the limit.
        for (int i = 0; i < 11; i++) {
            eleven.add(SenderFiles.add("p" + i + ".jpg", 100));
        }
        NAShareViewController screen = share(main, new Intent(Intent.ACTION_SEND_MULTIPLE).setType("image/*").putParcelableArrayListExtra(Intent.EXTRA_STREAM, eleven));
        // The share screen shows the limit alert and starts nothing, so share returns without
        // bringing main to the front.
        assertEquals("파일은 한 번에 10개까지 공유할 수 있습니다.", Host.alertMessage());
        assertNull(shadowOf(screen).getNextStartedActivity());
        // a new share reaches the screen while the alert shows: the new share is handed on
        ShadowInstrumentation.getInstrumentation().callActivityOnNewIntent(screen, new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "회의는 4시"));
        assertEquals("회의는 4시", shadowOf(screen).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
        // Confirming the alert finishes the share screen without starting anything further.
        Host.answerAlert(DialogInterface.BUTTON_POSITIVE);
        assertTrue(screen.isFinishing());
        assertNull(shadowOf(screen).getNextStartedActivity());

        // shareScreenError with code "1" shows the message it was given, and confirming that alert
        // leaves the stored state logged out.
        page(web, "Share", "shareScreenError", "[\"1\",\"세션이 만료되었습니다.\"]", "97");
        assertEquals("세션이 만료되었습니다.", Host.alertMessage());
        Host.answerAlert(DialogInterface.BUTTON_POSITIVE);
        assertFalse(PropertyDataStore.NC().isLogin());
    }
}
