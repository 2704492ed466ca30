/*
 * Base activity that forwards start, pause and resume to webViewEventListenerManager and empties
 * the plugin and listener managers on destroy. It creates none of these objects itself, so a
 * subclass must assign them before onStart runs.
 */
package com.cyvotec.framework.webkit;

import android.app.Activity;
import android.os.Bundle;

public class NAHybridActivity extends Activity {
    protected NAWebViewClient webViewClient;
    protected NAWebChromeClient webChromeClient = null;
    protected NAJavaScriptInterface javaScriptInterface = null;
    public NAWebViewPluginManager pluginManager;
    public NAWebViewEventListenerManager webViewEventListenerManager;
    public NAWebViewEngine webViewEngine;
    public NAWebView webView;
    protected Activity mActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // activity
        mActivity = this;
    }

    @Override
    public void onStart() {
        super.onStart();
        webViewEventListenerManager.onStart();
    }

    @Override
    public void onPause() {
        super.onPause();
        webViewEventListenerManager.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        webViewEventListenerManager.onResume();
    }

    @Override
    public void onDestroy() {
        // Plugins and listeners are removed before the superclass teardown runs.
        pluginManager.removeAll();
        webViewEventListenerManager.removeAll();
        super.onDestroy();
    }
}
