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
 * Data access for the sp_budget_settlement, sp_report_additional_attr and sp_owned_vendor_fund
 * tables. Every method runs on the caller's Connection and never closes it, so the caller owns the
 * connection and its transaction. Each call opens its own Statement and closes it before
 * returning.
 */
@Repository
public class SPProjDao extends DaoBase implements SPProjDaoIF {

	private static final Logger _cat = LoggerFactory.getLogger(SPProjDao.class);

	/**
	 * Loads one budget settlement by budget_settlement_key. There is no is_archived_flag filter,
	 * so an archived row is returned like any other.
	 */
	@Override
    public SpBudgetSettlement loadSpBudgetSettlement(Connection _conn, int budgetSettlementKey) throws SQLException {
        StringBuilder _sql = new StringBuilder();

        SQLStatement _sqlStmt = null;
        int _returnCode = 0;

        Statement _stmt = null;
        ResultSet _rs = null;
        try {
            // The LEFT OUTER JOIN keeps the settlement row even when created_by has no tm_user
            // match, and user_id and user_name are then null. The four budget settlement queries
            // select the same columns in the same order, because they all build rows with the one
            // SpBudgetSettlement constructor.
            _sql.append(" SELECT sbs.proj_obj_key, \n")
            .append("            sbs.budget_settlement_key, \n")
            .append("            sbs.parent_obj_key, \n")
            .append("            sbs.report_key, \n")
            .append("            sbs.created_by, \n")
            .append("            cu.user_id, \n")
            .append("            cu.user_name, \n")
            .append("            sbs.created_at, \n")
            .append("            sbs.settlement_type, \n")
            .append("            sbs.summary, \n")
            .append("            sbs.plan_fund, \n")
            .append("            sbs.actual_fund, \n")
            .append("            sbs.previous_actual_fund, \n")
            .append("            sbs.original_settlement_key, \n")
            .append("            sbs.is_archived_flag \n")
            .append("        FROM sp_budget_settlement sbs \n")
            .append("        LEFT OUTER JOIN tm_user cu ON (cu.user_key = sbs.created_by) \n")
            .append("        WHERE sbs.budget_settlement_key = :budgetSettlementKey")
            ;

            _stmt = _conn.createStatement();
            // The placeholders must match the names passed to setParameter exactly. Otherwise the
            // rendered SQL keeps a :name token and fails when executed.
            _sqlStmt = getSQLStatement(_sql.toString());
		    _sqlStmt.setParameter("budgetSettlementKey", budgetSettlementKey);

            // A plain Statement is executed with the text from genSQLString, so every :name
            // placeholder is already replaced inside the SQL string before it reaches the driver.
            // The catch block logs this same rendered text.
            _rs = _stmt.executeQuery(_sqlStmt.genSQLString());

            if(_rs.next()) {
                // The object is built while the result set is open. The finally block still closes
                // it after this return, so the constructor must take every value it needs from the
                // row at once.
                return new SpBudgetSettlement(_rs);
            }

        } catch (SQLException e0) {
            // _sqlStmt is still null when createStatement itself threw, and then nothing is
            // logged. The original exception is rethrown unchanged either way.
            if(_sqlStmt != null) {
                _cat.warn(_sqlStmt.genSQLString());
            }
            throw e0;
        } finally {
            // The result set is closed before its statement. Close failures are swallowed so they
            // cannot replace an SQLException already being thrown or the value already being
            // returned.
            if(_rs != null) {
                try {
                    _rs.close();
                } catch(Exception e) {
                    // do nothing
                }
                _rs = null;
            }

            if(_stmt != null) {
                try {
                    _stmt.close();
                } catch (Exception e) {
                    // do nothing
                }
                _stmt = null;
            }
        }
        // Returns null when no row has this key, so callers must check for null.
        return null;
    }


