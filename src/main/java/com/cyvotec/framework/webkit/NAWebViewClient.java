/*
 * Routes a WebView's navigation and error callbacks to native behaviour. Both
 * shouldOverrideUrlLoading overloads go through one shared check, which hands address-book pages,
 * tel: links and mailto: links to native screens. Each finished page is passed to an optional
 * history store and refreshes the footer's next and prev buttons. Load errors and HTTP errors
 * inside a MainFragmentActivity can raise a server-error dialog that leads back to login. The
 * createdErrorDialog flag is shared by the worker-thread retry path and the HTTP error path; once
 * it is set, neither path raises another dialog. Most other overrides only delegate to the base
 * class.
 */
package com.cyvotec.framework.webkit;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ClientCertRequest;
import android.webkit.HttpAuthHandler;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.RequiresApi;

import com.cyvotec.framework.webkit.plugins.inappbrowser.NAInAppBrowserActivity;
import com.cyvotec.gwwebmsgr.R;
import com.cyvotec.gwwebmsgr.common.CommonFun;
import com.cyvotec.gwwebmsgr.common.NaLog;
import com.cyvotec.gwwebmsgr.datastore.DataStore;
import com.cyvotec.gwwebmsgr.datastore.PropertyDataStore;
import com.cyvotec.gwwebmsgr.datastore.WebHistoryStore;
import com.cyvotec.gwwebmsgr.dialog.CustomDialog;
import com.cyvotec.gwwebmsgr.dialog.UISelectCellPhoneActionDlg;
import com.cyvotec.gwwebmsgr.ui.MainFragmentActivity;
import com.cyvotec.oneui.main.NALoginView;
import com.cyvotec.oneui.main.NAMainViewManager;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class NAWebViewClient extends WebViewClient {

    Context context;
    NAWebView webView;
    NAWebViewEngine engine;
    public int mWebViewMode = 0;
    /**
     * Optional; while it is null, finished pages are not recorded anywhere.
     */
    WebHistoryStore mWebHistoryStore;
    /**
     * Set when an error dialog is requested and never cleared in this class, so later qualifying
     * errors only reach logging or the base handler.
     */
    boolean createdErrorDialog;

    /**
     * The engine supplies the host activity used for dialogs, intents and footer lookups, so
     * engine.activity must be set before any callback that uses it arrives.
     */
    public NAWebViewClient(Context context, NAWebViewEngine engine) {
        this.context = context;
        this.engine = engine;
    }

    /**
     * May be set at any time; pages that finish before it is set are not recorded.
     */
    public void setmWebHistoryStore(WebHistoryStore mWebHistoryStore) {
        this.mWebHistoryStore = mWebHistoryStore;
    }

    /**
     * Returns true when the URL was handled natively and the WebView must not load it, or false to
     * let the WebView load it. The checks run in order, so a URL matching an address-book path is
     * consumed even if it also carries isMobileAppDownload=Y.
     */
    public boolean processsShouldOverrideUrlLoading(WebView view, String url){
        NaLog.log("NAWebViewClient    processsShouldOverrideUrlLoading    ");
        NaLog.log("   url = " + url);

        // The URL is consumed even when the activity is not an NAInAppBrowserActivity, in which
        // case nothing opens and nothing loads.
        if(url.contains("/moMailDept.do?cmd=searchUser") || url.contains("/mocmm/orgSharePopup")){//웹에서 주소록 연동화면을 요청한 경우.
            if(this.engine.activity instanceof NAInAppBrowserActivity){
                ((NAInAppBrowserActivity)this.engine.activity).excuteAdressbookPage(url);
            }
            return true;
        }else if(url.contains("isMobileAppDownload=Y")){
            return false;
        }else if(url.startsWith("tel:")){
            // Takes the piece after the first colon and strips single quotes. For example,
            // tel:'0212345678' splits into "tel" and "'0212345678'", which leaves 0212345678. A
            // bare "tel:" splits to one element, so the number stays empty.
            String telNum = "";
            String[] arrTels = url.split(":");
            if(arrTels.length > 1){
                telNum = arrTels[1];
            }
            telNum = telNum.replace("'","");

            new UISelectCellPhoneActionDlg(engine.activity, telNum);
            return true;
        }else if(url.startsWith("mailto:")){
            String[] arrTos = new String[1];
            String[] arrMails = url.split(":");

            String finalMail = arrMails.length > 1 ? arrMails[1] : "";
            finalMail = finalMail.replace("'", "");
            arrTos[0] = finalMail;
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("text/csv");
            sendIntent.putExtra(Intent.EXTRA_EMAIL, arrTos);
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, "");
            sendIntent.putExtra(Intent.EXTRA_TEXT, "");
            // The chooser lets the user pick the sending app; request code 0 is passed to
            // startActivityForResult.
            engine.activity.startActivityForResult(Intent.createChooser(sendIntent, "메일보내기"), 0);
            return true;
        }
        return false;
    }

    /**
     * Entry point on older platform versions; it shares the decision with the request overload, so
     * behaviour does not depend on which one the platform calls.
     */
    @SuppressLint("NewApi")
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return processsShouldOverrideUrlLoading(view, url);
    }

    @SuppressLint("NewApi")
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // Only the URL is used; the other WebResourceRequest fields do not affect the decision.
        String url = request.getUrl().toString();
        return processsShouldOverrideUrlLoading(view, url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        NaLog.log("NAWebViewClient onPageStarted   url = " + url);
    }


    /**
     * Passes each finished URL, reloads included, to the history store. It then selects next only
     * while the WebView can go forward and always selects prev. Each footer button is null-checked
     * because the activity layout may not contain it.
     */
    @SuppressLint("NewApi")
    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        NaLog.log("NAWebViewClient onPageFinished  url = " + url);
        if(mWebHistoryStore != null){
            mWebHistoryStore.addUrl(url);
        }
        //next 버튼 활성화
        View childBtn = engine.activity.findViewById(R.id.web_footer_btn_next);
        if(childBtn != null)
            childBtn.setSelected(view.canGoForward());

        childBtn = engine.activity.findViewById(R.id.web_footer_btn_prev);
        if(childBtn != null) {
            childBtn.setSelected(true);
        }
    }



    @Override
    public void onLoadResource(WebView view, String url) {//called when an external resource is loaded (images, etc.) - which the webview is requesting upon while it is rendering the content
        super.onLoadResource(view, url);
    }

    @Override
    public void onPageCommitVisible(WebView view, String url) {
        super.onPageCommitVisible(view, url);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        return super.shouldInterceptRequest(view, url);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        return super.shouldInterceptRequest(view, request);
    }

    @Override
    public void onTooManyRedirects(WebView view, Message cancelMsg, final Message continueMsg) {
        super.onTooManyRedirects(view, cancelMsg, continueMsg);
    }

    /**
     * Outside MainFragmentActivity, and for either isMobileAppDownload marker, only the base
     * handler runs. Otherwise this callback gives only a network error code, so the failing URL is
     * fetched again on a new thread to learn its HTTP status. The base handler is called from that
     * worker thread only if the retry throws.
     */
    @SuppressLint("NewApi")
    @Override
    public void onReceivedError(WebView view, final int errorCode, final String description, final String failingUrl) {
        NaLog.log("onReceivedError() 111");
        NaLog.log("failingUrl" + failingUrl);
        NaLog.log("description"+ description);


        if(!(engine.activity instanceof MainFragmentActivity)){
            super.onReceivedError(view, errorCode, description, failingUrl);
            return;
        }

        // Joins scheme, domain, port and the getWebMsgrUrl path. Only an exact string match
        // counts, so a trailing slash or a query string stops a 404 from qualifying.
        final String serverUrl = DataStore.URL.HTTP_TYPE + DataStore.Domain + DataStore.URL.Port + PropertyDataStore.NC().getWebMsgrUrl();
        if(failingUrl.contains("isMobileAppDownload_X=Y")){
            super.onReceivedError(view, errorCode, description, failingUrl);
            return;
        } else if (failingUrl.contains("isMobileAppDownload=Y")) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            return;
        }

        NaLog.log("onReceivedError     failingUrl = " + failingUrl);
        NaLog.log("onReceivedError     errorCode = " + errorCode + ", description = " + description);
        new Thread(()-> {
                HttpGet request = new HttpGet(failingUrl);
                DefaultHttpClient client = new DefaultHttpClient();

                try {
                    //get status code
                    HttpResponse response = client.execute(request);
                    StatusLine status = response.getStatusLine();
                    int statusCode = status.getStatusCode();
                    NaLog.log("에러 재요청 statusCode = " + " " + statusCode);

                    // The flag is checked and set on the worker thread. For example, 503
                    // qualifies, 404 qualifies only when failingUrl equals serverUrl, and 403
                    // never qualifies; statuses that do not qualify are only logged.
                    if (!createdErrorDialog) {
                        if (statusCode >= 500 || (statusCode == 404 && failingUrl.equals(serverUrl))) {
                            createdErrorDialog = true;
                            showErrorDialog();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    NAWebViewClient.super.onReceivedError(view, errorCode, description, failingUrl);
                } finally {
                    // Runs after success and after failure, so each retry releases its request and
                    // its connection manager.
                    request.abort();
                    client.getConnectionManager().shutdown();
                }
        }).start();
    }

    /**
     * Converts the error object into the older callback's arguments, so both callbacks share the
     * same filtering and retry. Here the request URL may be a subresource rather than the main
     * page.
     */
    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        onReceivedError(view, error.getErrorCode(), error.getDescription().toString(), request.getUrl().toString());
    }

    /**
     * Uses the same filtering as onReceivedError. The status is already in errorResponse, so there
     * is no retry and the check runs on the calling thread.
     */
    @SuppressLint("NewApi")
    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        NaLog.log("onReceivedHttpError()");
        NaLog.log("request getUrl" + request.getUrl());
        NaLog.log("view getReasonPhrase = " + errorResponse.getReasonPhrase());
        NaLog.log("view getStatusCode = " + errorResponse.getStatusCode());

        if(!(engine.activity instanceof MainFragmentActivity)){
            super.onReceivedHttpError(view, request, errorResponse);
            return;
        }

        String urlString = request.getUrl().toString();
        int statusCode = errorResponse.getStatusCode();
        final String serverUrl = DataStore.URL.HTTP_TYPE + DataStore.Domain + DataStore.URL.Port + PropertyDataStore.NC().getWebMsgrUrl();

        if(urlString.contains("isMobileAppDownload_X=Y")){
            super.onReceivedHttpError(view, request, errorResponse);
            return;
        } else if (urlString.contains("isMobileAppDownload=Y")) {
            super.onReceivedHttpError(view, request, errorResponse);
            return;
        } else {
            if (!createdErrorDialog) {
                // A 500-or-above status, or a 404 on serverUrl, raises the dialog and returns
                // without calling the base handler; every other case falls through to the base
                // handler.
                if (statusCode >= 500 || (statusCode == 404 && urlString.equals(serverUrl))) {
                    createdErrorDialog = true;
                    showErrorDialog();
                    return;
                }
            }


        }
        super.onReceivedHttpError(view, request, errorResponse);
    }
    @Override
    public void onFormResubmission(WebView view, Message dontResend, Message resend) {
        super.onFormResubmission(view, dontResend, resend);
    }

    @Override
    public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
        super.doUpdateVisitedHistory(view, url, isReload);
    }

    /**
     * The base implementation runs first and cancels the load; the two log lines record only the
     * error's URL.
     */
    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        super.onReceivedSslError(view, handler, error);
        NaLog.log("onReceivedSslError------------");
        NaLog.log(error.getUrl());
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onReceivedClientCertRequest(WebView view, ClientCertRequest request) {
        super.onReceivedClientCertRequest(view, request);
    }

    @Override
    public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
        super.onReceivedHttpAuthRequest(view, handler, host, realm);
    }

    @Override
    public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
        return super.shouldOverrideKeyEvent(view, event);
    }

    @SuppressLint("NewApi")
    @Override
    public void onUnhandledKeyEvent(WebView view, KeyEvent event) {
        super.onUnhandledKeyEvent(view, event);
    }

    @Override
    public void onScaleChanged(WebView view, float oldScale, float newScale) {
        super.onScaleChanged(view, oldScale, newScale);
    }

    @SuppressLint("NewApi")
    @Override
    public void onReceivedLoginRequest(WebView view, String realm, String account, String args) {
        super.onReceivedLoginRequest(view, realm, account, args);
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    @Override
    public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
        return super.onRenderProcessGone(view, detail);
    }

    /**
     * 서버 연결 장애 경로 초기화
     */
    private void showErrorDialog() {
        // Can be reached from the worker thread in onReceivedError, so the dialog is built and
        // shown inside runOnUiThread.
        NaLog.log("showErrorDialog()");
        final Activity activity = engine.activity;
        activity.runOnUiThread(() -> {
                CustomDialog.Builder builder = new CustomDialog.Builder(activity);
                builder.setMessage(R.string.server_error);

                final CustomDialog dialog = builder.build();
                dialog.show();
                // Button 0 dismisses the dialog and clears login data. If native login is off, it
                // finishes the activity. Otherwise it replaces the main views with a new
                // NALoginView, unless one already exists, so two login views never stack.
                dialog.setButtonListener(0, v -> {
                    dialog.dismiss();
                    /* 로그인으로 객체 재생성 필요 */
                    CommonFun.initLoginData();

                    if(!PropertyDataStore.NC().getNativeLoginYN()){
                        activity.finish();
                        return;
                    }
                    NaLog.log("네이티브 로그인 화면으로 이동한다.");
                    NALoginView nALoginView = (NALoginView) NAMainViewManager.findChildView("NALoginView");
                    if( nALoginView != null ){
                        return;
                    }
                    // Clearing every view before adding the login view leaves it as the only
                    // child.
                    NAMainViewManager.removeAllView();
                    nALoginView = NALoginView.newInstance(true, 0, null);
                    NAMainViewManager.addChildView(nALoginView);
                });
        });
    }

}
