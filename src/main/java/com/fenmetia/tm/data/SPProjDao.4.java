package com.fenmetia.tm.data;

import com.fenmetia.framework.common.DaoBase;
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

/**
 * Repository for phase reports, working progress and attachments. Every method runs on the
 * caller's connection and closes only the Statement and ResultSet it opens; the connection is
 * never closed here.
 */
@Repository
public class SPProjDao extends DaoBase implements SPProjDaoIF {
	 private static final Logger _cat = LoggerFactory.getLogger( SPProjDao.class );

	/**
	 * Lists the project's unarchived phase reports, oldest report_begin_at first. Returns an empty
	 * list, never null, when nothing matches.
	 */
	public @Override
	List<SpPhaseReport> loadSpPhaseReportsByProjKey(Connection _conn, int projObjKey) throws SQLException {
		StringBuilder _sql = new StringBuilder();
		SQLStatement _sqlStmt = null;
		int _returnCode = 0;
		Statement _stmt = null;
		ResultSet _rs = null;
		try {
			_sql.append(" SELECT spr.proj_obj_key, \n");
			_sql.append("            spr.current_version, \n");
			_sql.append("            spr.report_key, \n");
			_sql.append("            spr.created_by, \n");
			_sql.append("            cu.user_id, \n");
			_sql.append("            cu.user_name, \n");
			_sql.append("            spr.created_at, \n");
			_sql.append("            spr.report_begin_at, \n");
			_sql.append("            spr.report_finish_at, \n");
			_sql.append("            spr.is_formal_flag, \n");
			_sql.append("            spr.being_verified_flag, \n");
			_sql.append("            spr.report_type, \n");
			_sql.append("            spr.period_no, \n");
			_sql.append("            spr.is_archived_flag, \n");
			// rpt_period comes from a LEFT JOIN, so it is NULL when the project has no settings
			// row. If a project has several settings rows, each report appears once per settings
			// row.
			_sql.append("            sp_settings.rpt_period \n");
			_sql.append("        FROM sp_phase_report spr \n");
			// A LEFT JOIN keeps the report even if its creator has no tm_user row; user_id and
			// user_name are then NULL.
			_sql.append("        LEFT OUTER JOIN tm_user cu ON (cu.user_key = spr.created_by) \n");
			_sql.append("        LEFT OUTER JOIN sp_proj_settings sp_settings ON (sp_settings.proj_obj_key = spr.proj_obj_key) \n");
			_sql.append("        WHERE spr.proj_obj_key = :projObjKey \n");
			// Only the literal 'N' matches. Rows whose flag is NULL or any other value show up in
			// neither this list nor the archived one.
			_sql.append("            AND spr.is_archived_flag = 'N' \n");
			_sql.append("        ORDER BY spr.report_begin_at ASC");

			_stmt = _conn.createStatement();
			// The named parameters are substituted into the text by SQLStatement, and the finished
			// string goes to a plain Statement. No PreparedStatement binding is involved.
			_sqlStmt = getSQLStatement(_sql.toString());

			_sqlStmt.setParameter("projObjKey", projObjKey);

			_rs = _stmt.executeQuery(_sqlStmt.genSQLString());

			List<SpPhaseReport> _lis = new ArrayList<SpPhaseReport>();
			while (_rs.next()) {
				_lis.add(new SpPhaseReport(_rs));
			}

			return _lis;
		} catch (SQLException ex) {
			// _sqlStmt is still null if createStatement threw, so there is no SQL to log in that
			// case.
			if (_sqlStmt != null) {
				// The generated SQL is logged before rethrowing, so the failing query text shows
				// up next to the caller's stack trace.
				_cat.warn(_sqlStmt.genSQLString());
			}
			throw ex;
		} finally {
			// The ResultSet is closed before its Statement. Close errors are swallowed so they
			// cannot replace the returned value or the SQLException being rethrown.
			if (_rs != null) {
				try {
					_rs.close();
				} catch (Exception ignore) {
				}
			}
			if (_stmt != null) {
				try {
					_stmt.close();
				} catch (Exception ignore) {
				}
			}
		}
	}

