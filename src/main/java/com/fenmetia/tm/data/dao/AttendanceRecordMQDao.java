/*
 * Stores attendance records and builds their read and report queries through named-parameter SQL,
 * in a dialect that pages with OFFSET/FETCH and joins text with CONCAT. It overrides the overlap
 * count, the latest-record lookup, the paged per-user search and the report query of its parent
 * DAO. Every query runs on the template returned by getNamedParameterJdbcTemplate(), and rows are
 * mapped by AttendanceRecordRowMapper. Each search is limited to one company and user and to rows
 * whose is_archived_flag is 'N'.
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

public class AttendanceRecordMQDao extends AttendanceRecordDao {

    public AttendanceRecordMQDao() {
        // Sets the database type to 1 on the parent at construction, before any query runs.
        setDbType(1);
    }

    // Counts other records of the user whose clock-in/clock-out interval overlaps the given one
    @Override
    protected String findIntersectSQL() {
        // The overlap start is the later of the two clock-ins and the overlap end is the earlier
        // of the two clock-outs; a row counts only when start < end. For example, a stored
        // 09:00–12:00 against 11:00–13:00 gives 11:00 < 12:00 and is counted, while 12:00–13:00
        // gives 12:00 = 12:00 and is not. Rows missing either time are skipped, and
        // :attRecordObjKey keeps the record being checked from matching itself.
        return "SELECT COUNT(att_record_obj_key) FROM (\n" +
                "SELECT a.att_record_obj_key,\n" +
                "CASE WHEN a.clock_in > :clockIn THEN a.clock_in ELSE :clockIn END s,\n" +
                "CASE WHEN a.clock_out < :clockOut THEN a.clock_out ELSE :clockOut END e\n" +
                "FROM attendance_record a\n" +
                "WHERE a.user_key = :userKey\n" +
                "AND a.att_record_obj_key <> :attRecordObjKey\n" +
                "AND a.clock_in IS NOT NULL AND a.clock_out IS NOT NULL\n" +
                ") t\n" +
                "WHERE t.s < t.e\n";
    }

    @Override
    public Optional<AttendanceRecord> queryLast(int companyKey, int userKey) {
        // Sorting by clock_in descending and fetching one row picks the record that clocked in
        // last.
        String querySql = generateAttendanceRecordSQL() +
                "WHERE r.company_key = :companyKey AND r.user_key = :userKey AND r.is_archived_flag = 'N'\n" +
                "ORDER BY r.clock_in DESC OFFSET 0 ROWS FETCH NEXT 1 ROWS ONLY";
        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("companyKey", companyKey)
                .addValue("userKey", userKey);

        // An empty result list turns into an empty Optional, and requireNonNull throws if no
        // template is set.
        return Objects.requireNonNull(getNamedParameterJdbcTemplate()).query(querySql, params, new AttendanceRecordRowMapper())
                .stream().findFirst();
    }

    // The query argument is a Base64-encoded JSON with filter, sort and paging conditions
    @Override
    public List<AttendanceRecord> queryByUser(int companyKey, int userKey, String encodedQuery) {
        // The bytes are decoded with the platform default charset.
        String query = new String(Base64.getDecoder().decode(encodedQuery));
        JSONObject queryCondition = parseQuery(query);

        StringBuilder sql = new StringBuilder();
        sql.append(generateAttendanceRecordSQL());
        sql.append("WHERE r.company_key = :companyKey AND r.user_key = :userKey AND r.is_archived_flag = 'N'\n");
        if (queryCondition.has("filterCondition")) {
            // The filter text goes into the SQL exactly as given, wrapped in parentheses so that
            // an OR inside it stays bound to the company, user and archive conditions.
            sql.append(" AND (").append(queryCondition.getString("filterCondition")).append(")\n");
        }
        // sortCondition is required, since getString throws if it is missing, and it sits directly
        // before OFFSET, so it must hold the whole ORDER BY clause.
        sql.append(queryCondition.getString("sortCondition")).append("\n");
        sql.append("OFFSET :start ROWS FETCH NEXT :pageSize ROWS ONLY");

        int page = queryCondition.getInt("page");
        int pageSize = queryCondition.getInt("pageSize");

        // Pages count from 0, so page 2 with pageSize 20 gives start 40 and returns rows 41–60.
        MapSqlParameterSource params = new MapSqlParameterSource()
                .addValue("companyKey", companyKey)
                .addValue("userKey", userKey)
                .addValue("start", page * pageSize)
                .addValue("pageSize", pageSize);
        if (queryCondition.has("filterParams")) {
            JSONObject filterParams = queryCondition.getJSONObject("filterParams");
            // Each filterParams key becomes a named parameter, so filterCondition can refer to it
            // as :key.
            for (String key : filterParams.keySet()) {
                params.addValue(key, filterParams.getString(key));
            }
        }

        return Objects.requireNonNull(getNamedParameterJdbcTemplate()).query(sql.toString(), params,
                new AttendanceRecordRowMapper());
    }

    @Override
    protected String generateReportSQL() {
        // When the distance is nonzero, the reported text is the GPS value followed by the
        // distance in metres, and the IP is appended with no separator when it is non-empty. A
        // distance of 12 gives "<gps> (12 m)<ip>". :companyKey only limits the organization join,
        // so a user with no matching type-0 organization still appears, with a null org_name.
        return "SELECT o.org_name, u.user_id, u.user_name,\n" +
                "r.attendance_date, r.clock_in, r.clock_out,\n" +
                "l1.location as clock_in_location, l2.location as clock_out_location,\n" +
                "CONCAT((CASE WHEN r.clock_in_dist <> 0 THEN CONCAT(r.clock_in_gps, ' (', CAST(r.clock_in_dist as VARCHAR(255)), ' m)') ELSE '' END)," +
                "(CASE WHEN r.clock_in_ip is not null AND r.clock_in_ip <> '' THEN r.clock_in_ip ELSE '' END)) as clock_in_reported,\n" +
                "CONCAT((CASE WHEN r.clock_out_dist <> 0 THEN CONCAT(r.clock_out_gps, ' (', CAST(r.clock_out_dist as VARCHAR(255)), ' m)') ELSE '' END)," +
                "(CASE WHEN r.clock_out_ip is not null AND r.clock_out_ip <> '' THEN r.clock_out_ip ELSE '' END)) as clock_out_reported\n" +
                "FROM attendance_record r\n" +
                "LEFT JOIN attendance_location l1 ON r.clock_in_location_key = l1.location_key\n" +
                "LEFT JOIN attendance_location l2 ON r.clock_out_location_key = l2.location_key\n" +
                "LEFT JOIN tm_user u ON r.user_key = u.user_key\n" +
                "LEFT JOIN organization o ON o.org_obj_key = u.org_obj_key AND o.type = 0 AND o.company_key = :companyKey\n";
    }
}
