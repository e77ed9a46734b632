package com.fenmetia.tm.data.dao;

import com.fenmetia.framework.common.Literal;
import com.fenmetia.tm.data.ToDo;
import com.fenmetia.tm.data.dao.mapper.ToDoRowMapper;

import java.util.List;

import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.stereotype.Repository;

/**
 * Marked as a Spring repository bean; every method gets its template from the inherited
 * getNamedParameterJdbcTemplate rather than holding its own.
 */
@Repository
public class ToDoMQDao extends ToDoDao {

	public ToDoMQDao() {
		// Sets the inherited database-type value to 1 at construction, so it is in place before
		// any query method is called.
		this.setDbType(1);
	}

	@Override
	public ToDo loadToDo(int projObjKey, int toDoKey) {

		// All four joins are outer, so a to-do with no project, state instance, owner or issue row
		// still returns, with nulls in those columns. Several owner rows for one object would
		// multiply the result.
		StringBuilder sql = new StringBuilder();
		sql.append(" SELECT t.proj_obj_key, \n");
		sql.append("     p.proj_name, \n");
		sql.append("     t.to_do_key, \n");
		sql.append("     t.to_do_type, \n");
		sql.append("     t.obj_Key, \n");
		sql.append("     t.obj_type, \n");
		sql.append("     t.process_instance_key, \n");
		sql.append("     t.state_instance_key, \n");
		sql.append("     s.display, \n");
		sql.append("     t.summary, \n");
		sql.append("     t.to_do_desc, \n");
		sql.append("     t.deadline,\n");
		sql.append("     t.created_at,\n");
		// The slots from getdate() through the final 0 are literals rather than table data, and
		// they keep the twenty-column order that every query here shares.
		sql.append("     getdate(), \n");
		sql.append("     'N', \n");
		sql.append("     '', \n");
		sql.append("     tow.todo_owner, \n");
		sql.append("     s.is_multi_decision_flag, \n");
		sql.append("     i.originator_type, \n");
		sql.append("     0 \n");
		sql.append(" FROM to_do t \n");
		sql.append(" LEFT OUTER JOIN project p ON (p.proj_obj_key = t.proj_obj_key) \n");
		sql.append(" LEFT OUTER JOIN state_instance s ON (s.state_instance_key = t.state_instance_key) \n");
		sql.append(" LEFT OUTER JOIN todo_owner tow ON (tow.obj_key = t.obj_key AND tow.obj_type = t.obj_type) \n");
		sql.append(" LEFT JOIN issue i ON (i.issue_obj_Key = t.obj_key) \n");
		// Both keys are required, so a to-do key that exists only under another project finds no
		// row.
		sql.append(" WHERE t.proj_obj_key = :projObjKey \n");
		sql.append("   AND t.to_do_key = :toDoKey");

		// queryForObject throws EmptyResultDataAccessException when no row matches and
		// IncorrectResultSizeDataAccessException when more than one does; it never returns null.
		return this.getNamedParameterJdbcTemplate().queryForObject(sql.toString(),
				new MapSqlParameterSource("projObjKey", projObjKey).addValue("toDoKey", toDoKey), new ToDoRowMapper());
	}

	@Override
	public ToDo loadToDo(int toDoKey) {

		StringBuilder sql = new StringBuilder();
		sql.append(" SELECT t.proj_obj_key, \n");
		sql.append("     p.proj_name, \n");
		sql.append("     t.to_do_key, \n");
		sql.append("     t.to_do_type, \n");
		sql.append("     t.obj_Key, \n");
		sql.append("     t.obj_type, \n");
		sql.append("     t.process_instance_key, \n");
		sql.append("     t.state_instance_key, \n");
		sql.append("     s.display, \n");
		sql.append("     t.summary, \n");
		sql.append("     t.to_do_desc, \n");
		sql.append("     t.deadline,\n");
		sql.append("     t.created_at,\n");
		sql.append("     getdate(), \n");
		sql.append("     'N', \n");
		sql.append("     '', \n");
		sql.append("     tow.todo_owner, \n");
		sql.append("     s.is_multi_decision_flag, \n");
		sql.append("     i.originator_type, \n");
		sql.append("     0 \n");
		sql.append(" FROM to_do t \n");
		sql.append(" LEFT OUTER JOIN project p ON (p.proj_obj_key = t.proj_obj_key) \n");
		sql.append(" LEFT OUTER JOIN state_instance s ON (s.state_instance_key = t.state_instance_key) \n");
		sql.append(" LEFT OUTER JOIN todo_owner tow ON (tow.obj_key = t.obj_key AND tow.obj_type = t.obj_type) \n");
		sql.append(" LEFT JOIN issue i ON (i.issue_obj_Key = t.obj_key) \n");
		// Only the to-do key filters here. If that key appears under two projects or joins to two
		// owner rows, queryForObject throws instead of picking one.
		sql.append(" WHERE t.to_do_key = :toDoKey");

		return this.getNamedParameterJdbcTemplate().queryForObject(sql.toString(),
				new MapSqlParameterSource("toDoKey", toDoKey), new ToDoRowMapper());
	}

