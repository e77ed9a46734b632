package com.fenmetia.tm.server;

import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Doc;
import com.fenmetia.tm.data.ProjUda;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.ProjectBase;
import com.fenmetia.tm.data.Task;
import com.fenmetia.tm.data.TaskBase;
import com.fenmetia.tm.data.Topic;
import com.fenmetia.tm.data.TopicBase;
import com.fenmetia.tm.data.TriggerMail;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.UserBrief;
import com.fenmetia.tm.data.UserGroup;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Builds comma-separated recipient lists for trigger mails from the trigger's own recipients plus
 * users referenced through fields of a task, document or topic.
 */
@Service
public class NotifierIFImpl implements NotifierIF {

    private static final Logger log = LoggerFactory.getLogger(NotifierIFImpl.class);


    @Autowired
    private ObjIF objIF;

    @Autowired
    private UserIF userIF;

    @Autowired
    private TaskFlowIF taskFlowIF;

    @Autowired
    private TopicIF topicIF;

    @Override
    public String computeInstantEmailToList(Company company, Project project, User user, TriggerMail tMail, boolean considerAboutWorkflow, boolean workerToSelfOnly, TaskBase taskBase) throws ServerException {
        // A null trigger returns before project or taskBase are touched. Otherwise taskBase must
        // be non-null, since its parent key is read before the three-tier check.
        if (tMail == null)
            return "";

        ProjectBase proj = project.getProjBase();

        TopicBase topicBase = null;
        int nParentKey = taskBase.getParentObjKey();
        // Runs only for three-tier projects and leaves only through the switch. Type 1 ends with
        // no topic (-999). Type 2 keeps the current key as the topic key. Type 3, a Task, replaces
        // the key with the task's parent key after exactly one step, and that key is then looked
        // up as a topic.
        while (project.getProjBase().isThreeTier()) {
            // INTO TOPIC layer ...
            Object obj = objIF.getObject(company, nParentKey);
            int type = ObjIFImpl.getObjType(obj);
            boolean outWhileLoop = false;
            switch (type) {
                case 1:
                    nParentKey = -999;
                    outWhileLoop = true;
                    break;
                case 2:
                    outWhileLoop = true;
                    break;
                case 3:
                    Task task = (Task) obj;
                    if (task != null) {
                        nParentKey = task.getTaskBase().getParentObjKey();
                        outWhileLoop = true;
                    } else {
                        log.warn("~accident~ : Task of Obj can not be null!");
                    }
                    break;
            }
            if (outWhileLoop)
                break;
        }

        // If nothing resolves to a topic, topicBase stays null and set-1 references yield no
        // address.
        if (project.getProjBase().isThreeTier() && nParentKey != -999) {
            Topic topic = topicIF.getTopic(company, nParentKey);
            if (topic != null)
                topicBase = topic.getTopicBase();
        }

        List<String> uidRefNoList = CtuUtil.makeTokens(tMail.getUidSpecifiedInUda(), ",");
        List<String> bossRefNoList = CtuUtil.makeTokens(tMail.getFuncMgrOfUidSpecifiedInUda(), ",");

        String emailToList = computeEmailToList(company, project, user, tMail.getMailTo(), tMail.getRcptList(), workerToSelfOnly, tMail.getContactList(), tMail.getUserGroupList(), tMail.getSubTeams());
        StringBuilder uidMail = new StringBuilder();
        for (int i = 0; i < uidRefNoList.size(); i++) {
            int uidUdaSet = -1;
            int uidRefNo = -999;
            try {
                String uidValue = uidRefNoList.get(i);
                // A token is either "set-refNo", e.g. "1-2005" for UDA set 1 and ref 2005, or a
                // bare ref number that takes the task's own UDA set. Only the first two parts are
                // used. A non-numeric part skips the whole token.
                List<String> uidValueElements = CtuUtil.makeTokens(uidValue, "-");
                if (uidValueElements.size() >= 2) {
                    uidUdaSet = Integer.parseInt(uidValueElements.get(0));
                    uidRefNo = Integer.parseInt(uidValueElements.get(1));
                } else {
                    uidUdaSet = taskBase.getUdaSet();
                    uidRefNo = Integer.parseInt(uidValue);
                }
            } catch (NumberFormatException e) {
                continue;
            }

            // A ref of -999 is treated as no reference. With considerAboutWorkflow false, every
            // parsed reference is used; otherwise isEnabledReceiverWithWorkflow decides.
            if (uidRefNo != -999 && (!considerAboutWorkflow || isEnabledReceiverWithWorkflow(proj, uidUdaSet, uidRefNo))) {
                String employeeMail = "";

                // Set 1 resolves against the topic and task-level sets against the task. Any other
                // set contributes nothing.
                if (uidUdaSet == 1) {
                    employeeMail = getEmailaddressFromTopicUID(company, topicBase, uidRefNo, 0);
                } else if (ProjUda.isUdaSetOfTaskLevel(uidUdaSet)) {
                    employeeMail = getEmailaddressFromTaskUID(company, taskBase, uidRefNo, 0);
                }

                if (employeeMail.trim().length() > 0) {
                    uidMail.append(",");
                    uidMail.append(employeeMail);
                }
            }
        }

        StringBuilder uidMgrMail = new StringBuilder();
        // Same token rules as above, but the addresses come from the referenced users' immediate
        // supervisors (includeBoss 1).
        for (int i = 0; i < bossRefNoList.size(); i++) {
            int uidUdaSet = -1;
            int uidRefNo = -999;
            try {
                String uidValue = bossRefNoList.get(i);
                List<String> uidValueElements = CtuUtil.makeTokens(uidValue, "-");
                if (uidValueElements.size() >= 2) {
                    uidUdaSet = Integer.parseInt(uidValueElements.get(0));
                    uidRefNo = Integer.parseInt(uidValueElements.get(1));
                } else {
                    uidUdaSet = taskBase.getUdaSet();
                    uidRefNo = Integer.parseInt(uidValue);
                }
            } catch (NumberFormatException e) {
                continue;
            }
            if (uidRefNo != -999 && (!considerAboutWorkflow || isEnabledReceiverWithWorkflow(proj, uidUdaSet, uidRefNo))) {
                String bossMail = "";

                if (uidUdaSet == 1) {
                    bossMail = getEmailaddressFromTopicUID(company, topicBase, uidRefNo, 1);
                } else if (ProjUda.isUdaSetOfTaskLevel(uidUdaSet)) {
                    bossMail = getEmailaddressFromTaskUID(company, taskBase, uidRefNo, 1);
                }

                if (bossMail.trim().length() > 0) {
                    uidMgrMail.append(",");
                    uidMgrMail.append(bossMail);
                }
            }
        }

        // uidMail already holds a comma before each entry, and each entry starts with its own
        // comma. With base "p@x" and one address "a@x" the result is "p@x,,,a@x", or ",,,a@x" with
        // an empty base, so readers of this list must skip empty entries.
        if (uidMail.length() > 0) {
            emailToList += ",";
            emailToList += uidMail.toString();
        }
        if (uidMgrMail.length() > 0) {
            emailToList += ",";
            emailToList += uidMgrMail.toString();
        }

        return emailToList;
    }

