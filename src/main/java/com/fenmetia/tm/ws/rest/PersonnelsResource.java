/*
 * Serves REST endpoints that create, edit, list, move and archive personnel records, and that
 * create, edit and archive time codes, for a company's internal departments (org type 0) and its
 * vendors (1) or customers (2). The JSON endpoints check a Personnel body with checkPersonnelData,
 * write rows through the DAOs in createPersonnel or updatePersonnels, then drop the cached
 * organization tree and rebuild the access log and full-text index. The v2 multipart endpoints
 * copy form fields into a FormSetting and pass the work to resourceIF. They answer with a JSON
 * object whose isOK starts at "N" and is set to "Y" only on the success path, with failures
 * written to errMsg. After each change the cached OBS tree and, in the v2 endpoints, the cached
 * company users are removed, so the next read is rebuilt from the store.
 */
package com.fenmetia.tm.ws.rest;

import com.fenmetia.framework.common.AccessViolationServerException;
import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.InvalidParameterServerException;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.common.ValidationMessage;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.app.AppUtil;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Customer;
import com.fenmetia.tm.data.CustomerUser;
import com.fenmetia.tm.data.Department;
import com.fenmetia.tm.data.DocServer;
import com.fenmetia.tm.data.LogUtil;
import com.fenmetia.tm.data.OBSRoot;
import com.fenmetia.tm.data.Organization;
import com.fenmetia.tm.data.OrganizationBase;
import com.fenmetia.tm.data.Resource;
import com.fenmetia.tm.data.ResourceUsage;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.UserBia;
import com.fenmetia.tm.data.UserBrief;
import com.fenmetia.tm.data.UserGroup;
import com.fenmetia.tm.data.Vendor;
import com.fenmetia.tm.data.VendorUser;
import com.fenmetia.tm.data.dao.LogDao;
import com.fenmetia.tm.data.dao.OrganizationDao;
import com.fenmetia.tm.data.dao.ResourceDaoIF;
import com.fenmetia.tm.data.dao.UserDaoIF;
import com.fenmetia.tm.db.GenKey;
import com.fenmetia.tm.server.FileIF;
import com.fenmetia.tm.server.NotifierIF;
import com.fenmetia.tm.server.PersonalInfoIF;
import com.fenmetia.tm.server.SearchIF;
import com.fenmetia.tm.server.UserIFListener;
import com.fenmetia.tm.server.file.FileSizeLimitException;
import com.fenmetia.tm.server.file.UploadedFile;
import com.fenmetia.tm.server.validator.EditTimeCodeValidator;
import com.fenmetia.tm.ws.rest.data.Personnel;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.function.Function;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.inject.Singleton;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.Consumes;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.glassfish.jersey.media.multipart.FormDataBodyPart;
import org.glassfish.jersey.media.multipart.FormDataContentDisposition;
import org.glassfish.jersey.media.multipart.FormDataParam;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Configurable;
import org.springframework.dao.EmptyResultDataAccessException;

@Configurable
@Path("/")
@Singleton
public class PersonnelsResource extends ResourceBase {
	/**
	 * Static so that the static response helpers near the end of the class can log through it as
	 * well as the instance methods.
	 */
	private static final Logger _cat = LoggerFactory.getLogger(PersonnelsResource.class);

	/**
	 * Supplies a fresh key from the "user_key" sequence for each personnel row that
	 * createPersonnel inserts.
	 */
	@Autowired
	private GenKey genKey;

	/**
	 * User-row DAO. createPersonnel, updatePersonnels and openAccountByRM write through it
	 * directly instead of going through userIF, and getUserGroups reads groups from it.
	 */
	@Autowired
	private UserDaoIF UserDao;

	/**
	 * Used by updatePersonnels to load an archived user's human resources and suspend each one.
	 */
	@Autowired
	private ResourceDaoIF ResourceDao;

	/**
	 * Writes the plain-text audit lines "new personnel", "new user" and "suspend personal", each
	 * tagged with the acting user's key.
	 */
	@Autowired
	private LogDao logDao;

	/**
	 * Rewrites the directed-by and ext-directed-by lists stored on departments, and loads
	 * department, vendor or customer rows when validateOrgObjKey checks that an organization is
	 * complete.
	 */
	@Autowired
	private OrganizationDao OrganizationDao;

	/**
	 * Creates the type-8 alarm for a new user whose valid duration is positive, first in the
	 * database and then as a live alarm.
	 */
	@Autowired
	private NotifierIF notifierIF;

	/**
	 * Records personal-information access. Action code 2 is passed on every creation path here,
	 * and code 3 on edits and archiving.
	 */
	@Autowired
	private PersonalInfoIF _personalInfoIF = null;

	/**
	 * Lets the edit paths delete the user's search-index entry of kind 23 before the entry is
	 * rebuilt.
	 */
	@Autowired
	private SearchIF searchIF = null;
	
	/**
	 * Reads the uploaded Excel file for the batch import and applies the company's size limit.
	 */
	@Autowired
	private FileIF fileIF;

	/**
	 * openAccountByRM calls userCreated on each listener in this list after it writes a new
	 * account, in list order.
	 */
	private List<UserIFListener> _userIFListeners = new LinkedList();

	/**
	 * Same expression that validateEmailId compiles: a local part of letters, digits, "_", "-" or
	 * "+" with optional dotted segments, then "@", domain labels, and a final label of two or more
	 * letters.
	 */
	private final String EMAIL_ID_PATTERN = "^[_A-Za-z0-9\\-\\+]+(\\.[_A-Za-z0-9\\-\\_]+)*@"
			+ "[A-Za-z0-9\\-\\_]+(\\.[A-Za-z0-9\\-\\_]+)*(\\.[A-Za-z]{2,})$";

	/**
	 * Used with String.matches, so the whole ID must fit: the first character is a word character
	 * or "-", and the rest may also contain dots. "j.doe-1" passes, while ".jdoe" and "j doe"
	 * fail.
	 */
	private String USER_ID_PATTERN = "^[\\w\\-][\\w\\-\\.]*";

	/**
	 * Creates one personnel from a JSON body. Every check runs before any write, so a rejected
	 * body leaves no rows behind. The request is acted on as the company's "admin" account, whose
	 * resource bundle also picks the message language. The steps then run in order: create, drop
	 * the cached tree, write access log code 2, rebuild the index.
	 */
	@POST
	@Consumes(MediaType.APPLICATION_JSON)
	@Produces("application/json;charset=utf-8")
	@Path("/companies/{company_key: [0-9]*}/{org_type: [0-9]*}/personnel/create")
	public void addPersonnel(Personnel per, @PathParam("company_key") int companyKey,
			@PathParam("org_type") int orgType, @DefaultValue("false") @QueryParam("forced") boolean forced)
			throws ServerException {
		Company company = this.companyIF.findCompany(companyKey);
		ValidationException ve = new ValidationException();
		// An org key of -1 in the body is looked up as key 0, and checkPersonnelData also skips
		// organization validation for -1.
		OrganizationBase org = this.organizationIF.getOrganizationBase(companyKey,
				per.getOrgObjKey() == -1 ? 0 : per.getOrgObjKey(), orgType);
		// Every write in this endpoint is attributed to the account whose user ID is "admin",
		// whatever the caller is.
		User adminUser = this.userIF.getUserByUserID(company, "admin");
		// Passing no edit user together with isCreate true selects the creation rules: the license
		// check always runs, and the user ID is checked for duplicates and format.
		checkPersonnelData(per, org, null, company, ve, adminUser.getResourceBundle(), forced, true);

		int userKey = createPersonnel(per, company, adminUser, org, orgType, forced);

		// The cached tree for this org type is removed so the next getOBSTree call rebuilds it
		// with the new person, and the update time is stamped for readers that compare it.
		this.resourceIF.removeCachedObsTree(company.getCompanyKey(), orgType);
		this.resourceIF.setCachedOBSUpdateTime();

		// Action code 2 marks a creation. The page tag is derived from the org type, and the
		// change-text argument is empty.
		this._personalInfoIF.createPersonalInfoAccessLog(company.getCompanyKey(), adminUser.getUserKey(), userKey, 2,
				AppUtil.getPersonalInfoLogPageByOrgType(orgType), "");
		this.userIF.createUserFulltextSearchIndex(company, userKey);
	}

	/**
	 * Applies the addPersonnel steps to each element in order. Nothing is rolled back, so when
	 * element N fails its check, elements before it stay created and elements after it are not
	 * attempted.
	 */
	@POST
	@Consumes(MediaType.APPLICATION_JSON)
	@Produces("application/json;charset=utf-8")
	@Path("/companies/{company_key: [0-9]*}/{org_type: [0-9]*}/personnels/create")
	public void addPersonnels(List<Personnel> personnles, @PathParam("company_key") int companyKey,
			@PathParam("org_type") int orgType, @DefaultValue("false") @QueryParam("forced") boolean forced)
			throws ServerException {
		Company company = this.companyIF.findCompany(companyKey);
		// One ValidationException collects messages for the whole list, but whether an element is
		// rejected depends only on the text that checkPersonnelData builds for that element.
		ValidationException ve = new ValidationException();
		OrganizationBase org = null;
		User adminUser;

		adminUser = this.userIF.getUserByUserID(company, "admin");
		List userKeyList = new ArrayList();
		int userKey = 0;
		// The org is looked up again for each element because each body may name a different
		// organization.
		for (Personnel per : personnles) {
			org = this.organizationIF.getOrganizationBase(companyKey,
					per.getOrgObjKey() == -1 ? 0 : per.getOrgObjKey(), orgType);
			checkPersonnelData(per, org, null, company, ve, adminUser.getResourceBundle(), forced, true);

			userKey = createPersonnel(per, company, adminUser, org, orgType, forced);

			// The tree cache is cleared once per element, so a later element's lookups never read
			// a tree that predates an earlier element of the same request.
			this.resourceIF.removeCachedObsTree(company.getCompanyKey(), orgType);
			this.resourceIF.setCachedOBSUpdateTime();

			this._personalInfoIF.createPersonalInfoAccessLog(company.getCompanyKey(), adminUser.getUserKey(), userKey,
					2, AppUtil.getPersonalInfoLogPageByOrgType(orgType), "");
			this.userIF.createUserFulltextSearchIndex(company, userKey);
			userKeyList.add(Integer.valueOf(userKey));
		}
	}

	/**
	 * Edits one existing user, found by the user ID in the body, so the ID itself cannot be
	 * changed here. While the user is active, the method refuses a status change away from "A" if
	 * any of the user's human resources is reserved from today on. After updatePersonnels it drops
	 * the cached user and tree, writes a change log matched to the org type, and rebuilds the
	 * search entry.
	 */
	@POST
	@Consumes(MediaType.APPLICATION_JSON)
	@Produces("application/json;charset=utf-8")
	@Path("/companies/{company_key: [0-9]*}/{org_type: [0-9]*}/personnel/edit")
	public void editPersonnel(Personnel per, @PathParam("company_key") int companyKey,
			@PathParam("org_type") int orgType, @DefaultValue("false") @QueryParam("forced") boolean forced)
			throws ServerException {
		Company company = this.companyIF.findCompany(companyKey);
		String editUserID = per.getUserID();
		User editUser = this.userIF.getUserByUserID(company, editUserID);
		User adminUser;
		adminUser = this.userIF.getUserByUserID(company, "admin");

		// A negative org key keeps the user's current organization. Both the org lookup and the
		// organization checks then use that key.
		int inOrgKey = per.getOrgObjKey() < 0 ? editUser.getOrgKey() : per.getOrgObjKey();

		int editUserKey = editUser.getUserKey();
		// Messages come from the edited user's own bundle, not the admin's, so they appear in that
		// user's language.
		CtuResourceBundle rb = editUser.getResourceBundle();
		ValidationException ve = new ValidationException();

		OrganizationBase org = this.organizationIF.getOrganizationBase(company.getCompanyKey(), inOrgKey, orgType);

		List toArchivedResources = new ArrayList();
		// The reservation check only matters while the user is still active, because only then can
		// this edit archive them.
		if (editUser.getUserStatus().equals("A")) {
			toArchivedResources = this.resourceIF.getHumanResourcesByUserKey(companyKey, editUserKey);
			CtuDate today = this.companyIF.getToday(company);
			// Reservation usages start from the company's current date, so reservations that ended
			// earlier do not block archiving.
			List RUs = this.resourceIF.getReservationResourceUsage(company.getCompanyKey(), today, null);
			// Keys are resource keys as strings and the values are the usages. Only the key set is
			// read below.
			HashMap resourceKeys = new HashMap();
			for (int i = 0; i < RUs.size(); i++) {
				ResourceUsage ru = (ResourceUsage) RUs.get(i);
				int resKey = ru.getResObjKey();
				resourceKeys.put("" + resKey, ru);
			}
			// Maps each reserved resource's root key to its name. A second reserved resource with
			// the same root key replaces the first name.
			HashMap noAllowMap = new HashMap();
			for (int i = 0; i < toArchivedResources.size(); i++) {
				Resource res = (Resource) toArchivedResources.get(i);
				int resKey = res.getResObjKey();
				String userName = res.getName();
				String userKey = "" + res.getRootObjKey();
				if (resourceKeys.containsKey("" + resKey)) {
					noAllowMap.put(userKey, userName);
				}
			}
			// Joins the names with commas, for example "Ann" and "Bob" become "Ann,Bob". The order
			// follows HashMap iteration and is not fixed.
			StringBuilder noAllowString = new StringBuilder();
			Set keys = noAllowMap.keySet();
			Iterator keyIterator = keys.iterator();
			while (keyIterator.hasNext()) {
				String userKey = (String) keyIterator.next();
				String userName = (String) noAllowMap.get(userKey);
				if (noAllowString.length() > 0) {
					noAllowString.append(",");
				}
				noAllowString.append(userName);
			}

			// The message is added whenever something is reserved, but the request is only
			// rejected when the body asks for a status other than "A". A null status or "A" lets
			// the edit continue.
			if (noAllowString.length() > 0) {
				ve.addMessage(rb.getString("msg.validation.users_are_reserved") + ":" + noAllowString.toString());
				if ((per.getUserStatus() != null) && (!per.getUserStatus().equals("A"))) {
					// The client receives a bare 500, and the reserved names appear only in the
					// server log.
					WebApplicationException e = new WebApplicationException(Response.Status.INTERNAL_SERVER_ERROR);
					_cat.error(rb.getString("msg.validation.users_are_reserved") + ":" + noAllowString.toString(), e);
					throw e;
				}
			}
		}
		// With isCreate false the user ID is not rechecked, and a named ("N") license is counted
		// against the limit only when it differs from the user's current type.
		checkPersonnelData(per, org, editUser, company, ve, rb, forced, false);

		updatePersonnels(per, company, editUser, adminUser, org, orgType, forced);
		// Drops the cached copy of this user so that the change-log lookups below go back to the
		// store rather than reading pre-edit data.
		this.userIF.removeCachedUser(companyKey, editUserKey);

		this.resourceIF.removeCachedObsTree(company.getCompanyKey(), orgType);
		this.resourceIF.setCachedOBSUpdateTime();

		// Built from the company's human-resource definition and the edited user's bundle, then
		// handed to the change-log generator.
		UserBia userBia = new UserBia(this.resourceIF.getHumanResourceBia(company.getCompanyKey()), rb);
		String userModLog = "";
		// Type 1 logs the vendor-user record and type 2 the customer-user record. Any other type
		// logs the User object that was loaded before the update.
		if (orgType == 1) {
			VendorUser vu = this.userIF.getVendorUserByUserKey(company, editUser.getUserKey());
			userModLog = this.userIF.generateUserChangeLog(company, rb, vu, userBia);
		} else if (orgType == 2) {
			CustomerUser cu = this.userIF.getCustomerUserByUserKey(company, editUser.getUserKey());
			userModLog = this.userIF.generateUserChangeLog(company, rb, cu, userBia);
		} else {
			userModLog = this.userIF.generateUserChangeLog(company, rb, editUser, userBia);
		}
		// Action code 3 marks an edit, and the generated change text is stored with the entry.
		this._personalInfoIF.createPersonalInfoAccessLog(company.getCompanyKey(), adminUser.getUserKey(),
				editUser.getUserKey(), 3, AppUtil.getPersonalInfoLogPageByOrgType(orgType), userModLog);
		// The existing kind-23 entry is deleted first so that rebuilding does not leave the old
		// text searchable next to the new one.
		this.searchIF.deleteSearchIndex(company, editUser.getUserKey(), 23);
		this.userIF.createUserFulltextSearchIndex(company, editUser.getUserKey());
	}

