/*
 * Exposes attendance features as JSON web endpoints under /attendance/v1: the current record,
 * saving records, clocking in and out, listing records and their change logs, archiving, company
 * settings, locations, report data and an Excel export. Each handler resolves the company, and
 * usually the user, from keys in the query string or body, delegates the work to attendanceIF, and
 * serializes what comes back. Object-shaped responses start with isOK set to "N" and switch it to
 * "Y" only after the delegate returns without throwing. Errors are logged and, where possible,
 * returned as a msg. Clock-in and clock-out share clock(), which supplies the IP, user checks and
 * response handling around a per-endpoint callback.
 */
package com.fenmetia.tm.ws.rest;

import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.tm.data.AttendanceLocation;
import com.fenmetia.tm.data.AttendanceModLog;
import com.fenmetia.tm.data.AttendanceRecord;
import com.fenmetia.tm.data.AttendanceSetting;
import com.fenmetia.tm.data.AttendanceTreeNode;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.server.AttendanceIF;
import com.fenmetia.tm.servlet.TMWMUtil;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.ByteArrayOutputStream;
import java.text.ParseException;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.inject.Singleton;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.apache.poi.ss.usermodel.Workbook;
import org.json.JSONArray;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

@Singleton
@Path("/attendance/v1")
@Produces(MediaType.APPLICATION_JSON)
public class AttendanceResource extends ResourceBase 
{
	private final static Logger logger = LoggerFactory.getLogger(AttendanceResource.class);
	/**
	 * One mapper is shared by all requests; it turns entity objects (settings, locations, tree
	 * nodes, report rows) into JSON text, which some handlers re-parse into a JSONObject so it
	 * nests inside the response.
	 */
	private final static ObjectMapper objectMapper = new ObjectMapper();
	
	/**
	 * Injected by Spring; all attendance storage, rules and per-locale JSON conversion go through
	 * this delegate.
	 */
	@Autowired
	private AttendanceIF attendanceIF;	
	
	/**
	 * Looks up the company first and then the user inside it; whatever either lookup returns or
	 * throws flows back into the calling endpoint's catch blocks.
	 */
	protected User findUser(int colKey, int useKey) throws ServerException
	{
		Company company = companyIF.findCompany(colKey);
		return userIF.getUserByUserKey(company, useKey);	
	}
	
	@GET
	@Path("/current")
	public String getCurrentAttendance(@QueryParam("companyKey") int companyKey, 
			                           @QueryParam("userKey") int userKey, @QueryParam("t") long timestamp)
	{
		JSONObject result = new JSONObject();
		// Starts as failure so that every exception path below leaves the response marked "N".
		result.put("isOK", "N");
		User user = null;
		
		try			
		{	
			user = findUser(companyKey, userKey);
			
			AttendanceRecord record = attendanceIF.getCurrentAttendanceRecord(user);
			result.put("record", attendanceIF.toJSON(record, user.getResourceBundle().getLocale()));
			
			result.put("isOK", "Y");
		}
		catch (ValidationException ve )
		{
			// If findUser itself threw, user is still null and no localized messages can be built;
			// the nested catch swallows any failure while building them so a response is still
			// returned.
			try {
				if (user != null) {
					result.put("msg", TMWMUtil.produceValidationExceptionMessages(user.getResourceBundle(), ve));
				}
			}
			catch (Exception e1) {}
		}		
		catch (Exception ex)
		{				
			// Any other error is returned as the exception's text in a plain string msg; clock()
			// instead wraps it in a one-element array.
			result.put("msg", ex.toString());			
			logger.error("fail to get current attendance", ex);
		}
		
		return result.toString();
	}
	
	@POST
	@Path("/save")
	public String saveRecord(@Context HttpServletRequest httpServletRequest, String content)
	{
		JSONObject result = new JSONObject();
		result.put("isOK", "N");
		
		User user = null;
		
		try
		{			
			// The body is expected to carry companyKey, userKey and a nested data object; a
			// missing key makes getJSONObject or getInt throw into the generic catch.
			JSONObject request = new JSONObject(content);
			
			JSONObject data = request.getJSONObject("data");
			// An ip sent by the client is kept; only when it is absent does the servlet's remote
			// address fill it in.
			if (! data.has("ip")) {
				data.put("ip", httpServletRequest.getRemoteAddr());
			}
			
			user = findUser(request.getInt("companyKey"), request.getInt("userKey"));
			
			AttendanceRecord record = attendanceIF.saveRecord(data, user);			
			result.put("record",  attendanceIF.toJSON(record, user.getResourceBundle().getLocale()));
			
			result.put("isOK", "Y");
		}
		catch (ValidationException ve)
		{
			try {
				if (user != null) {
					result.put("msg", TMWMUtil.produceValidationExceptionMessages(user.getResourceBundle(), ve));
				}
			}
			catch (Exception e1) {}
		}
		catch (Exception ex)
		{				
			result.put("msg", ex.toString());			
			logger.error("fail to save record", ex);
		}
		
		return result.toString();
	}
	
