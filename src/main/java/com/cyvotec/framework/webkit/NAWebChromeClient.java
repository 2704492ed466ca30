/*
 * Connects a WebView's browser-side callbacks to the host Activity: JavaScript alert, confirm and
 * prompt calls, and permission requests, are shown as native dialogs through
 * NAHybridDialogsHelper. File inputs launch a system chooser that offers camera capture, gallery
 * pick and document pickers. Requests to open a new window are redirected to
 * NAInAppBrowserActivity. The constructor captures the Activity and the engine's webView, and
 * every dialog path casts the stored context back to Activity, so the client must be built with a
 * live Activity. The picked-file callbacks and the capture URI are static fields, which the
 * activity result for FILECHOOSER_NORMAL_REQ_CODE or FILECHOOSER_LOLLIPOP_REQ_CODE has to read and
 * answer.
 */
package com.cyvotec.framework.webkit;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Message;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.core.content.FileProvider;

import com.cyvotec.framework.webkit.plugins.inappbrowser.NAInAppBrowserActivity;
import com.cyvotec.gwwebmsgr.common.NaLog;
import com.cyvotec.oneui.datastore.ConstDefine;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import kr.co.cyvotec.util.Util;

public class NAWebChromeClient extends FullscreenableChromeClient {

    /**
     * Request codes that tell the two chooser paths apart when the result comes back: 1 for the
     * single-Uri callback used by openFileChooser, 2 for the Uri-array callback used by
     * onShowFileChooser.
     */
    public final static int FILECHOOSER_NORMAL_REQ_CODE = 1;
    public final static int FILECHOOSER_LOLLIPOP_REQ_CODE = 2;
    public static ValueCallback<Uri> filePathCallbackNormal;
    public static ValueCallback<Uri []> filePathCallbackLollipop;
    /**
     * Target Uri handed to every camera app as EXTRA_OUTPUT, so a photo taken from the chooser is
     * written there rather than returned in the result data.
     */
    public static Uri mCapturedImageURI;

    /**
     * Equals 100 * 1024 * 1024 = 104,857,600 bytes, granted whole each time a page exceeds its
     * database quota, whatever size it asked for.
     */
    private final long MAX_QUOTA = 100 * 1024 * 1024;      // 최대 회당 할당량.
    private View mVideoProgressView;

    NAWebView webView;
    NAWebViewEngine engine;

    // JS Dialogs :
    NAHybridDialogsHelper dialogsHelper;
    Context context;

    public NAWebChromeClient(Activity activity, NAWebViewEngine pEngine){
        super(activity);
        context = activity;
        engine = pEngine;
        webView = pEngine.webView;
        dialogsHelper = new NAHybridDialogsHelper(context);
    }

    /**
     * Returning true tells WebView the app owns the dialog and will answer the JsResult itself;
     * the dialog is posted to the UI thread and its button choice maps to confirm or cancel. While
     * the activity is finishing no dialog is shown.
     */
    @Override
    public boolean onJsAlert(WebView view, String url, String message,
                             final JsResult result) {
        NaLog.log("onJsAlert() message = " + message);
        NaLog.log("engine = " + engine);

        final Activity activity = ((Activity)context);
        if(!activity.isFinishing()) {
            Runnable runnable = () -> dialogsHelper.showAlert(message, (positive, text) -> {
                if(positive)
                    result.confirm();
                else
                    result.cancel();
            });

            activity.runOnUiThread(runnable);
        }

        return true;
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
        NaLog.log("onJsConfirm() message = " + message);
        NaLog.log("engine = " + engine);

        final Activity activity = ((Activity)context);
        if(!activity.isFinishing()) {
            Runnable runnable = () -> dialogsHelper.showConfirm(message, (positive, text) -> {
                NaLog.log("result " + positive);
                if (positive)
                    result.confirm();
                else
                    result.cancel();
            });

            activity.runOnUiThread(runnable);
        }
        return true;
    }

