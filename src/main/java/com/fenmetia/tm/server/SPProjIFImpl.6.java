package com.fenmetia.tm.server;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.app.AppConstants;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.LogUtil;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.SPProjDaoIF;
import com.fenmetia.tm.data.SPProjectBase;
import com.fenmetia.tm.data.SpBudgetExpenditure;
import com.fenmetia.tm.data.SpManpowerRequirement;
import com.fenmetia.tm.data.SpPhaseReport;
import com.fenmetia.tm.data.SpSubproject;
import com.fenmetia.tm.data.SpWorkingProgress;
import com.fenmetia.tm.data.TaskBase;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.WorkPackage;
import com.fenmetia.tm.db.DBUtil;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Service for plan-project budget and progress rows. Each batch update runs in a single
 * transaction and is followed by change logs.
 */
@Service
public class SPProjIFImpl implements SPProjIF {

    private final static Logger _cat = LoggerFactory.getLogger(SPProjIFImpl.class);

    @Autowired
    private SPProjDaoIF spProjDao;
    @Autowired
    private DataSource tmDB;
    @Autowired
    protected DBUtil dbUtil;
    @Autowired
    private GanttIF ganttIF;
    @Autowired
    private TopicIF topicIF;

    @Override
    public Collection<Integer> batchUpdateSpBudgetExpenditure(Company company, User user, List<FormSetting> allFsList) throws ServerException {
        // Old records are read before any write so they can be compared with the stored result for
        // the change log. Only keys that already have a record go into this map. Unknown or
        // negative keys are never updated, and the returned key set holds only found keys.
        Map<Integer, SpBudgetExpenditure> oldSpBeMap = new HashMap<Integer, SpBudgetExpenditure>();
        if (allFsList == null) {
            return oldSpBeMap.keySet();
        }
        FormSetting childFs;
        int expenditureKey;
        SpBudgetExpenditure oldSpBe;
        for (Iterator<FormSetting> allFsIter = allFsList.iterator(); allFsIter.hasNext(); ) {
            childFs = (FormSetting) allFsIter.next();
            expenditureKey = childFs.getInt("expenditureKey", -1);
            oldSpBe = null;
            if (expenditureKey >= 0) {
                if ((oldSpBe = getSpBudgetExpenditure(expenditureKey)) != null) {
                    oldSpBeMap.put(expenditureKey, oldSpBe);
                }
            }
        }
        Connection conn = null;
        try {
            conn = tmDB.getConnection();
            conn.setAutoCommit(false);
            double planGovFund, planOwnedFund, actualGovFund, actualOwnedFund;
            double differenceGovFund, differenceOwnedFund;
            Double planFundSum, actualFundSum, differenceFundSum;
            String differenceDescription;
            for (Iterator<FormSetting> allFsIter = allFsList.iterator(); allFsIter.hasNext(); ) {
                childFs = (FormSetting) allFsIter.next();
                expenditureKey = childFs.getInt("expenditureKey", -1);
                oldSpBe = null;
                if (expenditureKey >= 0) {
                    // Keys that were not found in the snapshot pass are skipped, so a record
                    // cannot be written without an old copy to log against.
                    if ((oldSpBe = oldSpBeMap.get(expenditureKey)) == null) {
                        continue;
                    }
                    // The stored value is passed as the fallback for each field, so fields absent
                    // from the form keep their current amount.
                    planGovFund = childFs.getDouble("plan_gov_fund", -99999D, oldSpBe.getPlanGovFund(), 3);
                    planOwnedFund = childFs.getDouble("plan_owned_fund", -99999D, oldSpBe.getPlanOwnedFund(), 3);
                    actualGovFund = childFs.getDouble("actual_gov_fund", -99999D, oldSpBe.getActualGovFund(), 3);
                    actualOwnedFund = childFs.getDouble("actual_owned_fund", -99999D, oldSpBe.getActualOwnedFund(), 3);
                    differenceGovFund = childFs.getDouble("difference_gov_fund", -99999D, oldSpBe.getDifferenceGovFund(), 3);
                    differenceOwnedFund = childFs.getDouble("difference_owned_fund", -99999D, oldSpBe.getDifferenceOwnedFund(), 3);
                    differenceDescription = childFs.getValue("difference_description", oldSpBe.getDifferenceDescription());

                    // The sums are derived from the two parts instead of being taken from the
                    // form, so each total always equals its government part plus its owned part.
                    planFundSum = CtuUtil.countDoubleAdd(getSpDoubleValue(planGovFund, null), getSpDoubleValue(planOwnedFund, null));
                    actualFundSum = CtuUtil.countDoubleAdd(getSpDoubleValue(actualGovFund, null), getSpDoubleValue(actualOwnedFund, null));
                    differenceFundSum = CtuUtil.countDoubleAdd(getSpDoubleValue(differenceGovFund, null), getSpDoubleValue(differenceOwnedFund, null));

                    spProjDao.updateSpBudgetExpenditure(conn, expenditureKey, planGovFund, planOwnedFund, getSpDoubleValue(planFundSum),
                            actualGovFund, actualOwnedFund, getSpDoubleValue(actualFundSum),
                            differenceGovFund, differenceOwnedFund, getSpDoubleValue(differenceFundSum), differenceDescription);
                }
            }
            conn.commit();
        } catch (Exception e) {
            dbUtil.rollbackQuietly(conn);
            _cat.warn("Batch Update Sp Budget Expenditure failed!" + allFsList, e);
            throw new ServerException(e);
        } finally {
            dbUtil.closeQuietly(conn);
        }
        // 記錄預算使用情形異動紀錄
        SpBudgetExpenditure newSpBe;
        for (Iterator<FormSetting> allFsIter = allFsList.iterator(); allFsIter.hasNext(); ) {
            childFs = (FormSetting) allFsIter.next();
            expenditureKey = childFs.getInt("expenditureKey", -1);
            oldSpBe = null;
            if (expenditureKey >= 0) {
                if ((oldSpBe = oldSpBeMap.get(expenditureKey)) == null) {
                    continue;
                }
                newSpBe = getSpBudgetExpenditure(expenditureKey);
                makeSpBudgetExpenditureModLogs(company, user, oldSpBe, newSpBe);
            }
        }
        return oldSpBeMap.keySet();
    }

