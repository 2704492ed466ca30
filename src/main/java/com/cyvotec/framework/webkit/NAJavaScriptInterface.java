/*
 * Bridges calls made by page JavaScript into native code. excuteEventListener and excute post
 * their work to the main thread before touching the engine's listener or plugin manager. excute
 * wraps the web view and the page's callback id in an NACallbackContext so the plugin can answer
 * the right call. logout runs the App plugin's logout on the calling thread.
 */
package com.cyvotec.framework.webkit;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

import com.cyvotec.gwwebmsgr.common.NaLog;

public class NAJavaScriptInterface {
    Context context;
    NAWebView webView;
    protected NAWebViewEngine engine;

    public NAJavaScriptInterface(Context context, NAWebViewEngine engine) {
        this.context = context;
        this.webView = engine.webView;
        this.engine = engine;
    }

    @JavascriptInterface
    public void excuteEventListener(String action, String eventName) {
        NaLog.log("excuteEventListener()");
        NaLog.log("action = " + action + ", eventName = " + eventName);
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> {
            // Action strings other than the two handled here do nothing.
            if (action.equals("addEventListener")) {
                NAWebViewEvent event = new NAWebViewEvent();
                event.setEventName(eventName);
                engine.webViewEventListenerManager.addEventListener(eventName, event);
                // Registering onDeviceReady fires its callback at once with an empty payload.
                if (eventName.equals("onDeviceReady")) {
                    engine.webView.sendEventListenerCallback(eventName, "");
                }
            }
            else if (action.equals("removeEventListener")) {
                engine.webViewEventListenerManager.removeEventListener(eventName);
            }
        });
    }

    @JavascriptInterface
    public void excute(String service, String action, String args, String callbackId) {
        NaLog.log("excute()");
        NaLog.log(service + ", " + action + ", " + args);
        Activity activity = engine.activity;

        // Re-read from the engine so replies go to its current web view, not the one captured at
        // construction.
        this.webView = engine.webView;

        // While the activity is finishing, the call is dropped and no reply is sent.
        if(activity.isFinishing()) return;

        activity.runOnUiThread(() -> {
            try {
                NACallbackContext context = new NACallbackContext(webView, callbackId);
                engine.webViewPluginManager.excute(service, action, args, context);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    @JavascriptInterface
    public void logout() {
        try {
            // There is no page call id, so the context is built with null.
            NACallbackContext context = new NACallbackContext(webView, null);
            engine.webViewPluginManager.excute("App", "logout", "[]", context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
