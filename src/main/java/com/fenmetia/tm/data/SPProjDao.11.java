package com.fenmetia.tm.data;

import com.fenmetia.framework.common.DaoBase;
import com.fenmetia.framework.common.SQLStatement;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Repository;

/**
 * Spring repository for the extra-attribute rows of projects (sp_proj_additional_attr) and tasks
 * (sp_task_additional_attr). Its only field is the static logger. Every method works on the
 * Connection the caller passes in and never closes it, commits it or rolls it back, so the caller
 * owns the connection and the transaction.
 */
@Repository
public class SPProjDao extends DaoBase implements SPProjDaoIF {

    private static final Logger _cat = LoggerFactory.getLogger(SPProjDao.class);

    // 其他屬性表：新增
    @Override
    public void createSpProjAdditionalAttr(Connection _conn, int projObjKey,
                                           int version, int startDate, int endDate, int valuateType,
                                           int duringStartDate, int duringEndDate,
                                           double participantsCount, String contactTitle, String contactName,
                                           String contactPhone, String contactPhoneExt, String contactFax,
                                           String contactEmail, String contactAddress, String commonBidder,
                                           int commissionedUnit, String commissionedUnitExt, String undertakeUnit,
                                           String undertaker, int planType, int contractDate,
                                           double govCommissionedFund, double govGrantsFund,
                                           double govOthersFund, double govOwnedFund,
                                           double ordinaryExpenditure, double capitalExpenditure,
                                           int counselingUnitsNumbers, int counselingUnitsCount,
                                           double planCostReduced, double planOutputAdded,
                                           double counselingGovFund, double counselingOwnedFund,
                                           int onJobCount, int onJobPeople, int onJobHours,
                                           double onJobMaterialUpdateRate, int trainingCount, int trainingPeople,
                                           int trainingHours, double trainingMaterialUpdateRate,
                                           double trainingGovFund, double trainingOwnedFund,
                                           int investmentCount, double investmentMoney,
                                           String hasCounselingFlag, String hasTrainingFlag,
                                           String hasInvestmentFlag, String subcontractEnabledFlag) throws SQLException {
        // Inserts one row into sp_proj_additional_attr from the given values and returns nothing.
        // Any failure, such as a duplicate key or a constraint error from the table, comes back as
        // the SQLException thrown by executeUpdate. The SQL is logged first.
        StringBuilder _sql = new StringBuilder();
        SQLStatement _sqlStmt = null;
        int _returnCode = 0;
        Statement _stmt = null;
        ResultSet _rs = null;
        try {
            // The column list and the VALUES list below are matched by position. Adding, removing
            // or reordering a column means making the same change at the same place in both lists,
            // or values land in the wrong columns. If the counts differ, the database rejects the
            // insert.
            _sql.append(" INSERT INTO sp_proj_additional_attr( \n");
            _sql.append("        proj_obj_key, \n");
            _sql.append("        version, \n");
            _sql.append("        start_date, \n");
            _sql.append("        end_date, \n");
            _sql.append("        valuate_type, \n");
            _sql.append("        during_start_date , \n");
            _sql.append("        during_end_date, \n");
            _sql.append("        participants_count, \n");
            _sql.append("        contact_title , \n");
            _sql.append("        contact_name, \n");
            _sql.append("        contact_phone , \n");
            _sql.append("        contact_phone_ext, \n");
            _sql.append("        contact_fax , \n");
            _sql.append("        contact_email , \n");
            _sql.append("        contact_address, \n");
            _sql.append("        common_bidder, \n");
            _sql.append("        commissioned_unit, \n");
            _sql.append("        commissioned_unit_ext, \n");
            _sql.append("        undertake_unit , \n");
            _sql.append("        undertaker, \n");
            _sql.append("        plan_type, \n");
            _sql.append("        contract_date, \n");
            _sql.append("        gov_commissioned_fund, \n");
            _sql.append("        gov_grants_fund, \n");
            _sql.append("        gov_others_fund, \n");
            _sql.append("        gov_owned_fund, \n");
            _sql.append("        ordinary_expenditure, \n");
            _sql.append("        capital_expenditure, \n");
            _sql.append("        counseling_units_numbers, \n");
            _sql.append("        counseling_units_count, \n");
            _sql.append("        plan_cost_reduced, \n");
            _sql.append("        plan_output_added, \n");
            _sql.append("        counseling_gov_fund, \n");
            _sql.append("        counseling_owned_fund, \n");
            _sql.append("        on_job_count, \n");
            _sql.append("        on_job_people, \n");
            _sql.append("        on_job_hours, \n");
            _sql.append("        on_job_material_update_rate, \n");
            _sql.append("        training_count, \n");
            _sql.append("        training_people, \n");
            _sql.append("        training_hours, \n");
            _sql.append("        training_material_update_rate, \n");
            _sql.append("        training_gov_fund, \n");
            _sql.append("        training_owned_fund, \n");
            _sql.append("        investment_count, \n");
            _sql.append("        investment_money, \n");
            _sql.append("        has_counseling_flag, \n");
            _sql.append("        has_training_flag, \n");
            _sql.append("        has_investment_flag, \n");
            _sql.append("        subcontract_enabled_flag \n");
            _sql.append("        ) VALUES ( \n");
            // Each :name placeholder must have a setParameter call below with exactly the same
            // name. These names follow the Java parameters, not the column names, for example
            // :projObjKey for proj_obj_key.
            _sql.append("        :projObjKey, \n");
            _sql.append("        :version, \n");
            _sql.append("        :startDate, \n");
            _sql.append("        :endDate, \n");
            _sql.append("        :valuateType, \n");
            _sql.append("        :duringStartDate, \n");
            _sql.append("        :duringEndDate, \n");
            _sql.append("        :participantsCount, \n");
            _sql.append("        :contactTitle, \n");
            _sql.append("        :contactName, \n");
            _sql.append("        :contactPhone, \n");
            _sql.append("        :contactPhoneExt, \n");
            _sql.append("        :contactFax, \n");
            _sql.append("        :contactEmail, \n");
            _sql.append("        :contactAddress, \n");
            _sql.append("        :commonBidder, \n");
            _sql.append("        :commissionedUnit, \n");
            _sql.append("        :commissionedUnitExt, \n");
            _sql.append("        :undertakeUnit, \n");
            _sql.append("        :undertaker, \n");
            _sql.append("        :planType, \n");
            _sql.append("        :contractDate, \n");
            _sql.append("        :govCommissionedFund, \n");
            _sql.append("        :govGrantsFund, \n");
            _sql.append("        :govOthersFund, \n");
            _sql.append("        :govOwnedFund, \n");
            _sql.append("        :ordinaryExpenditure, \n");
            _sql.append("        :capitalExpenditure, \n");
            _sql.append("        :counselingUnitsNumbers, \n");
            _sql.append("        :counselingUnitsCount, \n");
            _sql.append("        :planCostReduced, \n");
            _sql.append("        :planOutputAdded, \n");
            _sql.append("        :counselingGovFund, \n");
            _sql.append("        :counselingOwnedFund, \n");
            _sql.append("        :onJobCount, \n");
            _sql.append("        :onJobPeople, \n");
            _sql.append("        :onJobHours, \n");
            _sql.append("        :onJobMaterialUpdateRate, \n");
            _sql.append("        :trainingCount, \n");
            _sql.append("        :trainingPeople, \n");
            _sql.append("        :trainingHours, \n");
            _sql.append("        :trainingMaterialUpdateRate, \n");
            _sql.append("        :trainingGovFund, \n");
            _sql.append("        :trainingOwnedFund, \n");
            _sql.append("        :investmentCount, \n");
            _sql.append("        :investmentMoney, \n");
            _sql.append("        :hasCounselingFlag, \n");
            _sql.append("        :hasTrainingFlag, \n");
            _sql.append("        :hasInvestmentFlag, \n");
            _sql.append("        :subcontractEnabledFlag \n");
            _sql.append("        )");
            // The statement comes from the caller's connection, so the insert takes part in
            // whatever transaction or auto-commit mode that connection is in. The statement is
            // created before the SQL is generated. If this call fails, _sqlStmt is still null and
            // the catch block has nothing to log.
            _stmt = _conn.createStatement();
            // The text with named placeholders goes to SQLStatement. The string actually run is
            // whatever genSQLString produces after the parameters are set.
            _sqlStmt = getSQLStatement(_sql.toString());
            _sqlStmt.setParameter("projObjKey", projObjKey);
            _sqlStmt.setParameter("version", version);
            _sqlStmt.setParameter("startDate", startDate);
            _sqlStmt.setParameter("endDate", endDate);
            _sqlStmt.setParameter("valuateType", valuateType);
            _sqlStmt.setParameter("duringStartDate", duringStartDate);
            _sqlStmt.setParameter("duringEndDate", duringEndDate);
            _sqlStmt.setParameter("participantsCount", participantsCount);
            _sqlStmt.setParameter("contactTitle", contactTitle);
            _sqlStmt.setParameter("contactName", contactName);
            _sqlStmt.setParameter("contactPhone", contactPhone);
            _sqlStmt.setParameter("contactPhoneExt", contactPhoneExt);
            _sqlStmt.setParameter("contactFax", contactFax);
            _sqlStmt.setParameter("contactEmail", contactEmail);
            _sqlStmt.setParameter("contactAddress", contactAddress);
            _sqlStmt.setParameter("commonBidder", commonBidder);
            _sqlStmt.setParameter("commissionedUnit", commissionedUnit);
            _sqlStmt.setParameter("commissionedUnitExt", commissionedUnitExt);
            _sqlStmt.setParameter("undertakeUnit", undertakeUnit);
            _sqlStmt.setParameter("undertaker", undertaker);
            _sqlStmt.setParameter("planType", planType);
            _sqlStmt.setParameter("contractDate", contractDate);
            _sqlStmt.setParameter("govCommissionedFund", govCommissionedFund);
            _sqlStmt.setParameter("govGrantsFund", govGrantsFund);
            _sqlStmt.setParameter("govOthersFund", govOthersFund);
            _sqlStmt.setParameter("govOwnedFund", govOwnedFund);
            _sqlStmt.setParameter("ordinaryExpenditure", ordinaryExpenditure);
            _sqlStmt.setParameter("capitalExpenditure", capitalExpenditure);
            _sqlStmt.setParameter("counselingUnitsNumbers", counselingUnitsNumbers);
            _sqlStmt.setParameter("counselingUnitsCount", counselingUnitsCount);
            _sqlStmt.setParameter("planCostReduced", planCostReduced);
            _sqlStmt.setParameter("planOutputAdded", planOutputAdded);
            _sqlStmt.setParameter("counselingGovFund", counselingGovFund);
            _sqlStmt.setParameter("counselingOwnedFund", counselingOwnedFund);
            _sqlStmt.setParameter("onJobCount", onJobCount);
            _sqlStmt.setParameter("onJobPeople", onJobPeople);
            _sqlStmt.setParameter("onJobHours", onJobHours);
            _sqlStmt.setParameter("onJobMaterialUpdateRate", onJobMaterialUpdateRate);
            _sqlStmt.setParameter("trainingCount", trainingCount);
            _sqlStmt.setParameter("trainingPeople", trainingPeople);
            _sqlStmt.setParameter("trainingHours", trainingHours);
            _sqlStmt.setParameter("trainingMaterialUpdateRate", trainingMaterialUpdateRate);
            _sqlStmt.setParameter("trainingGovFund", trainingGovFund);
            _sqlStmt.setParameter("trainingOwnedFund", trainingOwnedFund);
            _sqlStmt.setParameter("investmentCount", investmentCount);
            _sqlStmt.setParameter("investmentMoney", investmentMoney);
            _sqlStmt.setParameter("hasCounselingFlag", hasCounselingFlag);
            _sqlStmt.setParameter("hasTrainingFlag", hasTrainingFlag);
            _sqlStmt.setParameter("hasInvestmentFlag", hasInvestmentFlag);
            _sqlStmt.setParameter("subcontractEnabledFlag", subcontractEnabledFlag);
            // The generated text is run on a plain Statement, not a PreparedStatement. The values
            // reach the database only through the text that genSQLString builds.
            _returnCode = _stmt.executeUpdate(_sqlStmt.genSQLString());
        } catch (SQLException ex) {
            // 記錄SQL語法
            if (_sqlStmt != null) {
                // Logs the text from a fresh genSQLString call, built from the same parameters
                // that were passed to executeUpdate. It is null-checked because a failure in
                // createStatement or getSQLStatement happens before _sqlStmt is set.
                _cat.warn(_sqlStmt.genSQLString());
            }
            // Rethrown unchanged after logging so the caller can decide whether to roll back the
            // connection. Only SQLException is caught here. Runtime exceptions from building the
            // SQL skip the log but still pass through the finally block.
            throw ex;
        } finally {
            if (_rs != null) {
                try {
                    _rs.close();
                } catch (Exception _ex) {
                }
            }
            // Errors from close are swallowed. This keeps a close failure from replacing the
            // original SQLException, or from turning a successful insert into a failure.
            if (_stmt != null) {
                try {
                    _stmt.close();
                } catch (Exception _ex) {
                }
            }
        }
    }