	/**
	 * Same as loadSpPhaseReportsByProjKey, but returns only reports flagged 'Y'. The column list
	 * must stay identical because both feed the same SpPhaseReport constructor.
	 */
	public @Override
	List<SpPhaseReport> loadArchivedSpPhaseReportsByProjKey(Connection _conn, int projObjKey) throws SQLException {
		StringBuilder _sql = new StringBuilder();
		SQLStatement _sqlStmt = null;
		int _returnCode = 0;
		Statement _stmt = null;
		ResultSet _rs = null;
		try {
			_sql.append(" SELECT spr.proj_obj_key, \n");
			_sql.append("            spr.current_version, \n");
			_sql.append("            spr.report_key, \n");
			_sql.append("            spr.created_by, \n");
			_sql.append("            cu.user_id, \n");
			_sql.append("            cu.user_name, \n");
			_sql.append("            spr.created_at, \n");
			_sql.append("            spr.report_begin_at, \n");
			_sql.append("            spr.report_finish_at, \n");
			_sql.append("            spr.is_formal_flag, \n");
			_sql.append("            spr.being_verified_flag, \n");
			_sql.append("            spr.report_type, \n");
			_sql.append("            spr.period_no, \n");
			_sql.append("            spr.is_archived_flag, \n");
			_sql.append("            sp_settings.rpt_period \n");
			_sql.append("        FROM sp_phase_report spr \n");
			_sql.append("        LEFT OUTER JOIN tm_user cu ON (cu.user_key = spr.created_by) \n");
			_sql.append("        LEFT OUTER JOIN sp_proj_settings sp_settings ON (sp_settings.proj_obj_key = spr.proj_obj_key) \n");
			_sql.append("        WHERE spr.proj_obj_key = :projObjKey \n");
			_sql.append("            AND spr.is_archived_flag = 'Y' \n");
			_sql.append("        ORDER BY spr.report_begin_at ASC");

			_stmt = _conn.createStatement();
			_sqlStmt = getSQLStatement(_sql.toString());

			_sqlStmt.setParameter("projObjKey", projObjKey);

			_rs = _stmt.executeQuery(_sqlStmt.genSQLString());

			List<SpPhaseReport> _lis = new ArrayList<SpPhaseReport>();
			while (_rs.next()) {
				_lis.add(new SpPhaseReport(_rs));
			}

			return _lis;
		} catch (SQLException ex) {
			if (_sqlStmt != null) {
				_cat.warn(_sqlStmt.genSQLString());
			}
			throw ex;
		} finally {
			if (_rs != null) {
				try {
					_rs.close();
				} catch (Exception ignore) {
				}
			}
			if (_stmt != null) {
				try {
					_stmt.close();
				} catch (Exception ignore) {
				}
			}
		}
	}

