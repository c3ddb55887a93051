package com.branevex.upload;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.params.HttpParams;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * multipart/form-data request body made of the given parts, in their order. While the body is
 * written, progressListener (when set) hears the bytes written so far after every write.
 */
public final class UploadEntity implements HttpEntity {

    public ProgressListener progressListener;

    private final HttpEntity multipart;

    /**
     * params are the request's parameters; the body takes nothing from them.
     */
    public UploadEntity(UploadPart[] parts, HttpParams params) {
        MultipartEntityBuilder builder = MultipartEntityBuilder.create();
        for (UploadPart part : parts) {
            builder.addPart(part.getName(), part.getBody());
        }
        multipart = builder.build();
    }

    @Override
    public final boolean isRepeatable() {
        return multipart.isRepeatable();
    }

    @Override
    public final boolean isChunked() {
        return multipart.isChunked();
    }

    /**
     * The exact body length, counting every part and boundary; -1 when a part's length is
     * unknown.
     */
    @Override
    public final long getContentLength() {
        return multipart.getContentLength();
    }

    /**
     * "multipart/form-data; boundary=..." with the boundary the parts are written with.
     */
    @Override
    public final Header getContentType() {
        return multipart.getContentType();
    }

    @Override
    public final Header getContentEncoding() {
        return multipart.getContentEncoding();
    }

    @Override
    public final InputStream getContent() throws IOException {
        return multipart.getContent();
    }

    @Override
    public final void writeTo(OutputStream outstream) throws IOException {
        final ProgressListener listener = progressListener;
        if (listener == null) {
            multipart.writeTo(outstream);
            return;
        }
        final long total = getContentLength();
        multipart.writeTo(new FilterOutputStream(outstream) {
            long written = 0;

            @Override
            public void write(byte[] b, int off, int len) throws IOException {
                out.write(b, off, len);
                written += len;
                listener.onUpload(written, total);
            }

            @Override
            public void write(int b) throws IOException {
                out.write(b);
                written++;
                listener.onUpload(written, total);
            }
        });
    }

    @Override
    public final boolean isStreaming() {
        return multipart.isStreaming();
    }

    @Override
    @Deprecated
    public final void consumeContent() throws IOException {
        multipart.consumeContent();
    }
}
