/*
 * Contract for reading, adding and bulk-deleting a report's aggregation rules, all keyed by report
 * key.
 */
package com.fenmetia.tm.data.dao;

import com.fenmetia.tm.data.TaskReportRule;

import java.util.List;

public interface TaskReportRuleDaoIF {
    List<TaskReportRule> loadTaskReportRules(int reportKey);
    void createTaskReportRule(int reportKey, int udaRefNo, String doSum, String doAvg, String doMin, String doMax);
    void deleteTaskReportRules(int reportKey);
}
