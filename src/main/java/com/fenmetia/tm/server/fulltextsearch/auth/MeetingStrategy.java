/*
 * Sets the need-authorization flag on a meeting search hit for one user. Super users are cleared
 * directly. So are "mars_admin" holders, but only when the document is marked as outside a
 * project. Otherwise the company is looked up and the meeting instance loaded through MarsIF. The
 * flag is then set to the negation of a chain of public, participant and project-role checks.
 */
package com.fenmetia.tm.server.fulltextsearch.auth;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.MeetingInstance;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.db.DBUtil;
import com.fenmetia.tm.server.CompanyIF;
import com.fenmetia.tm.server.MarsIF;
import com.fenmetia.tm.server.fulltextsearch.CtuSearchDocument;

import java.sql.Connection;

import javax.sql.DataSource;

import org.springframework.beans.factory.annotation.Autowire;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Configurable;

@Configurable(autowire = Autowire.BY_TYPE)
public class MeetingStrategy implements Strategy {

	@Autowired
	private DataSource tmDB;
	@Autowired
	private DBUtil dbUtil;
	@Autowired
	private CompanyIF companyIF;
	@Autowired
	private MarsIF marsIF;

	private CtuSearchDocument doc;

	private User user;

	public MeetingStrategy(CtuSearchDocument searchDoc, User searchUser) {
		this.doc = searchDoc;
		this.user = searchUser;
	}

	@Override
	public void checkPrivilege() {
		if (doc == null) {
			return;
		} else {
			if (user.isSuperUser()) {
				doc.setNeedAuthorizationFlag(false);
				return;
			}
			if (doc.isOutsidesProject() && user.hasRole("mars_admin")) {
				doc.setNeedAuthorizationFlag(false);
				return;
			}
			doc.setNeedAuthorizationFlag(!this.checkMeetingPermission(user.getCompanyKey(), doc.getObjKey()));
		}
	}

	private boolean checkMeetingPermission(int companyKey, int meetingInstanceID) {
		MeetingInstance meeting = null;
		Connection conn = null;
		try {
			conn = tmDB.getConnection();
			Company company = this.companyIF.findCompany(companyKey);
			meeting = this.marsIF.getMeetingInstance(meetingInstanceID, company);
		} catch (Exception e) {
			return false;
		} finally {
			dbUtil.closeQuietly(conn);
		}

		// A meeting that could not be found is treated as not permitted.
		if (meeting == null) {
			return false;
		}

		if (meeting.isPublic()) {
			// Public meeting
			return true;
		}
		// Participants see private meetings regardless of project role.
		if (meeting.userIsPartOfThisMeeting(user)) {
			return true;
		}
		// For project meetings, a PM of the document's root project always passes. A plain member
		// passes only if the meeting is not strictly confidential.
		if (meeting.isProjectMeeting()) {
			if (ProjectAuthority.checkPMRole(doc.getRootObjKey(), user)) {
				return true;
			}
			if (ProjectAuthority.checkProjMember(doc.getRootObjKey(), user) && !meeting.isStrictlyCondidential()) {
				return true;
			}
		}
		return false;
	}
}
