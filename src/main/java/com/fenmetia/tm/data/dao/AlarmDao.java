/*
 * Runs named-parameter SQL against tm_alarm through the NamedParameterJdbcTemplate from DaoBase.
 * It loads all alarms joined with their company rows, and it inserts alarms with or without the
 * date, time and early-time columns. It deletes alarms by type and object key, optionally narrowed
 * by condition key, or deletes type-7 alarms linked through to_do rows. AlarmMQDao and AlarmOQDao
 * inherit these statements unchanged and only call setDbType in their constructors.
 */
package com.fenmetia.tm.data.dao;

import com.fenmetia.framework.common.DaoBase;
import com.fenmetia.tm.data.Alarm;
import com.fenmetia.tm.data.dao.mapper.AlarmRowMapper;

import java.util.List;

import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;
import org.springframework.stereotype.Repository;

/**
 * <pre>
 * 鬧鐘Dao Class Implementation
 * </pre>
 */
@Repository
public class AlarmDao extends DaoBase implements AlarmDaoIF {

    /**
     * 載入所有鬧鐘
     * 
     * @return 鬧鐘清單
     */
    @Override
    public List<Alarm> loadAllAlarms() {
        // The inner join on company_key drops any alarm whose company_key has no company row, and
        // adds company_id and domain_id to each row.
        StringBuilder _sql = new StringBuilder();
        _sql.append(" SELECT \n");
        _sql.append("     e.company_key, \n");
        _sql.append("     e.alarm_type, \n");
        _sql.append("     e.obj_key, \n");
        _sql.append("     e.rule_obj_key, \n");
        _sql.append("     e.cond_obj_key, \n");
        _sql.append("     c.company_id, \n");
        _sql.append("     c.domain_id, \n");
        _sql.append("     e.alarm_yyyymmdd, \n");
        _sql.append("     e.alarm_hhmm, \n");
        _sql.append("     e.early_time \n");
        _sql.append(" FROM tm_alarm  e, \n");
        _sql.append("     company  c \n");
        _sql.append(" WHERE e.company_key = c.company_key");
        
        // Each returned row goes through a new AlarmRowMapper; no query parameters are bound.
        return getNamedParameterJdbcTemplate().query(_sql.toString(), new AlarmRowMapper());
    }

    @Override
    public void createAlarm(int alarmType, int objKey, int ruleObjKey, int condObjKey, int companyKey) {
        // The alarm_yyyymmdd, alarm_hhmm and early_time columns are left out, so the table's
        // column defaults apply to them.
        StringBuilder _sql = new StringBuilder();
        _sql.append(" INSERT INTO tm_alarm( \n");
        _sql.append("     alarm_type, \n");
        _sql.append("     obj_key, \n");
        _sql.append("     rule_obj_key, \n");
        _sql.append("     cond_obj_key, \n");
        _sql.append("     company_key \n");
        _sql.append(" ) VALUES ( \n");
        _sql.append("     :alarmType, \n");
        _sql.append("     :objKey, \n");
        _sql.append("     :ruleObjKey, \n");
        _sql.append("     :condObjKey, \n");
        _sql.append("     :companyKey \n");
        _sql.append(")");

        // The keys must match the :name placeholders above exactly, or binding fails at execution.
        SqlParameterSource params = new MapSqlParameterSource("alarmType", alarmType)
                .addValue("objKey", objKey)
                .addValue("ruleObjKey", ruleObjKey)
                .addValue("condObjKey", condObjKey)
                .addValue("companyKey", companyKey);

        getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    @Override
    public void createAlarm(
            int alarmType, 
            int objKey, 
            int ruleObjKey, 
            int condObjKey, 
            int companyKey,
            int alarmYYYYMMDD,
            int alarmHHMM,
            int earlyTime
    ) {
        // Same as the five-argument insert, plus the three schedule columns.
        StringBuilder _sql = new StringBuilder();
        _sql.append(" INSERT INTO tm_alarm( \n");
        _sql.append("     alarm_type, \n");
        _sql.append("     obj_key, \n");
        _sql.append("     rule_obj_key, \n");
        _sql.append("     cond_obj_key, \n");
        _sql.append("     company_key, \n");
        _sql.append("     alarm_yyyymmdd, \n");
        _sql.append("     alarm_hhmm, \n");
        _sql.append("     early_time \n");
        _sql.append(" ) VALUES ( \n");
        _sql.append("     :alarmType, \n");
        _sql.append("     :objKey, \n");
        _sql.append("     :ruleObjKey, \n");
        _sql.append("     :condObjKey, \n");
        _sql.append("     :companyKey, \n");
        _sql.append("     :alarmYYYYMMDD, \n");
        _sql.append("     :alarmHHMM, \n");
        _sql.append("     :earlyTime \n");
        _sql.append(")");
        
        SqlParameterSource params = new MapSqlParameterSource("alarmType", alarmType)
                .addValue("objKey", objKey)
                .addValue("ruleObjKey", ruleObjKey)
                .addValue("condObjKey", condObjKey)
                .addValue("companyKey", companyKey)
                .addValue("alarmYYYYMMDD", alarmYYYYMMDD)
                .addValue("alarmHHMM", alarmHHMM)
                .addValue("earlyTime", earlyTime);
        
        getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    @Override
    public void deleteAlarm(int alarmType, int objKey) {
        // Removes every alarm of this type for objKey, whatever its cond_obj_key, and the
        // affected-row count is discarded.
        String _sql = "DELETE FROM tm_alarm WHERE alarm_type = :alarmType AND obj_key = :objKey";

        getNamedParameterJdbcTemplate().update(_sql, new MapSqlParameterSource("alarmType", alarmType).addValue("objKey", objKey));
    }

    @Override
    public int deleteAlarmForTodoByObjKey(int objKey) {
        // Deletes type-7 alarms whose obj_key equals the to_do_key of any to_do row whose own
        // obj_key is the argument. For example, objKey 5 with to_do keys 11 and 12 removes type-7
        // alarms for 11 and 12, and the count is returned.
        String sql = "DELETE FROM tm_alarm WHERE obj_key IN (SELECT to_do_key as obj_key FROM to_do WHERE obj_key = :objKey) AND alarm_type = 7";
        SqlParameterSource params = new MapSqlParameterSource("objKey", objKey);
        return getNamedParameterJdbcTemplate().update(sql, params);
    }

    @Override
    public void deleteAlarm(int alarmType, int objKey, int condObjKey) {
        // A narrower form of the two-argument delete: only rows that also match cond_obj_key are
        // removed.
        StringBuilder _sql = new StringBuilder();
        _sql.append(" DELETE FROM tm_alarm \n");
        _sql.append("     WHERE alarm_type = :alarmType \n");
        _sql.append("     AND obj_key = :objKey \n");
        _sql.append("     AND cond_obj_key = :condObjKey");

        getNamedParameterJdbcTemplate().update(_sql.toString(), 
            new MapSqlParameterSource("alarmType", alarmType).addValue("objKey", objKey).addValue("condObjKey", condObjKey));
    }
}
