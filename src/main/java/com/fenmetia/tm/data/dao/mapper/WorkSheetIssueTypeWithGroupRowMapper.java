/*
 * Does the same row-to-WorkSheetIssueType mapping as the plain issue type mapper and also reads
 * the issue type group key and name. It therefore fits only queries that select the two group
 * columns alongside all the issue type columns; any column missing from the select list makes the
 * named lookup throw SQLException.
 */
package com.fenmetia.tm.data.dao.mapper;

import com.fenmetia.tm.data.WorkSheetIssueType;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;

import org.springframework.jdbc.core.RowMapper;

public class WorkSheetIssueTypeWithGroupRowMapper implements RowMapper<WorkSheetIssueType> {

    @Override
    public WorkSheetIssueType mapRow(ResultSet rs, int rowNum) throws SQLException {
        WorkSheetIssueType workSheetIssueType = new WorkSheetIssueType();
        workSheetIssueType.setCompanyKey(rs.getInt("company_key"));
        workSheetIssueType.setWsaObjKey(rs.getInt("wsa_obj_key"));
        workSheetIssueType.setIssueTypeKey(rs.getInt("issue_type_key"));
        workSheetIssueType.setIssueTypeName(rs.getString("issue_type_name"));
        workSheetIssueType.setDescription(rs.getString("description"));
        // These flags are true only for the exact text Y, so NULL, N or lowercase y all map to
        // false.
        workSheetIssueType.setArchived("Y".equals(rs.getString("is_archived_flag")));
        workSheetIssueType.setEnabled(!"Y".equals(rs.getString("is_issue_type_enabled_flag")));
        workSheetIssueType.setAbleToDelete("Y".equals(rs.getString("can_be_deleted_flag")));
        workSheetIssueType.setProcessingMode(rs.getString("processing_mode"));
        workSheetIssueType.setActionProcessingMode(rs.getString("action_processing_mode"));
        workSheetIssueType.setDefaultSecurityLevel(rs.getString("default_security_level"));
        // NULL gives an empty array. Otherwise the text is split on commas, each piece is parsed,
        // and a piece that fails to parse becomes -1. The positive filter then drops those pieces
        // along with zero and negative keys. For example, 7,abc,-2,9 becomes [7, 9], and a single
        // empty string ends as an empty array. Pieces with spaces, such as " 4", fail to parse and
        // are dropped.
        String relatedIssueTypes = rs.getString("related_issue_types");
        int[] relatedIssueTypesArray = relatedIssueTypes == null ? new int[0]
          : Arrays.stream(relatedIssueTypes.split(","))
            .mapToInt(i -> {
                try {
                    return Integer.parseInt(i);
                } catch (Exception e) {
                    return -1;
                }
            })
            .filter(i -> i > 0)
            .toArray();
        workSheetIssueType.setRelatedIssueTypes(relatedIssueTypesArray);

        workSheetIssueType.setSortField(rs.getString("sort_field"));
        workSheetIssueType.setSortOrder(rs.getString("sort_order"));

        workSheetIssueType.setAppFieldList1(rs.getString("app_field_list1"));
        workSheetIssueType.setAppFieldList2(rs.getString("app_field_list2"));
        workSheetIssueType.setAppFieldList3(rs.getString("app_field_list3"));

        // A NULL sequence number reads as 0.0.
        workSheetIssueType.setIssueTypeSeqNo(rs.getDouble("issue_type_seq_no"));

        workSheetIssueType.setAppArchived("Y".equals(rs.getString("is_archived_app_flag")));

        // A row with no group gets group key 0 from getInt and a null group name from getString.
        workSheetIssueType.setIssueTypeGroupKey(rs.getInt("issue_type_group_key"));
        workSheetIssueType.setIssueTypeGroupName(rs.getString("issue_type_group_name"));
        workSheetIssueType.setRecordTimeSheet("Y".equals(rs.getString("record_time_sheet")));

        return workSheetIssueType;
    }

}
