/*
 * Asks the gateway's token-validation endpoint whether the stored authorization token is still
 * valid, and returns true only when the reply is HTTP 200 and its parsed result code is "0". The
 * class is a suspend function value over a CoroutineScope. The request runs with OkHttp's blocking
 * execute on the calling coroutine's thread.
 */
package com.cyvotec.oneui.http

import com.cyvotec.gwwebmsgr.common.NaLog
import com.cyvotec.oneui.common.NAJsonParser
import com.cyvotec.oneui.datastore.ConstDefine
import com.cyvotec.oneui.datastore.NAProperties

import kotlinx.coroutines.CoroutineScope

import okhttp3.OkHttpClient
import okhttp3.Request

internal class NAHttpOpenAPIManagerTokenValidationRequestClosure : suspend (CoroutineScope) -> Boolean {

    override suspend fun invoke(scope: CoroutineScope): Boolean {
        NaLog.log("tokenValidation()")

        NaLog.log("authorization present = " + NAProperties.shared.authorization.isNotEmpty())

        // an empty authorization means there is no token to validate
        val token = (NAProperties.shared.authorization).let {
            if (it.isNotEmpty() == true) {
                it
            } else {
                null
            }
        }

        token?.let {
            val domain = NAProperties.shared.gwDomain

            // Dev mode swaps in the logging client, and every call builds a new client.
            val client = if (NAProperties.isDevMode) {
                LogHttpClient.logHttpClient()
            } else {
                OkHttpClient()
            }

            val builder = Request.Builder()
            val strUrl = ConstDefine.getDomain() + ConstDefine.OPA_CLIPBOARD_TOKEN_VALIDATION + "?token=" + it

            builder.url(strUrl)
            builder.header("User-Agent", ConstDefine.webviewUserAgent)
            builder.header("Connection", "keep-alive")
            builder.header("Cache-Control", "no-cache")
            builder.header("Content-Type", "application/x-www-form-urlencoded;charset=utf-8")
            builder.header("Host", domain)

            // execute blocks and throws IOException to the caller on network failure. takeIf turns
            // any non-200 status, such as 204, into null, which gives false.
            val response = client.newCall(builder.build()).execute()
                .takeIf { resp -> resp.isSuccessful && resp.code == 200 }

            return response?.let { resp ->
                val respinfo = ResponseInfo()
                NAJsonParser.parseTokenValidation(resp.body?.string(), respinfo)

                "0" == respinfo.resultCode
            } ?: false
        }

        return false
    }
}
