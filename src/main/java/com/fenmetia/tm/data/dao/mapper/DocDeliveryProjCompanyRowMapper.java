/*
 * Maps each JDBC result row to a DocDeliveryProjCompany by passing the ResultSet, positioned on
 * that row, to its constructor.
 */
package com.fenmetia.tm.data.dao.mapper;

import com.fenmetia.tm.data.DocDeliveryProjCompany;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

public class DocDeliveryProjCompanyRowMapper implements RowMapper<DocDeliveryProjCompany> {

    @Override
    public DocDeliveryProjCompany mapRow(ResultSet resultSet, int rowNum) throws SQLException {
        return new DocDeliveryProjCompany(resultSet);
    }
}
