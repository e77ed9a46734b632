/*
 * Loads task records and turns each result row into an SPTaskBase. Each record is joined with its
 * owner and creator, workflow state, to-do data, schedule figures, performance and completion
 * values, and a row of sp_task_additional_attr. All four query methods build the same select list
 * and FROM clause; they differ only in their WHERE filters and in whether one row or an ordered
 * list comes back. Each method builds SQL text with named placeholders, passes it to the inherited
 * getSQLStatement, binds values, renders the final string and runs it on a plain Statement over
 * the caller's Connection. Every method closes its result set and statement but leaves the
 * connection open for the caller.
 */
package com.fenmetia.tm.data;

import com.fenmetia.framework.common.Literal;
import com.fenmetia.framework.common.SQLStatement;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Repository;

@Repository
public class SPProjMQDao extends SPProjDao {

    /**
     * Shared by all four loaders to log, at warn level, the rendered SQL of a query that failed.
     */
    private static final Logger _cat = LoggerFactory.getLogger(SPProjMQDao.class);

    /**
     * Sets the inherited database type to 1 during construction, so the value is in place before
     * any loader calls getSQLStatement.
     */
    public SPProjMQDao(){
        this.setDbType(1);
    }



    /**
     * Loads one task by key within a company, taking the sp_task_additional_attr row whose version
     * equals the argument. Unlike the two list loaders, it applies no uda_set filter. Only the
     * first result row is used, so if a left-joined table such as to_do matches twice, the second
     * row is ignored.
     */
    @Override
    public SPTaskBase loadSPTask(Connection _conn, int taskObjKey, int companyKey, int version) throws SQLException {
        // Built fresh on every call as a local, so concurrent calls on this singleton bean never
        // share query text.
        StringBuilder _sql = new StringBuilder();
        SQLStatement _sqlStmt = null;
        int _returnCode = 0;
        Statement _stmt = null;
        ResultSet _rs = null;
        try {
            // The same columns, in the same order, appear in all four loaders, and every row goes
            // to the same SPTaskBase constructor. Any column added, removed or moved here must
            // change the same way in the other three methods.
            _sql.append(" SELECT t.task_obj_key, \n");
            _sql.append("            t.company_key, \n");
            _sql.append("            t.proj_obj_key, \n");
            // The parent key is taken from the versioned sp_task row rather than from task. Two
            // versions of the same task can therefore report different parents.
            _sql.append("            sp_task.parent_obj_key, \n");
            // oref is inner-joined on that sp_task parent key in the WHERE clause. A task whose
            // versioned parent has no obj_ref row is dropped from the result entirely.
            _sql.append("            oref.obj_type, \n");
            _sql.append("            t.seq_no, \n");
            _sql.append("            t.state_key, \n");
            _sql.append("            t.task_owner_key, \n");
            _sql.append("            pr.proj_name, \n");
            _sql.append("            s.display, \n");
            // u2 is the task owner and is left-joined. This user_id and user_name come back NULL
            // when task_owner_key matches no tm_user row.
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
            // This second user_id/user_name pair belongs to the creator u, inner-joined through
            // created_by. The result set therefore holds two columns named user_id and two named
            // user_name, told apart only by their position.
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
            // These finished and rejected flags describe the project's state instance, not the
            // task's. They are NULL when the project's state_instance_key matches no row.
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
            // The sa columns come from the schedule activity chosen by the draft subquery in the
            // FROM clause. They are NULL when no such activity exists.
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
            // Square brackets quote the column name so it is read as an identifier; this quoting
            // is T-SQL syntax and ties the query to that dialect.
            _sql.append("            pc.[percent], \n");
            _sql.append("            pcv.percent_completion, \n");
            // The attribute columns are sda0–sda19, then uda0–uda19, then uda60–uda79. The row
            // mapper receives exactly this layout, with the jump from uda19 to uda60.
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
            // In the three versioned loaders this column always equals the version argument. In
            // findSPTasks it shows which version each returned row carries.
            _sql.append("            sp_task.version, \n");
            _sql.append("            sp_task.gov_commissioned_fund, \n");
            _sql.append("            sp_task.gov_grants_fund, \n");
            _sql.append("            sp_task.gov_others_fund, \n");
            _sql.append("            sp_task.gov_owned_fund \n");
            // FROM mixes explicit joins with comma-separated tables. The explicit joins down to
            // schedule_activity all hang off task t, while the comma-listed tables are joined by
            // conditions in WHERE.
            _sql.append("        FROM task t \n");
            // A left join keeps the task row when the joined row is missing and fills its columns
            // with NULL. A joined table with several matching rows instead repeats the task row
            // once per match.
            _sql.append("            LEFT JOIN topic p ON t.parent_obj_key = p.topic_obj_key \n");
            _sql.append("            LEFT OUTER JOIN tm_user u2 ON t.task_owner_key = u2.user_key \n");
            // The to-do row must match both the task and the process instance recorded on the
            // task. To-do rows from other process instances of the same task are not joined.
            _sql.append("            LEFT OUTER JOIN to_do td ON (td.obj_key = t.task_obj_key AND \n");
            _sql.append("                td.process_instance_key = t.process_instance_key) \n");
            _sql.append("            LEFT OUTER JOIN todo_owner tow ON (tow.company_key = t.company_key \n");
            _sql.append("                AND tow.obj_type = 3 AND tow.obj_key = t.task_obj_key) \n");
            // The process is matched on company as well as process key, so a process key that
            // exists only in another company leaves the process columns NULL.
            _sql.append("            LEFT OUTER JOIN process pro ON pro.company_key = t.company_key \n");
            _sql.append("                AND pro.process_key = t.process_key \n");
            // s is the task's own state instance. Its display text and multi-decision flag are
            // NULL when the task's state_instance_key matches no row.
            _sql.append("            LEFT OUTER JOIN state_instance s ON t.state_instance_key = s.state_instance_key \n");
            _sql.append("            LEFT OUTER JOIN task_schedule ts ON ts.task_obj_key = t.task_obj_key \n");
            // Only completion rows whose committed_flag is 'N' are joined, so committed
            // percentages never reach pc.[percent].
            _sql.append("            LEFT OUTER JOIN percent_completion pc ON (pc.obj_key = t.task_obj_key \n");
            _sql.append("                AND committed_flag='N') \n");
            // The completion view and project performance rows are matched on the task key alone.
            _sql.append("            LEFT OUTER JOIN percent_completion_view pcv ON pcv.obj_key = t.task_obj_key \n");
            _sql.append("            LEFT OUTER JOIN proj_performance pp ON pp.task_obj_key = t.task_obj_key \n");
            // The subquery picks the highest draft_key among the project's schedule_draft rows
            // with version_type 'B'. With drafts 4 and 7 of that type, only activities in draft 7
            // are joined. With no such draft, max yields NULL, the equality is never true, and the
            // sa columns are NULL while the task row is kept.
            _sql.append("            LEFT OUTER JOIN schedule_activity sa ON (sa.task_obj_key = t.task_obj_key \n");
            _sql.append("                AND sa.draft_key = (SELECT max(draft_key) FROM schedule_draft WHERE \n");
            _sql.append("                proj_obj_key = t.proj_obj_key AND version_type = 'B') \n");
            _sql.append("                ) \n");
            // These comma-listed tables act as inner joins through the WHERE conditions. A task
            // missing its creator, project, obj_ref row or versioned sp_task row yields no result
            // row at all.
            _sql.append("            , tm_user u, obj_ref oref , project pr \n");
            // Explicit joins bind tighter than commas, so this LEFT OUTER JOIN attaches to project
            // pr alone. Its ON clause can refer to pr but not to t or any earlier alias.
            _sql.append("                LEFT OUTER JOIN state_instance psi ON ( \n");
            _sql.append("                    psi.state_instance_key = pr.state_instance_key \n");
            _sql.append("                ) \n");
            _sql.append("            , sp_task_additional_attr sp_task \n");
            // :companyKey and the other colon names are placeholders that SQLStatement fills in
            // below, not JDBC parameters. Each name must match a setParameter call exactly.
            _sql.append("        WHERE t.company_key = :companyKey \n");
            _sql.append("            AND t.task_obj_key = :taskObjKey \n");
            _sql.append("            AND t.created_by = u.user_key \n");
            _sql.append("            AND pr.proj_obj_key = t.proj_obj_key \n");
            // The version condition selects a single sp_task row for the task. If the task has no
            // additional-attribute row at that version, the whole task is filtered out.
            _sql.append("            AND (sp_task.task_obj_key = t.task_obj_key AND sp_task.version = :version) \n");
            _sql.append("            AND oref.obj_key = sp_task.parent_obj_key");

            // The Statement is created before the SQL is prepared. If createStatement throws,
            // _sqlStmt is still null and the catch block logs nothing.
            _stmt = _conn.createStatement();

            // getSQLStatement comes from SPProjDao. The three setParameter calls that follow bind
            // every placeholder in this query's text.
            _sqlStmt = getSQLStatement(_sql.toString());
            _sqlStmt.setParameter("taskObjKey", taskObjKey);
            _sqlStmt.setParameter("companyKey", companyKey);
            _sqlStmt.setParameter("version", version);

            // genSQLString renders the text with the bound values filled in, and that string is
            // what the database executes.
            _rs = _stmt.executeQuery(_sqlStmt.genSQLString());

            // The constructor reads the current row. There is no loop, so at most one row becomes
            // a task.
            if (_rs.next())
                return new SPTaskBase(_rs);

            // No row means the key, company or version did not match, or an inner-joined row was
            // missing. Callers must handle the null.
            return null;
        }
        catch (SQLException sqle) {
            // Logs the rendered SQL, with its values, at warn level so the failing query can be
            // rerun by hand. The same exception is then rethrown unchanged; the exception itself
            // is not logged here.
            if (_sqlStmt != null) {
                _cat.warn(_sqlStmt.genSQLString());
            }
            throw sqle;
        }
        finally {
            // The result set is closed before its statement. Close errors are swallowed so they
            // cannot replace the return value or the SQLException already propagating. The
            // connection stays open because the caller owns it.
            if (_rs != null) {
                try {
                    _rs.close();
                } catch (Exception e) {
                }
            }
            // The statement is closed even when executeQuery threw and no result set was ever
            // opened.
            if (_stmt != null) {
                try {
                    _stmt.close();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Returns the company's tasks whose task-table parent_obj_key equals parentObjKey, each with
     * its sp_task row at the requested version. Tasks with a uda_set other than 0 are left out,
     * and the rest are ordered by seq_no and then key. Returns an empty list, never null, when
     * nothing matches.
     */
    @Override
    public List<SPTaskBase> loadSPTasks(Connection _conn, int parentObjKey, int companyKey, int version) throws SQLException {
        StringBuilder _sql = new StringBuilder();
        SQLStatement _sqlStmt = null;
        int _returnCode = 0;
        Statement _stmt = null;
        ResultSet _rs = null;
        try {
            _sql.append(" SELECT t.task_obj_key, \n");
            _sql.append("            t.company_key, \n");
            _sql.append("            t.proj_obj_key, \n");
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
            _sql.append("            pc.[percent], \n");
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
            // The filter uses the parent stored on task t. The returned parent column and the
            // obj_ref join use sp_task.parent_obj_key, so for a given version the two parents can
            // differ.
            _sql.append("            AND t.parent_obj_key = :parentObjKey \n");
            // Only tasks with uda_set 0 are kept. loadSPTask has no such filter, so a task it
            // finds by key can be missing from this list.
            _sql.append("            AND t.uda_set = 0 \n");
            _sql.append("            AND t.created_by = u.user_key \n");
            _sql.append("            AND pr.proj_obj_key = t.proj_obj_key \n");
            _sql.append("            AND (sp_task.task_obj_key = t.task_obj_key AND sp_task.version = :version) \n");
            _sql.append("            AND oref.obj_key = sp_task.parent_obj_key \n");
            // seq_no orders the siblings and task_obj_key breaks ties. Tasks (seq 2, key 9), (seq
            // 1, key 20) and (seq 1, key 15) come back as keys 15, 20, 9.
            _sql.append("        ORDER BY seq_no ASC, task_obj_key ASC");

            _stmt = _conn.createStatement();

            _sqlStmt = getSQLStatement(_sql.toString());
            // parentObjKey fills the :parentObjKey placeholder; the company and version bindings
            // match those of loadSPTask.
            _sqlStmt.setParameter("parentObjKey", parentObjKey);
            _sqlStmt.setParameter("companyKey", companyKey);
            _sqlStmt.setParameter("version", version);

            _rs = _stmt.executeQuery(_sqlStmt.genSQLString());

            // The list is created only after the query succeeded. A task appears once per result
            // row, so a left join with several matches adds that task more than once.
            List<SPTaskBase> _lis = new ArrayList<SPTaskBase>();
            while (_rs.next()) {
                _lis.add(new SPTaskBase(_rs));
            }

            // An empty list, not null, is returned when no task matches.
            return _lis;
        }
        catch (SQLException sqle) {
            // As in loadSPTask, the rendered query is logged and the same SQLException rethrown.
            if (_sqlStmt != null) {
                _cat.warn(_sqlStmt.genSQLString());
            }
            throw sqle;
        }
        finally {
            // Same cleanup order as loadSPTask: result set first, then statement, with close
            // errors ignored and the connection left open.
            if (_rs != null) {
                try {
                    _rs.close();
                } catch (Exception e) {
                }
            }
            if (_stmt != null) {
                try {
                    _stmt.close();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Loads every task of one project in the company at the given additional-attribute version,
     * with the same uda_set 0 filter as loadSPTasks. Parents are not filtered, so tasks under any
     * parent come back in one flat list rather than grouped by parent. Returns an empty list when
     * nothing matches.
     */
    @Override
    public List<SPTaskBase> loadAllSPTasksByProject(Connection _conn, int projObjKey, int companyKey, int version) throws SQLException {
        StringBuilder _sql = new StringBuilder();
        SQLStatement _sqlStmt = null;
        int _returnCode = 0;
        Statement _stmt = null;
        ResultSet _rs = null;
        try {
            _sql.append(" SELECT t.task_obj_key, \n");
            _sql.append("            t.company_key, \n");
            _sql.append("            t.proj_obj_key, \n");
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
            _sql.append("            pc.[percent], \n");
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
            _sql.append("            LEFT OUTER JOIN schedule_activity sa ON (sa.task_obj_key = t.task_obj_key \n");
            _sql.append("                AND sa.draft_key = (SELECT max(draft_key) FROM schedule_draft WHERE \n");
            _sql.append("                proj_obj_key = t.proj_obj_key AND version_type = 'B') \n");
            _sql.append("                ) \n");
            _sql.append("            , tm_user u, obj_ref oref, project pr \n");
            _sql.append("                LEFT OUTER JOIN state_instance psi ON ( \n");
            _sql.append("                    psi.state_instance_key = pr.state_instance_key \n");
            _sql.append("                ) \n");
            _sql.append("            , sp_task_additional_attr sp_task \n");
            _sql.append("        WHERE t.company_key = :companyKey \n");
            // The filter uses the project key stored on task. pr is joined on the same key, so
            // project name and status repeat on every row.
            _sql.append("            AND t.proj_obj_key = :projObjKey \n");
            // As in loadSPTasks, only tasks with uda_set 0 are returned.
            _sql.append("            AND t.uda_set = 0 \n");
            _sql.append("            AND t.created_by = u.user_key \n");
            _sql.append("            AND pr.proj_obj_key = t.proj_obj_key \n");
            _sql.append("            AND (sp_task.task_obj_key = t.task_obj_key AND sp_task.version = :version) \n");
            _sql.append("            AND oref.obj_key = sp_task.parent_obj_key \n");
            // seq_no is compared across all parents, so tasks of different parents with equal
            // seq_no sit next to each other, ordered only by key.
            _sql.append("        ORDER BY seq_no ASC, task_obj_key ASC");

            _stmt = _conn.createStatement();

            _sqlStmt = getSQLStatement(_sql.toString());
            // projObjKey fills :projObjKey; no parent placeholder exists in this query.
            _sqlStmt.setParameter("projObjKey", projObjKey);
            _sqlStmt.setParameter("companyKey", companyKey);
            _sqlStmt.setParameter("version", version);

            _rs = _stmt.executeQuery(_sqlStmt.genSQLString());

            // Each result row becomes one element, in the order of the ORDER BY clause.
            List<SPTaskBase> _lis = new ArrayList<SPTaskBase>();
            while (_rs.next()) {
                _lis.add(new SPTaskBase(_rs));
            }

            return _lis;
        }
        catch (SQLException sqle) {
            // The rendered query, with the project, company and version values, is logged before
            // the original exception is rethrown.
            if (_sqlStmt != null) {
                _cat.warn(_sqlStmt.genSQLString());
            }
            throw sqle;
        }
        finally {
            // Cleanup matches the other loaders: result set, then statement, errors on close
            // ignored, connection untouched.
            if (_rs != null) {
                try {
                    _rs.close();
                } catch (Exception e) {
                }
            }
            if (_stmt != null) {
                try {
                    _stmt.close();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Loads the company's tasks that satisfy a condition built by the caller. Unlike the other
     * loaders, it applies neither a version filter on sp_task nor the uda_set 0 filter. Without
     * such terms in extraWhere, a task with several additional-attribute versions appears once per
     * version.
     */
    @Override
    public List<SPTaskBase> findSPTasks(Connection _conn, int companyKey, Literal extraWhere) throws SQLException {
        StringBuilder _sql = new StringBuilder();
        SQLStatement _sqlStmt = null;
        int _returnCode = 0;
        Statement _stmt = null;
        ResultSet _rs = null;
        try {
            _sql.append(" SELECT t.task_obj_key, \n");
            _sql.append("            t.company_key, \n");
            _sql.append("            t.proj_obj_key, \n");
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
            _sql.append("            pc.[percent], \n");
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
            _sql.append("            LEFT OUTER JOIN schedule_activity sa ON (sa.task_obj_key = t.task_obj_key \n");
            _sql.append("                AND sa.draft_key = (SELECT max(draft_key) FROM schedule_draft WHERE \n");
            _sql.append("                proj_obj_key = t.proj_obj_key AND version_type = 'B') \n");
            _sql.append("                ) \n");
            _sql.append("            , tm_user u, obj_ref oref, project pr \n");
            _sql.append("                LEFT OUTER JOIN state_instance psi ON ( \n");
            _sql.append("                    psi.state_instance_key = pr.state_instance_key \n");
            _sql.append("                ) \n");
            _sql.append("            , sp_task_additional_attr sp_task \n");
            // Only the company condition and the join conditions are fixed here; all other
            // filtering comes from extraWhere.
            _sql.append("        WHERE t.company_key = :companyKey \n");
            _sql.append("            AND t.created_by = u.user_key \n");
            _sql.append("            AND pr.proj_obj_key = t.proj_obj_key \n");
            // There is no version condition, so every sp_task row of the task joins and yields its
            // own result row.
            _sql.append("            AND (sp_task.task_obj_key = t.task_obj_key) \n");
            _sql.append("            AND oref.obj_key = sp_task.parent_obj_key \n");
            // The caller's condition is substituted for :extraWhere after AND, so it must render
            // as a complete boolean condition. Columns it names must use the aliases defined in
            // this FROM clause, such as t, sp_task, pr or ts.
            _sql.append("            AND :extraWhere \n");
            // Ordering matches the other list loaders, by seq_no and then key. When several
            // versions of one task are returned, they share both values and their relative order
            // is not set by this clause.
            _sql.append("        ORDER BY seq_no ASC, task_obj_key ASC");

            _stmt = _conn.createStatement();

            _sqlStmt = getSQLStatement(_sql.toString());
            _sqlStmt.setParameter("companyKey", companyKey);
            // extraWhere is bound as a Literal, so the rendered query contains the condition text
            // the caller built.
            _sqlStmt.setParameter("extraWhere", extraWhere);

            // If the caller's condition is malformed or names an unknown column, execution throws
            // and the catch block logs the rendered query, including that condition.
            _rs = _stmt.executeQuery(_sqlStmt.genSQLString());

            // Each matching row, including each extra version of the same task, becomes one
            // SPTaskBase.
            List<SPTaskBase> _lis = new ArrayList<SPTaskBase>();
            while (_rs.next()) {
                _lis.add(new SPTaskBase(_rs));
            }

            // An empty list, not null, is returned when the condition matches nothing.
            return _lis;
        }
        catch (SQLException sqle) {
            // Logging the rendered text shows the exact condition that was substituted, which is
            // the part most likely to differ between failing calls.
            if (_sqlStmt != null) {
                _cat.warn(_sqlStmt.genSQLString());
            }
            throw sqle;
        }
        finally {
            // The result set is closed first, then the statement; close errors are ignored so the
            // original outcome propagates.
            if (_rs != null) {
                try {
                    _rs.close();
                } catch (Exception e) {
                }
            }
            // The statement is released even when the query failed; the caller's connection stays
            // open.
            if (_stmt != null) {
                try {
                    _stmt.close();
                } catch (Exception e) {
                }
            }
        }
    }

}
