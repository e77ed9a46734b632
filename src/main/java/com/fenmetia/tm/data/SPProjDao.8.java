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
 * Reads rows of sp_budget_accumulation together with the creating user's id and name. Every query
 * uses the same select list because each row goes through the SpBudgetAccumulation(ResultSet)
 * constructor; keep all the lists in step when a column is added. All methods work on the caller's
 * connection and never close it.
 */
@Repository
public class SPProjDao extends DaoBase implements SPProjDaoIF {
  private static final Logger _cat = LoggerFactory.getLogger(SPProjDao.class);

  @Override
  public SpBudgetAccumulation loadSpBudgetAccumulation(Connection _conn,
      int budgetAccumulationKey) throws SQLException {
    StringBuilder _sql = new StringBuilder();
    SQLStatement _sqlStmt = null;
    int _returnCode = 0;
    Statement _stmt = null;
    ResultSet _rs = null;
    try {
      _sql.append(" SELECT sba.proj_obj_key, \n");
      _sql.append("            sba.budget_accumulation_key, \n");
      _sql.append("            sba.accumulation_type, \n");
      _sql.append("            sba.obj_key, \n");
      _sql.append("            sba.parent_obj_key, \n");
      _sql.append("            sba.report_key, \n");
      _sql.append("            sba.created_by, \n");
      _sql.append("            cu.user_id, \n");
      _sql.append("            cu.user_name, \n");
      _sql.append("            sba.created_at, \n");
      _sql.append("            sba.plan_gov_fund, \n");
      _sql.append("            sba.plan_owned_fund, \n");
      _sql.append("            sba.frozen_plan_gov_fund, \n");
      _sql.append("            sba.frozen_plan_owned_fund, \n");
      _sql.append("            sba.actual_gov_fund, \n");
      _sql.append("            sba.actual_owned_fund, \n");
      _sql.append("            sba.previous_actual_gov_fund, \n");
      _sql.append("            sba.previous_actual_owned_fund, \n");
      _sql.append("            sba.note, \n");
      _sql.append("            sba.is_archived_flag \n");
      _sql.append("        FROM sp_budget_accumulation sba \n");
      // Outer join, so an accumulation row whose created_by matches no user is still returned,
      // with user_id and user_name null.
      _sql.append("        LEFT OUTER JOIN tm_user cu ON (cu.user_key = sba.created_by) \n");
      _sql.append("        WHERE sba.budget_accumulation_key = :budgetAccumulationKey \n");
      // Archived rows are left out here and in every other method of this class.
      _sql.append("        AND sba.is_archived_flag = 'N'");
      _stmt = _conn.createStatement();
      _sqlStmt = this.getSQLStatement(_sql.toString());
      // Every setParameter call must come before genSQLString, because the text it produces is
      // what the statement runs.
      _sqlStmt.setParameter("budgetAccumulationKey", budgetAccumulationKey);

      _rs = _stmt.executeQuery(_sqlStmt.genSQLString());

      // Only the first matching row is read. There is no ORDER BY, so if several rows match, which
      // one is returned is not fixed.
      if (_rs.next()) {
        return new SpBudgetAccumulation(_rs);
      }
      // Returns null, not an exception, when no active row has this key.
      return null;

    } catch (SQLException e0) {
      // _sqlStmt is still null if createStatement or getSQLStatement failed, so there is no SQL to
      // log then. The original exception is rethrown unchanged after logging.
      if (_sqlStmt != null) {
        _cat.warn(_sqlStmt.genSQLString());
      }
      throw e0;
    } finally {
      // The result set is closed before its statement. Close errors are ignored so they cannot
      // replace the return value or an SQLException already in flight. The connection stays open
      // for the caller.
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
   * Looks up one active row by the full set of project, type, report, parent and object keys; null
   * when none matches.
   */
  @Override
  public SpBudgetAccumulation loadSpBudgetAccumulationByParentAndObjKey(
      Connection _conn, int projObjKey, String accumulationType, int reportKey,
      int parentObjKey, int objKey) throws SQLException {
    StringBuilder _sql = new StringBuilder();
    SQLStatement _sqlStmt = null;
    int _returnCode = 0;
    Statement _stmt = null;
    ResultSet _rs = null;
    try {
      _sql.append(" SELECT sba.proj_obj_key, \n");
      _sql.append("            sba.budget_accumulation_key, \n");
      _sql.append("            sba.accumulation_type, \n");
      _sql.append("            sba.obj_key, \n");
      _sql.append("            sba.parent_obj_key, \n");
      _sql.append("            sba.report_key, \n");
      _sql.append("            sba.created_by, \n");
      _sql.append("            cu.user_id, \n");
      _sql.append("            cu.user_name, \n");
      _sql.append("            sba.created_at, \n");
      _sql.append("            sba.plan_gov_fund, \n");
      _sql.append("            sba.plan_owned_fund, \n");
      _sql.append("            sba.frozen_plan_gov_fund, \n");
      _sql.append("            sba.frozen_plan_owned_fund, \n");
      _sql.append("            sba.actual_gov_fund, \n");
      _sql.append("            sba.actual_owned_fund, \n");
      _sql.append("            sba.previous_actual_gov_fund, \n");
      _sql.append("            sba.previous_actual_owned_fund, \n");
      _sql.append("            sba.note, \n");
      _sql.append("            sba.is_archived_flag \n");
      _sql.append("        FROM sp_budget_accumulation sba \n");
      _sql.append("        LEFT OUTER JOIN tm_user cu ON (cu.user_key = sba.created_by) \n");
      _sql.append("        WHERE sba.proj_obj_key = :projObjKey \n");
      _sql.append("        AND sba.accumulation_type = :accumulationType \n");
      _sql.append("        AND sba.report_key = :reportKey \n");
      _sql.append("        AND sba.parent_obj_key = :parentObjKey \n");
      _sql.append("        AND sba.obj_key = :objKey \n");
      _sql.append("        AND sba.is_archived_flag = 'N'");
      _stmt = _conn.createStatement();
      _sqlStmt = this.getSQLStatement(_sql.toString());
      _sqlStmt.setParameter("projObjKey", projObjKey);
      _sqlStmt.setParameter("accumulationType", accumulationType);
      _sqlStmt.setParameter("reportKey", reportKey);
      _sqlStmt.setParameter("parentObjKey", parentObjKey);
      _sqlStmt.setParameter("objKey", objKey);

      _rs = _stmt.executeQuery(_sqlStmt.genSQLString());

      if (_rs.next()) {
        return new SpBudgetAccumulation(_rs);
      }
      return null;

    } catch (SQLException e0) {
      if (_sqlStmt != null) {
        _cat.warn(_sqlStmt.genSQLString());
      }
      throw e0;
    } finally {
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
   * Same lookup without the parent key, so a row under any parent can match.
   */
  @Override
  public SpBudgetAccumulation loadSpBudgetAccumulationByObjKey(
      Connection _conn, int projObjKey, String accumulationType, int reportKey,
      int objKey) throws SQLException {
    StringBuilder _sql = new StringBuilder();
    SQLStatement _sqlStmt = null;
    int _returnCode = 0;
    Statement _stmt = null;
    ResultSet _rs = null;
    try {
      _sql.append(" SELECT sba.proj_obj_key, \n");
      _sql.append("            sba.budget_accumulation_key, \n");
      _sql.append("            sba.accumulation_type, \n");
      _sql.append("            sba.obj_key, \n");
      _sql.append("            sba.parent_obj_key, \n");
      _sql.append("            sba.report_key, \n");
      _sql.append("            sba.created_by, \n");
      _sql.append("            cu.user_id, \n");
      _sql.append("            cu.user_name, \n");
      _sql.append("            sba.created_at, \n");
      _sql.append("            sba.plan_gov_fund, \n");
      _sql.append("            sba.plan_owned_fund, \n");
      _sql.append("            sba.frozen_plan_gov_fund, \n");
      _sql.append("            sba.frozen_plan_owned_fund, \n");
      _sql.append("            sba.actual_gov_fund, \n");
      _sql.append("            sba.actual_owned_fund, \n");
      _sql.append("            sba.previous_actual_gov_fund, \n");
      _sql.append("            sba.previous_actual_owned_fund, \n");
      _sql.append("            sba.note, \n");
      _sql.append("            sba.is_archived_flag \n");
      _sql.append("        FROM sp_budget_accumulation sba \n");
      _sql.append("        LEFT OUTER JOIN tm_user cu ON (cu.user_key = sba.created_by) \n");
      _sql.append("        WHERE sba.proj_obj_key = :projObjKey \n");
      _sql.append("        AND sba.accumulation_type = :accumulationType \n");
      _sql.append("        AND sba.report_key = :reportKey \n");
      _sql.append("        AND sba.obj_key = :objKey \n");
      _sql.append("        AND sba.is_archived_flag = 'N'");
      _stmt = _conn.createStatement();
      _sqlStmt = this.getSQLStatement(_sql.toString());
      _sqlStmt.setParameter("projObjKey", projObjKey);
      _sqlStmt.setParameter("accumulationType", accumulationType);
      _sqlStmt.setParameter("reportKey", reportKey);
      _sqlStmt.setParameter("objKey", objKey);

      _rs = _stmt.executeQuery(_sqlStmt.genSQLString());

      if (_rs.next()) {
        return new SpBudgetAccumulation(_rs);
      }
      return null;

    } catch (SQLException e0) {
      if (_sqlStmt != null) {
        _cat.warn(_sqlStmt.genSQLString());
      }
      throw e0;
    } finally {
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
   * Returns active rows of one type for a project across all reports, since report_key is not
   * filtered, keeping only rows whose task passes the check below.
   */
  @Override
  public List<SpBudgetAccumulation> loadSpBudgetAccumulationsByProjKey(
      Connection _conn, int projObjKey, int version, String accumulationType)
      throws SQLException {
    StringBuilder _sql = new StringBuilder();
    SQLStatement _sqlStmt = null;
    int _returnCode = 0;
    Statement _stmt = null;
    ResultSet _rs = null;
    try {
      _sql.append(" SELECT sba.proj_obj_key, \n");
      _sql.append("            sba.budget_accumulation_key, \n");
      _sql.append("            sba.accumulation_type, \n");
      _sql.append("            sba.obj_key, \n");
      _sql.append("            sba.parent_obj_key, \n");
      _sql.append("            sba.report_key, \n");
      _sql.append("            sba.created_by, \n");
      _sql.append("            cu.user_id, \n");
      _sql.append("            cu.user_name, \n");
      _sql.append("            sba.created_at, \n");
      _sql.append("            sba.plan_gov_fund, \n");
      _sql.append("            sba.plan_owned_fund, \n");
      _sql.append("            sba.frozen_plan_gov_fund, \n");
      _sql.append("            sba.frozen_plan_owned_fund, \n");
      _sql.append("            sba.actual_gov_fund, \n");
      _sql.append("            sba.actual_owned_fund, \n");
      _sql.append("            sba.previous_actual_gov_fund, \n");
      _sql.append("            sba.previous_actual_owned_fund, \n");
      _sql.append("            sba.note, \n");
      _sql.append("            sba.is_archived_flag \n");
      _sql.append("        FROM sp_budget_accumulation sba \n");
      _sql.append("        LEFT OUTER JOIN tm_user cu ON (cu.user_key = sba.created_by) \n");
      // The version test sits in the ON clause, so it only chooses which task row joins and
      // removes no accumulation row by itself; the last WHERE condition does the removing.
      _sql.append("        LEFT OUTER JOIN sp_task_additional_attr sp_task ON (sp_task.task_obj_key = sba.parent_obj_key AND version = :version) \n");
      _sql.append("        WHERE sba.proj_obj_key = :projObjKey \n");
      _sql.append("        AND sba.accumulation_type = :accumulationType \n");
      _sql.append("        AND sba.is_archived_flag = 'N' \n");
      // A row is kept when its parent_obj_key is 0 or equals the project key, or when a task row
      // for that parent at the given version exists and is not archived. The task join is outer,
      // so a missing task row leaves is_archived_flag null, and null = 'N' is not true, so such
      // rows drop out. For example, parent_obj_key 57 with no task row at version 3 is excluded,
      // while parent_obj_key 0 is kept.
      _sql.append("        AND (sba.parent_obj_key = 0 OR sba.parent_obj_key = sba.proj_obj_key OR sp_task.is_archived_flag = 'N')");
      _stmt = _conn.createStatement();
      _sqlStmt = this.getSQLStatement(_sql.toString());
      _sqlStmt.setParameter("projObjKey", projObjKey);
      _sqlStmt.setParameter("version", version);
      _sqlStmt.setParameter("accumulationType", accumulationType);

      _rs = _stmt.executeQuery(_sqlStmt.genSQLString());

      // List methods return an empty list, never null, when nothing matches.
      List<SpBudgetAccumulation> _lis = new ArrayList<>();
      while (_rs.next()) {
        _lis.add(new SpBudgetAccumulation(_rs));
      }
      return _lis;

    } catch (SQLException e0) {
      if (_sqlStmt != null) {
        _cat.warn(_sqlStmt.genSQLString());
      }
      throw e0;
    } finally {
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
   * Active rows of one type for one report, with the same task check as the version-based list.
   */
  @Override
  public List<SpBudgetAccumulation> loadSpBudgetAccumulationsByReportKey(
      Connection _conn, int projObjKey, String accumulationType, int reportKey)
      throws SQLException {
    StringBuilder _sql = new StringBuilder();
    SQLStatement _sqlStmt = null;
    int _returnCode = 0;
    Statement _stmt = null;
    ResultSet _rs = null;
    try {
      _sql.append(" SELECT sba.proj_obj_key, \n");
      _sql.append("            sba.budget_accumulation_key, \n");
      _sql.append("            sba.accumulation_type, \n");
      _sql.append("            sba.obj_key, \n");
      _sql.append("            sba.parent_obj_key, \n");
      _sql.append("            sba.report_key, \n");
      _sql.append("            sba.created_by, \n");
      _sql.append("            cu.user_id, \n");
      _sql.append("            cu.user_name, \n");
      _sql.append("            sba.created_at, \n");
      _sql.append("            sba.plan_gov_fund, \n");
      _sql.append("            sba.plan_owned_fund, \n");
      _sql.append("            sba.frozen_plan_gov_fund, \n");
      _sql.append("            sba.frozen_plan_owned_fund, \n");
      _sql.append("            sba.actual_gov_fund, \n");
      _sql.append("            sba.actual_owned_fund, \n");
      _sql.append("            sba.previous_actual_gov_fund, \n");
      _sql.append("            sba.previous_actual_owned_fund, \n");
      _sql.append("            sba.note, \n");
      _sql.append("            sba.is_archived_flag \n");
      _sql.append("        FROM sp_budget_accumulation sba \n");
      _sql.append("        LEFT OUTER JOIN tm_user cu ON (cu.user_key = sba.created_by) \n");
      _sql.append("        LEFT OUTER JOIN sp_phase_report spr ON (spr.report_key = sba.report_key) \n");
      // Here the task version is the current_version of the report the accumulation row belongs
      // to, not a caller argument. If no sp_phase_report row matches, current_version is null, no
      // task row joins, and only rows whose parent is 0 or the project itself are kept.
      _sql.append("        LEFT OUTER JOIN sp_task_additional_attr sp_task ON (sp_task.task_obj_key = sba.parent_obj_key AND version = spr.current_version) \n");
      _sql.append("        WHERE sba.proj_obj_key = :projObjKey \n");
      _sql.append("        AND sba.accumulation_type = :accumulationType \n");
      _sql.append("        AND sba.report_key = :reportKey \n");
      _sql.append("        AND sba.is_archived_flag = 'N' \n");
      // Same keep rule as the version-based list: parent 0, parent equal to the project, or a
      // non-archived task row at the report's current version.
      _sql.append("        AND (sba.parent_obj_key = 0 OR sba.parent_obj_key = sba.proj_obj_key OR sp_task.is_archived_flag = 'N')");
      _stmt = _conn.createStatement();
      _sqlStmt = this.getSQLStatement(_sql.toString());
      _sqlStmt.setParameter("projObjKey", projObjKey);
      _sqlStmt.setParameter("accumulationType", accumulationType);
      _sqlStmt.setParameter("reportKey", reportKey);

      _rs = _stmt.executeQuery(_sqlStmt.genSQLString());

      List<SpBudgetAccumulation> _lis = new ArrayList<>();
      while (_rs.next()) {
        _lis.add(new SpBudgetAccumulation(_rs));
      }
      return _lis;

    } catch (SQLException e0) {
      if (_sqlStmt != null) {
        _cat.warn(_sqlStmt.genSQLString());
      }
      throw e0;
    } finally {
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
   * Like the other report-key list, but with no accumulation_type filter, so rows of every type
   * for the report come back.
   */
  @Override
  public List<SpBudgetAccumulation> loadSpBudgetAccumulationsByReportKey(
      Connection _conn, int projObjKey, int reportKey) throws SQLException {
    StringBuilder _sql = new StringBuilder();
    SQLStatement _sqlStmt = null;
    int _returnCode = 0;
    Statement _stmt = null;
    ResultSet _rs = null;
    try {
      _sql.append(" SELECT sba.proj_obj_key, \n");
      _sql.append("            sba.budget_accumulation_key, \n");
      _sql.append("            sba.accumulation_type, \n");
      _sql.append("            sba.obj_key, \n");
      _sql.append("            sba.parent_obj_key, \n");
      _sql.append("            sba.report_key, \n");
      _sql.append("            sba.created_by, \n");
      _sql.append("            cu.user_id, \n");
      _sql.append("            cu.user_name, \n");
      _sql.append("            sba.created_at, \n");
      _sql.append("            sba.plan_gov_fund, \n");
      _sql.append("            sba.plan_owned_fund, \n");
      _sql.append("            sba.frozen_plan_gov_fund, \n");
      _sql.append("            sba.frozen_plan_owned_fund, \n");
      _sql.append("            sba.actual_gov_fund, \n");
      _sql.append("            sba.actual_owned_fund, \n");
      _sql.append("            sba.previous_actual_gov_fund, \n");
      _sql.append("            sba.previous_actual_owned_fund, \n");
      _sql.append("            sba.note, \n");
      _sql.append("            sba.is_archived_flag \n");
      _sql.append("        FROM sp_budget_accumulation sba \n");
      _sql.append("        LEFT OUTER JOIN tm_user cu ON (cu.user_key = sba.created_by) \n");
      _sql.append("        LEFT OUTER JOIN sp_phase_report spr ON (spr.report_key = sba.report_key) \n");
      // The version again comes from the report's current_version, as in the overload that also
      // filters by type.
      _sql.append("        LEFT OUTER JOIN sp_task_additional_attr sp_task ON (sp_task.task_obj_key = sba.parent_obj_key AND version = spr.current_version) \n");
      _sql.append("        WHERE sba.proj_obj_key = :projObjKey \n");
      _sql.append("        AND sba.report_key = :reportKey \n");
      _sql.append("        AND sba.is_archived_flag = 'N' \n");
      _sql.append("        AND (sba.parent_obj_key = 0 OR sba.parent_obj_key = sba.proj_obj_key OR sp_task.is_archived_flag = 'N')");
      _stmt = _conn.createStatement();
      _sqlStmt = this.getSQLStatement(_sql.toString());
      _sqlStmt.setParameter("projObjKey", projObjKey);
      _sqlStmt.setParameter("reportKey", reportKey);

      _rs = _stmt.executeQuery(_sqlStmt.genSQLString());

      List<SpBudgetAccumulation> _lis = new ArrayList<>();
      while (_rs.next()) {
        _lis.add(new SpBudgetAccumulation(_rs));
      }
      return _lis;

    } catch (SQLException e0) {
      if (_sqlStmt != null) {
        _cat.warn(_sqlStmt.genSQLString());
      }
      throw e0;
    } finally {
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
   * All active rows directly under one parent for the given project, type and report. Unlike the
   * report-key lists, no task archive check is made here.
   */
  @Override
  public List<SpBudgetAccumulation> loadSpBudgetAccumulationsByParentKey(
      Connection _conn, int projObjKey, String accumulationType, int reportKey,
      int parentObjKey) throws SQLException {
    StringBuilder _sql = new StringBuilder();
    SQLStatement _sqlStmt = null;
    int _returnCode = 0;
    Statement _stmt = null;
    ResultSet _rs = null;
    try {
      _sql.append(" SELECT sba.proj_obj_key, \n");
      _sql.append("            sba.budget_accumulation_key, \n");
      _sql.append("            sba.accumulation_type, \n");
      _sql.append("            sba.obj_key, \n");
      _sql.append("            sba.parent_obj_key, \n");
      _sql.append("            sba.report_key, \n");
      _sql.append("            sba.created_by, \n");
      _sql.append("            cu.user_id, \n");
      _sql.append("            cu.user_name, \n");
      _sql.append("            sba.created_at, \n");
      _sql.append("            sba.plan_gov_fund, \n");
      _sql.append("            sba.plan_owned_fund, \n");
      _sql.append("            sba.frozen_plan_gov_fund, \n");
      _sql.append("            sba.frozen_plan_owned_fund, \n");
      _sql.append("            sba.actual_gov_fund, \n");
      _sql.append("            sba.actual_owned_fund, \n");
      _sql.append("            sba.previous_actual_gov_fund, \n");
      _sql.append("            sba.previous_actual_owned_fund, \n");
      _sql.append("            sba.note, \n");
      _sql.append("            sba.is_archived_flag \n");
      _sql.append("        FROM sp_budget_accumulation sba \n");
      _sql.append("        LEFT OUTER JOIN tm_user cu ON (cu.user_key = sba.created_by) \n");
      _sql.append("        WHERE sba.proj_obj_key = :projObjKey \n");
      _sql.append("        AND sba.accumulation_type = :accumulationType \n");
      _sql.append("        AND sba.report_key = :reportKey \n");
      _sql.append("        AND sba.parent_obj_key = :parentObjKey \n");
      _sql.append("        AND sba.is_archived_flag = 'N'");
      _stmt = _conn.createStatement();
      _sqlStmt = this.getSQLStatement(_sql.toString());
      _sqlStmt.setParameter("projObjKey", projObjKey);
      _sqlStmt.setParameter("accumulationType", accumulationType);
      _sqlStmt.setParameter("reportKey", reportKey);
      _sqlStmt.setParameter("parentObjKey", parentObjKey);

      _rs = _stmt.executeQuery(_sqlStmt.genSQLString());

      List<SpBudgetAccumulation> _lis = new ArrayList<>();
      while (_rs.next()) {
        _lis.add(new SpBudgetAccumulation(_rs));
      }
      return _lis;

    } catch (SQLException e0) {
      if (_sqlStmt != null) {
        _cat.warn(_sqlStmt.genSQLString());
      }
      throw e0;
    } finally {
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

}
