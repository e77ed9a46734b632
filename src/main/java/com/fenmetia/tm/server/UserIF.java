/*
 * Declares the server-side contract for user operations, which the implementing class must provide
 * as a whole. It covers caching of User objects, lookups that return full User objects or lighter
 * UserBrief and UserMiniBean views, and account changes driven by FormSetting input. It also
 * declares password handling, groups, contacts, license-count checks, online-session counts, work
 * handover, push-notification tokens and signature files. Many methods take a Company or an int
 * company key first, so most lookups are scoped to one company. Write operations commonly take an
 * operator User alongside the target, and several declare ValidationException for bad input and
 * ServerException for server-side failure.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.common.APIUserInfo;
import com.fenmetia.framework.common.CacheManager;
import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.servlet.VirtualSession;
import com.fenmetia.tm.data.Alarm;
import com.fenmetia.tm.data.BulletinPostBase;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Contact;
import com.fenmetia.tm.data.CustomerUser;
import com.fenmetia.tm.data.Department;
import com.fenmetia.tm.data.DocServer;
import com.fenmetia.tm.data.HandoverItem;
import com.fenmetia.tm.data.ProjMember;
import com.fenmetia.tm.data.ProjSubTeamBase;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.PushNotificationToken;
import com.fenmetia.tm.data.SecurityToken;
import com.fenmetia.tm.data.SimpleUser;
import com.fenmetia.tm.data.ToDo;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.UserBia;
import com.fenmetia.tm.data.UserBrief;
import com.fenmetia.tm.data.UserCount;
import com.fenmetia.tm.data.UserGroup;
import com.fenmetia.tm.data.UserHomepageConf;
import com.fenmetia.tm.data.UserMainpageConf;
import com.fenmetia.tm.data.UserMiniBean;
import com.fenmetia.tm.data.VendorUser;
import com.fenmetia.tm.server.file.UploadedFile;

import jakarta.mail.MessagingException;

import java.io.File;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.json.JSONArray;
import org.webmacro.servlet.WebContext;

/**
 * Extending CacheManager with String keys and User values makes every implementation also a
 * generic user cache, in addition to the typed cache methods declared below.
 */
public interface UserIF extends IFServer, CacheManager<String, User> {

    void registerUserIFListener(UserIFListener listener);

    /**
     * Cache entries are addressed by company key plus user key, and one getCachedUser overload
     * takes a String user ID instead, so an entry must be reachable either way.
     */
    void cacheUser(int companyKey, int userKey, User user);

    User getCachedUser(int companyKey, int userKey);

    User getCachedUser(int companyKey, String userId);

    /**
     * Removal works at three scopes: one user, every user of one company, or the whole cache.
     */
    void removeCachedUser(int companyKey, int userKey);

    void removeAllCachedUser();

    void removeCachedCompanyUsers(int companyKey);

    /**
     * Unlike getCachedUser, this lookup declares ServerException, so callers must handle a checked
     * failure.
     */
    User getUser(int companyKey, String userId) throws ServerException;

    User getUserByUserKey(Company company, int userKey) throws ServerException;

    List<User> findInternalUser(Company company, String keyword) throws ServerException;

    VendorUser getVendorUserByUserKey(Company company, int userKey) throws ServerException;

    List<VendorUser> findVendorUser(Company company, String keyword) throws ServerException;

    CustomerUser getCustomerUserByUserKey(Company company, int userKey) throws ServerException;

    /**
     * Unlike the internal and vendor search methods, this customer search declares no checked
     * exception.
     */
    List<CustomerUser> findCustomerUser(Company company, String keyword);

    /**
     * These three virtual-group queries take only a user key with no company, while
     * getVirtualGroupUser needs a company key and getVirtualGroupUserBrief a Company.
     */
    boolean isVirtualGroup(int userKey);

    String getVirtualGroupName(int userKey);

    String getVirtualGroupID(int userKey);

    User getVirtualGroupUser(int companyKey, int userKey);

    UserBrief getVirtualGroupUserBrief(Company company, int userKey);

    User getUserByUserID(Company company, String userId) throws ServerException;

    /**
     * Maps a String user ID to its int key within one company and declares no checked exception.
     */
    int transferIdToKey(Company company, String userId);

    /**
     * Both compute methods return nothing, so any result reaches the caller through the User
     * passed in or through state held elsewhere.
     */
    void computeSupervisorsAndSubordinates(Company company, User user) throws ServerException;

    void computeUserGroups(int companyKey, User user);

    UserBrief getUserBrief(int companyKey, int userKey);