    protected String getEmailaddressFromTaskUID(Company company, TaskBase taskBase, int refNo, int includeBoss) throws ServerException {
        String emailToList = "";
        if (taskBase == null)
            return emailToList;

        String userKeys = "";
        switch (refNo) {
            case 1003:
                userKeys = Integer.toString(taskBase.getCreatedBy());
                break;
            case 1007:
                userKeys = Integer.toString(taskBase.getTaskOwnerKey());
                break;
            case 1012:
                List<UserBrief> users = taskFlowIF.getTodoOwnersByObjKey(company.getCompanyKey(), taskBase.getTaskObjKey(), 3);
                for (UserBrief user : users) {
                    // String.format puts a comma first, e.g. owners 12 and 34 give ",12,34". If
                    // the empty first token survives tokenizing, parseInt rejects it and it is
                    // skipped.
                    userKeys = String.format("%s,%d", userKeys, user.getUserKey());
                }
                break;
        }

        String userAndGroupIDs = "";
        if (userKeys.length() == 0) {
            // reference numbers from 10000 up address SDA values
            if (refNo >= 10000) {
                // E.g. refNo 10003 reads SDA index 3.
                userAndGroupIDs = taskBase.getSdaValue(refNo - 10000);
            } else {
                userAndGroupIDs = taskBase.getUdaValue(refNo);
            }
        }

        StringBuilder employeeEmail = new StringBuilder();
        StringBuilder bossEmail = new StringBuilder();
        retriveEmailFromUdaAndBoss(company, includeBoss, userKeys, userAndGroupIDs, employeeEmail, bossEmail);

        if (employeeEmail.length() > 0) {
            emailToList += "," + employeeEmail.toString();
        }
        if (bossEmail.length() > 0) {
            emailToList += "," + bossEmail.toString();
        }

        return emailToList;
    }

