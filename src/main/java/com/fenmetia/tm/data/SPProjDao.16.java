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
 * Writes updates to the project tables through a connection the caller supplies. Every method
 * follows one pattern. It builds an UPDATE with named placeholders, binds values through the
 * SQLStatement from DaoBase, renders it to a plain SQL string and runs it on a fresh Statement.
 * The connection is never closed, committed or rolled back here, so the caller owns the
 * transaction boundaries and the connection's lifetime.
 */
@Repository
public class SPProjDao extends DaoBase implements SPProjDaoIF {
    // 日志
    private static final Logger _cat = LoggerFactory.getLogger(SPProjDao.class);

    /**
     * Overwrites every listed column of one sp_subproject_info row chosen by subprojectKey. There
     * is no partial update: a caller changing only the status still has to pass the current values
     * of the other eleven fields. contractFundSum is stored as given and is not checked against
     * contractCommissionedFund plus contractOwnedFund. For example, 300 and 200 with a sum of 600
     * would be written unchanged.
     */
    @Override
    public void updateSpSubprojectInfo(Connection _conn,
                                       int subprojectKey,
                                       String planSubprojectSummary,
                                       String actualSubprojectSummary,
                                       int status,
                                       int verifiedFinishSeason,
                                       String planSubcontractUnit,
                                       String actualSubcontractUnit,
                                       double subprojectBudget,
                                       double contractCommissionedFund,
                                       double contractOwnedFund,
                                       double contractFundSum,
                                       String note,
                                       int originalLaborTaskKey) throws SQLException {

        StringBuilder _sql = new StringBuilder();
        SQLStatement _sqlStmt = null;
        int _returnCode = 0;
        Statement _stmt = null;
        ResultSet _rs = null;

        try {
            _sql.append(" UPDATE sp_subproject_info SET \n");
            _sql.append("            plan_subproject_summary = :planSubprojectSummary, \n");
            _sql.append("            actual_subproject_summary = :actualSubprojectSummary, \n");
            _sql.append("            status = :status, \n");
            _sql.append("            verified_finish_season = :verifiedFinishSeason, \n");
            _sql.append("            plan_subcontract_unit = :planSubcontractUnit, \n");
            _sql.append("            actual_subcontract_unit = :actualSubcontractUnit, \n");
            _sql.append("            subproject_budget = :subprojectBudget, \n");
            _sql.append("            contract_commissioned_fund = :contractCommissionedFund, \n");
            _sql.append("            contract_owned_fund = :contractOwnedFund, \n");
            _sql.append("            contract_fund_sum = :contractFundSum, \n");
            _sql.append("            note = :note, \n");
            _sql.append("            original_labor_task_key = :originalLaborTaskKey \n");
            _sql.append("        WHERE subproject_key = :subprojectKey");

            // The statement is created before the SQL is bound. If createStatement fails, _sqlStmt
            // is still null and the catch block logs nothing.
            _stmt = _conn.createStatement();
            _sqlStmt = getSQLStatement(_sql.toString());
            // Binding is by name, so the order of these calls does not matter. Each name must
            // match its placeholder in the SQL text exactly.
            _sqlStmt.setParameter("subprojectKey", subprojectKey);
            _sqlStmt.setParameter("planSubprojectSummary", planSubprojectSummary);
            _sqlStmt.setParameter("actualSubprojectSummary", actualSubprojectSummary);
            _sqlStmt.setParameter("status", status);
            _sqlStmt.setParameter("verifiedFinishSeason", verifiedFinishSeason);
            _sqlStmt.setParameter("planSubcontractUnit", planSubcontractUnit);
            _sqlStmt.setParameter("actualSubcontractUnit", actualSubcontractUnit);
            _sqlStmt.setParameter("subprojectBudget", subprojectBudget);
            _sqlStmt.setParameter("contractCommissionedFund", contractCommissionedFund);
            _sqlStmt.setParameter("contractOwnedFund", contractOwnedFund);
            _sqlStmt.setParameter("contractFundSum", contractFundSum);
            _sqlStmt.setParameter("note", note);
            _sqlStmt.setParameter("originalLaborTaskKey", originalLaborTaskKey);

            // The row count is kept in a local and not returned. A subprojectKey that matches no
            // row updates nothing and raises no error, and the caller cannot tell this from a
            // successful update.
            _returnCode = _stmt.executeUpdate(_sqlStmt.genSQLString());

        } catch (SQLException sqlEx) {
            // On failure, the same rendered SQL string that was executed is logged at warn level,
            // and the original exception is rethrown unchanged. Only SQLException is handled here;
            // any other exception leaves without this log line.
            if (_sqlStmt != null) {
                _cat.warn(_sqlStmt.genSQLString());
            }
            throw sqlEx;
        } finally {
            if (_rs != null) {
                try { _rs.close(); } catch (Exception ignored) {}
            }
            // Close failures are swallowed so that an exception thrown in the finally block cannot
            // replace the SQLException being rethrown from the catch block.
            if (_stmt != null) {
                try { _stmt.close(); } catch (Exception ignored) {}
            }
        }
    }

