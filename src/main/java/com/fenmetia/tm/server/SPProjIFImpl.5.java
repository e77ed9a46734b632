package com.fenmetia.tm.server;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.Literal;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.SPProjDaoIF;
import com.fenmetia.tm.data.SPProjectBase;
import com.fenmetia.tm.data.SpManpowerRequirement;
import com.fenmetia.tm.data.SpManpowerRequirementChange;
import com.fenmetia.tm.data.SpResearchAchievement;
import com.fenmetia.tm.data.SpSubproject;
import com.fenmetia.tm.data.SpSubprojectInfo;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.db.DBUtil;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.sql.DataSource;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class SPProjIFImpl implements SPProjIF {
	private static final Logger _cat = LoggerFactory.getLogger(SPProjIFImpl.class);
	@Autowired
	private SPProjDaoIF spProjDao;
	@Autowired
	private DataSource tmDB;
	@Autowired
	protected DBUtil dbUtil;
	@Override
	public List<SpManpowerRequirement> findAllSpManpowerRequirementsByExtraWhere(int companyKey, String extraWhere) throws ServerException {
		List<SpManpowerRequirement> result = new ArrayList<SpManpowerRequirement> ();
		Connection conn = null;
		try {
			conn = tmDB.getConnection();
			conn.setAutoCommit(true);
			result = spProjDao.findAllSpManpowerRequirementsByExtraWhere(conn,companyKey, new Literal(extraWhere));
		} catch (Exception e) {
			_cat.warn("Find All Sp Manpower Requirements By ExtraWhere failed! ", e);
			throw new ServerException(e);
		} finally {
			dbUtil.closeQuietly(conn);
		}
		return result;
	}
	@Override
	public Collection<Integer> batchUpdateSpManpowerRequirement(Company company, User user, List<FormSetting> allFsList) throws ServerException {
		Map<Integer, SpManpowerRequirement> oldSpMrMap = new HashMap<Integer, SpManpowerRequirement>();
		if(allFsList == null) return oldSpMrMap.keySet();
		for(FormSetting childFs: allFsList) {
			int manpowerKey = childFs.getInt("manpowerKey", -1);
			SpManpowerRequirement oldSpMr = null;
			if(manpowerKey >= 0 && (oldSpMr = this.getSpManpowerRequirement(manpowerKey)) != null) {
				oldSpMrMap.put(manpowerKey, oldSpMr);
			}
		}
		Connection conn = null;
		try {
			conn = tmDB.getConnection();
			conn.setAutoCommit(false);
			for(FormSetting childFs: allFsList) {
				int manpowerKey = childFs.getInt("manpowerKey", -1);
				SpManpowerRequirement oldSpMr = null;
				if(manpowerKey >= 0 && (oldSpMr = oldSpMrMap.get(manpowerKey)) != null) {
					String identificationNumbers = childFs.getValue("identification_numbers", oldSpMr.getIdentificationNumbers());
					int nationality = childFs.getInt("nationality", 0, oldSpMr.getNationality());
					int gender = childFs.getInt("gender", 0, oldSpMr.getGender());
					String name = childFs.getValue("name", oldSpMr.getName());
					int educationQualifications = childFs.getInt("education_qualifications", 0, oldSpMr.getEducationQualifications());
					int graduationYear = childFs.getInt("graduation_year", -99999, oldSpMr.getGraduationYear());
					int graduationMonth = childFs.getInt("graduation_month", 0, oldSpMr.getGraduationMonth());
					String experience = childFs.getValue("experience", oldSpMr.getExperience());
					double workingSeniority = childFs.getDouble("working_seniority", -99999.0, oldSpMr.getWorkingSeniority(), 1);
					int officialRank = childFs.getInt("official_rank", 0, oldSpMr.getOfficialRank());
					String post = childFs.getValue("post", oldSpMr.getPost());
					double investedMonth = childFs.getDouble("invested_month", -99999.0, oldSpMr.getInvestedMonth(), 2);
					int employedState = childFs.getInt("employed_state", 0, oldSpMr.getEmployedState());
					String note = childFs.getValue("note", oldSpMr.getNote());
					spProjDao.updateSpManpowerRequirement(conn, manpowerKey, identificationNumbers, nationality, gender, name, educationQualifications, graduationYear, graduationMonth, experience, workingSeniority, officialRank, post, investedMonth, employedState, note);
				}
			}
			conn.commit();
		} catch (Exception e) {
			dbUtil.rollbackQuietly(conn);
			_cat.warn("Batch Update Sp Manpower Requirement failed! " + allFsList, e);
			throw new ServerException(e);
		} finally {
			dbUtil.closeQuietly(conn);
		}
		for(FormSetting childFs: allFsList) {
			int manpowerKey = childFs.getInt("manpowerKey", -1);
			SpManpowerRequirement oldSpMr = null;
			if(manpowerKey >= 0 && (oldSpMr = oldSpMrMap.get(manpowerKey)) != null) {
				SpManpowerRequirement newSpMr = this.getSpManpowerRequirement(manpowerKey);
				this.makeSpManpowerRequirementModLogs(company, user, oldSpMr, newSpMr);
			}
		}
		return oldSpMrMap.keySet();
	}
	@Override
	public Collection<Integer> batchUpdateSpManpowerRequirementChange(Company company, User user, List<FormSetting> allFsList) throws ServerException {
		Map<Integer, SpManpowerRequirementChange> oldSpMrcMap = new HashMap<Integer, SpManpowerRequirementChange>();
		if(allFsList == null) return oldSpMrcMap.keySet();
		for(FormSetting childFs: allFsList) {
			int manpowerKey = childFs.getInt("manpowerKey", -1);
			SpManpowerRequirementChange oldSpMrc = null;
			if(manpowerKey >= 0 && (oldSpMrc = this.getSpManpowerRequirementChange(manpowerKey)) != null) {
				oldSpMrcMap.put(manpowerKey, oldSpMrc);
			}
		}
		Connection conn = null;
		try {
			conn = tmDB.getConnection();
			conn.setAutoCommit(false);
			for(FormSetting childFs: allFsList) {
				int manpowerKey = childFs.getInt("manpowerKey", -1);
				SpManpowerRequirementChange oldSpMrc = null;
				if(manpowerKey >= 0 && (oldSpMrc = oldSpMrcMap.get(manpowerKey)) != null) {
					String identificationNumbers = childFs.getValue("identification_numbers", oldSpMrc.getIdentificationNumbers());
					int nationality = childFs.getInt("nationality", 0, oldSpMrc.getNationality());
					int gender = childFs.getInt("gender", 0, oldSpMrc.getGender());
					String name = childFs.getValue("name", oldSpMrc.getName());
					int educationQualifications = childFs.getInt("education_qualifications", 0, oldSpMrc.getEducationQualifications());
					int graduationYear = childFs.getInt("graduation_year", -99999, oldSpMrc.getGraduationYear());
					int graduationMonth = childFs.getInt("graduation_month", 0, oldSpMrc.getGraduationMonth());
					String experience = childFs.getValue("experience", oldSpMrc.getExperience());
					double workingSeniority = childFs.getDouble("working_seniority", -99999.0, oldSpMrc.getWorkingSeniority(), 1);
					int officialRank = childFs.getInt("official_rank", 0, oldSpMrc.getOfficialRank());
					String post = childFs.getValue("post", oldSpMrc.getPost());
					double investedMonth = childFs.getDouble("invested_month", -99999.0, oldSpMrc.getInvestedMonth(), 2);
					double changedMonth = childFs.getDouble("changed_month", -99999.0, oldSpMrc.getChangedMonth(), 2);
					int changedReason = childFs.getInt("changed_reason", 0, oldSpMrc.getChangedReason());
					int changedAt = childFs.getCtuDateValue("changed_at", 0, oldSpMrc.getChangedAt());
					String changedNote = childFs.getValue("changed_note", oldSpMrc.getChangedNote());
					spProjDao.updateSpManpowerRequirementChange(conn, manpowerKey, identificationNumbers, nationality, gender, name, educationQualifications, graduationYear, graduationMonth, experience, workingSeniority, officialRank, post, investedMonth, oldSpMrc.getEmployedState(), changedMonth, changedReason, changedAt, changedNote);
				}
			}
			conn.commit();
		} catch (Exception e) {
			dbUtil.rollbackQuietly(conn);
			_cat.warn("Batch Update Sp Manpower Requirement Change failed! " + allFsList, e);
			throw new ServerException(e);
		} finally {
			dbUtil.closeQuietly(conn);
		}
		for(FormSetting childFs: allFsList) {
			int manpowerKey = childFs.getInt("manpowerKey", -1);
			SpManpowerRequirementChange oldSpMrc = null;
			if(manpowerKey >= 0 && (oldSpMrc = oldSpMrcMap.get(manpowerKey)) != null) {
				SpManpowerRequirementChange newSpMrc = this.getSpManpowerRequirementChange(manpowerKey);
				this.makeSpManpowerRequirementChangeModLogs(company, user, oldSpMrc, newSpMrc);
			}
		}
		return oldSpMrcMap.keySet();
	}
	@Override
	public Collection<Integer> batchUpdateSpSubproj(Company company, User user, Project proj, int version, List<FormSetting> allFsList) throws ServerException {
		Map<Integer, SpSubproject> oldSpSubprojMap = new HashMap<Integer, SpSubproject>();
		SPProjectBase spProjBase = this.computeSPProjectBase(proj.getProjBase(), version);
		if(allFsList == null) return oldSpSubprojMap.keySet();
		for(FormSetting childFs: allFsList) {
			int subprojectKey = childFs.getInt("subprojectKey", -1);
			SpSubproject oldSpSubproj = null;
			if(subprojectKey >= 0 && (oldSpSubproj = this.getSpSubproj(subprojectKey)) != null) {
				oldSpSubprojMap.put(subprojectKey, oldSpSubproj);
			}
		}
		Connection conn = null;
		try {
			conn = tmDB.getConnection();
			conn.setAutoCommit(false);
			for(FormSetting childFs: allFsList) {
				int subprojectKey = childFs.getInt("subprojectKey", -1);
				SpSubproject oldSpSubproj = null;
				if(subprojectKey >= 0 && (oldSpSubproj = oldSpSubprojMap.get(subprojectKey)) != null) {
					int originalLaborTaskKey = childFs.getInt("original_labor_task_key", oldSpSubproj.getOriginalLaborTaskKey());
					String subprojectSummary = childFs.getValue("subproject_summary", oldSpSubproj.getSubprojectSummary());
					String subprojectUnit = childFs.getValue("subproject_unit", oldSpSubproj.getSubprojectUnit());
					String note = childFs.getValue("note", oldSpSubproj.getNote());
					double commissionedFund = childFs.getDouble("commissioned_fund", -99999.0, oldSpSubproj.getCommissionedFund(), 3);
					double ownedFund = childFs.getDouble("owned_fund", -99999.0, oldSpSubproj.getOwnedFund(), 3);
					double salaryCommissionedFund = childFs.getDouble("salary_commissioned_fund", -99999.0, oldSpSubproj.getSalaryCommissionedFund(), 3);
					double salaryOwnedFund = childFs.getDouble("salary_owned_fund", -99999.0, oldSpSubproj.getSalaryOwnedFund(), 3);
					double managementCommissionedFund = childFs.getDouble("management_commissioned_fund", -99999.0, oldSpSubproj.getManagementCommissionedFund(), 3);
					double managementOwnedFund = childFs.getDouble("management_owned_fund", -99999.0, oldSpSubproj.getManagementOwnedFund(), 3);
					double othersCommissionedFund = childFs.getDouble("others_commissioned_fund", -99999.0, oldSpSubproj.getOthersCommissionedFund(), 3);
					double othersOwnedFund = childFs.getDouble("others_owned_fund", -99999.0, oldSpSubproj.getOthersOwnedFund(), 3);
					double businessTaxCommissionedFund = childFs.getDouble("business_tax_commissioned_fund", -99999.0, oldSpSubproj.getBusinessTaxCommissionedFund(), 3);
					double businessTaxOwnedFund = childFs.getDouble("business_tax_owned_fund", -99999.0, oldSpSubproj.getBusinessTaxOwnedFund(), 3);
					double publicCommissionedFund = childFs.getDouble("public_commissioned_fund", -99999.0, oldSpSubproj.getPublicCommissionedFund(), 3);
					double publicOwnedFund = childFs.getDouble("public_owned_fund", -99999.0, oldSpSubproj.getPublicOwnedFund(), 3);
					spProjDao.updateSpSubproject(conn,subprojectKey, subprojectSummary, subprojectUnit, note, commissionedFund, ownedFund, salaryCommissionedFund, salaryOwnedFund, managementCommissionedFund, managementOwnedFund, othersCommissionedFund, othersOwnedFund, businessTaxCommissionedFund, businessTaxOwnedFund, publicCommissionedFund, publicOwnedFund, originalLaborTaskKey);
				}
			}
			conn.commit();
		} catch (Exception e) {
			dbUtil.rollbackQuietly(conn);
			_cat.warn("Batch Update Sp Subproj failed!"+ allFsList, e);
			throw new ServerException(e);
		} finally {
			dbUtil.closeQuietly(conn);
		}
		Set<Integer> effectOriginalLaborTaskKeyList = new HashSet<>();
		for(FormSetting childFs: allFsList) {
			int subprojectKey = childFs.getInt("subprojectKey", -1);
			SpSubproject oldSpSubproj = null;
			if(subprojectKey >= 0 && (oldSpSubproj = oldSpSubprojMap.get(subprojectKey)) != null) {
				SpSubproject newSpSubproj = this.getSpSubproj(subprojectKey);
				effectOriginalLaborTaskKeyList.add( oldSpSubproj.getOriginalLaborTaskKey());
				effectOriginalLaborTaskKeyList.add( newSpSubproj.getOriginalLaborTaskKey());
				this.makeSpSubprojModLogs(company, user, proj, oldSpSubproj, newSpSubproj);
			}
		}
		synchronizeSpSubprojToSpBudget(company, user, spProjBase, effectOriginalLaborTaskKeyList);
		return oldSpSubprojMap.keySet();
	}
	@Override
	public void synchronizeSpSubprojToSpBudget(Company company, User user, SPProjectBase spProjBase, Collection<Integer> effectOriginalLaborTaskKeyList) throws ServerException {
		// Recalculate the budget of every affected labor task other than the project root, then roll up the root budgets
		for (Integer effectOriginalLaborTaskKey : effectOriginalLaborTaskKeyList) {
			if (effectOriginalLaborTaskKey.intValue() > 0 && effectOriginalLaborTaskKey.intValue() != spProjBase.getProjObjKey()) {
				reCalcBudget_calcBudgetIncludeSubcontract(company.getCompanyKey(), spProjBase.getProjObjKey(), spProjBase.getVersion(), effectOriginalLaborTaskKey, true);
			}
		}
		this.aggregateRootSpBudgets(company, user, spProjBase);
	}
	@Override
	public Collection<Integer> batchUpdateSpSubprojInfo(Company company, User user, Project spPhaseReportProj, List<FormSetting> allFsList) throws ServerException {
		Map<Integer, SpSubprojectInfo> oldSpSubprojInfoMap = new HashMap<Integer, SpSubprojectInfo>();
		if(allFsList == null) return oldSpSubprojInfoMap.keySet();
		for(FormSetting childFs: allFsList) {
			int subprojectKey = childFs.getInt("subprojectKey", -1);
			SpSubprojectInfo oldSpSubprojInfo = null;
			if(subprojectKey >= 0 && (oldSpSubprojInfo = this.getSpSubprojInfo(subprojectKey)) != null) {
				oldSpSubprojInfoMap.put(subprojectKey, oldSpSubprojInfo);
			}
		}
		Connection conn = null;
		try {
			conn = tmDB.getConnection();
			conn.setAutoCommit(false);
			for(FormSetting childFs: allFsList) {
				int subprojectKey = childFs.getInt("subprojectKey", -1);
				SpSubprojectInfo oldSpSubprojInfo = null;
				if(subprojectKey >= 0 && (oldSpSubprojInfo = oldSpSubprojInfoMap.get(subprojectKey)) != null) {
					int originalLaborTaskKey = childFs.getInt("original_labor_task_key", oldSpSubprojInfo.getOriginalLaborTaskKey());
					String planSubprojectSummary = childFs.getValue("plan_subproject_summary", oldSpSubprojInfo.getPlanSubprojectSummary());
					String actualSubprojectSummary = childFs.getValue("actual_subproject_summary", oldSpSubprojInfo.getActualSubprojectSummary());
					int status = childFs.getInt("status", 0, oldSpSubprojInfo.getStatus());
					int verifiedFinishSeason = childFs.getInt("verified_finish_season", -99999, oldSpSubprojInfo.getVerifiedFinishSeason());
					String planSubcontractUnit = childFs.getValue("plan_subcontract_unit", oldSpSubprojInfo.getPlanSubcontractUnit());
					String actualSubcontractUnit = childFs.getValue("actual_subcontract_unit", oldSpSubprojInfo.getActualSubcontractUnit());
					double subprojectBudget = childFs.getDouble("subproject_budget", -99999.0, oldSpSubprojInfo.getSubprojectBudget(), 3);
					double contractCommissionedFund = childFs.getDouble("contract_commissioned_fund", -99999.0, oldSpSubprojInfo.getContractCommissionedFund(), 3);
					double contractOwnedFund = childFs.getDouble("contract_owned_fund", -99999.0, oldSpSubprojInfo.getContractOwnedFund(), 3);
					String note = childFs.getValue("note", oldSpSubprojInfo.getNote());
					Double contractFundSum = CtuUtil.countDoubleAdd(this.getSpDoubleValue(contractCommissionedFund, null), this.getSpDoubleValue(contractOwnedFund, null));
					spProjDao.updateSpSubprojectInfo(conn, subprojectKey, planSubprojectSummary, actualSubprojectSummary, status, verifiedFinishSeason, planSubcontractUnit, actualSubcontractUnit, subprojectBudget, contractCommissionedFund, contractOwnedFund, this.getSpDoubleValue(contractFundSum), note, originalLaborTaskKey);
				}
			}
			conn.commit();
		} catch (Exception e) {
			dbUtil.rollbackQuietly(conn);
			_cat.warn("Batch Update Sp Subproj Info failed! " + allFsList, e);
			throw new ServerException(e);
		} finally {
			dbUtil.closeQuietly(conn);
		}
		for(FormSetting childFs: allFsList) {
			int subprojectKey = childFs.getInt("subprojectKey", -1);
			SpSubprojectInfo oldSpSubprojInfo = null;
			if(subprojectKey >= 0 && (oldSpSubprojInfo = oldSpSubprojInfoMap.get(subprojectKey)) != null) {
				SpSubprojectInfo newSpSubprojInfo = this.getSpSubprojInfo(subprojectKey);
				this.makeSpSubprojInfoModLogs(company, user, spPhaseReportProj, oldSpSubprojInfo, newSpSubprojInfo);
			}
		}
		return oldSpSubprojInfoMap.keySet();
	}
	@Override
	public Collection<Integer> batchUpdateSpResearchAchievement(Company company, User user, List<FormSetting> allFsList, int achievementType) throws ServerException {
		Map<Integer, SpResearchAchievement> oldSpRaMap = new HashMap<Integer, SpResearchAchievement>();
		if(allFsList == null) return oldSpRaMap.keySet();
		for(FormSetting childFs: allFsList) {
			int achievementKey = childFs.getInt("achievementKey", -1);
			SpResearchAchievement oldSpRa = null;
			if(achievementKey >= 0 && (oldSpRa = this.getSpResearchAchievement(achievementKey)) != null) {
				oldSpRaMap.put(achievementKey, oldSpRa);
			}
		}
		Connection conn = null;
		try {
			conn = tmDB.getConnection();
			conn.setAutoCommit(false);
			for(FormSetting childFs: allFsList) {
				int achievementKey = childFs.getInt("achievementKey", -1);
				SpResearchAchievement oldSpRa = null;
				if(achievementKey >= 0 && (oldSpRa = oldSpRaMap.get(achievementKey)) != null) {
					String xdaArray[] = new String[9];
					for (int i = 0; i < xdaArray.length; i++) {
						xdaArray[i] = childFs.getValue("xda"+i, oldSpRa.getXdaValue(i));
					}
					spProjDao.updateSpResearchAchievement(conn, achievementKey, xdaArray[0], xdaArray[1], xdaArray[2], xdaArray[3], xdaArray[4], xdaArray[5], xdaArray[6], xdaArray[7], xdaArray[8]);
				}
			}
			conn.commit();
		} catch (Exception e) {
			dbUtil.rollbackQuietly(conn);
			_cat.warn("Batch Update Sp Research Achievement failed! " + allFsList, e);
			throw new ServerException(e);
		} finally {
			dbUtil.closeQuietly(conn);
		}
		for(FormSetting childFs: allFsList) {
			int achievementKey = childFs.getInt("achievementKey", -1);
			SpResearchAchievement oldSpRa = null;
			if(achievementKey >= 0 && (oldSpRa = oldSpRaMap.get(achievementKey)) != null) {
				SpResearchAchievement newSpRa = this.getSpResearchAchievement(achievementKey);
				this.makeSpResearchAchievementModLogs(company, user, oldSpRa, newSpRa, achievementType);
			}
		}
		return oldSpRaMap.keySet();
	}
}
