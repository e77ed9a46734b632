package com.fenmetia.tm.data;

import com.fenmetia.framework.common.DaoBase;
import com.fenmetia.framework.common.SQLStatement;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Repository;

/**
 * Each method runs one UPDATE on the connection the caller passes in. None of them commits, rolls
 * back or closes that connection, so the caller owns the transaction and its outcome. Archiving
 * here means setting is_archived_flag to 'Y'; no row is removed.
 */
@Repository
public class SPProjDao extends DaoBase implements SPProjDaoIF {
    /**
     * Receives the generated SQL text of any statement that fails, just before the exception is
     * rethrown.
     */
    private static final Logger _cat = LoggerFactory.getLogger(SPProjDao.class);

    /**
     * Archive existing sp_manpower_requirement_change data
     *
     * @param _conn The database connection to be used for the operation.
     * @param manpowerKey incoming parameter
     */
    @Override
    public void archiveSpManpowerRequirementChange(Connection _conn, int manpowerKey)
        throws SQLException {
        // Marks every sp_manpower_requirement_change row with the given manpower_key as archived.
        // An unknown key matches no rows and the method returns normally, because executeUpdate
        // reports zero rows rather than throwing. Running it twice leaves the same state as
        // running it once.
        StringBuilder _sql = new StringBuilder();
        SQLStatement _sqlStmt = null;
        int _returnCode = 0;
        Statement _stmt = null;
        ResultSet _rs = null;

        try {
            _sql.append(" UPDATE sp_manpower_requirement_change \n");
            _sql.append("        SET is_archived_flag = 'Y' \n");
            _sql.append("        WHERE manpower_key = :manpowerKey");

            // The statement is created before the SQL text is built. If this call fails, _sqlStmt
            // is still null and the catch block logs nothing.
            _stmt = _conn.createStatement();
            _sqlStmt = getSQLStatement(_sql.toString());

            // The name given here has to match the :manpowerKey placeholder in the SQL text above.
            _sqlStmt.setParameter("manpowerKey", manpowerKey);
            // The plain Statement runs the text returned by genSQLString, which already carries
            // the parameter values set on the SQLStatement.
            _returnCode = _stmt.executeUpdate(_sqlStmt.genSQLString());
        }
        catch (SQLException e) {
            // The generated SQL is logged only for diagnosis. The original SQLException is
            // rethrown unchanged, so the caller can still roll back its transaction.
            if (_sqlStmt != null) {
                _cat.warn(_sqlStmt.genSQLString());
            }
            throw e;
        }
        finally {
            // Errors while closing are swallowed so they neither hide an exception from the try
            // block nor turn a completed update into a failure.
            if (_rs != null) {
                try {
                    _rs.close();
                }
                catch (Exception _e) {
                }
            }

            if (_stmt != null) {
                try {
                    _stmt.close();
                }
                catch (Exception _e) {
                }
            }
        }
    } 

    /**
     * Archive existing sp_subproject_info data
     *
     * @param _conn The database connection to be used for the operation.
     * @param subprojectKey incoming parameter
     */
    @Override
    public void archiveSpSubprojectInfo(Connection _conn, int subprojectKey)
        throws SQLException {
        // Same pattern as archiveSpManpowerRequirementChange, keyed on subproject_key. An
        // unmatched key updates nothing and raises no error, and repeating the call changes
        // nothing further.
        StringBuilder _sql = new StringBuilder();
        SQLStatement _sqlStmt = null;
        int _returnCode = 0;
        Statement _stmt = null;
        ResultSet _rs = null;

        try {
            _sql.append(" UPDATE sp_subproject_info \n");
            _sql.append("        SET is_archived_flag = 'Y' \n");
            _sql.append("        WHERE subproject_key = :subprojectKey");

            _stmt = _conn.createStatement();
            _sqlStmt = getSQLStatement(_sql.toString());

            _sqlStmt.setParameter("subprojectKey", subprojectKey);
            _returnCode = _stmt.executeUpdate(_sqlStmt.genSQLString());
        }
        catch (SQLException e) {
            if (_sqlStmt != null) {
                _cat.warn(_sqlStmt.genSQLString());
            }
            throw e;
        }
        finally {
            if (_rs != null) {
                try {
                    _rs.close();
                }
                catch (Exception _e) {
                }
            }

            if (_stmt != null) {
                try {
                    _stmt.close();
                }
                catch (Exception _e) {
                }
            }
        }
    } 