	/**
	 * Callback that lets clock() run the shared parsing, user checks and response building while
	 * each endpoint supplies its own attendance action.
	 */
	private static interface ClockRequestHandler
	{
		public void onRequest(JSONObject content, User user) throws ValidationException, ParseException;
	}
	
	/**
	 * The handler runs only for a user that exists, is not archived and is active; isOK becomes
	 * "Y" only if the handler returns without throwing.
	 */
	public String clock(String content, String ipAddress, ClockRequestHandler handler)
	{
		JSONObject result = new JSONObject();
		result.put("isOK", "N");
		
		User user = null; 
		
		try
		{			
			JSONObject request = new JSONObject(content);
			
			// Unlike saveRecord, the ip goes on the top-level request object, which is what the
			// handler receives.
			if (! request.has("ip")) {
				request.put("ip", ipAddress);
			}
			
			user = findUser(request.getInt("companyKey"), request.getInt("userKey"));
			if (user != null && (! user.isArchived()) && user.isActive()) {			
				handler.onRequest(request, user);
				result.put("isOK", "Y");
			}
			else {				
				// Error code 10004 marks a missing, archived or inactive user.
				result.put("errorCode", 10004);
				result.put("isOK", "N");
			}
		}
		catch (ValidationException ve)
		{
			try {
				if (user != null) {
					result.put("msg", TMWMUtil.produceValidationExceptionMessages(user.getResourceBundle(), ve));
				}
			}
			catch (Exception e1) {}
		}
		catch (Exception ex)
		{				
			JSONArray jar = new JSONArray();
			jar.put(ex.toString());
			result.put("msg", jar);			
			logger.error("fail to save clock request", ex);
		}
		
		// Re-applies 10004 after the catches. Example: if findUser throws, user stays null and
		// isOK stays "N", so the response carries both the msg array and errorCode 10004. A valid
		// user whose handler throws gets no error code.
		if (user == null || user.isArchived() || (! user.isActive())) {
			if (result.getString("isOK").equals("N")) {
				result.put("errorCode", 10004);
			}
		}
		
		return result.toString();
	}
	
	@POST
	@Path("/clockIn")
	public String clockIn(@Context HttpServletRequest httpRequest, String content)
	{
		// The server clock, in milliseconds, is written as clockIn before delegating, replacing
		// any clockIn value the client sent.
		return clock(content, httpRequest.getRemoteAddr(), (request, user)->{
			request.put("clockIn", System.currentTimeMillis());
			attendanceIF.clockIn(request, user);			
		});							
	}
	
	@POST
	@Path("/clockOut")
	public String clockOut(@Context HttpServletRequest httpRequest, String content)
	{
		// Same as clockIn, stamping the server time as clockOut.
		return clock(content, httpRequest.getRemoteAddr(), (request, user)->{
			request.put("clockOut", System.currentTimeMillis());
			attendanceIF.clockOut(request, user);			
		});							
	}
	
	@GET
	@Path("/records")
	public String getUserRecords(@QueryParam("companyKey") int companyKey, @QueryParam("userKey") int userKey,
			                     @QueryParam("after") long timestamp, 
			                     @QueryParam("showArchived") @DefaultValue("N") String showArchived)
	{
		JSONObject result = new JSONObject();
		result.put("isOK", "N");
		
		try			
		{	
			// check user is valid
			User user = findUser(companyKey, userKey);
			
			// A missing after parameter binds to 0, which gives the epoch start as cutOff.
			Date cutOff = new Date(timestamp);
			
			List<AttendanceRecord> records = attendanceIF.queryByUser(companyKey, userKey, 
					                                                  cutOff, "Y".equals(showArchived));
			JSONArray data = new JSONArray();
			for(AttendanceRecord r : records) {				
				data.put(attendanceIF.toJSON(r, user.getResourceBundle().getLocale()));
			}
			
			result.put("data", data);			
			result.put("isOK", "Y");
		}
		catch (Exception e)
		{		
			// Failures come back as isOK "N" with no msg and no data.
			logger.error("fail to get user records", e);
		}
		
		return result.toString();
	}
	
