/*
 * Builds a Gantt chart view model for one project and exports it as an image or an Excel sheet.
 * createGanttChartModel first picks date bounds, filters and a tick interval, from the user's
 * saved settings or from fixed rules for the chart mode. It then recurses over the project's WBS
 * tree to build chart nodes, rolling each child's planned, actual and compared-draft dates up into
 * its parent. After that it adds dependency lines between task nodes and fills each node's column
 * values, and DrawGantt turns the result into a view model. That model lives in one field, so
 * createGanttChartModel must run before the export and size methods, which all read it.
 */
package com.fenmetia.tm.server.report;

import com.csa.lgantt.DrawGantt;
import com.csa.lgantt.model.Constraint;
import com.csa.lgantt.model.LganttProject;
import com.csa.lgantt.model.LganttTask;
import com.csa.lgantt.model.LganttTopic;
import com.csa.lgantt.model.LganttTreeRoot;
import com.csa.lgantt.model.MTGanttTask;
import com.csa.lgantt.model.ShowGanntTime;
import com.csa.lgantt.model.Task;
import com.csa.lgantt.view.adapters.ProjectViewModel;
import com.csa.lgantt.view.tree.Column;
import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.servlet.SkipTemplateException;
import com.fenmetia.tm.app.AppConstants;
import com.fenmetia.tm.app.Application;
import com.fenmetia.tm.data.BiaDef;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.GanttSettings;
import com.fenmetia.tm.data.ProjBia;
import com.fenmetia.tm.data.ProjCriticalPath;
import com.fenmetia.tm.data.ProjSda;
import com.fenmetia.tm.data.ProjUda;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.ProjectBase;
import com.fenmetia.tm.data.ScheduleDraft;
import com.fenmetia.tm.data.SdaDef;
import com.fenmetia.tm.data.TMCalendar;
import com.fenmetia.tm.data.TaskBase;
import com.fenmetia.tm.data.TaskConstraint;
import com.fenmetia.tm.data.TaskDependency;
import com.fenmetia.tm.data.TopicBase;
import com.fenmetia.tm.data.TreeNode;
import com.fenmetia.tm.data.TreeRoot;
import com.fenmetia.tm.data.UdaDef;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.UserBrief;
import com.fenmetia.tm.data.UserProjRole;
import com.fenmetia.tm.data.WorkPackage;
import com.fenmetia.tm.data.schedule.TaskDependencyCollection;
import com.fenmetia.tm.data.schedule.TaskDependencySlice;
import com.fenmetia.tm.server.CalendarIF;
import com.fenmetia.tm.server.GanttIF;
import com.fenmetia.tm.server.ProjectIF;
import com.fenmetia.tm.server.TaskIF;
import com.fenmetia.tm.server.TopicIF;
import com.fenmetia.tm.server.UserIF;

import java.awt.Dimension;
import java.awt.Point;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.apache.commons.io.IOUtils;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.CreationHelper;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowire;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Configurable;

@Configurable(autowire = Autowire.BY_TYPE)
public class GanttChart {
    /**
     * Static so that the static error-image method can log through the same logger as the instance
     * methods.
     */
    private static final Logger _cat = LoggerFactory.getLogger(GanttChart.class);

    @Autowired
    private CalendarIF calendarIF;
    @Autowired
    private TaskIF taskIF;
    @Autowired
    private GanttIF ganttIF;
    @Autowired
    private TopicIF topicIF;
    @Autowired
    private UserIF userIF;
    @Autowired
    private ProjectIF projectIF;
    /**
     * Used only to find the content root directory for the chart's image resource path.
     */
    @Autowired
    private Application _app = null;

    /**
     * Null until createGanttChartModel assigns it. exportGanttChartImageStream,
     * exportGanttChartExcelStream, getImageSize and getFixedTablePoint all dereference it.
     */
    private ProjectViewModel ganttChartModel = null;

    public GanttChart() {

    }