	/**
	 * Repeats the editPersonnel steps for each element in order. A rejection stops the loop, and
	 * earlier elements stay saved.
	 */
	@POST
	@Consumes(MediaType.APPLICATION_JSON)
	@Produces("application/json;charset=utf-8")
	@Path("/companies/{company_key: [0-9]*}/{org_type: [0-9]*}/personnels/edit")
	public void editPersonnels(List<Personnel> personnels, @PathParam("company_key") int companyKey,
			@PathParam("org_type") int orgType, @DefaultValue("false") @QueryParam("forced") boolean forced)
			throws ServerException {
		Company company = this.companyIF.findCompany(companyKey);
		for (Personnel per : personnels) {
			String editUserID = per.getUserID();
			User editUser = this.userIF.getUserByUserID(company, editUserID);
			// The admin account is looked up again for every element, although it does not change
			// within one request.
			User adminUser = this.userIF.getUserByUserID(company, "admin");

			// Each element resolves its own organization, and a negative key keeps that user's
			// current organization.
			int inOrgKey = per.getOrgObjKey() < 0 ? editUser.getOrgKey() : per.getOrgObjKey();

			int editUserKey = editUser.getUserKey();
			CtuResourceBundle rb = editUser.getResourceBundle();
			ValidationException ve = new ValidationException();

			OrganizationBase org = this.organizationIF.getOrganizationBase(company.getCompanyKey(), inOrgKey, orgType);

			List toArchivedResources = new ArrayList();
			// Same reservation guard as the single edit: only for currently active users,
			// rejecting a body that asks for a status other than "A".
			if (editUser.getUserStatus().equals("A")) {
				toArchivedResources = this.resourceIF.getHumanResourcesByUserKey(companyKey, editUserKey);
				CtuDate today = this.companyIF.getToday(company);
				List RUs = this.resourceIF.getReservationResourceUsage(company.getCompanyKey(), today, null);
				HashMap resourceKeys = new HashMap();
				for (int i = 0; i < RUs.size(); i++) {
					ResourceUsage ru = (ResourceUsage) RUs.get(i);
					int resKey = ru.getResObjKey();
					resourceKeys.put("" + resKey, ru);
				}
				HashMap noAllowMap = new HashMap();
				for (int i = 0; i < toArchivedResources.size(); i++) {
					Resource res = (Resource) toArchivedResources.get(i);
					int resKey = res.getResObjKey();
					String userName = res.getName();
					String userKey = "" + res.getRootObjKey();
					if (resourceKeys.containsKey("" + resKey)) {
						noAllowMap.put(userKey, userName);
					}
				}
				StringBuilder noAllowString = new StringBuilder();
				Set keys = noAllowMap.keySet();
				Iterator keyIterator = keys.iterator();
				while (keyIterator.hasNext()) {
					String userKey = (String) keyIterator.next();
					String userName = (String) noAllowMap.get(userKey);
					if (noAllowString.length() > 0) {
						noAllowString.append(",");
					}
					noAllowString.append(userName);
				}

				if (noAllowString.length() > 0) {
					ve.addMessage(rb.getString("msg.validation.users_are_reserved") + ":" + noAllowString.toString());
					if ((per.getUserStatus() != null) && (!per.getUserStatus().equals("A"))) {
						WebApplicationException e = new WebApplicationException(Response.Status.INTERNAL_SERVER_ERROR);
						_cat.error(rb.getString("msg.validation.users_are_reserved") + ":" + noAllowString.toString(), e);
						throw e;
					}
				}
			}
			checkPersonnelData(per, org, editUser, company, ve, rb, forced, false);

			updatePersonnels(per, company, editUser, adminUser, org, orgType, forced);
			// The cached user and the tree are dropped before the next element, so that element
			// sees this element's change.
			this.userIF.removeCachedUser(companyKey, editUserKey);

			this.resourceIF.removeCachedObsTree(company.getCompanyKey(), orgType);
			this.resourceIF.setCachedOBSUpdateTime();

			UserBia userBia = new UserBia(this.resourceIF.getHumanResourceBia(company.getCompanyKey()), rb);
			String userModLog = "";
			if (orgType == 1) {
				VendorUser vu = this.userIF.getVendorUserByUserKey(company, editUser.getUserKey());
				userModLog = this.userIF.generateUserChangeLog(company, rb, vu, userBia);
			} else if (orgType == 2) {
				CustomerUser cu = this.userIF.getCustomerUserByUserKey(company, editUser.getUserKey());
				userModLog = this.userIF.generateUserChangeLog(company, rb, cu, userBia);
			} else {
				userModLog = this.userIF.generateUserChangeLog(company, rb, editUser, userBia);
			}
			this._personalInfoIF.createPersonalInfoAccessLog(company.getCompanyKey(), adminUser.getUserKey(),
					editUser.getUserKey(), 3, AppUtil.getPersonalInfoLogPageByOrgType(orgType), userModLog);
			this.searchIF.deleteSearchIndex(company, editUser.getUserKey(), 23);
			this.userIF.createUserFulltextSearchIndex(company, editUser.getUserKey());
		}
	}

	/**
	 * Lists every user of one organization as a JSON array built field by field from the User
	 * getters.
	 */
	@GET
	@Produces("application/json")
	@Path("/personnels/{companykey: [0-9]*}/{orgObjKey: [0-9]*}")
	public String getPersonnelsByOrgObjKey(@PathParam("companykey") int companyKey,
			@PathParam("orgObjKey") int orgObjKey) throws ServerException, JSONException {
		JSONArray jArray = new JSONArray();
		List listUser = this.userIF.loadUsersByOrgObjKey(companyKey, orgObjKey);
		for (User user : (List<User>) listUser) {
			JSONObject obj = new JSONObject();
			obj.put("userKey", user.getUserKey());
			obj.put("userID", user.getUserID());
			obj.put("companyKey", user.getCompanyKey());
			obj.put("orgObjKey", user.getOrgKey());
			obj.put("orgType", user.getOrgType());
			// The password key is always present but written as an empty string, so the stored
			// value is never returned.
			obj.put("password", "");
			obj.put("userName", user.getUserName());
			obj.put("adminByKey", user.getAdminByKey());
			obj.put("adminByID", user.getAdminByID());
			obj.put("seqNO", user.getSeqNO());
			obj.put("userStatus", user.getUserStatus());
			obj.put("userType", user.getUserType());
			obj.put("userLicenseType", user.getUserLicenseType());
			obj.put("userRoles", user.getUserRoles());
			obj.put("prefix", user.getPrefix());
			obj.put("title", user.getTitle());
			obj.put("org", user.getOrg());
			obj.put("workPhone", user.getWorkPhone());
			obj.put("workPhoneExt", user.getWorkPhoneExt());
			obj.put("homePhone", user.getHomePhone());
			obj.put("mobilePhone", user.getMobilePhone());
			obj.put("fax", user.getFax());
			obj.put("email", user.getEmail());
			obj.put("docServerId", user.getDocServerId());
			obj.put("mobileEmail", user.getMobileEmail());
			obj.put("attr1", user.getAttr1());
			obj.put("attr2", user.getAttr2());
			obj.put("attr3", user.getAttr3());
			obj.put("attr4", user.getAttr4());
			obj.put("aboutMe", user.getAboutMe());
			obj.put("recentProjObjKeys", user.getRecentProjObjKeys());
			obj.put("recentBpObjKeys", user.getRecentBpObjKeys());
			obj.put("lastLogin", user.getLastLogin());
			obj.put("isFromLdapFlag", user.getIsFromLdapFlag());
			obj.put("isArchivedFlag", user.getIsArchivedFlag());
			obj.put("ldapCN", user.getLdapCN());
			obj.put("ldapOU", user.getLdapOU());
			obj.put("ldapID", user.getLdapID());
			obj.put("isOrgSupervisorFlag", user.getIsOrgSupervisorFlag());
			obj.put("extDirectedOrgList", user.getExtDirectedOrgList());
			obj.put("loadWelcomePageFlag", user.getLoadWelcomePageFlag());
			obj.put("classLevel", user.getClassLevel());
			obj.put("validDuration", user.getValidDuration());
			obj.put("costStdTime", user.getCostStdTime());
			obj.put("costOverTime", user.getCostOverTime());
			obj.put("vintage", user.getVintage());
			obj.put("career", user.getCareer());
			obj.put("expertise", user.getExpertise());
			obj.put("exDepartmentName", user.getExDepartmentName());
			obj.put("contactAddress", user.getContactAddress());
			obj.put("residenceAddress", user.getResidenceAddress());
			obj.put("sex", user.getSex());
			obj.put("identityNumber", user.getIdentityNumber());
			obj.put("companyName", user.getCompanyName());
			obj.put("companyLang", user.getCompanyLang());

			jArray.put(obj);
		}

		return jArray.toString();
	}

	/**
	 * Reads the personnel of one organization from the cached OBS tree instead of querying users.
	 * isLdap counts as true only for "Y" in any letter case.
	 */
	@GET
	@Produces("application/json")
	@Path("/personnels/v2/{companykey: [0-9]*}/{orgObjKey: [0-9]*}")
	public String getOrgPersonnels(@PathParam("companykey") int companyKey, @PathParam("orgObjKey") int orgObjKey,
			@DefaultValue("0") @QueryParam("orgType") int orgType,
			@DefaultValue("N") @QueryParam("isLdap") String isLdap) throws ServerException, JSONException {
		OBSRoot orgTree = this.resourceIF.getOBSTree(companyKey, orgType, "Y".equalsIgnoreCase(isLdap));
		Organization focusOrg = orgTree.getOrganization(orgObjKey);
		List personnels = focusOrg.getPersonnels();
		// JSONArray built from a collection turns each element into JSON through its public
		// getters, so the output shape follows the personnel class rather than a fixed field list.
		JSONArray jArray = new JSONArray(personnels);
		return jArray.toString();
	}

	/**
	 * Returns every user of the company, with the same fields as the per-organization listing.
	 */
	@GET
	@Produces("application/json")
	@Path("/personnels/{companykey: [0-9]*}/getAllUser")
	public String getPersonnelsByCompanyKey(@PathParam("companykey") int companyKey)
			throws ServerException, JSONException {
		JSONArray jArray = new JSONArray();
		// Clears the user cache first so the list is read from the store rather than from possibly
		// stale cached users.
		this.userIF.removeAllCachedUser();
		List listUser = this.userIF.getUsersByCompany(this.companyIF.findCompany(companyKey));
		for (User user : (List<User>) listUser) {
			JSONObject obj = new JSONObject();
			obj.put("userKey", user.getUserKey());
			obj.put("userID", user.getUserID());
			obj.put("companyKey", user.getCompanyKey());
			obj.put("orgObjKey", user.getOrgKey());
			obj.put("orgType", user.getOrgType());
			obj.put("password", "");
			obj.put("userName", user.getUserName());
			obj.put("adminByKey", user.getAdminByKey());
			obj.put("adminByID", user.getAdminByID());
			obj.put("seqNO", user.getSeqNO());
			obj.put("userStatus", user.getUserStatus());
			obj.put("userType", user.getUserType());
			obj.put("userLicenseType", user.getUserLicenseType());
			obj.put("userRoles", user.getUserRoles());
			obj.put("prefix", user.getPrefix());
			obj.put("title", user.getTitle());
			obj.put("org", user.getOrg());
			obj.put("workPhone", user.getWorkPhone());
			obj.put("workPhoneExt", user.getWorkPhoneExt());
			obj.put("homePhone", user.getHomePhone());
			obj.put("mobilePhone", user.getMobilePhone());
			obj.put("fax", user.getFax());
			obj.put("email", user.getEmail());
			obj.put("docServerId", user.getDocServerId());
			obj.put("mobileEmail", user.getMobileEmail());
			obj.put("attr1", user.getAttr1());
			obj.put("attr2", user.getAttr2());
			obj.put("attr3", user.getAttr3());
			obj.put("attr4", user.getAttr4());
			obj.put("aboutMe", user.getAboutMe());
			obj.put("recentProjObjKeys", user.getRecentProjObjKeys());
			obj.put("recentBpObjKeys", user.getRecentBpObjKeys());
			obj.put("lastLogin", user.getLastLogin());
			obj.put("isFromLdapFlag", user.getIsFromLdapFlag());
			obj.put("isArchivedFlag", user.getIsArchivedFlag());
			obj.put("ldapCN", user.getLdapCN());
			obj.put("ldapOU", user.getLdapOU());
			obj.put("ldapID", user.getLdapID());
			obj.put("isOrgSupervisorFlag", user.getIsOrgSupervisorFlag());
			obj.put("extDirectedOrgList", user.getExtDirectedOrgList());
			obj.put("loadWelcomePageFlag", user.getLoadWelcomePageFlag());
			obj.put("classLevel", user.getClassLevel());
			obj.put("validDuration", user.getValidDuration());
			obj.put("costStdTime", user.getCostStdTime());
			obj.put("costOverTime", user.getCostOverTime());
			obj.put("vintage", user.getVintage());
			obj.put("career", user.getCareer());
			obj.put("expertise", user.getExpertise());
			obj.put("exDepartmentName", user.getExDepartmentName());
			obj.put("contactAddress", user.getContactAddress());
			obj.put("residenceAddress", user.getResidenceAddress());
			obj.put("sex", user.getSex());
			obj.put("identityNumber", user.getIdentityNumber());
			obj.put("companyName", user.getCompanyName());
			obj.put("companyLang", user.getCompanyLang());

			jArray.put(obj);
		}
		return jArray.toString();
	}

	@GET
	@Produces("application/json")
	@Path("/personnels/{companykey: [0-9]*}")
	public String getPersonnelsByUserID(@PathParam("companykey") int companyKey, @QueryParam("userID") String userID)
			throws ServerException, JSONException {
		// Looks up a single user by the userID query parameter and returns one JSON object with
		// the same fields as the list endpoints, the password again written as an empty string.
		User user = this.userIF.getUserByUserID(this.companyIF.findCompany(companyKey), userID);
		JSONObject obj = new JSONObject();
		obj.put("userKey", user.getUserKey());
		obj.put("userID", user.getUserID());
		obj.put("companyKey", user.getCompanyKey());
		obj.put("orgObjKey", user.getOrgKey());
		obj.put("orgType", user.getOrgType());
		obj.put("password", "");
		obj.put("userName", user.getUserName());
		obj.put("adminByKey", user.getAdminByKey());
		obj.put("adminByID", user.getAdminByID());
		obj.put("seqNO", user.getSeqNO());
		obj.put("userStatus", user.getUserStatus());
		obj.put("userType", user.getUserType());
		obj.put("userLicenseType", user.getUserLicenseType());
		obj.put("userRoles", user.getUserRoles());
		obj.put("prefix", user.getPrefix());
		obj.put("title", user.getTitle());
		obj.put("org", user.getOrg());
		obj.put("workPhone", user.getWorkPhone());
		obj.put("workPhoneExt", user.getWorkPhoneExt());
		obj.put("homePhone", user.getHomePhone());
		obj.put("mobilePhone", user.getMobilePhone());
		obj.put("fax", user.getFax());
		obj.put("email", user.getEmail());
		obj.put("docServerId", user.getDocServerId());
		obj.put("mobileEmail", user.getMobileEmail());
		obj.put("attr1", user.getAttr1());
		obj.put("attr2", user.getAttr2());
		obj.put("attr3", user.getAttr3());
		obj.put("attr4", user.getAttr4());
		obj.put("aboutMe", user.getAboutMe());
		obj.put("recentProjObjKeys", user.getRecentProjObjKeys());
		obj.put("recentBpObjKeys", user.getRecentBpObjKeys());
		obj.put("lastLogin", user.getLastLogin());
		obj.put("isFromLdapFlag", user.getIsFromLdapFlag());
		obj.put("isArchivedFlag", user.getIsArchivedFlag());
		obj.put("ldapCN", user.getLdapCN());
		obj.put("ldapOU", user.getLdapOU());
		obj.put("ldapID", user.getLdapID());
		obj.put("isOrgSupervisorFlag", user.getIsOrgSupervisorFlag());
		obj.put("extDirectedOrgList", user.getExtDirectedOrgList());
		obj.put("loadWelcomePageFlag", user.getLoadWelcomePageFlag());
		obj.put("classLevel", user.getClassLevel());
		obj.put("validDuration", user.getValidDuration());
		obj.put("costStdTime", user.getCostStdTime());
		obj.put("costOverTime", user.getCostOverTime());
		obj.put("vintage", user.getVintage());
		obj.put("career", user.getCareer());
		obj.put("expertise", user.getExpertise());
		obj.put("exDepartmentName", user.getExDepartmentName());
		obj.put("contactAddress", user.getContactAddress());
		obj.put("residenceAddress", user.getResidenceAddress());


		obj.put("sex", user.getSex());
		obj.put("identityNumber", user.getIdentityNumber());
		obj.put("companyName", user.getCompanyName());
		obj.put("companyLang", user.getCompanyLang());
		return obj.toString();
	}

