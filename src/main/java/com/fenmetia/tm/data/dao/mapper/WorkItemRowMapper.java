/*
 * Copies one row of a work item query into a new WorkItem, reading every column by name. The query
 * must select each of these columns, or the named lookup throws SQLException.
 */
package com.fenmetia.tm.data.dao.mapper;

import com.fenmetia.tm.data.WorkItem;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

public class WorkItemRowMapper implements RowMapper<WorkItem> {

    @Override
    public WorkItem mapRow(ResultSet rs, int rowNum) throws SQLException {
        WorkItem workItem = new WorkItem();

        // Keys read with getInt come back as 0 when the column is NULL, so a row without a parent
        // or status yields 0, not null.
        workItem.setWorkItemObjKey(rs.getInt("workitem_obj_key"));
        workItem.setCompanyKey(rs.getInt("company_key"));
        workItem.setProjObjKey(rs.getInt("proj_obj_key"));
        workItem.setParentObjKey(rs.getInt("parent_obj_key"));
        workItem.setStatusObjKey(rs.getInt("status_obj_key"));

        workItem.setPriority(rs.getDouble("priority"));

        // Unlike the numeric getters, getTimestamp returns null for a NULL column, so both dates
        // may be null.
        workItem.setCreatedAt(rs.getTimestamp("created_at"));
        workItem.setCreatedBy(rs.getInt("created_by"));
        workItem.setLastModifiedAt(rs.getTimestamp("last_modified_at"));
        // Only the exact string Y counts as archived; N, lowercase y and NULL all give false.
        workItem.setArchived("Y".equals(rs.getString("is_archived_flag")));
        workItem.setId(rs.getInt("id"));

        workItem.setSummary(rs.getString("summary"));
        workItem.setDescription(rs.getString("description"));
        workItem.setOwnerObjKey(rs.getInt("owner"));
        workItem.setHoursPlanned(rs.getFloat("hours_planned"));
        workItem.setHoursSpent(rs.getFloat("hours_spent"));

        workItem.setVersion(rs.getString("version"));

        return workItem;
    }
    
}
