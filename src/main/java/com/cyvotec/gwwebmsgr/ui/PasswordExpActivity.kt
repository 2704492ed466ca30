/*
 * Shows a password-change web page inside a hybrid web view and closes itself only when that page
 * asks it to. On creation it builds the web view engine, clients, JavaScript interface and plugin
 * manager, then sets up the view, registers plugins and loads a URL built from the current user's
 * language, id and company. The page calls onWindowClose through the JavaScript bridge, which
 * finishes the activity with a slide-down transition. On destruction, the web view is detached,
 * its cache is cleared and it is destroyed.
 */
package com.cyvotec.gwwebmsgr.ui

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.webkit.JavascriptInterface
import android.webkit.WebSettings
import com.cyvotec.framework.webkit.NAHybridActivity
import com.cyvotec.framework.webkit.NAJavaScriptInterface
import com.cyvotec.framework.webkit.NAWebChromeClient
import com.cyvotec.framework.webkit.NAWebView
import com.cyvotec.framework.webkit.NAWebViewClient
import com.cyvotec.framework.webkit.NAWebViewEngine
import com.cyvotec.framework.webkit.NAWebViewEventListenerManager
import com.cyvotec.framework.webkit.NAWebViewPluginManager
import com.cyvotec.framework.webkit.plugins.NAPluginApp
import com.cyvotec.framework.webkit.plugins.NAPluginM2ndAuth
import com.cyvotec.gwwebmsgr.R
import com.cyvotec.gwwebmsgr.common.NaLog
import com.cyvotec.oneui.datastore.ConstDefine
import com.cyvotec.oneui.datastore.NADataStore
import com.cyvotec.oneui.datastore.NAProperties

class PasswordExpActivity : NAHybridActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        NaLog.log("PasswordExpActivity onCreate()")

        if (!isTaskRoot) {
            val intent = intent
            val intentAction = intent.action
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && intentAction != null && intentAction == Intent.ACTION_MAIN) {
                // Android launched another instance of the root activity into an existing task
                // so just quietly finish and go away, dropping the user back into the activity
                // at the top of the stack (ie. the last state of this task)
                finish()
                return
            }
        }

        // The window feature must be requested before setContentView, or Android throws an
        // AndroidRuntimeException.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.email_auth_webview)

        // The order matters: initLayout creates the engine, clients and plugin manager that
        // initWebview and initCreatePlugin dereference with !!.
        initLayout()
        initWebview()
        initCreatePlugin()

        val currLanguage = NAProperties.shared.currLanguage
        val userId = NAProperties.shared.userId
        // If the department is not found, cmpId becomes an empty string and the URL is still
        // loaded with an empty cmpId parameter.
        val cmpId = NADataStore.findDepartment(NAProperties.shared.deptId)?.cmpId ?: ""
        val userCompanyMobileURL = ConstDefine.getDomain(NAProperties.shared.userCompanyMobileURL)
        // For example, langCd ko, userId u1 and cmpId c1 produce the domain followed by the
        // changePassword path and ?langCd=ko&userId=u1&cmpId=c1.
        val url = userCompanyMobileURL +
                "/ekp/moblview/openapi/IF_HAPP_010_changePassword?langCd=$currLanguage&userId=$userId&cmpId=$cmpId"

        NaLog.log("password url = $url")
        this.webView!!.loadUrl(url)
    }

    private fun initLayout() {
        // Initialize our web view engine.
        webView = findViewById<View>(R.id.auth_webview) as NAWebView
        webViewEngine = NAWebViewEngine()
        webViewClient = NAWebViewClient(mActivity, webViewEngine)
        webChromeClient = NAWebChromeClient(mActivity, webViewEngine)
        // Because this is the inner class, its onWindowClose can finish this activity directly.
        javaScriptInterface = PasswordJavaScriptInterface(mActivity, webViewEngine)
        webViewEventListenerManager = NAWebViewEventListenerManager(webViewEngine)// NAWebViewEventListener에 대한 변수 초기화
        pluginManager = NAWebViewPluginManager()
        // The engine receives the same client and interface objects that initWebview later
        // attaches to the view itself.
        webViewEngine.init(
            webView,
            webViewClient,
            webChromeClient,
            javaScriptInterface
        ) // 웹뷰 엔진 초기화

        webViewEngine.webViewEventListenerManager = webViewEventListenerManager // 웹뷰의 이벤트 리스너 설정
        webViewEngine.webViewPluginManager = pluginManager // 웹뷰의 플러그인 매니저 설정
        webViewEngine.activity = mActivity // 웹뷰를 구동중인 액티비티 설정
    }

    fun initWebview() {
        NaLog.log("PasswordExpActivity initWebview()")
        webView!!.webViewClient = webViewClient
        webView!!.webChromeClient = webChromeClient
        // Page scripts reach onWindowClose through the name JSInterface.
        webView!!.addJavascriptInterface(javaScriptInterface, "JSInterface")
        webView!!.settings.cacheMode = WebSettings.LOAD_NO_CACHE
        webView!!.settings.domStorageEnabled = true
        webView!!.settings.javaScriptEnabled = true
        webView!!.settings.userAgentString = ConstDefine.webviewUserAgent
        webView!!.settings.textZoom = 100 // zoom 설정

        // mixedContentMode exists only from API 21 on, so older devices keep their default
        // behaviour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView!!.settings.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
        }
    }

    private fun initCreatePlugin() {
        // 웹뷰에서 사용되어질 플러그인 초기화
        pluginManager!!.addPlugin("App", NAPluginApp(webViewEngine!!))
        pluginManager!!.addPlugin("M2ndAuth", NAPluginM2ndAuth(webViewEngine!!))
    }

    override fun onDestroy() {
        NaLog.log("PasswordExpActivity onDestroy()")
        if (webView != null) {
            // The view is removed from its parent before destroy so that it no longer belongs to
            // the layout while it is torn down.
            val parent = webView!!.parent as ViewGroup
            parent.removeView(webView!!) //웹뷰의 부모가 되는 ViewGroup에서 자식은 제거해준다
            webView!!.clearCache(true) //캐시를 지움
            webView!!.destroy()
            // Nulling the field makes a repeated onDestroy skip this block.
            webView = null
        }
        super.onDestroy()
    }

    override fun finish() {
        super.finish()
        // Calling this after super.finish applies the push-down animations to every close,
        // including the one from onWindowClose.
        overridePendingTransition(R.anim.push_down_in, R.anim.push_down_out)
    }

    /**
     * JavaScript Interface Class
     */
    inner class PasswordJavaScriptInterface(context: Context, engine: NAWebViewEngine) :
        NAJavaScriptInterface(context, engine) {
        /**
         * Without this annotation, the method is not visible to page JavaScript on API 17 and
         * above.
         */
        @JavascriptInterface
        fun onWindowClose() {
            NaLog.log("onWindowClose()")
            this@PasswordExpActivity.finish() // 현재 창 끝내기(webView창 포함)
        }
    }

    /**
     * Because super is not called, the back key never closes this screen.
     */
    override fun onBackPressed() {
        // Back key is ignored; the page closes itself through onWindowClose()
    }
}
