package com.jalvovik.task;

import android.os.Handler;
import android.os.Message;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public abstract class CustomTask<Params, Progress, Result> {
	/**
	 * Core 1, maximum 15, queue 15. Later tasks wait in the queue, and extra threads start only
	 * once it holds 15. With 15 running and 15 queued, the 31st execute is rejected.
	 */
	private static final BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<Runnable>(15);
	private static final ThreadFactory threadFactory = new NamedThreadFactory();
	/**
	 * Threads above the core one end after 10 idle seconds.
	 */
	private static final ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(1, 15,
			10, TimeUnit.SECONDS, workQueue, threadFactory);
	/**
	 * Built when the class loads, so it is bound to that thread's Looper, and every callback below
	 * runs on that thread.
	 */
	static final InternalHandler handler = new InternalHandler();
	/**
	 * Volatile because execute writes it on the caller's thread and finish writes it on the
	 * handler's thread.
	 */
	private volatile Status status = Status.PENDING;
	/**
	 * <p>
	 * Indicates the current status of the task. Each status will be set only
	 * once during the lifetime of a task.
	 * </p>
	 */
	public enum Status {
		/**
		 * Indicates that the task has not been executed yet.
		 */
		PENDING,
		/**
		 * Indicates that the task is running.
		 */
		RUNNING,
		/**
		 * Indicates that {@link com.jalvovik.task.CustomTask#onPostExecute} has finished.
		 */
		FINISHED,
    }
	/**
     * Returns the current status of this task.
     *
     * @return The current status.
     */
	public final Status getStatus() {
        return status;
    }
	/**
     * Override this method to perform a computation on a background thread.
     *
     * @param params
     *            The parameters of the task.
     * @return A result, defined by the subclass of this task.
     */
	public abstract Result doInBackground(Params... params);
	/**
     * Runs on the calling thread before {@link #doInBackground}.
     *
     * @see #onPostExecute
     * @see #doInBackground
     */
	public void onPreExecute(){
	}
	/**
     * Runs on the handler's thread after {@link #doInBackground}. The specified result
     * is the value returned by {@link #doInBackground}.
     * <p/>
     * This method won't be invoked if the task was cancelled.
     *
     * @param result
     *            The result of the operation computed by {@link #doInBackground}.
     *
     * @see #onPreExecute
     * @see #doInBackground
     * @see #onCancelled()
     */
	public void onPostExecute(Result result){
	}
	/**
     * Runs on the handler's thread when a progress message is delivered.
     *
     * @param values
     *            The values indicating progress.
     *
     * @see #doInBackground
     */
	public void onProgressUpdate(Progress... values){
	}
	/**
     * Runs on the handler's thread after the task has been cancelled with
     * {@link #cancel(boolean)}.
     *
     * @see #cancel(boolean)
     */
	public void onCancelled(){
	}
	/**
     * Attempts to cancel execution of this task. This attempt will fail if the
     * task has already completed, already been canceled, or could not be
     * canceled for some other reason. If successful, and this task has not
     * started when <tt>cancel</tt> is called, this task should never run. If
     * the task has already started, then the <tt>mayInterruptIfRunning</tt>
     * parameter determines whether the thread executing this task should be
     * interrupted in an attempt to stop the task.
     *
     * @param mayInterruptIfRunning
     *            <tt>true</tt> if the thread executing this task should be
     *            interrupted; otherwise, in-progress tasks are allowed to
     *            complete.
     *
     * @return <tt>false</tt> if the task could not be cancelled, typically
     *         because it has already completed normally; <tt>true</tt>
     *         otherwise
     *
     * @see #onCancelled()
     */
    public final boolean cancel(boolean mayInterruptIfRunning) {
        // Cancelling makes TaskFuture post code 3, so onCancelled runs instead of onPostExecute.
        return future.cancel(mayInterruptIfRunning);
    }
    /**
     * Executes the task with the specified parameters. The task returns itself
     * (this) so that the caller can keep a reference to it.
     * <p/>
     * Note: this function schedules the task on a thread pool used to run the
     * tasks using a thread factory.
     *
     * @param params
     *            The parameters of the task.
     * @return This instance of CustomTask.
     * @throws IllegalStateException
     *             If {@link #getStatus()} returns either
     *             {@link com.jalvovik.task.CustomTask.Status#RUNNING} or
     *             {@link com.jalvovik.task.CustomTask.Status#FINISHED}.
     */
	@SuppressWarnings("incomplete-switch")
	public final CustomTask<Params, Progress, Result> execute(Params... params) {
        // Each instance runs once, so every request needs a new instance.
        if (status != Status.PENDING) {
            switch (status) {
                case RUNNING:
                    throw new IllegalStateException("Cannot execute task:"
                            + " the task is already running.");
                case FINISHED:
                    throw new IllegalStateException("Cannot execute task:"
                            + " the task has already been executed (a task can be executed only once)");
            }
        }
        // Set before onPreExecute, so a second execute from inside it is refused.
        status = Status.RUNNING;
        onPreExecute();
        // Stored before the future is submitted so that call() sees these params.
        worker.params = params;
        threadPoolExecutor.execute(future);
        return this;
    }
    
    /**
     * FINISHED is set only after onPostExecute returns. A cancelled task goes through onCancelled
     * and stays RUNNING.
     */
    private void finish(Result result){
    	onPostExecute(result);
    	status = Status.FINISHED;
    }
    
    static class InternalHandler extends Handler {
        @SuppressWarnings({ "unchecked", "rawtypes" })
		@Override
        public void handleMessage(Message msg) {
            @SuppressWarnings("rawtypes")
    		AsyncTaskResult result = (AsyncTaskResult) msg.obj;
            // Codes must match those TaskFuture sends: 1 carries the result in data[0], and 3
            // carries null data.
            switch (msg.what) {
                case 1: // 1 is finish
                    result.task.finish(result.data[0]);
                    break;
                case 2: // 2 is publish progress
                    result.task.onProgressUpdate(result.data);
                    break;
                case 3: // 3 is cancelled
                	result.task.onCancelled();
                	break;
                default:
                	break;
            }
        }
    }

	abstract static class CallableWorker<Params, Result> implements Callable<Result> {
		Params[] params;
		CallableWorker() {
		}
	}
    
    /**
     * Must stay declared before future, whose initializer passes this worker to TaskFuture.
     */
    private final CallableWorker<Params, Result> worker = new TaskCallable(this);
    private final FutureTask<Result> future = new TaskFuture(this, worker);

	/**
	 * Pairs a task with its payload so the static handler knows which instance to call back.
	 */
	static class AsyncTaskResult<Data> {
        final CustomTask task;
        final Data[] data;

        AsyncTaskResult(CustomTask task, Data... data) {
            this.task = task;
            this.data = data;
        }
    }
    
}
