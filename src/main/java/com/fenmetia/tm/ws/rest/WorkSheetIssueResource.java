/*
 * Serves the worksheet and project issue endpoints over JAX-RS: listing issue types and groups,
 * querying, creating, updating, archiving, moving and running workflow steps on issues, and
 * exporting or importing them as Excel workbooks. Most endpoints follow the same path: resolve the
 * company from its key, then the user and the worksheet, then hand the real work to a service
 * interface. Failures are turned into an empty list, an empty JSON value, an isOK flag of N or an
 * HTTP error status instead of being thrown. Validation failures are turned into JSON through
 * TMWMUtil.setResponseDataToJSONType. Create, update and execute requests go to leave-handling
 * service calls when LeaveManageCommon classifies the first submitted issue's type as a leave
 * type, and to the general calls otherwise. The two query endpoints share queryIssueForWorkSheet,
 * and each plugs in only its own fetch step.
 */
package com.fenmetia.tm.ws.rest;

import com.fenmetia.framework.common.AccessViolationServerException;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.FileUtil;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.servlet.VirtualSession;
import com.fenmetia.tm.app.AppConstants;
import com.fenmetia.tm.app.AppUtil;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.CompanyOBS;
import com.fenmetia.tm.data.Domain;
import com.fenmetia.tm.data.Issue;
import com.fenmetia.tm.data.IssueQuery;
import com.fenmetia.tm.data.IssueTypeGroup;
import com.fenmetia.tm.data.LeaveManageIssueType;
import com.fenmetia.tm.data.MarsUdaDef;
import com.fenmetia.tm.data.MasterDataBase;
import com.fenmetia.tm.data.MemberProjRole;
import com.fenmetia.tm.data.OBSRoot;
import com.fenmetia.tm.data.ProjMember;
import com.fenmetia.tm.data.ProjSubTeamBase;
import com.fenmetia.tm.data.ProjTeam;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.ProjectBase;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.UserProjRole;
import com.fenmetia.tm.data.WorkSheet;
import com.fenmetia.tm.data.WorkSheetIssueAuthorizer;
import com.fenmetia.tm.data.WorkSheetIssueType;
import com.fenmetia.tm.decorator.interrupt_call.leave_manage.LeaveManageCommon;
import com.fenmetia.tm.decorator.interrupt_call.leave_manage.LeaveMangeIssueModel;
import com.fenmetia.tm.server.FileIF;
import com.fenmetia.tm.server.IssueFilterIF;
import com.fenmetia.tm.server.NotifierIF;
import com.fenmetia.tm.server.ProjectPath;
import com.fenmetia.tm.server.WorkSheetIssueIF;
import com.fenmetia.tm.server.file.FileSizeLimitException;
import com.fenmetia.tm.server.file.UploadedFile;
import com.fenmetia.tm.server.marsAttributePermission.MarsAttributePermissionHelper;
import com.fenmetia.tm.servlet.TMWMUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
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
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.DataFormat;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.glassfish.jersey.media.multipart.FormDataBodyPart;
import org.glassfish.jersey.media.multipart.FormDataContentDisposition;
import org.glassfish.jersey.media.multipart.FormDataParam;
import org.json.JSONArray;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.webmacro.servlet.WebContext;

@Path("/")
@Produces({ MediaType.APPLICATION_JSON })
@Singleton
public class WorkSheetIssueResource extends ResourceBase {
	private static final Logger logger = LoggerFactory.getLogger(WorkSheetIssueResource.class);

	// Used only after an Excel update in batchUpdateForProject, where it is passed to
	// ProjectPath.resetCachedProject. Because the resource is a singleton, every request shares
	// this one injected instance.
	@Autowired
	private VirtualSession session;

	// Supplies the company-wide user and group list that getWorkSheetEmailSelectionList extends
	// with worksheet members and sub teams.
	@Autowired
	private NotifierIF notifierIF;

	// Used only by the V2 query endpoint, which filters on archived and app visibility instead of
	// building an IssueQuery.
	@Autowired
	private IssueFilterIF issueFilterIF;

	// Pulls uploaded files out of the multipart request and enforces the upload size limit before
	// a project Excel import.
	@Autowired
	private FileIF fileIF;

	// Any failure, such as an unknown company or worksheet key, gives an empty list. A client
	// therefore cannot tell an error from a worksheet with no issue types.
	@GET
	@Path("/worksheetapp/{company_key: [0-9]*}/issuetypes")
	public List<WorkSheetIssueType> getWorkSheetIssueTypes(@PathParam("company_key") final int companyKey, @QueryParam("worksheet_obj_key") final int workSheetObjKey) {
		try {
			final Company company = companyIF.findCompany(companyKey);
			final WorkSheet workSheet = workSheetIF.getWorkSheet(company, workSheetObjKey);
			return workSheetIF.getWorkSheetIssueTypes(workSheet);
		} catch (final Exception e) {
			logger.error("fail to load worksheet issue types", e);
			return new LinkedList<>();
		}
	}

	// Saves the submitted issue type as sent, apart from the archive rule below. It answers 200 on
	// success and 500 on any failure, with no body either way.
	@POST
	@Consumes(MediaType.APPLICATION_JSON)
	@Path("/worksheetapp/issuetype/update")
	public Response updateWorkSheetIssueTypes(final WorkSheetIssueType workSheetIssueType) {
		try {
			final boolean isArchived = workSheetIssueType.isArchived();
			final boolean isAppArchived = workSheetIssueType.isAppArchived();
			// Archiving cascades one way only. For example, archived=true with appArchived=false
			// is saved with both true, but archived=false leaves appArchived exactly as the client
			// sent it.
			if (isArchived && !isAppArchived) {
				workSheetIssueType.setAppArchived(true);// 如果issue type設定為archive, 一併也將其app setting設定為archive
			}
			workSheetIF.updateWorkSheetIssueType(workSheetIssueType);
			return Response.ok().build();
		} catch (final Exception e) {
			logger.error("fail to update worksheet issue types", e);
			return Response.status(500).build();
		}
	}

	// Counts as a member only when a role can be computed and that role can browse. A null role,
	// or any exception while computing it, is treated as not a member.
	public boolean isWorkSheetMember(final WorkSheet workSheet, final User user) {
		try {
			final UserProjRole userProjRole = workSheetIF.computeUserWorkSheetRole(workSheet, user);
			return null != userProjRole && userProjRole.canBrowse();
		} catch (final Exception e) {
			return false;
		}
	}

	// The shared query pipeline: check the user, check worksheet membership, run the caller's
	// fetch step, sort the issues, then serialize them, logging the time each phase takes. An
	// unknown user, a non-member or any exception gives an empty array, so the endpoints return
	// "[]" instead of an error.
	public JSONArray queryIssueForWorkSheet(final int companyKey, final int userKey, final int rootObjKey, final int issueTypeKey, WorkSheetIssueQueryHelper helper) {
		try {
			final Company company = companyIF.findCompany(companyKey);
			final User currentUser = userIF.getUserByUserKey(company, userKey);
			// An unknown user key is logged as a warning and answered with an empty result, not an
			// error status.
			if (null == currentUser) {
				logger.warn("no user found with {}", userKey);
				return new JSONArray();
			}

			final WorkSheet workSheet = workSheetIF.getWorkSheet(company, rootObjKey);

			if (!isWorkSheetMember(workSheet, currentUser)) {
				logger.warn("current user not worksheet member");
				return new JSONArray();
			}

			long start = System.currentTimeMillis();
			// This is the only step that differs between the two query endpoints. The helper may
			// throw ServerException, which falls to the catch below and gives an empty result.
			List<Issue> allQueriedProjIssues = helper.query(company, currentUser, workSheet);
			long end = System.currentTimeMillis();
			logger.info("query took {} ms", (end - start));

			logger.info("sort query issues");
			start = System.currentTimeMillis();
			// Sorting happens before serialization, so the JSON order is the one sortIssues
			// produces for this issue type key.
			allQueriedProjIssues = workSheetIssueIF.sortIssues(company, issueTypeKey, allQueriedProjIssues);
			end = System.currentTimeMillis();
			logger.info("sorting took {} ms", (end - start));

			start = System.currentTimeMillis();
			final JSONArray result = workSheetIssueIF.serializeWorkSheetIssues(company, currentUser, workSheet, issueTypeKey, allQueriedProjIssues);
			end = System.currentTimeMillis();
			logger.info("serialization took {} ms", (end - start));

			return result;
		} catch (final Exception e) {
			logger.error("fail to query issues for worksheet", e);
			return new JSONArray();
		}
	}


