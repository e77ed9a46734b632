/*
 * Reuses all rule queries from TaskReportRuleDao, with setDbType(1) applied at construction.
 */
package com.fenmetia.tm.data.dao;

import org.springframework.stereotype.Repository;

@Repository
public class TaskReportRuleMQDao extends TaskReportRuleDao {
    public TaskReportRuleMQDao(){
        setDbType(1);
    }
}