    /**
     * Updates the metadata of one version of a project object. The row is found by the pair
     * projObjKey and version, and the version number itself is not changed. lastModifiedAt is
     * written as passed, not taken from the database clock.
     */
    @Override
    public void updateProjVersion(Connection _conn,
                                      int projObjKey,
                                      int version,
                                      Timestamp lastModifiedAt,
                                      String versionType,
                                      String beingVerifiedFlag,
                                      int reason,
                                      String reasonExt,
                                      String note,
                                      String memo) throws SQLException {

        StringBuilder _sql = new StringBuilder();
        SQLStatement _sqlStmt = null;
        int _returnCode = 0;
        Statement _stmt = null;
        ResultSet _rs = null;

        try {
            _sql.append(" UPDATE proj_version SET \n");
            _sql.append("            last_modified_at = :lastModifiedAt, \n");
            _sql.append("            version_type = :versionType, \n");
            _sql.append("            being_verified_flag = :beingVerifiedFlag, \n");
            _sql.append("            reason = :reason, \n");
            _sql.append("            reason_ext = :reasonExt, \n");
            _sql.append("            note = :note, \n");
            _sql.append("            memo = :memo \n");
            // Both conditions are needed. Without the version filter, every version of the project
            // object would receive the same values.
            _sql.append("        WHERE proj_obj_key = :projObjKey \n");
            _sql.append("            AND version = :version");

            _stmt = _conn.createStatement();
            _sqlStmt = getSQLStatement(_sql.toString());
            _sqlStmt.setParameter("projObjKey", projObjKey);
            _sqlStmt.setParameter("version", version);
            _sqlStmt.setParameter("lastModifiedAt", lastModifiedAt);
            _sqlStmt.setParameter("versionType", versionType);
            _sqlStmt.setParameter("beingVerifiedFlag", beingVerifiedFlag);
            _sqlStmt.setParameter("reason", reason);
            _sqlStmt.setParameter("reasonExt", reasonExt);
            _sqlStmt.setParameter("note", note);
            _sqlStmt.setParameter("memo", memo);

            _returnCode = _stmt.executeUpdate(_sqlStmt.genSQLString());

        } catch (SQLException sqlEx) {
            if (_sqlStmt != null) {
                _cat.warn(_sqlStmt.genSQLString());
            }
            throw sqlEx;
        } finally {
            if (_rs != null) {
                try { _rs.close(); } catch (Exception ignored) {}
            }
            if (_stmt != null) {
                try { _stmt.close(); } catch (Exception ignored) {}
            }
        }
    }

    /**
     * Updates the current version, verification flag and type of one phase report.
     * report_finish_at is left as stored; updateSpPhaseReportFinishAt is the method that sets it.
     */
    @Override
    public void updateSpPhaseReport(Connection _conn,
                                    int reportKey,
                                    int currentVersion,
                                    String beingVerifiedFlag,
                                    String reportType) throws SQLException {

        StringBuilder _sql = new StringBuilder();
        SQLStatement _sqlStmt = null;
        int _returnCode = 0;
        Statement _stmt = null;
        ResultSet _rs = null;

        try {
            _sql.append(" UPDATE sp_phase_report SET \n");
            _sql.append("            current_version = :currentVersion, \n");
            _sql.append("            being_verified_flag = :beingVerifiedFlag, \n");
            _sql.append("            report_type = :reportType \n");
            _sql.append("        WHERE report_key = :reportKey");

            _stmt = _conn.createStatement();
            _sqlStmt = getSQLStatement(_sql.toString());
            _sqlStmt.setParameter("reportKey", reportKey);
            _sqlStmt.setParameter("currentVersion", currentVersion);
            _sqlStmt.setParameter("beingVerifiedFlag", beingVerifiedFlag);
            _sqlStmt.setParameter("reportType", reportType);

            _returnCode = _stmt.executeUpdate(_sqlStmt.genSQLString());

        } catch (SQLException sqlEx) {
            if (_sqlStmt != null) {
                _cat.warn(_sqlStmt.genSQLString());
            }
            throw sqlEx;
        } finally {
            if (_rs != null) {
                try { _rs.close(); } catch (Exception ignored) {}
            }
            if (_stmt != null) {
                try { _stmt.close(); } catch (Exception ignored) {}
            }
        }
    }

