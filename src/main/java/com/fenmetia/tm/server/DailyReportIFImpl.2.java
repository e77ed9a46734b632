/*
 * Handles batch entry of a project's daily reports sent as numbered form rows, and builds the
 * spreadsheet template those rows are filled from. Each row's fields share a suffix made from its
 * row number, and the row numbers come from the comma-separated "dailyReportRowNo" value.
 * validateBatchDailyReport checks every row's date, organization, numeric amounts and contract
 * versions. batchUpdateDailyReport does no such checks itself and writes each row into a new or
 * existing report for that date. When a report already exists, its change log is built from the
 * before and after values before it is saved.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.common.AccessViolationServerException;
import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.spring.transRetry.TransRetry;
import com.fenmetia.tm.app.AppConstants;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.DailyReport;
import com.fenmetia.tm.data.DailyReportContractor;
import com.fenmetia.tm.data.DailyReportEquipmentCategory;
import com.fenmetia.tm.data.DailyReportEquipmentCategorySetting;
import com.fenmetia.tm.data.DailyReportHumanResource;
import com.fenmetia.tm.data.DailyReportHumanResourceSetting;
import com.fenmetia.tm.data.DailyReportMaterial;
import com.fenmetia.tm.data.DailyReportQuestionSetting;
import com.fenmetia.tm.data.DailyReportSnapshot;
import com.fenmetia.tm.data.LogUtil;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.dao.DailyReportDaoIF;
import com.fenmetia.tm.server.file.UploadedFile;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Spring service implementing DailyReportIF, backed by the daily report DAO and the project
 * service.
 */
@Service
public class DailyReportIFImpl implements DailyReportIF {

	/**
	 * Logs row-level contract ids that could not be parsed or looked up during validation.
	 */
	private static final Logger log = LoggerFactory.getLogger(DailyReportIFImpl.class);

	/**
	 * Loads contract versions and contract items for the contract-version check.
	 */
	@Autowired
	private DailyReportDaoIF dailyReportDao;

	/**
	 * Supplies project permissions, the project team and the type names shown in the template's
	 * style row.
	 */
	@Autowired
	private ProjectIF projectIF;

