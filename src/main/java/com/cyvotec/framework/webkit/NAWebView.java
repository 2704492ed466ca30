/*
 * Extends WebView to push messages from native code into the page's JavaScript by loading
 * "javascript:" URLs on the UI thread. Success, error and event methods turn their string
 * arguments into a JSON array literal and call NAHybridApp functions, while the upload result is
 * inserted as given into fnUploadComplete.
 */
package com.cyvotec.framework.webkit;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import com.cyvotec.gwwebmsgr.common.NaLog;

import org.json.JSONArray;

/**
 * NAHybridApp 라이브러리.
 *
 * Description:
 *      WebView 확장.
 */
public class NAWebView extends WebView {

    public NAWebView(Context context) {
        super(context);
        init(context, null);
    }

    public NAWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }



    private void init(Context context, AttributeSet attrs){
    }

    /**
     * Builds the JavaScript argument list: null or no params give "[]", and ("a","b") gives
     * ["a","b"], with JSONArray quoting and escaping each value.
     */
    private String convertParamsString(String...params) {
        if (params == null || params.length == 0)
            return "[]";

        final JSONArray args = new JSONArray();
        for (int i = 0; i < params.length; i++) {
            args.put(params[i]);
        }
        return args.toString();
    }

    /**
     * JS 직접 전송.
     *
     * @param jsFunction The js function.
     */
    public void sendJavascriptMessage(final String jsFunction) {
        ((Activity)getContext()).runOnUiThread(new Runnable() {
            public void run() {
                // The context is cast to Activity to reach the UI thread, so this view must be
                // created with an Activity context or the cast throws.
                loadUrl("javascript:"+jsFunction);
            }
        });
    }

    public void sendSuccessCallback(String callbackId, String... params) {
        NaLog.log(">>> sendSuccessCallback() " );

        if (callbackId == null) return;

        String paramsString = convertParamsString(params);

        NaLog.log("send (APP ==> WEB) success "+ paramsString);
        // callbackId is inserted unquoted, so the page reads it as a JavaScript expression such as
        // a number.
        sendJavascriptMessage("NAHybridApp.invokeSuccessCallback(" + callbackId + ", " + paramsString + ");");
    }

    public void sendErrorCallback(String callbackId, String... params) {
        if (callbackId == null) return;

        String paramsString = convertParamsString(params);

        NaLog.log("send (APP ==> WEB) error "+paramsString);
        sendJavascriptMessage("NAHybridApp.invokeErrorCallback(" + callbackId + ", " + paramsString + ");");
    }

    public void sendEventListenerCallback(String eventName, String... args) {
        NaLog.log( "sendEventListenerCallback ==> [ "+eventName+" ]");

        if (eventName == null) return;

        // The event name is wrapped in single quotes, so it reaches the page as a string literal.
        sendJavascriptMessage("NAHybridApp.invokeEventListenerCallback('" + eventName + "', " + convertParamsString(args) + ");");
    }

    public void sendGwUploadResult(String resultData ){
        if (resultData == null) return;
        // resultData is inserted as-is, so it must already be valid JavaScript, such as JSON text.
        sendJavascriptMessage("fnUploadComplete(" + resultData + ");");
    }

}
