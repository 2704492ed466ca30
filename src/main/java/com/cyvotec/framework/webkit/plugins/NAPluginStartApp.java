/*
 * Web-view plugin that handles the "start" action by opening another app picked by an app code
 * sent from the page. excute routes on the action name. start looks the code up in
 * ConstStore.MobileApp's package map, then on the UI thread builds a launch intent, which may be
 * replaced by one parsed from a URL scheme and pinned to the same package. If no activity
 * resolves, it opens the store page through AppLauncher and reports "not installed" to the page.
 */
package com.cyvotec.framework.webkit.plugins;

import android.app.Activity;
import android.content.Intent;

import com.cyvotec.framework.webkit.NACallbackContext;
import com.cyvotec.framework.webkit.NAWebViewEngine;
import com.cyvotec.framework.webkit.NAWebviewPlugin;
import com.cyvotec.gwwebmsgr.common.AppLauncher;
import com.cyvotec.gwwebmsgr.common.NaLog;
import com.cyvotec.gwwebmsgr.datastore.ConstStore;

import org.json.JSONArray;

/**
 * 회사 앱 실행 플러그인.
 * 앱코드(ConstStore.AppCode)의 앱이 설치되어 있으면 실행하고, 없으면 스토어 화면을 연다.
 */
public class NAPluginStartApp extends NAWebviewPlugin {
    public static final String NAME = "StartApp";

    public NAPluginStartApp(NAWebViewEngine engine) {
        super(engine);
    }

    @Override
    public void excute(String service, String action, JSONArray args, NACallbackContext callbackContext) {
        // Only the action "start" is handled; any other action name reports "not found method" and
        // launches nothing.
        if ("start".equals(action)) {
            start(args, callbackContext);
        }
        else {
            callbackContext.error("not found method");
        }
    }

    /*
        Data format : ["appCode", "url scheme"(optional)]
    */
    private void start(JSONArray args, NACallbackContext callbackContext) {
        final Activity activity = webViewEngine.activity;
        try {
            // getString(0) throws when the first element is missing, which lands in the outer
            // catch and sends the exception text as the error.
            final String appCode = args.getString(0);
            // The second element is optional; when it is absent the empty string keeps the plain
            // launch intent unchanged.
            final String urlScheme = args.optString(1, "");
            final String packageName = ConstStore.MobileApp.getPackageNameMap().get(appCode);
            NaLog.log("StartApp appCode = " + appCode + ", packageName = " + packageName);

            // An app code with no entry in the package map stops here with "not found app", before
            // any UI-thread work.
            if (packageName == null) {
                callbackContext.error("not found app");
                return;
            }

            // The lookup, launch and store fallback run on the UI thread, so their callbacks are
            // sent from this block after start has already returned.
            activity.runOnUiThread(() -> {
                Intent intent = activity.getPackageManager().getLaunchIntentForPackage(packageName);
                // The scheme is applied only when the package has a launch intent, so a scheme for
                // an app that is not installed goes straight to the store fallback.
                if (intent != null && !urlScheme.isEmpty()) {
                    try {
                        // If parseUri throws, this assignment never happens and intent keeps the
                        // plain launch intent, so a malformed scheme still opens the app.
                        intent = Intent.parseUri(urlScheme, Intent.URI_INTENT_SCHEME).setPackage(packageName);
                        // Clearing component and selector after setPackage leaves matching to the
                        // package plus the parsed action and data, so the scheme string cannot
                        // name a different component or redirect through a selector.
                        intent.setComponent(null);
                        intent.setSelector(null);
                        // Grant-URI permission flags that the parsed URI may carry are masked off,
                        // so the launch never hands the target app access to this app's content
                        // URIs.
                        intent.setFlags(intent.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                                | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                                | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
                    } catch (Exception e) {
                        NaLog.log(e.toString());
                    }
                }

                // resolveActivity gives null when nothing in the target package matches, for
                // example when the parsed action or data has no handler there; that case is
                // treated like a missing app.
                if (intent != null && intent.resolveActivity(activity.getPackageManager()) != null) {
                    // FLAG_ACTIVITY_NEW_TASK starts the other app in its own task instead of on
                    // top of this activity's stack.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(intent);
                    callbackContext.success();
                } else {
                    try {
                        // A failure to open the store is only logged; the page still receives "not
                        // installed".
                        new AppLauncher(activity).goToGooglePlay(appCode);
                    } catch (Exception e) {
                        NaLog.log(e.toString());
                    }
                    callbackContext.error("not installed");
                }
            });
        } catch (Exception e) {
            NaLog.log(e.toString());
            callbackContext.error(e.toString());
        }
    }
}
