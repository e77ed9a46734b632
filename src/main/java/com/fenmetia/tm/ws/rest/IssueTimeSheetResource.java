/*
 * Offers REST endpoints to list, save and delete issue time sheet entries, passing all storage and
 * serialization to the injected IssueTimeSheetIF. The list call turns failures into an HTTP 500
 * error, while save and delete report failure through an isOK flag in the JSON body.
 */
package com.fenmetia.tm.ws.rest;

import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.IssueTimeSheet;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.server.IssueTimeSheetIF;
import com.fenmetia.tm.servlet.TMWMUtil;

import java.util.List;

import javax.inject.Singleton;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.json.JSONArray;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Configurable;

@Path("/v1/issue_time_sheet")
@Produces(MediaType.APPLICATION_JSON)
@Singleton
@Configurable
public class IssueTimeSheetResource extends ResourceBase {
	private final static Logger logger = LoggerFactory.getLogger(IssueTimeSheetResource.class);

	@Autowired
	private IssueTimeSheetIF issueTimeSheetIF;

	public IssueTimeSheetResource() {
		
	}
	
	@GET
	@Path("/current")
	public String getCurrentUserIssueTimeSheet(@QueryParam("company_key") int companyKey,
			                                   @QueryParam("user_key") int userKey,
			                                   @QueryParam("issue_obj_key") int issueObjKey) {
		// Each entry is serialized by the same service that loads it; an empty list gives an empty
		// JSON array.
		JSONArray response = new JSONArray();
		try {
			List<IssueTimeSheet> list = issueTimeSheetIF.getIssueTimeSheetForUser(companyKey, userKey, issueObjKey);
			for (IssueTimeSheet t : list) {
				response.put(issueTimeSheetIF.serialize(t));
			}
		} catch (Exception ex) {
			logger.error("fail to get current user issue time sheet", ex);
			// Unlike save and delete, a failure here reaches the client as an HTTP 500 status, not
			// as a JSON body.
			throw new WebApplicationException(ex, Response.Status.INTERNAL_SERVER_ERROR);
		}

		return response.toString();
	}
	
	@POST
	@Path("/save")
	public String saveIssueTimeSheet(String jsonBody) {
		JSONObject response = new JSONObject();
		response.put("isOK", "N");
		User user = null;
		
		try {
			JSONObject json = new JSONObject(jsonBody);
			int companyKey = json.getInt("companyKey");
			int userKey = json.getInt("userKey");
			int issueObjKey = json.getInt("issueObjKey");
			
			Company company = companyIF.findCompany(companyKey);
			user = userIF.getUserByUserKey(company, userKey);
			// The whole request body is passed on so the service reads the time sheet fields
			// itself; the saved entry is serialized into data.
			IssueTimeSheet t = issueTimeSheetIF.saveIssueTimeSheet(company, user, issueObjKey, json);
			
			response.put("isOK", "Y");
			response.put("data", issueTimeSheetIF.serialize(t));
		} catch (ValidationException ve) {
			// Any error while building the localized message is ignored, which leaves isOK N with
			// no msg.
			try {
				response.put("msg", TMWMUtil.produceValidationExceptionMessages(user.getResourceBundle(), ve));
			} catch (Exception ignore) {}
		} catch (Exception ex) {
			// Other failures are only logged, so the client sees isOK N without a message.
			logger.error("fail to save issue time sheet", ex);
		}
		
		return response.toString();
	}
	
	@DELETE
	@Path("/delete")
	public String saveIssueTimeSheet(@QueryParam("reportObjKey") int reportObjKey) {
		JSONObject response = new JSONObject();
		response.put("isOK", "N");
		
		try {
			issueTimeSheetIF.deleteIssueTimeSheet(reportObjKey);
			response.put("isOK", "Y");
		} catch (Exception ex) {
			logger.error("fail to delete issue time sheet report object", ex);
		}
		return response.toString(); 
	}
}
