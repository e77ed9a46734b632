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
 * Reads manpower-requirement and budget rows for a project version, each joined with its version
 * record and creating user. Every method runs on the caller's connection and never closes or
 * commits it. Only the Statement and ResultSet opened here are closed here.
 */
@Repository
public class SPProjDao extends DaoBase implements SPProjDaoIF {
    /**
     * Used only to log the generated SQL when a query fails.
     */
    private static final Logger _cat = LoggerFactory.getLogger(SPProjDao.class);

    /**
     * Returns live manpower rows under one parent of a project version, in seq_no order. When
     * nothing matches it returns an empty list, never null.
     */
    @Override
    public List<SpManpowerRequirement> loadSpManpowerRequirementsByParentKey(Connection _conn, int projObjKey, int parentObjKey, int version) throws SQLException {
        StringBuilder _sql = new StringBuilder();
        SQLStatement _sqlStmt = null;
        int _returnCode = 0;
        Statement _stmt = null;
        ResultSet _rs = null;
        try {
            // This column list must stay in step with the SpManpowerRequirement(ResultSet)
            // constructor. pv.is_archived_flag and smr.is_archived_flag share one label. A JDBC
            // lookup by that label returns the first match, the version's flag, so the row's own
            // flag can only be read by position.
            _sql.append(" SELECT smr.proj_obj_key, ").append("\n");
            _sql.append("            smr.parent_obj_key, ").append("\n");
            _sql.append("            smr.version, ").append("\n");
            _sql.append("            pv.version_type, ").append("\n");
            _sql.append("            pv.being_verified_flag, ").append("\n");
            _sql.append("            pv.is_archived_flag, ").append("\n");
            _sql.append("            smr.manpower_key, ").append("\n");
            _sql.append("            smr.created_by, ").append("\n");
            _sql.append("            cu.user_id, ").append("\n");
            _sql.append("            cu.user_name, ").append("\n");
            _sql.append("            smr.created_at, ").append("\n");
            _sql.append("            smr.identification_numbers, ").append("\n");
            _sql.append("            smr.nationality, ").append("\n");
            _sql.append("            smr.gender, ").append("\n");
            _sql.append("            smr.name, ").append("\n");
            _sql.append("            smr.education_qualifications, ").append("\n");
            _sql.append("            smr.graduation_year, ").append("\n");
            _sql.append("            smr.graduation_month, ").append("\n");
            _sql.append("            smr.experience, ").append("\n");
            _sql.append("            smr.working_seniority, ").append("\n");
            _sql.append("            smr.official_rank, ").append("\n");
            _sql.append("            smr.post, ").append("\n");
            _sql.append("            smr.invested_month, ").append("\n");
            _sql.append("            smr.employed_state, ").append("\n");
            _sql.append("            smr.note, ").append("\n");
            _sql.append("            smr.seq_no, ").append("\n");
            _sql.append("            smr.is_archived_flag ").append("\n");
            _sql.append("        FROM sp_manpower_requirement smr ").append("\n");
            // The outer join keeps a row whose version record is missing. In that case
            // version_type, being_verified_flag and the version's archive flag read as SQL NULL.
            _sql.append("        LEFT OUTER JOIN proj_version pv ON pv.proj_obj_key = smr.proj_obj_key AND pv.version = smr.version ").append("\n");
            // Likewise, a creator with no tm_user row yields NULL user_id and user_name instead of
            // dropping the row.
            _sql.append("        LEFT OUTER JOIN tm_user cu ON (cu.user_key = smr.created_by) ").append("\n");
            // SQLStatement replaces named markers such as :projObjKey with their values.
            // genSQLString returns the finished text that a plain Statement runs, so no value is
            // bound through JDBC.
            _sql.append("        WHERE smr.proj_obj_key = :projObjKey ").append("\n");
            _sql.append("            AND smr.parent_obj_key = :parentObjKey ").append("\n");
            _sql.append("            AND smr.version = :version ").append("\n");
            // Archived requirement rows are left out here. The extra-where finders do not apply
            // this filter.
            _sql.append("            AND smr.is_archived_flag = 'N' ").append("\n");
            // Rows with equal seq_no have no tie-break, so their relative order may differ between
            // runs.
            _sql.append("        ORDER BY smr.seq_no ASC");
            // The statement is created before the SQLStatement exists. If this call fails,
            // _sqlStmt is still null and the catch logs nothing.
            _stmt = _conn.createStatement();
            _sqlStmt = getSQLStatement(_sql.toString());
            _sqlStmt.setParameter("projObjKey", projObjKey);
            _sqlStmt.setParameter("parentObjKey", parentObjKey);
            _sqlStmt.setParameter("version", version);
            _rs = _stmt.executeQuery(_sqlStmt.genSQLString());
            List<SpManpowerRequirement> _lis = new ArrayList<SpManpowerRequirement>();
            while (_rs.next()) {
                _lis.add(new SpManpowerRequirement(_rs));
            }
            return _lis;
        } catch (SQLException sqlEx) {
            // genSQLString runs again here to log the exact SQL with its values filled in. The
            // original exception is then rethrown unchanged.
            if (_sqlStmt != null) _cat.warn(_sqlStmt.genSQLString());
            throw sqlEx;
        } finally {
            // The result set is closed before its statement. Close failures are swallowed so they
            // cannot replace an exception already in flight or the list being returned.
            if (_rs != null) try { _rs.close(); } catch (Exception e) {}
            if (_stmt != null) try { _stmt.close(); } catch (Exception e) {}
        }
    }

