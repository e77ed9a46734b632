package com.fenmetia.tm.data.dao;

import com.fenmetia.framework.common.Literal;
import com.fenmetia.tm.data.ToDo;
import com.fenmetia.tm.data.dao.mapper.ToDoRowMapper;

import java.util.List;

import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.stereotype.Repository;

@Repository
public class ToDoOQDao extends ToDoDao {

	public ToDoOQDao() {
		// Passes 2 to the inherited setter when the bean is built, so the value is in place before
		// any query method runs.
		this.setDbType(2);
	}

	/**
	 * Loads one to-do by project key and to-do key. All four joins are outer joins, so the to-do
	 * is still returned when it has no project, state instance, owner or issue row, and those
	 * columns come back null. queryForObject throws EmptyResultDataAccessException when no row
	 * matches, and IncorrectResultSizeDataAccessException when more than one does.
	 */
	@Override
	public ToDo loadToDo(int projObjKey, int toDoKey) {

		final StringBuilder _sql = new StringBuilder();
		_sql.append(" SELECT t.proj_obj_key, \n");
		_sql.append("     p.proj_name, \n");
		_sql.append("     t.to_do_key, \n");
		_sql.append("     t.to_do_type, \n");
		_sql.append("     t.obj_Key, \n");
		_sql.append("     t.obj_type, \n");
		_sql.append("     t.process_instance_key, \n");
		_sql.append("     t.state_instance_key, \n");
		_sql.append("     s.display, \n");
		_sql.append("     t.summary, \n");
		_sql.append("     t.to_do_desc, \n");
		_sql.append("     t.deadline,\n");
		_sql.append("     t.created_at,\n");
		// The current timestamp and the literals 'N' and '' hold fixed positions in the column
		// list. They must stay where they are, because every query in this class lines up with the
		// same row mapper.
		_sql.append("     current_timestamp, \n");
		_sql.append("     'N', \n");
		_sql.append("     '', \n");
		_sql.append("     tow.todo_owner, \n");
		_sql.append("     s.is_multi_decision_flag, \n");
		_sql.append("     i.originator_type, \n");
		// Constant 0 in the last column. The owner-mapping queries put map.origin_todo_owner_key
		// in this position instead.
		_sql.append("     0 \n");
		_sql.append(" FROM to_do t \n");
		_sql.append(" LEFT OUTER JOIN project p ON (p.proj_obj_key = t.proj_obj_key) \n");
		_sql.append(" LEFT OUTER JOIN state_instance s ON (s.state_instance_key = t.state_instance_key) \n");
		_sql.append(" LEFT OUTER JOIN todo_owner tow ON (tow.obj_key = t.obj_key AND tow.obj_type = t.obj_type) \n");
		_sql.append(" LEFT JOIN issue i ON (i.issue_obj_Key = t.obj_key) \n");
		_sql.append(" WHERE t.proj_obj_key = :projObjKey \n");
		_sql.append("   AND t.to_do_key = :toDoKey");

		return getNamedParameterJdbcTemplate().queryForObject(_sql.toString(), new MapSqlParameterSource("projObjKey", projObjKey).addValue("toDoKey", toDoKey),
				new ToDoRowMapper());
	}

	/**
	 * Same columns and outer joins as the two-key loader, but filtered only by to-do key. The key
	 * alone must therefore match exactly one row, or queryForObject throws.
	 */
	@Override
	public ToDo loadToDo(int toDoKey) {
		final StringBuilder _sql = new StringBuilder();
		_sql.append(" SELECT t.proj_obj_key, \n");
		_sql.append("     p.proj_name, \n");
		_sql.append("     t.to_do_key, \n");
		_sql.append("     t.to_do_type, \n");
		_sql.append("     t.obj_Key, \n");
		_sql.append("     t.obj_type, \n");
		_sql.append("     t.process_instance_key, \n");
		_sql.append("     t.state_instance_key, \n");
		_sql.append("     s.display, \n");
		_sql.append("     t.summary, \n");
		_sql.append("     t.to_do_desc, \n");
		_sql.append("     t.deadline,\n");
		_sql.append("     t.created_at,\n");
		_sql.append("     current_timestamp, \n");
		_sql.append("     'N', \n");
		_sql.append("     '', \n");
		_sql.append("     tow.todo_owner, \n");
		_sql.append("     s.is_multi_decision_flag, \n");
		_sql.append("     i.originator_type, \n");
		_sql.append("     0 \n");
		_sql.append(" FROM to_do t \n");
		_sql.append(" LEFT OUTER JOIN project p ON (p.proj_obj_key = t.proj_obj_key) \n");
		_sql.append(" LEFT OUTER JOIN state_instance s ON (s.state_instance_key = t.state_instance_key) \n");
		_sql.append(" LEFT OUTER JOIN todo_owner tow ON (tow.obj_key = t.obj_key AND tow.obj_type = t.obj_type) \n");
		_sql.append(" LEFT JOIN issue i ON (i.issue_obj_Key = t.obj_key) \n");
		_sql.append(" WHERE t.to_do_key = :toDoKey");

		return getNamedParameterJdbcTemplate().queryForObject(_sql.toString(), new MapSqlParameterSource("toDoKey", toDoKey),
				new ToDoRowMapper());
	}

