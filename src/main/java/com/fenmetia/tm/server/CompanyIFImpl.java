/*
 * Serves company records to the rest of the server. Lookups go through an inherited cache that
 * sits in front of CompanyDaoIF. Creating a company also creates its admin user, its root
 * organizations, a holder project and its default processes, either from an admin form or from a
 * license key. Admin form or license changes are validated and stored, and logo and picture
 * uploads are handled here. Most writes end by evicting the cached Company so that the next lookup
 * reloads it. The remaining methods build company and project directory paths, and most of them
 * create each directory once and keep its path in cachedDir.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.FileUtil;
import com.fenmetia.framework.common.InvalidParameterServerException;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.StringUtil;
import com.fenmetia.framework.common.TimestampedObjectCacheManager;
import com.fenmetia.framework.common.VMCompanyIsSuspended;
import com.fenmetia.framework.common.VMCompanyNotExist;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.license.LicenseKey;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.servlet.HttpLanguage;
import com.fenmetia.tm.app.AppConstants;
import com.fenmetia.tm.data.BulletinBoard;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.CompanyBrief;
import com.fenmetia.tm.data.DocServer;
import com.fenmetia.tm.data.Domain;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.dao.BiaDefDaoIF;
import com.fenmetia.tm.data.dao.CompanyDaoIF;
import com.fenmetia.tm.data.dao.DocServerDaoIF;
import com.fenmetia.tm.data.dao.ObjectDaoIF;
import com.fenmetia.tm.data.dao.OrganizationDaoIF;
import com.fenmetia.tm.data.dao.ProjMemberDaoIF;
import com.fenmetia.tm.data.dao.ProjectDaoIF;
import com.fenmetia.tm.data.dao.StateDaoIF;
import com.fenmetia.tm.data.dao.StatisticsDaoIF;
import com.fenmetia.tm.data.dao.UsageDaoIF;
import com.fenmetia.tm.data.dao.UserDaoIF;
import com.fenmetia.tm.db.DBUtil;
import com.fenmetia.tm.db.GenKey;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.io.FilenameUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Configurable;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Each Company is held in the inherited cache under two string keys, "<domainID>#<companyID>" and
 * "COMP#KEY#<companyKey>", so a lookup by either identity can hit it. start and stop are empty, so
 * the bean has nothing to open or release around its life cycle.
 */
@Service
@Configurable
public class CompanyIFImpl extends TimestampedObjectCacheManager<String, Company> implements CompanyIF {
    private static final Logger LOG = LoggerFactory.getLogger(CompanyIFImpl.class);
    @Autowired
    private CompanyDaoIF companyDao;
    @Autowired
    private StatisticsDaoIF statisticsDao;
    @Autowired
    private DomainIF domainIF;
    @Autowired
    private LicenseIF licenseIF;
    @Autowired
    private MarsIF marsIF;
    @Autowired
    private DailyReportIF dailyReportIF;
    @Autowired
    private UserDaoIF userDao;
    @Autowired
    private UsageDaoIF usageDao;
    @Autowired
    private ProjectDaoIF projectDao;
    @Autowired
    private ObjectDaoIF objectDao;
    @Autowired
    private OrganizationDaoIF orgDao;
    @Autowired
    private ProjMemberDaoIF projMemberDao;
    @Autowired
    private StateDaoIF stateDao;
    @Autowired
    private DocServerDaoIF docServerDao;
    @Autowired
    private BiaDefDaoIF biaDefDao;
    @Autowired
    private GenKey genKey;
    @Autowired
    private DBUtil dbUtil;
    @Autowired
    private FileUtil fileUtil;
    /**
     * Root folder read from the ContentRootDir property. Only getSystemReportResourcePath reads
     * it; company directories come from DomainIF.computePath instead.
     */
    @Value("${ContentRootDir}")
    private String contentRootDir;
    @Autowired
    private DocDeliveryIF docDeliveryIF;
    @Autowired
    private UserIF userIF;
    /**
     * Lower-case extensions accepted for logo, picture and icon uploads. getFileType lowercases
     * the extension before this set is checked, so an upload named "A.PNG" is accepted as "png".
     */
    private Set<String> validLogoFileType;
    /**
     * Maps a key built by getKey to a directory path already built and passed to makeDir. Entries
     * are added on first use and nothing here removes them, so removeAllCachedCompanies leaves
     * them in place. Each path is therefore computed, and its makeDir run, once per key for the
     * bean's lifetime.
     */
    private Map<String, String> cachedDir;

    /**
     * Fills the allowed logo extensions and creates the empty path map. The injected fields are
     * not yet set at this point, so nothing here may use them.
     */
    public CompanyIFImpl() {
        validLogoFileType = new HashSet<>();
        cachedDir = new HashMap<>();
        validLogoFileType.add("jpg");
        validLogoFileType.add("jpeg");
        validLogoFileType.add("bmp");
        validLogoFileType.add("gif");
        validLogoFileType.add("png");
    }

    @Override
    public void start() {
    }

    @Override
    public void stop() {
    }

    /**
     * Stores the same object under both keys. For domain "d1", company "cmp42" and key 42, the
     * entries are "d1#cmp42" and "COMP#KEY#42", so findCompany by IDs and findCompany by key
     * return one shared instance.
     */
    private void cacheCompany(String domainID, String companyID, Company company) {
        put(domainID + "#" + companyID, company);
        put("COMP#KEY#" + company.getCompanyKey(), company);
    }

    private Company getCachedCompany(String domainID, String companyID) {
        return get(domainID + "#" + companyID);
    }

    /**
     * Hits only companies that cacheCompany has stored, and every DB load in this class goes
     * through cacheCompany.
     */
    private Company getCachedCompany(int companyKey) {
        return get("COMP#KEY#" + companyKey);
    }

    /**
     * Also drops the license entry for companyID. The cast requires the injected LicenseIF to be a
     * LicenseIFImpl, and any other implementation makes it throw ClassCastException. Only the
     * "<domainID>#<companyID>" key is named in the removal below.
     */
    @Override
    public void removeCachedCompany(String domainID, String companyID) {
        ((LicenseIFImpl) licenseIF).remove(companyID);
        remove(domainID + "#" + companyID);
    }

    @Override
    public void removeAllCachedCompanies() {
        // Empties the whole company cache. The directory paths in cachedDir are kept in a separate
        // map and survive this call.
        clear();
    }

    /**
     * A null domain or company ID returns null without touching the cache or the DB. A DB hit is
     * cached only when it is non-null, so an unknown ID is queried again on every call.
     */
    @Override
    public Company findCompany(String domainID, String companyID) {
        if ((domainID == null) || (companyID == null)) {
            return null;
        }
        Company company = getCachedCompany(domainID, companyID);
        if (company != null) {
            if (LOG.isDebugEnabled()) {
                LOG.debug("use cached domain object " + domainID + ", company object " + companyID);
            }
            return company;
        }
        if (LOG.isDebugEnabled()) {
            LOG.debug("access DB for company object " + companyID);
        }
        company = companyDao.loadCompanyByID(domainID, companyID);
        if (company != null) {
            cacheCompany(domainID, companyID, company);
        }
        return company;
    }

    /**
     * On a cache miss the company is loaded by key. Spring's EmptyResultDataAccessException,
     * raised when the single expected row is absent, is turned into null. A loaded company is
     * cached under both keys, so a later lookup by domain and company ID also hits the cache.
     */
    @Override
    public Company findCompany(int companyKey) {
        Company company = getCachedCompany(companyKey);
        if (company == null) {
            try {
                company = companyDao.loadCompanyByKey(companyKey);
                cacheCompany(company.getDomainId(), company.getCompanyId(), company);
            } catch (EmptyResultDataAccessException e) {
                return null;
            }
        }
        return company;
    }

    /**
     * When isPhoto is true, this skips the cache read, always reads the DB and refreshes both
     * cache entries with the fresh object. When isPhoto is false it returns null with no lookup at
     * all.
     */
    @Override
    public Company findCompany(int companyKey, boolean isPhoto) {
        if (isPhoto) {
            try {
                Company company = companyDao.loadCompanyByKey(companyKey);
                cacheCompany(company.getDomainId(), company.getCompanyId(), company);
                return company;
            } catch (EmptyResultDataAccessException e) {
                return null;
            }
        }
        return null;
    }

    /**
     * Always reads the DB, since the cache is keyed by domain; the company found is cached under
     * both keys. A null or unknown ID gives null.
     */
    @Override
    public Company findCompanyByCompanyID(String companyID) {
        if (companyID == null) {
            return null;
        }
        try {
            Company company = companyDao.loadCompanyByCompanyID(companyID);
            cacheCompany(company.getDomainId(), company.getCompanyId(), company);
            return company;
        } catch (EmptyResultDataAccessException e) {
            return null;
        }
    }

    /**
     * findCompanyIDByName reports both "no such name" and a failed query as "". An empty ID
     * therefore ends the lookup with null before findCompany is reached.
     */
    @Override
    public Company findCompanyByName(String domainID, String companyName) {
        String companyID = findCompanyIDByName(domainID, companyName);
        if (companyID.isEmpty()) return null;
        return findCompany(domainID, companyID);
    }

    @Override
    public String findCompanyIDByName(String domainID, String companyName) {
        // The name is normalized with StringUtil.makeNameCap, the same transform the create and
        // update methods store as companyNameCap, so both sides of the comparison share one form.
        String companyNameCap = StringUtil.makeNameCap(companyName);
        try {
            return companyDao.getCompanyID(domainID, companyNameCap);
        } catch (RuntimeException e) {
            return "";
        }
    }

    @Override
    public List<CompanyBrief> loadCompanyBriefsByDomainID(String domainID) {
        return companyDao.loadCompanyBriefsByDomainID(domainID);
    }
    @Override
    public CompanyBrief getCompanyBrief(int companyKey) {
        return companyDao.loadCompanyBrief(companyKey);
    }

    @Override
    public List<CompanyBrief> loadActiveCompanyBriefsByDomainID(String domainID) {
        return companyDao.loadActiveCompanyBriefsByDomainID(domainID);
    }

    @Override
    public List<String> loadCompanyIDsByDomainID(String domainID) {
        return companyDao.loadCompanyIDsByDomainID(domainID);
    }

    /**
     * Picks the one company a login should use in a domain. If the domain holds exactly one
     * company, that company is returned. If it holds several, an active company whose ID equals
     * the trimmed assignCompany wins at once. Otherwise the single active company is returned, or
     * null when more than one is active, in which case the domain is flagged so later calls
     * without assignCompany return at once.
     */
    @Override
    public Company getCompanyFromSingleCompanyDomain(Domain domain, String assignCompany) {
        // Once a domain has been flagged as holding several active companies, a call without
        // assignCompany skips the DB scan and returns null.
        if (domain.getTestedToHaveMultipleCompanies() && (assignCompany == null)) {
            return null;
        }
        String domainID = domain.getDomainID();
        List<String> list = loadCompanyIDsByDomainID(domainID);
        String companyID;
        // A lone company is returned without checking isActive, unlike the multi-company branch
        // below.
        if (list.size() == 1) {
            companyID = (String) list.get(0);
            return findCompany(domainID, companyID);
        }
        Company company = null;
        String assignCompanyID = (assignCompany != null) ? assignCompany.trim() : "";
        if (list.size() > 1) {
            int counter = 0;
            Company tempCompany = null;
            // Trace with companies A (active), B (inactive) and C (active) and assignCompany "x":
            // B is skipped, A and C are counted, and neither matches "x". The counter ends at 2,
            // so the result becomes null and the domain is flagged. Had C been inactive, A would
            // be returned.
            for (String companyID2 : list) {
                tempCompany = findCompany(domainID, companyID2);
                if (tempCompany.isActive()) {
                    if (tempCompany.getCompanyId().equals(assignCompanyID)) {
                        return tempCompany;
                    }
                    company = tempCompany;
                    counter++;
                }
            }
            // With exactly one active company, the remembered one is returned. With none active,
            // company is still null.
            if (counter > 1) {
                company = null;
                domain.setTestedToHaveMultipleCompanies();
            }
        }
        return company;
    }

