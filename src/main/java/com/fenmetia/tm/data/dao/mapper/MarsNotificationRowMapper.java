/*
 * Spring RowMapper for MarsNotification that passes each row unchanged to the MarsNotification
 * constructor, which reads the columns itself.
 */
package com.fenmetia.tm.data.dao.mapper;

import com.fenmetia.tm.data.MarsNotification;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

public class MarsNotificationRowMapper implements RowMapper<MarsNotification> {
  @Override
  public MarsNotification mapRow(ResultSet rs, int line) throws SQLException {
    return new MarsNotification(rs);
  }
}
