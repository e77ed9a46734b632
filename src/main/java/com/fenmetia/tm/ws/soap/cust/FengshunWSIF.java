package com.fenmetia.tm.ws.soap.cust;

import com.fenmetia.framework.common.APIUserInfo;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.StringUtil;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.app.AppUtil;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.PercentCompletion;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.TaskBase;
import com.fenmetia.tm.data.TaskBaseBean;
import com.fenmetia.tm.data.TreeNode;
import com.fenmetia.tm.data.TreeRoot;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.WorkPackage;
import com.fenmetia.tm.data.dao.GanttDao;
import com.fenmetia.tm.data.dao.ModLogDao;
import com.fenmetia.tm.data.dao.TaskDao;
import com.fenmetia.tm.server.ObjIFImpl;
import com.fenmetia.tm.ws.soap.WSIFBase;

import java.lang.reflect.Method;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.apache.commons.lang3.math.NumberUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Configurable;

@Configurable
public class FengshunWSIF extends WSIFBase {

    private static final Logger LOG = LoggerFactory.getLogger(FengshunWSIF.class);

    /*
     * Adjusts the completed-amount UDA or the period completion percentage of a
     * single sub task, based on its estimated-amount UDA and completed-amount UDA.
     *
     * If the actual finish date is filled, the completed amount is raised to the
     * estimated amount when it is empty or lower. Otherwise the period completion
     * is set to completed / estimated (or 100 when completed is not lower).
     *
     * Returns the new value, "unchanged", or an error message.
     */
    public String adjustUDAAndTaskBIAPercentCompletionInPeriodByTwoUDAs(
            int udaRefNoForAmountEstimated,
            int udaRefNoForAmountCompleted,
            int projObjKey,
            int taskObjKey,
            int userKey,
            String securityToken) {

        final String ESTIMATED_LABEL = "分項金額";
        final String COMPLETED_LABEL = "完成金額";
        final String ERROR = "錯誤";

        // retrieve some beans
        TaskDao taskDao = AppUtil.getApplicationContext().getBean(TaskDao.class);
        GanttDao ganttDao = AppUtil.getApplicationContext().getBean(GanttDao.class);
        ObjIFImpl objIF = AppUtil.getApplicationContext().getBean(ObjIFImpl.class);
        ModLogDao modLogDao = AppUtil.getApplicationContext().getBean(ModLogDao.class);

        // validate token
        APIUserInfo apiInfo = validateToken(securityToken);

        // load basic data of the company, project and user
        Company company;
        Project project;
        User user;
        try {
            company = companyIF.findCompany(apiInfo.getDomainID(), apiInfo.getCompanyID());
            project = projectIF.getProject(company, projObjKey);
            user = getUserByUserKey(company, userKey);
        } catch (Exception e) {
            LOG.error("無法載入基本資料 (company, user, project)", e);
            return e.toString();  // 僅返回和webservice本身打中的錯誤訊息
        }

        // Task's disgusting hard code fields ...
        CtuResourceBundle rb = user.getResourceBundle();
        String percentCompletionInPeriod = rb.getString("wm.label.task.bia_1040"); // 完成進度%(本期)
        String realProgress = rb.getString("wm.label.real_progress"); // 即時進度
        String modifiedItem = "";
        String oldValue = "";
        String newValue = "unchanged";
        String oldValueForRealProgress = "";

        LOG.info("呼叫方法：adjustUDAAndTaskBIAPercentCompletionInPeriodByTwoUDAsCore");
        LOG.info("開始使用 ({}, {}) = (uda{}, uda{}) 調整 (project, task)=({}, {}) 的 UDA 與 BIA",
                ESTIMATED_LABEL,
                COMPLETED_LABEL,
                udaRefNoForAmountEstimated,
                udaRefNoForAmountCompleted,
                projObjKey,
                taskObjKey);

        // loop through all tasks of the project to find the task with key
        TreeRoot treeRoot = project.getTreeRoot();
        List<TreeNode<WorkPackage>> nodes = treeRoot.getAllNodesInOrder();
        for (TreeNode<WorkPackage> node : nodes) {
            WorkPackage wp = node.getValue();
            if (ObjIFImpl.getObjBaseType(wp) != 3) { // 3: task
                continue;
            }
            TaskBase tb = (TaskBase) wp;

            boolean isSubTask = "N".equals(tb.getContainSubTaskFlag()) && tb.getUdaSet() == 0;
            if (tb.getTaskObjKey() != taskObjKey) {
                continue; // not the task we look for
            }
            if (tb.isArchived() || !isSubTask || tb.getPercentageEstMethod() != 2) {
                // Do not modify the gantt of the archived tasks
                // Do not modify the gantt of the tasks that are supposed to contain subtasks
                // Do not modify the gantt of the tasks with estimation method other than the ratio method (2)
                String msg = ERROR;
                if (tb.isArchived()) {
                    msg += "；該任務已歸檔";
                }
                if (!isSubTask) {
                    msg += "；該任務不是子任務";
                }
                if (tb.getPercentageEstMethod() != 2) {
                    msg += "；該任務的進度模型不正確，應使用比例法";
                }
                LOG.error(msg);
                return msg;
            }

            // to retrieve the wbs code for display
            tb.setTmpWBSCode(treeRoot.getSerialNumberByNodeKey(tb.getTaskObjKey()));

            TaskBaseBean taskBaseBean = tb.getTaskBaseBean();

            // look up the UDA accessors by reflection
            Class taskBaseClass = TaskBase.class;
            Class taskBaseBeanClass = TaskBaseBean.class;
            String methodNameGetUdaFixedAmount = "getUda" + udaRefNoForAmountEstimated;
            String methodNameSetUdaFixedAmount = "setUda" + udaRefNoForAmountEstimated;
            String methodNameGetUdaMiscellaneous = "getUda" + udaRefNoForAmountCompleted;
            String methodNameSetUdaMiscellaneous = "setUda" + udaRefNoForAmountCompleted;

            Method getUdaFixedAmount, getUdaMiscellaneous, setUdaMiscellaneous;

            // check if the "getUda(n)" methods exist
            try {
                getUdaFixedAmount = taskBaseBeanClass.getDeclaredMethod(methodNameGetUdaFixedAmount);
                getUdaMiscellaneous = taskBaseBeanClass.getDeclaredMethod(methodNameGetUdaMiscellaneous);
            } catch (Exception e) {
                LOG.error("查無對應方法：", e);
                return e.toString(); // 僅返回和webservice本身打中的錯誤訊息
            }

            // check if the "setUda(n)" methods exist
            try {
                Class[] parameter = {String.class};
                setUdaMiscellaneous = taskBaseClass.getDeclaredMethod(methodNameSetUdaMiscellaneous, parameter);
            } catch (Exception e) {
                LOG.error("查無對應方法：", e);
                return e.toString(); // 僅返回和webservice本身打中的錯誤訊息
            }

            String fixedAmount, miscellaneous;
            Object udaObjFixedAmount, udaObjMiscellaneous;

            // invoke "getUda(n)" methods and set values of udas
            try {
                udaObjFixedAmount = getUdaFixedAmount.invoke(taskBaseBean);
                fixedAmount = (String) udaObjFixedAmount;
                fixedAmount = fixedAmount == null ? "" : fixedAmount;  // 如果沒有值即返回空字串
                fixedAmount = fixedAmount.replaceAll(",", "");  // 值在這裡會有千位符號逗號，要先移除才能轉浮點數

                udaObjMiscellaneous = getUdaMiscellaneous.invoke(taskBaseBean);
                miscellaneous = (String) udaObjMiscellaneous;
                miscellaneous = miscellaneous == null ? "" : miscellaneous;  // 如果沒有值即返回空字串
                miscellaneous = miscellaneous.replaceAll(",", "");  // 值在這裡會有千位符號逗號，要先移除才能轉浮點數

            } catch (Exception e) {
                LOG.error("方法剖析失敗：", e);
                return e.toString(); // 僅返回和webservice本身打中的錯誤訊息
            }

            // punish the user for not following rules
            if (fixedAmount.isEmpty() || taskBaseBean.getActualStart().isEmpty()) {
                String msg = ERROR;
                if (fixedAmount.isEmpty()) {
                    msg += "；「UDA" + udaRefNoForAmountEstimated + "」的值為空";
                }

                if (taskBaseBean.getActualStart().isEmpty()) {
                    msg += "；任務實際開始日期為空";
                }

                LOG.error(msg);
                return msg;
            }

            LOG.info("原始 UDA{}({})：{}、uda{}({})：{}", udaRefNoForAmountEstimated, ESTIMATED_LABEL, fixedAmount, udaRefNoForAmountCompleted, COMPLETED_LABEL, miscellaneous);
            LOG.info("本期完成進度（修改前）：{}", tb.getPercentCompletionInPeriod());

            double miscellaneousValue = StringUtil.isBlank(miscellaneous) ? 0 : Double.parseDouble(miscellaneous);
            double fixedAmountValue = StringUtil.isBlank(fixedAmount) ? 0 : Double.parseDouble(fixedAmount);
            final boolean isMiscellaneousLessThanFixedAmount = miscellaneousValue < fixedAmountValue;
            final String logMLTF = String.format("UDA%s（%s）少於 UDA%s（%s）", udaRefNoForAmountCompleted, COMPLETED_LABEL, udaRefNoForAmountEstimated, ESTIMATED_LABEL);
            final String logMGTE = String.format("UDA%s（%s）大於等於 UDA%s（%s）", udaRefNoForAmountCompleted, COMPLETED_LABEL, udaRefNoForAmountEstimated, ESTIMATED_LABEL);

            // take different actions depending on whether the actual finish date is filled
            if (!taskBaseBean.getActualFinish().isEmpty()) {

                LOG.info("已填寫「實際完成日期」");

                // if the completed amount is empty, set its value to the estimated amount
                String logContent;
                if (miscellaneous.isEmpty()) {
                    logContent = String.format("UDA%s（%s）", udaRefNoForAmountCompleted, COMPLETED_LABEL);

                    modifiedItem = COMPLETED_LABEL;
                    oldValue = "";
                    newValue = fixedAmount;

                    try {
                        setUdaMiscellaneous.invoke(tb, newValue);
                        miscellaneous = newValue; // for logs later
                    } catch (Exception e) {
                        LOG.error("無法寫入 UDA：", e);
                        return e.toString(); // 僅返回和webservice本身打中的錯誤訊息
                    }

                } else if (isMiscellaneousLessThanFixedAmount) {  // 完成金額較低，則需要修改 UDA

                    logContent = logMLTF;

                    modifiedItem = COMPLETED_LABEL;
                    oldValue = miscellaneous;
                    newValue = fixedAmount;

                    try {
                        setUdaMiscellaneous.invoke(tb, newValue);
                        miscellaneous = newValue; // for logs later
                    } catch (Exception e) {
                        LOG.error("無法寫入 UDA：", e);
                        return e.toString(); // 僅返回和webservice本身打中的錯誤訊息
                    }

                } else {
                    logContent = logMGTE;
                }

                LOG.info(logContent);

            } else {

                LOG.info("未填寫「實際完成日期」");

                String logContent;
                if (miscellaneous.isEmpty()) {  // when uda ref is empty
                    logContent = String.format("uda%s（%s）為空", udaRefNoForAmountCompleted, COMPLETED_LABEL);
                } else if (isMiscellaneousLessThanFixedAmount) {

                    logContent = logMLTF;

                    DecimalFormat df = new DecimalFormat("#.##");
                    df.setRoundingMode(RoundingMode.HALF_UP);
                    Float division = Float.parseFloat(miscellaneous) / Float.parseFloat(fixedAmount) * 100;
                    String roundUp = df.format(division);
                    float percent = Float.parseFloat(roundUp);

                    modifiedItem = percentCompletionInPeriod;
                    oldValue = Float.toString(tb.getPercentCompletionInPeriod());
                    oldValueForRealProgress = Float.toString(tb.getPerformancePercentage());
                    newValue = Float.toString(percent);

                    tb.setPercentCompletionInPeriod(percent);

                } else {  // set the period completion to 100 unless it already is
                    logContent = logMGTE;

                    if (Double.parseDouble(taskBaseBean.getPercentCompletionInPeriod()) != 100.0) {

                        modifiedItem = percentCompletionInPeriod;
                        oldValue = Float.toString(tb.getPercentCompletionInPeriod());
                        oldValueForRealProgress = Float.toString(tb.getPerformancePercentage());
                        newValue = "100.0";

                        tb.setPercentCompletionInPeriod(100);
                    }

                }

                LOG.info(logContent);

            }

            if (!modifiedItem.isEmpty()) {

                try {

                    LOG.info("進行資料更新：{}, 任務名稱：{}", tb.getTaskObjKey(), tb.getName());

                    PercentCompletion percentCompletion = ganttDao.loadPercentCompletionInPeriod(taskObjKey);
                    if (percentCompletion == null) { // to store the "percent complete in period" for this task
                        int pcObjKey = genKey.genKey("percent_completion_key");
                        ganttDao.createPercentCompletion(pcObjKey, projObjKey, taskObjKey, tb.getPercentCompletionInPeriod());
                    } else {
                        taskDao.updatePercentCompletionInPeriod(tb.getProjObjKey(), tb.getTaskObjKey(), tb.getPercentCompletionInPeriod());
                    }

                    TaskBase oldTask = taskDao.loadTask(taskObjKey, company.getCompanyKey());
                    FormSetting fs = new FormSetting();
                    tb.toFormSetting(fs);
                    fs.put("current_progress", Float.toString(tb.getPercentCompletionInPeriod()));
                    fs.put("uda" + udaRefNoForAmountEstimated, fixedAmount);
                    fs.put("uda" + udaRefNoForAmountCompleted, miscellaneous);

                    taskIF.updateTaskWithoutWebservice(user, company, project, oldTask, fs, false);
                    projectIF.removeCachedProject(company.getCompanyKey(), project.getProjObjKey());
                    objIF.removeCachedObject(company.getCompanyKey(), taskObjKey);
                    objIF.removeCachedObject(company.getCompanyKey(), tb.getParentObjKey());
                    objIF.removeCachedObject(company.getCompanyKey(), project.getProjObjKey());
                    objIF.removeAllCachedData();

                } catch (Exception e) {
                    LOG.error("資料更新失敗：", e);
                    return e.toString(); // 僅返回和webservice本身打中的錯誤訊息
                }

                try {

                    if (!modifiedItem.equals(COMPLETED_LABEL)) {
                        String reason = String.format("* %s %s:\n\t%s: %s\n\t%s: %s",
                                rb.getString("log.changed"), modifiedItem,
                                rb.getString("log.old_value"), oldValue,
                                rb.getString("log.new_value"), newValue);

                        modLogDao.createModLog(tb.getCompanyKey(), tb.getObjKey(), user.getUserKey(), reason);  //  Add log to Task
                    }

                    if (modifiedItem.equals(percentCompletionInPeriod)) {
                        // 為調整完成進度（本期）同步新增調整即時進度的log
                        String reasonForRealProgress = String.format("* %s %s:\n\t%s: %s\n\t%s: %s",
                                rb.getString("log.changed"), realProgress,
                                rb.getString("log.old_value"), oldValueForRealProgress,
                                rb.getString("log.new_value"), newValue);

                        modLogDao.createModLog(tb.getCompanyKey(), tb.getObjKey(), user.getUserKey(), reasonForRealProgress);  //  Add log to Task
                    }

                } catch (Exception e) {
                    LOG.error("log 寫入失敗", e);
                    return e.toString(); // 僅返回和webservice本身打中的錯誤訊息
                }

                LOG.info("(modified item, old value, new value)=({}, {}, {})", modifiedItem, oldValue, newValue);
                LOG.info("Modified uda{}({})：{}\nModified uda{}({})：{}", udaRefNoForAmountEstimated, ESTIMATED_LABEL, fixedAmount, udaRefNoForAmountCompleted, COMPLETED_LABEL, miscellaneous);
                LOG.info("本期完成進度（修改後）：{}", tb.getPercentCompletionInPeriod());

            } else {
                LOG.info("沒有發生任何變更。");
            }

            break;
        }

        return newValue;
    }

