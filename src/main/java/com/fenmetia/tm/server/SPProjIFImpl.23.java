package com.fenmetia.tm.server;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.LogUtil;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.SPProjDaoIF;
import com.fenmetia.tm.data.SPProjectBase;
import com.fenmetia.tm.data.SpBudgetAccumulation;
import com.fenmetia.tm.data.SpPhaseReport;
import com.fenmetia.tm.data.SpReportAdditionalAttr;
import com.fenmetia.tm.data.TaskBase;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.db.DBUtil;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Service for the additional attributes and budget accumulations of SP reports. Each write method
 * runs its DAO calls in one transaction on its own connection from tmDB, unless a connection is
 * passed in.
 */
@Service
public class SPProjIFImpl implements SPProjIF {

	private static final Logger _cat = LoggerFactory.getLogger(SPProjIFImpl.class);

	@Autowired
	private SPProjDaoIF spProjDao;

	@Autowired
	private DataSource tmDB;

	@Autowired
	protected DBUtil dbUtil;

	@Autowired
	private TaskIF taskIF;

	@Override
	public void validateSpReportAdditionalAttr(User user, FormSetting fs) throws ValidationException {
		CtuResourceBundle rb = user.getResourceBundle();
		ValidationException ve = new ValidationException();

		if (fs.containsKey("updateRangeBetween")) {
			if (fs.containsKey("range_between0") || fs.containsKey("range_between1")) {
				if (!BasicValidation.validateDateOrder(fs, "range_between1", rb.getString("wm.label.sp_report_range_between"),
						"range_between0", rb.getString("wm.label.sp_report_range_between"),
						rb.getString("wm.label.sp_report_range_between"), false, ve)) {
					fs.markLabel("range_between");
				}
			}
		}

		BasicValidation.validateLong(fs, "accumulation_contract_fund",
				rb.getString("wm.label.sp_report_accumulation_contract_fund"), false, true, ve);

		if (ve.hasMessage()) {
			throw ve;
		}
	}

	@Override
	public int updateSpReportAdditionalAttr(User user, int projObjKey, int spReportCategory, int reportKey,
			FormSetting fs) throws ServerException {
		// If the form carries none of the editable attributes, nothing is written and -1 is
		// returned instead of a key.
		if (!fs.containsKey("range_between0") && !fs.containsKey("range_between1")
				&& !fs.containsKey("accumulation_contract_fund") && !fs.containsKey("note")
				&& !fs.containsKey("is_ignored_flag")) {
			return -1;
		}

		// An existing record is looked up before the transaction starts. It decides between create
		// and update, and it supplies the fallback for every field the form leaves out.
		SpReportAdditionalAttr oldSpRaa = getSpReportAdditionalAttrByReportKey(projObjKey, spReportCategory, reportKey);
		// A new key is generated outside the transaction, so it is used up even if the insert
		// later rolls back.
		int resultKey = oldSpRaa != null ? oldSpRaa.getReportAttrKey() : genSpKey(null);

		Connection conn = null;
		try {
			conn = tmDB.getConnection();
			conn.setAutoCommit(false);

			// Fields missing from the form keep their stored value, so a partial form changes only
			// what it contains. With no stored record, the dates default to 0.
			int rangeBetween0 = fs.getCtuDateValue("range_between0", 0,
					oldSpRaa != null ? oldSpRaa.getRangeBetween0() : 0);
			int rangeBetween1 = fs.getCtuDateValue("range_between1", 0,
					oldSpRaa != null ? oldSpRaa.getRangeBetween1() : 0);

			// -99999L is the empty marker for amounts here and in the budget accumulation methods.
			long accumulationContractFund = fs.getLong("accumulation_contract_fund", -99999L,
					oldSpRaa != null ? oldSpRaa.getAccumulationContractFund() : -99999L);
			String note = fs.getValue("note", oldSpRaa != null ? oldSpRaa.getNote() : "");
			// Only the exact value "Y" counts as ignored. Any other submitted value is stored as
			// "N".
			boolean isIgnored = fs.getValue("is_ignored_flag", oldSpRaa != null ? oldSpRaa.getIsIgnoredFlag() : "N")
					.equals("Y");

			if (oldSpRaa == null) {
				spProjDao.createSpReportAdditionalAttr(conn, projObjKey, resultKey, spReportCategory, reportKey,
						user.getUserKey(), rangeBetween0, rangeBetween1, accumulationContractFund, note,
						isIgnored ? "Y" : "N");

			} else {
				spProjDao.updateSpReportAdditionalAttr(conn, projObjKey, spReportCategory, reportKey, rangeBetween0,
						rangeBetween1, accumulationContractFund, note, isIgnored ? "Y" : "N");

			}

			conn.commit();
		} catch (Exception e) {
			dbUtil.rollbackQuietly(conn);

			_cat.warn("Update Sp Report Additional Attr failed!", e);

			throw new ServerException(e);

		} finally {
			dbUtil.closeQuietly(conn);
		}

		return resultKey;
	}