    /**
     * Steps run in a fixed order: resolve the compared draft, derive display options from
     * ganttChartMode, load holidays and the critical path, build the node tree, add dependency
     * lines, then build and fill the columns. comparedDraftKey null means no comparison, -1 picks
     * the latest baseline draft, and any other value loads that draft by key. Mode 0 is the
     * user-configurable chart, while modes 1 and 2 use fixed date bounds and columns. Any other
     * mode value matches neither mode switch in this method.
     */
    public void createGanttChartModel(
            Company company,
            User user,
            Project proj,
            Integer comparedDraftKey, // comparedDraftKey: -1 : compare baseline 
            int ganttChartMode)
            throws Exception {

        ProjectBase projBase = proj.getProjBase();
        boolean isThreeTier = projBase.isThreeTier();
        CtuDate statusDay = projBase.getStatusDay();
        TreeRoot treeRoot = proj.getTreeRoot();

        // 比較草案
        ScheduleDraft comparedScheduleDraft = null;
        if (comparedDraftKey != null) {
            if (comparedDraftKey != -1) {
                comparedScheduleDraft = taskIF.getScheduleDraft(company.getCompanyKey(), proj.getProjObjKey(),
                        comparedDraftKey, false);
            } else {
                comparedScheduleDraft = taskIF.getLatestBaseLineScheduleDraft(company.getCompanyKey(),
                        proj.getProjObjKey());
            }
        }

        // 使用者設定
        GanttSettings ganttSettings = ganttIF.getGanttSettings(company.getCompanyKey(), user.getUserKey(),
                projBase.getProjObjKey());

        // 甘特圖設定
        int showTaskMode = 0; // 顯示任務型態: 0=全部, 1=milestone, 2=關鍵路徑
        Date minimumFromDate = null; // 最小上課日期
        Date maximumFromDate = null; // 最大上課日期
        Date minimumToDate = null; // 最小下課日期
        Date maximumToDate = null; // 最大下課日期
        int interval = 0; // 每刻度時間間隔;
        int startingPoint = 0; // 從哪個WBS編號開始顯示
        Integer maxWbsDepth = null; // 最大顯示WBS深度

        // 甘特圖參數設定
        // 1.各種甘特圖
        // 2.依據customer使用者設定
        switch (ganttChartMode) {
            // When both filters are saved, milestone filtering wins over critical-path filtering
            // because it is checked first. Without saved settings there are no filters, no date
            // bounds and interval 0. maxWbsDepth becomes 1, and because the depth test in
            // calculateGanttTreeNode is strict, only nodes whose tree level is 0 are attached.
            case 0:
                // 甘特圖設定
                if (ganttSettings != null) {
                    if (ganttSettings.showMilestoneTasks()) {
                        showTaskMode = 1;
                    } else if (ganttSettings.showCriticalTasks()) {
                        showTaskMode = 2;
                    }

                    // 從哪個WBS編號開始顯示
                    startingPoint = ganttSettings.getStartingPoint();
                    // A negative key or the project's own key both fall back to 0.
                    // calculateGanttTreeNode treats 0 as "visible from the top", because it passes
                    // startingPoint == 0 as the initial visibility flag.
                    if (startingPoint < 0 || startingPoint == proj.getProjObjKey()) {
                        startingPoint = 0;
                    }

                    // 最大顯示WBS深度
                    if (ganttSettings.getWbsDepth() != -1) {
                        // 第0層是Project due date
                        maxWbsDepth = ganttSettings.getWbsDepth() + 1;
                        
                        // 從哪個WBS編號開始顯示
                        if (startingPoint != 0) {
                            // Example: a saved depth of 2 becomes 3. If the starting node sits at
                            // tree level 2 this grows to 5, and the final +1 gives 6, so nodes at
                            // levels 0 to 5 can be attached (6 > 5). A saved depth of -1 leaves
                            // maxWbsDepth null, and null means no depth limit.
                            TreeNode startingNode = treeRoot.getTreeNode(startingPoint);
                            if (startingNode != null) {
                                maxWbsDepth += startingNode.getTreeLevel();
                            }
                        }
                        // 第1層是Project
                        maxWbsDepth += 1;
                    }

                    // 甘特圖日期範圍
                    try {
                        // Saved settings fill only maximumFromDate and maximumToDate. A date that
                        // is empty or fails to convert is swallowed, so that bound simply stays
                        // null.
                        CtuDate tempFromDate = ganttSettings.getFromDay();
                        if (tempFromDate != null && !tempFromDate.isEmpty()) {
                            maximumFromDate = tempFromDate.toDate();
                        }
                    } catch (Exception e) {
                    }

                    try {
                        CtuDate tempToDate = ganttSettings.getToDay();
                        if (tempToDate != null && !tempToDate.isEmpty()) {
                            maximumToDate = tempToDate.toDate();
                        }
                    } catch (Exception e) {
                    }

                    // 甘特圖時間間隔(W, M, S, Y)
                    if ("W".equals(ganttSettings.getInterval())) {
                        // Interval codes W, M, S and Y map to 1 to 4 for ShowGanntTime. A missing
                        // or unrecognised code leaves 0.
                        interval = 1;
                    } else if ("M".equals(ganttSettings.getInterval())) {
                        interval = 2;
                    } else if ("S".equals(ganttSettings.getInterval())) {
                        interval = 3;
                    } else if ("Y".equals(ganttSettings.getInterval())) {
                        interval = 4;
                    }
                } else {
                    // 未設定甘特圖
                    maxWbsDepth = 1;
                }
                break;
            // Mode 1 starts the chart at the planned start day. It passes the project end date as
            // minimumToDate, whereas mode 0 fills maximumToDate.
            case 1:
                // 甘特圖開始日期
                try {
                    CtuDate tempFromDate = projBase.getPlannedStartDay();
                    if (tempFromDate != null && !tempFromDate.isEmpty()) {
                        maximumFromDate = tempFromDate.toDate();
                    }
                } catch (Exception e) {
                }

                // 甘特圖結束日期
                try {
                    CtuDate tempToDate = projBase.getEndCtuDate();
                    if (tempToDate != null && !tempToDate.isEmpty()) {
                        minimumToDate = tempToDate.toDate();
                    }
                } catch (Exception e) {
                }
                break;
            // Mode 2 starts the chart at the committed status day and falls back to the planned
            // start day when that is empty or fails to convert. It sets the end bound the same way
            // as mode 1.
            case 2:
                // 甘特圖開始日期
                try {
                    CtuDate tempFromDate = projBase.getCommittedStatusDay();
                    if (tempFromDate != null && !tempFromDate.isEmpty()) {
                        maximumFromDate = tempFromDate.toDate();
                    }
                } catch (Exception e) {
                }

                // 甘特圖結束日期
                try {
                    CtuDate tempToDate = projBase.getEndCtuDate();
                    if (tempToDate != null && !tempToDate.isEmpty()) {
                        minimumToDate = tempToDate.toDate();
                    }
                } catch (Exception e) {
                }

                if (maximumFromDate == null) {
                    try {
                        CtuDate tempFromDate = projBase.getPlannedStartDay();
                        if (tempFromDate != null && !tempFromDate.isEmpty()) {
                            maximumFromDate = tempFromDate.toDate();
                        }
                    } catch (Exception e) {
                    }
                }
                break;
        }

        // Every computeWorkingDays call below receives the holiday list loaded next. The critical
        // path decides each task's CP flags and drives the showTaskMode 2 filter.
        _cat.debug("enter GanttChart.java");
        // 國定假日
        List calendarList = calendarIF.getTMCalendarList(company.getCompanyKey(), projBase.getProjObjKey());

        // Critical Path
        ProjCriticalPath cp = ganttIF.setCriticalPath(company, proj);

        // draft gantt compare map
        Map comparedWpMap = null;
        // Merges the compared draft's tasks, and in three-tier projects its topics, into one map
        // keyed by object key. Because putAll overwrites, a topic key equal to a task key replaces
        // that task's entry. Later lookups cast the entry to TaskBase or TopicBase depending on
        // the node kind.
        if (comparedScheduleDraft != null) {
            comparedWpMap = new HashMap();

            List comparedTaskBaseList = taskIF.loadScheduleActivitiesByProject(proj, comparedScheduleDraft);
            comparedWpMap.putAll(taskIF.getTaskBaseMapByObjKey(comparedTaskBaseList));

            if (isThreeTier) {
                List comparedTopicBaseList = topicIF.loadScheduleActivitiesByProject(proj, comparedScheduleDraft);
                comparedWpMap.putAll(topicIF.getTopicBaseMapByObjKey(comparedTopicBaseList));
            }
        }

        // Fetched once for the company and passed down to every formatted value that resolves user
        // ids to names.
        Map allUserBriefMapByID = userIF.getUserBriefMapByUserID(company.getCompanyKey());

        // 開始建立甘特圖
        // 專案Node
        LganttProject lganttProject = LganttProject.getLganttProjectInstants(projBase.getProjName(),
                projBase.getStartCtuDate().toDate());
        lganttProject.setThreeTier(isThreeTier);

        // statusDay
        try {
            // createLganttTaskScheduleModel reads the status day back to close open-ended actual
            // bars. That is why it is set here, before calculateGanttTreeNode builds the task
            // nodes.
            if (statusDay != null && !statusDay.isEmpty()) {
                lganttProject.setStatusDay(statusDay.toDate());
            }
        } catch (Exception e) {
        }

        // 預設顯示進度條
        lganttProject.setRealityBarVisible(true);
        // Draft bars appear only when a compared draft was actually loaded. A requested key whose
        // lookup returns null leaves them hidden.
        if (comparedScheduleDraft != null) {
            lganttProject.setDraftBarVisible(true);
        }

        // 甘特圖型態(依據甘特圖顯示不同欄位)
        switch (ganttChartMode) {
            // generateGanttColumnList reads the gantt type back to choose the column set. Mode 1
            // also turns off the actual-progress bar enabled just above.
            case 0:
                lganttProject.setGanttType(0);
                break;
            case 1:
                lganttProject.setGanttType(1);
                lganttProject.setRealityBarVisible(false);
                break;
            case 2:
                lganttProject.setGanttType(2);
                break;
        }

        // Project要怎麼顯示關鍵路徑
        if (projBase.isCPMarkedByLongestPath()) {
            lganttProject.setCpType(0);
        } else if (projBase.isCPMarkedByMaxFloat()) {
            lganttProject.setCpType(1);
        }

        // 甘特圖日期範圍
        lganttProject.setMinimumFromDate(minimumFromDate);
        lganttProject.setMaximumFromDate(maximumFromDate);
        lganttProject.setMinimumToDate(minimumToDate);
        lganttProject.setMaximumToDate(maximumToDate);

        // 專案Root Node
        LganttTreeRoot lganttTreeRoot = new LganttTreeRoot(lganttProject, projBase.getProjName(),
                projBase.getProjObjKey());
        // Seeds the root with the project's own planned and actual dates and their working-day
        // lengths. calculateGanttTreeNode later widens the root as each first-tier node rolls up
        // into it. The root is changed in place, so the return value is not needed.
        createProjectScheduleModel(proj, lganttTreeRoot, calendarList);

        // 計算上課與下課時間
        /// prepare
        List firstTierTreeNode = treeRoot.getList(0); // starting point
        // Users who can manage or schedule the project bypass topic and task access lists.
        // Everyone else sees only the nodes whose access list includes them, and only when the
        // project enables those checks.
        UserProjRole userProjRole = projectIF.computeUserProjRole(proj, user);
        boolean allowAccess = userProjRole.canManage();
        if (!allowAccess) {
            allowAccess = userProjRole.canSchedule();
        }

        // The root is passed as both container and parent, so visible first-tier nodes attach to
        // it and every first-tier node's dates roll into it.
        calculateGanttTreeNode(lganttProject, lganttTreeRoot, lganttTreeRoot,
                firstTierTreeNode, startingPoint, startingPoint == 0, maxWbsDepth, showTaskMode,
                proj, user, calendarList, cp, comparedWpMap, allowAccess);

        /////////////////////////////////////////////////////////
        // 預先設定Gantt Chart Constraint(甘特線)時需要設定的behavior
        /////////////////////////////////////////////////////////
        MTGanttTask lganttTask;
        Constraint lganttConstraint;

        // Lines are drawn only from nodes in the project's object map that are neither project nor
        // topic and may draw constraints.
        Map lganttTaskMap = lganttProject.getObjMap();
        for (Iterator it = lganttTaskMap.values().iterator(); it.hasNext(); ) {
            lganttTask = (MTGanttTask) it.next();

            if (lganttTask == null || lganttTask.isProject() || lganttTask.isTopic() || !lganttTask.isCanDrawContraints()) {
                continue;
            }

            //-- Start sub: Constraint Task
            TaskBase taskBase = proj.getTaskByTaskObjKey(lganttTask.getObjKey());
            if (taskBase == null) {
                continue;
            }

            TaskDependencyCollection dependencyCollection = taskBase.getTaskDependencyCollection();
            if (dependencyCollection == null) {
                continue;
            }
            TaskDependencySlice dependencySlice = dependencyCollection.getDependenciesAsDependant();
            if (dependencySlice == null) {
                continue;
            }
            TaskDependency[] dependencys = dependencySlice.toArray();
            TaskDependency taskDependency;

            MTGanttTask targetLganttTask;
            for (Object taskDependencyObject : dependencys) {
                taskDependency = (TaskDependency) taskDependencyObject;
                if (taskDependency == null) {
                    continue;
                }

                // The other end is looked up in the same map by the dependency's dependant key. If
                // that node was never charted or may not draw constraints, no line is made.
                targetLganttTask = (MTGanttTask) lganttTaskMap.get(taskDependency.getDependantObjKey());
                if (targetLganttTask == null || !targetLganttTask.isCanDrawContraints()) { // 目標
                    continue;
                }

                try {
                    // The other end is passed first and this node second. A failure on one
                    // dependency is swallowed so the remaining dependencies are still drawn.
                    lganttConstraint = new Constraint(targetLganttTask, lganttTask);

                    // 依相依型態設定甘特線模式
                    switch (taskDependency.getConstraintType()) {
                    case 0:
                        lganttConstraint.setMode((byte) 0);
                        break;
                    case 1:
                        lganttConstraint.setMode((byte) 2);
                        break;
                    case 2:
                        lganttConstraint.setMode((byte) 1);
                        break;
                    case 3:
                        lganttConstraint.setMode((byte) 3);
                        break;
                    }
                } catch (Exception e) {
                }
            }
            //-- End sub: Constraint Task
        }

        // 產生Gantt各欄位Title
        Map columnTitleMap = generateGanttColumnList(proj, user, ganttSettings, lganttProject);
        // 塞入各欄位資料
        fillGanttColumnData(columnTitleMap.keySet(), lganttProject, proj, user, comparedScheduleDraft, comparedWpMap,
                allUserBriefMapByID);

        // One insertion-ordered map supplies both the column ids filled above and the Column
        // titles handed to the library, so data keys and titles stay aligned. The view model built
        // here replaces any earlier one held by the field.
        ganttChartModel = new com.csa.lgantt.DrawGantt().createProjectViewModel(lganttProject,
                lganttTreeRoot, columnTitleMap.values(), getGanttResourcePath(),
                new ShowGanntTime(interval));
        ganttChartModel.setFont(AppConstants.FONT_TRUETYPE_UMING);
    }

