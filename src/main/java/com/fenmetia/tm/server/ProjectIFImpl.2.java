/*
 * Serves project lists for one user in a company, mostly through ProjectDaoIF, and widens them to
 * other projects through the organization tree that ResourceIF and OrganizationIF return. Users
 * with the "super_user" role skip the filtering and get every company project from getProjects.
 * Supervisor queries collect an organization subtree, turn its keys into an SQL condition and pass
 * it to findProjects wrapped in a Literal. Subordinate user keys are kept with the inherited
 * get/put cache. Where two sources are merged, duplicates are dropped by project object key.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.Literal;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.TimestampedObjectCacheManager;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.OBSRoot;
import com.fenmetia.tm.data.Organization;
import com.fenmetia.tm.data.OrganizationBase;
import com.fenmetia.tm.data.ProjectBase;
import com.fenmetia.tm.data.ProjectRef;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.dao.ProjectDaoIF;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.stream.Collectors;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ProjectIFImpl extends TimestampedObjectCacheManager implements UserIFListener, ProjectIF {

    private static final Logger logger = LoggerFactory.getLogger(ProjectIFImpl.class);
    private static final Logger _cat = LoggerFactory.getLogger(ProjectIFImpl.class);
	@Autowired
	private ProjectDaoIF ProjectDao;

	@Autowired
	private UserIF userIF;

	@Autowired
	private ResourceIF resourceIF;

	@Autowired
	private OrganizationIF organizationIF;

    /**
     * Merges projects the user owns with projects where the user is a member, and adds the member
     * projects only for holders of "can_run_cash_flow". A project stays only if
     * isMatchedCashFlowProject is true and its rejected flag is not "Y" in any letter case. Keying
     * by project object key means a project that is both owned and joined appears once.
     */
    @Override
    public List<ProjectBase> loadCashFlowProjectsByUser(Company company, User currentUser) {
        HashMap resultMap = new HashMap();

        List projsListActAsOwner = getProjectsByOnwerUser(company.getCompanyKey(), currentUser);
        for (Iterator itr = projsListActAsOwner.iterator(); itr.hasNext(); ) {
            ProjectBase base = (ProjectBase)itr.next();
            boolean isRejected = base.getIsRejectedStateFlag().equalsIgnoreCase("Y");
            if (base.isMatchedCashFlowProject() && !isRejected)
                resultMap.put(base.getProjObjKey(), base);
        }

        if (currentUser.hasRole("can_run_cash_flow")) {
            List hasRoleAndExitInProjMemberList = getProjectsByUserExistInProjMember(company.getCompanyKey(), currentUser);
            for (Iterator itr = hasRoleAndExitInProjMemberList.iterator(); itr.hasNext(); ) {
                ProjectBase base = (ProjectBase)itr.next();
                boolean isRejected = base.getIsRejectedStateFlag().equalsIgnoreCase("Y");
                // The containsKey check keeps the owned instance when the same project also comes
                // back from the member query.
                if (base.isMatchedCashFlowProject() && !resultMap.containsKey(base.getProjObjKey()) && !isRejected) {
                    resultMap.put(base.getProjObjKey(), base);
                }
            }
        }

        // The order follows HashMap iteration, not the order the DAO returned.
        return new ArrayList(resultMap.values());
    }

    @Override
	public List<ProjectBase> getProjectsByUser(int _companyKey, User _user)
	{
		if(_user.hasRole("super_user"))
		{
			return getProjects(_companyKey);
		}
		return getJoinedProjectByUser(_companyKey, _user);
	}

	@Override
	public List<ProjectBase> getJoinedProjectByUser(int _companyKey, User _user)
	{
		return ProjectDao.loadProjectsOfUserCanView(_companyKey, _user.getUserKey());
	}

	/**
	 * Supervisors see projects by organization: their own org, their ext-directed orgs, and every
	 * active descendant of those in the OBS tree for the user's org type. Everyone else gets the
	 * same list as getJoinedProjectByUser.
	 */
	@Override
    public List<ProjectBase> getViewableProjectsByUser(int _companyKey, User _user) {
		if(_user.hasRole("super_user")) {
			return getProjects(_companyKey);
		}
		Set<Integer> orgObjKeys = new HashSet<>();
		if (_user.isOrgSupervisor()) {
			orgObjKeys.add(_user.getOrgKey());
			orgObjKeys.addAll(_user.getExtDirectedOrgKeys());
			try {
				// get active sub-organization
				OBSRoot obsRoot = resourceIF.getOBSTree(_companyKey, _user.getOrgType());
				// Loops over a copy because the lambda adds to orgObjKeys, and adding to a HashSet
				// while iterating it throws ConcurrentModificationException.
				new HashSet<>(orgObjKeys).forEach(directedOrgObjKey -> {
					obsRoot.getAllActiveChildOrganizations(directedOrgObjKey).forEach(org -> orgObjKeys.add(org.getOrgObjKey()));
				});
			} catch (ServerException e) {
				logger.error("Get organizations can view projects: get organization key list error!", e);
			}
		}
		List<ProjectBase> projectList = _user.isOrgSupervisor()
				? ProjectDao.loadProjectsOfUserCanViewByOrg(_companyKey, orgObjKeys)
				: ProjectDao.loadProjectsOfUserCanView(_companyKey, _user.getUserKey());
		return new ArrayList<>(projectList);
	}

	/**
	 * Collects the organizations getOrganizationBaseByParentKey returns for org. It repeats the
	 * lookup for each result that is neither suspended nor root and adds everything it finds, so a
	 * chain of N levels makes N lookups.
	 */
	@Deprecated
	private List<OrganizationBase> getParentOrganization(OrganizationBase org){
		List<OrganizationBase> parentOrg = new ArrayList<>();
		List<OrganizationBase> returnOrg = new ArrayList<>();
		parentOrg.addAll(resourceIF.getOrganizationBaseByParentKey(org.getCompanyKey(),org.getOrgObjKey(),org.getType()));
		returnOrg.addAll(parentOrg);
		if(parentOrg.size() > 0)
			parentOrg.forEach(po -> {
				if(!po.isSuspended() && !po.isRoot())
					returnOrg.addAll(getParentOrganization(po));
			});
		return returnOrg;
	}

	/**
	 * Cache key example: company 3, org 10 and ext list "12,15" give "SUK#3#10,12,15". With an
	 * empty ext list the key is "SUK#3#10". Users with the same org assignment therefore share one
	 * cache entry.
	 */
	private HashSet<Integer> loadSubordinatesUserKeys(int companyKey, User user) {
		String extDirectedOrgList = user.getExtDirectedOrgList();
		String cacheKey = "SUK#" + companyKey + "#" + user.getOrgKey()
				+ (extDirectedOrgList.isEmpty() ? "" : "," + extDirectedOrgList);
		HashSet<Integer> userKeys = (HashSet<Integer>) get(cacheKey);
		if (userKeys != null) {
			return userKeys;
		}
		userKeys = new HashSet<>();
		try {
			Set<Integer> organizationKeyList = new HashSet<>();
			List<OrganizationBase> allOrgList = new ArrayList<>();
			organizationKeyList.add(user.getOrgKey());
			organizationKeyList.addAll(user.getExtDirectedOrgKeys());
			// For each directly assigned org, adds the org itself and every descendant reached
			// through non-suspended, non-root parents. The descendant keys are merged only after
			// this loop finishes, so the set is not changed while the loop runs.
			organizationKeyList.forEach(orgKey -> {
				OrganizationBase organizationBase = organizationIF.getOrganizationBase(companyKey, orgKey);
				allOrgList.add(organizationBase);
				allOrgList.addAll(getChildrenByParentOrgs(Arrays.asList(organizationBase)));
			});
			allOrgList.forEach(ob -> {
				organizationKeyList.add(ob.getOrgObjKey());
			});
			userKeys.addAll(userIF.loadActiveUserKeysByOrgObjKeys(companyKey, organizationKeyList));

		} catch (Exception e) {
			_cat.error("Fail to get subordinate users");
		}
		put(cacheKey, userKeys);
		return userKeys;
	}

	/**
	 * Fetches the children of all given parents in one call per tree level and then recurses into
	 * the children that are not suspended and not root. Suspended children are still included in
	 * the result. orgs must be non-empty, because its first element supplies the company key and
	 * org type for the whole query.
	 */
	private List<OrganizationBase> getChildrenByParentOrgs(Collection<OrganizationBase> orgs) {
		Collection<Integer> orgKeys = new ArrayList<Integer>();
		for (OrganizationBase org : orgs) {
			orgKeys.add(org.getOrgObjKey());
		}
		List<OrganizationBase> returnOrgs = new ArrayList<>();
		OrganizationBase firstOrg = orgs.iterator().next();
		List<OrganizationBase> childrenOrgs = resourceIF.getOrganizationBaseByParentKeys(firstOrg.getCompanyKey(), orgKeys , firstOrg.getType());
		if(childrenOrgs.size() > 0) {
			returnOrgs.addAll(childrenOrgs);
			Collection<OrganizationBase> orgsToGetChildren = new ArrayList<>();
			childrenOrgs.forEach(po -> {
				if (!po.isSuspended() && !po.isRoot()) {
					orgsToGetChildren.add(po);
				}
			});
			if (!orgsToGetChildren.isEmpty()) {
				returnOrgs.addAll(getChildrenByParentOrgs(orgsToGetChildren));
			}
		}
		return returnOrgs;
	}

	@Override
	public Map<Integer, ProjectBase> getObjKeyM2JoinedProjectByUser(int _companyKey, User _user)
	{
		// TreeMap returns projects in ascending project object key order; a repeated key keeps the
		// last project.
		Map<Integer, ProjectBase> ret = new TreeMap<>();
		for (ProjectBase pb : getJoinedProjectByUser(_companyKey, _user))
		{
			ret.put(pb.getProjObjKey(), pb);
		}
		return ret;
	}

	/*
	   The getSubordinateXXXXbySupervisor functions will not return supervised projects if NO supervised OBS org set
	*/
	@Override
	public List<ProjectBase> getSubordinateOwnedProjectsBySupervisor(Company _company, User _supervisor) throws ServerException
	{
		List<ProjectBase> ret = new LinkedList<>();
		if (_supervisor.isExternal() || (!_supervisor.isOrgSupervisor() && _supervisor.getExtDirectedOrgList().trim().length()==0))
		{
			return ret;
		}
		boolean isTopGuy = _supervisor.canManageOrg(0);
		if (isTopGuy) {
			return getProjects(_company.getCompanyKey());
		}

		OBSRoot root = resourceIF.getOBSTree(_company.getCompanyKey(), 0);
		List<Organization> childOrgs = new LinkedList<>();
		if (_supervisor.isOrgSupervisor()) {
    		Organization parentOrganization = root.getOrganization(_supervisor.getOrgKey());
    		resourceIF.getAllChildOrgs(root, parentOrganization, childOrgs);
		}

		List<String> extDirectOrgKeyList = CtuUtil.makeTokens(_supervisor.getExtDirectedOrgList(), ",");
		for (String orgKeyStr : extDirectOrgKeyList)
		{
			// A token that does not parse keeps -1 and is skipped by the orgKey >= 0 check, as is
			// any negative number.
			int orgKey = -1;
			try {
				orgKey = Integer.parseInt(orgKeyStr);
			} catch (Exception ex){

			}
			if (orgKey >= 0) {
    			Organization parentOrganization = root.getOrganization(orgKey);
    			resourceIF.getAllChildOrgs(root, parentOrganization, childOrgs);
			}
		}

		// Example: child orgs 5 (active), 7 (suspended) and 9 (active) give "-99999,5,9". Because
		// the list always starts with -99999, the IN clause stays valid SQL when every child org
		// is suspended or none was found.
		StringBuilder extraParameter = new StringBuilder();
		extraParameter.append("-99999");
		for (Organization org : childOrgs)
		{
			if (org.getOrgBase().isSuspended())
			{
				continue;
			}
			extraParameter.append(",");
			extraParameter.append(org.getOrgObjKey());
		}
		StringBuilder extraWhere = new StringBuilder();
		extraWhere.append(" ");
		extraWhere.append("AND p.proj_owner_key IN");
		extraWhere.append("(SELECT user_key FROM tm_user WHERE org_obj_key IN (");
		extraWhere.append(extraParameter.toString());
		extraWhere.append("))");
		ret.addAll(ProjectDao.findProjects(_company.getCompanyKey(), new Literal(extraWhere.toString())));
		return ret;
	}

	/**
	 * Collects orgs the same way as getSubordinateOwnedProjectsBySupervisor but matches more
	 * projects. A project matches if its owner is in those orgs, if a 'U' member is, or if a 'G'
	 * member group contains such a user. It also matches an 'O' member row whose user_key is one
	 * of the org keys, or a 'G' row with user_key -99999 when at least one user exists in those
	 * orgs.
	 */
	@Override
	public List<ProjectBase> getSubordinateJoinedProjectsBySupervisor(Company _company, User _supervisor) throws ServerException
	{
		List<ProjectBase> ret = new LinkedList<>();
		if (_supervisor.isExternal() || (!_supervisor.isOrgSupervisor() && _supervisor.getExtDirectedOrgList().trim().length()==0))
		{
			return ret;
		}
		boolean isTopGuy = _supervisor.canManageOrg(0);
		if (isTopGuy) {
			return getProjects(_company.getCompanyKey());
		}
		OBSRoot root = resourceIF.getOBSTree(_company.getCompanyKey(), 0);
		List<Organization> childOrgs = new LinkedList<>();
		if (_supervisor.isOrgSupervisor()) {
    		Organization parentOrganization = root.getOrganization(_supervisor.getOrgKey());
    		resourceIF.getAllChildOrgs(root, parentOrganization, childOrgs);
		}

		List<String> extDirectOrgKeyList = CtuUtil.makeTokens(_supervisor.getExtDirectedOrgList(), ",");
		for (String orgKeyStr : extDirectOrgKeyList)
		{
			int orgKey = -1;
			try {
				orgKey = Integer.parseInt(orgKeyStr);
			} catch (Exception ex){

			}
			if (orgKey >= 0) {
				Organization parentOrganization = root.getOrganization(orgKey);
				resourceIF.getAllChildOrgs(root, parentOrganization, childOrgs);
			}
		}

		StringBuilder extraParameter = new StringBuilder();
		extraParameter.append("-99999");
		for (Organization org : childOrgs)
		{
			if (org.getOrgBase().isSuspended())
			{
				continue;
			}
			extraParameter.append(",");
			extraParameter.append(org.getOrgObjKey());
		}
		StringBuilder extraWhere = new StringBuilder();
		// extraParameter is inserted five times, so every subquery filters on the same org key
		// list.
		extraWhere.append(" AND ( p.proj_owner_key IN ( SELECT user_key FROM tm_user WHERE org_obj_key IN (" + extraParameter.toString() + ") ) OR p.proj_obj_key IN ( SELECT proj_obj_key FROM proj_member WHERE member_type='U' AND user_key IN ( SELECT user_key FROM tm_user WHERE org_obj_key IN (" + extraParameter.toString() + ") ) ) OR p.proj_obj_key IN ( SELECT proj_obj_key FROM proj_member WHERE member_type='G' AND user_key IN ( SELECT group_key FROM group_member WHERE user_key IN ( SELECT user_key FROM tm_user WHERE org_obj_key IN (" + extraParameter.toString() + ") ) ) ) OR p.proj_obj_key IN ( SELECT proj_obj_key FROM proj_member WHERE member_type='O' AND user_key IN ( " + extraParameter.toString() + ") ) OR p.proj_obj_key IN ( SELECT proj_obj_key FROM proj_member WHERE member_type='G' AND user_key = -99999 AND (SELECT COUNT(user_key) FROM tm_user WHERE org_obj_key IN (" + extraParameter.toString() + ")) > 0 ) ) ");
		ret.addAll(ProjectDao.findProjects(_company.getCompanyKey(), new Literal(extraWhere.toString())));
		return ret;
	}

	/**
	 * Matches projects the manager owns, plus projects where a proj_member row with role 'm' names
	 * the manager directly as type 'U', or names a group the manager belongs to. Only rows in the
	 * project's own company count.
	 */
	@Override
	public List<ProjectBase> getManagedProjects(final Company company, final User manager) {
		if (manager.hasRole("super_user"))
			return getProjects(company.getCompanyKey());
		StringBuilder extraWhere = new StringBuilder();
		extraWhere.append(" AND ( \n(p.proj_owner_key="
				+ manager.getUserKey() + ") \nOR ( \np.proj_obj_key IN ( \nSELECT proj_obj_key \nFROM proj_member m \nWHERE m.user_key="
				+ manager.getUserKey() + " AND m.member_type='U' AND m.company_key = p.company_key AND m.member_proj_roles = 'm' \n) \n) \nOR (\np.proj_obj_key IN ( \nSELECT proj_obj_key \nFROM proj_member m LEFT JOIN group_member g ON (g.company_key=m.company_key AND m.member_type='G' AND m.user_key=g.group_key) \nWHERE g.user_key="
				+ manager.getUserKey() + " AND m.company_key = p.company_key AND m.member_proj_roles = 'm' \n) \n) \n) \n");
		return ProjectDao.findProjects(company.getCompanyKey(), new Literal(extraWhere.toString()));
	}

	/**
	 * Super users use a separate DAO query. Everyone else gets their own quick-access refs first,
	 * then subordinates' refs appended in DAO order, skipping any project key already present.
	 */
	@Override
	public List<ProjectRef> getQuickAccessProjectsByUserKey(int companyKey, User user) {
		if (user.hasRole("super_user")) {
			return ProjectDao.loadProjectRefListBySuperUserKey(companyKey, user.getUserKey());
		}

		HashSet<Integer> userKeys = loadSubordinatesUserKeys(companyKey, user);
		List<ProjectRef> output = ProjectDao.loadProjectRefListByUserKey(companyKey, user.getUserKey());

		// project keys already in the output
		HashSet<Object> has = new HashSet<>();
		for (ProjectRef o : output) {
			has.add(o.getProjObjKey());
		}

		// An empty subordinate set skips the extra query. Otherwise the keys are joined, for
		// example "4,8,15", and passed as one string.
		if (userKeys.size() > 0) {
			String subordinates = userKeys.stream().map(String::valueOf)
					.collect(Collectors.joining(","));
			try {
				List<ProjectRef> extra = ProjectDao.loadProjectRefListWithSubordinates(companyKey, user.getUserKey(), subordinates);

				for (ProjectRef e : extra) {
					if (!has.contains(e.getProjObjKey())) {
						output.add(e);
						has.add(e.getProjObjKey());
					}
				}
			} catch (Exception e) {
				logger.error("Fail to load subordinates quick access project", e);
			}
		}
		return output;
	}

	@Override
	public ProjectBase getProjectBase(int companyKey, int projObjKey) {
		try {
			return ProjectDao.loadProjectBase(companyKey, projObjKey);
		} catch (RuntimeException re) {
			return null;
		}
	}

}