    /**
     * Loads the unarchived settlements under one parent within a project and report, oldest
     * created_at first. The result is an empty list, never null, when nothing matches.
     */
    @Override
    public List<SpBudgetSettlement> loadSpBudgetSettlementsByParentKey(Connection _conn, int projObjKey, int reportKey, int parentObjKey) throws SQLException {
        StringBuilder _sql = new StringBuilder();

        SQLStatement _sqlStmt = null;
        int _returnCode = 0;

        Statement _stmt = null;
        ResultSet _rs = null;
        try {
            _sql.append(" SELECT sbs.proj_obj_key, \n")
            .append("            sbs.budget_settlement_key, \n")
            .append("            sbs.parent_obj_key, \n")
            .append("            sbs.report_key, \n")
            .append("            sbs.created_by, \n")
            .append("            cu.user_id, \n")
            .append("            cu.user_name, \n")
            .append("            sbs.created_at, \n")
            .append("            sbs.settlement_type, \n")
            .append("            sbs.summary, \n")
            .append("            sbs.plan_fund, \n")
            .append("            sbs.actual_fund, \n")
            .append("            sbs.previous_actual_fund, \n")
            .append("            sbs.original_settlement_key, \n")
            .append("            sbs.is_archived_flag \n")
            .append("        FROM sp_budget_settlement sbs \n")
            .append("        LEFT OUTER JOIN tm_user cu ON (cu.user_key = sbs.created_by) \n")
            .append("        WHERE sbs.proj_obj_key = :projObjKey \n")
            .append("        AND sbs.report_key = :reportKey \n")
            .append("        AND sbs.parent_obj_key = :parentObjKey \n")
            .append("        AND sbs.is_archived_flag = 'N' \n")
            .append("        ORDER BY sbs.created_at ASC")
            ;

            _stmt = _conn.createStatement();
            _sqlStmt = getSQLStatement(_sql.toString());
		    _sqlStmt.setParameter("projObjKey", projObjKey);
		    _sqlStmt.setParameter("reportKey", reportKey);
		    _sqlStmt.setParameter("parentObjKey", parentObjKey);

            _rs = _stmt.executeQuery(_sqlStmt.genSQLString());

            List<SpBudgetSettlement> _lis = new ArrayList<SpBudgetSettlement>();
            while(_rs.next()) {
                _lis.add(new SpBudgetSettlement(_rs));
            }
            // An empty list is returned when nothing matches.
            return _lis;
        } catch (SQLException e0) {
            if(_sqlStmt != null) {
                _cat.warn(_sqlStmt.genSQLString());
            }
            throw e0;
        } finally {
            if(_rs != null) {
                try {
                    _rs.close();
                } catch(Exception e) {
                    // do nothing
                }
                _rs = null;
            }

            if(_stmt != null) {
                try {
                    _stmt.close();
                } catch (Exception e) {
                    // do nothing
                }
                _stmt = null;
            }
        }
    }

