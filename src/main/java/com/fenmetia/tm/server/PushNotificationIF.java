/*
 * Declares the push-notification operations the server uses for to-dos, task-flow state changes,
 * issues, events and meetings. Every method except the meeting send returns a Future<Boolean>, so
 * callers can continue without waiting; the meeting send returns a boolean directly and may throw
 * FirebaseMessagingException.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Event;
import com.fenmetia.tm.data.Issue;
import com.fenmetia.tm.data.MeetingInstanceV2;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.StateInstance;
import com.fenmetia.tm.data.ToDo;
import com.fenmetia.tm.data.User;
import com.google.firebase.messaging.FirebaseMessagingException;

import java.util.List;
import java.util.Set;
import java.util.concurrent.Future;

public interface PushNotificationIF {
    /**
     * push todo notification to a device
     */
    Future<Boolean> sendToDoPushNotification(Company company, User user, ToDo toDo, Project proj);

    /**
     * send push notifications on task flow change
     */
    Future<Boolean> sendTaskFlowChangePushNotification(Company company, User user,
                                                       Project proj, int objKey, int udaSet,
                                                       StateInstance stateInstance,
                                                       String emailTo, ToDo todo) throws ServerException;

    /**
     * itemKeys name notification targets to be resolved to users; in PushNotificationIFImpl the
     * title must be non-empty for a send to happen, and failures surface as a false result rather
     * than an exception.
     */
    Future<Boolean> sendIssuePushNotification(Company company, Issue issue,
                                              List<String> itemKeys, String title,
                                              CtuResourceBundle rb);

    /**
     * userKeys are already resolved user keys, so no target lookup is needed; nextEventDate and
     * eventTime go into the message body as given.
     */
    Future<Boolean> sendEventPushNotification(Company company, Event event, CtuDate nextEventDate,
                                              String eventTime, Set<Integer> userKeys);

    /**
     * Runs on the caller's thread and sends only to tokens registered for packageName; Firebase
     * errors propagate to the caller.
     */
    boolean sendMeetingPushNotification(Company company, MeetingInstanceV2 meeting,
                                        Set<Integer> userKeys, String packageName) throws FirebaseMessagingException;
}