    @Override
    public Collection<Integer> batchUpdateSpWorkingProgress(Company company, User user, Project proj, List<FormSetting> allFsList,
                                                            SpPhaseReport spPhaseReport) throws ServerException {
        List<Integer> resultKeyList = new ArrayList<Integer>();
        if (allFsList == null || spPhaseReport == null) {
            return resultKeyList;
        }
        Map<Integer, WorkPackage> allSpecWorkPackageMap = topicIF.getWorkPackageMapByObjKey(topicIF.getAllSpecWorkPackage(proj, user, false, false, false, true));
        // This snapshot is keyed by object key, so the form's wpKey is matched directly against
        // it. It is taken before the transaction and reused for the change log after commit.
        Map<Integer, SpWorkingProgress> oldSpWpObjKeyMap = getSpWorkingProgressMapByObjKey(getAllSpWorkingProgressByReportKey(proj.getProjObjKey(), spPhaseReport.getReportKey()));
        Connection conn = null;
        try {
            conn = tmDB.getConnection();
            conn.setAutoCommit(false);
            FormSetting childFs;
            int wpKey;
            SpWorkingProgress oldSpWp;
            String executiveSummary;
            int actualStart, actualFinish;
            double actualProgress;
            String note;
            for (Iterator<FormSetting> allFsIter = allFsList.iterator(); allFsIter.hasNext(); ) {
                childFs = (FormSetting) allFsIter.next();
                wpKey = childFs.getInt("wpKey", -1);
                if (wpKey < 0) {
                    continue;
                }
                // Every non-negative wpKey is returned, including rows that were skipped as empty
                // and keys repeated in the list.
                resultKeyList.add(wpKey);
                oldSpWp = oldSpWpObjKeyMap.get(wpKey);
                executiveSummary = childFs.getValue("executive_summary", oldSpWp != null ? oldSpWp.getExecutiveSummary() : "");
                actualStart = childFs.getCtuDateValue("actual_start", 0, oldSpWp != null ? oldSpWp.getActualStart() : 0);
                actualFinish = childFs.getCtuDateValue("actual_finish", 0, oldSpWp != null ? oldSpWp.getActualFinish() : 0);
                actualProgress = childFs.getDouble("actual_progress", -99999D, oldSpWp != null ? oldSpWp.getActualProgress() : -99999D, 2);
                note = childFs.getValue("note", oldSpWp != null ? oldSpWp.getNote() : "");

                // A new progress row is created only if at least one field has content. An
                // existing row is always updated, even when every field is blank. If a wpKey with
                // no stored row appears twice in the list, both entries create a row, because the
                // old-row map is not refreshed inside the loop.
                if (oldSpWp == null) { // 新增
                    if ((executiveSummary == null || executiveSummary.length() <= 0) && actualStart <= 0
                            && actualFinish <= 0 && (isNullSpValue(actualProgress)) &&
                            (note == null || note.length() <= 0)) {
                        // do nothing
                    } else {
                        // The new key is generated on the transaction's connection.
                        spProjDao.createSpWorkingProgress(conn, proj.getProjObjKey(), genSpKey(conn), wpKey, spPhaseReport.getReportKey(),
                                user.getUserKey(), actualStart, actualFinish, actualProgress, executiveSummary, note);
                    }
                } else { // 更新
                    spProjDao.updateSpWorkingProgress(conn, oldSpWp.getProgressKey(), actualStart, actualFinish,
                            actualProgress, executiveSummary, note);
                }
            }
            conn.commit();
        } catch (Exception e) {
            dbUtil.rollbackQuietly(conn);
            _cat.warn("Batch Update Sp Working Progress failed!" + allFsList, e);
            throw new ServerException(e);
        } finally {
            dbUtil.closeQuietly(conn);
        }
        FormSetting childFs;
        int wpKey;
        WorkPackage wp;
        SpWorkingProgress oldSpWp, newSpWp;
        // The report's rows are re-read after commit. Entries that created nothing are absent here
        // and get no log. Work packages missing from the spec map are skipped. oldSpWp is null for
        // rows created in this call.
        Map<Integer, SpWorkingProgress> newSpWpObjKeyMap = getSpWorkingProgressMapByObjKey(getAllSpWorkingProgressByReportKey(proj.getProjObjKey(), spPhaseReport.getReportKey()));
        for (Iterator<FormSetting> allFsIter = allFsList.iterator(); allFsIter.hasNext(); ) { // 記錄進度異動紀錄
            childFs = (FormSetting) allFsIter.next();
            wpKey = childFs.getInt("wpKey", -1);
            if (wpKey < 0) {
                continue;
            }
            wp = allSpecWorkPackageMap.get(wpKey);
            oldSpWp = oldSpWpObjKeyMap.get(wpKey);
            newSpWp = newSpWpObjKeyMap.get(wpKey);
            if (wp == null || newSpWp == null) {
                continue;
            }
            makeSpWorkingProgressModLogs(company, user, wp, oldSpWp, newSpWp);
        }
        return resultKeyList;
    }