	// Wraps the four keys and latest into an IssueQuery for the fetch step. Because these are
	// primitive ints with no default, JAX-RS passes 0 for any query parameter that is missing.
	@GET
	@Path("/worksheetapp/{company_key: [0-9]*}/issues")
	public String getIssuesForWorkSheet(@PathParam("company_key") final int companyKey, @QueryParam("user_key") final int userKey, @QueryParam("root_obj_key") final int rootObjKey, @QueryParam("issue_type_key") final int issueTypeKey, @QueryParam("parent_obj_key") final int parentObjKey, @QueryParam("latest") final int latest) {
		// The lambda implements WorkSheetIssueQueryHelper and captures the request's keys, so the
		// pipeline never sees them apart from issueTypeKey.
		final JSONArray queryResult = queryIssueForWorkSheet(companyKey, userKey, rootObjKey, issueTypeKey, (company, user, workSheet) -> {
			final IssueQuery query = new IssueQuery(issueTypeKey, rootObjKey, parentObjKey, latest);
			return workSheetIssueIF.queryWorkSheetIssue(company, user, workSheet, query);
		});
		return queryResult.toString();
	}


	// The two flags are strings that count as true only when they equal exactly "Y". For example,
	// show_archived=y or app_filter=true both become false. When they are missing, archived issues
	// are hidden and the app filter is on.
	@GET
	@Path("/worksheetapp/v2/{company_key: [0-9]*}/issues")
	public String getIssuesForWorkSheetV2(@PathParam("company_key") final int companyKey,
										 @QueryParam("user_key") final int userKey, @QueryParam("root_obj_key") final int rootObjKey,
										 @QueryParam("issue_type_key") final int issueTypeKey, @QueryParam("parent_obj_key") final int parentObjKey,
										 @DefaultValue("N") @QueryParam("show_archived") final String showArchived,
										 @DefaultValue("Y") @QueryParam("app_filter") final String appFilter) {

		final JSONArray queryResult = queryIssueForWorkSheet(companyKey, userKey, rootObjKey, issueTypeKey, (company, user, workSheet) -> issueFilterIF.queryWorkSheetIssues(company, user, workSheet, issueTypeKey, parentObjKey, "Y".equals(showArchived), "Y".equals(appFilter)));
		return queryResult.toString();
	}

	// Copies the array elements into a list in order. An element that is not an object makes
	// getJSONObject throw and ends the calling request. An empty array gives an empty list, and
	// the callers' later data.get(0) then throws inside their try block, so the caller answers
	// through its error path.
	@SuppressWarnings("UnusedDeclaration")
	public List<JSONObject> toList(final JSONArray request) {
		final List<JSONObject> data = new ArrayList<>();
		for (int i = 0; i < request.length(); i++) {
			final JSONObject issueDataFromApp = request.getJSONObject(i);
			data.add(issueDataFromApp);
		}
		return data;
	}

	// Adds a members array and a teams array to the notifier's company-wide selection list. On any
	// failure the answer is "{}".
	@SuppressWarnings("UnusedDeclaration")
	@GET
	@Path("/worksheetapp/{company_key: [0-9]+}/{user_key: [0-9]+}/email/selection")
	@Produces(MediaType.APPLICATION_JSON)
	public String getWorkSheetEmailSelectionList(@PathParam("company_key") final int companyKey, @PathParam("user_key") final int userKey, @QueryParam("wsa_obj_key") final int wsaObjKey) {
		try {
			final Company company = companyIF.findCompany(companyKey);
			final User user = userIF.getUserByUserKey(company, userKey);

			// 尋找全公司User及Group的處理
			final JSONObject output = notifierIF.getEmailSelectionList(company, user, true);
			final WorkSheet workSheet = workSheetIF.getWorkSheet(company, wsaObjKey);
			final List<ProjMember> projMemberList = workSheet.getProjTeam().getProjMembers();
			final List<ProjSubTeamBase> projSubTeamBaseList = workSheet.getProjSubTeams();

			// 尋找Project Team中各User的身分的處理
			final JSONArray members = new JSONArray();
			// Each project member may stand for several users, so one entry is written per user,
			// carrying that member's role flags. A user reached through two members appears twice,
			// possibly with different flags.
			for (final ProjMember member : projMemberList) {
				final MemberProjRole role = member.getMemberProjRole();
				for (final User u : member.getUsers()) {
					final JSONObject m = new JSONObject();
					m.put("key", u.getUserKey());
					m.put("name", u.getUserName());
					m.put("id", u.getUserID());
					m.put("email", u.getActiveEmail());
					m.put("canAdmin", role.canAdmin());
					m.put("canManage", role.canManage());
					m.put("canWork", role.canWork());
					members.put(m);
				}
			}
			output.put("members", members);
			// 尋找Project Team中所有 Sub Team的處理
			final JSONArray teams = new JSONArray();
			for (final ProjSubTeamBase subTeam : projSubTeamBaseList) {
				final JSONObject t = new JSONObject();
				t.put("key", subTeam.getProjSubTeamKey());
				t.put("name", subTeam.getSubTeamName());
				teams.put(t);
			}
			output.put("teams", teams);

			return output.toString();
		} catch (final Exception e) {
			logger.error("fail to get worksheet email selection list", e);
			return new JSONObject().toString();
		}
	}

	// Validates every submitted issue first, and only then picks the leave path or the general add
	// path. Before any service call the response is isOK=N; on either path the service call's
	// returned object replaces it.
	@POST
	@Path("/worksheetapp/{company_key: [0-9]+}/{user_key: [0-9]+}/{wsa_obj_key: [0-9]+}/issue/add")
	@Consumes(MediaType.APPLICATION_JSON)
	@Produces(MediaType.APPLICATION_JSON)
	public String addIssueForWorkSheet(@PathParam("company_key") final int companyKey, @PathParam("user_key") final int userKey, @PathParam("wsa_obj_key") final int wsaObjKey, final String jsonBody) {
		JSONObject response = new JSONObject();
		response.put("isOK", "N");
		try {
			final Company company = companyIF.findCompany(companyKey);
			final User user = userIF.getUserByUserKey(company, userKey);
			final WorkSheet workSheet = workSheetIF.getWorkSheet(company, wsaObjKey);

			final JSONArray request = new JSONArray(jsonBody);
			final List<JSONObject> data = toList(request);

			// One permission helper is shared by all the per-issue validators in this request.
			final MarsAttributePermissionHelper helper = new MarsAttributePermissionHelper();

			// verify
			logger.info("validating issues...");
			final CompanyOBS companyOBS = resourceIF.getCompanyOBS(company.getCompanyKey());
			for (final JSONObject issueData : data) {
				// Each issue is validated with create-time attribute rules, and then its owner and
				// manager fields are removed from the issue data if the issue type has not
				// activated them. Any exception thrown here ends the request before anything is
				// added.
				workSheetIssueIF.validateWorkSheetIssueData(company, companyOBS, user, workSheet, issueData, new CreateMarsUdaValidation(helper, user, issueData));
				// 如果Owner及Manager欄位未啟用, 則將這兩個欄位移除
				marsIF.removeOwnerKeyOrManagerKeyIfNotActivated(company, issueData.getInt("issueTypeKey"), null, issueData);
			}

			// 新增假單/請假資料邏輯
			final LeaveMangeIssueModel newLeaveMangeIssueModel = new LeaveMangeIssueModel();
			// The model carries the company, user, worksheet and all issue data to whichever
			// service path is chosen below.
			newLeaveMangeIssueModel.setCompany(company);
			newLeaveMangeIssueModel.setUser(user);
			newLeaveMangeIssueModel.setWorksheet(workSheet);
			newLeaveMangeIssueModel.setIssueData(data);

			// LeaveManageCommon is looked up from the Spring application context on each request
			// rather than injected into a field.
			final LeaveManageCommon leaveManageCommon = AppUtil.getApplicationContext().getBean(LeaveManageCommon.class);
			// Only the first issue's type decides leave handling, so a batch of mixed types is
			// classified by its first element.
			final boolean isLeaveIssue = leaveManageCommon.isLeaveIssueType(workSheet, companyKey, data.get(0).getInt("issueTypeKey"));
			final boolean isLeaveRecordIssue = leaveManageCommon.isLeaveRecordIssueType(workSheet, companyKey, data.get(0).getInt("issueTypeKey"));

			// The leave path needs exactly one issue that has workflowStateKey and processKey, a
			// processKey that does not equal the Integer -999, permission to run leave handling,
			// and a leave issue type. For example, one leave issue with processKey 12 goes to
			// leaveDaysManage, while the same issue with processKey -999, or two issues, goes to
			// addMarsIssueForWS.
			if (data.size() == 1 && data.get(0).has("workflowStateKey") && data.get(0).has("processKey") && !data.get(0).get("processKey").equals(-999) && leaveManageCommon.isCanExecuteLeaveManage(workSheet, companyKey, data.get(0).getInt("issueTypeKey")) && isLeaveIssue) {
				response = workSheetIssueIF.leaveDaysManage(newLeaveMangeIssueModel, response);
			} else {
				response = workSheetIssueIF.addMarsIssueForWS(newLeaveMangeIssueModel, response);
			}

		} catch (final ValidationException ve) {
			// The company and user are resolved again because the locals from the try block are
			// out of scope here. If that lookup fails, the method falls through and returns the
			// isOK=N response.
			try {
				final Company company = companyIF.findCompany(companyKey);
				final User user = userIF.getUserByUserKey(company, userKey);
				return TMWMUtil.setResponseDataToJSONType(user, ve);
			} catch (final Exception se) {
				se.printStackTrace();
			}
		} catch (final Exception e) {
			// Puts the exception message in the response so the client sees why the add failed.
			logger.error("fail to add issue", e);
			response.put("isOK", "N");
			response.put("exception", e.getMessage());
		}
		return response.toString();
	}

