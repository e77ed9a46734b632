/*
 * Serves REST endpoints for a company's projects: listing and reading projects, listing members,
 * building e-mail recipient lists, reporting a user's project role, managing two project info
 * images, storing external links and saving a per-user project menu action. Most handlers first
 * resolve a Company with companyIF.findCompany and pass that object, or the raw keys, to userIF,
 * projectIF, notifierIF or marsIF, then turn the result into JSON. The first two handlers report
 * failure as a WebApplicationException carrying an HTTP status. The third does the same but wraps
 * its result in an envelope. The rest always answer with a JSON string whose "isOK" is "Y" or "N",
 * plus an optional "msg".
 */
package com.fenmetia.tm.ws.rest;

import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.FileUtil;
import com.fenmetia.framework.common.InvalidParameterServerException;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.tm.data.Attachment;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.MemberProjRole;
import com.fenmetia.tm.data.MenuActionRequest;
import com.fenmetia.tm.data.ProjMember;
import com.fenmetia.tm.data.ProjSubTeamBase;
import com.fenmetia.tm.data.ProjTeam;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.ProjectBase;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.UserProjRole;
import com.fenmetia.tm.server.file.FileSizeLimitException;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import javax.inject.Singleton;
import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.WebApplicationException;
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
import org.springframework.beans.factory.annotation.Configurable;

@SuppressWarnings("deprecation")
@Path("/")
@Produces(MediaType.APPLICATION_JSON)
@Singleton
@Configurable
public class ProjectResource extends ResourceBase {
	
	/**
	 * Logger for ProjectResource
	 */
	private static final Logger LOGGER = LoggerFactory
			.getLogger(ProjectResource.class);
		
	/**
	 * Get ProjectBase List
	 * @param companyKey
	 * @param user_key
	 * @return the ProjectBase object list
	 * @throws ValidationException 
	 */
	@GET
	@Path("/projects/{company_key: [0-9]*}")
	public final List<ProjectBase> getProjectBases(
			@PathParam("company_key") int companyKey,
			@DefaultValue("0")@QueryParam("user_key")int user_key) throws ValidationException {
		// A missing user_key query parameter becomes 0 through @DefaultValue, so it fails the
		// first check. A company_key of 42 fails the second. Both failures end as 404.
		try 
		{			
			if(user_key <= 0)
				throw new ValidationException ("user_key must exist");

			if (companyKey < 100)
				throw new ValidationException("company_key must be greater than 99");
			
			Company company = companyIF.findCompany(companyKey);
			// The user is looked up within the resolved company, so the company must be found
			// first.
			User user = userIF.getUserByUserKey(company, user_key);
			
			// The returned list is written as a JSON array by the JAX-RS provider, as declared by
			// the class-level @Produces.
			return projectIF.getProjectsByUser(companyKey,user);
		} catch (ValidationException ve) {
			LOGGER.warn("Either user or company not found.", ve);
			throw new WebApplicationException(Response.Status.NOT_FOUND);
		} catch (ServerException se) {
			// Exception happened in web service server
			LOGGER.warn("Getting projects by company occurs exception!", se);
			// Both lookup failures and server errors map to 404 here, so a client cannot tell a
			// bad key from a server fault.
			throw new WebApplicationException(Response.Status.NOT_FOUND);
		} 
	}
	
	/**
	 * Get ProjectBase object
	 * @param companyKey
	 * @param projObjKey
	 * @return the ProjectBase object
	 * @throws ValidationException 
	 */
	@GET
	@Path("/project/{company_key: [0-9]*}/{proj_obj_key: [0-9]*}")
	public final ProjectBase getProjectBase(@PathParam("company_key") int companyKey,
			@PathParam("proj_obj_key") int projObjKey ,
			@DefaultValue("0")@QueryParam("user_key")int user_key) throws ValidationException{
		try 
		{	

			if(user_key <= 0)
				throw new ValidationException ("user_key must exists");

			if (companyKey < 100)
				throw new ValidationException("company_key must be greater than 99");
			
			Company company=companyIF.findCompany(companyKey);
			ProjTeam projTeam = projectIF.getProjTeam(company, projObjKey);			
			// Membership is checked before the project is loaded, so a caller outside the team
			// gets 400 even when the project exists.
			if (projTeam==null || projTeam.containsUser(user_key)==false)
				throw new ValidationException ("User not in this Project: " + projObjKey);			
			ProjectBase projectBase= projectIF.getProjectBase(companyKey, projObjKey);
			// A null project after the membership check is treated as a server-side miss and
			// becomes 404 rather than 400.
			if (projectBase==null)
				throw new ServerException ("Not find this Project: " + projObjKey);
			return projectBase;
		} catch (ValidationException ve) {
			LOGGER.warn("Project, user or company not found.", ve);
			// Validation failures map to 400 here, unlike getProjectBases, which maps them to 404.
			throw new WebApplicationException(Response.Status.BAD_REQUEST);
		} catch (ServerException se) {
			// Exception happened in web service server
			LOGGER.warn("Getting projects by company occurs exception!", se);
			throw new WebApplicationException(Response.Status.NOT_FOUND);
		} 
	}
	
