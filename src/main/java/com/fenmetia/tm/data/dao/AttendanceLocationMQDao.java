/*
 * Builds and runs an INSERT for an attendance location from the inherited COLUMNS list, then
 * writes the database-generated key back onto the passed object; the constructor sets dbType 1.
 */
package com.fenmetia.tm.data.dao;

import com.fenmetia.tm.data.AttendanceLocation;
import com.google.common.base.CaseFormat;

import java.util.Arrays;
import java.util.Objects;
import java.util.stream.Collectors;

import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.support.GeneratedKeyHolder;
import org.springframework.jdbc.support.KeyHolder;

public class AttendanceLocationMQDao extends AttendanceLocationDao {
  public AttendanceLocationMQDao() {
    setDbType(1);
  }
  
  @Override
  protected int insert(AttendanceLocation rule) {
    // Column names go from lowerCamel to snake_case for the SQL (fooBar becomes foo_bar) while
    // placeholders keep the camelCase name, so prepareParams must supply values under those
    // camelCase keys.
    StringBuilder sql = new StringBuilder(); 
  
    // the first column is the generated key and is left out of the insert
    sql
      .append("INSERT INTO attendance_location(")
      .append(Arrays.stream(COLUMNS).skip(1).map(c -> CaseFormat.LOWER_CAMEL.to(CaseFormat.LOWER_UNDERSCORE, c)).collect(Collectors.joining(",")))
      .append(") VALUES(")
      .append(Arrays.stream(COLUMNS).skip(1).map(c -> ":" + c).collect(Collectors.joining(",")))
      .append(")")
    ;
    
    MapSqlParameterSource params = prepareParams(rule);
    KeyHolder keyHolder = new GeneratedKeyHolder();
    
    int result = Objects.requireNonNull(getNamedParameterJdbcTemplate())
      .update(sql.toString(), params, keyHolder)
    ;
    
    // locationKey is overwritten only when the driver returns a key; otherwise the object keeps
    // its prior value.
    if (keyHolder.getKey() != null) {
      rule.setLocationKey(keyHolder.getKey().intValue());
    }
    
    return result;
  }
}