    /**
     * Builds contentRoot/common/images/gantt using the platform separator. createProjectViewModel
     * receives it as its resource directory.
     */
    private String getGanttResourcePath() {
        return new StringBuilder().append(_app.getContentRootDir()).append(File.separator).append("common")
                .append(File.separator).append("images").append(File.separator).append("gantt").toString();
    }

    /*** LganttProject ***/
    private LganttTreeRoot createProjectScheduleModel(Project proj, LganttTreeRoot lganttTreeRoot, List<TMCalendar> calendarList) {
        // Widens the root's planned range to the earliest start and latest finish of the project's
        // own dates and any dates already on the root, and does the same for actual dates. Each
        // read from the root is wrapped in a try block, so a failed conversion leaves the
        // project's value unchanged.
        ProjectBase projBase = proj.getProjBase();

        boolean useWorkingDay = projBase.useWorkingDay();
        CtuDate startDate = projBase.getProjStart();
        CtuDate endDate = projBase.getProjFinish();
        CtuDate actualBeginDate = projBase.getActualStartDay();
        CtuDate actualFinishDate = projBase.getActualFinishDay();

        try {
            startDate = getOlderDate(startDate, new CtuDate(lganttTreeRoot.getDecideStartDate()));
        } catch (Exception e2) {
        }
        try {
            endDate = getYoungerDate(endDate, new CtuDate(lganttTreeRoot.getDecideFinishDate()));
        } catch (Exception e2) {
        }
        try {
            actualBeginDate = getOlderDate(actualBeginDate, new CtuDate(lganttTreeRoot.getRealityStartDate()));
        } catch (Exception e2) {
        }
        try {
            actualFinishDate = getYoungerDate(actualFinishDate, new CtuDate(lganttTreeRoot.getRealityFinishDate()));
        } catch (Exception e2) {
        }

        if (startDate != null && !startDate.isEmpty()) {
            lganttTreeRoot.setDecideStartDate(startDate.toDate());
        }
        if (endDate != null && !endDate.isEmpty()) {
            lganttTreeRoot.setDecideFinishDate(endDate.toDate());
        }
        if (actualBeginDate != null && !actualBeginDate.isEmpty()) {
            lganttTreeRoot.setRealityStartDate(actualBeginDate.toDate());
        }
        if (actualFinishDate != null && !actualFinishDate.isEmpty()) {
            lganttTreeRoot.setRealityFinishDate(actualFinishDate.toDate());
        }

        // A length is computed only when both of its ends are known. It counts working days
        // against the holiday list, with the project's useWorkingDay switch passed through.
        if (startDate != null && !startDate.isEmpty() && endDate != null && !endDate.isEmpty()) {
            lganttTreeRoot.setDecideLength(
                    calendarIF.computeWorkingDays(calendarList, startDate, endDate, useWorkingDay));
        }

        if (actualBeginDate != null && !actualBeginDate.isEmpty() && actualFinishDate != null && !actualFinishDate
                .isEmpty()) {
            lganttTreeRoot.setRealityLength(
                    calendarIF.computeWorkingDays(calendarList, actualBeginDate, actualFinishDate, useWorkingDay));
        }
        return lganttTreeRoot;
    }

    /*** End: LganttProject ***/

    /*** LganttTopic ***/
    private LganttTopic createLganttTopicScheduleModel(LganttProject lganttProject, boolean useWorkingDay, LganttTopic lganttTopic,
            WorkPackage wp, List<TMCalendar> calendarList, Map<Integer, WorkPackage> comparedWpMap) {

        // Merges a summary node's own dates with the dates its tasks have already rolled into it:
        // earliest start and latest finish for the planned, actual and compared-draft pairs. A
        // work package of type 2 is read as a topic and type 3 as a task. Any other type
        // contributes no dates of its own, so only the node's existing values are kept.
        CtuDate startDate = null;
        CtuDate endDate = null;
        CtuDate actualBeginDate = null;
        CtuDate actualFinishDate = null;

        CtuDate comparedStartDate = null;
        CtuDate comparedEndDate = null;

        switch (wp.getWorkPackageType()) {
        case 2: // topic
            TopicBase topicBase = (TopicBase) wp;
            // Compared dates are the compared work package's baseline start and finish days, found
            // by object key. They stay null when there is no comparison or no matching entry.
            TopicBase comparedTopicBase = (comparedWpMap != null) ? (TopicBase) comparedWpMap.get(Integer.valueOf(topicBase.getTopicObjKey())) : null;

            startDate = topicBase.getStart();
            endDate = topicBase.getFinish();
            actualBeginDate = topicBase.getActualStartDay();
            actualFinishDate = topicBase.getActualFinishDay();

            if (comparedTopicBase != null) {
                comparedStartDate = comparedTopicBase.getBaselineStartDay();
                comparedEndDate = comparedTopicBase.getBaselineFinishDay();
            }
            break;
        case 3: // task
            TaskBase taskBase = (TaskBase) wp;
            TaskBase comparedTaskBase = (comparedWpMap != null) ? (TaskBase) comparedWpMap.get(Integer.valueOf(taskBase.getTaskObjKey())) : null;

            startDate = taskBase.getStart();
            endDate = taskBase.getFinish();
            actualBeginDate = taskBase.getActualStartDay();
            actualFinishDate = taskBase.getActualFinishDay();

            if (comparedTaskBase != null) {
                comparedStartDate = comparedTaskBase.getBaselineStartDay();
                comparedEndDate = comparedTaskBase.getBaselineFinishDay();
            }

            break;
        }

        // This runs after the tasks have rolled up, so the node ends up spanning both its own
        // dates and every task's dates. Example: own start day 10 and task start day 8 give 8; own
        // finish day 20 and task finish day 25 give 25.
        try {
            startDate = getOlderDate(startDate, new CtuDate(lganttTopic.getDecideStartDate()));
        } catch (Exception e2) {
        }
        try {
            endDate = getYoungerDate(endDate, new CtuDate(lganttTopic.getDecideFinishDate()));
        } catch (Exception e2) {
        }
        try {
            actualBeginDate = getOlderDate(actualBeginDate, new CtuDate(lganttTopic.getRealityStartDate()));
        } catch (Exception e2) {
        }
        try {
            actualFinishDate = getYoungerDate(actualFinishDate, new CtuDate(lganttTopic.getRealityFinishDate()));
        } catch (Exception e2) {
        }
        try {
            comparedStartDate = getOlderDate(comparedStartDate, new CtuDate(lganttTopic.getDraftStartDate()));
        } catch (Exception e2) {
        }
        try {
            comparedEndDate = getYoungerDate(comparedEndDate, new CtuDate(lganttTopic.getDraftFinishDate()));
        } catch (Exception e2) {
        }

        if (startDate != null && !startDate.isEmpty()) {
            lganttTopic.setDecideStartDate(startDate.toDate());
        }

        if (endDate != null && !endDate.isEmpty()) {
            lganttTopic.setDecideFinishDate(endDate.toDate());
        }

        if (actualBeginDate != null && !actualBeginDate.isEmpty()) {
            lganttTopic.setRealityStartDate(actualBeginDate.toDate());
        }

        if (actualFinishDate != null && !actualFinishDate.isEmpty()) {
            lganttTopic.setRealityFinishDate(actualFinishDate.toDate());
        }

        if (comparedStartDate != null && !comparedStartDate.isEmpty()) {
            lganttTopic.setDraftStartDate(comparedStartDate.toDate());
        }

        if (comparedEndDate != null && !comparedEndDate.isEmpty()) {
            lganttTopic.setDraftFinishDate(comparedEndDate.toDate());
        }

        if (startDate != null && !startDate.isEmpty() && endDate != null && !endDate.isEmpty()) {
            lganttTopic.setDecideLength(
                    calendarIF.computeWorkingDays(calendarList, startDate, endDate, useWorkingDay));
        }

        if (actualBeginDate != null && !actualBeginDate.isEmpty() && actualFinishDate != null && !actualFinishDate
                .isEmpty()) {
            lganttTopic.setRealityLength(
                    calendarIF.computeWorkingDays(calendarList, actualBeginDate, actualFinishDate, useWorkingDay));
        }

        // Draft length here is a working-day count over the merged draft dates, whereas a leaf
        // task takes the compared task's stored baseline duration.
        if (comparedStartDate != null && !comparedStartDate.isEmpty() && comparedEndDate != null && !comparedEndDate
                .isEmpty()) {
            lganttTopic.setDraftLength(
                    calendarIF.computeWorkingDays(calendarList, comparedStartDate, comparedEndDate, useWorkingDay));
        }

        return lganttTopic;
    }

