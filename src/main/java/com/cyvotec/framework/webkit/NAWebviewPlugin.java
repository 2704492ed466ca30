/*
 * Base class for web view plugins: it holds the engine that subclasses use to reach the activity,
 * and it gives empty lifecycle, navigation and key-event hooks for them to override. The excute
 * method takes a service, action name, JSON arguments and a callback context, and does nothing
 * here. One callback can be kept pending in tempCallbackContext with tempCallbackParams, then
 * fired at most once by excuteTempCallback.
 */
package com.cyvotec.framework.webkit;

import android.view.KeyEvent;

import java.util.Map;

import org.json.JSONArray;

public class NAWebviewPlugin {
    protected NAWebViewEngine webViewEngine;

    public Map<String, Object> tempCallbackParams;
    public NACallbackContext tempCallbackContext;

    public NAWebviewPlugin(NAWebViewEngine engine) {

        this.webViewEngine = engine;
    }

    public boolean isExsitTempCallback() {
        return tempCallbackContext != null;
    }

    public void excuteTempCallback() {
        if (tempCallbackContext != null) {
            // tempCallbackParams must be set whenever tempCallbackContext is set, and success
            // fires only if its "params" entry is a string; both fields are cleared either way.
            String resultStr = (String) tempCallbackParams.get("params");
            if (resultStr != null)
                tempCallbackContext.success(resultStr);
        }

        clearTempCallback();
    }
    public void clearTempCallback() {
        tempCallbackParams = null;
        tempCallbackContext = null;
    }

    public void clearLoadTimeoutTimer() {

    }
    public boolean shouldOverrideUrlLoading(String url) {
        return false;
    }

    public void onPageStarted(String url) {

    }
    public void onPageFinishedLoading(String url) {

    }
    public void onReceivedError(int errorCode, String description, String failingUrl) {

    }

    public Boolean onDispatchKeyEvent(KeyEvent e) { return null; }

    public void onResume() {

    }
    public void onStop() {

    }
    public void onDestroy() {

    }
    public void excute(String service, String action, JSONArray args, NACallbackContext callbackContext) {

    }
}
