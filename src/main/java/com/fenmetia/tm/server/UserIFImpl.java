package com.fenmetia.tm.server;

import com.fenmetia.framework.common.CtuFunctor;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.Literal;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.TimestampedObjectCacheManager;
import com.fenmetia.tm.app.Application;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.CustomerUser;
import com.fenmetia.tm.data.Department;
import com.fenmetia.tm.data.Domain;
import com.fenmetia.tm.data.OBSRoot;
import com.fenmetia.tm.data.Organization;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.UserBrief;
import com.fenmetia.tm.data.VendorUser;
import com.fenmetia.tm.data.dao.ContactDaoIF;
import com.fenmetia.tm.data.dao.LogDaoIF;
import com.fenmetia.tm.data.dao.MarsDaoIF;
import com.fenmetia.tm.data.dao.ModLogDaoIF;
import com.fenmetia.tm.data.dao.OrganizationDaoIF;
import com.fenmetia.tm.data.dao.ProjMemberDaoIF;
import com.fenmetia.tm.data.dao.ProjSubTeamDaoIF;
import com.fenmetia.tm.data.dao.ProjectDaoIF;
import com.fenmetia.tm.data.dao.SecurityTokenDaoIF;
import com.fenmetia.tm.data.dao.ToDoDaoIF;
import com.fenmetia.tm.data.dao.UserDaoIF;
import com.fenmetia.tm.db.DBUtil;
import com.fenmetia.tm.db.GenKey;
import com.fenmetia.tm.server.ldap.DirectoryServiceManager;
import com.fenmetia.tm.server.ldap.LdapQuery;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Configurable;
import org.springframework.dao.DataAccessException;
import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.stereotype.Service;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * Caches each loaded User under two keys in the same cache: "companyKey#userKey" and
 * "companyKey@userID". Both entries refer to the user passed to cacheUser, so lookups by key and
 * by ID find the same user.
 */
@Service
@Configurable
public class UserIFImpl extends TimestampedObjectCacheManager<String, User> implements UserIF {

    /**
     * Cache functor for removeCachedCompanyUsers. It returns false only for a User whose company
     * key equals the one given, and true for any other user or any non-User value.
     */
    private class CheckCachedUser implements CtuFunctor {

        private int _companyKey;

        public CheckCachedUser(int companyKey) {
            _companyKey = companyKey;
        }

        @Override
        public boolean apply(Object obj) {

            if (obj instanceof User) {
                User u = (User)obj;
                int ck = u.getCompanyKey();

                return (ck != _companyKey);
            }

            return true;
        }

    }

    private static final Logger LOGGER = LoggerFactory.getLogger(UserIFImpl.class);

    @Autowired
    private Application _app;
    private List<UserIFListener> _userIFListeners;
    @Autowired
    private ContactDaoIF ContactDao;
    @Autowired
    private LogDaoIF logDao;
    @Autowired
    private ProjectDaoIF ProjectDao;
    @Autowired
    private ProjSubTeamDaoIF ProjSubTeamDao;
    @Autowired
    private UserDaoIF UserDao;
    @Autowired
    private MarsDaoIF MarsDao;
    @Autowired
    private ModLogDaoIF ModLogDao;
    @Autowired
    private SecurityTokenDaoIF SecurityTokenDao;
    @Autowired
    private OrganizationDaoIF OrganizationDao;
    @Autowired
    private ProjMemberDaoIF ProjMemberDao;
    @Autowired
    private ToDoDaoIF ToDoDao;
    @Autowired
    private DBUtil dbUtil;
    @Autowired
    private GenKey genKey;
    @Autowired
    private CompanyIF companyIF;
    @Autowired
    private DomainIF domainIF;
    @Autowired
    private DocIF docIF;
    @Autowired
    private KnowledgeIF knowledgeIF;
    @Autowired
    private LicenseIF licenseIF;
    @Autowired
    private NotifierIF notifierIF;
    @Autowired
    private OrganizationIF organizationIF;
    @Autowired
    private PersonalInfoIF personalInfoIF;
    @Autowired
    private ProjectIF projectIF;
    @Autowired
    private ResourceIF resourceIF;
    @Autowired
    private SearchIF searchIF;
    @Autowired
    private TaskFlowIF taskFlowIF;
    @Autowired
    private TaskIF taskIF;
    @Autowired
    private TopicIF topicIF;
    @Autowired
    private TaskReportIF taskReportIF;
    @Autowired
    private TransactionTemplate txTemplate;
    @Autowired
    private DirectoryServiceManager dirServiceManager;
    @Autowired
    private LdapQuery ldapQuery;