    /**
     * Sets gov_commissioned_fund on the project row identified by both projObjKey and version.
     * Rows of the same project with other versions are not touched. No other fund column changes,
     * so changing several funds takes one call per column, each its own statement.
     */
    @Override
    public void updateCommissionedFundOfSpProj(Connection _conn, int projObjKey, int version, double govCommissionedFund) throws SQLException {
        StringBuilder _sql = new StringBuilder();
        SQLStatement _sqlStmt = null;
        int _returnCode = 0;
        Statement _stmt = null;
        ResultSet _rs = null;
        try {
            _sql.append(" UPDATE sp_proj_additional_attr SET \n");
            _sql.append("        gov_commissioned_fund = :govCommissionedFund \n");
            // If no row matches this key and version, the update changes nothing and the method
            // still returns normally. The affected-row count in _returnCode is not checked or
            // returned.
            _sql.append("    WHERE proj_obj_key = :projObjKey AND version = :version");
            _stmt = _conn.createStatement();
            _sqlStmt = this.getSQLStatement(_sql.toString());
            _sqlStmt.setParameter("projObjKey", projObjKey);
            _sqlStmt.setParameter("version", version);
            _sqlStmt.setParameter("govCommissionedFund", govCommissionedFund);
            // Executed on the caller's connection. Whether this single-column change is committed
            // on its own or together with the other fund updates depends on that connection's
            // auto-commit setting.
            _returnCode = _stmt.executeUpdate(_sqlStmt.genSQLString());

        } catch (SQLException ex) {
            // 記錄SQL語法
            if (_sqlStmt != null) {
                // Logs the generated SQL for the failed update before the exception is rethrown to
                // the caller.
                _cat.warn(_sqlStmt.genSQLString());
            }
            throw ex;
        } finally {
            if (_rs != null) {
                try {
                    _rs.close();
                } catch (Exception _ex) {
                }
            }
            if (_stmt != null) {
                try {
                    // A failure while closing is ignored so it cannot hide an exception from the
                    // update itself.
                    _stmt.close();

                } catch (Exception _ex) {
                }
            }
        }
    }


