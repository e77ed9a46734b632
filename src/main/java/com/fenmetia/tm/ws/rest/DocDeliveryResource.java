/*
 * Serves document-delivery records over REST. It queries and pages delivery lists, and it lists,
 * locks, unlocks, deletes, replaces and uploads attachment files. It also resets or revokes a
 * delivery's process, switches a per-user tag and reads modification logs. Most handlers resolve
 * the Company and User from posted keys, fill a JSONObject and return its text. The attachment and
 * process handlers start with "isOK" set to "N" and report failure through an "errMsg" entry,
 * which the shared checkers checkAttachmentData and checkAttachmentPermission write so that
 * callers can stop with result.has("errMsg"). The list endpoint docDelivery calls query directly
 * for a first row array, then runs a second query with homepage and view overrides and pages that
 * result.
 */
package com.fenmetia.tm.ws.rest;

import com.fenmetia.framework.common.AccessViolationServerException;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.CtuWMUtil;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Department;
import com.fenmetia.tm.data.DocDelivery;
import com.fenmetia.tm.data.DocDeliveryAttachment;
import com.fenmetia.tm.data.DocDeliveryModLog;
import com.fenmetia.tm.data.DocDeliveryProjCompany;
import com.fenmetia.tm.data.Knowledge;
import com.fenmetia.tm.data.OBSRoot;
import com.fenmetia.tm.data.Organization;
import com.fenmetia.tm.data.OrganizationBase;
import com.fenmetia.tm.data.ProjectBaseInfoForDocDelivery;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.UserBrief;
import com.fenmetia.tm.db.GenKey;
import com.fenmetia.tm.server.DigitalRecordIF;
import com.fenmetia.tm.server.DocDeliveryProjCompanyIF;
import com.fenmetia.tm.server.FileIF;
import com.fenmetia.tm.server.digitalRecord.CACard;
import com.fenmetia.tm.server.digitalRecord.DigitalRecordMessenger;
import com.fenmetia.tm.server.digitalRecord.DigitalRecordObserver;
import com.fenmetia.tm.server.digitalRecord.DigitalRecordOrganization;
import com.fenmetia.tm.server.file.FileSizeLimitException;
import com.fenmetia.tm.server.file.UploadedFile;
import com.fasterxml.jackson.core.JsonProcessingException;

import java.io.File;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import javax.inject.Singleton;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.Consumes;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;

import org.glassfish.jersey.media.multipart.FormDataBodyPart;
import org.glassfish.jersey.media.multipart.FormDataContentDisposition;
import org.glassfish.jersey.media.multipart.FormDataParam;
import org.json.JSONArray;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.EmptyResultDataAccessException;

/**
 * Registered under /doc_delivery as a singleton, so one instance handles all requests
 * concurrently. The fields declared here hold only the logger and injected services, and every
 * request keeps its own data in locals.
 */
@Path("/doc_delivery")
@Singleton
public class DocDeliveryResource extends ResourceBase {

	/**
	 * One logger shared by all requests, because the resource is a singleton.
	 */
	private final Logger logger = LoggerFactory.getLogger(DocDeliveryResource.class);

	/**
	 * Supplies the digital-record organization maps that prepareDigitalRecordOrganizationJSON
	 * reads, first with false and then, if that map is empty, with true.
	 */
	@Autowired
	private DigitalRecordIF digitalRecordIF;

	/**
	 * Read only by checkAttachmentPermission. docDelivery and updateAttachment look up
	 * project-company settings through docDeliveryProjCompanyIF instead.
	 */
	@Autowired
	private DocDeliveryProjCompanyIF docDeliveryProjCompanyIFImpl;

	/**
	 * Turns a posted file part into an uploaded temporary file under a size limit.
	 * doUpdateAttachment and doAttach catch FileSizeLimitException around these calls.
	 */
	@Autowired
	private FileIF fileIF;

	/**
	 * Draws numeric keys from the "doc_delivery_key" sequence. The upload handlers use each key as
	 * the stored file's name.
	 */
	@Autowired
	private GenKey genKey;

	/**
	 * Looks up the company and asks projectIF for the projects that deliveries can be assigned to.
	 * Any exception, including a failed company lookup, is logged and becomes an empty list, so a
	 * caller cannot tell an error apart from a company with no projects.
	 */
	@GET
	@Path("assignable/projects")
	@Consumes(MediaType.APPLICATION_JSON)
	public List<ProjectBaseInfoForDocDelivery> getAssignableProjects(@QueryParam("companyKey") int companyKey) {
		try {
			Company company = companyIF.findCompany(companyKey);
			return projectIF.getProjectBaseInfoForDocDelivery(company);
		} catch (Exception e) {
			logger.error("Fail to retrieve assignable projects for doc delivery", e);
			return new ArrayList<>();
		}
	}

	/**
	 * Returns a JSON array of {attachmentKey, name}, where the name is each attachment's
	 * appLongData. The delivery is loaded only to learn its project key. The final false is the
	 * same flag that getAttachment calls showArchivedAttachments.
	 */
	@GET
	@Path("attachment/list")
	@Produces(MediaType.APPLICATION_JSON)
	public String getDocDeliveryAttachments(@QueryParam("companyKey") int companyKey,
											@QueryParam("docDeliveryKey") int docDeliveryKey) {
		JSONArray result = new JSONArray();

		try {
			DocDelivery docDelivery = docDeliveryIF.getDocDeliveryByDocDeliveryKey(companyKey, docDeliveryKey);
			List attachments = docDeliveryIF.loadDocDeliveryAttachments(companyKey,
					docDelivery.getProjObjKey(), docDeliveryKey, false);

			for (DocDeliveryAttachment a : (List<DocDeliveryAttachment>) attachments) {
				JSONObject o = new JSONObject();
				o.put("attachmentKey", a.getAttachObjKey());
				o.put("name", a.getAppLongData());
				result.put(o);
			}
		} catch (Exception e) {
			// An exception is logged and the rows added before it stay in the output. A failed
			// delivery lookup therefore yields "[]" with a normal response, not an error status.
			logger.error("fail to query doc delivery attachments", e);
		}

		return result.toString();
	}

	/**
	 * Builds a JSON object with one entry per key of the digital-record organization map. Each
	 * value holds orgId, orgName, statusCode and updateTime.
	 */
	private JSONObject prepareDigitalRecordOrganizationJSON(Company company) {
		Map digitalRecordOrganizationHashMap = null;
		try {
			// The call with false is tried first. Only when it returns an empty map is it repeated
			// with true. If either call throws, the map stays null or holds the first result, and
			// a null map produces {}.
			digitalRecordOrganizationHashMap = digitalRecordIF.getAllDigitalOrgHashMap(company, false);
			if (digitalRecordOrganizationHashMap.size() == 0)
				digitalRecordOrganizationHashMap = digitalRecordIF.getAllDigitalOrgHashMap(company, true);
		} catch (Exception e) {
			// log and continue with an empty result
			logger.error("docDelivery covert digital record active organization Failed", e);
		}

		JSONObject result = new JSONObject();
		String id = "orgId";
		String name = "orgName";
		String code = "statusCode";
		String time = "updateTime";

		if (digitalRecordOrganizationHashMap != null && digitalRecordOrganizationHashMap.size() > 0) {
			for (Map.Entry entry : (Set<Map.Entry>) digitalRecordOrganizationHashMap.entrySet()) {
				DigitalRecordOrganization organization = (DigitalRecordOrganization) entry.getValue();
				JSONObject orgInfo = new JSONObject();
				orgInfo.put(id, organization.getOrgId());
				orgInfo.put(name, organization.getOrgName());
				orgInfo.put(code, organization.getStatusCode());
				orgInfo.put(time, organization.getUpdateTime());
				// Each map key is cast to String, so the map from digitalRecordIF must be keyed by
				// strings or this throws ClassCastException.
				result.put((String) entry.getKey(), orgInfo);
			}
		}
		return result;
	}

	/**
	 * Reads the day count from the request attribute, falling back to 30 when missing or not a number.
	 */
	private String computeDateCondition(HttpServletRequest request, String attributeName) {
		String dateCondition = (String) request.getAttribute(attributeName);
		String homepageQuery30Days = "30";
		String result;
		if (dateCondition == null) {
			result = homepageQuery30Days;
		} else {
			try {
				// Parsing and printing again normalises the number: "07" becomes "7". There is no
				// range check, so "-5" passes through. "abc", or " 7" with a leading space, makes
				// parseInt throw and falls back to "30".
				result = Integer.toString(Integer.parseInt(dateCondition));
			} catch (Exception ignore) {
				result = homepageQuery30Days;
			}
		}
		return result;
	};

	/**
	 * Serialises a project-company delivery setting, with its manager and browser lists as JSON
	 * arrays. It adds a map from each company user's key, as a string, to whether canBeManagedBy
	 * allows that user, for example {"12": true, "15": false}.
	 */
	private JSONObject mapsDocDeliveryProjCompanyToJSONObject(DocDeliveryProjCompany docDeliveryProjCompany) {
		JSONObject result = new JSONObject();
		result.put("companyKey", docDeliveryProjCompany.getCompanyKey());
		result.put("companyName", docDeliveryProjCompany.getCompanyName());
		result.put("id", docDeliveryProjCompany.getId());
		result.put("orderNo", docDeliveryProjCompany.getOrderNo());
		result.put("projObjKey", docDeliveryProjCompany.getProjObjKey());
		result.put("managerList", new JSONArray(docDeliveryProjCompany.getManagerList()));
		result.put("browserList", new JSONArray(docDeliveryProjCompany.getBrowserList()));
		JSONObject userKeyToManagementAuthorizationMapping = new JSONObject();
		// A failure while loading the company or its users is swallowed.
		// userKeyToManagementAuthorization is then {} or only partly filled, so a missing user key
		// means the lookup did not finish, not that management was refused.
		try {
			userIF.getUsersByCompany(companyIF.findCompany(docDeliveryProjCompany.getCompanyKey()))
					.forEach(user -> userKeyToManagementAuthorizationMapping.put(Integer.toString(user.getUserKey()),
							docDeliveryProjCompany.canBeManagedBy(user)));
		} catch (Exception ignore) {
		}
		result.put("userKeyToManagementAuthorization", userKeyToManagementAuthorizationMapping);
		return result;
	}

	/**
	 * Copies the user brief into JSON one field at a time. With org.json, putting a null value
	 * removes the key, so a field whose getter returns null is absent from the output rather than
	 * present as null.
	 */
	private JSONObject mapsUserBriefToJSONObject(UserBrief userBrief) {
		JSONObject result = new JSONObject();
		result.put("userKey", userBrief.getUserKey());
		result.put("orgKey", userBrief.getOrgKey());
		result.put("orgType", userBrief.getOrgType());
		result.put("org", userBrief.getOrg());
		result.put("userID", userBrief.getUserID());
		result.put("userName", userBrief.getUserName());
		result.put("title", userBrief.getTitle());
		result.put("adminByKey", userBrief.getAdminByKey());
		result.put("adminByID", userBrief.getAdminByID());
		result.put("seqNO", userBrief.getSeqNO());
		result.put("userStatus", userBrief.getUserStatus());
		result.put("userType", userBrief.getUserType());
		result.put("userLicenseType", userBrief.getUserLicenseType());
		result.put("userRoles", userBrief.getUserRoles());
		result.put("workPhone", userBrief.getWorkPhone());
		result.put("workPhoneExt", userBrief.getWorkPhoneExt());
		result.put("homePhone", userBrief.getHomePhone());
		result.put("mobilePhone", userBrief.getMobilePhone());
		result.put("fax", userBrief.getFax());
		result.put("email", userBrief.getEmail());
		result.put("docServerId", userBrief.getDocServerId());
		result.put("mobileEmail", userBrief.getMobileEmail());
		result.put("lastLogin", userBrief.getLastLogin());
		result.put("isFromLdapFlag", userBrief.getIsFromLdapFlag());
		result.put("isArchivedFlag", userBrief.getIsArchivedFlag());
		result.put("ldapCN", userBrief.getLdapCN());
		result.put("ldapOU", userBrief.getLdapOU());
		result.put("ldapID", userBrief.getLdapID());
		result.put("isOrgSupervisorFlag", userBrief.getIsOrgSupervisorFlag());
		result.put("extDirectedOrgList", userBrief.getExtDirectedOrgList());
		result.put("classLevel", userBrief.getClassLevel());
		result.put("validDuration", userBrief.getValidDuration());
		result.put("costStdTime", userBrief.getCostStdTime());
		result.put("costOverTime", userBrief.getCostOverTime());
		result.put("exDepartmentName", userBrief.getExDepartmentName());
		result.put("captchaEnabled", userBrief.getCaptchaEnabled());
		result.put("countLoginError", userBrief.getCountLoginError());
		result.put("lastLoginError", userBrief.getLastLoginError());
		result.put("companyName", userBrief.getCompanyName());
		result.put("companyLang", userBrief.getCompanyLang());
		result.put("companyKey", userBrief.getCompanyKey());
		result.put("idleTimes", userBrief.getIdleTimes());
		result.put("maxIdleTime", userBrief.getMaxIdleTime());
		result.put("_rb", userBrief.getResourceBundle());
		result.put("inOrgObjKey", userBrief.getInOrgObjKey());
		result.put("inOrg", userBrief.getInOrg());
		result.put("validDurationDay", userBrief.getValidDurationDay());
		result.put("beanSerialNumber", userBrief.getBeanSerialNumber());
		return result;
	}