    private Object syncToken;
    private Object syncDashboardAdminAuthLock;

    private static final List<String> knownImageExtensions = List.of("png", "jpg", "jpeg", "gif", "tif", "tiff", "webp", "svg", "bmp");

    /**
     * Field injection runs after the constructor, so these null assignments are replaced by the
     * autowired beans.
     */
    public UserIFImpl() {
        _app = null;
        _userIFListeners = new ArrayList<UserIFListener>();
        domainIF = null;
        syncToken = new Object();
        syncDashboardAdminAuthLock = new Object();
    }

    @Override
    public void start() {
    }

    @Override
    public void stop() {
    }

    @Override
    public void registerUserIFListener(UserIFListener obj) {
        _userIFListeners.add(obj);
    }

    private void userUpdateNotification(int companyKey, int userKey) {

        for (UserIFListener obj : _userIFListeners) {
            obj.userUpdated(companyKey, userKey);
        }
    }

    private void userCreatedNotification(int companyKey, int userKey) {

        for (UserIFListener obj : _userIFListeners) {
            obj.userCreated(companyKey, userKey);
        }
    }

    @Override
    public void cacheUser(int companyKey, int userKey, User user) {
        // Both keys must be written together. removeCachedUser depends on the "#" entry to find
        // the user ID behind the "@" entry.
        this.put(companyKey + "#" + userKey, user);
        this.put(companyKey + "@" + user.getUserID(), user);
    }

    @Override
    public User getCachedUser(int companyKey, int userKey) {
        return this.get(companyKey + "#" + userKey);
    }

    @Override
    public User getCachedUser(int companyKey, String userID) {
        // The user ID is matched exactly as given, with no case folding. It only hits when it
        // equals the stored user's getUserID().
        return this.get(companyKey + "@" + userID);
    }

    @Override
    public void removeCachedUser(int companyKey, int userKey) {
        /* clear the user caches */
        User user = getCachedUser(companyKey, userKey);
        if(user != null) {
            this.remove(companyKey + "@" + user.getUserID());
        }
        this.remove(companyKey + "#" + userKey);
    }

    @Override
    public void removeAllCachedUser() {
        /* clear the user caches */
        clear();
    }

    @Override
    public void removeCachedCompanyUsers(int companyKey) {

        applyFunctor(new CheckCachedUser(companyKey));
    }

    @Override
    public User getUser(int companyKey, String userID) throws ServerException {

        User user;

        // A miss here loads the user from the DAO, and postProcess then caches it under both keys.
        user = getCachedUser(companyKey, userID);
        if (user != null) {
            if(LOGGER.isDebugEnabled()) {
                LOGGER.debug("use cached user object " + user.getUserID());
            }
            return (user);
        }
        /* not in cache */

        try {
            user = UserDao.loadUserByUserID(companyKey, userID);
        } catch (EmptyResultDataAccessException e) {
            // A user that does not exist gives null rather than an exception.
            return null;
        }

        postProcess(companyIF.findCompany(companyKey), user);

        return (user);
    }

    @Override
    public User getUserByUserKey(Company company, int userKey) throws ServerException {

        int companyKey = company.getCompanyKey();
        User user;

        user = getCachedUser(companyKey, userKey);
        // Virtual group keys are never cached. They are rebuilt on every call that misses the
        // cache.
        if (user == null) {
            user = getVirtualGroupUser(companyKey, userKey);
        }
        if (user != null) {
            if(LOGGER.isDebugEnabled()) {
                LOGGER.debug("use cached user object " + user.getUserID());
            }
            return (user);
        }
        /* not in cache */
        try {
            user = UserDao.loadUserByUserKey(companyKey, userKey);
        } catch (EmptyResultDataAccessException e) {
            return null;
        }
        postProcess(company, user);

        return (user);
    }

