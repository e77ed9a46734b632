package com.fenmetia.tm.data.dao;

import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.common.DaoBase;
import com.fenmetia.framework.common.Literal;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.ToDo;
import com.fenmetia.tm.data.TodoOwner;
import com.fenmetia.tm.data.UserBrief;
import com.fenmetia.tm.data.WorksheetIssueToDo;
import com.fenmetia.tm.data.dao.mapper.BeanPropertyRowMapper;
import com.fenmetia.tm.data.dao.mapper.ToDoRowMapper;
import com.fenmetia.tm.data.dao.mapper.UserBriefRowMapper;
import com.fenmetia.tm.data.dao.mapper.WorksheetIssueToDoRowMapper;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;
import org.springframework.stereotype.Repository;

@Repository
public class ToDoDao extends DaoBase implements ToDoDaoIF {
    @Override
    public ToDo loadToDo(int projObjKey, int toDoKey) {
        StringBuilder _sql = new StringBuilder();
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
        _sql.append("     now(), \n");
        _sql.append("     'N', \n");
        _sql.append("     '', \n");
        _sql.append("     tow.todo_owner, \n");
        _sql.append("     s.is_multi_decision_flag, \n");
        _sql.append("     i.originator_type, \n");
        _sql.append("     0 \n");
        _sql.append(" FROM to_do t \n");
        // The outer joins let a to-do with no project, state instance, owner text or issue still
        // load, with nulls in those columns.
        _sql.append(" LEFT OUTER JOIN project p ON (p.proj_obj_key = t.proj_obj_key) \n");
        _sql.append(" LEFT OUTER JOIN state_instance s ON (s.state_instance_key = t.state_instance_key) \n");
        _sql.append(" LEFT OUTER JOIN todo_owner tow ON (tow.obj_key = t.obj_key AND tow.obj_type = t.obj_type) \n");
        // The issue is matched on object key alone, so originator_type is filled whenever an
        // issue's key equals the to-do's obj_key.
        _sql.append(" LEFT JOIN issue i ON (i.issue_obj_Key = t.obj_key) \n");
        _sql.append(" WHERE t.proj_obj_key = :projObjKey \n");
        _sql.append("   AND t.to_do_key = :toDoKey");
        return (ToDo) getNamedParameterJdbcTemplate().queryForObject(_sql.toString(), new MapSqlParameterSource("projObjKey", Integer.valueOf(projObjKey))
                .addValue("toDoKey", Integer.valueOf(toDoKey)), new ToDoRowMapper());
    }

    /**
     * Same query as the two-key loadToDo but filtered by to-do key alone, so it finds the to-do
     * whatever project it belongs to; the exactly-one-row rule of queryForObject applies in the
     * same way.
     */
    @Override
    public ToDo loadToDo(int toDoKey) {
        StringBuilder _sql = new StringBuilder();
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
        _sql.append("     now(), \n");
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
        _sql.append(" WHERE t.to_do_key = :toDoKey");
        return (ToDo) getNamedParameterJdbcTemplate().queryForObject(_sql.toString(), new MapSqlParameterSource("toDoKey", Integer.valueOf(toDoKey)), new ToDoRowMapper());
    }

    /**
     * Lists one project's to-dos with the shared twenty-column layout, earliest deadline first.
     */
    @Override
    public List<ToDo> loadProjectToDoList(int projObjKey) {
        StringBuilder _sql = new StringBuilder();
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
        _sql.append("     now(), \n");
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
        return getNamedParameterJdbcTemplate().query(_sql.toString(), new MapSqlParameterSource("projObjKey", Integer.valueOf(projObjKey)), new ToDoRowMapper());
    }

    /**
     * Lists the to-dos currently mapped to one owner in one company, optionally narrowed by extra
     * SQL, earliest deadline first.
     */
    @Override
    public List<ToDo> findToDosByOwnerKey(int companyKey, int todoOwnerKey, Literal extraWhere) {
        StringBuilder _sql = new StringBuilder();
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
        _sql.append("     now(), \n");
        _sql.append("     'N', \n");
        _sql.append("     '', \n");
        _sql.append("     tow.todo_owner, \n");
        _sql.append("     s.is_multi_decision_flag, \n");
        _sql.append("     i.originator_type, \n");
        // In the owner-based queries the last of the twenty columns carries the mapping's origin
        // owner key instead of the 0 used by the plain loads.
        _sql.append("     map.origin_todo_owner_key \n");
        _sql.append(" FROM to_do t \n");
        _sql.append(" LEFT OUTER JOIN project p ON (p.proj_obj_key = t.proj_obj_key) \n");
        // The owner and company tests sit in the RIGHT JOIN's ON clause, so mapping rows of other
        // owners survive the join with null to-do columns; the equalities on t in the WHERE clause
        // below then drop them, leaving only this owner's mapped to-dos that have a state instance
        // and owner text.
        _sql.append(" RIGHT JOIN todo_owner_mapping map ON map.todo_key = t.to_do_key ");
        _sql.append("     and map.todo_owner_key = :todoOwnerKey and map.company_key = :companyKey \n");
        _sql.append(" LEFT JOIN issue i ON (i.issue_obj_Key = t.obj_key) \n");
        _sql.append(" , state_instance s, todo_owner tow \n");
        _sql.append(" WHERE s.state_instance_key = t.state_instance_key \n");
        _sql.append(" AND tow.obj_key = t.obj_key AND tow.obj_type = t.obj_type \n");
        if (extraWhere != null) {
            _sql.append(" ");
            _sql.append(extraWhere.toString());
            _sql.append(" \n");
        }
        _sql.append(" ORDER BY deadline ASC");
        return getNamedParameterJdbcTemplate().query(_sql.toString(), new MapSqlParameterSource("companyKey", Integer.valueOf(companyKey))
                .addValue("todoOwnerKey", Integer.valueOf(todoOwnerKey)), new ToDoRowMapper());
    }