	// inline=Y relaxes validation for some attribute types, and skip_validation controls whether
	// any per-issue validation runs at all. The leave versus general routing below differs from
	// the add endpoint.
	@POST
	@Path("/worksheetapp/{company_key: [0-9]*}/{user_key: [0-9]+}/{wsa_obj_key: [0-9]+}/issue/update")
	@Consumes(MediaType.APPLICATION_JSON)
	@Produces(MediaType.APPLICATION_JSON)
	public String updateIssueForWorkSheet(@PathParam("company_key") final int companyKey, @PathParam("user_key") final int userKey, @PathParam("wsa_obj_key") final int wsaObjKey, @QueryParam("inline") @DefaultValue("N") final String inline, @QueryParam("skip_validation") @DefaultValue("N") final String skipValidation, final String jsonBody) {
		JSONObject response = new JSONObject();
		response.put("isOK", "N");

		try {
			final Company company = companyIF.findCompany(companyKey);
			final User user = userIF.getUserByUserKey(company, userKey);
			user.getResourceBundle();
			final WorkSheet workSheet = workSheetIF.getWorkSheet(company, wsaObjKey);

			final JSONArray request = new JSONArray(jsonBody);
			final List<JSONObject> data = toList(request);

			// verify
			logger.info("validating issues...");
			// Authorizers are built for all submitted issues and keyed by issueObjKey. They are
			// computed even when validation is skipped, so a failure here still ends the request.
			final Map<Integer, WorkSheetIssueAuthorizer> issueAuthorizers = workSheetIssueIF.computeWorkSheetIssueAuthorizer(company, user, workSheet, data);
			final CompanyOBS companyOBS = resourceIF.getCompanyOBS(company.getCompanyKey());

			// Validation runs only when skip_validation is exactly "N", its default. Any other
			// value, including "n", skips the whole loop.
			if ("N".equals(skipValidation)) {
				final boolean isInline = "Y".equals(inline);
				for (final JSONObject issueData : data) {
					WorkSheetIssueAuthorizer authorizer = null;
					try {
						// If issueObjKey is missing, getInt throws and is ignored. Map.get returns
						// null for an issue with no authorizer. In both cases the validator gets a
						// null authorizer and validates every attribute.
						authorizer = issueAuthorizers.get(issueData.getInt("issueObjKey"));
					} catch (final Exception e) {
						// ignore
					}
					workSheetIssueIF.validateWorkSheetIssueData(company, companyOBS, user, workSheet, issueData, new EditMarsUdaValidation(isInline, authorizer));
				}
			}

			// 新增假單/請假/更新資料邏輯
			final LeaveMangeIssueModel newLeaveMangeIssueModel = new LeaveMangeIssueModel();
			newLeaveMangeIssueModel.setCompany(company);
			newLeaveMangeIssueModel.setUser(user);
			newLeaveMangeIssueModel.setWorksheet(workSheet);
			newLeaveMangeIssueModel.setIssueData(data);

			// The first issue's type decides the routing here too. IsNeedCheckForLeaveManage
			// decides from the whole model whether this update must go through leave day handling.
			final LeaveManageCommon leaveManageCommon = AppUtil.getApplicationContext().getBean(LeaveManageCommon.class);
			final boolean isLeaveIssue = leaveManageCommon.isLeaveIssueType(workSheet, companyKey, data.get(0).getInt("issueTypeKey"));
			final boolean isNeedCheck = leaveManageCommon.IsNeedCheckForLeaveManage(newLeaveMangeIssueModel, isLeaveIssue);

			// Unlike the add endpoint, the leave path here also requires the worksheet itself to
			// be marked as a leave-manage worksheet. It does not check the number of issues or the
			// processKey.
			if (workSheet.getWorkSheetBase().isLeaveManageWorkSheet() && isNeedCheck && isLeaveIssue) {
				response = workSheetIssueIF.leaveDaysManage(newLeaveMangeIssueModel, response);
			} else {
				response = workSheetIssueIF.updateMarsIssueForWS(newLeaveMangeIssueModel, response);
			}

		} catch (final ValidationException ve) {
			// Rebuilds the company and user only to render the validation messages. If that lookup
			// fails, the isOK=N response is returned.
			try {
				final Company company = companyIF.findCompany(companyKey);
				final User user = userIF.getUserByUserKey(company, userKey);
				return TMWMUtil.setResponseDataToJSONType(user, ve);
			} catch (final Exception se) {
				se.printStackTrace();
			}
		} catch (final Exception e) {
			logger.error("fail to update issue", e);
			// isOK is not written again here; it stays N from initialization unless a service call
			// had already replaced the response.
			response.put("exception", e.getMessage());
		}
		return response.toString();
	}

	// Shared by both archive endpoints. The caller marks the unused scope by passing -1, and
	// wsaObjKey is checked first, so both keys at -1 takes the project branch. The request body
	// needs issueObjKeys and archived. Any failure, including a permission denial, becomes an
	// empty 404.
	private Response setArchiveFlag(final int companyKey, final int userKey, final int projObjKey, final int wsaObjKey, final String jsonBody) {
		try {
			final JSONObject request = new JSONObject(jsonBody);
			final Company company = companyIF.findCompany(companyKey);
			final User user = userIF.getUserByUserKey(company, userKey);

			if (!request.has("issueObjKeys") || !request.has("archived")) {
				throw new RuntimeException("Either issueObjKeys or archived is missing.");
			}
			final JSONArray keys = request.getJSONArray("issueObjKeys");
			final boolean isArchivedFlag = request.getBoolean("archived");

			// Project branch: the user must be able to manage the project, or hold the mars_admin
			// role and be able to browse it. For example, a browse-only user without mars_admin is
			// refused.
			if (-1 == wsaObjKey) {
				final ProjectPath pp = new ProjectPath(company, user, projObjKey);
				final boolean isMarsAdmin = user.hasRole("mars_admin");
				if (!pp.canManage() && !(isMarsAdmin && pp.canBrowse())) {
					throw new AccessViolationServerException("user " + userKey + " cannot set form archived" + projObjKey);
				}
				ValidationException ve = new ValidationException();
				CtuResourceBundle rb = user.getResourceBundle();
				List<String> issueKeyList = new ArrayList<>();
				// Project issues are passed on as strings, so each array element is converted with
				// toString, whether it was sent as a number or a string.
				keys.forEach(key -> issueKeyList.add(key.toString()));
				marsIF.setIssueArchivedFlag(company, user, rb, issueKeyList, isArchivedFlag, ve);
			} else if (-1 == projObjKey) {
				// Worksheet branch: each key is parsed to an Integer, and the HashSet drops
				// duplicates, so [5, 5, 7] archives issues 5 and 7 once each. A non-numeric key
				// throws NumberFormatException and becomes a 404.
				Set<Integer> issueObjKeys = new HashSet<>();
				keys.forEach(key -> issueObjKeys.add(Integer.parseInt(key.toString())));

				workSheetIssueIF.setIssuesArchiveFlag(company, user, issueObjKeys, isArchivedFlag);
			} else {
				throw new RuntimeException("Both projObjKey and wsaObjKey are illegal");
			}

			return Response.ok().build();
		} catch (final Exception e) {
			logger.error("fail to archive issues", e);
			return Response.status(404).build();
		}
	}

	// Project-scoped archive: passes -1 as the worksheet key so setArchiveFlag takes the project
	// permission branch.
	@POST
	@Path("/project/{company_key: [0-9]*}/{user_key: [0-9]+}/{proj_obj_key: [0-9]+}/issue/archive")
	@Consumes(MediaType.APPLICATION_JSON)
	public Response setIssueArchivedFlag(@DefaultValue("-1") @PathParam("company_key") final int companyKey, @DefaultValue("-1") @PathParam("user_key") final int userKey, @DefaultValue("-1") @PathParam("proj_obj_key") final int projObjKey, final String jsonBody) {
		return setArchiveFlag(companyKey, userKey, projObjKey, -1, jsonBody);
	}

	// Worksheet-scoped archive: passes -1 as the project key so setArchiveFlag takes the worksheet
	// branch.
	@POST
	@Path("/worksheetapp/{company_key: [0-9]*}/{user_key: [0-9]+}/{wsa_obj_key: [0-9]+}/issue/archive")
	@Consumes(MediaType.APPLICATION_JSON)
	public Response archiveWorkSheetIssues(@PathParam("company_key") final int companyKey, @PathParam("user_key") final int userKey, @PathParam("wsa_obj_key") final int wsaObjKey, final String jsonBody) {
		return setArchiveFlag(companyKey, userKey, -1, wsaObjKey, jsonBody);
	}


