/*
 * Turns each JDBC result row into a new MarsUdaDefMigration by copying five columns by name. The
 * query that feeds it must select company_key, parent_obj_key, uda_ref_no, uda_set and
 * uda_setting.
 */
package com.fenmetia.tm.server.migration.mars_uda_def_add_showTotalOnSummary;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

public class MarsUdaDefMigrationRowMapper implements RowMapper<MarsUdaDefMigration> {
    @Override
    public MarsUdaDefMigration mapRow(ResultSet rs, int rowNum) throws SQLException {
        MarsUdaDefMigration m = new MarsUdaDefMigration();
        // ResultSet.getInt returns 0 for SQL NULL, so a null key column becomes 0 and does not
        // fail.
        m.setCompanyKey(rs.getInt("company_key"));
        m.setParentObjKey(rs.getInt("parent_obj_key"));
        m.setUdaRefNo(rs.getInt("uda_ref_no"));
        m.setUdaSet(rs.getInt("uda_set"));
        m.setUdaSetting(rs.getString("uda_setting"));
        return m;
    }
}
