package com.fenmetia.tm.data;

import com.fenmetia.framework.common.DaoBase;
import com.fenmetia.framework.common.SQLStatement;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Repository;

/**
 * Data-access object that writes single rows into the sp_* tables and proj_version. Each method
 * builds an INSERT with named parameters, runs it through a PreparedStatement with positional
 * binds, and keeps a parallel SQLStatement only so a failing statement can be logged with its
 * values. The Connection belongs to the caller: no method here closes, commits or rolls it back,
 * so transaction boundaries are set outside this class.
 */
@Repository
public class SPProjDao extends DaoBase implements SPProjDaoIF {

	/**
	 * Category object for logging
	 */
	private static final Logger _cat = LoggerFactory.getLogger(SPProjDao.class);

	/**
	 * 名前付きパラメータを位置パラメータ(?)に置き換える.
	 */
	private static String toPositional(String namedSql) {
		// Every colon followed by a letter or underscore and then word characters becomes "?", so
		// " :projObjKey, \n" turns into " ?, \n". Placeholder order is therefore the textual order
		// of the names, and the positional indexes bound later must follow that same order. The
		// SQL passed in must contain no other colon-plus-letter text, such as a colon inside a
		// quoted literal, or it becomes an extra placeholder. A name used twice yields two
		// placeholders, and each needs its own bind.
		return namedSql.replaceAll(":[A-Za-z_][A-Za-z0-9_]*", "?");
	}

