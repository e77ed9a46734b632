package com.fenmetia.tm.data;

import com.fenmetia.framework.common.DaoBase;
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

/**
 * Repository for the sp_research_achievement and sp_budget_expenditure tables. Every method works
 * on a connection the caller passes in and never closes or commits it, so transaction and
 * connection lifetime belong to the caller.
 */
@Repository
public class SPProjDao extends DaoBase implements SPProjDaoIF {

    /**
     * Used only to write out the generated SQL text when a query fails.
     */
    private static final Logger _cat = LoggerFactory.getLogger(SPProjDao.class);

    /**
     * Loads one achievement by its key, whether or not it is archived, and returns null when no
     * row matches.
     */
    @Override
	public SpResearchAchievement loadSpResearchAchievement(Connection _conn, int achievementKey)
    throws SQLException {
        StringBuilder _sql = new StringBuilder();
        SQLStatement _sqlStmt = null;
        int _returnCode = 0;
        Statement _stmt = null;
        ResultSet _rs = null;
        try {
            // The SpResearchAchievement constructor builds the object from the current row, so
            // every column it reads must stay in this select list. The same list is repeated in
            // the three finders below, and all four copies must change together.
            _sql.append(" SELECT sra.proj_obj_key, \n");
            _sql.append("            sra.achievement_key, \n");
            _sql.append("            sra.created_by, \n");
            _sql.append("            cu.user_id, \n");
            _sql.append("            cu.user_name, \n");
            _sql.append("            sra.created_at, \n");
            _sql.append("            sra.achievement_type, \n");
            _sql.append("            sra.seq_no, \n");
            _sql.append("            sra.is_archived_flag, \n");
            _sql.append("            sra.xda0, \n");
            _sql.append("            sra.xda1, \n");
            _sql.append("            sra.xda2, \n");
            _sql.append("            sra.xda3, \n");
            _sql.append("            sra.xda4, \n");
            _sql.append("            sra.xda5, \n");
            _sql.append("            sra.xda6, \n");
            _sql.append("            sra.xda7, \n");
            _sql.append("            sra.xda8 \n");
            _sql.append("        FROM sp_research_achievement sra \n");
            // The outer join keeps achievements whose created_by has no tm_user row. For those
            // rows user_id and user_name come back null instead of the row being dropped.
            _sql.append("        LEFT OUTER JOIN tm_user cu ON (cu.user_key = sra.created_by) \n");
            // ":achievementKey" is a named placeholder that the SQLStatement fills in. The text
            // only becomes runnable SQL after genSQLString().
            _sql.append("        WHERE sra.achievement_key = :achievementKey");

            // The statement is created before the SQLStatement is built. If createStatement fails,
            // _sqlStmt is still null and the catch block logs nothing.
            _stmt = _conn.createStatement();
            _sqlStmt = this.getSQLStatement(_sql.toString());
            _sqlStmt.setParameter("achievementKey", achievementKey);

            // A plain Statement runs the finished text from genSQLString(), so the parameter
            // values are already part of the SQL string at this point.
            _rs = _stmt.executeQuery(_sqlStmt.genSQLString());
            // Only the first row is read. If the key matched more than one row, the rest would be
            // ignored without notice.
            if (_rs.next()) {
                return new SpResearchAchievement(_rs);
            } else {
                return null;
            }
        }
        catch (SQLException e0) {
            // The full generated SQL, with its values filled in, is logged at warn level before
            // the original exception is rethrown unchanged.
            if (_sqlStmt != null) {
                _cat.warn(_sqlStmt.genSQLString());
            }
            throw e0;
        }
        finally {
            // The result set is closed before its statement. Errors from either close are
            // swallowed so they cannot replace the exception being thrown or the value being
            // returned.
            if (_rs != null) {
                try {
                    _rs.close();
                }
                catch (Exception e) {
                    ;
                };
            }
            if (_stmt != null) {
                try {
                    _stmt.close();
                }
                catch (Exception e) {
                    ;
                };
            }
        }
    }


