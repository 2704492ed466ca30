/*
 * Runs the e-mail self-check flow under Robolectric. Each test logs in and fires the page's
 * Fido.registerCheck through the bridge, then accepts the offer dialog. It builds
 * UIEmailAuthActivity from the intent the main screen started, answers that activity's JavaScript
 * interface with a result code, and hands the result back to the main screen. Code "0" must lead
 * on to a screen showing "PIN", and code "1" must start no NAAppPassActivity.
 */
package com.cyvotec.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.cyvotec.framework.webkit.plugins.fido.UIEmailAuthActivity;
import com.cyvotec.gwwebmsgr.R;
import com.cyvotec.host.Host;
import com.cyvotec.naonpasslib.NAAppPassActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * J29: the department asks for the e-mail self-check (the page's Fido.registerCheck with bioCertRegRequiredYN, meCertRequiredYN and
 * userAuthYN): UIEmailAuthActivity loads the check page; its Fido.userAuthResult lets the registration go on
 * (NAAppPassActivity) or stops it.
 */
@RunWith(RobolectricTestRunner.class)
public class J29EmailCheckTest {

    @Before
    public void start() throws Exception {
        J25FidoRegisterTest.device();
    }

    @After
    public void stop() {
        Host.stopServer();
    }

    @Test
    public void passedCheckGoesOnToRegistration() {
        Activity main = check("0");
        J25FidoRegisterTest.waitText(J25FidoRegisterTest.next(main), "PIN");
    }

    @Test
    public void failedCheckStopsTheRegistration() {
        Activity main = check("1");
        // Waits before draining the started intents, so that starts the main screen makes after
        // the cancelled result are among those checked.
        Host.settle(1500);
        // Drains every intent the main screen started; intents with no component pass, and only an
        // explicit start of NAAppPassActivity fails the test.
        for (Intent i; (i = shadowOf(main).getNextStartedActivity()) != null; ) {
            assertTrue(i.toString(), i.getComponent() == null || !i.getComponent().getClassName().equals(NAAppPassActivity.class.getName()));
        }
    }

    /** hong logged in, the page asks to register, the user agrees, the check page answers code: the main screen. */
    static Activity check(String code) {
        WebView web = J25FidoRegisterTest.login();
        Activity main = (Activity) web.getContext();
        J25FidoRegisterTest.bridge(web, "Fido", "registerCheck", "{\"userAuthYN\":\"true\",\"meCertRequiredYN\":\"true\",\"bioCertRegRequiredYN\":\"true\"}");
        Host.waitFor("the offer to register", 5000, () -> Host.dialog() != null);
        Host.tap(Host.dialog().getWindow().getDecorView(), "예");
        // The same intent is passed to receiveResult below, so the result is delivered against the
        // request the main screen made.
        Intent intent = shadowOf(main).getNextStartedActivity();
        // setup() runs the create, start and resume steps, so the web view exists and has its URL
        // loaded before it is read.
        UIEmailAuthActivity mail = Robolectric.buildActivity(UIEmailAuthActivity.class, intent).setup().get();
        WebView page = mail.findViewById(R.id.auth_webview);
        // The check page must be asked for with the user and department of the login. Then
        // userAuthResult is called through the "JSInterface" object as the page would call it: the
        // code comes first in the argument array, followed by an empty string.
        assertTrue(shadowOf(page).getLastLoadedUrl(), shadowOf(page).getLastLoadedUrl().startsWith(
                "http://" + Host.server + "/ekp/moblview/momdm/mdmMeCert?userId=hong&deptId=D100"));
        ((UIEmailAuthActivity.JavaScriptInterface) shadowOf(page).getJavascriptInterface("JSInterface"))
                .excute("Fido", "userAuthResult", "[\"" + code + "\",\"\"]", "");
        Host.waitFor("the check's answer", 5000, mail::isFinishing);
        // "0" must end the activity with RESULT_OK, and any other code with RESULT_CANCELED.
        assertEquals(code.equals("0") ? Activity.RESULT_OK : Activity.RESULT_CANCELED, shadowOf(mail).getResultCode());
        shadowOf(main).receiveResult(intent, shadowOf(mail).getResultCode(), null);
        return main;
    }
}
