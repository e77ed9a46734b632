/*
 * Serves JSON over HTTP for to-do and signature screens, using service objects such as companyIF,
 * projectIF and marsIF that this class does not declare. The to-do list endpoint filters the
 * user's to-dos, runs all batch lookups once before its loop, then labels each entry by its
 * numeric to-do type. The signature endpoints go through shared helpers that load company, user,
 * container and issue in that order and hand them to a lambda. A second lambda supplies an empty
 * JSON body whenever any step throws.
 */
package com.fenmetia.tm.ws.rest;

import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Issue;
import com.fenmetia.tm.data.IssueBean;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.ToDo;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.WorkSheet;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.inject.Singleton;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;

import org.json.JSONArray;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * As a singleton, one instance answers every request, so fields must hold no per-request state;
 * only the static logger is stored here.
 */
@Path("/")
@Produces({ MediaType.APPLICATION_JSON })
@Singleton
public class ToDoResource extends ResourceBase {

	private static final Logger logger = LoggerFactory.getLogger(ToDoResource.class);

	/*
	 * This interface defines method to handle additional signature selection
	 */
	private interface AdditionalSignatureSelectionHandler {
		/**
		 * The Project parameter also receives a WorkSheet from the worksheet helper, which
		 * requires WorkSheet to be a Project subtype; tree handlers cast it back.
		 */
		public String handle(Company company, Project target, Issue issue, User currentUser) throws ServerException;
	}

	/*
	 * This interface defines method to handle errors for additional signature
	 * selection
	 */
	private interface AdditionalSignatureSelectionErrorHandler {
		/**
		 * Supplies the fallback body, "{}" for tree endpoints and "[]" for list endpoints, so a
		 * client always gets parseable JSON of the expected shape.
		 */
		public String handle();
	}

	private interface GetIssue {
		/**
		 * Lets the counter-sign helper load an issue from either the worksheet issue store or the
		 * project issue store.
		 */
		public Issue get(int issueObjKey);
	}

	/**
	 * Serializes a to-do into a JSON object
	 */
	private JSONObject serialize(ToDo t) {
		JSONObject entry = new JSONObject();
		entry.put("projObjKey", t.getProjObjKey());
		entry.put("projName", t.getProjName());
		entry.put("toDoKey", t.getToDoKey());
		entry.put("toDoType", t.getToDoType());
		entry.put("objKey", t.getObjKey());
		entry.put("objType", t.getObjType());
		entry.put("processInstanceKey", t.getProcessInstanceKey());
		entry.put("stateInstanceKey", t.getStateInstanceKey());
		entry.put("stateName", t.getStateName());
		entry.put("summary", t.getSummary());
		entry.put("desc", t.getDesc());
		entry.put("deadline", t.getDeadline());
		entry.put("createdAt", t.getCreatedAt());
		entry.put("nextInCharge", t.getNextInCharge());
		entry.put("isMultiDecisionFlag", t.getIsMultiDecisionFlag());
		return entry;
	}

