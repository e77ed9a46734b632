/*
 * Loads and caches a company's users and works out what each loaded user carries: computed roles,
 * group and subteam memberships, supervisors and subordinates found by walking the organization
 * tree, quick-access projects and dashboard access. The class is itself a timestamped cache keyed
 * "companyKey#userKey" and "companyKey@userID". Lookups try that cache first, and writes through
 * UserDao drop the affected entries so the next read reloads and post-processes the row. Login and
 * password checks, license seat counting, user, group and contact maintenance, work handover,
 * signature files and directory sync all share that DAO and cache. Registered listeners hear of
 * created and updated users.
 */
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
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.VMCompanyNotExist;
import com.fenmetia.framework.common.VMUserInvalidPassword;
import com.fenmetia.framework.common.VMUserNotExistOrUnprivileged;
import com.fenmetia.framework.common.VMUserSuspendExpired;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.servlet.VirtualSession;
import com.fenmetia.tm.data.ProjSubTeamBase;
import com.fenmetia.tm.data.UserCount;
import com.fenmetia.tm.data.UserGroup;
import java.sql.Timestamp;
import java.time.Duration;
import java.time.LocalDateTime;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;
import javax.servlet.http.HttpSession;
import org.springframework.transaction.annotation.Transactional;
import com.fenmetia.framework.common.APISecurityToken;
import com.fenmetia.framework.common.APIUserInfo;
import com.fenmetia.framework.common.AccessViolationServerException;
import com.fenmetia.framework.common.InvalidParameterServerException;
import com.fenmetia.tm.app.AppConstants;
import com.fenmetia.tm.data.SecurityToken;
import java.util.Iterator;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import com.fenmetia.framework.common.Roles;
import com.fenmetia.tm.data.CompanyModuleInfo;
import com.fenmetia.tm.data.UserModuleInfo;
import java.util.HashSet;
import com.fenmetia.framework.license.LicenseKey;
import com.fenmetia.tm.data.Contact;
import com.fenmetia.tm.data.Project;
import jakarta.mail.MessagingException;
import java.security.SecureRandom;
import java.security.InvalidParameterException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Random;
import org.passay.data.EnglishCharacterData;
import org.passay.generate.PasswordGenerator;
import org.passay.rule.CharacterRule;
import org.springframework.dao.IncorrectResultSizeDataAccessException;
import com.fenmetia.tm.data.BulletinPostBase;
import com.fenmetia.tm.data.OrganizationAD;
import java.util.Map.Entry;
import java.util.Vector;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallbackWithoutResult;
import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.tm.app.AppUtil;
import com.fenmetia.tm.data.HandoverItem;
import com.fenmetia.tm.data.ProjMember;
import com.fenmetia.tm.data.ProjectBase;
import com.fenmetia.tm.data.TaskBase;
import com.fenmetia.tm.data.ToDo;
import com.fenmetia.tm.data.TopicBase;
import com.fenmetia.tm.data.UserMainpageConf;
import java.util.Collections;
import java.util.Comparator;
import com.fenmetia.tm.data.Alarm;
import com.fenmetia.tm.data.DocServer;
import com.fenmetia.tm.data.LogUtil;
import com.fenmetia.tm.data.SimpleUser;
import com.fenmetia.tm.data.TreeNode;
import com.fenmetia.tm.data.UserBia;
import com.fenmetia.tm.data.UserHomepageConf;
import org.webmacro.servlet.WebContext;
import com.fenmetia.framework.common.FileUtil;
import com.fenmetia.tm.data.PushNotificationToken;
import com.fenmetia.tm.data.UserMiniBean;
import com.fenmetia.tm.server.file.UploadedFile;
import java.io.File;
import java.io.IOException;
import java.util.Optional;
import net.coobird.thumbnailator.Thumbnails;
import org.json.JSONArray;
import java.util.LinkedHashSet;
import com.fenmetia.framework.common.StringUtil;
import com.fenmetia.tm.data.OrganizationBaseAD;
import org.springframework.transaction.annotation.Propagation;


/**
 * Extending TimestampedObjectCacheManager makes this bean both the user service and the
 * String-keyed store of User objects that cacheUser, getCachedUser and the remove methods work on.
 */
@Service
@Configurable
public class UserIFImpl extends TimestampedObjectCacheManager<String, User> implements UserIF {

    /**
     * Predicate given to the inherited applyFunctor by removeCachedCompanyUsers; it tells the
     * cached User entries of one company apart from every other entry.
     */
    private class CheckCachedUser implements CtuFunctor {

        /**
         * Company whose users the predicate singles out; it is fixed at construction.
         */
        private int _companyKey;

        public CheckCachedUser(int companyKey) {
            _companyKey = companyKey;
        }

        @Override
        public boolean apply(Object obj) {

            // Non-User values fall through to true, so only users are ever told apart.
            if (obj instanceof User) {
                User u = (User)obj;
                int ck = u.getCompanyKey();

                // False exactly when the cached user belongs to the chosen company; users of any
                // other company give true.
                return (ck != _companyKey);
            }

            return true;
        }

    }

    private static final Logger LOGGER = LoggerFactory.getLogger(UserIFImpl.class);
    /**
     * Listeners told of creation and update. registerUserIFListener fills the list, and the two
     * notification helpers walk it in registration order. There is no removal method here.
     */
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
    private SecurityTokenDaoIF SecurityTokenDao;
    @Autowired
    private EdfServer edfServer;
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
    private ResourceIF resourceIF;
    @Autowired
    private SearchIF searchIF;
    @Autowired
    private TaskReportIF taskReportIF;
    /**
     * Used only by pushBackMostRecentBpObjKey, which runs its work in a programmatic transaction
     * so that it can mark the rollback itself.
     */
    @Autowired
    private TransactionTemplate txTemplate;
    @Autowired
    private DirectoryServiceManager dirServiceManager;
    @Autowired
    private LdapQuery ldapQuery;
    @Autowired
    private RoleSchedulerIF roleSchedulerIF;
    /**
     * Monitor for syncDashboardAdminAuth, so that its read, compare and write on the dashboard
     * admin rows is done by one thread at a time.
     */
    private Object syncDashboardAdminAuthLock;

    /**
     * Order matters: getUmSignatureFile probes the extensions in this order and takes the first
     * file found. With both 3_1.png and 3_1.jpg present, the .png wins.
     */
    private static final List<String> knownImageExtensions = List.of("png", "jpg", "jpeg", "gif", "tif", "tiff", "webp", "svg", "bmp");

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

    /**
     * Listeners are kept for the bean's life. Adding the same listener twice makes it be called
     * twice per event.
     */
    @Override
    public void registerUserIFListener(UserIFListener obj) {
        _userIFListeners.add(obj);
    }

    /**
     * Called after a user row changes and its cache entry is dropped, so a listener that reloads
     * the user sees the new data.
     */
    private void userUpdateNotification(int companyKey, int userKey) {

        for (UserIFListener obj : _userIFListeners) {
            obj.userUpdated(companyKey, userKey);
        }
    }

    /**
     * createUser and createGuest call this only after every user of the batch has been written and
     * evicted.
     */
    private void userCreatedNotification(int companyKey, int userKey) {

        for (UserIFListener obj : _userIFListeners) {
            obj.userCreated(companyKey, userKey);
        }
    }

    /**
     * Stores the same object under two keys so it can be found by number or by login ID. For
     * company 12, key 345 and ID "amy" the keys are "12#345" and "12@amy". The ID key uses the ID
     * exactly as stored, so cache lookups by ID are case-sensitive.
     */
    @Override
    public void cacheUser(int companyKey, int userKey, User user) {
        this.put(companyKey + "#" + userKey, user);
        this.put(companyKey + "@" + user.getUserID(), user);
    }

    @Override
    public User getCachedUser(int companyKey, int userKey) {
        // Returns null on a miss. Virtual groups are never found here because they are not cached.
        return this.get(companyKey + "#" + userKey);
    }

