/*
 * Overrides two StateDao hooks so that, for one company's process instance, signature_record rows
 * with a blank or null state name or transition name get that name filled in from state_instance
 * or state_transition_instance. Each method builds a single UPDATE ... FROM statement, binds
 * companyKey and processInstanceKey as named parameters, and runs it through the inherited
 * NamedParameterJdbcTemplate. Names that are already filled are written back unchanged. The
 * constructor selects database type 1 in the base class.
 */
package com.fenmetia.tm.data.dao;

import java.util.List;
import java.util.stream.Collectors;

import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.stereotype.Repository;

/**
 * State data access methods.
 */
@Repository
public class StateMQDao extends StateDao {

    /**
     * Constructor.
     */
    public StateMQDao() {
        super();
        setDbType(1);
    }

    @Override
    protected void updateStateInstanceNameOfSignatureRecord(int companyKey, int processInstanceKey) {
    	StringBuilder _sql = new StringBuilder();
    	_sql.append("UPDATE s \n");
    	_sql.append("SET state_instance_name = \n");
    	_sql.append("   CASE \n");
    	// Only blank or null names are replaced, and the ELSE branch writes the current value
    	// back, so filled names stay as they are. If no state_instance row matches, the subquery
    	// yields NULL and the name stays NULL. The subquery must match at most one row.
    	_sql.append("       WHEN s.state_instance_name = '' OR s.state_instance_name IS NULL THEN \n");
    	_sql.append("           (SELECT si.state_instance_name \n");
    	_sql.append("           FROM state_instance si \n");
    	_sql.append("           WHERE s.company_key = si.company_key \n");
    	_sql.append("           AND s.process_instance_key = si.process_instance_key \n");
    	_sql.append("           AND s.state_instance_key = si.state_instance_key) \n");
    	_sql.append("       ELSE \n");
    	_sql.append("           s.state_instance_name \n");
    	_sql.append("   END \n");
    	_sql.append("FROM signature_record s \n");
    	// Rows with state_instance_key 0 are left out; the 0 is written into the SQL as a literal
    	// rather than bound as a parameter.
    	_sql.append("WHERE s.state_instance_key <> ").append(0).append(" \n");
    	_sql.append("AND s.company_key = :companyKey \n");
    	_sql.append("AND s.process_instance_key = :processInstanceKey;");
    	
        MapSqlParameterSource parameters = new MapSqlParameterSource();
        parameters.addValue("companyKey", companyKey);
        parameters.addValue("processInstanceKey", processInstanceKey);

        getNamedParameterJdbcTemplate().update(_sql.toString(), parameters);
    	
    }

    @Override
    protected void updateStateTransitionInstanceNameOfSignatureRecord(int companyKey, int processInstanceKey) {
    	// These keys are joined into the NOT IN list below, which renders as (0,1,-777,-7771);
    	// signature rows carrying any of them are not updated.
    	List<Integer> stateTransitionInstanceKeyConstants = List.of(
    			0,
    			1,
    			-777,
    			-7771);
    	
    	StringBuilder _sql = new StringBuilder();
    	_sql.append("UPDATE s \n");
    	_sql.append("SET state_transition_instance_name = \n");
    	_sql.append("   CASE \n");
    	_sql.append("       WHEN s.state_transition_instance_name = '' OR s.state_transition_instance_name IS NULL THEN \n");
    	// The filled-in name is taken from the transition's action column, not from a name column.
    	_sql.append("           (SELECT sti.action \n");
		_sql.append("           FROM state_transition_instance sti \n");
		_sql.append("           WHERE s.company_key = sti.company_key \n");
		_sql.append("           AND s.process_instance_key = sti.process_instance_key \n");
		_sql.append("           AND s.state_transition_instance_key = sti.state_transition_instance_key) \n");
    	_sql.append("       ELSE \n");
    	_sql.append("           s.state_transition_instance_name \n");
    	_sql.append("   END \n");
    	_sql.append("FROM signature_record s \n");
    	// Rows whose state_transition_instance_key is NULL are skipped as well, since NOT IN
    	// compared against NULL is never true.
    	_sql.append("WHERE s.state_transition_instance_key NOT IN (")
        	.append(stateTransitionInstanceKeyConstants.stream().map(String::valueOf).collect(Collectors.joining(",")))
        	.append(") \n");
    	_sql.append("AND s.company_key = :companyKey \n");
    	_sql.append("AND s.process_instance_key = :processInstanceKey;");
    	
        MapSqlParameterSource parameters = new MapSqlParameterSource();
        parameters.addValue("companyKey", companyKey);
        parameters.addValue("processInstanceKey", processInstanceKey);

        getNamedParameterJdbcTemplate().update(_sql.toString(), parameters);
    }


}
