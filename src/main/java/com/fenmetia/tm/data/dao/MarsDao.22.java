package com.fenmetia.tm.data.dao;

import com.fenmetia.framework.common.DaoBase;
import com.fenmetia.tm.data.Issue;
import com.fenmetia.tm.data.MarsAttributePermission;
import com.fenmetia.tm.data.MarsReport;
import com.fenmetia.tm.data.dao.mapper.BeanPropertyRowMapper;
import com.google.common.base.CaseFormat;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;
import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.jdbc.core.BatchPreparedStatementSetter;
import org.springframework.jdbc.core.RowCallbackHandler;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;
import org.springframework.stereotype.Repository;

@Repository
public class MarsDao extends DaoBase implements MarsDaoIF {
    
    @Override
    public List<Map<String, String>> getIssueProjectWorkSheetInfo(int companyKey, Set<Integer> issueObjKeys) {
        if (issueObjKeys.size() == 0) { return new ArrayList<>(); }

        String sql = "SELECT i.issue_obj_key, i.root_obj_key, p.proj_name, w.wsa_name\n" +
                "FROM issue i\n" +
                "LEFT JOIN project p ON p.proj_obj_key = i.root_obj_key\n" +
                "LEFT JOIN worksheet_app w ON w.wsa_obj_key = i.root_obj_key\n" +
                "WHERE i.company_key = :companyKey\n" +
                "AND i.issue_obj_key IN (" + issueObjKeys.stream().map(String::valueOf).collect(Collectors.joining(",")) + ")\n";
        MapSqlParameterSource param = new MapSqlParameterSource("companyKey", companyKey);

        return Objects.requireNonNull(getNamedParameterJdbcTemplate()).queryForList(sql, param).stream().<Map<String, String>>map(entry -> {
            HashMap<String, String> newEntry = new HashMap<>();
            for (String key: entry.keySet()) {
                String newKey = CaseFormat.LOWER_UNDERSCORE.to(CaseFormat.LOWER_CAMEL, key.toLowerCase());
                Object val = entry.get(key);
                newEntry.put(newKey, val == null ? null: val.toString());
            }
            return newEntry;
        }).collect(Collectors.toList());
    }

    //
    // Mars Attribute Permission
    //

