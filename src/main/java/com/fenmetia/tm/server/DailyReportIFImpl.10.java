package com.fenmetia.tm.server;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.DailyReportContractor;
import com.fenmetia.tm.data.DailyReportEquipmentCategorySetting;
import com.fenmetia.tm.data.DailyReportHumanResourceSetting;
import com.fenmetia.tm.data.EquipmentCategory;
import com.fenmetia.tm.data.EquipmentTreeRoot;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.dao.DailyReportDaoIF;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class DailyReportIFImpl implements DailyReportIF {

	@Autowired
	private DailyReportDaoIF dailyReportDao;
	
	@Autowired
	private EquipmentIF equipmentIF;
	
	/**
	 * All five clone steps share one transaction, so a runtime exception in any step rolls back
	 * the earlier ones.
	 */
	@Override
	@Transactional
	public void cloneDailyReportSettings(final int companyKey,
			final int srcProjObjKey, final int targetProjObjKey) {
		dailyReportDao.cloneDailyReportHumanResourceSettings(companyKey, srcProjObjKey, targetProjObjKey);
		dailyReportDao.cloneDailyReportEquipmentCategorySettings(companyKey, srcProjObjKey, targetProjObjKey);
		dailyReportDao.cloneDailyReportQuestionSettings(companyKey, srcProjObjKey, targetProjObjKey);
		dailyReportDao.cloneDailyReportAdditionalAttr(companyKey, srcProjObjKey, targetProjObjKey);
		dailyReportDao.cloneDailyReportMaterialSettings(companyKey, srcProjObjKey, targetProjObjKey);
	}

	@Override
	@Transactional
	public List<Integer> batchUpdateDailyReportContractor(Company company,
			int projObjKey, FormSetting fs) {
		List<Integer> resultKeyList = new ArrayList<Integer>();
		List<String> rowNoList = CtuUtil.makeTokens(fs.getValue("contractorRowNo"), ",");
		// An empty row list returns an empty result without loading any contractors.
		if(rowNoList.isEmpty()) {
			return resultKeyList;
		}
		
		// 1. Update detail information
		Map<Integer, DailyReportContractor> existedContractorMap = new HashMap<Integer, DailyReportContractor>();
		// Loaded once so each row is checked against a map instead of querying per row.
		List<DailyReportContractor> allContractors = this.getAllDailyReportContractors(company, projObjKey, false);
		for(DailyReportContractor contractor : allContractors) {
			existedContractorMap.put(contractor.getOrgObjKey(), contractor);
		}
		
		for (String rowNo : rowNoList) {
			String fsNameSuffix = "_" + rowNo;
			int orgObjKey = fs.getInt("orgObjKey" + fsNameSuffix, -1);
			// Every row adds its key here, even -1 or a key failing validation, so the result has
			// one entry per submitted row, in row order.
			resultKeyList.add(orgObjKey);
			// Rows without an orgObjKey, or whose key is not valid for this company and project,
			// are skipped without writing anything.
			if(orgObjKey > -1 && isDailyReportContractorOrgObjKeyValid(company, projObjKey, orgObjKey)) {
				DailyReportContractor contractor = existedContractorMap.get(orgObjKey);
				// Existing contractors are updated with each stored value as the fallback, so
				// fields absent from the form keep their value. A new contractor's firm name falls
				// back to the company name.
				if(contractor != null) {
					dailyReportDao.updateDailyReportContractor(company.getCompanyKey(), projObjKey, orgObjKey,
							fs.getValue("form_no" + fsNameSuffix, contractor.getFormNo()),
           					fs.getCtuDateValue("commencement_date" + fsNameSuffix, 0, contractor.getCommencementDate()),
           					fs.getCtuDateValue("scheduled_completion_date" + fsNameSuffix, 0, contractor.getScheduledCompletionDate()), 
           					fs.getDouble("contract_money" + fsNameSuffix, -99999.0, contractor.getContractMoney(), 3),
           					fs.getDouble("changed_contract_money" + fsNameSuffix, -99999.0, contractor.getChangedContractMoney(), 3),
           					fs.getInt("changed_times" + fsNameSuffix, 0, contractor.getChangedTimes()),
           					fs.getValue("firm_name" + fsNameSuffix, contractor.getFirmName()));
				} else {
					// In case the contractor has not been created.
					dailyReportDao.createDailyReportContractor(company.getCompanyKey(), projObjKey, orgObjKey,
						fs.getValue("form_no" + fsNameSuffix),
           				fs.getCtuDateValue("commencement_date" + fsNameSuffix, 0), 
           				fs.getCtuDateValue("scheduled_completion_date" + fsNameSuffix, 0), 
           				fs.getDouble("contract_money" + fsNameSuffix, -99999.0, -99999.0, 3),
           				fs.getDouble("changed_contract_money" + fsNameSuffix, -99999.0, -99999.0, 3),
           				fs.getInt("changed_times" + fsNameSuffix, 0),
           				fs.getValue("firm_name" + fsNameSuffix, company.getCompanyName()));
				}
			}
		}
		
		return resultKeyList;
	}

	@Override
	@Transactional
	public void joinDailyReportHumanResourceSettings(int companyKey,
			User user, int projObjKey, FormSetting fs) {
		List<String> rcObjKeyList = CtuUtil.makeTokens(fs.getValue("rcObjKeys"),","),
				slObjKeyList = CtuUtil.makeTokens(fs.getValue("slObjKeys"),",");
		if(rcObjKeyList.isEmpty() && slObjKeyList.isEmpty()) {
			return ;
		}
		
		List<DailyReportHumanResourceSetting> allHrSettingList = getAllDailyReportHumanResourceSettings(companyKey, projObjKey);
		for(DailyReportHumanResourceSetting hrSetting : allHrSettingList) {
			if(hrSetting.isResourceCategory()) {
				// Settings already present are dropped from the request so joining never
				// duplicates them. Matching is on the key's plain string form, and remove drops
				// only the first equal token.
				rcObjKeyList.remove(hrSetting.getRcObjKey()+"");
			} else if(hrSetting.isSkillLevel()) {
				slObjKeyList.remove(hrSetting.getSlObjKey()+"");
			}
		}
		// New settings are numbered after the existing ones. With 4 existing settings, new ones
		// get 5, 6 and so on, resource categories before skill levels.
		int seqNo = allHrSettingList.size();
		for(int rcObjKey : TMServerUtil.toIntegerList(rcObjKeyList)) {
			// A setting holds either a resource category or a skill level, and the other key is 0.
			dailyReportDao.createDailyReportHumanResourceSetting(companyKey, projObjKey, rcObjKey, 0, "","", ++seqNo);
		}
		
		for(int slObjKey : TMServerUtil.toIntegerList(slObjKeyList)) {
			dailyReportDao.createDailyReportHumanResourceSetting(companyKey, projObjKey, 0, slObjKey, "","", ++seqNo);
		}
		
	}
	
	@Override
	@Transactional
	public void batchUpdateDailyReportHumanResourceSetting(int companyKey,
			int projObjKey, FormSetting fs) {
		List<String> rowNoList = CtuUtil.makeTokens(fs.getValue("hrSettingRowNo"), ",");
		for (String rowNo : rowNoList) {
			String fsNameSuffix = "_" + rowNo;
			int rcObjKey = fs.getInt("rcObjKey" + fsNameSuffix, 0),
			slObjKey = fs.getInt("slObjKey" + fsNameSuffix, 0);
			// A row with both keys 0 identifies no setting and is skipped.
			if(rcObjKey == 0 && slObjKey == 0) {
				continue;
			}
			dailyReportDao.updateDailyReportHumanResourceSetting(companyKey, projObjKey, rcObjKey, slObjKey,
					fs.getValue("hr_code" + fsNameSuffix),
					fs.getValue("hr_unit" + fsNameSuffix));
		}
		
		// Resequence all day report human resource settings of this project
		resequenceDailyReportHumanResourceSetting(companyKey, projObjKey, fs);
	}
	
	@Override
	@Transactional
	public void batchDeleteDailyReportHumanResourceSetting(int companyKey,
			int projObjKey, FormSetting fs) {
		List<String> rowNoList = CtuUtil.makeTokens(fs.getValue("hrSettingRowNo"), ",");
		for (String rowNo : rowNoList) {
			String fsNameSuffix = "_" + rowNo;
			int rcObjKey = fs.getInt("rcObjKey" + fsNameSuffix, 0),
			slObjKey = fs.getInt("slObjKey" + fsNameSuffix, 0);
			if(rcObjKey == 0 && slObjKey == 0) {
				continue;
			}
			dailyReportDao.deleteDailyReportHumanResourceSetting(companyKey, projObjKey, rcObjKey, slObjKey);
			// Removes the setting and also every human resource recorded under the same key.
			dailyReportDao.deleteAllDailyReportHumanResources(companyKey, projObjKey, rcObjKey, slObjKey);
		}
		
		// Resequence all day report human resource settings of this project
		resequenceDailyReportHumanResourceSetting(companyKey, projObjKey, null);
	}
	
	@Override
	@Transactional
	public void joinDailyReportEquipmentCategorySettings(int companyKey,
			int projObjKey, FormSetting fs) {
		List<String> categoryObjKeyList = CtuUtil.makeTokens(fs.getValue("categoryObjKeys"),",");
		if(categoryObjKeyList.isEmpty()) {
			return ;
		}
		
		List<DailyReportEquipmentCategorySetting> allEqSettingList = getAllDailyReportEquipmentCategorySettings(companyKey, projObjKey);
		for(DailyReportEquipmentCategorySetting eqSetting : allEqSettingList) {
			categoryObjKeyList.remove(eqSetting.getCategoryObjKey()+"");
		}
		
		EquipmentTreeRoot eqRoot = equipmentIF.loadEquipmentTreeRoot(companyKey);
		EquipmentCategory equipCategory = null;
		int seqNo = allEqSettingList.size();
		String categoryCode, categoryUnit;
		for(int categoryObjKey : TMServerUtil.toIntegerList(categoryObjKeyList)) {
			categoryCode = "";
			categoryUnit = "";
			// A category missing from the equipment tree still gets a setting, with an empty code
			// and unit.
			equipCategory = eqRoot.getCategory(categoryObjKey);
			if(equipCategory != null) {
				categoryCode = equipCategory.getEquipmentCategoryBase().getCode();
				categoryUnit = equipCategory.getDefaultUnit();
			}
			dailyReportDao.createDailyReportEquipmentCategorySetting(companyKey, projObjKey, categoryObjKey, categoryCode, categoryUnit, ++seqNo);
		}
	}
	
}
