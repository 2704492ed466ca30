/*
 * Routes named actions sent by page script to native work: exiting, logging out, opening a login
 * settings view, recording login and user and server settings, reloading in a new language,
 * loading a URL, checking biometric support, clearing caches or cookies, and setting the activity
 * result. excute picks a handler by action name, and each handler except finish and logout answers
 * through the given callback context. The handlers share webViewEngine's activity and webView, and
 * the store from PropertyDataStore.NC(). setUserInfo also configures the NAAppPassManager instance
 * that isNativeBioAuthSupport asks.
 */
package com.cyvotec.framework.webkit.plugins;

import android.webkit.CookieManager;

import com.cyvotec.framework.webkit.NACallbackContext;
import com.cyvotec.framework.webkit.NAWebViewEngine;
import com.cyvotec.framework.webkit.NAWebviewPlugin;
import com.cyvotec.gwwebmsgr.common.CommonFun;
import com.cyvotec.gwwebmsgr.common.NaLog;
import com.cyvotec.gwwebmsgr.datastore.DataStore;
import com.cyvotec.gwwebmsgr.datastore.PropertyDataStore;
import com.cyvotec.gwwebmsgr.http.HttpCommandProc;
import com.cyvotec.gwwebmsgr.http.HttpConnectionListener;
import com.cyvotec.gwwebmsgr.http.ResponseInfo;
import com.cyvotec.gwwebmsgr.ui.MainFragmentActivity;
import com.cyvotec.naonpasslib.fido.NAAppPassManager;
import com.cyvotec.naonpasslib.fido.datastore.FIDO_VERSION;
import com.cyvotec.oneui.datastore.ConstDefine;
import com.cyvotec.oneui.main.NALoginSettingView;
import com.cyvotec.oneui.main.NAMainViewManager;

import java.io.File;

