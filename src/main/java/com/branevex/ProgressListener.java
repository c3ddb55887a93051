/*
 * Callback that receives progress as an amount done out of a total length.
 */
package com.branevex;

public interface ProgressListener {
    public void onProgressUpdate(int progress, int totalLength);
}
