/*
 * Contract for issue time sheet storage: single and same-day lookups, per-user and per-issue
 * lists, save, delete, and two report queries that return maps rather than beans.
 */
package com.fenmetia.tm.data.dao;

import com.fenmetia.tm.data.IssueTimeSheet;

import java.sql.Timestamp;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

public interface IssueTimeSheetDaoIF {
    Optional<IssueTimeSheet> queryOne(int companyKey, int reportObjKey);

    /**
     * exclude names a report_obj_key left out of the match; date selects the whole calendar day it
     * falls in.
     */
    Optional<IssueTimeSheet> queryByDate(int companyKey, int userKey, int issueObjKey, int exclude, Timestamp date);

    List<IssueTimeSheet> queryByUser(int companyKey, int userKey, int issueObjKey);

    List<IssueTimeSheet> queryByIssueObjKeys(int companyKey, Set<Integer> issueObjKeys);

    int saveIssueTimeSheet(IssueTimeSheet issueTimeSheet);

    int deleteIssueTimeSheet(int reportObjKey);

    List<Map<String, Object>> queryReport1Entry(int companyKey, Set<Integer> rootObjKeys);

    List<Map<String, Object>> queryReport2Entry(int companyKey, Set<Integer> userKeys, Timestamp startReportDate, Timestamp endReportDate);
}
