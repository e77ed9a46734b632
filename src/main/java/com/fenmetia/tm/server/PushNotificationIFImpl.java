/*
 * Sends mobile push notifications through Firebase Cloud Messaging for issues, events, meetings,
 * tasks and workflow to-dos. Each entry point builds a title and body from resource-bundle strings
 * and domain objects, resolves the users to notify, and hands a message-building callback to
 * sendPushNotification. That method gathers each user's device tokens for one app package, sends a
 * single multicast and records per-token success. Issue and event sends run on a shared cached
 * thread pool and return Futures; the to-do and task-flow sends do their lookups on the caller's
 * thread before delegating to the issue send.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.tm.app.Application;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Domain;
import com.fenmetia.tm.data.Event;
import com.fenmetia.tm.data.Issue;
import com.fenmetia.tm.data.MeetingInstanceV2;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.PushNotificationToken;
import com.fenmetia.tm.data.StateInstance;
import com.fenmetia.tm.data.Task;
import com.fenmetia.tm.data.ToDo;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.UserBrief;
import com.fenmetia.tm.data.WorkSheet;
import com.google.firebase.messaging.ApnsConfig;
import com.google.firebase.messaging.Aps;
import com.google.firebase.messaging.ApsAlert;
import com.google.firebase.messaging.BatchResponse;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingException;
import com.google.firebase.messaging.MulticastMessage;
import com.google.firebase.messaging.Notification;
import com.google.firebase.messaging.SendResponse;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class PushNotificationIFImpl implements PushNotificationIF {
    private static final Logger logger = LoggerFactory.getLogger(PushNotificationIFImpl.class);
    /**
     * Shared by all instances; a cached pool creates threads on demand and reuses idle ones, so
     * there is no fixed cap on concurrent sends.
     */
    private static final ExecutorService executorService = Executors.newCachedThreadPool();

    @Autowired
    private Application app;
    @Autowired
    private DomainIF domainIF;
    @Autowired
    private UserIF userIF;
    @Autowired
    private IssueAppDisplayIF issueAppDisplayIF;
    @Autowired
    private NotificationTargetIF notificationTargetIF;
    @Autowired
    private ObjIF objIF;
    @Autowired
    private MarsIF marsIF;
    @Autowired
    private WorkSheetIssueIF workSheetIssueIF;
    @Autowired
    private TaskFlowIF taskFlowIF;
    @Autowired
    private NotifierIF notifierIF;
    @Autowired
    private CompanyIF companyIF;
    @Autowired
    private ProjectIF projectIF;
    @Autowired
    private EventIF eventIF;

    /**
     * Lets sendPushNotification collect the token list first and only then ask the caller to build
     * a message addressed to those tokens.
     */
    interface MulticastMessageBuilder {
        MulticastMessage build(List<String> tokens);
    }

    /**
     * Title and body are set on the iOS alert only when non-null and non-empty, so the task send,
     * which passes a null body, produces a title-only alert; content-available, the default sound
     * and an alert push type at priority 10 are always set.
     */
    private ApnsConfig buildApnsConfig(String title, String body) {
        ApsAlert.Builder alertBuilder = ApsAlert.builder();
        if (title != null && !title.isEmpty()) {
            alertBuilder.setTitle(title);
        }
        if (body != null && !body.isEmpty()) {
            alertBuilder.setBody(body);
        }
        Aps aps = Aps.builder()
                .setContentAvailable(true)
                .setAlert(alertBuilder.build())
                .setSound("default")
                .build();
        return ApnsConfig.builder()
                .putHeader("apns-push-type", "alert")
                .putHeader("apns-priority", "10")
                .setAps(aps)
                .build();
    }

    /**
     * Pairs token i with response i, so the response list must be in the same order as the tokens
     * sent; each update is wrapped on its own, so one failure, including an index past the end of
     * the responses, is logged and the loop goes on.
     */
    public void updateSendResponses(List<String> token, List<SendResponse> sendResponses) {
        for (int i = 0; i < token.size(); i++) {
            try {
                userIF.updateSendResponseCount(token.get(i), sendResponses.get(i).isSuccessful());
            } catch (Exception e) {
                logger.error("fail to update send response", e);
            }
        }
    }

    /**
     * Returns false without sending when push is disabled in Application or no user has a token
     * for packageName (for example, empty userKeys). Otherwise it sends once and returns true even
     * if every individual message failed. FirebaseMessagingException from the send propagates.
     */
    public boolean sendPushNotification(Set<Integer> userKeys, String packageName,
                                        MulticastMessageBuilder builder) throws FirebaseMessagingException {
        if (!app.isPushNotificationEnabled()) {
            logger.warn("push notification not enabled");
            return false;
        }
        logger.info("push notification target: {} to {}", userKeys, packageName);
        List<String> allTokens = new ArrayList<>();
        // Tokens are appended to a list, so a token returned for two users is sent twice.
        for (int userKey : userKeys) {
            List<PushNotificationToken> tokens = userIF.findAllPushNotificationTokensForUser(userKey, packageName);
            List<String> t = tokens.stream().map(PushNotificationToken::getToken)
                    .collect(Collectors.toList());
            allTokens.addAll(t);
        }
        if (allTokens.size() > 0) {
            // The builder sees the full token list gathered across all users, so one multicast
            // covers every recipient.
            MulticastMessage multicastMessage = builder.build(allTokens);

            BatchResponse response = FirebaseMessaging.getInstance()
                    .sendEachForMulticast(multicastMessage);

            logger.info("push notification token count: {}", allTokens.size());
            logger.info("{} messages were push, {} failed", response.getSuccessCount(), response.getFailureCount());
            // Per-token results are recorded only after the whole batch has been sent.
            updateSendResponses(allTokens, response.getResponses());
            return allTokens.size() > 0;
        }
        return false;
    }

    /**
     * Refuses an empty or null title with false before any lookup. The body is the issue's display
     * fields joined by newlines, for example ["Type: Bug", "Status: Open"] becomes "Type:
     * Bug\nStatus: Open". itemKeys are resolved to user keys by notificationTargetIF.
     */
    public boolean sendIssuePushNotificationSync(Company company, Issue issue,
                                                 List<String> itemKeys, String packageName, String title,
                                                 CtuResourceBundle rb) throws FirebaseMessagingException {
        if (title == null || title.isEmpty()) {
            return false;
        }
        Domain domain = domainIF.getDomainByDomainID(company.getDomainId());
        List<String> displayFields = issueAppDisplayIF.getDisplay(company, issue, rb);
        String body = String.join("\n", displayFields);
        Set<Integer> userKeys = notificationTargetIF.computeUserKeys(company, itemKeys);
        // Data values must be strings, so numeric keys are converted with String.valueOf; the body
        // goes into the data payload even when empty, but onto the visible notification only when
        // non-empty.
        return sendPushNotification(userKeys, packageName, (tokens) -> {
            Notification.Builder builder = Notification.builder()
                    .setTitle(title);
            if (!body.isEmpty()) {
                builder.setBody(body);
            }
            Notification notification = builder.build();
            return MulticastMessage.builder()
                    .setNotification(notification)
                    .setApnsConfig(buildApnsConfig(title, body))
                    .addAllTokens(tokens)
                    .putData("domainName", domain.getDomainName())
                    .putData("issueObjKey", String.valueOf(issue.getIssueObjKey()))
                    .putData("parentObjType", String.valueOf(issue.getParentObjType()))
                    .putData("title", title)
                    .putData("body", body)
                    .build();
        });
    }


    /**
     * Builds a three-line body from localized labels, e.g. "<summary label>: Standup\n<date
     * label>: <nextEventDate>\n<time label>: 09:00", with the date appended through its toString.
     * The visible notification carries only the title; the body reaches devices through the iOS
     * alert and the data payload.
     */
    public boolean sendEventPushNotificationSync(Company company, Event event, CtuDate nextEventDate,
                                                 String eventTime, Set<Integer> userKeys,
                                                 String packageName) throws FirebaseMessagingException, ServerException {
        Domain domain = domainIF.getDomainByDomainID(company.getDomainId());
        CtuResourceBundle rb = company.getResourceBundle();
        String title = rb.getString("wm.label_event_reminder_title");
        StringBuilder bodyStringBuilder = new StringBuilder();
        bodyStringBuilder.append(rb.getString("wm.label.event_summary")).append(": ");
        bodyStringBuilder.append(event.getEventSummary());
        bodyStringBuilder.append("\n");
        bodyStringBuilder.append(rb.getString("wm.label.event_date")).append(": ");
        bodyStringBuilder.append(nextEventDate);
        bodyStringBuilder.append("\n");
        bodyStringBuilder.append(rb.getString("wm.label.event_time")).append(": ");
        bodyStringBuilder.append(eventTime);
        String body = bodyStringBuilder.toString();
        return sendPushNotification(userKeys, packageName, (tokens) -> {
            Notification.Builder builder = Notification.builder()
                    .setTitle(title);
            Notification notification = builder.build();
            return MulticastMessage.builder()
                    .setNotification(notification)
                    .setApnsConfig(buildApnsConfig(title, body))
                    .addAllTokens(tokens)
                    .putData("domainName", domain.getDomainName())
                    .putData("eventObjKey", String.valueOf(event.getEventObjKey()))
                    .putData("title", title)
                    .putData("body", bodyStringBuilder.toString())
                    .build();
        });
    }

    /**
     * Called directly rather than through the executor, so lookups and Firebase errors reach the
     * caller. It reuses the event-reminder title key, and its body ends with a newline after the
     * date line.
     */
    @Override
    public boolean sendMeetingPushNotification(Company company, MeetingInstanceV2 meeting,
                                              Set<Integer> userKeys, String packageName) throws FirebaseMessagingException {
        Domain domain = domainIF.getDomainByDomainID(company.getDomainId());
        CtuResourceBundle rb = company.getResourceBundle();
        String title = rb.getString("wm.label_event_reminder_title");
        StringBuilder bodyStringBuilder = new StringBuilder();
        bodyStringBuilder.append(rb.getString("label.meeting_summary")).append(": ");
        bodyStringBuilder.append(meeting.getSummary());
        bodyStringBuilder.append("\n");
        bodyStringBuilder.append(rb.getString("wm.label.event_date")).append(": ");
        bodyStringBuilder.append(meeting.getStartCtuDate());
        bodyStringBuilder.append("\n");
        String body = bodyStringBuilder.toString();
        return sendPushNotification(userKeys, packageName, (tokens) -> {
            Notification.Builder builder = Notification.builder()
                    .setTitle(title);
            Notification notification = builder.build();
            // object type 27 for a meeting instance, 26 for a meeting
            return MulticastMessage.builder()
                    .setNotification(notification)
                    .setApnsConfig(buildApnsConfig(title, body))
                    .addAllTokens(tokens)
                    .putData("domainName", domain.getDomainName())
                    .putData("objType", String.valueOf(meeting.isInstance() ? 27 : 26))
                    .putData("meetingObjKey", String.valueOf(meeting.isInstance() ? meeting.getMeetingInstanceKey() : meeting.getMeetingKey()))
                    .putData("title", title)
                    .putData("body", bodyStringBuilder.toString())
                    .build();
        });
    }

    /**
     * Chooses the app package from the object type of the issue's root object: 1 maps to the EPM
     * package and 21 to the EWS package. Any other type, or any exception from the lookup, gives
     * an empty string.
     */
    public String getPackageName(Issue issue) {
        try {
            int rootObjType = objIF.getObjType(issue.getCompanyKey(), issue.getRootObjKey());
            switch (rootObjType) {
                case 1:
                    return app.getEpmPackageName();
                case 21:
                    return app.getEwsPackageName();
                default:
                    return "";
            }
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Runs on the shared pool. Each call sends twice, first to the Eztw package and then to the
     * package derived from the issue, and the Future's value is the second send's result only. An
     * exception in the first send skips the second, and any exception becomes false after being
     * logged.
     */
    @Override
    public Future<Boolean> sendIssuePushNotification(Company company, Issue issue,
                                                     List<String> itemKeys, String title,
                                                     CtuResourceBundle rb) {
        return executorService.submit(() -> {
            try {
                String packageName = getPackageName(issue);
                sendIssuePushNotificationSync(company, issue, itemKeys, app.getEztwPackageName(), title, rb);
                return sendIssuePushNotificationSync(company, issue, itemKeys, packageName, title, rb);
            } catch (Exception e) {
                logger.error("fail to send issue push notification", e);
                return false;
            }
        });
    }

    /**
     * Sends only to the Eztw package, on the shared pool; any exception is logged and turned into
     * false.
     */
    @Override
    public Future<Boolean> sendEventPushNotification(Company company, Event event, CtuDate nextEventDate,
                                                     String eventTime, Set<Integer> userKeys) {
        return executorService.submit(() -> {
            try {
                return sendEventPushNotificationSync(company, event, nextEventDate,
                        eventTime, userKeys, app.getEztwPackageName());
            } catch (Exception e) {
                logger.error("fail to send issue push notification", e);
                return false;
            }
        });
    }

    /**
     * Lookups run on the caller's thread and only the final send is asynchronous. A WorkSheet
     * project takes the first branch even when the to-do's object type is 10. Owners become item
     * keys such as "u#42". Any other case, or any exception here, yields an already-completed
     * false.
     */
    @Override
    public Future<Boolean> sendToDoPushNotification(Company company, User user, ToDo toDo, Project proj) {
        try {
            CtuResourceBundle rb = user.getResourceBundle();
            List<UserBrief> todoOwners = taskFlowIF.getTodoOwnersByObjKey(company.getCompanyKey(),
                    toDo.getObjKey(), toDo.getObjType());
            if (proj instanceof WorkSheet) {
                // For a WorkSheet the to-do's object key identifies the worksheet issue; in the
                // type-10 branch it is looked up through marsIF instead.
                Issue issue = workSheetIssueIF.getWorkSheetIssue(toDo.getObjKey());
                List<String> itemKeys = todoOwners.stream()
                        .map(u -> "u#" + u.getUserKey())
                        .collect(Collectors.toList());
                String title = String.format(rb.getString("wm.label.app_push_notification.workflow_title"),
                        issue.getIssueType());
                return sendIssuePushNotification(company, issue, itemKeys, title, rb);
            } else if (toDo.getObjType()  == 10) {
                Issue issue = marsIF.getIssue(toDo.getObjKey());
                List<String> itemKeys = todoOwners.stream()
                        .map(u -> "u#" + u.getUserKey())
                        .collect(Collectors.toList());
                String title = String.format(rb.getString("wm.label.app_push_notification.workflow_title"),
                        issue.getIssueType());
                return sendIssuePushNotification(company, issue, itemKeys, title, rb);
            } else if (toDo.getObjType()  == 3) {
                // no push notification is sent for this object type
            }
            // Reached by every path that did not return, including object type 3 and unknown
            // types.
            logger.warn("todo notification not implemented yet.");
        } catch (Exception e) {
            logger.error("fail to push todo notification", e);
        }
        return CompletableFuture.completedFuture(false);
    }

    /**
     * Does nothing unless the state instance has push enabled. WorkSheet projects always notify.
     * For other projects a notification goes out only when there is no to-do and the state is
     * finished or rejected, or when the to-do's object type is 10. For example, a type-3 to-do or
     * a null to-do at an intermediate state yields a completed false.
     */
    @Override
    public Future<Boolean> sendTaskFlowChangePushNotification(Company company, User user,
                                                              Project proj, int objKey, int udaSet,
                                                              StateInstance stateInstance,
                                                              String emailTo, ToDo todo) throws ServerException {
        if (stateInstance.isPushNotificationEnabled()) {
            CtuResourceBundle rb = user.getResourceBundle();
            // Starts empty and is passed as the last argument to the notifier methods below, which
            // are the only calls that can add recipients before it is read.
            HashSet<Integer> userKeys = new HashSet<>();
            Issue issue = null;
            if (proj instanceof WorkSheet) {
                // for WS, send todo notification to each state transition
                notifierIF.computeWorkSheetEmailToLists(company, (WorkSheet) proj, user, emailTo, "", objKey, udaSet,
                        stateInstance.getProcessInstanceKey(), stateInstance, true, new HashSet<>(), userKeys);
                issue = workSheetIssueIF.getWorkSheetIssue(objKey);
            } else { // EPM
                // for EPM, send todo notification when current todo is a mars ticket
                // or when a finished or rejected state is reached
                boolean shouldNotify = false;
                if (todo == null && stateInstance.isFinishedOrRejectedState()) {
                    shouldNotify = true;
                } else if (todo != null && todo.getObjType() == 10) {
                    shouldNotify = true;
                }
                if (shouldNotify) {
                    // Whether the state's emailTo contains "j" is passed to the notifier as
                    // isNeedSelf.
                    boolean isNeedSelf = stateInstance.getEmailTo().contains("j");
                    notifierIF.computeEmailToLists(company, proj, user, emailTo, "", objKey,
                            udaSet, stateInstance.getProcessInstanceKey(), stateInstance, true, isNeedSelf, new HashSet<>(), userKeys);
                    issue = marsIF.getIssue(objKey);
                }
            }
            // issue stays null when no notification is needed, which is how the non-notifying EPM
            // case falls through to false.
            if (issue != null) {
                List<String> itemKeys = userKeys.stream()
                        .map(k -> "u#" + k).collect(Collectors.toList());
                String title = String.format(rb.getString("wm.label.app_push_notification.workflow_state_change_title"),
                        issue.getIssueType());
                return sendIssuePushNotification(company, issue, itemKeys, title, rb);
            }
        }

        return CompletableFuture.completedFuture(false);
    }

    /**
     * push task notification to a device
     */
    public boolean sendTaskPushNotificationSync(Company company, Task task,
                                                List<String> itemKeys, String subject) throws FirebaseMessagingException {
        // An empty or null subject returns false before any lookup or send.
        if (subject == null || subject.isEmpty()) {
            return false;
        }
        // The domain name is looked up up front because the message data carries it for every
        // device.
        Domain domain = domainIF.getDomainByDomainID(company.getDomainId());

        // find user keys from item keys for users to notify
        Set<Integer> userKeys = notificationTargetIF.computeUserKeys(company, itemKeys);

        // send push notification to push notification tokens for userKeys

        return sendPushNotification(userKeys, app.getEpmPackageName(), (tokens) -> {
            // Always targets the EPM package. The subject is both the title and the only text;
            // there is no body in the notification, the iOS alert or the data payload.
            Notification.Builder builder = Notification.builder()
                    .setTitle(subject);
            Notification notification = builder.build();
            return MulticastMessage.builder()
                    .setNotification(notification)
                    .setApnsConfig(buildApnsConfig(subject, null))
                    .addAllTokens(tokens)
                    .putData("domainName", domain.getDomainName())
                    .putData("taskObjKey", String.valueOf(task.getTaskObjKey()))
                    .putData("title", subject)
                    .build();
        });
    }

}