    /**
     * Returns the users of one company who hold a mapping on any to-do with the given object key
     * and type. Owners are picked with IN over a subquery, so a user owning several such to-dos
     * still appears once. The company test is on the user row, not on the mapping. Organization
     * and company are outer joins, so a user without a matching organization still comes back with
     * a null org name.
     */
    @Override
    public List<UserBrief> loadTodoOwnersByObjKey(int companyKey, int objKey, int objType) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" SELECT u.user_key, \n");
        _sql.append("     u.org_obj_key AS orgKey, \n");
        _sql.append("     u.org_type, \n");
        _sql.append("     o.org_name AS org, \n");
        _sql.append("     u.user_id AS userID, \n");
        _sql.append("     u.user_name, \n");
        _sql.append("     u.title, \n");
        _sql.append("     u.admin_by_key, \n");
        _sql.append("     u.admin_by_id AS adminByID, \n");
        _sql.append("     u.seq_no AS seqNO, \n");
        _sql.append("     u.user_status, \n");
        _sql.append("     u.user_type, \n");
        _sql.append("     u.user_license_type, \n");
        _sql.append("     u.user_roles, \n");
        _sql.append("     u.work_phone, \n");
        _sql.append("     u.work_phone_ext , \n");
        _sql.append("     u.home_phone, \n");
        _sql.append("     u.mobile_phone, \n");
        _sql.append("     u.fax, \n");
        _sql.append("     u.email, \n");
        _sql.append("     u.doc_server_id, \n");
        _sql.append("     u.mobile_email, \n");
        _sql.append("     u.created_at, \n");
        _sql.append("     u.last_login, \n");
        _sql.append("     u.is_from_ldap_flag, \n");
        _sql.append("     u.is_archived_flag, \n");
        _sql.append("     u.ldap_cn AS ldapCN, \n");
        _sql.append("     u.ldap_ou AS ldapOU, \n");
        _sql.append("     u.ldap_id AS ldapID, \n");
        _sql.append("     u.is_org_supervisor_flag, \n");
        _sql.append("     u.ext_directed_org_list, \n");
        _sql.append("     u.class_level, \n");
        _sql.append("     u.valid_duration, \n");
        _sql.append("     u.cost_std_time, \n");
        _sql.append("     u.cost_over_time, \n");
        _sql.append("     u.ex_department_name, \n");
        _sql.append("     u.captcha_enabled, \n");
        _sql.append("     u.count_login_error, \n");
        _sql.append("     u.last_login_error, \n");
        _sql.append("     c.company_name, \n");
        _sql.append("     c.language AS companyLang, \n");
        _sql.append("     c.company_key, \n");
        _sql.append("     u.user_module_setting, \n");
        _sql.append("     u.password_last_changed \n");
        _sql.append(" FROM tm_user u \n");
        _sql.append("     LEFT JOIN organization o ON (o.company_key = u.company_key AND \n");
        _sql.append("  o.org_obj_key = u.org_obj_key AND o.type = u.org_type) \n");
        _sql.append("     LEFT JOIN company c ON (c.company_key = u.company_key) \n");
        _sql.append(" WHERE u.company_key = :companyKey \n");
        _sql.append("     AND u.user_key IN (\n");
        _sql.append("     SELECT todo_owner_key FROM todo_owner_mapping m,to_do t \n");
        _sql.append("     WHERE t.obj_key = :objKey \n");
        _sql.append("     AND m.todo_key = t.to_do_key \n");
        _sql.append("     AND t.obj_type = :objType \n");
        _sql.append(" )");
        SqlParameterSource params = (new MapSqlParameterSource()).addValue("companyKey", Integer.valueOf(companyKey))
                .addValue("objKey", Integer.valueOf(objKey)).addValue("objType", Integer.valueOf(objType));
        return getNamedParameterJdbcTemplate().query(_sql.toString(), params, new UserBriefRowMapper());
    }

    /**
     * Returns one row per user and owned to-do for a set of object keys, each row carrying the
     * to-do's obj_key so callers can group owners by object. Mapping and to-do are inner joins, so
     * a user owning two to-dos of one object appears twice. The select list omits several user
     * columns read by loadTodoOwnersByObjKey, such as created_at and password_last_changed.
     */
    @Override
    public List<TodoOwner> loadTodoOwnersByObjKeys(int companyKey, Set<Integer> objKeys, int objType) {
        // An empty set returns an empty list without touching the database.
        if (objKeys.size() == 0)
            return new LinkedList<>();
        StringBuilder sql = new StringBuilder();
        sql.append(" SELECT u.user_key, \n");
        sql.append("     u.org_obj_key AS orgKey, \n");
        sql.append("     u.org_type, \n");
        sql.append("     o.org_name AS org, \n");
        sql.append("     u.user_id AS userID, \n");
        sql.append("     u.user_name, \n");
        sql.append("     u.title, \n");
        sql.append("     u.admin_by_key, \n");
        sql.append("     u.admin_by_id AS adminByID, \n");
        sql.append("     u.seq_no AS seqNO, \n");
        sql.append("     u.user_status, \n");
        sql.append("     u.user_type, \n");
        sql.append("     u.user_license_type, \n");
        sql.append("     u.user_roles, \n");
        sql.append("     u.work_phone, \n");
        sql.append("     u.work_phone_ext , \n");
        sql.append("     u.home_phone, \n");
        sql.append("     u.mobile_phone, \n");
        sql.append("     u.fax, \n");
        sql.append("     u.email, \n");
        sql.append("     u.doc_server_id, \n");
        sql.append("     u.mobile_email, \n");
        sql.append("     u.last_login, \n");
        sql.append("     u.is_from_ldap_flag, \n");
        sql.append("     u.is_archived_flag, \n");
        sql.append("     u.ldap_cn AS ldapCN, \n");
        sql.append("     u.ldap_ou AS ldapOU, \n");
        sql.append("     u.ldap_id AS ldapID, \n");
        sql.append("     u.is_org_supervisor_flag, \n");
        sql.append("     u.ext_directed_org_list, \n");
        sql.append("     u.class_level, \n");
        sql.append("     u.valid_duration, \n");
        sql.append("     u.cost_std_time, \n");
        sql.append("     u.cost_over_time, \n");
        sql.append("     u.ex_department_name, \n");
        sql.append("     c.company_name, \n");
        sql.append("     c.language AS companyLang, \n");
        sql.append("     t.obj_key");
        sql.append(" FROM tm_user u \n");
        sql.append(" LEFT JOIN organization o ON (o.company_key = u.company_key \n");
        sql.append("                              AND o.org_obj_key = u.org_obj_key \n");
        sql.append("                              AND o.type = u.org_type) \n");
        sql.append(" LEFT JOIN company c ON (c.company_key = u.company_key) \n");
        sql.append(" INNER JOIN todo_owner_mapping m ON u.user_key = m.todo_owner_key \n");
        sql.append(" INNER JOIN to_do t ON t.to_do_key = m.todo_key AND t.obj_type = :objType \n");
        sql.append(" WHERE u.company_key = :companyKey \n");
        // The set is copied to a list for dbUtil, whose generated clause on t.obj_key is appended
        // after the company condition; only companyKey and objType are bound as parameters here.
        List<Integer> list = new ArrayList<>(objKeys);
        sql.append(this.dbUtil.generateInClauseForIntegerList(list, "t.obj_key", "     "));
        SqlParameterSource params = (new MapSqlParameterSource()).addValue("companyKey", Integer.valueOf(companyKey))
                .addValue("objType", Integer.valueOf(objType));
        return getNamedParameterJdbcTemplate().query(sql.toString(), params, BeanPropertyRowMapper.newInstance(
                    TodoOwner.class));
    }

    @Override
    public List<ToDo> loadUserToDoList(int companyKey, int toDoOwnerKey) {
        StringBuilder _sql = new StringBuilder();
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
        _sql.append("     now(), \n");
        _sql.append("     'N', \n");
        _sql.append("     '', \n");
        _sql.append("     tow.todo_owner, \n");
        _sql.append("     s.is_multi_decision_flag, \n");
        _sql.append("     i.originator_type, \n");
        _sql.append("     map.origin_todo_owner_key \n");
        _sql.append(" FROM to_do t \n");
        _sql.append(" LEFT OUTER JOIN project p ON (p.proj_obj_key = t.proj_obj_key) \n");
        _sql.append(" LEFT JOIN issue i ON (i.issue_obj_Key = t.obj_key) \n");
        _sql.append("     , todo_owner_mapping map, state_instance s, todo_owner tow  \n");
        _sql.append("     WHERE map.company_key = :companyKey \n");
        _sql.append(" AND map.todo_owner_key = :toDoOwnerKey \n");
        _sql.append(" AND map.todo_key = t.to_do_key \n");
        _sql.append(" AND t.state_instance_key = s.state_instance_key \n");
        _sql.append(" AND tow.obj_key = t.obj_key \n");
        _sql.append(" AND tow.obj_type = t.obj_type \n");
        _sql.append(" ORDER BY deadline ASC, created_at");
        return getNamedParameterJdbcTemplate().query(_sql.toString(), new MapSqlParameterSource("companyKey", Integer.valueOf(companyKey))
                .addValue("toDoOwnerKey", Integer.valueOf(toDoOwnerKey)), new ToDoRowMapper());
    }

    @Override
    public List<ToDo> loadUserPersonalToDoList(int companyKey, int toDoOwnerKey) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" SELECT t.proj_obj_key, \n");
        _sql.append("     0, \n");
        _sql.append("     t.to_do_key, \n");
        _sql.append("     t.to_do_type, \n");
        _sql.append("     t.obj_Key, \n");
        _sql.append("     t.obj_type, \n");
        _sql.append("     t.process_instance_key, \n");
        _sql.append("     t.state_instance_key, \n");
        _sql.append("     '', \n");
        _sql.append("     t.summary, \n");
        _sql.append("     t.to_do_desc, \n");
        _sql.append("     t.deadline, \n");
        _sql.append("     t.created_at, \n");
        _sql.append("     now(), \n");
        _sql.append("     'N', \n");
        _sql.append("     '', \n");
        _sql.append("     '', \n");
        _sql.append("     'N', \n");
        _sql.append("     0, \n");
        _sql.append("     map.origin_todo_owner_key \n");
        _sql.append(" FROM to_do t, todo_owner_mapping map  \n");
        _sql.append(" WHERE map.company_key = :companyKey \n");
        _sql.append(" AND t.to_do_type = 4 \n");
        _sql.append(" AND map.todo_owner_key = :toDoOwnerKey \n");
        _sql.append(" AND map.todo_key = t.to_do_key \n");
        _sql.append(" ORDER BY deadline ASC");
        return getNamedParameterJdbcTemplate().query(_sql.toString(), new MapSqlParameterSource("companyKey", Integer.valueOf(companyKey))
                .addValue("toDoOwnerKey", Integer.valueOf(toDoOwnerKey)), new ToDoRowMapper());
    }

    @Override
    public void deleteToDo(int projObjKey, int toDoKey) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" DELETE FROM to_do WHERE proj_obj_key = :projObjKey \n");
        _sql.append("  AND to_do_key = :toDoKey");
        getNamedParameterJdbcTemplate().update(_sql.toString(), new MapSqlParameterSource("projObjKey", Integer.valueOf(projObjKey))
                .addValue("toDoKey", Integer.valueOf(toDoKey)));
    }

    /**
     * Removes every to-do of the given type for one object in one project, so several rows may go
     * at once; when none match, nothing happens and no error is raised.
     */
    @Override
    public void deleteToDo(int projObjKey, int toDoType, int objKey) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" DELETE FROM to_do WHERE proj_obj_key = :projObjKey \n");
        _sql.append("     AND to_do_type  = :toDoType \n");
        _sql.append("     AND obj_key = :objKey");
        getNamedParameterJdbcTemplate().update(_sql.toString(), new MapSqlParameterSource("projObjKey", Integer.valueOf(projObjKey))
                .addValue("toDoType", Integer.valueOf(toDoType)).addValue("objKey", Integer.valueOf(objKey)));
    }

    /**
     * Deletes every to-do with the object key across all projects and types and returns how many
     * rows went. Run deleteToDoOwnerMappingByObjKey before this, since that method finds its rows
     * through these to-do rows.
     */
    @Override
    public int deleteToDoByObjKey(int objKey) {
        String sql = "DELETE FROM to_do WHERE obj_key = :objKey";
        SqlParameterSource params = new MapSqlParameterSource("objKey", Integer.valueOf(objKey));
        return getNamedParameterJdbcTemplate().update("DELETE FROM to_do WHERE obj_key = :objKey", params);
    }

    /**
     * Deletes the owner text rows of the object key for every object type and company and returns
     * how many rows went.
     */
    @Override
    public int deleteToDoOwnerByObjKey(int objKey) {
        String sql = "DELETE FROM todo_owner WHERE obj_key = :objKey";
        SqlParameterSource params = new MapSqlParameterSource("objKey", Integer.valueOf(objKey));
        return getNamedParameterJdbcTemplate().update("DELETE FROM todo_owner WHERE obj_key = :objKey", params);
    }

    /**
     * Deletes the mappings of every to-do whose obj_key matches and returns the count. The to-do
     * keys come from a subquery on to_do, so this must run while those rows still exist: after
     * deleteToDoByObjKey the subquery finds nothing and the mappings stay behind.
     */
    @Override
    public int deleteToDoOwnerMappingByObjKey(int objKey) {
        StringBuilder sql = new StringBuilder();
        sql.append("DELETE FROM todo_owner_mapping WHERE todo_key IN");
        sql.append("  (SELECT t.to_do_key FROM to_do t WHERE obj_key = :objKey)");
        SqlParameterSource params = new MapSqlParameterSource("objKey", Integer.valueOf(objKey));
        return getNamedParameterJdbcTemplate().update(sql.toString(), params);
    }

    /**
     * Inserts one to-do with a to_do_key chosen by the caller; no key is generated here.
     * created_at is not in the column list, and updateToDoCreatedAt is the method that writes it.
     * A null summary, desc or deadline is bound as SQL NULL.
     */
    @Override
    public void createToDo(int projObjKey, int toDoKey, int toDoType, int objKey, int objType, int processInstanceKey, int stateInstanceKey, String summary, String desc, Timestamp deadline) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" INSERT INTO to_do(proj_obj_key,\n");
        _sql.append("    to_do_key, \n");
        _sql.append("    to_do_type, \n");
        _sql.append("    obj_key, \n");
        _sql.append("    obj_type, \n");
        _sql.append("    process_instance_key, \n");
        _sql.append("    state_instance_key, \n");
        _sql.append("    summary, \n");
        _sql.append("    to_do_desc, \n");
        _sql.append("    deadline)  \n");
        _sql.append(" VALUES (:projObjKey,\n");
        _sql.append("    :toDoKey, \n");
        _sql.append("    :toDoType, \n");
        _sql.append("    :objKey, \n");
        _sql.append("    :objType, \n");
        _sql.append("    :processInstanceKey, \n");
        _sql.append("    :stateInstanceKey, \n");
        _sql.append("    :summary, \n");
        _sql.append("    :desc, \n");
        _sql.append("    :deadline)");
        // The desc parameter fills the to_do_desc column; each name added here must match a
        // placeholder in the statement above.
        SqlParameterSource params = (new MapSqlParameterSource("projObjKey", Integer.valueOf(projObjKey)))
                .addValue("toDoKey", Integer.valueOf(toDoKey)).addValue("toDoType", Integer.valueOf(toDoType))
                .addValue("objKey", Integer.valueOf(objKey)).addValue("objType", Integer.valueOf(objType))
                .addValue("processInstanceKey", Integer.valueOf(processInstanceKey))
                .addValue("stateInstanceKey", Integer.valueOf(stateInstanceKey))
                .addValue("summary", summary).addValue("desc", desc)
                .addValue("deadline", deadline);
        getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    /**
     * Overwrites summary, description and deadline of one to-do found by key alone. A null
     * argument clears that column rather than keeping the old value, and an unknown key updates
     * nothing without error.
     */
    @Override
    public void updateToDo(int toDoKey, String summary, String desc, Timestamp deadline) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" UPDATE to_do set \n");
        _sql.append("     summary = :summary , \n");
        _sql.append("     to_do_desc = :desc , \n");
        _sql.append("     deadline = :deadline \n");
        _sql.append(" WHERE to_do_key = :toDoKey");
        SqlParameterSource params = (new MapSqlParameterSource("toDoKey", Integer.valueOf(toDoKey)))
                .addValue("summary", summary).addValue("desc", desc).addValue("deadline", deadline);
        getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    /** Summary, description and deadline of the to-do; a deadline day ends in the company's time zone. */
    @Override
    public void updateToDo(Company company, ToDo toDo) {
        CtuDate day = toDo.getDeadlineDate();
        updateToDo(toDo.getToDoKey(), toDo.getSummary(), toDo.getDesc(),
                day == null ? toDo.getDeadline() : day.toTimestampAsEndOfTheDay(company.getTimeZone()));
    }

    /**
     * Sets created_at of one to-do by key; it is the only method in this class that writes that
     * column.
     */
    @Override
    public void updateToDoCreatedAt(int toDoKey, Timestamp createdAt) {
        getNamedParameterJdbcTemplate().update("UPDATE to_do SET created_at = :createdAt WHERE to_do_key = :toDoKey",
                new MapSqlParameterSource("toDoKey", toDoKey).addValue("createdAt", createdAt));
    }

    /**
     * Writes the summary onto every to-do of the object in that project, whatever its type or
     * state; updateToDoSummary changes a single to-do instead.
     */
    @Override
    public void updateSummary(int projObjKey, int objKey, String summary) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" UPDATE to_do set \n");
        _sql.append("     summary = :summary \n");
        _sql.append(" WHERE proj_obj_key = :projObjKey AND obj_key = :objKey");
        SqlParameterSource params = (new MapSqlParameterSource("projObjKey", Integer.valueOf(projObjKey)))
                .addValue("objKey", Integer.valueOf(objKey)).addValue("summary", summary);
        getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    /**
     * Changes the summary of the one to-do with this key; other to-dos of the same object keep
     * theirs.
     */
    @Override
    public void updateToDoSummary(int toDoKey, String summary) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" UPDATE to_do set \n");
        _sql.append("     summary = :summary \n");
        _sql.append(" WHERE to_do_key = :toDoKey");
        SqlParameterSource params = (new MapSqlParameterSource("toDoKey", Integer.valueOf(toDoKey)))
                .addValue("summary", summary);
        getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    /**
     * Moves a mapping from oldOwnerKey to newOwnerKey while keeping its origin owner. Company,
     * to-do, old owner and origin must all match or nothing changes. Example: the row (to-do 7,
     * owner 3, origin 3) handed to user 9 becomes (7, 9, 3); handing it on to user 12 later needs
     * oldOwnerKey 9 and originTodoOwnerKey 3, and passing origin 9 would update nothing.
     */
    @Override
    public void updateToDoOwnerMapping(int companyKey, int toDoKey, int oldOwnerKey, int newOwnerKey, int originTodoOwnerKey) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" UPDATE todo_owner_mapping set \n");
        _sql.append("   todo_owner_key = :newOwnerKey \n");
        _sql.append(" WHERE company_key = :companyKey AND \n");
        _sql.append("   todo_key = :toDoKey AND \n");
        _sql.append("   todo_owner_key = :oldOwnerKey AND \n");
        _sql.append("   origin_todo_owner_key = :originTodoOwnerKey");
        SqlParameterSource params = (new MapSqlParameterSource("companyKey", Integer.valueOf(companyKey)))
                .addValue("toDoKey", Integer.valueOf(toDoKey)).addValue("oldOwnerKey", Integer.valueOf(oldOwnerKey))
                .addValue("newOwnerKey", Integer.valueOf(newOwnerKey))
                .addValue("originTodoOwnerKey", Integer.valueOf(originTodoOwnerKey));
        getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    /**
     * Replaces the owner text stored for one object key and type in a company. No row is inserted
     * when none exists, so the call then changes nothing.
     */
    @Override
    public void updateToDoOwner(int companyKey, int objType, int objKey, String toDoOwner) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" UPDATE todo_owner set \n");
        _sql.append(" todo_owner = :toDoOwner \n");
        _sql.append(" WHERE company_key = :companyKey AND \n");
        _sql.append(" obj_type = :objType AND \n");
        _sql.append(" obj_key = :objKey");
        SqlParameterSource params = (new MapSqlParameterSource("companyKey", Integer.valueOf(companyKey)))
                .addValue("objType", Integer.valueOf(objType)).addValue("objKey", Integer.valueOf(objKey))
                .addValue("toDoOwner", toDoOwner);
        getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    /**
     * Returns the keys of a company's users who hold a mapping on any to-do with the object key,
     * of any object type. The WHERE test on t.obj_key discards rows where the outer joins found no
     * to-do, so they act as inner joins; without DISTINCT a user owning several to-dos of the
     * object is listed once per to-do.
     */
    @Override
    public List<Integer> loadToDoOwnerKeys(int companyKey, int objKey) {
        StringBuilder _sql = new StringBuilder();
        _sql.append("   SELECT u.user_key \n");
        _sql.append("   FROM tm_user u \n");
        _sql.append("\tLEFT JOIN organization o ON (o.company_key = u.company_key and o.org_obj_key = u.org_obj_key and o.type = u.org_type) \n");
        _sql.append("\tLEFT JOIN company c on (c.company_key = u.company_key) \n");
        _sql.append("\tLEFT JOIN todo_owner_mapping m on (u.user_key = m.todo_owner_key) \n");
        _sql.append("\tLEFT JOIN to_do t on (m.todo_key = t.to_do_key)\t\n");
        _sql.append("\tWHERE u.company_key = :companyKey AND \n");
        _sql.append("         t.obj_key = :objKey \n");
        return getNamedParameterJdbcTemplate().queryForList(_sql.toString(), (new MapSqlParameterSource("companyKey", Integer.valueOf(companyKey)))
                .addValue("objKey", Integer.valueOf(objKey)), Integer.class);
    }

    @Override
    public List<Integer> loadToDoOwnerKeysOfStateInstance(int companyKey, int objKey, int objType, int stateInstanceKey) {
        StringBuilder sql = new StringBuilder();
        sql.append(" SELECT DISTINCT m.todo_owner_key \n");
        sql.append(" FROM todo_owner_mapping m \n");
        sql.append("   INNER JOIN to_do t ON t.to_do_key = m.todo_key \n");
        sql.append(" WHERE m.company_key = :companyKey \n");
        sql.append("   AND t.obj_key = :objKey \n");
        sql.append("   AND t.obj_type = :objType \n");
        sql.append("   AND t.state_instance_key = :stateInstanceKey \n");
        SqlParameterSource params = (new MapSqlParameterSource("companyKey", Integer.valueOf(companyKey)))
                .addValue("objKey", Integer.valueOf(objKey)).addValue("objType", Integer.valueOf(objType))
                .addValue("stateInstanceKey", Integer.valueOf(stateInstanceKey));
        return getNamedParameterJdbcTemplate().queryForList(sql.toString(), params, Integer.class);
    }

    /**
     * Returns user ids rather than keys for a company's owners of the object's to-dos. The object
     * type test sits in the to_do join and the obj_key test in WHERE, so only to-dos of that type
     * count and users with no matching to-do drop out; a user is listed once per matching to-do.
     */
    @Override
    public List<String> loadToDoOwnerIds(int companyKey, int objKey, int objType) {
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT u.user_id \n");
        sql.append("   FROM tm_user u \n");
        sql.append("\tLEFT JOIN organization o ON (o.company_key = u.company_key and o.org_obj_key = u.org_obj_key and o.type = u.org_type) \n");
        sql.append("\tLEFT JOIN company c on (c.company_key = u.company_key) \n");
        sql.append("\tLEFT JOIN todo_owner_mapping m on (u.user_key = m.todo_owner_key) \n");
        sql.append("\tLEFT JOIN to_do t on (m.todo_key = t.to_do_key AND t.obj_type = :objType)\t\n");
        sql.append("\tWHERE u.company_key = :companyKey AND \n");
        sql.append("         t.obj_key = :objKey \n");
        SqlParameterSource params = (new MapSqlParameterSource("companyKey", Integer.valueOf(companyKey)))
                .addValue("objKey", Integer.valueOf(objKey)).addValue("objType", Integer.valueOf(objType));
        return getNamedParameterJdbcTemplate().queryForList(sql.toString(), params, String.class);
    }

    /**
     * Lists one owner's worksheet to-dos with issue, issue type, process and state details,
     * earliest deadline first. Every join is inner, so a to-do is left out when its project key is
     * not a worksheet_app or when its process instance, process, state instance, issue, issue type
     * or owner text row is missing. The summary comes from the issue, and the aliases rename
     * columns for WorksheetIssueToDoRowMapper.
     */
    @Override
    public List<WorksheetIssueToDo> loadUserWorksheetToDoList(int companyKey, int toDoOwnerKey) {
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT t.proj_obj_key as worksheet_obj_key, \n");
        sql.append("    w.wsa_name, \n");
        sql.append("    t.to_do_key, \n");
        sql.append("    t.obj_key as issue_obj_key, \n");
        sql.append("    i.issue_type,\n");
        sql.append("    it.issue_type_name,\n");
        sql.append("    p.process_key, \n");
        sql.append("    t.process_instance_key, \n");
        sql.append("    t.state_instance_key, \n");
        sql.append("    p.process_name, \n");
        sql.append("    s.display as state_name, \n");
        sql.append("    i.summary, \n");
        sql.append("    i.solution, \n");
        sql.append("    t.to_do_desc, \n");
        sql.append("    t.deadline, \n");
        sql.append("    t.created_at, \n");
        sql.append("    tow.todo_owner, \n");
        sql.append("    s.is_multi_decision_flag \n");
        sql.append("FROM to_do t \n");
        sql.append("INNER JOIN worksheet_app w ON (w.wsa_obj_key = t.proj_obj_key) \n");
        // The owner and company filters live in this join's ON clause; with an inner join that has
        // the same effect as a WHERE condition, which this query does not have.
        sql.append("INNER JOIN todo_owner_mapping tom ON (tom.todo_owner_key = :toDoOwnerKey AND tom.company_key = :companyKey AND tom.todo_key = t.to_do_key) \n");
        sql.append("INNER JOIN todo_owner tow ON (tow.obj_key = t.obj_key AND tow.obj_type = t.obj_type) \n");
        sql.append("INNER JOIN process_instance pi ON (pi.process_instance_key = t.process_instance_key) \n");
        sql.append("INNER JOIN process p ON (p.process_key = pi.process_key) \n");
        sql.append("INNER JOIN state_instance s ON (s.state_instance_key = t.state_instance_key) \n");
        sql.append("INNER JOIN issue i ON (i.issue_obj_key = t.obj_key) \n");
        sql.append("INNER JOIN issue_type it ON (i.issue_type = it.issue_type_key) \n");
        sql.append("ORDER BY deadline ASC");
        SqlParameterSource params = (new MapSqlParameterSource()).addValue("companyKey", Integer.valueOf(companyKey))
                .addValue("toDoOwnerKey", Integer.valueOf(toDoOwnerKey));
        return getNamedParameterJdbcTemplate().query(sql.toString(), params, new WorksheetIssueToDoRowMapper());
    }

    // Builds the query for the obj keys of the owner's worksheet to-dos of the given to-do type.
    protected String generateLoadUserWorkSheetTodoSQL(int toDoType) {
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT t.obj_key \n");
        sql.append("FROM to_do t \n");
        sql.append("INNER JOIN worksheet_app w ON (w.wsa_obj_key = t.proj_obj_key) \n");
        sql.append("INNER JOIN todo_owner_mapping tom ON (tom.todo_owner_key = :toDoOwnerKey AND tom.company_key = :companyKey AND tom.todo_key = t.to_do_key) \n");
        sql.append("INNER JOIN todo_owner tow ON (tow.obj_key = t.obj_key AND tow.obj_type = t.obj_type) \n");
        sql.append("WHERE t.to_do_type = ").append(toDoType).append("\n");
        sql.append("ORDER BY deadline ASC");
        return sql.toString();
    }

    /**
     * Object keys of the owner's worksheet to-dos of type 18, in deadline order, binding the two
     * parameters the generated query leaves open.
     */
    @Override
    public List<Integer> loadUserWorksheetToDoIssueObjKeys(int companyKey, int toDoOwnerKey) {
        String sql = generateLoadUserWorkSheetTodoSQL(18);
        SqlParameterSource params = (new MapSqlParameterSource()).addValue("companyKey", Integer.valueOf(companyKey))
                .addValue("toDoOwnerKey", Integer.valueOf(toDoOwnerKey));
        return getNamedParameterJdbcTemplate().queryForList(sql, params, Integer.class);
    }

    /**
     * Same as loadUserWorksheetToDoIssueObjKeys but for to-do type 26.
     */
    @Override
    public List<Integer> loadUserWorksheetToDoCounterSignKeys(int companyKey, int toDoOwnerKey) {
        String sql = generateLoadUserWorkSheetTodoSQL(26);
        SqlParameterSource params = (new MapSqlParameterSource()).addValue("companyKey", Integer.valueOf(companyKey))
                .addValue("toDoOwnerKey", Integer.valueOf(toDoOwnerKey));
        return getNamedParameterJdbcTemplate().queryForList(sql, params, Integer.class);
    }

    /**
     * Moves every to-do of the given object keys into the worksheet by overwriting proj_obj_key,
     * whatever project or type it had before, and returns the number of rows changed.
     */
    @Override
    public int updateNonProjectIssueTodoWorksheetObjKey(Set<Integer> issueObjKeys, int workSheetObjKey) {
        // An empty set returns 0 at once; it would otherwise produce IN (), which SQL rejects.
        if (issueObjKeys.size() == 0)
            return 0;
        StringBuilder sql = new StringBuilder();
        sql.append("UPDATE to_do SET proj_obj_key = :workSheetObjKey \n");
        // The keys are written into the text joined by commas: the set {5, 8} gives "obj_key IN
        // (5,8)". Their order follows the set's iteration and does not affect the result; only the
        // worksheet key is a bound parameter.
        sql.append("    WHERE obj_key IN (")
                .append(issueObjKeys.stream().map(Object::toString).collect(Collectors.joining(",")))
                .append(")");
        SqlParameterSource params = new MapSqlParameterSource("workSheetObjKey", Integer.valueOf(workSheetObjKey));
        return getNamedParameterJdbcTemplate().update(sql.toString(), params);
    }

    /**
     * Finds the single to-do of an object at a given process instance and state instance within a
     * project, with the same columns and joins as loadToDo. queryForObject throws
     * EmptyResultDataAccessException when nothing matches and
     * IncorrectResultSizeDataAccessException when more than one row does.
     */
    @Override
    public ToDo getToDoByProjObj(int projObjKey, int targetObjKey, int processInstanceKey, int stateInstanceKey, String extraWhere) {
        StringBuilder _sql = new StringBuilder();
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
        _sql.append("     now(), \n");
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
        // extraWhere must not be null, since its length is read. A zero-length string adds
        // nothing; otherwise its text is appended verbatim after the fixed conditions and must
        // begin with its own connector such as AND, using the aliases t, p, s, tow and i.
        if (extraWhere.length() > 0)
            _sql.append(" " + extraWhere + " ");
        return (ToDo) getNamedParameterJdbcTemplate().queryForObject(_sql.toString(),
                (new MapSqlParameterSource("projObjKey", Integer.valueOf(projObjKey)))
                .addValue("targetObjKey", Integer.valueOf(targetObjKey))
                .addValue("processInstanceKey", Integer.valueOf(processInstanceKey))
                .addValue("stateInstanceKey", Integer.valueOf(stateInstanceKey)), new ToDoRowMapper());
    }

    @Override
    public Map<String, Object> getToDoOwnerByObj(int companyKey, int objKey, int objType) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" SELECT company_key, \n");
        _sql.append("     obj_key, \n");
        _sql.append("     obj_type, \n");
        _sql.append("     todo_owner \n");
        _sql.append(" FROM todo_owner \n");
        _sql.append(" WHERE company_key = :companyKey \n");
        _sql.append("     AND obj_key = :objKey \n");
        _sql.append("     AND obj_type = :objType \n");
        MapSqlParameterSource params = (new MapSqlParameterSource()).addValue("companyKey", Integer.valueOf(companyKey))
                .addValue("objKey", Integer.valueOf(objKey)).addValue("objType", Integer.valueOf(objType));
        try {
            return getNamedParameterJdbcTemplate().queryForMap(_sql.toString(), params);
        } catch (EmptyResultDataAccessException e) {
            return null;
        }
    }

    /**
     * Counts the owner's mapped to-dos on the object within the company and reports whether that
     * count exceeds limit. The comparison is strict: with limit 3, a count of 3 returns false and
     * a count of 4 returns true. The WHERE tests on map columns drop to-dos without a mapping, so
     * the LEFT JOIN acts as an inner join.
     */
    @Override
    public boolean checkUserToDoOverLimit(int companyKey, int toDoOwnerKey, int objKey, int limit) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" SELECT count(*) \n");
        _sql.append(" FROM to_do t \n");
        _sql.append(" LEFT JOIN todo_owner_mapping map ON map.todo_key = t.to_do_key\n");
        _sql.append(" WHERE map.company_key = :companyKey \n");
        _sql.append(" AND map.todo_owner_key = :toDoOwnerKey \n");
        _sql.append(" AND t.obj_key = :objKey \n");
        MapSqlParameterSource params = (new MapSqlParameterSource()).addValue("companyKey", Integer.valueOf(companyKey))
                .addValue("toDoOwnerKey", Integer.valueOf(toDoOwnerKey))
                .addValue("objKey", Integer.valueOf(objKey));
        // count(*) always yields one row, so queryForObject returns a number here; requireNonNull
        // throws NullPointerException at once if the template is absent.
        return ((Integer) ((NamedParameterJdbcTemplate) Objects.<NamedParameterJdbcTemplate>requireNonNull(getNamedParameterJdbcTemplate())).queryForObject(_sql.toString(), params, Integer.class)).intValue() > limit;
    }

    @Override
    public List<UserBrief> loadOriginTodoOwnersByConditions(int companyKey, int objKey, int todoOwnerKey) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" SELECT u.user_key, \n");
        _sql.append("     u.org_obj_key AS orgKey, \n");
        _sql.append("     u.org_type, \n");
        _sql.append("     o.org_name AS org, \n");
        _sql.append("     u.user_id AS userID, \n");
        _sql.append("     u.user_name, \n");
        _sql.append("     u.title, \n");
        _sql.append("     u.admin_by_key, \n");
        _sql.append("     u.admin_by_id AS adminByID, \n");
        _sql.append("     u.seq_no AS seqNO, \n");
        _sql.append("     u.user_status, \n");
        _sql.append("     u.user_type, \n");
        _sql.append("     u.user_license_type, \n");
        _sql.append("     u.user_roles, \n");
        _sql.append("     u.work_phone, \n");
        _sql.append("     u.work_phone_ext , \n");
        _sql.append("     u.home_phone, \n");
        _sql.append("     u.mobile_phone, \n");
        _sql.append("     u.fax, \n");
        _sql.append("     u.email, \n");
        _sql.append("     u.doc_server_id, \n");
        _sql.append("     u.mobile_email, \n");
        _sql.append("     u.created_at, \n");
        _sql.append("     u.last_login, \n");
        _sql.append("     u.is_from_ldap_flag, \n");
        _sql.append("     u.is_archived_flag, \n");
        _sql.append("     u.ldap_cn AS ldapCN, \n");
        _sql.append("     u.ldap_ou AS ldapOU, \n");
        _sql.append("     u.ldap_id AS ldapID, \n");
        _sql.append("     u.is_org_supervisor_flag, \n");
        _sql.append("     u.ext_directed_org_list, \n");
        _sql.append("     u.class_level, \n");
        _sql.append("     u.valid_duration, \n");
        _sql.append("     u.cost_std_time, \n");
        _sql.append("     u.cost_over_time, \n");
        _sql.append("     u.ex_department_name, \n");
        _sql.append("     u.captcha_enabled, \n");
        _sql.append("     u.count_login_error, \n");
        _sql.append("     u.last_login_error, \n");
        _sql.append("     c.company_name, \n");
        _sql.append("     c.language AS companyLang, \n");
        _sql.append("     c.company_key, \n");
        _sql.append("     u.user_module_setting, \n");
        _sql.append("     u.password_last_changed \n");
        _sql.append(" FROM tm_user u \n");
        _sql.append(" LEFT JOIN organization o ON (o.company_key = u.company_key \n");
        _sql.append("     AND o.org_obj_key = u.org_obj_key AND o.type = u.org_type) \n");
        _sql.append(" LEFT JOIN company c ON (c.company_key = u.company_key) \n");
        // Each user row is paired with every to-do of objKey through this join, and the correlated
        // subquery keeps a pair when that to-do's mapping names the user as origin; a user who is
        // origin on two such to-dos therefore appears twice, and with no to-do for the object td
        // is null and nothing comes back.
        _sql.append(" LEFT JOIN to_do td ON td.obj_key = :objKey \n");
        _sql.append(" WHERE u.user_key IN  \n");
        _sql.append(" (SELECT map.origin_todo_owner_key FROM todo_owner_mapping map \n");
        _sql.append("     WHERE map.company_key = :companyKey \n");
        _sql.append("     AND map.todo_key = td.to_do_key \n");
        // -1 means no restriction on the current owner
        if (todoOwnerKey != -1)
            _sql.append(" AND map.todo_owner_key = :todoOwnerKey \n");
        _sql.append(" ) \n");
        SqlParameterSource params = (new MapSqlParameterSource()).addValue("companyKey", Integer.valueOf(companyKey))
                .addValue("objKey", Integer.valueOf(objKey)).addValue("todoOwnerKey", Integer.valueOf(todoOwnerKey));
        return getNamedParameterJdbcTemplate().query(_sql.toString(), params, new UserBriefRowMapper());
    }

    /**
     * Returns the current owner key of the mapping with this origin owner and to-do key. After the
     * example in updateToDoOwnerMapping, where row (7, 9, 3) was written, origin 3 and to-do 7
     * return 9.
     */
    @Override
    public int getTodoOwnerKeyByOriginOwnerKey(int companyKey, int originTodoOwnerKey, int todoKey) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" SELECT todo_owner_key \n");
        _sql.append(" FROM todo_owner_mapping t \n");
        _sql.append(" WHERE t.company_key = :companyKey \n");
        _sql.append(" AND t.origin_todo_owner_key = :originTodoOwnerKey \n");
        _sql.append(" AND t.todo_key = :todoKey \n");
        MapSqlParameterSource params = (new MapSqlParameterSource()).addValue("companyKey", Integer.valueOf(companyKey))
                .addValue("originTodoOwnerKey", Integer.valueOf(originTodoOwnerKey))
                .addValue("todoKey", Integer.valueOf(todoKey));
        // queryForObject throws EmptyResultDataAccessException when no mapping matches and
        // IncorrectResultSizeDataAccessException when several do, so callers that allow a missing
        // mapping must handle the exception.
        return ((Integer) ((NamedParameterJdbcTemplate) Objects.<NamedParameterJdbcTemplate>requireNonNull(getNamedParameterJdbcTemplate())).queryForObject(_sql.toString(), params, Integer.class)).intValue();
    }
}
