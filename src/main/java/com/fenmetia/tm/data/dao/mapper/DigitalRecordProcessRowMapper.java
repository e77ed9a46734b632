/*
 * Builds a DigitalRecordProcess from a delivery row: the delivery key, the recipient name, the
 * process id and the status code.
 */
package com.fenmetia.tm.data.dao.mapper;

import com.fenmetia.tm.server.digitalRecord.DigitalRecordProcess;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

public class DigitalRecordProcessRowMapper implements RowMapper<DigitalRecordProcess> {
    @Override
    public DigitalRecordProcess mapRow(ResultSet rs, int rowNum) throws SQLException {
        DigitalRecordProcess process = new DigitalRecordProcess();
        process.setDocDeliveryKey(rs.getInt("doc_delivery_key"));
        process.setRecipientName(rs.getString("recipient_name"));
        process.setProcessId(rs.getString("process_id"));
        process.setStatusCode(rs.getString("status_code"));
        // modifiedAt is filled from the send_at column, so the process's modified time is its send
        // time. The value is null when the column is NULL.
        process.setModifiedAt(rs.getTimestamp("send_at"));
        return process;
    }
}
