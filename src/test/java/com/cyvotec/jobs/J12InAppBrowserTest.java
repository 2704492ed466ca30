/*
 * Tests the InAppBrowser bridge plugin from a logged-in main page: opening a page in
 * NAInAppBrowserActivity, sending "_system" targets to the device's own browser, and the browser's
 * own JS interface. openBrowser calls the plugin, takes the activity-for-result intent that
 * Robolectric recorded, builds the browser from it and keeps the intent in opened, so a test can
 * later pass the browser's result back to main. js finds a @JavascriptInterface method by name and
 * argument count on the browser's registered "JSInterface" object and invokes it. Each test starts
 * the stub server and logs in first, and stops the server afterwards.
 */
package com.cyvotec.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.cyvotec.framework.webkit.NAJavaScriptInterface;
import com.cyvotec.framework.webkit.plugins.file.FileUploadInfo;
import com.cyvotec.framework.webkit.plugins.inappbrowser.NAInAppBrowserActivity;
import com.cyvotec.gwwebmsgr.R;
import com.cyvotec.gwwebmsgr.ui.MainFragmentActivity;
import com.cyvotec.host.Host;
import com.cyvotec.oneui.upload.NAFileUploadViewController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;

import stub.StubServer;

/** J12: the page's InAppBrowser plugin, the in-app browser it starts (footer, its own JS interface) and the system browser. */
@RunWith(RobolectricTestRunner.class)
public class J12InAppBrowserTest {
    MainFragmentActivity main;
    WebView web;
    /**
     * This is the intent of the browser most recently opened by openBrowser, and receiveResult
     * needs it to route that browser's result back to main.
     */
    Intent opened;

    @Before
    public void start() throws Exception {
        Host.startServer();
        main = Host.launchToLogin();
        web = Host.login(main, "hong", "hong1234");
    }

    @After
    public void stop() {
        Host.stopServer();
    }

