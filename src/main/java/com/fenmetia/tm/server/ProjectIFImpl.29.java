/*
 * Spring service that rewrites which resources are mapped to a project's members, flags a project
 * for rescheduling, and turns on cost management for a project. updateProjResource collects the
 * posted resource keys, validates them, replaces every member-resource mapping of the project,
 * evicts the cached project, then logs the difference between snapshots taken before and after.
 * The old snapshot must be taken before the delete and the cache evicted before the new snapshot.
 */
package com.fenmetia.tm.server;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.TimestampedObjectCacheManager;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.servlet.HttpLanguage;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.ProjResource;
import com.fenmetia.tm.data.ProjTeam;
import com.fenmetia.tm.data.Resource;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.dao.ProjectDaoIF;
import com.fenmetia.tm.data.dao.ResourceDaoIF;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import lombok.SneakyThrows;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Isolation;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Service
public class ProjectIFImpl 
    extends TimestampedObjectCacheManager implements UserIFListener, ProjectIF
{			
	@Autowired
	private ProjectDaoIF ProjectDao;
	@Autowired
	private ResourceDaoIF ResourceDao;
	@Autowired
	private ResourceIF resourceIF;
	@Autowired
	private UdaIF udaIF;

    /**
     * SneakyThrows lets checked exceptions escape undeclared, and rollbackFor Exception still
     * rolls the serializable transaction back on them.
     */
    @SneakyThrows
    @Transactional(propagation = Propagation.REQUIRED, isolation = Isolation.SERIALIZABLE, rollbackFor = Exception.class)
	public void updateProjResource(FormSetting fs, ProjTeam projTeam, User executor, Company company)
	{
		Map<User, List<Resource>> userResourcesMap = getAllResourceMapByProjTeam(projTeam);
		
		List<User> userList = new ArrayList<User>();
		for(User user : userResourcesMap.keySet())
		{
			// Only users who have at least one resource get their form field read below.
			if(!userResourcesMap.get(user).isEmpty())
			{
				userList.add(user);
			}	
		}
		
		List<Integer> resObjKey = new ArrayList<Integer>();
		for(User user : userList)
		{
			// Each such user has its own form field, e.g. user key 17 reads "projResource_17".
			resObjKey.addAll((fs.getIntegers("projResource_"+user.getUserKey())));
		}		
		List<Resource> resList = new ArrayList<Resource>();
		for(Integer resKey : resObjKey)
		{
			// Non-positive keys such as 0 or -1 are skipped without a lookup.
			if(resKey.intValue() <= 0)
			{
				continue;
			}
			Resource resource = resourceIF.loadResource(projTeam.getCompanyKey(), resKey);
			// Keys that load no resource are dropped silently rather than failing.
			if(resource != null)
			{
				resList.add(resource);
			}
		}		
		// Validation runs before any mapping is deleted, so a failure leaves the existing mappings
		// unchanged.
		checkUpdateProjResource(projTeam, resList);
		int projObjKey = projTeam.getProjObjKey();
		int comKey = projTeam.getCompanyKey();

		//makes the change to the DB
		CtuResourceBundle ebbResourceBundle = executor.getResourceBundle();
		ProjResource oldProjResource = resourceIF.getProjResource(ebbResourceBundle, projTeam);
		// All mappings for the project are removed and rebuilt from resList, so any member not in
		// the list loses its resources.
		ResourceDao.deleteProjMemberResMapping(projObjKey);        
		for(Resource resource : resList)
		{
			ResourceDao.createProjMemberResMapping(comKey, projObjKey, 
					resource.getRootObjKey(), resource.getResObjKey());
		}
		
        removeCachedProject(comKey, projObjKey);
        ProjResource newProjResource = resourceIF.getProjResource(ebbResourceBundle, projTeam);
        int performingUserKey = executor.getUserKey();
        StringBuilder changeStringBuffer = createUpdateProjResourcelog(oldProjResource, newProjResource, ebbResourceBundle);
        createProjMemberModLog(company, performingUserKey, projObjKey, changeStringBuffer);        
	}
	
    /**
     * REQUIRES_NEW commits this flag in its own transaction, independent of any caller's
     * transaction.
     */
    @Transactional(propagation = Propagation.REQUIRES_NEW, rollbackFor = Exception.class)
	public void updateToNeedScheduled(int projectKey)
	{
    	ProjectDao.setProjectNeedToScheduled(projectKey);
	}

    @SneakyThrows
    @Transactional(propagation = Propagation.REQUIRED, isolation = Isolation.SERIALIZABLE, rollbackFor = Exception.class)
	public void enableCostManagementModule(int comKey, int projObjKey, HttpLanguage lang)
	{
		// Sets the flag first, then copies two definition sets from the company 0 base into this
		// company and project.
		activeCostManagementEnableFlag(projObjKey);
		// SDA definitions are copied from the base set of company 0
		int companyKeyOfSdaSetBase = 0;
		udaIF.addSdaDefsBySdaDefBaseSet(lang, 4, companyKeyOfSdaSetBase,  
				comKey, projObjKey, 9);
		udaIF.addSdaDefsBySdaDefBaseSet(lang, 5, companyKeyOfSdaSetBase, 
				comKey, projObjKey, 11);
	}
}