	@Override
	public List<FormSetting> separateBatchUpdateSpBudgetAccumulationFormSetting(User user, FormSetting fs)
			throws ValidationException, ServerException {
		List<FormSetting> allFsList = new ArrayList<>();

		CtuResourceBundle rb = user.getResourceBundle();
		ValidationException ve = new ValidationException();

		// selectedKey is a comma-separated list. Each key's fields arrive in the same form with a
		// "_<key>" suffix. For example, plan_gov_fund_12 is copied into the child form for key 12
		// as plan_gov_fund.
		List<String> selectedKeyList = CtuUtil.makeTokens(fs.getValue("selectedKey"), ",");

		for (String selectedKeyStr : selectedKeyList) {
			int selectedKey = -1;

			// A key that does not parse stays -1 and is skipped, as is a literal "-1".
			try {
				selectedKey = Integer.parseInt(selectedKeyStr);
			} catch (Exception e) {
			}

			if (selectedKey == -1) {
				continue;
			}

			String batchAttrSuffix = String.format("_%s", selectedKey);

			FormSetting childFs = new FormSetting();
			childFs.put("selectedKey", String.valueOf(selectedKey));

			TMServerUtil.separateBatchFormSettingValue(fs, "plan_gov_fund", batchAttrSuffix, childFs);
			// Validation reads the suffixed field in the parent form, not the copy in the child
			// form.
			BasicValidation.validateLong(fs, "plan_gov_fund" + batchAttrSuffix,
					rb.getString("wm.label.sp_ba_gov_fund"), false, true, ve);

			TMServerUtil.separateBatchFormSettingValue(fs, "plan_owned_fund", batchAttrSuffix, childFs);
			BasicValidation.validateLong(fs, "plan_owned_fund" + batchAttrSuffix,
					rb.getString("wm.label.sp_ba_owned_fund"), false, true, ve);

			TMServerUtil.separateBatchFormSettingValue(fs, "frozen_plan_gov_fund", batchAttrSuffix, childFs);
			BasicValidation.validateLong(fs, "frozen_plan_gov_fund" + batchAttrSuffix,
					rb.getString("wm.label.sp_ba_gov_fund"), false, true, ve);

			TMServerUtil.separateBatchFormSettingValue(fs, "frozen_plan_owned_fund", batchAttrSuffix, childFs);
			BasicValidation.validateLong(fs, "frozen_plan_owned_fund" + batchAttrSuffix,
					rb.getString("wm.label.sp_ba_owned_fund"), false, true, ve);

			TMServerUtil.separateBatchFormSettingValue(fs, "actual_gov_fund", batchAttrSuffix, childFs);
			BasicValidation.validateLong(fs, "actual_gov_fund" + batchAttrSuffix,
					rb.getString("wm.label.sp_ba_gov_fund"), false, true, ve);

			TMServerUtil.separateBatchFormSettingValue(fs, "actual_owned_fund", batchAttrSuffix, childFs);
			BasicValidation.validateLong(fs, "actual_owned_fund" + batchAttrSuffix,
					rb.getString("wm.label.sp_ba_owned_fund"), false, true, ve);

			TMServerUtil.separateBatchFormSettingValue(fs, "previous_actual_gov_fund", batchAttrSuffix, childFs);
			BasicValidation.validateLong(fs, "previous_actual_gov_fund" + batchAttrSuffix,
					rb.getString("wm.label.sp_ba_gov_fund"), false, true, ve);

			TMServerUtil.separateBatchFormSettingValue(fs, "previous_actual_owned_fund", batchAttrSuffix, childFs);
			BasicValidation.validateLong(fs, "previous_actual_owned_fund" + batchAttrSuffix,
					rb.getString("wm.label.sp_ba_owned_fund"), false, true, ve);
			
			TMServerUtil.separateBatchFormSettingValue(fs, "note", batchAttrSuffix, childFs);
			
			// The exception is shared across keys and is thrown after the first key with an error.
			// No child forms are returned in that case.
			if (ve.hasMessage()) {
				throw ve;
			}

			allFsList.add(childFs);
		}

		return allFsList;
	}

