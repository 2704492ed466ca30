/*
 * Connects the web view to the app's file-sharing flow through three actions. "getSharedInfo"
 * returns the pending shared-file information from the ShareFileManager singleton and clears its
 * share flag. "reqFileUpload" turns the page's file selection into ShareFileItem objects, lets
 * ShareFileManager filter them, and opens NAFileUploadViewController for a result on the UI
 * thread. "shareScreenError" shows the page's error message and, for codes "1" and "2", clears
 * login, push and share state. The share flag in ShareFileManager is the state these actions read
 * or reset.
 */
package com.cyvotec.framework.webkit.plugins;

import android.app.Activity;
import android.content.Intent;

import com.cyvotec.framework.webkit.NACallbackContext;
import com.cyvotec.framework.webkit.NAWebViewEngine;
import com.cyvotec.framework.webkit.NAWebviewPlugin;
import com.cyvotec.framework.webkit.plugins.file.FileUploadInfo;
import com.cyvotec.framework.webkit.plugins.push.MPushUtil;
import com.cyvotec.gwwebmsgr.R;
import com.cyvotec.gwwebmsgr.common.CommonFun;
import com.cyvotec.gwwebmsgr.common.NaLog;
import com.cyvotec.gwwebmsgr.common.NotificationServiceManager;
import com.cyvotec.gwwebmsgr.common.ShareFileManager;
import com.cyvotec.gwwebmsgr.datastore.PropertyDataStore;
import com.cyvotec.oneui.upload.NAFileUploadViewController;
import com.cyvotec.oneui.datastore.ConstDefine;

import java.util.ArrayList;

import kr.co.cyvotec.util.Util;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 파일 공유 서비스 플러그인
 */
public class NAPluginShare extends NAWebviewPlugin {
    public static final String NAME = "Share";

    public static final String KEY_ErrorCode = "errorCode";
    public static final String KEY_ErrorMsg = "errorMsg";

    public static final String KEY_Url = "url";
    public static final String KEY_Module = "module";
    public static final String KEY_CmpId = "cmpId";
    public static final String KEY_SubModule = "subModule";
    public static final String KEY_SelectFiles = "selectFiles";

    /**
     * Holds one selected file's name, extension and size, all as strings taken from the request
     * JSON. A list of these is handed to ShareFileManager.filterSelectFile.
     */
    static public class ShareFileItem {
        public String name = "";
        public String ext = "";
        public String size = "";

        public ShareFileItem(String name, String ext, String size){
            this.name = name;
            this.ext = ext;
            this.size = size;
        }
    }

    public NAPluginShare(NAWebViewEngine webViewEngine) {
        super(webViewEngine);
    }

    @Override
    public void excute(String service, String action, JSONArray args, NACallbackContext callback) {
        // The literal comes first in each equals call, so a null action reaches the error branch
        // instead of throwing.
        if("getSharedInfo".equals(action)){
            getSharedInfo(callback);
        }else if("reqFileUpload".equals(action)){
            reqFileUpload(args, callback);
        }else if("shareScreenError".equals(action)){
            // This action never replies on the callback.
            shareScreenError(args);
        }else{
            callback.error("not found method");
        }
    }

    private void getSharedInfo(NACallbackContext callback){
        ShareFileManager shareFileManager = ShareFileManager.getShared();
        if(shareFileManager.isShare()){
            String sharedInfo = shareFileManager.createSharedInfo().toString();
            callback.success(sharedInfo);
        }else {
            callback.error();
        }
        // The flag is cleared after either reply, so shared info is delivered at most once. A
        // second call gets an error until the flag is set again.
        shareFileManager.setShare(false);
    }

