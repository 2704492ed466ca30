package com.cyvotec.jobs;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;

import com.cyvotec.framework.webkit.NAJavaScriptInterface;
import com.cyvotec.gwwebmsgr.R;
import com.cyvotec.gwwebmsgr.ui.MainFragmentActivity;
import com.cyvotec.host.Host;
import com.cyvotec.naonpasslib.fido.ui.NAPassDialog;
import com.cyvotec.oneui.components.CEditText;

/** What a user and the web page do on the way through J1-J6 (shared by the J01-J06 tests). */
final class StartFlow {
    private StartFlow() {
    }

    /** On the login screen: ID, then the password field (the departments load), password, the auto-login box. */
    static void typeLogin(MainFragmentActivity activity, String id, String password, boolean autoLogin) {
        CEditText idField = activity.findViewById(R.id.login_id);
        CEditText pwField = activity.findViewById(R.id.login_pw);
        // Moving focus from the ID field to the password field is what loads the user's
        // departments; the password is typed only after they show.
        idField.getEditText().requestFocus();
        idField.setText(id);
        pwField.getEditText().requestFocus();
        Host.waitFor("the user's departments", 15000, () -> activity.findViewById(R.id.login_affiliates).getVisibility() == View.VISIBLE);
        pwField.setText(password);
        if (autoLogin) {
            activity.findViewById(R.id.login_autologin_checkbox).performClick();
        }
    }

    /** Taps the login button and declines the offer to register biometrics (when it comes). */
    static WebView logIn(MainFragmentActivity activity) {
        activity.findViewById(R.id.login_btn).performClick();
        return toMain(activity);
    }

    /** The login goes on to the main web view (the offer to register biometrics declined when it comes). */
    static WebView toMain(MainFragmentActivity activity) {
        // Either outcome can come first, so the wait accepts both.
        Host.waitFor("the main web view or the biometrics offer", 15000,
                () -> Host.dialog() instanceof NAPassDialog || mainLoaded(activity));
        if (Host.dialog() instanceof NAPassDialog) {
            // Declining takes two taps: "아니오" on the offer, then "확인" on the dialog that follows.
            Host.tap(Host.dialog().getWindow().getDecorView(), "아니오");
            Host.tap(Host.dialog().getWindow().getDecorView(), "확인");
        }
        return Host.mainWebView(activity);
    }

    static boolean mainLoaded(Activity activity) {
        // The app's own web view class; it is null until the main screen has built it.
        WebView web = Host.find(activity.getWindow().getDecorView(), com.cyvotec.framework.webkit.NAWebView.class);
        // A web view counts as loaded only once a URL has been requested on it.
        return web != null && shadowOf(web).getLastLoadedUrl() != null;
    }

    /** The login form is on screen (not the launcher logo). */
    static boolean loginForm(Activity activity) {
        View form = activity.findViewById(R.id.LLLoginFormMain);
        return form != null && form.getVisibility() == View.VISIBLE;
    }

    /** The page's bridge: the object the app registered as "JSInterface" on this web view. */
    static NAJavaScriptInterface bridge(WebView web) {
        Object iface = shadowOf(web).getJavascriptInterface("JSInterface");
        assertNotNull("no JSInterface on the web view", iface);
        return (NAJavaScriptInterface) iface;
    }

    /** The page calls JSInterface.excute(service, action, args, callbackId). */
    static void page(WebView web, String service, String action, String args) {
        // Every call uses the same callback id "cb1", and the short settle lets the bridge's work
        // finish before the caller checks.
        bridge(web).excute(service, action, args, "cb1");
        Host.settle(200);
    }
}
