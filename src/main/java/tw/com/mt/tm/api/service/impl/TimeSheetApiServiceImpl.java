/*
 * Exposes timesheet data over the API by passing each query to the resource, company or calendar
 * service and mapping the returned records into API beans through the matching converter. Time
 * codes, time reports and audits all come from the resource service. Work hours per day come from
 * the company record. Working-day counts come from a schedule calendar built from the company's
 * calendar list. The class keeps no state beyond the injected services, so its methods can be
 * called in any order.
 */
package tw.com.mt.tm.api.service.impl;

import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.tm.data.TMCalendar;
import com.fenmetia.tm.data.schedule.TaskScheduleManager;
import com.fenmetia.tm.server.CalendarIF;
import com.fenmetia.tm.server.CompanyIF;
import com.fenmetia.tm.server.ResourceIF;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;

import tw.com.mt.tm.api.bean.TimeCode;
import tw.com.mt.tm.api.bean.TimeReport;
import tw.com.mt.tm.api.bean.TimeSheetAudit;
import tw.com.mt.tm.api.internal.TimeCodeConverter;
import tw.com.mt.tm.api.internal.TimeReportConverter;
import tw.com.mt.tm.api.internal.TimeSheetAuditConverter;
import tw.com.mt.tm.api.service.TimeSheetApiService;

@Controller
public class TimeSheetApiServiceImpl implements TimeSheetApiService {
  @Autowired
  private ResourceIF resourceIF;
  @Autowired
  private CalendarIF calendarIF;
  @Autowired
  private CompanyIF companyIF;

  @Override
  public List<TimeCode> getTimeCodesByUser(int companyKey, int userKey) {
    return TimeCodeConverter.convert(resourceIF.getTimeCodesByUser(companyKey, userKey));
  }

  @Override
  public List<TimeCode> getAllTimeCodes(int companyKey) {
    return TimeCodeConverter.convert(resourceIF.getAllTimeCodes(companyKey));
  }

  @Override
  public List<TimeReport> getTimeReportsByUser(int companyKey, int userKey, int beginDate,
      int endDate) {
    return TimeReportConverter
        .convert(resourceIF.getTimeReportsByUser(companyKey, userKey, beginDate, endDate));
  }

  @Override
  public List<TimeReport> getTimeReportsByUserKeys(int companyKey,
                                                   int reportBeginDate,
                                                   int reportEndDate,
                                                   List userKeys,
                                                   boolean isProjectTimeCode) {
    // Dates arrive as ints and are wrapped in CtuDate because the resource service takes date
    // objects for this query, unlike getTimeReportsByUser, which passes the ints straight through.
    CtuDate startDate = new CtuDate(reportBeginDate);
    CtuDate endDate = new CtuDate(reportEndDate);
    return TimeReportConverter
            .convert(resourceIF
                    .getTimeReportsByUserKeys(companyKey, startDate, endDate, userKeys, isProjectTimeCode));
  }

  @Override
  public TimeSheetAudit getTimeSheetAudit(int companyKey, int auditKey) {
    return TimeSheetAuditConverter.convert(resourceIF.getTimeSheetAudit(companyKey, auditKey));
  }

  @Override
  public List<TimeSheetAudit> getTimeSheetAuditsByState(int state, int companyKey) {
    return TimeSheetAuditConverter.convert(resourceIF.getTimeSheetAuditsByState(state, companyKey));
  }

  @Override
  public List<TimeSheetAudit> getTimeSheetAuditsByStatusAndOwners(List<Integer> ownerKeys,
                                                                  List<Integer> status,
                                                                  List<String> timeSheetTypes) {
    return TimeSheetAuditConverter
            .convert(resourceIF.getTimeSheetAuditsByStatusAndOwners(ownerKeys, status, timeSheetTypes));
  }

  @Override
  public int getWorkhoursPerDay(int companyKey) {
    // The value is read from the company record, which is looked up by key on every call and not
    // cached.
    return companyIF.findCompany(companyKey).getWorkhoursPerDay();
  }

  @Override
  public int daysBetweenAvoidTheHolidays(int companyKey, int startDate, int endDate) {
    CtuDate sd = new CtuDate(startDate);
    CtuDate ed = new CtuDate(endDate);
    // The company's calendar list is loaded fresh on each call. Together with the calendar
    // service, it backs the schedule calendar that does the counting.
    List<TMCalendar> tmCalendarList = calendarIF.getTMCalendarList(companyKey, 0);
    TaskScheduleManager.TaskScheduleManagerCalendar scheduleCalendar =
            new TaskScheduleManager.TaskScheduleManagerCalendar(true, tmCalendarList, calendarIF);
    // The result comes entirely from daysBetweenIncludeLastDay on that schedule calendar, after
    // both int dates are wrapped in CtuDate.
    return scheduleCalendar.daysBetweenIncludeLastDay(sd, ed);
  }
}
