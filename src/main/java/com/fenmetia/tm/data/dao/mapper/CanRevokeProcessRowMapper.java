/*
 * Reads an object key, the key of the process starter and a revoke flag from the current row into
 * a CanRevokeProcess.
 */
package com.fenmetia.tm.data.dao.mapper;

import com.fenmetia.tm.data.CanRevokeProcess;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

public class CanRevokeProcessRowMapper implements RowMapper<CanRevokeProcess> {
    @Override
    public CanRevokeProcess mapRow(ResultSet rs, int rowNum) throws SQLException {
        CanRevokeProcess crp = new CanRevokeProcess();
        crp.setObjKey(rs.getInt("obj_key"));
        crp.setProcessStarterKey(rs.getInt("process_starter_key"));
        // Only an exact "Y" sets canRevoke. NULL, "N" or "y" all read as false.
        crp.setCanRevoke("Y".equals(rs.getString("can_revoke")));
        return crp;
    }
}