    /**
     * Sets only report_finish_at of one phase report, so it can change without touching the
     * version or verification fields. The value is an int written as passed; this method does not
     * check its unit or range.
     */
    @Override
    public void updateSpPhaseReportFinishAt(Connection _conn,
                                            int reportKey,
                                            int reportFinishAt) throws SQLException {

        StringBuilder _sql = new StringBuilder();
        SQLStatement _sqlStmt = null;
        int _returnCode = 0;
        Statement _stmt = null;
        ResultSet _rs = null;

        try {
            _sql.append(" UPDATE sp_phase_report SET \n");
            _sql.append("            report_finish_at = :reportFinishAt \n");
            _sql.append("        WHERE report_key = :reportKey");

            _stmt = _conn.createStatement();
            _sqlStmt = getSQLStatement(_sql.toString());
            _sqlStmt.setParameter("reportKey", reportKey);
            _sqlStmt.setParameter("reportFinishAt", reportFinishAt);

            _returnCode = _stmt.executeUpdate(_sqlStmt.genSQLString());

        } catch (SQLException sqlEx) {
            if (_sqlStmt != null) {
                _cat.warn(_sqlStmt.genSQLString());
            }
            throw sqlEx;
        } finally {
            if (_rs != null) {
                try { _rs.close(); } catch (Exception ignored) {}
            }
            if (_stmt != null) {
                try { _stmt.close(); } catch (Exception ignored) {}
            }
        }
    }

    /**
     * Overwrites all nine xda columns of one sp_research_achievement row chosen by achievementKey.
     * Any column meant to stay as it is must be passed with its current value.
     */
    @Override
    public void updateSpResearchAchievement(Connection _conn,
                                            int achievementKey,
                                            String xda0,
                                            String xda1,
                                            String xda2,
                                            String xda3,
                                            String xda4,
                                            String xda5,
                                            String xda6,
                                            String xda7,
                                            String xda8) throws SQLException {

        StringBuilder _sql = new StringBuilder();
        SQLStatement _sqlStmt = null;
        int _returnCode = 0;
        Statement _stmt = null;
        ResultSet _rs = null;

        try {
            _sql.append(" UPDATE sp_research_achievement SET \n");
            _sql.append("            xda0 = :xda0, \n");
            _sql.append("            xda1 = :xda1, \n");
            _sql.append("            xda2 = :xda2, \n");
            _sql.append("            xda3 = :xda3, \n");
            _sql.append("            xda4 = :xda4, \n");
            _sql.append("            xda5 = :xda5, \n");
            _sql.append("            xda6 = :xda6, \n");
            _sql.append("            xda7 = :xda7, \n");
            _sql.append("            xda8 = :xda8 \n");
            _sql.append("        WHERE achievement_key = :achievementKey");

            _stmt = _conn.createStatement();
            _sqlStmt = getSQLStatement(_sql.toString());
            _sqlStmt.setParameter("achievementKey", achievementKey);
            _sqlStmt.setParameter("xda0", xda0);
            _sqlStmt.setParameter("xda1", xda1);
            _sqlStmt.setParameter("xda2", xda2);
            _sqlStmt.setParameter("xda3", xda3);
            _sqlStmt.setParameter("xda4", xda4);
            _sqlStmt.setParameter("xda5", xda5);
            _sqlStmt.setParameter("xda6", xda6);
            _sqlStmt.setParameter("xda7", xda7);
            _sqlStmt.setParameter("xda8", xda8);

            _returnCode = _stmt.executeUpdate(_sqlStmt.genSQLString());

        } catch (SQLException sqlEx) {
            if (_sqlStmt != null) {
                _cat.warn(_sqlStmt.genSQLString());
            }
            throw sqlEx;
        } finally {
            if (_rs != null) {
                try { _rs.close(); } catch (Exception ignored) {}
            }
            if (_stmt != null) {
                try { _stmt.close(); } catch (Exception ignored) {}
            }
        }
    }

