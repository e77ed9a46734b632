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
 * Read-only queries for manpower requirement changes and subproject info. Every method runs on the
 * caller's connection and closes only the statement and result set it opens.
 */
@Repository
public class SPProjDao extends DaoBase implements SPProjDaoIF {
    
    private static final Logger _cat = LoggerFactory.getLogger(SPProjDao.class);

    /**
     * Returns the manpower requirement changes of one project whose phase report is unarchived and
     * which also satisfy the caller's extra condition.
     */
    @Override
    public List<SpManpowerRequirementChange> findSpManpowerRequirementChangesByExtraWhere(Connection _conn, int projObjKey, Literal extraWhere) throws SQLException {
        StringBuilder _sql = new StringBuilder();
        SQLStatement _sqlStmt = null;
        int _returnCode = 0;
        Statement _stmt = null;
        ResultSet _rs = null;
        try {
            _sql.append(" SELECT smrc.proj_obj_key, \n");
            _sql.append("            smrc.manpower_key, \n");
            _sql.append("            smrc.report_key, \n");
            _sql.append("            smrc.created_by, \n");
            _sql.append("            cu.user_id, \n");
            _sql.append("            cu.user_name, \n");
            _sql.append("            smrc.created_at, \n");
            _sql.append("            smrc.identification_numbers, \n");
            _sql.append("            smrc.nationality, \n");
            _sql.append("            smrc.gender, \n");
            _sql.append("            smrc.name, \n");
            _sql.append("            smrc.education_qualifications, \n");
            _sql.append("            smrc.graduation_year, \n");
            _sql.append("            smrc.graduation_month, \n");
            _sql.append("            smrc.experience, \n");
            _sql.append("            smrc.working_seniority, \n");
            _sql.append("            smrc.official_rank, \n");
            _sql.append("            smrc.post, \n");
            _sql.append("            smrc.invested_month, \n");
            _sql.append("            smrc.employed_state, \n");
            _sql.append("            smrc.changed_month, \n");
            _sql.append("            smrc.changed_reason, \n");
            _sql.append("            smrc.changed_at, \n");
            _sql.append("            smrc.changed_note, \n");
            _sql.append("            smrc.original_manpower_key, \n");
            _sql.append("            smrc.seq_no, \n");
            _sql.append("            smrc.is_archived_flag \n");
            _sql.append("        FROM sp_manpower_requirement_change smrc \n");
            // Outer join so changes whose created_by matches no tm_user are still returned, with
            // user_id and user_name NULL.
            _sql.append("        LEFT OUTER JOIN tm_user cu ON (cu.user_key = smrc.created_by) \n");
            _sql.append("        LEFT OUTER JOIN sp_phase_report spr ON (spr.report_key = smrc.report_key) \n");
            _sql.append("        WHERE smrc.proj_obj_key = :projObjKey \n");
            // A row whose report_key matches no sp_phase_report gets a NULL flag here, and NULL
            // fails the = 'N' test. So despite the LEFT OUTER JOIN, only changes tied to an
            // existing, unarchived phase report are returned.
            _sql.append("            AND spr.is_archived_flag = 'N' \n");
            // extraWhere is substituted where a boolean condition is expected and ANDed with the
            // fixed filters. The caller must pass a complete condition over the smrc, cu or spr
            // aliases. No smrc.is_archived_flag filter is applied, so that choice is left to this
            // condition.
            _sql.append("            AND :extraWhere \n");
            // Rows come grouped by report, and within a report in seq_no order. Callers reading
            // the list in order depend on this.
            _sql.append("        ORDER BY smrc.report_key, smrc.seq_no ASC");            
            // The statement is created before the SQL is built. If this call throws, _sqlStmt is
            // still null and the catch block logs nothing.
            _stmt = _conn.createStatement();
            _sqlStmt = this.getSQLStatement(_sql.toString());       
            _sqlStmt.setParameter("projObjKey", projObjKey);
            _sqlStmt.setParameter("extraWhere", extraWhere);
            // The text produced by genSQLString is both what is executed and what is logged on
            // failure, so the warning shows the exact failing query.
            _rs = _stmt.executeQuery(_sqlStmt.genSQLString());
            // No matching rows yield an empty list, never null.
            List<SpManpowerRequirementChange> _lis = new ArrayList<SpManpowerRequirementChange>();
            while (_rs.next()) {
                // The constructor reads the current row, so the select list must stay in step with
                // the columns it reads.
                _lis.add(new SpManpowerRequirementChange(_rs));
            }
            return _lis;
        }
        catch (SQLException e) {
            // Logs the generated SQL and rethrows the same exception, so callers still see the
            // failure.
            if ( _sqlStmt!=null ) {
                _cat.warn(_sqlStmt.genSQLString());
            }
            throw e;
        }
        finally {
            // The result set is closed before its statement. Close errors are swallowed so they
            // neither replace the returned list nor mask an exception already being thrown. The
            // connection is never closed here; it stays owned by the caller.
            if (_rs != null) {
                try {
                    _rs.close();
                }
                catch (Exception e) {}
            }
            if (_stmt != null) {
                try {
                    _stmt.close();
                }
                catch (Exception e) {}
            }
        }        
    }   
    
