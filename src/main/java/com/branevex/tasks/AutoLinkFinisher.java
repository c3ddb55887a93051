/*
 * Runnable posted by AutoLinkTask after a delay; it finishes the task's activity.
 */
package com.branevex.tasks;

final class AutoLinkFinisher implements Runnable {
    @Override
    public final void run() {
        task.activity.finish();
    }

    final AutoLinkTask task;

    AutoLinkFinisher(AutoLinkTask task) {
        this.task = task;
    }
}
