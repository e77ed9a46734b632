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
 * Repository for the sp_task_additional_attr, sp_manpower_requirement and sp_budget tables. Each
 * method builds one statement with :name placeholders, fills each placeholder through setParameter
 * under the same name, and runs it on the connection the caller passes in.
 */
@Repository
public class SPProjDao extends DaoBase implements SPProjDaoIF{

	/**
	 * Used only to log the generated SQL of a statement that failed.
	 */
	private static final Logger _cat = LoggerFactory.getLogger(SPProjDao.class);

	/**
	 * Changes only parent_obj_key of one task version; flags, access lists and fund columns keep
	 * their values.
	 */
	@Override
	public void moveSPTask(Connection _conn, int taskObjKey, int version, int parentObjKey)
			throws SQLException {
		StringBuilder _sql = new StringBuilder();
		SQLStatement _sqlStmt = null;
		int _returnCode = 0;

		Statement _stmt = null;
		ResultSet _rs = null;

		try {
			_sql.append(" UPDATE sp_task_additional_attr SET \n");
			_sql.append("        parent_obj_key = :parentObjKey \n");
			// Only the row for this exact task key and version changes; other versions of the same
			// task keep their values. If no row matches, nothing changes and the method still
			// returns normally, because the update count is never checked.
			_sql.append("    WHERE task_obj_key = :taskObjKey AND version = :version");

			_stmt = _conn.createStatement();
			_sqlStmt = getSQLStatement(_sql.toString());

			_sqlStmt.setParameter("taskObjKey", taskObjKey);
			_sqlStmt.setParameter("version", version);
			_sqlStmt.setParameter("parentObjKey", parentObjKey);

			_returnCode = _stmt.executeUpdate(_sqlStmt.genSQLString());
		}
		catch(SQLException sqlEx){
			// createStatement runs before the SQLStatement is built, so if it fails, _sqlStmt is
			// still null. The check keeps the catch from throwing a NullPointerException in place
			// of the original error. When _sqlStmt is set, its generated SQL is logged at warn
			// level and the same exception is rethrown.
			if(_sqlStmt != null)
				_cat.warn(_sqlStmt.genSQLString());

			throw sqlEx;
		}
		finally{
			if(_rs!=null) try{_rs.close();}catch(Exception e){}
			// Close failures are swallowed so they cannot replace an exception already in flight.
			// The connection is neither closed nor committed here; the caller owns it and its
			// transaction.
			if(_stmt!=null) try{_stmt.close();}catch(Exception e){}
		}

	}