    @Override
    public List<User> findInternalUser(Company comp, String extraCriteria) {

        return UserDao.findInternalUser(comp.getCompanyKey(), new Literal(extraCriteria));
    }

    @Override
    public VendorUser getVendorUserByUserKey(Company company, int userKey) {
        return UserDao.loadVendorUserByUserKey(company.getCompanyKey(), userKey);

    }

    @Override
    public List<VendorUser> findVendorUser(Company comp, String extraCriteria) {
        return UserDao.findVendorUser(comp.getCompanyKey(), new Literal(extraCriteria));
    }

    @Override
    public CustomerUser getCustomerUserByUserKey(Company company, int userKey) {
        return UserDao.loadCustomerUserByUserKey(company.getCompanyKey(), userKey);

    }

    @Override
    public List<CustomerUser> findCustomerUser(Company comp, String extraCriteria) {
        return UserDao.findCustomerUser(comp.getCompanyKey(), new Literal(extraCriteria));
    }

    @Override
    public boolean isVirtualGroup(int groupKey){
        // Only these two negative keys count as virtual groups. Real user keys are expected never
        // to take these values.
        if(groupKey == -99999 || groupKey == -88888) {
            return true;
        }
        return false;
    }

    @Override
    public String getVirtualGroupName(int groupKey) {
        // Any key that is not a virtual group gives an empty name. The ID method below returns the
        // same strings as this one.
        String groupName = "";
        if(groupKey == -99999) {
            groupName = "all_internal_user_virtual_group";
        } else if(groupKey == -88888) {
            groupName = "all_external_user_virtual_group";
        }
        return groupName;
    }

    @Override
    public String getVirtualGroupID(int groupKey) {
        String groupID = "";
        if(groupKey == -99999) {
            groupID = "all_internal_user_virtual_group";
        } else if(groupKey == -88888) {
            groupID = "all_external_user_virtual_group";
        }
        return groupID;
    }

    @Override
    public User getVirtualGroupUser(int companyKey, int groupKey) {

        // Returns null for any key that isn't a virtual group. The DAO is never queried for one.
        User user = null;
        if(isVirtualGroup(groupKey)) {
            String groupID = getVirtualGroupID(groupKey);
            String groupName = getVirtualGroupName(groupKey);
            user = new User(groupKey, groupID, companyKey, 0, 0, "", groupName, 0, "", 0, "A", 4, "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", null, null, "", "", "", "", "", "", "", "", "N", 0, 0, 0, 0, "", "", "", "", "", "", "", "", "", 0, null, "", "", "", "", "", "N,N,N,N,N,N,N,N,N,N,N,N,N,N", null);
        }

        return (user);
    }

    @Override
    public UserBrief getVirtualGroupUserBrief(Company company, int groupKey) {

        UserBrief user = null;
        if(isVirtualGroup(groupKey)) {
            String groupID = getVirtualGroupID(groupKey);
            String groupName = getVirtualGroupName(groupKey);
            user = new UserBrief(groupKey, 0, 0, "", groupID, groupName, "", 0, "", 0, "A", 4, "", "", "", "", "", "", "", "", "", "", null, null, "", "", "", "", "", "N",  "", 0, 0, 0, 0, "", "",  0, null, company.getCompanyName(),  company.getLanguage(), company.getCompanyKey(), "N,N,N,N,N,N,N,N,N,N,N,N,N,N", null);
        }

        return (user);
    }

