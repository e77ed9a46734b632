/*
 * Maps every row of a query to a MasterDataBase object by giving the current ResultSet to its
 * constructor.
 */
package com.fenmetia.tm.data.dao.mapper;

import com.fenmetia.tm.data.MasterDataBase;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

public class MasterDataBaseRowMapper implements RowMapper<MasterDataBase> {
    @Override
    public MasterDataBase mapRow(ResultSet rs, int rowNum) throws SQLException {
        return new MasterDataBase(rs);
    }
}
