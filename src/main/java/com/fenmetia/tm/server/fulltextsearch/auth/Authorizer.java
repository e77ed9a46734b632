/*
 * Picks one Strategy for a search document from its kind and runs it at most once. The constructor
 * chooses the strategy at once, so the document's kind must be readable at construction.
 * checkAuthorization does nothing if the document is already marked computed, and marks it
 * afterwards, so repeated calls reuse the stored flag.
 */
package com.fenmetia.tm.server.fulltextsearch.auth;

import com.fenmetia.tm.data.User;
import com.fenmetia.tm.server.fulltextsearch.CtuSearchDocument;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * presentation: Authorizer, the subject(user) can access(or not) to the document.
 */
public class Authorizer {
	private static final Logger logger = LoggerFactory.getLogger(Authorizer.class);

	private CtuSearchDocument doc;
	private User user;
	private Strategy strategy;

	/**
	 * Construction method
	 * @param doc the document
	 * @param user the subject(user)
	 */
	public Authorizer(CtuSearchDocument doc, User user) {
		this.doc = doc;
		this.user = user;
		computeStrategy();
	}

	/**
	 * compute strategy
	 */
	private void computeStrategy() {
		// Checks run in order and the first match wins, e.g. a document reporting both bulletin
		// post and TM doc gets BulletinStrategy.
		if (doc.isBulletinPost()) {
			this.strategy = new BulletinStrategy(this.doc, this.user);
			return;
		}
		if (doc.isTMDoc()) {
			this.strategy = new DocStrategy(this.doc, this.user);
			return;
		}
		if (doc.isTask() || doc.isTopic() || doc.isMasterData()) {
			this.strategy = new AccessListStrategy(this.doc, this.user);
			return;
		}
		if (doc.isIMMeeting()) {
			strategy = new MeetingStrategy(this.doc, this.user);
			return;
		} else if (doc.isMeeting() || doc.isMeetingV2Attachment()) {
			strategy = new MeetingV2Strategy(this.doc, this.user);
			return;
		}
        if (doc.isUser()) {
        	strategy = new ObsStrategy(this.doc, this.user);
        	return;
		} else if (doc.isIMIssue() || doc.isIMAction()) {
			strategy = new IssueAndActionStrategy(this.doc, this.user);
			return;
		}
        if (doc.isDataItemAttachment()) {
        	strategy = new DataItemAchmentStrategy(this.doc, this.user);
        	return;
		}
        
		// Fallback for every other kind; it gets only the document, not the user.
		this.strategy = new SimpleStrategy(this.doc);
	}


	/**
	 * execute
	 */
	public void checkAuthorization() {
		// The computed mark is set only after a strategy has run.
		if (doc.hasComputed()) {
			return;
		}
		strategy.checkPrivilege();
		logger.info("need auth:{}", doc.needAuthorization());
		doc.setPermissionComputedFlag(true);
	}

}