    /*** End: LganttTopic ***/

    /*** Lgantt Task ***/
    private LganttTask createLganttTaskScheduleModel(LganttProject lganttProject, boolean useWorkingDay,
            TaskBase taskBase, String taskSeqNo, ProjCriticalPath cp, List<TMCalendar> calendarList,
            Map<Integer, WorkPackage> comparedWpMap)
            throws ServerException {

        // Builds one leaf chart node for a task, setting its milestone and critical-path flags and
        // its planned, actual and compared dates with their lengths. Unlike summary nodes,
        // compared dates come from the compared task's start and finish rather than its baseline
        // days.
        String taskName = taskBase.getName();

        // compare gantt
        TaskBase comparedTaskBase = null;
        if (comparedWpMap != null) {
            comparedTaskBase = (TaskBase) comparedWpMap.get(taskBase.getTaskObjKey());
        }

        // taskSeqNo is the WBS code from the project's code map, so it is null for a task that has
        // no entry there.
        LganttTask lganttTask = new LganttTask(lganttProject, taskName, taskBase.getTaskObjKey(), taskSeqNo);

        // milestone
        lganttTask.setMilestone(taskBase.isMilestone());
        // The draft milestone flag is only ever switched on here; a non-milestone compared task
        // leaves the node's default untouched.
        if (comparedTaskBase != null && comparedTaskBase.isMilestone()) {
            lganttTask.setDraftMilestone(true);
        }

        // 是否為CP
        if (cp.isCpTask(taskBase.getTaskObjKey())) {
            lganttTask.setCriticalPath(true);
        }
        if (cp.isEarliestCpTask(taskBase.getTaskObjKey())) {
            lganttTask.setFirstCriticalPath(true);
        }

        // 甘特圖上課與下課日期
        CtuDate startDate = taskBase.getStart();
        CtuDate endDate = taskBase.getFinish();

        // 實際上課與下課日期
        CtuDate actualBeginDate = taskBase.getActualStartDay();
        CtuDate actualFinishDate = taskBase.getActualFinishDay();

        // 比較上課與下課日期
        CtuDate comparedStartDate = null;
        CtuDate comparedEndDate = null;

        try {
            // 有實際開始日,但繪圖時需要有實際結束日才畫的出來(產生進度條)
            // 如果沒有實際結束日,則用status day當結束日(偷排)
            CtuDate statusDay = new CtuDate(lganttProject.getStatusDay());
            if ((actualFinishDate == null || actualFinishDate.isEmpty()) && !statusDay.isEmpty()) {
                if (actualBeginDate.isOlderOrEqual(statusDay)) {
                    actualFinishDate = statusDay;
                }
            }
        } catch (Exception e) {
        }

        if (startDate != null && !startDate.isEmpty()) {
            lganttTask.setDecideStartDate(startDate.toDate());
        }

        if (endDate != null && !endDate.isEmpty()) {
            lganttTask.setDecideFinishDate(endDate.toDate());
        }

        if (actualBeginDate != null && !actualBeginDate.isEmpty()) {
            lganttTask.setRealityStartDate(actualBeginDate.toDate());
        }

        if (actualFinishDate != null && !actualFinishDate.isEmpty()) {
            lganttTask.setRealityFinishDate(actualFinishDate.toDate());
        }

        if (comparedTaskBase != null) {
            comparedStartDate = comparedTaskBase.getStart();
            comparedEndDate = comparedTaskBase.getFinish();

            if (comparedStartDate != null && !comparedStartDate.isEmpty()) {
                lganttTask.setDraftStartDate(comparedStartDate.toDate());
            }

            if (comparedEndDate != null && !comparedEndDate.isEmpty()) {
                lganttTask.setDraftFinishDate(comparedEndDate.toDate());
            }
        }

        if (startDate != null && !startDate.isEmpty() && endDate != null && !endDate.isEmpty()) {
            lganttTask.setDecideLength(
                    calendarIF.computeWorkingDays(calendarList, startDate, endDate, useWorkingDay));
        }

        if (actualBeginDate != null && !actualBeginDate.isEmpty() && actualFinishDate != null && !actualFinishDate
                .isEmpty()) {
            lganttTask.setRealityLength(
                    calendarIF.computeWorkingDays(calendarList, actualBeginDate, actualFinishDate, useWorkingDay));
        }

        // 比較進度條
        try {
            if (comparedTaskBase != null) {
                lganttTask.setDraftLength(comparedTaskBase.getBaselineDuration());
            }
        } catch (Exception e) {
            // 有可能baseline旗標是true,但沒baseline資料
        }

        return lganttTask;
    }

    /*** End: Lgantt Task ***/

    /*** Lgantt Task & Topic recalculate Parent Node ***/
    private MTGanttTask recalculateParentSchedule(MTGanttTask lganttNode, MTGanttTask parentLganttNode,
            List<TMCalendar> calendarList, boolean useWorkingDay) {
        // Folds one child's dates into its parent in place: earliest start and latest finish for
        // the planned, actual and draft pairs, followed by recomputed working-day lengths. It is
        // called once per child, so after all children the parent spans every one of them. A null
        // child or parent leaves everything unchanged.
        if (lganttNode == null || parentLganttNode == null) {
            return parentLganttNode;
        }

        CtuDate startDate = null;
        CtuDate endDate = null;

        CtuDate actualBeginDate = null;
        CtuDate actualFinishDate = null;

        CtuDate comparedStartDate = null;
        CtuDate comparedEndDate = null;

        // --- parent ---
        try {
            // The parent's current values are the starting point. A parent date that fails to
            // convert stays null, and the child's value then wins in the merge.
            startDate = new CtuDate(parentLganttNode.getDecideStartDate());
        } catch (Exception e2) {
        }
        try {
            endDate = new CtuDate(parentLganttNode.getDecideFinishDate());
        } catch (Exception e2) {
        }

        try {
            actualBeginDate = new CtuDate(parentLganttNode.getRealityStartDate());
        } catch (Exception e2) {
        }
        try {
            actualFinishDate = new CtuDate(parentLganttNode.getRealityFinishDate());
        } catch (Exception e2) {
        }

        try {
            comparedStartDate = new CtuDate(parentLganttNode.getDraftStartDate());
        } catch (Exception e2) {
        }
        try {
            comparedEndDate = new CtuDate(parentLganttNode.getDraftFinishDate());
        } catch (Exception e2) {
        }

        // --- node ---
        try {
            startDate = getOlderDate(startDate, new CtuDate(lganttNode.getDecideStartDate()));
        } catch (Exception e2) {
        }
        try {
            endDate = getYoungerDate(endDate, new CtuDate(lganttNode.getDecideFinishDate()));
        } catch (Exception e2) {
        }
        try {
            actualBeginDate = getOlderDate(actualBeginDate, new CtuDate(lganttNode.getRealityStartDate()));
        } catch (Exception e2) {
        }
        try {
            actualFinishDate = getYoungerDate(actualFinishDate, new CtuDate(lganttNode.getRealityFinishDate()));
        } catch (Exception e2) {
        }
        try {
            comparedStartDate = getOlderDate(comparedStartDate, new CtuDate(lganttNode.getDraftStartDate()));
        } catch (Exception e2) {
        }
        try {
            comparedEndDate = getYoungerDate(comparedEndDate, new CtuDate(lganttNode.getDraftFinishDate()));
        } catch (Exception e2) {
        }

        // Values are written back only when non-empty, so a pair with no data on either side
        // leaves the parent's fields as they were.
        if (startDate != null && !startDate.isEmpty()) {
            parentLganttNode.setDecideStartDate(startDate.toDate());
        }

        if (endDate != null && !endDate.isEmpty()) {
            parentLganttNode.setDecideFinishDate(endDate.toDate());
        }

        if (actualBeginDate != null && !actualBeginDate.isEmpty()) {
            parentLganttNode.setRealityStartDate(actualBeginDate.toDate());
        }

        if (actualFinishDate != null && !actualFinishDate.isEmpty()) {
            parentLganttNode.setRealityFinishDate(actualFinishDate.toDate());
        }

        if (comparedStartDate != null && !comparedStartDate.isEmpty()) {
            parentLganttNode.setDraftStartDate(comparedStartDate.toDate());
        }

        if (comparedEndDate != null && !comparedEndDate.isEmpty()) {
            parentLganttNode.setDraftFinishDate(comparedEndDate.toDate());
        }

        // Lengths are recounted over the merged span, not summed. Example: parent planned days 5
        // to 12 and child days 3 to 10 give days 3 to 12, and that whole range is counted as one
        // span.
        if (startDate != null && !startDate.isEmpty() && endDate != null && !endDate.isEmpty()) {
            parentLganttNode.setDecideLength(
                    calendarIF.computeWorkingDays(calendarList, startDate, endDate, useWorkingDay));
        }

        if (actualBeginDate != null && !actualBeginDate.isEmpty() && actualFinishDate != null && !actualFinishDate
                .isEmpty()) {
            parentLganttNode.setRealityLength(
                    calendarIF.computeWorkingDays(calendarList, actualBeginDate, actualFinishDate, useWorkingDay));
        }

        if (comparedStartDate != null && !comparedStartDate.isEmpty() && comparedEndDate != null && !comparedEndDate
                .isEmpty()) {
            parentLganttNode.setDraftLength(
                    calendarIF.computeWorkingDays(calendarList, comparedStartDate, comparedEndDate, useWorkingDay));
        }

        return parentLganttNode;
    }

