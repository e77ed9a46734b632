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

@Repository
public class SPProjDao extends DaoBase implements SPProjDaoIF {
    private static final Logger _cat = LoggerFactory.getLogger(SPProjDao.class);

    @Override
    public void createSpBudgetSettlement(Connection _conn, int _projObjKey,
    		int _budgetSettlementKey, int _parentObjKey, int _reportKey,
    		int _createdBy, String _settlementType, String _summary,
    		long _planFund, long _actualFund, long _previousActualFund,
    		int _originalSettlementKey, String _isArchivedFlag)
        throws SQLException {

        StringBuilder _sql = new StringBuilder();
        SQLStatement _sqlStmt = null;
        int _returnCode = 0;

        Statement _stmt = null;
        ResultSet _rs = null;

        try {
            _sql.append(" INSERT INTO sp_budget_settlement( \n");
            _sql.append("        proj_obj_key, \n");
            _sql.append("        budget_settlement_key, \n");
            _sql.append("        parent_obj_key, \n");
            _sql.append("        report_key, \n");
            _sql.append("        created_by, \n");
            _sql.append("        settlement_type, \n");
            _sql.append("        summary, \n");
            _sql.append("        plan_fund, \n");
            _sql.append("        actual_fund, \n");
            _sql.append("        previous_actual_fund, \n");
            _sql.append("        original_settlement_key, \n");
            _sql.append("        is_archived_flag \n");
            _sql.append("        ) VALUES ( \n");
            _sql.append("        :projObjKey, \n");
            _sql.append("        :budgetSettlementKey, \n");
            _sql.append("        :parentObjKey, \n");
            _sql.append("        :reportKey, \n");
            _sql.append("        :createdBy, \n");
            _sql.append("        :settlementType, \n");
            _sql.append("        :summary, \n");
            _sql.append("        :planFund, \n");
            _sql.append("        :actualFund, \n");
            _sql.append("        :previousActualFund, \n");
            _sql.append("        :originalSettlementKey, \n");
            _sql.append("        :isArchivedFlag \n");
            _sql.append("        )");

            _stmt = _conn.createStatement();
            _sqlStmt = getSQLStatement(_sql.toString());

            _sqlStmt.setParameter("projObjKey", _projObjKey);
            _sqlStmt.setParameter("budgetSettlementKey", _budgetSettlementKey);
            _sqlStmt.setParameter("parentObjKey", _parentObjKey);
            _sqlStmt.setParameter("reportKey", _reportKey);
            _sqlStmt.setParameter("createdBy", _createdBy);
            _sqlStmt.setParameter("settlementType", _settlementType);
            _sqlStmt.setParameter("summary", _summary);
            _sqlStmt.setParameter("planFund", _planFund);
            _sqlStmt.setParameter("actualFund", _actualFund);
            _sqlStmt.setParameter("previousActualFund", _previousActualFund);
            _sqlStmt.setParameter("originalSettlementKey", _originalSettlementKey);
            _sqlStmt.setParameter("isArchivedFlag", _isArchivedFlag);

            _returnCode = _stmt.executeUpdate(_sqlStmt.genSQLString());

        }   catch (SQLException e) {
            if (_sqlStmt != null) {
                _cat.warn(_sqlStmt.genSQLString());
            }
            throw e;
        } finally {
            if (_rs != null) { try { _rs.close(); } catch (Exception _e) {} }
            if (_stmt != null) { try { _stmt.close(); } catch (Exception _e) {} }
        }
    }


