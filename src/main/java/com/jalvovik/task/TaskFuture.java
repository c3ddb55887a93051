/*
 * Wraps the worker and, once it completes, posts the outcome to CustomTask's shared handler. A
 * success sends message 1 carrying the result, and a cancellation sends message 3 with no data. A
 * failure inside doInBackground is thrown again as a RuntimeException on the pool thread, so no
 * message is sent for it.
 */
package com.jalvovik.task;

import android.os.Message;
import android.util.Log;

import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

	class TaskFuture extends FutureTask {
        final CustomTask task;

        TaskFuture(CustomTask t, Callable callable) {
            super(callable);
            task = t;
        }

        @SuppressWarnings("unchecked")
		@Override
        protected void done() {
            Message message;
            Object result = null;
            try {
                // done runs after completion, so get returns without blocking.
                result = get();
            } catch (InterruptedException e) {
                // After an interrupt the result stays null and a finish message is still posted.
                Log.w("UserTask", e);
            } catch (ExecutionException e) {
                throw new RuntimeException("An error occured while executing doInBackground()",
                        e.getCause());
            } catch (CancellationException e) {
                message = CustomTask.handler.obtainMessage(3,
                        new CustomTask.AsyncTaskResult<Object>(task, (Object[]) null));
                message.sendToTarget();
                return;
            } catch (Throwable t) {
                throw new RuntimeException("An error occured while executing "
                        + "doInBackground()", t);
            }
            message = CustomTask.handler.obtainMessage(1,
                    new CustomTask.AsyncTaskResult<Object>(task, result));
            message.sendToTarget();
        }
}
