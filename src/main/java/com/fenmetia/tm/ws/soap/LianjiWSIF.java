/*
 * Handles web-service callbacks that, given a security token, user key and issue key, check the
 * issue's type against one of two named issue types of the token's company. For a matching issue
 * they work out day counts or dates from date UDAs and from stop/resume records on related issues,
 * and write the results back through lianjiDao.updateIssueUda. Each run also adds a readable
 * summary as a modification log. onUpdateRecord hands off to onCaseRelateToRecord for the case
 * issue linked to a record. The logged original planned date is read back by
 * getOriginPlannedResumeDate, so that log text and its regex must stay in step.
 */
package com.fenmetia.tm.ws.soap;

import com.fenmetia.framework.common.APIUserInfo;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Issue;
import com.fenmetia.tm.data.IssueType;
import com.fenmetia.tm.data.MarsModLog;
import com.fenmetia.tm.data.MarsUdaDef;
import com.fenmetia.tm.data.RelatedIssue;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.dao.cust.lianji.LianjiSyncDaoIF;
import com.fenmetia.tm.data.dao.cust.lianji.StopResumeRecord;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowire;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Configurable;

@Configurable(autowire = Autowire.BY_TYPE)
public class LianjiWSIF extends WSIFBase {
    private static final Logger _cat = LoggerFactory.getLogger(LianjiWSIF.class);
    @Autowired
    private LianjiSyncDaoIF lianjiDao;
    /**
     * issueTypeName1 names the case issue type and issueTypeName2 the stop/resume record type;
     * both are looked up by name for each company on every call.
     */
    private final String issueTypeName1 = "交辦案件";
    private final String issueTypeName2 = "停復工紀錄";
    private final String UDA_NAME_DAY = "天數";
    private final String UDA_NAME_ACTUAL_DAY = "實際停工天數";
    private final String UDA_NAME_PLANNED_RESUME = "預定完成日";
    /**
     * formatter1 is used for log text and for parsing it back, and formatter2 for values stored in
     * UDAs.
     */
    private final DateTimeFormatter formatter1 = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    private final DateTimeFormatter formatter2 = DateTimeFormatter.ofPattern("yyyyMMdd");

    /**
     * Recomputes the day count of a case issue from its two date UDAs, stores it in the
     * UDA_NAME_DAY UDA and logs the dates and result.
     */
    public String onCreateOrUpdateCase(final String securityToken, final int userKey, final int issueObjKey) {
        JSONObject response = new JSONObject();
        try {
            APIUserInfo apiUserInfo = validateToken(securityToken);
            Company company = companyIF.findCompany(apiUserInfo.getDomainID(), apiUserInfo.getCompanyID());
            User user = userIF.getUserByUserKey(company, userKey);
            Issue issue = marsIF.getIssue(issueObjKey);
            IssueType issueType = lianjiDao.getIssueTypeByIssueTypeName(company.getCompanyKey(), this.issueTypeName1);

            // An issue of another type gets a response with only isOK N and no status, and nothing
            // is logged.
            if(issue.getIssueTypeKey() != issueType.getIssueTypeKey()) {
                response.put("isOK", "N");
                return response.toString();
            }

            final int UDA_START_DATE = 0;
            final int UDA_FINISH_DATE = 1;
            final String[] ISSUE_TYPE_CASE_UDA_DATES = { "交辦日期" , "指定完工日" };
            List<MarsUdaDef> udaDefList = marsIF.getMarsModule(company).getMarsAttributeByIssueTypeKey(
                    issue.getIssueTypeKey()).getUdaOrder();
            // Maps each of the two date UDA names to its reference number; Collectors.toMap throws
            // IllegalStateException if a name occurs twice.
            Map<String, Integer> map = udaDefList.stream()
                    .filter(d -> Arrays.asList(ISSUE_TYPE_CASE_UDA_DATES).contains(d.getUdaName()))
                    .collect(Collectors.toMap(MarsUdaDef::getUdaName, MarsUdaDef::getUdaRefNo));

            LocalDate[] dates = lianjiDao.loadAllDates(ISSUE_TYPE_CASE_UDA_DATES, issue, map, formatter2);

            // A result of -1 means one of the dates is missing, and the UDA is then left
            // unchanged.
            long workdays = calculateWorkDays(company, issue, issueType, dates[UDA_START_DATE], dates[UDA_FINISH_DATE]);

            if(workdays != -1) {
                writeLog(company.getCompanyKey(), user.getUserKey(), issueObjKey, ISSUE_TYPE_CASE_UDA_DATES[UDA_START_DATE] + ": " +
                        dates[UDA_START_DATE].format(formatter1) + "\n" + ISSUE_TYPE_CASE_UDA_DATES[UDA_FINISH_DATE] + ": " +
                        dates[UDA_FINISH_DATE].format(formatter1) + "\n" + "計算後天數為" + workdays + "天");
            } else {
                writeLog(company.getCompanyKey(), user.getUserKey(), issueObjKey, "請填寫交辦日期及指定完工日以計算天數\n");
            }
        } catch(ServerException e) {
            // On failure the response carries status 500 and no log entry is written.
            _cat.warn("fail to calculateWorkDays", e);
            response.put("status", 500);
            return response.toString();
        }

        response.put("status", 200);
        return response.toString();
    }

