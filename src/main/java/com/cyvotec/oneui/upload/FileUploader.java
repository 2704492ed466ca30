/*
 * Sends one local file to the server as a multipart POST and returns the response body as a
 * string. The caller creates an instance, sets the upload info and the progress listener, then
 * calls sendFileByOkHttp3, which dereferences both, so that order of calls is required. The file
 * is wrapped in a counting request body whose callback turns bytes written into a whole percentage
 * and reports it to the listener, tagged with the index given at construction. The form fields and
 * the cookie depend on whether the upload info has a non-empty module type, and the request is
 * tried up to three times when an IOException is thrown.
 */
package com.cyvotec.oneui.upload;

import android.app.Activity;
import android.net.Uri;
import android.webkit.CookieManager;

import com.cyvotec.framework.webkit.plugins.file.FileUploadInfo;
import com.cyvotec.gwwebmsgr.common.NaLog;
import com.cyvotec.gwwebmsgr.datastore.DataStore;
import com.cyvotec.oneui.datastore.ConstDefine;
import com.cyvotec.oneui.datastore.NAProperties;
import com.cyvotec.oneui.http.LogHttpClient;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.concurrent.TimeUnit;

import kr.co.cyvotec.util.Util;

import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * 업로드 클래스
 */
public class FileUploader {
    Activity mAct;
    private String mURL = "";
    OnUploadProcessListener mOnUploadProcessLisenter;
    /**
     * Set from the constructor's requestCode and passed back with every progress report, so one
     * listener can tell several uploads apart.
     */
    int mUploadIndex = 0;
    /**
     * Last percentage reported; reset to -1 before each upload so the first callback, even at 0
     * percent, always reaches the listener.
     */
    int progressTemp = -1;
    FileUploadInfo fileUploadInfo;

    /**
     * Static, so it is shared by every instance and reset to false whenever any new uploader is
     * constructed.
     */
    public static boolean isCanceled = false;

    public FileUploader(Activity activity, String uploadUrl, int requestCode) {
        mAct = activity;
        mURL = uploadUrl;
        mUploadIndex = requestCode;

        isCanceled = false;
    }

    public void setFileUploadInfo(FileUploadInfo info) {
        fileUploadInfo = info;
    }

    public void SetOnUploadProcessListener(OnUploadProcessListener lsnr) {
        mOnUploadProcessLisenter = lsnr;
    }