	/*-------------------------------------------- SP_SUBPROJECT ---------------------------------------------*/

	
			/**
	 * 分包工作と人件費の登録を行う.<br>
	 *	
	 * @param _conn Connection
	 * @param projObjKey 案件オブジェクトキー
	 * @param parentObjKey 親オブジェクトキー
	 * @param version 版数
	 * @param subprojectKey 分包工作と人件費キー
	 * @param createdBy 登録ユーザーキーPK
	 * @param subprojectSummary 概要
	 * @param subprojectUnit 単位
	 * @param note 備考
	 * @param commissionedFund 委託資金
	 * @param ownedFund 自己資金
	 * @param salaryCommissionedFund 給与委託資金
	 * @param salaryOwnedFund 給与自己資金
	 * @param managementCommissionedFund 経費大分委託資金
	 * @param managementOwnedFund 経費大分自己資金
	 * @param othersCommissionedFund その他合計委託資金
	 * @param othersOwnedFund その他合計自己資金
	 * @param businessTaxCommissionedFund 사업税委託資金
	 * @param businessTaxOwnedFund 사업税自己資金
	 * @param publicCommissionedFund 公害負担委託資金
	 * @param publicOwnedFund 公害負担自己資金
	 * @param originalLaborTaskKey 見込労務作업ID
	 * @param seqNo 順番
	 * @param isArchivedFlag 非アクティブ
	 * @exception java.sql.SQLException
	 */
	@Override
	public void createSpSubproject(Connection _conn, 
														int projObjKey, 
														int parentObjKey, 
														int version, 
														int subprojectKey, 
														int createdBy, 
														String subprojectSummary, 
														String subprojectUnit, 
														String note, 
														double commissionedFund, 
														double ownedFund, 
														double salaryCommissionedFund, 
														double salaryOwnedFund, 
														double managementCommissionedFund, 
														double managementOwnedFund, 
														double othersCommissionedFund, 
														double othersOwnedFund, 
														double businessTaxCommissionedFund, 
														double businessTaxOwnedFund, 
														double publicCommissionedFund, 
														double publicOwnedFund, 
														int originalLaborTaskKey, 
														int seqNo, 
														String isArchivedFlag) throws SQLException {
		StringBuilder _sql = new StringBuilder(); //sql文
		SQLStatement  _sqlStmt  = null;          //sqlStatement
		int           _returnCode = 0;          //リターンコード
		Statement  _stmt    = null;          //statement
		ResultSet  _rs      = null;          //resultSet

		try {
			//登録のSQL文作成
			 _sql.append(" INSERT INTO sp_subproject( \n");
			 _sql.append("        proj_obj_key, \n");
			 _sql.append("        parent_obj_key, \n");
			 _sql.append("        version, \n");
			 _sql.append("        subproject_key, \n");
			 _sql.append("        created_by, \n");
			 _sql.append("        subproject_summary, \n");
			 _sql.append("        subproject_unit, \n");
			 _sql.append("        note, \n");
			 _sql.append("        commissioned_fund, \n");
			 _sql.append("        owned_fund, \n");
			 _sql.append("        salary_commissioned_fund, \n");
			 _sql.append("        salary_owned_fund, \n");
			 _sql.append("        management_commissioned_fund, \n");
			 _sql.append("        management_owned_fund, \n");
			 _sql.append("        others_commissioned_fund, \n");
			 _sql.append("        others_owned_fund, \n");
			 _sql.append("        business_tax_commissioned_fund, \n");
			 _sql.append("        business_tax_owned_fund, \n");
			 _sql.append("        public_commissioned_fund, \n");
			 _sql.append("        public_owned_fund, \n");
			 _sql.append("        original_labor_task_key, \n");
			 _sql.append("        seq_no, \n");
			 _sql.append("        is_archived_flag \n");
			 _sql.append("        ) VALUES ( \n");
			 // The VALUES list must name the parameters in the same order as the column list
			 // above, because the position of each name is what becomes its JDBC index.
			 _sql.append("        :projObjKey, \n");
			 _sql.append("        :parentObjKey, \n");
			 _sql.append("        :version, \n");
			 _sql.append("        :subprojectKey, \n");
			 _sql.append("        :createdBy, \n");
			 _sql.append("        :subprojectSummary, \n");
			 _sql.append("        :subprojectUnit, \n");
			 _sql.append("        :note, \n");
			 _sql.append("        :commissionedFund, \n");
			 _sql.append("        :ownedFund, \n");
			 _sql.append("        :salaryCommissionedFund, \n");
			 _sql.append("        :salaryOwnedFund, \n");
			 _sql.append("        :managementCommissionedFund, \n");
			 _sql.append("        :managementOwnedFund, \n");
			 _sql.append("        :othersCommissionedFund, \n");
			 _sql.append("        :othersOwnedFund, \n");
			 _sql.append("        :businessTaxCommissionedFund, \n");
			 _sql.append("        :businessTaxOwnedFund, \n");
			 _sql.append("        :publicCommissionedFund, \n");
			 _sql.append("        :publicOwnedFund, \n");
			 _sql.append("        :originalLaborTaskKey, \n");
			 _sql.append("        :seqNo, \n");
			 _sql.append("        :isArchivedFlag \n");
			 _sql.append("        )");

			 // The driver receives only the positional form; the named form goes to
			 // getSQLStatement for logging. If prepareStatement throws, _sqlStmt is still null, so
			 // the catch block rethrows without logging anything.
			 PreparedStatement _pstmt = _conn.prepareStatement(toPositional(_sql.toString()));
			 // Assigned straight after preparing so the finally block closes the statement even
			 // when getSQLStatement or a later bind throws.
			 _stmt   = _pstmt;
			 _sqlStmt = getSQLStatement(_sql.toString());
			 // These named values only feed the text produced by genSQLString for the warning log;
			 // they never reach the database. A column added to the INSERT needs both a
			 // setParameter here and a positional bind below, or the logged SQL will differ from
			 // what actually ran.
			 _sqlStmt.setParameter("projObjKey", projObjKey);
			 _sqlStmt.setParameter("parentObjKey", parentObjKey);
			 _sqlStmt.setParameter("version", version);
			 _sqlStmt.setParameter("subprojectKey", subprojectKey);
			 _sqlStmt.setParameter("createdBy", createdBy);
			 _sqlStmt.setParameter("subprojectSummary", subprojectSummary);
			 _sqlStmt.setParameter("subprojectUnit", subprojectUnit);
			 _sqlStmt.setParameter("note", note);
			 _sqlStmt.setParameter("commissionedFund", commissionedFund);
			 _sqlStmt.setParameter("ownedFund", ownedFund);
			 _sqlStmt.setParameter("salaryCommissionedFund", salaryCommissionedFund);
			 _sqlStmt.setParameter("salaryOwnedFund", salaryOwnedFund);
			 _sqlStmt.setParameter("managementCommissionedFund", managementCommissionedFund);
			 _sqlStmt.setParameter("managementOwnedFund", managementOwnedFund);
			 _sqlStmt.setParameter("othersCommissionedFund", othersCommissionedFund);
			 _sqlStmt.setParameter("othersOwnedFund", othersOwnedFund);
			 _sqlStmt.setParameter("businessTaxCommissionedFund", businessTaxCommissionedFund);
			 _sqlStmt.setParameter("businessTaxOwnedFund", businessTaxOwnedFund);
			 _sqlStmt.setParameter("publicCommissionedFund", publicCommissionedFund);
			 _sqlStmt.setParameter("publicOwnedFund", publicOwnedFund);
			 _sqlStmt.setParameter("originalLaborTaskKey", originalLaborTaskKey);
			 _sqlStmt.setParameter("seqNo", seqNo);
			 _sqlStmt.setParameter("isArchivedFlag", isArchivedFlag);
			 // Indexes 1 to 23 follow the column list order exactly, so inserting a column in the
			 // middle shifts every later index. Null Strings are sent as SQL NULL. The int and
			 // double parameters are primitives and can never be NULL, so an absent value arrives
			 // as whatever number the caller passed, typically 0.
			 _pstmt.setInt(1, projObjKey);
			 _pstmt.setInt(2, parentObjKey);
			 _pstmt.setInt(3, version);
			 _pstmt.setInt(4, subprojectKey);
			 _pstmt.setInt(5, createdBy);
			 _pstmt.setString(6, subprojectSummary);
			 _pstmt.setString(7, subprojectUnit);
			 _pstmt.setString(8, note);
			 _pstmt.setDouble(9, commissionedFund);
			 _pstmt.setDouble(10, ownedFund);
			 _pstmt.setDouble(11, salaryCommissionedFund);
			 _pstmt.setDouble(12, salaryOwnedFund);
			 _pstmt.setDouble(13, managementCommissionedFund);
			 _pstmt.setDouble(14, managementOwnedFund);
			 _pstmt.setDouble(15, othersCommissionedFund);
			 _pstmt.setDouble(16, othersOwnedFund);
			 _pstmt.setDouble(17, businessTaxCommissionedFund);
			 _pstmt.setDouble(18, businessTaxOwnedFund);
			 _pstmt.setDouble(19, publicCommissionedFund);
			 _pstmt.setDouble(20, publicOwnedFund);
			 _pstmt.setInt(21, originalLaborTaskKey);
			 _pstmt.setInt(22, seqNo);
			 _pstmt.setString(23, isArchivedFlag);
			// One row is inserted per call. A duplicate key or any other constraint violation
			// surfaces as an SQLException from this call and goes through the catch block below.
			_returnCode = _pstmt.executeUpdate();
		} catch (SQLException sqlex) {
			// The statement is logged with its named values before rethrowing, so the caller still
			// receives the original exception unchanged.
			if(_sqlStmt != null){
				_cat.warn(_sqlStmt.genSQLString());
			}
			throw sqlex;
		} finally {
			// Close failures are swallowed so they cannot replace an SQLException already
			// propagating from the try block.
			if (_rs   != null) try{_rs.close();}catch(Exception e){};
			if (_stmt != null) try{_stmt.close();}catch(Exception e){};
		}
	}
	