    /**
     * Archive existing sp_research_achievement data
     *
     * @param _conn The database connection to be used for the operation.
     * @param achievementKey incoming parameter
     */
    @Override
    public void archiveSpResearchAchievement(Connection _conn, int achievementKey)
        throws SQLException {
        // Same pattern, keyed on achievement_key. Only the flag changes; the achievement data
        // itself stays readable in the table.
        StringBuilder _sql = new StringBuilder();
        SQLStatement _sqlStmt = null;
        int _returnCode = 0;
        Statement _stmt = null;
        ResultSet _rs = null;

        try {
            _sql.append(" UPDATE sp_research_achievement \n");
            _sql.append("        SET is_archived_flag = 'Y' \n");
            _sql.append("        WHERE achievement_key = :achievementKey");

            _stmt = _conn.createStatement();
            _sqlStmt = getSQLStatement(_sql.toString());

            _sqlStmt.setParameter("achievementKey", achievementKey);
            _returnCode = _stmt.executeUpdate(_sqlStmt.genSQLString());
        }
        catch (SQLException e) {
            if (_sqlStmt != null) {
                _cat.warn(_sqlStmt.genSQLString());
            }
            throw e;
        }
        finally {
            if (_rs != null) {
                try {
                    _rs.close();
                }
                catch (Exception _e) {
                }
            }

            if (_stmt != null) {
                try {
                    _stmt.close();
                }
                catch (Exception _e) {
                }
            }
        }
    } 

    /**
     * Archive existing sp_budget_expenditure data
     *
     * @param _conn The database connection to be used for the operation.
     * @param expenditureKey incoming parameter
     */
    @Override
    public void archiveSpBudgetExpenditure(Connection _conn, int expenditureKey)
        throws SQLException {
        // Same pattern, keyed on expenditure_key. An unmatched key is silent.
        StringBuilder _sql = new StringBuilder();
        SQLStatement _sqlStmt = null;
        int _returnCode = 0;
        Statement _stmt = null;
        ResultSet _rs = null;

        try {
            _sql.append(" UPDATE sp_budget_expenditure \n");
            _sql.append("        SET is_archived_flag = 'Y' \n");
            _sql.append("        WHERE expenditure_key = :expenditureKey");

            _stmt = _conn.createStatement();
            _sqlStmt = getSQLStatement(_sql.toString());

            _sqlStmt.setParameter("expenditureKey", expenditureKey);
            _returnCode = _stmt.executeUpdate(_sqlStmt.genSQLString());
        }
        catch (SQLException e) {
            if (_sqlStmt != null) {
                _cat.warn(_sqlStmt.genSQLString());
            }
            throw e;
        }
        finally {
            if (_rs != null) {
                try {
                    _rs.close();
                }
                catch (Exception _e) {
                }
            }

            if (_stmt != null) {
                try {
                    _stmt.close();
                }
                catch (Exception _e) {
                }
            }
        }
    } 

