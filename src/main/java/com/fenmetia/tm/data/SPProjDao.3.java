package com.fenmetia.tm.data;

import com.fenmetia.framework.common.DaoBase;
import com.fenmetia.framework.common.Literal;
import com.fenmetia.framework.common.SQLStatement;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Repository;

/**
 * Spring repository for subprojects, modification logs, progress reports and phase reports. Every
 * method follows one pattern: it builds SQL text with :name placeholders, binds values through
 * SQLStatement, and runs the generated string on a plain Statement from the caller's connection.
 * The caller keeps ownership of the connection; only the statement and result set are closed here.
 */
@Repository
public class SPProjDao extends DaoBase implements SPProjDaoIF
{

	/**
	 * Used only to log the generated SQL when a query fails.
	 */
	private static final Logger _cat = LoggerFactory.getLogger(SPProjDao.class);

	/**
	 * Returns the subproject with this key, or null when there is none. If several rows match,
	 * only the first is read.
	 */
	@Override
	public SpSubproject loadSpSubproject(Connection _conn, int subprojectKey) throws SQLException
	{
		StringBuilder _sql = new StringBuilder();
		SQLStatement _sqlStmt = null;
		int _returnCode = 0;
		Statement _stmt = null;
		ResultSet _rs = null;

		try
		{
			_sql.append(" SELECT ss.proj_obj_key, \n");
			_sql.append("            ss.parent_obj_key, \n");
			_sql.append("            ss.version, \n");
			_sql.append("            pv.version_type, \n");
			_sql.append("            pv.being_verified_flag, \n");
			// Both proj_version and sp_subproject supply a column named is_archived_flag, and the
			// version's comes first. JDBC lookup by label matches the first column with that name,
			// so reordering these two changes which flag a by-name read sees.
			_sql.append("            pv.is_archived_flag, \n");
			_sql.append("            ss.subproject_key, \n");
			_sql.append("            ss.created_by, \n");
			_sql.append("            cu.user_id, \n");
			_sql.append("            cu.user_name, \n");
			_sql.append("            ss.created_at, \n");
			_sql.append("            ss.subproject_summary, \n");
			_sql.append("            ss.subproject_unit, \n");
			_sql.append("            ss.note, \n");
			_sql.append("            ss.commissioned_fund, \n");
			_sql.append("            ss.owned_fund, \n");
			_sql.append("            ss.salary_commissioned_fund, \n");
			_sql.append("            ss.salary_owned_fund, \n");
			_sql.append("            ss.management_commissioned_fund, \n");
			_sql.append("            ss.management_owned_fund, \n");
			_sql.append("            ss.others_commissioned_fund, \n");
			_sql.append("            ss.others_owned_fund, \n");
			_sql.append("            ss.business_tax_commissioned_fund, \n");
			_sql.append("            ss.business_tax_owned_fund, \n");
			_sql.append("            ss.public_commissioned_fund, \n");
			_sql.append("            ss.public_owned_fund, \n");
			_sql.append("            ss.original_labor_task_key, \n");
			_sql.append("            ss.seq_no, \n");
			_sql.append("            ss.is_archived_flag \n");
			
			_sql.append("        FROM sp_subproject ss \n");
			// Outer joins keep the subproject even without a matching version or creating user. In
			// that case version_type, the version flags, user_id and user_name come back as SQL
			// NULL.
			_sql.append("        LEFT OUTER JOIN proj_version pv ON pv.proj_obj_key = ss.proj_obj_key AND pv.version = ss.version \n");
			_sql.append("        LEFT OUTER JOIN tm_user cu ON (cu.user_key = ss.created_by) \n");
			_sql.append("        WHERE ss.subproject_key = :subprojectKey");
			_stmt = _conn.createStatement();
			_sqlStmt = getSQLStatement(_sql.toString());
			_sqlStmt.setParameter("subprojectKey", subprojectKey);
			
			// The :name placeholders are replaced inside genSQLString, so the database receives
			// the finished text rather than bound parameters.
			_rs = _stmt.executeQuery(_sqlStmt.genSQLString());
			
			if (_rs.next())
			{
				return new SpSubproject(_rs);
			}
			return null;
		}
		catch (SQLException e0)
		{
			// _sqlStmt is still null if createStatement threw. Otherwise the exact SQL that failed
			// is logged, and the original exception is rethrown unchanged.
			if (_sqlStmt != null)
			{
				_cat.warn(_sqlStmt.genSQLString());
			}
			throw e0;
		}
		finally
		{
			// Closed in reverse order of opening: the result set first, then its statement. Close
			// errors are ignored so they cannot replace the exception being thrown or the value
			// being returned.
			if (_rs != null)
			{
				try
				{
					_rs.close();
				}
				catch (Exception e)
				{
				}
			}
			if (_stmt != null)
			{
				try
				{
					_stmt.close();
				}
				catch (Exception e)
				{
				}
			}
		}
	}

