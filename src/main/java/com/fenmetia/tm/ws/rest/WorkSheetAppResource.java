/*
 * Exposes the worksheet REST API under /worksheetapp: loading, creating, toggling, moving and
 * renaming worksheets, checking who may enable one, listing members by role or member type,
 * managing worksheet groups, and uploading and serving icons. Most endpoints first resolve the
 * Company with companyIF.findCompany and then the User within it. They then delegate the real work
 * to workSheetIF or to the organization, user and project interfaces, which come from
 * ResourceBase. Each handler catches its own failures, logs them, and returns a fallback body: an
 * empty JSON array, isOK "N", a localized server-error message, or an HTTP 500.
 */
package com.fenmetia.tm.ws.rest;

import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.SkipTemplateException;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.MemberProjRole;
import com.fenmetia.tm.data.ProjMember;
import com.fenmetia.tm.data.ProjSubTeamBase;
import com.fenmetia.tm.data.ProjTeam;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.WorkSheet;
import com.fenmetia.tm.data.WorkSheetGroup;
import com.fenmetia.tm.servlet.TMWMUtil;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.inject.Singleton;
import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.glassfish.jersey.media.multipart.FormDataBodyPart;
import org.glassfish.jersey.media.multipart.FormDataContentDisposition;
import org.glassfish.jersey.media.multipart.FormDataParam;
import org.json.JSONArray;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Configurable;

@Path("/")
@Produces("application/json")
@Singleton @Configurable
public class WorkSheetAppResource extends ResourceBase {
	/**
	 * Static and shared by every request; the resource itself is a singleton, so handlers keep all
	 * per-request data in locals.
	 */
	private static final Logger logger = LoggerFactory.getLogger(WorkSheetAppResource.class);
		
	@GET
    @Path("/worksheetapp/worksheet/load/{company_key: [0-9]*}/{user_key: [0-9]*}/{group_key: [0-9]*}")
    public String getWorkSheetBases(@PathParam("company_key") int companyKey,  @PathParam("user_key") int userKey, @PathParam("group_key") int groupObjKey) {
		// Starts as an empty array, so a rejected key or a failed lookup still returns "[]" rather
		// than an error status.
		JSONArray result = new JSONArray();
		User user;
		try {
			if (userKey <=0 ) {
				throw new ValidationException("user_key must exists");
			} else if (companyKey < 100) {
				throw new ValidationException("company_key must be greater than 99");
			} else {
				Company company = companyIF.findCompany(companyKey);
				user = userIF.getUserByUserKey(company, userKey);
				result = workSheetIF.getWorkSheetsJsonArray(companyKey,user);
		    	return result.toString();
			} 
		} catch (Exception e) {
			logger.error("Fail to get WorkSheet",e);
		}
		return result.toString();
    }
	
	
	@POST
    @Path("/worksheetapp/worksheet/create/{company_key: [0-9]*}/{user_key: [0-9]*}")
    @Consumes("application/json")
    public String createWorkSheet(@PathParam("company_key") int companyKey, @PathParam("user_key") int userKey, String newWorkSheet) 
    		throws ServerException, SkipTemplateException, JsonProcessingException {
		ValidationException ve = new ValidationException();
		ObjectMapper objectMapper = new ObjectMapper();
		// These lookups run before the try, so an exception thrown while finding the company or
		// user, or while reading its resource bundle, leaves the method instead of producing the
		// JSON error body.
		Company company = companyIF.findCompany(companyKey);
		User user = userIF.getUserByUserKey(company, userKey);
		CtuResourceBundle rb = user.getResourceBundle();
		try {
			int workSheetObjKey = workSheetIF.createWorkSheet(companyKey,userKey,newWorkSheet);
			JSONObject responseData = new JSONObject();
			responseData.put("isOK", "Y");
			responseData.put("workSheetObjKey", workSheetObjKey);
			return responseData.toString();
		} catch (Exception e) {
			logger.debug("Fail to post workSheet, " + e);
			ve.addMessage(rb.getString("v9.error.server_error"));
			String responseData = TMWMUtil.setResponseDataToJSONType(user, ve);
			return responseData;
		}
    }
	
