package com.fenmetia.tm.server;

import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.tm.app.AppUtil;
import com.fenmetia.tm.data.Action;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Department;
import com.fenmetia.tm.data.Doc;
import com.fenmetia.tm.data.Issue;
import com.fenmetia.tm.data.ProjTeam;
import com.fenmetia.tm.data.ProjectBase;
import com.fenmetia.tm.data.ScheduleDraft;
import com.fenmetia.tm.data.StateInstance;
import com.fenmetia.tm.data.TaskBase;
import com.fenmetia.tm.data.TopicBase;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.UserBrief;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class NotifierIFImpl implements NotifierIF {
    private static final Logger log = LoggerFactory.getLogger(NotifierIFImpl.class);
    @Autowired private DocIF docIF;
    @Autowired private MarsIF marsIF;
    @Autowired private OrganizationIF organizationIF;
    @Autowired private ProjectIF projectIF;
    @Autowired private ResourceIF resourceIF;
    @Autowired private UserIF userIF;
    @Autowired private TaskIF taskIF;
    @Autowired private TopicIF topicIF;

    @Override
    public String computeMarsIssueChangedEmailEmailToList(final Company company, final User user, Issue issue, String emailTo,
                                                          String extraEmailTo, String hiddenExtraEmailTo) throws ServerException {
        // A set is used so that a person reached through several flags is mailed once. The joined
        // order is not the order in which recipients were added.
        Set<String> emails = new HashSet<>();
        // Both emailTo and extraEmailTo must be non-null. If either is null, no recipient is
        // collected, not even the extra addresses.
        if (emailTo != null && extraEmailTo != null) {
            // String.valueOf(4) is the flag "4", meaning the acting user.
            boolean toSelf = emailToContains(emailTo, String.valueOf(4));
            boolean toNotifyOwner = emailToContains(emailTo, "i");
            boolean toIssueManager = emailToContains(emailTo, "7");
            boolean toIssueManagerDirector = emailToContains(emailTo, "8");
            boolean toObjOwnerDirector = emailToContains(emailTo, "a");
            boolean toRelatedProjectItemOwner = emailToContains(emailTo, "v");

            // A null acting user simply skips the self recipient.
            if (toSelf && user != null && user.hasActiveEmail()) {
                emails.add(user.getActiveEmail());
            }
            if (toNotifyOwner) {
                User su = userIF.getUserByUserKey(company, issue.getOwnerKey());
                if (su != null && su.hasActiveEmail()) {
                    emails.add(su.getActiveEmail());
                }
            }
            if (toIssueManager) {
                User su = userIF.getUserByUserKey(company, issue.getManagerKey());
                if (su != null && su.hasActiveEmail()) {
                    emails.add(su.getActiveEmail());
                }
            }
            if (toIssueManagerDirector) {
                User manager = userIF.getUserByUserKey(company, issue.getManagerKey());
                for (int supervisorKey : manager.getImmediateSupervisorKeys()) {
                    User su = userIF.getUserByUserKey(company, supervisorKey);
                    if (su != null && su.hasActiveEmail()) {
                        emails.add(su.getActiveEmail());
                    }
                }
            }
            if (toObjOwnerDirector) {
                User owner = userIF.getUserByUserKey(company, issue.getOwnerKey());
                for (int supervisorKey : owner.getImmediateSupervisorKeys()) {
                    User su = userIF.getUserByUserKey(company, supervisorKey);
                    if (su != null && su.hasActiveEmail()) {
                        emails.add(su.getActiveEmail());
                    }
                }
            }
            if (toRelatedProjectItemOwner) {
                int ownerKey = 0;
                // An issue with no root object has no parent item, so its manager stands in as the
                // related item owner.
                if (issue.getRootObjKey() <= 0) {
                    ownerKey = issue.getManagerKey();
                } else {
                    ownerKey = issue.getParentObjOwnerKey();
                }

                User su = userIF.getUserByUserKey(company, ownerKey);
                if (su != null && su.hasActiveEmail()) {
                    emails.add(su.getActiveEmail());
                }
            }
            // Hidden extra addresses are merged into the visible extras before splitting on
            // commas. Duplicates of role recipients collapse in the set.
            extraEmailTo = expandEmailTo(extraEmailTo, hiddenExtraEmailTo, company, user, 0);
            emails.addAll(CtuUtil.makeTokens(extraEmailTo, ","));
        }
        return CtuUtil.joinTokens(emails, ",");
    }

    @Override
    public String computeMarsActionEmailToList(final Company company, final User user, Issue issue, Action action, String emailTo,
                                               String extraEmailTo, String hiddenExtraEmailTo) throws ServerException {
        Set<String> emails = new HashSet<>();
        if (emailTo != null && extraEmailTo != null) {
            // The action flags "5" and "6" are the action owner and their supervisors; "9" and "3"
            // are the issue owner and their supervisors.
            boolean toSelf = emailToContains(emailTo, String.valueOf(4));
            boolean toActionOwner = emailToContains(emailTo, "5");
            boolean toActionOwnerSupervisor = emailToContains(emailTo, "6");
            boolean toIssueOwner = emailToContains(emailTo, "9");
            boolean toIssueOwnerSupervisor = emailToContains(emailTo, "3");

            if (toSelf && user != null && user.hasActiveEmail()) {
                emails.add(user.getActiveEmail());
            }
            if (toActionOwner) {
                User su = userIF.getUserByUserKey(company, action.getOwnerKey());
                if (su != null && su.hasActiveEmail()) {
                    emails.add(su.getActiveEmail());
                }
            }
            if (toActionOwnerSupervisor) {
                User su = userIF.getUserByUserKey(company, action.getOwnerKey());
                for (int supervisorKey : su.getImmediateSupervisorKeys()) {
                    User eachSu = userIF.getUserByUserKey(company, supervisorKey);
                    if (eachSu != null && eachSu.hasActiveEmail()) {
                        emails.add(eachSu.getActiveEmail());
                    }
                }
            }
            if (toIssueOwner) {
                User su = userIF.getUserByUserKey(company, issue.getOwnerKey());
                if (su != null && su.hasActiveEmail()) {
                    emails.add(su.getActiveEmail());
                }
            }
            if (toIssueOwnerSupervisor) {
                User su = userIF.getUserByUserKey(company, issue.getOwnerKey());
                for (int supervisorKey : su.getImmediateSupervisorKeys()) {
                    User eachSu = userIF.getUserByUserKey(company, supervisorKey);
                    if (eachSu != null && eachSu.hasActiveEmail()) {
                        emails.add(eachSu.getActiveEmail());
                    }
                }
            }
            // Hidden extra addresses are merged into the visible extras before splitting on
            // commas. Duplicates of role recipients collapse in the set.
            extraEmailTo = expandEmailTo(extraEmailTo, hiddenExtraEmailTo, company, user, 0);
            emails.addAll(CtuUtil.makeTokens(extraEmailTo, ","));
        }
        return CtuUtil.joinTokens(emails, ",");
    }

    /**
     * Collects active, unsuspended users whose comma-separated role list contains exactly
     * "doc_delivery_admin". Any exception is logged and swallowed, so the caller keeps whatever
     * was added before the failure.
     */
    @Override
    public void computeChangeTaskFlowStateByDocDeliveryAdmin(final Company company, Set<String> emails, Set<Integer> userKeys) {
        try {
            List<User> allUsers = userIF.getUsersByCompany(company);
            for (User u : allUsers) {
                if (u.getUserRoles() != null && !u.isSuspended() && u.isActive()) {
                    // Role names are matched whole and as split, so a role written with
                    // surrounding spaces does not match.
                    List<String> roles = Arrays.stream(u.getUserRoles().split(",")).collect(Collectors.toList());
                    if (roles.contains("doc_delivery_admin")) {
                        if (u.hasActiveEmail()) {
                            emails.add(u.getActiveEmail());
                        }
                        userKeys.add(u.getUserKey());
                    }
                }
            }
        } catch (Exception e) {
            log.error("fail to compute doc delivery admins email list", e);
        }
    }

    /**
     * Each recipient class is one character in emailTo. "E" (doc delivery admins) and "e" (project
     * owner) are distinct flags.
     */
    @Override
    public void computeTaskFlowChangeEmailByEmailTo(final Company company, final int projectKey, final String emailToOrgObjKeys,
                                                    int processInstanceKey, int objKey, int udaSet, String emailTo, Set<String> emails,
                                                    Set<Integer> userKeys) throws ServerException {
        boolean toNotifyOwner = emailToContains(emailTo, "i");
        boolean toNotifyDocCreator = emailToContains(emailTo, "c");
        boolean toNotifyProjOwner = emailToContains(emailTo, "e");
        boolean toNotifyOrgSupervisor = emailToContains(emailTo, "o");
        boolean toNotifyStateStarter = emailToContains(emailTo, "j");
        boolean toNotifyAllExecutor = emailToContains(emailTo, "n");
        boolean toNotifyOrgMember = emailToContains(emailTo, "q");
        boolean toNotifyDocAdmin = emailToContains(emailTo, "z");
        boolean toIssueManager = emailToContains(emailTo, "7");
        boolean toIssueManagerDirector = emailToContains(emailTo, "8");
        boolean toObjOwnerDirector = emailToContains(emailTo, "a");
        boolean toRelatedProjectItemOwner = emailToContains(emailTo, "v");
        boolean toDocDeliveryManager = emailToContains(emailTo, "E");

        if (toNotifyOwner || toNotifyProjOwner || toNotifyDocCreator) {
            this.computeChangeTaskFlowStateByOwner(company, projectKey, objKey, udaSet,
                    toNotifyProjOwner, toNotifyOwner, emails, userKeys);
        }
        if (toNotifyOrgSupervisor) {
            this.computeChangeTaskFlowStateDirectorAndExtDirectorOfOrg(company, emailToOrgObjKeys, emails, userKeys);
        }
        if (toNotifyAllExecutor || toNotifyStateStarter) {
            this.computeChangeTaskFlowStateExecutor(company, processInstanceKey, toNotifyAllExecutor,
                    toNotifyStateStarter, emails, userKeys);
        }
        // Issue-specific recipients
        if (udaSet == 103) {
            Issue issue = this.marsIF.getIssue(objKey);
            if (toIssueManager) {
                User manager = this.userIF.getUserByUserKey(company, issue.getManagerKey());
                if (manager != null) {
                    if (manager.hasActiveEmail()) {
                        emails.add(manager.getActiveEmail());
                    }
                    // The user key is recorded even when the user has no active email, so userKeys
                    // can be larger than emails.
                    userKeys.add(manager.getUserKey());
                }
            }

            if (toIssueManagerDirector) {
                this.addUserSupervisorsMailToEmailList(company, issue.getManagerKey(), emails, userKeys);
            }

            if (toObjOwnerDirector) {
                this.addUserSupervisorsMailToEmailList(company, issue.getOwnerKey(), emails, userKeys);
            }

            if (toRelatedProjectItemOwner) {
                int ownerKey = 0;
                if (issue.getRootObjKey() <= 0) {
                    ownerKey = issue.getManagerKey();
                } else {
                    ownerKey = issue.getParentObjOwnerKey();
                }
                // A non-positive owner key skips the lookup entirely.
                if (ownerKey > 0) {
                    User owner = this.userIF.getUserByUserKey(company, ownerKey);
                    if (owner != null) {
                        if (owner.hasActiveEmail()) {
                            emails.add(owner.getActiveEmail());
                        }
                        userKeys.add(owner.getUserKey());
                    }
                }
            }
        }
        if (toNotifyOrgMember) {
            this.computeChangeTaskFlowStateByMemberOfOrg(company, emailToOrgObjKeys, emails, userKeys);
        }
        if (toNotifyDocAdmin) {
            this.computeChangeTaskFlowStateByDocAdmin(company, emails, userKeys);
        }
        if (toDocDeliveryManager) {
            this.computeChangeTaskFlowStateByDocDeliveryAdmin(company, emails, userKeys);
        }
    }

    /**
     * Owner addresses are appended directly, each followed by a comma. Supervisor addresses go
     * through a set first and then get one trailing comma, even when the set is empty. The
     * userKeys collected here are discarded.
     */
    @Deprecated
    private void computeActionFlowChangeEmailByEmailTo(final Company company, String emailTo, StringBuilder emailList, Action action) throws ServerException {
        if (emailToContains(emailTo, "9")) {
            User u = this.userIF.getUserByUserKey(company, action.getIssueOwnerKey());
            if (u != null && u.hasActiveEmail()) {
                emailList.append(u.getActiveEmail()).append(",");
            }
        }

        Set<String> emails = new HashSet<>();
        Set<Integer> userKeys = new HashSet<>();
        if (emailToContains(emailTo, "3")) {
            this.addUserSupervisorsMailToEmailList(company, action.getIssueOwnerKey(), emails, userKeys);
        }

        if (emailToContains(emailTo, "5")) {
            User u = this.userIF.getUserByUserKey(company, action.getOwnerKey());
            if (u != null && u.hasActiveEmail()) {
                emailList.append(u.getActiveEmail()).append(",");
            }
        }

        if (emailToContains(emailTo, "6")) {
            this.addUserSupervisorsMailToEmailList(company, action.getOwnerKey(), emails, userKeys);
        }
        emailList.append(String.join(",", emails)).append(",");
    }

    @Override
    public void addUserSupervisorsMailToEmailList(Company company, int userKey, Set<String> emails,
                                                  Set<Integer> userKeys) throws ServerException {
        // An unknown user adds nothing. Supervisors are one level up only.
        User user = this.userIF.getUserByUserKey(company, userKey);
        if (user != null) {
            for (Integer supervisorKey : user.getImmediateSupervisorKeys()) {
                User su = this.userIF.getUserByUserKey(company, supervisorKey);
                if (su != null) {
                    if (su.hasActiveEmail()) {
                        emails.add(su.getActiveEmail());
                    }
                    userKeys.add(su.getUserKey());
                }
            }
        }
    }

    @Override
    public void computeChangeTaskFlowStateForProjectTeam(final Company company, final int projectKey, StateInstance stateInstance,
                                                         Set<String> emails, Set<Integer> userKeys) throws ServerException {
        ProjTeam projTeam = this.projectIF.getProjTeam(company, projectKey);
        // notify, lists and tags are parallel by index: 0 is managers ("m"), 1 is workers ("w")
        // and 2 is browsers ("b"). Reordering one of them without the others sends mail to the
        // wrong role.
        boolean[] notify = {stateInstance.toNotifyProjManagers(), stateInstance.toNotifyProjWorkers(), stateInstance.toNotifyProjBrowsers()};
        List<List<String>> lists = List.of(CtuUtil.makeTokens(stateInstance.getOrgObjKeysForProjMgrs(), ","),
                CtuUtil.makeTokens(stateInstance.getOrgObjKeysForProjWorkers(), ","),
                CtuUtil.makeTokens(stateInstance.getOrgObjKeysForProjBrowsers(), ","));
        List<String> tags = List.of("m", "w", "b");
        // The bound 3 must match the length of notify, lists and tags.
        for(int i = 0; i  < 3; i++) {
            if (notify[i]) {
                List<String> list = lists.get(i);
                for (User u : projTeam.getUsersByPRole(tags.get(i))) {
                    // An empty org filter means every team member with this role is notified.
                    // Otherwise only members whose org key appears in it are notified; for
                    // example, a filter of "12,15" keeps a user in org 15 and drops one in org 7.
                    if (list.size() == 0) {
                        if (u.hasActiveEmail()) {
                            emails.add(u.getActiveEmail());
                        }
                        userKeys.add(u.getUserKey());
                    } else {
                        if (list.contains("" + u.getOrgKey())) {
                            if (u.hasActiveEmail()) {
                                emails.add(u.getActiveEmail());
                            }
                            userKeys.add(u.getUserKey());
                        }
                    }
                }
            }
        }
    }

    @Override
    public void computeChangeTaskFlowStateByOwner(final Company company, final int projKey, final int objKey, final int udaSet,
                                                  final boolean toNotifyProjOwner, final boolean toNotifyOwner,
                                                  final Set<String> emails, final Set<Integer> userKeys) throws ServerException {

        // The udaSet is mapped to an object type. Each case loads that object and takes its owner:
        // a project, topic, task, the doc's creator, or an issue. Unknown types leave user null,
        // so nobody is added.
        int objType = AppUtil.convertUdaSetToObjType(udaSet);
        User user = null;
        ProjectBase mailProj = null;
        String email = null;
        if (toNotifyOwner) {
            switch (objType) {
                case 1:
                    mailProj = projectIF.getProjectBase(company.getCompanyKey(), projKey);
                    if (mailProj != null) {
                        user = userIF.getUserByUserKey(company, mailProj.getProjOwnerKey());
                    }
                    break;
                case 2:
                    TopicBase topicBase = topicIF.getTopicBase(company.getCompanyKey(), objKey);
                    if (topicBase != null) {
                        user = userIF.getUserByUserKey(company, topicBase.getTopicOwnerKey());
                    }
                    break;
                case 3:
                    TaskBase taskBase = taskIF.getTaskBase(company.getCompanyKey(), objKey);
                    if (taskBase != null) {
                        user = userIF.getUserByUserKey(company, taskBase.getTaskOwnerKey());
                    }
                    break;
                case 6:
                    Doc doc = docIF.getDoc(company, objKey);
                    if (doc != null) {
                        user = userIF.getUserByUserKey(company, doc.getCreatedBy());
                    }
                    break;
                case 8:
                    ScheduleDraft sd = taskIF.getScheduleDraft(company.getCompanyKey(), projKey, objKey, true);
                    if (sd != null) {
                        // A schedule draft is resolved through its own project key, not through
                        // projKey.
                        mailProj = projectIF.getProjectBase(company.getCompanyKey(), sd.getProjObjKey());
                        if (mailProj != null) {
                            user = userIF.getUserByUserKey(company, mailProj.getProjOwnerKey());
                        }
                    }
                    break;
                case 10:
                    Issue issue = this.marsIF.getIssue(objKey);
                    if (issue != null) {
                        user = this.userIF.getUserByUserKey(company, issue.getOwnerKey());
                    }
                    break;
                default:
                    break;
            }

            // Unlike the other collectors, this checks archived status and reads getEmail rather
            // than the active email.
            if (user != null && !user.isArchived()) {
                email = user.getEmail();
                if (email != null && !email.isEmpty()) {
                    emails.add(email);
                }
                userKeys.add(user.getUserKey());
            }
        }
        // The project owner may be the same user already added as object owner. The sets keep one
        // copy.
        if (toNotifyProjOwner) {
            mailProj = projectIF.getProjectBase(company.getCompanyKey(), projKey);
            if (mailProj != null) {
                user = userIF.getUserByUserKey(company, mailProj.getProjOwnerKey());
                if (user != null && !user.isArchived()) {
                    email = user.getEmail();
                    if (email != null && !email.isEmpty()) {
                        emails.add(email);
                    }
                    userKeys.add(user.getUserKey());
                }
            }
        }
    }

    protected void computeOwnerEmailList(ProjectBase proj, final Company company,
                                         final int udaSet, final int projKey, final int objKey,
                                         List<String> ownerEmailsList, Set<Integer> userKeys) throws ServerException {
        // An issue (udaSet 103) always gets its owner computed, even when proj is null. Other
        // objects need task flow enabled for their udaSet, or Gantt enabled with udaSet 0. Only
        // the object owner is asked for, never the project owner.
        if ((proj != null && proj.isTaskFlowEnabled(udaSet)) ||
                (proj != null && proj.isGanttEnabled() && udaSet == 0) || (udaSet == 103)) {
            Set<String> emails = new HashSet<>();
            computeChangeTaskFlowStateByOwner(company, projKey, objKey, udaSet,
                    false, true, emails, userKeys);
            ownerEmailsList.addAll(emails);
        }
    }

    @Override
    public void computeChangeTaskFlowStateByMemberOfOrg(final Company company, final String orgKeys, Set<String> emails,
                                                        Set<Integer> userKeys) throws ServerException {
        // A null or empty org list leaves both sets untouched.
        if ((orgKeys == null) || (orgKeys.equals(""))) {
            return;
        }

        List orgKeysList = CtuUtil.makeTokens(orgKeys, ",");
        Iterator orgKeysIterator = orgKeysList.iterator();
        int orgKey;
        while (orgKeysIterator.hasNext()) {
            String orgKeyString = (String) orgKeysIterator.next();
            // Every token must be an integer. Otherwise NumberFormatException leaves the method,
            // and the sets keep the orgs processed so far.
            orgKey = Integer.parseInt(orgKeyString);
            List allUserList;
            // Org key 0 means personnel not assigned to a department.
            if (orgKey == 0) {
                allUserList = resourceIF.getIndependentPersonnels(company.getCompanyKey(), 0, false);
                if (allUserList != null && allUserList.size() > 0) {
                    Iterator iter = allUserList.iterator();
                    while (iter.hasNext()) {
                        UserBrief aUserBrief = (UserBrief) iter.next();
                        // Blank addresses are skipped, but the address is stored untrimmed.
                        if ((aUserBrief.getEmail() != null) && (!aUserBrief.getEmail().trim().equals(""))) {
                            emails.add(aUserBrief.getEmail());
                        }
                        userKeys.add(aUserBrief.getUserKey());
                    }
                }
            } else {
                allUserList = userIF.loadUsersByOrgObjKey(company.getCompanyKey(), orgKey);
                if (allUserList != null && allUserList.size() > 0) {
                    Iterator iter = allUserList.iterator();
                    while (iter.hasNext()) {
                        User aUser = (User) iter.next();
                        if ((aUser.getEmail() != null) && (!aUser.getEmail().trim().equals(""))) {
                            emails.add(aUser.getEmail());
                        }
                        userKeys.add(aUser.getUserKey());
                    }
                }
            }
        }
    }

    @Override
    public void computeChangeTaskFlowStateByDocAdmin(final Company company, Set<String> emails,
                                                     Set<Integer> userKeys) throws ServerException {
        //get the email addresses of doc admin users.
        List docAdminList = userIF.loadDocAdmins(company);

        // Doc admins are added without any archived or active check.
        if (docAdminList != null && docAdminList.size() > 0) {
            Iterator iter = docAdminList.iterator();
            while (iter.hasNext()) {
                User aUser = (User) iter.next();
                if ((aUser.getEmail() != null) && (!aUser.getEmail().trim().equals(""))) {
                    emails.add(aUser.getEmail());
                }
                userKeys.add(aUser.getUserKey());
            }
        }
    }

    @Override
    public void computeChangeTaskFlowStateDirectorAndExtDirectorOfOrg(final Company company, final String orgKeys,
                                                                      Set<String> emails, Set<Integer> userKeys) throws ServerException {
        // A null or empty org list leaves both sets untouched.
        if ((orgKeys == null) || (orgKeys.equals(""))) {
            return;
        }

        List personnelList = new LinkedList();
        List personnelListTmp;
        String directedByListString = "";
        String extDirectedByListString = "";

        List orgKeysList = CtuUtil.makeTokens(orgKeys, ",");
        Iterator orgKeysIterator = orgKeysList.iterator();
        int orgKey;
        while (orgKeysIterator.hasNext()) {
            String orgKeyString = (String) orgKeysIterator.next();
            orgKey = Integer.parseInt(orgKeyString);
            personnelListTmp = null;
            Department dep = organizationIF.getDepartment(company.getCompanyKey(), orgKey);
            String directedByList = "";
            String extDirectedByList = "";
            if (dep != null) {
                directedByList = dep.getDirectedByList();
                extDirectedByList = dep.getExtDirectedByList();
            }

            // Org key 0 selects personnel with no department. Any other key loads all persons of
            // the company, so the same person can be added once per listed org; the emails and
            // userKeys sets absorb the repeats.
            if (orgKey == 0) {  //independent people
                personnelListTmp = resourceIF.getIndependentPersonnels(company.getCompanyKey(), 0, false);
                // Each org's director lists are appended with a leading comma. Orgs "3,5" build
                // ",<dirs of 3>,<dirs of 5>", which is tokenized once after the loop.
                directedByListString += ("," + directedByList);
                extDirectedByListString += ("," + extDirectedByList);
            } else {
                personnelListTmp = resourceIF.getPersons(company.getCompanyKey());
                if (personnelListTmp != null) {
                    directedByListString += ("," + directedByList);
                    extDirectedByListString += ("," + extDirectedByList);
                }
            }

            if (personnelListTmp != null) {
                personnelList.addAll(personnelListTmp);
            }
        }

        List directedByList = CtuUtil.makeTokens(directedByListString, ",");
        List extDirectedByList = CtuUtil.makeTokens(extDirectedByListString, ",");

        // With no directors or external directors in any listed org, nobody is notified.
        if (directedByList.isEmpty() && extDirectedByList.isEmpty()) {
            return;
        }

        if (personnelList != null) {
            UserBrief ub;
            String key, email;
            Iterator iter = personnelList.iterator();
            while (iter.hasNext()) {
                ub = (UserBrief) iter.next();
                key = "" + ub.getUserKey();
                // Matching compares the user key as a string with the tokens, so user 42 matches
                // only the token "42".
                if (directedByList.contains(key) || extDirectedByList.contains(key)) {
                    // Archived users are never notified here, even when listed as a director.
                    if (!ub.isArchived()) {  //don't consider the archived user
                        email = ub.getEmail();
                        if (email != null && !email.trim().equals("")) {
                            emails.add(email);
                        }
                        userKeys.add(ub.getUserKey());
                    }
                }
            }
        }
    }
}
