package com.branevex.tasks;

/**
 * Receives a task's result in onPostExecute; the result may be null.
 */
public interface PostExecuteListener 
{
	/**
	 * The result is sent as an object, hence needs to be cast to a specific type
	 * 
	 * @param result
	 *            the result returned by the task
	 */
	public void onPostResult(Object result);
}
