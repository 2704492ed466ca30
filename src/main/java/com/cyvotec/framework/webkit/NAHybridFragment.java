/*
 * Fragment base that builds one NAWebViewEngine once its activity exists. It hands that engine to
 * the web view client, chrome client, download listener and event listener manager, then
 * configures the layout's web view. Start, pause and resume are forwarded to the listener manager,
 * and onDestroy empties the plugin and listener managers. onActivityCreated creates the listener
 * manager, so it must run before those later callbacks.
 */
package com.cyvotec.framework.webkit;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;

import com.cyvotec.gwwebmsgr.R;
import com.cyvotec.oneui.components.NAView;
import com.cyvotec.oneui.datastore.ConstDefine;

public class NAHybridFragment extends NAView {
    protected NAWebViewClient webViewClient;
    protected NAWebChromeClient webChromeClient = null;
    protected NAJavaScriptInterface javaScriptInterface = null;
    public NAWebViewPluginManager pluginManager;
    public NAWebViewEventListenerManager webViewEventListenerManager;
    public NAWebViewEngine webViewEngine;
    public NAWebView webView;
    protected Activity mActivity;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // activity
        mActivity = getActivity();

        // 웹뷰
        webViewEngine = new NAWebViewEngine();
        // getView() is the view returned by onCreateView, so it must contain an NAWebView with id
        // webView.
        webView = (NAWebView) getView().findViewById( R.id.webView );
        // The same engine instance goes to every helper built below, so they all share one engine
        // state.
        webViewClient = new NAWebViewClient(mActivity, webViewEngine);
        webChromeClient = new NAWebChromeClient(mActivity, webViewEngine);
        webViewEventListenerManager = new NAWebViewEventListenerManager(webViewEngine);
        pluginManager = new NAWebViewPluginManager();

        webView.setDownloadListener(new NAWebViewDownloadListener(webViewEngine));

        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(webChromeClient);
        webView.setWebViewClient(webViewClient);
        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        webView.getSettings().setUserAgentString(ConstDefine.getWebviewUserAgent());
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setAppCacheEnabled(false);
        // A fixed text zoom of 100 percent renders page text at its unscaled size.
        webView.getSettings().setTextZoom(100);

        // setMixedContentMode exists only from API level 21, so older devices skip this step.
        if (Build.VERSION.SDK_INT >= 21) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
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
        pluginManager.removeAll();
        webViewEventListenerManager.removeAll();
        super.onDestroy();
    }


    /**
     * Returns no view here, so onActivityCreated depends on a subclass overriding this with a
     * layout holding the webView id.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

}
