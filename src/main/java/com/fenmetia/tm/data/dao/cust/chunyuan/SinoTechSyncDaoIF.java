/*
 * Contract implemented by SinoTechSyncDao for issue and trigger-rule queries, external service
 * lookup by key, and batch issue-state updates.
 */
package com.fenmetia.tm.data.dao.cust.chunyuan;

import com.fenmetia.tm.data.ExternalService;
import com.fenmetia.tm.data.Issue;
import com.fenmetia.tm.data.IssueQuery;
import com.fenmetia.tm.data.Rule;

import java.util.List;
import java.util.Map;

public interface SinoTechSyncDaoIF {
    List<Issue> findIssues(IssueQuery query);

    void  batchUpdateIssueState(Map<Integer, Integer> updateMap);

    List<Rule> loadRules(StringBuilder extraWhere);

    ExternalService loadExternalService(int serviceObjKey);
}
