package com.cyvotec.naonpasslib.fido.http

import com.cyvotec.naonpasslib.fido.common.NAFidoLog
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

fun logHttpClient() =
    OkHttpClient.Builder()
        .addInterceptor(httpLoggingInterceptor())
        .build()

private fun httpLoggingInterceptor() =
    HttpLoggingInterceptor(HttpLoggingInterceptor.Logger { message -> NAFidoLog.log("#http\t$message") })
        .apply { level = HttpLoggingInterceptor.Level.BODY }