	/**
	 * Overwrites every non-key column of one task version. Each argument replaces the stored
	 * value, so callers must pass the current values for any columns they do not mean to change.
	 */
	@Override
	public void updateSpTaskAdditionalAttr(Connection _conn, int taskObjKey, int version, int parentObjKey,
			String isArchivedFlag, String hasTask, String containTasks, String accessList,
			String userGroupAccessList, String subteamAccessList, double govCommissionedFund, double govGrantsFund,
			double govOthersFund, double govOwnedFund)
			throws SQLException {
		StringBuilder _sql = new StringBuilder();
		SQLStatement _sqlStmt = null;
		int _returnCode = 0;

		Statement _stmt = null;
		ResultSet _rs = null;

		try {
			_sql.append(" UPDATE sp_task_additional_attr SET \n");
			_sql.append("        parent_obj_key = :parentObjKey, \n");
			_sql.append("        is_archived_flag = :isArchivedFlag, \n");
			_sql.append("        has_task = :hasTask, \n");
			_sql.append("        contain_tasks = :containTasks, \n");
			_sql.append("        access_list = :accessList, \n");
			_sql.append("        user_group_access_list = :userGroupAccessList, \n");
			_sql.append("        subteam_access_list = :subteamAccessList, \n");
			_sql.append("        gov_commissioned_fund = :govCommissionedFund, \n");
			_sql.append("        gov_grants_fund = :govGrantsFund, \n");
			_sql.append("        gov_others_fund = :govOthersFund, \n");
			_sql.append("        gov_owned_fund = :govOwnedFund \n");
			_sql.append("    WHERE task_obj_key = :taskObjKey AND version = :version");

			_stmt = _conn.createStatement();
			_sqlStmt = getSQLStatement(_sql.toString());

			_sqlStmt.setParameter("taskObjKey", taskObjKey);
			_sqlStmt.setParameter("version", version);
			_sqlStmt.setParameter("parentObjKey", parentObjKey);
			_sqlStmt.setParameter("isArchivedFlag", isArchivedFlag);
			_sqlStmt.setParameter("hasTask", hasTask);
			_sqlStmt.setParameter("containTasks", containTasks);
			_sqlStmt.setParameter("accessList", accessList);
			_sqlStmt.setParameter("userGroupAccessList", userGroupAccessList);
			_sqlStmt.setParameter("subteamAccessList", subteamAccessList);
			_sqlStmt.setParameter("govCommissionedFund", govCommissionedFund);
			_sqlStmt.setParameter("govGrantsFund", govGrantsFund);
			_sqlStmt.setParameter("govOthersFund", govOthersFund);
			_sqlStmt.setParameter("govOwnedFund", govOwnedFund);

			_returnCode = _stmt.executeUpdate(_sqlStmt.genSQLString());
		}
		catch(SQLException sqlEx){
			if(_sqlStmt != null)
				_cat.warn(_sqlStmt.genSQLString());

			throw sqlEx;
		}
		finally{
			if(_rs!=null) try{_rs.close();}catch(Exception e){}
			if(_stmt!=null) try{_stmt.close();}catch(Exception e){}
		}
	}

	/**
	 * Same as updateSpTaskAdditionalAttr except that the four gov_*_fund columns are not in the
	 * SET list, so the stored fund values survive the move.
	 */
	@Override
	public void moveSpTaskAndUpdateParentArchived(final Connection _conn, final int taskObjKey, final int version, final int parentObjKey,
			final String isArchivedFlag, final String hasTask, final String containTasks,
			final String accessList, final String userGroupAccessList, final String subteamAccessList)
					throws SQLException {
		StringBuilder _sql = new StringBuilder();
		SQLStatement _sqlStmt = null;
		int _returnCode = 0;

		Statement _stmt = null;
		ResultSet _rs = null;

		try {
			_sql.append(" UPDATE sp_task_additional_attr SET \n");
			_sql.append("        parent_obj_key = :parentObjKey, \n");
			_sql.append("        is_archived_flag = :isArchivedFlag, \n");
			_sql.append("        has_task = :hasTask, \n");
			_sql.append("        contain_tasks = :containTasks, \n");
			_sql.append("        access_list = :accessList, \n");
			_sql.append("        user_group_access_list = :userGroupAccessList, \n");
			_sql.append("        subteam_access_list = :subteamAccessList \n");
			_sql.append("    WHERE task_obj_key = :taskObjKey AND version = :version");

			_stmt = _conn.createStatement();
			_sqlStmt = getSQLStatement(_sql.toString());

			_sqlStmt.setParameter("taskObjKey", taskObjKey);
			_sqlStmt.setParameter("version", version);
			_sqlStmt.setParameter("parentObjKey", parentObjKey);
			_sqlStmt.setParameter("isArchivedFlag", isArchivedFlag);
			_sqlStmt.setParameter("hasTask", hasTask);
			_sqlStmt.setParameter("containTasks", containTasks);
			_sqlStmt.setParameter("accessList", accessList);
			_sqlStmt.setParameter("userGroupAccessList", userGroupAccessList);
			_sqlStmt.setParameter("subteamAccessList", subteamAccessList);

			_returnCode = _stmt.executeUpdate(_sqlStmt.genSQLString());
		}
		catch(SQLException sqlEx){
			if(_sqlStmt != null)
				_cat.warn(_sqlStmt.genSQLString());

			throw sqlEx;
		}
		finally{
			if(_rs!=null) try{_rs.close();}catch(Exception e){}
			if(_stmt!=null) try{_stmt.close();}catch(Exception e){}
		}

	}