    /*** End: Lgantt Task & Topic recalculate Parent Node ***/

    public static void printGanttChartErrorImage(OutputStream os, String contentRootDir) throws SkipTemplateException {
        // Copies contentRoot/common/images/ganttchart_error.png to the stream. A missing file or
        // copy failure is logged, not rethrown. The input stream is closed in every case, and the
        // method always ends by throwing SkipTemplateException.
        FileInputStream fis = null;
        try {
            StringBuilder errorImagePath = new StringBuilder();
            errorImagePath.append(contentRootDir);
            errorImagePath.append(File.separator).append("common");
            errorImagePath.append(File.separator).append("images");
            errorImagePath.append(File.separator).append("ganttchart_error.png");

            fis = new FileInputStream(errorImagePath.toString());

            IOUtils.copy(fis, os);
        } catch (Exception e) {
            _cat.warn("Export Gantt Chart Exception: ", e);
        } finally {
            IOUtils.closeQuietly(fis);
        }

        throw new SkipTemplateException();
    }

    /**
     * Recursively turns one level of WBS tree nodes into chart nodes. Visible children attach to
     * containerLganttNode, and every child's dates roll into parentLganttNode. The two differ
     * below a hidden node: its descendants attach to the nearest attached ancestor, while their
     * dates still travel up through the hidden node.
     */
    private void calculateGanttTreeNode(LganttProject lganttProject, // Lgantt Project
            MTGanttTask containerLganttNode, // Lgantt TreeNode
            MTGanttTask parentLganttNode, // Lgantt TreeNode
            List<TreeNode> startingNodeList, // 這層開始點 (每一層的root node)
            int startingPoint, // 從哪個WBS編號開始顯示
            boolean isParentVisible, // 上層是否顯示
            Integer maxWbsDepth, // 最大顯示WBS深度
            int showTaskMode, // 顯示任務型態
            Project proj, // 專案
            User user, // Login User
            List<TMCalendar> calendarList, // 國定假日
            ProjCriticalPath cp, // CriticalPath
            Map<Integer, WorkPackage> comparedWpMap, // compare task
            boolean allowAccess) //
            throws ServerException {
        // A null child list ends the recursion for that branch.
        if (startingNodeList == null) {
            return;
        }

        ProjectBase projBase = proj.getProjBase();
        boolean useWorkingDay = projBase.useWorkingDay();
        // WBS codes are looked up per node by object key. A node with no entry gets a null
        // sequence number.
        Map allSeqNoMap = proj.getWbsCodeMap(); // 所有的Node WBS Code

        for (TreeNode childTreeNode : startingNodeList) {
            if (childTreeNode == null) {
                continue;
            }

            int treeLevel = childTreeNode.getTreeLevel();
            // Visibility is inherited downward. Once the starting node is reached, it and
            // everything below it are eligible, while nodes above and beside it stay hidden.
            // Hidden nodes still roll their dates up.
            boolean isChildVisible = (isParentVisible || startingPoint == childTreeNode.getNodeKey());
            MTGanttTask childLganttTask = null;

            // In a three-tier project every tree node value is cast to a topic. Archived topics,
            // and topics outside the user's access list when topic checks are on, are dropped
            // together with their whole subtree.
            if (projBase.isThreeTier()) {
                TopicBase topicBase = (TopicBase) childTreeNode.getValue();
                if (topicBase == null || topicBase.isArchived()) {
                    continue;
                }

                if (projBase.checkTopicAccess()) {
                    // 判斷User是否有權限看topic
                    if (!allowAccess) {
                        if (!topicBase.inAccessList(user)) {
                            continue;
                        }
                    }
                }

                String topicSeqNo = (String) allSeqNoMap.get(topicBase.getTopicObjKey());
                LganttTopic lganttTopic = new LganttTopic(lganttProject, topicBase.getTopicSummary(),
                        topicBase.getTopicObjKey(), topicSeqNo);

                // 底下如果有Task加入
				/*
				 *  如果有TASK,計算這層Schedule時加進去
				 */
                if (!topicBase.hasTopic()) {
                    // Only a topic without subtopics holds tasks. Those tasks are not tree nodes,
                    // so they are charted here rather than by the recursion. Each task rolls into
                    // the topic even when the filters below hide it, so the topic's span also
                    // covers hidden tasks.
                    List taskBaseList = proj.getTasksByParentObjKey(topicBase.getTopicObjKey());

                    if (taskBaseList != null) {
                        for (TaskBase childTaskBase : (List<TaskBase>) taskBaseList) {
                            if (childTaskBase.isArchived()) {
                                continue;
                            }
                            if (projBase.checkTaskAccess()) {
                                // 判斷User是否有權限看task
                                if (!allowAccess) {
                                    if (!childTaskBase.inAccessList(user)) {
                                        continue;
                                    }
                                }
                            }

                            String taskSeqNo = (String) allSeqNoMap.get(childTaskBase.getTaskObjKey());

                            LganttTask lganttTask = createLganttTaskScheduleModel(lganttProject,
                                    useWorkingDay, childTaskBase, taskSeqNo, cp, calendarList, comparedWpMap);

                            // 可顯示、符合深度且符合顯示milestone或關鍵路徑條件
                            if (isChildVisible
                                    && (maxWbsDepth == null
                                    || maxWbsDepth != null && maxWbsDepth.intValue() > (treeLevel + 1))
                                    && (showTaskMode != 1 || childTaskBase.isMilestone())
                                    && (showTaskMode != 2 || cp
                                    .isCpTask(childTaskBase.getTaskObjKey()))) {
                                // A task sits one level below its topic, hence the test against
                                // treeLevel + 1. Example: with maxWbsDepth 3, a topic at level 1
                                // admits its tasks (3 > 2). A topic at level 2 can still be
                                // attached (3 > 2), but its tasks cannot (3 > 3 fails).
                                lganttTopic.addChild(lganttTask);
                            }

                            recalculateParentSchedule(lganttTask, lganttTopic, calendarList, useWorkingDay);
                        }
                    }
                }

                // This runs after the task roll-up, so the topic's own dates are merged with its
                // tasks' span rather than overwritten by it.
                createLganttTopicScheduleModel(lganttProject, useWorkingDay, lganttTopic, topicBase,
                        calendarList, comparedWpMap);
                childLganttTask = lganttTopic;
            } else {
                // 判斷是Topic還是Task (Topic有底下Task or 沒有底下Task都要產生Node)
                TaskBase taskBase = (TaskBase) childTreeNode.getValue();
                if (taskBase == null || taskBase.isArchived()) {
                    continue;
                }

                if (projBase.checkTaskAccess()) {
                    // 判斷User是否有權限看task
                    if (!allowAccess) {
                        if (!taskBase.inAccessList(user)) {
                            continue;
                        }
                    }
                }

                // In a two-tier project, a task with active subtasks is charted as a summary node.
                // Archived or inaccessible tasks are dropped together with their subtree. Summary
                // nodes are not subject to the milestone or critical-path filters.
                if (taskBase.hasActiveTask()) {
                    // 產生 Lgantt Topic
                    String topicName = taskBase.getName();
                    String topicSeqNo = (String) allSeqNoMap.get(taskBase.getTaskObjKey());

                    LganttTopic lganttTopic = new LganttTopic(lganttProject, topicName, taskBase.getTaskObjKey(),
                            topicSeqNo);
                    createLganttTopicScheduleModel(lganttProject, useWorkingDay, lganttTopic, taskBase, calendarList,
                            comparedWpMap);

                    childLganttTask = lganttTopic;
                } else {
                    // 產生 Lgantt Task
                    // 要判斷如果這Task不符合顯示條件,則設為捨棄
                    if (isChildVisible) {
                        // 如果這層不符合顯示milestone或關鍵路徑條件,則設為捨棄
                        if ((showTaskMode == 1 && !taskBase.isMilestone())
                                || (showTaskMode == 2 && !cp.isCpTask(taskBase.getTaskObjKey()))) {
                            // A leaf task that fails the milestone or critical-path filter is
                            // hidden but still built, so its dates still roll up into its parent.
                            isChildVisible = false;
                        }
                    }

                    String taskSeqNo = (String) allSeqNoMap.get(taskBase.getTaskObjKey());
                    LganttTask lganttTask = createLganttTaskScheduleModel(lganttProject, useWorkingDay, taskBase,
                            taskSeqNo, cp, calendarList, comparedWpMap);

                    childLganttTask = lganttTask;
                }
            }

            if (childLganttTask != null) {
                MTGanttTask childContainerLganttNode = containerLganttNode;

                // 可顯示且符合最大顯示WBS深度限制
                if (isChildVisible
                        && (maxWbsDepth == null || maxWbsDepth != null && maxWbsDepth.intValue() > treeLevel)) {
                    // Only an attached child becomes the container for its own children; otherwise
                    // its subtree attaches to the current container. Example: with maxWbsDepth 2,
                    // a node at level 1 is attached (2 > 1) but its level-2 children are not (2 >
                    // 2 fails).
                    containerLganttNode.addChild(childLganttTask);
                    childContainerLganttNode = childLganttTask;
                }

                // Children are processed before this node rolls into its parent, so the parent
                // receives a span that already covers the node's whole subtree.
                calculateGanttTreeNode(lganttProject, childContainerLganttNode, childLganttTask,
                        childTreeNode.getChildren(), startingPoint, isChildVisible, maxWbsDepth, showTaskMode, proj,
                        user, calendarList, cp, comparedWpMap, allowAccess);

                // 將這個Node的schedule併入parent Node
                recalculateParentSchedule(childLganttTask, parentLganttNode, calendarList,
                        useWorkingDay);
            }
        }
    }

