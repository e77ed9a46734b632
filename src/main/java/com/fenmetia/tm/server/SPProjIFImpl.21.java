package com.fenmetia.tm.server;

import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.common.Literal;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.SCurveDateAndValue;
import com.fenmetia.tm.data.SCurveTaskData;
import com.fenmetia.tm.data.SPProjDaoIF;
import com.fenmetia.tm.data.SPProjectBase;
import com.fenmetia.tm.data.SpBudgetAccumulation;
import com.fenmetia.tm.data.SpBudgetExpenditure;
import com.fenmetia.tm.data.SpManpowerRequirement;
import com.fenmetia.tm.data.SpManpowerRequirementChange;
import com.fenmetia.tm.data.SpManpowerRequirementChangePhaseReportBean;
import com.fenmetia.tm.data.SpPhaseReport;
import com.fenmetia.tm.data.SpResearchAchievement;
import com.fenmetia.tm.data.SpSubprojectInfo;
import com.fenmetia.tm.data.SpSubprojectInfoPhaseReportBean;
import com.fenmetia.tm.data.SpWorkingProgress;
import com.fenmetia.tm.data.SpWorkingProgressPhaseReportBean;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.WorkPackage;
import com.fenmetia.tm.db.DBUtil;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.apache.commons.collections.map.MultiValueMap;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Service layer over SPProjDaoIF. Each read borrows its own connection from tmDB, runs in
 * autocommit mode, always closes it in finally, and wraps any failure in ServerException after
 * logging it.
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
    private ProjectIF projectIF;

    @Autowired
    private TopicIF topicIF;

    @Override
    public SpSubprojectInfo getSpSubprojInfo(int subprojectKey)
            throws ServerException {
        Connection conn = null;
        try {
            conn = tmDB.getConnection();
            // Autocommit is forced on because nothing in this class commits or rolls back, so each
            // DAO read stands alone.
            conn.setAutoCommit(true);
            return spProjDao.loadSpSubprojectInfo(conn, subprojectKey);
        } catch (Exception e) {
            _cat.warn("Get Sp Subproj Info failed! ", e);
            throw new ServerException(e);
        } finally {
            dbUtil.closeQuietly(conn);
        }
    }

    @Override
    public List<SpSubprojectInfo> getAllSpSubprojInfoByProjKey(int projObjKey,
                                                               boolean isShowArchived) throws ServerException {
        List<SpSubprojectInfo> result = new ArrayList<SpSubprojectInfo>();
        Connection conn = null;
        try {
            conn = tmDB.getConnection();
            conn.setAutoCommit(true);
            // Without archived rows the dedicated loader is used; when archived rows are wanted,
            // the generic extra-where finder is called with no extra condition.
            if (!isShowArchived) {
                result = spProjDao.loadSpSubprojectInfosByProjKey(conn, projObjKey);
            } else {
                result = spProjDao.findSpSubprojectInfosByExtraWhere(conn, projObjKey, null);
            }
        } catch (Exception e) {
            _cat.warn("Get All Sp Subproj Info By ProjKey failed! ", e);
            throw new ServerException(e);
        } finally {
            dbUtil.closeQuietly(conn);
        }
        return result;
    }

    @Override
    public List<SpSubprojectInfo> getAllSpSubprojInfoByReportKey(int projObjKey, int reportKey, boolean isShowArchived)
            throws ServerException {
        List<SpSubprojectInfo> result = new ArrayList<SpSubprojectInfo>();
        // Non-positive keys return an empty list without touching the database.
        if (projObjKey <= 0 || reportKey <= 0) {
            return result;
        }

        Connection conn = null;
        try {
            conn = tmDB.getConnection();
            conn.setAutoCommit(true);
            if (!isShowArchived) {
                result = spProjDao.loadSpSubprojectInfosByReportKey(conn, projObjKey, reportKey);
            } else {
                // The key is formatted with %d from an int, so only a signed integer reaches the
                // SQL fragment.
                String extraWhere = String.format(" ssi.report_key = %d", reportKey);
                result = spProjDao.findSpSubprojectInfosByExtraWhere(conn, projObjKey, new Literal(extraWhere));
            }
        } catch (Exception e) {
            _cat.warn("Get All Sp Subproj Info By ReportKey failed! ", e);
            throw new ServerException(e);
        } finally {
            dbUtil.closeQuietly(conn);
        }
        return result;
    }

    @Override
    public SpBudgetExpenditure getSpBudgetExpenditure(int expenditureKey)
            throws ServerException {
        // Only negative keys short-circuit to null; zero is still queried.
        if(expenditureKey < 0){
            return null;
        }
        Connection conn = null;
        try {
            conn = tmDB.getConnection();
            conn.setAutoCommit(true);
            return spProjDao.loadSpBudgetExpenditure(conn, expenditureKey);
        } catch (Exception e) {
            _cat.warn("Get Sp Budget Expenditure failed! ", e);
            throw new ServerException(e);
        } finally {
            dbUtil.closeQuietly(conn);
        }
    }

    @Override
    public List<SpBudgetExpenditure> getAllSpBudgetExpenditureByProjKey(int projObjKey, boolean isShowArchived)
            throws ServerException {
        List<SpBudgetExpenditure> result = new ArrayList<SpBudgetExpenditure>();
        Connection conn = null;
        try {
            conn = tmDB.getConnection();
            conn.setAutoCommit(true);
            if (!isShowArchived) {
                result = spProjDao.loadSpBudgetExpendituresByProjKey(conn, projObjKey);
            } else {
                result = spProjDao.findSpBudgetExpendituresByExtraWhere(conn, projObjKey, null);
            }
        } catch (Exception e) {
            _cat.warn("Get All Sp Budget Expenditure By ProjKey failed! ", e);
            throw new ServerException(e);
        } finally {
            dbUtil.closeQuietly(conn);
        }
        return result;
    }


    @Override
    public List<SpBudgetExpenditure> getAllSpBudgetExpenditureByValuateType(int projObjKey, int valuateType,
                                                                            boolean isShowArchived)
            throws ServerException {
        List<SpBudgetExpenditure> result = new ArrayList<SpBudgetExpenditure>();
        Connection conn = null;
        try {
            conn = tmDB.getConnection();
            conn.setAutoCommit(true);
            if (!isShowArchived) {
                result = spProjDao.loadSpBudgetExpendituresByValuateType(conn, projObjKey, valuateType);
            } else {
                // As above, %d on an int keeps the fragment to a signed integer.
                String extraWhere = String.format(" sbe.valuate_type = %d", valuateType);
                result = spProjDao.findSpBudgetExpendituresByExtraWhere(conn, projObjKey, new Literal(extraWhere));
            }
        } catch (Exception e) {
            _cat.warn("Get All Sp Budget Expenditure By ValuateType failed! ", e);
            throw new ServerException(e);
        } finally {
            dbUtil.closeQuietly(conn);
        }
        return result;
    }

    @Override
    public List<SpSubprojectInfo> getSpSubprojInfosBySubprojectKeyList(List<String> subprojectKeyList, boolean isShowArchived) {
        List<SpSubprojectInfo> result = new ArrayList<SpSubprojectInfo>();
        if (subprojectKeyList == null) {
            return result;
        }

        // Order and duplicates of the input keys are kept. Any key that fails to parse or load, or
        // that yields null (which throws on isArchived), is silently skipped.
        for (String subprojectKey : subprojectKeyList) {
            try {
                SpSubprojectInfo spSubprojInfo = getSpSubprojInfo(Integer.parseInt(subprojectKey));
                if (!isShowArchived && spSubprojInfo.isArchived()) {
                    continue;
                } else {
                    result.add(spSubprojInfo);
                }
            } catch (Exception e) {
                continue;
            }
        }

        return result;
    }

    @Override
    public List<SpResearchAchievement> getSpResearchAchievementsByAchievementKeyList(List<String> achievementKeyList,
                                                                                     boolean isShowArchived) {
        List<SpResearchAchievement> result = new ArrayList<SpResearchAchievement>();
        if (achievementKeyList == null) {
            return result;
        }

        // Same rules as the subproject list: failing or null lookups are dropped, and order is
        // kept.
        for (String achievementKey : achievementKeyList) {
            try {
                SpResearchAchievement spRa = getSpResearchAchievement(Integer.parseInt(achievementKey));
                if (!isShowArchived && spRa.isArchived()) {
                    continue;
                } else {
                    result.add(spRa);
                }
            } catch (Exception e) {
                continue;
            }
        }

        return result;
    }

    @Override
    public List<SpBudgetExpenditure> getSpBudgetExpendituresByExpenditureKeyList(List<String> expenditureKeyList,
            boolean isShowArchived) {
        List<SpBudgetExpenditure> result = new ArrayList<SpBudgetExpenditure>();
        if (expenditureKeyList == null) {
            return result;
        }

        // A negative key makes getSpBudgetExpenditure return null; the resulting exception is
        // caught, so that key is skipped.
        for (String expenditureKey : expenditureKeyList) {
            try {
                SpBudgetExpenditure spBe = getSpBudgetExpenditure(Integer.parseInt(expenditureKey));
                if (!isShowArchived && spBe.isArchived()) {
                    continue;
                } else {
                    result.add(spBe);
                }
            } catch (Exception e) {
                continue;
            }
        }

        return result;
    }

    @Override
    public Map<Integer, List<SpSubprojectInfo>> getSpSubprojInfoMapByReportKey(
            Collection<SpSubprojectInfo> spSubprojInfoList) throws ServerException {
        // Groups entries by report key: each key maps to a list of every entry sharing it, in
        // iteration order. Null entries are ignored, and a null input gives an empty map.
        MultiValueMap spSubprojInfoDateMap = new MultiValueMap();
        if (spSubprojInfoList != null) {
            for (SpSubprojectInfo spSubprojInfo : spSubprojInfoList) {
                if (spSubprojInfo != null) {
                    spSubprojInfoDateMap.put(spSubprojInfo.getReportKey(), spSubprojInfo);
                }
            }
        }
        return spSubprojInfoDateMap;
    }

    @Override
    public Map<Integer, List<SpSubprojectInfo>> getSpSubprojInfoMapByOriginalObjKey(
            Collection<SpSubprojectInfo> spSubprojInfoList) throws ServerException {
        // Like the report-key grouping, but keyed by original subproject key, so several entries
        // may share one key.
        MultiValueMap spSubprojInfoOriginalObjKeyMap = new MultiValueMap();
        if (spSubprojInfoList != null) {
            for (SpSubprojectInfo spSubprojInfo : spSubprojInfoList) {
                if (spSubprojInfo != null) {
                    spSubprojInfoOriginalObjKeyMap.put(spSubprojInfo.getOriginalSubprojectKey(), spSubprojInfo);
                }
            }
        }
        return spSubprojInfoOriginalObjKeyMap;
    }

    @Override
    public Map<Integer, SpSubprojectInfo> getSingleSpSubprojInfoMapByOriginalObjKey(
            Collection<SpSubprojectInfo> spSubprojInfoList) throws ServerException {
        Map<Integer,SpSubprojectInfo> spSubprojInfoOriginalObjKeyMap = new HashMap<Integer, SpSubprojectInfo>();
        if (spSubprojInfoList != null) {
            for (SpSubprojectInfo spSubprojInfo : spSubprojInfoList) {
                if (spSubprojInfo != null) {
                    // Only one entry per key is kept; a later entry with the same original key
                    // replaces the earlier one.
                    spSubprojInfoOriginalObjKeyMap.put(spSubprojInfo.getOriginalSubprojectKey(), spSubprojInfo);
                }
            }
        }
        return spSubprojInfoOriginalObjKeyMap;
    }

    @Override
    public List<Integer> getStatusAlreadySpSubprojInfoOriginalObjKeyList(
            Collection<SpSubprojectInfo> spSubprojInfoList)
            throws ServerException {
        List<Integer> statusAlreadySpSubprojInfoOriginalObjKeyList = new ArrayList<Integer>();
        if (spSubprojInfoList != null) {
            for (SpSubprojectInfo spSubprojInfo : spSubprojInfoList) {
                // Keeps only entries that have a positive original key and status 2. The result
                // may contain the same key more than once.
                if (spSubprojInfo != null && spSubprojInfo.getOriginalSubprojectKey() > 0
                        && spSubprojInfo.getStatus() == 2) {
                    statusAlreadySpSubprojInfoOriginalObjKeyList.add(spSubprojInfo.getOriginalSubprojectKey());
                }
            }
        }
        return statusAlreadySpSubprojInfoOriginalObjKeyList;
    }

    @Override
    public boolean isNullSpValue(Number value) {
        if (value == null) {
            return true;
        } else if (value instanceof Integer i) {
            return i.intValue() == -99999;
        } else if (value instanceof Float f) {
            return f.floatValue() == -99999.0F;
        } else if (value instanceof Double d) {
            return d.doubleValue() == -99999.0;
        } else if (value instanceof Long l) {
            return l.longValue() == -99999L;
        }
        return false;
    }

    @Override
    public Integer getSpIntValue(Integer value, Integer defaultValue) {
        if (isNullSpValue(value)) {
            return defaultValue;
        }
        return value.intValue();
    }

    @Override
    public Integer getSpIntValue(Integer value) {
        // The default is the marker itself. For example, null gives -99999 and 5 gives 5, so
        // callers always receive a non-null Integer.
        return getSpIntValue(value, Integer.valueOf(-99999));
    }

    @Override
    public Float getSpFloatValue(Float value, Float defaultValue) {
        if (isNullSpValue(value)) {
            return defaultValue;
        }
        return value.floatValue();
    }

    @Override
    public Float getSpFloatValue(Float value) {
        // The marker is the default, so null comes back as -99999.0F.
        return getSpFloatValue(value, Float.valueOf(-99999.0F));
    }

    @Override
    public Double getSpDoubleValue(Double value, Double defaultValue) {
        if (isNullSpValue(value)) {
            return defaultValue;
        }
        return value.doubleValue();
    }

    @Override
    public Double getSpDoubleValue(Double value) {
        // The marker is the default, so null comes back as -99999.0.
        return getSpDoubleValue(value, Double.valueOf(-99999.0));
    }

    @Override
    public Long getSpLongValue(Long value, Long defaultValue) {
        if (isNullSpValue(value)) {
            return defaultValue;
        }
        return value.longValue();
    }

    @Override
    public Long getSpLongValue(Long value) {
        // The marker is the default, so null comes back as -99999L.
        return getSpLongValue(value, Long.valueOf(-99999L));
    }

    @Override
    public SpWorkingProgressPhaseReportBean makeSpWorkingProgressPhaseReportBean(Company company, User user,
            SpPhaseReport report, SPProjectBase latestFormalSpProjBase, SpWorkingProgressPhaseReportBean previousBean)
            throws ServerException{
        // Any missing input returns this bean with only the report set; callers get a bean, never
        // null.
        SpWorkingProgressPhaseReportBean bean = new SpWorkingProgressPhaseReportBean(report, null, null);
        if (report == null || latestFormalSpProjBase == null) {
            return bean;
        }

        // 取得 SPPhaseReport 相關的 Project
        int projObjKey = report.getProjObjKey();
        int version = report.getCurrentVersion();
        Project spPhaseReportProj = projectIF.getProject(company, projObjKey, Integer.valueOf(version));
        if (spPhaseReportProj == null) {
            return bean;
        }

        // 取得期程起終時間
        CtuDate projBegin = getSpProjRangeStartDate(latestFormalSpProjBase);
        CtuDate projEnd = getSpProjRangeEndDate(latestFormalSpProjBase);
        if (projBegin == null || projEnd == null) {
            return bean;
        }

        // 取得有填報預定工作進度的 Task 資料
        int phaseReportKey = report.getReportKey();
        List<SpWorkingProgress> workProgresses = getAllSpWorkingProgressByReportKey(projObjKey, phaseReportKey);
        Map<Integer, SpWorkingProgress> spWpObjKeyMap = getSpWorkingProgressMapByObjKey(workProgresses);
        // The total row starts with the -99999.0 marker for its plan value. It is filled in below
        // from the S-curve row whose key equals the project key.
        SpWorkingProgress totalSpWp = new SpWorkingProgress(spPhaseReportProj.getProjObjKey(), 0, 0,
                report.getReportKey(), 0, null, null, null, 0, 0,
                -99999.0, "", "", "N");
        bean.setSpWorkingProgressObjKeyMap(spWpObjKeyMap);
        bean.setTotalSpWorkingProgress(totalSpWp);
        List<WorkPackage> workPackages = topicIF.getAllSpecWorkPackage(spPhaseReportProj, user,
                false, false, false, true);
        // 沒有填報資料但需要顯示的 work package，補上空的進度資料
        for (WorkPackage wp : workPackages) {
            // Work packages with no saved progress get a placeholder entry. It is added to both
            // the list and the map so that the planned and actual passes below also cover it.
            if (!spWpObjKeyMap.containsKey(wp.getWorkPackageKey())) {
                SpWorkingProgress fakeSpWp = new SpWorkingProgress(spPhaseReportProj.getProjObjKey(), 0,
                        wp.getWorkPackageKey(),  report.getReportKey(),
                        0, null, null, null, 0, 0,
                        -99999.0, "", "", "N"
                );
                workProgresses.add(fakeSpWp);
                spWpObjKeyMap.put(wp.getWorkPackageKey(), fakeSpWp);
            }
        }

        CtuDate reportBegin = report.getReportBeginAtDay();
        // Empty report bounds fall back to the project range. getReportBeginAtDay and
        // getReportFinishAtDay must not return null here.
        if (reportBegin.isEmpty()) {
            reportBegin = projBegin;
        }
        CtuDate reportFinish = report.getReportFinishAtDay();
        if (reportFinish.isEmpty()) {
            reportFinish = projEnd;
        }
        List<SCurveTaskData> sCurveTaskDatas = ganttIF.getSCurveRawData(company, spPhaseReportProj, reportBegin,
                reportFinish, false, false, true, 0, -1,
                4, 1, 0);
        for (SCurveTaskData scTaskData : sCurveTaskDatas) {
            List<SCurveDateAndValue> scDataList = scTaskData.getPlannedData();

            double plannedProgress = 0.0;
            // Planned progress is the sum of the shown points only. For example, shown values 10
            // and 15 with a hidden 5 give 25.
            for (SCurveDateAndValue sCurveData : scDataList) {
                if (sCurveData.isShow()) {
                    plannedProgress += sCurveData.getValue();
                }
            }

            int objKey = scTaskData.getObjKey();
            // The row keyed by the project itself is the overall total, not a work package.
            if (objKey == spPhaseReportProj.getProjObjKey()) {
                totalSpWp.setPlanProgressValue(plannedProgress);
                continue;
            }

            // S-curve rows with no matching progress entry are ignored.
            if(spWpObjKeyMap.containsKey(objKey)) {
                spWpObjKeyMap.get(objKey).setPlanProgress(plannedProgress);
            }
        }

        // 計算 Actual
        Map<Integer, Double> spWpActualValueObjKeyMap = getSpWorkingProgressActualValueMapByObjKey(workProgresses);
        Map<Integer, Double> spWpActualValueWithWeightObjKeyMap = topicIF.getAllWorkPackageValueWithWeightMapByObjKey(
                spPhaseReportProj, false, spWpActualValueObjKeyMap);
        for (SpWorkingProgress spWp : workProgresses) {
            // Weighted actual values come from topicIF. A key missing from that map sets null.
            spWp.setActualProgressValue(spWpActualValueWithWeightObjKeyMap.get(spWp.getObjKey()));
        }
        totalSpWp.setActualProgressValue(spWpActualValueWithWeightObjKeyMap.get(report.getProjObjKey()));

        if(previousBean == null){
            // With no previous bean, the previous report's bean is built recursively. This walks
            // back report by report, each with its own queries, until getPreviousSpPhaseReport
            // gives null, which ends the chain at the early return. Passing a previous bean stops
            // the walk.
            SpPhaseReport previousSpPhaseReport = getPreviousSpPhaseReport(latestFormalSpProjBase, report);
            previousBean = makeSpWorkingProgressPhaseReportBean(company, user, previousSpPhaseReport, latestFormalSpProjBase, null);
        }
        // This must run after both planned and actual values are set, since the recalculation
        // reads them.
        bean.recalculateWith(previousBean);

        return bean;
    }

    @Override
    public SpManpowerRequirementChangePhaseReportBean makeSpManpowerRequirementChangePhaseReportBean(
            Company company, SpPhaseReport spPhaseReport, SPProjectBase latestFormalSpProjBase) throws ServerException {
        SpManpowerRequirementChangePhaseReportBean bean =
                new SpManpowerRequirementChangePhaseReportBean(spPhaseReport, 0.0, 0.0, 0.0, 0.0);

        // A report not yet stored, or any missing input, yields the all-zero bean.
        if (spPhaseReport == null || !spPhaseReport.isStoredInDb() || latestFormalSpProjBase == null) {
            return bean;
        }

        Project spPhaseReportProj = projectIF.getProject(company, spPhaseReport.getProjObjKey(),
                Integer.valueOf(spPhaseReport.getCurrentVersion()));
        if (spPhaseReportProj == null) {
            return bean;
        }

        CtuDate start = getSpProjRangeStartDate(latestFormalSpProjBase);
        CtuDate end = getSpProjRangeEndDate(latestFormalSpProjBase);
        if ((start == null) || (end == null)) {
            return bean;
        }

        // Requirements are read for the report's version without archived rows. The changes come
        // from the report and the latest formal base.
        List<SpManpowerRequirement> manpower =
                getAllSpManpowerRequirementByProjKey(spPhaseReportProj.getProjObjKey(),
                        spPhaseReport.getCurrentVersion(), false);
        List<SpManpowerRequirementChange> changedManpower =
                getActiveSpManpowerRequirementChangeList(latestFormalSpProjBase, spPhaseReport);

        bean.recalculate(manpower, changedManpower);

        return bean;
    }

    @Override
    public SpSubprojectInfoPhaseReportBean makeSpSubprojInfoPhaseReportBean(Company company, SpPhaseReport spPhaseReport,
                                                                            List<SpSubprojectInfo> spSubprojInfoList, SPProjectBase latestFormalSpProjBase,
                                                                            SpSubprojectInfoPhaseReportBean previousSpSubprojInfoPhaseReportBean) throws ServerException {
        SpSubprojectInfoPhaseReportBean spSubprojInfoPhaseReportBean = new SpSubprojectInfoPhaseReportBean(spPhaseReport, null);
        Project spPhaseReportProj = null;
        CtuDate projRangeBeginDate = null;
        CtuDate projRangeEndDate = null;

        // The assignments inside this condition run in order and short-circuit. The project is
        // looked up only when the report and base exist, and each range date only after the
        // earlier steps succeeded. The two dates serve only as this guard.
        if (spPhaseReport == null || latestFormalSpProjBase == null ||
                (spPhaseReportProj = projectIF.getProject(company, spPhaseReport.getProjObjKey(),
                        Integer.valueOf(spPhaseReport.getCurrentVersion()))) == null
                || (projRangeBeginDate = getSpProjRangeStartDate(latestFormalSpProjBase)) == null
                || (projRangeEndDate = getSpProjRangeEndDate(latestFormalSpProjBase)) == null) {
            return spSubprojInfoPhaseReportBean;
        }

        // The total row uses the -99999.0 marker for its numeric values until recalculate fills
        // them.
        SpSubprojectInfo totalSpSubprojectInfo = new SpSubprojectInfo(
                spPhaseReportProj.getProjObjKey(), 0,  spPhaseReport.getReportKey(), 0, null, null, null,
                "", "", 0, 0, "", "",
                -99999.0, -99999.0, -99999.0,
                -99999.0,
                "", 0, 0, 0, "N");
        spSubprojInfoPhaseReportBean.setTotalSpSubprojInfo(totalSpSubprojectInfo);

        // Only null triggers loading the report's non-archived subprojects; an empty list is used
        // as given.
        if (spSubprojInfoList == null) {
            spSubprojInfoList = getAllSpSubprojInfoByReportKey(spPhaseReportProj.getProjObjKey(),
                    spPhaseReport.getReportKey(), false);
        }

        spSubprojInfoPhaseReportBean.recalculate(spSubprojInfoList, previousSpSubprojInfoPhaseReportBean);

        return spSubprojInfoPhaseReportBean;
    }

    @Override
    public List<SpBudgetAccumulation> getAllSpBudgetAccumulationByProjKey(int projObjKey, int version, String accumulationType)
            throws ServerException {
        List<SpBudgetAccumulation> result = new ArrayList<SpBudgetAccumulation>();
        Connection conn = null;
        try {
            conn = tmDB.getConnection();
            conn.setAutoCommit(true);
            result = spProjDao.loadSpBudgetAccumulationsByProjKey(conn, projObjKey, version, accumulationType);
        } catch (Exception e) {
            _cat.warn("Get All Sp SpBudget Accumulation By ProjKey failed! ", e);
            throw new ServerException(e);
        } finally {
            dbUtil.closeQuietly(conn);
        }
        return result;
    }

    @Override
    public List<SpBudgetAccumulation> getAllSpBudgetAccumulationByReportKey(Connection conn, int projObjKey, String accumulationType, int reportKey)
            throws ServerException {
        List<SpBudgetAccumulation> result = new ArrayList<SpBudgetAccumulation>();
        // A non-positive key or a null type returns an empty list without touching the database.
        if (projObjKey <= 0 || accumulationType == null || reportKey <= 0) {
            return result;
        }

        // A caller-supplied connection belongs to the caller: it is not opened, its autocommit is
        // left as it is, and it is not closed here. With null, this method opens and closes its
        // own connection.
        boolean isInBatchMode = conn != null;
        try {
            if (!isInBatchMode) {
                conn = tmDB.getConnection();
                conn.setAutoCommit(true);
            }
            result = spProjDao.loadSpBudgetAccumulationsByReportKey(conn, projObjKey, accumulationType, reportKey);
        } catch (Exception e) {
            _cat.warn("Get All Sp SpBudget Accumulation By ReportKey failed! ", e);
            throw new ServerException(e);
        } finally {
            if (!isInBatchMode) {
                dbUtil.closeQuietly(conn);
            }
        }
        return result;
    }

}