	/**
	 * Get all project members as Json String.  
	 * @param company_key
	 * @param proj_obj_key
	 * @param user_key
	 * @return JSON object string holding the members as JSON array string
	 * @throws ValidationException
	 */
	@GET
	@Path("/ProjMembers/{company_key: [0-9]*}/{proj_obj_key: [0-9]*}")
	public final String getProjMembers(
			@PathParam("company_key") int company_key,
			@PathParam("proj_obj_key") int proj_obj_key,
			@DefaultValue("0")@QueryParam("user_key") int user_key) throws ValidationException {
		String ret_data=null;
		
		try {			
			if(company_key < 100)
				throw new ValidationException("company_key must be greater than 99");
			
			Company company = companyIF.findCompany(company_key);
			
			if (company==null)
				throw new ValidationException("Company not found.");
			
			ProjTeam pt=projectIF.getProjTeam(company,proj_obj_key);
			if (pt==null)
				throw new ValidationException("Project not found.");
			// With no user_key query parameter the key is 0, and it goes through the same
			// membership test.
			if (pt.containsUser(user_key)==false)
				throw new ValidationException ("User not in this Project: " + proj_obj_key);

			// Only the users returned by getCanWorkActiveMembers are listed; other team members
			// are left out.
			List<User> userlist = pt.getCanWorkActiveMembers();
			if (userlist==null)
				throw new ValidationException("Project Team not found.");
			
			List<Map<String, Object>> listmaps = new ArrayList<>();
			// Each user is reduced to userKey, userID and userName, so no role or e-mail data is
			// exposed by this endpoint.
			for (User u:userlist){
				Map<String, Object> m=new HashMap<>();
				m.put("userKey", u.getUserKey());
				m.put("userID", u.getUserID());
				m.put("userName", u.getUserName());
				listmaps.add(m);
			}
			
			ObjectMapper oMap = new ObjectMapper();			
			// Jackson turns the list into a JSON array string, for example
			// [{"userKey":7,"userID":"jdoe","userName":"J Doe"}].
			ret_data=oMap.writeValueAsString(listmaps);
			
		} catch (ValidationException ve) {
			// Validation is wrong.
			LOGGER.warn("Project, ProjTeam or company not found.", ve);  
			
			/*
			 * Cannot find the given company key is equivalent to the
			 * semantic error in the request. We cannot answer this
			 * request because we have no corresponding data to answer.
			 */
			throw new WebApplicationException(Response.Status.BAD_REQUEST);   // error in semantics
		} catch (JsonProcessingException je) {
			// Custom Json exception object program error.
			 LOGGER.warn(je.getMessage(), je);
			 
			/*
			 * This happens when the member list cannot be
			 * serialized to JSON.
			 */
			throw new WebApplicationException(je,
					Response.Status.INTERNAL_SERVER_ERROR);
		} catch (ServerException se) {
			// Exception happened in web service server
			LOGGER.warn("Getting project members by company occurs exception!", se);
			
			/*
			 * Cannot find the given company key is equivalent to the
			 * semantic error in the request. We cannot answer this
			 * request because we have no corresponding data to answer.
			 */
			throw new WebApplicationException(Response.Status.NOT_FOUND);   // error in semantics
		}
		
		// The array is stored as a string value under "Data", not as a nested array, so the reply
		// looks like {"isOk":"Y","Data":"[{...}]"} and clients must parse Data a second time. The
		// key is spelled isOk here.
		JSONObject jsonObj=new JSONObject();
		try {
			jsonObj.put("isOk", "Y");
			jsonObj.put("Data", ret_data);
		} catch (JSONException e) {
		}	
		return jsonObj.toString();
	}
	