	/**
	 * Active children of one parent within a single project version. Returns an empty list, never
	 * null, when none exist.
	 */
	@Override
	public List<SpSubproject> loadSpSubprojectsByParentKey(Connection _conn, int projObjKey, int parentObjKey, int version) throws SQLException
	{
		StringBuilder _sql = new StringBuilder();
		SQLStatement _sqlStmt = null;
		int _returnCode = 0;
		Statement _stmt = null;
		ResultSet _rs = null;

		try
		{
			// The four subproject queries select the same columns in the same order, and every row
			// goes to the same SpSubproject constructor. A change to one column list must be made
			// to all four.
			_sql.append(" SELECT ss.proj_obj_key, \n");
			_sql.append("            ss.parent_obj_key, \n");
			_sql.append("            ss.version, \n");
			_sql.append("            pv.version_type, \n");
			_sql.append("            pv.being_verified_flag, \n");
			_sql.append("            pv.is_archived_flag, \n");
			_sql.append("            ss.subproject_key, \n");
			_sql.append("            ss.created_by, \n");
			_sql.append("            cu.user_id, \n");
			_sql.append("            cu.user_name, \n");
			_sql.append("            ss.created_at, \n");
			_sql.append("            ss.subproject_summary, \n");
			_sql.append("            ss.subproject_unit, \n");
			_sql.append("            ss.note, \n");
			_sql.append("            ss.commissioned_fund, \n");
			_sql.append("            ss.owned_fund, \n");
			_sql.append("            ss.salary_commissioned_fund, \n");
			_sql.append("            ss.salary_owned_fund, \n");
			_sql.append("            ss.management_commissioned_fund, \n");
			_sql.append("            ss.management_owned_fund, \n");
			_sql.append("            ss.others_commissioned_fund, \n");
			_sql.append("            ss.others_owned_fund, \n");
			_sql.append("            ss.business_tax_commissioned_fund, \n");
			_sql.append("            ss.business_tax_owned_fund, \n");
			_sql.append("            ss.public_commissioned_fund, \n");
			_sql.append("            ss.public_owned_fund, \n");
			_sql.append("            ss.original_labor_task_key, \n");
			_sql.append("            ss.seq_no, \n");
			_sql.append("            ss.is_archived_flag \n");
			
			_sql.append("        FROM sp_subproject ss \n");
			_sql.append("        LEFT OUTER JOIN proj_version pv ON pv.proj_obj_key = ss.proj_obj_key AND pv.version = ss.version \n");
			_sql.append("        LEFT OUTER JOIN tm_user cu ON (cu.user_key = ss.created_by) \n");
			_sql.append("        WHERE ss.proj_obj_key = :projObjKey \n");
			_sql.append("            AND ss.parent_obj_key = :parentObjKey \n");
			_sql.append("            AND ss.version = :version \n");
			// Archived subprojects are left out, so callers see only rows flagged 'N'.
			_sql.append("            AND ss.is_archived_flag = 'N' \n");
			// seq_no gives the display order of siblings.
			_sql.append("        ORDER BY ss.seq_no ASC");
			_stmt = _conn.createStatement();
			_sqlStmt = getSQLStatement(_sql.toString());
			_sqlStmt.setParameter("projObjKey", projObjKey);
			_sqlStmt.setParameter("parentObjKey", parentObjKey);
			_sqlStmt.setParameter("version", version);

			_rs = _stmt.executeQuery(_sqlStmt.genSQLString());			
			List<SpSubproject>_lis = new java.util.ArrayList<>();
			while (_rs.next())
			{
				_lis.add(new SpSubproject(_rs));
			}
			return _lis;
		}
		catch (SQLException e0)
		{
			if (_sqlStmt != null)
			{
				_cat.warn(_sqlStmt.genSQLString());
			}
			throw e0;
		}
		finally
		{
			if (_rs != null)
			{
				try
				{
					_rs.close();
				}
				catch (Exception e)
				{
				}
			}
			if (_stmt != null)
			{
				try
				{
					_stmt.close();
				}
				catch (Exception e)
				{
				}
			}
		}
	}
	