    /**
     * Sets gov_grants_fund on the project row with this projObjKey and version. It follows the
     * same rules as the commissioned-fund update: one column changes, and if no row matches, the
     * call returns normally with nothing changed.
     */
    @Override
    public void updateGrantsFundOfSpProj(Connection _conn, int projObjKey, int version, double govGrantsFund) throws SQLException {
        StringBuilder _sql = new StringBuilder();
        SQLStatement _sqlStmt = null;
        int _returnCode = 0;
        Statement _stmt = null;
        ResultSet _rs = null;
        try {
            _sql.append(" UPDATE sp_proj_additional_attr SET \n");
            _sql.append("        gov_grants_fund = :govGrantsFund \n");
            _sql.append("    WHERE proj_obj_key = :projObjKey AND version = :version");
            _stmt = _conn.createStatement();
            _sqlStmt = this.getSQLStatement(_sql.toString());
            _sqlStmt.setParameter("projObjKey", projObjKey);
            _sqlStmt.setParameter("version", version);
            _sqlStmt.setParameter("govGrantsFund", govGrantsFund);
            _returnCode = _stmt.executeUpdate(_sqlStmt.genSQLString());

        } catch (SQLException ex) {
            if (_sqlStmt != null) {
                _cat.warn(_sqlStmt.genSQLString());
            }
            throw ex;
        } finally {
            if (_rs != null) {
                try {
                    _rs.close();
                } catch (Exception _ex) {
                }
            }
            if (_stmt != null) {
                try {
                    _stmt.close();

                } catch (Exception _ex) {
                }
            }
        }
    }