	/**
	 * Returns one flat JSON array of users drawn from every project member entry, each user at
	 * most once, with that entry's role flags and group or organisation details.
	 */
	@GET
	@Path("/project/members/{company_key: [0-9]+}")
	public final String getProjMembersAndGroups(
			@PathParam("company_key") int company_key,
			@DefaultValue("0")@QueryParam("proj_obj_key") int proj_obj_key,
			@DefaultValue("0")@QueryParam("user_key") int user_key) {
		
		JSONArray result = new JSONArray();
		
		try {
			
			// No key is validated here; a missing company or team surfaces as an exception in the
			// catch below.
			Company company = companyIF.findCompany(company_key);
			
			ProjTeam pt=projectIF.getProjTeam(company,proj_obj_key);
			
			List<ProjMember> list = pt.getProjMembers();
			
			// Tracks user keys already written. If user 7 belongs to group A and then to
			// organisation B, only the group A record is emitted, carrying group A's role.
			HashSet<Integer> included = new HashSet<Integer>();
			
			for(ProjMember pm : list){
				MemberProjRole role = pm.getMemberProjRole();
				List<User> userlist = pm.getUsers();
				
				for (User u: userlist) {
					if(!included.contains(u.getUserKey())){
						included.add(u.getUserKey());
						
						JSONObject ju = new JSONObject();
						ju.put("userKey", u.getUserKey());
						ju.put("userID", u.getUserID());
						ju.put("userName", u.getUserName());
						// The four permission flags come from the member entry's role, not from
						// the user, so they reflect how the user was reached.
						ju.put("canBrowse", role.canBrowse());
						ju.put("canWork", role.canWork());
						ju.put("canManage", role.canManage());
						ju.put("canAdmin", role.canAdmin());
						ju.put("isSuspended", u.isSuspended());
						
						// Type "G" adds group fields and "O" adds organisation fields; any other
						// type adds neither.
						if ("G".equals(pm.getType())) {
							ju.put("groupID", pm.getId());
							ju.put("groupName", pm.getName());
							ju.put("groupKey", pm.getMemberKey());
						}
						
						else if ("O".equals(pm.getType())) {
							ju.put("orgID", pm.getId());
							ju.put("orgName", pm.getName());
							ju.put("orgKey", pm.getMemberKey());
						}
						
						result.put(ju);
					}
				}
				
			}
			
			
		} catch (Exception e) {
			// Any failure is only logged; the caller receives whatever records were appended
			// before it, possibly an empty array.
			LOGGER.error("Fail to get project members", e);
		}
		
		return result.toString();
	}
	
	/**
	 * Expects a JSON body with companyKey, projObjKey, taskKey, issueTypeKey and isShowTask.
	 */
	@POST
	@Path("/project/setInShowTaskDetail")
	@Consumes(MediaType.APPLICATION_JSON)
	public final String setInShowTaskDetail(String jsonBody) {
		JSONObject jsonObj=new JSONObject();
		
		
		try {
			JSONObject request = new JSONObject(jsonBody);
			int companyKey			= request.getInt("companyKey");
			int projObjKey	= request.getInt("projObjKey");
			// The body field "taskKey" feeds issueTypeKey and the body field "issueTypeKey" feeds
			// refIssueTypeKey, in that crossed order, for both service calls below.
			int issueTypeKey		= request.getInt("taskKey");
			int refIssueTypeKey		= request.getInt("issueTypeKey");
			String isShowTask		= request.getString("isShowTask");
				
			
			// A row is inserted only when the count query returns zero; a nonzero count leaves
			// storage untouched and still replies "Y", so repeating the request does not insert
			// again.
			int issueTypeShowCount=marsIF.getProjIssueTypeCountOfShowSetting(companyKey, projObjKey, refIssueTypeKey, isShowTask,issueTypeKey);
			if(issueTypeShowCount==0)
				marsIF.insertIsShowTask(companyKey, projObjKey, refIssueTypeKey, isShowTask,issueTypeKey);
			
				jsonObj.put("isOK", "Y");
			
			
		} catch (Exception e) {			
		
				// On failure, such as a missing body field that makes getInt or getString throw,
				// the exception object itself is stored under isOK in place of "Y".
				jsonObj.put("isOK", e);
			
			LOGGER.error("Fail to get project task issue type list", e);
		}
		
		return jsonObj.toString();
		
	}
	
