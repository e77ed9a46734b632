/*
 * Recomputes progress statistics for projects and stores them, along with milestone chart images.
 * The public refresh methods walk from each domain to its companies and then to their
 * Gantt-enabled, open projects. They catch and log failures at every level, so one bad domain,
 * company or project does not stop the rest. For each project, refreshProj builds a separate
 * instance through a private constructor that holds the company, an Auxiliary helper and the
 * project's non-archived task traces. refresh() on that instance stores per-task statistics,
 * prunes stale ones, then stores project statistics and optionally milestone charts.
 */
package com.fenmetia.tm.data.statistics.projPerformance;

import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Domain;
import com.fenmetia.tm.data.ProjStatistics;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.ProjectBase;
import com.fenmetia.tm.data.ScheduleDraft;
import com.fenmetia.tm.data.TaskBase;
import com.fenmetia.tm.data.TaskStatistics;
import com.fenmetia.tm.data.TaskTrace;
import com.fenmetia.tm.data.TreeNode;
import com.fenmetia.tm.data.TreeRoot;
import com.fenmetia.tm.data.WorkPackage;
import com.fenmetia.tm.data.dao.StatisticsDaoIF;
import com.fenmetia.tm.server.CompanyIF;
import com.fenmetia.tm.server.DomainIF;
import com.fenmetia.tm.server.ProjectIF;
import com.fenmetia.tm.server.StatisticsIF;
import com.fenmetia.tm.server.TaskIF;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowire;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Configurable;
import org.springframework.beans.factory.aspectj.ConfigurableObject;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 项目进展统计计算
 */
@Service
@Configurable(autowire = Autowire.BY_TYPE, preConstruction = true)
public class ProjPerformanceImpl implements ConfigurableObject {

    private static Logger _cat = LoggerFactory.getLogger(ProjPerformanceImpl.class);

    /**
     * With preConstruction = true, Spring injects these fields before constructor bodies run, so
     * the private constructors can already call statisticsIF.
     */
    @Autowired
    private CompanyIF companyIF;

    @Autowired
    private DomainIF domainIF;

    @Autowired
    private ProjectIF projectIF;

    @Autowired
    private StatisticsIF statisticsIF;

    @Autowired
    private TaskIF taskIF;

    @Autowired
    private StatisticsDaoIF statisticsDao;

    /**
     * Per-project state set only by the private constructors; on the instance made by the public
     * constructor these stay null.
     */
    private Company _company;
    private Project _proj;
    private Auxiliary _aux;

    /**
     * Task traces of the project keyed by task object key, with archived tasks left out; refresh()
     * builds one TaskStat per entry and drops task statistics whose key is not here.
     */
    private final Map<Integer, TaskTrace> _objKeyM2TaskTrace;
    /**
     * Task object keys to recompute on a partial refresh; an empty set means every trace is
     * recomputed, and duplicate keys collapse to one.
     */
    private final Set<Integer> _portOfUpdateTaskObjKeys;



    /**
     * 重新计算所有项目进展，单线程执行
     */
    @SuppressWarnings({"LoggingSimilarMessage"})
    public void refreshAll() {

        final String logPrefix = "refreshAll()";
        _cat.info(logPrefix + ": start ...");

        // A failure while listing domains ends the whole run, but refreshDomain catches its own
        // errors, so one failing domain does not stop the others.
        try {
            for (Domain domain : domainIF.getDomains())
                refreshDomain(domain);
        }catch (Throwable e) {
            _cat.warn(logPrefix + ": occur error when calculating all ProjPerformances!", e);
        }

        _cat.info(logPrefix + ": ...end");
    }

    /**
     * 重新计算指定域内的所有项目进展，单线程执行
     */
    @SuppressWarnings({"SameParameterValue", "LoggingSimilarMessage"})
    public void refreshDomain(Domain domain) {

        // The null check only guards the log prefix; a null domain then fails at isActive() and is
        // logged by the catch below.
        final String domainId = domain == null ? "null" : String.valueOf(domain.getDomainID());
        final String logPrefix = "refreshDomain(" + domainId + ")";
        _cat.info(logPrefix + ": start ...");

        try {
            if (!domain.isActive()) {
                _cat.info(logPrefix + ": ... end");
                return;
            }

            for (String companyId : companyIF.loadCompanyIDsByDomainID(domain.getDomainID())) {

                // Each company gets its own try, so an error in one is logged with its id and the
                // loop moves on.
                try {
                    Company company = companyIF.findCompany(domain.getDomainID(), companyId);
                    refreshCompnay(company);

                }catch (Throwable e) {
                    _cat.warn(logPrefix + ": occur error when calculating ProjPerformances of company(companyId=" + companyId + ")!", e);
                }
            }
        }catch (Throwable e) {
            _cat.warn(logPrefix + ": occur error when calculating ProjPerformances!", e);
        }

        _cat.info(logPrefix + ": ... end");
    }

