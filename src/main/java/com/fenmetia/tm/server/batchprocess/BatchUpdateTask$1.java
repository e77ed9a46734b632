/*
 * Spring transaction callback that, once the transaction commits, hands the new tasks captured at
 * construction and the outer task's oldTasks, read at commit time, to passTriggers.
 */
package com.fenmetia.tm.server.batchprocess;

import java.util.List;

import org.springframework.transaction.support.TransactionSynchronization;

class BatchUpdateTask$1 implements TransactionSynchronization {

    @Override
    public void afterCommit() {
        outerTask.passTriggers(
            outerTask.companyKey, outerTask.projObjKey,
            outerTask.getUserKey(), newTasks,
            outerTask.oldTasks);
    }

    final List newTasks;

    final BatchUpdateTask outerTask;

    BatchUpdateTask$1(BatchUpdateTask outer, List newTasks) {
        this.outerTask = outer;
        this.newTasks = newTasks;
    }
}
