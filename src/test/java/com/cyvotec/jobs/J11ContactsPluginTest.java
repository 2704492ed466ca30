/*
 * Follows a Contacts plugin call from a page inside the in-app browser to the insert-contact
 * intent. The test opens the browser through the main page's InAppBrowser plugin, builds the
 * started activity from the recorded intent with Robolectric, and then uses the browser web view's
 * own JSInterface. The dialog's third item starts an ACTION_INSERT intent that carries the name
 * and phone. An unknown action is answered with an error callback loaded into the browser's web
 * view.
 */
package com.cyvotec.jobs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.provider.ContactsContract;
import android.webkit.WebView;

import com.cyvotec.framework.webkit.NAJavaScriptInterface;
import com.cyvotec.framework.webkit.NAWebView;
import com.cyvotec.framework.webkit.plugins.inappbrowser.NAInAppBrowserActivity;
import com.cyvotec.gwwebmsgr.ui.MainFragmentActivity;
import com.cyvotec.host.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stub.StubServer;

/** J11: a page in the in-app browser asks to save a contact: the contact-save dialog, then the contacts insert screen. */
@RunWith(RobolectricTestRunner.class)
public class J11ContactsPluginTest {

    @Before
    public void setUp() throws Exception {
        Host.startServer();
    }

    @After
    public void tearDown() {
        Host.stopServer();
    }

    @Test
    public void requestSaveContacts() {
        MainFragmentActivity activity = Host.launchToLogin();
        WebView web = Host.login(activity, "hong", "hong1234");
        NAJavaScriptInterface main = (NAJavaScriptInterface) shadowOf(web).getJavascriptInterface("JSInterface");
        String page = StubServer.baseUrl() + "/webmsgr/mobile/main";
        // Called directly on the bridge, so no answer is awaited; the browser is started for a
        // result.
        main.excute("InAppBrowser", "open", "[\"" + page + "\",\"_blank\"]", "1");
        Host.settle(50);
        Intent open = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Robolectric only records the started activity, so the test builds it from the same
        // intent.
        NAInAppBrowserActivity browser = Robolectric.buildActivity(NAInAppBrowserActivity.class, open).setup().get();
        WebView inApp = Host.find(browser.getWindow().getDecorView(), NAWebView.class);
        assertEquals(page, shadowOf(inApp).getLastLoadedUrl());

        NAJavaScriptInterface js = (NAJavaScriptInterface) shadowOf(inApp).getJavascriptInterface("JSInterface");
        js.excute("Contacts", "requestSaveContacts", "[\"홍길동\",\"010-1234-5678\"]", "1");
        Host.settle(50);
        // The dialog title joins the name and phone with a space; list item 2 is the
        // save-to-contacts entry.
        AlertDialog dialog = Host.alert();
        assertEquals("홍길동 010-1234-5678", String.valueOf(shadowOf(dialog).getTitle()));
        assertEquals("연락처에 저장", String.valueOf(dialog.getListView().getAdapter().getItem(2)));
        shadowOf(dialog).clickOnItem(2);
        Host.settle(50);

        // The insert intent is started from the browser activity, not from the main one.
        Intent insert = shadowOf(browser).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, insert.getAction());
        assertEquals(ContactsContract.RawContacts.CONTENT_TYPE, insert.getType());
        assertEquals("홍길동", insert.getStringExtra(ContactsContract.Intents.Insert.NAME));
        assertEquals("010-1234-5678", insert.getStringExtra(ContactsContract.Intents.Insert.PHONE));

        js.excute("Contacts", "requestCall", "[]", "2");
        Host.settle(50);
        // The error callback carries the id passed to excute, 2 here.
        assertEquals("javascript:NAHybridApp.invokeErrorCallback(2, [\"not found method\"]);", shadowOf(inApp).getLastLoadedUrl());
    }
}