    /**
     * Writes the plan, actual and difference amounts of one expenditure row as doubles. Nothing
     * here computes differenceFundSum from planFundSum and actualFundSum, or any sum from its
     * parts. All ten values are stored exactly as passed, so keeping them consistent is up to the
     * caller.
     */
    @Override
    public void updateSpBudgetExpenditure(Connection _conn,
                                          int expenditureKey,
                                          double planGovFund,
                                          double planOwnedFund,
                                          double planFundSum,
                                          double actualGovFund,
                                          double actualOwnedFund,
                                          double actualFundSum,
                                          double differenceGovFund,
                                          double differenceOwnedFund,
                                          double differenceFundSum,
                                          String differenceDescription) throws SQLException {

        StringBuilder _sql = new StringBuilder();
        SQLStatement _sqlStmt = null;
        int _returnCode = 0;
        Statement _stmt = null;
        ResultSet _rs = null;

        try {
            _sql.append(" UPDATE sp_budget_expenditure SET \n");
            _sql.append("            plan_gov_fund = :planGovFund, \n");
            _sql.append("            plan_owned_fund = :planOwnedFund, \n");
            _sql.append("            plan_fund_sum = :planFundSum, \n");
            _sql.append("            actual_gov_fund = :actualGovFund, \n");
            _sql.append("            actual_owned_fund = :actualOwnedFund, \n");
            _sql.append("            actual_fund_sum = :actualFundSum, \n");
            _sql.append("            difference_gov_fund = :differenceGovFund, \n");
            _sql.append("            difference_owned_fund = :differenceOwnedFund, \n");
            _sql.append("            difference_fund_sum = :differenceFundSum, \n");
            _sql.append("            difference_description = :differenceDescription \n");
            _sql.append("        WHERE expenditure_key = :expenditureKey");

            _stmt = _conn.createStatement();
            _sqlStmt = getSQLStatement(_sql.toString());
            _sqlStmt.setParameter("expenditureKey", expenditureKey);
            _sqlStmt.setParameter("planGovFund", planGovFund);
            _sqlStmt.setParameter("planOwnedFund", planOwnedFund);
            _sqlStmt.setParameter("planFundSum", planFundSum);
            _sqlStmt.setParameter("actualGovFund", actualGovFund);
            _sqlStmt.setParameter("actualOwnedFund", actualOwnedFund);
            _sqlStmt.setParameter("actualFundSum", actualFundSum);
            _sqlStmt.setParameter("differenceGovFund", differenceGovFund);
            _sqlStmt.setParameter("differenceOwnedFund", differenceOwnedFund);
            _sqlStmt.setParameter("differenceFundSum", differenceFundSum);
            _sqlStmt.setParameter("differenceDescription", differenceDescription);

            _returnCode = _stmt.executeUpdate(_sqlStmt.genSQLString());

        } catch (SQLException sqlEx) {
            if (_sqlStmt != null) {
                _cat.warn(_sqlStmt.genSQLString());
            }
            throw sqlEx;
        } finally {
            if (_rs != null) {
                try { _rs.close(); } catch (Exception ignored) {}
            }
            if (_stmt != null) {
                try { _stmt.close(); } catch (Exception ignored) {}
            }
        }
    }