	/**
	 * Copies a Department one field at a time, with the same null-drops-the-key rule. It is used
	 * as the "orgBase" of each organization in the OBS listing for inbound views.
	 */
	private JSONObject mapsDepartmentToJSONObject(Department department) {
		JSONObject result = new JSONObject();
		result.put("directedBy", department.getDirectedBy());
		result.put("directedByID", department.getDirectedByID());
		result.put("directedByList", department.getDirectedByList());
		result.put("extDirectedByList", department.getExtDirectedByList());
		result.put("ldapCN", department.getLdapCN());
		result.put("ldapOU", department.getLdapOU());
		result.put("ldapID", department.getLdapID());
		result.put("orgObjKey", department.getOrgObjKey());
		result.put("companyKey", department.getCompanyKey());
		result.put("parentObjKey", department.getParentObjKey());
		result.put("parentObjType", department.getParentObjType());
		result.put("id", department.getId());
		result.put("name", department.getName());
		result.put("shortName", department.getShortName());
		result.put("docServerId", department.getDocServerId());
		result.put("docServerName", department.getDocServerName());
		result.put("note", department.getNote());
		result.put("seqNO", department.getSeqNO());
		result.put("status", department.getStatus());
		result.put("type", department.getType());
		result.put("beanSerialNumber", department.getBeanSerialNumber());
		return result;
	}

	/**
	 * Converts OBS organizations into [{orgBase, personnel:[...]}]. Each organization's base is
	 * cast to Department and each personnel entry to UserBrief, so any other type in those places
	 * throws ClassCastException and fails the whole docDelivery response.
	 */
	private JSONArray convertAllOrganizationsIntoJSONArray(List<Organization<OrganizationBase>> organizations) {
		JSONArray result = new JSONArray();
		for (Organization organization : organizations){
			JSONObject organizationJSONObject = new JSONObject();
			// The Department cast has no guard. An OBS tree that mixes in other OrganizationBase
			// types breaks this conversion.
			organizationJSONObject.put("orgBase", mapsDepartmentToJSONObject((Department) organization.getOrgBase()));
			JSONArray personnel = new JSONArray();
			List personnelList = organization.getPersonnels();
			for (UserBrief userBrief : (List<UserBrief>) personnelList){
				personnel.put(mapsUserBriefToJSONObject(userBrief));
			}
			organizationJSONObject.put("personnel", personnel);
			result.put(organizationJSONObject);
		}
		return result;
	}

