package com.branevex.listener;

/**
 * Receives the bytes uploaded so far and the file length while a backup is sent.
 */
public interface ProgressListener extends com.branevex.upload.ProgressListener {
}