	@POST
	@Path("/save_external_links")
	@Consumes(MediaType.APPLICATION_JSON)
	public final String updateExternalLinks(String jsonBody) {
		JSONObject response = new JSONObject();
		// Starts as "N" and is set to "Y" only after both service calls succeed.
		response.put("isOK", "N");
		
		try {
			JSONObject request = new JSONObject(jsonBody);
			int companyKey 				= request.getInt("companyKey");
			int projObjKey 				= request.getInt("projObjKey");
			JSONArray requestArray 		= request.getJSONArray("projectExternalLinks");
			
			JSONObject externalLinksObj = new JSONObject();
			// The array is wrapped as {"external_links":[...]} and stored as one JSON string. A
			// request array [{"name":"Wiki"}] is saved as {"external_links":[{"name":"Wiki"}]}.
			externalLinksObj.put("external_links", requestArray);
			String externalLinks = JSONObject.valueToString(externalLinksObj);
			
			projectIF.updateProjExternalLinks(companyKey, projObjKey, externalLinks);
			// The cached project is dropped after the update, so a later read loads the stored
			// links instead of a stale copy.
			projectIF.removeCachedProject(companyKey, projObjKey);
			response.put("isOK", "Y");
		}
		
		catch (Exception e) {
			response.put("msg", "Fail to update project external links");
			LOGGER.error("Fail to update project external links", e);
		}
		
		return response.toString();
	}
		
	@GET
	@Path("/project/{company_key: [0-9]+}/{user_key: [0-9]+}/email/selection")
	@Produces(MediaType.APPLICATION_JSON)
	public String getWorkSheetEmailSelectionList(
			@PathParam("company_key") int companyKey,
			@PathParam("user_key") int userKey,
			@QueryParam("proj_obj_key") int projObjKey
	) {
		try {
			Company c    = companyIF.findCompany(companyKey);
			User u       = userIF.getUserByUserKey(c, userKey);
			// The notifier's selection list is the base object, and "members" and "teams" are
			// added to it below.
			JSONObject out = notifierIF.getEmailSelectionList(c, u, true);
			
			// 99 and 98 are the document delivery root folders, served by the doc center project
			boolean isDocDeliveryRoot = projObjKey == 99 || projObjKey == 98;
			// For proj_obj_key 98 or 99 the company's doc center project is loaded instead, and
			// its members and teams are listed.
			Project p    = projectIF.getProject(c, isDocDeliveryRoot? c.getDocCenterObjKey(): projObjKey);
			// Raw Lists are used here, so each element is cast to ProjMember or ProjSubTeamBase in
			// the loops.
			List 
				projMemberList   = p.getProjTeam().getProjMembers(),
				projSubTeamBaseList = p.getProjSubTeams();
			
			JSONArray members = new JSONArray();
			for (Object o: projMemberList) {
				ProjMember pm = (ProjMember) o;
				MemberProjRole role = pm.getMemberProjRole();
				
				// No de-duplication here: a user reached through two member entries yields two
				// records, each with that entry's role flags.
				for (Object pmu: pm.getUsers()) {
					User pmuu = (User) pmu;
					JSONObject rec = new JSONObject();
					rec.put("key",         pmuu.getUserKey());
					rec.put("name",        pmuu.getUserName());
					rec.put("id",          pmuu.getUserID());
					// The address comes from getActiveEmail, so each record carries the user's
					// active e-mail.
					rec.put("email",       pmuu.getActiveEmail());
					rec.put("canAdmin",    role.canAdmin());
					rec.put("canManage",   role.canManage());
					rec.put("canWork",     role.canWork());
					members.put(rec);
				}
			}
			out.put("members", members);
			
			JSONArray teams = new JSONArray();
			for (Object o: projSubTeamBaseList) {
				ProjSubTeamBase pstb = (ProjSubTeamBase) o;
				JSONObject rec = new JSONObject();
				rec.put("key",  pstb.getProjSubTeamKey());
				rec.put("name", pstb.getSubTeamName());
				teams.put(rec);
			}
			out.put("teams", teams);
			
			return out.toString();
		} catch (Exception e) {
			LOGGER.error("fail to get worksheet email selection list", e);
			return new JSONObject().toString();
		}
	}	
	
