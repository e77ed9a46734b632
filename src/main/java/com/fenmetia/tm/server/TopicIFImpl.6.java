package com.fenmetia.tm.server;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.spring.transRetry.TransRetryAspect;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.ProjTeam;
import com.fenmetia.tm.data.ProjUda;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.ProjectBase;
import com.fenmetia.tm.data.ScheduleDraft;
import com.fenmetia.tm.data.SdaDef;
import com.fenmetia.tm.data.TaskBase;
import com.fenmetia.tm.data.Topic;
import com.fenmetia.tm.data.TopicBase;
import com.fenmetia.tm.data.TreeNode;
import com.fenmetia.tm.data.TreeRoot;
import com.fenmetia.tm.data.UdaDef;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.WorkPackage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class TopicIFImpl implements TopicIF {

    @Autowired
    private CalendarIF calendarIF;

    @Autowired
    private ProjectIF projectIF;

    @Autowired
    private TaskIF taskIF;

    @Autowired
    private UserIF userIF = null;

    private static JoinPoint.StaticPart ajc$tjp_59;

    private static JoinPoint.StaticPart ajc$tjp_62;

    @Override
    @Transactional
    public void logUpdateTopic(User user, Company company, Project project, TopicBase oldTopic, FormSetting fs,
            int seqNo, String accessList, String userGroupAccessList, String subTeamAccessList, String orgAccessList,
            String[] udaValues, boolean isInBatchMode, boolean doAggregate) throws ServerException, ValidationException {
        try {
            // The update itself runs inside the closure, wrapped by the transaction retry aspect.
            JoinPoint.StaticPart staticPart = ajc$tjp_59;
            Object[] joinPointArgs = new Object[13];
            joinPointArgs[0] = user;
            joinPointArgs[1] = company;
            joinPointArgs[2] = project;
            joinPointArgs[3] = oldTopic;
            joinPointArgs[4] = fs;
            joinPointArgs[5] = Conversions.intObject(seqNo);
            joinPointArgs[6] = accessList;
            joinPointArgs[7] = userGroupAccessList;
            joinPointArgs[8] = subTeamAccessList;
            joinPointArgs[9] = orgAccessList;
            joinPointArgs[10] = udaValues;
            joinPointArgs[11] = Conversions.booleanObject(isInBatchMode);
            joinPointArgs[12] = Conversions.booleanObject(doAggregate);
            JoinPoint joinPoint = Factory.makeJP(staticPart, this, this, joinPointArgs);
            TransRetryAspect aspect = TransRetryAspect.aspectOf();
            // This array holds the same values as joinPointArgs, shifted by one. It has this first
            // and the join point last, giving 15 entries for 13 parameters. Both arrays must keep
            // the parameter order, and seqNo and the two flags are boxed because the arrays hold
            // objects.
            Object[] closureArgs = new Object[15];
            closureArgs[0] = this;
            closureArgs[1] = user;
            closureArgs[2] = company;
            closureArgs[3] = project;
            closureArgs[4] = oldTopic;
            closureArgs[5] = fs;
            closureArgs[6] = Conversions.intObject(seqNo);
            closureArgs[7] = accessList;
            closureArgs[8] = userGroupAccessList;
            closureArgs[9] = subTeamAccessList;
            closureArgs[10] = orgAccessList;
            closureArgs[11] = udaValues;
            closureArgs[12] = Conversions.booleanObject(isInBatchMode);
            closureArgs[13] = Conversions.booleanObject(doAggregate);
            closureArgs[14] = joinPoint;
            // All the work happens in this call. Any Throwable it raises, checked or not, goes
            // through rethrow$ below.
            aspect.annoteAboveMethod(new TopicIFImpl$AjcClosure175(closureArgs).linkClosureAndJoinPoint(69648));
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    /**
     * This builds comma-separated key and sequence lists for the siblings of sourceTopic, placing
     * sourceTopic right after afterThisTopic. Both strings end with a trailing comma. For example,
     * siblings 10,20,30 with source 40 after 20 give topicKeyList "10,20,40,30," and seq_no
     * "1,2,3,4,". If no sibling matches afterThisTopic, sourceTopic is not added.
     */
    @Override
    public Map<String, String> prepareForTopicOrder(ProjectPath projectPath, Topic sourceTopic, int afterThisTopic) throws ServerException {
        Map result = (Map) new HashMap<String, String>();
        int parentTopicObjKey = sourceTopic.getTopicBase().getParentObjKey();
        Project project = projectPath.getProject();
        TreeRoot treeRoot = project.getTreeRoot();
        List<TreeNode> topicList = null;

        // Top-level topics have the project key as their parent and are listed under tree key 0.
        if (projectPath.getProjObjKey() == parentTopicObjKey) {
            topicList = treeRoot.getList(0);
        } else {
            topicList = treeRoot.getList(parentTopicObjKey);
        }
        int sequence = 1;
        StringBuilder topicObjKeyList = new StringBuilder();

        StringBuilder seq_no = new StringBuilder();
        for (int i = 0; i < topicList.size(); i++) {
            TreeNode node = (TreeNode) topicList.get(i);
            TopicBase tb = (TopicBase) node.getValue();
            int topicObjKey = tb.getTopicObjKey();

            // The matched topic keeps its number and the source takes the next one, so every later
            // sibling shifts up by one.
            if (topicObjKey == afterThisTopic) {
                topicObjKeyList.append(topicObjKey);
                topicObjKeyList.append(",");
                seq_no.append(sequence);
                seq_no.append(",");
                sequence++;

                topicObjKeyList.append(sourceTopic.getTopicObjKey());
                topicObjKeyList.append(",");
                seq_no.append(sequence);
                seq_no.append(",");
                sequence++;
            } else {

                topicObjKeyList.append(topicObjKey);
                topicObjKeyList.append(",");
                seq_no.append(sequence);
                seq_no.append(",");
                sequence++;
            }
        }
        result.put("topicKeyList", topicObjKeyList.toString());
        result.put("seq_no", seq_no.toString());
        return result;
    }

    /**
     * The schedule is recomputed only for a draft that is not the latest baseline version. With no
     * draft, or the latest baseline, topicBase comes back untouched. The same object is returned
     * either way.
     */
    @Override
    public TopicBase getScheduleWorkPackage(Company company, ProjectBase projectBaseMain, TopicBase topicBase, ScheduleDraft draft, Map<Integer, List<TaskBase>> allTaskBases)
            throws ServerException {

        int projectKey = projectBaseMain.getProjObjKey();

        if (draft != null && !draft.isTheLatestBaselineVersion()) {
            List sonAtivities = null;
            int topicKey = topicBase.getTopicObjKey();
            // Activities preloaded in allTaskBases, keyed by topic key, spare a load per topic. A
            // null map or a missing key falls back to loading from the draft.
            if (allTaskBases != null && allTaskBases.containsKey(topicKey)) {
                sonAtivities = allTaskBases.get(topicKey);
            } else {
                sonAtivities = taskIF.loadScheduleActivities(company, projectKey, topicBase.getTopicObjKey(), draft);
            }

            List TMCalendarList = calendarIF.getTMCalendarList(company.getCompanyKey(), projectKey);

            setTopicSchedule(topicBase, sonAtivities, TMCalendarList, projectBaseMain.useWorkingDay());
            return topicBase;
        } else {
            return topicBase;
        }
    }

    /**
     * For each submitted form, this joins the values of the fields named in the project's unique
     * constraint into one composed key. Keys repeated within the batch go into conflict. Keys
     * already held by stored values for updateTopicKeys go into conflictDB. Both maps are filled
     * in place for the caller.
     */
    @Override
    public void validateBatchUpdateTopicsUnique(int companyKey, Project project, CtuResourceBundle rb, List updateTopicKeys, List topicFsList, HashMap conflict, HashMap conflictDB)
            throws ServerException {
        HashMap refNoToNameMap = projectIF.makeXdaRefNotoXdaName(project, 1);
        // The constraint list names the topic summary by "2000". It is mapped to the summary label
        // so it can head the composed key.
        String topic_refNo = "2000";
        String topic_xdaName = rb.getString("wm.label.sda_name");

        refNoToNameMap.put(topic_refNo, topic_xdaName);

        ProjUda projUdas = project.getProjUda();

        ProjectBase pb = project.getProjBase();
        int projectKey = project.getProjObjKey();

        String constraints = pb.getUdaSet1UniqueConstraint();
        List constraintList = CtuUtil.makeTokens(constraints, ",");

        Map dataComposeKeyInDB = makeUpdateComposeKeyByConstraints(companyKey, projectKey, updateTopicKeys, constraintList, refNoToNameMap);

        HashMap validateMap = new HashMap();
        for (int i = 0; i < topicFsList.size(); i++) {
            FormSetting topicFs = (FormSetting) topicFsList.get(i);

            StringBuilder compose = new StringBuilder();
            // The summary always comes first in the key, whatever its place in the constraint
            // list. Uda values follow in topic uda order, separated by ", ".
            if (constraintList.contains(topic_refNo)) {
                String topic_summary = topicFs.getValue("topic_summary");
                compose.append(this.taskIF.makeComposedKey(topic_xdaName, topic_summary));
            }

            boolean hasEmpty = false;
            for (UdaDef udaDef : projUdas.getTopicUdaOrder()) {
                // Type 9 udas are skipped and never take part in the key.
                if (udaDef.getUdaType() == 9) {
                    continue;
                }
                String xdaValue = topicFs.getValue("uda" + udaDef.getUdaRefNo());
                String xdaRefNo = "" + udaDef.getUdaRefNo();
                if (!constraintList.contains(xdaRefNo)) {
                    continue;
                }

                // A form with any blank constrained value is left out of the check entirely,
                // rather than compared on its remaining values.
                if ((xdaValue == null) || (xdaValue.trim().equals(""))) {
                    hasEmpty = true;
                    break;
                } else {
                    if (compose.length() > 0) {
                        compose.append(", ");
                    }

                    String xdaName = (String) refNoToNameMap.get(xdaRefNo);
                    compose.append(this.taskIF.makeComposedKey(xdaName, xdaValue));
                }

            }

            // With no topic udas defined, no form is checked, even when the summary is
            // constrained.
            if ((hasEmpty) || (projUdas.getTopicUdaOrder().size() == 0)) {
                continue;
            }

            String key = compose.toString();
            // Only the first form with a given key is compared with stored data. Later repeats add
            // to the conflict entry, whose value is a StringBuilder, not a String.
            if (!validateMap.containsKey(key)) {
                validateMap.put(key, "999");
                if (dataComposeKeyInDB.containsKey(key)) {

                    conflictDB.put(key, "999");
                }
            } else if (!conflict.containsKey(key)) {
                StringBuilder rowNumList = new StringBuilder();
                String rowNum = (String) validateMap.get(key);
                rowNumList.append(rowNum).append(",").append("999");
                conflict.put(key, rowNumList);
            } else {
                StringBuilder rowNumList = (StringBuilder) conflict.get(key);
                rowNumList.append(",").append("999");
            }
        }
    }

    /**
     * When there is a conflict, this adds one message to ve listing every conflicting key and
     * returns false. Batch repeats are listed first, then clashes with stored data, so a key in
     * both maps appears twice. With no conflict, ve is left alone and true is returned.
     */
    @Override
    public boolean validateBatchUpdateTopicsUniqueConstraint(int companyKey, Project project, List updateTopicKeys, List topicFsList, CtuResourceBundle rb, ValidationException ve)
            throws ServerException {
        HashMap conflict = new HashMap();
        HashMap conflictDB = new HashMap();

        boolean isPassUniqueValidation = true;
        validateBatchUpdateTopicsUnique(companyKey, project, rb, updateTopicKeys, topicFsList, conflict, conflictDB);
        StringBuilder errMsg = new StringBuilder();
        String errRepeatStr = rb.getString("msg.validation.data_is_repeat");
        if ((conflict.size() > 0) || (conflictDB.size() > 0)) {
            Set keySet = conflict.keySet();
            Iterator iterator = keySet.iterator();
            while (iterator.hasNext()) {
                String compose_data = (String) iterator.next();
                errMsg.append(compose_data).append("!  ").append(errRepeatStr).append("<br>");
            }
            Set keySetDB = conflictDB.keySet();
            iterator = keySetDB.iterator();
            while (iterator.hasNext()) {
                String compose_data = (String) iterator.next();
                errMsg.append(compose_data).append("!  ").append(errRepeatStr).append("<br>");
            }
            ve.addMessage(errMsg.toString());

            isPassUniqueValidation = false;
        }
        return isPassUniqueValidation;
    }

    @Override
    @Transactional
    public void updateTopics(Company company, User user, ProjectPath pp, FormSetting fs) throws ValidationException, ServerException {
        try {
            // The update itself runs inside the closure, wrapped by the transaction retry aspect.
            JoinPoint.StaticPart staticPart = ajc$tjp_62;
            Object[] joinPointArgs = new Object[4];
            joinPointArgs[0] = company;
            joinPointArgs[1] = user;
            joinPointArgs[2] = pp;
            joinPointArgs[3] = fs;
            JoinPoint joinPoint = Factory.makeJP(staticPart, this, this, joinPointArgs);
            TransRetryAspect aspect = TransRetryAspect.aspectOf();
            Object[] closureArgs = new Object[6];
            closureArgs[0] = this;
            closureArgs[1] = company;
            closureArgs[2] = user;
            closureArgs[3] = pp;
            closureArgs[4] = fs;
            closureArgs[5] = joinPoint;
            // The closure array holds this, the four parameters in order, then the join point. All
            // work happens in this call.
            aspect.annoteAboveMethod(new TopicIFImpl$AjcClosure183(closureArgs).linkClosureAndJoinPoint(69648));
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    /**
     * Batch forms suffix each field with the topic key, as in "topic_summary_42". This builds a
     * one-topic FormSetting with plain names, taking submitted values where present and stored
     * topic values otherwise. Workflow keys and seq_no always come from the stored topic, and
     * oldProcessKey equals process_key.
     */
    private FormSetting makeFormSettingFormBatchUpdateTopic(Project project, FormSetting fs, TopicBase oldTopic, List<SdaDef> sdas, List<UdaDef> udas)
            throws ServerException {
        int topicKey = oldTopic.getTopicObjKey();
        FormSetting resultFS = new FormSetting();

        resultFS.put("state_key", Integer.toString(oldTopic.getStateKey()));
        resultFS.put("oldProcessKey", Integer.toString(oldTopic.getProcessKey()));
        resultFS.put("process_key", Integer.toString(oldTopic.getProcessKey()));
        resultFS.put("pInstanceKey", Integer.toString(oldTopic.getProcessInstanceKey()));
        resultFS.put("state_instance_key", Integer.toString(oldTopic.getStateInstanceKey()));
        resultFS.put("seq_no", Integer.toString(oldTopic.getSeqNo()));
        resultFS.put("isWorkpackage", Boolean.toString(oldTopic.hasTask()));

        String topicSummaryKeyKey = String.format("topic_summary_%d", topicKey);
        if (fs.containsKey(topicSummaryKeyKey)) {
            resultFS.put("topic_summary", fs.getValue(topicSummaryKeyKey));
        } else {
            resultFS.put("topic_summary", oldTopic.getTopicSummary());
        }

        String topicOwnerKeyKey = String.format("topic_owner_key_%d", topicKey);
        if (fs.containsKey(topicOwnerKeyKey)) {
            resultFS.put("topic_owner_key", fs.getValue(topicOwnerKeyKey));
        } else {
            resultFS.put("topic_owner_key", Integer.toString(oldTopic.getTopicOwnerKey()));
        }

        String topicDescKeyKey = String.format("topic_desc_%d", topicKey);
        if (fs.containsKey(topicDescKeyKey)) {
            resultFS.put("topic_desc", fs.getValue(topicDescKeyKey));
        } else {
            resultFS.put("topic_desc", oldTopic.getTopicDesc());
        }

        String topicIsMileStoneKeyKey = String.format("is_milestone_flag_%d", topicKey);
        if (fs.containsKey(topicIsMileStoneKeyKey)) {
            resultFS.put("is_milestone_flag", fs.getValue(topicIsMileStoneKeyKey));
        } else {
            resultFS.put("is_milestone_flag", oldTopic.getIsMilestoneFlag());
        }

        String topicAccessListAllKey = String.format("access_list_all_%d", topicKey);
        String topicAccessListKey = String.format("access_list_%d", topicKey);
        // Access lists are recomputed only when the form sent access_list_all for this topic and
        // the project checks topic access. The compute calls receive resultFS, so access_list_all
        // and access_list are put there first.
        if (fs.containsKey(topicAccessListAllKey) && project.getProjBase().checkTopicAccess()) {
            resultFS.put("access_list_all", fs.getValue(topicAccessListAllKey));
            resultFS.put("access_list", fs.getValue(topicAccessListKey));

            String accessList = computeAccessList(project, resultFS);
            String userGroupAccessList = computeUserGroupAccessList(project, resultFS);
            String subTeamAccessList = computeSubteamAccessList(project, resultFS);

            resultFS.put("accessList", accessList);
            resultFS.put("userGroupAccessList", userGroupAccessList);
            resultFS.put("subTeamAccessList", subTeamAccessList);
        } else {
            resultFS.put("accessList", oldTopic.getAccessList());
            resultFS.put("userGroupAccessList", oldTopic.getUserGroupAccessList());
            resultFS.put("subTeamAccessList", oldTopic.getSubTeamAccessList());
        }

        for (int i = 0; i < sdas.size(); i++) {
            SdaDef sda = (SdaDef) sdas.get(i);

            int sdaRefNo = sda.getSdaRefNo();
            // Type 9 fields come as a pair with _0 and _1 suffixes, and the presence of _0 alone
            // decides whether both are copied. Fields missing from the form are absent from the
            // result, not filled from the stored topic.
            if (sda.getSdaType() == 9) {
                String urlKey0 = String.format("sda%d_%d_0", new Object[]{sdaRefNo, topicKey});
                String urlKey1 = String.format("sda%d_%d_1", new Object[]{sdaRefNo, topicKey});
                if (fs.containsKey(urlKey0)) {
                    resultFS.put("sda" + sdaRefNo + "_0", fs.getValue(urlKey0));
                    resultFS.put("sda" + sdaRefNo + "_1", fs.getValue(urlKey1));
                }
            } else {
                String key = String.format("sda%d_%d", new Object[]{sdaRefNo, topicKey});
                if (fs.containsKey(key)) {
                    resultFS.put("sda" + sdaRefNo, fs.getValue(key));
                }
            }

        }

        for (int i = 0; i < udas.size(); i++) {
            UdaDef uda = (UdaDef) udas.get(i);

            int udaRefNo = uda.getUdaRefNo();
            if (uda.getUdaType() == 9) {
                String urlKey0 = String.format("uda%d_%d_0", new Object[]{udaRefNo, topicKey});
                String urlKey1 = String.format("uda%d_%d_1", new Object[]{udaRefNo, topicKey});
                if (fs.containsKey(urlKey0)) {
                    resultFS.put("uda" + udaRefNo + "_0", fs.getValue(urlKey0));
                    resultFS.put("uda" + udaRefNo + "_1", fs.getValue(urlKey1));
                }
            } else {
                String key = String.format("uda%d_%d", new Object[]{udaRefNo, topicKey});
                if (fs.containsKey(key)) {
                    resultFS.put("uda" + udaRefNo, fs.getValue(key));
                }
            }

        }

        return resultFS;
    }

    /**
     * Archived topics are never shown, and project team members always get false here. Otherwise
     * this is true only for an org supervisor when a user of their own org, or of an org in the
     * ext directed list, is in the topic's access list.
     */
    @Override
    public boolean canShowTopicByLoginUserIsOrgSupervisor(ProjTeam projTeam, int companyKey, TopicBase topicBase, User loginUser)
            throws ServerException {
        if (topicBase.isArchived()) {
            return false;
        }
        if ((!projTeam.containsUser(loginUser.getUserKey())) && (loginUser.isOrgSupervisor())) {
            List usersList = this.userIF.loadUsersByOrgObjKey(companyKey, loginUser.getOrgKey());

            for (Iterator usersIterator = usersList.iterator(); usersIterator.hasNext();) {
                User companyUser = (User) usersIterator.next();
                if (topicBase.inAccessList(companyUser)) {
                    return true;
                }
            }

            List extDirectedOrgKeyList = CtuUtil.makeTokens(loginUser.getExtDirectedOrgList(), ",");

            for (String orgKeyStr : (List<String>) extDirectedOrgKeyList) {
                // Blank entries in the comma list are skipped.
                if (orgKeyStr.trim().length() > 0) {
                    int orgKey = -1;
                    try {
                        orgKey = Integer.parseInt(orgKeyStr);
                    } catch (Exception ignored) {
                    }
                    List extUsersList = this.userIF.loadUsersByOrgObjKey(companyKey, orgKey);

                    for (Iterator extUsersIterator = extUsersList.iterator(); extUsersIterator.hasNext();) {
                        User companyUser = (User) extUsersIterator.next();
                        if (topicBase.inAccessList(companyUser)) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * This is a linear scan over the project's topics. It returns null for a null project or when
     * nothing matches.
     */
    @Override
    public TopicBase getTopicByTopicObjKey(Project proj, int topicObjKey) {
        if (proj != null) {
            for (TopicBase tb : proj.getTopics()) {
                if (tb.getTopicObjKey() == topicObjKey) {
                    return tb;
                }
            }
        }
        return null;
    }

    /**
     * Type 2 is treated as a topic and type 3 as a task; any other type is visible. A null
     * loginUser fails any access-list check that applies.
     */
    @Override
    public boolean isWorkPackageVisible(User loginUser, WorkPackage wp, boolean isTopicCheckAccessList, boolean isTaskCheckAccessList, boolean isShowArchivedTopic, boolean isShowArchivedTask,
            boolean isShowSubTask) {
        if (wp == null) {
            return false;
        }
        if (wp.getWorkPackageType() == 2) {
            TopicBase topicBase = (TopicBase) wp;
            return ((isShowArchivedTopic) || (!topicBase.isArchived())) && ((!isTopicCheckAccessList) || ((loginUser != null) && (topicBase.inAccessList(loginUser))));
        }
        if ((wp.getWorkPackageType() == 3)) {
            TaskBase taskBase = (TaskBase) wp;
            // A task with a nonzero uda set passes the access-list check without a user.
            // isShowArchivedTask is also passed to isSubTask.
            return ((isShowSubTask) || (!taskBase.isSubTask(isShowArchivedTask))) && ((isShowArchivedTask) || (!taskBase.isArchived())) && ((!isTaskCheckAccessList) || (taskBase.getUdaSet() != 0)
                    || ((loginUser != null) && (taskBase.inAccessList(loginUser))));
        }
        return true;
    }

    @Override
    public boolean isTreeNodeVisible(User loginUser, TreeNode treeNode, boolean isTopicCheckAccessList, boolean isTaskCheckAccessList, boolean isShowArchivedTopic, boolean isShowArchivedTask,
            boolean isShowSubTask) {
        if (treeNode == null) {
            return false;
        }
        return isWorkPackageVisible(loginUser, (WorkPackage) treeNode.getValue(), isTopicCheckAccessList, isTaskCheckAccessList, isShowArchivedTopic, isShowArchivedTask, isShowSubTask);
    }

    /**
     * No user is given and both access checks are off, so only the archive and subtask flags
     * decide.
     */
    @Override
    public boolean isTreeNodeVisibleWithoutAccess(TreeNode treeNode, boolean isShowArchivedTopic, boolean isShowArchivedTask, boolean isShowSubTask) {
        return isTreeNodeVisible(null, treeNode, false, false, isShowArchivedTopic, isShowArchivedTask, isShowSubTask);
    }

    /**
     * This collects work packages from startingPoint downward. A doc holder project, or
     * isProjDocHolder, switches to the doc holding tree and forces three tier.
     */
    @Override
    public List<WorkPackage> getAllSpecWorkPackage(Project proj, boolean isProjDocHolder, int startingPoint, boolean containsSelf, SpecWorkPackageAuthCallBack specWpAuthCallBack) {
        List<WorkPackage> resultSpecWpList = new ArrayList();
        boolean isThreeTier = proj.getProjBase().isThreeTier();
        TreeRoot treeRoot = proj.getTreeRoot();
        if ((isProjDocHolder) || (proj.getProjBase().isDocHolder())) {
            isThreeTier = true;
            treeRoot = proj.getDocHoldingTreeRoot();
        }
        List<TreeNode> treeNodeList = null;
        // A startingPoint of 0 or the project key starts from the top-level nodes. Otherwise
        // containsSelf false starts from the children of startingPoint, and true starts from its
        // own node.
        if ((startingPoint == 0) || (startingPoint == proj.getProjObjKey())) {
            treeNodeList = treeRoot.getList(0);
        } else if (!containsSelf) {
            treeNodeList = treeRoot.getList(startingPoint);
        } else {
            TreeNode startingNode = treeRoot.getTreeNode(startingPoint);
            if (startingNode != null) {
                treeNodeList = new ArrayList();
                treeNodeList.add(startingNode);
            }
        }
        // A null callback includes subtasks and accepts every package. The task map is built only
        // for three tier with subtasks included.
        boolean containsSubTask = (specWpAuthCallBack == null) || (specWpAuthCallBack.containsSubTask());
        Map<Integer, List<TaskBase>> taskBaseMapByParentKey = null;
        if ((isThreeTier) && (containsSubTask)) {
            taskBaseMapByParentKey = taskIF.getTaskBaseMapByParentKey(proj, 0);
        }
        // This is reached when containsSelf is set and startingPoint has no tree node.
        // startingPoint is then looked up as a task key and added at level 1 if the callback
        // allows.
        if (treeNodeList == null) {
            if ((isThreeTier) && (containsSelf) && (containsSubTask)) {
                TaskBase childTaskBase = proj.getTaskByTaskObjKey(startingPoint);
                if ((specWpAuthCallBack == null) || ((specWpAuthCallBack.canIterate(childTaskBase)) && (specWpAuthCallBack.canAdd(childTaskBase, 1)))) {
                    resultSpecWpList.add(childTaskBase);
                }
            }
        } else {
            for (Iterator nodeIterator = treeNodeList.iterator(); nodeIterator.hasNext();) {
                TreeNode treeNode = (TreeNode) nodeIterator.next();
                resultSpecWpList = getWorkPackageDescendingChain(resultSpecWpList, treeNode, taskBaseMapByParentKey, isThreeTier, specWpAuthCallBack);
            }
        }
        return resultSpecWpList;
    }

    /**
     * canIterate and canAdd at level 1 gate the task added directly. containsSubTask decides
     * whether tasks are gathered at all.
     */
    public static abstract interface SpecWorkPackageAuthCallBack {

        public abstract boolean canIterate(WorkPackage workPackage);

        public abstract boolean canAdd(WorkPackage workPackage, int level);

        public abstract boolean containsSubTask();
    }

}
