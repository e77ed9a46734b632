/*
 * Copies the contents of one project topic beneath another, and finds which topics can serve as
 * copy sources. copyDataUnderTopic drives the copy. It first re-links or recreates the documents
 * held by the source topic under the target. It then either clones each sub-topic (inserting it,
 * logging a team comment and recursing into it) or clones each task into the target. Every new
 * topic and task gets a fresh object key from genKey, and each cloned task also takes the next
 * project task number, which is read, incremented and written back through ProjectDao.
 * getCanBeCloneTopics and getAllCanBeCloneTopics pick candidates at the level of, or beneath, a
 * given object, and makeComposeKeyByTopics builds per-topic composite keys from chosen attribute
 * reference numbers.
 */
package com.fenmetia.tm.server;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Doc;
import com.fenmetia.tm.data.DocRevision;
import com.fenmetia.tm.data.ProjSda;
import com.fenmetia.tm.data.ProjUda;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.ProjectBase;
import com.fenmetia.tm.data.Task;
import com.fenmetia.tm.data.TaskBase;
import com.fenmetia.tm.data.Topic;
import com.fenmetia.tm.data.TopicBase;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.dao.ProjectDaoIF;
import com.fenmetia.tm.db.GenKey;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class TopicIFImpl implements TopicIF {

    /**
     * Reads and updates the project task counter, records team comments and lists the documents
     * held by a topic.
     */
    @Autowired
    private ProjectDaoIF ProjectDao;

    /**
     * Issues a fresh object key for each copied topic and task.
     */
    @Autowired
    private GenKey genKey;

    /**
     * Resolves an object key to a project, topic or task when candidates are searched at the same
     * level.
     */
    @Autowired
    private ObjIF objIF;

    /**
     * Builds composite key parts, loads the tasks under a topic and inserts copied tasks.
     */
    @Autowired
    private TaskIF taskIF;

    /**
     * 为每个Topic按constraintList拼出组合键，以 "键=键" 的形式放入result并返回<br>
     *
     * @param refNoToNameMap UDA的RefNo对应Name
     */
    private Map<String, String> makeComposeKeyByTopics(List<String> constraintList,
                                                       Map<String, String> refNoToNameMap,
                                                       List<TopicBase> topics,
                                                       Map<String, String> result) throws ServerException {
        // Each topic yields one key, and the same string is used as map key and value. Topics that
        // produce identical keys therefore collapse into a single entry.
        for (TopicBase topic : topics) {
            StringBuilder compose = new StringBuilder();
            // Parts follow the order of constraintList. For example, two reference numbers give
            // the key "part1, part2".
            for (String refNo : constraintList) {
                // A refNo missing from the map yields a null name, which is passed on unchanged.
                String xdaName = refNoToNameMap.get(refNo);
                int refno;
                try {
                    // A non-numeric refNo such as "abc" aborts the whole call with
                    // ServerException, but keys already added to the caller's result map stay
                    // there.
                    refno = Integer.parseInt(refNo);
                } catch (Exception ex) {
                    throw new ServerException("refNo is invalid!!");
                }
                String xdaValue = "";
                // refNo 2000 refers to the topic summary
                if (refno == 2000) {
                    xdaValue = topic.getTopicSummary();
                } else {
                    xdaValue = topic.getUdaValue(refno);
                }
                // The separator goes only between parts, so the key never starts with a comma.
                if (compose.length() > 0) {
                    compose.append(", ");
                }

                compose.append(taskIF.makeComposedKey(xdaName, xdaValue));
            }
            String key = compose.toString();
            result.put(key, key);
        }
        return result;
    }

    /**
     * Builds, without saving, a copy of oldTaskBase placed under targetTopicKey, with a new object
     * key and a new task ID. Schedule values, access lists, flags and the UDA and SDA values are
     * carried over, and some variances and flags are reset.
     */
    private TaskBase genNewTaskBaseByCopy(Company company, User user,
                                          Project project, TaskBase oldTaskBase,
                                          int targetTopicKey) {
        int newTaskObjKey;
        String newTaskID;
        ProjectBase projBase = project.getProjBase();
        int udaSet = oldTaskBase.getUdaSet();
        int projectKey = project.getProjObjKey();
        int companyKey = company.getCompanyKey();
        ProjUda projUda = project.getProjUda();
        ProjSda projSda = project.getProjSda();
        projUda.getTaskUdaOrder(udaSet);
        projSda.getAllSdaOrder(udaSet);
        int state_key = oldTaskBase.getStateKey();
        int task_owner_key = oldTaskBase.getTaskOwnerKey();

        // The arrays are cloned so the new task does not share the old task's arrays. The
        // constructor below reads SDA indexes 0 to 19 and UDA indexes 0 to 39, so shorter arrays
        // throw ArrayIndexOutOfBoundsException.
        String[] sdaValues = oldTaskBase.getSdaArray().clone();
        String[] udaValues = oldTaskBase.getUdaArray().clone();

        String knowledgeType = oldTaskBase.getKnowledgeTypes();
        newTaskObjKey = 0;
        newTaskID = "";

        // The key is drawn before the task number, so each copied task consumes one key and one
        // task number even though nothing is stored yet.
        newTaskObjKey = genKey.genKey("obj_key");
        // The project counter is read, incremented and saved. For example, a stored 41 becomes 42,
        // and 42 is written back and used for the new ID.
        int taskNo = ProjectDao.getProjTaskNo(projectKey);
        taskNo++;
        ProjectDao.setProjTaskNo(projectKey, taskNo);
        // The ID is generated with an empty prefix from the incremented number.
        newTaskID = TMServerUtil.genTaskID("", taskNo);


        int earlyStart = oldTaskBase.getEarlyStart();
        int earlyFinish = oldTaskBase.getEarlyFinish();
        int lateStart = oldTaskBase.getLateStart();
        int lateFinish = oldTaskBase.getLateFinish();
        int actualStart = oldTaskBase.getActualStart();
        int actualFinish = oldTaskBase.getActualFinish();
        int plannedStart = oldTaskBase.getPlannedStart();
        int plannedFinish = oldTaskBase.getPlannedFinish();
        int estimatedFinish = oldTaskBase.getEstimatedFinish();
        int remainingDuration = oldTaskBase.getRemainingDuration();
        int originalDuration = oldTaskBase.getOriginalDuration();
        int percentageEstMethod = oldTaskBase.getPercentageEstMethod();
        int weight = oldTaskBase.getWeight();
        int absWeight = oldTaskBase.getAbsWeight();
        int DAC = oldTaskBase.getDurationAtCompletion();
        int actualDuration = oldTaskBase.getActualDuration();
        int TF = oldTaskBase.getTF();
        int startDV = oldTaskBase.getStartDateVariance();
        // Finish date variance and both percentage values start at zero rather than being copied
        // from the old task.
        int finishDV = 0;
        int SPpct = 0;
        int PPpct = 0;
        int baselineStart = oldTaskBase.getBaselineStart();
        int baselineFinish = oldTaskBase.getBaselineFinish();
        int baselineDuration = oldTaskBase.getBaselineDuration();

        // The creator is the given user rather than the old task's creator, while the project key,
        // sequence number, state, owner and access lists come from the old task.
        TaskBase newTaskBase = new TaskBase(
                newTaskObjKey, companyKey, oldTaskBase.getProjObjKey(), targetTopicKey, 2,
                oldTaskBase.getSeqNo(), state_key, task_owner_key, oldTaskBase.getProjName(),
                "", oldTaskBase.getTaskOwnerID(), oldTaskBase.getTaskOwnerName(), 0, "", "", 0, 0, null, "",
                oldTaskBase.getTopicSummary(), null, null,
                user.getUserKey(), user.getUserID(), "", "N", "N", newTaskID, "", oldTaskBase.getAccessList(),
                oldTaskBase.getUserGroupAccessList(), oldTaskBase.getSubTeamAccessList(),
                oldTaskBase.getOrgAccessList(), "N", "N", "N", "N", "N", "N", "N",
                "",
                0,
                projBase.getProjStatus(), projBase.getIsFinishedStateFlag(), projBase.getIsRejectedStateFlag(),
                oldTaskBase.getUdaSet(), oldTaskBase.getSdaSet(),

                earlyStart, earlyFinish, lateStart, lateFinish, actualStart, actualFinish,
                plannedStart, plannedFinish, baselineStart, baselineFinish, estimatedFinish,
                remainingDuration, originalDuration, DAC, actualDuration, baselineDuration, TF,
                startDV, finishDV, SPpct, PPpct, percentageEstMethod, weight, absWeight,
                oldTaskBase.getPercentCompletionInPeriod(), oldTaskBase.getPercentCompletion(),


                sdaValues[0], sdaValues[1],
                sdaValues[2], sdaValues[3], sdaValues[4], sdaValues[5],
                sdaValues[6], sdaValues[7], sdaValues[8], sdaValues[9],
                sdaValues[10], sdaValues[11], sdaValues[12], sdaValues[13],
                sdaValues[14], sdaValues[15], sdaValues[16], sdaValues[17],
                sdaValues[18], sdaValues[19],

                udaValues[0], udaValues[1], udaValues[2],
                udaValues[3], udaValues[4], udaValues[5],
                udaValues[6], udaValues[7], udaValues[8],
                udaValues[9], udaValues[10], udaValues[11],
                udaValues[12], udaValues[13], udaValues[14],
                udaValues[15], udaValues[16], udaValues[17],
                udaValues[18], udaValues[19], udaValues[20],
                udaValues[21], udaValues[22], udaValues[23],
                udaValues[24], udaValues[25], udaValues[26],
                udaValues[27], udaValues[28], udaValues[29],
                udaValues[30], udaValues[31], udaValues[32],
                udaValues[33], udaValues[34], udaValues[35],
                udaValues[36], udaValues[37], udaValues[38],
                udaValues[39], knowledgeType, oldTaskBase.getIsMilestoneFlag(),
                "N", oldTaskBase.getIsOnCPFlag(), oldTaskBase.getMppTaskUniqueID(),
                "N", oldTaskBase.getLockedColumnsRefNumbers(), "N",
                0, 0, 0
        );
        return newTaskBase;
    }


    /**
     * 添加一条复制Topic的日志
     *
     * @param isDocHolder 为true时记录目标主题已更新、未选中的任务已归档
     */
    @Transactional
    private void logCopyTopic(Company company, Project project, TopicBase topicBase, boolean isDocHolder)
            throws ServerException {
        // The default message names the topic that received the copies, using its readable topic
        // ID.
        String topicID = topicBase.getTopicID();
        String info = "These tasks has been copied to the topic " + topicID;
        // With isDocHolder the default message is replaced entirely, not extended.
        if (isDocHolder) {
            info = "The target topic has been updated, the unchecked tasks has been set to archive.";
        }

        // The comment is attached to the topic's own object key under the PROJ_TOPIC object type.
        ProjectDao.addProjectTeamComment(company.getCompanyKey(), project.getProjBase(),
                WBSObj.PROJ_TOPIC, topicBase.getTopicObjKey(), info, false, false);
    }

    /**
     * 返回所有可以clone的Topics<br>
     * 如果containTopicsFlag="Y"，返回的是含有未归档子主题的主题<br>
     * 如果containTopicsFlag="N"，返回的是直接含有未归档任务的主题<br>
     * skipWhenTargetNotEmpty=true 时，若objKey对应的主题下已有未归档的子主题或任务，则返回空列表<br>
     * getSameLevelTopic=true 时，查找与objKey同级的主题，否则查找objKey下的主题
     */
    @Override
    public List<TopicBase> getCanBeCloneTopics(Company company, Project project, int objKey,
                                               String containTopicsFlag, boolean skipWhenTargetNotEmpty, boolean getSameLevelTopic) throws ServerException {
        // This list is returned empty when the target check below finds live content.
        List<TopicBase> canBeCloneTopics = new ArrayList<>();
        int projectKey = project.getProjObjKey();
        // A target topic that can contain sub-topics is checked for any non-archived sub-topic;
        // any other topic is checked for any non-archived task. A null topic for objKey passes the
        // check.
        if (skipWhenTargetNotEmpty) {
            boolean hasNoArchivedTask = false;
            boolean hasNoArchivedTopic = false;

            Topic currentTopicObj = this.getTopic(company, objKey);
            if (currentTopicObj != null) {
                TopicBase topicBase = currentTopicObj.getTopicBase();
                if (topicBase.canContainSubTopics()) {
                    List<TopicBase> tmpList = currentTopicObj.getSubtopics();
                    for (TopicBase topic : tmpList) {
                        if (!topic.isArchived()) {
                            hasNoArchivedTopic = true;
                            break;
                        }
                    }
                } else {
                    List<TaskBase> taskList = currentTopicObj.getTasks();
                    for (TaskBase task : taskList) {
                        if (!task.isArchived()) {
                            hasNoArchivedTask = true;
                            break;
                        }
                    }
                }
            }

            // Either kind of live content makes the result empty at once, before any topic list is
            // loaded.
            if (hasNoArchivedTask || hasNoArchivedTopic) {
                return canBeCloneTopics;
            }
        }

        List<TopicBase> topicsLevel;
        // For a same-level search the parent of objKey is used: for a project (type 1) it is the
        // project's own key, and for a topic (2) or task (3) it is that object's parent key.
        if (getSameLevelTopic) {
            int parentKey = -1;
            Object currentObj = objIF.getObject(company, objKey);
            int currentType = ObjIFImpl.getObjType(currentObj);
            switch (currentType) {
                case 1:
                    parentKey = ((Project) currentObj).getProjObjKey();
                    break;
                case 2:
                    parentKey = ((Topic) currentObj).getTopicBase().getParentObjKey();
                    break;
                case 3:
                    parentKey = ((Task) currentObj).getTaskBase().getParentObjKey();
                    break;
                default:
                    break;
            }
            // Any other object type leaves parentKey at -1 and aborts the call.
            if (parentKey == -1) {
                throw new ServerException("invalid parentKey=" + parentKey);
            }
            topicsLevel = this.getTopics(projectKey, parentKey);
        } else {
            topicsLevel = this.getTopics(projectKey, objKey);
        }

        // A topic qualifies only if it is not archived, its contain-sub-topic flag matches
        // containTopicsFlag ignoring case, it is not objKey itself, and it directly holds at least
        // one non-archived sub-topic (flag "Y") or task (any other flag).
        for (TopicBase tb : topicsLevel) {
            boolean hasNoArchivedDutyTopicTask = false;
            if (containTopicsFlag.equalsIgnoreCase("Y")) {
                if (tb.hasTopic()) {
                    // Only direct children are examined, so an archived child with live
                    // grandchildren does not qualify the topic.
                    List<TopicBase> TopicList = this.getTopics(projectKey, tb.getTopicObjKey());
                    for (TopicBase topic : TopicList) {
                        if (!topic.isArchived()) {
                            hasNoArchivedDutyTopicTask = true;
                            break;
                        }
                    }
                }
            } else {
                if (tb.hasTask()) {
                    List<TaskBase> TaskList = taskIF.loadTasksByParent(tb.getTopicObjKey(), 0);
                    for (TaskBase task : TaskList) {
                        if (!task.isArchived()) {
                            hasNoArchivedDutyTopicTask = true;
                            break;
                        }
                    }
                }
            }
            // For example, with flag "N", an unarchived topic whose flag is "n" and that holds one
            // live task is added, unless it is objKey itself.
            if (!tb.isArchived() &&
                    tb.getContainSubTopicFlag().equalsIgnoreCase(containTopicsFlag) &&
                    tb.getTopicObjKey() != objKey && (hasNoArchivedDutyTopicTask)) {
                canBeCloneTopics.add(tb);
            }
        }
        return canBeCloneTopics;
    }

    /**
     * 返回全部可以clone的Topics，先是'含有主题的主题'，再是'包含任务的主题'
     */
    @Override
    public List<TopicBase> getAllCanBeCloneTopics(Company company, Project project, int objKey,
                                                  boolean skipWhenTargetNotEmpty, boolean getSameLevelTopic) throws ServerException {
        List<TopicBase> allTopics = new ArrayList<>();
        // Each pass repeats the target check and the topic loading. A topic lands in at most one
        // list, because its flag cannot equal both "Y" and "N" ignoring case.
        List<TopicBase> containTopicTopics = getCanBeCloneTopics(company, project, objKey, "Y", skipWhenTargetNotEmpty, getSameLevelTopic);
        List<TopicBase> containTaskTopics = getCanBeCloneTopics(company, project, objKey, "N", skipWhenTargetNotEmpty, getSameLevelTopic);

        // The concatenation order places topics holding sub-topics first, then topics holding
        // tasks.
        allTopics.addAll(containTopicTopics);
        allTopics.addAll(containTaskTopics);

        return allTopics;
    }

    /**
     * 把一个已生成的TaskBase写入数据库
     */
    @Override
    @Transactional
    public void pureCopyTask(Company company, TaskBase taskBase, int parentType) {
        // The task is inserted as given, so its key, ID and parent must already be set, as
        // genNewTaskBaseByCopy does.
        taskIF.insertIntoDb(company, taskBase, parentType);
    }

    /**
     * 把一个已生成的TopicBase写入数据库
     */
    @Override
    @Transactional
    public void pureCopyTopic(Company company, TopicBase topicBase) {
        // The topic is inserted as given, so its key, parent and sequence number must already be
        // set, as genNewTopicBaseByCopy does.
        this.insertIntoDb(company, topicBase);
    }


    /**
     * 复制一个新Topic，放到targetTopicKey下并指定新Topic的序号
     */
    @Transactional
    private TopicBase genNewTopicBaseByCopy(Company company, User user, Project project, TopicBase oldTopicBase,
                                            int targetTopicKey, boolean hasTopic, boolean hasTask, int seqNo, boolean onlyCopyNecessaryValue) {
        // Only the summary, UDA set, contain-sub-topic flag and actual finish come from the old
        // topic. The other dates are zero, completion is 100 and archived is "N".
        ProjectBase projBase = project.getProjBase();
        int udaSet = oldTopicBase.getUdaSet();
        int topicObjKey = 0;
        String parentNumber = null;
        String topicSummary = oldTopicBase.getTopicSummary();
        String archived = "N";
        double PercentCompletionInPeriod = 0;
        // Completion starts at 100 rather than zero for the new topic.
        double PercentCompletion = 100;
        int actualStart = 0;
        int plannedStart = 0;
        int plannedFinish = 0;
        int baselineStart = 0;
        int baselineFinish = 0;
        int earlyStart = 0;
        int earlyFinish = 0;
        int lateStart = 0;
        int lateFinish = 0;
        int actualFinish = oldTopicBase.getActualFinish();
        int projObjKey = project.getProjObjKey();
        int companyKey = company.getCompanyKey();
        String containSubTopicFlag = oldTopicBase.getContainSubTopicFlag();
        // This is a fresh 40-element array, so every UDA value passed below is null and none of
        // the old topic's UDA values carry over.
        String[] udaValues = new String[40];

        // Each copied topic receives a newly generated object key before construction, and callers
        // use it as the parent for the recursive copy.
        topicObjKey = genKey.genKey("obj_key");

        // The new topic sits under targetTopicKey with the caller's seqNo and has-topic and
        // has-task flags, and is created by the given user.
        TopicBase newTopicBase = new TopicBase(
                topicObjKey,
                companyKey,
                projObjKey,
                WBSObj.PROJ_TOPIC,
                containSubTopicFlag,
                user.getUserKey(),
                user.getUserID(),
                projBase.getProjStatus(),
                udaSet,
                topicSummary,
                actualStart,
                plannedStart,
                plannedFinish,
                PercentCompletionInPeriod,
                baselineStart,
                baselineFinish,
                PercentCompletion,
                archived,
                targetTopicKey,
                seqNo,
                earlyStart,
                earlyFinish,
                lateStart,
                lateFinish,
                actualFinish,
                hasTopic,
                parentNumber,
                hasTask,
                udaValues[0],
                udaValues[1],
                udaValues[2],
                udaValues[3],
                udaValues[4],
                udaValues[5],
                udaValues[6],
                udaValues[7],
                udaValues[8],
                udaValues[9],
                udaValues[10],
                udaValues[11],
                udaValues[12],
                udaValues[13],
                udaValues[14],
                udaValues[15],
                udaValues[16],
                udaValues[17],
                udaValues[18],
                udaValues[19],
                udaValues[20],
                udaValues[21],
                udaValues[22],
                udaValues[23],
                udaValues[24],
                udaValues[25],
                udaValues[26],
                udaValues[27],
                udaValues[28],
                udaValues[29],
                udaValues[30],
                udaValues[31],
                udaValues[32],
                udaValues[33],
                udaValues[34],
                udaValues[35],
                udaValues[36],
                udaValues[37],
                udaValues[38],
                udaValues[39]
        );

        return newTopicBase;
    }


    /**
     * 把主题下挂的文件复制到新的父对象下
     */
    @Transactional
    private void copyRequiredFileUnderCopyTopic(Doc oldDoc, Company company, User user, int newParentObjKey, ProjectPath pp, boolean onlyCopyNecessaryValue, FormSetting fs) throws ServerException, ValidationException {
        // Only documents held by a topic row are processed; documents with any other holder are
        // ignored.
        String dHolder = oldDoc.getDocHolder();
        if (dHolder.equals(Command.TOPIC_ROW)) {
            List<DocRevision> versionList = oldDoc.getAllVersion();
            // Each revision's reference source is rewritten in place so that it points at a
            // document linked to the new parent.
            for (DocRevision newDocRevision : versionList) {
                DocImageIF iImDao = SpringContextUtil.getBean(DocImageIF.class);
                ProjectVelvetIF projectDao = SpringContextUtil.getBean(ProjectVelvetIF.class);
                // Looks up an existing reference from the revision's source document to the new
                // parent topic. If one is found, its document key is reused and no new document is
                // made.
                Doc doc = (Doc) projectDao.getFileDocReference(company.getCompanyKey(), company.getCompanyID(), newDocRevision.getRefDocFrom(), 65002,
                        WBSObj.PROJ_TOPIC, newParentObjKey, 65002, user);
                if (doc != null) {
                    newDocRevision.setRefDocFrom(doc.getDocRevision().getDocKey());
                } else {
                    // Otherwise a new document is built, from a template when
                    // onlyCopyNecessaryValue is true or as a full copy of the old document when it
                    // is false.
                    if (onlyCopyNecessaryValue) {
                        doc = iImDao._makedocfromtemplate(company, user, newDocRevision.getRefDocFrom(), 0, pp, fs);
                    } else {
                        doc = iImDao.makeNewDocFromOldDoc(company, user, newDocRevision.getRefDocFrom(), pp, company.getCompanyKey(), company.getDefDocKeyListData(), fs);
                    }
                    // The company ID must parse as an integer here, or the call fails with
                    // NumberFormatException. The reference item links the new document to the new
                    // parent and records the old source key.
                    projectDao.insertFileDocRefItem(doc.getDocRevision().getDocKey(), doc.getDocRevision().getDocID(), Integer.parseInt(company.getCompanyID()), 65002,
                            newParentObjKey, WBSObj.PROJ_TOPIC, 65002, newDocRevision.getRefDocFrom());

                    // Repointing happens only after the insert, because insertFileDocRefItem still
                    // needs the old source key.
                    newDocRevision.setRefDocFrom(doc.getDocRevision().getDocKey());
                }
            }
        }

    }

    /**
     * 把源主题下的子主题或任务复制到目标主题下
     *
     * @param containsArchived   为false时跳过已归档的子主题和任务
     * @param onlyZeroUdaSetTask 为true时只复制UdaSet为0的任务
     */
    @Override
    @Transactional(rollbackFor = Throwable.class)
    public void copyDataUnderTopic(Company company, ProjectPath pp, User user, int sourceTopicKey, int targetTopicKey, boolean containsArchived, boolean onlyZeroUdaSetTask, FormSetting fs) throws ServerException, ValidationException {
        // Documents are copied before any children, so the target holds them first.
        Topic oldTopic = this.getTopic(company, sourceTopicKey);
        Project project = pp.getProject();

        // The holder list is cast without a check, so it must contain only Doc elements.
        List<Doc> docList = (List<Doc>) ProjectDao.getFileDocHolder(company.getCompanyKey(), Command.TOPIC_ROW, sourceTopicKey);
        for (int i = 0; i < docList.size(); i++) {
            Doc oldDoc = docList.get(i);
            // Documents under a topic copy are always made as full copies, with
            // onlyCopyNecessaryValue false.
            this.copyRequiredFileUnderCopyTopic(oldDoc, company, user, targetTopicKey, pp, false, fs);
        }

        // The branch follows the source topic's own kind, so either its sub-topics or its tasks
        // are copied, never both.
        if (oldTopic.getTopicBase().canContainSubTopics()) {
            List<TopicBase> oldSubTopics = oldTopic.getSubtopics();
            for (TopicBase oldSubTopic : oldSubTopics) {
                if (!containsArchived && oldSubTopic.isArchived()) {
                    continue;
                }
                // Each copy keeps the source sub-topic's sequence number and its has-topic and
                // has-task flags.
                TopicBase newTopicBase = genNewTopicBaseByCopy(company, user, project, oldSubTopic, targetTopicKey,
                        oldSubTopic.hasTopic(), oldSubTopic.hasTask(), oldSubTopic.getSeqNo(), false);
                pureCopyTopic(company, newTopicBase);
                // The comment is logged against the new topic, using the default message.
                logCopyTopic(company, project, newTopicBase, false);
                // The recursion copies each sub-topic's documents and children the same way, so
                // the whole tree below sourceTopicKey is reproduced under the new topics.
                this.copyDataUnderTopic(company, pp, user, oldSubTopic.getTopicObjKey(), newTopicBase.getTopicObjKey(),
                        containsArchived, onlyZeroUdaSetTask, fs);
            }
        } else {
            List<TaskBase> oldTaskBases = oldTopic.getTasks();
            for (TaskBase oldTaskBase : oldTaskBases) {
                // Archived tasks are skipped unless containsArchived is true; archived sub-topics
                // are handled the same way above.
                if (!containsArchived && oldTaskBase.isArchived()) {
                    continue;
                }
                // For example, a task with UdaSet 3 is skipped when onlyZeroUdaSetTask is true.
                // The filter applies at every level because the flag is passed into the recursion.
                if (onlyZeroUdaSetTask && oldTaskBase.getUdaSet() != 0) {
                    continue;
                }
                TaskBase newTaskBase = genNewTaskBaseByCopy(company, user, project, oldTaskBase, targetTopicKey);
                // Each task is inserted right after it is built, so task numbers are consumed in
                // source-list order.
                this.pureCopyTask(company, newTaskBase, 2);
            }
        }
    }


}
