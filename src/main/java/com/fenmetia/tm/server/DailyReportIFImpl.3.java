/*
 * Imports daily reports from Excel and manages daily-report settings and contractors for a
 * company's projects. The Excel import reads the sheet into a string grid and finds a starting
 * cell. It turns every non-empty row into FormSetting fields named with the suffix "_<rowIndex>",
 * then hands the whole form to validateBatchDailyReport and batchUpdateDailyReport. Settings live
 * per company and project, with project key 0 used as the company template that
 * createCompanyDailyReportDefaultSettings fills and cloneDailyReportSettings copies from.
 * Contractor lists merge stored contractor records with dummy entries built from non-suspended
 * project members, grouped by the org key DailyReportContractor.fetchOrgObjKey derives from each
 * user.
 */
package com.fenmetia.tm.server;
import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.Literal;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.DailyReport;
import com.fenmetia.tm.data.DailyReportContractor;
import com.fenmetia.tm.data.DailyReportEquipmentCategorySetting;
import com.fenmetia.tm.data.DailyReportHumanResource;
import com.fenmetia.tm.data.DailyReportHumanResourceSetting;
import com.fenmetia.tm.data.DailyReportQuestionSetting;
import com.fenmetia.tm.data.ProjTeam;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.dao.DailyReportDaoIF;

import java.awt.Point;
import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import org.apache.commons.lang3.Strings;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Spring service whose only state is the injected DAO and project service, so its methods share no
 * per-call data.
 */
@Service
public class DailyReportIFImpl implements DailyReportIF {

	private static final Logger log = LoggerFactory.getLogger(DailyReportIFImpl.class);
	
	/**
	 * Every read and write of reports, settings and contractors goes through this DAO.
	 */
	@Autowired private DailyReportDaoIF dailyReportDao;
	/**
	 * Used only to read the project team, whose members supply the dummy contractors and the
	 * org-key validity check.
	 */
	@Autowired private ProjectIF projectIF;
	
