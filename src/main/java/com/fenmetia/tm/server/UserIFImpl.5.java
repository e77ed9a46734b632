/*
 * Manages a company's user accounts. It changes passwords, email, user type and directory origin,
 * recovers forgotten passwords by mail, and reads user groups, users and contacts. Each write goes
 * through one of the DAO fields and is usually followed by a logDao entry. Where the stored user
 * changed, removeCachedUser is called so the inherited timestamped cache, keyed by String and
 * holding User values, does not keep serving the old record. Passwords are stored and compared as
 * CtuUtil.encryptName ciphers, with two history slots beside the current one. Two virtual groups
 * with keys -99999 and -88888 are appended to group lists and resolved back to all internal or all
 * external users on lookup.
 */
package com.fenmetia.tm.server;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.TimestampedObjectCacheManager;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.license.LicenseKey;
import com.fenmetia.framework.servlet.FormField;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Contact;
import com.fenmetia.tm.data.ProjSubTeamBase;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.UserGroup;
import com.fenmetia.tm.data.dao.ContactDaoIF;
import com.fenmetia.tm.data.dao.LogDaoIF;
import com.fenmetia.tm.data.dao.ProjSubTeamDaoIF;
import com.fenmetia.tm.data.dao.UserDaoIF;

import jakarta.mail.MessagingException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.passay.data.EnglishCharacterData;
import org.passay.generate.PasswordGenerator;
import org.passay.rule.CharacterRule;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.aspectj.ConfigurableObject;
import org.springframework.dao.IncorrectResultSizeDataAccessException;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Spring service bean whose collaborators are injected into the fields below; it also serves as
 * the cache manager for User objects through its superclass.
 */
@Service
public class UserIFImpl extends TimestampedObjectCacheManager<String, User> implements UserIF, ConfigurableObject
{
    /**
     * Persists new contacts and lists a user's or the system's contacts.
     */
    @Autowired
    private ContactDaoIF ContactDao;

    @Autowired
    private LogDaoIF logDao;

    /**
     * Used only by getProjSubTeamsByUserKey.
     */
    @Autowired
    private ProjSubTeamDaoIF ProjSubTeamDao;

    @Autowired
    private UserDaoIF UserDao;
    
    /**
     * Supplies the license key that the active-user limit checks inspect.
     */
    @Autowired
    private LicenseIF licenseIF;
    
    /**
     * Reloads a user's quick-access projects after they are written, so the in-memory User matches
     * the database.
     */
    @Autowired
    private ProjectIF projectIF;

    @Transactional
    public void doChangUserType(Company company, int userKey, int oldUserTypeKey, int newUserTypeKey) throws ServerException
    {
        // Equal keys skip the DAO write entirely; for example, changing type 2 to type 2 does
        // nothing. oldUserTypeKey is used only for this comparison.
        if(oldUserTypeKey == newUserTypeKey)
            return; 
        UserDao.changeUserType(company.getCompanyKey(), userKey, newUserTypeKey);
    }

    @Transactional
    public void changeEmail(User loginUser, String email)
    {
        UserDao.changeEmail(loginUser.getCompanyKey(), loginUser.getUserKey(), email);
        logDao.log(loginUser.getCompanyKey(), loginUser.getUserKey(), "changed email to " + email);
    }
    
    /*
     * change from ldap to system
     */
    @Transactional
    public void changeFromLdapToSystem(User adminUser, Company company, int userKey, FormSetting fs)
    throws ValidationException, ServerException
    {        
        // The plain password from the "password" field is enciphered before it reaches the DAO and
        // is never stored as typed.
        String newPassword = fs.getFields("password").getValue();
        UserDao.changeFromLdapToSystem(company.getCompanyKey(), userKey, CtuUtil.encryptName(newPassword));
        // Evicted right after the DAO write so the next lookup reloads the user in its new
        // system-account state.
        removeCachedUser(company.getCompanyKey(), userKey);
        // add user history in last fields of FormSetting
        FormField hisOldPasswdField = fs.getFields("hisOldPasswd");
        FormField hisOldPasswd1Field = fs.getFields("hisOldPasswd1");

        // Both history fields come from the same form and are enciphered like the main password,
        // so later comparisons against them work on ciphers.
        UserDao.updateHistoryPasswords(company.getCompanyKey(), userKey,
                                       CtuUtil.encryptName(hisOldPasswdField.getValue()),
                                       CtuUtil.encryptName(hisOldPasswd1Field.getValue()));
        logDao.log(company.getCompanyKey(), userKey, "changed from ldap to system: " + userKey);
    }

