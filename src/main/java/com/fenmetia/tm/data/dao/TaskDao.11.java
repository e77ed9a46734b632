package com.fenmetia.tm.data.dao;

import com.fenmetia.framework.common.DaoBase;
import com.fenmetia.framework.common.Literal;
import com.fenmetia.tm.aspect.TaskBaseView;
import com.fenmetia.tm.data.dao.mapper.TaskBaseRowMapper;
import java.util.List;

import org.aspectj.runtime.internal.AroundClosure;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.stereotype.Repository;

/**
 * SQL queries that load the schedule activities of a project and the advice
 * wrappers that post-process their results.
 */
@Repository
public class TaskDao extends DaoBase implements TaskDaoIF {

	/**
	 * Builds and runs the query that loads all tasks of one project together with their schedule
	 * data for the given draft.
	 */
	private static final List loadScheduleActivitiesByProject_aroundBody16(TaskDao dao, final int projObjKey, final int draftKey) {

		StringBuilder _sql = new StringBuilder();
		_sql.append(" SELECT t.task_obj_key, \n");
		_sql.append("    t.company_key, \n");
		_sql.append("    t.proj_obj_key, \n");
		_sql.append("    t.parent_obj_key, \n");
		_sql.append("    oref.obj_type, \n");
		_sql.append("    t.seq_no, \n");
		_sql.append("    t.state_key, \n");
		_sql.append("    t.task_owner_key, \n");
		_sql.append("    pr.proj_name, \n");
		_sql.append("    s.display, \n");
		_sql.append("    u2.user_id, \n");
		_sql.append("    u2.user_name, \n");
		_sql.append("    t.process_key, \n");
		_sql.append("    pro.process_id, \n");
		_sql.append("    pro.process_name, \n");
		_sql.append("    t.process_instance_key, \n");
		_sql.append("    t.state_instance_key, \n");
		_sql.append("    td.deadline, \n");
		_sql.append("    COALESCE(tow.todo_owner, tow2.todo_owner) as todo_owner, \n");
		_sql.append("    p.topic_summary, \n");
		_sql.append("    t.created_at, \n");
		_sql.append("    t.last_modified_at, \n");
		_sql.append("    t.created_by, \n");
		_sql.append("    u.user_id, \n");
		_sql.append("    u.user_name, \n");
		_sql.append("    t.is_archived_flag, \n");
		_sql.append("    s.is_multi_decision_flag, \n");
		_sql.append("    t.task_id, \n");
		_sql.append("    t.task_desc, \n");
		_sql.append("    t.access_list, \n");
		_sql.append("    t.user_group_access_list, \n");
		_sql.append("    t.subteam_access_list, \n");
		_sql.append("    t.org_access_list, \n");
		_sql.append("    t.has_doc, \n");
		_sql.append("    t.has_uda_set2_task, \n");
		_sql.append("    t.has_uda_set3_task, \n");
		_sql.append("    t.has_uda_set4_task, \n");
		_sql.append("    t.has_uda_set6_task, \n");
		_sql.append("    t.has_uda_set7_task, \n");
		_sql.append("    t.has_issue, \n");
		_sql.append("    t.locked AS locked_flag, \n");
		_sql.append("    t.locked_by, \n");
		_sql.append("    pr.status, \n");
		_sql.append("    psi.is_finished_state_flag, \n");
		_sql.append("    psi.is_rejected_state_flag, \n");
		_sql.append("    t.uda_set, \n");
		_sql.append("    t.sda_set, \n");
		_sql.append("    sa.start_date, \n");
		_sql.append("    sa.finish_date, \n");
		// The literal 0 columns only hold places in the column list; adding or removing one shifts
		// every later column, so keep the list in step with TaskBaseRowMapper.
		_sql.append("    0, \n");
		_sql.append("    0, \n");
		_sql.append("    0, \n");
		_sql.append("    0, \n");
		_sql.append("    0, \n");
		_sql.append("    0, \n");
		_sql.append("    sa.start_date, \n");
		_sql.append("    sa.finish_date, \n");
		_sql.append("    0, \n");
		_sql.append("    0, \n");
		_sql.append("    0, \n");
		_sql.append("    0, \n");
		_sql.append("    0, \n");
		_sql.append("    sa.duration, \n");
		_sql.append("    0, \n");
		_sql.append("    0, \n");
		_sql.append("    0, \n");
		_sql.append("    sa.sp, \n");
		_sql.append("    pp.pp, \n");
		_sql.append("    t.percentage_est_method, \n");
		_sql.append("    t.weight, \n");
		_sql.append("    t.abs_weight, \n");
		_sql.append("    pc.percentage, \n");
		_sql.append("    pcv.percent_completion, \n");
		_sql.append("    t.sda0, t.sda1, t.sda2, t.sda3, t.sda4, \n");
		_sql.append("    t.sda5, t.sda6, t.sda7, t.sda8, t.sda9, \n");
		_sql.append("    t.sda10, t.sda11, t.sda12, t.sda13, t.sda14, \n");
		_sql.append("    t.sda15, t.sda16, t.sda17, t.sda18, t.sda19, \n");
		_sql.append("    t.uda0, t.uda1, t.uda2, t.uda3, t.uda4, \n");
		_sql.append("    t.uda5, t.uda6, t.uda7, t.uda8, t.uda9, \n");
		_sql.append("    t.uda10, t.uda11, t.uda12, t.uda13, t.uda14, \n");
		_sql.append("    t.uda15, t.uda16, t.uda17, t.uda18, t.uda19, \n");
		_sql.append("    t.uda60, t.uda61, t.uda62, t.uda63, t.uda64, \n");
		_sql.append("    t.uda65, t.uda66, t.uda67, t.uda68, t.uda69, \n");
		_sql.append("    t.uda70, t.uda71, t.uda72, t.uda73, t.uda74, \n");
		_sql.append("    t.uda75, t.uda76, t.uda77, t.uda78, t.uda79, \n");		
		_sql.append("    t.knowledge_type, \n");
		_sql.append("    sa.is_milestone_flag, \n");
		_sql.append("    t.has_task, \n");
		_sql.append("    t.on_cp_flag, \n");
		_sql.append("    t.mpp_task_unique_id, \n");
		_sql.append("    t.created_from_mpp_flag, \n");		
		_sql.append("    t.locked_columns_ref_numbers, \n");
		_sql.append("    t.contain_tasks, \n");
		_sql.append("    tc.constraint_type, \n");
		_sql.append("    tc.constraint_date, \n");
		// Counted per task; a task with no attachments gets 0, not null.
		_sql.append("    (SELECT count(*) FROM attachment a1 WHERE t.task_obj_key = a1.parent_obj_key AND a1.parent_type = 3) AS attachment_number \n");
		_sql.append(" FROM task t \n");
		_sql.append(" LEFT JOIN topic p ON t.parent_obj_key = p.topic_obj_key \n");
		// A task with no schedule activity in the given draft is still returned, with null dates,
		// duration and milestone flag.
		_sql.append(" LEFT JOIN schedule_activity sa ON (sa.proj_obj_key = t.proj_obj_key \n");
		_sql.append("    AND sa.task_obj_key = t.task_obj_key \n");
		_sql.append("    AND sa.draft_key = :draftKey ) \n");
		_sql.append(" FULL OUTER JOIN task_constraint tc ON tc.task_obj_key = t.task_obj_key \n");
		_sql.append(" FULL OUTER JOIN tm_user u2 ON t.task_owner_key = u2.user_key \n");
		// A task matching several to_do rows, or several rows in the other one-to-many joins,
		// comes back once per match.
		_sql.append(" FULL OUTER JOIN to_do td ON (td.process_instance_key = t.process_instance_key \n");
		_sql.append(" AND td.to_do_type IN ( \n");
		_sql.append(1).append(", \n");
		_sql.append(12).append(", \n");
		_sql.append(13).append(", \n");
		_sql.append(14).append(", \n");
		_sql.append(16).append(", \n");
		_sql.append(17).append(", \n");
		_sql.append(18).append(" \n");
		_sql.append("    ) \n");
		_sql.append(" ) \n");
		_sql.append(" FULL OUTER JOIN todo_owner tow ON (tow.company_key = t.company_key \n");
		_sql.append("    AND tow.obj_type = ").append(3).append("  AND tow.obj_key = t.task_obj_key) \n");
		// Only a positive process instance key can link an issue, so tasks with zero or a negative
		// key never get the issue owner.
		_sql.append(" LEFT JOIN issue isu ON (t.process_instance_key = isu.process_instance_key AND t.process_instance_key > 0) \n");
		_sql.append(" LEFT JOIN todo_owner tow2 ON (tow2.company_key = t.company_key \n");
		_sql.append("    AND tow2.obj_type = ").append(10).append(" AND tow2.obj_key = isu.issue_obj_key) \n");
		_sql.append(" FULL OUTER JOIN process pro ON (pro.company_key = t.company_key \n");
		_sql.append("    AND pro.process_key = t.process_key) \n");
		_sql.append(" FULL OUTER JOIN state_instance s ON t.state_instance_key = s.state_instance_key \n");
		_sql.append(" FULL OUTER JOIN percent_completion pc ON (pc.obj_key = t.task_obj_key \n");
		_sql.append("    AND committed_flag='N') \n");
		_sql.append(" FULL OUTER JOIN percent_completion_view pcv ON pcv.obj_key = t.task_obj_key \n");
		_sql.append(" FULL OUTER JOIN proj_performance pp ON pp.task_obj_key = t.task_obj_key \n");
		// The comma list inner-joins creator, parent reference and project through the WHERE
		// clause, so a task with no matching row in any of them is left out entirely.
		_sql.append("    , tm_user  u, obj_ref oref , project pr \n");
		// This join binds to the project alone, so a project without a state instance still yields
		// rows, with null finished and rejected flags.
		_sql.append(" LEFT OUTER JOIN state_instance psi ON ( \n");
		_sql.append("    psi.state_instance_key = pr.state_instance_key \n");
		_sql.append("    ) \n");
		// Requiring t.proj_obj_key to match drops every row that a FULL OUTER JOIN above added
		// without a task, so those joins only ever add data to existing task rows.
		_sql.append(" WHERE t.proj_obj_key = :projObjKey \n");
		_sql.append("    AND t.created_by = u.user_key \n");
		_sql.append("    AND pr.proj_obj_key = t.proj_obj_key \n");
		_sql.append("    AND oref.obj_key = t.parent_obj_key \n");
		// Only tasks whose uda_set is 0 are loaded.
		_sql.append("    AND t.uda_set = 0 \n");
		// task_obj_key breaks ties in seq_no, so tasks with equal sequence numbers keep a fixed
		// order between calls.
		_sql.append(" ORDER BY seq_no ASC, task_obj_key ASC");

		// Only the project and draft keys are bound as parameters; every other value in the text
		// is fixed.
		return dao.getNamedParameterJdbcTemplate().query(_sql.toString(),
				new MapSqlParameterSource("projObjKey", projObjKey).addValue("draftKey", draftKey), new TaskBaseRowMapper());
	}
	