	/**
	 * Builds one FormSetting from the whole sheet and runs validation before the batch update. A
	 * missing or unreadable file, a missing starting point and any exception while packing rows
	 * are each reported as a ValidationException with a message key, never as the raw exception.
	 */
	@Override
	public void updateDailyReportByExcel(final Company company, final User user, final int projObjKey, final File file, final CtuDate projStartDate) throws ValidationException, ServerException {
		final CtuResourceBundle rb = user.getResourceBundle();
		final ValidationException ve = new ValidationException();
		// Get all row data of Excel
		String[][] allRowDataArray = null;

		try {
			// A null file leaves the array null, so it falls into the same failure path as a file
			// that could not be parsed.
			if(file != null) {
				allRowDataArray = TMServerUtil.processExcelToStringArray(file);
			}
			// Throwing inside the try sends both cases to the catch below, so they share one
			// message and one log line.
			if(allRowDataArray == null) {throw new Exception("allRowDataArray is null");}
		} catch (Exception e) {
			ve.addMessage("msg.validation.not_legal_org_excel_file");
			log.warn("Update Daily Report By Excel failed!", e);
			throw ve;
		}
		
		// Get starting point of data inside Excel, startingPoint.getX() is row No.(start from ZERO); startingPoint.getY() is column No.(start from ZERO)
		Point startingPoint = TMServerUtil.getStartingPointOfExcel(allRowDataArray, String.valueOf(10101010));
		// A null result means no starting point was found in the grid; this gets its own message
		// key, separate from the unreadable-file case.
		if(startingPoint == null) {
			ve.addMessage("msg.invalid_batch_task_file");
			log.warn("Update Daily Report By Excel failed! indexArray is null");
			throw ve;
		}
		
		// Build refValueArray of forenoon & afternoon weather to fit the drop list, validate via indexOf to check illegal data
		final List<String> forenoonWeatherRefValueArray = new ArrayList<>();
		// Index 0 is the empty entry, so a blank cell gives indexOf 0 and unknown text gives -1;
		// both end up as "" because only indexes above 0 are stored. A cell matching the second
		// label is stored as "2".
		forenoonWeatherRefValueArray.add("");
		for(int i = 1; i <= 3; i++) {
			forenoonWeatherRefValueArray.add(rb.getString("wm.label.daily_report_forenoon_weather_" + i));
		}
		final List<String> afternoonWeatherRefValueArray = new ArrayList<>();
		afternoonWeatherRefValueArray.add("");
		for(int i = 1; i <= 3; i++) {
			afternoonWeatherRefValueArray.add(rb.getString("wm.label.daily_report_afternoon_weather_" + i));
		}
		
		// Loaded once and reused for every row; the order of these lists fixes which sheet column
		// each value is read from, so it must match the column layout of the sheet.
		final List<DailyReportHumanResourceSetting> allHrSettingList = getAllDailyReportHumanResourceSettings(company.getCompanyKey(), projObjKey);
		final List<DailyReportEquipmentCategorySetting> allEqSettingList = getAllDailyReportEquipmentCategorySettings(company.getCompanyKey(), projObjKey);
		final List<DailyReportQuestionSetting> allQuestionList = getAllDailyReportQuestionSettings(company.getCompanyKey(), projObjKey, true);
		// The org key comes from the uploading user, not from the sheet, so every imported row
		// gets the same org.
		int orgObjKey = DailyReportContractor.fetchOrgObjKey(user);
		
		// Pack data outside Excel to FormSetting
		final FormSetting dummyFs = new FormSetting<>();
		try {
			// Example: a starting point at row 3, column 1 reads data from row 5, and the first
			// value (report date) from column 2, because currentColumn is pre-incremented before
			// every read.
			final int startingPointRow = (int)startingPoint.getX() + 2; // Data rows start two rows below the starting point
			final int startingPointColumn = (int)startingPoint.getY();
			List<String> rowNo = new ArrayList<>();
			// Loop thru rows 
			for(int i = startingPointRow; i < allRowDataArray.length; i++) {
				String[] thisRowDataArray = allRowDataArray[i];
				// Empty rows are skipped before their index is added to rowNo, so they produce no
				// fields and are not validated or saved.
				if(TMServerUtil.isEmptyRowDataOfExcel(thisRowDataArray, startingPointColumn)) {continue;}
				
				// Load all columns in this row, thisColumnSize will tell us if columns with blank data (columns without any value) have been skipped or not.
				int thisColumnSize = thisRowDataArray.length;
				int currentColumn = startingPointColumn;
				// The suffix is the array row index, so field names such as report_date_5 and the
				// entries in dailyReportRowNo both refer to the same sheet row.
				String fsNameSuffix = "_" + i;
				int tempColumnValue = -1;
				rowNo.add(String.valueOf(i));
				dummyFs.put("org_obj_key" + fsNameSuffix, orgObjKey + ""); // Retrieved from user
				dummyFs.put("report_date" + fsNameSuffix, (thisColumnSize > ++currentColumn) ? thisRowDataArray[currentColumn] : ""); 
				// The weather text is turned into its position in the reference list, so the
				// stored value is a 1-based option number, not the label.
				tempColumnValue = (thisColumnSize > ++currentColumn) ? forenoonWeatherRefValueArray.indexOf(thisRowDataArray[currentColumn]) : 0;
				dummyFs.put("forenoon_weather" + fsNameSuffix, (tempColumnValue > 0) ? tempColumnValue + "" : "");
				tempColumnValue = (thisColumnSize > ++currentColumn) ? afternoonWeatherRefValueArray.indexOf(thisRowDataArray[currentColumn]) : 0;
				dummyFs.put("afternoon_weather" + fsNameSuffix, (tempColumnValue > 0) ? tempColumnValue + "" : "");
				dummyFs.put("schedule_percentage" + fsNameSuffix, (thisColumnSize > ++currentColumn) ? thisRowDataArray[currentColumn] : ""); // Excel Data
				dummyFs.put("performance_percentage" + fsNameSuffix, (thisColumnSize > ++currentColumn) ? thisRowDataArray[currentColumn] : ""); // Excel Data
				
				// Loop thru questions and human resources / equipment (since human resources / equipment are under certain column of questions)
				for (DailyReportQuestionSetting question : allQuestionList) {
					// A human-resource/equipment question has no answer column of its own. It uses
					// one column per human-resource setting and then one per equipment setting, so
					// with 19 and 10 settings it takes up 29 consecutive columns.
					if(question.isHumanResourceOrEquipmentCategory()) {
						// Loop thru all human resources and equipment because we must look up these data via columns (just like questions)
						for (DailyReportHumanResourceSetting hrSetting : allHrSettingList) {
							// Human resources and equipment share the usage_amount_ prefix; human
							// resources are keyed by genHumanResourceSettingMapKey and equipment
							// by category key.
							dummyFs.put(String.format("usage_amount_%s%s", DailyReportHumanResourceSetting.genHumanResourceSettingMapKey(hrSetting), fsNameSuffix), (thisColumnSize > ++currentColumn) ? thisRowDataArray[currentColumn] : ""); // Excel Data
						}
						for (DailyReportEquipmentCategorySetting eqSetting : allEqSettingList) {
							dummyFs.put(String.format("usage_amount_%s%s", eqSetting.getCategoryObjKey(), fsNameSuffix), (thisColumnSize > ++currentColumn) ? thisRowDataArray[currentColumn] : ""); // Excel Data
						}
					} else {
						// Use question ref No. as the key value
						dummyFs.put(String.format("answer%s%s", question.getQuestionRefNo(), fsNameSuffix), (thisColumnSize > ++currentColumn) ? thisRowDataArray[currentColumn] : ""); // Excel Data
					}
				}
			}
			// The comma-joined row indexes, for example "5,6,8", are what later steps iterate to
			// find each row's suffixed fields.
			final String dailyReportRowNo = CtuUtil.joinTokens(rowNo, ",");
			dummyFs.put("dailyReportRowNo", dailyReportRowNo);
		} catch (Exception e) {
			ve.addMessage("msg.invalid_batch_task_file");
			log.warn("Update Daily Report By Excel failed!", e);
			throw ve;
		}
		
		// Only the presence of this key matters here; its value is empty.
		dummyFs.put("showExcelValidation", ""); // Show the Excel field names instead of the UI field names in the Excel validation message
		
		validateBatchDailyReport(company, projObjKey, user, dummyFs, projStartDate);
		
		batchUpdateDailyReport(company, user, projObjKey, dummyFs, null);
		return;
	}
	