    /**
     * Same as the per-project search, but spans every project of one company. Rows from several
     * projects are interleaved by report_key, then seq_no.
     */
    @Override
    public List<SpManpowerRequirementChange> findAllSpManpowerRequirementChangesByExtraWhere(Connection _conn, int companyKey, Literal extraWhere) throws SQLException {
        StringBuilder _sql = new StringBuilder();
        SQLStatement _sqlStmt = null;
        int _returnCode = 0;
        Statement _stmt = null;
        ResultSet _rs = null;
        try {
            _sql.append(" SELECT smrc.proj_obj_key, \n");
            _sql.append("            smrc.manpower_key, \n");
            _sql.append("            smrc.report_key, \n");
            _sql.append("            smrc.created_by, \n");
            _sql.append("            cu.user_id, \n");
            _sql.append("            cu.user_name, \n");
            _sql.append("            smrc.created_at, \n");
            _sql.append("            smrc.identification_numbers, \n");
            _sql.append("            smrc.nationality, \n");
            _sql.append("            smrc.gender, \n");
            _sql.append("            smrc.name, \n");
            _sql.append("            smrc.education_qualifications, \n");
            _sql.append("            smrc.graduation_year, \n");
            _sql.append("            smrc.graduation_month, \n");
            _sql.append("            smrc.experience, \n");
            _sql.append("            smrc.working_seniority, \n");
            _sql.append("            smrc.official_rank, \n");
            _sql.append("            smrc.post, \n");
            _sql.append("            smrc.invested_month, \n");
            _sql.append("            smrc.employed_state, \n");
            _sql.append("            smrc.changed_month, \n");
            _sql.append("            smrc.changed_reason, \n");
            _sql.append("            smrc.changed_at, \n");
            _sql.append("            smrc.changed_note, \n");
            _sql.append("            smrc.original_manpower_key, \n");
            _sql.append("            smrc.seq_no, \n");
            _sql.append("            smrc.is_archived_flag \n");
            _sql.append("        FROM sp_manpower_requirement_change smrc \n");
            _sql.append("        LEFT OUTER JOIN project p ON p.proj_obj_key = smrc.proj_obj_key \n");
            _sql.append("        LEFT OUTER JOIN tm_user cu ON (cu.user_key = smrc.created_by) \n");
            _sql.append("        LEFT OUTER JOIN sp_phase_report spr ON (spr.report_key = smrc.report_key) \n");
            // Rows whose proj_obj_key matches no project get a NULL company_key and fail this
            // test. So only changes of projects in the given company are returned, even though the
            // join to project is an outer join.
            _sql.append("        WHERE p.company_key = :companyKey \n");
            _sql.append("            AND spr.is_archived_flag = 'N' \n");
            // The caller's condition is ANDed after the company and report filters and may refer
            // to the smrc, p, cu or spr aliases.
            _sql.append("            AND :extraWhere \n");
            _sql.append("        ORDER BY smrc.report_key, smrc.seq_no ASC");            
            _stmt = _conn.createStatement();
            _sqlStmt = this.getSQLStatement(_sql.toString());       
            _sqlStmt.setParameter("companyKey", companyKey);
            _sqlStmt.setParameter("extraWhere", extraWhere);
            _rs = _stmt.executeQuery(_sqlStmt.genSQLString());
            List<SpManpowerRequirementChange> _lis = new ArrayList<SpManpowerRequirementChange>();
            while (_rs.next()) {
                _lis.add(new SpManpowerRequirementChange(_rs));
            }
            return _lis;
        }
        catch (SQLException e) {
            if ( _sqlStmt!=null ) {
                _cat.warn(_sqlStmt.genSQLString());
            }
            throw e;
        }
        finally {
            if (_rs != null) {
                try {
                    _rs.close();
                }
                catch (Exception e) {}
            }
            if (_stmt != null) {
                try {
                    _stmt.close();
                }
                catch (Exception e) {}
            }
        }        
    }       
    
