package com.fenmetia.tm.data;

import com.fenmetia.framework.common.DaoBase;
import com.fenmetia.framework.common.Literal;
import com.fenmetia.framework.common.SQLStatement;
import com.fenmetia.tm.aspect.TaskBaseView;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.aspectj.runtime.internal.AroundClosure;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Repository;

@Repository
public class SPProjDao extends DaoBase implements SPProjDaoIF {
	private static final Logger _cat = LoggerFactory.getLogger(SPProjDao.class);

	/**
	 * Loads the tasks of one project whose sp_task row has the given version and whose uda_set is
	 * 0, one SPTaskBase per result row. The result is an empty list, never null, when nothing
	 * matches. Only the result set and statement are closed here; the connection stays open and
	 * belongs to the caller.
	 */
	private static final List loadAllSPTasksByProject_aroundBody4(SPProjDao dao, Connection _conn, int projObjKey,
			int companyKey, int version) {
		try {
			StringBuilder _sql = new StringBuilder();
			SQLStatement _sqlStmt = null;
			int _returnCode = 0;
			Statement _stmt = null;
			ResultSet _rs = null;

			try {
				// This select list is repeated in findSPTasks and both feed the same SPTaskBase
				// constructor, so a column added, removed or moved here has to change there too.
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
				// u (creator) repeats the user_id and user_name names already taken by u2 (owner).
				// JDBC lookup by column name returns the first match, so the creator pair is
				// reachable only by position.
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
				_sql
						.append("            LEFT JOIN topic p ON t.parent_obj_key = p.topic_obj_key \n");
				_sql.append("            LEFT OUTER JOIN tm_user u2 ON t.task_owner_key = u2.user_key \n");
				_sql
						.append("            LEFT OUTER JOIN to_do td ON (td.obj_key = t.task_obj_key AND \n");
				_sql.append("                td.process_instance_key = t.process_instance_key) \n");
				_sql
						.append("            LEFT OUTER JOIN todo_owner tow ON (tow.company_key = t.company_key \n");
				_sql.append("                AND tow.obj_type = 3 AND tow.obj_key = t.task_obj_key) \n");
				_sql
						.append("            LEFT OUTER JOIN process pro ON pro.company_key = t.company_key \n");
				_sql.append("                AND pro.process_key = t.process_key \n");
				_sql
						.append("            LEFT OUTER JOIN state_instance s ON t.state_instance_key = s.state_instance_key \n");
				_sql.append("            LEFT OUTER JOIN task_schedule ts ON ts.task_obj_key = t.task_obj_key \n");
				_sql.append("            LEFT OUTER JOIN percent_completion pc ON (pc.obj_key = t.task_obj_key \n");
				_sql.append("                AND committed_flag='N') \n");
				_sql
						.append("            LEFT OUTER JOIN percent_completion_view pcv ON pcv.obj_key = t.task_obj_key \n");
				_sql
						.append("            LEFT OUTER JOIN proj_performance pp ON pp.task_obj_key = t.task_obj_key \n");
				_sql
						.append("            LEFT OUTER JOIN schedule_activity sa ON (sa.task_obj_key = t.task_obj_key \n");
				// Only the highest draft_key of version_type 'B' in the task's project is joined.
				// With no such draft the subquery yields null, the equality fails, and the sa
				// columns come back null while the task row stays.
				_sql
						.append("                AND sa.draft_key = (SELECT max(draft_key) FROM schedule_draft WHERE \n");
				_sql
						.append("                proj_obj_key = t.proj_obj_key AND version_type = 'B') \n");
				_sql.append("                ) \n");
				// These comma joins act as inner joins through the WHERE clause. A task with no
				// creator in tm_user, no project row, no sp_task row or no obj_ref for its parent
				// is left out entirely.
				_sql
						.append("            , tm_user u, obj_ref oref, project pr \n");
				// An explicit JOIN binds tighter than the commas, so this ON clause can only refer
				// to pr, not to t or the other tables before the comma.
				_sql
						.append("                LEFT OUTER JOIN state_instance psi ON ( \n");
				_sql
						.append("                    psi.state_instance_key = pr.state_instance_key \n");
				_sql.append("                ) \n");
				_sql
						.append("            , sp_task_additional_attr sp_task \n");
				_sql.append("        WHERE t.company_key = :companyKey \n");
				_sql.append("            AND t.proj_obj_key = :projObjKey \n");
				_sql.append("            AND t.uda_set = 0 \n");
				_sql.append("            AND t.created_by = u.user_key \n");
				_sql.append("            AND pr.proj_obj_key = t.proj_obj_key \n");
				// The version filter keeps one sp_task row per task. Without it, each stored
				// version would add a row for the task.
				_sql
						.append("            AND (sp_task.task_obj_key = t.task_obj_key AND sp_task.version = :version) \n");
				_sql.append("            AND oref.obj_key = sp_task.parent_obj_key \n");
				_sql.append("        ORDER BY t.seq_no ASC, t.task_obj_key ASC");

				// The named :parameters are filled in by SQLStatement, and the text from
				// genSQLString is what runs. The same text is logged on failure.
				_stmt = _conn.createStatement();
				_sqlStmt = dao.getSQLStatement(_sql.toString());
				_sqlStmt.setParameter("projObjKey", projObjKey);
				_sqlStmt.setParameter("companyKey", companyKey);
				_sqlStmt.setParameter("version", version);

				_rs = _stmt.executeQuery(_sqlStmt.genSQLString());
				List _lis = new ArrayList();

				while (_rs.next()) {
					_lis.add(new SPTaskBase(_rs));
				}
				return _lis;

			} catch (SQLException e0) {
				// The failing SQL is logged before the exception goes on unchanged. _sqlStmt is
				// still null if building the statement itself failed, so nothing is logged then.
				if (_sqlStmt != null)
					_cat.warn(_sqlStmt.genSQLString());
				throw e0;
			} finally {
				// The result set is closed before its statement. Errors from close are dropped so
				// they cannot replace the returned list or the exception already in flight.
				if (_rs != null)
					try {
						_rs.close();
					} catch (Exception e) {
					}
				if (_stmt != null)
					try {
						_stmt.close();
					} catch (Exception e) {
					}
			}
		} catch (Throwable undeclared) {
			// Any throwable, the checked SQLException included, leaves this method as it was
			// thrown, without being wrapped or declared.
			throw rethrow$(undeclared);
		}
	}