    /**
     * Works like the parent lookup but spans every parent in the project version. Archived rows
     * are still excluded, and an empty list comes back when none match.
     */
    @Override
    public List<SpManpowerRequirement> loadSpManpowerRequirementsByProjKey(Connection _conn, int projObjKey, int version) throws SQLException {
        StringBuilder _sql = new StringBuilder();
        SQLStatement _sqlStmt = null;
        int _returnCode = 0;
        Statement _stmt = null;
        ResultSet _rs = null;
        try {
            // This column list must match the one in the parent lookup, because both feed the same
            // constructor.
            _sql.append(" SELECT smr.proj_obj_key, ").append("\n");
            _sql.append("            smr.parent_obj_key, ").append("\n");
            _sql.append("            smr.version, ").append("\n");
            _sql.append("            pv.version_type, ").append("\n");
            _sql.append("            pv.being_verified_flag, ").append("\n");
            _sql.append("            pv.is_archived_flag, ").append("\n");
            _sql.append("            smr.manpower_key, ").append("\n");
            _sql.append("            smr.created_by, ").append("\n");
            _sql.append("            cu.user_id, ").append("\n");
            _sql.append("            cu.user_name, ").append("\n");
            _sql.append("            smr.created_at, ").append("\n");
            _sql.append("            smr.identification_numbers, ").append("\n");
            _sql.append("            smr.nationality, ").append("\n");
            _sql.append("            smr.gender, ").append("\n");
            _sql.append("            smr.name, ").append("\n");
            _sql.append("            smr.education_qualifications, ").append("\n");
            _sql.append("            smr.graduation_year, ").append("\n");
            _sql.append("            smr.graduation_month, ").append("\n");
            _sql.append("            smr.experience, ").append("\n");
            _sql.append("            smr.working_seniority, ").append("\n");
            _sql.append("            smr.official_rank, ").append("\n");
            _sql.append("            smr.post, ").append("\n");
            _sql.append("            smr.invested_month, ").append("\n");
            _sql.append("            smr.employed_state, ").append("\n");
            _sql.append("            smr.note, ").append("\n");
            _sql.append("            smr.seq_no, ").append("\n");
            _sql.append("            smr.is_archived_flag ").append("\n");
            _sql.append("        FROM sp_manpower_requirement smr ").append("\n");
            _sql.append("        LEFT OUTER JOIN proj_version pv ON pv.proj_obj_key = smr.proj_obj_key AND pv.version = smr.version ").append("\n");
            _sql.append("        LEFT OUTER JOIN tm_user cu ON (cu.user_key = smr.created_by) ").append("\n");
            _sql.append("        WHERE smr.proj_obj_key = :projObjKey ").append("\n");
            _sql.append("            AND smr.version = :version ").append("\n");
            _sql.append("            AND smr.is_archived_flag = 'N' ").append("\n");
            _sql.append("        ORDER BY smr.seq_no ASC");
            _stmt = _conn.createStatement();
            _sqlStmt = getSQLStatement(_sql.toString());
            _sqlStmt.setParameter("projObjKey", projObjKey);
            _sqlStmt.setParameter("version", version);
            _rs = _stmt.executeQuery(_sqlStmt.genSQLString());
            List<SpManpowerRequirement> _lis = new ArrayList<SpManpowerRequirement>();
            while (_rs.next()) {
                _lis.add(new SpManpowerRequirement(_rs));
            }
            return _lis;
        } catch (SQLException sqlEx) {
            if (_sqlStmt != null) _cat.warn(_sqlStmt.genSQLString());
            throw sqlEx;
        } finally {
            if (_rs != null) try { _rs.close(); } catch (Exception e) {}
            if (_stmt != null) try { _stmt.close(); } catch (Exception e) {}
        }
    }