    @Override
    public User getCachedUser(int companyKey, String userID) {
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

    /**
     * Every cached entry is checked with CheckCachedUser for this company key.
     */
    @Override
    public void removeCachedCompanyUsers(int companyKey) {

        applyFunctor(new CheckCachedUser(companyKey));
    }

    /**
     * Tries the cache by exact ID, then UserDao. A found row is post-processed and cached before
     * it is returned, so a second call for "12@amy" is a cache hit. Unlike getUserByUserID, no
     * case variants are tried.
     */
    @Override
    public User getUser(int companyKey, String userID) throws ServerException {

        User user;

        // The key is built from the ID as passed, so "Amy" misses an entry cached under "amy".
        user = getCachedUser(companyKey, userID);
        if (user != null) {
            if(LOGGER.isDebugEnabled()) {
                LOGGER.debug("use cached user object " + user.getUserID());
            }
            return (user);
        }
        /* not in cache */

        try {
            // An absent row surfaces as EmptyResultDataAccessException and becomes null; other
            // data-access errors propagate.
            user = UserDao.loadUserByUserID(companyKey, userID);
        } catch (EmptyResultDataAccessException e) {
            return null;
        }

        // postProcess needs the Company object, so the company key is resolved through companyIF
        // here.
        postProcess(companyIF.findCompany(companyKey), user);

        return (user);
    }

    /**
     * Order: the cache by key, then the in-memory virtual group for -99999 or -88888, then the
     * database. The virtual group check comes before the DAO because no stored row has those keys.
     */
    @Override
    public User getUserByUserKey(Company company, int userKey) throws ServerException {

        int companyKey = company.getCompanyKey();
        User user;

        // Only the "#" key is used here, so this works for users cached by either lookup path.
        user = getCachedUser(companyKey, userKey);
        if (user == null) {
            // A virtual group user is built anew on every call; it is returned but not cached.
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
            // Reached only for non-virtual keys missing from the cache; postProcess caches the
            // loaded user.
            user = UserDao.loadUserByUserKey(companyKey, userKey);
        } catch (EmptyResultDataAccessException e) {
            return null;
        }
        postProcess(company, user);

        return (user);
    }

    /**
     * The criteria text is passed to the DAO wrapped in Literal; no quoting or checking happens
     * here.
     */
    @Override
    public List<User> findInternalUser(Company comp, String extraCriteria) {

        return UserDao.findInternalUser(comp.getCompanyKey(), new Literal(extraCriteria));
    }

    /**
     * Loaded straight from UserDao on every call, so vendor and customer users bypass the cache
     * and postProcess.
     */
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

    /**
     * -99999 and -88888 are the only keys treated as groups without a stored row;
     * getVirtualGroupID maps them to the internal and external group IDs.
     */
    @Override
    public boolean isVirtualGroup(int groupKey){
        if(groupKey == -99999 || groupKey == -88888) {
            return true;
        }
        return false;
    }

    /**
     * The name is the same text as the ID; display code localizes it through the resource bundle.
     * Any other key gives "".
     */
    @Override
    public String getVirtualGroupName(int groupKey) {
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

    /**
     * Builds a fresh User on each call, with status "A", the virtual ID as both ID and name, and
     * all fourteen module flags "N". The object is neither stored nor cached, and null comes back
     * for any non-virtual key.
     */
    @Override
    public User getVirtualGroupUser(int companyKey, int groupKey) {

        User user = null;
        if(isVirtualGroup(groupKey)) {
            String groupID = getVirtualGroupID(groupKey);
            String groupName = getVirtualGroupName(groupKey);
            user = new User(groupKey, groupID, companyKey, 0, 0, "", groupName, 0, "", 0, "A", 4, "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", null, null, "", "", "", "", "", "", "", "", "N", 0, 0, 0, 0, "", "", "", "", "", "", "", "", "", 0, null, "", "", "", "", "", "N,N,N,N,N,N,N,N,N,N,N,N,N,N", null);
        }

        return (user);
    }

    /**
     * Same as getVirtualGroupUser but as a UserBrief. The company's name, language and key are
     * filled in so the brief can sit in company brief lists.
     */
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

    /**
     * Tries the ID lowercased, then uppercased, then as given; for "Amy" that is "amy", "AMY",
     * "Amy", and the first hit wins. The cache is not consulted, but postProcess caches the found
     * user.
     */
    @Override
    public User getUserByUserID(Company company, String userID) throws ServerException {
        int companyKey = company.getCompanyKey();
        User user = null;
        try {
            // An absent lowercase row moves on to the uppercase attempt in the nested catch.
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
            // Only a failure of the first, lowercase lookup that is not EmptyResult reaches this
            // clause. Errors thrown inside the fallback lookups in the catch above propagate
            // without this log.
            LOGGER.error("loadUserByUserID failed. companyKey={}, userID={}", companyKey, userID, e);
            throw e;
        }

        postProcess(company, user);

        return (user);
    }

    /**
     * Looks up the lowercased ID only and returns -1 for any runtime failure, including a missing
     * user, so callers treat values of 0 or less as unknown IDs. No post-processing or caching
     * happens.
     */
    @Override
    public int transferIdToKey(Company company, String userID){
        try{
            User user = UserDao.loadUserByUserID(company.getCompanyKey(), userID.toLowerCase());
            return user.getUserKey();
        } catch (RuntimeException re){
            return -1;
        }
    }

    /**
     * Fills in everything a loaded user carries beyond its row. Roles and language come first and
     * the object is then cached. Groups, subteams, supervisors, quick-access projects and
     * dashboard access are written onto that same object afterwards.
     */
    private void postProcess(Company company, User user) throws ServerException{

        // Roles are computed before anything else because later steps read them, such as
        // canUseDashboard through isDashboardAdmin.
        user.setComputedRoles(_app.getAppRoles().computeUserRoles(user, company));

        // The user's language is overwritten with the company's HTTP language on every load.
        user.setLanguage(company.getHttpLanguage());

        this.cacheUser(company.getCompanyKey(), user.getUserKey(), user);

        computeUserGroups(company.getCompanyKey(), user);

        computeUserProjSubTeams(user);

        // Supervisors and subordinates are only computed for TM_ASP domains.
        Domain domain = domainIF.getDomainByDomainID(company.getDomainId());
        // getDomainByDomainID must find the company's domain; the type string is compared exactly.
        if(domain.getDomainType().equals("TM_ASP")){
            computeSupervisorsAndSubordinates(company, user);
        }

        List quickProjList = projectIF.getQuickAccessProjectsByUserKey(company.getCompanyKey(), user);

        user.setQuickAccessProjects(quickProjList);

        // canUseDashboard may query UserDao, so the result is computed once per load and stored on
        // the user.
        user.setCanUseDashboard(canUseDashboard(company, user));
    }

    /**
     * Collects supervisor and subordinate keys from the organization tree of org type 0. This is
     * done first for the user's own organization, then for each organization in the user's
     * external-directed list. Keys are appended to the user; nothing is cleared first.
     */
    @Override
    public void computeSupervisorsAndSubordinates(Company company, User user) throws ServerException {

        // Without a tree the user keeps whatever keys it already had.
        OBSRoot obsroot = resourceIF.getOBSTree(user.getCompanyKey(), 0);
        if(obsroot == null) {
            return;
        }
        Organization org = null;
        // Org key 0 stands for the internal root, which is fetched through resourceIF instead of
        // the tree.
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

        // The list is a comma-separated string of org keys, for example "5,9".
        List extOrgKeyList = CtuUtil.makeTokens(user.getExtDirectedOrgList(), ",");
        // make sure we check every external organization that the user was directed to.
        for(String extOrgKeyStr : (List<String>) extOrgKeyList) {
            // A token that does not parse stays -1 and is skipped below, as is any negative key.
            int extOrgKey = -1;
            try {
                extOrgKey = Integer.parseInt(extOrgKeyStr);
            } catch (Exception e) {
            }
            if(extOrgKey < 0) {
                continue;
            }
            Organization extOrg = null;
            // As for the user's own org, key 0 resolves to the internal root.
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

    /**
     * Adds supervisors from org and every ancestor. Only internal organizations are departments,
     * so an external one ends the walk at once.
     */
    private void computeSupervisors(Company company, User user, OBSRoot obsroot, Organization org) {

        if(!org.getOrgBase().isInternal()) {
            return;
        }
        Department dep = (Department) org.getOrgBase();
        // A manager of the department does not get that department's managers as supervisors, but
        // the walk still goes on to the parent.
        if(dep.managedBy(user.getUserKey())) { // avoid self supervisor/subordinate

        } else {
            // Immediate supervisors are set once, from the first department that yields any, so
            // later calls for external-directed orgs do not replace them.
            if(user.getImmediateSupervisorKeys().isEmpty()) {
                user.appendImmediateSupervisorKeys(getImmediateSupervisor(company, dep, user));
            }
            // Both lists are comma-separated key strings appended as they are. A supervisor listed
            // twice, or reached from two orgs, appears twice.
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

        // Stops when the parent is not in the tree or is not internal, or after the root's
        // managers are added. Unlike computeSupervisors, nothing skips a department the user
        // manages.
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

    /**
     * Only a manager of org collects subordinates; for anyone else the method returns at once.
     */
    @SuppressWarnings("rawtypes")
    private void computeSubordinates(Company company, User user, OBSRoot obsroot, Organization org) {

        if(!org.getOrgBase().isInternal()) {
            return;
        }
        Department dep = (Department) org.getOrgBase();
        // The user must appear among the department's managers for anything below to run.
        if(!dep.managedBy(user.getUserKey())) {
            return;
        }

        StringBuilder sb = new StringBuilder();

        // Takes active internal staff of the department itself, minus its managers, who include
        // the user.
        for(UserBrief ub : (List<UserBrief>)org.getPersonnels()) {
            if(ub.isActive() && ub.isInternal()) {
                if(!dep.managedBy(ub.getUserKey())) { // avoid self subordinate
                    sb.append(",");
                    sb.append(ub.getUserKey());
                }
            }
        }
        // The string starts with a comma, for example ",21,34"; appendSubordinateKeys receives it
        // as built, and an empty builder passes "".
        user.appendSubordinateKeys(sb.toString());

        // Child departments go to loopChildOrgs, which descends the whole subtree.
        List childOrgs = obsroot.getChildOrganizations(org.getOrgObjKey());
        loopChildOrgs(childOrgs, user, obsroot);
    }

    /**
     * Walks the subtree below a managed department. In these child departments the managers count
     * as subordinates too, and every active internal staff member counts, with no manager filter.
     */
    @SuppressWarnings("rawtypes")
    private void loopChildOrgs(List<Organization> orgList, User user, OBSRoot obsroot) {
        if(orgList == null || orgList.isEmpty()) {
            return;
        }
        for(Organization org : orgList) {
            if(!org.getOrgBase().isInternal()) {
                continue;
            }
            Department dep = (Department) org.getOrgBase();
            // A suspended department is skipped together with all its descendants, because the
            // recursion below is never reached for it.
            if(dep.isSuspended()) {
                continue;
            }

            user.appendSubordinateKeys(dep.getDirectedByList());
            user.appendSubordinateKeys(dep.getExtDirectedByList());

            StringBuilder sb = new StringBuilder();

            // Same leading-comma format as computeSubordinates, for example ",40,41".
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


    /**
     * Writes two parallel comma-separated strings. For groups G1 (key 7) and G2 (key 9) of an
     * internal user the results are "G1,G2,all_internal_user_virtual_group" and "7,9,-99999". A
     * null group list leaves both strings empty, without the virtual group.
     */
    @Override
    public void computeUserGroups(int companyKey, User user) {
        StringBuilder sb_group_ids = new StringBuilder();
        StringBuilder sb_group_keys = new StringBuilder();
        List<UserGroup> groups = getUserGroupsByUserKey(companyKey, user.getUserKey());
        // The virtual group is appended inside this block, so a user whose group list is null is
        // in no group at all.
        if (groups != null)
        {
            for (UserGroup ug : groups)
            {
                sb_group_ids.append(ug.getGroupID()).append(",");
                sb_group_keys.append(ug.getGroupKey()).append(",");                
            }
            
            //every user also belongs to one of the following virtual groups
            sb_group_ids.append(user.isInternal() ? "all_internal_user_virtual_group" : "all_external_user_virtual_group");
            sb_group_keys.append(user.isInternal() ? -99999 : -88888);
        }
        
        user.setUserGroups(sb_group_ids.toString());
        user.setUserGroupKeys(sb_group_keys.toString());
    }
    
    /**
     * Produces keys with a trailing comma, for example "3,8,". The result is "" when the DAO gives
     * null or an empty list.
     */
    private void computeUserProjSubTeams(User user) {
        StringBuilder sb = new StringBuilder();
        List<ProjSubTeamBase> psb = getProjSubTeamsByUserKey(user.getUserKey());
        if (psb != null)
            for (ProjSubTeamBase st : psb)
                sb.append(st.getProjSubTeamKey()).append(",");
        
        user.setProjSubteams(sb.toString());
    }

    @Override
    public UserBrief getUserBrief(int companyKey, int userKey) {
        return UserDao.loadUserBrief(companyKey, userKey);
    }

    @Override
    public UserBrief getUserBrief(int companyKey, String userID) {
        return UserDao.loadUserBrief(companyKey, userID);
    }

    /**
     * Keys are the stored IDs; when two briefs share an ID, the later one replaces the earlier.
     * The virtual group briefs appear under their IDs.
     */
    @Override
    public HashMap<String, UserBrief> getUserIDM2UserBriefByCompanyKey(int companyKey) {
        HashMap<String, UserBrief> userIDm2b = new HashMap<>();
        List<UserBrief> ubList = getUserBriefsByCompanyKey(companyKey);
        for (UserBrief ub : ubList)
            userIDm2b.put(ub.getUserID(), ub);

        return userIDm2b;
    }

    /**
     * Returns the company's briefs without user type 999, which createApiUser assigns to API
     * users, plus the two virtual group briefs at the end.
     */
    @Override
    public List<UserBrief> getUserBriefsByCompanyKey(int companyKey) {
        List<UserBrief> ubList = UserDao.loadUserBriefsByCompanyKey(companyKey);
        Company company = companyIF.findCompany(companyKey);
        // The DAO list is changed in place, so it must be a mutable list.
        ubList.removeIf(ub -> ub.getUserType() == 999);
        UserBrief ub_for_internal_user = getVirtualGroupUserBrief(company, -99999);
        UserBrief ub_for_external_user = getVirtualGroupUserBrief(company, -88888);
        // These null checks never fail here, because both keys are virtual.
        if (ub_for_internal_user != null)
            ubList.add(ub_for_internal_user);
        if (ub_for_external_user != null)
            ubList.add(ub_for_external_user);

        return ubList;
    }

    /**
     * Like getUserBriefsByCompanyKey but also drops suspended and archived people; the virtual
     * groups are still appended.
     */
    @Override
    public List<UserBrief> getActiveUserBriefsByCompany(Company company) {
        int companyKey = company.getCompanyKey();
        List<UserBrief> ubList = UserDao.loadUserBriefsByCompanyKey(companyKey);
        ubList.removeIf(ub -> ub.getUserType() == 999 || ub.isSuspended() || ub.isArchived());
        UserBrief ub_for_internal_user = getVirtualGroupUserBrief(company, -99999);
        UserBrief ub_for_external_user = getVirtualGroupUserBrief(company, -88888);
        if (ub_for_internal_user != null)
            ubList.add(ub_for_internal_user);
        if (ub_for_external_user != null)
            ubList.add(ub_for_external_user);

        return ubList;
    }

    @Override
    public List<UserBrief> getSupervisorUserBriefsByCompanyKey(int companyKey) {
        return UserDao.loadSupervisorUserBriefsByCompanyKey(companyKey);
    }

    /**
     * The map includes the virtual groups under -99999 and -88888.
     */
    @Override
    public Map<Integer, UserBrief> getUserKeyM2UserBriefByCompany(int companyKey) {
        Map ret = new HashMap();
        for (UserBrief ub : getUserBriefsByCompanyKey(companyKey))
            ret.put(ub.getUserKey(), ub);

        return ret;
    }

    /**
     * With lower-casing on, "Amy" and "amy" collapse into one key and the later brief wins.
     */
    @Override
    public Map<String, UserBrief> getUserIdM2UserBriefByCompany(int companyKey, boolean forcesUserIdToLowerCase) {
        Map ret = new HashMap();
        for (UserBrief ub : getUserBriefsByCompanyKey(companyKey))
            ret.put(forcesUserIdToLowerCase? ub.getUserID().toLowerCase() : ub.getUserID(), ub);

        return ret;
    }

    /**
     * For each floating, non-group user with tracked sessions, expires idle sessions and records
     * how long the rest have been idle. A fresh map replaces the user's idle times, so a user
     * whose sessions all expired ends with an empty map. Briefs with no tracked sessions keep
     * whatever they had.
     */
    @Override
    public void computeIdleTime(HashMap<String, UserBrief> userIDM2UserBrief, Company company, VirtualSession vs) {
        Calendar cal = GregorianCalendar.getInstance(company.getTimeZone());
        long currentTime = cal.getTimeInMillis();
        // The application setting is in seconds; 1800 becomes 1,800,000 ms. Zero means each
        // session's own limit is used instead.
        long MaxSessionIdleInterval = _app.getMaxSessionIdleInterval() * 1000L; // in milliseconds

        // The clock is read before this check; nothing else happens for a null session manager or
        // an empty map.
        if (vs == null || userIDM2UserBrief == null || userIDM2UserBrief.isEmpty())
            return;
        
        for(Map.Entry<String, UserBrief> stringUserBriefEntry : userIDM2UserBrief.entrySet()) {

            HashMap<String, Long> idleTimes = new HashMap<>();
            UserBrief user = stringUserBriefEntry.getValue();
            // Group entries, including the virtual ones, and named users are left untouched.
            if (!user.isGroup() && user.isFloatingUser()) {
                String[] sessionIDs = vs.getSessionIDsByUser(company, user.getUserID(), VirtualSession.Module.eztw);
                if (sessionIDs == null)
                    continue;
                
                StringBuilder sb = new StringBuilder();
                for (String sessionID : sessionIDs) {
                    sb.append(sessionID).append(",");
                }
                LOGGER.debug("session_ids of User {}: {} ", user.getUserID(), sb);
                for (String sessionID : sessionIDs) {
                    // A session ID the application no longer knows belongs to an invalidated
                    // session, so its tracking record is dropped.
                    HttpSession session = _app.getUserSession(sessionID);
                        if (session == null) {
                        //the session had already invalidated
                        vs.removeUserSessionTrackingRecord(sessionID);
                    } else {
                        try {
                            long idleTime = currentTime - session.getLastAccessedTime();
                            // Example: with the app setting 0 and a session limit of 900 s, the
                            // limit is 900,000 ms. A session last touched 1,000,000 ms ago is then
                            // removed.
                            long actualMaxSessionIdleInterval = MaxSessionIdleInterval == 0 ? session.getMaxInactiveInterval() * 1000L : MaxSessionIdleInterval; // in milliseconds
                            // Equality counts as expired, so a session idle for exactly the limit
                            // is removed.
                            if (idleTime >= actualMaxSessionIdleInterval) {
                                _app.removeUserSession(session);
                                vs.removeUserSessionTrackingRecord(sessionID);
                                LOGGER.debug("remove expired session {}", sessionID);
                            } else {
                                idleTimes.put(sessionID, idleTime);
                            }
                        } catch (Exception e) {
                            LOGGER.warn("get lastAccessedTime from user session failed !", e);
                        }
                    }
                }
                // Idle times are keyed by session ID; getFloatingOnlineSessionCount later counts
                // these entries.
                user.setIdleTimes(idleTimes);
            }
        }
    }

    @Override
    public List<User> getUsersByCompany(Company company) throws ServerException {
        return getUsersByCompany(company, null) ;
    }
    
    /**
     * With a key list, each string is parsed and loaded, and a non-numeric entry throws
     * NumberFormatException. Without one, every brief of the company is loaded; that list includes
     * the two virtual groups, so the result holds their synthesized User objects too. Unknown keys
     * add null entries.
     */
    @Override
    public List<User> getUsersByCompany(Company company, List<String> userKeyList) throws ServerException {
        List<User> result = new ArrayList();
        int companyKey = company.getCompanyKey();
        if (userKeyList!= null)
        {
            for (String uKey : userKeyList) {
                int userKey = Integer.parseInt(uKey);
                User user = getUserByUserKey(company, userKey);
                result.add(user);
            }
        }
        else
        {
            List<UserBrief> ubList = getUserBriefsByCompanyKey(companyKey);
            if (ubList != null)
                for (UserBrief ub : ubList)
                {
                    int userKey = ub.getUserKey();
                    User user = getUserByUserKey(company, userKey);
                    result.add(user);
                }
        }

        return result;
    }

    /**
     * The filter is a fixed SQL fragment handed to the DAO. Only status 'A' rows come back, loaded
     * without postProcess.
     */
    @Override
    public List<User> getActiveUsers(int companyKey) {
        String where = " AND u.user_status = 'A'";
        List<User> ul = UserDao.loadCompanyUsers(companyKey, where);

        return ul;
    }

    @Override
    public List<User> getDocAdminUsers(int companyKey) {
        List<User> ul = UserDao.loadDocAdminUsers(companyKey);

        return ul;
    }

    /**
     * A null list is replaced by the company's briefs. Groups, archived people and API users (type
     * 999) are left out either way.
     */
    @Override
    public List<UserBrief> getNotArchivedUserBriefsByCompanyKey(int companyKey, List<UserBrief> userBriefsList) {
        List<UserBrief> okUserList = new ArrayList();

        if(userBriefsList == null)
            userBriefsList = getUserBriefsByCompanyKey(companyKey);
        for (UserBrief ub : userBriefsList) {
            if (!ub.isArchived() && !ub.isGroup() && ub.getUserType() != 999)
                okUserList.add(ub);
        }
        return okUserList;
    }

    /**
     * UserCount.computeUserAccount turns the raw account rows into the totals the license checks
     * read.
     */
    @Override
    public UserCount countUsers(Company company) {
        return new UserCount().computeUserAccount(company, UserDao.loadAccounts(company.getCompanyKey()));
    }

    /**
     * synchronized serializes login logging across threads in this bean, on top of the
     * transaction.
     */
    @Override
    @Transactional
    public synchronized void logLogin(int companyKey, int userKey, String ipAddress) {
            UserDao.logLogin(companyKey, userKey, ipAddress);
    }

    /**
     * Plain holder for the user and company found by loginUser.
     */
    public static class LoginResult {
        public User user;
        public Company company;
    }

    /**
     * Precedence: a remembered non-empty goTo, then the admin settings page for admins, then the
     * user's stored login target; an unknown target keeps the dashboard default. LOGIN_GOTO_PBS
     * yields "", which callers must handle as no URL.
     */
    @Override
    @Transactional
    public String determineLoginGoto(User user, String goTo, boolean remembersGoto) {
        String redirectURL = "./Dashboard.jsp";

        if (remembersGoto && goTo != null && goTo.length() > 0) //1. goto parameter
            redirectURL = goTo;
        else if (user.isAdmin()) //2. Re-Direct the user to the Admin Page, for Admin
            redirectURL = "./Setting01.jsp";
        else { //3. check user_login_goto
            int login_goto = user.getUserLoginGoto();
            switch (login_goto) {
                case User.LOGIN_GOTO_DASHBOARD:
                    redirectURL = "./Dashboard.jsp";
                    break;
                case User.LOGIN_GOTO_DSS:
                    redirectURL = "./DocListSearch.jsp";
                    break;
                case User.LOGIN_GOTO_PBS:
                    redirectURL = "";
                    break;
                case User.LOGIN_GOTO_MDR:
                    redirectURL = "./MyDoc.jsp";
                    break;
                case User.LOGIN_GOTO_RDR:
                    redirectURL = "./RecentDoc.jsp";
                    break;
                case User.LOGIN_GOTO_SDR:
                    redirectURL = "./SearchDoc.jsp";
                    break;
                case User.LOGIN_GOTO_NM:
                    redirectURL = "./NewDoc.jsp";
                    break;
                default:
            }
        }
        return redirectURL;
    }

    @Override
    @Transactional
    public LoginResult loginUser(String domainID, FormSetting fs) throws ValidationException, ServerException {
        ValidationException ve = new ValidationException();
        String companyID = fs.getValue("company_id");
        Company company = companyIF.findCompanyByCompanyID(companyID);

        // Only a missing company is refused here: no company field marks a company as obsolete.
        if (company == null) {
            // The error code and all three marked labels go back to the form before the exception
            // is thrown.
            fs.put("errorCode", "10001");
            ve.addMessage(new VMCompanyNotExist("msg.validation.company_not_exist"));
            fs.markLabel("company_id");
            fs.markLabel("user_id");
            fs.markLabel("password");
            throw ve;
        }

        // validateUserInfo throws on every failure, so reaching the result means the user passed
        // the status and password checks.
        User user = validateUserInfo(fs, ve, company);
        LoginResult result = new LoginResult();

        result.user = user;
        result.company = company;
        return result;
    }

    /**
     * A user whose license type is empty is refused with an access violation on the user_id field.
     */
    private void validateUserEztwLicenseType(FormSetting fs, ValidationException ve, User user) throws ValidationException {
        String userLicenseType = user.getUserLicenseType();

        if(userLicenseType.isEmpty()) {
            ve.addMessage("user_id", "msg.access_violation");
            fs.markLabel("user_id");
            throw ve;
        }
    }

    /**
     * Validates a login form against the company's users and returns the user, or throws ve with
     * an error code in fs. The form key "ReadOnlySecurityToken" switches to a token login that
     * never touches the database.
     */
    @Override
    public User validateUserInfo(FormSetting fs, ValidationException ve, Company company) throws ValidationException, ServerException {
        boolean loginBySecurityToken = fs.containsKey("ReadOnlySecurityToken");
        String userID = fs.getValue("user_id");
        String password = fs.getValue("password");
        // validate user information
        User user = null;
        if(loginBySecurityToken) {
            // The token path builds an in-memory user with key -99999, the form's ID, the
            // encrypted form password and a last-login time of now, then computes its roles. It is
            // not cached, and the same status and password checks follow.
            Calendar cal = GregorianCalendar.getInstance();
            Timestamp lastLoginAt = new java.sql.Timestamp(cal.getTime().getTime());
            LOGGER.debug("construct User object by security token");
            //@formatter:off
            user = new User(-99999, userID, company.getCompanyKey(), 0, 0, CtuUtil.encryptName(password), "Guest", 0, "", 0, 
                    "A", 3, "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", null, lastLoginAt,
                    "", "N", "N", "", "", "", "N", "", "N", 0, 0, 0, 0, "", "", "", "", "", "", "", "", "", 0, null,
                    company.getCompanyName(), company.getLanguage(), "", "", "", "N,N,N,N,N,N,N,N,N,N,N,N,N,N", null);
            //@formatter:on
            user.setComputedRoles(_app.getAppRoles().computeUserRoles(user, company));
        } else {
            // Case variants of the ID are tried, and postProcess caches a found user even if the
            // checks below reject it.
            user = getUserByUserID(company, userID);
        }
        // Checks run in order: missing or unprivileged (code 10003), suspended (10004), expired
        // (10003), then password. The password is compared with the stored one unless LDAP support
        // is on and the user is an internal, non-admin user from LDAP; in that case the directory
        // checks it.
        if (user == null || user.isUnprivileged()) {
            fs.put("errorCode", "10003");
            ve.addMessage(new VMUserNotExistOrUnprivileged("msg.validation.invalid_login_info"));
            fs.markLabel("user_id");
            throw ve;
        } else if (user.isSuspended()) {
            fs.put("errorCode", "10004");
            ve.addMessage(new VMUserSuspendExpired("msg.validation.user_not_active"));
            fs.markLabel("user_id");
            throw ve;
        } else if (user.isExpired()) {
            fs.put("errorCode", "10003");
            ve.addMessage(new VMUserSuspendExpired("msg.validation.user_is_expired"));
            fs.markLabel("user_id");
            throw ve;
        } else {
            //@formatter:off
            boolean useTMUserDB = user.isAdmin() || !_app.isLdapSupport() || (_app.isLdapSupport() && !user.isFromLdap()) || user.isExternal();
            //@formatter:on
            checkUserPassword(fs, ve, password, user, useTMUserDB, company.getLoginLockedTime());
        }
        return user;
    }

    /**
     * Locks the login for loginLockedTime seconds after every third consecutive failure, then
     * checks the password against the stored value or LDAP and counts a failure. The counter and
     * the last error come from the user row, and this method does not reset them on success.
     */
    protected void checkUserPassword(FormSetting fs, ValidationException ve, String password, User user, boolean useTMUserDB,
                                     int loginLockedTime) throws ValidationException {
        // Converts seconds to milliseconds: 300 becomes 300,000.
        long  passwordLockDuration = loginLockedTime * 1000L;
        int errCount = user.getCountLoginError();
        // every third failed login locks the password for loginLockedTime seconds
        if (errCount > 0 && (errCount % 3 == 0)) {
            // Example: 3 failures, a lock of 300 s and a last error 60 s ago give 300,000 − 60,000
            // = 240,000 ms remaining. The login is then refused and "240000" goes to
            // password_locked. After 300 s or more the result is at most 0 and the password is
            // checked.
            LocalDateTime now = LocalDateTime.now();
            Duration duration = Duration.between(user.getLastLoginError().toLocalDateTime(), now);
            passwordLockDuration -= duration.toMillis();
            if(passwordLockDuration > 0) {
                ve.addMessage(new VMUserInvalidPassword("msg.validation.invalid_login_locked"));
                fs.put("password_locked", String.valueOf(passwordLockDuration));
                fs.markLabel("password");
                throw ve;
            }
        }

        // When a lock has run out, passwordLockDuration stays at or below zero. The next failure
        // then makes errCount 4, which is not a multiple of 3, so that value is never shown.
        if (useTMUserDB) {
            if (!CtuUtil.checkPassword(password, user.getPassword())) {
                // The incremented count is written before the exception, so the failure counts
                // even though ve is thrown.
                UserDao.setLastLoginError(user.getUserKey(), ++errCount);
                // Example: 2 earlier failures plus this one give 3, so the locked message is shown
                // with the full duration, "300000" for 300 s.
                if(errCount % 3 == 0) {
                    ve.addMessage(new VMUserInvalidPassword("msg.validation.invalid_login_locked"));
                    fs.put("password_locked", String.valueOf(passwordLockDuration));
                } else {
                    ve.addMessage(new VMUserInvalidPassword("msg.validation.invalid_login_info"));
                }
                fs.markLabel("password");
                throw ve;
            }
        } else {
            // Same counting and lock message as the local branch; only the check differs.
            if (!checkLdapPassword(user, password)) {
                UserDao.setLastLoginError(user.getUserKey(), ++errCount);
                if(errCount % 3 == 0) {
                    ve.addMessage(new VMUserInvalidPassword("msg.validation.invalid_login_locked"));
                    fs.put("password_locked", String.valueOf(passwordLockDuration));
                } else {
                    ve.addMessage(new VMUserInvalidPassword("msg.validation.invalid_login_info"));
                }
                fs.markLabel("password");
                throw ve;
            }
        }
    }
    /**
     * Checks the admin_by_<userKey> field of the batch forms: the named user must exist, must not
     * be suspended and must hold hrbs_admin. A failure adds a localized "label:message" to ve,
     * marks the row, puts the entered ID back and returns null. An empty field also returns null,
     * without a message.
     */
    private User validateAdminBy(Company company, FormSetting fs, ValidationException ve, int userKey, CtuResourceBundle rb)
            throws ServerException {
        String label;
        String errMsg;
        String adminByName = "admin_by_" + userKey;
        String adminById = fs.getValue(adminByName);
        // The value is not trimmed here, so a single space is looked up as an ID.
        if (adminById.equals("")) {
            return null;
        }

        // Looked up with lowercase, uppercase and exact variants of the ID.
        User adminByUser = getUserByUserID(company, adminById);
        if (adminByUser == null || adminByUser.isSuspended()) {
            label = rb.getString("wm.label.admin_by");
            errMsg = rb.getString("msg.validation.admin_by_not_found");
            String msg = label + ":" + errMsg;
            ve.addMessage(msg);
            fs.markLabel("user_key_" + userKey);
            fs.put(adminByName, adminById);
            return null;
        }

        if (!adminByUser.hasRole("hrbs_admin")) {
            label = rb.getString("wm.label.admin_by");
            errMsg = rb.getString("msg.validation.invalid_admin_by");
            String msg = label + ":" + errMsg;
            ve.addMessage(msg);
            fs.markLabel("user_key_" + userKey);
            fs.put(adminByName, adminById);
            return null;
        }
        return adminByUser;
    }

    /**
     * Single-user form variant: the value is trimmed, and messages go to the "admin_by" field as
     * message keys rather than as localized text.
     */
    private User validateAdminBy(Company company, FormSetting fs, ValidationException ve, int userKey) throws ServerException {
        String adminByName = "admin_by_" + userKey;
        // Trimming means a field of only spaces counts as empty and returns null.
        String adminByID = fs.getValue(adminByName).trim();
        if (adminByID.length() == 0) {
            return null;
        }
        User adminBy = getUserByUserID(company, adminByID);
        if (adminBy == null || adminBy.isSuspended()) {
            ve.addMessage("admin_by",  "msg.validation.admin_by_not_found");
            fs.markLabel("admin_by");
            return null;
        }
        if (!adminBy.hasRole("hrbs_admin")) {
            ve.addMessage("admin_by", "msg.validation.invalid_admin_by");
            fs.markLabel("admin_by");
            return null;
        }
        return adminBy;
    }

    /**
     * Key 0 means no admin-by is set, so no hrbs_admin manages that user.
     */
    private boolean userIsAdminByAdmin(User user, User admin) {
        int adminByKey = user.getAdminByKey();
        if (adminByKey == 0)
            return false;
        return adminByKey == admin.getUserKey();
    }

    /**
     * An admin may update anyone; an hrbs_admin may only update users whose admin-by key is its
     * own.
     */
    @Override
    public boolean adminCanUpdateUser(User admin, User user) {
        if (admin.isAdmin())
            return true;
        if (admin.hasRole("hrbs_admin") && userIsAdminByAdmin(user, admin))
            return true;
        return false;
    }

    /**
     * Adds the license message to ve rather than throwing; the caller decides when to throw.
     */
    @Override
    public void examineActiveUserLimitation(Company company, int newNamedUserCount, ValidationException ve) {
        if(!computeActiveUserLimitation(company, newNamedUserCount)) {
            String msg = "msg.license_violate_active_user_limit";
            ve.addMessage(msg);
        }
    }
    
    /**
     * Returns current active users plus active guests, read from a fresh count.
     */
    @Override
    public int getAddedActiveUserNumber(Company company)
    {
        int addedActiveUsers = 0;
        UserCount uc = countUsers(company);
        addedActiveUsers = uc.getActiveUserCount() + uc.getActiveGuestCount();
        return addedActiveUsers;
    }

    /**
     * Counts keys marked true in checkedPersons that constrainList does not already hold. Example:
     * checked {5: true, 6: true, 7: false} with constrainList [6] gives 1. Keys must be Integer
     * and values Boolean.
     */
    @Override
    public long getChosenActiveUserNumber(List constrainList,
                                          Map checkedPersons) {
        long chosenActiveUsers = 0;
        if (checkedPersons != null) {
            for (Object o : checkedPersons.keySet()) {
                Integer key = (Integer) o;
                Boolean isCheck = (Boolean) checkedPersons.get(key);
                // contains relies on Integer equality, so the constraint list must hold Integer
                // keys, not strings.
                boolean isAdded = constrainList.contains(key);
                if (isCheck && !isAdded) {
                    chosenActiveUsers++;
                }
            }
        }
        return chosenActiveUsers;
    }


	/**
	 * Application settings and roles; declared here but injected like the other fields.
	 */
	@Autowired
	private Application  _app = null;

	/**
	 * Validates a batch of people about to become users: license choices per user and per module,
	 * admin-by, user ID format, password and uniqueness, then the seat limits. All messages are
	 * gathered and thrown together at the end; only the access and user-type errors throw at once.
	 */
	@Override
	public void validateUserData(User adminUser, Company company, int userType, FormSetting fs, List<UserBrief> checkPersons) throws ValidationException, ServerException {
		String adminID = adminUser.getUserID();
		CtuResourceBundle rb = adminUser.getResourceBundle();
		ValidationException ve = new ValidationException();
		// Checked before the null list, so a caller without hrbs_admin fails even for an empty
		// request.
		if(!adminUser.hasRole("hrbs_admin")) {
			LOGGER.warn("user " + adminID + " is not auth to create guest");
			throw new AccessViolationServerException("user " + adminID + " is not allowed to create guest");
		}
		// Holds lowercased IDs already accepted in this batch, so "Amy" and "amy" in one request
		// clash.
		HashMap<String, String> IDs = new HashMap<String, String>();
		if(checkPersons == null)
			return;

		int newNamedUserCount = 0;
		int newNamedUserCountOfEpm = 0;
		int newNamedUserCountOfEWorksheet = 0;
		int newNamedUserCountOfEzDoc = 0;
		int newNamedUserCountOfEKban = 0;
		int newNamedUserCountOfDocEx = 0;
		int newNamedUserCountOfEzClock = 0;
		int newNamedUserCountOfMeeting = 0;

		// The iterator is only walked, never used for removal.
		Iterator<UserBrief> uit = checkPersons.iterator();
		while(uit.hasNext()) {
			UserBrief ub = uit.next();
			int userKey = ub.getUserKey();
			String licenseType = fs.getValue("license_type_" + userKey);
			String newLicenseTypeOfEpm = fs.getValue("license_type_of_ePM_" + userKey);
			String newLicenseTypeOfEWorksheet = fs.getValue("license_type_of_eWorksheet_" + userKey);
			String newLicenseTypeOfEzDoc = fs.getValue("license_type_of_ezDoc_" + userKey);
			String newLicenseTypeOfEKban = fs.getValue("license_type_of_eKban_" + userKey);
			String newLicenseTypeOfDocEx = fs.getValue("license_type_of_DocEx_" + userKey);
			String newLicenseTypeOfEzClock = fs.getValue("license_type_of_ezClock_" + userKey);
			String newLicenseTypeOfMeeting = fs.getValue("license_type_of_meeting_" + userKey);
			// Collects the non-empty module license choices of this person for the named and
			// floating consistency checks below.
			Set moduleLicenseTypes = Stream.of(newLicenseTypeOfEpm, newLicenseTypeOfEWorksheet, newLicenseTypeOfEzDoc,
					newLicenseTypeOfEKban,
					newLicenseTypeOfDocEx, newLicenseTypeOfEzClock, newLicenseTypeOfMeeting)
					.filter(s -> s != null && !s.isEmpty())
					.collect(Collectors.toSet());

			// Reported but not fatal; the loop goes on to count and check the rest.
			if(licenseType.trim().isEmpty()) {
				ve.addMessage("msg.license_type_invalid");
				fs.markLabel("user_key_" + userKey);
			}

			// A named ("N") person may not take a floating module license, and a floating ("F")
			// one may not take a named module license.
			if ("N".equals(licenseType)) {
				if (moduleLicenseTypes.stream().anyMatch(AppConstants.LICENSE_TYPE_FLOATING_OF_MODULE::contains)) {
					ve.addMessage("msg.validation.nu_user_has_cu_modules");
				}
			} else if ("F".equals(licenseType)) {
				if (moduleLicenseTypes.stream().anyMatch(AppConstants.LICENSE_TYPE_NAMED_OF_MODULE::contains)) {
					ve.addMessage("msg.validation.cu_user_has_nu_modules");
				}
			}

			// Any value containing "N" counts as a new named seat.
			if(licenseType.contains("N")) {
				newNamedUserCount += 1;
			}

			// The module values must be present in the form; each "_N" choice adds one to that
			// module's seat count.
			if(newLicenseTypeOfEpm.equals("EPM_N")) {
				newNamedUserCountOfEpm += 1;
			}
			if(newLicenseTypeOfEWorksheet.equals("EWORKSHEET_N")) {
				newNamedUserCountOfEWorksheet += 1;
			}
			if(newLicenseTypeOfEzDoc.equals("EZDOC_N")) {
				newNamedUserCountOfEzDoc += 1;
			}
			if(newLicenseTypeOfEKban.equals("EKBAN_N")) {
				newNamedUserCountOfEKban += 1;
			}
			if(newLicenseTypeOfDocEx.equals("DOCEX_N")) {
				newNamedUserCountOfDocEx += 1;
			}
			if(newLicenseTypeOfEzClock.equals("EZCLOCK_N")) {
				newNamedUserCountOfEzClock += 1;
			}
			if(newLicenseTypeOfMeeting.equals("MEETING_N")) {
				newNamedUserCountOfMeeting += 1;
			}

			// When the admin-by user exists, its key is put in the form for createUser even if
			// validateAdminBy rejected it for lacking hrbs_admin. That rejection is carried in ve.
			String adminById = fs.getValue("admin_by_" + userKey);
			if(!adminById.equals("")) {
				User adminByUser = getUserByUserID(company, adminById);
				validateAdminBy(company, fs, ve, userKey, adminUser.getResourceBundle());
				if(adminByUser!=null){
					fs.put("admin_by_key_" + userKey, "" + adminByUser.getUserKey());
				}
			}

			String userID = fs.getValue("user_id_" + userKey);
			// ID and password format are checked only for non-LDAP people, and only when OBS sync
			// by LDAP is on.
			if(!ub.isFromLdap()){
				if(_app.syncOBSByLdap()){
					BasicValidation.validateUserID(fs, "user_id_" + userKey, "user_key_" + userKey, ve, rb);
					BasicValidation.validatePassword(fs, "password_" + userKey,
							"password1_" + userKey, "user_key_" + userKey, ve, rb);
				}
			}

			// LDAP people skip the existing-user clash, because their ID comes from the directory.
			User existingUser = getUserByUserID(company, userID);
			if (ub.isFromLdap()){
				existingUser = null;
			}
			// A stored user with this very key, suspended and of type 7 or 8, is the record being
			// activated, not a clash. syncWithDirectoryService creates directory users as
			// suspended type 7.
			boolean isNotMyself = true;
			if(null != existingUser
					&& existingUser.getUserKey() == userKey
					&& existingUser.isSuspended()
					&& (existingUser.getUserType() == 7 || existingUser.getUserType() == 8)) {
				isNotMyself = false;
			}
			// Three clash sources give the same message: another stored user, a group name, or an
			// earlier entry of this batch.
			if(null != existingUser && isNotMyself) {
				fs.markLabel("user_key_" + userKey);
				String idLabel = rb.getString("wm.label.user_id");
				String errMsg = rb.getString("msg.validation.user_id_used_already");
				ve.addMessage(idLabel + ":" + errMsg);
			} else if(!userGroupIDIsUnique(company, userID)) {
				fs.markLabel("user_key_" + userKey);
				String idLabel = rb.getString("wm.label.user_id");
				String errMsg = rb.getString("msg.validation.user_id_used_already");
				ve.addMessage(idLabel + ":" + errMsg);
			} else {
				// After passing every stored check, the ID must still not repeat within this
				// batch.
				String id = IDs.get(userID.toLowerCase());
				if(id != null) {
					fs.markLabel("user_key_" + userKey);
					String idLabel = rb.getString("wm.label.user_id");
					String errMsg = rb.getString("msg.validation.user_id_used_already");
					ve.addMessage(idLabel + ":" + errMsg);
				} else
					IDs.put(userID.toLowerCase(), userID);
			}

			// Checked per person, so an empty list never reaches it; only types 1, 2 and 3 are
			// accepted.
			if(!(userType == 1 || userType == 2 || userType == 3))
				throw new InvalidParameterServerException("invalid user type");

			// The brief in the caller's list is changed to the requested ID.
			ub.setUserID(userID);
		}

		// Seat limits are checked once, on the totals of the whole batch.
		examineActiveUserLimitation(company, newNamedUserCount, ve);
		if(isOverNuLimitOfEpm(company, newNamedUserCountOfEpm)) {
			ve.addMessage("wm.label.exceed_license_users_limit_of_ePM");
		}
		if(isOverNuLimitOfEWorksheet(company, newNamedUserCountOfEWorksheet)) {
			ve.addMessage("wm.label.exceed_license_users_limit_of_eWorksheet");
		}
		if(isOverNuLimitOfEzDoc(company, newNamedUserCountOfEzDoc)) {
			ve.addMessage("wm.label.exceed_license_users_limit_of_ezDoc");
		}
		if(isOverNuLimitOfEKban(company, newNamedUserCountOfEKban)) {
			ve.addMessage("wm.label.exceed_license_users_limit_of_eKban");
		}
		if(isOverNuLimitOfDocEx(company, newNamedUserCountOfDocEx)) {
			ve.addMessage("wm.label.exceed_license_users_limit_of_DocEx");
		}
		if(isOverNuLimitOfEzClock(company, newNamedUserCountOfEzClock)) {
			ve.addMessage("wm.label.exceed_license_users_limit_of_ezClock");
		}
		if(isOverNuLimitOfMeeting(company, newNamedUserCountOfMeeting)) {
			ve.addMessage("wm.label.exceed_license_users_limit_of_meeting");
		}
		// Messages from every person and every limit are thrown together, so the form can mark all
		// rows at once.
		if(ve.hasMessage())
			throw ve;
	}

	/**
	 * An account whose ID is still its key as text, for example key 345 with ID "345", is not
	 * activated; unprivileged accounts are not either.
	 */
	@Override
	public boolean isActivetedAccount(UserBrief ub) {
		String ubID = ub.getUserID();
		int ubKey = ub.getUserKey();
		return !ubID.equals(Integer.toString(ubKey)) && !ub.isUnprivileged();
	}

	/**
	 * Opens a prepared account. Unless the admin is the system user, the form's ID, e-mail and
	 * password are validated and applied. The stored row must then be active and not archived; the
	 * state becomes OPEN and roles are set through the role scheduler.
	 */
	@Override
	@Transactional
	public void openAccountByRM(User adminUser, Company company, User user, int userType, FormSetting<?> fs) throws ValidationException, ServerException {
		String adminUserID = adminUser.getUserID();
		// Only the system user skips form validation and keeps the user's ID and password as they
		// are.
		if(!adminUserID.equalsIgnoreCase(AppConstants.SYSTEM_UID)) {
			ValidationException ve = new ValidationException();
			BasicValidation.validateUserID(fs, "user_id", null, ve, adminUser.getResourceBundle());
			BasicValidation.validateEmailId(fs, "e-mail", false, ve);
			BasicValidation.validatePassword(fs, "password", "password", null, ve);
			if(ve.hasMessage())
				throw ve;
			String uid = fs.getValue("user_id");
			// The reserved ID is refused in any letter case.
			if(uid.equalsIgnoreCase(AppConstants.RESERVED_ID))
				throw new AccessViolationServerException("allow to have reserved ID");
			// The ID must clash neither with a group name nor with another user of the company.
			if (!userGroupIDIsUniqueInEditObject(company, uid, user) || !getNamedObjectIDIsUniqueInEditObject(uid, user)) // check user group
				throw new ParameterValidationException("msg.validation.id_exists");
			user.setUserID(fs.getValue("user_id"));
			user.setEmail(fs.getValue("e-mail"));
			try {
				// An encryption failure is turned into a parameter validation error.
				user.setPassword(CtuUtil.encryptName(fs.getValue("password")));
			} catch (InvalidParameterException e) {
				throw new ParameterValidationException(e);
			}
		}

		// Sets the user's state from the stored row, keeping the values set above.
		dated(company).obtainIdentifiedObjectByCompositeID(user);
		if(user.getState()!= NamedObject.ACTIVATED)
			throw new ParameterValidationException("ERROR.USER_NOT_EXISTS");

		// The e-mail is taken from the form again, so the system-user path gets it too.
		user.setEmail(fs.getValue("e-mail"));
		user.setState(NamedObject.OPEN);

		// Passes the user's own role keys and empty arrays for every other role argument.
		roleSchedulerIF.updateMyRoleForUser(adminUser, company,  user, user.getRoleKeys(), new String[0],new String[0],new String[0],new String[0],new String[0], new String[0],new String[0],new String[0],new String[0],new String[0],new String[0], new String[0], new String[0],new String[0],new String[0], true);
	}

	/** A user group's ID is never the edited user's own, so only the company's groups are checked. */
	private boolean userGroupIDIsUniqueInEditObject(Company company, String id, User user) {
		return userGroupIDIsUnique(company, id);
	}

	/** True when no user of the edited user's company but that user has the ID. */
	private boolean getNamedObjectIDIsUniqueInEditObject(String id, User user) {
		try {
			return UserDao.loadUserByUserID(user.getCompanyKey(), id).getUserKey() == user.getUserKey();
		} catch (EmptyResultDataAccessException e) {
			return true;
		}
	}

	/** The company's users as they are stored now. */
	private DatedUsers dated(Company company) {
		return new DatedUsers(company.getCompanyKey());
	}

	/**
	 * Reads stored users of one company, for checks against what is in the database rather than
	 * what is cached.
	 */
	private class DatedUsers {
		private final int companyKey;

		DatedUsers(int companyKey) {
			this.companyKey = companyKey;
		}

		/**
		 * Finds the user's row by its composite ID (company key and user key) and gives the object
		 * the row's state: NamedObject.ACTIVATED for an active person who is not archived, else 0.
		 * The fields the caller has set are kept.
		 */
		void obtainIdentifiedObjectByCompositeID(User user) {
			int state = 0;
			try {
				// Read straight from UserDao, bypassing the cache, so a cached copy cannot decide
				// the state.
				User stored = UserDao.loadUserByUserKey(companyKey, user.getUserKey());
				if (stored.isActive() && !stored.getIsArchivedFlag().equals("Y"))
					state = NamedObject.ACTIVATED;
			} catch (EmptyResultDataAccessException e) {
				// no such user: neither state
			}
			// 0 is written when no row exists or the row is inactive or archived.
			user.setState(state);
		}
	}

	@Override
	public List<SecurityToken> getSecurityToken(int companyKey) {
		return SecurityTokenDao.loadSecurityTokens(companyKey);
	}

	/**
	 * Scans all tokens of the company. With several matching keys the last one wins, and null
	 * comes back when none matches.
	 */
	private SecurityToken getSecurityToken(int companyKey,int securityTokenKey){
		List<SecurityToken> secrityList = getSecurityToken(companyKey);
		SecurityToken securityToken = null;
		for(SecurityToken tempSecurityToken :secrityList){
			if(tempSecurityToken.getTokenObjKey()==securityTokenKey){
				securityToken = tempSecurityToken;
			}
		}
		return securityToken;
	}

	@Override
	public APIUserInfo getUserInfoBySecurityToken(int companyKey,int securityTokenKey) {
		SecurityToken securityToken = getSecurityToken(companyKey,securityTokenKey);
		APIUserInfo userInfo = null;
		// Any failure while decoding the token is logged, and null is returned.
		try {
			if(securityToken!=null){
				userInfo = APISecurityToken.getUserInfo(securityToken.getToken(),securityToken.getIpAddress());
			}
		} catch (Exception ex) {
			LOGGER.warn("get APIUserInfo Exception:"+ex);
		}
		return userInfo;
	}

	/**
	 * Writes the user's row through UserDao.updateUser. Each column takes the form value under the
	 * key User.toFormSetting gives it, except the e-mail ("e-mail") and the organization
	 * ("org_key"); a key absent from the form keeps the current value. Roles are left as they are. An e-mail that
	 * another user of the company already has is refused.
	 */
	@Override
	@Transactional
	public void updateUser(User adminUser, Company company, User user, FormSetting fs, boolean isMyProfile) throws ValidationException, ServerException {
		int companyKey = company.getCompanyKey();

		ValidationException ve = new ValidationException();
		// A malformed e-mail is reported before the uniqueness check, and both are thrown
		// together.
		BasicValidation.validateEmailId(fs, "e-mail", true, ve);
		String newEMailAddress = fs.getValue("e-mail", user.getEmail());
		// The uniqueness check runs only when the e-mail changes to a non-empty value. The
		// comparison ignores case and skips the user itself.
		if(!user.getEmail().equals(newEMailAddress) && newEMailAddress.length() > 0){
			boolean existEMailUser = UserDao.loadUserBriefsByCompanyKey(companyKey).stream()
					.anyMatch(ub -> ub.getUserKey() != user.getUserKey() && newEMailAddress.equalsIgnoreCase(ub.getEmail()));
			if(existEMailUser){
				fs.markLabel("e-mail");
				String idLabel = user.getResourceBundle().getString("wm.label.e-mail");
				String errMsg = user.getResourceBundle().getString("msg.validation.email_not_unique");
				ve.addMessage(idLabel + ":" + errMsg);
			}
		}
		if(ve.hasMessage())
			throw ve;

		// An admin-by ID that is empty or names no user is stored as key 0 and ID "".
		String newAdminByID = fs.getValue("admin_by", user.getAdminByID());
		User newAdminByUser = newAdminByID.isEmpty() ? null : getUserByUserID(company, newAdminByID);
		// Form keys without the "_<userKey>" suffix are read here, so this serves single-user
		// forms.
		UserDao.updateUser(companyKey, user.getOrgType(), fs.getInt("org_key", user.getOrgKey()), user.getUserKey(),
				fs.getValue("user_name", user.getUserName()), newAdminByUser == null ? 0 : newAdminByUser.getUserKey(),
				newAdminByUser == null ? "" : newAdminByID, user.getSeqNO(), fs.getValue("user_status", user.getUserStatus()),
				user.getUserRoles(), fs.getValue("prefix", user.getPrefix()), fs.getValue("title", user.getTitle()),
				fs.getValue("work_phone", user.getWorkPhone()), fs.getValue("work_phone_ext", user.getWorkPhoneExt()),
				fs.getValue("home_phone", user.getHomePhone()), fs.getValue("mobile_phone", user.getMobilePhone()),
				fs.getValue("fax", user.getFax()), newEMailAddress, fs.getValue("doc_server_id", user.getDocServerId()),
				fs.getValue("mobile_email", user.getMobileEmail()), fs.getValue("attr1", user.getAttr1()),
				fs.getValue("attr2", user.getAttr2()), fs.getValue("attr3", user.getAttr3()), fs.getValue("attr4", user.getAttr4()),
				fs.getValue("about_me", user.getAboutMe()), fs.getValue("is_from_ldap_flag", user.getIsFromLdapFlag()),
				fs.getValue("is_archived_flag", user.getIsArchivedFlag()), user.getLdapCN(), user.getLdapOU(), user.getLdapID(),
				user.getIsOrgSupervisorFlag(), user.getExtDirectedOrgList(), fs.getInt("class_level", user.getClassLevel()),
				user.getValidDuration(), fs.getInt("cost_std_time", user.getCostStdTime()),
				fs.getInt("cost_over_time", user.getCostOverTime()), fs.getValue("vintage", user.getVintage()),
				fs.getValue("career", user.getCareer()), fs.getValue("expertise", user.getExpertise()),
				fs.getValue("ex_department_name", user.getExDepartmentName()),
				fs.getValue("contact_address", user.getContactAddress()),
				fs.getValue("residence_address", user.getResidenceAddress()), fs.getValue("sex", user.getSex()),
				fs.getValue("identity_number", user.getIdentityNumber()));
		// The cache entry is dropped first, so listeners that reload the user get the new row.
		removeCachedUser(companyKey, user.getUserKey());
		userUpdateNotification(companyKey, user.getUserKey());
	}




	/**
	 * validate user input
	 * @param adminUser - user who's taking the drudgery upon doing this
	 * @param company - current company
	 * @param users - list of all users/groups/domains to check
	 * @param fs - request parameters in hashmap form
	 * @param isMyProfile - "MyProfile" module/page?
	 * @throws ValidationException
	 * @throws ServerException
	 */
	@Override
	public void batchCheckUser(User adminUser, Company company, List<User> users, FormSetting fs, boolean isMyProfile) throws ValidationException, ServerException {
		// Validates a batch edit of existing users and normalizes the form. Roles are filtered by
		// what the editor may grant, fields the editor may not change are reset to their stored
		// values, and license seat changes are summed as deltas and checked against every limit.
		// All problems are collected and thrown once.
		ValidationException ve = new ValidationException();

		// A null list means nothing to check, and no messages are raised.
		if (users == null) {
			return;
		}

		int namedUserCount = 0;

		int namedUserCountOfEpm = 0;
		int namedUserCountOfEWorksheet = 0;
		int namedUserCountOfEzDoc = 0;
		int namedUserCountOfEKban = 0;
		int namedUserCountOfDocEx = 0;
		int namedUserCountOfEzClock = 0;
		int namedUserCountOfMeeting = 0;

		// The seven module counters and the main counter are deltas that can go negative over the
		// batch.
		for (User user : users) {
			int userKey = user.getUserKey();

			Roles adminRoles;
			// Form keys carry the user key as a suffix, for example license_type_345.
			String newLicenseType = fs.getValue("license_type_" + userKey);
			String newDisLicenseType = fs.getValue("dis_license_type_" + userKey);
			String newEcaseLicenseType = fs.getValue("ecase_license_type_" + userKey);

			String newLicenseTypeOfEpm = fs.getValue("license_type_of_ePM_" + userKey);
			String newLicenseTypeOfEWorksheet = fs.getValue("license_type_of_eWorksheet_" + userKey);
			String newLicenseTypeOfEzDoc = fs.getValue("license_type_of_ezDoc_" + userKey);
			String newLicenseTypeOfEKban = fs.getValue("license_type_of_eKban_" + userKey);
			String newLicenseTypeOfDocEx = fs.getValue("license_type_of_DocEx_" + userKey);
			String newLicenseTypeOfEzClock = fs.getValue("license_type_of_ezClock_" + userKey);
			String newLicenseTypeOfMeeting = fs.getValue("license_type_of_meeting_" + userKey);

			// Empty module choices are dropped before the named and floating consistency checks.
			Set<String> moduleLicenseTypes = Stream.of(newLicenseTypeOfEpm,
					newLicenseTypeOfEWorksheet,
					newLicenseTypeOfEzDoc,
					newLicenseTypeOfEKban,
					newLicenseTypeOfDocEx,
					newLicenseTypeOfEzClock,
					newLicenseTypeOfMeeting)
					.filter(s -> s != null && !s.isEmpty())
					.collect(Collectors.toSet());

			String newStatus = fs.getValue("user_status_" + userKey);
			String oldStatus = user.getUserStatus();
			UserModuleInfo userModuleInfo = user.getUserModuleInfo();

			// A user needs at least one of the three license fields.
			if (newLicenseType.trim().isEmpty() && newDisLicenseType.trim().isEmpty() && newEcaseLicenseType.trim().isEmpty()) {
				ve.addMessage("msg.license_type_invalid");
				fs.markLabel("user_key_" + userKey);
			}

			// Same rule as validateUserData: named users may not hold floating module licenses,
			// and floating users may not hold named ones.
			if ("N".equals(newLicenseType)) {
				if (moduleLicenseTypes.stream().anyMatch(AppConstants.LICENSE_TYPE_FLOATING_OF_MODULE::contains)) {
					ve.addMessage("msg.validation.nu_user_has_cu_modules");
				}
			} else if ("F".equals(newLicenseType)) {
				if (moduleLicenseTypes.stream().anyMatch(AppConstants.LICENSE_TYPE_NAMED_OF_MODULE::contains)) {
					ve.addMessage("msg.validation.cu_user_has_nu_modules");
				}
			}

			// Same status: only a user who is not suspended changes the seat count, by +1 when
			// turning named and −1 when leaving named. Example: a floating user set to "N" adds 1,
			// and a named user set to "F" frees 1.
			if (newStatus.equals(oldStatus)) {
				if (!oldStatus.equals("S")) {
					if (!user.isNamedUser() && newLicenseType.equals("N")) {
						namedUserCount++;
					} else if (user.isNamedUser() && !newLicenseType.equals("N")) {
						namedUserCount--;
					}

					if (!userModuleInfo.isEpmNU() && newLicenseTypeOfEpm.equals("EPM_N")) {
						namedUserCountOfEpm++;
					} else if (userModuleInfo.isEpmNU() && !newLicenseTypeOfEpm.equals("EPM_N")) {
						namedUserCountOfEpm--;
					}

					if (!userModuleInfo.isEWorksheetNU() && newLicenseTypeOfEWorksheet.equals("EWORKSHEET_N")) {
						namedUserCountOfEWorksheet++;
					} else if (userModuleInfo.isEWorksheetNU() && !newLicenseTypeOfEWorksheet.equals("EWORKSHEET_N")) {
						namedUserCountOfEWorksheet--;
					}

					if (!userModuleInfo.isEzDocNU() && newLicenseTypeOfEzDoc.equals("EZDOC_N")) {
						namedUserCountOfEzDoc++;
					} else if (userModuleInfo.isEzDocNU() && !newLicenseTypeOfEzDoc.equals("EZDOC_N")) {
						namedUserCountOfEzDoc--;
					}

					if (!userModuleInfo.isEKbanNU() && newLicenseTypeOfEKban.equals("EKBAN_N")) {
						namedUserCountOfEKban++;
					} else if (userModuleInfo.isEKbanNU() && !newLicenseTypeOfEKban.equals("EKBAN_N")) {
						namedUserCountOfEKban--;
					}

					if (!userModuleInfo.isDocExNU() && newLicenseTypeOfDocEx.equals("DOCEX_N")) {
						namedUserCountOfDocEx++;
					} else if (userModuleInfo.isDocExNU() && !newLicenseTypeOfDocEx.equals("DOCEX_N")) {
						namedUserCountOfDocEx--;
					}

					if (!userModuleInfo.isEzClockNU() && newLicenseTypeOfEzClock.equals("EZCLOCK_N")) {
						namedUserCountOfEzClock++;
					} else if (userModuleInfo.isEzClockNU() && !newLicenseTypeOfEzClock.equals("EZCLOCK_N")) {
						namedUserCountOfEzClock--;
					}

					if (!userModuleInfo.isMeetingNU() && newLicenseTypeOfMeeting.equals("MEETING_N")) {
						namedUserCountOfMeeting++;
					} else if (userModuleInfo.isMeetingNU() && !newLicenseTypeOfMeeting.equals("MEETING_N")) {
						namedUserCountOfMeeting--;
					}
				}
			} else {
				// Status change: only users named both before and after move the count, +1 when
				// set to "A" and −1 when set to "S". A license switch together with a status
				// change is not counted.
				if (user.isNamedUser() && newLicenseType.equals("N")) {
					if (newStatus.equals("A")) {
						namedUserCount++;
					} else if (newStatus.equals("S")) {
						namedUserCount--;
					}
				}

				if (userModuleInfo.isEpmNU() && newLicenseTypeOfEpm.equals("EPM_N")) {
					if (newStatus.equals("A")) {
						namedUserCountOfEpm++;
					} else if (newStatus.equals("S")) {
						namedUserCountOfEpm--;
					}
				}

				if (userModuleInfo.isEWorksheetNU() && newLicenseTypeOfEWorksheet.equals("EWORKSHEET_N")) {
					if (newStatus.equals("A")) {
						namedUserCountOfEWorksheet++;
					} else if (newStatus.equals("S")) {
						namedUserCountOfEWorksheet--;
					}
				}

				if (userModuleInfo.isEzDocNU() && newLicenseTypeOfEzDoc.equals("EZDOC_N")) {
					if (newStatus.equals("A")) {
						namedUserCountOfEzDoc++;
					} else if (newStatus.equals("S")) {
						namedUserCountOfEzDoc--;
					}
				}

				if (userModuleInfo.isEKbanNU() && newLicenseTypeOfEKban.equals("EKBAN_N")) {
					if (newStatus.equals("A")) {
						namedUserCountOfEKban++;
					} else if (newStatus.equals("S")) {
						namedUserCountOfEKban--;
					}
				}

				if (userModuleInfo.isDocExNU() && newLicenseTypeOfDocEx.equals("DOCEX_N")) {
					if (newStatus.equals("A")) {
						namedUserCountOfDocEx++;
					} else if (newStatus.equals("S")) {
						namedUserCountOfDocEx--;
					}
				}

				if (userModuleInfo.isEzClockNU() && newLicenseTypeOfEzClock.equals("EZCLOCK_N")) {
					if (newStatus.equals("A")) {
						namedUserCountOfEzClock++;
					} else if (newStatus.equals("S")) {
						namedUserCountOfEzClock--;
					}
				}

				if (userModuleInfo.isMeetingNU() && newLicenseTypeOfMeeting.equals("MEETING_N")) {
					if (newStatus.equals("A")) {
						namedUserCountOfMeeting++;
					} else if (newStatus.equals("S")) {
						namedUserCountOfMeeting--;
					}
				}
			}

			// Role filtering below uses the editor's computed roles.
			adminRoles = adminUser.getComputedRoles();

			// On the own-profile page only passwords change, so status, LDAP flag, admin-by and
			// roles are forced back to their stored values.
			if (isMyProfile) {
				//can not edit other fields except passwords
				fs.put("user_ldap_flag_" + userKey, user.getIsFromLdapFlag());
				fs.put("user_status_" + userKey, user.getUserStatus());
				fs.put("admin_by_" + userKey, user.getAdminByID());
				fs.putCommaSeparatedStrings("user_roles_" + userKey, user.getUserRoles());
			} else if (adminUser.isAdmin()) {
				// Admins may grant any managed role, and their admin-by choice is validated.
				String roles = Roles.filterRoles(
						_app.getAppRoles().MANAGED_ROLES,
						_app.getAppRoles().MANAGED_ROLES,
						null,
						fs.getValue("user_roles_" + userKey));
				fs.putCommaSeparatedStrings("user_roles_" + userKey, roles);
				validateAdminBy(company, fs, ve, userKey, adminUser.getResourceBundle());
			} else if (adminUser.hasRole("hrbs_admin") &&
					(userIsAdminByAdmin(user, adminUser))) {
				// An hrbs_admin managing this user is limited by its own roles and by the user's
				// current ones.
				String roles = Roles.filterRoles(
						_app.getAppRoles().MANAGED_ROLES,
						adminRoles,
						user.getComputedRoles(),
						fs.getValue("user_roles_" + userKey));
				fs.putCommaSeparatedStrings("user_roles_" + userKey, roles);
				validateAdminBy(company, fs, ve, userKey, adminUser.getResourceBundle());
			} else {
				//keep the old values
				fs.put("user_ldap_flag_" + userKey, user.getIsFromLdapFlag());
				// Any other editor changes nothing here: the stored status and roles are written
				// back into the form, along with the LDAP flag above.
				fs.put("user_status_" + userKey, user.getUserStatus());
				fs.putCommaSeparatedStrings("user_roles_" + userKey, user.getUserRoles());
			}

			// A blank password field means no change; only entered passwords are validated.
			if (fs.getValue("password_" + userKey).length() > 0) {
				BasicValidation.validatePassword(fs, "password_" + userKey, "password1_" + userKey, ve);
			}
		}

		// Limits are checked on the summed deltas, so a negative total can absorb additions
		// elsewhere in the batch.
		if (isOverLicenseEpmNuLimit(company,
				namedUserCount)) {
			ve.addMessage("wm.label.exceed_license_users_limit");
		}

		if (isOverNuLimitOfEpm(company, namedUserCountOfEpm)) {
			ve.addMessage("wm.label.exceed_license_users_limit_of_ePM");
		}

		if (isOverNuLimitOfEWorksheet(company, namedUserCountOfEWorksheet)) {
			ve.addMessage("wm.label.exceed_license_users_limit_of_eWorksheet");
		}

		if (isOverNuLimitOfEzDoc(company, namedUserCountOfEzDoc)) {
			ve.addMessage("wm.label.exceed_license_users_limit_of_ezDoc");
		}

		if (isOverNuLimitOfEKban(company, namedUserCountOfEKban)) {
			ve.addMessage("wm.label.exceed_license_users_limit_of_eKban");
		}

		if (isOverNuLimitOfDocEx(company, namedUserCountOfDocEx)) {
			ve.addMessage("wm.label.exceed_license_users_limit_of_DocEx");
		}

		if (isOverNuLimitOfEzClock(company, namedUserCountOfEzClock)) {
			ve.addMessage("wm.label.exceed_license_users_limit_of_ezClock");
		}

		if (isOverNuLimitOfMeeting(company, namedUserCountOfMeeting)) {
			ve.addMessage("wm.label.exceed_license_users_limit_of_meeting");
		}

		if (ve.hasMessage()) {
			throw ve;
		}
	}

	/**
	 * Named-seat check for the whole product. Unlimited licenses never fail; otherwise new plus
	 * current named active users must not exceed the limit. Example: a limit of 50 with 48 current
	 * and 3 new gives 51 > 50, so true.
	 */
	@Override
	public boolean isOverLicenseEpmNuLimit(Company company, int namedUserCount) {
		if (company.isUnlimitedLicense()) {

			return false;
		}

		// A limit of 0 with any positive addition fails at once; zero or negative additions go on
		// to the normal comparison.
		if (company.getNamedUserLimit() == 0 && namedUserCount > 0) {
			return true;
		}

		int license_nums = company.getNamedUserLimit();
		// A fresh count is taken on every call.
		int present_nums = countUsers(company).getNamedActiveTotalCount();

		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("count_users: {}, present_nums: {}, license_nums: {}", namedUserCount, present_nums, license_nums);
		}

		return (namedUserCount + present_nums) > license_nums;
	}

	/**
	 * Same rule as the named check, using the floating limit and the current floating active
	 * users.
	 */
	@Override
	public boolean isOverLicenseEpmCuLimit(Company company, int floatingUserCount) {
		if (company.isUnlimitedLicense()) {

			return false;
		}

		if (company.getFloatingUserLimit() == 0 && floatingUserCount > 0) {
			return true;
		}

		int license_nums = company.getFloatingUserLimit();
		int present_nums = countUsers(company).getFloatingActiveTotalCount();

		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("count_users: {}, present_nums: {}, license_nums: {}", floatingUserCount, present_nums, license_nums);
		}

		return (floatingUserCount + present_nums) > license_nums;
	}

	/**
	 * Per-module named-seat check for ePM. A company without the module never fails it, nor does
	 * an unlimited license. Example: an ePM limit of 10 with 10 current and 1 new gives 11 > 10.
	 */
	@Override
	public boolean isOverNuLimitOfEpm(Company company, int namedUserCountOfEpm) {
		if (!company.hasPMModule()) {
			return false;
		}

		if (company.isUnlimitedLicense()) {
			return false;
		}

		CompanyModuleInfo companyModuleInfo = company.getCompanyModuleInfo();

		// As for the whole product, a module limit of 0 rejects any positive addition at once.
		if (companyModuleInfo.getEpmNU() == 0 && namedUserCountOfEpm > 0) {
			return true;
		}

		int license_nums = companyModuleInfo.getEpmNU();
		int present_nums = countUsers(company).getNamedActiveTotalCountOfEpm();

		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("count_users: {}, present_nums: {}, license_nums: {}", namedUserCountOfEpm, present_nums, license_nums);
		}

		return (namedUserCountOfEpm + present_nums) > license_nums;
	}

	/**
	 * Same rule for eWorksheet, gated on hasWMModule.
	 */
	@Override
	public boolean isOverNuLimitOfEWorksheet(Company company, int namedUserCountOfEWorksheet) {
		if (!company.hasWMModule()) {
			return false;
		}

		if (company.isUnlimitedLicense()) {
			return false;
		}

		CompanyModuleInfo companyModuleInfo = company.getCompanyModuleInfo();

		if (companyModuleInfo.getEWorksheetNU() == 0 && namedUserCountOfEWorksheet > 0) {
			return true;
		}

		int license_nums = companyModuleInfo.getEWorksheetNU();
		int present_nums = countUsers(company).getNamedActiveTotalCountOfEWorksheet();

		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("eWorksheet - count_users: {}, present_nums: {}, license_nums: {}", namedUserCountOfEWorksheet, present_nums, license_nums);
		}

		return (namedUserCountOfEWorksheet + present_nums) > license_nums;
	}

	/**
	 * Same rule for ezDoc, gated on hasDMModule.
	 */
	@Override
	public boolean isOverNuLimitOfEzDoc(Company company, int namedUserCountOfEzDoc) {
		if (!company.hasDMModule()) {
			return false;
		}

		if (company.isUnlimitedLicense()) {
			return false;
		}

		CompanyModuleInfo companyModuleInfo = company.getCompanyModuleInfo();

		if (companyModuleInfo.getEzDocNU() == 0 && namedUserCountOfEzDoc > 0) {
			return true;
		}

		int license_nums = companyModuleInfo.getEzDocNU();
		int present_nums = countUsers(company).getNamedActiveTotalCountOfEzDoc();

		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("ezDoc - count_users: {}, present_nums: {}, license_nums: {}", namedUserCountOfEzDoc, present_nums, license_nums);
		}

		return (namedUserCountOfEzDoc + present_nums) > license_nums;
	}

	/**
	 * Same rule for eKban, gated on hasAMModule.
	 */
	@Override
	public boolean isOverNuLimitOfEKban(Company company, int namedUserCountOfEKban) {
		if (!company.hasAMModule()) {
			return false;
		}

		if (company.isUnlimitedLicense()) {
			return false;
		}

		CompanyModuleInfo companyModuleInfo = company.getCompanyModuleInfo();

		if (companyModuleInfo.getEKbanNU() == 0 && namedUserCountOfEKban > 0) {
			return true;
		}

		int license_nums = companyModuleInfo.getEKbanNU();
		int present_nums = countUsers(company).getNamedActiveTotalCountOfEKban();

		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("eKban - count_users: {}, present_nums: {}, license_nums: {}", namedUserCountOfEKban, present_nums, license_nums);
		}

		return (namedUserCountOfEKban + present_nums) > license_nums;
	}

	/**
	 * Same rule for DocEx, gated on hasDocDeliveryModule.
	 */
	@Override
	public boolean isOverNuLimitOfDocEx(Company company, int namedUserCountOfDocEx) {
		if (!company.hasDocDeliveryModule()) {
			return false;
		}

		if (company.isUnlimitedLicense()) {
			return false;
		}

		CompanyModuleInfo companyModuleInfo = company.getCompanyModuleInfo();

		if (companyModuleInfo.getDocExNU() == 0 && namedUserCountOfDocEx > 0) {
			return true;
		}

		int license_nums = companyModuleInfo.getDocExNU();
		int present_nums = countUsers(company).getNamedActiveTotalCountOfDocEx();

		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("DocEx - count_users: {}, present_nums: {}, license_nums: {}", namedUserCountOfDocEx, present_nums, license_nums);
		}

		return (namedUserCountOfDocEx + present_nums) > license_nums;
	}

	/**
	 * Same rule for ezClock, gated on hasAttendanceModule.
	 */
	@Override
	public boolean isOverNuLimitOfEzClock(Company company, int namedUserCountOfEzClock) {
		if (!company.hasAttendanceModule()) {
			return false;
		}

		if (company.isUnlimitedLicense()) {
			return false;
		}

		CompanyModuleInfo companyModuleInfo = company.getCompanyModuleInfo();

		if (companyModuleInfo.getEzClockNU() == 0 && namedUserCountOfEzClock > 0) {
			return true;
		}

		int license_nums = companyModuleInfo.getEzClockNU();
		int present_nums = countUsers(company).getNamedActiveTotalCountOfEzClock();

		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("ezClock - count_users: {}, present_nums: {}, license_nums: {}", namedUserCountOfEzClock, present_nums, license_nums);
		}

		return (namedUserCountOfEzClock + present_nums) > license_nums;
	}

