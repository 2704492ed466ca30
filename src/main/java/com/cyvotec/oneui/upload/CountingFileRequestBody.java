/*
 * Streams a file as an OkHttp request body while reporting progress. contentLength() and
 * contentType() describe the file. writeTo() copies the file to the sink in segments of at most 2
 * KiB and calls the listener with the running byte total after each segment.
 */
package com.cyvotec.oneui.upload;

import com.cyvotec.gwwebmsgr.common.NaLog;

import java.io.File;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.internal.Util;

import okio.BufferedSink;
import okio.Okio;
import okio.Source;

/**
 * OkHttp 로 File 을 Upload할 수 있는 Request Body (진행률 통지)
 */
public class CountingFileRequestBody extends RequestBody {
    private static final int SEGMENT_SIZE = 2 * 1024;
    private final File file;
    private final String contentType;
    private final ProgressListener listener;

    public CountingFileRequestBody(File file, String contentType, ProgressListener listener) {
        super();
        this.file = file;
        this.contentType = contentType;
        this.listener = listener;
        NaLog.log("size = " + file.length());
    }

    @Override
    public long contentLength() {
        return file.length();
    }

    @Override
    public MediaType contentType() {
        return contentType == null ? null : MediaType.parse(contentType);
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        Source source = null;
        try {
            source = Okio.source(file);
            long read;
            long bytesWritten = 0L;
            // The total is a local variable, so every writeTo() call, including a retry, counts
            // from zero. The listener is called without a null check. A 5000-byte file read in
            // full segments reports 2048, 4096 and 5000.
            while ((read = source.read(sink.getBuffer(), SEGMENT_SIZE)) != -1) {
                bytesWritten += read;
                sink.flush(); // flush 해야 진행률이 나누어 통지된다
                listener.transferred(bytesWritten);
            }
        } finally {
            Util.closeQuietly(source);
        }
    }

    public interface ProgressListener {
        void transferred(long bytesWritten);
    }
}