	/**
	 * Throws on the first row with problems, so later rows are not checked once one row fails.
	 */
	@Override
	public void validateBatchDailyReport(Company company, int projObjKey, User user, FormSetting fs, CtuDate projStartDate) throws ValidationException, ServerException {
		CtuResourceBundle rb = user.getResourceBundle();
		ValidationException ve = new ValidationException();

		// For a value "3,4,7" the rows are read from fields such as report_date_3, report_date_4
		// and report_date_7.
		List rowNoList = CtuUtil.makeTokens(fs.getValue("dailyReportRowNo"), ",");
		// Settings are loaded once and shared by every row, so each row is checked against the
		// same set of amount fields.
		List allHrSettingList = getAllDailyReportHumanResourceSettings(company.getCompanyKey(), projObjKey);
		List allEqSettingList = getAllDailyReportEquipmentCategorySettings(company.getCompanyKey(), projObjKey);
		List projMaterialSettingList = getAllDailyReportMaterials(company.getCompanyKey(), projObjKey);

		// Both permission inputs are per user and project, not per row, so they are worked out
		// once before the loop.
		boolean canManage = projectIF.canManageProject(company, user, projObjKey);
		boolean isSpecifiedExternalPersonnelProhibited = isSpecifiedExternalPersonnelProhibited(user, projectIF.getProjTeam(company, projObjKey));

		for (Iterator iterator = rowNoList.iterator(); iterator.hasNext(); ) {
			String rowNo = (String)iterator.next();
			String fsNameSuffix = "_" + rowNo;

			int reportDate = fs.getCtuDateValue("report_date" + fsNameSuffix, 0);
			int orgObjKey = fs.getInt("org_obj_key" + fsNameSuffix, -1);
			// A missing date falls back to 0 and a missing organization to -1, so either case
			// stops the whole batch straight away with a general message.
			if (reportDate <= 0 || orgObjKey <= -1) {
				ve.addMessage(rb.getString("msg.daily_report_excel_date_or_org_key_error"));
				throw ve;
			}

			// Throws only when all three hold: the user cannot manage the project, the row's
			// organization differs from the user's own, and the team setting forbids this.
			if (!canManage && orgObjKey != DailyReportContractor.fetchOrgObjKey(user) && isSpecifiedExternalPersonnelProhibited) {
				throw new AccessViolationServerException("user " + user.getUserKey() + " can't edit this daily report of orgObjKey: " + orgObjKey);
			}

			BasicValidation.validateDate(fs, "report_date" + fsNameSuffix, rb.getString("wm.label.daily_report_report_date"), true, false, ve);
			// The row date is compared as the integer form returned by getYYYYMMDD, and the check
			// is skipped when no project start date is set.
			if (
					projStartDate != null && !projStartDate.isEmpty() &&
							reportDate < projStartDate.getYYYYMMDD()
			) {
				String errorMsg = rb.getString("msg.validation.can_not_earlier_than") + " " + rb.getString("wm.label.daily_report_proj_start_date");
				ve.addMessage("report_date" + fsNameSuffix, rb.getString("wm.label.daily_report_report_date"), false, errorMsg);
				fs.markLabel("report_date" + fsNameSuffix);
			}
			// Per the arguments, these percentage fields are optional but must be numbers when
			// given.
			BasicValidation.validateDouble(fs, "schedule_percentage" + fsNameSuffix, rb.getString("wm.label.daily_report_schedule_percentage"), false, true, ve);
			BasicValidation.validateDouble(fs, "performance_percentage" + fsNameSuffix, rb.getString("wm.label.daily_report_performance_percentage"), false, true, ve);

			for (Iterator iterator2 = allHrSettingList.iterator(); iterator2.hasNext(); ) {
				DailyReportHumanResourceSetting hrSetting = (DailyReportHumanResourceSetting)iterator2.next();
				// Human-resource fields are named "usage_amount_", then the setting's map key,
				// then the row suffix.
				BasicValidation.validateDouble(fs, String.format("usage_amount_%s%s", DailyReportHumanResourceSetting.genHumanResourceSettingMapKey(hrSetting), fsNameSuffix), rb.getString("wm.label.daily_report_human_resource_usage_amount"), false, true, ve);
			}
			for (Iterator iterator3 = allEqSettingList.iterator(); iterator3.hasNext(); ) {
				DailyReportEquipmentCategorySetting eqSetting = (DailyReportEquipmentCategorySetting)iterator3.next();
				// Equipment fields use the same "usage_amount_" prefix with the category key, so
				// category 12 on row 3 reads "usage_amount_12_3".
				BasicValidation.validateDouble(fs, String.format("usage_amount_%s%s", Integer.valueOf(eqSetting.getCategoryObjKey()), fsNameSuffix), rb.getString("wm.label.daily_report_equipment_category_usage_amount"), false, true, ve);
			}
			for (Iterator iterator4 = projMaterialSettingList.iterator(); iterator4.hasNext(); ) {
				DailyReportMaterial mSetting = (DailyReportMaterial)iterator4.next();
				// Material fields use their own "ma_usage_amount_" prefix with the material key.
				BasicValidation.validateDouble(fs, String.format("ma_usage_amount_%s%s", mSetting.getMaterialObjKey(), fsNameSuffix), rb.getString("wm.label.daily_report_material_daily_quantity"), false, true, ve);
			}


			//perform validation
			if (ve.hasMessage()) {
				// With "showExcelValidation" set, a message naming the row number is placed first,
				// followed by the row's own messages.
				if (fs.containsKey("showExcelValidation")) {
					ValidationException tmpVe = ve;
					ve = new ValidationException();
					ve.addMessageWithArgs("msg.validation.batch_process_excel_data_at_row", rowNo);
					ve.addMessages(tmpVe.getMessages());
				}
				throw ve;
			}

			// Ids are expected as "<version>-<id>", and only the part before the first dash is
			// read as the version.
			List<String> ids = fs.getStrings("contractWorkContractIds" + fsNameSuffix);
			Map<String, String> id2Item = new HashMap<>();
			// Mismatches are gathered in a list because ve is reassigned in this method, so the
			// lambda may not capture it.
			List<String> error = new ArrayList<>();
			// The check runs only when the DAO finds a contract version for the report date; with
			// none, every id is accepted.
			dailyReportDao.loadDailyReportContractVersionByReportDate(company.getCompanyKey(), projObjKey, reportDate).ifPresent(version -> {
				for (String id: ids) {
					try {
						int contractVersion = Integer.parseInt(id.split("-")[0]);
						// For a current version of 5 and an id "4-17", 4 differs from 5, so the
						// version-4 contracts are loaded and the text stored under "4-17" is
						// recorded.
						if (version.getVersion() != contractVersion) {
							if (!id2Item.containsKey(id)) {
								// Loaded contracts are cached as "version-id" mapped to
								// "combination number item", so a later id already in the map
								// needs no second load.
								id2Item.putAll(dailyReportDao.loadDailyReportContract(company.getCompanyKey(), projObjKey, contractVersion).stream().collect(Collectors.toMap(c -> c.getVersion() + "-" + c.getId(), c -> c.getCombinationNumber() + " " + c.getItem())));
							}
							error.add(id2Item.get(id));
						}
					} catch (Exception ex) {
						// An id that fails to parse or look up is logged and skipped, and is not
						// added to the errors.
						log.warn("input data error, companyKey = {}, projObjKey = {}, reportDate={}, id={}", company.getCompanyKey(), projObjKey, reportDate, id);
					}
				}
			});

			// Any version mismatch replaces ve with a fresh exception that holds the general
			// message followed by one line per mismatched item.
			if (!error.isEmpty()) {
				ve = new ValidationException();
				ve.addMessage("msg.daily_report_contain_wrong_version_contract");
				for (String e: error) {
					ve.addMessage(e);
				}
				throw ve;
			}
		}

	}