	/**
	 * The main list endpoint. It returns one JSON object with the first query's rows, the current
	 * page of the second query, view flags (cross-project, outbound, query), a menu tag,
	 * organization mappings for inbound views and CA card details. It throws
	 * AccessViolationServerException when a cross-project command comes from a user without the
	 * required roles, or when the project-company setting denies access to a project-scoped
	 * request.
	 */
	@POST
	@Path("/docDelivery")
	@Produces(MediaType.APPLICATION_JSON)
	public String docDelivery(
	@Context HttpServletRequest request,
	@DefaultValue("0") @FormDataParam("company_key") int companyKey,
	@DefaultValue("0") @FormDataParam("user_key") int userKey,
	@DefaultValue("0") @FormDataParam("proj_obj_key") int projObjKey,
	@DefaultValue("0") @FormDataParam("projCompanyId") int projCompanyId,
	@DefaultValue("0") @FormDataParam("sort_key") int sortedAttrIndex,
	@DefaultValue("1") @FormDataParam("page") int pageNum,
	@DefaultValue("0") @FormDataParam("doc_delivery_key") int docDeliveryKey,
	@DefaultValue("N") @FormDataParam("showAbandoned") String showAbandoned,
	@DefaultValue("false") @FormDataParam("isFinished") boolean isFinished,
	@DefaultValue("") @FormDataParam("finishedList") String finishedList,
	@DefaultValue("") @FormDataParam("docDeliveryToSend") String docDeliveryToSend,
	@DefaultValue("") @FormDataParam("selectedDocDeliveryAttachments") String selectedDocDeliveryAttachments,
	@DefaultValue("") @FormDataParam("subject") String subject,
	@DefaultValue("") @FormDataParam("p.proj_name") String projName,
	@DefaultValue("") @FormDataParam("serial_number") String serialNumber,
	@DefaultValue("") @FormDataParam("issuing_id") String issuingId,
	@DefaultValue("") @FormDataParam("ori_issuing_id") String oriIssuingId,
	@DefaultValue("") @FormDataParam("issued_by_org") String issuedByOrg,
	@DefaultValue("") @FormDataParam("in_charge_org_show") String inChargeOrgShow,
	@DefaultValue("") @FormDataParam("in_charge_org") String inChargeOrg,
	@DefaultValue("") @FormDataParam("co_unit_show") String coUnitShow,
	@DefaultValue("") @FormDataParam("co_unit") String coUnit,
	@DefaultValue("") @FormDataParam("ref_unit_show") String refUnitShow,
	@DefaultValue("") @FormDataParam("ref_unit") String refUnit,
	@DefaultValue("0") @FormDataParam("state") int state,
	@DefaultValue("") @FormDataParam("issued_at_0") String issuedAt0,
	@DefaultValue("") @FormDataParam("issued_at_1") String issuedAt1,
	@DefaultValue("") @FormDataParam("issued_at_2") String issuedAt2,
	@DefaultValue("") @FormDataParam("due_to_0") String dueTo0,
	@DefaultValue("") @FormDataParam("due_to_1") String dueTo1,
	@DefaultValue("") @FormDataParam("due_to_2") String dueTo2,
	@DefaultValue("") @FormDataParam("last_modified_at_0") String lastModifiedAt0,
	@DefaultValue("") @FormDataParam("last_modified_at_1") String lastModifiedAt1,
	@DefaultValue("") @FormDataParam("last_modified_at_2") String lastModifiedAt2,
	@DefaultValue("") @FormDataParam("SelectedView") String selectedView,
	@DefaultValue("") @FormDataParam("authSetting") String authSetting,
	@DefaultValue("0") @FormDataParam("lastModifiedAt") int lastModifiedAt,
	@DefaultValue("0") @FormDataParam("queryState") int queryState,
	@DefaultValue("N") @FormDataParam("isLdap") String isLdap,
	@DefaultValue("") @FormDataParam("recipient") String recipient,
	@DefaultValue("") @FormDataParam("d.description") String description,
	@DefaultValue("") @FormDataParam("contact_person") String contactPerson,
	@DefaultValue("") @FormDataParam("receiving_id") String receiving_id,
	@DefaultValue("") @FormDataParam("processCommand") String processCommand,
	@DefaultValue("") @FormDataParam("isAbandonedFlag") String isAbandonedFlag) throws ServerException {
		// The key under which the trimmed view name is echoed back further down, and only when
		// that name is not empty.
		String svKey = "SelectedView";

		// A non-blank view name is trimmed. A blank one is kept exactly as posted, so "  " stays "
		// ".
		String fsSelectedView = selectedView.isBlank() ? selectedView : selectedView.trim();
		// A request is outbound when the view is "p_doc_delivery_out" or the command is
		// "doc_delivery_outbound". The flag decides which keys hold the three issued_at inputs,
		// the date shown per row, and whether inbound-only data is added.
		boolean isOutbound = fsSelectedView.equalsIgnoreCase("p_doc_delivery_out")
				|| processCommand.equalsIgnoreCase("doc_delivery_outbound");
		// Outbound requests file issued_at_0..2 under issued_at_*, and inbound requests file them
		// under received_at_*. For example, an inbound issued_at_0 lands in fs as received_at_0.
		String issuedDateFrom = isOutbound ? "issued_at_0" : "received_at_0";
		String issuedDateTo = isOutbound ? "issued_at_1" : "received_at_1";
		String lastModifiedDateFrom = isOutbound ? "issued_at_2" : "received_at_2";

		// The FormSetting copies each form field as text, and docDeliveryIF.queryDocDelivery reads
		// it. Later blocks overwrite entries, so their order matters: the non-query 30-day
		// override comes last and beats the homepage values.
		FormSetting fs = new FormSetting();
		fs.put("company_key", Integer.toString(companyKey));
		fs.put("user_key", Integer.toString(userKey));
		fs.put("proj_obj_key", Integer.toString(projObjKey));
		fs.put("projCompanyId", Integer.toString(projCompanyId));
		fs.put("sort_key", Integer.toString(sortedAttrIndex));
		fs.put("page", Integer.toString(pageNum));
		fs.put("doc_delivery_key", Integer.toString(docDeliveryKey));
		fs.put("showAbandoned", showAbandoned);
		fs.put("isFinished", Boolean.toString(isFinished));
		fs.put("finishedList", finishedList);
		fs.put("docDeliveryToSend", docDeliveryToSend);
		fs.put("selectedDocDeliveryAttachments", selectedDocDeliveryAttachments);
		fs.put("subject", subject);
		fs.put("p.proj_name", projName);
		fs.put("serial_number", serialNumber);
		fs.put("issuing_id", issuingId);
		fs.put("ori_issuing_id", oriIssuingId);
		fs.put("issued_by_org", issuedByOrg);
		fs.put("in_charge_org_show", inChargeOrgShow);
		fs.put("in_charge_org", inChargeOrg);
		fs.put("co_unit_show", coUnitShow);
		fs.put("co_unit", coUnit);
		fs.put("ref_unit_show", refUnitShow);
		fs.put("ref_unit", refUnit);
		fs.put("state", Integer.toString(state));
		fs.put(issuedDateFrom, issuedAt0);
		fs.put(issuedDateTo, issuedAt1);
		fs.put(lastModifiedDateFrom, issuedAt2);
		fs.put("due_to_0", dueTo0);
		fs.put("due_to_1", dueTo1);
		fs.put("due_to_2", dueTo2);
		fs.put("last_modified_at_0", lastModifiedAt0);
		fs.put("last_modified_at_1", lastModifiedAt1);
		fs.put("last_modified_at_2", lastModifiedAt2);
		fs.put("SelectedView", selectedView);
		fs.put("authSetting", authSetting);
		fs.put("lastModifiedAt", Integer.toString(lastModifiedAt));
		fs.put("queryState", Integer.toString(queryState));
		fs.put("isLdap", isLdap);
		fs.put("recipient", recipient);
		fs.put("d.description", description);
		fs.put("contact_person", contactPerson);
		fs.put("receiving_id", receiving_id);
		fs.put("processCommand", processCommand);
		fs.put("isAbandonedFlag", isAbandonedFlag);
		// distribution is fixed at 1 here. query receives the same value through its explicit
		// argument below.
		fs.put("distribution", String.valueOf(1));

		String empty = "";
		String y = "Y";
		String n = "N";

		JSONObject result = new JSONObject();
		// The company and user are looked up outside any try, so a ServerException from
		// getUserByUserKey propagates out of the endpoint as declared.
		Company company = companyIF.findCompany(companyKey);
		User user = userIF.getUserByUserKey(company, userKey);

		result.put("authSetting", authSetting);
		// Digital-record organizations are added for every view, before any access check.
		result.put("digitalRecordOrganizationHashMap", prepareDigitalRecordOrganizationJSON(company));

		try {
			// Calls query as a plain method, not over HTTP, with the same fields plus tag_type 1
			// and distribution 1. query also caches the list on the request. The result goes under
			// "ResultList", which is separate from the lower-case "resultList" filled further
			// down.
			result.put("ResultList",
					new JSONArray(query(request, companyKey, userKey, projObjKey, projCompanyId, sortedAttrIndex, pageNum, docDeliveryKey, showAbandoned, isFinished, finishedList,
					docDeliveryToSend, selectedDocDeliveryAttachments, subject, projName, serialNumber, issuingId, oriIssuingId, issuedByOrg, inChargeOrgShow,
					inChargeOrg, coUnitShow, coUnit, refUnitShow, refUnit, state, issuedAt0, issuedAt1, issuedAt2, dueTo0, dueTo1, dueTo2, lastModifiedAt0, lastModifiedAt1, lastModifiedAt2,
					selectedView, authSetting, lastModifiedAt, queryState, isLdap, recipient, description, contactPerson, receiving_id, processCommand, isAbandonedFlag,
					1, 1)));
		} catch (Exception ignore) {
			// Any failure from that first query is logged at info level only, and "ResultList" is
			// then left out of the response.
			logger.info(String.valueOf(ignore));
		}

		// These are request attributes set before this handler runs, not form fields. The homepage
		// override block runs only when both are present, whatever their values.
		String homepageQueryInBound = (String) request.getAttribute("homepageQueryDataInBound");
		String homepageQueryOutBound = (String) request.getAttribute("homepageQueryDataOutBound");

		if (homepageQueryInBound != null && homepageQueryOutBound != null) {
			// A "Y" for inbound clears issued_at_0/1 and puts the day count from the issued_at_2
			// attribute (default "30") into both the response and fs, so the second query uses the
			// homepage window.
			if(homepageQueryInBound.equalsIgnoreCase(y)){
				String i0Key = "issued_at_0";
				String i1Key = "issued_at_1";
				String i2Key = "issued_at_2";
				String dateCondition = computeDateCondition(request, i2Key);
				result.put(i0Key, empty);
				result.put(i1Key, empty);
				result.put(i2Key, dateCondition);

				// override
				fs.put(i0Key, empty);
				fs.put(i1Key, empty);
				fs.put(i2Key, dateCondition);
			}

			// A "Y" for outbound does the same to the last_modified_at_* fields, using the
			// last_modified_at_2 attribute for the day count.
			if(homepageQueryOutBound.equalsIgnoreCase(y)){
				// last_modified_at_0 last_modified_at_1 last_modified_at_2
				String l0Key = "last_modified_at_0";
				String l1Key = "last_modified_at_1";
				String l2Key = "last_modified_at_2";
				String dateCondition = computeDateCondition(request, l2Key);
				result.put(l0Key, empty);
				result.put(l1Key, empty);
				result.put(l2Key, dateCondition);

				// override
				fs.put(l0Key, empty);
				fs.put(l1Key, empty);
				fs.put(l2Key, dateCondition);
			}

			// These five request attributes replace the posted values. An absent attribute is
			// null: putting null into the JSONObject removes the key, while fs receives null.
			String showAbandonedKey = "showAbandoned";
			String selectedViewKey = "SelectedView";
			String isFinishedKey = "isFinished";
			String stateKey = "stateKey";
			String isCrossProjectKey = "isCrossProject";

			String showAbandonedValue = (String) request.getAttribute(showAbandonedKey);
			String selectedViewValue = (String) request.getAttribute(selectedViewKey);
			String isFinishedValue = (String) request.getAttribute(isFinishedKey);
			String stateValue = (String) request.getAttribute(stateKey);
			String isCrossProjectValue = (String) request.getAttribute(isCrossProjectKey);

			result.put(showAbandonedKey, showAbandonedValue);
			result.put(selectedViewKey, selectedViewValue);
			result.put(isFinishedKey, isFinishedValue);
			result.put(stateKey, stateValue);
			result.put(isCrossProjectKey, isCrossProjectValue);

			// override
			fs.put(showAbandonedKey, showAbandonedValue);
			fs.put(selectedViewKey, selectedViewValue);
			fs.put(isFinishedKey, isFinishedValue);
			fs.put(stateKey, stateValue);
			fs.put(isCrossProjectKey, isCrossProjectValue);
		}

		String slash = "/";
		// An empty command defaults to "doc_delivery", which counts as cross-project. A path such
		// as "menu/doc_delivery_inbound" is cut to its last segment, "doc_delivery_inbound". The
		// cut happens only when the first slash is past position 0, so "/doc_delivery" is left
		// unchanged.
		if (processCommand == null || processCommand.isBlank()) {
			processCommand = "doc_delivery";
		}
		if (processCommand.indexOf(slash) > 0) {
			processCommand = processCommand.substring(processCommand.lastIndexOf(slash) + slash.length()).trim();
		}

		boolean isExport = false;
		// The two export commands are rewritten to their query commands. isExport then makes the
		// handler return the full, unpaged result early.
		if (processCommand.equalsIgnoreCase("doc_delivery_out_query_export")) {
			processCommand = "doc_delivery_do_query";
			isExport = true;
		}
		if (processCommand.equalsIgnoreCase("p_doc_delivery_out_query_export")) {
			processCommand = "p_doc_delivery_do_query";
			isExport = true;
		}

		// Cross-project means one of the six unprefixed commands. The p_-prefixed commands are
		// project-scoped and use the project-company access check instead.
		boolean isCrossProject = (processCommand.equalsIgnoreCase("doc_delivery")
				|| (processCommand.equalsIgnoreCase("doc_delivery_receipt"))
				|| (processCommand.equalsIgnoreCase("doc_delivery_dispatch"))
				|| (processCommand.equalsIgnoreCase("doc_delivery_do_query"))
				|| (processCommand.equalsIgnoreCase("doc_delivery_outbound"))
				|| (processCommand.equalsIgnoreCase("doc_delivery_inbound")));

		// A cross-project command needs admin, super user, the doc_delivery_admin role or
		// authorized-member status. Otherwise the request fails here, before the second query
		// runs.
		if (isCrossProject
				&& !(user.isAdmin() || user.isSuperUser()
				|| user.hasRole("doc_delivery_admin")
				|| user.isUserAsDocDeliveryAuthorizedMember())) {
			String accessDenied = "user " + user.getUserKey() + " is not authorized to access cross project doc_delivery";
			logger.info(accessDenied);
			throw new AccessViolationServerException(accessDenied);
		}

		// Receipt and dispatch commands, in both the cross-project and the p_ form, set
		// display_doc_summary to "Y" in the response and in fs.
		if (processCommand.equalsIgnoreCase("doc_delivery_receipt")
				|| processCommand.equalsIgnoreCase("doc_delivery_dispatch")
				|| processCommand.equalsIgnoreCase("p_doc_delivery_receipt")
				|| processCommand.equalsIgnoreCase("p_doc_delivery_dispatch")) {
			// display document summary
			String dds = "display_doc_summary";
			result.put(dds, y);
			fs.put(dds, y);
		}

		// isQuery covers the two do_query commands and the cross-project inbound and outbound
		// commands. Non-query views get a fixed 30-day window below and never get the
		// "queryNothing" label.
		boolean isQuery = processCommand.equalsIgnoreCase("p_doc_delivery_do_query")
				|| processCommand.equalsIgnoreCase("doc_delivery_do_query")
				|| processCommand.equalsIgnoreCase("doc_delivery_outbound")
				|| processCommand.equalsIgnoreCase("doc_delivery_inbound");

		if(!fsSelectedView.isEmpty())
			result.put(svKey, fsSelectedView);

		String saKey = "showAbandoned";
		// Inbound views force showAbandoned to "N" in fs. Outbound keeps the posted or homepage
		// value. The response echoes what fs holds, or "N" when unset.
		if (!isOutbound)
			fs.put(saKey, n);
		result.put(saKey, fs.getValue(saKey, n));

		// -1 stays as the project key for cross-project requests and when getProject throws. That
		// is the value passed to getDocDeliveryProjCompany and queryDocDelivery in those cases.
		int currentProjObjKey = -1;
		String menuTag = "menuTag";
		if (isCrossProject) {
			// The receipt menu is chosen only for inbound requests whose command is the plain,
			// receipt or do_query command. For example, doc_delivery_do_query with an inbound view
			// gives doc_delivery_receipt, while the same command with view p_doc_delivery_out
			// gives doc_delivery_dispatch.
			if(!isOutbound && (processCommand.equalsIgnoreCase("doc_delivery")
					|| processCommand.equalsIgnoreCase("doc_delivery_receipt")
					|| processCommand.equalsIgnoreCase("doc_delivery_do_query"))) {
				result.put(menuTag, "doc_delivery_receipt");
			} else {
				result.put(menuTag, "doc_delivery_dispatch");
			}
		} else {
			if(!isOutbound && (processCommand.equalsIgnoreCase("p_doc_delivery")
					|| processCommand.equalsIgnoreCase("p_doc_delivery_receipt")
					|| processCommand.equalsIgnoreCase("p_doc_delivery_do_query"))) {
				result.put(menuTag, "p_doc_delivery_receipt");
			} else {
				result.put(menuTag, "p_doc_delivery_dispatch");
			}

			// Project-scoped requests load the project to show its name. A ServerException is
			// swallowed, which leaves projName absent and currentProjObjKey at -1.
			try {
				result.put("projName", projectIF.getProject(company, projObjKey).getProjBase().getProjName());
				currentProjObjKey = projObjKey;
			} catch (ServerException e) {
			}
		}

		// update result
		DocDeliveryProjCompany projCompany = docDeliveryProjCompanyIF.getDocDeliveryProjCompany(company, currentProjObjKey, projCompanyId);
		result.put("projCompanyId", projCompanyId);
		// The company name is sent ready for HTML, with non-breaking spaces around a dash: a name
		// "X" becomes "&nbsp;-&nbsp;X".
		result.put("currentCompanyName", String.format("&nbsp;-&nbsp;%s", projCompany.getCompanyName()));
		result.put("docDeliverySetting", mapsDocDeliveryProjCompanyToJSONObject(projCompany));

		// Project-scoped requests are checked against the loaded setting's canBeAccessedBy.
		// Cross-project requests were already checked by role above.
		if (!isCrossProject && !projCompany.canBeAccessedBy(user)) {
			String accessDenied = "user " + user.getUserKey() + " is not authorized to access project doc_delivery";
			logger.info(accessDenied);
			throw new AccessViolationServerException(accessDenied);
		}

		// Non-query views ignore posted dates. The issued_at range is cleared and "30" is placed
		// in the third field, in the response and in fs, overriding any homepage values set
		// earlier.
		if (!isQuery) {
			String i0Key = "issued_at_0";
			String i1Key = "issued_at_1";
			String i2Key = "issued_at_2";
			String dateCondition = "30";
			result.put(i0Key, empty);
			result.put(i1Key, empty);
			result.put(i2Key, dateCondition);

			// override
			fs.put(i0Key, empty);
			fs.put(i1Key, empty);
			fs.put(i2Key, dateCondition);
		}

		List docDeliveries = null;
		// atLeastHasOne records the size before access filtering. If the query returns 3 rows and
		// all are outside the user's access list, it stays true while moreThanOneRows becomes
		// false.
		boolean atLeastHasOne = true;
		try {
			docDeliveries = docDeliveryIF.queryDocDelivery(company, currentProjObjKey, fs, isOutbound, projCompanyId, user);
			atLeastHasOne = docDeliveries.size() > 0;

			if (isCrossProject
					&& !(user.isAdmin() || user.hasRole("super_user")
					|| user.hasRole("doc_delivery_admin")
					|| user.isUserAsDocDeliveryAuthorizedMember())) {
				// filter docDeliveries which can be seen by the user
				for(int i = docDeliveries.size() - 1; i >= 0; --i) {
					DocDelivery docDelivery = (DocDelivery) docDeliveries.get(i);
					if (!docDelivery.inAccessList(user)) {
						docDeliveries.remove(i);
					}
				}
			}
		} catch (ValidationException e) {
			// A ValidationException sends its messages and the view flags back, and processing
			// continues with an empty list instead of failing.
			result.put("ValidationMessages", e.getMessages());
			result.put("isCrossProject", isCrossProject);
			result.put("isOutbound", isOutbound);
			result.put("isQuery", isQuery);
		}

		if (docDeliveries == null) {
			docDeliveries = new LinkedList();
		}

		// Authorized members without the doc_delivery_admin role see only the outbound
		// cross-project deliveries they created themselves. The stream builds a new list rather
		// than editing the old one.
		if (user.isUserAsDocDeliveryAuthorizedMember()
				&& !user.hasRole("doc_delivery_admin")
				&& isOutbound && isCrossProject) {
			docDeliveries = (List) ((List<DocDelivery>) docDeliveries).stream()
					.filter(docDelivery -> docDelivery.getCreatedBy() == user.getUserKey())
					.collect(Collectors.toList());
		}

		// moreThanOneRows is true for any non-empty list, including a list with a single row.
		boolean moreThanOneRows = docDeliveries.size() > 0;
		result.put("moreThanOneRows", moreThanOneRows);
		result.put("atLeastHasOne", atLeastHasOne);
		// The full list is stored first. An export returns it as is. Otherwise it is replaced with
		// the current page further down.
		result.put("resultList", docDeliveries);

		if (!moreThanOneRows && isQuery) {
			result.put("queryNothing", "wm.label.text_search_empty");
		}

		if (isExport) {
			return result.toString();
		}

		// showPageButton is set only when the rows exceed the configured page size. 25 rows at 20
		// per page shows the button. Exactly 20 rows leaves the key absent.
		int recordNumPerPage = super.app.getRecordsPerPage();
		int lastRecord = docDeliveries.size();
		if (lastRecord > recordNumPerPage) {
			result.put("showPageButton", y);
		}

		boolean isLdapFlag = isLdap.equalsIgnoreCase(y);

		// Inbound views only: the OBS tree is loaded (the LDAP variant when isLdap is "Y" in any
		// case), producing a map from organization key to name and the full organization array.
		if (!isOutbound) {
			OBSRoot obsTree = null;
			obsTree = resourceIF.getOBSTree(companyKey, 0, isLdapFlag);
			JSONObject orgKeyToOrgNameMapping = new JSONObject();
			List organizations = obsTree.getAllOrganizations();
			organizations.forEach((Consumer<Organization>) organization ->
					orgKeyToOrgNameMapping.put(Integer.toString(organization.getOrgObjKey()), organization.getOrgBase().getName()));
			result.put("orgKeyToOrgNameMapping", orgKeyToOrgNameMapping);
			result.put("obsRootOrganizations", convertAllOrganizationsIntoJSONArray(obsTree.getAllOrganizations()));
		}

		// Looks up this user's digital-record observers. The first observer is returned whole.
		// Each connected observer adds its card's unit id and PIN under the card number, and a
		// later card with the same number overwrites an earlier one.
		List observers = DigitalRecordMessenger.getDigitalRecordObservers(companyKey, user.getUserID());

		JSONObject cardInfos = new JSONObject();
		if (observers.size() > 0) {
			result.put("digitalRecordObserver", observers.get(0));

			String unitId = "unitId";
			String pin = "pin";

			for (DigitalRecordObserver observer : (List<DigitalRecordObserver>) observers) {
				if (observer.isConnected()) {
					CACard card = observer.getCACard();
					JSONObject cardInfo = new JSONObject();
					cardInfo.put(unitId, card.getOrgUnitId());
					cardInfo.put(pin, card.getPin());

					cardInfos.put(card.getCardNum(), cardInfo);
				}
			}
		}
		// "cards" holds the JSON text as a string value, so a client has to parse it a second
		// time.
		result.put("cards", cardInfos.toString());

		result.put("pageNum", pageNum);
		// Paging uses CtuWMUtil with the posted page number (default 1) and the application's
		// records-per-page setting.
		List resultList = CtuWMUtil.makePage(docDeliveries, pageNum, recordNumPerPage);
		result.put("resultList", resultList);
		int totalPages = CtuWMUtil.calculateTotalPages(docDeliveries, recordNumPerPage);
		result.put("totalPages", totalPages);
		result.put("isCrossProject", isCrossProject);
		result.put("isOutbound", isOutbound);
		result.put("isQuery", isQuery);

		return result.toString();
	}