	// Runs the query and lets the aspect post-process the loaded tasks.
	private static final List loadScheduleActivitiesByProject_aroundBody17$advice(TaskDao dao, int projObjKey, int draftKey, TaskBaseView aspectInstance, AroundClosure aroundClosure){
		List result = loadScheduleActivitiesByProject_aroundBody16(dao, projObjKey, draftKey);
		// postProcess gets the very list the caller receives, so whatever it changes in the list
		// or its elements is what the caller sees; it runs even when no task was found.
		TaskBaseView.ajc$inlineAccessMethod$com_fenmetia_tm_aspect_TaskBaseView$com_fenmetia_tm_aspect_TaskBaseView$postProcess(aspectInstance,result);
		return result;
	}
	
	/**
	 * Same query and column list as loadScheduleActivitiesByProject, plus optional caller-supplied
	 * conditions; keep both column lists identical.
	 */
	private static final List findScheduleActivities_aroundBody18(TaskDao dao, final int projObjKey, final int draftKey, final Literal extraWhere) {

		StringBuilder _sql = new StringBuilder();
		_sql.append(" SELECT t.task_obj_key, \n");
		_sql.append("    t.company_key, \n");
		_sql.append("    t.proj_obj_key, \n");
		_sql.append("    t.parent_obj_key, \n");
		_sql.append("    oref.obj_type, \n");
		_sql.append("    t.seq_no, \n");
		_sql.append("    t.state_key, \n");
		_sql.append("    t.task_owner_key, \n");
		_sql.append("    pr.proj_name, \n");
		_sql.append("    s.display, \n");
		_sql.append("    u2.user_id, \n");
		_sql.append("    u2.user_name, \n");
		_sql.append("    t.process_key, \n");
		_sql.append("    pro.process_id, \n");
		_sql.append("    pro.process_name, \n");
		_sql.append("    t.process_instance_key, \n");
		_sql.append("    t.state_instance_key, \n");
		_sql.append("    td.deadline, \n");
		_sql.append("    COALESCE(tow.todo_owner, tow2.todo_owner) as todo_owner, \n");
		_sql.append("    p.topic_summary, \n");
		_sql.append("    t.created_at, \n");
		_sql.append("    t.last_modified_at, \n");
		_sql.append("    t.created_by, \n");
		_sql.append("    u.user_id, \n");
		_sql.append("    u.user_name, \n");
		_sql.append("    t.is_archived_flag, \n");
		_sql.append("    s.is_multi_decision_flag, \n");
		_sql.append("    t.task_id, \n");
		_sql.append("    t.task_desc, \n");
		_sql.append("    t.access_list, \n");
		_sql.append("    t.user_group_access_list, \n");
		_sql.append("    t.subteam_access_list, \n");
		_sql.append("    t.org_access_list, \n");
		_sql.append("    t.has_doc, \n");
		_sql.append("    t.has_uda_set2_task, \n");
		_sql.append("    t.has_uda_set3_task, \n");
		_sql.append("    t.has_uda_set4_task, \n");
		_sql.append("    t.has_uda_set6_task, \n");
		_sql.append("    t.has_uda_set7_task, \n");
		_sql.append("    t.has_issue, \n");
		_sql.append("    t.locked AS locked_flag, \n");
		_sql.append("    t.locked_by, \n");
		_sql.append("    pr.status, \n");
		_sql.append("    psi.is_finished_state_flag, \n");
		_sql.append("    psi.is_rejected_state_flag, \n");
		_sql.append("    t.uda_set, \n");
		_sql.append("    t.sda_set, \n");
		_sql.append("    sa.start_date, \n");
		_sql.append("    sa.finish_date, \n");
		_sql.append("    0, \n");
		_sql.append("    0, \n");
		_sql.append("    0, \n");
		_sql.append("    0, \n");
		_sql.append("    0, \n");
		_sql.append("    0, \n");
		_sql.append("    sa.start_date, \n");
		_sql.append("    sa.finish_date, \n");
		_sql.append("    0, \n");
		_sql.append("    0, \n");
		_sql.append("    0, \n");
		_sql.append("    0, \n");
		_sql.append("    0, \n");
		_sql.append("    sa.duration, \n");
		_sql.append("    0, \n");
		_sql.append("    0, \n");
		_sql.append("    0, \n");
		_sql.append("    sa.sp, \n");
		_sql.append("    pp.pp, \n");
		_sql.append("    t.percentage_est_method, \n");
		_sql.append("    t.weight, \n");
		_sql.append("    t.abs_weight, \n");
		_sql.append("    pc.percentage, \n");
		_sql.append("    pcv.percent_completion, \n");
		_sql.append("    t.sda0, t.sda1 , t.sda2, t.sda3, t.sda4, \n");
		_sql.append("    t.sda5, t.sda6 , t.sda7, t.sda8, t.sda9, \n");
		_sql.append("    t.sda10, t.sda11, t.sda12, t.sda13, t.sda14, \n");
		_sql.append("    t.sda15, t.sda16, t.sda17, t.sda18, t.sda19, \n");
		_sql.append("    t.uda0, t.uda1, t.uda2, t.uda3, t.uda4, \n");
		_sql.append("    t.uda5, t.uda6, t.uda7, t.uda8, t.uda9, \n");
		_sql.append("    t.uda10, t.uda11, t.uda12, t.uda13, t.uda14, \n");
		_sql.append("    t.uda15, t.uda16, t.uda17, t.uda18, t.uda19, \n");
		_sql.append("    t.uda60, t.uda61, t.uda62, t.uda63, t.uda64, \n");
		_sql.append("    t.uda65, t.uda66, t.uda67, t.uda68, t.uda69, \n");
		_sql.append("    t.uda70, t.uda71, t.uda72, t.uda73, t.uda74, \n");
		_sql.append("    t.uda75, t.uda76, t.uda77, t.uda78, t.uda79, \n");			
		_sql.append("    t.knowledge_type, \n");
		_sql.append("    sa.is_milestone_flag, \n");
		_sql.append("    t.has_task, \n");
		_sql.append("    t.on_cp_flag, \n");
		_sql.append("    t.mpp_task_unique_id, \n");
		_sql.append("    t.created_from_mpp_flag, \n");				
		_sql.append("    t.locked_columns_ref_numbers, \n");
		_sql.append("    t.contain_tasks, \n");
		_sql.append("    tc.constraint_type, \n");
		_sql.append("    tc.constraint_date, \n");
		_sql.append("    (SELECT count(*) FROM attachment a1 WHERE t.task_obj_key = a1.parent_obj_key AND a1.parent_type = 3) AS attachment_number \n");
		_sql.append(" FROM task t \n");
		_sql.append(" LEFT JOIN topic p ON t.parent_obj_key = p.topic_obj_key \n");
		_sql.append(" LEFT JOIN schedule_activity sa ON (sa.proj_obj_key = t.proj_obj_key \n");
		_sql.append("    AND sa.task_obj_key = t.task_obj_key \n");
		_sql.append("    AND sa.draft_key = :draftKey ) \n");
		_sql.append(" FULL OUTER JOIN task_constraint tc ON tc.task_obj_key = t.task_obj_key \n");
		_sql.append(" FULL OUTER JOIN tm_user u2 ON t.task_owner_key = u2.user_key \n");
		_sql.append(" FULL OUTER JOIN to_do td ON (td.process_instance_key = t.process_instance_key \n");
		_sql.append(" AND td.to_do_type IN ( \n");
		_sql.append(1).append(", \n");
		_sql.append(12).append(", \n");
		_sql.append(13).append(", \n");
		_sql.append(14).append(", \n");
		_sql.append(16).append(", \n");
		_sql.append(17).append(", \n");
		_sql.append(18).append(" \n");
		_sql.append("    ) \n");
		_sql.append(" ) \n");
		_sql.append(" FULL OUTER JOIN todo_owner tow ON (tow.company_key = t.company_key \n");
		_sql.append("    AND tow.obj_type = ").append(3).append("  AND tow.obj_key = t.task_obj_key) \n");
		_sql.append(" LEFT JOIN issue isu ON (t.process_instance_key = isu.process_instance_key AND t.process_instance_key > 0) \n");
		_sql.append(" LEFT JOIN todo_owner tow2 ON (tow2.company_key = t.company_key \n");
		_sql.append("    AND tow2.obj_type = ").append(10).append(" AND tow2.obj_key = isu.issue_obj_key) \n");
		_sql.append(" FULL OUTER JOIN process pro ON (pro.company_key = t.company_key \n");
		_sql.append("    AND pro.process_key = t.process_key) \n");
		_sql.append(" FULL OUTER JOIN state_instance s ON t.state_instance_key = s.state_instance_key \n");
		_sql.append(" FULL OUTER JOIN percent_completion pc ON (pc.obj_key = t.task_obj_key \n");
		_sql.append("    AND committed_flag='N') \n");
		_sql.append(" FULL OUTER JOIN percent_completion_view pcv ON pcv.obj_key = t.task_obj_key \n");
		_sql.append(" FULL OUTER JOIN proj_performance pp ON pp.task_obj_key = t.task_obj_key \n");
		_sql.append("    , tm_user  u, obj_ref oref , project pr \n");
		_sql.append(" LEFT OUTER JOIN state_instance psi ON ( \n");
		_sql.append("    psi.state_instance_key = pr.state_instance_key \n");
		_sql.append("    ) \n");
		_sql.append(" WHERE t.proj_obj_key = :projObjKey \n");
		_sql.append("    AND t.created_by = u.user_key \n");
		_sql.append("    AND pr.proj_obj_key = t.proj_obj_key \n");
		_sql.append("    AND oref.obj_key = t.parent_obj_key \n");
		_sql.append("    AND t.uda_set = 0 \n");

		// extraWhere is appended as written after the fixed conditions and before ORDER BY, so it
		// must continue the WHERE clause, for example starting with AND; null adds no filter.
		if (extraWhere != null) {
			_sql.append(" ");
			_sql.append(extraWhere.toString());
			_sql.append(" \n");
		}

		_sql.append(" ORDER BY seq_no ASC, task_obj_key ASC");
		return dao.getNamedParameterJdbcTemplate().query(_sql.toString(),
				new MapSqlParameterSource("projObjKey", projObjKey).addValue("draftKey", draftKey), new TaskBaseRowMapper());
	}

	// Runs the query and lets the aspect post-process the loaded tasks.
	private static final List findScheduleActivities_aroundBody19$advice(TaskDao dao, int projObjKey, int draftKey, Literal extraWhere, TaskBaseView aspectInstance, AroundClosure aroundClosure){
		List result = findScheduleActivities_aroundBody18(dao, projObjKey, draftKey, extraWhere);
		// As above, post-processing acts on the returned list itself and also runs on an empty
		// result.
		TaskBaseView.ajc$inlineAccessMethod$com_fenmetia_tm_aspect_TaskBaseView$com_fenmetia_tm_aspect_TaskBaseView$postProcess(aspectInstance,result);
		return result;
	}
}