    /**
     * Returns rows of one project narrowed by a condition from the caller. No version or archive
     * filter is applied, so archived rows and every version come back unless extraWhere excludes
     * them.
     */
    @Override
    public List<SpManpowerRequirement> findSpManpowerRequirementsByExtraWhere(Connection _conn, int projObjKey, Literal extraWhere) throws SQLException {
        StringBuilder _sql = new StringBuilder();
        SQLStatement _sqlStmt = null;
        int _returnCode = 0;
        Statement _stmt = null;
        ResultSet _rs = null;
        try {
            _sql.append(" SELECT smr.proj_obj_key, ").append("\n");
            _sql.append("            smr.parent_obj_key, ").append("\n");
            _sql.append("            smr.version, ").append("\n");
            _sql.append("            pv.version_type, ").append("\n");
            _sql.append("            pv.being_verified_flag, ").append("\n");
            _sql.append("            pv.is_archived_flag, ").append("\n");
            _sql.append("            smr.manpower_key, ").append("\n");
            _sql.append("            smr.created_by, ").append("\n");
            _sql.append("            cu.user_id, ").append("\n");
            _sql.append("            cu.user_name, ").append("\n");
            _sql.append("            smr.created_at, ").append("\n");
            _sql.append("            smr.identification_numbers, ").append("\n");
            _sql.append("            smr.nationality, ").append("\n");
            _sql.append("            smr.gender, ").append("\n");
            _sql.append("            smr.name, ").append("\n");
            _sql.append("            smr.education_qualifications, ").append("\n");
            _sql.append("            smr.graduation_year, ").append("\n");
            _sql.append("            smr.graduation_month, ").append("\n");
            _sql.append("            smr.experience, ").append("\n");
            _sql.append("            smr.working_seniority, ").append("\n");
            _sql.append("            smr.official_rank, ").append("\n");
            _sql.append("            smr.post, ").append("\n");
            _sql.append("            smr.invested_month, ").append("\n");
            _sql.append("            smr.employed_state, ").append("\n");
            _sql.append("            smr.note, ").append("\n");
            _sql.append("            smr.seq_no, ").append("\n");
            _sql.append("            smr.is_archived_flag ").append("\n");
            _sql.append("        FROM sp_manpower_requirement smr ").append("\n");
            _sql.append("        LEFT OUTER JOIN proj_version pv ON pv.proj_obj_key = smr.proj_obj_key AND pv.version = smr.version ").append("\n");
            _sql.append("        LEFT OUTER JOIN tm_user cu ON (cu.user_key = smr.created_by) ").append("\n");
            _sql.append("        WHERE smr.proj_obj_key = :projObjKey ").append("\n");
            // Whatever extraWhere renders to follows AND, so it must be a complete boolean
            // condition over the aliases smr, pv or cu.
            _sql.append("            AND :extraWhere ").append("\n");
            // ORDER BY comes after the caller's condition, so extraWhere cannot carry its own
            // ORDER BY or GROUP BY.
            _sql.append("        ORDER BY smr.seq_no ASC");
            _stmt = _conn.createStatement();
            _sqlStmt = getSQLStatement(_sql.toString());
            _sqlStmt.setParameter("projObjKey", projObjKey);
            _sqlStmt.setParameter("extraWhere", extraWhere);
            _rs = _stmt.executeQuery(_sqlStmt.genSQLString());
            List<SpManpowerRequirement> _lis = new ArrayList<SpManpowerRequirement>();
            while (_rs.next()) {
                _lis.add(new SpManpowerRequirement(_rs));
            }
            return _lis;
        } catch (SQLException sqlEx) {
            if (_sqlStmt != null) _cat.warn(_sqlStmt.genSQLString());
            throw sqlEx;
        } finally {
            if (_rs != null) try { _rs.close(); } catch (Exception e) {}
            if (_stmt != null) try { _stmt.close(); } catch (Exception e) {}
        }

    }

