/*
 * Spring RowMapper that builds a MeetingDiscussion per row, letting the MeetingDiscussion
 * constructor read the columns it needs.
 */
package com.fenmetia.tm.data.dao.mapper;

import com.fenmetia.tm.data.MeetingDiscussion;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

public class MeetingDiscussionRowMapper implements RowMapper<MeetingDiscussion> {
  @Override
  public MeetingDiscussion mapRow(ResultSet rs, int line) throws SQLException {
    return new MeetingDiscussion(rs);
  }
}
