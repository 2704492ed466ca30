/*
 * Sends one clip to the clipboard upload endpoint as a multipart POST and marks the shared request
 * data successful when the server accepts it. The payload is picked by priority: plain text, else
 * HTML, else the previously saved file, and only the file is wrapped in a counting body so the
 * listener can follow the bytes written. The call runs synchronously inside the coroutine, and
 * this code only ever sets success to true.
 */
package com.cyvotec.oneui.clip.workers

import com.cyvotec.oneui.common.NAJsonParser
import com.cyvotec.oneui.datastore.ConstDefine
import com.cyvotec.oneui.datastore.NAProperties
import com.cyvotec.oneui.http.LogHttpClient
import com.cyvotec.oneui.main.RequestData
import com.cyvotec.oneui.upload.CountingSinkRequestBody

import java.util.concurrent.TimeUnit

import kotlinx.coroutines.CoroutineScope

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody

/** Uploads the clip in [requestData], reporting file progress to [listener]. */
internal class ClipUploadWorkerUploadFileWithListenerClosure(
    private val requestData: RequestData,
    private val listener: CountingSinkRequestBody.Listener?
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val multipartBody = MultipartBody.Builder()
            .setType(MultipartBody.FORM)

        // Exactly one part is sent; for example string "a" with html "<b>" sends only the "string"
        // part.
        if (requestData.string.isNotEmpty()) {
            multipartBody
                .addFormDataPart("string", requestData.string)
        } else if (requestData.html.isNotEmpty()) {
            multipartBody
                .addFormDataPart("html", requestData.html)
        } else {
            // Reached only when both text fields are empty, so file must be set by then or the !!
            // throws NullPointerException before any request is made.
            val requestBody = RequestBody.create(requestData.mimeType.toMediaType(), requestData.file!!)
            multipartBody
                .addFormDataPart("file", requestData.file?.name ?: "",
                    CountingSinkRequestBody(requestBody, listener))
        }

        val request = Request.Builder()
            .url(ConstDefine.getDomain() + ConstDefine.OPA_CLIPBOARD_UPLOAD)
            .post(multipartBody.build())
            .header("User-Agent", ConstDefine.webviewUserAgent)
            .header("Connection", "keep-alive")
            .header("Cache-Control", "no-cache")
            .header("Content-Type", "application/x-www-form-urlencoded;charset=utf-8")
            .header("token", requestData.token)
            .header("deviceUuid", requestData.deviceUuid)
            .build()

        // Dev mode uses the logging client; otherwise each call builds a fresh client with
        // 15-second connect, read and write timeouts.
        val client = if (NAProperties.shared.isDevMode) {
            LogHttpClient.logHttpClient()
        } else {
            OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
                .writeTimeout(15, TimeUnit.SECONDS)
                .build()
        }

        // execute() blocks the current thread, and an I/O failure or timeout throws out of invoke
        // instead of leaving success false.
        val response = client.newCall(request).execute()

        // Both HTTP 200 and a parsed resultCode of "0" are required; any other outcome leaves uuid
        // and success untouched.
        if (response.isSuccessful && response.code == 200) {
            response.body?.string()?.let {
                val result  = NAJsonParser.parseUploadInfo(it)
                if (result.resultCode == "0") {
                    requestData.uuid = result.uuid
                    requestData.success = true
                }
            }
        }
    }
}