	/**
	 * Inserts a new user and returns its generated key. Order matters here: the user row comes
	 * first, then any vendor or customer row, then archiving, then department authority lists,
	 * then the audit log and alarm row. Only after that is the new user reloaded and its account
	 * opened by openAccountByRM. The live alarm is added last, once the account exists.
	 */
	public int createPersonnel(Personnel per, Company company, User adminUser, OrganizationBase org, int orgType,
			boolean forced) throws ServerException {
		int userKey = this.genKey.genKey("user_key");
		int companyKey = company.getCompanyKey();
		boolean addAlarm = false;
		boolean archivedFlag = false;
		// The default type is 7 for internal people and 8 for everyone else. doEditPersonnelV2
		// reports types 7 and 8 as having no account.
		int userType = orgType == 0 ? 7 : 8;
		// The body may override the type, but only with a value allowed for the org type. Internal
		// accepts 2 or 7, vendor and customer accept 3 or 8. For example, org type 1 with body
		// type 7 keeps 8, and an org type outside 0 to 2 keeps 8 with no override.
		if (orgType == 0) {
			switch (per.getUserType()) {
			case 2:
			case 7:
				userType = per.getUserType();
				break;
			default:
				break;
			}
		} else if ((orgType == 1) || (orgType == 2)) {
			switch (per.getUserType()) {
			case 3:
			case 8:
				userType = per.getUserType();
				break;
			default:
				break;
			}
		}
		int admKey = 0;
		// The admin-by user defaults to the acting admin when the body gives none, and its key is
		// taken from the looked-up account.
		String admID = per.getAdminByID() == null ? adminUser.getUserID() : per.getAdminByID();
		User admUser = this.userIF.getUserByUserID(company, admID);
		admKey = admUser.getUserKey();

		boolean isDirector = false;
		boolean isExtDirector = false;
		// Only internal people can direct departments, so vendor and customer users lose both the
		// supervisor flag and the ext-directed list.
		if (orgType != 0) {
			per.setIsOrgSupervisorFlag("N");
			per.setExtDirectedOrgList("");
		} else if (per.getUserStatus().equals("S")) {
			per.setIsOrgSupervisorFlag("N");
			per.setExtDirectedOrgList("");
			archivedFlag = true;
		} else {
			// The user's own organization is removed from the ext-directed list, for example org
			// 12 with "12,15,20" becomes "15,20".
			if ((per.getExtDirectedOrgList() != null) && (!per.getExtDirectedOrgList().isEmpty())) {
				isExtDirector = true;
				per.setExtDirectedOrgList(removeUserFromAuthList(org.getOrgObjKey(),
						CtuUtil.makeTokens(per.getExtDirectedOrgList())));
			}
			// A non-supervisor keeps an ext-directed list only when the request is forced.
			// Otherwise both the list and the ext-director role are dropped.
			if (per.getIsOrgSupervisorFlag().equals("Y")) {
				isDirector = true;
			} else if (!forced) {
				isExtDirector = false;
				per.setExtDirectedOrgList("");
			}
		}
		// The user ID is stored in lower case and most absent text fields become "". attr3 and
		// attr4 are kept only when the acting admin passes isAdmin, otherwise they are stored
		// empty.
		this.UserDao.createUser(userKey, companyKey, orgType, org.getOrgObjKey(), adminUser.getUserKey(),
				per.getUserID().toLowerCase(), per.getPassword(), per.getUserName(), admKey, admID, per.getUserStatus(),
				userType, per.getUserLicenseType(), per.getUserRoles() == null ? "" : per.getUserRoles(),
				per.getPrefix() == null ? "" : per.getPrefix(), per.getTitle(),
				per.getWorkPhone() == null ? "" : per.getWorkPhone(),
				per.getWorkPhoneExt() == null ? "" : per.getWorkPhoneExt(),
				per.getHomePhone() == null ? "" : per.getHomePhone(),
				per.getMobilePhone() == null ? "" : per.getMobilePhone(), per.getFax() == null ? "" : per.getFax(),
				per.getEmail() == null ? "" : per.getEmail(), per.getDocServerId() == null ? "" : per.getDocServerId(),
				per.getMobileEmail() == null ? "" : per.getMobileEmail(), per.getAttr1() == null ? "" : per.getAttr1(),
				per.getAttr2() == null ? "" : per.getAttr2(), adminUser.isAdmin() ? per.getAttr3() : "",
				adminUser.isAdmin() ? per.getAttr4() : "", per.getAboutMe() == null ? "" : per.getAboutMe(),
				per.getIsFromLdapFlag(), per.getLdapCN() == null ? "" : per.getLdapCN(),
				per.getLdapOU() == null ? "" : per.getLdapOU(), per.getLdapID() == null ? "" : per.getLdapID(),
				per.getIsOrgSupervisorFlag(),
				per.getExtDirectedOrgList() == null ? "" : per.getExtDirectedOrgList(), 0,
				per.getValidDuration(), per.getCostStdTime(), per.getCostOverTime(),
				per.getVintage() == null ? "" : per.getVintage(), per.getCareer() == null ? "" : per.getCareer(),
				per.getExpertise() == null ? "" : per.getExpertise(),
				per.getExDepartmentName() == null ? "" : per.getExDepartmentName(),
				per.getContactAddress() == null ? "" : per.getContactAddress(),
				per.getResidenceAddress() == null ? "" : per.getResidenceAddress(),
				per.getSex()  == null ? "" : per.getSex() , 
				per.getIdentityNumber()  == null ? "" : per.getIdentityNumber() , "");
		// Vendor and customer users also get a companion row with blank fields and the chosen user
		// type.
		if (orgType == 1) {
			this.UserDao.createVendorUser(userKey, companyKey, "", userType, "", "", "", "", "", "", "", 0);
		} else if (orgType == 2) {
			this.UserDao.createCustomerUser(userKey, companyKey, "", userType, "", "", "", "", "", "", "", 0);
		}
		// Archiving runs after the row exists, because it acts on the stored user.
		if (archivedFlag) {
			this.UserDao.archiveUser(companyKey, userKey);
		}
		// Authority lists exist only on departments, so this block runs only for internal users,
		// and the organization is cast to Department.
		if (orgType == 0) {
			Department dep = (Department) org;
			String directedByList = dep.getDirectedByList();
			String extDirectedByList = "";
			List listExDirected = null;
			int exDepartmentKey = 0;
			// A director's key is appended to the department's directed-by list, for example user
			// 501 turns "3,7" into "3,7,501". The list is written back even when the user is not a
			// director, unchanged in that case.
			if (isDirector) {
				directedByList = addUserToAuthList(userKey, dep.listDirectedByList());
			}
			if (isExtDirector) {
				listExDirected = per.listExtDirectedByList();
			}
			this.OrganizationDao.updateDepartmentDirectedByList(org.getOrgObjKey(), company.getCompanyKey(),
					directedByList);
			// Each listed department other than the home one gets the user added to its
			// ext-directed-by list. Each key is parsed with Integer.parseInt, so a non-numeric
			// token stops the loop with an exception.
			if (listExDirected != null) {
				for (String ed : (List<String>) listExDirected) {
					exDepartmentKey = Integer.parseInt(ed);
					if (exDepartmentKey != org.getObjKey()) {
						dep = (Department) this.organizationIF.getOrganizationBase(companyKey, exDepartmentKey,
								orgType);
						extDirectedByList = addUserToAuthList(userKey, dep.listExtDirectedByList());
						this.OrganizationDao.updateDepartmentExtDirectedByList(exDepartmentKey, company.getCompanyKey(),
								extDirectedByList);
					}
				}
			}

		}

		this.logDao.log(company.getCompanyKey(), adminUser.getUserKey(), "new personnel: " + userKey);

		// A positive valid duration creates the alarm row now, and the live alarm is added only
		// after the account has been opened.
		if (per.getValidDuration() > 0) {
			this.notifierIF.createAlarmInDB(company.getCompanyKey(), 8, userKey);
			addAlarm = true;
		}

		// The new user is reloaded so that openAccountByRM works on the stored record, including
		// its LDAP flag and roles.
		User newUser = this.userIF.getUserByUserKey(company, userKey);

		// Keys carry the new user key as a suffix because openAccountByRM reads them back as
		// "user_id_" + key and so on. license_type has no suffix.
		FormSetting accountFS = new FormSetting();
		accountFS.put("user_id_" + userKey, per.getUserID());
		accountFS.put("password_" + userKey, per.getPassword());
		accountFS.put("admin_by_" + userKey, adminUser.getUserID());
		accountFS.put("admin_by_key_" + userKey, "" + adminUser.getUserKey());
		accountFS.put("license_type", per.getUserLicenseType());
		// The account type written is 2 for internal users and 3 for all other org types,
		// replacing the type stored by createUser.
		openAccountByRM(adminUser, company, newUser, getOpenAccountUserTypeByOrgType(orgType), accountFS,
				per.getUserStatus());
		if (addAlarm) {
			this.notifierIF.addAlarm(company, 8, userKey, 0);
		}

		return userKey;
	}

	/**
	 * Returns the list, joined with commas, with the user's key appended if it is not already
	 * present. The input list is copied first and left as it was. For example ["3","7"] with 501
	 * gives "3,7,501", and with 7 gives "3,7".
	 */
	public String addUserToAuthList(int userKey, List<String> authList) {
		String str_ukey = "" + userKey;
		List newDirectedByList = new ArrayList(authList);
		if (!newDirectedByList.contains(str_ukey)) {
			newDirectedByList.add(str_ukey);
		}
		return CtuUtil.joinTokens(newDirectedByList, ",");
	}

	/**
	 * Org type 0 maps to account type 2, and every other value, including 1 and 2, maps to 3.
	 */
	public int getOpenAccountUserTypeByOrgType(int orgType) {
		return orgType == 0 ? 2 : 3;
	}

	/**
	 * Runs each check and collects a line of English text for every failure. If any line was
	 * collected, it logs them under a header and throws a WebApplicationException with status 500.
	 * Field messages also go into ve, but ve itself is not thrown, so the client gets no detail.
	 * Password and email checks run only when those fields are present.
	 */
	public void checkPersonnelData(Personnel per, OrganizationBase org, User editUser, Company company,
			ValidationException ve, CtuResourceBundle rb, boolean forced, boolean isCreate) throws ServerException {
		StringBuilder logMsg = new StringBuilder();
		if (per.getUserLicenseType() != null) {
			// When isCreate is false and a license type is given, editUser must be non-null.
			// Short-circuiting on isCreate keeps the creation path from touching it.
			boolean changesLicenseType = (isCreate) || (!per.getUserLicenseType().equals(editUser.getUserLicenseType()));
			// A named license is counted against the limit only when it is new for this user. A
			// floating license fails only when the company is limited and has no floating seats at
			// all, whatever the current floating count.
			if ((per.getUserLicenseType().equals("N")) && (changesLicenseType)) {
				if (isOverLicenseEpmNuLimit(company)) {
					logMsg.append("Exceeded the named user number limit!\n");
				}
			} else if (per.getUserLicenseType().equals("F")) {
				if ((!company.isUnlimitedLicense()) && (company.getFloatingUserLimit() == 0)) {
					logMsg.append("No concurrent user license!\n");
				}
			}
		}

		if ((per.getPassword() != null) && (!validatePassword(per.getPassword(), "user_set_login_password", ve))) {
			logMsg.append("Password is invalid!\n");
		}
		// The true argument lets an empty address pass, and only a non-empty malformed one is
		// reported.
		if ((per.getEmail() != null) && (!validateEmailId(per.getEmail(), "email", true, ve))) {
			logMsg.append(String.format("Email(=%s) is invalid!\n", new Object[] { per.getEmail() }));
		}
		if ((per.getMobileEmail() != null)
				&& (!validateEmailId(per.getMobileEmail(), "mobile_email", true, ve))) {
			logMsg.append(
					String.format("mobile email(=%s) is invalid!\n", new Object[] { per.getMobileEmail() }));
		}

		if (isCreate) {
			// Passing -1 as the original key makes any existing user with this ID count as a
			// duplicate, since no stored user has key -1.
			if (isRepeatdUserId(company, rb, ve, per.getUserID(), -1)) {
				logMsg.append("User ID is duplicate!\n");
			}
			if (!validateUserID(per.getUserID(), "user_id", ve, rb)) {
				logMsg.append("User ID is invalid!\n");
			}
		}

		// A forced request, or an org key of -1, skips the organization check.
		if ((!forced) && (per.getOrgObjKey() != -1)
				&& (!validateOrgObjKey(company.getCompanyKey(), per.getOrgObjKey(), "org_obj_key", ve, rb))) {
			logMsg.append(String.format("Organization(org_obj_key=%s) is invalid!\n",
					new Object[] { Integer.valueOf(per.getOrgObjKey()) }));
		}

		if (logMsg.length() > 0) {
			// The header goes in front of the collected lines, for example "Check
			// Personnel(user_id=jdoe) fails:\nPassword is invalid!\n".
			logMsg.insert(0, String.format("Check Personnel(user_id=%s) fails:\n", new Object[] { per.getUserID() }));
			WebApplicationException e = new WebApplicationException(Response.Status.INTERNAL_SERVER_ERROR);
			_cat.error(logMsg.toString(), e);
			throw e;
		}
	}

	/**
	 * Tells whether adding one more named user would pass the company limit. Unlimited companies
	 * never exceed it, and a limit of 0 always counts as exceeded. With a limit of 50 and 49
	 * active named users, 50 > 50 is false, so the user fits. With 50 active, 51 > 50 is true.
	 */
	public boolean isOverLicenseEpmNuLimit(Company company) {
		if (company.isUnlimitedLicense()) {
			return false;
		}
		if (company.getNamedUserLimit() == 0) {
			return true;
		}

		int license_nums = company.getNamedUserLimit();
		int present_nums = this.userIF.countUsers(company).getNamedActiveTotalCount();
		return present_nums + 1 > license_nums;
	}

	/**
	 * Same rule for floating users: unlimited gives false, a limit of 0 gives true, otherwise the
	 * active floating count plus one is compared with the limit.
	 */
	public boolean isOverLicenseEpmCuLimit(Company company) {
		if (company.isUnlimitedLicense()) {
			return false;
		}
		if (company.getFloatingUserLimit() == 0) {
			return true;
		}

		int license_nums = company.getFloatingUserLimit();
		int present_nums = this.userIF.countUsers(company).getFloatingActiveTotalCount();
		return present_nums + 1 > license_nums;
	}

	/**
	 * Accepts lengths 5 to 16 inclusive. "abcd" fails as too short, and a 17-character value fails
	 * as too long. The messages carry bundle keys tied to labelName, not translated text.
	 */
	public boolean validatePassword(String password, String labelName, ValidationException ve) {
		if ((password == null) || (password.length() == 0)) {
			ve.addMessage(labelName, "msg.validation.value_required");
			return false;
		}
		if (password.length() < 5) {
			ve.addMessage(labelName, "msg.validation.password_too_short");
			return false;
		}
		if (password.length() > 16) {
			ve.addMessage(labelName, "msg.validation.password_too_long");
			return false;
		}
		return true;
	}

	public boolean validateEmpty(String data, String labelName, ValidationException ve) {
		if ((data == null) || (data.matches("^[\\s　]*$"))) {
			ve.addMessage(labelName, "msg.validation.value_required");
			return false;
		}
		return true;
	}

	/**
	 * Accepts zero and positive values that fit in an int. "-1" is rejected as negative, while
	 * "abc" and "3000000000" fail parseInt and are rejected by the catch. Null or empty input is
	 * rejected too.
	 */
	public boolean validatePositiveInteger(String data, String labelName, ValidationException ve) {
		if ((data == null) || (data.length() == 0)) {
			ve.addMessage(labelName, null, false, "");
			return false;
		}
		try {
			// The value is parsed as an int before it is widened to long, so the wider type does
			// not extend the accepted range.
			long i = Integer.parseInt(data);
			if (i < 0L) {
				ve.addMessage(labelName, null, false, "msg.validation.non_negative_int");
				return false;
			}
		} catch (NumberFormatException e) {
			ve.addMessage(labelName, null, false, "msg.validation.non_negative_int");
			return false;
		}
		return true;
	}

	public boolean validateEmailId(String emailId, String fieldName, boolean allowEmpty, ValidationException ve) {
		if ((emailId == null) || (emailId.length() == 0)) {
			if (allowEmpty) {
				return true;
			}
			ve.addMessage(fieldName, "msg.validation.value_required");
			return false;
		}
		Pattern re = Pattern.compile("^[_A-Za-z0-9\\-\\+]+(\\.[_A-Za-z0-9\\-\\_]+)*@[A-Za-z0-9\\-\\_]+(\\.[A-Za-z0-9\\-\\_]+)*(\\.[A-Za-z]{2,})$");

		if (!re.matcher(emailId).matches()) {
			ve.addMessage(fieldName, "msg.validation.emailid_bad_format");
			return false;
		}
		return true;
	}

	/**
	 * Unlike validatePassword, the messages added here are already translated through rb.
	 */
	public boolean validateUserID(String userID, String labelName, ValidationException ve, CtuResourceBundle rb) {
		if (userID.isEmpty()) {
			ve.addMessage(labelName, rb.getString("msg.validation.value_required"));
			return false;
		}
		if (!userID.matches(this.USER_ID_PATTERN)) {
			ve.addMessage(labelName, rb.getString("msg.validation.userid_bad_format"));
			return false;
		}
		return true;
	}