    /**
     * Works like the project finder but spans every project of one company. It likewise applies no
     * version or archive filter of its own.
     */
    @Override
    public List<SpManpowerRequirement> findAllSpManpowerRequirementsByExtraWhere(Connection _conn, int companyKey, Literal extraWhere) throws SQLException {
        StringBuilder _sql = new StringBuilder();
        SQLStatement _sqlStmt = null;
        int _returnCode = 0;
        Statement _stmt = null;
        ResultSet _rs = null;
        try {
            _sql.append(" SELECT smr.proj_obj_key, ").append("\n");
            _sql.append("            smr.parent_obj_key, ").append("\n");
            _sql.append("            smr.version, ").append("\n");
            _sql.append("            pv.version_type, ").append("\n");
            _sql.append("            pv.being_verified_flag, ").append("\n");
            _sql.append("            pv.is_archived_flag, ").append("\n");
            _sql.append("            smr.manpower_key, ").append("\n");
            _sql.append("            smr.created_by, ").append("\n");
            _sql.append("            cu.user_id, ").append("\n");
            _sql.append("            cu.user_name, ").append("\n");
            _sql.append("            smr.created_at, ").append("\n");
            _sql.append("            smr.identification_numbers, ").append("\n");
            _sql.append("            smr.nationality, ").append("\n");
            _sql.append("            smr.gender, ").append("\n");
            _sql.append("            smr.name, ").append("\n");
            _sql.append("            smr.education_qualifications, ").append("\n");
            _sql.append("            smr.graduation_year, ").append("\n");
            _sql.append("            smr.graduation_month, ").append("\n");
            _sql.append("            smr.experience, ").append("\n");
            _sql.append("            smr.working_seniority, ").append("\n");
            _sql.append("            smr.official_rank, ").append("\n");
            _sql.append("            smr.post, ").append("\n");
            _sql.append("            smr.invested_month, ").append("\n");
            _sql.append("            smr.employed_state, ").append("\n");
            _sql.append("            smr.note, ").append("\n");
            _sql.append("            smr.seq_no, ").append("\n");
            _sql.append("            smr.is_archived_flag ").append("\n");
            _sql.append("        FROM sp_manpower_requirement smr ").append("\n");
            // This is written as an outer join, but the WHERE on p.company_key drops requirement
            // rows that have no project row, because their company_key is NULL.
            _sql.append("        LEFT OUTER JOIN project p ON p.proj_obj_key = smr.proj_obj_key ").append("\n");
            _sql.append("        LEFT OUTER JOIN proj_version pv ON pv.proj_obj_key = smr.proj_obj_key AND pv.version = smr.version ").append("\n");
            _sql.append("        LEFT OUTER JOIN tm_user cu ON (cu.user_key = smr.created_by) ").append("\n");
            _sql.append("        WHERE p.company_key = :companyKey ").append("\n");
            // As above, this must be a full condition. Here the alias p is available as well.
            _sql.append("            AND :extraWhere ").append("\n");
            _sql.append("        ORDER BY smr.seq_no ASC");
            _stmt = _conn.createStatement();
            _sqlStmt = getSQLStatement(_sql.toString());
            _sqlStmt.setParameter("companyKey", companyKey);
            _sqlStmt.setParameter("extraWhere", extraWhere);
            _rs = _stmt.executeQuery(_sqlStmt.genSQLString());
            List<SpManpowerRequirement> _lis = new ArrayList<SpManpowerRequirement>();
            while (_rs.next()) {
                _lis.add(new SpManpowerRequirement(_rs));
            }
            return _lis;
        } catch (SQLException sqlEx) {
            if (_sqlStmt != null) _cat.warn(_sqlStmt.genSQLString());
            throw sqlEx;
        } finally {
            if (_rs != null) try { _rs.close(); } catch (Exception e) {}
            if (_stmt != null) try { _stmt.close(); } catch (Exception e) {}
        }
    }