	/**
	 * Touches only has_task and contain_tasks, leaving the parent, the archive flag, the access
	 * lists and the funds as they are.
	 */
	@Override
	public void updateSpTaskHasTaskFlag(final Connection _conn, final int taskObjKey, final int version, final String hasTask,
			final String containTasks)
					throws SQLException {
		StringBuilder _sql = new StringBuilder();
		SQLStatement _sqlStmt = null;
		int _returnCode = 0;

		Statement _stmt = null;
		ResultSet _rs = null;

		try {
			_sql.append(" UPDATE sp_task_additional_attr SET \n");
			_sql.append("        has_task = :hasTask, \n");
			_sql.append("        contain_tasks = :containTasks \n");
			_sql.append("    WHERE task_obj_key = :taskObjKey AND version = :version");

			_stmt = _conn.createStatement();

			_sqlStmt = getSQLStatement(_sql.toString());

			_sqlStmt.setParameter("taskObjKey", taskObjKey);
			_sqlStmt.setParameter("version", version);
			_sqlStmt.setParameter("hasTask", hasTask);
			_sqlStmt.setParameter("containTasks", containTasks);

			_returnCode = _stmt.executeUpdate(_sqlStmt.genSQLString());
		}
		catch(SQLException sqlEx){
			if(_sqlStmt != null)
				_cat.warn(_sqlStmt.genSQLString());

			throw sqlEx;
		}
		finally{
			if(_rs!=null) try{_rs.close();}catch(Exception e){}
			if(_stmt!=null) try{_stmt.close();}catch(Exception e){}
		}

	}

	/**
	 * Inserts the attribute row for one task version. The column list and the VALUES list pair by
	 * position and must stay in the same order; for example, gov_owned_fund is the thirteenth
	 * column and :govOwnedFund is the thirteenth value.
	 */
	@Override
	public void createSpTaskAdditionalAttr(Connection _conn, int taskObjKey, int version, int parentObjKey,
			String isArchivedFlag, String hasTask, String containTasks, String accessList,
			String userGroupAccessList, String subteamAccessList, double govCommissionedFund, double govGrantsFund,
			double govOthersFund, double govOwnedFund) throws SQLException {
		StringBuilder _sql = new StringBuilder();
		SQLStatement _sqlStmt = null;
		int _returnCode = 0;

		Statement _stmt = null;
		ResultSet _rs = null;

		try{
			_sql.append(" INSERT INTO sp_task_additional_attr( \n");
			_sql.append("        task_obj_key, \n");
			_sql.append("        version, \n");
			_sql.append("        parent_obj_key, \n");
			_sql.append("        is_archived_flag, \n");
			_sql.append("        has_task, \n");
			_sql.append("        contain_tasks, \n");
			_sql.append("        access_list, \n");
			_sql.append("        user_group_access_list, \n");
			_sql.append("        subteam_access_list, \n");
			_sql.append("        gov_commissioned_fund, \n");
			_sql.append("        gov_grants_fund, \n");
			_sql.append("        gov_others_fund, \n");
			_sql.append("        gov_owned_fund \n");
			_sql.append("    ) VALUES ( \n");
			_sql.append("        :taskObjKey, \n");
			_sql.append("        :version, \n");
			_sql.append("        :parentObjKey, \n");
			_sql.append("        :isArchivedFlag, \n");
			_sql.append("        :hasTask, \n");
			_sql.append("        :containTasks, \n");
			_sql.append("        :accessList, \n");
			_sql.append("        :userGroupAccessList, \n");
			_sql.append("        :subteamAccessList, \n");
			_sql.append("        :govCommissionedFund, \n");
			_sql.append("        :govGrantsFund, \n");
			_sql.append("        :govOthersFund, \n");
			_sql.append("        :govOwnedFund \n");
			_sql.append("    )");

			_stmt = _conn.createStatement();

			_sqlStmt = getSQLStatement(_sql.toString());

			_sqlStmt.setParameter("taskObjKey", taskObjKey);
			_sqlStmt.setParameter("version", version);
			_sqlStmt.setParameter("parentObjKey", parentObjKey);
			_sqlStmt.setParameter("isArchivedFlag", isArchivedFlag);
			_sqlStmt.setParameter("hasTask", hasTask);
			_sqlStmt.setParameter("containTasks", containTasks);
			_sqlStmt.setParameter("accessList", accessList);
			_sqlStmt.setParameter("userGroupAccessList", userGroupAccessList);
			_sqlStmt.setParameter("subteamAccessList", subteamAccessList);
			_sqlStmt.setParameter("govCommissionedFund", govCommissionedFund);
			_sqlStmt.setParameter("govGrantsFund", govGrantsFund);
			_sqlStmt.setParameter("govOthersFund", govOthersFund);
			_sqlStmt.setParameter("govOwnedFund", govOwnedFund);

			_returnCode = _stmt.executeUpdate(_sqlStmt.genSQLString());

		}catch(SQLException sqlEx){
			if(_sqlStmt != null)
				_cat.warn(_sqlStmt.genSQLString());

			throw sqlEx;
		}
		finally{
			if(_rs!=null) try{_rs.close();}catch(Exception e){}
			if(_stmt!=null) try{_stmt.close();}catch(Exception e){}
		}
	}