    UserBrief getUserBrief(int companyKey, String userId);

    /**
     * The map-returning variants differ in key type: String user IDs give a HashMap or Map keyed
     * by String, and user keys give a Map keyed by Integer.
     */
    HashMap<String, UserBrief> getUserIDM2UserBriefByCompanyKey(int companyKey);

    List<UserBrief> getUserBriefsByCompanyKey(int companyKey);

    List<UserBrief> getActiveUserBriefsByCompany(Company company);

    List<UserBrief> getSupervisorUserBriefsByCompanyKey(int companyKey) throws ServerException;

    Map<Integer, UserBrief> getUserKeyM2UserBriefByCompany(int companyKey);

    /**
     * The activeOnly flag lets one method serve both the full and the active-only ID-to-brief map.
     */
    Map<String, UserBrief> getUserIdM2UserBriefByCompany(int companyKey, boolean activeOnly);

    /**
     * Returns nothing and receives the brief map together with the session, so its work is applied
     * to the entries of the map passed in.
     */
    void computeIdleTime(HashMap<String, UserBrief> userBriefMap, Company company, VirtualSession session);

    List<User> getUsersByCompany(Company company) throws ServerException;

    List<User> getUsersByCompany(Company company, List<String> userIds) throws ServerException;

    List<User> getActiveUsers(int companyKey);

    List<User> getDocAdminUsers(int companyKey);

    /**
     * Takes an existing brief list along with the company key and returns a separate List, rather
     * than loading briefs itself.
     */
    List<UserBrief> getNotArchivedUserBriefsByCompanyKey(int companyKey, List<UserBrief> userBriefs);

    UserCount countUsers(Company company);

    void logLogin(int companyKey, int userKey, String remoteAddr);

    String determineLoginGoto(User user, String gotoUrl, boolean mobile);

    /**
     * The return type is nested in UserIFImpl, so this interface cannot be compiled without that
     * implementing class.
     */
    UserIFImpl.LoginResult loginUser(String sessionId, FormSetting form) throws ValidationException, ServerException;

    /**
     * Receives a ValidationException as an argument as well as declaring it.
     * examineActiveUserLimitation and isRepeatdUserId do the same, so one exception object can be
     * passed through several checks.
     */
    User validateUserInfo(FormSetting form, ValidationException validationException, Company company)
            throws ValidationException, ServerException;

    boolean adminCanUpdateUser(User admin, User user);

    void examineActiveUserLimitation(Company company, int count, ValidationException validationException);

    int getAddedActiveUserNumber(Company company);

    /**
     * Uses a raw List and Map and returns long, while getAddedActiveUserNumber returns int.
     */
    long getChosenActiveUserNumber(List users, Map settings);

    void validateUserData(User operator, Company company, int userKey, FormSetting form, List<UserBrief> userBriefs)
            throws ValidationException, ServerException;

    boolean isActivetedAccount(UserBrief userBrief);

    /**
     * Needs both the target User and its int key, plus a wildcard-typed FormSetting.
     */
    void openAccountByRM(User operator, Company company, User user, int userKey, FormSetting<?> form)
            throws ValidationException, ServerException;

    /**
     * Declares no checked exception, unlike createGuest and createApiUser, which share the
     * operator-company-form pattern.
     */
    void createUser(User operator, Company company, int userType, FormSetting form, List<UserBrief> userBriefs);

    List<SecurityToken> getSecurityToken(int companyKey);

    APIUserInfo getUserInfoBySecurityToken(int companyKey, int userKey);

    /**
     * Returns an int, unlike createUser and createGuest, which return nothing.
     */
    int createApiUser(User operator, Company company, FormSetting form) throws ValidationException, ServerException;

    void suspendApiUser(User operator, Company company, User apiUser, int userKey);

    void createGuest(User operator, Company company, FormSetting form, List<UserBrief> userBriefs) throws ServerException;

    void updateMyAccount(Company company, User user, FormSetting form) throws ValidationException, ServerException;

    void updateUser(User operator, Company company, User user, FormSetting form, boolean byAdmin)
            throws ValidationException, ServerException;

    void batchCheckUser(User operator, Company company, List<User> users, FormSetting form, boolean byAdmin)
            throws ValidationException, ServerException;

    /**
     * Each limit check takes a Company and an int count and answers with a boolean. Callers pass
     * the count they intend to reach, and the method reports whether it exceeds the limit.
     */
    boolean isOverLicenseEpmNuLimit(Company company, int count);

    boolean isOverLicenseEpmCuLimit(Company company, int count);

