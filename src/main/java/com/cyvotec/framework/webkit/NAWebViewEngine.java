package com.cyvotec.framework.webkit;

import android.app.Activity;
import android.util.Log;
import android.view.KeyEvent;

public class NAWebViewEngine {

    public NAWebViewClient webViewClient;
    public NAWebChromeClient webChromeClient = null;
    public NAJavaScriptInterface javaScriptInterface = null;
    public NAWebView webView;
    public NAWebViewPluginManager webViewPluginManager = null;
    public NAWebViewEventListenerManager webViewEventListenerManager;

    public NAWebViewEngine.Client client;

    public Activity activity;
    public NAPluginDelegate delegate = null;

    public void init(NAWebView naWebView, NAWebViewClient naWebViewClient, NAWebChromeClient chromeClient, NAJavaScriptInterface javaScriptInterface){
        this.webView = naWebView;
        this.webViewClient = naWebViewClient;
        this.webChromeClient = chromeClient;
        this.javaScriptInterface = javaScriptInterface;

        this.client = new EnginClient();
    }

    @Override
    public String toString() {
        return "NAWebViewEngine{" +
                "webViewClient=" + webViewClient +
                ", webChromeClient=" + webChromeClient +
                ", javaScriptInterface=" + javaScriptInterface +
                ", webView=" + webView +
                ", webViewPluginManager=" + webViewPluginManager +
                ", webViewEventListenerManager=" + webViewEventListenerManager +
                ", client=" + client +
                ", activity=" + activity +
                ", delegate=" + delegate +
                '}';
    }

    public interface Client {

        /**
         * Notification to the client that the page started to load
         *
         * @param url
         */
        void onPageStarted(String url);
        /**
         * Notification to the client that the page finished loading
         */
        void onPageFinishedLoading(String url);
        /**
         * Dispatch key events to client
         *
         * @param keyEvent
         * @return  true if client will handle the key event,
         *          false if the engine should handle the key event,
         *          null if the default action should be taken (pass to WebView)
         */
        Boolean onDispatchKeyEvent(KeyEvent keyEvent);
        /**
         * Notification to the client that an error has been received by the WebView
         *
         * @param errorCode
         * @param description
         * @param failingUrl
         */
        void onReceivedError(int errorCode, String description, String failingUrl);
        /**
         * Notify the webview client that a custom scheme url has been called.
         *
         * @param newUrl
         * @return true if the url has been handled on the client side
         */
        boolean shouldOverrideUrlLoading(String newUrl);

        /**
         * Notification to clear the load timeout timer of the client.
         * The client can use this signal to cancel any load timeout timer is has in place.
         */
        void clearLoadTimeoutTimer();
    }

    class EnginClient implements NAWebViewEngine.Client{

        final String Tag = NAWebViewEngine.EnginClient.class.getSimpleName();

        public EnginClient(){}

        @Override
        public void onPageStarted(String url) {

        }

        @Override
        public void onPageFinishedLoading(String url) {
        }

        @Override
        public Boolean onDispatchKeyEvent(KeyEvent keyEvent) {
            return null;
        }

        @Override
        public void onReceivedError(int errorCode, String description, String failingUrl) {

        }
        @Override
        public boolean shouldOverrideUrlLoading(String newUrl) {
            Log.d(Tag, "shouldOverrideUrlLoading ==> " + newUrl);
            return false;
        }

        @Override
        public void clearLoadTimeoutTimer() {

        }
    }
}
