/*
 * Reads and writes worksheet_group rows through Spring's named-parameter JDBC template, mapping
 * columns onto WorkSheetGroup by bean property names. Saving is an upsert decided in Java:
 * findWorkSheetGroup looks the row up by group key, an existing row is updated, and otherwise
 * createWorkSheetGroupSQL inserts it. Key generation sits in the overridable genKey and
 * createWorkSheetGroupSQL, which the MQ and OQ subclasses replace.
 */
package com.fenmetia.tm.data.dao;

import com.fenmetia.framework.common.DaoBase;
import com.fenmetia.tm.data.WorkSheetGroup;

import java.util.List;
import java.util.Objects;
import java.util.Optional;

import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.stereotype.Repository;

@Repository
public class WorkSheetGroupDao extends DaoBase implements WorkSheetGroupDaoIF {
    @Override
    public Optional<WorkSheetGroup> findWorkSheetGroup(WorkSheetGroup group) {
        String sql = "SELECT * FROM worksheet_group WHERE group_key = :groupKey";
        MapSqlParameterSource param = new MapSqlParameterSource("groupKey", group.getGroupKey());

        // query returns a list, so zero rows yield an empty Optional instead of an exception. Only
        // the group key is matched, not the company.
        return Objects.requireNonNull(getNamedParameterJdbcTemplate())
                .query(sql, param, BeanPropertyRowMapper.newInstance(WorkSheetGroup.class))
                .stream().findFirst();
    }

    @Override
    public List<WorkSheetGroup> findAllWorkSheetGroup(int companyKey) {
        // Groups come back sorted by priority, ascending by SQL default.
        String sql = "SELECT * FROM worksheet_group WHERE company_key = :companyKey ORDER BY priority";
        MapSqlParameterSource param = new MapSqlParameterSource("companyKey", companyKey);

        return Objects.requireNonNull(getNamedParameterJdbcTemplate())
                .query(sql, param, BeanPropertyRowMapper.newInstance(WorkSheetGroup.class));
    }

    /**
     * Shared by insert and update. The update statement never names :companyKey, so an update
     * cannot move a group to another company.
     */
    protected MapSqlParameterSource getWorkSheetGroupParams(WorkSheetGroup workSheetGroup) {
        return new MapSqlParameterSource()
                .addValue("companyKey", workSheetGroup.getCompanyKey())
                .addValue("groupKey", workSheetGroup.getGroupKey())
                .addValue("groupName", workSheetGroup.getGroupName())
                .addValue("priority", workSheetGroup.getPriority());
    }

    /***
     * manual generate primary key
     */
    protected Integer genKey() {
        assert getJdbcTemplate() != null;
        // Each call advances the sequence, so a failed insert still consumes a key.
        return getJdbcTemplate().queryForObject("SELECT NEXTVAL('worksheet_group_key_seq')", Integer.class);
    }

    protected int createWorkSheetGroupSQL(WorkSheetGroup workSheetGroup) {
        String sql = "INSERT INTO worksheet_group(" +
                "company_key, group_key, group_name, priority) VALUES(" +
                ":companyKey, :groupKey, :groupName, :priority)";

        // The fresh key overwrites whatever key the object held and stays on it for the caller.
        // For example, saving a group whose key 7 is not in the table inserts it under the next
        // sequence value, not under 7.
        workSheetGroup.setGroupKey(genKey());

        MapSqlParameterSource param = getWorkSheetGroupParams(workSheetGroup);

        return Objects.requireNonNull(getNamedParameterJdbcTemplate()).update(sql, param);
    }

    @Override
    public int saveWorkSheetGroup(WorkSheetGroup workSheetGroup) {
        Optional<WorkSheetGroup> group = findWorkSheetGroup(workSheetGroup);

        if (group.isPresent()) {
            String sql = "UPDATE worksheet_group SET " +
                    "group_name = :groupName, " +
                    "priority = :priority " +
                    "WHERE group_key = :groupKey";

            MapSqlParameterSource param = getWorkSheetGroupParams(workSheetGroup);
            return Objects.requireNonNull(getNamedParameterJdbcTemplate()).update(sql, param);
        } else {
            return createWorkSheetGroupSQL(workSheetGroup);
        }
    }

    @Override
    public int deleteWorkSheetGroup(WorkSheetGroup workSheetGroup) {
        // Returns the affected row count, which is 0 when no group has that key.
        String sql = "DELETE FROM worksheet_group WHERE group_key = :groupKey";

        MapSqlParameterSource param = new MapSqlParameterSource("groupKey", workSheetGroup.getGroupKey());
        return Objects.requireNonNull(getNamedParameterJdbcTemplate()).update(sql, param);
    }
}