	/**
	 * Runs the delivery query and returns a JSON array with one summary per row. It is reachable
	 * over HTTP and is also called directly by docDelivery. It wraps any query failure in
	 * ServerException and caches the full list on the request before the per-key filter.
	 */
	@POST
	@Path("/docDelivery/query")
	@Produces(MediaType.APPLICATION_JSON)
	public String query(
	@Context HttpServletRequest request,
	@DefaultValue("0") @FormDataParam("company_key") int companyKey,
	@DefaultValue("0") @FormDataParam("user_key") int userKey,
	@DefaultValue("0") @FormDataParam("proj_obj_key") int projObjKey,
	@DefaultValue("0") @FormDataParam("projCompanyId") int projCompanyId,
	@DefaultValue("0") @FormDataParam("sort_key") int sortedAttrIndex,
	@DefaultValue("1") @FormDataParam("page") int pageNum,
	@DefaultValue("0") @FormDataParam("doc_delivery_key") int docDeliveryKey,
	@DefaultValue("N") @FormDataParam("showAbandoned") String showAbandoned,
	@DefaultValue("false") @FormDataParam("isFinished") boolean isFinished,
	@DefaultValue("") @FormDataParam("finishedList") String finishedList,
	@DefaultValue("") @FormDataParam("docDeliveryToSend") String docDeliveryToSend,
	@DefaultValue("") @FormDataParam("selectedDocDeliveryAttachments") String selectedDocDeliveryAttachments,
	@DefaultValue("") @FormDataParam("subject") String subject,
	@DefaultValue("") @FormDataParam("p.proj_name") String projName,
	@DefaultValue("") @FormDataParam("serial_number") String serialNumber,
	@DefaultValue("") @FormDataParam("issuing_id") String issuingId,
	@DefaultValue("") @FormDataParam("ori_issuing_id") String oriIssuingId,
	@DefaultValue("") @FormDataParam("issued_by_org") String issuedByOrg,
	@DefaultValue("") @FormDataParam("in_charge_org_show") String inChargeOrgShow,
	@DefaultValue("") @FormDataParam("in_charge_org") String inChargeOrg,
	@DefaultValue("") @FormDataParam("co_unit_show") String coUnitShow,
	@DefaultValue("") @FormDataParam("co_unit") String coUnit,
	@DefaultValue("") @FormDataParam("ref_unit_show") String refUnitShow,
	@DefaultValue("") @FormDataParam("ref_unit") String refUnit,
	@DefaultValue("0") @FormDataParam("state") int state,
	@DefaultValue("") @FormDataParam("issued_at_0") String issuedAt0,
	@DefaultValue("") @FormDataParam("issued_at_1") String issuedAt1,
	@DefaultValue("") @FormDataParam("issued_at_2") String issuedAt2,
	@DefaultValue("") @FormDataParam("due_to_0") String dueTo0,
	@DefaultValue("") @FormDataParam("due_to_1") String dueTo1,
	@DefaultValue("") @FormDataParam("due_to_2") String dueTo2,
	@DefaultValue("") @FormDataParam("last_modified_at_0") String lastModifiedAt0,
	@DefaultValue("") @FormDataParam("last_modified_at_1") String lastModifiedAt1,
	@DefaultValue("") @FormDataParam("last_modified_at_2") String lastModifiedAt2,
	@DefaultValue("") @FormDataParam("SelectedView") String selectedView,
	@DefaultValue("") @FormDataParam("authSetting") String authSetting,
	@DefaultValue("0") @FormDataParam("lastModifiedAt") int lastModifiedAt,
	@DefaultValue("0") @FormDataParam("queryState") int queryState,
	@DefaultValue("N") @FormDataParam("isLdap") String isLdap,
	@DefaultValue("") @FormDataParam("recipient") String recipient,
	@DefaultValue("") @FormDataParam("d.description") String description,
	@DefaultValue("") @FormDataParam("contact_person") String contactPerson,
	@DefaultValue("") @FormDataParam("receiving_id") String receiving_id,
	@DefaultValue("") @FormDataParam("processCommand") String processCommand,
	@DefaultValue("") @FormDataParam("isAbandonedFlag") String isAbandonedFlag,
	@DefaultValue("1") @FormDataParam("tag_type") int tagType,
	@DefaultValue("1") @FormDataParam("distribution") int distribution) throws ServerException, JsonProcessingException {
		// Same trimming, outbound test and date-key choice as in docDelivery. The two FormSetting
		// builders have to stay in step, or the first and second queries in docDelivery will
		// disagree.
		String fsSelectedView = selectedView.isBlank() ? selectedView : selectedView.trim();
		boolean isOutbound = fsSelectedView.equalsIgnoreCase("p_doc_delivery_out")
				|| processCommand.equalsIgnoreCase("doc_delivery_outbound");
		String issuedDateFrom = isOutbound ? "issued_at_0" : "received_at_0";
		String issuedDateTo = isOutbound ? "issued_at_1" : "received_at_1";
		String lastModifiedDateFrom = isOutbound ? "issued_at_2" : "received_at_2";

		FormSetting fs = new FormSetting();
		fs.put("company_key", Integer.toString(companyKey));
		fs.put("user_key", Integer.toString(userKey));
		fs.put("proj_obj_key", Integer.toString(projObjKey));
		fs.put("projCompanyId", Integer.toString(projCompanyId));
		fs.put("sort_key", Integer.toString(sortedAttrIndex));
		fs.put("page", Integer.toString(pageNum));
		fs.put("doc_delivery_key", Integer.toString(docDeliveryKey));
		fs.put("showAbandoned", showAbandoned);
		fs.put("isFinished", Boolean.toString(isFinished));
		fs.put("finishedList", finishedList);
		fs.put("docDeliveryToSend", docDeliveryToSend);
		fs.put("selectedDocDeliveryAttachments", selectedDocDeliveryAttachments);
		fs.put("subject", subject);
		fs.put("p.proj_name", projName);
		fs.put("serial_number", serialNumber);
		fs.put("issuing_id", issuingId);
		fs.put("ori_issuing_id", oriIssuingId);
		fs.put("issued_by_org", issuedByOrg);
		fs.put("in_charge_org_show", inChargeOrgShow);
		fs.put("in_charge_org", inChargeOrg);
		fs.put("co_unit_show", coUnitShow);
		fs.put("co_unit", coUnit);
		fs.put("ref_unit_show", refUnitShow);
		fs.put("ref_unit", refUnit);
		fs.put("state", Integer.toString(state));
		fs.put(issuedDateFrom, issuedAt0);
		fs.put(issuedDateTo, issuedAt1);
		fs.put(lastModifiedDateFrom, issuedAt2);
		fs.put("due_to_0", dueTo0);
		fs.put("due_to_1", dueTo1);
		fs.put("due_to_2", dueTo2);
		fs.put("last_modified_at_0", lastModifiedAt0);
		fs.put("last_modified_at_1", lastModifiedAt1);
		fs.put("last_modified_at_2", lastModifiedAt2);
		fs.put("SelectedView", selectedView);
		fs.put("authSetting", authSetting);
		fs.put("lastModifiedAt", Integer.toString(lastModifiedAt));
		fs.put("queryState", Integer.toString(queryState));
		fs.put("isLdap", isLdap);
		fs.put("recipient", recipient);
		fs.put("d.description", description);
		fs.put("contact_person", contactPerson);
		fs.put("receiving_id", receiving_id);
		fs.put("processCommand", processCommand);
		fs.put("isAbandonedFlag", isAbandonedFlag);
		// tag_type and distribution come from the caller here. docDelivery's own FormSetting has
		// no tag_type and fixes distribution at 1.
		fs.put("tag_type", String.valueOf(tagType));
		fs.put("distribution", String.valueOf(distribution));

		String slash = "/";
		// An empty command defaults to "doc_delivery_do_query", whereas docDelivery defaults to
		// "doc_delivery". Both count as cross-project.
		if (processCommand == null || processCommand.isBlank()) {
			processCommand = "doc_delivery_do_query";
		}
		if (processCommand.indexOf(slash) > 0) {
			processCommand = processCommand.substring(processCommand.lastIndexOf(slash) + slash.length()).trim();
		}

		// The export commands are rewritten as in docDelivery, but no export flag is kept, because
		// this method always returns the plain row array.
		if (processCommand.equalsIgnoreCase("doc_delivery_out_query_export")) {
			processCommand = "doc_delivery_do_query";
		}
		if (processCommand.equalsIgnoreCase("p_doc_delivery_out_query_export")) {
			processCommand = "p_doc_delivery_do_query";
		}

		boolean isCrossProject = (processCommand.equalsIgnoreCase("doc_delivery")
				|| (processCommand.equalsIgnoreCase("doc_delivery_receipt"))
				|| (processCommand.equalsIgnoreCase("doc_delivery_dispatch"))
				|| (processCommand.equalsIgnoreCase("doc_delivery_do_query"))
				|| (processCommand.equalsIgnoreCase("doc_delivery_outbound"))
				|| (processCommand.equalsIgnoreCase("doc_delivery_inbound")));

		Company company = companyIF.findCompany(companyKey);
		User user = userIF.getUserByUserKey(company, userKey);

		List docDeliveries = new ArrayList();
		try {
			logger.info("Start querying document delivery data");
			// The project key is passed as posted. docDelivery instead passes -1 for cross-project
			// requests or unloadable projects.
			docDeliveries = docDeliveryIF.queryDocDelivery(company, projObjKey, fs, isOutbound, projCompanyId, user);
			if (isCrossProject
					&& !(user.isAdmin() || user.hasRole("super_user")
					|| user.hasRole("doc_delivery_admin")
					|| user.isUserAsDocDeliveryAuthorizedMember())) {
				// filter docDeliveries which can be seen by the user
				for(int i = docDeliveries.size() - 1; i >= 0; --i) {
					DocDelivery docDelivery = (DocDelivery) docDeliveries.get(i);
					if (!docDelivery.inAccessList(user)) {
						docDeliveries.remove(i);
					}
				}
			}
			logger.info("Finished querying document delivery data");
		} catch (Exception e) {
			// Any exception, including one from the filter loop, is logged and rethrown as
			// ServerException. docDelivery's call swallows it.
			logger.error("Fail to query document delivery data", e);
			throw new ServerException(e);
		}

		if (docDeliveries == null) {
			docDeliveries = new LinkedList();
		}

		if (user.isUserAsDocDeliveryAuthorizedMember()
				&& !user.hasRole("doc_delivery_admin")
				&& isOutbound && isCrossProject) {
			docDeliveries = (List) ((List<DocDelivery>) docDeliveries).stream()
					.filter(docDelivery -> docDelivery.getCreatedBy() == user.getUserKey())
					.collect(Collectors.toList());
		}

		// The cache key joins the project key and the project-company id. Project 12 with id 3
		// gives "DocDelivery_list12-3", and the defaults give "DocDelivery_list0-0".
		String key = "DocDelivery_list" + projObjKey + "-" + projCompanyId;
		cachedObject(request, company, key, docDeliveries);

		// return jsonArray
		logger.error("開始將收發文資料轉成json格式");
		JSONArray result = new JSONArray();
		// The OBS tree turns the organization keys in inChargeOrg, coUnit and refUnit into names
		// for each row.
		OBSRoot obsRoot = resourceIF.getOBSTree(companyKey, 0, isLdap.equalsIgnoreCase("Y"));

		// A docDeliveryKey above 0 limits the output to rows with that key. Every row is still
		// converted, and the cache above already holds the full list.
		boolean isCertainDocDeliverySpecified = docDeliveryKey > 0;
		for (DocDelivery docDelivery : (List<DocDelivery>) docDeliveries) {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("attachmentNumber", docDelivery.getAttachmentNumber());
			jsonObject.put("relatedProjName", docDelivery.getRelatedProjName());
			jsonObject.put("issuingID", docDelivery.getIssuingID());
			// Outbound rows show the issue date and inbound rows show the received date, both
			// formatted by FormSetting.
			jsonObject.put("issueDate", FormSetting.formatDate(isOutbound ? docDelivery.getIssuedAt() : docDelivery.getReceivedAt()));
			jsonObject.put("issuedByOrg", docDelivery.getIssuedByOrg());
			jsonObject.put("recipientOrg", docDelivery.getRecipientOrgName());
			jsonObject.put("subject", docDelivery.getSubject());
			jsonObject.put("inChargeOrg", obsRoot.getOrgsNameByOrgKeys(docDelivery.getInChargeOrg()));
			jsonObject.put("coUnit", obsRoot.getOrgsNameByOrgKeys(docDelivery.getCoUnit()));
			jsonObject.put("refUnit", obsRoot.getOrgsNameByOrgKeys(docDelivery.getRefUnit()));
			jsonObject.put("state", docDelivery.getState());
			jsonObject.put("docSummary", docDelivery.getDocSummary());
			jsonObject.put("projObjKey", docDelivery.getProjObjKey());
			jsonObject.put("key", docDelivery.getDocDeliveryKey());
			jsonObject.put("issuedToNames", docDelivery.getIssuedToNames());
			jsonObject.put("issuedCcNames", docDelivery.getIssuedCcNames());
			jsonObject.put("contactPerson", docDelivery.getContactPerson());
			jsonObject.put("recipients", docDelivery.getRecipients());
			jsonObject.put("stateName", docDelivery.getStateName());
			jsonObject.put("waitSeconds", docDelivery.getWaitSeconds());
			jsonObject.put("isFinishedStateFlag", docDelivery.getIsFinishedStateFlag());
			// Outbound rows add receptor, process name, abandoned flag and isEDoc, which is true
			// when getDelivery parses to 5. A non-numeric delivery string throws
			// NumberFormatException out of the method. Inbound rows get tag 2 when the user's tag
			// is active, otherwise 3.
			if (isOutbound) {
				jsonObject.put("allReceptorName", docDelivery.getAllReceptorName());
				jsonObject.put("processName", docDelivery.getProcessName());
				jsonObject.put("isEDoc", Integer.parseInt(docDelivery.getDelivery()) == 5);
				jsonObject.put("isAbandonedFlag", docDelivery.getIsAbandonedFlag());
			} else {
				if (docDelivery.isTagActivatedForUser(user.getUserKey())) {
					jsonObject.put("tag", 2);
				} else {
					jsonObject.put("tag", 3);
				}
			}
			if (!isCertainDocDeliverySpecified || docDelivery.getDocDeliveryKey() == docDeliveryKey) {
				result.put(jsonObject);
			}
		}
		return result.toString();
	}

