package com.fenmetia.tm.server;

import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.TimestampedObjectCacheManager;
import com.fenmetia.framework.common.VMCompanyNotExist;
import com.fenmetia.framework.common.VMUserInvalidPassword;
import com.fenmetia.framework.common.VMUserNotExistOrUnprivileged;
import com.fenmetia.framework.common.VMUserSuspendExpired;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.servlet.VirtualSession;
import com.fenmetia.tm.app.Application;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.ProjSubTeamBase;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.UserBrief;
import com.fenmetia.tm.data.UserCount;
import com.fenmetia.tm.data.UserGroup;
import com.fenmetia.tm.data.dao.UserDaoIF;
import java.sql.Timestamp;
import java.time.Duration;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class UserIFImpl extends TimestampedObjectCacheManager<String, User> implements UserIF {

    private static final Logger LOGGER = LoggerFactory.getLogger(UserIFImpl.class);

    @Autowired
    private Application _app;
    @Autowired
    private UserDaoIF UserDao;
    @Autowired
    private CompanyIF companyIF;

    @Override
    public void computeUserGroups(int companyKey, User user) {
        StringBuilder sb_group_ids = new StringBuilder();
        StringBuilder sb_group_keys = new StringBuilder();
        List<UserGroup> groups = getUserGroupsByUserKey(companyKey, user.getUserKey());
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

    @Override
    public HashMap<String, UserBrief> getUserIDM2UserBriefByCompanyKey(int companyKey) {
        HashMap<String, UserBrief> userIDm2b = new HashMap<>();
        List<UserBrief> ubList = getUserBriefsByCompanyKey(companyKey);
        for (UserBrief ub : ubList)
            userIDm2b.put(ub.getUserID(), ub);

        return userIDm2b;
    }

    @Override
    public List<UserBrief> getUserBriefsByCompanyKey(int companyKey) {
        List<UserBrief> ubList = UserDao.loadUserBriefsByCompanyKey(companyKey);
        Company company = companyIF.findCompany(companyKey);
        ubList.removeIf(ub -> ub.getUserType() == 999);
        UserBrief ub_for_internal_user = getVirtualGroupUserBrief(company, -99999);
        UserBrief ub_for_external_user = getVirtualGroupUserBrief(company, -88888);
        if (ub_for_internal_user != null)
            ubList.add(ub_for_internal_user);
        if (ub_for_external_user != null)
            ubList.add(ub_for_external_user);

        return ubList;
    }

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

    @Override
    public Map<Integer, UserBrief> getUserKeyM2UserBriefByCompany(int companyKey) {
        Map ret = new HashMap();
        for (UserBrief ub : getUserBriefsByCompanyKey(companyKey))
            ret.put(ub.getUserKey(), ub);

        return ret;
    }

    @Override
    public Map<String, UserBrief> getUserIdM2UserBriefByCompany(int companyKey, boolean forcesUserIdToLowerCase) {
        Map ret = new HashMap();
        for (UserBrief ub : getUserBriefsByCompanyKey(companyKey))
            ret.put(forcesUserIdToLowerCase? ub.getUserID().toLowerCase() : ub.getUserID(), ub);

        return ret;
    }

    @Override
    public void computeIdleTime(HashMap<String, UserBrief> userIDM2UserBrief, Company company, VirtualSession vs) {
        Calendar cal = GregorianCalendar.getInstance(company.getTimeZone());
        long currentTime = cal.getTimeInMillis();
        long MaxSessionIdleInterval = _app.getMaxSessionIdleInterval() * 1000L; // in milliseconds

        if (vs == null || userIDM2UserBrief == null || userIDM2UserBrief.isEmpty())
            return;
        
        for(Map.Entry<String, UserBrief> stringUserBriefEntry : userIDM2UserBrief.entrySet()) {

            HashMap<String, Long> idleTimes = new HashMap<>();
            UserBrief user = stringUserBriefEntry.getValue();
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
                    HttpSession session = _app.getUserSession(sessionID);
                        if (session == null) {
                        //the session had already invalidated
                        vs.removeUserSessionTrackingRecord(sessionID);
                    } else {
                        try {
                            long idleTime = currentTime - session.getLastAccessedTime();
                            long actualMaxSessionIdleInterval = MaxSessionIdleInterval == 0 ? session.getMaxInactiveInterval() * 1000L : MaxSessionIdleInterval; // in milliseconds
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
                user.setIdleTimes(idleTimes);
            }
        }
    }

    @Override
    public List<User> getUsersByCompany(Company company) throws ServerException {
        return getUsersByCompany(company, null) ;
    }
    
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

    @Override
    public UserCount countUsers(Company company) {
        return new UserCount().computeUserAccount(company, UserDao.loadAccounts(company.getCompanyKey()));
    }

    @Override
    @Transactional
    public synchronized void logLogin(int companyKey, int userKey, String ipAddress) {
            UserDao.setUserIP(companyKey, userKey, ipAddress);
    }

    public static class LoginResult {
        public User user;
        public Company company;
    }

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

        if (company == null || company.isObsolete()) {
            fs.put("errorCode", "10001");
            ve.addMessage(new VMCompanyNotExist("msg.validation.company_not_exist"));
            fs.markLabel("company_id");
            fs.markLabel("user_id");
            fs.markLabel("password");
            throw ve;
        }

        User user = validateUserInfo(fs, ve, company);
        LoginResult result = new LoginResult();

        result.user = user;
        result.company = company;
        return result;
    }

    private void validateUserEztwLicenseType(FormSetting fs, ValidationException ve, User user) throws ValidationException {
        String userLicenseType = user.getUserLicenseType();

        if(userLicenseType.isEmpty()) {
            ve.addMessage("user_id", "msg.access_violation");
            fs.markLabel("user_id");
            throw ve;
        }
    }

    @Override
    public User validateUserInfo(FormSetting fs, ValidationException ve, Company company) throws ValidationException, ServerException {
        boolean loginBySecurityToken = fs.containsKey("ReadOnlySecurityToken");
        String userID = fs.getValue("user_id");
        String password = fs.getValue("password");
        // validate user information
        User user = null;
        if(loginBySecurityToken) {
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
            user = getUserByUserID(company, userID);
        }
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

    protected void checkUserPassword(FormSetting fs, ValidationException ve, String password, User user, boolean useTMUserDB,
                                     int loginLockedTime) throws ValidationException {
        long  passwordLockDuration = loginLockedTime * 1000L;
        int errCount = user.getCountLoginError();
        // every third failed login locks the password for loginLockedTime seconds
        if (errCount > 0 && (errCount % 3 == 0)) {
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

        if (useTMUserDB) {
            if (!CtuUtil.checkPassword(password, user.getPassword())) {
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
        } else {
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
    private User validateAdminBy(Company company, FormSetting fs, ValidationException ve, int userKey, CtuResourceBundle rb)
            throws ServerException {
        String label;
        String errMsg;
        String adminByName = "admin_by_" + userKey;
        String adminById = fs.getValue(adminByName);
        if (adminById.equals("")) {
            return null;
        }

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

    private User validateAdminBy(Company company, FormSetting fs, ValidationException ve, int userKey) throws ServerException {
        String adminByName = "admin_by_" + userKey;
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

    private boolean userIsAdminByAdmin(User user, User admin) {
        int adminByKey = user.getAdminByKey();
        if (adminByKey == 0)
            return false;
        return adminByKey == admin.getUserKey();
    }

    @Override
    public boolean adminCanUpdateUser(User admin, User user) {
        if (admin.isAdmin())
            return true;
        if (admin.hasRole("hrbs_admin") && userIsAdminByAdmin(user, admin))
            return true;
        return false;
    }

    @Override
    public void examineActiveUserLimitation(Company company, int newNamedUserCount, ValidationException ve) {
        if(!computeActiveUserLimitation(company, newNamedUserCount)) {
            String msg = "msg.license_violate_active_user_limit";
            ve.addMessage(msg);
        }
    }
    
    @Override
    public int getAddedActiveUserNumber(Company company)
    {
        int addedActiveUsers = 0;
        UserCount uc = countUsers(company);
        addedActiveUsers = uc.getActiveUserCount() + uc.getActiveGuestCount();
        return addedActiveUsers;
    }

    @Override
    public long getChosenActiveUserNumber(List constrainList,
                                          Map checkedPersons) {
        long chosenActiveUsers = 0;
        if (checkedPersons != null) {
            for (Object o : checkedPersons.keySet()) {
                Integer key = (Integer) o;
                Boolean isCheck = (Boolean) checkedPersons.get(key);
                boolean isAdded = constrainList.contains(key);
                if (isCheck && !isAdded) {
                    chosenActiveUsers++;
                }
            }
        }
        return chosenActiveUsers;
    }
}
