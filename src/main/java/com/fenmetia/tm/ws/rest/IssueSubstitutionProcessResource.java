/*
 * Exposes JSON endpoints that create, execute and inspect issue substitution processes and prepare
 * or process document substitution batches. Create and execute both go through handleRequest,
 * which parses companyKey and userKey from the body, resolves the company and user, and passes a
 * shared response object to a lambda that may add fields. The two batch endpoints parse the same
 * keys plus an array and return the service's own JSON result, or an isOK N object holding the
 * exception text. The GET endpoint reports an issue's originator and, for process substitution
 * issues, the substituted document, delivery or task with its summary and a localized title.
 */
package com.fenmetia.tm.ws.rest;

import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Doc;
import com.fenmetia.tm.data.DocDelivery;
import com.fenmetia.tm.data.Issue;
import com.fenmetia.tm.data.ProjectBase;
import com.fenmetia.tm.data.TaskBase;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.server.DocSubstitutionBatchException;
import com.fenmetia.tm.servlet.TMWMUtil;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Map;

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
import org.springframework.beans.factory.annotation.Configurable;

@Path("/issue-substitution")
@Produces(MediaType.APPLICATION_JSON)
@Singleton
@Configurable
public class IssueSubstitutionProcessResource extends ResourceBase {
	private final static Logger logger = LoggerFactory.getLogger(IssueSubstitutionProcessResource.class);

	public IssueSubstitutionProcessResource() {

	}
	
	@Path("/v1/create")
	@POST
	public String createIssueSubstitutionProcess(String jsonData) {
		// The key returned by the create call goes into the shared response as issueObjKey, and
		// handleRequest then sets isOK to Y.
		return handleRequest(jsonData, (company, user, request, response) -> {
			response.put("issueObjKey", marsIF.createIssueSubstitutionProcess(company, user, request));
		});
	}

	@Path("/v1/execute")
	@POST
	public String executeIssueSubstitutionProcess(String jsonData) {
		return handleRequest(jsonData, (company, user, request, response) -> {
			// Nothing is added to the response, so a successful reply carries only isOK.
			marsIF.executeIssueSubstitutionProcess(company, user, request);
		});
	}
	
	@Path("/v1/doc/batch-prepare")
	@POST
	public String prepareDocSubstitutionBatch(String jsonData) {
		JSONObject response = new JSONObject();
		// Preset so that every failure path returns isOK N; on success the service result is
		// returned instead of this object.
		response.put("isOK", "N");
		
		try {
			JSONObject json = new JSONObject(jsonData);
			Company company = companyIF.findCompany(json.getInt("companyKey"));
			User user = userIF.getUserByUserKey(company, json.getInt("userKey"));
			
			JSONArray docObjKeys = json.getJSONArray("docObjKeys");
			
			// The service's JSON is returned as is, so on success this method adds no isOK of its
			// own.
			return marsIF.prepareDocSubstitutionBatch(company, user, docObjKeys).toString();
		} catch (Exception ex) {
			response.put("msg", ex.toString());
			logger.error("fail to prepare doc substitution batch", ex);
			return response.toString();
		}
	}
	
	@Path("/v1/doc/batch-process")
	@POST
	public String processDocSubstitutionBatch(String jsonData) {
		JSONObject response = new JSONObject();
		response.put("isOK", "N");
		
		try {
			JSONObject json = new JSONObject(jsonData);
			Company company = companyIF.findCompany(json.getInt("companyKey"));
			User user = userIF.getUserByUserKey(company, json.getInt("userKey"));
			
			JSONArray items = json.getJSONArray("items");
			
			return marsIF.processDocSubstitutionBatch(company, user, items).toString();
		} catch (DocSubstitutionBatchException ex) {
			return ex.getErrorResponse().toString();
		} catch (Exception ex) {
			response.put("msg", ex.toString());
			logger.error("fail to handle doc substitution batch process", ex);
			return response.toString();
		}
	}
	
