/*
 * Declares the user data-access contract. It covers lookups of internal, vendor and customer
 * users, groups, briefs, and main-page and homepage settings. It also covers writes for accounts,
 * login tracking, group membership, push-notification tokens and signature-file hashes. Most
 * methods take companyKey first to scope the call to one company; some, such as setLastLogin,
 * loadUsersByGroupKey, loadSignatureFileLog and the device-token methods, identify rows by another
 * key alone. UserOQDao in this document overrides setLastLogin, setLastLoginError and
 * createSignatureFileLog with these same signatures.
 */
package com.fenmetia.tm.data.dao;

import com.fenmetia.framework.common.Literal;
import com.fenmetia.tm.data.Account;
import com.fenmetia.tm.data.CustomerUser;
import com.fenmetia.tm.data.PushNotificationToken;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.UserBrief;
import com.fenmetia.tm.data.UserGroup;
import com.fenmetia.tm.data.UserHomepageConf;
import com.fenmetia.tm.data.UserMainpageConf;
import com.fenmetia.tm.data.UserMiniBean;
import com.fenmetia.tm.data.VendorUser;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.json.JSONArray;

public interface UserDaoIF {
	
	public User loadUserByUserKey(int companyKey, int userKey);
	
	public List<User> findInternalUser(int companyKey, Literal literal);

	public VendorUser loadVendorUserByUserKey(int companyKey, int userKey);

	public List<VendorUser> findVendorUser(int companyKey, Literal literal);
	
	public CustomerUser loadCustomerUserByUserKey(int companyKey, int userKey);

	public List<CustomerUser> findCustomerUser(int companyKey, Literal literal);
	
	public User loadUserByUserID(int companyKey, String userID);

	public List<User> loadUsersByGroupKey(int groupKey);

	public List<User> loadUsersByClassLevel(int companyKey, int classLevel);

	/**
	 * Overload for several class levels at once; the int form above handles a single level.
	 */
	public List<User> loadUsersByClassLevel(int companyKey, Collection<Integer> classLevels);

	public List<User> loadUsersByOrgKey(int companyKey, int orgKey);

	public List<User> loadActiveUsersByOrgKeys(int companyKey, Collection<Integer> orgKeys);

	/**
	 * Takes the same inputs as loadActiveUsersByOrgKeys but returns only the Integer user keys,
	 * not full User objects.
	 */
	public List<Integer> loadActiveUserKeysByOrgKeys(int companyKey, Collection<Integer> orgKeys);

	public List<User> loadAllUsersByCompanyKey(int companyKey);

	public List<User> loadCompanyUsers(int companyKey, String extDirectedOrg);

	public List<User> loadCompanyInternalUsers(int companyKey);

	public List<User> loadCompanyExternalUsers(int companyKey);

	public List<User> loadDocAdminUsers(int companyKey);

	public List<User> loadUsersByGroupID(int companyKey, String groupID);

	public UserBrief loadUserBrief(int companyKey, int userKey);

	/**
	 * Overload keyed by the String userId instead of the numeric userKey.
	 */
	public UserBrief loadUserBrief(int companyKey, String userId);

	public List<UserBrief> loadUserBriefsByCompanyKey(int companyKey);

	public List<UserBrief> loadSupervisorUserBriefsByCompanyKey(int companyKey);

	/**
	 * Arguments are positional and mostly Strings, so two swapped fields still compile. Follow
	 * this exact order, which differs from updateUser: here userID comes after classLevel, there
	 * it comes before it. Here ext7 follows licenseType, while updateUser places it right after
	 * ext6.
	 */
	public void createUser(int companyKey, int operatorKey, int orgKey, int groupKey, int classLevel, String userID,
			String salt, String password, int status, String firstName, String lastName, int docClassLevel, String email,
			String title, String phone, String fax, String department, String mobile, String remark, String extDirectedOrg,
			String lastLogin, String address, String searchableDoc, String externalSd, String centralSd, String idpSd,
			String externalId, String issuer, String lastLoginError, String ext1, String ext2, String ext3, String ext4,
			String ext5, String ext6, int isSupervisor, int isOrgAdmin, int userType, int licenseType, String ext7,
			String ext8, String ext9, String ext10, String ext11, String ext12, String ext13, String ext14, String ext15);

	/**
	 * Vendor and customer creation share an identical parameter list, as do their two update
	 * methods below, and all four identify the user by userID.
	 */
	public void createVendorUser(int companyKey, int operatorKey, String userID, int orgKey, String password, String email,
			String firstName, String lastName, String phone, String fax, String mobile, int status);

	public void createCustomerUser(int companyKey, int operatorKey, String userID, int orgKey, String password, String email,
			String firstName, String lastName, String phone, String fax, String mobile, int status);

	public void updateUser(int companyKey, int operatorKey, int userKey, int orgKey, String userID, int classLevel,
			String password, int status, String firstName, String lastName, String email, String title, String phone,
			String fax, String department, String mobile, String remark, String extDirectedOrg, String address,
			String searchableDoc, String externalSd, String centralSd, String idpSd, String externalId, String issuer,
			String ext1, String ext2, String ext3, String ext4, String ext5, String ext6, String ext7, int isSupervisor,
			int isOrgAdmin, int userType, int licenseType, String ext8, String ext9, String ext10, String ext11,
			String ext12, String ext13, String ext14, String ext15);