    /**
     * Called when a stop/resume record changes; it recalculates the one case issue linked to it.
     */
    public String onUpdateRecord(final String securityToken, final int userKey, final int issueObjKey) {
        JSONObject response = new JSONObject();
        try {
            APIUserInfo apiUserInfo = validateToken(securityToken);
            Company company = companyIF.findCompany(apiUserInfo.getDomainID(), apiUserInfo.getCompanyID());
            userIF.getUserByUserKey(company, userKey);
            Issue issue = marsIF.getIssue(issueObjKey);
            IssueType it2 = lianjiDao.getIssueTypeByIssueTypeName(company.getCompanyKey(), this.issueTypeName2);

            // Issues of other types are not an error, so the call answers 200 and does nothing.
            if(issue.getIssueTypeKey() != it2.getIssueTypeKey()) {
                response.put("status", 200);
                return response.toString();
            }

            IssueType it1 = lianjiDao.getIssueTypeByIssueTypeName(company.getCompanyKey(), this.issueTypeName1);

            List<RelatedIssue> relatedIssues = marsDaoIF.loadRelatedIssues(issue.getIssueObjKey(), true, true)
                    .stream()
                    .filter(x -> x.getIssueTypeKey() == it1.getIssueTypeKey())
                    .collect(Collectors.toList());

            // With zero or several linked cases nothing is recalculated; onCaseRelateToRecord's
            // own response is ignored, so a failure inside it still ends with 200 here.
            if(relatedIssues.size() == 1) {
                onCaseRelateToRecord(securityToken, userKey, relatedIssues.get(0).getIssueObjKey());
            }
        } catch(ServerException e) {
            _cat.warn("fail to update record", e);
            response.put("status", 500);
            return response.toString();
        }

        response.put("status", 200);
        return response.toString();
    }

    /**
     * Recomputes a case's planned completion date and actual stop days from its linked stop/resume
     * records, writing both back as UDAs and logging them in one entry.
     */
    public String onCaseRelateToRecord(final String securityToken, final int userKey, final int issueObjKey) {
        JSONObject response = new JSONObject();
        try {
            APIUserInfo apiUserInfo = validateToken(securityToken);
            Company company = companyIF.findCompany(apiUserInfo.getDomainID(), apiUserInfo.getCompanyID());
            User user = userIF.getUserByUserKey(company, userKey);
            Issue issue = marsIF.getIssue(issueObjKey);
            IssueType it1 = lianjiDao.getIssueTypeByIssueTypeName(company.getCompanyKey(), this.issueTypeName1);

            if(issue.getIssueTypeKey() != it1.getIssueTypeKey()) {
                response.put("status", 200);
                return response.toString();
            }

            IssueType it2 = lianjiDao.getIssueTypeByIssueTypeName(company.getCompanyKey(), this.issueTypeName2);

            List<RelatedIssue> relatedIssues = marsDaoIF.loadRelatedIssues(issue.getIssueObjKey(), true)
                    .stream()
                    .filter(x -> x.getIssueTypeKey() == it2.getIssueTypeKey())
                    .collect(Collectors.toList());

            List<StopResumeRecord> records = lianjiDao.convert(company, it2, relatedIssues);
            // A single record that lacks data blocks both calculations below.
            boolean lacked = records.stream().anyMatch(StopResumeRecord::isLacked);
            StringBuilder log = new StringBuilder();
            // The new date needs an original date, complete records and at least one record; each
            // missing part gets its own log message.
            LocalDate originPlannedResumeDate = getOriginPlannedResumeDate(company, issue, it1);
            if(originPlannedResumeDate == null) {
                log.append("請填寫預定完成日、停工日與預定復工日，以計算預定完成日\n");
            } else if(lacked) {
                log.append("請填寫預定完成日、停工日與預定復工日，以計算預定完成日\n");
            } else if(records.isEmpty()){
                log.append("交辦案件無停復工紀錄\n");
            } else {
                // Written as label, a space and a yyyy-MM-dd date, so the regex in
                // getOriginPlannedResumeDate can find it later; because the UDA is then
                // overwritten with the shifted date, reading the original back from the log keeps
                // shifts from piling up over repeated runs.
                log.append("原預定完成日: ").append(originPlannedResumeDate.format(formatter1)).append("\n");
                LocalDate newPlannedResumeDate = calculateProjectedCompletionDate(company, issue, it1, originPlannedResumeDate, records);
                log.append("新預定完成日: ").append(newPlannedResumeDate.format(formatter1)).append("\n");
            }

            // The stop-day total is computed on its own and does not need the original planned
            // date.
            if(lacked) {
                log.append("請填寫停工日與預定復工日以計算實際停工天數\n");
            } else if(!records.isEmpty()){
                long totalStopDays = calculateTotalStopDays(company, issue, it1, records);
                log.append("實際停工天數: ").append(totalStopDays).append("天\n");
            }

            // Every outcome that passes the type check writes one log entry, even when it holds
            // only messages about missing input.
            writeLog(company.getCompanyKey(), user.getUserKey(), issueObjKey, log.toString());
        } catch(ServerException e) {
            _cat.warn("fail to update case", e);
            response.put("status", 500);
            return response.toString();
        }
        response.put("status", 200);
        return response.toString();
    }