	@Override
	public Collection<Integer> batchUpdateSpBudgetAccumulation(Company company, User user, Project project,
			SPProjectBase latestFormalSpProjBase, String accumulationType, int reportKey, int parentObjKey,
			List<FormSetting> allFsList) throws ServerException {
		List<Integer> resultKeyList = new ArrayList<>();

		// A null list means nothing to update, and an empty key list is returned.
		if (allFsList == null) {
			return resultKeyList;
		}

		int projObjKey = project.getProjObjKey();

		// The old rows are captured before any write so the change logs can compare before and
		// after.
		Map<Integer, SpBudgetAccumulation> oldSpBaObjKeyMap = getSingleSpBudgetAccumulationMapByObjKey(
				getAllSpBudgetAccumulationByParentKey(projObjKey, accumulationType, reportKey, parentObjKey));
		
		Map<Integer, TaskBase> allSpecWorkPackageMap = taskIF.getTaskBaseMapByObjKey(project, 0);

		Connection conn = null;
		try {
			conn = tmDB.getConnection();
			conn.setAutoCommit(false);

			for (FormSetting childFs : allFsList) {
				int selectedKey = childFs.getInt("selectedKey", -1);

				if (selectedKey == -1) {
					continue;
				}

				// The key is reported back even when the all-empty check below skips the insert.
				resultKeyList.add(selectedKey);

				SpBudgetAccumulation oldSpBa = oldSpBaObjKeyMap.get(selectedKey);
				long planGovFund = childFs.getLong("plan_gov_fund", -99999L,
						oldSpBa != null ? oldSpBa.getPlanGovFund() : -99999L);
				long planOwnedFund = childFs.getLong("plan_owned_fund", -99999L,
						oldSpBa != null ? oldSpBa.getPlanOwnedFund() : -99999L);

				long frozenPlanGovFund = childFs.getLong("frozen_plan_gov_fund", -99999L,
						oldSpBa != null ? oldSpBa.getFrozenPlanGovFund() : -99999L);
				long frozenPlanOwnedFund = childFs.getLong("frozen_plan_owned_fund", -99999L,
						oldSpBa != null ? oldSpBa.getFrozenPlanOwnedFund() : -99999L);

				long actualGovFund = childFs.getLong("actual_gov_fund", -99999L,
						oldSpBa != null ? oldSpBa.getActualGovFund() : -99999L);
				long actualOwnedFund = childFs.getLong("actual_owned_fund", -99999L,
						oldSpBa != null ? oldSpBa.getActualOwnedFund() : -99999L);

				String note = childFs.getValue("note", oldSpBa != null ? oldSpBa.getNote() : "");

				long previousActualGovFund = childFs.getLong("previous_actual_gov_fund",
						-99999L,
						oldSpBa != null ? oldSpBa.getPreviousActualGovFund() : -99999L);
				long previousActualOwnedFund = childFs.getLong("previous_actual_owned_fund",
						-99999L,
						oldSpBa != null ? oldSpBa.getPreviousActualOwnedFund() : -99999L);

				if (oldSpBa == null) {
					// No row is created when every plan and actual amount is empty and the note is
					// blank. The previous actual amounts are not part of this check.
					if (isNullSpValue(planGovFund) && isNullSpValue(planOwnedFund)
							&& isNullSpValue(frozenPlanGovFund) && isNullSpValue(frozenPlanOwnedFund)
							&& isNullSpValue(actualGovFund) && isNullSpValue(actualOwnedFund)
							&& (note == null || note.length() <= 0)) {
						continue;
					}

					spProjDao.createSpBudgetAccumulation(conn, projObjKey, genSpKey(conn), accumulationType,
							selectedKey, parentObjKey, reportKey, user.getUserKey(), planGovFund, planOwnedFund,
							frozenPlanGovFund, frozenPlanOwnedFund, actualGovFund, actualOwnedFund,
							previousActualGovFund, previousActualOwnedFund, note);

				} else {
					spProjDao.updateSpBudgetAccumulation(conn, oldSpBa.getBudgetAccumulationKey(), planGovFund,
							planOwnedFund, frozenPlanGovFund, frozenPlanOwnedFund, actualGovFund, actualOwnedFund,
							previousActualGovFund, previousActualOwnedFund, note);

				}

			}

			conn.commit();
		} catch (Exception e) {
			dbUtil.rollbackQuietly(conn);

			_cat.warn("Batch Update Sp Budget Accumulation failed! " + allFsList, e);

			throw new ServerException(e);
		} finally {
			dbUtil.closeQuietly(conn);
		}

		// Everything from here runs after the commit, each call on its own connection. A failure
		// here does not undo the batch that was already committed.
		List<SpPhaseReport> quarterlyTaskList = getAllSpPhaseReportByProjKey(latestFormalSpProjBase, true, true, false);

		for (FormSetting childFs : allFsList) {
			int selectedKey = childFs.getInt("selectedKey", -1);

			if (selectedKey == -1) {
				continue;
			}

			SpBudgetAccumulation oldSpBa = oldSpBaObjKeyMap.get(selectedKey);
			SpBudgetAccumulation newSpBa = null;


			// "I" rows are looked up by object key alone, "O" rows by parent and object key. Any
			// other type leaves newSpBa null, so the synchronize step does nothing.
			if (accumulationType.equals("I")) {
				newSpBa = getSpBudgetAccumulationByObjKey(projObjKey, accumulationType, reportKey, selectedKey);
			} else if (accumulationType.equals("O")) {
				newSpBa = getSpBudgetAccumulationByParentAndObjKey(projObjKey, accumulationType, reportKey,
						parentObjKey, selectedKey);
			}

			// Pushes this row's plan amounts into the same object's row in every quarterly report.
			synchronizeAllSpBudgetAccumulationByObjKey(null, user, newSpBa, quarterlyTaskList);

			makeSpBudgetAccumulationModLogs(company, user, accumulationType, oldSpBa, newSpBa, allSpecWorkPackageMap);
		}

		// Each quarterly report is recalculated once, after all keys have been synchronized.
		for (SpPhaseReport spPhaseReport : quarterlyTaskList) {
			recalculateSpBudgetAccumulation(null, user, project, spPhaseReport.getReportKey(), accumulationType);
		}

		return resultKeyList;
	}