	/**
	 * Logs the error with its exception and stores the exception text under "errMsg".
	 */
	private void setErrMsgLog(JSONObject result, String errMsg, Exception e) {
		logger.error(errMsg, e);
		// The response stores e.toString(), not errMsg. Clients see the exception class and
		// message, while the log gets the readable text and stack trace. Callers test for this key
		// with result.has to stop processing.
		result.put("errMsg", e.toString());
	}

	/**
	 * Logs the error and stores it under "errMsg".
	 */
	private void setErrMsgLog(JSONObject result, String errMsg) {
		logger.error(errMsg);
		// This variant sends the same text to the log and to the response. A later call replaces
		// an earlier "errMsg" value.
		result.put("errMsg", errMsg);
	}

	/**
	 * Validates the project key and sets menuTag. A negative key is an error. 0 means the
	 * cross-project menu "doc_delivery". A positive key needs a project role that is more than
	 * browse-only, then picks the receipt tag for type "I" and dispatch otherwise. Only
	 * ServerException is caught and turned into "errMsg"; other exceptions propagate.
	 */
	private void checkAttachmentData(Company company, User user, int projObjKey,
									 DocDelivery docDelivery, JSONObject result) {
		try {
			if (projObjKey < 0) {
				setErrMsgLog(result, "Invalid parameter: proj_obj_key = " + projObjKey + ".");
			} else if (projObjKey == 0) {
				result.put("menuTag", "doc_delivery");
			} else {
				// has project and check user role is browse or not
				if (projectIF.computeUserProjRole(projectIF.getProject(company, projObjKey), user).canBrowseOnly()) {
					setErrMsgLog(result, "User " + user.getUserID() + " has no permission to access attachment of doc delivery!");
				} else {
					// This branch calls getType, so for positive project keys the delivery must be
					// non-null.
					if (docDelivery.getType().equals("I")) {
						result.put("menuTag", "p_doc_delivery_receipt");
					} else {
						result.put("menuTag", "p_doc_delivery_dispatch");
					}
				}
			}
		} catch (ServerException se) {
			setErrMsgLog(result, "Unable to get project with projObjKey = " + projObjKey);
		}
	}

	/**
	 * For project deliveries (key above 0), access needs canBeManagedBy on the setting of the
	 * delivery's own project company. Cross-project deliveries pass, and the doc_delivery_admin
	 * role overrides a refusal. Problems are only written into result as "errMsg".
	 */
	private void checkAttachmentPermission(Company company, User user, int projObjKey,
									 DocDelivery docDelivery, JSONObject result) {
		boolean attachmentAccessRight = true;
		if (projObjKey > 0) {
			// Check permission
			DocDeliveryProjCompany projCompany = docDeliveryProjCompanyIFImpl
					.getDocDeliveryProjCompany(company, projObjKey, docDelivery.getProjCompanyId());
			attachmentAccessRight = projCompany.canBeManagedBy(user);
		}

		if (!attachmentAccessRight && !user.hasRole("doc_delivery_admin")) {
			setErrMsgLog(result, String.format("User %s (%s) cannot access attachments in this doc delivery! doc delivery key: %d", user.getUserName(), user.getUserID(), docDelivery.getDocDeliveryKey()));
		}
	}


	/**
	 * Locks one attachment for the user. Flow: resolve the user, load the delivery, run
	 * checkAttachmentData, load the attachment by company, project, delivery and attachment key,
	 * then lock it. "isOK" becomes "Y" only on success, together with the localized
	 * "msg.done.file_locked" text.
	 */
	@GET
	@Path("/attachment/lock")
	@Produces(MediaType.APPLICATION_JSON)
	public String lockAttachment(
	@DefaultValue("0") @QueryParam("company_key") int companyKey,
	@DefaultValue("0") @QueryParam("user_key") int userKey,
	@DefaultValue("0") @QueryParam("projCompanyId") int projCompanyId,
	@DefaultValue("0") @QueryParam("doc_delivery_key") int docDeliveryKey,
	@DefaultValue("0") @QueryParam("proj_obj_key") int projObjKey,
	@DefaultValue("0") @QueryParam("attach_obj_key") int attachObjKey) {
		JSONObject result = new JSONObject();
		result.put("isOK", "N");
		String errMsgKey = "errMsg";

		Company company = companyIF.findCompany(companyKey);
		User user;
		try {
			user = userIF.getUserByUserKey(company, userKey);
		} catch (ServerException se) {
			setErrMsgLog(result, "Unable to get user", se);
			return result.toString();
		}

		DocDelivery docDelivery = docDeliveryIF.getDocDeliveryByDocDeliveryKey(companyKey, docDeliveryKey);
		checkAttachmentData(company, user, projObjKey, docDelivery, result);
		if (result.has(errMsgKey)) {
			return result.toString();
		}

		DocDeliveryAttachment attachment = docDeliveryIF.loadDocDeliveryAttachment(companyKey, projObjKey, docDeliveryKey, attachObjKey);
		if (attachment == null) {
			setErrMsgLog(result, "Invalid parameter: attach_obj_key = " + attachObjKey + ".");
		} else {
			// Lock doc delivery attachment
			try {
				// A ValidationException from the lock is logged as an attempt to lock an already
				// locked attachment, and "errMsg" gets the exception text.
				docDeliveryIF.lockDocDeliveryAttachment(companyKey, user, attachment);
				result.put("msg", user.getResourceBundle().getString("msg.done.file_locked"));
				result.put("isOK", "Y");
			} catch (ValidationException ve) {
				setErrMsgLog(result, String.format("User %s(%s) attempts to lock a locked doc delivery attachment", user.getUserName(), user.getUserID()), ve);
			}
		}


		return result.toString();
	}