	/**
	 * Same rule for meeting, gated on hasMeetingModule.
	 */
	@Override
	public boolean isOverNuLimitOfMeeting(Company company, int namedUserCountOfMeeting) {
		if (!company.hasMeetingModule()) {
			return false;
		}

		if (company.isUnlimitedLicense()) {
			return false;
		}

		CompanyModuleInfo companyModuleInfo = company.getCompanyModuleInfo();

		if (companyModuleInfo.getMeetingNU() == 0 && namedUserCountOfMeeting > 0) {
			return true;
		}

		int license_nums = companyModuleInfo.getMeetingNU();
		int present_nums = countUsers(company).getNamedActiveTotalCountOfMeeting();

		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("Meeting - count_users: {}, present_nums: {}, license_nums: {}", namedUserCountOfMeeting, present_nums, license_nums);
		}

		return (namedUserCountOfMeeting + present_nums) > license_nums;
	}

	/**
	 * Writes one module's pair of flags into the fourteen-slot array. Example: "EPM_N" at slots 0
	 * and 1 gives "Y","N", and "EPM_F" gives "N","Y". Any other value gives "N","N" when the
	 * module is on and keeps the user's current values when it is off.
	 */
	private void updateModuleSetting(final String newLicenseType,
			final int idxNU, final int idxCU,
			final String constNU, final String constCU,
			final String[] arrays, final boolean moduleIsOn, final UserBrief ub) {
		// The comparison is exact and case-sensitive, so "epm_n" counts as an unknown choice.
		if (constNU.equals(newLicenseType)) {
			arrays[idxNU] = "Y";
			arrays[idxCU] = "N";
		} else if (constCU.equals(newLicenseType)) {
			arrays[idxNU] = "N";
			arrays[idxCU] = "Y";
		} else {
			// An empty or unknown choice on a licensed module clears both flags.
			if (moduleIsOn) {
				arrays[idxNU] = "N";
				arrays[idxCU] = "N";
			} else {
				// module not licensed: keep the user's current values
				arrays[idxNU] = ub.getUserModuleInfo().getUserModuleInfo(idxNU);
				arrays[idxCU] = ub.getUserModuleInfo().getUserModuleInfo(idxCU);
			}
		}
	}


    /**
     * Writes the new address and a log line that contains it as given.
     */
    @Transactional
    public void changeEmail(User loginUser, String email)
    {
        UserDao.changeEmail(loginUser.getCompanyKey(), loginUser.getUserKey(), email);
        logDao.log(loginUser.getCompanyKey(), loginUser.getUserKey(), "changed email to " + email);
    }

    /*
     * change external-directed org
     */
    @Transactional
    public void changeExtDirectedOrg(Company company, int userKey, String extDirectedOrg)
    throws ServerException
    {
        // The cache entry is dropped so the next load recomputes supervisors from the new list.
        UserDao.changeExtDirectedOrg(company.getCompanyKey(), userKey, extDirectedOrg);
        removeCachedUser(company.getCompanyKey(), userKey);
        logDao.log(company.getCompanyKey(), userKey, "rebind the orgs: " + userKey);
    }
    
    /**
     * Compares the encrypted forms, so it holds only while encryptName gives the same output for
     * the same input.
     */
    public boolean checkIfValidOldPassword(User loginUser, String loginUserLastPassword)
    {
        String oldCipherPassword = loginUser.getPassword();
        String cipherLoginUserLastPassword = CtuUtil.encryptName(loginUserLastPassword);
        
        return oldCipherPassword.equals(cipherLoginUserLastPassword);
    }
    
    /**
     * Always returns true; failures surface as exceptions from the DAO.
     */
    public boolean changeUserPassword(Company company, User loginUser, String newPassword)
    {
        int userKey = loginUser.getUserKey();
        int companyKey = company.getCompanyKey(); 
        UserDao.changePassword(companyKey, userKey, CtuUtil.encryptName(newPassword));
        logDao.log(companyKey, userKey, "changed password: " + userKey);
        this.removeCachedUser(companyKey, userKey);
        return true;
    }
    /**
     * Both passwords are encrypted before they are stored; the result is true when the DAO changed
     * at least one row.
     */
    public boolean resetHistoryPassword(Company company, User loginUser, String oldPassword, String hisOldPasswd)
    {
        int resetedNum = UserDao.updateHistoryPasswords(company.getCompanyKey(), loginUser.getUserKey(),
                                       CtuUtil.encryptName(oldPassword),
                                       CtuUtil.encryptName(hisOldPasswd));
        return resetedNum>0;
    }
    
    /**
     * The value is stored as given; the forgotten-password flow passes "N".
     */
    public boolean setResetPasswd(Company company, User loginUser, String password)
    {
        int resetedNum = UserDao.updateResetPassword(company.getCompanyKey(), loginUser.getUserKey(), password);
        return resetedNum>0;
    }
    
    /**
     * Returns the current, first history and second history passwords decrypted, in that order. If
     * decryption fails, the values not yet decrypted stay "".
     */
    public List<String> getHistoryPasswords(Company company, User loginUser)
    {
        List<String> historyPasswds = new ArrayList<String>();
        String currentPasswd = ""; String oldPassword = ""; String hisOldPasswd = "";
        
        try 
        {
            // All three are decrypted in one try block, so one failure leaves the later entries
            // empty while earlier ones keep their values.
            currentPasswd = CtuUtil.decryptName(loginUser.getPassword());
            oldPassword = CtuUtil.decryptName(loginUser.getHistoryPasswd1());
            hisOldPasswd = CtuUtil.decryptName(loginUser.getHistoryPasswd2());
        } catch (Exception e) {    e.printStackTrace();   }
        
        historyPasswds.add(currentPasswd);
        historyPasswds.add(oldPassword);
        historyPasswds.add(hisOldPasswd);
        return historyPasswds;
    }
    
    /**
     * Draws from lowercase letters without 'o' and 'l' and digits without '0' and '1', which gives
     * 24 + 8 = 32 characters, picked with SecureRandom.
     */
    @Deprecated
    protected String genRandomPassword(int passwordLength)
    {
        Set<Character> charSet = new HashSet<Character>();
        for(int i = 0; i < 26; ++i)
        {
            char ch = (char)('a' + i);
            if (ch == 'o' || ch == 'l')
                continue;
            charSet.add(ch);
        }

        // Each digit is added as a char, so the set holds letters and digits of one type.
        for(int i = 0; i < 10; ++i)
        {
            char ch = (char)('0' + i);
            if (ch == '0' || ch == '1')
                continue;
            charSet.add(ch);
        }

        StringBuilder sbPassword = new StringBuilder();
        List<Character> chars = new ArrayList<Character>(charSet);
        // Each position picks an index uniformly from the list, so the HashSet's iteration order
        // does not matter.
        Random random = new SecureRandom();
        for(int i = 0; i < passwordLength; ++i)
        {
            sbPassword.append(chars.get(random.nextInt(chars.size())));
        }
        
        return sbPassword.toString();
    }
    
    
    /**
     * Uses Passay to build a password of the given length with at least one uppercase letter, one
     * lowercase letter and one digit. The reset and LDAP creation paths use length 8.
     */
    public String generateRulePassword(int passwordLength){
		//generate a random password which contains capitals lower case and numeric
		List<CharacterRule> rules = Arrays.asList(
		  new CharacterRule(EnglishCharacterData.UpperCase, 1),
		  new CharacterRule(EnglishCharacterData.LowerCase, 1),
		  new CharacterRule(EnglishCharacterData.Digit, 1)
		);
		PasswordGenerator generator = new PasswordGenerator(passwordLength, rules);
	    CharSequence pass = generator.generate();
		return pass.toString();
	}

    /**
     * Reloads the quick-access projects onto the user object; used after they change.
     */
    public void setUserQuickAccessProjects(Company company, User user) {
    	List newList = projectIF.getQuickAccessProjectsByUserKey(company.getCompanyKey(), user);
    	user.setQuickAccessProjects(newList);
    }
    
	/*
     * check whether company's active users are over its limitation
     */
    private boolean computeActiveUserLimitation(Company company, int addedActiveUserNum)
    {
        // Gives false when the license key is missing or an error occurs, true for an unlimited
        // license, and otherwise the negation of the named-seat check with the given additions.
        boolean canAddUser = true;
        boolean isOverLimit = false;
        LicenseKey _licenseKey = null;
        try 
        {
            _licenseKey = licenseIF.getLicenseKey(company);
            // The thrown exception is caught just below and turned into false.
            if(_licenseKey == null)
                throw new ServerException("msg.license_expired");

            
        	// The key's unlimited flag is checked here, before the company-level check inside
        	// isOverLicenseEpmNuLimit.
        	if(_licenseKey.isUnlimitedLicense())
        		return true;
            
            isOverLimit = isOverLicenseEpmNuLimit(company, addedActiveUserNum);
        } catch (ServerException se) {canAddUser = false;   }
        if(isOverLimit)
            canAddUser = false;
        return canAddUser;
    }
    

    /*
     * check whether company's active users are over its limitation
     */