	/**
	 * Lists unarchived progress rows for the project, ordered by report_key, and only those whose
	 * report is also unarchived.
	 */
	public @Override
	List<SpWorkingProgress> loadSpWorkingProgressesByProjKey(Connection _conn, int projObjKey) throws SQLException {
		StringBuilder _sql = new StringBuilder();
		SQLStatement _sqlStmt = null;
		int _returnCode = 0;
		Statement _stmt = null;
		ResultSet _rs = null;
		try {
			_sql.append(" SELECT swp.proj_obj_key, \n");
			_sql.append("            swp.progress_key, \n");
			_sql.append("            swp.obj_key, \n");
			_sql.append("            swp.report_key, \n");
			_sql.append("            swp.created_by, \n");
			_sql.append("            cu.user_id, \n");
			_sql.append("            cu.user_name, \n");
			_sql.append("            swp.created_at, \n");
			_sql.append("            swp.actual_start, \n");
			_sql.append("            swp.actual_finish, \n");
			_sql.append("            swp.actual_progress, \n");
			_sql.append("            swp.executive_summary, \n");
			_sql.append("            swp.note, \n");
			_sql.append("            swp.is_archived_flag \n");
			_sql.append("        FROM sp_working_progress swp \n");
			_sql.append("        LEFT OUTER JOIN tm_user cu ON (cu.user_key = swp.created_by) \n");
			_sql.append("        LEFT OUTER JOIN sp_phase_report spr ON (spr.report_key = swp.report_key) \n");
			_sql.append("        WHERE swp.proj_obj_key = :projObjKey \n");
			// This test on spr makes the LEFT JOIN act as an inner join. A progress row whose
			// report_key matches no report has a NULL flag and is dropped.
			_sql.append("            AND spr.is_archived_flag = 'N' \n");
			_sql.append("            AND swp.is_archived_flag = 'N' \n");
			_sql.append("        ORDER BY swp.report_key ASC");

			_stmt = _conn.createStatement();
			_sqlStmt = getSQLStatement(_sql.toString());

			_sqlStmt.setParameter("projObjKey", projObjKey);

			_rs = _stmt.executeQuery(_sqlStmt.genSQLString());

			List<SpWorkingProgress> _lis = new ArrayList<SpWorkingProgress>();
			while (_rs.next()) {
				_lis.add(new SpWorkingProgress(_rs));
			}

			return _lis;
		} catch (SQLException ex) {
			if (_sqlStmt != null) {
				_cat.warn(_sqlStmt.genSQLString());
			}
			throw ex;
		} finally {
			if (_rs != null) {
				try {
					_rs.close();
				} catch (Exception ignore) {
				}
			}
			if (_stmt != null) {
				try {
					_stmt.close();
				} catch (Exception ignore) {
				}
			}
		}
	}

	
	/**
	 * Like loadSpWorkingProgressesByProjKey, with one extra rule: the parent report must be formal
	 * ('Y').
	 */
	@Override
	public List<SpWorkingProgress> loadFormalSpWorkingProgressesByProjKey(Connection _conn, int projObjKey)
			throws SQLException {
		StringBuilder _sql = new StringBuilder();
		SQLStatement _sqlStmt = null;
		int _returnCode = 0;
		Statement _stmt = null;
		ResultSet _rs = null;
		try {
			_sql.append(" SELECT swp.proj_obj_key, \n");
			_sql.append("            swp.progress_key, \n");
			_sql.append("            swp.obj_key, \n");
			_sql.append("            swp.report_key, \n");
			_sql.append("            swp.created_by, \n");
			_sql.append("            cu.user_id, \n");
			_sql.append("            cu.user_name, \n");
			_sql.append("            swp.created_at, \n");
			_sql.append("            swp.actual_start, \n");
			_sql.append("            swp.actual_finish, \n");
			_sql.append("            swp.actual_progress, \n");
			_sql.append("            swp.executive_summary, \n");
			_sql.append("            swp.note, \n");
			_sql.append("            swp.is_archived_flag \n");
			_sql.append("        FROM sp_working_progress swp \n");
			_sql.append("        LEFT OUTER JOIN tm_user cu ON (cu.user_key = swp.created_by) \n");
			_sql.append("        LEFT OUTER JOIN sp_phase_report spr ON (spr.report_key = swp.report_key) \n");
			_sql.append("        WHERE swp.proj_obj_key = :projObjKey \n");
			_sql.append("            AND spr.is_archived_flag = 'N' \n");
			_sql.append("            AND spr.is_formal_flag = 'Y' \n");
			_sql.append("            AND swp.is_archived_flag = 'N' \n");
			_sql.append("        ORDER BY swp.report_key ASC");

			_stmt = _conn.createStatement();
			_sqlStmt = getSQLStatement(_sql.toString());

			_sqlStmt.setParameter("projObjKey", projObjKey);

			_rs = _stmt.executeQuery(_sqlStmt.genSQLString());

			List<SpWorkingProgress> _lis = new ArrayList<SpWorkingProgress>();
			while (_rs.next()) {
				_lis.add(new SpWorkingProgress(_rs));
			}

			return _lis;
		} catch (SQLException ex) {
			if (_sqlStmt != null) {
				_cat.warn(_sqlStmt.genSQLString());
			}
			throw ex;
		} finally {
			if (_rs != null) {
				try {
					_rs.close();
				} catch (Exception ignore) {
				}
			}
			if (_stmt != null) {
				try {
					_stmt.close();
				} catch (Exception ignore) {
				}
			}
		}
	}