	/**
	 * All active subprojects of a project version, across every parent, ordered by seq_no only.
	 * Children of different parents are therefore interleaved by their seq_no values.
	 */
	@Override
	public List<SpSubproject> loadSpSubprojectsByProjKey(Connection _conn, int projObjKey, int version) throws SQLException
	{
		StringBuilder _sql = new StringBuilder();
		SQLStatement _sqlStmt = null;
		int _returnCode = 0;
		Statement _stmt = null;
		ResultSet _rs = null;

		try
		{
			_sql.append(" SELECT ss.proj_obj_key, \n");
			_sql.append("            ss.parent_obj_key, \n");
			_sql.append("            ss.version, \n");
			_sql.append("            pv.version_type, \n");
			_sql.append("            pv.being_verified_flag, \n");
			_sql.append("            pv.is_archived_flag, \n");
			_sql.append("            ss.subproject_key, \n");
			_sql.append("            ss.created_by, \n");
			_sql.append("            cu.user_id, \n");
			_sql.append("            cu.user_name, \n");
			_sql.append("            ss.created_at, \n");
			_sql.append("            ss.subproject_summary, \n");
			_sql.append("            ss.subproject_unit, \n");
			_sql.append("            ss.note, \n");
			_sql.append("            ss.commissioned_fund, \n");
			_sql.append("            ss.owned_fund, \n");
			_sql.append("            ss.salary_commissioned_fund, \n");
			_sql.append("            ss.salary_owned_fund, \n");
			_sql.append("            ss.management_commissioned_fund, \n");
			_sql.append("            ss.management_owned_fund, \n");
			_sql.append("            ss.others_commissioned_fund, \n");
			_sql.append("            ss.others_owned_fund, \n");
			_sql.append("            ss.business_tax_commissioned_fund, \n");
			_sql.append("            ss.business_tax_owned_fund, \n");
			_sql.append("            ss.public_commissioned_fund, \n");
			_sql.append("            ss.public_owned_fund, \n");
			_sql.append("            ss.original_labor_task_key, \n");
			_sql.append("            ss.seq_no, \n");
			_sql.append("            ss.is_archived_flag \n");
		
			_sql.append("        FROM sp_subproject ss \n");
			_sql.append("        LEFT OUTER JOIN proj_version pv ON pv.proj_obj_key = ss.proj_obj_key AND pv.version = ss.version \n");
			_sql.append("        LEFT OUTER JOIN tm_user cu ON (cu.user_key = ss.created_by) \n");
			_sql.append("        WHERE ss.proj_obj_key = :projObjKey \n");
			_sql.append("            AND ss.version = :version \n");
			_sql.append("            AND ss.is_archived_flag = 'N' \n");
			_sql.append("        ORDER BY ss.seq_no ASC");
			_stmt = _conn.createStatement();
			_sqlStmt = getSQLStatement(_sql.toString());
			_sqlStmt.setParameter("projObjKey", projObjKey);
			_sqlStmt.setParameter("version", version);

			_rs = _stmt.executeQuery(_sqlStmt.genSQLString());			
			List<SpSubproject>_lis = new java.util.ArrayList<>();
			while (_rs.next())
			{
				_lis.add(new SpSubproject(_rs));
			}
			return _lis;
		}
		catch (SQLException e0)
		{
			if (_sqlStmt != null)
			{
				_cat.warn(_sqlStmt.genSQLString());
			}
			throw e0;
		}
		finally
		{
			if (_rs != null)
			{
				try
				{
					_rs.close();
				}
				catch (Exception e)
				{
				}
			}
			if (_stmt != null)
			{
				try
				{
					_stmt.close();
				}
				catch (Exception e)
				{
				}
			}
		}
	}
	
