/*
 * Decides whether one search hit that is an issue, or an action on an issue, must be withheld from
 * the searching user, and records this in the document's need-authorization flag. For an issue the
 * document's own key is checked; for an action its parent key is used. The issue is loaded through
 * the DAO and run through role, ownership, work-breakdown, public-issue and supervisor checks. The
 * flag becomes the negation of that result. The document and user are fixed at construction, and
 * collaborators arrive through Spring's @Configurable wiring.
 */
package com.fenmetia.tm.server.fulltextsearch.auth;

import com.fenmetia.tm.data.Authorization;
import com.fenmetia.tm.data.Issue;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.dao.MarsDaoIF;
import com.fenmetia.tm.db.DBUtil;
import com.fenmetia.tm.server.CompanyIF;
import com.fenmetia.tm.server.ProjectIF;
import com.fenmetia.tm.server.WorkSheetIF;
import com.fenmetia.tm.server.fulltextsearch.CtuSearchDocument;

import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowire;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Configurable;

@Configurable(autowire = Autowire.BY_TYPE)
public class IssueAndActionStrategy implements Strategy {

	private static final Logger LOG = LoggerFactory.getLogger(IssueAndActionStrategy.class);

	@Autowired
	private MarsDaoIF marsDao;
	@Autowired
	private CompanyIF companyIF;

	@Autowired
	private WorkSheetIF workSheetIF;

	@Autowired
	private ProjectIF projectIF;

	@Autowired
	protected DataSource tmDB;

	@Autowired
	protected DBUtil dbUtil;

	private CtuSearchDocument doc;

	private User user;

	public IssueAndActionStrategy(CtuSearchDocument doc, User user) {
		this.doc = doc;
		this.user = user;
	}

	@Override
	public void checkPrivilege() {

		// A null document is left untouched. A super user clears the flag without any issue being
		// loaded.
		if (doc == null) {
			return;
		} else if (user.isSuperUser()) {
			doc.setNeedAuthorizationFlag(false);
			return;
		} else {
			// Documents that are neither an issue nor an action keep whatever flag they already
			// carried.
			if (doc.isIMIssue()) {
				doc.setNeedAuthorizationFlag(!this.checkIssuePermission(doc.getObjKey()));
			} else if (doc.isIMAction()) {
				doc.setNeedAuthorizationFlag(!this.checkIssuePermission(doc.getParentObjKey()));
			}
		}
	}

	private boolean checkIssuePermission(int issueObjKey) {
		Issue issue = null;
		// The catch also covers the security checks, so any RuntimeException from loading or
		// checking counts as no permission and hides the hit.
		try {
			issue = this.marsDao.loadIssue(issueObjKey);
			return checkIssuePermissionBySecurity(this.user, issue);
		}
		// a failed load means no permission
		catch (RuntimeException re) {
			return false;
		}
	}

	private boolean checkIssuePermissionBySecurity(final User user, final Issue issue) {
		// Super users and holders of "mars_admin" pass at once. Everyone else goes through the
		// checks below in order, and the first check that grants access returns true.
		if (!user.isSuperUser() && !user.hasRole("mars_admin")) {
			boolean isSuperVisor = user.isSuperVisorOf(issue.getOwnerKey())
					|| user.isSuperVisorOf(issue.getManagerKey());
			// For project issues the work-breakdown check is a gate: failing it denies even the
			// owner or the manager.
			if (issue.isProjIssue()) {
				if (!canAccessWBSItem(issue, isSuperVisor)) {
					return false;
				}
			}

			if ((issue.getOwnerKey() == user.getUserKey()) || (issue.getManagerKey() == user.getUserKey())) {
				return true;
			}

			// public issue
			if (issue.isPublic()) {
				// Membership is tested against the document's root key, not the issue's.
				boolean isProjectMember = ProjectAuthority.checkProjMember(doc.getRootObjKey(), user);
				if (issue.isProjIssue() && (isProjectMember || isSuperVisor)) {
					return true;
				}
				// A public issue outside any project is open only to internal users.
				if (!issue.isProjIssue() && user.isInternal()) {
					return true;
				}
			}

			// Supervisors of the owner or manager reach private issues too, as long as they are
			// not classified.
			if (isSuperVisor && !issue.isClassified()) {
				return true;
			}

		} else {
			// mars admin or super user
			return true;
		}
		return false;
	}

	/**
	 * The second argument receives the caller's supervisor result, not a super-user test.
	 */
	private boolean canAccessWBSItem(Issue issue, boolean isSuperUser) {
		int accessListCheck = 0;
		// Documents flagged isOutsidesProject skip every check in this method.
		if (doc.isOutsidesProject()) {
			return true;
		}
		// Projects of type "N" additionally require membership in the issue's root project, unless
		// the caller passed true.
		if (ProjectAuthority.checkProjectType(this.user.getCompanyKey(), issue.getRootObjKey(), "N")
				&& !ProjectAuthority.checkProjMember(issue.getRootObjKey(), user) && !isSuperUser) {
			return false;
		}
		Authorization target = null;
		// Only topic (2) and task (3) parents are handled; any other parent type denies access.
		switch (issue.getParentObjType()) {
		case 2: // OBJ_TYPE_TOPIC
			target = ProjectAuthority.findTopic(user.getCompanyKey(), issue.getParentObjKey());
			break;
		case 3: // OBJ_TYPE_TASK
			target = ProjectAuthority.findTask(user.getCompanyKey(), issue.getParentObjKey());
			break;
		default:
			return false;
		}
		// A topic or task that cannot be found grants access rather than denying it.
		if (target == null) {
			return true;
		}

		// A PM role on the root project bypasses the access list entirely.
		if (ProjectAuthority.checkPMRole(issue.getRootObjKey(), user)) {
			return true;
		}
		accessListCheck = ProjectAuthority.checkPermissionRequirement(user.getCompanyKey(), issue.getRootObjKey());
		// Example: a task parent (3) with requirement 2 checks the access list, while a topic
		// parent (2) with requirement 2 skips it and is granted.
		if (!needToDoAccessListCheck(issue.getParentObjType(), accessListCheck)) {
			return true;
		}
		if (!target.inAccessList(user)) {
			return false;
		}
		return true;
	}

	/**
	 * Decides whether the access list of a topic or task must be checked for the
	 * project's permission requirement.
	 */
	private boolean needToDoAccessListCheck(int parentType, int accessListCheck) {
		// Requirement 0 never checks. Topics check on 1 or 3 and tasks on 1, 2 or 3; any other
		// value skips the check.
		if (accessListCheck == 0) {
			return false;
		}
		if ((parentType == 2) && ((accessListCheck == 1) || (accessListCheck == 3))) {
			return true;
		}
		if ((parentType == 3) && ((accessListCheck == 1) || (accessListCheck == 2) || (accessListCheck == 3))) {
			return true;
		}
		return false;
	}
}