	/**
	 * Unlike the project-wide loaders, this one does not join sp_phase_report. Rows are returned
	 * even when their report is archived or missing, and there is no ORDER BY, so row order is not
	 * fixed.
	 */
	public @Override
	List<SpWorkingProgress> loadSpWorkingProgressesByReportKey(Connection _conn, int projObjKey, int reportKey) throws SQLException {
		StringBuilder _sql = new StringBuilder();
		SQLStatement _sqlStmt = null;
		int _returnCode = 0;
		Statement _stmt = null;
		ResultSet _rs = null;
		try {
			_sql.append(" SELECT swp.proj_obj_key, \n");
			_sql.append("            swp.progress_key, \n");
			_sql.append("            swp.obj_key, \n");
			_sql.append("            swp.report_key, \n");
			_sql.append("            swp.created_by, \n");
			_sql.append("            cu.user_id, \n");
			_sql.append("            cu.user_name, \n");
			_sql.append("            swp.created_at, \n");
			_sql.append("            swp.actual_start, \n");
			_sql.append("            swp.actual_finish, \n");
			_sql.append("            swp.actual_progress, \n");
			_sql.append("            swp.executive_summary, \n");
			_sql.append("            swp.note, \n");
			_sql.append("            swp.is_archived_flag \n");
			_sql.append("        FROM sp_working_progress swp \n");
			_sql.append("        LEFT OUTER JOIN tm_user cu ON (cu.user_key = swp.created_by) \n");
			_sql.append("        WHERE swp.proj_obj_key = :projObjKey \n");
			_sql.append("            AND swp.report_key = :reportKey \n");
			_sql.append("            AND swp.is_archived_flag = 'N'");

			_stmt = _conn.createStatement();
			_sqlStmt = getSQLStatement(_sql.toString());

			_sqlStmt.setParameter("projObjKey", projObjKey);
			_sqlStmt.setParameter("reportKey", reportKey);

			_rs = _stmt.executeQuery(_sqlStmt.genSQLString());

			List<SpWorkingProgress> _lis = new ArrayList<SpWorkingProgress>();
			while (_rs.next()) {
				_lis.add(new SpWorkingProgress(_rs));
			}

			return _lis;
		} catch (SQLException ex) {
			if (_sqlStmt != null) {
				_cat.warn(_sqlStmt.genSQLString());
			}
			throw ex;
		} finally {
			if (_rs != null) {
				try {
					_rs.close();
				} catch (Exception ignore) {
				}
			}
			if (_stmt != null) {
				try {
					_stmt.close();
				} catch (Exception ignore) {
				}
			}
		}
	}