	@Override
	@Transactional
	public void updateDailyReportFrozenFlag(final int companyKey, final User user, final DailyReport dailyReport, final boolean isFrozen) {
		// Thin transactional wrapper; the DAO does the whole update.
		dailyReportDao.updateDailyReportFrozenFlag(companyKey, user, dailyReport, isFrozen);
		return;
	}
	
	@Override
	@Transactional
	public void enableProjDailyReport(final int companyKey, final int projObjKey) {
		final int enabled = 1;
		// The project's settings are cleared through the DAO first, and then only the
		// project-setting record is created again here, with enabled set to 1.
		dailyReportDao.deleteAllCompanyDailyReportSettingOfProjects(companyKey, projObjKey);
		dailyReportDao.createProjectDailyReportSetting(companyKey, projObjKey, enabled);
		return;
	}
	
	@Override
	@Transactional
	public void createCompanyDailyReportDefaultSettings(final int companyKey) {
		// Daily report is disabled by default
		final int enabled = 0;
		// Project key 0 holds the company-wide template, which
		// cloneCompanyDailyReportDefaultSettings later copies to real projects.
		final int projObjKey = 0;
		
		int id = 1;
		
		// Default setting list of human resources
		List<String[]> hrSettingList = new ArrayList<>();
		// Each entry is {setting number, label resource key, sort order}. The numbers are parsed
		// to int when stored, and the question links below refer to them by setting number.
		hrSettingList.add(new String[] {"1", "wm.label.daily_report_human_resource_01", "0"});
		hrSettingList.add(new String[] {"2", "wm.label.daily_report_human_resource_02", "1"});
		hrSettingList.add(new String[] {"3", "wm.label.daily_report_human_resource_03", "2"});
		hrSettingList.add(new String[] {"4", "wm.label.daily_report_human_resource_04", "3"});
		hrSettingList.add(new String[] {"5", "wm.label.daily_report_human_resource_05", "4"});
		hrSettingList.add(new String[] {"6", "wm.label.daily_report_human_resource_06", "5"});
		hrSettingList.add(new String[] {"7", "wm.label.daily_report_human_resource_07", "6"});
		hrSettingList.add(new String[] {"8", "wm.label.daily_report_human_resource_08", "7"});
		hrSettingList.add(new String[] {"9", "wm.label.daily_report_human_resource_09", "8"});
		hrSettingList.add(new String[] {"10", "wm.label.daily_report_human_resource_10", "9"});
		hrSettingList.add(new String[] {"11", "wm.label.daily_report_human_resource_11", "10"});
		hrSettingList.add(new String[] {"12", "wm.label.daily_report_human_resource_12", "11"});
		hrSettingList.add(new String[] {"13", "wm.label.daily_report_human_resource_13", "12"});
		hrSettingList.add(new String[] {"14", "wm.label.daily_report_human_resource_14", "13"});
		hrSettingList.add(new String[] {"15", "wm.label.daily_report_human_resource_15", "14"});
		hrSettingList.add(new String[] {"16", "wm.label.daily_report_human_resource_16", "15"});
		hrSettingList.add(new String[] {"17", "wm.label.daily_report_human_resource_17", "16"});
		hrSettingList.add(new String[] {"18", "wm.label.daily_report_human_resource_18", "17"});
		hrSettingList.add(new String[] {"19", "wm.label.daily_report_human_resource_19", "18"});
		
		// Default setting list of equipments
		List<String[]> equipmentSettingList = new ArrayList<>();
		// Same layout as the human-resource entries: setting number, label key, sort order.
		equipmentSettingList.add(new String[] {"1", "wm.label.daily_report_equipment_01", "0"});
		equipmentSettingList.add(new String[] {"2", "wm.label.daily_report_equipment_02", "1"});
		equipmentSettingList.add(new String[] {"3", "wm.label.daily_report_equipment_03", "2"});
		equipmentSettingList.add(new String[] {"4", "wm.label.daily_report_equipment_04", "3"});
		equipmentSettingList.add(new String[] {"5", "wm.label.daily_report_equipment_05", "4"});
		equipmentSettingList.add(new String[] {"6", "wm.label.daily_report_equipment_06", "5"});
		equipmentSettingList.add(new String[] {"7", "wm.label.daily_report_equipment_07", "6"});
		equipmentSettingList.add(new String[] {"8", "wm.label.daily_report_equipment_08", "7"});
		equipmentSettingList.add(new String[] {"9", "wm.label.daily_report_equipment_09", "8"});
		equipmentSettingList.add(new String[] {"10", "wm.label.daily_report_equipment_10", "9"});
		
		// Default setting list of questions
		List<String[]> questionSettingList = new ArrayList<>();
		// Question entries hold ref no (parsed as float), label key and sort order. The sort
		// orders skip 4 and 6 on either side of the human-resource/equipment group at order 5.
		questionSettingList.add(new String[] {"0.1", "wm.label.daily_report_question_01", "0", String.valueOf(id++)});
		questionSettingList.add(new String[] {"0.2", "wm.label.daily_report_question_02", "1", String.valueOf(id++)});
		questionSettingList.add(new String[] {"0.3", "wm.label.daily_report_question_03", "2", String.valueOf(id++)});
		questionSettingList.add(new String[] {"0.4", "wm.label.daily_report_question_04", "3", String.valueOf(id++)});
		questionSettingList.add(new String[] {"1", "wm.label.daily_report_human_resource_and_equipment", "5", String.valueOf(id++)}); // Have a gap in question refNo which is considered as the human resource/equipment group
		questionSettingList.add(new String[] {"2", "wm.label.daily_report_question_05", "7", String.valueOf(id++)});
		questionSettingList.add(new String[] {"3", "wm.label.daily_report_question_06", "8", String.valueOf(id++)});
		questionSettingList.add(new String[] {"4", "wm.label.daily_report_question_07", "9", String.valueOf(id++)});
		questionSettingList.add(new String[] {"5", "wm.label.daily_report_question_08", "10", String.valueOf(id++)});
		questionSettingList.add(new String[] {"6", "wm.label.daily_report_question_09", "11", String.valueOf(id++)});
		questionSettingList.add(new String[] {"7", "wm.label.daily_report_question_10", "12", String.valueOf(id++)});
		questionSettingList.add(new String[] {"8", "wm.label.daily_report_question_11", "13", String.valueOf(id++)});
		questionSettingList.add(new String[] {"9", "wm.label.daily_report_question_12", "14", String.valueOf(id++)});
		questionSettingList.add(new String[] {"10", "wm.label.daily_report_question_13", "15", String.valueOf(id++)});
		questionSettingList.add(new String[] {"11", "wm.label.daily_report_question_14", "16", String.valueOf(id++)});
		
		// Copy default value to daily_report_human_resource_setting table
		for (String[] strArray: hrSettingList) {
			// One settings row per default entry, all under project 0.
			dailyReportDao.createDailyReportHumanResourceSetting(companyKey, projObjKey, Integer.parseInt(strArray[0]), strArray[1], Integer.parseInt(strArray[2]), false);
		}
		
		// Copy default value to daily_report_equipment_category_setting table
		for (String[] strArray: equipmentSettingList) {
			dailyReportDao.createDailyReportEquipmentCategorySetting(companyKey, projObjKey, Integer.parseInt(strArray[0]), strArray[1], Integer.parseInt(strArray[2]), false);
		}
		
		// Copy default value to daily_report_question_setting table
		for (String[] strArray: questionSettingList) {
			// For questions only
			dailyReportDao.createDailyReportQuestionSetting(companyKey, projObjKey, Float.parseFloat(strArray[0]), strArray[1], Integer.parseInt(strArray[2]), false);
			
			// Extra but must operation for human resources, equipments
			if("wm.label.daily_report_human_resource_and_equipment".equals(strArray[1])) {
				// Human resource settings
				for (String[] strArray_01: hrSettingList) {
					// Every default human resource is linked to the group question through its ref
					// no (1.0) and its setting number.
					dailyReportDao.createDailyReportQuestionHumanResourceSetting(companyKey, projObjKey, Float.parseFloat(strArray[0]), Integer.parseInt(strArray_01[0]), true);
				}
				
				// Equipment settings
				for (String[] strArray_01: equipmentSettingList) {
					// Every default equipment category is linked to the same group question in the
					// same way.
					dailyReportDao.createDailyReportQuestionEquipmentCategorySetting(companyKey, projObjKey, Float.parseFloat(strArray[0]), Integer.parseInt(strArray_01[0]), true);
				}
			}
		}
		
		// Create the daily_report_project_setting record
		dailyReportDao.createProjectDailyReportSetting(companyKey, projObjKey, enabled);
		return;
	}
	
