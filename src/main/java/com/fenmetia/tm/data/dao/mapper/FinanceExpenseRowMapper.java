/*
 * Fills a FinanceExpense in two steps: first through its own setData(ResultSet), then by setting
 * the expense key, vendor and budget code columns.
 */
package com.fenmetia.tm.data.dao.mapper;

import com.fenmetia.tm.data.FinanceExpense;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

public class FinanceExpenseRowMapper implements RowMapper<FinanceExpense> {
    @Override
    public FinanceExpense mapRow(ResultSet rs, int rowNum) throws SQLException {
        FinanceExpense item = new FinanceExpense();
        // The expense-specific setters run after setData, so for these fields the values read here
        // are the ones kept, whatever setData assigned.
        item.setData(rs);
        item.setExpenseObjKey(rs.getInt("expense_obj_key"));
        item.setVendorKey(rs.getInt("vendor_key"));
        item.setVendorId(rs.getString("vendor_id"));
        item.setVendorName(rs.getString("vendor_name"));
        item.setBudgetCode(rs.getString("budget_code"));
        return item;
    }
}
