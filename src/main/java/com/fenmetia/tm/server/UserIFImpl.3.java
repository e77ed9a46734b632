/*
 * Validates and creates batches of users from one posted form, opens and updates accounts, and
 * manages API users tied to security tokens. Per-user form fields are named by appending the row's
 * user key, so each UserBrief in the checked list selects its own set of values. validateUserData
 * gathers every problem into one ValidationException. createUser and createGuest read the same
 * keyed fields to build User objects, consume license limits, persist the whole batch in one call,
 * and then refresh each new user's calendar items. createApiUser inserts a security token before
 * creating its user, and getUserInfoBySecurityToken later finds that token by company and key.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.common.APISecurityToken;
import com.fenmetia.framework.common.APIUserInfo;
import com.fenmetia.framework.common.AccessViolationServerException;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.InvalidParameterServerException;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.TimestampedObjectCacheManager;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.app.AppConstants;
import com.fenmetia.tm.app.Application;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.SecurityToken;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.UserBrief;
import com.fenmetia.tm.data.dao.SecurityTokenDaoIF;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.aspectj.ConfigurableObject;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Spring service bean that also inherits the timestamped String-to-User cache manager and is
 * marked as a configurable object.
 */
@Service
public class UserIFImpl extends TimestampedObjectCacheManager<String, User> implements UserIF, ConfigurableObject {
	private static final Logger LOGGER = LoggerFactory.getLogger(UserIFImpl.class);

	/**
	 * Supplies syncOBSByLdap, which decides whether password fields are read and validated and
	 * which flag value the User constructors receive.
	 */
	@Autowired
	private Application  _app = null;

	/**
	 * Loads the security tokens stored for a company key, which backs both getSecurityToken
	 * overloads.
	 */
	@Autowired
	private SecurityTokenDaoIF SecurityTokenDao;