    /*
     * change external-directed org
     */
    @Transactional
    public void changeExtDirectedOrg(Company company, int userKey, String extDirectedOrg)
    throws ServerException
    {
        UserDao.changeExtDirectedOrg(company.getCompanyKey(), userKey, extDirectedOrg);
        removeCachedUser(company.getCompanyKey(), userKey);
        logDao.log(company.getCompanyKey(), userKey, "rebind the orgs: " + userKey);
    }

    /*
     * change user password for local user
     * 1. check old password
     * 2. check new password 
     */
    @Transactional
    public void changePassword(User loginUser, Company company, int userKey, FormSetting fs)
    throws ValidationException, ServerException
    {        
        String loginUserLastPassword = fs.getFields("loginUserLastPassword").getValue();
        String newPassword = fs.getFields("password").getValue();
        
        // The old-password check uses loginUser's stored cipher, while the write below targets
        // userKey.
        String oldCipherPassword = loginUser.getPassword();
        String cipherNewPassword = CtuUtil.encryptName(newPassword);
        String cipherLoginUserLastPassword = CtuUtil.encryptName(loginUserLastPassword);
        
        // Works on ciphers only, never decrypting. If the typed old password enciphers to the
        // stored value the check passes, and if the new password enciphers to that same value it
        // is rejected as msg.password_same. Both checks run before any write, so a rejected form
        // changes nothing.
        if(!cipherLoginUserLastPassword.equals(oldCipherPassword))
            throw new ValidationException("msg.not_correct_old_password");
        if(cipherNewPassword.equals(oldCipherPassword))
            throw new ValidationException("msg.password_same");
        
        UserDao.changePassword(company.getCompanyKey(), userKey, cipherNewPassword);
        removeCachedUser(company.getCompanyKey(), userKey);
        
        FormField hisOldPasswdField = fs.getFields("hisOldPasswd");
        FormField hisOldPasswd1Field = fs.getFields("hisOldPasswd1");
        // hisOldPasswd1Field is dereferenced whenever hisOldPasswd exists, so a form that carries
        // one must carry both. Without hisOldPasswd the stored history stays as it was.
        if(hisOldPasswdField != null) //non-admin role
        {
            UserDao.updateHistoryPasswords(company.getCompanyKey(), userKey,
                                           CtuUtil.encryptName(hisOldPasswdField.getValue()),
                                           CtuUtil.encryptName(hisOldPasswd1Field.getValue()));
        }
        logDao.log(company.getCompanyKey(), userKey, "changed password: " + userKey);
    }
    
    /**
     * Pure comparison against the in-memory user. No DAO call, so it reflects whatever password
     * the cached User object holds.
     */
    public boolean checkIfValidOldPassword(User loginUser, String loginUserLastPassword)
    {
        String oldCipherPassword = loginUser.getPassword();
        String cipherLoginUserLastPassword = CtuUtil.encryptName(loginUserLastPassword);
        
        return oldCipherPassword.equals(cipherLoginUserLastPassword);
    }
    
