/*
 * Stores and reads attendance rows (clock-in and clock-out times, locations, GPS, IP, distance,
 * archive flag) through Spring's JDBC templates, and writes modification log entries for creates,
 * edits, clock-outs and archive changes. Writes go through toMap, whose camel-case keys double as
 * named SQL parameters and, converted to snake case, as column names. Edits re-read the joined row
 * before and after the update so computeChanges can list old and new values under localized
 * labels. All record reads share one SELECT that joins both location names, and the paged query
 * takes Base64-encoded JSON whose sort and filter parts are checked against COLUMNS and
 * FILTER_OPERATORS before they reach SQL.
 */
package com.fenmetia.tm.data.dao;

import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.DaoBase;
import com.fenmetia.tm.data.AttendanceRecord;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.dao.mapper.AttendanceRecordRowMapper;
import com.fenmetia.tm.db.GenKey;
import com.google.common.base.CaseFormat;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.BatchPreparedStatementSetter;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;
import org.springframework.stereotype.Repository;

@Repository
public class AttendanceRecordDao extends DaoBase implements AttendanceRecordDaoIF {
    private final SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");

    @Autowired
    private GenKey genKey;

    @Autowired
    private AttendanceModLogDaoIF attendanceModLogDaoIF;

    private static final long MAX_TIME = 253402185600000L;

    /**
     * Allowed comparison operators for client filters; parseQuery uppercases the operator before
     * the lookup, so "like" passes as well as "LIKE".
     */
    private static final Set<String> FILTER_OPERATORS = Arrays.stream(new String[] {
        "=", "<>", "!=", "<", "<=", ">", ">=", "LIKE", "ILIKE"
    }).collect(Collectors.toSet());

    /**
     * Column order drives the INSERT column list and its parameter list, and the set also
     * whitelists the fields a client may sort or filter on; the two joined location names are
     * deliberately absent, as they are not table columns.
     */
    public static final String[] COLUMNS = new String[] {
        "attRecordObjKey",
        "companyKey",
        "userKey",
        "attendanceDate",
        "clockIn",
        "clockOut",
        "clockInLocationKey",
        "clockOutLocationKey",
        "clockInGps",
        "clockOutGps",
        "clockInIp",
        "clockOutIp",
        "clockInDist",
        "clockOutDist",
        "isArchivedFlag"
    };

    /**
     * Resource-bundle keys for field labels in change logs; computeChanges only reports fields
     * present here, and it lists location names rather than location keys.
     */
    public static final Map<String, String> COLUMN_NAMES = new HashMap<String, String>() {{
        put("attendanceDate", "wm.label.attendance.attendance_date");
        put("clockIn", "wm.label.attendance.clocked_in");
        put("clockOut", "wm.label.attendance.clocked_out");
        put("clockInGps", "wm.label.attendance.clocked_in_gps");
        put("clockOutGps", "wm.label.attendance.clocked_out_gps");
        put("clockInIp", "wm.label.attendance.clocked_in_ip");
        put("clockOutIp", "wm.label.attendance.clocked_out_ip");
        put("clockInDist", "wm.label.attendance.clocked_in_gps_dist");
        put("clockOutDist", "wm.label.attendance.clocked_out_gps_dist");
        put("clockInLocation", "wm.label.attendance.clocked_in_location");
        put("clockOutLocation", "wm.label.attendance.clocked_out_location");
        put("isArchivedFlag", "wm.label.attendance.is_archived_flag");
    }};

