/*
 * Recomputes aggregated task UDA values into the task, topic or project that owns the tasks, then
 * saves that owner. refreshAllAggregatedUdaMain rebuilds every topic in the project's level map
 * and then the project itself. For each object, computeAggregatedUda picks an action code and
 * hands each aggregation type to AggregateTaskUdaUtil, which fills a FormSetting.
 * updateAggregatedUdaOfParentObject handles a single changed task incrementally: it counts the
 * parent's non-archived children and adjusts old and new values and counts for archiving before
 * calling the same utility and saving the parent. Both public methods stop before saving when no
 * qualifying aggregated UDA exists.
 */
package com.fenmetia.tm.server.aggregate;

import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.ProjUda;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.ProjectBase;
import com.fenmetia.tm.data.Task;
import com.fenmetia.tm.data.TaskBase;
import com.fenmetia.tm.data.Topic;
import com.fenmetia.tm.data.TopicBase;
import com.fenmetia.tm.data.UdaDef;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.server.ObjIF;
import com.fenmetia.tm.server.ProjectIF;
import com.fenmetia.tm.server.TaskIF;
import com.fenmetia.tm.server.TopicIF;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowire;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Configurable;

@Configurable(autowire = Autowire.BY_TYPE)
public class AggregateTaskUda {
    /**
     * Read per task UDA to get the list of aggregation types (such as sum, avg, min or max) that
     * is iterated below.
     */
    private AggregateUdaUtil agUtil;
    /**
     * Does the per-type aggregation arithmetic and writes the results into the FormSetting it is
     * given; created in init.
     */
    private AggregateTaskUdaUtil agTaskUtil;
    @Autowired
    private ProjectIF projectIF;
    @Autowired
    private TopicIF topicIF;
    @Autowired
    private TaskIF taskIF;
    @Autowired
    private ObjIF objIF;
    private static final Logger _cat = LoggerFactory.getLogger(AggregateTaskUda.class);

    public AggregateTaskUda() throws ServerException {
        init();
    }

    private void init() throws ServerException {
        agTaskUtil = new AggregateTaskUdaUtil();
    }

    /**
     * Full rebuild of aggregated UDAs for every topic and then the project, each saved through its
     * own service call.
     */
    public void refreshAllAggregatedUdaMain(Company company, Project project, User user) throws ValidationException, ServerException {

        List<UdaDef> taskUda = project.getProjUda().getTaskUdaOrder();
        Iterator<UdaDef> taskUdaIt = taskUda.iterator();

        boolean udaIsAggregated = false;
        while (taskUdaIt.hasNext()) {
            UdaDef udaDef = taskUdaIt.next();
            // One aggregated, non-calculation task UDA is enough to need the rebuild; otherwise
            // the method returns without touching topics or the project.
            if (udaDef.isAggregated() && !udaDef.isCalculationUDA()) {
                udaIsAggregated = true;
                break;
            }
        }
        if (!udaIsAggregated)
            return;

        // Keys are strings and each value is a list of TopicBase, visited in the map's key order.
        TreeMap treeMap = projectIF.getProjectAllLevelMap(project);
        Set key = treeMap.keySet();
        Iterator keyIt = key.iterator();
        while (keyIt.hasNext()) {
            String keyValue = (String) keyIt.next();
            List listTopicBase = (List) treeMap.get(keyValue);
            Iterator listIter = listTopicBase.iterator();
            while (listIter.hasNext()) {
                // A fresh form per topic keeps one topic's computed values out of the next topic's
                // update.
                FormSetting fs = new FormSetting();
                TopicBase topicBase = (TopicBase) listIter.next();
                // Computed aggregates are written into the form before the topic's own fields are
                // copied into it; the project below does these two steps in the opposite order.
                computeAggregatedUda(project, user, company, topicBase, fs);
                topicBase.toFormSetting(fs);

                // A lone "*" access list is sent as the access_list_all flag.
                if (fs.getValue("access_list").trim().equals("*"))
                    fs.put("access_list_all", "Y");
                // These flags ask the topic update to skip the uniqueness check and leave
                // non-aggregated UDAs alone.
                fs.put("ignoreUnique", "Y");
                fs.put("ignoreNonAggregatedUdas", "Y");
                topicIF.updateTopicIsConvection(user, company, project, topicBase, false, fs);
            }

        }
        ProjectBase projBase = project.getProjBase();
        FormSetting fs = new FormSetting();
        projBase.toFormSetting(fs);
        computeAggregatedUda(project, user, company, projBase, fs);
        projectIF.updateProject(user, company, project, fs);
    }