import kr.co.cyvotec.util.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NAPluginApp extends NAWebviewPlugin {
    public static final String NAME = "App";

    public NAPluginApp(NAWebViewEngine engine) {
        super(engine);
    }

    @Override
    public void excute(String service, String action, JSONArray args, NACallbackContext callbackContext) {

        if ("finish".equals(action)) {
            finish();
        }
        else if ("logout".equals(action)) {
            logout();
        }
        else if ("gotoLoginSetting".equals(action)) {
            gotoLoginSetting(callbackContext);
        }
        else if ("loginSuccess".equals(action)) {
            loginSuccess(callbackContext);
        }
        else if ("loginFailed".equals(action)) {
            loginFailed(args, callbackContext);
        }
        else if ("sendWebToJsMessage".equals(action)) {
            sendWebToJsMessage(args, callbackContext);
        }
        else if ("setLangaugeAndReload".equals(action)) {
            setLangaugeAndReload(args, callbackContext);
        }
        else if ("setUserInfo".equals(action)) {
            setUserInfo(args, callbackContext);
        }
        else if ("isNativeBioAuthSupport".equals(action)) {
            isNativeBioAuthSupport(callbackContext);
        }
        else if ("clearCache".equals(action)) {
            clearCache(args, callbackContext);
        }
        else if ("passwordNextChange".equals(action)) {
            passwordNextChange(callbackContext);
        }
        else {
            callbackContext.error("not found method");
        }
    }

    private void gotoLoginSetting(NACallbackContext callbackContext) {
        // Success is reported before the view is added, and it is reported even when the activity
        // is not a MainFragmentActivity and nothing is shown.
        callbackContext.success();

        if (webViewEngine.activity instanceof MainFragmentActivity) {
            NALoginSettingView loginSettingView = NALoginSettingView.newInstance();

            NAMainViewManager.addChildView(loginSettingView);
        }
    }

    private void finish() {
        CommonFun.exitApp(webViewEngine.activity);
    }
    private void logout() {
        CommonFun.logout(webViewEngine.activity);
    }


    private void loginSuccess(NACallbackContext callbackContext) {
        // Only the login flag in the property store changes; nothing is checked before it is set.
        PropertyDataStore.NC().setLogin(true);
        callbackContext.success();
    }

    private void loginFailed(JSONArray args, NACallbackContext callbackContext) {
        // The arguments are ignored and no state changes, so this always answers success.
        callbackContext.success();
    }

    private void sendWebToJsMessage(JSONArray args, NACallbackContext callbackContext) {
        try {
            // The first argument is the URL to load; if it is missing, getString throws and the
            // catch below answers error.
            String url = args.getString(0);

            // post queues loadUrl on the view's message queue, so success is sent before the page
            // starts loading.
            webViewEngine.webView.post(()->{
                webViewEngine.webView.loadUrl(url);
            });

            callbackContext.success();

        } catch (JSONException e) {
            e.printStackTrace();
            callbackContext.error();
        }
    }

    private void setLangaugeAndReload(JSONArray args, NACallbackContext callbackContext) {
        try {
            // The language code is saved first, then the locale is applied to the activity, and
            // then the page is reloaded.
            String strLangCode = args.getString(0);
            PropertyDataStore.NC().setLoginSelectLangCode(strLangCode);

            DataStore.getLangaugeList().setLocale(webViewEngine.activity);

            // WebView calls belong on the UI thread, so the reload is queued there, and the
            // callback does not wait for it.
            webViewEngine.activity.runOnUiThread(()->{
                webViewEngine.webView.reload();
            });

            callbackContext.success();

        } catch (JSONException e) {
            e.printStackTrace();
            callbackContext.error();
        }
    }

    private void setUserInfo(JSONArray args, NACallbackContext callbackContext) {
        try {
            // The first argument is a JSON object given as a string and is parsed here. Any
            // failure in this method, including a parse error, is caught by the broad catch at the
            // end and returned as the exception text.
            JSONObject json = new JSONObject(args.getString(0));

            String userId = Util.getJsonStringData(json, "userId");
            String cmpId = Util.getJsonStringData(json, "cmpId");
            String empId = Util.getJsonStringData(json, "empId");
            String deptId = Util.getJsonStringData(json, "deptId");
            String langCode = Util.getJsonStringData(json, "langCode");
            String themaColor = Util.getJsonStringData(json, "themaColor");

            NaLog.format(">>> userId = %s\ncmpId = %s\nempId = %s\ndeptId = %s\nlangCode = %s\nthema = %s",
                    userId, cmpId, empId, deptId, langCode, themaColor);

            // GW
            JSONObject jsonGwServerInfo = Util.getJSONObject(json, "gwServerInfo");
            // Server fields come from the nested gwServerInfo object, read with the same helper
            // used for the top-level fields.
            String gwDomain = Util.getJsonStringData(jsonGwServerInfo, "domain");
            String gwMobileDomain = Util.getJsonStringData(jsonGwServerInfo, "mobileDomain");
            String gwPort = Util.getJsonStringData(jsonGwServerInfo, "port");
            String gwIsSSlSupport = Util.getJsonStringData(jsonGwServerInfo, "isSSlSupport");

            NaLog.format(">>>gwServerInfo\n" +
                            "gwDomain = %s\ngwPort = %s\ngwIsSSlSupport = %s",
                    gwDomain, gwPort, gwIsSSlSupport);

            // Push
            JSONObject jsonPushServerInfo = Util.getJSONObject(json, "pushServerInfo");
            String pushDomain = Util.getJsonStringData(jsonPushServerInfo, "domain");
            String pushPort = Util.getJsonStringData(jsonPushServerInfo, "port");
            String pushIsSSlSupport = Util.getJsonStringData(jsonPushServerInfo, "isSSlSupport");
            String mPushVer = Util.getJsonStringData(jsonPushServerInfo, "mPushVer");

            NaLog.format(">>>pushServerInfo\n" +
                            "pushDomain = %s\npushPort = %s\npushIsSSlSupport = %s\nmPushVer = %s",
                    pushDomain, pushPort, pushIsSSlSupport, mPushVer);

            // Every value read above is written to the property store, whether or not it was
            // present in the input.
            PropertyDataStore property = PropertyDataStore.NC();
            property.setUserIdEnc(userId);

            property.setCmpID(cmpId);
            property.setEmpId(empId);
            property.setDeptID(deptId);
            property.setLoginSelectLangCode(langCode);
            property.setThemeColor(themaColor);

            property.setUserCompanyURL(gwDomain);
            property.setUserCompanyMobileURL(gwMobileDomain);
            // The mobile domain is kept in two places: the property store and the static
            // DataStore.MobileDomain field.
            DataStore.MobileDomain = gwMobileDomain;
            // An SSL flag is true only when its string is exactly "true", so "TRUE", "1" or a
            // missing value all give false.
            property.setUserSslSupport("true".equals(gwIsSSlSupport));
            property.setUserSslPort(gwPort);

            property.setUserPushURL(pushDomain);
            property.setUserPushSsl("true".equals(pushIsSSlSupport));
            property.setUserPushPort(pushPort);
            property.setPushServerVersion(mPushVer);

            // naonpass
            NAAppPassManager naAppPassManager = NAAppPassManager.Companion.getInstance(webViewEngine.activity.getApplicationContext());
            // The pass manager takes the same groupware domain, SSL flag and port that were just
            // stored, so both hold matching server settings.
            naAppPassManager.setComanyURL(gwDomain);
            naAppPassManager.setSsl("true".equals(gwIsSSlSupport));
            naAppPassManager.setPort(gwPort);
            naAppPassManager.setAppCode("GWMSGR");
            // The language is read back from the store right after being set at the top, so it
            // equals langCode from the input.
            naAppPassManager.setLang(property.getLoginSelectLangCode());

            // The FIDO version depends on the stored native-login flag, not on the input: true
            // selects DOMAIN, false selects EMPID.
            if(PropertyDataStore.NC().getNativeLoginYN()) {
                naAppPassManager.setVersion(FIDO_VERSION.DOMAIN);
            }else {
                naAppPassManager.setVersion(FIDO_VERSION.EMPID);
            }
            NaLog.log("getNativeLoginYN() = " + PropertyDataStore.NC().getNativeLoginYN());
            NaLog.log("naAppPassManager.getVersion() = " + naAppPassManager.getVersion());

            // The affiliate-list request is asynchronous, and both listeners only log. The
            // callback below answers success before any response arrives, so a failed request is
            // not reported to the page.
            HttpCommandProc.getInstance().reqAffiliateList(userId, gwMobileDomain, webViewEngine.activity, new HttpConnectionListener() {
                @Override
                public void onHttpRequestSucess(ResponseInfo response, Object postObject) {
                    NaLog.log(">>> setUserInfo onHttpRequestSucess " + DataStore.getAffiliatesDeptList().getAffiliatesDeptList());
                }

                @Override
                public void onHttpRequestError(ResponseInfo response) {
                    NaLog.log(">>> onHttpRequestError ");
                }
            });

            callbackContext.success();

        } catch (Exception e) {
            NaLog.log(e.toString());
            callbackContext.error(e.toString());
        }
    }


    private void isNativeBioAuthSupport(NACallbackContext callbackContext) {
        NAAppPassManager naAppPassManager = NAAppPassManager.Companion.getInstance(webViewEngine.activity.getApplicationContext());
        // The result carries no data: success means FIDO is available, and error means it is not.
        if(naAppPassManager.isFidoAvaliable()) {
            callbackContext.success();
        } else {
            callbackContext.error();
        }
    }

    private void clearCache(JSONArray args, NACallbackContext callbackContext) {

        // The whole handler runs on the UI thread, including reading the argument, so exceptions
        // are caught inside the lambda and turned into an error callback.
        webViewEngine.activity.runOnUiThread(()-> {
            try {
                // A missing first argument throws here and answers error; an option value other
                // than 0, 1 or 2 reaches the final else.
                int option = args.getInt(0);
                NaLog.log(">>> option = " + option);
                // 0 => 다 지움
                // 1 => local file
                // 2 => cookie

                if (option == 0) {
                    // Option 0 clears the app cache directory, the download root folder, page
                    // localStorage, and the WebView's history and cache, then removes cookies
                    // last.
                    Util.ClearApplicationCache("NAPluginApp", webViewEngine.activity.getCacheDir());
                    Util.ClearApplicationCache("NAPluginApp", new File(ConstDefine.getDownloadRoot()));

                    //noinspection deprecation
                    webViewEngine.webView.loadUrl("javascript:localStorage.clear()");
                    webViewEngine.webView.clearHistory();
                    webViewEngine.webView.clearCache(true);
                    webViewEngine.webView.clearView();

                    CookieManager cookieManager = CookieManager.getInstance();
                    // removeAllCookies reports asynchronously, so for options 0 and 2 the page
                    // gets its answer only when this callback fires: true gives success and false
                    // gives error.
                    cookieManager.removeAllCookies((value) -> {
                        if (value) {
                            callbackContext.success();
                        } else {
                            callbackContext.error();
                        }
                    });
                }
                else if (option == 1) {
                    // Option 1 clears the cache directory and WebView data but leaves the download
                    // folder, localStorage and cookies alone, and it answers success right away.
                    Util.ClearApplicationCache("NAPluginApp", webViewEngine.activity.getCacheDir());
                    webViewEngine.webView.clearHistory();
                    webViewEngine.webView.clearCache(true);
                    webViewEngine.webView.clearView();

                    callbackContext.success();
                }
                else if (option == 2) {
                    CookieManager cookieManager = CookieManager.getInstance();
                    cookieManager.removeAllCookies((value) -> {
                        if (value) {
                            callbackContext.success();
                        } else {
                            callbackContext.error();
                        }
                    });
                } else {
                    // Any other value, such as 3 or -1, clears nothing and answers error.
                    callbackContext.error();
                }
            } catch (Exception e) {
                NaLog.log(">>> e = " + e.toString());
                callbackContext.error();
            }
        });
    }

    private void passwordNextChange(NACallbackContext callbackContext) {
        NaLog.log("passwordNextChange()");
        // setResult only records the code that the activity returns when it finishes; it does not
        // close the activity here.
        webViewEngine.activity.setResult(ConstDefine.ResultCode.PASSWORD_NEXT_CHANGE);
        callbackContext.success();
    }
}
