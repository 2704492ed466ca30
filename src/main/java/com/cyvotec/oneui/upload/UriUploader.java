/*
 * Uploads content identified by an Android Uri rather than a File, as a multipart POST, and
 * returns the response body as a string. The name and size come from the content resolver's
 * metadata, the counting body reads the content through the activity, and its callback reports
 * whole percentages to the listener with the index from the constructor. setFileUploadInfo and
 * SetOnUploadProcessListener must be called before sendFileByOkHttp3, which dereferences both.
 * Unlike the file uploader it always sends the same form fields and takes its cookies for the
 * upload URL itself, retrying up to three times on IOException.
 */
package com.cyvotec.oneui.upload;

import android.app.Activity;
import android.net.Uri;
import android.webkit.CookieManager;

import com.cyvotec.framework.webkit.plugins.file.FileUploadInfo;
import com.cyvotec.gwwebmsgr.common.NaLog;
import com.cyvotec.gwwebmsgr.common.ShareFileManager;
import com.cyvotec.oneui.datastore.ConstDefine;
import com.cyvotec.oneui.datastore.NAProperties;
import com.cyvotec.oneui.http.LogHttpClient;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.concurrent.TimeUnit;

import kotlin.Pair;

import kr.co.cyvotec.util.Util;

import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * Uri 형태로 파일 업로드 시 사용하는 클래스
 */
public class UriUploader {
    Activity mAct;
    private String mURL = "";
    OnUploadProcessListener mOnUploadProcessLisenter;
    int mUploadIndex = 0;
    int progressTemp = -1;
    FileUploadInfo fileUploadInfo;

    public static boolean isCanceled = false;

    public UriUploader(Activity activity, String uploadUrl, int requestCode) {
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

    public String sendFileByOkHttp3(Uri uri) {
        NaLog.log(" sendFileByOkHttp3()");
        NaLog.log(">>> uri = " + uri);

        // The first value becomes the file name of the form part and the second, the size in
        // bytes, drives the progress percentage.
        Pair<String, Integer> metaData = ShareFileManager.getMetaData(mAct.getContentResolver(), uri);  // <파일이름, 파일 크기>를 반환
        // Final so the progress lambda can capture it.
        final int fileSize = metaData.getSecond();

        //---------------------------------------------------------
        // 1. 업로드할 파일의 MIME 타입 가져오기
        //---------------------------------------------------------
        String mimeType = null;
        String sResponse = null;

        try {
            // The whole content URI string is percent-encoded as UTF-8 before the MIME lookup; an
            // encoding failure returns null without uploading.
            mimeType = Util.getMimeType(URLEncoder.encode(uri.toString(), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
        NaLog.log(" mimeType: " + mimeType);
        NaLog.log(" pFile.length(): " + fileSize);

        //---------------------------------------------------------
        // 2. 업로드할 파일과 업로드 진행률을 표시하기 위한 ProgressListener 생성하기
        //---------------------------------------------------------
        progressTemp = -1;
        CountingUriRequestBody.ProgressListener lsnr = (bytesWritten) -> {
            // Measured against the metadata size, e.g. 2,500 of 10,000 bytes gives 25.
            int progress = (int) ((float) (bytesWritten) / (float) (fileSize) * 100);
            // Reports only when the truncated percentage changes; progressTemp was reset to -1
            // above, so the first callback always goes through.
            if (progress != progressTemp) {
                mOnUploadProcessLisenter.onUploadStatus(mUploadIndex, progress);
            }
            progressTemp = progress;
        };

        // Needs the activity to open the Uri and the metadata size, along with the MIME type and
        // the listener.
        CountingUriRequestBody fieFileRequestBody = new CountingUriRequestBody(mAct, uri, fileSize, mimeType, lsnr);

        //---------------------------------------------------------
        // 3. 파라미터들 세팅 및 업로드 실행
        //---------------------------------------------------------

        NaLog.log(" <<< URL: " + mURL);
        NaLog.log(" <<< moduleType: " + fileUploadInfo.moduleType);
        NaLog.log(" <<< cmpId: " + fileUploadInfo.cmpId);
        NaLog.log(" <<< module: " + fileUploadInfo.module);
        NaLog.log(" <<< subModule: " + fileUploadInfo.subModule);

        // These fields are sent whatever the moduleType, which is only logged; the file part is
        // named "file" and carries the metadata name.
        MultipartBody.Builder bodyBuilder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("cmpId", fileUploadInfo.cmpId)
                .addFormDataPart("module", fileUploadInfo.module)
                .addFormDataPart("subModule", fileUploadInfo.subModule)
                .addFormDataPart("mode", "mobileAppsUpload")
                .addFormDataPart("file", metaData.getFirst(), fieFileRequestBody);

        // Only cookies the WebView holds for the upload URL are sent; a null result becomes an
        // empty header value.
        String cookie = CookieManager.getInstance().getCookie(mURL); // 웹뷰에서 쿠키 가져오기
        NaLog.log(" cookie: " + (cookie != null ? "(set)" : "null"));

        Request request = new Request.Builder()
                .url(mURL)
                .post(bodyBuilder.build())
                .header("Accept", "*/*")
                .header("Connection", "keep-alive")
                .header("Cache-Control", "no-cache")
                .header("Cookie", cookie != null ? cookie : "")
                .header("User-Agent", ConstDefine.getWebviewUserAgent())
                .build();

        boolean success = false;
        OkHttpClient.Builder timeoutBuilder;
        OkHttpClient client;
        // Dev mode uses LogHttpClient; otherwise a fresh client with 15-second connect, read and
        // write timeouts.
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
            // Up to three synchronous attempts; only an IOException causes another, and any HTTP
            // status, error pages included, ends the retries with its body.
            sResponse = client.newCall(request).execute().body().string();
            success = true;
        } catch (IOException e) {
            NaLog.log(e.toString());
        }
        if (!success) {
            try {
                sResponse = client.newCall(request).execute().body().string();
                success = true;
            } catch (IOException e) {
                NaLog.log(e.toString());
            }

        }
        if (!success) {
            try {
                // Final attempt; if it throws, sResponse stays null and null is returned.
                sResponse = client.newCall(request).execute().body().string();

            } catch (IOException e) {
                NaLog.log(e.toString());
            }
        }
        return sResponse;
    }


}
