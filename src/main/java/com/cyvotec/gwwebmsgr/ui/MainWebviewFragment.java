/*
 * Fragment that hosts the main groupware page in a hybrid web view and connects it to native
 * features. onActivityCreated applies the saved language, creates the download folder, binds the
 * engine to the web view and registers the native plugins. It then sets the language cookies and
 * loads the page: the main URL with auth headers if native login is on, otherwise the messenger
 * URL. Last, it may pass a pending clipboard share to the clip screen. onFragmentActivityResume
 * passes intent data to the page: push payloads, notification clicks, FIDO PC authentication and
 * file shares. The JavaScript bridge lets the page start file uploads through the File plugin, and
 * the back key is handed to the page's listener.
 */
package com.cyvotec.gwwebmsgr.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;

import com.cyvotec.framework.webkit.NACallbackContext;
import com.cyvotec.framework.webkit.NAHybridFragment;
import com.cyvotec.framework.webkit.NAJavaScriptInterface;
import com.cyvotec.framework.webkit.NAWebViewEngine;
import com.cyvotec.framework.webkit.plugins.NAPluginApp;
import com.cyvotec.framework.webkit.plugins.NAPluginClipboard;
import com.cyvotec.framework.webkit.plugins.NAPluginDevice;
import com.cyvotec.framework.webkit.plugins.NAPluginDialogs;
import com.cyvotec.framework.webkit.plugins.NAPluginMDM;
import com.cyvotec.framework.webkit.plugins.NAPluginProperty;
import com.cyvotec.framework.webkit.plugins.NAPluginSettings;
import com.cyvotec.framework.webkit.plugins.NAPluginShare;
import com.cyvotec.framework.webkit.plugins.NAPluginStartApp;
import com.cyvotec.framework.webkit.plugins.fido.FidoManager;
import com.cyvotec.framework.webkit.plugins.fido.NAPluginFido;
import com.cyvotec.framework.webkit.plugins.file.NAPluginFile;
import com.cyvotec.framework.webkit.plugins.inappbrowser.NAPluginInAppBrowser;
import com.cyvotec.framework.webkit.plugins.push.NAPluginPush;
import com.cyvotec.gwwebmsgr.R;
import com.cyvotec.gwwebmsgr.common.NaLog;
import com.cyvotec.gwwebmsgr.common.ShareFileManager;
import com.cyvotec.gwwebmsgr.datastore.DataStore;
import com.cyvotec.gwwebmsgr.datastore.PropertyDataStore;
import com.cyvotec.oneui.clip.ClipDataManager;
import com.cyvotec.oneui.components.NAView;
import com.cyvotec.oneui.datastore.ConstDefine;
import com.cyvotec.oneui.datastore.DispStatus;
import com.cyvotec.oneui.datastore.NAProperties;
import com.cyvotec.oneui.main.NAClipViewController;
import com.cyvotec.oneui.main.NAMainViewController;
import com.cyvotec.oneui.main.NAMainViewManager;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import kr.co.cyvotec.util.Util;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainWebviewFragment extends NAHybridFragment
        implements NAMainViewController.onKeyBackPressedListener {

    /**
     * The arguments tag the view as MainWebviewFragment, give it the main display status and keep
     * it off the back stack.
     */
    public static MainWebviewFragment newInstance() {
        Bundle args = new Bundle();
        args.putString(NAView.InstanceKey.getVIEWTAG(), "MainWebviewFragment");
        args.putString(NAView.InstanceKey.getSTATUS(), DispStatus.main.name());
        args.putBoolean(NAView.InstanceKey.getTOBACKSTACK(), false);


        MainWebviewFragment fragment = new MainWebviewFragment();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NaLog.log("MainWebviewFragment  onCreateView");

        return inflater.inflate(R.layout.fragment_main_webview, container, false);
    }


    /**
     * The saved language is applied to the activity before the superclass setup runs, so later
     * resource lookups use the chosen locale.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        (DataStore.getLangaugeList()).setLocale(getActivity());

        super.onActivityCreated(savedInstanceState);

        NaLog.log("MainWebviewFragment  onActivityCreated");

        // mkdir creates only the last folder, so the parent of the download root must already
        // exist.
        File file = new File(ConstDefine.getDownloadRoot());
        if(!file.exists()){
            file.mkdir();
        }

        //*****************************************************************************************
        // 변수 개체 생성
        //*****************************************************************************************
        javaScriptInterface = new InAppJavaScriptInterface(mActivity, webViewEngine);
        // Only the JavaScript interface is created here. This class never assigns the web view,
        // clients, listener manager or plugin manager, so they must already exist when this runs.
        webViewEngine.init(webView, webViewClient, webChromeClient, javaScriptInterface);
        webViewEngine.webViewEventListenerManager = webViewEventListenerManager;
        webViewEngine.webViewPluginManager = pluginManager;
        webViewEngine.activity = mActivity;




        // Page scripts call upLoadFile through the name JSInterface.
        webView.addJavascriptInterface(javaScriptInterface, "JSInterface");

        // Built-in zoom and its on-screen buttons are turned off, and text zoom is fixed at 100
        // percent so the system font size does not rescale the page.
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setUserAgentString(ConstDefine.getWebviewUserAgent());
        webView.getSettings().setTextZoom(100);

        //*****************************************************************************************
        // 그룹웨어에 업로드할 플러그인 생성 프래그먼트에서 플러그인 생성이 끝나
        //   그룹웨어를 Open함.
        //*****************************************************************************************
        initCreatePlugin();


        // Domain is refreshed from stored properties and UpdateUrl runs immediately afterward,
        // before either value is used to build the URL below.
        DataStore.Domain = PropertyDataStore.NC().getCompanyURL();
        DataStore.URL.UpdateUrl();

        String _uri;


        // Native-login users get the main page URL and all others get the messenger URL. Both are
        // scheme + domain + port + path, joined with no separator.
        if (PropertyDataStore.NC().getNativeLoginYN()) {
            _uri = DataStore.URL.HTTP_TYPE + DataStore.Domain + DataStore.URL.Port + PropertyDataStore.NC().getWebMsgrMainUrl();
        } else {
            _uri = DataStore.URL.HTTP_TYPE + DataStore.Domain + DataStore.URL.Port + PropertyDataStore.NC().getWebMsgrUrl();
        }

        String selectLang = PropertyDataStore.NC().getLoginSelectLangCode();
        // For language code en the string is "locale=en; lang=en; expires=1; Path=/". Splitting on
        // semicolons gives four pieces, and each one is passed to setCookie for the domain in
        // turn, with any leading space kept.
        String cookieString = String.format( "locale=%s; lang=%s; expires=1; Path=/", selectLang, selectLang );
        String [] cookies = cookieString.split( ";" );
        for (String cookie : cookies) {
            CookieManager.getInstance().setCookie( DataStore.Domain, cookie );
        }

        // flush saves the cookies to persistent storage before the page load below.
        CookieManager.getInstance().flush();

        NaLog.log(" \n\n");
        NaLog.log("selectLang = " + selectLang);
        NaLog.log("메인 페이지 로딩 url = " + _uri);

        if (PropertyDataStore.NC().getNativeLoginYN()) {
            // With native login, the first request carries the stored tokens as Authorization and
            // x-auth-token headers. Only the header names are logged, not the token values.
            Map<String, String> header_Authorization = new HashMap<String, String>();
            header_Authorization.put("Authorization", NAProperties.getAuthorization());
            header_Authorization.put("x-auth-token", NAProperties.getXAuthToken());
            NaLog.log("header = " + header_Authorization.keySet());
            webView.loadUrl(_uri, header_Authorization);
        } else {
            webView.loadUrl(_uri);
        }


        //ShortCut 생성
        if(!NAProperties.getRequestShortcut()){
            // This runs each time the fragment is created while the stored shortcut-request flag
            // is false.
            NAMainViewManager.parantVC.createShortcut();
        }

        if(ClipDataManager.isClipShare()==true){
            // The flag is cleared before the clip screen starts, so a later creation of this
            // fragment does not open it again.
            ClipDataManager.setClipShare(false);
            Intent intent = getParantVC().getIntent();

            // 클립보드 화면으로 전환
            Intent newIntent = new Intent(getParantVC(),NAClipViewController.class);
            // SINGLE_TOP and REORDER_TO_FRONT bring an existing clip screen to the front instead
            // of adding another. The new intent copies the type, text, HTML text and stream from
            // the activity's launch intent.
            newIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            newIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            newIntent.setType(intent.getType());
            newIntent.putExtra(Intent.EXTRA_TEXT, intent.getStringExtra(Intent.EXTRA_TEXT));
            newIntent.putExtra(Intent.EXTRA_HTML_TEXT, intent.getStringExtra(Intent.EXTRA_HTML_TEXT));
            newIntent.putExtra(Intent.EXTRA_STREAM, (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM));
            newIntent.putExtra("validation", true);
            startActivity(newIntent);
        }

    }


    /**
     * Each plugin shares this fragment's engine and is registered under the name the page uses to
     * call it. File is the plugin that upLoadFile runs.
     */
    private void initCreatePlugin() {
        pluginManager.addPlugin("Property", new NAPluginProperty(webViewEngine));
        pluginManager.addPlugin("App", new NAPluginApp(webViewEngine));

        pluginManager.addPlugin("InAppBrowser", new NAPluginInAppBrowser(webViewEngine));
        pluginManager.addPlugin("Push", new NAPluginPush(webViewEngine));
        pluginManager.addPlugin("StartApp", new NAPluginStartApp(webViewEngine));
        pluginManager.addPlugin("Device", new NAPluginDevice(webViewEngine));
        pluginManager.addPlugin("File", new NAPluginFile(webViewEngine));

        pluginManager.addPlugin("MDM", new NAPluginMDM(webViewEngine));
        pluginManager.addPlugin("Dialogs", new NAPluginDialogs(webViewEngine));
        pluginManager.addPlugin("Clipboard", new NAPluginClipboard(webViewEngine));

        pluginManager.addPlugin("Settings", new NAPluginSettings(webViewEngine));

        pluginManager.addPlugin("Fido", new NAPluginFido(webViewEngine));

        pluginManager.addPlugin("Share", new NAPluginShare(webViewEngine));
    }

    /**
     * @desc Activity 생명주기(종료) - 플러그인 종료
     * @function
     */
    @Override
    public void onDestroy() {

        // Plugins are removed, form data cleared and the web view destroyed, all before the
        // superclass teardown runs.
        pluginManager.removeAll();

        webView.clearFormData();
        webView.destroy();

        super.onDestroy();
    }



    @Override
    public void onBackPressed() {
        // The back key is not handled natively. The listener manager passes it to the web page,
        // and the page decides what to do.
        webViewEventListenerManager.onBackKey();

    }


    /*
   ##########################################################################
    Native 코드간 이벤트 처리 통신
   ##########################################################################
   */
   @Override
    public void onFragmentActivityResume(Intent _intent){
       NaLog.log("onFragmentActivityResume()");

       try {
           // A null intent skips straight to the share check below.
           if (_intent != null) {
               String customData = _intent.getStringExtra("customData");
               boolean isFAU = _intent.getBooleanExtra("isFAU", false);
               // Only a non-empty customData string is parsed. Invalid JSON throws, is caught
               // below, and the share check is then skipped as well.
               if(TextUtils.isEmpty(customData) == false){
                    JSONObject customDataJson = new JSONObject(customData);
                    String fidoAuthBodyStr = Util.getJsonStringData(customDataJson, "fido_auth_body");

                   // When isFAU is true, FIDO PC authentication starts at once with the
                   // fido_auth_body value, after the static callback context is cleared. Both
                   // extras are removed so the same intent does not start it again on the next
                   // resume. The return also skips the push forwarding and the share check.
                   if(isFAU) { // PC인증 즉시 호출하는 경우 데이터가 없으므로 바로 파라미터를 넘기고
                       NaLog.log("MainWebviewFragment PC인증 즉시 호출........ ");
                       NAPluginFido.callbackContext = null;
                       FidoManager.authenticationForPC(getActivity(), fidoAuthBodyStr);

                       _intent.removeExtra("customData");
                       _intent.removeExtra("isFAU");

                       return;
                   }

                   // customData is removed before it is forwarded, so a later resume with the same
                   // intent does not deliver the push payload twice.
                   _intent.removeExtra("customData");
                   webViewEventListenerManager.onPushMessageRecieved(customData);

                   // A notification click is reported in addition to the push message, with the
                   // same payload. Its flag is removed in the same way.
                   if(_intent.getBooleanExtra("isNotiMsgClick", false)==true){
                       _intent.removeExtra("isNotiMsgClick");
                       webViewEventListenerManager.onNotiMsgClick(customData);
                   }

               }
           }

           // A pending file share is signalled to the page with an empty payload.
           if(ShareFileManager.getShared().isShare()){
               webViewEventListenerManager.onShareInfoRecieved("");
           }

       } catch (Exception ex) {
           // Every failure is only logged, so a bad payload never interrupts the resume.
           NaLog.log(ex.toString());
       }

    }





    /**
     * Page-facing bridge. Only methods marked with JavascriptInterface, here upLoadFile, can be
     * called from page scripts.
     */
    class InAppJavaScriptInterface extends NAJavaScriptInterface {

        public InAppJavaScriptInterface(Context _context, NAWebViewEngine _webViewEngine) {
            super(_context, _webViewEngine);
        }

        @JavascriptInterface
        public void upLoadFile(final String moduleName, final String folderID) {
            NaLog.log("upLoadFile,folderID : " + moduleName +", "+ folderID );

            try {
                // Bridge calls arrive on a WebView background thread, so the work is posted to the
                // UI thread, where the web view and plugins are used.
                MainWebviewFragment.this.getActivity().runOnUiThread( new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // args becomes a two-element JSON array. The first element is the
                            // upload URL, built from the scheme, DataStore.MobileDomain (not
                            // Domain), the port and a fixed path. The second is an object holding
                            // moduleName, folderID, the login language code and the scanner flag.
                            JSONArray args = new JSONArray();
                            // 그룹웨어에 업로드할 URL
                            args.put( String.format("%s%s%s/ekp/service/file/moblAppsUpload", DataStore.URL.HTTP_TYPE, DataStore.MobileDomain, DataStore.URL.Port ));
                            // 그룹웨어에 업로드시 추가로 필요한 정보 - moduleName, folderID
                            JSONObject param = new JSONObject();
                            param.put("moduleName", moduleName);
                            param.put("folderID", folderID);
                            param.put("langauageCode", PropertyDataStore.NC().getLoginSelectLangCode());
                            param.put("scannerUseYN",  PropertyDataStore.NC().scannerUseYN);
                            args.put(param);

                            //execute
                            String action = args.toString();
                            // The callback context is bound to webView so the File plugin's result
                            // returns to the page. The arguments are passed as JSON text.
                            NACallbackContext callbackContext = new NACallbackContext(webView, null);
                            pluginManager.excute("File", "upload", action, callbackContext);

                        } catch (Exception ex) {
                            // Errors are only printed to the stack trace. The page gets no failure
                            // callback from here.
                            ex.printStackTrace();
                        }
                    }
                } );
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }

    }

}
