/*
 * Stores attendance locations in the attendance_location table through NamedParameterJdbcTemplate.
 * COLUMNS lists the bean property names in the table's column order. toMap and prepareParams turn
 * a location into named parameters under those names, and insert and saveAttendanceLocation build
 * their SQL from the same array, so all three must stay in step. Saving a location with no key
 * inserts it under a key from GenKey; otherwise it updates the existing row. The disabled state is
 * stored as a Y/N flag.
 */
package com.fenmetia.tm.data.dao;

import com.fenmetia.framework.common.DaoBase;
import com.fenmetia.tm.data.AttendanceLocation;
import com.fenmetia.tm.data.dao.mapper.AttendanceLocationRowMapper;
import com.fenmetia.tm.db.GenKey;
import com.google.common.base.CaseFormat;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;
import org.springframework.stereotype.Repository;

@Repository
public class AttendanceLocationDao extends DaoBase implements AttendanceLocationDaoIF {
    @Autowired
    private GenKey genKey;
    
    /**
     * The order must match the table's physical column order, because insert uses a VALUES list
     * with no column names. saveAttendanceLocation skips the first two entries, so locationKey and
     * companyKey must stay first and are never updated. Names map to columns from camel case to
     * underscore, for example targetIpMask to target_ip_mask.
     */
    public static final String[] COLUMNS = {
            "locationKey",
            "companyKey",
            "isDisabledFlag",
            "location",
            "targetIp",
            "targetIpMask",
            "longitude",
            "latitude",
            "distTolerance"
    };

    /**
     * Keys must match the COLUMNS entries exactly; if one is missing, the insert fails on an
     * unbound parameter. The disabled boolean is stored as "Y" or "N".
     */
    protected Map<String, Object> toMap(AttendanceLocation location) {
        return new HashMap<String, Object>() {{
            put("locationKey", location.getLocationKey());
            put("companyKey", location.getCompanyKey());
            put("isDisabledFlag", location.isDisabled() ? "Y" : "N");
            put("location", location.getLocation());
            put("targetIp", location.getTargetIp());
            put("targetIpMask", location.getTargetIpMask());
            put("longitude", location.getLongitude());
            put("latitude", location.getLatitude());
            put("distTolerance", location.getDistTolerance());
        }};
    }

    /**
     * Copies each toMap entry into a parameter source. The UPDATE binds only the names it uses,
     * and the template ignores the rest.
     */
    protected MapSqlParameterSource prepareParams(AttendanceLocation location) {
        MapSqlParameterSource params = new MapSqlParameterSource();
        Map<String, Object> data = toMap(location);
        for (String key: data.keySet()) {
            params.addValue(key, data.get(key));
        }
        return params;
    }

    /**
     * When showDisabled is false, the query keeps only rows flagged 'N', that is, enabled
     * locations.
     */
    @Override
    public List<AttendanceLocation> query(int companyKey, boolean showDisabled) {
        String sql = "SELECT * FROM attendance_location\n" +
                "WHERE company_key = :companyKey " + (showDisabled ? "" : " AND is_disabled_flag = 'N'") + "\n" +
                "ORDER BY location_key";
        MapSqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey);
        return Objects.requireNonNull(getNamedParameterJdbcTemplate()).query(sql, params, new AttendanceLocationRowMapper());
    }

    /**
     * Uses query with findFirst rather than queryForObject, so an unknown key gives an empty
     * Optional instead of an exception.
     */
    @Override
    public Optional<AttendanceLocation> find(int locationKey) {
        String sql = "SELECT * FROM attendance_location WHERE location_key = :locationKey";
        MapSqlParameterSource params = new MapSqlParameterSource("locationKey", locationKey);
        return Objects.requireNonNull(getNamedParameterJdbcTemplate()).query(sql, params, new AttendanceLocationRowMapper()).stream().findFirst();
    }

    /**
     * Returns the number of rows changed. An empty set returns 0 without running a query, which
     * avoids an empty IN list. Keys are written into the SQL as integers.
     */
    @Override
    public int setDisabled(Set<Integer> locationKeys, boolean disabled) {
        if (locationKeys.size() == 0) {
            return 0;
        }

        String sql = "UPDATE attendance_location SET is_disabled_flag = :disabled WHERE location_key IN (" +
                locationKeys.stream().map(Object::toString).collect(Collectors.joining(",")) +
                ")";
        MapSqlParameterSource params = new MapSqlParameterSource("disabled", disabled ? "Y" : "N");
        return Objects.requireNonNull(getNamedParameterJdbcTemplate()).update(sql, params);
    }

    /**
     * Writes a fresh GenKey key onto the passed object before inserting, so the caller's location
     * holds that key afterwards, even if the insert then fails.
     */
    protected int insert(AttendanceLocation rule) {
        StringBuilder sql = new StringBuilder();
        rule.setLocationKey(genKey.genKey("attendance_location_key"));
        sql.append("INSERT INTO attendance_location VALUES(");
        sql.append(Arrays.stream(COLUMNS)
                .map(c -> ":" + c)
                .collect(Collectors.joining(",")));
        sql.append(")");
        MapSqlParameterSource params = prepareParams(rule);

        return Objects.requireNonNull(getNamedParameterJdbcTemplate()).update(sql.toString(), params);
    }

    /**
     * A key above zero means an existing row to update; zero or a negative key means insert. For
     * example, key 5 produces UPDATE attendance_location SET is_disabled_flag =
     * :isDisabledFlag,location = :location,... WHERE location_key = :locationKey. Returns the
     * number of affected rows.
     */
    @Override
    public int saveAttendanceLocation(AttendanceLocation location) {
        if (location.getLocationKey() > 0) {
            StringBuilder sql = new StringBuilder();
            sql.append("UPDATE attendance_location SET ");
            sql.append(Arrays.stream(COLUMNS)
                    .skip(2)
                    .map(c -> com.google.common.base.CaseFormat.LOWER_CAMEL.to(CaseFormat.LOWER_UNDERSCORE, c) + " = :" + c)
                    .collect(Collectors.joining(",")))
                    .append(" ");
            sql.append("WHERE location_key = :locationKey");
            MapSqlParameterSource params = prepareParams(location);
            return Objects.requireNonNull(getNamedParameterJdbcTemplate()).update(sql.toString(), params);
        } else {
            return insert(location);
        }
    }

    /**
     * Reports whether another location in the same company already has this trimmed name.
     * Excluding locationKey lets an edited location keep its own name, and a key that matches no
     * row compares against every location. location must not be null.
     */
    @Override
    public boolean isAttendanceLocationRepeat(int companyKey, String location, int locationKey) {
        final String _sql = " SELECT COUNT(*)\n"
                + "FROM  attendance_location\n"
                + "WHERE company_key = :companyKey\n"
                + "     AND location= :location\n"
                + "     AND location_key!= :locationKey\n";
        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("companyKey", companyKey)
                .addValue("location", location.trim())
                .addValue("locationKey", locationKey);
        int result = Objects.requireNonNull(getNamedParameterJdbcTemplate()).queryForObject(_sql, params, Integer.class);
        return result > 0 ? true : false;
    }
}