    @Override
    public void createSpReportAdditionalAttr(Connection _conn, int _projObjKey,
    		int _reportAttrKey, int _reportCategory, int _reportKey,
    		int _createdBy, int _rangeBetween0, int _rangeBetween1,
    		long _accumulationContractFund, String _note, String _isIgnoredFlag)
        throws SQLException {

        StringBuilder _sql = new StringBuilder();
        SQLStatement _sqlStmt = null;
        int _returnCode = 0;

        Statement _stmt = null;
        ResultSet _rs = null;

        try {
            _sql.append(" INSERT INTO sp_report_additional_attr( \n");
            _sql.append("        proj_obj_key, \n");
            _sql.append("        report_attr_key, \n");
            _sql.append("        report_category, \n");
            _sql.append("        report_key, \n");
            _sql.append("        created_by, \n");
            _sql.append("        range_between0, \n");
            _sql.append("        range_between1, \n");
            _sql.append("        accumulation_contract_fund, \n");
            _sql.append("        note, \n");
            _sql.append("        is_ignored_flag \n");
            _sql.append("        ) VALUES ( \n");
            _sql.append("        :projObjKey, \n");
            _sql.append("        :reportAttrKey, \n");
            _sql.append("        :reportCategory, \n");
            _sql.append("        :reportKey, \n");
            _sql.append("        :createdBy, \n");
            _sql.append("        :rangeBetween0, \n");
            _sql.append("        :rangeBetween1, \n");
            _sql.append("        :accumulationContractFund, \n");
            _sql.append("        :note, \n");
            _sql.append("        :isIgnoredFlag \n");
            _sql.append("        )");

            _stmt = _conn.createStatement();
            _sqlStmt = getSQLStatement(_sql.toString());

            _sqlStmt.setParameter("projObjKey", _projObjKey);
            _sqlStmt.setParameter("reportAttrKey", _reportAttrKey);
            _sqlStmt.setParameter("reportCategory", _reportCategory);
            _sqlStmt.setParameter("reportKey", _reportKey);
            _sqlStmt.setParameter("createdBy", _createdBy);
            _sqlStmt.setParameter("rangeBetween0", _rangeBetween0);
            _sqlStmt.setParameter("rangeBetween1", _rangeBetween1);
            _sqlStmt.setParameter("accumulationContractFund", _accumulationContractFund);
            _sqlStmt.setParameter("note", _note);
            _sqlStmt.setParameter("isIgnoredFlag", _isIgnoredFlag);

            _returnCode = _stmt.executeUpdate(_sqlStmt.genSQLString());

        }   catch (SQLException e) {
            if (_sqlStmt != null) {
                _cat.warn(_sqlStmt.genSQLString());
            }
            throw e;
        } finally {
            if (_rs != null) { try { _rs.close(); } catch (Exception _e) {} }
            if (_stmt != null) { try { _stmt.close(); } catch (Exception _e) {} }
        }
    }


    @Override
    public void createSpOwnedVendorFund(Connection _conn, int _projObjKey,
    		int _vendorFundKey, int _objKey, int _parentObjKey, int _reportKey,
    		int _createdBy, String _vendorName, long _contractFund,
    		long _incomingFund, String _note, int _seqNo, String _isArchivedFlag)
        throws SQLException {

        StringBuilder _sql = new StringBuilder();
        SQLStatement _sqlStmt = null;
        int _returnCode = 0;

        Statement _stmt = null;
        ResultSet _rs = null;

        try {
            _sql.append(" INSERT INTO sp_owned_vendor_fund( \n");
            _sql.append("        proj_obj_key, \n");
            _sql.append("        vendor_fund_key, \n");
            _sql.append("        obj_key, \n");
            _sql.append("        parent_obj_key, \n");
            _sql.append("        report_key, \n");
            _sql.append("        created_by, \n");
            _sql.append("        vendor_name, \n");
            _sql.append("        contract_fund, \n");
            _sql.append("        incoming_fund, \n");
            _sql.append("        note, \n");
            _sql.append("        seq_no, \n");
            _sql.append("        is_archived_flag \n");
            _sql.append("        ) VALUES ( \n");
            _sql.append("        :projObjKey, \n");
            _sql.append("        :vendorFundKey, \n");
            _sql.append("        :objKey, \n");
            _sql.append("        :parentObjKey, \n");
            _sql.append("        :reportKey, \n");
            _sql.append("        :createdBy, \n");
            _sql.append("        :vendorName, \n");
            _sql.append("        :contractFund, \n");
            _sql.append("        :incomingFund, \n");
            _sql.append("        :note, \n");
            _sql.append("        :seqNo, \n");
            _sql.append("        :isArchivedFlag \n");
            _sql.append("        )");

            _stmt = _conn.createStatement();
            _sqlStmt = getSQLStatement(_sql.toString());

            _sqlStmt.setParameter("projObjKey", _projObjKey);
            _sqlStmt.setParameter("vendorFundKey", _vendorFundKey);
            _sqlStmt.setParameter("objKey", _objKey);
            _sqlStmt.setParameter("parentObjKey", _parentObjKey);
            _sqlStmt.setParameter("reportKey", _reportKey);
            _sqlStmt.setParameter("createdBy", _createdBy);
            _sqlStmt.setParameter("vendorName", _vendorName);
            _sqlStmt.setParameter("contractFund", _contractFund);
            _sqlStmt.setParameter("incomingFund", _incomingFund);
            _sqlStmt.setParameter("note", _note);
            _sqlStmt.setParameter("seqNo", _seqNo);
            _sqlStmt.setParameter("isArchivedFlag", _isArchivedFlag);

            _returnCode = _stmt.executeUpdate(_sqlStmt.genSQLString());

        }   catch (SQLException e) {
            if (_sqlStmt != null) {
                _cat.warn(_sqlStmt.genSQLString());
            }
            throw e;
        } finally {
            if (_rs != null) { try { _rs.close(); } catch (Exception _e) {} }
            if (_stmt != null) { try { _stmt.close(); } catch (Exception _e) {} }
        }
    }


