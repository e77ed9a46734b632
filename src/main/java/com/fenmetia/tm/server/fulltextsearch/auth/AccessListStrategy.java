/*
 * Decides whether a topic, task or master-data search hit must be hidden from the user, and writes
 * that to the document's need-authorization flag. checkPrivilege runs checks in a fixed order, and
 * any check can end it early: super user, non-membership of an "N"-type project, looking up the
 * target, PM role, the project's permission requirement, the target's access list, then the
 * parent's permission. Master data takes its own branch, decided by worksheet role or its access
 * list. The target field is filled and read within a single call.
 */
package com.fenmetia.tm.server.fulltextsearch.auth;

import com.fenmetia.tm.data.Authorization;
import com.fenmetia.tm.data.MasterDataBase;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.UserProjRole;
import com.fenmetia.tm.server.fulltextsearch.CtuSearchDocument;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AccessListStrategy implements Strategy {
	private Logger logger = LoggerFactory.getLogger(AccessListStrategy.class);
	private CtuSearchDocument doc;
	private User user;
	/**
	 * Set only for types 2 and 3 by checkPrivilege; otherwise keeps its previous value.
	 */
	private Authorization target;

	public AccessListStrategy(CtuSearchDocument doc, User user) {
		this.doc = doc;
		this.user = user;
	}

	@Override
	public void checkPrivilege() {
		int accessListCheck = 0;
		if (doc == null) {
			return;
		}
		logger.info("isSuper User: {}", user.isSuperUser());
		if (user.isSuperUser()) {
			doc.setNeedAuthorizationFlag(false);
			return;
		} else if (ProjectAuthority.checkProjectType(user.getCompanyKey(), doc.getRootObjKey(), "N")
				&& !ProjectAuthority.checkProjMember(doc.getRootObjKey(), user)) {
			doc.setNeedAuthorizationFlag(true);
			return;
		}

		// 2 = topic, 3 = task, 25 = master data
		switch (doc.getType()) {
            case 2:
                target = ProjectAuthority.findTopic(user.getCompanyKey(), doc.getObjKey());
                break;
            case 3:
                target = ProjectAuthority.findTask(user.getCompanyKey(), doc.getObjKey());
                break;
            case 25: {
                try {
                    MasterDataBase masterDataBase = ProjectAuthority.findMasterData(user.getCompanyKey(),
                            doc.getRootObjKey(), doc.getObjKey());

                    UserProjRole role = ProjectAuthority.getWorkSheetRole(user.getCompanyKey(), doc.getRootObjKey(),
                            user.getUserKey());
                    // A managing worksheet role or access-list membership clears the flag;
                    // otherwise the flag is left as it was.
                    if ((role != null && role.canManage()) || masterDataBase.inAccessList(user)) {
                        doc.setNeedAuthorizationFlag(false);
                        logger.info("not in accesslist : {}", doc.getObjKey());
                    }
                } catch (Exception e) {

                }
                // Master data always returns here, so the target-based checks below apply only to
                // topics and tasks.
                return;
            }
            default:
                return;
        }

		// A topic or task the lookup cannot find is not restricted.
		if (target == null) {
			doc.setNeedAuthorizationFlag(false);
			return;
		}
		if (ProjectAuthority.checkPMRole(doc.getRootObjKey(), this.user)) {
			doc.setNeedAuthorizationFlag(false); // pm or se user can access any task or issue in the project;
			return;
		}
		// The project's requirement code decides, together with the document type, whether the
		// access list matters at all.
		accessListCheck = ProjectAuthority.checkPermissionRequirement(user.getCompanyKey(), doc.getRootObjKey());
		if (!needToDoAccessListCheck(doc.getType(), accessListCheck)) {
			doc.setNeedAuthorizationFlag(false);
			return;
		}
		if (!target.inAccessList(user)) {
			doc.setNeedAuthorizationFlag(true); // can not access the task or
												// issue
			return;
		}
		// With no positive parent key, the flag is left as it was after passing the access list.
		if (doc.getParentObjKey() > 0) {
			doc.setNeedAuthorizationFlag(
					!ProjectAuthority.checkPermission(doc.getRootObjKey(), doc.getParentObjKey(), user));
		}
	}

	/**
	 * Returns true for topics (2) only with codes 1 or 3, and for tasks (3) with codes 1, 2 or 3;
	 * e.g. a topic under code 2 returns false, so the access list is skipped.
	 */
	private boolean needToDoAccessListCheck(int searchType, int accessListCheck) {
		if (accessListCheck == 0) {
			return false;
		} else if (searchType == 2 && (accessListCheck == 1 || accessListCheck == 3)) {
			return true;
		} else if (searchType == 3
				&& (accessListCheck == 1 || accessListCheck == 2 || accessListCheck == 3)) {
			return true;
		} else {
			return false;
		}
	}

}