	/**
	 * Returns the progress row for one object in one report, or null if none matches. If several
	 * rows match, only the first one the database returns is used, and with no ORDER BY which one
	 * that is is not fixed.
	 */
	public @Override
	SpWorkingProgress loadSpWorkingProgressByObjKey(Connection _conn, int projObjKey, int reportKey, int objKey)
			throws SQLException {
		StringBuilder _sql = new StringBuilder();
		SQLStatement _sqlStmt = null;
		int _returnCode = 0;
		Statement _stmt = null;
		ResultSet _rs = null;
		try {
			_sql.append(" SELECT swp.proj_obj_key, \n");
			_sql.append("            swp.progress_key, \n");
			_sql.append("            swp.obj_key, \n");
			_sql.append("            swp.report_key, \n");
			_sql.append("            swp.created_by, \n");
			_sql.append("            cu.user_id, \n");
			_sql.append("            cu.user_name, \n");
			_sql.append("            swp.created_at, \n");
			_sql.append("            swp.actual_start, \n");
			_sql.append("            swp.actual_finish, \n");
			_sql.append("            swp.actual_progress, \n");
			_sql.append("            swp.executive_summary, \n");
			_sql.append("            swp.note, \n");
			_sql.append("            swp.is_archived_flag \n");
			_sql.append("        FROM sp_working_progress swp \n");
			_sql.append("        LEFT OUTER JOIN tm_user cu ON (cu.user_key = swp.created_by) \n");
			_sql.append("        WHERE swp.proj_obj_key = :projObjKey \n");
			_sql.append("            AND swp.report_key = :reportKey \n");
			_sql.append("            AND swp.obj_key = :objKey \n");
			_sql.append("            AND swp.is_archived_flag = 'N'");

			_stmt = _conn.createStatement();
			_sqlStmt = getSQLStatement(_sql.toString());

			_sqlStmt.setParameter("projObjKey", projObjKey);
			_sqlStmt.setParameter("reportKey", reportKey);
			_sqlStmt.setParameter("objKey", objKey);

			_rs = _stmt.executeQuery(_sqlStmt.genSQLString());
			if (_rs.next()) {
				return new SpWorkingProgress(_rs);
			} else {
				return null;
			}
		} catch (SQLException ex) {
			if (_sqlStmt != null) {
				_cat.warn(_sqlStmt.genSQLString());
			}
			throw ex;
		} finally {
			if (_rs != null) {
				try {
					_rs.close();
				} catch (Exception ignore) {
				}
			}
			if (_stmt != null) {
				try {
					_stmt.close();
				} catch (Exception ignore) {
				}
			}
		}
	}

	/**
	 * Loads a single attachment by key, or returns null. The archived flag is not checked, so
	 * archived attachments are returned too.
	 */
	public @Override
	SpAttachment loadSpAttachment(Connection _conn, int attachObjKey) throws SQLException {
		StringBuilder _sql = new StringBuilder();
		SQLStatement _sqlStmt = null;
		int _returnCode = 0;
		Statement _stmt = null;
		ResultSet _rs = null;
		try {
			_sql.append(" SELECT sa.company_key, \n");
			_sql.append("            sa.attach_obj_key, \n");
			_sql.append("            sa.root_obj_key, \n");
			_sql.append("            sa.parent_obj_key, \n");
			_sql.append("            sa.parent_type, \n");
			_sql.append("            sa.report_key, \n");
			_sql.append("            sa.created_by, \n");
			_sql.append("            u.user_id, \n");
			_sql.append("            u.user_name, \n");
			_sql.append("            sa.created_at, \n");
			_sql.append("            sa.deleteded_by, \n");
			// Both user joins produce user_id and user_name columns. A lookup by label returns the
			// first match, which is the creator, so the deleter's values can only be reached by
			// position. Reordering these columns shifts every later index.
			_sql.append("            du.user_id, \n");
			_sql.append("            du.user_name, \n");
			_sql.append("            sa.deleteded_at, \n");
			_sql.append("            sa.last_modified_at, \n");
			_sql.append("            sa.file_size, \n");
			_sql.append("            sa.attach_summary, \n");
			_sql.append("            sa.app_long_data, \n");
			_sql.append("            sa.app_short_data, \n");
			_sql.append("            sa.is_archived_flag \n");
			_sql.append("        FROM sp_attachment sa \n");
			// The deleter is LEFT JOINed so attachments that were never deleted still return a
			// row, with NULL deleter fields.
			_sql.append("        LEFT OUTER JOIN tm_user du ON (du.user_key = sa.deleteded_by) \n");
			// The creator is a plain comma join, so an attachment whose created_by has no tm_user
			// row returns null here.
			_sql.append("        , tm_user u \n");
			_sql.append("        WHERE sa.attach_obj_key = :attachObjKey \n");
			_sql.append("            AND u.user_key = sa.created_by");

			_stmt = _conn.createStatement();
			_sqlStmt = getSQLStatement(_sql.toString());

			_sqlStmt.setParameter("attachObjKey", attachObjKey);

			_rs = _stmt.executeQuery(_sqlStmt.genSQLString());
			if (_rs.next()) {
				return new SpAttachment(_rs);
			} else {
				return null;
			}
		} catch (SQLException ex) {
			if (_sqlStmt != null) {
				_cat.warn(_sqlStmt.genSQLString());
			}
			throw ex;
		} finally {
			if (_rs != null) {
				try {
					_rs.close();
				} catch (Exception ignore) {
				}
			}
			if (_stmt != null) {
				try {
					_stmt.close();
				} catch (Exception ignore) {
				}
			}
		}
	}

