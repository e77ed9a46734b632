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
 * Data access for the sp_* report tables.
 * Each insert method builds an INSERT statement, binds its parameters, runs it and logs the SQL on failure.
 */
@Repository
public class SPProjDao extends DaoBase
	implements SPProjDaoIF
{
	private static final Logger _cat = LoggerFactory.getLogger(SPProjDao.class);


	/**
	 * create manpower requirement change 人力需求與參與情況調整表單。
	 * 會直接執行資料寫入，不執行Connection.commit/rollback，連線相關操作交由外層程式直接控管。
	 * @param _conn 異動生效的Connection
	 * @param projObjKey 專案識別鍵
	 * @param manpowerKey 人力資料之key
	 * @param reportKey 報表識別鍵
	 * @param createdBy 系統人員鍵
	 * @param identificationNumbers 身分證字號
	 * @param nationality 國籍
	 * @param gender 性別
	 * @param name 姓名
	 * @param educationQualifications 教育程度
	 * @param graduationYear 畢業年度
	 * @param graduationMonth 畢業月份
	 * @param experience 相關經歷
	 * @param workingSeniority 相關年資
	 * @param officialRank 職級
	 * @param post 職稱/崗位
	 * @param investedMonth 投入月份
	 * @param employedState 參與狀態
	 * @param changedMonth 異動起始月份
	 * @param changedReason 異動原因
	 * @param changedAt 異動時間點
	 * @param changedNote 其他自訂之異動原因
	 * @param originalManpowerKey 原始sp人力需求之Key
	 * @param seqNo 序號，主要排序用
	 * @param isArchivedFlag 報表是否歸檔，Y/N
	 * @throws SQLException 在執行過程中造成例外之SQLException
	 */
	@Override
	public void createSpManpowerRequirementChange(
		Connection _conn,
		int projObjKey,
		int manpowerKey,
		int reportKey,
		int createdBy,
		String identificationNumbers,
		int nationality,
		int gender,
		String name,
		int educationQualifications,
		int graduationYear,
		int graduationMonth,
		String experience,
		double workingSeniority,
		int officialRank,
		String post,
		double investedMonth,
		int employedState,
		double changedMonth,
		int changedReason,
		int changedAt,
		String changedNote,
		int originalManpowerKey,
		int seqNo,
		String isArchivedFlag
		)
			throws SQLException
	{
		StringBuilder _sql = new StringBuilder();
		SQLStatement _sqlStmt = null;
		int _returnCode = 0;
		Statement _stmt = null;
		ResultSet _rs = null;

		try
		{
			_sql.append(" INSERT INTO sp_manpower_requirement_change( \n");
			_sql.append("        proj_obj_key, \n");
			_sql.append("        manpower_key, \n");
			_sql.append("        report_key, \n");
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
			_sql.append("        changed_month, \n");
			_sql.append("        changed_reason, \n");
			_sql.append("        changed_at, \n");
			_sql.append("        changed_note, \n");
			_sql.append("        original_manpower_key, \n");
			_sql.append("        seq_no, \n");
			_sql.append("        is_archived_flag \n");
			_sql.append("        ) VALUES ( \n");
			_sql.append("        :projObjKey, \n");
			_sql.append("        :manpowerKey, \n");
			_sql.append("        :reportKey, \n");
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
			_sql.append("        :changedMonth, \n");
			_sql.append("        :changedReason, \n");
			_sql.append("        :changedAt, \n");
			_sql.append("        :changedNote, \n");
			_sql.append("        :originalManpowerKey, \n");
			_sql.append("        :seqNo, \n");
			_sql.append("        :isArchivedFlag \n");
			_sql.append("        )");

			_stmt = _conn.createStatement();
			_sqlStmt = getSQLStatement(_sql.toString());
			_sqlStmt.setParameter("projObjKey", projObjKey);
			_sqlStmt.setParameter("manpowerKey", manpowerKey);
			_sqlStmt.setParameter("reportKey", reportKey);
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
			_sqlStmt.setParameter("changedMonth", changedMonth);
			_sqlStmt.setParameter("changedReason", changedReason);
			_sqlStmt.setParameter("changedAt", changedAt);
			_sqlStmt.setParameter("changedNote", changedNote);
			_sqlStmt.setParameter("originalManpowerKey", originalManpowerKey);
			_sqlStmt.setParameter("seqNo", seqNo);
			_sqlStmt.setParameter("isArchivedFlag", isArchivedFlag);

			_returnCode = _stmt.executeUpdate(_sqlStmt.genSQLString());
		}
		catch(SQLException e0)
		{
			if(_sqlStmt!=null)
			{
				_cat.warn(_sqlStmt.genSQLString());
			}
			throw e0;
		}
		finally
		{
			if (_rs != null)
			{
				try
				{
					_rs.close();
				}
				catch (Exception e0)
				{
				}
			}

			if (_stmt != null)
			{
				try
				{
					_stmt.close();
				}
				catch (Exception e0)
				{
				}
			}
		}
	}

	/**
	 * create subproject Infomation 子計畫申請基本資料表。
	 * 會直接執行資料寫入，不執行Connection.commit/rollback，連線相關操作交由外層程式直接控管。
	 * @param _conn 異動生效的Connection
	 * @param projObjKey 專案識別鍵
	 * @param subprojectKey 子計畫之key
	 * @param reportKey 報表識別鍵
	 * @param createdBy 系統人員鍵
	 * @param planSubprojectSummary 計畫執行內容摘要
	 * @param actualSubprojectSummary 實際計畫執行內容摘要
	 * @param status 狀態
	 * @param verifiedFinishSeason 驗證完成季
	 * @param planSubcontractUnit 預定委外單位
	 * @param actualSubcontractUnit 實際委外單位
	 * @param subprojectBudget 預算經費
	 * @param contractCommissionedFund 契約委託案經費
	 * @param contractOwnedFund 契約自籌經費
	 * @param contractFundSum 契約總經費
	 * @param note 備註
	 * @param originalLaborTaskKey 原始LaborTask之Key
	 * @param originalSubprojectKey 原始子計畫之Key
	 * @param seqNo 序號，主要排序用
	 * @param isArchivedFlag 報表是否歸檔，Y/N
	 * @throws SQLException 在執行過程中造成例外之SQLException
	 */
	@Override
	public void createSpSubprojectInfo(
		Connection _conn,
		int projObjKey,
		int subprojectKey,
		int reportKey,
		int createdBy,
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
		int originalLaborTaskKey,
		int originalSubprojectKey,
		int seqNo,
		String isArchivedFlag
		)
			throws SQLException
	{
		StringBuilder _sql = new StringBuilder();
		SQLStatement _sqlStmt = null;
		int _returnCode = 0;
		Statement _stmt = null;
		ResultSet _rs = null;

		try
		{
			_sql.append(" INSERT INTO sp_subproject_info( \n");
			_sql.append("        proj_obj_key, \n");
			_sql.append("        subproject_key, \n");
			_sql.append("        report_key, \n");
			_sql.append("        created_by, \n");
			_sql.append("        plan_subproject_summary, \n");
			_sql.append("        actual_subproject_summary, \n");
			_sql.append("        status, \n");
			_sql.append("        verified_finish_season, \n");
			_sql.append("        plan_subcontract_unit, \n");
			_sql.append("        actual_subcontract_unit, \n");
			_sql.append("        subproject_budget, \n");
			_sql.append("        contract_commissioned_fund, \n");
			_sql.append("        contract_owned_fund, \n");
			_sql.append("        contract_fund_sum, \n");
			_sql.append("        note, \n");
			_sql.append("        original_labor_task_key, \n");
			_sql.append("        original_subproject_key, \n");
			_sql.append("        seq_no, \n");
			_sql.append("        is_archived_flag \n");
			_sql.append("        ) VALUES ( \n");
			_sql.append("        :projObjKey, \n");
			_sql.append("        :subprojectKey, \n");
			_sql.append("        :reportKey, \n");
			_sql.append("        :createdBy, \n");
			_sql.append("        :planSubprojectSummary, \n");
			_sql.append("        :actualSubprojectSummary, \n");
			_sql.append("        :status, \n");
			_sql.append("        :verifiedFinishSeason, \n");
			_sql.append("        :planSubcontractUnit, \n");
			_sql.append("        :actualSubcontractUnit, \n");
			_sql.append("        :subprojectBudget, \n");
			_sql.append("        :contractCommissionedFund, \n");
			_sql.append("        :contractOwnedFund, \n");
			_sql.append("        :contractFundSum, \n");
			_sql.append("        :note, \n");
			_sql.append("        :originalLaborTaskKey, \n");
			_sql.append("        :originalSubprojectKey, \n");
			_sql.append("        :seqNo, \n");
			_sql.append("        :isArchivedFlag \n");
			_sql.append("        )");

			_stmt = _conn.createStatement();
			_sqlStmt = getSQLStatement(_sql.toString());
			_sqlStmt.setParameter("projObjKey", projObjKey);
			_sqlStmt.setParameter("subprojectKey", subprojectKey);
			_sqlStmt.setParameter("reportKey", reportKey);
			_sqlStmt.setParameter("createdBy", createdBy);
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
			_sqlStmt.setParameter("originalSubprojectKey", originalSubprojectKey);
			_sqlStmt.setParameter("seqNo", seqNo);
			_sqlStmt.setParameter("isArchivedFlag", isArchivedFlag);

			_returnCode = _stmt.executeUpdate(_sqlStmt.genSQLString());
		}
		catch(SQLException e0)
		{
			if(_sqlStmt!=null)
			{
				_cat.warn(_sqlStmt.genSQLString());
			}
			throw e0;
		}
		finally
		{
			if (_rs != null)
			{
				try
				{
					_rs.close();
				}
				catch (Exception e0)
				{
				}
			}

			if (_stmt != null)
			{
				try
				{
					_stmt.close();
				}
				catch (Exception e0)
				{
				}
			}
		}
	}

	/**
	 * create research achievement 學術研究成就表
	 * 會直接執行資料寫入，不執行Connection.commit/rollback，連線相關操作交由外層程式直接控管。
	 * @param _conn 異動生效的Connection
	 * @param projObjKey 專案識別鍵
	 * @param achievementKey 學術研究成就之key
	 * @param createdBy 系統人員鍵
	 * @param achievementType 學術成就型態
	 * @param seqNo 序號，主要排序用
	 * @param xda0 欄位個別說明
	 * @param xda1 欄位個別說明
	 * @param xda2 欄位個別說明
	 * @param xda3 欄位個別說明
	 * @param xda4 欄位個別說明
	 * @param xda5 欄位個別說明
	 * @param xda6 欄位個別說明
	 * @param xda7 欄位個別說明
	 * @param xda8 欄位個別說明
	 * @throws SQLException 在執行過程中造成例外之SQLException
	 */
	@Override
	public void createSpResearchAchievement(
		Connection _conn,
		int projObjKey,
		int achievementKey,
		int createdBy,
		int achievementType,
		int seqNo,
		String xda0,
		String xda1,
		String xda2,
		String xda3,
		String xda4,
		String xda5,
		String xda6,
		String xda7,
		String xda8
		)
			throws SQLException
	{
		StringBuilder _sql = new StringBuilder();
		SQLStatement _sqlStmt = null;
		int _returnCode = 0;
		Statement _stmt = null;
		ResultSet _rs = null;

		try
		{
			_sql.append(" INSERT INTO sp_research_achievement( \n");
			_sql.append("        proj_obj_key, \n");
			_sql.append("        achievement_key, \n");
			_sql.append("        created_by, \n");
			_sql.append("        achievement_type, \n");
			_sql.append("        seq_no, \n");
			_sql.append("        xda0, \n");
			_sql.append("        xda1, \n");
			_sql.append("        xda2, \n");
			_sql.append("        xda3, \n");
			_sql.append("        xda4, \n");
			_sql.append("        xda5, \n");
			_sql.append("        xda6, \n");
			_sql.append("        xda7, \n");
			_sql.append("        xda8 \n");
			_sql.append("        ) VALUES ( \n");
			_sql.append("        :projObjKey, \n");
			_sql.append("        :achievementKey, \n");
			_sql.append("        :createdBy, \n");
			_sql.append("        :achievementType, \n");
			_sql.append("        :seqNo, \n");
			_sql.append("        :xda0, \n");
			_sql.append("        :xda1, \n");
			_sql.append("        :xda2, \n");
			_sql.append("        :xda3, \n");
			_sql.append("        :xda4, \n");
			_sql.append("        :xda5, \n");
			_sql.append("        :xda6, \n");
			_sql.append("        :xda7, \n");
			_sql.append("        :xda8 \n");
			_sql.append("        )");

			_stmt = _conn.createStatement();
			_sqlStmt = getSQLStatement(_sql.toString());
			_sqlStmt.setParameter("projObjKey", projObjKey);
			_sqlStmt.setParameter("achievementKey", achievementKey);
			_sqlStmt.setParameter("createdBy", createdBy);
			_sqlStmt.setParameter("achievementType", achievementType);
			_sqlStmt.setParameter("seqNo", seqNo);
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
		}
		catch(SQLException e0)
		{
			if(_sqlStmt!=null)
			{
				_cat.warn(_sqlStmt.genSQLString());
			}
			throw e0;
		}
		finally
		{
			if (_rs != null)
			{
				try
				{
					_rs.close();
				}
				catch (Exception e0)
				{
				}
			}

			if (_stmt != null)
			{
				try
				{
					_stmt.close();
				}
				catch (Exception e0)
				{
				}
			}
		}
	}

	/**
	 * create budget expenditure 經費需求表
	 * 會直接執行資料寫入，不執行Connection.commit/rollback，連線相關操作交由外層程式直接控管。
	 * @param _conn 異動生效的Connection
	 * @param projObjKey 專案識別鍵
	 * @param expenditureKey 經費需求表單展開資料之key
	 * @param createdBy 系統人員鍵
	 * @param valuateType 經費需求表單之類型
	 * @param budgetSubject 預算科目
	 * @param treeLevel 該欄位在原始報表樹狀階層的層級
	 * @param treeSeqNo 該欄位在樹狀階層的順序，主要排序用
	 * @param planGovFund 政府補助-預算
	 * @param planOwnedFund 自籌款-預算
	 * @param planFundSum 小計-預算，應為planGovFund+planOwnedFund
	 * @param actualGovFund 政府補助-實際
	 * @param actualOwnedFund 自籌款-實際
	 * @param actualFundSum 小計-實際，應為actualGovFund+actualOwnedFund
	 * @param differenceGovFund 差異-政府補助
	 * @param differenceOwnedFund 差異-自籌款
	 * @param differenceFundSum 差異-小計
	 * @param differenceDescription 增加/減少及其說明
	 * @param seqNo 序號，主要排序用
	 * @throws SQLException 在執行過程中造成例外之SQLException
	 */
	@Override
	public void createSpBudgetExpenditure(
		Connection _conn,
		int projObjKey,
		int expenditureKey,
		int createdBy,
		int valuateType,
		int budgetSubject,
		int treeLevel,
		int treeSeqNo,
		double planGovFund,
		double planOwnedFund,
		double planFundSum,
		double actualGovFund,
		double actualOwnedFund,
		double actualFundSum,
		double differenceGovFund,
		double differenceOwnedFund,
		double differenceFundSum,
		String differenceDescription,
		int seqNo
		)
			throws SQLException
	{
		StringBuilder _sql = new StringBuilder();
		SQLStatement _sqlStmt = null;
		int _returnCode = 0;
		Statement _stmt = null;
		ResultSet _rs = null;

		try
		{
			_sql.append(" INSERT INTO sp_budget_expenditure( \n");
			_sql.append("        proj_obj_key, \n");
			_sql.append("        expenditure_key, \n");
			_sql.append("        created_by, \n");
			_sql.append("        valuate_type, \n");
			_sql.append("        budget_subject, \n");
			_sql.append("        tree_level, \n");
			_sql.append("        tree_seq_no, \n");
			_sql.append("        plan_gov_fund, \n");
			_sql.append("        plan_owned_fund, \n");
			_sql.append("        plan_fund_sum, \n");
			_sql.append("        actual_gov_fund, \n");
			_sql.append("        actual_owned_fund, \n");
			_sql.append("        actual_fund_sum, \n");
			_sql.append("        difference_gov_fund, \n");
			_sql.append("        difference_owned_fund, \n");
			_sql.append("        difference_fund_sum, \n");
			_sql.append("        difference_description, \n");
			_sql.append("        seq_no \n");
			_sql.append("        ) VALUES ( \n");
			_sql.append("        :projObjKey, \n");
			_sql.append("        :expenditureKey, \n");
			_sql.append("        :createdBy, \n");
			_sql.append("        :valuateType, \n");
			_sql.append("        :budgetSubject, \n");
			_sql.append("        :treeLevel, \n");
			_sql.append("        :treeSeqNo, \n");
			_sql.append("        :planGovFund, \n");
			_sql.append("        :planOwnedFund, \n");
			_sql.append("        :planFundSum, \n");
			_sql.append("        :actualGovFund, \n");
			_sql.append("        :actualOwnedFund, \n");
			_sql.append("        :actualFundSum, \n");
			_sql.append("        :differenceGovFund, \n");
			_sql.append("        :differenceOwnedFund, \n");
			_sql.append("        :differenceFundSum, \n");
			_sql.append("        :differenceDescription, \n");
			_sql.append("        :seqNo \n");
			_sql.append("        )");

			_stmt = _conn.createStatement();
			_sqlStmt = getSQLStatement(_sql.toString());
			_sqlStmt.setParameter("projObjKey", projObjKey);
			_sqlStmt.setParameter("expenditureKey", expenditureKey);
			_sqlStmt.setParameter("createdBy", createdBy);
			_sqlStmt.setParameter("valuateType", valuateType);
			_sqlStmt.setParameter("budgetSubject", budgetSubject);
			_sqlStmt.setParameter("treeLevel", treeLevel);
			_sqlStmt.setParameter("treeSeqNo", treeSeqNo);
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
			_sqlStmt.setParameter("seqNo", seqNo);

			_returnCode = _stmt.executeUpdate(_sqlStmt.genSQLString());
		}
		catch(SQLException e0)
		{
			if(_sqlStmt!=null)
			{
				_cat.warn(_sqlStmt.genSQLString());
			}
			throw e0;
		}
		finally
		{
			if (_rs != null)
			{
				try
				{
					_rs.close();
				}
				catch (Exception e0)
				{
				}
			}

			if (_stmt != null)
			{
				try
				{
					_stmt.close();
				}
				catch (Exception e0)
				{
				}
			}
		}
	}

	/**
	 * create budget accumulation 經費需求累加表
	 * 會直接執行資料寫入，不執行Connection.commit/rollback，連線相關操作交由外層程式直接控管。
	 * @param _conn 異動生效的Connection
	 * @param projObjKey 專案識別鍵
	 * @param budgetAccumulationKey 經費需求累加表單的key
	 * @param accumulationType 累加的來源類型
	 * @param objKey 對應表單的objKey
	 * @param parentObjKey 對應表單的parentKey
	 * @param reportKey 報表識別鍵
	 * @param createdBy 系統人員鍵
	 * @param planGovFund 政府補助-預算
	 * @param planOwnedFund 自籌款-預算
	 * @param frozenPlanGovFund 用於比較的基準-政府補助-預算
	 * @param frozenPlanOwnedFund 用於比較的基準-自籌款-預算
	 * @param actualGovFund 政府補助-實際
	 * @param actualOwnedFund 自籌款-實際
	 * @param previousActualGovFund 上次結算政府經費
	 * @param previousActualOwnedFund 上次結算自籌經費
	 * @param note 註釋
	 * @throws SQLException 在執行過程中造成例外之SQLException
	 */
	@Override
	public void createSpBudgetAccumulation(
		Connection _conn,
		int projObjKey,
		int budgetAccumulationKey,
		String accumulationType,
		int objKey,
		int parentObjKey,
		int reportKey,
		int createdBy,
		long planGovFund,
		long planOwnedFund,
		long frozenPlanGovFund,
		long frozenPlanOwnedFund,
		long actualGovFund,
		long actualOwnedFund,
		long previousActualGovFund,
		long previousActualOwnedFund,
		String note
		)
			throws SQLException
	{
		StringBuilder _sql = new StringBuilder();
		SQLStatement _sqlStmt = null;
		int _returnCode = 0;
		Statement _stmt = null;
		ResultSet _rs = null;

		try
		{
			_sql.append(" INSERT INTO sp_budget_accumulation( \n");
			_sql.append("        proj_obj_key, \n");
			_sql.append("        budget_accumulation_key, \n");
			_sql.append("        accumulation_type, \n");
			_sql.append("        obj_key, \n");
			_sql.append("        parent_obj_key, \n");
			_sql.append("        report_key, \n");
			_sql.append("        created_by, \n");
			_sql.append("        plan_gov_fund, \n");
			_sql.append("        plan_owned_fund, \n");
			_sql.append("        frozen_plan_gov_fund, \n");
			_sql.append("        frozen_plan_owned_fund, \n");
			_sql.append("        actual_gov_fund, \n");
			_sql.append("        actual_owned_fund, \n");
			_sql.append("        previous_actual_gov_fund, \n");
			_sql.append("        previous_actual_owned_fund, \n");
			_sql.append("        note \n");
			_sql.append("        ) VALUES ( \n");
			_sql.append("        :projObjKey, \n");
			_sql.append("        :budgetAccumulationKey, \n");
			_sql.append("        :accumulationType, \n");
			_sql.append("        :objKey, \n");
			_sql.append("        :parentObjKey, \n");
			_sql.append("        :reportKey, \n");
			_sql.append("        :createdBy, \n");
			_sql.append("        :planGovFund, \n");
			_sql.append("        :planOwnedFund, \n");
			_sql.append("        :frozenPlanGovFund, \n");
			_sql.append("        :frozenPlanOwnedFund, \n");
			_sql.append("        :actualGovFund, \n");
			_sql.append("        :actualOwnedFund, \n");
			_sql.append("        :previousActualGovFund, \n");
			_sql.append("        :previousActualOwnedFund, \n");
			_sql.append("        :note \n");
			_sql.append("        )");

			_stmt = _conn.createStatement();
			_sqlStmt = getSQLStatement(_sql.toString());
			_sqlStmt.setParameter("projObjKey", projObjKey);
			_sqlStmt.setParameter("budgetAccumulationKey", budgetAccumulationKey);
			_sqlStmt.setParameter("accumulationType", accumulationType);
			_sqlStmt.setParameter("objKey", objKey);
			_sqlStmt.setParameter("parentObjKey", parentObjKey);
			_sqlStmt.setParameter("reportKey", reportKey);
			_sqlStmt.setParameter("createdBy", createdBy);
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
		}
		catch(SQLException e0)
		{
			if(_sqlStmt!=null)
			{
				_cat.warn(_sqlStmt.genSQLString());
			}
			throw e0;
		}
		finally
		{
			if (_rs != null)
			{
				try
				{
					_rs.close();
				}
				catch (Exception e0)
				{
				}
			}

			if (_stmt != null)
			{
				try
				{
					_stmt.close();
				}
				catch (Exception e0)
				{
				}
			}
		}
	}

}