    /**
     不满足下面全部条件的公司将被跳过：
     1. 在线，
     2. 项目管理模块开通，
     3. 工时管理功能开通，
     4. 未过期
     */
    private boolean checkCompanyStatusAndModules(Company company) {
        // All four must hold; for example an active company with the PM module but without time
        // management gives false.
        return company.isActive()
                && company.hasPMModule()
                && company.isTimeMgtSupported()
                && !company.isExpired();
    }

    /**
     * 重新计算指定公司的所有项目进展，单线程执行
     */
    @SuppressWarnings({"SameParameterValue", "LoggingSimilarMessage"})
    public void refreshCompnay(Company company) {

        final String companyKeyStr = company == null ? "null" : String.valueOf(company.getCompanyKey());
        final String logPrefix = "refreshCompany(" + companyKeyStr + ")";
        _cat.info(logPrefix + ": start ...");
        // Assigned inside the try; every path that leaves it unset returns before the loop.
        List<Integer> allProjObjKey = null;

        try {
            if (!checkCompanyStatusAndModules(company)) {
                _cat.info(logPrefix + ": ... end");
                return;
            }
            allProjObjKey = projectIF.findProjObjKeys(company.getCompanyKey(), "");
        }catch (Throwable e) {
            _cat.warn(logPrefix + ": occur error!", e);
            _cat.info(logPrefix + ": ... end");
            return;
        }

        // The company-level empty chart image is written once, before any project is processed.
        Milestones.storeEmptyImage(companyIF.getCompanyChartDir(company));

        for (int projObjKey : allProjObjKey) {

            try {

                ProjectBase pb = projectIF.getProjectBase(company.getCompanyKey(), projObjKey);
                // Skips projects with no base, no Gantt, or that are closed or terminated, without
                // loading the full project; continue still runs the finally below.
                if (pb == null || !pb.isGanttEnabled() || pb.isClosedOrTerminated())
                    continue;

                Project proj = projectIF.getProject(company, projObjKey);
                refreshProj(company, proj, true, null);

            }catch (Throwable e) {
                _cat.warn(logPrefix + ": occur error when calculating ProjPerformances!", e);

            }finally {
                // Runs for every project, whether skipped, refreshed or failed, so loaded projects
                // are not kept in the cache across the loop.
                projectIF.clear();
                projectIF.removeCachedProject(company.getCompanyKey(), projObjKey);
            }
        }

        _cat.info(logPrefix + ": ... end");
    }

    /**
     * 重新计算指定的项目进展，要计算的项目缓存将会被清除，同步执行。
     */
    public void refreshProjPerformanceButClearCachedDataFirst(Company company, int projObjKey) throws ServerException {

        // Dropping the cached copy first keeps getProject from returning an earlier cached
        // project.
        projectIF.removeCachedProject(company.getCompanyKey(), projObjKey);
        Project proj = projectIF.getProject(company, projObjKey);
        if (proj == null) {
            _cat.warn("refreshProjPerformanceButRemoveCachedProjFirst(): project(projObjKey=" + projObjKey + ") not found!");
            return;
        }
        refreshProj(company, proj, true, null);

        // The freshly loaded project is dropped again afterwards, as refreshCompnay does.
        projectIF.removeCachedProject(company.getCompanyKey(), projObjKey);
        projectIF.clear();
    }

