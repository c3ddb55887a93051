package com.branevex.upload;

/**
 * Receives upload progress from UploadEntity: the bytes of the request body written so far and
 * the body's total length.
 */
public interface ProgressListener {
    public void onUpload(long uploaded, long fileLength);
}