    /**
     * Sets gov_others_fund on the project row with this projObjKey and version. Other fund columns
     * and other versions are left as they are. If no row matches, nothing happens and no exception
     * is raised.
     */
    @Override
    public void updateOthersFundOfSpProj(Connection _conn, int projObjKey, int version, double govOthersFund) throws SQLException {
        StringBuilder _sql = new StringBuilder();
        SQLStatement _sqlStmt = null;
        int _returnCode = 0;
        Statement _stmt = null;
        ResultSet _rs = null;
        try {
            _sql.append(" UPDATE sp_proj_additional_attr SET \n");
            _sql.append("        gov_others_fund = :govOthersFund \n");
            _sql.append("    WHERE proj_obj_key = :projObjKey AND version = :version");
            _stmt = _conn.createStatement();
            _sqlStmt = this.getSQLStatement(_sql.toString());
            _sqlStmt.setParameter("projObjKey", projObjKey);
            _sqlStmt.setParameter("version", version);
            _sqlStmt.setParameter("govOthersFund", govOthersFund);
            _returnCode = _stmt.executeUpdate(_sqlStmt.genSQLString());

        } catch (SQLException ex) {
            if (_sqlStmt != null) {
                _cat.warn(_sqlStmt.genSQLString());
            }
            throw ex;
        } finally {
            if (_rs != null) {
                try {
                    _rs.close();
                } catch (Exception _ex) {
                }
            }
            if (_stmt != null) {
                try {
                    _stmt.close();

                } catch (Exception _ex) {
                }
            }
        }
    }

