/*
 * Background body of a CustomTask: it lowers the thread's priority, then calls doInBackground with
 * the params that execute stored.
 */
package com.jalvovik.task;

import android.os.Process;

	class TaskCallable extends CustomTask.CallableWorker {
        final CustomTask task;

        TaskCallable(CustomTask t) {
            this.task = t;
        }

        @Override
        public Object call() {
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
            return task.doInBackground(params);
        }
}