    /**
     * Overwrites the plan, frozen plan, actual and previous actual amounts of one
     * sp_budget_accumulation row chosen by its own key. Unlike the expenditure update, these
     * amounts are long. Any conversion from a double amount therefore happens in the caller,
     * before this call.
     */
    @Override
    public void updateSpBudgetAccumulation(Connection _conn,
                                           int budgetAccumulationKey,
                                           long planGovFund,
                                           long planOwnedFund,
                                           long frozenPlanGovFund,
                                           long frozenPlanOwnedFund,
                                           long actualGovFund,
                                           long actualOwnedFund,
                                           long previousActualGovFund,
                                           long previousActualOwnedFund,
                                           String note) throws SQLException {

        StringBuilder _sql = new StringBuilder();
        SQLStatement _sqlStmt = null;
        int _returnCode = 0;
        Statement _stmt = null;
        ResultSet _rs = null;

        try {
            _sql.append(" UPDATE sp_budget_accumulation SET \n");
            _sql.append("            plan_gov_fund = :planGovFund, \n");
            _sql.append("            plan_owned_fund = :planOwnedFund, \n");
            _sql.append("            frozen_plan_gov_fund = :frozenPlanGovFund, \n");
            _sql.append("            frozen_plan_owned_fund = :frozenPlanOwnedFund, \n");
            _sql.append("            actual_gov_fund = :actualGovFund, \n");
            _sql.append("            actual_owned_fund = :actualOwnedFund, \n");
            _sql.append("            previous_actual_gov_fund = :previousActualGovFund, \n");
            _sql.append("            previous_actual_owned_fund = :previousActualOwnedFund, \n");
            _sql.append("            note = :note \n");
            _sql.append("        WHERE budget_accumulation_key = :budgetAccumulationKey");

            _stmt = _conn.createStatement();
            _sqlStmt = getSQLStatement(_sql.toString());
            _sqlStmt.setParameter("budgetAccumulationKey", budgetAccumulationKey);
            _sqlStmt.setParameter("planGovFund", planGovFund);
            _sqlStmt.setParameter("planOwnedFund", planOwnedFund);
            _sqlStmt.setParameter("frozenPlanGovFund", frozenPlanGovFund);
            _sqlStmt.setParameter("frozenPlanOwnedFund", frozenPlanOwnedFund);
            _sqlStmt.setParameter("actualGovFund", actualGovFund);
            _sqlStmt.setParameter("actualOwnedFund", actualOwnedFund);
            _sqlStmt.setParameter("previousActualGovFund", previousActualGovFund);
            _sqlStmt.setParameter("previousActualOwnedFund", previousActualOwnedFund);
            _sqlStmt.setParameter("note", note);

            _returnCode = _stmt.executeUpdate(_sqlStmt.genSQLString());

        } catch (SQLException sqlEx) {
            if (_sqlStmt != null) {
                _cat.warn(_sqlStmt.genSQLString());
            }
            throw sqlEx;
        } finally {
            if (_rs != null) {
                try { _rs.close(); } catch (Exception ignored) {}
            }
            if (_stmt != null) {
                try { _stmt.close(); } catch (Exception ignored) {}
            }
        }
    }

    /**
     * Unlike updateSpBudgetAccumulation, this matches rows by project, accumulation type, object
     * and parent object rather than by a single key. It may change any number of rows, including
     * none. Only the plan and frozen plan columns are set; the actual, previous actual and note
     * columns keep their stored values.
     */
    @Override
    public void updateAllSpBudgetAccumulationByObjKey(Connection _conn,
                                                      int projObjKey,
                                                      String accumulationType,
                                                      int objKey,
                                                      int parentObjKey,
                                                      long planGovFund,
                                                      long planOwnedFund,
                                                      long frozenPlanGovFund,
                                                      long frozenPlanOwnedFund) throws SQLException {

        StringBuilder _sql = new StringBuilder();
        SQLStatement _sqlStmt = null;
        int _returnCode = 0;
        Statement _stmt = null;
        ResultSet _rs = null;

        try {
            _sql.append(" UPDATE sp_budget_accumulation SET \n");
            _sql.append("            plan_gov_fund = :planGovFund, \n");
            _sql.append("            plan_owned_fund = :planOwnedFund, \n");
            _sql.append("            frozen_plan_gov_fund = :frozenPlanGovFund, \n");
            _sql.append("            frozen_plan_owned_fund = :frozenPlanOwnedFund \n");
            _sql.append("        WHERE proj_obj_key = :projObjKey \n");
            _sql.append("            AND accumulation_type = :accumulationType \n");
            _sql.append("            AND obj_key = :objKey \n");
            _sql.append("            AND parent_obj_key = :parentObjKey \n");
            // Archived rows are excluded. Only rows with is_archived_flag 'N' get the new plan
            // figures, and archived rows keep the figures they already had.
            _sql.append("            AND is_archived_flag = 'N'");

            _stmt = _conn.createStatement();
            _sqlStmt = getSQLStatement(_sql.toString());
            _sqlStmt.setParameter("projObjKey", projObjKey);
            _sqlStmt.setParameter("accumulationType", accumulationType);
            _sqlStmt.setParameter("objKey", objKey);
            _sqlStmt.setParameter("parentObjKey", parentObjKey);
            _sqlStmt.setParameter("planGovFund", planGovFund);
            _sqlStmt.setParameter("planOwnedFund", planOwnedFund);
            _sqlStmt.setParameter("frozenPlanGovFund", frozenPlanGovFund);
            _sqlStmt.setParameter("frozenPlanOwnedFund", frozenPlanOwnedFund);

            _returnCode = _stmt.executeUpdate(_sqlStmt.genSQLString());

        } catch (SQLException sqlEx) {
            if (_sqlStmt != null) {
                _cat.warn(_sqlStmt.genSQLString());
            }
            throw sqlEx;
        } finally {
            if (_rs != null) {
                try { _rs.close(); } catch (Exception ignored) {}
            }
            if (_stmt != null)  {
                try { _stmt.close(); } catch (Exception ignored) {}
            }
        }
    }