    /**
     * Archive existing sp_budget_settlement data
     *
     * @param _conn The database connection to be used for the operation.
     * @param budgetSettlementKey incoming parameter
     */
    @Override
    public void archiveSpBudgetSettlement(Connection _conn, int budgetSettlementKey)
        throws SQLException {
        // Same pattern, keyed on budget_settlement_key. An unmatched key is silent.
        StringBuilder _sql = new StringBuilder();
        SQLStatement _sqlStmt = null;
        int _returnCode = 0;
        Statement _stmt = null;
        ResultSet _rs = null;

        try {
            _sql.append(" UPDATE sp_budget_settlement \n");
            _sql.append("            SET is_archived_flag = 'Y' \n");
            _sql.append("        WHERE budget_settlement_key = :budgetSettlementKey");

            _stmt = _conn.createStatement();
            _sqlStmt = getSQLStatement(_sql.toString());

            _sqlStmt.setParameter("budgetSettlementKey", budgetSettlementKey);
            _returnCode = _stmt.executeUpdate(_sqlStmt.genSQLString());
        }
        catch (SQLException e) {
            if (_sqlStmt != null) {
                _cat.warn(_sqlStmt.genSQLString());
            }
            throw e;
        }
        finally {
            if (_rs != null) {
                try {
                    _rs.close();
                }
                catch (Exception _e) {
                }
            }

            if (_stmt != null) {
                try {
                    _stmt.close();
                }
                catch (Exception _e) {
                }
            }
        }
    } 

    /**
     * Archive existing sp_owned_vendor_fund data
     *
     * @param _conn The database connection to be used for the operation.
     * @param vendorFundKey incoming parameter
     */
    @Override
    public void archiveSpOwnedVendorFund(Connection _conn, int vendorFundKey)
        throws SQLException {
        // Same pattern, keyed on vendor_fund_key. seq_no is left as it was, so an archived row
        // keeps its old sequence number. Reordering the remaining rows is done separately through
        // updateSpOwnedVendorFundSeqNo.
        StringBuilder _sql = new StringBuilder();
        SQLStatement _sqlStmt = null;
        int _returnCode = 0;
        Statement _stmt = null;
        ResultSet _rs = null;

        try {
            _sql.append(" UPDATE sp_owned_vendor_fund \n");
            _sql.append("            SET is_archived_flag = 'Y' \n");
            _sql.append("        WHERE vendor_fund_key = :vendorFundKey");

            _stmt = _conn.createStatement();
            _sqlStmt = getSQLStatement(_sql.toString());

            _sqlStmt.setParameter("vendorFundKey", vendorFundKey);
            _returnCode = _stmt.executeUpdate(_sqlStmt.genSQLString());
        }
        catch (SQLException e) {
            if (_sqlStmt != null) {
                _cat.warn(_sqlStmt.genSQLString());
            }
            throw e;
        }
        finally {
            if (_rs != null) {
                try {
                    _rs.close();
                }
                catch (Exception _e) {
                }
            }

            if (_stmt != null) {
                try {
                    _stmt.close();
                }
                catch (Exception _e) {
                }
            }
        }
    } 

    /**
     * Archive existing proj_version data
     *
     * @param _conn The database connection to be used for the operation.
     * @param projObjKey incoming parameter
     * @param version incoming parameter
     */
    @Override
    public void archiveProjVersion(Connection _conn, int projObjKey, int version)
        throws SQLException {
        // Both columns must match, so only one version of the project is archived and the other
        // versions of the same proj_obj_key keep their flag. Example: projObjKey 10 with version 3
        // archives that row and leaves version 2 of project 10 untouched.
        StringBuilder _sql = new StringBuilder();
        SQLStatement _sqlStmt = null;
        int _returnCode = 0;
        Statement _stmt = null;
        ResultSet _rs = null;

        try {
            _sql.append(" UPDATE proj_version \n");
            _sql.append("        SET is_archived_flag = 'Y' \n");
            _sql.append("        WHERE proj_obj_key = :projObjKey \n");
            _sql.append("            AND version = :version");

            _stmt = _conn.createStatement();
            _sqlStmt = getSQLStatement(_sql.toString());

            _sqlStmt.setParameter("projObjKey", projObjKey);
            _sqlStmt.setParameter("version", version);
            _returnCode = _stmt.executeUpdate(_sqlStmt.genSQLString());
        }
        catch (SQLException e) {
            if (_sqlStmt != null) {
                _cat.warn(_sqlStmt.genSQLString());
            }
            throw e;
        }
        finally {
            if (_rs != null) {
                try {
                    _rs.close();
                }
                catch (Exception _e) {
                }
            }

            if (_stmt != null) {
                try {
                    _stmt.close();
                }
                catch (Exception _e) {
                }
            }
        }
    } 