    /**
     * Builds an ordered map from column id string to Column title and alignment. Mode 0 uses the
     * user's comma-separated list or the application default, while modes 1 and 2 use fixed lists.
     * The id's range picks the definition family: 10000 and up is SDA (offset 10000), 1000 and up
     * is BIA, and 100 and up is UDA (offset 100). Lower ids get an empty, centred title.
     */
    private Map<String, Column> generateGanttColumnList(Project proj, User user, GanttSettings ganttSettings,
            LganttProject lganttProject) {
        int udaset = 0;

        CtuResourceBundle rb = user.getResourceBundle();
        ProjBia projBia = proj.getProjBia();
        projBia.setResourceBundle(rb); // for 細部規劃的BIA名稱
        ProjSda projSda = proj.getProjSda();
        ProjUda projUda = proj.getProjUda();

        // The LinkedHashMap keeps the configured order, which becomes the on-chart column order. A
        // repeated id keeps its first position.
        Map ganttColumnTitleMap = new LinkedHashMap();
        List showColumnList = new ArrayList();

        // 設定甘特圖欄位
        // 1.常規甘特圖 -> 使用者設定or預設值
        // 2.細部規劃 -> 預設
        // 3.進度追蹤 -> 預設
        switch (lganttProject.getGanttType()) {
        case 0:
            if (ganttSettings == null) {
                // 沒設定過使用系統預設值
                showColumnList = CtuUtil.makeTokens(AppConstants.GANTT_SETTING_SHOW_COLUMNS_DEFAULT, ",");
            } else {
                // 顯示使用者所設定的欄位
                showColumnList = CtuUtil.makeTokens(ganttSettings.getShowColumns(), ",");
            }
            break;
        case 1:
            // 細部規劃的甘特圖
            showColumnList.add(String.valueOf(1033));
            showColumnList.add(String.valueOf(1034));
            showColumnList.add(String.valueOf(1048));

            showColumnList.add(String.valueOf(1023));
            showColumnList.add(String.valueOf(1024));

            showColumnList.add(String.valueOf(1019));
            showColumnList.add(String.valueOf(1022));
            break;
        case 2:
            // 進度追蹤甘特圖
            showColumnList.add(String.valueOf(1040));
            showColumnList.add(String.valueOf(1037));

            showColumnList.add(String.valueOf(1033));
            showColumnList.add(String.valueOf(1034));

            showColumnList.add(String.valueOf(1023));
            showColumnList.add(String.valueOf(1024));

            showColumnList.add(String.valueOf(1018));
            showColumnList.add(String.valueOf(1020));
            break;
        }

        for (String showColumnId : (List<String>) showColumnList) {
            try {
                // If a token is not a number or its definition lookup throws, the exception is
                // logged and that column is left out.
                int showColumnRefNo = Integer.parseInt(showColumnId);
                String showColumnName = "";
                // 對齊: -1=靠左, 0=置中, 1=靠右
                int columnAlign = 0;

                if (showColumnRefNo >= 10000) {
                    // SDA and UDA definitions are read from set 0, the value udaset keeps
                    // throughout this method.
                    SdaDef sdaDef = projSda.getSdaDef(udaset, showColumnRefNo - 10000);
                    showColumnName = sdaDef.getSdaName();

                    // Types 1, 11 and 8 align right, type 2 aligns left and all others are
                    // centred. exportGanttChartExcelStream maps the same -1, 0 and 1 values to
                    // cell alignment.
                    switch (sdaDef.getSdaType()) {
                    case 1:
                    case 11:
                        columnAlign = 1;
                        break;
                    case 2:
                        columnAlign = -1;
                        break;
                    case 8:
                        columnAlign = 1;
                        break;
                    }
                } else if (showColumnRefNo >= 1000) {
                    BiaDef biaDef = projBia.getBiaDef(showColumnRefNo);
                    showColumnName = projBia.getBiaName(showColumnRefNo);

                    // In mode 1, columns 1019, 1023 and 1024 are retitled with a localised prefix
                    // followed by the titles of 1048, 1033 and 1034 respectively.
                    if (lganttProject.getGanttType() == 1) {
                        switch (showColumnRefNo) {
                        case 1019:
                            showColumnName = rb.getString("lgantt.column.title.changed") + projBia
                                    .getBiaName(1048);
                            break;
                        case 1023:
                            showColumnName = rb.getString("lgantt.column.title.changed")
                                    + projBia.getBiaName(1033);
                            break;
                        case 1024:
                            showColumnName = rb.getString("lgantt.column.title.changed") + projBia
                                    .getBiaName(1034);
                            break;
                        }
                    }

                    switch (biaDef.getBiaType()) {
                    case 1:
                    case 11:
                        columnAlign = 1;
                        break;
                    case 2:
                        columnAlign = -1;
                        break;
                    case 8:
                        columnAlign = 1;
                        break;
                    }

                } else if (showColumnRefNo >= 100) {
                    UdaDef udaDef = projUda.getUdaDef(udaset, showColumnRefNo - 100);
                    showColumnName = udaDef.getUdaName();

                    switch (udaDef.getUdaType()) {
                    case 1:
                    case 11:
                        columnAlign = 1;
                        break;
                    case 2:
                        columnAlign = -1;
                        break;
                    case 8:
                        columnAlign = 1;
                        break;
                    }
                }

                ganttColumnTitleMap.put(showColumnId, new Column(showColumnId, showColumnName, columnAlign));
            } catch (Exception e) {
                _cat.warn("Gererate Gantt Column Title List Failed!", e);
            }
        }

        return ganttColumnTitleMap;
    }