	@Override
	@Transactional
	public void cloneCompanyDailyReportDefaultSettings(final int companyKey, final int targetProjObjKey) {
		// The order matters: the company's project-0 template is deleted and rebuilt from the
		// hard-coded defaults before it is copied. As a result, the target project gets those
		// defaults rather than any earlier edits to the template.
		deleteCompanyDailyReportDefaultSettings(companyKey);
		createCompanyDailyReportDefaultSettings(companyKey);
		cloneDailyReportSettings(companyKey, 0, targetProjObjKey);
		return;
	}
	
	@Override
	@Transactional
	public void cloneDailyReportSettings(final int companyKey, final int srcProjObjKey, final int targetProjObjKey) {
		// Delete all the current daily report settings of company & target project
		dailyReportDao.deleteAllCompanyDailyReportSettingOfProjects(companyKey, targetProjObjKey);
		
		// Daily report project setting, human resource setting, equipment category setting, question setting, question human resource setting, question equipment category setting
		dailyReportDao.createProjectDailyReportSettingFromCopy(companyKey, srcProjObjKey, targetProjObjKey);
		// Copies run after the project-setting copy. The two question link tables are copied last,
		// after the settings they point to already exist for the target.
		dailyReportDao.createDailyReportHumanResourceSettingFromCopy(companyKey, srcProjObjKey, targetProjObjKey);
		dailyReportDao.createDailyReportEquipmentCategorySettingFromCopy(companyKey, srcProjObjKey, targetProjObjKey);
		dailyReportDao.createDailyReportQuestionSettingFromCopy(companyKey, srcProjObjKey, targetProjObjKey);
		dailyReportDao.createDailyReportQuestionHumanResourceSettingFromCopy(companyKey, srcProjObjKey, targetProjObjKey);
		dailyReportDao.createDailyReportQuestionEquipmentCategorySettingFromCopy(companyKey, srcProjObjKey, targetProjObjKey);
		return;
	}
	