	@GET
	@Path("/todos/list/{company_key:[0-9]+}/{user_key:[0-9]+}")
	public String getUserToDoList(@PathParam("company_key") int companyKey, @PathParam("user_key") int userKey) {
		// Entries are appended as they are built, so an exception midway is logged by the outer
		// catch and the entries gathered so far are still returned.
		JSONArray response = new JSONArray();
		try {
			Company company = companyIF.findCompany(companyKey);
			User user = userIF.getUserByUserKey(company, userKey);
			CtuResourceBundle rb = user.getResourceBundle();
			// To-dos of closed or terminated projects are dropped first, so none of the batch
			// lookups below include their keys.
			Set closedOrTerminatedProjObjKeys = projectIF.getClosedOrTerminatedProjObjKeys(companyKey);
			final List<ToDo> toDoList = projectIF.getToDoList(user, company, true).stream()
					.filter(t -> !closedOrTerminatedProjObjKeys.contains(t.getProjObjKey()))
					.collect(Collectors.toList());

			Set issueObjKeys = toDoList.stream().filter(t -> t.getToDoType() == 18).map(t -> t.getObjKey())
					.collect(Collectors.toSet());

			Set<Integer> projObjKeys = toDoList.stream().map(t -> t.getProjObjKey()).collect(Collectors.toSet());

			Map issueTypes = marsIF.getIssueTypeByIssueObjKeys(companyKey, issueObjKeys);

			// Keys are stored as strings, so lookups must use String.valueOf; a repeated
			// proj_obj_key makes toMap throw, which the outer catch turns into an empty list.
			Map taskLabels = projectIF.getProjTaskLabelsByProjObjKeys(companyKey, projObjKeys).stream().collect(
					Collectors.toMap(item -> item.get("proj_obj_key").toString(), item -> item.get("task_label").toString()));

			Map issueInfo = marsIF.getIssueProjectWorkSheetInfo(companyKey, issueObjKeys);

			final Set processCounterSignKeys = toDoList.stream().filter(t -> t.getToDoType() == 26)
					.map(t -> t.getObjKey()).collect(Collectors.toSet());

			// Maps each type 26 to-do objKey to an issue key, looked up with the integer objKey;
			// the mapped issue keys then feed both batch calls below.
			Map counterSignIssueObjKeys = taskFlowIF.getProcessCounterSignIssueObjKeys(companyKey,
					processCounterSignKeys);

			Map counterSignIssueInfo = marsIF.getIssueProjectWorkSheetInfo(companyKey,
					new HashSet<>(counterSignIssueObjKeys.values()));

			Map counterSignIssueTypes = marsIF.getIssueTypeByIssueObjKeys(companyKey,
					new HashSet<>(counterSignIssueObjKeys.values()));

			for (ToDo t : toDoList) {
				JSONObject entry;
				entry = serialize(t);
				// issueInfo and issueTypes are keyed by string, so the integer objKey is converted
				// once here.
				String objKey = String.valueOf(t.getObjKey());

				if (t.getToDoType() == 18) {
					// Type 18 to-dos with no issue info, or whose info has a wsaName, are skipped
					// entirely and never reach the response.
					if (!issueInfo.containsKey(objKey)) {
						continue;
					}
					Map info = (Map) issueInfo.get(objKey);
					if (info.get("wsaName") != null) {
						continue;
					}
					// With no projName either, projObjKey is replaced by the parsed rootObjKey; a
					// null or non-numeric value leaves the serialized key unchanged.
					if (info.get("wsaName") == null && info.get("projName") == null) {
						try {
							entry.put("projObjKey", Integer.parseInt((String) info.get("rootObjKey")));
						} catch (Exception e) {
							// ignore
						}
					}
					if (issueTypes.containsKey(objKey)) {
						// The type array holds key at 0, name at 1 and three app field lists at 2
						// to 4; a shorter array throws and aborts the whole list through the outer
						// catch.
						entry.put("typeName", ((String[]) issueTypes.get(objKey))[1]);
						entry.put("issueTypeKey", ((String[]) issueTypes.get(objKey))[0]);
						entry.put("appFieldList1", ((String[]) issueTypes.get(objKey))[2]);
						entry.put("appFieldList2", ((String[]) issueTypes.get(objKey))[3]);
						entry.put("appFieldList3", ((String[]) issueTypes.get(objKey))[4]);
					} else {
						entry.put("typeName", rb.getString("wm.label.mars_issue"));
					}
				} else if (t.getToDoType() == 1) {
					// Uses the project's own task label when one was loaded, else the bundle's
					// generic task label.
					String projKey = String.valueOf(t.getProjObjKey());
					if (taskLabels.containsKey(projKey)) {
						entry.put("typeName", taskLabels.get(projKey));
					} else {
						entry.put("typeName", rb.getString("wm.label.task"));
					}
				} else if (t.getToDoType() == 7) {
					entry.put("typeName", rb.getString("wm.label.project"));
				} else if (t.getToDoType() == 5) {
					entry.put("typeName", rb.getString("wm.label.document"));
				} else if (t.getToDoType() == 9) {
					entry.put("typeName", rb.getString("wm.label.baseline"));
				} else if (t.getToDoType() == 23) {
					entry.put("typeName", rb.getString("wm.label.mars_action"));
				} else if (t.getToDoType() == 26) {
					// Counter-sign to-dos are reported as their issue; for example objKey 500
					// mapped to issue 42 produces an entry whose objKey is 42, with issue 42's
					// type fields.
					if (!counterSignIssueObjKeys.containsKey(t.getObjKey())) {
						continue;
					}
					String issueObjKey = String.valueOf(counterSignIssueObjKeys.get(t.getObjKey()));
					Map info = (Map) counterSignIssueInfo.get(issueObjKey);
					if (info == null || info.get("wsaName") != null) {
						continue;
					}

					if (info.get("wsaName") == null && info.get("projName") == null) {
						try {
							entry.put("projObjKey", Integer.parseInt((String) info.get("rootObjKey")));
						} catch (Exception e) {
							// ignore
						}
					}
					entry.put("objKey", counterSignIssueObjKeys.get(t.getObjKey()));

					if (counterSignIssueTypes.containsKey(issueObjKey)) {
						entry.put("typeName", ((String[]) counterSignIssueTypes.get(issueObjKey))[1]);
						entry.put("issueTypeKey", ((String[]) counterSignIssueTypes.get(issueObjKey))[0]);
						entry.put("appFieldList1", ((String[]) counterSignIssueTypes.get(issueObjKey))[2]);
						entry.put("appFieldList2", ((String[]) counterSignIssueTypes.get(issueObjKey))[3]);
						entry.put("appFieldList3", ((String[]) counterSignIssueTypes.get(issueObjKey))[4]);
					} else {
						entry.put("typeName", rb.getString("wm.label.mars_issue"));
					}
				} else if (t.getToDoType() == 27) {
					entry.put("typeName", rb.getString("wm.label.doc_delivery.inbound"));
				} else if (t.getToDoType() == 28) {
					entry.put("typeName", rb.getString("wm.label.doc_delivery.outbound"));
				}

				// A to-do type matching no branch is still added, just without a typeName.
				response.put(entry);
			}
		} catch (Exception e) {
			logger.error("Fail to get todo list", e);
		}
		return response.toString();
	}

