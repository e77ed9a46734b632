/*
 * Loads special-project task records from the database, either one task by key or all child tasks
 * of a parent, and turns each result row into an SPTaskBase. Both methods build the same wide
 * SELECT over the task table and its related tables, and each restricts the
 * sp_task_additional_attr row to a single version. Each method gets an SQLStatement from
 * DaoBase.getSQLStatement, binds named parameters, and runs the generated text on a plain
 * Statement taken from the caller's Connection. On an SQLException it logs the generated SQL and
 * rethrows. It always closes the ResultSet and Statement but leaves the Connection open for the
 * caller. Both methods feed rows to the same SPTaskBase constructor, so their column lists are
 * kept identical and any change must go into both.
 */
package com.fenmetia.tm.data;

import com.fenmetia.framework.common.DaoBase;
import com.fenmetia.framework.common.SQLStatement;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.tm.aspect.TaskBaseView;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Repository;

/**
 * Registered with Spring as a repository bean, so callers get it by injection; the Connection is
 * still supplied on every call.
 */
@Repository
public class SPProjDao extends DaoBase implements SPProjDaoIF {

    /**
     * Used in the shown code only to write the generated SQL at warn level when a query fails,
     * just before the exception is rethrown.
     */
    private static final Logger _cat = LoggerFactory.getLogger(SPProjDao.class);