    /**
     * Computes the aggregated UDAs for project and topic
     */
    private void computeAggregatedUda(Project proj, User user, Company company, Object aggregattObj, FormSetting fs) throws ServerException {

        TopicBase topicBase = null;
        ProjectBase projectBase = null;

        // An object that is neither a TopicBase nor a ProjectBase leaves both locals null and
        // falls through to action 2 with a null object.
        if (aggregattObj instanceof TopicBase)
        {
            topicBase = (TopicBase) aggregattObj;
        } else if (aggregattObj instanceof ProjectBase) {
            projectBase = (ProjectBase) aggregattObj;
        }

        // action: 1 = topic with sub-topics, 0 = leaf topic, 2 = project
        if (topicBase != null) {
            if (topicBase.hasTopic()) {
                computeAggregatedUdaRefreshParameterInFormSetting(proj, user, company, fs, topicBase, "all", 1);
            }
            else {
                computeAggregatedUdaRefreshParameterInFormSetting(proj, user, company, fs, topicBase, "all", 0);
            }
        }
        else {

            computeAggregatedUdaRefreshParameterInFormSetting(proj, user, company, fs, projectBase, "all", 2);
        }
    }

    /**
     * Writes every aggregation type of each aggregated task UDA in set 0 into fs. It passes empty
     * old and new values and zero counts, so the utility works from the object passed in rather
     * than from a single task change.
     */
    private void computeAggregatedUdaRefreshParameterInFormSetting(Project proj, User user, Company company, FormSetting fs, Object aggatedObj, String whoCall, int action) throws ServerException {

        List<UdaDef> udaDefList = proj.getProjUda().getTaskUdaOrder();
        ProjUda projUda = proj.getProjUda();
        List aggreTypeList = null;
        int udaType = 0;

        for (int i = 0; i < udaDefList.size(); i++) {
            UdaDef taskUda = udaDefList.get(i);
            // Unlike the other two filters in this class, calculation UDAs are not excluded here.
            if (taskUda.getUdaSet() == 0 && taskUda.isAggregated()) {
                udaType = taskUda.getUdaType();
                aggreTypeList = agUtil.getAggregatedUdaNoOrAggregatedTypeList(taskUda, 0);

                for (int j = 0; j < aggreTypeList.size(); j++) {

                    String computeType = "" + aggreTypeList.get(j);
                    // Maps the task UDA to its parent UDA for this aggregation type; that
                    // definition is fetched with level 1 and then mapped again to get the
                    // project-level reference.
                    int aggreUdaRefNoInt = taskUda.getParentUdaRefNoForAggregation(computeType);

                    UdaDef topicDef = projUda.getUdaDef(1, aggreUdaRefNoInt);
                    int projectUdaRefNo = topicDef.getParentUdaRefNoForAggregation(computeType);

                    agTaskUtil.computeUdaValueByTaskUdaAggregate(fs, company, taskUda.getUdaRefNo(), aggreUdaRefNoInt, projectUdaRefNo, "", "", 0/*newTaskCount*/, 0, computeType, udaType, aggatedObj, whoCall, action);
                }
            }
        }
    }