	/**
	 * Mirrors lockAttachment but calls unlockDocDeliveryAttachment. A ValidationException there is
	 * logged as an attempt to unlock an attachment that is not locked.
	 */
	@GET
	@Path("/attachment/unlock")
	@Produces(MediaType.APPLICATION_JSON)
	public String unlockAttachment(
	@DefaultValue("0") @QueryParam("company_key") int companyKey,
	@DefaultValue("0") @QueryParam("user_key") int userKey,
	@DefaultValue("0") @QueryParam("projCompanyId") int projCompanyId,
	@DefaultValue("0") @QueryParam("doc_delivery_key") int docDeliveryKey,
	@DefaultValue("0") @QueryParam("proj_obj_key") int projObjKey,
	@DefaultValue("0") @QueryParam("attach_obj_key") int attachObjKey) {
		JSONObject result = new JSONObject();
		result.put("isOK", "N");
		String errMsgKey = "errMsg";

		Company company = companyIF.findCompany(companyKey);
		User user;
		try {
			user = userIF.getUserByUserKey(company, userKey);
		} catch (ServerException se) {
			setErrMsgLog(result, "Unable to get user", se);
			return result.toString();
		}

		DocDelivery docDelivery = docDeliveryIF.getDocDeliveryByDocDeliveryKey(companyKey, docDeliveryKey);
		checkAttachmentData(company, user, projObjKey, docDelivery, result);
		if (result.has(errMsgKey)) {
			return result.toString();
		}

		DocDeliveryAttachment attachment = docDeliveryIF.loadDocDeliveryAttachment(companyKey, projObjKey, docDeliveryKey, attachObjKey);
		if (attachment == null) {
			setErrMsgLog(result, "Invalid parameter: attach_obj_key = " + attachObjKey + ".");
		} else {
			// Unlock doc delivery attachment
			try {
				docDeliveryIF.unlockDocDeliveryAttachment(companyKey, user, attachment);
				result.put("msg", user.getResourceBundle().getString("msg.done.unlock"));
				result.put("isOK", "Y");
			} catch (ValidationException ve) {
				setErrMsgLog(result, String.format("User %s(%s) attempts to unlock a non-locked doc delivery attachment", user.getUserName(), user.getUserID()), ve);
			}
		}

		return result.toString();
	}

	/**
	 * Deletes an attachment after the data check, the existence checks and the permission check.
	 * detail="Y" marks the attachment-detail page, where deleting the root attachment is refused.
	 */
	@POST
	@Path("/attachment/delete")
	@Produces(MediaType.APPLICATION_JSON)
	public String deleteAttachment(
	@DefaultValue("0") @FormDataParam("company_key") int companyKey,
	@DefaultValue("0") @FormDataParam("user_key") int userKey,
	@DefaultValue("0") @FormDataParam("projCompanyId") int projCompanyId,
	@DefaultValue("0") @FormDataParam("doc_delivery_key") int docDeliveryKey,
	@DefaultValue("0") @FormDataParam("proj_obj_key") int projObjKey,
	@DefaultValue("0") @FormDataParam("attach_obj_key") int attachObjKey,
	@DefaultValue("0") @FormDataParam("parent_obj_key") int parentObjKey,
	@DefaultValue("0") @FormDataParam("root_attach_obj_key") int rootAttachObjKey,
	@DefaultValue("") @FormDataParam("finishedList") String finishedList,
	@DefaultValue("") @FormDataParam("SelectedView") String selectedView,
	@DefaultValue("N") @FormDataParam("detail") String detail,
	@DefaultValue("false") @FormDataParam("isFinished") boolean isFinished
	) {
		JSONObject result = new JSONObject();
		result.put("isOK", "N");
		String errMsgKey = "errMsg";

		// subPage is used only by the root-attachment guard below.
		String subPage = detail.equals("Y") ? "p_doc_delivery_view_attachment" : "p_view_doc_delivery";

		Company company = companyIF.findCompany(companyKey);
		User user;
		try {
			user = userIF.getUserByUserKey(company, userKey);
		} catch (ServerException se) {
			setErrMsgLog(result, "Unable to get user", se);
			return result.toString();
		}

		DocDelivery docDelivery = docDeliveryIF.getDocDeliveryByDocDeliveryKey(companyKey, docDeliveryKey);
		checkAttachmentData(company, user, projObjKey, docDelivery, result);
		if (result.has(errMsgKey)) {
			return result.toString();
		}

		DocDeliveryAttachment attachment;
		try {
			// If no row matches under the delivery key (EmptyResultDataAccessException), the
			// lookup is retried with parentObjKey in the delivery-key position.
			attachment = docDeliveryIF.loadDocDeliveryAttachment(companyKey, projObjKey, docDeliveryKey, attachObjKey);
		} catch (EmptyResultDataAccessException ex) {
			attachment = docDeliveryIF.loadDocDeliveryAttachment(companyKey, projObjKey, parentObjKey, attachObjKey);
		}

		if (attachment == null) {
			setErrMsgLog(result, "Invalid parameter: attach_obj_key = " + attachObjKey + ".");
		} else if (subPage.equals("p_doc_delivery_view_attachment") && parentObjKey == docDeliveryKey) {
			setErrMsgLog(result, "Unable to delete root attachment of doc delivery: attach_obj_key = " + attachObjKey + ".");
		} else {
			// Delete
			checkAttachmentPermission(company, user, projObjKey, docDelivery, result);
			if (result.has(errMsgKey)) {
				return result.toString();
			}
			// The last argument is true for outbound deliveries (type "O"). It is the same flag
			// the attach calls receive.
			docDeliveryIF.deleteAttachment(company, user, docDelivery, attachment, docDelivery.getType().equals("O"));
			result.put("msg", user.getResourceBundle().getString("msg.done.delete_file"));
			result.put("isOK", "Y");
		}

		return result.toString();
	}

	/**
	 * Opens an attachment for update by locking it when it is not already locked. On success it
	 * returns update="Y", isCrossProject (true when the project key is 0) and a view name derived
	 * from the delivery type. If locking throws ValidationException, it returns the full delivery
	 * detail payload plus "errMsg", so the client can redisplay the delivery.
	 */
	@GET
	@Path("/attachment/update")
	@Produces(MediaType.APPLICATION_JSON)
	public String updateAttachment(
	@DefaultValue("0") @QueryParam("company_key") int companyKey,
	@DefaultValue("0") @QueryParam("user_key") int userKey,
	@DefaultValue("0") @QueryParam("projCompanyId") int projCompanyId,
	@DefaultValue("0") @QueryParam("doc_delivery_key") int docDeliveryKey,
	@DefaultValue("0") @QueryParam("proj_obj_key") int projObjKey,
	@DefaultValue("0") @QueryParam("attach_obj_key") int attachObjKey) {
		JSONObject result = new JSONObject();
		result.put("isOK", "N");
		String errMsgKey = "errMsg";

		Company company = companyIF.findCompany(companyKey);
		User user;
		try {
			user = userIF.getUserByUserKey(company, userKey);
		} catch (ServerException se) {
			setErrMsgLog(result, "Unable to get user", se);
			return result.toString();
		}

		DocDelivery docDelivery = docDeliveryIF.getDocDeliveryByDocDeliveryKey(companyKey, docDeliveryKey);
		checkAttachmentData(company, user, projObjKey, docDelivery, result);
		if (result.has(errMsgKey)) {
			return result.toString();
		}

		DocDeliveryAttachment attachment = docDeliveryIF.loadDocDeliveryAttachment(companyKey, projObjKey, docDeliveryKey, attachObjKey);
		if (attachment == null) {
			setErrMsgLog(result, "Invalid parameter: attach_obj_key = " + attachObjKey + ".");
		} else {
			checkAttachmentPermission(company, user, projObjKey, docDelivery, result);
			if (result.has(errMsgKey)) {
				return result.toString();
			}

			try {
				// Only an unlocked attachment is locked here. An already locked one goes straight
				// to the success fields.
				if (!attachment.isLocked()) {
					docDeliveryIF.lockDocDeliveryAttachment(companyKey, user, attachment);
				}
				result.put("update", "Y");
				result.put("isCrossProject", projObjKey == 0);
				result.put("SelectedView", docDelivery.getType().equals("I") ? "p_doc_delivery_in" : "p_doc_delivery_out");
				result.put("isOK", "Y");
			} catch (ValidationException ve) {
				StringBuilder knowledgeValue = new StringBuilder();
				String receivingID = docDelivery.getReceivingID();
				String replyingID = docDelivery.getReplyingID();
				String comma = ",";

				List docDeliveryModLogList = docDeliveryIF.loadDocDeliveryModLogs(companyKey, projObjKey, docDeliveryKey);
				List receivingDocDeliverysList = docDeliveryIF.getDocDeliverysByIssuedIds(company, projObjKey, receivingID);
				List receivingIDsList = CtuUtil.makeTokens(receivingID, comma);
				List replyingIDsList = CtuUtil.makeTokens(replyingID, comma);
				List docDeliveryAttachments = docDeliveryIF.loadDocDeliveryAttachments(companyKey, projObjKey, docDeliveryKey, false);
				List replyingDocDeliverysList = docDeliveryIF.getDocDeliverysByIssuedIds(company, projObjKey, replyingID);
				Map receivingDocDeliveryKeysTable = new HashMap();
				Map replyingDocDeliveryKeysTable = new HashMap();

				// Knowledge keys are a comma-separated list. Each key is parsed to int and
				// fetched, and the names found are joined with commas, so "3,7" with both found
				// gives "A,B". A comma follows a name whenever more keys follow it in the list.
				if (docDelivery.getKnowledgeObjKeys() != null && !docDelivery.getKnowledgeObjKeys().isEmpty()) {
					String knowledgeObjKeys = docDelivery.getKnowledgeObjKeys();
					List knowledgeObjKeysList = CtuUtil.makeTokens(knowledgeObjKeys, comma);
					int count = 0;
					for (String knowledgeObjKey : (List<String>) knowledgeObjKeysList) {
						int knowledgeKey = Integer.parseInt(knowledgeObjKey);
						count++;
						Knowledge knowledge = knowledgeIF.getKnowledge(user, company, knowledgeKey);

						if (knowledge != null) {
							knowledgeValue.append(knowledge.getName());
							if (knowledgeObjKeysList.size() > count) {
								knowledgeValue.append(comma);
							}

						}
					}
				}

				// Maps each issuing ID to its delivery key as a string. When deliveries share an
				// issuing ID, the last one wins.
				for (DocDelivery inDocDelivery : (List<DocDelivery>) receivingDocDeliverysList) {
					receivingDocDeliveryKeysTable.put(inDocDelivery.getIssuingID(), Integer.toString(inDocDelivery.getDocDeliveryKey()));
				}
				for (DocDelivery inDocDelivery : (List<DocDelivery>) replyingDocDeliverysList) {
					replyingDocDeliveryKeysTable.put(inDocDelivery.getIssuingID(), Integer.toString(inDocDelivery.getDocDeliveryKey()));
				}
				result.put("knowledgeValue", knowledgeValue.toString());
				result.put("receivingDocDeliveryKeysTable", receivingDocDeliveryKeysTable);
				result.put("replyingDocDeliveryKeysTable", replyingDocDeliveryKeysTable);
				result.put("receivingIDsList", receivingIDsList);
				result.put("replyingIDsList", replyingIDsList);
				result.put("docDeliveryAttachments", docDeliveryAttachments);
				result.put("isCrossProject", projObjKey == 0);
				result.put("docDelivery", docDelivery);
				result.put("docDeliveryModLogList", docDeliveryModLogList);
				result.put("projObjKey", projObjKey);
				result.put("docDeliveryKey", docDeliveryKey);
				result.put("SelectedView", docDelivery.getType().equals("I") ? "p_doc_delivery_in" : "p_doc_delivery_out");

				// Cross-project deliveries always report attachAccessRight true. Project
				// deliveries report canBeManagedBy on their project-company setting.
				if (projObjKey == 0) {
					result.put("attachAccessRight", true);
				} else {
					// Check permission
					DocDeliveryProjCompany projCompany = docDeliveryProjCompanyIF.getDocDeliveryProjCompany(company, projObjKey, docDelivery.getProjCompanyId());
					result.put("attachAccessRight", projCompany.canBeManagedBy(user));
				}

				// "errMsg" is set after the payload, so the client receives both the detail data
				// and the lock failure.
				result.put(errMsgKey, ve.toString());
			}
		}

		return result.toString();
	}

