/*
 * Tests file uploads started from the page: messenger File.upload, groupware uploadGroupware,
 * camera and video capture, and the upload limits. MediaDevice stands in for the device's media
 * store. It is registered under MediaStore.AUTHORITY before each test, and its static ROWS list is
 * cleared then. Child screens are replayed by hand in pairs. started builds a child from the
 * parent's recorded start-for-result intent without consuming it. returnResult waits for the child
 * to finish, then consumes that same intent and hands back the child's result. Uploads are checked
 * against what StubServer stored and against the last URL loaded into the page.
 */
package com.cyvotec.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.GridView;

import com.cyvotec.framework.activity.fileexplorer.NAFileExplorerActivity;
import com.cyvotec.framework.activity.imageloader.NAGridImageLoaderActivity;
import com.cyvotec.framework.webkit.NAJavaScriptInterface;
import com.cyvotec.framework.webkit.NAWebView;
import com.cyvotec.framework.webkit.plugins.inappbrowser.NAInAppBrowserActivity;
import com.cyvotec.gwwebmsgr.R;
import com.cyvotec.gwwebmsgr.ui.MainFragmentActivity;
import com.cyvotec.host.Host;
import com.cyvotec.oneui.datastore.ConstDefine;
import com.cyvotec.oneui.upload.NAFileUploadViewController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stub.StubServer;

/** J19: the page's File.upload / uploadGroupware -> NAFileUploadViewController -> pickers -> limits -> multipart upload -> result. */
@RunWith(RobolectricTestRunner.class)
public class J19FileUploadTest {
    /**
     * Messenger upload path; upload() appends it to StubServer.baseUrl().
     */
    static final String MSGR_URL = "/webmsgr/api/file/upload";

    @Before
    public void start() throws Exception {
        Host.startServer();
        // ROWS is static, so rows left by an earlier test would otherwise still answer queries.
        MediaDevice.ROWS.clear();
        Robolectric.setupContentProvider(MediaDevice.class, MediaStore.AUTHORITY);
    }

    @After
    public void stop() {
        Host.stopServer();
    }

    /** The device's media store as the host holds it: rows of (collection, id, file). */
    public static class MediaDevice extends ContentProvider {
        /**
         * Each row is {collection Uri, Integer id, File}.
         */
        static final List<Object[]> ROWS = new ArrayList<>();

        /**
         * Writes a zero-filled file under external storage DCIM and records its row. For example,
         * add(images collection, 7, "photo1.jpg", 20000) creates a 20000-byte photo1.jpg that
         * answers both the collection URI and the collection URI with /7 appended.
         */
        static File add(Uri collection, int id, String name, int size) throws Exception {
            File file = write(new File(Environment.getExternalStorageDirectory(), "DCIM/" + name), size);
            ROWS.add(new Object[] {collection, id, file});
            return file;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Selection, arguments and sort order are ignored; only the URI picks rows.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (Object[] row : ROWS) {
                // A row matches either its whole collection or its own item URI, collection + "/"
                // + id.
                if (uri.equals(row[0]) || uri.equals(Uri.withAppendedPath((Uri) row[0], String.valueOf(row[1])))) {
                    Object[] values = new Object[projection.length];
                    for (int i = 0; i < projection.length; i++) {
                        // The _ID column gets the row's id; every other requested column gets the
                        // file path. So a query for {_id, _data} on collection/9 returns {9, path
                        // of clip9.mp4}.
                        values[i] = projection[i].equals(MediaStore.MediaColumns._ID) ? row[1] : ((File) row[2]).getPath();
                    }
                    cursor.addRow(values);
                }
            }
            return cursor;
        }

        /**
         * Answers no type, inserts nothing and changes no rows.
         */
        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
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
     * Creates the parent folders and fills the file with size zero bytes; try-with-resources
     * closes the stream.
     */
    static File write(File file, int size) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
        return file;
    }

    /** The page calls the app's bridge: JSInterface.excute(service, action, args, callbackId). */
    static void page(WebView web, String service, String action, String args, String callbackId) {
        ((NAJavaScriptInterface) shadowOf(web).getJavascriptInterface("JSInterface")).excute(service, action, args, callbackId);
        Host.settle(200);
    }

