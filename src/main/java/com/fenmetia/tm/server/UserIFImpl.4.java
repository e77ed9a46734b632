/*
 * Validates and saves batches of user edits, keeping named-user license counts within company
 * limits. batchCheckUser reads each user's submitted fields from the FormSetting, using names that
 * end in the user key. It sums the net change in named users for the base license and seven
 * modules. It also rewrites fields the editor may not change and checks passwords, then hands each
 * sum to an isOver… method, which adds the company's present active count and compares the total
 * with the licensed limit. batchUpdateUser rejects duplicate or existing usernames, gives each
 * user a new sequence key, fills and saves it, then assigns groups to the new keys.
 */
package com.fenmetia.tm.server;
import com.fenmetia.framework.common.Roles;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.TimestampedObjectCacheManager;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.spring.transRetry.TransRetry;
import com.fenmetia.tm.app.AppConstants;
import com.fenmetia.tm.app.Application;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.CompanyModuleInfo;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.UserBrief;
import com.fenmetia.tm.data.UserModuleInfo;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * A Spring service whose superclass is parameterised with String keys and User values.
 */
@Service
public class UserIFImpl extends TimestampedObjectCacheManager<String, User> implements UserIF {
	private static final Logger LOGGER = LoggerFactory.getLogger(UserIFImpl.class);

	/**
	 * Supplies the application's MANAGED_ROLES, used when filtering the roles submitted for each
	 * user.
	 */
	@Autowired
	private Application _app;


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
		// A single exception gathers every message for the whole batch, so the caller sees all
		// problems at once; it is thrown only at the end, if any message was added.
		ValidationException ve = new ValidationException();

		// With a null list the method returns before any check, so nothing is thrown and the form
		// is left unchanged.
		if (users == null) {
			return;
		}

		// These counters hold the net change the batch would cause, not totals, and may go
		// negative; the isOver… methods add the present active count to them.
		int namedUserCount = 0;

		int namedUserCountOfEpm = 0;
		int namedUserCountOfEWorksheet = 0;
		int namedUserCountOfEzDoc = 0;
		int namedUserCountOfEKban = 0;
		int namedUserCountOfDocEx = 0;
		int namedUserCountOfEzClock = 0;
		int namedUserCountOfMeeting = 0;

