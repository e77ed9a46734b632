/*
 * Builds a DocBaseFolder from named columns of the current row by passing every value to a single
 * positional constructor. The row holds folder placement keys, audit times, type, name, several
 * access lists, and PDF confidentiality, download and watermark settings.
 */
package com.fenmetia.tm.data.dao.mapper;

import com.fenmetia.tm.data.DocBaseFolder;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

public class DocBaseFolderRowMapper implements RowMapper<DocBaseFolder> {

    @Override
    public DocBaseFolder mapRow(ResultSet rs, int rowNum) throws SQLException {
        // The arguments are positional, so their order must match the DocBaseFolder constructor
        // exactly. The three boolean flags are true only for an exact "Y", and NULL int keys such
        // as parent_obj_key read as 0. Compared with FolderRowMapper, this adds the subteam, org
        // and user-group access lists between the confidential flag and the downloadable flag.
        return new DocBaseFolder(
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
            ,rs.getString("subteam_access_list")
            ,rs.getString("org_access_list")
            ,rs.getString("user_group_access_list")
            ,"Y".equals(rs.getString("is_pdf_downloadable"))
            ,rs.getString("pdf_watermark_user_flag")
            ,rs.getString("pdf_watermark_time_flag")
            ,rs.getString("show_doc_after_proc")
        );
    }
}