    /** Launches the activity the parent started for a result, as Android does from its intent. */
    static <T extends Activity> T started(Activity parent, Class<T> type) {
        // peek leaves the request queued; returnResult later consumes the same intent, so every
        // started call must be paired with one returnResult for that parent.
        Intent intent = shadowOf(parent).peekNextStartedActivityForResult().intent;
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup() runs the child through create, start and resume, as a real launch would.
        T child = Robolectric.buildActivity(type, intent).setup().get();
        Host.settle(200);
        return child;
    }

    /** Once the child finishes, Android hands its result back to the parent. */
    static void returnResult(Activity parent, Activity child) {
        // Waits up to 8 seconds for the child to finish, since uploads and pickers finish
        // asynchronously.
        Host.waitFor("the result of " + child.getClass().getSimpleName(), 8000, child::isFinishing);
        // Consumes the intent peeked in started; receiveResult matches it to the original request,
        // so the parent gets the right request code.
        Intent request = shadowOf(parent).getNextStartedActivityForResult().intent;
        shadowOf(parent).receiveResult(request, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        Host.settle(200);
    }

    /** A user's tap on the row of a list that shows this text. */
    static void tapRow(AbsListView list, String text) {
        // Only rows currently laid out are searched; the adapter position is the first visible
        // position plus the child index.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (Host.texts(list.getChildAt(i)).contains(text)) {
                int position = list.getFirstVisiblePosition() + i;
                list.performItemClick(list.getChildAt(i), position, list.getItemIdAtPosition(position));
                Host.settle(200);
                return;
            }
        }
        // An off-screen or missing row fails with the texts the list does show.
        throw new AssertionError("no row " + text + " in " + Host.texts(list));
    }

    /** "My files": the user ticks the file and confirms; the choice goes back to the uploader. */
    static void pickMyFile(Activity upload, String name) {
        NAFileExplorerActivity explorer = started(upload, NAFileExplorerActivity.class);
        tapRow(explorer.findViewById(com.cyvotec.framework.R.id.lvFileList), name);
        explorer.findViewById(com.cyvotec.framework.R.id.btnSelectOk).performClick();
        returnResult(upload, explorer);
    }

    /** The messenger page's File.upload(url, moduleType, option) and the uploader it opens. */
    static NAFileUploadViewController upload(MainFragmentActivity main, WebView web, String path, String module, String option, String cb) {
        // The third argument is one JSON object. option must start with a comma, so
        // ",\"subModule\":\"room1\"" yields {"cmpId":"C100","module":"chat","subModule":"room1"}.
        page(web, "File", "upload", "[\"" + StubServer.baseUrl() + path + "\",\"" + module + "\",{\"cmpId\":\"C100\",\"module\":\"chat\"" + option + "}]", cb);
        return started(main, NAFileUploadViewController.class);
    }

    static StubServer.Upload stored(String fileName) {
        // Returns the first stored upload with this file name, or fails listing the stored ids.
        for (StubServer.Upload u : StubServer.UPLOADS.values()) {
            if (u.file.fileName.equals(fileName)) {
                return u;
            }
        }
        throw new AssertionError("the server holds no " + fileName + ": " + StubServer.UPLOADS.keySet());
    }

    @Test
    public void messengerUploadFromTheAlbum() throws Exception {
        MediaDevice.add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 7, "photo1.jpg", 20000);
        MainFragmentActivity main = Host.launchToLogin();
        WebView web = Host.login(main, "hong", "hong1234");
        NAFileUploadViewController upload = upload(main, web, MSGR_URL, "picture", ",\"subModule\":\"room1\",\"uploadType\":\"file\"", "41");

        NAGridImageLoaderActivity album = started(upload, NAGridImageLoaderActivity.class);
        GridView grid = album.findViewById(com.cyvotec.framework.R.id.gvImageList);
        // The grid fills asynchronously; one cell means the single images row was loaded.
        Host.waitFor("the album", 5000, () -> grid.getChildCount() == 1);
        grid.getChildAt(0).findViewById(com.cyvotec.framework.R.id.ivImage).performClick();
        album.findViewById(com.cyvotec.framework.R.id.btnSelectOk).performClick();
        // Nested results: the album answers the uploader, and once the upload ends the uploader
        // answers the main screen.
        returnResult(upload, album);
        returnResult(main, upload);

        assertTrue(Host.screen(upload).containsAll(List.of("업로드 중", "photo1.jpg", "(100%)", "1/1")));
        StubServer.Upload u = stored("photo1.jpg");
        assertEquals(20000, u.file.size);
        // The multipart form fields are exactly the option object's entries.
        assertEquals(Map.of("cmpId", "C100", "module", "chat", "subModule", "room1", "uploadType", "file"), u.fields);
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.startsWith("javascript:NAHybridApp.invokeSuccessCallback(41, [\"[[{\\\"name\\\":\\\"photo1.jpg\\\""));
        // The result is JSON placed inside a JSON array, so it is escaped twice: each slash of the
        // file URL shows as \\\/ in the loaded URL. There is one stored upload, so the first key
        // is its id.
        assertTrue(url, url.contains("\\\\\\/files\\\\\\/" + StubServer.UPLOADS.keySet().iterator().next() + "\\\\\\/photo1.jpg"));
    }

    /** The groupware page in the in-app browser: upLoadFile -> File.uploadGroupware -> the picker list -> my files -> XML -> fnUploadComplete. */
    @Test
    public void groupwareUploadOfMyFiles() throws Exception {
        // The 3000-byte file that pickMyFile later selects in the explorer.
        write(new File(ConstDefine.getDownloadRoot(), "report.pdf"), 3000);
        MainFragmentActivity main = Host.launchToLogin();
        WebView web = Host.login(main, "hong", "hong1234");
        // Opens the groupware board in the in-app browser, whose NAWebView has its own
        // JSInterface.
        page(web, "InAppBrowser", "open", "[\"" + StubServer.baseUrl() + "/ekp/moblview/board\",\"_blank\"]", "5");
        NAInAppBrowserActivity inApp = started(main, NAInAppBrowserActivity.class);
        WebView gwWeb = Host.find(inApp.getWindow().getDecorView(), NAWebView.class);
        Object js = shadowOf(gwWeb).getJavascriptInterface("JSInterface");
        Method upLoadFile = js.getClass().getMethod("upLoadFile", String.class, String.class);
        // setAccessible lets the call go through even if the interface object's class is not
        // public.
        upLoadFile.setAccessible(true);
        upLoadFile.invoke(js, "board", "F77");
        Host.settle(200);

        NAFileUploadViewController upload = started(inApp, NAFileUploadViewController.class);
        // The picker lists its five sources in this order before any choice is made.
        assertEquals(List.of("사진 모두 보기", "사진 촬영", "비디오 모두 보기", "동영상 촬영", "내 파일"), Host.texts(upload.findViewById(R.id.upload_popup_listview)));
        tapRow(upload.findViewById(R.id.upload_popup_listview), "내 파일");
        pickMyFile(upload, "report.pdf");
        returnResult(inApp, upload);

        StubServer.Upload u = stored("report.pdf");
        // Groupware uploads send mode, moduleName and folderId, taken from upLoadFile's two
        // arguments, not the messenger's option fields.
        assertEquals(Map.of("mode", "mobileAppsUpload", "moduleName", "board", "folderId", "F77"), u.fields);
        String id = StubServer.UPLOADS.keySet().iterator().next();
        // The groupware page is answered through fnUploadComplete with the file's id, name, size
        // and download URL, not through invokeSuccessCallback.
        assertEquals("javascript:fnUploadComplete([{\"fileId\":\"" + id + "\",\"fileName\":\"report.pdf\",\"size\":3000,\"url\":\""
                + StubServer.baseUrl() + "/files/" + id + "/report.pdf\"}]);", shadowOf(gwWeb).getLastLoadedUrl());
    }

    /** The host's camera answers the capture intents (a photo at the app's FileProvider URI, a video in the media store), the gallery a video pick. */
    @Test
    public void cameraPhotoAndVideosOfTheDevice() throws Exception {
        MediaDevice.add(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, 9, "clip9.mp4", 5000);
        MainFragmentActivity main = Host.launchToLogin();
        WebView web = Host.login(main, "hong", "hong1234");

        NAFileUploadViewController upload = upload(main, web, MSGR_URL, "takeImage", "", "51");
        // takeImage starts the camera at once, with no picker list.
        Intent capture = shadowOf(upload).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.cyvotec.gwwebmsgr.provider", output.getAuthority());
        // Acts as the camera: the provider URI path "/external/<rest>" maps to <external
        // storage>/<rest>, and a 1234-byte photo is written there.
        write(new File(Environment.getExternalStorageDirectory(), output.getPath().substring("/external/".length())), 1234);
        // The camera returns RESULT_OK with no data; the photo is only at the EXTRA_OUTPUT URI.
        shadowOf(upload).receiveResult(capture, Activity.RESULT_OK, null);
        returnResult(main, upload);
        assertEquals(1234, stored(output.getLastPathSegment()).file.size);
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("javascript:NAHybridApp.invokeSuccessCallback(51, [\"[[{\\\"name\\\":\\\"" + output.getLastPathSegment()));

        upload = upload(main, web, MSGR_URL, "takeVideo", "", "52");
        Intent video = shadowOf(upload).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, video.getAction());
        // The video camera answers with the media-store item collection/9, which MediaDevice
        // resolves to clip9.mp4.
        shadowOf(upload).receiveResult(video, Activity.RESULT_OK, new Intent().setData(Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "9")));
        returnResult(main, upload);
        assertEquals(5000, stored("clip9.mp4").file.size);
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("javascript:NAHybridApp.invokeSuccessCallback(52, [\"[[{\\\"name\\\":\\\"clip9.mp4"));

        // a video of the album: the gallery answers the pick with its media store URI
        MediaDevice.add(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, 10, "clip10.mp4", 6000);
        // movie opens the gallery pick instead of the camera.
        upload = upload(main, web, MSGR_URL, "movie", "", "53");
        Intent pick = shadowOf(upload).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(upload).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "10")));
        returnResult(main, upload);
        assertEquals(6000, stored("clip10.mp4").file.size);
    }

    /** Extension, count, size and total size limits refuse with the app's codes; a failed upload tells the user. */
    @Test
    public void limitsRefuseAndFailedUpload() throws Exception {
        write(new File(ConstDefine.getDownloadRoot(), "report.pdf"), 3000);
        MainFragmentActivity main = Host.launchToLogin();
        WebView web = Host.login(main, "hong", "hong1234");
        // Each round is an option suffix and the expected error code for the 3000-byte report.pdf.
        // pdf is in the list, so -1000. Two files are already present against a limit of 2, so
        // -1001. 3000 exceeds 1000, so -1002. 2500 + 3000 = 5500 exceeds 5000, so -1002.
        String[][] rounds = {
                {",\"limitExtentionsList\":\"exe,pdf\"", "-1000"},
                {",\"isFileLimitCount\":\"Y\",\"fileLimitCount\":\"2\",\"nowFileCount\":\"2\"", "-1001"},
                {",\"isFileLimitSize\":\"Y\",\"fileLimitSize\":\"1000\"", "-1002"},
                {",\"fileLimitTotalSize\":\"5000\",\"nowFileSize\":\"2500\"", "-1002"},
        };
        for (int i = 0; i < rounds.length; i++) {
            // Callback ids run 60 to 63, one per round.
            NAFileUploadViewController upload = upload(main, web, MSGR_URL, "file", rounds[i][0], "6" + i);
            pickMyFile(upload, "report.pdf");
            returnResult(main, upload);
            assertEquals("javascript:NAHybridApp.invokeErrorCallback(6" + i + ", [\"" + rounds[i][1] + "\"]);", shadowOf(web).getLastLoadedUrl());
        }
        // The stub server keeps nothing sent to this path; the user sees a failure toast instead
        // of a page callback.
        NAFileUploadViewController upload = upload(main, web, "/webmsgr/api/file/nowhere", "file", "", "70");
        pickMyFile(upload, "report.pdf");
        returnResult(main, upload);
        assertEquals("업로드에 실패했습니다.", ShadowToast.getTextOfLatestToast());
        assertTrue(StubServer.UPLOADS.isEmpty());
    }
}