    /**
     * Same flow as the alert and confirm handlers, except that a positive answer passes the text
     * typed into the prompt back to the page through confirm(text).
     */
    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, final JsPromptResult result) {
        NaLog.log("onJsPrompt() message = " + message);
        NaLog.log("engine = " + engine);

        final Activity activity = ((Activity)context);
        if(!activity.isFinishing()) {
            Runnable runnable = () -> dialogsHelper.showPrompt(message, defaultValue, (positive, text) -> {
                if(positive)
                    result.confirm(text);
                else
                    result.cancel();
            });

            activity.runOnUiThread(runnable);
        }
        return true;
    }

    @Override
    public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize,
                                        long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {

        NaLog.log(String.format("onExceededDatabaseQuota estimatedSize: %d  currentQuota: %d  totalUsedQuota: %d",
                estimatedSize, currentQuota, totalUsedQuota));

        // Grants the full MAX_QUOTA regardless of estimatedSize or totalUsedQuota; those values
        // are only logged.
        quotaUpdater.updateQuota(MAX_QUOTA);
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage cmsg) {
        NaLog.log(String.format("%s: Line %d : %s", cmsg.sourceId(), cmsg.lineNumber(), cmsg.message()));
        return super.onConsoleMessage(cmsg);
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(String origin,
                                                   GeolocationPermissions.Callback callback) {
        super.onGeolocationPermissionsShowPrompt(origin, callback);
        // Grants access to the requesting origin. The third argument false means the grant is not
        // retained, so each new request is approved again.
        callback.invoke(origin, true, false);
    }

    // for Video
    @Override
    public View getVideoLoadingProgressView() {
        // 비디오 로딩 중에 표시할 가운데 정렬된 프로그래스 바 레이아웃.
        if (mVideoProgressView == null) {
            LinearLayout innerLayout = new LinearLayout(context);
            innerLayout.setOrientation(LinearLayout.VERTICAL);

            RelativeLayout.LayoutParams bodyParams = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
            bodyParams.addRule(RelativeLayout.CENTER_IN_PARENT);

            innerLayout.setLayoutParams(bodyParams);

            ProgressBar loading = new ProgressBar(context);
            LinearLayout.LayoutParams progressParams = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
            progressParams.gravity = Gravity.CENTER;
            loading.setLayoutParams(progressParams);

            innerLayout.addView(loading);
            // Built only on first use and cached, so later video loads reuse the same view instead
            // of building a new one.
            mVideoProgressView = (View) innerLayout;
        }
        return mVideoProgressView;
    }

    // For below 3.0, file select callback
    public void openFileChooser(ValueCallback<Uri> uploadMsg) {
        NaLog.log("3.0 <");
        openFileChooser(uploadMsg, "");
    }

    // For 3.0+, file select callback
    public void openFileChooser(ValueCallback<Uri> uploadMsgs, String accept) {
        NaLog.log("3.0+");
        Activity activity = (Activity) this.context;
        filePathCallbackNormal = uploadMsgs;

        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");

        if (intent.resolveActivity(activity.getPackageManager()) != null)
            activity.startActivityForResult(Intent.createChooser(intent, "File Chooser"), FILECHOOSER_NORMAL_REQ_CODE);
    }

    // For 4.1+ Devices, file select callback
    @Override
    public void openFileChooser(ValueCallback<Uri> uploadMsgs, String acceptType, String capture) {
	    NaLog.log("4.1+");
        openFileChooser(uploadMsgs, acceptType);
    }

    // For Lollipop 5.0+ Devices, file select callback
    @Override
    public boolean onShowFileChooser(WebView mWebView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        NaLog.log("5.0+");
        Activity activity = (Activity) this.context;

        final String[] acceptTypes = fileChooserParams.getAcceptTypes();
        File pickflie = new File(ConstDefine.getDownloadRoot());
        if(!pickflie.exists())
            pickflie.mkdir();

        int mode = fileChooserParams.getMode();
        boolean multiple = (mode == FileChooserParams.MODE_OPEN_MULTIPLE);

        ArrayList<Intent> intentList;
        String mimeTypes = TextUtils.join("|", acceptTypes);
        if (TextUtils.isEmpty(mimeTypes)) {
            mimeTypes = "*/*";
        }

        // WebView expects every file-chooser callback to be answered exactly once, so a callback
        // still pending from an earlier chooser receives null (a cancel) before it is replaced.
        if (filePathCallbackLollipop != null) {
            filePathCallbackLollipop.onReceiveValue(null);
            filePathCallbackLollipop = null;
        }

        filePathCallbackLollipop = filePathCallback;
        String fileName = "IMG_" + Util.GetStringDateTime() + ".jpg";
        File pathFile = new File(ConstDefine.getDownloadRoot(), fileName);
        if (Build.VERSION.SDK_INT >= 24) {
            mCapturedImageURI = FileProvider.getUriForFile(this.context, "com.cyvotec.gwwebmsgr.provider", pathFile);
        } else {
            mCapturedImageURI = Uri.fromFile(pathFile);
        }

        intentList = new ArrayList<>();
        PackageManager packageManager = activity.getPackageManager();

        Intent captureImageIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        List<ResolveInfo> resInfoCaptureImageList = packageManager.queryIntentActivities(captureImageIntent, 0);
        // Adds one explicit camera intent per installed camera activity, each carrying the same
        // output Uri.
        for (ResolveInfo resInfo : resInfoCaptureImageList) {
            String packageName = resInfo.activityInfo.packageName;
            Intent intent = new Intent(captureImageIntent);
            intent.setComponent(new ComponentName(resInfo.activityInfo.packageName, resInfo.activityInfo.name));
            intent.setPackage(packageName);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, mCapturedImageURI);
            intentList.add(intent);
        }

        if (mimeTypes.contains("*/*") || mimeTypes.contains("video")) {
            Intent captureVideoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
            List<ResolveInfo> resInfoCaptureVideoList = packageManager.queryIntentActivities(captureVideoIntent, 0);
            for (ResolveInfo resInfo : resInfoCaptureVideoList) {
                String packageName = resInfo.activityInfo.packageName;
                Intent intent = new Intent(captureVideoIntent);
                intent.setComponent(new ComponentName(resInfo.activityInfo.packageName, resInfo.activityInfo.name));
                intent.setPackage(packageName);
                intentList.add(intent);
            }
        }

        // Gallery pick is offered when images or videos are acceptable; its mime list comes from
        // getPickMimes, which drops non-media types.
        if (mimeTypes.contains("*/*") || mimeTypes.contains("image") || mimeTypes.contains("video")) {
            String pickmime = getPickMimes(acceptTypes);
            Intent pickIntent = new Intent(Intent.ACTION_PICK);
            if (multiple)
                pickIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);

            setMimeTypes(pickIntent, pickmime);
            intentList.add(pickIntent);
        }

        Intent contentIntent = new Intent(Intent.ACTION_GET_CONTENT);
        contentIntent.addCategory(Intent.CATEGORY_OPENABLE);

        if (multiple)
            contentIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);

        setMimeTypes(contentIntent, mimeTypes);
        // A null title leaves the chooser title to the system; EXTRA_INITIAL_INTENTS places the
        // camera and pick intents next to the apps that handle ACTION_GET_CONTENT.
        Intent chooserIntent = Intent.createChooser(contentIntent, null);

        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentList.toArray(new Parcelable[]{}));
        if (chooserIntent.resolveActivity(activity.getPackageManager()) != null )
            activity.startActivityForResult(chooserIntent, FILECHOOSER_LOLLIPOP_REQ_CODE);
        return true;
    }

    private void setMimeTypes(Intent intent, String mimeTypes) {
        String[] types = mimeTypes.split("\\|");
        if (types.length > 1) {
            intent.setType("*/*");
            intent.putExtra(Intent.EXTRA_MIME_TYPES, types);
        } else {
            intent.setType(mimeTypes);
        }
    }

    private String getPickMimes(String[] AcceptTypes) {
        if (AcceptTypes == null)
            return "image/*|video/*";

        ArrayList<String> mimetypelist = new ArrayList<>();
        for (String type : AcceptTypes) {
            if (type.contains("*/*") || type.equals("")) {
                return "image/*|video/*";
            } else {
                if (type.contains("image") || type.contains("video")) {
                    mimetypelist.add(type);
                }
            }
        }
        return TextUtils.join("|", mimetypelist);
    }

    @Override
    public void onPermissionRequest(PermissionRequest request) {
        final Activity activity = ((Activity)context);
        if (activity.isFinishing()) {
            request.deny();
            return;
        }
        dialogsHelper.showConfirm(request.getOrigin() + " : " + TextUtils.join(", ", request.getResources()), (positive, text) -> {
            if (positive)
                request.grant(request.getResources());
            else
                request.deny();
        });
    }

    /**
     * Dismissal is posted to the UI thread, and nothing is posted while the activity is finishing.
     */
    public void destroyLastDialog() {
        Activity activity = ((Activity)context);
        if(!activity.isFinishing()) {
            Runnable runnable = () -> dialogsHelper.destroyLastDialog();
            activity.runOnUiThread(runnable);
        }
    }

    @Override
    public void onCloseWindow(WebView window) {
        ((Activity)context).finish();
        super.onCloseWindow(window);
    }

    @Override
    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        Activity act = (Activity)context;
        final WebView finalWebView = new WebView(context);
        finalWebView.setWebViewClient(new WebViewClient() {
            // Both overloads are kept, because the WebResourceRequest version is called on API 24
            // and up and the String version on older releases; each returns true so the temporary
            // WebView never loads the URL itself.
            @Override
            public boolean shouldOverrideUrlLoading(WebView _view, WebResourceRequest request) {
                open(request.getUrl().toString());
                return true;
            }
            @Override
            public boolean shouldOverrideUrlLoading(WebView _view, String url) {
                open(url);
                return true;
            }

            private void open(final String url) {
                act.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(act, NAInAppBrowserActivity.class);
                        intent.putExtra("url", url);
                        act.startActivity(intent);

                        // Destroyed right after the browser activity starts, since its only job
                        // was to capture the target URL.
                        finalWebView.destroy();
                    }
                });
            }
        });

        WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
        transport.setWebView(finalWebView);
        resultMsg.sendToTarget();
        return true;
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {

    }

    @Override
    public void onHideCustomView() {

    }

}