    /**
     * Keys must match both the named parameters used in the SQL and the entries of COLUMNS and
     * COLUMN_NAMES; extra keys such as the joined location names are bound but ignored by
     * statements that don't reference them.
     */
    protected Map<String, Object> toMap(AttendanceRecord record) {
        Map<String, Object> data = new HashMap<>();
        data.put("attRecordObjKey", record.getAttRecordObjKey());
        data.put("companyKey", record.getCompanyKey());
        data.put("userKey", record.getUserKey());
        data.put("attendanceDate", record.getAttendanceDate());
        data.put("clockIn", record.getClockIn());
        data.put("clockOut", record.getClockOut());
        data.put("clockInLocationKey", record.getClockInLocationKey());
        data.put("clockOutLocationKey", record.getClockOutLocationKey());
        data.put("clockInLocation", record.getClockInLocation());
        data.put("clockOutLocation", record.getClockOutLocation());
        data.put("clockInGps", record.getClockInGps());
        data.put("clockOutGps", record.getClockOutGps());
        data.put("clockInIp", record.getClockInIp());
        data.put("clockOutIp", record.getClockOutIp());
        data.put("clockInDist", record.getClockInDist());
        data.put("clockOutDist", record.getClockOutDist());
        // Stored as "Y"/"N" to match the is_archived_flag = 'N' tests in the queries.
        data.put("isArchivedFlag", record.isArchived() ? "Y" : "N");
        return data;
    }

    /**
     * Binds every toMap entry, so any statement in this class can use whichever subset of
     * parameters it needs.
     */
    protected MapSqlParameterSource prepareParams(AttendanceRecord record) {
        MapSqlParameterSource params = new MapSqlParameterSource();
        Map<String, Object> data = toMap(record);
        for (String key: data.keySet()) {
            params.addValue(key, data.get(key));
        }
        return params;
    }

    /**
     * Assigns a new key first because attRecordObjKey is an inserted column and callers re-query
     * by it afterwards; a create log entry is always written, with the given description, which
     * may be null.
     */
    protected void insert(AttendanceRecord attendanceRecord, User user, String description) {
        attendanceRecord.setAttRecordObjKey(genKey.genKey("obj_key"));
        String sql = "INSERT INTO attendance_record(" +
            Arrays.stream(COLUMNS)
                .map((c) -> CaseFormat.LOWER_CAMEL.to(CaseFormat.LOWER_UNDERSCORE, c))
                .collect(Collectors.joining(",")) +
                ") VALUES(" +
                Arrays.stream(COLUMNS).map((c) -> ":" + c).collect(Collectors.joining(",")) +
                ")";
        Objects.requireNonNull(getNamedParameterJdbcTemplate()).update(sql, prepareParams(attendanceRecord));

        CtuResourceBundle rb = user.getResourceBundle();
        attendanceModLogDaoIF.createAttendanceModLog(user.getCompanyKey(), attendanceRecord.getAttRecordObjKey(),
            user.getUserKey(), rb.getString("log.attendance.create"), description);
    }

    protected String objectToString(Object o) {
        if (o == null) {
            return "";
        }
        // Timestamp is checked before Date because it extends java.util.Date and would otherwise
        // lose its time part, e.g. 09:05 would print as just the day.
        if (o instanceof Timestamp) {
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            return f.format((Timestamp) o);
        }
        if (o instanceof Date) {
            return new SimpleDateFormat("yyyy-MM-dd").format((Date) o);
        }
        return o.toString();
    }

    /**
     * Emits one block per field that is in both the given columns and COLUMN_NAMES and whose
     * values differ by Objects.equals, e.g. "* Changed Clocked out:" followed by tab-indented old
     * and new value lines; returns an empty string when nothing differs.
     */
    protected String computeChanges(AttendanceRecord r1, AttendanceRecord r2, String[] columns, CtuResourceBundle rb) {
        StringBuilder buffer = new StringBuilder();
        Map<String, Object> d1 = toMap(r1);
        Map<String, Object> d2 = toMap(r2);
        for (String c: columns) {
            if (COLUMN_NAMES.containsKey(c) && !Objects.equals(d1.get(c), d2.get(c))) {
                buffer.append("* ").append(rb.getString("log.changed")).append(" ").append(rb.getString(COLUMN_NAMES.get(c))).append(":\n");
                buffer.append("\t").append(rb.getString("log.old_value")).append(": ").append(objectToString(d1.get(c))).append("\n");
                buffer.append("\t").append(rb.getString("log.new_value")).append(": ").append(objectToString(d2.get(c))).append("\n");
            }
        }
        return buffer.toString();
    }

