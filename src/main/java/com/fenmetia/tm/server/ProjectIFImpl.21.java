/*
 * Spring service that applies a project update in one transaction, then evicts that project's
 * entry from the object cache reached through objIF, keyed by company key and project object key.
 */
package com.fenmetia.tm.server;
import com.fenmetia.framework.common.TimestampedObjectCacheManager;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.User;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class ProjectIFImpl extends TimestampedObjectCacheManager implements UserIFListener, ProjectIF {

	@Autowired
	private ObjIF objIF;

	@Override
	@Transactional
	public void updateProject(final User adminUser, final Company company, final Project oldProject,
			final FormSetting fs) {

		// The update runs before any eviction, so the entry removed below is the copy cached
		// before the change.
		doUpdateProject(adminUser, company, oldProject, fs);

		objIF.removeCachedObject(company.getCompanyKey(), oldProject.getProjObjKey());
		// reloading the project may cache it again, so its cache entry is dropped once more
		Project updatedProject = getProject(company, oldProject.getProjObjKey());
		objIF.removeCachedObject(company.getCompanyKey(), updatedProject.getProjObjKey());
	}

}
