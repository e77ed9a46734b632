/*
 * Serves the issue-tracking REST API as one JAX-RS singleton: issue types, issue create, update,
 * search and history, actions, home-page to-do and workflow lists, issue type groups, field
 * permissions, saved filters, signatures, images, attachments and PDFs. Most endpoints turn path,
 * query or body keys into Company and User objects, call service interfaces such as marsIF and
 * taskFlowIF, and report success through an isOk or isOK JSON flag rather than an HTTP status.
 * Issue listings pass through setAuthInfoToIssueBean, then sortIssueBeansByUserSetting, which
 * picks biaSort or udaSort. Shared state is the constructor-built knownMimeTypes table and a
 * static per-user lock map guarding to-do data cached in the HTTP session.
 */
package com.fenmetia.tm.ws.rest;

import com.aspose.words.Document;
import com.fenmetia.framework.common.AccessViolationServerException;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.InvalidParameterServerException;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Action;
import com.fenmetia.tm.data.ActionBean;
import com.fenmetia.tm.data.Attachment;
import com.fenmetia.tm.data.CanRevokeProcess;
import com.fenmetia.tm.data.CommonAttributeDef;
import com.fenmetia.tm.data.CommonAttributeDefMini;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Doc;
import com.fenmetia.tm.data.DocDelivery;
import com.fenmetia.tm.data.Issue;
import com.fenmetia.tm.data.IssueBean;
import com.fenmetia.tm.data.IssueProcess;
import com.fenmetia.tm.data.IssueQuery;
import com.fenmetia.tm.data.IssueStateDef;
import com.fenmetia.tm.data.IssueType;
import com.fenmetia.tm.data.IssueTypeGroup;
import com.fenmetia.tm.data.MarsAttribute;
import com.fenmetia.tm.data.MarsBia;
import com.fenmetia.tm.data.MarsBiaDef;
import com.fenmetia.tm.data.MarsIssueAuthorizer;
import com.fenmetia.tm.data.MarsModLog;
import com.fenmetia.tm.data.MarsModule;
import com.fenmetia.tm.data.MarsUda;
import com.fenmetia.tm.data.MarsUdaDef;
import com.fenmetia.tm.data.OBSRoot;
import com.fenmetia.tm.data.ProcessBase;
import com.fenmetia.tm.data.ProcessCounterSign;
import com.fenmetia.tm.data.ProjIssueType;
import com.fenmetia.tm.data.ProjSubTeamBase;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.ProjectBase;
import com.fenmetia.tm.data.StateInstance;
import com.fenmetia.tm.data.TaskBase;
import com.fenmetia.tm.data.TaskflowLog;
import com.fenmetia.tm.data.ToDo;
import com.fenmetia.tm.data.UdaMultiLayerSelection;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.UserMiniBean;
import com.fenmetia.tm.data.UserProjRole;
import com.fenmetia.tm.data.WorkSheet;
import com.fenmetia.tm.data.WorkSheetBase;
import com.fenmetia.tm.data.WorkSheetIssueAuthorizer;
import com.fenmetia.tm.server.AsposeLibraryIF;
import com.fenmetia.tm.server.FileIF;
import com.fenmetia.tm.server.IssueFilterIF;
import com.fenmetia.tm.server.MarsIFImpl;
import com.fenmetia.tm.server.NotifierIF;
import com.fenmetia.tm.server.ObjIFImpl;
import com.fenmetia.tm.server.ProjectPath;
import com.fenmetia.tm.server.RSAServiceIF;
import com.fenmetia.tm.server.TaskFlowExternalIF;
import com.fenmetia.tm.server.file.FileSizeLimitException;
import com.fenmetia.tm.server.file.UploadedFile;
import com.fenmetia.tm.servlet.TMWMUtil;
import com.fenmetia.tm.servlet.asp.MarsWIF;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.collect.Lists;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import javax.annotation.security.PermitAll;
import javax.inject.Singleton;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.Consumes;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.HeaderParam;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.ResponseBuilder;
import javax.ws.rs.core.Response.Status;
import javax.ws.rs.core.StreamingOutput;

import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.glassfish.jersey.media.multipart.FormDataBodyPart;
import org.glassfish.jersey.media.multipart.FormDataContentDisposition;
import org.glassfish.jersey.media.multipart.FormDataParam;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataAccessException;
import org.webmacro.Broker;
import org.webmacro.servlet.WebContext;

/**
 * Mars REST Web Service API
 */
@Path("/")
@Produces(MediaType.APPLICATION_JSON)
@Singleton
public class MarsResource extends ResourceBase {
	private final static Logger LOGGER = LoggerFactory.getLogger(MarsResource.class);

	/**
	 * JAX-RS injects this even though the resource is a singleton, and it resolves to the request
	 * of the calling thread; getTodoList reads the HTTP session through it, and moveProjectIssues
	 * reaches it as this.request because a local JSONObject there takes the same name.
	 */
	@Context
	private HttpServletRequest request;
	@Autowired
	private RSAServiceIF rsaServiceIF;
	/**
	 * Yields the company's external processes keyed by process key; an issue whose process key
	 * appears there gets no revoke starter key and no state-update right in
	 * setAuthInfoToIssueBean.
	 */
	@Autowired
	private TaskFlowExternalIF taskFlowExternalIF;
	@Autowired
	private NotifierIF notifierIF;
	/**
	 * Backs the v2 project issue search and the per-user saved issue filters read and written by
	 * getIssueFilter and saveIssueFilter.
	 */
	@Autowired
	private IssueFilterIF issueFilterIF;
	/**
	 * Reads the multipart upload of the Excel import, applying the configured file size limit.
	 */
	@Autowired
	private FileIF fileIF;
	/**
	 * Renders an issue into an Aspose Words Document and saves it as a PDF file for the two PDF
	 * endpoints; each caller deletes that file after reading it.
	 */
	@Autowired
	private AsposeLibraryIF asposeLibraryIF;
	/**
	 * Resolves object types by key (the code here treats 1 as project, 2 topic, 3 task, 21 work
	 * sheet) and loads objects by key; updateGroupSortOrders also prunes its key set.
	 */
	@Autowired
	private ObjIFImpl objIF;

	/**
	 * Maps an upper-case file extension to its MIME type; filled once in the constructor and only
	 * read afterwards. Lookups must use upper case: getIssueImageUda upper-cases the extension,
	 * getIssueSignature iterates the keys, and the attachment download uses the stored file type
	 * as is, so a lower-case type falls back to application/octet-stream there.
	 */
	private HashMap<String, String> knownMimeTypes;

	/**
	 * Session attribute under which the to-do backup map is stored; removal on refresh and the
	 * later read must use this same name.
	 */
	private static final String GET_MY_PROCESS_TODO_SESSION_ATTR_NAME = "MarsResource.getMyProcessToDo_loadThroughVSession(..)";
	// one lock object per user key, guarding the cached to-do data in the session
	private static final Map<Integer, Object> MY_PROCESS_TODO_LOCKS = new ConcurrentHashMap<>();

	/**
	 * Builds the extension table for this instance; since the class is a singleton, one table
	 * serves all requests.
	 */
	public MarsResource() {
		// Double-brace initialisation: an anonymous HashMap subclass whose instance initializer
		// runs the puts below.
		knownMimeTypes = new HashMap<String, String>() {
			{
				put("PNG", "image/png");
				put("JPG", "image/jpeg");
				put("JPEG", "image/jpeg");
				put("GIF", "image/gif");
				put("TIF", "image/tiff");
				put("TIFF", "image/tiff");
				put("WEBP", "image/webp");
				put("SVG", "image/svg+xml");
				put("BMP", "image/bmp");
				// TXT reuses the JAX-RS constant for text/plain.
				put("TXT", MediaType.TEXT_PLAIN);
				put("PDF", "application/pdf");
				put("DOC", "application/msword");
				put("DOCX", "application/vnd.openxmlformats-officedocument.wordprocessingml.document");
				put("XLS", "application/vnd.ms-excel");
				put("XLSX", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
				put("PPT", "application/vnd.ms-powerpoint");
				put("PPTX", "application/vnd.openxmlformats-officedocument.presentationml.presentation");
				put("ZIP", "application/zip");
				put("WEBM", "video/webm");
				put("OGG", "video/ogg");
				put("3GP", "video/3gpp");
			}
		};
	}

	/**
	 * Turns null into the empty string so the comparators below can call compareTo without a
	 * NullPointerException; as a result a missing value and an empty one sort as equal.
	 */
	private static String getSafeString(String self) {
		if (self == null)
			self = "";
		return self;
	}

	/**
	 * Resolves name inside dir and refuses anything that leaves it. Both paths are made absolute
	 * and normalized before the prefix test, so dots collapse first: with dir /data/sig, ab.png
	 * gives /data/sig/ab.png, while ../ab.png normalizes to /data/ab.png, fails startsWith and
	 * raises IOException. An absolute name replaces the base on resolve and is refused the same
	 * way, and an empty name or a single dot resolves to the directory itself, which the equals
	 * test rejects.
	 */
	private static File resolveInDir(String dir, String name) throws IOException {
		java.nio.file.Path base = Paths.get(dir).toAbsolutePath().normalize();
		java.nio.file.Path target = base.resolve(name).normalize();
		if (!target.startsWith(base) || target.equals(base)) {
			throw new IOException("invalid file name: " + name);
		}
		return target.toFile();
	}

	/**
	 * Clamps a compare result to -1, 0 or 1; the comparators apply it after String.compareTo,
	 * Date.compareTo and key subtraction, so callers only ever see the sign.
	 */
	private static int compareResultNormalize(int i) {
		if (i > 0) {
			i = 1;
		} else if (i == 0) {
			i = 0;
		} else {
			i = -1;
		}
		return i;
	}

	/**
	 * Lists the processes bound to the issue type in the project as JSON objects with key, name,
	 * default flag and e-mail flag; a null or empty service result gives an empty array.
	 */
	private JSONArray getIssueProcesses(int projObjKey, int issueTypeKey) {
		JSONArray ret = new JSONArray();
		List processes = marsIF.getIssueProcesses(projObjKey, issueTypeKey);
		if (processes != null && processes.size() > 0) {
			Iterator<IssueProcess> it = processes.iterator();
			while (it.hasNext()) {
				IssueProcess t = it.next();
				JSONObject a = new JSONObject();
				a.put("processKey", t.getProcessKey());
				a.put("processName", t.getProcessName());
				a.put("defaultProcessFlag", t.getIsDefaultProcessFlag());
				a.put("sendEmailNotifyFlag", t.getSendEmailNotifyFlag());
				ret.put(a);
			}
		}
		return ret;
	}

	/**
	 * Lists the issue type's non-archived states with a numeric statusType: 2 for a finish state,
	 * 1 for a terminate state, 0 otherwise. Finish is tested first, so a state that reports both
	 * finish and terminate comes out as 2.
	 */
	private JSONArray getIssueStateDefs(int issueTypeKey) {
		JSONArray ret = new JSONArray();
		List stateDefs = marsIF.getIssueStates(issueTypeKey);
		Iterator<IssueStateDef> it = stateDefs.iterator();
		while (it.hasNext()) {
			IssueStateDef s = it.next();
			if (s.isArchived()) {
				continue;
			}

			JSONObject a = new JSONObject();
			int stateType = 0;
			if (s.isFinishState()) {
				stateType = 2;
			} else if (s.isTerminateState()) {
				stateType = 1;
			} else {
				stateType = 0;
			}

			a.put("statusKey", s.getStateKey());
			a.put("statusName", s.getStateName());
			a.put("statusType", stateType);
			a.put("description", s.getDescription());

			ret.put(a);
		}
		return ret;
	}

	/**
	 * Flattens an issue type into a map for Jackson. The state and process lists are stored as
	 * JSON text rather than nested arrays, so clients must parse those strings again; the process
	 * list is filled only when isIssueProcessingModeProcess is true, and projObjKey matters only
	 * for that list.
	 */
	protected Map<String, Object> toMap(IssueType obj, int projObjKey) {
		Map<String, Object> map = new HashMap<String, Object>();
		int issueTypeKey = obj.getIssueTypeKey();
		map.put("companyKey", obj.getCompanyKey());
		map.put("issueTypeKey", issueTypeKey);
		map.put("issueTypeName", obj.getIssueTypeName());
		map.put("isArchivedFlag", obj.getIsArchivedFlag());
		map.put("description", obj.getDescription());
		map.put("canBeDeletedFlag", obj.getCanBeDeletedFlag());
		map.put("processingMode", obj.getProcessingMode());
		map.put("actionProcessingMode", obj.getActionProcessingMode());
		map.put("defaultSecurityLevel", obj.getDefaultSecurityLevel());
		map.put("issue_state_def_list", getIssueStateDefs(issueTypeKey).toString());
		if (obj.isIssueProcessingModeProcess()) {
			map.put("issue_process_list", getIssueProcesses(projObjKey, issueTypeKey).toString());
		} else {
			map.put("issue_process_list", "[]");
		}
		map.put("sortField", obj.getSortField());
		map.put("sortOrder", obj.getSortOrder());
		map.put("appFieldList1", obj.getAppFieldList1());
		map.put("appFieldList2", obj.getAppFieldList2());
		map.put("appFieldList3", obj.getAppFieldList3());
		map.put("recordTimeSheet", obj.getRecordTimeSheet());
		return map;
	}

	/**
	 * 取得客戶端指定之企業自定義問題類型清單
	 *
	 * @param companyKey
	 *            (PathParam)Key of companies, must be greater than 0
	 * @param projObjKey
	 *            (PathParam)obj_key of project, 0 or less for all issue types
	 *            of the company
	 * @param userKey
	 *            (QueryParam)role key of user, default is 0.
	 * @param showArchived
	 *            (QueryParam)Y show archived and N show non-archived, default N
	 * @return JSON whose Data holds the list of issue types; if projObjKey is
	 *         bigger than 0, the issue types enabled in this project.
	 */
	@GET
	@Path("/IssueTypes/{company_key: [0-9]*}/{proj_obj_key: [0-9]*}")
	public final String getIssuetypes( //
			@PathParam("company_key") int companyKey, //
			@PathParam("proj_obj_key") int projObjKey, //
			@DefaultValue("0") @QueryParam("user_key") int userKey, //
			@DefaultValue("N") @QueryParam("show_archived") String showArchived, //
			@DefaultValue("N") @QueryParam("show_archived_app") String showArchivedApp) {

		// errMsg is set before each ValidationException so the catch block logs the same text the
		// check produced.
		String errMsg = "";
		String retData = "[]";
		List issueTypes = new ArrayList<>();

		try {
			Company company = companyIF.findCompany(companyKey);
			// A user key is optional; when given, the user must exist, belong to the path company
			// and have status A in any case, otherwise the request ends with 404.
			if (userKey > 0) {
				User user = userIF.getUserByUserKey(company, userKey);
				if (user == null) {
					errMsg = String.format("user_key(%d) is not valid!!", userKey);
					throw new ValidationException(errMsg);
				}

				String userStatus = user.getUserStatus();
				if (companyKey != user.getCompanyKey() || !"A".equalsIgnoreCase(userStatus)) {
					errMsg = String.format("user_key(%s, %d, %s) is not in this company(%d)!!", user.getUserID(),
							user.getCompanyKey(), userStatus, companyKey);
					throw new ValidationException(errMsg);
				}
			}
			// Zero or negative project keys select the company-wide list; show_archived Y in any
			// case switches to the variant that includes archived types.
			if (projObjKey == 0 || projObjKey < 0) {
				if (showArchived.equalsIgnoreCase("Y")) {
					issueTypes = marsIF.getIssueTypesContainArchived(companyKey);
				} else {
					issueTypes = marsIF.getIssueTypes(companyKey);
				}
			} else if (projObjKey > 0) {
				// A positive key must name a project of this company; the project's task-flow
				// setting is passed on so the service returns the matching project type list.
				Project project = projectIF.getProject(company, projObjKey);
				if (project == null) {
					errMsg = String.format("proj_obj_key(%d) is not in this company(%d)!!", projObjKey, companyKey);
					throw new ValidationException(errMsg);
				}

				boolean isTaskFlowEnabled = project.getProjBase().isTaskFlowEnabled();
				List projIssueTypes = marsIF.getProjIssueTypes(companyKey, projObjKey, isTaskFlowEnabled);
				for (Iterator<ProjIssueType> it = projIssueTypes.iterator(); it.hasNext();) {
					ProjIssueType type = it.next();
					// With show_archived_app N (the default) a project type is kept only when its
					// app-archive flag is N in any case, and a null flag drops it; for flags N, Y
					// and null only the first survives. Any other parameter value keeps every
					// project type.
					if (showArchivedApp.equalsIgnoreCase("N")) {
						String appShowFlag = type.getIsArchivedAppFlag();
						if (appShowFlag != null && appShowFlag.equalsIgnoreCase("N")) {
							IssueType it1 = marsIF.getIssueType(type.getIssueTypeKey());
							issueTypes.add(it1);
						} else {
							continue;
						}
					} else {
						IssueType it1 = marsIF.getIssueType(type.getIssueTypeKey());
						issueTypes.add(it1);
					}
				}
			}

			List maps = new ArrayList();
			// Second pass over both branches: when show_archived equals N exactly, types whose own
			// archived flag is set are dropped, so a project list can lose types that the app flag
			// let through.
			for (Iterator<IssueType> it = issueTypes.iterator(); it.hasNext();) {
				IssueType issueType = it.next();
				if (showArchived.equals("N") && issueType.isArchived()) {
					continue;
				}
				maps.add(toMap(issueType, projObjKey));
			}

			// Data receives the serialized array as a string, so the response nests JSON text
			// rather than an array.
			ObjectMapper oMap = new ObjectMapper();
			retData = oMap.writeValueAsString(maps);

		} catch (ValidationException ve) {
			LOGGER.warn(errMsg, ve);
			throw new WebApplicationException(ve, Response.Status.NOT_FOUND);
		} catch (JsonProcessingException je) {
			LOGGER.warn(je.getMessage(), je);
			throw new WebApplicationException(je, Response.Status.INTERNAL_SERVER_ERROR);
		} catch (ServerException se) {
			errMsg = String.format("find issues fail! company(%d) User(%d) projObjkey(%d) ", companyKey, userKey,
					projObjKey);
			LOGGER.warn(errMsg, se);
			throw new WebApplicationException(se, Response.Status.INTERNAL_SERVER_ERROR);
		}

		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("isOk", "Y");
			jsonObj.put("Data", retData);
		} catch (JSONException e) {
		}
		return jsonObj.toString();
	}