    /**
     * 重新计算指定项目进展；updateTaskObjKeys 不为 null 时只重新计算其中的任务
     */
    public void refreshProj(Company company, Project proj, boolean isRefreshChart, List<Integer> updateTaskObjKeys) {

        if (proj == null || !proj.getProjBase().isGanttEnabled())
            return;

        final String projObjKeyStr = String.valueOf(proj.getProjObjKey());
        _cat.debug("refreshProj(" + projObjKeyStr + "): start ...");

        try {

            // A null company fails at isActive() and is logged by the catch below.
            if (!company.isActive()) {
                _cat.debug("refreshProj(" + projObjKeyStr + "): ... end");
                return;
            }

            ProjPerformanceImpl pp = null;
            // Any non-null list, even an empty one, uses the partial constructor; an empty list
            // leaves the key set empty, and refresh() then treats the run as full.
            if (updateTaskObjKeys != null) {
                pp = new ProjPerformanceImpl(company, proj, updateTaskObjKeys);
            }else {
                pp = new ProjPerformanceImpl(company, proj);
            }

            // refresh() runs on the new per-project instance, keeping per-project state off the
            // shared service object.
            pp.refresh(isRefreshChart);

        } catch (Throwable e) {
            _cat.warn("refreshProj(): occur error when calculating ProjPerformance(projObjKey=" + projObjKeyStr + ")!", e);
        }

        _cat.debug("refreshProj(" + projObjKeyStr + "): ... end");
    }

    /**
     * 构造函数
     */
    public ProjPerformanceImpl() {
        _objKeyM2TaskTrace = new HashMap<Integer, TaskTrace>();
        _portOfUpdateTaskObjKeys = new LinkedHashSet<Integer>();
    }

    private ProjPerformanceImpl(Company company, Project proj) throws ServerException {
        _objKeyM2TaskTrace = new HashMap<Integer, TaskTrace>();
        _portOfUpdateTaskObjKeys = new LinkedHashSet<Integer>();

        _company = company;
        _proj = proj;

        // The Auxiliary is shared with every TaskStat and the ProjStat that refresh() creates.
        _aux = new Auxiliary(_company, _proj);

        // isArchived reads _proj, so _proj must be assigned before this loop; a later trace with
        // the same task key replaces an earlier one.
        for (TaskTrace tt : statisticsIF.loadTaskTracesByProj(_company, _proj.getProjObjKey())) {
            if (!isArchived(tt.getTaskObjKey()))
                _objKeyM2TaskTrace.put(tt.getTaskObjKey(), tt);
        }
    }

    private ProjPerformanceImpl(Company company, Project proj, List<Integer> taskObjKeyList) throws ServerException {
        _objKeyM2TaskTrace = new HashMap<Integer, TaskTrace>();
        _portOfUpdateTaskObjKeys = new LinkedHashSet<Integer>();

        _company = company;
        _proj = proj;
        _aux = new Auxiliary(_company, _proj);

        for (TaskTrace tt : statisticsIF.loadTaskTracesByProj(_company, _proj.getProjObjKey())) {
            if (!isArchived(tt.getTaskObjKey()))
                _objKeyM2TaskTrace.put(tt.getTaskObjKey(), tt);
        }

        // Keys with no trace in the map produce no TaskStat in refresh(), but still reach
        // ProjStat.
        _portOfUpdateTaskObjKeys.addAll(taskObjKeyList);
    }

    // *****************************************As Transaction*****************************************
    // 所有需要事物的内容都要放到以事物为处理的处理