	/**
	 * Unlike the two list loaders above, this one has no version or archive filter. extraWhere
	 * must add those if they are wanted.
	 */
	@Override
	public List<SpSubproject> findSpSubprojectsByExtraWhere(Connection _conn, int projObjKey, Literal extraWhere) throws SQLException
	{
		StringBuilder _sql = new StringBuilder();
		SQLStatement _sqlStmt = null;
		int _returnCode = 0;
		Statement _stmt = null;
		ResultSet _rs = null;

		try
		{
			_sql.append(" SELECT ss.proj_obj_key, \n");
			_sql.append("            ss.parent_obj_key, \n");
			_sql.append("            ss.version, \n");
			_sql.append("            pv.version_type, \n");
			_sql.append("            pv.being_verified_flag, \n");
			_sql.append("            pv.is_archived_flag, \n");
			_sql.append("            ss.subproject_key, \n");
			_sql.append("            ss.created_by, \n");
			_sql.append("            cu.user_id, \n");
			_sql.append("            cu.user_name, \n");
			_sql.append("            ss.created_at, \n");
			_sql.append("            ss.subproject_summary, \n");
			_sql.append("            ss.subproject_unit, \n");
			_sql.append("            ss.note, \n");
			_sql.append("            ss.commissioned_fund, \n");
			_sql.append("            ss.owned_fund, \n");
			_sql.append("            ss.salary_commissioned_fund, \n");
			_sql.append("            ss.salary_owned_fund, \n");
			_sql.append("            ss.management_commissioned_fund, \n");
			_sql.append("            ss.management_owned_fund, \n");
			_sql.append("            ss.others_commissioned_fund, \n");
			_sql.append("            ss.others_owned_fund, \n");
			_sql.append("            ss.business_tax_commissioned_fund, \n");
			_sql.append("            ss.business_tax_owned_fund, \n");
			_sql.append("            ss.public_commissioned_fund, \n");
			_sql.append("            ss.public_owned_fund, \n");
			_sql.append("            ss.original_labor_task_key, \n");
			_sql.append("            ss.seq_no, \n");
			_sql.append("            ss.is_archived_flag \n");
		
			_sql.append("        FROM sp_subproject ss \n");
			_sql.append("        LEFT OUTER JOIN proj_version pv ON pv.proj_obj_key = ss.proj_obj_key AND pv.version = ss.version \n");
			_sql.append("        LEFT OUTER JOIN tm_user cu ON (cu.user_key = ss.created_by) \n");
			_sql.append("        WHERE ss.proj_obj_key = :projObjKey \n");
			// extraWhere sits directly after AND, so it must render as one complete boolean
			// condition. A compound condition should be wrapped in parentheses so its OR terms
			// stay inside it.
			_sql.append("            AND :extraWhere \n");
			_sql.append("        ORDER BY ss.seq_no ASC");
			_stmt = _conn.createStatement();
			_sqlStmt = getSQLStatement(_sql.toString());
			_sqlStmt.setParameter("projObjKey", projObjKey);
			_sqlStmt.setParameter("extraWhere", extraWhere);

			_rs = _stmt.executeQuery(_sqlStmt.genSQLString());			
			List<SpSubproject>_lis = new java.util.ArrayList<>();
			while (_rs.next())
			{
				_lis.add(new SpSubproject(_rs));
			}
			return _lis;
		}
		catch (SQLException e0)
		{
			if (_sqlStmt != null)
			{
				_cat.warn(_sqlStmt.genSQLString());
			}
			throw e0;
		}
		finally
		{
			if (_rs != null)
			{
				try
				{
					_rs.close();
				}
				catch (Exception e)
				{
				}
			}
			if (_stmt != null)
			{
				try
				{
					_stmt.close();
				}
				catch (Exception e)
				{
				}
			}
		}
	}
	