	/**
	 * Inserts one manpower row. The columns and VALUES entries pair by position, with 21 of each
	 * here. A new column must go into both lists at the same position and also needs a
	 * setParameter call with the placeholder's name.
	 */
	@Override
	public void createSpManpowerRequirement(final Connection _conn, final int projObjKey, final int parentObjKey,
			final int version, final int manpowerKey, final int createdBy,
			final String identificationNumbers, final int nationality, final int gender,
			final String name, final int educationQualifications,
			final int graduationYear, final int graduationMonth, final String experience, final double workingSeniority,
			final int officialRank, final String post, final double investedMonth, final int employedState, final String note,
			final int seqNo, final String isArchivedFlag)
					throws SQLException {
		StringBuilder _sql = new StringBuilder();
		SQLStatement _sqlStmt = null;
		int _returnCode = 0;

		Statement _stmt = null;
		ResultSet _rs = null;

		try{
			_sql.append(" INSERT INTO sp_manpower_requirement( \n");
			_sql.append("        proj_obj_key, \n");
			_sql.append("        parent_obj_key, \n");
			_sql.append("        version, \n");
			_sql.append("        manpower_key, \n");
			_sql.append("        created_by, \n");
			_sql.append("        identification_numbers, \n");
			_sql.append("        nationality, \n");
			_sql.append("        gender, \n");
			_sql.append("        name, \n");
			_sql.append("        education_qualifications, \n");
			_sql.append("        graduation_year, \n");
			_sql.append("        graduation_month, \n");
			_sql.append("        experience, \n");
			_sql.append("        working_seniority, \n");
			_sql.append("        official_rank, \n");
			_sql.append("        post, \n");
			_sql.append("        invested_month, \n");
			_sql.append("        employed_state, \n");
			_sql.append("        note, \n");
			_sql.append("        seq_no, \n");
			_sql.append("        is_archived_flag \n");
			_sql.append("        ) VALUES ( \n");
			_sql.append("        :projObjKey, \n");
			_sql.append("        :parentObjKey, \n");
			_sql.append("        :version, \n");
			_sql.append("        :manpowerKey, \n");
			_sql.append("        :createdBy, \n");
			_sql.append("        :identificationNumbers, \n");
			_sql.append("        :nationality, \n");
			_sql.append("        :gender, \n");
			_sql.append("        :name, \n");
			_sql.append("        :educationQualifications, \n");
			_sql.append("        :graduationYear, \n");
			_sql.append("        :graduationMonth, \n");
			_sql.append("        :experience, \n");
			_sql.append("        :workingSeniority, \n");
			_sql.append("        :officialRank, \n");
			_sql.append("        :post, \n");
			_sql.append("        :investedMonth, \n");
			_sql.append("        :employedState, \n");
			_sql.append("        :note, \n");
			_sql.append("        :seqNo, \n");
			_sql.append("        :isArchivedFlag \n");
			_sql.append("        )");


			_stmt = _conn.createStatement();

			_sqlStmt = getSQLStatement(_sql.toString());

			_sqlStmt.setParameter("projObjKey", projObjKey);
			_sqlStmt.setParameter("parentObjKey", parentObjKey);
			_sqlStmt.setParameter("version", version);
			_sqlStmt.setParameter("manpowerKey", manpowerKey);
			_sqlStmt.setParameter("createdBy", createdBy);
			_sqlStmt.setParameter("identificationNumbers", identificationNumbers);
			_sqlStmt.setParameter("nationality", nationality);
			_sqlStmt.setParameter("gender", gender);
			_sqlStmt.setParameter("name", name);
			_sqlStmt.setParameter("educationQualifications", educationQualifications);
			_sqlStmt.setParameter("graduationYear", graduationYear);
			_sqlStmt.setParameter("graduationMonth", graduationMonth);
			_sqlStmt.setParameter("experience", experience);
			_sqlStmt.setParameter("workingSeniority", workingSeniority);
			_sqlStmt.setParameter("officialRank", officialRank);
			_sqlStmt.setParameter("post", post);
			_sqlStmt.setParameter("investedMonth", investedMonth);
			_sqlStmt.setParameter("employedState", employedState);
			_sqlStmt.setParameter("note", note);
			_sqlStmt.setParameter("seqNo", seqNo);
			_sqlStmt.setParameter("isArchivedFlag", isArchivedFlag);

			_returnCode = _stmt.executeUpdate(_sqlStmt.genSQLString());

		}catch(SQLException sqlEx){
			if(_sqlStmt != null)
				_cat.warn(_sqlStmt.genSQLString());

			throw sqlEx;
		}
		finally{
			if(_rs!=null) try{_rs.close();}catch(Exception e){}
			if(_stmt!=null) try{_stmt.close();}catch(Exception e){}
		}

	}

