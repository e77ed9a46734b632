/*
 * Appends the reasons for changes to finance records into finance_log and lists a record's entries
 * newest first, joined with the modifying user's id and name. An entry is written only when a
 * reason text is present.
 */
package com.fenmetia.tm.data.dao;

import com.fenmetia.framework.common.DaoBase;
import com.fenmetia.tm.data.FinanceLog;
import com.fenmetia.tm.data.dao.mapper.BeanPropertyRowMapper;

import java.sql.Timestamp;
import java.util.List;
import java.util.Objects;

import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.stereotype.Repository;

@Repository
public class FinanceLogDao extends DaoBase implements FinanceLogDaoIF {

    @Override
    public int createFinanceLog(int companyKey, int financeObjKey, int modifiedBy, String reason) {
        // A null or empty reason writes nothing and returns 0, whereas a written entry returns 1.
        if (reason != null && !reason.isEmpty()) {
            // No column list is given, so the values must follow the table's column order:
            // company, finance key, time, user, reason.
            String financeLogCreate = "INSERT INTO finance_log VALUES(:companyKey, :financeObjKey, "
                    + ":modifiedAt, :modifiedBy, :reason)";
            MapSqlParameterSource financeLogParams = new MapSqlParameterSource()
                    .addValue("companyKey", companyKey)
                    .addValue("financeObjKey", financeObjKey)
                    .addValue("modifiedAt", new Timestamp(System.currentTimeMillis()))
                    .addValue("modifiedBy", modifiedBy)
                    .addValue("reason", reason);
            return Objects.requireNonNull(this.getNamedParameterJdbcTemplate())
                    .update(financeLogCreate, financeLogParams);
        }
        return 0;
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<FinanceLog> query(int companyKey, int financeObjKey) {
        String sql = "SELECT fl.finance_obj_key, fl.modified_at, fl.modified_by,\n"
                + "u.user_name AS modified_by_name, u.user_id AS modified_by_id,"
                + " fl.reason\n"
                + "FROM finance_log fl\n"
                + "LEFT JOIN tm_user u ON u.user_key = fl.modified_by\n"
                + "WHERE fl.company_key = :companyKey AND fl.finance_obj_key = :financeObjKey\n"
                + "ORDER BY fl.modified_at DESC";
        MapSqlParameterSource params = new MapSqlParameterSource()
                .addValue("financeObjKey", financeObjKey)
                .addValue("companyKey", companyKey);

        return Objects.requireNonNull(this.getNamedParameterJdbcTemplate())
                .query(sql, params, new BeanPropertyRowMapper<>(FinanceLog.class));
    }
}
