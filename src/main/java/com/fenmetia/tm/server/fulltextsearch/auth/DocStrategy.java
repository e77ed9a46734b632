/*
 * Decides visibility of documents. Outside projects, admins and the doc_admin role see everything,
 * and others need the document's own access-list chain. Inside projects, non-members of "N"-type
 * projects are denied and PMs see all. Everyone else needs the access-list chain and then, if
 * there is a parent, permission on it. checkDocPermissionInternal checks the document's access
 * list, walks folder ancestors and, outside projects, follows topic parents recursively.
 */
package com.fenmetia.tm.server.fulltextsearch.auth;

import com.fenmetia.tm.app.Application;
import com.fenmetia.tm.data.Doc;
import com.fenmetia.tm.data.Folder;
import com.fenmetia.tm.data.TopicBase;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.dao.DocDaoIF;
import com.fenmetia.tm.db.DBUtil;
import com.fenmetia.tm.server.CompanyIF;
import com.fenmetia.tm.server.DocIF;
import com.fenmetia.tm.server.FolderIF;
import com.fenmetia.tm.server.TopicIF;
import com.fenmetia.tm.server.fulltextsearch.CtuSearchDocument;

import java.util.HashSet;
import java.util.Set;

import javax.sql.DataSource;

import org.springframework.beans.factory.annotation.Autowire;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Configurable;

@Configurable(autowire = Autowire.BY_TYPE)
public class DocStrategy implements Strategy {
	private static Application app = com.fenmetia.tm.app.Application.getInstance();

    @Autowired
	private DocDaoIF docDao;
	
	@Autowired
    protected DBUtil dbUtil;

    @Autowired
	protected DataSource tmDB;

    @Autowired
    private DocIF docIF;

    @Autowired
    private TopicIF topicIF;

    @Autowired
    private CompanyIF companyIF;

    @Autowired
    private FolderIF folderIF;

    private CtuSearchDocument doc;
	private User user;

	public DocStrategy(CtuSearchDocument doc, User user) {
		this.doc = doc;
		this.user = user;
	}

	@Override
	public void checkPrivilege() {
		if (doc == null) {
			return;
		}
		if (user.isSuperUser()) {
			doc.setNeedAuthorizationFlag(false);
			return;
		}
		if (doc.isOutsidesProject()) {
			if (checkDocCenterPermission()) {
				doc.setNeedAuthorizationFlag(false);
			} else {
				doc.setNeedAuthorizationFlag(!checkDocPermission(doc.getObjKey()));
			}
		} else {
			if (ProjectAuthority.checkProjectType(user.getCompanyKey(), doc.getRootObjKey(), "N")
					&& !ProjectAuthority.checkProjMember(doc.getRootObjKey(), user)) {
				doc.setNeedAuthorizationFlag(true);
			} else {
				if (ProjectAuthority.checkPMRole(doc.getRootObjKey(), user)) {
					doc.setNeedAuthorizationFlag(false);
				} else {					
					if (!checkDocPermission(doc.getObjKey())) {
						doc.setNeedAuthorizationFlag(true);
					} else if (doc.getParentObjKey() > 0) {
						doc.setNeedAuthorizationFlag(
							!ProjectAuthority.checkPermission(doc.getRootObjKey(), doc.getParentObjKey(), user));
					}
				}
			}
		}
	}

	private boolean checkDocCenterPermission() {
		return user.isAdmin() || user.hasRole("doc_admin");
	}

	private boolean checkDocPermission(int objKey) {
		// Each check starts with a fresh visited set, so results do not leak between documents.
		return checkDocPermissionInternal(objKey, new HashSet<Integer>());
	}

	private boolean checkDocPermissionInternal(int objKey, Set<Integer> visited) {
		// A key seen twice returns false, so a parent cycle denies access instead of recursing
		// forever.
		if (!visited.add(objKey)) {
			return false;
		}
		int companyKey = user.getCompanyKey();
		Doc tmDoc;
		try {
			tmDoc = docDao.loadDoc(objKey, companyKey);
		} catch (RuntimeException re) {
			// When the document cannot be loaded, inside projects deny. Outside projects, the key
			// is read as a topic and converted to a Doc so the same access-list logic applies.
			if (!doc.isOutsidesProject()) {
				return false;
			}
			TopicBase topicBase = topicIF.getTopicBase(companyKey, objKey);
			if (topicBase == null) {
				return false;
			}
			tmDoc = docIF.transformTopicBaseToDoc(companyIF.findCompany(companyKey), topicBase);
		}
		if (!tmDoc.inAccessList(user)) {
			return false;
		}
		int parentType = tmDoc.getParentObjType();
		int parentKey = tmDoc.getParentObjKey();
		// parent type 4 = folder, 2 = topic
		if (parentType == 4 && parentKey > 0) {
			if (!checkFolderChainPermission(parentKey)) {
				return false;
			}
		}
		// Topic parents are followed only outside projects, sharing the visited set; e.g. doc 10
		// with parent topic 20 whose parent is 10 visits 10, then 20, then hits 10 again and
		// returns false.
		if (doc.isOutsidesProject() && parentType == 2 && parentKey > 0) {
			return checkDocPermissionInternal(parentKey, visited);
		}
		return true;
	}

	/**
	 * Walks up from the given folder while the key is positive; a load error or any folder without
	 * access denies.
	 */
	private boolean checkFolderChainPermission(int folderObjKey) {
		int companyKey = user.getCompanyKey();
		int userKey = user.getUserKey();
		int currentFolderKey = folderObjKey;
		while (currentFolderKey > 0) {
			Folder folder;
			try {
				folder = folderIF.getFolder(companyKey, userKey, currentFolderKey);
			} catch (Exception e) {
				return false;
			}
			if (!folderIF.isInAccessList(folder, user)) {
				return false;
			}
			// A folder whose parent key equals its project key sits at the project root, so the
			// walk stops there.
			if (folder.getParentObjKey() == folder.getProjObjKey()) {
				break;
			}
			currentFolderKey = folder.getParentObjKey();
		}
		return true;
	}

}