	// Runs the query, then lets the TaskBaseView aspect fill in project attributes and the archived flag.
	@SuppressWarnings({ "all", "unchecked" })
	private static final List loadAllSPTasksByProject_aroundBody5$advice(SPProjDao dao, Connection _conn,
			int projObjKey, int companyKey, int version,
			TaskBaseView aspectInstance, AroundClosure aroundClosure) {
		AroundClosure closure = aroundClosure;
		List _data = loadAllSPTasksByProject_aroundBody4(dao, _conn, projObjKey, companyKey, version);

		TaskBaseView.ajc$inlineAccessMethod$com_fenmetia_tm_aspect_TaskBaseView$com_fenmetia_tm_aspect_TaskBaseView$injectProjAttribute(aspectInstance,
				_data);
		TaskBaseView.ajc$inlineAccessMethod$com_fenmetia_tm_aspect_TaskBaseView$com_fenmetia_tm_aspect_TaskBaseView$computeIsArchivedFlag(aspectInstance,
				_data);
		return _data;
	}

	/**
	 * Unlike loadAllSPTasksByProject, this query has no project, version or uda_set filter, so
	 * every sp_task version of every matching task in the company comes back as its own row.
	 * Narrowing is left to extraWhere.
	 */
	private static final List findSPTasks_aroundBody6(SPProjDao dao, Connection _conn, int companyKey,
			Literal extraWhere) {
		try {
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
				// Kept column for column in step with the select list in loadAllSPTasksByProject.
				_sql
						.append("            sp_task.gov_commissioned_fund, \n");
				_sql.append("            sp_task.gov_grants_fund, \n");
				_sql.append("            sp_task.gov_others_fund, \n");
				_sql.append("            sp_task.gov_owned_fund \n");
				_sql.append("        FROM task t \n");
				_sql
						.append("            LEFT JOIN topic p ON t.parent_obj_key = p.topic_obj_key \n");
				_sql.append("            LEFT OUTER JOIN tm_user u2 ON t.task_owner_key = u2.user_key \n");
				_sql
						.append("            LEFT OUTER JOIN to_do td ON (td.obj_key = t.task_obj_key AND \n");
				_sql.append("                td.process_instance_key = t.process_instance_key) \n");
				_sql
						.append("            LEFT OUTER JOIN todo_owner tow ON (tow.company_key = t.company_key \n");
				_sql.append("                AND tow.obj_type = 3 AND tow.obj_key = t.task_obj_key) \n");
				_sql
						.append("            LEFT OUTER JOIN process pro ON pro.company_key = t.company_key \n");
				_sql.append("                AND pro.process_key = t.process_key \n");
				_sql
						.append("            LEFT OUTER JOIN state_instance s ON t.state_instance_key = s.state_instance_key \n");
				_sql.append("            LEFT OUTER JOIN task_schedule ts ON ts.task_obj_key = t.task_obj_key \n");
				_sql.append("            LEFT OUTER JOIN percent_completion pc ON (pc.obj_key = t.task_obj_key \n");
				_sql.append("                AND committed_flag='N') \n");
				_sql
						.append("            LEFT OUTER JOIN percent_completion_view pcv ON pcv.obj_key = t.task_obj_key \n");
				_sql
						.append("            LEFT OUTER JOIN proj_performance pp ON pp.task_obj_key = t.task_obj_key \n");
				_sql
						.append("            LEFT OUTER JOIN schedule_activity sa ON (sa.task_obj_key = t.task_obj_key \n");
				_sql
						.append("                AND sa.draft_key = (SELECT max(draft_key) FROM schedule_draft WHERE \n");
				_sql
						.append("                proj_obj_key = t.proj_obj_key AND version_type = 'B') \n");
				_sql.append("                ) \n");
				// Comma joins here also drop tasks lacking a creator, project, sp_task row or
				// obj_ref parent. The psi join can only refer to pr.
				_sql
						.append("            , tm_user u, obj_ref oref, project pr \n");
				_sql
						.append("                LEFT OUTER JOIN state_instance psi ON ( \n");
				_sql
						.append("                    psi.state_instance_key = pr.state_instance_key \n");
				_sql.append("                ) \n");
				_sql
						.append("            , sp_task_additional_attr sp_task \n");
				_sql.append("        WHERE t.company_key = :companyKey \n");
				_sql.append("            AND t.created_by = u.user_key \n");
				_sql.append("            AND pr.proj_obj_key = t.proj_obj_key \n");
				_sql.append("            AND (sp_task.task_obj_key = t.task_obj_key) \n");
				_sql.append("            AND oref.obj_key = sp_task.parent_obj_key \n");
				// extraWhere follows AND directly, so it must be a complete condition. It can
				// refer only to the aliases in this query, such as t, sp_task, pr, oref, u or ts.
				_sql.append("            AND :extraWhere \n");
				_sql.append("        ORDER BY t.seq_no ASC, t.task_obj_key ASC");

				_stmt = _conn.createStatement();
				_sqlStmt = dao.getSQLStatement(_sql.toString());
				_sqlStmt.setParameter("companyKey", companyKey);
				// The Literal is placed into the text by SQLStatement when genSQLString runs.
				_sqlStmt.setParameter("extraWhere", extraWhere);

				_rs = _stmt.executeQuery(_sqlStmt.genSQLString());
				List _lis = new ArrayList();

				while (_rs.next()) {
					_lis.add(new SPTaskBase(_rs));
				}
				return _lis;

			} catch (SQLException e0) {
				// Logs the generated SQL, including the extraWhere text, before the exception goes
				// on unchanged.
				if (_sqlStmt != null)
					_cat.warn(_sqlStmt.genSQLString());
				throw e0;
			} finally {
				// Closes the result set and then the statement, ignoring close errors. The
				// connection remains the caller's to close.
				if (_rs != null)
					try {
						_rs.close();
					} catch (Exception e) {
					}
				if (_stmt != null)
					try {
						_stmt.close();
					} catch (Exception e) {
					}
			}
		} catch (Throwable undeclared) {
			// Checked exceptions escape as they are, without being declared on this method.
			throw rethrow$(undeclared);
		}
	}

	// Runs the query, then lets the TaskBaseView aspect fill in project attributes and the archived flag.
	@SuppressWarnings({ "all", "unchecked" })
	private static final List findSPTasks_aroundBody7$advice(SPProjDao dao, Connection _conn, int companyKey,
			Literal extraWhere, TaskBaseView aspectInstance,
			AroundClosure aroundClosure) {
		AroundClosure closure = aroundClosure;
		List _data = findSPTasks_aroundBody6(dao, _conn, companyKey, extraWhere);

		TaskBaseView.ajc$inlineAccessMethod$com_fenmetia_tm_aspect_TaskBaseView$com_fenmetia_tm_aspect_TaskBaseView$injectProjAttribute(aspectInstance,
				_data);
		TaskBaseView.ajc$inlineAccessMethod$com_fenmetia_tm_aspect_TaskBaseView$com_fenmetia_tm_aspect_TaskBaseView$computeIsArchivedFlag(aspectInstance,
				_data);
		return _data;
	}

	// Rethrows any throwable unchanged without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
		// The cast to T is erased at runtime, so the throwable is thrown as it is, with no check.
		// The RuntimeException return type lets callers write "throw rethrow$(x)" so the compiler
		// treats that path as ending.
		throw (T) thrown;
	}

}
