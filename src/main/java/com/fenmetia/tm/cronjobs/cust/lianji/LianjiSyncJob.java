/*
 * Recomputes the actual stop-day count on assigned issues from their linked stop/resume records.
 * execute gets enabled rules bound to the Lianji API service through loadTriggerList and handles
 * each issue-applied project once. For each project it finds issues of type issueTypeName1 and
 * keeps only their related issues of type issueTypeName2. Those related issues are converted to
 * StopResumeRecord values, and while any record has no actual resume date the job either writes
 * ACTUAL_STOP_DAYS from calculateTotalStopDays or, when data is lacking, only logs a reminder.
 * Each issue that reaches that step gets a modification log under the company admin.
 */
package com.fenmetia.tm.cronjobs.cust.lianji;

import com.fenmetia.tm.cronjobs.JobBase;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.ExternalService;
import com.fenmetia.tm.data.Issue;
import com.fenmetia.tm.data.IssueQuery;
import com.fenmetia.tm.data.IssueType;
import com.fenmetia.tm.data.RelatedIssue;
import com.fenmetia.tm.data.Rule;
import com.fenmetia.tm.data.Trigger;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.dao.cust.lianji.LianjiSyncDaoIF;
import com.fenmetia.tm.data.dao.cust.lianji.StopResumeRecord;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Configurable;

@Configurable
public class LianjiSyncJob extends JobBase {
    @Autowired
    private LianjiSyncDaoIF lianjiSyncDao;

    /**
     * Issue types are looked up per company by exact name: issueTypeName1 is the type whose issues
     * are updated, and issueTypeName2 is the type of their linked stop records.
     */
    private final String issueTypeName1 = "交辦案件";

    private final String issueTypeName2 = "停復工紀錄";

    /**
     * Name of the dynamic field on issueTypeName1 issues that receives the computed total.
     */
    private final String ACTUAL_STOP_DAYS = "實際停工天數";

    public LianjiSyncJob() {

    }

    @Override
    public void execute(JobExecutionContext jobCtx) 
		throws JobExecutionException {
    	_cat.info("start Lianji cust job");    	
        List<Trigger> triggers = loadTriggerList();
		// Several rules may point at one project, so only the first issue-applied trigger for each
		// project is processed and later ones are skipped.
		Set<Integer> projObjKeyToBeProcessed = new HashSet<>();

		for (Trigger trigger: triggers) {
			Rule rule = trigger.getRule();    	
			if (!rule.isAppliedForIssue())
				continue;
			int projObjKey = rule.getProjObjKey();
			if (projObjKeyToBeProcessed.contains(projObjKey))
				continue;
			projObjKeyToBeProcessed.add(projObjKey);
			ExternalService ws = lianjiSyncDao.loadExternalService(rule.getServiceObjKey());
			int companyKey = ws.getCompanyKey();
			Company company = companyIF.findCompany(companyKey);

			IssueType it1 = lianjiSyncDao.getIssueTypeByIssueTypeName(companyKey, issueTypeName1);
			IssueType it2 = lianjiSyncDao.getIssueTypeByIssueTypeName(companyKey, issueTypeName2);
			User user = lianjiSyncDao.getCompanyAdmin(companyKey);
			List<Issue> issues = lianjiSyncDao.findIssues(new IssueQuery(it1.getIssueTypeKey(), projObjKey, 0, -1));

			for (Issue issue: issues) {
				List<RelatedIssue> temp = marsDao.loadRelatedIssues(issue.getIssueObjKey(), true);
				// Related issues of any other type are ignored, and an issue with no stop records
				// gets neither an update nor a log.
				List<RelatedIssue> stopRecords = temp.stream().filter(x -> x.getIssueTypeKey() == it2.getIssueTypeKey()).collect(Collectors.toList());
				if (stopRecords.isEmpty())
					continue;
				
				// 僅可取得關聯案件為停復工旳紀錄，故需再取得動態欄位 "停工日"、"實際復工日"
				List<StopResumeRecord> records = lianjiSyncDao.convert(company, it2, stopRecords);
				// When every record has an actual resume date, the total is not rewritten or
				// logged again; one open record is enough to recompute the whole sum.
				boolean allCompleted = records.stream().allMatch(x -> x.getActualResumeDate() != null);
				if (allCompleted)
					continue;
				// One lacking record blocks the update for the whole issue, and only the reminder
				// text is logged.
				boolean lacked = records.stream().anyMatch(StopResumeRecord::isLacked);
				StringBuilder logContent = new StringBuilder();
				if (lacked) {
					logContent.append("請填寫停工日與預定復工日以計算實際停工天數").append("\n");
				} else {
					Long totalStopDays = calculateTotalStopDays(records);
					lianjiSyncDao.updateIssueUda(company, issue, it1, ACTUAL_STOP_DAYS, String.valueOf(totalStopDays));
					logContent.append("每日自動更新實際停工天數：").append(totalStopDays).append("天").append("\n");
				}
				// The log is written under the company admin's user key in both the reminder and
				// the update case.
				marsIF.createMarsModLogs(companyKey, user.getUserKey(), issue.getIssueObjKey(), logContent.toString());
			}
		}
		
		_cat.info("end Lianji cust job");   
	}
    
    private List<Trigger> loadTriggerList() {
		StringBuilder extraWhere = new StringBuilder();
		// The leading % in the LIKE matches any remote URL path ending with TMLianjiAPIService,
		// and the service and the rule must both be enabled.
		extraWhere.append(" AND s.remote_url_path like '%TMLianjiAPIService'");
        extraWhere.append(" AND s.is_enabled_flag = 'Y' ");
        extraWhere.append(" AND r.is_enabled_flag = 'Y' ");
        List<Rule> rules = lianjiSyncDao.loadRules(extraWhere);
        List<Trigger> triggerList = new ArrayList<>();
        rules.forEach(r -> {
            ExternalService exService = lianjiSyncDao.loadExternalService(r.getServiceObjKey());
            // Each trigger carries its rule's conditions and the rule parameters scoped to the
            // service's company.
            triggerList.add(new Trigger(r, TriggerDaoIF.loadTriggerConditions(r.getRuleObjKey()), TriggerDaoIF.loadRuleParameters(exService.getCompanyKey(), r.getRuleObjKey())));
        });
        return triggerList;
    }

	/**
	 * 重點邏輯：計算天數
	 */
	private long calculateTotalStopDays(List<StopResumeRecord> records) {
		// Sums days per record: a closed record counts from the stop date up to but not including
		// the actual resume date, and an open one counts through today inclusive. For example,
		// stop on day 1 and resume on day 5 gives 4, while stop on day 1 still open with today
		// being day 5 gives 5, for a total of 9.
		return records.stream().mapToLong(r -> {
			LocalDate stop = r.getStopDate();
			if (r.getActualResumeDate() != null) {
				return ChronoUnit.DAYS.between(stop, r.getActualResumeDate());
			} else {
				return ChronoUnit.DAYS.between(stop, LocalDate.now()) + 1;
			}
		}).sum();
	}
}