private boolean computeActiveUserLimitation(Company company)
    {
        // Same as the overload with zero additions: it tells whether the current named active
        // users already exceed the limit.
        boolean canAddUser = true;
        boolean isOverLimit = false;
        LicenseKey _licenseKey = null;
        try 
        {
            _licenseKey = licenseIF.getLicenseKey(company);
            if(_licenseKey == null)
                throw new ServerException("msg.license_expired");
            
            if(_licenseKey.isUnlimitedLicense())
            		return true;
            
       		isOverLimit = isOverLicenseEpmNuLimit(company, 0);
        } catch (ServerException se) {canAddUser = false;   }
        if(isOverLimit)
            canAddUser = false;
        return canAddUser;
    }

/**
 * Returns the stored groups, with virtual ones localized, followed by two freshly built virtual
 * groups for all internal and all external users. The list from the DAO is extended in place.
 */
public List<UserGroup> getUserGroups(Company company)
{
    List<UserGroup> userGroups = UserDao.loadUserGroupByCompanyKey(company.getCompanyKey());
    for(UserGroup ug : userGroups)
    {
        // Only stored groups flagged virtual are localized here; the two appended below keep their
        // plain IDs.
        if(ug.isVirtualGroup())
            ug.setLocalizedGroupID(company.getResourceBundle());
    }

    //all internal users
    UserGroup innerUG
        = new UserGroup(-99999,
                        0,
                        "all_internal_user_virtual_group",
                        "all_internal_user_virtual_group",
                        "A",
                        "");
    // The virtual groups are appended on every call, so uniqueness checks built on this list
    // always see their names.
    userGroups.add(innerUG);

    //all external users
    UserGroup outerUG
        = new UserGroup(-88888,
                        0,
                        "all_external_user_virtual_group",
                        "all_external_user_virtual_group",
                        "A",
                        "");
    userGroups.add(outerUG);
    return userGroups;
}

/**
 * Returns null when no row or more than one row matches, since both cases raise
 * IncorrectResultSizeDataAccessException.
 */
public UserGroup getUserGroupByGroupKey(int groupKey)
{
   try{
        return UserDao.loadUserGroupByGroupKey(groupKey);
    }catch (IncorrectResultSizeDataAccessException e) {  }
   return null;
}

public List<UserGroup> getUserGroupsByUserKey(int companyKey, int userKey)
{
    return UserDao.loadUserGroupsByUserKey(companyKey, userKey);
}

public List<ProjSubTeamBase> getProjSubTeamsByUserKey(int userKey)
{
    return ProjSubTeamDao.loadProjSubTeamsByUserKey(userKey);
}

/**
 * -99999 and -88888 resolve to all internal or all external users; other keys are loaded by group
 * membership.
 */
public List<User> getUsersByGroupKey(Company company, int groupKey)
{
    // -99999: all internal users, -88888: all external users
    if(groupKey == -99999)
        return UserDao.loadCompanyInternalUsers(company.getCompanyKey());
    else if(groupKey == -88888)
        return UserDao.loadCompanyExternalUsers(company.getCompanyKey());
    else
        return UserDao.loadUsersByGroupKey(groupKey);
}

public List<User> getUsersByClassLevel(int companyKey, int classLevel)
{
    return UserDao.loadUsersByClassLevel(companyKey, classLevel);
}
public List<User> getUsersByClassLevel(int companyKey, Collection<Integer> classLevel)
{
    return UserDao.loadUsersByClassLevel(companyKey, classLevel);
}

public List<User> loadUsersByOrgObjKey(int companyKey, int orgObjKey)
{
	return UserDao.loadUsersByOrgKey(companyKey, orgObjKey);
}
public List<User> loadActiveUsersByOrgObjKeys(int companyKey, Collection<Integer> orgKeys)
{
	return UserDao.loadActiveUsersByOrgKeys(companyKey, orgKeys);
}
public List<Integer> loadActiveUserKeysByOrgObjKeys(int companyKey, Collection<Integer> orgKeys)
{
	return UserDao.loadActiveUserKeysByOrgKeys(companyKey, orgKeys);
}

/**
 * Same mapping, by virtual group ID instead of key.
 */
public List<User> getUsersByGroupID(int companyKey, String groupID)
{
    if(groupID.equals("all_internal_user_virtual_group"))
        return UserDao.loadCompanyInternalUsers(companyKey);
    else if(groupID.equals("all_external_user_virtual_group"))
        return UserDao.loadCompanyExternalUsers(companyKey);
    else
        return UserDao.loadUsersByGroupID(companyKey, groupID);
}

/**
 * Compares against group names, case-sensitively. The virtual group names are in the list, so
 * those names always count as taken.
 */
boolean userGroupIDIsUnique(Company company, String groupId)
{
    List<UserGroup> allUserGroup = this.getUserGroups(company);
    for(UserGroup userGroup : allUserGroup)
    {
        // Groups created by createUserGroup have name and ID equal, so checking the name covers
        // both.
        if(groupId.equals(userGroup.getGroupName()))
            return false;
    }
    return true;
}

/**
 * System contacts are stored under owner key 0. Null comes back when neither system contacts nor a
 * user is given.
 */