			/**
	 * 分包工作と人件費変更ログの登録を行う.<br>
	 *	
	 * @param _conn Connection
	 * @param companyKey 会社キーPK
	 * @param modLogKey 変更ログキー
	 * @param spObjKey 分包工作と人件費(SP)オブジェクトキーFK
	 * @param modifiedAt 変更타임
	 * @param modifiedBy 変更ユーザーキー
	 * @param reason 理由
	 * @exception java.sql.SQLException
	 */
	@Override
	public void createSpModLog(Connection _conn, 
														int companyKey, 
														int modLogKey, 
														int spObjKey, 
														Timestamp modifiedAt, 
														int modifiedBy, 
														String reason) throws SQLException {
		StringBuilder _sql = new StringBuilder(); //sql문
		SQLStatement  _sqlStmt  = null;          //sqlStatement
		int           _returnCode = 0;          //리턴코드
		Statement  _stmt    = null;          //statement
		ResultSet  _rs      = null;          //resultSet

		try {
			//登録のSQL文作成
			 _sql.append(" INSERT INTO sp_mod_log( \n");
			 _sql.append("        company_key, \n");
			 _sql.append("        mod_log_key, \n");
			 _sql.append("        sp_obj_key, \n");
			 _sql.append("        modified_at, \n");
			 _sql.append("        modified_by, \n");
			 _sql.append("        reason \n");
			 _sql.append("        ) VALUES ( \n");
			 _sql.append("        :companyKey, \n");
			 _sql.append("        :modLogKey, \n");
			 _sql.append("        :spObjKey, \n");
			 _sql.append("        :modifiedAt, \n");
			 _sql.append("        :modifiedBy, \n");
			 _sql.append("        :reason \n");
			 _sql.append("        )");

			 // Six placeholders, bound 1 to 6 below in column order: company_key, mod_log_key,
			 // sp_obj_key, modified_at, modified_by, reason.
			 PreparedStatement _pstmt = _conn.prepareStatement(toPositional(_sql.toString()));
			 _stmt   = _pstmt;
			 _sqlStmt = getSQLStatement(_sql.toString());
			 _sqlStmt.setParameter("companyKey", companyKey);
			 _sqlStmt.setParameter("modLogKey", modLogKey);
			 _sqlStmt.setParameter("spObjKey", spObjKey);
			 _sqlStmt.setParameter("modifiedAt", modifiedAt);
			 _sqlStmt.setParameter("modifiedBy", modifiedBy);
			 _sqlStmt.setParameter("reason", reason);
			 _pstmt.setInt(1, companyKey);
			 _pstmt.setInt(2, modLogKey);
			 _pstmt.setInt(3, spObjKey);
			 // A null Timestamp is written as SQL NULL; modified_at is not filled with the current
			 // time here, so the caller must supply it.
			 _pstmt.setTimestamp(4, modifiedAt);
			 _pstmt.setInt(5, modifiedBy);
			 _pstmt.setString(6, reason);
			_returnCode = _pstmt.executeUpdate();
		} catch (SQLException sqlex) {
			if(_sqlStmt != null){
				_cat.warn(_sqlStmt.genSQLString());
			}
			throw sqlex;
		} finally {
			if (_rs   != null) try{_rs.close();}catch(Exception e){};
			if (_stmt != null) try{_stmt.close();}catch(Exception e){};
		}
	}
	