	/**
	 * Lists a project's to-dos with the earliest deadline first. An empty list, not an exception,
	 * is returned when none match.
	 */
	@Override
	public List<ToDo> loadProjectToDoList(int projObjKey) {
		final StringBuilder _sql = new StringBuilder();
		_sql.append(" SELECT t.proj_obj_key, \n");
		_sql.append("     p.proj_name, \n");
		_sql.append("     t.to_do_key, \n");
		_sql.append("     t.to_do_type, \n");
		_sql.append("     t.obj_Key, \n");
		_sql.append("     t.obj_type, \n");
		_sql.append("     t.process_instance_key, \n");
		_sql.append("     t.state_instance_key, \n");
		_sql.append("     s.display, \n");
		_sql.append("     t.summary, \n");
		_sql.append("     t.to_do_desc, \n");
		_sql.append("     t.deadline,\n");
		_sql.append("     t.created_at,\n");
		_sql.append("     current_timestamp, \n");
		_sql.append("     'N', \n");
		_sql.append("     '', \n");
		_sql.append("     tow.todo_owner, \n");
		_sql.append("     s.is_multi_decision_flag, \n");
		_sql.append("     i.originator_type, \n");
		_sql.append("     0 \n");
		_sql.append(" FROM to_do t \n");
		_sql.append(" LEFT OUTER JOIN project p ON (p.proj_obj_key = t.proj_obj_key) \n");
		_sql.append(" LEFT JOIN issue i ON (i.issue_obj_Key = t.obj_key) \n");
		_sql.append(" , state_instance s , todo_owner tow \n");
		_sql.append(" WHERE t.proj_obj_key = :projObjKey \n");
		_sql.append(" AND s.state_instance_key = t.state_instance_key \n");
		_sql.append(" AND tow.obj_key = t.obj_key AND tow.obj_type = t.obj_type \n");
		_sql.append(" ORDER BY deadline ASC");

		return getNamedParameterJdbcTemplate().query(_sql.toString(), new MapSqlParameterSource("projObjKey", projObjKey), new ToDoRowMapper());
	}

	/**
	 * Lists the to-dos mapped to one owner in one company, with the original owner key taken from
	 * the mapping row. The optional extraWhere literal narrows the result further.
	 */
	@Override
	public List<ToDo> findToDosByOwnerKey(int companyKey, int todoOwnerKey, Literal extraWhere) {
		final StringBuilder _sql = new StringBuilder();
		_sql.append(" SELECT t.proj_obj_key, \n");
		_sql.append("     p.proj_name, \n");
		_sql.append("     t.to_do_key, \n");
		_sql.append("     t.to_do_type, \n");
		_sql.append("     t.obj_Key, \n");
		_sql.append("     t.obj_type, \n");
		_sql.append("     t.process_instance_key, \n");
		_sql.append("     t.state_instance_key, \n");
		_sql.append("     s.display, \n");
		_sql.append("     t.summary, \n");
		_sql.append("     t.to_do_desc, \n");
		_sql.append("     t.deadline,\n");
		_sql.append("     t.created_at,\n");
		_sql.append("     current_timestamp, \n");
		_sql.append("     'N', \n");
		_sql.append("     '', \n");
		_sql.append("     tow.todo_owner, \n");
		_sql.append("     s.is_multi_decision_flag, \n");
		_sql.append("     i.originator_type, \n");
		_sql.append("     map.origin_todo_owner_key \n");
		_sql.append(" FROM to_do t \n");
		_sql.append(" LEFT OUTER JOIN project p ON (p.proj_obj_key = t.proj_obj_key) \n");
		// In a RIGHT JOIN the owner and company tests sit in the ON clause, so they do not drop
		// mapping rows. Instead, non-matching rows get null to-do columns. The WHERE equality on
		// t.state_instance_key then removes those null rows. The net effect is that only to-dos
		// mapped to this owner and company remain.
		_sql.append(" RIGHT JOIN todo_owner_mapping map ON map.todo_key = t.to_do_key ");
		_sql.append("     and map.todo_owner_key = :todoOwnerKey and map.company_key = :companyKey \n");
		_sql.append(" LEFT JOIN issue i ON (i.issue_obj_Key = t.obj_key) \n");
		_sql.append(" , state_instance s, todo_owner tow \n");
		_sql.append(" WHERE s.state_instance_key = t.state_instance_key \n");
		_sql.append(" AND tow.obj_key = t.obj_key AND tow.obj_type = t.obj_type \n");
		// A null extraWhere adds nothing. Otherwise its text is inserted verbatim after the fixed
		// conditions and before ORDER BY, so it must start with a connective such as AND and may
		// use only the two named parameters bound below.
		if (extraWhere != null) {
			_sql.append(" ");
			_sql.append(extraWhere.toString());
			_sql.append(" \n");
		}
		_sql.append(" ORDER BY deadline ASC");

		return getNamedParameterJdbcTemplate().query(_sql.toString(),
				new MapSqlParameterSource("companyKey", companyKey).addValue("todoOwnerKey", todoOwnerKey), new ToDoRowMapper());
	}