public List<Contact> getUserContactList(Company company, boolean systemContact, User user)
{
    List<Contact> mailGroupList = null;
    int companyKey = company.getCompanyKey();
    if(systemContact)
    {
        mailGroupList = ContactDao.loadUserContactList(companyKey, 0);
    }
    else if(user != null)
    {
        mailGroupList = ContactDao.loadUserContactList(companyKey, user.getUserKey());
    }
    return mailGroupList;
}


	/**
	 * Returns null when no contact has this key.
	 */
	@Override
	public Contact getContactByContactKey(int key) {
		Contact c = null;
		try { 
			c = ContactDao.loadContact(key);
		} catch (EmptyResultDataAccessException ignore) {
			//ignore;
		}
		return c;
	}

    /**
     * info_type 0 gives names and 1 gives e-mail addresses; the contact's extra addresses are
     * copied for both, and any other type yields an empty list. Users and groups are looked up by
     * key; suspended ones are marked in names and left out of e-mails.
     */
    @Override
    public List<String> expandInfoFromContact(Contact contact, Company co, CtuResourceBundle rb, int info_type)
    throws ServerException {
    	// Suffix such as "(Suspended)", taken from the resource bundle.
    	String suspend = "(" +rb.getString("status.S")+")";
    	int userKey;
    	List contactUsersInfo = new ArrayList();
		Object o;
        // Extra addresses are added as stored, even for the name listing.
        for (Iterator iterator = contact.getEmailAddressList().iterator(); iterator.hasNext();) {
			o = iterator.next();
	    	if (info_type !=0 && info_type!=1) continue;
			contactUsersInfo.add(o);
	    }
		User tmUser;
		for (int i=0;i<contact.getUserKeyList().size();i++){
			// Keys are stored as strings; a non-numeric entry throws NumberFormatException.
			userKey = Integer.parseInt((String)contact.getUserKeyList().get(i));
			tmUser = getUserByUserKey(co, userKey);
			if (tmUser != null) {
				if ( info_type == 0 ) {
					if (tmUser.isSuspended()) {
						contactUsersInfo.add(tmUser.getUserName()+suspend);
					} else {
						contactUsersInfo.add(tmUser.getUserName());
					}
				} else if ( info_type == 1 ) {
					if (!tmUser.isSuspended()){
						if(tmUser.getActiveEmail() != null){
							contactUsersInfo.add(tmUser.getActiveEmail());
						}
					}
					
				}
			}
		}
		
		// For type 1, groups expand to their members; for virtual keys that means all internal or
		// all external users.
		for (int i=0;i < contact.getGroupKeyList().size();i++) {
			int groupKey = Integer.parseInt((String)contact.getGroupKeyList().get(i));			
			UserGroup userGroup = getUserGroupByGroupKey(groupKey);
			// Virtual keys have no stored row, so an in-memory group is built for them.
			if (userGroup == null && isVirtualGroup(groupKey)) {
				userGroup = new UserGroup(groupKey, 0, getVirtualGroupID(groupKey), getVirtualGroupName(groupKey), "A", "");
			}
			if (groupKey == -99999 || groupKey == -88888) {
				userGroup.setLocalizedGroupID(rb);
			}
			if (userGroup != null) {
				if (info_type == 0){
					if (userGroup.isSuspended()) {
						contactUsersInfo.add(userGroup.getGroupName()+suspend);
					} else {
						contactUsersInfo.add(userGroup.getGroupName());
					}
				} else if (info_type == 1) {
					// Group members are loaded fresh; suspended members and members with no active
					// e-mail are skipped.
					List userList = getUsersByGroupKey(co, groupKey);
					if (userList != null) {
						for (Iterator itr = userList.iterator(); itr.hasNext();) {
							User kUser = (User)itr.next();
					        if (!kUser.isSuspended()){
					        	if (kUser.getActiveEmail() != null) {
					        		contactUsersInfo.add(kUser.getActiveEmail());
					        	} 
					        }					
						}
					}
				}
			}
		}

    	return	contactUsersInfo;
    }
    
	/**
	 * Delegates to the directory's login check with the user's ID.
	 */
	@Override
	public boolean checkLdapPassword(User user, String password) throws ValidationException {
		if (ldapQuery.checkLogin(user.getUserID(), password)){
			return true;
		}
		return false;
	}
	
	/**
	 * Reviews are possible only when the company requires timesheet approval; then org
	 * supervisors, HRBS admins and super users may review.
	 */
	@Override
	public boolean checkUserCanReviewTimesheetAudits(Company co, User u) {
		if (!co.isTimesheetApprovalNeeded()) {
			return false;
		}
		if (u.isOrgSupervisor() || resourceIF.isHRBSadmin(u) || u.isSuperUser())
			return true;
		return false;
	}

	/**
	 * Fills two maps from the stored people: every person by ID, and people not from LDAP grouped
	 * by their org key as a string, for example "17". The second map is used later to demote users
	 * of archived departments.
	 */
	private void convertUserListToHashMap(List<UserBrief> existedTMUsers, HashMap<String, UserBrief> existedUserTable,
			HashMap<String, List<UserBrief>> usersExistedOnlyInDBGroupedByOrgKey) {
		for (UserBrief ub : existedTMUsers) {
			existedUserTable.put(ub.getUserID(), ub);
			// LDAP users are left out of the grouping because the directory sync updates them
			// directly.
			if (!ub.isFromLdap()){
				int orgKey = ub.getOrgKey();
				List<UserBrief> users = usersExistedOnlyInDBGroupedByOrgKey.get("" + orgKey);
				if (users == null) {
					users = new ArrayList<UserBrief>();
				}
				users.add(ub);
				usersExistedOnlyInDBGroupedByOrgKey.put("" + orgKey, users);
			}
		}
	}

	/**
	 * Keyed by LDAP ID; a later department with the same LDAP ID replaces the earlier one.
	 */
	private HashMap<String, Department> convertOrganizationBasesFromList2HashMap(
			List<Department> existedOrgBases) {
		HashMap<String, Department> table = new HashMap<String, Department>();
		if (existedOrgBases == null || existedOrgBases.isEmpty())return table;
		for (Department o: existedOrgBases) {
			table.put(o.getLdapID(), o);
		}
		return table;
	}

	/**
	 * Maps the org keys used in the directory data to stored org keys, both as strings, and "0"
	 * always maps to "0". Example: directory org 5 whose LDAP ID matches stored department 120
	 * maps "5" to "120". An unknown LDAP ID gets a newly generated key.
	 */
	private HashMap<String, String> computeOrgKeyTable(
			HashMap<String, Department> existedOrgs,
			List<OrganizationAD> orgsOnDirectory) {
		String ldapID = "";
		int orgKeyonTM = -1;
		int orgKeyDuringProcess = -1;
		HashMap<String, String> orgKeyTable = new HashMap<String, String>();/// org key on TM, is associated to org key used during processing
		// Org key 0 is the root on both sides, so the root's children resolve their parent to "0".
		orgKeyTable.put("0", "0");
		for (OrganizationAD orgAD: orgsOnDirectory) {
			orgKeyDuringProcess= orgAD.getOrgBase().getOrganizationObjKey();
			ldapID= orgAD.getOrgBase().getLdapID();
			// Zero and negative directory keys are not departments and get no mapping.
			if (orgKeyDuringProcess<=0){
				continue;
			}
			if (existedOrgs.containsKey(ldapID)) {
				orgKeyonTM = existedOrgs.get(ldapID).getOrgObjKey();
			} else {
				// A key is drawn even before the department is created, so it is reserved whether
				// or not the sync finishes.
				orgKeyonTM = genKey.genKey("company_key");
			}
			orgKeyTable.put(""+orgKeyDuringProcess, ""+orgKeyonTM);
		}
		return orgKeyTable;
	}

	/**
	 * A directory user whose ID belongs to an external stored user is a clash. The IDs are
	 * collected, for example "bob,eve", and reported in one message.
	 */
	private void checkUserExistenceForExternalUsers(ValidationException ve,
			HashMap<String, UserBrief> existedUserTable,
			List<OrganizationAD> orgsOnDirectory) {
		LOGGER.debug("check user existence when sync data from Ldap");
		StringBuilder sb = new StringBuilder();
		for (OrganizationAD org1:orgsOnDirectory) {
			List staffs = org1.getStaffs();
			for (Object staff1:staffs) {
				UserBrief staff = (UserBrief)staff1;
				UserBrief userInDB = existedUserTable.get(staff.getUserID());
				// Internal stored users with the same ID are not clashes; they are updated from
				// the directory.
				if (userInDB!= null && userInDB.isExternal()) {
					sb.append(staff.getUserID());
					sb.append(",");
				}
			}
		}
		if (LOGGER.isDebugEnabled()){
			LOGGER.debug("found existed users: " + sb);
		}
		if (sb.length()>0) {
			// The trailing comma is removed before the list goes into the message.
			sb.deleteCharAt(sb.length()-1);
			ve.addMessageWithArgs("msg.validation.user_id_is_repeat", sb.toString());
		}
	}

	/**
	 * Each key is parsed and looked up; unknown users are skipped, and found ones are suspended
	 * and evicted from the cache. A non-numeric key throws NumberFormatException.
	 */
	@Override
	@Transactional
	public void suspendUserAccount(int companyKey, User u, List<String> suspendedUsers) 
		throws ServerException, ValidationException {
		User the_u = null;
		// A null or empty list suspends no one, and the company is not even loaded.
		if (suspendedUsers != null && suspendedUsers.size() > 0) {
			Company company = companyIF.findCompany(companyKey);
			for (int j=0; j < suspendedUsers.size(); j++) {
				the_u = getUserByUserKey(company, Integer.parseInt(suspendedUsers.get(j)));
				if (the_u != null) {
					UserDao.suspendUserAccount(companyKey, the_u.getUserKey());
					removeCachedUser(companyKey, the_u.getUserKey());
				}
			}
		}
	}

	/**
	 * Returns briefs in the order of the input keys, skipping keys that do not parse or name no
	 * brief of the company.
	 */
	@Override
	public List<UserBrief> getUserBriefListByUserKeyList(int companyKey, Collection<String> userKeyList) 
		throws ServerException 
	{
		List result = new ArrayList<UserBrief>();
		if(userKeyList == null) return result;
		
		// One map of all company briefs, virtual groups included, is built per call.
		Map<Integer, UserBrief> allUserBriefMap = getUserBriefMapByUserKey(companyKey);
		
		for(String userKey : userKeyList) {
			try {
				UserBrief ub = allUserBriefMap.get(Integer.parseInt(userKey));
				if(ub == null) continue;
				
				result.add(ub);
			}catch(Exception ex) {}
		}
		
		return result;
	}

	/**
	 * Keyed by the user key as a string, for example "345". Archived people, groups and API users
	 * are left out.
	 */
	@Override
	public HashMap<String, UserBrief> getAllUserBriefHashMap(Company co) {
		List tmpList = getUserBriefsByCompanyKey(co.getCompanyKey());
	    UserBrief ub;
	    HashMap userMap = new HashMap();
		for (Iterator itr= tmpList.iterator(); itr.hasNext(); ){
			ub = (UserBrief)itr.next();
			if(ub.isArchived() || ub.isGroup() || ub.getUserType() == 999) {
				continue;
			}
			int userKey = ub.getUserKey();
        	userMap.put(""+userKey, ub);
		}	
		return userMap;
	}

	/**
	 * Ends a session only when both the user and the session are still known. The application's
	 * copy is removed first, then the tracking record, then the session is invalidated.
	 */
	@Override
	public void closeUserSession(VirtualSession _vSession, Company co, String userID, String sessionID) {
		User user = null;
		try {
			user = getUserByUserID(co, userID);
		} catch (ServerException e) {
			//ignore
		}
		HttpSession session = _app.getUserSession(sessionID);
		// An unknown user leaves even a live session untouched.
		if (user != null && session != null) {
			_app.removeUserSession(session);
			_vSession.removeSessionTrackingObjectInManagers(user, co.getDomainId(), session);
			session.invalidate();
		}
	}
	
	/**
	 * Uses "NOWHERE" as the client address for the token check.
	 */
	@Override
	public APIUserInfo getAPIUserInfo(String api_security_token) {
		return getAPIUserInfo(api_security_token, "NOWHERE");
	}

	/**
	 * Decodes the token for the given client address, marks the user as a partial client and
	 * deletes the stored token, so each token works once. Any exception is logged, and whatever
	 * result was decoded is returned.
	 */
	@Override
	@Transactional
	public APIUserInfo getAPIUserInfo(String api_security_token, String clientIPAddr) {
		
//		To get user object from the encrypted security token, then delete the token from the database.
		APIUserInfo result = null;
		String tokenObjKey = "";
		
		// A null token or address is rejected before any decoding.
		if ( api_security_token == null || clientIPAddr == null ){
			return null;
		}
		
		try {
			
			// A token that does not match the address, or cannot be decoded, gives null and
			// nothing is deleted.
			result = APISecurityToken.getUserFromSecurityToken(api_security_token, clientIPAddr);
			if(result == null) return null;
			
			result.getUser().setPartial_client( true );
			tokenObjKey = result.getSecurityToken().getTokenKey() + "";
			// Token deletion goes through the core service registered as "token".
			TokenIF _token = (TokenIF) edfServer.getCoreService("token");
			_token.deleteSecurityToken(tokenObjKey);
			
		} catch (Exception e) {
			LOGGER.warn("getUserFromSecurityToken failed! " + e);
		}
		return result;
	}
	
	/**
	 * Generate a 1 time only security token using the domainID & companyID and return it
	 * @return 1 time only secturity token value
	 */
	@Override
	public String gen1TimeSecurityToken(String domainID, String companyID) {
		// A new token key is drawn on every call; "" comes back when generation fails.
		String token = "";
		int tokenObjKey = genKey.genKey("token_key");
		
		try {
			token = APISecurityToken.gen1TimeSecurityToken(tokenObjKey, domainID, companyID);
		} catch (Exception e) {
			LOGGER.warn("get user info from security token failed! " + e);		
			}
		return token;
	}
	
	/**
	 * True when another user already has the ID, or when a group has it as its name; the message
	 * is then added and the field marked. The stored user with the form's own key is not a clash,
	 * and a missing key field defaults to -1.
	 */
	@Override
	public boolean isRepeatdUserId(Company company, CtuResourceBundle rb,
			FormSetting fs, ValidationException ve, String userIDField, String userKeyField) throws ServerException {
    	
    	String userID = fs.getValue(userIDField);
    	int originalUserKey = fs.getInt(userKeyField,-1);
    	boolean isRepeated = false; 
    	
    	User user= getUserByUserID(company, userID);
    	// A clash with a stored user is decided by key; the group check runs only when no stored
    	// user has the ID.
    	if(user != null) {
    		if(user.getUserKey()!= originalUserKey) {
    			String idLabel = rb.getString("wm.label.user_id");
    			String errMsg = rb.getString("msg.validation.user_id_used_already");
    			ve.addMessage(idLabel+":"+errMsg);	    		
    			fs.markLabel(userIDField);
    			isRepeated = true; 
    		}
    	}else if (!userGroupIDIsUnique(company,userID)) {
    		
    		String idLabel = rb.getString("wm.label.user_id");
    		String errMsg = rb.getString("msg.validation.user_id_used_already");
    		ve.addMessage(idLabel+":"+errMsg);    		
    		fs.markLabel(userIDField);
    		isRepeated = true; 
    	}
    	return isRepeated;
	}

	/**
	 * Get the number of named users who are currently online.
	 */
	@Override
	public int getNamedOnlineCount(Company co, Vector<String> onlineUserIDs,
			HashMap<String, UserBrief> userIDM2UserBrief) {
		// Online IDs without a brief in the map are skipped.
		int result = 0;
		for(String userID : onlineUserIDs) {
			// IDs are matched exactly, so the map must use the same case as the online list.
			UserBrief ub = userIDM2UserBrief.get(userID);
			if(ub == null) continue;
			
			if(ub.isNamedUser()) {
				result++;
			}
		}
		return result;
	}
	
	/**
	 * Get the number of floating online sessions who are currently 
	 * online.
	 * If the same floating user logged in 8 times, 
	 * these 8 user sessions are counted as 8.
	 */
	@Override
	public int getFloatingOnlineSessionCount(Company co, Vector<String> onlineUserIDs,
			HashMap<String, UserBrief> userIDM2UserBrief) {
		// Counts idle-time entries, one per live session, so computeIdleTime must have filled them
		// first. A floating user with three sessions adds 3.
		int result = 0;
		for(String userID : onlineUserIDs) {
			UserBrief ub = userIDM2UserBrief.get(userID);
			if(ub == null) continue;
			
			if(ub.isFloatingUser()) {
				// Only sessions that survived computeIdleTime's expiry pass are counted.
				result += ub.getIdleTimes().size();
			}
		}
		return result;
	}
	
	/**
	 * Get the number of floating users who are currently 
	 * online.
	 * If the same floating user logged in 8 times, 
	 * it is counted once.
	 */
	@Override
	public int getFloatingOnlineCount(Company co, Vector<String> onlineUserIDs,
			HashMap<String, UserBrief> userIDM2UserBrief) {
		// Counts one per floating user, however many sessions that user has.
		int result = 0;
		for(String userID : onlineUserIDs) {
			UserBrief ub = userIDM2UserBrief.get(userID);
			if(ub == null) continue;
			
			if(ub.isFloatingUser()) {
				result++;
			}
		}
		return result;
	}
	
	/**
	 * Retrieve a list of doc_admins from TM System
	 * @return list[User]
	 */
	@Override
	public List<User> loadDocAdmins(Company c){
		// Returns null for a null company. Otherwise every brief whose role string contains
		// "doc_admin" as a substring is loaded as a full user. Errors are printed and the users
		// found so far are returned.
		List<User> result = new ArrayList<User>();
		List userBriefList = null;
		String userRole = null;
		User aUser = null;
		UserBrief aUserBrief = null;
	
		if (c == null)
			return null;

		try {
			userBriefList = this.getUserBriefsByCompanyKey(c.getCompanyKey());
			
			if (userBriefList != null && userBriefList.size() > 0) {
				for (Object object : userBriefList) {
					aUserBrief = (UserBrief)object;
					if (aUserBrief != null) {
						userRole = aUserBrief.getUserRoles();
						// The role string is searched as text, not split into roles.
						if (userRole != null && userRole.contains("doc_admin")) {
							aUser = this.getUserByUserKey(c, aUserBrief.getUserKey());
							if (aUser != null) {
								result.add(aUser);
							}
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	public void pushBackMostRecentBpObjKey(final User user, final int companyKey,
			final BulletinPostBase post) {
		// Runs in its own programmatic transaction so that a failed write can roll back and
		// restore the in-memory key.
		txTemplate.execute(new TransactionCallbackWithoutResult() {
			protected void doInTransactionWithoutResult(TransactionStatus ts) {
				// A null post stores -1.
				int pkey = (post == null? -1 : post.getBpObjKey());
				int prevPostObjKey = -1;
				try {
					// update MostRecentBpObjKey on User object if needed
					if (user.getRecentBpObjKeyList().size() > 0) {
						// Nothing is written when the post is already the most recent one.
						prevPostObjKey = user.getMostRecentBpObjKey();
						if (pkey == prevPostObjKey) {
							return;
						}
					}
					// The key is set in memory first, then the whole recent list is written.
					user.setMostRecentBpObjKey(pkey);
					UserDao.setRecentBpObjKeys(companyKey, user.getUserKey(), user.getRecentBpObjKeys());
				}catch(RuntimeException ex) {
					// On failure the in-memory key goes back to its previous value, which is -1 if
					// the list was empty, and the transaction is marked for rollback.
					user.setMostRecentBpObjKey(prevPostObjKey);
					ts.setRollbackOnly();
				}
			}
		});
	}

 	/**
 	 * The flag is stored as "Y" or "N", and the cached user is dropped so it reloads with the new
 	 * flag.
 	 */
 	@Override
 	@Transactional
	public void updateLoadWelcomePageFlag(int companyKey, int userKey, boolean isLoadWelcomePage) {
 		UserDao.updateLoadWelcomePageFlag(companyKey, userKey, isLoadWelcomePage ? "Y" : "N");
 		removeCachedUser(companyKey, userKey);
 	}

	/**
	 * Returns the supervisors of dep other than userKey. If there are none, the search moves to
	 * the parent and recurses until one is found or the root is reached. A failure to load the
	 * parent is logged, and the list so far is returned.
	 */
	@Override
	public List<User> getClosestSupervisors(Company co, Department dep, int userKey) {
		List<User> result = new ArrayList<User>();
		// A null department gives an empty list; this is also where the recursion stops when a
		// parent cannot be found.
		if(dep == null) return result;
		
		getSupervisors(co, dep, userKey, result);
		
		// The parent key is read before dep is replaced below.
		int depKey = dep.getParentObjKey();
		// If no supervisor is set, look upward in the tree for the closest one.
		if(!dep.isRoot() && result.isEmpty()) {
			try {
				dep = organizationIF.getDepartment(co.getCompanyKey(), depKey);
				result.addAll(getClosestSupervisors(co, dep, userKey));
			}catch(ServerException ex) {
				LOGGER.warn("Get department in getClosestSupervisors failed!", ex);
			}
		}
		return result;
	}
	
	/**
	 * Appends users for both the directed and the externally directed key lists; tokens that fail
	 * to parse are skipped silently.
	 */
	private void getSupervisors(Company co, Department dep, int userKey, List<User> result) {
		
		// Supervisors are looked up through getUserByUserKey, so cached users are reused.
		for(String directedBy : CtuUtil.makeTokens(dep.getDirectedByList(), ",")) {
			try {
				int directedByKey = Integer.parseInt(directedBy);
				//we want to exclude payer/approvee themself if she is a supervisor.
				if(directedByKey == userKey) {
					continue;
				}
				result.add(this.getUserByUserKey(co, directedByKey));
			}catch(Exception ex) {}
		}
		
		for(String extDirectedBy : CtuUtil.makeTokens(dep.getExtDirectedByList(), ",")) {
			try {
				int extDirectedByKey = Integer.parseInt(extDirectedBy);
				//we want to exclude payer/approvee themself if she is a supervisor.
				if(extDirectedByKey == userKey) {
					continue;
				}
				result.add(this.getUserByUserKey(co, extDirectedByKey));
			}catch(Exception ex) {}
		}
	}

    
    /**
     * Loads the user's main-page settings and creates a default row when none exists.
     */
    @Transactional
	private UserMainpageConf createUserMainpageConfIfNotExisted(int companyKey, int userKey) {
    	// A null result from the DAO, not an exception, triggers the creation below.
    	UserMainpageConf mpc = UserDao.loadUserMainpageConf(companyKey, userKey);
    	if(mpc == null) {
    		mpc = UserDao.createUserMainpageConf(companyKey, userKey);
    	}
		return mpc;
	}
    
    /**
     * Any error gives null, so callers cannot tell a missing row from a failed load.
     */
    public UserMainpageConf tryLoadOldUserMainpageConf(int companyKey, int userKey) {
    	try {
    		return UserDao.loadUserMainpageConf(companyKey, userKey);
    	}
    	catch(Exception ex) {
    		return null;
    	}
    }
    
    @Transactional
	public UserMainpageConf getUserMainpageConf(int companyKey, int userKey) {
    	return createUserMainpageConfIfNotExisted(companyKey, userKey);
	}
    
    /**
     * Loads or creates the row, overwrites every setting with the arguments and writes it back.
     */
    @Transactional
	public void updateUserMainpageConf(int companyKey, int userKey,
			int remainingDaysBarChartScale, int remainingDaysBarChartMaxRemainingDays,
			int remainingDaysBarChartMaxDelayDays, int milestonesBarChartScale,
			int milestonesBarChartHowLongBeforeToday, int milestonesBarChartHowLongAfterToday,
			int forumInfoHowLongBeforeToday, String mainpageFieldSetting) {
    	// Creating first means an update never fails for a user who has no row yet.
    	UserMainpageConf mpc = createUserMainpageConfIfNotExisted(companyKey, userKey);
    	mpc.setRemainingDaysScale(remainingDaysBarChartScale);
    	mpc.setRemainingDaysMaxRemainDays(remainingDaysBarChartMaxRemainingDays);
    	mpc.setRemainingDaysMaxDelayDays(remainingDaysBarChartMaxDelayDays);
    	mpc.setMilestonesScale(milestonesBarChartScale);
    	mpc.setMilestonesDaysBeforeToday(milestonesBarChartHowLongBeforeToday);
    	mpc.setMilestonesDaysAfterToday(milestonesBarChartHowLongAfterToday);
    	mpc.setForumInfoDaysBeforeToday(forumInfoHowLongBeforeToday);
    	mpc.setMainpageFieldSetting(mainpageFieldSetting);
        
    	UserDao.updateUserMainpageConf(mpc);
	}
    
	/**
	 * Null input gives an empty map. Null briefs are skipped, and a later duplicate ID replaces an
	 * earlier one.
	 */
	public Map<String, UserBrief> getUserBriefMapByUserID(Collection<UserBrief> allUserBriefList) {
		Map<String, UserBrief> userBriefObjIDMap = new HashMap<String, UserBrief>();
		if(allUserBriefList != null) {
			for(UserBrief userBrief : allUserBriefList) {
				if (userBrief != null)
					userBriefObjIDMap.put(userBrief.getUserID(), userBrief);
			}
		}
		return userBriefObjIDMap;
	}
	
	public Map<String, UserBrief> getUserBriefMapByUserID(int companyKey) {
		return getUserBriefMapByUserID(getUserBriefsByCompanyKey(companyKey));
		
	}
		
	/**
	 * Same as the ID map but keyed by user key.
	 */
	public Map<Integer, UserBrief> getUserBriefMapByUserKey(Collection<UserBrief> allUserBriefList) {
		Map<Integer, UserBrief> userBriefObjKeyMap = new HashMap<Integer, UserBrief>();
		if(allUserBriefList != null) {
			for(UserBrief userBrief : allUserBriefList) {
				if (userBrief != null)
					userBriefObjKeyMap.put(userBrief.getUserKey(), userBrief);
			}
		}
		return userBriefObjKeyMap;
	}
	
	public Map<Integer, UserBrief> getUserBriefMapByUserKey(int companyKey) {
		return getUserBriefMapByUserKey(getUserBriefsByCompanyKey(companyKey));
	}
	
	public String getUserDisplayName(String userName, String userID)
	{
		return User.composeDisplayName(userName, userID);
	}
	
	/**
	 * Virtual groups show their localized name; other groups and unprivileged users show their
	 * plain name; everyone else gets the composed name and ID.
	 */
	public String getUserDisplayName(CtuResourceBundle rb, UserBrief ub){
		if(ub == null) return "";
		if(ub.isGroup()){
			if("all_internal_user_virtual_group".equals(ub.getUserID()))
				return rb.getString("all_internal_user_virtual_group");
			else if("all_external_user_virtual_group".equals(ub.getUserID()))
				return rb.getString("all_external_user_virtual_group");
			else
				return ub.getUserName();
		}
		else if(ub.isUnprivileged()) return ub.getUserName();
		else return getUserDisplayName(ub.getUserName(), ub.getUserID());
	}
	
	/**
	 * Same rules for a project member, using its ID and name.
	 */
	public String getUserDisplayName(CtuResourceBundle rb, ProjMember member) {
		if(member == null) return "";
		if(member.isGroup()) {
			if("all_internal_user_virtual_group".equals(member.getId()))
				return rb.getString("all_internal_user_virtual_group");
			else if("all_external_user_virtual_group".equals(member.getId()))
				return rb.getString("all_external_user_virtual_group");
			else
				return member.getName();
		}
		else return getUserDisplayName(member.getName(), member.getId());
	}
		
	/**
	 * Maps each comma-separated ID to its display name and joins the results with commas. IDs not
	 * in the map pass through unchanged, and a null map returns the input as it is.
	 */
	public String getMultipleUserDisplayName(CtuResourceBundle rb, String userIDs, Map<String, UserBrief> allUserBriefMapByID) {
		if(userIDs == null) return "";
		if(allUserBriefMapByID == null) return userIDs;		
		
		List<String> userIDList = CtuUtil.makeTokens(userIDs, ",");
		List<String> result = new ArrayList<String>();
		for(String userID : userIDList) {
			UserBrief ub = allUserBriefMapByID.get(userID);
			if(ub != null)
				result.add(getUserDisplayName(rb, ub));
			else
				result.add(userID);
		}
		return CtuUtil.joinTokens(result, ",");		
	}
	
	/*
	 * Find the topics, tasks or workflow to-dos of a user
	 **/
	public List<HandoverItem> findWorkItemByUser(Company company, 
			int userKey, int searchObjType, String projObjKeys, CtuDate createdAtFrom, CtuDate createdAtTo,
			CtuDate modifiedAtFrom, CtuDate modifiedAtTo, CtuDate deadlineFrom, CtuDate deadlineTo) throws ServerException {
		
		// Type 2 finds topics, 3 finds tasks and 9 finds workflow to-dos. Any other type leaves
		// the list null, and null is returned. Results are sorted by project name.
		int companyKey = company.getCompanyKey();
		User user = getUserByUserKey(company, userKey);
		List queryList = null;
		if(searchObjType == 2)
			queryList = topicIF.findTopicsByUserKeyAndProjObjKey(companyKey, userKey, projObjKeys, createdAtFrom, createdAtTo, modifiedAtFrom, modifiedAtTo);
		else if(searchObjType == 3)
			queryList = taskIF.findTaskListByUserKeyAndProjObjKey(companyKey, userKey, projObjKeys, createdAtFrom, createdAtTo, modifiedAtFrom, modifiedAtTo, true);
		else if(searchObjType == 9)
			queryList = findWorkflowToDoListByUserKeyAndProjObjKey(company, user, projObjKeys, deadlineFrom, deadlineTo);
		// The user loaded above supplies the resource bundle and the to-do appointment check.
		List resultList = convertToWorkItemTypeList(company, searchObjType, user, queryList);
		if(resultList != null) {
			// Uses String.compareTo, so the order is case-sensitive and a null project name
			// throws.
			Collections.sort(resultList, new Comparator<HandoverItem>() {
				@Override
				public int compare(HandoverItem h1, HandoverItem h2) {
					return h1.getProjName().compareTo(h2.getProjName());
				}
			});
		}
		return resultList;
	}

	
	/**
	 * Removes to-dos of types 1, 4 and 5. It also removes those of closed or terminated projects
	 * unless their type maps to no UDA set (-1), and those whose project has task flow off for
	 * their set. To-dos of projects not in the map are kept.
	 */
	public List<ToDo> findWorkflowToDoListByUserKeyAndProjObjKey(Company company,User user, String projObjKeys,
			CtuDate deadlineFrom, CtuDate deadlineTo) throws ServerException {
		Map<String, ProjectBase>  prjKeyM2PrjBase = knowledgeIF.getProjKeyToProjBaseMap(company);
		List<ToDo> resultList = getToDoList(user, company, projObjKeys,deadlineFrom,deadlineTo);
		Iterator<ToDo> it = resultList.iterator();
		while(it.hasNext()) {
			ToDo toDo = it.next();
			// Removal goes through the iterator, so the list is filtered in place.
			if(toDo.getToDoType() == 4 ||toDo.getToDoType() == 5 
					||toDo.getToDoType() == 1){
				it.remove();
				continue;
			}
			int toDoUdaSet = AppUtil.convertToDoTypeToUdaSet(toDo.getToDoType());
			// Project keys are looked up as strings, for example "42".
			ProjectBase projBase = (ProjectBase)prjKeyM2PrjBase.get(toDo.getProjObjKey() + "");
			if(projBase != null) {
				// A to-do whose type maps to -1 survives a closed project but still meets the
				// task-flow check below.
				if(projBase.isClosedOrTerminated() && toDoUdaSet != -1) {
					it.remove();
					continue;
				}
				if(!projBase.isTaskFlowEnabled(toDoUdaSet))
					it.remove();
			}
		}	
		return resultList;
	}
	
	/**
	 * Builds an extra SQL condition from the project keys and the deadline range, loads the to-dos
	 * the user owns, and drops those not appointed to the user's ID.
	 */
	public List<ToDo> getToDoList(User user, Company company, String projObjKeys, CtuDate deadlineFrom, CtuDate deadlineTo)
	{
		List<ToDo> result = null;
		String formatDateString = this.taskReportIF.getTimeStampFormatString(_app.getDbType());
		StringBuilder sql = new StringBuilder();
		
		if(projObjKeys != null && projObjKeys.trim().length() > 0) {
			// only key digits and separators may reach the SQL text
			String safeProjObjKeys = projObjKeys.replaceAll("[^0-9,\\-]", "");
			// Keys stay comma-separated, for example "3,8", and go into an IN list.
			sql.append(" AND t.proj_obj_key in (").append(safeProjObjKeys).append(") ");
		}
		
		// deadlineFrom and deadlineTo must not be null; an empty date adds no bound.
		if(!deadlineFrom.isEmpty()) {
			// The range covers whole days, from the start of deadlineFrom to the last second of
			// deadlineTo.
			String time = deadlineFrom + " 00:00:00";
		    sql.append(" AND t.deadline >= ");
		    sql.append(dbUtil.genDBTimeStamp(dbUtil.getDBTimeStamp(time, formatDateString)));
		}
		
		if(!deadlineTo.isEmpty()) {
			String time = deadlineTo + " 23:59:59";
		    sql.append(" AND t.deadline <= ");
		    sql.append(dbUtil.genDBTimeStamp(dbUtil.getDBTimeStamp(time, formatDateString)));
		}		
		
		Literal extraCondition = new Literal(sql.toString());

		
		// Ownership is filtered in the query; appointment is checked afterwards in memory.
		result = ToDoDao.findToDosByOwnerKey(company.getCompanyKey(), user.getUserKey(), extraCondition);
		
		if(result != null) {
			// Walks backwards so that removing by index does not skip the next element.
			for(int i = result.size() - 1; i >= 0; i--) {
				ToDo toDo = result.get(i);
				if(!toDo.isAppointedTo(user.getUserID()))
					result.remove(i);
			}
		}		
		return result;
	}
	/**
	 * Turns topics, tasks or to-dos into handover items with project, key, summary, view link,
	 * e-mail link and owner. Null or empty input gives null, and an unknown type gives an empty
	 * list.
	 */
	public List<HandoverItem> convertToWorkItemTypeList(Company company, int objType, User user, List dataList) throws ServerException {

		if(dataList == null || dataList.size() == 0)
			return null;

		List<HandoverItem> resultList = new ArrayList<HandoverItem>();
		
		// The user's bundle localizes the document-base label for to-dos.
		CtuResourceBundle rb  = user.getResourceBundle();
		int projObjKey;
		String projName;
		if(objType == 2) {
			for(Object o : dataList) {
				TopicBase topic = (TopicBase)o;
				projObjKey = topic.getProjObjKey();
				int objKey = topic.getTopicObjKey();
				projName = topic.getProjName();
				String summary = topic.getTopicSummary();
				String location = "view?cmd=view_topic_to_do&level=2&objKey=" + objKey 
								+"&task_key="+objKey+"&uda_set=0&readonly=Y"; 
				String emailLocation = "view?cmd=p_view_topic&objKey=" + objKey;
				User owner = getUserByUserKey(company, topic.getTopicOwnerKey());
				resultList.add(new HandoverItem(projObjKey, objKey, projName, summary, location, emailLocation, owner));
			}
		}
		else if(objType == 3) {
			for(Object o : dataList) {
				TaskBase taskBase = (TaskBase)o;
				projObjKey = taskBase.getProjObjKey();
				int objKey = taskBase.getTaskObjKey();
				projName = taskBase.getProjName();
				// An empty task summary is replaced by the task ID.
				String summary = taskIF.getTaskSummaryByIndexKey(taskBase); 
				if(summary.trim().length() == 0)
					summary = taskBase.getTaskId();
				
				String location = "view?cmd=view_task_to_do&level=3&objKey=" + objKey
							+"&task_key="+objKey+"&uda_set=0&readonly=Y"; 
				String emailLocation = "view?cmd=p_view_task&objKey=" + objKey;
				User owner = getUserByUserKey(company, taskBase.getTaskOwnerKey());
				resultList.add(new HandoverItem(projObjKey, objKey, projName, summary, location, emailLocation, owner));
			}
		}
		else if(objType == 9) {
			for(Object o : dataList) {
				ToDo todo = (ToDo)o;
				projObjKey = todo.getProjObjKey();
				int objKey = todo.getObjKey();
				int todoKey = todo.getToDoKey();
				
				projName = todo.getProjName();
				
				// The cross-project placeholder name is shown as the localized document-base label
				// in italics.
				if(projName.equals("cross_proj_doc_holder")) {
					projName = "<i>" + rb.getString("wm.label.doc_base") + "</i>";
				}
				
				String summary = todo.getSummary();
				int toDoType = todo.getToDoType();
				String location = getTodoViewUrlForHandoverItem(toDoType, objKey, projObjKey);
				
				String emailLocation = getTodoActionUrlForHandoverItem(toDoType, objKey, projObjKey);
				
				// The item records the to-do's key and its original owner rather than the current
				// owner.
				User originOwner = getUserByUserKey(company, todo.getOriginTodoOwnerKey());
				
				resultList.add(new HandoverItem(projObjKey, todoKey, projName, summary, location, emailLocation, originOwner));
			}
		}
		return resultList;
	}
	
	/**
	 * Builds the link for acting on a to-do by its type; types not listed give "".
	 */
	private String getTodoActionUrlForHandoverItem(int toDoType, int objKey,
			int projObjKey) {
		if((1 == toDoType)
						|| (12 == toDoType)
						|| (13 == toDoType)
						|| (14 == toDoType)
						|| (16 == toDoType)
						|| (17 == toDoType))
			return "view?cmd=view_task_to_do&objKey="+objKey+"&proj_obj_key=-1";
		else if(5 == toDoType) 
			return "view?cmd=pd_direct_expand_doc&dkey="+objKey+"&proj_obj_key=-1&directExpand=true";
		else if(6 == toDoType) 
			return "view?cmd=view_topic_to_do&objKey="+objKey+"&proj_obj_key=-1";
		else if(7 == toDoType) 
			return "view?cmd=update_project_to_do&objKey="+objKey+"&proj_obj_key=-1";
		else if(8 == toDoType) 
			return "view?cmd=update_schedule_to_do&objKey="+objKey+"&pKey="+projObjKey+"&proj_obj_key=-1";
		else if(9 == toDoType) 
			return "view?cmd=p_edit_gantt_task_baseline&objKey="+objKey+"&pKey="+projObjKey+"&proj_obj_key=-1";
		else if(10 == toDoType) 
			return "view?cmd=update_schedule_progress_to_do&objKey="+objKey+"&pKey="+projObjKey+"&proj_obj_key=-1";
		else if(18 == toDoType) 
			return "view?cmd=mars_edit_issue_todo&objKey="+objKey+"&pKey="+projObjKey+"&proj_obj_key=-1";
		else if(23 == toDoType) 
			return "view?cmd=mars_edit_action_todo&objKey="+objKey+"&pKey="+projObjKey+"&proj_obj_key=-1";
		else if(27 == toDoType || 28 == toDoType) 
			return "view?cmd=update_doc_delivery_to_do&objKey="+objKey;
		
		return "";
	}

	/**
	 * Builds the read-only view link by type. Most carry "&readonly", while types 18, 23, 27 and
	 * 28 use separate view commands instead. Unlisted types give "".
	 */
	private String getTodoViewUrlForHandoverItem(int toDoType, int objKey,
			int projObjKey) {
		if((1 == toDoType)
				|| (12 == toDoType)
				|| (13 == toDoType)
				|| (14 == toDoType)
				|| (16 == toDoType)
				|| (17 == toDoType))
			return "view?cmd=view_task_to_do&objKey="+objKey+"&proj_obj_key=-1&readonly";
		else if(5 == toDoType) 
			return "view?cmd=pd_direct_expand_doc&dkey="+objKey+"&proj_obj_key=-1&directExpand=true&readonly";
		else if(6 == toDoType) 
			return "view?cmd=view_topic_to_do&objKey="+objKey+"&proj_obj_key=-1&readonly";
		else if(7 == toDoType) 
			return "view?cmd=update_project_to_do&objKey="+objKey+"&proj_obj_key=-1&readonly";
		else if(8 == toDoType) 
			return "view?cmd=update_schedule_to_do&objKey="+objKey+"&pKey="+projObjKey+"&proj_obj_key=-1&readonly";
		else if(9 == toDoType) 
			return "view?cmd=p_edit_gantt_task_baseline&objKey="+objKey+"&pKey="+projObjKey+"&proj_obj_key=-1&readonly";
		else if(10 == toDoType) 
			return "view?cmd=update_schedule_progress_to_do&objKey="+objKey+"&pKey="+projObjKey+"&proj_obj_key=-1&readonly";
		else if(18 == toDoType) 
			return "view?cmd=mars_view_issue_detail&objKey="+objKey;
		else if(23 == toDoType) 
			return "view?cmd=mars_action_overview_for_todo&objKey="+objKey;
		else if(27 == toDoType || 28 == toDoType) 
			return "view?cmd=p_view_doc_delivery&doc_delivery_key="+ objKey +"&proj_obj_key=" + projObjKey;
		return "";
	}


	@Transactional
	private void createHandoverOwnerLog(Company comp, User user,
			Map logMap,
			Map issueLogMap,
			List<Integer> issueLogModLogKeys) {
	}

	/**
	 * Each entry is "projObjKey,userKey"; for example "42,7" adds user 7 to project 42. A
	 * malformed entry throws.
	 */
	@Transactional
	private void addProjMembersForHandover(Company comp, User user, Set<String> projMemberList) throws ServerException {
		for(String pi : projMemberList){
			// Entries come from getNeedAddProjMembersForHandover, which builds this format.
			String[] s1 = pi.split(",");
			int projObjKey = Integer.parseInt(s1[0]);
			int userKey = Integer.parseInt(s1[1]);
			projectIF.createProjMemberForHandover(comp, user, userKey, projObjKey);
		}
	}
	
	@Transactional
	private void addCreateProjMemberModLogForHandover(Company comp, User user, int userKey, int projObjKey){
		projectIF.createProjMemberModLogForHandover(comp, user, userKey, projObjKey);
	}
	
	
	/**
	 * For each receiving user, collects the projects of their items that they are not yet a member
	 * of. Super users are skipped, and each project is checked once per user.
	 */
	private void getNeedAddProjMembersForHandover(Map<Integer, List<HandoverItem>> data, Company comp, Set<String> projMemberList) throws ServerException {
		for(Integer outUserKey : data.keySet()){
			User u = getUserByUserKey(comp, outUserKey);
			// 超级用户不需要自动加入项目团队
			if(u.hasRole("super_user")) continue;
			List<HandoverItem> itemList = data.get(outUserKey);
			// Holds the project keys already decided for this receiver, so each team is checked
			// once.
			List projIsAdded = new ArrayList();
			for(HandoverItem item : itemList){
				int projObjKey = item.getProjObjKey();
				if (projIsAdded.contains(projObjKey))
					continue;
				else{
					// 已经是项目成员的不再加入到项目中
					if (this.projectIF.getProjTeam(comp, projObjKey).containsUser(outUserKey))
						projIsAdded.add(projObjKey);
					else{
						// The Set passed in removes duplicates across receivers.
						projMemberList.add(projObjKey+","+outUserKey);
						projIsAdded.add(projObjKey);
					}
				}
			}
		}
	}
	
    /**
     * Reads the user's valid-until day and returns null when none is set. Otherwise the day is
     * moved back seven days, and an alarm is built only when today.isOlder of that day holds; the
     * alarm carries the day as YYYYMMDD.
     */
    @Override
    public Alarm computeAlarm(Company company, User user) {
        CtuDate validDate = user.getValidDurationDay();
        if (validDate != null && !validDate.isEmpty()) {
            CtuDate today = new CtuDate();
            today.setToToday(company.getTimeZone());
            // addDays changes validDate itself, so the alarm and the log show the shifted day.
            validDate.addDays(-7);
            if (!today.isOlder(validDate)) {
                LOGGER.info("UserIF computeAlarm return null! userKey: " + user.getUserKey() + "today: " + today + ", validDate: " + validDate);
                return null;
            }
            return new Alarm(company.getCompanyKey(), 8, user.getUserKey(), 0, 0, company.getCompanyId(), company.getDomainId(), validDate.getYYYYMMDD(), 105, 0);
        } else {
            return null;
        }
    }

    /**
     * Keeps the first brief for each user key, in input order.
     */
    @Override
    public List<UserBrief> removeDuplicateUserBrief(List<UserBrief> userBriefsList) {
        List hasUserObjKey = new ArrayList();

        List result = null;
        result = new ArrayList();
        for (UserBrief ub : userBriefsList) {
            // Keys are compared as strings, for example "345".
            if (!hasUserObjKey.contains("" + ub.getUserKey())) {
                result.add(ub);
                hasUserObjKey.add("" + ub.getUserKey());
            }
        }

        return result;
    }

    /**
     * @param company
     * 				 -- Company vo
     * @param user
     *             -- User vo
     * @param cont
     * 			   -- WebContext vo
     * @param vs
     * 			   -- VirtualSession vo
     * @return DocServer-- doc server vo.
     * @throws ServerException
     */
    @Override
    public DocServer getDownloadDefaultDocServer(Company company, User user, WebContext cont, VirtualSession vs) throws ServerException {
	    // Looks for an active document server in this order: the one chosen in the session, the
	    // user's own, each organization of the user's chain from last to first, then the root
	    // organization. Returns null when none is active.
	    OBSRoot obs = this.resourceIF.getOBSTree(company.getCompanyKey(), user.getOrgType());
	    Organization rootOrg = this.resourceIF.getOrganizationRoot(company.getCompanyKey(), user.getOrgType());
	    DocServer docServer = null;
    	String userDocServerId = user.getDocServerId();
    	
    	// A non-empty session choice overrides the user's stored server.
    	if(vs != null && cont != null){
	    	String tempUserDocServerId = (String) vs.getAttribute(cont, company.getDomainId(), "doc_server_id");
	    	if(tempUserDocServerId != null && tempUserDocServerId.length() > 0){
	    		userDocServerId = tempUserDocServerId;
	    	}
    	}
    
    	docServer = this.docIF.loadActiveDocServerByServerId(company, userDocServerId);
		if (docServer == null) {
			// The chain is only walked when neither the session nor the user names an active
			// server.
			List tl = obs.getTreeNodeChain(user.getOrgKey());
		
			// The first organization in this order with an active server wins.
			for (int i = tl.size() - 1; i >= 0; i--) {
				Organization org = (Organization) ((TreeNode) tl.get(i)).getValue();
				docServer = this.docIF.loadActiveDocServerByServerId(company, org.getOrgBase().getDocServerId());
				if (docServer != null) {
					break;
				}
			}
		}
	
		// The root organization is the last resort, used only when the chain gave nothing.
		if ((docServer == null) && (rootOrg != null)) {
		    docServer = this.docIF.loadActiveDocServerByServerId(company, rootOrg.getOrgBase().getDocServerId());
		}
		
	    return docServer;
	}
    
    /**
     * 功能:用户修改日志.
     * 
     * @param comp
     *             -- Company类型
     * @param rb
     *            --CtuResourceBundle类型
     * @param oldUser
     *            --SimpleUser类型
     * @param userBia
     *            --UserBia类型
     * @return 用户修改日志
     * @throws ServerException
     */
    @Override
    public String generateUserChangeLog(Company comp, CtuResourceBundle rb,
			SimpleUser oldUser, UserBia userBia) throws ServerException {
		// Compares the passed old user with the same key looked up again, field by field over a
		// type-specific index range, and writes one change line per difference. Passwords are not
		// logged: a change adds a line whose old and new values are both the masked label.
		StringBuilder log = new StringBuilder();

		// 密码
		String oldPassword = "";
		String newPassword = "";

		// Vendor and customer types are tested first; any other User falls to the last branch.
		if (oldUser instanceof VendorUser) {
			VendorUser newUser = this.getVendorUserByUserKey(comp,
					oldUser.getUserKey());

			// Only the passwords are compared, never written into the log.
			oldPassword = ((VendorUser) oldUser).getPassword();
			newPassword = newUser.getPassword();

			// 用户数据
			for (int i = 5200; i < 5243; i++) {
				// 数据ID
				if (!((VendorUser) oldUser).getBiaValue(i).equals(
						newUser.getBiaValue(i))) {
					String oldValue = ((VendorUser) oldUser).getBiaValue(i);
					String newValue = newUser.getBiaValue(i);

					// 性别
					if (i == 5223) {
						oldValue = convertSexString(rb, oldValue);
						newValue = convertSexString(rb, newValue);
					}
					// 供应商类型
					else if (i == 5235) {
						oldValue = convertVendorUserTypeString(rb, oldValue);
						newValue = convertVendorUserTypeString(rb, newValue);
					}
					// 职位级别
					else if (i == 5212) {
						oldValue = convertClassLevelString(rb, oldValue);
						newValue = convertClassLevelString(rb, newValue);
					}

					// Label keys are built from the index, for example
					// "wm.label.vendor_employee_ref_no_5212".
					LogUtil.makeChangeLog(log, rb.getString("wm.label.vendor_employee_ref_no_"
							+ i), oldValue, newValue, rb, true);
				}
			}
		} else if (oldUser instanceof CustomerUser) {
			CustomerUser newUser = this.getCustomerUserByUserKey(comp,
					oldUser.getUserKey());

			oldPassword = ((CustomerUser) oldUser).getPassword();
			newPassword = newUser.getPassword();

			// 用户数据
			for (int i = 5300; i < 5343; i++) {
				if (!((CustomerUser) oldUser).getBiaValue(i).equals(
						newUser.getBiaValue(i))) {
					String oldValue = ((CustomerUser) oldUser).getBiaValue(i);
					String newValue = newUser.getBiaValue(i);

					// 性别
					if (i == 5323) {
						oldValue = convertSexString(rb, oldValue);
						newValue = convertSexString(rb, newValue);
					}
					// 职位级别
					else if (i == 5312) {
						oldValue = convertClassLevelString(rb, oldValue);
						newValue = convertClassLevelString(rb, newValue);
					}

					LogUtil.makeChangeLog(log, rb
							.getString("wm.label.customer_employee_ref_no_"
									+ i), oldValue, newValue, rb, true);
				}
			}
		} else if (oldUser instanceof User) {
			User newUser = this.getUserByUserKey(comp, oldUser.getUserKey());

			oldPassword = ((User) oldUser).getPassword();
			newPassword = newUser.getPassword();

			// 用户数据
			for (int i = 5100; i < 5132; i++) {
				if (!((User) oldUser).getBiaValue(i).equals(
						newUser.getBiaValue(i))) {
					String oldValue = ((User) oldUser).getBiaValue(i);
					String newValue = newUser.getBiaValue(i);

					// 性别
					if (i == 5121) {
						oldValue = convertSexString(rb, oldValue);
						newValue = convertSexString(rb, newValue);
					}

					LogUtil.makeChangeLog(log, rb.getString("wm.label.employee_ref_no_"
							+ i), oldValue, newValue, rb, true);
				}
			}
		}
		// 密码：日志中不记录密码本身
		if (!oldPassword.equals(newPassword)) {
			LogUtil.makeChangeLog(log, rb.getString("wm.label.password"),
					rb.getString("wm.label.human.resource.secret.bia"), rb.getString("wm.label.human.resource.secret.bia"),
					rb, true);
		}

		return log.toString();
	}

    /**
	 * 功能:性别字符串转换.
	 * 
	 * @param rb
	 * @param sex
	 * 			-- 性别
	 * @return 性别字符串
	 */
	private String convertSexString(CtuResourceBundle rb, String sex) {
		// Values other than "F" and "M" give "".
		if (sex.equals("F")) { // 女
			return rb.getString("wm.label.human.sex.female");
		} else if (sex.equals("M")) { // 男
			return rb.getString("wm.label.human.sex.male");
		}
		return "";
	}

	/**
	 * 功能:供应商类型字符串转换.
	 * 
	 * @param rb
	 * @param type
	 * 			-- 供应商类型
	 * @return 供应商类型字符串
	 */
	private String convertVendorUserTypeString(CtuResourceBundle rb, String type) {
		// Only "0" to "3" have labels; anything else gives "".
		if (type.equals(String
				.valueOf(0)))
		{
			return rb
					.getString("wm.label.vendor_employee_type.0");
		} else if (type.equals(String
				.valueOf(1))) {
			return rb
					.getString("wm.label.vendor_employee_type.1");
		} else if (type.equals(String
				.valueOf(2))) {
			return rb
					.getString("wm.label.vendor_employee_type.2");
		} else if (type.equals(String
				.valueOf(3))) {
			return rb
					.getString("wm.label.vendor_employee_type.3");
		}
		return "";
	}

	/**
	 * 功能:职位级别字符串转换.
	 * 
	 * @param rb
	 * @param classLevel
	 * 		--职位级别
	 * @return 职位级别字符串
	 */
	private String convertClassLevelString(CtuResourceBundle rb,
			String classLevel) {
		// Only "1000", "2000" and "3000" have labels; anything else gives "".
		if (classLevel
				.equals(String.valueOf(1000))) {
			return rb.getString("wm.label.user_class_level.1000");
		} else if (classLevel
				.equals(String.valueOf(2000))) {
			return rb.getString("wm.label.user_class_level.2000");
		} else if (classLevel
				.equals(String.valueOf(3000))) {
			return rb.getString("wm.label.user_class_level.3000");
		}
		return "";
	}

	/**
     * 功能:批量用户修改日志.
     * 
     * @param comp
     * 			--Company vo
     * @param rb
     * 			--CtuResourceBundle 
     * @param oldUsers
     * 			--旧的用户列表
     * @param userBia
     * 			--UserBia vo
     * @return oldusers 用户
     * @throws ServerException
     */
    @Override
    public Map<SimpleUser, String> generateBatchUserChangeLog(Company comp, CtuResourceBundle rb, List<? extends SimpleUser> oldUsers, UserBia userBia) throws ServerException {
        // Only User instances are logged, and users whose log is blank are left out of the map.
        Map<SimpleUser, String> result = new HashMap();
        for (SimpleUser oldUser : oldUsers) {
            String log = "";
            // Users are map keys, so the map relies on how SimpleUser defines equality.
            if (oldUser instanceof User) {
                log = generateUserChangeLog(comp, rb, oldUser, userBia);
            }
            if (!log.trim().isEmpty())
                result.put(oldUser, log);
        }
        return result;
    }

    @Override
	public void createUserFulltextSearchIndex(Company company, int userKey) throws ServerException {
    	// Loaded straight from UserDao to read the org type. Vendors and customers are then
    	// indexed from their own records, and everyone else from this row.
    	User u = UserDao.loadUserByUserKey(company.getCompanyKey(), userKey);
    	
    	// 组织类型 1：供应商，2：客户
    	if(u.getOrgType() == 1){
    		VendorUser vu =  this.getVendorUserByUserKey(company, userKey);
    		this.searchIF.createSearchIndex(company, 23, vu, 0,0);
    	}else if(u.getOrgType() == 2){
    		CustomerUser cu = this.getCustomerUserByUserKey(company, userKey);
    		this.searchIF.createSearchIndex(company, 23, cu, 0,0);
    	}else{
    		this.searchIF.createSearchIndex(company, 23, u , 0,0);
    	}
	}
	
    // 获取某个组织下的所有上级领导
	public List<String> getImmediateSupervisor(com.fenmetia.tm.data.Company comp, Department dep, User user) {
		// Walks up from dep until a department has a non-empty directed or externally directed
		// list and the user is not among its directed keys, or until the org with key 0 is passed.
		// The result holds the raw list strings, for example ["12,15"], not single keys.
		boolean isGetSupervisor = false;

		Department searchDep = dep;
		List immediateSupervisor = new ArrayList();
		int companyKey = comp.getCompanyKey();
		int userKey;
		int parentKey = 0;

		while (!isGetSupervisor) {
			// Both lists of one department may be added, so the result can hold two strings.
			if (searchDep.getDirectedByList() != null && !"".equals(searchDep.getDirectedByList())) {
				immediateSupervisor.add(searchDep.getDirectedByList());
				isGetSupervisor = true;
			}
			if (searchDep.getExtDirectedByList() != null && !"".equals(searchDep.getExtDirectedByList())) {
				immediateSupervisor.add(searchDep.getExtDirectedByList());
				isGetSupervisor = true;
			}
			// If the user is one of the directed keys, the found lists are dropped and the search
			// continues at the parent. Only the directed list is checked for this.
			if (isGetSupervisor) {
				for (String userKeyStr : searchDep.listDirectedByList()) {
					userKey = Integer.parseInt(userKeyStr);
					if (user.getUserKey() == userKey) {
						immediateSupervisor.clear();
						isGetSupervisor = false;
					}
				}
			}
			// Key 0 ends the loop; if the user directs every department up to there, the result is
			// empty.
			if (searchDep.getObjKey() == 0) {
				isGetSupervisor = true;
			} else {
				parentKey = searchDep.getParentObjKey();
				// Parents are read from the database, not from the cached tree.
				searchDep = OrganizationDao.loadDepartment(companyKey, parentKey);
			}
		}
		return immediateSupervisor;
	}
	
	@Override
	public boolean isDashboardAdmin(User user) {
		return user.isAdmin() || user.isSuperUser() || user.hasRole("dashboard_admin");
	}

	/**
	 * The legacy dashboard is open to org supervisors in companies with the module. The newer one
	 * is open to dashboard admins and to users with at least one dashboard authorization row.
	 */
	@Override
	public boolean canUseDashboard(Company company, User user) {
		// Which rule applies is an application setting, not a company setting.
		if (_app.isDashboardLegacyVer())
			return company.hasDashboardModule() && user.isOrgSupervisor();
		else
			return company.hasDashboardModule()
					&& (isDashboardAdmin(user) || UserDao.howManyEDashboardAuthByUser(company.getCompanyKey(), user.getUserKey()) > 0);
	}

	/**
	 * Makes the dashboard admin row match isDashboardAdmin: a row is created when the user is an
	 * admin but has none, and removed in the opposite case. Nothing happens without the module or
	 * on the legacy dashboard.
	 */
	@Override
	public void syncDashboardAdminAuth(Company company, User user) {
		if (!company.hasDashboardModule() || _app.isDashboardLegacyVer())
			return;
		// The check and the write happen under one lock, so two calls for the same user cannot
		// both create a row.
		synchronized (syncDashboardAdminAuthLock) {
			boolean isAdminAtEzteamwork = isDashboardAdmin(user);
			boolean isAdminAtEDashboard = UserDao.howManyEDashboardAdminAuthByUser(company.getCompanyKey(), user.getUserKey()) > 0;
			// Already in agreement: nothing to write.
			if (isAdminAtEzteamwork == isAdminAtEDashboard)
				return;
			if (isAdminAtEzteamwork)
				UserDao.createEDashboardAdminAuthByUser(company.getCompanyKey(), user.getUserKey());
			else
				UserDao.removeEDashboardAdminAuthByUser(company.getCompanyKey(), user.getUserKey());
		}
	}
	
	/**
	 * @param company
	 * 				-- Company类型
	 * @param userKey
	 * 				-- 用户Key
	 * @return UserName -- 用户名
	 * @throws ServerException
	 */
	@Override
	public String getUserNameByUserKey(Company company, int userKey) throws ServerException {
		// The format is "name (id)", for example "Amy Lee (amy)"; the result is "" when the user
		// is unknown.
		String userDisplayName = "";
		User user = getUserByUserKey(company, userKey);
		if (user != null)
			userDisplayName = String.format("%s (%s)", user.getUserName(), user.getUserID());

		return userDisplayName;
	}
	
	/*
	 * 创建用户首页设置数据 
	 */
	@Transactional
	private UserHomepageConf createUserHomepageConf(int companyKey, int userKey) {
		return UserDao.createUserHomepageConf(companyKey, userKey);
	}
	
	/*
	 * 根据companyKey、userKey更新用户Page页面布局设置 
	 */
	@Override
	@Transactional
	public void updateUserHomepageConf(int companyKey, int userKey, String phc) {
		UserDao.updateUserHomepageConf(companyKey, userKey, phc);
	}


	@Transactional
	@Override
	public List<UserMiniBean> getUserNameAndUserIdByCompanyKey(int companyKey) {
		return UserDao.getUserNameAndUserIdByCompanyKey(companyKey);
	}

	@Override
	public List<UserMiniBean> getAdminUsers(int companyKey) {
		return UserDao.getAdminUsers(companyKey);
	}

	/**
	 * Orders org supervisors first, then supervisors of an external org equal to their own org
	 * key, then by sequence number ascending, then by user ID. Example: two non-supervisors with
	 * seqNO 3 and 1 sort as 1 then 3, and equal sequence numbers fall back to ID order.
	 */
	@Override
	public Comparator<UserBrief> getDefaultUserComparator() {
		return (u1, u2) -> {
			int a, b;

			// 0 sorts before 1, so true comes first.
			a = u1.isOrgSupervisor() ? 0 : 1;
			b = u2.isOrgSupervisor() ? 0 : 1;
			if (a != b)
				return Integer.compare(a, b);

			a = u1.isExtSupervisor(u1.getOrgKey()) ? 0 : 1;
			b = u2.isExtSupervisor(u2.getOrgKey()) ? 0 : 1;
			if (a != b)
				return Integer.compare(a, b);

			a = u1.getSeqNO();
			b = u2.getSeqNO();
			if (a != b)
				return Integer.compare(a, b);

			// A case-sensitive String comparison is the final tie-break.
			return u1.getUserID().compareTo(u2.getUserID());
		};
	}

	@Override
	public User getUserByUserIDInWSTeam(int companyKey, String userID, int worksheetObjKey) {
		return UserDao.getUserByUserIDInWSTeam(companyKey, userID, worksheetObjKey);
	}

	@Override
	public User getUserByUserKeyInWSTeam(int companyKey, int userKey, int worksheetObjKey) {
		return UserDao.getUserByUserKeyInWSTeam(companyKey, userKey, worksheetObjKey);
	}

	@Override
	public List<Map<String, String>> getUserGroupInWSTeam(int companyKey, int worksheetObjKey) {
		return UserDao.getUserGroupInWSTeam(companyKey, worksheetObjKey);
	}

	@Override
	public UserGroup getUserGroupByGroupNameInWSTeam(int companyKey, String groupID, int worksheetObjKey) {
		return UserDao.getUserGroupByGroupNameInWSTeam(companyKey, groupID, worksheetObjKey);
	}

	@Override
	public UserGroup getUserGroupByGroupKeyInWSTeam(int companyKey, int groupKey, int worksheetObjKey) {
		return UserDao.getUserGroupByGroupKeyInWSTeam(companyKey, groupKey, worksheetObjKey);
	}

	@Override
	public List<User> findCompanyInternalUsers(int companyKey, String designClause) {
		return UserDao.findCompanyInternalUsers(companyKey, designClause);
	}

	@Override
	public List<User> findCompanyExternalUsers(int companyKey, String designClause) {
		return UserDao.findCompanyExternalUsers(companyKey, designClause);
	}

	@Override
	public List<PushNotificationToken> findAllPushNotificationTokensForUser(int userKey, String packageName) {
		return UserDao.findAllPushNotificationTokensForUser(userKey, packageName);
	}

	@Override
	public void savePushNotificationToken(PushNotificationToken token) {
		UserDao.savePushNotificationToken(token);
	}

	@Override
	public void updateSendResponseCount(String token, boolean success) {
		UserDao.updateSendResponseCount(token, success);
	}

	@Override
	public void deletePushNotificationToken(PushNotificationToken token) {
		UserDao.deletePushNotificationToken(token);
	}

	@Override
	public List<String> findAllUserEmails(int companyKey, Set<Integer> notifList) {
		return UserDao.findAllUserEmails(companyKey, notifList);
	}

	@Override
	public String getUmSignatureFile(Company company, int un, int ln) {
		String dot = ".";
		// Files are named "<imgdir>/<un>_<ln>"; for un 3 and ln 1 the base is ".../3_1".
		String sFile = companyIF.getCompanyImgDir(company) + "/" + un + "_" + ln;

		// The first extension with an existing file wins; a file without an extension is the
		// fallback, and "" means there is no signature file.
		Optional<String> firstMatchFile = knownImageExtensions.stream()
				.filter(ext -> new File(sFile + dot + ext).isFile()).findFirst();
		// Only regular files count, so a directory with the same name is ignored.
		return firstMatchFile.map(ext -> sFile + dot + ext).orElseGet(() -> {
			File file = new File(sFile);
			return file.isFile() ? sFile : "";
		});
	}

	@Override
	public void deletePreviousUmSignatureFile(Company company, int un, int ln) {
		String previousFileStr = getUmSignatureFile(company, un, ln);

		// Removes the current signature file. Its hash log row goes only when no file with the
		// same SHA-1 is found under the grandparent directory. An IO error while hashing is logged
		// and rethrown unchecked.
		if (!previousFileStr.isBlank()) {
			File previousFile = new File(previousFileStr);
			if (previousFile.isFile()) {
				try {
					// Calculate the hash value for this file
					String previousFileNameHash = FileUtil.calculateSHA1(previousFile);
					// The search starts two levels above the file, so it spans sibling directories
					// too.
					boolean hashExit = FileUtil.searchFiles(previousFile.getParentFile().getParent(),
							previousFileNameHash);
					// Delete "signature_file_log" (only if the file is not used by others)
					if (!hashExit)
						deleteSignatureFileLog(company.getCompanyKey(), un, previousFileNameHash);
					// delete previous sign file
					if (previousFile.delete()) {
						LOGGER.debug("previous signature file deleted successfully");
					} else {
						LOGGER.error("unable to delete previous signature file");
					}
				} catch (IOException e) {
					// Handle any IO errors that may occur
					LOGGER.error("Failed to calculate SHA-1 hash", e);
					// The exception is wrapped because this method declares no checked exceptions.
					throw new RuntimeException(e);
				}
			}
		}
	}

	/**
	 * Deletes the old file first, then moves the upload to "<un>_<ln>.<ext>" when it has content,
	 * a name, and either an image extension or none at all. Unsupported extensions are logged and
	 * nothing is stored. No hash log row is written here.
	 */
	@Override
	public void setUmSignatureFile(Company company, int un, int ln, UploadedFile file) {

		// delete previous sign file
		deletePreviousUmSignatureFile(company, un, ln);

		// An upload with no file, a blank name or zero size stores nothing, though the old file is
		// already gone.
		if ((file.getFile() != null) && !file.getOriginalFileName().isBlank() && (file.getFileSize() > 0)) {
			int dotIndex = file.getOriginalFileName().lastIndexOf(".");
			// The extension is the text after the last dot, kept as given; "sig.PNG" gives "PNG",
			// which passes the case-insensitive check.
			String extension = dotIndex >= 0 ? file.getOriginalFileName().substring(dotIndex + 1) : "";
			// A name without an extension passes and is stored without one.
			if (!extension.isEmpty() && knownImageExtensions.stream().noneMatch(extension::equalsIgnoreCase)) {
				LOGGER.error("Unsupported file extension: {}", extension);
			} else {
				// The stored name keeps the extension's original case.
				String fileExtension = extension.isEmpty() ? "" : "." + extension;
				String sFile = companyIF.getCompanyImgDir(company) + "/" + un + "_" + ln + fileExtension;

				File newFile = new File(sFile);
				// renameTo moves the temporary file; a failure is only logged.
				if (file.getFile().renameTo(newFile)) {
					LOGGER.debug("move file to folder successfully");
				} else {
					LOGGER.error("unable to move file to folder");
				}
			}

		}
	}

	/**
	 * Converts the given file to PNG at its original size, saves it as "<un>_<ln>.png" and logs
	 * its hash. The old file is deleted first, even if the new one is then rejected.
	 */
	@Override
	public void setUmSignatureFile(Company company, int un, int ln, File file, String extension) {

		// delete previous sign file
		deletePreviousUmSignatureFile(company, un, ln);

		// A null, unnamed or missing file stores nothing.
		if ((file != null) && !file.getName().isBlank() && file.isFile()) {
			// A blank extension stores nothing.
			if (!extension.isBlank()) {
				// Create new filename (always use .png extension for conversion)
				String sFile = companyIF.getCompanyImgDir(company) + "/" + un + "_" + ln + ".png";
				// Whatever the input format, the stored file always ends in .png, so
				// getUmSignatureFile finds it first.
				File newFile = new File(sFile);

				// Define valid image extensions
				Set<String> validImageExtensions = Set.of("jpg", "jpeg", "png", "tif", "bmp", "gif", "webp");

				// Check if extension is valid image type
				if (validImageExtensions.contains(extension.trim().toLowerCase())) {
					try {
						// Use Thumbnailator to convert image to PNG format
						Thumbnails.of(file).scale(1.0) // Keep original size
								.outputFormat("png").toFile(newFile);

						// calc hash value
						String hash = FileUtil.calculateSHA1(newFile);
						// The hash is computed from the written PNG, so
						// deletePreviousUmSignatureFile can later find the matching log row.
						createSignatureFileLog(company.getCompanyKey(), un, hash);
						LOGGER.debug("Image file converted and saved successfully to: {}", newFile.getAbsolutePath());

					} catch (IOException e) {
						LOGGER.error("Error occurred while converting image file: {}", file.getName(), e);
					}
				} else {
					LOGGER.error("Unsupported file extension: {}", extension);
				}
			}
		}
	}

	@Override
	public void deletePushNotificationByUserKey(int userKey) {
		UserDao.deletePushNotificationByUserKey(userKey);
	}

	@Override
	public void createSignatureFileLog(int companyKey, int userKey, String hash) {
		UserDao.createSignatureFileLog(companyKey, userKey, hash);
	}

	@Override
	public void deleteSignatureFileLog(int companyKey, int userKey, String hash) {
		UserDao.deleteSignatureFileLog(companyKey, userKey, hash);
	}

	@Override
	public JSONArray parseCounterSignUserJson(int companyKey, List<Integer> counterSignExecutorList) {
		return UserDao.parseCounterSignUserMap(companyKey, counterSignExecutorList);
	}

	/**
	 * Mode 5 clears every module and module-license flag. The company is not used for that mode,
	 * so null is passed. The user license becomes "F".
	 */
	@Override
	public void resetUserLicenseAndModule(int companyKey, int userKey) {
		// Fourteen "N" values joined with commas become the stored module setting.
		String[] moduleSetting = genUserModuleSetting(5, null);

		// Set the default license type to "F"
		char license_type = 'F';

		// License and module setting are written in one DAO call.
		UserDao.setUserLicenseAndModule(companyKey, userKey, String.valueOf(license_type),
				String.join(",", moduleSetting));
	}

	/**
	 * Builds fourteen flags in module and license pairs. Mode 1 sets all modules "Y" and licenses
	 * "N", mode 2 the reverse, modes 3 and 4 the same limited to modules the company has, and mode
	 * 5 all "N". An unknown mode leaves every slot "". company may be null only for modes that do
	 * not read it.
	 */
	@Override
	public String[] genUserModuleSetting(int modelType, Company company) {
		boolean basedOnCompany = false;
		String moduleMode = "";
		String licenseType = "";

		// Even indexes hold the module flags, odd indexes the license flags
		String[] moduleSettings = new String[14];

		// Only modes 3 and 4 read the company.
		switch (modelType) {
		// There is no break: mode 3 sets the company flag and falls into mode 1, and mode 4 does
		// the same into mode 2.
		case 3:
			basedOnCompany = true;
		case 1: // Set all module flags to "Y" and license flags to "N"
			moduleMode = "Y";
			licenseType = "N";
			break;
		case 4:
			basedOnCompany = true;
		case 2: // Set all module flags to "N" and license flags to "Y"
			moduleMode = "N";
			licenseType = "Y";
			break;
		case 5: // Set all module flags to "N" and license flags to "N"
			moduleMode = "N";
			licenseType = "N";
			break;
		default:
			break;
		}
		// Cases 3 and 4 only enable the modules the company has
		moduleSettings[0] = basedOnCompany ? (company.hasPMModule() ? moduleMode : "N") : moduleMode; // pMode
		// Example: mode 3 for a company without the WM module gives "N" in slots 2 and 3, while
		// the other pairs are "Y" and "N".
		moduleSettings[2] = basedOnCompany ? (company.hasWMModule() ? moduleMode : "N") : moduleMode; // wMode
		moduleSettings[4] = basedOnCompany ? (company.hasDMModule() ? moduleMode : "N") : moduleMode; // rMode
		moduleSettings[6] = basedOnCompany ? (company.hasAMModule() ? moduleMode : "N") : moduleMode; // aMode
		moduleSettings[8] = basedOnCompany ? (company.hasDocExchangeModule() ? moduleMode : "N") : moduleMode; // exMode
		moduleSettings[10] = basedOnCompany ? (company.hasAttendanceModule() ? moduleMode : "N") : moduleMode; // dkMode
		moduleSettings[12] = basedOnCompany ? (company.hasMeetingModule() ? moduleMode : "N") : moduleMode; // mnMode

		// License slots follow the same company gating as the module slots.
		moduleSettings[1] = basedOnCompany ? (company.hasPMModule() ? licenseType : "N") : licenseType; // pLc
		moduleSettings[3] = basedOnCompany ? (company.hasWMModule() ? licenseType : "N") : licenseType; // wLc
		moduleSettings[5] = basedOnCompany ? (company.hasDMModule() ? licenseType : "N") : licenseType; // rLc
		moduleSettings[7] = basedOnCompany ? (company.hasAMModule() ? licenseType : "N") : licenseType; // aLc
		moduleSettings[9] = basedOnCompany ? (company.hasDocExchangeModule() ? licenseType : "N") : licenseType; // exLc
		moduleSettings[11] = basedOnCompany ? (company.hasAttendanceModule() ? licenseType : "N") : licenseType; // dkLc
		moduleSettings[13] = basedOnCompany ? (company.hasMeetingModule() ? licenseType : "N") : licenseType; // mnLc

		return moduleSettings;
	}

	@Override
	public void initPasswordLastChangedForLegacyUsers(int companyKey) {
		UserDao.initPasswordLastChangedForLegacyUsers(companyKey);
	}


	/**
	 * Turns checked people into users. Roles are filtered by what the admin may grant, the account
	 * is authorized with ID, password, type, roles and admin-by, and license and module flags are
	 * set. After all writes, each user is evicted from the cache, indexed for search and announced
	 * to listeners.
	 */
	@Override
	@Transactional
	public void createUser(User adminUser, Company company, int userType, FormSetting fs, List<UserBrief> checkPersons) {
    int companyKey = company.getCompanyKey();
    int adminUserKey=adminUser.getUserKey();

    // A null list creates nothing.
    if (checkPersons == null) {
      return;
    }

    // This loop writes rows only; cache, index and listeners wait for the second loop.
    for (UserBrief ub : (List<UserBrief>) checkPersons) {
      int userKey = ub.getUserKey();

      Roles adminRoles = adminUser.getComputedRoles(); 

      // Admins may grant any managed role; others may grant only roles they hold.
      if (adminUser.isAdmin()) {
        String roles = Roles.filterRoles(this._app.getAppRoles().MANAGED_ROLES, 
                                         this._app.getAppRoles().MANAGED_ROLES, 
                                         null,
                                         fs.getValue("user_roles_"+userKey));

        fs.putCommaSeparatedStrings("user_roles_"+userKey, roles);
       
      } else {
        String roles = Roles.filterRoles(this._app.getAppRoles().MANAGED_ROLES,adminRoles, null,fs.getValue("user_roles_"+userKey));

        fs.putCommaSeparatedStrings("user_roles_"+userKey, roles);
       
      }

      // The ID is trimmed and stored lowercased below.
      String userId = fs.getValue("user_id_"+userKey).trim();
      // For LDAP people the directory ID is kept unless LDAP sync is off in both directions.
      if (ub.isFromLdap() && this._app.getLdapSyncMode() != AppConstants.LDAP_SYNC_MODE_BOTH_NOT) {
        userId = ub.getUserID();
      }
     
      // LDAP people get a random 8-character password; others get the one from the form.
      String password = generateRulePassword(8);
     
      // The generated password is replaced for non-LDAP people, so it is drawn but unused for
      // them.
      if (!ub.isFromLdap()) {
        password = fs.getValue("password_"+userKey);
      }

      String adminById = fs.getValue("admin_by_"+userKey);
      // Filled by validateUserData; 0 means the admin creating the user becomes admin-by.
      int adminByKey = fs.getInt("admin_by_key_"+userKey, 0);
      // Roles are stored wrapped in commas, for example ",proj,doc_admin,".
      String theUserRoles = ","+fs.getValue("user_roles_"+userKey)+",";

      //authorize user
      this.UserDao.authorizeTMUser(companyKey, userKey, userId.toLowerCase(), 
                              CtuUtil.encryptName(password), 
                              userType,theUserRoles,
                              adminByKey == 0 ? adminUser.getUserKey() : adminByKey, 
                              adminById.equals("") ? adminUser.getUserID() : adminById);

      // A non-empty value other than "F" is stored as "N"; an empty value is stored empty.
      if (fs.containsKey("license_type"+"_"+userKey)) {
        String licenseType = fs.getValue("license_type"+"_"+userKey);
        if (!licenseType.isEmpty()) {
          licenseType = licenseType.equals("F") ? "F" : "N";
        }
        this.UserDao.changeLicenseType(companyKey, userKey, licenseType);
      }

      // Module flags are written only when the form asks for it, and the log line is written only
      // here too.
      if (fs.containsKey("updateModuleInfo") && fs.getValue("updateModuleInfo").equals("Y")) {
        String newLicenseTypeOfEpm = fs.getValue("license_type_of_ePM"+"_"+userKey);
        String newLicenseTypeOfEWorksheet = fs.getValue("license_type_of_eWorksheet"+"_"+userKey);
        String newLicenseTypeOfEzDoc = fs.getValue("license_type_of_ezDoc"+"_"+userKey);
        String newLicenseTypeOfEKban = fs.getValue("license_type_of_eKban"+"_"+userKey);
        String newLicenseTypeOfDocEx = fs.getValue("license_type_of_DocEx"+"_"+userKey);
        String newLicenseTypeOfEzClock = fs.getValue("license_type_of_ezClock"+"_"+userKey);
        String newLicenseTypeOfMeeting = fs.getValue("license_type_of_meeting"+"_"+userKey);

        // Fourteen slots, one pair per module, filled by updateModuleSetting.
        String[] userModuleInfo = new String[14];
        this.updateModuleSetting(newLicenseTypeOfEpm, 0, 1, "EPM_N", "EPM_F", userModuleInfo, company.hasPMModule(), ub);
        this.updateModuleSetting(newLicenseTypeOfEWorksheet, 2, 3, "EWORKSHEET_N", "EWORKSHEET_F", userModuleInfo, company.hasWMModule(), ub);
        this.updateModuleSetting(newLicenseTypeOfEzDoc, 4, 5, "EZDOC_N", "EZDOC_F", userModuleInfo, company.hasDMModule(), ub);
        this.updateModuleSetting(newLicenseTypeOfEKban, 6, 7, "EKBAN_N", "EKBAN_F", userModuleInfo, company.hasAMModule(), ub);
        this.updateModuleSetting(newLicenseTypeOfDocEx, 8, 9, "DOCEX_N", "DOCEX_F", userModuleInfo, company.hasDocDeliveryModule(), ub);
        this.updateModuleSetting(newLicenseTypeOfEzClock, 10, 11, "EZCLOCK_N", "EZCLOCK_F", userModuleInfo, company.hasAttendanceModule(), ub);
        this.updateModuleSetting(newLicenseTypeOfMeeting, 12, 13, "MEETING_N", "MEETING_F", userModuleInfo, company.hasMeetingModule(), ub);

        String userModuleSetting = String.join(",", userModuleInfo);
        // The module row is addressed by user ID as read from the form, not by key.
        this.UserDao.updateUserModuleInfo(companyKey, userId, userModuleSetting);
        this.logDao.log(companyKey, adminUserKey, "new user: " + userId);
      }

    } //for each

    // Done in a second pass so that no user is announced before the whole batch is written.
    for (UserBrief ub : (List<UserBrief>) checkPersons) {
      int userKey = ub.getUserKey();

      // Evicting before indexing makes the index build read the new row.
      this.removeCachedUser(companyKey, userKey);
			
			// A failed search index is logged and does not stop the notification.
			try{
	      this.createUserFulltextSearchIndex(company, userKey);
			}catch(Exception ex){
        LOGGER.warn("create lucence index fail",ex);
			}
			this.userCreatedNotification(companyKey, userKey);
    }
  }

	/**
	 * Creates an API user with a security token bound to an IP address and an expiry date, and
	 * returns the new user key. Checked exceptions are rethrown unchanged through rethrow$.
	 */
	@Override
	@Transactional
	public int createApiUser(User adminUser, Company company, FormSetting fs)
			throws ValidationException, ServerException {
    try{

    CtuResourceBundle rb = adminUser.getResourceBundle();
    ValidationException ve = new ValidationException();

    // The exemption date may be empty; a present one must be a valid date.
    BasicValidation.validateEmpty(fs, "ip_address", rb.getString("wm.label_security_ip"), false, ve);
    BasicValidation.validateDate(fs, "exemprtion_date", true, ve);

    String ipAddress = fs.getValue("ip_address");
    BasicValidation.checkIpStyle(fs, ve, ipAddress, "ip_address");

    if (ve.hasMessage()) {
      throw ve;
    }

    String domainID = company.getDomainId();
    String companyID = company.getCompanyId();
    String exemptionDate = fs.getValue("exemprtion_date");
    CtuDate exemptionDateForDB = null;
    if(exemptionDate == null || exemptionDate.equals("")){
      // A blank exemption date is replaced by a fixed far-future default.
      exemptionDate = "2100-12-31";
    }

    exemptionDateForDB = new CtuDate(exemptionDate);
    int adminUserKey=adminUser.getUserKey();
    int userKey=0;
    int securityTokenKey=0;
    int securityTokenDate = 0;
    int companyKey = company.getCompanyKey();

    // User key and token key come from separate counters.
    userKey = this.genKey.genKey("user_key");
    securityTokenKey = this.genKey.genKey("token_key"); 

    CtuDate nowDate = new CtuDate();
    nowDate.setToToday();

    // The ID is "API" followed by the token key, for example "API57", and it doubles as the name.
    String userID = "API"+securityTokenKey;
    String userName = userID;
    SecureRandom random = new SecureRandom();
    // A six-digit password from 100000 to 999999, built into the token.
    String password = String.valueOf(100000 + random.nextInt(900000));
    
    String token = "";
    try{
      // The token encodes the ID, password, address and expiry; a failure aborts the creation
      // before any row is written.
      token = APISecurityToken.genSecurityToken(securityTokenKey,domainID,companyID,userID,password,ipAddress,exemptionDateForDB);
    }catch(Exception ex){
      throw new ServerException("genSecurityToken Exception:"+ex);
    }

    try{
      // The date goes to the token table as a YYYYMMDD integer.
      securityTokenDate = Integer.parseInt(exemptionDateForDB.toYYYYMMDD());
    }catch(Exception ex){
      throw new ServerException("parseInt Exception:"+ex);
    }
    
    // The token row is written before the user row.
    this.SecurityTokenDao.createSecurityToken(securityTokenKey, company.getCompanyKey(), ipAddress, token, securityTokenDate);
    
    // API users get the roles "super_user,proj".
    String strUserRoles = "";
    strUserRoles=strUserRoles +"super_user";
    strUserRoles=strUserRoles +
    String.format(",%s","proj");
    
    // Type 999 marks the account as an API user, which the brief lists and the directory sync
    // leave out. Status is "A", license "F" and both org keys -1.
    this.UserDao.createUser(userKey, companyKey, -1, -1, adminUser.getUserKey(), userID.toLowerCase(), 
                          CtuUtil.encryptName(password), userName,0,
                          "", "A",999, "F",strUserRoles,
                          "","","","","",
                          "","","","","",
                          "","","","","",
                          "N","","","","N",
                          "",0,0,0,0,
                          "","","","","",
                          "","","","");
        
    this.logDao.log(companyKey, adminUserKey, "new API user: " + userID);
    return userKey;
    }catch(Throwable undeclared$){
      throw rethrow$(undeclared$);
    }
  }

	@Override
	@Transactional
	public void suspendApiUser(User adminUser, Company company, User user, int secruityKey) {
      // The token is suspended, and the user row is rewritten with status "S" and org key -1;
      // other fields keep their current values.
      this.SecurityTokenDao.suspendToken(secruityKey, company.getCompanyKey());
      
      // Every field is passed back from the user object, so the object must hold current values.
      this.UserDao.updateUser(company.getCompanyKey(), user.getOrgType(),
                         -1, user.getUserKey(), user.getUserName(), user.getAdminByKey(), user.getAdminByID(), user.getSeqNO(), "S", 
                         user.getUserRoles(), user.getPrefix(),user.getTitle(),
                         user.getWorkPhone(), user.getWorkPhoneExt(), user.getHomePhone(), user.getMobilePhone(),
                         user.getFax(), user.getEmail(), user.getDocServerId(), user.getMobileEmail(),
                         user.getAttr1(),user.getAttr2(),user.getAttr3(),user.getAttr4(),
                         user.getAboutMe(),user.isFromLdap()?"Y":"N", user.isArchived() ? "Y" : "N", user.getLdapCN(), user.getLdapOU(), user.getLdapID(),user.getIsOrgSupervisorFlag(),user.getExtDirectedOrgList(),user.getClassLevel(),user.getValidDuration(),user.getCostStdTime(),user.getCostOverTime(),
                         user.getVintage(),user.getCareer(),user.getExpertise(),user.getExDepartmentName(),user.getContactAddress(),user.getResidenceAddress(),user.getSex(),user.getIdentityNumber());
      
      this.logDao.log(company.getCompanyKey(), adminUser.getUserKey(), "suspend Api User: " + user.getUserID());
  }

	/**
	 * Same as createUser but always with type 3, the ID and password from the form, and roles
	 * stored as given without surrounding commas.
	 */
	@Override
	@Transactional
	public void createGuest(User adminUser, Company company, FormSetting fs, List<UserBrief> checkPersons) throws ServerException {
    int companyKey = company.getCompanyKey();
    int adminUserKey=adminUser.getUserKey();
    if (checkPersons == null) {
      return;
    }

    // Roles are filtered per person with the same rules as createUser.
    for (UserBrief ub : (List<UserBrief>) checkPersons) {
      int userKey = ub.getUserKey();

      Roles adminRoles = adminUser.getComputedRoles();

      if (adminUser.isAdmin()) {
        String roles = Roles.filterRoles(this._app.getAppRoles().MANAGED_ROLES, this._app.getAppRoles().MANAGED_ROLES, null,fs.getValue("user_roles_"+userKey));

        fs.putCommaSeparatedStrings("user_roles_"+userKey,roles);
        
      } else {
        String roles = Roles.filterRoles(this._app.getAppRoles().MANAGED_ROLES,adminRoles, null,fs.getValue("user_roles_"+userKey));

        fs.putCommaSeparatedStrings("user_roles_"+userKey,roles);
       
      }

      // The ID is not trimmed here, unlike in createUser.
      String user_id = fs.getValue("user_id_"+userKey);
      String password = fs.getValue("password_"+userKey);
      String adminById = fs.getValue("admin_by_"+userKey);
      int adminByKey = fs.getInt("admin_by_key_"+userKey, 0);

      String user_roles = fs.getValue("user_roles_"+userKey);
      //authorize user
      this.UserDao.authorizeTMUser(companyKey, userKey, user_id.toLowerCase(), 
                              CtuUtil.encryptName(password),
                              3,user_roles,
                              adminByKey == 0 ? adminUser.getUserKey() : adminByKey, 
                              adminById.equals("") ? adminUser.getUserID() : adminById);

      // The same license normalization as createUser.
      if (fs.containsKey("license_type"+"_"+userKey)) {
        String licenseType = fs.getValue("license_type"+"_"+userKey);
        if (!licenseType.isEmpty()) {
          licenseType = licenseType.equals("F") ? "F" : "N";
        }
        this.UserDao.changeLicenseType(companyKey, userKey, licenseType);
      }
      if (fs.containsKey("updateModuleInfo") && fs.getValue("updateModuleInfo").equals("Y")) {
        String newLicenseTypeOfEpm = fs.getValue("license_type_of_ePM"+"_"+userKey);
        String newLicenseTypeOfEWorksheet = fs.getValue("license_type_of_eWorksheet"+"_"+userKey);
        String newLicenseTypeOfEzDoc = fs.getValue("license_type_of_ezDoc"+"_"+userKey);
        String newLicenseTypeOfEKban = fs.getValue("license_type_of_eKban"+"_"+userKey);
        String newLicenseTypeOfDocEx = fs.getValue("license_type_of_DocEx"+"_"+userKey);
        String newLicenseTypeOfEzClock = fs.getValue("license_type_of_ezClock"+"_"+userKey);
        String newLicenseTypeOfMeeting = fs.getValue("license_type_of_meeting"+"_"+userKey);

        String[] userModuleInfo = new String[14];
        this.updateModuleSetting(newLicenseTypeOfEpm, 0, 1, "EPM_N", "EPM_F", userModuleInfo, company.hasPMModule(), ub);
        this.updateModuleSetting(newLicenseTypeOfEWorksheet, 2, 3, "EWORKSHEET_N", "EWORKSHEET_F", userModuleInfo, company.hasWMModule(), ub);
        this.updateModuleSetting(newLicenseTypeOfEzDoc, 4, 5, "EZDOC_N", "EZDOC_F", userModuleInfo, company.hasDMModule(), ub);
        this.updateModuleSetting(newLicenseTypeOfEKban, 6, 7, "EKBAN_N", "EKBAN_F", userModuleInfo, company.hasAMModule(), ub);
        this.updateModuleSetting(newLicenseTypeOfDocEx, 8, 9, "DOCEX_N", "DOCEX_F", userModuleInfo, company.hasDocDeliveryModule(), ub);
        this.updateModuleSetting(newLicenseTypeOfEzClock, 10, 11, "EZCLOCK_N", "EZCLOCK_F", userModuleInfo, company.hasAttendanceModule(), ub);
        this.updateModuleSetting(newLicenseTypeOfMeeting, 12, 13, "MEETING_N", "MEETING_F", userModuleInfo, company.hasMeetingModule(), ub);

        String userModuleSetting = String.join(",", userModuleInfo);
        this.UserDao.updateUserModuleInfo(companyKey, user_id, userModuleSetting);
        this.logDao.log(companyKey, adminUserKey, "new user: " + user_id);
      }
    } //for each

    // Same second pass as createUser: evict, index, notify.
    for (UserBrief ub : (List<UserBrief>) checkPersons) {
      int userKey = ub.getUserKey();

      this.removeCachedUser(companyKey, userKey);
			
			try{
	      this.createUserFulltextSearchIndex(company, userKey);
			}catch(Exception ex){
        LOGGER.warn("create lucence index fail",ex);
			}
			this.userCreatedNotification(companyKey, userKey);
    }
  }

	/**
	 * Puts the user's current protected values into the form so updateUser keeps them; only the
	 * fields the user may edit come from the request.
	 */
	@Override
	@Transactional
	public void updateMyAccount(Company company, User user, FormSetting fs) throws ValidationException, ServerException {
    try{
    // The ID, status, admin-by, roles, org, LDAP flag, archived flag and class level are all
    // pinned to stored values.
    fs.put("user_id", user.getUserID());
    fs.put("user_status", user.getUserStatus());
    fs.put("admin_by", user.getAdminByID());    
    fs.putCommaSeparatedStrings("user_roles", user.getUserRoles());
    fs.put("org_key", String.valueOf(user.getOrgKey()));
    fs.put("is_from_ldap_flag", user.getIsFromLdapFlag());
    fs.put("is_archived_flag", user.getIsArchivedFlag());
    fs.put("class_level", String.valueOf(user.getClassLevel()));

    // updateUser(user, company, user, fs, true) through the transaction retry aspect
    this.updateUser(user, company, user, fs, true);
    }catch(Throwable undeclared$){
      throw rethrow$(undeclared$);
    }
  }


    /**
     * Applies a batch edit checked by batchCheckUser: admin-by, status, LDAP flag, roles when the
     * form allows role editing, password, and license and module flags. A change log of personal
     * data is recorded, then each user is evicted, indexed and announced.
     */
    @Transactional
    @Override
    public void batchUpdateUser(User adminUser, Company company, List<User> users, FormSetting fs,
            boolean isMyProfile) {
        try {
            if (users == null) {
                return;
            }

            int companyKey = company.getCompanyKey();

            for (User user : users) {
                String userID = user.getUserID();
                int userKey = user.getUserKey();
                int adminUserKey = adminUser.getUserKey();

                // An admin-by ID that is unknown or empty is stored as "" with key 0.
                String newAdminByID = fs.getValue("admin_by_" + userKey, user.getAdminByID());
                User newAdminByUser = getUserByUserID(company, newAdminByID);
                int newAdminByKey = 0;
                if (newAdminByID.equals("") || newAdminByUser == null) {
                    newAdminByID = "";
                }
                else {
                    newAdminByKey = newAdminByUser.getUserKey();
                }

                // A non-empty password field triggers a password change after the row update.
                boolean isChangePwd = fs.getValue("password_" + userKey).length() > 0;
                String userRoles = user.getUserRoles();
                // Roles change only when the form carries editUserAuthorizedRole; otherwise the
                // stored roles are written back.
                if (fs.containsKey("editUserAuthorizedRole")) {
                    if (adminUser.isAdmin()) {
                        userRoles = Roles.filterRoles(_app.getAppRoles().MANAGED_ROLES, _app.getAppRoles().MANAGED_ROLES,
                                null, fs.getValue("user_roles_" + userKey));
                    }
                    else {
                        userRoles = Roles.filterRoles(_app.getAppRoles().MANAGED_ROLES, adminUser.getComputedRoles(),
                                user.getComputedRoles(), fs.getValue("user_roles_" + userKey));
                    }
                }

                // Guests have their own, shorter update, with the admin-by ID lowercased.
                if (user.isGuest()) {
                    UserDao.updateGuest(companyKey, user.getOrgType(), userKey, user.getUserName(), newAdminByKey,
                            newAdminByID.toLowerCase(), fs.getValue("user_status_" + userKey, user.getUserStatus()),
                            userRoles, user.getAboutMe(), user.getEmail());
                }
                else {
                    // Only admin-by, status, roles and the LDAP flag come from the form; every
                    // other field is written back from the user object.
                    UserDao.updateUser(companyKey, user.getOrgType(), user.getOrgKey(), userKey, user.getUserName(),
                            newAdminByKey, newAdminByID, user.getSeqNO(),
                            fs.getValue("user_status_" + userKey, user.getUserStatus()), userRoles, user.getPrefix(),
                            user.getTitle(), user.getWorkPhone(), user.getWorkPhoneExt(), user.getHomePhone(),
                            user.getMobilePhone(), user.getFax(), user.getEmail(), user.getDocServerId(),
                            user.getMobileEmail(), user.getAttr1(), user.getAttr2(), user.getAttr3(), user.getAttr4(),
                            user.getAboutMe(), fs.getValue("user_ldap_flag_" + userKey, user.getIsFromLdapFlag()),
                            user.getIsArchivedFlag(), user.getLdapCN(), user.getLdapOU(), user.getLdapID(),
                            user.getIsOrgSupervisorFlag(), user.getExtDirectedOrgList(), user.getClassLevel(),
                            user.getValidDuration(), user.getCostStdTime(), user.getCostOverTime(), user.getVintage(),
                            user.getCareer(), user.getExpertise(), user.getExDepartmentName(), user.getContactAddress(),
                            user.getResidenceAddress(), user.getSex(), user.getIdentityNumber());
                }

                // The password is encrypted before storing and the change is logged under the
                // admin's key.
                if (isChangePwd) {
                    UserDao.changePassword(companyKey, userKey, CtuUtil.encryptName(fs.getValue("password_" + userKey)));
                    logDao.log(companyKey, adminUser.getUserKey(), "changed password: " + userKey);
                }

                // The in-memory user gets the new roles so that dashboard admin rights can be
                // synced from them.
                if (fs.containsKey("editUserAuthorizedRole")) {
                    user.setUserRoles(userRoles);
                    user.setComputedRoles(_app.getAppRoles().computeUserRoles(user, company));

                    syncDashboardAdminAuth(company, user);
                }

                // The license is written only when the form has the field at all.
                boolean chosenEtwLicenseType = fs.containsKey("license_type_" + userKey);
                if (chosenEtwLicenseType) {
                    // Any value other than "F", in any case, becomes "N".
                    String newEztwLicenseType = fs.getValue("license_type_" + userKey).equalsIgnoreCase("F")
                            ? "F"
                            : "N";
                    UserDao.changeLicenseType(companyKey, userKey, newEztwLicenseType);
                }

                // Module flags use the user's current brief as the fallback for modules the
                // company lacks.
                if (fs.containsKey("updateModuleInfo") && fs.getValue("updateModuleInfo").equals("Y")) {
                    String newLicenseTypeOfEpm = fs.getValue("license_type_of_ePM_" + userKey);
                    String newLicenseTypeOfEWorksheet = fs.getValue("license_type_of_eWorksheet_" + userKey);
                    String newLicenseTypeOfEzDoc = fs.getValue("license_type_of_ezDoc_" + userKey);
                    String newLicenseTypeOfEKban = fs.getValue("license_type_of_eKban_" + userKey);
                    String newLicenseTypeOfDocEx = fs.getValue("license_type_of_DocEx_" + userKey);
                    String newLicenseTypeOfEzClock = fs.getValue("license_type_of_ezClock_" + userKey);
                    String newLicenseTypeOfMeeting = fs.getValue("license_type_of_meeting_" + userKey);

                    String[] userModuleInfo = new String[14];
                    UserBrief ub = user.toUserBrief();

                    updateModuleSetting(newLicenseTypeOfEpm, 0, 1, "EPM_N", "EPM_F", userModuleInfo, company.hasPMModule(),
                            ub);
                    updateModuleSetting(newLicenseTypeOfEWorksheet, 2, 3, "EWORKSHEET_N", "EWORKSHEET_F", userModuleInfo,
                            company.hasWMModule(), ub);
                    updateModuleSetting(newLicenseTypeOfEzDoc, 4, 5, "EZDOC_N", "EZDOC_F", userModuleInfo,
                            company.hasDMModule(), ub);
                    updateModuleSetting(newLicenseTypeOfEKban, 6, 7, "EKBAN_N", "EKBAN_F", userModuleInfo,
                            company.hasAMModule(), ub);
                    updateModuleSetting(newLicenseTypeOfDocEx, 8, 9, "DOCEX_N", "DOCEX_F", userModuleInfo,
                            company.hasDocDeliveryModule(), ub);
                    updateModuleSetting(newLicenseTypeOfEzClock, 10, 11, "EZCLOCK_N", "EZCLOCK_F", userModuleInfo,
                            company.hasAttendanceModule(), ub);
                    updateModuleSetting(newLicenseTypeOfMeeting, 12, 13, "MEETING_N", "MEETING_F", userModuleInfo,
                            company.hasMeetingModule(), ub);

                    String userModuleSetting = String.join(",", userModuleInfo);
                    UserDao.updateUserModuleInfo(companyKey, userID, userModuleSetting);

                    logDao.log(companyKey, adminUserKey, "update user: " + userID);
                }
            }

            // The change log compares each passed user with the same key looked up again. It runs
            // after all writes and before the cache entries are dropped.
            UserBia userBia = new UserBia(resourceIF.getHumanResourceBia(company.getCompanyKey()),
                    adminUser.getResourceBundle());
            // Only users with a non-blank log reach the personal-info access log.
            Map userToChangeReason = generateBatchUserChangeLog(company,
                    adminUser.getResourceBundle(), users, userBia);
            personalInfoIF.batchCreatePersonalInfoAccessLog(company.getCompanyKey(), adminUser.getUserKey(),
                    userToChangeReason, 3, 5);

            // Eviction, indexing and notification happen after the change log, for every user of
            // the batch.
            for (User user : users) {
                int userKey = user.getUserKey();
                removeCachedUser(companyKey, userKey);
                try {
                    createUserFulltextSearchIndex(company, userKey);
                } catch (Exception ex) {
                    LOGGER.warn("create lucence index fail", ex);
                }
                userUpdateNotification(companyKey, userKey);
            }
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    /**
     * Fails for an unknown key; otherwise the DAO changes the type from the old to the new value
     * and the cache entry is dropped.
     */
    @Transactional
    @Override
    public void doChangUserType(Company company, int userKey, int oldUserTypeKey, int newUserTypeKey) {
        try {
            int companyKey = company.getCompanyKey();
            User user = getUserByUserKey(company, userKey);
            if (user == null) {
                throw new InvalidParameterServerException("invalid user key " + userKey);
            }

            // Both old and new types are passed, so the DAO can match the old one.
            UserDao.changeUserType(companyKey, userKey, oldUserTypeKey, newUserTypeKey);
            removeCachedUser(companyKey, userKey);
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    /**
     * Turns a directory user into a local one: it sets a new password from the form, org key 0 and
     * both the LDAP and archived flags "N". Only the user itself, an admin or the managing
     * hrbs_admin may do this.
     */
    @Transactional
    @Override
    public void changeFromLdapToSystem(User adminUser, Company company, int userKey, FormSetting fs) {
        try {
            int companyKey = company.getCompanyKey();
            ValidationException ve = new ValidationException();

            User user = getUserByUserKey(company, userKey);
            if (user == null) {
                throw new InvalidParameterServerException("invalid user key " + userKey);
            }

            // The same permission rule as changePassword.
            if (adminUser.getUserKey() != userKey && !adminCanUpdateUser(adminUser, user)) {
                throw new AccessViolationServerException("admin " + adminUser.getUserKey()
                        + " not auth to change passwd of " + user.getUserKey());
            }

            BasicValidation.validatePassword(fs, "password", "password1", ve);
            if (ve.hasMessage()) {
                throw ve;
            }

            // The password is stored before the row is rewritten from the user loaded again by
            // key.
            UserDao.changePassword(companyKey, userKey, CtuUtil.encryptName(fs.getValue("password")));
            User aduser = getUserByUserKey(company, userKey);
            UserDao.updateUser(company.getCompanyKey(), aduser.getOrgType(), 0, userKey, aduser.getUserName(),
                    aduser.getAdminByKey(), aduser.getAdminByID().toLowerCase(), aduser.getSeqNO(),
                    aduser.getUserStatus(), aduser.getUserRoles(), aduser.getPrefix(), aduser.getTitle(),
                    aduser.getWorkPhone(), aduser.getWorkPhoneExt(), aduser.getHomePhone(), aduser.getMobilePhone(),
                    aduser.getFax(), aduser.getEmail(), aduser.getDocServerId(), aduser.getMobileEmail(), aduser.getAttr1(),
                    aduser.getAttr2(), aduser.getAttr3(), aduser.getAttr4(), aduser.getAboutMe(), "N", "N",
                    aduser.getLdapCN(), aduser.getLdapOU(), aduser.getLdapID(), aduser.getIsOrgSupervisorFlag(),
                    aduser.getExtDirectedOrgList(), aduser.getClassLevel(), aduser.getValidDuration(),
                    aduser.getCostStdTime(), aduser.getCostOverTime(), aduser.getVintage(), aduser.getCareer(),
                    aduser.getExpertise(), aduser.getExDepartmentName(), aduser.getContactAddress(),
                    aduser.getResidenceAddress(), aduser.getSex(), aduser.getIdentityNumber());

            logDao.log(company.getCompanyKey(), adminUser.getAdminByKey(), "convert AD user: " + aduser.getUserID());

            // The cache entry is dropped so the next load sees the user as local.
            removeCachedUser(company.getCompanyKey(), userKey);
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }


    /*
     * change user password for local user
     * 1. check old password
     * 2. check new password 
     */
    @Transactional
    public void changePassword(User adminUser, Company company, int userKey, FormSetting fs)
    throws ValidationException, ServerException
    {
        // Only the user itself, or an editor allowed by adminCanUpdateUser, may change the
        // password; the new one must pass validation with its confirmation field.
        try {
            int companyKey = company.getCompanyKey();
            ValidationException ve = new ValidationException();
            // An unknown key fails before any permission or password check.
            User user = this.getUserByUserKey(company, userKey);
            if (user == null) {
                throw new InvalidParameterServerException("invalid user key " + userKey);
            }

            // an admin may only change another user's password when allowed to update that user
            if (adminUser.getUserKey() != userKey && !this.adminCanUpdateUser(adminUser, user)) {
                throw new AccessViolationServerException("admin " + adminUser.getUserKey()
                        + " not auth to change passwd of " + user.getUserKey());
            }

            // The password and its confirmation are read from "password" and "password1".
            BasicValidation.validatePassword(fs, "password", "password1", ve);

            if (ve.hasMessage()) {
                throw ve;
            }

            // change password
            this.UserDao.changePassword(companyKey, userKey, CtuUtil.encryptName(fs.getValue("password")));

            // log it
            this.logDao.log(companyKey, adminUser.getUserKey(), "changed password: " + userKey);

            // clean up
            this.removeCachedUser(companyKey, userKey);
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }
    
    /*
     * reset a forgotten password and mail the new one to the user
     */
    @Transactional
    public void troubleShooting4ForgettingPassword(Company company, User userForgotPassword, boolean isHttps)
    throws ValidationException, ServerException, MessagingException
    {
        // Resets the password of an active local user who has a usable e-mail address, stores it,
        // and mails the new password. An unknown or unprivileged user gets the not-found
        // validation error.
        try {
            // Null and unprivileged users fall through to the not-found error at the end.
            if (userForgotPassword != null && !userForgotPassword.isUnprivileged()) {
                // Inactive users are refused before any change is made.
                if (!userForgotPassword.isActive()) {
                    throw new ValidationException("user_id", "msg.validation.user_not_active");
                }

                // currently user from ldap can not change password
                if (this._app.isLdapSupport() && userForgotPassword.isFromLdap()) {
                    throw new ValidationException("msg.warning.login_forget_password.cannot_change_via_ldap");
                }

                // An address counts as usable when "@" appears after its first character.
                boolean canSendMail = userForgotPassword.getEmail() != null
                        && userForgotPassword.getEmail().indexOf("@") > 0;
                if (!canSendMail) {
                    throw new ValidationException("wm.label.login_forget_password.why_we_cannot_help_you");
                }
                try {
                    // The reset flag is cleared before the new password is set.
                    if (userForgotPassword.getResetPasswd().equals("Y")) {
                        this.setResetPasswd(company, userForgotPassword, "N");
                    }

                    //Reset history passwords such as old passwords, new passwords
                    List<String> historyPasswords = this.getHistoryPasswords(company, userForgotPassword);
                    String oldPassword = historyPasswords.get(0);
                    String historyPasswd1 = historyPasswords.get(1);
                    // The current and first history passwords are passed decrypted, and
                    // resetHistoryPassword encrypts them again.
                    this.resetHistoryPassword(company, userForgotPassword, oldPassword, historyPasswd1);

                    // The new password is 8 characters with at least one uppercase letter, one
                    // lowercase letter and one digit.
                    String newPassword = this.generateRulePassword(8);

                    // do reset
                    this.UserDao.changePassword(company.getCompanyKey(), userForgotPassword.getUserKey(),
                            CtuUtil.encryptName(newPassword));

                    // log it
                    this.logDao.log(company.getCompanyKey(), userForgotPassword.getUserKey(), "for_get_password");

                    // clean up
                    this.removeCachedUser(company.getCompanyKey(), userForgotPassword.getUserKey());

                    // email password
                    this.notifierIF.emailForgetPassword(company, userForgotPassword, newPassword, isHttps);
                    return;
                } catch (Throwable t) {
                    // Mail and server errors are rethrown as they are; anything else is wrapped in
                    // ServerException.
                    LOGGER.warn("troubleShooting4ForgettingPassword failed", t);
                    if (t instanceof MessagingException) {
                        throw (MessagingException) t;
                    }
                    if (t instanceof ServerException) {
                        throw (ServerException) t;
                    }
                    throw new ServerException(t);
                }
            }
            // Reached only when the user is null or unprivileged, because the success path
            // returns.
            throw new ValidationException("user_id", "msg.validation.login_forget_password.user_not_found");
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }
    
    /**
     * Stores the most recent project only when one is given and it differs from the stored one.
     */
    @Transactional
    public void saveBeforeLogout(User user, Company company, Project mostRecentProj)
    {
        //save recently access projects
        int companyKey = company.getCompanyKey();
        // A null project becomes -1, which the check below rejects.
        int newMostRecentProjObjKey = mostRecentProj == null ? -1 : mostRecentProj.getProjObjKey();
        int oldMostRecentProjObjKey = user.getMostRecentProjObjKey();
        if (newMostRecentProjObjKey >= 0 && newMostRecentProjObjKey != oldMostRecentProjObjKey) {
            user.setMostRecentProjObjKey(newMostRecentProjObjKey);
            this.UserDao.setRecentProjObjKeys(companyKey, user.getUserKey(), user.getRecentProjObjKeys());
        }
    }

    /**
     * "add" and "delete" change the quick-access list, and other actions change nothing. DAO
     * failures are logged, and the user's list is reloaded either way.
     */
    @Transactional
    public void setQuickAccessProjects(Company company, User savedUser, int projObjKey, String action) {
        int companyKey = company.getCompanyKey();
        int userKey = savedUser.getUserKey();
        try {
            if (action.equals("add")) {
                this.ProjectDao.addQuickAccessProject(companyKey, userKey, projObjKey);
            } else if (action.equals("delete")) {
                this.ProjectDao.deleteQuickAccessProjects(companyKey, userKey, projObjKey);
            }
        } catch (Exception e) {
            LOGGER.error("fail to set quick access projects", e);
        }

        // Reloading after the change keeps the in-memory user in step with the table.
        this.setUserQuickAccessProjects(company, savedUser);
    }

/**
 * Creates a group named by the form, with members from comma-separated user IDs, and shares the
 * company document center with it. The name must not be taken by a group or a user, and every
 * member ID must exist. Returns the new group key.
 */
@Transactional
public int createUserGroup(Company company, User admin, FormSetting fs)
throws ValidationException, ServerException
{
        try {
            int companyKey = company.getCompanyKey();
            ValidationException ve = new ValidationException();
            CtuResourceBundle rb = admin.getResourceBundle();
            // The document center is looked up before validation; it may be null.
            ProjectBase vp = this.projectIF.getCompanyDocCenter(companyKey);
            BasicValidation.validateEmpty(fs, "groupName", rb.getString("wm.label.group_name"), false, ve);
            // Group names and user IDs share one namespace, so both are checked.
            if (!this.userGroupIDIsUnique(company, fs.getValue("groupName"))) {
                ve.addMessage("msg.validation.userGroup_id_used_already");
            }
            User user = this.getUserByUserID(company, fs.getValue("groupName"));
            if (user != null) {
                ve.addMessage("msg.validation.userGroup_id_used_already");
            }

            /* validate user */
            List<String> userids = CtuUtil.makeTokens(fs.getValue("groupUsers"), ",");
            List<Integer> userKeys = new ArrayList<>();
            List<String> wrongIDs = new ArrayList<>();
            for (String userid : userids) {
                // IDs are looked up lowercased; unknown ones are gathered and reported in one
                // message.
                int userKey = this.transferIdToKey(company, userid);
                if (userKey <= 0) {
                    wrongIDs.add(userid);
                } else {
                    userKeys.add(userKey);
                }
            }
            if (wrongIDs.size() > 0) {
                ve.addMessageWithArgs("msg.validation.user_id_is_not_found", CtuUtil.joinTokens(wrongIDs, ", "));
            }

            if (ve.hasMessage()) {
                throw ve;
            }

            // create user group
            String groupId = fs.getValue("groupName");
            String groupName = groupId;
            String groupStatus = "A";
            String groupDesc = fs.getValue("groupDesc");
            int userKey = 0;
            // The group key comes from the user key counter, so groups and users share one key
            // space.
            userKey = this.genKey.genKey("user_key");
            this.UserDao.createUserGroup(userKey, companyKey, groupId, groupName, groupStatus, groupDesc);

            /* for every userKey, add into usergroup Table */
            for (Integer gUserkey : userKeys) {
                this.UserDao.addUserToUserGroup(userKey, companyKey, gUserkey);
            }

            /* auto share documentation with the group */
            if (vp != null) {
                // When a document center exists, the group is added to it with "w" and "G".
                this.ProjMemberDao.addProjMember(companyKey, vp.getProjObjKey(), userKey, "w", "G", "");
            }

            return userKey;
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

/**
 * Name conflicts are checked only when the name changes; the new name must then be neither another
 * group's name nor a user ID. Membership is replaced as a whole with the deduplicated member list,
 * and project teams are reset.
 */
@Transactional
public int updateUserGroup(Company company, User admin, FormSetting fs, UserGroup group)
throws ValidationException, ServerException
{
        try {
            int companyKey = company.getCompanyKey();
            ValidationException ve = new ValidationException();
            CtuResourceBundle rb = admin.getResourceBundle();

            BasicValidation.validateEmpty(fs, "groupName", rb.getString("wm.label.group_name"), false, ve);
            // Keeping the same name skips both conflict checks.
            if (!fs.getValue("groupName").equals(group.getGroupID())) {
                List<UserGroup> userGroups = this.getUserGroups(company);
                for (UserGroup userGroup : userGroups) {
                    // A group with the same name but the same key is the group itself and is not a
                    // conflict.
                    if (fs.getValue("groupName").equals(userGroup.getGroupName())) {
                        if (group.getGroupKey() != userGroup.getGroupKey()) {
                            ve.addMessage("msg.validation.userGroup_id_used_already");
                            break;
                        }
                    }
                }
            }
            if (!fs.getValue("groupName").equals(group.getGroupID())) {
                User user = this.getUserByUserID(company, fs.getValue("groupName"));
                if (user != null) {
                    ve.addMessage("msg.validation.userGroup_id_used_already");
                }
            }

            List<String> userids = CtuUtil.makeTokens(fs.getValue("groupUsers"), ",");
            // LinkedHashSet keeps the first occurrence of each member, in entered order.
            Set<Integer> userKeys = new LinkedHashSet<>();
            Set<String> wrongIDs = new LinkedHashSet<>();
            for (String userid : userids) {
                int userKey = this.transferIdToKey(company, userid);
                if (userKey <= 0) {
                    wrongIDs.add(userid);
                } else {
                    userKeys.add(userKey);
                }
            }
            if (wrongIDs.size() > 0) {
                ve.addMessageWithArgs("msg.validation.user_id_is_not_found", CtuUtil.joinTokens(wrongIDs, ", "));
            }

            if (ve.hasMessage()) {
                throw ve;
            }

            // update user group
            String groupId = fs.getValue("groupName");
            String groupName = groupId;
            String groupStatus = fs.getValue("status");
            String groupDesc = fs.getValue("groupDesc");
            // The group's status comes from the form's "status" field.
            this.UserDao.updateUserGroup(group.getGroupKey(), companyKey, groupId, groupName, groupStatus, groupDesc);

            // All members are removed before the new list is inserted.
            this.UserDao.removeUsersFromUserGroup(group.getGroupKey(), companyKey);
            /* for every userKey, add into usergroup Table */
            for (Integer gUserkey : userKeys) {
                this.UserDao.addUserToUserGroup(group.getGroupKey(), companyKey, gUserkey);
            }

            // Project teams are reset because group membership feeds them.
            this.projectIF.resetProjTeams(company);
            return group.getGroupKey();
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

/**
 * Splits the chosen keys into group keys and user keys and stores them with the extra e-mail list,
 * then returns the new contact key. A non-numeric or unknown key throws.
 */
@Transactional
public int createContact(Company company, User admin, FormSetting fs, int userKey)
throws ValidationException, ServerException
{
        try {
            int companyKey = company.getCompanyKey();
            ValidationException ve = new ValidationException();
            CtuResourceBundle rb = admin.getResourceBundle();

            BasicValidation.validateEmpty(fs, "contactName", rb.getString("wm.label.group_name"), false, ve);

            if (ve.hasMessage()) {
                throw ve;
            }

            // create contact
            String contactName = fs.getValue("contactName");
            String groupKeyList = "";
            String userKeyList = "";
            String extraEmailList = fs.getValue("extra_email_list");

            // Entries are user or group keys, since groups share the user key space.
            List<String> contactUsers = CtuUtil.makeTokens(fs.getValue("contactUsers"), ",");
            for (String sContactKey : contactUsers) {
                int gUserkey = Integer.parseInt(sContactKey);
                User aUser = this.getUserByUserKey(company, gUserkey);
                // getUserByUserKey also returns virtual groups, which are classed as groups here
                // if isGroup holds for them.
                if (aUser.isGroup()) {
                    groupKeyList = groupKeyList + "," + gUserkey;
                } else {
                    userKeyList = userKeyList + "," + gUserkey;
                }
            }
            // The lists are built with a leading comma, which is cut here: ",7,9" becomes "7,9".
            if (groupKeyList.length() > 0) {
                groupKeyList = groupKeyList.substring(1);
            }
            if (userKeyList.length() > 0) {
                userKeyList = userKeyList.substring(1);
            }

            CtuUtil.makeTokens(extraEmailList, ",");

            int contactKey = 0;
            // Contact keys come from the general object key counter.
            contactKey = this.genKey.genKey("obj_key");
            this.ContactDao.createContact(companyKey, userKey, contactKey, contactName, groupKeyList, userKeyList, extraEmailList);

            return contactKey;
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

	/**
	 * Same splitting as createContact; the contact is then deleted and written again under its old
	 * key and owner.
	 */
	@Override
	@Transactional
    public int updateContact(Company company, User admin, FormSetting fs, Contact contact)
    throws ValidationException, ServerException
    {
        try {
            int companyKey = company.getCompanyKey();
            ValidationException ve = new ValidationException();
            CtuResourceBundle rb = admin.getResourceBundle();

            BasicValidation.validateEmpty(fs, "contactName", rb.getString("wm.label.group_name"), false, ve);

            if (ve.hasMessage()) {
                throw ve;
            }

            // update contact
            String contactName = fs.getValue("contactName");
            String groupKeyList = "";
            String userKeyList = "";
            String extraEmailList = fs.getValue("extra_email_list");

            List<String> contactUsers = CtuUtil.makeTokens(fs.getValue("contactUsers"), ",");
            for (String sContactKey : contactUsers) {
                int gUserkey = Integer.parseInt(sContactKey);
                User aUser = this.getUserByUserKey(company, gUserkey);
                if (aUser.isGroup()) {
                    groupKeyList = groupKeyList + "," + gUserkey;
                } else {
                    userKeyList = userKeyList + "," + gUserkey;
                }
            }
            if (groupKeyList.length() > 0) {
                groupKeyList = groupKeyList.substring(1);
            }
            if (userKeyList.length() > 0) {
                userKeyList = userKeyList.substring(1);
            }

            // Delete and create run in one transaction, so a failed create rolls back the delete.
            this.ContactDao.deleteContact(contact.getContactKey());
            this.ContactDao.createContact(companyKey, contact.getUserKey(), contact.getContactKey(), contactName,
                    groupKeyList, userKeyList, extraEmailList);

            return contact.getContactKey();
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    @Override
    @Transactional
    public void deleteContact(int contactKey){
        this.ContactDao.deleteContact(contactKey);
    }

    
    private Object syncToken = new Object();

    
    /**
     * Syncs departments and users from the directory into the company. Directory orgs are matched
     * to stored departments by LDAP ID; new users are created suspended and known users updated,
     * and when org sync is on, departments missing from the directory are archived and their users
     * demoted. Internal users absent from the directory are then archived and suspended, and the
     * cached org tree is dropped.
     */
    @Transactional(propagation = Propagation.REQUIRED)
    @Override
    public boolean syncWithDirectoryService(Company company) throws ServerException, ValidationException
    {
        ValidationException ve = new ValidationException();
        
        int companyKey = company.getCompanyKey();
        OrganizationAD currentOrg = null;
        OrganizationBaseAD orgBase = null;
        Set existedUserIDsOfWhomAreConvertedToFromLdap = new HashSet();
        HashMap userId2UserBriefAD = new HashMap();
        
        HashMap existedUserTable = new HashMap();
        HashMap usersExistedOnlyInDBGroupedByOrgKey = new HashMap();
        UserBrief orgStaff = null;
        UserBrief userInDB = null;
        
        // Org sync runs only in mode 0; other modes sync users only.
        boolean isSyncOrg = _app.getLdapSyncMode() == 0;
        int orgObjKey = 0;
        int parentObjKey = 0;
        int userKey = 0;
        
        // Also fills userId2UserBriefAD with every user seen in the directory, which is used at
        // the end to find removed users.
        List orgsOnDirectory = dirServiceManager.getOrgList(company, userId2UserBriefAD);
        List existedOrgBases = organizationIF.getDepartments(companyKey);
        List existedTMUsers = resourceIF.getPersons(companyKey);
        
        //construct temp tables from current content
        convertUserListToHashMap(existedTMUsers, existedUserTable, usersExistedOnlyInDBGroupedByOrgKey);
        // Keyed by LDAP ID, which is how directory orgs find their stored department.
        HashMap existedOrgBaseMap = convertOrganizationBasesFromList2HashMap(existedOrgBases);
        // New directory orgs get their stored keys here, before any department is written.
        HashMap orgKeyTable = computeOrgKeyTable(existedOrgBaseMap, orgsOnDirectory);
        
        //check existence for external user
        checkUserExistenceForExternalUsers(ve, existedUserTable, orgsOnDirectory);
        
        // A clash with an external user stops the sync before anything is written.
        if(ve.hasMessage())
            throw ve;
        
        //update
        for(Iterator itor = orgsOnDirectory.iterator(); itor.hasNext(); )
        {
            orgObjKey = 0;
            parentObjKey = 0;
            // Orgs with negative keys carry only user groups and are skipped just below.
            currentOrg = (OrganizationAD)itor.next();
            orgBase = currentOrg.getOrgBase();
            //skip user-group-only structures
            if(orgBase.getOrganizationObjKey() < 0)
                continue;
            try
            {
                // If a key is missing from the table, parsing fails and the value stays 0. The org
                // key is assigned before the parent key, so only the parent can be left at 0.
                orgObjKey = Integer.parseInt((String)orgKeyTable.get(orgBase.getOrganizationObjKey() + ""));
                parentObjKey = Integer.parseInt((String)orgKeyTable.get(orgBase.getParentObjKey() + ""));
            }
            catch(Exception ex) {/*ignored*/}
            //update org table if it is needed.
            if(isSyncOrg)//false means no need to synchronize org
            {
                if(orgBase.getOrganizationObjKey() > 0)
                {
                    // Departments unknown by LDAP ID are created with the mapped keys; known ones
                    // are updated.
                    if(!existedOrgBaseMap.containsKey(orgBase.getLdapID()))
                    OrganizationDao.createDepartmentAndOrg(
                            companyKey, 
                            orgObjKey, 
                            parentObjKey, 
                            0, 
                            orgBase.getName().toLowerCase(), 
                            orgBase.getName(), 
                            "", 
                            "", 
                            "", 
                            orgBase.getName(), 
                            orgBase.getLdapPath(),
                            orgBase.getLdapID());
                    else
                        OrganizationDao.updateDepartmentAndOrg(
                                companyKey, 
                                orgObjKey, 
                                parentObjKey, 
                                orgBase.getName(), 
                                orgBase.getName(), 
                                orgBase.getName(), 
                                orgBase.getLdapPath(),
                                orgBase.getLdapID());
                }//write into organization table, create or update
            }
            
            //update user table
            List orgStaffs = currentOrg.getStaffs();
            // Staff are processed even when org sync is off; only their org key differs.
            for(Iterator staffItor = orgStaffs.iterator(); staffItor.hasNext(); )
            {
                orgStaff = (UserBrief)staffItor.next();
                
                userInDB = (UserBrief)existedUserTable.get(orgStaff.getUserID());
                // Admins are never overwritten from the directory.
                if(userInDB != null && userInDB.isAdmin())//TM super admin are never overwritten by user data from LDAP server
                    continue;
                //can't find any db user whose user id equals to user id on org service, create it.
                if(userInDB == null)
                {
                    // New users are created with status "S", type 7, license "F", an empty
                    // password and the LDAP flag "Y". validateUserData treats such a suspended
                    // type 7 record as the same user when it is activated.
                    userKey = genKey.genKey("user_key");
                    UserDao.createUser(
                                userKey, 
                                companyKey, 
                                0, 
                                isSyncOrg ? orgObjKey : 0, 
                                0, 
                                orgStaff.getUserID().toLowerCase(), 
                                "", //dummy password
                                orgStaff.getUserName(), 
                                0,
                                "admin",
                                "S",
                                7,
                                "F",
                                "", 
                                "", 
                                "", 
                                orgStaff.getWorkPhone(), 
                                orgStaff.getWorkPhoneExt(), 
                                orgStaff.getHomePhone(), 
                                orgStaff.getMobilePhone(), 
                                orgStaff.getFax(), 
                                orgStaff.getEmail(), 
                                orgStaff.getDocServerId(),
                                orgStaff.getMobileEmail(), 
                                "",//memo
                                "", //account
                                "", 
                                "", 
                                "", 
                                "Y",
                                orgStaff.getLdapCN(), 
                                orgStaff.getLdapOU(), 
                                orgStaff.getLdapID(),
                                "N",
                                "",
                                0,
                                0,
                                0,
                                0,
                                "",
                                "",
                                "",
                                "",
                                "",
                                "",
                                "",
                                "",
                                "");
                }//create it
                else//exists in db, overwrite it with fresh content from org service
                {
                    // Supervisor flag and external-directed orgs are kept unless the user moves.
                    boolean isSupervisor = userInDB.isOrgSupervisor();
                    String extDirectedOrgList = userInDB.getExtDirectedOrgList();
                    int oldOrgKey = userInDB.getOrgKey();
                    //move to other org
                    if(isSyncOrg && oldOrgKey != orgObjKey)
                    {
                        // A user moving to another org loses supervisor rights: the user is
                        // removed from the old org's directed lists and from those of every
                        // externally directed org.
                        Department oldOrg = OrganizationDao.loadDepartment(companyKey, oldOrgKey);
                        String newDirectedByList = oldOrg != null ? oldOrg.getDirectedByList() : "";
                        String newExtDirectedByList = oldOrg != null ? oldOrg.getExtDirectedByList() : "";
                        // A moved user is no longer a supervisor and directs no external orgs.
                        isSupervisor = false;
                        extDirectedOrgList = "";
                        
                        // removeUserFromAuthList returns the list string without this user's key.
                        newDirectedByList = resourceIF.removeUserFromAuthList(userInDB.getUserKey(), CtuUtil.makeTokens(newDirectedByList, ","));
                        newExtDirectedByList = resourceIF.removeUserFromAuthList(userInDB.getUserKey(), CtuUtil.makeTokens(newExtDirectedByList, ","));
                        OrganizationDao.updateDepartmentDirectedByList(oldOrgKey, companyKey, newDirectedByList);
                        OrganizationDao.updateDepartmentExtDirectedByList(oldOrgKey, companyKey, newExtDirectedByList);
                        
                        //remove the user from the auth lists of every ext directed org
                        List oldExtDirectedOrgList = resourceIF.getExtDirectedOrgList(userInDB);
                        // Every externally directed org is cleaned the same way; keys that fail to
                        // parse become -1 and are skipped.
                        for(Iterator orgListItor = oldExtDirectedOrgList.iterator(); orgListItor.hasNext(); )
                        {
                            String orgKeyStr = (String)orgListItor.next();
                            int orgKeyInt = StringUtil.parseInteger(orgKeyStr, -1);
                            if(orgKeyInt >= 0)
                            {
                                oldOrg = OrganizationDao.loadDepartment(companyKey, orgKeyInt);
                                if(oldOrg != null)
                                {
                                    newDirectedByList = resourceIF.removeUserFromAuthList(userInDB.getUserKey(), CtuUtil.makeTokens(oldOrg.getDirectedByList(), ","));
                                    newExtDirectedByList = resourceIF.removeUserFromAuthList(userInDB.getUserKey(), CtuUtil.makeTokens(oldOrg.getExtDirectedByList(), ","));
                                    OrganizationDao.updateDepartmentDirectedByList(orgKeyInt, companyKey, newDirectedByList);
                                    OrganizationDao.updateDepartmentExtDirectedByList(orgKeyInt, companyKey, newExtDirectedByList);
                                }
                            }
                        }
                    }
                    
                    // A user archived in the directory becomes suspended; otherwise the stored
                    // status stays.
                    UserDao.updateUserFromDirectory(
                            companyKey, 
                            isSyncOrg ? orgObjKey : oldOrgKey, 
                            orgStaff.getUserID(), 
                            orgStaff.getUserName(), 
                            orgStaff.isArchived() ? "S" : userInDB.getUserStatus(), 
                            orgStaff.getWorkPhone(), 
                            orgStaff.getHomePhone(), 
                            orgStaff.getMobilePhone(), 
                            orgStaff.getFax(), 
                            orgStaff.getEmail(), 
                            orgStaff.getMobileEmail(), 
                            orgStaff.getIsArchivedFlag(), 
                            orgStaff.getLdapCN(), 
                            orgStaff.getLdapOU(), 
                            orgStaff.getLdapID(),
                            isSupervisor ? "Y" : "N", 
                            extDirectedOrgList);
                    // Remembered so the user is not demoted when its old department is archived
                    // below.
                    existedUserIDsOfWhomAreConvertedToFromLdap.add(orgStaff.getUserID());
                }//overwrite it
            }//for users
        }//for org
        
        // Archiving departments is part of org sync only.
        if(isSyncOrg)
        {
            //archive orgs that exist only in db server
            for(Iterator orgItor = existedOrgBases.iterator(); orgItor.hasNext(); )
            {
                Department ob = (Department)orgItor.next();
                // A department that is not suspended, has a positive key and is not mapped from
                // any directory org is archived.
                if(!ob.isSuspended() && ob.getOrgObjKey() > 0 && !orgKeyTable.containsValue(ob.getOrgObjKey() + ""))
                {
                    //set its supervisor no longer a supervisor
                    List users = (List)usersExistedOnlyInDBGroupedByOrgKey.get(ob.getOrgObjKey() + "");
                    // Only non-LDAP users were grouped by org, so only they are demoted here.
                    if(users != null && users.size() > 0)
                    {
                        for(Iterator itor = users.iterator(); itor.hasNext(); )
                        {
                            UserBrief ub = (UserBrief)itor.next();
                            // Users already updated from the directory keep their rights.
                            if(existedUserIDsOfWhomAreConvertedToFromLdap.contains(ub.getUserID()))//already synchronized from directory, keep it
                                continue;
                            // The user stops being a supervisor and loses its externally directed
                            // orgs.
                            UserDao.changeSupervisorPrivilege(companyKey, ub.getUserKey(), 0, "N", "");
                            
                            //remove private permission
                            List oldExtDirectedOrgList = resourceIF.getExtDirectedOrgList(ub);
                            for(Iterator orgListItor = oldExtDirectedOrgList.iterator(); orgListItor.hasNext(); )
                            {
                                String orgKeyStr = (String)orgListItor.next();
                                int orgKeyInt = -1;
                                try
                                {
                                    orgKeyInt = Integer.parseInt(orgKeyStr);
                                }
                                catch(NumberFormatException ex){}
                                if(orgKeyInt >= 0)
                                {
                                    Department oldOrg = OrganizationDao.loadDepartment(companyKey, orgKeyInt);
                                    if(oldOrg != null)
                                    {
                                        String oldDirectedByList = resourceIF.removeUserFromAuthList(ub.getUserKey(), CtuUtil.makeTokens(oldOrg.getDirectedByList(), ","));
                                        String oldExtDirectedByList = resourceIF.removeUserFromAuthList(ub.getUserKey(), CtuUtil.makeTokens(oldOrg.getExtDirectedByList(), ","));
                                        OrganizationDao.updateDepartmentDirectedByList(orgKeyInt, companyKey, oldDirectedByList);
                                        OrganizationDao.updateDepartmentExtDirectedByList(orgKeyInt, companyKey, oldExtDirectedByList);
                                    }
                                }
                            }
                        }
                    }
                    
                    // Both directed lists of the archived department are cleared before it is
                    // archived.
                    OrganizationDao.updateDepartmentDirectedByList(ob.getOrgObjKey(), company.getCompanyKey(), "");
                    OrganizationDao.updateDepartmentExtDirectedByList(ob.getOrgObjKey(), company.getCompanyKey(), "");
                    OrganizationDao.archiveOrganization(ob.getOrgObjKey(), companyKey);
                }
            }
        }
        
        //inactive user, set its status suspended
        for(Iterator itor = existedUserTable.keySet().iterator(); itor.hasNext(); )
        {
            String userId = (String)itor.next();
            orgStaff = (UserBrief)existedUserTable.get(userId);
            // Admins, API users (type 999) and external users are never suspended here.
            if(orgStaff != null && 
                    !orgStaff.isAdmin() && 
                    orgStaff.getUserType() != 999 && 
                    !userId2UserBriefAD.containsKey(orgStaff.getUserID()) 
                    && orgStaff.isInternal())//synchronize internal user only
            {
                // The user is archived first and then suspended.
                LOGGER.debug("archive & suspend user " + orgStaff.getUserID() + " for it is deleted on directory");
                UserDao.archiveUser(company.getCompanyKey(), orgStaff.getUserKey());
                UserDao.changeUserStatus(company.getCompanyKey(), orgStaff.getUserKey(), "S");
            }///if the user is deleted on org server
        }
        // The org tree for type 0 is dropped so it is rebuilt with the new structure.
        resourceIF.removeCachedObsTree(company.getCompanyKey(), 0);
        return true;
    }

	
	/**
	 * Main user data access, used by almost every method of the class.
	 */
	@Autowired
	private UserDaoIF UserDao = null;
	@Autowired
	private MarsDaoIF MarsDao = null;
	@Autowired
	private ModLogDaoIF ModLogDao = null;
	@Autowired
	private OrganizationDaoIF OrganizationDao = null;
	@Autowired
	private ProjMemberDaoIF ProjMemberDao = null;
	@Autowired
	private ProjectIF projectIF = null;
	@Autowired
	private TaskFlowIF taskFlowIF = null;
	@Autowired
	private TaskIF taskIF = null;
	@Autowired
	private TopicIF topicIF = null;
	
	
	/**
	 * Hands work items of fromUserKey to other users. It plans which receivers must join projects,
	 * collects the owner changes for topics (2), tasks (3) or to-dos (9), adds project members,
	 * applies the changes and writes the logs. handoverData maps receiving user keys to lists of
	 * HandoverItem.
	 */
	@Transactional(rollbackFor={Exception.class} ,readOnly=false)
	public void handoverOwner(User modifier, Company company, int fromUserKey, int objType, Map handoverData)
	{
		// checked exceptions from the helpers are rethrown unchanged
		try
		{
			Set<String> needAddProjMemberList = new HashSet<String>();
			// Planned before any change, so membership is judged on the teams as they are now.
			this.getNeedAddProjMembersForHandover(handoverData, company, needAddProjMemberList);
			Map logMap = new HashMap();
			Map marsLogMap = new HashMap();
			
			List marsLogModLogKeys = null;

			List updateList = null;
			List updateToDoOwnerList = null;
			List updateToDoOwnerMappingList = null;
			// The helpers fill logMap and the update lists; nothing is written until the apply
			// step below.
			if(objType == 2){
				updateList=new ArrayList();
				this.topicIF.getBatchChangeTopicOwnerDataList(handoverData, company, fromUserKey, modifier, logMap, updateList);
			}
			else if(objType == 3){
				updateList=new ArrayList();
				this.taskIF.getBatchChangeTaskOwnerDataList(handoverData, company, fromUserKey, modifier, logMap, updateList);
			}
			
			else if(objType == 9){
				updateToDoOwnerList=new ArrayList();
				updateToDoOwnerMappingList = new ArrayList();
				marsLogModLogKeys= new ArrayList<Integer>();
				this.taskFlowIF.getBatchChangeTodoOwnerDataList(handoverData, company, fromUserKey, modifier, logMap, marsLogMap, marsLogModLogKeys, updateToDoOwnerList,updateToDoOwnerMappingList);
			}
			// To-do handover adds no project members.
			if(objType != 9)
				this.addProjMembersForHandover(company, modifier, needAddProjMemberList);
			// Owner changes are applied after receivers have joined the projects.
			if(objType == 2){
				this.topicIF.batchChangeTopicOwner( updateList);
			}
			else if(objType == 3){
				this.taskIF.batchChangeTaskOwner(company, updateList);
			}
			else if(objType == 9){
				this.taskFlowIF.batchChangeTodoOwner(company, updateToDoOwnerList,updateToDoOwnerMappingList);
			}
			// Logs are written last, from the maps the helpers filled.
			this.createHandoverOwnerLog(company, modifier, logMap, marsLogMap, marsLogModLogKeys);
		}
		catch(Throwable e)
		{
			throw rethrow$(e);
		}
	}
	
	@Transactional(rollbackFor={Exception.class} ,readOnly=false)
	public boolean doSetDefaultDocServer(Company company, String serverId)
	{
		// The company's root department is the one whose org ID equals the company ID.
		Department dep = this.OrganizationDao.loadDepartmentByOrgId(company.getCompanyKey(), company.getCompanyId());

		this.OrganizationDao.updateOrganizationDocServer(dep.getOrgObjKey(), company.getCompanyKey(), serverId);
		
		return true;
	}
	
	/**
	 * Always goes through createUserHomepageConf.
	 */
	@Transactional(rollbackFor={Exception.class} ,readOnly=false)
	public UserHomepageConf getUserHomepageConf(int companyKey, int userKey)
	{
		return this.createUserHomepageConf(companyKey, userKey);
	}
    // Throws any throwable, checked or not, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        // The cast is unchecked, so the throwable propagates as itself. The RuntimeException
        // return type only lets callers write "throw rethrow$(e)".
        throw (T) thrown;
    }

}