    /**
     * Unlike changePassword, it does no old-password or same-password validation, touches no
     * history, and always returns true.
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
    public boolean resetHistoryPassword(Company company, User loginUser, String oldPassword, String hisOldPasswd)
    {
        // The DAO's updated-row count decides the result: 0 rows gives false, 1 or more gives
        // true.
        int resetedNum = UserDao.updateHistoryPasswords(company.getCompanyKey(), loginUser.getUserKey(),
                                       CtuUtil.encryptName(oldPassword),
                                       CtuUtil.encryptName(hisOldPasswd));
        return resetedNum>0;
    }
    
    public boolean setResetPasswd(Company company, User loginUser, String password)
    {
        // The password is handed to the DAO as given, without the encryptName step the other
        // password writers apply.
        int resetedNum = UserDao.updateResetPassword(company.getCompanyKey(), loginUser.getUserKey(), password);
        return resetedNum>0;
    }
    
    public List<String> getHistoryPasswords(Company company, User loginUser)
    {
        List<String> historyPasswds = new ArrayList<String>();
        // Defaults used when decryption fails part way. For example, if decrypting the first
        // history slot throws, the current password is already filled, the remaining two entries
        // stay "" and the third is never attempted.
        String currentPasswd = ""; String oldPassword = ""; String hisOldPasswd = "";
        
        try 
        {
            currentPasswd = CtuUtil.decryptName(loginUser.getPassword());
            oldPassword = CtuUtil.decryptName(loginUser.getHistoryPasswd1());
            hisOldPasswd = CtuUtil.decryptName(loginUser.getHistoryPasswd2());
        } catch (Exception e) {    e.printStackTrace();   }
        
        // The list always has three entries in fixed order: current, first history, second
        // history.
        historyPasswds.add(currentPasswd);
        historyPasswds.add(oldPassword);
        historyPasswds.add(hisOldPasswd);
        return historyPasswds;
    }
    
    /*
     * reset a forgotten password and mail the new one to the user
     */
    @Transactional
    public void troubleShooting4ForgettingPassword(Company company, User userForgotPassword, boolean isHttps)
    throws ValidationException, ServerException, MessagingException
    {        
        UserGroup ugForgettingPassword = userForgotPassword.getHomeGroup();
        // Recovery is allowed only when the user's home group has autoAccountRecovery set to
        // exactly 1; any other value rejects before anything is changed.
        if(ugForgettingPassword.getAutoAccountRecovery() != 1)
        {
            throw new ValidationException("msg.failed_update_password");
        }

        // Seven characters from a 32-symbol alphabet give 32^7 = 34,359,738,368 possible
        // passwords.
        String newRandomPassword = this.genRandomPassword(7);
        // The new password is stored and the cache evicted before the mail is sent, so the emailed
        // value is already the valid login password.
        UserDao.changePassword(company.getCompanyKey(), userForgotPassword.getUserKey(), CtuUtil.encryptName(newRandomPassword));
        removeCachedUser(company.getCompanyKey(), userForgotPassword.getUserKey());
        logDao.log(company.getCompanyKey(), userForgotPassword.getUserKey(), "do trouble shooting for " + userForgotPassword.getUserID() + "'s forgotten password" );
        
        Map<String, String> emailCtx = new HashMap<String, String>();
        emailCtx.put("userName", userForgotPassword.getUserName());
        // The plain password exists here only in the mail template context, because the database
        // receives the cipher.
        emailCtx.put("password", newRandomPassword);
        String emailTemplate = EmailHelper.EMAIL_FORGOT_PASSWORD_ACCOUNT_RECOVERY;
        
        EmailHelper.sendEmail(company, userForgotPassword, emailTemplate, emailCtx);
    }
    
    @Deprecated
    protected String genRandomPassword(int passwordLength)
    {
        Set<Character> charSet = new HashSet<Character>();
        // Letters a to z minus 'o' and 'l' give 24 symbols; the digit loop below adds 2 to 9,
        // which is 8 more, for 32 in total.
        for(int i = 0; i < 26; ++i)
        {
            char ch = (char)('a' + i);
            if (ch == 'o' || ch == 'l')
                continue;
            charSet.add(ch);
        }

        for(int i = 0; i < 10; ++i)
        {
            char ch = (char)('0' + i);
            if (ch == '0' || ch == '1')
                continue;
            charSet.add(ch);
        }

        StringBuilder sbPassword = new StringBuilder();
        // The HashSet's iteration order does not matter, because each position draws a uniform
        // random index into this list.
        List<Character> chars = new ArrayList<Character>(charSet);
        // SecureRandom is used for each draw. nextInt(32) picks one of the 32 symbols, with
        // repeats allowed.
        Random random = new SecureRandom();
        for(int i = 0; i < passwordLength; ++i)
        {
            sbPassword.append(chars.get(random.nextInt(chars.size())));
        }
        
        return sbPassword.toString();
    }
    
    
    public String generateRulePassword(int passwordLength){
		//generate a random password which contains capitals lower case and numeric
		List<CharacterRule> rules = Arrays.asList(
		  new CharacterRule(EnglishCharacterData.UpperCase, 1),
		  new CharacterRule(EnglishCharacterData.LowerCase, 1),
		  new CharacterRule(EnglishCharacterData.Digit, 1)
		);
		// Passay draws passwordLength characters and enforces at least one upper-case letter, one
		// lower-case letter and one digit; all characters come from those three sets.
		PasswordGenerator generator = new PasswordGenerator(passwordLength, rules);
	    CharSequence pass = generator.generate();
		return pass.toString();
	}
    
