package com.branevex.listeners;

/**
 * Upload progress of a backup, as handed to BackupUtils.
 */
public interface ProgressListener extends com.branevex.listener.ProgressListener {
}