	/**
	 * Only a user holding hrbs_admin may run this check; anyone else gets an
	 * AccessViolationServerException before any row is examined. A null list returns after the
	 * role check with nothing validated. Messages pile up in ve so that the form can show every
	 * error at once, and ve is thrown at the end only if it holds any message.
	 */
	@Override
	public void validateUserData(User adminUser, Company company, int userType, FormSetting fs, List<UserBrief> checkPersons) throws ValidationException, ServerException {
		String adminID = adminUser.getUserID();
		CtuResourceBundle rb = adminUser.getResourceBundle();
		ValidationException ve = new ValidationException();
		if(!adminUser.hasRole("hrbs_admin")) {
			LOGGER.warn("user " + adminID + " is not auth to create guest");
			throw new AccessViolationServerException("user " + adminID + " is not allowed to create guest");
		}
		// Maps each lower-cased user ID to its original so that duplicates inside the same batch
		// are caught regardless of case, such as "Tom" and "tom" submitted together.
		HashMap<String, String> IDs = new HashMap<String, String>();
		if(checkPersons == null)
			return;

		// Running totals of new named users, overall and for each module, which are compared with
		// the company's license limits after the loop.
		int newNamedUserCount = 0;
		int newNamedUserCountOfEpm = 0;
		int newNamedUserCountOfEWorksheet = 0;
		int newNamedUserCountOfEzDoc = 0;
		int newNamedUserCountOfEKban = 0;
		int newNamedUserCountOfDocEx = 0;
		int newNamedUserCountOfEzClock = 0;
		int newNamedUserCountOfMeeting = 0;

		Iterator<UserBrief> uit = checkPersons.iterator();
		while(uit.hasNext()) {
			UserBrief ub = uit.next();
			int userKey = ub.getUserKey();
			// Field names carry the row's key, so user key 42 reads "license_type_42",
			// "license_type_of_ePM_42" and so on.
			String licenseType = fs.getValue("license_type_" + userKey);
			String newLicenseTypeOfEpm = fs.getValue("license_type_of_ePM_" + userKey);
			String newLicenseTypeOfEWorksheet = fs.getValue("license_type_of_eWorksheet_" + userKey);
			String newLicenseTypeOfEzDoc = fs.getValue("license_type_of_ezDoc_" + userKey);
			String newLicenseTypeOfEKban = fs.getValue("license_type_of_eKban_" + userKey);
			String newLicenseTypeOfDocEx = fs.getValue("license_type_of_DocEx_" + userKey);
			String newLicenseTypeOfEzClock = fs.getValue("license_type_of_ezClock_" + userKey);
			String newLicenseTypeOfMeeting = fs.getValue("license_type_of_meeting_" + userKey);
			// Holds the non-empty module license values for this row and is used only for the N/F
			// consistency check below.
			Set moduleLicenseTypes = Stream.of(newLicenseTypeOfEpm, newLicenseTypeOfEWorksheet, newLicenseTypeOfEzDoc,
					newLicenseTypeOfEKban,
					newLicenseTypeOfDocEx, newLicenseTypeOfEzClock, newLicenseTypeOfMeeting)
					.filter(s -> s != null && !s.isEmpty())
					.collect(Collectors.toSet());

			// A blank license type flags the row's label and adds a message, but processing
			// continues so later checks still report.
			if(licenseType.trim().isEmpty()) {
				ve.addMessage("msg.license_type_invalid");
				fs.markLabel("user_key_" + userKey);
			}

			// A plain "N" user may not hold any module value found in the floating list, and an
			// "F" user may not hold one found in the named list. Any other license value skips
			// this check.
			if ("N".equals(licenseType)) {
				if (moduleLicenseTypes.stream().anyMatch(AppConstants.LICENSE_TYPE_FLOATING_OF_MODULE::contains)) {
					ve.addMessage("msg.validation.nu_user_has_cu_modules");
				}
			} else if ("F".equals(licenseType)) {
				if (moduleLicenseTypes.stream().anyMatch(AppConstants.LICENSE_TYPE_NAMED_OF_MODULE::contains)) {
					ve.addMessage("msg.validation.cu_user_has_nu_modules");
				}
			}

			// Counts any license value containing the letter N, not only the exact "N" tested
			// above.
			if(licenseType.contains("N")) {
				newNamedUserCount += 1;
			}

			// Module counts need an exact match, so only a value equal to "EPM_N" adds to the ePM
			// total.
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

			// When an admin-by ID is given, validateAdminBy adds any messages for it, and the
			// resolved user's key is written back into the form as admin_by_key_<key> for later
			// steps. An unknown ID stores nothing.
			String adminById = fs.getValue("admin_by_" + userKey);
			if(!adminById.equals("")) {
				User adminByUser = getUserByUserID(company, adminById);
				validateAdminBy(company, fs, ve, userKey, adminUser.getResourceBundle());
				if(adminByUser!=null){
					fs.put("admin_by_key_" + userKey, "" + adminByUser.getUserKey());
				}
			}

			String userID = fs.getValue("user_id_" + userKey);
			// User ID and password format checks run only for rows not sourced from LDAP, and only
			// when LDAP sync is on.
			if(!ub.isFromLdap()){
				if(_app.syncOBSByLdap()){
					BasicValidation.validateUserID(fs, "user_id_" + userKey, "user_key_" + userKey, ve, rb);
					BasicValidation.validatePassword(fs, "password_" + userKey,
							"password1_" + userKey, "user_key_" + userKey, ve, rb);
				}
			}

			// Rows from LDAP skip the existing-user clash by discarding the lookup result.
			User existingUser = getUserByUserID(company, userID);
			if (ub.isFromLdap()){
				existingUser = null;
			}
			// A match is not treated as a clash when it is this very row's record, it is
			// suspended, and its type is 7 or 8.
			boolean isNotMyself = true;
			if(null != existingUser
					&& existingUser.getUserKey() == userKey
					&& existingUser.isSuspended()
					&& (existingUser.getUserType() == 7 || existingUser.getUserType() == 8)) {
				isNotMyself = false;
			}
			// Only the first failing uniqueness test is reported per row: first an existing user,
			// then a user group ID, then an earlier row of this batch.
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
				String id = IDs.get(userID.toLowerCase());
				if(id != null) {
					fs.markLabel("user_key_" + userKey);
					String idLabel = rb.getString("wm.label.user_id");
					String errMsg = rb.getString("msg.validation.user_id_used_already");
					ve.addMessage(idLabel + ":" + errMsg);
				} else
					IDs.put(userID.toLowerCase(), userID);
			}

			// userType is a method parameter, so a bad value throws on the first row; an empty
			// list never reaches this test.
			if(!(userType == 1 || userType == 2 || userType == 3))
				throw new InvalidParameterServerException("invalid user type");

			// Writes the form's user ID back onto the brief so callers see the submitted value.
			ub.setUserID(userID);
		}