	@GET
	@Path("/record/logs")
	public String getRecordLogs(@QueryParam("companyKey") int companyKey, @QueryParam("userKey") int userKey,
			                    @QueryParam("attRecordObjKey") int recordKey)
	{
		JSONArray result = new JSONArray();
		
		try			
		{	
			// check user is valid
			User user = findUser(companyKey, userKey);			
			// Logs are loaded by record key alone; the user lookup supplies only the locale for
			// formatting. An empty array is also what any failure returns.
			List<AttendanceModLog> logs = attendanceIF.loadLogs(recordKey);			
			for(AttendanceModLog l : logs)			 
			{
				result.put(attendanceIF.toJSON(l, user.getResourceBundle().getLocale()));
			}			
		}
		catch (Exception e)
		{		
			logger.error("fail to get record logs", e);
		}
		
		return result.toString();
	}
	
	@GET
	@Path("/internal")
	public String getInternalUsers(@QueryParam("companyKey") int companyKey, 
			                       @QueryParam("showArchivedOrg") @DefaultValue("N") String showArchivedOrg, 
			                       @QueryParam("showArchivedUser") @DefaultValue("N") String showArchivedUser)
	{		
		try			
		{	
			Company company = companyIF.findCompany(companyKey);			
			AttendanceTreeNode node = attendanceIF.getCompanyUsers(company, "Y".equals(showArchivedOrg),
					                                               "Y".equals(showArchivedUser));
			
			// The single root node is wrapped in a one-element list so that success and failure
			// both produce a JSON array.
			return objectMapper.writeValueAsString(List.of(node));							
		}
		catch (Exception e)
		{		
			logger.error("fail to get internal users", e);
		}
		
		return new JSONArray().toString();
	}
	
	@POST
	@Path("/record/archive")
	public String archiveRecords(String content)
	{
		JSONObject result = new JSONObject();
		result.put("isOK", "N");
		
		try			
		{	
			// check user is valid
			JSONObject request = new JSONObject(content);
			User user = findUser(request.getInt("companyKey"), request.getInt("userKey"));
			
			// The set removes repeated keys; for example [3, 3, 5] becomes {3, 5}.
			Set<Integer> keys = new HashSet<>();
			JSONArray k = request.getJSONArray("keys");
			for(int i = 0; i < k.length(); i++) {
				keys.add(k.getInt(i));
			}
			
			// The archive flag is passed through as sent; if it is missing, getBoolean throws and
			// the response stays "N".
			attendanceIF.archive(keys, request.getBoolean("archive"), user);
			result.put("isOK", "Y");
		}
		catch (Exception e)
		{		
			logger.error("fail to archive records", e);
		}
		
		return result.toString();
	}
	
	@POST
	@Path("/setting")
	public String saveAttendanceSetting(String content)
	{		
		JSONObject result = new JSONObject();
		result.put("isOK", "N");
		
		User user = null;
		
		try			
		{	
			// check user is valid
			JSONObject request = new JSONObject(content);
			user = findUser(request.getInt("companyKey"), request.getInt("userKey"));
			
			AttendanceSetting s = attendanceIF.saveAttendanceSetting(request, user);			
			// Jackson writes the setting to text, which is parsed back into a JSONObject so it
			// nests as an object rather than a quoted string.
			result.put("setting", new JSONObject(objectMapper.writeValueAsString(s)));
			result.put("isOK", "Y");
		}
		catch (ValidationException ue)
		{
			try {
				result.put("msg", TMWMUtil.produceValidationExceptionMessages(user.getResourceBundle(), ue));
			}
			catch (Exception e1) {}
		}
		catch (Exception e)
		{		
			logger.error("fail to save attendance setting", e);
		}
		
		return result.toString();
	}
	
	@GET
	@Path("/setting")
	public String getAttendanceSetting(@QueryParam("companyKey") int companyKey)
	{
		JSONObject result = new JSONObject();
		result.put("isOK", "N");
		
		try			
		{	
			Company company = companyIF.findCompany(companyKey);			
			// The setting is fetched by company key together with the company's resource bundle.
			AttendanceSetting s = attendanceIF.getAttendanceSetting(companyKey, company.getResourceBundle());
			result.put("setting", new JSONObject(objectMapper.writeValueAsString(s)));
			result.put("isOK", "Y");
		}
		catch (Exception e)
		{		
			logger.error("fail to load attendance setting", e);
		}
		
		return result.toString();
	}
	
	@GET
	@Path("/report/users")
	public String getReportUsers(@QueryParam("companyKey") int companyKey,
			                     @QueryParam("showArchived") @DefaultValue("N") String showArchived)
	{
		JSONArray result = new JSONArray();
		
		try			
		{	
			Company company = companyIF.findCompany(companyKey);
			// The raw list is handed to Jackson as-is, so its element types decide the JSON shape.
			List data = attendanceIF.loadUsers(company, "Y".equals(showArchived));
			
			return objectMapper.writeValueAsString(data);
		}
		catch (Exception e)
		{		
			logger.error("fail to load report data", e);
		}
		
		return result.toString();
	}
	
