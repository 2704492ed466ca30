/*
 * Streams the content behind an Android Uri into an OkHttp request body, reporting the running
 * byte count to a ProgressListener after each chunk. The length and media type come from
 * constructor arguments, and writeTo opens the stream through the ContentResolver, copies it, then
 * closes the source.
 */
package com.cyvotec.oneui.upload;

import android.content.Context;
import android.net.Uri;

import com.cyvotec.gwwebmsgr.common.NaLog;

import java.io.IOException;
import java.io.InputStream;
import java.util.Objects;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.internal.Util;

import okio.BufferedSink;
import okio.Okio;
import okio.Source;

/**
 * OkHttp 로 Upload할 수 있는 Request Body
 */
public class CountingUriRequestBody extends RequestBody {
    /**
     * Each read moves at most 2048 bytes, so a 5000-byte file reports 2048, 4096, then 5000.
     */
    private static final int SEGMENT_SIZE = 2 * 1024;
    private final Context context;
    private final Uri uri;
    private final int size;
    private final String contentType;
    private final ProgressListener listener;

    public CountingUriRequestBody(Context context, Uri uri, int size, String contentType, ProgressListener listener) {
        super();
        this.context = context;
        this.uri = uri;
        this.size = size;
        this.contentType = contentType;
        this.listener = listener;
        NaLog.log("size = " + size);
    }

    @Override
    public long contentLength() {
        // Returns the caller's size rather than measuring the stream.
        return size;
    }

    @Override
    public MediaType contentType() {
        return MediaType.parse(contentType);
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        NaLog.log("writeTo()");
        Source source = null;
        try {
            InputStream inputStream = context.getContentResolver().openInputStream(uri);
            if (inputStream == null) {
                NaLog.log("inputStream == null");
            }
            // A null stream throws here and is handled by the catch below.
            source = Okio.source(Objects.requireNonNull(inputStream));
            long read;
            long bytesWritten = 0L;
            while ((read = source.read(sink.buffer(), SEGMENT_SIZE)) != -1) {
                bytesWritten += read;
                sink.flush(); // MUST flush, otherwise progressListener will be called all together at the end.
                listener.transferred(bytesWritten);
            }
        } catch (Exception e) {
            NaLog.log(">>>>  " + e.toString());
        } finally {
            Util.closeQuietly(source);
        }
    }

    public interface ProgressListener {
        void transferred(long bytesWritten);
    }
}
