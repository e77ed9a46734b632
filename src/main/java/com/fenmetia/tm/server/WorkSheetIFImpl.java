/*
 * Loads, caches and changes worksheets on the server: a worksheet is built from its base row,
 * sub-teams, member team, UDA/BIA attribute and JSON setting, and writers change team, owner,
 * fields, master-data settings, flags, groups, the leave-manage module and the icon. Three caches
 * work together: the whole WorkSheet sits in the objIF object cache, while its ProjTeam and
 * WorkSheetAttribute sit in this class's own cache under "WST#" and "WSA#" keys. getWorkSheet
 * reattaches team and attribute from those entries on every hit, so clearing them takes effect
 * without dropping the worksheet. Writers go through the DAOs first and then drop the affected
 * cache entries so the next read rebuilds from the DB.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.common.AccessViolationServerException;
import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.InvalidParameterServerException;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.TimestampedObjectCacheManager;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.license.LicenseKey;
import com.fenmetia.framework.servlet.FormBean;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.servlet.HttpLanguage;
import com.fenmetia.framework.servlet.VirtualSession;
import com.fenmetia.tm.app.AppConstants;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.IssueTypeGroup;
import com.fenmetia.tm.data.LeaveManageIssueType;
import com.fenmetia.tm.data.LogUtil;
import com.fenmetia.tm.data.ModLog;
import com.fenmetia.tm.data.OrganizationBase;
import com.fenmetia.tm.data.ProjMember;
import com.fenmetia.tm.data.ProjResource;
import com.fenmetia.tm.data.ProjSubTeamBase;
import com.fenmetia.tm.data.ProjSubTeamMember;
import com.fenmetia.tm.data.ProjTeam;
import com.fenmetia.tm.data.Resource;
import com.fenmetia.tm.data.UdaDef;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.UserBrief;
import com.fenmetia.tm.data.UserProjRole;
import com.fenmetia.tm.data.WorkSheet;
import com.fenmetia.tm.data.WorkSheetAttribute;
import com.fenmetia.tm.data.WorkSheetBase;
import com.fenmetia.tm.data.WorkSheetBaseInfo;
import com.fenmetia.tm.data.WorkSheetBia;
import com.fenmetia.tm.data.WorkSheetGroup;
import com.fenmetia.tm.data.WorkSheetIssueType;
import com.fenmetia.tm.data.WorkSheetSetting;
import com.fenmetia.tm.data.WorkSheetUda;
import com.fenmetia.tm.data.dao.BiaDefDaoIF;
import com.fenmetia.tm.data.dao.ModLogDaoIF;
import com.fenmetia.tm.data.dao.ObjectDaoIF;
import com.fenmetia.tm.data.dao.ProjMemberDaoIF;
import com.fenmetia.tm.data.dao.ProjSubTeamDaoIF;
import com.fenmetia.tm.data.dao.ResourceDaoIF;
import com.fenmetia.tm.data.dao.UdaDefDaoIF;
import com.fenmetia.tm.data.dao.WorkSheetDaoIF;
import com.fenmetia.tm.data.dao.WorkSheetGroupDaoIF;
import com.fenmetia.tm.db.GenKey;
import com.fenmetia.tm.servlet.TMWMUtil;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import org.apache.commons.collections.map.MultiValueMap;
import org.json.JSONArray;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.webmacro.servlet.WebContext;

/**
 * Its inherited put, get and remove hold the per-worksheet ProjTeam and WorkSheetAttribute
 * entries; the lifecycle and user-listener methods below have empty bodies.
 */
@Service
public class WorkSheetIFImpl extends TimestampedObjectCacheManager implements UserIFListener, WorkSheetIF {
    private static final Logger _cat = LoggerFactory.getLogger(WorkSheetIFImpl.class);

    /**
     * Supplies the new object key in createWorkSheet from the "obj_key" sequence.
     */
    @Autowired
    private GenKey genKey;

    @Autowired
    private CompanyIF companyIF;

    @Autowired
    private UserIF userIF;

    @Autowired
    private WorkSheetDaoIF workSheetDaoIF;

    /**
     * Holds the WorkSheet objects themselves, keyed by company key and worksheet object key; the
     * writers below drop entries here after changing worksheet rows.
     */
    @Autowired
    private ObjIF objIF;

    @Autowired
    private ProjSubTeamDaoIF projSubTeamDaoIF;

    @Autowired
    private ProjMemberDaoIF projMemberDaoIF;

    @Autowired
    private LicenseIF licenseIF;

    @Autowired
    private ObjectDaoIF objectDaoIF;

    @Autowired
    private UdaDefDaoIF udaDefDaoIF;

    @Autowired
    private BiaDefDaoIF biaDefDaoIF;

    @Autowired
    private UdaIF udaIF;

    @Autowired
    private ModLogDaoIF modLogDaoIF;

    @Autowired
    private OrganizationIF organizationIF;

    @Autowired
    private ResourceIF resourceIF;

    @Autowired
    private ResourceDaoIF resourceDaoIF;

    @Autowired
    private TaskFlowIF taskFlowIF;

    @Autowired
    private ProjectIF projectIF;

    /**
     * The service's own bean; toggleWorkSheetActivated and doUpdateWorkSheet reload and uncache
     * worksheets through this injected interface instead of calling this directly.
     */
    @Autowired
    private WorkSheetIF workSheetIF;

    @Autowired
    private SearchIF searchIF;

    @Autowired
    private WorkSheetGroupDaoIF workSheetGroupDaoIF;

    @Autowired
    private ColorTagIF colorTagIF;

    @Autowired
    private MasterDataIF masterDataIF;

    /**
     * Returns the ProjectPath of the worksheet given by "wsaKey" in fs, or the one cached in session.
     *
     * @param mustExist if false, the ProjectPath returned can be null;
     *                  else, an exception is thrown when none exists.
     */
    @Override
    public ProjectPath computeProjectPath(WebContext cont, VirtualSession vs, FormSetting<?> fs, boolean mustExist)
            throws ServerException {
        // The UDA-set reset flag passed on is true exactly when fs names a worksheet, and browse
        // access is not forced.
        return this.computeProjectPath(cont, vs, fs, mustExist, fs.containsKey("wsaKey"), false);
    }

    /**
     * try to retrieve cached ProjectPath from virtualSession in webContext.
     * if it does not exist or belongs to another worksheet, then construct new ProjectPath and cache to virtualSession.
     */
    @Override
    public ProjectPath computeProjectPath(WebContext cont, VirtualSession vs, FormSetting<?> fs, boolean mustExist,
            boolean isResetUdaSetCache, boolean forceToBeCanBrowse) throws ServerException {
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        // The cached path is read first; when fs has no "wsaKey" it is returned as is, and only
        // mustExist decides whether a missing path is an error.
        ProjectPath pp = ProjectPath.getCachedProjectPath(cont, vs, false, false, true);
        if (fs.containsKey("wsaKey")) {
            // Keys below zero, including the -1 default, are rejected before any lookup.
            int wsaKey = fs.getInt("wsaKey", -1);
            if (wsaKey < 0) {
                throw new InvalidParameterServerException("invalid wsaKey " + wsaKey);
            }

            // The path is rebuilt only when none is cached or it belongs to another worksheet:
            // with a cached path for worksheet 120, wsaKey 130 loads worksheet 130 and replaces
            // the cached path, while wsaKey 120 reuses it and ignores forceToBeCanBrowse.
            if (pp == null || wsaKey != pp.getWorkSheetObjKey()) {
                WorkSheet worksheet = this.getWorkSheet(company, wsaKey);
                if (worksheet == null) {
                    throw new InvalidParameterServerException("invalid wsaKey " + wsaKey);
                }
                pp = new ProjectPath(company, user, worksheet, forceToBeCanBrowse);
                ProjectPath.cacheProjectPath(cont, vs, pp, false, true);
            }
        }

        if (mustExist && pp == null) {
            throw new AccessViolationServerException("no cached ProjectPath");
        }
        return pp;
    }

    @Override
    public void start() {
    }

    @Override
    public void stop() {
    }

    @Override
    public void userCreated(int companyKey, int userKey) {
    }

    @Override
    public void userUpdated(int companyKey, int userKey) {
    }

    public void afterPropertiesSet() throws Exception {
    }

    /**
     * get WorkSheet from cache with refreshed team and attribute, or load it from DB with its
     * attribute, setting and team, and cache it.
     * 
     * @return the worksheet, or null if it does not exist.
     */
    @Override
    public WorkSheet getWorkSheet(Company company, int workSheetObjKey) throws ServerException {
        int companyKey = company.getCompanyKey();
        // On a hit the team and attribute are fetched again because they live in separate "WST#"
        // and "WSA#" entries, which removeCachedProjTeam or removeCachedWorkSheetAttribute may
        // have cleared since the worksheet was cached; the fresh ones are set on the cached object
        // in place.
        WorkSheet workSheet = this.getCachedWorkSheet(companyKey, workSheetObjKey);
        if (workSheet != null) {
            ProjTeam projTeam = this.getProjTeam(company, workSheetObjKey);
            workSheet.setWorkSheetTeam(projTeam);
            workSheet.setWorkSheetAttribute(this.getWorkSheetAttribute(company, workSheet.getWorkSheetBase(), projTeam));
            return workSheet;
        }

        if (_cat.isDebugEnabled()) {
            _cat.debug("access DB for workSheet " + workSheetObjKey);
        }

        // A miss builds the full worksheet; a null result, for a missing base row or bad
        // arguments, is returned without caching, so later calls try the DB again.
        workSheet = this.computeWorkSheet(company, workSheetObjKey);
        if (workSheet != null) {
            this.cacheWorkSheet(companyKey, workSheetObjKey, workSheet);
        }
        return workSheet;
    }

    private void cacheWorkSheet(int companyKey, int workSheetObjKey, WorkSheet workSheet) {
        // Null is skipped so the object cache never holds an empty entry for a worksheet key.
        if (workSheet == null) {
            return;
        }
        objIF.cacheObject(companyKey, workSheetObjKey, workSheet);
    }

    @Override
    public WorkSheet getCachedWorkSheet(int companyKey, int workSheetObjKey) {
        // The object cache is shared with other object kinds, so any entry under this key that is
        // not a WorkSheet counts as a miss.
        Object obj = objIF.getCachedObject(companyKey, workSheetObjKey);
        return obj instanceof WorkSheet ? (WorkSheet) obj : null;
    }

    @Override
    public WorkSheetBase getWorkSheetBase(int companyKey, int workSheetObjKey) {
        // A RuntimeException from the DAO yields null, the same result as a missing row.
        try {
            return workSheetDaoIF.loadWorkSheetBase(companyKey, workSheetObjKey);
        } catch (RuntimeException re) {
            return null;
        }
    }

