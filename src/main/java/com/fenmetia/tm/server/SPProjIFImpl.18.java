package com.fenmetia.tm.server;

import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.InvalidParameterServerException;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.ProjVersion;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.ProjectBase;
import com.fenmetia.tm.data.SPProjDaoIF;
import com.fenmetia.tm.data.SPProjectBase;
import com.fenmetia.tm.data.SpBudgetAccumulation;
import com.fenmetia.tm.data.SpBudgetSettlement;
import com.fenmetia.tm.data.SpPhaseReport;
import com.fenmetia.tm.data.SpSubproject;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.WorkPackage;
import com.fenmetia.tm.db.DBUtil;
import java.sql.Connection;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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
    @Autowired
    private TopicIF topicIF;

    @Override
    public int createUnFormalSpPhaseReport(int projObjKey, int version, User user, CtuDate availableRangeStartDate, CtuDate availableRangeFinishDate) throws ServerException {
        // Missing or empty dates, or a finish date before the start date, return -1 and write no
        // row.
        int reportKey = -1;
        if (availableRangeStartDate == null || availableRangeStartDate.isEmpty() || availableRangeFinishDate == null || availableRangeFinishDate.isEmpty() || availableRangeFinishDate.isOlder(availableRangeStartDate)) {
            return reportKey;
        }

        reportKey = genSpKey(null);
        Connection conn = null;
        try {
            conn = tmDB.getConnection();
            conn.setAutoCommit(true);
            // This is an informal report: flag "N" and period 0, unlike the "Y" flag and running
            // period number used for formal reports.
            spProjDao.createSpPhaseReport(conn, projObjKey, version, reportKey, user.getUserKey(), availableRangeStartDate.getYYYYMMDD(), availableRangeFinishDate.getYYYYMMDD(), "N", "N", "D", 0, "N");
        } catch (Exception e) {
            _cat.warn("Create UnFormal Sp PhaseReport failed! ", e);
            throw new ServerException(e);
        } finally {
            dbUtil.closeQuietly(conn);
        }

        return reportKey;
    }

    @Override
    public void createSpPhaseReportByPeriod(Company company, User user, FormSetting fs, Project latestFormalSpProject) throws ValidationException, ServerException, ParseException {
        CtuResourceBundle rb = user.getResourceBundle();
        SPProjectBase latestFormalSpProjBase = (SPProjectBase) latestFormalSpProject.getProjBase();
        ValidationException ve = new ValidationException();
        String reportPeriodType = fs.getValue("report_period_type");
        CtuDate availableRangeStartDate = new CtuDate(fs.getCtuDateValue("report_begin_at", 0));
        CtuDate availableRangeFinishDate = new CtuDate(fs.getCtuDateValue("report_finish_at", 0));
        // The start and finish limits are checked only when the date order is valid, so one bad
        // range does not also report the project-bound messages.
        if (BasicValidation.validateDateOrder(fs, "report_finish_at",
                rb.getString("wm.label.sp_phasereport_report_finish_at"), "report_begin_at",
                rb.getString("wm.label.sp_phasereport_report_begin_at"),
                rb.getString("wm.label.sp_report_range_between"), false, ve)) {
            if (availableRangeStartDate.isOlder(latestFormalSpProjBase.getStartCtuDate())) {
                fs.markLabel("report_begin_at");
                ve.addMessage(String.format("%s: %s %s", rb.getString("wm.label.sp_phasereport_report_begin_at"), rb.getString("msg.validation.can_not_earlier_than"), rb.getString("wm.label.sp_proj_start_date")));
            }

            // The finish bound applies only when the project has a positive end date.
            if (latestFormalSpProjBase.getEndDate() > 0 && latestFormalSpProjBase.getEndCtuDate().isOlder(availableRangeFinishDate)) {
                fs.markLabel("report_finish_at");
                ve.addMessage(String.format("%s: %s %s", rb.getString("wm.label.sp_phasereport_report_finish_at"), rb.getString("msg.validation.can_not_later_than"), rb.getString("wm.label.sp_proj_must_finish_date")));
            }
        }

        if (ve.hasMessage()) {
            throw ve;
        }

        // report_period_type must be present. "U" creates a formal report only for projects with
        // user-defined periods and silently does nothing otherwise; "C" creates an informal
        // report. Any other value creates nothing.
        if (reportPeriodType.equals("U")) {
            if (latestFormalSpProjBase.isUserDefinedPeriod()) {
                createUnsignedFormalSpPhaseReport(company, latestFormalSpProject, user, availableRangeFinishDate);
            }
        } else if (reportPeriodType.equals("C")) {
            createUnFormalSpPhaseReport(latestFormalSpProjBase.getProjObjKey(), latestFormalSpProjBase.getVersion(), user, availableRangeStartDate, availableRangeFinishDate);
        }
    }

    @Override
    public Map<Integer, String> getAllOfficialSeqNoMap(Project proj, CtuResourceBundle rb) throws ServerException {
        Map<Integer, String> allSeqNoMap = proj.getWbsCodeMap();
        Map<Integer, String> allOfficialSeqNoMap = new HashMap<Integer, String>();
        for (Integer seqNoMapKey : allSeqNoMap.keySet()) {
            String seqNoMapValue = allSeqNoMap.get(seqNoMapKey);
            if (seqNoMapValue.length() > 0) {
                // Codes without a dot are top-level: the number is replaced by its official
                // numeral plus the comma label. Deeper codes drop their first segment and end with
                // a dot, e.g. "2.3" becomes "3." and "2.3.1" becomes "3.1.". Empty codes are kept
                // as they are.
                int firstIndexOfDelimiter = seqNoMapValue.indexOf(".");
                if (firstIndexOfDelimiter < 0) {
                    // A top-level code that is not a plain integer throws NumberFormatException.
                    seqNoMapValue = rb.getOfficialNumber(Integer.parseInt(seqNoMapValue)) + rb.getString("wm.label.literal.ideographic_comma2");
                } else {
                    seqNoMapValue = seqNoMapValue.substring(firstIndexOfDelimiter + 1) + ".";
                }
            }

            allOfficialSeqNoMap.put(seqNoMapKey, seqNoMapValue);
        }

        return allOfficialSeqNoMap;
    }

    @Override
    public ProjVersion getProjVersion(int projObjKey, int version) throws ServerException {
        // A negative version returns null without touching the database.
        if (version < 0) {
            return null;
        }

        Connection conn = null;
        try {
            conn = tmDB.getConnection();
            conn.setAutoCommit(true);
            return spProjDao.loadProjVersion(conn, projObjKey, version);
        } catch (Exception e) {
            _cat.warn("Get ProjVersion failed! ", e);
            throw new ServerException(e);
        } finally {
            dbUtil.closeQuietly(conn);
        }
    }

    @Override
    public List<ProjVersion> getAllProjVersionByProjKey(int projObjKey) throws ServerException {
        List<ProjVersion> result = new ArrayList<ProjVersion>();
        Connection conn = null;
        try {
            conn = tmDB.getConnection();
            conn.setAutoCommit(true);
            result = spProjDao.loadProjVersions(conn, projObjKey);
        } catch (Exception e) {
            _cat.warn("Get All ProjVersion By ProjKey failed! ", e);
            throw new ServerException(e);
        } finally {
            dbUtil.closeQuietly(conn);
        }

        return result;
    }

    @Override
    public ProjVersion getLatestExistedProjVersion(int projObjKey) throws ServerException {
        List<ProjVersion> allProjVersionList = getAllProjVersionByProjKey(projObjKey);
        int allProjVersionListSize = allProjVersionList.size();
        // The last element is taken as the latest, so this depends on the order in which
        // loadProjVersions returns versions.
        return (allProjVersionListSize > 0) ? allProjVersionList.get(allProjVersionListSize - 1) : null;
    }

    @Override
    public int createSpProj(Connection conn, Company company, int projObjKey, User user, int startDate, int endDate, int authorizedAt, String rptPeriod) throws ServerException {
        int version = 0;

        // Invalid keys or start dates return 0, the same value a successful call returns, so the
        // return value does not show whether anything was written.
        if (projObjKey <= 0 || startDate <= 0) {
            return version;
        }

        // A connection passed in by the caller is committed and closed by the caller.
        boolean isInBatchMode = (conn != null);
        try {
            if (!isInBatchMode) {
                conn = tmDB.getConnection();
                conn.setAutoCommit(false);
            }


            // The version row, attributes, settings and budgets are written on one connection.
            // Outside batch mode, a failure in any step rolls back all of them.
            spProjDao.createProjVersion(conn, projObjKey, genSpKey(conn), user.getUserKey(), version, "D", "N", 0, "", "", "");
            spProjDao.createSpProjAdditionalAttr(conn, projObjKey, version, startDate, endDate, 1, 0, 0, -99999.0, "", "", "", "", "", "", "", "", 0, "", "", "", 0, authorizedAt,
                    0.0, 0.0, 0.0, 0.0, -99999.0, -99999.0,
                    -99999, -99999, -99999.0, -99999.0,
                    -99999.0, -99999.0, -99999, -99999,
                    -99999, -99999.0, -99999, -99999,
                    -99999, -99999.0, -99999.0, -99999.0,
                    -99999, -99999.0, "N", "N", "N", "N");

            spProjDao.createSpProjSettings(conn, company.getCompanyKey(), projObjKey, rptPeriod);
            createPseudoSpBudgetsIfNotExisted(conn, user, projObjKey, projObjKey, version);

            if (!isInBatchMode) {
                conn.commit();
            }
        } catch (Exception e) {
            if (!isInBatchMode) {
                dbUtil.rollbackQuietly(conn);
            }
            _cat.warn("Create Sp Proj failed! ", e);
            throw new ServerException(e);
        } finally {
            if (!isInBatchMode) {
                dbUtil.closeQuietly(conn);
            }
        }

        return version;
    }

    @Override
    public CtuDate genNextAvailableRangeStartDate(SPProjectBase latestFormalSpProjBase, SpPhaseReport latestExistedFormalSpPhaseReport) {
        CtuDate nextAvailableRangeStartDate = null;
        // A next start date exists only when there is no earlier report, or when the earlier one
        // is both formal and signed; otherwise the result is null.
        if (latestExistedFormalSpPhaseReport == null || (latestExistedFormalSpPhaseReport.isFormal() && latestExistedFormalSpPhaseReport.isSigned())) {
            try {
                if (latestExistedFormalSpPhaseReport != null) {
                    if (latestFormalSpProjBase.isMonthPeriod()) {
                        nextAvailableRangeStartDate = new CtuDate(latestExistedFormalSpPhaseReport.getReportBeginAt());
                        nextAvailableRangeStartDate.setToFirstDayOfMonthsLater(1);
                    } else if (latestFormalSpProjBase.isQuarterlyPeriod()) {
                        nextAvailableRangeStartDate = new CtuDate(latestExistedFormalSpPhaseReport.getReportBeginAt());
                        nextAvailableRangeStartDate.setToFirstDayOfQuartersLater(1);
                    } else if (latestFormalSpProjBase.isUserDefinedPeriod()) {
                        // A user-defined period starts the day after the previous finish date,
                        // e.g. finish 20240630 gives start 20240701.
                        nextAvailableRangeStartDate = new CtuDate(latestExistedFormalSpPhaseReport.getReportFinishAt());
                        nextAvailableRangeStartDate.addDays(1);
                    }
                } else {
                    // For the first report, the start comes from the project start date, moved to
                    // the first day of its month or quarter for monthly and quarterly projects.
                    nextAvailableRangeStartDate = new CtuDate(latestFormalSpProjBase.getStartDate());
                    if (latestFormalSpProjBase.isMonthPeriod()) {
                        nextAvailableRangeStartDate.setToFirstDayOfMonthsLater(0);
                    } else if (latestFormalSpProjBase.isQuarterlyPeriod()) {
                        nextAvailableRangeStartDate.setToFirstDayOfQuartersLater(0);
                    }
                }

                // A start date later than the project end date gives null. An end date of 0 or
                // less means no upper bound is checked.
                if (latestFormalSpProjBase.getEndDate() > 0 && nextAvailableRangeStartDate != null && !nextAvailableRangeStartDate.isOlderOrEqual(latestFormalSpProjBase.getEndCtuDate())) {
                    nextAvailableRangeStartDate = null;
                }
            } catch (Exception e) {
                _cat.warn("Gen Next Available RangeStartDate failed!", e);
            }
        }

        return nextAvailableRangeStartDate;
    }

    @Override
    public void createUnsignedFormalSpPhaseReport(Company company, Project latestFormalSpProject, User user, CtuDate availableRangeFinishDate) throws ServerException {
        CtuResourceBundle rb = user.getResourceBundle();
        SPProjectBase latestFormalSpProjBase = (SPProjectBase) latestFormalSpProject.getProjBase();
        int projObjKey = latestFormalSpProject.getProjObjKey();
        if (latestFormalSpProjBase == null || !latestFormalSpProjBase.isSPProject() || !latestFormalSpProjBase.isVersionSigned()) {
            return;
        }

        if (latestFormalSpProjBase.isUserDefinedPeriod() && availableRangeFinishDate == null) {
            return;
        }

        SpPhaseReport latestExistedFormalSpPhaseReport = getLatestExistedFormalSpPhaseReport(latestFormalSpProjBase);
        CtuDate availableRangeStartDate = genNextAvailableRangeStartDate(latestFormalSpProjBase, latestExistedFormalSpPhaseReport);
        if (availableRangeStartDate == null) {
            return;
        }

        try {
            // For monthly and quarterly projects, the finish date is rebuilt from the start date,
            // so any finish date the caller passed is ignored. Only user-defined periods use it.
            if (latestFormalSpProjBase.isMonthPeriod()) {
                availableRangeFinishDate = new CtuDate(availableRangeStartDate.getYYYYMMDD());
                availableRangeFinishDate.setToLastDayOfMonthsLater(0);
            } else if (latestFormalSpProjBase.isQuarterlyPeriod()) {
                availableRangeFinishDate = new CtuDate(availableRangeStartDate.getYYYYMMDD());
                availableRangeFinishDate.setToLastDayOfQuartersLater(0);
            }
        } catch (Exception e) {
            // A failed date calculation leaves the finish date null, and the check below then
            // returns without creating anything.
            availableRangeFinishDate = null;
        }

        int periodNo = 0;
        // The first formal report gets period 1; each later one gets the previous period number
        // plus 1.
        if (latestExistedFormalSpPhaseReport != null) {
            if (!latestExistedFormalSpPhaseReport.isSigned()) {
                return;
            } else {
                periodNo = latestExistedFormalSpPhaseReport.getPeriodNo() + 1;
            }
        } else {
            periodNo = 1;
        }

        if (availableRangeFinishDate == null || availableRangeFinishDate.isOlder(availableRangeStartDate)) {
            return;
        }

        List<SpSubproject> allSpSubprojList = getAllSpSubprojByProjKey(projObjKey, latestFormalSpProjBase.getVersion(), false);
        int allSpSubprojListSize = allSpSubprojList.size();
        // These reads run on their own connections before the transaction opens, so they do not
        // see rows that the transaction below writes.
        List<Integer> statusAlreadySpSubprojInfoOriginalObjKeyList = getStatusAlreadySpSubprojInfoOriginalObjKeyList(getAllSpSubprojInfoByProjKey(projObjKey, false));
        Map<Integer, WorkPackage> allSpecWorkPackageMap = topicIF.getWorkPackageMapByObjKey(topicIF.getAllSpecWorkPackage(latestFormalSpProject, user, false, false, false, true));
        List<SpBudgetAccumulation> allSpBaList = null;
        List<SpBudgetSettlement> allSpBsList = null;

        if (latestExistedFormalSpPhaseReport != null) {
            int oldReportKey = latestExistedFormalSpPhaseReport.getReportKey();
            allSpBaList = getAllSpBudgetAccumulationByReportKey(null, projObjKey, oldReportKey);
            allSpBsList = getAllSpBudgetSettlementByReportKey(null, projObjKey, oldReportKey, false);
        }

        Connection conn = null;
        try {
            conn = tmDB.getConnection();
            conn.setAutoCommit(false);
            int reportKey = genSpKey(conn);

            spProjDao.createSpPhaseReport(conn, projObjKey, latestFormalSpProjBase.getVersion(), reportKey, user.getUserKey(), availableRangeStartDate.getYYYYMMDD(), availableRangeFinishDate.getYYYYMMDD(), "Y", "N", "D", periodNo, "N");

            String[] attachments = {rb.getString("wm.label.sp_wp_attachment_training_state"),
                    rb.getString("wm.label.sp_wp_attachment_working_state")};
            for (int j = 0; j < attachments.length; j++) {
                spProjDao.createSpAttachment(conn, company.getCompanyKey(), genSpKey(conn), projObjKey, 0, 0, reportKey, user.getUserKey(), null, 0, 0, attachments[j], "", "", "N");
            }

            for (int i = 0; i < allSpSubprojListSize; i++) {
                SpSubproject spSubproj = allSpSubprojList.get(i);
                // Subprojects already listed with a status are skipped, but the sequence number
                // still uses i + 1, so skipped entries leave gaps in the numbering.
                if (spSubproj == null || statusAlreadySpSubprojInfoOriginalObjKeyList.contains(spSubproj.getSubprojectKey())) {
                    continue;
                }

                // The subproject budget written to the new report is the commissioned fund plus
                // the owned fund.
                Double subprojectBudget = CtuUtil.countDoubleAdd(spSubproj.getCommissionedFundValue(null), spSubproj.getOwnedFundValue(null));
                spProjDao.createSpSubprojectInfo(conn, projObjKey, genSpKey(conn), reportKey, user.getUserKey(), spSubproj.getSubprojectSummary(), "", 0, -99999, spSubproj.getSubprojectUnit(), "", getSpDoubleValue(subprojectBudget), -99999.0, -99999.0, -99999.0, "", spSubproj.getOriginalLaborTaskKey(), spSubproj.getSubprojectKey(), i + 1, "N");
            }

            // Budget accumulations and settlements are carried over only from a previous formal
            // report; the first period starts with none.
            if (latestExistedFormalSpPhaseReport != null) {
                createDraftQuarterSpAccountingReport(conn, user, projObjKey, reportKey, allSpecWorkPackageMap, allSpBaList, allSpBsList);
            }

            conn.commit();
        } catch (Exception e) {
            dbUtil.rollbackQuietly(conn);
            _cat.warn("Create Formal Sp Phase Report failed!", e);
            throw new ServerException(e);
        } finally {
            dbUtil.closeQuietly(conn);
        }
    }

    @Override
    public void createDraftQuarterSpAccountingReport(Connection conn, User user, int projObjKey, int newReportKey, Map<Integer, WorkPackage> allSpecWorkPackageMap, List<SpBudgetAccumulation> allSpBaList, List<SpBudgetSettlement> allSpBsList) throws ServerException {
        // A null map returns before any connection is opened, so no accumulation or settlement is
        // copied even when the lists are non-empty.
        if (allSpecWorkPackageMap == null) {
            return;
        }

        // A caller-supplied connection is committed and closed by the caller; only a connection
        // opened here is committed, rolled back and closed here.
        boolean isInBatchMode = (conn != null);
        try {
            if (!isInBatchMode) {
                conn = tmDB.getConnection();
                conn.setAutoCommit(false);
            }

            if (allSpBaList != null) {
                for (SpBudgetAccumulation spBa : allSpBaList) {
                    int newObjKey = 0;
                    int newParentObjKey = 0;
                    if ("O".equals(spBa.getAccumulationType())) {
                        WorkPackage newParentProgressTask = null;
                        if ((newParentProgressTask = allSpecWorkPackageMap.get(spBa.getParentObjKey())) != null) {
                            newParentObjKey = newParentProgressTask.getWorkPackageKey();
                        }
                        newObjKey = spBa.getObjKey();
                    } else if ("I".equals(spBa.getAccumulationType())) {
                        WorkPackage newProgressTask = null;
                        WorkPackage newParentProgressTask = null;
                        if ((newProgressTask = allSpecWorkPackageMap.get(spBa.getObjKey())) != null) {
                            newObjKey = newProgressTask.getWorkPackageKey();
                        }
                        if ((newParentProgressTask = allSpecWorkPackageMap.get(spBa.getParentObjKey())) != null) {
                            newParentObjKey = newParentProgressTask.getWorkPackageKey();
                        }
                    } else {
                        continue;
                    }

                    // Only "O" and "I" rows are copied. An "O" row keeps its own object key and
                    // remaps only its parent; an "I" row remaps both. A key with no entry in
                    // allSpecWorkPackageMap is written as 0, not skipped.
                    spProjDao.createSpBudgetAccumulation(conn, projObjKey, genSpKey(conn), spBa.getAccumulationType(), newObjKey, newParentObjKey, newReportKey, user.getUserKey(), spBa.getPlanGovFund(), spBa.getPlanOwnedFund(), spBa.getFrozenPlanGovFund(), spBa.getFrozenPlanOwnedFund(), -99999L, -99999L, spBa.getActualGovFund(), spBa.getActualOwnedFund(), "");
                }
            }

            if (allSpBsList != null) {
                for (SpBudgetSettlement spBs : allSpBsList) {
                    WorkPackage newParentProgressTask = null;
                    // A settlement whose parent is not in allSpecWorkPackageMap is dropped from
                    // the new report instead of being written with a zero parent.
                    if ((newParentProgressTask = allSpecWorkPackageMap.get(spBs.getParentObjKey())) == null) {
                        continue;
                    }

                    spProjDao.createSpBudgetSettlement(conn, projObjKey, genSpKey(conn), newParentProgressTask.getWorkPackageKey(), newReportKey, user.getUserKey(), spBs.getSettlementType(), spBs.getSummary(), spBs.getPlanFund(), -99999L, spBs.getActualFund(), spBs.getBudgetSettlementKey(), "N");
                }
            }

            if (!isInBatchMode) {
                conn.commit();
            }
        } catch (Exception e) {
            if (!isInBatchMode) {
                dbUtil.rollbackQuietly(conn);
            }
            _cat.warn("Create Draft Quarter Sp Accounting Report failed!", e);
            throw new ServerException(e);
        } finally {
            if (!isInBatchMode) {
                dbUtil.closeQuietly(conn);
            }
        }

    }

    @Override
    public void createSpBudgetExpenditure(ProjectBase projBase, User user) throws ServerException {
        if (projBase == null || !projBase.isSPProject()) {
            return;
        }

        // Each valuation type has one row of subjects, levels and tree sequence numbers. The three
        // arrays must have the same length in each row, because one index walks all of them.
        int[] valuateTypeArray = {1, 2};
        int[][] budgetSubjectArray = {{100000, 200000, 300000, 301000, 302000, 303000, 304000, 305000, 306000, -11, -12},
                {10000000, 20000000, 10301000, 10200000, 10302000, 10305000, 10304000, 10303000, 10102000, 20980000, 20990000}};
        int[][] treeLevelArray = {{0, 0, 0, 1, 1, 1, 1, 1, 1, 0, 0},
                {0, 1, 1, 1, 1, 1, 1, 1, 0, 1, 1}};
        int[][] treeSeqNoArray = {{1, 2, 3, 1, 2, 3, 4, 5, 6, 4, 5},
                {1, 1, 2, 3, 4, 5, 6, 7, 2, 1, 2}};

        Connection conn = null;
        try {
            conn = tmDB.getConnection();
            conn.setAutoCommit(false);

            for (int i = 0; i < valuateTypeArray.length; i++) {
                // seqNo restarts at 1 for each valuation type, giving 1 to 11 per type.
                int seqNo = 0;
                for (int j = 0; j < budgetSubjectArray[i].length; j++) {
                    seqNo++;
                    spProjDao.createSpBudgetExpenditure(conn, projBase.getProjObjKey(), genSpKey(conn), user.getUserKey(), valuateTypeArray[i], budgetSubjectArray[i][j], treeLevelArray[i][j], treeSeqNoArray[i][j], -99999.0, -99999.0, -99999.0, -99999.0, -99999.0, -99999.0, -99999.0, -99999.0, -99999.0, "", seqNo);
                }
            }

            // All rows of both types commit together, or none do.
            conn.commit();
        } catch (Exception e) {
            dbUtil.rollbackQuietly(conn);
            _cat.warn("Create Sp Budget Expenditure failed!", e);
            throw new ServerException(e);
        } finally {
            dbUtil.closeQuietly(conn);
        }
    }

    @Override
    public SPProjectBase computeSPProjectBase(ProjectBase projBase,
                                              int projVersion) throws InvalidParameterServerException {
        SPProjectBase spProjBase = null;
        // Returns the same instance only when it is an SPProjectBase of the requested version.
        // projBase must not be null, because the failure message reads its key.
        if (projBase instanceof SPProjectBase &&
                (spProjBase = (SPProjectBase) projBase).getVersion() == projVersion) {
            return spProjBase;

        } else {
            throw new InvalidParameterServerException(
                    "Compute SPProjectBase failed! projObjKey: " + projBase.getProjObjKey() + ", projVersion: " + projVersion);
        }
    }

}