	/**
	 * Inserts one budget row; its 21 columns and 21 values pair by position as in the other
	 * inserts. The fund, percent and sum values are stored exactly as passed. Nothing here derives
	 * fundSum or the percents from idbFund and ownedFund, or checks that they agree.
	 */
	@Override
	public void createSpBudget(final Connection _conn, final int projObjKey, final int parentObjKey,
			final int version, final int budgetKey, final int createdBy, final int order1Subject,
			final int order2Subject, final String order2SubjectExt, final int order3Subject, final String order3SubjectExt,
			final int order4Subject, final String order4SubjectExt, final double idbFund, final double idbFundPercent,
			final double ownedFund, final double ownedFundPercent, final double fundSum, final double fundSumPercent,
			final String valuateDesc, final int seqNo, final String isArchivedFlag)
					throws SQLException {
		StringBuilder _sql = new StringBuilder();
		SQLStatement _sqlStmt = null;
		int _returnCode = 0;

		Statement _stmt = null;
		ResultSet _rs = null;

		try{
			_sql.append(" INSERT INTO sp_budget ( \n");
			_sql.append("                proj_obj_key, \n");
			_sql.append("                parent_obj_key, \n");
			_sql.append("                version, \n");
			_sql.append("                budget_key, \n");
			_sql.append("                created_by, \n");
			_sql.append("                order_1_subject, \n");
			_sql.append("                order_2_subject, \n");
			_sql.append("                order_2_subject_ext, \n");
			_sql.append("                order_3_subject, \n");
			_sql.append("                order_3_subject_ext, \n");
			_sql.append("                order_4_subject, \n");
			_sql.append("                order_4_subject_ext, \n");
			_sql.append("                idb_fund, \n");
			_sql.append("                idb_fund_percent, \n");
			_sql.append("                owned_fund, \n");
			_sql.append("                owned_fund_percent, \n");
			_sql.append("                fund_sum, \n");
			_sql.append("                fund_sum_percent, \n");
			// This column is filled from the :valuateDesc placeholder; the two names differ, so
			// search by the placeholder when tracing the value.
			_sql.append("                valuate_description, \n");
			_sql.append("                seq_no, \n");
			_sql.append("                is_archived_flag \n");
			_sql.append("            ) VALUES ( \n");
			_sql.append("                :projObjKey, \n");
			_sql.append("                :parentObjKey, \n");
			_sql.append("                :version, \n");
			_sql.append("                :budgetKey, \n");
			_sql.append("                :createdBy, \n");
			_sql.append("                :order1Subject, \n");
			_sql.append("                :order2Subject, \n");
			_sql.append("                :order2SubjectExt, \n");
			_sql.append("                :order3Subject, \n");
			_sql.append("                :order3SubjectExt, \n");
			_sql.append("                :order4Subject, \n");
			_sql.append("                :order4SubjectExt, \n");
			_sql.append("                :idbFund, \n");
			_sql.append("                :idbFundPercent, \n");
			_sql.append("                :ownedFund, \n");
			_sql.append("                :ownedFundPercent, \n");
			_sql.append("                :fundSum, \n");
			_sql.append("                :fundSumPercent, \n");
			_sql.append("                :valuateDesc, \n");
			_sql.append("                :seqNo, \n");
			_sql.append("                :isArchivedFlag \n");
			_sql.append("            )");

			_stmt = _conn.createStatement();

			_sqlStmt = getSQLStatement(_sql.toString());

			_sqlStmt.setParameter("projObjKey", projObjKey);
			_sqlStmt.setParameter("parentObjKey", parentObjKey);
			_sqlStmt.setParameter("version", version);
			_sqlStmt.setParameter("budgetKey", budgetKey);
			_sqlStmt.setParameter("createdBy", createdBy);
			_sqlStmt.setParameter("order1Subject", order1Subject);
			_sqlStmt.setParameter("order2Subject", order2Subject);
			_sqlStmt.setParameter("order2SubjectExt", order2SubjectExt);
			_sqlStmt.setParameter("order3Subject", order3Subject);
			_sqlStmt.setParameter("order3SubjectExt", order3SubjectExt);
			_sqlStmt.setParameter("order4Subject", order4Subject);
			_sqlStmt.setParameter("order4SubjectExt", order4SubjectExt);
			_sqlStmt.setParameter("idbFund", idbFund);
			_sqlStmt.setParameter("idbFundPercent", idbFundPercent);
			_sqlStmt.setParameter("ownedFund", ownedFund);
			_sqlStmt.setParameter("ownedFundPercent", ownedFundPercent);
			_sqlStmt.setParameter("fundSum", fundSum);
			_sqlStmt.setParameter("fundSumPercent", fundSumPercent);
			_sqlStmt.setParameter("valuateDesc", valuateDesc);
			_sqlStmt.setParameter("seqNo", seqNo);
			_sqlStmt.setParameter("isArchivedFlag", isArchivedFlag);

			_returnCode = _stmt.executeUpdate(_sqlStmt.genSQLString());

		}catch(SQLException sqlEx){
			if(_sqlStmt != null)
				_cat.warn(_sqlStmt.genSQLString());

			throw sqlEx;
		}
		finally{
			if(_rs!=null) try{_rs.close();}catch(Exception e){}
			if(_stmt!=null) try{_stmt.close();}catch(Exception e){}
		}

	}

}