	/**
	 * Synchronized, so concurrent batch updates on this service instance run one at a time, and it
	 * returns the keys of the reports saved, in row order.
	 */
	@Override
	@TransRetry
	@Transactional
	public synchronized Collection<Integer> batchUpdateDailyReport(Company company, User user, int projObjKey, FormSetting fs, List<UploadedFile> uploadedFiles) {

		Collection<Integer> updatedDailyReportKeys = new ArrayList<Integer>();

		List rowNoList = CtuUtil.makeTokens(fs.getValue("dailyReportRowNo"), ",");

		// Loaded once for the batch and used to read each row's amounts and answers.
		List allHrSettingList = getAllDailyReportHumanResourceSettings(company.getCompanyKey(), projObjKey);
		List allEqSettingList = getAllDailyReportEquipmentCategorySettings(company.getCompanyKey(), projObjKey);
		List allQuestionList = getAllDailyReportQuestionSettings(company.getCompanyKey(), projObjKey, true);
		List<DailyReportMaterial> projMaterialSettingList = getAllDailyReportMaterials(company.getCompanyKey(), projObjKey);

		for (Iterator rowIter = rowNoList.iterator(); rowIter.hasNext(); ) {
			String rowNo = (String)rowIter.next();
			String fsNameSuffix = "_" + rowNo;

			// A missing date gives the default 0.
			CtuDate reportCtuDate = new CtuDate(fs.getCtuDateValue("report_date" + fsNameSuffix, 0));
			int forenoonWeather = fs.getInt("forenoon_weather" + fsNameSuffix, 0);
			int afternoonWeather = fs.getInt("afternoon_weather" + fsNameSuffix, 0);
			double schedulePercentage = fs.getDouble("schedule_percentage" + fsNameSuffix, 0);
			double performancePercentage = fs.getDouble("performance_percentage" + fsNameSuffix, 0);
			int orgObjKey = fs.getInt("org_obj_key" + fsNameSuffix, -1);

			// One report per project and date: an existing report for the row's date is updated,
			// otherwise a new one is created.
			DailyReport dailyReport = getDailyReportByReportCtuDate(company.getCompanyKey(), projObjKey, reportCtuDate.getYYYYMMDD());

			DailyReport oldDailyReport = null;
			List<DailyReportHumanResourceSetting> oldAllHrSettingList = null;
			List<DailyReportHumanResource> oldHrList = null;
			List<DailyReportEquipmentCategorySetting> oldAllEqSettingList = null;
			List<DailyReportEquipmentCategory> oldEqList = null;
			if(dailyReport == null) {
				dailyReport = new DailyReport();
				dailyReport.setCompanyKey(company.getCompanyKey());
				dailyReport.setProjObjKey(projObjKey);
				dailyReport.setReportCtuDate(reportCtuDate);
			} else {
				// A second load by key supplies the before-values for the change log, together
				// with the settings and amount lists as they stand before the edit.
				oldDailyReport = getDailyReportByDailyReportKey(company.getCompanyKey(), dailyReport.getDailyReportKey());
				oldAllHrSettingList = getAllDailyReportHumanResourceSettings(company.getCompanyKey(), projObjKey);
				oldHrList = getDailyReportHumanResources(dailyReport.getDailyReportKey(), false);
				oldAllEqSettingList = getAllDailyReportEquipmentCategorySettings(company.getCompanyKey(), projObjKey);
				oldEqList = getDailyReportEquipmentCategories(dailyReport.getDailyReportKey(), false);
			}

			// The uploading user becomes the create user on both new and existing reports.
			dailyReport.setCreateUserKey(user.getUserKey());
			dailyReport.setForenoonWeather(forenoonWeather);
			dailyReport.setAfternoonWeather(afternoonWeather);
			dailyReport.setSchedulePercentage(schedulePercentage);
			dailyReport.setPerformancePercentage(performancePercentage);
			// Answers are cleared and then refilled only from questions whose form value is
			// present.
			dailyReport.setAnswers(null);
			dailyReport.setOrgObjKey(orgObjKey);
			// The contractor is taken from the user's own organization, not from the row's
			// org_obj_key.
			dailyReport.setDailyReportContractor(new DailyReportContractor(company.getCompanyKey(), dailyReport.getDailyReportKey(), DailyReportContractor.fetchOrgObjKey(user), DailyReportContractor.fetchOrgName(user)));

			for (Iterator iterator3 = allHrSettingList.iterator(); iterator3.hasNext(); ) {
				DailyReportHumanResourceSetting hrSetting = (DailyReportHumanResourceSetting)iterator3.next();
				// Missing or negative amounts give a value below 0 and are skipped, so only
				// amounts of zero or more are added.
				double usageAmount = fs.getDouble(String.format("usage_amount_%s%s", DailyReportHumanResourceSetting.genHumanResourceSettingMapKey(hrSetting), fsNameSuffix), -1);
				if(usageAmount >= 0.0) {
					dailyReport.addHumanResource(new DailyReportHumanResource(company.getCompanyKey(), dailyReport.getDailyReportKey(), hrSetting.getRcObjKey(), hrSetting.getRcName(), hrSetting.getSlObjKey(), hrSetting.getSlName(), "", null, usageAmount));
				}
			}
			for (Iterator iterator2 = allQuestionList.iterator(); iterator2.hasNext(); ) {
				DailyReportQuestionSetting question = (DailyReportQuestionSetting)iterator2.next();
				String answer = fs.getValue(String.format("question_%s%s", question.getQuestionRefNo(), fsNameSuffix));
				if(answer != null) {
					dailyReport.setAnswer(question.getQuestionRefNo(), answer);
				}
			}
			for (Iterator iterator1 = allEqSettingList.iterator(); iterator1.hasNext(); ) {
				DailyReportEquipmentCategorySetting eqSetting = (DailyReportEquipmentCategorySetting)iterator1.next();
				double usageAmount = fs.getDouble(String.format("usage_amount_%s%s",eqSetting.getCategoryObjKey(), fsNameSuffix), -1);
				if(usageAmount >= 0.0) {
					dailyReport.addEquipmentCategory(new DailyReportEquipmentCategory(company.getCompanyKey(), dailyReport.getDailyReportKey(), eqSetting.getCategoryObjKey(), eqSetting.getCategoryName(), "", null, usageAmount));
				}
			}
			for (Iterator<DailyReportMaterial> dailyReportMaterialIterator = projMaterialSettingList.iterator(); dailyReportMaterialIterator.hasNext(); ) {
				DailyReportMaterial mSetting = dailyReportMaterialIterator.next();
				double usageAmount = fs.getDouble(String.format("ma_usage_amount_%s%s", mSetting.getMaterialObjKey(), fsNameSuffix), -1);
				if (usageAmount >= 0.0) {
					// The material's company key comes from the project material setting, not from
					// the company argument.
					dailyReport.addMaterial(new DailyReportMaterial(mSetting.getCompanyKey(), dailyReport.getDailyReportKey(), mSetting.getMaterialObjKey(), usageAmount, ""));
				}
			}

			// Calls go through the bean registered as "dailyReportIf" rather than through this, so
			// any Spring proxy around that bean sees them.
			DailyReportIF dailyReportIf = TMServerUtil.getBeanByName("dailyReportIf");
			// The change log is only made for reports that existed before, and it runs before the
			// save so the added log lines are on the report when it is saved.
			if (oldDailyReport != null) {
				dailyReportIf.makeDailyReportModLogs(company.getCompanyKey(), user, projObjKey, oldDailyReport, dailyReport, oldAllHrSettingList, oldHrList, oldAllEqSettingList, oldEqList);
			}
			dailyReportIf.saveDailyReport(company, user, dailyReport);

			// The key is read after saving, so the caller gets the saved report's key.
			updatedDailyReportKeys.add(dailyReport.getDailyReportKey());
		}
		return updatedDailyReportKeys;
	}

