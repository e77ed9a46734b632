/*
 * Worksheet group DAO variant that lets the database assign the group key instead of reading a
 * sequence first.
 */
package com.fenmetia.tm.data.dao;

import com.fenmetia.tm.data.WorkSheetGroup;

import java.util.Objects;

import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.support.GeneratedKeyHolder;
import org.springframework.jdbc.support.KeyHolder;

public class WorkSheetGroupMQDao extends WorkSheetGroupDao {
    public WorkSheetGroupMQDao() {
        setDbType(1);
    }

    @Override
    protected int createWorkSheetGroupSQL(WorkSheetGroup workSheetGroup) {
        String sql = "INSERT INTO worksheet_group(" +
                "company_key, group_name, priority) VALUES(" +
                ":companyKey, :groupName, :priority)";

        MapSqlParameterSource param = getWorkSheetGroupParams(workSheetGroup);

        KeyHolder keyHolder = new GeneratedKeyHolder();
        int result = Objects.requireNonNull(getNamedParameterJdbcTemplate())
                .update(sql, param, keyHolder);
        // The generated key is copied back into the passed group so callers see it after the save.
        // If the driver reports no key, requireNonNull throws after the row is already inserted.
        workSheetGroup.setGroupKey(Objects.requireNonNull(keyHolder.getKey()).intValue());

        return result;
    }
}
