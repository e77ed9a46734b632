package com.fenmetia.tm.server;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.app.AppConstants;
import com.fenmetia.tm.data.User;
import java.util.ArrayList;
import java.util.List;
import org.springframework.stereotype.Service;

/**
 * Splits one batch form into a form per subproject or achievement key, validating each as it goes.
 */
@Service
public class SPProjIFImpl implements SPProjIF {


	@Override
	public List<FormSetting> separateBatchUpdateSpSubprojFormSetting(User user, FormSetting fs) throws ValidationException, ServerException {
		List<FormSetting> allFsList = new ArrayList<FormSetting>();
		
		CtuResourceBundle rb = user.getResourceBundle();
		
		// Keys that fail to parse or are negative are skipped without any message.
		List<String> subprojectKeyList = CtuUtil.makeTokens(fs.getValue("subprojectKey"), ",");
		for (String subprojectKeyStr : subprojectKeyList) {
			int subprojectKey = -1;
			try {
				subprojectKey = Integer.parseInt(subprojectKeyStr);
			} catch (Exception ex) {
				continue;
			}
			if (subprojectKey < 0) continue;

			// The suffix ties a parent field to one subproject: for key 12 the parent holds
			// "commissioned_fund_12", and the child gets the value under "commissioned_fund".
			// Validation reads the suffixed name from the parent form, not from the child.
			String batchAttrSuffix = String.format("_%s", subprojectKey);
			FormSetting childFs = new FormSetting();
			// A fresh exception per key, so each subproject's messages stand alone.
			ValidationException ve = new ValidationException();
			
			childFs.put("subprojectKey", String.valueOf(subprojectKey));
			
			TMServerUtil.separateBatchFormSettingValue(fs, "original_labor_task_key", batchAttrSuffix, childFs);
			BasicValidation.validateEmpty(fs, "original_labor_task_key" + batchAttrSuffix, rb.getString("wm.label.sp_subproj_original_labor_task_key"), false, ve);	

			TMServerUtil.separateBatchFormSettingValue(fs, "subproject_summary", batchAttrSuffix, childFs);
			BasicValidation.validateEmpty(fs, "subproject_summary" + batchAttrSuffix, rb.getString("wm.label.sp_subproj_subproject_summary"), false, ve);	
			
			TMServerUtil.separateBatchFormSettingValue(fs, "subproject_unit", batchAttrSuffix, childFs);
			
			TMServerUtil.separateBatchFormSettingValue(fs, "commissioned_fund", batchAttrSuffix, childFs);
			BasicValidation.validateDouble(fs, "commissioned_fund" + batchAttrSuffix, rb.getString("wm.label.sp_subproj_commissioned_fund"), false, true, ve);	
			// Null means the field was not sent for this key, which is not the same as a sent
			// zero; the sum checks below depend on that difference.
			Double commissionedFund = (childFs.containsKey("commissioned_fund")) ? childFs.getDouble("commissioned_fund", 0d, 0d, 3) : null;

			TMServerUtil.separateBatchFormSettingValue(fs, "owned_fund", batchAttrSuffix, childFs);
			BasicValidation.validateDouble(fs, "owned_fund" + batchAttrSuffix, rb.getString("wm.label.sp_subproj_owned_fund"), false, true, ve);	
			Double ownedFund = (childFs.containsKey("owned_fund")) ? childFs.getDouble("owned_fund", 0d, 0d, 3) : null;

			TMServerUtil.separateBatchFormSettingValue(fs, "salary_commissioned_fund", batchAttrSuffix, childFs);			
			BasicValidation.validateDouble(fs, "salary_commissioned_fund" + batchAttrSuffix, rb.getString("wm.label.sp_subproj_item_commissioned_fund") + " " + rb.getString("wm.label.sp_subproj_salary_fund"), false, true, ve);	
			Double salaryCommissionedFund = (childFs.containsKey("salary_commissioned_fund")) ? childFs.getDouble("salary_commissioned_fund", 0d, 0d, 3) : null;
			
			TMServerUtil.separateBatchFormSettingValue(fs, "management_commissioned_fund", batchAttrSuffix, childFs);
			BasicValidation.validateDouble(fs, "management_commissioned_fund" + batchAttrSuffix, rb.getString("wm.label.sp_subproj_item_commissioned_fund") + " " + rb.getString("wm.label.sp_subproj_management_fund"), false, true, ve);
			Double managementCommissionedFund = (childFs.containsKey("management_commissioned_fund")) ? childFs.getDouble("management_commissioned_fund", 0d, 0d, 3) : null;
			
			TMServerUtil.separateBatchFormSettingValue(fs, "others_commissioned_fund", batchAttrSuffix, childFs);
			BasicValidation.validateDouble(fs, "others_commissioned_fund" + batchAttrSuffix, rb.getString("wm.label.sp_subproj_item_commissioned_fund") + " " + rb.getString("wm.label.sp_subproj_others_fund"), false, true, ve);
			Double othersCommissionedFund = (childFs.containsKey("others_commissioned_fund")) ? childFs.getDouble("others_commissioned_fund", 0d, 0d, 3) : null;
			
			TMServerUtil.separateBatchFormSettingValue(fs, "business_tax_commissioned_fund", batchAttrSuffix, childFs);
			BasicValidation.validateDouble(fs, "business_tax_commissioned_fund" + batchAttrSuffix, rb.getString("wm.label.sp_subproj_item_commissioned_fund") + " " + rb.getString("wm.label.sp_subproj_business_tax_fund"), false, true, ve);
			Double businessTaxCommissionedFund = (childFs.containsKey("business_tax_commissioned_fund")) ? childFs.getDouble("business_tax_commissioned_fund", 0d, 0d, 3) : null;
			
			TMServerUtil.separateBatchFormSettingValue(fs, "public_commissioned_fund", batchAttrSuffix, childFs);
			BasicValidation.validateDouble(fs, "public_commissioned_fund" + batchAttrSuffix, rb.getString("wm.label.sp_subproj_item_commissioned_fund") + " " + rb.getString("wm.label.sp_subproj_public_fund"), false, true, ve);
			Double publicCommissionedFund = (childFs.containsKey("public_commissioned_fund")) ? childFs.getDouble("public_commissioned_fund", 0d, 0d, 3) : null;
			
			
			TMServerUtil.separateBatchFormSettingValue(fs, "salary_owned_fund", batchAttrSuffix, childFs);
			BasicValidation.validateDouble(fs, "salary_owned_fund" + batchAttrSuffix, rb.getString("wm.label.sp_subproj_item_owned_fund") + " " + rb.getString("wm.label.sp_subproj_salary_fund"), false, true, ve);	
			Double salaryOwnedFund = (childFs.containsKey("salary_owned_fund")) ? childFs.getDouble("salary_owned_fund", 0d, 0d, 3) : null;
			
			TMServerUtil.separateBatchFormSettingValue(fs, "management_owned_fund", batchAttrSuffix, childFs);
			BasicValidation.validateDouble(fs, "management_owned_fund" + batchAttrSuffix, rb.getString("wm.label.sp_subproj_item_owned_fund") + " " + rb.getString("wm.label.sp_subproj_management_fund"), false, true, ve);
			Double managementOwnedFund = (childFs.containsKey("management_owned_fund")) ? childFs.getDouble("management_owned_fund", 0d, 0d, 3) : null;
			
			TMServerUtil.separateBatchFormSettingValue(fs, "others_owned_fund", batchAttrSuffix, childFs);
			BasicValidation.validateDouble(fs, "others_owned_fund" + batchAttrSuffix, rb.getString("wm.label.sp_subproj_item_owned_fund") + " " + rb.getString("wm.label.sp_subproj_others_fund"), false, true, ve);
			Double othersOwnedFund = (childFs.containsKey("others_owned_fund")) ? childFs.getDouble("others_owned_fund", 0d, 0d, 3) : null;
			
			TMServerUtil.separateBatchFormSettingValue(fs, "business_tax_owned_fund", batchAttrSuffix, childFs);
			BasicValidation.validateDouble(fs, "business_tax_owned_fund" + batchAttrSuffix, rb.getString("wm.label.sp_subproj_item_owned_fund") + " " + rb.getString("wm.label.sp_subproj_business_tax_fund"), false, true, ve);
			Double businessTaxOwnedFund = (childFs.containsKey("business_tax_owned_fund")) ? childFs.getDouble("business_tax_owned_fund", 0d, 0d, 3) : null;
			
			TMServerUtil.separateBatchFormSettingValue(fs, "public_owned_fund", batchAttrSuffix, childFs);
			BasicValidation.validateDouble(fs, "public_owned_fund" + batchAttrSuffix, rb.getString("wm.label.sp_subproj_item_owned_fund") + " " + rb.getString("wm.label.sp_subproj_public_fund"), false, true, ve);
			Double publicOwnedFund = (childFs.containsKey("public_owned_fund")) ? childFs.getDouble("public_owned_fund", 0d, 0d, 3) : null;
			
			TMServerUtil.separateBatchFormSettingValue(fs, "note", batchAttrSuffix, childFs);
			
			
			// The total is checked or filled in only when all five commissioned parts were sent.
			// Example: 100 + 20 + 5 + 3 + 2 = 130. A sent commissioned_fund must equal 130
			// exactly; if none was sent, the child gets "130.0".
			if (salaryCommissionedFund != null && managementCommissionedFund != null && othersCommissionedFund != null && businessTaxCommissionedFund != null && publicCommissionedFund != null) {
				//檢查金額
				double commissionedFundTotal = CtuUtil.countDoubleAdd(salaryCommissionedFund, managementCommissionedFund, othersCommissionedFund, businessTaxCommissionedFund, publicCommissionedFund);
				if (commissionedFund != null) {
					// This is an exact double comparison, so the sent value must match the
					// computed sum with no tolerance.
					if (commissionedFundTotal != commissionedFund) {
						ve.addMessage("commissioned_fund" + batchAttrSuffix, rb.getString("wm.label.sp_subproj_commissioned_fund"), false, "msg.validation.sp_subproj_commissioned_fund_not_match");
						
						// The mark goes on the parent form under the suffixed name, so it flags
						// the row the user submitted.
						fs.markLabel("commissioned_fund" + batchAttrSuffix);					
					}
				} else {
					childFs.put("commissioned_fund", String.valueOf(commissionedFundTotal));
				}
			}
			
			// Same rule as for the commissioned parts, applied to the five owned parts.
			if (salaryOwnedFund != null && managementOwnedFund != null && othersOwnedFund != null && businessTaxOwnedFund != null && publicOwnedFund != null) {
				//檢查金額
				double ownedFundTotal = CtuUtil.countDoubleAdd(salaryOwnedFund, managementOwnedFund, othersOwnedFund, businessTaxOwnedFund, publicOwnedFund);
				if (ownedFund != null) {
					if (ownedFundTotal != ownedFund) {
						ve.addMessage("owned_fund" + batchAttrSuffix, rb.getString("wm.label.sp_subproj_owned_fund"), false, "msg.validation.sp_subproj_owned_fund_not_match");
					
						fs.markLabel("owned_fund" + batchAttrSuffix);
					}
				} else {
					childFs.put("owned_fund", String.valueOf(ownedFundTotal));
				}
			}
			
			// The first subproject with errors throws, so the caller never sees any of the
			// children already collected.
			if (ve.hasMessage()) {
				// For batches built from a spreadsheet, a row message goes first and the field
				// messages follow. Example: a stored row number of 4 is reported as 5.
				if (fs.containsKey("subprojectExcelRowNum" + batchAttrSuffix)) {
					ValidationException tmpVe = ve;
					ve = new ValidationException();
					ve.addMessageWithArgs("msg.validation.batch_process_excel_data_at_row", fs.getInt("subprojectExcelRowNum" + batchAttrSuffix, 0) + 1);
					ve.addMessages(tmpVe.getMessages());
				}
				throw ve;
			}
			
			
			allFsList.add(childFs);
		}

		return allFsList;
	}