	/**
	 * Replaces an attachment's file with a new upload, or only unlocks it when cancel=true. The
	 * upload becomes a new attachment record through attach. The old attachment and the
	 * attachments stored under it are then rewritten to point at the new key.
	 */
	@POST
	@Path("/attachment/doUpdate")
	@Produces(MediaType.APPLICATION_JSON)
	public String doUpdateAttachment(
	@DefaultValue("0") @FormDataParam("company_key") int companyKey,
	@DefaultValue("0") @FormDataParam("user_key") int userKey,
	@DefaultValue("0") @FormDataParam("projCompanyId") int projCompanyId,
	@DefaultValue("0") @FormDataParam("doc_delivery_key") int docDeliveryKey,
	@DefaultValue("0") @FormDataParam("proj_obj_key") int projObjKey,
	@DefaultValue("0") @FormDataParam("attach_obj_key") int attachObjKey,
	@DefaultValue("false") @FormDataParam("cancel") boolean cancel,
	@Context final HttpServletRequest request,
	@FormDataParam("file") InputStream fileInputStream,
	@FormDataParam("file") FormDataBodyPart fileContent,
	@FormDataParam("file") FormDataContentDisposition fileMetaData) {
		JSONObject result = new JSONObject();
		result.put("isOK", "N");
		String errMsgKey = "errMsg";

		Company company = companyIF.findCompany(companyKey);
		User user;
		try {
			user = userIF.getUserByUserKey(company, userKey);
		} catch (ServerException se) {
			setErrMsgLog(result, "Unable to get user", se);
			return result.toString();
		}

		DocDelivery docDelivery = docDeliveryIF.getDocDeliveryByDocDeliveryKey(companyKey, docDeliveryKey);
		checkAttachmentData(company, user, projObjKey, docDelivery, result);
		if (result.has(errMsgKey)) {
			return result.toString();
		}

		DocDeliveryAttachment attachment = docDeliveryIF.loadDocDeliveryAttachment(companyKey, projObjKey, docDeliveryKey, attachObjKey);
		if (attachment == null) {
			setErrMsgLog(result, "Invalid parameter: attach_obj_key = " + attachObjKey + ".");
		}
		// A missing attachment already has "errMsg" set, so the has check after this permission
		// check returns before any file work.
		checkAttachmentPermission(company, user, projObjKey, docDelivery, result);
		if (result.has(errMsgKey)) {
			return result.toString();
		}

		try {
			CtuResourceBundle rb = user.getResourceBundle();
			// Cancel unlocks and returns the localized message with "isOK" still "N".
			if (cancel) {
				// Unlock doc delivery attachment
				docDeliveryIF.unlockDocDeliveryAttachment(companyKey, user, attachment);
				result.put("msg", rb.getString("wm.label.doc_file_was_canceled"));
				return result.toString();
			}

			Map uploadedFileMap = fileIF.getUploadedFileWithFileSizeLimit(companyKey, request, fileInputStream, fileContent, fileMetaData);
			// Exactly one uploaded file is expected. Zero or several give the localized
			// "msg.server_exception" text.
			if (uploadedFileMap.size() != 1) {
				setErrMsgLog(result, rb.getString("msg.server_exception"));
				return result.toString();
			}

			UploadedFile uFile = (UploadedFile) uploadedFileMap.get(new ArrayList<>(uploadedFileMap.keySet()).get(0));
			if (uFile == null || uFile.getFile() == null) {
				setErrMsgLog(result, rb.getString("msg.doc.upload_file_name_is_null"));
				return result.toString();
			}

			// move temp file to target location and rename
			String newAttachmentKey = Integer.toString(genKey.genKey("doc_delivery_key"));
			String newFilePath = companyIF.getDocDeliveryFileDir(company) + File.separator + newAttachmentKey;
			File tmpFile = uFile.getFile();
			File docAttachmentFile = new File(newFilePath);
			if (!tmpFile.renameTo(docAttachmentFile)) {
				setErrMsgLog(result, "Unable to move file to assigned folder");
				return result.toString();
			}

			logger.debug("Move file successful");

			// Update uFile
			String urlDecodedFileName = URLDecoder.decode(fileMetaData.getFileName(), StandardCharsets.UTF_8);
			uFile = new UploadedFile(docAttachmentFile, fileContent.getMediaType().toString(), urlDecodedFileName, urlDecodedFileName);

			// Collects the attachments stored under attachObjKey, passed in the delivery-key
			// position, and adds the attachment itself, re-read with the delivery's own project
			// key.
			List attachments = docDeliveryIF.loadDocDeliveryAttachments(companyKey, docDelivery.getProjObjKey(), attachObjKey, false);
			attachments.add(attachment = docDeliveryIF.loadDocDeliveryAttachment(companyKey, docDelivery.getProjObjKey(), docDeliveryKey, attachObjKey));

			if (attachment == null) {
				setErrMsgLog(result, "Invalid parameter: attach_obj_key = " + attachObjKey + ".");
				return result.toString();
			}

			List modLogs = docDeliveryIF.loadDocDeliveryModLogs(companyKey, docDelivery.getProjObjKey(), attachObjKey);
			// The old attachment's modification logs are carried into attach. Its return value,
			// the new attachment key, replaces attachObjKey. After that, the rewrites below and
			// any ValidationException response use the new key.
			attachObjKey = docDeliveryIF.attach(company, user, docDelivery.getProjObjKey(), docDeliveryKey, uFile, modLogs, docDelivery.getType().equals("O"));
			docDeliveryIF.setDocDeliveryAttachmentIsAfterWorkflow(docDelivery, attachObjKey);

			// Each collected attachment is saved again with the new attachObjKey passed after the
			// project key. Its creator, size, summary, long and short data and deleted flag are
			// kept, and an empty string fills the remaining text argument.
			for (DocDeliveryAttachment a : (List<DocDeliveryAttachment>) attachments) {
				docDeliveryIF.updateDocDeliveryAttachment(companyKey, user, a.getAttachObjKey(), docDelivery.getProjObjKey(),
				attachObjKey, a.getCreatedBy(), a.getFileSize(), a.getSummary(), "", a.getAppLongData(),
				a.getAppShortData(), a.getIsDeletedFlag(), docDelivery.getType().equals("O"));
			}

			result.put("msg", rb.getString("msg.done.reload_doc_file"));
			result.put("isOK", "Y");
		} catch (ValidationException ve) {
			// A ValidationException returns the editing context (keys, view, delivery) with
			// "errMsg", so the client can show the update form again.
			result.put("projObjKey", projObjKey);
			result.put("docDeliveryKey", docDeliveryKey);
			result.put("attachObjKey", attachObjKey);
			result.put("update", "Y");
			result.put("isCrossProject", projObjKey == 0);
			result.put("SelectedView", docDelivery.getType().equals("I") ? "p_doc_delivery_in" : "p_doc_delivery_out");
			result.put("docDelivery", docDelivery);
			result.put(errMsgKey, ve.toString());
		} catch (FileSizeLimitException fsle) {
			// A size-limit failure returns only the localized "msg.warning.upload_file_size" text.
			setErrMsgLog(result, user.getResourceBundle().getString("msg.warning.upload_file_size"));
		} catch (ServerException se) {
			setErrMsgLog(result, "Something is wrong here", se);
		}

		return result.toString();
	}

	/**
	 * A pre-check before an upload form. It confirms the data check, that the delivery exists and
	 * the permission, then returns the delivery, its keys and the view name. Nothing is written.
	 */
	@POST
	@Path("/attachment/attach")
	@Produces(MediaType.APPLICATION_JSON)
	public String attach(
	@DefaultValue("0") @FormDataParam("company_key") int companyKey,
	@DefaultValue("0") @FormDataParam("user_key") int userKey,
	@DefaultValue("0") @FormDataParam("projCompanyId") int projCompanyId,
	@DefaultValue("0") @FormDataParam("doc_delivery_key") int docDeliveryKey,
	@DefaultValue("0") @FormDataParam("proj_obj_key") int projObjKey,
	@DefaultValue("") @FormDataParam("finishedList") String finishedList,
	@DefaultValue("") @FormDataParam("SelectedView") String selectedView,
	@DefaultValue("false") @FormDataParam("isFinished") boolean isFinished
	) {
		JSONObject result = new JSONObject();
		result.put("isOK", "N");
		String errMsgKey = "errMsg";

		Company company = companyIF.findCompany(companyKey);
		User user;
		try {
			user = userIF.getUserByUserKey(company, userKey);
		} catch (ServerException se) {
			setErrMsgLog(result, "Unable to get user", se);
			return result.toString();
		}

		DocDelivery docDelivery = docDeliveryIF.getDocDeliveryByDocDeliveryKey(companyKey, docDeliveryKey);
		checkAttachmentData(company, user, projObjKey, docDelivery, result);
		if (result.has(errMsgKey)) {
			return result.toString();
		}

		// The null check runs after checkAttachmentData, which uses the delivery only for positive
		// project keys.
		if (docDelivery == null) {
			setErrMsgLog(result, "Invalid parameter: doc_delivery_key = " + docDeliveryKey + ".");
			return result.toString();
		}
		checkAttachmentPermission(company, user, projObjKey, docDelivery, result);
		if (result.has(errMsgKey)) {
			return result.toString();
		}

		result.put("projObjKey", projObjKey);
		result.put("docDelivery", docDelivery);
		result.put("docDeliveryKey", docDeliveryKey);
		result.put("isCrossProject", projObjKey == 0);
		result.put("SelectedView", docDelivery.getType().equals("I") ? "p_doc_delivery_in" : "p_doc_delivery_out");
		result.put("projCompanyId", projCompanyId);
		result.put("isOK", "Y");
		return result.toString();
	}