    boolean isOverNuLimitOfEpm(Company company, int count);

    boolean isOverNuLimitOfEWorksheet(Company company, int count);

    boolean isOverNuLimitOfEzDoc(Company company, int count);

    boolean isOverNuLimitOfEKban(Company company, int count);

    boolean isOverNuLimitOfDocEx(Company company, int count);

    boolean isOverNuLimitOfEzClock(Company company, int count);

    boolean isOverNuLimitOfMeeting(Company company, int count);

    void batchUpdateUser(User operator, Company company, List<User> users, FormSetting form, boolean byAdmin)
            throws ServerException;

    /**
     * Takes both the old and the new type as ints, so the caller supplies the current type rather
     * than the method reading it.
     */
    void doChangUserType(Company company, int userKey, int oldType, int newType) throws ServerException;

    void changeEmail(User user, String email);

    void changeFromLdapToSystem(User operator, Company company, int userKey, FormSetting form) throws ValidationException, ServerException;

    void changeExtDirectedOrg(Company company, int userKey, String orgId) throws ServerException;

    void changePassword(User operator, Company company, int userKey, FormSetting form) throws ValidationException, ServerException;

    /**
     * These password methods report their outcome as a boolean instead of throwing. The one
     * exception is getHistoryPasswords, which returns the stored list.
     */
    boolean checkIfValidOldPassword(User user, String oldPassword);

    boolean changeUserPassword(Company company, User user, String password);

    boolean resetHistoryPassword(Company company, User user, String oldPassword, String newPassword);

    boolean setResetPasswd(Company company, User user, String password);

    List<String> getHistoryPasswords(Company company, User user);

    /**
     * The sendMail flag chooses whether mail is sent, which is why MessagingException from
     * jakarta.mail is declared alongside the framework exceptions.
     */
    void troubleShooting4ForgettingPassword(Company company, User user, boolean sendMail)
            throws ValidationException, ServerException, MessagingException;

    void saveBeforeLogout(User user, Company company, Project project);

    void setQuickAccessProjects(Company company, User user, int projectKey, String projectIds);

    void setUserQuickAccessProjects(Company company, User user);

    List<UserGroup> getUserGroups(Company company) throws ServerException;

    UserGroup getUserGroupByGroupKey(int groupKey);

    /**
     * Among the group lookups, only the ones taking a company key or Company declare
     * ServerException. The by-group-key and by-group-ID variants do not.
     */
    List<UserGroup> getUserGroupsByUserKey(int companyKey, int userKey) throws ServerException;

    List<ProjSubTeamBase> getProjSubTeamsByUserKey(int userKey);

    List<User> getUsersByGroupKey(Company company, int groupKey) throws ServerException;

    List<User> getUsersByClassLevel(int companyKey, int classLevel) throws ServerException;

    List<User> getUsersByClassLevel(int companyKey, Collection<Integer> classLevels) throws ServerException;

    /**
     * The org-object loaders come in three forms: all users of one key, active users of several
     * keys, or only the active users' int keys.
     */
    List<User> loadUsersByOrgObjKey(int companyKey, int orgObjKey) throws ServerException;

    List<User> loadActiveUsersByOrgObjKeys(int companyKey, Collection<Integer> orgObjKeys) throws ServerException;

    List<Integer> loadActiveUserKeysByOrgObjKeys(int companyKey, Collection<Integer> orgObjKeys) throws ServerException;

    List<User> getUsersByGroupID(int companyKey, String groupId);

    /**
     * Both group writers return an int. The update variant also receives the existing UserGroup
     * being changed.
     */
    int createUserGroup(Company company, User user, FormSetting form) throws ValidationException, ServerException;

    int updateUserGroup(Company company, User user, FormSetting form, UserGroup userGroup)
            throws ValidationException, ServerException;

    /**
     * The contactType int distinguishes kinds of contact created through the same form-based path.
     */
    int createContact(Company company, User user, FormSetting form, int contactType)
            throws ValidationException, ServerException;

    List<Contact> getUserContactList(Company company, boolean includeShared, User user);

    Contact getContactByContactKey(int contactKey);

    int updateContact(Company company, User user, FormSetting form, Contact contact)
            throws ValidationException, ServerException;

    /**
     * Needs a resource bundle, so the returned strings depend on the bundle's locale texts.
     */
    List<String> expandInfoFromContact(Contact contact, Company company, CtuResourceBundle bundle, int userKey)
            throws ServerException;

    void deleteContact(int contactKey);

    /**
     * Declares only ValidationException, so a rejected password can surface as an exception as
     * well as a false result.
     */
    boolean checkLdapPassword(User user, String password) throws ValidationException;