	@Override
	public Optional<DailyReportContractor> getDailyReportContractor(final Company company, final int projObjKey, final int orgObjKey, final boolean isIncludeDummyData) {
		try {
			// A null result from the DAO becomes an empty Optional.
			Optional<DailyReportContractor> contractor = Optional.ofNullable(dailyReportDao.loadDailyReportContractor(company.getCompanyKey(), projObjKey, orgObjKey));
			// If no stored record exists and dummy data is wanted, a contractor is built from a
			// non-suspended member in that org. The loop does not break, so if several members
			// match, the last one wins.
			if(!contractor.isPresent() && isIncludeDummyData) {
				final ProjTeam projTeam = projectIF.getProjTeam(company, projObjKey);
				for (User u : projTeam.getAllUserFromProjectMembers()) {
					if(!u.isSuspended()) {
						if(DailyReportContractor.fetchOrgObjKey(u) == orgObjKey) {
							contractor = Optional.of(new DailyReportContractor(company, projObjKey, u));
						}
					}
				}
			}
			return contractor;
		} catch(ServerException se) {
			return Optional.empty();
		} catch(RuntimeException re) {
			return Optional.empty();
		}
	}
	
	@Override
	public List<DailyReportContractor> findDailyReportContractors(final int companyKey, final int projObjKey, final String extraWhere) {
		// The extra filter text is wrapped as a Literal and passed to the DAO unchanged;
		// isDailyReportContractorFormNoExisted builds such a filter.
		return dailyReportDao.findDailyReportContractors(companyKey, projObjKey, new Literal(extraWhere));
	}
	
