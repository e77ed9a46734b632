/*
 * Maps each JDBC result row to a DocDeliveryProjCompanyWithCount by passing the ResultSet,
 * positioned on that row, to its constructor.
 */
package com.fenmetia.tm.data.dao.mapper;

import com.fenmetia.tm.data.DocDeliveryProjCompanyWithCount;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

public class DocDeliveryDataWithCountRowMapper implements RowMapper<DocDeliveryProjCompanyWithCount> {

    @Override
    public DocDeliveryProjCompanyWithCount mapRow(ResultSet rs, int rowNum) throws SQLException {
        return new DocDeliveryProjCompanyWithCount(rs);
    }
}