			/**
	 * 分包工作と人件費充当進捗報告の登録を行う.<br>
	 *	
	 * @param _conn Connection
	 * @param projObjKey 　案件オブジェクトキーPK
	 * @param version 版数
	 * @param progressKey 進捗キー
	 * @param createdBy 　登録ユーザーキーPK
	 * @param progressBeginAt 　進捗時点
	 * @param progressValue 　進捗値
	 * @exception java.sql.SQLException
	 */
	@Override
	public void createSpAppropriatedProgressReport(Connection _conn, 
														int projObjKey, 
														int version, 
														int progressKey, 
														int createdBy, 
														int progressBeginAt, 
														double progressValue) throws SQLException {
		StringBuilder _sql = new StringBuilder(); //sql문
		SQLStatement  _sqlStmt  = null;          //sqlStatement
		int           _returnCode = 0;          //리턴코드
		Statement  _stmt    = null;          //statement
		ResultSet  _rs      = null;          //resultSet

		try {
			//登録のSQL文作成
			 _sql.append(" INSERT INTO sp_app_progress_report( \n");
			 _sql.append("        proj_obj_key, \n");
			 _sql.append("        version, \n");
			 _sql.append("        progress_key, \n");
			 _sql.append("        created_by, \n");
			 _sql.append("        progress_begin_at, \n");
			 _sql.append("        progress_value \n");
			 _sql.append("        ) VALUES ( \n");
			 _sql.append("        :projObjKey, \n");
			 _sql.append("        :version, \n");
			 _sql.append("        :progressKey, \n");
			 _sql.append("        :createdBy, \n");
			 _sql.append("        :progressBeginAt, \n");
			 _sql.append("        :progressValue \n");
			 _sql.append("        )");

			 // Six placeholders. progress_begin_at is bound with setInt, so the column receives an
			 // integer value rather than a Timestamp.
			 PreparedStatement _pstmt = _conn.prepareStatement(toPositional(_sql.toString()));
			 _stmt   = _pstmt;
			 _sqlStmt = getSQLStatement(_sql.toString());
			 _sqlStmt.setParameter("projObjKey", projObjKey);
			 _sqlStmt.setParameter("version", version);
			 _sqlStmt.setParameter("progressKey", progressKey);
			 _sqlStmt.setParameter("createdBy", createdBy);
			 _sqlStmt.setParameter("progressBeginAt", progressBeginAt);
			 _sqlStmt.setParameter("progressValue", progressValue);
			 _pstmt.setInt(1, projObjKey);
			 _pstmt.setInt(2, version);
			 _pstmt.setInt(3, progressKey);
			 _pstmt.setInt(4, createdBy);
			 _pstmt.setInt(5, progressBeginAt);
			 // progressValue is bound as a double with no range check, so any value the caller
			 // passes is stored as given.
			 _pstmt.setDouble(6, progressValue);
			_returnCode = _pstmt.executeUpdate();
		} catch (SQLException sqlex) {
			if(_sqlStmt != null){
				_cat.warn(_sqlStmt.genSQLString());
			}
			throw sqlex;
		} finally {
			if (_rs   != null) try{_rs.close();}catch(Exception e){};
			if (_stmt != null) try{_stmt.close();}catch(Exception e){};
		}
	}
	