		for (User user : users) {
			int userKey = user.getUserKey();

			Roles adminRoles;
			// Field names end in the user key, so for user key 42 this reads license_type_42.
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

			// Gathers the non-empty module license types; the set is used only to check that they
			// agree with the base license type.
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

			// An error is raised only when all three base license fields are blank after trimming;
			// marking user_key_<key> flags that user's row in the form.
			if (newLicenseType.trim().isEmpty() && newDisLicenseType.trim().isEmpty() && newEcaseLicenseType.trim().isEmpty()) {
				ve.addMessage("msg.license_type_invalid");
				fs.markLabel("user_key_" + userKey);
			}

			// A user with base type "N" may not hold a module type found in
			// LICENSE_TYPE_FLOATING_OF_MODULE, and one with "F" may not hold a type from
			// LICENSE_TYPE_NAMED_OF_MODULE; these messages mark no label.
			if ("N".equals(newLicenseType)) {
				if (moduleLicenseTypes.stream().anyMatch(AppConstants.LICENSE_TYPE_FLOATING_OF_MODULE::contains)) {
					ve.addMessage("msg.validation.nu_user_has_cu_modules");
				}
			} else if ("F".equals(newLicenseType)) {
				if (moduleLicenseTypes.stream().anyMatch(AppConstants.LICENSE_TYPE_NAMED_OF_MODULE::contains)) {
					ve.addMessage("msg.validation.cu_user_has_nu_modules");
				}
			}

			// When the status is unchanged, only a switch of license type moves a count, and a
			// user whose status is "S" adds nothing. Example: a user who is not named and is
			// submitted as "N" gives +1; a named user switched to "F" gives -1.
			if (newStatus.equals(oldStatus)) {
				if (!oldStatus.equals("S")) {
					if (!user.isNamedUser() && newLicenseType.equals("N")) {
						namedUserCount++;
					} else if (user.isNamedUser() && !newLicenseType.equals("N")) {
						namedUserCount--;
					}

					// Each module follows the same rule, comparing the stored module flag with
					// that module's named value, here "EPM_N".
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
				// When the status changes, only a user who is already named and stays "N" is
				// counted: a new status of "A" gives +1 and "S" gives -1, while any other status
				// leaves the count alone. Example: a named "N" user moving from "S" to "A" gives
				// +1.
				if (user.isNamedUser() && newLicenseType.equals("N")) {
					if (newStatus.equals("A")) {
						namedUserCount++;
					} else if (newStatus.equals("S")) {
						namedUserCount--;
					}
				}

				// Module counterpart of the status-change rule: the stored module flag must
				// already be named and the submitted module type must be the module's named value.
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

			// These are the editor's computed roles, used as the grantable set in the hrbs_admin
			// branch.
			adminRoles = adminUser.getComputedRoles();

			// The branch order matters. The profile page comes first, so even an admin editing
			// there gets stored status, LDAP flag, admin_by and roles written back over the
			// submitted ones. Next come full admins, then hrbs_admin editors who administer this
			// user. All other editors have their stored values restored.
			if (isMyProfile) {
				//can not edit other fields except passwords
				fs.put("user_ldap_flag_" + userKey, user.getIsFromLdapFlag());
				fs.put("user_status_" + userKey, user.getUserStatus());
				fs.put("admin_by_" + userKey, user.getAdminByID());
				fs.putCommaSeparatedStrings("user_roles_" + userKey, user.getUserRoles());
			} else if (adminUser.isAdmin()) {
				// For a full admin, the submitted roles are filtered with MANAGED_ROLES in both
				// role-set positions and null for the user's current roles; the admin_by field is
				// then validated.
				String roles = Roles.filterRoles(
						_app.getAppRoles().MANAGED_ROLES,
						_app.getAppRoles().MANAGED_ROLES,
						null,
						fs.getValue("user_roles_" + userKey));
				fs.putCommaSeparatedStrings("user_roles_" + userKey, roles);
				validateAdminBy(company, fs, ve, userKey, adminUser.getResourceBundle());
			} else if (adminUser.hasRole("hrbs_admin") &&
					(userIsAdminByAdmin(user, adminUser))) {
				// For an hrbs_admin editor, the filter gets the editor's computed roles and the
				// target user's computed roles in place of the second MANAGED_ROLES and the null
				// used for full admins.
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
				fs.put("user_status_" + userKey, user.getUserStatus());
				fs.putCommaSeparatedStrings("user_roles_" + userKey, user.getUserRoles());
			}

			// Passwords are checked only when one was entered, with password_<key> and
			// password1_<key> passed to the validator.
			if (fs.getValue("password_" + userKey).length() > 0) {
				BasicValidation.validatePassword(fs, "password_" + userKey, "password1_" + userKey, ve);
			}
		}

		// The limits are checked once after the loop, against the summed deltas; each module adds
		// its own message, so several may be reported together.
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

		// Every collected message, from any user or limit, comes out in one exception.
		if (ve.hasMessage()) {
			throw ve;
		}
	}

	/**
	 * Unlimited licenses never exceed. A zero limit fails any positive delta; otherwise the result
	 * is delta plus present active named users, compared with the limit. Example: limit 10,
	 * present 9, delta 2 gives 11 > 10, so true; delta -1 gives 8, so false. A zero limit with a
	 * zero or negative delta falls through to the general comparison.
	 */
	@Override
	public boolean isOverLicenseEpmNuLimit(Company company, int namedUserCount) {
		if (company.isUnlimitedLicense()) {

			return false;
		}

		if (company.getNamedUserLimit() == 0 && namedUserCount > 0) {
			return true;
		}

		int license_nums = company.getNamedUserLimit();
		// The present count comes from countUsers on each call, so every limit check computes it
		// again.
		int present_nums = countUsers(company).getNamedActiveTotalCount();

		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("count_users: {}, present_nums: {}, license_nums: {}", namedUserCount, present_nums, license_nums);
		}

		return (namedUserCount + present_nums) > license_nums;
	}

