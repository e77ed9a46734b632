/*
 * Sets the need-authorization flag on a search hit tied to a version-2 meeting. Meeting admins are
 * cleared outright. Everyone else gets the negation of canView on a meeting instance loaded from
 * MeetingDao. Which key is loaded depends on whether the document is an attachment, a meeting, or
 * an instance.
 */
package com.fenmetia.tm.server.fulltextsearch.auth;

import com.fenmetia.tm.data.MeetingInstanceV2;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.dao.MeetingDao;
import com.fenmetia.tm.server.fulltextsearch.CtuSearchDocument;

import org.springframework.beans.factory.annotation.Autowire;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Configurable;

@Configurable(autowire = Autowire.BY_TYPE)
public class MeetingV2Strategy implements Strategy {

	@Autowired
	private MeetingDao meetingDao;

	private CtuSearchDocument doc;

	private User user;

	public MeetingV2Strategy(CtuSearchDocument searchDoc, User searchUser) {
		this.doc = searchDoc;
		this.user = searchUser;
	}

	@Override
	public void checkPrivilege() {
		if (doc == null) {
			return;
		} else {
			if (this.user.isMeetingAdmin()) {
				doc.setNeedAuthorizationFlag(false);
				return;
			}
			doc.setNeedAuthorizationFlag(!this.checkMeetingPermission());
		}
	}

	private boolean checkMeetingPermission() {
		MeetingInstanceV2 meeting = null;
		int companyKey = this.user.getCompanyKey();
		try {
			// Attachments are judged by their parent meeting instance, so they share its
			// visibility.
			if (doc.isMeetingV2Attachment()) {
				meeting = this.meetingDao.loadMeetingInstance(companyKey, doc.getParentObjKey());
			} else {
				// type 27: the document is the meeting itself, not an instance
				if (doc.getType() == 27) {
					// The meeting is wrapped as an instance so that the same canView rule applies
					// to both kinds of document.
					meeting = new MeetingInstanceV2(
							this.meetingDao.loadMeeting(companyKey, doc.getObjKey()));
				} else {
					meeting = this.meetingDao.loadMeetingInstance(companyKey, doc.getObjKey());
				}
			}
		} catch (RuntimeException re) {
			return false;
		}
		return meeting.canView(user);
	}
}