	// Moves the listed issues under parentObjKey. A body missing either field, or any failure,
	// answers an empty 404.
	@POST
	@Path("/worksheetapp/{company_key: [0-9]*}/{user_key: [0-9]+}/{wsa_obj_key: [0-9]+}/issue/move")
	@Consumes(MediaType.APPLICATION_JSON)
	public Response moveWorkSheetIssues(@PathParam("company_key") final int companyKey, @PathParam("user_key") final int userKey, @PathParam("wsa_obj_key") final int wsaObjKey, final String jsonBody) {
		try {
			final Company company = companyIF.findCompany(companyKey);
			final User user = userIF.getUserByUserKey(company, userKey);

			final JSONObject request = new JSONObject(jsonBody);
			if (!request.has("parentObjKey") || !request.has("issueObjKeys")) {
				return Response.status(404).build();
			}
			final JSONArray keys = request.getJSONArray("issueObjKeys");

			// A set, so a key listed twice is moved once. getInt throws for an element that is not
			// a number, and that ends in the 404 path.
			final Set<Integer> issueObjKeys = new HashSet<>();
			//TODO: 可以用stream來實作，就不需要for loop
			for (int i = 0; i < keys.length(); i++) {
				issueObjKeys.add(keys.getInt(i));
			}

			final WorkSheet workSheet = workSheetIF.getWorkSheet(company, wsaObjKey);
			workSheetIssueIF.moveWorkSheetIssue(company, user, workSheet, issueObjKeys, request.getInt("parentObjKey"));

			return Response.ok().build();
		} catch (final Exception e) {
			logger.error("fail to move issues", e);
			return Response.status(404).build();
		}
	}

	// Builds the sample workbook in one of two ways. The project branch has marsIF write a file to
	// disk, which is read back into memory and then deleted. The worksheet branch builds a
	// Workbook in memory and rewrites every cell as text. A failed company or user lookup only
	// clears isOK, and since isOK is never set back to true, the request ends in a server error.
	private Response downloadSampleXls(final int companyKey, final int userKey, final int projObjKey, final int wsaObjKey, final int issueTypeKey, final HttpServletRequest httpServletRequest, final String jsonBody, final String containsData, final String updateMode) {
		boolean isOK = true;
		Company company = null;
		User user = null;
		try {
			company = companyIF.findCompany(companyKey);
			user = userIF.getUserByUserKey(company, userKey);
		} catch (final ServerException se) {
			logger.error("Cannot get user", se);
			isOK = false;
		}
		File file = null;
		ByteArrayOutputStream bao = null;
		// The scope is chosen the same way as in setArchiveFlag: -1 marks the key that does not
		// apply, and wsaObjKey is checked first.
		if (-1 == wsaObjKey) {
			try {
				final ProjectPath pp = new ProjectPath(company, user, projObjKey);
				final FormSetting fs = new FormSetting(httpServletRequest);
				// FormSetting is seeded from the servlet request, and the project key is stored as
				// a one-element array under objKey for the marsIF conversion.
				fs.put("objKey", new int[] { projObjKey });
				// Any non-empty update_mode value turns update mode on, whatever its text; for
				// example, "false" counts as update mode.
				final boolean isUpdateMode = updateMode != null && !updateMode.isEmpty();
				marsIF.convertIssueContentForXls(company, user, fs, pp.getProject(), issueTypeKey, isUpdateMode);
				final String filePath = marsIF.createIssueSampleXls(company, user, fs, issueTypeKey);
				file = new File(filePath);
			} catch (final ServerException se) {
				logger.error("Cannot convert issue to sample xls", se);
				isOK = false;
			}
		} else if (-1 == projObjKey) {
			try {
				final JSONObject request = new JSONObject(jsonBody);

				final boolean includeData = request.getBoolean("includeData");
				final List<Integer> issueObjKeys = new ArrayList<>();
				// Issue keys are read only when includeData is true. Otherwise an empty list is
				// passed, even if the body lists keys.
				if (includeData && request.has("issueObjKeys")) {
					final JSONArray keys = request.getJSONArray("issueObjKeys");
					for (int i = 0; i < keys.length(); i++) {
						issueObjKeys.add(keys.getInt(i));
					}
				}
				final Workbook workbook = workSheetIssueIF.createWorkSheetIssueSampleXls(company, user, wsaObjKey, issueTypeKey, includeData, issueObjKeys);
				// setup all cell to text type, so that leading zero number won't be trimmed.
				DataFormat dfmt = workbook.createDataFormat();
				// The text format "@" is applied to every cell. Each value is first captured as
				// its displayed string, and only then is the cell restyled and rewritten as a
				// string. For example, a numeric 3 shown under the general format is stored back
				// as the text "3".
				CellStyle textStyle = workbook.createCellStyle();
				textStyle.setDataFormat(dfmt.getFormat("@"));
				DataFormatter df = new DataFormatter();
				for (int s = 0; s < workbook.getNumberOfSheets(); s++) {
					Sheet sheet = workbook.getSheetAt(s);
					for (Row row : sheet) {
						for (Cell cell : row) {
							String v = df.formatCellValue(cell);
							cell.setCellStyle(textStyle);
							cell.setCellType(CellType.STRING);
							cell.setCellValue(v);
						}
					}
				}
				bao = new ByteArrayOutputStream();
				workbook.write(bao);
				// The workbook is closed after its bytes are in memory, so only the byte array is
				// used below.
				workbook.close();
			} catch (IOException | ServerException e) {
				logger.error("fail to download sample excel", e);
				isOK = false;
			}
		} else {
			isOK = false;
		}

		// Exactly one source is expected: a file from the project branch or bytes from the
		// worksheet branch. If there is neither, the response is a server error.
		byte[] fileContent = null;
		if (null != file) {
			try {
				// The temporary file is deleted in finally even when reading it fails, so no
				// sample file is left behind on either outcome.
				fileContent = Files.readAllBytes(file.toPath());
			} catch (final Exception e) {
				logger.error("Cannot download sample xls", e);
				isOK = false;
			} finally {
				if (file.exists()) {
					if (file.delete()) {
						logger.debug("file deleted");
					}
				}
			}
		} else if (null != bao) {
			fileContent = bao.toByteArray();
		} else {
			isOK = false;
		}

		if (isOK) {
			// Sends the bytes as an Excel file named sample.xls, with a URL-encoded filename in
			// the Content-Disposition header.
			final Response.ResponseBuilder builder = Response.ok(fileContent);
			final String fileName = URLEncoder.encode("sample.xls", StandardCharsets.UTF_8);
			builder.header(HttpHeaders.CONTENT_TYPE, "application/vnd.ms-excel; charset=UTF-8");
			builder.header(HttpHeaders.CONTENT_DISPOSITION, "filename=" + fileName);
			return builder.build();
		} else {
			return Response.serverError().build();
		}
	}


	// The project-scoped GET passes the servlet request, which the project branch needs for
	// FormSetting, and no JSON body.
	@GET
	@Path("/project/{company_key: [0-9]*}/{user_key: [0-9]+}/{proj_obj_key: [0-9]+}/download/xls")
	public Response downloadIssueSampleXls(@Context final HttpServletRequest httpServletRequest,
			@PathParam("company_key") final int companyKey,
			@PathParam("user_key") final int userKey,
			@PathParam("proj_obj_key") final int projObjKey,
			@DefaultValue("-1") @QueryParam("issue_type_key") final int issueTypeKey,
			@QueryParam("containsData") final String containsData,
			@QueryParam("update_mode") final String updateMode) {

		return downloadSampleXls(companyKey, userKey, projObjKey, -1, issueTypeKey, httpServletRequest, null, containsData, updateMode);
	}

	// The worksheet-scoped POST has no servlet request to pass. It forwards the raw body, which
	// downloadSampleXls parses again for includeData and issueObjKeys.
	@POST
	@Path("/worksheetapp/{company_key: [0-9]*}/{user_key: [0-9]+}/{wsa_obj_key: [0-9]+}/download/xls")
	@Consumes(MediaType.APPLICATION_JSON)
	public Response downloadWorkSheetSampleXls(
			@PathParam("company_key") final int companyKey,
			@PathParam("user_key") final int userKey, @PathParam("wsa_obj_key") final int wsaObjKey,
			@QueryParam("issue_type_key") final int issueTypeKey,
			final String jsonBody) {
		final JSONObject request = new JSONObject(jsonBody);
		final boolean includeData = request.optBoolean("includeData", false);
		final String containsData = Boolean.toString(includeData);
		// updateMode is null when the key is absent, which downloadSampleXls treats as not update
		// mode.
		final String updateMode = request.optString("updateMode", null);
		return downloadSampleXls(companyKey, userKey, -1, wsaObjKey, issueTypeKey, null, jsonBody, containsData, updateMode);
	}