    @Override
    public User getUserByUserID(Company company, String userID) throws ServerException {
        int companyKey = company.getCompanyKey();
        User user = null;
        try {
            // Tries lowercase, then uppercase, then the ID exactly as given, and stops at the
            // first hit. Example: "Ann" is tried as "ann", "ANN", then "Ann". The cache is not
            // checked first, so every call reloads and re-caches the user.
            user = UserDao.loadUserByUserID(companyKey, userID.toLowerCase());

        } catch (EmptyResultDataAccessException e) {
            try {
                user = UserDao.loadUserByUserID(companyKey, userID.toUpperCase());
            } catch (EmptyResultDataAccessException e1) {
                try {
                    user = UserDao.loadUserByUserID(companyKey, userID);
                } catch (EmptyResultDataAccessException e2) {
                    return null;
                }
            }
        } catch (DataAccessException e) {
            LOGGER.error("loadUserByUserID failed. companyKey={}, userID={}", companyKey, userID, e);
            throw e;
        }

        postProcess(company, user);

        return (user);
    }

    @Override
    public int transferIdToKey(Company company, String userID){
        try{
            User user = UserDao.loadUserByUserID(company.getCompanyKey(), userID.toLowerCase());
            return user.getUserKey();
        } catch (RuntimeException re){
            return -1;
        }
    }

    private void postProcess(Company company, User user) throws ServerException{

        // Roles and language are set before the user is cached. The remaining steps then fill in
        // groups, teams, supervisors and quick-access projects on the user passed to cacheUser.
        user.setComputedRoles(_app.getAppRoles().computeUserRoles(user, company));

        user.setLanguage(company.getHttpLanguage());

        this.cacheUser(company.getCompanyKey(), user.getUserKey(), user);

        computeUserGroups(company.getCompanyKey(), user);

        computeUserProjSubTeams(user);

        // Supervisors and subordinates are only computed for TM_ASP domains.
        Domain domain = domainIF.getDomainByDomainID(company.getDomainId());
        if(domain.getDomainType().equals("TM_ASP")){
            computeSupervisorsAndSubordinates(company, user);
        }

        List quickProjList = projectIF.getQuickAccessProjectsByUserKey(company.getCompanyKey(), user);

        user.setQuickAccessProjects(quickProjList);

        user.setCanUseDashboard(canUseDashboard(company, user));
    }

    @Override
    public void computeSupervisorsAndSubordinates(Company company, User user) throws ServerException {

        // With no OBS tree, nothing is computed and the supervisor and subordinate keys stay as
        // they were.
        OBSRoot obsroot = resourceIF.getOBSTree(user.getCompanyKey(), 0);
        if(obsroot == null) {
            return;
        }
        Organization org = null;
        // An org key of 0 stands for the company's internal root organization, not an entry in the
        // tree.
        if(user.getOrgKey() == 0) {
            org = resourceIF.getInternalRootOrg(company);
        } else {
            org = obsroot.getOrganization(user.getOrgKey());
        }
        if(org == null) {
            return;
        }
        computeSupervisors(company, user, obsroot, org);
        computeSubordinates(company, user, obsroot, org);

        // The list is comma-separated. Tokens that are not numeric become -1 and are skipped, as
        // are negative keys. A key of 0 again maps to the internal root organization.
        List extOrgKeyList = CtuUtil.makeTokens(user.getExtDirectedOrgList(), ",");
        // make sure we check every external organization that the user was directed to.
        for(String extOrgKeyStr : (List<String>) extOrgKeyList) {
            int extOrgKey = -1;
            try {
                extOrgKey = Integer.parseInt(extOrgKeyStr);
            } catch (Exception e) {
            }
            if(extOrgKey < 0) {
                continue;
            }
            Organization extOrg = null;
            if(extOrgKey == 0) {
                extOrg = resourceIF.getInternalRootOrg(company);
            } else {
                extOrg = obsroot.getOrganization(extOrgKey);
            }
            if(extOrg != null) {
                computeSupervisors(company, user, obsroot, extOrg);
                computeSubordinates(company, user, obsroot, extOrg);
            }
        }
    }

