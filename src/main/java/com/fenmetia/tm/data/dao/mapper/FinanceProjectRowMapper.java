/*
 * Builds a FinanceProject from named columns. The project name and id can come from either of two
 * column pairs, followed by status, an archived flag and an attachment count.
 */
package com.fenmetia.tm.data.dao.mapper;

import com.fenmetia.tm.data.FinanceProject;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

public class FinanceProjectRowMapper implements RowMapper<FinanceProject> {
    @Override
    public FinanceProject mapRow(ResultSet rs, int rowNum) throws SQLException {
        FinanceProject item = new FinanceProject();
        item.setCompanyKey(rs.getInt("company_key"));
        item.setProjObjKey(rs.getInt("proj_obj_key"));
        item.setProjName(rs.getString("proj_name"));
        item.setProjId(rs.getString("proj_id"));

        // A non-null project_name replaces the proj_* pair and marks the item non-virtual. For
        // example, proj_name "A" with project_name "B" gives name "B". When project_name is NULL,
        // proj_name and proj_id stay as read and nonVirtual is not set.
        String pn = rs.getString("project_name");
        if(pn!=null) {
            item.setProjName(pn);
            item.setProjId(rs.getString("project_id"));
            item.setNonVirtual(true);
        }

        item.setStatus(rs.getInt("status"));
        // The archived check ignores case, so "y" also counts as archived.
        item.setArchived("Y".equalsIgnoreCase(rs.getString("is_archived_flag")));

        item.setAttachmentCount(rs.getInt("attachment_count"));

        return item;
    }
}