    /**
     * 实际计算指定项目进展
     */
    @Transactional
    synchronized void refresh(boolean isRefreshChart) throws ServerException {
        // Example: keys {5, 9} with traces for 5, 7 and 9 recompute tasks 5 and 9 only; an empty
        // set recomputes all three.
        boolean refreshesPartially = !_portOfUpdateTaskObjKeys.isEmpty();

        // One date, today, is shared by all task and project statistics of this run.
        CtuDate toDate = new CtuDate();
        toDate.setToToday();

        // task 统计分析
        for (TaskTrace tt : _objKeyM2TaskTrace.values()) {
            // Each task has its own try, so a failing task is logged and skipped while the rest
            // and the project statistics still run.
            try {

                if (refreshesPartially && !_portOfUpdateTaskObjKeys.contains(tt.getTaskObjKey()))
                    continue;

                TaskStat stat = new TaskStat(_aux, _company, _proj.getProjBase(), tt, toDate);
                stat.store();

            }catch (Throwable e) {
                _cat.warn("refresh(): occur error when calculating TaskStatistics(taskObjKey=" + tt.getTaskObjKey() + ")!", e);
            }
        }

        // 项目统计，必须在所有SubTaskStatistics计算后完成
        ScheduleDraft currentScheduleDraft =
                taskIF.getCurrentScheduleDraft(_company.getCompanyKey(), _proj.getProjObjKey());

        // 按基准线加载计划活动
        Map draftKeyM2BaselineActivityList = new HashMap();

        // 获得多个基准
        List<ScheduleDraft> baselines = taskIF.loadScheduleDraftForBaseLine(_company.getCompanyKey(), _proj.getProjObjKey());
        // Maps each baseline draft key to the activities loaded for that baseline, handed to
        // ProjStat.
        for (ScheduleDraft baseline : baselines) {
            draftKeyM2BaselineActivityList.put(baseline.getDraftKey(), taskIF.loadScheduleActivitiesByProject(_proj, baseline));
        }

        // 删除在当前缓存中已经不存在的TaskStatistic，比如刚删或刚归档的
        if (!refreshesPartially) {
            // Only a full refresh deletes statistics of tasks gone from the cache; a partial run
            // has not visited every task, so it leaves them.
            statisticsDao.deleteNonexistentTaskStatisticByProj(_proj.getProjObjKey());
        }

        // 首先从TaskStatistics查找SubTaskStatistics，这样可以进一步判断当前TaskStatistic所对象的Task是否已经删除
        List<TaskStatistics> allSubTaskStatistics = statisticsIF.loadTaskStatisticsByProj(_company, _proj.getProjObjKey(), false);
        // Statistics whose task is archived or outside the project are deleted from storage and
        // dropped from the list; those whose task merely has no trace are only dropped from the
        // list.
        Set<Integer> nonexistentTaskStatisticsObjKeys = new HashSet<Integer>();
        Iterator<TaskStatistics> itr = allSubTaskStatistics.iterator();
        while (itr.hasNext()) {
            TaskStatistics ts = itr.next();
            if (isArchived(ts.getTaskObjKey())) {
                nonexistentTaskStatisticsObjKeys.add(ts.getTaskObjKey());
                itr.remove();
            }
            else if (!_objKeyM2TaskTrace.containsKey(ts.getTaskObjKey()))
                itr.remove();
        }
        // Deletes run after the loop, once per distinct key.
        for (int taskObjKey : nonexistentTaskStatisticsObjKeys) {
            statisticsDao.deleteTaskStatistic(taskObjKey);
        }

        // Must come after the task statistics above are stored and filtered, since it receives the
        // filtered list and the partial key set.
        ProjStat stat = new ProjStat(_aux, _company, _proj,
                allSubTaskStatistics, currentScheduleDraft, draftKeyM2BaselineActivityList, toDate, _portOfUpdateTaskObjKeys);
        stat.store();


        // Charts use the project statistics just stored; if none load, refresh ends without
        // charts.
        if (isRefreshChart) {
            ProjStatistics projStatistics = statisticsIF.loadProjectStatisticsByProjObjKey(_company, _proj.getProjObjKey());
            if (projStatistics == null)
                return;

            try {

                // Chart errors are caught here so they do not propagate out of this transactional
                // method after the statistics are stored.
                Milestones ms = new Milestones(_proj, projStatistics, allSubTaskStatistics);
                ms.calculateMilestones();
                ms.storeAllImages(companyIF.getProjectChartDir(_company, _proj.getProjObjKey()));

            }catch (Throwable t) {
                _cat.warn("store()", t);
            }
        }
    }

    /**
     * 该task对象是否已归档或已不在当前项目中
     */
    protected boolean isArchived(int objKey) {

        // 当前项目不认为是归档
        if (objKey == _proj.getProjObjKey())
            return false;

        // The project's own key counts as present; otherwise a key missing from the tree counts as
        // archived unless the project is three-tier and has a task with that key, whose own flag
        // then decides.
        TreeRoot tr = _proj.getTreeRoot();

        TreeNode tn = tr.getTreeNode(objKey);
        if (tn == null) {
            if (_proj.getProjBase().isThreeTier()) {
                TaskBase task = _proj.getTaskByTaskObjKey(objKey);

                if (task != null)
                    return task.isArchived();
            }
            return true;

        }else if (tn.getValue() != null && tn.getValue() instanceof WorkPackage && ((WorkPackage)tn.getValue()).isArchived()) {
            // A tree node counts as archived only when its value is an archived WorkPackage; any
            // other value, including null, is live.
            return true;
        }

        return false;
    }

}