			/**
	 * 分包工作と人件費仕掛報告の登録を行う.<br>
	 *	
	 * @param _conn Connection
	 * @param projObjKey 案件オブジェクトキーPK
	 * @param currentVersion 案件カレントバージョン
	 * @param reportKey 仕掛報告キー
	 * @param createdBy 登録ユーザーキーPK
	 * @param reportBeginAt 報告期間・自
	 * @param reportFinishAt 報告期間・至
	 * @param isFormalFlag 正式報告
	 * @param beingVerifiedFlag 審査中フラグ
	 * @param reportType 進捗報告類型
	 * @param periodNo 期別
	 * @param isArchivedFlag 非アクティブ
	 * @exception java.sql.SQLException
	 */
	@Override
	public void createSpPhaseReport(Connection _conn, 
														int projObjKey, 
														int currentVersion, 
														int reportKey, 
														int createdBy, 
														int reportBeginAt, 
														int reportFinishAt, 
														String isFormalFlag, 
														String beingVerifiedFlag, 
														String reportType, 
														int periodNo, 
														String isArchivedFlag) throws SQLException {
		StringBuilder _sql = new StringBuilder(); //sql문
		SQLStatement  _sqlStmt  = null;          //sqlStatement
		int           _returnCode = 0;          //리턴코드
		Statement  _stmt    = null;          //statement
		ResultSet  _rs      = null;          //resultSet

		try {
			//登録のSQL文作成
			 _sql.append(" INSERT INTO sp_phase_report( \n");
			 _sql.append("        proj_obj_key, \n");
			 _sql.append("        current_version, \n");
			 _sql.append("        report_key, \n");
			 _sql.append("        created_by, \n");
			 _sql.append("        report_begin_at, \n");
			 _sql.append("        report_finish_at, \n");
			 _sql.append("        is_formal_flag, \n");
			 _sql.append("        being_verified_flag, \n");
			 _sql.append("        report_type, \n");
			 _sql.append("        period_no, \n");
			 _sql.append("        is_archived_flag \n");
			 _sql.append("        ) VALUES ( \n");
			 _sql.append("        :projObjKey, \n");
			 _sql.append("        :currentVersion, \n");
			 _sql.append("        :reportKey, \n");
			 _sql.append("        :createdBy, \n");
			 _sql.append("        :reportBeginAt, \n");
			 _sql.append("        :reportFinishAt, \n");
			 _sql.append("        :isFormalFlag, \n");
			 _sql.append("        :beingVerifiedFlag, \n");
			 _sql.append("        :reportType, \n");
			 _sql.append("        :periodNo, \n");
			 _sql.append("        :isArchivedFlag \n");
			 _sql.append("        )");

			 // Eleven placeholders. report_begin_at and report_finish_at are ints bound with
			 // setInt, and nothing here checks that the begin value is not after the finish value.
			 PreparedStatement _pstmt = _conn.prepareStatement(toPositional(_sql.toString()));
			 _stmt   = _pstmt;
			 _sqlStmt = getSQLStatement(_sql.toString());
			 _sqlStmt.setParameter("projObjKey", projObjKey);
			 _sqlStmt.setParameter("currentVersion", currentVersion);
			 _sqlStmt.setParameter("reportKey", reportKey);
			 _sqlStmt.setParameter("createdBy", createdBy);
			 _sqlStmt.setParameter("reportBeginAt", reportBeginAt);
			 _sqlStmt.setParameter("reportFinishAt", reportFinishAt);
			 _sqlStmt.setParameter("isFormalFlag", isFormalFlag);
			 _sqlStmt.setParameter("beingVerifiedFlag", beingVerifiedFlag);
			 _sqlStmt.setParameter("reportType", reportType);
			 _sqlStmt.setParameter("periodNo", periodNo);
			 _sqlStmt.setParameter("isArchivedFlag", isArchivedFlag);
			 _pstmt.setInt(1, projObjKey);
			 _pstmt.setInt(2, currentVersion);
			 _pstmt.setInt(3, reportKey);
			 _pstmt.setInt(4, createdBy);
			 _pstmt.setInt(5, reportBeginAt);
			 _pstmt.setInt(6, reportFinishAt);
			 // The flag and type columns are Strings; a null one is stored as SQL NULL rather than
			 // a default value.
			 _pstmt.setString(7, isFormalFlag);
			 _pstmt.setString(8, beingVerifiedFlag);
			 _pstmt.setString(9, reportType);
			 _pstmt.setInt(10, periodNo);
			 _pstmt.setString(11, isArchivedFlag);
			_returnCode = _pstmt.executeUpdate();
		} catch (SQLException sqlex) {
			if(_sqlStmt != null){
				_cat.warn(_sqlStmt.genSQLString());
			}
			throw sqlex;
		} finally {
			if (_rs   != null) try{_rs.close();}catch(Exception e){};
			if (_stmt != null) try{_stmt.close();}catch(Exception e){};
		}
	}
	