	@GET
	@Path("/{company_key: [0-9]+}/{user_key: [0-9]+}/project/access/{proj_obj_key: [0-9]+}")
	public String canAccessProject(
			@DefaultValue("-1") @PathParam("company_key") int companyKey,
			@DefaultValue("-1") @PathParam("user_key") int userKey,
			@DefaultValue("-1") @PathParam("proj_obj_key") int projObjKey
	) {
		JSONObject response = new JSONObject();
		response.put("isOK", "N");
		// These -1 checks compare against the @DefaultValue of each path parameter.
		if (companyKey==-1) {
			response.put("msg", "companyKey not valid");
			return response.toString();
		}
		if (userKey==-1) {
			response.put("msg", "userKey not valid");
			return response.toString();
		}
		if (projObjKey==-1) {
			response.put("msg", "projObjKey not valid");
			return response.toString();
		}
		try {
			Company c    = companyIF.findCompany(companyKey);
			User u       = userIF.getUserByUserKey(c, userKey);
			Project p     = projectIF.getProject(c, projObjKey);
			
			// The team is reset by project key before computeUserProjRole runs, so the role is
			// computed only after the reset.
			projectIF.resetProjTeamByProjectKey(c, p.getProjObjKey());
			
			UserProjRole upr = projectIF.computeUserProjRole(p, u);
			
			response.put("canAdmin", upr.canAdmin());
			response.put("canManage", upr.canManage());
			response.put("canWork", upr.canWork());
			response.put("canBrowse", upr.canBrowse());
			
			response.put("isOK", "Y");
		} catch (Exception e) {
			// The exception object itself is placed under "msg", and isOK stays "N".
			response.put("msg", e);
		}
		return response.toString();
	}
	
	/**
	 * @param companyKey, user_key, proj_obj_key
	 * @param imgNo : 1 or 2 for left and right image, repectively.
	 * @return base64 picture
	 */
	@GET
	@Path("/{company_key: [0-9]*}/{user_key: [0-9]*}/{proj_obj_key: [0-9]*}/project/info/img/{no: [1-2]}")
	@Consumes(MediaType.APPLICATION_JSON)
	public final String getProjInfoImg(@DefaultValue("0") @PathParam("company_key") int companyKey,
			@DefaultValue("0") @PathParam("user_key") int userKey,
			@DefaultValue("0") @PathParam("proj_obj_key") int projObjKey,
			@DefaultValue("1") @PathParam("no") int imgNo) {

		JSONObject response=new JSONObject();
		response.put("isOK", "N");

		try{
			// Each key must be positive and imgNo must be 1 (left image) or 2 (right image).
			if(companyKey <= 0 || userKey <= 0 || projObjKey <= 0 || (imgNo != 1 && imgNo !=2) )
				throw new InvalidParameterServerException();

			JSONObject json =projectIF.getProjImgWithBase64(companyKey,projObjKey,userKey,imgNo);

			// A null result leaves isOK "N" with no "msg", which tells the client there is no
			// image.
			if (json!=null){
				response.put("isOK", "Y");
				// The cast selects put(String, Object), so the image JSON is nested as an object
				// under "data".
				response.put("data", (Object)json);
			}
		}catch (InvalidParameterServerException e) {
			response.put("msg", "Invalid params");
		}catch (IOException e) {
			// Only IOException and the parameter error are caught here; unchecked exceptions reach
			// the JAX-RS runtime.
			response.put("msg", e);
		}
		
		return response.toString();		
	}