    @Override
    public AttendanceRecord save(AttendanceRecord record, User user, String description) {
        // A positive key means an existing row to update; any other key takes the insert path
        // below.
        if (record.getAttRecordObjKey() > 0) {
            // Read before the update so the log can show old values, including joined location
            // names.
            Optional<AttendanceRecord> beforeUpdate = query(record.getAttRecordObjKey());
            // Only these five columns are changed on edit; GPS, IP, distance and the archive flag
            // keep their stored values.
            String[] saveColumns = new String[] {
                "attendanceDate",
                "clockIn",
                "clockOut",
                "clockInLocationKey",
                "clockOutLocationKey",
            };
            String sql = "UPDATE attendance_record SET " +
                         Arrays.stream(saveColumns)
                            .map((c) -> CaseFormat.LOWER_CAMEL.to(CaseFormat.LOWER_UNDERSCORE, c) + " = :" + c)
                            .collect(Collectors.joining(",")) +
                        " WHERE att_record_obj_key = :attRecordObjKey";
            Objects.requireNonNull(getNamedParameterJdbcTemplate()).update(sql, prepareParams(record));
            // Location names are compared instead of keys so the log shows readable locations from
            // the re-read rows.
            String[] changedFields = new String[] {
                    "attendanceDate",
                    "clockIn",
                    "clockOut",
                    "clockInLocation",
                    "clockOutLocation",
            };
            Optional<AttendanceRecord> afterUpdate = query(record.getAttRecordObjKey());
            // If either read finds no row, the update still runs but no log entry is written.
            if (beforeUpdate.isPresent() && afterUpdate.isPresent()) {
                String logs = computeChanges(beforeUpdate.get(), afterUpdate.get(), changedFields, user.getResourceBundle());
                // A log is written when something changed or a description was given, even if the
                // other is empty.
                if ((logs != null && !logs.isEmpty()) || (description != null && !description.isEmpty())) {
                    attendanceModLogDaoIF.createAttendanceModLog(user.getCompanyKey(), record.getAttRecordObjKey(),
                                user.getUserKey(), logs, description);
                }
            }
            // The re-read row carries the joined location names; the passed record is the fallback
            // only when the row can't be found.
            return afterUpdate.orElse(record);
        }

        insert(record, user, description);
        Optional<AttendanceRecord> q = query(record.getAttRecordObjKey());
        return q.orElse(record);
    }

    protected String findIntersectSQL() {
        // Counts the user's other complete records whose interval overlaps [clockIn, clockOut);
        // rows missing either time are never counted, and the record's own key is excluded so
        // editing doesn't match itself.
        return "SELECT COUNT(a.att_record_obj_key) FROM attendance_record a\n" +
               "WHERE a.user_key = :userKey\n" +
               "AND a.att_record_obj_key <> :attRecordObjKey\n" +
               "AND GREATEST(a.clock_in, :clockIn) < LEAST(a.clock_out, :clockOut)\n" +
               "AND a.clock_in IS NOT NULL AND a.clock_out IS NOT NULL";
    }

    public static Timestamp toStartOfMinute(Timestamp t) {
        Calendar c = Calendar.getInstance();
        c.setTime(t);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return new Timestamp(c.getTimeInMillis());
    }

    public static Timestamp addMinutes(Timestamp t, int minutes) {
        Calendar c = Calendar.getInstance();
        c.setTime(t);
        // Calendar is lenient by default, so overflow carries over: 10:59 plus 1 gives minute 60,
        // normalized to 11:00.
        c.set(Calendar.MINUTE, c.get(Calendar.MINUTE) + minutes);
        return new Timestamp(c.getTimeInMillis());
    }