    boolean syncWithDirectoryService(Company company) throws ValidationException, ServerException;

    boolean checkUserCanReviewTimesheetAudits(Company company, User user);

    /**
     * Takes user keys as Strings, as does getUserBriefListByUserKeyList, whereas most other
     * methods take int keys.
     */
    void suspendUserAccount(int companyKey, User operator, List<String> userKeys) throws ServerException, ValidationException;

    List<UserBrief> getUserBriefListByUserKeyList(int companyKey, Collection<String> userKeys) throws ServerException;

    HashMap<String, UserBrief> getAllUserBriefHashMap(Company company);

    void closeUserSession(VirtualSession session, Company company, String userId, String sessionId);

    /**
     * Token lookups can go by token alone or by user ID plus token. gen1TimeSecurityToken produces
     * a String token from a user ID and a company ID.
     */
    APIUserInfo getAPIUserInfo(String token);

    APIUserInfo getAPIUserInfo(String userId, String token);

    String gen1TimeSecurityToken(String userId, String companyId);

    /**
     * Gets both the new and the old user ID, so an unchanged ID can be told apart from a clash
     * with another user.
     */
    boolean isRepeatdUserId(Company company, CtuResourceBundle bundle, FormSetting form, ValidationException validationException, String userId, String oldUserId) throws ServerException;

    /**
     * These three counters share one parameter list: the company, the current session IDs and a
     * brief map keyed by user ID.
     */
    int getNamedOnlineCount(Company company, Vector<String> sessionIds, HashMap<String, UserBrief> userBriefMap);

    int getFloatingOnlineSessionCount(Company company, Vector<String> sessionIds, HashMap<String, UserBrief> userBriefMap);

    int getFloatingOnlineCount(Company company, Vector<String> sessionIds, HashMap<String, UserBrief> userBriefMap);

    List<User> loadDocAdmins(Company company);

    void pushBackMostRecentBpObjKey(User user, int bpObjKey, BulletinPostBase bulletinPost);

    void updateLoadWelcomePageFlag(int companyKey, int userKey, boolean loadWelcomePage) throws ServerException;

    List<User> getClosestSupervisors(Company company, Department department, int userKey);

    /**
     * Works alongside getUserMainpageConf. The tryLoadOld variant reads a configuration in an
     * older form for the same company key and user key.
     */
    UserMainpageConf tryLoadOldUserMainpageConf(int companyKey, int userKey);

    UserMainpageConf getUserMainpageConf(int companyKey, int userKey);

    /**
     * Stores seven int settings plus one layout string for a single user.
     */
    void updateUserMainpageConf(int companyKey, int userKey, int setting1, int setting2, int setting3, int setting4, int setting5,
            int setting6, int setting7, String layout);

    /**
     * Each overload pair builds its map either from a collection the caller already has or by
     * loading the company's briefs from its key.
     */
    Map<String, UserBrief> getUserBriefMapByUserID(Collection<UserBrief> userBriefs);

    Map<String, UserBrief> getUserBriefMapByUserID(int companyKey);

    Map<Integer, UserBrief> getUserBriefMapByUserKey(Collection<UserBrief> userBriefs);

    Map<Integer, UserBrief> getUserBriefMapByUserKey(int companyKey);

    String getUserDisplayName(String userId, String userName);

    String getUserDisplayName(CtuResourceBundle bundle, UserBrief userBrief);

    String getUserDisplayName(CtuResourceBundle bundle, ProjMember projMember);

    /**
     * Takes several IDs in one String and resolves them through the supplied map, so names come
     * only from entries present in that map.
     */
    String getMultipleUserDisplayName(CtuResourceBundle bundle, String userIds, Map<String, UserBrief> userBriefMap);

    /**
     * Filters by three optional date ranges, on start, end and creation, each given as a from and
     * to CtuDate pair.
     */
    List<HandoverItem> findWorkItemByUser(Company company, int userKey, int projObjKey, String itemType, CtuDate startFrom, CtuDate startTo,
            CtuDate endFrom, CtuDate endTo, CtuDate createFrom, CtuDate createTo) throws ServerException;

    List<ToDo> findWorkflowToDoListByUserKeyAndProjObjKey(Company company, User user, String projObjKeys, CtuDate fromDate, CtuDate toDate)
            throws ServerException;

    List<ToDo> getToDoList(User user, Company company, String type, CtuDate fromDate, CtuDate toDate);