    private void reqFileUpload(JSONArray args, NACallbackContext tempCallbackContext) {
        ShareFileManager shareFileManager = ShareFileManager.getShared();
        // The flag is cleared before parsing, so a later getSharedInfo call returns an error even
        // if this request fails.
        shareFileManager.setShare(false);

        try {
            // args[0] is a JSON text of the form {"url", "option":{"cmpId","module","subModule"},
            // "selectFiles":[{"name","ext","size"}]}. It is parsed from a string, not read as a
            // nested JSON object.
            JSONObject object = new JSONObject(args.getString(0));
            String url = Util.getJsonStringData(object, KEY_Url);
            JSONObject option = Util.getJSONObject(object, "option");
            String cmpId = Util.getJsonStringData(option, KEY_CmpId);
            String module = Util.getJsonStringData(option, KEY_Module);
            String subModule = Util.getJsonStringData(option, KEY_SubModule);
            JSONArray selectFiles = Util.getJSONArray(object, KEY_SelectFiles);
            int selectFilesLength = selectFiles.length();

            ArrayList<ShareFileItem> selectFileDataList = new ArrayList<>();

            for (int i = 0; i < selectFilesLength; i++) {
                JSONObject selectFile = selectFiles.getJSONObject(i);
                String name = Util.getJsonStringData(selectFile, "name");
                String ext = Util.getJsonStringData(selectFile, "ext");
                String size = Util.getJsonStringData(selectFile, "size");
                selectFileDataList.add(new ShareFileItem(name, ext, size));
            }
            // Filtering happens inside ShareFileManager. The emptiness check below reads its
            // getDataList, not selectFileDataList.
            shareFileManager.filterSelectFile(selectFileDataList);
            // 유효한 파일이 없는경우
            if (shareFileManager.getDataList().isEmpty()) {
                tempCallbackContext.error();
                return;
            }
            // The callback is kept on the plugin's inherited field only after that check passes.
            // This method never sends a success reply itself.
            this.tempCallbackContext = tempCallbackContext;

            final FileUploadInfo fileUploadInfo = new FileUploadInfo();
            fileUploadInfo.cmpId = cmpId;
            fileUploadInfo.module = module;
            fileUploadInfo.subModule = subModule;
            fileUploadInfo.langauageCode = PropertyDataStore.NC().getLoginSelectLangCode();
            fileUploadInfo.url = url;

            // The launch is posted to the activity's UI thread. The request code
            // FILE_SHARE_UPLOAD_VIEW identifies the result when the activity returns, and the fade
            // animations replace the default transition.
            webViewEngine.activity.runOnUiThread(() -> {
                Intent intent = new Intent(webViewEngine.activity, NAFileUploadViewController.class);
                intent.putExtra("share", true);
                intent.putExtra("fileUploadInfo", fileUploadInfo);
                webViewEngine.activity.startActivityForResult(intent, ConstDefine.RequestCode.FILE_SHARE_UPLOAD_VIEW);
                webViewEngine.activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            });
        } catch (Exception e) {
            // Parse errors are only logged, and tempCallbackContext gets no reply in that case.
            NaLog.log(e.toString());
        }
    }

    private void shareScreenError(JSONArray args){
        try {
            Activity activity = webViewEngine.activity;
            // args[0] is the error code and args[1] the message. A missing entry throws, and the
            // error is only logged, so no alert is shown.
            String errorCode = args.getString(0);
            String errorMsg = args.getString(1);
            CommonFun.showAlertMessage(activity, activity.getString(R.string.Information), errorMsg, () -> {
                // Runs inside the alert's callback. Codes are compared as exact strings, so only
                // "1" and "2" reset login, push, share, notification and timer state, and a code
                // such as "01" does nothing more.
                if ("1".equals(errorCode) || "2".equals(errorCode)) {
                    activity.runOnUiThread(() -> {
                        PropertyDataStore.NC().setLogin(false);
                        PropertyDataStore.NC().setPushMsgReceived(false);
                        PropertyDataStore.NC().setPushdata("");
                        ShareFileManager.getShared().setShare(false);

                        MPushUtil.getInstance(webViewEngine.activity).removeFidoNoti();
                        NotificationServiceManager.removeSettingTimer(webViewEngine.activity.getApplicationContext());
                    });
                }
            });
        } catch (Exception e) {
            NaLog.log(e.toString());
        }
    }
}
