/*
 * Fills a WorksheetIssueToDo from one row of a to-do query by column name, collecting worksheet,
 * issue type, process, state and deadline fields into one flat object. A column missing from the
 * select list makes the named lookup throw SQLException.
 */
package com.fenmetia.tm.data.dao.mapper;

import com.fenmetia.tm.data.WorksheetIssueToDo;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

public class WorksheetIssueToDoRowMapper implements RowMapper<WorksheetIssueToDo> {

    @Override
    public WorksheetIssueToDo mapRow(ResultSet rs, int rowNum) throws SQLException {
        WorksheetIssueToDo todo = new WorksheetIssueToDo();
        todo.setWorkSheetObjKey(rs.getInt("worksheet_obj_key"));
        todo.setWorkSheetName(rs.getString("wsa_name"));
        todo.setToDoKey(rs.getInt("to_do_key"));
        todo.setIssueObjKey(rs.getInt("issue_obj_key"));
        // The issue type key comes from the issue_type column, not the issue_type_key column the
        // issue type mappers read.
        todo.setIssueTypeKey(rs.getInt("issue_type"));
        todo.setIssueTypeName(rs.getString("issue_type_name"));
        todo.setProcessKey(rs.getInt("process_key"));
        todo.setProcessInstanceKey(rs.getInt("process_instance_key"));
        todo.setStateInstanceKey(rs.getInt("state_instance_key"));
        todo.setProcessName(rs.getString("process_name"));
        todo.setStateName(rs.getString("state_name"));
        todo.setSummary(rs.getString("summary"));
        todo.setSolution(rs.getString("solution"));
        todo.setDesc(rs.getString("to_do_desc"));
        // Deadline and creation time are null when their columns are NULL.
        todo.setDeadline(rs.getTimestamp("deadline"));
        todo.setCreatedAt(rs.getTimestamp("created_at"));
        todo.setNextInCharge(rs.getString("todo_owner"));
        // Multi-decision is true only when the flag is exactly Y.
        todo.setMultiDecision("Y".equals(rs.getString("is_multi_decision_flag")));
        return todo;
    }

}