    /**
     * Call the aggregate to update the updaValue
     *
     * @param proj
     * @param user
     * @param company
     * @param oldTask
     * @param newTaskValueFs            task Value in formSetting, if null, can not obtain the current user's input(or for delete)
     * @param aggregattObj              this object should be updated after the aggregation.
     * @param whoCall
     * @param action
     * @throws ValidationException
     * @throws ServerException
     */
    public void updateAggregatedUdaOfParentObject(Project proj, User user, Company company, TaskBase oldTask,
                                                  FormSetting newTaskValueFs, Object aggregattObj, String whoCall, int action) throws ValidationException, ServerException {


        // Only set-0 task UDAs are considered, matching the set-0 filter applied to children
        // below.
        List<UdaDef> udaDefList = proj.getProjUda().getTaskUdaOrder(0);
        String newUdaValue = "";
        String oldUdaValue = "";
        String computeType = "";
        boolean isAggregated = false;
        int udaType = 0;
        int oldAvgCount = 0;
        int newAvgCount = 0;
        int aggreUdaRefNoInt;
        int projectUdaRefNo = 0;
        List aggreTypeList = null;
        FormSetting fs = new FormSetting();
        TaskBase taskBase = null;
        TopicBase topicBase = null;
        // objKey identifies the parent whose direct child tasks are aggregated, and fs starts as a
        // copy of that parent's current fields.
        int objKey = proj.getProjObjKey();

        if (aggregattObj instanceof TaskBase) {
            taskBase = (TaskBase) aggregattObj;
            objKey = taskBase.getTaskObjKey();
            taskBase.toFormSetting(fs);
        }
        else if (aggregattObj instanceof TopicBase) {
            topicBase = (TopicBase) aggregattObj;
            objKey = topicBase.getTopicObjKey();
            topicBase.toFormSetting(fs);
            if (fs.getValue("access_list").trim().equals("*"))
                fs.put("access_list_all", "Y");
        } else {
            objKey = proj.getProjObjKey();
            proj.getProjBase().toFormSetting(fs);
        }
        // Direct children are the project's tasks whose parent key equals objKey.
        List<TaskBase> childTaskBaseList = new ArrayList<TaskBase>();
        for (TaskBase childTaskBase : proj.getTasks()) {
            if (childTaskBase.getParentObjKey() == objKey)
                childTaskBaseList.add(childTaskBase);
        }

        for (int i = 0; i < udaDefList.size(); i++) {
            UdaDef taskUda = udaDefList.get(i);
            // isAggregated stays false unless at least one UDA passes this test, and then nothing
            // is saved.
            if (taskUda.getUdaSet() == 0 && taskUda.isAggregated() && !taskUda.isCalculationUDA()) {//if it has the calculation uda, It is not aggregation.

                isAggregated = true;
                newUdaValue = "";
                oldUdaValue = "";
                computeType = "";
                udaType = 0;
                oldAvgCount = 0;
                newAvgCount = 0;

                udaType = taskUda.getUdaType();
                aggreTypeList = agUtil.getAggregatedUdaNoOrAggregatedTypeList(taskUda, 0);
                // With no new form (for example on delete) the new value stays empty; with no old
                // task the old value stays empty.
                if (newTaskValueFs != null)
                    newUdaValue = newTaskValueFs.getFilterCommaValue("uda" + taskUda.getUdaRefNo());
                if (oldTask != null)
                    oldUdaValue = oldTask.getUdaValue(taskUda.getUdaRefNo());

                //TaskUda aggregate to its parent Task.
                for (int j = 0; j < aggreTypeList.size(); j++) {
                    computeType = "" + aggreTypeList.get(j);
                    aggreUdaRefNoInt = -1;
                    // No new input, an archived task or a full refresh means the task adds nothing
                    // new: sum and avg use "0", and min and max use an empty value.
                    if (newTaskValueFs == null || newTaskValueFs.getValue("is_archived_flag").equals("Y") || whoCall.equals("all")) {
                        if (computeType.equals("sum") || computeType.equals("avg"))
                            newUdaValue = "0";
                        else {
                            if (computeType.equals("min") || computeType.equals("max"))
                                newUdaValue = "";
                        }
                    }

                    // All three branches compute the same child count and parent reference; the
                    // reassignments only keep the same object under aggregattObj.
                    if (aggregattObj instanceof Task) {
                        oldAvgCount = getTaskNotArchivedCount(childTaskBaseList);
                        aggregattObj = taskBase;
                        aggreUdaRefNoInt = taskUda.getParentUdaRefNoForAggregation(computeType);
                    }
                    else if (aggregattObj instanceof Topic) {
                        oldAvgCount = getTaskNotArchivedCount(childTaskBaseList);
                        aggregattObj = topicBase;
                        aggreUdaRefNoInt = taskUda.getParentUdaRefNoForAggregation(computeType);
                    } else {
                        oldAvgCount = getTaskNotArchivedCount(childTaskBaseList);
                        aggreUdaRefNoInt = taskUda.getParentUdaRefNoForAggregation(computeType);
                    }

                    UdaDef topicUdaDef = proj.getProjUda().getUdaDef(1, aggreUdaRefNoInt);
                    projectUdaRefNo = topicUdaDef.getParentUdaRefNoForAggregation(computeType);

                    //Let "newAvgCount" plus 1 to calculate the "(old sum + new value)/(old count + 1)"
                    newAvgCount = oldAvgCount;
                    // oldAvgCount is raised to at least 1, which keeps it usable as a divisor.
                    // Example: 3 non-archived children give new=3 and old=3, while 0 children give
                    // new=0 and old=1.
                    oldAvgCount = oldAvgCount == 0 ? 1 : oldAvgCount;

                    // A p_update_task call with a form needs a non-null oldTask, because its
                    // archived state is read here. Archiving a live task lowers the new count (3
                    // to 2), and an already archived task contributes an old value of "0".
                    if (whoCall.equals("p_update_task") && newTaskValueFs != null) {
                        if (newTaskValueFs.getValue("is_archived_flag").equals("Y")) {//Now it is archived
                            if (oldTask.isArchived())     //Before it had been archived
                                oldUdaValue = "0";
                            else
                                newAvgCount--;                    //Before it was not archived, Not include the next one
                        }
                        // Un-archiving means the task had no old contribution, so the old value
                        // becomes "0" and it joins the count (3 to 4).
                        if (oldTask.isArchived() && !newTaskValueFs.getValue("is_archived_flag").equals("Y")) { //Before it was archived
                            oldUdaValue = "0";
                            newAvgCount++;
                        }
                    } else if (newTaskValueFs != null) {
                        // Any other caller with a form is adding a task, so the new count is one
                        // more than the current children (3 to 4; 0 to 1).
                        newAvgCount++;//Add the task count
                    }

                    agTaskUtil.computeUdaValueByTaskUdaAggregate(fs, company, taskUda.getUdaRefNo(), aggreUdaRefNoInt, projectUdaRefNo, newUdaValue, oldUdaValue, newAvgCount, oldAvgCount, computeType, udaType, aggregattObj, whoCall, action);
                }
            }
        }

        if (!isAggregated) {
            return;
        }

        // The parent is saved once after all UDAs and types have been written into fs.
        if (aggregattObj instanceof TaskBase) { //Send the task information to DB.
            taskIF.updateTask(user, company, proj, taskBase, fs, false, true);
        }
        else if (aggregattObj instanceof TopicBase) {//Send the topic information to DB.
            fs.put("ignoreNonAggregatedUdas", "Y");
            topicIF.updateTopic(user, company, proj, topicBase, true, fs);
            // After a topic update, the project's cached object is removed under the company key.
            objIF.removeCachedObject(company.getCompanyKey(), proj.getProjObjKey());
        } else {
            // The project update is given the current owner ID along with the aggregated values.
            fs.put("proj_owner_id", proj.getProjBase().getProjOwnerID());
            projectIF.updateProject(user, company, proj, fs);
        }
    }

    /**
     * @param tasksList list of task bases; must not contain null
     * @return number of non-archived tasks in UDA set 0
     */
    private int getTaskNotArchivedCount(List tasksList) {
        int count = 0;
        Iterator it = tasksList.iterator();
        while (it.hasNext()) {
            TaskBase taskBase = (TaskBase) it.next();
            // Only non-archived tasks in UDA set 0 are counted, so the list must hold TaskBase
            // objects and no nulls.
            if (!taskBase.isArchived() && taskBase.getUdaSet() == 0)
                count++;

        }
        return count;
    }
}
