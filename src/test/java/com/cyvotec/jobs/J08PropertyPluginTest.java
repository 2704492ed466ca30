/*
 * Checks that the Property plugin stores a page value in the mobile_plugin_properties preferences
 * under a prefixed key without its plain text, reads it back, and falls back to the caller's
 * default after removal. setUp logs in against the stub server so the main web view and its bridge
 * exist; tearDown stops the server.
 */
package com.cyvotec.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.webkit.WebView;

import com.cyvotec.gwwebmsgr.ui.MainFragmentActivity;
import com.cyvotec.host.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J8: the page keeps its values in the app's SEED-encrypted preferences through the Property plugin. */
@RunWith(RobolectricTestRunner.class)
public class J08PropertyPluginTest {
    private WebView web;

    @Before
    public void setUp() throws Exception {
        Host.startServer();
        MainFragmentActivity activity = Host.launchToLogin();
        web = Host.login(activity, "hong", "hong1234");
    }

    @After
    public void tearDown() {
        Host.stopServer();
    }

    @Test
    public void setGetRemove() {
        assertEquals("Success [\"success\"]", Host.call(web, "Property", "set", "[\"chatFontSize\",\"큰 글씨\"]"));
        String stored = web.getContext().getSharedPreferences("mobile_plugin_properties", Context.MODE_PRIVATE)
                .getString("com.cyvotec.webmsgr.hybrid.property.chatFontSize", "");
        // The stored value must be non-empty and must not contain the plain text, which shows it
        // is encoded before storing.
        assertFalse(stored.isEmpty() || stored.contains("큰 글씨"));
        // The second argument is a default; an empty default still returns the stored value.
        assertEquals("Success [\"큰 글씨\"]", Host.call(web, "Property", "get", "[\"chatFontSize\",\"\"]"));

        assertEquals("Success [\"success\"]", Host.call(web, "Property", "remove", "[\"chatFontSize\"]"));
        // Once the key is removed, get returns the supplied default.
        assertEquals("Success [\"보통\"]", Host.call(web, "Property", "get", "[\"chatFontSize\",\"보통\"]"));
        // clear is not an action of this plugin.
        assertEquals("Error [\"not found method\"]", Host.call(web, "Property", "clear", "[]"));
    }
}
