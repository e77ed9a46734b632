package com.fenmetia.tm.data.dao;

import com.fenmetia.framework.common.DaoBase;
import com.fenmetia.framework.common.Literal;
import com.fenmetia.tm.aspect.TaskBaseView;
import com.fenmetia.tm.data.ScheduleDraft;
import com.fenmetia.tm.data.TaskBase;
import com.fenmetia.tm.data.dao.mapper.BeanPropertyRowMapper;
import java.util.List;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;
import org.springframework.stereotype.Repository;

/**
 * A {@link TaskDaoIF} implementation, using Spring's named-parameter JDBC template for JDBC access.<br>
 * @see TaskDaoIF
 *
 */
@Repository
public class TaskDao extends DaoBase implements TaskDaoIF {

    @Override
    public List<Integer> getTaskObjKeys(final int parentObjKey, final int udaSet) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" SELECT task_obj_key \n");
        _sql.append("    FROM task \n");
        _sql.append(" WHERE parent_obj_key = :parentObjKey \n");
        _sql.append("    and uda_set = :udaSet \n");
        // task_obj_key breaks ties between equal seq_no values, so the order is the same on every
        // call.
        _sql.append(" ORDER BY seq_no ASC, task_obj_key ASC");
        // The result is an empty list when the parent has no tasks in that uda set.
        return getNamedParameterJdbcTemplate().queryForList(_sql.toString(),
                new MapSqlParameterSource("parentObjKey", parentObjKey).addValue("udaSet", udaSet),
                Integer.class);
    }

    @Override
    public void moveTask(final int taskObjKey, final int parentObjKey, final int seqNo) {
        // Only the moved row changes. Siblings under the old and new parent keep their seq_no, so
        // any renumbering to keep a dense sequence has to happen elsewhere.
        StringBuilder _sql = new StringBuilder();
        _sql.append(" UPDATE task \n");
        _sql.append(" SET parent_obj_key = :parentObjKey, \n");
        _sql.append("    seq_no = :seqNo \n");
        _sql.append(" WHERE task_obj_key = :taskObjKey");
        SqlParameterSource params = new MapSqlParameterSource("taskObjKey",
                Integer.valueOf(taskObjKey)).addValue("parentObjKey",
                        Integer.valueOf(parentObjKey)).addValue("seqNo", Integer.valueOf(seqNo));
        // The affected-row count is ignored, so an unknown taskObjKey is a silent no-op. The same
        // holds for every update in this class.
        getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }
    
    @Override
    public void archiveTask(final int taskObjKey) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" UPDATE task \n");
        // Archiving only flips the flag; the row stays in the table, and unarchiveTask sets it
        // back to 'N'.
        _sql.append(" SET is_archived_flag = 'Y' \n");
        _sql.append(" WHERE task_obj_key = :taskObjKey");
        SqlParameterSource params = new MapSqlParameterSource("taskObjKey",
                Integer.valueOf(taskObjKey));
        getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }
    
    @Override
    public void unarchiveTask(final int taskObjKey) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" UPDATE task \n");
        _sql.append(" SET is_archived_flag = 'N' \n");
        _sql.append(" WHERE task_obj_key = :taskObjKey");
        SqlParameterSource params = new MapSqlParameterSource("taskObjKey",
                Integer.valueOf(taskObjKey));
        getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    @Override
    public void adoptProcess(final int projObjKey, final int taskObjKey, final int processInstanceKey, final int stateInstanceKey) {
        // This sets only the instance keys, leaving process_key and state_key as they were.
        // Matching on proj_obj_key as well means a task key paired with the wrong project updates
        // nothing.
        StringBuilder _sql = new StringBuilder();
        _sql.append(" UPDATE task SET \n");
        _sql.append("    process_instance_key = :processInstanceKey, \n");
        _sql.append("    state_instance_key = :stateInstanceKey \n");
        _sql.append(" WHERE proj_obj_key = :projObjKey \n");
        _sql.append("    AND task_obj_key = :taskObjKey");
        SqlParameterSource params = new MapSqlParameterSource("projObjKey",
                Integer.valueOf(projObjKey)).addValue("taskObjKey", 
                        Integer.valueOf(taskObjKey)).addValue("processInstanceKey",
                                Integer.valueOf(processInstanceKey)).addValue("stateInstanceKey", 
                                        Integer.valueOf(stateInstanceKey));
        getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    @Override
    public void adoptProcess(final int projObjKey, final int taskObjKey, final int processKey, final int stateKey,
            final int processInstanceKey, final int stateInstanceKey) {
        // This overload also rewrites process_key and state_key along with the instance keys,
        // under the same project-and-task match.
        StringBuilder _sql = new StringBuilder();
        _sql.append(" UPDATE task SET \n");
        _sql.append("    process_key = :processKey, \n");
        _sql.append("    state_key = :stateKey, \n");
        _sql.append("    process_instance_key = :processInstanceKey, \n");
        _sql.append("    state_instance_key = :stateInstanceKey \n");
        _sql.append(" WHERE proj_obj_key = :projObjKey \n");
        _sql.append("    AND task_obj_key = :taskObjKey");
        SqlParameterSource params = new MapSqlParameterSource("projObjKey",
                Integer.valueOf(projObjKey)).addValue("taskObjKey",
                        Integer.valueOf(taskObjKey)).addValue("processKey", Integer.valueOf(processKey)).addValue("stateKey",
                                Integer.valueOf(stateKey)).addValue("processInstanceKey", Integer.valueOf(processInstanceKey))
                    .addValue("stateInstanceKey", Integer.valueOf(stateInstanceKey));
        getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    @Override
    public void setHasTaskFlag(final int taskObjKey) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" UPDATE task \n");
        _sql.append("    SET has_task= 'Y' \n");
        _sql.append(" WHERE task_obj_key = :taskObjKey");
        SqlParameterSource params = new MapSqlParameterSource("taskObjKey",
                Integer.valueOf(taskObjKey));
        getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    @Override
    public void clearHasTaskFlag(final int taskObjKey) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" UPDATE task \n");
        // Clearing has_task also resets contain_tasks to 'N', whereas setHasTaskFlag leaves
        // contain_tasks untouched.
        _sql.append("    SET has_task= 'N',contain_tasks= 'N' \n");
        _sql.append(" WHERE task_obj_key = :taskObjKey");
        SqlParameterSource params = new MapSqlParameterSource("taskObjKey",
                Integer.valueOf(taskObjKey));
        getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    @Override
    public void markTaskAsTaskContainer(final int taskObjKey) {
        // This writes 'N' to contain_tasks, the same value clearHasTaskFlag leaves behind. In this
        // class only markTaskAsSubTaskContainer writes 'Y'.
        StringBuilder _sql = new StringBuilder();
        _sql.append(" UPDATE task \n");
        _sql.append("    SET contain_tasks = 'N' \n");
        _sql.append(" WHERE task_obj_key = :taskObjKey");
        SqlParameterSource params = new MapSqlParameterSource("taskObjKey",
                Integer.valueOf(taskObjKey));
        getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    @Override
    public void markTaskAsSubTaskContainer(final int taskObjKey) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" UPDATE task \n");
        _sql.append("    SET contain_tasks = 'Y' \n");
        _sql.append(" WHERE task_obj_key = :taskObjKey");
        SqlParameterSource params = new MapSqlParameterSource("taskObjKey",
                Integer.valueOf(taskObjKey));
        getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

	@Override
	public void updateTaskAccessLists(final int taskObjKey, final String accessList, final String userGroupAccessList,
			final String subTeamAccessList, final String orgAccessList) {
		
        // All four lists are overwritten together. A null argument stores SQL NULL for that column
        // rather than keeping its old value.
        StringBuilder _sql = new StringBuilder();
        _sql.append(" UPDATE task SET \n");
        _sql.append("    access_list = :accessList, \n");
        _sql.append("    user_group_access_list = :userGroupAccessList, \n");
        _sql.append("    subteam_access_list = :subTeamAccessList, \n");
        _sql.append("    org_access_list = :orgAccessList \n");
        _sql.append(" WHERE task_obj_key = :taskObjKey");
        SqlParameterSource params = new MapSqlParameterSource("taskObjKey",
                Integer.valueOf(taskObjKey)).addValue("accessList", accessList).addValue("userGroupAccessList", userGroupAccessList)
                                        .addValue("subTeamAccessList", subTeamAccessList).addValue("orgAccessList", orgAccessList);
        getNamedParameterJdbcTemplate().update(_sql.toString(), params);
	}

    @Override
    public List<TaskBase> loadScheduleActivitiesByParent(final int parentObjKey, final int draftKey) {
        // routed through the TaskBaseView aspect advice when its pointcut condition holds
        if (TaskBaseView.ajc$if$4d4fd1f0()) {
            // Both paths take the same arguments, so a signature change has to be carried into the
            // advised body and the plain one alike.
            return loadScheduleActivitiesByParent_aroundBody15$advice(this, parentObjKey, draftKey, TaskBaseView.aspectOf(), null);
        }
        return loadScheduleActivitiesByParent_aroundBody14(this, parentObjKey, draftKey);
    }

    @Override
    public List<TaskBase> loadScheduleActivitiesByProject(final int projObjKey, final int draftKey) {
        // routed through the TaskBaseView aspect advice when its pointcut condition holds
        if (TaskBaseView.ajc$if$4d4fd1f0()) {
            return loadScheduleActivitiesByProject_aroundBody17$advice(this, projObjKey, draftKey, TaskBaseView.aspectOf(), null);
        }
        return loadScheduleActivitiesByProject_aroundBody16(this, projObjKey, draftKey);
    }

    @Override
    public List<TaskBase> findScheduleActivities(final int projObjKey, final int draftKey, final Literal extraWhere) {
        // routed through the TaskBaseView aspect advice when its pointcut condition holds
        if (TaskBaseView.ajc$if$4d4fd1f0()) {
            return findScheduleActivities_aroundBody19$advice(this, projObjKey, draftKey, extraWhere, TaskBaseView.aspectOf(), null);
        }
        return findScheduleActivities_aroundBody18(this, projObjKey, draftKey, extraWhere);
    }

    @Override
    public ScheduleDraft loadScheduleDraft(final int companyKey, final int projObjKey,
            final int draftKey) {
        StringBuilder _sql = new StringBuilder();
        // varianceFromLatestFundamentalVersion is this draft's version minus the highest 'B'
        // version of the same company and project. Version 7 against a top 'B' of 5 gives 2, and
        // the top 'B' draft itself gives 0. With no 'B' draft, MAX is NULL, so the column is NULL.
        // The WHERE on sd columns drops rows without a draft, so the full outer joins behave like
        // left joins. A draft with no to-do, owner or state row still loads, with those columns
        // null. Owner rows match only when obj_type is 8.
        _sql
                .append(" SELECT sd.company_key, \n").append(
                        "    sd.proj_obj_key, \n").append("    sd.draft_key, \n").append(
                        "    sd.version, \n").append("    sd.version_type, \n").append(
                        "    sd.proj_start, \n").append("    sd.proj_finish, \n").append(
                        "    sd.status_day, \n").append("    sd.process_instance_key, \n")
                .append("    sd.state_instance_key, \n")
                .append("    sd.created_at, \n")
                .append("    td.deadline, \n")
                .append("    sd.being_verified_flag, \n")
                .append("    sd.is_archived_flag, \n")
                .append("    si.display as state_name, \n")
                .append("    si.is_multi_decision_flag, \n")
                .append(
                        "    (sd.version - (SELECT MAX(version) \n").append(
                        " FROM schedule_draft \n").append(
                        " WHERE company_key = :companyKey \n").append("    AND proj_obj_key = :projObjKey \n").append("    AND version_type= 'B' \n")
                        .append("    )) as varianceFromLatestFundamentalVersion, \n")
                .append("    sd.sp, \n")
                .append("    tow.todo_owner \n")
                .append(" FROM schedule_draft sd \n")
                .append(
                        " FULL OUTER JOIN to_do td ON (td.obj_key = sd.draft_key AND \n")
                .append("    td.process_instance_key = sd.process_instance_key) \n")
                .append(" FULL OUTER JOIN todo_owner tow ON (tow.obj_key = sd.draft_key \n")
                .append("    AND tow.obj_type = 8 \n")
                .append("    ) \n")
                .append(" FULL OUTER JOIN state_instance si ON si.state_instance_key = sd.state_instance_key \n")
                .append(" WHERE sd.company_key = :companyKey \n")
                .append("    AND sd.proj_obj_key = :projObjKey \n")
                .append("    AND sd.draft_key = :draftKey");

        // Exactly one row is expected. A missing draft, or several to-do or owner rows joining the
        // same draft, makes queryForObject throw rather than return null.
        return (ScheduleDraft) getNamedParameterJdbcTemplate().queryForObject(
                _sql.toString(), 
                new MapSqlParameterSource("projObjKey", Integer.valueOf(projObjKey)).addValue(
                        "draftKey", Integer.valueOf(draftKey)).addValue("companyKey",
                                Integer.valueOf(companyKey)), BeanPropertyRowMapper.newInstance(ScheduleDraft.class));
    }

    @Override
    public ScheduleDraft loadScheduleDraft(final int companyKey, final int draftKey) {
        // load draft by company key and draft key
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT sd.company_key,");
        sql.append("  sd.proj_obj_key,");
        sql.append("  sd.draft_key,");
        sql.append("  sd.version,");
        sql.append("  sd.version_type,");
        sql.append("  sd.proj_start,");
        sql.append("  sd.proj_finish,");
        sql.append("  sd.status_day,");
        sql.append("  sd.process_instance_key,");
        sql.append("  sd.state_instance_key,");
        sql.append("  sd.created_at,");
        sql.append("  td.deadline,");
        sql.append("  sd.being_verified_flag,");
        sql.append("  sd.is_archived_flag,");
        // This is selected without the state_name alias used by the other loaders, so the column
        // reaches the mapper as display.
        sql.append("  si.display,");
        sql.append("  si.is_multi_decision_flag,");
        // In this overload the MAX runs over every 'B' draft of the company, not just this draft's
        // project, so the variance is measured against the company-wide highest 'B' version. For
        // example, version 4 against a top 'B' version 6 in another project gives -2.
        sql.append("    (sd.version - (SELECT MAX(version)");
        sql.append("                   FROM schedule_draft");
        sql.append("                   WHERE company_key = :companyKey AND version_type= 'B')");
        sql.append("    ) as varianceFromLatestFundamentalVersion,");
        sql.append("    sd.sp,");
        sql.append("    tow.todo_owner");
        sql.append("  FROM schedule_draft sd");
        sql.append("  FULL OUTER JOIN to_do td ON (td.obj_key = sd.draft_key AND td.process_instance_key = sd.process_instance_key)");
        sql.append("  FULL OUTER JOIN todo_owner tow ON (tow.obj_key = sd.draft_key AND tow.obj_type = 8)"); 
        sql.append("  FULL OUTER JOIN state_instance si ON si.state_instance_key = sd.state_instance_key");
        sql.append("  WHERE sd.company_key = :companyKey");
        sql.append("    AND sd.draft_key = :draftKey");
        
        final SqlParameterSource params = new MapSqlParameterSource("draftKey", Integer.valueOf(draftKey)).addValue("companyKey", companyKey);
        
        // The same single-row rule applies here as in the three-key overload.
        ScheduleDraft scheduleDraft = getNamedParameterJdbcTemplate().queryForObject(sql.toString(), params, BeanPropertyRowMapper.newInstance(ScheduleDraft.class));
        
        return scheduleDraft;
    }
    
    @Override
    public List<ScheduleDraft> loadScheduleDrafts(final int companyKey, final int projObjKey) {
        StringBuilder _sql = new StringBuilder();
        // These are the same columns, joins and variance as the single-draft loader, but for every
        // draft of the project. A draft joined to several to-do or owner rows appears once per
        // match.
        _sql
                .append(" SELECT sd.company_key, \n").append(
                        "    sd.proj_obj_key, \n").append("    sd.draft_key, \n").append(
                        "    sd.version, \n").append("    sd.version_type, \n").append(
                        "    sd.proj_start, \n").append("    sd.proj_finish, \n").append(
                        "    sd.status_day, \n").append("    sd.process_instance_key, \n")
                .append("    sd.state_instance_key, \n")
                .append("    sd.created_at, \n")
                .append("    td.deadline, \n")
                .append("    sd.being_verified_flag, \n")
                .append("    sd.is_archived_flag, \n")
                .append("    si.display as state_name, \n")
                .append("    si.is_multi_decision_flag, \n")
                .append(
                        "    (sd.version - (SELECT MAX(version) \n").append(
                        " FROM schedule_draft \n").append(
                        " WHERE company_key = :companyKey \n").append("    AND proj_obj_key = :projObjKey \n").append("    AND version_type='B' \n")
                        .append("    )) as varianceFromLatestFundamentalVersion, \n")
                .append("    sd.sp, \n")
                .append("    tow.todo_owner \n")
                .append(" FROM schedule_draft sd \n")
                .append(
                        " FULL OUTER JOIN to_do td ON (td.obj_key = sd.draft_key AND \n")
                .append("    td.process_instance_key = sd.process_instance_key) \n")
                .append(" FULL OUTER JOIN todo_owner tow ON (tow.obj_key = sd.draft_key \n")
                .append("    AND tow.obj_type = 8 \n")
                .append("    ) \n")
                .append(" FULL OUTER JOIN state_instance si ON si.state_instance_key = sd.state_instance_key \n")
                .append(" WHERE sd.company_key = :companyKey \n")
                .append("    AND sd.proj_obj_key = :projObjKey \n")
                .append(" ORDER BY sd.version_type ASC, sd.draft_key DESC");

        // The list is empty when the project has no drafts. 'B' drafts sort before 'C', and within
        // a type the highest draft_key comes first.
        return getNamedParameterJdbcTemplate().query(_sql.toString(),
            new MapSqlParameterSource("companyKey", Integer.valueOf(companyKey)).addValue("projObjKey", Integer.valueOf(projObjKey)),
                BeanPropertyRowMapper.newInstance(ScheduleDraft.class));
    }
    
    @Override
    public ScheduleDraft getCurrentScheduleDraft(final int companyKey, final int projObjKey) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" SELECT sd.company_key, \n")
        .append("    sd.proj_obj_key, \n")
        .append("    sd.draft_key, \n")
        .append("    sd.version, \n")
        .append("    sd.version_type, \n")
        .append("    sd.proj_start, \n")
        .append("    sd.proj_finish, \n")
        .append("    sd.status_day, \n")
        .append("    sd.process_instance_key, \n")
        .append("    sd.state_instance_key, \n")
        .append("    sd.created_at, \n")
        .append("    td.deadline, \n")
        .append("    sd.being_verified_flag, \n")
        .append("    sd.is_archived_flag, \n")
        .append("    si.display as state_name, \n")
        .append("    si.is_multi_decision_flag, \n")
        .append("    (sd.version - (SELECT MAX(version) \n")
        .append(" FROM schedule_draft \n")
        .append(" WHERE company_key = :companyKey \n")
        .append("    AND proj_obj_key = :projObjKey \n")
        .append("    AND version_type='C' \n")
        .append("    )) as varianceFromLatestFundamentalVersion, \n")
        .append("    sd.sp as schedulePercentage, \n")
        .append("    tow.todo_owner as nextInCharge \n")
        .append(" FROM schedule_draft sd \n")
        .append(" FULL OUTER JOIN to_do td ON (td.obj_key = sd.draft_key AND \n")
        .append("    td.process_instance_key = sd.process_instance_key) \n")
        .append(" FULL OUTER JOIN todo_owner tow ON (tow.obj_key = sd.draft_key \n")
        .append("    AND tow.obj_type = 8 \n")
        .append("    ) \n")
        .append(" FULL OUTER JOIN state_instance si ON si.state_instance_key = sd.state_instance_key \n")
        .append(" WHERE sd.company_key = :companyKey \n")
        .append("    AND sd.proj_obj_key = :projObjKey \n")
        .append("    AND sd.version_type = 'C' \n")
        .append(" ORDER BY sd.version_type ASC, sd.draft_key DESC");
        // queryForObject demands exactly one row. No 'C' draft, several 'C' drafts, or several
        // to-do or owner rows joined to it raise an exception instead of returning. The ORDER BY
        // does not pick among several rows.
        return (ScheduleDraft) getNamedParameterJdbcTemplate().queryForObject(_sql.toString(),
        				new MapSqlParameterSource("companyKey", Integer.valueOf(companyKey)).addValue("projObjKey", Integer.valueOf(projObjKey)),
        				BeanPropertyRowMapper.newInstance(ScheduleDraft.class));
    }
    
}