    @Override
    public void insertMarsPermission(int companyKey, int issueTypeKey, int refNo, int attrSet, String action, String permission, String role) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" INSERT INTO mars_attribute_permission( company_key, \n");
        _sql.append("     issue_type_key, \n");
        _sql.append("     attribute_set, \n");
        _sql.append("     attribute_ref_no, \n");
        _sql.append("     action, \n");
        _sql.append("     permission, \n");
        _sql.append("     role \n");
        _sql.append(" ) VALUES ( \n");
        _sql.append("     :companyKey, \n");
        _sql.append("     :issueTypeKey, \n");
        _sql.append("     :attrSet, \n");
        _sql.append("     :refNo, \n");
        _sql.append("     :action, \n");
        _sql.append("     :permission, \n");
        _sql.append("     :role \n");
        _sql.append(" )");

        SqlParameterSource params = new MapSqlParameterSource()
            .addValue("companyKey", companyKey)
            .addValue("issueTypeKey", issueTypeKey)
            .addValue("attrSet", attrSet)
            .addValue("refNo", refNo)
            .addValue("action", action)
            .addValue("permission", permission)
            .addValue("role", role);

        getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }
    
    @Override
    public List<MarsAttributePermission> getMarsPermissionByCompany(int companyKey, int issueTypeKey, String extraWhere) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" SELECT company_key, \n");
        _sql.append("     issue_type_key, \n");
        _sql.append("     attribute_set, \n");
        _sql.append("     attribute_ref_no, \n");
        _sql.append("     action, \n");
        _sql.append("     permission, \n");
        _sql.append("     role \n");
        _sql.append(" FROM mars_attribute_permission \n");
        _sql.append(" WHERE company_key = :companyKey \n");
        _sql.append(" AND issue_type_key = :issueTypeKey \n");
        if(extraWhere != null) {_sql.append(" ").append(extraWhere.toString()).append(" \n");}

        SqlParameterSource params = new MapSqlParameterSource()
            .addValue("companyKey", companyKey)
            .addValue("issueTypeKey", issueTypeKey);

        try {
            return getNamedParameterJdbcTemplate().query(_sql.toString(), params, BeanPropertyRowMapper.newInstance(MarsAttributePermission.class));
        } catch (EmptyResultDataAccessException e) {
            return new ArrayList<>();
        }
    }

    @Override
    public void deleteMarsPermissionByCompanyAndRole(int companyKey, int issueTypeKey, String role) {
        StringBuilder sql = new StringBuilder();
        sql.append(" DELETE FROM mars_attribute_permission \n");
        sql.append(" WHERE company_key = :companyKey \n");
        sql.append(" AND issue_type_key = :issueTypeKey \n");
        sql.append(" AND role = :role \n");

        SqlParameterSource params = new MapSqlParameterSource()
            .addValue("companyKey", companyKey)
            .addValue("issueTypeKey", issueTypeKey)
            .addValue("role", role);

        getNamedParameterJdbcTemplate().update(sql.toString(), params);
    }

    @Override
    public void deleteMarsPermissionByCompanyAndRef(int companyKey, int issueTypeKey, int attrSet, int udaRef) {
        StringBuilder sql = new StringBuilder();
        sql.append(" DELETE FROM mars_attribute_permission \n");
        sql.append(" WHERE company_key = :companyKey \n");
        sql.append(" AND issue_type_key = :issueTypeKey \n");
        sql.append(" AND attribute_set = :attrSet \n");
        sql.append(" AND attribute_ref_no = :udaRef \n");

        SqlParameterSource params = new MapSqlParameterSource()
            .addValue("companyKey", companyKey)
            .addValue("issueTypeKey", issueTypeKey)
            .addValue("udaRef", udaRef)
            .addValue("attrSet", attrSet);

        getNamedParameterJdbcTemplate().update(sql.toString(), params);
    }

    //
    // Taskflow
    //

    @Override
    public List<Map<String, Object>> getMyTaskflowIssue(int companyKey, int userKey) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" SELECT  \n");
        _sql.append(" i.issue_obj_key, i.summary, i.plan_finish, i.plan_start, i.originator_key, i.originator_type, \n");
        _sql.append(" p.process_key, p.process_name , \n");
        _sql.append(" sd.state_key, sd.state_name, td.deadline, td.to_do_type, td.created_at, \n");
        _sql.append(" dd.doc_delivery_key, dd.delivery_type, t.task_obj_key, d.doc_obj_key  \n");
        _sql.append(" FROM process_instance pi  \n");
        _sql.append(" RIGHT JOIN ( SELECT MAX(process_instance_key) process_instance_key  \n");
        _sql.append("               FROM process_instance  \n");
        _sql.append("               GROUP BY obj_key, created_by) pi2 on pi2.process_instance_key = pi.process_instance_key  \n");
        _sql.append(" LEFT JOIN process p ON p.process_key = pi.process_key AND p.company_key = pi.company_key  \n");
        _sql.append(" LEFT JOIN issue i ON i.issue_obj_key=pi.obj_key AND i.company_key = pi.company_key  \n");
        _sql.append(" LEFT JOIN issue_type it ON it.issue_type_key=i.issue_type AND it.company_key = i.company_key  \n");
        _sql.append(" LEFT JOIN state_def sd ON i.workflow_state_key = sd.state_key AND sd.company_key = i.company_key  \n");
        _sql.append(" LEFT JOIN to_do td ON i.issue_obj_key = td.obj_key and td.process_instance_key = pi.process_instance_key  \n");
        _sql.append(" LEFT JOIN doc_delivery dd ON dd.process_instance_key = pi.process_instance_key  \n");
        _sql.append(" LEFT JOIN task t ON t.process_instance_key = pi.process_instance_key  \n");
        _sql.append(" LEFT JOIN tm_doc d ON d.process_instance_key = pi.process_instance_key  \n");
        _sql.append(" WHERE pi.created_by = :userKey \n");
        _sql.append(" AND pi.company_key = :companyKey \n");
        _sql.append(" AND i.issue_obj_key > 0 \n");
        _sql.append(" AND it.processing_mode= :processingMode \n");
        _sql.append(" ORDER BY i.plan_start ASC, td.deadline ASC, i.plan_finish ASC, i.summary ASC \n");

        SqlParameterSource params = new MapSqlParameterSource()
            .addValue("companyKey", companyKey)
            .addValue("userKey", userKey)
            .addValue("processingMode", "P");

        List<Map<String, Object>> result = Objects.requireNonNull(getNamedParameterJdbcTemplate())
            .queryForList(_sql.toString(), params).stream()
            .map(row ->{
                Map<String, Object> newRow = new HashMap<>();
                for (String key: row.keySet()) {
                    Object value = row.get(key);
                    newRow.put(
                        CaseFormat.LOWER_UNDERSCORE.to(CaseFormat.LOWER_CAMEL, key), 
                        value != null ? value : null
                    );
                }
                return newRow;
            }).collect(Collectors.toList());
        
        return result;
    }

    @Override
    public boolean isStateFinished(int stateKey) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" SELECT  \n");
        _sql.append(" is_finish_state_flag  \n");
        _sql.append(" FROM  \n");
        _sql.append(" issue_state_def  \n");
        _sql.append(" WHERE  \n");
        _sql.append(" state_key = :stateKey  \n");

        SqlParameterSource params = new MapSqlParameterSource()
            .addValue("stateKey", stateKey);
        String result = getNamedParameterJdbcTemplate().queryForObject(_sql.toString(), params, String.class);
        return "Y".equalsIgnoreCase(result);
    }

    @Override
    public List<Integer> queryActiveIssueTypesByRoot(int companyKey, int rootObjKey) {
        String sql =
            "SELECT e1.issue_type_key FROM proj_mars_enabled e1\n" +
            "WHERE e1.company_key = :companyKey AND e1.proj_obj_key = :rootObjKey AND e1.is_archived_flag = 'N'\n" +
            "UNION\n" +
            "SELECT e2.issue_type_key FROM wsa_mars_enabled e2\n" +
            "WHERE e2.company_key = :companyKey AND e2.wsa_obj_key = :rootObjKey AND e2.is_archived_flag = 'N'";
        MapSqlParameterSource params = new MapSqlParameterSource()
            .addValue("companyKey", companyKey)
            .addValue("rootObjKey", rootObjKey);

        return Objects.requireNonNull(getNamedParameterJdbcTemplate()).queryForList(sql, params, Integer.class);
    }

    @Override
    public List<Issue> getDocDeliveryProcessRecordList(int companyKey, int docDeliveryKey, String deliveryType) {

        StringBuilder _sql = new StringBuilder();

        int rootObjKey = -1;
        if (deliveryType.equals("I")) {
            rootObjKey = 99;
        } else if (deliveryType.equals("O")) {
            rootObjKey = 98;
        }

        _sql.append("SELECT i.issue_obj_key, \n");
        _sql.append("i.root_obj_key, \n");
        _sql.append("i.parent_obj_key, \n");
        _sql.append("i.process_instance_key, \n");
        _sql.append("i.workflow_state_instance_key, \n");
        _sql.append("i.summary, \n");
    	_sql.append("i.created_at, \n");
    	_sql.append("i.created_by, \n");
    	_sql.append("i.last_modified_at, \n");
        _sql.append("i.originator_key, \n");
        _sql.append("i.originator_type \n");
        _sql.append("FROM issue i \n");
        _sql.append("LEFT JOIN doc_delivery dd ON dd.doc_delivery_key=i.originator_key and dd.company_key = i.company_key \n");
        _sql.append("WHERE i.company_key=:companyKey \n");
        _sql.append("AND i.root_obj_key=:rootObjKey \n");
        _sql.append("AND dd.doc_delivery_key=:docDeliveryKey \n");
        _sql.append("AND i.originator_type=:originatorType \n");
        _sql.append("ORDER BY i.created_at desc \n");

        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("companyKey", companyKey)
                .addValue("rootObjKey", rootObjKey)
                .addValue("docDeliveryKey", docDeliveryKey)
                .addValue("originatorType", 24);
        try {
            return getNamedParameterJdbcTemplate().query(_sql.toString(), params , BeanPropertyRowMapper.newInstance(Issue.class));
        } catch (EmptyResultDataAccessException e) {
            return new ArrayList<>();
        }
    }

    @Override
    public List<Issue> getProjDocProcessRecordList(int companyKey, Set<Integer> docObjKey, int projObjKey) {
        // an empty IN () list is not valid SQL
        if (docObjKey.isEmpty()) { return new ArrayList<>(); }

        StringBuilder _sql = new StringBuilder();
        _sql.append("SELECT i.issue_obj_key, \n");
        _sql.append("i.issue_obj_key, \n");
        _sql.append("i.root_obj_key, \n");
        _sql.append("i.parent_obj_key, \n");
        _sql.append("i.issue_obj_key, \n");
        _sql.append("i.process_instance_key, \n");
        _sql.append("i.workflow_state_instance_key, \n");
        _sql.append("i.summary, \n");
    	_sql.append("i.created_at, \n");
    	_sql.append("i.created_by, \n");
    	_sql.append("i.last_modified_at, \n");
        _sql.append("i.originator_key, \n");
        _sql.append("i.originator_type \n");
        _sql.append("FROM issue i \n");
        _sql.append("LEFT JOIN tm_doc td ON td.doc_obj_key=i.originator_key AND td.company_key = i.company_key AND td.root_obj_key = i.root_obj_key \n");
        _sql.append("WHERE i.company_key=:companyKey \n");
        _sql.append("AND i.root_obj_key=:projObjKey \n");
        _sql.append("AND td.doc_obj_key  IN (").append(docObjKey.stream().map(String::valueOf).collect(Collectors.joining(","))).append(") \n");
        _sql.append("AND i.originator_type=:originatorType \n");
        _sql.append("ORDER BY i.created_at desc \n");

        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("companyKey", companyKey)
                .addValue("projObjKey", projObjKey)
                .addValue("originatorType", 6);
        try {
            return getNamedParameterJdbcTemplate().query(_sql.toString(), params , BeanPropertyRowMapper.newInstance(Issue.class));
        } catch (EmptyResultDataAccessException e) {
            return new ArrayList<>();
        }
    }

    //
    // Report
    //
    
    @Override
    public List<MarsReport> loadMarsReportsByReportType(int companyKey, int userKey, int reportType) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(generateMarsReportSQL());
        _sql.append(" WHERE company_key = :companyKey \n");
        _sql.append("     AND user_key = :userKey \n");
        _sql.append("     AND report_type = :reportType \n");
        _sql.append(" ORDER BY report_key ASC");

        SqlParameterSource params = new MapSqlParameterSource()
            .addValue("companyKey", companyKey)
            .addValue("userKey", userKey)
            .addValue("reportType", reportType);
        
        return getNamedParameterJdbcTemplate().query(_sql.toString(), params, BeanPropertyRowMapper.newInstance(MarsReport.class));
    }
    

    @Override
    public void batchUpdateMarsReport(int companyKey, int userKey, int targetUserKey, List<Integer> reportKeysForUpdateMarsReport) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" UPDATE mars_report SET \n");
        _sql.append(" user_key = ? \n");
        _sql.append(" WHERE company_key = ? AND \n");
        _sql.append(" user_key = ? AND \n");
        _sql.append(" report_key = ? \n");

        BatchPreparedStatementSetter setter = new BatchPreparedStatementSetter() {
            public void setValues(PreparedStatement ps, int i) throws SQLException {
                ps.setInt(1, targetUserKey);
                ps.setInt(2, companyKey);
                ps.setInt(3, userKey);
                ps.setInt(4, reportKeysForUpdateMarsReport.get(i));
            }

            public int getBatchSize() {
                return reportKeysForUpdateMarsReport.size();
            }
        };

        getJdbcTemplate().batchUpdate(_sql.toString(), setter);
    }
    

    @Override
    public List<Issue> getTaskProcessRecordList(int companyKey, int projObjKey, int taskObjKey) {

        StringBuilder _sql = new StringBuilder();
        _sql.append("SELECT i.issue_obj_key, \n");
        _sql.append("i.issue_obj_key, \n");
        _sql.append("i.root_obj_key, \n");
        _sql.append("i.parent_obj_key, \n");
        _sql.append("i.issue_obj_key, \n");
        _sql.append("i.process_instance_key, \n");
        _sql.append("i.workflow_state_instance_key, \n");
        _sql.append("i.summary, \n");
    	_sql.append("i.created_at, \n");
    	_sql.append("i.created_by, \n");
    	_sql.append("i.last_modified_at, \n");
        _sql.append("i.originator_key, \n");
        _sql.append("i.originator_type \n");
        _sql.append("FROM issue i \n");
        _sql.append("LEFT JOIN task t ON t.task_obj_key=i.originator_key AND t.company_key = i.company_key AND t.proj_obj_key = i.root_obj_key \n");
        _sql.append("WHERE i.company_key = :companyKey \n");
        _sql.append("AND i.root_obj_key = :projObjKey \n");
        _sql.append("AND t.task_obj_key = :taskObjKey \n");
        _sql.append("AND i.originator_type = :originatorType \n");
        _sql.append("ORDER BY i.created_at desc \n");

        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("companyKey", companyKey)
                .addValue("projObjKey", projObjKey)
                .addValue("taskObjKey", taskObjKey)
                .addValue("originatorType", 3); // Task
        try {
            return getNamedParameterJdbcTemplate().query(_sql.toString(), params , BeanPropertyRowMapper.newInstance(Issue.class));
        } catch (EmptyResultDataAccessException e) {
            return new ArrayList<>();
        }
    }

    @Override
    public Map<Integer, String> loadMapOfIssueForTableUda(int companyKey, int issueTypeKey, int udaRefNo) {
        Map<Integer, String> result = new HashMap<>();
        StringBuilder _sql = new StringBuilder();
        _sql.append(" SELECT issue_obj_key, \n");
        _sql.append(" uda").append(udaRefNo).append(" \n");
        _sql.append(" FROM issue \n");
        _sql.append(" WHERE company_key = :companyKey \n");
        _sql.append(" AND issue_type = :issueTypeKey \n");

        SqlParameterSource params = new MapSqlParameterSource()
            .addValue("companyKey", companyKey)
            .addValue("issueTypeKey", issueTypeKey);

        getNamedParameterJdbcTemplate().query(_sql.toString(), params, (RowCallbackHandler) rs -> {
            result.put(rs.getInt("issue_obj_key"), rs.getString(2));
        });
        return result;
    }

    @Override
    public void updateIssueForTableUda(int udaRefNo, Map<Integer, String> updateMapForTableUda) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" UPDATE issue SET \n");
        _sql.append(" uda").append(udaRefNo).append(" = ? \n");
        _sql.append(" WHERE issue_obj_key = ? \n");

        BatchPreparedStatementSetter setter = new BatchPreparedStatementSetter() {
            private final Iterator<Map.Entry<Integer, String>> iterator = updateMapForTableUda.entrySet().iterator();
            
            public void setValues(PreparedStatement ps, int i) throws SQLException {
                Map.Entry<Integer, String> entry = iterator.next();
                ps.setString(1, entry.getValue());
                ps.setInt(2, entry.getKey());
            }

            public int getBatchSize() {
                return updateMapForTableUda.size();
            }
        };

        Objects.requireNonNull(getJdbcTemplate()).batchUpdate(_sql.toString(), setter);
    }

    @Override
    public List<Integer> findIssueObjKeysWithMultiLayerUda(int companyKey) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" SELECT issue_obj_key \n");
        _sql.append(" FROM issue \n");
        _sql.append(" WHERE issue_type IN ( \n");
        _sql.append("     SELECT issue_type_key \n");
        _sql.append("     FROM issue_type \n");
        _sql.append("     WHERE issue_type_key IN ( \n");
        _sql.append("         SELECT DISTINCT parent_obj_key \n");
        _sql.append("         FROM mars_uda_def \n");
        _sql.append("         WHERE uda_type = :udaType \n");
        _sql.append("             AND company_key = :companyKey \n");
        _sql.append("     ) \n");
        _sql.append(" )");

        SqlParameterSource params = new MapSqlParameterSource()
            .addValue("udaType", 17)
            .addValue("companyKey", companyKey);

        return Objects.requireNonNull(getNamedParameterJdbcTemplate()).queryForList(_sql.toString(), params, Integer.class);
    }

    @Override
    public void updateIssueError(int issueObjKey, String errorMsg) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" UPDATE issue SET \n");
        _sql.append(" error_code = 1, \n");
        _sql.append(" error_message = :errorMsg \n");
        _sql.append(" WHERE issue_obj_key = :issueObjKey \n");

        SqlParameterSource params = new MapSqlParameterSource()
            .addValue("errorMsg", errorMsg)
            .addValue("issueObjKey", issueObjKey);

        Objects.requireNonNull(getNamedParameterJdbcTemplate()).update(_sql.toString(), params);
    }
    
    @Override
    public void resetIssueErrorCode(int issueObjKey) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" UPDATE issue SET \n");
        _sql.append(" error_code = 0, \n");
        _sql.append(" error_message = '' \n");
        _sql.append(" WHERE issue_obj_key = :issueObjKey \n");

        SqlParameterSource params = new MapSqlParameterSource()
            .addValue("issueObjKey", issueObjKey);

        Objects.requireNonNull(getNamedParameterJdbcTemplate()).update(_sql.toString(), params);
    }
}