	@Override
	public List<FormSetting> separateBatchUpdateSpSubprojInfoFormSetting(User user, FormSetting fs) throws ValidationException, ServerException {
		List<FormSetting> allFsList = new ArrayList<FormSetting>();
	
		CtuResourceBundle rb = user.getResourceBundle();
		// This exception is shared by every key in the loop, but it is thrown as soon as it holds
		// a message, so only one key's messages ever reach the caller.
		ValidationException ve = new ValidationException();
		
		List<String> subprojectKeyList = CtuUtil.makeTokens(fs.getValue("subprojectKey"), ",");
		for (String subprojectKeyStr : subprojectKeyList) {
			int subprojectKey = -1;
			try {
				subprojectKey = Integer.parseInt(subprojectKeyStr);
			} catch (Exception ex) {
				continue;
			}
			if (subprojectKey < 0) continue;
			
			String batchAttrSuffix = String.format("_%s", subprojectKey);
			FormSetting childFs = new FormSetting();
			
			childFs.put("subprojectKey", String.valueOf(subprojectKey));

			TMServerUtil.separateBatchFormSettingValue(fs, "original_labor_task_key", batchAttrSuffix, childFs);
			BasicValidation.validateEmpty(fs, "original_labor_task_key" + batchAttrSuffix, rb.getString("wm.label.sp_subproj_info_original_labor_task_key"), false, ve);	

			TMServerUtil.separateBatchFormSettingValue(fs, "plan_subproject_summary", batchAttrSuffix, childFs);
			BasicValidation.validateEmpty(fs, "plan_subproject_summary" + batchAttrSuffix, rb.getString("wm.label.sp_subproj_info_plan_subproject_summary"), false, ve);	
			
			TMServerUtil.separateBatchFormSettingValue(fs, "actual_subproject_summary", batchAttrSuffix, childFs);
			BasicValidation.validateEmpty(fs, "actual_subproject_summary" + batchAttrSuffix, rb.getString("wm.label.sp_subproj_info_actual_subproject_summary"), false, ve);	
			
			TMServerUtil.separateBatchFormSettingValue(fs, "status", batchAttrSuffix, childFs);
			// Null means no status was sent, and then none of the status-dependent checks below
			// run.
			Integer status = (childFs.containsKey("status")) ? childFs.getInt("status", 0) : null;

			TMServerUtil.separateBatchFormSettingValue(fs, "verified_finish_season", batchAttrSuffix, childFs);
			BasicValidation.validateInteger(fs, "verified_finish_season" + batchAttrSuffix, rb.getString("wm.label.sp_subproj_info_verified_finish_season"), false, true, ve);
			
			TMServerUtil.separateBatchFormSettingValue(fs, "plan_subcontract_unit", batchAttrSuffix, childFs);

			TMServerUtil.separateBatchFormSettingValue(fs, "subproject_budget", batchAttrSuffix, childFs);
			BasicValidation.validateDouble(fs, "subproject_budget" + batchAttrSuffix, rb.getString("wm.label.sp_subproj_info_subproject_budget"), false, true, ve);

			TMServerUtil.separateBatchFormSettingValue(fs, "actual_subcontract_unit", batchAttrSuffix, childFs);
			
			TMServerUtil.separateBatchFormSettingValue(fs, "contract_commissioned_fund", batchAttrSuffix, childFs);
			BasicValidation.validateDouble(fs, "contract_commissioned_fund" + batchAttrSuffix, rb.getString("wm.label.sp_subproj_info_contract_commissioned_fund"), false, true, ve);
			Double contractCommissionedFund = (childFs.containsKey("contract_commissioned_fund")) ? childFs.getDouble("contract_commissioned_fund", 0d, 0d, 3) : null;
			
			TMServerUtil.separateBatchFormSettingValue(fs, "contract_owned_fund", batchAttrSuffix, childFs);
			BasicValidation.validateDouble(fs, "contract_owned_fund" + batchAttrSuffix, rb.getString("wm.label.sp_subproj_info_contract_owned_fund"), false, true, ve);
			Double contractOwnedFund = (childFs.containsKey("contract_owned_fund")) ? childFs.getDouble("contract_owned_fund", 0d, 0d, 3) : null;
			
			TMServerUtil.separateBatchFormSettingValue(fs, "note", batchAttrSuffix, childFs);
			
			TMServerUtil.separateBatchFormSettingValue(fs, "original_subproject_key", batchAttrSuffix, childFs);
			
			// Status 2 makes some fields required, but only those this key actually sent.
			if (status != null && status == 2) {
				if (childFs.containsKey("verified_finish_season"))
					BasicValidation.validateEmpty(fs, "verified_finish_season" + batchAttrSuffix, rb.getString("wm.label.sp_subproj_info_verified_finish_season"), false, ve);
				
				if (childFs.containsKey("actual_subcontract_unit"))
					BasicValidation.validateEmpty(fs, "actual_subcontract_unit" + batchAttrSuffix, rb.getString("wm.label.sp_subproj_info_actual_subcontract_unit"), false, ve);
				
				// The contract amounts must be filled only when both were sent for this key.
				if (contractCommissionedFund != null && contractOwnedFund != null) { //兩項金額皆有收到資料
					BasicValidation.validateEmpty(fs, "contract_commissioned_fund" + batchAttrSuffix, rb.getString("wm.label.sp_subproj_info_contract_commissioned_fund"), false, ve);
					
					BasicValidation.validateEmpty(fs, "contract_owned_fund" + batchAttrSuffix, rb.getString("wm.label.sp_subproj_info_contract_owned_fund"), false, ve);
				}
			}
			
			if (ve.hasMessage()) {
				throw ve;
			}
			
			allFsList.add(childFs);			
		}

		
		
		return allFsList;
	}