	@POST
    @Path("/worksheetapp/worksheet/toggle/active/{company_key: [0-9]*}/{user_key: [0-9]*}")
    @Consumes("application/json")
    public String toggleWorkSheet(@PathParam("company_key") int companyKey, @PathParam("user_key") int userKey, String workSheetData) 
    		throws ServerException, SkipTemplateException, JsonProcessingException {
		
		ValidationException ve = new ValidationException();
		String responseData = "";
		ObjectMapper objectMapper = new ObjectMapper();
		Company company = companyIF.findCompany(companyKey);
		User user = userIF.getUserByUserKey(company, userKey);
		try {
			workSheetIF.toggleWorkSheetActivated(companyKey, userKey,workSheetData,ve);
			
			if(ve.hasMessage()){
				// Throwing ve sends the collected messages through the same catch path as
				// unexpected errors, so both kinds of failure are formatted the same way.
				throw ve;
			}
			
			responseData = TMWMUtil.setResponseDataToJSONType(user, ve);
			// setResponseDataToJSONType already returns a String, and writeValueAsString
			// serializes it once more. The client therefore receives a quoted JSON string whose
			// content is the response text.
			return objectMapper.writeValueAsString(responseData);
			
		} catch (Exception e) {
			logger.debug("Fail to post workSheet, " + e);
			// The generic server-error message is added only when no validation message exists, so
			// specific messages from the toggle are kept as they are.
			if (!ve.hasMessage()) {
				ve.addMessage(user.getResourceBundle().getString("v9.error.server_error"));
			}
			responseData = TMWMUtil.setResponseDataToJSONType(user, ve);
			return objectMapper.writeValueAsString(responseData);
		}
    }
	
	@POST
    @Path("/worksheetapp/worksheet/move/{company_key: [0-9]*}/{user_key: [0-9]*}")
    @Consumes("application/json")
    public Response moveWorkSheet(@PathParam("company_key") int companyKey, @PathParam("user_key") int userKey, String workSheetData) {
		try {
			workSheetIF.moveWorkSheet(companyKey,userKey,workSheetData);
			return Response.ok().build();
		} catch (Exception e) {
			logger.debug("Fail to post workSheet, " + e);
			return Response.serverError().build();
		}
    }
	
	@GET
    @Path("/worksheetapp/worksheet/get/{company_key: [0-9]*}/{user_key: [0-9]*}/{wsa_obj_key: [0-9]*}")
    public String getWorkSheetBase(@PathParam("company_key") int companyKey,  @PathParam("user_key") int userKey, @PathParam("wsa_obj_key") int wsaObjKey) {
		ObjectMapper objectMapper = new ObjectMapper();
		try {
			
			Company company = companyIF.findCompany(companyKey);
			User user = userIF.getUserByUserKey(company, userKey);
			WorkSheet workSheet = workSheetIF.getWorkSheet(company, wsaObjKey);
			ProjTeam projTeam = workSheet.getProjTeam();
			if (projTeam.containsUser(userKey)||user.isSuperUser()) {
				return objectMapper.writeValueAsString(workSheet.getWorkSheetBase());
			} 
			return new JSONObject().toString();
		} catch (Exception e) {
			logger.error("Fail to get WorkSheet, ", e);
		}
		return "";
    }
	
	@POST
    @Path("/worksheetapp/worksheet/masterdata/rename/{company_key: [0-9]*}/{user_key: [0-9]*}")
    @Consumes("application/json")
    public Response renameWorkSheet(@PathParam("company_key") int companyKey, @PathParam("user_key") int userKey, String jsonBody) {
		try {
			JSONObject request = new JSONObject(jsonBody);
			Company company = companyIF.findCompany(companyKey);
			User user = userIF.getUserByUserKey(company, userKey);
			WorkSheet workSheet = workSheetIF.getWorkSheet(company, request.getInt("workSheetObjKey"));
			if (!workSheet.getProjTeam().containsUser(userKey) && !user.isSuperUser()) {
				return Response.status(Response.Status.FORBIDDEN).build();
			}
			workSheetIF.updateWorkSheetMasterDataLabel(companyKey, request.getInt("workSheetObjKey"), request.getString("masterDataLabel"));
			return Response.ok().build();
		} catch (Exception e) {
			logger.error("Fail to post workSheet, ", e);
			return Response.serverError().build();
		}
    }
	