	/**
	 * Floating-user counterpart of the named check, using the floating limit and the active
	 * floating count; batchCheckUser does not call it.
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
	 * Returns false first when the company lacks the module, so deltas for unlicensed modules
	 * never raise an error; the rest matches the base check, with the limit taken from
	 * CompanyModuleInfo. ePM is gated by hasPMModule.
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
	 * Same pattern for eWorksheet, gated by hasWMModule.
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
	 * Same pattern for ezDoc, gated by hasDMModule.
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
	 * Same pattern for eKban, gated by hasAMModule.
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
	 * Same pattern for DocEx, gated by hasDocDeliveryModule.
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
	 * Same pattern for ezClock, gated by hasAttendanceModule.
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
	 * Same pattern for Meeting, gated by hasMeetingModule.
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
	 * Runs in one Spring transaction and carries the TransRetry annotation. With a null list it
	 * returns right after logging the company key, before saving anything.
	 */
	@Override
	@TransRetry
	@Transactional
	public void batchUpdateUser(User adminUser, Company company, List<User> users, FormSetting fs, boolean isMyProfile) throws ServerException {
		int[] newUsers;
		// Names are stored lowercased, so the duplicate check ignores case: "Bob" and "bob" clash.
		Set<String> usernames = new HashSet<>();

		log(LogLevel.APP, "batchUpdateUser: " + fs.getValue("company_key"));
		if (users == null) {
			return;
		}

		// Duplicates within the batch are rejected before any sequence key is taken or any user is
		// changed.
		for (User user : users) {
			String username = user.getUsername();
			if (usernames.contains(username.toLowerCase())) {
				log(LogLevel.ERROR, "Duplicate name $1 in batch of $2 users", adminUser, username, users.size());
				throw new ServerException("Duplicate user " + username);
			}
			usernames.add(username.toLowerCase());
		}

		// The lowercased names are sent to the lookup, and each user's name is lowercased before
		// it is matched against the result.
		Set<String> existUserNames = checkExistUsersByUserName(new ArrayList<>(usernames));
		// Tracks the smallest key handed out in this batch; starting at MAX_VALUE lets the first
		// assigned key replace it.
		int userKey = Integer.MAX_VALUE;
		for (User user : users) {
			String username = user.getUsername();
			if (existUserNames.contains(username.toLowerCase())) {
				log(LogLevel.ERROR, "Duplicate name $1 in batch of $2 users", adminUser, username, users.size());
				throw new ServerException("Duplicate user " + username);
			}
			// Each user gets a fresh key from the company user list sequence, replacing any key it
			// held.
			user.setUserKey(adminUser.getSequenceID(Company.TBL_COMPANY_USER_LIST));
			userKey = user.getUserKey() < userKey ? user.getUserKey() : userKey;
			user.setForUpdate(true);
			// The company key comes from the form's company_key field, not from the company
			// argument.
			user.setCompanyKey(fs.getInt("company_key"));
		}
		if (users.size() > 0) {
			// The array holds the keys at or above the smallest assigned key, which are passed on
			// for group assignment.
			newUsers = new int[users.size()];
			int i = 0;
			for (User user : users) {
				// Copies the submitted values into the user, passing the editor's company
				// business-hour data.
				user.putValuesFromFormSetting(fs, false, adminUser.getCompanyBizHourData());

				// When the company's auto-disable setting is on and the user has no admin_by, the
				// editor becomes its only admin_by entry.
				if (company.getAutoDisableHrbs() && user.getAdminBy() == null) {
					user.setAdminBy(new String[1]);
					user.getAdminBy()[0] = String.valueOf(adminUser.getUserKey());
				}

				saveOrUpdateOrDeleteDb(user, user.getCompanyKey(), fs.getInt("company_key"), adminUser);
				if (user.getUserKey() >= userKey) {
					newUsers[i++] = user.getUserKey();
				}
			}
			// Groups are assigned after every user in the batch has been saved, so each key in
			// newUsers has been through saveOrUpdateOrDeleteDb.
			assignGroupsOnBehalf(adminUser, fs, newUsers);
		}
	}

	/**
	 * Writes a "Y"/"N" pair for one module into the arrays at idxNU and idxCU. The named constant
	 * gives Y/N and the floating constant gives N/Y. Any other value gives N/N when the module is
	 * on; otherwise the user's stored values at those two indexes are copied. Example: with
	 * constNU "EPM_N" and newLicenseType "EPM_N", arrays[idxNU] becomes "Y" and arrays[idxCU]
	 * becomes "N".
	 */
	private void updateModuleSetting(final String newLicenseType,
			final int idxNU, final int idxCU,
			final String constNU, final String constCU,
			final String[] arrays, final boolean moduleIsOn, final UserBrief ub) {
		if (constNU.equals(newLicenseType)) {
			arrays[idxNU] = "Y";
			arrays[idxCU] = "N";
		} else if (constCU.equals(newLicenseType)) {
			arrays[idxNU] = "N";
			arrays[idxCU] = "Y";
		} else {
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
}
