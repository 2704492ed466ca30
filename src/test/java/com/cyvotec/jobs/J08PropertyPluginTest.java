package com.cyvotec.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.webkit.WebView;

import com.cyvotec.framework.webkit.NAJavaScriptInterface;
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
    private NAJavaScriptInterface js;
    private int id;

    @Before
    public void setUp() throws Exception {
        Host.startServer();
        MainFragmentActivity activity = Host.launchToLogin();
        web = Host.login(activity, "hong", "hong1234");
        js = (NAJavaScriptInterface) shadowOf(web).getJavascriptInterface("JSInterface");
    }

    @After
    public void tearDown() {
        Host.stopServer();
    }

    /** The page's call; returns the answer the web view was asked to load back, as "Success [...]" / "Error [...]". */
    private String call(String service, String action, String args) {
        js.excute(service, action, args, String.valueOf(++id));
        Host.settle(50);
        return shadowOf(web).getLastLoadedUrl().replace("javascript:NAHybridApp.invoke", "").replace("Callback(" + id + ", ", " ").replace(");", "");
    }

    @Test
    public void setGetRemove() {
        assertEquals("Success [\"success\"]", call("Property", "set", "[\"chatFontSize\",\"큰 글씨\"]"));
        String stored = web.getContext().getSharedPreferences("mobile_plugin_properties", Context.MODE_PRIVATE)
                .getString("com.cyvotec.webmsgr.hybrid.property.chatFontSize", "");
        assertFalse(stored.isEmpty() || stored.contains("큰 글씨"));
        assertEquals("Success [\"큰 글씨\"]", call("Property", "get", "[\"chatFontSize\",\"\"]"));

        assertEquals("Success [\"success\"]", call("Property", "remove", "[\"chatFontSize\"]"));
        assertEquals("Success [\"보통\"]", call("Property", "get", "[\"chatFontSize\",\"보통\"]"));
        assertEquals("Error [\"not found method\"]", call("Property", "clear", "[]"));
    }
}
