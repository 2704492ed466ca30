/*
 * Turns file requests from the web view, picked by action name, into Android screen launches.
 * excute sends download, upload and uploadGroupware requests to private handlers, and answers the
 * two cancel actions and unknown actions directly. The upload handlers copy JSON options into a
 * FileUploadInfo and open the upload screen on the UI thread. download builds a single
 * FileDownloadItem, reports success, then opens the download screen. Results of the launched
 * screens return to the host activity under the ConstDefine request codes.
 */
package com.cyvotec.framework.webkit.plugins.file;

import android.content.Intent;
import android.net.Uri;

import com.cyvotec.framework.webkit.NACallbackContext;
import com.cyvotec.framework.webkit.NAWebViewEngine;
import com.cyvotec.framework.webkit.NAWebviewPlugin;
import com.cyvotec.gwwebmsgr.R;
import com.cyvotec.gwwebmsgr.common.NaLog;
import com.cyvotec.gwwebmsgr.datastore.DataStore;
import com.cyvotec.gwwebmsgr.ui.MainFragmentActivity;
import com.cyvotec.oneui.datastore.ConstDefine;
import com.cyvotec.oneui.download.NAFileDownloadViewController;
import com.cyvotec.oneui.filedownload.FileDownloadItem;
import com.cyvotec.oneui.upload.NAFileUploadViewController;

import java.io.File;
import java.util.ArrayList;

import kr.co.cyvotec.util.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class launches the file actions of the web view.
 * For example : file download and file upload.
 */
public class NAPluginFile extends NAWebviewPlugin {

    public final static String NAME = "File";

    /**
     * The base class keeps the engine; its activity field is the host that every handler below
     * launches from.
     */
    public NAPluginFile(NAWebViewEngine webViewEngine){
        super(webViewEngine);
    }

