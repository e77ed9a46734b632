/*
 * Defers a web-service call until the surrounding Spring transaction has committed. An instance is
 * registered as a TransactionSynchronization and keeps the call's arguments in final fields. In
 * afterCommit it passes them to the owner's taskFlowExternalIF.callWebServiceAsync, but only when
 * shouldEnqueue is true.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.ProcessInstance;
import com.fenmetia.tm.data.User;

import org.springframework.transaction.support.TransactionSynchronization;

/**
 * Will enqueue the callWebService job after the current transaction commits
 */
class EnqueueAfterCommit implements TransactionSynchronization {
    /**
     * When false, afterCommit makes no call at all, even though the synchronization still runs.
     */
    final boolean shouldEnqueue;
    final ProcessInstance processInstance;
    final User user;
    final int targetObjKey;
    final String targetWebserviceObjType;
    /**
     * Supplies taskFlowExternalIF, which is read when the transaction commits rather than when
     * this object is built.
     */
    final TaskFlowIFImpl owner;

    EnqueueAfterCommit(final TaskFlowIFImpl owner,
                       final boolean shouldEnqueue,
                       final ProcessInstance instance,
                       final User user,
                       final int targetObjKey,
                       final String targetWebserviceObjType) {
        this.owner = owner;
        this.shouldEnqueue = shouldEnqueue;
        this.processInstance = instance;
        this.user = user;
        this.targetObjKey = targetObjKey;
        this.targetWebserviceObjType = targetWebserviceObjType;
    }

    /**
     * Spring invokes this only after a successful commit, so a rolled-back transaction never
     * reaches callWebServiceAsync.
     */
    public void afterCommit() {
        if (shouldEnqueue) {
            this.owner.taskFlowExternalIF.callWebServiceAsync(this.processInstance,
                    this.user,
                    this.targetObjKey,
                    this.targetWebserviceObjType);
        }
    }
}
