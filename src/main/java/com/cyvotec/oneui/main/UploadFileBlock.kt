/*
 * Builds a multipart form holding one of the clip's text, HTML or file, and posts it synchronously
 * with token and deviceUuid headers. The call blocks the calling thread. On HTTP 200 with JSON
 * result code "0", it writes the returned uuid and success = true into the same RequestData. On
 * any other outcome, success is left as it was.
 */
package com.cyvotec.oneui.main

import java.util.concurrent.TimeUnit

import com.cyvotec.gwwebmsgr.common.NaLog
import com.cyvotec.oneui.common.NAJsonParser
import com.cyvotec.oneui.datastore.ConstDefine
import com.cyvotec.oneui.datastore.NAProperties
import com.cyvotec.oneui.http.LogHttpClient
import com.cyvotec.oneui.upload.CountingSinkRequestBody

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody

//GW 에 파일 업로드한다.
internal fun uploadFileBlock(dataList: RequestData, listener: CountingSinkRequestBody.Listener?) {
    var multiBuilder = MultipartBody.Builder().setType(MultipartBody.FORM)

    // Priority runs string, then html, then file; a clip that has both text and a file sends only
    // the text.
    if(dataList.string.length > 0) {
        multiBuilder.addFormDataPart("string", dataList.string)
    } else if(dataList.html.length > 0) {
        multiBuilder.addFormDataPart("html", dataList.html)
    } else {
        // This branch needs dataList.file to be set, or the !! throws; the wrapper reports write
        // progress to listener, which may be null.
        multiBuilder.addFormDataPart("file", dataList.file?.name ?: "",
            CountingSinkRequestBody(
                RequestBody.create(dataList.mimeType.toMediaType(), dataList.file!!),
                listener
            ))
    }

    NaLog.log("upload")
    val request: Request = Request.Builder()
        .url(ConstDefine.getDomain() + ConstDefine.OPA_CLIPBOARD_UPLOAD)
        .post(multiBuilder.build())
        .header("User-Agent", ConstDefine.webviewUserAgent)
        .header("Connection", "keep-alive")
        .header("Cache-Control", "no-cache")
        .header("Content-Type", "application/x-www-form-urlencoded;charset=utf-8")
        .header("token", dataList.token)
        .header("deviceUuid", dataList.deviceUuid)
        .build()

    // Dev mode uses the logging client; otherwise each call builds a new client with 15-second
    // limits.
    val client = when(NAProperties.shared.isDevMode) {
        true -> LogHttpClient.logHttpClient()
        else -> OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .writeTimeout(15, TimeUnit.SECONDS)
            .build()
    }

    val response = client.newCall(request).execute()
    if (response.isSuccessful &&  response.code == 200) { //성공
        val result = response.body?.string()
        result?.let {
            val model = NAJsonParser.parseUploadInfo(it)
            if(model.resultCode == "0") {
                dataList.uuid = model.uuid
                dataList.success = true
            }
        }
    }
}