	/**
	 * Loads every unarchived settlement of a project's report whatever its parent, oldest
	 * created_at first.
	 */
	@Override
    public List<SpBudgetSettlement> loadSpBudgetSettlementsByReportKey(Connection _conn, int projObjKey, int reportKey) throws SQLException {
        StringBuilder _sql = new StringBuilder();

        SQLStatement _sqlStmt = null;
        int _returnCode = 0;

        Statement _stmt = null;
        ResultSet _rs = null;
        try {
            _sql.append(" SELECT sbs.proj_obj_key, \n")
            .append("            sbs.budget_settlement_key, \n")
            .append("            sbs.parent_obj_key, \n")
            .append("            sbs.report_key, \n")
            .append("            sbs.created_by, \n")
            .append("            cu.user_id, \n")
            .append("            cu.user_name, \n")
            .append("            sbs.created_at, \n")
            .append("            sbs.settlement_type, \n")
            .append("            sbs.summary, \n")
            .append("            sbs.plan_fund, \n")
            .append("            sbs.actual_fund, \n")
            .append("            sbs.previous_actual_fund, \n")
            .append("            sbs.original_settlement_key, \n")
            .append("            sbs.is_archived_flag \n")
            .append("        FROM sp_budget_settlement sbs \n")
            .append("        LEFT OUTER JOIN tm_user cu ON (cu.user_key = sbs.created_by) \n")
            .append("        WHERE sbs.proj_obj_key = :projObjKey \n")
            .append("        AND sbs.report_key = :reportKey \n")
            .append("        AND sbs.is_archived_flag = 'N' \n")
            .append("        ORDER BY sbs.created_at ASC")
            ;

            _stmt = _conn.createStatement();
            _sqlStmt = getSQLStatement(_sql.toString());
		    _sqlStmt.setParameter("projObjKey", projObjKey);
		    _sqlStmt.setParameter("reportKey", reportKey);

            _rs = _stmt.executeQuery(_sqlStmt.genSQLString());

            List<SpBudgetSettlement> _lis = new ArrayList<SpBudgetSettlement>();
            while(_rs.next()) {
                _lis.add(new SpBudgetSettlement(_rs));
            }
            return _lis;
        } catch (SQLException e0) {
            if(_sqlStmt != null) {
                _cat.warn(_sqlStmt.genSQLString());
            }
            throw e0;
        } finally {
            if(_rs != null) {
                try {
                    _rs.close();
                } catch(Exception e) {
                    // do nothing
                }
                _rs = null;
            }

            if(_stmt != null) {
                try {
                    _stmt.close();
                } catch (Exception e) {
                    // do nothing
                }
                _stmt = null;
            }
        }
    }

	
	/**
	 * Loads the project's settlements that also match a caller-supplied condition, oldest
	 * created_at first. Archived rows are not filtered out here.
	 */
	@Override
    public List<SpBudgetSettlement> findSpBudgetSettlementsByExtraWhere(Connection _conn, int projObjKey, Literal extraWhere) throws SQLException {
        StringBuilder _sql = new StringBuilder();

        SQLStatement _sqlStmt = null;
        int _returnCode = 0;

        Statement _stmt = null;
        ResultSet _rs = null;
        try {
            _sql.append(" SELECT sbs.proj_obj_key, \n")
            .append("            sbs.budget_settlement_key, \n")
            .append("            sbs.parent_obj_key, \n")
            .append("            sbs.report_key, \n")
            .append("            sbs.created_by, \n")
            .append("            cu.user_id, \n")
            .append("            cu.user_name, \n")
            .append("            sbs.created_at, \n")
            .append("            sbs.settlement_type, \n")
            .append("            sbs.summary, \n")
            .append("            sbs.plan_fund, \n")
            .append("            sbs.actual_fund, \n")
            .append("            sbs.previous_actual_fund, \n")
            .append("            sbs.original_settlement_key, \n")
            .append("            sbs.is_archived_flag \n")
            .append("        FROM sp_budget_settlement sbs \n")
            .append("        LEFT OUTER JOIN tm_user cu ON (cu.user_key = sbs.created_by) \n")
            .append("        WHERE sbs.proj_obj_key = :projObjKey \n")
            .append("            AND :extraWhere \n")
            .append("        ORDER BY sbs.created_at ASC")
            ;

            _stmt = _conn.createStatement();
            _sqlStmt = getSQLStatement(_sql.toString());
		    _sqlStmt.setParameter("projObjKey", projObjKey);
		    // The extraWhere value is placed straight after AND, so its rendered text must be one
		    // complete boolean condition. No archive filter is applied here, so archived rows come
		    // back unless extraWhere excludes them.
		    _sqlStmt.setParameter("extraWhere", extraWhere);

            _rs = _stmt.executeQuery(_sqlStmt.genSQLString());

            List<SpBudgetSettlement> _lis = new ArrayList<SpBudgetSettlement>();
            while(_rs.next()) {
				_lis.add(new SpBudgetSettlement(_rs));
			}

            return _lis;
        } catch (SQLException e0) {
            if(_sqlStmt != null) {
				_cat.warn(_sqlStmt.genSQLString());
            }
            throw e0;
        } finally {
            if(_rs != null) {
                try {
                    _rs.close();
                } catch(Exception e) {
                    // do nothing
                }

                _rs = null;
            }

            if(_stmt != null) {
                try {
                    _stmt.close();
                } catch (Exception e) {
                    // do nothing
                }

                _stmt = null;
            }
        }
    }