    /**
     * Fills the columnDataMap of every node in the project's object map, keyed by column id
     * string. Columns 1033, 1034 and 1048 always receive the node's draft start, finish and
     * length, even when columnIdSet is null. The project row then gets project BIA values, a topic
     * row topic BIA values, and a task row SDA, BIA and UDA values. A column skipped with continue
     * gets no entry, while one whose conversion throws gets an empty string.
     */
    private void fillGanttColumnData(Set<String> columnIdSet, LganttProject lganttProject, Project proj,
            User user, ScheduleDraft comparedScheduleDraft, Map<Integer, WorkPackage> comparedWpMap,
            Map<String, UserBrief> allUserBriefMapByID)
            throws ServerException {
        int udaset = 0;

        CtuResourceBundle rb = user.getResourceBundle();
        ProjBia projBia = proj.getProjBia();
        ProjSda projSda = proj.getProjSda();
        ProjUda projUda = proj.getProjUda();

        // Stored date values are parsed as yyyyMMdd strings into Date objects, and only when they
        // are longer than four characters.
        SimpleDateFormat biaDateFormatter = new SimpleDateFormat("yyyyMMdd");
        TaskBase taskBase;
        TopicBase topicBase;

        TaskBase comparedTaskBase;
        TopicBase comparedTopicBase;

        int allValidTaskBaseMapSize = 0;
        // Counts non-archived tasks. With none, the project row keeps only columns 1000, 1009,
        // 1007 and 1002.
        for (TaskBase taskBaseValue : proj.getTasks()) {
            if (taskBaseValue.isArchived()) {
                continue;
            }

            allValidTaskBaseMapSize++;
        }

        MTGanttTask lganttTask;
        Map lganttTaskMap = lganttProject.getObjMap();
        for (Iterator it = lganttTaskMap.values().iterator(); it.hasNext(); ) {
            lganttTask = (MTGanttTask) it.next();
            if (lganttTask == null) {
                continue;
            }

            Map columnDataMap = lganttTask.getColumnDataMap();

            // common column
            columnDataMap.put(String.valueOf(1033), lganttTask.getDraftStartDate());
            columnDataMap.put(String.valueOf(1034), lganttTask.getDraftFinishDate());
            columnDataMap.put(String.valueOf(1048), lganttTask.getDraftLength());

            if (columnIdSet == null) {
                continue;
            }

            // getValue - BIA only
            if (lganttTask.isProject()) {
                // sp is the schedule percentage rounded to two decimals and sv = pp - sp. Unless
                // the old formula is selected, spi = pp / sp, with 0 when sp is 0 to avoid
                // dividing by zero. Example: pp 45 and sp 60 give spi 0.75 and sv -15. They are
                // derived only when both baseline start and finish are non-zero; otherwise sp and
                // sv stay null and spi keeps the stored value.
                ProjectBase projBase = proj.getProjBase();
                float pp = projBase.getPerformancePercentage();
                Float sp = null;
                Float spi = projBase.getSpi();
                Float sv = null;

                if (projBase.getBaselineStart() != 0 && projBase.getBaselineFinish() != 0) {
                    sp = (float) CtuUtil.round(projBase.getSchedulePercentage(), 2);
                    if (!projBase.computeSpiByOldFormula()) {
                        spi = (float) CtuUtil.round((sp == 0 ? 0 : (pp / sp)), 2);
                    }
                    sv = (pp - sp);
                }

                // A baseline comparison recomputes all three with the ratio formula, whatever the
                // baseline fields or the old-formula switch say.
                if (comparedScheduleDraft != null && comparedScheduleDraft.isBaseline()) {
                    // 比較baseline
                    sp = (float) CtuUtil.round(projBase.getSchedulePercentage(), 2);
                    spi = (float) CtuUtil.round((sp == 0 ? 0 : (pp / sp)), 2);
                    sv = (pp - sp);
                }

                for (String columnId : columnIdSet) {
                    int columnRefNo = Integer.parseInt(columnId);
                    Object columnResultValue = "";

                    try {
                        if (1033 == columnRefNo
                                || 1034 == columnRefNo
                                || (1048 == columnRefNo)) {
                            // 上面已經塞過了
                            continue;
                        } else if (allValidTaskBaseMapSize == 0 && columnRefNo != 1000
                                && columnRefNo != 1009
                                && columnRefNo != 1007
                                && columnRefNo != 1002) {
                            // 沒有task時只保留部分專案欄位
                            continue;
                        } else if (columnRefNo < 10000) {
                            if (columnRefNo >= 1000) {
                                // BIA
                                int realRefNo = GanttSettings.getShowColumnsRefNo(1,
                                        columnRefNo);
                                // Mapping kind 1 turns a column id into the project's BIA
                                // reference. A negative result skips the column and leaves it
                                // without an entry.
                                if (realRefNo < 0) {
                                    continue;
                                }

                                String columnValue = proj.getProjBase().getBiaValue(realRefNo);
                                // Under a baseline comparison, columns 1037, 1047 and 1049 are
                                // replaced by the schedule percentage, spi and sv computed above.
                                if (comparedScheduleDraft != null && comparedScheduleDraft.isBaseline()) {
                                    // 比較baseline
                                    switch (columnRefNo) {
                                    case 1037:
                                        if (projBase.getBaselineStart() != 0 && projBase.getBaselineFinish() != 0) {
                                            columnValue = String.valueOf(projBase.getSchedulePercentage());
                                        }
                                        break;
                                    case 1047:
                                        if (spi != null) {
                                            columnValue = String.valueOf(spi);
                                        }
                                        break;
                                    case 1049:
                                        if (sv != null) {
                                            columnValue = String.valueOf(sv);
                                        }
                                        break;
                                    }
                                }
                                BiaDef biaDef = projBia.getBiaDef(columnRefNo);
                                // A date-type value longer than four characters becomes a Date.
                                // Anything else is formatted by TaskIF, with null passed as the
                                // work package.
                                if (biaDef.getBiaType() == 3
                                        && columnValue != null
                                        && columnValue.length() > 4) {
                                    columnResultValue = biaDateFormatter.parse(columnValue);
                                } else {
                                    columnResultValue = taskIF.getFormattedTaskBiaValue(proj, user, null,
                                            columnRefNo,
                                            allUserBriefMapByID, columnValue);
                                }
                            }
                        }
                    } catch (Exception e1) {
                        // use default value
                    }

                    columnDataMap.put(columnId, columnResultValue);
                }
            } else if (proj.getProjBase().isThreeTier() && lganttTask.isTopic()) {
                // Topic rows fill only BIA columns in the range 1000 to 9999, using mapping kind
                // 2. SDA, UDA and lower columns get an empty string.
                topicBase = topicIF.getTopicByTopicObjKey(proj, lganttTask.getObjKey());

                // compare topic
                comparedTopicBase = null;
                if (comparedWpMap != null) {
                    comparedTopicBase = (TopicBase) comparedWpMap.get(lganttTask.getObjKey());
                }

                if (topicBase == null) {
                    continue;
                }

                for (String columnId : columnIdSet) {
                    int columnRefNo = Integer.parseInt(columnId);

                    // 判斷是否是Baseline的欄位
                    boolean isBaselineBia = (columnRefNo == 1037
                            || columnRefNo == 1047
                            || columnRefNo == 1049)
                            ? true : false;

                    Object columnResultValue = "";

                    try {
                        if (1033 == columnRefNo
                                || 1034 == columnRefNo
                                || (1048 == columnRefNo)) {
                            // 上面已經塞過了
                            continue;
                        } else if (columnRefNo < 10000) {
                            if (columnRefNo >= 1000) {
                                // BIA
                                int realRefNo = GanttSettings.getShowColumnsRefNo(
                                        2,
                                        columnRefNo);
                                if (realRefNo < 0) {
                                    continue;
                                }
                                // Under a baseline comparison, columns 1037, 1047 and 1049 are
                                // read from the compared topic. If that topic has no compared
                                // entry, the lookup throws, the exception is caught, and the cell
                                // stays empty.
                                TopicBase fakeTopicBase = topicBase;

                                // check
                                if (isBaselineBia) {
                                    if (comparedScheduleDraft != null && comparedScheduleDraft.isBaseline()) {
                                        fakeTopicBase = comparedTopicBase;
                                    }
                                }

                                String columnValue = fakeTopicBase.getBiaValue(realRefNo);
                                BiaDef biaDef = projBia.getBiaDef(columnRefNo);
                                if (biaDef.getBiaType() == 3
                                        && columnValue != null
                                        && columnValue.length() > 4) {
                                    columnResultValue = biaDateFormatter.parse(columnValue);
                                } else {
                                    columnResultValue = taskIF.getFormattedTaskBiaValue(proj, user, fakeTopicBase,
                                            columnRefNo,
                                            allUserBriefMapByID, columnValue);
                                }
                            }
                        }
                    } catch (Exception e1) {
                        // use default value
                    }

                    columnDataMap.put(columnId, columnResultValue);
                }
            } else {
                // Task rows are found in the project by object key. A node with no matching task
                // gets no columns beyond the three filled above.
                taskBase = proj.getTaskByTaskObjKey(lganttTask.getObjKey());

                // compare task
                comparedTaskBase = null;
                if (comparedWpMap != null) {
                    comparedTaskBase = (TaskBase) comparedWpMap.get(lganttTask.getObjKey());
                }

                if (taskBase == null) {
                    continue;
                }

                // 標記是否有實際上下課
                if (taskBase.getActualStart() > 0) {
                    // Columns 1023 and 1024 are marked when the task has a recorded actual start
                    // or finish (a value above 0), whichever columns are shown.
                    lganttTask.getMarkedList().add(String.valueOf(1023));
                }
                if (taskBase.getActualFinish() > 0) {
                    lganttTask.getMarkedList().add(String.valueOf(1024));
                }

                for (String columnId : columnIdSet) {
                    int columnRefNo = Integer.parseInt(columnId);

                    // 判斷是否是Baseline的欄位
                    boolean isBaselineBia = (columnRefNo == 1037
                            || columnRefNo == 1047
                            || columnRefNo == 1049)
                            ? true : false;

                    Object columnResultValue = "";

                    try {
                        if (1033 == columnRefNo
                                || 1034 == columnRefNo
                                || (1048 == columnRefNo)) {
                            // 上面已經有塞過了
                            continue;
                        } else {
                            // SDA values are read by the definition's own reference number. Type 3
                            // parses dates, type 4 turns user ids into display names, and other
                            // types use the definition's formatter.
                            if (columnRefNo >= 10000) {
                                SdaDef sdaDef = projSda.getSdaDef(udaset, columnRefNo - 10000);
                                String columnValue = taskBase.getSdaValue(sdaDef.getSdaRefNo());
                                switch (sdaDef.getSdaType()) {
                                case 3: // date
                                    if (columnValue.length() > 4) {
                                        columnResultValue = biaDateFormatter.parse(columnValue);
                                    }
                                    break;
                                case 4: // user
                                    columnResultValue = userIF.getMultipleUserDisplayName(rb, columnValue,
                                            allUserBriefMapByID);
                                    break;
                                default:
                                    columnResultValue = sdaDef.formatSda(columnValue);
                                }
                            } else if (columnRefNo >= 1000) {
                                // BIA
                                TaskBase fakeTaskBase = taskBase;

                                // check
                                if (isBaselineBia) {
                                    // Baseline columns 1037, 1047 and 1049 come from the compared
                                    // task under a baseline comparison. A missing compared task is
                                    // caught like any other failure.
                                    if (comparedScheduleDraft != null && comparedScheduleDraft.isBaseline()) {
                                        fakeTaskBase = comparedTaskBase;
                                    }
                                }

                                String columnValue = fakeTaskBase.getBiaValue(columnRefNo);
                                BiaDef biaDef = projBia.getBiaDef(columnRefNo);
                                // Unlike the project and topic rows, a null or short date-type
                                // value here leaves the cell empty instead of formatting it.
                                if (biaDef.getBiaType() == 3) {
                                    if (columnValue != null && columnValue.length() > 4) {
                                        columnResultValue = biaDateFormatter.parse(columnValue);
                                    }
                                } else if (columnRefNo == 1043) {
                                    // constraint date
                                    TaskConstraint taskConstraint = fakeTaskBase.getTaskConstraint();
                                    // Column 1043 shows the constraint day only when the task has
                                    // a constraint with a date above 0.
                                    if (taskConstraint != null && taskConstraint.getConstraintDate() > 0) {
                                        columnResultValue = taskConstraint.getConstraintDay().toDate();
                                    }
                                } else {
                                    columnResultValue = taskIF.getFormattedTaskBiaValue(proj, user, fakeTaskBase,
                                            columnRefNo,
                                            allUserBriefMapByID,
                                            columnValue);
                                }
                            } else if (columnRefNo >= 100) {
                                // UDA
                                UdaDef udaDef = projUda.getUdaDef(udaset, columnRefNo - 100);
                                // UDA values: type 3 parses dates, type 4 gives user display
                                // names, type 9 converts URL data through the project's UDA
                                // helper, and other types use the definition's formatter.
                                String columnValue = taskBase.getUdaValue(udaDef.getUdaRefNo());
                                switch (udaDef.getUdaType()) {
                                case 3: // date
                                    if (columnValue.length() > 4) {
                                        columnResultValue = biaDateFormatter.parse(columnValue);
                                    }
                                    break;
                                case 4: // user
                                    columnResultValue = userIF.getMultipleUserDisplayName(rb, columnValue,
                                            allUserBriefMapByID);
                                    break;
                                case 9: // url
                                    columnResultValue = projUda.parsePureUrlTypeDataToViewStyle(columnValue);
                                    break;
                                default:
                                    columnResultValue = udaDef.formatUda(columnValue);
                                }
                            }
                        }
                    } catch (Exception e1) {
                        // use default value
                    }

                    columnDataMap.put(columnId, columnResultValue);
                }
            }
        }
    }