    /**
     * Lists the unarchived achievements of one project that have the given achievement type, in
     * seq_no order. Returns an empty list, never null, when nothing matches.
     */
    @Override
	public List<SpResearchAchievement> loadSpResearchAchievementsByAchievementType(
        Connection _conn,
        int projObjKey,
        int achievementType
    ) throws SQLException {
        StringBuilder _sql = new StringBuilder();
        SQLStatement _sqlStmt = null;
        int _returnCode = 0;
        Statement _stmt = null;
        ResultSet _rs = null;
        try {
            _sql.append(" SELECT sra.proj_obj_key, \n");
            _sql.append("            sra.achievement_key, \n");
            _sql.append("            sra.created_by, \n");
            _sql.append("            cu.user_id, \n");
            _sql.append("            cu.user_name, \n");
            _sql.append("            sra.created_at, \n");
            _sql.append("            sra.achievement_type, \n");
            _sql.append("            sra.seq_no, \n");
            _sql.append("            sra.is_archived_flag, \n");
            _sql.append("            sra.xda0, \n");
            _sql.append("            sra.xda1, \n");
            _sql.append("            sra.xda2, \n");
            _sql.append("            sra.xda3, \n");
            _sql.append("            sra.xda4, \n");
            _sql.append("            sra.xda5, \n");
            _sql.append("            sra.xda6, \n");
            _sql.append("            sra.xda7, \n");
            _sql.append("            sra.xda8 \n");
            _sql.append("        FROM sp_research_achievement sra \n");
            _sql.append("        LEFT OUTER JOIN tm_user cu ON (cu.user_key = sra.created_by) \n");
            _sql.append("        WHERE sra.proj_obj_key = :projObjKey \n");
            _sql.append("            AND sra.achievement_type = :achievementType \n");
            // Only rows whose flag is exactly 'N' are returned. Any other value, including null,
            // is left out, because a comparison with null is never true in SQL.
            _sql.append("            AND sra.is_archived_flag = 'N' \n");
            // Rows with equal seq_no have no defined order among themselves.
            _sql.append("        ORDER BY sra.seq_no ASC");

            _stmt = _conn.createStatement();
            _sqlStmt = this.getSQLStatement(_sql.toString());
            _sqlStmt.setParameter("projObjKey", projObjKey);
            _sqlStmt.setParameter("achievementType", achievementType);

            _rs = _stmt.executeQuery(_sqlStmt.genSQLString());
            // The list is created only after the query succeeds, so callers get either a full list
            // or an exception.
            List<SpResearchAchievement> _lis = new ArrayList<>();
            while (_rs.next()) {
                _lis.add(new SpResearchAchievement(_rs));
            }
            return _lis;
        }
        catch (SQLException e0) {
            if (_sqlStmt != null) {
                _cat.warn(_sqlStmt.genSQLString());
            }
            throw e0;
        }
        finally {
            if (_rs != null) {
                try {
                    _rs.close();
                }
                catch (Exception e) {
                    ;
                };
            }
            if (_stmt != null) {
                try {
                    _stmt.close();
                }
                catch (Exception e) {
                    ;
                };
            }
        }
    }


    /**
     * Lists every unarchived achievement of one project, of any type, in seq_no order. Returns an
     * empty list when there are none.
     */
    @Override
	public List<SpResearchAchievement> loadSpResearchAchievementsByProjKey(
        Connection _conn,
        int projObjKey
    ) throws SQLException {
        StringBuilder _sql = new StringBuilder();
        SQLStatement _sqlStmt = null;
        int _returnCode = 0;
        Statement _stmt = null;
        ResultSet _rs = null;
        try {
            _sql.append(" SELECT sra.proj_obj_key, \n");
            _sql.append("            sra.achievement_key, \n");
            _sql.append("            sra.created_by, \n");
            _sql.append("            cu.user_id, \n");
            _sql.append("            cu.user_name, \n");
            _sql.append("            sra.created_at, \n");
            _sql.append("            sra.achievement_type, \n");
            _sql.append("            sra.seq_no, \n");
            _sql.append("            sra.is_archived_flag, \n");
            _sql.append("            sra.xda0, \n");
            _sql.append("            sra.xda1, \n");
            _sql.append("            sra.xda2, \n");
            _sql.append("            sra.xda3, \n");
            _sql.append("            sra.xda4, \n");
            _sql.append("            sra.xda5, \n");
            _sql.append("            sra.xda6, \n");
            _sql.append("            sra.xda7, \n");
            _sql.append("            sra.xda8 \n");
            _sql.append("        FROM sp_research_achievement sra \n");
            _sql.append("        LEFT OUTER JOIN tm_user cu ON (cu.user_key = sra.created_by) \n");
            _sql.append("        WHERE sra.proj_obj_key = :projObjKey \n");
            _sql.append("            AND sra.is_archived_flag = 'N' \n");
            _sql.append("        ORDER BY sra.seq_no ASC");

            _stmt = _conn.createStatement();
            _sqlStmt = this.getSQLStatement(_sql.toString());
            _sqlStmt.setParameter("projObjKey", projObjKey);

            _rs = _stmt.executeQuery(_sqlStmt.genSQLString());
            List<SpResearchAchievement> _lis = new ArrayList<>();
            while (_rs.next()) {
                _lis.add(new SpResearchAchievement(_rs));
            }
            return _lis;
        }
        catch (SQLException e0) {
            if (_sqlStmt != null) {
                _cat.warn(_sqlStmt.genSQLString());
            }
            throw e0;
        }
        finally {
            if (_rs != null) {
                try {
                    _rs.close();
                }
                catch (Exception e) {
                    ;
                };
            }
            if (_stmt != null) {
                try {
                    _stmt.close();
                }
                catch (Exception e) {
                    ;
                };
            }
        }
    }


