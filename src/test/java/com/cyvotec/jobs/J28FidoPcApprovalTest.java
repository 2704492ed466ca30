package com.cyvotec.jobs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.webkit.WebView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.cyvotec.framework.webkit.plugins.push.NAFirebaseMessagingService;
import com.cyvotec.framework.webkit.plugins.push.PushProcessActivity;
import com.cyvotec.host.Host;
import com.cyvotec.naonpasslib.NAAppPassActivity;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.StubFido;
import stub.StubServer;

/**
 * J28: a PC login asks the phone to approve it: an FCM push with push_type FAU and fido_auth_body reaches
 * NAFirebaseMessagingService, PushProcessActivity passes it on, the user approves with the registered PIN and the app
 * answers 005 with the pushed challenge: on the native path (MainFragmentActivity.onNewIntent -> pushMsgReceived ->
 * PcAuth*) and on the web path (the page's Fido.autoLoginCheck -> FidoManager.authenticationForPC).
 */
@RunWith(RobolectricTestRunner.class)
public class J28FidoPcApprovalTest {

    @Before
    public void start() throws Exception {
        J25FidoRegisterTest.device();
    }

    @After
    public void stop() {
        Host.stopServer();
    }

    @Test
    public void webAndNativePathsApproveThePushedChallenge() throws Exception {
        WebView web = J25FidoRegisterTest.registerAtLogin(Host.launchToLogin(), false);
        // web: the page's login check finds the stored request and asks for the approval
        String token = StubFido.challenge("hong");
        push(token);
        // An empty selectedAAID leaves the choice to the approval screen, which offers the PIN.
        String cb = J25FidoRegisterTest.bridge(web, "Fido", "autoLoginCheck", "{\"selectedAAID\":\"\"}");
        approve(J25FidoRegisterTest.next(web.getContext()));
        String answer = J25FidoRegisterTest.callback(web, cb);
        assertTrue(answer, answer.contains("\\\"resultCode\\\":\\\"1\\\""));
        // The server forgets a challenge once 005 is accepted, so its absence shows that the
        // approval got through.
        assertFalse(StubFido.CHALLENGES.containsKey(token));
        // native: the next request reaches the main screen's onNewIntent -> pushMsgReceived -> PcAuth*
        Activity main = (Activity) web.getContext();
        String token2 = StubFido.challenge("hong");
        Intent toMain = push(token2);
        Instrumentation host = InstrumentationRegistry.getInstrumentation();
        // Android pauses a running activity before onNewIntent and resumes it afterwards; the same
        // order is kept here.
        host.callActivityOnPause(main);
        host.callActivityOnNewIntent(main, toMain);
        host.callActivityOnResume(main);
        approve(J25FidoRegisterTest.next(main));
        // The native path has no page callback to read, so success is judged by the server
        // consuming the challenge.
        Host.waitFor("the approval", 8000, () -> !StubFido.CHALLENGES.containsKey(token2));
    }

    /** The push delivered as Google's service does, PushProcessActivity run: the intent it starts for the main screen. */
    static Intent push(String token) throws Exception {
        // appID points at the stub's facet list, which answers only while the token is an unused
        // challenge.
        JSONObject body = new JSONObject().put("result", "0").put("token", token).put("loginIdType", "ID")
                .put("appID", StubServer.baseUrl() + "/ekp/service/openapi/IF_HAPP_FIDO_trustedFacets")
                .put("cmpId", "NAON").put("deptId", "D100").put("userId", "hong").put("empId", "E1001");
        JSONObject custom = new JSONObject().put("push_type", "FAU").put("push_mode", "FAU").put("fido_auth_body", body)
                .put("notification", new JSONObject().put("title", "PC 로그인 승인").put("body", "PC에서 로그인을 요청했습니다."));
        NAFirebaseMessagingService service = Robolectric.setupService(NAFirebaseMessagingService.class);
        // The app reads the whole payload from the single "customData" data entry, as a JSON
        // string.
        service.onMessageReceived(new RemoteMessage.Builder("sender@fcm.googleapis.com").addData("customData", custom.toString()).build());
        Host.settle(300);
        Intent started; // the service's start of PushProcessActivity, past what the login started before
        // Intents started earlier, during the login, are still queued and are skipped until the
        // start of PushProcessActivity turns up.
        do {
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (started.getComponent() == null || !started.getComponent().getClassName().equals(PushProcessActivity.class.getName()));
        PushProcessActivity process = Robolectric.buildActivity(PushProcessActivity.class, started).setup().get();
        // The intent PushProcessActivity starts, which returns to the caller for delivery to the
        // main screen.
        return shadowOf(process).getNextStartedActivity();
    }

    /** The approval screen: PIN chosen and entered. */
    static void approve(NAAppPassActivity pass) {
        // The approval screen first asks for the method; tapping "PIN" opens the PIN entry.
        Host.tap(J25FidoRegisterTest.waitText(pass, "PIN"), "PIN");
        J25FidoRegisterTest.waitText(pass, "PIN 인증");
        Host.settle(1500);
        J25FidoRegisterTest.pin(pass, J25FidoRegisterTest.PIN);
        Host.waitFor("the approval answered", 8000, pass::isFinishing);
    }
}
