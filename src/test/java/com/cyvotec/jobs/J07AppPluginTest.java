/*
 * Drives the App plugin and the JavaScript bridge of the main web view after a stub-server login,
 * and checks each answer string and its side effects. setUp starts the stub server and logs in
 * through Host; tearDown stops the server after every test. Plugins are reached either through
 * Host.call on the web view or directly through the NAJavaScriptInterface object registered as
 * "JSInterface". In appActions the order matters where a check reads state that an earlier call
 * left, such as the affiliate list that fills only after setUserInfo.
 */
package com.cyvotec.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.webkit.CookieManager;
import android.webkit.WebView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.cyvotec.framework.webkit.NAJavaScriptInterface;
import com.cyvotec.gwwebmsgr.datastore.DataStore;
import com.cyvotec.gwwebmsgr.datastore.PropertyDataStore;
import com.cyvotec.gwwebmsgr.ui.MainFragmentActivity;
import com.cyvotec.host.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** J7: the main web view's page calls the App plugin through JSInterface; and the bridge's own answers. */
@RunWith(RobolectricTestRunner.class)
public class J07AppPluginTest {
    private MainFragmentActivity activity;
    private WebView web;
    private NAJavaScriptInterface js;

    @Before
    public void setUp() throws Exception {
        Host.startServer();
        activity = Host.launchToLogin();
        web = Host.login(activity, "hong", "hong1234");
        // The bridge object the page sees as JSInterface, taken from the Robolectric shadow so the
        // tests can call its methods as the page would.
        js = (NAJavaScriptInterface) shadowOf(web).getJavascriptInterface("JSInterface");
    }

    @After
    public void tearDown() {
        Host.stopServer();
    }

    @Test
    public void appActions() throws Exception {
        PropertyDataStore p = PropertyDataStore.NC();
        // Precondition: no affiliates are held yet, so the later wait for two entries shows the
        // list arrived after setUserInfo.
        assertTrue(DataStore.getAffiliatesDeptList().getAffiliatesDeptList().isEmpty());
        // The argument array holds one string, the user-info JSON, which JSONObject.quote escapes
        // so its inner quotes survive inside the outer array; both server domains point at the
        // stub server.
        assertEquals("Success []", Host.call(web, "App", "setUserInfo", "[" + org.json.JSONObject.quote("{\"userId\":\"hong\",\"cmpId\":\"NAON\",\"empId\":\"E1001\","
                + "\"deptId\":\"D100\",\"langCode\":\"ko\",\"themaColor\":\"#2B6CD4\",\"gwServerInfo\":{\"domain\":\"" + Host.server
                + "\",\"mobileDomain\":\"" + Host.server + "\",\"port\":\"80\",\"isSSlSupport\":\"false\"},"
                + "\"pushServerInfo\":{\"domain\":\"" + Host.server + "\",\"port\":\"80\",\"isSSlSupport\":\"false\",\"mPushVer\":\"702\"}}") + "]"));
        // setUserInfo copies the employee id, theme color and push domain into PropertyDataStore,
        // and the mobile domain into the static DataStore.MobileDomain.
        assertEquals("E1001", p.getEmpId());
        assertEquals("#2B6CD4", p.getThemeColor());
        assertEquals(Host.server, p.getUserPushURL());
        assertEquals(Host.server, DataStore.MobileDomain);
        // The affiliate list arrives asynchronously, so this polls for up to 5000 ms instead of
        // asserting at once.
        Host.waitFor("the affiliates from the server", 5000, () -> DataStore.getAffiliatesDeptList().getAffiliatesDeptList().size() == 2);

        assertEquals("Success []", Host.call(web, "App", "loginSuccess", "[]"));
        assertTrue(p.isLogin());
        // A failure code of -1 still gets a Success answer with an empty array.
        assertEquals("Success []", Host.call(web, "App", "loginFailed", "[\"-1\"]"));
        assertEquals("Success []", Host.call(web, "App", "isNativeBioAuthSupport", "[]"));

        // The answer is not checked; the URL the page supplies is then loaded into the web view as
        // given.
        Host.call(web, "App", "sendWebToJsMessage", "[\"javascript:onMessage('hi')\"]");
        assertEquals("javascript:onMessage('hi')", shadowOf(web).getLastLoadedUrl());

        // Switching to en must change the activity's first locale and reload the web view exactly
        // once.
        assertEquals("Success []", Host.call(web, "App", "setLangaugeAndReload", "[\"en\"]"));
        assertEquals("en", activity.getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertEquals(1, shadowOf(web).getReloadInvocations());

        // A cache file and a server cookie are set up first, so clearCache([0]) can be seen to
        // delete both and clear the WebView cache.
        File cached = new File(activity.getCacheDir(), "page.tmp");
        assertTrue(cached.createNewFile());
        CookieManager.getInstance().setCookie(Host.server, "locale=ko");
        assertEquals("Success []", Host.call(web, "App", "clearCache", "[0]"));
        assertFalse(cached.exists());
        assertTrue(shadowOf(web).wasClearCacheCalled());
        assertNull(CookieManager.getInstance().getCookie(Host.server));
        // An argument of 3 gets an empty Error answer, while 0 succeeds.
        assertEquals("Error []", Host.call(web, "App", "clearCache", "[3]"));

        assertEquals("Success []", Host.call(web, "App", "passwordNextChange", "[]"));
        // passwordNextChange leaves 6000 as the activity's result code.
        assertEquals(6000, shadowOf(activity).getResultCode());

        assertEquals("Success []", Host.call(web, "App", "gotoLoginSetting", "[]"));
        // The server settings screen opens asynchronously; the wait looks for its label text on
        // screen for up to 3000 ms.
        Host.waitFor("the server settings screen", 3000, () -> Host.screen(activity).contains("회사 주소"));
    }

    /** What the bridge itself answers: an unknown plugin or action, and the page's event listeners. */
    @Test
    public void bridgeAnswers() {
        // An unknown plugin is answered with its name in brackets; an unknown action on a known
        // plugin gives "not found method".
        assertEquals("Error [\"[Nope] not found plugin!!\"]", Host.call(web, "Nope", "run", "[]"));
        assertEquals("Error [\"not found method\"]", Host.call(web, "App", "nope", "[]"));

        // Registering onDeviceReady answers at once with an empty-string argument, once the main
        // thread has settled.
        js.excuteEventListener("addEventListener", "onDeviceReady");
        Host.settle(50);
        assertEquals("javascript:NAHybridApp.invokeEventListenerCallback('onDeviceReady', [\"\"]);", shadowOf(web).getLastLoadedUrl());
        Instrumentation host = InstrumentationRegistry.getInstrumentation();
        js.excuteEventListener("addEventListener", "onPause");
        Host.settle(50);
        // Pausing the activity fires the registered onPause listener with an empty argument array.
        host.callActivityOnPause(activity);
        assertEquals("javascript:NAHybridApp.invokeEventListenerCallback('onPause', []);", shadowOf(web).getLastLoadedUrl());
        host.callActivityOnResume(activity);
        // After removal, a Device call sets a fresh last-loaded URL as a baseline; the later pause
        // must not load anything over it.
        js.excuteEventListener("removeEventListener", "onPause");
        Host.call(web, "Device", "getDeviceInfo", "[]");
        String before = shadowOf(web).getLastLoadedUrl();
        host.callActivityOnPause(activity);
        Host.settle(50);
        assertEquals(before, shadowOf(web).getLastLoadedUrl());
    }
}