    @TaskBaseView.LoadTaskBase
    public SPTaskBase loadSPTask(Connection _conn, int task_obj_key, int company_key, int version) throws ServerException, SQLException {
        StringBuilder _sql = new StringBuilder();
        // Declared outside the try so the catch block can log the generated SQL when it was built.
        SQLStatement _sqlStmt = null;
        int _returnCode = 0;
        Statement _stmt = null;
        ResultSet _rs = null;
        try {
            // The SELECT list repeats user_id and user_name: first for the task owner (u2) and
            // later for the creator (u), so each result row carries two columns with each of those
            // names.
            _sql.append(" SELECT t.task_obj_key, \n");
            _sql.append("            t.company_key, \n");
            _sql.append("            t.proj_obj_key, \n");
            // The parent key is read from sp_task, not from t, so it reflects the versioned
            // attribute row rather than the task table.
            _sql.append("            sp_task.parent_obj_key, \n");
            _sql.append("            oref.obj_type, \n");
            _sql.append("            t.seq_no, \n");
            _sql.append("            t.state_key, \n");
            _sql.append("            t.task_owner_key, \n");
            _sql.append("            pr.proj_name, \n");
            _sql.append("            s.display, \n");
            _sql.append("            u2.user_id, \n");
            _sql.append("            u2.user_name, \n");
            _sql.append("            t.process_key, \n");
            _sql.append("            pro.process_id, \n");
            _sql.append("            pro.process_name, \n");
            _sql.append("            t.process_instance_key, \n");
            _sql.append("            t.state_instance_key, \n");
            _sql.append("            td.deadline, \n");
            _sql.append("            tow.todo_owner, \n");
            _sql.append("            p.topic_summary, \n");
            _sql.append("            t.created_at, \n");
            _sql.append("            t.last_modified_at, \n");
            _sql.append("            t.created_by, \n");
            _sql.append("            u.user_id, \n");
            _sql.append("            u.user_name, \n");
            _sql.append("            sp_task.is_archived_flag, \n");
            _sql.append("            s.is_multi_decision_flag, \n");
            _sql.append("            t.task_id, \n");
            _sql.append("            t.task_desc, \n");
            _sql.append("            sp_task.access_list, \n");
            _sql.append("            sp_task.user_group_access_list, \n");
            _sql.append("            sp_task.subteam_access_list, \n");
            _sql.append("            t.org_access_list, \n");
            _sql.append("            t.has_doc, \n");
            _sql.append("            t.has_uda_set2_task, \n");
            _sql.append("            t.has_uda_set3_task, \n");
            _sql.append("            t.has_uda_set4_task, \n");
            _sql.append("            t.has_uda_set6_task, \n");
            _sql.append("            t.has_uda_set7_task, \n");
            _sql.append("            t.has_issue, \n");
            _sql.append("            t.locked, \n");
            _sql.append("            t.locked_by, \n");
            _sql.append("            pr.status, \n");
            // The finished and rejected flags describe the project's state (psi via project), not
            // the task's own state instance s.
            _sql.append("            psi.is_finished_state_flag, \n");
            _sql.append("            psi.is_rejected_state_flag, \n");
            _sql.append("            t.uda_set, \n");
            _sql.append("            t.sda_set, \n");
            _sql.append("            ts.early_start, \n");
            _sql.append("            ts.early_finish, \n");
            _sql.append("            ts.late_start, \n");
            _sql.append("            ts.late_finish, \n");
            _sql.append("            ts.actual_start, \n");
            _sql.append("            ts.actual_finish, \n");
            _sql.append("            ts.planned_start, \n");
            _sql.append("            ts.planned_finish, \n");
            // The start, finish and duration values read from sa come from the latest baseline
            // schedule activity, not from task_schedule.
            _sql.append("            sa.start_date, \n");
            _sql.append("            sa.finish_date, \n");
            _sql.append("            ts.estimated_finish, \n");
            _sql.append("            ts.remaining_duration, \n");
            _sql.append("            ts.original_duration, \n");
            _sql.append("            ts.duration_at_completion, \n");
            _sql.append("            ts.actual_duration, \n");
            _sql.append("            sa.duration, \n");
            _sql.append("            ts.total_float, \n");
            _sql.append("            ts.start_date_variance, \n");
            _sql.append("            ts.finish_date_variance, \n");
            _sql.append("            pp.sp, \n");
            _sql.append("            pp.pp, \n");
            _sql.append("            t.percentage_est_method, \n");
            _sql.append("            t.weight, \n");
            _sql.append("            t.abs_weight, \n");
            _sql.append("            pc.percentage, \n");
            _sql.append("            pcv.percent_completion, \n");
            _sql.append("            t.sda0, t.sda1, t.sda2, t.sda3, t.sda4, \n");
            _sql.append("            t.sda5, t.sda6, t.sda7, t.sda8, t.sda9, \n");
            _sql.append("            t.sda10, t.sda11, t.sda12, t.sda13, t.sda14, \n");
            _sql.append("            t.sda15, t.sda16, t.sda17, t.sda18, t.sda19, \n");
            _sql.append("            t.uda0, t.uda1, t.uda2, t.uda3, t.uda4, \n");
            _sql.append("            t.uda5, t.uda6, t.uda7, t.uda8, t.uda9, \n");
            _sql.append("            t.uda10, t.uda11, t.uda12, t.uda13, t.uda14, \n");
            _sql.append("            t.uda15, t.uda16, t.uda17, t.uda18, t.uda19, \n");
            _sql.append("            t.uda60, t.uda61, t.uda62, t.uda63, t.uda64, \n");
            _sql.append("            t.uda65, t.uda66, t.uda67, t.uda68, t.uda69, \n");
            _sql.append("            t.uda70, t.uda71, t.uda72, t.uda73, t.uda74, \n");
            _sql.append("            t.uda75, t.uda76, t.uda77, t.uda78, t.uda79, \n");
            _sql.append("            t.knowledge_type, \n");
            _sql.append("            t.is_milestone_flag, \n");
            _sql.append("            sp_task.has_task, \n");
            _sql.append("            t.on_cp_flag, \n");
            _sql.append("            t.mpp_task_unique_id, \n");
            _sql.append("            t.created_from_mpp_flag, \n");
            _sql.append("            t.locked_columns_ref_numbers, \n");
            _sql.append("            sp_task.contain_tasks, \n");
            _sql.append("            sp_task.version, \n");
            _sql.append("            sp_task.gov_commissioned_fund, \n");
            _sql.append("            sp_task.gov_grants_fund, \n");
            _sql.append("            sp_task.gov_others_fund, \n");
            _sql.append("            sp_task.gov_owned_fund \n");
            _sql.append("        FROM task t \n");
            // Each LEFT JOIN from here keeps the task row even when the related row is missing;
            // the selected columns from that table are then null.
            _sql.append("            LEFT JOIN topic p ON t.parent_obj_key = p.topic_obj_key \n");
            _sql.append("            LEFT OUTER JOIN tm_user u2 ON t.task_owner_key = u2.user_key \n");
            // to_do is matched on both the task and its current process instance, so deadlines
            // from other process instances of the same task are left out.
            _sql.append("            LEFT OUTER JOIN to_do td ON (td.obj_key = t.task_obj_key AND \n");
            _sql.append("                td.process_instance_key = t.process_instance_key) \n");
            _sql.append("            LEFT OUTER JOIN todo_owner tow ON (tow.company_key = t.company_key \n");
            _sql.append("                AND tow.obj_type = 3 AND tow.obj_key = t.task_obj_key) \n");
            _sql.append("            LEFT OUTER JOIN process pro ON pro.company_key = t.company_key \n");
            _sql.append("                AND pro.process_key = t.process_key \n");
            _sql.append("            LEFT OUTER JOIN state_instance s ON t.state_instance_key = s.state_instance_key \n");
            _sql.append("            LEFT OUTER JOIN task_schedule ts ON ts.task_obj_key = t.task_obj_key \n");
            // Only uncommitted percent_completion rows ('N') join. If a task has more than one
            // such row, or more than one row in any other one-to-many join here, the result holds
            // one row per combination.
            _sql.append("            LEFT OUTER JOIN percent_completion pc ON (pc.obj_key = t.task_obj_key \n");
            _sql.append("                AND committed_flag='N') \n");
            _sql.append("            LEFT OUTER JOIN percent_completion_view pcv ON pcv.obj_key = t.task_obj_key \n");
            _sql.append("            LEFT OUTER JOIN proj_performance pp ON pp.task_obj_key = t.task_obj_key \n");
            // The scalar subquery picks the highest draft_key among the project's drafts with
            // version_type 'B'. For drafts 4 and 7 it picks 7. With no such draft it yields null,
            // the equality never holds, and every sa column is null.
            _sql.append("            LEFT OUTER JOIN schedule_activity sa ON (sa.task_obj_key = t.task_obj_key \n");
            _sql.append("                AND sa.draft_key = (SELECT max(draft_key) FROM schedule_draft WHERE \n");
            _sql.append("                proj_obj_key = t.proj_obj_key AND version_type = 'B') \n");
            _sql.append("                ) \n");
            // Comma-listed tables are inner joins whose conditions sit in the WHERE clause. The
            // psi outer join attaches to project pr only, so a project with no state instance
            // still matches.
            _sql.append("            , tm_user u, obj_ref oref , project pr \n");
            _sql.append("                LEFT OUTER JOIN state_instance psi ON ( \n");
            _sql.append("                    psi.state_instance_key = pr.state_instance_key \n");
            _sql.append("                ) \n");
            _sql.append("            , sp_task_additional_attr sp_task \n");

            // The :name markers are placeholders that setParameter fills in below. Company and
            // task key together pick one task.
            _sql.append("        WHERE t.company_key = :companyKey \n");
            _sql.append("            AND t.task_obj_key = :taskObjKey \n");
            // Inner conditions: the creator must exist in tm_user, and the project row must exist.
            _sql.append("            AND t.created_by = u.user_key \n");
            _sql.append("            AND pr.proj_obj_key = t.proj_obj_key \n");
            // Only the attribute row with exactly the requested version qualifies. A task whose
            // attribute rows all have other versions is not returned.
            _sql.append("            AND (sp_task.task_obj_key = t.task_obj_key AND sp_task.version = :version) \n");
            // obj_ref supplies the obj_type of the parent named in sp_task, and a parent with no
            // obj_ref row drops the task.
            _sql.append("            AND oref.obj_key = sp_task.parent_obj_key");

            // A plain Statement is enough because executeQuery receives the whole text from
            // genSQLString. The bound values travel inside that text, not as separate JDBC
            // parameters.
            _stmt = _conn.createStatement();
            _sqlStmt = getSQLStatement( _sql.toString() );
            // Binding is by name, so the order of these three calls does not matter. Every
            // placeholder in the text has a matching call.
            _sqlStmt.setParameter("taskObjKey", task_obj_key);
            _sqlStmt.setParameter("companyKey", company_key);
            _sqlStmt.setParameter("version", version);
            _rs = _stmt.executeQuery( _sqlStmt.genSQLString() );
            // Only the first row is used. The query has no ORDER BY, so when the joins produce
            // several rows, which one is returned is not fixed.
            if( _rs.next() ) {
                return new SPTaskBase(_rs);
            }
            // No match gives null rather than an exception, and callers must check for it.
            return null;
        } catch (SQLException sqlEx) {
            // _sqlStmt is still null when the failure came from createStatement or
            // getSQLStatement, and then nothing is logged. The original exception is rethrown
            // unchanged either way.
            if( _sqlStmt != null )
                _cat.warn(_sqlStmt.genSQLString());
            throw sqlEx;
        } finally {
            // Resources close in reverse order of creation. Exceptions from close are swallowed so
            // they do not replace the returned value or the exception already in flight. The
            // Connection is the caller's and is not closed here.
            if( _rs != null )
                try {
                    _rs.close();
                } catch( Exception _ex ) { }
            if( _stmt != null )
                try {
                    _stmt.close();
                } catch( Exception _ex ) { }
        }
    }