	public void updateVendorUser(int companyKey, int operatorKey, String userID, int orgKey, String password, String email,
			String firstName, String lastName, String phone, String fax, String mobile, int status);

	public void updateCustomerUser(int companyKey, int operatorKey, String userID, int orgKey, String password, String email,
			String firstName, String lastName, String phone, String fax, String mobile, int status);

	public void updateUserFromDirectory(int companyKey, int userKey, String firstName, String lastName, String email,
			String phone, String fax, String mobile, String address, String groupID, String remark, String department,
			String searchableDoc, String externalSd, String centralSd, String idpSd, String externalId);

	/**
	 * Like createUser, takes a salt alongside the password; updateUser takes no salt.
	 */
	public void updateGuest(int companyKey, int operatorKey, int orgKey, String userID, int classLevel, String salt,
			String password, String firstName, String lastName, String mobile);

	/**
	 * The supervisor and org-admin flags are Strings here, whereas createUser and updateUser pass
	 * isSupervisor and isOrgAdmin as ints.
	 */
	public void changeSupervisorPrivilege(int companyKey, int operatorKey, int userKey, String isSupervisor, String isOrgAdmin);

	public void changeExtDirectedOrg(int companyKey, int userKey, String extDirectedOrg);

	public void changeEmail(int companyKey, int userKey, String email);

	public void changePassword(int companyKey, int userKey, String password);

	/**
	 * status is a String here but an int in createUser and updateUser; the same holds for
	 * licenseType in changeLicenseType.
	 */
	public void changeUserStatus(int companyKey, int userKey, String status);

	public void changeLicenseType(int companyKey, int userKey, String licenseType);

	public void setRecentProjObjKeys(int companyKey, int operatorKey, String projObjKeys);

	public void setRecentBpObjKeys(int companyKey, int operatorKey, String bpObjKeys);
	
	/**
	 * Keyed by userKey alone; in UserOQDao this also resets count_login_error to 0.
	 */
	public void setLastLogin(int userKey);

	/**
	 * errCount is the running failure total chosen by the caller; UserOQDao writes it as given.
	 */
	public void setLastLoginError(int userKey, int errCount); 

	public void setDefaultLoginGoto(int userKey, String defaultLoginGoto); 

	public void logLogin(int companyKey, int userKey, String remoteIP);
	
	public void changeUserType(int companyKey, int operatorKey, int userKey, int userType);

	public List<UserGroup> loadUserGroupByCompanyKey(int companyKey);

	public UserGroup loadUserGroupByGroupKey(int groupKey);

	public List<UserGroup> loadUserGroupsByUserKey(int companyKey, int userKey);

	/**
	 * groupKey arrives as a String here, while loadUserGroupByGroupKey and addUserToUserGroup take
	 * it as an int.
	 */
	public void createUserGroup(int companyKey, int operatorKey, String groupID, String groupKey, String remark,
			String managedBy);

	public void updateUserGroup(int companyKey, int operatorKey, String groupID, String groupKey, String remark,
			String managedBy);

	public void addUserToUserGroup(int companyKey, int groupKey, int userKey);

	/**
	 * Takes only the company and group keys and no user key, unlike addUserToUserGroup, which
	 * names one user.
	 */
	public void removeUsersFromUserGroup(int companyKey, int groupKey);

	public void authorizeTMUser(int companyKey, int operatorKey, String userID, String email, int licenseType, String title,
			int usingLDAP, String gmt);

	public void updateTMUser(int companyKey, int operatorKey, String firstName, String lastName, int orgKey, String userID, String email, int licenseType,
			String title);
	
	public void suspendUserAccount(int companyKey, int operatorKey);

	public void archiveUser(int companyKey, int operatorKey);

	public void changeUserOrg(int companyKey, int userKey, int orgKey, int seqNo);

	public void updateLoadWelcomePageFlag(int companyKey, int operatorKey, String welcomePageFlag);

	public int updateHistoryPasswords(int companyKey, int operatorKey, String newPassword, String pwdHistory);
	
	public int updateResetPassword(int companyKey, int operatorKey, String pwdHistory);

	public UserMainpageConf loadUserMainpageConf(int companyKey, int userKey);

	/**
	 * The ten-argument form takes six panel ints plus ext and returns nothing, unlike the
	 * two-argument overload below.
	 */
	public void createUserMainpageConf(int companyKey, int userKey, int layout, int panel1, int panel2, int panel3, int panel4, int panel5, int panel6, String ext);

	public void updateUserMainpageConf(int companyKey, int userKey, int layout, int panel1, int panel2, int panel3, int panel4, int panel5, int panel6, String ext);

	/** Stores the default main page settings for the user and returns them as stored. */
	public UserMainpageConf createUserMainpageConf(int companyKey, int userKey);

