/*
 * Builds one UserMiniBean per result row by passing the ResultSet, already on that row, to its
 * constructor; rowNum is not used.
 */
package com.fenmetia.tm.data.dao.mapper;

import com.fenmetia.tm.data.UserMiniBean;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

public class UserMiniBeanRowMapper implements RowMapper<UserMiniBean> {

	@Override
	public UserMiniBean mapRow(ResultSet resultSet, int rowNum) throws SQLException {
		return new UserMiniBean(resultSet);
	}

}