    // The original planned date is taken from an earlier log entry if present, otherwise from the issue's UDA
    private LocalDate getOriginPlannedResumeDate(Company company, Issue issue, IssueType it1) {
        // Only entries containing the label are scanned, and the first one whose text matches the
        // full pattern wins.
        List<MarsModLog> logs = marsIF.getMarsModLogs(issue.getIssueObjKey()).stream()
                .filter(x -> x.getReason().contains("原預定完成日:"))
                .collect(Collectors.toList());
        for(MarsModLog log: logs) {
            String txt = log.getReason();
            String regex = "原預定完成日:\\s(\\d{4}-\\d{2}-\\d{2})";
            Pattern pattern = Pattern.compile(regex);
            Matcher matcher = pattern.matcher(txt);
            if(matcher.find()) {
                return LocalDate.parse(matcher.group(1), DateTimeFormatter.ofPattern("yyyy-MM-dd"));
            }
        }

        try {
            List<MarsUdaDef> udaDefList = marsIF.getMarsModule(company).getMarsAttributeByIssueTypeKey(it1.getIssueTypeKey()).getUdaOrder();
            Optional<MarsUdaDef> udaDef = udaDefList.stream()
                    .filter(x -> UDA_NAME_PLANNED_RESUME.equals(x.getUdaName()))
                    .findAny();
            // A missing UDA definition or an empty value both give null, which the caller reports
            // as missing input.
            if(udaDef.isPresent() && !issue.getUdaValue(udaDef.get().getRefNo()).isEmpty()) {
                return LocalDate.parse(issue.getUdaValue(udaDef.get().getRefNo()), formatter2);
            } else {
                return null;
            }
        } catch(ServerException e) {
            // A lookup failure is swallowed and treated the same as a missing date.
            return null;
        }
    }

    /**
     * Counts both end days: a start on the 1st and a finish on the 10th of the same month give 9 +
     * 1 = 10, and a finish the day before the start gives 0.
     */
    private long calculateWorkDays(Company company, Issue issue, IssueType it1, LocalDate startDate, LocalDate designatedCompletionDate) {
        if(startDate == null || designatedCompletionDate == null) {
            return -1;
        }
        long workDays = ChronoUnit.DAYS.between(startDate, designatedCompletionDate) + 1;
        lianjiDao.updateIssueUda(company, issue, it1, UDA_NAME_DAY, String.valueOf(workDays));
        return workDays;
    }

    private LocalDate calculateProjectedCompletionDate(Company company, Issue issue, IssueType it1,
                                                       LocalDate plannedDate, List<StopResumeRecord> records) {
        // Each record shifts the plan by the days from stop to actual resume, or to planned resume
        // if no actual date is set, without counting the resume day: a stop on the 5th and a
        // resume on the 8th shift it by 3.
        long totalShiftDays = records.stream()
                .mapToLong(r -> {
                    LocalDate stop = r.getStopDate();
                    if(r.getActualResumeDate() != null) {
                        return ChronoUnit.DAYS.between(stop, r.getActualResumeDate());
                    } else {
                        return ChronoUnit.DAYS.between(stop, r.getPlannedResumeDate());
                    }
                }).sum();
        // For example, a planned date on the 20th with shifts of 3 and 2 becomes the 25th, which
        // is then stored in the UDA_NAME_PLANNED_RESUME UDA in yyyyMMdd form.
        LocalDate date = plannedDate.plusDays(totalShiftDays);
        lianjiDao.updateIssueUda(company, issue, it1, UDA_NAME_PLANNED_RESUME, date.format(formatter2));

        return date;
    }

    private long calculateTotalStopDays(Company company, Issue issue, IssueType it, List<StopResumeRecord> records) {
        // A closed stop counts days from stop to actual resume, not counting the resume day; an
        // open stop counts from the stop day through today: a stop on the 5th with today the 8th
        // gives 4.
        long totalDays = records.stream()
                .mapToLong(r -> {
                    LocalDate stop = r.getStopDate();
                    if(r.getActualResumeDate() != null) {
                        return ChronoUnit.DAYS.between(stop, r.getActualResumeDate());
                    } else {
                        return ChronoUnit.DAYS.between(stop, LocalDate.now()) + 1;
                    }
                }).sum();
        lianjiDao.updateIssueUda(company, issue, it, UDA_NAME_ACTUAL_DAY, String.valueOf(totalDays));
        return totalDays;
    }

    private void writeLog(int companyKey, int userKey, int issueObjKey, String msg) {
        // Every summary goes through here as a modification log of the issue under the given user.
        marsIF.createMarsModLogs(companyKey, userKey, issueObjKey, msg);
    }
}