			/**
	 * 分包工作と人件費仕掛進捗の登録を行う.<br>
	 *	
	 * @param _conn Connection
	 * @param projObjKey 案件オブジェクトキーPK
	 * @param progressKey 仕掛進捗キーPK
	 * @param objKey 工程作업オブジェクトキー
	 * @param reportKey 仕掛報告キー
	 * @param createdBy 登録ユーザーキーPK
	 * @param actualStart 実績-着手日
	 * @param actualFinish 実績-完成日
	 * @param actualProgress 実績-進捗率
	 * @param executiveSummary 実績-概況
	 * @param note 実績-備考
	 * @exception java.sql.SQLException
	 */
	@Override
	public void createSpWorkingProgress(Connection _conn, 
														int projObjKey, 
														int progressKey, 
														int objKey, 
														int reportKey, 
														int createdBy, 
														int actualStart, 
														int actualFinish, 
														double actualProgress, 
														String executiveSummary, 
														String note) throws SQLException {
		StringBuilder _sql = new StringBuilder(); //sql문
		SQLStatement  _sqlStmt  = null;          //sqlStatement
		int           _returnCode = 0;          //리턴코드
		Statement  _stmt    = null;          //statement
		ResultSet  _rs      = null;          //resultSet

		try {
			//登録のSQL文作成
			 _sql.append(" INSERT INTO sp_working_progress( \n");
			 _sql.append("        proj_obj_key, \n");
			 _sql.append("        progress_key, \n");
			 _sql.append("        obj_key, \n");
			 _sql.append("        report_key, \n");
			 _sql.append("        created_by, \n");
			 _sql.append("        actual_start, \n");
			 _sql.append("        actual_finish, \n");
			 _sql.append("        actual_progress, \n");
			 _sql.append("        executive_summary, \n");
			 _sql.append("        note \n");
			 _sql.append("        ) VALUES ( \n");
			 _sql.append("        :projObjKey, \n");
			 _sql.append("        :progressKey, \n");
			 _sql.append("        :objKey, \n");
			 _sql.append("        :reportKey, \n");
			 _sql.append("        :createdBy, \n");
			 _sql.append("        :actualStart, \n");
			 _sql.append("        :actualFinish, \n");
			 _sql.append("        :actualProgress, \n");
			 _sql.append("        :executiveSummary, \n");
			 _sql.append("        :note \n");
			 _sql.append("        )");

			 // Ten placeholders. actual_start and actual_finish are ints, and actualProgress is
			 // bound as a double without any range check.
			 PreparedStatement _pstmt = _conn.prepareStatement(toPositional(_sql.toString()));
			 _stmt   = _pstmt;
			 _sqlStmt = getSQLStatement(_sql.toString());
			 _sqlStmt.setParameter("projObjKey", projObjKey);
			 _sqlStmt.setParameter("progressKey", progressKey);
			 _sqlStmt.setParameter("objKey", objKey);
			 _sqlStmt.setParameter("reportKey", reportKey);
			 _sqlStmt.setParameter("createdBy", createdBy);
			 _sqlStmt.setParameter("actualStart", actualStart);
			 _sqlStmt.setParameter("actualFinish", actualFinish);
			 _sqlStmt.setParameter("actualProgress", actualProgress);
			 _sqlStmt.setParameter("executiveSummary", executiveSummary);
			 _sqlStmt.setParameter("note", note);
			 _pstmt.setInt(1, projObjKey);
			 _pstmt.setInt(2, progressKey);
			 _pstmt.setInt(3, objKey);
			 _pstmt.setInt(4, reportKey);
			 _pstmt.setInt(5, createdBy);
			 _pstmt.setInt(6, actualStart);
			 _pstmt.setInt(7, actualFinish);
			 _pstmt.setDouble(8, actualProgress);
			 // executiveSummary and note are the only nullable binds in this statement; the other
			 // eight are primitives and are always written as numbers.
			 _pstmt.setString(9, executiveSummary);
			 _pstmt.setString(10, note);
			_returnCode = _pstmt.executeUpdate();
		} catch (SQLException sqlex) {
			if(_sqlStmt != null){
				_cat.warn(_sqlStmt.genSQLString());
			}
			throw sqlex;
		} finally {
			if (_rs   != null) try{_rs.close();}catch(Exception e){};
			if (_stmt != null) try{_stmt.close();}catch(Exception e){};
		}
	}
	