	@Override
	public void synchronizeAllSpBudgetAccumulationByObjKey(Connection conn, User user, SpBudgetAccumulation spBa,
			List<SpPhaseReport> quarterlyTaskList) throws ServerException {
		// A missing row has nothing to propagate.
		if (spBa == null) {
			return;
		}

		int projObjKey = spBa.getProjObjKey();
		String accumulationType = spBa.getAccumulationType();

		// A connection passed in belongs to the caller, who commits, rolls back and closes it.
		// This method only does those things for a connection it opened itself.
		boolean isInBatchMode = conn != null;
		try {
			if (!isInBatchMode) {
				conn = tmDB.getConnection();
				conn.setAutoCommit(false);
			}

			int otherParentObjKey = spBa.getParentObjKey();
			int otherObjKey = spBa.getObjKey();

			for (SpPhaseReport spPhaseReport : quarterlyTaskList) {
				// The counterpart row in each quarterly report is matched on the same parent and
				// object key.
				SpBudgetAccumulation otherSpBa = getSpBudgetAccumulationByParentAndObjKey(projObjKey, accumulationType,
						spPhaseReport.getReportKey(), otherParentObjKey, otherObjKey);

				if (otherSpBa == null) {
					// only the plan funds are copied; the actual funds start empty in the other reports
					spProjDao.createSpBudgetAccumulation(conn, projObjKey, genSpKey(conn), spBa.getAccumulationType(),
							otherObjKey, otherParentObjKey, spPhaseReport.getReportKey(), user.getUserKey(),
							spBa.getPlanGovFund(), spBa.getPlanOwnedFund(), spBa.getFrozenPlanGovFund(),
							spBa.getFrozenPlanOwnedFund(), -99999L,
							-99999L, -99999L,
							-99999L, "");

					continue;
				}

				// Existing counterparts get only the plan and frozen plan amounts. Their actual
				// amounts and notes are left as they are.
				spProjDao.updateAllSpBudgetAccumulationByObjKey(conn, projObjKey, accumulationType, otherObjKey,
						otherParentObjKey, spBa.getPlanGovFund(), spBa.getPlanOwnedFund(),
						spBa.getFrozenPlanGovFund(), spBa.getFrozenPlanOwnedFund());

			}

			if (!isInBatchMode) {
				conn.commit();
			}

		} catch (Exception e) {
			if (!isInBatchMode) {
				dbUtil.rollbackQuietly(conn);
			}

			_cat.warn("Synchronize All SpBudgetAccumulation By ObjKey failed! ", e);

			throw new ServerException(e);
		} finally {
			if (!isInBatchMode) {
				dbUtil.closeQuietly(conn);
			}
		}
	}