	/**
	 * Adds one mod-log entry per change line to the new report. Report fields are compared first,
	 * then human-resource and equipment amounts.
	 */
	@Override
	@Transactional
	@TransRetry
	public void makeDailyReportModLogs(int companyKey, User user, int projObjKey, DailyReport oldDailyReport, DailyReport newDailyReport,
									   List<DailyReportHumanResourceSetting> allHrSettingList, List<DailyReportHumanResource> oldHrList,
									   List<DailyReportEquipmentCategorySetting> allEqSettingList, List<DailyReportEquipmentCategory> oldEqList) {
		CtuResourceBundle rb = user.getResourceBundle();
		StringBuilder logs = new StringBuilder();

		// Each call compares the old and new display strings under a localized label.
		LogUtil.makeChangeLog(logs, rb.getString("wm.label.daily_report_report_date"), oldDailyReport.getReportCtuDate().getDateStringWithDot(), newDailyReport.getReportCtuDate().getDateStringWithDot(), rb, true);
		LogUtil.makeChangeLog(logs, rb.getString("wm.label.daily_report_forenoon_weather"), oldDailyReport.getForenoonWeatherStr(rb), newDailyReport.getForenoonWeatherStr(rb), rb, true);
		LogUtil.makeChangeLog(logs, rb.getString("wm.label.daily_report_afternoon_weather"), oldDailyReport.getAfternoonWeatherStr(rb), newDailyReport.getAfternoonWeatherStr(rb), rb, true);
		LogUtil.makeChangeLog(logs, rb.getString("wm.label.daily_report_schedule_percentage"), oldDailyReport.getSchedulePercentageStr(true), newDailyReport.getSchedulePercentageStr(true), rb, true);
		LogUtil.makeChangeLog(logs, rb.getString("wm.label.daily_report_performance_percentage"), oldDailyReport.getPerformancePercentageStr(true), newDailyReport.getPerformancePercentageStr(true), rb, true);
		LogUtil.makeChangeLog(logs, rb.getString("wm.label.daily_report_organization"), oldDailyReport.getOrgName(), newDailyReport.getOrgName(), rb, true);

		logs.append(genLogsBeforeUpdate(user, newDailyReport, allHrSettingList, oldHrList, allEqSettingList, oldEqList));  // logs for Human Resource and Equipment Categories

		// Each newline-separated piece of the built text becomes one mod-log record.
		String[] records = CtuUtil.split(logs.toString(), "\n");
		// add logs to modLog of daily report
		for (String log : records) {
			newDailyReport.addModLog(log);
		}
	}

