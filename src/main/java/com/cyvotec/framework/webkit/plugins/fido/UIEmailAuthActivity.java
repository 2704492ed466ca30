/*
 * Loads the server's email verification page in a WebView and reports the outcome as the activity
 * result, which UIConfigFido reads in onActivityResult. initWebview builds the page URL from the
 * signed-in identity and registers a JavaScript bridge. The page answers by calling excute with
 * sender Fido and callback userAuthResult. The code in that call's JSON decides RESULT_OK or
 * RESULT_CANCELED before the activity finishes, and the back key always cancels.
 */
package com.cyvotec.framework.webkit.plugins.fido;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cyvotec.framework.webkit.NAWebView;
import com.cyvotec.gwwebmsgr.R;
import com.cyvotec.gwwebmsgr.common.NaLog;
import com.cyvotec.gwwebmsgr.datastore.DataStore;
import com.cyvotec.gwwebmsgr.datastore.PropertyDataStore;
import com.cyvotec.oneui.datastore.ConstDefine;
import com.cyvotec.oneui.datastore.NAProperties;
import com.cyvotec.oneui.dialog.NewAlertDialogBuilder;

import java.util.Random;

import org.json.JSONArray;

public class UIEmailAuthActivity extends Activity
{
    NAWebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        NaLog.log("UIEmailAuthWebview onCreate()");
        // When launched from the launcher icon while other activities already sit below it in the
        // task, this instance finishes before any layout or WebView is created.
        if (!isTaskRoot())
        {
            final Intent intent = getIntent();
            final String intentAction = intent.getAction();

            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && intentAction != null && intentAction.equals(Intent.ACTION_MAIN))
            {
                NaLog.log("런처 아이콘 클릭 시 이중 생성 방지");
                finish();
                return;
            }
        }

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.email_auth_webview);

        initWebview();
    }

    public void initWebview()
    {
        NaLog.log("UIEmailAuthWebview initWebview()");

        webView = (NAWebView) findViewById(R.id.auth_webview);
        webView.setWebViewClient(new EmailAuthWebViewClient());
        webView.setWebChromeClient(new EmailAuthWebChromeClient());

        // The page reaches excute under the name JSInterface, which only works with JavaScript
        // enabled.
        webView.addJavascriptInterface(new JavaScriptInterface(), "JSInterface");
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setUserAgentString(ConstDefine.getWebviewUserAgent());
        webView.getSettings().setTextZoom(100);
        // Mixed content mode exists from API 21 onward; on those versions insecure resources
        // inside the page are blocked.
        if (Build.VERSION.SDK_INT >= 21)
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);

        String url;

        boolean isNativeLogin = PropertyDataStore.NC().getNativeLoginYN();

        String companyUrl;
        String protocol;
        String port;
        String userId;
        String deptId;
        String lang;

        // Native login takes host, SSL flag, identity, language and port from NAProperties. There
        // an empty port yields no suffix, while port 443 yields ":443". Otherwise the stored
        // properties are used and the port comes from DataStore.URL after UpdateHttpAndPort.
        if (isNativeLogin)
        {
            companyUrl = NAProperties.getUserCompanyURL();
            protocol = NAProperties.getUserSslSupport() ? "https://" : "http://";
            userId = NAProperties.getUserId();
            deptId = NAProperties.getDeptId();
            lang = NAProperties.getCurrLanguage();
            port = TextUtils.isEmpty(NAProperties.getUserSslPort()) ? "" : ":" + NAProperties.getUserSslPort();
        }
        else
        {
            companyUrl = PropertyDataStore.NC().getUserCompanyURL();
            protocol = PropertyDataStore.NC().isUserSslSupport() ? "https://" : "http://";
            userId = PropertyDataStore.NC().getUserIdEnc();
            deptId = PropertyDataStore.NC().getDeptID();
            lang = PropertyDataStore.NC().getLoginSelectLangCode();

            DataStore.URL.UpdateHttpAndPort();
            port = DataStore.URL.Port;
        }

        // A fresh random long is sent as ran, so each load requests a different URL.
        long ran = new Random().nextLong();

        url = String.format("%s%s/ekp/moblview/momdm/mdmMeCert?userId=%s&deptId=%s&lang=%s&appCode=%s&ran=%d", protocol, companyUrl + port, userId, deptId, lang, "GWMSGR", ran);

        NaLog.log(">>> url = " + url);

        webView.loadUrl(url);
    }

    @Override
    public void onDestroy()
    {
        NaLog.log("UIEmailAuthWebview onDestroy()");

        // The WebView is removed from its parent, its cache cleared and then destroyed, all before
        // super.onDestroy; the field is nulled so nothing reuses it.
        if (webView != null)
        {
            ViewGroup parent = (ViewGroup) webView.getParent();
            if (parent != null)
            {
                parent.removeView(webView);
            }
            webView.clearCache(true);
            webView.destroy();
            webView = null;
        }

        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back always reports RESULT_CANCELED, which UIConfigFido treats as a failed check.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            NaLog.log("UIEmailAuthWebview onKeyDown");
            setResult(RESULT_CANCELED);
            finish();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    public class JavaScriptInterface
    {
        @JavascriptInterface
        public void excute(final String a_SenderId, final String a_CallBack, final String a_Json, final String a_ErrMsg)
        {
            NaLog.log(a_CallBack + ", " + a_Json);

            // JavascriptInterface methods run on a WebView background thread, so the work is
            // posted to the main looper, where setResult and finish run. Calls with any other
            // sender or callback are ignored.
            Handler mHandler = new Handler(Looper.getMainLooper());
            mHandler.post(() -> {
                if (a_SenderId.equals("Fido"))
                {
                    if (a_CallBack.equals("userAuthResult"))
                    {
                        userAuthResult(a_Json, a_ErrMsg);
                    }
                }
            });
        }

        private void userAuthResult(String a_Json, String a_Message)
        {
            try
            {
                // Expects a JSON array with the code first and the message second. For example,
                // ["0","done"] gives RESULT_OK and ["1","x"] gives RESULT_CANCELED. Malformed JSON
                // or fewer than two elements throws; the exception is only printed and the
                // activity stays open.
                JSONArray valueArray = new JSONArray(a_Json);
                String code = valueArray.getString(0);
                String message = valueArray.getString(1);

                NaLog.log(">>> code = " + code + ", message = " + message);

                // "0" 이면 인증 성공
                if ("0".equals(code))
                {
                    setResult(RESULT_OK);
                }
                else
                {
                    setResult(RESULT_CANCELED);
                }

                finish();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    class EmailAuthWebViewClient extends WebViewClient
    {
    }

    class EmailAuthWebChromeClient extends WebChromeClient
    {
        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result)
        {
            NaLog.log("UIMain WebChromeClient onJsAlert()");

            Context context = view.getContext();
            NewAlertDialogBuilder alertDialogBuilder = new NewAlertDialogBuilder(context);
            // Returning true means the app shows its own dialog. The single non-cancelable OK
            // button confirms the JsResult the page is waiting on.
            alertDialogBuilder.setTitle(getString(R.string.Information)).setMessage(message).setPositiveButton(R.string.Ok, (dialog, which) -> result.confirm()).setCancelable(false).create().show();

            return true;
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, JsResult result)
        {
            NaLog.log("UIMain WebChromeClient onJsConfirm()");

            Context context = view.getContext();

            NewAlertDialogBuilder alertDialogBuilder = new NewAlertDialogBuilder(context);
            // Yes confirms and No cancels the JsResult, so the page's confirm() gets true or
            // false. The dialog cannot be dismissed any other way.
            alertDialogBuilder.setTitle(getString(R.string.Information)).setMessage(message).setPositiveButton(getString(R.string.Yes), (dialog, which) -> result.confirm()).setNegativeButton(getString(R.string.No), (dialog, which) -> result.cancel()).setCancelable(false).create().show();

            return true;
        }

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage)
        {
            NaLog.log("UIMain WebChromeClient onConsoleMessage()");

            // Logs the console text with its line and source, then returns the default handling's
            // result.
            String errMessage = consoleMessage.message() + " -- From line " + consoleMessage.lineNumber() + " of " + consoleMessage.sourceId() + "\n" + JavaScriptInterface.class.getName();
            NaLog.log(">>> errMessage = " + errMessage);

            return super.onConsoleMessage(consoleMessage);
        }
    }
}