	@GET
    @Path("/worksheetapp/worksheet/checkenablerole/{company_key: [0-9]*}/{user_key: [0-9]*}/{wsaObjKey: [0-9]*}")
    public String checkUserCanEnable(@PathParam("company_key") int companyKey, @PathParam("user_key") int userKey, @PathParam("wsaObjKey") int wsaObjKey)
    		throws ServerException, SkipTemplateException {
		Company company = companyIF.findCompany(companyKey);
		ValidationException ve = new ValidationException();
		User user = userIF.getUserByUserKey(company, userKey);
		CtuResourceBundle rb  = user.getResourceBundle();
		boolean canEnable = false;
		
    	try{ 
    		int ownerKey = workSheetIF.getWorkSheetBase(companyKey, wsaObjKey).getWorkSheetOwnerKey();
    		if (user.isSuperUser() || ownerKey == userKey) {
    			canEnable = true;
    		}
			JSONObject responseData = new JSONObject();
			responseData.put("isOK", "Y");
			responseData.put("canEnable", canEnable);
			return responseData.toString();

		} catch (Exception e) {
			ve.addMessage(rb.getString("v9.error.server_error"));
			return TMWMUtil.setResponseDataToJSONType(user, ve);
		}
    }
	
	
	/**
	 * The owner test comes first, so an archived owner is shown as "summary - owner label" and
	 * never gets the suspended prefix. A non-owner who is archived is shown as "[suspended label]
	 * summary".
	 */
	public String getWorkSheetUserDisplayName(WorkSheet workSheet, User user, CtuResourceBundle rb) {
		if (user.getUserKey()==workSheet.getWorkSheetBase().getWorkSheetOwnerKey()) {
			return user.getSummary() + " - " + rb.getString("wm.label.worksheet_owner");
		} else if (user.isArchived()) {
			return "[" + rb.getString("wm.label.is.suspended") + "] " + user.getSummary();
		} else {
			return user.getSummary();
		}
	}
	
	@GET
    @Path("/worksheetapp/worksheet/members/{company_key: [0-9]+}/{user_key: [0-9]+}/{wsa_obj_key: [0-9]+}")
    public String getWorkSheetMembers(@PathParam("company_key") int companyKey, @PathParam("user_key") int userKey, @PathParam("wsa_obj_key") int wsaObjKey, @QueryParam("filter") String filter) {

		JSONArray response = new JSONArray();
		try {
			Company company = companyIF.findCompany(companyKey);
			User currentUser = userIF.getUserByUserKey(company, userKey);
			CtuResourceBundle rb  = currentUser.getResourceBundle();

			WorkSheet workSheet = workSheetIF.getWorkSheet(company, wsaObjKey);
			ProjTeam projTeam = workSheet.getProjTeam();
			List<ProjMember> members = projTeam.getProjMembers();

			if ("worker".equals(filter)) {
				members = members.stream().filter((m)->m.getMemberProjRole().canWork()).collect(Collectors.toList());
			} else if ("manager".equals(filter)) {
				members = members.stream().filter((m)->m.getMemberProjRole().canManage()).collect(Collectors.toList());
			} else if ("admin".equals(filter)) {
				members = members.stream().filter((m)->m.getMemberProjRole().canAdmin()).collect(Collectors.toList());
			}

			// A user may belong to several members; list each user only once
			HashSet<Integer> included = new HashSet<Integer>();
			for (ProjMember member : members) {
				MemberProjRole role = member.getMemberProjRole();
				for (User user : member.getUsers()) {
					// Because only the first occurrence is kept, a user's role flags come from the
					// first member in list order that contains them. For example, a user in a
					// browse-only member listed before an admin member is reported with canAdmin
					// false.
					if(included.contains(user.getUserKey())) {
						continue;
					}
					included.add(user.getUserKey());
					// Roles are computed once per listed user, on the same User object that the
					// display-name and summary calls read next.
					user.setComputedRoles(app.getAppRoles().computeUserRoles(user, company));
					JSONObject m = new JSONObject();
					m.put("userKey", user.getUserKey());					
					m.put("userID", user.getUserID());
					m.put("userName", user.getUserName());
					m.put("displayName", getWorkSheetUserDisplayName(workSheet, user, rb));
					m.put("summary", user.getSummary());
					m.put("suspended", user.isSuspended());
					m.put("isSuperUser", user.isSuperUser());
					m.put("canBrowse", role.canBrowse());
					m.put("canWork", role.canWork());
					m.put("canManage", role.canManage());
					m.put("canAdmin", role.canAdmin());
					m.put("userType", user.getUserType());	
					m.put("orgKey", user.getOrgKey());	
					m.put("isArchived", user.isArchived());
					response.put(m);
				}
			}
			
		} catch (Exception e) {
			// A failure part-way leaves response holding the entries added so far, and that
			// partial array is returned.
			logger.error("Fail to get worksheet members", e);
		}

		return response.toString();
    }
	
