/*
 * Declares the push-notification entry points for issues: assignment on issue creation, owner or
 * manager changes between an old and a new issue, and workflow state-instance rules that also
 * reach a given set of owner keys.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Issue;
import com.fenmetia.tm.data.MarsModule;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.StateInstanceEmailRule;
import com.fenmetia.tm.data.User;

import java.util.Set;

public interface IssuePushNotificationIF {

    void sendCreateIssueAssignmentNotification(MarsModule mars, Company company, Issue issue, User user);

    void sendUpdateIssueAssignmentNotification(MarsModule mars, Company company, Issue oldIssue, Issue newIssue, User user);

    void sendIssueStateInstancePushNotification(Company company, User user, StateInstanceEmailRule rule, Project project, Set<Integer> ownerKeys);
}