	/**
	 * A positive key passes only when the organization's type-specific row loads and the
	 * organization is not suspended. A vendor whose row is missing, or whose lookup throws
	 * EmptyResultDataAccessException, gives false. Key 0 passes and negative keys fail. An
	 * organization that is none of internal, vendor or customer fails, because isComplete stays
	 * false.
	 */
	public boolean validateOrgObjKey(int companyKey, int orgObjKey, String labelName, ValidationException ve, CtuResourceBundle rb) {
		if (orgObjKey > 0) {
		  OrganizationBase org = this.organizationIF.getOrganizationBase(companyKey, orgObjKey);
		  boolean isComplete = false;
		  try {
				if (org.isInternal()) {
					isComplete = this.OrganizationDao.loadDepartment(companyKey, orgObjKey) != null;
				} else if (org.isVendor()) {
					isComplete = this.OrganizationDao.loadVendor(companyKey, orgObjKey) != null;
				} else if (org.isCustomer()) {
					isComplete = this.OrganizationDao.loadCustomer(companyKey, orgObjKey) != null;
				}
			} catch (EmptyResultDataAccessException e) {
				isComplete = false;
		  }
		  return !(org.isSuspended())&&(isComplete);
		}
		if (orgObjKey == 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Lets CtuDate's constructor decide the format, and treats any exception it throws as a bad
	 * date. Empty input passes only when allowEmpty is set.
	 */
	public boolean validateDate(String data, String fieldName, boolean allowEmpty, ValidationException ve) {
		if ((data == null) || (data.length() == 0)) {
			if (allowEmpty) {
				return true;
			}
			ve.addMessage(fieldName, "msg.validation.value_required");
			return false;
		}
		try {
			new CtuDate(data);
		} catch (Exception e) {
			ve.addMessage(fieldName, "msg.validation.bad_date_format");
			return false;
		}
		return true;
	}

	/**
	 * Reports an ID as taken when another user, with a different key, already holds it. When no
	 * user holds it, the ID is still taken if it equals a user-group name. A user found with
	 * originalUserKey itself counts as free, which lets an edit keep its own ID, and the group
	 * check is then skipped.
	 */
	public boolean isRepeatdUserId(Company company, CtuResourceBundle rb, ValidationException ve, String userID,
			int originalUserKey) throws ServerException {
		boolean isRepeated = false;
		User user = this.userIF.getUserByUserID(company, userID);

		if (user != null) {
			if (user.getUserKey() != originalUserKey) {
				String idLabel = rb.getString("wm.label.user_id");
				String errMsg = rb.getString("msg.validation.user_id_used_already");
				ve.addMessage(idLabel + ":" + errMsg);
				isRepeated = true;
			}
		} else if (!userGroupIDIsUnique(company, userID)) {
			String idLabel = rb.getString("wm.label.user_id");
			String errMsg = rb.getString("msg.validation.user_id_used_already");
			ve.addMessage(idLabel + ":" + errMsg);
			isRepeated = true;
		}

		return isRepeated;
	}

	/**
	 * Linear, case-sensitive comparison against each group name from getUserGroups, which includes
	 * the two virtual groups it appends.
	 */
	boolean userGroupIDIsUnique(Company company, String groupId) {
		List allUserGroup = getUserGroups(company);
		Iterator its = allUserGroup.iterator();
		while (its.hasNext()) {
			UserGroup userGroup = (UserGroup) its.next();
			if (groupId.equals(userGroup.getGroupName())) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Loads the company's groups, gives each virtual group its localized ID from the company
	 * bundle, and appends two synthetic groups with keys -99999 and -88888 to the list the DAO
	 * returned.
	 */
	public List<UserGroup> getUserGroups(Company company) {
		List userGroups = this.UserDao.loadUserGroupByCompanyKey(company.getCompanyKey());
		for (UserGroup ug : (List<UserGroup>) userGroups) {
			if (ug.isVirtualGroup()) {
				ug.setLocalizedGroupID(company.getResourceBundle());
			}
		}
		UserGroup innerUG = new UserGroup(-99999, 0, "all_internal_user_virtual_group",
				"all_internal_user_virtual_group", "A", "");
		userGroups.add(innerUG);
		UserGroup outerUG = new UserGroup(-88888, 0, "all_external_user_virtual_group",
				"all_external_user_virtual_group", "A", "");
		userGroups.add(outerUG);
		return userGroups;
	}

	/**
	 * Writes the login account for a user the caller has already inserted, taking its values from
	 * fs under keys suffixed with the user's key. LDAP users keep their stored ID and get a
	 * password from generateRulePassword. Other users keep the ID and password from the form, and
	 * the password is passed through CtuUtil.encryptName before it is written. A missing admin-by
	 * key (0) or ID ("") falls back to the acting admin.
	 */
	public void openAccountByRM(User adminUser, Company company, User user, int userType, FormSetting<?> fs,
			String status) {
		int companyKey = company.getCompanyKey();
		int userKey = user.getUserKey();
		int adminUserKey = adminUser.getUserKey();

		String userId = fs.getValue("user_id_" + userKey);
		if (user.isFromLdap()) {
			userId = user.getUserID();
		}
		String password = this.userIF.generateRulePassword(8);
		if (!user.isFromLdap()) {
			password = fs.getValue("password_" + userKey);
		}
		String adminById = fs.getValue("admin_by_" + userKey);
		int adminByKey = fs.getInt("admin_by_key_" + userKey, 0);
		// The license defaults to floating ("F"), but a company with no floating seats gets a
		// named license ("N") instead.
		String license_type = fs.getValue("license_type", "F");

		boolean isOverLimitOfCU = company.getFloatingUserLimit() == 0;
		if (isOverLimitOfCU) {
			license_type = "N";
		}
		this.UserDao.updateTMUserAndLicenseType(companyKey, userKey, userId.toLowerCase(),
				CtuUtil.encryptName(password), userType, user.getUserRoles(), status,
				adminByKey == 0 ? adminUser.getUserKey() : adminByKey,
				adminById.equals("") ? adminUser.getUserID() : adminById, license_type);
		// The cached user is dropped before the listeners run and again after them, so a copy
		// cached during the callbacks is also discarded.
		this.userIF.removeCachedUser(companyKey, userKey);
		this.logDao.log(companyKey, adminUserKey, "new user: " + userId);
		Iterator it = this._userIFListeners.iterator();
		while (it.hasNext()) {
			UserIFListener obj = (UserIFListener) it.next();
			obj.userCreated(companyKey, userKey);
		}
		this.userIF.removeCachedUser(companyKey, userKey);
	}

	/**
	 * Applies an edit. A null text field in the body, or a 0 in validDuration, costStdTime or
	 * costOverTime, keeps the stored value. It then updates the account row and the user row, and
	 * for departments rewrites the directed-by and ext-directed-by lists of the old, new and
	 * listed departments. When the resulting status is not "A", it suspends all of the user's
	 * human resources.
	 */
	public void updatePersonnels(Personnel per, Company company, User origUser, User adminUser, OrganizationBase org,
			int orgType, boolean forced) throws ServerException {
		// An absent supervisor flag keeps the stored one, and any supplied value ending in "Y"
		// counts as set. The user is an ext director only when a supervisor and the applicable ext
		// list is non-empty.
		boolean isOrgSupervisor = per.getIsOrgSupervisorFlag() == null ? origUser.getIsOrgSupervisorFlag().equals("Y")
				: per.getIsOrgSupervisorFlag().endsWith("Y");
		boolean isExtDirector = (isOrgSupervisor)
				&& (per.getExtDirectedOrgList() == null ? !origUser.getExtDirectedOrgList().isEmpty()
						: !per.getExtDirectedOrgList().isEmpty());
		int userKey = origUser.getUserKey();
		int admKey = 0;
		String admID = per.getAdminByID() == null ? origUser.getAdminByID() : per.getAdminByID();
		User admUser = this.userIF.getUserByUserID(company, admID);

		// An admin-by ID that matches no user falls back to the user's current admin-by account,
		// and that fallback is only logged at debug level.
		if (admUser == null) {
			_cat.debug("Admin by Id is no such person : " + admID + ", in update user : " + origUser.getUserID());
			admUser = this.userIF.getUserByUserID(company, origUser.getAdminByID());
		}
		admKey = admUser.getUserKey();

		// Archived means the requested status, or the stored one when the body gives none, is
		// anything other than "A". For example "S" gives "Y".
		String isArchivedFlag = "N";
		if (per.getUserStatus() != null) {
			if (per.getUserStatus().equals("A")) {
				isArchivedFlag = "N";
			} else {
				isArchivedFlag = "Y";
			}
		} else if (origUser.getUserStatus().equals("A")) {
			isArchivedFlag = "N";
		} else {
			isArchivedFlag = "Y";
		}
		String isOrgSupervisorFlag = "N";
		int newUserOrg = per.getOrgObjKey() == -1 ? origUser.getOrgKey() : per.getOrgObjKey();
		String newExtDirectedOrgs = per.getExtDirectedOrgList() == null ? origUser.getExtDirectedOrgList()
				: per.getExtDirectedOrgList();

		// Archiving removes all authority. A non-supervisor without force loses the ext list. In
		// every other case the flag is stored as "Y", including a forced request from a
		// non-supervisor, and the user's new organization is removed from the ext list.
		if (isArchivedFlag.equals("Y")) {
			isOrgSupervisor = false;
			isExtDirector = false;
			newExtDirectedOrgs = "";
		} else if ((!isOrgSupervisor) && (!forced)) {
			newExtDirectedOrgs = "";
		} else {
			isOrgSupervisorFlag = "Y";
			if (isExtDirector) {
				newExtDirectedOrgs = removeUserFromAuthList(newUserOrg, CtuUtil.makeTokens(newExtDirectedOrgs));
			}
		}

		// Starts from the stored type and accepts only 2 or 7 for internal users, and only 3 or 8
		// for every other org type, so an out-of-range value leaves the type unchanged.
		int userType = origUser.getUserType();
		if (orgType == 0) {
			switch (per.getUserType()) {
			case 2:
			case 7:
				userType = per.getUserType();
				break;
			default:
				break;
			}
		} else {
			switch (per.getUserType()) {
			case 3:
			case 8:
				userType = per.getUserType();
				break;
			default:
				break;
			}
		}

		// The stored user ID is passed back unchanged. A new password is encrypted, while an
		// absent one reuses the stored value as it is.
		this.UserDao.updateTMUserAndLicenseType(company.getCompanyKey(), userKey, origUser.getUserID(),
				per.getPassword() == null ? origUser.getPassword() : CtuUtil.encryptName(per.getPassword()), userType,
				per.getUserRoles() == null ? origUser.getUserRoles() : per.getUserRoles(),
				per.getUserStatus() == null ? origUser.getUserStatus() : per.getUserStatus(),
				admKey == 0 ? origUser.getAdminByKey() : admKey,
				admID.equals("") ? origUser.getAdminByID() : admID,
				per.getUserLicenseType() == null ? origUser.getUserLicenseType() : per.getUserLicenseType());

		// The org type written is taken from the resolved organization, not from the request path.
		// Sequence number and class level always keep their stored values.
		this.UserDao.updateUser(company.getCompanyKey(), org.getType(), newUserOrg, userKey,
				per.getUserName() == null ? origUser.getUserName() : per.getUserName(), admKey, admID,
				origUser.getSeqNO(), per.getUserStatus() == null ? origUser.getUserStatus() : per.getUserStatus(),
				per.getUserRoles() == null ? origUser.getUserRoles() : per.getUserRoles(),
				per.getPrefix() == null ? origUser.getPrefix() : per.getPrefix(),
				per.getTitle() == null ? origUser.getTitle() : per.getTitle(),
				per.getWorkPhone() == null ? origUser.getWorkPhone() : per.getWorkPhone(),
				per.getWorkPhoneExt() == null ? origUser.getWorkPhoneExt() : per.getWorkPhoneExt(),
				per.getHomePhone() == null ? origUser.getHomePhone() : per.getHomePhone(),
				per.getMobilePhone() == null ? origUser.getMobilePhone() : per.getMobilePhone(),
				per.getFax() == null ? origUser.getFax() : per.getFax(),
				per.getEmail() == null ? origUser.getEmail() : per.getEmail(),
				per.getDocServerId() == null ? origUser.getDocServerId() : per.getDocServerId(),
				per.getMobileEmail() == null ? origUser.getMobileEmail() : per.getMobileEmail(),
				per.getAttr1() == null ? origUser.getAttr1() : per.getAttr1(),
				per.getAttr2() == null ? origUser.getAttr2() : per.getAttr2(),
				adminUser.isAdmin() && per.getAttr3() != null ? per.getAttr3() : origUser.getAttr3(),
				adminUser.isAdmin() && per.getAttr4() != null ? per.getAttr4() : origUser.getAttr4(),
				per.getAboutMe() == null ? origUser.getAboutMe() : per.getAboutMe(),
				per.getIsFromLdapFlag() == null ? origUser.getIsFromLdapFlag() : per.getIsFromLdapFlag(),
				isArchivedFlag, per.getLdapCN() == null ? origUser.getLdapCN() : per.getLdapCN(),
				per.getLdapOU() == null ? origUser.getLdapOU() : per.getLdapOU(),
				per.getLdapID() == null ? origUser.getLdapID() : per.getLdapID(), isOrgSupervisorFlag,
				newExtDirectedOrgs, origUser.getClassLevel(),
				per.getValidDuration() == 0 ? origUser.getValidDuration() : per.getValidDuration(),
				per.getCostStdTime() == 0 ? origUser.getCostStdTime() : per.getCostStdTime(),
				per.getCostOverTime() == 0 ? origUser.getCostOverTime() : per.getCostOverTime(),
				per.getVintage() == null ? origUser.getVintage() : per.getVintage(),
				per.getCareer() == null ? origUser.getCareer() : per.getCareer(),
				per.getExpertise() == null ? origUser.getExpertise() : per.getExpertise(),
				per.getExDepartmentName() == null ? origUser.getExDepartmentName() : per.getExDepartmentName(),
				per.getContactAddress() == null ? origUser.getContactAddress() : per.getContactAddress(),
				per.getResidenceAddress() == null ? origUser.getResidenceAddress() : per.getResidenceAddress(),
				per.getSex() == null ? origUser.getSex() : per.getSex(),
				per.getIdentityNumber() == null ? origUser.getIdentityNumber() : per.getIdentityNumber());

		// Authority lists exist only on departments, so vendor and customer edits skip this whole
		// block.
		if (org instanceof Department) {
		Department olddep = this.organizationIF.getDepartment(company.getCompanyKey(), origUser.getOrgKey());
		Department newdep = (Department) org;

		String directedByList = olddep.getDirectedByList();
		String extDirectedByList = "";
		List oldListExDirected = null;
		List listExDirected = null;
		int exDepartmentKey = 0;

		// The user is removed from the old department's list whenever the stored org differs from
		// the body's key. With -1 in the body this is also true, so the user is removed from the
		// current department and then added back below if still a supervisor.
		if (origUser.getOrgKey() != per.getOrgObjKey()) {
			directedByList = removeUserFromAuthList(userKey, olddep.listDirectedByList());
			this.OrganizationDao.updateDepartmentDirectedByList(origUser.getOrgKey(), company.getCompanyKey(),
					directedByList);
		}
		// The new department's directed-by list is rewritten on every edit, with the user added or
		// removed according to the final supervisor state.
		directedByList = isOrgSupervisor ? addUserToAuthList(userKey, newdep.listDirectedByList())
				: removeUserFromAuthList(userKey, newdep.listDirectedByList());
		this.OrganizationDao.updateDepartmentDirectedByList(newdep.getOrgObjKey(), company.getCompanyKey(),
				directedByList);

		// Clears the old ext assignments when the user is no longer an ext director or the list
		// changed. For old "15,20" and new "20,31", the user is removed from 15 and 20 here and
		// then added to 20 and 31 below.
		if ((!isExtDirector) || (!origUser.getExtDirectedOrgList().equals(newExtDirectedOrgs))) {
			oldListExDirected = CtuUtil.makeTokens(origUser.getExtDirectedOrgList(), ",");
			for (String ed : (List<String>) oldListExDirected) {
				exDepartmentKey = Integer.parseInt(ed);
				olddep = this.organizationIF.getDepartment(company.getCompanyKey(), exDepartmentKey);
				extDirectedByList = removeUserFromAuthList(userKey, olddep.listExtDirectedByList());
				this.OrganizationDao.updateDepartmentExtDirectedByList(exDepartmentKey, company.getCompanyKey(),
						extDirectedByList);
			}

		}

		// Adds the user to each department in the new ext list, but only when that list differs
		// from the stored one.
		if ((isExtDirector) && (!origUser.getExtDirectedOrgList().equals(newExtDirectedOrgs))) {
			listExDirected = CtuUtil.makeTokens(newExtDirectedOrgs, ",");
			for (String ed : (List<String>) listExDirected) {
				exDepartmentKey = Integer.parseInt(ed);
				if (exDepartmentKey != newdep.getObjKey()) {
					newdep = this.organizationIF.getDepartment(company.getCompanyKey(), exDepartmentKey);
					extDirectedByList = addUserToAuthList(userKey, newdep.listExtDirectedByList());
					this.OrganizationDao.updateDepartmentExtDirectedByList(exDepartmentKey, company.getCompanyKey(),
							extDirectedByList);
				}
			}

		}

		}

		// Runs on every save whose resulting status is not "A", including saves of users who were
		// already archived, and suspends each of the user's human-resource rows.
		if (isArchivedFlag.equals("Y")) {
			List toArchivedResources = this.ResourceDao.loadHumanResourcesByUserKey(company.getCompanyKey(), userKey);

			if (toArchivedResources != null) {
				for (int i = 0; i < toArchivedResources.size(); i++) {
					Resource res = (Resource) toArchivedResources.get(i);
					int resObjKey = res.getResObjKey();
					this.ResourceDao.suspendResource(resObjKey, company.getCompanyKey());
				}
			}
			this.logDao.log(company.getCompanyKey(), adminUser.getUserKey(),
					"suspend personal: " + origUser.getUserKey());
		}
	}

	/**
	 * Copies the list, removes the first token equal to the key, and joins the rest with commas.
	 * For example ["3","501","7"] without 501 gives "3,7". The same method removes an organization
	 * key from an ext-directed list.
	 */
	public String removeUserFromAuthList(int userKey, List<String> oldAuthList) {
		List authList = new ArrayList(oldAuthList);
		authList.remove("" + userKey);
		return CtuUtil.joinTokens(authList, ",");
	}

	/**
	 * isLdap counts as true for "Y" in any letter case, and every other value reads the non-LDAP
	 * tree.
	 */
	private OBSRoot<?> getOrgTree(int companyKey, int orgType, String isLdap) throws ServerException {
		return this.resourceIF.getOBSTree(companyKey, orgType, isLdap.equalsIgnoreCase("Y"));
	}

	/**
	 * Removes only the tree cached for this company and org type.
	 */
	private void clearCacheOBSTree(int companyKey, int orgType) {
		this.resourceIF.removeCachedObsTree(companyKey, orgType);
	}

	/**
	 * Removes the company's cached users so the next lookups reload them.
	 */
	private void clearCachePersonnel(int companyKey) {
		this.userIF.removeCachedCompanyUsers(companyKey);
	}

	/**
	 * Builds an object keyed by each organization's key as a string. Departments, vendors and
	 * customers use their own toJSONObject, and any other organization base is turned into JSON
	 * through its getters.
	 */
	private void putOrgTreeIntoJSON(int companyKey, int orgType, String isLdap, JSONObject response)
			throws ServerException {
		JSONObject orgTree = new JSONObject();
		for (Organization organization : getOrgTree(companyKey, orgType, isLdap).getAllOrganizations()) {
			OrganizationBase orgBase = organization.getOrgBase();
			JSONObject content;
			if (orgBase instanceof Department) {
				content = ((Department) orgBase).toJSONObject();
			} else if (orgBase instanceof Vendor) {
				content = ((Vendor) orgBase).toJSONObject();
			} else if (orgBase instanceof Customer) {
				content = ((Customer) orgBase).toJSONObject();
			} else {
				content = new JSONObject(orgBase);
			}
			orgTree.put(Integer.toString(organization.getOrgObjKey()), content);
		}
		response.put("orgTree", orgTree);
	}

	/**
	 * Logs the exception with the caller's message and writes the exception's own message to
	 * errMsg, replacing any earlier value.
	 */
	public static void putStandardServerExceptionIntoResponse(ServerException se, JSONObject response,
			String message) {
		_cat.error(message, se);
		response.put("errMsg", se.getMessage());
	}

	/**
	 * Looks up each message's field name and text as bundle keys and uses the lookup results. A
	 * field part whose lookup is blank gives no prefix. Otherwise the field part is followed by
	 * the full-width colon "：", giving "<field label>：<message>".
	 */
	private static List<String> convertValidationMessages(CtuResourceBundle rb, ValidationException ve) {
		String empty = "";
		String colon = "：";
		List errMsg = new ArrayList();
		for (ValidationMessage msg : ve.getMessages()) {
			String msgFieldName = msg.getFieldName() == null ? empty : msg.getFieldName();
			String rbFieldName = rb.getString(msgFieldName);
			String preFieldName = rbFieldName.equals(msgFieldName) ? msgFieldName : rbFieldName;
			String fieldName = preFieldName.isBlank() ? empty : preFieldName + colon;
			String msgMessage = msg.getMessage() == null ? empty : msg.getMessage();
			String rbMessage = rb.getString(msgMessage);
			String message = rbMessage.equals(msgMessage) ? msgMessage : rbMessage;
			String result = fieldName + message;
			errMsg.add(result);
		}
		return errMsg;
	}

	/**
	 * Fills errMsg only when it is absent or blank, so a more specific text written earlier, such
	 * as the batch-import summary, is kept. With no converted messages it falls back to the
	 * exception's own message. One message is used as it is, and several are joined with newlines.
	 */
	public static void putStandardValidationExceptionIntoResponse(ValidationException ve, JSONObject response,
			CtuResourceBundle rb) {
		_cat.error("Validation Error", ve);
		if ((!response.keySet().contains("errMsg")) || (response.getString("errMsg") == null)
				|| (response.getString("errMsg").isBlank())) {
			List errMsg = convertValidationMessages(rb, ve);
			StringBuilder errMsgBuilder = new StringBuilder();
			if (errMsg.isEmpty()) {
				errMsgBuilder.append(ve.getMessage());
			} else if (errMsg.size() == 1) {
				errMsgBuilder.append((String) errMsg.get(0));
			} else {
				String newLine = "\n";
				for (int i = 0; i < errMsg.size(); i++) {
					if (i != 0) {
						errMsgBuilder.append(newLine);
					}
					errMsgBuilder.append((String) errMsg.get(i));
				}
			}
			response.put("errMsg", errMsgBuilder.toString());
		}
	}

	/**
	 * Returns the personnel of one organization from the cached tree as an allHumanResources array
	 * of UserBrief JSON. An organization with no personnel gives an empty array and still sets
	 * isOK to "Y".
	 */
	@GET
	@Path("/personnel/v2/{company_key: [0-9]+}/subordinate/get")
	public String getAllHumanResourcesUnderOrganizationV2(@PathParam("company_key") int companyKey,
			@DefaultValue("-1") @QueryParam("org_type") int orgType,
			@DefaultValue("-1") @QueryParam("org_key") int orgKey,
			@DefaultValue("N") @QueryParam("isLdap") String isLdap) {
		JSONObject response = new JSONObject();
		response.put("isOK", "N");
		try {
			OBSRoot orgTree = getOrgTree(companyKey, orgType, isLdap);
			Organization organization = orgTree.getOrganization(orgKey);
			List allPersonnel = organization.getPersonnels();
			JSONArray allHumanResources = new JSONArray();
			if ((allPersonnel != null) && (!allPersonnel.isEmpty())) {
				allPersonnel.forEach(userBrief -> allHumanResources.put(((UserBrief) userBrief).toJson()));
			}
			response.put("allHumanResources", allHumanResources);
			response.put("isOK", "Y");
		} catch (ServerException se) {
			putStandardServerExceptionIntoResponse(se, response, "Unable to get human resources");
		}
		return response.toString();
	}

	/**
	 * Creates a person from multipart form fields through resourceIF. Validation messages return
	 * early, before anything is created. After creation it clears the caches, picks a done
	 * message, writes access log code 2, builds the search index, and saves the admin-by, status
	 * and roles values under keys suffixed with the new user's key through userIF.updateUser.
	 */
	@POST
	@Path("/personnel/v2/{company_key: [0-9]+}/{user_key: [0-9]+}/add/do")
	public String doAddPersonnelV2(@PathParam("company_key") int companyKey, @PathParam("user_key") int userKey,
			@FormDataParam("inOrgKey") @DefaultValue("0") int inOrgKey,
			@FormDataParam("org_type") @DefaultValue("0") int orgType,
			@FormDataParam("parentKey") @DefaultValue("0") int parentKey,
			@FormDataParam("user_name") @DefaultValue("") String userName,
			@FormDataParam("user_id") String userId, @FormDataParam("set_ldap_flag") @DefaultValue("") String setLdapFlag,
			@FormDataParam("isAdd") @DefaultValue("Y") String isAdd, @FormDataParam("isEdit") @DefaultValue("N") String isEdit,
			@FormDataParam("set_login") @DefaultValue("N") String setLogin,
			@FormDataParam("passwd") @DefaultValue("") String password,
			@FormDataParam("repasswd") @DefaultValue("") String rePassword,
			@FormDataParam("class_level") @DefaultValue("0") int classLevel,
			@FormDataParam("valid_duration") @DefaultValue("") String validDuration,
			@FormDataParam("email") @DefaultValue("") String email,
			@FormDataParam("mobile_email") @DefaultValue("") String mobileEmail,
			@FormDataParam("user_is_manager") String isUserManager,
			@FormDataParam("cost_std_time") @DefaultValue("0") int costStdTime,
			@FormDataParam("cost_over_time") @DefaultValue("0") int costOverTime,
			@FormDataParam("rc_sl_obj_keys") String rcSlObjKeys, @FormDataParam("sex") @DefaultValue("") String sex,
			@FormDataParam("identity_number") @DefaultValue("") String identityNumber,
			@FormDataParam("user_has_manager_auth") @DefaultValue("") String userHasManagerAuth,
			@FormDataParam("is_ext_director") @DefaultValue("") String isExtDirector,
			@FormDataParam("prefix") @DefaultValue("") String prefix, @FormDataParam("title") @DefaultValue("") String title,
			@FormDataParam("work_phone") @DefaultValue("") String workPhone,
			@FormDataParam("work_phone_ext") @DefaultValue("") String workPhoneExt,
			@FormDataParam("home_phone") @DefaultValue("") String homePhone,
			@FormDataParam("mobile_phone") @DefaultValue("") String mobilePhone,
			@FormDataParam("fax") @DefaultValue("") String fax,
			@FormDataParam("doc_server_id") @DefaultValue("") String docServerId,
			@FormDataParam("attr1") @DefaultValue("") String attr1,
			@FormDataParam("attr2") @DefaultValue("") String attr2,
			@FormDataParam("attr3") @DefaultValue("") String attr3,
			@FormDataParam("attr4") @DefaultValue("") String attr4,
			@FormDataParam("about_me") @DefaultValue("") String aboutMe,
			@FormDataParam("vintage") @DefaultValue("") String vintage,
			@FormDataParam("career") @DefaultValue("") String career,
			@FormDataParam("expertise") @DefaultValue("") String expertise,
			@FormDataParam("ex_department_name") @DefaultValue("") String exDepartmentName,
			@FormDataParam("contact_address") @DefaultValue("") String contactAddress,
			@FormDataParam("residence_address") @DefaultValue("") String residenceAddress,
			@FormDataParam("mailing_address") @DefaultValue("") String mailingAddress,
			@FormDataParam("captcha_enabled") @DefaultValue("") String captchaEnabled,
			@FormDataParam("personal_info_valid_duration") @DefaultValue("") String personalInfoValidDuration,
			@FormDataParam("vendor_user_type") @DefaultValue("-1") int vendorUserType,
			@FormDataParam("secretary_name") @DefaultValue("") String secretaryName,
			@FormDataParam("secretary_phone") @DefaultValue("") String secretaryPhone,
			@FormDataParam("secretary_email") @DefaultValue("") String secretaryEmail,
			@FormDataParam("personal_website") @DefaultValue("") String personalWebsite,
			@FormDataParam("bank_name") @DefaultValue("") String bankName,
			@FormDataParam("bank_branch") @DefaultValue("") String bankBranch,
			@FormDataParam("bank_account") @DefaultValue("") String bankAccount,
			@FormDataParam("changeDirectedManagerOrgTo") @DefaultValue("") String changeDirectedManagerOrgTo,
			@FormDataParam("rc_sl_disp_names") @DefaultValue("") String rcSlDispNames,
			@FormDataParam("directedOrg") @DefaultValue("") String directedOrg,
			@FormDataParam("extDirectedOrg") @DefaultValue("") String extDirectedOrg,
			@FormDataParam("oldExtDirectedOrg") @DefaultValue("") String oldExtDirectedOrg) {
		// isOK is set to "N" first, so every early return reports failure unless it is changed to
		// "Y" later.
		JSONObject response = new JSONObject();
		response.put("isOK", "N");
		ValidationException ve = new ValidationException();
		Company company;
		User user;
		CtuResourceBundle rb;
		try {
			// The acting user comes from the path, and that user's bundle localizes every message
			// in the response.
			company = this.companyIF.findCompany(companyKey);
			user = this.userIF.getUserByUserKey(company, userKey);
			rb = user.getResourceBundle();
		} catch (ServerException se) {
			putStandardServerExceptionIntoResponse(se, response, "Unable to get user with userKey " + userKey);
			return response.toString();
		}

		FormSetting fs = new FormSetting();
		// Integer fields are stored as one-element int arrays, and text fields as strings.
		fs.put("inOrgKey", new int[] { inOrgKey });
		fs.put("orgType", new int[] { orgType });
		fs.put("parentKey", new int[] { parentKey });
		fs.put("user_name", userName);
		fs.put("user_id", userId);
		fs.put("set_ldap_flag", setLdapFlag);
		fs.put("isAdd", isAdd);
		fs.put("isEdit", isEdit);
		fs.put("set_login", setLogin);
		fs.put("passwd", password);
		fs.put("repasswd", rePassword);
		fs.put("class_level", new int[] { classLevel });
		fs.put("valid_duration", validDuration);
		fs.put("email", email);
		fs.put("mobile_email", mobileEmail);
		// The manager flag and rc_sl_obj_keys are added only when non-blank, so a blank value is
		// left out of the form.
		if ((isUserManager != null) && (!isUserManager.isBlank())) {
			fs.put("user_is_manager", isUserManager);
		}
		fs.put("cost_std_time", new int[] { costStdTime });
		fs.put("cost_over_time", new int[] { costOverTime });
		if ((rcSlObjKeys != null) && (!rcSlObjKeys.isBlank())) {
			fs.put("rc_sl_obj_keys", rcSlObjKeys);
		}
		fs.put("sex", sex);
		fs.put("identity_number", identityNumber);
		fs.put("user_has_manager_auth", userHasManagerAuth);
		fs.put("is_ext_director", isExtDirector);
		fs.put("prefix", prefix);
		fs.put("title", title);
		fs.put("work_phone", workPhone);
		fs.put("work_phone_ext", workPhoneExt);
		fs.put("home_phone", homePhone);
		fs.put("mobile_phone", mobilePhone);
		fs.put("fax", fax);
		fs.put("doc_server_id", docServerId);
		fs.put("attr1", attr1);
		fs.put("attr2", attr2);
		fs.put("attr3", attr3);
		fs.put("attr4", attr4);
		fs.put("about_me", aboutMe);
		fs.put("vintage", vintage);
		fs.put("career", career);
		fs.put("expertise", expertise);
		fs.put("ex_department_name", exDepartmentName);
		fs.put("contact_address", contactAddress);
		fs.put("residence_address", residenceAddress);
		fs.put("mailing_address", mailingAddress);
		fs.put("captcha_enabled", captchaEnabled);
		fs.put("personal_info_valid_duration", personalInfoValidDuration);
		fs.put("vendor_user_type", new int[] { vendorUserType });
		fs.put("secretary_name", secretaryName);
		fs.put("secretary_phone", secretaryPhone);
		fs.put("secretary_email", secretaryEmail);
		fs.put("personal_website", personalWebsite);
		fs.put("bank_name", bankName);
		fs.put("bank_branch", bankBranch);
		fs.put("bank_account", bankAccount);
		fs.put("changeDirectedManagerOrgTo", changeDirectedManagerOrgTo);
		fs.put("rc_sl_disp_names", rcSlDispNames);
		fs.put("directedOrg", directedOrg);
		fs.put("extDirectedOrg", extDirectedOrg);
		fs.put("oldExtDirectedOrg", oldExtDirectedOrg);
		try {
			// Matches "Y" in any letter case.
			boolean isOpenAccount = (setLogin != null) && (setLogin.equalsIgnoreCase("Y"));

			// The parent organization is taken from parentKey. inOrgKey is only stored in the form
			// and echoed back in the response.
			OrganizationBase org = this.organizationIF.getOrganizationBase(companyKey, parentKey, orgType);

			this.resourceIF.checkPersonnelData(fs, ve, org, company, rb, orgType, "");
			if (ve.hasMessage()) {
				putStandardValidationExceptionIntoResponse(ve, response, rb);
				return response.toString();
			}
			int createdUserKey = this.resourceIF.createPersonnels(fs, company, user, org, orgType);
			this.resourceIF.setCachedOBSUpdateTime();
			clearCacheOBSTree(companyKey, orgType);
			clearCachePersonnel(companyKey);
			// The done message depends on org type and on the hrbs_admin role. For example org
			// type 0, hrbs_admin and set_login "y" give add_personnel_and_internal_user. Any org
			// type other than 0, 1 or 2 only logs an error, and the person created above stays
			// created.
			if (orgType == 0) {
				if ((user.hasRole("hrbs_admin")) && (isOpenAccount)) {
					response.put("msg", rb.getString("msg.done.add_personnel_and_internal_user"));
				} else if (user.hasRole("hrbs_admin")) {
					response.put("msg", rb.getString("msg.done.add_personnel_plus_internal_notes"));
				} else {
					response.put("msg", rb.getString("msg.done.add_personnel"));
				}
			} else if ((orgType == 1) || (orgType == 2)) {
				if ((user.hasRole("hrbs_admin")) && (isOpenAccount)) {
					response.put("msg", rb.getString("msg.done.add_personnel_and_external_user"));
				} else if (user.hasRole("hrbs_admin")) {
					response.put("msg", rb.getString("msg.done.add_personnel_plus_external_notes"));
				} else {
					response.put("msg", rb.getString("msg.done.add_personnel"));
				}
			} else {
				_cat.error("The orgType is illegal with orgType = " + orgType);
			}
			this._personalInfoIF.createPersonalInfoAccessLog(companyKey, userKey, createdUserKey, 2,
					AppUtil.getPersonalInfoLogPageByOrgType(orgType), "* " + rb.getString("log.create"));
			this.userIF.createUserFulltextSearchIndex(company, createdUserKey);
			response.put("uKey", createdUserKey);
			response.put("inOrgKey", inOrgKey);
			response.put("parentKey", parentKey);
			User createdUser = this.userIF.getUserByUserKey(company, createdUserKey);
			// The created user's status and roles are read back from the store before updateUser
			// is called.
			fs.put("admin_by_" + createdUserKey, user.getUserID());
			fs.put("user_status_" + createdUserKey, createdUser.getUserStatus());
			fs.put("user_roles_" + createdUserKey, createdUser.getUserRoles());
			this.userIF.updateUser(user, company, createdUser, fs, false);
			response.put("isOK", "Y");
		} catch (ServerException se) {
			putStandardServerExceptionIntoResponse(se, response, "Unable to handle organizationBase");
		} catch (ValidationException v) {
			_cat.error("Unable to update user", v);
			response.put("errMsg", v.getMessage());
		}
		return response.toString();
	}

	/**
	 * Edits the user named by userKey4Edition, acting as the path user. If user_is_archived is
	 * "Y", reserved resources add a message. Any message leads to a re-display response with the
	 * organization tree, any document servers, the personnel bean and account flags, and nothing
	 * is saved. Otherwise it saves through resourceIF, clears the caches, writes a type-specific
	 * change log with code 3, and rebuilds the search entry.
	 */
	@POST
	@Path("/personnel/v2/{company_key: [0-9]+}/{user_key: [0-9]+}/edit/do")
	public String doEditPersonnelV2(@PathParam("company_key") int companyKey, @PathParam("user_key") int userKey,
			@FormDataParam("userKey4Edition") @DefaultValue("0") int userKey4Edition,
			@FormDataParam("inOrgKey") @DefaultValue("0") int inOrgKey,
			@FormDataParam("org_type") @DefaultValue("0") int orgType,
			@FormDataParam("parentKey") @DefaultValue("0") int parentKey,
			@FormDataParam("user_name") @DefaultValue("") String userName,
			@FormDataParam("user_id") String userId, @FormDataParam("set_ldap_flag") @DefaultValue("") String setLdapFlag,
			@FormDataParam("isAdd") @DefaultValue("N") String isAdd, @FormDataParam("isEdit") @DefaultValue("Y") String isEdit,
			@FormDataParam("set_login") @DefaultValue("Y") String setLogin,
			@FormDataParam("passwd") @DefaultValue("") String password,
			@FormDataParam("repasswd") @DefaultValue("") String rePassword,
			@FormDataParam("old_class_level") @DefaultValue("0") int oldClassLevel,
			@FormDataParam("class_level") @DefaultValue("0") int classLevel,
			@FormDataParam("valid_duration") @DefaultValue("") String validDuration,
			@FormDataParam("email") @DefaultValue("") String email,
			@FormDataParam("mobile_email") @DefaultValue("") String mobileEmail,
			@FormDataParam("user_is_archived") @DefaultValue("N") String isUserArchived,
			@FormDataParam("user_is_manager") String isUserManager,
			@FormDataParam("cost_std_time") @DefaultValue("0") int costStdTime,
			@FormDataParam("cost_over_time") @DefaultValue("0") int costOverTime,
			@FormDataParam("rc_sl_obj_keys") String rcSlObjKeys, @FormDataParam("sex") @DefaultValue("") String sex,
			@FormDataParam("identity_number") @DefaultValue("") String identityNumber,
			@FormDataParam("user_has_manager_auth") @DefaultValue("") String userHasManagerAuth,
			@FormDataParam("is_ext_director") @DefaultValue("") String isExtDirector,
			@FormDataParam("prefix") @DefaultValue("") String prefix, @FormDataParam("title") @DefaultValue("") String title,
			@FormDataParam("work_phone") @DefaultValue("") String workPhone,
			@FormDataParam("work_phone_ext") @DefaultValue("") String workPhoneExt,
			@FormDataParam("home_phone") @DefaultValue("") String homePhone,
			@FormDataParam("mobile_phone") @DefaultValue("") String mobilePhone,
			@FormDataParam("fax") @DefaultValue("") String fax,
			@FormDataParam("doc_server_id") @DefaultValue("") String docServerId,
			@FormDataParam("attr1") @DefaultValue("") String attr1,
			@FormDataParam("attr2") @DefaultValue("") String attr2,
			@FormDataParam("attr3") @DefaultValue("") String attr3,
			@FormDataParam("attr4") @DefaultValue("") String attr4,
			@FormDataParam("about_me") @DefaultValue("") String aboutMe,
			@FormDataParam("vintage") @DefaultValue("") String vintage,
			@FormDataParam("career") @DefaultValue("") String career,
			@FormDataParam("expertise") @DefaultValue("") String expertise,
			@FormDataParam("ex_department_name") @DefaultValue("") String exDepartmentName,
			@FormDataParam("contact_address") @DefaultValue("") String contactAddress,
			@FormDataParam("residence_address") @DefaultValue("") String residenceAddress,
			@FormDataParam("mailing_address") @DefaultValue("") String mailingAddress,
			@FormDataParam("captcha_enabled") @DefaultValue("") String captchaEnabled,
			@FormDataParam("personal_info_valid_duration") @DefaultValue("") String personalInfoValidDuration,
			@FormDataParam("vendor_user_type") @DefaultValue("-1") int vendorUserType,
			@FormDataParam("secretary_name") @DefaultValue("") String secretaryName,
			@FormDataParam("secretary_phone") @DefaultValue("") String secretaryPhone,
			@FormDataParam("secretary_email") @DefaultValue("") String secretaryEmail,
			@FormDataParam("personal_website") @DefaultValue("") String personalWebsite,
			@FormDataParam("bank_name") @DefaultValue("") String bankName,
			@FormDataParam("bank_branch") @DefaultValue("") String bankBranch,
			@FormDataParam("bank_account") @DefaultValue("") String bankAccount,
			@FormDataParam("changeDirectedManagerOrgTo") @DefaultValue("") String changeDirectedManagerOrgTo,
			@FormDataParam("rc_sl_disp_names") @DefaultValue("") String rcSlDispNames,
			@FormDataParam("directedOrg") @DefaultValue("") String directedOrg,
			@FormDataParam("extDirectedOrg") @DefaultValue("") String extDirectedOrg,
			@FormDataParam("oldExtDirectedOrg") @DefaultValue("") String oldExtDirectedOrg) {
		JSONObject response = new JSONObject();
		response.put("isOK", "N");
		ValidationException ve = new ValidationException();
		Company company;
		User user;
		CtuResourceBundle rb;
		try {
			company = this.companyIF.findCompany(companyKey);
			user = this.userIF.getUserByUserKey(company, userKey);
			rb = user.getResourceBundle();
		} catch (ServerException se) {
			putStandardServerExceptionIntoResponse(se, response, "Unable to get user with userKey " + userKey);
			return response.toString();
		}

		FormSetting fs = new FormSetting();
		fs.put("userKey", new int[] { userKey4Edition });
		fs.put("inOrgKey", new int[] { inOrgKey });
		fs.put("orgType", new int[] { orgType });
		fs.put("parentKey", new int[] { parentKey });
		fs.put("user_name", userName);
		fs.put("user_id", userId);
		fs.put("set_ldap_flag", setLdapFlag);
		fs.put("isAdd", isAdd);
		fs.put("isEdit", isEdit);
		fs.put("set_login", setLogin);
		fs.put("passwd", password);
		fs.put("repasswd", rePassword);
		fs.put("old_class_level", new int[] { oldClassLevel });
		fs.put("class_level", new int[] { classLevel });
		fs.put("valid_duration", validDuration);
		fs.put("email", email);
		fs.put("mobile_email", mobileEmail);
		fs.put("user_is_archived", isUserArchived);
		if ((isUserManager != null) && (!isUserManager.isBlank())) {
			fs.put("user_is_manager", isUserManager);
		}
		fs.put("cost_std_time", new int[] { costStdTime });
		fs.put("cost_over_time", new int[] { costOverTime });
		fs.put("rc_sl_obj_keys", rcSlObjKeys);
		fs.put("sex", sex);
		fs.put("identity_number", identityNumber);
		fs.put("user_has_manager_auth", userHasManagerAuth);
		fs.put("is_ext_director", isExtDirector);
		fs.put("prefix", prefix);
		fs.put("title", title);
		fs.put("work_phone", workPhone);
		fs.put("work_phone_ext", workPhoneExt);
		fs.put("home_phone", homePhone);
		fs.put("mobile_phone", mobilePhone);
		fs.put("fax", fax);
		fs.put("doc_server_id", docServerId);
		fs.put("attr1", attr1);
		fs.put("attr2", attr2);
		fs.put("attr3", attr3);
		fs.put("attr4", attr4);
		fs.put("about_me", aboutMe);
		fs.put("vintage", vintage);
		fs.put("career", career);
		fs.put("expertise", expertise);
		fs.put("ex_department_name", exDepartmentName);
		fs.put("contact_address", contactAddress);
		fs.put("residence_address", residenceAddress);
		fs.put("mailing_address", mailingAddress);
		fs.put("captcha_enabled", captchaEnabled);
		fs.put("personal_info_valid_duration", personalInfoValidDuration);
		fs.put("vendor_user_type", new int[] { vendorUserType });
		fs.put("secretary_name", secretaryName);
		fs.put("secretary_phone", secretaryPhone);
		fs.put("secretary_email", secretaryEmail);
		fs.put("personal_website", personalWebsite);
		fs.put("bank_name", bankName);
		fs.put("bank_branch", bankBranch);
		fs.put("bank_account", bankAccount);
		fs.put("changeDirectedManagerOrgTo", changeDirectedManagerOrgTo);
		fs.put("rc_sl_disp_names", rcSlDispNames);
		fs.put("directedOrg", directedOrg);
		fs.put("extDirectedOrg", extDirectedOrg);
		fs.put("oldExtDirectedOrg", oldExtDirectedOrg);
		try {
			User user4Edition = this.userIF.getUserByUserKey(company, userKey4Edition);
			// A missing target user becomes a ServerException, and its message reaches errMsg.
			if (user4Edition == null) {
				throw new ServerException("Unable to get user for edition");
			}
			int userType = user4Edition.getUserType();
			List<Resource> toArchivedResources = new ArrayList<>();
			if (isUserArchived.equals("Y")) {
				toArchivedResources = this.resourceIF.getHumanResourcesByUserKey(companyKey, userKey4Edition);
				// Keyed by resource key as a string. When two usages share a resource, the later
				// one is kept.
				Map resourceKeys = this.resourceIF.getReservationResourceUsage(companyKey,
						this.companyIF.getToday(company), null).stream()
								.collect(Collectors.toMap(r -> Integer.toString(r.getResObjKey()),
										Function.identity(), (a, b) -> b));
				// Maps the root key of each reserved resource to its name, and a later duplicate
				// replaces the earlier name. The names are joined in HashMap order.
				Map notAllowed = (Map) toArchivedResources.stream()
						.filter(r -> resourceKeys.containsKey(Integer.toString(r.getResObjKey())))
						.collect(Collectors.toMap(r -> Integer.toString(r.getRootObjKey()), Resource::getName,
								(a, b) -> b));
				if (!notAllowed.isEmpty()) {
					ve.addMessage(rb.getString("msg.validation.users_are_reserved") + ":"
							+ String.join(",", notAllowed.values()));
				}
			}
			OrganizationBase org = this.organizationIF.getOrganizationBase(companyKey, parentKey, orgType);
			// The target's current status is passed in, so the check can compare it with the
			// requested one.
			this.resourceIF.checkPersonnelData(fs, ve, org, company, rb, orgType, user4Edition.getUserStatus());
			if (ve.hasMessage()) {
				putOrgTreeIntoJSON(companyKey, orgType, setLdapFlag, response);
				// Document servers are listed only when the company has the distributed document
				// module.
				if (company.hasDistributedDocServiceModule()) {
					response.put("hasDocServer", company.hasDistributedDocServiceModule());
					response.put("docServers",
							new JSONArray(
									(Collection) docIF.loadDocServers(company).stream().map(DocServer::toJSONObject)
											.collect(Collectors.toList())));
				}
				putStandardValidationExceptionIntoResponse(ve, response, rb);
				// The ext-directed button is allowed only when the user already has a non-empty
				// ext-directed list.
				response.put("canSelectExtDirectedButton", user4Edition.getExtDirectedOrgList().length() > 0);
				response.put("isEdit", "Y");
				response.put("is_active", user4Edition.isActive() ? "Y" : "N");
				response.put("orgType", orgType);
				response.put("personnel", new JSONObject(user4Edition));
				// Types 7 and 8 are reported as having no login account, and every other type as
				// having one.
				response.put("hasAccount", userType == 7 || userType == 8 ? "N" : "Y");
				return response.toString();
			}
			// The resource list is empty unless archiving was requested, so only an archiving edit
			// hands resources over.
			this.resourceIF.updatePersonnels(fs, company, user, user4Edition, org, toArchivedResources);
			this.resourceIF.setCachedOBSUpdateTime();
			clearCacheOBSTree(companyKey, orgType);
			clearCachePersonnel(companyKey);

			UserBia userBia = new UserBia(this.resourceIF.getHumanResourceBia(companyKey), rb);
			String userModLog;
			if (orgType == 1) {
				userModLog = this.userIF.generateUserChangeLog(company, rb,
						this.userIF.getVendorUserByUserKey(company, userKey4Edition), userBia);
			} else if (orgType == 2) {
				userModLog = this.userIF.generateUserChangeLog(company, rb,
						this.userIF.getCustomerUserByUserKey(company, userKey4Edition), userBia);
			} else {
				userModLog = this.userIF.generateUserChangeLog(company, rb, user4Edition, userBia);
			}
			this._personalInfoIF.createPersonalInfoAccessLog(companyKey, userKey, userKey4Edition, 3,
					AppUtil.getPersonalInfoLogPageByOrgType(orgType), userModLog);
			this.searchIF.deleteSearchIndex(company, userKey4Edition, 23);
			this.userIF.createUserFulltextSearchIndex(company, userKey4Edition);
			response.put("orgType", orgType);
			response.put("ukey", userKey4Edition);
			response.put("showPerson", "Y");
			// inOrgKey comes from the user as loaded before the update, so after a move it reports
			// the previous organization.
			response.put("inOrgKey", user4Edition.getOrgKey());
			response.put("parentKey", parentKey);
			response.put("doEditPersonnelsOK", "Y");
			response.put("isOK", "Y");
		} catch (ServerException se) {
			putStandardServerExceptionIntoResponse(se, response, "Unable to handle user");
		}
		return response.toString();
	}

	/**
	 * Builds the personnel Excel template for one organization through resourceIF, reads the file
	 * into memory, and returns it as the attachment "sample.xls". The temporary file is deleted in
	 * finally, after its bytes have been read. An org type of -1, a missing file or any failure
	 * returns a bare 500.
	 */
	@GET
	@Path("/personnel/v2/{company_key: [0-9]+}/{user_key: [0-9]+}/batch/download")
	public Response downloadResourceSampleExcelV2(@PathParam("company_key") int companyKey,
			@PathParam("user_key") int userKey, @DefaultValue("-1") @QueryParam("org_type") int orgType,
			@DefaultValue("0") @QueryParam("org_key") int orgKey,
			@DefaultValue("") @QueryParam("isOrg") String isOrgFlag,
			@DefaultValue("") @QueryParam("containsData") String containsData,
			@DefaultValue("") @QueryParam("only_now_org") String onlyNowOrg,
			@DefaultValue("N") @QueryParam("isLdap") String isLdap) {
		Company company;
		User user;
		CtuResourceBundle rb;
		try {
			company = this.companyIF.findCompany(companyKey);
			user = this.userIF.getUserByUserKey(company, userKey);
			rb = user.getResourceBundle();
		} catch (ServerException se) {
			_cat.error("Unable to get user with userKey " + userKey, se);
			return Response.serverError().build();
		}

		FormSetting fs = new FormSetting();
		fs.put("org_type", new int[] { orgType });
		fs.put("org_key", new int[] { orgKey });
		fs.put("isOrg", isOrgFlag);
		fs.put("containsData", containsData);
		fs.put("only_now_org", onlyNowOrg);

		try {
			if (orgType == -1) {
				throw new InvalidParameterServerException("invalid org type : " + orgType);
			}
			OBSRoot orgTree = getOrgTree(companyKey, orgType, isLdap);
			Organization nowOrg = orgTree.getOrganization(orgKey);
			// isOrg is true when the isOrg query parameter is non-blank. The template then holds
			// only the organization layout, and the comparison data is added only when isOrg is
			// false.
			boolean isOrg = (fs.containsKey("isOrg")) && (!fs.getValue("isOrg").isBlank());
			this.resourceIF.composeObsColumnNameAndExplainToString(company, fs, user, isOrg, orgType, orgTree, nowOrg, rb);
			if (!isOrg) {
				this.resourceIF.composeComparativeTableDataString(fs, rb, orgTree, nowOrg, company, orgType);
			}
			String filePath = this.resourceIF.transferCsvToXlsForObs(company, user, fs, rb, isOrg, orgType);
			File file = null;
			try {
				file = new File(filePath);
				if (file.exists()) {
					byte[] fileContent = Files.readAllBytes(file.toPath());
					Response.ResponseBuilder builder = Response.ok(fileContent);
					builder.header("Content-Type", "application/octet-stream");
					builder.header("Content-Disposition", "attachment; filename=sample.xls");
					return builder.build();
				}
			} finally {
				if ((file != null) && (file.delete())) {
					_cat.info(filePath + "deleted");
				}
			}
		} catch (InvalidParameterServerException ipse) {
			_cat.error("Unable to get org type", ipse);
		} catch (ServerException | IOException se) {
			_cat.error("Unable to download Excel", se);
		}
		return Response.serverError().build();
	}

	/**
	 * Imports personnel from one uploaded .xls or .xlsx file. isUpdate "Y" updates existing users,
	 * and any other value creates new ones. It reports the affected user keys as a comma-separated
	 * list. Row-level failures collected in validationList come back as JSON, and the temporary
	 * upload is deleted in finally on every path.
	 */
	@POST
	@Path("/personnel/v2/{company_key: [0-9]+}/{user_key: [0-9]+}/personnel/batch/upload")
	public String importPersonnelDataFromExcelV2(@Context HttpServletRequest request, @PathParam("company_key") int companyKey,
			@PathParam("user_key") int userKey, @FormDataParam("org_type") @DefaultValue("-1") int orgType,
			@FormDataParam("org_key") @DefaultValue("-1") int orgKey,
			@FormDataParam("isLdap") @DefaultValue("N") String isLdap,
			@FormDataParam("isUpdate") @DefaultValue("N") String isUpdate,
			@FormDataParam("file") InputStream fileInputStream, @FormDataParam("file") FormDataBodyPart fileContent,
			@FormDataParam("file") FormDataContentDisposition fileMetaData) {
		JSONObject response = new JSONObject();
		response.put("isOK", "N");
		ValidationException ve = new ValidationException();
		Company company;
		User user;
		CtuResourceBundle rb;
		try {
			company = this.companyIF.findCompany(companyKey);
			user = this.userIF.getUserByUserKey(company, userKey);
			rb = user.getResourceBundle();
		} catch (ServerException se) {
			putStandardServerExceptionIntoResponse(se, response, "Unable to get user with userKey " + userKey);
			return response.toString();
		}

		boolean isCreate = !isUpdate.equalsIgnoreCase("Y");

		UploadedFile uploadedFile = null;
		List validationList = new LinkedList();
		try {
			// A missing org key or org type (both default to -1) is reported before the upload is
			// read.
			if (orgKey < 0) {
				throw new InvalidParameterServerException("Unable to find orgKey");
			}

			if (orgType < 0) {
				throw new InvalidParameterServerException("Unable to find orgType");
			}

			Map uploadedFileMap;
			try {
				uploadedFileMap = this.fileIF.getUploadedFileWithFileSizeLimit(companyKey, request, fileInputStream,
						fileContent, fileMetaData);
			} catch (ServerException se) {
				_cat.error("There's something wrong with the uploaded file", se);
				throw se;
			} catch (FileSizeLimitException fsle) {
				_cat.error("The size of the uploaded file is too big", fsle);
				// The size error is wrapped so that the ServerException handler reports it through
				// errMsg.
				throw new ServerException(fsle);
			}

			// The map must hold exactly one file, which is why the single entry can be taken
			// below.
			if (uploadedFileMap.size() != 1) {
				ve.addMessage("msg.validation.not_legal_org_excel_file");
				throw ve;
			}

			String uploadedFileName = (String) new ArrayList(uploadedFileMap.keySet()).get(0);
			uploadedFile = (UploadedFile) uploadedFileMap.get(uploadedFileName);

			// The extension test is case-sensitive, so "staff.XLS" is rejected.
			if ((!uploadedFileName.endsWith(".xls")) && (!uploadedFileName.endsWith(".xlsx"))) {
				ve.addMessage("msg.validation.not_legal_org_excel_file");
				throw ve;
			}
			List personInfoList = new LinkedList();

			List personDataKeyNumberList = new LinkedList();

			StringBuilder tiersOfUnDataStr = new StringBuilder();

			try {
				this.resourceIF.parseExcelToPersionDataList(personInfoList, uploadedFile, rb, isCreate,
						personDataKeyNumberList, company, tiersOfUnDataStr, orgType);
			} catch (ValidationException v) {
				_cat.error("Something may be wrong about the userKey", v);
				throw v;
			} catch (Exception e) {
				ve.addMessage("msg.validation.not_legal_org_excel_file");
				throw ve;
			}
			// The user list is read before the import so that new users can be found afterwards by
			// difference.
			List<User> allUsersBeforeAddition = this.userIF.getUsersByCompany(company);
			OBSRoot obsRoot = getOrgTree(companyKey, orgType, isLdap);

			this.resourceIF.createPersionsUnderOrg(personInfoList, user, company, validationList, obsRoot.getOrganization(orgKey), isCreate,
					personDataKeyNumberList, orgType, obsRoot);

			this.resourceIF.setCachedOBSUpdateTime();
			clearCacheOBSTree(companyKey, orgType);
			clearCachePersonnel(companyKey);
			List<User> allUsers = this.userIF.getUsersByCompany(company);
			Set affectedUserKeys = new HashSet();
			
			// In update mode each parsed row is a Vector whose first element is a List starting
			// with the user key. Only keys that still resolve to a user are reported.
			if (!isCreate) {
				for (Object o : personInfoList) {
					List info = (List) ((Vector) o).get(0);
					User u=this.userIF.getUserByUserKey(company, Integer.parseInt(info.get(0).toString()));
					if(u!=null) {
						affectedUserKeys.add(u.getUserKey());
					}
				}
			} else {
				// Newly created users are those not present before the import
				Set allUserKeysBeforeAddition = (Set) allUsersBeforeAddition.stream().map(User::getUserKey)
						.collect(Collectors.toSet());
				// In create mode the affected keys are those present after the import but not in
				// the earlier snapshot.
				allUsers.stream().map(User::getUserKey)
						.filter(key -> !allUserKeysBeforeAddition.contains(key))
						.forEach(affectedUserKeys::add);
			}
			// The keys come from a HashSet, so their order in the string is not fixed.
			response.put("userKeys", affectedUserKeys.stream().map(k->k.toString()).collect(Collectors.joining(",")));
			response.put("isOK", "Y");
		} catch (InvalidParameterServerException ipse) {
			_cat.error("Unable to get org", ipse);
			response.put("errMsg", ipse.getMessage());
		} catch (ServerException se) {
			putStandardServerExceptionIntoResponse(se, response, "Unable to import data");
		} catch (ValidationException v) {
			_cat.error("Unable to get data", v);
			// Each validationList entry holds the Excel row number, the user key and that row's
			// ValidationException, in that order.
			if (validationList.size() > 0) {
				JSONArray array = new JSONArray();
				for (Object o : validationList) {
					List list = (List) o;
					JSONObject object = new JSONObject();
					object.put("excelRowNum", list.get(0).toString());
					object.put("userKey", list.get(1).toString());
					JSONArray errMsgs = new JSONArray();
					ValidationException shouldBeVe = (ValidationException) list.get(2);
					convertValidationMessages(rb, shouldBeVe).forEach(errMsgs::put);
					object.put("validationMessages", errMsgs);
					array.put(object);
				}
				response.put("validationList", array);
			}
			// When the only top-level message translates to the batch_create_topic text, errMsg is
			// rebuilt as one line per row, for example topic "T", row 3 and messages "A","B" give
			// "T：3，A，B". The call below then keeps that text because errMsg is non-blank.
			if (v.getMessageSize() == 1) {
				String validationListKey = "validationList";
				if ((response.has(validationListKey)) && (response.getJSONArray(validationListKey).length() > 0)) {
					String msgFromValidation = v.getMessages()[0].getMessage();
					String rbMsgFromValidation = rb.getString(msgFromValidation);
					String messageFromValidation = rbMsgFromValidation.equals(msgFromValidation) ? msgFromValidation
							: rbMsgFromValidation;
					if (messageFromValidation.equals(rb.getString("msg.validation.batch_create_topic"))) {
						StringBuilder errMsgBuilder = new StringBuilder();
						String notation1 = "，";
						String notation2 = "：";
						String newLine = "\n";
						JSONArray array = response.getJSONArray(validationListKey);
						for (int i = 0; i < array.length(); i++) {
							JSONObject json = array.getJSONObject(i);
							String excelRowNum = json.getString("excelRowNum");
							JSONArray validationMessages = json.getJSONArray("validationMessages");
							StringBuilder validationMessageBuilder = new StringBuilder();
							if (validationMessages.length() <= 1) {
								validationMessageBuilder.append(validationMessages.getString(0));
							} else {
								for (int j = 0; j < validationMessages.length(); j++) {
									if (j != 0) {
										validationMessageBuilder.append(notation1);
									}
									validationMessageBuilder.append(validationMessages.get(j));
								}
							}
							String validationMessage = validationMessageBuilder.toString();
							String combined = messageFromValidation + notation2 + excelRowNum + notation1
									+ validationMessage;
							if (i != 0) {
								errMsgBuilder.append(newLine);
							}
							errMsgBuilder.append(combined);
						}
						response.put("errMsg", errMsgBuilder.toString());
					}
				}
			}
			putStandardValidationExceptionIntoResponse(v, response, rb);
		} finally {
			if (uploadedFile != null) {
				try {
					Files.deleteIfExists(uploadedFile.getFile().toPath());
				} catch (IOException ioe) {
					_cat.error("Unable to delete tmp file", ioe);
				}
			}
		}
		return response.toString();
	}

	/**
	 * Replaces the ext-directed organizations of targetUserKey with selectedOrgKeys. The tree is
	 * chosen by the target's org type, and the authentication check runs for the target user and
	 * inOrgKey.
	 */
	@POST
	@Path("/personnel/v2/{company_key: [0-9]+}/{user_key: [0-9]+}/extra/director/set")
	public String setExtraDirectorV2(@PathParam("company_key") int companyKey, @PathParam("user_key") int userKey,
			@FormDataParam("isLdap") @DefaultValue("N") String isLdap,
			@FormDataParam("inOrgKey") @DefaultValue("0") int inOrgKey,
			@FormDataParam("targetUserKey") @DefaultValue("0") int targetUserKey,
			@FormDataParam("selectedOrgKeys") @DefaultValue("") String selectedOrgKeys) {
		JSONObject response = new JSONObject();
		response.put("isOK", "N");
		Company company;
		CtuResourceBundle rb;
		try {
			company = this.companyIF.findCompany(companyKey);
			User user = this.userIF.getUserByUserKey(company, userKey);
			rb = user.getResourceBundle();
		} catch (ServerException se) {
			putStandardServerExceptionIntoResponse(se, response, "Unable to get user with userKey " + userKey);
			return response.toString();
		}
		User targetUser;
		try {
			targetUser = this.userIF.getUserByUserKey(company, targetUserKey);
		} catch (ServerException se) {
			putStandardServerExceptionIntoResponse(se, response, "Unable to get user with userKey " + targetUserKey);
			return response.toString();
		}
		try {
			int orgType = targetUser.getOrgType();
			OBSRoot orgTree = getOrgTree(companyKey, orgType, isLdap);
			this.resourceIF.checkOBSAuthentication(company, targetUser, orgTree, inOrgKey);
			String orgKeysStr = selectedOrgKeys;
			String comma = ",";
			// Any letter in the input clears it. A JSON array of integers is then joined with
			// commas, and if parsing fails the earlier value is kept. For example "[12,15]" gives
			// "12,15", the plain list "12,15" stays as it is, and "abc" gives "".
			if (orgKeysStr.matches(".*[a-zA-Z].*")) {
				orgKeysStr = "";
			}
			try {
				StringBuilder orgKeysBuilder = new StringBuilder();
				new JSONArray(selectedOrgKeys)
						.forEach(o -> orgKeysBuilder.append(((Integer) o).intValue()).append(comma));
				orgKeysStr = orgKeysBuilder.toString();
				if (orgKeysStr.endsWith(comma)) {
					orgKeysStr = orgKeysStr.substring(0, orgKeysStr.length() - comma.length());
				}
			} catch (Exception e) {
			}
			this.resourceIF.changeExtDirectedOrgAndBy(company, orgKeysStr, targetUser);
			this.resourceIF.setCachedOBSUpdateTime();
			clearCacheOBSTree(companyKey, orgType);
			clearCachePersonnel(companyKey);
			response.put("DoneMsg", rb.getString("msg.done.change_ext_directed_org"));
			response.put("isOK", "Y");
		} catch (ServerException se) {
			putStandardServerExceptionIntoResponse(se, response, "Unable to set extra director");
		}
		return response.toString();
	}

	/**
	 * Moves the selected users from the parentKey organization to moveTo, using the target's
	 * highest sequence number as the starting point. After the move it clears the caches and the
	 * two session keys for this org type.
	 */
	@POST
	@Path("/personnel/v2/{company_key: [0-9]+}/{user_key: [0-9]+}/move/do")
	public String doMovePersonnelV2(@PathParam("company_key") int companyKey, @PathParam("user_key") int userKey,
			@FormDataParam("isLdap") @DefaultValue("N") String isLdap,
			@FormDataParam("org_type") @DefaultValue("-1") int orgType,
			@FormDataParam("parentKey") @DefaultValue("0") int parentKey,
			@FormDataParam("moveTo") @DefaultValue("0") int moveTo,
			@FormDataParam("selectedUserKeys") @DefaultValue("") String selectedUserKeys,
			@Context HttpServletRequest request) {
		JSONObject response = new JSONObject();
		response.put("isOK", "N");
		ValidationException ve = new ValidationException();
		Company company;
		User user;
		CtuResourceBundle rb;
		try {
			company = this.companyIF.findCompany(companyKey);
			user = this.userIF.getUserByUserKey(company, userKey);
			rb = user.getResourceBundle();
		} catch (ServerException se) {
			putStandardServerExceptionIntoResponse(se, response, "Unable to get user with userKey " + userKey);
			return response.toString();
		}
		// Keys come as a JSON array or, failing that, a comma-separated list
		Set userKeysToMove = new HashSet();
		// Keys are read as a JSON array of integers, or failing that as a comma-separated list. A
		// bad token stops the list parse, and the keys added before it are kept: "4,x,6" gives
		// {4}.
		try {
			new JSONArray(selectedUserKeys).forEach(o -> userKeysToMove.add(((Integer) o).intValue()));
		} catch (Exception e) {
			try {
				Arrays.stream(selectedUserKeys.split(",")).forEach(key -> userKeysToMove.add(Integer.parseInt(key)));
			} catch (Exception e1) {
			}
		}
		try {
			List usersToMove = new ArrayList();
			for (int key : (Set<Integer>) userKeysToMove) {
				usersToMove.add(this.userIF.getUserByUserKey(company, key));
			}

			// An empty selection becomes a validation message that the ValidationException handler
			// turns into errMsg.
			if (usersToMove.isEmpty()) {
				ve.addMessage("msg.validation.rm_obs_personnels_please_check");
				throw ve;
			}

			OBSRoot orgTree = getOrgTree(companyKey, orgType, isLdap);
			Organization targetOrg = orgTree.getOrganization(moveTo);
			OrganizationBase targetOB = this.organizationIF.getOrganizationBase(companyKey, moveTo, orgType);
			OrganizationBase oldOB = this.organizationIF.getOrganizationBase(companyKey, parentKey, orgType);
			this.resourceIF.movePersonnels(usersToMove, oldOB, targetOB, this.resourceIF.getMaxSeqOfPerson(targetOrg), company,
					user);

			this.resourceIF.setCachedOBSUpdateTime();
			clearCacheOBSTree(companyKey, orgType);
			clearCachePersonnel(companyKey);
			removeSubSessionKey(request, company, "userKeyM2OrgKeyMap_" + orgType);
			removeSubSessionKey(request, company, "allPersonsOrgMap_" + orgType);
			response.put("DoneMsg", rb.getString("msg.done.edit_personnel"));
			response.put("isOK", "Y");
		} catch (ServerException se) {
			putStandardServerExceptionIntoResponse(se, response, "Unable to move users");
		} catch (ValidationException v) {
			putStandardValidationExceptionIntoResponse(v, response, rb);
		}
		return response.toString();
	}

	/**
	 * Archives the selected users. Each user's own organization must pass the authentication
	 * check. Unless inQueryStep is "Y", the parent organization must pass it too. If any of their
	 * human resources is reserved from today on, errMsg lists the messages and nothing is
	 * archived. Otherwise it writes the same status change log for each user as access code 3 and
	 * clears the caches.
	 */
	@POST
	@Path("/personnel/v2/{company_key: [0-9]+}/{user_key: [0-9]+}/archive/do")
	public String doArchivePersonnelV2(@PathParam("company_key") int companyKey, @PathParam("user_key") int userKey,
			@FormDataParam("isLdap") @DefaultValue("N") String isLdap,
			@FormDataParam("org_type") @DefaultValue("-1") int orgType,
			@FormDataParam("parentKey") @DefaultValue("0") int parentKey,
			@FormDataParam("inQueryStep") @DefaultValue("N") String inQueryStepStr,
			@FormDataParam("selectedUserKeys") @DefaultValue("") String selectedUserKeys) {
		JSONObject response = new JSONObject();
		response.put("isOK", "N");
		ValidationException ve = new ValidationException();
		Company company;
		User user;
		CtuResourceBundle rb;
		try {
			company = this.companyIF.findCompany(companyKey);
			user = this.userIF.getUserByUserKey(company, userKey);
			rb = user.getResourceBundle();
		} catch (ServerException se) {
			putStandardServerExceptionIntoResponse(se, response, "Unable to get user with userKey " + userKey);
			return response.toString();
		}

		// Keys come as a JSON array or, failing that, a comma-separated list
		Set userKeysToArchive = new HashSet();
		try {
			new JSONArray(selectedUserKeys).forEach(o -> userKeysToArchive.add(((Integer) o).intValue()));
		} catch (Exception e) {
			try {
				Arrays.stream(selectedUserKeys.split(",")).forEach(key -> userKeysToArchive.add(Integer.parseInt(key)));
			} catch (Exception e1) {
			}
		}

		// The acting user is already loaded at this point, so the message is still localized.
		if (userKeysToArchive.isEmpty()) {
			ve.addMessage("msg.validation.rm_obs_personnels_please_check");
			putStandardValidationExceptionIntoResponse(ve, response, rb);
			return response.toString();
		}
		try {
			boolean inQueryStep = inQueryStepStr.equalsIgnoreCase("Y");
			OBSRoot archiveOrgTree = getOrgTree(companyKey, orgType, isLdap);
			if (!inQueryStep) {
				this.resourceIF.checkOBSAuthentication(company, user, archiveOrgTree, parentKey);
			}
			List checkList = new LinkedList();
			List userKeysList = new LinkedList();
			for (int key : (Set<Integer>) userKeysToArchive) {
				User temp = this.userIF.getUserByUserKey(company, key);
				this.resourceIF.checkOBSAuthentication(company, user, archiveOrgTree, temp.getOrgKey());
				checkList.add(Integer.valueOf(key));
				userKeysList.add(Integer.toString(key));
			}

			// All human resources of the selected users are loaded at once, and the reservation
			// test below covers every selected user together.
			List<Resource> resourcesToArchive = this.resourceIF.getHumanResourcesByUserKeys(companyKey, userKeysList, false);
			Map resourceKeys = this.resourceIF.getReservationResourceUsage(companyKey,
					this.companyIF.getToday(company), null).stream()
							.collect(Collectors.toMap(r -> Integer.toString(r.getResObjKey()), Function.identity(),
									(a, b) -> b));
			Map notAllowedMap = (Map) resourcesToArchive.stream()
					.filter(r -> resourceKeys.containsKey(Integer.toString(r.getResObjKey())))
					.collect(Collectors.toMap(r -> Integer.toString(r.getRootObjKey()), Resource::getName,
							(a, b) -> b));
			if (!notAllowedMap.isEmpty()) {
				ve.addMessage(rb.getString("msg.validation.users_are_reserved") + ":"
						+ String.join(",", notAllowedMap.values()));
				List errMsgs = (List) Arrays.stream(ve.getMessages()).map(ValidationMessage::getMessage)
						.collect(Collectors.toList());
				// Here errMsg holds a JSON array of message strings instead of the single string
				// the other endpoints use.
				response.put("errMsg", errMsgs.size() > 0 ? errMsgs : ve.getMessage());
				return response.toString();
			}
			List usersToArchive = new LinkedList();
			this.resourceIF.makeUsersList(company, checkList, usersToArchive);

			// In the query step each user is archived with its own organization and only its own
			// resources, grouped by the resource's root key. Otherwise all users are archived
			// under the parentKey organization with the full resource list.
			if (inQueryStep) {
				Map userKeyM2ResourceMap = new HashMap();
				for (Resource res : (List<Resource>) resourcesToArchive) {
					String uKey = Integer.toString(res.getRootObjKey());
					List resourceList = (List) userKeyM2ResourceMap.computeIfAbsent(uKey,
							(key) -> new ArrayList());
					resourceList.add(res);
					userKeyM2ResourceMap.put(uKey, resourceList);
				}

				Map orgKeyM2OB = this.resourceIF.getOrgKeyM2OrganizationBases(companyKey);

				usersToArchive.forEach(archivedPerson -> {
							this.resourceIF.archivePersonnel(company, user, (User) archivedPerson,
									 (OrganizationBase) orgKeyM2OB.get(Integer.valueOf(((User) archivedPerson).getOrgKey())),
									 (List<Resource>) userKeyM2ResourceMap
											.get(Integer.toString(((User) archivedPerson).getUserKey())));
						});
			} else {
				this.resourceIF.archivePersonnels(company, user, usersToArchive,  
						this.resourceIF.getOrganizationBaseByOrgObjKey(companyKey, parentKey), (List<Resource>) resourcesToArchive);
			}

			this.resourceIF.setCachedOBSUpdateTime();
			StringBuilder log = new StringBuilder();
			// Builds one change-log text for the status field going from "N" to "Y", and the batch
			// log stores that same text for each archived user.
			LogUtil.makeChangeLog(log, rb.getString("status.S"), "N", "Y", rb, true);
			
			this._personalInfoIF.batchCreatePersonalInfoAccessLog(companyKey, userKey, 
			(Map<com.fenmetia.tm.data.SimpleUser, String>) usersToArchive.stream().collect(
					Collectors.toMap(Function.identity(),u->log.toString(),(a,b)->b)), 
					3, 
					AppUtil.getPersonalInfoLogPageByOrgType(orgType));
			clearCacheOBSTree(companyKey, orgType);
			clearCachePersonnel(companyKey);
			response.put("DoneMsg", rb.getString("msg.done.archive_personnel"));
			response.put("isOK", "Y");
		} catch (ServerException se) {
			putStandardServerExceptionIntoResponse(se, response, "Unable to archive users");
		}
		return response.toString();
	}

	/**
	 * Creates time codes from a JSON array of objects, and requires the hrbs_admin role. Each
	 * object's keys are copied into the form with a 1-based suffix, along with the count. For
	 * example [{"codeId":"A1"}] gives codeId_1=A1 and timeCodeLoopCount=1. An unparsable or empty
	 * array reports that nothing was created.
	 */
	@POST
	@Path("/personnel/v2/{company_key: [0-9]+}/{user_key: [0-9]+}/time_code/create/do")
	public String doCreateTimeCodeV2(@PathParam("company_key") int companyKey, @PathParam("user_key") int userKey,
			@FormDataParam("codeInfoArray") @DefaultValue("") String codeInfoArrayStr) {
		JSONObject response = new JSONObject();
		response.put("isOK", "N");
		Company company;
		User user;
		CtuResourceBundle rb;
		try {
			company = this.companyIF.findCompany(companyKey);
			user = this.userIF.getUserByUserKey(company, userKey);
			rb = user.getResourceBundle();
		} catch (ServerException se) {
			putStandardServerExceptionIntoResponse(se, response, "Unable to get user with userKey " + userKey);
			return response.toString();
		}

		try {
			if (!user.hasRole("hrbs_admin")) {
				throw new AccessViolationServerException(
						String.format("User %s cannot create time code", new Object[] { Integer.valueOf(userKey) }));
			}
		} catch (AccessViolationServerException e) {
			_cat.error("Unable to create time code", e);
			response.put("errMsg", e.getMessage());
			return response.toString();
		}

		JSONArray codeInfoArray = new JSONArray();
		try {
			codeInfoArray = new JSONArray(codeInfoArrayStr);
		} catch (Exception e) {
			_cat.error("Unable to create time code", e);
		}

		if (codeInfoArray.length() == 0) {
			response.put("errMsg", "No time code is created");
		} else {
			FormSetting fs = new FormSetting();
			fs.put("timeCodeLoopCount", new int[] { codeInfoArray.length() });
			int i = 1;
			for (Object o : codeInfoArray) {
				int finalI = i;
				JSONObject info = new JSONObject(o.toString());
				info.keySet().forEach(key -> fs.put(key + "_" + finalI, info.getString(key)));
				i++;
			}

			try {
				this.resourceIF.createTimeCode(company, fs, user);
				response.put("DoneMsg", rb.getString("button.create_time_code_is_ok"));
				response.put("isOK", "Y");
			} catch (ServerException se) {
				putStandardServerExceptionIntoResponse(se, response, "Unable to create time code");
			} catch (ValidationException ve) {
				putStandardValidationExceptionIntoResponse(ve, response, rb);
			}
		}

		return response.toString();
	}

	/**
	 * Edits existing time codes, and requires hrbs_admin. Each entry's id, name and archive flag
	 * are stored under keys suffixed with its timeCode, so a repeated timeCode keeps the last
	 * entry. The edited codes are checked against the company's non-project time codes before the
	 * update is written.
	 */
	@POST
	@Path("/personnel/v2/{company_key: [0-9]+}/{user_key: [0-9]+}/time_code/edit/do")
	public String doEditTimeCodeV2(@PathParam("company_key") int companyKey, @PathParam("user_key") int userKey,
			@FormDataParam("codeInfoArray") @DefaultValue("") String codeInfoArrayStr) {
		JSONObject response = new JSONObject();
		response.put("isOK", "N");
		Company company;
		User user;
		CtuResourceBundle rb;
		try {
			company = this.companyIF.findCompany(companyKey);
			user = this.userIF.getUserByUserKey(company, userKey);
			rb = user.getResourceBundle();
		} catch (ServerException se) {
			putStandardServerExceptionIntoResponse(se, response, "Unable to get user with userKey " + userKey);
			return response.toString();
		}

		try {
			if (!user.hasRole("hrbs_admin")) {
				throw new AccessViolationServerException(
						String.format("User %s cannot edit time code", new Object[] { Integer.valueOf(userKey) }));
			}
		} catch (AccessViolationServerException e) {
			_cat.error("Unable to edit time code", e);
			response.put("errMsg", e.getMessage());
			return response.toString();
		}

		JSONArray codeInfoArray = new JSONArray();
		try {
			codeInfoArray = new JSONArray(codeInfoArrayStr);
		} catch (Exception e) {
			_cat.error("Unable to edit time code", e);
		}

		if (codeInfoArray.length() == 0) {
			response.put("errMsg", "No time code is edited");
		} else {
			FormSetting fs = new FormSetting();
			Set<Integer> timeCodes = new HashSet<>();
			for (Object o : codeInfoArray) {
				JSONObject jsonObject = new JSONObject(o.toString());
				int timeCode = jsonObject.getInt("timeCode");
				timeCodes.add(Integer.valueOf(timeCode));
				fs.put("id_" + timeCode, jsonObject.getString("codeId"));
				fs.put("name_" + timeCode, jsonObject.getString("codeName"));
				fs.put("archive_flag_" + timeCode, jsonObject.getString("archiveFlag"));
			}
			// The reduce starts from "" and prefixes every code with a comma, and the leading
			// comma is then removed: {4,9} becomes ",4,9" and then "4,9".
			fs.put("selectTimeCode", ((String) timeCodes.stream().map(code -> Integer.toString(code.intValue()))
					.reduce("", (result, item) -> result + "," + item)).substring(",".length()));
			try {
				(new EditTimeCodeValidator(this.resourceIF.getNonProjectTimeCodes(companyKey), fs, rb)).validate();
			} catch (ValidationException ve) {
				putStandardValidationExceptionIntoResponse(ve, response, rb);
				return response.toString();
			}

			this.resourceIF.updateEditedTimeCode(companyKey, fs);
			response.put("DoneMsg", rb.getString("button.edit_time_code_is_ok"));
			response.put("isOK", "Y");
		}

		return response.toString();
	}

	/**
	 * Archives each time code listed in a JSON array, read as integers from each element's text,
	 * so 5 and "5" both work. An empty or unparsable array reports that at least one code is
	 * required.
	 */
	@POST
	@Path("/personnel/v2/{company_key: [0-9]+}/{user_key: [0-9]+}/time_code/archive/do")
	public String doArchiveTimeCodeV2(@PathParam("company_key") int companyKey, @PathParam("user_key") int userKey,
			@FormDataParam("codeInfoArray") @DefaultValue("") String codeInfoArrayStr) {
		JSONObject response = new JSONObject();
		response.put("isOK", "N");
		Company company;
		User user;
		CtuResourceBundle rb;
		try {
			company = this.companyIF.findCompany(companyKey);
			user = this.userIF.getUserByUserKey(company, userKey);
			rb = user.getResourceBundle();
		} catch (ServerException se) {
			putStandardServerExceptionIntoResponse(se, response, "Unable to get user with userKey " + userKey);
			return response.toString();
		}

		try {
			if (!user.hasRole("hrbs_admin")) {
				throw new AccessViolationServerException(
						String.format("User %s cannot edit time code", new Object[] { Integer.valueOf(userKey) }));
			}
		} catch (AccessViolationServerException e) {
			_cat.error("Unable to edit time code", e);
			response.put("errMsg", e.getMessage());
			return response.toString();
		}

		JSONArray codeInfoArray = new JSONArray();
		try {
			codeInfoArray = new JSONArray(codeInfoArrayStr);
		} catch (Exception e) {
			_cat.error("Unable to edit time code", e);
		}

		if (codeInfoArray.length() == 0) {
			response.put("errMsg", rb.getString("msg.validation.at.least.one.time.code.to.archive"));
		} else {
			// Codes are archived one by one. A non-numeric element throws partway through, and the
			// codes before it stay archived.
			codeInfoArray
					.forEach(o -> this.resourceIF.archiveTimecode(companyKey, Integer.parseInt(o.toString()), 0));
			response.put("DoneMsg", rb.getString("wm.label.archive.time.code.successfully"));
			response.put("isOK", "Y");
		}

		return response.toString();
	}

	/**
	 * Finds organization members for a chooser. With do_query, organization and name all blank, it
	 * browses the positive orgKey by that organization's name and key. Otherwise it searches by
	 * the trimmed organization and person names with key -1. startingPoint and the external-class
	 * limit are passed through unchanged.
	 */
	@GET
	@Path("/personnel/v2/{company_key: [0-9]+}/obsMember/choose")
	public String chooseObsMemberByOrgKeyV2(@PathParam("company_key") int companyKey,
			@DefaultValue("0") @QueryParam("org_type") int orgType,
			@DefaultValue("0") @QueryParam("org_key") int orgKey,
			@DefaultValue("N") @QueryParam("includeSuspended") String includeSuspended,
			@DefaultValue("") @QueryParam("limitExternalUserClass") String limitExternalUserClass,
			@DefaultValue("") @QueryParam("do_query") String doQuery,
			@DefaultValue("") @QueryParam("organization") String organization,
			@DefaultValue("") @QueryParam("name") String name,
			@DefaultValue("0") @QueryParam("startingPoint") int startingPoint) {
		JSONObject response = new JSONObject();
		response.put("isOK", "N");
		Company company = this.companyIF.findCompany(companyKey);
		boolean isSuspendedIncluded = includeSuspended.equals("Y");

		try {
			if ((doQuery.isBlank()) && (organization.isBlank()) && (name.isBlank())) {
				// A key of 0 or below, or an unknown organization, leaves resultList out of the
				// response while isOK still becomes "Y".
				if (orgKey > 0) {
					OrganizationBase orgBase = this.resourceIF.getOrganizationBaseByOrgObjKey(companyKey, orgKey);
					if (orgBase != null) {

						List<UserBrief> resultList = this.resourceIF.findUserBriefsByOrgNameAndUserName(company, orgBase.getName(),
								null, orgType, isSuspendedIncluded, orgKey, startingPoint, limitExternalUserClass);
						response.put("resultList", new JSONArray(
								(Collection) resultList.stream().map(UserBrief::toJson).collect(Collectors.toList())));
					}
				}
			} else {
				List<UserBrief> resultList = this.resourceIF.findUserBriefsByOrgNameAndUserName(company, organization.trim(),
						name.trim(), orgType, isSuspendedIncluded, -1, startingPoint, limitExternalUserClass);
				response.put("resultList", new JSONArray(
						(Collection) resultList.stream().map(UserBrief::toJson).collect(Collectors.toList())));
			}
			response.put("isOK", "Y");
		} catch (ServerException se) {
			putStandardServerExceptionIntoResponse(se, response, "Unable to get obs member");
		}
		return response.toString();
	}
}
