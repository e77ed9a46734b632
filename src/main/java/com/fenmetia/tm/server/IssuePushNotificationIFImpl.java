/*
 * Sends app push notifications about issues for three cases: assignment when an issue is created,
 * reassignment when an issue is updated, and workflow state-instance rules. Each path builds a
 * localized title from the acting user's resource bundle. Each then passes recipient keys, with
 * user keys written as "u#" plus the key, to PushNotificationIF.sendIssuePushNotification. The
 * assignment paths send only when the MarsSetting from MarsIF enables them. The state-instance
 * path first loads the issue through WorkSheetIssueIF or MarsIF, depending on the project type,
 * and logs failures instead of throwing them.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Issue;
import com.fenmetia.tm.data.MarsModule;
import com.fenmetia.tm.data.MarsSetting;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.StateInstanceEmailRule;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.WorkSheet;

import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class IssuePushNotificationIFImpl implements IssuePushNotificationIF {

    /**
     * Only the state-instance method writes to this logger, recording lookup and send failures
     * that it swallows.
     */
    private static final Logger logger = LoggerFactory.getLogger(IssuePushNotificationIFImpl.class);

    @Autowired
    private PushNotificationIF pushNotificationIF;

    @Autowired
    private MarsIF marsIF;

    @Autowired
    private WorkSheetIssueIF workSheetIssueIF;

    /**
     * Owner and manager are checked independently, so both can be notified; if they are the same
     * user, that user gets two separate pushes.
     */
    @Override
    public void sendCreateIssueAssignmentNotification(MarsModule mars, Company company, Issue issue, User user) {
        // The title language comes from the user passed in, not from the recipient.
        CtuResourceBundle rb = user.getResourceBundle();
        MarsSetting setting = marsIF.getMarsSetting(company.getCompanyKey(),issue.getIssueTypeKey());

        if (setting.pushNotifyIssueOwner()) {
            // The same template serves both roles: the first argument is the issue type and the
            // second is the localized role label.
            String title = String.format(rb.getString("wm.label.app_push_notification.assignment_title"), issue.getIssueType(), rb.getString("wm.label.mars_issue_owner"));
            // Recipient keys are prefixed with "u#", so an owner key of 42 becomes "u#42".
            pushNotificationIF.sendIssuePushNotification(company, issue, List.of("u#" + issue.getOwnerKey()), title, rb);
        }

        if (setting.pushNotifyIssueManager()) {
            String title = String.format(rb.getString("wm.label.app_push_notification.assignment_title"), issue.getIssueType(), rb.getString("wm.label.mars_issue_manager"));
            pushNotificationIF.sendIssuePushNotification(company, issue, List.of("u#" + issue.getManagerKey()), title, rb);
        }
    }

    @Override
    public void sendUpdateIssueAssignmentNotification(MarsModule mars, Company company, Issue oldIssue, Issue newIssue, User user) {
        CtuResourceBundle rb = user.getResourceBundle();
        // If the issue type is unchanged, the setting is fetched again for that type; if it
        // changed (for example 3 to 5), the setting comes from the mars module passed in, with no
        // lookup for type 5.
        MarsSetting setting = oldIssue.getIssueTypeKey() == newIssue.getIssueTypeKey() ? marsIF.getMarsSetting(company.getCompanyKey(), newIssue.getIssueTypeKey()) : mars.getMarsSetting();

        // Sends only when the owner actually changed, so an update that keeps the owner sends no
        // owner push even if other fields changed.
        if (setting.pushNotifyIssueOwner() && oldIssue.getOwnerKey() != newIssue.getOwnerKey()) {
            String title = String.format(rb.getString("wm.label.app_push_notification.assignment_title"), newIssue.getIssueType(), rb.getString("wm.label.mars_issue_owner"));
            // Both the title and the recipient come from newIssue, so the new owner is notified,
            // not the previous one.
            pushNotificationIF.sendIssuePushNotification(company, newIssue, List.of("u#" + newIssue.getOwnerKey()), title, rb);
        }

        // The same change check is applied to the manager key, independently of the owner check.
        if (setting.pushNotifyIssueManager() && oldIssue.getManagerKey() != newIssue.getManagerKey()) {
            String title = String.format(rb.getString("wm.label.app_push_notification.assignment_title"), newIssue.getIssueType(), rb.getString("wm.label.mars_issue_manager"));
            pushNotificationIF.sendIssuePushNotification(company, newIssue, List.of("u#" + newIssue.getManagerKey()), title, rb);
        }
    }

    @Override
    public void sendIssueStateInstancePushNotification(Company company, User user, StateInstanceEmailRule rule, Project project, Set<Integer> ownerKeys) {
        // The issue starts as null so that a failed lookup falls through to the second block,
        // which then sends nothing.
        Issue issue = null;
        try {
            // A WorkSheet project resolves the rule's object key through the worksheet issue
            // service; any other project uses MarsIF.
            if (project instanceof WorkSheet) {
                issue = workSheetIssueIF.getWorkSheetIssue(rule.getObjKey());
            } else {
                issue = marsIF.getIssue(rule.getObjKey());
            }
        } catch (Exception e) {
            // Lookup failures are logged and the method carries on, so callers never see them.
            logger.error("fail to look up issue for state instance push notification", e);
        }

        try {
            // Sending needs all three conditions: a found issue, push enabled on the rule, and a
            // non-null key string.
            if (issue != null && rule.isPushNotificationEnabled() && rule.getPushNotificationKeys() != null) {
                // The rule keys are comma-separated and used without trimming, so "u#1, u#2"
                // yields "u#1" and " u#2".
                List<String> itemKeys = Arrays.stream(rule.getPushNotificationKeys().split(",")).collect(Collectors.toList());
                // Owner keys get the "u#" prefix and are appended without de-duplication; a rule
                // key "u#7" plus owner 7 lists "u#7" twice.
                itemKeys.addAll(ownerKeys.stream().map(k -> "u#" + k).collect(Collectors.toList()));

                CtuResourceBundle rb = user.getResourceBundle();
                // This uses the workflow-due template, which takes only the issue type, unlike the
                // assignment titles.
                String title = String.format(rb.getString("wm.label.app_push_notification.workflow_due_title"), issue.getIssueType());
                pushNotificationIF.sendIssuePushNotification(company, issue, itemKeys, title, rb);
            }
        } catch (Exception e) {
            // Any exception raised while building or sending the notification, including one from
            // a null ownerKeys, is logged and not rethrown.
            logger.error("fail to send state instance push notification", e);
        }
    }
}