    /**
     * Needs createGanttChartModel to have run first; before that the model field is null.
     */
    public void exportGanttChartImageStream(OutputStream out) throws IOException {
        ganttChartModel.exportImageStream(out);
    }

    /**
     * Writes the chart's table to an HSSF sheet. Row 0 holds column titles and row n+1 holds
     * library task n. Column order follows the tree's default columns. Ids without a Column are
     * skipped without leaving a blank cell, so later cells shift left.
     */
    public void exportGanttChartExcelStream(OutputStream out) throws IOException {
        Workbook wb = new HSSFWorkbook();
        CreationHelper creationHelper = wb.getCreationHelper();
        Sheet s = wb.createSheet();

        Vector defaultColumnIdList = ganttChartModel.getTaskTree().getDefaultColumns();
        // One style per alignment and row kind is shared, because the format caps the style count.
        Map<String, CellStyle> styleMap = new HashMap<String, CellStyle>();
        // Starting at -1 lets the same column walk produce the header row first.
        for (int i = -1; i < ganttChartModel.getProject().getTaskCount(); i++) {
            Row row = s.createRow(i + 1);

            Task lganttTask = (i < 0) ? null : ganttChartModel.getProject().getTask(i);
            int cellIndex = 0;
            for (Object columnId : defaultColumnIdList) {
                Column column = (Column) ganttChartModel.getTaskTree().getAllColumns().get(columnId);
                if (column == null) {
                    continue;
                }

                Cell cell = row.createCell(cellIndex);

                if (i < 0) {
                    cell.setCellValue(creationHelper.createRichTextString(column.getName()));
                } else {
                    if (lganttTask != null) {
                        // The style key joins alignment with whether the row is a project or topic
                        // row. Those rows get a solid light fill and bold font, set only when
                        // their style is first created.
                        String styleKey = column.getAlign() + "/" + (lganttTask.isProject() || lganttTask.isTopic());
                        CellStyle style = styleMap.get(styleKey);
                        boolean isNewStyle = (style == null);
                        if (isNewStyle) {
                            style = wb.createCellStyle();
                            styleMap.put(styleKey, style);
                        }
                        // Alignment is reapplied on every reuse. The key already fixes it, so a
                        // shared style never changes.
                        switch (column.getAlign()) {
                        case -1:
                            style.setAlignment(HorizontalAlignment.LEFT);
                            break;
                        case 0:
                            style.setAlignment(HorizontalAlignment.CENTER);
                            break;
                        case 1:
                            style.setAlignment(HorizontalAlignment.RIGHT);
                            break;
                        }

                        if (isNewStyle && (lganttTask.isProject() || lganttTask.isTopic())) {
                            style.setFillPattern(FillPatternType.SOLID_FOREGROUND);
                            style.setFillForegroundColor(IndexedColors.LIGHT_CORNFLOWER_BLUE.getIndex());

                            Font font = wb.createFont();
                            font.setBold(true);
                            style.setFont(font);
                        }

                        cell.setCellStyle(style);

                        // Cell text comes from Column.getValue for the task and is written as rich
                        // text, so dates and numbers land as strings.
                        cell.setCellValue(creationHelper.createRichTextString(column.getValue(lganttTask)));
                    }
                }

                cellIndex++;
            }
        }

        wb.write(out);
    }

    /**
     * Delegates to the view model built by createGanttChartModel, as getFixedTablePoint below also
     * does.
     */
    public Dimension getImageSize() {
        return ganttChartModel.getImageSize();
    }

    public Point getFixedTablePoint(boolean fixedTable) {
        return ganttChartModel.getFixedTablePoint(fixedTable);
    }

    /**
     * Returns the earlier of two dates, treating null or empty as absent. When one is absent the
     * other is returned, possibly null. On a tie date0 is kept. Example: day 5 and day 3 give day
     * 3.
     */
    private CtuDate getOlderDate(CtuDate date0, CtuDate date1) {
        boolean isDate0Empty = date0 == null || date0.isEmpty();
        boolean isDate1Empty = date1 == null || date1.isEmpty();

        if (isDate0Empty || isDate1Empty) {
            if (isDate0Empty) {
                return date1;
            } else if (isDate1Empty) {
                return date0;
            } else {
                return null;
            }
        } else {
            if (date1.isOlder(date0)) {
                return date1;
            } else {
                return date0;
            }
        }
    }

    /**
     * Returns the later date, with the same rule for absent values. date1 wins only when strictly
     * later, so a tie keeps date0. Example: day 5 and day 8 give day 8.
     */
    private CtuDate getYoungerDate(CtuDate date0, CtuDate date1) {
        boolean isDate0Empty = date0 == null || date0.isEmpty();
        boolean isDate1Empty = date1 == null || date1.isEmpty();

        if (isDate0Empty || isDate1Empty) {
            if (isDate0Empty) {
                return date1;
            } else if (isDate1Empty) {
                return date0;
            } else {
                return null;
            }
        } else {
            if (!date1.isOlderOrEqual(date0)) {
                return date1;
            } else {
                return date0;
            }
        }
    }

}