    /**
     * Loads one subproject by key regardless of its archived flag or its report's state.
     */
    @Override
    public SpSubprojectInfo loadSpSubprojectInfo(Connection _conn, int subprojectKey) throws SQLException {
        StringBuilder _sql = new StringBuilder();
        SQLStatement _sqlStmt = null;
        int _returnCode = 0;
        Statement _stmt = null;
        ResultSet _rs = null;
        try {
            _sql.append(" SELECT ssi.proj_obj_key, \n");
            _sql.append("            ssi.subproject_key, \n");
            _sql.append("            ssi.report_key, \n");
            _sql.append("            ssi.created_by, \n");
            _sql.append("            cu.user_id, \n");
            _sql.append("            cu.user_name, \n");
            _sql.append("            ssi.created_at, \n");
            _sql.append("            ssi.plan_subproject_summary, \n");
            _sql.append("            ssi.actual_subproject_summary, \n");
            _sql.append("            ssi.status, \n");
            _sql.append("            ssi.verified_finish_season, \n");
            _sql.append("            ssi.plan_subcontract_unit, \n");
            _sql.append("            ssi.actual_subcontract_unit, \n");
            _sql.append("            ssi.subproject_budget, \n");
            _sql.append("            ssi.contract_commissioned_fund, \n");
            _sql.append("            ssi.contract_owned_fund, \n");
            _sql.append("            ssi.contract_fund_sum, \n");
            _sql.append("            ssi.note, \n");
            _sql.append("            ssi.original_labor_task_key, \n");
            _sql.append("            ssi.original_subproject_key, \n");
            _sql.append("            ssi.seq_no, \n");
            _sql.append("            ssi.is_archived_flag \n");
            _sql.append("        FROM sp_subproject_info ssi \n");
            _sql.append("        LEFT OUTER JOIN tm_user cu ON (cu.user_key = ssi.created_by) \n");
            _sql.append("        WHERE ssi.subproject_key = :subprojectKey");            
            _stmt = _conn.createStatement();
            _sqlStmt = this.getSQLStatement(_sql.toString());       
            _sqlStmt.setParameter("subprojectKey", subprojectKey);
            _rs = _stmt.executeQuery(_sqlStmt.genSQLString());
            // Only the first row is used; any further rows with the same subproject_key are
            // ignored.
            if (_rs.next()) {
                return new SpSubprojectInfo(_rs);
            }
            else {
                // Null, not an exception, signals that no subproject has this key; callers must
                // check for it.
                return null;
            }
        }
        catch (SQLException e) {
            if ( _sqlStmt!=null ) {
                _cat.warn(_sqlStmt.genSQLString());
            }
            throw e;
        }
        finally {
            if (_rs != null) {
                try {
                    _rs.close();
                }
                catch (Exception e) {}
            }
            if (_stmt != null) {
                try {
                    _stmt.close();
                }
                catch (Exception e) {}
            }
        }        
    }
    /**
     * Returns the unarchived subprojects of one project whose phase report also exists and is
     * unarchived. The result is ordered by report, then seq_no, and is empty when none match.
     */
    @Override
    public List<SpSubprojectInfo> loadSpSubprojectInfosByProjKey(Connection _conn, int projObjKey) throws SQLException {
        StringBuilder _sql = new StringBuilder();
        SQLStatement _sqlStmt = null;
        int _returnCode = 0;
        Statement _stmt = null;
        ResultSet _rs = null;
        try {
            _sql.append(" SELECT ssi.proj_obj_key, \n");
            _sql.append("            ssi.subproject_key, \n");
            _sql.append("            ssi.report_key, \n");
            _sql.append("            ssi.created_by, \n");
            _sql.append("            cu.user_id, \n");
            _sql.append("            cu.user_name, \n");
            _sql.append("            ssi.created_at, \n");
            _sql.append("            ssi.plan_subproject_summary, \n");
            _sql.append("            ssi.actual_subproject_summary, \n");
            _sql.append("            ssi.status, \n");
            _sql.append("            ssi.verified_finish_season, \n");
            _sql.append("            ssi.plan_subcontract_unit, \n");
            _sql.append("            ssi.actual_subcontract_unit, \n");
            _sql.append("            ssi.subproject_budget, \n");
            _sql.append("            ssi.contract_commissioned_fund, \n");
            _sql.append("            ssi.contract_owned_fund, \n");
            _sql.append("            ssi.contract_fund_sum, \n");
            _sql.append("            ssi.note, \n");
            _sql.append("            ssi.original_labor_task_key, \n");
            _sql.append("            ssi.original_subproject_key, \n");
            _sql.append("            ssi.seq_no, \n");
            _sql.append("            ssi.is_archived_flag \n");
            _sql.append("        FROM sp_subproject_info ssi \n");
            _sql.append("        LEFT OUTER JOIN tm_user cu ON (cu.user_key = ssi.created_by) \n");
            _sql.append("        LEFT OUTER JOIN sp_phase_report spr ON (spr.report_key = ssi.report_key) \n");
            _sql.append("        WHERE ssi.proj_obj_key = :projObjKey \n");
            // As with the other spr filters, this also drops subprojects whose report_key matches
            // no phase report.
            _sql.append("            AND spr.is_archived_flag = 'N' \n");
            _sql.append("            AND ssi.is_archived_flag = 'N' \n");
            _sql.append("        ORDER BY ssi.report_key, ssi.seq_no ASC");
            _stmt = _conn.createStatement();
            _sqlStmt = this.getSQLStatement(_sql.toString());       
            _sqlStmt.setParameter("projObjKey", projObjKey);
            _rs = _stmt.executeQuery(_sqlStmt.genSQLString());
            List<SpSubprojectInfo> _lis = new ArrayList<SpSubprojectInfo>();
            while (_rs.next()) {
                _lis.add(new SpSubprojectInfo(_rs));
            }
            return _lis;
        }
        catch (SQLException e) {
            if ( _sqlStmt!=null ) {
                _cat.warn(_sqlStmt.genSQLString());
            }
            throw e;
        }
        finally {
            if (_rs != null) {
                try {
                    _rs.close();
                }
                catch (Exception e) {}
            }
            if (_stmt != null) {
                try {
                    _stmt.close();
                }
                catch (Exception e) {}
            }
        }        
    } 
    /**
     * Same as loadSpSubprojectInfosByProjKey but limited to subprojects whose phase report is
     * marked formal.
     */
    @Override
    public List<SpSubprojectInfo> loadFormalSpSubprojectInfosByProjKey(Connection _conn, int projObjKey) throws SQLException {
        StringBuilder _sql = new StringBuilder();
        SQLStatement _sqlStmt = null;
        int _returnCode = 0;
        Statement _stmt = null;
        ResultSet _rs = null;
        try {
            _sql.append(" SELECT ssi.proj_obj_key, \n");
            _sql.append("            ssi.subproject_key, \n");
            _sql.append("            ssi.report_key, \n");
            _sql.append("            ssi.created_by, \n");
            _sql.append("            cu.user_id, \n");
            _sql.append("            cu.user_name, \n");
            _sql.append("            ssi.created_at, \n");
            _sql.append("            ssi.plan_subproject_summary, \n");
            _sql.append("            ssi.actual_subproject_summary, \n");
            _sql.append("            ssi.status, \n");
            _sql.append("            ssi.verified_finish_season, \n");
            _sql.append("            ssi.plan_subcontract_unit, \n");
            _sql.append("            ssi.actual_subcontract_unit, \n");
            _sql.append("            ssi.subproject_budget, \n");
            _sql.append("            ssi.contract_commissioned_fund, \n");
            _sql.append("            ssi.contract_owned_fund, \n");
            _sql.append("            ssi.contract_fund_sum, \n");
            _sql.append("            ssi.note, \n");
            _sql.append("            ssi.original_labor_task_key, \n");
            _sql.append("            ssi.original_subproject_key, \n");
            _sql.append("            ssi.seq_no, \n");
            _sql.append("            ssi.is_archived_flag \n");
            _sql.append("        FROM sp_subproject_info ssi \n");
            _sql.append("        LEFT OUTER JOIN tm_user cu ON (cu.user_key = ssi.created_by) \n");
            _sql.append("        LEFT OUTER JOIN sp_phase_report spr ON (spr.report_key = ssi.report_key) \n");
            _sql.append("        WHERE ssi.proj_obj_key = :projObjKey \n");
            _sql.append("            AND spr.is_archived_flag = 'N' \n");
            // Reports that are missing, or whose formal flag is anything but 'Y', are excluded.
            _sql.append("            AND spr.is_formal_flag = 'Y' \n");
            _sql.append("            AND ssi.is_archived_flag = 'N' \n");
            _sql.append("        ORDER BY ssi.report_key, ssi.seq_no ASC");
            _stmt = _conn.createStatement();
            _sqlStmt = this.getSQLStatement(_sql.toString());       
            _sqlStmt.setParameter("projObjKey", projObjKey);
            _rs = _stmt.executeQuery(_sqlStmt.genSQLString());
            List<SpSubprojectInfo> _lis = new ArrayList<SpSubprojectInfo>();
            while (_rs.next()) {
                _lis.add(new SpSubprojectInfo(_rs));
            }
            return _lis;
        }
        catch (SQLException e) {
            if ( _sqlStmt!=null ) {
                _cat.warn(_sqlStmt.genSQLString());
            }
            throw e;
        }
        finally {
            if (_rs != null) {
                try {
                    _rs.close();
                }
                catch (Exception e) {}
            }
            if (_stmt != null) {
                try {
                    _stmt.close();
                }
                catch (Exception e) {}
            }
        }        
    }   
    /**
     * Returns the unarchived subprojects of one report within one project. projObjKey is checked
     * too, so a reportKey belonging to another project yields an empty list.
     */
    @Override 
    public List<SpSubprojectInfo> loadSpSubprojectInfosByReportKey(Connection _conn, int projObjKey, int reportKey) throws SQLException {
        StringBuilder _sql = new StringBuilder();
        SQLStatement _sqlStmt = null;
        int _returnCode = 0;
        Statement _stmt = null;
        ResultSet _rs = null;
        try {
            _sql.append(" SELECT ssi.proj_obj_key, \n");
            _sql.append("            ssi.subproject_key, \n");
            _sql.append("            ssi.report_key, \n");
            _sql.append("            ssi.created_by, \n");
            _sql.append("            cu.user_id, \n");
            _sql.append("            cu.user_name, \n");
            _sql.append("            ssi.created_at, \n");
            _sql.append("            ssi.plan_subproject_summary, \n");
            _sql.append("            ssi.actual_subproject_summary, \n");
            _sql.append("            ssi.status, \n");
            _sql.append("            ssi.verified_finish_season, \n");
            _sql.append("            ssi.plan_subcontract_unit, \n");
            _sql.append("            ssi.actual_subcontract_unit, \n");
            _sql.append("            ssi.subproject_budget, \n");
            _sql.append("            ssi.contract_commissioned_fund, \n");
            _sql.append("            ssi.contract_owned_fund, \n");
            _sql.append("            ssi.contract_fund_sum, \n");
            _sql.append("            ssi.note, \n");
            _sql.append("            ssi.original_labor_task_key, \n");
            _sql.append("            ssi.original_subproject_key, \n");
            _sql.append("            ssi.seq_no, \n");
            _sql.append("            ssi.is_archived_flag \n");
            _sql.append("        FROM sp_subproject_info ssi \n");
            _sql.append("        LEFT OUTER JOIN tm_user cu ON (cu.user_key = ssi.created_by) \n");
            // No sp_phase_report join is made here, so rows are returned even when their report is
            // archived or missing. Only the subproject row's own archived flag is checked.
            _sql.append("        WHERE ssi.proj_obj_key = :projObjKey \n");
            _sql.append("            AND ssi.report_key = :reportKey \n");
            _sql.append("            AND ssi.is_archived_flag = 'N' \n");
            // All rows share one report here, so seq_no alone fixes the order.
            _sql.append("        ORDER BY ssi.seq_no ASC");            
            _stmt = _conn.createStatement();
            _sqlStmt = this.getSQLStatement(_sql.toString());       
            _sqlStmt.setParameter("projObjKey", projObjKey);
            _sqlStmt.setParameter("reportKey", reportKey);
            _rs = _stmt.executeQuery(_sqlStmt.genSQLString());
            List<SpSubprojectInfo> _lis = new ArrayList<SpSubprojectInfo>();
            while (_rs.next()) {
                _lis.add(new SpSubprojectInfo(_rs));
            }
            return _lis;
        }
        catch (SQLException e) {
            if ( _sqlStmt!=null ) {
                _cat.warn(_sqlStmt.genSQLString());
            }
            throw e;
        }
        finally {
            if (_rs != null) {
                try {
                    _rs.close();
                }
                catch (Exception e) {}
            }
            if (_stmt != null) {
                try {
                    _stmt.close();
                }
                catch (Exception e) {}
            }
        }        
    }   
    /**
     * Returns subprojects of one project whose phase report is unarchived and which also satisfy
     * the caller's extra condition over the ssi, cu or spr aliases.
     */
    @Override
    public List<SpSubprojectInfo> findSpSubprojectInfosByExtraWhere(Connection _conn, int projObjKey, Literal extraWhere) throws SQLException {
        StringBuilder _sql = new StringBuilder();
        SQLStatement _sqlStmt = null;
        int _returnCode = 0;
        Statement _stmt = null;
        ResultSet _rs = null;
        try {
            _sql.append(" SELECT ssi.proj_obj_key, \n");
            _sql.append("            ssi.subproject_key, \n");
            _sql.append("            ssi.report_key, \n");
            _sql.append("            ssi.created_by, \n");
            _sql.append("            cu.user_id, \n");
            _sql.append("            cu.user_name, \n");
            _sql.append("            ssi.created_at, \n");
            _sql.append("            ssi.plan_subproject_summary, \n");
            _sql.append("            ssi.actual_subproject_summary, \n");
            _sql.append("            ssi.status, \n");
            _sql.append("            ssi.verified_finish_season, \n");
            _sql.append("            ssi.plan_subcontract_unit, \n");
            _sql.append("            ssi.actual_subcontract_unit, \n");
            _sql.append("            ssi.subproject_budget, \n");
            _sql.append("            ssi.contract_commissioned_fund, \n");
            _sql.append("            ssi.contract_owned_fund, \n");
            _sql.append("            ssi.contract_fund_sum, \n");
            _sql.append("            ssi.note, \n");
            _sql.append("            ssi.original_labor_task_key, \n");
            _sql.append("            ssi.original_subproject_key, \n");
            _sql.append("            ssi.seq_no, \n");
            _sql.append("            ssi.is_archived_flag \n");
            _sql.append("        FROM sp_subproject_info ssi \n");
            _sql.append("        LEFT OUTER JOIN tm_user cu ON (cu.user_key = ssi.created_by) \n");
            _sql.append("        LEFT OUTER JOIN sp_phase_report spr ON (spr.report_key = ssi.report_key) \n");
            _sql.append("        WHERE ssi.proj_obj_key = :projObjKey \n");
            _sql.append("            AND spr.is_archived_flag = 'N' \n");
            // This query has no ssi.is_archived_flag filter, unlike the by-project loads. Whether
            // archived subproject rows appear is left to the caller's condition.
            _sql.append("            AND :extraWhere \n");
            _sql.append("        ORDER BY ssi.report_key, ssi.seq_no ASC");           
            _stmt = _conn.createStatement();
            _sqlStmt = this.getSQLStatement(_sql.toString());       
            _sqlStmt.setParameter("projObjKey", projObjKey);
            _sqlStmt.setParameter("extraWhere", extraWhere);
            _rs = _stmt.executeQuery(_sqlStmt.genSQLString());
            List<SpSubprojectInfo> _lis = new ArrayList<SpSubprojectInfo>();
            while (_rs.next()) {
                _lis.add(new SpSubprojectInfo(_rs));
            }
            return _lis;
        }
        catch (SQLException e) {
            if ( _sqlStmt!=null ) {
                _cat.warn(_sqlStmt.genSQLString());
            }
            throw e;
        }
        finally {
            if (_rs != null) {
                try {
                    _rs.close();
                }
                catch (Exception e) {}
            }
            if (_stmt != null) {
                try {
                    _stmt.close();
                }
                catch (Exception e) {}
            }
        }        
    } 

}
