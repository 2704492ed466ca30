/*
 * Drives a download that the page starts, from end to end, against the stub server. A file is
 * first put on the server through the multipart upload endpoint. The logged-in page then asks the
 * bridge's File service for it, and the download screen that the main activity starts is built and
 * run until it finishes itself. The test checks the screen's text, the saved bytes under the
 * download root and the intent the screen starts to open the result. It covers a type with a
 * registered viewer, a type with none, and a URL the server answers with 404.
 */
package com.cyvotec.jobs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.webkit.WebView;

import com.cyvotec.gwwebmsgr.ui.MainFragmentActivity;
import com.cyvotec.host.Host;
import com.cyvotec.oneui.datastore.ConstDefine;
import com.cyvotec.oneui.download.NAFileDownloadViewController;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import stub.StubServer;

/** J20: the page's File.download -> NAFileDownloadViewController -> FileDownloadManagerEx -> saved, progress, opened. */
@RunWith(RobolectricTestRunner.class)
public class J20FileDownloadTest {

    @Before
    public void start() throws Exception {
        Host.startServer();
    }

    @After
    public void stop() {
        Host.stopServer();
    }

    /** A file another member put on the server (the messenger's upload); its URL. */
    static String serverFile(String name, byte[] data) throws Exception {
        // Posts one multipart form with a cmpId field and the bytes under file[]. The server
        // answers with a JSON array, and the first object's url is what the download request
        // needs.
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("cmpId", "C100")
                .addFormDataPart("file[]", name, RequestBody.create(data, MediaType.parse("application/octet-stream"))).build();
        String answer = new OkHttpClient().newCall(new Request.Builder().url(StubServer.baseUrl() + "/webmsgr/api/file/upload").post(body).build())
                .execute().body().string();
        return new JSONArray(answer).getJSONObject(0).getString("url");
    }

    /** The page asks for the file; the download screen the app starts runs until it closes. */
    static NAFileDownloadViewController download(MainFragmentActivity main, WebView web, String url, String name, int size) {
        // Callback id 81 pairs this request with the success callback checked next. The argument
        // array is the URL followed by an object with the file name and byte size.
        J19FileUploadTest.page(web, "File", "download", "[\"" + url + "\",{\"fileName\":\"" + name + "\",\"size\":" + size + "}]", "81");
        // The page gets an empty success at once, before any byte arrives; the transfer itself
        // runs in the activity started for result.
        assertEquals("javascript:NAHybridApp.invokeSuccessCallback(81, []);", shadowOf(web).getLastLoadedUrl());
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        NAFileDownloadViewController screen = Robolectric.buildActivity(NAFileDownloadViewController.class, intent).setup().get();
        // The screen finishes itself once the transfer and the open step are done. Polling
        // isFinishing with a limit of 8000 makes a hung download fail here rather than in the
        // later asserts.
        Host.waitFor("the download", 8000, screen::isFinishing);
        return screen;
    }

    @Test
    public void downloadShowsProgressAndOpensTheFile() throws Exception {
        byte[] data = new byte[70000];
        Arrays.fill(data, (byte) 7);
        String url = serverFile("report.pdf", data);
        MainFragmentActivity main = Host.launchToLogin();
        WebView web = Host.login(main, "hong", "hong1234");
        ComponentName viewer = new ComponentName("com.example.viewer", "com.example.viewer.PdfActivity");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("application/pdf");
        // Registers a viewer with a default-category ACTION_VIEW filter for application/pdf, so
        // the open intent for the pdf has something to resolve to.
        shadowOf(main.getPackageManager()).addActivityIfNotPresent(viewer);
        shadowOf(main.getPackageManager()).addIntentFilterForActivity(viewer, filter);

        NAFileDownloadViewController screen = download(main, web, url, "report.pdf", data.length);
        // 70000 bytes appear as 68.4 KB: 70000 / 1024 = 68.36, rounded to one decimal. 1/1 counts
        // the single file.
        assertTrue(Host.screen(screen).containsAll(List.of("다운로드 중", "report.pdf", "68.4 KB", "(100%)", "1/1")));
        assertArrayEquals(data, Files.readAllBytes(new File(ConstDefine.getDownloadRoot(), "report.pdf").toPath()));
        Intent open = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("content://com.cyvotec.gwwebmsgr.provider/external/NaonTalk/report.pdf", open.getDataString());
        assertEquals("application/pdf", open.getType());
        // Masking with the flag checks that the read grant is set, whatever other flags the intent
        // carries.
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, open.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);
        assertEquals(viewer, open.resolveActivity(main.getPackageManager()));

        // nothing on the device opens a .hwp: the store's search for the extension
        screen = download(main, web, serverFile("plan.hwp", new byte[500]), "plan.hwp", 500);
        // The .hwp file is saved like any other; only the open step differs, because no activity
        // was registered for its type.
        assertEquals(500, new File(ConstDefine.getDownloadRoot(), "plan.hwp").length());
        open = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("market://search?q=hwp", open.getDataString());

        // a file the server no longer holds (404): nothing is saved or opened, the screen stays for its close button
        J19FileUploadTest.page(web, "File", "download", "[\"" + StubServer.baseUrl() + "/files/gone/gone.pdf\",{\"fileName\":\"gone.pdf\",\"size\":9}]", "82");
        // This case is driven by hand rather than through download, because this screen never
        // finishes and the wait there would time out.
        Intent gone = shadowOf(main).getNextStartedActivityForResult().intent;
        screen = Robolectric.buildActivity(NAFileDownloadViewController.class, gone).setup().get();
        Host.settle(2000);
        assertFalse(new File(ConstDefine.getDownloadRoot(), "gone.pdf").exists());
        // The next recorded start names the download screen's own component, so no viewer or store
        // search was started for the failed file.
        assertEquals("the last one started", gone.getComponent(), shadowOf(screen).getNextStartedActivity().getComponent());
        assertFalse(screen.isFinishing());
    }
}