	/**
	 * Loads one report attribute row by report_attr_key, archived or not. The result is null when
	 * the key is not found.
	 */
	@Override
    public SpReportAdditionalAttr loadSpReportAdditionalAttr(Connection _conn, int reportAttrKey) throws SQLException {
        StringBuilder _sql = new StringBuilder();

        SQLStatement _sqlStmt = null;
        int _returnCode = 0;

        Statement _stmt = null;
        ResultSet _rs = null;
        try {
            // The three attribute queries select the same columns in the same order, because they
            // all build rows with the one SpReportAdditionalAttr constructor. The creator's user
            // columns are null when created_by has no tm_user row.
            _sql.append(" SELECT sraa.proj_obj_key, \n")
            .append("            sraa.report_attr_key, \n")
            .append("            sraa.report_category, \n")
            .append("            sraa.report_key, \n")
            .append("            sraa.created_by, \n")
            .append("            cu.user_id, \n")
            .append("            cu.user_name, \n")
            .append("            sraa.created_at, \n")
            .append("            sraa.range_between0, \n")
            .append("            sraa.range_between1, \n")
            .append("            sraa.accumulation_contract_fund, \n")
            .append("            sraa.note, \n")
            .append("            sraa.is_ignored_flag, \n")
            .append("            sraa.is_archived_flag \n")
            .append("        FROM sp_report_additional_attr sraa \n")
            .append("        LEFT OUTER JOIN tm_user cu ON (cu.user_key = sraa.created_by) \n")
            .append("        WHERE sraa.report_attr_key = :reportAttrKey")
            ;

            _stmt = _conn.createStatement();
            _sqlStmt = getSQLStatement(_sql.toString());
		    _sqlStmt.setParameter("reportAttrKey", reportAttrKey);

            _rs = _stmt.executeQuery(_sqlStmt.genSQLString());

            // Only one row is expected for a single report_attr_key. Any later rows are ignored.
            if(_rs.next()) {
                return new SpReportAdditionalAttr(_rs);
            }

        } catch (SQLException e0) {
            if(_sqlStmt != null) {
                _cat.warn(_sqlStmt.genSQLString());
            }
            throw e0;
        } finally {
            if(_rs != null) {
                try {
                    _rs.close();
                } catch(Exception e) {
                    // do nothing
                }
                _rs = null;
            }

            if(_stmt != null) {
                try {
                    _stmt.close();
                } catch (Exception e) {
                    // do nothing
                }
                _stmt = null;
            }
        }
        return null;
    }

    /**
     * Loads the unarchived attribute row of a project for one report category, or null when there
     * is none.
     */
    @Override
    public SpReportAdditionalAttr loadSpReportAdditionalAttrByReportCategory(Connection _conn, int projObjKey, int reportCategory) throws SQLException {
        StringBuilder _sql = new StringBuilder();

        SQLStatement _sqlStmt = null;
        int _returnCode = 0;

        Statement _stmt = null;
        ResultSet _rs = null;
        try {
            _sql.append(" SELECT sraa.proj_obj_key, \n")
            .append("            sraa.report_attr_key, \n")
            .append("            sraa.report_category, \n")
            .append("            sraa.report_key, \n")
            .append("            sraa.created_by, \n")
            .append("            cu.user_id, \n")
            .append("            cu.user_name, \n")
            .append("            sraa.created_at, \n")
            .append("            sraa.range_between0, \n")
            .append("            sraa.range_between1, \n")
            .append("            sraa.accumulation_contract_fund, \n")
            .append("            sraa.note, \n")
            .append("            sraa.is_ignored_flag, \n")
            .append("            sraa.is_archived_flag \n")
            .append("        FROM sp_report_additional_attr sraa \n")
            .append("        LEFT OUTER JOIN tm_user cu ON (cu.user_key = sraa.created_by) \n")
            .append("        WHERE sraa.proj_obj_key = :projObjKey \n")
            .append("            AND sraa.report_category = :reportCategory \n")
            .append("            AND sraa.is_archived_flag = 'N'")
            ;

            _stmt = _conn.createStatement();
            _sqlStmt = getSQLStatement(_sql.toString());
		    _sqlStmt.setParameter("projObjKey", projObjKey);
			_sqlStmt.setParameter("reportCategory", reportCategory);

            _rs = _stmt.executeQuery(_sqlStmt.genSQLString());

            // Only the first row is used and the query has no ORDER BY. If several unarchived rows
            // share the project and category, the database decides which one is returned.
            if(_rs.next()) {
                return new SpReportAdditionalAttr(_rs);
            }

        } catch (SQLException e0) {
            if(_sqlStmt != null) {
                _cat.warn(_sqlStmt.genSQLString());
            }
            throw e0;
        } finally {
            if(_rs != null) {
                try {
                    _rs.close();
                } catch(Exception e) {
                    // do nothing
                }
                _rs = null;
            }

            if(_stmt != null) {
                try {
                    _stmt.close();
                } catch (Exception e) {
                    // do nothing
                }
                _stmt = null;
            }
        }
        return null;
    }