    /**
     * Overwrites the summary, plan, actual and previous actual fund of one settlement row chosen
     * by budgetSettlementKey. The previous actual amount is written as passed and is not copied
     * from the stored actual amount.
     */
    @Override
    public void updateSpBudgetSettlement(Connection _conn,
                                         int budgetSettlementKey,
                                         String summary,
                                         long planFund,
                                         long actualFund,
                                         long previousActualFund) throws SQLException {

        StringBuilder _sql = new StringBuilder();
        SQLStatement _sqlStmt = null;
        int _returnCode = 0;
        Statement _stmt = null;
        ResultSet _rs = null;

        try {
            _sql.append(" UPDATE sp_budget_settlement SET \n");
            _sql.append("            summary = :summary, \n");
            _sql.append("            plan_fund = :planFund, \n");
            _sql.append("            actual_fund = :actualFund, \n");
            _sql.append("            previous_actual_fund = :previousActualFund \n");
            _sql.append("        WHERE budget_settlement_key = :budgetSettlementKey");

            _stmt = _conn.createStatement();
            _sqlStmt = getSQLStatement(_sql.toString());
            _sqlStmt.setParameter("budgetSettlementKey", budgetSettlementKey);
            _sqlStmt.setParameter("summary", summary);
            _sqlStmt.setParameter("planFund", planFund);
            _sqlStmt.setParameter("actualFund", actualFund);
            _sqlStmt.setParameter("previousActualFund", previousActualFund);

            _returnCode = _stmt.executeUpdate(_sqlStmt.genSQLString());

        } catch (SQLException sqlEx) {
            if (_sqlStmt != null) {
                _cat.warn(_sqlStmt.genSQLString());
            }
            throw sqlEx;
        } finally {
            if (_rs != null) {
                try { _rs.close(); } catch (Exception ignored) {}
            }
            if (_stmt != null) {
                try { _stmt.close(); } catch (Exception ignored) {}
            }
        }
    }

    /**
     * Sets plan_fund on every settlement row of the project whose original_settlement_key matches,
     * which may be more than one row or none. The summary and actual amounts are not touched.
     * Unlike updateAllSpBudgetAccumulationByObjKey, this update has no is_archived_flag condition.
     */
    @Override
    public void updateSpBudgetSettlementByOriginalSettlementKey(Connection _conn,
                                                                int projObjKey,
                                                                int originalSettlementKey,
                                                                long planFund) throws SQLException {

        StringBuilder _sql = new StringBuilder();
        SQLStatement _sqlStmt = null;
        int _returnCode = 0;
        Statement _stmt = null;
        ResultSet _rs = null;

        try {
            _sql.append(" UPDATE sp_budget_settlement SET \n");
            _sql.append("            plan_fund = :planFund \n");
            _sql.append("        WHERE proj_obj_key = :projObjKey \n");
            _sql.append("            AND original_settlement_key = :originalSettlementKey");

            _stmt = _conn.createStatement();
            _sqlStmt = getSQLStatement(_sql.toString());
            _sqlStmt.setParameter("projObjKey", projObjKey);
            _sqlStmt.setParameter("originalSettlementKey", originalSettlementKey);
            _sqlStmt.setParameter("planFund", planFund);

            _returnCode = _stmt.executeUpdate(_sqlStmt.genSQLString());

        } catch (SQLException sqlEx) {
            if (_sqlStmt != null) {
                _cat.warn(_sqlStmt.genSQLString());
            }
            throw sqlEx;
        } finally {
            if (_rs != null) {
                try { _rs.close(); } catch (Exception ignored) {}
            }
            if (_stmt != null) {
                try { _stmt.close(); } catch (Exception ignored) {}
            }
        }
    }

}