	// A null isUpdate means create: the upload goes to importIssueDataFromXls with no project
	// check. A non-null isUpdate means update: the user must be able to work on the project,
	// importIssueDataFromExcel runs, and the project caches are reset afterwards. The uploaded
	// file is deleted in every case where one was extracted.
	private String batchUpdateForProject(final HttpServletRequest request,
			final int companyKey,
			final int userKey,
			final int projObjKey,
			final int issueTypeKey,
			final String isUpdate,
			final InputStream fileInputStream,
			final FormDataBodyPart fileContent,
			final FormDataContentDisposition fileMetaData) {
		JSONObject response = new JSONObject();
		response.put("isOK", "N");
		Company company = null;
		User user = null;
		CtuResourceBundle rb = null;
		// A failed lookup is only logged. The code below then runs with a null company or user and
		// ends in one of its error paths.
		try {
			company = companyIF.findCompany(companyKey);
			user = userIF.getUserByUserKey(company, userKey);
			rb = user.getResourceBundle();
		} catch (final ServerException se) {
			logger.error("Cannot get user", se);
		}
		Project project = null;
		// The project permission check runs only in update mode. If the project is illegal or
		// access is refused, the method returns isOK=N before reading the upload.
		if (isUpdate != null) {
			try {
				final ProjectPath pp = new ProjectPath(company, user, projObjKey);
				project = pp.getProject();
				if (!pp.canWork()) {
					throw new AccessViolationServerException("user " + userKey + " cannot create task from csv on project " + projObjKey);
				}
			} catch (final ServerException se) {
				logger.error("Illegal project", se);
				return response.toString();
			}
		}
		UploadedFile uFile = null;
		try {
			final Map<String, UploadedFile> uploadedXlsWithFileSizeLimit = fileIF.getUploadedFileWithFileSizeLimit(companyKey, request, fileInputStream, fileContent, fileMetaData);

			// The upload must yield exactly one file. Zero or several raise a ServerException,
			// which is logged and leaves isOK=N.
			if (uploadedXlsWithFileSizeLimit.size() == 1) {
				final String fileName = new ArrayList<>(uploadedXlsWithFileSizeLimit.keySet()).get(0);
				uFile = uploadedXlsWithFileSizeLimit.get(fileName);
			} else {
				// The size of uploaded file is within the size limit, but there is not a legit org excel file being uploaded
				throw new ServerException();
			}
			if (null == uFile) {
				// A map entry whose value is null is reported as an illegal Excel file through the
				// user's resource bundle.
				throw new ValidationException(rb.getString("msg.validation.not_legal_org_excel_file"));
			}

			if (isUpdate != null) {
				// The flag passed is true unless isUpdate equals exactly "true". For example, the
				// batch/update default "" passes true and isUpdate=true passes false.
				marsIF.importIssueDataFromExcel(company, user, project, issueTypeKey, projObjKey, !isUpdate.equals("true"), uFile.getFile());
				response.put("DoneMsg", "");
			} else {
				marsIF.importIssueDataFromXls(company, user, uFile, projObjKey, issueTypeKey, rb);
			}
			response.put("isOK", "Y");
		} catch (FileSizeLimitException fsle) {
			logger.error("The size of the uploaded file is too big", fsle);
		} catch (final ValidationException ve) {
			try {
				user = userIF.getUserByUserKey(company, userKey);
				return TMWMUtil.setResponseDataToJSONType(user, ve);
			} catch (final Exception se) {
				logger.error("Exception from setResponseDataToJSONType in batchUpdateForProject", se);
			}
		} catch (final ServerException se) {
			logger.error("Cannot import issue", se);
		} finally {
			if (null != uFile) {
				// Runs on success and on failure, so the temporary upload never outlives the
				// request once it has been extracted.
				FileUtil.deleteFile(uFile);
			}
		}
		// update mode才需要清除cache
		if (isUpdate != null) {
			// In update mode both cached copies of the project are cleared, even when the import
			// failed. Failures while rebuilding the web context or resetting the cache are
			// ignored.
			projectIF.removeCachedProject(companyKey, projObjKey);
			try {
				final Domain domain = domainIF.getDomainByDomainID(company.getDomainId());
				final WebContext cont = marsIF.prepareIssuePrintPreviewWebContext(domain, company, user);
				final ProjectPath pp = new ProjectPath(company, user, projObjKey);
				pp.resetCachedProject(cont, session);
			} catch (Exception e) {
			}
		}
		return response.toString();
	}


	// Passes a null isUpdate, so batchUpdateForProject takes the create path without the project
	// permission check.
	@POST
	@Path("/project/{company_key: [0-9]+}/{user_key: [0-9]+}/{proj_obj_key: [0-9]+}/{issue_type_key: [0-9]+}/batch/create")
	@Produces({ MediaType.APPLICATION_JSON })
	public String batchCreateIssueFromXls(
			@Context final HttpServletRequest request,
			@PathParam("company_key") final int companyKey,
			@PathParam("user_key") final int userKey,
			@PathParam("proj_obj_key") final int projObjKey,
			@PathParam("issue_type_key") final int issueTypeKey,
			@FormDataParam("file") InputStream fileInputStream,
			@FormDataParam("file") FormDataBodyPart fileContent,
			@FormDataParam("file") FormDataContentDisposition fileMetaData) {
		return batchUpdateForProject(request, companyKey, userKey, projObjKey, issueTypeKey, null, fileInputStream, fileContent, fileMetaData);

	}

	// isUpdate defaults to "", which is not null, so this endpoint always takes the update path.
	// The query value only changes the flag passed to importIssueDataFromExcel.
	@POST
	@Path("/project/{company_key: [0-9]+}/{user_key: [0-9]+}/{proj_obj_key: [0-9]+}/{issue_type_key: [0-9]+}/batch/update")
	@Produces({ MediaType.APPLICATION_JSON })
	public String importIssueDataFromExcel(
			@Context final HttpServletRequest request,
			@PathParam("company_key") final int companyKey,
			@PathParam("user_key") final int userKey,
			@PathParam("proj_obj_key") final int projObjKey,
			@PathParam("issue_type_key") final int issueTypeKey,
			@DefaultValue("") @QueryParam("isUpdate") final String isUpdate,
			@FormDataParam("file") InputStream fileInputStream,
			@FormDataParam("file") FormDataBodyPart fileContent,
			@FormDataParam("file") FormDataContentDisposition fileMetaData) {
		return batchUpdateForProject(request, companyKey, userKey, projObjKey, issueTypeKey, isUpdate, fileInputStream, fileContent, fileMetaData);
	}

	// Worksheet import pipeline: open the workbook, check that it has the sample layout, run the
	// basic checks, parse the rows into JSON, convert them to standard issue data starting at
	// startRow, then batch-create or batch-update. The resulting issues are serialized into the
	// response. The workbook is closed in finally whichever step fails.
	private String batchExcelAction(final int companyKey,
			final int userKey,
			final int wsaObjKey,
			final int issueTypeKey,
			final InputStream fileInputStream,
			final int startRow,
			final boolean editing) {
		JSONObject response = new JSONObject();
		response.put("isOK", "N");
		Workbook workbook = null;
		try {
			final Company company = companyIF.findCompany(companyKey);
			final CompanyOBS companyOBS = resourceIF.getCompanyOBS(companyKey);
			final User user = userIF.getUserByUserKey(company, userKey);
			final WorkSheet workSheet = workSheetIF.getWorkSheet(company, wsaObjKey);

			final ValidationException ve = new ValidationException();
			try {
				// Only an IOException is turned into the not_legal_org_excel_file validation
				// message. Other exceptions from WorkbookFactory reach the general catch and put
				// their message in the response.
				workbook = WorkbookFactory.create(fileInputStream);
			} catch (final IOException ioe) {
				logger.warn("init ExcelParser failed! " + ioe);
				ve.addMessage("msg.validation.not_legal_org_excel_file");
				throw ve;
			}

			validExcelContent(workbook);

			logger.info("checking excel...");
			workSheetIssueIF.basicCheckWorkSheetIssueXls(workbook, company, user, editing, issueTypeKey);

			logger.info("parsing excel data...");
			final List<JSONObject> excelData = workSheetIssueIF.parseSampleXlsForWorkSheet(workbook, companyKey, issueTypeKey);

			logger.info("converting...");
			final List<JSONObject> data = workSheetIssueIF.convertToStandardIssueData(company, companyOBS, excelData, editing, user, workSheet, issueTypeKey, startRow);

			logger.info(editing ? "updating issues..." : "creating issues...");
			final List<Issue> result = editing ? workSheetIssueIF.batchUpdateMarsIssueForWorkSheet(company, user, workSheet, data, true) : workSheetIssueIF.batchCreateMarsIssueForWorkSheet(company, user, workSheet, data, true);
			// An empty result list leaves isOK=N even though no exception occurred. Serialization
			// uses the first issue's type for the whole list.
			if (result.size() > 0) {
				final Issue issue = result.get(0);
				final JSONArray queryData = workSheetIssueIF.serializeWorkSheetIssues(company, user, workSheet, issue.getIssueTypeKey(), result);

				response.put("isOK", "Y");
				response.put("data", queryData);
			}
		} catch (final ValidationException ve) {
			try {
				final Company company = companyIF.findCompany(companyKey);
				final User user = userIF.getUserByUserKey(company, userKey);
				// Validation failures from any step, including the layout check, are rendered as
				// the validation JSON for this user.
				return TMWMUtil.setResponseDataToJSONType(user, ve);
			} catch (final Exception e) {
				logger.error("Unable to handle ValidationException", e);
			}
		} catch (final Exception e) {
			logger.error(editing ? "fail to batch update issue" : "fail to batch create issue", e);
			response.put("exception", e.getMessage());
		} finally {
			if (null != workbook) {
				try {
					workbook.close();
				} catch (final IOException ioe) {
					logger.warn("fail to close workbook", ioe);
				}
			}
		}
		return response.toString();

	}