    /**
     * Copies the actual dates and progress from the latest formal phase report onto tasks that
     * have no running work. This only applies to the latest signed version of a plan project.
     */
    @Override
    public void resetSpWorkingProgressScheduleAndPercentCompletion(Company company, User user, Project latestFormalSpProj, Collection<Integer> considerWpKeyListOnly) throws ServerException {
        if (latestFormalSpProj.getProjBase().isSPProject() == false) { // 非適用於計畫書則略過
            return;
        }
        SPProjectBase latestFormalSpProjBase = (SPProjectBase) latestFormalSpProj.getProjBase();
        if (latestFormalSpProjBase.isVersionLatestAndSigned() == false) { // 非最新之正式版本則略過
            return;
        }
        SpPhaseReport latestExistedFormalSpPhaseReport = getLatestExistedFormalSpPhaseReport(latestFormalSpProjBase);
        if (latestExistedFormalSpPhaseReport == null) { // 沒有執行紀錄則略過
            return;
        }
        // Only the latest formal phase report that exists drives the reset. Earlier reports are
        // ignored.
        List<SpWorkingProgress> allSpWpList = getAllSpWorkingProgressByReportKey(latestFormalSpProj.getProjObjKey(), latestExistedFormalSpPhaseReport.getReportKey());
        TaskBase taskBase;
        FormSetting fakeFs;
        for (Iterator<SpWorkingProgress> iterator = allSpWpList.iterator(); iterator.hasNext(); ) {
            SpWorkingProgress spWp = (SpWorkingProgress) iterator.next();
            taskBase = latestFormalSpProj.getTaskByTaskObjKey(spWp.getObjKey());
            if (taskBase == null || taskBase.hasActiveTask() || taskBase.isArchived()) { // 工作已刪除或是有執行工作則略過
                continue;
            }
            // A null list means every work package in the report is considered.
            if (considerWpKeyListOnly != null && considerWpKeyListOnly.contains(taskBase.getTaskObjKey()) == false) { // 非此次符合条件影響之工作包則略過
                continue;
            }
            // A form is built in memory so the task goes through the same schedule update as a
            // user edit. Slots 25, 26 and 40 receive the actual start, actual finish and progress.
            // Progress falls back to 0 and is rounded to two decimals, so 42.567 becomes 42.57.
            fakeFs = new FormSetting();
            fakeFs.put(AppConstants.getDefaultTaskBiaFormSettingName[25], spWp.getActualStartDay().toString());
            fakeFs.put(AppConstants.getDefaultTaskBiaFormSettingName[26], spWp.getActualFinishDay().toString());
            fakeFs.put(AppConstants.getDefaultTaskBiaFormSettingName[40], String.valueOf(CtuUtil.toFixedFloat(spWp.getActualProgressValue(0D).doubleValue(), 2)));
            // A validation failure skips only this task. There is no surrounding transaction, so
            // tasks already updated stay updated. Other exceptions propagate.
            try {
                ganttIF.updateTaskScheduleAndPercentCompletion(user, company, latestFormalSpProj, taskBase, fakeFs, null, null);
            } catch (ValidationException ve) {
                // ignore
            }
        }
    }