	@Override
	public int countDailyReportContractors(final int companyKey, final int projObjKey, final String extraWhere) {
		return dailyReportDao.countDailyReportContractors(companyKey, projObjKey, new Literal(extraWhere));
	}
	
	@Override
	public List<DailyReportContractor> getAllDailyReportContractors(final Company company, final int projObjKey, final boolean isIncludeDummyData) {
		// Stored contractors for the project, with no extra filter.
		final List<DailyReportContractor> contractors = findDailyReportContractors(company.getCompanyKey(), projObjKey, "");
		if(isIncludeDummyData) {
			// Tracks the org keys already in the list, so each org gets at most one entry, stored
			// or dummy.
			final List<Integer> orgKeys = new ArrayList<>();
			for (DailyReportContractor contractor : contractors) {
				orgKeys.add(contractor.getOrgObjKey());
			}
			
			try {
				final ProjTeam projTeam = projectIF.getProjTeam(company, projObjKey);
				for (User user : projTeam.getAllUserFromProjectMembers()) {
					if(user.isSuspended()) {
						continue;
					}
					int orgObjKey = DailyReportContractor.fetchOrgObjKey(user);
					// Negative keys are never added as dummies.
					if(orgObjKey >= 0 && !orgKeys.contains(orgObjKey)) {
						orgKeys.add(orgObjKey);
						// Put 'org_obj_key = 0' user to the first of list
						if(orgObjKey == 0) {
							// For the internal org (key 0), the dummy's firm name is copied from
							// its org name.
							contractors.add(0, new DailyReportContractor(company, projObjKey, user));
							contractors.get(0).setFirmName(contractors.get(0).getOrgName());
						} else {
							contractors.add(new DailyReportContractor(company, projObjKey, user));
						}
					}
				}
			} catch (ServerException e) {}
			
			// The list is sorted by ascending org key after all additions, so the final order
			// depends only on the keys. The sort happens only when dummy data is requested;
			// otherwise the DAO order is kept.
			contractors.sort(new Comparator<DailyReportContractor>() {
				@Override
				public int compare(DailyReportContractor o1, DailyReportContractor o2) {
					return Integer.compare(o1.getOrgObjKey(), o2.getOrgObjKey());
				}
			});
		}
		return contractors;
	}
	