			/**
	 * 分包工作と人件費添付ファイルの登録を行う.<br>
	 *	
	 * @param _conn Connection
	 * @param companyKey 会社キーPK
	 * @param attachObjKey 添付ファイルオブジェクトキー
	 * @param rootObjKey 親分包工作と人件費(SP)オブジェクトキーFK
	 * @param parentObjKey 親オブジェクトキー
	 * @param parentType 添付対象SRCコード
	 * @param reportKey 仕掛報告キー
	 * @param createdBy 登録ユーザーキー
	 * @param deletededAt 削除日時
	 * @param deletededBy 削除ユーザーキー
	 * @param fileSize ファイルサイズ
	 * @param attachSummary 添付概要
	 * @param appLongData 業務LONGデータ
	 * @param appShortData 業務SHORTデータ
	 * @param isArchivedFlag 非アクティブ
	 * @exception java.sql.SQLException
	 */
	@Override
	public void createSpAttachment(Connection _conn, 
														int companyKey, 
														int attachObjKey, 
														int rootObjKey, 
														int parentObjKey, 
														int parentType, 
														int reportKey, 
														int createdBy, 
														Timestamp deletededAt, 
														int deletededBy, 
														int fileSize, 
														String attachSummary, 
														String appLongData, 
														String appShortData, 
														String isArchivedFlag) throws SQLException {
		StringBuilder _sql = new StringBuilder(); //sql문
		SQLStatement  _sqlStmt  = null;          //sqlStatement
		int           _returnCode = 0;          //리턴코드
		Statement  _stmt    = null;          //statement
		ResultSet  _rs      = null;          //resultSet

		try {
			//登録のSQL文作成
			 _sql.append(" INSERT INTO sp_attachment( \n");
			 _sql.append("        company_key, \n");
			 _sql.append("        attach_obj_key, \n");
			 _sql.append("        root_obj_key, \n");
			 _sql.append("        parent_obj_key, \n");
			 _sql.append("        parent_type, \n");
			 _sql.append("        report_key, \n");
			 _sql.append("        created_by, \n");
			 _sql.append("        deleteded_at, \n");
			 _sql.append("        deleteded_by, \n");
			 _sql.append("        file_size, \n");
			 _sql.append("        attach_summary, \n");
			 _sql.append("        app_long_data, \n");
			 _sql.append("        app_short_data, \n");
			 _sql.append("        is_archived_flag \n");
			 _sql.append("        ) VALUES ( \n");
			 _sql.append("        :companyKey, \n");
			 _sql.append("        :attachObjKey, \n");
			 _sql.append("        :rootObjKey, \n");
			 _sql.append("        :parentObjKey, \n");
			 _sql.append("        :parentType, \n");
			 _sql.append("        :reportKey, \n");
			 _sql.append("        :createdBy, \n");
			 _sql.append("        :deletededAt, \n");
			 _sql.append("        :deletededBy, \n");
			 _sql.append("        :fileSize, \n");
			 _sql.append("        :attachSummary, \n");
			 _sql.append("        :appLongData, \n");
			 _sql.append("        :appShortData, \n");
			 _sql.append("        :isArchivedFlag \n");
			 _sql.append("        )");

			 // Fourteen placeholders. The deleteded_* columns are written when the row is created:
			 // a null deletededAt becomes SQL NULL, while deletededBy, being an int, is always
			 // written as a number.
			 PreparedStatement _pstmt = _conn.prepareStatement(toPositional(_sql.toString()));
			 _stmt   = _pstmt;
			 _sqlStmt = getSQLStatement(_sql.toString());
			 _sqlStmt.setParameter("companyKey", companyKey);
			 _sqlStmt.setParameter("attachObjKey", attachObjKey);
			 _sqlStmt.setParameter("rootObjKey", rootObjKey);
			 _sqlStmt.setParameter("parentObjKey", parentObjKey);
			 _sqlStmt.setParameter("parentType", parentType);
			 _sqlStmt.setParameter("reportKey", reportKey);
			 _sqlStmt.setParameter("createdBy", createdBy);
			 _sqlStmt.setParameter("deletededAt", deletededAt);
			 _sqlStmt.setParameter("deletededBy", deletededBy);
			 _sqlStmt.setParameter("fileSize", fileSize);
			 _sqlStmt.setParameter("attachSummary", attachSummary);
			 _sqlStmt.setParameter("appLongData", appLongData);
			 _sqlStmt.setParameter("appShortData", appShortData);
			 _sqlStmt.setParameter("isArchivedFlag", isArchivedFlag);
			 _pstmt.setInt(1, companyKey);
			 _pstmt.setInt(2, attachObjKey);
			 _pstmt.setInt(3, rootObjKey);
			 _pstmt.setInt(4, parentObjKey);
			 _pstmt.setInt(5, parentType);
			 _pstmt.setInt(6, reportKey);
			 _pstmt.setInt(7, createdBy);
			 _pstmt.setTimestamp(8, deletededAt);
			 _pstmt.setInt(9, deletededBy);
			 _pstmt.setInt(10, fileSize);
			 _pstmt.setString(11, attachSummary);
			 // appLongData and appShortData are bound with plain setString, so each is sent as one
			 // String value, whatever its length.
			 _pstmt.setString(12, appLongData);
			 _pstmt.setString(13, appShortData);
			 _pstmt.setString(14, isArchivedFlag);
			_returnCode = _pstmt.executeUpdate();
		} catch (SQLException sqlex) {
			if(_sqlStmt != null){
				_cat.warn(_sqlStmt.genSQLString());
			}
			throw sqlex;
		} finally {
			if (_rs   != null) try{_rs.close();}catch(Exception e){};
			if (_stmt != null) try{_stmt.close();}catch(Exception e){};
		}
	}
	