    @Override
    public void createSpOwnedCurriculumFund(Connection _conn,
    		int _projObjKey, int _curriculumFundKey, int _objKey,
    		int _parentObjKey, int _reportKey, int _createdBy, String _summary,
    		int _planClassesCount, int _planPeopleCount, int _actualClassesCount,
    		int _actualPeopleCount, long _actualIncomingFund, String _note,
    		int _seqNo, String _isArchivedFlag)
        throws SQLException {

        StringBuilder _sql = new StringBuilder();
        SQLStatement _sqlStmt = null;
        int _returnCode = 0;

        Statement _stmt = null;
        ResultSet _rs = null;

        try {
            _sql.append(" INSERT INTO sp_owned_curriculum_fund( \n");
            _sql.append("        proj_obj_key, \n");
            _sql.append("        curriculum_fund_key, \n");
            _sql.append("        obj_key, \n");
            _sql.append("        parent_obj_key, \n");
            _sql.append("        report_key, \n");
            _sql.append("        created_by, \n");
            _sql.append("        summary, \n");
            _sql.append("        plan_classes_count, \n");
            _sql.append("        plan_people_count, \n");
            _sql.append("        actual_classes_count, \n");
            _sql.append("        actual_people_count, \n");
            _sql.append("        actual_incoming_fund, \n");
            _sql.append("        note, \n");
            _sql.append("        seq_no, \n");
            _sql.append("        is_archived_flag \n");
            _sql.append("        ) VALUES ( \n");
            _sql.append("        :projObjKey, \n");
            _sql.append("        :curriculumFundKey, \n");
            _sql.append("        :objKey, \n");
            _sql.append("        :parentObjKey, \n");
            _sql.append("        :reportKey, \n");
            _sql.append("        :createdBy, \n");
            _sql.append("        :summary, \n");
            _sql.append("        :planClassesCount, \n");
            _sql.append("        :planPeopleCount, \n");
            _sql.append("        :actualClassesCount, \n");
            _sql.append("        :actualPeopleCount, \n");
            _sql.append("        :actualIncomingFund, \n");
            _sql.append("        :note, \n");
            _sql.append("        :seqNo, \n");
            _sql.append("        :isArchivedFlag \n");
            _sql.append("        )");

            _stmt = _conn.createStatement();
            _sqlStmt = getSQLStatement(_sql.toString());

            _sqlStmt.setParameter("projObjKey", _projObjKey);
            _sqlStmt.setParameter("curriculumFundKey", _curriculumFundKey);
            _sqlStmt.setParameter("objKey", _objKey);
            _sqlStmt.setParameter("parentObjKey", _parentObjKey);
            _sqlStmt.setParameter("reportKey", _reportKey);
            _sqlStmt.setParameter("createdBy", _createdBy);
            _sqlStmt.setParameter("summary", _summary);
            _sqlStmt.setParameter("planClassesCount", _planClassesCount);
            _sqlStmt.setParameter("planPeopleCount", _planPeopleCount);
            _sqlStmt.setParameter("actualClassesCount", _actualClassesCount);
            _sqlStmt.setParameter("actualPeopleCount", _actualPeopleCount);
            _sqlStmt.setParameter("actualIncomingFund", _actualIncomingFund);
            _sqlStmt.setParameter("note", _note);
            _sqlStmt.setParameter("seqNo", _seqNo);
            _sqlStmt.setParameter("isArchivedFlag", _isArchivedFlag);

            _returnCode = _stmt.executeUpdate(_sqlStmt.genSQLString());

        }   catch (SQLException e) {
            if (_sqlStmt != null) {
                _cat.warn(_sqlStmt.genSQLString());
            }
            throw e;
        } finally {
            if (_rs != null) { try { _rs.close(); } catch (Exception _e) {} }
            if (_stmt != null) { try { _stmt.close(); } catch (Exception _e) {} }
        }
    }


