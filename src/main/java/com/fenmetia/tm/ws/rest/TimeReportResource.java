/*
 * Serves JSON endpoints for a weekly time report: the change logs of a user's time sheet, its
 * approval audit record, that audit's log entries, and a project's holiday list. The three time
 * report methods share one flow. They parse moveTime as yyyyMMdd, or use the current time, and
 * stretch it to the surrounding week through CtuDate. When the company approves time sheets
 * monthly, the audit methods replace that week with a whole month before querying resourceIF.
 * userKey only picks the caller's language and resource bundle, while editUserKey picks whose time
 * sheet is read.
 */
package com.fenmetia.tm.ws.rest;

import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.servlet.HttpLanguage;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.TimeSheetAudit;
import com.fenmetia.tm.data.TimeSheetAuditLog;
import com.fenmetia.tm.data.TimeSheetLog;
import com.fenmetia.tm.data.User;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.inject.Singleton;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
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
 * The resource is a singleton shared by all requests, so per-call values such as the date
 * formatter are kept in locals rather than in fields.
 */
@Path("/")
@Produces({MediaType.APPLICATION_JSON})
@Singleton
public class TimeReportResource extends ResourceBase {
  private final static Logger _cat = LoggerFactory.getLogger(TimeReportResource.class);

  @GET
  @Path("/{company_key: [0-9]+}/{user_key: [0-9]+}/timereport/logs")
  public String getTimeReportLogs(
      @DefaultValue("0") @PathParam("company_key") int companyKey,
      @DefaultValue("0") @PathParam("user_key") int userKey,
      @DefaultValue("") @QueryParam("moveTime") String moveTime,
      @DefaultValue("0") @QueryParam("editUserKey") int editUserKey
      ) {
    // return JSON object
    JSONObject output = new JSONObject();
    try {
      Company company = this.companyIF.findCompany(companyKey);
      User userInfo = this.userIF.getUserByUserKey(company, userKey);
      CtuResourceBundle lang = userInfo.getResourceBundle();
      HttpLanguage ht = userInfo.getLanguage();
      // preparing parameters
      SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
      // A SimpleDateFormat is made per call because it is not thread-safe and this one instance
      // serves concurrent requests. moveTime is parsed twice so startDate and endDate each get
      // their own Date. A malformed value throws ParseException and produces an isOK "N" reply.
      CtuDate startDate = new CtuDate(moveTime.isEmpty() ? new Date() : sdf.parse(moveTime));
      CtuDate endDate = new CtuDate(moveTime.isEmpty() ? new Date() : sdf.parse(moveTime));
      // This is read before startDate is moved to the week's first day, so curMonth is the month
      // of moveTime itself and not of the week's start.
      int curMonth = startDate.getMonth();
      startDate.setToFirstDayOfWeek();
      endDate.setToLastDayOfWeek();
      boolean showByMonth = company.isTimesheetMonthlyApproval();

      // showByMonth and curMonth are passed along with the week bounds, so the choice between the
      // week and the month is made inside getTimeSheetLogsByUser rather than here.
      List<TimeSheetLog> sheetLogList = this.resourceIF.getTimeSheetLogsByUser(company, editUserKey, startDate, endDate, showByMonth, curMonth, lang);
      JSONArray gridData = new JSONArray();
      for (TimeSheetLog log : sheetLogList) {
        JSONObject jsonObj = new JSONObject();
        // Times are shown in the company's time zone but formatted with the viewing user's locale.
        String modifiedAt = FormSetting.formatDateTime(log.getModifiedAt(), ht.getLocale(), company.getTimeZone(), "yyyy-MM-dd HH:mm");
        jsonObj.put("modifiedAt", modifiedAt);
        jsonObj.put("modifiedByName", log.getModifiedByName());
        jsonObj.put("targetTask", log.getTargetTaskName());
        gridData.put(jsonObj);
      }
      // Output data
      output.put("isOK", "Y");
      output.put("data", gridData);
    } catch( ParseException | ServerException e) {
      _cat.warn("load time report logs fail, companyKey = {}, userKey = {}, moveTime = {}, editUserKey = {}", companyKey, userKey, moveTime, editUserKey, e);
      output.put("isOK", "N");
      output.put("msg", e);
    }
    
    return output.toString();
    
  }
  @GET
  @Path("/{company_key: [0-9]+}/{user_key: [0-9]+}/timereport/audit")
  public String getTimeReportAudit(
      @DefaultValue("0") @PathParam("company_key") int companyKey,
      @DefaultValue("0") @PathParam("user_key") int userKey,
      @DefaultValue("") @QueryParam("moveTime") String moveTime,
      @DefaultValue("0") @QueryParam("editUserKey") int editUserKey
      ) {
    // return JSON object
    JSONObject output = new JSONObject();
    try {
      Company company = this.companyIF.findCompany(companyKey);
      // preparing parameters
      SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
      CtuDate startDate = new CtuDate(moveTime.isEmpty() ? new Date() : sdf.parse(moveTime));
      CtuDate endDate = new CtuDate(moveTime.isEmpty() ? new Date() : sdf.parse(moveTime));
      int curMonth = startDate.getMonth();
      startDate.setToFirstDayOfWeek();
      endDate.setToLastDayOfWeek();
      boolean showByMonth = company.isTimesheetMonthlyApproval();
      CtuDate auditStartDate;
      CtuDate auditEndDate;
      if (showByMonth) {
        // When the week crosses a month boundary, the month is taken from whichever end lies in
        // moveTime's month. If moveTime is in the later month, endDate's month equals curMonth and
        // endDate is used. If moveTime is in the earlier month, endDate's month differs and
        // startDate is used. Each bound is a clone, so moving it to the month's first or last day
        // leaves the week dates untouched.
        auditStartDate = (endDate.getMonth() == curMonth) ? endDate.clone() : startDate.clone();
        auditEndDate = (endDate.getMonth() == curMonth) ? endDate.clone() : startDate.clone();
        auditStartDate.setToFirstDayOfMonthsLater(0);
        auditEndDate.setToLastDayOfMonthsLater(0);
      } else {
        auditStartDate = startDate.clone();
        auditEndDate = endDate.clone();
      }
      // get time sheet audit for the period
      TimeSheetAudit audit = this.resourceIF.getTimeSheetAudit(companyKey, editUserKey, auditStartDate, auditEndDate, "P");
      // Output data
      output.put("isOK", "Y");
      // The audit is serialized with Jackson and parsed back, so it nests as a JSON object instead
      // of a quoted string. With no audit for the period, data is JSON null while isOK stays "Y".
      output.put("data", (audit != null) ? new JSONObject(new ObjectMapper().writeValueAsString(audit)) : JSONObject.NULL);
    } catch( JsonProcessingException | ParseException e) {
      _cat.warn("load time report logs fail, companyKey = {}, userKey = {}, moveTime = {}, editUserKey = {}", companyKey, userKey, moveTime, editUserKey, e);
      output.put("isOK", "N");
      output.put("msg", e);
    }
    
    return output.toString();
    
  }
  @GET
  @Path("/{company_key: [0-9]+}/{user_key: [0-9]+}/timereport/audit/logs")
  public String getTimeReportAuditLogs(
      @DefaultValue("0") @PathParam("company_key") int companyKey,
      @DefaultValue("0") @PathParam("user_key") int userKey,
      @DefaultValue("") @QueryParam("moveTime") String moveTime,
      @DefaultValue("0") @QueryParam("editUserKey") int editUserKey
      ) {
    // return JSON object
    JSONObject output = new JSONObject();
    try {
      Company company = this.companyIF.findCompany(companyKey);
      User userInfo = this.userIF.getUserByUserKey(company, userKey);
      HttpLanguage ht = userInfo.getLanguage();
      // preparing parameters
      SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
      CtuDate startDate = new CtuDate(moveTime.isEmpty() ? new Date() : sdf.parse(moveTime));
      CtuDate endDate = new CtuDate(moveTime.isEmpty() ? new Date() : sdf.parse(moveTime));
      int curMonth = startDate.getMonth();
      startDate.setToFirstDayOfWeek();
      endDate.setToLastDayOfWeek();
      boolean showByMonth = company.isTimesheetMonthlyApproval();
      CtuDate auditStartDate;
      CtuDate auditEndDate;
      // This uses the same period selection as getTimeReportAudit, so these logs belong to the
      // audit that endpoint returns for the same query.
      if (showByMonth) {
        auditStartDate = (endDate.getMonth() == curMonth) ? endDate.clone() : startDate.clone();
        auditEndDate = (endDate.getMonth() == curMonth) ? endDate.clone() : startDate.clone();
        auditStartDate.setToFirstDayOfMonthsLater(0);
        auditEndDate.setToLastDayOfMonthsLater(0);
      } else {
        auditStartDate = startDate.clone();
        auditEndDate = endDate.clone();
      }
      // get time sheet audit for the period
      TimeSheetAudit audit = this.resourceIF.getTimeSheetAudit(companyKey, editUserKey, auditStartDate, auditEndDate, "P");

      // get time sheet audit logs
      List<TimeSheetAuditLog> auditLogs = (audit != null) ? this.resourceIF.getTimeSheetAuditLogs(audit.getAuditKey()) : new ArrayList<>();

      // transform into JsonArray
      JSONArray gridData = new JSONArray();
      for (TimeSheetAuditLog log : auditLogs) {
        JSONObject jsonObj = new JSONObject();
        String modifiedAt = FormSetting.formatDateTime(log.getModifiedAt(), ht.getLocale(), company.getTimeZone(), "yyyy-MM-dd HH:mm");
        jsonObj.put("modifiedAt", modifiedAt);
        jsonObj.put("modifiedByName", log.getModifiedByName());
        jsonObj.put("reason", log.getReason());
        gridData.put(jsonObj);
      }
      // Output data
      output.put("isOK", "Y");
      output.put("data", gridData);
    } catch( ParseException | ServerException e) {
      _cat.warn("load time report logs fail, companyKey = {}, userKey = {}, moveTime = {}, editUserKey = {}", companyKey, userKey, moveTime, editUserKey, e);
      output.put("isOK", "N");
      output.put("msg", e);
    }
    
    return output.toString();
    
  }
  
  @GET
  @Path("/{companyKey: [0-9]*}/{projObjKey: [0-9]*}/holidayList")
  public String getholidayList(
      @PathParam("companyKey") int companyKey,
      @PathParam("projObjKey") int projObjKey,
      @QueryParam("begin") String beginStr, 
      @QueryParam("end") String endStr
      ) {
    JSONObject output = new JSONObject();
    try {
      // begin and end come straight from the query string. Any exception from building the dates
      // or loading holidays is handled by the broad catch below.
      CtuDate begin = new CtuDate(beginStr);
      CtuDate end = new CtuDate(endStr);
      List<String> holidayList = this.resourceIF.getHolidaysInYYYYMMDD(begin, end, companyKey, projObjKey);
      output.put("isOK", "Y");
      output.put("data", holidayList);
    } catch (Exception e) {
      // Unlike the other endpoints, this catch takes every Exception, so unchecked failures also
      // produce an isOK "N" reply instead of escaping the method.
      _cat.warn("Fail to get project holidays: " + e);
      output.put("isOK", "N");
      output.put("msg", e);
    }
    return output.toString();
  }
}