	/**
	 * Attaches one or more uploaded files to a delivery after the same checks as attach. Each part
	 * is size-checked, saved and renamed to a generated key before any attachment record is
	 * created.
	 */
	@POST
	@Path("/attachment/doAttach")
	@Produces(MediaType.APPLICATION_JSON)
	public String doAttach(
	@DefaultValue("0") @FormDataParam("company_key") int companyKey,
	@DefaultValue("0") @FormDataParam("user_key") int userKey,
	@DefaultValue("0") @FormDataParam("projCompanyId") int projCompanyId,
	@DefaultValue("0") @FormDataParam("doc_delivery_key") int docDeliveryKey,
	@DefaultValue("0") @FormDataParam("proj_obj_key") int projObjKey,
	@Context final HttpServletRequest request,
	@FormDataParam("file") List<FormDataBodyPart> fileParts) {
		JSONObject result = new JSONObject();
		result.put("isOK", "N");
		String errMsgKey = "errMsg";

		Company company = companyIF.findCompany(companyKey);
		User user;
		try {
			user = userIF.getUserByUserKey(company, userKey);
		} catch (ServerException se) {
			setErrMsgLog(result, "Unable to get user", se);
			return result.toString();
		}

		DocDelivery docDelivery = docDeliveryIF.getDocDeliveryByDocDeliveryKey(companyKey, docDeliveryKey);
		checkAttachmentData(company, user, projObjKey, docDelivery, result);
		if (result.has(errMsgKey)) {
			return result.toString();
		}

		if (docDelivery == null) {
			setErrMsgLog(result, "Invalid parameter: doc_delivery_key = " + docDeliveryKey + ".");
			return result.toString();
		}
		checkAttachmentPermission(company, user, projObjKey, docDelivery, result);
		if (result.has(errMsgKey)) {
			return result.toString();
		}

		try {
			// A request with no "file" parts is an error.
			if (fileParts == null || fileParts.isEmpty()) {
				setErrMsgLog(result, "No files uploaded");
				return result.toString();
			}

			List<UploadedFile> uploadedFiles = new ArrayList<>();
			CtuResourceBundle rb = user.getResourceBundle();
			// Every part is saved and moved before the first attach call. A failure partway
			// through therefore returns before any attachment record is created for this request.
			for (FormDataBodyPart filePart : fileParts) {
				InputStream fileInputStream = filePart.getValueAs(InputStream.class);
				FormDataContentDisposition fileMetaData = filePart.getFormDataContentDisposition();
				MediaType mediaType = filePart.getMediaType();

				Map uploadedFileMap = fileIF.getUploadedFileWithFileSizeLimit(
				companyKey, request, fileInputStream, filePart, fileMetaData);
				if (uploadedFileMap.size() != 1) {
					setErrMsgLog(result, rb.getString("msg.server_exception"));
					return result.toString();
				}

				UploadedFile uFile = (UploadedFile) uploadedFileMap.values().iterator().next();
				if (uFile == null || uFile.getFile() == null) {
					setErrMsgLog(result, rb.getString("msg.doc.upload_file_name_is_null"));
					return result.toString();
				}

				// move temp file to target location and rename
				String newAttachmentKey = Integer.toString(genKey.genKey("doc_delivery_key"));
				String newFilePath = companyIF.getDocDeliveryFileDir(company) + File.separator + newAttachmentKey;
				File tmpFile = uFile.getFile();
				File docAttachmentFile = new File(newFilePath);
				if (!tmpFile.renameTo(docAttachmentFile)) {
					setErrMsgLog(result, "Unable to move file to assigned folder");
					return result.toString();
				}

				String urlDecodedFileName = URLDecoder.decode(fileMetaData.getFileName(), StandardCharsets.UTF_8);
				UploadedFile finalUFile = new UploadedFile(
				docAttachmentFile, mediaType.toString(), urlDecodedFileName, urlDecodedFileName);

				uploadedFiles.add(finalUFile);
			}

			// attach files to document delivery
			boolean send = docDelivery.getType().equals("O");
			for (UploadedFile file : uploadedFiles) {
				docDeliveryIF.attach(company, user, docDelivery.getProjObjKey(), docDeliveryKey, file, null, send);
			}

			// Set attachments after workflow
			for (UploadedFile f : uploadedFiles) {
				// Each stored file was renamed to its generated key, so its name is parsed back as
				// the key to mark after-workflow. The keys returned by attach are not used here.
				docDeliveryIF.setDocDeliveryAttachmentIsAfterWorkflow(docDelivery, Integer.parseInt(f.getFile().getName()));
			}

			result.put("isOK", "Y");

		} catch (FileSizeLimitException fsle) {
			CtuResourceBundle rb = user.getResourceBundle();
			// The limit is shown in KB, or in whole MB above 1024 KB, using integer division.
			// 10485760 bytes gives "10MB", 512000 gives "500KB" and 1572864 gives "1MB". An "en"
			// locale uses ". " as the separator, and other locales use an ideographic full stop.
			String userL = rb.getLocale().toString();
			int sizeInKB = app.getMaxAttachmentSize() / 1024;
			String maxAttachSize = sizeInKB > 1024 ? (sizeInKB / 1024) + "MB" : sizeInKB + "KB";
			StringBuilder errMsg = new StringBuilder();
			errMsg.append(user.getResourceBundle().getString("msg.warning.file_size_limit"))
					.append(": ").append(maxAttachSize)
					.append("en".equals(userL) ? ". " : "。")
					.append(user.getResourceBundle().getString("msg.warning.upload_file_size"));
			setErrMsgLog(result, errMsg.toString());
		} catch (ServerException se) {
			setErrMsgLog(result, "Something is wrong here", se);
		}

		return result.toString();
	}

	/**
	 * Lists a delivery's attachments, excluding archived ones, with lock, workflow, deletion and
	 * parent fields. lastModifiedAt is formatted in the user's locale and the company's time zone.
	 */
	@GET
	@Path("/attachment/attachments")
	@Produces(MediaType.APPLICATION_JSON)
	public String getAttachment(
	@DefaultValue("0") @QueryParam("company_key") int companyKey,
	@DefaultValue("0") @QueryParam("user_key") int userKey,
	@DefaultValue("0") @QueryParam("doc_delivery_key") int docDeliveryKey,
	@DefaultValue("0") @QueryParam("proj_obj_key") int projObjKey) {
		JSONObject result = new JSONObject();
		result.put("isOK", "N");
		boolean showArchivedAttachments=false;

		Company company = companyIF.findCompany(companyKey);
		User user;
		try {
			user = userIF.getUserByUserKey(company, userKey);
		} catch (ServerException se) {
			setErrMsgLog(result, "Unable to get user", se);
			return result.toString();
		}

		List docDeliveryAttachments = docDeliveryIF.loadDocDeliveryAttachments(companyKey, projObjKey, docDeliveryKey, showArchivedAttachments);
		JSONArray DocDeliveryAttachmentsArray = new JSONArray();
		for(DocDeliveryAttachment docDeliveryAttachment:(List<DocDeliveryAttachment>) docDeliveryAttachments){
			JSONObject docDeliveryAttachmentObject =new JSONObject();

			docDeliveryAttachmentObject.put("attachObjKey", docDeliveryAttachment.getAttachObjKey());
			docDeliveryAttachmentObject.put("isLockedFlag", docDeliveryAttachment.getIsLockedFlag());
			docDeliveryAttachmentObject.put("lockedBy", docDeliveryAttachment.getLockedBy());
			docDeliveryAttachmentObject.put("isAfterWorkflow", docDeliveryAttachment.getIsAfterWorkflow());
			docDeliveryAttachmentObject.put("isDeletedFlag", docDeliveryAttachment.getIsDeletedFlag());
			docDeliveryAttachmentObject.put("parentObjKey", docDeliveryAttachment.getParentObjKey());
			docDeliveryAttachmentObject.put("appLongData", docDeliveryAttachment.getAppLongData());
			docDeliveryAttachmentObject.put("fileSize", docDeliveryAttachment.getFileSize());
			docDeliveryAttachmentObject.put("lastModifiedAt", FormSetting.formatDate(docDeliveryAttachment.getLastModifiedAt(),user.getLanguage().getLocale(), company.getTimeZone()));

			DocDeliveryAttachmentsArray.put(docDeliveryAttachmentObject);
		}

		result.put("data", DocDeliveryAttachmentsArray);
		result.put("isOK", "Y");
		return result.toString();
	}

	/**
	 * Resets the delivery's process and state through docDeliveryIF. The delivery is loaded before
	 * the user, and a failed user lookup returns "errMsg" without touching it.
	 */
	@POST
	@Path("/attachment/resetProcess")
	@Produces(MediaType.APPLICATION_JSON)
	public String resetDocDeliveryProcess
	(@DefaultValue("0") @FormDataParam("company_key") int companyKey, @DefaultValue("0") @FormDataParam("user_key") int userKey, @DefaultValue("0") @FormDataParam("objKey") int objKey) {
		JSONObject result = new JSONObject();
		result.put("isOK", "N");

		DocDelivery docDelivery = docDeliveryIF.getDocDeliveryByDocDeliveryKey(companyKey, objKey);
		Company company = companyIF.findCompany(companyKey);
		User user;
		try {
			user = userIF.getUserByUserKey(company, userKey);
		} catch (ServerException se) {
			setErrMsgLog(result, "Unable to get user", se);
			return result.toString();
		}

		// Any failure in the reset is swallowed, so "isOK" left at "N" is the only sign of it.
		try {
			docDeliveryIF.resetProcessAndUpdateState(docDelivery, user);
			result.put("isOK", "Y");
		} catch (Exception e) {
		}

		// The page link always carries proj_obj_key=0: key 42 gives
		// "p_view_doc_delivery?doc_delivery_key=42&proj_obj_key=0".
		String subPage = String.format("%s?doc_delivery_key=%d&proj_obj_key=%d"
				, "p_view_doc_delivery", docDelivery.getDocDeliveryKey(),0);
		result.put("subPage", subPage);
		return result.toString();
	}

	/**
	 * Mirrors resetDocDeliveryProcess but calls revokeProcessAndUpdateState. Failures are likewise
	 * swallowed, leaving "isOK" at "N".
	 */
	@POST
	@Path("/attachment/revokeProcess")
	@Produces(MediaType.APPLICATION_JSON)
	public String revokeDocDeliveryProcess
	(@DefaultValue("0") @FormDataParam("company_key") int companyKey, @DefaultValue("0") @FormDataParam("user_key") int userKey, @DefaultValue("0") @FormDataParam("objKey") int objKey) {
		JSONObject result = new JSONObject();
		result.put("isOK", "N");

		DocDelivery docDelivery = docDeliveryIF.getDocDeliveryByDocDeliveryKey(companyKey, objKey);
		Company company = companyIF.findCompany(companyKey);
		User user;
		try {
			user = userIF.getUserByUserKey(company, userKey);
		} catch (ServerException se) {
			setErrMsgLog(result, "Unable to get user", se);
			return result.toString();
		}

		try {
			docDeliveryIF.revokeProcessAndUpdateState(docDelivery, user);
			result.put("isOK", "Y");
		} catch (Exception e) {
		}

		String subPage = String.format("%s?doc_delivery_key=%d&proj_obj_key=%d"
				, "p_view_doc_delivery", docDelivery.getDocDeliveryKey(),0);
		result.put("subPage", subPage);
		return result.toString();
	}

	/**
	 * Toggles the user's tag on the delivery, then reloads the delivery to report the resulting
	 * state. Any failure, including in the reload, sets "errMsg" to the exception text.
	 */
	@POST
	@Path("/tag/switch")
	@Produces(MediaType.APPLICATION_JSON)
	public String switchTag(
	@DefaultValue("0") @FormDataParam("company_key") int companyKey,
	@DefaultValue("0") @FormDataParam("user_key") int userKey,
	@DefaultValue("0") @FormDataParam("doc_delivery_key") int docDeliveryKey) {
		JSONObject result = new JSONObject();
		result.put("isOK", "N");
		try {
			docDeliveryIF.switchTagByUserKey(companyKey, userKey, docDeliveryKey);
			result.put("isStarTagActivatedForUser", docDeliveryIF.getDocDeliveryByDocDeliveryKey(companyKey, docDeliveryKey)
					.isTagActivatedForUser(userKey));
			result.put("isOK", "Y");
		} catch (Exception e) {
			setErrMsgLog(result, String.format("Unable to switch star tag for (companyKey, userKey, docDeliveryKey) = (%s, %s, %s)", companyKey, userKey, docDeliveryKey), e);
		}
		return result.toString();

	}

	/**
	 * Returns the delivery's modification logs with time, author and reason, always using project
	 * key 0. Times are formatted as "yyyy-MM-dd HH:mm" in the user's locale and the company's time
	 * zone. Any failure sets "reason" (not "errMsg") and leaves "isOK" at "N" with no "data".
	 */
	@GET
	@Path("logs/get")
	public String getDocDeliveryLogs(@QueryParam("companyKey") int companyKey, @QueryParam("userKey") int userKey, @QueryParam("docDeliveryKey") int docDeliveryKey) {
		JSONObject ret = new JSONObject();
		ret.put("isOK", "N");
		try {
			Company company = companyIF.findCompany(companyKey);
			User user = userIF.getUserByUserKey(company, userKey);
			FormSetting fs = new FormSetting();

			List logs = docDeliveryIF.loadDocDeliveryModLogs(companyKey,0, docDeliveryKey);

			JSONArray modLogArray = new JSONArray();
			for(DocDeliveryModLog modLog: (List<DocDeliveryModLog>) logs) {
				JSONObject modLogObject = new JSONObject();
				modLogObject.put("modifiedAt", FormSetting.formatDateTime(modLog.getModifiedAt(), user.getLanguage().getLocale(), company.getTimeZone(), "yyyy-MM-dd HH:mm"));
				modLogObject.put("modifiedByName", modLog.getModifiedByName());
				modLogObject.put("reason", modLog.getReason());
				modLogArray.put(modLogObject);
			}

			ret.put("isOK", "Y");
			ret.put("data", modLogArray);
		} catch (Exception e) {
			ret.put("reason", "get logs fail");
		}

		return ret.toString();
	}

}