	@Override
	public List<ToDo> loadProjectToDoList(int projObjKey) {
		StringBuilder sql = new StringBuilder();
		sql.append(" SELECT t.proj_obj_key, \n");
		sql.append("     p.proj_name, \n");
		sql.append("     t.to_do_key, \n");
		sql.append("     t.to_do_type, \n");
		sql.append("     t.obj_Key, \n");
		sql.append("     t.obj_type, \n");
		sql.append("     t.process_instance_key, \n");
		sql.append("     t.state_instance_key, \n");
		sql.append("     s.display, \n");
		sql.append("     t.summary, \n");
		sql.append("     t.to_do_desc, \n");
		sql.append("     t.deadline,\n");
		sql.append("     t.created_at,\n");
		sql.append("     getdate(), \n");
		sql.append("     'N', \n");
		sql.append("     '', \n");
		sql.append("     tow.todo_owner, \n");
		sql.append("     s.is_multi_decision_flag, \n");
		sql.append("     i.originator_type, \n");
		sql.append("     0 \n");
		sql.append(" FROM to_do t \n");
		sql.append(" LEFT OUTER JOIN project p ON (p.proj_obj_key = t.proj_obj_key) \n");
		sql.append(" LEFT JOIN issue i ON (i.issue_obj_Key = t.obj_key) \n");
		// These comma joins act as inner joins through the WHERE equalities, so unlike loadToDo, a
		// to-do without a matching state instance or owner row is left out of the list.
		sql.append(" , state_instance s , todo_owner tow \n");
		sql.append(" WHERE t.proj_obj_key = :projObjKey \n");
		sql.append(" AND s.state_instance_key = t.state_instance_key \n");
		sql.append(" AND tow.obj_key = t.obj_key AND tow.obj_type = t.obj_type \n");
		// Sorting by deadline ascending puts the earliest deadlines first. Where rows with a null
		// deadline fall depends on the database.
		sql.append("    ORDER BY deadline ASC");
		
		return this.getNamedParameterJdbcTemplate().query(sql.toString(),
				new MapSqlParameterSource("projObjKey", projObjKey), new ToDoRowMapper());
	}
	
