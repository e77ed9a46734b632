/*
 * Reads only the worksheet key and name from each row into a WorkSheetBaseInfo, so a query needs
 * just wsa_obj_key and wsa_name, and it ignores any other selected columns.
 */
package com.fenmetia.tm.data.dao.mapper;

import com.fenmetia.tm.data.WorkSheetBaseInfo;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

public class WorkSheetBaseInfoMapper implements RowMapper<WorkSheetBaseInfo> {

    @Override
    public WorkSheetBaseInfo mapRow(ResultSet rs, int rowNum) throws SQLException {
        WorkSheetBaseInfo info = new WorkSheetBaseInfo();

        info.setWsaObjKey(rs.getInt("wsa_obj_key"));
        info.setWsaName(rs.getString("wsa_name"));

        return info;
    }

}
