package com.fenmetia.tm.data.dao;
import com.fenmetia.framework.common.DaoBase;
import com.fenmetia.framework.common.Literal;
import com.fenmetia.tm.data.IssueType;
import com.fenmetia.tm.data.IssueTypeGroup;
import com.fenmetia.tm.data.ProjIssueType;
import com.fenmetia.tm.data.dao.mapper.BeanPropertyRowMapper;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;
import org.springframework.stereotype.Repository;

@Repository
public class MarsDao extends DaoBase implements MarsDaoIF{

    @Override
    public Set<Integer> filterIssueObjKeysByParentType(Set<Integer> issueObjKeys, int objType) {
        // An empty set returns early, because an empty IN () list is not valid SQL. A null set
        // throws NullPointerException.
        if (issueObjKeys.size() == 0) {
            return new HashSet<>();
        }
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT i.issue_obj_key FROM issue i\n");
        sql.append("INNER JOIN obj_ref o ON i.root_obj_key = o.obj_key AND o.obj_type = :objType \n");
        // The keys are written into the SQL as integer text; objType is bound.
        sql.append("WHERE i.issue_obj_key IN (").append(issueObjKeys.stream().map(String::valueOf).collect(Collectors.joining(","))).append(")");
        SqlParameterSource params = new MapSqlParameterSource("objType", objType);
        List<Integer> result = getNamedParameterJdbcTemplate().queryForList(sql.toString(), params, Integer.class);
        return new HashSet<Integer>(result);
    }