	// Scans the first sheet for the SN row, the row whose first cell matches
	// BATCH_EXCEL_CONST_SN_PATTERN. It throws a ValidationException if that row is not found or
	// the sheet is too short.
	private void validExcelContent(Workbook book) throws ValidationException {
		ValidationException ve = new ValidationException();

		int rowNumberOfSNRow = 0;
		boolean SNRowFound = false;
		Sheet sheet = book.getSheetAt(0);
		try {
			Row row = null;
			Cell firstCell = null;
			String firstCellStringValue = "";
			int rowNumber = 0;
			// The scan covers rows 0 to getLastRowNum() minus 1. It stops at the first missing row
			// and skips rows whose first cell is missing. A first cell that is not a string makes
			// getStringCellValue throw IllegalStateException, which is reported as
			// read_excel_file_fails.
			for (; rowNumber < sheet.getLastRowNum(); rowNumber++) {
				row = sheet.getRow(rowNumber);
				if (null == row)
					break; // the row is null (row index hit the end of issue list)
				firstCell = row.getCell(0);
				if (firstCell == null)
					continue;
				firstCellStringValue = firstCell.getStringCellValue();
				if (firstCellStringValue.matches(AppConstants.BATCH_EXCEL_CONST_SN_PATTERN)) {
					logger.debug("SN row found at row " + rowNumber);
					SNRowFound = true;
					break;
				}
			}
			// -1 marks that no SN row was found, and this fails the legality test below.
			rowNumberOfSNRow = SNRowFound ? rowNumber : -1;
		} catch (IllegalStateException ise) {
			logger.warn("read excel file failed! " + ise);
			ve.addMessage("msg.validation.read_excel_file_fails");
			throw ve;
		}
		// The column-name row and the first data row are taken to follow the SN row directly. For
		// example, an SN row at index 15 gives column names at 16 and the first data at 17.
		int rowNumberOfColumnNameRow = rowNumberOfSNRow + 1;
		int rowNumberOfFirstDataRow = rowNumberOfColumnNameRow + 1;
		int rowNumberOfLastDataRow = sheet.getLastRowNum();

		// Once the SN row index is above 0, the next two indexes are positive too, so the test
		// comes down to this: an SN row was found, it is not row 0, and the sheet's last row index
		// is above 0. These indexes are used only for this test.
		boolean legality = (rowNumberOfSNRow > 0 && rowNumberOfColumnNameRow > 0 && rowNumberOfFirstDataRow > 0 && rowNumberOfLastDataRow > 0);

		if (!legality) {
			ve.addMessage("msg.validation.not_legal_org_excel_file");
			throw ve;
		}
	}

	@POST
	@Path("/worksheetapp/{company_key: [0-9]+}/{user_key: [0-9]+}/{wsa_obj_key: [0-9]+}/{issue_type_key: [0-9]+}/batch/create")
	@Produces({ MediaType.APPLICATION_JSON })
	public String batchCreateWorkSheetIssues(
			@PathParam("company_key") final int companyKey,
			@PathParam("user_key") final int userKey,
			@PathParam("wsa_obj_key") final int wsaObjKey,
			@PathParam("issue_type_key") final int issueTypeKey,
			@FormDataParam("file") InputStream fileInputStream,
			@FormDataParam("file") FormDataBodyPart fileContent,
			@FormDataParam("file") FormDataContentDisposition fileMetaData) {

		// Both batch endpoints pass the same starting row of 17 to the conversion step and differ
		// only in the editing flag.
		final int START_ROW_NUM = 17;
		return batchExcelAction(companyKey, userKey, wsaObjKey, issueTypeKey, fileInputStream, START_ROW_NUM, false);
	}

	@POST
	@Path("/worksheetapp/{company_key: [0-9]+}/{user_key: [0-9]+}/{wsa_obj_key: [0-9]+}/{issue_type_key: [0-9]+}/batch/update")
	@Produces({ MediaType.APPLICATION_JSON })
	public String batchUpdateWorkSheetIssues(
			@PathParam("company_key") final int companyKey,
			@PathParam("user_key") final int userKey,
			@PathParam("wsa_obj_key") final int wsaObjKey,
			@PathParam("issue_type_key") final int issueTypeKey,
			@FormDataParam("file") InputStream fileInputStream,
			@FormDataParam("file") FormDataBodyPart fileContent,
			@FormDataParam("file") FormDataContentDisposition fileMetaData) {

		// The editing flag is true here, so batchExcelAction validates for update and calls
		// batchUpdateMarsIssueForWorkSheet.
		final int START_ROW_NUM = 17;
		return batchExcelAction(companyKey, userKey, wsaObjKey, issueTypeKey, fileInputStream, START_ROW_NUM, true);
	}

	// Runs the workflow process for the submitted issues. It then writes any submitted solutions,
	// reloads the issues and returns them serialized. Leave issues on a leave-manage worksheet go
	// through leaveDaysManageByExecuteProcess, which returns a response that may carry a
	// ValidationException string or a failed interrupt-call flag.
	@POST
	@Path("/worksheetapp/{company_key: [0-9]*}/{user_key: [0-9]+}/{wsa_obj_key: [0-9]+}/issue/execute")
	@Consumes(MediaType.APPLICATION_JSON)
	@Produces({ MediaType.APPLICATION_JSON })
	public String executeProcess(@PathParam("company_key") final int companyKey, @PathParam("user_key") final int userKey, @PathParam("wsa_obj_key") final int wsaObjKey, final String jsonBody) {
		JSONObject response = new JSONObject();
		response.put("isOK", "N");
		try {
			final Company company = companyIF.findCompany(companyKey);
			final User user = userIF.getUserByUserKey(company, userKey);
			final WorkSheet workSheet = workSheetIF.getWorkSheet(company, wsaObjKey);

			final JSONArray request = new JSONArray(jsonBody);
			final List<JSONObject> data = toList(request);

			final LeaveMangeIssueModel leaveMangeIssueModel = new LeaveMangeIssueModel();
			leaveMangeIssueModel.setWorksheet(workSheet);
			leaveMangeIssueModel.setCompany(company);
			leaveMangeIssueModel.setUser(user);
			leaveMangeIssueModel.setIssueData(data);
			final LeaveManageCommon leaveManageCommon = AppUtil.getApplicationContext().getBean(LeaveManageCommon.class);
			final boolean isLeaveIssue = leaveManageCommon.isLeaveIssueType(workSheet, companyKey, data.get(0).getInt("issueTypeKey"));
			final boolean isNeedCheck = leaveManageCommon.IsNeedCheckForLeaveManage(leaveMangeIssueModel, isLeaveIssue);
			// Same leave check as the update endpoint, based on the first issue's type and
			// IsNeedCheckForLeaveManage.
			if (workSheet.getWorkSheetBase().isLeaveManageWorkSheet() && isLeaveIssue && isNeedCheck) {
				response = workSheetIssueIF.leaveDaysManageByExecuteProcess(leaveMangeIssueModel, response);
			} else {
				workSheetIssueIF.executeMarsIssueProcessForWorkSheet(company, user, workSheet, data);
			}

			if (response.has("ValidationException")) {
				// The leave path stores already-rendered validation JSON under this key, and it is
				// returned as-is in place of the normal response.
				return response.getString("ValidationException");
			}
			if (response.has("interruptCallIsOK") && response.get("interruptCallIsOK").equals("N")) {
				// A failed interrupt call is rethrown as an Exception so the catch below can fill
				// the response with the message from taskFlowIF.
				throw new Exception(response.getString("exception"));
			}

			// Every entry must carry issueObjKey. A missing key throws JSONException, which is
			// handled by the general catch after the process has already run.
			final List<Integer> issueObjKeys = data.stream().map(entry -> entry.getInt("issueObjKey")).collect(Collectors.toList());

			// A solution is written only for entries that carry both issueObjKey and solution, and
			// only after the process has run.
			for (final JSONObject entry : data) {
				if (entry.has("issueObjKey") && entry.has("solution")) {
					workSheetIssueIF.updateWorkSheetIssueSolution(companyKey, entry.getInt("issueObjKey"), entry.getString("solution"));
				}
			}

			// The issues are reloaded from storage so the response shows their state after the
			// process and the solution updates. The set removes duplicate keys.
			List<Issue> result = workSheetIssueIF.getWorkSheetIssuesByIssueObjKeys(companyKey, new HashSet<>(issueObjKeys));

			if (result.size() > 0) {
				final Issue issue = result.get(0);
				final JSONArray queryData = workSheetIssueIF.serializeWorkSheetIssues(company, user, workSheet, issue.getIssueTypeKey(), result);

				response.put("isOK", "Y");
				response.put("data", queryData);
			}
		} catch (final ValidationException ve) {
			try {
				final Company company = companyIF.findCompany(companyKey);
				final User user = userIF.getUserByUserKey(company, userKey);
				return TMWMUtil.setResponseDataToJSONType(user, ve);
			} catch (final Exception se) {
				se.printStackTrace();
			}
		} catch (final Exception e) {
			// taskFlowIF writes the error details into the response, which keeps isOK=N. The
			// company is looked up again here because the try block's locals are out of scope.
			taskFlowIF.setupErrorMessageForExecutingProcessWithoutOwnerOrManager(companyIF.findCompany(companyKey), userKey, e.getMessage(), response);
			logger.error("fail to archive issues", e);
		}
		return response.toString();
	}