    /**
     * Sets gov_owned_fund on the project row with this projObjKey and version. As with the other
     * project fund updates, the row count is not checked.
     */
    @Override
    public void updateOwnedFundOfSpProj(Connection _conn, int projObjKey, int version, double govOwnedFund) throws SQLException {
        StringBuilder _sql = new StringBuilder();
        SQLStatement _sqlStmt = null;
        int _returnCode = 0;
        Statement _stmt = null;
        ResultSet _rs = null;
        try {
            _sql.append(" UPDATE sp_proj_additional_attr SET \n");
            _sql.append("        gov_owned_fund = :govOwnedFund \n");
            _sql.append("    WHERE proj_obj_key = :projObjKey AND version = :version");
            _stmt = _conn.createStatement();
            _sqlStmt = this.getSQLStatement(_sql.toString());
            _sqlStmt.setParameter("projObjKey", projObjKey);
            _sqlStmt.setParameter("version", version);
            _sqlStmt.setParameter("govOwnedFund", govOwnedFund);
            _returnCode = _stmt.executeUpdate(_sqlStmt.genSQLString());

        } catch (SQLException ex) {
            if (_sqlStmt != null) {
                _cat.warn(_sqlStmt.genSQLString());
            }
            throw ex;
        } finally {
            if (_rs != null) {
                try {
                    _rs.close();
                } catch (Exception _ex) {
                }
            }
            if (_stmt != null) {
                try {
                    _stmt.close();

                } catch (Exception _ex) {
                }
            }
        }
    }

    /**
     * Task counterpart of the project commissioned-fund update. It writes to
     * sp_task_additional_attr, and the row is selected by task_obj_key and version instead of
     * proj_obj_key.
     */
    @Override
    public void updateCommissionedFundOfSpTask(Connection _conn, int taskObjKey, int version, double govCommissionedFund) throws SQLException {
        StringBuilder _sql = new StringBuilder();
        SQLStatement _sqlStmt = null;
        int _returnCode = 0;
        Statement _stmt = null;
        ResultSet _rs = null;
        try {
            _sql.append(" UPDATE sp_task_additional_attr SET \n");
            _sql.append("        gov_commissioned_fund = :govCommissionedFund \n");
            // The key column and the placeholder here are task_obj_key and :taskObjKey. Reusing
            // the project version of this text would match the wrong column name.
            _sql.append("    WHERE task_obj_key = :taskObjKey AND version = :version");
            _stmt = _conn.createStatement();
            _sqlStmt = this.getSQLStatement(_sql.toString());
            _sqlStmt.setParameter("taskObjKey", taskObjKey);
            _sqlStmt.setParameter("version", version);
            _sqlStmt.setParameter("govCommissionedFund", govCommissionedFund);
            // If no task row has this key and version, nothing changes and the method returns
            // normally. The caller gets no sign that no row was matched.
            _returnCode = _stmt.executeUpdate(_sqlStmt.genSQLString());

        } catch (SQLException ex) {
            if (_sqlStmt != null) {
                _cat.warn(_sqlStmt.genSQLString());
            }
            throw ex;
        } finally {
            if (_rs != null) {
                try {
                    _rs.close();
                } catch (Exception _ex) {
                }
            }
            if (_stmt != null) {
                try {
                    _stmt.close();

                } catch (Exception _ex) {
                }
            }
        }
    }