    private void computeSupervisors(Company company, User user, OBSRoot obsroot, Organization org) {

        // The cast to Department below relies on this check. External organizations contribute
        // neither supervisors nor a parent walk.
        if(!org.getOrgBase().isInternal()) {
            return;
        }
        Department dep = (Department) org.getOrgBase();
        // A user who manages this department gets no supervisors from it. Its parents are still
        // walked.
        if(dep.managedBy(user.getUserKey())) { // avoid self supervisor/subordinate

        } else {
            // Only the first department reached while the list is still empty sets the immediate
            // supervisor. That is the nearest one in the user's own department chain, tried before
            // any external organization.
            if(user.getImmediateSupervisorKeys().isEmpty()) {
                user.appendImmediateSupervisorKeys(getImmediateSupervisor(company, dep, user));
            }
            user.appendSupervisorKeys(dep.getDirectedByList());
            user.appendSupervisorKeys(dep.getExtDirectedByList());
        }

        if(!dep.isRoot()) {
            loopParentOrgs(dep.getParentObjKey(), company, obsroot, user);
        }
    }

    /**
     * recursively search parent organizations
     * @param parentOrgObjKey
     * @param company
     * @param obsroot
     * @param user
     */
    private void loopParentOrgs(int parentOrgObjKey, Company company, OBSRoot obsroot, User user) {

        // The walk upward stops at the root, at a key missing from the tree, or at the first
        // external organization.
        Organization org = obsroot.getOrganization(parentOrgObjKey);
        if(org == null) {
            return;
        }
        if(!org.getOrgBase().isInternal()) {
            return;
        }

        Department dep = (Department) org.getOrgBase();

        if(user.getImmediateSupervisorKeys().isEmpty()) {
            user.appendImmediateSupervisorKeys(this.getImmediateSupervisor(company, dep, user));
        }
        user.appendSupervisorKeys(dep.getDirectedByList());
        user.appendSupervisorKeys(dep.getExtDirectedByList());

        if(!dep.isRoot()) {
            loopParentOrgs(dep.getParentObjKey(), company, obsroot, user);
        }
    }

    @SuppressWarnings("rawtypes")
    private void computeSubordinates(Company company, User user, OBSRoot obsroot, Organization org) {

        if(!org.getOrgBase().isInternal()) {
            return;
        }
        Department dep = (Department) org.getOrgBase();
        // Subordinates are taken only from departments the user manages.
        if(!dep.managedBy(user.getUserKey())) {
            return;
        }

        // Builds a list with a leading comma for each key. Example: users 12 and 15 give ",12,15".
        // Inactive users, external users and other managers of this department are left out.
        StringBuilder sb = new StringBuilder();

        for(UserBrief ub : (List<UserBrief>)org.getPersonnels()) {
            if(ub.isActive() && ub.isInternal()) {
                if(!dep.managedBy(ub.getUserKey())) { // avoid self subordinate
                    sb.append(",");
                    sb.append(ub.getUserKey());
                }
            }
        }
        user.appendSubordinateKeys(sb.toString());

        List childOrgs = obsroot.getChildOrganizations(org.getOrgObjKey());
        loopChildOrgs(childOrgs, user, obsroot);
    }

    @SuppressWarnings("rawtypes")
    private void loopChildOrgs(List<Organization> orgList, User user, OBSRoot obsroot) {
        if(orgList == null || orgList.isEmpty()) {
            return;
        }
        for(Organization org : orgList) {
            // An external or suspended child is skipped together with its whole subtree, because
            // the recursion below is never reached for it.
            if(!org.getOrgBase().isInternal()) {
                continue;
            }
            Department dep = (Department) org.getOrgBase();
            if(dep.isSuspended()) {
                continue;
            }

            // In child departments, the managers are counted as subordinates too, unlike in the
            // user's own department.
            user.appendSubordinateKeys(dep.getDirectedByList());
            user.appendSubordinateKeys(dep.getExtDirectedByList());

            StringBuilder sb = new StringBuilder();

            for(UserBrief ub : (List<UserBrief>)org.getPersonnels()) {
                if(ub.isActive() && ub.isInternal()) {
                    sb.append(",");
                    sb.append(ub.getUserKey());
                }
            }

            user.appendSubordinateKeys(sb.toString());

            List childOrgs = obsroot.getChildOrganizations(org.getOrgObjKey());
            loopChildOrgs(childOrgs, user, obsroot);
        }
    }

}