    public String batchAdjustUDAAndTaskBIAPercentCompletionInPeriodByTwoUDAs(
            int udaRefNoForAmountEstimated,
            int udaRefNoForAmountCompleted,
            int projObjKey,
            int[] taskObjKeyArray,
            int userKey,
            String securityToken) {
        String failures = "";
        try {
            for (int j : taskObjKeyArray) {
                String result = adjustUDAAndTaskBIAPercentCompletionInPeriodByTwoUDAs(
                        udaRefNoForAmountEstimated,
                        udaRefNoForAmountCompleted,
                        projObjKey,
                        j,
                        userKey,
                        securityToken
                );
                if (!"unchanged".equals(result) && Double.isNaN(NumberUtils.toDouble(result, Double.NaN))) {
                    failures += "\n" + j + "：" + result;
                }
            }
        } catch (Exception e) {
            return "批次執行失敗，錯誤原因：" + e.getMessage();
        }
        return failures.isEmpty() ? "批次執行成功" : "批次執行失敗，錯誤原因：" + failures;
    }

    /*
     * Recalculates the weights of all non-archived tasks of the project.
     *
     * A leaf task gets the estimated-amount UDA as its normal weight (at least 1)
     * and -999 as its abs weight. A parent task gets the sum of its children's
     * weights as both its normal weight and abs weight.
     *
     * Changed tasks are saved and a modification log is written for each changed
     * item. Returns a message with the number of updated tasks.
     */
    public String calculateTaskWeightAndABSWeightByEstimated(int udaRefNoForAmountEstimated, int projObjKey, int userKey, String securityToken) {

        // validate token
        APIUserInfo apiInfo = validateToken(securityToken);

        // load basic data of the company, project and user
        Company company;
        Project project;
        User user;
        try {
            company = getCompany(apiInfo.getDomainID(), apiInfo.getCompanyID());
            project = getProject(company, projObjKey);
            user = getUserByUserKey(company, userKey);
        } catch (Exception e) {
            return e.getMessage();  // 僅返回和webservice本身打中的錯誤訊息
        }

        // Task's disgusting hard code fields ...
        CtuResourceBundle rb = user.getResourceBundle();

        Class clazzTaseBase = TaskBase.class;
        String methodNameGetUdaEstimated = "getUda" + udaRefNoForAmountEstimated;

        Method getEstimated;

        // check if the "getUda(n)" method exists
        try {
            getEstimated = clazzTaseBase.getDeclaredMethod(methodNameGetUdaEstimated);
        } catch (NoSuchMethodException e) {
            LOG.error("查無對應方法：", e);
            return "無法解析方法 getUda" + udaRefNoForAmountEstimated + "()。";
        }

        Map<Integer, TaskChange> modifiedTaskRecorder = new LinkedHashMap<>();

        TreeRoot treeRoot = project.getTreeRoot();
        List<TreeNode<WorkPackage>> topNodes = treeRoot.getTopNodes();
        TaskBase parentTask;
        for (TreeNode<WorkPackage> node : topNodes) {
            parentTask = unpackTaskNode(node);
            if ((parentTask == null) || (parentTask.isArchived())) {
                continue;
            }

            calculateWeight(node, getEstimated, modifiedTaskRecorder, rb);
        }

        if (modifiedTaskRecorder.isEmpty()) {
            return "沒有發生任何變更";
        }

        // update data
        for (Map.Entry<Integer, TaskChange> entry : modifiedTaskRecorder.entrySet()) {
            TaskBase oldTask = entry.getValue().getOldTask();
            TaskBase newTask = entry.getValue().getNewTask();
            LOG.info("更新任務：{}", entry.getKey());
            try {
                taskDao.updateTaskScheduleParams(oldTask.getTaskObjKey(), oldTask.getPercentageEstMethod(), newTask.getNormalWeight(), newTask.getAbsWeight(), oldTask.getIsMilestoneFlag());
                projectIF.removeCachedProject(company.getCompanyKey(), project.getProjObjKey());
            } catch (Exception e) {
                LOG.error("Task 在更新資料時發生錯誤。");
                return "更新任務時發生未知錯誤。";
            }

            // 寫 log
            try {
                String ITEM_WEIGHT = rb.getString("wm.label.task.bia_1014");
                String ITEM_ABS_WEIGHT = rb.getString("wm.label.task.bia_1051");
                Set<String> modifiedItems = entry.getValue().getModifiedItems();

                if (modifiedItems.contains(ITEM_WEIGHT)) {
                    int oldValue = oldTask.getNormalWeight();
                    int newValue = newTask.getNormalWeight();
                    String reasonForWeight = String.format("* %s %s:\n\t%s: %s\n\t%s: %s",
                            rb.getString("log.changed"), ITEM_WEIGHT,
                            rb.getString("log.old_value"), oldValue,
                            rb.getString("log.new_value"), newValue);

                    modLogDao.createModLog(newTask.getCompanyKey(), newTask.getObjKey(), user.getUserKey(), reasonForWeight);
                }

                if (modifiedItems.contains(ITEM_ABS_WEIGHT)) {
                    int oldValue = oldTask.getAbsWeight();
                    int newValue = newTask.getAbsWeight();
                    String reasonForAbsWeight = String.format("* %s %s:\n\t%s: %s\n\t%s: %s",
                            rb.getString("log.changed"), ITEM_ABS_WEIGHT,
                            rb.getString("log.old_value"), oldValue,
                            rb.getString("log.new_value"), newValue);

                    modLogDao.createModLog(newTask.getCompanyKey(), newTask.getObjKey(), user.getUserKey(), reasonForAbsWeight);
                }

            } catch (Exception e) {
                LOG.error("寫入 log 時發生錯誤。");
                return "寫入 log 時發生錯誤。";
            }

        }

        objIF.removeAllCachedData();

        LOG.info("更新完成。");

        return String.format("資料已更新，共 %d 筆", modifiedTaskRecorder.size());
    }

