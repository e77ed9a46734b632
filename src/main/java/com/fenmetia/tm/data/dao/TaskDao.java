package com.fenmetia.tm.data.dao;

import com.fenmetia.framework.common.DaoBase;
import com.fenmetia.framework.common.Literal;
import com.fenmetia.tm.aspect.TaskBaseView;
import com.fenmetia.tm.data.TaskBase;
import java.util.List;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.stereotype.Repository;

@Repository
public class TaskDao extends DaoBase implements TaskDaoIF {

    /**
     * Every column below is listed in the order the row mapper sees it. user_id and user_name each
     * appear twice (u2 first, then u), so reading them by column label is ambiguous and reordering
     * shifts which user lands where.
     */
    private static final String BASE_SQL;
    static {
        // The text stops at "FROM task t" with no joins or WHERE, yet it selects from the aliases
        // oref, pr, s, u2, pro, td, tow, tow2, p, u, psi, ts, sa, pp, pc, pcv and tc. Any query
        // built on it must append joins that define every one of them, or the statement fails.
        StringBuilder _sql = new StringBuilder();
        // Each fragment starts with a space and ends with a newline so adjacent appends never run
        // two tokens together.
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
        // The tow owner wins; the tow2 owner is used only when the tow value is NULL.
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
        // The alias is locked_flag, not locked, so whatever reads this row must use that label.
        _sql.append("    t.locked AS locked_flag, \n");
        _sql.append("    t.locked_by, \n");
        _sql.append("    pr.status, \n");
        _sql.append("    psi.is_finished_state_flag, \n");
        _sql.append("    psi.is_rejected_state_flag, \n");
        _sql.append("    t.uda_set, \n");
        _sql.append("    t.sda_set, \n");
        _sql.append("    ts.early_start, \n");
        _sql.append("    ts.early_finish, \n");
        _sql.append("    ts.late_start, \n");
        _sql.append("    ts.late_finish, \n");
        _sql.append("    ts.actual_start, \n");
        _sql.append("    ts.actual_finish, \n");
        _sql.append("    ts.planned_start, \n");
        _sql.append("    ts.planned_finish, \n");
        _sql.append("    sa.start_date, \n");
        _sql.append("    sa.finish_date, \n");
        _sql.append("    ts.estimated_finish, \n");
        _sql.append("    ts.remaining_duration, \n");
        _sql.append("    ts.original_duration, \n");
        _sql.append("    ts.duration_at_completion, \n");
        _sql.append("    ts.actual_duration, \n");
        _sql.append("    sa.duration, \n");
        _sql.append("    ts.total_float, \n");
        _sql.append("    ts.start_date_variance, \n");
        _sql.append("    ts.finish_date_variance, \n");
        _sql.append("    pp.sp, \n");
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
        _sql.append("    t.is_milestone_flag, \n");
        _sql.append("    t.has_task, \n");
        _sql.append("    t.on_cp_flag, \n");
        _sql.append("    t.mpp_task_unique_id, \n");
        _sql.append("    t.created_from_mpp_flag, \n");
        _sql.append("    t.locked_columns_ref_numbers, \n");
        _sql.append("    t.contain_tasks, \n");
        _sql.append("    tc.constraint_type, \n");
        _sql.append("    tc.constraint_date, \n");
        // This yields 0, never NULL, when the task has no attachments with parent_type 3. Because
        // it is a correlated subquery, it runs per task row.
        _sql.append("    (SELECT count(*) FROM attachment a1 WHERE t.task_obj_key = a1.parent_obj_key AND a1.parent_type = 3) AS attachment_number \n");
        _sql.append(" FROM task t \n");
        BASE_SQL = _sql.toString();
    }
    