	@GET
	@Path("/v1/process-substitution-object/{company_key: [0-9]+}/{user_key: [0-9]+}")
	public String getProcessSubstitutionObject(@PathParam("company_key") int companyKey,
											   @PathParam("user_key") int userKey,
											   @QueryParam("issue_obj_key") int issueObjKey) {
		JSONObject response = new JSONObject();
		try {
			// The originator fields are returned for every issue; for an issue that is not a
			// substitution issue they are the only keys in the response.
			Issue issue = marsIF.getIssue(issueObjKey);
			response.put("originatorType", issue.getOriginatorType());
			response.put("originatorKey", issue.getOriginatorKey());
			
			// Company and user are resolved only in this branch because only the substitution
			// object and its localized labels need them.
			if (issue.isProcessSubstitutionIssue()) {
				Company company = companyIF.findCompany(companyKey);
				User user = userIF.getUserByUserKey(company, userKey);
				CtuResourceBundle rb = user.getResourceBundle();
				Map data = issue.getProcessSubstitutionObject(company, user);
				Object obj = data.get("obj");
				ObjectMapper objectMapper = new ObjectMapper();
				
				// An object of any other type leaves the response without object, summary and
				// title.
				if (obj instanceof Doc doc) {
					response.put("folderObjKey", data.get("folderKey"));
					// The extension is compared ignoring case, so both pdf and PDF give true.
					response.put("isPdf", "PDF".equalsIgnoreCase(doc.getFileExtension()));
					setJsonResponseObjects(
						response,
						new JSONObject(objectMapper.writeValueAsString(doc.getDocBaseBean(user))),
						doc.getDocSummary(),
						"cross_proj_doc_holder".equals(issue.getProjName()) ? rb.getString("wm.label.doc_base") : rb.getString("wm.label.document")
					);
				} else if (obj instanceof DocDelivery docDelivery) {
					setJsonResponseObjects(
						response,
						new JSONObject(objectMapper.writeValueAsString(docDelivery)),
						docDelivery.getSummary(),
						"I".equals(docDelivery.getType()) ? rb.getString("wm.label.doc_delivery.inbound") : rb.getString("wm.label.doc_delivery.outbound")
					);
				} else if (obj instanceof TaskBase tb) {
					// The project is loaded from the task's root key to read its configured
					// labels: a data item uses the second task label, any other task the first.
					ProjectBase projectBase = projectIF.getProject(company, tb.getRootObjKey()).getProjBase();
					response.put("isDataItem", tb.isDataItemOfTask());
					setJsonResponseObjects(
						response,
						new JSONObject(objectMapper.writeValueAsString(tb.getTaskBaseBean())),
						tb.getName(),
						tb.isDataItemOfTask() ? projectBase.getSecondTaskLabel() : projectBase.getTaskLabel()
					);
				}
			}
		} catch (Exception ex) {
			// isOK is written only here, so a successful reply has no isOK key at all.
			response.put("isOK", "N");
			response.put("msg", ex.toString());
			logger.error("fail to get process substitution object", ex);
		}
		
		return response.toString();
	}
	
	/**
	 * Writes the three keys shared by all three object kinds, so the client reads the same fields
	 * whatever the object is.
	 */
	private void setJsonResponseObjects(JSONObject response, JSONObject object, String summary, String title) {
		response.put("object", object);
		response.put("summary", summary);
		response.put("title", title);
	}
	
	/**
	 * Runs the handler between a preset isOK N and a final isOK Y, so Y is set only when lookup
	 * and handler both return without throwing.
	 */
	protected String handleRequest(String jsonData, IssueSubstitutionRequestHandler handler) {
		JSONObject response = new JSONObject();
		response.put("isOK", "N");
		User user = null;

		try {
			JSONObject json = new JSONObject(jsonData);

			Company company = companyIF.findCompany(json.getInt("companyKey"));
			user = userIF.getUserByUserKey(company, json.getInt("userKey"));
			handler.handle(company, user, json, response);

			response.put("isOK", "Y");
		} catch (ValidationException ve) {
			// The message is localized with the user's bundle, so no msg is added when validation
			// fails before the user is resolved; errors while building it are swallowed and the
			// reply still says N.
			try {
				if (user != null) {
					response.put("msg", TMWMUtil.produceValidationExceptionMessages(user.getResourceBundle(), ve));
				}
			} catch (Exception ignore) {}
		} catch (Exception ex) {
			response.put("msg", ex.toString());
			logger.error("fail to handle issue substitution process", ex);
		}

		return response.toString();
	}

	/**
	 * A dedicated interface lets the handler lambdas throw the checked ValidationException.
	 */
	private interface IssueSubstitutionRequestHandler {
		void handle(Company company, User user, JSONObject json, JSONObject response) throws ValidationException;
	}
}
