/*
 * Implements project services as a Spring service: importing an MPP file into a new project,
 * ordering and counting project members, collecting the project, topic and task keys a user may
 * see, refreshing a cached project's team, and checking that constrained field values are unique
 * among unarchived items. Data access goes through the injected project, subteam, task, topic and
 * finance-project DAOs, plus the user and task services. Validation steps add messages to a shared
 * ValidationException and mark the matching form labels, so all problems are thrown together once
 * checks finish. Several methods fill lists or maps passed in by the caller instead of returning
 * new ones.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.common.AccessViolationServerException;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.Literal;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.TimestampedObjectCacheManager;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.ProjAttribute;
import com.fenmetia.tm.data.ProjBia;
import com.fenmetia.tm.data.ProjMember;
import com.fenmetia.tm.data.ProjSubTeamBase;
import com.fenmetia.tm.data.ProjSubTeamMember;
import com.fenmetia.tm.data.ProjTeam;
import com.fenmetia.tm.data.ProjUda;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.ProjectBase;
import com.fenmetia.tm.data.TaskBase;
import com.fenmetia.tm.data.TopicBase;
import com.fenmetia.tm.data.TreeNode;
import com.fenmetia.tm.data.TreeRoot;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.dao.FinanceProjectDaoIF;
import com.fenmetia.tm.data.dao.ProjSubTeamDaoIF;
import com.fenmetia.tm.data.dao.ProjectDaoIF;
import com.fenmetia.tm.data.dao.TaskDaoIF;
import com.fenmetia.tm.data.dao.TopicDaoIF;
import com.fenmetia.tm.db.DBUtil;
import com.fenmetia.tm.server.fulltextsearch.ProjIndexBuilder;
import com.fenmetia.tm.server.project.ImportMppIF;
import com.fenmetia.tm.server.project.MppToNewProject;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class ProjectIFImpl extends TimestampedObjectCacheManager implements UserIFListener, ProjectIF {

    @Autowired
    private ProjectDaoIF ProjectDao;

    @Autowired
    private ProjSubTeamDaoIF ProjSubTeamDao;

    @Autowired
    private TaskDaoIF TaskDao;

    @Autowired
    private TopicDaoIF TopicDao;

    @Autowired
    private UserIF userIF;

    @Autowired
    private DBUtil dbUtil;

    @Override
    public List sortProjMembersByUserID(List projMembersList) {
        HashMap idToProjMemberMap = new HashMap();
        List ViewAllMembers = new LinkedList();

        //====================================================================================================
        // e.g. memberList data : [u01, u10, u02, u20, U30, U1, u2, U3, u2, u02, U03, u03]
        //====================================================================================================
        if (projMembersList == null || !(projMembersList.size() > 0)) {
            return ViewAllMembers;
        } else {
            // filter repetitive items
            for (int i = 0; i < projMembersList.size(); i++) {
                ProjMember member = (ProjMember) projMembersList.get(i);
                String userID = member.getId();
                // Keys are case-sensitive, so only the first member seen for an exact id is kept;
                // "u02" and "U02" both survive as separate entries.
                if (idToProjMemberMap.containsKey(userID) == false) {
                    idToProjMemberMap.put(userID, member);
                }
            }

            // Sort by user id
            String[] userIDs = new String[idToProjMemberMap.size()];
            Set keySets = idToProjMemberMap.keySet();
            Iterator it = keySets.iterator();
            int countIndex = 0;
            while (it.hasNext()) {
                String userID = (String) it.next();
                userIDs[countIndex++] = new String(userID);
            }
            // The sort is stable, but the ids arrive in HashMap iteration order, so ids differing
            // only in case may come out in any order.
            Arrays.sort(userIDs, String.CASE_INSENSITIVE_ORDER);

            for (int i = 0; i < userIDs.length; i++) {
                String userID = userIDs[i];
                ProjMember user = (ProjMember) idToProjMemberMap.get(userID);
                ViewAllMembers.add(user);
            }
        }
        return ViewAllMembers;
    }

    private static final Logger logger = LoggerFactory.getLogger(ProjectIF.class);
    @Autowired
    private TaskIF taskIF;
    @Autowired
    private FinanceProjectDaoIF financeProjectDao;

    @Override
    public int importMPPFile(Company company, User user, FormSetting fs, CtuResourceBundle rb)
            throws ServerException, ValidationException {
        logger.debug("start to import mpp file ...");

        // business validation
        if (!canCreateProject(user)) {
            logger.warn("user " + user.getUserKey() + " has no auth to create projects");
            throw new AccessViolationServerException(
                    "user " + user.getUserKey() + " has no auth to create projects");
        }

        int companyKey = company.getCompanyKey();
        ImportMppIF inst;
        ValidationException ve = new ValidationException();
        // Project name is required, while budget and authorization date may be blank; each failure
        // only adds to ve and does not stop the remaining checks.
        BasicValidation.validateEmpty(fs, "proj_name", false, ve);

        BasicValidation.validateLong(fs, "budget", true, ve);
        processDate(fs, "authorized_at", null, 0, true, ve);

        // An owner id is checked only when the form sends one; an unknown id is reported as a
        // validation message.
        if (fs.containsKey("proj_owner_id")) {
            String ownerID = ((String) fs.getValue("proj_owner_id")).trim();
            User owner = user;
            owner = userIF.getUserByUserID(company, ownerID);
            if (owner == null) {
                ve.addMessage("msg.validation.invalid_proj_owner_id");
                fs.markLabel("proj_owner_id");
            }
        }
        checkProjectIdIsSingle(ve, fs, companyKey);

        // All collected messages are thrown at once, before any file is read or any project is
        // saved.
        if (ve.hasMessage()) {
            throw ve;
        }

        inst = new MppToNewProject(companyKey, fs, user, getEnabledUdasetAllConstraint(company, "N"), rb);
        // read() must come before save(), and getProject() is used only after save() to get the
        // stored key.
        inst.read();
        inst.save();

        ProjIndexBuilder _task = new ProjIndexBuilder(company.getDomainId(),
                company.getCompanyId(), inst.getProject().getProjObjKey());
        // run() is called directly on the current thread, so indexing finishes before the key is
        // returned.
        _task.run();
        return inst.getProject().getProjObjKey();
    }

    @Override
    public void checkProjectIdIsSingle(ValidationException ve, FormSetting fs, int companyKey)
            throws ServerException {
        String projID = ((String) fs.getValue("proj_id")).trim();
        if (projID.length() > 0 && !isProjIdSingle(projID, companyKey, 0)) {
            ve.addMessage("msg.validation.proj_id_does_not_repeat");
            fs.markLabel("proj_id");
        }
    }

    @Override
    @Transactional
    public List<List<Integer>> importMPPFileToUpdateProj(Company company, User user, int projObjKey,
            String mppFileName, FormSetting<?> fs, CtuResourceBundle rb)
            throws ServerException, ValidationException {
        return new ArrayList<List<Integer>>();
    }
    @Override
    public List getProjectElementsBySequence(Company company, ProjectPath pp) throws ServerException {

        List result = new LinkedList();
        result.add(pp.getProject().getProjObjKey());

        List topics = pp.getProject().getTreeRoot().getNodeTree();
        List docTopics = pp.getProject().getDocHoldingTreeRoot().getNodeTree();
        // Document-tree topics are appended after the main tree's topics, so they come last in the
        // three-tier ordering.
        topics.addAll(docTopics);

        List tasks = taskIF.loadTasksByProject(pp.getProjObjKey(), 0);
        boolean isThreeTier = pp.getProject().getProjBase().isThreeTier();

        for (int i = 0; tasks != null && i < tasks.size() && !isThreeTier; i++) {
            TaskBase task = (TaskBase) tasks.get(i);
            Integer taskKey = task.getTaskObjKey();
            result.add(taskKey);
        }

        // then check task placement:
        for (int i = 0; i < topics.size() && isThreeTier; i++) {
            TreeNode topic = (TreeNode) topics.get(i);
            int iTopicKey = topic.getNodeKey();
            result.add(iTopicKey);

            // The full task list is scanned once per topic, so only tasks whose parent key equals
            // the topic key are placed under it.
            for (int j = 0; j < tasks.size(); j++) {
                TaskBase task = (TaskBase) tasks.get(j);
                int iParentKey = task.getParentObjKey();
                int iTaskKey = task.getTaskObjKey();
                if (iTopicKey == iParentKey) {
                    result.add(iTaskKey);
                }
              }
        }

        return result;
    }

    /**
     * The id is unique when the finance DAO counts zero matching projects for the company and the
     * given project key.
     */
    private boolean isProjIdSingle(String projId, int compayKey, int projKey) {
        int duplicateProjCount = financeProjectDao.findProjectsWithId(compayKey, projKey, projId);
        return duplicateProjCount == 0;
    }
    @Override
    public void resetProjTeamByProjectKey(Company company, int projObjKey) throws ServerException {
        int companyKey = company.getCompanyKey();
        Project cachedProj = getCachedProject(companyKey, projObjKey);
        if (cachedProj != null) {
            removeCachedProjTeam(projObjKey);
            ProjTeam projTeam = getProjTeam(company, projObjKey);
            ProjAttribute projAttr = getProjAttribute(company, cachedProj.getProjBase(), projTeam);
            cachedProj.setProjTeam(projTeam);
            cachedProj.setProjAttribute(projAttr);
        }
    }

    @Override
    @Transactional
    public void enableProjectResourceFlag(int companyKey, int projObjKey) {
        ProjectDao.updateResourceFlag(companyKey, projObjKey);
    }

    @Override
    @Deprecated
    public List<ProjSubTeamBase> getSubteamList(int projObjKey) {
        return ProjSubTeamDao.loadProjSubTeams(projObjKey);
    }

    @Override
    public List<ProjSubTeamBase> getAllCompanySubteamList(int companyKey) {
        return ProjSubTeamDao.loadAllCompanyProjSubTeams(companyKey);
    }
    @Override
    public List<ProjSubTeamMember> getMembersOfSubteam(int subteamKey) {
        return ProjSubTeamDao.loadProjSubTeamMembers(subteamKey);
    }

    @Override
    public void getAllObjKeysOnThisProject(Project project, User user, List parentObjKeys, int companyKey, int udaSet,
            boolean canMange) throws ServerException {

        boolean checkTopicAccess = project.getProjBase().checkTopicAccess();
        boolean checkTaskAccess = project.getProjBase().checkTaskAccess();
        Integer projKey = project.getProjObjKey();
        TreeRoot treeRoot = project.getTreeRoot();
        parentObjKeys.add(projKey + "");
        List nodeList = treeRoot.getAllNodesInOrder();
        Iterator nodeIt = nodeList.iterator();
        while (nodeIt.hasNext()) {
            boolean canAddParentKey = true;
            TreeNode treeNode = (TreeNode) nodeIt.next();
            TopicBase topicBase = (TopicBase) treeNode.getValue();
            Integer parentObjKey = topicBase.getTopicObjKey();
            // A topic counts only when the user is in its own access list and in the access list
            // of every node in the chain returned for it; a single missing entry excludes it.
            if (checkTopicAccess && !canMange) {
                boolean isInAccess = topicBase.inAccessList(user);
                if (!isInAccess) {
                    canAddParentKey = false;
                } else {
                    List childrenList = treeRoot.getTreeNodeChain(parentObjKey);
                    Iterator childrenIt = childrenList.iterator();
                    while (childrenIt.hasNext() && canAddParentKey == true) {
                        TreeNode parentTreeNode = (TreeNode) childrenIt.next();
                        TopicBase topicBaseParent = (TopicBase) parentTreeNode.getValue();
                        boolean isInAccessList = topicBaseParent.inAccessList(user);
                        if (!isInAccessList) {
                            canAddParentKey = false;
                        }
                    }
                }
            }
            if (canAddParentKey) {
                parentObjKeys.add(parentObjKey + "");
            }
        }
        // Tasks are looked up only under keys already in the list, so tasks under hidden topics
        // are not returned and do not need a separate check.
        List taskList = taskIF.findTasksByUdaSetAndParentKeys(companyKey, projKey, udaSet, parentObjKeys);
        Iterator taskIt = taskList.iterator();

        while (taskIt.hasNext()) {
            boolean canAddParentKey = true;
            TaskBase taskBase = (TaskBase) taskIt.next();
            Integer parentObjKey = taskBase.getTaskObjKey();
            // Tasks are checked only against their own access list, not against any ancestor.
            if (checkTaskAccess && !canMange) {
                boolean isInAccess = taskBase.inAccessList(user);
                if (!isInAccess) {
                    canAddParentKey = false;
                }
            }
            if (canAddParentKey) {
                parentObjKeys.add(parentObjKey + "");
            }
        }
    }

    @Override
    public ProjectBase getCompanyDocCenter(int companyKey) {
        return ProjectDao.loadDocCenter(companyKey);
    }

    @Override
    public void calProjMember(Company company, List<ProjMember> projectMembers, ProjMember projOwner,
            HashMap sumMember, HashMap activeMember, HashMap suspendedMember) {
        if (projectMembers == null || projectMembers.isEmpty()) {
            return;
        }
        for (ProjMember pm : projectMembers) {
            for (User u : pm.getUsers()) {
                // Every user of every member is counted in the total, including the owner and
                // suspended users.
                sumMember.put(u.getUserKey() + "", u.getUserKey() + "");

                if (u.isArchived()) { // 탈퇴한회원
                    suspendedMember.put(u.getUserKey() + "", u.getUserKey() + "");
                }

                if (u.isSuspended() || projOwner == null || projOwner.getMemberKey() == u.getUserKey()) {// suspended members and the owner are not counted as active; without an owner nobody is
                    continue;
                }

                if (u.isActive()) { // 활성회원
                    activeMember.put(u.getUserKey() + "", u.getUserKey() + "");
                }
            }
        }
    }

    private HashSet<Integer> getNonArchiveTaskObjKey(Project project) {
        // Walks the task tree level by level, starting from the project key. A task is collected
        // and expanded only when it is not archived, so the descendants of an archived task are
        // never reached even if they are not archived themselves.
        HashSet<Integer> taskObjKeys = new HashSet<Integer>();
        LinkedList<Integer> q = new LinkedList<Integer>();
        q.add(project.getProjObjKey());
        while(!q.isEmpty()) {
            int curSize = q.size();
            // curSize holds the number of keys in the current level, so one pass of the inner loop
            // handles a single tree depth.
            while(curSize > 0) {
                int parentObjKey = q.poll();
                for(TaskBase task:project.getTasks()) {
                    if(task.getParentObjKey() == parentObjKey && !task.isArchived()) {
                        q.add(task.getTaskObjKey());
                        taskObjKeys.add(task.getTaskObjKey());
                    }
                }
                curSize--;
            }

        }
        return taskObjKeys;
    }

    /**
     * Collects every task of the project that is not reachable through unarchived parents, then
     * adds the archived keys stored in the database. The set removes duplicates between the two
     * sources.
     */
    private HashSet<Integer> getArchivedTaskObjKey(Project project) {
        HashSet<Integer> taskObjKey = new HashSet<Integer>();
        HashSet<Integer> nonArchived = getNonArchiveTaskObjKey(project);
        for(TaskBase task: project.getTasks()) {
            if(!nonArchived.contains(task.getTaskObjKey())) {
                taskObjKey.add(task.getTaskObjKey());
            }
        }

        List<Integer> archivedTaskObjKeys = TaskDao.getArchivedTaskObjKeyInProject(project.getProjObjKey());
        for(Integer task:archivedTaskObjKeys) {
            if(!taskObjKey.contains(task)) {
                taskObjKey.add(task);
            }
        }
        return taskObjKey;
    }
    // checks that the values of the constrained fields are not used by another unarchived item of the project
    @Override
    public boolean validateUniqueConstraint(int companyKey, Project proj, CtuResourceBundle rb, List<Integer> objKeys, String[] udaValues , String[] sdaValues, String constraints, int uda_set, String topic_summary, List errKey, List composedKey)
            throws ServerException {
        boolean isPass = false;//success
        // An empty constraint list always passes without touching errKey or composedKey.
        if (constraints.equals("")) {
            return true;
        }

        if (udaValues == null) {
            throw new ServerException("UdaEnabled object is NULL!!");
        }
        HashMap refNoToNameMap = makeXdaRefNotoXdaName(proj, uda_set);
        int refNo = -1;
        List constraints_str = CtuUtil.makeTokens(constraints, ",");
        StringBuilder sql = new StringBuilder();

        StringBuilder compose = new StringBuilder();
        String xdaName = null;
        String xdaValue = "";
        for(int i= 0; i < constraints_str.size(); i++) {
            String constraint = (String)constraints_str.get(i);
            refNo = -1;
            try {
                // A non-numeric token stops the whole check with a ServerException instead of
                // being skipped.
                refNo = Integer.parseInt(constraint);
            } catch(Exception ex) {
                logger.warn("Parsing constraint failed!!");
                throw new ServerException("Parsing constraint failed!!");
            }

            xdaName = (String) refNoToNameMap.get(constraint);

            xdaValue = "";

            // Among BIA references only 2000 (topic summary) is handled, and only for topics; any
            // other BIA number leaves xdaValue empty, so the method returns true at the check
            // below.
            if (ProjBia.isBiaRefNo(refNo)) {
                switch (refNo) {

                    case 2000:
                        if (uda_set == 1){
                            sql.append(" AND topic_summary like '"+dbUtil.escapeSpecialCharacters4LikeCondition(topic_summary)+"' ");
                            errKey.add("topic_summary");

                            xdaValue = new String(topic_summary);
                        }
                    break;

                    default:
                        break;
                }
            } else if (sdaValues != null && refNo >= 10000) {

                // A reference of 10000 or above selects an SDA field by offset: 10003 reads
                // sdaValues[3] and filters column t.sda3.
                int sdaRefNo = refNo - 10000;
                xdaValue = sdaValues[sdaRefNo];

                sql.append(" AND t.sda"+ sdaRefNo + " like '"+ dbUtil.escapeSpecialCharacters4LikeCondition(xdaValue) +"' ");
                errKey.add("sda"+sdaRefNo);

            } else {

                // Any other reference is a UDA number: its column is uda plus the number, and its
                // value is taken from the position given by udaLevelRefNo_2_SeqBasedOnZero.
                xdaValue = udaValues[ProjUda.udaLevelRefNo_2_SeqBasedOnZero(refNo)];

                sql.append(" AND t.uda"+ refNo +" like '"+ dbUtil.escapeSpecialCharacters4LikeCondition(xdaValue) +"' ");
                errKey.add("uda"+refNo);

            }

            // An early return here leaves errKey holding the entries already added for this and
            // earlier constraints, and composedKey unchanged.
            if (xdaValue == null || xdaValue.equals("")) {
                // don't test duplication when any of the constraints are empty
                return true;
            }

            if (compose.length() > 0) {
                compose.append(", ");
            }
            compose.append(taskIF.makeComposedKey(xdaName, xdaValue));
        }
        // composedKey gets one entry only after every constrained value is non-empty.
        composedKey.add(compose.toString());

        // Topics have no uda_set filter; tasks are limited to the same set.
        if(uda_set != 1) {
            sql.append(" AND t.uda_set = "+uda_set);
        }
        // The keys in objKeys are excluded so that the item being saved is not counted as its own
        // duplicate.
        if(objKeys != null && objKeys.size() > 0) {
            if(uda_set != 1) {
                sql.append(" AND t.task_obj_key NOT IN( ");
            } else {
                sql.append(" AND t.topic_obj_key NOT IN( ");
            }
            for(int i=0;i < objKeys.size(); i++) {
                if(i>0)
                    sql.append(",");
                sql.append(""+objKeys.get(i));
            }
            sql.append(" ) ");
        }
        sql.append(" AND t.is_archived_flag = 'N' ");
        sql.append(" AND t.proj_obj_key = " + proj.getProjObjKey());

        List lis = new LinkedList();

        if(uda_set != 1) {
            // For constraints "5,10002", uda_set 3 and objKeys [7], the condition reads: AND
            // t.uda5 like '…' AND t.sda2 like '…' AND t.uda_set = 3 AND t.task_obj_key NOT IN( 7 )
            // AND t.is_archived_flag = 'N' AND t.proj_obj_key = the project key.
            lis = TaskDao.findTasks(companyKey, new Literal(sql.toString()) );
        } else {
            lis = TopicDao.findTopics(companyKey, new Literal(sql.toString()) );
        }
        // found duplication:
        if(lis.size() > 0) {
            isPass = false;
        } else {
            isPass = true;
        }
        return isPass;
    }

    private static String quoteSqlString(String value) {
        if (value == null) {
            return null;
        }
        return value.replace("'", "''");
    }

}