    /**
     * Blocks until the server answers or every attempt fails, because it uses OkHttp's synchronous
     * execute, so it must run off the Android main thread. Returns null if the MIME lookup's
     * encoding step fails or if all three attempts throw IOException.
     */
    public String sendFileByOkHttp3(final File pFile) {
        //---------------------------------------------------------
        // 1. 업로드할 파일의 MIME 타입 가져오기
        //---------------------------------------------------------
        String mimeType = null;
        String sResponse = null;
        String fileName = pFile.getName();

        Uri filePathuri = Uri.fromFile(pFile);
        try {
            // The file URI string is percent-encoded as UTF-8 before the MIME lookup; UTF-8 is
            // always available on the platform, so the catch branch is not expected to run.
            mimeType = Util.getMimeType(URLEncoder.encode(filePathuri.toString(), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
        NaLog.log(" mimeType: " + mimeType);
        NaLog.log(" pFile.length(): " + pFile.length() / 1024 + " KB");

        //---------------------------------------------------------
        // 2. 업로드할 파일과 업로드 진행률을 표시하기 위한 ProgressListener 생성하기
        //---------------------------------------------------------
        progressTemp = -1;
        CountingFileRequestBody.ProgressListener lsnr = (long bytesWritten) -> {
            // Computed in float and truncated, e.g. 1,500 of 4,000 bytes gives 37.5, reported as
            // 37.
            int progress = (int) ((float) (bytesWritten) / (float) (pFile.length()) * 100);
            // Skips the listener while the truncated percentage is unchanged, so many small writes
            // inside one percent produce a single callback.
            if (progress != progressTemp) {
                mOnUploadProcessLisenter.onUploadStatus(mUploadIndex, progress);
            }
            progressTemp = progress;
        };

        CountingFileRequestBody fieFileRequestBody = new CountingFileRequestBody(pFile, mimeType, lsnr);

        //---------------------------------------------------------
        // 3. 파라미터들 세팅 및 업로드 실행
        //---------------------------------------------------------

        NaLog.log(" <<< mode: " + "mobileAppsUpload");
        Request request;
        // A non-empty module type selects the messenger form (cmpId, module, subModule, uploadType
        // and the file under "file[]"); an empty one selects the groupware form (file, mode,
        // moduleName, folderId).
        if (!fileUploadInfo.moduleType.equals("")) {  // 메신저
            NaLog.log("메신저");
            NaLog.log(" <<< URL: " + mURL);
            NaLog.log(" <<< moduleType: " + fileUploadInfo.moduleType);
            NaLog.log(" <<< cmpId: " + fileUploadInfo.cmpId);
            NaLog.log(" <<< subModule: " + fileUploadInfo.subModule);
            NaLog.log(" <<< uploadType: " + fileUploadInfo.uploadType);

            MultipartBody.Builder bodyBuilder = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("cmpId", fileUploadInfo.cmpId)
                    .addFormDataPart("module", fileUploadInfo.module)
                    .addFormDataPart("subModule", fileUploadInfo.subModule)
                    .addFormDataPart("uploadType", fileUploadInfo.uploadType)
                    .addFormDataPart("file[]", fileName, fieFileRequestBody);

            // The messenger request carries no Cookie header.
            request = new Request.Builder()
                    .url(mURL)
                    .post(bodyBuilder.build())
                    .header("Accept", "*/*")
                    .header("Connection", "keep-alive")
                    .header("Cache-Control", "no-cache")
                    .header("User-Agent", ConstDefine.getWebviewUserAgent())
                    .build();
        } else {  // 그룹웨어
            NaLog.log("그룹웨어");
            NaLog.log(" <<< URL: " + mURL);
            NaLog.log(" <<< mode: " + "mobileAppsUpload");
            NaLog.log(" <<< moduleName: " + fileUploadInfo.moduleName);
            NaLog.log(" <<< folderId: " + fileUploadInfo.folderID);
            NaLog.log(" <<< langauageCode: " + fileUploadInfo.langauageCode);
            NaLog.log(" <<< scannerUseYN: " + fileUploadInfo.scannerUseYN);

            MultipartBody.Builder bodyBuilder = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("file", fileName, fieFileRequestBody)
                    .addFormDataPart("mode", "mobileAppsUpload")
                    .addFormDataPart("moduleName", fileUploadInfo.moduleName)
                    .addFormDataPart("folderId", fileUploadInfo.folderID);

            // Reads the cookies the WebView holds for the in-app URI so the upload sends them too;
            // a null cookie is sent as an empty header value.
            String cookie = CookieManager.getInstance().getCookie(DataStore.InAppUri.toString()); // 웹뷰에서 쿠키 가져오기
            NaLog.log("cookie : " + (cookie != null ? "(set)" : "null"));

            request = new Request.Builder()
                    .url(mURL)
                    .post(bodyBuilder.build())
                    .header("Accept", "*/*")
                    .header("Connection", "keep-alive")
                    .header("Cache-Control", "no-cache")
                    .header("Cookie", cookie != null ? cookie : "")
                    .header("User-Agent", ConstDefine.getWebviewUserAgent())
                    .build();
        }// else
        boolean success = false;

        OkHttpClient.Builder timeoutBuilder;
        OkHttpClient client;
        // Dev mode takes its client from LogHttpClient; otherwise a new client with 15-second
        // connect, read and write timeouts is built on each call.
        if (NAProperties.isDevMode()) {
            client = LogHttpClient.logHttpClient();
        } else {
            timeoutBuilder = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(15, TimeUnit.SECONDS)
                    .writeTimeout(15, TimeUnit.SECONDS);
            client = timeoutBuilder.build();
        }
        try {
            // execute() returns a response for any HTTP status, so only an IOException counts as a
            // failure and triggers another try; a server error page is returned as the result.
            sResponse = client.newCall(request).execute().body().string();
            success = true;
        } catch (IOException e) {
            NaLog.log(e.toString());
        }
        if (!success) {

            try {
                // Second attempt reuses the same Request and its body, and runs only if the first
                // one threw.
                sResponse = client.newCall(request).execute().body().string();
                success = true;
            } catch (IOException e) {
                NaLog.log(e.toString());
            }

        }
        if (!success) {
            try {
                // Third and last attempt; if it also throws, sResponse stays null.
                sResponse = client.newCall(request).execute().body().string();

            } catch (IOException e) {
                NaLog.log(e.toString());
            }
        }
        // Holds the body of whichever attempt finished first without an IOException, or null.
        return sResponse;
    }


}
