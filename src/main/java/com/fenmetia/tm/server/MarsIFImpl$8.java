/*
 * Runs side effects for changed issue assignments once the transaction has committed. For each
 * deferred SubstitutionSideEffect it reloads the issue, rebuilds its Lucene index, and emails an
 * assign notification using the captured company and user.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Issue;
import com.fenmetia.tm.data.User;

import java.util.List;

import org.springframework.transaction.support.TransactionSynchronization;

class MarsIFImpl$8 implements TransactionSynchronization {
	/**
	 * Raw list that afterCommit casts to MarsIFImpl.SubstitutionSideEffect entries; an element of
	 * another type fails in the loop, outside both catch blocks.
	 */
	final List deferred;
	final Company fCompany;
	final User fUser;
	final MarsIFImpl outer;

	MarsIFImpl$8(final MarsIFImpl outer, final List deferred, final Company company, final User user) {
		this.outer = outer;
		this.deferred = deferred;
		fCompany = company;
		fUser = user;
	}

	/**
	 * Spring calls this only after a successful commit, so the issue read back by getIssue holds
	 * committed data.
	 */
	@Override
	public void afterCommit() {
		for (MarsIFImpl.SubstitutionSideEffect se : (List<MarsIFImpl.SubstitutionSideEffect>) deferred) {
			// Indexing and mailing each have their own catch, so a failure is logged and the other
			// step and the remaining entries still run.
			try {
				Issue issue = outer.getIssue(se.issueObjKey);
				outer.createIssueLuceneIndexes(fCompany, issue);
			} catch (Exception e) {
				MarsIFImpl.LOGGER.error("fail to create lucene index for issue " + se.issueObjKey, e);
			}
			try {
				outer.notifierIF.emailMarsIssueAssignNotification(fCompany, fUser, se.proj, se.issueObjKey, se.ownerChanged, se.managerChanged);
			} catch (Exception e) {
				MarsIFImpl.LOGGER.error("fail to send assign notification for issue " + se.issueObjKey, e);
			}
		}
	}
}