    private WorkSheet computeWorkSheet(Company company, int workSheetObjKey) throws ServerException {
        // A null company or a key below 1 returns null before any DB access.
        if (company == null || workSheetObjKey < 1) {
            return null;
        }
        int companyKey = company.getCompanyKey();

        WorkSheetBase workSheetBase = null;
        List subTeams = null;

        // Unlike getWorkSheetBase, exceptions from this DAO call reach getWorkSheet's caller.
        workSheetBase = workSheetDaoIF.loadWorkSheetBase(companyKey, workSheetObjKey);

        if (workSheetBase == null) {
            return null;
        }

        // Sub-teams are loaded by worksheet key and set only here, so a cached worksheet keeps
        // this list until its object-cache entry is removed; getWorkSheet's refresh does not
        // reload it.
        subTeams = projSubTeamDaoIF.loadProjSubTeams(workSheetObjKey);

        WorkSheet workSheet = new WorkSheet(workSheetBase);
        workSheet.setWorkSheetSubTeams(subTeams);

        // The team is obtained before the attribute because WorkSheetBia and WorkSheetUda are
        // built with it.
        ProjTeam projTeam = this.getProjTeam(company, workSheetObjKey);

        // get worksheetAttribute for worksheet
        _cat.debug("computeWorkSheet...");
        WorkSheetAttribute workSheetAttribute = this.getWorkSheetAttribute(company, workSheetBase, projTeam);
        // The setting is parsed from the JSON text of the base row; updateMasterDataBiaAttribute
        // rewrites that text and then removes the cached worksheet so it is parsed again here.
        WorkSheetSetting workSheetSetting = new WorkSheetSetting(workSheetBase.getWsaSetting());

        workSheet.setWorkSheetAttribute(workSheetAttribute);
        workSheet.setWorkSheetTeam(projTeam);
        workSheet.setWorkSheetSetting(workSheetSetting);

        return workSheet;

    }

    @Override
    public void resetWorkSheetTeamByWSKey(Company company, int workSheetObjKey) throws ServerException {
        int companyKey = company.getCompanyKey();
        // Nothing happens when the worksheet is not cached, since the next getWorkSheet builds a
        // fresh team anyway.
        WorkSheet cachedWorkSheet = this.getCachedWorkSheet(companyKey, workSheetObjKey);

        if (cachedWorkSheet == null) {
            return;
        }

        // Removing the team also removes the attribute, so both are rebuilt from the DB and set on
        // the cached worksheet in place.
        this.removeCachedProjTeam(workSheetObjKey);
        ProjTeam projTeam = this.getProjTeam(company, workSheetObjKey);
        WorkSheetAttribute workSheetAttribute = this.getWorkSheetAttribute(company, cachedWorkSheet.getWorkSheetBase(), projTeam);
        cachedWorkSheet.setWorkSheetTeam(projTeam);
        cachedWorkSheet.setWorkSheetAttribute(workSheetAttribute);
    }

    private void cacheProjTeam(int projObjKey, ProjTeam projTeam) {
        // Team and attribute entries share this cache; the prefixes keep them apart, e.g.
        // worksheet 57 uses "WST#57" for its team and "WSA#57" for its attribute.
        this.put("WST#" + projObjKey, projTeam);
    }

    private ProjTeam getCachedProjTeam(int projObjKey) {
        return (ProjTeam) this.get("WST#" + projObjKey);
    }

    @Override
    public void removeCachedProjTeam(int workSheetObjKey) {
        this.remove("WST#" + workSheetObjKey);
        // The attribute goes with the team because its BIA and UDA parts are built from the team.
        this.removeCachedWorkSheetAttribute(workSheetObjKey);
    }

    private void cacheWorkSheetAttribute(int workSheetObjKey, WorkSheetAttribute workSheetAttribute) {
        this.put("WSA#" + workSheetObjKey, workSheetAttribute);
    }

    private WorkSheetAttribute getCachedWorkSheetAttribute(int workSheetObjKey) {
        return (WorkSheetAttribute) this.get("WSA#" + workSheetObjKey);
    }

    @Override
    public void removeCachedWorkSheetAttribute(int workSheetObjKey) {
        this.remove("WSA#" + workSheetObjKey);
    }

    @Override
    public void removeCachedWorkSheet(int companyKey, int workSheetObjKey) {
        objIF.removeCachedObject(companyKey, workSheetObjKey);
    }

    /**
     * Get the team of the worksheet from cache, or load it from its members and cache it.
     */
    @Override
    public ProjTeam getProjTeam(Company company, int workSheetObjKey) throws ServerException {
        // A cached team is returned as is; on a miss the members are loaded with the company's
        // resource bundle and the new team is cached, so member changes show only after
        // removeCachedProjTeam.
        ProjTeam projTeam = this.getCachedProjTeam(workSheetObjKey);
        if (projTeam != null) {
            return projTeam;
        }

        List<ProjMember> projMembers = this.getProjMembers(company.getCompanyKey(), workSheetObjKey,
                company.getResourceBundle());

        projTeam = new ProjTeam(company.getCompanyKey(), workSheetObjKey, projMembers);
        this.cacheProjTeam(workSheetObjKey, projTeam);
        return projTeam;
    }

    private List<ProjMember> getProjMembers(int companyKey, int projObjKey, CtuResourceBundle rb) {
        // Each loaded member gets the bundle set before the team is built from the list.
        List<ProjMember> projMembers = projMemberDaoIF.loadProjMembers(companyKey, projObjKey);
        for (ProjMember projMember : projMembers) {
            projMember.setCtuResourceBundle(rb);
        }
        return projMembers;
    }

    @Override
    public void calWorkSheetMember(Company company, List<ProjMember> projectMembers, ProjMember projOwner,
            HashMap sumMember, HashMap activeMember, HashMap suspendedMember) {
        // The three maps are filled in place with the user key as a string for both key and value,
        // so a user reached through several members is counted once; a null or empty member list
        // leaves all maps untouched.
        if (projectMembers == null || projectMembers.isEmpty()) {
            return;
        } else {
            for (ProjMember pm : projectMembers) {
                // Users come from each member's getUsers(), so a member that stands for several
                // users adds all of them.
                for (User u : pm.getUsers()) {
                    sumMember.put("" + u.getUserKey(), "" + u.getUserKey());
                    // Archived users go into suspendedMember but are still counted in sumMember.
                    if (u.isArchived()) {
                        suspendedMember.put("" + u.getUserKey(), "" + u.getUserKey());
                    }
                    // A user is active only when not suspended, active, and not projOwner; with a
                    // null projOwner nobody is added. E.g. owner key 5 with users 5 and 6 leaves
                    // only 6 as a candidate.
                    if (!u.isSuspended() && (projOwner != null && projOwner.getMemberKey() != u.getUserKey())
                            && u.isActive()) {
                        activeMember.put("" + u.getUserKey(), "" + u.getUserKey());
                    }
                }
            }
        }
    }

    @Override
    @Transactional
    public void createWorkSheetMemberModLog(Company company, int userKey, int workSheetObjKey, StringBuilder reason) {
        // A null or empty reason writes no row; makeWorkSheetMemberModLog returns an empty builder
        // when nothing changed and null when an argument is null.
        if (reason == null || reason.length() == 0) {
            return;
        }
        modLogDaoIF.createProjMemberModLog(company.getCompanyKey(), workSheetObjKey, userKey, reason.toString());
    }

    @Override
    public List<ModLog> getWorkSheetMemberModLogs(int workSheetObjKey) {
        // Reads back the member change rows written by createWorkSheetMemberModLog for this
        // worksheet.
        return modLogDaoIF.loadProjMemberModLogsByProjKey(workSheetObjKey);
    }

    /**
     * get worksheetAttribute from cache, or build it from the worksheet's UDA and BIA definitions and cache it.
     */
    @Override
    public WorkSheetAttribute getWorkSheetAttribute(Company company, WorkSheetBase workSheetBase, ProjTeam projTeam) {
        // try retrieve from cache
        WorkSheetAttribute workSheetAttribute = this.getCachedWorkSheetAttribute(workSheetBase.getWorkSheetObjKey());
        // A cached attribute is reused but rebound to the given team, since the team may have been
        // reloaded while the attribute stayed cached; a null team leaves its current team.
        if (workSheetAttribute != null) {
            if (projTeam != null) {
                workSheetAttribute.resetProjTeam(projTeam);
            }
            return workSheetAttribute;
        }

        // condition
        int workSheetObjKey = workSheetBase.getWorkSheetObjKey();
        int companyKey = company.getCompanyKey();

        // get fields data
        List biaDefs = null;
        List udaDefs = null;

        // UDA and BIA definitions are loaded separately; only the BIA list gets defaults when
        // empty.
        udaDefs = udaDefDaoIF.loadUdaDefs(workSheetObjKey);
        biaDefs = biaDefDaoIF.loadBiaDefs(companyKey, workSheetObjKey);

        // create default BIA if it does not exist.
        if (biaDefs == null || biaDefs.size() == 0) {
            // With no BIA definitions the defaults are created, definition 40006 is put into the
            // summary view, and the list is reloaded so the new rows are used; this getter
            // therefore writes to the DB on first use.
            udaIF.createWorkSheetDefaultBia(companyKey, workSheetObjKey);
            biaDefDaoIF.setBiaDefIsInSummaryView(companyKey, workSheetObjKey, 40006, "Y");
            biaDefs = biaDefDaoIF.loadBiaDefs(companyKey, workSheetObjKey);
        }
        _cat.info("getWorkSheetAttribute...");
        // construct object with retrieved data
        WorkSheetBia workSheetBia = new WorkSheetBia(company, workSheetBase, projTeam, biaDefs);
        WorkSheetUda workSheetUda = new WorkSheetUda(workSheetBase, projTeam, udaDefs);

        // The attribute is cached by worksheet key and stays until removeCachedProjTeam or
        // removeCachedWorkSheetAttribute drops it.
        workSheetAttribute = new WorkSheetAttribute(workSheetBase, workSheetBia, workSheetUda);
        this.cacheWorkSheetAttribute(workSheetObjKey, workSheetAttribute);
        return workSheetAttribute;
    }

    @Override
    public WorkSheetAttribute getWorkSheetAttribute(int companyKey, int workSheetObjKey) throws ServerException {
        // try retrieve from cache
        WorkSheetAttribute workSheetAttribute = this.getCachedWorkSheetAttribute(workSheetObjKey);
        // A cache hit returns without rebinding a team; a miss loads company, base and team and
        // delegates to the three-argument version, which builds and caches the attribute.
        if (workSheetAttribute != null) {
            return workSheetAttribute;
        }

        Company company = companyIF.findCompany(companyKey);
        WorkSheetBase workSheetBase = this.getWorkSheetBase(companyKey, workSheetObjKey);
        ProjTeam projTeam = this.getProjTeam(company, workSheetObjKey);

        return this.getWorkSheetAttribute(company, workSheetBase, projTeam);
    }

    @Override
    public UserProjRole computeUserWorkSheetRole(WorkSheet workSheet, User user) throws ServerException {
        if (workSheet == null) {
            // A null worksheet gives role NONE instead of failing.
            return new UserProjRole(AppConstants.USER_PROLE_NONE);
        }
        return this.computeUserWorkSheetRole(workSheet.getWorkSheetBase(), workSheet.getWorkSheetTeam(), user);
    }

    @Override
    public UserProjRole computeUserWorkSheetRole(WorkSheetBase workSheetBase, ProjTeam projTeam, User user)
            throws ServerException {
        if (workSheetBase != null && user != null) {
            int userKey = user.getUserKey();
            companyIF.findCompany(user.getCompanyKey());
            // The checks run in a fixed order and the first match wins: owner or super user,
            // missing team, explicit team role, supervisor of a team user, then the special group
            // fallback.
            if (workSheetBase.getWorkSheetOwnerKey() == userKey || user.isSuperUser()) {
                return new UserProjRole(AppConstants.USER_PROLE_OWNER);
            }

            if (projTeam == null) {
                return new UserProjRole(AppConstants.USER_PROLE_NONE);
            }

            // A role found for the user key ends the search; a user in the team without a role
            // here skips both later branches and gets NONE.
            UserProjRole upr = projTeam.getUserProjRole(userKey);
            if (upr != null) {
                return upr;
            }

            // 如果使用者主管包含的部門有成為專案的成員,使用者在專案內會獲得browse權限
            if (!projTeam.containsUser(userKey) && user.isOrgSupervisor()) {
                for (User projUser : projTeam.getAllUserFromProjectMembers()) {
                    if (user.isSuperVisorOf(projUser.getUserKey())) {
                        return new UserProjRole(AppConstants.USER_PROLE_BROWSE);
                    }
                }
            }

            ProjMember member = null;

            // for internal user
            if (!projTeam.containsUser(userKey)) {
                if (user.isInternal()) {
                    member = projTeam.getProjMemberByKey("G", -99999);
                } else {
                    member = projTeam.getProjMemberByKey("G", -88888);
                }
            }

            if (member != null) {
                return new UserProjRole(member.getMemberProjRole());
            } else {
                return new UserProjRole(AppConstants.USER_PROLE_NONE);
            }
        } else {
            return new UserProjRole(AppConstants.USER_PROLE_NONE);
        }
    }

