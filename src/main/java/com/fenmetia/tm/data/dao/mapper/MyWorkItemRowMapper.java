package com.fenmetia.tm.data.dao.mapper;

import com.fenmetia.tm.data.MyWorkItem;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

/**
 * Maps a work item row joined with its iteration's planned dates and its project's name (the
 * to-do selects of WorkItemDao and StatisticsDao). The work item columns are read by
 * WorkItemRowMapper.
 */
public class MyWorkItemRowMapper implements RowMapper<MyWorkItem> {

    private final WorkItemRowMapper workItemRowMapper = new WorkItemRowMapper();

    @Override
    public MyWorkItem mapRow(ResultSet rs, int rowNum) throws SQLException {
        // Planned dates stay null when the iteration has none.
        MyWorkItem myWorkItem = new MyWorkItem(rs.getTimestamp("planned_start"),
                rs.getTimestamp("planned_finish"),
                rs.getString("proj_name"));
        myWorkItem.setWorkItem(workItemRowMapper.mapRow(rs, rowNum));
        return myWorkItem;
    }

}