    /**
     * Any exception from a handler, such as a JSONException for a missing or wrongly typed param,
     * is logged and answered with error() carrying no message.
     */
    @Override
    public void excute(String service, String action, final JSONArray params, final NACallbackContext callbackContext) {
        try {
            if("download".equals(action)) {
                this.download(params, callbackContext);
            }
            else if("downloadCancel".equals(action)) {
                // Answers at once; this class keeps no reference to a running transfer that it
                // could stop.
                callbackContext.success("downloadCancel");
            }
            else if("upload".equals(action)) {
                this.upload(params, callbackContext);
            }
            else if("uploadGroupware".equals(action)) {
                this.uploadGroupware(params, callbackContext);
            }
            else if("uploadCancel".equals(action)) {
                callbackContext.success("downloadCancel");
            }
            else {
                callbackContext.error("not found method");
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            callbackContext.error();
        }
    }



    // ----------------------------------------------------
    // Upload Groupware
    // ----------------------------------------------------
    private void uploadGroupware(final JSONArray params, final NACallbackContext callbackContext) throws JSONException {
        // Expects params[0] as a URL string and params[1] as an option object. Unlike upload, this
        // handler gives callbackContext to nothing.
        NaLog.log("File.uploadGroupware(...)   params = " + params);

        final FileUploadInfo fileUploadInfo = new FileUploadInfo();
        Uri oldUri = Uri.parse(params.getString(0));
        Uri newUri = DataStore.InAppUri;

        // Keep the path of the given url, but use the scheme, host and port of the in-app uri
        fileUploadInfo.url = newUri.getScheme() + "://" + newUri.getHost() + (newUri.getPort() == -1 ? "" : ":" + newUri.getPort()) + oldUri.getPath();

        JSONObject jo = params.getJSONObject(1);
        fileUploadInfo.moduleName = Util.getJsonStringData(jo, "moduleName");
        fileUploadInfo.folderID = Util.getJsonStringData(jo, "folderID");
        fileUploadInfo.langauageCode = Util.getJsonStringData(jo, "langauageCode");
        fileUploadInfo.scannerUseYN = Util.getJsonStringData(jo, "scannerUseYN");

        // runOnUiThread runs this at once when already on the main thread and otherwise posts it
        // there.
        Runnable runnable = () -> {
            Intent fileUploadIntent = new Intent(webViewEngine.activity, NAFileUploadViewController.class);
            fileUploadIntent.putExtra("fileUploadInfo", fileUploadInfo);
            webViewEngine.activity.startActivityForResult(fileUploadIntent, ConstDefine.RequestCode.FILE_UPLOAD_VIEW);
            // overridePendingTransition applies to the activity start just made, so it must follow
            // startActivityForResult.
            webViewEngine.activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        };

        webViewEngine.activity.runOnUiThread(runnable);
    }


    // ----------------------------------------------------
    // Upload
    // ----------------------------------------------------
    private void upload(final JSONArray params, final NACallbackContext callbackContext) throws JSONException {
        NaLog.log("File.upload(...)");
        // Params are positional: 0 is the URL, 1 the module type and 2 the option object. A
        // missing or mistyped entry throws, and excute then reports error().
        String url = params.getString(0);
        String moduleType = params.getString(1);
        JSONObject uploadFileOption = params.getJSONObject(2);

        final FileUploadInfo fileUploadInfo = new FileUploadInfo();
        fileUploadInfo.url = url;
        fileUploadInfo.moduleType = moduleType;
        // Every option, including the counts and sizes, is copied as the string read from the
        // object, with no parsing or range checks here.
        fileUploadInfo.cmpId = Util.getJsonStringData(uploadFileOption, "cmpId");
        fileUploadInfo.module = Util.getJsonStringData(uploadFileOption, "module");
        fileUploadInfo.subModule = Util.getJsonStringData(uploadFileOption, "subModule");
        fileUploadInfo.uploadType = Util.getJsonStringData(uploadFileOption, "uploadType");
        fileUploadInfo.isFileLimitCount = Util.getJsonStringData(uploadFileOption, "isFileLimitCount");
        fileUploadInfo.isFileLimitSize = Util.getJsonStringData(uploadFileOption, "isFileLimitSize");
        fileUploadInfo.limitExtentionsList = Util.getJsonStringData(uploadFileOption, "limitExtentionsList");
        fileUploadInfo.fileLimitCount = Util.getJsonStringData(uploadFileOption, "fileLimitCount");
        fileUploadInfo.fileLimitSize = Util.getJsonStringData(uploadFileOption, "fileLimitSize");
        fileUploadInfo.fileLimitTotalSize = Util.getJsonStringData(uploadFileOption, "fileLimitTotalSize");
        fileUploadInfo.nowFileCount = Util.getJsonStringData(uploadFileOption, "nowFileCount");
        fileUploadInfo.nowFileSize = Util.getJsonStringData(uploadFileOption, "nowFileSize");
        fileUploadInfo.imageQuality = Util.getJsonStringData(uploadFileOption, "imageQuality");

        NaLog.log("fileUploadInfo ==> " + fileUploadInfo.toString());

        Runnable runnable = () -> {
            // The callback goes to the host only when it is a MainFragmentActivity; any other host
            // never receives callbackContext.
            if( webViewEngine.activity instanceof MainFragmentActivity) {
                ((MainFragmentActivity) webViewEngine.activity).setUploadCallback(callbackContext);
            }

            Intent fileUploadIntent = new Intent(webViewEngine.activity, NAFileUploadViewController.class);
            fileUploadIntent.putExtra("fileUploadInfo", fileUploadInfo);
            webViewEngine.activity.startActivityForResult(fileUploadIntent, ConstDefine.RequestCode.FILE_UPLOAD_VIEW);
            webViewEngine.activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        };

        webViewEngine.activity.runOnUiThread(runnable);
    }


    // ----------------------------------------------------
    // Download
    // ----------------------------------------------------
    private void download(final JSONArray params, final NACallbackContext callbackContext) throws JSONException {
        NaLog.log("File.download(...)");
        final String fileUrl = params.getString(0);
        JSONObject params1 = params.getJSONObject(1);

        // Keeps only the last path segment, so "../../x/report.pdf" becomes "report.pdf" and
        // cannot point outside the download root.
        String fileName = baseName(Util.getJsonStringData(params1, "fileName"));
        // File.getName() returns "." and ".." unchanged, so they are rejected here. A null name
        // passes this check.
        if (".".equals(fileName) || "..".equals(fileName)) {
            callbackContext.error();
            return;
        }
        Util.getJsonStringData(params1, "mimeType");
        // A missing or JSON-null size becomes 0; otherwise getLong must succeed or the call fails.
        long size = params1.isNull("size") ? 0 : params1.getLong("size");
        String downloadRoot = ConstDefine.getDownloadRoot();

        final ArrayList<FileDownloadItem> items = new ArrayList<>();
        FileDownloadItem fileDownloadItem = new FileDownloadItem();
        fileDownloadItem.fileUrl = fileUrl;
        fileDownloadItem.fileName = fileName;
        fileDownloadItem.fileDownloadPath = downloadRoot;
        fileDownloadItem.fileSize = size;
        items.add(fileDownloadItem);

        // Success is sent before the download screen opens, so the caller learns only that the
        // request was accepted.
        callbackContext.success();

        final Intent intent = new Intent(webViewEngine.activity, NAFileDownloadViewController.class);
        // The screen receives a one-element list that holds the URL, the name, the download root
        // and the size.
        intent.putParcelableArrayListExtra("items", items);
        webViewEngine.activity.startActivityForResult(intent, ConstDefine.RequestCode.FILE_DOWNLOAD_VIEW);
    }

    /**
     * Returns the final name component of the path, or null for null input. For example,
     * "dir/sub/file.txt" gives "file.txt", and a trailing separator is ignored, so "a/b/" gives
     * "b".
     */
    private static String baseName(String fileName) {
        if (fileName == null) {
            return null;
        }
        return new File(fileName).getName();
    }
}