    /**
     * Update existing sp_owned_vendor_fund data
     *
     * @param _conn The database connection to be used for the operation.
     * @param vendorFundKey incoming parameter
     * @param seqNo incoming parameter
     */
    @Override
    public void updateSpOwnedVendorFundSeqNo(Connection _conn, int vendorFundKey, int seqNo)
        throws SQLException {
        // Sets seq_no on the single vendor fund identified by vendorFundKey. Other rows are not
        // renumbered, so keeping sequence numbers distinct or gap-free is up to the caller. The
        // WHERE clause does not test is_archived_flag, so an archived row is updated too.
        StringBuilder _sql = new StringBuilder();
        SQLStatement _sqlStmt = null;
        int _returnCode = 0;
        Statement _stmt = null;
        ResultSet _rs = null;

        try {
            _sql.append(" UPDATE sp_owned_vendor_fund \n");
            _sql.append("            SET seq_no = :seqNo \n");
            _sql.append("        WHERE vendor_fund_key = :vendorFundKey");

            _stmt = _conn.createStatement();
            _sqlStmt = getSQLStatement(_sql.toString());

            _sqlStmt.setParameter("vendorFundKey", vendorFundKey);
            _sqlStmt.setParameter("seqNo", seqNo);
            _returnCode = _stmt.executeUpdate(_sqlStmt.genSQLString());
        }
        catch (SQLException e) {
            if (_sqlStmt != null) {
                _cat.warn(_sqlStmt.genSQLString());
            }
            throw e;
        }
        finally {
            if (_rs != null) {
                try {
                    _rs.close();
                }
                catch (Exception _e) {
                }
            }

            if (_stmt != null) {
                try {
                    _stmt.close();
                }
                catch (Exception _e) {
                }
            }
        }
    } 

    /**
     * Archive existing sp_owned_curriculum_fund data
     *
     * @param _conn The database connection to be used for the operation.
     * @param curriculumFundKey incoming parameter
     */
    @Override
    public void archiveSpOwnedCurriculumFund(Connection _conn, int curriculumFundKey)
        throws SQLException {
        // Same pattern as the other archive methods, keyed on curriculum_fund_key. seq_no is left
        // unchanged on the archived row.
        StringBuilder _sql = new StringBuilder();
        SQLStatement _sqlStmt = null;
        int _returnCode = 0;
        Statement _stmt = null;
        ResultSet _rs = null;

        try {
            _sql.append(" UPDATE sp_owned_curriculum_fund \n");
            _sql.append("            SET is_archived_flag = 'Y' \n");
            _sql.append("        WHERE curriculum_fund_key = :curriculumFundKey");

            _stmt = _conn.createStatement();
            _sqlStmt = getSQLStatement(_sql.toString());

            _sqlStmt.setParameter("curriculumFundKey", curriculumFundKey);
            _returnCode = _stmt.executeUpdate(_sqlStmt.genSQLString());
        }
        catch (SQLException e) {
            if (_sqlStmt != null) {
                _cat.warn(_sqlStmt.genSQLString());
            }
            throw e;
        }
        finally {
            if (_rs != null) {
                try {
                    _rs.close();
                }
                catch (Exception _e) {
                }
            }

            if (_stmt != null) {
                try {
                    _stmt.close();
                }
                catch (Exception _e) {
                }
            }
        }
    } 