	/**
	 * 依客戶端所指定之issueTypeKey取得該問題類型
	 *
	 * @param companyKey
	 *            (PathParam)Key of companies, must be greater than 0
	 * @param issueTypeKey
	 *            (PathParam)Key of the issue type
	 * @param userKey
	 *            (QueryParam)role key of user, default is 0.
	 * @param projObjKey
	 *            (QueryParam) obj_key of project, used for the issue process
	 *            list, default is 0.
	 * @return JSON whose Data holds the map of the IssueType.
	 */
	@GET
	@Path("/IssueType/{company_key: [0-9]*}/{issue_type_key: [0-9]*}")
	public final String getIssuetype(//
			@PathParam("company_key") int companyKey, //
			@PathParam("issue_type_key") int issueTypeKey, //
			@DefaultValue("0") @QueryParam("user_key") int userKey, //
			@DefaultValue("0") @QueryParam("proj_obj_key") int projObjKey) {

		String errMsg = "";
		String retData = "[]";
		IssueType issueType = null;

		try {
			Company company = companyIF.findCompany(companyKey);
			// Same optional user check as getIssuetypes: unknown, foreign or non-active users give
			// 404.
			if (userKey > 0) {
				User user = userIF.getUserByUserKey(company, userKey);
				if (user == null) {
					errMsg = String.format("user_key(%d) is not valid!!", userKey);
					throw new ValidationException(errMsg);
				}

				String userStatus = user.getUserStatus();
				if (companyKey != user.getCompanyKey() || !"A".equalsIgnoreCase(userStatus)) {
					errMsg = String.format("user_key(%s, %d, %s) is not in this company(%d)!!", user.getUserID(),
							user.getCompanyKey(), userStatus, companyKey);
					throw new ValidationException(errMsg);
				}
			}

			// An unknown issue type key also ends in 404; proj_obj_key only affects the process
			// list built by toMap.
			issueType = marsIF.getIssueType(issueTypeKey);
			if (issueType == null) {
				errMsg = String.format("issue_type_key(%d) is not valid!!", issueTypeKey);
				throw new ValidationException(errMsg);
			}

			ObjectMapper oMap = new ObjectMapper();
			retData = oMap.writeValueAsString(toMap(issueType, projObjKey));

		} catch (ValidationException ve) {
			LOGGER.warn(errMsg, ve);
			throw new WebApplicationException(ve, Response.Status.NOT_FOUND);
		} catch (JsonProcessingException je) {
			LOGGER.warn(je.getMessage(), je);
			throw new WebApplicationException(je, Response.Status.INTERNAL_SERVER_ERROR);
		} catch (ServerException se) {
			errMsg = String.format("find issues fail! company(%d) User(%d) issueTypeKey(%d) ", companyKey, userKey,
					issueTypeKey);
			LOGGER.warn(errMsg, se);
			throw new WebApplicationException(se, Response.Status.INTERNAL_SERVER_ERROR);
		}

		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("isOk", "Y");
			jsonObj.put("Data", retData);
		} catch (JSONException e) {
		}
		return jsonObj.toString();
	}

	/**
	 * Fills a success response for a created or updated issue: reloads the issue by key, builds
	 * its permission-aware bean through setAuthInfoToIssueBean and converts it to a Map with
	 * Jackson so org.json can embed it under issueBean. addIssue and updateIssue call it with the
	 * first key the batch service returned.
	 */
	public void setOutputIssueBean(Company c, User u, Project project, ObjectMapper mapper, JSONObject res,
			int issueObjKey) throws ServerException {
		res.put("isOk", "Y");

		final Issue obj = marsIF.getIssue(issueObjKey);
		final OBSRoot obsRoot = resourceIF.getOBSTree(c.getCompanyKey(), u.getOrgType(), false);
		final Map externalProcess = taskFlowExternalIF.getExternalProcesses(c.getCompanyKey());
		final IssueBean issueBean = setAuthInfoToIssueBean(c, u, obsRoot, project, obj, externalProcess);
		final Map issueBeanMap = mapper.convertValue(issueBean, new TypeReference<Map<String, Object>>() {
		});

		res.put("issueObjKey", issueObjKey);
		res.put("issueBean", issueBeanMap);
	}

	/**
	 * 依客戶端所通過該問題類型指定之欄位內容設定和檔案建立一筆問題
	 *
	 * @param companyKey
	 *            (PathParam)Key of companies, must be greater than 0.
	 * @param jsonBody
	 *            (Body)Json encoded parameters, more details below: Map<String,
	 *            Object> Key(String) Type(Type) Description parentObjKey int
	 *            parentObjKey userKey int user_key formData Map<String, Object>
	 *            fieldName fieldValue selected_user_keys
	 * @return "isOk": if issue has been created successfully at backend side
	 *         else return "N"
	 */
	@POST
	@Path("/companies/{company_key: [0-9]*}/issue/add")
	@Consumes()
	@Produces(MediaType.APPLICATION_JSON)
	public final String addIssue(//
			@PathParam("company_key") int companyKey, //
			String jsonBody) {

		ObjectMapper oMapper = new ObjectMapper();
		String exceptionMessage;
		Company c = null;
		User u = null;

		try {
			// The body must carry parentObjKey, projObjKey and userKey as JSON integers; a missing
			// key makes the unboxing cast throw NullPointerException, which the outer catch turns
			// into isOk N with the exception text.
			Map<String, Object> map = oMapper.readValue(jsonBody, new TypeReference<Map<String, Object>>() {
			});
			int parentObjKey = (int) map.get("parentObjKey");
			final int projObjKey = (int) map.get("projObjKey");
			int userKey = (int) map.get("userKey");
			c = companyIF.findCompany(companyKey);
			u = userIF.getUserByUserKey(c, userKey);
			final CtuResourceBundle rb = u.getResourceBundle();

			ProjectPath pp = new ProjectPath(c, u, projObjKey);
			// parent object type: 3 task, 2 topic, 1 project
			int parentObjType;
			// The parent type sent to batchCreateMarsIssue follows what the path resolves: a task
			// gives 3, otherwise a topic gives 2, otherwise 1 for the project itself.
			if (pp.getTask() != null) {
				parentObjType = 3;
			} else if (pp.getTopic() != null) {
				parentObjType = 2;
			} else {
				parentObjType = 1;
			}

			// New issues use key 0, so every form field is stored under its name plus _0, for
			// example summary becomes summary_0; this is the batch layout that
			// separateBatchUpdateMarsIssueFormSetting splits into per-issue settings.
			int issueObjKey = 0;
			String batchAttrSuffix = String.format("_%s", issueObjKey);

			Map<String, Object> formDataMap = (Map<String, Object>) map.get("formData");

			int issueTypeKey;
			// The type key may arrive as issueTypeKey or issue_type_key; if neither holds an
			// integer the request fails with invalid issueTypeKey.
			try {
				issueTypeKey = (int) formDataMap.get("issueTypeKey");
			} catch (Exception e) {
				try {
					issueTypeKey = (int) formDataMap.get("issue_type_key");
				} catch (Exception ex) {
					throw new InvalidParameterServerException("invalid issueTypeKey");
				}
			}

			// Runs before the copy loop because it edits formDataMap itself, removing owner or
			// manager keys when those fields are not activated for the type; copying first would
			// keep the removed values.
			marsIF.removeOwnerKeyOrManagerKeyIfNotActivated(c, issueTypeKey, formDataMap, null);

			FormSetting formDataFs = new FormSetting();
			formDataFs.put("issueObjKey", Integer.toString(issueObjKey));

			for (Map.Entry<String, Object> entry : formDataMap.entrySet()) {
				// Each value is sent as its toString text; a null value throws
				// NullPointerException and fails the whole request.
				formDataFs.put(entry.getKey() + batchAttrSuffix, entry.getValue().toString());
			}

			// The client's selected_user_keys is also stored as selected_todo_owners, the name the
			// batch setting carries to-do owners under.
			if (formDataMap.get("selected_user_keys") != null) {
				formDataFs.put("selected_todo_owners" + batchAttrSuffix,
						formDataMap.get("selected_user_keys").toString());
			}

			if (formDataMap.get("signature_record_file") != null) {
				formDataFs.put("signature_record_file" + batchAttrSuffix,
						formDataMap.get("signature_record_file").toString());
			}

			Project dst = projectIF.getProject(c, projObjKey);
			Collection resultIssueObjKeyList;
			try {
				// true marks a create, the two false flags turn off inline mode and skipping
				// validation. Validation errors do not escape: they become isOk N with localized
				// messages under msg.
				List<FormSetting> allFsList = marsIF.separateBatchUpdateMarsIssueFormSetting(c, u,
						formDataFs, dst, true, false, false);
				resultIssueObjKeyList = marsIF.batchCreateMarsIssue(c, u, dst, allFsList, parentObjKey, parentObjType);
			} catch (ValidationException ve) {
				JSONObject jsonObj = new JSONObject();
				jsonObj.put("isOk", "N");
				JSONArray msgList = TMWMUtil.produceValidationExceptionMessages(rb, ve);
				jsonObj.put("msg", msgList);
				return jsonObj.toString();
			}

			JSONObject jsonObj = new JSONObject();
			// Only the first created key is reported even when the batch produced several; an
			// empty result answers isOk N.
			if (resultIssueObjKeyList.size() > 0) {
				setOutputIssueBean(c, u, dst, oMapper, jsonObj, (Integer) resultIssueObjKeyList.iterator().next());
			} else {
				jsonObj.put("isOk", "N");
			}
			return jsonObj.toString();

		} catch (JSONException | NullPointerException | DataAccessException | IOException
				| InvalidParameterServerException e) {
			exceptionMessage = e.toString();
		} catch (final ServerException se) {
			exceptionMessage = se.getMessage();
		}

		// Failure envelope: the user key is 0 when the user was never loaded, and the response is
		// handed with the exception text to taskFlowIF for further setup.
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("isOk", "N");
			jsonObj.put("exception", exceptionMessage);
			taskFlowIF.setupErrorMessageForExecutingProcessWithoutOwnerOrManager(c, u == null ? 0 : u.getUserKey(),
					exceptionMessage, jsonObj);
		} catch (JSONException e) {
		}
		return jsonObj.toString();
	}

	@PUT
	@Path("/companies/{company_key: [0-9]*}/issue/update")
	@Consumes()
	@Produces(MediaType.APPLICATION_JSON)
	public final String updateIssue(//
			@PathParam("company_key") int companyKey, //
			@QueryParam("inline") @DefaultValue("N") String inline, //
			@QueryParam("skip_validation") @DefaultValue("N") String skipValidation, //
			String jsonBody) {

		ObjectMapper oMapper = new ObjectMapper();
		String exceptionMessage;
		Company c = null;
		User u = null;

		try {
			Map<String, Object> map = oMapper.readValue(jsonBody, new TypeReference<Map<String, Object>>() {
			});
			int issueObjKey = (int) map.get("issueObjKey");
			int projObjKey = (int) map.get("projObjKey");
			int userKey = (int) map.get("userKey");
			// editFlag is passed under its plain name, not suffixed like the form fields.
			String editFlag = (String) map.get("editFlag");
			c = companyIF.findCompany(companyKey);
			u = userIF.getUserByUserKey(c, userKey);
			final CtuResourceBundle rb = u.getResourceBundle();
			// The suffix carries the real issue key, so for issue 1234 summary becomes
			// summary_1234.
			String batchAttrSuffix = String.format("_%s", issueObjKey);

			Map<String, Object> formDataMap = (Map<String, Object>) map.get("formData");
			FormSetting formDataFs = new FormSetting();
			formDataFs.put("issueObjKey", Integer.toString(issueObjKey));
			formDataFs.put("editFlag", editFlag);
			for (Map.Entry<String, Object> entry : formDataMap.entrySet()) {
				formDataFs.put(entry.getKey() + batchAttrSuffix, entry.getValue().toString());
			}
			// projObjKey 97, 98 and 99 are pseudo root keys, not projects
			Set<Integer> pseudoRootKeySet = Set.of(97, 98, 99);
			// dst stays null for keys 0 and below, for the pseudo roots, and when the lookup
			// throws; the update then runs with a null project.
			Project dst = null;
			try {
				if (projObjKey > 0 && !pseudoRootKeySet.contains(projObjKey)) {
					dst = projectIF.getProject(c, projObjKey);
				}
			} catch (Exception e) {
				// if projObjKey is not found, but maybe normal flow.
				// do nothing
			}
			Collection resultIssueObjKeyList;
			try {
				// false marks an update; inline and skip_validation take effect only for the exact
				// value Y.
				List<FormSetting> allFsList = marsIF.separateBatchUpdateMarsIssueFormSetting(c, u,
						formDataFs, dst, false, "Y".equals(inline), "Y".equals(skipValidation));
				// After splitting, each setting also stores the value read under
				// selected_todo_owners as selected_user_keys plus the suffix, for
				// batchUpdateMarsIssue to read.
				for (FormSetting fs : allFsList) {
					fs.put("selected_user_keys" + batchAttrSuffix, fs.getValue("selected_todo_owners"));
				}
				resultIssueObjKeyList = marsIF.batchUpdateMarsIssue(c, u, dst, allFsList, null, false);
			} catch (ValidationException ve) {
				JSONObject jsonObj = new JSONObject();
				jsonObj.put("isOk", "N");
				JSONArray msgList = TMWMUtil.produceValidationExceptionMessages(rb, ve);
				jsonObj.put("msg", msgList);
				return jsonObj.toString();
			}

			JSONObject jsonObj = new JSONObject();
			if (resultIssueObjKeyList.size() > 0) {
				setOutputIssueBean(c, u, dst, oMapper, jsonObj, (Integer) resultIssueObjKeyList.iterator().next());
			} else {
				jsonObj.put("isOk", "N");
			}
			return jsonObj.toString();
		} catch (ServerException se) {
			exceptionMessage = se.getMessage();
			LOGGER.error("fail to update issue", se);
		} catch (Exception e) {
			exceptionMessage = e.toString();
			LOGGER.error("fail to update issue", e);
		}

		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("isOk", "N");
			jsonObj.put("exception", exceptionMessage);
			taskFlowIF.setupErrorMessageForExecutingProcessWithoutOwnerOrManager(c, u == null ? 0 : u.getUserKey(),
					exceptionMessage, jsonObj);
		} catch (JSONException e) {
		}
		return jsonObj.toString();
	}

	/**
	 * Returns an issue's modification log for the user held in the sub-session under User, so the
	 * caller needs that session entry. The list ends with a synthetic creation entry unless the
	 * import check below finds a match.
	 */
	@GET
	@Path("/companies/{company_key: [0-9]*}/issues/{issue_obj_key: [0-9]*}/mod-logs")
	public final List<MarsModLog> getIssueModeLogs(//
			@PathParam("company_key") int companyKey, //
			@PathParam("issue_obj_key") int issueObjKey, //
			@Context HttpServletRequest request) {

		Company company = companyIF.findCompany(companyKey);
		this.computeLanguage(request, company);
		User user = (User) getSubSession(request, company).get("User");
		Issue issue = marsIF.getIssue(issueObjKey);

		// The import label is read in the session user's language; a log entry whose reason equals
		// it suppresses the synthetic entry, otherwise one built from the issue's creation time
		// and creator is appended at the end.
		String checkText = user.getResourceBundle().getString("menu.import");
		List<MarsModLog> ret = marsIF.getMarsModLogs(issueObjKey);

		boolean createFlag = true;
		for (MarsModLog mml : ret) {
			if (checkText.equals(mml.getReason())) {
				createFlag = false;
			}
		}

		if (createFlag) {
			MarsModLog mml = new MarsModLog();
			mml.setModifiedAt(issue.getCreatedAt());
			mml.setModifiedByName(issue.getCreatedByName());
			mml.setReason(user.getResourceBundle().getString("wm.label.object_created"));

			ret.add(mml);
		}

		return ret;
	}

	@GET
	@Path("/v2/issues/mod-logs")
	public final List<MarsModLog> getIssueModeLogsV2(//
			@QueryParam("user_key") int userKey, //
			@QueryParam("issue_obj_key") int issueObjKey) {
		// Resolves the company from the issue itself; the synthetic creation entry is added only
		// when there are no logs at all, and any failure yields an empty list instead of an error.
		try {
			Issue issue = marsIF.getIssue(issueObjKey);
			Company company = companyIF.findCompany(issue.getCompanyKey());
			User user = userIF.getUserByUserKey(company, userKey);
			final CtuResourceBundle rb = user.getResourceBundle();
			List<MarsModLog> logs = marsIF.getMarsModLogs(issueObjKey);
			if (logs.isEmpty()) {
				MarsModLog mml = new MarsModLog();
				mml.setModifiedAt(issue.getCreatedAt());
				mml.setModifiedByName(issue.getCreatedByName());
				mml.setReason(rb.getString("wm.label.object_created"));
				logs.add(mml);
			}
			return logs;
		} catch (Exception e) {
			LOGGER.error("fail to get mars modlog", e);
			return new ArrayList<>();
		}
	}

	/**
	 * 取得指定問題之動作
	 * 
	 * @param currentUserKey
	 *            (QueryParam) Key of current user
	 * @param companyKey
	 *            (PathParam) Key of companies
	 * @param issueObjKey
	 *            (QueryParam) Key of specified issue
	 */
	@GET
	@Path("/companies/{company_key: [0-9]*}/actions/search")
	public final List<ActionBean> findActions(//
			@PathParam("company_key") int companyKey, //
			@DefaultValue("0") @QueryParam("current_user_key") int currentUserKey,
			@DefaultValue("-1") @QueryParam("issue_obj_key") int issueObjKey) {

		// Collects action beans; the two modes below differ in whether the caller's rights filter
		// the issues first.
		List ret = new LinkedList();

		try {
			Company company = companyIF.findCompany(companyKey);
			// Without a user the company's actions come back unfiltered; a positive issue key
			// narrows them with a condition formatted from the integer, so 42 gives AND
			// (a.issue_obj_key = 42).
			if (currentUserKey == 0) {
				StringBuilder extraWhere = new StringBuilder();
				if (issueObjKey > 0) {
					extraWhere.append(String.format(" AND (a.issue_obj_key = %d) \n", issueObjKey));
				}
				List actions = marsIF.findActions(companyKey, extraWhere.toString());
				for (Iterator<Action> it = actions.iterator(); it.hasNext();) {
					Action a = it.next();
					ret.add(a.getActionBean());
				}
			} else if (currentUserKey > 0) {
				User user = userIF.getUserByUserKey(company, currentUserKey);
				// -1, the default, gathers all of the user's issues: project issues are filtered
				// by project rights, the rest by security, and the actions of each surviving issue
				// are flattened into one list.
				if (issueObjKey == -1) {
					List issueList = marsIF.getAllIssuesByUser(company, user, null, null, "-1");
					List projIssueList = new LinkedList();
					List crossProjectIssueList = new LinkedList();
					List allFilterIssueList = new LinkedList();

					for (Iterator<Issue> iter = issueList.iterator(); iter.hasNext();) {
						Issue issue = iter.next();
						if (issue.isProjIssue()) {
							projIssueList.add(issue);
						} else {
							crossProjectIssueList.add(issue);
						}
					}

					allFilterIssueList.addAll(marsIF.filterIssueByProject(company, user, projIssueList));
					allFilterIssueList.addAll(marsIF.filterIssueBySecurity(user, crossProjectIssueList));

					for (Iterator<Issue> iter = allFilterIssueList.iterator(); iter.hasNext();) {
						Issue allFilterIssue = iter.next();
						Collection actions = allFilterIssue.getActions();
						for (Iterator<Action> iter2 = actions.iterator(); iter2.hasNext();) {
							Action a = iter2.next();
							ret.add(a.getActionBean());
						}
					}
				} else if (issueObjKey > 0) {
					// A single issue is checked the same way; an unknown key throws 404 directly,
					// which the ServerException catch does not intercept. Any issue key other than
					// -1 or a positive one returns an empty list, as does a negative user key.
					Issue issue;
					issue = marsIF.getIssue(issueObjKey);
					if (issue == null) {
						LOGGER.warn(String.format("issueObjKey(%d) is not valid!!", issueObjKey));
						throw new WebApplicationException(Response.Status.NOT_FOUND);
					}

					List allFilterIssue = new ArrayList();
					if (issue.isProjIssue()) {
						allFilterIssue = marsIF.filterIssueByProject(company, user, Lists.newArrayList(issue));
					} else {
						allFilterIssue = marsIF.filterIssueBySecurity(user, Lists.newArrayList(issue));
					}

					for (Iterator<Issue> iter = allFilterIssue.iterator(); iter.hasNext();) {
						Collection actions = iter.next().getActions();
						for (Iterator<Action> iter2 = actions.iterator(); iter2.hasNext();) {
							Action a = iter2.next();
							ret.add(a.getActionBean());
						}
					}
				}
			}

		} catch (ServerException se) {
			String errorMessage = String.format("find actions fail! companyKey(%d) currentUserKey(%d) issueObjKey(%d)",
					companyKey, currentUserKey, issueObjKey);
			LOGGER.warn(errorMessage, se);
			throw new WebApplicationException(Response.Status.INTERNAL_SERVER_ERROR);
		}
		return ret;
	}

	/**
	 * 取得企業指定使用者所能搜尋到的所有問題清單
	 * 
	 * @param currentUserKey
	 *            (QueryParam) Key of current user, 0 for all issues of a company
	 *            (ignore security).
	 * @param companyKey
	 *            (PathParam) Key of companies.
	 * @param rootObjKey
	 *            (QueryParam)
	 * @param parentObjKey
	 *            (QueryParam)
	 * @param issueTypeKey
	 *            (QueryParam), -1 for all issue types
	 */
	@GET
	@Path("/companies/{company_key: [0-9]*}/issues/search")
	public final List<IssueBean> searchIssues(//
			@PathParam("company_key") int companyKey, //
			@DefaultValue("0") @QueryParam("current_user_key") int currentUserKey, //
			@DefaultValue("-1") @QueryParam("root_obj_key") int rootObjKey, //
			@DefaultValue("-1") @QueryParam("parent_obj_key") int parentObjKey, //
			@DefaultValue("-1") @QueryParam("issue_type_key") int issueTypeKey, //
			@DefaultValue("N") @QueryParam("show_archived") String showArchived, //
			@DefaultValue("-1") @QueryParam("stateKey") int stateKey, //
			@DefaultValue("N") @QueryParam("lightColor") String lightColor, //
			@DefaultValue("-1") @QueryParam("latest") int latest) {

		// Raw list of IssueBean; later replaced by the sorted list and possibly filtered at the
		// end.
		List ret = new LinkedList();
		Company company = null;
		long startTime = System.currentTimeMillis();
		LOGGER.info("==========start searchIssues==========");
		int userKey = currentUserKey;
		try {
			company = companyIF.findCompany(companyKey);
			final Map externalProcess = taskFlowExternalIF.getExternalProcesses(companyKey);
			// Settings handed to queryMarsIssue; the positive rootObjKey branch adds project
			// limits to this same object.
			FormSetting fs = new FormSetting();
			fs.put("no_worksheet_issue", "Y");
			fs.put("isShowArchived", showArchived);
			fs.put("latest", String.valueOf(latest));
			if (currentUserKey == 0) {
				// No user: a plain query by type, root and parent, with no permission data on the
				// beans.
				IssueQuery issueQuery = new IssueQuery(issueTypeKey, rootObjKey, parentObjKey, -1);
				List allIssueList = marsIF.findIssues(companyKey, issueQuery);
				for (Iterator<Issue> iter = allIssueList.iterator(); iter.hasNext();) {
					final Issue allIssue = iter.next();
					ret.add(allIssue.getIssueBean());
				}
			} else if (currentUserKey > 0) {
				// 此時使用rootObjKey, parentObjKey, issueTypeKey三個來搜索和過濾
				final User user = userIF.getUserByUserKey(company, currentUserKey);
				// Only this branch fills permission fields through setAuthInfoToIssueBean; project
				// stays null unless a branch below sets it, and that choice selects the
				// authorizer.
				if (user == null) {
					LOGGER.warn(String.format("currentUserKey(%d) is not valid!!", currentUserKey));
					throw new WebApplicationException(Response.Status.NOT_FOUND);
				}

				OBSRoot obsRoot = resourceIF.getOBSTree(company.getCompanyKey(), user.getOrgType(), false);
				Project project = null;
				if (rootObjKey == 0) {
					// 如果rootObjKey是0表示要撈出user和issue有關連且不屬於project的問題
					List allIssueListOfUser = marsIF.queryMarsIssue(company, user, fs);

					// UDA display values are computed for the whole list before project issues are
					// skipped.
					projectIF.computeProjUdaDisplay(company, issueTypeKey, allIssueListOfUser);

					for (Iterator<Issue> iter = allIssueListOfUser.iterator(); iter.hasNext();) {
						final Issue issue = iter.next();
						if (issue.isProjIssue())
							continue;
						ret.add(setAuthInfoToIssueBean(company, user, obsRoot, project, issue, externalProcess));
					}
				} else if (rootObjKey > 0) {
					List justProjIssueList = new LinkedList();
					fs.put("keyProjects", "" + rootObjKey);
					fs.put("isProjLimitSearch", "1");
					fs.put("issue_type_key", "" + issueTypeKey);
					// The project is loaded so WBS ordering and the authorizer can use it.
					project = projectIF.getProject(company, rootObjKey);

					// 1.拿到user與此project有關連的所有issue
					List resultProjectList = marsIF.queryMarsIssue(company, user, fs);
					// 2.在這裡filter parentObjKey
					// 如果parentObjKey是-1,那麼只有RootObjKey會起作用
					// 如果parentObjKey>0,那麼使用parentObjKey來過濾該project下面所有的issue
					if (parentObjKey > 0) {
						// The user's issues in the project are grouped by parent key; an unmatched
						// parent leaves the list empty, and a parentObjKey of 0 or below -1 also
						// leaves it empty.
						Map m2 = marsIF.getIssueMapByParentKey(resultProjectList);
						List childIssueList = (List) m2.get(parentObjKey);
						if (childIssueList != null) {
							justProjIssueList = sortIssuesByWbsLocation(childIssueList, user, project);
						}
					} else if (parentObjKey == -1) {
						justProjIssueList = sortIssuesByWbsLocation(resultProjectList, user, project);
					}

					projectIF.computeProjUdaDisplay(company, issueTypeKey, justProjIssueList);
					for (Iterator<Issue> iter = justProjIssueList.iterator(); iter.hasNext();) {
						Issue justProjIssue = iter.next();
						ret.add(setAuthInfoToIssueBean(company, user, obsRoot, project, justProjIssue, externalProcess));
					}
				} else if (rootObjKey == -1) {
					// 此時訪問的是所有和該使用者交互的MarsIssue
					List allIssueList = marsIF.queryMarsIssue(company, user, fs);
					// rootObjKey -1 covers every issue linked to the user, narrowed by
					// parentObjKey.
					if (parentObjKey == 0) {
						// 0表示游離於project和task之外的marsIssue,此時只需要拿到parentObjKey為0的marsIssue
						projectIF.computeProjUdaDisplay(company, issueTypeKey, allIssueList);
						for (Iterator<Issue> iter = allIssueList.iterator(); iter.hasNext();) {
							Issue individualIssue = iter.next();
							if (individualIssue.getParentObjKey() == parentObjKey) {
								ret.add(setAuthInfoToIssueBean(company, user, obsRoot, project, individualIssue,
										externalProcess));
							}
						}
					} else if (parentObjKey > 0) {
						// 此時需要找一下parentObjKey這個主體下面的所有MarsIssue
						// 先定位parentObjKey所屬的project (1 project, 2 topic, 3 task)
						int objType = objIF.getObjType(company.getCompanyKey(), parentObjKey);
						// The parent's type picks how the project is found: directly, or through
						// the topic's or task's root key. The issues returned are the user's
						// issues that pass filterIssueByProject, and this project is what each one
						// is authorized against.
						if (objType == 1) {
							project = (Project) objIF.getObject(company, parentObjKey);
						} else if (objType == 2) {
							com.fenmetia.tm.data.Topic topic = (com.fenmetia.tm.data.Topic) objIF.getObject(company, parentObjKey);
							project = projectIF.getProject(company, topic.getTopicBase().getRootObjKey());
						} else if (objType == 3) {
							com.fenmetia.tm.data.Task task = (com.fenmetia.tm.data.Task) objIF.getObject(company, parentObjKey);
							project = projectIF.getProject(company, task.getTaskBase().getRootObjKey());
						}
						List allPermissionalIssueList = marsIF.filterIssueByProject(company, user, allIssueList);
						projectIF.computeProjUdaDisplay(company, issueTypeKey, allPermissionalIssueList);
						for (Iterator<Issue> iter = allPermissionalIssueList.iterator(); iter.hasNext();) {
							Issue allPermissionalIssue = iter.next();
							ret.add(setAuthInfoToIssueBean(company, user, obsRoot, project, allPermissionalIssue,
									externalProcess));
						}
					} else if (parentObjKey == -1) {
						projectIF.computeProjUdaDisplay(company, issueTypeKey, allIssueList);
						for (Iterator<Issue> iter = allIssueList.iterator(); iter.hasNext();) {
							Issue allIssue = iter.next();
							ret.add(setAuthInfoToIssueBean(company, user, obsRoot, project, allIssue, externalProcess));
						}
					}
				}
			}
		} catch (ValidationException ve) {
			// Validation problems map to 404, service failures to 500; rootObjKey values below -1
			// fall through with an empty list.
			LOGGER.warn("Query issues occur validation exception!", ve);
			throw new WebApplicationException(Response.Status.NOT_FOUND);
		} catch (ServerException se) {
			String errorMessage = String.format(
					"Find issues fail with (companyKey, userKey, rootObjKey, parentObjKey) = (%d, %d, %d, %d)",
					companyKey, currentUserKey, rootObjKey, parentObjKey);
			LOGGER.warn(errorMessage, se);
			throw new WebApplicationException(Response.Status.INTERNAL_SERVER_ERROR);
		}
		// 依使用者設定排序問題列表
		User user = null;
		// The user is looked up again only to choose the language for sorting; with no user the
		// company bundle is used. Failures here and in sorting are printed and the list continues
		// unsorted.
		try {
			user = userIF.getUserByUserKey(company, userKey);
		} catch (ServerException e1) {
			e1.printStackTrace();
		}
		CtuResourceBundle RB = user != null ? user.getResourceBundle() : company.getResourceBundle();
		try {
			ret = sortIssueBeansByUserSetting(ret, issueTypeKey, company, RB);
		} catch (ServerException e) {
			e.printStackTrace();
		}
		// filter by state or light color
		List filterRet = new LinkedList();
		// stateKey takes precedence over lightColor: with stateKey 5 and lightColor R only state 5
		// is kept. A lightColor other than N is trimmed and compared with each bean's SPI colour;
		// with neither, the sorted list is returned as is.
		if (stateKey > 0) {
			Iterator<IssueBean> iter = ret.iterator();
			while (iter.hasNext()) {
				IssueBean issueBeanObj = iter.next();
				if (issueBeanObj.getIssueStateKey() == stateKey) {
					filterRet.add(issueBeanObj);
				}
			}
		} else if (!lightColor.trim().equals("N")) {
			Iterator<IssueBean> iter = ret.iterator();
			while (iter.hasNext()) {
				IssueBean issueBeanObj = iter.next();
				if (issueBeanObj.getSpiColor().equals(lightColor.trim())) {
					filterRet.add(issueBeanObj);
				}
			}
		} else {
			filterRet = ret;
		}
		// The logged time covers the whole search, including sorting and filtering.
		long endTime = System.currentTimeMillis();
		LOGGER.info("searchIssues used {} ms ", (endTime - startTime));
		LOGGER.info("==========end of searchIssues==========");
		return filterRet;
	}

	@GET
	@Path("/companies/{company_key: [0-9]*}/v2/issues/search")
	public final List<IssueBean> searchProjectIssuesV2(//
			@PathParam("company_key") int companyKey, //
			@QueryParam("user_key") int userKey, //
			@QueryParam("root_obj_key") int projObjKey, //
			@QueryParam("parent_obj_key") int wbsObjKey, //
			@QueryParam("issue_type_key") int issueTypeKey, //
			@DefaultValue("N") @QueryParam("show_archived") String showArchivedIssue, //
			@DefaultValue("Y") @QueryParam("app_filter") String tmAppFilter) {
		try {
			Company company = companyIF.findCompany(companyKey);
			User user = userIF.getUserByUserKey(company, userKey);
			List<Issue> issueList = issueFilterIF.queryProjectIssues(company, user, projObjKey, issueTypeKey, wbsObjKey,
					"Y".equals(showArchivedIssue), "Y".equals(tmAppFilter));

			// Plain beans first, kept as the answer if enriching them fails.
			List ret = (List) issueList.stream().map(Issue::getIssueBean).collect(Collectors.toList());

			try {
				List retWithAuthInfo = new ArrayList<>();
				OBSRoot obsRoot = resourceIF.getOBSTree(company.getCompanyKey(), user.getOrgType(), false);
				Map<Integer, ProcessBase> externalProcess = taskFlowExternalIF.getExternalProcesses(companyKey);
				for (final Issue issue : (List<Issue>) issueList) {
					int rootObjKey = issue.getRootObjKey();
					// root keys below 100 are not projects
					Project project = rootObjKey < 100 ? null
							: projectIF.getProject(company, rootObjKey);
					retWithAuthInfo
							.add(setAuthInfoToIssueBean(company, user, obsRoot, project, issue, externalProcess));
				}

				// The enriched list replaces the plain one only when every issue produced a bean;
				// any exception in the loop keeps the plain list.
				if (retWithAuthInfo.size() == issueList.size()) {
					ret = retWithAuthInfo;
				}
			} catch (Exception ex) {
				LOGGER.error("Unable to set auth info", ex);
			}

			// Sorted in the user's language; any failure of the whole request returns an empty
			// list rather than an error status.
			ret = sortIssueBeansByUserSetting(ret, issueTypeKey, company, user.getResourceBundle());
			return ret;
		} catch (Exception e) {
			LOGGER.error("fail to query project issue", e);
		}
		return new ArrayList<>();
	}

	/**
	 * Delegates to the static MarsWIF routine, passing this resource's marsIF and topicIF, to
	 * order issues by their position in the project's WBS.
	 */
	private List<Issue> sortIssuesByWbsLocation(List<Issue> allIssues, User user, Project project)
			throws ServerException {
		return MarsWIF.sortIssuesByWbsLocation(marsIF, topicIF, allIssues, user, project);
	}

	/**
	 * Builds the issue bean and fills in the fields that depend on the user's
	 * permissions and the issue's process state.
	 */
	private IssueBean setAuthInfoToIssueBean(Company company, User user, OBSRoot obsRoot, Project project, Issue issue,
			Map<Integer, ProcessBase> externalProcess) throws ServerException {
		List issueToDoOwners = new ArrayList<>();
		// Only process-mode issues (mode P) get workflow data: to-do owners are loaded while a
		// workflow state instance exists and the issue is not finished, and the last executed
		// process state is attached to the issue for the bean's previous-process fields.
		if ("P".equals(issue.getIssueTypeProcessingMode())) {
			if (issue.getWorkflowStateInstanceKey() > 0 && !issue.isFinishState()) {
				issueToDoOwners = taskFlowIF.getTodoOwnersByObjKey(company.getCompanyKey(), issue.getIssueObjKey(), 10);
			}
			issue.setPreviousProcessState(taskFlowIF.loadLatestExecutedProcessState(company, issue.getIssueObjKey(),
					issue.getProcessInstanceKey()));
		}

		// WorkSheet is a Project subtype, so a work sheet root selects the work-sheet authorizer;
		// a null project fails instanceof and falls to the generic one.
		MarsIssueAuthorizer authorizer = project instanceof WorkSheet
				? WorkSheetIssueAuthorizer.getInstance(issue, user, obsRoot, (WorkSheet) project, issueToDoOwners,
						marsIF, companyIF)
				: MarsIssueAuthorizer.getInstance(issue, user, obsRoot, project, issueToDoOwners, marsIF, companyIF);

		IssueBean issueBean = issue.getIssueBean();
		// Previous-process fields are set only when a previously executed state was found, and the
		// time is formatted for the user.
		if (issue.getPreviousProcessState() != null) {
			issueBean.setPrevProcessName(issue.getPreviousProcessState().getProcessName());
			issueBean.setPrevProcessState(issue.getPreviousProcessState().getStateDisplay());
			issueBean.setLastExecuteTime(issue.getPreviousProcessState().formatExecutedAt(user));
		}
		// Stored as the strings true and false, not as a boolean.
		issueBean.setCanCreateAction(authorizer.canCreateAction() ? "true" : "false");

		// A starter key is exposed only when a process instance runs, the process is not external
		// and the task-flow service says the object can be revoked.
		if (issue.getProcessInstanceKey() > 0 && !externalProcess.containsKey(issue.getProcessKey())) {
			Optional<CanRevokeProcess> canRevokeProcess = taskFlowIF.canObjectRevokeProcess(issue.getIssueObjKey());
			if (canRevokeProcess.isPresent() && canRevokeProcess.get().isCanRevoke()) {
				issueBean.setTaskflowStarterKey(canRevokeProcess.get().getProcessStarterKey());
			}
		}

		if ("P".equals(issue.getIssueTypeProcessingMode())) {
			// Done means finished or rejected. Execution is allowed when no instance exists yet
			// and the user may start one; when a state exists, the user may update it, the process
			// is internal and the issue is not done; when a done issue may be restarted; or
			// whenever the issue is counter-signed to the user. A rejected issue with only update
			// rights gets false.
			boolean isDone = issue.getIsWorkflowFinishedStateFlag().equals("Y")
					|| issue.getIsWorkflowRejectedStateFlag().equals("Y");
			issueBean.setAbleToExecuteWorkflow(
					(issue.getWorkflowStateInstanceKey() == 0 && authorizer.canStartWorkflowProcess())
							|| (issue.getWorkflowStateKey() > 0 && authorizer.canUpdateWorkflowState()
									&& !externalProcess.containsKey(issue.getProcessKey()) && !isDone)
							|| (isDone && authorizer.canStartWorkflowProcess())
							|| authorizer.isCanViewByCounterSignToUser(user));
			boolean isCounterSignToUser = authorizer.isCanViewByCounterSignToUser(user);
			issueBean.setIsCounterSignToUser(isCounterSignToUser);
		}
		return issueBean;
	}

	/**
	 * 依使用者設定之欄位與順序排序問題
	 */
	@SuppressWarnings("unchecked")
	private List<IssueBean> sortIssueBeansByUserSetting(List<IssueBean> issueBeanList, int issueTypeKey,
			Company company, CtuResourceBundle RB) throws ServerException {
		// The issue type stores its sort as a pair: index 0 is a comma list whose first element is
		// bia or uda and whose third is the attribute's reference number; index 1 reverses the
		// result when it is desc.
		String[] sortPropertyArray = marsIF.getSortFieldAndSortOrder(issueTypeKey);
		String sortField = sortPropertyArray[0];
		String sortOrder = sortPropertyArray[1];
		MarsModule miex = marsIF.getMarsModule(company);
		// The type's attributes in stored order are reduced to mini beans; only the uda entries
		// are consulted later, by udaSort, to find the field type of the chosen reference number.
		List issueTypeList = miex.getMarsAttributeByIssueTypeKey(issueTypeKey).getAllAttributeOrder();
		List<CommonAttributeDefMini> originalMarsAttributeList = new ArrayList<CommonAttributeDefMini>();
		for (Iterator<CommonAttributeDef> issueTypeListIterator = issueTypeList.iterator(); issueTypeListIterator
				.hasNext();) {
			CommonAttributeDef cadUnit = (CommonAttributeDef) issueTypeListIterator.next();
			int category = cadUnit.getCategory();
			// category 1: bia, category 3: uda
			if (category == 1) {
				MarsAttribute ma = miex.getMarsAttributeByIssueTypeKey(issueTypeKey);
				MarsBia biaObj = ma.getMarsBia();
				biaObj.setResourceBundle(RB);
				// The BIA name is resolved in RB's language because the bundle is set on the
				// MarsBia just before.
				String biaName = biaObj.getBiaName(issueTypeKey, cadUnit.getRefNo());
				MarsBiaDef mbd = (MarsBiaDef) cadUnit;
				int biaType = mbd.getBiaType();
				CommonAttributeDefMini miniBean = new CommonAttributeDefMini();
				miniBean.setCategoryType("bia");
				miniBean.setFieldName(biaName);
				miniBean.setFieldType(biaType);
				miniBean.setSeqNo(cadUnit.getSeqNo());
				miniBean.setRefNo(cadUnit.getRefNo());
				miniBean.setUdaSet(cadUnit.getUdaSet());
				originalMarsAttributeList.add(miniBean);
			} else if (category == 3) {
				MarsUdaDef mbd = (MarsUdaDef) cadUnit;
				String udaName = mbd.getUdaName();
				int udaType = mbd.getUdaType();
				CommonAttributeDefMini miniBean = new CommonAttributeDefMini();
				miniBean.setCategoryType("uda");
				miniBean.setFieldName(udaName);
				miniBean.setFieldType(udaType);
				miniBean.setSeqNo(cadUnit.getSeqNo());
				miniBean.setRefNo(cadUnit.getRefNo());
				miniBean.setUdaSet(cadUnit.getUdaSet());
				originalMarsAttributeList.add(miniBean);
			}
		}

		// Any category other than bia or uda keeps the incoming order, and desc reverses whatever
		// order resulted, so an unsorted list is simply reversed.
		String[] sortFieldDetail = sortField.split(",");
		if (sortFieldDetail[0].equals("bia")) {
			issueBeanList = biaSort(sortFieldDetail, issueBeanList);
		} else if (sortFieldDetail[0].equals("uda")) {
			issueBeanList = udaSort(sortFieldDetail, originalMarsAttributeList, issueBeanList);
		}

		if (sortOrder.equals("desc")) {
			Collections.reverse(issueBeanList);
		}
		return issueBeanList;
	}

	private List<IssueBean> udaSort(String[] sortFieldDetail, List<CommonAttributeDefMini> originalMarsAttributeList,
			List<IssueBean> issueBeanList) {
		// sort by uda
		final int inputRefNo = Integer.parseInt(sortFieldDetail[2]);
		// Finds the uda attribute whose reference number matches index 2 of the sort field; when
		// none matches the list is returned unchanged.
		Iterator CADit = originalMarsAttributeList.iterator();
		CommonAttributeDefMini targetUdaObject = null;
		while (CADit.hasNext()) {
			CommonAttributeDefMini unit = (CommonAttributeDefMini) CADit.next();
			if (unit.getCategoryType().equals("uda")) {
				if (unit.getRefNo() == inputRefNo) {
					targetUdaObject = unit;
					break;
				}
			}
		}
		if (targetUdaObject == null) {
			return issueBeanList;
		}
		// just support uda types 2, 6, 1, 11, 8, 3; other types will
		// not have sort function
		if (targetUdaObject.getFieldType() == 2
				|| targetUdaObject.getFieldType() == 6) {
			// text
			Collections.sort(issueBeanList, new Comparator<IssueBean>() {
				// Types 2 and 6 sort as text with String.compareTo, case-sensitive and by
				// character code; values 10, empty and 9 order as empty, 10, 9.
				public int compare(IssueBean self, IssueBean other) {
					String checkedUda = self.getUda(inputRefNo);
					String compareUda = other.getUda(inputRefNo);
					checkedUda = getSafeString(checkedUda);
					compareUda = getSafeString(compareUda);
					int rs = checkedUda.compareTo(compareUda);
					rs = compareResultNormalize(rs);
					return rs;
				}
			});
		} else if (targetUdaObject.getFieldType() == 1) {
			// integer
			Collections.sort(issueBeanList, new Comparator<IssueBean>() {
				// Type 1 parses integers; empty or non-numeric values become Integer.MIN_VALUE so
				// they come first in ascending order. Values 10, empty and 9 order as empty, 9,
				// 10.
				public int compare(IssueBean self, IssueBean other) {
					String checkedUda = self.getUda(inputRefNo);
					String compareUda = other.getUda(inputRefNo);
					checkedUda = getSafeString(checkedUda);
					compareUda = getSafeString(compareUda);
					int a = 0;
					int b = 0;
					try {
						a = Integer.parseInt(checkedUda);
					} catch (NumberFormatException e) {
						a = Integer.MIN_VALUE;
					}

					try {
						b = Integer.parseInt(compareUda);
					} catch (NumberFormatException e) {
						b = Integer.MIN_VALUE;
					}

					return Integer.compare(a, b);
				}
			});
		} else if (targetUdaObject.getFieldType() == 11) {
			// long
			Collections.sort(issueBeanList, new Comparator<IssueBean>() {
				// Type 11 works like type 1 with longs, and Long.MIN_VALUE for unparseable values.
				public int compare(IssueBean self, IssueBean other) {
					String checkedUda = self.getUda(inputRefNo);
					String compareUda = other.getUda(inputRefNo);
					checkedUda = getSafeString(checkedUda);
					compareUda = getSafeString(compareUda);

					long a = 0;
					long b = 0;
					try {
						a = Long.parseLong(checkedUda);
					} catch (NumberFormatException e) {
						a = Long.MIN_VALUE;
					}

					try {
						b = Long.parseLong(compareUda);
					} catch (NumberFormatException e) {
						b = Long.MIN_VALUE;
					}

					return Long.compare(a, b);
				}

			});
		} else if (targetUdaObject.getFieldType() == 8) {
			// floating point
			Collections.sort(issueBeanList, new Comparator<IssueBean>() {
				// Type 8 parses doubles; unparseable values become the most negative finite double
				// so they lead ascending order, e.g. 2.5, x and -1 order as x, -1, 2.5.
				public int compare(IssueBean self, IssueBean other) {
					String checkedUda = self.getUda(inputRefNo);
					String compareUda = other.getUda(inputRefNo);
					checkedUda = getSafeString(checkedUda);
					compareUda = getSafeString(compareUda);
					double a = 0;
					double b = 0;
					try {
						a = Double.parseDouble(checkedUda);
					} catch (NumberFormatException e) {
						a = -Double.MAX_VALUE;
					}

					try {
						b = Double.parseDouble(compareUda);
					} catch (NumberFormatException e) {
						b = -Double.MAX_VALUE;
					}

					return Double.compare(a, b);
				}
			});
		} else if (targetUdaObject.getFieldType() == 3) {
			// date
			final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
			// Type 3 parses yyyyMMdd text; failures fall back to the epoch so they sort first.
			// parse(String) reads from the start and does not need to consume trailing text. The
			// formatter is created per call and used only inside this sort.
			final Date defaultDate = new Date(0);
			Collections.sort(issueBeanList, new Comparator<IssueBean>() {
				public int compare(IssueBean self, IssueBean other) {

					String checkedUda = self.getUda(inputRefNo);
					String compareUda = other.getUda(inputRefNo);
					checkedUda = getSafeString(checkedUda);
					compareUda = getSafeString(compareUda);

					Date a = null;
					Date b = null;

					try {
						a = dateFormat.parse(checkedUda);
					} catch (ParseException e1) {
						a = defaultDate;
					}

					try {
						b = dateFormat.parse(compareUda);
					} catch (ParseException e1) {
						b = defaultDate;
					}

					return compareResultNormalize(a.compareTo(b));
				}
			});
		}
		// Any other uda type leaves the list in its incoming order.
		return issueBeanList;
	}

	private List<IssueBean> biaSort(String[] sortFieldDetail, List<IssueBean> issueBeanList) {
		// sort by marsIssueObjKey
		if (sortFieldDetail[2].equals("6027")) {
			// 6027 orders by issue key, using the clamped sign of their difference.
			Collections.sort(issueBeanList, new Comparator<IssueBean>() {
				public int compare(IssueBean self, IssueBean other) {

					int a = self.getIssueObjKey();
					int b = other.getIssueObjKey();

					int rs = a - b;

					rs = compareResultNormalize(rs);
					return rs;
				}

			});
		}
		// sort by marsIssueSummary
		else if (sortFieldDetail[2].equals("6000")) {
			// 6000 orders by summary text, with a null summary treated as empty.
			Collections.sort(issueBeanList, new Comparator<IssueBean>() {
				public int compare(IssueBean self, IssueBean other) {
					String checkedUda = self.getSummary();
					String compareUda = other.getSummary();
					checkedUda = getSafeString(checkedUda);
					compareUda = getSafeString(compareUda);
					int rs = checkedUda.compareTo(compareUda);
					rs = compareResultNormalize(rs);
					return rs;
				}

			});
		}
		// created_at sort by bia 6006
		else if (sortFieldDetail[2].equals("6006")) {
			// The created-at text is parsed as date, the Taiwan locale's AM/PM marker and a
			// 12-hour time; text in any other form falls back to the epoch and sorts first.
			final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd aa hh:mm", Locale.TAIWAN);
			final Date defaultDate = new Date(0);
			Collections.sort(issueBeanList, new Comparator<IssueBean>() {
				public int compare(IssueBean self, IssueBean other) {

					String checkedUda = self.getCreatedAt();
					String compareUda = other.getCreatedAt();
					checkedUda = getSafeString(checkedUda);
					compareUda = getSafeString(compareUda);

					Date a = null;
					Date b = null;

					try {
						a = dateFormat.parse(checkedUda);
					} catch (ParseException e1) {
						a = defaultDate;
					}

					try {
						b = dateFormat.parse(compareUda);
					} catch (ParseException e) {
						b = defaultDate;
					}

					return compareResultNormalize(a.compareTo(b));
				}
			});
		}
		// plan_start sort by bia 6010
		else if (sortFieldDetail[2].equals("6010")) {
			// Same pattern and fallback as the created-at case, applied to the planned start text.
			final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd aa hh:mm", Locale.TAIWAN);
			final Date defaultDate = new Date(0);
			Collections.sort(issueBeanList, new Comparator<IssueBean>() {
				public int compare(IssueBean self, IssueBean other) {

					String checkedUda = self.getPlanStart();
					String compareUda = other.getPlanStart();
					checkedUda = getSafeString(checkedUda);
					compareUda = getSafeString(compareUda);

					Date a = null;
					Date b = null;

					try {
						a = dateFormat.parse(checkedUda);
					} catch (ParseException e1) {
						a = defaultDate;
					}

					try {
						b = dateFormat.parse(compareUda);
					} catch (ParseException e) {
						b = defaultDate;
					}

					return compareResultNormalize(a.compareTo(b));
				}
			});
		}
		// plan_finish sort by bia 6011
		else if (sortFieldDetail[2].equals("6011")) {
			// Same pattern and fallback applied to the planned finish text.
			final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd aa hh:mm", Locale.TAIWAN);
			final Date defaultDate = new Date(0);
			Collections.sort(issueBeanList, new Comparator<IssueBean>() {
				public int compare(IssueBean self, IssueBean other) {

					String checkedUda = self.getPlanFinish();
					String compareUda = other.getPlanFinish();
					checkedUda = getSafeString(checkedUda);
					compareUda = getSafeString(compareUda);

					Date a = null;
					Date b = null;

					try {
						a = dateFormat.parse(checkedUda);
					} catch (ParseException e1) {
						a = defaultDate;
					}

					try {
						b = dateFormat.parse(compareUda);
					} catch (ParseException e) {
						b = defaultDate;
					}

					return compareResultNormalize(a.compareTo(b));
				}

			});
		}
		// lastModifiedAt sort by bia 6031
		else if (sortFieldDetail[2].equals("6031")) {
			// Last-modified text is parsed as a date only; any time after it is left unread by
			// parse.
			final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.TAIWAN);
			final Date defaultDate = new Date(0);
			Collections.sort(issueBeanList, new Comparator<IssueBean>() {
				public int compare(IssueBean self, IssueBean other) {

					String checkedUda = self.getLastModifiedAt();
					String compareUda = other.getLastModifiedAt();
					checkedUda = getSafeString(checkedUda);
					compareUda = getSafeString(compareUda);

					Date a = null;
					Date b = null;

					try {
						a = dateFormat.parse(checkedUda);
					} catch (ParseException e1) {
						a = defaultDate;
					}

					try {
						b = dateFormat.parse(compareUda);
					} catch (ParseException e) {
						b = defaultDate;
					}

					return compareResultNormalize(a.compareTo(b));
				}
			});
		}

		// Other reference numbers keep the incoming order.
		return issueBeanList;
	}

	@POST
	@Path("/v1/multiLayerSelection/{company_key: [0-9]*}/{issue_type_key: [0-9]*}/")
	public final String getMarsUdaMultiLayerSelection(//
			@PathParam("company_key") int companyKey, //
			@PathParam("issue_type_key") int issueTypeKey, //
			@DefaultValue("-1") @QueryParam("uda_ref_no") int udaRefNo) {
		String multiLayerSelection;
		String udaData;
		try {
			Company company = companyIF.findCompany(companyKey);
			MarsModule miex = marsIF.getMarsModule(company);
			MarsUda marsUda = miex.getMarsUda();
			List udasList = marsUda.getAllUdaOrder(issueTypeKey);
			// The reduce keeps the last UDA whose reference number matches; with the default -1 or
			// no match uda is null. Then the answer lists every UDA of the type and carries a
			// fresh selection tree around a newly generated key; otherwise it carries the UDA and
			// its stored tree from attribute 4.
			MarsUdaDef uda = (MarsUdaDef) udasList.stream().filter(x -> ((MarsUdaDef) x).getUdaRefNo() == udaRefNo)
					.reduce(null, (a, b) -> b);
			ObjectMapper oMap = new ObjectMapper();
			udaData = uda == null ? oMap.writeValueAsString(udasList) : oMap.writeValueAsString(uda);
			multiLayerSelection = uda == null ? new UdaMultiLayerSelection(marsIF.genMultiLayerKey()).toString()
					: uda.getUdaAttr4();

		} catch (JsonProcessingException je) {
			String errMsg = je.getLocalizedMessage();
			LOGGER.error(errMsg, je);
			throw new WebApplicationException(je, Response.Status.INTERNAL_SERVER_ERROR);
		} catch (ServerException se) {
			String errMsg = String.format("find Issue uda_def fail: company(%d) uda_set(%d)", companyKey,
					1);
			LOGGER.error(errMsg, se);
			throw new WebApplicationException(se, Response.Status.INTERNAL_SERVER_ERROR);
		}

		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("isOk", "Y");
			jsonObj.put("issueTypeKey", issueTypeKey);
			jsonObj.put("udaRefNo", udaRefNo);
			// The tree is parsed from its text; if that is not valid JSON the exception is
			// swallowed and the response still says isOk Y but lacks multiLayerSelection and
			// MarsUdaDef.
			jsonObj.put("multiLayerSelection", new JSONObject(multiLayerSelection));
			jsonObj.put("MarsUdaDef", udaData);
		} catch (JSONException e) {
		}
		return jsonObj.toString();
	}

	@GET
	@Path("/v1/tableUda/{company_key: [0-9]*}/{issue_type_key: [0-9]*}/")
	public final String getTableUda(//
			@PathParam("company_key") int companyKey, //
			@PathParam("issue_type_key") int issueTypeKey, //
			@DefaultValue("-1") @QueryParam("uda_ref_no") int udaRefNo) {
		JSONObject jsonObj = new JSONObject();
		jsonObj.put("isOk", "N");
		try {
			Company company = companyIF.findCompany(companyKey);
			MarsModule miex = marsIF.getMarsModule(company);
			MarsUda marsUda = miex.getMarsUda();
			List udasList = marsUda.getAllUdaOrder(issueTypeKey);
			// Same last-match lookup; no match gives an empty tableUda array, otherwise the UDA
			// setting text is parsed and its tableUda array returned, and a malformed setting or
			// missing key ends in 500.
			MarsUdaDef uda = (MarsUdaDef) udasList.stream().filter(x -> ((MarsUdaDef) x).getUdaRefNo() == udaRefNo)
					.reduce(null, (a, b) -> b);
			JSONArray result;
			if (uda == null) {
				result = new JSONArray("[]");
			} else {
				JSONObject jsonObject = new JSONObject(uda.getUdaSetting());
				result = jsonObject.getJSONArray("tableUda");
			}
			jsonObj.put("isOk", "Y");
			jsonObj.put("tableUda", result);
		} catch (JSONException e) {
			LOGGER.error("parse json error in getTableUda", e);
			throw new WebApplicationException(e, Response.Status.INTERNAL_SERVER_ERROR);
		} catch (ServerException se) {
			LOGGER.error("getMarsModule error in getTableUda", se);
			throw new WebApplicationException(se, Response.Status.INTERNAL_SERVER_ERROR);
		}
		return jsonObj.toString();
	}

	/**
	 * Feeds one uploaded Excel file, with three column and field selections and a start number
	 * sent as multipart fields, to marsIF's import for the project's issues of the given type.
	 */
	@POST
	@Path("/project/{company_key: [0-9]*}/{user_key: [0-9]*}/{proj_obj_key: [0-9]*}")
	public String importIssueAttachmentCategoryFromXls(//
			@Context HttpServletRequest request, //
			@PathParam("company_key") int companyKey, //
			@PathParam("user_key") int userKey, //
			@PathParam("proj_obj_key") int projectObjKey, //
			@QueryParam("issue_type_key") int issueTypeKey, //
			@FormDataParam("fileName") String originalFileName, //
			@FormDataParam("issueCol1") String col1Data, //
			@FormDataParam("issueCol2") String col2Data, //
			@FormDataParam("issueCol3") String col3Data, //
			@FormDataParam("issueField1") String field1Data, //
			@FormDataParam("issueField2") String field2Data, //
			@FormDataParam("issueField3") String field3Data, //
			@FormDataParam("startNumber") String startNumber, //
			@FormDataParam("file") InputStream fileInputStream, //
			@FormDataParam("file") FormDataBodyPart fileContent, //
			@FormDataParam("file") FormDataContentDisposition fileMetaData) throws ValidationException {

		// Every failure leaves isOK N, and the answer never carries an error message.
		JSONObject response = new JSONObject();
		response.put("isOK", "N");

		Company company = null;
		User user = null;
		// The user must be able to work in the target project; a failed lookup or missing right
		// returns N before the upload is read.
		try {
			company = companyIF.findCompany(companyKey);
			user = userIF.getUserByUserKey(company, userKey);
			ProjectPath pp = new ProjectPath(company, user, projectObjKey);
			if (!pp.canWork()) {
				throw new AccessViolationServerException(
						"user " + userKey + " cannot import data to update attachment " + projectObjKey);
			}
		} catch (Exception e) {
			LOGGER.error("Illegal user", e);
			return response.toString();
		}

		UploadedFile uploadedFile = null;
		try {
			startNumber = startNumber.trim();
			// One ValidationException is reused for every failure below; it is only logged, so the
			// message keys added to it do not reach the client.
			ValidationException ve = new ValidationException();
			// Step 1:check that startNumber is an integer
			try {
				// startNumber must be an integer after trimming; the import receives the trimmed
				// text, not the parsed number.
				Integer.parseInt(startNumber);
			} catch (NumberFormatException e) {
				ve.addMessage("msg.validation.not_legal_org_excel_file");
				throw ve;
			}

			// Step 2:get uploaded file
			Map<String, UploadedFile> uploadedFileMap;
			try {
				uploadedFileMap = fileIF.getUploadedFileWithFileSizeLimit(companyKey, request, fileInputStream,
						fileContent, fileMetaData);
			} catch (ServerException se) {
				LOGGER.error("There's something wrong with the uploaded file", se);
				throw ve;
			} catch (FileSizeLimitException fsle) {
				LOGGER.error("The size of the uploaded file is too big", fsle);
				throw ve;
			}

			// Step 3:check if the uploaded file exists and it's the right
			// type(xls or xlsx)
			if (uploadedFileMap.size() != 1) {
				// Exactly one uploaded file is accepted, and its name must end with .xls or .xlsx
				// in lower case.
				ve.addMessage("msg.validation.not_legal_org_excel_file");
				throw ve;
			}

			String uploadedFileName = new ArrayList<String>(uploadedFileMap.keySet()).get(0);
			uploadedFile = uploadedFileMap.get(uploadedFileName);
			if (!uploadedFileName.endsWith(".xls") && !uploadedFileName.endsWith(".xlsx")) {
				ve.addMessage("msg.validation.not_legal_org_excel_file");
				throw ve;
			}

			FormSetting fs = new FormSetting<>();
			fs.put("fileName", originalFileName);
			fs.put("issueCol1", col1Data);
			fs.put("issueCol2", col2Data);
			fs.put("issueCol3", col3Data);
			fs.put("issueField1", field1Data);
			fs.put("issueField2", field2Data);
			fs.put("issueField3", field3Data);
			fs.put("startNumber", startNumber);

			try {
				// The column and field selections travel untouched in the FormSetting; a service
				// failure is reported as a validation failure.
				marsIF.importIssueAttachmentCategoryFromExcel(company, user, projectObjKey, uploadedFile.getFile(), fs,
						issueTypeKey);
			} catch (ServerException se) {
				ve.addMessage("msg.validation.not_legal_org_excel_file");
				throw ve;
			}

			// editOK is set alongside isOK on success.
			response.put("isOK", "Y");
			response.put("editOK", "Y");
		} catch (ValidationException ve) {
			LOGGER.error("Cannot import", ve);
		} finally {
			// Runs on success and failure alike once a file was taken from the upload, so the
			// temporary copy is removed before the response returns.
			if (uploadedFile != null) {
				try {
					// deletes the tmp file
					Files.deleteIfExists(uploadedFile.getFile().toPath());
				} catch (IOException ioe) {
					LOGGER.error("Cannot delete tmp file", ioe);
				}
			}
		}

		return response.toString();
	}

	/**
	 * Hands a batch of issue keys and a target parent within a project to marsIF.moveMarsIssueTask
	 * and returns the service's JSON.
	 */
	@POST
	@Path("/project/issue/move/{company_key: [0-9]*}/{user_key: [0-9]+}/{proj_obj_key: [0-9]+}")
	@Consumes(MediaType.APPLICATION_JSON)
	public String moveProjectIssues(//
			@PathParam("company_key") int companyKey, //
			@PathParam("user_key") int userKey, //
			@PathParam("proj_obj_key") int projectObjKey, //
			String jsonBody) {

		JSONObject response = new JSONObject();
		response.put("isOK", "N");
		try {
			Company company = companyIF.findCompany(companyKey);
			User user = userIF.getUserByUserKey(company, userKey);

			JSONObject request = new JSONObject(jsonBody);
			// All four keys must be present; the keys and parentObjKey must read as integers and
			// isTwoTier as a boolean, or the JSON getters throw and the catch reports the message.
			if (!request.has("parentObjKey") || !request.has("issueObjKeys") || !request.has("isTwoTier")
					|| !request.has("udaSet")) {
				response.put("errMsg", "missing parameters");
				return response.toString();
			}
			JSONArray keys = request.getJSONArray("issueObjKeys");
			List issueObjKeys = new ArrayList<>();
			for (int i = 0; i < keys.length(); i++) {
				issueObjKeys.add(keys.getInt(i));
			}
			// Issue keys are joined with commas, so [11, 12, 13] becomes 11,12,13, the form sent
			// as taskmove.
			String taskmove = (String) issueObjKeys.stream().map(String::valueOf).collect(Collectors.joining(","));
			int parentObjKey = request.getInt("parentObjKey");
			boolean isTwoTier = request.getBoolean("isTwoTier");
			int udaSet = request.getInt("udaSet");
			// Builds the WebMacro context that moveMarsIssueTask takes, carrying the HTTP session
			// of the injected request and the Company, Domain and User entries.
			Broker broker = Broker.getBroker();
			WebContext cont = new WebContext(broker);
			cont.setProperty("Session", this.request.getSession());
			cont.put("Company", company);
			cont.put("Domain", domainIF.getDomainByDomainID(company.getDomainId()));
			cont.put("User", user);

			FormSetting fs = new FormSetting();
			fs.put("is_two_tier", String.valueOf(isTwoTier));
			fs.put("projObjKey", String.valueOf(projectObjKey));
			fs.put("parentObjKey", String.valueOf(parentObjKey));
			fs.put("taskmove", taskmove);
			fs.put("uda_set", String.valueOf(udaSet));
			// target_key repeats parentObjKey.
			fs.put("target_key", String.valueOf(parentObjKey));
			// The service's JSON replaces the default response; on any exception the default N
			// response gets errMsg instead.
			response = marsIF.moveMarsIssueTask(cont, fs, companyKey, userKey, projectObjKey);
		} catch (Exception e2) {
			LOGGER.info("fail to move mars issue:" + e2);
			response.put("errMsg", e2.getMessage());
		}
		return response.toString();
	}

	/**
	 * Lists the user's open workflow issues for the home page as a JSON array of display rows.
	 */
	@GET
	@Path("/homepage/myTaskflowList/issues/{company_key: [0-9]*}/{user_key: [0-9]+}")
	public final String getMyTaskflowList(//
			@PathParam("company_key") int companyKey, //
			@PathParam("user_key") int userKey) {

		JSONArray output = new JSONArray();
		try {
			Company company = companyIF.findCompany(companyKey);
			User user = userIF.getUserByUserKey(company, userKey);
			CtuResourceBundle rb = user.getResourceBundle();
			// Each row is a map from the service; the issue is loaded again to read its state, so
			// every row costs one issue lookup.
			List myTaskflowList = marsIF.getMyTaskflowIssue(companyKey, userKey);
			if (myTaskflowList.size() > 0) {
				for (Iterator iterator = myTaskflowList.iterator(); iterator.hasNext();) {
					Map issueDataMap = (Map) iterator.next();
					Issue target = marsIF.getIssue(Integer.parseInt(issueDataMap.get("issueObjKey").toString()));
					if (target.isFinishState() || target.isTerminateState() || target.getWorkflowStateKey() <= 0) {
						continue;
					} // ignore finish and terminated issue and normal mars
						// issue

					JSONObject issueData = new JSONObject();
					issueData.put("issueObjKey", issueDataMap.get("issueObjKey"));
					issueData.put("summary", issueDataMap.get("summary"));
					issueData.put("processName", issueDataMap.get("processName"));
					issueData.put("stateName", issueDataMap.get("stateName"));
					issueData.put("processKey", issueDataMap.get("processKey"));
					issueData.put("stateKey", issueDataMap.get("stateKey"));
					issueData.put("deadline", issueDataMap.get("deadline"));
					issueData.put("toDoType", issueDataMap.get("toDoType"));
					issueData.put("planStart", issueDataMap.get("planStart"));
					issueData.put("planFinish", issueDataMap.get("planFinish"));
					issueData.put("toDoCreated", issueDataMap.get("createdAt"));
					issueData.put("projObjKey", target.getRootObjKey());

					// These flags reflect only whether the row carries the corresponding key,
					// whatever its value.
					boolean isDocIssue = issueDataMap.get("docObjKey") != null;
					issueData.put("isDocIssue", isDocIssue);

					boolean isTaskIssue = issueDataMap.get("taskObjKey") != null;
					issueData.put("isTaskIssue", isTaskIssue);

					boolean isDeliveryIssue = issueDataMap.get("docDeliveryKey") != null;
					issueData.put("isDeliveryIssue", isDeliveryIssue);
					if (isDeliveryIssue) {
						issueData.put("deliveryType", issueDataMap.get("deliveryType"));
					}

					boolean isWorkSheetIssue = marsIF.isWorkSheetIssue(company, target);
					issueData.put("isWorkSheetIssue", isWorkSheetIssue);

					// originatorKey and originatorType must be integers in the row map; otherwise
					// the cast fails and ends the whole list.
					int originatorKey = (int) issueDataMap.get("originatorKey");
					String projName = isWorkSheetIssue
							? workSheetIssueIF.getWorkSheetIssue(target.getIssueObjKey()).getProjName()
							: target.getProjName();
					// The label defaults to a plain issue and is overridden by originator type; a
					// delivery row takes the delivery's project name and is outbound for type I,
					// inbound otherwise, while a document row shows the document base as its
					// project.
					String issueType = rb.getString("label.issue");
					// originator type: 3 task, 6 document, 24 doc delivery
					switch ((int) issueDataMap.get("originatorType")) {
					case 3:
						issueType = rb.getString("label.bar.chart_task");
						break;
					case 6:
						projName = rb.getString("wm.label.doc_base");
						issueType = rb.getString("wm.label.document");
						break;
					case 24:
						DocDelivery doc = docDeliveryIF.getDocDeliveryByDocDeliveryKey(companyKey, originatorKey);
						projName = doc.getProjName();
						issueType = "I".equals(issueDataMap.get("deliveryType"))
								? rb.getString("wm.label.doc_delivery.outbound")
								: rb.getString("wm.label.doc_delivery.inbound");
						break;
					}

					issueData.put("projName", projName);
					issueData.put("issueType", issueType);

					String executor = "";
					// Single-decision issues show the next person in charge; multi-decision issues
					// show the pending names and then the done names, each with its localized
					// label and each only when non-empty.
					if (target.getIsMultiDecisionFlag().equals("N")) {
						executor = target.getNextInCharge();
					} else {
						if (target.getNextInChargeUnDone().length() > 0) {
							executor = rb.getString("wm.label.state_undone") + ": " + target.getNextInChargeUnDone()
									+ " ";
						}
						if (target.getNextInChargeDone().length() > 0) {
							executor = executor + rb.getString("wm.label.state_done") + ": "
									+ target.getNextInChargeDone();
						}
					}
					issueData.put("executor", executor);

					issueData.put("light", target.computeSpiColor());

					output.put(issueData);
				}
			}
		} catch (Exception e) {
			LOGGER.warn("fail to get myTaskflowList:" + e);
		}

		return output.toString();
	}

	/**
	 * Builds the home-page to-do list: one row per to-do with label, link, urgency, project name,
	 * owner, state and dates, with urgent rows first.
	 */
	@GET
	@Path("/homepage/todoList/issues/{company_key: [0-9]*}/{user_key: [0-9]+}")
	public final String getTodoList(//
			@PathParam("company_key") int companyKey, //
			@PathParam("user_key") int userKey, //
			@QueryParam("todo_type") int searchTodoType, //
			@QueryParam("refresh") boolean refresh) {

		JSONArray output = new JSONArray();
		try {
			Company company = companyIF.findCompany(companyKey);
			User user = userIF.getUserByUserKey(company, userKey);
			CtuResourceBundle rb = user.getResourceBundle();
			List<ToDo> allToDoList = new ArrayList<>();
			Map projKeyM2ProjBase = new HashMap<>();
			List<ToDo> toDoList = new ArrayList<>();
			Map toDoKeyM2ObjOwnerDispName = new HashMap<>();
			Map workerStateKeyM2Summary = new HashMap<>();
			Map<Integer, List<ToDo>> workerStateKeyM2ToDo = new HashMap<>();
			Map projToTaskLabelMap = new HashMap<>();
			Map taskObjKeyM2ProjObjKey = new HashMap<>();
			List subteams = new ArrayList<>();
			// Loads all of the user's process to-dos through the session cache; refresh=true drops
			// the cached copy first. The maps and lists above are output parameters filled by this
			// call.
			getMyProcessToDo_loadObjThroughSession(request, company, user, true, -1, projKeyM2ProjBase, allToDoList,
					toDoKeyM2ObjOwnerDispName, workerStateKeyM2Summary, workerStateKeyM2ToDo, projToTaskLabelMap,
					subteams, refresh);
			// -1 asks for counter-sign data of worker states 1 to 4, keyed by to-do key.
			Map counterSignMap = getCounterSignMapByToDoKey(company, workerStateKeyM2ToDo, -1);

			Set objKeys = new HashSet<>();
			// Object keys from the flat list and every per-state list are pooled so work-sheet
			// issues can be recognized in one query.
			objKeys.addAll(
					(Collection<? extends Integer>) allToDoList.stream().map(ToDo::getObjKey).collect(Collectors.toList()));
			for (List<ToDo> toDos : workerStateKeyM2ToDo.values()) {
				objKeys.addAll((Collection<? extends Integer>) toDos.stream().map(ToDo::getObjKey)
						.collect(Collectors.toList()));
			}

			Set workSheetIssueObjKeys = workSheetIssueIF.filterWorkSheetIssueObjKeys(new HashSet<>(objKeys));
			Map workSheets = workSheetIssueIF.getWorkSheetsByIssueObjKeys(company.getCompanyKey(),
					workSheetIssueObjKeys);

			// Documents and deliveries are indexed by process instance key; when two share a key
			// the first wins.
			Map docs = (Map) docIF.findDocByTodos(company.getCompanyKey(), allToDoList).stream()
					.collect(Collectors.toMap(Doc::getProcessInstanceKey, d -> d, (d1, d2) -> d1));

			Map docDeliveries = (Map) docDeliveryIF.findDocDeliveriesByTodos(company.getCompanyKey(), allToDoList)
					.stream().collect(Collectors.toMap(DocDelivery::getProcessInstanceKey, d -> d, (d1, d2) -> d1));

			String CHTTP = computeHttpsUrl(company.getDomainId());
			if (searchTodoType != 0) {
				toDoList = taskFlowIF.filterToDo(allToDoList, toDoKeyM2ObjOwnerDispName, docDeliveries, docs,
						searchTodoType, "", "", null, companyKey);
			} else {
				toDoList = allToDoList;
			}

			// cache for isTodoIssueUrgent()
			Map maxPriorityKeyByType = new HashMap<>();
			// Per-request caches for isTodoIssueUrgent, keyed by issue type, so each type's
			// settings are fetched once however many to-dos share it.
			Map urgentApplicableByType = new HashMap<>();

			for (Object object : toDoList) {
				ToDo toDo = (ToDo) object;
				JSONObject issueData = new JSONObject();
				String todoType = "";
				String href = "";
				boolean isUrgent = false;
				String projName = toDo.getProjName();
				int piKey = toDo.getProcessInstanceKey();

				// Each to-do type sets the label and the page link; task labels come from
				// projToTaskLabelMap under project key, underscore and a per-type suffix, so
				// project 500 with type 12 reads 500_2. Types not listed leave both label and link
				// empty.
				switch (toDo.getToDoType()) {
				case 1: // task to do
					todoType = (String) projToTaskLabelMap.get(toDo.getProjObjKey() + "_1");
					href = String.format("%s/%s?objKey=%d&directExpand=true", CHTTP, "view_task_to_do",
							toDo.getObjKey());
					break;
				case 4: // personal to do
					todoType = rb.getString("wm.label.to_do_personal");
					href = String.format("%s/%s?to_do_key=%d", CHTTP, "view_personal_to_do", toDo.getToDoKey());
					break;
				case 6: // topic to do
					todoType = (String) projToTaskLabelMap.get(toDo.getProjObjKey() + "_8");
					href = String.format("%s/%s?objKey=%d&directExpand=true", CHTTP, "view_topic_to_do",
							toDo.getObjKey());
					break;
				case 5: // docTodo
					todoType = rb.getString("msg.doc");
					href = String.format("%s/%s?dkey=%d&directExpand=true", CHTTP, "pd_direct_expand_doc",
							toDo.getObjKey());
					final ProjectBase docProj = (ProjectBase) projKeyM2ProjBase
							.get(String.valueOf(toDo.getProjObjKey()));
					if (docProj != null && docProj.isDocHolder()) {
						projName = rb.getString("wm.label.doc_base");
					}
					break;
				case 7: // update project todo
					todoType = rb.getString("search_type.1");
					href = String.format("%s/%s?objKey=%d&directExpand=true", CHTTP, "update_project_to_do",
							toDo.getObjKey());
					break;
				case 8: // update schedule todo
					todoType = rb.getString("wm.label.gantt_flow");
					href = String.format("%s/%s?objKey=%d&pKey=%d&directExpand=true", CHTTP, "update_schedule_to_do",
							toDo.getObjKey(), toDo.getProjObjKey());
					break;
				case 9: // baseline todo
					todoType = rb.getString("wm.label.baseline");
					href = String.format("%s/%s?objKey=%d&pKey=%d&directExpand=true", CHTTP, "p_edit_gantt_task_baseline",
							toDo.getObjKey(), toDo.getProjObjKey());
					break;
				case 10: // update_schedule_progress_to_do
					todoType = rb.getString("wm.label.progress");
					href = String.format("%s/%s?objKey=%d&pKey=%d&directExpand=true", CHTTP,
							"update_schedule_progress_to_do", toDo.getObjKey(), toDo.getProjObjKey());
					break;
				case 12: // task to do
					todoType = (String) projToTaskLabelMap.get(toDo.getProjObjKey() + "_2");
					href = String.format("%s/%s?objKey=%d&directExpand=true", CHTTP, "view_task_to_do",
							toDo.getObjKey());
					break;
				case 13: // task to do
					todoType = (String) projToTaskLabelMap.get(toDo.getProjObjKey() + "_3");
					href = String.format("%s/%s?objKey=%d&directExpand=true", CHTTP, "view_task_to_do",
							toDo.getObjKey());
					break;
				case 14: // task to do
					todoType = (String) projToTaskLabelMap.get(toDo.getProjObjKey() + "_4");
					href = String.format("%s/%s?objKey=%d&directExpand=true", CHTTP, "view_task_to_do",
							toDo.getObjKey());
					break;
				case 16: // task to do
					todoType = (String) projToTaskLabelMap.get(toDo.getProjObjKey() + "_6");
					href = String.format("%s/%s?objKey=%d&directExpand=true", CHTTP, "view_task_to_do",
							toDo.getObjKey());
					break;
				case 17: // task to do
					todoType = (String) projToTaskLabelMap.get(toDo.getProjObjKey() + "_7");
					href = String.format("%s/%s?objKey=%d&directExpand=true", CHTTP, "view_task_to_do",
							toDo.getObjKey());
					break;
				case 18: // mars issue todo
					// Issue to-dos are the only ones checked for urgency; the link opens the
					// work-sheet page when the issue belongs to a work sheet.
					Issue issue = marsIF.getIssue(toDo.getObjKey());
					isUrgent = isTodoIssueUrgent(company, issue, maxPriorityKeyByType, urgentApplicableByType);
					todoType = rb.getString("wm.label.mars_issue");
					href = !workSheetIssueObjKeys.isEmpty() && workSheetIssueObjKeys.contains(toDo.getObjKey())
							? String.format("%s/%s?objKey=%d", CHTTP, "ws_edit_issue_todo", toDo.getObjKey())
							: String.format("%s/%s?objKey=%d&proj_obj_key=-1", CHTTP, "mars_edit_issue_todo",
									toDo.getObjKey());
					// in a work sheet, show the work sheet name

					if (!workSheets.isEmpty() && workSheets.containsKey(toDo.getProjObjKey())) {
						// Work-sheet membership takes precedence over every originator check
						// below.
						projName = ((WorkSheetBase) workSheets.get(toDo.getProjObjKey())).getWorkSheetName();
					}
					// originator type: 6 document, 3 task, 24 doc delivery
					else if (!docs.isEmpty() && docs.containsKey(piKey)
							|| issue.getOriginatorType() == 6) {
						// Reached when the process instance has a document or the originator type
						// is 6, since && binds before ||.
						todoType = rb.getString("msg.doc");
						final ProjectBase docProject = (ProjectBase) projKeyM2ProjBase
								.get(String.valueOf(toDo.getProjObjKey()));
						if (docProject != null && docProject.isDocHolder()) {
							projName = rb.getString("wm.label.doc_base");
						}
					} else if (issue.getOriginatorType() == 3) {
						todoType = rb.getString("wm.label.task");
					} else if (!docDeliveries.isEmpty() && docDeliveries.containsKey(piKey)) {
						// Delivery labels: type O is outbound, anything else inbound; the
						// originator-24 branch looks the delivery up directly when the instance
						// was not indexed.
						todoType = "O".equals(((DocDelivery) docDeliveries.get(piKey)).getType())
								? rb.getString("wm.label.doc_delivery.outbound")
								: rb.getString("wm.label.doc_delivery.inbound");
					} else if (issue.getOriginatorType() == 24) {
						todoType = "O".equals(docDeliveryIF
								.getDocDeliveryByDocDeliveryKey(companyKey, issue.getOriginatorKey()).getType())
										? rb.getString("wm.label.doc_delivery.outbound")
										: rb.getString("wm.label.doc_delivery.inbound");
					}
					break;
				case 23: // issue action todo
					todoType = rb.getString("wm.label.issue_action");
					href = String.format("%s/%s?objKey=%d", CHTTP, "mars_edit_action_todo", toDo.getObjKey());
					break;
				case 26: // counter sign todo
					todoType = rb.getString("wm.label.process.countersign");
					// counterSignTodo
					if (!counterSignMap.isEmpty() && counterSignMap.containsKey(toDo.getToDoKey())) {
						Map counterSignObj = (Map) counterSignMap.get(toDo.getToDoKey());
						String type = (String) counterSignObj.get("type");
						if (type.equals("T")) {
							href = String.format(
									"%s/%s?objKey=%d&directExpand=true&isCounterSign=true&proj_obj_key=-1", CHTTP,
									"view_task_to_do", toDo.getObjKey());
						} else if (type.equals("I")) {
							if(counterSignObj.containsKey("isWorkSheet") && "true".equals(counterSignObj.get("isWorkSheet"))){
								href = String.format("%s/%s?objKey=%d&isCounterSign=true&proj_obj_key=-1", CHTTP, "ws_edit_issue_todo",
										toDo.getObjKey());
							}else{
							href = String.format("%s/%s?objKey=%d&isCounterSign=true&proj_obj_key=-1", CHTTP, "mars_edit_issue_todo",
									toDo.getObjKey());
							}
						}

						projName = (String) counterSignObj.getOrDefault("projName", projName);
					}
					break;
				case 27: // doc delivery inbound todo
					todoType = rb.getString("wm.label.doc_delivery.inbound");
					href = String.format("%s/%s?objKey=%d", CHTTP, "update_doc_delivery_to_do", toDo.getObjKey());
					break;
				case 28: // doc delivery outbound todo
					todoType = rb.getString("wm.label.doc_delivery.outbound");
					href = String.format("%s/%s?objKey=%d", CHTTP, "update_doc_delivery_to_do", toDo.getObjKey());
					break;
				}

				String summary = toDo.getSummary();
				// A to-do whose original owner is someone else shows that person's display name
				// and names them in the link; type 9 to-dos always carry the owner key, here the
				// user's own.
				if (user.getUserKey() != toDo.getOriginTodoOwnerKey()) {
					User originTodoOwner = userIF.getUserByUserKey(company, toDo.getOriginTodoOwnerKey());
					summary += String.format("(%s: %s)", rb.getString("wm.label.origin_process.executive"),
							originTodoOwner.getDisplayName());
					href += String.format("&originTodoOwnerKey=%d", originTodoOwner.getUserKey());
				} else if (toDo.getToDoType() == 9) {
					href += String.format("&originTodoOwnerKey=%d", user.getUserKey());
				}

				issueData.put("type", todoType);
				// summary is sent as a two-element array: the text and its link.
				issueData.put("summary", new JSONArray(List.of(summary, href)));
				issueData.put("isUrgent", isUrgent);
				issueData.put("projName", projName);
				// put with a null value removes the key, so task_owner is absent when no display
				// name was recorded.
				issueData.put("task_owner", toDoKeyM2ObjOwnerDispName.get(toDo.getToDoKey()));
				issueData.put("stateName", toDo.getStateName());
				issueData.put("toDoCreated", toDo.getCreatedAt());
				issueData.put("deadline", toDo.getDeadline());
				// The plan start is the execution time of the first log with state instance 0;
				// task-flow logs are loaded once per to-do.
				TaskflowLog log = (TaskflowLog) taskFlowIF.loadTaskflowLogs(companyKey, piKey).stream()
						.filter(t -> t.getStateInstanceKey() == 0).findFirst().orElse(null);
				if (log != null) {
					issueData.put("planStart", log.getExecutedAt());
				}
				output.put(issueData);
			}
		} catch (Exception e) {
			// A failure keeps the rows built so far; they are still sorted and returned.
			LOGGER.warn("fail to get todoList:" + e);
		}

		// urgent items first
		List<JSONObject> tmp = new ArrayList<>();
		// Urgent rows first; List.sort is stable, so rows keep their previous order within each
		// group.
		for (int i = 0; i < output.length(); i++) {
			tmp.add(output.getJSONObject(i));
		}
		tmp.sort((a, b) -> Boolean.compare(b.optBoolean("isUrgent", false), a.optBoolean("isUrgent", false)));
		JSONArray sortedOutput = new JSONArray();
		for (JSONObject obj : tmp) {
			sortedOutput.put(obj);
		}

		return sortedOutput.toString();
	}

	/**
	 * An issue is urgent when its priority is positive, urgent priority applies to its type, and
	 * the priority equals the type's highest priority key. With a highest key of 4, priority 4 is
	 * urgent and 3 is not; a highest key of 0 makes nothing urgent. Both per-type answers are
	 * memoized in maps owned by the caller.
	 */
	private boolean isTodoIssueUrgent(Company company, Issue issue, Map<Integer, Integer> maxPriorityKeyByType,
			Map<Integer, Boolean> urgentApplicableByType) {
		if (issue == null) {
			return false;
		}
		int priority = issue.getPriority();
		if (priority <= 0) {
			return false;
		}
		int issueTypeKey = issue.getIssueTypeKey();

		Boolean applicable = urgentApplicableByType.get(issueTypeKey);
		if (applicable == null) {
			applicable = marsIF.isUrgentPriorityApplicable(issueTypeKey);
			urgentApplicableByType.put(issueTypeKey, applicable);
		}
		if (!applicable) {
			return false;
		}

		Integer maxKey = maxPriorityKeyByType.get(issueTypeKey);
		if (maxKey == null) {
			maxKey = marsIF.getMaxPriorityKey(company.getCompanyKey(), issueTypeKey);
			maxPriorityKeyByType.put(issueTypeKey, maxKey);
		}

		return maxKey > 0 && priority == maxKey;
	}

	private void getMyProcessToDo_loadObjThroughSession(HttpServletRequest request, Company company, User user,
			boolean getsAdditionalInfoOfShowedToDo, int workStateKey, Map<String, ProjectBase> ret_projKeyM2ProjBase,
			List<ToDo> ret_toDoList, Map<Integer, String> ret_toDoKeyM2ObjOwnerDispName,
			Map<Integer, Integer> ret_workerStateKeyM2Summary, Map<Integer, List<ToDo>> ret_workerStateKeyM2ToDo,
			Map<String, String> ret_projToTaskLabelMap, List<List<ProjSubTeamBase>> ret_subteams, boolean refresh)
			throws ServerException {
		// The per-user lock serializes concurrent to-do loads of one user, so two requests cannot
		// both miss the cache and both write it; it is keyed by user, not by session.
		Object lock = MY_PROCESS_TODO_LOCKS.computeIfAbsent(user.getUserKey(), key -> new Object());

		synchronized (lock) {
			// The cached map is removed inside the lock, so the reload below cannot interleave
			// with another request of the same user.
			if (refresh) {
				request.getSession().removeAttribute(GET_MY_PROCESS_TODO_SESSION_ATTR_NAME);
			}
			Map backup = (Map) request.getSession().getAttribute(GET_MY_PROCESS_TODO_SESSION_ATTR_NAME);
			// A missing or empty backup reloads from the database into the caller's containers and
			// stores those same containers in the session, so the cache shares objects with this
			// first caller and they must not be changed afterwards.
			if (backup == null || backup.isEmpty()) {
				backup = new HashMap();
				taskFlowIF.getMyProcessToDo_loadObjFromDB(company, user, getsAdditionalInfoOfShowedToDo, workStateKey,
						ret_projKeyM2ProjBase, ret_toDoList, ret_toDoKeyM2ObjOwnerDispName,
						ret_workerStateKeyM2Summary, ret_workerStateKeyM2ToDo, ret_projToTaskLabelMap, ret_subteams);
				backup.put("projKeyM2ProjBase", ret_projKeyM2ProjBase);
				backup.put("toDoList", ret_toDoList);
				backup.put("toDoKeyM2ObjOwnerDispName", ret_toDoKeyM2ObjOwnerDispName);
				backup.put("workerStateKeyM2Summary", ret_workerStateKeyM2Summary);
				backup.put("workerStateKeyM2ToDo", ret_workerStateKeyM2ToDo);
				backup.put("projToTaskLabelMap", ret_projToTaskLabelMap);
				backup.put("subteams", ret_subteams);
				request.getSession().setAttribute(GET_MY_PROCESS_TODO_SESSION_ATTR_NAME, backup);
			} else {
				// A cache hit copies the stored contents into the caller's containers; these must
				// start empty or entries would merge.
				ret_projKeyM2ProjBase.putAll((Map) backup.get("projKeyM2ProjBase"));
				ret_toDoList.addAll((List) backup.get("toDoList"));
				ret_toDoKeyM2ObjOwnerDispName.putAll((Map) backup.get("toDoKeyM2ObjOwnerDispName"));
				ret_workerStateKeyM2Summary.putAll((Map) backup.get("workerStateKeyM2Summary"));
				ret_workerStateKeyM2ToDo.putAll((Map) backup.get("workerStateKeyM2ToDo"));
				ret_projToTaskLabelMap.putAll((Map) backup.get("projToTaskLabelMap"));
				ret_subteams.addAll((List) backup.get("subteams"));
			}
		}
	}

	/**
	 * Builds the base link for to-do pages: scheme and port path follow the HTTPS setting, around
	 * the common server name, then a slash and the domain ID with no trailing slash, so callers
	 * append the page and query.
	 */
	public String computeHttpsUrl(String domainId) {
		String baseURL = app.isHTTPSEnabled()
				? "https://" + app.getCommonServerName() + app.getHttpsPortPath()
				: "http://" + app.getCommonServerName() + app.getHttpPortPath();
		baseURL += "/" + domainId;
		return baseURL;
	}

	/**
	 * Gathers counter-sign data for the to-dos of one worker state, or with -1 for states 1 to 4
	 * merged, which then must all be present in the map; any other absent state gives an empty
	 * map. The time taken is logged.
	 */
	private Map<Integer, Map<String, String>> getCounterSignMapByToDoKey(Company company,
			Map<Integer, List<ToDo>> workerStateKeyM2ToDo, int stateKey) {
		Map counterSignProcess = new HashMap<>();
		long startTimestamp = System.currentTimeMillis();
		if (workerStateKeyM2ToDo.containsKey(stateKey)) {
			counterSignProcess = getCounterSignMapByToDoKeyByStatus(company, workerStateKeyM2ToDo, stateKey);
		} else if (stateKey == -1) {
			counterSignProcess.putAll(getCounterSignMapByToDoKeyByStatus(company, workerStateKeyM2ToDo, 1));
			counterSignProcess.putAll(getCounterSignMapByToDoKeyByStatus(company, workerStateKeyM2ToDo, 2));
			counterSignProcess.putAll(getCounterSignMapByToDoKeyByStatus(company, workerStateKeyM2ToDo, 3));
			counterSignProcess.putAll(getCounterSignMapByToDoKeyByStatus(company, workerStateKeyM2ToDo, 4));
		}
		long endTimestamp = System.currentTimeMillis();
		LOGGER.info("counter sign takes: {} ms", endTimestamp - startTimestamp);
		return counterSignProcess;
	}

	/**
	 * For each to-do in the state, the counter-sign record is fetched by the to-do's object key;
	 * to-dos without one are left out. Entries are keyed by to-do key and hold the type, the
	 * target key and, when found, the project or work-sheet name.
	 */
	private Map<Integer, Map<String, String>> getCounterSignMapByToDoKeyByStatus(Company company,
			Map<Integer, List<ToDo>> workerStateKeyM2ToDo, int stateKey) {
		Map counterSignProcess = new HashMap<>();
		for (ToDo toDo : workerStateKeyM2ToDo.get(stateKey)) {
			ProcessCounterSign counterSignObj = taskFlowIF
					.getProcessCounterSignByCounterSignKey(company.getCompanyKey(), toDo.getObjKey(), "");
			if (counterSignObj != null) {
				String type = counterSignObj.getCounterSignObjType();
				Map counterSignData = new HashMap<>();
				counterSignData.put("type", type);
				counterSignData.put("objKey", String.valueOf(counterSignObj.getTargetObjKey()));
				if (type.equals("I")) {
					boolean isWorkSheet = false;
					Issue counterSignTarget = marsIF.getIssue(counterSignObj.getTargetObjKey());
					if (counterSignTarget != null && counterSignTarget.getRootObjKey() > 0
							&& !counterSignTarget.isDocDeliveryIssue()) {
						// Issue targets with a root object and no document delivery get
						// isWorkSheet as the text true or false; lookup failures are logged and
						// only drop projName.
						int objType = objIF.getObjType(company.getCompanyKey(), counterSignTarget.getRootObjKey());
						// object type 21: work sheet, 1: project
						if (objType == 21) {
							isWorkSheet = true;
							try {
								WorkSheet workSheet = workSheetIF.getWorkSheet(company,
										counterSignTarget.getRootObjKey());
								counterSignData.put("projName", workSheet.getWorkSheetBase().getWorkSheetName());
							} catch (Exception e) {
								LOGGER.info("[error] fail to get worksheet data: ", e);
							}
						} else if (objType == 1) {
							try {
								Project project = projectIF.getProject(company, counterSignTarget.getRootObjKey());
								counterSignData.put("projName", project.getProjBase().getProjName());
							} catch (Exception e) {
								LOGGER.info("[error] fail to get project data: ", e);
							}
						}
						counterSignData.put("isWorkSheet", String.valueOf(isWorkSheet));
					}
				} else if (type.equals("T")) {
					try {
						// Task targets take the name of the project that owns the task.
						TaskBase tb = taskIF.getTaskBase(company.getCompanyKey(), counterSignObj.getTargetObjKey());
						Project project = projectIF.getProject(company, tb.getProjObjKey());
						counterSignData.put("projName", project.getProjBase().getProjName());
					} catch (Exception e) {
						LOGGER.info("fail to get CounterSign of task: " + e.getMessage());
					}
				}
				counterSignProcess.put(toDo.getToDoKey(), counterSignData);
			}
		}
		return counterSignProcess;
	}

	/**
	 * Resets the issue's task flow only when its current state instance is rejected or finished;
	 * otherwise it logs a warning and answers N. Any exception, such as a missing key in the body,
	 * also answers N.
	 */
	@POST
	@Path("/issue/v1/reset-taskflow")
	public String resetIssueTaskFlow(String requestBody) {
		JSONObject response = new JSONObject();
		response.put("isOK", "N");
		try {
			JSONObject request = new JSONObject(requestBody);
			int issueObjKey = request.getInt("issueObjKey");
			int companyKey = request.getInt("companyKey");
			int userKey = request.getInt("userKey");
			Issue issue = marsIF.getIssue(issueObjKey);
			Company company = companyIF.findCompany(companyKey);
			StateInstance si = taskFlowIF.loadStateInstance(companyKey, issue.getWorkflowStateInstanceKey());
			if (!si.isRejectedState() && !si.isFinishedState()) {
				LOGGER.warn("issue {} is not at finish or rejected state", issueObjKey);
			} else {
				taskFlowIF.resetTaskFlow(company, userKey, null, issue, si);
				response.put("isOK", "Y");
			}
		} catch (Exception e) {
			LOGGER.error("fail to reset taskflow for issue", e);
		}
		return response.toString();
	}

	/**
	 * Defaults to allowing download; only a closed issue consults the document-substitution rule
	 * for the user, and any failure answers false.
	 */
	@POST
	@Path("/issue/v1/attachment-download-permission")
	public String canDownloadAttachment(String requestBody) {
		JSONObject response = new JSONObject();
		response.put("canDownload", true);
		try {
			JSONObject request = new JSONObject(requestBody);
			int issueObjKey = request.getInt("issueObjKey");
			int companyKey = request.getInt("companyKey");
			int userKey = request.getInt("userKey");
			Issue issue = marsIF.getIssue(issueObjKey);
			if (issue.isClose()) {
				Company company = companyIF.findCompany(companyKey);
				User user = userIF.getUserByUserKey(company, userKey);
				response.put("canDownload", issue.canDownloadAttachmentForDocSubstitution(user));
			}
		} catch (Exception e) {
			response.put("canDownload", false);
			LOGGER.error("fail to get attachment download permission for issue", e);
		}
		return response.toString();
	}

	@POST
	@Path("/issue/v1/edit-tooltip")
	public String getIssueEditTooltip(String requestBody) {
		JSONObject response = new JSONObject();
		// The tooltip stays empty unless one of the rules below sets it.
		response.put("editTooltip", "");
		try {
			JSONObject request = new JSONObject(requestBody);
			int issueObjKey = request.getInt("issueObjKey");
			int companyKey = request.getInt("companyKey");
			int userKey = request.getInt("userKey");
			Company company = companyIF.findCompany(companyKey);
			User user = userIF.getUserByUserKey(company, userKey);
			Issue issue = marsIF.getIssue(issueObjKey);
			int rootObjType = objIF.getObjType(companyKey, issue.getRootObjKey());

			MarsIssueAuthorizer authorizer = null;
			boolean canWork = false;

			// Unlike the other lookups here, the OBS tree follows the LDAP setting, and to-do
			// owners are loaded for every issue.
			OBSRoot obsRoot = resourceIF.getOBSTree(company.getCompanyKey(), user.getOrgType(),
					app.isLdapSupport());
			List issueToDoOwners = taskFlowIF.getTodoOwnersByObjKey(company.getCompanyKey(), issue.getIssueObjKey(),
					10);

			// root object type 21: work sheet, 1: project
			if (rootObjType == 21) {
				// A work-sheet root reloads the issue as a work-sheet issue and reads the user's
				// role from the work-sheet team; a project root reads it from the project team.
				// Other roots have no team, so canWork stays false.
				issue = workSheetIssueIF.getWorkSheetIssue(issueObjKey);
				WorkSheet workSheet = workSheetIF.getWorkSheet(company, issue.getRootObjKey());
				authorizer = WorkSheetIssueAuthorizer.getInstance(issue, user, obsRoot, workSheet, issueToDoOwners,
						marsIF, companyIF);

				try {
					UserProjRole upr = workSheet.getWorkSheetTeam().getUserProjRole(userKey);
					if (upr != null) {
						canWork = upr.canWork();
					}
				} catch (Exception e) {
				}
			} else if (rootObjType == 1) {
				Project project = projectIF.getProject(company, issue.getRootObjKey());
				authorizer = MarsIssueAuthorizer.getInstance(issue, user, obsRoot, project, issueToDoOwners, marsIF,
						companyIF);

				try {
					UserProjRole upr = project.getProjTeam().getUserProjRole(userKey);
					if (upr != null) {
						canWork = upr.canWork();
					}
				} catch (Exception e) {
				}
			} else {
				authorizer = MarsIssueAuthorizer.getInstance(issue, user, obsRoot, null, issueToDoOwners, marsIF,
						companyIF);
			}

			CtuResourceBundle rb = user.getResourceBundle();
			// Edit IDs 1, 2 and 3 select the edit, report and suggest labels; any other ID leaves
			// the tooltip empty.
			int id = authorizer.getEditId();
			if (id == 1) {
				response.put("editTooltip", rb.getString("button.edit"));
			} else if (id == 2) {
				response.put("editTooltip", rb.getString("wm.label.mars_issue_report"));
			} else if (id == 3) {
				response.put("editTooltip", rb.getString("wm.label.mars_issue_suggest"));
			}

			boolean isOwnerActivated = true;
			boolean isManagerActivated = true;
			try {
				int issueTypeKey = issue.getIssueTypeKey();
				MarsBia marsBia = marsIF.getMarsModule(companyIF.findCompany(user.getCompanyKey())).getMarsBia();
				// bia 6003: owner, bia 6004: manager
				MarsBiaDef ownerDef = marsBia.getMarsBiaDef(issueTypeKey, 6003);
				MarsBiaDef managerDef = marsBia.getMarsBiaDef(issueTypeKey, 6004);
				// A field counts as activated only when shown in both the detail and summary
				// views; if either definition cannot be read, both stay activated and the override
				// below does not apply.
				isOwnerActivated = ownerDef.isInDetailView() && ownerDef.isInSummaryView();
				isManagerActivated = managerDef.isInDetailView() && managerDef.isInSummaryView();
			} catch (Exception e) {
			}

			// When neither owner nor manager is activated, any team member able to work sees the
			// plain edit label whatever the authorizer decided.
			if (!isOwnerActivated && !isManagerActivated && canWork) {
				response.put("editTooltip", rb.getString("button.edit"));
			}
		} catch (Exception e) {
			LOGGER.error("fail to compute issue edit tooltip", e);
		}
		return response.toString();
	}

	/**
	 * Renders the issue to PDF, reads the whole file into memory, deletes it and answers inline;
	 * failures answer 500 with the exception message as text.
	 */
	@GET
	@Path("/mars/v2/{company_key: [0-9]+}/{user_key: [0-9]+}/issue/download_pdf")
	@Produces("application/pdf")
	public Response generatePdfForIssue(//
			@PathParam("company_key") int companyKey, //
			@PathParam("user_key") int userKey, //
			@QueryParam("issue_obj_key") int issueObjKey) {
		try {
			Company company = companyIF.findCompany(companyKey);
			User user = userIF.getUserByUserKey(company, userKey);
			Issue issue = marsIF.getIssue(issueObjKey);
			Document doc = asposeLibraryIF.printIssueToMSWord(company, user, issue);
			// The name follows issue_yyyyMMdd_HHmm.pdf in the server's local time.
			String ts = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMdd_HHmm"));
			String fileName = "issue_" + ts + ".pdf";
			File pdfFile = asposeLibraryIF.saveAsPDF(company, doc, fileName);
			byte[] pdfBytes = Files.readAllBytes(pdfFile.toPath());
			pdfFile.delete();
			return Response.ok(pdfBytes, "application/pdf")
					.header("Content-Disposition", "inline; filename=\"" + fileName + "\"").build();
		} catch (Exception e) {
			return Response.status(Status.INTERNAL_SERVER_ERROR).entity("Error generating PDF: " + e.getMessage())
					.build();
		}
	}

    /**
     * Company and user come from the login-company and login-user headers; the path keys are not
     * read. A missing issue answers 404.
     */
    @GET
    @Path("/issue/{company_key: [0-9]+}/{user_key: [0-9]+}/downloadIssuePrintPreviewPDFForm")
    @Produces("application/pdf")
    public Response downloadIssuePrintPreviewPDFForm(
            @QueryParam("issueObjKey") int issueObjKey,
            @HeaderParam("login-company") int companyKey,
            @HeaderParam("login-user") int userKey) {
        try {
			Company company = companyIF.findCompany(companyKey);
			User user = userIF.getUserByUserKey(company, userKey);
			Issue issue = marsIF.getIssue(issueObjKey);

			if (issue == null) {
				return Response.status(Status.NOT_FOUND).build();
			}

			Document doc = asposeLibraryIF.printIssueToMSWord(company, user, issue);
			// A random name keeps concurrent exports apart; the file is deleted in the stream's
			// finally block once writing ends.
			File file = asposeLibraryIF.saveAsPDF(company, doc, UUID.randomUUID() + ".pdf");

			StreamingOutput stream = new StreamingOutput() {
				@Override
				public void write(OutputStream output) throws IOException, WebApplicationException {
					try (FileInputStream fis = new FileInputStream(file)) {
						// Copied in 4 KB chunks so the PDF is never held in memory whole.
						byte[] buffer = new byte[4096];
						int bytesRead;
						while ((bytesRead = fis.read(buffer)) != -1) {
							output.write(buffer, 0, bytesRead);
						}
						output.flush();
					} finally {
						if (file.exists()) {
							file.delete();
						}
					}
				}
			};
			// The download name is the issue summary URL-encoded, with + turned into %20 so spaces
			// survive.
			String fileName = URLEncoder.encode(issue.getSummary() + ".pdf", "UTF-8").replaceAll("\\+", "%20");
			return Response.ok(stream)
					.header("Content-Disposition", "attachment; filename=\"" + fileName + "\"")
					.build();

        } catch (Exception e) {
            LOGGER.error("Fail to download PDF via REST", e);
            return Response.status(Status.INTERNAL_SERVER_ERROR).entity(e.getMessage()).build();
        }
    }