	@GET
    @Path("/worksheetapp/worksheet/members/{member_type}/{company_key: [0-9]+}/{user_key: [0-9]+}/{wsa_obj_key: [0-9]+}")
    public String getWorkSheetMembers(@PathParam("member_type") String memberType,@PathParam("company_key") int companyKey, @PathParam("user_key") int userKey, @PathParam("wsa_obj_key") int wsaObjKey) {
		JSONArray response = new JSONArray();
		try {
			Company company = companyIF.findCompany(companyKey);
			User currentUser = userIF.getUserByUserKey(company, userKey);
			CtuResourceBundle rb  = currentUser.getResourceBundle();
			if (memberType.equals("org")) {
				List<Map<String, String>> orgMember = organizationIF.getOrganizationInWSTeam(companyKey, wsaObjKey);
				for (Map orgObj:orgMember) {
					JSONObject m = new JSONObject();
					m.put("orgObjKey", orgObj.get("orgObjKey"));	
					m.put("orgId", orgObj.get("orgId"));	
					m.put("orgName", orgObj.get("orgName"));
					m.put("orgStatus", orgObj.get("status"));
					m.put("projMemberProjRoles", orgObj.get("memberProjRoles"));
					m.put("projMemberType", orgObj.get("memberType"));
					response.put(m);
				}
			} else if (memberType.equals("userGroup")) {
				List<Map<String, String>> userGroupMember = userIF.getUserGroupInWSTeam(companyKey, wsaObjKey);
				logger.info("userGroup:" + userGroupMember);
				// Only the user-group branch guards against a null list; a null result in the
				// other branches ends in the catch and returns "[]".
				if (userGroupMember!=null) {
					for (Map groupObj:userGroupMember) {
						JSONObject m = new JSONObject();
						
						m.put("groupKey", groupObj.get("groupKey"));	
						m.put("groupID", groupObj.get("usergroupid"));	

						// Virtual groups covering all external / all internal users
						if (((String)groupObj.get("groupKey")).equals(String.valueOf(-88888))) {
							m.put("groupName", rb.getString("all_external_user_virtual_group"));	
						} else if (((String)groupObj.get("groupKey")).equals(String.valueOf(-99999))) {
							m.put("groupName", rb.getString("all_internal_user_virtual_group"));
						} else {
							m.put("groupName", groupObj.get("usergroupname"));
						}
												
						m.put("groupStatus", groupObj.get("status"));
						response.put(m);
					}
				}
				
			} else if (memberType.equals("subTeam")) {
				List<ProjSubTeamBase> subTeamMembers = projectIF.getSubteamList(wsaObjKey);
				for(ProjSubTeamBase subTeamObj: subTeamMembers){
					JSONObject m = new JSONObject();
					m.put("subTeamKey", String.valueOf(subTeamObj.getProjSubTeamKey()));
					m.put("subTeamName", subTeamObj.getSubTeamName());
					response.put(m);
				}
			} else {
				logger.error("error type of worksheet org members ");
			}
			
			
		} catch (Exception e) {
			logger.error("Fail to get worksheet org members ", e);
		}
		return response.toString();
    }
	
	
	@GET
    @Path("/worksheetapp/worksheet/groups")
    public List<WorkSheetGroup> getAllWorkSheetGroup(@QueryParam("company_key") int companyKey) {
    	try {
    		return workSheetIF.getAllWorkSheetGroup(companyKey);
    	} catch ( Exception e ){
    		logger.error("fail to get worksheet group", e);
    	}
    	return new ArrayList<WorkSheetGroup>();
    }