    @Override
    public String makeStringByResourceBundleWithoutNull(CtuResourceBundle rb, String propertyPrefix, int value) {
        if (value > 0) {
            if (rb != null && propertyPrefix != null) {
                return rb.getString(propertyPrefix + "_" + value);
            } else {
                return "" + value;
            }
        } else {
            return "";
        }
    }

    @Override
    public void makeSpManpowerRequirementModLogs(Company company, User user, SpManpowerRequirement oldSpMr, SpManpowerRequirement newSpMr) throws ServerException {
        // The bundle is read before the null check, so user must not be null even when nothing is
        // logged.
        CtuResourceBundle rb = user.getResourceBundle();
        if (oldSpMr == null || newSpMr == null) {
            return;
        }
        StringBuilder logs = new StringBuilder();
        LogUtil.makeChangeLog(logs, rb.getString("wm.label.sp_mr_identification_numbers"), oldSpMr.getIdentificationNumbers(), newSpMr.getIdentificationNumbers(), rb, true);
        // Coded fields are translated through the bundle on both sides, so the log shows labels
        // and not codes.
        LogUtil.makeChangeLog(logs, rb.getString("wm.label.sp_mr_nationality"),
                makeStringByResourceBundleWithoutNull(rb, "wm.label.sp_mr_nationality", oldSpMr.getNationality()),
                makeStringByResourceBundleWithoutNull(rb, "wm.label.sp_mr_nationality", newSpMr.getNationality()),
                rb, true);
        LogUtil.makeChangeLog(logs, rb.getString("wm.label.sp_mr_gender"),
                makeStringByResourceBundleWithoutNull(rb, "wm.label.sp_mr_gender", oldSpMr.getGender()),
                makeStringByResourceBundleWithoutNull(rb, "wm.label.sp_mr_gender", newSpMr.getGender()),
                rb, true);
        LogUtil.makeChangeLog(logs, rb.getString("wm.label.sp_mr_name"), oldSpMr.getName(), newSpMr.getName(), rb, true);
        LogUtil.makeChangeLog(logs, rb.getString("wm.label.sp_mr_education_qualifications"),
                makeStringByResourceBundleWithoutNull(rb, "wm.label.sp_mr_education_qualifications", oldSpMr.getEducationQualifications()),
                makeStringByResourceBundleWithoutNull(rb, "wm.label.sp_mr_education_qualifications", newSpMr.getEducationQualifications()),
                rb, true);
        LogUtil.makeChangeLog(logs, rb.getString("wm.label.sp_mr_graduation_year"), oldSpMr.getGraduationYearStr(), newSpMr.getGraduationYearStr(), rb, true);
        // The month is a plain number with no bundle lookup. A zero month logs as blank.
        LogUtil.makeChangeLog(logs, rb.getString("wm.label.sp_mr_graduation_month"),
                makeStringByResourceBundleWithoutNull(null, null, oldSpMr.getGraduationMonth()),
                makeStringByResourceBundleWithoutNull(null, null, newSpMr.getGraduationMonth()),
                rb, true);
        LogUtil.makeChangeLog(logs, rb.getString("wm.label.sp_mr_experience"), oldSpMr.getExperience(), newSpMr.getExperience(), rb, true);
        LogUtil.makeChangeLog(logs, rb.getString("wm.label.sp_mr_working_seniority"), oldSpMr.getWorkingSeniorityStr(true), newSpMr.getWorkingSeniorityStr(true), rb, true);
        LogUtil.makeChangeLog(logs, rb.getString("wm.label.sp_mr_official_rank"),
                makeStringByResourceBundleWithoutNull(rb, "wm.label.sp_mr_official_rank", oldSpMr.getOfficialRank()),
                makeStringByResourceBundleWithoutNull(rb, "wm.label.sp_mr_official_rank", newSpMr.getOfficialRank()),
                rb, true);
        LogUtil.makeChangeLog(logs, rb.getString("wm.label.sp_mr_post"), oldSpMr.getPost(), newSpMr.getPost(), rb, true);
        LogUtil.makeChangeLog(logs, rb.getString("wm.label.sp_mr_invested_month"), oldSpMr.getInvestedMonthStr(true), newSpMr.getInvestedMonthStr(true), rb, true);
        LogUtil.makeChangeLog(logs, rb.getString("wm.label.sp_mr_employed_state"),
                makeStringByResourceBundleWithoutNull(rb, "wm.label.sp_mr_employed_state", oldSpMr.getEmployedState()),
                makeStringByResourceBundleWithoutNull(rb, "wm.label.sp_mr_employed_state", newSpMr.getEmployedState()),
                rb, true);
        LogUtil.makeChangeLog(logs, rb.getString("wm.label.sp_mr_note"), oldSpMr.getNote(), newSpMr.getNote(), rb, true);
        // A log entry is written only if some field produced a change line. It is keyed by the
        // manpower key.
        if (logs.length() > 0) {
            this.createSpModLogs(null, company.getCompanyKey(), user.getUserKey(), newSpMr.getManpowerKey(), logs);
        }
    }

