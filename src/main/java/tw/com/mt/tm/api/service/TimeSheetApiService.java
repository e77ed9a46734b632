package tw.com.mt.tm.api.service;

import java.util.List;

import tw.com.mt.tm.api.bean.TimeCode;
import tw.com.mt.tm.api.bean.TimeReport;
import tw.com.mt.tm.api.bean.TimeSheetAudit;

/**
 * The time sheet service of the API that customized reports and plugins are given.
 */
public interface TimeSheetApiService {

    List<TimeCode> getTimeCodesByUser(int companyKey, int userKey);

    List<TimeCode> getAllTimeCodes(int companyKey);

    List<TimeReport> getTimeReportsByUser(int companyKey, int userKey, int beginDate, int endDate);

    List<TimeReport> getTimeReportsByUserKeys(int companyKey, int reportBeginDate, int reportEndDate, List userKeys, boolean isProjectTimeCode);

    TimeSheetAudit getTimeSheetAudit(int companyKey, int auditKey);

    List<TimeSheetAudit> getTimeSheetAuditsByState(int state, int companyKey);

    List<TimeSheetAudit> getTimeSheetAuditsByStatusAndOwners(List<Integer> ownerKeys, List<Integer> status, List<String> timeSheetTypes);

    int getWorkhoursPerDay(int companyKey);

    int daysBetweenAvoidTheHolidays(int companyKey, int startDate, int endDate);
}