			/**
	 * 案件作業バージョン情報の登録を行う.<br>
	 *	
	 * @param _conn Connection
	 * @param projObjKey 案件オブジェクトキーPK
	 * @param versionKey 版数キーPK
	 * @param createdBy 登録ユーザキーPK
	 * @param version 版数
	 * @param versionType 版数区分
	 * @param beingVerifiedFlag 審査中フラグ
	 * @param reason 理由
	 * @param reasonExt その他理由
	 * @param note 備考
	 * @param memo 背景
	 * @exception java.sql.SQLException
	 */
	@Override
	public void createProjVersion(Connection _conn, 
														int projObjKey, 
														int versionKey, 
														int createdBy, 
														int version, 
														String versionType, 
														String beingVerifiedFlag, 
														int reason, 
														String reasonExt, 
														String note, 
														String memo) throws SQLException {
		StringBuilder _sql = new StringBuilder(); //sql문
		SQLStatement  _sqlStmt  = null;          //sqlStatement
		int           _returnCode = 0;          //리턴코드
		Statement  _stmt    = null;          //statement
		ResultSet  _rs      = null;          //resultSet

		try {
			//登録のSQL文作成
			 _sql.append(" INSERT INTO proj_version( \n");
			 _sql.append("        proj_obj_key, \n");
			 _sql.append("        version_key, \n");
			 _sql.append("        created_by, \n");
			 _sql.append("        version, \n");
			 _sql.append("        version_type, \n");
			 _sql.append("        being_verified_flag, \n");
			 _sql.append("        reason, \n");
			 _sql.append("        reason_ext, \n");
			 _sql.append("        note, \n");
			 _sql.append("        memo \n");
			 _sql.append("        ) VALUES ( \n");
			 _sql.append("        :projObjKey, \n");
			 _sql.append("        :versionKey, \n");
			 _sql.append("        :createdBy, \n");
			 _sql.append("        :version, \n");
			 _sql.append("        :versionType, \n");
			 _sql.append("        :beingVerifiedFlag, \n");
			 _sql.append("        :reason, \n");
			 _sql.append("        :reasonExt, \n");
			 _sql.append("        :note, \n");
			 _sql.append("        :memo \n");
			 _sql.append("        )");

			 // Ten placeholders. reason is an int bound with setInt, while reasonExt, note and
			 // memo are Strings bound with setString; their indexes 7 to 10 must stay in step with
			 // the column list.
			 PreparedStatement _pstmt = _conn.prepareStatement(toPositional(_sql.toString()));
			 _stmt   = _pstmt;
			 _sqlStmt = getSQLStatement(_sql.toString());
			 _sqlStmt.setParameter("projObjKey", projObjKey);
			 _sqlStmt.setParameter("versionKey", versionKey);
			 _sqlStmt.setParameter("createdBy", createdBy);
			 _sqlStmt.setParameter("version", version);
			 _sqlStmt.setParameter("versionType", versionType);
			 _sqlStmt.setParameter("beingVerifiedFlag", beingVerifiedFlag);
			 _sqlStmt.setParameter("reason", reason);
			 _sqlStmt.setParameter("reasonExt", reasonExt);
			 _sqlStmt.setParameter("note", note);
			 _sqlStmt.setParameter("memo", memo);
			 _pstmt.setInt(1, projObjKey);
			 _pstmt.setInt(2, versionKey);
			 _pstmt.setInt(3, createdBy);
			 _pstmt.setInt(4, version);
			 // versionType and beingVerifiedFlag are Strings, so a null one is stored as SQL NULL
			 // rather than being rejected here.
			 _pstmt.setString(5, versionType);
			 _pstmt.setString(6, beingVerifiedFlag);
			 _pstmt.setInt(7, reason);
			 _pstmt.setString(8, reasonExt);
			 _pstmt.setString(9, note);
			 _pstmt.setString(10, memo);
			_returnCode = _pstmt.executeUpdate();
		} catch (SQLException sqlex) {
			if(_sqlStmt != null){
				_cat.warn(_sqlStmt.genSQLString());
			}
			throw sqlex;
		} finally {
			if (_rs   != null) try{_rs.close();}catch(Exception e){};
			if (_stmt != null) try{_stmt.close();}catch(Exception e){};
		}
	}
	

}