	@POST
    @Path("/worksheetapp/worksheet/group/save")
    public String saveWorkSheetGroup(WorkSheetGroup group) {
		// isOK starts as "N" and becomes "Y" only after both the save and the serialization of the
		// group succeed.
		JSONObject response = new JSONObject();
		response.put("isOK", "N");
    	try {
    		workSheetIF.saveWorkSheetGroup(group);
    		ObjectMapper objectMapper = new ObjectMapper();
    		// The group is serialized after saveWorkSheetGroup runs, so the response shows the
    		// object as it stands after that call.
    		response.put("group", new JSONObject(objectMapper.writeValueAsString(group)));
    		response.put("isOK", "Y");
    	} catch ( Exception e ){
    		logger.error("fail to save worksheet group", e);
    	}
    	
    	return response.toString();
    }
	
	@POST
    @Path("/worksheetapp/worksheet/group/delete")
    public String deleteWorkSheetGroup(WorkSheetGroup group) {
    	JSONObject response = new JSONObject();
		response.put("isOK", "N");
		try {
    		// Success depends on the boolean returned by deleteWorkSheetGroup, not only on the
    		// absence of an exception.
    		if(workSheetIF.deleteWorkSheetGroup(group)) {
    			response.put("isOK", "Y");
    		}
    	} catch ( Exception e ){
    		logger.error("fail to delete worksheet group", e);
    	}
    	return response.toString();
    }
	
	@POST
    @Path("/worksheetapp/worksheet/move")
    public String deleteWorkSheetGroup(String requestJSON) {
    	JSONObject response = new JSONObject();
		response.put("isOK", "N");
		try {
			JSONObject request = new JSONObject(requestJSON);
			workSheetIF.moveWorkSheetToGroup(request.getInt("workSheetObjKey"), request.getInt("groupKey"));
			response.put("isOK", "Y");
    	} catch ( Exception e ){
    		logger.error("fail to delete worksheet group", e);
    	}
    	return response.toString();
    }
	
	@POST
    @Path("/worksheetapp/icon/upload")
    @Consumes(MediaType.MULTIPART_FORM_DATA)
    @Produces(MediaType.APPLICATION_JSON)
    public final String uploadWorkSheetIcon(
    		@FormDataParam("companyKey") int companyKey,
    		@FormDataParam("workSheetObjKey") int workSheetObjKey, 
    		@FormDataParam("file") InputStream uploadedInputStream,
            @FormDataParam("file") FormDataContentDisposition fileDetail,
            @FormDataParam("file") FormDataBodyPart fileBody) {
    	JSONObject response = new JSONObject();
		response.put("isOK", "N");
    	try {
    		Company company = companyIF.findCompany(companyKey);
    		workSheetIF.saveIcon(company, workSheetObjKey, uploadedInputStream);
    		response.put("isOK", "Y");
    	} catch ( Exception e ){
    		logger.error("fail to upload worksheet icon", e);
    	}
		return response.toString();
    }
	
	@GET
    @Path("/worksheetapp/icon")
    @Consumes(MediaType.MULTIPART_FORM_DATA)
    @Produces("image/jpeg")
    public final Response getWorkSheetIcon(
    		@QueryParam("companyKey") int companyKey,
    		@QueryParam("workSheetObjKey") int workSheetObjKey) {
    	try {
    		Company company = companyIF.findCompany(companyKey);
    		File file= workSheetIF.getWorkSheetIcon(company, workSheetObjKey);
    		if (file.exists()) {
    			MediaType mediaType = new MediaType("image", "jpeg");	
        		Response.ResponseBuilder response = Response.ok(file);
    			response.header("Content-Disposition", "inline; filename=icon_thumb.jpg").type(mediaType);
    	    	return response.build();
    		}
    	} catch ( Exception e ){
    		logger.error("fail to get worksheet icon", e);
    	}
    	Response.ResponseBuilder response = Response.serverError();
    	return response.build();
    }
	
	

}
