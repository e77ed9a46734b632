/*
 * Builds a Folder from named columns of the current row by passing every value to a single
 * positional constructor. It carries the folder placement keys, audit times, type, name, one
 * access list, and the PDF confidentiality, download and watermark settings.
 */
package com.fenmetia.tm.data.dao.mapper;

import com.fenmetia.tm.data.Folder;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

public class FolderRowMapper implements RowMapper<Folder> {

    @Override
    public Folder mapRow(ResultSet rs, int rowNum) throws SQLException {
        // The order must match the Folder constructor's parameters. Both PDF flags are true only
        // for an exact "Y", and NULL int keys read as 0. Unlike DocBaseFolderRowMapper, no
        // subteam, org or user-group access lists are read.
        return new Folder(
            rs.getInt("folder_obj_key")
            ,rs.getInt("company_key")
            ,rs.getInt("proj_obj_key")
            ,rs.getInt("task_obj_key")
            ,rs.getInt("parent_obj_key")
            ,rs.getTimestamp("created_at")
            ,rs.getInt("created_by")
            ,rs.getTimestamp("last_modified_at")
            ,"Y".equals(rs.getString("is_archived_flag"))
            ,rs.getString("folder_type")
            ,rs.getInt("folder_type_key")
            ,rs.getString("folder_name")
            ,rs.getString("access_list")
            ,"Y".equals(rs.getString("is_pdf_confidential"))
            ,"Y".equals(rs.getString("is_pdf_downloadable"))
            ,rs.getString("pdf_watermark_user_flag")
            ,rs.getString("pdf_watermark_time_flag")
            ,rs.getString("show_doc_after_proc")
        );
    }
}
