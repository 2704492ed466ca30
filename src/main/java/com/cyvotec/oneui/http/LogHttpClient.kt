/*
 * Builds a new OkHttpClient on each call, with an interceptor that logs every exchange.
 */
package com.cyvotec.oneui.http

import kotlin.jvm.JvmStatic

import com.cyvotec.gwwebmsgr.common.NaLog

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

public object LogHttpClient {

    @JvmStatic
    public fun logHttpClient(): OkHttpClient {

        return OkHttpClient.Builder()
            .addInterceptor(httpLoggingInterceptor())
            .build()
    }

    private fun httpLoggingInterceptor(): HttpLoggingInterceptor {

        // Level BODY sends headers and bodies of each request and response to NaLog.http.
        return HttpLoggingInterceptor(object : HttpLoggingInterceptor.Logger {
            override fun log(message: String) {
                NaLog.http(message)
            }
        }).setLevel(HttpLoggingInterceptor.Level.BODY)

    }
}