    /**
     * Same as the category lookup, but also narrowed to a single report_key.
     */
    @Override
    public SpReportAdditionalAttr loadSpReportAdditionalAttrByReportKey(Connection _conn, int projObjKey, int reportCategory, int reportKey) throws SQLException {
        StringBuilder _sql = new StringBuilder();

        SQLStatement _sqlStmt = null;
        int _returnCode = 0;

        Statement _stmt = null;
        ResultSet _rs = null;
        try {
            _sql.append(" SELECT sraa.proj_obj_key, \n")
            .append("            sraa.report_attr_key, \n")
            .append("            sraa.report_category, \n")
            .append("            sraa.report_key, \n")
            .append("            sraa.created_by, \n")
            .append("            cu.user_id, \n")
            .append("            cu.user_name, \n")
            .append("            sraa.created_at, \n")
            .append("            sraa.range_between0, \n")
            .append("            sraa.range_between1, \n")
            .append("            sraa.accumulation_contract_fund, \n")
            .append("            sraa.note, \n")
            .append("            sraa.is_ignored_flag, \n")
            .append("            sraa.is_archived_flag \n")
            .append("        FROM sp_report_additional_attr sraa \n")
            .append("        LEFT OUTER JOIN tm_user cu ON (cu.user_key = sraa.created_by) \n")
            .append("        WHERE sraa.proj_obj_key = :projObjKey \n")
            .append("            AND sraa.report_category = :reportCategory \n")
			.append("            AND sraa.report_key = :reportKey \n")
            .append("            AND sraa.is_archived_flag = 'N'")
            ;

            _stmt = _conn.createStatement();
            _sqlStmt = getSQLStatement(_sql.toString());
		    _sqlStmt.setParameter("projObjKey", projObjKey);
			_sqlStmt.setParameter("reportCategory", reportCategory);
			_sqlStmt.setParameter("reportKey", reportKey);

            _rs = _stmt.executeQuery(_sqlStmt.genSQLString());

            // Only the first row is used and the query has no ORDER BY. If several unarchived rows
            // share the project, category and report key, the database decides which one is
            // returned.
            if(_rs.next()) {
                return new SpReportAdditionalAttr(_rs);
            }

        } catch (SQLException e0) {
            if(_sqlStmt != null) {
                _cat.warn(_sqlStmt.genSQLString());
            }
            throw e0;
        } finally {
            if(_rs != null) {
                try {
                    _rs.close();
                } catch(Exception e) {
                    // do nothing
                }
                _rs = null;
            }

            if(_stmt != null) {
                try {
                    _stmt.close();
                } catch (Exception e) {
                    // do nothing
                }
                _stmt = null;
            }
        }
        return null;
    }