	/**
	 * Lists unarchived attachments that match all four keys exactly, newest created_at first.
	 * Returns an empty list when none match. The creator's tm_user row is inner joined here as
	 * well, so attachments without one are left out.
	 */
	public @Override
	List<SpAttachment> loadSpAttachmentsByCriteria(Connection _conn, int rootObjKey, int parentType, int reportKey, int parentObjKey) throws SQLException {
		StringBuilder _sql = new StringBuilder();
		SQLStatement _sqlStmt = null;
		int _returnCode = 0;
		Statement _stmt = null;
		ResultSet _rs = null;
		try {
			_sql.append(" SELECT sa.company_key, \n");
			_sql.append("            sa.attach_obj_key, \n");
			_sql.append("            sa.root_obj_key, \n");
			_sql.append("            sa.parent_obj_key, \n");
			_sql.append("            sa.parent_type, \n");
			_sql.append("            sa.report_key, \n");
			_sql.append("            sa.created_by, \n");
			_sql.append("            u.user_id, \n");
			_sql.append("            u.user_name, \n");
			_sql.append("            sa.created_at, \n");
			_sql.append("            sa.deleteded_by, \n");
			_sql.append("            du.user_id, \n");
			_sql.append("            du.user_name, \n");
			_sql.append("            sa.deleteded_at, \n");
			_sql.append("            sa.last_modified_at, \n");
			_sql.append("            sa.file_size, \n");
			_sql.append("            sa.attach_summary, \n");
			_sql.append("            sa.app_long_data, \n");
			_sql.append("            sa.app_short_data, \n");
			_sql.append("            sa.is_archived_flag \n");
			_sql.append("        FROM sp_attachment sa \n");
			_sql.append("        LEFT OUTER JOIN tm_user du ON (du.user_key = sa.deleteded_by) \n");
			_sql.append("        , tm_user u \n");
			_sql.append("        WHERE u.user_key = sa.created_by \n");
			_sql.append("            AND sa.root_obj_key = :rootObjKey \n");
			_sql.append("            AND sa.parent_type = :parentType \n");
			_sql.append("            AND sa.report_key = :reportKey \n");
            _sql.append("            AND sa.parent_obj_key = :parentObjKey \n");
			_sql.append("            AND sa.is_archived_flag = 'N' \n");
			_sql.append("        ORDER BY sa.created_at DESC");

			_stmt = _conn.createStatement();
			_sqlStmt = getSQLStatement(_sql.toString());

			_sqlStmt.setParameter("rootObjKey", rootObjKey);
			_sqlStmt.setParameter("parentType", parentType);
			_sqlStmt.setParameter("reportKey", reportKey);
			_sqlStmt.setParameter("parentObjKey", parentObjKey);

			_rs = _stmt.executeQuery(_sqlStmt.genSQLString());

			List<SpAttachment> _lis = new ArrayList<SpAttachment>();
			while (_rs.next()) {
				_lis.add(new SpAttachment(_rs));
			}

			return _lis;
		} catch (SQLException ex) {
			if (_sqlStmt != null) {
				_cat.warn(_sqlStmt.genSQLString());
			}
			throw ex;
		} finally {
			if (_rs != null) {
				try {
					_rs.close();
				} catch (Exception ignore) {
				}
			}
			if (_stmt != null) {
				try {
					_stmt.close();
				} catch (Exception ignore) {
				}
			}
		}
	}


}
