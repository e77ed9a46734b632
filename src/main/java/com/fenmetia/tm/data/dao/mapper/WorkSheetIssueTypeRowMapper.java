/*
 * Builds a WorkSheetIssueType from one row by reading named columns, turning Y/N flag columns into
 * booleans and parsing the comma-separated related_issue_types text into an int array. Every
 * column named here must be in the query's select list, or the lookup by name throws SQLException.
 */
package com.fenmetia.tm.data.dao.mapper;

import com.fenmetia.tm.data.WorkSheetIssueType;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;

import org.springframework.jdbc.core.RowMapper;

public class WorkSheetIssueTypeRowMapper implements RowMapper<WorkSheetIssueType> {

    @Override
    public WorkSheetIssueType mapRow(ResultSet rs, int rowNum) throws SQLException {
        WorkSheetIssueType workSheetIssueType = new WorkSheetIssueType();
        workSheetIssueType.setCompanyKey(rs.getInt("company_key"));
        workSheetIssueType.setWsaObjKey(rs.getInt("wsa_obj_key"));
        workSheetIssueType.setIssueTypeKey(rs.getInt("issue_type_key"));
        workSheetIssueType.setIssueTypeName(rs.getString("issue_type_name"));
        workSheetIssueType.setDescription(rs.getString("description"));
        // A flag is true only for the exact value Y; NULL or any other text maps to false.
        workSheetIssueType.setArchived("Y".equals(rs.getString("is_archived_flag")));
        workSheetIssueType.setEnabled(!"Y".equals(rs.getString("is_issue_type_enabled_flag")));
        workSheetIssueType.setAbleToDelete("Y".equals(rs.getString("can_be_deleted_flag")));
        workSheetIssueType.setProcessingMode(rs.getString("processing_mode"));
        workSheetIssueType.setActionProcessingMode(rs.getString("action_processing_mode"));
        workSheetIssueType.setDefaultSecurityLevel(rs.getString("default_security_level"));
        // A NULL value gives an empty array. Otherwise each comma-separated piece is parsed, a
        // piece that cannot be parsed becomes -1, and the filter keeps only positive keys. For
        // example, 3, 5,x,0 yields [3]: the leading space makes parseInt fail on the second piece,
        // x fails, and 0 is dropped. An empty string splits into one empty piece, which also ends
        // as an empty array.
        String relatedIssueTypes = rs.getString("related_issue_types");
        int[] relatedIssueTypesArray = relatedIssueTypes == null ? new int[0]
          : Arrays.stream(relatedIssueTypes.split(",")).mapToInt(i -> {
            try {
                return Integer.parseInt(i);
            } catch (Exception e) {
                return -1;
            }
        }).filter(i -> i > 0).toArray();
        workSheetIssueType.setRelatedIssueTypes(relatedIssueTypesArray);

        workSheetIssueType.setSortField(rs.getString("sort_field"));
        workSheetIssueType.setSortOrder(rs.getString("sort_order"));

        workSheetIssueType.setAppFieldList1(rs.getString("app_field_list1"));
        workSheetIssueType.setAppFieldList2(rs.getString("app_field_list2"));
        workSheetIssueType.setAppFieldList3(rs.getString("app_field_list3"));

        // getDouble returns 0.0 when the sequence number is NULL.
        workSheetIssueType.setIssueTypeSeqNo(rs.getDouble("issue_type_seq_no"));

        workSheetIssueType.setAppArchived("Y".equals(rs.getString("is_archived_app_flag")));
        workSheetIssueType.setRecordTimeSheet("Y".equals(rs.getString("record_time_sheet")));

        return workSheetIssueType;
    }

}
