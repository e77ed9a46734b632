/*
 * A Spring transaction callback that releases one hold on a ReentrantLock after the transaction
 * commits.
 */
package com.fenmetia.tm.server;

import java.util.concurrent.locks.ReentrantLock;

import org.springframework.transaction.support.TransactionSynchronization;

// Releases the given lock once the surrounding transaction has committed.
class UnlockAfterCommit implements TransactionSynchronization {
   final ReentrantLock locker;

   UnlockAfterCommit(DocDeliveryIFImpl owner, ReentrantLock locker) {
      this.locker = locker;
   }

   public void afterCommit() {
      // getHoldCount counts only holds by the current thread, and unlock without a hold would
      // throw IllegalMonitorStateException; with two holds, this single unlock leaves one.
      if (this.locker.getHoldCount() > 0) {
         this.locker.unlock();
      }

   }
}
