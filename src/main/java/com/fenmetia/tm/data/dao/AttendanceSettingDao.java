/*
 * Reads and writes each company's attendance setting in the attendance_setting table through
 * named-parameter SQL. Saving first calls query to decide between an UPDATE and an INSERT, and
 * then binds both values through prepareParams.
 */
package com.fenmetia.tm.data.dao;

import com.fenmetia.framework.common.DaoBase;
import com.fenmetia.tm.data.AttendanceSetting;
import com.fenmetia.tm.data.dao.mapper.BeanPropertyRowMapper;

import java.util.Objects;
import java.util.Optional;

import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.stereotype.Repository;

@Repository
public class AttendanceSettingDao extends DaoBase implements AttendanceSettingDaoIF {

    @Override
    public Optional<AttendanceSetting> query(int companyKey) {
        // Only the first matching row is used, so any extra rows for the same company are ignored.
        String sql = "SELECT * FROM attendance_setting WHERE company_key = :companyKey";
        MapSqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey);
        return Objects.requireNonNull(getNamedParameterJdbcTemplate())
                .query(sql, params, new BeanPropertyRowMapper<>(AttendanceSetting.class)).stream()
                .findFirst();
    }

    /**
     * Supplies both parameters for either statement; the UPDATE uses both of them.
     */
    protected MapSqlParameterSource prepareParams(AttendanceSetting setting) {
        return new MapSqlParameterSource()
                .addValue("companyKey", setting.getCompanyKey())
                .addValue("shiftMaxLength", setting.getShiftMaxLength());
    }

    // Updates the company's setting if one exists, otherwise inserts it
    @Override
    public int saveAttendanceSetting(AttendanceSetting setting) {
        Optional<AttendanceSetting> existing = query(setting.getCompanyKey());
        String sql;
        if (existing.isPresent()) {
            sql = "UPDATE attendance_setting SET shift_max_length = :shiftMaxLength WHERE company_key = :companyKey";
        } else {
            // The INSERT names no columns, so the table's column order must be company_key and
            // then shift_max_length.
            sql = "INSERT INTO attendance_setting VALUES(:companyKey, :shiftMaxLength)";
        }
        // Returns the number of rows affected, which is normally 1.
        return Objects.requireNonNull(getNamedParameterJdbcTemplate()).update(sql, prepareParams(setting));
    }
}