	/**
	 * Lists to-dos mapped to the given owner in the given company, ordered by deadline, with the
	 * original owner key from the mapping. It matches findToDosByOwnerKey called with no extra
	 * filter.
	 */
	@Override
	public List<ToDo> loadUserToDoList(int companyKey, int toDoOwnerKey) {
		final StringBuilder _sql = new StringBuilder();
		_sql.append(" SELECT t.proj_obj_key, \n");
		_sql.append("     p.proj_name, \n");
		_sql.append("     t.to_do_key, \n");
		_sql.append("     t.to_do_type, \n");
		_sql.append("     t.obj_Key, \n");
		_sql.append("     t.obj_type, \n");
		_sql.append("     t.process_instance_key, \n");
		_sql.append("     t.state_instance_key, \n");
		_sql.append("     s.display, \n");
		_sql.append("     t.summary, \n");
		_sql.append("     t.to_do_desc, \n");
		_sql.append("     t.deadline, \n");
		_sql.append("     t.created_at, \n");
		_sql.append("     current_timestamp, \n");
		_sql.append("     'N', \n");
		_sql.append("     '', \n");
		_sql.append("     tow.todo_owner, \n");
		_sql.append("     s.is_multi_decision_flag, \n");
		_sql.append("     i.originator_type, \n");
		_sql.append("     map.origin_todo_owner_key \n");
		_sql.append(" FROM to_do t \n");
		_sql.append(" LEFT OUTER JOIN project p ON (p.proj_obj_key = t.proj_obj_key) \n");
		_sql.append(" LEFT JOIN issue i ON (i.issue_obj_Key = t.obj_key) \n");
		// Mapping, state instance and owner are all plain comma joins. A to-do missing any one of
		// them, or not mapped to this owner, is excluded.
		_sql.append("   , todo_owner_mapping map, state_instance s, todo_owner tow  \n");
		_sql.append(" WHERE map.company_key = :companyKey \n");
		_sql.append(" AND map.todo_owner_key = :toDoOwnerKey \n");
		_sql.append(" AND map.todo_key = t.to_do_key \n");
		_sql.append(" AND t.state_instance_key = s.state_instance_key \n");
		_sql.append(" AND tow.obj_key = t.obj_key \n");
		_sql.append(" AND tow.obj_type = t.obj_type \n");
		_sql.append(" ORDER BY deadline ASC");

		return getNamedParameterJdbcTemplate().query(_sql.toString(),
				new MapSqlParameterSource("companyKey", companyKey).addValue("toDoOwnerKey", toDoOwnerKey), new ToDoRowMapper());
	}

