/*
 * Contract implemented by LianjiSyncDao: issue, issue-type, trigger-rule and external-service
 * lookups, single UDA updates by UDA name, and conversion of related issues into lists of
 * StopResumeRecord.
 */
package com.fenmetia.tm.data.dao.cust.lianji;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.ExternalService;
import com.fenmetia.tm.data.Issue;
import com.fenmetia.tm.data.IssueQuery;
import com.fenmetia.tm.data.IssueType;
import com.fenmetia.tm.data.RelatedIssue;
import com.fenmetia.tm.data.Rule;
import com.fenmetia.tm.data.User;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Map;

public interface LianjiSyncDaoIF {
    List<Issue> findIssues(IssueQuery query);

    IssueType getIssueTypeByIssueTypeName(int companyKey, String issueTypeName);

    List<Rule> loadRules(StringBuilder extraWhere);

    ExternalService loadExternalService(int serviceObjKey);

    void updateIssueUda(Company company, Issue issue, IssueType issueType, String udaName, String value);

    /**
     * Returns one record per related issue, or an empty list when the UDA definitions cannot be
     * loaded.
     */
    List<StopResumeRecord> convert(Company company, IssueType issueType, List<RelatedIssue> relatedIssues);

    /**
     * The returned array has one slot for each name in array, and a slot is null where no date is
     * found.
     */
    LocalDate[] loadAllDates(String[] array, Issue issue, Map<String, Integer> map, DateTimeFormatter formatter);

    User getCompanyAdmin(int companyKey);
}