	// Returns the issue types relevant to the user's worksheet to-dos, or an empty list on any
	// failure.
	@GET
	@Path("/worksheetapp/{company_key: [0-9]+}/{user_key: [0-9]+}/issue/todos/issuetypes")
	@Produces({ MediaType.APPLICATION_JSON })
	public List<WorkSheetIssueType> getWorksheetTodosIssueTypes(@PathParam("company_key") final int companyKey, @PathParam("user_key") final int userKey) {
		try {
			final Company company = companyIF.findCompany(companyKey);
			final User user = userIF.getUserByUserKey(company, userKey);
			return workSheetIF.getWorksheetToDoIssueTypes(company, user);
		} catch (final Exception e) {
			logger.error("fail to get worksheet todos", e);
			return new ArrayList<>();
		}
	}

	// Returns the user's worksheet to-do issues as a JSON array string, or "[]" on any failure.
	@GET
	@Path("/worksheetapp/{company_key: [0-9]+}/{user_key: [0-9]+}/issue/todos")
	@Produces({ MediaType.APPLICATION_JSON })
	public String getWorksheetIssueTodos(@PathParam("company_key") final int companyKey, @PathParam("user_key") final int userKey) {
		try {
			final Company company = companyIF.findCompany(companyKey);
			final User user = userIF.getUserByUserKey(company, userKey);
			final JSONArray result = workSheetIssueIF.loadWorkSheetIssueTodos(company, user);
			return result.toString();
		} catch (final Exception e) {
			logger.error("fail to get worksheet todos", e);
			return new JSONArray().toString();
		}
	}


	// Lists the projects the user can view. Each entry has its key, name, ID and the display
	// string from projectIF. Any failure answers "[]".
	@GET
	@Path("/worksheetapp/{company_key: [0-9]+}/{user_key: [0-9]+}/projects")
	@Produces({ MediaType.APPLICATION_JSON })
	public String getProjects(@PathParam("company_key") final int companyKey, @PathParam("user_key") final int userKey) {
		try {
			final Company company = companyIF.findCompany(companyKey);
			final User user = userIF.getUserByUserKey(company, userKey);
			final JSONArray result = new JSONArray();
			List<ProjectBase> projects = projectIF.getViewableProjectsByUser(companyKey, user);
			for (ProjectBase pb : projects) {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("projObjKey",pb.getProjObjKey());
				jsonObject.put("projName", pb.getProjName());
				jsonObject.put("projID", pb.getProjID());
				String display = projectIF.getProjectDisplay(company.getCompanyKey(), pb.getProjObjKey(), pb);
				jsonObject.put("display", display);
				result.put(jsonObject);
			}
			return result.toString();
		} catch (final Exception e) {
			logger.error("fail to get project uda values");
			return new JSONArray().toString();
		}
	}

	// Returns print-preview HTML only if the authorizer lets the user view the issue and the user
	// can also reach it as a workflow executor, as a super user or through
	// canUserAccessWorkSheetIssue. For example, a super user whose authorizer refuses view is
	// denied. A denial or any other failure returns an empty string.
	@GET
	@Path("/worksheetapp/{companyKey: [0-9]+}/{userKey: [0-9]+}/issue/printPreview")
	@Produces(MediaType.TEXT_HTML)
	public String getWorkSheetIssuePrintPreview(@PathParam("companyKey") final int companyKey, @PathParam("userKey") final int userKey, @QueryParam("issueObjKey") final int issueObjKey) {
		try {
			final Company company = companyIF.findCompany(companyKey);
			final User user = userIF.getUserByUserKey(company, userKey);
			final Issue issue = workSheetIssueIF.getWorkSheetIssue(issueObjKey);
			final WorkSheet workSheet = workSheetIF.getWorkSheet(company, issue.getRootObjKey());

			// The OBS tree is built for the user's org type and the application's LDAP setting.
			// The authorizer below uses this tree together with the issue's to-do owners.
			final boolean isLdap = app.isLdapSupport();
			final OBSRoot obsRoot = resourceIF.getOBSTree(company.getCompanyKey(), user.getOrgType(), isLdap);

			final List issueToDoOwners = taskFlowIF.getTodoOwnersByObjKey(company.getCompanyKey(), issue.getIssueObjKey(), 10);

			final WorkSheetIssueAuthorizer issueAuthorizer = WorkSheetIssueAuthorizer.getInstance(issue, user, obsRoot, workSheet, issueToDoOwners, marsIF, companyIF);
			final ProjTeam projTeam = workSheet.getWorkSheetTeam();
			final boolean canUserAccessIssue = issueAuthorizer.isWorkFlowExecutor() || user.isSuperUser() || workSheetIssueIF.canUserAccessWorkSheetIssue(company, user, projTeam, issue, new HashMap<>());
			// Both conditions must hold: the authorizer must grant view, and the issue must be
			// reachable by at least one of the three routes above.
			if (!issueAuthorizer.canView() || !canUserAccessIssue) {
				throw new AccessViolationServerException("Access deny, user " + user.getUserKey() + " can't view issue");
			}

			return marsIF.prepareIssuePreview(company, user, issue, false);
		} catch (final Exception e) {
			logger.error("fail to print preview", e);
			return "";
		}

	}

	// Logs the request keys at info level on every call. Any failure gives an empty list.
	@GET
	@Path("/worksheetapp/{company_key: [0-9]*}/issuetypegroup")
	public List<IssueTypeGroup> getWorkSheetIssueTypeGroup(@PathParam("company_key") final int companyKey, @QueryParam("worksheet_obj_key") final int workSheetObjKey) {
		try {
			logger.info("issuetypegroup API");
			logger.info("companyKey:" + companyKey);
			logger.info("workSheetObjKey:" + workSheetObjKey);
			final Company company = companyIF.findCompany(companyKey);
			final WorkSheet workSheet = workSheetIF.getWorkSheet(company, workSheetObjKey);
			return workSheetIF.loadWorkSheetIssueTypeGroups(workSheet);
		} catch (final Exception e) {
			logger.error("fail to load worksheet issue type groups", e);
			return new LinkedList<>();
		}
	}

	// Same lookup as getWorkSheetIssueTypes, but the types come back with their group information.
	// An empty list is returned on failure.
	@GET
	@Path("/worksheetapp/{company_key: [0-9]*}/issuetypesWithGroup")
	public List<WorkSheetIssueType> getWorkSheetIssueTypesContainsGroups(@PathParam("company_key") final int companyKey, @QueryParam("worksheet_obj_key") final int workSheetObjKey) {
		try {
			final Company company = companyIF.findCompany(companyKey);
			final WorkSheet workSheet = workSheetIF.getWorkSheet(company, workSheetObjKey);
			return workSheetIF.getWorkSheetIssueTypesWithGroups(workSheet);
		} catch (final Exception e) {
			logger.error("fail to load worksheet issue types with groups", e);
			return new LinkedList<>();
		}
	}

	// isOK becomes Y only when the worksheet has a leave configuration. The answer then carries
	// the leave and leave-record issue types, each with its issue type group key. There is no try
	// block, so exceptions from these lookups reach the JAX-RS runtime instead of becoming isOK=N.
	@GET
	@Path("/worksheetapp/leaveManageIssueType/{company_key: [0-9]+}/{wsa_key: [0-9]+}")
	public String getWSLeaveManageIssueType(@PathParam("company_key") final int companyKey, @PathParam("wsa_key") final int workSheetObjKey) {

		final JSONObject result = new JSONObject();
		result.put("isOK", "N");

		final LeaveManageIssueType leaveManageIssueTypeByWsa = workSheetIF.getLeaveManageIssueTypeByWsa(companyKey, workSheetObjKey);

		if(leaveManageIssueTypeByWsa != null){
			result.put("isOK", "Y");
			result.put("leaveIssueType", leaveManageIssueTypeByWsa.getLeaveIssueType());

			IssueTypeGroup leaveIssueTypeGroup = marsIF.getIssueTypeGroupByIssueTypeKey(companyKey, leaveManageIssueTypeByWsa.getLeaveIssueType());
			result.put("leaveIssueTypeGroup", leaveIssueTypeGroup.getIssueTypeGroupKey());

			result.put("leaveRecordIssueType", leaveManageIssueTypeByWsa.getLeaveRecordIssueType());

			IssueTypeGroup leaveRecordIssueTypeGroup = marsIF.getIssueTypeGroupByIssueTypeKey(companyKey, leaveManageIssueTypeByWsa.getLeaveRecordIssueType());
			result.put("leaveRecordIssueTypeGroup", leaveRecordIssueTypeGroup.getIssueTypeGroupKey());
		}
		return result.toString();
	}

