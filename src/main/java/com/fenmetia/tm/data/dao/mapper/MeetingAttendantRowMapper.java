/*
 * Spring RowMapper that builds a MeetingAttendant per row, letting the MeetingAttendant
 * constructor read the columns.
 */
package com.fenmetia.tm.data.dao.mapper;

import com.fenmetia.tm.data.MeetingAttendant;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

public class MeetingAttendantRowMapper implements RowMapper<MeetingAttendant> {
  @Override
  public MeetingAttendant mapRow(ResultSet rs, int line) throws SQLException {
    return new MeetingAttendant(rs);
  }
}
