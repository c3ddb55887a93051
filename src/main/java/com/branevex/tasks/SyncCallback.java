package com.branevex.tasks;

/**
 * Called back on the UI thread once a task's changes are saved.
 */
public interface SyncCallback {
    void execute();
}
