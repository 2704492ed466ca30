/*
 * Tests, against the stub server and a logged-in main page, that the Device bridge reports the
 * device's model, platform name, OS release and a uuid, and that it toggles the window's
 * fullscreen flag. The uuid must be 64 uppercase hex characters and must change when the secure
 * ANDROID_ID changes. Each test starts the server and logs in first, and stops the server
 * afterwards.
 */
package com.cyvotec.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Build;
import android.provider.Settings;
import android.view.WindowManager;
import android.webkit.WebView;

import com.cyvotec.gwwebmsgr.ui.MainFragmentActivity;
import com.cyvotec.host.Host;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J9: the page reads the device's information and hides or shows the status bar through the Device plugin. */
@RunWith(RobolectricTestRunner.class)
public class J09DevicePluginTest {
    private MainFragmentActivity activity;
    private WebView web;

    @Before
    public void setUp() throws Exception {
        Host.startServer();
        activity = Host.launchToLogin();
        web = Host.login(activity, "hong", "hong1234");
    }

    @After
    public void tearDown() {
        Host.stopServer();
    }

    /**
     * The hidden state of the status bar is read as the FLAG_FULLSCREEN bit in the activity
     * window's layout params.
     */
    private boolean fullScreen() {
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
    }

    @Test
    public void deviceInfoAndStatusBar() throws Exception {
        String answer = Host.call(web, "Device", "getDeviceInfo", "[]");
        assertTrue(answer, answer.startsWith("Success "));
        // The answer is "Success " followed by a JSON array, so substring(8) strips that
        // 8-character prefix. The array's first element is a string that holds a JSON object.
        JSONObject info = new JSONObject(new JSONArray(answer.substring(8)).getString(0));
        assertEquals(Build.MODEL, info.getString("modelName"));
        assertEquals("Android", info.getString("platform"));
        assertEquals(Build.VERSION.RELEASE, info.getString("platformVer"));
        assertTrue(info.getString("uuid").matches("[0-9A-F]{64}"));
        // Writing a different ANDROID_ID makes the app see another device, so the uuid of the
        // first answer must not appear in the next answer.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "7f3a9c21d4e8b605");
        String other = Host.call(web, "Device", "getDeviceInfo", "[]");
        assertTrue("another device, another uuid", !other.contains(info.getString("uuid")));

        assertEquals("Success []", Host.call(web, "Device", "setStatusBarHidden", "[true]"));
        assertTrue(fullScreen());
        assertEquals("Success []", Host.call(web, "Device", "setStatusBarHidden", "[false]"));
        assertTrue(!fullScreen());
        // With no argument, the call is answered "Error []" and the fullscreen state is left as it
        // is.
        assertEquals("Error []", Host.call(web, "Device", "setStatusBarHidden", "[]"));
    }
}