	// Finds the leave-record issue for one master key and year under the worksheet's leave-record
	// issue type. isOK stays N when the worksheet has no leave configuration or no record exists
	// for that year.
	@GET
	@Path("/worksheetapp/LeaveRecordIssueByYear/{company_key: [0-9]+}/{wsa_key: [0-9]+}/{master_key: [0-9]+}/{year: [0-9]+}")
	public String getLeaveRecordIssueByYear(@PathParam("company_key") final int companyKey,
											@PathParam("wsa_key") final int workSheetObjKey,
											@PathParam("master_key") final int masterKey,
											@PathParam("year") final int year) {

		final JSONObject result = new JSONObject();
		result.put("isOK", "N");

		final LeaveManageIssueType leaveManageIssueTypeByWsa = workSheetIF.getLeaveManageIssueTypeByWsa(companyKey, workSheetObjKey);

		if(leaveManageIssueTypeByWsa != null){
			// The year is passed as its decimal string, for example 2024 becomes "2024".
			Issue leaveRecordIssue = marsIF.getLeaveRecordIssueOfYear(companyKey, String.valueOf(year), leaveManageIssueTypeByWsa.getLeaveRecordIssueType(), workSheetObjKey, masterKey);
			if(leaveRecordIssue != null){
				result.put("isOK", "Y");
				result.put("issueKey", leaveRecordIssue.getIssueObjKey());
				result.put("summary", leaveRecordIssue.getSummary());
				// The returned year comes from the issue's own attribute value, not from the path
				// parameter.
				result.put("year", leaveRecordIssue.getUdaValue(10));
			}
		}
		return result.toString();
	}

	@GET
	@Path("/worksheetapp/{company_key: [0-9]+}/{user_key: [0-9]+}/issue/get")
	public String getSingleIssueForWorkSheetV2(@PathParam("company_key") final int companyKey,
                                               @PathParam("user_key") final int userKey, @QueryParam("issue_obj_key") final int issueObjKey) {
		// Checks access in a fixed order: the master data is not archived, the user is in its
		// access list, the issue type is enabled for the app, the issue is not archived, and the
		// authorizer grants view. The first check that fails returns validation JSON with its own
		// message. Other exceptions leave the isOK=N response.
		JSONObject response = new JSONObject();
		response.put("isOK", "N");
		try {
			final Company company = companyIF.findCompany(companyKey);
			final User user = userIF.getUserByUserKey(company, userKey);
			final Issue issue = workSheetIssueIF.getWorkSheetIssue(issueObjKey);
			WorkSheet workSheet = workSheetIF.getWorkSheet(company, issue.getRootObjKey());
			final OBSRoot obsRoot = resourceIF.getOBSTree(company.getCompanyKey(), 0, false);
			final List todoOwners = taskFlowIF.getTodoOwnersByObjKey(companyKey, issueObjKey, 10);
			final WorkSheetIssueAuthorizer authorizer = WorkSheetIssueAuthorizer.getInstance(issue, user, obsRoot, workSheet, todoOwners, marsIF, companyIF);
			ValidationException ve = new ValidationException();
			//
			// to check Master Data Access Permission
			//
			try {
				// A different root and parent key means the issue sits under master data, so the
				// master-data checks apply. Issues placed directly under the worksheet skip them.
				if (issue.getRootObjKey() != issue.getParentObjKey()) {
					//is task
					final MasterDataBase masterData = masterDataIF.loadWorkSheetMasterData(companyKey, issue.getRootObjKey(), issue.getParentObjKey());
					//master data archived
					if(masterData.isArchived()){
						ve.addMessage("msg.validation.no_permission_to_query_issue.masterdata_archived");
						return TMWMUtil.setResponseDataToJSONType(user, ve);
					}
					final UserProjRole role = workSheet.getWorkSheetTeam().getUserProjRole(user.getUserKey());
					// Super users and worksheet team members whose role can manage pass without
					// being in the master data's access list.
					boolean canManager = user.isSuperUser() || (role != null && role.canManage());
					boolean hasPermission = canManager || masterData.inAccessList(user);
					//check is in master data's user access list
					if(!hasPermission){
						ve.addMessage("msg.validation.no_permission_to_query_issue.not_in_master_data_access_list");
						return TMWMUtil.setResponseDataToJSONType(user, ve);
					}
				}
			}catch (Exception e){
				logger.warn("fail to check master data access permission", e);
				ve.addMessage("msg.validation.no_permission_to_query_issue");
				return TMWMUtil.setResponseDataToJSONType(user, ve);
			}

			// to check issue-type is be enabled to APP
			WorkSheetIssueType issueType = workSheetIF.getWorkSheetIssueType(workSheet, issue.getIssueTypeKey());
			// An issue type hidden from the app makes its issues unreadable here, even for users
			// who can view them otherwise.
			if(issueType.isAppArchived()){
				ve.addMessage("msg.validation.no_permission_to_query_issue.issue_type_not_enabled_for_app");
				return TMWMUtil.setResponseDataToJSONType(user, ve);
			}
			//
			// is archived
			//
			if("Y".equals(issue.getIsArchivedFlag())){
				ve.addMessage("msg.validation.no_permission_to_query_issue.issue_archived");
				return TMWMUtil.setResponseDataToJSONType(user, ve);
			}
			if(authorizer.canView()){
				// The issue is serialized as a one-element list, and only that single object is
				// returned under data.
				final JSONArray data = workSheetIssueIF.serializeWorkSheetIssues(company, user, workSheet, issue.getIssueTypeKey(), List.of(issue));
				response.put("isOK", "Y");
				response.put("data", data.getJSONObject(0));
			}else{
				ve.addMessage("msg.validation.no_permission_to_query_issue");
				return TMWMUtil.setResponseDataToJSONType(user, ve);
			}
		} catch (Exception e) {
			logger.error("fail to query single worksheet issue data", e);
		}
		return response.toString();
	}

	// The fetch step plugged into queryIssueForWorkSheet. A ServerException thrown here is caught
	// by the pipeline and turns into an empty result.
	public interface WorkSheetIssueQueryHelper {
		List<Issue> query(Company company, User user, WorkSheet workSheet) throws ServerException;
	}

	// define my own validating criteria for creating MARS
	static class CreateMarsUdaValidation implements WorkSheetIssueIF.MarsUdaValidation {
		final MarsAttributePermissionHelper marsAttributePermissionHelper;
		final User user;
		final JSONObject issueData;

		/**
		 * Create-time attribute filter. It keeps the shared permission helper, the creating user
		 * and the raw issue data, which it needs to read issueTypeKey.
		 */
		public CreateMarsUdaValidation(final MarsAttributePermissionHelper helper, final User user, final JSONObject issueData) {
			marsAttributePermissionHelper = helper;
			this.user = user;
			this.issueData = issueData;
		}

		@Override
		public boolean shouldValidate(final MarsUdaDef marsUdaDef) {
			try {
				// Looks up the attribute's permission for the create action in the creator role
				// for this issue type. The attribute is validated only if that permission lets it
				// be updated. Any exception, such as a missing issueTypeKey, makes it validate.
				final String permissionOfMarsAttribute = marsAttributePermissionHelper.getMarsAttributePermission(marsUdaDef.getRefNo(), marsUdaDef.getCategory(), "create", "creator", user, issueData.getInt("issueTypeKey"));
				if(marsUdaDef.canUpdateMarsAttribute(permissionOfMarsAttribute)){
					return true;
				}
				return false;
			} catch (final Exception e) {
				return true;
			}
		}
	}

	// Edit-time attribute filter. It skips two attribute types on inline edits, and otherwise
	// validates an attribute only when the issue's authorizer lets the user edit it.
	static class EditMarsUdaValidation implements WorkSheetIssueIF.MarsUdaValidation {
		final WorkSheetIssueAuthorizer authorizer;
		final boolean isInline;

		public EditMarsUdaValidation(final boolean isInline, final WorkSheetIssueAuthorizer authorizer) {
			this.authorizer = authorizer;
			this.isInline = isInline;
		}

		@Override
		public boolean shouldValidate(final MarsUdaDef marsUdaDef) {
			// Inline edits skip validation for attributes whose UDA type is 15 or 16. All other
			// types go on to the permission check.
			Set<Integer> inValidUdaType = Set.of(16, 15);
			if (this.isInline && inValidUdaType.contains(marsUdaDef.getUdaType())) {
				return false;
			}
			try {
				if (null == authorizer) {
					// as pass is required if the authorizer cannot be built to ensure the validation is made
					return true;
				} else {
					// The permission is read from the issue's own authorizer for the edit action.
					// The attribute is validated only if that permission lets it be updated.
					final String permissionOfMarsAttribute = authorizer.getMarsAttributePermission(marsUdaDef.getUdaRefNo(), 3, "edit");
					if(marsUdaDef.canUpdateMarsAttribute(permissionOfMarsAttribute)){
						return true;
					}
					return false;
				}
			} catch (final Exception e) {
				// Errors while checking permission fall back to validating the attribute, the same
				// choice made for a null authorizer.
				return true;
			}
		}
	}
}
