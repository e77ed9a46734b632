/*
 * Spring row mapper that turns each result-set row into an Issue by handing the current ResultSet
 * to the Issue constructor.
 */
package com.fenmetia.tm.data.dao.mapper;

import com.fenmetia.tm.data.Issue;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

public class IssueRowMapper implements RowMapper<Issue> {

    @Override
    public Issue mapRow(ResultSet rs, int line) throws SQLException {
        return new Issue(rs);
    }
}
