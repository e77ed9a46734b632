/*
 * Builds a DocDeliveryRecipient from named columns: company and delivery keys, organisation id,
 * name, postcode and address, process id and status, cc/ex flags, and the send and modified times.
 */
package com.fenmetia.tm.data.dao.mapper;

import com.fenmetia.tm.data.DocDeliveryRecipient;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

public class DocDeliveryRecipientRowMapper implements RowMapper<DocDeliveryRecipient> {

    @Override
    public DocDeliveryRecipient mapRow(ResultSet rs, int rowNum) throws SQLException {
        // The values are passed positionally, so their order must match the constructor's
        // parameters. is_cc and is_ex are true only for an exact "Y". send_at and modified_at are
        // null when the column is NULL.
        DocDeliveryRecipient recipient = new DocDeliveryRecipient(
                rs.getInt("company_key"),
                rs.getInt("doc_delivery_key"),
                rs.getString("org_id"),
                rs.getString("recipient_name"),
                rs.getString("recipient_postcode"),
                rs.getString("recipient_address"),
                rs.getString("process_id"),
                rs.getString("status_code"),
                "Y".equals(rs.getString("is_cc")),
                "Y".equals(rs.getString("is_ex")),
                rs.getTimestamp("send_at"),
                rs.getTimestamp("modified_at")
        );

        return recipient;
    }
}