    /**
     * Returns one budget row by its key, or null when none exists. No archive filter applies, so
     * an archived budget is returned too.
     */
    @Override
    public SpBudget loadSpBudget(Connection _conn, int budgetKey) throws SQLException {
        StringBuilder _sql = new StringBuilder();
        SQLStatement _sqlStmt = null;
        int _returnCode = 0;
        Statement _stmt = null;
        ResultSet _rs = null;
        try {
            // This column list must stay in step with the SpBudget(ResultSet) constructor. As with
            // manpower, the version's and the row's is_archived_flag share one label, and a lookup
            // by label finds the version's flag first.
            _sql.append(" SELECT sb.proj_obj_key, ").append("\n");
            _sql.append("                sb.parent_obj_key, ").append("\n");
            _sql.append("                sb.version, ").append("\n");
            _sql.append("                pv.version_type, ").append("\n");
            _sql.append("                pv.being_verified_flag, ").append("\n");
            _sql.append("                pv.is_archived_flag, ").append("\n");
            _sql.append("                sb.budget_key, ").append("\n");
            _sql.append("                sb.created_by, ").append("\n");
            _sql.append("                cu.user_id, ").append("\n");
            _sql.append("                cu.user_name, ").append("\n");
            _sql.append("                sb.created_at, ").append("\n");
            _sql.append("                sb.order_1_subject, ").append("\n");
            _sql.append("                sb.order_2_subject, ").append("\n");
            _sql.append("                sb.order_2_subject_ext, ").append("\n");
            _sql.append("                sb.order_3_subject, ").append("\n");
            _sql.append("                sb.order_3_subject_ext, ").append("\n");
            _sql.append("                sb.order_4_subject, ").append("\n");
            _sql.append("                sb.order_4_subject_ext, ").append("\n");
            _sql.append("                sb.idb_fund, ").append("\n");
            _sql.append("                sb.idb_fund_percent, ").append("\n");
            _sql.append("                sb.owned_fund, ").append("\n");
            _sql.append("                sb.owned_fund_percent, ").append("\n");
            _sql.append("                sb.fund_sum, ").append("\n");
            _sql.append("                sb.fund_sum_percent, ").append("\n");
            _sql.append("                sb.valuate_description, ").append("\n");
            _sql.append("                sb.seq_no, ").append("\n");
            _sql.append("                sb.is_archived_flag ").append("\n");
            _sql.append("            FROM    sp_budget sb ").append("\n");
            _sql.append("                        LEFT OUTER JOIN proj_version pv ON pv.proj_obj_key = sb.proj_obj_key AND pv.version = sb.version ").append("\n");
            _sql.append("                        LEFT OUTER JOIN tm_user cu ON (cu.user_key = sb.created_by) ").append("\n");
            // Only the first row is read, so if several rows match, the rest are ignored.
            _sql.append("            WHERE sb.budget_key = :budgetKey");
            _stmt = _conn.createStatement();
            _sqlStmt = getSQLStatement(_sql.toString());
            _sqlStmt.setParameter("budgetKey", budgetKey);
            _rs = _stmt.executeQuery(_sqlStmt.genSQLString());
            // The object is built from the open cursor before finally closes it. Returning from
            // inside try still runs finally.
            if (_rs.next()) {
                return new SpBudget(_rs);
            }
        } catch (SQLException sqlEx) {
            if (_sqlStmt != null) _cat.warn(_sqlStmt.genSQLString());
            throw sqlEx;
        } finally {
            if (_rs != null) try { _rs.close(); } catch (Exception e) {}
            if (_stmt != null) try { _stmt.close(); } catch (Exception e) {}
        }
        // Reached only when the query returned no row.
        return null;
    }

