/*
 * Stores attendance records and builds their read and report queries in a dialect that limits rows
 * with ROWNUM or ROW_NUMBER() and joins text with ||. It overrides the latest-record lookup, the
 * paged per-user search and the report query of its parent DAO. All queries run on the inherited
 * named-parameter template, and rows are mapped by AttendanceRecordRowMapper. Each search is
 * limited to one company and user and to rows whose is_archived_flag is 'N'.
 */
package com.fenmetia.tm.data.dao;

import com.fenmetia.tm.data.AttendanceRecord;
import com.fenmetia.tm.data.dao.mapper.AttendanceRecordRowMapper;

import java.util.Base64;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import org.json.JSONObject;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;

public class AttendanceRecordOQDao extends AttendanceRecordDao {

    public AttendanceRecordOQDao() {
        // Sets the database type to 2 on the parent at construction.
        setDbType(2);
    }

    @Override
    public Optional<AttendanceRecord> queryLast(int companyKey, int userKey) {
        // The ordering is done inside the subquery, so the outer ROWNUM = 1 takes the row with the
        // latest clock_in, not an arbitrary row.
        String sql = "SELECT * FROM (" +
                generateAttendanceRecordSQL() +
                "WHERE r.company_key = :companyKey AND r.user_key = :userKey AND r.is_archived_flag = 'N'\n" +
                "ORDER BY clock_in DESC) WHERE ROWNUM = 1";
        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("companyKey", companyKey)
                .addValue("userKey", userKey);

        return Objects.requireNonNull(getNamedParameterJdbcTemplate()).query(sql, params, new AttendanceRecordRowMapper())
                .stream().findFirst();
    }

    // The query argument is a Base64-encoded JSON; paging is done via ROW_NUMBER() in a subquery
    @Override
    public List<AttendanceRecord> queryByUser(int companyKey, int userKey, String encodedQuery) {
        String query = new String(Base64.getDecoder().decode(encodedQuery));
        JSONObject queryCondition = parseQuery(query);

        StringBuilder sql = new StringBuilder();
        sql.append("SELECT T.* FROM (");
        // sortCondition is required, and it is used twice: as the window order for ROW_NUMBER()
        // and again after the WHERE clause.
        String sortCondition = queryCondition.getString("sortCondition");
        // A blank sortCondition falls back to ORDER BY attendance_date, because ROW_NUMBER() needs
        // an order to number rows.
        sql.append("  SELECT r.*, l1.location as clock_in_location, l2.location as clock_out_location, ROW_NUMBER() OVER (")
                .append(sortCondition.trim().isEmpty() ? "ORDER BY attendance_date" : sortCondition)
                .append(") as rowIndex\n");
        sql.append("  FROM attendance_record r\n");
        sql.append("  LEFT JOIN attendance_location l1 ON l1.location_key = r.clock_in_location_key\n");
        sql.append("  LEFT JOIN attendance_location l2 ON l2.location_key = r.clock_out_location_key\n");
        sql.append("  WHERE r.company_key = :companyKey AND r.user_key = :userKey AND r.is_archived_flag = 'N'\n");
        if (queryCondition.has("filterCondition")) {
            // The filter text is inserted as given, inside parentheses, so that its own OR
            // conditions cannot widen the company and user filter.
            sql.append(" AND (").append(queryCondition.getString("filterCondition")).append(")\n");
        }
        sql.append(sortCondition).append("\n");
        sql.append(") T\n");
        // Row numbers start at 1, so the bounds select a half-open window: page 2 with pageSize 20
        // gives start 40 and end 60, which is rows 41–60.
        sql.append("WHERE rowIndex > :start AND rowIndex <= :end\n");
        // Ordering by rowIndex returns the page in the order the window function assigned.
        sql.append("ORDER BY rowIndex");

        int page = queryCondition.getInt("page");
        int pageSize = queryCondition.getInt("pageSize");

        MapSqlParameterSource params = new MapSqlParameterSource()
                .addValue("companyKey", companyKey)
                .addValue("userKey", userKey)
                .addValue("start", page * pageSize)
                .addValue("end", (page + 1) * pageSize);
        if (queryCondition.has("filterParams")) {
            JSONObject filterParams = queryCondition.getJSONObject("filterParams");
            // Each filterParams entry is bound as a named parameter that filterCondition can
            // reference.
            for (String key : filterParams.keySet()) {
                params.addValue(key, filterParams.getString(key));
            }
        }

        return Objects.requireNonNull(getNamedParameterJdbcTemplate()).query(sql.toString(), params,
                new AttendanceRecordRowMapper());
    }

    @Override
    protected String generateReportSQL() {
        // This version of the reported text shows the GPS value and the distance in parentheses
        // with no unit. The IP is appended whenever it is not null, so an empty string adds
        // nothing.
        return "SELECT o.org_name, u.user_id, u.user_name,\n" +
                "r.attendance_date, r.clock_in, r.clock_out,\n" +
                "l1.location as clock_in_location, l2.location as clock_out_location,\n" +
                "((CASE WHEN r.clock_in_dist <> 0 THEN r.clock_in_gps || ' (' || CAST(r.clock_in_dist as VARCHAR(255)) || ')' ELSE '' END) ||" +
                "(CASE WHEN r.clock_in_ip is not null THEN r.clock_in_ip ELSE '' END)) as clock_in_reported,\n" +
                "((CASE WHEN r.clock_out_dist <> 0 THEN r.clock_out_gps || ' (' || CAST(r.clock_out_dist as VARCHAR(255)) || ')' ELSE '' END) ||" +
                "(CASE WHEN r.clock_out_ip is not null THEN r.clock_out_ip ELSE '' END)) as clock_out_reported\n" +
                "FROM attendance_record r\n" +
                "LEFT JOIN attendance_location l1 ON r.clock_in_location_key = l1.location_key\n" +
                "LEFT JOIN attendance_location l2 ON r.clock_out_location_key = l2.location_key\n" +
                "LEFT JOIN tm_user u ON r.user_key = u.user_key\n" +
                "LEFT JOIN organization o ON o.org_obj_key = u.org_obj_key AND o.type = 0 AND o.company_key = :companyKey\n";
    }
}