    /**
     * Lists a project's achievements that also satisfy the caller-supplied condition. No archive
     * filter is applied here, so archived rows are included unless extraWhere excludes them.
     */
    @Override
	public List<SpResearchAchievement> findSpResearchAchievementsByExtraWhere(
        Connection _conn,
        int projObjKey,
        Literal extraWhere
    ) throws SQLException {
        StringBuilder _sql = new StringBuilder();
        SQLStatement _sqlStmt = null;
        int _returnCode = 0;
        Statement _stmt = null;
        ResultSet _rs = null;
        try {
            _sql.append(" SELECT sra.proj_obj_key, \n");
            _sql.append("            sra.achievement_key, \n");
            _sql.append("            sra.created_by, \n");
            _sql.append("            cu.user_id, \n");
            _sql.append("            cu.user_name, \n");
            _sql.append("            sra.created_at, \n");
            _sql.append("            sra.achievement_type, \n");
            _sql.append("            sra.seq_no, \n");
            _sql.append("            sra.is_archived_flag, \n");
            _sql.append("            sra.xda0, \n");
            _sql.append("            sra.xda1, \n");
            _sql.append("            sra.xda2, \n");
            _sql.append("            sra.xda3, \n");
            _sql.append("            sra.xda4, \n");
            _sql.append("            sra.xda5, \n");
            _sql.append("            sra.xda6, \n");
            _sql.append("            sra.xda7, \n");
            _sql.append("            sra.xda8 \n");
            _sql.append("        FROM sp_research_achievement sra \n");
            _sql.append("        LEFT OUTER JOIN tm_user cu ON (cu.user_key = sra.created_by) \n");
            _sql.append("        WHERE sra.proj_obj_key = :projObjKey \n");
            // Whatever replaces ":extraWhere" is joined with AND, so it must be one complete
            // boolean condition. If it contains OR, it needs its own parentheses to stay tied to
            // the project filter.
            _sql.append("            AND :extraWhere \n");
            _sql.append("        ORDER BY sra.seq_no ASC");

            _stmt = _conn.createStatement();
            _sqlStmt = this.getSQLStatement(_sql.toString());
            _sqlStmt.setParameter("projObjKey", projObjKey);
            // The Literal is placed into the SQL text as written, so its column references must
            // use the sra and cu aliases of this query.
            _sqlStmt.setParameter("extraWhere", extraWhere);

            _rs = _stmt.executeQuery(_sqlStmt.genSQLString());
            List<SpResearchAchievement> _lis = new ArrayList<>();
            while (_rs.next()) {
                _lis.add(new SpResearchAchievement(_rs));
            }
            return _lis;
        }
        catch (SQLException e0) {
            if (_sqlStmt != null) {
                _cat.warn(_sqlStmt.genSQLString());
            }
            throw e0;
        }
        finally {
            if (_rs != null) {
                try {
                    _rs.close();
                }
                catch (Exception e) {
                    ;
                };
            }
            if (_stmt != null) {
                try {
                    _stmt.close();
                }
                catch (Exception e) {
                    ;
                };
            }
        }
    }


