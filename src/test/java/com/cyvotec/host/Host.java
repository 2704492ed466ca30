package com.cyvotec.host;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.content.DialogInterface;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.cyvotec.framework.webkit.NAJavaScriptInterface;
import com.cyvotec.framework.webkit.NAWebView;
import com.cyvotec.gwwebmsgr.R;
import com.cyvotec.naonpasslib.fido.ui.NAPassDialog;
import com.cyvotec.oneui.components.CEditText;

import com.cyvotec.gwwebmsgr.ui.MainFragmentActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import stub.StubServer;
import stub.keystore.AndroidKeyStoreProvider;

/**
 * Plays the Android host for the tests and the start: starts the replacement server (stubs/), registers the
 * software "AndroidKeyStore", launches the app by its launcher intent, answers the permission dialog, runs the
 * main looper while the app's background threads work, and reads or taps what the screen holds.
 */
public final class Host {
    /** the server address a user types in the app's settings: 127.0.0.1:port of the replacement server */
    public static String server;

    private Host() {
    }

    /**
     * Call this before launch(): the address and the software key store must be in place before
     * the app starts.
     */
    public static void startServer() throws java.io.IOException {
        StubServer.start();
        server = StubServer.host();
        AndroidKeyStoreProvider.install();
    }

    public static void stopServer() {
        StubServer.stop();
    }

    public static Intent launcherIntent() {
        // The explicit package and class match what the launcher sends, so startup takes the
        // launcher path.
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.cyvotec.gwwebmsgr", MainFragmentActivity.class.getName());
    }

    /** Launches MainFragmentActivity as Android does from the launcher, and grants what it asks for. */
    public static MainFragmentActivity launch() {
        return launch(launcherIntent());
    }

    public static MainFragmentActivity launch(Intent intent) {
        // setup() drives the activity through create, start and resume until it is visible, so the
        // screen exists before permissions are answered.
        ActivityController<MainFragmentActivity> controller = Robolectric.buildActivity(MainFragmentActivity.class, intent).setup();
        MainFragmentActivity activity = controller.get();
        answerPermissions(activity);
        return activity;
    }

    /**
     * J2 as a user does it on the server settings screen: types this server's address, picks HTTP, waits for the
     * languages the server offers, saves and confirms; the app restarts itself and the new activity is returned.
     */
    public static MainFragmentActivity saveServerSettings(MainFragmentActivity activity) {
        waitFor("the server settings screen", 20000, () -> activity.findViewById(R.id.login_setting_address_include) != null);
        View address = activity.findViewById(R.id.login_setting_address_include);
        ((EditText) address.findViewById(R.id.clearable_edit)).setText(server);
        activity.findViewById(R.id.login_setting_connect_include).findViewById(R.id.btn_radio).performClick();
        waitFor("the server's languages", 20000, () -> screen(activity).contains("한국어"));
        settle(300);
        // The top-right button saves; its confirmation alert is answered with OK below.
        activity.findViewById(R.id.btn_top_right).performClick();
        settle(100);
        answerAlert(DialogInterface.BUTTON_POSITIVE);
        Intent restart = shadowOf(activity).getNextStartedActivity();
        while (restart != null && restart.getComponent() == null) { // the permission dialog's intents come first
            restart = shadowOf(activity).getNextStartedActivity();
        }
        assertNotNull("the app did not restart", restart);
        return launch(restart);
    }

    /** From a first run (nothing saved) to the login screen: launch, server settings, restart, shortcut offer declined. */
    public static MainFragmentActivity launchToLogin() {
        MainFragmentActivity activity = saveServerSettings(launch());
        // The shortcut offer shows as an alert over the login screen; the wait needs both.
        waitFor("the login screen", 20000, () -> activity.findViewById(R.id.login_btn) != null && alert() != null);
        // Declines the shortcut offer.
        answerAlert(DialogInterface.BUTTON_NEGATIVE);
        // the login screen checks the network a second after it shows, then shows its form: a user types after that
        waitFor("the login form", 20000, () -> activity.findViewById(R.id.LLLoginFormMain).getVisibility() == View.VISIBLE);
        return activity;
    }

    /**
     * J3 as a user does it on the login screen: ID, then the password field (the departments load), password, login;
     * the offer to register biometrics is declined. Returns the main web view once it loads the messenger page.
     */
    public static WebView login(MainFragmentActivity activity, String id, String password) {
        CEditText idField = activity.findViewById(R.id.login_id);
        CEditText pwField = activity.findViewById(R.id.login_pw);
        idField.setText(id);
        // Moving focus to the password field is what loads the departments for the typed ID.
        pwField.getEditText().requestFocus();
        waitFor("the user's departments", 20000, () -> activity.findViewById(R.id.login_affiliates).getVisibility() == View.VISIBLE);
        pwField.setText(password);
        activity.findViewById(R.id.login_btn).performClick();
        waitFor("the biometrics offer", 20000, () -> dialog() instanceof NAPassDialog);
        // dialog() is read again for each tap, so the second text is looked for on whatever dialog
        // shows after the first tap.
        tap(dialog().getWindow().getDecorView(), "아니오");
        tap(dialog().getWindow().getDecorView(), "확인");
        return mainWebView(activity);
    }