    /**
     * Returns every budget of a project version, archived ones included, ordered by seq_no. When
     * none match it returns an empty list, never null.
     */
    @Override
    public List<SpBudget> loadSpBudgetByProj(Connection _conn, int projObjKey, int version) throws SQLException {
        StringBuilder _sql = new StringBuilder();
        SQLStatement _sqlStmt = null;
        int _returnCode = 0;
        Statement _stmt = null;
        ResultSet _rs = null;
        try {
            _sql.append(" SELECT sb.proj_obj_key, ").append("\n");
            _sql.append("                sb.parent_obj_key, ").append("\n");
            _sql.append("                sb.version, ").append("\n");
            _sql.append("                pv.version_type, ").append("\n");
            _sql.append("                pv.being_verified_flag, ").append("\n");
            _sql.append("                pv.is_archived_flag, ").append("\n");
            _sql.append("                sb.budget_key, ").append("\n");
            _sql.append("                sb.created_by, ").append("\n");
            _sql.append("                cu.user_id, ").append("\n");
            _sql.append("                cu.user_name, ").append("\n");
            _sql.append("                sb.created_at, ").append("\n");
            _sql.append("                sb.order_1_subject, ").append("\n");
            _sql.append("                sb.order_2_subject, ").append("\n");
            _sql.append("                sb.order_2_subject_ext, ").append("\n");
            _sql.append("                sb.order_3_subject, ").append("\n");
            _sql.append("                sb.order_3_subject_ext, ").append("\n");
            _sql.append("                sb.order_4_subject, ").append("\n");
            _sql.append("                sb.order_4_subject_ext, ").append("\n");
            _sql.append("                sb.idb_fund, ").append("\n");
            _sql.append("                sb.idb_fund_percent, ").append("\n");
            _sql.append("                sb.owned_fund, ").append("\n");
            _sql.append("                sb.owned_fund_percent, ").append("\n");
            _sql.append("                sb.fund_sum, ").append("\n");
            _sql.append("                sb.fund_sum_percent, ").append("\n");
            _sql.append("                sb.valuate_description, ").append("\n");
            _sql.append("                sb.seq_no, ").append("\n");
            _sql.append("                sb.is_archived_flag ").append("\n");
            _sql.append("            FROM    sp_budget sb ").append("\n");
            _sql.append("                        LEFT OUTER JOIN proj_version pv ON pv.proj_obj_key = sb.proj_obj_key AND pv.version = sb.version ").append("\n");
            _sql.append("                        LEFT OUTER JOIN tm_user cu ON (cu.user_key = sb.created_by) ").append("\n");
            _sql.append("            WHERE sb.proj_obj_key = :projObjKey AND sb.version = :version ").append("\n");
            // budget_key breaks seq_no ties, so the order repeats across calls. For example, two
            // rows with seq_no 1 and keys 7 and 4 always come back as 4, then 7.
            _sql.append("            ORDER BY sb.seq_no ASC, sb.budget_key ASC");
            _stmt = _conn.createStatement();
            _sqlStmt = getSQLStatement(_sql.toString());
            _sqlStmt.setParameter("projObjKey", projObjKey);
            _sqlStmt.setParameter("version", version);
            _rs = _stmt.executeQuery(_sqlStmt.genSQLString());
            List<SpBudget> _lis = new ArrayList<SpBudget>();
            while (_rs.next()) {
                _lis.add(new SpBudget(_rs));
            }
            return _lis;
        } catch (SQLException sqlEx) {
            if (_sqlStmt != null) _cat.warn(_sqlStmt.genSQLString());
            throw sqlEx;
        } finally {
            if (_rs != null) try { _rs.close(); } catch (Exception e) {}
            if (_stmt != null) try { _stmt.close(); } catch (Exception e) {}
        }
    }

