/*
 * Sends a string body as a blocking OkHttp POST, choosing a client that logs full traffic to
 * NAFidoLog whenever _globalLog is set.
 */
package com.cyvotec.naonpasslib.fido.http

import android.os.AsyncTask
import com.cyvotec.naonpasslib.fido._globalLog
import com.cyvotec.naonpasslib.fido.common.NAFidoLog
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor

/**
 * FIDO OpenAPI 요청의 기반: doInBackground 에서 post() 로 JSON 을 동기 전송하고 응답 문자열은 responseString 에 둔다.
 */
abstract class NAFidoHttpAsyncTaskBase : AsyncTask<String, Void, String>() {
    var responseString: String? = null

    fun post(url: String, mediaType: MediaType?, body: String): Response {
        // Each call builds a new client, so no connection pool or settings carry over between
        // posts.
        val client = if (_globalLog) logHttpClient() else OkHttpClient()
        val request = Request.Builder().url(url).post(body.toRequestBody(mediaType)).build()
        // execute() blocks the calling thread, and the caller must close the returned Response.
        return client.newCall(request).execute()
    }
}

fun logHttpClient() =
    OkHttpClient.Builder()
        .addInterceptor(httpLoggingInterceptor())
        .build()

private fun httpLoggingInterceptor() =
    HttpLoggingInterceptor(HttpLoggingInterceptor.Logger { message -> NAFidoLog.log("#http\t$message") })
        .apply { level = HttpLoggingInterceptor.Level.BODY }