	@POST
	@Path("/todos/issues/{company_key:[0-9]+}/{user_key:[0-9]+}")
	public List<IssueBean> getProjectToDoIssues(@PathParam("company_key") int companyKey,
			@PathParam("user_key") int userKey, String body) {
		// The body must be a JSON array of integers; a malformed body throws here uncaught, while
		// an empty array returns an empty list without a service call.
		JSONArray request = new JSONArray(body);
		if (request.length() == 0) {
			return new ArrayList();
		}
		// Repeated keys in the body collapse into one entry of this set.
		Set issueObjKeys = new HashSet();
		for (int i = 0; i < request.length(); i++) {
			issueObjKeys.add(request.getInt(i));
		}
		final List<Issue> issues = marsIF.findIssuesByIssueObjKeys(companyKey, issueObjKeys);
		return (List<IssueBean>) issues.stream().map(issue -> issue.getIssueBean()).collect(Collectors.toList());
	}

	// Any exception from the lookups or from the handler itself is logged and replaced by
	// errorHandler's result, so callers never see an error status from here.
	public String handleWorkSheetAdditionalSignatureSelection(int companyKey, int workSheetObjKey, int issueObjKey,
			int userKey, AdditionalSignatureSelectionHandler handler,
			AdditionalSignatureSelectionErrorHandler errorHandler) {
		try {
			Company company = companyIF.findCompany(companyKey);
			User user = userIF.getUserByUserKey(company, userKey);
			WorkSheet workSheet = workSheetIF.getWorkSheet(company, workSheetObjKey);
			Issue issue = workSheetIssueIF.getWorkSheetIssue(issueObjKey);

			return handler.handle(company, workSheet, issue, user);

		} catch (Exception e) {
			logger.error("fail to load worksheet issue additional signature selection", e);
			return errorHandler.handle();
		}
	}

	@GET
	@Path("/worksheetapp/{company_key:[0-9]+}/additional_sig/selection")
	public String getWorkSheetAdditionalSignatureSelection(@PathParam("company_key") int companyKey,
			@QueryParam("user_key") int userKey, @QueryParam("worksheet_obj_key") int workSheetObjKey,
			@QueryParam("issue_obj_key") int issueObjKey, @QueryParam("exclude_todo_owners") String excludeToDoOwners) {
		// Only "Y" in any case excludes to-do owners; a missing or other value means false, and a
		// missing int query parameter arrives as 0.
		return handleWorkSheetAdditionalSignatureSelection(companyKey, workSheetObjKey, issueObjKey, userKey,
				(company, workSheet, issue, currentUser) -> marsIF.getIssueAdditionalSignatureTreeSelection(company,
						(WorkSheet) workSheet, issue, currentUser, "Y".equalsIgnoreCase(excludeToDoOwners)).toString(),
				() -> new JSONObject().toString());
	}