		// The overall named count goes through examineActiveUserLimitation, and each module count
		// is checked separately. Each exceeded module adds its own message key.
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
		if(ve.hasMessage())
			throw ve;
	}

	/**
	 * An account counts as activated when its ID is not just its key in decimal and it is not
	 * unprivileged. Key 42 with ID "42", which createUser assigns to type "E" rows, gives false.
	 */
	@Override
	public boolean isActivetedAccount(UserBrief ub) {
		String ubID = ub.getUserID();
		int ubKey = ub.getUserKey();
		return !ubID.equals(Integer.toString(ubKey)) && !ub.isUnprivileged();
	}

	/**
	 * Callers other than the system user must pass ID, e-mail and password validation, avoid the
	 * reserved ID, and have an ID unique among groups and named objects. The user must then be in
	 * ACTIVATED state, after which it is set to OPEN and its current role keys are re-applied.
	 */
	@Override
	@Transactional
	public void openAccountByRM(User adminUser, Company company, User user, int userType, FormSetting<?> fs) {
		String adminUserID = adminUser.getUserID();
		// The system user skips all form validation and keeps the user's existing ID and password.
		if(!adminUserID.equalsIgnoreCase(AppConstants.SYSTEM_UID)) {
			ValidationException ve = new ValidationException();
			BasicValidation.validateUserID(fs, "user_id", null, ve);
			BasicValidation.validateEmailAddress(fs, "e-mail", null, ve, false);
			BasicValidation.validatePassword(fs, "password", "password", null, ve);
			if(ve.hasMessage())
				throw ve;
			String uid = fs.getValue("user_id");
			// The comparison ignores case, so any casing of the reserved ID is refused.
			if(uid.equalsIgnoreCase(AppConstants.RESERVED_ID))
				throw new AccessViolationServerException("allow to have reserved ID");
			if (!userGroupIDIsUniqueInEditObject(company, uid, user) || !getNamedObjectIDIsUniqueInEditObject(uid, user)) // check user group
				throw new ParameterValidationException("msg.validation.id_exists");
			user.setUserID(fs.getValue("user_id"));
			user.setEMail(fs.getValue("e-mail"));
			// A password rejected by the setter is rethrown as a ParameterValidationException.
			try {
				user.setPassword(fs.getValue("password"));
			} catch (InvalidParameterException e) {
				throw new ParameterValidationException(e);
			}
		}

		// Runs before the state test so that the check sees the stored record for this user.
		dated(company).obtainIdentifiedObjectByCompositeID(user);
		if(user.getState()!= NamedObject.ACTIVATED)
			throw new ParameterValidationException("ERROR.USER_NOT_EXISTS");

		// The e-mail is taken from the form on both paths, including for the system user.
		user.setEMail(fs.getValue("e-mail"));
		user.setState(NamedObject.OPEN);

		// The current role keys are passed with an empty array for each remaining role list and a
		// true flag.
		roleSchedulerIF.updateMyRoleForUser(adminUser, company,  user, user.getRoleKeys(), new String[0],new String[0],new String[0],new String[0],new String[0], new String[0],new String[0],new String[0],new String[0],new String[0],new String[0], new String[0], new String[0],new String[0],new String[0], true);
	}

	/**
	 * tpmode must be 1, 2 or 3, and the caller must hold hrbs_admin. One User is built per brief,
	 * in list order, from the key-suffixed fields, and the batch is persisted in one call before
	 * calendars are refreshed.
	 */
	@Override
	@Transactional
	public void createUser(User adminUser, Company company, int tpmode, FormSetting fs, List<UserBrief> checkPersons) {
		if(!(tpmode == 1 || tpmode == 2 || tpmode == 3))
			throw new InvalidParameterServerException("invalid user type");
		if(!adminUser.hasRole("hrbs_admin"))
			throw new AccessViolationServerException("user " + " is not allowed to create user");

		String companyID = company.getID();
		Schema schema = company.getUserSchema();
		User users[] = new User[checkPersons.size()];
		for(int i = 0; i < users.length; i++) {
			UserBrief ub = checkPersons.get(i);
			int userKey = ub.getUserKey();
			String userType = fs.getValue("user_type_" + userKey);
			String userID = "";
			// Type "E" rows get their key as ID, so key 42 becomes "42", and the form's user_id
			// field is ignored.
			if(userType.equals("E")){
				userID = String.valueOf(userKey);
			}else{
				userID = fs.getValue("user_id_" + userKey);
			}
			String lastName = fs.getValue("last_name_" + userKey);
			String firstName = fs.getValue("first_name_" + userKey);
			String password = "";
			// The password is read only when LDAP sync is on; otherwise the user is built with an
			// empty password.
			if(_app.syncOBSByLdap()){
				try {
					password = fs.getValue("password_" + userKey);
				} catch (InvalidParameterException e) {
					throw new ParameterValidationException(e);
				}
			}
			// These numeric fields go through Integer.parseInt, so a blank or non-numeric value
			// throws NumberFormatException and stops the whole batch.
			int delegateMode = Integer.parseInt(fs.getValue("delegate_mode_" + userKey));
			int errorNoticeMode = Integer.parseInt(fs.getValue("error_notice_mode_" + userKey));
			String email = fs.getValue("e-mail_" + userKey);
			String phone = fs.getValue("phone_" + userKey);
			String fax = fs.getValue("fax_" + userKey);
			String streetAddr = fs.getValue("street_addr_" + userKey);
			String city = fs.getValue("city_" + userKey);
			String state = fs.getValue("state_" + userKey);
			String zip = fs.getValue("zip_" + userKey);
			String country = fs.getValue("country_" + userKey);
			int timeZone = Integer.parseInt(fs.getValue("time_zone_" + userKey));
			int timeDisplay = Integer.parseInt(fs.getValue("time_display_" + userKey));
			int dateFormat = Integer.parseInt(fs.getValue("date_format_" + userKey));
			String language = fs.getValue("language_" + userKey);

			// Only type "I" rows with LDAP sync on pass 1 instead of 0 in that constructor
			// position; every other row passes 0.
			if(userType.equals("I")){
				if(!_app.syncOBSByLdap()){
					users[i] = new User(userID, password, userType, lastName, firstName,
							email, phone, fax, streetAddr, city, state, zip, country, timeZone, timeDisplay, dateFormat,
							language, 0, 0, 0, 0, 0, "", "", "", "", "", "", "", "", "", "", "", "", "", "");
				}else{
					users[i] = new User(userID, password, userType, lastName, firstName,
							email, phone, fax, streetAddr, city, state, zip, country, timeZone, timeDisplay, dateFormat,
							language, 0, 0, 0, 1, 0, "", "", "", "", "", "", "", "", "", "", "", "", "", "");
				}
			}else{
				users[i] = new User(userID, password, userType, lastName, firstName,
						email, phone, fax, streetAddr, city, state, zip, country, timeZone, timeDisplay, dateFormat,
						language, 0, 0, 0, 0, 0, "", "", "", "", "", "", "", "", "", "", "", "", "", "");
			}
			// The constructed type is replaced by tpmode, and each new user starts unprivileged
			// with its LDAP origin copied from the brief.
			users[i].setUserType(tpmode);
			users[i].setErrorNoticeMode(errorNoticeMode);
			users[i].setDelegateMode(delegateMode);
			users[i].setCompanyID(companyID);
			users[i].setUnprivileged(true);
			users[i].setFromLdap(ub.isFromLdap());
		}

		// The same count is passed as both the named and the non-named amount, and an empty batch
		// skips the limit call.
		int userCount = users.length;
		if(userCount > 0)  {
			userConsumeLimitation(company, userCount, users.length);
		}
		daoManager(company).createUsers(schema, users, true, true);

		// Calendar items are refreshed only after createUsers returns, one user at a time.
		Calendar calendar = (Calendar)getTimeSync().getMember(company, "calendar");
		for(int i = 0; i < users.length; i++){
			calendar.refreshUserCalendarItems(adminUser, company, users[i]);
		}
	}

	/**
	 * Fetches the limitation service from the upper scheduler task; any other object, or none,
	 * raises ProtectedResourceServerException, because instanceof is false for null.
	 */
	private ValidateLimitationIF validateLimitationIF() {
		Object obj = getUpperSchedulerTask().getMember("validateLimitationIF");
		if(obj instanceof ValidateLimitationIF) {
			return (ValidateLimitationIF)obj;
		}
		throw new ProtectedResourceServerException("do not have authorize for read company module prarm");
	}

	public void userConsumeLimitation(Company company, int namedUserCount, int nonnamedUserCount) {
		validateLimitationIF().userConsumeLimitation(company, namedUserCount, nonnamedUserCount);
	}

	@Override
	public List<SecurityToken> getSecurityToken(int companyKey) {
		return SecurityTokenDao.loadSecurityTokens(companyKey);
	}

	/**
	 * Scans every token for the company; if several share the key the last one wins, and no match
	 * returns null.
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

	/**
	 * Returns null when no token matches or when decoding throws; the exception is only logged at
	 * warn level and not passed on.
	 */
	@Override
	public APIUserInfo getUserInfoBySecurityToken(int companyKey,int securityTokenKey) {
		SecurityToken securityToken = getSecurityToken(companyKey,securityTokenKey);
		APIUserInfo userInfo = null;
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
	 * The form's "key" becomes the user ID, and "secretKey" is passed both as the constructor's
	 * second argument and as the last name. The user is validated with a one-element list, the
	 * token is inserted, and then the user is created. The return value is the object key the
	 * insert gave the token.
	 */
	@Override
	@Transactional
	public int createApiUser(User adminUser, Company company, FormSetting fs)
			throws ValidationException, ServerException {

		String companyID = company.getID();
		Schema schema = company.getUserSchema();
		int tpmode = TYPE_API_USER;

		String userID = fs.getValue("key");
		String lastName = fs.getValue("secretKey");
		String firstName = fs.getValue("first_name");

		int delegateMode = Integer.parseInt(fs.getValue("delegate_mode"));
		int errorNoticeMode = Integer.parseInt(fs.getValue("error_notice_mode"));
		String email = fs.getValue("e-mail");
		String phone = fs.getValue("phone");
		String fax = fs.getValue("fax");
		String streetAddr = fs.getValue("street_addr");
		String city = fs.getValue("city");
		String state = fs.getValue("state");
		String zip = fs.getValue("zip");
		String country = fs.getValue("country");
		int timeZone = Integer.parseInt(fs.getValue("time_zone"));
		int timeDisplay = Integer.parseInt(fs.getValue("time_display"));
		int dateFormat = Integer.parseInt(fs.getValue("date_format"));
		String language = fs.getValue("language");

		String line1 = fs.getValue("line1");
		String line2 = fs.getValue("line2");
		String line3 = fs.getValue("line3");
		String line4 = fs.getValue("line4");
		String beMailedWhenSASExecute = fs.getValue("beMailedWhenSASExecute");
		String beMailedWhenModeThreeFinish = fs.getValue("beMailedWhenModeThreeFinish");
		String role = fs.getValue("role");

		User users=new User(userID, lastName, tpmode, lastName, firstName, email, phone, fax, streetAddr, city,
				state, zip, country, timeZone, timeDisplay, dateFormat, language, 0, 0, 0, 0, 0, "", "", "","", "", "", "", "", "", "", "", "", "", "");
		users.setUserType(tpmode);
		users.setErrorNoticeMode(errorNoticeMode);
		users.setDelegateMode(delegateMode);
		users.setCompanyID(companyID);
		users.setUnprivileged(true);
		users.setFromLdap(false);
		users.setBeMailedWhenSASExecute(beMailedWhenSASExecute);
		users.setBeMailedWhenModeThreeFinish(beMailedWhenModeThreeFinish);
		users.setCustomizedField(AppConstants.USER_CUST_1, line1);
		users.setCustomizedField(AppConstants.USER_CUST_2, line2);
		users.setCustomizedField(AppConstants.USER_CUST_3, line3);
		users.setCustomizedField(AppConstants.USER_CUST_4, line4);

		// The role is looked up by name in the organization schema and granted before validation,
		// so the validator sees it.
		Role roleObject = daoManager(company).getRole(company.getOrganizationSchema(), role);
		daoManager(company).obtainIdentifiedObjectByCompositeID(roleObject);
		users.grantRole(roleObject);
		List parameters = new ArrayList();
		parameters.add(users);
		if(users!=null){
			usersValidation.validation(adminUser, company, tpmode, fs, parameters,false,false);
		}else{
			throw new ParameterValidationException(String.join("user can not be null"));
		}
		// The token starts with key 0; the key returned later comes from the object that
		// insertData hands back.
		SecurityToken securityToken = new SecurityToken(0,userID,email,lastName,toDate(), 0);
		APICommonCRUD apiCommonCRUD = new APICommonCRUD(adminUser,company,APIUserInfo.ACTION_SCHEDULER_CREATE);
		securityToken= (SecurityToken)apiCommonCRUD.insertData("openIP", securityToken);
		daoManager(company).createUsers(schema, new User[]{users}, true, true);
		Calendar calendar = (Calendar)getTimeSync().getMember(company, "calendar");
		calendar.refreshUserCalendarItems(adminUser, company, users);

		return securityToken.getTokenObjKey();
	}

	/**
	 * The token is updated through "closeIP" first, then the user record is loaded, set to OPEN,
	 * and its current role keys are re-applied.
	 */
	@Override
	@Transactional
	public void suspendApiUser(User adminUser, Company company, User user,int secruityKey) {

		APICommonCRUD apiCommonCRUD = new APICommonCRUD(adminUser,company,APIUserInfo.ACTION_SCHEDULER_SUSPEND);
		apiCommonCRUD.updateData("closeIP", secruityKey);

		dated(company).obtainIdentifiedObjectByCompositeID(user);
		user.setState(NamedObject.OPEN);
		roleSchedulerIF.updateMyRoleForUser(adminUser, company, adminUser, user, user.getRoleKeys(), new String[0],new String[0],new String[0],new String[0],new String[0], new String[0],new String[0],new String[0],new String[0],new String[0],new String[0], new String[0], new String[0],new String[0],new String[0], true);
	}

	/**
	 * Requires hrbs_admin, then builds one guest per brief from the key-suffixed fields with type
	 * TYPE_GUEST. The batch uses the same create-then-refresh-calendar order as createUser.
	 */
	@Override
	@Transactional
	public void createGuest(User adminUser, Company company, FormSetting fs, List<UserBrief> checkPersons) throws ServerException {
		if(!adminUser.hasRole("hrbs_admin"))
			throw new AccessViolationServerException("user " + " is not allowed to create guest");

		String companyID = company.getID();
		Schema schema = company.getUserSchema();
		int tpmode = TYPE_GUEST;

		User users[] = new User[checkPersons.size()];
		for(int i = 0; i < users.length; i++) {
			UserBrief ub = (UserBrief)checkPersons.get(i);
			int userKey = ub.getUserKey();
			String userID = fs.getValue("user_id_" + userKey);
			String lastName = fs.getValue("last_name_" + userKey);
			String firstName = fs.getValue("first_name_" + userKey);

			String password = "";
			if(_app.syncOBSByLdap()){
				try {
					password = fs.getValue("password_" + userKey);
				} catch (InvalidParameterException e) {
					throw new ParameterValidationException(e);
				}
			}
			int delegateMode = Integer.parseInt(fs.getValue("delegate_mode_" + userKey));
			int errorNoticeMode = Integer.parseInt(fs.getValue("error_notice_mode_" + userKey));
			String email = fs.getValue("e-mail_" + userKey);
			String phone = fs.getValue("phone_" + userKey);
			String fax = fs.getValue("fax_" + userKey);
			String streetAddr = fs.getValue("street_addr_" + userKey);
			String city = fs.getValue("city_" + userKey);
			String state = fs.getValue("state_" + userKey);
			String zip = fs.getValue("zip_" + userKey);
			String country = fs.getValue("country_" + userKey);
			int timeZone = Integer.parseInt(fs.getValue("time_zone_" + userKey));
			int timeDisplay = Integer.parseInt(fs.getValue("time_display_" + userKey));
			int dateFormat = Integer.parseInt(fs.getValue("date_format_" + userKey));
			String language = fs.getValue("language_" + userKey);

			String adminById = fs.getValue("admin_by_" + userKey);
			String autoCreateUpDaysUpToDueDate = fs.getValue("autoCreateUpDaysUpToDueDate_" + userKey);
			String autoCreateUpDaysUpToCloseDate = fs.getValue("autoCreateUpDaysUpToCloseDate_" + userKey);

			// With LDAP sync on, the constructor gets 1 instead of 0 in the same position as for
			// type "I" in createUser.
			if(!_app.syncOBSByLdap()){
				users[i] = new User(userID, password, tpmode, lastName, firstName, email, phone, fax, streetAddr, city, state, zip, country,
						timeZone, timeDisplay, dateFormat, language, 0, 0, 0, 0, 0, "", "", "", "", "", "", "", "", "", "", "", "", "", "");
			}else{
				users[i] = new User(userID, password, tpmode, lastName, firstName, email, phone, fax, streetAddr, city, state, zip, country,
						timeZone, timeDisplay, dateFormat, language, 0, 0, 0, 1, 0, "", "", "", "", "", "", "", "", "", "", "", "", "", "");
			}
			users[i].setUserType(tpmode);
			users[i].setErrorNoticeMode(errorNoticeMode);
			users[i].setDelegateMode(delegateMode);
			users[i].setCompanyID(companyID);
			users[i].setUnprivileged(true);
			users[i].setFromLdap(ub.isFromLdap());
			// Guests sourced from LDAP are created suspended.
			if(users[i].isFromLdap()){
				users[i].setSuspended(true);
			}
			// An empty auto-create field leaves the default untouched; a non-numeric value makes
			// Integer.valueOf throw NumberFormatException.
			if(!autoCreateUpDaysUpToDueDate.isEmpty()){
				users[i].setAutoCreateUpDaysUpToDueDate(Integer.valueOf(autoCreateUpDaysUpToDueDate));
			}
			if(!autoCreateUpDaysUpToCloseDate.isEmpty()){
				users[i].setAutoCreateUpDaysUpToCloseDate(Integer.valueOf(autoCreateUpDaysUpToCloseDate));
			}

			// An admin-by ID that matches no user is ignored without any message.
			if(!adminById.equals("")) {
				User adminByUser = getUserByUserID(company, adminById);
				if(adminByUser!=null){
					users[i].setAdminBy(adminByUser);
				}
			}
		}

		// Guests are charged only against the non-named count, for example 3 guests gives named 0
		// and non-named 3.
		int userCount = users.length;
		if(userCount > 0) {
			userConsumeLimitation(company, 0, userCount);
		}
		daoManager(company).createUsers(schema, users, true, true);

		Calendar calendar = (Calendar)getTimeSync().getMember(company, "calendar");
		for(int i = 0; i < users.length; i++) {
			calendar.refreshUserCalendarItems(adminUser, company, users[i]);
		}
	}

	/**
	 * The stored record is loaded first, so the e-mail comparison uses saved data. A changed
	 * address already held by another user throws at once with one message. The equals test is
	 * case-sensitive, so "A@x" to "a@x" counts as a change and triggers the lookup.
	 */
	@Override
	@Transactional
	public void updateMyAccount(Company company, User user, FormSetting fs) throws ValidationException, ServerException {

		dated(company).obtainIdentifiedObjectByCompositeID(user);

		ValidationException ve = new ValidationException();
		BasicValidation.validateEmailAddress(fs, "e-mail", null, ve, false);
		String newEMailAddress = fs.getValue("e-mail");
		if(!user.getEMail().equals(newEMailAddress)){
			User existEMailUser= dated(company).getUserByEmailAddress(newEMailAddress);
			if(existEMailUser!=null){
				fs.markLabel("e-mail");
				String idLabel = user.getResourceBundle().getString("wm.label.e-mail");
				String errMsg = user.getResourceBundle().getString("msg.validation.email_not_unique");
				ve.addMessage(idLabel + ":" + errMsg);
				if(ve.hasMessage())
					throw ve;
			}
		}
		if(ve.hasMessage())
			throw ve;
		// Contact fields go into the preference data, and the whole account is saved with
		// UPDATE_ACCOUNT_SPEC.
		UserPreferenceData upd = user.getUserPreferenceData();
		upd.setSecondaryEmail(fs.getValue("secondary-e-mail"));
		upd.setStreetAddr(fs.getValue("street_addr"));
		upd.setCity(fs.getValue("city"));
		upd.setState(fs.getValue("state"));
		upd.setZip(fs.getValue("zip"));
		upd.setCountry(fs.getValue("country"));
		upd.setPhone(fs.getValue("phone"));
		upd.setFax(fs.getValue("fax"));

		user.setEMail(newEMailAddress);
		dated(company).updateIdentifiedObject(user, User.UPDATE_ACCOUNT_SPEC);
	}

	/**
	 * Follows the same e-mail rule as updateMyAccount and also stores the SAP user ID.
	 */
	@Override
	@Transactional
	public void updateUser(User adminUser, Company company, User user, FormSetting fs, boolean isMyProfile) throws ValidationException, ServerException {

		dated(company).obtainIdentifiedObjectByCompositeID(user);

		ValidationException ve = new ValidationException();
		BasicValidation.validateEmailAddress(fs, "e-mail", null, ve, false);
		String newEMailAddress = fs.getValue("e-mail");
		if(!user.getEMail().equals(newEMailAddress)){
			User existEMailUser= dated(company).getUserByEmailAddress(newEMailAddress);
			if(existEMailUser!=null){
				fs.markLabel("e-mail");
				String idLabel = user.getResourceBundle().getString("wm.label.e-mail");
				String errMsg = user.getResourceBundle().getString("msg.validation.email_not_unique");
				ve.addMessage(idLabel + ":" + errMsg);
				if(ve.hasMessage())
					throw ve;
			}
		}
		if(ve.hasMessage())
			throw ve;
		UserPreferenceData upd = user.getUserPreferenceData();
		upd.setSAPUserID(fs.getValue("sap_user_id"));
		upd.setSecondaryEmail(fs.getValue("secondary-e-mail"));
		upd.setStreetAddr(fs.getValue("street_addr"));
		upd.setCity(fs.getValue("city"));
		upd.setState(fs.getValue("state"));
		upd.setZip(fs.getValue("zip"));
		upd.setCountry(fs.getValue("country"));
		upd.setPhone(fs.getValue("phone"));
		upd.setFax(fs.getValue("fax"));
		user.setEMail(newEMailAddress);

		// custom_1 is written only on the user's own profile and only while the field is still
		// null, so once set it cannot be changed here.
		if(isMyProfile
				&& user.getCustomizedField(AppConstants.USER_CUST_1)==null){
			user.setCustomizedField(AppConstants.USER_CUST_1,fs.getValue("custom_1"));
		}

		dated(company).updateIdentifiedObject(user, User.UPDATE_ACCOUNT_SPEC);
	}

	/**
	 * Delegates the named-object ID uniqueness test for the edited user to the upper scheduler
	 * task.
	 */
	private boolean getNamedObjectIDIsUniqueInEditObject(String uid, User editObject) {
		return upperSchedulerTask.getNamedObjectIDIsUniqueInEditObject(uid, editObject);
	}

	/**
	 * Delegates the user group ID uniqueness test for the edited user to the upper scheduler task.
	 */
	private boolean userGroupIDIsUniqueInEditObject(Company company, String id, User editObject) {
		return upperSchedulerTask.userGroupIDIsUniqueInEditObject(company, id, editObject);
	}

}