	/**
	 * The old amount lists come from the caller, while the new ones are read from the edited
	 * report, so this must run after the new amounts have been added.
	 */
	private String genLogsBeforeUpdate(User user, DailyReport dailyReport, List<DailyReportHumanResourceSetting> allHrSettingList,
									   List<DailyReportHumanResource> oldHrList, List<DailyReportEquipmentCategorySetting> allEqSettingList,
									   List<DailyReportEquipmentCategory> oldEqList) {
		CtuResourceBundle rb = user.getResourceBundle();
		List<DailyReportHumanResource> newHrList = dailyReport.getHumanResourceList();
		List<DailyReportEquipmentCategory> newEqList = dailyReport.getEquipmentCategoryList();
		StringBuilder logs = new StringBuilder();
		logs.append(generateDailyReportHumanResourceChangeLogs(rb, allHrSettingList, oldHrList, newHrList));
		logs.append(generateDailyReportEquipmentCategoryChangeLogs(rb, allEqSettingList, oldEqList, newEqList));
		return logs.toString();
	}


	/**
	 * Only amounts that have a setting are logged. Matching is by the resource and skill keys.
	 */
	private String generateDailyReportHumanResourceChangeLogs(CtuResourceBundle rb, List<DailyReportHumanResourceSetting> allHrSettingList, List<DailyReportHumanResource> oldHrList, List<DailyReportHumanResource> newHrList) {
		StringBuilder logs = new StringBuilder();

		for (Iterator iterator = allHrSettingList.iterator(); iterator.hasNext();) {
			DailyReportHumanResourceSetting hrSetting = (DailyReportHumanResourceSetting) iterator.next();
			DailyReportHumanResource oldHr = filterDailyReportHumanResource(oldHrList, hrSetting.getRcObjKey(), hrSetting.getSlObjKey());
			DailyReportHumanResource newHr = filterDailyReportHumanResource(newHrList, hrSetting.getRcObjKey(), hrSetting.getSlObjKey());

			// A missing entry on either side counts as an empty string, so an added or removed
			// amount is logged as a change from or to empty.
			LogUtil.makeChangeLog(logs, hrSetting.getName(), oldHr != null ? oldHr.getUsageAmountStr() : "", newHr != null ? newHr.getUsageAmountStr() : "", rb, true);
		}
		return logs.toString();
	}