// ==================== Nested Beans ====================

	@JsonInclude(JsonInclude.Include.NON_NULL)
	public static final class IssueTypeBean {
		/**
		 * Jackson drops null fields, so a bean from the no-argument constructor serializes as an
		 * empty object. Built from an IssueType it carries company, type key, archived flag and
		 * related types; projObjKey and issueTypeSeqNo stay null.
		 */
		public Integer companyKey;
		public Integer projObjKey;
		public Integer issueTypeKey;
		public Integer issueTypeSeqNo;
		public String isArchivedFlag;
		public String relatedIssueTypes;

		public IssueTypeBean() {
		}

		public IssueTypeBean(IssueType obj) {
			this.companyKey = obj.getCompanyKey();
			this.issueTypeKey = obj.getIssueTypeKey();
			this.isArchivedFlag = obj.getIsArchivedFlag();
			this.relatedIssueTypes = obj.getRelatedIssueTypes();
		}
	}

	/**
	 * Same shape as IssueTypeBean, filled from the project-level type so the project key and
	 * sequence number are set too.
	 */
	@JsonInclude(JsonInclude.Include.NON_NULL)
	public static final class ProjIssueTypeBean {
		public Integer companyKey;
		public Integer projObjKey;
		public Integer issueTypeKey;
		public Integer issueTypeSeqNo;
		public String isArchivedFlag;
		public String relatedIssueTypes;

		public ProjIssueTypeBean() {
		}

		public ProjIssueTypeBean(ProjIssueType obj) {
			this.companyKey = obj.getCompanyKey();
			this.projObjKey = obj.getProjObjKey();
			this.issueTypeKey = obj.getIssueTypeKey();
			this.issueTypeSeqNo = obj.getIssueTypeSeqNo();
			this.isArchivedFlag = obj.getIsArchivedFlag();
			this.relatedIssueTypes = obj.getRelatedIssueTypes();
		}
	}


	/**
	 * Partial update: only non-null fields of the body overwrite the stored type. A positive
	 * update count returns the reloaded type; otherwise an empty bean, serialized as an empty
	 * object.
	 */
	@POST
	@Path("/companies/{company_key}/issue-types/{issue_type_key}")
	@Consumes()
	@Produces(MediaType.APPLICATION_JSON)
	public final IssueTypeBean updateIssueType(//
													@PathParam("company_key") final int companyKey, //
													@PathParam("issue_type_key") final int issueTypeKey, //
													final IssueTypeBean bean) {
		IssueType obj = marsIF.getIssueType(issueTypeKey); //@formatter:off
		
		if (bean.isArchivedFlag != null) obj.setIsArchivedFlag(bean.isArchivedFlag); 
		if (bean.relatedIssueTypes != null) obj.setRelatedIssueTypes(bean.relatedIssueTypes);
		if (marsIF.updateIssueType(obj) > 0) { return new IssueTypeBean(marsIF.getIssueType(issueTypeKey)); }
		return new IssueTypeBean(); //@formatter:on
	}
	
	/**
	 * Same partial update for the project's copy of the type, with the sequence number as a
	 * further optional field.
	 */
	@POST
	@Consumes()
	@Produces(MediaType.APPLICATION_JSON)
	@Path("/companies/{company_key}/projects/{proj_obj_key}/issue-types/{issue_type_key}")
	public final ProjIssueTypeBean updateProjIssueType( //
			@PathParam("company_key") int companyKey, //
			@PathParam("proj_obj_key") int projObjKey, //
			@PathParam("issue_type_key") int issueTypeKey, //
			final ProjIssueTypeBean bean) {
		ProjIssueType obj = marsIF.getProjIssueType(projObjKey, issueTypeKey); //@formatter:off
		
		if (bean.isArchivedFlag != null) { obj.setIsArchivedFlag(bean.isArchivedFlag); }
		if (bean.issueTypeSeqNo != null) { obj.setIssueTypeSeqNo(bean.issueTypeSeqNo); }
		if (bean.relatedIssueTypes != null) { obj.setRelatedIssueTypes(bean.relatedIssueTypes); }
		if (marsIF.updateProjIssueType(obj) > 0) { return new ProjIssueTypeBean(marsIF.getProjIssueType(projObjKey, issueTypeKey)); }
		return new ProjIssueTypeBean(); //@formatter:on
	}
	
	/**
	 * Expects a JSON array of strings and stores them comma-joined, so ["10","30"] becomes 10,30;
	 * isOk reports whether a row changed. A parse failure is printed and the body is an empty
	 * string rather than JSON.
	 */
	@POST
	@Path("/companies/{company_key: [0-9]*}/meeting-alarm-when")
	public final String updateMeetingAlarmWhen(@PathParam("company_key") int companyKey,
			@Context HttpServletRequest request, String jsonText) {
		Company company = companyIF.findCompany(companyKey);
		try {
			ObjectMapper mapper = new ObjectMapper();
			List<String> whenList = mapper.readValue(jsonText, new TypeReference<List<String>>() {
			});
			int i = companyIF.updateMeetingAlarmWhen(company, String.join(",", whenList));
			JSONObject jobj = new JSONObject();
			jobj.put("isOk", i > 0 ? "Y" : "N");
			return jobj.toString();
		} catch (JSONException | JsonMappingException | JsonParseException e) {
			// JsonMappingException and JsonParseException are IOException subtypes, which is why
			// they are caught before the general IOException.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return "";
	}
	
	/**
	 * 依客戶端所通過該問題類型指定之欄位內容設定建立一筆問題，負責人與管理者設為企業第一位管理員
	 * 
	 * @param companyKey
	 *            (PathParam)Key of companies, must be greater than 0.
	 * @param jsonText
	 *            (Body)Json encoded parameters, more details below:
	 *            Map<String, Object> Key(String) Type(Type) Description
	 *            parentObjKey int parentObjKey projObjKey int projObjKey formData
	 *            Map<String, Object> fieldName fieldValue
	 * @return "isOk": if issue has been created successfully at backend side
	 *         else return "N"
	 */
	@PermitAll
	@POST
	@Path("/companies/{company_key: [0-9]*}/docX/issue/add")
	@Consumes()
	@Produces(MediaType.APPLICATION_JSON)
	public final String createDigitalRecordLogFromDocX(//
			@PathParam("company_key") int companyKey, //
			String jsonText) {
		ObjectMapper oMapper = new ObjectMapper();
		try {
			Company c = companyIF.findCompany(companyKey);
			Map<String, Object> map = oMapper.readValue(jsonText, new TypeReference<Map<String, Object>>() {
			});
			int parentObjKey = (Integer) map.get("parentObjKey");
			final int projObjKey = (Integer) map.get("projObjKey");
			// The company's first admin becomes the creator, and any owner_key or manager_key in
			// the form is replaced by that admin's key; an empty admin list throws and is answered
			// as isOk N with the exception.
			List<UserMiniBean> adminList = userIF.getAdminUsers(companyKey);
			User u = userIF.getUser(companyKey, adminList.get(0).getUserID());
			final CtuResourceBundle rb = u.getResourceBundle();

			ProjectPath pp = new ProjectPath(c, u, projObjKey);
			Project p = pp.getProject();

			// Same _0 suffix layout as addIssue, with the parent type fixed to project.
			int issueObjKey = 0;
			String batchAttrSuffix = String.format("_%s", issueObjKey);
			Map<String, Object> formDataMap = (Map<String, Object>) map.get("formData");
			FormSetting fs = new FormSetting();
			fs.put("issueObjKey", Integer.toString(issueObjKey));
			for (Map.Entry<String, Object> entry : formDataMap.entrySet()) {
				if (entry.getKey().equals("manager_key") || entry.getKey().equals("owner_key")) {
					fs.put(entry.getKey() + batchAttrSuffix, u.getUserKey() + "");
				} else {
					fs.put(entry.getKey() + batchAttrSuffix, entry.getValue().toString());
				}
			}

			Collection resultIssueObjKeyList = null;
			JSONObject retMap = new JSONObject();
			try {
				List<FormSetting> allFsList = marsIF.separateBatchUpdateMarsIssueFormSetting(c, u, fs, p,
						true, false, false);
				// parent object type 1: project
				resultIssueObjKeyList = marsIF.batchCreateMarsIssue(c, u, p, allFsList, parentObjKey,
						1);
				retMap.put("isOk", "Y");
			} catch (ValidationException ve) {
				retMap.put("isOk", "N");
				JSONArray msgList = TMWMUtil.produceValidationExceptionMessages(rb, ve);
				retMap.put("msg", msgList);
			}
			return retMap.toString();
		} catch (Exception e2) {
			JSONObject retMap = new JSONObject();
			retMap.put("isOk", "N");
			String exceptionName = "exception";
			retMap.put(exceptionName, e2.toString());
			return retMap.toString();
		}
	}

	@PermitAll
	@GET
	@Path("/companies/{companyKey: [0-9]*}/issue/attachment/{attachmentObjKey: [0-9]*}/{attachmentName}")
	public final Response downloadIssueAttachmentWithRSAToken(//
			@PathParam("companyKey") int companyKey, //
			@PathParam("attachmentObjKey") int attachmentObjKey, //
			@QueryParam("token") String token) {

		// The token is checked before any lookup; a failed check answers 500 with no body.
		boolean isValid = rsaServiceIF.validateSupportCenterToken(token);
		if (!isValid) {
			LOGGER.error("token validation failed");
			return Response.serverError().build();
		}

		try {
			Attachment attachment = attachmentIF.getAttachment(attachmentObjKey);
			Company company = companyIF.findCompany(companyKey);
			// The stored file is named by the attachment key under the company's attachment
			// directory, not by its file name; the attachmentName path segment is not read.
			String fsPath = Paths.get(companyIF.getCompanyAttachmentDir(company), String.valueOf(attachmentObjKey))
					.toString();
			File file = new File(fsPath);
			byte[] content = Files.readAllBytes(file.toPath());

			// The file is read fully into memory before the headers are chosen.
			ResponseBuilder rb = Response.ok(content);
			final String disposiontName = java.net.URLEncoder.encode(attachment.getFileName(), "UTF-8")
					.replaceAll("\\+", "%20");
			// Known types go out with their MIME type and a disposition without attachment, so
			// browsers may show them inline; unknown types are forced to download as octet-stream.
			if (knownMimeTypes.containsKey(attachment.getFileType())) {
				rb.header("Content-Type", knownMimeTypes.get(attachment.getFileType()) + "; charset=UTF-8");
				rb.header("Content-Disposition", "filename=" + disposiontName);
			} else {
				rb.header("Content-Type", "application/octet-stream; charset=UTF-8");
				rb.header("Content-Disposition", "attachment; filename=" + disposiontName);
			}
			return rb.build();
		} catch (Exception e) {
			LOGGER.error("Fail to download attachment", e);
		}
		return Response.serverError().build();
	}

	@POST
	@Path("/issue/updateUdaSign")
	@Consumes(MediaType.APPLICATION_JSON)
	public String getIssueUdaSignSubmit(String jsonText) {
		// isOK starts as Y; on failure the exception object itself is stored under isOK, so
		// clients must treat anything but Y as failure.
		JSONObject response = new JSONObject();
		response.put("isOK", "Y");

		try {
			JSONObject data = new JSONObject(jsonText);
			marsIF.updateIssueUdaSign(data.getInt("companyKey"), data.getInt("userKey"), data.getInt("issueObjKey"),
					data.getString("udaNo"), data.getString("signContent"), data.getString("action"),
					data.getString("udaLabel"));
		} catch (Exception e) {
			LOGGER.error("fail to update uda sign", e);
			response.put("isOK", e);
		}

		return response.toString();
	}

	@POST
	@Path("/companies/{companyKey: [0-9]+}/{userKey: [0-9]+}/issue/signature")
	public String updateIssueSignature(//
			@PathParam("companyKey") int companyKey, //
			@PathParam("userKey") int userKey, //
			@FormDataParam("issueObjKey") int issueObjKey, //
			@FormDataParam("udaRefNo") int udaRefNo, //
			@FormDataParam("file") InputStream uploadedInputStream, //
			@FormDataParam("file") FormDataContentDisposition fileDetail, //
			@FormDataParam("file") FormDataBodyPart fileBody, //
			String jsonText) {
		// Stores the uploaded signature through marsIF and returns its hash, which
		// getIssueSignature takes as the file name; the MIME type is only logged.
		JSONObject response = new JSONObject();
		response.put("isOK", "N");

		try {
			Company company = companyIF.findCompany(companyKey);
			User user = userIF.getUserByUserKey(company, userKey);
			Issue issue = marsIF.getIssue(issueObjKey);

			String hash = marsIF.updateIssueSignature(company, user, issue, udaRefNo, uploadedInputStream);

			if (fileBody != null) {
				LOGGER.info("uploaded signature: mimeType: {}", fileBody.getMediaType().toString());
			}

			response.put("hash", hash);
			response.put("isOK", "Y");
		} catch (Exception e) {
			response.put("msg", e.toString());
			LOGGER.error("fail to update issue signature", e);
		}

		return response.toString();
	}

	@GET
	@Path("/companies/{companyKey: [0-9]+}/{userKey: [0-9]+}/issue/signature")
	public Response getIssueSignature( //
			@PathParam("companyKey") int companyKey, //
			@PathParam("userKey") int userKey, //
			@QueryParam("rootObjKey") int rootObjKey, //
			@QueryParam("hash") String hash) {
		try {
			Company c = companyIF.findCompany(companyKey);
			String dir = companyIF.getCompanyIssueSignatureDir(c, rootObjKey);
			// The PNG name is tried first; resolveInDir confines the hash-based name to the root
			// object's signature directory.
			String fileN = String.format("%s.%s", hash, "png");
			File file = resolveInDir(dir, fileN);

			if (!file.exists()) {
				// we can't be sure of the file extension, let's
				// find out
				for (String extn : knownMimeTypes.keySet()) {
					// Otherwise each known extension is tried in lower case, in HashMap order, and
					// the first existing file is served with its MIME type. If none exists,
					// reading the missing PNG throws and the answer is 500.
					file = resolveInDir(dir, hash + "." + extn.toLowerCase());
					if (file.exists()) { // found it, download it
						byte[] content = Files.readAllBytes(file.toPath());
						ResponseBuilder rb = Response.ok(content);
						rb.header("Content-Type", knownMimeTypes.get(extn));
						rb.header("Content-Disposition", "attachment; filename=" + URLEncoder.encode(hash, "UTF-8"));
						return rb.build();
					}
				}
			}
			byte[] content = Files.readAllBytes(file.toPath());
			ResponseBuilder rb = Response.ok(content);
			rb.header("Content-Type", "image/png");
			// The PNG name is sent as built, with any + written as %20.
			rb.header("Content-Disposition", "attachment; filename=" + fileN.replaceAll("\\+", "%20"));
			return rb.build();
		} catch (Exception e) {
			LOGGER.error("fail to download issue signature", e);
		}
		return Response.serverError().build();
	}

	@GET
	@Path("/companies/{companyKey: [0-9]+}/{userKey: [0-9]+}/issue/printPreview")
	@Produces("text/html")
	public String issuePrintPreview( //
			@PathParam("companyKey") int companyKey, //
			@PathParam("userKey") int userKey, //
			@QueryParam("issueObjKey") int issueObjKey) {
		// Returns the HTML preview with the false flag passed through; any failure answers an
		// empty page.
		try {
			Company company = companyIF.findCompany(companyKey);
			User user = userIF.getUserByUserKey(company, userKey);
			Issue issue = marsIF.getIssue(issueObjKey);
			return marsIF.prepareIssuePreview(company, user, issue, false);
		} catch (Exception e) {
			LOGGER.error("fail to print preview", e);
		}
		return "";
	}

	@GET
	@Path("/companies/{companyKey: [0-9]+}/{userKey: [0-9]+}/issue/image")
	public Response getIssueImageUda( //
			@PathParam("companyKey") int companyKey, //
			@PathParam("userKey") int userKey, //
			@QueryParam("issueObjKey") int issueObjKey, //
			@QueryParam("rootObjKey") int rootObjKey, //
			@QueryParam("refNo") int refNo) {
		try {
			Company c = companyIF.findCompany(companyKey);
			String dir = companyIF.getCompanyIssueImageDir(c, rootObjKey);
			// Image files are named from issue key and reference number, then a dot and an
			// extension; the first file in the directory with that prefix is served. Files.list
			// has no defined order, so with several matches any one may be chosen.
			String prefix = MarsIFImpl.getIssueImageUDAFilename(issueObjKey, refNo) + ".";

			Optional<java.nio.file.Path> optionalPath;
			try (java.util.stream.Stream<java.nio.file.Path> files = Files.list(Paths.get(dir))) {
				optionalPath = files.filter(f -> f.getFileName().toString()
						.startsWith(prefix)).findFirst();
			}
			if (optionalPath.isPresent()) {
				String fileName = optionalPath.get().getFileName().toString();
				// The extension is the text after the last dot, so a .jpg file maps to image/jpeg
				// through JPG; an unknown extension or no match answers 500.
				String[] tokens = fileName.split("\\.");
				String extension = tokens[tokens.length - 1];
				byte[] content = Files.readAllBytes(optionalPath.get());
				LOGGER.info("downloading {}", optionalPath);

				if (knownMimeTypes.containsKey(extension.toUpperCase())) {
					ResponseBuilder rb = Response.ok(content);
					rb.header(HttpHeaders.CONTENT_TYPE, knownMimeTypes.get(extension.toUpperCase()));
					rb.header(HttpHeaders.CONTENT_DISPOSITION,
							"attachment; filename=" + URLEncoder.encode(fileName, "UTF-8"));
					return rb.build();
				}
			}
		} catch (Exception e) {
			LOGGER.error("fail to download issue signature", e);
		}
		return Response.serverError().build();
	}

	@POST
	@Path("/issueGroup/checkGroupNameDuplicate")
	@Consumes(MediaType.APPLICATION_JSON)
	public String isIssueTypeGroupNameDuplicate(String jsonText) {
		JSONObject response = new JSONObject();
		response.put("isOK", "Y");

		try {
			JSONObject data = new JSONObject(jsonText);
			// Answers result true or false for the proposed name, passing the edited group key,
			// company and user to the service.
			Boolean isIssueTypeGroupNameDuplicate = marsIF.isIssueTypeGroupNameDuplicate(data.getInt("editGroupKey"),
					data.getString("newGroupName"), data.getInt("companyKey"), data.getInt("userKey"));
			response.put("result", isIssueTypeGroupNameDuplicate);
		} catch (Exception e) {
			LOGGER.error("fail to check issue type group duplicate", e);
			response.put("isOK", e);
		}

		return response.toString();
	}

	@POST
	@Path("/issueGroup/addNewGroup")
	@Consumes(MediaType.APPLICATION_JSON)
	public String insertNewGroup(String jsonText) {
		JSONObject response = new JSONObject();
		response.put("isOK", "Y");

		try {
			JSONObject data = new JSONObject(jsonText);
			int companyKey = data.getInt("companyKey");
			String newGroupName = data.getString("newGroupName");
			// The next sort order is read before the insert, so the value returned is the one
			// computed before the new group existed.
			int sortOrder = marsIF.getNextIssueTypeGroupSortOrder(companyKey);
			int newIssueTypeGroupKey = marsIF.insertIssueTypeGroup(companyKey, newGroupName);
			response.put("newIssueTypeGroupKey", newIssueTypeGroupKey);
			response.put("sortOrder", sortOrder);
		} catch (Exception e) {
			LOGGER.error("fail to insert issue type group", e);
			response.put("isOK", e);
		}
		return response.toString();
	}

	@POST
	@Path("/issueGroup/deleteGroup")
	@Consumes(MediaType.APPLICATION_JSON)
	public String deleteGroup(String jsonText) {
		JSONObject response = new JSONObject();
		response.put("isOK", "Y");

		try {
			JSONObject data = new JSONObject(jsonText);
			// isOK stays Y unless the delete throws, in which case the exception object replaces
			// it; the rename below answers the same way.
			marsIF.deleteIssueTypeGroup(data.getInt("companyKey"), data.getInt("issueTypeGroupKey"));
		} catch (Exception e) {
			LOGGER.error("fail to delete issue type group", e);
			response.put("isOK", e);
		}

		return response.toString();
	}

	@POST
	@Path("/issueGroup/updateGroupName")
	@Consumes(MediaType.APPLICATION_JSON)
	public String updateGroupName(String jsonText) {
		JSONObject response = new JSONObject();
		response.put("isOK", "Y");

		try {
			JSONObject data = new JSONObject(jsonText);
			marsIF.updateIssueTypeGroupName(data.getInt("companyKey"), data.getInt("issueTypeGroupKey"),
					data.getString("newIssueTypeGroupName"));
		} catch (Exception e) {
			LOGGER.error("fail to update issue type group name ", e);
			response.put("isOK", e);
		}

		return response.toString();
	}

	@GET
	@Path("/issueGroup/getIssueType/{companyKey: [0-9]+}/{groupKey: [0-9]+}/")
	@Consumes(MediaType.APPLICATION_JSON)
	public String getIssueTypeByGroupKey(@PathParam("companyKey") int companyKey, @PathParam("groupKey") int groupKey) {
		JSONObject response = new JSONObject();
		response.put("isOK", "Y");

		try {
			JSONArray jsobject = new JSONArray();
			// Each type of the group becomes a key and name pair; a failure sets isOK N and omits
			// issueTypes.
			final List issueTypeByGroupList = marsIF.getIssueTypesByGroup(companyKey, groupKey);
			for (final IssueType issueTypeByGroup : (List<IssueType>) issueTypeByGroupList) {
				final JSONObject issueType = new JSONObject();
				issueType.put("key", issueTypeByGroup.getIssueTypeKey());
				issueType.put("name", issueTypeByGroup.getIssueTypeName());
				jsobject.put(issueType);
			}
			response.put("issueTypes", jsobject);
		} catch (Exception e) {
			LOGGER.error("fail to get issue type list By group: ", e);
			response.put("isOK", "N");
		}

		return response.toString();
	}

	/**
	 * 更新問題群組的排序順序
	 * @param groupList 包含 issueTypeGroupKey 和新的 groupSortOrder
	 * @return 更新結果
	 */
	@POST
	@Path("/issueGroup/updateSortOrder")
	@Consumes(MediaType.APPLICATION_JSON)
	public String updateGroupSortOrders(final List<IssueTypeGroup> groupList) {
	    JSONObject response = new JSONObject();
	    response.put("isOK", "Y");

	    try {
	        // An empty list answers 400; the company key is taken from the first group, so all
	        // groups in one call are treated as that company's.
	        if (groupList == null || groupList.isEmpty()) {
	            throw new WebApplicationException("資料為空", 400);
	        }

	        int companyKey = groupList.get(0).getCompanyKey();

	        // 將 IssueTypeGroup 列表轉換為需要的 Map 列表
	        List<Map<String, Object>> sortList = new ArrayList<>();
	        // Each group becomes a map of groupKey and sortOrder for the service.
	        for (IssueTypeGroup group : groupList) {
	            final Map<String, Object> groupData = new HashMap<String, Object>();
	            groupData.put("groupKey", group.getIssueTypeGroupKey());
	            groupData.put("sortOrder", group.getGroupSortOrder());
	            sortList.add(groupData);
	        }
	        // After the update the cache is pruned by prefix: for company 12, every key starting
	        // with 12# goes.
	        marsIF.updateIssueTypeGroupSortOrder(companyKey, sortList);
            HashSet<String> keys = new HashSet<>(objIF.keySet());
            // drop cached entries of this company
            objIF.keySet().removeIf(k -> k.startsWith(companyKey + "#"));

	    } catch (WebApplicationException wae) {
	        // WebApplicationException passes through unchanged so the 400 is kept; any other
	        // failure becomes 500 with the message.
	        throw wae;
	    } catch (Exception e) {
	        e.printStackTrace();
	        response.put("isOK", "N");
	        throw new WebApplicationException("更新群組排序失敗：" + e.getMessage(), 500);
	    }

	    return response.toString();
	}
	
	@POST
	@Path("/issueType/updateMarsPermission/{companyKey: [0-9]+}/{issueTypeKey: [0-9]+}/")
	@Consumes(MediaType.APPLICATION_JSON)
	public String updateMarsPermission(@PathParam("companyKey") int companyKey, @PathParam("issueTypeKey") int issueTypeKey, String jsonText) {
		JSONObject response = new JSONObject();
		response.put("isOK", "Y");

		try {
			// The body is handed to the service as raw JSON text; failures answer N with the
			// exception under errMsg.
			marsIF.updateMarsFieldPermission(companyKey, issueTypeKey, jsonText);
		} catch (Exception e) {
			LOGGER.error("fail to update issue type field permission: ", e);
			response.put("errMsg", e);
			response.put("isOK", "N");
		}
		return response.toString();
	}

	@GET
	@Path("/issueType/getMarsPermission/{companyKey: [0-9]+}/{issueTypeKey: [0-9]+}/{role}/{projType}")
	@Consumes(MediaType.APPLICATION_JSON)
	public String getMarsAttributePermission(@PathParam("companyKey") int companyKey, @PathParam("issueTypeKey") int issueTypeKey, @PathParam("role") String role, @PathParam("projType") String projType) {
		JSONObject response = new JSONObject();
		response.put("isOK", "Y");
		try {
			final JSONArray attributePermissionArray = new JSONArray();
			// Both permission maps are nested as action, then reference number, then permission;
			// each leaf becomes one row, with attrSet 1 for BIA fields and 3 for UDA fields.
			// Action A with BIA 6003 holding permission P yields one row with action A, attrSet 1,
			// attrRefNo 6003 and permission P.
			Map permissionMap = marsIF.getMarsBiaPermissionByRoleMapByAction(projType, role, companyKey, issueTypeKey);
			Set<Map.Entry> entries= permissionMap.entrySet();
			for(Map.Entry permissionMapByAction : entries){
				Set<Map.Entry> entries2 = ((Map) permissionMapByAction.getValue()).entrySet();
				for (Map.Entry permissionMapByRefNo : entries2){
					final JSONObject attributePermission = new JSONObject();
					attributePermission.put("action", permissionMapByAction.getKey());
					attributePermission.put("attrSet", 1);
					attributePermission.put("attrRefNo", permissionMapByRefNo.getKey());
					attributePermission.put("permission", permissionMapByRefNo.getValue());
					attributePermissionArray.put(attributePermission);
				}
			}
			// The UDA map is read by role alone; the project type only affects the BIA map.
			permissionMap = marsIF.getMarsUdaPermissionByRoleMapByAction(role, companyKey, issueTypeKey);
			entries= permissionMap.entrySet();
			for(Map.Entry permissionMapByAction : entries){
				Set<Map.Entry> entries2 = ((Map) permissionMapByAction.getValue()).entrySet();
				for (Map.Entry permissionMapByRefNo : entries2){
					final JSONObject attributePermission = new JSONObject();
					attributePermission.put("action", permissionMapByAction.getKey());
					attributePermission.put("attrSet", 3);
					attributePermission.put("attrRefNo", permissionMapByRefNo.getKey());
					attributePermission.put("permission", permissionMapByRefNo.getValue());
					attributePermissionArray.put(attributePermission);
				}
			}
			response.put("attributePermission", attributePermissionArray);
		} catch (Exception e) {
			LOGGER.error("fail to get mars attribute permission: ", e);
			response.put("isOK", "N");
		}
		return response.toString();
	}
	
	@GET
	@Path("/issue/filter/{companyKey: [0-9]+}/{userKey: [0-9]+}/{rootObjKey: [0-9]+}/{issueTypeKey: [0-9]+}")
	@Consumes(MediaType.APPLICATION_JSON)
	public String getIssueFilter(@PathParam("companyKey") int companyKey, @PathParam("userKey") int userKey, @PathParam("rootObjKey") int rootObjKey, @PathParam("issueTypeKey") int issueTypeKey) {
		
		try {
			Company company = companyIF.findCompany(companyKey);
			User user = userIF.getUserByUserKey(company, userKey);
			// The stored filter map is serialized with Jackson; any failure answers an empty JSON
			// object.
			final Map issueFilter = issueFilterIF.getIssueFilter(user, rootObjKey, issueTypeKey);
			ObjectMapper objectMapper = new ObjectMapper();
			return objectMapper.writeValueAsString(issueFilter);
		} catch (Exception e) {
			LOGGER.error("fail to save issue filter", e);
			return new JSONObject().toString();
		}
	}
	
	@POST
	@Path("/issue/filter/{companyKey: [0-9]+}/{userKey: [0-9]+}/{rootObjKey: [0-9]+}/{issueTypeKey: [0-9]+}/save")
	@Consumes(MediaType.APPLICATION_JSON)
	public String saveIssueFilter(@PathParam("companyKey") int companyKey, @PathParam("userKey") int userKey, @PathParam("rootObjKey") int rootObjKey, @PathParam("issueTypeKey") int issueTypeKey, String filterJson) {
		JSONObject response = new JSONObject();
		response.put("isOK", "N");
		
		try {
			Company company = companyIF.findCompany(companyKey);
			User user = userIF.getUserByUserKey(company, userKey);
			// isOK becomes Y only when the service reports the filter saved.
			if (issueFilterIF.saveIssueFilter(user, rootObjKey, issueTypeKey, filterJson)) {
				response.put("isOK", "Y");
			}
		} catch (Exception e) {
			LOGGER.error("fail to save issue filter", e);
		}
		
		return response.toString();
	}

	@GET
	@Path("/project/{company_key: [0-9]+}/{user_key: [0-9]+}/issue/get")
	public final String getSingleProjectIssue(//
											  @PathParam("company_key") int companyKey, //
											  @PathParam("user_key") int userKey, //
											  @QueryParam("issue_obj_key") int issueObjKey) {
		JSONObject response = new JSONObject();
		response.put("isOK", "N");
		try {
			Company company = companyIF.findCompany(companyKey);
			User user = userIF.getUserByUserKey(company, userKey);
			final Issue obj = marsIF.getIssue(issueObjKey);
			// root keys below 100 are not projects
			final Project project = obj.getRootObjKey() < 100 ? null : projectIF.getProject(company, obj.getRootObjKey());
			final OBSRoot obsRoot = resourceIF.getOBSTree(companyKey, 0);
			final List issueToDoOwners = taskFlowIF.getTodoOwnersByObjKey(companyKey, obj.getIssueObjKey(), 10);
			final MarsIssueAuthorizer authorizer = MarsIssueAuthorizer.getInstance(obj, user, obsRoot, project, issueToDoOwners, marsIF, companyIF);

			// Checks run in order and the first failure answers through TMWMUtil with its message:
			// archived parent object, archived issue, then view permission. An archived issue in
			// an archived task reports the task message.
			ValidationException ve = new ValidationException();
			if (authorizer.isParentObjectArchived()) {
				ve.addMessage("msg.validation.no_permission_to_query_issue.task_archived");
				return TMWMUtil.setResponseDataToJSONType(user, ve);
			}

			if ("Y".equals(obj.getIsArchivedFlag())) {
				ve.addMessage("msg.validation.no_permission_to_query_issue.issue_archived");
				return TMWMUtil.setResponseDataToJSONType(user, ve);
			}

			if (!authorizer.canView()) {
				ve.addMessage("msg.validation.no_permission_to_query_issue");
				return TMWMUtil.setResponseDataToJSONType(user, ve);
			}

			// Only an issue that passed the checks gets isOK Y and its permission-aware bean.
			response.put("isOK", "Y");
			ObjectMapper objectMapper = new ObjectMapper();
			final Map externalProcess = taskFlowExternalIF.getExternalProcesses(companyKey);
			IssueBean issueBean = setAuthInfoToIssueBean(company, user, obsRoot, project, obj, externalProcess);
			final TypeReference<Map<String, Object>> typeReference = new TypeReference<Map<String, Object>>() {
			};
			Map retMap = objectMapper.convertValue(issueBean, typeReference);
			response.put("issueBean", retMap);
		} catch (Exception e) {
			LOGGER.error("fail to get single project issue data", e);
		}
		return response.toString();
	}

	@GET
	@Path("/mars/v2/{company_key: [0-9]+}/{user_key: [0-9]+}/issue/get")
	public final String getSingleIssue(//
			@PathParam("company_key") int companyKey, //
			@PathParam("user_key") int userKey, //
			@QueryParam("issue_obj_key") int issueObjKey) {
		JSONObject response = new JSONObject();
		response.put("isOK", "N");
		try {
			Company company = companyIF.findCompany(companyKey);
			User user = userIF.getUserByUserKey(company, userKey);
			Project project;
			final OBSRoot obsRoot = resourceIF.getOBSTree(companyKey, 0);
			final List issueToDoOwners = taskFlowIF.getTodoOwnersByObjKey(companyKey, issueObjKey, 10);
			Issue issue = marsIF.getIssue(issueObjKey);
			// The root's type picks the authorizer: project, work sheet (the issue is reloaded as
			// a work-sheet issue and the work sheet passed as the project), or none.
			int rootObjType = objIF.getObjType(companyKey, issue.getRootObjKey());

			final MarsIssueAuthorizer authorizer;
			project = null;
			// root object type 1: project, 21: work sheet
			if (rootObjType == 1) {
				project = projectIF.getProject(company, issue.getRootObjKey());
				authorizer = MarsIssueAuthorizer.getInstance(issue, user, obsRoot, project, issueToDoOwners, marsIF, companyIF);
			} else if (rootObjType == 21) {
				issue = workSheetIssueIF.getWorkSheetIssue(issueObjKey);
				project = workSheetIF.getWorkSheet(company, issue.getRootObjKey());
				authorizer = WorkSheetIssueAuthorizer.getInstance(issue, user, obsRoot, (WorkSheet) project, issueToDoOwners, marsIF, companyIF);
			} else {
				authorizer = MarsIssueAuthorizer.getInstance(issue, user, obsRoot, null, issueToDoOwners, marsIF, companyIF);
			}

			ValidationException ve = new ValidationException();
			if (!authorizer.canView()) {
				if (project != null && !project.getProjBase().getProjType().equals("P")) {
					ve.addMessage("msg.validation.no_permission_to_query_issue");
					return TMWMUtil.setResponseDataToJSONType(user, ve);
				}
			}

			response.put("isOK", "Y");
			ObjectMapper objectMapper = new ObjectMapper();
			final Map externalProcess = taskFlowExternalIF.getExternalProcesses(companyKey);
			IssueBean issueBean = setAuthInfoToIssueBean(company, user, obsRoot, project, issue, externalProcess);
			final TypeReference<Map<String, Object>> typeReference = new TypeReference<Map<String, Object>>() {
			};
			Map retMap = objectMapper.convertValue(issueBean, typeReference);
			response.put("issueBean", retMap);
		} catch (Exception e) {
			LOGGER.error("fail to get single project issue data", e);
		}
		return response.toString();
	}

	@GET
	@Path("/mars/v2/{company_key: [0-9]+}/{user_key: [0-9]+}/issue/getSignatureRecord")
	public final String getSignatureRecord(@PathParam("company_key") int companyKey,
			@PathParam("user_key") int userKey, @QueryParam("issue_obj_key") int issueObjKey) {
		JSONObject response = new JSONObject();
		response.put("isOK", "N");
		Company company = companyIF.findCompany(companyKey);
		try {
			// isOK turns Y once the issue loads; signature records are added only for
			// workflow-mode issues. On failure the message comes from the company bundle, since no
			// user is loaded here.
			Issue issue = marsIF.getIssue(issueObjKey);
			response.put("isOK", "Y");

			if (issue.isWorkflowMode()) {
				JSONArray records = taskFlowIF.getSignatureRecordByIssueObjKey(issueObjKey, company);
				response.put("signatureRecords", records);
			}
		} catch (Exception e) {
			CtuResourceBundle rb = company.getResourceBundle();
			response.put("msg", rb.getString("msg.error.failed_to_get_signature_record"));
			LOGGER.error("fail to get single signatureRecord", e);
		}

		return response.toString();
	}

	@POST
	@Path("/v1/multiLayerSelection/uploadExcel/{company_key: [0-9]*}/{issue_type_key: [0-9]*}/")
	public String uploadExcel(//
							  @PathParam("company_key") int companyKey, //
							  @PathParam("issue_type_key") int issueTypeKey, //
							  @DefaultValue("-1") @QueryParam("uda_ref_no") int udaRefNo, //
							  @DefaultValue("-1") @QueryParam("userKey") int userKey, //
							  @FormDataParam("file") InputStream fileInputStream, //
							  @FormDataParam("file") FormDataBodyPart fileContent, //
							  @FormDataParam("file") FormDataContentDisposition fileMetaData) throws ValidationException {

		ValidationException ve = new ValidationException();
		JSONObject errorMsgJson = new JSONObject();
		Company c = companyIF.findCompany(companyKey);
		try {
			// POI's WorkbookFactory reads either .xls or .xlsx; only the first sheet is checked
			// and parsed.
			Workbook workbook = WorkbookFactory.create(fileInputStream);
			Sheet sheet = workbook.getSheetAt(0);

			MarsModule mm = marsIF.getMarsModule(c);
			MarsUda marsUda = mm.getMarsUda();
			User u = userIF.getUserByUserKey(c, userKey);
			List udasList = marsUda.getAllUdaOrder(issueTypeKey);
			// Same last-match UDA lookup as getMarsUdaMultiLayerSelection: without a match the
			// sheet is compared with a fresh tree around a new key, otherwise with the stored one.
			MarsUdaDef uda = (MarsUdaDef) udasList.stream().filter(x -> ((MarsUdaDef) x).getUdaRefNo() == udaRefNo)
					.reduce(null, (a, b) -> b);
			String multiLayerSelection = uda == null ? new UdaMultiLayerSelection(marsIF.genMultiLayerKey()).toString()
					: uda.getUdaAttr4();
			CtuResourceBundle rb = u.getResourceBundle();

			// Zero-based POI row index that every check and the parser use as the key-value row.
			final int rowIndexOfKeyValue = 7;

			// The current tree's layer count is passed to the format check.
			int originLengthOfLayer = (new JSONObject(multiLayerSelection)).getJSONArray("layers").length();
			udaIF.checkExcelFormatAndDescription(sheet, rb, ve, rowIndexOfKeyValue, originLengthOfLayer);

			// Checks run in three stages and each ends the upload with its collected messages: the
			// sheet format here, the row structure next, then the rows against the stored tree.
			if (ve.hasMessage()) {
				errorMsgJson.put("uploadMultiLayerSelectionExcelErrorMsg", ve.getMessages());
				return errorMsgJson.toString();
			}
			// Second stage: all structural checks run and add to the same exception before the
			// stage is judged.
			udaIF.checkMultiLayerSelection(workbook, rb, ve, rowIndexOfKeyValue);
			udaIF.checkSameSelectionNameUnderParentNode(sheet, rb, ve, rowIndexOfKeyValue);
			udaIF.checkObjKeyWithNoSelection(sheet, rb, ve, rowIndexOfKeyValue);
			udaIF.checkSelectionWithoutLayer(sheet, rb, ve, rowIndexOfKeyValue);
			udaIF.checkEmptyRowBetweenData(sheet, rb, ve, rowIndexOfKeyValue);
			udaIF.checkNoParentNodeMatch(sheet, rb, ve, rowIndexOfKeyValue);
			udaIF.checkIfNewSelectionContainsObjKeyOrErrorFormatOfKeyValue(companyKey, issueTypeKey,
					new JSONObject(multiLayerSelection), sheet, rb, ve, rowIndexOfKeyValue);
			if (ve.hasMessage()) {
				errorMsgJson.put("uploadMultiLayerSelectionExcelErrorMsg", ve.getMessages());
				return errorMsgJson.toString();
			}
			// Third stage compares the sheet with the stored tree; its messages are reported only
			// after parsing and merging.
			udaIF.checkCorrectParentNode(companyKey, issueTypeKey, new JSONObject(multiLayerSelection), sheet, rb, ve,
					rowIndexOfKeyValue);
			udaIF.checkIllegalLayers(companyKey, issueTypeKey, new JSONObject(multiLayerSelection), sheet, rb, ve,
					rowIndexOfKeyValue);
			udaIF.checkMissingObjKey(companyKey, issueTypeKey, new JSONObject(multiLayerSelection), sheet, rb, ve,
					rowIndexOfKeyValue);
			udaIF.checkDuplicateArchivedSelection(companyKey, issueTypeKey, new JSONObject(multiLayerSelection), sheet,
					rb, ve, rowIndexOfKeyValue);
			// When a data row follows the key-value row, that row's cells from column 1 to its
			// last cell move one column right before parsing.
			if (sheet.getRow(rowIndexOfKeyValue + 1)!= null){
				sheet.getRow(rowIndexOfKeyValue).shiftCellsRight(1,workbook.getSheetAt(0).getRow(rowIndexOfKeyValue).getLastCellNum(),1);
			}

			JSONObject originalData = new JSONObject(multiLayerSelection);
			JSONObject excelData = udaIF.parseExcelToMultiSelectionUDAJSON(sheet,rowIndexOfKeyValue);
			final int originObjKey = originalData.getInt("objKey");
			JSONObject result;
			// A new UDA merges the sheet into nothing; an existing one merges it into its stored
			// tree.
			if (uda == null) {
				result = udaIF.updateUIRootFromExcelRoot(companyKey, issueTypeKey, null, excelData);
			}else {
				result = udaIF.updateUIRootFromExcelRoot(companyKey, issueTypeKey, originalData, excelData);
			}
			// The merged result keeps the stored tree's objKey, overriding whatever the merge
			// produced.
			result.put("objKey",originObjKey);
			workbook.close();
			if (ve.hasMessage()) {
				errorMsgJson.put("uploadMultiLayerSelectionExcelErrorMsg", ve.getMessages());
				return errorMsgJson.toString();
			}
			LOGGER.info("userID: {} import new 【multiLayerSelection】 excel file. IssueTypeKey is : {} and UdaRefNo is : {}", u.getUserID(), issueTypeKey, udaRefNo);
			LOGGER.info("Origin json from UI is : {}", originalData);
			LOGGER.info("Import json from excel is : {}", excelData);
			return result.toString();
		}catch (IOException ioe) {
			LOGGER.warn("init ExcelParser failed! " + ioe);
			ve.addMessage("msg.validation.not_legal_org_excel_file");
			throw ve;
		} catch (Exception e) {
			LOGGER.warn("[exception]: init ExcelParser failed! " + e);
			final CtuResourceBundle rb = c.getResourceBundle();
			LOGGER.warn("[exception]: uploadExcelFailed! Check log to get more information");
			ve.addMessage(rb.getString("msg.server_exception"));
			errorMsgJson.put("uploadMultiLayerSelectionExcelErrorMsg", ve.getMessages());
			return errorMsgJson.toString();
		}
	}
}