    @Override
    public void createSpProjSettings(Connection _conn, int _companyKey,
    		int _projObjKey, String _rptPeriod)
        throws SQLException {

        StringBuilder _sql = new StringBuilder();
        SQLStatement _sqlStmt = null;
        int _returnCode = 0;

        Statement _stmt = null;
        ResultSet _rs = null;

        try {
            _sql.append(" INSERT INTO sp_proj_settings( \n");
            _sql.append("        company_key, \n");
            _sql.append("        proj_obj_key, \n");
            _sql.append("        rpt_period \n");
            _sql.append("        ) VALUES ( \n");
            _sql.append("        :companyKey, \n");
            _sql.append("        :projObjKey, \n");
            _sql.append("        :rptPeriod \n");
            _sql.append("        )");

            _stmt = _conn.createStatement();
            _sqlStmt = getSQLStatement(_sql.toString());

            _sqlStmt.setParameter("companyKey", _companyKey);
            _sqlStmt.setParameter("projObjKey", _projObjKey);
            _sqlStmt.setParameter("rptPeriod", _rptPeriod);

            _returnCode = _stmt.executeUpdate(_sqlStmt.genSQLString());

        }   catch (SQLException e) {
            if (_sqlStmt != null) {
                _cat.warn(_sqlStmt.genSQLString());
            }
            throw e;
        } finally {
            if (_rs != null) { try { _rs.close(); } catch (Exception _e) {} }
            if (_stmt != null) { try { _stmt.close(); } catch (Exception _e) {} }
        }
    }


    @Override
    public void updateSpManpowerRequirement(Connection _conn, int _manpowerKey,
    		String _identificationNumbers, int _nationality, int _gender,
    		String _name, int _educationQualifications, int _graduationYear,
    		int _graduationMonth, String _experience, double _workingSeniority,
    		int _officialRank, String _post, double _investedMonth,
    		int _employedState, String _note)
        throws SQLException {

        StringBuilder _sql = new StringBuilder();
        SQLStatement _sqlStmt = null;
        int _returnCode = 0;

        Statement _stmt = null;
        ResultSet _rs = null;

        try {
            _sql.append(" UPDATE sp_manpower_requirement SET \n");
            _sql.append("            identification_numbers = :identificationNumbers, \n");
            _sql.append("            nationality = :nationality, \n");
            _sql.append("            gender = :gender, \n");
            _sql.append("            name = :name, \n");
            _sql.append("            education_qualifications = :educationQualifications, \n");
            _sql.append("            graduation_year = :graduationYear, \n");
            _sql.append("            graduation_month = :graduationMonth, \n");
            _sql.append("            experience = :experience, \n");
            _sql.append("            working_seniority = :workingSeniority, \n");
            _sql.append("            official_rank = :officialRank, \n");
            _sql.append("            post = :post, \n");
            _sql.append("            invested_month = :investedMonth, \n");
            _sql.append("            employed_state = :employedState, \n");
            _sql.append("            note = :note \n");
            _sql.append("        WHERE manpower_key = :manpowerKey");

            _stmt = _conn.createStatement();
            _sqlStmt = getSQLStatement(_sql.toString());

            _sqlStmt.setParameter("manpowerKey", _manpowerKey);
            _sqlStmt.setParameter("identificationNumbers", _identificationNumbers);
            _sqlStmt.setParameter("nationality", _nationality);
            _sqlStmt.setParameter("gender", _gender);
            _sqlStmt.setParameter("name", _name);
            _sqlStmt.setParameter("educationQualifications", _educationQualifications);
            _sqlStmt.setParameter("graduationYear", _graduationYear);
            _sqlStmt.setParameter("graduationMonth", _graduationMonth);
            _sqlStmt.setParameter("experience", _experience);
            _sqlStmt.setParameter("workingSeniority", _workingSeniority);
            _sqlStmt.setParameter("officialRank", _officialRank);
            _sqlStmt.setParameter("post", _post);
            _sqlStmt.setParameter("investedMonth", _investedMonth);
            _sqlStmt.setParameter("employedState", _employedState);
            _sqlStmt.setParameter("note", _note);

            _returnCode = _stmt.executeUpdate(_sqlStmt.genSQLString());

        }   catch (SQLException e) {
            if (_sqlStmt != null) {
                _cat.warn(_sqlStmt.genSQLString());
            }
            throw e;
        } finally {
            if (_rs != null) { try { _rs.close(); } catch (Exception _e) {} }
            if (_stmt != null) { try { _stmt.close(); } catch (Exception _e) {} }
        }
    }