    /** The page calls a method of the browser's own JS interface, as the WebView's bridge does (by reflection). */
    static void js(WebView web, String name, String... args) throws Exception {
        // Only the first method that matches the name, the argument count and the annotation is
        // invoked. Methods without @JavascriptInterface are skipped, as a page could not reach
        // them. Every argument is passed as a String.
        Object bridge = shadowOf(web).getJavascriptInterface("JSInterface");
        for (Method m : bridge.getClass().getMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == args.length && m.isAnnotationPresent(JavascriptInterface.class)) {
                // setAccessible lets reflection call the method even when its declaring class is
                // not public.
                m.setAccessible(true);
                m.invoke(bridge, (Object[]) args);
                // Waiting 100 ms lets work posted by the call run before the caller asserts.
                Host.settle(100);
                return;
            }
        }
        // If no method matches, the test fails here instead of passing without calling anything.
        throw new AssertionError("no @JavascriptInterface " + name);
    }

    NAInAppBrowserActivity openBrowser(String page) {
        assertEquals("Success []", Host.call(web, "InAppBrowser", "open", "[\"" + page + "\",\"_blank\"]"));
        // The plugin starts the browser for a result, and the recorded intent must name
        // NAInAppBrowserActivity.
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(NAInAppBrowserActivity.class.getName(), started.intent.getComponent().getClassName());
        opened = started.intent;
        // Robolectric records started activities but does not launch them. The browser is
        // therefore built and set up from the same intent, and its web view must have loaded the
        // requested page.
        NAInAppBrowserActivity browser = Robolectric.buildActivity(NAInAppBrowserActivity.class, started.intent).setup().get();
        assertEquals(page, shadowOf(browser.webView).getLastLoadedUrl());
        return browser;
    }

    @Test
    public void openInTheBrowserAndUseItsFooter() {
        String page = StubServer.baseUrl() + "/ekp/moblview/board";
        NAInAppBrowserActivity browser = openBrowser(page);
        ShadowWebView shadow = shadowOf(browser.webView);
        // Two history entries give the footer something to move through: prev goes back to the
        // plain page, and next returns to the "?article=2" entry.
        shadow.pushEntryToHistory(page); // the user follows a link on the page
        shadow.pushEntryToHistory(page + "?article=2");

        browser.findViewById(R.id.web_footer_btn_prev).performClick();
        assertEquals(page, browser.webView.getUrl());
        browser.findViewById(R.id.web_footer_btn_next).performClick();
        assertEquals(page + "?article=2", browser.webView.getUrl());
        browser.findViewById(R.id.web_footer_btn_reload).performClick();
        // The shadow counts reloads, and exactly one is expected from the button.
        assertEquals(1, shadow.getReloadInvocations());
        // The home button finishes the browser with RESULT_OK, which is the result main would
        // receive.
        browser.findViewById(R.id.web_footer_btn_home).performClick();
        assertTrue(browser.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(browser).getResultCode());
    }

    @Test
    public void systemTargetOpensTheDeviceBrowser() throws Exception {
        String page = StubServer.baseUrl() + "/ekp/moblview/notice";
        // openex with "_system" hands the URL to the device browser as an ACTION_VIEW intent with
        // the URL as data and the BROWSABLE category.
        assertEquals("Success []", Host.call(web, "InAppBrowser", "openex", "[\"" + page + "\",\"_system\"]"));
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(page, view.getDataString());
        assertTrue(view.hasCategory(Intent.CATEGORY_BROWSABLE));

        // a local file: handed to the other app through the app's file provider, readable by it
        File guide = new File(main.getFilesDir(), "guide.pdf");
        // A three-byte file makes the final check exact: reading the content URI carried by the
        // intent must return exactly 3 bytes.
        Files.write(guide.toPath(), new byte[] {1, 2, 3});
        assertEquals("Success []", Host.call(web, "InAppBrowser", "open", "[\"" + Uri.fromFile(guide) + "\",\"_system\"]"));
        view = shadowOf(main).getNextStartedActivity();
        // The file URI is replaced by a content URI, typed as application/pdf and flagged with the
        // read-permission grant.
        assertEquals("content", view.getData().getScheme());
        assertEquals("application/pdf", view.getType());
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertEquals(3, main.getContentResolver().openInputStream(view.getData()).readAllBytes().length);

        // An unknown action, a missing target argument and an unknown plugin are each answered
        // with an error. Only the unknown action and the unknown plugin carry a message.
        assertEquals("Error [\"not found method\"]", Host.call(web, "InAppBrowser", "show", "[\"" + page + "\",\"_blank\"]"));
        assertEquals("Error []", Host.call(web, "InAppBrowser", "open", "[\"" + page + "\"]"));
        assertEquals("Error [\"[Browser] not found plugin!!\"]", Host.call(web, "Browser", "open", "[]"));
    }

    @Test
    public void theBrowserPageUsesItsOwnInterface() throws Exception {
        // openBrowser sets opened here, and the logout step below routes its result through it.
        NAInAppBrowserActivity browser = openBrowser(StubServer.baseUrl() + "/ekp/moblview/mail");

        // upload: the File plugin's picker, to the groupware upload on the browser's server
        js(browser.webView, "upLoadFile", "mail", "F1");
        // upLoadFile("mail", "F1") starts the upload screen for a result. Its FileUploadInfo
        // carries the upload URL, built on the browser's server, along with the module and folder
        // from the call.
        ShadowActivity.IntentForResult upload = shadowOf(browser).getNextStartedActivityForResult();
        assertEquals(NAFileUploadViewController.class.getName(), upload.intent.getComponent().getClassName());
        FileUploadInfo info = (FileUploadInfo) upload.intent.getSerializableExtra("fileUploadInfo");
        assertEquals(StubServer.baseUrl() + "/ekp/service/file/moblAppsUpload", info.url);
        assertEquals("mail", info.moduleName);
        assertEquals("F1", info.folderID);

        // an app that is not installed: its store page
        js(browser.webView, "runUrlScheme", "intent://open#Intent;scheme=naongw;package=kr.co.cyvotec.naongw;end", "kr.co.cyvotec.naongw");
        // The id after "package=" in the intent URI becomes the id query parameter of the store
        // page that is opened.
        assertEquals("https://play.google.com/store/apps/details?id=kr.co.cyvotec.naongw", shadowOf(browser).getNextStartedActivity().getDataString());

        // the groupware page logged out: the browser closes and the main page hears it
        ((NAJavaScriptInterface) shadowOf(web).getJavascriptInterface("JSInterface")).excuteEventListener("addEventListener", "onWebLogout");
        // The main page registered an onWebLogout listener just before, and webLogout finishes the
        // browser.
        js(browser.webView, "webLogout");
        assertTrue(browser.isFinishing());
        // Robolectric does not deliver results by itself, so the browser's result code and intent
        // are given to main as the answer to opened. Main then calls the page's onWebLogout
        // listener with an empty string.
        shadowOf(main).receiveResult(opened, shadowOf(browser).getResultCode(), shadowOf(browser).getResultIntent());
        assertEquals("javascript:NAHybridApp.invokeEventListenerCallback('onWebLogout', [\"\"]);", shadowOf(web).getLastLoadedUrl());

        // address book: opened in a second browser for a result, the picked users handed back to the page
        browser = openBrowser(StubServer.baseUrl() + "/ekp/moblview/mail");
        // The address is passed URL-encoded (%3F, %3D). The second browser is requested with code
        // 3010 and receives the address decoded.
        js(browser.webView, "openAdressbookPage", StubServer.baseUrl() + "/mocmm/orgSharePopup%3Fmode%3D1");
        ShadowActivity.IntentForResult book = shadowOf(browser).getNextStartedActivityForResult();
        assertEquals(3010, book.requestCode);
        assertEquals(StubServer.baseUrl() + "/mocmm/orgSharePopup?mode=1", book.intent.getStringExtra("url"));
        // The picker is built from that request intent. adressbookAttachUsers finishes it, and its
        // result, fed back to the first browser, makes that browser load fnSetAddr with the users
        // first and the field name second.
        NAInAppBrowserActivity picker = Robolectric.buildActivity(NAInAppBrowserActivity.class, book.intent).setup().get();
        js(picker.webView, "adressbookAttachUsers", "to", "hong;kim");
        assertTrue(picker.isFinishing());
        shadowOf(browser).receiveResult(book.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals("javascript:fnSetAddr(\"hong;kim\",\"to\")", shadowOf(browser.webView).getLastLoadedUrl());
    }
}