    /**
     * Update existing sp_owned_curriculum_fund data
     *
     * @param _conn The database connection to be used for the operation.
     * @param curriculumFundKey incoming parameter
     * @param seqNo incoming parameter
     */
    @Override
    public void updateSpOwnedCurriculumFundSeqNo(Connection _conn, int curriculumFundKey, int seqNo)
        throws SQLException {
        // Sets seq_no on one curriculum fund only; the same rules apply as in
        // updateSpOwnedVendorFundSeqNo. Archived rows are not excluded, and other rows keep their
        // numbers.
        StringBuilder _sql = new StringBuilder();
        SQLStatement _sqlStmt = null;
        int _returnCode = 0;
        Statement _stmt = null;
        ResultSet _rs = null;

        try {
            _sql.append(" UPDATE sp_owned_curriculum_fund \n");
            _sql.append("            SET seq_no = :seqNo \n");
            _sql.append("        WHERE curriculum_fund_key = :curriculumFundKey");

            _stmt = _conn.createStatement();
            _sqlStmt = getSQLStatement(_sql.toString());

            _sqlStmt.setParameter("curriculumFundKey", curriculumFundKey);
            _sqlStmt.setParameter("seqNo", seqNo);
            _returnCode = _stmt.executeUpdate(_sqlStmt.genSQLString());
        }
        catch (SQLException e) {
            if (_sqlStmt != null) {
                _cat.warn(_sqlStmt.genSQLString());
            }
            throw e;
        }
        finally {
            if (_rs != null) {
                try {
                    _rs.close();
                }
                catch (Exception _e) {
                }
            }

            if (_stmt != null) {
                try {
                    _stmt.close();
                }
                catch (Exception _e) {
                }
            }
        }
    } 

    /**
     * Update existing sp_proj_additional_attr data
     *
     * @param _conn The database connection to be used for the operation.
     * @param projObjKey incoming parameter
     * @param version incoming parameter
     */
    @Override
    public void enableSpSubproject(Connection _conn, int projObjKey, int version)
        throws SQLException {
        // Turns subcontracting on for one project version by writing 'Y' to
        // subcontract_enabled_flag. The sp_proj_additional_attr row must already exist, because
        // this method never inserts one. If the row is missing, the method returns normally and
        // nothing changes.
        StringBuilder _sql = new StringBuilder();
        SQLStatement _sqlStmt = null;
        int _returnCode = 0;
        Statement _stmt = null;
        ResultSet _rs = null;

        try {
            _sql.append(" UPDATE sp_proj_additional_attr SET \n");
            _sql.append("        subcontract_enabled_flag = 'Y' \n");
            _sql.append("    WHERE proj_obj_key = :projObjKey AND version = :version");

            _stmt = _conn.createStatement();
            _sqlStmt = getSQLStatement(_sql.toString());

            _sqlStmt.setParameter("projObjKey", projObjKey);
            _sqlStmt.setParameter("version", version);
            _returnCode = _stmt.executeUpdate(_sqlStmt.genSQLString());
        }
        catch (SQLException e) {
            if (_sqlStmt != null) {
                _cat.warn(_sqlStmt.genSQLString());
            }
            throw e;
        }
        finally {
            if (_rs != null) {
                try {
                    _rs.close();
                }
                catch (Exception _e) {
                }
            }

            if (_stmt != null) {
                try {
                    _stmt.close();
                }
                catch (Exception _e) {
                }
            }
        }
    } 

    /**
     * Update existing sp_proj_additional_attr data
     *
     * @param _conn The database connection to be used for the operation.
     * @param projObjKey incoming parameter
     * @param version incoming parameter
     */
    @Override
    public void disableSpSubproject(Connection _conn, int projObjKey, int version)
        throws SQLException {
        // Counterpart of enableSpSubproject, writing 'N' for the same project version. Only the
        // flag column is touched; this statement leaves every other table as it is.
        StringBuilder _sql = new StringBuilder();
        SQLStatement _sqlStmt = null;
        int _returnCode = 0;
        Statement _stmt = null;
        ResultSet _rs = null;

        try {
            _sql.append(" UPDATE sp_proj_additional_attr SET \n");
            _sql.append("        subcontract_enabled_flag = 'N' \n");
            _sql.append("    WHERE proj_obj_key = :projObjKey AND version = :version");

            _stmt = _conn.createStatement();
            _sqlStmt = getSQLStatement(_sql.toString());

            _sqlStmt.setParameter("projObjKey", projObjKey);
            _sqlStmt.setParameter("version", version);
            _returnCode = _stmt.executeUpdate(_sqlStmt.genSQLString());
        }
        catch (SQLException e) {
            if (_sqlStmt != null) {
                _cat.warn(_sqlStmt.genSQLString());
            }
            throw e;
        }
        finally {
            if (_rs != null) {
                try {
                    _rs.close();
                }
                catch (Exception _e) {
                }
            }

            if (_stmt != null) {
                try {
                    _stmt.close();
                }
                catch (Exception _e) {
                }
            }
        }
    } 