    @Transactional
    public void saveBeforeLogout(User loginUser, Company company, Project loginProject)
    {
        UserDao.updateLastAccessTime(company.getCompanyKey(), loginUser.getUserKey());
        // Logs the project key, or the literal "null" when no project was active.
        logDao.log(company.getCompanyKey(), loginUser.getUserKey(), "logout in project: " + (loginProject == null ? "null" : loginProject.getProjObjKey()));
        
        // The active project is cleared on the object, then pushed through the inherited update so
        // later readers see the logged-out state.
        loginUser.setActiveProj(null);
        this.update(company, loginUser);
    }

    @Transactional
    public void setQuickAccessProjects(Company company, User user, int projObjKey, String quickAction) {
		// The write goes first, and the list is then re-read from projectIF rather than edited
		// locally, so the User reflects exactly what was stored.
		UserDao.setQuickAccessProjects(company.getCompanyKey(), user.getUserKey(), projObjKey, quickAction);
		user.setQuickAccessProjects(projectIF.getQuickAccessProjectsByUserKey(company.getCompanyKey(), user));
	}

    public void setUserQuickAccessProjects(Company company, User user) {
    	// Refresh only. Nothing is written; the user's list is replaced with the current stored
    	// one.
    	List<Project> newList = projectIF.getQuickAccessProjectsByUserKey(company.getCompanyKey(), user);
    	user.setQuickAccessProjects(newList);
    }
    