    @Override
    public void makeSpSubprojModLogs(Company company, User user, Project proj, SpSubproject oldSpSubproj, SpSubproject newSpSubproj) throws ServerException {
        CtuResourceBundle rb = user.getResourceBundle();
        if (oldSpSubproj == null || newSpSubproj == null) {
            return;
        }
        StringBuilder logs = new StringBuilder();
        // The task name is resolved against proj for both sides, so both names come from the same
        // project's tasks.
        LogUtil.makeChangeLog(logs, rb.getString("wm.label.sp_subproj_original_labor_task_key"),
                oldSpSubproj.getOriginalLaborTaskName(proj), newSpSubproj.getOriginalLaborTaskName(proj),
                rb, true);
        LogUtil.makeChangeLog(logs, rb.getString("wm.label.sp_subproj_subproject_summary"),
                oldSpSubproj.getSubprojectSummary(), newSpSubproj.getSubprojectSummary(),
                rb, true);
        LogUtil.makeChangeLog(logs, rb.getString("wm.label.sp_subproj_subproject_unit"),
                oldSpSubproj.getSubprojectUnit(), newSpSubproj.getSubprojectUnit(),
                rb, true);
        LogUtil.makeChangeLog(logs, rb.getString("wm.label.sp_subproj_commissioned_fund"),
                oldSpSubproj.getCommissionedFundStr(true), newSpSubproj.getCommissionedFundStr(true),
                rb, true);
        LogUtil.makeChangeLog(logs, rb.getString("wm.label.sp_subproj_owned_fund"),
                oldSpSubproj.getOwnedFundStr(true), newSpSubproj.getOwnedFundStr(true),
                rb, true);
        // Each item label joins the fund group label and the category label, so the same category
        // under the commissioned and owned groups stays distinct.
        LogUtil.makeChangeLog(logs, rb.getString("wm.label.sp_subproj_item_commissioned_fund") + " " + rb.getString("wm.label.sp_subproj_salary_fund"),
                oldSpSubproj.getSalaryCommissionedFundStr(true), newSpSubproj.getSalaryCommissionedFundStr(true),
                rb, true);
        LogUtil.makeChangeLog(logs, rb.getString("wm.label.sp_subproj_item_commissioned_fund") + " " + rb.getString("wm.label.sp_subproj_management_fund"),
                oldSpSubproj.getManagementCommissionedFundStr(true), newSpSubproj.getManagementCommissionedFundStr(true),
                rb, true);
        LogUtil.makeChangeLog(logs, rb.getString("wm.label.sp_subproj_item_commissioned_fund") + " " + rb.getString("wm.label.sp_subproj_others_fund"),
                oldSpSubproj.getOthersCommissionedFundStr(true), newSpSubproj.getOthersCommissionedFundStr(true),
                rb, true);
        LogUtil.makeChangeLog(logs, rb.getString("wm.label.sp_subproj_item_commissioned_fund") + " " + rb.getString("wm.label.sp_subproj_business_tax_fund"),
                oldSpSubproj.getBusinessTaxCommissionedFundStr(true), newSpSubproj.getBusinessTaxCommissionedFundStr(true),
                rb, true);
        LogUtil.makeChangeLog(logs, rb.getString("wm.label.sp_subproj_item_commissioned_fund") + " " + rb.getString("wm.label.sp_subproj_public_fund"),
                oldSpSubproj.getPublicCommissionedFundStr(true), newSpSubproj.getPublicCommissionedFundStr(true),
                rb, true);
        LogUtil.makeChangeLog(logs, rb.getString("wm.label.sp_subproj_item_owned_fund") + " " + rb.getString("wm.label.sp_subproj_salary_fund"),
                oldSpSubproj.getSalaryOwnedFundStr(true), newSpSubproj.getSalaryOwnedFundStr(true),
                rb, true);
        LogUtil.makeChangeLog(logs, rb.getString("wm.label.sp_subproj_item_owned_fund") + " " + rb.getString("wm.label.sp_subproj_management_fund"),
                oldSpSubproj.getManagementOwnedFundStr(true), newSpSubproj.getManagementOwnedFundStr(true),
                rb, true);
        LogUtil.makeChangeLog(logs, rb.getString("wm.label.sp_subproj_item_owned_fund") + " " + rb.getString("wm.label.sp_subproj_others_fund"),
                oldSpSubproj.getOthersOwnedFundStr(true), newSpSubproj.getOthersOwnedFundStr(true),
                rb, true);
        LogUtil.makeChangeLog(logs, rb.getString("wm.label.sp_subproj_item_owned_fund") + " " + rb.getString("wm.label.sp_subproj_business_tax_fund"),
                oldSpSubproj.getBusinessTaxOwnedFundStr(true), newSpSubproj.getBusinessTaxOwnedFundStr(true),
                rb, true);
        LogUtil.makeChangeLog(logs, rb.getString("wm.label.sp_subproj_item_owned_fund") + " " + rb.getString("wm.label.sp_subproj_public_fund"),
                oldSpSubproj.getPublicOwnedFundStr(true), newSpSubproj.getPublicOwnedFundStr(true),
                rb, true);
        LogUtil.makeChangeLog(logs, rb.getString("wm.label.sp_subproj_note"),
                oldSpSubproj.getNote(), newSpSubproj.getNote(),
                rb, true);
        if (logs.length() > 0) {
            StringBuilder resultLogs = new StringBuilder();
            // The header names the subproject by its old summary, so a renamed subproject is still
            // identified by the name it had before the change.
            LogUtil.addLogMsg(resultLogs, String.format("%s %s: %s", rb.getString("log.changed"), rb.getString("wm.label.sp_subproj"), oldSpSubproj.getSubprojectSummary()));
            resultLogs.append("\n"); // 換行
            resultLogs.append(logs);
            this.createSpModLogs(null, company.getCompanyKey(), user.getUserKey(), newSpSubproj.getSubprojectKey(), resultLogs);
        }
    }
}