    /**
     * Update existing sp_attachment data
     *
     * @param _conn The database connection to be used for the operation.
     * @param attachObjKey incoming parameter
     * @param deletededBy incoming parameter
     * @param deletededAt incoming parameter
     * @param lastModifiedAt incoming parameter
     */
    @Override
    public void deleteSpAttachment(Connection _conn, int attachObjKey, int deletededBy, Timestamp deletededAt, Timestamp lastModifiedAt)
        throws SQLException {
        // Soft delete: the row stays in sp_attachment, flagged as archived and stamped with who
        // removed it and when. The caller supplies both timestamps, so the database clock is not
        // used. Passing one value for deletededAt and lastModifiedAt keeps the two columns in
        // agreement.
        StringBuilder _sql = new StringBuilder();
        SQLStatement _sqlStmt = null;
        int _returnCode = 0;
        Statement _stmt = null;
        ResultSet _rs = null;

        try {
            _sql.append(" UPDATE sp_attachment SET \n");
            _sql.append("            is_archived_flag = 'Y', \n");
            _sql.append("            deleteded_by = :deletededBy, \n");
            _sql.append("            deleteded_at = :deletededAt, \n");
            _sql.append("            last_modified_at = :lastModifiedAt \n");
            _sql.append("        WHERE attach_obj_key = :attachObjKey");

            _stmt = _conn.createStatement();
            _sqlStmt = getSQLStatement(_sql.toString());

            _sqlStmt.setParameter("attachObjKey", attachObjKey);
            _sqlStmt.setParameter("deletededBy", deletededBy);
            _sqlStmt.setParameter("deletededAt", deletededAt);
            _sqlStmt.setParameter("lastModifiedAt", lastModifiedAt);
            _returnCode = _stmt.executeUpdate(_sqlStmt.genSQLString());
        }
        catch (SQLException e) {
            if (_sqlStmt != null) {
                _cat.warn(_sqlStmt.genSQLString());
            }
            throw e;
        }
        finally {
            if (_rs != null) {
                try {
                    _rs.close();
                }
                catch (Exception _e) {
                }
            }

            if (_stmt != null) {
                try {
                    _stmt.close();
                }
                catch (Exception _e) {
                }
            }
        }
    } 

    /**
     * Update existing sp_attachment data
     *
     * @param _conn The database connection to be used for the operation.
     * @param companyKey incoming parameter
     * @param rootObjKey incoming parameter
     * @param reportKey incoming parameter
     */
    @Override
    public void archiveSpAttachmentsByReportKey(Connection _conn, int companyKey, int rootObjKey, int reportKey)
        throws SQLException {
        // Archives every attachment of one report, which can be many rows in a single statement.
        // All three keys must match, so an attachment with the same report_key under another
        // company or root object is left alone. Unlike deleteSpAttachment, this records no user or
        // time of removal and does not touch last_modified_at.
        StringBuilder _sql = new StringBuilder();
        SQLStatement _sqlStmt = null;
        int _returnCode = 0;
        Statement _stmt = null;
        ResultSet _rs = null;

        try {
            _sql.append(" UPDATE sp_attachment \n");
            _sql.append("            SET is_archived_flag = 'Y' \n");
            _sql.append("        WHERE company_key = :companyKey \n");
            _sql.append("            AND root_obj_key = :rootObjKey \n");
            _sql.append("            AND report_key = :reportKey");

            _stmt = _conn.createStatement();
            _sqlStmt = getSQLStatement(_sql.toString());

            _sqlStmt.setParameter("companyKey", companyKey);
            _sqlStmt.setParameter("rootObjKey", rootObjKey);
            _sqlStmt.setParameter("reportKey", reportKey);
            _returnCode = _stmt.executeUpdate(_sqlStmt.genSQLString());
        }
        catch (SQLException e) {
            if (_sqlStmt != null) {
                _cat.warn(_sqlStmt.genSQLString());
            }
            throw e;
        }
        finally {
            if (_rs != null) {
                try {
                    _rs.close();
                }
                catch (Exception _e) {
                }
            }

            if (_stmt != null) {
                try {
                    _stmt.close();
                }
                catch (Exception _e) {
                }
            }
        }
    } 