    /**
     * Shared by every call in the run; only its uniqueness matters.
     */
    private static int callbackId;

    /** The page calls JSInterface.excute(service, action, args, id); returns the answer loaded back, "Success [...]" / "Error [...]". */
    public static String call(WebView web, String service, String action, String args) {
        // A fresh id per call keeps one call's Callback(id, ...) from matching another's answer.
        String id = String.valueOf(++callbackId);
        ((NAJavaScriptInterface) shadowOf(web).getJavascriptInterface("JSInterface")).excute(service, action, args, id);
        // Lets the answer load before the last URL is read.
        settle(50);
        // Example: a last URL of javascript:NAHybridApp.invokeSuccessCallback(3, [x]); with id 3
        // becomes "Success [x]".
        return shadowOf(web).getLastLoadedUrl().replace("javascript:NAHybridApp.invoke", "").replace("Callback(" + id + ", ", " ").replace(");", "");
    }

    /** The web view of MainWebviewFragment, once it has loaded a page. */
    public static WebView mainWebView(MainFragmentActivity activity) {
        waitFor("the main web view", 20000, () -> {
            WebView web = find(activity.getWindow().getDecorView(), NAWebView.class);
            return web != null && shadowOf(web).getLastLoadedUrl() != null;
        });
        return find(activity.getWindow().getDecorView(), NAWebView.class);
    }

    /** The permission dialog: grants each set the activity asks for, as a user tapping "allow". */
    public static void answerPermissions(Activity activity) {
        ShadowActivity.PermissionsRequest last = null;
        // At most five rounds, since each grant may lead the activity to ask for another set.
        for (int round = 0; round < 5; round++) {
            settle(300);
            ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
            // Stops when nothing was asked or the last request is the one already answered, so no
            // set is granted twice.
            if (request == null || request == last) {
                return;
            }
            last = request;
            shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
            // A new int array is all zeros, and PERMISSION_GRANTED is 0, so every permission reads
            // as granted.
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[request.requestedPermissions.length]);
        }
    }

    /**
     * Lets about ms milliseconds pass: the main looper's clock moves on with the wall clock (delayed posts run),
     * while the app's background threads (HTTP, tasks) work.
     */
    public static void settle(long ms) {
        // Steps of 20 ms keep the looper clock in step with the wall clock, so background threads
        // get real time; e.g. settle(100) runs five steps, about 100 ms.
        for (long passed = 0; passed < ms; passed += 20) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        // A final idle runs whatever the last step posted for now.
        ShadowLooper.idleMainLooper();
    }

    /** Runs the looper until the condition holds (fails the test after timeoutMs). */
    public static void waitFor(String what, long timeoutMs, BooleanSupplier condition) {
        // The timeout is measured on the wall clock; each failed check is followed by a 50 ms
        // settle.
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.getAsBoolean()) {
            // Asserted only after the condition fails, so a condition that already holds never
            // times out.
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            settle(50);
        }
    }

    /** The texts of the visible TextViews (buttons and fields included) under root, in tree order. */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        // An invisible view hides its whole subtree, so its children are not visited.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        // Views with empty text are left out.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    public static List<String> screen(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    /** The first view of this class under root (depth first), or null. */
    public static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The visible view showing exactly this text, or null. */
    public static View findText(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        // contentEquals compares the whole text, spanned text included; a partial match does not
        // count.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the visible view showing this text (the test fails when it is not on screen). */
    public static void tap(View root, String text) {
        View view = findText(root, text);
        assertNotNull("no \"" + text + "\" on screen: " + texts(root), view);
        view.performClick();
        settle(100);
    }

    /** The newest platform alert dialog still showing, or null. */
    public static AlertDialog alert() {
        // A dismissed latest alert counts as none, even if an older one is still showing.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** The message of the showing alert ("" when none). */
    public static String alertMessage() {
        AlertDialog dialog = alert();
        return dialog == null ? "" : String.valueOf(shadowOf(dialog).getMessage());
    }

    /** Taps a button (DialogInterface.BUTTON_POSITIVE/NEGATIVE/NEUTRAL) of the showing alert. */
    public static void answerAlert(int which) {
        AlertDialog dialog = alert();
        assertNotNull("no alert showing", dialog);
        // The alert must have that button; the settle afterwards lets its click handler finish.
        dialog.getButton(which).performClick();
        settle(100);
    }

    /** The newest dialog of any kind still showing, or null. */
    public static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }
}
