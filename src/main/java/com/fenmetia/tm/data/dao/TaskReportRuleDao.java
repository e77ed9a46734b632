/*
 * Stores per-report aggregation rules in task_report_rule, each row holding a report_key, a
 * uda_ref_no and four do_* settings kept as strings. Rows are read back into TaskReportRule beans,
 * added one at a time, and removed all together by report key.
 */
package com.fenmetia.tm.data.dao;

import com.fenmetia.framework.common.DaoBase;
import com.fenmetia.tm.data.TaskReportRule;
import com.fenmetia.tm.data.dao.mapper.BeanPropertyRowMapper;

import java.util.List;

import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;
import org.springframework.stereotype.Repository;

@Repository
public class TaskReportRuleDao extends DaoBase implements TaskReportRuleDaoIF {

    /**
     * Returns every rule row for the report in no set order, and an unknown key gives an empty
     * list. The select has no company column, so the report key alone scopes the rows.
     */
    @Override
    public List<TaskReportRule> loadTaskReportRules(int reportKey) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" SELECT report_key, "+ "\n");
        _sql.append("     uda_ref_no, "+ "\n");
        _sql.append("     do_sum, "+ "\n");
        _sql.append("     do_avg, "+ "\n");
        _sql.append("     do_min, "+ "\n");
        _sql.append("     do_max "+ "\n");
        _sql.append(" FROM task_report_rule "+ "\n");
        _sql.append("   WHERE report_key = :reportKey");
        
        return getNamedParameterJdbcTemplate().query(_sql.toString(), new MapSqlParameterSource("reportKey", reportKey),
            BeanPropertyRowMapper.newInstance(TaskReportRule.class));
    }

    /**
     * Inserts a single row without checking for an existing one, so calling it twice for the same
     * reportKey and udaRefNo adds a second row unless the table forbids it. Replacing a report's
     * rules therefore means calling deleteTaskReportRules first, then one create per rule.
     */
    @Override
    public void createTaskReportRule(int reportKey, int udaRefNo, String doSum, String doAvg, String doMin, String doMax) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" INSERT INTO task_report_rule ("+ "\n");
        _sql.append("     report_key, "+ "\n");
        _sql.append("     uda_ref_no, "+ "\n");
        _sql.append("     do_sum, "+ "\n");
        _sql.append("     do_avg, "+ "\n");
        _sql.append("     do_min, "+ "\n");
        _sql.append("     do_max) "+ "\n");
        _sql.append(" VALUES ( "+ "\n");
        _sql.append("     :reportKey,"+ "\n");
        _sql.append("     :udaRefNo, "+ "\n");
        _sql.append("     :doSum, "+ "\n");
        _sql.append("     :doAvg, "+ "\n");
        _sql.append("     :doMin, "+ "\n");
        _sql.append("     :doMax)");
        
        SqlParameterSource parameters = new MapSqlParameterSource("reportKey", reportKey)
                .addValue("udaRefNo", udaRefNo)
                .addValue("doSum", doSum)
                .addValue("doAvg", doAvg)
                .addValue("doMin", doMin)
                .addValue("doMax", doMax);
        
        getNamedParameterJdbcTemplate().update(_sql.toString(), parameters);
    }

    /**
     * Removes all of the report's rules in one statement; matching zero rows is not an error.
     */
    @Override
    public void deleteTaskReportRules(int reportKey) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" DELETE FROM task_report_rule WHERE report_key = :reportKey");
        
        getNamedParameterJdbcTemplate().update(_sql.toString(), new MapSqlParameterSource("reportKey", reportKey));
    }

}
