/*
 * Reads issues, trigger rules and external service definitions, and batch-updates issue states,
 * through the Spring JDBC templates inherited from DaoBase. The issue and rule queries append
 * caller-built condition text after a "WHERE 1=1" base and bind an empty parameter source. That
 * text must therefore be empty or start with AND, and it must hold literal values rather than
 * named parameters. The issue, trigger-rule and external-service row mappers turn the rows into
 * domain objects. The methods share no state beyond the injected issue-SQL helper and the
 * templates, so they can be called in any order.
 */
package com.fenmetia.tm.data.dao.cust.chunyuan;

import com.fenmetia.framework.common.DaoBase;
import com.fenmetia.tm.data.ExternalService;
import com.fenmetia.tm.data.Issue;
import com.fenmetia.tm.data.IssueQuery;
import com.fenmetia.tm.data.Rule;
import com.fenmetia.tm.data.dao.MarsDaoIF;
import com.fenmetia.tm.data.dao.mapper.ExternalServiceRowMapper;
import com.fenmetia.tm.data.dao.mapper.IssueRowMapper;
import com.fenmetia.tm.data.dao.mapper.TriggerRuleRowMapper;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.BatchPreparedStatementSetter;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.stereotype.Repository;

/**
 * Each method checks its template for null on every call, so a missing template surfaces as a
 * NullPointerException.
 */
@Repository
public class SinoTechSyncDao extends DaoBase implements SinoTechSyncDaoIF {
    /**
     * Supplies the base issue SELECT and the condition text built from an IssueQuery.
     */
    @Autowired
    protected MarsDaoIF marsDao;

    @Override
    public List<Issue> findIssues(IssueQuery query) {
        // The generated condition text is appended as it is and no parameters are bound, so it has
        // to be complete SQL that can follow WHERE 1=1.
        String sql = marsDao.generateIssueSQL() + " WHERE 1=1 " + marsDao.toSQL(query);
        return Objects.requireNonNull(getNamedParameterJdbcTemplate()).query(sql, new MapSqlParameterSource(), new IssueRowMapper());
    }

    @Override
    public void  batchUpdateIssueState(Map<Integer, Integer> updateMap) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" UPDATE issue SET \n");
        _sql.append(" issue_state_key = ? \n");
        _sql.append(" WHERE issue_obj_key = ? \n");

        // Spring calls setValues once for each index from 0 to getBatchSize()-1, in order, so the
        // single iterator walks the map entries in step with the batch; a setter built here is
        // good for one batch only.
        BatchPreparedStatementSetter setter = new BatchPreparedStatementSetter() {
            private final Iterator<Map.Entry<Integer, Integer>> iterator = updateMap.entrySet().iterator();

            @Override
            public void setValues(PreparedStatement ps, int i) throws SQLException {
                // The key is issue_obj_key and the value is the new issue_state_key: {101=3} runs
                // UPDATE issue SET issue_state_key = 3 WHERE issue_obj_key = 101. A null key or
                // value fails on unboxing in setInt.
                Map.Entry<Integer, Integer> entry = iterator.next();
                ps.setInt(1, entry.getValue()); // issueState
                ps.setInt(2, entry.getKey()); // issueObjKey
            }

            @Override
            public int getBatchSize() {
                // The batch size equals the map size, so an empty map updates no rows.
                return updateMap.size();
            }
        };
        Objects.requireNonNull(getJdbcTemplate()).batchUpdate(_sql.toString(), setter);
    }

    @Override
    public List<Rule> loadRules(StringBuilder extraWhere) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" SELECT r.rule_obj_key, \n");
        _sql.append("    r.proj_obj_key, \n");
        _sql.append("    r.rule_name, \n");
        _sql.append("    r.apply_for_flag, \n");
        _sql.append("    r.to_email_flag, \n");
        _sql.append("    r.to_alert_flag, \n");
        _sql.append("    r.to_moveto_flag, \n");
        _sql.append("    r.to_set_value_flag, \n");
        _sql.append("    r.to_archive_flag, \n");
        _sql.append("    r.to_do_remote_call_flag, \n");
        _sql.append("    r.service_obj_key, \n");
        _sql.append("    r.alert_obj_key, \n");
        _sql.append("    r.moveto_obj_key, \n");
        _sql.append("    r.uda_set, \n");
        _sql.append("    r.uda_ref_no, \n");
        _sql.append("    r.uda_value, \n");
        _sql.append("    r.is_enabled_flag, \n");
        _sql.append("    r.is_archived_flag, \n");
        _sql.append("    s.remote_protocol, \n");
        _sql.append("    s.remote_host, \n");
        _sql.append("    s.remote_tcp_port, \n");
        _sql.append("    s.remote_url_path, \n");
        _sql.append("    s.remote_client_class, \n");
        _sql.append("    s.return_type, \n");
        _sql.append("    s.op_namespace_uri, \n");
        _sql.append("    s.op_name, \n");
        _sql.append("    s.op_soap_action, \n");
        _sql.append("    s.is_local, \n");
        _sql.append("    s.is_async \n");
        // The LEFT OUTER JOIN keeps rules that have no linked service; for those rules the s.*
        // columns reach the mapper as null.
        _sql.append(" FROM trigger_rule r LEFT OUTER JOIN external_service s ON \n");
        _sql.append("    (s.service_obj_key = r.service_obj_key) \n");
        _sql.append(" WHERE 1=1 ");
        // Appended as it is, so an empty builder returns every trigger rule.
        _sql.append(extraWhere);

        return Objects.requireNonNull(getNamedParameterJdbcTemplate()).query(_sql.toString(), new MapSqlParameterSource(), new TriggerRuleRowMapper());
    }

    @Override
    public ExternalService loadExternalService(int serviceObjKey) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" SELECT company_key, \n");
        _sql.append("    service_obj_key, \n");
        _sql.append("    service_name, \n");
        _sql.append("    is_enabled_flag, \n");
        _sql.append("    is_archived_flag, \n");
        _sql.append("    remote_url_path, \n");
        _sql.append("    op_namespace_uri, \n");
        _sql.append("    op_name, \n");
        _sql.append("    op_soap_action, \n");
        _sql.append("    remote_host, \n");
        _sql.append("    remote_protocol, \n");
        _sql.append("    remote_tcp_port, \n");
        _sql.append("    remote_client_class, \n");
        _sql.append("    return_type, \n");
        _sql.append("    proj_access_list, \n");
        _sql.append("    is_local, \n");
        _sql.append("    is_async \n");
        _sql.append(" FROM external_service \n");
        _sql.append(" WHERE service_obj_key = :serviceObjKey");

        // queryForObject needs exactly one row: an unknown key throws
        // EmptyResultDataAccessException, and a duplicated key throws
        // IncorrectResultSizeDataAccessException.
        return Objects.requireNonNull(getNamedParameterJdbcTemplate()).queryForObject(_sql.toString(), new MapSqlParameterSource("serviceObjKey", serviceObjKey), new ExternalServiceRowMapper());
    }
}