    public static Timestamp toEndOfMinute(Timestamp t) {
        Calendar c = Calendar.getInstance();
        c.setTime(t);
        c.set(Calendar.SECOND, 59);
        c.set(Calendar.MILLISECOND, 999);
        return new Timestamp(c.getTimeInMillis());
    }

    @Override
    public boolean findIntersect(AttendanceRecord record) {
        // Without a clock-in there is no interval to test, so no overlap is reported.
        if (record.getClockIn() == null) {
            return false;
        }
        // Narrowing the range to the end of the clock-in minute and the start of the clock-out
        // minute lets records that merely touch at a minute boundary pass, e.g. new 09:00 to 12:00
        // against existing 12:00 to 13:00 gives GREATEST 12:00 < LEAST 12:00, which is false.
        Timestamp in = toEndOfMinute(record.getClockIn());
        // With no clock-out, clock-in 09:15:20 gives in 09:15:59.999 and out 09:16:00.000, a
        // one-millisecond probe just after the clock-in minute.
        Timestamp out = toStartOfMinute(
                record.getClockOut() != null ? record.getClockOut() : addMinutes(in, 1));
        String sql = findIntersectSQL();
        MapSqlParameterSource params = new MapSqlParameterSource()
                .addValue("userKey", record.getUserKey())
                .addValue("attRecordObjKey", record.getAttRecordObjKey())
                .addValue("clockIn", in)
                .addValue("clockOut", out);
        Integer count = Objects.requireNonNull(getNamedParameterJdbcTemplate())
                .queryForObject(sql, params, Integer.class);
        return count != null && count > 0;
    }

    @Override
    public void clockIn(AttendanceRecord attendanceRecord, User user) {
        insert(attendanceRecord, user, null);
    }

    /**
     * Returns false when the latest non-archived record was updated and true when none existed and
     * a new row was inserted instead.
     */
    @Override
    public boolean clockOut(AttendanceRecord attendanceRecord, User user) {
        // The latest record is picked by clock_in alone; whether it already has a clock-out is not
        // checked here.
        Optional<AttendanceRecord> record = queryLast(attendanceRecord.getCompanyKey(), attendanceRecord.getUserKey());
        if (record.isPresent()) {
            String sql = "UPDATE attendance_record SET " +
                         "clock_out = :clockOut, clock_out_location_key = :clockOutLocationKey, clock_out_gps = :clockOutGps, " +
                         "clock_out_ip = :clockOutIp, clock_out_dist = :clockOutDist\n" +
                         "WHERE att_record_obj_key = :attRecordObjKey";
            // Copied onto the incoming record so the WHERE clause in prepareParams targets the
            // existing row.
            attendanceRecord.setAttRecordObjKey(record.get().getAttRecordObjKey());
            Objects.requireNonNull(getNamedParameterJdbcTemplate()).update(sql, prepareParams(attendanceRecord));
            String[] columns = new String[] {
                "clockOut", "clockOutGps", "clockOutIp", "clockOutDist"
            };
            // Compares the stored row with the incoming values, so only clock-out fields that
            // actually changed are logged.
            attendanceModLogDaoIF.createAttendanceModLog(user.getCompanyKey(), record.get().getAttRecordObjKey(),
                    user.getUserKey(), computeChanges(record.get(), attendanceRecord, columns, user.getResourceBundle()), null);
            return false;
        } else {
            insert(attendanceRecord, user, null);
            return true;
        }
    }