	@Override
	public List<FormSetting> separateBatchUpdateSpResearchAchievementFormSetting(User user, FormSetting fs, int achievementType) throws ValidationException, ServerException {
		List<FormSetting> allFsList = new ArrayList<FormSetting>();
	
		CtuResourceBundle rb = user.getResourceBundle();
		ValidationException ve = new ValidationException();
		
		// achievementType indexes both tables, so a value outside their range throws
		// ArrayIndexOutOfBoundsException. Both rows are read in parallel by field position, so the
		// requirement row must be at least as long as the type row.
		Integer[] childSpRaTypeArray = AppConstants.SP_RESEARCH_ACHIEVEMENT_TYPE[achievementType];
		Boolean[] childSpRaTypeRequirementArray = AppConstants.SP_RESEARCH_ACHIEVEMENT_TYPE_REQUIREMENT[achievementType];
		
		List<String> achievementKeyList = CtuUtil.makeTokens(fs.getValue("achievementKey"), ",");
		for (String achievementKeyStr : achievementKeyList) {
			int achievementKey = -1;
			try {
				achievementKey = Integer.parseInt(achievementKeyStr);
			} catch (Exception ex) {
				continue;
			}
			if (achievementKey < 0) continue;

			String batchAttrSuffix = String.format("_%s", achievementKey);
			FormSetting childFs = new FormSetting();
			
			childFs.put("achievementKey", String.valueOf(achievementKey));
			
			for (int i=0; i<childSpRaTypeArray.length; i++) {
				int childSpRaType = childSpRaTypeArray[i];

				
				// Fields are named by position. Example: position 2 for achievement key 7 is read
				// from "xda2_7", and its label key is "wm.label.sp_ra_<achievementType>_2".
				TMServerUtil.separateBatchFormSettingValue(fs, "xda" + i, batchAttrSuffix, childFs);
				// A null entry in the requirement row throws NullPointerException when unboxed.
				if (childSpRaTypeRequirementArray[i])
					BasicValidation.validateEmpty(fs, "xda" + i + batchAttrSuffix, rb.getString(String.format("wm.label.sp_ra_%s_%s", achievementType, i)), false, ve);	

				
				// The type code picks the format check: 1 integer, 11 long, 8 double, 3 date. Any
				// other code gets no format check.
				switch (childSpRaType) {
					case 1:
						BasicValidation.validateInteger(fs, "xda" + i + batchAttrSuffix, rb.getString(String.format("wm.label.sp_ra_%s_%s", achievementType, i)), false, true, ve);	
						break;
					case 11:
						BasicValidation.validateLong(fs, "xda" + i + batchAttrSuffix, rb.getString(String.format("wm.label.sp_ra_%s_%s", achievementType, i)), false, true, ve);	
						break;						
					case 8:
						BasicValidation.validateDouble(fs, "xda" + i + batchAttrSuffix, rb.getString(String.format("wm.label.sp_ra_%s_%s", achievementType, i)), false, true, ve);	
						break;	
					case 3:
						BasicValidation.validateDate(fs, "xda" + i + batchAttrSuffix, rb.getString(String.format("wm.label.sp_ra_%s_%s", achievementType, i)), false, true, ve);	
						break;								
					default:
						break;
				}				
			}
			
			if (ve.hasMessage()) {
				throw ve;
			}
			
			allFsList.add(childFs);

		}
		
		return allFsList;
	}
	
	
	
}