    /**
     * Loads one budget expenditure by its key, whether or not it is archived, and returns null
     * when no row matches.
     */
    @Override
	public SpBudgetExpenditure loadSpBudgetExpenditure(Connection _conn, int expenditureKey)
    throws SQLException {
        StringBuilder _sql = new StringBuilder();
        SQLStatement _sqlStmt = null;
        int _returnCode = 0;
        Statement _stmt = null;
        ResultSet _rs = null;
        try {
            // The SpBudgetExpenditure constructor reads from this row, so the select list must
            // keep every column it uses. The same list is repeated in the three finders below.
            _sql.append(" SELECT sbe.proj_obj_key, \n");
            _sql.append("            sbe.expenditure_key, \n");
            _sql.append("            sbe.created_by, \n");
            _sql.append("            cu.user_id, \n");
            _sql.append("            cu.user_name, \n");
            _sql.append("            sbe.created_at, \n");
            _sql.append("            sbe.valuate_type, \n");
            _sql.append("            sbe.budget_subject, \n");
            _sql.append("            sbe.tree_level, \n");
            _sql.append("            sbe.tree_seq_no, \n");
            _sql.append("            sbe.plan_gov_fund, \n");
            _sql.append("            sbe.plan_owned_fund, \n");
            _sql.append("            sbe.plan_fund_sum, \n");
            _sql.append("            sbe.actual_gov_fund, \n");
            _sql.append("            sbe.actual_owned_fund, \n");
            _sql.append("            sbe.actual_fund_sum, \n");
            _sql.append("            sbe.difference_gov_fund, \n");
            _sql.append("            sbe.difference_owned_fund, \n");
            _sql.append("            sbe.difference_fund_sum, \n");
            _sql.append("            sbe.difference_description, \n");
            _sql.append("            sbe.seq_no, \n");
            _sql.append("            sbe.is_archived_flag \n");
            _sql.append("        FROM sp_budget_expenditure sbe \n");
            // As with achievements, rows whose creator is missing from tm_user are still returned,
            // with null user_id and user_name.
            _sql.append("        LEFT OUTER JOIN tm_user cu ON (cu.user_key = sbe.created_by) \n");
            _sql.append("        WHERE sbe.expenditure_key = :expenditureKey");

            _stmt = _conn.createStatement();
            _sqlStmt = this.getSQLStatement(_sql.toString());
            _sqlStmt.setParameter("expenditureKey", expenditureKey);

            _rs = _stmt.executeQuery(_sqlStmt.genSQLString());
            if (_rs.next()) {
                return new SpBudgetExpenditure(_rs);
            } else {
                return null;
            }
        }
        catch (SQLException e0) {
            if (_sqlStmt != null) {
                _cat.warn(_sqlStmt.genSQLString());
            }
            throw e0;
        }
        finally {
            if (_rs != null) {
                try {
                    _rs.close();
                }
                catch (Exception e) {
                    ;
                };
            }
            if (_stmt != null) {
                try {
                    _stmt.close();
                }
                catch (Exception e) {
                    ;
                };
            }
        }
    }


