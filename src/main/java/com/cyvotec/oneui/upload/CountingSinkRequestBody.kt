/*
 * Wraps an OkHttp RequestBody so that sending it reports upload progress. writeTo sends the
 * delegate's bytes through a CountingSink. After each forwarded write, that sink adds up the
 * bytes, gives the optional Listener the running total and the length, and posts a percentage to
 * the optional LiveData.
 */
package com.cyvotec.oneui.upload

import androidx.lifecycle.MutableLiveData

import com.cyvotec.gwwebmsgr.common.NaLog

import java.io.IOException

import okhttp3.MediaType
import okhttp3.RequestBody

import okio.Buffer
import okio.BufferedSink
import okio.ForwardingSink
import okio.buffer
import okio.Sink

class CountingSinkRequestBody(val delegate: RequestBody, val listener: Listener? = null, val liveData:MutableLiveData<Float>?=null) : RequestBody() {
    override fun contentType(): MediaType? {
        return delegate.contentType()
    }

    override fun contentLength(): Long {
        return try {
            delegate.contentLength()
        } catch (e: IOException) {
            NaLog.log(e.toString())
            -1
        }

    }

    @Throws(IOException::class)
    override fun writeTo(sink: BufferedSink) {
        val countingSink = CountingSink(sink)
        val bufferedSink = countingSink.buffer()
        delegate.writeTo(bufferedSink)
        // Flushing pushes bytes still held in the buffer through the CountingSink, so they are
        // sent and counted.
        bufferedSink.flush()
    }

    interface Listener {
        fun onRequestProgress(bytesWritten: Long, contentLength: Long)
    }

    inner class CountingSink(delegate: Sink) : ForwardingSink(delegate) {

        private var bytesWritten = 0L

        @Throws(IOException::class)
        override fun write(source: Buffer, byteCount: Long) {
            super.write(source, byteCount)
            bytesWritten += byteCount
            listener?.onRequestProgress(bytesWritten, contentLength())
            // For example, 512 of 2048 bytes posts 25.0; postValue allows posting from a
            // background thread.
            liveData?.postValue(bytesWritten.toFloat()/contentLength()*100)
        }
    }
}