	@Override
	public boolean isDailyReportContractorOrgObjKeyValid(final Company company, final int projObjKey, final int contractorOrgObjKey) {
		if(contractorOrgObjKey <= -1) { // -1 = error; 0 = internal organization
			return false;
		}
		// A key is valid only if some non-suspended project member belongs to that org; stored
		// contractor records are not consulted. A failure to load the team counts as invalid.
		try {
			final ProjTeam projTeam = projectIF.getProjTeam(company, projObjKey);
			for (User user : projTeam.getAllUserFromProjectMembers()) {
				if(user.isSuspended()) {
					continue;
				}
				int orgObjKey = DailyReportContractor.fetchOrgObjKey(user);
				if(orgObjKey == contractorOrgObjKey) {
					return true;
				}
			}
		} catch (ServerException e) {
			return false;
		}
		return false;
	}
		
	@Override
	public void validateBatchDailyReportContractor(final int companyKey, final int projObjKey, final CtuResourceBundle rb, final FormSetting fs) throws ValidationException {
		final ValidationException ve = new ValidationException();
		// Row numbers come from "contractorRowNo"; for example, "1,3" gives the field suffixes _1
		// and _3.
		final List<String> rowNoList = CtuUtil.makeTokens(fs.getValue("contractorRowNo"), ",");
		for (String rowNo : rowNoList) {
			final String fsNameSuffix = "_" + rowNo;
			// Rows without a usable org key get -1, which skips the duplicate form-no check below.
			final int orgObjKey = fs.getInt("orgObjKey" + fsNameSuffix, -1);
			BasicValidation.validateDate(fs, "commencement_date" + fsNameSuffix, rb.getString("wm.label.daily_report_contractor_name"), true, false, ve);
			BasicValidation.validateStringLength(fs, "form_no" + fsNameSuffix, rb.getString("wm.label.daily_report_contractor_form_no"), true, 255, ve, rb);
			final String formNo = fs.getValue("form_no" + fsNameSuffix);
			// formNo cannot be repeated for the same company & project
			if(!formNo.isEmpty() && orgObjKey >= 0 && isDailyReportContractorFormNoExisted(companyKey, projObjKey, formNo, orgObjKey)) {
				ve.addMessage("form_no" + fsNameSuffix, rb.getString("wm.label.daily_report_contractor_form_no"), false, "msg.validation.data_is_repeat");
				fs.markLabel("form_no" + fsNameSuffix);
			}
			BasicValidation.validateDate(fs, "commencement_date" + fsNameSuffix, rb.getString("wm.label.daily_report_contractor_commencement_date"), true, false, ve);
			BasicValidation.validateDate(fs, "scheduled_completion_date" + fsNameSuffix, rb.getString("wm.label.daily_report_contractor_scheduled_completion_date"), true, false, ve);
		}
		// Messages are collected across all rows and thrown once, so every row's problems are
		// reported together.
		if(ve.hasMessage()) {throw ve;}
	}
	