    /**
     * Lists the unarchived expenditures of one project that have the given valuate_type, in seq_no
     * order. Returns an empty list when nothing matches.
     */
    @Override
	public List<SpBudgetExpenditure> loadSpBudgetExpendituresByValuateType(
        Connection _conn,
        int projObjKey,
        int valuateType
    ) throws SQLException {
        StringBuilder _sql = new StringBuilder();
        SQLStatement _sqlStmt = null;
        int _returnCode = 0;
        Statement _stmt = null;
        ResultSet _rs = null;
        try {
            _sql.append(" SELECT sbe.proj_obj_key, \n");
            _sql.append("            sbe.expenditure_key, \n");
            _sql.append("            sbe.created_by, \n");
            _sql.append("            cu.user_id, \n");
            _sql.append("            cu.user_name, \n");
            _sql.append("            sbe.created_at, \n");
            _sql.append("            sbe.valuate_type, \n");
            _sql.append("            sbe.budget_subject, \n");
            _sql.append("            sbe.tree_level, \n");
            _sql.append("            sbe.tree_seq_no, \n");
            _sql.append("            sbe.plan_gov_fund, \n");
            _sql.append("            sbe.plan_owned_fund, \n");
            _sql.append("            sbe.plan_fund_sum, \n");
            _sql.append("            sbe.actual_gov_fund, \n");
            _sql.append("            sbe.actual_owned_fund, \n");
            _sql.append("            sbe.actual_fund_sum, \n");
            _sql.append("            sbe.difference_gov_fund, \n");
            _sql.append("            sbe.difference_owned_fund, \n");
            _sql.append("            sbe.difference_fund_sum, \n");
            _sql.append("            sbe.difference_description, \n");
            _sql.append("            sbe.seq_no, \n");
            _sql.append("            sbe.is_archived_flag \n");
            _sql.append("        FROM sp_budget_expenditure sbe \n");
            _sql.append("        LEFT OUTER JOIN tm_user cu ON (cu.user_key = sbe.created_by) \n");
            _sql.append("        WHERE sbe.proj_obj_key = :projObjKey \n");
            _sql.append("            AND sbe.valuate_type = :valuateType \n");
            // Only rows flagged exactly 'N' are returned. A null or any other flag value excludes
            // the row.
            _sql.append("            AND sbe.is_archived_flag = 'N' \n");
            _sql.append("        ORDER BY sbe.seq_no ASC");

            _stmt = _conn.createStatement();
            _sqlStmt = this.getSQLStatement(_sql.toString());
            _sqlStmt.setParameter("projObjKey", projObjKey);
            _sqlStmt.setParameter("valuateType", valuateType);

            _rs = _stmt.executeQuery(_sqlStmt.genSQLString());
            List<SpBudgetExpenditure> _lis = new ArrayList<>();
            while (_rs.next()) {
                _lis.add(new SpBudgetExpenditure(_rs));
            }
            return _lis;
        }
        catch (SQLException e0) {
            if (_sqlStmt != null) {
                _cat.warn(_sqlStmt.genSQLString());
            }
            throw e0;
        }
        finally {
            if (_rs != null) {
                try {
                    _rs.close();
                }
                catch (Exception e) {
                    ;
                };
            }
            if (_stmt != null) {
                try {
                    _stmt.close();
                }
                catch (Exception e) {
                    ;
                };
            }
        }
    }


    /**
     * Lists every unarchived expenditure of one project, of any valuate_type, in seq_no order.
     * Returns an empty list when there are none.
     */
    @Override
	public List<SpBudgetExpenditure> loadSpBudgetExpendituresByProjKey(Connection _conn, int projObjKey)
    throws SQLException {
        StringBuilder _sql = new StringBuilder();
        SQLStatement _sqlStmt = null;
        int _returnCode = 0;
        Statement _stmt = null;
        ResultSet _rs = null;
        try {
            _sql.append(" SELECT sbe.proj_obj_key, \n");
            _sql.append("            sbe.expenditure_key, \n");
            _sql.append("            sbe.created_by, \n");
            _sql.append("            cu.user_id, \n");
            _sql.append("            cu.user_name, \n");
            _sql.append("            sbe.created_at, \n");
            _sql.append("            sbe.valuate_type, \n");
            _sql.append("            sbe.budget_subject, \n");
            _sql.append("            sbe.tree_level, \n");
            _sql.append("            sbe.tree_seq_no, \n");
            _sql.append("            sbe.plan_gov_fund, \n");
            _sql.append("            sbe.plan_owned_fund, \n");
            _sql.append("            sbe.plan_fund_sum, \n");
            _sql.append("            sbe.actual_gov_fund, \n");
            _sql.append("            sbe.actual_owned_fund, \n");
            _sql.append("            sbe.actual_fund_sum, \n");
            _sql.append("            sbe.difference_gov_fund, \n");
            _sql.append("            sbe.difference_owned_fund, \n");
            _sql.append("            sbe.difference_fund_sum, \n");
            _sql.append("            sbe.difference_description, \n");
            _sql.append("            sbe.seq_no, \n");
            _sql.append("            sbe.is_archived_flag \n");
            _sql.append("        FROM sp_budget_expenditure sbe \n");
            _sql.append("        LEFT OUTER JOIN tm_user cu ON (cu.user_key = sbe.created_by) \n");
            _sql.append("        WHERE sbe.proj_obj_key = :projObjKey \n");
            _sql.append("            AND sbe.is_archived_flag = 'N' \n");
            // Rows are ordered by seq_no only. tree_level and tree_seq_no are returned but play no
            // part in the order, so callers that need tree order must sort the list themselves.
            _sql.append("        ORDER BY sbe.seq_no ASC");

            _stmt = _conn.createStatement();
            _sqlStmt = this.getSQLStatement(_sql.toString());
            _sqlStmt.setParameter("projObjKey", projObjKey);

            _rs = _stmt.executeQuery(_sqlStmt.genSQLString());
            List<SpBudgetExpenditure> _lis = new ArrayList<>();
            while (_rs.next()) {
                _lis.add(new SpBudgetExpenditure(_rs));
            }
            return _lis;
        }
        catch (SQLException e0) {
            if (_sqlStmt != null) {
                _cat.warn(_sqlStmt.genSQLString());
            }
            throw e0;
        }
        finally {
            if (_rs != null) {
                try {
                    _rs.close();
                }
                catch (Exception e) {
                    ;
                };
            }
            if (_stmt != null) {
                try {
                    _stmt.close();
                }
                catch (Exception e) {
                    ;
                };
            }
        }
    }