    @TaskBaseView.LoadTaskBases
    public List<TaskBase> loadSPTasks(Connection _conn, int parent_obj_key, int company_key, int version) throws ServerException, SQLException {
        StringBuilder _sql = new StringBuilder();
        SQLStatement _sqlStmt = null;
        // Declared for symmetry with loadSPTask and not read in this method.
        int _returnCode = 0;
        Statement _stmt = null;
        ResultSet _rs = null;
        try {
            _sql.append(" SELECT t.task_obj_key, \n");
            _sql.append("            t.company_key, \n");
            _sql.append("            t.proj_obj_key, \n");
            // Same column list and order as loadSPTask, because both methods pass rows to the same
            // SPTaskBase constructor.
            _sql.append("            sp_task.parent_obj_key, \n");
            _sql.append("            oref.obj_type, \n");
            _sql.append("            t.seq_no, \n");
            _sql.append("            t.state_key, \n");
            _sql.append("            t.task_owner_key, \n");
            _sql.append("            pr.proj_name, \n");
            _sql.append("            s.display, \n");
            _sql.append("            u2.user_id, \n");
            _sql.append("            u2.user_name, \n");
            _sql.append("            t.process_key, \n");
            _sql.append("            pro.process_id, \n");
            _sql.append("            pro.process_name, \n");
            _sql.append("            t.process_instance_key, \n");
            _sql.append("            t.state_instance_key, \n");
            _sql.append("            td.deadline, \n");
            _sql.append("            tow.todo_owner, \n");
            _sql.append("            p.topic_summary, \n");
            _sql.append("            t.created_at, \n");
            _sql.append("            t.last_modified_at, \n");
            _sql.append("            t.created_by, \n");
            _sql.append("            u.user_id, \n");
            _sql.append("            u.user_name, \n");
            _sql.append("            sp_task.is_archived_flag, \n");
            _sql.append("            s.is_multi_decision_flag, \n");
            _sql.append("            t.task_id, \n");
            _sql.append("            t.task_desc, \n");
            _sql.append("            sp_task.access_list, \n");
            _sql.append("            sp_task.user_group_access_list, \n");
            _sql.append("            sp_task.subteam_access_list, \n");
            _sql.append("            t.org_access_list, \n");
            _sql.append("            t.has_doc, \n");
            _sql.append("            t.has_uda_set2_task, \n");
            _sql.append("            t.has_uda_set3_task, \n");
            _sql.append("            t.has_uda_set4_task, \n");
            _sql.append("            t.has_uda_set6_task, \n");
            _sql.append("            t.has_uda_set7_task, \n");
            _sql.append("            t.has_issue, \n");
            _sql.append("            t.locked, \n");
            _sql.append("            t.locked_by, \n");
            _sql.append("            pr.status, \n");
            _sql.append("            psi.is_finished_state_flag, \n");
            _sql.append("            psi.is_rejected_state_flag, \n");
            _sql.append("            t.uda_set, \n");
            _sql.append("            t.sda_set, \n");
            _sql.append("            ts.early_start, \n");
            _sql.append("            ts.early_finish, \n");
            _sql.append("            ts.late_start, \n");
            _sql.append("            ts.late_finish, \n");
            _sql.append("            ts.actual_start, \n");
            _sql.append("            ts.actual_finish, \n");
            _sql.append("            ts.planned_start, \n");
            _sql.append("            ts.planned_finish, \n");
            _sql.append("            sa.start_date, \n");
            _sql.append("            sa.finish_date, \n");
            _sql.append("            ts.estimated_finish, \n");
            _sql.append("            ts.remaining_duration, \n");
            _sql.append("            ts.original_duration, \n");
            _sql.append("            ts.duration_at_completion, \n");
            _sql.append("            ts.actual_duration, \n");
            _sql.append("            sa.duration, \n");
            _sql.append("            ts.total_float, \n");
            _sql.append("            ts.start_date_variance, \n");
            _sql.append("            ts.finish_date_variance, \n");
            _sql.append("            pp.sp, \n");
            _sql.append("            pp.pp, \n");
            _sql.append("            t.percentage_est_method, \n");
            _sql.append("            t.weight, \n");
            _sql.append("            t.abs_weight, \n");
            _sql.append("            pc.percentage, \n");
            _sql.append("            pcv.percent_completion, \n");
            _sql.append("            t.sda0, t.sda1, t.sda2, t.sda3, t.sda4, \n");
            _sql.append("            t.sda5, t.sda6, t.sda7, t.sda8, t.sda9, \n");
            _sql.append("            t.sda10, t.sda11, t.sda12, t.sda13, t.sda14, \n");
            _sql.append("            t.sda15, t.sda16, t.sda17, t.sda18, t.sda19, \n");
            _sql.append("            t.uda0, t.uda1, t.uda2, t.uda3, t.uda4, \n");
            _sql.append("            t.uda5, t.uda6, t.uda7, t.uda8, t.uda9, \n");
            _sql.append("            t.uda10, t.uda11, t.uda12, t.uda13, t.uda14, \n");
            _sql.append("            t.uda15, t.uda16, t.uda17, t.uda18, t.uda19, \n");
            _sql.append("            t.uda60, t.uda61, t.uda62, t.uda63, t.uda64, \n");
            _sql.append("            t.uda65, t.uda66, t.uda67, t.uda68, t.uda69, \n");
            _sql.append("            t.uda70, t.uda71, t.uda72, t.uda73, t.uda74, \n");
            _sql.append("            t.uda75, t.uda76, t.uda77, t.uda78, t.uda79, \n");
            _sql.append("            t.knowledge_type, \n");
            _sql.append("            t.is_milestone_flag, \n");
            _sql.append("            sp_task.has_task, \n");
            _sql.append("            t.on_cp_flag, \n");
            _sql.append("            t.mpp_task_unique_id, \n");
            _sql.append("            t.created_from_mpp_flag, \n");
            _sql.append("            t.locked_columns_ref_numbers, \n");
            _sql.append("            sp_task.contain_tasks, \n");
            _sql.append("            sp_task.version, \n");
            _sql.append("            sp_task.gov_commissioned_fund, \n");
            _sql.append("            sp_task.gov_grants_fund, \n");
            _sql.append("            sp_task.gov_others_fund, \n");
            _sql.append("            sp_task.gov_owned_fund \n");
            _sql.append("        FROM task t \n");
            _sql.append("            LEFT JOIN topic p ON t.parent_obj_key = p.topic_obj_key \n");
            _sql.append("            LEFT OUTER JOIN tm_user u2 ON t.task_owner_key = u2.user_key \n");
            _sql.append("            LEFT OUTER JOIN to_do td ON (td.obj_key = t.task_obj_key AND \n");
            _sql.append("                td.process_instance_key = t.process_instance_key) \n");
            _sql.append("            LEFT OUTER JOIN todo_owner tow ON (tow.company_key = t.company_key \n");
            _sql.append("                AND tow.obj_type = 3 AND tow.obj_key = t.task_obj_key) \n");
            _sql.append("            LEFT OUTER JOIN process pro ON pro.company_key = t.company_key \n");
            _sql.append("                AND pro.process_key = t.process_key \n");
            _sql.append("            LEFT OUTER JOIN state_instance s ON t.state_instance_key = s.state_instance_key \n");
            _sql.append("            LEFT OUTER JOIN task_schedule ts ON ts.task_obj_key = t.task_obj_key \n");
            _sql.append("            LEFT OUTER JOIN percent_completion pc ON (pc.obj_key = t.task_obj_key \n");
            _sql.append("                AND committed_flag='N') \n");
            _sql.append("            LEFT OUTER JOIN percent_completion_view pcv ON pcv.obj_key = t.task_obj_key \n");
            _sql.append("            LEFT OUTER JOIN proj_performance pp ON pp.task_obj_key = t.task_obj_key \n");
            // Same latest-baseline choice as loadSPTask, worked out again for each task's own
            // project.
            _sql.append("            LEFT OUTER JOIN schedule_activity sa ON (sa.task_obj_key = t.task_obj_key \n");
            _sql.append("                AND sa.draft_key = (SELECT max(draft_key) FROM schedule_draft WHERE \n");
            _sql.append("                proj_obj_key = t.proj_obj_key AND version_type = 'B') \n");
            _sql.append("                ) \n");
            _sql.append("            , tm_user u, obj_ref oref , project pr \n");
            _sql.append("                LEFT OUTER JOIN state_instance psi ON ( \n");
            _sql.append("                    psi.state_instance_key = pr.state_instance_key \n");
            _sql.append("                ) \n");
            _sql.append("            , sp_task_additional_attr sp_task \n");

            _sql.append("        WHERE t.company_key = :companyKey \n");
            // The filter uses t.parent_obj_key from the task table, while the selected parent
            // column comes from sp_task, so the two can differ on a returned row.
            _sql.append("            AND t.parent_obj_key = :parentObjKey \n");
            // Only rows with uda_set 0 are listed, and tasks with any other uda_set value are
            // skipped.
            _sql.append("            AND t.uda_set = 0 \n");
            _sql.append("            AND t.created_by = u.user_key \n");
            _sql.append("            AND pr.proj_obj_key = t.proj_obj_key \n");
            // The version narrows each task to a single attribute row. A child with no row for
            // this version is omitted rather than returned with nulls.
            _sql.append("            AND (sp_task.task_obj_key = t.task_obj_key AND sp_task.version = :version) \n");
            _sql.append("            AND oref.obj_key = sp_task.parent_obj_key \n");
            // task_obj_key breaks ties in seq_no. For example, two tasks with seq_no 2 and keys 15
            // and 9 come back as 9 and then 15, so the order is repeatable.
            _sql.append("        ORDER BY t.seq_no ASC, t.task_obj_key ASC");
            _stmt = _conn.createStatement();
            _sqlStmt = getSQLStatement( _sql.toString() );
            _sqlStmt.setParameter("parentObjKey", parent_obj_key);
            _sqlStmt.setParameter("companyKey", company_key);
            _sqlStmt.setParameter("version", version);
            // The query text, with its values inlined, is rebuilt and executed on each call.
            // Nothing is cached between calls.
            _rs = _stmt.executeQuery( _sqlStmt.genSQLString() );
            // The raw list holds SPTaskBase objects and is returned as List<TaskBase>.
            List _lis = new ArrayList();
            // When no rows match, the loop does not run and an empty list is returned, never null.
            while( _rs.next() ) {
                // Each row becomes one SPTaskBase. Rows that the one-to-many joins repeat for the
                // same task appear as separate entries.
                _lis.add(new SPTaskBase(_rs));
            }
            return _lis;
        } catch (SQLException sqlEx) {
            // This logs only if the statement text was built before the failure, then rethrows the
            // same exception.
            if( _sqlStmt != null )
                _cat.warn(_sqlStmt.genSQLString());
            throw sqlEx;
        } finally {
            // Cleanup runs on success and on failure alike, and close errors are ignored. The
            // caller keeps ownership of the Connection.
            if( _rs != null )
                try {
                    _rs.close();
                } catch( Exception _ex ) { }
            if( _stmt != null )
                try {
                    _stmt.close();
                } catch( Exception _ex ) { }
        }
    }

}
