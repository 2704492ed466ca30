/*
 * Activity that shows a second-step authentication page in a hybrid web view. onCreate first
 * closes a duplicate instance started from the launcher. It then creates the web view engine with
 * its clients, JavaScript interface, listener manager and plugin manager, applies the web view
 * settings and registers the M2ndAuth plugin. Finally it loads a URL built from the stored company
 * domain, an optional SSL port and the certificate path. The order matters: initLayout creates the
 * objects that initWebview and initCreatePlugin use. Pressing back returns RESULT_CANCELED to the
 * caller.
 */
package com.cyvotec.gwwebmsgr.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebSettings;

import com.cyvotec.framework.webkit.NAHybridActivity;
import com.cyvotec.framework.webkit.NAJavaScriptInterface;
import com.cyvotec.framework.webkit.NAWebChromeClient;
import com.cyvotec.framework.webkit.NAWebView;
import com.cyvotec.framework.webkit.NAWebViewClient;
import com.cyvotec.framework.webkit.NAWebViewEngine;
import com.cyvotec.framework.webkit.NAWebViewEventListenerManager;
import com.cyvotec.framework.webkit.NAWebViewPluginManager;
import com.cyvotec.framework.webkit.plugins.NAPluginM2ndAuth;
import com.cyvotec.gwwebmsgr.R;
import com.cyvotec.gwwebmsgr.common.NaLog;
import com.cyvotec.oneui.datastore.ConstDefine;
import com.cyvotec.oneui.datastore.NAProperties;

public class M2ndAuthActivity extends NAHybridActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        NaLog.log("M2ndAuthActivity onCreate()");

        // If this activity is not the task root and was started from the launcher icon (MAIN
        // action with LAUNCHER category), the task already has a running instance, so this copy
        // finishes before any layout is built.
        if (!isTaskRoot()) {
            Intent intent = getIntent();
            String intentAction = intent.getAction();
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && intentAction != null && intentAction.equals(Intent.ACTION_MAIN)) {
                NaLog.log("런처 아이콘 클릭 시 이중 생성 방지");
                finish();                   // 이중 생성 방지
                return;
            }
        }

        // requestWindowFeature must run before setContentView, because the platform rejects window
        // features after the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.email_auth_webview);

        initLayout();          // 멤버 변수 생성
        initWebview();         // 웹뷰 초기화
        initCreatePlugin();    // 커스텀 플러그인 생성


        String domain = NAProperties.getUserCompanyURL();
        // A non-empty SSL port is added after a colon, so a host with port 8443 becomes host:8443.
        // An empty or null port leaves the domain unchanged.
        String serverInfo = TextUtils.isEmpty(NAProperties.getUserSslPort())
                ? domain : (domain + ":" + NAProperties.getUserSslPort());
        // The scheme depends only on the SSL support flag, not on whether a port is set.
        String httpType = (NAProperties.getUserSslSupport() ?
                "https://" : "http://");
        String secuCertURL = NAProperties.getSecuCertURL();
        // The three parts are joined with no separator, so the stored certificate path must begin
        // with a slash to form a valid URL.
        String url = String.format("%s%s%s", httpType, serverInfo, secuCertURL);

        NaLog.log(">>> url = " + url);

        webView.loadUrl( url );


    }


    /**
     * @desc 멤버변수 생성 및 초기화
     * @function
     */
    private void initLayout() {

        // 변수 개체 생성
        webView             = (NAWebView)findViewById(R.id.auth_webview);
        // The engine is created first because the two clients and the JavaScript interface each
        // take it in their constructors. init then binds all of them to the web view.
        webViewEngine       = new NAWebViewEngine();
        webViewClient       = new NAWebViewClient(mActivity, webViewEngine);
        webChromeClient     = new NAWebChromeClient(mActivity, webViewEngine);
        javaScriptInterface = new M2ndAuthJavaScriptInterface(mActivity, webViewEngine);

        webViewEventListenerManager = new NAWebViewEventListenerManager(webViewEngine);
        pluginManager = new NAWebViewPluginManager();
        webViewEngine.init(webView, webViewClient, webChromeClient, javaScriptInterface);
        // These references are stored on the engine after init, so the engine can reach the
        // listener manager, the plugin manager and the activity later.
        webViewEngine.webViewEventListenerManager = webViewEventListenerManager;
        webViewEngine.webViewPluginManager = pluginManager;
        webViewEngine.activity = mActivity;


    }

    /**
     * @desc 웹뷰 초기화 - 웹뷰 설정
     * @function
     */
    public void initWebview() {

        NaLog.log("M2ndAuthActivity initWebview()");

        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(webChromeClient);
        // Page scripts reach javaScriptInterface under the name JSInterface.
        webView.addJavascriptInterface(javaScriptInterface, "JSInterface");

        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setUserAgentString(ConstDefine.getWebviewUserAgent());

        // Text zoom is fixed at 100 percent so the system font size setting does not rescale the
        // page.
        webView.getSettings().setTextZoom(100);

        // 혼합 콘텐츠(HTTP, HTTPS)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // HTTP resources inside an HTTPS page are blocked. This setting only exists from API
            // 21 onward.
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

    }


    /**
     * @desc 커스텀 플러그인 생성
     * @function
     */
    private void initCreatePlugin(){
        // The page uses the name M2ndAuth to address this plugin through the plugin manager.
        pluginManager.addPlugin("M2ndAuth", new NAPluginM2ndAuth(webViewEngine));
    }


    /**
     * @desc Activity 생명주기(종료)
     * @function
     */
    @Override
    public void onDestroy() {
        NaLog.log("M2ndAuthActivity onDestroy()");

        if (webView != null) {
            // The web view is removed from its parent before it is destroyed, so the layout no
            // longer holds it. clearCache(true) also deletes the cached files on disk.
            ViewGroup parentViewGroup = (ViewGroup) webView.getParent();
            if (parentViewGroup != null) {
                parentViewGroup.removeView(webView);
            }
            webView.clearCache(true);
            webView.destroy();
            webView = null;
        }

        super.onDestroy();
    }


    /**
     * @desc 하드웨어 버튼 클릭 이벤트
     * @function
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK)) { // 뒤로가기 버튼이 눌러졌을 때의 구현 부분입니다.
            NaLog.log("M2ndAuthActivity onKeyDown");

            // Back always cancels: the caller receives RESULT_CANCELED, and the page history is
            // never navigated back.
            setResult(RESULT_CANCELED);

            finish();

            return true;
        }

        return super.onKeyDown(keyCode, event);
    }


    /**
     * @desc Activity Finish() 사용 시 애니메이션 적용
     * @function
     */
    @Override
    public void finish() {
        super.finish();
        // Runs after super.finish so the push-down animation replaces the default exit transition.
        // Every finish call uses it, including the back key and the duplicate-launch check.
        overridePendingTransition(R.anim.push_down_in, R.anim.push_down_out);
    }


    /**
     * Adds no methods to the base interface. It is the object that page scripts see as
     * JSInterface.
     */
    public class M2ndAuthJavaScriptInterface extends NAJavaScriptInterface {

        public M2ndAuthJavaScriptInterface(Context _context, NAWebViewEngine _webViewEngine) {
            super(_context, _webViewEngine);
        }

    }

}