    /**
     * Lists a project's expenditures that also satisfy the caller-supplied condition. Archived
     * rows are not filtered out here.
     */
    @Override
	public List<SpBudgetExpenditure> findSpBudgetExpendituresByExtraWhere(
        Connection _conn,
        int projObjKey,
        Literal extraWhere
    ) throws SQLException {
        StringBuilder _sql = new StringBuilder();
        SQLStatement _sqlStmt = null;
        int _returnCode = 0;
        Statement _stmt = null;
        ResultSet _rs = null;
        try {
            _sql.append(" SELECT sbe.proj_obj_key, \n");
            _sql.append("            sbe.expenditure_key, \n");
            _sql.append("            sbe.created_by, \n");
            _sql.append("            cu.user_id, \n");
            _sql.append("            cu.user_name, \n");
            _sql.append("            sbe.created_at, \n");
            _sql.append("            sbe.valuate_type, \n");
            _sql.append("            sbe.budget_subject, \n");
            _sql.append("            sbe.tree_level, \n");
            _sql.append("            sbe.tree_seq_no, \n");
            _sql.append("            sbe.plan_gov_fund, \n");
            _sql.append("            sbe.plan_owned_fund, \n");
            _sql.append("            sbe.plan_fund_sum, \n");
            _sql.append("            sbe.actual_gov_fund, \n");
            _sql.append("            sbe.actual_owned_fund, \n");
            _sql.append("            sbe.actual_fund_sum, \n");
            _sql.append("            sbe.difference_gov_fund, \n");
            _sql.append("            sbe.difference_owned_fund, \n");
            _sql.append("            sbe.difference_fund_sum, \n");
            _sql.append("            sbe.difference_description, \n");
            _sql.append("            sbe.seq_no, \n");
            _sql.append("            sbe.is_archived_flag \n");
            _sql.append("        FROM sp_budget_expenditure sbe \n");
            _sql.append("        LEFT OUTER JOIN tm_user cu ON (cu.user_key = sbe.created_by) \n");
            _sql.append("        WHERE sbe.proj_obj_key = :projObjKey \n");
            // The condition is joined with AND and must be a single boolean expression that uses
            // the sbe or cu aliases of this query.
            _sql.append("            AND :extraWhere \n");
            _sql.append("        ORDER BY sbe.seq_no ASC");

            _stmt = _conn.createStatement();
            _sqlStmt = this.getSQLStatement(_sql.toString());
            _sqlStmt.setParameter("projObjKey", projObjKey);
            // The Literal goes into the SQL text as written, so a condition that does not parse
            // surfaces as the SQLException logged below.
            _sqlStmt.setParameter("extraWhere", extraWhere);

            _rs = _stmt.executeQuery(_sqlStmt.genSQLString());
            List<SpBudgetExpenditure> _lis = new ArrayList<>();
            while (_rs.next()) {
                _lis.add(new SpBudgetExpenditure(_rs));
            }
            return _lis;
        }
        catch (SQLException e0) {
            if (_sqlStmt != null) {
                _cat.warn(_sqlStmt.genSQLString());
            }
            throw e0;
        }
        finally {
            if (_rs != null) {
                try {
                    _rs.close();
                }
                catch (Exception e) {
                    ;
                };
            }
            if (_stmt != null) {
                try {
                    _stmt.close();
                }
                catch (Exception e) {
                    ;
                };
            }
        }
    }


}