	@GET
	@Path("/worksheetapp/{company_key:[0-9]+}/additional_sig/app/selection")
	public String getWorkSheetAppAdditionalSignatureSelection(@PathParam("company_key") int companyKey,
			@QueryParam("user_key") int userKey, @QueryParam("worksheet_obj_key") int workSheetObjKey,
			@QueryParam("issue_obj_key") int issueObjKey, @QueryParam("exclude_todo_owners") String excludeToDoOwners) {
		// List variant: the worksheet is loaded but not passed on to the list selection call.
		return handleWorkSheetAdditionalSignatureSelection(companyKey, workSheetObjKey, issueObjKey, userKey,
				(company, workSheet, issue, currentUser) -> marsIF.getIssueAdditionalSignatureListSelection(company,
						issue, currentUser, "Y".equalsIgnoreCase(excludeToDoOwners)).toString(),
				() -> new JSONArray().toString());
	}

	public String handleProjectAdditionalSignatureSelection(int companyKey, int projObjKey, int issueObjKey,
			int userKey, AdditionalSignatureSelectionHandler handler,
			AdditionalSignatureSelectionErrorHandler errorHandler) {
		try {
			Company company = companyIF.findCompany(companyKey);
			User user = userIF.getUserByUserKey(company, userKey);
			// Project keys 99 and 98 are redirected to the company's doc center project instead of
			// being loaded directly.
			Project proj = (projObjKey != 99 && projObjKey != 98) ? projectIF.getProject(company, projObjKey)
					: projectIF.getProject(company, company.getDocCenterObjKey());
			Issue issue = marsIF.getIssue(issueObjKey);

			return handler.handle(company, proj, issue, user);

		} catch (Exception e) {
			logger.error("fail to load project issue additional signature selection", e);
			return errorHandler.handle();
		}
	}

	// A failure in either the getter or the counter-sign lookup yields "[]" rather than an error.
	public String handleIssueCounterSignObjects(int issueObjKey, GetIssue getter) {
		try {
			Issue issue = getter.get(issueObjKey);
			JSONArray added = marsIF.getIssueCounterSignObjects(issue);
			return added.toString();
		} catch (Exception e) {
			logger.error("fail to load counter sign object issue", e);
		}
		return new JSONArray().toString();
	}

	@GET
	@Path("/worksheetapp/additional_sig/added")
	public String getWorkSheetIssueCounterSignObjects(@QueryParam("issue_obj_key") int issueObjKey) {
		// Worksheet issues are loaded from the worksheet issue store.
		return handleIssueCounterSignObjects(issueObjKey, (key) -> {
			return workSheetIssueIF.getWorkSheetIssue(key);
		});
	}

	@GET
	@Path("/project/additional_sig/added")
	public String getProjectIssueCounterSignObjects(@QueryParam("issue_obj_key") int issueObjKey) {
		// Project issues are loaded through marsIF instead.
		return handleIssueCounterSignObjects(issueObjKey, (key) -> {
			return marsIF.getIssue(key);
		});
	}

	@GET
	@Path("/project/{company_key:[0-9]+}/additional_sig/selection")
	public String getProjectAdditionalSignatureSelection(@PathParam("company_key") int companyKey,
			@QueryParam("user_key") int userKey, @QueryParam("proj_obj_key") int projObjKey,
			@QueryParam("issue_obj_key") int issueObjKey, @QueryParam("exclude_todo_owners") String excludeToDoOwners) {
		// Tree variant: the project is passed through, and failures return "{}".
		return handleProjectAdditionalSignatureSelection(companyKey, projObjKey, issueObjKey, userKey,
				(company, project, issue, currentUser) -> marsIF.getIssueAdditionalSignatureTreeSelection(company,
						project, issue, currentUser, "Y".equalsIgnoreCase(excludeToDoOwners)).toString(),
				() -> new JSONObject().toString());
	}

	@GET
	@Path("/project/{company_key:[0-9]+}/additional_sig/app/selection")
	public String getProjectAppAdditionalSignatureSelection(@PathParam("company_key") int companyKey,
			@QueryParam("user_key") int userKey, @QueryParam("proj_obj_key") int projObjKey,
			@QueryParam("issue_obj_key") int issueObjKey, @QueryParam("exclude_todo_owners") String excludeToDoOwners) {
		// List variant: the project is loaded but unused by the call, and failures return "[]".
		return handleProjectAdditionalSignatureSelection(companyKey, projObjKey, issueObjKey, userKey,
				(company, project, issue, currentUser) -> marsIF.getIssueAdditionalSignatureListSelection(company,
						issue, currentUser, "Y".equalsIgnoreCase(excludeToDoOwners)).toString(),
				() -> new JSONArray().toString());
	}
}