    private Company getCompany(String domainId, String companyId) {
        try {
            return companyIF.findCompany(domainId, companyId);
        } catch (Exception e) {
            LOG.error("無法載入公司資料。domainId: {}、companyId: {}", domainId, companyId);
            throw new RuntimeException("無法載入公司資料！");
        }
    }

    private Project getProject(Company company, int projectKey) {
        try {
            return projectIF.getProject(company, projectKey);
        } catch (Exception e) {
            LOG.error("無法載入專案資料。companyKey: {}、projectKey: {}", company.getCompanyKey(), projectKey);
            throw new RuntimeException("無法載入專案資料！");
        }
    }

    private User getUserByUserKey(Company company, int userKey) {
        try {
            return userIF.getUserByUserKey(company, userKey);
        } catch (Exception e) {
            LOG.error("無法載入使用者資料。companyKey: {}、userKey: {}", company.getCompanyKey(), userKey);
            throw new RuntimeException("無法載入使用者資料！");
        }
    }

    /*
     * Unpack the wrapper (TreeNode) and return TaskBase instance.
     */
    private static TaskBase unpackTaskNode(TreeNode<WorkPackage> node) {
        WorkPackage wp = node.getValue();
        if (ObjIFImpl.getObjBaseType(wp) != 3) { // 3: task
            return null;
        }
        return (TaskBase) wp;
    }