	@Override
	public List<ToDo> findToDosByOwnerKey(int companyKey, int todoOwnerKey, Literal extraWhere) {

		StringBuilder sql = new StringBuilder();
		sql.append(" SELECT t.proj_obj_key, \n");
		sql.append("     p.proj_name, \n");
		sql.append("     t.to_do_key, \n");
		sql.append("     t.to_do_type, \n");
		sql.append("     t.obj_Key, \n");
		sql.append("     t.obj_type, \n");
		sql.append("     t.process_instance_key, \n");
		sql.append("     t.state_instance_key, \n");
		sql.append("     s.display, \n");
		sql.append("     t.summary, \n");
		sql.append("     t.to_do_desc, \n");
		sql.append("     t.deadline,\n");
		sql.append("     t.created_at,\n");
		sql.append("     getdate(), \n");
		sql.append("     'N', \n");
		sql.append("     '', \n");
		sql.append("     tow.todo_owner, \n");
		sql.append("     s.is_multi_decision_flag, \n");
		sql.append("     i.originator_type, \n");
		sql.append("     map.origin_todo_owner_key \n");
		sql.append(" FROM to_do t \n");
		sql.append(" LEFT OUTER JOIN project p ON (p.proj_obj_key = t.proj_obj_key) \n");
		// Owner and company filters sit in the RIGHT JOIN's ON clause, so mapping rows for other
		// owners survive the join with null to-do columns. The WHERE equalities against t's
		// columns then reject them, leaving only this owner's to-dos.
		sql.append(" RIGHT JOIN todo_owner_mapping map ON map.todo_key = t.to_do_key ");
		sql.append("     and map.todo_owner_key = :todoOwnerKey and map.company_key = :companyKey \n");
		sql.append(" LEFT JOIN issue i ON (i.issue_obj_Key = t.obj_key) \n");
		sql.append(" , state_instance s, todo_owner tow \n");
		sql.append(" WHERE s.state_instance_key = t.state_instance_key \n");
		sql.append(" AND tow.obj_key = t.obj_key AND tow.obj_type = t.obj_type \n");
		// A null extraWhere adds nothing. Otherwise its text is placed verbatim after the last
		// WHERE condition and before ORDER BY, so it must read as a continuation there, for
		// example an AND clause.
		if ( extraWhere != null ) {
		    sql.append(" ");
		    sql.append(extraWhere.toString());
		    sql.append(" \n");
		}
		sql.append(" ORDER BY deadline ASC");
		
		return this.getNamedParameterJdbcTemplate().query(sql.toString(),
				new MapSqlParameterSource("companyKey", companyKey)
				    .addValue("todoOwnerKey", todoOwnerKey), new ToDoRowMapper());
	}

	@Override
	public List<ToDo> loadUserToDoList(int companyKey, int toDoOwnerKey) {
		StringBuilder sql = new StringBuilder();
        sql.append(" SELECT t.proj_obj_key, \n");
        sql.append("     p.proj_name, \n");
        sql.append("     t.to_do_key, \n");
        sql.append("     t.to_do_type, \n");
        sql.append("     t.obj_Key, \n");
        sql.append("     t.obj_type, \n");
        sql.append("     t.process_instance_key, \n");
        sql.append("     t.state_instance_key, \n");
        sql.append("     s.display, \n");
        sql.append("     t.summary, \n");
        sql.append("     t.to_do_desc, \n");
        sql.append("     t.deadline, \n");
        sql.append("     t.created_at, \n");
        sql.append("     getdate(), \n");
        sql.append("     'N', \n");
        sql.append("     '', \n");
        sql.append("     tow.todo_owner, \n");
        sql.append("     s.is_multi_decision_flag, \n");
        sql.append("     i.originator_type, \n");
        // The last column takes the original owner key from the mapping row instead of the 0 used
        // by the single-record lookups.
        sql.append("     map.origin_todo_owner_key \n");
        sql.append(" FROM to_do t \n");
        sql.append(" LEFT OUTER JOIN project p ON (p.proj_obj_key = t.proj_obj_key) \n");
        sql.append(" LEFT JOIN issue i ON (i.issue_obj_Key = t.obj_key) \n");
        // The mapping, state instance and owner tables are all inner-joined, so a to-do appears
        // once per matching mapping and owner row and only if all three exist.
        sql.append("   , todo_owner_mapping map, state_instance s, todo_owner tow  \n");
        sql.append(" WHERE map.company_key = :companyKey \n");
        sql.append(" AND map.todo_owner_key = :toDoOwnerKey \n");
        sql.append(" AND map.todo_key = t.to_do_key \n");
        sql.append(" AND t.state_instance_key = s.state_instance_key \n");
        sql.append(" AND tow.obj_key = t.obj_key \n");
        sql.append(" AND tow.obj_type = t.obj_type \n");
        sql.append(" ORDER BY deadline ASC");

        return this.getNamedParameterJdbcTemplate().query(sql.toString(),
                new MapSqlParameterSource("companyKey", companyKey).addValue("toDoOwnerKey", toDoOwnerKey),
                new ToDoRowMapper());
	}

