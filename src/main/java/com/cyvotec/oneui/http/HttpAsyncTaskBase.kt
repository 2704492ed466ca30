/*
 * Base for background HTTP tasks that send a request through OkHttp and report the result to an
 * optional delegate. Subclasses call requestOkHttp3 for form requests or requestPOST for raw
 * bodies; both block until the response arrives, so they must run off the main thread.
 * onPostExecute maps the task's string result to a delegate callback, passing responsePushInfo
 * when isPushApi is set and responseInfo otherwise.
 */
package com.cyvotec.oneui.http

import android.os.AsyncTask

import com.cyvotec.gwwebmsgr.common.NaLog
import com.cyvotec.oneui.datastore.ConstDefine
import com.cyvotec.oneui.datastore.NAProperties

import java.nio.charset.Charset
import java.util.concurrent.TimeUnit

import okhttp3.FormBody
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response

public abstract class HttpAsyncTaskBase(delegate: NAHttpOpenAPIDelegate?) : AsyncTask<String?, Int?, String>() {

    var delegate: NAHttpOpenAPIDelegate? = delegate

    lateinit var client: OkHttpClient
    lateinit var request: Request
    /**
     * Chooses which response holder onPostExecute hands to the delegate.
     */
    var isPushApi = false

    val SUCCESS = "SUCCESS"
    val FAIL = "FAIL"
    val ERROR = "ERROR"

    val responseInfo: ResponseInfo = ResponseInfo()
    val responsePushInfo: ResponsePushInfo = ResponsePushInfo()

    var status: String = FAIL
    @JvmField
    var responseString: String? = null

    @JvmField
    var requestUrl: String? = null

    override fun onPostExecute(result: String?) {
        val resInfo = if(isPushApi) responsePushInfo else responseInfo

        delegate?.let {
            // Any result other than SUCCESS or FAIL, including ERROR and null, goes to onError;
            // with no delegate nothing is reported.
            if(SUCCESS == result) {
                it.onSuccess(resInfo)
            }else if(FAIL == result) {
                it.onFailure(resInfo)
            }else {
                it.onError(resInfo)
            }
        }

    }

    /**
     * Sends params as a form-encoded POST, or a GET when params is null; an empty list still makes
     * a POST with an empty form.
     */
    fun requestOkHttp3(
        domain: String?,
        reqUrl: String,
        params: (List<NewNameValuePair>)?,
        host: String? = domain,
        timeout: Long = -1L
    ): Response {
        NaLog.log("HttpAsyncTaskBase requestOkHttp3")
        var fullUrl = reqUrl

        // relative paths are resolved against the configured domain
        if(!fullUrl.startsWith("http://") &&
            !fullUrl.startsWith("https://")) {
            // For example reqUrl "/login" with a null domain becomes getDomain("") + "/login";
            // URLs that already start with a scheme are used unchanged.
            fullUrl = ConstDefine.getDomain(domain ?: "") + fullUrl
        }

        requestUrl = fullUrl
        val url = StringBuffer(requestUrl!!)

        // Dev mode always uses the logging client and ignores timeout; otherwise a timeout under
        // 2000 ms, such as the default -1, gets a default client.
        val client = if(NAProperties.isDevMode) {
            LogHttpClient.logHttpClient()
        } else {
            if(timeout >= 2000) {
                OkHttpClient.Builder()
                    .connectTimeout(timeout, TimeUnit.MILLISECONDS)
                    .readTimeout(timeout, TimeUnit.MILLISECONDS)
                    .writeTimeout(timeout, TimeUnit.MILLISECONDS)
                    .build()
            } else {
                OkHttpClient()
            }
        }

        val builder = Request.Builder()
        builder.url(requestUrl!!)
        params?.let {
            url.append("?")

            val requestBody = FormBody.Builder()
            for(param in params) {
                requestBody.add(param.name, param.value)
                url.append(param.name + "=" + param.value + "&")
            }
            builder.post(requestBody.build())
        }

        builder.header("User-Agent", ConstDefine.webviewUserAgent)
        builder.header("Connection", "keep-alive")
        builder.header("Cache-Control", "no-cache")
        builder.header("Content-Type", "application/x-www-form-urlencoded;charset=utf-8")

        // Host is sent only when both domain and host are non-empty; since host defaults to
        // domain, passing only a domain sends it as Host.
        if(!domain.isNullOrEmpty()) {
            if(!host.isNullOrEmpty()) {
                builder.header("Host", host)
            }
        }

        // Blocks the calling thread; the caller must close the returned Response.
        return client.newCall(builder.build()).execute()
    }

    /**
     * Unlike requestOkHttp3, url is used as given, with no domain resolution and no Host header.
     */
    fun requestPOST(url: String, type: MediaType?, params: String? = null, timeout: Long = 0L): Response {

        NaLog.log("requestPOST()")

        val client = if(NAProperties.isDevMode) {
            LogHttpClient.logHttpClient()
        } else {
            if(timeout >= 2000) {
                OkHttpClient.Builder()
                    .connectTimeout(timeout, TimeUnit.MILLISECONDS)
                    .readTimeout(timeout, TimeUnit.MILLISECONDS)
                    .writeTimeout(timeout, TimeUnit.MILLISECONDS)
                    .build()
            } else {
                OkHttpClient()
            }
        }

        // Null and empty params both give an empty body, still tagged with type.
        val requestBody: RequestBody = if(params != null && params != "") {
            RequestBody.create(type, params.toByteArray(Charset.forName("UTF-8")))
        } else {
            RequestBody.create(type, "")
        }

        val request = Request.Builder()
            .url(url)
            .post(requestBody)
            .header("Accept", "*/*")
            .header("Connection", "keep-alive")
            .header("Cache-Control", "no-cache")
            .header("User-Agent", ConstDefine.webviewUserAgent)
            .build()


        return client.newCall(request).execute()
    }
}