    @Override
    public String computeEmailToList(Company company, Project project, User user, TriggerMail tMail, boolean considerAboutWorkflow, boolean workerToSelfOnly, Doc doc) throws ServerException {
        ProjectBase proj = project.getProjBase();

        List<String> uidRefNoList = CtuUtil.makeTokens(tMail.getUidSpecifiedInUda(), ",");
        List<String> bossRefNoList = CtuUtil.makeTokens(tMail.getFuncMgrOfUidSpecifiedInUda(), ",");

        String emailToList = computeEmailToList(company, project, user, tMail.getMailTo(), tMail.getRcptList(), workerToSelfOnly, tMail.getContactList(), tMail.getUserGroupList(), tMail.getSubTeams());

        // Outside three-tier projects both stay null, so only document-level (set 5) references
        // can yield addresses.
        TopicBase topicBase = null;
        TaskBase taskBase = null;

        int nParentKey = doc.getParentObjKey();
        // Climbs from the document's parent. Type 3 sets taskBase. Types 2 and 5 are read as
        // topics and set topicBase. Type 1 or a null object stops with neither set. Any other type
        // is read as a Doc folder and the walk continues at its parent, so nested folders are
        // crossed.
        while (project.getProjBase().isThreeTier()) {
            Object obj = objIF.getObject(company, nParentKey);
            int type = ObjIFImpl.getObjType(obj);
            boolean outWhileLoop = false;
            switch (type) {
                case 1:
                    nParentKey = -999;
                    outWhileLoop = true;
                    break;
                case 3:
                    Task task = (Task) obj;
                    if (task != null) {
                        taskBase = task.getTaskBase();
                        nParentKey = -999;
                        outWhileLoop = true;
                    }
                    break;
                case 2:
                    Topic topic = (Topic) obj;
                    if (topic != null) {
                        topicBase = topic.getTopicBase();
                        nParentKey = -999;
                        outWhileLoop = true;
                    }
                    break;
                case 5:
                    Topic projfolder = (Topic) obj;
                    if (projfolder != null) {
                        topicBase = projfolder.getTopicBase();
                        nParentKey = -999;
                        outWhileLoop = true;
                    }
                    break;
                default:
                    Doc folder = (Doc) obj;
                    if (folder != null) {
                        nParentKey = folder.getParentObjKey();
                    } else {
                        nParentKey = -999;
                        outWhileLoop = true;
                    }
                    break;
            }

            if (outWhileLoop)
                break;
        }

        StringBuilder uidMail = new StringBuilder();
        for (int i = 0; i < uidRefNoList.size(); i++) {
            int uidUdaSet = -1;
            int uidRefNo = -999;
            try {
                String uidValue = uidRefNoList.get(i);
                List<String> uidValueElements = CtuUtil.makeTokens(uidValue, "-");
                if (uidValueElements.size() >= 2) {
                    uidUdaSet = Integer.parseInt(uidValueElements.get(0));
                    uidRefNo = Integer.parseInt(uidValueElements.get(1));
                } else {
                    // A bare ref number defaults to set 5, which resolves against the document
                    // itself.
                    uidUdaSet = 5;
                    uidRefNo = Integer.parseInt(uidValue);
                }
            } catch (NumberFormatException e) {
                continue;
            }

            if (uidRefNo != -999 && (!considerAboutWorkflow || isEnabledReceiverWithWorkflow(proj, uidUdaSet, uidRefNo))) {
                String employeeMail = "";

                if (uidUdaSet == 1) {
                    if (topicBase != null) {
                        employeeMail = getEmailaddressFromTopicUID(company, topicBase, uidRefNo, 0);
                    }
                } else if (ProjUda.isUdaSetOfTaskLevel(uidUdaSet)) {
                    if (taskBase != null) {
                        employeeMail = getEmailaddressFromTaskUID(company, taskBase, uidRefNo, 0);
                    }
                } else if (uidUdaSet == 5) {
                    employeeMail = getEmailaddressFromDocUID(company, doc, uidRefNo, 0);
                }

                if (employeeMail.trim().length() > 0) {
                    uidMail.append(",");
                    uidMail.append(employeeMail);
                }
            }
        }

        StringBuilder uidMgrMail = new StringBuilder();
        for (int i = 0; i < bossRefNoList.size(); i++) {
            int uidUdaSet = -1;
            int uidRefNo = -999;
            try {
                String uidValue = bossRefNoList.get(i);
                List<String> uidValueElements = CtuUtil.makeTokens(uidValue, "-");
                if (uidValueElements.size() >= 2) {
                    uidUdaSet = Integer.parseInt(uidValueElements.get(0));
                    uidRefNo = Integer.parseInt(uidValueElements.get(1));
                } else {
                    uidUdaSet = 5;
                    uidRefNo = Integer.parseInt(uidValue);
                }
            } catch (NumberFormatException e) {
                continue;
            }

            if (uidRefNo != -999 && (!considerAboutWorkflow || isEnabledReceiverWithWorkflow(proj, uidUdaSet, uidRefNo))) {
                String bossMail = "";

                if (uidUdaSet == 1) {
                    if (topicBase != null) {
                        bossMail = getEmailaddressFromTopicUID(company, topicBase, uidRefNo, 1);
                    }
                } else if (ProjUda.isUdaSetOfTaskLevel(uidUdaSet)) {
                    if (taskBase != null) {
                        bossMail = getEmailaddressFromTaskUID(company, taskBase, uidRefNo, 1);
                    }
                } else if (uidUdaSet == 5) {
                    bossMail = getEmailaddressFromDocUID(company, doc, uidRefNo, 1);
                }

                if (bossMail.trim().length() > 0) {
                    uidMgrMail.append(",");
                    uidMgrMail.append(bossMail);
                }
            }
        }

        if (uidMail.length() > 0) {
            emailToList += ",";
            emailToList += uidMail.toString();
        }
        if (uidMgrMail.length() > 0) {
            emailToList += ",";
            emailToList += uidMgrMail.toString();
        }

        return emailToList;
    }