    @Override
    public void setArchived(Set<Integer> attRecordObjKeys, boolean archived, User user) {
        // Copying to a list fixes an index order so batch position i, keys.get(i) and updates[i]
        // all refer to the same key.
        List<Integer> keys = new ArrayList<>(attRecordObjKeys);
        String sql = "UPDATE attendance_record SET is_archived_flag = ? WHERE att_record_obj_key = ?";
        int[] updates = Objects.requireNonNull(getJdbcTemplate())
            .batchUpdate(sql, new BatchPreparedStatementSetter() {
                @Override
                public void setValues(PreparedStatement statement, int i) throws SQLException {
                    statement.setString(1, archived ? "Y" : "N");
                    statement.setInt(2, keys.get(i));
                }

                @Override
                public int getBatchSize() {
                    return keys.size();
                }
            });
        CtuResourceBundle rb = user.getResourceBundle();
        for (int i = 0; i < keys.size(); i++) {
            // A log entry is written for each key whose batch result is not EXECUTE_FAILED.
            if (updates[i] != Statement.EXECUTE_FAILED) {
                attendanceModLogDaoIF.createAttendanceModLog(user.getCompanyKey(), keys.get(i),
                        user.getUserKey(), archived ? rb.getString("v9.label.archive") : rb.getString("v9.label.unarchive"), null);
            }
        }
    }

    protected String generateAttendanceRecordSQL() {
        // Left joins keep rows whose location keys are null or unmatched, with null location
        // names.
        return "SELECT r.*, l1.location as clock_in_location, l2.location as clock_out_location FROM attendance_record r\n" +
               "LEFT JOIN attendance_location l1 ON l1.location_key = r.clock_in_location_key\n" +
               "LEFT JOIN attendance_location l2 ON l2.location_key = r.clock_out_location_key\n";
    }

    @Override
    public Optional<AttendanceRecord> queryLast(int companyKey, int userKey) {
        // Only non-archived rows are considered; under PostgreSQL's default ordering, DESC puts
        // null clock_in values first.
        String querySql = generateAttendanceRecordSQL() +
                          "WHERE r.company_key = :companyKey AND r.user_key = :userKey AND r.is_archived_flag = 'N'\n" +
                          "ORDER BY r.clock_in DESC LIMIT 1";
        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("companyKey", companyKey)
                .addValue("userKey", userKey)
                ;
        return Objects.requireNonNull(getNamedParameterJdbcTemplate())
                .query(querySql, params, new AttendanceRecordRowMapper())
                .stream().findFirst();
    }

    @Override
    public Optional<AttendanceRecord> query(int attRecordObjKey) {
        String querySql = generateAttendanceRecordSQL() +
                "WHERE r.att_record_obj_key = :attRecordObjKey";
        SqlParameterSource params = new MapSqlParameterSource("attRecordObjKey", attRecordObjKey);
        return Objects.requireNonNull(getNamedParameterJdbcTemplate())
                .query(querySql, params, new AttendanceRecordRowMapper())
                .stream().findFirst();
    }

    @Override
    public List<AttendanceRecord> queryByUser(int companyKey, int userKey, Date after, boolean showArchived) {
        StringBuilder sql = new StringBuilder();
        sql.append(generateAttendanceRecordSQL());
        // The after bound is inclusive on attendance_date.
        sql.append("WHERE r.company_key = :companyKey AND r.user_key = :userKey AND r.attendance_date >= :after\n");
        if (!showArchived) {
            sql.append(" AND r.is_archived_flag = 'N'\n");
        }
        // The key is the last tie-breaker so rows with equal dates and clock-ins keep a stable
        // order.
        sql.append("ORDER BY r.attendance_date DESC, r.clock_in DESC, r.att_record_obj_key DESC\n");
        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("companyKey", companyKey)
                .addValue("userKey", userKey)
                .addValue("after", after);
        return Objects.requireNonNull(getNamedParameterJdbcTemplate())
                .query(sql.toString(), params, new AttendanceRecordRowMapper());
    }