    /**
     * Update existing sp_proj_settings data
     *
     * @param _conn The database connection to be used for the operation.
     * @param companyKey incoming parameter
     * @param projObjKey incoming parameter
     * @param rptPeriod incoming parameter
     */
    @Override
    public void updateSpProjSettings(Connection _conn, int companyKey, int projObjKey, String rptPeriod)
        throws SQLException {
        // Overwrites rpt_period on every row for the company and project pair. No settings row is
        // created when none exists, so the call then changes nothing and still returns normally.
        StringBuilder _sql = new StringBuilder();
        SQLStatement _sqlStmt = null;
        int _returnCode = 0;
        Statement _stmt = null;
        ResultSet _rs = null;

        try {
            _sql.append(" UPDATE sp_proj_settings \n");
            _sql.append("        SET rpt_period = :rptPeriod \n");
            _sql.append("        WHERE company_key = :companyKey AND proj_obj_key = :projObjKey");

            _stmt = _conn.createStatement();
            _sqlStmt = getSQLStatement(_sql.toString());

            _sqlStmt.setParameter("companyKey", companyKey);
            _sqlStmt.setParameter("projObjKey", projObjKey);
            _sqlStmt.setParameter("rptPeriod", rptPeriod);
            _returnCode = _stmt.executeUpdate(_sqlStmt.genSQLString());
        }
        catch (SQLException e) {
            if (_sqlStmt != null) {
                _cat.warn(_sqlStmt.genSQLString());
            }
            throw e;
        }
        finally {
            if (_rs != null) {
                try {
                    _rs.close();
                }
                catch (Exception _e) {
                }
            }

            if (_stmt != null) {
                try {
                    _stmt.close();
                }
                catch (Exception _e) {
                }
            }
        }
    } 

    /**
     * Archive existing sp_phase_report data
     *
     * @param _conn The database connection to be used for the operation.
     * @param reportKey incoming parameter
     */
    @Override
    public void archiveSpPhaseReport(Connection _conn, int reportKey)
        throws SQLException {
        // Archives the sp_phase_report row or rows with this report_key. Attachments of the report
        // are not affected here; archiveSpAttachmentsByReportKey flags those in its own statement.
        StringBuilder _sql = new StringBuilder();
        SQLStatement _sqlStmt = null;
        int _returnCode = 0;
        Statement _stmt = null;
        ResultSet _rs = null;

        try {
            _sql.append(" UPDATE sp_phase_report \n");
            _sql.append("        SET is_archived_flag = 'Y' \n");
            _sql.append("        WHERE report_key = :reportKey");

            _stmt = _conn.createStatement();
            _sqlStmt = getSQLStatement(_sql.toString());

            _sqlStmt.setParameter("reportKey", reportKey);
            _returnCode = _stmt.executeUpdate(_sqlStmt.genSQLString());
        }
        catch (SQLException e) {
            if (_sqlStmt != null) {
                _cat.warn(_sqlStmt.genSQLString());
            }
            throw e;
        }
        finally {
            if (_rs != null) {
                try {
                    _rs.close();
                }
                catch (Exception _e) {
                }
            }

            if (_stmt != null) {
                try {
                    _stmt.close();
                }
                catch (Exception _e) {
                }
            }
        }
    } 
}