    @Override
    @Transactional
    public void updateWorkSheetBIAInvisibility(int companyKey, int workSheetObjKey, String biaInvisibility){
        // The cached worksheet is removed so the next getWorkSheet reloads the base row with the
        // new value.
        workSheetDaoIF.updateWorkSheetBIAInvisibility(workSheetObjKey, biaInvisibility);
        objIF.removeCachedObject(companyKey, workSheetObjKey);
    }

    /**
     * Rebuild the WorkSheetBia of the worksheet from the current BIA definitions and drop the cached attribute.
     */
    @Override
    public void resetWorkSheetBia(Company company, WorkSheet workSheet) {
        int workSheetObjKey = workSheet.getWorkSheetObjKey();
        int companyKey = company.getCompanyKey();
        // BIA definitions come from udaIF while the UDA part is reused; the new attribute is set
        // only on the passed worksheet and the cached one is removed, so the next lookup builds it
        // again from the DB.
        List biaDefs = udaIF.getBiaDefs(companyKey, workSheetObjKey);
        WorkSheetBia workSheetBia = new WorkSheetBia(company, workSheet.getWorkSheetBase(), workSheet.getProjTeam(),
                biaDefs);
        WorkSheetAttribute workSheetAttribute = new WorkSheetAttribute(workSheet.getWorkSheetBase(), workSheetBia,
                workSheet.getWorkSheetUda());
        workSheet.setWorkSheetAttribute(workSheetAttribute);
        this.removeCachedWorkSheetAttribute(workSheet.getWorkSheetObjKey());

    }

    /**
     * enable taskFlow build in worksheet, if the company license has the workflow module.
     *
     * @param workSheetObjKey worksheet object key
     */
    @Override
    @Transactional
    public void enableTaskFlowFlag(int companyKey, int workSheetObjKey) throws ServerException {
        Company company = companyIF.findCompany(companyKey);
        LicenseKey licenseKey = licenseIF.getLicenseKey(company);
        // Without the workflow module the call only logs a warning and returns, so callers get no
        // error and the flag is unchanged.
        if (!licenseKey.hasWorkflowModule()) {
            _cat.warn("company " + companyKey + " has no license to enable TaskFlow");
            return;
        }
        // The cached worksheet is removed after the update so the next read sees the enabled flag.
        workSheetDaoIF.enableTaskFlow(companyKey, workSheetObjKey);
        objIF.removeCachedObject(companyKey, workSheetObjKey);
    }

    /**
     * disable taskFlow build in worksheet
     *
     * @param workSheetObjKey worksheet object key
     */
    @Override
    @Transactional
    public void disableTaskFlowFlag(int companyKey, int workSheetObjKey) {
        // The cached worksheet is removed so the next read sees the disabled flag.
        workSheetDaoIF.disableTaskFlow(companyKey, workSheetObjKey);
        objIF.removeCachedObject(companyKey, workSheetObjKey);
    }

    /**
     * get worksheets in a specific company.
     * 
     * @param companyKey company key
     */
    @Override
    public List<WorkSheetBase> getWorkSheets(int companyKey) {
        companyIF.findCompany(companyKey);
        return workSheetDaoIF.loadWorkSheetBases(companyKey);
    }

    /**
     * get worksheets the user can view; all worksheets for a super user.
     *
     * @param companyKey company object key
     * @param user       user
     */
    @Override
    public List<WorkSheetBase> getViewableWorkSheetssByUser(int companyKey, User user) {
        // Super users get every worksheet of the company; others get what the DAO lets them view,
        // false asking for viewable rather than manageable ones.
        if (user.hasRole("super_user")) {
            return this.getWorkSheets(companyKey);
        }
        return workSheetDaoIF.loadWorkSheetsOfUserCanView(companyKey, user.getUserKey(), false);
    }

    /**
     * get worksheets the user can manage; all worksheets for a super user.
     *
     * @param companyKey company object key
     * @param user       user
     */
    @Override
    public List<WorkSheetBase> getManageableWorkSheetsByUser(int companyKey, User user) {
        // Same as getViewableWorkSheetssByUser except that true asks the DAO for the worksheets
        // the user can manage.
        if (user.hasRole("super_user")) {
            return this.getWorkSheets(companyKey);
        }
        return workSheetDaoIF.loadWorkSheetsOfUserCanView(companyKey, user.getUserKey(), true);
    }

    /**
     * get the worksheets the user can view as JSON, with their color tags.
     */
    @Override
    public JSONArray getWorkSheetsJsonArray(int companyKey, User user) {
        JSONArray jsonArray = new JSONArray();
        ObjectMapper objectMapper;
        try {
            objectMapper = new ObjectMapper();
            List<WorkSheetBase> workSheetBaseList = this.getViewableWorkSheetssByUser(companyKey, user);
            Set<Integer> workSheetObjKeys = workSheetBaseList.stream().map(WorkSheetBase::getWorkSheetObjKey)
                    .collect(Collectors.toSet());
            // Color tags are fetched once for all keys and looked up per worksheet by its Integer
            // key, instead of one query per worksheet.
            Map colorTags = colorTagIF.getColorTagsByObjKeys(workSheetObjKeys);
            for (WorkSheetBase workSheetBase : workSheetBaseList) {
                // Each entry starts from the worksheet's setting JSON, so setting keys appear at
                // top level and the fields put below overwrite setting keys of the same name;
                // "icon" is added only for disabled worksheets.
                JSONObject entry = new JSONObject(workSheetBase.getWsaSetting());
                entry.put("id", workSheetBase.getWorkSheetObjKey());
                entry.put("name", workSheetBase.getWorkSheetName());
                entry.put("groupKey", workSheetBase.getGroupKey());
                if (!workSheetBase.isWorkSheetEnabledFlag()) {
                    entry.put("icon", "wsaDisable");
                }
                entry.put("isWorkSheetEnabled", workSheetBase.isWorkSheetEnabledFlag());
                // Worksheets without tags get an empty array; the tag list is written as JSON with
                // Jackson and parsed back so it nests as a JSON array.
                List list = (List) colorTags.getOrDefault(workSheetBase.getWorkSheetObjKey(), new ArrayList<>());
                entry.put("colorTags", new JSONArray(objectMapper.writeValueAsString(list)));
                entry.put("ownerKey", workSheetBase.getWorkSheetOwnerKey());
                jsonArray.put(entry);
            }
        } catch (Exception e) {
            // Any failure, such as a setting that is not valid JSON, is logged and the entries
            // built so far are returned.
            _cat.error("fail to query worksheet json", e);
        }
        return jsonArray;
    }

    @Override
    public int createWorkSheet(int companyKey, int userKey, String newWorkSheet) throws ServerException {
        JSONObject workSheetJSON = new JSONObject(newWorkSheet);
        Company company = companyIF.findCompany(companyKey);
        User user = userIF.getUserByUserKey(company, userKey);
        user.getUserID();

        // Absent JSON fields fall back to an empty name and description, an empty setting object
        // and group 0; present fields of the wrong type throw from org.json.
        String wsaName = workSheetJSON.has("worksheetName") ? workSheetJSON.getString("worksheetName") : "";
        String wsaDesc = workSheetJSON.has("worksheetDesc") ? workSheetJSON.getString("worksheetDesc") : "";
        JSONObject wsaSetting =
                workSheetJSON.has("worksheetSetting") ? workSheetJSON.getJSONObject("worksheetSetting") : new JSONObject();
        String workSheetSettingToString = wsaSetting.toString();
        int groupKey = workSheetJSON.has("groupKey") ? workSheetJSON.getInt("groupKey") : 0;

        /** set default value **/
        int masterDataKeyIndex = -1; // default no master data.(-1 for no)
        // The key is generated before any row is written; the following calls create the
        // worksheet, put it in its group, add the creator as member with role "i" and type "U",
        // and create the object ref, master-data number and mars flag under this key.
        int workSheetObjKey = genKey.genKey("obj_key");
        // create new worksheets
        workSheetDaoIF.createWorkSheet(companyKey, userKey, workSheetObjKey, wsaName, wsaDesc,
                masterDataKeyIndex, workSheetSettingToString);
        // move worksheet to specific group
        workSheetDaoIF.moveWorkSheetToGroup(workSheetObjKey, groupKey);
        // add proj member
        projMemberDaoIF.addProjMember(companyKey, workSheetObjKey, userKey, "i", "U", "");
        // create object ref
        objectDaoIF.createObjRef(companyKey, workSheetObjKey, 21);
        // create masterdataNo for worksheet
        workSheetDaoIF.createWorkSheetMasterDataNo(companyKey, workSheetObjKey, 0);
        // enable mars for all new worksheet
        workSheetDaoIF.enableMars(companyKey, workSheetObjKey);
        // create search index for the new workSheet
        CtuDate _cDate = new CtuDate();
        // Today's date is used for both date arguments of the search index, and the last argument
        // "N" is the value the other indexing calls use for an enabled worksheet.
        _cDate.setToToday();
        searchIF.createSearchIndex(company, 0, 0, -1, workSheetObjKey, 16, 24,
                wsaName, wsaDesc, false, "", userKey, _cDate.getYYYYMMDD(), _cDate.getYYYYMMDD(), "", "N");

        return workSheetObjKey;
    }

    @Override
    public void toggleWorkSheetActivated(int companyKey, int userKey, String workSheetData, ValidationException ve) throws ServerException {
        JSONObject worksheetJSON = new JSONObject(workSheetData);
        Company company = companyIF.findCompany(companyKey);
        User user = userIF.getUserByUserKey(company, userKey);
        CtuResourceBundle rb = user.getResourceBundle();
        try {
            // A missing "id" defaults to 0 and a missing "isWorkSheetEnabledFlag" to "N", so a
            // request without the flag disables the worksheet.
            int wsaObjKey = worksheetJSON.has("id") ? worksheetJSON.getInt("id") : 0;
            String isWorkSheetEnabledFlag =
                    worksheetJSON.has("isWorkSheetEnabledFlag") ? worksheetJSON.getString("isWorkSheetEnabledFlag") : "N";
            // Key 0 adds a message and throws a ServerException that this method's own catch block
            // handles, so the caller only finds messages on ve and nothing is written.
            if (wsaObjKey == 0) {
                _cat.info("worksheet Key can't be 0");
                ve.addMessage(rb.getString("v9.error.server_error"));
                throw new ServerException();
            }
            // set active or deactivated worksheet.
            workSheetDaoIF.toggleWorkSheetActivated(companyKey, wsaObjKey, isWorkSheetEnabledFlag);
            StringBuilder logs = new StringBuilder();
            if (isWorkSheetEnabledFlag.equals("Y")) {
                LogUtil.makeEventLog(logs, rb.getString("wm.label.execute_action"), rb.getString("log.enable"));
            } else if (isWorkSheetEnabledFlag.equals("N")) {
                LogUtil.makeEventLog(logs, rb.getString("wm.label.execute_action"), rb.getString("log.disable"));
            }
            modLogDaoIF.createModLog(companyKey, wsaObjKey, userKey, logs.toString());
            // The entry is removed and reloaded through workSheetIF so the re-index below reads
            // the new enabled flag; the last index argument is "N" for an enabled and "Y" for a
            // disabled worksheet.
            workSheetIF.removeCachedWorkSheet(companyKey, wsaObjKey);
            // re index worksheet
            WorkSheet workSheet = workSheetIF.getWorkSheet(company, wsaObjKey);
            WorkSheetBase workSheetBase = workSheet.getWorkSheetBase();
            CtuDate _cDate = new CtuDate();
            _cDate.setToToday();
            searchIF.createSearchIndex(company, 0, 0, -1, workSheet.getWorkSheetObjKey(), 16,
                    24, workSheetBase.getWorkSheetName(), workSheetBase.getWorkSheetDesc(),
                    false, "", userKey, _cDate.getYYYYMMDD(), _cDate.getYYYYMMDD(), "",
                    workSheetBase.isWorkSheetEnabledFlag() ? "N" : "Y");

        } catch (ServerException e) {
            ve.addMessage(rb.getString("v9.error.server_error"));
            e.printStackTrace();
        }
    }

