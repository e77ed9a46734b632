/*
 * Spring RowMapper that builds a MeetingInstanceBase per row, letting the MeetingInstanceBase
 * constructor read the columns it needs.
 */
package com.fenmetia.tm.data.dao.mapper;

import com.fenmetia.tm.data.MeetingInstanceBase;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

public class MeetingInstanceBaseRowMapper implements RowMapper<MeetingInstanceBase> {
  @Override
  public MeetingInstanceBase mapRow(ResultSet rs, int line) throws SQLException {
    return new MeetingInstanceBase(rs);
  }
}