	/**
	 * Modification log entries of one object, newest first.
	 */
	@Override
	public List<SpModLog> loadSpModLogs(Connection _conn, int spObjKey) throws SQLException
	{
		StringBuilder _sql = new StringBuilder();
		SQLStatement _sqlStmt = null;
		int _returnCode = 0;
		Statement _stmt = null;
		ResultSet _rs = null;
		
		try
		{
			_sql.append(" SELECT m.mod_log_key, \n");
			_sql.append("            m.sp_obj_key, \n");
			_sql.append("            m.modified_at, \n");
			_sql.append("            m.modified_by, \n");
			_sql.append("            u.user_name, \n");
			_sql.append("            u.user_id, \n");
			_sql.append("            m.reason \n");
			
			// This is an inner join. A log entry whose modified_by has no tm_user row is dropped
			// rather than returned with empty user fields.
			_sql.append("        FROM sp_mod_log m, tm_user u \n");
			_sql.append("        WHERE m.sp_obj_key = :spObjKey AND m.modified_by = u.user_key \n");
			_sql.append("        ORDER BY m.modified_at DESC");
			_stmt = _conn.createStatement();
			_sqlStmt = getSQLStatement(_sql.toString());
			_sqlStmt.setParameter("spObjKey", spObjKey);

			_rs = _stmt.executeQuery(_sqlStmt.genSQLString());			
			List<SpModLog>_lis = new java.util.ArrayList<>();
			while (_rs.next())
			{
				_lis.add(new SpModLog(_rs));
			}
			return _lis;
		}
		catch (SQLException e0)
		{
			if (_sqlStmt != null)
			{
				_cat.warn(_sqlStmt.genSQLString());
			}
			throw e0;
		}
		finally
		{
			if (_rs != null)
			{
				try
				{
					_rs.close();
				}
				catch (Exception e)
				{
				}
			}
			if (_stmt != null)
			{
				try
				{
					_stmt.close();
				}
				catch (Exception e)
				{
				}
			}
		}
	}
	
	/**
	 * Filters by company rather than by object. extraWhere narrows the company's logs and must be
	 * a complete boolean condition.
	 */
	@Override
	public List<SpModLog> findSpModLogs(Connection _conn, int companyKey, Literal extraWhere) throws SQLException
	{
		StringBuilder _sql = new StringBuilder();
		SQLStatement _sqlStmt = null;
		int _returnCode = 0;
		Statement _stmt = null;
		ResultSet _rs = null;

		try
		{
			_sql.append(" SELECT m.mod_log_key, \n");
			_sql.append("            m.sp_obj_key, \n");
			_sql.append("            m.modified_at, \n");
			_sql.append("            m.modified_by, \n");
			_sql.append("            u.user_name, \n");
			_sql.append("            u.user_id, \n");
			_sql.append("            m.reason \n");
			
			_sql.append("        FROM sp_mod_log m, tm_user u \n");
			_sql.append("        WHERE m.company_key = :companyKey \n");
			_sql.append("            AND m.modified_by = u.user_key \n");
			_sql.append("            AND :extraWhere \n");
			_sql.append("        ORDER BY m.modified_at DESC");
			_stmt = _conn.createStatement();
			_sqlStmt = getSQLStatement(_sql.toString());
			_sqlStmt.setParameter("companyKey", companyKey);
			_sqlStmt.setParameter("extraWhere", extraWhere);

			_rs = _stmt.executeQuery(_sqlStmt.genSQLString());			
			List<SpModLog>_lis = new java.util.ArrayList<>();
			while (_rs.next())
			{
				_lis.add(new SpModLog(_rs));
			}
			return _lis;
		}
		catch (SQLException e0)
		{
			if (_sqlStmt != null)
			{
				_cat.warn(_sqlStmt.genSQLString());
			}
			throw e0;
		}
		finally
		{
			if (_rs != null)
			{
				try
				{
					_rs.close();
				}
				catch (Exception e)
				{
				}
			}
			if (_stmt != null)
			{
				try
				{
					_stmt.close();
				}
				catch (Exception e)
				{
				}
			}
		}
	}
	