	@Override
	public List<ToDo> loadUserPersonalToDoList(int companyKey, int toDoOwnerKey) {
		StringBuilder sql = new StringBuilder();
        sql.append(" SELECT t.proj_obj_key, \n");
        // Project name, state display, owner, multi-decision flag and originator type are
        // constants here, since this query reads only to_do and the mapping table.
        sql.append("     0, \n");
        sql.append("     t.to_do_key, \n");
        sql.append("     t.to_do_type, \n");
        sql.append("     t.obj_Key, \n");
        sql.append("     t.obj_type, \n");
        sql.append("     t.process_instance_key, \n");
        sql.append("     t.state_instance_key, \n");
        sql.append("     '', \n");
        sql.append("     t.summary, \n");
        sql.append("     t.to_do_desc, \n");
        sql.append("     t.deadline, \n");
        sql.append("     t.created_at, \n");
        sql.append("     getdate(), \n");
        sql.append("     'N', \n");
        sql.append("     '', \n");
        sql.append("     '', \n");
        sql.append("     'N', \n");
        sql.append("     0, \n");
        sql.append("     map.origin_todo_owner_key \n");  
        sql.append(" FROM to_do t, todo_owner_mapping map  \n");
        sql.append(" WHERE map.company_key = :companyKey \n");
        // Restricts rows to to_do_type 4. No project, state or owner table is joined, so a
        // matching to-do is returned even without those rows.
        sql.append(" AND t.to_do_type = 4 \n");
        sql.append(" AND map.todo_owner_key = :toDoOwnerKey \n");
        sql.append(" AND map.todo_key = t.to_do_key \n");
        sql.append(" ORDER BY deadline ASC");
        
        return this.getNamedParameterJdbcTemplate().query(sql.toString(),
                new MapSqlParameterSource("companyKey", companyKey).addValue("toDoOwnerKey", toDoOwnerKey),
                new ToDoRowMapper());
	}

	@Override
	public ToDo getToDoByProjObj(int projObjKey, int targetObjKey, int processInstanceKey, int stateInstanceKey,
			String extraWhere) {
		StringBuilder sql = new StringBuilder();
		sql.append(" SELECT t.proj_obj_key, \n");
		sql.append("     p.proj_name, \n");
		sql.append("     t.to_do_key, \n");
		sql.append("     t.to_do_type, \n");
		sql.append("     t.obj_Key, \n");
		sql.append("     t.obj_type, \n");
		sql.append("     t.process_instance_key, \n");
		sql.append("     t.state_instance_key, \n");
		sql.append("     s.display, \n");
		sql.append("     t.summary, \n");
		sql.append("     t.to_do_desc, \n");
		sql.append("     t.deadline,\n");
		sql.append("     t.created_at,\n");
		sql.append("     getdate(), \n");
		sql.append("     'N', \n");
		sql.append("     '', \n");
		sql.append("     tow.todo_owner, \n");
		sql.append("     s.is_multi_decision_flag, \n");
		sql.append("     i.originator_type, \n");
		sql.append("     0 \n");
		sql.append(" FROM to_do t \n");
		sql.append("  LEFT OUTER JOIN project p ON (p.proj_obj_key = t.proj_obj_key) \n");
		sql.append("  LEFT OUTER JOIN state_instance s ON (s.state_instance_key = t.state_instance_key) \n");
		sql.append("  LEFT OUTER JOIN todo_owner tow ON (tow.obj_key = t.obj_key AND tow.obj_type = t.obj_type) \n");
		sql.append("  LEFT JOIN issue i ON (i.issue_obj_Key = t.obj_key) \n");
		sql.append(" WHERE t.proj_obj_key = :projObjKey \n");
		sql.append(" AND t.obj_Key = :targetObjKey \n");
		sql.append(" AND t.process_instance_key = :processInstanceKey \n");
		sql.append(" AND t.state_instance_key = :stateInstanceKey \n");
		// A null extraWhere throws NullPointerException at length(); callers pass an empty string
		// to add nothing. Otherwise the text is spaced on both sides and added after the
		// state-instance condition.
		if (extraWhere.length() > 0)
			sql.append(" " + extraWhere + " ");
		// The four keys together are expected to pick one row. Zero or several matching rows make
		// queryForObject throw, including duplicates added by the owner join.
		return this.getNamedParameterJdbcTemplate().queryForObject(sql.toString(),
				new MapSqlParameterSource("projObjKey", projObjKey).addValue("targetObjKey", targetObjKey)
						.addValue("processInstanceKey", processInstanceKey)
						.addValue("stateInstanceKey", stateInstanceKey),
				new ToDoRowMapper());
	}

}