    /**
     * Returns the first active company in the order loadCompanyIDsByDomainID lists them, or null
     * if none is active. The domain's own isSingleActiveCompanyDomain check must pass first,
     * otherwise no lookup is done.
     */
    @Override
    public Company getCompanyFromSingleActiveCompanyDomain(Domain domain) {
        if (!domain.isSingleActiveCompanyDomain()) {
            return null;
        }

        String domainID = domain.getDomainID();
        List<String> list = loadCompanyIDsByDomainID(domainID);
        for (String companyID : list) {
            final Company company = findCompany(domainID, companyID);
            if (company.isActive()){
                return company;
            }
        }
        return null;
    }
    /**
     * Builds the default simplified project process for a new company. It creates one process
     * record, then state definitions 31, 32 and 33 each with an authorization-to-condition row,
     * then three transitions: 0→31, 31→32 and 31→33. Every call passes 2 as its second argument,
     * matching the process created first. createCompany calls this after
     * createDefaultProcessCategoryForCompany has created category 2.
     */
    @Transactional
    private void createSimplifiedProjectDefaultProcess(int companyKey, CtuResourceBundle rb) {
        String isProjectClosedFlag = "N";
        String isRejectedAllowedFlag = "N";
        String isWithSubProcessFlag = "N";

        stateDao.createProcess(companyKey, 2, 2, "2", rb.getString("wm.label.project_default_simply_process"),
                "C", "Y", "O", "N");
        // state definitions 31 to 33
        for (int i = 31; i <= 33; i++) {
            // The flags are reset on every pass. Without the reset, a "Y" set for one state would
            // carry over to the states after it.
            isProjectClosedFlag = "N";
            isRejectedAllowedFlag = "N";
            isWithSubProcessFlag = "N";

            // A state is marked project-closed when its number appears in
            // PROJECT_CLOSED_STATUS_FOR_SIMPLIFIED_PROCESS. The loop below does the same for the
            // rejected-allowed flag using the terminated list.
            for (int j = 0; j < AppConstants.PROJECT_CLOSED_STATUS_FOR_SIMPLIFIED_PROCESS.length; j++) {
                if (i == AppConstants.PROJECT_CLOSED_STATUS_FOR_SIMPLIFIED_PROCESS[j])
                    isProjectClosedFlag = "Y";
            }

            for (int j = 0; j < AppConstants.PROJECT_TERMINATED_STATUS_FOR_SIMPLIFIED_PROCESS.length; j++) {
                if (i == AppConstants.PROJECT_TERMINATED_STATUS_FOR_SIMPLIFIED_PROCESS[j])
                    isRejectedAllowedFlag = "Y";
            }

            // Label keys are built from the state number. For i = 32 they are
            // "wm.label.proj_status_32" and "wm.label.proj_state_display_32", so the bundle must
            // hold both keys for 31, 32 and 33.
            stateDao.createStateDef(companyKey, 2, i, "T", rb.getString("wm.label.proj_status_" + i),
                    rb.getString("wm.label.proj_state_display_" + i), 0, 0,
                    "", "", "", "", "", "", "N", isProjectClosedFlag, isRejectedAllowedFlag, "N", -1, -1,
                    isWithSubProcessFlag, 0, true, true);
            // create auth
            int authObjKey = genKey.genKey("auth_to_cond_key");
            // Each state gets its own key from the "auth_to_cond_key" sequence, so the three
            // authorization rows never share a key.
            stateDao.createAuthToCondition(companyKey, 2, i, authObjKey, "i", -1, "", 0, "");
        }


        // transition definitions
        int objKey = genKey.genKey("state_def_key");
        // Each transition takes a fresh "state_def_key" value. Its label key is built from its
        // endpoints, for example "wm.label.proj_state_transition_31to32", so adding a transition
        // needs a matching bundle entry.
        String action = rb.getString("wm.label.proj_state_transition_0to31");
        stateDao.createStateTransition(companyKey, 2, objKey, 0, 31, action, "");
        int startKey = 31;
        action = rb.getString("wm.label.proj_state_transition_" + startKey + "to32");
        objKey = genKey.genKey("state_def_key");
        stateDao.createStateTransition(companyKey, 2, objKey, startKey, 32, action, "");

        action = rb.getString("wm.label.proj_state_transition_" + startKey + "to33");
        objKey = genKey.genKey("state_def_key");
        stateDao.createStateTransition(companyKey, 2, objKey, startKey, 33, action, "");
    }

    /**
     * Creates eight process categories numbered 1 to 8 with localized names taken from rb. Both
     * createCompany methods call it before createSimplifiedProjectDefaultProcess, and that method
     * builds its process under number 2, the project process category.
     */
    public void createDefaultProcessCategoryForCompany(int companyKey, CtuResourceBundle rb) {
        stateDao.createProcessCategory(companyKey, 1, rb.getString("wm.label.no_process_category"));
        stateDao.createProcessCategory(companyKey, 2,
                rb.getString("wm.label.project_process_category"));
        stateDao.createProcessCategory(companyKey, 3,
                rb.getString("wm.label.doc_base_category"));
        stateDao.createProcessCategory(companyKey, 4,
                rb.getString("wm.label.baseline_category"));
        stateDao.createProcessCategory(companyKey, 5,
                rb.getString("wm.label.progress_category"));
        stateDao.createProcessCategory(companyKey, 6,
                rb.getString("wm.label.issue_process_category"));
        stateDao.createProcessCategory(companyKey, 7,
                rb.getString("wm.label.action_process_category"));
        stateDao.createProcessCategory(companyKey, 8,
                rb.getString("wm.label.external_process_category"));
    }