	/**
	 * Uploads a project info image.
	 * @param imgNo : 1 or 2 for left and right image, repectively.
	 * @return JSON result string
	 */
	@PUT
	@Path("/{company_key: [0-9]*}/{user_key: [0-9]*}/{proj_obj_key: [0-9]*}/project/info/img/{no: [1-2]}")
	@Consumes({MediaType.MULTIPART_FORM_DATA})		
	public final String createProjInfoImg(@DefaultValue("0") @PathParam("company_key") int companyKey,
			@DefaultValue("0") @PathParam("user_key") int userKey,
			@DefaultValue("0") @PathParam("proj_obj_key") int projObjKey,
			@DefaultValue("1") @PathParam("no") int imgNo,
			@FormDataParam("file") InputStream fileInputStream,
			@FormDataParam("file") FormDataBodyPart fileContent,
			@FormDataParam("file") FormDataContentDisposition fileMetaData) {

		// All three "file" parameters bind the same multipart part: the stream holds the bytes,
		// the body part holds the media type, and the disposition holds the file metadata.
		JSONObject response=new JSONObject();
		response.put("isOK", "N");
		try{
			if(companyKey <= 0 || userKey <= 0 || projObjKey <= 0 || (imgNo != 1 && imgNo !=2) || fileContent==null)
				throw new InvalidParameterServerException();

			// validate file type
			String mediaType = fileContent.getMediaType().toString();
			if (!mediaType.contains("image/png") && !mediaType.contains("image/jpeg")
					&& !mediaType.contains("image/bmp") && !mediaType.contains("image/gif") 
					&& !mediaType.contains("image/webp"))
			{				
				// The rejection message is localised through the company's resource bundle before
				// the plain Exception is thrown.
				Company company =  companyIF.findCompany(companyKey);
				CtuResourceBundle rb = company.getResourceBundle();
				response.put("msg", rb.getString("msg.uda_type_16.only_supported_types"));
				// The bare Exception jumps to the generic catch, which sees that "msg" is already
				// set and so neither logs nor overwrites it.
				throw new Exception ();				
			}	
			
			
			
			projectIF.createProjImg(companyKey,userKey,projObjKey,imgNo,fileInputStream,fileContent,fileMetaData);
			response.put("isOK", "Y");
		}catch (InvalidParameterServerException e) {
			response.put("msg", "Invalid params");
		}catch (FileSizeLimitException e) {
			Company company = companyIF.findCompany(companyKey);
			CtuResourceBundle rb = company.getResourceBundle();
			String errorMsg = rb.getString("msg.validation.file.size.limit.exceed");
			// The "{0}" placeholder is replaced with the configured maximum attachment size,
			// formatted by FileUtil.bytesToDisplaySize.
			errorMsg = errorMsg.replace("{0}", FileUtil.bytesToDisplaySize(Integer.valueOf(app.getMaxAttachmentSize())));
			response.put("msg", errorMsg);
		}catch (Exception e) {
			// Only unexpected failures, which have set no message yet, are logged and given the
			// generic text.
			if (!response.has("msg")) {
				LOGGER.error("Fail to create project info image", e);
				response.put("msg", "Fail to create project info image");
			}
		}

		return response.toString();	
	}
	
	/**
	 * Removes a project info image.
	 * @param companyKey, user_key, proj_obj_key, imgNo
	 * @return JSON result string
	 */
	@DELETE
	@Path("/{company_key: [0-9]*}/{user_key: [0-9]*}/{proj_obj_key: [0-9]*}/project/info/img/{no: [1-2]}")
	@Consumes("application/json")
	public final String removeProjInfoImg(@DefaultValue("0") @PathParam("company_key") int companyKey,
			@DefaultValue("0") @PathParam("user_key") int userKey,
			@DefaultValue("0") @PathParam("proj_obj_key") int projObjKey,
			@DefaultValue("1") @PathParam("no") int imgNo){
		
		JSONObject response = new JSONObject();
		response.put("isOK", "N");
		try {
			if(companyKey <= 0 || userKey <= 0 || projObjKey <= 0 || (imgNo != 1 && imgNo !=2))
				throw new InvalidParameterServerException();
			Company company =  companyIF.findCompany(companyKey);
			// The existing attachment is fetched first and handed to removeProjImg together with
			// the company and keys.
			Attachment attach = projectIF.getProjImg(companyKey, projObjKey, userKey, imgNo);
			projectIF.removeProjImg(company, projObjKey, userKey, imgNo, attach);
			response.put("isOK", "Y");
		} catch (InvalidParameterServerException e) {
			response.put("msg", "Invalid params");
		}catch (Exception e) {
			// Any failure other than a bad parameter puts the exception object itself under "msg".
			response.put("msg", e);
		}
		return response.toString();
		
	}
	
