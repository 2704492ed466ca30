/*
 * Tests the server settings screen against a local stub server that is started before each test
 * and stopped after it. The first test enters the server address and picks http. It waits for the
 * server's language list and chooses English. It then saves, confirms the dialog, and checks two
 * things: the restart intent and the values stored in PropertyDataStore. The second test tries
 * three inputs in turn: an address that cannot parse, a port with nothing listening, and https
 * against an http-only server. Each one must give the same input-error alert, with no restart and
 * no stored address.
 */
package com.cyvotec.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.cyvotec.gwwebmsgr.R;
import com.cyvotec.gwwebmsgr.datastore.PropertyDataStore;
import com.cyvotec.gwwebmsgr.ui.MainFragmentActivity;
import com.cyvotec.host.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;
import java.util.Arrays;

/** J2: the server settings screen: address, http/https, language from the server; saved, then the app restarts. */
@RunWith(RobolectricTestRunner.class)
public class J02ServerSettingsTest {

    @Before
    public void start() throws Exception {
        Host.startServer();
    }

    @After
    public void stop() {
        Host.stopServer();
    }

    /**
     * Launches the app and waits up to 15 seconds for the address row to be inflated, so callers
     * can look up views inside it.
     */
    private static MainFragmentActivity settings() {
        MainFragmentActivity activity = Host.launch();
        Host.waitFor("the server settings screen", 15000, () -> activity.findViewById(R.id.login_setting_address_include) != null);
        return activity;
    }

    /**
     * Replaces the text of the clearable field inside the address row; nothing is checked or saved
     * until save() is called.
     */
    private static void type(MainFragmentActivity activity, String address) {
        ((EditText) activity.findViewById(R.id.login_setting_address_include).findViewById(R.id.clearable_edit)).setText(address);
    }

    /**
     * The short settle after the tap lets the alert raised by saving appear before callers read
     * its message.
     */
    private static void save(MainFragmentActivity activity) {
        activity.findViewById(R.id.btn_top_right).performClick();
        Host.settle(100);
    }

    @Test
    public void savesAddressConnectionAndLanguageThenRestarts() {
        MainFragmentActivity activity = settings();
        type(activity, Host.server);
        // Tapping the radio in the connection row makes the screen contact the server, and the
        // language list only appears once the server answers, which is why the next line waits for
        // the Korean label.
        activity.findViewById(R.id.login_setting_connect_include).findViewById(R.id.btn_radio).performClick();
        Host.waitFor("the server's languages", 15000, () -> Host.screen(activity).contains("한국어"));

        View language = Host.findText(activity.getWindow().getDecorView(), "한국어");
        language.performClick();
        Host.settle(100);
        // The language dialog lists three entries in this order, so item 1 is English; the stored
        // language code "en" checked below comes from that choice.
        assertEquals(Arrays.asList("한국어", "English", "日本語"), Arrays.asList(shadowOf(Host.alert()).getItems()).stream().map(String::valueOf).collect(java.util.stream.Collectors.toList()));
        shadowOf(Host.alert()).clickOnItem(1);
        Host.settle(300);
        assertTrue(Host.screen(activity).contains("English"));

        save(activity);
        assertEquals(activity.getString(R.string.login_info_setting_save_info), Host.alertMessage());
        Host.answerAlert(DialogInterface.BUTTON_POSITIVE);

        // Started intents with no component are skipped until the one naming an activity class,
        // which must be the app's own main activity.
        Intent restart = shadowOf(activity).getNextStartedActivity();
        while (restart.getComponent() == null) {
            restart = shadowOf(activity).getNextStartedActivity();
        }
        assertEquals(MainFragmentActivity.class.getName(), restart.getComponent().getClassName());
        // The restart must carry FLAG_ACTIVITY_CLEAR_TASK, so the relaunched activity replaces the
        // existing task rather than stacking on it.
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        PropertyDataStore saved = PropertyDataStore.NC();
        assertEquals(Host.server, saved.getCompanyURL());
        // http was selected, so SSL support is stored as false.
        assertFalse(saved.isSslSupport());
        assertEquals("en", saved.getLoginSelectLangCode());
        // messenger info from the server
        assertEquals("/webmsgr/mobile/main", saved.getWebMsgrMainUrl());
        assertTrue(saved.getNativeLoginYN());
        assertEquals("702", saved.getPushServerVersion());
    }

    @Test
    public void malformedAddressClosedPortAndUnansweredHttpsAreRefused() throws Exception {
        MainFragmentActivity activity = settings();
        String refused = activity.getString(R.string.login_info_setting_save_input_error);

        type(activity, "naon soft");
        save(activity);
        assertEquals(refused, Host.alertMessage());
        Host.answerAlert(DialogInterface.BUTTON_POSITIVE);

        int closed;
        // Binding to port 0 lets the system choose a free port; when the try block closes the
        // socket, that port has no listener, so connecting to it is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        type(activity, "127.0.0.1:" + closed);
        // The pause gives the screen time to check the new address before save is tapped.
        Host.settle(1000);
        save(activity);
        assertEquals(refused, Host.alertMessage());
        Host.answerAlert(DialogInterface.BUTTON_POSITIVE);

        // the server answers over http only: https is checked anew and refused
        type(activity, Host.server);
        Host.waitFor("the server's languages", 15000, () -> Host.screen(activity).contains("한국어"));
        // Tapping the radio in the port row switches to https, and the wait ends only when the
        // Korean language label has left the screen.
        activity.findViewById(R.id.login_setting_port_include).findViewById(R.id.btn_radio).performClick();
        Host.waitFor("the https check", 15000, () -> !Host.screen(activity).contains("한국어"));
        save(activity);
        assertEquals(refused, Host.alertMessage());

        // Every started intent is drained; one with a component would be a restart, so each must
        // have none.
        for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null; ) {
            assertNull("no restart", started.getComponent());
        }
        // All three refusals left the stored company URL empty.
        assertEquals("", PropertyDataStore.NC().getCompanyURL());
    }
}
