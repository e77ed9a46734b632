/*
 * Provides a Spring service for user-related work: contact storage, expanding a contact into names
 * or email addresses, syncing departments and users from an LDAP directory, one-time API security
 * tokens, online-user counts and supervisor lookup. Directory sync is the main flow: it loads
 * directory and stored data into lookup maps, rejects clashes, maps temporary org keys to stored
 * keys, upserts each org and its staff, then suspends leftover users. Most methods rely on user
 * lookups and cache expiry through calls such as getUserByUserKey, addUser and expire. After any
 * write to a contact or user, the matching cached entry is expired so later reads reload it.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.common.APISecurityToken;
import com.fenmetia.framework.common.APIUserInfo;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.TimestampedObjectCacheManager;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.servlet.VirtualSession;
import com.fenmetia.tm.app.Application;
import com.fenmetia.tm.data.BulletinPostBase;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Contact;
import com.fenmetia.tm.data.Department;
import com.fenmetia.tm.data.OrganizationAD;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.UserBrief;
import com.fenmetia.tm.data.UserGroup;
import com.fenmetia.tm.data.dao.ContactDaoIF;
import com.fenmetia.tm.data.dao.UserDaoIF;
import com.fenmetia.tm.db.GenKey;
import com.fenmetia.tm.server.ldap.LdapQuery;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Vector;

import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.stereotype.Service;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.support.TransactionCallbackWithoutResult;
import org.springframework.transaction.support.TransactionTemplate;

@Service
public class UserIFImpl extends TimestampedObjectCacheManager<String, User> implements UserIF {
	private static final Logger LOGGER = CtuUtil.getLogger(UserIFImpl.class);

    /**
     * Used only to look up and deregister HTTP sessions in closeUserSession.
     */
    @Autowired
    private Application _app;

    @Autowired
    private ContactDaoIF ContactDao;

 	@Autowired
    private UserDaoIF UserDao;

    @Autowired
    private GenKey genKey;

    @Autowired
    private OrganizationIF organizationIF;

    @Autowired
    private ResourceIF resourceIF;

    /**
     * Gives pushBackMostRecentBpObjKey its own programmatic transaction, so it can roll back
     * without throwing.
     */
    @Autowired
    private TransactionTemplate txTemplate;
    
    /**
     * Source of directory data for both the password check and syncWithDirectoryService.
     */
    @Autowired
 	private LdapQuery ldapQuery;

	/**
	 * Returns null instead of throwing when the DAO finds no row, and callers test for null.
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
	 * Works as delete-then-insert, not an in-place update. Any stored contact with the incoming
	 * key is removed and its cache entry expired, then the incoming contact is inserted. The
	 * returned key is the one produced by insertContact. Because the method is transactional, the
	 * delete and insert commit or roll back together.
	 */
	@Override
	@Transactional
    public int updateContact(Company co, User loginUser, FormSetting fs, Contact ifc)
    throws ValidationException, ServerException
    {
		Contact c = getContactByContactKey(ifc.getContactKey());
		if (c != null){
			ContactDao.deleteContact(c.getCompanyKey(), c.getContactKey());
			expire(c);
		}
		if (ifc.getGroupKeyList().size()==0)ifc.setGroupKeyList(new Vector<String>());
		int key = ContactDao.insertContact(ifc);
        expire(ifc);
        return key;
    }

    /**
     * With info_type 0 the result holds display names, and suspended users or groups get a
     * localized suffix. With 1 it holds email addresses of non-suspended users only. Any other
     * value adds nothing, so the list comes back empty. Entries are not deduplicated: a user
     * listed directly and also through a group shows up twice.
     */
    @Override
    public List<String> expandInfoFromContact(Contact contact, Company co, CtuResourceBundle rb, int info_type)
    throws ServerException {
    	// Suffix such as "(" + the localized status.S text + ")", appended to names of suspended
    	// users and groups.
    	String suspend = "(" +rb.getString("status.S")+")";
    	int userKey;
    	List contactUsersInfo = new ArrayList();
		Object o;
        // Raw addresses stored on the contact are included for both type 0 and type 1.
        for (Iterator iterator = contact.getEmailAddressList().iterator(); iterator.hasNext();) {
			o = iterator.next();
	    	if (info_type !=0 && info_type!=1) continue;
			contactUsersInfo.add(o);
	    }
		User tmUser;
		for (int i=0;i<contact.getUserKeyList().size();i++){
			// User keys are stored as strings; a non-numeric entry throws NumberFormatException
			// out of the method.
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
		
		for (int i=0;i < contact.getGroupKeyList().size();i++) {
			int groupKey = Integer.parseInt((String)contact.getGroupKeyList().get(i));			
			UserGroup userGroup = getUserGroupByGroupKey(groupKey);
			if (userGroup == null && isVirtualGroup(groupKey)) {
				userGroup = new UserGroup(groupKey, 0, getVirtualGroupID(groupKey), getVirtualGroupName(groupKey), "A", "");
			}
			// These two fixed keys get their group ID localized through the resource bundle.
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
					// For type 1 a group is expanded into the active emails of its non-suspended
					// members.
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
     * Does nothing when the contact is absent. Otherwise it deletes by company and contact key and
     * expires the cached entry.
     */
    @Override
    @Transactional
    public void deleteContact(int contactKey){
    	Contact c = getContactByContactKey(contactKey);
    	if (c == null) return;
    	ContactDao.deleteContact(c.getCompanyKey(),contactKey);
    	expire(c);    	
    }
    
	/**
	 * Checks the password against the directory under the user's ID, not against stored
	 * credentials.
	 */
	@Override
	public boolean checkLdapPassword(User user, String password) throws ValidationException {
		if (ldapQuery.checkLogin(user.getUserID(), password)){
			return true;
		}
		return false;
	}

	/**
	 * Upserts directory orgs and their staff, then suspends leftovers, and returns true unless an
	 * exception is thrown. On an external-company ID clash it throws before any write. Each org
	 * takes its key from the existing department with the same LDAP ID, or else a new generated
	 * key. Users are matched by user ID. LDAP-sourced staff that drop out of an org are suspended
	 * as deleted. Every non-LDAP user, except "demo", is suspended as moved. Rolled-up status is
	 * recalculated last.
	 */
	@Override
    @Transactional
	public boolean syncWithDirectoryService(Company co)
	throws ValidationException, ServerException
	{
		if (ldapQuery == null) {
			LOGGER.error("ldapQuery is null! Check ctu-tm-server-applicationContext.xml for its bean definition.");
			ValidationException ve = new ValidationException();
			ve.addMessage("connect to directory service failed!");
			throw ve;
		}

		List<OrganizationAD> orgsOnDirectory = ldapQuery.getOrganizationADsFromDirectory(co);
		List<Department> existedOrgBases = organizationIF.getOrgList(co.getCompanyKey());
		HashMap<String, Department> existedOrgs = convertOrganizationBasesFromList2HashMap(existedOrgBases);

		List<UserBrief> existedTMUsers = getUserBriefsByCompanyKey(co.getCompanyKey());
		HashMap<String, UserBrief> existedUserTable = new HashMap<String, UserBrief>();
		HashMap<String, List<UserBrief>> usersExistedOnlyInDBGroupedByOrgKey = new HashMap<String, List<UserBrief>>();
		// One pass fills both maps: every user keyed by user ID, and non-LDAP users grouped by org
		// key.
		convertUserListToHashMap(existedTMUsers, existedUserTable, usersExistedOnlyInDBGroupedByOrgKey);

		ValidationException ve = new ValidationException();
		//for external users: check user existence
		if (co.isExternalCompany()){
			checkUserExistenceForExternalUsers(ve, existedUserTable, orgsOnDirectory);
		}
		// Throwing here, before any update, leaves stored orgs and users untouched when an
		// external ID clashes.
		if (ve.hasMessages()){
			throw ve;
		}

		//to reuse existing orgKey
		HashMap<String, String> orgKeyTable = computeOrgKeyTable(existedOrgs, orgsOnDirectory);

		//start to sync with directory service
		User user_import;
		for (int i=0;i<orgsOnDirectory.size();i++) {
			OrganizationAD org = orgsOnDirectory.get(i);
			// Orgs with a key of zero or less are skipped here and in computeOrgKeyTable alike, so
			// every org processed below has an entry in orgKeyTable. Example: directory key 5
			// whose LDAP ID matches stored department 120 is rewritten to 120.
			if (org.getOrgBase().getOrganizationObjKey()<=0) continue;
			org.getOrgBase().setOrganizationObjKey(Integer.parseInt(orgKeyTable.get(""+org.getOrgBase().getOrganizationObjKey())));
			// Supervisors resolve through existedUserTable, which also holds users imported for
			// earlier orgs in this loop because of the put below.
			org.getOrgBase().setSupervisorObjKeys(getUserKeysFromUserADs(org.getSupervisors(), existedUserTable));
			org.getOrgBase().setExtSupervisorObjKeys(getUserKeysFromUserADs(org.getExtSupervisors(), existedUserTable));

			organizationIF.updateOrgBase(co.getCompanyKey(), org.getOrgBase());
			// The stored department replaces the directory's org base, so the staff query below
			// reads stored keys.
			org.setOrgBase(organizationIF.getDepartment(co.getCompanyKey(), org.getOrgBase().getOrganizationObjKey())); //important for insert parent_key
			// Loaded before the staff import. Each imported user is removed from it, leaving only
			// staff no longer listed in the directory.
			List<UserBrief> oldStaffs = organizationIF.getOrgStaff(org.getOrgBase().getCompanyKey(), org.getOrgBase().getOrganizationObjKey());
			for (int j=0;j<org.getStaffs().size();j++) {
				UserBrief b = (UserBrief)org.getStaffs().get(j);
				// The "demo" ID is skipped here and in the leftover loop below.
				if (b.getUserID().equals("demo"))continue;
				UserBrief existedUser = existedUserTable.get(b.getUserID());
				// An existing user keeps its own fromLdap flag; only newly created users are
				// marked as coming from LDAP.
				user_import = existedUser == null ? null : getUserByUserKey(co, existedUser.getUserKey());
				if (user_import == null){
					user_import = User.createNewUser(co);
					user_import.setFromLdap(true);
				}
				user_import.setUserID(b.getUserID());
				user_import.setUserName(b.getUserName());
				user_import.setFirstName(b.getFirstName());
				user_import.setLastName(b.getLastName());
				user_import.setEmail(b.getEmail());
				user_import.setOrgObjKey(b.getOrgKey()); // leaf org_obj_key
				user_import.setOrgName(organizationIF.getUserPathText(co.getCompanyKey(), b.getOrgKey(),""));
				addUser(co, user_import);
				// Keeps the table current for later orgs and supervisor lookups. The removal
				// relies on UserBrief equality matching the stored staff entry.
				existedUserTable.put(b.getUserID(), new UserBrief(user_import));
				oldStaffs.remove(new UserBrief(user_import));
			}
			for (UserBrief oldStaff : oldStaffs) {
				// Only LDAP-sourced staff are suspended here, flagged as deleted; manually created
				// staff stay active.
				if (!oldStaff.isFromLdap())continue;
				User u = getUserByUserKey(co, oldStaff.getUserKey());
				u.setMovedFlag(UserBrief.TYPE_DELETED);
				suspendUserAccount(u, true);
			}
		}
		
		// suspend the users that are not assigned to any organization anymore
		List<UserBrief> users;
		// This map holds every non-LDAP user loaded at the start, grouped by org key, and each of
		// them except "demo" is flagged as moved and suspended. In each group, only the first two
		// counted also get a clone re-added under their org key. Example: three such users in one
		// org means three suspensions and two clones.
		for (Entry<String, List<UserBrief>> userEntry : usersExistedOnlyInDBGroupedByOrgKey.entrySet()) {
			users = userEntry.getValue();
			int oldUserCount = 0;
			for (UserBrief b: users) {
				if (b.getUserID().equals("demo"))continue;
				LOGGER.debug("found staff existed only in database: "+ b.getUserID() +",orgObjKey = "+ b.getOrgKey());
				User u = getUserByUserKey(co, b.getUserKey());
				u.setMovedFlag(UserBrief.TYPE_MOVED);
            	suspendUserAccount(u, true);
            	oldUserCount = oldUserCount + 1;
            	if (oldUserCount <= 2) {
            		user_import = (User)u.clone();
            		user_import.setOrgObjKey(b.getOrgKey());
            		addUser(co, user_import);
            	}
			}
		}
		
		// Runs after all org and user changes so roll-ups see the final state.
		organizationIF.recalcRolledupStatus(co.getCompanyKey());
		// Set only on the passed Company object; this method does not save it.
		co.setArchiveDate(new Date());
		return true;
	}
	
	/**
	 * Returns false whenever the company needs no timesheet approval, whatever the user's role.
	 * Otherwise org supervisors, HR admins and super users may review.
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
	 * A later brief with the same user ID overwrites an earlier one in existedUserTable. Org keys
	 * become string keys. Example: two manual users in org 42 give "42" mapped to both.
	 */
	private void convertUserListToHashMap(List<UserBrief> existedTMUsers, HashMap<String, UserBrief> existedUserTable,
			HashMap<String, List<UserBrief>> usersExistedOnlyInDBGroupedByOrgKey) {
		for (UserBrief ub : existedTMUsers) {
			existedUserTable.put(ub.getUserID(), ub);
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
	 * Keyed by LDAP ID, so departments sharing an ID collapse to the last one; a null or empty
	 * list gives an empty map.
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
	 * Maps each directory processing key to a stored org key, both as strings. "0" maps to itself,
	 * so a zero key always resolves. A matching LDAP ID reuses the stored key; otherwise a new key
	 * is drawn from the "company_key" sequence.
	 */
	private HashMap<String, String> computeOrgKeyTable(
			HashMap<String, Department> existedOrgs,
			List<OrganizationAD> orgsOnDirectory) {
		String ldapID = "";
		int orgKeyonTM = -1;
		int orgKeyDuringProcess = -1;
		HashMap<String, String> orgKeyTable = new HashMap<String, String>();/// org key on TM, is associated to org key used during processing
		orgKeyTable.put("0", "0");
		for (OrganizationAD orgAD: orgsOnDirectory) {
			orgKeyDuringProcess= orgAD.getOrgBase().getOrganizationObjKey();
			ldapID= orgAD.getOrgBase().getLdapID();
			if (orgKeyDuringProcess<=0){
				continue;
			}
			if (existedOrgs.containsKey(ldapID)) {
				orgKeyonTM = existedOrgs.get(ldapID).getOrgObjKey();
			} else {
				orgKeyonTM = genKey.genKey("company_key");
			}
			orgKeyTable.put(""+orgKeyDuringProcess, ""+orgKeyonTM);
		}
		return orgKeyTable;
	}

	/**
	 * Collects the IDs of directory staff whose stored record is external into one message. An ID
	 * that appears in two orgs is listed twice. The trailing comma is trimmed, so "a,b," becomes
	 * "a,b".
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
			sb.deleteCharAt(sb.length()-1);
			ve.addMessageWithArgs("msg.validation.user_id_is_repeat", sb.toString());
		}
	}

	/**
	 * Users are looked up under u's company key. Each key string is parsed, and missing users are
	 * skipped. Each found user is flagged as suspended and then suspended through the two-argument
	 * overload. A null or empty list does nothing.
	 */
	@Override
	@Transactional
	public void suspendUserAccount(int companyKey, User u, List<String> suspendedUsers) 
		throws ServerException, ValidationException {
		User the_u = null;
		if (suspendedUsers != null && suspendedUsers.size() > 0) {
			for (int j=0; j < suspendedUsers.size(); j++) {
				the_u = getUserByUserKey(u.getCompanyKey(), Integer.parseInt((String)suspendedUsers.get(j)));
				if (the_u != null) {
					the_u.setMovedFlag(UserBrief.TYPE_SUSPENDED);
					suspendUserAccount(the_u, true);
				}
			}
		}
	}

	/**
	 * Loads the whole company map once, then returns briefs in input order. Non-numeric or unknown
	 * keys are skipped silently. Repeated keys give repeated entries, and a null collection gives
	 * an empty list.
	 */
	@Override
	public List<UserBrief> getUserBriefListByUserKeyList(int companyKey, Collection<String> userKeyList) 
		throws ServerException 
	{
		List result = new ArrayList<UserBrief>();
		if(userKeyList == null) return result;
		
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
	 * Keyed by user key as a string; archived entries, groups and user type 999 are left out.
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
	 * Acts only when both the user and the session are found; a ServerException during lookup
	 * counts as not found. The session is deregistered and its tracking objects removed before it
	 * is invalidated.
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
		if (user != null && session != null) {
			_app.removeUserSession(session);
			_vSession.removeSessionTrackingObjectInManagers(user, co.getDomainId(), session);
			session.invalidate();
		}
	}
	
	@Override
	public APIUserInfo getAPIUserInfo(String api_security_token) {
		return getAPIUserInfo(api_security_token, "NOWHERE");
	}

	@Override
	@Transactional
	public APIUserInfo getAPIUserInfo(String api_security_token, String clientIPAddr) {
		
//		To get user object from the encrypted security token, then delete the token from the database.
		APIUserInfo result = null;
		String tokenObjKey = "";
		
		if ( api_security_token == null || clientIPAddr == null ){
			return null;
		}
		
		try {
			
			result = APISecurityToken.getUserFromSecurityToken(api_security_token, clientIPAddr);
			if(result == null) return null;
			
			result.getUser().setPartial_client( true );
			tokenObjKey = result.getSecurityToken().getTokenKey() + "";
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
	 * A repeat is reported when a user already holds the ID under a key other than the form's user
	 * key, or when a group holds it. A missing key field defaults to -1. Example: new-user form,
	 * existing user key 17, so 17 differs from -1 and the ID counts as repeated. Editing that same
	 * user compares 17 with 17 and passes.
	 */
	@Override
	public boolean isRepeatdUserId(Company company, CtuResourceBundle rb,
			FormSetting fs, ValidationException ve, String userIDField, String userKeyField) throws ServerException {
    	
    	String userID = fs.getValue(userIDField);
    	int originalUserKey = fs.getInt(userKeyField,-1);
    	boolean isRepeated = false; 
    	
    	User user= getUserByUserID(company, userID);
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
		int result = 0;
		for(String userID : onlineUserIDs) {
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
		int result = 0;
		for(String userID : onlineUserIDs) {
			UserBrief ub = userIDM2UserBrief.get(userID);
			if(ub == null) continue;
			
			if(ub.isFloatingUser()) {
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
		// Runs in its own transaction. A null post is stored as -1. When the user already has
		// recent keys and the newest equals the new one, nothing is written. On a RuntimeException
		// the in-memory value is restored and only this transaction is marked for rollback. The
		// value restored is -1 if the list was empty.
		txTemplate.execute(new TransactionCallbackWithoutResult() {
			protected void doInTransactionWithoutResult(TransactionStatus ts) {
				int pkey = (post == null? -1 : post.getBpObjKey());
				int prevPostObjKey = -1;
				try {
					// update MostRecentBpObjKey on User object if needed
					if (user.getRecentBpObjKeyList().size() > 0) {
						prevPostObjKey = user.getMostRecentBpObjKey();
						if (pkey == prevPostObjKey) {
							return;
						}
					}
					user.setMostRecentBpObjKey(pkey);
					UserDao.setRecentBpObjKeys(companyKey, user.getUserKey(), user.getRecentBpObjKeys());
				}catch(RuntimeException ex) {
					user.setMostRecentBpObjKey(prevPostObjKey);
					ts.setRollbackOnly();
				}
			}
		});
	}

 	@Override
 	@Transactional
	public void updateLoadWelcomePageFlag(int companyKey, int userKey, boolean isLoadWelcomePage) {
 		// The cached user is expired only when the first statement reports at least one changed
 		// row.
 		int[] resCounts = UserDao.executeBatchStatements("update_load_welcome_page_flag", new EDFObject("companyKey", companyKey, "userKey", userKey, "isLoadWelcomePage", isLoadWelcomePage));
	 	if (resCounts[0] > 0)
 			expire(companyKey, userKey);
 	}

	@Override
	public List<User> getClosestSupervisors(Company co, Department dep, int userKey) {
		List<User> result = new ArrayList<User>();
		if(dep == null) return result;
		
		getSupervisors(co, dep, userKey, result);
		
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
	 * Internal supervisors are added before external ones. Tokens that fail to parse or look up
	 * are skipped silently, and userKey itself is never added.
	 */
	private void getSupervisors(Company co, Department dep, int userKey, List<User> result) {
		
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
}
