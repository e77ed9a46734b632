package com.fenmetia.tm.server;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.InvalidParameterServerException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.app.AppConstants;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.LogUtil;
import com.fenmetia.tm.data.ProjUda;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.TaskBase;
import com.fenmetia.tm.data.TopicBase;
import com.fenmetia.tm.data.TreeNode;
import com.fenmetia.tm.data.TreeRoot;
import com.fenmetia.tm.data.UdaDef;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.dao.ModLogDaoIF;
import com.fenmetia.tm.data.dao.ObjectDaoIF;
import com.fenmetia.tm.data.dao.TaskDaoIF;
import com.fenmetia.tm.data.dao.TopicDaoIF;
import com.fenmetia.tm.db.GenKey;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class TopicIFImpl implements TopicIF {
    private final static Logger logger = LoggerFactory.getLogger(TopicIFImpl.class);
    @Autowired
    private ModLogDaoIF ModLogDao;
    @Autowired
    private ObjectDaoIF ObjectDao;
    @Autowired
    private TaskDaoIF TaskDao;
    @Autowired
    private TopicDaoIF TopicDao;
    @Autowired
    private GenKey genKey;
    @Autowired
    private ObjIF objIF;
    @Autowired
    private ResourceIF resourceIF;
    @Autowired
    private TaskFlowIF taskFlowIF;
    @Autowired
    private TaskIF taskIF;
    @Autowired
    private StatisticsIF statisticsIF;
    @Autowired
    private TriggerIF triggerIF;


    /**
     * Set topics as archived by given array of topic keys.
     */
    @Transactional
    public void setTopicsArchived(User user, Company company, Project project, FormSetting fs) {
        try {
            int companyKey = company.getCompanyKey();
            int projObjKey = project.getProjObjKey();
            int companyKey1 = companyKey;
            String docHolder = fs.getValue("isDocHolder");
            TreeRoot treeRoot = null;
            if (docHolder.equals("Y")) {
                treeRoot = project.getDocHoldingTreeRoot();
            } else {
                treeRoot = project.getTreeRoot();
            }
            List topicList = CtuUtil.makeTokens(fs.getValue("topicmove"), ",");
            Set affectParentObjKeys = new HashSet();
            // check the string to make sure they are
            // string of numbers and can be turned into integer.
            Iterator iter = topicList.iterator();
            int tmpKey = 0;
            while (iter.hasNext()) {
                String tmpKeyStr = (String) iter.next();
                try {
                    tmpKey = Integer.parseInt(tmpKeyStr);
                    if (!project.hasTopic(tmpKey)) {
                        throw new InvalidParameterServerException("invalid key:" + tmpKeyStr);
                    }
                    TreeNode treeNode = treeRoot.getTreeNode(tmpKey);
                    TopicBase topicBase = (TopicBase) treeNode.getValue();
                    affectParentObjKeys.add(topicBase.getParentObjKey());
                } catch (java.lang.NumberFormatException e) {
                    logger.info("<-accident->--Wrong Number:" + tmpKeyStr);
                    throw new InvalidParameterServerException("invalid key:" + tmpKeyStr);
                }
            }
            CtuResourceBundle rb = user.getResourceBundle();
            List oldTopicBaseList = new ArrayList();
            String isArchivedFlag = "Y";
            iter = topicList.iterator();
            int tmpTopicObjKey = 0;
            StringBuilder log = null;

            int userKey = 0;
            if (!fs.getValue("create_by_user_id").equals("")) {
                userKey = fs.getInt("create_by_user_key", 100);
            } else {
                userKey = user.getUserKey();
            }

            while (iter.hasNext()) {
                tmpTopicObjKey = Integer.parseInt((String) iter.next());
                // assemble log message
                log = new StringBuilder();
                TopicDao.archiveTopic(tmpTopicObjKey);
                if (!fs.getValue("api_user_id").isEmpty()) {
                    String api_key = rb.getString("wm.label.doc_actual_modified_by");
                    log.append(api_key).append(":").append(fs.getValue("api_user_id")).append('\n');
                }
                String action = rb.getString("wm.label.doc_is_archived");
                LogUtil.makeChangeLog(log, action, "N", isArchivedFlag, rb, true);
                TreeNode treeNode = treeRoot.getTreeNode(tmpTopicObjKey);
                TopicBase topicBase = (TopicBase) treeNode.getValue();
                oldTopicBaseList.add(topicBase);
                //update topic count
                boolean isArch = topicBase.isArchived();
                boolean isNewTopic = false;
                boolean setArch = true;
                updateTopicCount(companyKey1, projObjKey, setArch, isArch, isNewTopic);
                if (log.length() > 0) {
                    ModLogDao.createModLog(companyKey1, tmpTopicObjKey, userKey, log.toString());
                }
            }
            Iterator parentIter = affectParentObjKeys.iterator();
            while (parentIter.hasNext()) {
                Integer integer = (Integer) parentIter.next();
                int affectParentKey = integer.intValue();
                int activeSubCount1 = TopicDao.countActiveTopicByParent(
                        company.getCompanyKey(), project.getProjObjKey(), affectParentKey);
                boolean hasActiveTopics = activeSubCount1 > 0;
                if (!hasActiveTopics) {
                    TopicDao.clearContainTopicsFlag(affectParentKey);
                }
            }
            // remove obj caches of each topic key
            try {
                iter = topicList.iterator();
                while (iter.hasNext()) {
                    int topicObjKey = Integer.parseInt((String) iter.next());
                    objIF.removeCachedObject(companyKey1, topicObjKey);

                    if (company.hasRMModule() && project.getProjBase().isProjResourceEnabled() && !docHolder.equals("Y")) {
                        // remove cached time phased data on the current task
                        resourceIF.removeResourceEstimateCache(companyKey1, topicObjKey);
                        //remove the corresponding ResourceUsage by topicObjKey
                        resourceIF.releaseResourceUsagesByTopic(company, topicObjKey);
                        //update all time phased cache data whose parent has the key of current toipcobjkey
                        resourceIF.removeResourceEstimateCache(company, project, topicObjKey);
                    }
                    //clear related todo
                    int to_do_type = 6;
                    List toDoslist = taskFlowIF.loadToDoForObjKey(project.getProjObjKey(), topicObjKey);
                    taskFlowIF.deleteToDo(project.getProjObjKey(), to_do_type, topicObjKey, 2, companyKey1, toDoslist);
                }

            } catch (Exception ex) {
                logger.warn("removeResourceEstimateCache Exception:" + ex);
            }

            if (company.hasRMModule() && project.getProjBase().isProjResourceEnabled()) {
                resourceIF.removeResourceEstimateCache(companyKey1, project.getProjObjKey());
                resourceIF.removeAllCachedResourceUsageSummaryData();
            }

            parentIter = affectParentObjKeys.iterator();
            while (parentIter.hasNext()) {
                Integer integer = (Integer) parentIter.next();
                int affectParentKey = integer.intValue();
                //remove cache
                objIF.removeCachedObject(companyKey1, affectParentKey);
            }

            if (project.getProjBase().isGanttEnabled()) {
                int topicObjKey;
                Iterator iterator = topicList.iterator();
                while (iterator.hasNext()) {
                    // update the statistics
                    topicObjKey = Integer.parseInt((String) iterator.next());
                    statisticsIF.updateTaskTraceToStastisticsByTopic(company, project, topicObjKey,
                            true, false);
                }
            }

            // execute trigger program if appropriate for each topic
            Iterator itx = oldTopicBaseList.iterator();
            while (itx.hasNext()) {
                logger.debug("search for applicable triggers");
                TopicBase oldTopicBase = (TopicBase) itx.next();
                TopicBase newTopicBase = getTopicBase(companyKey, oldTopicBase.getTopicObjKey());
                triggerIF.passTriggers(newTopicBase, oldTopicBase, companyKey, project, user);
            }
            //remove cache
            objIF.removeCachedObject(companyKey1, project.getProjObjKey());
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }

    }

    // generate a new TopicBase instance with given info
    @Transactional
    public TopicBase genNewTopicBaseByCopy(Company company, User user,
                                               Project project, TopicBase oldTopicBase, int targetTopicKey,
                                               boolean hasTopic, boolean hasTask, int seqNo,
                                               boolean onlyCopyNecessaryValue) {

        int userKey = user.getUserKey();
        String userId = user.getUserID();
        String userName = user.getUserName();
        int projObjKey = project.getProjObjKey();
        ProjUda projUda = project.getProjUda();
        List udaList = projUda.getTopicUdaOrder();
        String accessList = "*";
        String userGroupAccessList = "*";
        String subTeamAccessList = "*";
        String orgAccessList = "*";
        float percentCompletion = oldTopicBase.getPercentCompletion();
        String[] udaArray = oldTopicBase.getUdaArray();
        String[] tmpUdaArray = (String[]) udaArray.clone();
        String knowledgeType = oldTopicBase.getKnowledgeTypes();
        // for everything being copied, keep the value
        int topicOwnerKey = 0;
        if (onlyCopyNecessaryValue) {
            topicOwnerKey = 0;
            //reset the value of uda
            Iterator iterator = udaList.iterator();
            while (iterator.hasNext()) {
                UdaDef udaDef = (UdaDef) iterator.next();
                boolean isRequired = udaDef.isRequired();
                if (!isRequired) {
                    tmpUdaArray[ProjUda.udaLevelRefNo_2_SeqBasedOnZero(udaDef.getRefNo())] = "";
                }
            }

            //set knowledge type to empty
            knowledgeType = "";
        } else {
            topicOwnerKey = oldTopicBase.getTopicOwnerKey();
            //leave progress same
            //copy uda values
            Iterator iterator = udaList.iterator();
            while (iterator.hasNext()) {
                UdaDef udaDef = (UdaDef) iterator.next();
                tmpUdaArray[ProjUda.udaLevelRefNo_2_SeqBasedOnZero(udaDef.getRefNo())] = oldTopicBase.getUdaValue(udaDef.getRefNo());
            }

            //leave knowledge type same
            knowledgeType = oldTopicBase.getKnowledgeTypes();
        }

        String hasTaskFlag = hasTask ? "Y" : "N";
        String hasTopicFlag = hasTopic ? "Y" : "N";

        // generate a topic object key for the new topic object
        int topicObjKey = genKey.genKey("obj_key");

        // generate the new topic table info
        return new TopicBase(topicObjKey, projObjKey,
                targetTopicKey, 0, "", "",
                topicOwnerKey, "", "", 0, "", "",
                0, 0, null, "",
                seqNo, null, null,
                userKey, userId, userName, "N",
                oldTopicBase.getTopicSummary(), "",
                accessList, userGroupAccessList, subTeamAccessList, orgAccessList,
                "N", hasTopicFlag, hasTaskFlag, "N",
                "N", "N",
                "N", "N", "N", oldTopicBase.getContainSubTopicFlag(), "N", "N",
                0, 0, 0, 0, 0, 0,
                percentCompletion, oldTopicBase.getEarlyStart(), oldTopicBase.getEarlyFinish(),
                oldTopicBase.getLateStart(), oldTopicBase.getLateFinish(),
                oldTopicBase.getActualStart(), oldTopicBase.getActualFinish(), oldTopicBase.getEstimatedFinish(),
                oldTopicBase.getRemainingDuration(), oldTopicBase.getOriginalDuration(), oldTopicBase.getActualDuration(), oldTopicBase.getDurationAtCompletion(),
                oldTopicBase.getBaselineDuration(), oldTopicBase.getTotalFloat(), oldTopicBase.getStartDateVariance(), oldTopicBase.getFinishDateVariance(),
                tmpUdaArray[0], tmpUdaArray[1], tmpUdaArray[2], tmpUdaArray[3], tmpUdaArray[4],
                tmpUdaArray[5], tmpUdaArray[6], tmpUdaArray[7], tmpUdaArray[8], tmpUdaArray[9],
                tmpUdaArray[10], tmpUdaArray[11], tmpUdaArray[12],
                tmpUdaArray[13], tmpUdaArray[14], tmpUdaArray[15],
                tmpUdaArray[16], tmpUdaArray[17], tmpUdaArray[18],
                tmpUdaArray[19], tmpUdaArray[20], tmpUdaArray[21],
                tmpUdaArray[22], tmpUdaArray[23], tmpUdaArray[24],
                tmpUdaArray[25], tmpUdaArray[26], tmpUdaArray[27],
                tmpUdaArray[28], tmpUdaArray[29], tmpUdaArray[30],
                tmpUdaArray[31], tmpUdaArray[32], tmpUdaArray[33],
                tmpUdaArray[34], tmpUdaArray[35], tmpUdaArray[36],
                tmpUdaArray[37], tmpUdaArray[38], tmpUdaArray[39],
                knowledgeType,
                oldTopicBase.isMilestone() ? "Y" : "N" //MSPROJECT
                , oldTopicBase.getDocSecurityPolicyKey(), oldTopicBase.getDocSecurityPolicyName());

    }

    // insert a copy of the given task under its parent
    @Transactional
    public void pureCopyTask(Company company, TaskBase oldTaskBase, int parentType) {
        // parent type defaults to topic
        if (parentType == 0) {
            parentType = 2;
        }
        int projObjKey = oldTaskBase.getProjObjKey();
        int companyKey = company.getCompanyKey();
        int udaSet = oldTaskBase.getUdaSet();
        int taskObjKey = oldTaskBase.getTaskObjKey();
        int parentObjKey = oldTaskBase.getParentObjKey();
        int processKey = oldTaskBase.getProcessKey();
        int stateKey = oldTaskBase.getStateKey();
        int taskOwnerKey = oldTaskBase.getTaskOwnerKey();
        String taskId = oldTaskBase.getTaskId();
        String taskDesc = oldTaskBase.getTaskDesc();
        String accessList = oldTaskBase.getAccessList();
        String userGroupAccessList = oldTaskBase.getUserGroupAccessList();
        String subTeamAccessList = oldTaskBase.getSubTeamAccessList();
        String orgAccessList = oldTaskBase.getOrgAccessList();
        int sdaSet = oldTaskBase.getSdaSet();
        int createdBy = oldTaskBase.getCreatedBy();
        String[] sdaArray = oldTaskBase.getSdaArray();
        String[] udaArray = oldTaskBase.getUdaArray();
        String knowledgeType = oldTaskBase.getKnowledgeTypes();
        String isMilestoneFlag = oldTaskBase.getIsMilestoneFlag();
        String lockedColumnsRefNumbers = oldTaskBase.getLockedColumnsRefNumbers();

        //record the relations
        ObjectDao.createObjRef(companyKey, taskObjKey, 3);

        //add the new task under the project process tree
        int percentageEstMethod = oldTaskBase.getPercentageEstMethod();
        int weight = oldTaskBase.getNormalWeight();
        int absWeight = oldTaskBase.getAbsWeight();
        int seqNo = 999999;
        // tasks with uda set 0 are placed after the last sibling under the parent
        if (udaSet == 0) {
            seqNo = TaskDao.getTasksMaxSeqNoByParentObjKey(projObjKey, parentObjKey, udaSet) + 1;
        }
        TaskDao.createTask(taskObjKey, companyKey, projObjKey, parentObjKey, seqNo,
                processKey, stateKey, taskOwnerKey, createdBy, taskId, (taskDesc.equals("") ? " " : taskDesc),
                accessList, userGroupAccessList, subTeamAccessList, orgAccessList,
                udaSet, sdaSet, percentageEstMethod, weight, absWeight,
                sdaArray[0], sdaArray[1], sdaArray[2], sdaArray[3], sdaArray[4],
                sdaArray[5], sdaArray[6], sdaArray[7], sdaArray[8], sdaArray[9],
                sdaArray[10], sdaArray[11], sdaArray[12], sdaArray[13], sdaArray[14],
                sdaArray[15], sdaArray[16], sdaArray[17], sdaArray[18], sdaArray[19],
                udaArray[0], udaArray[1], udaArray[2], udaArray[3], udaArray[4],
                udaArray[5], udaArray[6], udaArray[7], udaArray[8], udaArray[9],
                udaArray[10], udaArray[11], udaArray[12], udaArray[13], udaArray[14],
                udaArray[15], udaArray[16], udaArray[17], udaArray[18], udaArray[19],
                udaArray[20], udaArray[21], udaArray[22], udaArray[23], udaArray[24],
                udaArray[25], udaArray[26], udaArray[27], udaArray[28], udaArray[29],
                udaArray[30], udaArray[31], udaArray[32], udaArray[33], udaArray[34],
                udaArray[35], udaArray[36], udaArray[37], udaArray[38], udaArray[39],
                knowledgeType, isMilestoneFlag
                , taskObjKey + AppConstants.MSPROJ_UNIQUE_ID_BIAS,
                "N"
                , lockedColumnsRefNumbers);

        // update parent topic contain task flag
        taskIF.updateHasTaskFlag(companyKey, parentObjKey, parentType, udaSet, true);
    }

    @Transactional
    public void pureCopyTopic(Company company, TopicBase oldTopicBase) {

        int projObjKey = oldTopicBase.getProjObjKey();
        int companyKey = company.getCompanyKey();
        int topicObjKey = oldTopicBase.getTopicObjKey();
        int parentObjKey = oldTopicBase.getParentObjKey();
        int processKey = oldTopicBase.getProcessKey();
        int stateKey = oldTopicBase.getStateKey();
        int topicOwnerKey = oldTopicBase.getTopicOwnerKey();
        int seqNo = oldTopicBase.getSeqNo();
        int createdBy = oldTopicBase.getCreatedBy();
        String topicSummary = oldTopicBase.getTopicSummary();
        String topicDesc = oldTopicBase.getTopicDesc();
        String accessList = oldTopicBase.getAccessList();
        String userGroupAccessList = oldTopicBase.getUserGroupAccessList();
        String subTeamAccessList = oldTopicBase.getSubTeamAccessList();
        String orgAccessList = oldTopicBase.getOrgAccessList();
        String containSubTopicFlag = oldTopicBase.getContainSubTopicFlag();
        String isDocHolderFlag = oldTopicBase.getIsDocHolderFlag();
        String[] udaArray = oldTopicBase.getUdaArray();
        String knowledgeType = oldTopicBase.getKnowledgeTypes();
        String isMilestoneFlag = oldTopicBase.getIsMilestoneFlag();
        int docSecurityPolicyKey = oldTopicBase.getDocSecurityPolicyKey();

        //record the object tree
        ObjectDao.createObjRef(companyKey, topicObjKey, 2);

        //add the new topic under the project document tree
        TopicDao.createTopic(topicObjKey, companyKey, projObjKey, parentObjKey, processKey,
                stateKey, topicOwnerKey, seqNo, createdBy, topicSummary, topicDesc,
                accessList, userGroupAccessList, subTeamAccessList, orgAccessList,
                containSubTopicFlag, isDocHolderFlag,
                udaArray[0], udaArray[1], udaArray[2], udaArray[3], udaArray[4],
                udaArray[5], udaArray[6], udaArray[7], udaArray[8], udaArray[9],
                udaArray[10], udaArray[11], udaArray[12], udaArray[13],
                udaArray[14], udaArray[15], udaArray[16], udaArray[17],
                udaArray[18], udaArray[19], udaArray[20], udaArray[21],
                udaArray[22], udaArray[23], udaArray[24], udaArray[25],
                udaArray[26], udaArray[27], udaArray[28], udaArray[29],
                udaArray[30], udaArray[31], udaArray[32], udaArray[33],
                udaArray[34], udaArray[35], udaArray[36], udaArray[37],
                udaArray[38], udaArray[39], knowledgeType, isMilestoneFlag,
                docSecurityPolicyKey);
        //update the new topic's parent
        TopicDao.setHasTopicAndContainTopicsFlag(parentObjKey);

    }
}