	@POST
	@Path("/{company_key:[0-9]*}/{user_key:[0-9]*}/{proj_obj_key:[0-9]*}/project/menu/action")
	@Consumes(MediaType.APPLICATION_JSON)
	@Produces(MediaType.APPLICATION_JSON)
	public String saveProjectMenuAction(
			@DefaultValue("0") @PathParam("company_key") int companyKey,
			@DefaultValue("0") @PathParam("user_key") int userKey,
			@DefaultValue("0") @PathParam("proj_obj_key") int projObjKey,
			MenuActionRequest requestObj) {
		
		JSONObject response = new JSONObject();
		response.put("isOK", "N");

		// Checks all three path keys before the body is read, and answers "N" with a message when
		// any key is not positive.
		if (companyKey <= 0 || userKey <= 0 || projObjKey <= 0) {
			response.put("msg", "Invalid resource IDs: companyKey, userKey, or projObjKey is invalid.");
			return response.toString();
		}

		String menuId = requestObj.getMenuId();
		// Both a null and an empty menuId are rejected before any service call.
		if (menuId == null || menuId.isEmpty()) {
			response.put("msg", "menuId is required in request body.");
			return response.toString();
		}

		try {
			// companyKey is only validated; the service receives projObjKey, userKey and menuId.
			projectIF.saveProjectMenuAction(projObjKey, userKey, menuId);
			response.put("isOK", "Y");
		} catch (Exception e) {
			LOGGER.error("saveProjectMenuAction failed", e);
			response.put("msg", "Error processing menu action: " + e.getMessage());
		}
		
		return response.toString();
	}
	
	@DELETE
	@Path("/{company_key:[0-9]*}/{user_key:[0-9]*}/{proj_obj_key:[0-9]*}/project/menu/action")
	@Produces(MediaType.APPLICATION_JSON)
	public String deleteProjectMenuAction(
			@DefaultValue("0") @PathParam("company_key") int companyKey,
			@DefaultValue("0") @PathParam("user_key") int userKey,
			@DefaultValue("0") @PathParam("proj_obj_key") int projObjKey) {
		
		JSONObject response = new JSONObject();
		response.put("isOK", "N");

		if (companyKey <= 0 || userKey <= 0 || projObjKey <= 0) {
			response.put("msg", "Invalid resource IDs: companyKey, userKey, or projObjKey is invalid.");
			return response.toString();
		}
		
		try {
			// Deletion is keyed by project and user only, matching how the save endpoint stores
			// the action.
			projectIF.deleteProjectMenuAction(projObjKey, userKey);
			response.put("isOK", "Y");
		} catch (Exception e) {
			LOGGER.error("deleteProjectMenuAction failed", e);
			response.put("msg", "Error deleting menu action: " + e.getMessage());
		}
		
		return response.toString();
	}
	
	@GET
	@Path("/{company_key:[0-9]*}/{user_key:[0-9]*}/{proj_obj_key:[0-9]*}/project/menu/action")
	@Produces(MediaType.APPLICATION_JSON)
	public String checkProjectMenuExists(
			@DefaultValue("0") @PathParam("company_key") int companyKey,
			@DefaultValue("0") @PathParam("user_key") int userKey,
			@DefaultValue("0") @PathParam("proj_obj_key") int projObjKey) {
		
		JSONObject response = new JSONObject();
		response.put("isOK", "N");

		if (companyKey <= 0 || userKey <= 0 || projObjKey <= 0) {
			response.put("msg", "Invalid resource IDs: companyKey, userKey, or projObjKey is invalid.");
			return response.toString();
		}
		
		try {
			// isOK is "Y" whenever the lookup succeeds; "exists" is true only for a non-empty menu
			// id, so null and "" both report false.
			String menuId = projectIF.loadDefaultMenuId(projObjKey, userKey);
			if (menuId != null && !menuId.isEmpty()) {
				response.put("isOK", "Y");
				response.put("exists", true);
			} else {
				response.put("isOK", "Y");
				response.put("exists", false);
			}
		} catch (Exception e) {
			// A lookup failure leaves isOK "N" and appends the exception message to "msg", with no
			// "exists" key.
			LOGGER.error("checkProjectMenuExists failed", e);
			response.put("msg", "Error checking project menu : " + e.getMessage());
		}
		
		return response.toString();
	}
	

}