	/**
	 * Progress reports whose progress_begin_at lies in the range, inclusive at both ends. For
	 * example, begin 3 and finish 5 returns rows starting at 3, 4 and 5. If rangeBeginAt is
	 * greater than rangeFinishAt, the result is an empty list.
	 */
	@Override
	public List<SpAppropriatedProgressReport> loadSpAppropriatedProgressReportByRange(Connection _conn, int projObjKey, int version, int rangeBeginAt, int rangeFinishAt) throws SQLException
	{
		StringBuilder _sql = new StringBuilder();
		SQLStatement _sqlStmt = null;
		int _returnCode = 0;
		Statement _stmt = null;
		ResultSet _rs = null;
		
		try
		{
			_sql.append(" SELECT sapr.proj_obj_key, \n");
			_sql.append("            sapr.version, \n");
			_sql.append("            sapr.progress_key, \n");
			_sql.append("            sapr.created_by, \n");
			_sql.append("            cu.user_id, \n");
			_sql.append("            cu.user_name, \n");
			_sql.append("            sapr.created_at, \n");
			_sql.append("            sapr.progress_begin_at, \n");
			_sql.append("            sapr.progress_value \n");
			_sql.append("        FROM sp_app_progress_report sapr \n");
			_sql.append("        LEFT OUTER JOIN tm_user cu ON (cu.user_key = sapr.created_by) \n");
			_sql.append("        WHERE sapr.proj_obj_key = :projObjKey \n");
			_sql.append("            AND sapr.version = :version \n");
			_sql.append("            AND sapr.progress_begin_at >= :rangeBeginAt \n");
			_sql.append("            AND sapr.progress_begin_at <= :rangeFinishAt \n");
			// Ascending begin order lets callers treat the list as a time series.
			_sql.append("        ORDER BY sapr.progress_begin_at ASC");
			_stmt = _conn.createStatement();
			_sqlStmt = getSQLStatement(_sql.toString());
			
			_sqlStmt.setParameter("projObjKey", projObjKey);
			_sqlStmt.setParameter("version", version);
			_sqlStmt.setParameter("rangeBeginAt", rangeBeginAt);
			_sqlStmt.setParameter("rangeFinishAt", rangeFinishAt);

			_rs = _stmt.executeQuery(_sqlStmt.genSQLString());			
			List<SpAppropriatedProgressReport>_lis = new java.util.ArrayList<>();
			while (_rs.next())
			{
				_lis.add(new SpAppropriatedProgressReport(_rs));
			}
			return _lis;
		}
		catch (SQLException e0)
		{
			if (_sqlStmt != null)
			{
				_cat.warn(_sqlStmt.genSQLString());
			}
			throw e0;
		}
		finally
		{
			if (_rs != null)
			{
				try
				{
					_rs.close();
				}
				catch (Exception e)
				{
				}
			}
			if (_stmt != null)
			{
				try
				{
					_stmt.close();
				}
				catch (Exception e)
				{
				}
			}
		}
	}
	
	/**
	 * Returns the phase report with this key, or null when there is none.
	 */
	@Override
	public SpPhaseReport loadSpPhaseReport(Connection _conn, int reportKey) throws SQLException
	{
		StringBuilder _sql = new StringBuilder();
		SQLStatement _sqlStmt = null;
		int _returnCode = 0;
		Statement _stmt = null;
		ResultSet _rs = null;

		try
		{
			// The version column here is current_version, not version as in the subproject
			// queries.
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
			// Settings are joined on the project alone. rpt_period is NULL when the project has no
			// settings row. If a project has several settings rows, several rows come back and
			// only the first is read.
			_sql.append("        LEFT OUTER JOIN sp_proj_settings sp_settings ON (sp_settings.proj_obj_key = spr.proj_obj_key) \n");
			_sql.append("        WHERE spr.report_key = :reportKey");
			_stmt = _conn.createStatement();
			_sqlStmt = getSQLStatement(_sql.toString());
			
			_sqlStmt.setParameter("reportKey", reportKey);

			_rs = _stmt.executeQuery(_sqlStmt.genSQLString());			
			
			if (_rs.next())
			{
				return new SpPhaseReport(_rs);
			}
			return null;
		}
		catch (SQLException e0)
		{
			if (_sqlStmt != null)
			{
				_cat.warn(_sqlStmt.genSQLString());
			}
			throw e0;
		}
		finally
		{
			if (_rs != null)
			{
				try
				{
					_rs.close();
				}
				catch (Exception e)
				{
				}
			}
			if (_stmt != null)
			{
				try
				{
					_stmt.close();
				}
				catch (Exception e)
				{
				}
			}
		}
	}
	

}