    /**
     * Returns budgets under one parent of a project version, archived ones included, in the same
     * order as the project-wide load.
     */
    @Override
    public List<SpBudget> loadSpBudgetsByParent(Connection _conn, int projObjKey, int parentObjKey, int version) throws SQLException {
        StringBuilder _sql = new StringBuilder();
        SQLStatement _sqlStmt = null;
        int _returnCode = 0;
        Statement _stmt = null;
        ResultSet _rs = null;
        try {
            _sql.append(" SELECT sb.proj_obj_key, ").append("\n");
            _sql.append("                sb.parent_obj_key, ").append("\n");
            _sql.append("                sb.version, ").append("\n");
            _sql.append("                pv.version_type, ").append("\n");
            _sql.append("                pv.being_verified_flag, ").append("\n");
            _sql.append("                pv.is_archived_flag, ").append("\n");
            _sql.append("                sb.budget_key, ").append("\n");
            _sql.append("                sb.created_by, ").append("\n");
            _sql.append("                cu.user_id, ").append("\n");
            _sql.append("                cu.user_name, ").append("\n");
            _sql.append("                sb.created_at, ").append("\n");
            _sql.append("                sb.order_1_subject, ").append("\n");
            _sql.append("                sb.order_2_subject, ").append("\n");
            _sql.append("                sb.order_2_subject_ext, ").append("\n");
            _sql.append("                sb.order_3_subject, ").append("\n");
            _sql.append("                sb.order_3_subject_ext, ").append("\n");
            _sql.append("                sb.order_4_subject, ").append("\n");
            _sql.append("                sb.order_4_subject_ext, ").append("\n");
            _sql.append("                sb.idb_fund, ").append("\n");
            _sql.append("                sb.idb_fund_percent, ").append("\n");
            _sql.append("                sb.owned_fund, ").append("\n");
            _sql.append("                sb.owned_fund_percent, ").append("\n");
            _sql.append("                sb.fund_sum, ").append("\n");
            _sql.append("                sb.fund_sum_percent, ").append("\n");
            _sql.append("                sb.valuate_description, ").append("\n");
            _sql.append("                sb.seq_no, ").append("\n");
            _sql.append("                sb.is_archived_flag ").append("\n");
            _sql.append("            FROM    sp_budget sb ").append("\n");
            _sql.append("                        LEFT OUTER JOIN proj_version pv ON pv.proj_obj_key = sb.proj_obj_key AND pv.version = sb.version ").append("\n");
            _sql.append("                        LEFT OUTER JOIN tm_user cu ON (cu.user_key = sb.created_by) ").append("\n");
            // This fragment ends without a trailing space. The appended newline is what keeps
            // :parentObjKey apart from ORDER BY, so dropping it would join the two tokens.
            _sql.append("            WHERE sb.proj_obj_key = :projObjKey AND sb.version = :version AND sb.parent_obj_key = :parentObjKey").append("\n");
            _sql.append("            ORDER BY sb.seq_no ASC, sb.budget_key ASC");
            _stmt = _conn.createStatement();
            _sqlStmt = getSQLStatement(_sql.toString());
            _sqlStmt.setParameter("projObjKey", projObjKey);
            _sqlStmt.setParameter("parentObjKey", parentObjKey);
            _sqlStmt.setParameter("version", version);
            _rs = _stmt.executeQuery(_sqlStmt.genSQLString());
            List<SpBudget> _lis = new ArrayList<SpBudget>();
            while (_rs.next()) {
                _lis.add(new SpBudget(_rs));
            }
            return _lis;
        } catch (SQLException sqlEx) {
            if (_sqlStmt != null) _cat.warn(_sqlStmt.genSQLString());
            throw sqlEx;
        } finally {
            if (_rs != null) try { _rs.close(); } catch (Exception e) {}
            if (_stmt != null) try { _stmt.close(); } catch (Exception e) {}
        }
    }

}
