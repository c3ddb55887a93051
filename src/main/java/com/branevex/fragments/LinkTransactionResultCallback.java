/*
 * Receives a background task's result, stores it on the link dialog as its SplitTransaction, then
 * hands the held transaction list to the dialog.
 */
package com.branevex.fragments;

import com.branevex.db.model.SplitTransaction;
import com.branevex.tasks.PostExecuteListener;

import java.util.List;

final class LinkTransactionResultCallback implements PostExecuteListener {

	final LinkTransactionDialog dialog;
	
	final List items;
	
	LinkTransactionResultCallback(LinkTransactionDialog dialog, List items) {
		this.dialog = dialog;
		this.items = items;
	}
	
	@Override
	public void onPostResult(Object result) {
		// The cast throws if the task returns anything but a SplitTransaction; a null result
		// leaves splitTransaction null.
		dialog.splitTransaction = (SplitTransaction) result;
		dialog.setTransactions(items);
	}
}