	/**
	 * Takes the whole settings object, with no separate companyKey or userKey.
	 */
	public void updateUserMainpageConf(UserMainpageConf conf);

	public List<Account> loadAccounts(int companyKey);
	
	public void updateTMUserAndLicenseType(int companyKey, int operatorKey, String firstName, String lastName, int orgKey, String userID, String email, int licenseType, String title, String department);
	
	/**
	 * The two howMany methods return int results; the remove and create methods that follow take
	 * the same company and user pair.
	 */
	public int howManyEDashboardAuthByUser(int companyKey, int userKey);
	
	public int howManyEDashboardAdminAuthByUser(int companyKey, int userKey);
	
	public void removeEDashboardAdminAuthByUser(int companyKey, int userKey);
	
	public void createEDashboardAdminAuthByUser(int companyKey, int userKey);
	
	/**
	 * Void form that takes ext1 directly, beside the two-argument overload that returns the stored
	 * row.
	 */
	public void createUserHomepageConf(int companyKey, int userKey, String ext1);

	/** Adds an empty layout row when the user has none and returns the stored row. */
	public UserHomepageConf createUserHomepageConf(int companyKey, int userKey);

	public UserHomepageConf loadUserHomepageConf(int companyKey, int userKey);

	public void updateUserHomepageConf(int companyKey, int userKey, String ext1);
	
	public List<UserMiniBean> getUserNameAndUserIdByCompanyKey(int companyKey);
	
	public List<UserMiniBean> getAdminUsers(int companyKey);

	/**
	 * Returns each node as a map of String to String; excludeArchived is passed through as a
	 * boolean filter flag.
	 */
	public List<Map<String, String>> getUserNodes(int companyKey, boolean excludeArchived);

	/**
	 * The WSTeam lookups add mySiteKey to companyKey, by user ID, user key, group name or group
	 * key.
	 */
	public User getUserByUserIDInWSTeam(int companyKey, String userID, int mySiteKey);

	public User getUserByUserKeyInWSTeam(int companyKey, int userKey, int mySiteKey);

	public List<Map<String, String>> getUserGroupInWSTeam(int companyKey, int mySiteKey);

	public UserGroup getUserGroupByGroupNameInWSTeam(int companyKey, String groupName, int mySiteKey);

	public UserGroup getUserGroupByGroupKeyInWSTeam(int companyKey, int groupKey, int mySiteKey);
	
	public List<User> findCompanyInternalUsers(int companyKey, String extDirectedOrg);
	
	public List<User> findCompanyExternalUsers(int companyKey, String extDirectedOrg);

	public List<PushNotificationToken> findAllPushNotificationTokensForUser(int userKey, String packageName);

	/**
	 * Returns Optional, so callers must handle an empty result; the one-argument overload looks up
	 * by deviceToken without any company or user.
	 */
	public Optional<PushNotificationToken> findPushNotificationToken(int companyKey, String userID, String deviceToken);

	public Optional<PushNotificationToken> findPushNotificationToken(String deviceToken);

	/**
	 * Save, response-count update and delete all return an int result; updateSendResponseCount is
	 * keyed by device token only.
	 */
	public int savePushNotificationToken(PushNotificationToken pushNotificationToken);

	public int updateSendResponseCount(String deviceToken, boolean mqSuccessFlag);

	public int deletePushNotificationToken(PushNotificationToken pushNotificationToken);

	/**
	 * selectUserKeySet is a Set, so a user key listed twice by the caller is passed once.
	 */
	public List<String> findAllUserEmails(int companyKey, Set<Integer> selectUserKeySet);

	public void deletePushNotificationByUserKey(int userKey);
	
	/**
	 * Create and delete take company, user and hash, but loadSignatureFileLog takes only userKey
	 * and returns a Set, so repeated hashes collapse; UserOQDao's create skips a triple that
	 * already exists.
	 */
	public void createSignatureFileLog(int companyKey, int userKey, String hashValue);
	
	public Set<String> loadSignatureFileLog(int userKey);
	
	public void deleteSignatureFileLog(int companyKey, int userKey, String hashValue);
	
	/**
	 * Returns an org.json JSONArray built from the given user keys.
	 */
	public JSONArray parseCounterSignUserMap(int companyKey, List<Integer> userKeys);
	
	public void updateUserModuleInfo(int companyKey, String userId, String moduleInfo);

	/**
	 * List overload that writes one moduleInfo value for several user IDs in a single call.
	 */
	public void updateUserModuleInfo(int companyKey, List<String> authorizedUserIDs, String moduleInfo);

	public void setUserLicenseAndModule(int companyKey, int userKey, String userId, String licenseAndModule);
	
	public void initPasswordLastChangedForLegacyUsers(int companyKey);
	
	public int loadUserOrgObjKey(int companyKey, int userKey);
	
	/**
	 * Checks whether the user is a company administrator.
	 * 
	 * @param companyKey
	 * @param userKey
	 * @return true if is admin, false otherwise
	 */
	public boolean isCompanyAdmin(int companyKey, int userKey);

}