    @Override
    public Set<Integer> getIssueRootObjKeys(int companyKey, Set<Integer> issueObjKeys) {
        if (issueObjKeys.size() == 0) {
            return new HashSet<>();
        }
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT i.root_obj_key FROM issue i\n");
        sql.append("WHERE i.company_key = :companyKey");
        sql.append("  AND  i.issue_obj_key IN (").append(issueObjKeys.stream().map(String::valueOf).collect(Collectors.joining(","))).append(")");
        SqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey);
        List<Integer> result = getNamedParameterJdbcTemplate().queryForList(sql.toString(), params, Integer.class);
        return new HashSet<>(result);
    }

    @Override
    public int updateWorkSheetIssueSolution(int companyKey, int issueObjKey, String solution) {
        StringBuilder sql = new StringBuilder();
        sql.append("UPDATE issue SET solution = :solution \n");
        sql.append("WHERE issue_obj_key = :issueObjKey \n");
        sql.append("    AND company_key = :companyKey \n");
        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("companyKey", companyKey)
                .addValue("issueObjKey", issueObjKey)
                .addValue("solution", solution);
        // Returns 0 when no issue of that key belongs to companyKey.
        int result = getNamedParameterJdbcTemplate().update(sql.toString(), params);
        return result;
    }

    @Override
    public List<Map<String, Object>> getIssueTypeByIssueObjKeys(int companyKey, Set<Integer> issueObjKeys) {
        if (issueObjKeys.size() == 0) {
            return new ArrayList<>();
        }
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT i.issue_obj_key, it.issue_type_key, it.issue_type_name, it.app_field_list1, it.app_field_list2, it.app_field_list3 \n");
        sql.append("    FROM issue i \n");
        // LEFT JOIN keeps issues whose type has no issue_type row.
        sql.append("    LEFT JOIN issue_type it ON i.issue_type = it.issue_type_key \n");
        sql.append("    WHERE i.company_key = :companyKey AND \n");
        sql.append("        i.issue_obj_key IN (").append(issueObjKeys.stream().map(Object::toString).collect(Collectors.joining(","))).append(")");
        SqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey);

        // Column names are lower-cased; values may be null because of the LEFT JOIN
        return Objects.requireNonNull(getNamedParameterJdbcTemplate()).queryForList(sql.toString(), params).stream()
                .map(item -> {
                    Map<String, Object> row = new HashMap<>();
                    // Callers can use lower-case keys such as "issue_type_name" whatever case the
                    // driver reports.
                    item.forEach((key, value) -> row.put(key.toLowerCase(), value));
                    return row;
                }).collect(Collectors.toList());
    }

    @Override
    public int updateIssueRootObjKey(int companyKey, Set<Integer> issueObjKeys, int rootObjKey) {
        if (issueObjKeys.size() == 0) {
            return 0;
        }
        StringBuilder sql = new StringBuilder();
        // Root and parent are set to the same key, so the issues hang directly under rootObjKey.
        // Returns the number of rows changed.
        sql.append("UPDATE issue SET root_obj_key = :rootObjKey, parent_obj_key = :rootObjKey \n");
        sql.append("    WHERE company_key = :companyKey \n");
        sql.append("        AND issue_obj_key IN (").append(issueObjKeys.stream().map(Object::toString).collect(Collectors.joining(","))).append(")");
        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("companyKey", companyKey)
                .addValue("rootObjKey", rootObjKey);
        int result = getNamedParameterJdbcTemplate().update(sql.toString(), params);
        return result;
    }

    @Override
    public Map<String, Object> getIssuePrintSettingByIssueTypeKey(int companyKey, int issueTypeKey) {
        Map<String, Object> result = new HashMap<>();
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT it.issue_print_setting, it.paper_size_setting FROM issue_Type it\n");
        sql.append("WHERE it.company_key = :companyKey");
        sql.append("  AND  it.issue_type_key = :issueTypeKey");
        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("companyKey", companyKey)
                .addValue("issueTypeKey", issueTypeKey);
        // The row callback fills the outer map and returns null, so the list the query builds is
        // thrown away. With no matching row the map stays empty. With several rows, the last one
        // read wins.
        getNamedParameterJdbcTemplate().query(sql.toString(), params, (rs, i) -> {
            result.put("issue_print_setting", rs.getString(1));
            result.put("paper_size_setting", rs.getString(2));
            return null;
        });
        return result;
    }

    @Override
    public void updateIssuePrintSettingByIssueTypeKey(int companyKey, int issueTypeKey, String printSettingContent,
                                                      String paperSizeSetting, String showAttachmentFlag, String showSignatureRecordFlag) {
        StringBuilder sql = new StringBuilder();
        sql.append("UPDATE issue_Type SET ");
        sql.append(" issue_print_setting = :printSettingContent, ");
        sql.append(" paper_size_setting = :paperSizeSetting, \n");
        sql.append(" show_attachment_flag = :showAttachmentFlag,  \n");
        sql.append(" show_signature_record_flag = :showSignatureRecordFlag  \n");
        sql.append("WHERE company_key = :companyKey \n");
        sql.append(" AND issue_type_key = :issueTypeKey");
        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("companyKey", companyKey)
                .addValue("issueTypeKey", issueTypeKey)
                .addValue("printSettingContent", printSettingContent)
                .addValue("paperSizeSetting", paperSizeSetting)
                .addValue("showAttachmentFlag", showAttachmentFlag)
                .addValue("showSignatureRecordFlag", showSignatureRecordFlag);
        // The update count is discarded, so a missing issue type changes nothing and raises no
        // error.
        getNamedParameterJdbcTemplate().update(sql.toString(), params);
    }

    @Override
    public int getIssueTypeKeyByIssueName(int companyKey, String issueTypeName) {
        StringBuilder sql = new StringBuilder();
        sql.append(" SELECT issue_type_key \n");
        sql.append(" FROM issue_type \n");
        sql.append(" WHERE company_key = :companyKey");
        sql.append("   AND issue_type_name = :issueTypeName ");
        SqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey)
                .addValue("companyKey", companyKey)
                .addValue("issueTypeName", issueTypeName);
        // queryForObject needs exactly one row; with none or several it throws. The int cast
        // unboxes the result.
        return (int) getNamedParameterJdbcTemplate().queryForObject(sql.toString(), params, Integer.class);
    }

    @Override
    public void updateIssueUdaSign(int companyKey, int issueObjKey, String udaNo, String signContent) {
        // The column name cannot be a bind parameter, so udaNo is spliced into the SQL text. Only
        // an identifier shape (a letter or underscore, then letters, digits or underscores) gets
        // past this check. Null, or a name such as "a-b", throws before any SQL is built.
        if (udaNo == null || !udaNo.matches("[A-Za-z_][A-Za-z0-9_]*")) {
            throw new IllegalArgumentException("Invalid column name: " + udaNo);
        }
        StringBuilder sql = new StringBuilder();
        sql.append("UPDATE issue SET " + udaNo + " = ");
        sql.append(":signContent");
        sql.append(" \n");
        sql.append("    WHERE company_key = :companyKey \n");
        sql.append("        AND issue_obj_key = :issueObjKey");
        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("companyKey", companyKey)
                .addValue("issueObjKey", issueObjKey)
                .addValue("signContent", signContent);
        // The row count is discarded; an unmatched issue is not reported.
        getNamedParameterJdbcTemplate().update(sql.toString(), params);
    }

    @Override
    public List<IssueTypeGroup> loadIssueTypesGroupByCompany(int companyKey) {
        // The ORDER BY is passed in as extraWhere. It works because extraWhere is added as the
        // last clause of the query.
        return loadAllIssueTypeGroups(companyKey, new Literal(" ORDER BY group_sort_order ASC, issue_type_group_key ASC "));
    }

    @Override
    public List<IssueTypeGroup> loadAllIssueTypeGroups(int companyKey, Literal extraWhere) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" SELECT company_key, \n");
        _sql.append("     issue_type_group_key, \n");
        _sql.append("     issue_type_group_name, \n");
        _sql.append("     is_enable, \n");
        _sql.append("     group_sort_order \n");
        _sql.append(" FROM issue_type_group \n");
        _sql.append(" WHERE company_key = :companyKey \n");
        // With null, no clause is added and rows come back in database order.
        if(null != extraWhere){
            _sql.append(" ").append(extraWhere.toString()).append(" \n");
        }
        SqlParameterSource params = new MapSqlParameterSource().addValue("companyKey", companyKey);
        return this.getNamedParameterJdbcTemplate().query(_sql.toString(), params,
                BeanPropertyRowMapper.newInstance( IssueTypeGroup.class ));
    }

    @Override
    public List<String> loadIssueTypesByIssueTypesGroupKey(int companyKey, int issueTypesGroupKey) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" SELECT it.issue_type_name \n");
        _sql.append(" FROM issue_type it \n");
        _sql.append(" left join issue_type_group_relation itgr on itgr.issue_type_key = it.issue_type_key \n");
        _sql.append(" left join issue_type_group itg ON itg.issue_type_group_key = itgr.issue_type_group_key \n");
        // Filtering on itg columns drops rows where the left joins found no group, so only types
        // in the given group are returned.
        _sql.append(" WHERE itg.company_key = :companyKey  \n");
        _sql.append(" AND itg.issue_type_group_key = :issueTypesGroupKey \n");
        _sql.append(" ORDER BY itg.group_sort_order ASC, it.issue_type_coding_no ASC, it.issue_type_key ASC \n");

        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("companyKey", companyKey)
                .addValue("issueTypesGroupKey", issueTypesGroupKey);

        return this.getNamedParameterJdbcTemplate().queryForList(_sql.toString(), params, String.class);
    }

    @Override
    public void insertIssueTypeGroup(int companyKey, String issueTypeGroupName) {
        // is_enable is always 'Y' and group_sort_order is not set; the overload below also stores
        // a sort order.
        StringBuilder _sql = new StringBuilder();
        _sql.append(" INSERT INTO issue_type_group( \n");
        _sql.append("     company_key, \n");
        _sql.append("     issue_type_group_name, \n");
        _sql.append("     is_enable \n");
        _sql.append(" ) VALUES ( \n");
        _sql.append("     :companyKey, \n");
        _sql.append("     :issueTypeGroupName, \n");
        _sql.append("     :isEnable \n");
        _sql.append(" )");
        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("companyKey", companyKey)
                .addValue("issueTypeGroupName", issueTypeGroupName)
                .addValue("isEnable", "Y");
        this.getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    @Override
    public int getNextIssueTypeGroupSortOrder(int companyKey) {
        // COALESCE makes the first group of a company get 1. If the highest order is 4, the next
        // is 5.
        String sql = "SELECT COALESCE(MAX(group_sort_order), 0) + 1 FROM issue_type_group WHERE company_key = :companyKey";
        MapSqlParameterSource param = new MapSqlParameterSource("companyKey", companyKey);
        return getNamedParameterJdbcTemplate().queryForObject(sql, param, Integer.class);
    }

    @Override
    public void insertIssueTypeGroup(int companyKey, String groupName, int sortOrder) {
        String sql = "INSERT INTO issue_type_group (company_key, issue_type_group_name, is_enable, group_sort_order) " +
                "VALUES (:companyKey, :groupName, 'Y', :sortOrder)";
        MapSqlParameterSource param = new MapSqlParameterSource()
                .addValue("companyKey", companyKey)
                .addValue("groupName", groupName)
                .addValue("sortOrder", sortOrder);
        getNamedParameterJdbcTemplate().update(sql, param);
    }

    @Override
    public int getIssueTypeGroupIDByGroupName(int companyKey, String issueTypeGroupName) {
        StringBuilder sql = new StringBuilder();
        sql.append(" SELECT issue_type_group_key \n");
        sql.append(" FROM issue_type_group \n");
        sql.append("    WHERE company_key = :companyKey \n");
        sql.append("        AND issue_type_group_name = :issueTypeGroupName \n");
        sql.append("   ORDER BY group_sort_order ASC");
        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("companyKey", companyKey)
                .addValue("issueTypeGroupName", issueTypeGroupName);
        // Exactly one group must have this name for the company; otherwise queryForObject throws.
        // The ORDER BY does not choose between duplicates.
        return this.getNamedParameterJdbcTemplate().queryForObject(sql.toString(), params, Integer.class);
    }

    @Override
    public void deleteIssueTypeGroup(int companyKey, int issueTypeGroupKey) {
        // Only the group row is deleted here; its issue_type_group_relation rows are left as they
        // are.
        StringBuilder _sql = new StringBuilder();
        _sql.append(" DELETE FROM issue_type_group \n");
        _sql.append(" WHERE company_key = :companyKey \n");
        _sql.append(" AND issue_type_group_key = :issueTypeGroupKey \n");

        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("companyKey", companyKey)
                .addValue("issueTypeGroupKey", issueTypeGroupKey);
        this.getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    @Override
    public List<IssueType> getIssueTypesByGroup(int companyKey, int issueTypeGroupKey) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" SELECT it.* \n");
        _sql.append(" FROM issue_type it \n");
        _sql.append(" LEFT JOIN issue_type_group_relation itgr ON itgr.issue_type_key=it.issue_type_key \n");
        _sql.append(" WHERE it.company_key = :companyKey \n");
        // Filtering on itgr drops types with no relation row, so in effect this is an inner join.
        _sql.append(" AND itgr.issue_type_group_key = :issueTypeGroupKey \n");
        _sql.append(" ORDER BY it.issue_type_coding_no ASC, it.issue_type_key ASC \n");

        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("companyKey", companyKey)
                .addValue("issueTypeGroupKey", issueTypeGroupKey);
       return this.getNamedParameterJdbcTemplate().query(_sql.toString(), params,
                BeanPropertyRowMapper.newInstance( IssueType.class ));
    }

    @Override
    public Map<String, Object> getIssueTypesGroupByGroupKey(int companyKey, int issueTypeGroupKey) {
        Map<String, Object> result = new HashMap<>();
        StringBuilder _sql = new StringBuilder();
        _sql.append(" SELECT * \n");
        _sql.append(" FROM issue_type_group \n");
        _sql.append(" WHERE company_key = :companyKey \n");
        _sql.append(" AND issue_type_group_key = :issueTypeGroupKey \n");
        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("companyKey", companyKey)
                .addValue("issueTypeGroupKey", issueTypeGroupKey);
        // Columns are read by position from SELECT *, so this relies on issue_type_group listing
        // company_key, issue_type_group_key, issue_type_group_name and is_enable as its first four
        // columns. If no group matches, the empty map is returned.
        getNamedParameterJdbcTemplate().query(_sql.toString(), params, (rs, i) -> {
            result.put("companyKey", rs.getInt(1));
            result.put("issueTypeGroupKey", rs.getInt(2));
            String issueTypeGroupName = "";
            // A null name and an empty name both come back as "".
            if(rs.getString(3) != null && rs.getString(3).length() > 0){
                issueTypeGroupName = rs.getString(3);
            }
            result.put("issueTypeGroupName", issueTypeGroupName);
            result.put("isEnable", rs.getString(4));
            return null;
        });
        return result;
    }

    @Override
    public void updateIssueTypeGroupName(int companyKey, int issueTypeGroupKey, String issueTypeGroupName) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" UPDATE issue_type_group \n");
        _sql.append(" SET issue_type_group_name = :issueTypeGroupName \n");
        _sql.append(" WHERE company_key = :companyKey \n");
        _sql.append(" AND issue_type_group_key = :issueTypeGroupKey \n");
        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("companyKey", companyKey)
                .addValue("issueTypeGroupKey", issueTypeGroupKey)
                .addValue("issueTypeGroupName", issueTypeGroupName);
        this.getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    @Override
    public void updateIssueTypeGroupSortOrder(int companyKey, List<Map<String, Object>> sortList) {
        NamedParameterJdbcTemplate jdbc = getNamedParameterJdbcTemplate();
        
        String sql = "UPDATE issue_type_group SET group_sort_order = :sortOrder " +
                    "WHERE company_key = :companyKey AND issue_type_group_key = :groupKey";
        
        // One UPDATE is run per entry. Entries not matching a group of this company change
        // nothing.
        for (Map<String, Object> map : sortList) {
            // Both values must be Integer; another number type throws ClassCastException. A
            // missing key binds null.
            Integer groupKey = (Integer) map.get("groupKey");
            Integer sortOrder = (Integer) map.get("sortOrder");
            
            MapSqlParameterSource param = new MapSqlParameterSource()
            .addValue("companyKey", companyKey)
            .addValue("groupKey", groupKey)
            .addValue("sortOrder", sortOrder);
                    
            jdbc.update(sql, param);
        }
    }

    @Override
    public void insertNewIssueTypeToGroup(int companyKey, int issueTypeGroupKey, int issueTypeKey) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" INSERT INTO issue_type_group_relation( \n");
        _sql.append("     issue_type_group_key, \n");
        _sql.append("     issue_type_key \n");
        _sql.append(" ) VALUES ( \n");
        _sql.append("     :issueTypeGroupKey, \n");
        _sql.append("     :issueTypeKey \n");
        _sql.append(" )");
        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("issueTypeGroupKey", issueTypeGroupKey)
                .addValue("issueTypeKey", issueTypeKey);
        this.getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    /**
     * The relation table carries no company key, so a row is found by origin group and type alone.
     * If the type is not in the origin group, nothing changes.
     */
    @Override
    public void updateIssueTypeGroupRelationMoveType(int originIssueTypeGroupKey, int moveToIssueTypeGroupKey, int issueTypeKey) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" UPDATE issue_type_group_relation  \n");
        _sql.append(" SET issue_type_group_key = :moveToIssueTypeGroupKey \n");
        _sql.append(" WHERE issue_type_group_key = :originIssueTypeGroupKey  \n");
        _sql.append(" AND issue_type_key = :issueTypeKey \n");
        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("moveToIssueTypeGroupKey", moveToIssueTypeGroupKey)
                .addValue("originIssueTypeGroupKey", originIssueTypeGroupKey)
                .addValue("issueTypeKey", issueTypeKey);
        this.getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    @Override
    public List<ProjIssueType> loadAllProjIssueTypesByGroupKey(int companyKey, int projObjKey, int groupKey, String extraWhere) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(this.generateProjIssueTypeSQL());
        // Joining groups by company only, then the relation on both group and type, keeps just the
        // project types that belong to groupKey.
        _sql.append(" INNER JOIN issue_type_group itg ON itg.company_key = p.company_key \n");
        _sql.append(" INNER JOIN issue_type_group_relation itgr ON itgr.issue_type_group_key = itg.issue_type_group_key AND itgr.issue_type_key = p.issue_type_key  \n");
        _sql.append(" WHERE i.company_key = :companyKey \n");
        _sql.append(" AND p.proj_obj_key = :projObjKey \n");
        _sql.append(" AND itg.issue_type_group_key = :groupKey \n");
        // extraWhere is added after the WHERE conditions and before ORDER BY, so it has to
        // continue the condition, e.g. " AND ...".
        if(null != extraWhere){
            _sql.append(" ").append(extraWhere.toString()).append(" \n");
        }
        // Within each ordering level, lower is_archived_flag values come first.
        _sql.append(" ORDER BY p.is_archived_flag ASC, p.issue_type_seq_no ASC, i.issue_type_coding_no ASC, i.issue_type_key ASC");
        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("companyKey", companyKey)
                .addValue("projObjKey", projObjKey)
                .addValue("groupKey", groupKey);
        return this.getNamedParameterJdbcTemplate().query(_sql.toString(), params,
                BeanPropertyRowMapper.newInstance( ProjIssueType.class ));
    }

    @Override
    public List<ProjIssueType> getIssueTypeInAllProj(int companyKey, int issueTypeKey) {
        StringBuilder _sql = new StringBuilder();
        // All proj_mars_enabled columns are returned, one row per project that enables this type.
        _sql.append(" SELECT p.* \n");
        _sql.append(" FROM proj_mars_enabled p \n");
        _sql.append(" WHERE p.issue_type_key=:issueTypeKey \n");
        _sql.append(" AND p.company_key=:companyKey \n");

        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("issueTypeKey", issueTypeKey)
                .addValue("companyKey", companyKey);


        return this.getNamedParameterJdbcTemplate().query(_sql.toString(), params,
                BeanPropertyRowMapper.newInstance( ProjIssueType.class ));

    }

    @Override
    public List<ProjIssueType> getProjOfIssueTypeList(int companyKey, List<Integer> issueTypeKey) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" SELECT p.proj_obj_key \n");
        _sql.append(" FROM proj_mars_enabled p \n");
        // The list is bound as one named parameter. NamedParameterJdbcTemplate expands a
        // collection into one placeholder per element.
        _sql.append(" WHERE p.issue_type_key IN (:issueTypeKey) \n");
        _sql.append(" AND p.company_key=:companyKey \n");
        // Grouping gives one row per project, so each returned ProjIssueType holds only
        // proj_obj_key.
        _sql.append(" group by p.proj_obj_key \n");

        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("issueTypeKey", issueTypeKey)
                .addValue("companyKey", companyKey);

        return this.getNamedParameterJdbcTemplate().query(_sql.toString(), params,
                BeanPropertyRowMapper.newInstance( ProjIssueType.class ));
    }
}