	/**
	 * Loads one vendor fund by vendor_fund_key, archived or not. The result is null when the key
	 * is not found.
	 */
	@Override
    public SpOwnedVendorFund loadSpOwnedVendorFund(Connection _conn, int vendorFundKey) throws SQLException {
        StringBuilder _sql = new StringBuilder();

        SQLStatement _sqlStmt = null;
        int _returnCode = 0;

        Statement _stmt = null;
        ResultSet _rs = null;
        try {
            // Both vendor fund queries select the same columns in the same order, because they
            // build rows with the one SpOwnedVendorFund constructor.
            _sql.append(" SELECT sovf.proj_obj_key, \n")
            .append("            sovf.vendor_fund_key, \n")
            .append("            sovf.obj_key, \n")
            .append("            sovf.parent_obj_key, \n")
            .append("            sovf.report_key, \n")
            .append("            sovf.created_by, \n")
            .append("            cu.user_id, \n")
            .append("            cu.user_name, \n")
            .append("            sovf.created_at, \n")
            .append("            sovf.vendor_name, \n")
            .append("            sovf.contract_fund, \n")
            .append("            sovf.incoming_fund, \n")
            .append("            sovf.note, \n")
            .append("            sovf.seq_no, \n")
            .append("            sovf.is_archived_flag \n")
            .append("        FROM sp_owned_vendor_fund sovf \n")
            .append("        LEFT OUTER JOIN tm_user cu ON (cu.user_key = sovf.created_by) \n")
            .append("        WHERE sovf.vendor_fund_key = :vendorFundKey")
            ;

            _stmt = _conn.createStatement();
            _sqlStmt = getSQLStatement(_sql.toString());
		    _sqlStmt.setParameter("vendorFundKey", vendorFundKey);

            _rs = _stmt.executeQuery(_sqlStmt.genSQLString());

            if(_rs.next()) {
                return new SpOwnedVendorFund(_rs);
            }

        } catch (SQLException e0) {
            if(_sqlStmt != null) {
                _cat.warn(_sqlStmt.genSQLString());
            }
            throw e0;
        } finally {
            if(_rs != null) {
                try {
                    _rs.close();
                } catch(Exception e) {
                    // do nothing
                }
                _rs = null;
            }

            if(_stmt != null) {
                try {
                    _stmt.close();
                } catch (Exception e) {
                    // do nothing
                }
                _stmt = null;
            }
        }
        return null;
    }

	/**
	 * Loads the unarchived vendor funds under one parent within a project and report. The result
	 * is an empty list when nothing matches.
	 */
	@Override
    public List<SpOwnedVendorFund> loadSpOwnedVendorFundsByParentKey(Connection _conn, int projObjKey, int reportKey, int parentObjKey) throws SQLException {
        StringBuilder _sql = new StringBuilder();

        SQLStatement _sqlStmt = null;
        int _returnCode = 0;

        Statement _stmt = null;
        ResultSet _rs = null;
        try {
            // There is no ORDER BY, so the list comes back in whatever order the database returns
            // it. seq_no is selected, but rows are not sorted by it.
            _sql.append(" SELECT sovf.proj_obj_key, \n")
            .append("            sovf.vendor_fund_key, \n")
            .append("            sovf.obj_key, \n")
            .append("            sovf.parent_obj_key, \n")
            .append("            sovf.report_key, \n")
            .append("            sovf.created_by, \n")
            .append("            cu.user_id, \n")
            .append("            cu.user_name, \n")
            .append("            sovf.created_at, \n")
            .append("            sovf.vendor_name, \n")
            .append("            sovf.contract_fund, \n")
            .append("            sovf.incoming_fund, \n")
            .append("            sovf.note, \n")
            .append("            sovf.seq_no, \n")
            .append("            sovf.is_archived_flag \n")
            .append("        FROM sp_owned_vendor_fund sovf \n")
            .append("        LEFT OUTER JOIN tm_user cu ON (cu.user_key = sovf.created_by) \n")
            .append("        WHERE sovf.proj_obj_key = :projObjKey \n")
            .append("        AND sovf.report_key = :reportKey \n")
            .append("        AND sovf.parent_obj_key = :parentObjKey \n")
            .append("        AND sovf.is_archived_flag = 'N'")
            ;

            _stmt = _conn.createStatement();
            _sqlStmt = getSQLStatement(_sql.toString());
		    _sqlStmt.setParameter("projObjKey", projObjKey);
		    _sqlStmt.setParameter("reportKey", reportKey);
		    _sqlStmt.setParameter("parentObjKey", parentObjKey);

            _rs = _stmt.executeQuery(_sqlStmt.genSQLString());

            List<SpOwnedVendorFund> _lis = new ArrayList<SpOwnedVendorFund>();
            while(_rs.next()) {
                _lis.add(new SpOwnedVendorFund(_rs));
            }
            return _lis;
        } catch (SQLException e0) {
            if(_sqlStmt != null) {
                _cat.warn(_sqlStmt.genSQLString());
            }
            throw e0;
        } finally {
            if(_rs != null) {
                try {
                    _rs.close();
                } catch(Exception e) {
                    // do nothing
                }
                _rs = null;
            }

            if(_stmt != null) {
                try {
                    _stmt.close();
                } catch (Exception e) {
                    // do nothing
                }
                _stmt = null;
            }
        }
    }

}
