/*
 * Binds one callback id to a web view, so a result can answer a JavaScript call through
 * sendSuccessCallback or sendErrorCallback.
 */
package com.cyvotec.framework.webkit;

public class NACallbackContext {
    NAWebView webView;
    String callbackId;

    public NACallbackContext(NAWebView webView, String callbackId) {
        this.webView = webView;
        this.callbackId = callbackId;
    }

    public void success(String ... result) {
        webView.sendSuccessCallback(callbackId, result);
    }

    public void error(String ... result) {
        webView.sendErrorCallback(callbackId, result);
    }
}