    protected String getEmailaddressFromDocUID(Company company, Doc doc, int refNo, int includeBoss) throws ServerException {
        String emailToList = "";
        if (doc == null)
            return emailToList;

        String userKeys = "";
        String userAndGroupIDs = "";
        if (refNo == 1012) {
            List<UserBrief> users = taskFlowIF.getTodoOwnersByObjKey(company.getCompanyKey(), doc.getDocObjKey(), 6);
            for (UserBrief user : users) {
                userKeys = String.format("%s,%d", userKeys, user.getUserKey());
            }
        } else {
            userAndGroupIDs = doc.getUdaValue(refNo);
        }

        StringBuilder employeeEmail = new StringBuilder();
        StringBuilder bossEmail = new StringBuilder();
        retriveEmailFromUdaAndBoss(company, includeBoss, userKeys, userAndGroupIDs, employeeEmail, bossEmail);

        if (employeeEmail.length() > 0) {
            emailToList += "," + employeeEmail.toString();
        }
        if (bossEmail.length() > 0) {
            emailToList += "," + bossEmail.toString();
        }

        return emailToList;
    }

    @Override
    public String computeEmailToList(Company company, Project project, User user, TriggerMail tMail, boolean considerAboutWorkflow, boolean workerToSelfOnly, TopicBase topic) throws ServerException {
        ProjectBase proj = project.getProjBase();

        List<String> uidRefNoList = CtuUtil.makeTokens(tMail.getUidSpecifiedInUda(), ",");
        List<String> bossRefNoList = CtuUtil.makeTokens(tMail.getFuncMgrOfUidSpecifiedInUda(), ",");

        String emailToList = computeEmailToList(company, project, user, tMail.getMailTo(), tMail.getRcptList(), workerToSelfOnly, tMail.getContactList(), tMail.getUserGroupList(), tMail.getSubTeams());

        StringBuilder uidMail = new StringBuilder();
        for (int i = 0; i < uidRefNoList.size(); i++) {
            int uidUdaSet = -1;
            int uidRefNo = -999;
            try {
                String uidValue = uidRefNoList.get(i);
                List<String> uidValueElements = CtuUtil.makeTokens(uidValue, "-");
                if (uidValueElements.size() >= 2) {
                    uidUdaSet = Integer.parseInt(uidValueElements.get(0));
                    uidRefNo = Integer.parseInt(uidValueElements.get(1));
                } else {
                    // Bare refs default to set 1. Only set 1 is resolved here, so a token naming
                    // any other set adds nothing.
                    uidUdaSet = 1;
                    uidRefNo = Integer.parseInt(uidValue);
                }
            } catch (NumberFormatException e) {
                continue;
            }

            if (uidRefNo != -999 && (!considerAboutWorkflow || isEnabledReceiverWithWorkflow(proj, uidUdaSet, uidRefNo))) {
                String employeeMail = "";

                if (uidUdaSet == 1) {
                    employeeMail = getEmailaddressFromTopicUID(company, topic, uidRefNo, 0);
                }

                if (employeeMail.trim().length() > 0) {
                    uidMail.append(",");
                    uidMail.append(employeeMail);
                }
            }
        }

        StringBuilder uidMgrMail = new StringBuilder();
        for (int i = 0; i < bossRefNoList.size(); i++) {
            int uidUdaSet = -1;
            int uidRefNo = -999;
            try {
                String uidValue = bossRefNoList.get(i);
                List<String> uidValueElements = CtuUtil.makeTokens(uidValue, "-");
                if (uidValueElements.size() >= 2) {
                    uidUdaSet = Integer.parseInt(uidValueElements.get(0));
                    uidRefNo = Integer.parseInt(uidValueElements.get(1));
                } else {
                    uidUdaSet = 1;
                    uidRefNo = Integer.parseInt(uidValue);
                }
            } catch (NumberFormatException e) {
                continue;
            }

            if (uidRefNo != -999 && (!considerAboutWorkflow || isEnabledReceiverWithWorkflow(proj, uidUdaSet, uidRefNo))) {
                String bossMail = "";

                if (uidUdaSet == 1) {
                    bossMail = getEmailaddressFromTopicUID(company, topic, uidRefNo, 1);
                }

                if (bossMail.trim().length() > 0) {
                    uidMgrMail.append(",");
                    uidMgrMail.append(bossMail);
                }
            }
        }

        if (uidMail.length() > 0) {
            emailToList += ",";
            emailToList += uidMail.toString();
        }
        if (uidMgrMail.length() > 0) {
            emailToList += ",";
            emailToList += uidMgrMail.toString();
        }

        return emailToList;
    }