    /**
     * This counts archived and unarchived rows alike; countActiveTaskByParent is the variant that
     * skips archived ones.
     */
    @Override
    public int countTaskByParent(int projObjKey, int parentObjKey, int udaSet) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" SELECT COUNT(1) \n");
        _sql.append(" FROM task \n");
        _sql.append(" WHERE proj_obj_key = :projObjKey AND \n");
        _sql.append("     uda_set = :udaSet AND \n");
        _sql.append("     parent_obj_key = :parentObjKey");

        MapSqlParameterSource _namedParameters = new MapSqlParameterSource("projObjKey", projObjKey)
                .addValue("parentObjKey", parentObjKey)
                .addValue("udaSet", udaSet);

        // COUNT always returns exactly one non-null row, so queryForObject neither throws for an
        // empty result nor hands back a null Integer to unbox.
        return getNamedParameterJdbcTemplate().queryForObject(_sql.toString(), _namedParameters, Integer.class);
    }

    /**
     * This counts over the whole project for one uda_set regardless of parent, archived rows
     * included.
     */
    @Override
    public int countTaskByUdaSet(int projObjKey, int udaSet) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" SELECT COUNT(1) \n");
        _sql.append(" FROM task \n");
        _sql.append(" WHERE proj_obj_key = :projObjKey AND \n");
        _sql.append("     uda_set = :udaSet");

        MapSqlParameterSource _namedParameters = new MapSqlParameterSource("projObjKey", projObjKey)
                .addValue("udaSet", udaSet);

        return getNamedParameterJdbcTemplate().queryForObject(_sql.toString(), _namedParameters, Integer.class);
    }
    
    /**
     * Only rows whose flag is exactly 'N' count. A NULL flag or any other value is left out, just
     * as 'Y' is.
     */
    @Override
    public int countActiveTaskByParent(int projObjKey, int parentObjKey, int udaSet) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" SELECT COUNT(1) \n");
        _sql.append(" FROM task \n");
        _sql.append(" WHERE proj_obj_key = :projObjKey AND \n");
        _sql.append("     uda_set = :udaSet AND \n");
        _sql.append("     parent_obj_key = :parentObjKey AND \n");
        _sql.append("     is_archived_flag = 'N'");
        
        MapSqlParameterSource _namedParameters = new MapSqlParameterSource("projObjKey", projObjKey)
                .addValue("parentObjKey", parentObjKey)
                .addValue("udaSet", udaSet);
        
        return getNamedParameterJdbcTemplate().queryForObject(_sql.toString(), _namedParameters, Integer.class);
    }

    @Override
    public TaskBase loadTask(int taskObjKey, int companyKey) {
        // Route through the TaskBaseView advice when its pointcut condition holds
        if (TaskBaseView.ajc$if$f5995821()) {
            return (TaskBase) loadTask_aroundBody1$advice(this, taskObjKey, companyKey, TaskBaseView.aspectOf(), null);
        }
        // When the condition is false, the plain query runs with no advice applied.
        return loadTask_aroundBody0(this, taskObjKey, companyKey);
    }

    /**
     * All list loaders and finders test ajc$if$4d4fd1f0, while loadTask tests its own condition,
     * so their advice can be switched independently.
     */
    @Override
    public List<TaskBase> loadTasks(int parentObjKey) {
        if (TaskBaseView.ajc$if$4d4fd1f0()) {
            return loadTasks_aroundBody3$advice(this, parentObjKey, TaskBaseView.aspectOf(), null);
        }
        return loadTasks_aroundBody2(this, parentObjKey);
    }

    @Override
    public List<TaskBase> loadTasks(int parentObjKey, int udaSet) {
        if (TaskBaseView.ajc$if$4d4fd1f0()) {
            return loadTasks_aroundBody5$advice(this, parentObjKey, udaSet, TaskBaseView.aspectOf(), null);
        }
        return loadTasks_aroundBody4(this, parentObjKey, udaSet);
    }
    
    @Override
    public List<TaskBase> loadAllTasksByProject(int projObjKey, int udaSet) {
        if (TaskBaseView.ajc$if$4d4fd1f0()) {
            return loadAllTasksByProject_aroundBody7$advice(this, projObjKey, udaSet, TaskBaseView.aspectOf(), null);
        }
        return loadAllTasksByProject_aroundBody6(this, projObjKey, udaSet);
    }

    /**
     * This overload has no extraOrder; prefer the four-argument form.
     */
    @Deprecated
    @Override
    public List<TaskBase> findTasks(int projObjKey, Literal extraFrom, Literal extraWhere) {
        if (TaskBaseView.ajc$if$4d4fd1f0()) {
            return findTasks_aroundBody9$advice(this, projObjKey, extraFrom, extraWhere, TaskBaseView.aspectOf(), null);
        }
        return findTasks_aroundBody8(this, projObjKey, extraFrom, extraWhere);
    }

    @Override
    public List<TaskBase> findTasks(int projObjKey, Literal extraFrom, Literal extraWhere, Literal extraOrder) {
        if (TaskBaseView.ajc$if$4d4fd1f0()) {
            return findTasks_aroundBody11$advice(this, projObjKey, extraFrom, extraWhere, extraOrder,
                    TaskBaseView.aspectOf(), null);
        }
        return findTasks_aroundBody10(this, projObjKey, extraFrom, extraWhere, extraOrder);
    }

    /**
     * This one is keyed by company rather than by project.
     */
    @Override
    public List<TaskBase> findTasks(int companyKey, Literal extraWhere) {
        if (TaskBaseView.ajc$if$4d4fd1f0()) {
            return findTasks_aroundBody13$advice(this, companyKey, extraWhere, TaskBaseView.aspectOf(), null);
        }
        return findTasks_aroundBody12(this, companyKey, extraWhere);
    }

    /**
     * isPersistedInDb alone decides between UPDATE and INSERT. A task wrongly flagged as new is
     * inserted again under its existing taskObjKey.
     */
    @Override
    public void saveTask(TaskBase task) {
        // The update passes no projObjKey, createdBy, taskId, mppTaskUniqueID or
        // createdFromMPPFlag, so those are fixed once the row exists; changing them on the object
        // has no effect here. Only this path sends processInstanceKey, stateInstanceKey,
        // isArchivedFlag and isOnCPFlag.
        if (task.isPersistedInDb()) {
            // Arguments are positional and must follow updateTaskByMpp's parameter order exactly.
            // hasTaskFlag sits right after isMilestoneFlag here, unlike in the create call.
            updateTaskByMpp(task.getTaskObjKey(),
                            task.getCompanyKey(),
                            task.getParentObjKey(),
                            task.getSeqNo(),
                            task.getProcessKey(),
                            task.getProcessInstanceKey(),
                            task.getStateKey(),
                            task.getStateInstanceKey(),
                            task.getTaskOwnerKey(),
                            task.getIsArchivedFlag(),
                            task.getTaskDesc(),
                            task.getAccessList(),
                            task.getUserGroupAccessList(),
                            task.getSubTeamAccessList(),
                            task.getOrgAccessList(),
                            task.getUdaSet(),
                            task.getSdaSet(),
                            task.getPercentageEstMethod(),
                            task.getWeight(),
                            task.getAbsWeight(),
                            task.getSda0(), task.getSda1(), task.getSda2(), task.getSda3(), task.getSda4(), 
                            task.getSda5(), task.getSda6(), task.getSda7(), task.getSda8(), task.getSda9(), 
                            task.getSda10(), task.getSda11(), task.getSda12(), task.getSda13(), task.getSda14(), 
                            task.getSda15(), task.getSda16(), task.getSda17(), task.getSda18(), task.getSda19(), 
                            task.getUda0(), task.getUda1(), task.getUda2(), task.getUda3(), task.getUda4(), 
                            task.getUda5(), task.getUda6(), task.getUda7(), task.getUda8(), task.getUda9(), 
                            task.getUda10(), task.getUda11(), task.getUda12(), task.getUda13(), task.getUda14(), 
                            task.getUda15(), task.getUda16(), task.getUda17(), task.getUda18(), task.getUda19(), 
                            task.getUda60(), task.getUda61(), task.getUda62(), task.getUda63(), task.getUda64(), 
                            task.getUda65(), task.getUda66(), task.getUda67(), task.getUda68(), task.getUda69(), 
                            task.getUda70(), task.getUda71(), task.getUda72(), task.getUda73(), task.getUda74(), 
                            task.getUda75(), task.getUda76(), task.getUda77(), task.getUda78(), task.getUda79(),
                            task.getKnowledgeTypes(),
                            task.getIsMilestoneFlag(),
                            task.getHasTaskFlag(),
                            task.getIsOnCPFlag(),
                            task.getLockedColumnsRefNumbers(),
                            task.getContainSubTaskFlag());
        } else {
            // Arguments follow createTaskByMpp's own order: hasTaskFlag comes after
            // lockedColumnsRefNumbers, not after isMilestoneFlag. Copying the list from the update
            // call would shift values into the wrong parameters, and same-typed flags would not
            // raise a compile error.
            createTaskByMpp(task.getTaskObjKey(),
                            task.getCompanyKey(),
                            task.getProjObjKey(),
                            task.getParentObjKey(),
                            task.getSeqNo(),
                            task.getProcessKey(),
                            task.getStateKey(),
                            task.getTaskOwnerKey(),
                            task.getCreatedBy(),
                            task.getTaskId(),
                            task.getTaskDesc(),
                            task.getAccessList(),
                            task.getUserGroupAccessList(),
                            task.getSubTeamAccessList(),
                            task.getOrgAccessList(),
                            task.getUdaSet(),
                            task.getSdaSet(),
                            task.getPercentageEstMethod(),
                            task.getWeight(),
                            task.getAbsWeight(),
                            task.getSda0(), task.getSda1(), task.getSda2(), task.getSda3(), task.getSda4(), 
                            task.getSda5(), task.getSda6(), task.getSda7(), task.getSda8(), task.getSda9(), 
                            task.getSda10(), task.getSda11(), task.getSda12(), task.getSda13(), task.getSda14(), 
                            task.getSda15(), task.getSda16(), task.getSda17(), task.getSda18(), task.getSda19(), 
                            task.getUda0(), task.getUda1(), task.getUda2(), task.getUda3(), task.getUda4(), 
                            task.getUda5(), task.getUda6(), task.getUda7(), task.getUda8(), task.getUda9(), 
                            task.getUda10(), task.getUda11(), task.getUda12(), task.getUda13(), task.getUda14(), 
                            task.getUda15(), task.getUda16(), task.getUda17(), task.getUda18(), task.getUda19(), 
                            task.getUda60(), task.getUda61(), task.getUda62(), task.getUda63(), task.getUda64(), 
                            task.getUda65(), task.getUda66(), task.getUda67(), task.getUda68(), task.getUda69(), 
                            task.getUda70(), task.getUda71(), task.getUda72(), task.getUda73(), task.getUda74(), 
                            task.getUda75(), task.getUda76(), task.getUda77(), task.getUda78(), task.getUda79(),
                            task.getKnowledgeTypes(),
                            task.getIsMilestoneFlag(),
                            task.getMppTaskUniqueID(),
                            task.getCreatedFromMPPFlag(),
                            task.getLockedColumnsRefNumbers(),
                            task.getHasTaskFlag(),
                            task.getContainSubTaskFlag());
        }
    }
}