    @Override
    public void moveWorkSheet(int companyKey, int userKey, String workSheetData) throws ServerException {
        JSONObject worksheetJSON = new JSONObject(workSheetData);
        Company company = companyIF.findCompany(companyKey);
        userIF.getUserByUserKey(company, userKey);
        try {
            // Both values default to 0; a missing worksheet key throws into the local catch, which
            // only prints the trace, so nothing moves and no error reaches the caller, while group
            // 0 is passed on as a valid target.
            int groupObjKey = worksheetJSON.has("groupObjKey") ? worksheetJSON.getInt("groupObjKey") : 0;
            int workSheetObjKey = worksheetJSON.has("selectedWorkSheets") ? worksheetJSON.getInt("selectedWorkSheets") : 0;

            if (workSheetObjKey == 0) {
                throw new ServerException();
            }
            // move worksheet to new group
            workSheetDaoIF.moveWorkSheet(companyKey, workSheetObjKey, groupObjKey);
        } catch (ServerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Update the team: all members are deleted and saved again from the fs values.
     *
     * @param oldTeam   members of the current team.
     * @param fs        fs fields:
     *                  <ol>
     *                  <li>management_team, worker_team, guest_team: user keys divided by ',', ' ' or line breaks.
     *                  <li>management_org, worker_org, guest_org: organization keys divided by ','.
     *                  <li>function, member function role.
     *                  </ol>
     */
    @Override
    @Transactional
    public void updateTeam(Company company, User adminUser, WorkSheet workSheet, List<ProjMember> oldTeam,
            FormSetting fs, List<Resource> resourceList) throws ValidationException, ServerException {
        // The team is replaced in three phases: every requested key is sorted into a role list,
        // all validation errors are thrown together before any DB write, and only then are the
        // member rows deleted and written again.
        int companyKey = company.getCompanyKey();
        int workSheetObjKey = workSheet.getWorkSheetBase().getWorkSheetObjKey();
        CtuResourceBundle rb = adminUser.getResourceBundle();
        Map allUserBriefMap = userIF.getUserBriefMapByUserKey(companyKey);
        String mgmtTeamString = fs.getValue("management_team");
        String workerTeamString = fs.getValue("worker_team");
        String guestTeamString = fs.getValue("guest_team");
        String mgmtOrgString = fs.getValue("management_org");
        String workerOrgString = fs.getValue("worker_org");
        String guestOrgString = fs.getValue("guest_org");
        String permission = fs.getValue("function", "");

        List mgmtTeam = new ArrayList();
        List workerTeam = new ArrayList();
        List guests = new ArrayList();
        // Keys are member type plus member key, such as "U12", "G5" or "O7"; admin members are
        // left out, so a form key naming one is resolved through the user brief map, and the owner
        // is re-added separately.
        Map<String, ProjMember> oldTeamMap = new HashMap();
        // Shared by the three user loops: a key claimed by an earlier list is skipped by later
        // ones, so management wins over worker and worker over guest, e.g. key 12 in both
        // management and guest becomes a manager.
        Map<Integer, String> newTeamRoleMap = new HashMap();

        for (ProjMember member : oldTeam) {
            if (!member.getMemberProjRole().canAdmin()) {
                oldTeamMap.put(member.getType() + member.getMemberKey(), member);
            }
        }

        ValidationException ve = new ValidationException();
        // Tokens are split on comma, space and line breaks; tokens that are not integers, or keys
        // already assigned, are skipped without a message.
        for (String keyStr : CtuUtil.makeTokens(mgmtTeamString, ", \n\r")) {
            Integer key = null;
            try {
                key = Integer.parseInt(keyStr);
                if (newTeamRoleMap.containsKey(key)) {
                    continue;
                }
            } catch (Exception e) {
                continue;
            }
            // An existing non-admin member is reused, trying the user type before the group type
            // for the same number, so its stored type and permission are kept.
            ProjMember member = oldTeamMap.get("U" + key);// user
            if (member == null) {
                member = oldTeamMap.get("G" + key); // user_group
            }

            if (member != null) {
                mgmtTeam.add(member);
                newTeamRoleMap.put(key, "m"); // set user's role in worksheet.
            } else {
                // An unknown key adds a validation message for that token and the loop goes on, so
                // all bad keys are reported together.
                UserBrief ub = (UserBrief) allUserBriefMap.get(key);
                if (ub == null) {
                    ve.addMessage(keyStr, keyStr, false, "msg.validation.pteam_invalid_user_id");
                } else {
                    mgmtTeam.add(ub);
                    newTeamRoleMap.put(key, "m");
                }
            }
        }

        // Worker keys follow the same rules as management keys and get role "w".
        for (String keyStr : CtuUtil.makeTokens(workerTeamString, ", \n\r")) {
            Integer key = null;
            try {
                key = Integer.parseInt(keyStr);
                if (newTeamRoleMap.containsKey(key)) {
                    continue;
                }
            } catch (Exception e) {
                continue;
            }
            ProjMember member = oldTeamMap.get("U" + key);
            if (member == null) {
                member = oldTeamMap.get("G" + key);
            }
            if (member != null) {
                workerTeam.add(member);
                newTeamRoleMap.put(key, "w");

            } else {
                UserBrief ub = (UserBrief) allUserBriefMap.get(key);
                if (ub == null) {
                    ve.addMessage(keyStr, keyStr, false, "msg.validation.pteam_invalid_user_id");
                } else {
                    workerTeam.add(ub);
                    newTeamRoleMap.put(key, "w");
                }
            }
        }

        // Guest keys follow the same rules and get role "b".
        for (String keyStr : CtuUtil.makeTokens(guestTeamString, ", \n\r")) {
            Integer key = null;
            try {
                key = Integer.parseInt(keyStr);
                if (newTeamRoleMap.containsKey(key)) {
                    continue;
                }
            } catch (Exception e) {
                continue;
            }
            ProjMember member = oldTeamMap.get("U" + key);
            if (member == null) {
                member = oldTeamMap.get("G" + key);
            }

            if (member != null) {
                guests.add(member);
                newTeamRoleMap.put(key, "b");

            } else {
                UserBrief ub = (UserBrief) allUserBriefMap.get(key);
                if (ub == null) {
                    ve.addMessage(keyStr, keyStr, false, "msg.validation.pteam_invalid_user_id");
                } else {
                    guests.add(ub);
                    newTeamRoleMap.put(key, "b");
                }
            }
        }

        // for organization
        HashSet<String> addedOrgKeys = Sets.newHashSet();
        // Organization keys are tracked as strings in their own set, so an organization and a user
        // with the same number do not block each other; management again goes first.
        for (String orgKey : CtuUtil.makeTokens(mgmtOrgString, ",")) {
            if (addedOrgKeys.contains(orgKey)) {
                continue;
            }

            ProjMember member = oldTeamMap.get("O" + orgKey);
            if (member != null) {
                mgmtTeam.add(member);
                addedOrgKeys.add(orgKey);
            } else {
                // Unknown or unparsable organization keys are dropped without a validation
                // message, unlike user keys.
                OrganizationBase orgBase = this.getOrganizationBase(companyKey, orgKey);
                if (orgBase != null) {
                    mgmtTeam.add(orgBase);
                    addedOrgKeys.add(orgKey);
                }
            }
        }

        for (String orgKey : CtuUtil.makeTokens(workerOrgString, ",")) {
            if (addedOrgKeys.contains(orgKey)) {
                continue;
            }

            ProjMember member = oldTeamMap.get("O" + orgKey);
            if (member != null) {
                workerTeam.add(member);
                addedOrgKeys.add(orgKey);
            } else {
                OrganizationBase orgBase = this.getOrganizationBase(companyKey, orgKey);
                if (orgBase != null) {
                    workerTeam.add(orgBase);
                    addedOrgKeys.add(orgKey);
                }
            }
        }

        for (String orgKey : CtuUtil.makeTokens(guestOrgString, ",")) {
            if (addedOrgKeys.contains(orgKey)) {
                continue;
            }

            ProjMember member = oldTeamMap.get("O" + orgKey);
            if (member != null) {
                guests.add(member);
                addedOrgKeys.add(orgKey);
            } else {
                OrganizationBase orgBase = this.getOrganizationBase(companyKey, orgKey);
                if (orgBase != null) {
                    guests.add(orgBase);
                    addedOrgKeys.add(orgKey);
                }
            }
        }

        // All user-key errors are thrown here, before anything is deleted.
        if (ve.hasMessage()) {
            throw ve;
        }
        // The old resource assignment is read from the current team before its rows are deleted.
        ProjResource oldProjResource = resourceIF.getProjResource(rb, workSheet.getProjTeam());

        // delete member
        if (workSheet.getProjTeam().getOwner() == null) {
            // A team without owner stops the update before any change, because the owner is
            // re-added first from that object.
            throw new ServerException("updateTeam failed! workSheetObjKey:" + workSheetObjKey);
        }

        // All member rows are deleted and rewritten: the owner with role "i" and empty permission,
        // then management "m", worker "w" and guest "b"; reused members keep their own permission
        // and new ones get the form's "function" value.
        this.projMemberDaoIF.deleteProjMembers(workSheetObjKey);
        this.saveProjectTeamSubTeam(company, workSheetObjKey, fs, Lists.newArrayList(workSheet.getProjTeam().getOwner()),
                "i", "", oldProjResource);
        // add related member
        this.saveProjectTeamSubTeam(company, workSheetObjKey, fs, mgmtTeam, "m",
                permission, oldProjResource);
        this.saveProjectTeamSubTeam(company, workSheetObjKey, fs, workerTeam, "w",
                permission, oldProjResource);
        this.saveProjectTeamSubTeam(company, workSheetObjKey, fs, guests, "b", permission,
                oldProjResource);

        // add related resources
        if (resourceList != null && !resourceList.isEmpty()) {
            // 	delete member-resource mapping
            resourceDaoIF.deleteProjMemberResMapping(workSheetObjKey);
            // create mapping data
            for (Resource res : resourceList) {
                // Resource mappings are replaced only when a non-empty list is given; a null or
                // empty list leaves the old mappings in place.
                resourceDaoIF.createProjMemberResMapping(companyKey, workSheetObjKey, res.getRootObjKey(), res.getResObjKey());
            }
        }

        // Team, attribute and worksheet caches are dropped before the team is read back, so the
        // log compares the old map against the rows just written.
        this.removeCachedProjTeam(workSheetObjKey);

        this.removeCachedWorkSheet(company.getCompanyKey(), workSheetObjKey);

        // add log for project members
        ProjTeam newTeam = this.getProjTeam(company, workSheetObjKey);
        int userKey = adminUser.getUserKey();
        StringBuilder builder = this.makeWorkSheetMemberModLog(adminUser, oldTeamMap, newTeam);
        this.createWorkSheetMemberModLog(company, userKey, workSheetObjKey, builder);
    }

    private OrganizationBase getOrganizationBase(int companyKey, String orgKeyStr) {
        try {
            // Any exception, from parsing or from the lookup, yields null, so the caller just
            // skips that organization.
            int orgObjKey = Integer.parseInt(orgKeyStr);

            return organizationIF.getOrganizationBase(companyKey, orgObjKey);
        } catch (Exception e) {
            return null;
        }
    }

    @Transactional
    private void saveProjectTeamSubTeam(Company company, int workSheetObjKey, FormSetting<?> fs, List teamlist, String userProjRoles, String permission, ProjResource oldProjResource) {
        // Elements may be reused ProjMember objects, UserBrief, User or OrganizationBase; other
        // types are ignored. ProjMember keeps its own type and permission, user-like entries
        // become "G" or "U" by isGroup, organizations become "O".
        for (Object obj : teamlist) {
            if (obj instanceof ProjMember) {
                ProjMember member = (ProjMember) obj;
                projMemberDaoIF.addProjMember(company.getCompanyKey(), workSheetObjKey, member.getMemberKey(), userProjRoles, member.getType(), member.getPermission());
            } else if (obj instanceof UserBrief) {
                UserBrief ub = (UserBrief) obj;
                String memberType = ub.isGroup() ? "G" : "U";
                projMemberDaoIF.addProjMember(company.getCompanyKey(), workSheetObjKey, ub.getUserKey(), userProjRoles, memberType, permission);
            } else if (obj instanceof User) {
                User u = (User) obj;
                String memberType = u.isGroup() ? "G" : "U";
                projMemberDaoIF.addProjMember(company.getCompanyKey(), workSheetObjKey, u.getUserKey(), userProjRoles, memberType, permission);
            } else if (obj instanceof OrganizationBase) {
                OrganizationBase ob = (OrganizationBase) obj;
                projMemberDaoIF.addProjMember(company.getCompanyKey(), workSheetObjKey, ob.getOrgObjKey(), userProjRoles, "O", permission);
            }
        }
    }

    // oldTeamMap maps member type + member key to the old non-admin members.
    private StringBuilder makeWorkSheetMemberModLog(User user, Map<String, ProjMember> oldTeamMap, ProjTeam newTeam) {
        // Null arguments return null, which createWorkSheetMemberModLog treats as nothing to log.
        if (oldTeamMap == null || newTeam == null) {
            return null;
        }

        StringBuilder logs = new StringBuilder();
        CtuResourceBundle rb = user.getResourceBundle();
        // Each map groups display names by role tag, so one log line is written per role for each
        // kind of change.
        MultiValueMap modLogAddRoleMap = new MultiValueMap();//<k,v> = <userRole,username>
        MultiValueMap modLogUpdateRoleMap = new MultiValueMap();
        MultiValueMap modLogDeleteRoleMap = new MultiValueMap();

        // find added member mod logs
        for (ProjMember newMember : newTeam.getProjMembers()) {
            // skip admin and existing members
            if (newMember.getMemberProjRole().canAdmin() || oldTeamMap.containsKey(newMember.getType() + newMember.getMemberKey())) {
                continue;
            }
            modLogAddRoleMap.put(newMember.getMemberProjRoleTags(), userIF.getUserDisplayName(rb, newMember));
        }
        // find delete/update member mod logs
        for (Iterator<ProjMember> it = oldTeamMap.values().iterator(); it.hasNext();) {
            ProjMember oldMember = it.next();
            // skip admin
            if (oldMember.getMemberProjRole().canAdmin()) {
                continue;
            }

            String oldRoleTag = oldMember.getMemberProjRoleTags();
            // Old members are matched by type and key: a changed role tag is filed under the new
            // tag, a missing member under the old tag, and unchanged members write nothing.
            ProjMember newMember = newTeam.getProjMemberByKey(oldMember.getType(), oldMember.getMemberKey());
            String newRoleTag = newMember != null ? newMember.getMemberProjRoleTags() : null;
            if (newRoleTag != null) {
                if (!newRoleTag.equals(oldRoleTag)) {
                    modLogUpdateRoleMap.put(newRoleTag, userIF.getUserDisplayName(rb, oldMember));
                }
            } else {
                modLogDeleteRoleMap.put(oldRoleTag, userIF.getUserDisplayName(rb, oldMember));
            }
        }

        // handle add member mod logs
        if (modLogAddRoleMap.size() > 0) {
            // Lines read as create label, role label, colon and the joined names, e.g. two new
            // workers give one create line listing both; update and delete lines below use the
            // same form.
            for (Iterator it = modLogAddRoleMap.keySet().iterator(); it.hasNext();) {
                String roleTag = (String) it.next();
                List childModLogList = (List) modLogAddRoleMap.get(roleTag);
                if (childModLogList != null) {
                    LogUtil.addLogMsg(logs, String.format("%s %s: %s", rb.getString("log.create"), this.makeProjMemberRoleString(rb, roleTag), CtuUtil.joinTokens(childModLogList, ",")));
                }
            }
        }

        // handle update member mod logs
        if (modLogUpdateRoleMap.size() > 0) {
            for (Iterator it = modLogUpdateRoleMap.keySet().iterator(); it.hasNext();) {
                String roleTag = (String) it.next();
                List childModLogList = (List) modLogUpdateRoleMap.get(roleTag);
                if (childModLogList != null) {
                    LogUtil.addLogMsg(logs, String.format("%s %s: %s", rb.getString("log.changed"), this.makeProjMemberRoleString(rb, roleTag), CtuUtil.joinTokens(childModLogList, ",")));
                }
            }
        }

        // handle delete member mod logs
        if (modLogDeleteRoleMap.size() > 0) {
            for (Iterator it = modLogDeleteRoleMap.keySet().iterator(); it.hasNext();) {
                String roleTag = (String) it.next();
                List childModLogList = (List) modLogDeleteRoleMap.get(roleTag);
                if (childModLogList != null) {
                    LogUtil.addLogMsg(logs, String.format("%s %s: %s", rb.getString("log.delete"), this.makeProjMemberRoleString(rb, roleTag), CtuUtil.joinTokens(childModLogList, ",")));
                }
            }
        }

        return logs;
    }

    /**
     * Maps the role tags m, w, b and 4 to labels; any other tag, including the owner tag "i",
     * gives an empty string.
     */
    private String makeProjMemberRoleString(CtuResourceBundle rb, String projMemberRoleTag) {
        String result = "";
        if (projMemberRoleTag != null) {
            if (projMemberRoleTag.equals("m")) {
                result = rb.getString("wm.label.proj_manager");
            } else if (projMemberRoleTag.equals("w")) {
                result = rb.getString("wm.label.proj_work_team");
            } else if (projMemberRoleTag.equals("b")) {
                result = rb.getString("wm.label.proj_guest_team");
            } else if (projMemberRoleTag.equals("4")) {
                result = rb.getString("wm.label.proj_sponsor");
            }
        }
        return result;
    }

    @Override
    public void filterUpdateTeamUser(List<ProjMember> oldTeam, FormSetting<?> fs) throws ValidationException {
        ValidationException ve = new ValidationException();

        List managementTeamList = Lists.newArrayList();
        List workerTeamList = Lists.newArrayList();
        List guestTeamList = Lists.newArrayList();
        List managementOrgList = Lists.newArrayList();
        List workerOrgList = Lists.newArrayList();
        List guestOrgList = Lists.newArrayList();

        // Each old member's choice is read from the fs field named by type plus key, e.g. "U12" or
        // "O7": 1 means management, 2 worker, 3 guest.
        for (ProjMember pMember : oldTeam) {
            String mTypeAndKey = pMember.getType() + pMember.getMemberKey();
            int teamAuth = fs.getInt("" + mTypeAndKey, -1);

            // A missing choice adds a message and marks that member's label; values other than 1
            // to 3 drop the member without a message.
            if (teamAuth == -1) {
                ve.addMessage("msg.validation.at_least_proj_identity");
                fs.markLabel("member_" + pMember.getMemberKey());
                continue;
            }

            switch (teamAuth) {
                case 1:
                    if (pMember.isOrganization()) {
                        managementOrgList.add("" + pMember.getMemberKey());
                    } else {
                        managementTeamList.add("" + pMember.getMemberKey());
                    }
                    // The permission from "function_" plus type and key is set on the ProjMember
                    // object itself, where updateTeam takes it from for reused members.
                    pMember.setPermission(fs.getValue("function_" + mTypeAndKey));
                    break;
                case 2:
                    if (pMember.isOrganization()) {
                        workerOrgList.add("" + pMember.getMemberKey());
                    } else {
                        workerTeamList.add("" + pMember.getMemberKey());
                    }
                    pMember.setPermission(fs.getValue("function_" + mTypeAndKey));
                    break;
                case 3:
                    if (pMember.isOrganization()) {
                        guestOrgList.add("" + pMember.getMemberKey());
                    } else {
                        guestTeamList.add("" + pMember.getMemberKey());
                    }
                    pMember.setPermission(fs.getValue("function_" + mTypeAndKey));
                    break;
            }
        }

        if (ve.hasMessage()) {
            throw ve;
        }

        // The lists are written back as comma-joined keys under the field names updateTeam reads,
        // organizations apart from users and groups.
        fs.put("management_team", CtuUtil.joinTokens(managementTeamList, ","));
        fs.put("worker_team", CtuUtil.joinTokens(workerTeamList, ","));
        fs.put("guest_team", CtuUtil.joinTokens(guestTeamList, ","));
        fs.put("management_org", CtuUtil.joinTokens(managementOrgList, ","));
        fs.put("worker_org", CtuUtil.joinTokens(workerOrgList, ","));
        fs.put("guest_org", CtuUtil.joinTokens(guestOrgList, ","));
    }

    /**
     * refresh member list of each sub-team, recreating its members against the proj team.
     * proj team and subTeam must be initialized.
     */
    @Override
    public void refreshWorkSheetSubTeams(ProjectPath pp, Company company) {
        // trackStepString records progress so the warning on failure shows which sub-team and step
        // was reached.
        String trackStepString = "";
        try {
            // pp is initialized.
            List subTeamsList = pp.getWorkSheetSubTeams();
            ProjTeam pTeam = pp.getWorkSheet().getProjTeam();
            trackStepString = trackStepString + " ; " + 1;
            Iterator ite = subTeamsList.iterator();
            while (ite.hasNext()) {
                ProjSubTeamBase subTeamBase = (ProjSubTeamBase) ite.next();
                trackStepString = trackStepString + " ; " + "subTeamKey:" + subTeamBase.getProjSubTeamKey();
                // Each sub-team's member user IDs are joined with commas, e.g. u1 and u2 give
                // "u1,u2", then its members are deleted and created again from that string against
                // the current team.
                List subTeamMembers = taskFlowIF.getSubTeamMembers(subTeamBase.getProjSubTeamKey());
                trackStepString = trackStepString + " ; " + "subTeamMember numbers:" + subTeamMembers.size();
                Iterator it = subTeamMembers.iterator();
                String mgmtTeamString = "";
                while (it.hasNext()) {
                    ProjSubTeamMember subTeamMember = (ProjSubTeamMember) it.next();
                    mgmtTeamString = mgmtTeamString + subTeamMember.getUserID() + ",";

                }
                if (mgmtTeamString.length() > 0) {
                    mgmtTeamString = mgmtTeamString.substring(0, mgmtTeamString.length() - 1);
                }
                trackStepString = trackStepString + " ; " + "teamString:" + mgmtTeamString;
                taskFlowIF.deleteProjSubTeamMember(subTeamBase.getProjSubTeamKey());
                taskFlowIF.createSubTeamMember(subTeamBase.getProjSubTeamKey(), mgmtTeamString, pTeam);
                trackStepString = trackStepString + " ; " + "finish one subTeam refresh!! ";
            }

        } catch (Exception ex) {
            // An exception ends the loop: earlier sub-teams stay refreshed, later ones are left as
            // they were, and nothing is rethrown.
            _cat.warn("refresh proj subteam member failed", ex.fillInStackTrace());
            _cat.warn(trackStepString);
        }
    }

    /**
     * Set the master data key index, sorting index, sorting order and unique constraints of the worksheet.
     *
     * @throws ValidationException when the key or sorting index refers to an invalid UDA.
     * @throws ServerException
     */

    @Override
    @Transactional
    public void setMasterDataKeyIndex(User adminUser, Company company, WorkSheet oldWorkSheet, FormSetting fs)
            throws ValidationException, ServerException {
        ValidationException ve = new ValidationException();
        WorkSheetBase oldWorkSheetBase = oldWorkSheet.getWorkSheetBase();
        int workSheetObjKey = oldWorkSheetBase.getWorkSheetObjKey();
        int companyKey = company.getCompanyKey();
        // Defaults mean no choice: -1 for no key index and -999 for no sorting index; the sort
        // order defaults to 1 and the UDA set to 17.
        int newKeyIndex = fs.getInt("masterData_key_index", -1);
        int newSortingIndex = fs.getInt("masterData_sorting_index", -999);
        int newSortingOrder = fs.getInt("sort_order", 1);
        int udaSet = fs.getInt("uda_set", 17);
        String errorInfo = "";

        // validate key value.
        if (newKeyIndex != -1 && newKeyIndex != 40001) {
            WorkSheetUda workSheetUda = oldWorkSheet.getWorkSheetUda();
            UdaDef uda = workSheetUda.getUdaDef(udaSet, newKeyIndex);
            if (uda == null) {
                errorInfo = "Invalid UDA Ref No";
                ve.addMessage("masterData_key_index", errorInfo);
            } else {
                // validate key uda type.
                if (uda.getUdaType() == 9) {
                    throw new AccessViolationServerException("System not permit set uda of urlType as index");
                }

                // validate key uda must be in summary view.
                if (!uda.isInSummaryView()) {
                    errorInfo = "UDA must be in summary view to be an index field.";
                    ve.addMessage("masterData_key_index", errorInfo);
                }
            }
        }

        // validate sorting index value.
        if (newSortingIndex != -999) {
            // it is a uda
            if (WorkSheetUda.isMasterDataUDA(newSortingIndex)) {
                WorkSheetUda workSheetUda = oldWorkSheet.getWorkSheetUda();
                UdaDef uda = workSheetUda.getUdaDef(udaSet, newSortingIndex);
                if (uda == null) {
                    errorInfo = "Invalid UDA Ref No";
                    ve.addMessage("masterData_sorting_index", errorInfo);
                } else {
                    // check required = true.
                    if (!uda.isRequired()) {
                        errorInfo = "UDA must be in required view to be an index field.";
                        ve.addMessage("masterData_sorting_index", errorInfo);
                    }
                }
            }

        }

        if (ve.hasMessage()) {
            throw ve;
        }

        // Up to three unique-constraint fields are joined with commas, skipping blank and -999
        // values.
        StringBuilder values = new StringBuilder();
        String masterData_unique_1 = fs.getValue("masterData_unique_1");
        String masterData_unique_2 = fs.getValue("masterData_unique_2");
        String masterData_unique_3 = fs.getValue("masterData_unique_3");

        this.makeConstraints(masterData_unique_1, values);
        this.makeConstraints(masterData_unique_2, values);
        this.makeConstraints(masterData_unique_3, values);
        String uniqueConstraint = values.toString();

        workSheetDaoIF.updateWorkSheetFieldSetting(companyKey, workSheetObjKey, newKeyIndex,
                newSortingIndex, newSortingOrder, uniqueConstraint);

        // If the sorting index>0, then update masterData.
        if (newSortingIndex > 0) {
            masterDataIF.updateMasterDataForSorting(companyKey, workSheetObjKey);
        }

        this.removeCachedWorkSheet(companyKey, workSheetObjKey); // so its getter will refresh masterdata.
        this.removeCachedWorkSheetAttribute(workSheetObjKey);
    }

    private void makeConstraints(String v, StringBuilder values) {
        // E.g. "3", "-999" and " 5 " give "3,5": values are trimmed, and a comma goes in only when
        // something is already there.
        if (v.trim().equals("") || v.trim().equals("-999")) {
            return;
        }
        if (values.length() > 0) {
            values.append(",");
        }
        values.append(v.trim());
    }

    /**
     * Update the master data BIA summaries; empty languages are filled with the summary of the user language.
     *
     * @throws ValidationException
     */

    @Override
    public void updateMasterDataBiaAttribute(Company company, User user, WorkSheet workSheet, FormSetting fs)
            throws ValidationException {

        user.getResourceBundle();
        ValidationException ve = new ValidationException();
        // read user http language
        String userLang = fs.getValue("language", user.getLanguage().getLocale().toString());
        HttpLanguage userLanguage = HttpLanguage.toHttpLanguage(userLang);

        // validate summary is not empty
        BasicValidation.validateEmptyByLanguage(fs, "bia_summary_", false, ve, userLanguage);
        if (ve.hasMessage()) {
            throw ve;
        }
        // prepare data
        int companyKey = company.getCompanyKey();
        WorkSheetBase workSheetBase = workSheet.getWorkSheetBase();
        int workSheetObjKey = workSheetBase.getWorkSheetObjKey();
        WorkSheetSetting workSheetSetting = new WorkSheetSetting(workSheetBase.getWsaSetting());

        ObjectMapper objectMapper = new ObjectMapper();

        // master data summary value
        String biaSummaryTW = fs.getValue("bia_summary_tw");
        String biaSummaryEN = fs.getValue("bia_summary_en");
        String biaSummaryCN = fs.getValue("bia_summary_cn");

        // Empty summaries copy the one in the user's language: a Taiwan user with tw "A" and empty
        // en and cn ends with "A" in all three; for other languages nothing is copied.
        if (userLanguage.isTaiwan()) {
            biaSummaryCN = biaSummaryCN.isEmpty() ? biaSummaryTW : biaSummaryCN;
            biaSummaryEN = biaSummaryEN.isEmpty() ? biaSummaryTW : biaSummaryEN;
        } else if (userLanguage.isChina()) {
            biaSummaryTW = biaSummaryTW.isEmpty() ? biaSummaryCN : biaSummaryTW;
            biaSummaryEN = biaSummaryEN.isEmpty() ? biaSummaryCN : biaSummaryEN;
        } else if (userLanguage.isUS()) {
            biaSummaryTW = biaSummaryTW.isEmpty() ? biaSummaryEN : biaSummaryTW;
            biaSummaryCN = biaSummaryCN.isEmpty() ? biaSummaryEN : biaSummaryCN;
        }

        workSheetSetting.setMasterDataBiaSummaryTW(biaSummaryTW);
        workSheetSetting.setMasterDataBiaSummaryCN(biaSummaryCN);
        workSheetSetting.setMasterDataBiaSummaryEN(biaSummaryEN);
        try {
            // The whole setting object is written back as JSON with Jackson; a serialisation error
            // is rethrown as the still empty ValidationException.
            String setting = objectMapper.writeValueAsString(workSheetSetting);

            workSheetDaoIF.updateWorkSheetSetting(companyKey, workSheetObjKey, setting);

        } catch (JsonProcessingException jpe) {
            throw ve;
        }

        this.removeCachedWorkSheet(companyKey, workSheetObjKey); // so its getter will refresh masterdata.
    }

    /**
     * Get all issue types for a specific worksheet
     */
    @Override
    @Transactional
    public List<WorkSheetIssueType> getWorkSheetIssueTypes(WorkSheet workSheet) {

        WorkSheetBase workSheetBase = workSheet.getWorkSheetBase();
        return workSheetDaoIF.loadWorkSheetIssueTypes(workSheetBase.getCompanyKey(),
                workSheetBase.getWorkSheetObjKey());
    }

    /**
     * Get all issue types for a specific worksheet
     */
    @Override
    @Transactional
    public List<WorkSheetIssueType> getWorkSheetIssueTypes(WorkSheet workSheet, boolean isWorkflow) {

        WorkSheetBase workSheetBase = workSheet.getWorkSheetBase();
        // isWorkflow is passed to the DAO to choose issue types by their process mode.
        return workSheetDaoIF.loadWorkSheetIssueTypesWithProcessMode(workSheetBase.getCompanyKey(),
                workSheetBase.getWorkSheetObjKey(), isWorkflow);
    }

    /**
     * Get a specific issue type for a specific worksheet
     *
     * @param workSheet    WorkSheet object
     * @param issueTypeKey queried issue type
     */
    @Override
    public WorkSheetIssueType getWorkSheetIssueType(WorkSheet workSheet, int issueTypeKey) {

        return workSheetDaoIF.loadWorkSheetIssueType(workSheet.getCompanyKey(), workSheet.getWorkSheetObjKey(),
                issueTypeKey);
    }

    /**
     * Get a specific issue type for a specific worksheet
     *
     * @param issueTypeKey    queried issue type
     */
    @Override
    public WorkSheetIssueType getWorkSheetIssueType(int companyKey, int workSheetObjKey, int issueTypeKey) {
        return workSheetDaoIF.loadWorkSheetIssueType(companyKey, workSheetObjKey, issueTypeKey);
    }

    @Override
    @Transactional
    public int updateWorkSheetIssueType(WorkSheetIssueType workSheetIssueType) {
        return workSheetDaoIF.updateWorkSheetIssueType(workSheetIssueType);
    }

    @Override
    @Transactional
    public void updateWorkSheetName(int companyKey, int wsaObjKey, String name) {
        workSheetDaoIF.updateWorkSheetName(companyKey, wsaObjKey, name);
    }

    @Override
    @Transactional
    public void updateWorkSheetMasterDataLabel(int companyKey, int wsaObjKey, String label) {
        // The cached worksheet is removed so the next read shows the new label.
        workSheetDaoIF.updateWorkSheetMasterDataLabel(companyKey, wsaObjKey, label);
        this.removeCachedWorkSheet(companyKey, wsaObjKey);
    }

    @Override
    @Transactional
    public void updateWorkSheet(User user, Company company, WorkSheet oldWorkSheet, FormSetting<?> fs)
            throws ValidationException, ServerException {
        // After the update the entry is removed, reloaded by getWorkSheet and removed again, so
        // the worksheet is not in the object cache when this returns.
        this.doUpdateWorkSheet(user, company, oldWorkSheet, fs);
        this.objIF.removeCachedObject(company.getCompanyKey(), oldWorkSheet.getWorkSheetObjKey());
        WorkSheet workSheet = this.getWorkSheet(company, oldWorkSheet.getWorkSheetObjKey());// get latest worksheet
        this.objIF.removeCachedObject(company.getCompanyKey(), workSheet.getWorkSheetObjKey());

    }

    /**
     * update worksheet basic data, owner and uda values, log the changes and re-index the worksheet.
     *
     * @throws ValidationException
     * @throws ServerException
     */
    @Override
    @Transactional
    public void doUpdateWorkSheet(User user, Company company, WorkSheet oldWorkSheet, FormSetting<?> fs)
            throws ValidationException, ServerException {
        ValidationException ve = new ValidationException();
        CtuResourceBundle rb = user.getResourceBundle();
        WorkSheetBase oldWsBase = oldWorkSheet.getWorkSheetBase();
        WorkSheetUda wsUda = oldWorkSheet.getWorkSheetUda();
        int wsObjKey = oldWsBase.getWorkSheetObjKey();
        int companyKey = company.getCompanyKey();
        StringBuilder log = new StringBuilder();

        // The current owner is looked up by the old owner ID; newOwner stays that same object
        // unless "ws_owner_id" is sent.
        User owner = userIF.getUserByUserID(company, oldWsBase.getWorkSheetOwnerId());
        // use userKey to determine if owner has been updated
        User newOwner = owner;

        // validate new owner key
        if (fs.containsKey("ws_owner_id")) {
            // An unknown owner ID adds a message and marks the field; processing goes on so UDA
            // errors are reported in the same exception.
            String ownerID = fs.getValue("ws_owner_id").trim();
            newOwner = userIF.getUserByUserID(company, ownerID);
            if (newOwner == null) {
                ve.addMessage("msg.validation.invalid_proj_owner_id");
                fs.markLabel("ws_owner_id");
            }
        }

        // process bia, uda fields.
        String[] udaValues = wsUda.processUdaInputValues(user, oldWsBase, 20, 0, wsUda.getWorkSheetUdaOrder(),
                fs, ve, false);

        // processUdaInputValues fills 20 value slots and adds its errors to ve; slots 0 to 19 feed
        // the base update below.
        if (ve.hasMessage()) {
            throw ve;
        }

        // updated worksheet log.
        this.makeWsDataModifiedLog(company, fs, oldWorkSheet, rb, log, newOwner, udaValues);

        // record update worksheet & owner log
        int projOwnerKey = projectIF.updateProjOwner(companyKey, oldWsBase.getWorkSheetObjKey(), owner.getUserKey(),
                newOwner.getUserKey());
        // The change log is built before the base row is written, so it compares the form with old
        // values. updateProjOwner returns a key; when it differs from the old owner's key the new
        // owner is written below, otherwise the old one stays.
        if (projOwnerKey != owner.getUserKey()) {
            owner = newOwner;
        }

        // Name and description fall back to their old values when missing from fs.
        workSheetDaoIF.updateWorkSheetBase(
                companyKey,
                oldWorkSheet.getWorkSheetObjKey(),
                fs.getValue("ws_name",          oldWsBase.getWorkSheetName()),
                fs.getValue("ws_desc",          oldWsBase.getWorkSheetDesc()),
                owner.getUserKey(),
                udaValues[0], udaValues[1], udaValues[2], udaValues[3], udaValues[4],
                udaValues[5], udaValues[6], udaValues[7], udaValues[8], udaValues[9],
                udaValues[10],udaValues[11],udaValues[12],udaValues[13],udaValues[14],
                udaValues[15],udaValues[16],udaValues[17],udaValues[18],udaValues[19]
        );

        // A log row is written only when some change was logged.
        if (log.length() > 0) {
            modLogDaoIF.createModLog(companyKey, oldWsBase.getWorkSheetObjKey(), user.getUserKey(), log.toString());
        }

        // update index for worksheet
        WorkSheet newWorkSheet = this.workSheetIF.getWorkSheet(company, wsObjKey);
        WorkSheetBase newWorkSheetBase = newWorkSheet.getWorkSheetBase();
        CtuDate _cDate = new CtuDate();
        _cDate.setToToday();
        searchIF.createSearchIndex(company, 0, 0, -1, newWorkSheet.getWorkSheetObjKey(), 16,
                24, newWorkSheetBase.getWorkSheetName(), newWorkSheetBase.getWorkSheetDesc(),
                false, "", newOwner.getUserKey(), _cDate.getYYYYMMDD(), _cDate.getYYYYMMDD(), "",
                newWorkSheetBase.isWorkSheetEnabledFlag() ? "N" : "Y");
    }

    private void makeWsDataModifiedLog(Company company, FormSetting fs, WorkSheet oldWorkSheet, CtuResourceBundle rb, StringBuilder log, User owner, String[] udaValues) {
        // Adds change entries for name, owner, description and every UDA, comparing the old values
        // with the form and the given owner.
        WorkSheetBase oldWsBase = oldWorkSheet.getWorkSheetBase();
        // ws name log
        LogUtil.makeChangeLog(log, rb.getString("wm.label.worksheet.bia_30001"), oldWsBase.getWorkSheetName(),
                fs.getValue("ws_name", oldWsBase.getWorkSheetName()), rb, true);
        // new owner logs
        LogUtil.makeChangeLog(log, rb.getString("wm.label.worksheet_owner"),
                userIF.getUserDisplayName(oldWsBase.getWorkSheetOwnerName(), oldWsBase.getWorkSheetOwnerId()), owner.getDisplayName(), rb, true);
        // ws desc log
        LogUtil.makeChangeLog(log, rb.getString("wm.label.worksheet.bia_30003"), oldWsBase.getWorkSheetDesc(),
                fs.getValue("ws_desc", oldWsBase.getWorkSheetDesc()), rb, true);
        // ws uda logs
        WorkSheetUda wsUda = oldWorkSheet.getWorkSheetUda();
        wsUda.generateUDAChangeLog(log, oldWsBase, 20, 0, wsUda.getWorkSheetUdaOrder(),
                udaValues, rb, oldWorkSheet.getProjTeam(), owner.getLanguage());
    }

    /**
     * Loading all Worksheets of a dedicated company
     */
    @Override
    @Transactional
    @Deprecated
    public List<WorkSheetBase> getWorkSheetsByCompanyKey(int companyKey) {
        return workSheetDaoIF.loadWorkSheetBases(companyKey);
    }

    @Override
    public List<WorkSheetBase> sortWorkSheetList(boolean isSortedUp, List<WorkSheetBase> originalWorkSheetList) {
        // Null or empty input is returned as it is.
        if (null == originalWorkSheetList || 0 == originalWorkSheetList.size()) {
            return originalWorkSheetList;
        }
        List<WorkSheetBase> resultList = new ArrayList<>();
        // The TreeMap sorts by name; worksheets with the same name share one key, so only the last
        // of them is kept.
        TreeMap<String, WorkSheetBase> treeMap = new TreeMap<>();

        Iterator it = originalWorkSheetList.iterator();
        while (true == it.hasNext()) {
            WorkSheetBase worksheetsBase = (WorkSheetBase) it.next();
            String key = worksheetsBase.getWorkSheetName();
            treeMap.put(key, worksheetsBase);
        }

        Iterator itTree = treeMap.values().iterator();
        if (true == isSortedUp) {
            while (true == itTree.hasNext()) {
                resultList.add((WorkSheetBase) itTree.next());
            }
        } else {
            // Descending order comes from inserting each ascending item at the front, e.g. A, B, C
            // gives C, B, A.
            while (true == itTree.hasNext()) {
                resultList.add(0, (WorkSheetBase) itTree.next());
            }
        }
        return resultList;
    }

    /**
     * update for Archived checkBox
     *
     * @param lastResultWorksheetsList worksheets whose status is reset to unchecked
     * @param checkedWorksheetsKeys    keys of the worksheets marked as checked
     * @param worksheetsCheckStatus    check status by worksheet key
     */
    @Override
    public void updateWorksheetsCheckStatus(
            List<WorkSheetBase> lastResultWorksheetsList,
            String[] checkedWorksheetsKeys,
            Map<Integer, Boolean> worksheetsCheckStatus) {

        // All worksheets of the last result are set to false first and the checked ones to true
        // after, so a key in both ends true: result keys 4 and 5 with checked "5" give 4=false and
        // 5=true. Key 0, failing entries and unparsable strings are skipped.
        int len;
        int worksheetsObjKey = 0;

        // 0.lastResultWorksheetsList contains original worksheets; it may be null.
        if (lastResultWorksheetsList != null) {
            len = lastResultWorksheetsList.size();

            for (int i = 0; i < len; i++) {
                try {
                    worksheetsObjKey = lastResultWorksheetsList.get(i).getWorkSheetObjKey();
                } catch (Exception e) {
                    worksheetsObjKey = 0;
                }

                if (worksheetsObjKey != 0) {
                    worksheetsCheckStatus.put(worksheetsObjKey, false);
                }
            }
        }
        // 1.checkedWorksheetsKeys contains selected worksheets; it may be null.
        if (checkedWorksheetsKeys != null) {

            len = checkedWorksheetsKeys.length;
            for (int i = 0; i < len; i++) {
                try {
                    worksheetsObjKey = Integer.valueOf(checkedWorksheetsKeys[i]);
                } catch (Exception e) {
                    worksheetsObjKey = 0;
                }

                if (worksheetsObjKey != 0) {
                    worksheetsCheckStatus.put(worksheetsObjKey, true);
                }
            }
        }
    }

    /**
     * for searching worksheet by name; removes worksheets whose name does not contain "worksheets_name".
     *
     * @param originalWorkSheetList
     * @param fs
     */
    @Override
    public List<WorkSheetBase> queryConditionWorksheetsList(
            Company company,
            List<WorkSheetBase> originalWorkSheetList,
            User user,
            FormSetting<FormBean> fs) throws ServerException {

        // Filtering is a case-sensitive substring match that removes items from the passed list
        // itself; an empty filter keeps every worksheet and a null name counts as empty.
        String fsWorksheetsName = fs.getValue("worksheets_name").trim();

        Iterator worksheetsIterator = originalWorkSheetList.iterator();
        while (worksheetsIterator.hasNext()) {
            WorkSheetBase worksheetsUnit = (WorkSheetBase) worksheetsIterator.next();
            String worksheetsName = worksheetsUnit.getWorkSheetName() != null ? worksheetsUnit.getWorkSheetName() : "";
            if (fsWorksheetsName.length() > 0 && worksheetsName.indexOf(fsWorksheetsName) == -1) {
                worksheetsIterator.remove();
            }
        }

        return originalWorkSheetList;
    }

    /**
     * re-decode a string read as ISO-8859-1 as UTF-8.
     */
    public static String getCorrectStr(String inputStr) {
        // Null gives an empty string; the characters are turned back into their ISO-8859-1 bytes
        // and those bytes decoded as UTF-8, both charsets required by Java.
        String result = "";
        if (inputStr == null) {
            return result;
        }
        try {
            result = new String(inputStr.getBytes("ISO-8859-1"), "UTF-8");
        } catch (UnsupportedEncodingException e) {
        }
        return result;
    }

    /**
     * filter when  "is Enabled" condition
     */
    @Override
    public List<WorkSheetBase> filterIsWorkSheetEnabled(List<WorkSheetBase> originalWorkSheetList) {
        // Builds a new list without null entries or disabled worksheets; the input list is not
        // changed.
        List<WorkSheetBase> resultList = new ArrayList();
        WorkSheetBase workSheetsUnit;
        int len = originalWorkSheetList.size();
        for (int i = 0; i < len; i++) {
            workSheetsUnit = originalWorkSheetList.get(i);
            if (workSheetsUnit != null && true == workSheetsUnit.isWorkSheetEnabledFlag()) {
                resultList.add(workSheetsUnit);
            }
        }
        return resultList;
    }

    /**
     * loading worksheetsObjKeys of a certain company
     */
    @Override
    @Transactional
    public List<Integer> findWorksheetsObjKeyList(Company company) {
        return workSheetDaoIF.findWorksheetsObjKeyList(company);
    }

    @Override
    public List<WorkSheetIssueType> getWorksheetToDoIssueTypes(Company company, User user) {
        List<WorkSheetIssueType> issueTypes = new ArrayList<>();

        // Issue types are de-duplicated by key, keeping the first the DAO returns; kept objects
        // are changed in place to have worksheet key 0, not archived, and no related types.
        HashSet<Integer> added = new HashSet<>();
        List<WorkSheetIssueType> query = workSheetDaoIF.loadWorkSheetToDoIssueTypes(company.getCompanyKey(),
                user.getUserKey());
        for (WorkSheetIssueType q : query) {
            if (added.contains(q.getIssueTypeKey())) {
                continue;
            }

            added.add(q.getIssueTypeKey());
            q.setWsaObjKey(0);
            q.setAppArchived(false);
            q.setArchived(false);
            q.setRelatedIssueTypes(new int[0]);
            issueTypes.add(q);
        }
        return issueTypes;

    }

    @Override
    public List<WorkSheetBase> getJoinedWorkSheetByUser(int companyKey, User user) {
        return this.getViewableWorkSheetssByUser(companyKey, user);
    }

    @Override
    public List<WorkSheetBase> getWorkSheetsByUser(int companyKey, User user) {
        // Super users get all worksheets of the company; others get the ones they can view.
        if (user.hasRole("super_user")) {
            return this.getWorkSheets(companyKey);
        }
        return this.getJoinedWorkSheetByUser(companyKey, user);
    }

    @Override
    public boolean isWorkSheet(Company company, int objKey) {
        // All worksheet base infos of the company are loaded and scanned for the key; a negative
        // key returns false, but only after that load.
        List<WorkSheetBaseInfo> wsb = workSheetDaoIF.loadWorkSheetBaseInfo(company.getCompanyKey());
        if (objKey < 0) {
            return false;
        }
        for (WorkSheetBaseInfo wsa : wsb) {
            if (wsa.getWsaObjKey() == objKey) {
                return true;
            }
        }
        return false;
    }

    @Override
    @Transactional
    public List<IssueTypeGroup> loadWorkSheetIssueTypeGroups(WorkSheet workSheet) {

        WorkSheetBase workSheetBase = workSheet.getWorkSheetBase();
        return workSheetDaoIF.loadWorkSheetIssueTypeGroups(workSheetBase.getCompanyKey(),
                workSheetBase.getWorkSheetObjKey());
    }

    @Override
    @Transactional
    public List<WorkSheetIssueType> getWorkSheetIssueTypesWithGroups(WorkSheet workSheet) {
        WorkSheetBase workSheetBase = workSheet.getWorkSheetBase();
        return workSheetDaoIF.loadWorkSheetIssueTypeContainsGroup(workSheetBase.getCompanyKey(),
                workSheetBase.getWorkSheetObjKey());
    }

    @Override
    public List<WorkSheetBase> getWorkSheetWithFuncEnabled(int companyKey, Set<Integer> funcEnabled, String extraWhere) {
        // extraWhere is handed to the DAO as given.
        return workSheetDaoIF.getWorkSheetWithFuncEnabled(companyKey, funcEnabled, extraWhere);
    }

    @Override
    @Transactional
    public void updateWSModuleSettingOfLeaveManage(Company company, User user, FormSetting fs) throws ValidationException, ServerException {
        // 1. check if the set is valid
        this.checkModuleLeaveManageSetting(fs, user);
        // 2. get setting data from fs, and update it.
        int wsaKey = fs.getInt("module_1_ws", 0);
        // Validation runs first, then the company-wide reset for funcEnabled 1 runs before the
        // chosen worksheet is set.
        int leaveIssueIssueType = fs.getInt("module_1_leaveManage_IT", 0);
        int leaveRecordIssueType = fs.getInt("module_1_leaveRecord_IT", 0);
        // 2.1 reset funcEnabled of all worksheets of the company.
        this.resetAllWSFuncEnabledByCompany(company.getCompanyKey(), 1);
        // The setting is applied only when worksheet and both issue types are positive; otherwise
        // the company's leave-manage issue type row is deleted.
        if (wsaKey > 0 && leaveIssueIssueType > 0 && leaveRecordIssueType > 0) {
            // 2.2 then set the wsa funcEnabled by the fs.
            this.updateWSFuncEnabled(company.getCompanyKey(), wsaKey, 1);
            // 2.3 replace leave_manage_issue_type
            this.deleteLeaveManageIssueTypeByCompany(company.getCompanyKey());
            this.insertLeaveManageIssueType(company.getCompanyKey(), wsaKey, leaveIssueIssueType, leaveRecordIssueType);

            // put the leave issue type and leave record issue type to last.
            WorkSheet workSheet = this.getWorkSheet(company, wsaKey);
            WorkSheetIssueType leaveIssueWorkSheetIssueType = this.getWorkSheetIssueType(workSheet, leaveIssueIssueType);
            // Both issue types move behind the last one with archived "N": if that sequence is 7,
            // the leave issue type gets 8 and the leave record type 9.
            int seqNo = workSheetDaoIF.getLastLeaveIssueTypeSeqOfArchived(company.getCompanyKey(), wsaKey, "N") + 1;
            workSheetDaoIF.enableLeaveIssueTypeToLast(leaveIssueWorkSheetIssueType, company.getCompanyKey(), wsaKey, seqNo);

            WorkSheetIssueType leaveRecordIssueWorkSheetIssueType = this.getWorkSheetIssueType(workSheet, leaveRecordIssueType);
            workSheetDaoIF.enableLeaveIssueTypeToLast(leaveRecordIssueWorkSheetIssueType, company.getCompanyKey(), wsaKey, seqNo + 1);
        } else {
            // 2.4 delete leaveManage issue type
            this.deleteLeaveManageIssueTypeByCompany(company.getCompanyKey());
        }
    }

    public void checkModuleLeaveManageSetting(FormSetting fs, User user) throws ValidationException {
        ValidationException ve = new ValidationException();
        CtuResourceBundle rb = user.getResourceBundle();
        // Checks run only when a worksheet is chosen; leave manage and leave record each need both
        // group and issue type, and the two issue types must differ. Messages are gathered and
        // thrown together.
        if (fs.getInt("module_1_ws", 0) > 0) {
            int leaveManageITG = fs.getInt("module_1_leaveManage_ITG", 0);
            int leaveRecordITG = fs.getInt("module_1_leaveRecord_ITG", 0);
            int leaveManageIT = fs.getInt("module_1_leaveManage_IT", 0);
            int leaveRecordIT = fs.getInt("module_1_leaveRecord_IT", 0);
            if (leaveManageITG == 0 || leaveManageIT == 0) {
                ve.addMessage(rb.getString("msg.error.leave_manage.issue_type.null"));
            }
            // leaveRecordITG || leaveRecordIT = 0
            if (leaveRecordITG == 0 || leaveRecordIT == 0) {
                ve.addMessage(rb.getString("msg.error.leave_record.issue_type.null"));
            }
            // leaveManageIT == leaveRecordIT
            if (leaveManageIT == leaveRecordIT && leaveManageIT > 0 && leaveManageIT > 0) {
                ve.addMessage(rb.getString("msg.error.leave_manage.leave_record.issue_type.same"));
            }
            if (ve.hasMessage()) {
                throw ve;
            }
        }
    }

    @Override
    public void insertLeaveManageIssueType(int companyKey, int wsaKey, int leaveIssueType, int leaveRecordIssueType) {
        workSheetDaoIF.insertLeaveManageIssueType(companyKey, wsaKey, leaveIssueType, leaveRecordIssueType);
    }

    @Override
    public List<LeaveManageIssueType> getAllLeaveManageIssueType(int companyKey) {
        return workSheetDaoIF.getAllLeaveManageIssueType(companyKey);
    }

    @Override
    public LeaveManageIssueType getLeaveManageIssueTypeByWsa(int companyKey, int wsaKey) {
        return workSheetDaoIF.getLeaveManageIssueTypeByWsa(companyKey, wsaKey);
    }

    @Override
    public void updateWSFuncEnabled(int companyKey, int wsaKey, int funcEnabled) {
        workSheetDaoIF.updateWSFuncEnabled(companyKey, wsaKey, funcEnabled);
    }

    @Override
    public void deleteLeaveManageIssueTypeByWsa(int companyKey, int wsaKey) {
        workSheetDaoIF.deleteLeaveManageIssueTypeByWsa(companyKey, wsaKey);
    }

    @Override
    public LeaveManageIssueType getLeaveManageIssueTypeByCompany(int companyKey) {
        return workSheetDaoIF.getLeaveManageIssueTypeByCompany(companyKey);
    }

    @Override
    public void resetAllWSFuncEnabledByCompany(int companyKey, int originFuncEnabled) {
        workSheetDaoIF.resetAllWSFuncEnabledByCompany(companyKey, originFuncEnabled);
    }

    @Override
    public void deleteLeaveManageIssueTypeByCompany(int companyKey) {
        workSheetDaoIF.deleteLeaveManageIssueTypeByCompany(companyKey);
    }

    @Override
    public List<WorkSheetGroup> getAllWorkSheetGroup(int companyKey) {
        return workSheetGroupDaoIF.findAllWorkSheetGroup(companyKey);
    }

    @Override
    public void saveWorkSheetGroup(WorkSheetGroup workSheetGroup) {
        workSheetGroupDaoIF.saveWorkSheetGroup(workSheetGroup);
    }

    @Override
    public boolean deleteWorkSheetGroup(WorkSheetGroup group) {
        int count = workSheetDaoIF.countWorkSheet(group.getCompanyKey(), group.getGroupKey());
        // A group that still holds worksheets is kept and false is returned.
        if (count > 0) {
            return false;
        }
        workSheetGroupDaoIF.deleteWorkSheetGroup(group);
        return true;
    }

    @Override
    public void moveWorkSheetToGroup(int workSheetObjKey, int groupKey) {
        workSheetDaoIF.moveWorkSheetToGroup(workSheetObjKey, groupKey);
    }

    @Override
    public void saveIcon(Company company, int workSheetObjKey, InputStream inputStream) throws IOException {
        final int TARGET_WIDTH = 100;
        final int TARGET_HEIGHT = 80;
        BufferedImage img = ImageIO.read(inputStream);

        int w = TARGET_WIDTH;
        int h = TARGET_HEIGHT;
        double scale = 1.0;

        // The image is scaled by its longer side to fit 100 by 80 with the aspect ratio kept:
        // 400x200 gives 100x50 and 160x320 gives 40x80, both at scale 0.25. A square image is
        // scaled by width, so 200x200 gives 100x100.
        if (img.getWidth() >= img.getHeight()) {
            h = img.getHeight() * TARGET_WIDTH / img.getWidth();
            scale = (double) TARGET_WIDTH / (double) img.getWidth();
        } else {
            w = img.getWidth() * TARGET_HEIGHT / img.getHeight();
            scale = (double) TARGET_HEIGHT / (double) img.getHeight();
        }

        AffineTransform t = AffineTransform.getScaleInstance(scale, scale);
        // TYPE_INT_RGB has no alpha channel, so transparent parts of the source end up over the
        // new image's initial black pixels.
        BufferedImage icon = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        icon.createGraphics().drawRenderedImage(img, t);
        // The thumbnail goes to icon_thumb.jpg in the worksheet's project directory, replacing any
        // earlier one; getWorkSheetIcon reads the same path.
        Path p = Paths.get(companyIF.getProjectDir(company, workSheetObjKey), "icon_thumb.jpg");
        ImageIO.write(icon, "jpg", p.toFile());
    }

    @Override
    public File getWorkSheetIcon(Company company, int workSheetObjKey) {
        // The File is returned whether or not the icon exists, so callers check existence
        // themselves.
        Path p = Paths.get(companyIF.getProjectDir(company, workSheetObjKey), "icon_thumb.jpg");
        return p.toFile();
    }
}