	/**
	 * Logs each equipment setting's usage change, matching entries by category key and using an
	 * empty string where an entry is missing.
	 */
	private String generateDailyReportEquipmentCategoryChangeLogs(CtuResourceBundle rb, List<DailyReportEquipmentCategorySetting> allEqSettingList, List<DailyReportEquipmentCategory> oldEqList, List<DailyReportEquipmentCategory> newEqList) {
		StringBuilder logs = new StringBuilder();

		for (Iterator iterator = allEqSettingList.iterator(); iterator.hasNext();) {
			DailyReportEquipmentCategorySetting eqSetting = (DailyReportEquipmentCategorySetting) iterator.next();
			DailyReportEquipmentCategory oldEq = filterDailyReportEquipmentCategory(oldEqList, eqSetting.getCategoryObjKey());
			DailyReportEquipmentCategory newEq = filterDailyReportEquipmentCategory(newEqList, eqSetting.getCategoryObjKey());

			LogUtil.makeChangeLog(logs, eqSetting.getCategoryName(), oldEq != null ? oldEq.getUsageAmountStr() : "", newEq != null ? newEq.getUsageAmountStr() : "", rb, true);
		}
		return logs.toString();
	}

	/**
	 * Formats the report's current version and date into a new snapshot, attaches it, marks the
	 * current version and then saves the report.
	 */
	@Override
	@Transactional
	@TransRetry
	public void saveDailyReportSnapshot(Company company, User user, DailyReport dailyReport) {
		DailyReportSnapshot dp = new DailyReportSnapshot();

		dp.setDailyReportKey(dailyReport.getDailyReportKey());
		dp.setVersion(dailyReport.getVersion());
		dp.setReportCtuDate(dailyReport.getReportCtuDateInt());
		// The snapshot time is the server's clock in milliseconds at the moment of the call.
		dp.setCreateTime(System.currentTimeMillis());
		dp.formatData(dailyReport, company, user.getResourceBundle(), true);

		dailyReport.addSnapshot(dp);
		dailyReport.setCurrentVersion();

		saveDailyReport(company, user, dailyReport);
	}

