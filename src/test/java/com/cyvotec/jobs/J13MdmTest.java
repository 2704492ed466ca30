package com.cyvotec.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.net.Uri;
import android.webkit.WebView;

import com.cyvotec.framework.webkit.NAJavaScriptInterface;
import com.cyvotec.gwwebmsgr.ui.MainFragmentActivity;
import com.cyvotec.host.Host;

import kr.co.cyvotec.util.Util;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * J13: the page's MDM plugin keeps the certificate number the user typed (SEED-encrypted with the device's id) in the
 * app's MDMInfoProvider, for the employee the server's affiliate list (IF_HAPP_005) names; another app reads it there.
 */
@RunWith(RobolectricTestRunner.class)
public class J13MdmTest {
    /**
     * The provider table the app keeps MDM rows in, queried directly here the way another app
     * would read it.
     */
    static final Uri TABLE = Uri.parse("content://com.cyvotec.gwwebmsgr.provider.mdminfo/mdminfosv2");
    MainFragmentActivity main;
    WebView web;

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

    /** The page calls JSInterface.excute(...); waits for the answer the app loads back into the web view. */
    String call(String action, String args) {
        ((NAJavaScriptInterface) shadowOf(web).getJavascriptInterface("JSInterface")).excute("MDM", action, args, "7");
        // The callback id "7" is the one passed to excute, and matching "Callback(7," catches both
        // the success and the error answer.
        Host.waitFor("the answer to " + action, 5000, () -> String.valueOf(shadowOf(web).getLastLoadedUrl()).contains("Callback(7,"));
        String url = shadowOf(web).getLastLoadedUrl();
        // The web view is blanked after each answer so the next call's wait cannot match the
        // previous answer's URL.
        web.loadUrl("about:blank");
        return url;
    }

    /** The device info a success answer carries, decrypted. */
    static JSONObject deviceInfo(String answer) throws Exception {
        assertTrue(answer, answer.startsWith("javascript:NAHybridApp.invokeSuccessCallback(7, "));
        // The argument array runs from the first '[' to the last ']', and its first element is the
        // encrypted device info.
        String arg = new JSONArray(answer.substring(answer.indexOf('['), answer.lastIndexOf(']') + 1)).getString(0);
        return new JSONObject(Util.GetSeedDecPass(arg));
    }

    @Test
    public void certNumberIsKeptAndReadBack() throws Exception {
        // The array is left open so each call appends its own trailing arguments and the closing
        // bracket.
        String user = "[\"" + Host.server + "\",\"hong\",\"D100\"";
        // Before anything is saved, the lookup answers with the error.
        assertEquals("javascript:NAHybridApp.invokeErrorCallback(7, [\"mdmInfo not exist\"]);", call("getMDMInfo", user + "]"));

        JSONObject typed = deviceInfo(call("getMDMInfoWithCertNumber", user + ",\"A1B2C3\"]"));
        assertEquals("A1B2C3", typed.getString("certNumber"));
        assertEquals("Android", typed.getJSONObject("deviceInfo").getString("platform"));
        String uuid = typed.getJSONObject("deviceInfo").getString("uuid");

        assertEquals("javascript:NAHybridApp.invokeSuccessCallback(7, []);", call("saveMDMInfo", user + "]"));
        try (Cursor row = main.getContentResolver().query(TABLE, null, "empId=?", new String[]{"E1001"}, null)) {
            assertTrue(row.moveToFirst());
            assertEquals(Host.server, row.getString(row.getColumnIndexOrThrow("companyUrl")));
            // The stored value joins the device uuid and the certificate number with "[@*!]", e.g.
            // uuid + "[@*!]A1B2C3".
            assertEquals(uuid + "[@*!]A1B2C3", Util.GetSeedDecPass(row.getString(row.getColumnIndexOrThrow("encryptData"))));
        }

        assertEquals("A1B2C3", deviceInfo(call("getMDMInfo", user + "]")).getString("certNumber"));
        // getMDMInfoEx takes the server address twice and the employee id directly instead of
        // finding it in the affiliate list.
        assertEquals("A1B2C3", deviceInfo(call("getMDMInfoEx", "[\"" + Host.server + "\",\"" + Host.server + "\",\"hong\",\"D100\",\"E1001\"]")).getString("certNumber"));

        // the server cannot be reached: the employee is found in the affiliate list kept from its last answer
        Host.stopServer();
        assertEquals("A1B2C3", deviceInfo(call("getMDMInfo", user + "]")).getString("certNumber"));
    }

    @Test
    public void refusedOrMalformedCallsGetTheErrorAnswer() {
        // the server does not know the user: no affiliate list, nothing kept
        assertEquals("javascript:NAHybridApp.invokeErrorCallback(7, [\"mdmInfo not exist\"]);", call("getMDMInfo", "[\"" + Host.server + "\",\"nobody\",\"D100\"]"));
        // A save call carrying only the server address is refused with the error.
        assertEquals("javascript:NAHybridApp.invokeErrorCallback(7, [\"mdmInfo error!!\"]);", call("saveMDMInfo", "[\"" + Host.server + "\"]"));
        assertEquals("javascript:NAHybridApp.invokeErrorCallback(7, [\"not found method\"]);", call("getMDMList", "[]"));
    }
}