	@Override
	public boolean isDailyReportContractorFormNoExisted(final int companyKey, final int projObjKey, final String formNo, final int ignoreOrgObjKey) {
		// Example: form no O'Neil with ignore key 12 produces " AND drc.form_no = 'O''Neil' AND
		// drc.org_obj_key != 12". A negative ignore key drops the second clause.
		final StringBuilder extraWhere = new StringBuilder();
		extraWhere.append(" AND drc.form_no = '").append(Strings.CS.replace(formNo, "'", "''")).append("'"); // Apostrophe problem
		if(ignoreOrgObjKey >= 0) {
			extraWhere.append(" AND drc.org_obj_key != ").append(ignoreOrgObjKey);
		}
		// The form no. exists if at least one other contractor of the company and project matches.
		return countDailyReportContractors(companyKey, projObjKey, extraWhere.toString()) > 0;
	}
	
	@Override
	@Transactional
	public synchronized List<Integer> batchUpdateDailyReportContractor(final Company company, final int projObjKey, final FormSetting fs) {
		final List<Integer> orgObjKeys = new ArrayList<>();
		final List<String> rowNoList = CtuUtil.makeTokens(fs.getValue("contractorRowNo"), ",");
		// Daily Report Contractor Setting
		for (final String rowNo : rowNoList) {
			final String fsNameSuffix = "_" + rowNo;
			// Rows whose org key is missing or invalid (-1) are skipped without an error, and they
			// are left out of the returned list.
			final int orgObjKey = fs.getInt("orgObjKey" + fsNameSuffix, -1);
			if(orgObjKey >= 0) {
				// Both dates are parsed from the submitted strings; the DAO either creates or
				// updates the contractor for this org.
				final CtuDate commensementDate = CtuDate.getDateInstance(fs.getString("commencement_date" + fsNameSuffix));
				final CtuDate scheduledCompletionDate = CtuDate.getDateInstance(fs.getString("scheduled_completion_date" + fsNameSuffix));
				dailyReportDao.createUpdateDailyReportContractor(company.getCompanyKey(), projObjKey, orgObjKey, fs.getString("form_no" + fsNameSuffix),
																commensementDate, scheduledCompletionDate, fs.getString("weeks_non_working_day" + fsNameSuffix),
																fs.getInt("unit_no_of_workers" + fsNameSuffix));
				orgObjKeys.add(orgObjKey);
			} else { // OrgObjKey = -1 which means error
				continue;
			}
		}
		return orgObjKeys;
	}
	
	@Override
	@Transactional
	public void deleteDailyReportContractor(final int companyKey, final int projObjKey, final int orgObjKey) {
		// Removes the contractor record for one org in the project.
		dailyReportDao.deleteDailyReportContractor(companyKey, projObjKey, orgObjKey);
	}
	
	@Override
	public List<DailyReportHumanResource> getDailyReportHumanResources(final int dailyReportKey, final boolean isIncludeDummyData) {
		// Chooses between two DAO loads; the include-dummy variant is used only when the flag is
		// set.
		if(isIncludeDummyData) {
			return dailyReportDao.loadDailyReportHumanResourcesIncludeDummyData(dailyReportKey);
		} else {
			return dailyReportDao.loadDailyReportHumanResources(dailyReportKey);
		}
	}

}
