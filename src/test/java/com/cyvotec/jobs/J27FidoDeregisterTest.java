/*
 * Checks that deregistering a PIN removes it on the stub server, in the keystore and in the app's
 * shared preferences, and that listing authenticators prunes local records the server no longer
 * holds. Both tests first register hong's PIN through J25FidoRegisterTest.registerAtLogin, then
 * reach either the settings screen started by the bridge or the page's bridge call itself.
 */
package com.cyvotec.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.cyvotec.framework.webkit.plugins.fido.UIConfigFido;
import com.cyvotec.gwwebmsgr.R;
import com.cyvotec.host.Host;
import com.cyvotec.naonpasslib.NAAppPassActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stub.StubFido;
import stub.keystore.AndroidKeyStoreProvider;

/**
 * J27: deregistering from the settings screen UIConfigFido (004, 005 with the PIN, 006; the local data and the key
 * removed) and the page's Fido.getRegisteredAuthenticators (009), which drops local records the server lacks.
 */
@RunWith(RobolectricTestRunner.class)
public class J27FidoDeregisterTest {

    @Before
    public void start() throws Exception {
        J25FidoRegisterTest.device();
    }

    @After
    public void stop() {
        Host.stopServer();
    }

    @Test
    public void settingsDeregistersThePin() {
        WebView web = J25FidoRegisterTest.registerAtLogin(Host.launchToLogin(), false);
        // The alias joins Host.server, E1001 and the PIN's aaID 0000#0004; after registration it
        // is present as a keystore alias.
        String key = Host.server + "E10010000#0004";
        assertTrue(AndroidKeyStoreProvider.aliases().contains(key));
        J25FidoRegisterTest.bridge(web, "Settings", "runBioSettings", "");
        // runBioSettings only starts UIConfigFido from the main activity, so the test builds the
        // screen from that started intent.
        ActivityController<UIConfigFido> settings = Robolectric.buildActivity(UIConfigFido.class,
                shadowOf((Activity) web.getContext()).getNextStartedActivity()).setup();
        TextView pin = settings.get().findViewById(R.id.btn_fido_setting_pin);
        // "해제" on the PIN button marks the PIN as registered; after deregistration it turns to
        // "등록".
        Host.waitFor("the PIN registered", 5000, () -> "해제".contentEquals(pin.getText()));
        pin.performClick();
        // Confirming with "예" starts the App Pass screen, where the PIN must be entered before the
        // server removes the key.
        Host.tap(Host.dialog().getWindow().getDecorView(), "예");
        NAAppPassActivity pass = J25FidoRegisterTest.next(settings.get());
        J25FidoRegisterTest.waitText(pass, "PIN 인증");
        Host.settle(1500);
        J25FidoRegisterTest.pin(pass, J25FidoRegisterTest.PIN);
        Host.waitFor("the deregistration", 8000, pass::isFinishing);
        // The server, the keystore and the preferences must all lose the key.
        assertTrue(StubFido.KEYS.toString(), StubFido.KEYS.isEmpty());
        assertFalse(AndroidKeyStoreProvider.aliases().contains(key));
        String local = pass.getSharedPreferences(Host.server, Context.MODE_PRIVATE).getAll().toString();
        assertFalse(local, local.contains(key));
        // The button text is only expected to change after the screen is paused and resumed.
        settings.pause().resume();
        Host.waitFor("the PIN offered again", 5000, () -> "등록".contentEquals(pin.getText()));
    }

    @Test
    public void listDropsLocalRecordsTheServerLacks() {
        WebView web = J25FidoRegisterTest.registerAtLogin(Host.launchToLogin(), false);
        // The first listing still contains the PIN authenticator with aaID 0000#0004.
        String listed = J25FidoRegisterTest.callback(web, J25FidoRegisterTest.bridge(web, "Fido", "getRegisteredAuthenticators", ""));
        assertTrue(listed, listed.contains("0000#0004") && listed.contains("PIN"));
        StubFido.KEYS.clear(); // the server's administrator removes the key
        String cb = J25FidoRegisterTest.bridge(web, "Fido", "getRegisteredAuthenticators", "");
        String empty = J25FidoRegisterTest.callback(web, cb);
        // The server now holds no key, so the page gets an empty JSON array as its success
        // argument.
        assertTrue(empty, empty.contains("invokeSuccessCallback(" + cb + ", [\"[]\"]"));
        String local = web.getContext().getSharedPreferences(Host.server, Context.MODE_PRIVATE).getAll().toString();
        // The local record with 0000#0004 was dropped because the server no longer lists it.
        assertFalse(local, local.contains("0000#0004"));
    }
}
