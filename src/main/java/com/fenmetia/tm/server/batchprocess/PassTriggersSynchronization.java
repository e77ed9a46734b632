/*
 * Spring transaction callback that calls passTriggers on the held BatchCreateTask only in
 * afterCommit, so triggers are not passed if the transaction rolls back.
 */
package com.fenmetia.tm.server.batchprocess;

import org.springframework.transaction.support.TransactionSynchronization;

class PassTriggersSynchronization implements TransactionSynchronization {
	final BatchCreateTask batchCreateTask ;
	
	PassTriggersSynchronization(final BatchCreateTask batchCreateTask) {
		this.batchCreateTask = batchCreateTask;
	}

	@Override
	public void afterCommit() {
		batchCreateTask.passTriggers();
	}
}