    protected String getEmailaddressFromTopicUID(Company company, TopicBase topicBase, int refNo, int includeBoss) throws ServerException {
        String emailToList = "";
        if (topicBase == null)
            return emailToList;

        String userKeys = "";
        switch (refNo) {
            case 1012:
                List<UserBrief> users = taskFlowIF.getTodoOwnersByObjKey(company.getCompanyKey(), topicBase.getTopicObjKey(), 2);
                for (UserBrief user : users) {
                    userKeys = String.format("%s,%d", userKeys, user.getUserKey());
                }
                break;
            case 2002:
                userKeys = Integer.toString(topicBase.getCreatedBy());
                break;
            case 2005:
                // A topic owner key of 0 or less counts as no owner, so 2005 then falls back to
                // the UDA value.
                boolean hasTopicOwner = topicBase.getTopicOwnerKey() > 0;
                if (hasTopicOwner)
                    userKeys = Integer.toString(topicBase.getTopicOwnerKey());
                break;
        }

        String userAndGroupIDs = "";
        if (userKeys.length() == 0) {
            userAndGroupIDs = topicBase.getUdaValue(refNo);
        }

        StringBuilder employeeEmail = new StringBuilder();
        StringBuilder bossEmail = new StringBuilder();

        retriveEmailFromUdaAndBoss(company, includeBoss, userKeys, userAndGroupIDs, employeeEmail, bossEmail);
        if (employeeEmail.length() > 0) {
            emailToList += "," + employeeEmail.toString();
        }
        if (bossEmail.length() > 0) {
            emailToList += "," + bossEmail.toString();
        }

        return emailToList;
    }