	/*
     * check whether company's active users are over its limitation
     */
    private boolean computeActiveUserLimitation(Company company, int addedActiveUserNum)
    {
        // Yields true for an unlimited license. Otherwise it yields the negation of
        // isOverLicenseEpmNuLimit for addedActiveUserNum extra users. A null license or any
        // ServerException makes it false. Example: limited license and 3 added users reported over
        // the limit gives false.
        boolean canAddUser = true;
        boolean isOverLimit = false;
        LicenseKey _licenseKey = null;
        try 
        {
            // A null key is turned into a ServerException so it lands in the same catch as lookup
            // failures and yields false.
            _licenseKey = licenseIF.getLicenseKey(company);
            if(_licenseKey == null)
                throw new ServerException("msg.license_expired");

            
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
        // Same decision as the overload above, with zero added users, so it checks only the
        // current active count.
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

public List<UserGroup> getUserGroups(Company company)
{
    List<UserGroup> userGroups = UserDao.loadUserGroupByCompanyKey(company.getCompanyKey());
    for(UserGroup ug : userGroups)
    {
        // Only virtual groups get localized IDs, taken from the company's resource bundle.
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
    // Appended after the DAO rows, so the DAO list must be modifiable. The key -99999 and ID
    // "all_internal_user_virtual_group" are what getUsersByGroupKey and getUsersByGroupID match to
    // load all internal users.
    userGroups.add(innerUG);

    //all external users
    UserGroup outerUG
        = new UserGroup(-88888,
                        0,
                        "all_external_user_virtual_group",
                        "all_external_user_virtual_group",
                        "A",
                        "");
    // Key -88888 and ID "all_external_user_virtual_group" resolve to all external users in the
    // same lookups.
    userGroups.add(outerUG);
    return userGroups;
}

public UserGroup getUserGroupByGroupKey(int groupKey)
{
   try{
        // A result of zero rows or more than one row raises
        // IncorrectResultSizeDataAccessException, which is swallowed, so callers get null.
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
 * Any key other than the two virtual ones is passed to loadUsersByGroupKey, which takes no company
 * key.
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
/**
 * Same lookup as the single-level overload, matching any level in the collection.
 */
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
 * Matching uses exact, case-sensitive String.equals; a null groupID throws NullPointerException
 * before any DAO call.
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
 * Scans every group from getUserGroups, the two virtual ones included, and returns false at the
 * first exact match on getGroupName.
 */
boolean userGroupIDIsUnique(Company company, String groupId)
{
    List<UserGroup> allUserGroup = this.getUserGroups(company);
    for(UserGroup userGroup : allUserGroup)
    {
        if(groupId.equals(userGroup.getGroupName()))
            return false;
    }
    return true;
}

@Transactional
public int createUserGroup(Company company, User loginUser, FormSetting fs)
throws ValidationException, ServerException
{
    // Uniqueness is checked against the stored groups before anything is built or persisted; a
    // duplicate name leaves the database untouched.
    if (!UserDao.userGroupNameIsUnique(company.getCompanyKey(), fs.getFields("groupName").getValue()))
        throw new ValidationException("msg.group_used_name");

    UserGroup newUserGroup = new UserGroup(company.getCompanyKey(),
                                           loginUser.getUserKey(),
                                           fs,
                                           company.getResourceBundle());
    UserDao.persist(newUserGroup);

    // The logged and returned key is read only after persist.
    logDao.log(company.getCompanyKey(), loginUser.getUserKey(), "created user group: " + newUserGroup.getGroupKey());
    return newUserGroup.getGroupKey();
}

@Transactional
public int updateUserGroup(Company company, User loginUser, FormSetting fs, UserGroup ug)
throws ValidationException, ServerException
{
    // The three-argument overload passes the group's own key, so keeping its current name does not
    // count as a clash.
    if (!UserDao.userGroupNameIsUnique(company.getCompanyKey(), fs.getFields("groupName").getValue(), ug.getGroupKey()))
        throw new ValidationException("msg.group_used_name");
    // Optimistic locking: the form must carry the same update version that the loaded group has. A
    // mismatch throws msg.ctu_record_locked and nothing is merged or logged.
    if (ug.getUpdateVersion().equals(fs.getUpdateVersion())){
	    ug.updateFields(fs, company.getResourceBundle());
	    UserDao.merge(ug);
    }else{
    	throw new ValidationException("msg.ctu_record_locked");
    }

    logDao.log(company.getCompanyKey(), loginUser.getUserKey(), "updated user group: " + ug.getGroupKey());
    return ug.getGroupKey();
}

@Transactional
public int createContact(Company company, User loginUser, FormSetting fs, int userKey)
throws ValidationException, ServerException
{
    Contact c = new Contact(fs, loginUser, userKey);
    // The key returned by persist is the one logged and returned to the caller.
    int nContactKey = ContactDao.persist(c);

    logDao.log(company.getCompanyKey(), loginUser.getUserKey(), "created contact: " + nContactKey);
    // Binding lines are logged only when the key strings are non-empty; an empty string means
    // nothing was bound.
    if(!c.getExtUserKeys().equals(""))
        logDao.log(company.getCompanyKey(), loginUser.getUserKey(), "bound external user: " + c.getExtUserKeys());
    if(!c.getGroupKeys().equals(""))
        logDao.log(company.getCompanyKey(), loginUser.getUserKey(), "bound internal group: " + c.getGroupKeys());
    return nContactKey;
}

public List<Contact> getUserContactList(Company company, boolean systemContact, User user)
{
    List<Contact> mailGroupList = null;
    int companyKey = company.getCompanyKey();
    // systemContact takes precedence and loads the system list stored under user key 0. Otherwise
    // the given user's list is loaded. With systemContact false and user null the method returns
    // null, not an empty list.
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
}