    /**
     * Returns page, pageSize and sortCondition always, plus filterCondition and filterParams when
     * at least one filter survives validation; defaults are page 0, size 10, newest attendance
     * date first.
     */
    public JSONObject parseQuery(String query) {
        JSONObject queryCondition = new JSONObject();
        queryCondition.put("page", 0);
        queryCondition.put("pageSize", 10);
        queryCondition.put("sortCondition", "ORDER BY attendance_date DESC");

        // Any parse or type error ends parsing silently, keeping defaults and whatever was already
        // set; a missing page or pageSize, for instance, leaves all defaults in place.
        try {
            JSONObject q = new JSONObject(query);
            queryCondition.put("page", q.getInt("page"));
            queryCondition.put("pageSize", q.getInt("pageSize"));

            Set<String> validColumns = Arrays.stream(COLUMNS).collect(Collectors.toSet());
            // The sort field must be a camel-case name from COLUMNS; direction is added only if it
            // is asc or desc in any case, otherwise the database's default order applies.
            if (q.has("orderBy") && validColumns.contains(q.getString("orderBy"))) {
                StringBuilder sortCondition = new StringBuilder();
                sortCondition.append("ORDER BY ").append("r.")
                    .append(CaseFormat.LOWER_CAMEL.to(CaseFormat.LOWER_UNDERSCORE, q.getString("orderBy")));
                if (q.has("orderDirection")) {
                    String d = q.getString("orderDirection");
                    if ("desc".equalsIgnoreCase(d) || "asc".equalsIgnoreCase(d)) {
                        sortCondition.append(" ").append(d);
                    }
                }
                queryCondition.put("sortCondition", sortCondition.toString());
             }

            if (q.has("filterColumn")) {
                JSONArray filterColumn = q.getJSONArray("filterColumn");
                JSONArray filterOperator = q.getJSONArray("filterOperator");
                JSONArray filterValue = q.getJSONArray("filterValue");
                // The three arrays are parallel; if their lengths differ, all filters are ignored.
                if (filterColumn.length() == filterOperator.length() &&
                    filterColumn.length() == filterValue.length()) {
                    StringBuilder filterCondition = new StringBuilder();
                    JSONObject filterParams = new JSONObject();
                    for (int i=0; i<filterColumn.length(); i++) {
                        String column = filterColumn.getString(i);
                        String operator = filterOperator.getString(i).trim();
                        // Entries with an unknown column or operator are skipped rather than
                        // failing the query.
                        if (validColumns.contains(column) && FILTER_OPERATORS.contains(operator.toUpperCase())) {
                            if (filterCondition.length() > 0) {
                                filterCondition.append(" AND ");
                            }
                            // The original index is used, so skipped entries leave gaps: columns
                            // ["clockInIp","foo"] with operators ["LIKE","="] and values
                            // ["10.%","x"] give "r.clock_in_ip LIKE :filterValue0" only.
                            String paramName = "filterValue" + i;
                            filterCondition
                                .append("r.").append(CaseFormat.LOWER_CAMEL.to(CaseFormat.LOWER_UNDERSCORE, column)).append(" ")
                                .append(operator).append(" ")
                                .append(":").append(paramName);
                            // Values are always bound as strings and never concatenated into the
                            // SQL text.
                            filterParams.put(paramName, filterValue.getString(i));
                        }
                    }
                    if (filterCondition.length() > 0) {
                        queryCondition.put("filterCondition", filterCondition.toString());
                        queryCondition.put("filterParams", filterParams);
                    }
                }
            }
        } catch (Exception ex) {
            ;
        }

        return queryCondition;
    }