    @Override
    public void updateSpBudget(Connection _conn, int _budgetKey,
    		int _order1Subject, int _order2Subject, String _order2SubjectExt,
    		int _order3Subject, String _order3SubjectExt, int _order4Subject,
    		String _order4SubjectExt, double _idbFund, double _idbFundPercent,
    		double _ownedFund, double _ownedFundPercent, double _fundSum,
    		double _fundSumPercent, String _valuateDesc, int _seqNo,
    		String _isArchivedFlag)
        throws SQLException {

        StringBuilder _sql = new StringBuilder();
        SQLStatement _sqlStmt = null;
        int _returnCode = 0;

        Statement _stmt = null;
        ResultSet _rs = null;

        try {
            _sql.append(" UPDATE sp_budget SET \n");
            _sql.append("                order_1_subject = :order1Subject, \n");
            _sql.append("                order_2_subject = :order2Subject, \n");
            _sql.append("                order_2_subject_ext = :order2SubjectExt, \n");
            _sql.append("                order_3_subject = :order3Subject, \n");
            _sql.append("                order_3_subject_ext = :order3SubjectExt, \n");
            _sql.append("                order_4_subject = :order4Subject, \n");
            _sql.append("                order_4_subject_ext = :order4SubjectExt, \n");
            _sql.append("                idb_fund = :idbFund, \n");
            _sql.append("                idb_fund_percent = :idbFundPercent, \n");
            _sql.append("                owned_fund = :ownedFund, \n");
            _sql.append("                owned_fund_percent = :ownedFundPercent, \n");
            _sql.append("                fund_sum = :fundSum, \n");
            _sql.append("                fund_sum_percent = :fundSumPercent, \n");
            _sql.append("                valuate_description = :valuateDesc, \n");
            _sql.append("                seq_no = :seqNo, \n");
            _sql.append("                is_archived_flag = :isArchivedFlag \n");
            _sql.append("            WHERE budget_key = :budgetKey");

            _stmt = _conn.createStatement();
            _sqlStmt = getSQLStatement(_sql.toString());

            _sqlStmt.setParameter("budgetKey", _budgetKey);
            _sqlStmt.setParameter("order1Subject", _order1Subject);
            _sqlStmt.setParameter("order2Subject", _order2Subject);
            _sqlStmt.setParameter("order2SubjectExt", _order2SubjectExt);
            _sqlStmt.setParameter("order3Subject", _order3Subject);
            _sqlStmt.setParameter("order3SubjectExt", _order3SubjectExt);
            _sqlStmt.setParameter("order4Subject", _order4Subject);
            _sqlStmt.setParameter("order4SubjectExt", _order4SubjectExt);
            _sqlStmt.setParameter("idbFund", _idbFund);
            _sqlStmt.setParameter("idbFundPercent", _idbFundPercent);
            _sqlStmt.setParameter("ownedFund", _ownedFund);
            _sqlStmt.setParameter("ownedFundPercent", _ownedFundPercent);
            _sqlStmt.setParameter("fundSum", _fundSum);
            _sqlStmt.setParameter("fundSumPercent", _fundSumPercent);
            _sqlStmt.setParameter("valuateDesc", _valuateDesc);
            _sqlStmt.setParameter("seqNo", _seqNo);
            _sqlStmt.setParameter("isArchivedFlag", _isArchivedFlag);

            _returnCode = _stmt.executeUpdate(_sqlStmt.genSQLString());

        }   catch (SQLException e) {
            if (_sqlStmt != null) {
                _cat.warn(_sqlStmt.genSQLString());
            }
            throw e;
        } finally {
            if (_rs != null) { try { _rs.close(); } catch (Exception _e) {} }
            if (_stmt != null) { try { _stmt.close(); } catch (Exception _e) {} }
        }
    }


    @Override
    public void deleteSpBudget(Connection _conn, int _budgetKey)
        throws SQLException {

        StringBuilder _sql = new StringBuilder();
        SQLStatement _sqlStmt = null;
        int _returnCode = 0;

        Statement _stmt = null;
        ResultSet _rs = null;

        try {
            _sql.append(" DELETE FROM sp_budget \n");
            _sql.append("            WHERE budget_key = :budgetKey");

            _stmt = _conn.createStatement();
            _sqlStmt = getSQLStatement(_sql.toString());

            _sqlStmt.setParameter("budgetKey", _budgetKey);

            _returnCode = _stmt.executeUpdate(_sqlStmt.genSQLString());

        }   catch (SQLException e) {
            if (_sqlStmt != null) {
                _cat.warn(_sqlStmt.genSQLString());
            }
            throw e;
        } finally {
            if (_rs != null) { try { _rs.close(); } catch (Exception _e) {} }
            if (_stmt != null) { try { _stmt.close(); } catch (Exception _e) {} }
        }
    }

}