	@Override
	public void makeSpBudgetAccumulationModLogs(Company company, User user, String accumulationType,
			SpBudgetAccumulation oldSpBa, SpBudgetAccumulation newSpBa, Map<Integer, TaskBase> allSpecWorkPackageMap)
			throws ServerException {
		CtuResourceBundle rb = user.getResourceBundle();

		// With neither an old nor a new row there is nothing to compare.
		if (oldSpBa == null && newSpBa == null) {
			return;
		}

		StringBuilder logs = new StringBuilder();

		// Each field adds an entry through LogUtil.makeChangeLog, which receives the old and new
		// value. A side that is missing is passed as an empty string.
		LogUtil.makeChangeLog(logs, rb.getString("wm.label.sp_ba_plan_gov_fund"),
				oldSpBa != null ? oldSpBa.getPlanGovFundStr(true) : "",
				newSpBa != null ? newSpBa.getPlanGovFundStr(true) : "", rb, true);
		LogUtil.makeChangeLog(logs, rb.getString("wm.label.sp_ba_plan_owned_fund"),
				oldSpBa != null ? oldSpBa.getPlanOwnedFundStr(true) : "",
				newSpBa != null ? newSpBa.getPlanOwnedFundStr(true) : "", rb, true);

		LogUtil.makeChangeLog(logs, rb.getString("wm.label.sp_ba_frozen_plan_gov_fund"),
				oldSpBa != null ? oldSpBa.getFrozenPlanGovFundStr(true) : "",
				newSpBa != null ? newSpBa.getFrozenPlanGovFundStr(true) : "", rb, true);
		LogUtil.makeChangeLog(logs, rb.getString("wm.label.sp_ba_frozen_plan_owned_fund"),
				oldSpBa != null ? oldSpBa.getFrozenPlanOwnedFundStr(true) : "",
				newSpBa != null ? newSpBa.getFrozenPlanOwnedFundStr(true) : "", rb, true);

		LogUtil.makeChangeLog(logs, rb.getString("wm.label.sp_ba_actual_gov_fund"),
				oldSpBa != null ? oldSpBa.getActualGovFundStr(true) : "",
				newSpBa != null ? newSpBa.getActualGovFundStr(true) : "", rb, true);

		LogUtil.makeChangeLog(logs, rb.getString("wm.label.sp_ba_actual_owned_fund"),
				oldSpBa != null ? oldSpBa.getActualOwnedFundStr(true) : "",
				newSpBa != null ? newSpBa.getActualOwnedFundStr(true) : "", rb, true);

		LogUtil.makeChangeLog(logs, rb.getString("wm.label.sp_ba_note"), oldSpBa != null ? oldSpBa.getNote() : "",
				newSpBa != null ? newSpBa.getNote() : "", rb, true);

		// Nothing is stored when no entry was added.
		if (logs.length() > 0) {
			StringBuilder resultLogs = new StringBuilder();
			if (oldSpBa != null || newSpBa != null) {
				// The header names the object from the old row if there is one, otherwise from the
				// new row.
				int objKey = oldSpBa != null ? oldSpBa.getObjKey() : newSpBa.getObjKey();
				// "O" objects are named through a resource key built from the object key. "I"
				// objects are named from the work package map, and the header is left out when the
				// package is not in the map.
				if ("O".equals(accumulationType)) {
					LogUtil.addLogMsg(resultLogs, String.format("%s %s: %s", rb.getString("log.changed"),
							rb.getString("wm.label.sp_ba_service_cost"),
							rb.getString("wm.label.sp_budget.subject." + objKey)));
					resultLogs.append("\n");
				} else if ("I".equals(accumulationType)) {
					TaskBase taskBase = null;
					if (allSpecWorkPackageMap != null
							&& (taskBase = allSpecWorkPackageMap.get(objKey)) != null) {
						LogUtil.addLogMsg(resultLogs, String.format("%s %s: %s", rb.getString("log.changed"),
								rb.getString("wm.label.sp_ba_service_cost"), taskBase.getName()));
						resultLogs.append("\n");
					}
				}
			}

			resultLogs.append(logs);

			// The log is attached to the new row's key.
			createSpModLogs(null, company.getCompanyKey(), user.getUserKey(), newSpBa.getBudgetAccumulationKey(),
					resultLogs);
		}

	}

}