    @Override
    public List<AttendanceRecord> queryByUser(int companyKey, int userKey, String q) {
        // Decoding uses the platform default charset, and invalid Base64 throws here because this
        // step is outside parseQuery's catch.
        String query = new String(Base64.getDecoder().decode(q));
        JSONObject queryCondition = parseQuery(query);

        StringBuilder sql = new StringBuilder();
        sql.append(generateAttendanceRecordSQL());
        sql.append("WHERE r.company_key = :companyKey AND r.user_key = :userKey AND r.is_archived_flag = 'N'\n");
        if (queryCondition.has("filterCondition")) {
            // Parentheses keep the company, user and archive conditions applied to every filter
            // clause.
            sql.append(" AND (").append(queryCondition.getString("filterCondition")).append(")\n");
        }
        sql.append(queryCondition.getString("sortCondition")).append("\n");
        sql.append("LIMIT :pageSize OFFSET :start");

        int page = queryCondition.getInt("page");
        int pageSize = queryCondition.getInt("pageSize");

        MapSqlParameterSource params = new MapSqlParameterSource()
            .addValue("companyKey", companyKey)
            .addValue("userKey", userKey)
            .addValue("start", page * pageSize)
            .addValue("pageSize", pageSize);
        if (queryCondition.has("filterParams")) {
            JSONObject filterParams = queryCondition.getJSONObject("filterParams");
            for (String key : filterParams.keySet()) {
                params.addValue(key, filterParams.getString(key));
            }
        }
        return Objects.requireNonNull(getNamedParameterJdbcTemplate()).query(sql.toString(), params,
            new AttendanceRecordRowMapper());
    }

    protected String generateReportSQL() {
        // The reported columns show GPS with distance when the distance is nonzero, followed by
        // the IP when present, e.g. GPS "x,y", distance 12 and an empty IP give "x,y (12 m)".
        return "SELECT o.org_name, u.user_id, u.user_name,\n" +
               "r.attendance_date, r.clock_in, r.clock_out,\n" +
               "l1.location as clock_in_location, l2.location as clock_out_location,\n" +
               "((CASE WHEN r.clock_in_dist <> 0 THEN r.clock_in_gps || ' (' || r.clock_in_dist::text || ' m)' ELSE '' END) ||" +
               "(CASE WHEN r.clock_in_ip is not null AND r.clock_in_ip <> '' THEN r.clock_in_ip ELSE '' END)) as clock_in_reported,\n" +
               "((CASE WHEN r.clock_out_dist <> 0 THEN r.clock_out_gps || ' (' || r.clock_out_dist::text || ' m)' ELSE '' END) ||" +
               "(CASE WHEN r.clock_out_ip is not null AND r.clock_out_ip <> '' THEN r.clock_out_ip ELSE '' END)) as clock_out_reported\n" +
               "FROM attendance_record r\n" +
               "LEFT JOIN attendance_location l1 ON r.clock_in_location_key = l1.location_key\n" +
               "LEFT JOIN attendance_location l2 ON r.clock_out_location_key = l2.location_key\n" +
               "LEFT JOIN tm_user u ON r.user_key = u.user_key\n" +
               "LEFT JOIN organization o ON o.org_obj_key = u.org_obj_key AND o.type = 0 AND o.company_key = :companyKey\n";
    }

    @Override
    public List<Map<String, Object>> queryForReport(int companyKey, Set<Integer> userKeys, Date start, Date end) {
        // Returns at once on an empty set because "IN ()" would be invalid SQL.
        if (userKeys.size() == 0) {
            return new ArrayList<>();
        }

        String sql = generateReportSQL() +
                "WHERE r.attendance_date >= :start AND r.attendance_Date <= :end AND r.company_key = :companyKey\n" +
                "AND r.user_key IN (" + userKeys.stream().map(Object::toString).collect(Collectors.joining(",")) + ")\n" +
                "AND r.is_archived_flag = 'N'\n" +
                "ORDER BY o.seq_no, o.org_name, u.is_org_supervisor_flag DESC, u.seq_no, u.user_id, attendance_date, clock_in, clock_out";
        MapSqlParameterSource params = new MapSqlParameterSource()
                .addValue("companyKey", companyKey)
                .addValue("start", start)
                .addValue("end", end);
        // Each row comes back as a map from result column label to value.
        return Objects.requireNonNull(getNamedParameterJdbcTemplate()).queryForList(sql, params);
    }
}