    /**
     * Sets gov_grants_fund on the task row with this taskObjKey and version. Only that one column
     * changes, and if no row matches, the call returns normally with nothing changed.
     */
    @Override
    public void updateGrantsFundOfSpTask(Connection _conn, int taskObjKey, int version, double govGrantsFund) throws SQLException {
        StringBuilder _sql = new StringBuilder();
        SQLStatement _sqlStmt = null;
        int _returnCode = 0;
        Statement _stmt = null;
        ResultSet _rs = null;
        try {
            _sql.append(" UPDATE sp_task_additional_attr SET \n");
            _sql.append("        gov_grants_fund = :govGrantsFund \n");
            _sql.append("    WHERE task_obj_key = :taskObjKey AND version = :version");
            _stmt = _conn.createStatement();
            _sqlStmt = this.getSQLStatement(_sql.toString());
            _sqlStmt.setParameter("taskObjKey", taskObjKey);
            _sqlStmt.setParameter("version", version);
            _sqlStmt.setParameter("govGrantsFund", govGrantsFund);
            _returnCode = _stmt.executeUpdate(_sqlStmt.genSQLString());

        } catch (SQLException ex) {
            if (_sqlStmt != null) {
                _cat.warn(_sqlStmt.genSQLString());
            }
            throw ex;
        } finally {
            if (_rs != null) {
                try {
                    _rs.close();
                } catch (Exception _ex) {
                }
            }
            if (_stmt != null) {
                try {
                    _stmt.close();

                } catch (Exception _ex) {
                }
            }
        }
    }

    /**
     * Sets gov_others_fund on the task row with this taskObjKey and version. Other fund columns
     * and other versions of the task are untouched.
     */
    @Override
    public void updateOthersFundOfSpTask(Connection _conn, int taskObjKey, int version, double govOthersFund) throws SQLException {
        StringBuilder _sql = new StringBuilder();
        SQLStatement _sqlStmt = null;
        int _returnCode = 0;
        Statement _stmt = null;
        ResultSet _rs = null;
        try {
            _sql.append(" UPDATE sp_task_additional_attr SET \n");
            _sql.append("        gov_others_fund = :govOthersFund \n");
            _sql.append("    WHERE task_obj_key = :taskObjKey AND version = :version");
            _stmt = _conn.createStatement();
            _sqlStmt = this.getSQLStatement(_sql.toString());
            _sqlStmt.setParameter("taskObjKey", taskObjKey);
            _sqlStmt.setParameter("version", version);
            _sqlStmt.setParameter("govOthersFund", govOthersFund);
            _returnCode = _stmt.executeUpdate(_sqlStmt.genSQLString());

        } catch (SQLException ex) {
            if (_sqlStmt != null) {
                _cat.warn(_sqlStmt.genSQLString());
            }
            throw ex;
        } finally {
            if (_rs != null) {
                try {
                    _rs.close();
                } catch (Exception _ex) {
                }
            }
            if (_stmt != null) {
                try {
                    _stmt.close();

                } catch (Exception _ex) {
                }
            }
        }
    }

    /**
     * Sets gov_owned_fund on the task row with this taskObjKey and version. The statement runs on
     * the caller's connection, and that connection is left open.
     */
    @Override
    public void updateOwnedFundOfSpTask(Connection _conn, int taskObjKey, int version, double govOwnedFund) throws SQLException {
        StringBuilder _sql = new StringBuilder();
        SQLStatement _sqlStmt = null;
        int _returnCode = 0;
        Statement _stmt = null;
        ResultSet _rs = null;
        try {
            _sql.append(" UPDATE sp_task_additional_attr SET \n");
            _sql.append("        gov_owned_fund = :govOwnedFund \n");
            _sql.append("    WHERE task_obj_key = :taskObjKey AND version = :version");
            _stmt = _conn.createStatement();
            _sqlStmt = this.getSQLStatement(_sql.toString());
            _sqlStmt.setParameter("taskObjKey", taskObjKey);
            _sqlStmt.setParameter("version", version);
            _sqlStmt.setParameter("govOwnedFund", govOwnedFund);
            _returnCode = _stmt.executeUpdate(_sqlStmt.genSQLString());

        } catch (SQLException ex) {
            if (_sqlStmt != null) {
                _cat.warn(_sqlStmt.genSQLString());
            }
            throw ex;
        } finally {
            if (_rs != null) {
                try {
                    _rs.close();
                } catch (Exception _ex) {
                }
            }
            if (_stmt != null) {
                try {
                    _stmt.close();

                } catch (Exception _ex) {
                }
            }
        }
    }
}