    /*
     * Return true if the node is a leaf node, otherwise false. Leaf node doesn't have non-archived child node.
     */
    private static boolean isLeafNode(TreeNode<WorkPackage> node) {
        if (node == null) {
            return false;
        }

        for (TreeNode child : node.getChildren()) {
            TaskBase tb = unpackTaskNode(child);
            if ((tb == null) || (tb.isArchived())) {
                continue;
            }
            return false;
        }

        return true;
    }

    private int calculateWeight(TreeNode<WorkPackage> node, Method getEstimated, Map<Integer, TaskChange> modifiedTaskRecorder, CtuResourceBundle rb) {
        TaskBase task = unpackTaskNode(node);
        if ((task == null) || task.isArchived()) {
            return 0;
        }

        int taskKey = task.getTaskObjKey();
        int absWeight = task.getAbsWeight();
        int normalWeight = task.getNormalWeight();
        String ITEM_WEIGHT = rb.getString("wm.label.task.bia_1014");
        String ITEM_ABS_WEIGHT = rb.getString("wm.label.task.bia_1051");

        int estimated;

        if (isLeafNode(node)) {
            // case 1: leaf node

            Object udaObj;
            String udaValue;
            try {
                udaObj = getEstimated.invoke(task);
                udaValue = Objects.isNull(udaObj) ? "" : udaObj.toString().replaceAll(",", "");
                estimated = StringUtil.isBlank(udaValue) ? 1 : (int) Math.round(Double.parseDouble(udaValue)); // 如果 udaValue 沒有值則權重為 1

                if (estimated < 1) {
                    estimated = 1;
                }
            } catch (Exception e) {
                LOG.error("方法剖析失敗：", e);
                throw new RuntimeException(e);
            }

            int defaultAbsWeight = -999;

            // check if the task was updated before
            if (modifiedTaskRecorder.containsKey(taskKey)) {
                return normalWeight;
            }

            TaskBase oldTask = null;
            TaskChange change = new TaskChange();  // init a change recorder for current task

            // update normal weight if needed
            if (normalWeight != estimated) {
                oldTask = taskDao.loadTask(taskKey, task.getCompanyKey());

                // set new estimates
                task.setNormalWeight(estimated);

                change.setOldTask(oldTask);
                change.setNewTask(task);
                change.addModifiedItem(ITEM_WEIGHT);  // record what item has been modified

                // we have all we need to record the change
                modifiedTaskRecorder.put(taskKey, change);

            }

            // update abs weight if needed
            if (absWeight != defaultAbsWeight) {
                if (oldTask == null) {
                    oldTask = taskDao.loadTask(task.getTaskObjKey(), task.getCompanyKey());
                }

                task.setAbsWeight(defaultAbsWeight);

                change.setOldTask(oldTask);
                change.setNewTask(task);
                change.addModifiedItem(ITEM_ABS_WEIGHT);  // record what item has been modified

                // another item has been modified, so we update the recorder
                modifiedTaskRecorder.put(taskKey, change);
            }

            return task.getNormalWeight();  // return the weight of current leaf node

        } else if (modifiedTaskRecorder.containsKey(taskKey)) {  // check if we calculated this task before
            return absWeight;
        }

        // case 2: non-leaf node (has children to include)

        // recursively retrieve total estimates of its children
        List<TreeNode<WorkPackage>> childNodeList = node.getChildren();
        int totalWeight = 0;  // total estimates of its all children
        for (TreeNode childNode : childNodeList) {
            int childWeight = calculateWeight(childNode, getEstimated, modifiedTaskRecorder, rb);
            totalWeight += childWeight;
        }

        TaskChange change = new TaskChange();  // init a change recorder for current task

        if (absWeight != totalWeight) {  // check if we can correct the absolute weight of current task
            TaskBase oldTask = taskDao.loadTask(taskKey, task.getCompanyKey());

            // set new estimates to absolute weight and normal weight
            task.setAbsWeight(totalWeight);
            task.setNormalWeight(totalWeight);

            change.setOldTask(oldTask);
            change.setNewTask(task);
            change.addModifiedItem(ITEM_WEIGHT); // record that we have changed the normal weight of current task
            change.addModifiedItem(ITEM_ABS_WEIGHT);  // record that we have changed the absolute weight of current task

            // record the change
            modifiedTaskRecorder.put(taskKey, change);

        } else if (normalWeight != absWeight) {  // check if we need to align the normal weight to abs weight
            TaskBase oldTask = taskDao.loadTask(taskKey, task.getCompanyKey());

            // set the normal weight to the abs weight
            task.setNormalWeight(absWeight);

            change.setOldTask(oldTask);
            change.setNewTask(task);
            change.addModifiedItem(ITEM_WEIGHT);  // record that we have changed the normal weight of current task

            // record the change
            modifiedTaskRecorder.put(taskKey, change);

        }

        return task.getAbsWeight();
    }

    /*
     * Define tasks to be updated. Since it's a record of change, we should
     * be able to find what tasks should be performed and what modification
     * shall be applied.
     */
    private static class TaskChange {

        private TaskBase oldTask;
        private TaskBase newTask;

        // This is exactly designed for recording modifications
        // caused by different conditions. The values here would be
        // adopted for generating log records.
        private final Set<String> modifiedItems = new HashSet<>();

        public TaskChange() {
        }

        public TaskBase getOldTask() {
            return oldTask;
        }

        public void setOldTask(TaskBase oldTask) {
            this.oldTask = oldTask;
        }

        public TaskBase getNewTask() {
            return newTask;
        }

        public void setNewTask(TaskBase newTask) {
            this.newTask = newTask;
        }

        public Set<String> getModifiedItems() {
            return modifiedItems;
        }

        public void addModifiedItem(String item) {
            modifiedItems.add(item);
        }
    }
}
