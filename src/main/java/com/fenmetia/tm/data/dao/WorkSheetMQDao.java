/*
 * Worksheet DAO variant that overrides only the lookup of the highest issue type sequence number
 * in wsa_mars_enabled for one worksheet and archived flag.
 */
package com.fenmetia.tm.data.dao;

import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;

public class WorkSheetMQDao extends WorkSheetDao {

    public WorkSheetMQDao() {
        this.setDbType(1);
    }
    @Override
    public int getLastLeaveIssueTypeSeqOfArchived(int companyKey, int wsaKey, String archivedFlag) {
        StringBuilder sql = new StringBuilder();

        // TOP 1 with descending order picks the largest issue_type_seq_no; for example, rows 2, 5
        // and 9 give 9.
        sql.append("       SELECT TOP 1 issue_type_seq_no   \n");
        sql.append("       FROM wsa_mars_enabled  \n");
        sql.append("       WHERE wsa_obj_key = :wsaKey \n");
        sql.append("       AND company_key = :companyKey  \n");
        sql.append("       AND is_archived_flag= :isArchived  \n");
        sql.append("       ORDER BY issue_type_seq_no DESC \n");

        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("companyKey", companyKey)
                .addValue("wsaKey", wsaKey)
                .addValue("isArchived", archivedFlag);

        // When no row matches, queryForObject throws, so the catch returns 0; a worksheet with no
        // rows under that flag yields 0.
        try {
            return getNamedParameterJdbcTemplate().queryForObject(sql.toString(), params, Integer.class);
        } catch (EmptyResultDataAccessException e){
            return 0;
        }
    }

}
