/*
 * Callback through which a finished task hands over its TaskResult.
 */
package com.braretec.calcettomanager.tasks;

public interface IAsyncTaskActionListener {
	
	public void onCompleteTask(TaskResult result);
}