  /**
   * Lists an owner's to-dos of type 4, reading only to_do and the mapping table. Project name,
   * state display, owner, multi-decision flag and originator type are not looked up here.
   */
  @Override
  public List<ToDo> loadUserPersonalToDoList(int companyKey, int toDoOwnerKey) {
    final StringBuilder _sql = new StringBuilder();
    _sql.append(" SELECT t.proj_obj_key, \n");
    // Placeholder 0 stands where the other queries return the project name.
    _sql.append("     0, \n");
    _sql.append("     t.to_do_key, \n");
    _sql.append("     t.to_do_type, \n");
    _sql.append("     t.obj_Key, \n");
    _sql.append("     t.obj_type, \n");
    _sql.append("     t.process_instance_key, \n");
    _sql.append("     t.state_instance_key, \n");
    // An empty string stands in the state display position, because state_instance is not joined.
    _sql.append("     '', \n");
    _sql.append("     t.summary, \n");
    _sql.append("     t.to_do_desc, \n");
    _sql.append("     t.deadline, \n");
    _sql.append("     t.created_at, \n");
    _sql.append("     current_timestamp, \n");
    _sql.append("     'N', \n");
    _sql.append("     '', \n");
    _sql.append("     '', \n");
    _sql.append("     'N', \n");
    _sql.append("     0, \n");
    _sql.append("     map.origin_todo_owner_key \n");
    _sql.append(" FROM to_do t, todo_owner_mapping map  \n");
    _sql.append(" WHERE map.company_key = :companyKey \n");
    // Only to-dos whose to_do_type is 4 are returned. The comparison is to the literal in the SQL,
    // not to a bound parameter.
    _sql.append(" AND t.to_do_type = 4 \n");
    _sql.append(" AND map.todo_owner_key = :toDoOwnerKey \n");
    _sql.append(" AND map.todo_key = t.to_do_key \n");
    _sql.append(" ORDER BY deadline ASC");

    return getNamedParameterJdbcTemplate().query(_sql.toString(), new MapSqlParameterSource("companyKey", companyKey)
            .addValue("toDoOwnerKey", toDoOwnerKey), new ToDoRowMapper());
	}

	/**
	 * Finds the single to-do matching a project, target object, process instance and state
	 * instance, using the same outer joins as loadToDo. queryForObject throws when zero rows or
	 * more than one row match.
	 */
	@Override
	public ToDo getToDoByProjObj(int projObjKey, int targetObjKey, int processInstanceKey, int stateInstanceKey, String extraWhere) {
		final StringBuilder _sql = new StringBuilder();
		_sql.append(" SELECT t.proj_obj_key, \n");
		_sql.append("     p.proj_name, \n");
		_sql.append("     t.to_do_key, \n");
		_sql.append("     t.to_do_type, \n");
		_sql.append("     t.obj_Key, \n");
		_sql.append("     t.obj_type, \n");
		_sql.append("     t.process_instance_key, \n");
		_sql.append("     t.state_instance_key, \n");
		_sql.append("     s.display, \n");
		_sql.append("     t.summary, \n");
		_sql.append("     t.to_do_desc, \n");
		_sql.append("     t.deadline,\n");
		_sql.append("     t.created_at,\n");
		_sql.append("     CURRENT_TIMESTAMP, \n");
		_sql.append("     'N', \n");
		_sql.append("     '', \n");
		_sql.append("     tow.todo_owner, \n");
		_sql.append("     s.is_multi_decision_flag, \n");
		_sql.append("     i.originator_type, \n");
		_sql.append("     0 \n");
		_sql.append(" FROM to_do t \n");
		_sql.append("  LEFT OUTER JOIN project p ON (p.proj_obj_key = t.proj_obj_key) \n");
		_sql.append("  LEFT OUTER JOIN state_instance s ON (s.state_instance_key = t.state_instance_key) \n");
		_sql.append("  LEFT OUTER JOIN todo_owner tow ON (tow.obj_key = t.obj_key AND tow.obj_type = t.obj_type) \n");
		_sql.append("  LEFT JOIN issue i ON (i.issue_obj_Key = t.obj_key) \n");
		_sql.append(" WHERE t.proj_obj_key = :projObjKey \n");
		_sql.append(" AND t.obj_Key = :targetObjKey \n");
		_sql.append(" AND t.process_instance_key = :processInstanceKey \n");
		_sql.append(" AND t.state_instance_key = :stateInstanceKey \n");
		// extraWhere must not be null, or length() throws NullPointerException. Pass an empty
		// string for no filter. Any non-empty text is appended after the four fixed conditions, so
		// it must begin with a connective such as AND.
		if (extraWhere.length() > 0) {
			_sql.append(" " + extraWhere + " ");
		}

		// Binds the four keys by the names used in the WHERE clause. A name missing from this
		// source makes the template throw before the query runs.
		return getNamedParameterJdbcTemplate().queryForObject(_sql.toString(), new MapSqlParameterSource("projObjKey", projObjKey)
				.addValue("targetObjKey", targetObjKey).addValue("processInstanceKey", processInstanceKey).addValue("stateInstanceKey", stateInstanceKey),
				new ToDoRowMapper());
	}
}