    /**
     * Creates a company from an admin form inside one transaction. It generates the keys and
     * stores the company row, then creates the admin user, usage and statistics rows, the root
     * department, vendor and customer organizations, and a holder project with its members. After
     * that it adds the default process categories, the simplified project process, the Mars
     * defaults, the optional module issue types, the daily report settings and the BIA
     * definitions. It ends by refreshing the domain's active company list.
     */
    @Override
    @Transactional
    public int createCompany(Domain domain, FormSetting<?> fs) {
        // A missing language falls back to "us". The same value chooses the resource bundle
        // locale, and the labels of every default record come from that bundle.
        String language = fs.getValue("language", "us");
        String companyName = fs.getValue("company_name");
        String companyNameCap = StringUtil.makeNameCap(companyName);
        // A blank exp_date is stored as -99999. A value getDate cannot parse is stored as 0, and a
        // parsable one as its YYYYMMDD integer.
        int expirationDate = fs.getValue("exp_date").isEmpty()? -99999 : getDate(fs.getValue("exp_date"));
        // The borrowed-account expiration is read only when borrowed_user_accounts is non-zero.
        // With zero borrowed accounts the stored date is 0, whatever the form holds.
        int borrowedUserAccountExpirationDate =
                fs.getInt("borrowed_user_accounts", 0) == 0? 0 : getDate(fs.getValue("borrowed_user_account_exp_date"));
        HttpLanguage httpLang = HttpLanguage.toHttpLanguage(language);
        // The company key is generated first because the resource bundle and the company ID below
        // both depend on it.
        int companyKey = genKey.genKey("company_key");

        final CtuResourceBundle rb = CtuResourceBundle.getCtuResourceBundle("message",
                httpLang.getLocale(), companyKey);
        int superVisors = genKey.genKey("obj_key");
        int adminUserKey = genKey.genKey("user_key");
        // The company ID is derived from the key, so key 1234 gives "cmp1234". The lowercased ID
        // also names the three root organizations created below.
        String companyID = "cmp" + companyKey;
        companyDao.createCompany(companyKey, domain.getDomainID(), companyID, companyName, fs.getValue("company_address"),
                fs.getValue("timezone_id"), language, fs.getValue("language_support"),
                fs.getValue("pm_feature_supports"), getDocReportSupport(fs), companyNameCap,
                fs.getValue("price_plan", "STD"), expirationDate,
                fs.getInt("named_user_limit", 0), fs.getInt("floating_user_limit", 0),
                fs.getInt("borrowed_user_accounts", 0), borrowedUserAccountExpirationDate,
                fs.getInt("disk_quota", 0), fs.getValue("options"), fs.getInt("dds_limit", 0),
                fs.getInt("docx_expiration_date", 0), fs.getValue("authorized_org_ids"), getDocDeliverySupports(fs),
                fs.getInt("limited_number_of_project", 0), fs.getValue("api_key"), processMultiModuleSetting(fs),
                fs.getInt("two_fa_expiration_time", 0), fs.getInt("password_expiration_time", 0));
        // At creation, the borrowed user count is set equal to the number of borrowed accounts
        // granted in the form.
        companyDao.updateBorrowedUserCounts(companyKey, fs.getInt("borrowed_user_accounts", 0));

        // Creates the default "admin" account under adminUserKey. The password passes through
        // CtuUtil.encryptName before it is stored. adminUserKey is reused below as owner and
        // member of the holder project.
        userDao.createUser(adminUserKey, companyKey, 0, 0, 0, "admin".toLowerCase(),
                CtuUtil.encryptName("12345"), "Administrator", 0, null, "A", 1, "N", "admin", null, null, null,
                null, null, null, null, null, null, null, null, null, null, null, null, "N", "", "", "", "N", "", 0,
                0, 0, 0, "", "", "", "", "", "", "", "", "");
        // The admin's module setting is the list from genUserModuleSetting(1, null), joined with
        // commas.
        String moduleSetting = String.join(",", userIF.genUserModuleSetting(1, null));
        userDao.updateUserModuleInfo(companyKey, "admin".toLowerCase(), moduleSetting);
        usageDao.createCompUsage(companyKey);
        statisticsDao.createSPISetting(companyKey);
        statisticsDao.createCPISetting(companyKey);
        // create root department
        orgDao.createDepartmentAndOrg(companyKey, 0, 0, 0,
                companyID.toLowerCase(), companyName, "", "", "", "", "", AppConstants.AD_ROOT_GUID);
        // create vendor root
        orgDao.createVendorAndOrg(companyKey, 0, 0, 0,
                companyID.toLowerCase(), rb.getString("wm.label.root.vendor.org.name"),
                "", "", "", "", "", "", "",
                "", "", "", "", "", 0);
        // create customer root
        orgDao.createCustomerAndOrg(companyKey, 0, 0, 0,
                companyID.toLowerCase(), rb.getString("wm.label.root.customer.org.name"),
                "", "", "", "", "", "", "",
                "", "", "", "", "", "", "",
                "", "", 0);

        // The holder project, named "cross_proj_doc_holder", uses the object key superVisors and
        // is owned by adminUserKey. The task-number, member, usage and object-reference rows that
        // follow all use that same key.
        projectDao.createProjectBase(companyKey, superVisors, "cross_proj_doc_holder", "", "", adminUserKey,
                "admin", "N", 0, "", "", 0, 0, 0, adminUserKey, 0, "", "", "", "", "", "", "", "Y", "N", "Y", -1, -1, -1,
                -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, "", "", "", "", "Y", "N", "N", "N", "N",
                "N", "N", "N", "N", "P", 0, "Y", "N", "N", "", "", "", "", 0, "", "", "N", "N", "N", "N", -1, "",
                "", 0L, "", "", "", "", 0, "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "N");
        projectDao.createProjTaskNo(companyKey, superVisors, 0);
        // Two members are added to the holder project: the admin user with codes "i" and "U", and
        // the fixed key -99999 with codes "w" and "G".
        projMemberDao.addProjMember(companyKey, superVisors, adminUserKey, "i",
                "U", "");
        projMemberDao.addProjMember(companyKey, superVisors, -99999,
                "w", "G", "");
        usageDao.createProjUsage(companyKey, superVisors);
        objectDao.createObjRef(companyKey, superVisors, 1);

        // create default project control process category
        createDefaultProcessCategoryForCompany(companyKey, rb);

        // create simplified project default process
        createSimplifiedProjectDefaultProcess(companyKey, rb);

        // Mars defaults are created before the optional issue types below, which are created
        // through the same marsIF.
        marsIF.createMarsDefaultSetting(companyKey, rb);

        // 工作流程模組，建立工作流程替代議題類型
        String[] companyAllModuleOptions = fs.getValue("options").split(",");
        // The options string is split on commas and each token is compared whole. For "1003,1018",
        // both issue types are created. A trailing comma adds no empty token, because split drops
        // trailing empty strings. 1003 and 1018 are the codes makeOptionsByLicenseKey emits for
        // the workflow and meeting modules.
        if(Arrays.stream(companyAllModuleOptions).anyMatch(companyAllModuleOption -> String.valueOf(1003).equals(companyAllModuleOption)) ){
            marsIF.tryCreateProcessSubstitutionIssueType(companyKey, rb);
        }

        // 會議 ,建立待辦事項類型
        if(Arrays.stream(companyAllModuleOptions).anyMatch(companyAllModuleOption -> String.valueOf(1018).equals(companyAllModuleOption)) ){
            marsIF.tryCreateToDoIssueType(companyKey, rb);
        }

        // Daily report defaults are keyed only by companyKey, so they need no bundle.
        dailyReportIF.createCompanyDailyReportDefaultSettings(companyKey);
        // create default bia definition
        biaDefDao.createDefaultBIADefsByBiaSet(companyKey, 12, 8);
        // Three default BIA definition sets are created in all, each with 12 as their first number
        // and differing only in the last argument.
        biaDefDao.createDefaultBIADefsByBiaSet(companyKey, 12, 9);
        biaDefDao.createDefaultBIADefsByBiaSet(companyKey, 12, 10);

        // The domain's cached list of active companies is rebuilt here so that code holding the
        // Domain sees the new company right away.
        domain.setActiveCompanyBriefs(loadActiveCompanyBriefsByDomainID(domain.getDomainID()));
        return companyKey;
    }

    /**
     * Joins the 14 per-module user limits, in the fixed order of keys, into one comma string. A
     * missing or non-numeric field counts as 0 through getInt's default, so an empty form gives
     * fourteen zeros separated by thirteen commas. Both createCompany (form) and
     * updateCompanyAdminData store the result as the multi-module setting.
     */
    private String processMultiModuleSetting(FormSetting<?> fs) {
        String[] keys = {"epm_named_user_limit", "epm_floating_user_limit", "eWorksheet_named_user_limit", "eWorksheet_floating_user_limit",
                "ezDoc_named_user_limit", "ezDoc_floating_user_limit", "eKban_named_user_limit", "eKban_floating_user_limit",
                "DocEx_named_user_limit", "DocEx_floating_user_limit", "ezClock_named_user_limit", "ezClock_floating_user_limit",
                "meeting_named_user_limit", "meeting_floating_user_limit"};

        return Arrays.stream(keys)
                .map(key -> String.valueOf(fs.getInt(key, 0)))
                .collect(Collectors.joining(","));
    }

    /**
     * Returns the date as a YYYYMMDD integer, or 0 when CtuDate throws on any input. Callers
     * choose their own value for a blank field before calling this.
     */
    private int getDate(String fieldDateValue) {
        int targetDate = 0;
        try {
            targetDate = (new CtuDate(fieldDateValue)).getYYYYMMDD();
        } catch (Exception e) {
        }
        return targetDate;
    }

    /**
     * Builds a comma-terminated code list from three Y/N form flags, always in the order D, T, O.
     * With drawing-list and other reports set to "Y", the result is "D,O,". With none set, it is
     * "".
     */
    private String getDocReportSupport(FormSetting fs) {
        StringBuilder sb = new StringBuilder();
        if (fs.getValue("drawinglist_support").equals("Y")) {
            sb.append("D,");
        }
        if (fs.getValue("transmittal_support").equals("Y")) {
            sb.append("T,");
        }
        if (fs.getValue("other_doc_report_support").equals("Y")) {
            sb.append("O,");
        }
        return sb.toString();
    }

    /**
     * Maps the doc-delivery-process checkbox to "P" when it is "Y", and to "" otherwise.
     * updateCompanyAdminData compares this value against the stored one.
     */
    private String getDocDeliverySupports(FormSetting<?> fs) {
        if (fs.getValue("doc_delivery_process_support").equals("Y")) {
            return "P";
        }
        return "";
    }

    /**
     * Creates a company from a license key, with the same chain of default records as the
     * form-based overload. The name comes from the license, or the domain name when the license
     * has none. A name already used in the domain throws ServerException before any key is
     * generated or any row is written. Module options come from makeOptionsByLicenseKey instead of
     * a form field.
     */
    @Override
    @Transactional
    public int createCompany(Domain domain, LicenseKey _licenseKey) throws ServerException {
        int companyKey;
        // The domain name is the fallback company name. In that case companyNameCap stays "", and
        // only a license-supplied name is normalized.
        String companyName = domain.getDomainName();
        String companyNameCap = "";
        CtuDate docXExpirationDate;

        if (_licenseKey.getCompanyName() != null) {
            companyName = _licenseKey.getCompanyName();
            companyNameCap = StringUtil.makeNameCap(companyName);
        }
        String companyAddress = "";
        String otherDomainID = domain.getDomainID();
        // The duplicate check uses the final company name, which may be the domain name, against
        // companies already in this domain.
        String otherCompanyID = findCompanyIDByName(otherDomainID, companyName);
        if (!otherCompanyID.isEmpty()){
            throw new ServerException("msg.validation.company_name_used");
        }
        String language = domain.getLanguage();
        String timezoneID = domain.getTimezoneID();

        HttpLanguage httpLang = HttpLanguage.toHttpLanguage(domain.getLanguage());

        companyKey = genKey.genKey("company_key");

        final CtuResourceBundle rb = CtuResourceBundle.getCtuResourceBundle(
                "message", httpLang.getLocale(), companyKey);
        int superVisors = genKey.genKey("obj_key");
        int adminUserKey = genKey.genKey("user_key");

        String companyID = "cmp" + companyKey;
        // The price plan is fixed at "ETP" for licensed companies. updateCompany writes the same
        // value.
        String pricePlan = "ETP";
        // A license without a DocX expiration keeps a default-constructed CtuDate. Its YYYYMMDD
        // value is what gets stored.
        docXExpirationDate = new CtuDate();
        if (_licenseKey.getDocXExpirationDate() != null){
            docXExpirationDate = new CtuDate(_licenseKey.getDocXExpirationDate());
        }

        // The last two zeros take the positions that the form overload fills with
        // two_fa_expiration_time and password_expiration_time.
        companyDao.createCompany(companyKey, domain.getDomainID(), companyID, companyName, companyAddress,
                timezoneID, language, _licenseKey.getLanguageSupport() + "", _licenseKey.getPmFeatureSupports(),
                _licenseKey.getDocReportSupports(), companyNameCap, pricePlan,
                _licenseKey.getExpDate(), _licenseKey.getNamedUserLimit(),
                _licenseKey.getFloatingUserLimit(), _licenseKey.getBorrowedUserAccounts(), _licenseKey.getBorrowedExpDate(),
                _licenseKey.getDiskQuota(), makeOptionsByLicenseKey(_licenseKey), _licenseKey.getDistributedDocServerLimit(),
                docXExpirationDate.getYYYYMMDD(), _licenseKey.getAuthorizedOrgIds(), _licenseKey.getDocDeliverySupports(),
                _licenseKey.getLimitedNumberOfProject(), _licenseKey.getApiKey(), _licenseKey.getMultiModuleSetting(),
                0, 0);

        userDao.createUser(adminUserKey, companyKey, 0, 0, 0, "admin".toLowerCase(),
                CtuUtil.encryptName("12345"), "Administrator", 0, null, "A", 1, "N", "admin", null, null, null,
                null, null, null, null, null, null, null, null, null, null, null, null, "N", "", "", "", "N", "", 0,
                0, 0, 0, "", "", "", "", "", "", "", "", "");

        String moduleSetting = String.join(",", userIF.genUserModuleSetting(1, null));
        userDao.updateUserModuleInfo(companyKey, "admin".toLowerCase(), moduleSetting);
        usageDao.createCompUsage(companyKey);
        statisticsDao.createSPISetting(companyKey);
        statisticsDao.createCPISetting(companyKey);

        // create root department
        orgDao.createDepartmentAndOrg(companyKey, 0, 0, 0,
                companyID.toLowerCase(), companyName, "", "", "", "", "", AppConstants.AD_ROOT_GUID);
        // create vendor root
        orgDao.createVendorAndOrg(companyKey, 0, 0, 0,
                companyID.toLowerCase(), rb.getString("wm.label.root.vendor.org.name"),
                "", "", "", "", "", "", "",
                "", "", "", "", "", 0);
        // create customer root
        orgDao.createCustomerAndOrg(companyKey, 0, 0, 0,
                companyID.toLowerCase(), rb.getString("wm.label.root.customer.org.name"),
                "", "", "", "", "", "", "",
                "", "", "", "", "", "", "",
                "", "", 0);

        projectDao.createProjectBase(companyKey, superVisors, "cross_proj_doc_holder", "admin", "", adminUserKey,
                "", "N", 0, "", "", 0, 0, 0, adminUserKey, 0, "", "", "", "", "", "", "", "Y", "N", "Y", -1, -1, -1, -1,
                -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, "", "", "", "", "Y", "N", "N", "N", "N",
                "N", "N", "N", "N", "P", 0, "Y", "N", "N", "", "", "", "", 0, "", "", "N", "N", "N", "N", -1, "",
                "", 0L, "", "", "", "", 0, "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "N");
        projectDao.createProjTaskNo(companyKey, superVisors, 0);
        projMemberDao.addProjMember(companyKey, superVisors, adminUserKey, "i",
                "U", "");
        projMemberDao.addProjMember(companyKey, superVisors, -99999,
                "w", "G", "");
        usageDao.createProjUsage(companyKey, superVisors);
        objectDao.createObjRef(companyKey, superVisors, 1);

        // create default project control process category
        createDefaultProcessCategoryForCompany(companyKey, rb);

        // create simplified project default process
        createSimplifiedProjectDefaultProcess(companyKey, rb);

        // create default mars related setting
        marsIF.createMarsDefaultSetting(companyKey, rb);

        // 工作流程模組，建立工作流程替代議題類型
        if(_licenseKey.hasWorkflowModule()){
            // The workflow and meeting issue types follow the license flags directly.
            // makeOptionsByLicenseKey turns those same flags into codes 1003 and 1018, so the
            // stored options and the created issue types stay consistent.
            marsIF.tryCreateProcessSubstitutionIssueType(companyKey, rb);
        }

        // 會議 ,建立待辦事項類型
        if(_licenseKey.hasMeetingModule()){
            marsIF.tryCreateToDoIssueType(companyKey, rb);
        }

        dailyReportIF.createCompanyDailyReportDefaultSettings(companyKey);
        // create default bia definition
        biaDefDao.createDefaultBIADefsByBiaSet(companyKey, 12, 8);
        biaDefDao.createDefaultBIADefsByBiaSet(companyKey, 12, 9);
        biaDefDao.createDefaultBIADefsByBiaSet(companyKey, 12, 10);

        domain.setActiveCompanyBriefs(loadActiveCompanyBriefsByDomainID(domain.getDomainID()));
        return companyKey;
    }

    /**
     * Turns the license's module flags into a comma-terminated code string. The order is set by
     * the if-chain, not by numeric value: a license with only the PM and meeting modules gives
     * "1006,1018,". A null license gives "", and so does a license with no module.
     */
    private String makeOptionsByLicenseKey(LicenseKey licenseKey) {
        final StringBuilder sb = new StringBuilder();
        if (licenseKey == null) {
            return "";
        }
        if (licenseKey.hasAttendanceModule()) {
            sb.append(1022).append(",");
        }
        if (licenseKey.hasFinanceModule()) {
            sb.append(1021).append(",");
        }
        if (licenseKey.hasDocExchangeModule()) {
            sb.append(1020).append(",");
        }
        if (licenseKey.hasWMModule()) {
            sb.append(1019).append(",");
        }
        if (licenseKey.hasDMModule()) {
            sb.append(1017).append(",");
        }
        if (licenseKey.hasTMModule()) {
            sb.append(1005).append(",");
        }
        if (licenseKey.hasPMModule()) {
            sb.append(1006).append(",");
        }
        if (licenseKey.hasAMModule()) {
            sb.append(1016).append(",");
        }
        if (licenseKey.hasKMModule()) {
            sb.append(1000).append(",");
        }
        if (licenseKey.hasBulletinModule()) {
            sb.append(1001).append(",");
        }
        if (licenseKey.hasDocDeliveryModule()) {
            sb.append(1002).append(",");
        }
        if (licenseKey.hasWorkflowModule()) {
            sb.append(1003).append(",");
        }
        if (licenseKey.hasMarsModule()) {
            sb.append(1008).append(",");
        }
        if (licenseKey.hasMeetingModule()) {
            sb.append(1018).append(",");
        }
        if (licenseKey.hasSciProjModule()) {
            sb.append(1009).append(",");
        }
        if (licenseKey.hasDocSecurityModule()) {
            sb.append(1004).append(",");
        }
        if (licenseKey.hasDocReportModule()) {
            sb.append(1007).append(",");
        }
        if (licenseKey.hasDistributedDocServiceModule()) {
            sb.append(1010).append(",");
        }
        if (licenseKey.hasDashboardModule()) {
            sb.append(1011).append(",");
        }
        if (licenseKey.hasRMModule()) {
            sb.append(1012).append(",");
        }
        if (licenseKey.hasPipModule()) {
            sb.append(1015).append(",");
        }
        if (licenseKey.hasPdfReviewAnnotationModule()){
            sb.append(1023).append(",");
        }
        return sb.toString();
    }

    /**
     * Checks the language_support checkboxes and folds them into one number. Each entry is parsed,
     * must appear in LANG_INDEX_ARRAY and be supported by the domain, and is then added to a
     * running sum. Entries that fail are dropped silently, or logged when they are not numeric.
     * The form language must be covered by the result, and the form field is then overwritten with
     * the sum.
     */
    private void processLanguageSupport(FormSetting<?> fs, Domain domain, CtuResourceBundle rb, ValidationException ve,
                                        String language) {
        // With no checkbox sent, only the "select at least one" message is added. The language
        // check and the form rewrite are skipped.
        if (!fs.containsKey("language_support")) {
            fs.markLabel("language_support");
            ve.addMessage("language_support", rb.getString("wm.label.asp.admin.language.support"),
                    false, "msg.validation.at_least_select_one_language_support");
            return;
        }
        int languageSupport = 0;
        List<String> langStrList = fs.getStrings("language_support");
        for (String langIndexStr : langStrList) {
            try {
                int langIndex = Integer.parseInt(langIndexStr);

                boolean isRealLangIndex = false;
                for (int i = 0; i < AppConstants.LANG_INDEX_ARRAY.length; i++) {
                    if (langIndex == AppConstants.LANG_INDEX_ARRAY[i]) {
                        isRealLangIndex = true;
                        break;
                    }
                }
                if (isRealLangIndex && domain.isLanguageSupport(langIndex)) {
                    languageSupport += langIndex;
                }
            } catch (NumberFormatException ex) {
                LOG.warn("~accident~ langIndex parse wrong , langIndex:" + langIndexStr);
            }
        }
        // Index of the chosen form language. 0 means it could not be resolved and is only logged,
        // so the coverage check below then runs with 0.
        int langIndex = HttpLanguage.getIndexOfLanguageSupport(language);
        if (langIndex == 0) {
            LOG.warn("~accident~ fail to parse langIndex of langSupport!");
        }
        // The domain's setting is swapped for the new sum only long enough for isLanguageSupport
        // to test the chosen language against it. It is then restored, so the Domain object leaves
        // this method unchanged. The parse happens before the swap, so a failing parse leaves the
        // domain untouched.
        int originLanguageSupport = Integer.parseInt(domain.getLanguageSupport());
        domain.setLanguageSupport(languageSupport);
        if (!domain.isLanguageSupport(langIndex)) {
            fs.markLabel("language");
            ve.addMessage("language", rb.getString("wm.label.asp.admin.language"),
                    false, "msg.validation.selected_language_not_in_language_support");
        }
        domain.setLanguageSupport(originLanguageSupport);
        // Replaces the checkbox list with the sum as a string. createCompany and
        // updateCompanyAdminData then store that single value.
        fs.put("language_support", "" + languageSupport);
    }

    /**
     * Collects every problem in the company form into one ValidationException and throws it once
     * at the end, so the user sees all errors together. The bundle uses company key -999 because
     * the company may not exist yet. processLanguageSupport also rewrites language_support in fs,
     * so it must run before the form is saved.
     */
    @Override
    public void validateCompanySetting(Domain domain, FormSetting<?> fs, Company existedCompany)
            throws ValidationException {
        int companyKey = -999;
        HttpLanguage httpLang = HttpLanguage.toHttpLanguage(domain.getLanguage());
        CtuResourceBundle rb = CtuResourceBundle.getCtuResourceBundle("message",
                httpLang.getLocale(), companyKey);
        ValidationException ve = new ValidationException();
        // domain type must be TM_ASP
        if (!domain.getDomainType().equals("TM_ASP")) {
            // Companies may be created or edited only in a domain of type "TM_ASP". A message is
            // added, but the remaining checks still run.
            ve.addMessage("msg.validation.invalid_domain_type");
        }
        // not empty name
        String companyName = fs.getValue("company_name");
        String companyNameCap = StringUtil.makeNameCap(companyName);
        // The check uses the normalized name, so a name that makeNameCap reduces to "" counts as
        // missing.
        if (companyNameCap.isEmpty()) {
            ve.addMessage("company_name",
                    rb.getString("wm.label.asp.admin.company.name"), false, "msg.validation.no_value");
            fs.markLabel("company_name");
        }
        // company name has been used within the domain
        if (existedCompany == null) {
            // The uniqueness check runs only for a new company. An empty name is passed as null,
            // and findCompanyIDByName turns any lookup failure into "", which passes.
            String otherCompanyID = findCompanyIDByName(domain.getDomainID(),
                    companyName.isEmpty() ? null : companyName);
            if (otherCompanyID != null && !otherCompanyID.isEmpty()){
                ve.addMessage("company_name", rb.getString(
                        "wm.label.asp.admin.company.name"), false, "msg.validation.company_name_used");
                fs.markLabel("company_name");
            }
        }
        // The same "us" default as createCompany, so validation and creation agree on a form
        // without a language.
        String language = fs.getValue("language", "us");
        processLanguageSupport(fs, domain, rb, ve, language);

        // expiration date
        BasicValidation.validateDate(fs, "exp_date",
                rb.getString("wm.label.asp.admin.expiration.date"), true, false, ve);
        // named_user_limit
        BasicValidation.validatePositiveInteger(fs, "named_user_limit",
                rb.getString("wm.label.asp.admin.nu.total"), false, true, ve, true,
                "msg.validation.value_required", "msg.validation.need_positive_int",
                "msg.validation.need_positive_int");
        // floating_user_limit, must be a positive integer
        BasicValidation.validatePositiveInteger(fs, "floating_user_limit",
                rb.getString("wm.label.asp.admin.cu.total"), false, true, ve, true,
                "msg.validation.value_required", "msg.validation.need_positive_int",
                "msg.validation.need_positive_int");

        // Multi-Module permission settings
        // epm_named_user_limit
        BasicValidation.validatePositiveInteger(fs, "epm_named_user_limit",
                rb.getString("wm.label.asp.admin.nu.of.epm"), false, true, ve, true,
                "msg.validation.value_required", "msg.validation.need_positive_int",
                "msg.validation.need_positive_int");
        // epm_floating_user_limit
        BasicValidation.validatePositiveInteger(fs, "epm_floating_user_limit",
                rb.getString("wm.label.asp.admin.cu.of.epm"), false, true, ve, true,
                "msg.validation.value_required", "msg.validation.need_positive_int",
                "msg.validation.need_positive_int");
        // eWorksheet_named_user_limit
        BasicValidation.validatePositiveInteger(fs, "eWorksheet_named_user_limit",
                rb.getString("wm.label.asp.admin.nu.of.eWorksheet"), false, true, ve, true,
                "msg.validation.value_required", "msg.validation.need_positive_int",
                "msg.validation.need_positive_int");
        // eWorksheet_floating_user_limit
        BasicValidation.validatePositiveInteger(fs, "eWorksheet_floating_user_limit",
                rb.getString("wm.label.asp.admin.cu.of.eWorksheet"), false, true, ve, true,
                "msg.validation.value_required", "msg.validation.need_positive_int",
                "msg.validation.need_positive_int");
        // ezDoc_named_user_limit
        BasicValidation.validatePositiveInteger(fs, "ezDoc_named_user_limit",
                rb.getString("wm.label.asp.admin.nu.of.ezDoc"), false, true, ve, true,
                "msg.validation.value_required", "msg.validation.need_positive_int",
                "msg.validation.need_positive_int");
        // ezDoc_floating_user_limit
        BasicValidation.validatePositiveInteger(fs, "ezDoc_floating_user_limit",
                rb.getString("wm.label.asp.admin.cu.of.ezDoc"), false, true, ve, true,
                "msg.validation.value_required", "msg.validation.need_positive_int",
                "msg.validation.need_positive_int");
        // eKban_named_user_limit
        BasicValidation.validatePositiveInteger(fs, "eKban_named_user_limit",
                rb.getString("wm.label.asp.admin.nu.of.eKban"), false, true, ve, true,
                "msg.validation.value_required", "msg.validation.need_positive_int",
                "msg.validation.need_positive_int");
        // eKban_floating_user_limit
        BasicValidation.validatePositiveInteger(fs, "eKban_floating_user_limit",
                rb.getString("wm.label.asp.admin.cu.of.eKban"), false, true, ve, true,
                "msg.validation.value_required", "msg.validation.need_positive_int",
                "msg.validation.need_positive_int");
        // DocEx_named_user_limit
        BasicValidation.validatePositiveInteger(fs, "DocEx_named_user_limit",
                rb.getString("wm.label.asp.admin.nu.of.DocEx"), false, true, ve, true,
                "msg.validation.value_required", "msg.validation.need_positive_int",
                "msg.validation.need_positive_int");
        // DocEx_floating_user_limit
        BasicValidation.validatePositiveInteger(fs, "DocEx_floating_user_limit",
                rb.getString("wm.label.asp.admin.cu.of.DocEx"), false, true, ve, true,
                "msg.validation.value_required", "msg.validation.need_positive_int",
                "msg.validation.need_positive_int");
        // ezClock_named_user_limit
        BasicValidation.validatePositiveInteger(fs, "ezClock_named_user_limit",
                rb.getString("wm.label.asp.admin.nu.of.ezClock"), false, true, ve, true,
                "msg.validation.value_required", "msg.validation.need_positive_int",
                "msg.validation.need_positive_int");
        // ezClock_floating_user_limit
        BasicValidation.validatePositiveInteger(fs, "ezClock_floating_user_limit",
                rb.getString("wm.label.asp.admin.cu.of.ezClock"), false, true, ve, true,
                "msg.validation.value_required", "msg.validation.need_positive_int",
                "msg.validation.need_positive_int");
        // meeting_named_user_limit
        BasicValidation.validatePositiveInteger(fs, "meeting_named_user_limit",
                rb.getString("wm.label.asp.admin.nu.of.meeting"), false, true, ve, true,
                "msg.validation.value_required", "msg.validation.need_positive_int",
                "msg.validation.need_positive_int");
        // meeting_floating_user_limit
        BasicValidation.validatePositiveInteger(fs, "meeting_floating_user_limit",
                rb.getString("wm.label.asp.admin.cu.of.meeting"), false, true, ve, true,
                "msg.validation.value_required", "msg.validation.need_positive_int",
                "msg.validation.need_positive_int");

        // borrowed_user_accounts, must be a positive integer
        BasicValidation.validatePositiveInteger(fs, "borrowed_user_accounts",
                rb.getString("wm.label.asp.admin.borrowed.user.accounts"), false, true, ve, true,
                "msg.validation.value_required", "msg.validation.need_positive_int",
                "msg.validation.need_positive_int");
        // borrowed_user_account_exp_date, required only when accounts are borrowed
        BasicValidation.validateDate(fs, "borrowed_user_account_exp_date",
                rb.getString("wm.label.asp.admin.borrowed.user.account.expiration.date"),
                fs.getInt("borrowed_user_accounts", 0) == 0, false, ve);
        // disk_quota, must be a positive integer
        BasicValidation.validatePositiveInteger(fs, "disk_quota",
                rb.getString("wm.label.asp.admin.disk.quota"), false, false, ve, false,
                "msg.validation.value_required", "msg.validation.need_positive_int",
                "msg.validation.need_positive_int");
        // Thrown only after all checks have run. With no message, the method returns normally and
        // the caller may save.
        if (ve.hasMessage()) {
            throw ve;
        }
    }

    /**
     * Applies a license key to an existing company. Its timezone, language, status, costs and
     * doc-center access are kept from the Company object, and every licensed value is overwritten.
     * The optional issue types are then created, the doc-delivery change is handled, and the
     * cached copy is evicted last so the next lookup reloads all of it.
     */
    @Override
    @Transactional
    public void updateCompany(Company company, LicenseKey _licenseKey) {
        String companyName = company.getCompanyName();
        final String companyAddress = company.getCompanyAddress();
        String companyNameInLicenseKey = "";

        if (_licenseKey.getCompanyName() != null) {
            companyNameInLicenseKey = _licenseKey.getCompanyName();
        }
        LOG.debug("company name in license key= " + companyNameInLicenseKey);
        // A non-empty license name replaces the stored name. A missing or empty one keeps the
        // current name.
        if (!companyNameInLicenseKey.equals("")) {
            companyName = companyNameInLicenseKey;
        }
        String companyNameCap = StringUtil.makeNameCap(companyName);

        int assignedBorrowSummary = company.getEztwBorrowedCounts();
        // When the license now grants fewer borrowed accounts than are assigned, the borrowed
        // count is reset to 0. For example, with 5 assigned and 3 licensed the count becomes 0;
        // with 3 assigned and 5 licensed it is left as is.
        if (_licenseKey.getBorrowedUserAccounts() < assignedBorrowSummary) {
            updateBorrowedUserAccounts(company, 0);
        }
        String pricePlan = "ETP";
        // A license without a DocX expiration stores 0 here, whereas license-based creation stores
        // a default CtuDate instead.
        final int docXExpirationDate = _licenseKey.getDocXExpirationDate() == null ? 0
                : new CtuDate(_licenseKey.getDocXExpirationDate()).getYYYYMMDD();

        companyDao.updateCompanyAdminData(company.getCompanyKey(), companyName, companyAddress,
                company.getCompanyStatus(), company.getTimezoneId(), company.getLanguage(),
                _licenseKey.getLanguageSupport() + "", _licenseKey.getPmFeatureSupports(),
                _licenseKey.getDocReportSupports(), companyNameCap, pricePlan,
                _licenseKey.getExpDate(), _licenseKey.getNamedUserLimit(),
                _licenseKey.getFloatingUserLimit(),
                _licenseKey.getBorrowedUserAccounts(), _licenseKey.getBorrowedExpDate(),
                _licenseKey.getDiskQuota(), makeOptionsByLicenseKey(_licenseKey),
                _licenseKey.getDistributedDocServerLimit(), company.getBasicRegularTimeCost(),
                company.getBasicOverTimeCost(), company.getDocCenterAccessControl(),
                docXExpirationDate, _licenseKey.getAuthorizedOrgIds(),
                _licenseKey.getDocDeliverySupports(), _licenseKey.getLimitedNumberOfProject(),
                _licenseKey.getApiKey(), _licenseKey.getMultiModuleSetting(), 0,
                0);
        // The organization at 0, 0 is renamed together with the company, so it always carries the
        // current name.
        orgDao.updateOrganizationName(company.getCompanyKey(),
                0, 0, companyName);
        // 工作流程模組，建立工作流程替代議題類型
        if(_licenseKey.hasWorkflowModule()){
            marsIF.tryCreateProcessSubstitutionIssueType(company.getCompanyKey(), company.getResourceBundle());
        }

        // 會議 ,建立待辦事項類型
        if(_licenseKey.hasMeetingModule()){
            marsIF.tryCreateToDoIssueType(company.getCompanyKey(), company.getResourceBundle());
        }

        // docDelivery
        final String oldDocDeliverySupports = (company.getDocDeliverySupports() == null) ? "" : company.getDocDeliverySupports();
        final String newDocDeliverySupports = (_licenseKey.getDocDeliverySupports() == null) ? "" : _licenseKey.getDocDeliverySupports();
        // Both sides are normalized from null to "", so null and "" count as equal. The Company is
        // updated before the handler runs, so the handler sees the new setting. The handler runs
        // only when the value actually changed.
        if(!newDocDeliverySupports.equals(oldDocDeliverySupports)) {
            company.setDocDeliverySupports(_licenseKey.getDocDeliverySupports());
            docDeliveryIF.handleIsDocDeliveryProcessSupportedChange(company);
        }

        removeCachedCompany(company.getDomainId(), company.getCompanyId());
    }

    /**
     * Saves the admin form for an existing company. Absent form fields keep the company's current
     * values for status, user limits, quota and borrowed accounts. Doc servers are suspended when
     * the server limit drops. Borrowed counts are cut down to the new grant, issue types are
     * created for the enabled modules, doc-delivery changes are handled, and the domain's active
     * list is refreshed when the status changed. The cache is evicted last.
     */
    @Override
    @Transactional
    public void updateCompanyAdminData(Domain domain, Company company, FormSetting<?> fs) {
        String language = fs.getValue("language", "us");
        String companyName = fs.getValue("company_name");
        String companyNameCap = StringUtil.makeNameCap(companyName);
        // Each of these fields falls back to the Company's current value when the form omits it.
        // Fields read further down, such as name, address and options, have no such fallback.
        String status = fs.getValue("company_status", company.getCompanyStatus());
        int namedUserLimit = fs.getInt("named_user_limit", company.getNamedUserLimit());
        int floatingUserLimit = fs.getInt("floating_user_limit", company.getFloatingUserLimit());
        int diskQuota = fs.getInt("disk_quota", company.getDiskQuota());
        int borrowedUserAccounts = fs.getInt("borrowed_user_accounts", company.getBorrowedUserAccounts());
        // suspend the active doc servers when the limit is lowered
        if (company.getDistributedDocServerLimit() > fs.getInt("dds_limit", 0)) {
            // When the new dds_limit is below the current limit, every active doc server is set to
            // "S", not just the ones above the new limit. A missing dds_limit counts as 0, so for
            // example any company whose limit is 2 suspends all its servers.
            List<DocServer> docServerList = docServerDao.loadActiveDocServers(company.getCompanyKey());
            for (DocServer docServer : docServerList) {
                docServerDao.updateDocServer(company.getCompanyKey(), docServer.getServerId(), docServer.getServerName(),
                        "S", docServer.getDomainName(), docServer.getAppPath(),
                        docServer.getSslEnabledFlag(), docServer.getDescription(), docServer.getFtpUserId(),
                        docServer.getFtpPassword(), docServer.getFtpPath(), docServer.getControlPort());
            }
        }
        // Same date rules as createCompany: blank exp_date gives -99999, zero borrowed accounts
        // gives borrowed expiration 0, and blank docx_expiration_date gives 0.
        int expirationDate = fs.getValue("exp_date").isEmpty() ? -99999 : getDate(fs.getValue("exp_date"));
        int borrowedUserAccountExpirationDate =
                fs.getInt("borrowed_user_accounts", 0) == 0? 0 : getDate(fs.getValue("borrowed_user_account_exp_date"));
        int docXExpirationDate = fs.getValue("docx_expiration_date").isEmpty() ? 0 : getDate(fs.getValue("docx_expiration_date"));

        // doc_center_access_control defaults to 1 + 2 + 4, which is 7, when the form omits it.
        // Time costs default to 0.0.
        companyDao.updateCompanyAdminData(company.getCompanyKey(), companyName, fs.getValue("company_address"),
                status, fs.getValue("timezone_id"), language, fs.getValue("language_support"),
                fs.getValue("pm_feature_supports"), getDocReportSupport(fs), companyNameCap,
                fs.getValue("price_plan", "STD"), expirationDate, namedUserLimit, floatingUserLimit,
                borrowedUserAccounts, borrowedUserAccountExpirationDate,
                diskQuota, fs.getValue("options"), fs.getInt("dds_limit", 0),
                fs.getFloat("basic_regular_time_cost", 0.0f), fs.getFloat("basic_over_time_cost", 0.0f),
                fs.getInt("doc_center_access_control", 1 + 2 + 4), docXExpirationDate, fs.getValue("authorized_org_ids"),
                getDocDeliverySupports(fs), fs.getInt("limited_number_of_project", 0), fs.getValue("api_key"),
                processMultiModuleSetting(fs), fs.getInt("two_fa_expiration_time", 0),
                fs.getInt("password_expiration_time", 0));

        int sumAssignedBorrowUserAccounts = company.getEztwBorrowedCounts();
        // The assigned borrowed count is trimmed to the new grant only when the grant drops below
        // it. With 5 assigned and a new grant of 3, the count becomes 3.
        if (borrowedUserAccounts < sumAssignedBorrowUserAccounts) {
            companyDao.updateBorrowedUserCounts(company.getCompanyKey(), borrowedUserAccounts);
        }
        orgDao.updateOrganizationName(company.getCompanyKey(),
                0, 0, companyName);
        final String[] companyAllModuleOptions = fs.getValue("options").split(",");
        // 工作流程模組，建立工作流程替代議題類型
        if(Arrays.stream(companyAllModuleOptions).anyMatch(companyAllModuleOption -> String.valueOf(1003).equals(companyAllModuleOption)) ){
            marsIF.tryCreateProcessSubstitutionIssueType(company.getCompanyKey(), company.getResourceBundle());
        }
        // 會議 ,建立待辦事項類型
        if(Arrays.stream(companyAllModuleOptions).anyMatch(companyAllModuleOption -> String.valueOf(1018).equals(companyAllModuleOption)) ){
            marsIF.tryCreateToDoIssueType(company.getCompanyKey(), company.getResourceBundle());
        }

        // docDelivery
        final String oldDocDeliverySupports = (company.getDocDeliverySupports() == null) ? "" : company.getDocDeliverySupports();
        // Unlike updateCompany, the new value comes from the form checkbox through
        // getDocDeliverySupports, so it is either "P" or "".
        final String newDocDeliverySupports = getDocDeliverySupports(fs);
        if(!newDocDeliverySupports.equals(oldDocDeliverySupports)) {
            company.setDocDeliverySupports(newDocDeliverySupports);
            docDeliveryIF.handleIsDocDeliveryProcessSupportedChange(company);
        }

        // The Company object still holds the status from before this save, so the comparison finds
        // a real change, ignoring case. Only then is the domain's active list rebuilt.
        if (!status.equalsIgnoreCase(company.getCompanyStatus())) {
            domain.setActiveCompanyBriefs(loadActiveCompanyBriefsByDomainID(domain.getDomainID()));
        }
        removeCachedCompany(company.getDomainId(), company.getCompanyId());
    }

    @Override
    @Transactional
    public void updateCompanyHeader(Company company, FormSetting<?> fs) {
        // Logo and header each keep the current value when the form omits them.
        companyDao.updateCompanyHeader(company.getCompanyKey(), fs.getValue("company_logo",
                company.getCompanyLogo()), fs.getValue("company_header", company.getCompanyHeader()));
        removeCachedCompany(company.getDomainId(), company.getCompanyId());
    }

    @Override
    @Transactional
    public void updateBottomClaim(Company company, FormSetting<?> fs, CtuResourceBundle rb) throws ValidationException{
        // The bottom claim must be exactly one character. Anything else throws before the DB is
        // written, and the cache is left untouched.
        String bottomClaim = fs.getValue("company_bottom_claim", company.getBottomClaim());
        if(bottomClaim.length() != 1){
            throw new ValidationException(rb.getString("msg.validation.quality_issue_data_error"));
        }
        companyDao.updateBottomClaim(company.getCompanyKey(),
                fs.getValue("company_bottom_claim", company.getBottomClaim()));
        removeCachedCompany(company.getDomainId(), company.getCompanyId());
    }

    /**
     * Returns the lowercased extension, for example "png" for "Logo.PNG". FilenameUtils gives ""
     * for a name without a dot and null for a null name, and both later fail isLogoFileTypeValid.
     */
    private String getFileType(String fileName) {
        String fileType = FilenameUtils.getExtension(fileName);
        return fileType == null ? null : fileType.toLowerCase();
    }

    /**
     * Only a non-null extension listed in validLogoFileType passes. "" and null both fail.
     */
    private boolean isLogoFileTypeValid(String fileType) {
        return (fileType != null) && validLogoFileType.contains(fileType);
    }

    /**
     * Stores an uploaded picture in the company images directory under newFileName exactly as
     * given. "coverPic" and "topMenuLogo" also set their DB flag to "Y"; any other name only moves
     * the file. Validation errors leave unchanged, and any other exception becomes a
     * ServerException carrying its message.
     */
    @Override
    @Transactional
    public void setUploadedAdminPic(Company company, File uploadedFile, String originalFileName,
                                    String newFileName) throws ServerException, ValidationException {
        // An empty file is rejected. A null uploadedFile passes this check.
        if (uploadedFile != null && uploadedFile.length() == 0) {
            throw new ValidationException("msg.xml_template_upload_failed");
        }
        String fileType = getFileType(originalFileName);
        try {
            if (!isLogoFileTypeValid(fileType)) {
                throw new ValidationException("msg.validation.bad_logo_file_type");
            }
            final String targetDir = getCompanyImgDir(company);
            final String newFilePath = targetDir + "/" + newFileName;
            File newFile = new File(newFilePath);
            // An existing file of the same name is deleted first so the rename can take its place.
            if (newFile.exists()) {
                newFile.delete();
            }
            uploadedFile.renameTo(newFile);

            switch (newFileName) {
                case "coverPic":
                    companyDao.updateCoverPic(company.getCompanyKey(), "Y");
                    break;
                case "topMenuLogo":
                    companyDao.updateTopMenuLogo(company.getCompanyKey(), "Y");
                    break;
                default:
                    break;
            }
            removeCachedCompany(company.getDomainId(), company.getCompanyId());
        } catch (ValidationException ve) {
            throw ve;
        } catch (Exception e) {
            throw new ServerException(e.getMessage());
        }
    }

    /**
     * Replaces the company logo with the uploaded file, stored as "logo.<ext>" in the images
     * directory. When the stored logo already has that name, only the file is replaced and the DB
     * row stays as it is. Otherwise the DB is pointed at the new name, the old file is deleted and
     * the upload is renamed in. An empty upload or a bad extension throws ValidationException.
     */
    @Override
    @Transactional
    public void setCompanyLogo(Company company, File uploadedFile, String originalFileName)
            throws ServerException, ValidationException {
        if (uploadedFile.length() == 0) {
            LOG.debug("empty uploaded logo ");
            throw new ValidationException("msg.validation.empty_logo");
        }
        String fileType = getFileType(originalFileName);
        // With a bad extension, a file named exactly "logo" with no extension is removed from the
        // images directory before the error is thrown. A failure to remove it is only logged.
        if (!isLogoFileTypeValid(fileType)) {
            File oldFile = new File(getCompanyImgDir(company) + File.separator + "logo");
            if (LOG.isDebugEnabled()) {
                LOG.debug("file path: {}", oldFile.getAbsolutePath());
            }
            try {
                if (oldFile.exists()) {
                    oldFile.delete();
                }
            } catch (Exception e) {
                LOG.warn("unable to remove logo file: {}", oldFile.getAbsolutePath());
            }
            LOG.debug("invalid logo filetype {}", fileType);
            throw new ValidationException("msg.validation.bad_logo_file_type");
        }

        final String targetDir = getCompanyImgDir(company);
        // The extension is already lowercased, so "Logo.JPG" becomes "logo.jpg".
        final String newFileName = "logo." + fileType;
        final String newFilePath = targetDir + "/" + newFileName;
        File newFile = new File(newFilePath);
        // Same name as the stored logo, so the row needs no change. These early returns skip the
        // cache eviction at the end, since the cached logo name is still correct.
        if (CtuUtil.same(newFileName, company.getCompanyLogo())) {
            try {
                if ((!newFile.exists() || newFile.delete()) && uploadedFile.renameTo(newFile)) {
                    return;
                }
                if ((!newFile.exists() || newFile.delete()) && !uploadedFile.renameTo(newFile)) {
                    return;
                }
            } catch (Exception e) {
                LOG.warn("rename uploaded logo failed (case 1) " + newFileName);
                throw new ServerException(e.getMessage());
            }
            // Reached only when the existing logo file was there and could not be deleted, since
            // both conditions above need it gone or absent.
            LOG.warn("rename uploaded logo failed (case 0) " + newFileName);
            throw new ServerException("failed renaming logo file");
        } else {
            // The DB is switched to the new name before any file changes. The old file is then
            // deleted, with a failure only logged, and a failed rename throws ServerException.
            companyDao.updateCompanyHeader(company.getCompanyKey(), newFileName, company.getCompanyHeader());
            final File oldFile = new File(targetDir + "/" + company.getCompanyLogo());
            try {
                oldFile.delete();
            } catch (Exception e) {
                LOG.warn("remove old logo failed");
            }
            try {
                if (!uploadedFile.renameTo(newFile)) {
                    LOG.warn("rename uploaded logo failed (case 3)" + newFileName);
                    throw new ServerException("rename logo failed");
                }
            } catch (Exception e) {
                LOG.warn("rename uploaded logo failed (case 2)" + newFileName);
                throw new ServerException(e.getMessage());
            }
        }
        removeCachedCompany(company.getDomainId(), company.getCompanyId());
    }

    /**
     * Clears the logo name in the DB, keeps the header, evicts the cache, then deletes the file. A
     * blank logo name makes the call a no-op, and a failed delete is only logged.
     */
    @Override
    @Transactional
    public void removeLogo(Company company) {
        final String logo = company.getCompanyLogo();
        if (StringUtil.isBlank(logo)) {
            return;
        }
        companyDao.updateCompanyHeader(company.getCompanyKey(), "", company.getCompanyHeader());
        removeCachedCompany(company.getDomainId(), company.getCompanyId());
        // Points at the same folder getCompanyImgDir builds, joined here with "/" instead of
        // File.separator.
        File oldFile = new File(getCompanyBaseDir(company) + "/images/" + logo);
        try {
            oldFile.delete();
        } catch (Exception e) {
            LOG.warn("unable to remove logo file " + logo);
        }
    }

    /**
     * Root of all company folders. DomainIF.computePath resolves the domain plus
     * "<separator><companyID>", makeDir creates the folder, and the path is memoized under
     * "cbd-<domainID>-<companyID>". Almost every other path builder in this class starts from this
     * one.
     */
    @Override
    public String getCompanyBaseDir(Company company) {
        final String key = getKey("cbd", company);
        String path = cachedDir.get(key);
        if (path == null) {
            path = domainIF.computePath(company.getDomainId(),
                    File.separator + company.getCompanyId());
            fileUtil.makeDir(path);
            cachedDir.put(key, path);
        }
        return path;
    }

    /**
     * A negative project key means "no project" and returns the company base path itself.
     * Otherwise the path is the base plus "proj<key>", for example ".../proj17" for key 17.
     */
    @Override
    public String getProjectDir(Company company, int projObjKey) {
        if (projObjKey < 0) {
            return getCompanyBaseDir(company);
        }
        // For domain "d1", company "cmp5" and project 17, the key is "pd-d1-cmp5-17". The prefix
        // keeps it apart from the other project directories of the same project.
        final String key = getKey("pd", company, projObjKey);
        String path = cachedDir.get(key);
        if (path == null) {
            path = getCompanyBaseDir(company) + File.separator + "proj"
                    + projObjKey;
            fileUtil.makeDir(path);
            cachedDir.put(key, path);
        }
        return path;
    }

    @Override
    public String getProjectDocDir(Company company, int projObjKey) {
        // Built on getProjectDir, so a negative key yields "<base>/doc", the same folder
        // getCompanyDocDir builds, cached here under a separate key.
        final String key = getKey("pdd", company, projObjKey);
        String path = cachedDir.get(key);
        if (path == null) {
            path = getProjectDir(company, projObjKey) + File.separator + "doc";
            fileUtil.makeDir(path);
            cachedDir.put(key, path);
        }
        return path;
    }

    @Override
    public String getProjectPhotoDir(Company company, int projObjKey) {
        final String key = getKey("ppd", company, projObjKey);
        String path = cachedDir.get(key);
        if (path == null) {
            path = getProjectDir(company, projObjKey) + File.separator + "photo";
            fileUtil.makeDir(path);
            cachedDir.put(key, path);
        }
        return path;
    }

    @Override
    public String getProjectDailyReportContractDir(Company company, int projObjKey) {
        final String key = getKey("pdrcd", company, projObjKey);
        String path = cachedDir.get(key);
        if (path == null) {
            // Unlike most paths here, this one ends with a separator, so callers append a file
            // name without adding one.
            path = getProjectDir(company, projObjKey) + File.separator + "contract" + File.separator;
            fileUtil.makeDir(path);
            cachedDir.put(key, path);
        }
        return path;
    }

    @Override
    public String getProjectPhotoThumbnailDir(Company company, int projObjKey) {
        final String key = getKey("pptd", company, projObjKey);
        String path = cachedDir.get(key);
        if (path == null) {
            // Nests under the photo folder; makeDir is given the full path, including the "photo"
            // level.
            path = getProjectDir(company, projObjKey) + File.separator + "photo" + File.separator + "thumbnail";
            fileUtil.makeDir(path);
            cachedDir.put(key, path);
        }
        return path;
    }

    @Override
    public String getProjectDailyReportContractThumbnailDir(Company company, int projObjKey) {
        final String key = getKey("pdrctd", company, projObjKey);
        String path = cachedDir.get(key);
        if (path == null) {
            path = getProjectDir(company, projObjKey) + File.separator + "contract" + File.separator + "thumbnail";
            fileUtil.makeDir(path);
            cachedDir.put(key, path);
        }
        return path;
    }

    @Override
    public String getCompanyImgTempDir(Company company) {
        final String key = getKey("citd", company);
        String path = cachedDir.get(key);
        if (path == null) {
            path = getCompanyBaseDir(company) + File.separator + "images"
                    + File.separator + "tmp";
            fileUtil.makeDir(path);
            cachedDir.put(key, path);
        }
        return path;
    }

    /**
     * Builds the doc upload path on a remote doc server without touching the local disk, so
     * nothing is created or cached. A blank root, domain or company returns null. Root "/data",
     * domain "d1", company "cmp5" and project 7 give "/data/local/d1/cmp5/proj7/doc" where the
     * separator is "/".
     */
    @Override
    public String getRemoteDssFTPUploadDirPath(String remoteDssContentRootDir, String domainID, String companyID, int projObjKey) {
        if (StringUtil.isBlank(remoteDssContentRootDir) || StringUtil.isBlank(domainID) ||
                StringUtil.isBlank(companyID)) {
            return null;
        }
        StringBuilder filePath = new StringBuilder();
        filePath.append(remoteDssContentRootDir);
        // A separator is added only when the root does not already end with one, which avoids a
        // doubled separator.
        if (!remoteDssContentRootDir.endsWith(File.separator)) {
            filePath.append(File.separator);
        }
        filePath.append("local");
        filePath.append(File.separator).append(domainID);
        filePath.append(File.separator).append(companyID);
        filePath.append(File.separator).append("proj").append(projObjKey);
        filePath.append(File.separator).append("doc");

        return filePath.toString();
    }

    @Override
    public String getProjectPDFDir(Company company, int projObjKey) {
        final String key = getKey("ppdfd", company, projObjKey);
        String path = cachedDir.get(key);
        if (path == null) {
            // The folder is literally named "doc.pdf"; makeDir creates it as a directory even
            // though the name looks like a file.
            path = getProjectDir(company, projObjKey) + File.separator + "doc.pdf";
            fileUtil.makeDir(path);
            cachedDir.put(key, path);
        }
        return path;
    }

    @Override
    public String getProjectPDFTempDir(Company company) {
        final String key = getKey("ppdftd", company);
        String path = cachedDir.get(key);
        if (path == null) {
            // Shares the company "tmp" folder that getTmpDir builds and adds a "doc_security"
            // subfolder.
            path = getCompanyBaseDir(company) + File.separator + "tmp"
                    + File.separator + "doc_security";
            fileUtil.makeDir(path);
            cachedDir.put(key, path);
        }
        return path;
    }

    @Override
    public String getCompanyImgDir(Company company) {
        final String key = getKey("cid", company);
        String path = cachedDir.get(key);
        if (path == null) {
            path = getCompanyBaseDir(company) + File.separator + "images";
            fileUtil.makeDir(path);
            cachedDir.put(key, path);
        }
        return path;
    }

    @Override
    public String getProjectXlsDir(Company company, int projObjKey) {
        final String key = getKey("pxlsd", company, projObjKey);
        String path = cachedDir.get(key);
        if (path == null) {
            path = getProjectDir(company, projObjKey) + File.separator + "xls";
            fileUtil.makeDir(path);
            cachedDir.put(key, path);
        }
        return path;
    }

    /**
     * Joins prefix, domain, company and project with "-", so two Company objects with the same IDs
     * share cached paths. For example, ("pdd", d1, cmp5, 3) gives "pdd-d1-cmp5-3".
     */
    private static String getKey(String prefix, Company company, int projObjKey) {
        return prefix + "-" + company.getDomainId() + "-" + company.getCompanyId() + "-" + projObjKey;
    }

    /**
     * Company-level form of the key without the project part, for example "cdd-d1-cmp5".
     */
    private static String getKey(String prefix, Company company) {
        return prefix + "-" + company.getDomainId() + "-" + company.getCompanyId();
    }

    @Override
    public String getResourceTreeExcelDir(Company company) {
        final String key = getKey("rtxlsd", company);
        String path = cachedDir.get(key);
        if (path == null) {
            path = getCompanyBaseDir(company) + File.separator + "resourceExcel";
            fileUtil.makeDir(path);
            cachedDir.put(key, path);
        }
        return path;
    }

    @Override
    public String getCompanyDocDir(Company company) {
        final String key = getKey("cdd", company);
        String path = cachedDir.get(key);
        if (path == null) {
            path = getCompanyBaseDir(company) + File.separator + "doc";
            fileUtil.makeDir(path);
            cachedDir.put(key, path);
        }
        return path;
    }

    @Override
    public String getCompanyChartDir(Company company) {
        final String key = getKey("ccd", company);
        String path = cachedDir.get(key);
        if (path == null) {
            path = getCompanyBaseDir(company) + File.separator + "chart";
            fileUtil.makeDir(path);
            cachedDir.put(key, path);
        }
        return path;
    }

    @Override
    public String getCompanyDssDir(Company company) {
        final String key = getKey("cdssd", company);
        String path = cachedDir.get(key);
        if (path == null) {
            path = getCompanyBaseDir(company) + File.separator + "docServer";
            fileUtil.makeDir(path);
            cachedDir.put(key, path);
        }
        return path;
    }

    @Override
    public String getProjectChartDir(Company company, int projObjKey) {
        final String key = getKey("pcd", company, projObjKey);
        String path = cachedDir.get(key);
        if (path == null) {
            path = getProjectDir(company, projObjKey) + File.separator
                    + "chart";
            fileUtil.makeDir(path);
            cachedDir.put(key, path);
        }
        return path;
    }
    /**
     * Not memoized: makeDir runs on every call for "bulletin<bbObjKey>" under the company base.
     */
    @Override
    public String getBulletinBaseDir(Company company, BulletinBoard bulletinBoard) {
        String dir = getCompanyBaseDir(company) + File.separator
                + "bulletin" + bulletinBoard.getBbObjKey();
        fileUtil.makeDir(dir);
        return dir;
    }
    @Override
    public String getDocDeliveryDir(Company company) {
        final String key = getKey("ddd", company);
        String path = cachedDir.get(key);
        if (path == null) {
            path = getCompanyBaseDir(company) + File.separator + "docDelivery";
            fileUtil.makeDir(path);
            cachedDir.put(key, path);
        }
        return path;
    }

    @Override
    public String getDigitalRecordDir(Company company) {
        final String key = getKey("drd", company);
        String path = cachedDir.get(key);
        if (path == null) {
            // Nests under getDocDeliveryDir, so the first call also creates and caches the
            // docDelivery folder.
            path = getDocDeliveryDir(company) + File.separator + "digitalRecord";
            fileUtil.makeDir(path);
            cachedDir.put(key, path);
        }
        return path;
    }

    @Override
    public String getBulletinFileDir(Company company,
                                     BulletinBoard bulletinBoard) {
        // Also not memoized, and it rebuilds the bulletin base on each call, so makeDir runs twice
        // per call.
        String dir = getBulletinBaseDir(company, bulletinBoard) + File.separator
                + "file";
        fileUtil.makeDir(dir);
        return dir;
    }

    @Override
    public String getDocDeliveryFileDir(Company company) {
        final String key = getKey("ddfd", company);
        String path = cachedDir.get(key);
        if (path == null) {
            path = getDocDeliveryDir(company) + File.separator + "file";
            fileUtil.makeDir(path);
            cachedDir.put(key, path);
        }
        return path;
    }

    @Override
    public String getCompanyMarsDir(Company company) {
        final String key = getKey("cmd", company);
        String path = cachedDir.get(key);
        if (path == null) {
            path = getCompanyBaseDir(company) + File.separator + "mars";
            fileUtil.makeDir(path);
            cachedDir.put(key, path);
        }
        return path;
    }

    @Override
    public String getCompanyIssueSignatureDir(Company company, int projObjKey) {
        final String key = getKey("cisd", company, projObjKey);
        String path = cachedDir.get(key);
        if (path == null) {
            path = getProjectDir(company, projObjKey) + File.separator + "issue_signature";
            fileUtil.makeDir(path);
            cachedDir.put(key, path);
        }
        return path;
    }

    @Override
    public String getCompanyIssueImageDir(Company company, int projObjKey) {
        final String key = getKey("ciid", company, projObjKey);
        String path = cachedDir.get(key);
        if (path == null) {
            path = getProjectDir(company, projObjKey) + File.separator + "issue_image";
            fileUtil.makeDir(path);
            cachedDir.put(key, path);
        }
        return path;
    }

    @Override
    public String getCompanyMarsFileDir(Company company) {
        final String key = getKey("cmfd", company);
        String path = cachedDir.get(key);
        if (path == null) {
            path = getCompanyMarsDir(company) + File.separator + "file";
            fileUtil.makeDir(path);
            cachedDir.put(key, path);
        }
        return path;
    }

    @Override
    public String getCompanyAttachmentDir(Company company) {
        final String key = getKey("cad", company);
        String path = cachedDir.get(key);
        if (path == null) {
            // Ends with a separator, like the contract and meeting folders.
            path = getCompanyBaseDir(company) + File.separator + "attachments" + File.separator;
            fileUtil.makeDir(path);
            cachedDir.put(key, path);
        }
        return path;
    }

    @Override
    public String makeCompanyMarsFilePath(Company company, int fileObjKey) {
        // The file is named by its object key alone, for example ".../mars/file/42" for key 42.
        return getCompanyMarsFileDir(company) + File.separator + fileObjKey;
    }

    @Override
    public String makeCompanyIssueExcelFilePath(Company company, String filename) {
        // Only the folder is memoized; the file name is appended on each call, so each filename
        // gets its own path in one shared folder.
        final String key = getKey("cixlsfp", company);
        String path = cachedDir.get(key);
        if (path == null) {
            path = getCompanyBaseDir(company) + File.separator + "issueReport";
            fileUtil.makeDir(path);
            cachedDir.put(key, path);
        }
        return path + File.separator + filename;
    }

    @Override
    public String makeCompanyTaskFlowReportExcelFilePath(Company company, String filename) {
        final String key = getKey("ctfrxlsfp", company);
        String path = cachedDir.get(key);
        if (path == null) {
            path = getCompanyBaseDir(company) + File.separator + "taskFlowReport";
            fileUtil.makeDir(path);
            cachedDir.put(key, path);
        }
        return path + File.separator + filename;
    }

    @Override
    public String getCompanySpDir(Company company) {
        // Not memoized, so makeDir runs for "spproj" on every call. The three sp path helpers
        // below all rely on it.
        String dir = getCompanyBaseDir(company) + File.separator + "spproj";
        fileUtil.makeDir(dir);
        return dir;
    }

    @Override
    public String getProjSpDir(Company company, int projObjKey) {
        String dir = getProjectDir(company, projObjKey) + File.separator + "spproj";
        fileUtil.makeDir(dir);
        return dir;
    }

    @Override
    public String makeCompanySpPath(Company company, int fileObjKey) {
        // Files are named by object key, so "<base>/spproj/9" for key 9.
        return getCompanySpDir(company) + File.separator + fileObjKey;

    }

    @Override
    public String makeProjSpPath(Company company, int projObjKey, int fileObjKey) {
        return getProjSpDir(company, projObjKey) + File.separator + fileObjKey;
    }

    @Override
    public String makeSpExcelFilePath(Company company, String userID){
        // The user ID is used as the file name, so each user has one sp spreadsheet path, and a
        // second export by the same user lands on the same path.
        return getCompanySpDir(company) + File.separator + userID;
    }

    @Override
    public String makeBulletinFilePath(Company company,
                                       BulletinBoard bulletinBoard, int fileObjKey) {
        return makeBulletinFilePath(getBulletinFileDir(company, bulletinBoard),
                fileObjKey);
    }

    /**
     * Static so callers that already hold a folder path can build a file path without a Company,
     * for example "<dir>/5" for key 5.
     */
    public static String makeBulletinFilePath(String filePath, int fileObjKey) {
        return filePath + File.separator + fileObjKey;
    }

    @Override
    public String getSearchDir(Company company) {
        // Only builds the path; unlike its neighbours it does not call makeDir, so the folder may
        // not exist yet.
        return getCompanyBaseDir(company) + File.separator + "search";
    }

    @Override
    public String getScheduleDir(Company company) {
        final String key = getKey("sd", company);
        String path = cachedDir.get(key);
        if (path == null) {
            path = getCompanyBaseDir(company) + File.separator + "sc";
            fileUtil.makeDir(path);
            cachedDir.put(key, path);
        }
        return path;
    }

    @Override
    public String getScheduleDocDir(Company company) {
        final String key = getKey("sdd", company);
        String path = cachedDir.get(key);
        if (path == null) {
            path = getScheduleDir(company) + File.separator + "files";
            fileUtil.makeDir(path);
            cachedDir.put(key, path);
        }
        return path;
    }

    @Override
    public String makeDocFilePath(Company company, int projObjKey, int docObjKey) {
        // Joins the project doc folder with the document key, for example ".../proj3/doc/88".
        return makeDocFilePath(getProjectDocDir(company, projObjKey), docObjKey);
    }

    public static String makeDocFilePath(String docPath, int docObjKey) {
        return docPath + File.separator + docObjKey;
    }

    /**
     * String overload for keys already held as text; it builds the same layout as the int version.
     */
    public static String makeDocFilePath(String docPath, String docObjKey) {
        return docPath + File.separator + docObjKey;
    }

    @Override
    public String makeExcelFilePath(Company company, int projObjKey, String userId) {
        // The spreadsheet is named after the user inside the project doc folder, so each user has
        // one file per project.
        return getProjectDocDir(company, projObjKey) + File.separator + userId;
    }
    @Override
    public String makeObsExcelFilePath(Company company, String userId) {
        final String key = getKey("obsxlsfp", company);
        String path = cachedDir.get(key);
        if (path == null) {
            path = getCompanyBaseDir(company) + File.separator + "resourceObs";
            fileUtil.makeDir(path);
            cachedDir.put(key, path);
        }
        return path + File.separator + userId;
    }
    @Override
    public String makeHrbsExcelFilePath(Company company, String userId) {
        final String key = getKey("hrbsxlsfp", company);
        String path = cachedDir.get(key);
        if (path == null) {
            path = getCompanyBaseDir(company) + File.separator + "resourceHrbs";
            fileUtil.makeDir(path);
            cachedDir.put(key, path);
        }
        return path + File.separator + userId;
    }
    @Override
    public String makeResourceExcelFilePath(Company company, String userId) {
        final String key = getKey("rxlsfp", company);
        String path = cachedDir.get(key);
        if (path == null) {
            path = getCompanyBaseDir(company) + File.separator + "resource";
            fileUtil.makeDir(path);
            cachedDir.put(key, path);
        }
        return path + File.separator + userId;
    }

    @Override
    public String makeScheduleDocDir(Company company, int fileName) {
        // The int parameter becomes the file name under the schedule "files" folder.
        return getScheduleDocDir(company) + File.separator + fileName;
    }

    @Override
    public String getTmpDir(Company company) {
        final String key = getKey("ctd", company);
        String path = cachedDir.get(key);
        if (path == null) {
            path = getCompanyBaseDir(company) + File.separator + "tmp";
            fileUtil.makeDir(path);
            cachedDir.put(key, path);
        }
        return path;
    }

    /**
     * Creates an empty, uniquely named file with prefix "tmp" in the company tmp folder. The empty
     * suffix means no extension is added. Any IOException is turned into "", so callers must check
     * for an empty result.
     */
    @Override
    public String getTmpFilePath(Company company) {
        String tmpDir = getTmpDir(company);
        try {
            return File.createTempFile("tmp", "", new File(tmpDir))
                    .getAbsolutePath();
        } catch (IOException e) {
            return "";
        }
    }

    /**
     * Path to the shared report templates for one report type, always built with "/" and ending
     * with one. Type "x" gives contentRootDir + "/common/jasperreports/x/".
     */
    @Override
    public String getSystemReportResourcePath(String reportTypeName) {
        String s = "/";
        if (s != null && s.equals("\\"))
            s = "\\\\";
        String path = contentRootDir + s + "common" + s + "jasperreports" + s + reportTypeName + s;
        return path;
    }

    @Override
    public String getProjectReportDir(Company company, int projObjKey) {
        final String key = getKey("prd", company, projObjKey);
        String path = cachedDir.get(key);
        if (path == null) {
            path = getProjectDir(company, projObjKey) + File.separator
                    + "jasperreports";
            fileUtil.makeDir(path);
            cachedDir.put(key, path);
        }
        return path;
    }

    @Override
    public String getCompanyReportDir(Company company) {
        final String key = getKey("crd", company);
        String path = cachedDir.get(key);
        if (path == null) {
            path = getCompanyBaseDir(company) + File.separator + "jasperreports";
            fileUtil.makeDir(path);
            cachedDir.put(key, path);
        }
        return path;
    }

    @Override
    public String getCompanySignatureRecordDir(Company company) {
        final String key = getKey("csrd", company);
        String path = cachedDir.get(key);
        if (path == null) {
            path = getCompanyBaseDir(company) + File.separator + "signature_record";
            fileUtil.makeDir(path);
            cachedDir.put(key, path);
        }
        return path;
    }

    @Override
    public CtuDate getToday(Company company) {
        // The date is moved to today in the company's own time zone, not the server's.
        CtuDate date = new CtuDate();
        date.setToToday(company.getTimeZone());
        return date;
    }

    @Override
    public String getPluginPath(Company company) {
        return getCompanyBaseDir(company) + File.separator + "plugins";
    }

    /**
     * Picks the language for a page. When a Company is given, the license decides which languages
     * are enabled; without one the domain decides. An enabled user language wins first, then the
     * company's language, then the first enabled entry in langPriority. Failing those, it falls
     * back to the user language, or US when there is none. A null license logs a warning and
     * returns null.
     */
    @Override
    public HttpLanguage getDefaultLang(HttpLanguage userLang, LicenseKey licenseKey,
                                       Domain domain, Company company, int langPriority) {
        if (licenseKey == null) {
            LOG.warn("~accident~ licenseKey is not existed!");
            return null;
        }
        boolean big5Enabled;
        boolean gbEnabled;
        boolean usEnabled;
        if (company != null) {
            big5Enabled = licenseKey.isBig5Supported();
            gbEnabled = licenseKey.isGbSupported();
            usEnabled = licenseKey.isEnglishSupported();
        } else {
            big5Enabled = domain.isBig5Supported();
            gbEnabled = domain.isGbSupported();
            usEnabled = domain.isEnglishSupported();
        }
        // The user's language is kept only when its own script or region is enabled, for example
        // Taiwan only with Big5 on.
        if (userLang != null) {
            if ((userLang.isTaiwan() && big5Enabled) || (userLang.isChina() && gbEnabled)
                    || (userLang.isUS() && usEnabled)) {
                return userLang;
            }
        }
        if (company != null) {
            final HttpLanguage companyLanguage = HttpLanguage.toHttpLanguage(company.getLanguage());
            if (companyLanguage != null) {
                if ((companyLanguage.isTaiwan() && big5Enabled)
                        || (companyLanguage.isChina() && gbEnabled)
                        || (companyLanguage.isUS() && usEnabled)) {
                    return companyLanguage;
                }
            }
        }
        // langPriority is read digit by digit, left to right, each digit being a language index.
        // For 312 the indices 3, 1 and 2 are tried in that order, and the first one that is
        // enabled and equals INDEX_BIG5, INDEX_GB or INDEX_US is returned.
        String str = "" + langPriority;
        for (int i = 0; i < str.length(); i++) {
            int langIndex = Integer.parseInt("" + str.charAt(i));
            if ((langIndex == AppConstants.INDEX_BIG5) && big5Enabled) {
                return HttpLanguage.getTAIWAN();
            }
            if ((langIndex == AppConstants.INDEX_GB) && gbEnabled) {
                return HttpLanguage.getCHINA();
            }
            if ((langIndex == AppConstants.INDEX_US) && usEnabled) {
                return HttpLanguage.getUS();
            }
        }
        if (userLang == null) {
            return HttpLanguage.getUS();
        }
        return userLang;
    }

    /**
     * Saves the company timesheet settings. Both hour values must lie between 1 and 24; a missing
     * field counts as -1 and fails. Both errors are collected and thrown together before anything
     * is written, and on success the cache is evicted.
     */
    @Override
    @Transactional
    public void setWorkHoursPerDay(Company company, User user, FormSetting fs) throws ValidationException{
        ValidationException ve = new ValidationException();
        int workHoursPerDay = fs.getInt("workHoursPerDay", -1);
        if (workHoursPerDay > 24 || workHoursPerDay < 1) {
            ve.addMessage("wm.label.regular_update_time_is_not_range");
            fs.markLabel("workHoursPerDay");
        }
        int overtimeLimit = fs.getInt("overtimeLimit", -1);
        if (overtimeLimit > 24 || overtimeLimit < 1) {
            ve.addMessage("wm.label.regular_update_time_limit_is_not_range");
            fs.markLabel("overtimeLimit");
        }
        if (ve.hasMessage()) {
            throw ve;
        }

        int timesheetDueDay = fs.getInt("timesheet_due_day", company.getTimesheetDueDay());
        String isApprovalNeeded = fs.getValue("timesheet_approval_needed", "N");
        String isMonthlyApproval = "N";
        // Monthly approval is taken from the form, with the company's flag as fallback, only when
        // approval is required. Otherwise it is stored as "N".
        if (isApprovalNeeded.equalsIgnoreCase("Y")){
            isMonthlyApproval = fs.getValue("timesheet_monthly_approval",
                    company.getTimesheetMonthlyApprovalFlag());
        }
        String isOvertimeNeeded = fs.getValue("timesheet_overtime_needed", "N");
        companyDao.updateTimesheetSettings(company.getCompanyKey(), workHoursPerDay, overtimeLimit,
                timesheetDueDay, isApprovalNeeded, isOvertimeNeeded, isMonthlyApproval);
        removeCachedCompany(company.getDomainId(), company.getCompanyId());
        return;
    }

    @Override
    @Transactional
    public void updateBorrowedUserAccounts(Company company, int borrowToEztw) {
        // Writes the borrowed count directly without evicting the cache. updateCompany calls it
        // with 0 before its own update, which is followed by an eviction.
        companyDao.updateBorrowedUserCounts(company.getCompanyKey(), borrowToEztw);
    }

    @Override
    @Transactional
    public void updateMarsRemainingDaysEnabledFlag(Company company, FormSetting<?> fs) {
        String rdEnabledFlag = "N";

        // Any true form value stores "Y"; false or absent stores "N".
        if (fs.getBool("rdEnabledFlag")) {
            rdEnabledFlag = "Y";
        }
        companyDao.updateMarsDueDayAlarmFlag(company.getCompanyKey(), rdEnabledFlag);
        removeCachedCompany(company.getDomainId(), company.getCompanyId());
        return;
    }

    @Override
    @Transactional
    public void updateMarsRemainingDaysSetting(Company company, int daysBeforeDueToAlert, int daysBeforeDueToWarn) {
        companyDao.updateMarsRemainingDaysSetting( company.getCompanyKey(),
                daysBeforeDueToAlert, daysBeforeDueToWarn);
        removeCachedCompany(company.getDomainId(), company.getCompanyId());
        return;
    }

    /**
     * Resolves the login company from the form, preferring company_id over company_name. An
     * unknown ID or missing company fields throw InvalidParameterServerException. An unknown name
     * or a suspended company adds a message to the caller's validationMessage and throws that same
     * object. The name path goes through findCompanyByName, so it shares the cache with ID
     * lookups.
     */
    @Override
    public Company validateCompanyInfo(String domainID, FormSetting fs, ValidationException validationMessage)
            throws ServerException, InvalidParameterServerException, ValidationException {
        Company company = null;
        if (fs.containsKey("company_id")) {
            String companyID = fs.getValue("company_id");
            if (LOG.isDebugEnabled()) {
                LOG.debug("login domain id: {}, company id: {}", domainID, companyID);
            }
            company = findCompany(domainID, companyID);
            if (company == null) {
                throw new InvalidParameterServerException("invalid company id " + companyID);
            }
        } else if (fs.containsKey("company_name")) {
            final String companyName = fs.getValue("company_name");
            company = findCompanyByName(domainID, companyName);
            LOG.debug("login company name is " + companyName);
            if (company == null) {
                validationMessage.addMessage(new VMCompanyNotExist("msg.validation.company_not_found"));
                fs.markLabel("company_name");
                throw validationMessage;
            }
        } else {
            throw new InvalidParameterServerException("missing company info");
        }
        // The suspended check runs for both lookup paths. The company_id label is marked even when
        // the company was found by name.
        if (company.isSuspended()) {
            validationMessage.addMessage(new VMCompanyIsSuspended("msg.validation.company_not_active"));
            fs.markLabel("company_id");
            throw validationMessage;
        }
        return company;
    }

    @Override
    @Transactional
    public int updateMeetingAlarmWhen(Company company, String meetingAlarmWhen) {
        // Passes through the int the DAO returns, then evicts the cache so the next lookup sees
        // the new alarm setting.
        int docCenterAccessControl = companyDao.updateMeetingAlarmWhen(company.getCompanyKey(), meetingAlarmWhen);
        removeCachedCompany(company.getDomainId(), company.getCompanyId());
        return docCenterAccessControl;
    }

    @Override
    @Transactional
    public String getCompanyIcon1(int companyKey) {
        // A null icon from the DAO becomes "", so callers never get null. The same rule holds for
        // the two icon getters below.
        String icon = companyDao.getCompanyIcon1(companyKey);
        return (icon == null)? "" : icon;
    }

    @Override
    @Transactional
    public String getCompanyIcon2(int companyKey) {
        String icon = companyDao.getCompanyIcon2(companyKey);
        return (icon == null)? "" : icon;
    }

    @Override
    @Transactional
    public String getCompanyIcon3(int companyKey) {
        String icon = companyDao.getCompanyIcon3(companyKey);
        return (icon == null)? "" : icon;
    }

    @Override
    @Transactional
    public void setCompanyIcon1(Company company, String iconValue) {
        companyDao.setCompanyIcon1(company, iconValue);
    }

    @Override
    @Transactional
    public void setCompanyIcon2(Company company, String iconValue) {
        companyDao.setCompanyIcon2(company, iconValue);
    }

    @Override
    @Transactional
    public void setCompanyIcon3(Company company, String iconValue) {
        companyDao.setCompanyIcon3(company, iconValue);
    }

    /**
     * Same checks and file handling as setUploadedAdminPic: the file is moved into the images
     * folder under newFileName and the cache is evicted. No DB flag is set for any name.
     */
    @Override
    @Transactional
    public void setUploadedIconPicture(Company company, File uploadedFile, String originalFileName,
                                       String newFileName) throws ValidationException, ServerException {
        if (uploadedFile != null && uploadedFile.length() == 0) {
            throw new ValidationException("msg.xml_template_upload_failed");
        }
        String fileType = getFileType(originalFileName);
        try {
            if (!isLogoFileTypeValid(fileType)) {
                throw new ValidationException("msg.validation.bad_logo_file_type");
            }
            final String targetDir = getCompanyImgDir(company);
            final String newFilePath = targetDir + "/" + newFileName;
            File newFile = new File(newFilePath);
            if (newFile.exists()) {
                newFile.delete();
            }
            uploadedFile.renameTo(newFile);

            removeCachedCompany(company.getDomainId(), company.getCompanyId());
        } catch (ValidationException ve) {
            throw ve;
        } catch (Exception e) {
            throw new ServerException(e.getMessage());
        }
    }

    @Override
    public void updateDocDeliveryExchangeGradingMechanism(String domainId, String companyId, String enableExchangeGradingMechanism) {
        companyDao.updateDocDeliveryExchangeGradingMechanism(domainId, companyId, enableExchangeGradingMechanism);
    }

    @Override
    public Optional<String> loadDocDeliveryExchangeGradingMechanismByCompany(Company company) {
        return companyDao.loadDocDeliveryExchangeGradingMechanismByCompany(company);
    }

    @Override
    public String getCompanyMeetingAttachmentDir(Company company) {
        // Ends with a separator, so callers append file names directly.
        final String key = getKey("cmad", company);
        String path = cachedDir.get(key);
        if (path == null) {
            path = getCompanyBaseDir(company) + File.separator + "meeting" + File.separator;
            fileUtil.makeDir(path);
            cachedDir.put(key, path);
        }
        return path;
    }

    @Override
    public void updateMultiModuleSetting(String domainId, String companyId, int newNamedUserLimit, int newFloatingUserLimit, String multiModuleSetting) {
        companyDao.updateMultiModuleSetting(domainId, companyId, newNamedUserLimit, newFloatingUserLimit, multiModuleSetting);
    }

    @Override
    @Transactional
    public void updatePasswordAndTwoFactorSettings(String domainId, String companyId, int twoFaExpirationTime, int passwordExpirationTime) {
        // Stores both expiration times, then evicts the cached company so the next lookup sees
        // them.
        companyDao.updatePasswordAndTwoFactorSettings(domainId, companyId, twoFaExpirationTime, passwordExpirationTime);
        removeCachedCompany(domainId, companyId);
    }

}
