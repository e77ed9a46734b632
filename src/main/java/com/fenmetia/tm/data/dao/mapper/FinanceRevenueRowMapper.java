/*
 * Fills a FinanceRevenue in two steps: first through its own setData(ResultSet), then by setting
 * the revenue key, customer fields and estimated invoice date.
 */
package com.fenmetia.tm.data.dao.mapper;

import com.fenmetia.tm.data.FinanceRevenue;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

public class FinanceRevenueRowMapper implements RowMapper<FinanceRevenue> {
    @Override
    public FinanceRevenue mapRow(ResultSet rs, int rowNum) throws SQLException {
        FinanceRevenue item = new FinanceRevenue();
        // The revenue-specific setters run after setData, so their values win for these fields.
        // The invoice date is null when the column is NULL.
        item.setData(rs);
        item.setRevenueObjKey(rs.getInt("revenue_obj_key"));
        item.setCustomerKey(rs.getInt("customer_key"));
        item.setCustomerId(rs.getString("customer_id"));
        item.setCustomerName(rs.getString("customer_name"));
        item.setEstimatedInvoiceDate(rs.getTimestamp("estimated_invoice_date"));
        return item;
    }
}