    /**
     * Takes the item type as an int and the items as a raw List, whereas findWorkItemByUser takes
     * the type as a String.
     */
    List<HandoverItem> convertToWorkItemTypeList(Company company, int itemType, User user, List items) throws ServerException;

    /**
     * Items arrive grouped in a map keyed by Integer. SQLException is declared directly, so
     * database errors are not always wrapped in ServerException.
     */
    void handoverOwner(User operator, Company company, int fromUserKey, int toUserKey, Map<Integer, List<HandoverItem>> handoverItems) throws ServerException, SQLException;

    Alarm computeAlarm(Company company, User user);

    List<UserBrief> removeDuplicateUserBrief(List<UserBrief> userBriefs);

    DocServer getDownloadDefaultDocServer(Company company, User user, WebContext context, VirtualSession session) throws ServerException;

    boolean doSetDefaultDocServer(Company company, String docServerId);

    String generateUserChangeLog(Company company, CtuResourceBundle bundle, SimpleUser user, UserBia userBia)
            throws ServerException;

    /**
     * The batch form returns one log String per user, keyed by the SimpleUser object itself.
     */
    Map<SimpleUser, String> generateBatchUserChangeLog(Company company, CtuResourceBundle bundle, List<? extends SimpleUser> users,
            UserBia userBia) throws ServerException;

    void createUserFulltextSearchIndex(Company company, int userKey) throws ServerException;


    boolean isDashboardAdmin(User user);

    boolean canUseDashboard(Company company, User user);

    void syncDashboardAdminAuth(Company company, User user);


    /**
     * Produces a generated password of the requested length.
     */
    String generateRulePassword(int length);

    String getUserNameByUserKey(Company company, int userKey) throws ServerException;

    UserHomepageConf getUserHomepageConf(int companyKey, int userKey);

    void updateUserHomepageConf(int companyKey, int userKey, String conf);

    List<UserMiniBean> getUserNameAndUserIdByCompanyKey(int companyKey);

    List<UserMiniBean> getAdminUsers(int companyKey);

    Comparator<UserBrief> getDefaultUserComparator();

    /**
     * These lookups add a team key to the usual company scope. The group query returns plain
     * String maps rather than UserGroup objects.
     */
    User getUserByUserIDInWSTeam(int companyKey, String userId, int wsTeamKey);

    User getUserByUserKeyInWSTeam(int companyKey, int userKey, int wsTeamKey);

    List<Map<String, String>> getUserGroupInWSTeam(int companyKey, int wsTeamKey);

    UserGroup getUserGroupByGroupNameInWSTeam(int companyKey, String groupName, int wsTeamKey);

    UserGroup getUserGroupByGroupKeyInWSTeam(int companyKey, int groupKey, int wsTeamKey);

    List<User> findCompanyInternalUsers(int companyKey, String keyword);

    List<User> findCompanyExternalUsers(int companyKey, String keyword);


    List<PushNotificationToken> findAllPushNotificationTokensForUser(int companyKey, String userId);

    void savePushNotificationToken(PushNotificationToken token);

    /**
     * Identifies the record by its token String alone and records whether one send succeeded.
     */
    void updateSendResponseCount(String token, boolean success);

    void deletePushNotificationToken(PushNotificationToken token);

    /**
     * Collects addresses for a set of user keys, so duplicate keys cannot be passed.
     */
    List<String> findAllUserEmails(int companyKey, Set<Integer> userKeys);

    /**
     * Each signature slot is addressed by company, user key and signature type. The two setters
     * accept either an UploadedFile or a File with an explicit file name.
     */
    String getUmSignatureFile(Company company, int userKey, int signatureType);

    void deletePreviousUmSignatureFile(Company company, int userKey, int signatureType);

    void setUmSignatureFile(Company company, int userKey, int signatureType, UploadedFile uploadedFile);

    void setUmSignatureFile(Company company, int userKey, int signatureType, File file, String fileName);

    void deletePushNotificationByUserKey(int userKey);

    /**
     * File-log entries are created and deleted by company key, user key and file name.
     */
    void createSignatureFileLog(int companyKey, int userKey, String fileName);

    void deleteSignatureFileLog(int companyKey, int userKey, String fileName);


    /**
     * Returns an org.json JSONArray built from a list of user keys.
     */
    JSONArray parseCounterSignUserJson(int companyKey, List<Integer> userKeys);

    void resetUserLicenseAndModule(int companyKey, int userKey);

    /**
     * Returns a String array derived from a user type and the company.
     */
    String[] genUserModuleSetting(int userType, Company company);

    void initPasswordLastChangedForLegacyUsers(int companyKey);
}