	@GET
	@Path("/report")
	public String getReport(@QueryParam("companyKey") int companyKey, @QueryParam("userKey") int userKey, 
			                @QueryParam("q") String query)
	{
		JSONArray result = new JSONArray();
		
		try			
		{	
			Company company = companyIF.findCompany(companyKey);
			// The q string is passed through unparsed; its format is decided by the delegate.
			List data = attendanceIF.getAttendanceReportData(company, query);
			
			return objectMapper.writeValueAsString(data);
		}
		catch (Exception e)
		{		
			logger.error("fail to load report data", e);
		}
		
		return result.toString();
	}
	
	@GET
	@Path("/report/excel")
	public Response getReportExcel(@QueryParam("companyKey") int companyKey, @QueryParam("userKey") int userKey, 
            					   @QueryParam("q") String query)
	{
		try			
		{	
			// check user is valid
			Company company = companyIF.findCompany(companyKey);
			User user = userIF.getUserByUserKey(company, userKey);
			
			// The workbook is built for this user and then written fully into an in-memory buffer
			// before any response is sent.
			Workbook wb = attendanceIF.createAttendanceReportWorkbook(company, user, query);		
			
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			wb.write(baos);
			baos.toByteArray();
			
			// The bytes become the body; Content-Disposition supplies the file name and the type
			// marks it as an Excel sheet.
			Response.ResponseBuilder builder = Response.ok(baos.toByteArray());
	        builder.header("Content-Disposition", "filename=attendance_report.xls")
	               .type("application/vnd.ms-excel");
	        		
	        return builder.build();
		}
		catch (Exception e)
		{		
			logger.error("fail to load report data", e);
		}
		
		// Any failure yields a bare server error with no body.
		return Response.serverError().build(); 
	}
	
	@GET
	@Path("/location")
	public String getAttendanceLocation(@QueryParam("companyKey") int companyKey,
			                            @QueryParam("showDisabled") @DefaultValue("N") String showDisabled)
	{
		try			
		{				
			// Disabled locations are included only when showDisabled is exactly "Y".
			List<AttendanceLocation> result = attendanceIF.getAttendanceLocation(companyKey, "Y".equals(showDisabled));
			return objectMapper.writeValueAsString(result);
		}
		catch (Exception e)
		{		
			logger.error("fail to load attendance location", e);
		}
		
		return new JSONArray().toString();
	}
	
	@POST
	@Path("/location")
	public String saveAttendanceLocation(String content)
	{
		JSONObject result = new JSONObject();
		result.put("isOK", "N");
		
		User user = null; 
		
		try
		{			
			JSONObject request = new JSONObject(content);
			
			user = findUser(request.getInt("companyKey"), request.getInt("userKey"));
			
			AttendanceLocation r = attendanceIF.saveAttendanceLocation(request, user);
			// Re-parsed like the setting so the saved location nests as an object.
			result.put("location", new JSONObject(objectMapper.writeValueAsString(r)));
			result.put("isOK", "Y");
		}
		catch (ValidationException ve)
		{
			try {
				if (user != null) {
					result.put("msg", TMWMUtil.produceValidationExceptionMessages(user.getResourceBundle(), ve));
				}
			}
			catch (Exception e1) {}
		}
		catch (Exception ex)
		{				
			// Non-validation errors are sent as a one-element array of the exception text.
			JSONArray jar = new JSONArray();
			jar.put(ex.toString());
			result.put("msg", jar);			
			logger.error("fail to save attendance location", ex);
		}
		
		return result.toString();
	}
	
	@POST
	@Path("/location/disable")
	public String disableAttendanceLocation(String content)
	{
		JSONObject result = new JSONObject();
		result.put("isOK", "N");
		
		try
		{			
			JSONObject request = new JSONObject(content);			
			// Unlike the other writes, no user is resolved here; the body needs only keys and the
			// disabled flag.
			JSONArray k = request.getJSONArray("keys");
			HashSet<Integer> keys = new HashSet<>();
			// Repeated keys collapse in the set before the delegate sees them.
			for (int i = 0; i < k.length(); i++) {
				keys.add(k.getInt(i));
			}
			
			attendanceIF.disable(keys, request.getBoolean("disabled"));
			result.put("isOK", "Y");
		}		
		catch (Exception ex)
		{				
			JSONArray jar = new JSONArray();
			jar.put(ex.toString());
			result.put("msg", jar);			
			logger.error("fail to save attendance location", ex);
		}
		
		return result.toString();
	}
	
	
}