    /**
     * Resolves users from numeric user keys and from IDs that may name a group or a user, then
     * writes addresses into the two builders. Each builder gets plain comma-separated entries with
     * no leading comma. Users without an active email are skipped. Duplicates are not removed, so
     * a user named directly and through a group appears twice.
     */
    protected void retriveEmailFromUdaAndBoss(Company company, int includeBoss, String userKeys, String userAndGroupIDs, StringBuilder employeeEmail, StringBuilder bossEmail) throws ServerException {
        List<User> employeeList = new ArrayList<>();
        for (String userKey : CtuUtil.makeTokens(userKeys, ",")) {
            try {
                User u = userIF.getUserByUserKey(company, Integer.parseInt(userKey));
                if (u != null) {
                    employeeList.add(u);
                }
            } catch (NumberFormatException e) {
                // ignore bad user key
            }
        }

        List<User> employeeOfGroupList = new ArrayList<>();
        Map<String, UserGroup> groupIdM2Group = new HashMap<>();
        // Groups are reloaded on every call. If a group ID repeats, the last group wins.
        for (UserGroup g : userIF.getUserGroups(company)) {
            groupIdM2Group.put(g.getGroupID(), g);
        }

        for (String userOrGroupID : CtuUtil.makeTokens(userAndGroupIDs, ",")) {
            // A token that matches a group ID is expanded as a group and is never looked up as a
            // user ID.
            if (groupIdM2Group.containsKey(userOrGroupID)) {
                employeeOfGroupList.addAll(
                        userIF.getUsersByGroupID(company.getCompanyKey(), groupIdM2Group.get(userOrGroupID).getGroupID())
                );
            } else {
                User u = userIF.getUserByUserID(company, userOrGroupID);
                if (u != null) {
                    employeeList.add(u);
                }
            }
        }
        // Group members are appended after the directly named users, so their addresses come
        // later.
        employeeList.addAll(employeeOfGroupList);

        for (User u : employeeList) {
            List<User> bossUserList = new ArrayList<>();
            // Supervisors are looked up only when includeBoss is positive. Any includeBoss other
            // than 0, 1 or 2 appends nothing below.
            if (includeBoss > 0) {
                for (int supervisorKey : u.getImmediateSupervisorKeys()) {
                    User su = userIF.getUserByUserKey(company, supervisorKey);
                    if (su != null) {
                        bossUserList.add(su);
                    }
                }
            }

            // 0: the user only, 1: the user's supervisors only, 2: both
            switch (includeBoss) {
                case 0:
                    if (u.hasActiveEmail()) {
                        if (employeeEmail.length() > 0)
                            employeeEmail.append(",");
                        employeeEmail.append(u.getActiveEmail());
                    }
                    break;
                case 1:
                    for (int k = 0; k < bossUserList.size(); k++) {
                        User bossUser = bossUserList.get(k);
                        if (bossUser.hasActiveEmail()) {
                            if (bossEmail.length() > 0)
                                bossEmail.append(",");
                            bossEmail.append(bossUser.getActiveEmail());
                        }
                    }
                    break;
                case 2:
                    for (int k = 0; k < bossUserList.size(); k++) {
                        User bossUser = bossUserList.get(k);
                        if (bossUser.hasActiveEmail()) {
                            if (bossEmail.length() > 0)
                                bossEmail.append(",");
                            bossEmail.append(bossUser.getActiveEmail());
                        }
                    }

                    if (u.hasActiveEmail()) {
                        if (employeeEmail.length() > 0)
                            employeeEmail.append(",");
                        employeeEmail.append(u.getActiveEmail());
                    }
                    break;
            }
        }
    }

}