	/**
	 * Builds an XLS template: explanation rows, then a style row, a serial-number row and a name
	 * row. When containsExistedData is set, rows of existing reports for the user's organization
	 * follow.
	 */
	@Override
	public Workbook generateDailyReportSampleExcel(int companyKey, User user, int projObjKey, boolean containsExistedData) {
		Workbook book = new HSSFWorkbook();
		Sheet sheet = book.createSheet();
		List rowList = new ArrayList();
		String columnSeparator = AppConstants.XLS_INPUT_COMMA;

		CtuResourceBundle rb = user.getResourceBundle();
		List allHrSettingList = getAllDailyReportHumanResourceSettings(companyKey, projObjKey);
		List allEqSettingList = getAllDailyReportEquipmentCategorySettings(companyKey, projObjKey);
		List allQuestionList = getAllDailyReportQuestionSettings(companyKey, projObjKey, true);

		// Type names are looked up for the style row, one per kind of column.
		String dateStyle = projectIF.getUdaTypeName(rb, 3);
		String intStyle = projectIF.getUdaTypeName(rb, 1);
		String multiTextStyle = projectIF.getUdaTypeName(rb, 6);
		String selectionStyle = projectIF.getUdaTypeName(rb, 5);
		String floatStyle = projectIF.getUdaTypeName(rb, 8);
		String[] explainArray = AppConstants.DAILY_REPORT_EXCEL_EXPLAIN;
		for (String explain: explainArray) {
			rowList.add(rb.getString(explain + AppConstants.XLS_MSG_DEFINITION));
		}

		// the style row
		List styleColumnList = new ArrayList();
		styleColumnList.add(rb.getString("wm.label.csv_column_style"));
		styleColumnList.add(intStyle);
		styleColumnList.add(dateStyle);
		styleColumnList.add(selectionStyle);
		styleColumnList.add(selectionStyle);
		styleColumnList.add(floatStyle);
		styleColumnList.add(floatStyle);
		// A human-resource or equipment question expands into one column per human-resource
		// setting and one per equipment setting; any other question takes one text column.
		for(Iterator itr = allQuestionList.iterator(); itr.hasNext();) { // Loop from each Q&A, generate the styles from these Questions
			DailyReportQuestionSetting question = (DailyReportQuestionSetting)itr.next();
			if(question.isHumanResourceOrEquipmentCategory()) {
				for(int i = 0; i < allHrSettingList.size(); i++) {
					styleColumnList.add(floatStyle);
				}
				for(int i = 0; i < allEqSettingList.size(); i++) {
					styleColumnList.add(floatStyle);
				}
			} else {
				styleColumnList.add(multiTextStyle);
			}
		}

		rowList.add(CtuUtil.joinTokens(styleColumnList, columnSeparator));


		// The SN row
		List snColumnList = new ArrayList();
		// Starts at -1 so the first increment numbers the date column 0, and the fixed columns run
		// 0 to 4.
		int columnSn = -1;

		snColumnList.add(rb.getString("wm.label.csv_sn") + AppConstants.BATCH_EXCEL_CONST_SN);
		snColumnList.add(String.valueOf(10101010));
		snColumnList.add(Integer.toString(++columnSn));
		snColumnList.add(Integer.toString(++columnSn));
		snColumnList.add(Integer.toString(++columnSn));
		snColumnList.add(Integer.toString(++columnSn));
		snColumnList.add(Integer.toString(++columnSn));
		// With one plain question followed by a resource question over two human-resource settings
		// and one equipment setting, the numbers continue 5, then 6, 7 and 8.
		for (Iterator iterator = allQuestionList.iterator(); iterator.hasNext();) {
			DailyReportQuestionSetting question = (DailyReportQuestionSetting) iterator.next();
			if(question.isHumanResourceOrEquipmentCategory()) {
				for (int i = 0; i < allHrSettingList.size(); i++) {
					snColumnList.add(Integer.toString(++columnSn));
				}
				for (int i = 0; i < allEqSettingList.size(); i++) {
					snColumnList.add(Integer.toString(++columnSn));
				}
			} else {
				snColumnList.add(Integer.toString(++columnSn));
			}
		}

		rowList.add(CtuUtil.joinTokens(snColumnList, columnSeparator));


		// The name row
		List nameColumnList = new ArrayList();
		nameColumnList.add(rb.getString("wm.label.csv_column_name"));
		nameColumnList.add(rb.getString("wm.label.csv_code"));
		nameColumnList.add(rb.getString("wm.label.daily_report_report_date"));
		nameColumnList.add(rb.getString("wm.label.daily_report_forenoon_weather"));
		nameColumnList.add(rb.getString("wm.label.daily_report_afternoon_weather"));
		nameColumnList.add(rb.getString("wm.label.daily_report_schedule_percentage"));
		nameColumnList.add(rb.getString("wm.label.daily_report_performance_percentage"));
		for (Iterator iterator = allQuestionList.iterator(); iterator.hasNext();) {
			DailyReportQuestionSetting question = (DailyReportQuestionSetting) iterator.next();
			if(question.isHumanResourceOrEquipmentCategory()) {
				for (Iterator iterator2 = allHrSettingList.iterator(); iterator2.hasNext();) {
					DailyReportHumanResourceSetting hrSettin = (DailyReportHumanResourceSetting) iterator2.next();
					nameColumnList.add(hrSettin.getName());
				}
				for (Iterator iterator3 = allEqSettingList.iterator(); iterator3.hasNext();) {
					DailyReportEquipmentCategorySetting eq = (DailyReportEquipmentCategorySetting) iterator3.next();
					nameColumnList.add(eq.getCategoryName());
				}
			} else {
				nameColumnList.add(question.formatQuestion(rb, true));
			}
		}
		rowList.add(CtuUtil.joinTokens(nameColumnList, columnSeparator));

		//add exist data
		if (containsExistedData) {
			// Only uncompleted main-version reports for the user's organization are listed.
			List dailyReportList = getUncompletedMainVersionDailyReportsByOrgKey(companyKey, projObjKey, DailyReportContractor.fetchOrgObjKey(user));
			for (Iterator iterator = dailyReportList.iterator(); iterator.hasNext();) {
				DailyReport dailyReport = (DailyReport) iterator.next();
				List existedDataColumnList = new ArrayList();

				// The label and code columns are left empty so each data value lines up under its
				// header.
				existedDataColumnList.add("");
				existedDataColumnList.add("");
				existedDataColumnList.add(dailyReport.getReportCtuDate().toString());
				existedDataColumnList.add(dailyReport.getForenoonWeatherStr(rb));
				existedDataColumnList.add(dailyReport.getAfternoonWeatherStr(rb));
				existedDataColumnList.add(dailyReport.getSchedulePercentageStr(false));
				existedDataColumnList.add(dailyReport.getPerformancePercentageStr(false));

				List hrList = getDailyReportHumanResources(dailyReport.getDailyReportKey(), false);
				List eqList = getDailyReportEquipmentCategories(dailyReport.getDailyReportKey(), false);
				for (Iterator iterator2 = allQuestionList.iterator(); iterator2.hasNext();) {
					DailyReportQuestionSetting question = (DailyReportQuestionSetting) iterator2.next();
					if(question.isHumanResourceOrEquipmentCategory()) {
						for (Iterator iterator3 = allHrSettingList.iterator(); iterator3.hasNext();) {
							DailyReportHumanResourceSetting hrSetting = (DailyReportHumanResourceSetting) iterator3.next();
							DailyReportHumanResource hr = filterDailyReportHumanResource(hrList, hrSetting.getRcObjKey(), hrSetting.getSlObjKey());
							// An amount missing for a setting leaves an empty cell, which keeps
							// later columns aligned.
							existedDataColumnList.add(hr != null? hr.getUsageAmountStr() : "");
						}
						for (Iterator iterator3 = allEqSettingList.iterator(); iterator3.hasNext();) {
							DailyReportEquipmentCategorySetting eqSetting = (DailyReportEquipmentCategorySetting) iterator3.next();
							DailyReportEquipmentCategory eq = filterDailyReportEquipmentCategory(eqList, eqSetting.getCategoryObjKey());
							existedDataColumnList.add(eq != null? eq.getUsageAmountStr() : "");
						}
					} else {
						existedDataColumnList.add(dailyReport.getAnswer(question.getQuestionRefNo()));
					}
				}
				rowList.add(CtuUtil.joinTokens(existedDataColumnList, columnSeparator));
			}
		}

		// Each row is a single string joined with the input separator and is written to the sheet
		// in list order.
		TMServerUtil.addMultiRowDataToSheet(rowList, sheet);
		return book;
	}
}
