package com.fenmetia.tm.server;

import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.InvalidLicenseServerException;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.license.LicenseKey;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.servlet.HttpLanguage;
import com.fenmetia.tm.data.Action;
import com.fenmetia.tm.data.BulletinBoard;
import com.fenmetia.tm.data.BulletinPost;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.DailyReport;
import com.fenmetia.tm.data.Doc;
import com.fenmetia.tm.data.DocDelivery;
import com.fenmetia.tm.data.Domain;
import com.fenmetia.tm.data.Event;
import com.fenmetia.tm.data.HandoverItem;
import com.fenmetia.tm.data.Issue;
import com.fenmetia.tm.data.MarsNotification;
import com.fenmetia.tm.data.MarsReport;
import com.fenmetia.tm.data.MeetingBase;
import com.fenmetia.tm.data.MeetingInstanceBase;
import com.fenmetia.tm.data.MeetingInstanceV2;
import com.fenmetia.tm.data.News;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.ProjectBase;
import com.fenmetia.tm.data.ResourceReport;
import com.fenmetia.tm.data.StateDef;
import com.fenmetia.tm.data.StateInstance;
import com.fenmetia.tm.data.StateInstanceEmailRule;
import com.fenmetia.tm.data.Task;
import com.fenmetia.tm.data.TaskBase;
import com.fenmetia.tm.data.ToDo;
import com.fenmetia.tm.data.Topic;
import com.fenmetia.tm.data.TopicBase;
import com.fenmetia.tm.data.Transmittal;
import com.fenmetia.tm.data.TriggerMail;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.UserBrief;
import com.fenmetia.tm.data.WorkSheet;

import jakarta.mail.MessagingException;

import java.io.File;
import java.text.ParseException;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;
import org.springframework.lang.Nullable;
import org.webmacro.Context;
import org.webmacro.servlet.WebContext;

/**
 * Many methods here take several adjacent int parameters, such as projectId, languageId,
 * creatorId, subTeamId, receiverType and role. Swapping two of them still compiles, so argument
 * order has to be checked against each signature.
 */
public interface NotifierIF extends IFServer {

    /**
     * This is the path getter that sits beside writeTemplateToString.
     */
    String getTemplatePath();

    /**
     * Add task alarm.
     */
    void addAlarm(Company company, int projectId, int taskId, int alarmId) throws ServerException ;

    /**
     * Remove task alarm.
     */
    void removeAlarm(int projectId, int taskId, int alarmId);

    /**
     * Create the HTML mail content by editing text in the TMC application.
     *
     * @param subjectText subject's name
     * @param bundle resource bundle
     * @param content mail content
     *
     * @return mail content
     */
    String prepareHTMLMailMessage(String subjectText, CtuResourceBundle bundle, String content);

    /**
     * Email topic.
     *
     * @param topic topic
     * @param linkText linkText
     * @param toList recipent list
     * @param ccList carbon copy list
     * @param userName userName
     */
    void emailTopic(Company company, User triggerUser, ProjectPath projectBase,
                    Topic topic, String userName, String linkText, String toList, String ccList,
                    int taskId, String cc, HttpLanguage language) throws ServerException;

    /**
     * Notify the recipient to read bulletin board's post.
     *
     * @param sender
     * @param bulletinBoard : bulletinBoard
     * @param post : the post which you want to add or edit
     * @param description : the description of this post
     * @param recipient : the recipient
     *
     * @throws ServerException exception
     */
    void emailBulletin(Company company, User sender, int boardId, BulletinBoard bulletinBoard, BulletinPost post,
                       String description, String recipient, String cc) throws ServerException;

    /**
     * Email task notification.
     *
     * @param user sender
     * @param task task
     * @param description description
     * @param toList people who accept the mail
     * @param ccList people who cc the mail
     * @param attachment attachment
     */
    void emailTaskNotification(Company company, User user, ProjectPath projectBase, Task task,
                               LicenseKey licenseKey, List<StateDef> stateDefs, String description, String title, String toList, String ccList,
                               int languageId, String attachment, int subteamId, HttpLanguage language) throws ServerException;

    /**
     * numTasks is passed separately from the tasks list, and nothing in the signature ties the two
     * together. states is a raw List.
     */
    void emailMultiTasks(Company company, User user, ProjectPath projectBase, List<TaskBase> tasks, int numTasks,
                         LicenseKey licenseKey, List states, String description, String title, String toList,
                         String ccList, int languageId, String taskInfo, int subteamId, HttpLanguage language)
            throws ServerException;

    /**
     * Email DocTwo.
     *
     * @param user sender
     * @param description description
     * @param toList people who accept the mail
     * @param ccList people who cc the mail
     * @param projectId projectId
     * @param cc cc
     */
    void emailDocTwo(Company company, User user, ProjectPath projectBase, Doc doc, String description,
                     String title, String toList, String ccList, int projectId, String cc,
                     HttpLanguage language, String revisionId) throws ServerException;

    /**
     * Email DocThree.
     *
     * @param user sender
     * @param description description
     * @param toList people who accept the mail
     * @param ccList people who cc the mail
     * @param projectId projectId
     * @param cc cc
     */
    void emailDocThree(Company company, User user, Project proj, Doc doc, String description,
                       String title, String toList, String ccList, int projectId, String cc,
                       HttpLanguage language) throws ServerException;

    /**
     * Email doc.
     *
     * @param user sender
     * @param doc doc
     * @param description description
     * @param toList people who accept the mail
     * @param ccList people who cc the mail
     * @param projectId projectId
     * @param cc cc
     * @param subteamId subteamId
     * @param reviewers reviewers
     * @param affectedDocs affectedDocs
     */
    void emailDoc(Company company, User user, ProjectPath projectBase, Doc doc, String description,
                  String title, String toList, String ccList, int projectId, String cc,
                  HttpLanguage language, String subteamId, String reviewers, String approvers,
                  String affectedDocs, String copies) throws ServerException;

    /**
     * Email Doc list.
     *
     * @param user sender
     * @param description description
     * @param title title
     * @param toList people who accept the mail
     * @param ccList people who cc the mail
     * @param projectId projectId
     * @param cc cc
     * @param docs a list of docs to be referenced
     */
    void emailDocsList(Company company, User user, Project proj, List docs, String description, String title,
                       String toList, String ccList, int projectId, String cc, HttpLanguage language) throws ServerException;

    /**
     * Email transmittal.
     *
     * @param user sender
     * @param transmittal transmittal
     * @param description description
     * @param toList people who accept the mail
     * @param ccList people who cc the mail
     * @param projectId projectId
     * @param cc cc
     */
    void emailTransmittal(Company company, User user, ProjectPath projectBase, Transmittal transmittal,
                          String description, String title, String toList, String ccList, int projectId, String cc,
                          HttpLanguage language) throws ServerException;

    /**
     * Return a String which contains the notification recipient list.
     *       (TASK NOTIFICATION, MILESTONE NOTIFICATION, TOPIC NOTIFICATION and BULLETIN BOARD NOTIFICATION)
     *
     * @param sender sender
     * @param projectId projectId
     * @param includeReceived - if true include received in the task recipient list
     * @param notifyProject notifyProject
     * @param company
     * @param emailListMembers emailListMembers
     * @throws ServerException
     * @return a String which contains the notification recipient list
     */
    String computeEmailToList(Company company, Project project, User sender,
                              String receiverList, String projectId, boolean includeReceived, List<String> emailListMembers,
                              boolean notifyProject) throws ServerException;

    /**
     * TaskBase.
     *
     * @param sender sender
     * @param project project
     * @param includeOwner includeOwner
     * @param notifyReceiver notifyReceiver
     * @param task task
     * @return a String which contains the notification recipient list
     */
    String computeInstantEmailToList(Company company, Project project, User sender,
                                     TriggerMail mailData, boolean includeOwner, boolean notifyReceiver, TaskBase task) throws ServerException;

    /**
     * Document.
     *
     * @param sender sender
     * @param project project
     * @param includeOwner includeOwner
     * @param notifyReceiver notifyReceiver
     * @param doc doc
     * @return a String which contains the notification recipient list
     */
    String computeEmailToList(Company company, Project project, User sender,
                              TriggerMail mailData, boolean includeOwner, boolean notifyReceiver, Doc doc) throws ServerException;

    /**
     * Email in word.
     *
     * @param sender sender
     * @param project project
     * @param includeOwner includeOwner
     * @param notifyReceiver notifyReceiver
     * @param topic topic
     * @return a String which contains the notification recipient list
     */
    String computeEmailToList(Company company, Project project, User sender, TriggerMail mailData,
                              boolean includeOwner, boolean notifyReceiver, TopicBase topic) throws ServerException;

    /**
     * Transfer subteam numbers to string. Specially transfer -5 to "CTU Product".
     * Example: before "11 -1 21 -5", after "Tech_Team | GUI_Team | CTU Product | Support"
     *
     * @param subteam subteam
     * @param company
     *
     * @return subteam in string format
     */
    String transSubteamToEmail(Company company, String subteam) throws ServerException;

    /**
     * This renders the template at path with the given WebMacro Context and returns the text.
     */
    String writeTemplateToString(String path, Context context) throws ServerException;

    /**
     * Return all already alarmed tasks from Database.
     *
     * @return a List (of DalObject objects) containing all Alarms
     */
    List getAllAlarmsFromDB() throws ServerException;

    /**
     * Add an alarm to the table of tasks already alarmed.
     *
     * @param projectId projectId
     * @param taskId taskId
     * @param alarmId alarmId
     */
    void createAlarmInDB(int projectId, int taskId, int alarmId);

    /**
     * Remove the added alarm.
     *
     * @param projectId projectId
     * @param taskId taskId
     */
    void deleteAlarmFromDB(int projectId, int taskId) throws ServerException;

    /**
     * Notify the recipient to read news.
     *
     * @param user user
     * @param news news
     * @param description news
     * @param recipient recipient
     * @param cc cc
     * @param languageId languageId
     */
    void emailNews(Company company, User user, ProjectPath projectBase, News news, String description,
                   String newsSubject, String recipient, String cc, int languageId, String subteamId,
                   HttpLanguage language) throws ServerException;

    /**
     * Expand the "emailTo" string into the actual list of email addresses according to the design.
     *
     * @return "To" String
     */
    String expandEmailTo(String projectId, String to, Company company, User sender, int languageId)
            throws ServerException;

    /**
     * Save the notification document description by the project's team member.
     *
     * @param subject subject's name
     * @param textContent text content
     */
    String processSaveMail(String subject, StringBuilder textContent) throws ServerException;

    /**
     * Get all relative alarm group and contact's key list.
     *
     * @param event The event
     * @return The alarm group and contact keys list, format:"<Key>,<Key>,...,<Key>"
     */
    String getAlarmGroupAndContactKeysString(Event event);

    /**
     * Get email recipients and generate email content for apply check out.
     */
    void emailApplyCheckout(Company company, User user, ProjectPath projectBase, LicenseKey licenseKey,
                            String description, String title, String toList, String ccList, int projectId,
                            int applyedTaskId, List states, List members, HttpLanguage language)
            throws ServerException;

    //get email recipients and mail content
    String emailTaskTrigger(Company company, User user, Project proj, TaskBase task,
                            List states, LicenseKey licenseKey, List stateInstances, String description,
                            String title, int projectId, int subteamId, HttpLanguage language) throws ServerException;

    /**
     * This returns a String rather than sending mail directly, as emailTaskTrigger does.
     */
    String emailDocTrigger(Company company, User user, Project proj, Doc doc, List stateInstances,
                           String description, String title, int subteamId, HttpLanguage language)
            throws ServerException;

    /**
     * This returns a String, like the other trigger methods.
     */
    String emailTopicTrigger(Company company, User user, Project proj, TopicBase topic,
                             List stateInstances, String description, String title, int subTeamId,
                             HttpLanguage language) throws ServerException;

    /**
     * receiverType and role are adjacent ints, so reversing them still compiles.
     */
    boolean isEnabledReceiverWithWorkflow(ProjectBase projectBase, int receiverType, int role);

    /**
     * The project may be null, so any implementation must handle that case. The worksheet variants
     * do not mark WorkSheet as nullable.
     */
    void emailToDo(Company company, @Nullable ProjectBase project, int languageId, ToDo todo, boolean isCreate)
            throws ServerException;

    /**
     * Same as the shorter overload, plus a caller-supplied fullCCList of String elements. In the
     * recipient builders, the cc set holds Integer elements instead.
     */
    void emailToDo(Company company, @Nullable ProjectBase project, int languageId, ToDo todo,
                   boolean isCreate, Set<String> fullCCList) throws ServerException;

    void emailWorkSheetIssueToDo(Company company, WorkSheet workSheet, int languageId, ToDo todo, boolean isCreate)
            throws ServerException;

    /**
     * This adds a caller-supplied String set for cc recipients to the shorter overload.
     */
    void emailWorkSheetIssueToDo(Company company, WorkSheet workSheet, int languageId,
                                 ToDo todo, boolean isCreate, Set<String> fullCCList) throws ServerException;

    /**
     * The to side collects String elements and the cc side collects Integer elements, so the two
     * sets cannot be merged without converting one of them. The return is void, so these sets are
     * the only output the signature shows.
     */
    void computeWorkSheetEmailToLists(Company company, WorkSheet workSheet, User sender, String title,
                                      String description, int projectId, int languageId, int creatorId,
                                      StateInstance si, boolean isCreate, Set<String> fullToList,
                                      Set<Integer> fullCCList) throws ServerException;

    /**
     * This is the only method here that declares jakarta.mail MessagingException, so callers must
     * handle it in addition to ServerException.
     */
    void emailForgetPassword(Company company, User user, String password, boolean flag)
            throws ServerException, MessagingException;

    /**
     * projectId, languageId and creatorId are adjacent ints, so passing them out of order
     * compiles. Recipients come back only through fullToList (String elements) and fullCCList
     * (Integer elements), because the method returns void.
     */
    void computeTaskFlowChangeRecipient(Company company, int projectId, int languageId, int creatorId,
                                        StateInstance si, Set<String> fullToList, Set<Integer> fullCCList)
            throws ServerException;

    /**
     * This returns a String.
     */
    String computeMarsIssueChangedEmailEmailToList(Company company, User user, Issue issue,
                                                   String notifyUserType, String title, String description)
            throws ServerException;

    /**
     * This returns a String, and it takes the Action in addition to the Issue.
     */
    String computeMarsActionEmailToList(Company company, User user, Issue issue, Action action,
                                        String notifyUserType, String title, String description)
            throws ServerException;

    /**
     * Unlike the neighbouring computeChangeTaskFlowState methods, this declares no
     * ServerException, so an implementation cannot throw that checked exception from here.
     */
    void computeChangeTaskFlowStateByDocDeliveryAdmin(Company company, Set<String> fullToList,
                                                      Set<Integer> fullCCList);

    /**
     * projectId, languageId, creatorId and subTeamId are all ints, and emailTo is a String between
     * the first two.
     */
    void computeTaskFlowChangeEmailByEmailTo(Company company, int projectId, String emailTo, int languageId,
                                             int creatorId, int subTeamId, String notifyUserType, Set<String> fullToList,
                                             Set<Integer> fullCCList) throws ServerException;

    /**
     * This adds to the sets the caller passes in.
     */
    void addUserSupervisorsMailToEmailList(Company company, int projectId, Set<String> fullToList,
                                           Set<Integer> fullCCList) throws ServerException;

    /**
     * This has exactly the same parameter list as computeChangeTaskFlowStateOfProjectTeamRole, so
     * only the method name picks which rule runs.
     */
    void computeChangeTaskFlowStateForProjectTeam(Company company, int projectId, StateInstance si,
                                                  Set<String> fullToList, Set<Integer> fullCCList) throws ServerException;

    /**
     * receiverType, role and creatorId are three adjacent ints, so a transposed argument still
     * compiles.
     */
    void computeChangeTaskFlowStateByOwner(Company company, int receiverType, int role, int creatorId,
                                           boolean isCreate, boolean includeReceived, Set<String> fullToList,
                                           Set<Integer> fullCCList) throws ServerException;

    /**
     * deptName is matched as a String.
     */
    void computeChangeTaskFlowStateByMemberOfOrg(Company company, String deptName, Set<String> fullToList,
                                                 Set<Integer> fullCCList) throws ServerException;

    /**
     * This gathers recipients into the same pair of String and Integer sets.
     */
    void computeChangeTaskFlowStateByDocAdmin(Company company, Set<String> fullToList,
                                              Set<Integer> fullCCList) throws ServerException;

    /**
     * This uses the parameter names toList and ccList instead of fullToList and fullCCList, but
     * the element types are the same: String for to and Integer for cc.
     */
    void computeChangeTaskFlowStateDirectorAndExtDirectorOfOrg(Company company, String orgName,
                                                               Set<String> toList, Set<Integer> ccList) throws ServerException;

    /**
     * This declares no checked exception, unlike most of the sibling recipient builders.
     */
    void computeChangeTaskFlowStateExecutor(Company company, int receiverType, boolean isCreate,
                                            boolean notifyOwner, Set<String> fullToList, Set<Integer> fullCCList);

    /**
     * This is one of three URL builders from a Domain. The other two are the Bas https form and
     * the plain https form.
     */
    String computeHttpUrl(Domain domain);

    /**
     * This builds the Bas form of the https URL.
     */
    String computeBasHttpsUrl(Domain domain);

    /**
     * This builds the https URL.
     */
    String computeHttpsUrl(Domain domain);

    /**
     * This overload carries file attachments as a Vector of File plus a String-to-String map. The
     * other overload carries only text fields and a companyId.
     */
    void emailDocDelivery(Company company, User user, int type, String from, String to, String cc,
                          String storedDir, Vector<File> attachment, Map<String, String> map,
                          String comment) throws ServerException;

    /**
     * This takes sender and project and no attachments. Its String arguments are title, content,
     * from, cc and comment, in that order.
     */
    void emailDocDelivery(Company company, User sender, ProjectPath project, int companyId, String title,
                          String content, String from, String cc, String comment) throws ServerException;

    /**
     * This returns the recipient string.
     */
    String computeDocDeliveryAssignmentEmailRecipient(Company company, int projectId) throws ServerException;

    /**
     * Documents to assign are passed as a list of DocDelivery.
     */
    void emailDocDeliveryAssignment(Company company, User sender, int companyId, List<DocDelivery> list,
                                    String comment) throws ServerException;

    void emailToTaskflowChange(User sender, Company company, ProjectBase project, int languageId,
                               StateInstance si, String title, String description, String email,
                               int projectId) throws  ServerException ;

    /**
     * This takes ProjectBase and puts projectId last, while the two overloads that take Project
     * put projectId before si, so the positions are not interchangeable.
     */
    void emailToTaskflowChange(User sender, Company company, ProjectBase projectBase, int languageId,
                               StateInstance si, String title, String description, String email,
                               int projectId, int attachmentIndex, ToDo todo, String toList, boolean flag)
            throws ServerException;

    void emailToTaskflowChange(User sender, Company company, Project project, int languageId, int projectId,
                               StateInstance si, String title, String description, String fileName,
                               String toList, ToDo todo, String email) throws ServerException;

    void emailToTaskflowChange(User sender, Company company, Project project, int languageId, int projectId,
                               StateInstance si, String title, String description, String fileName,
                               String toList, boolean flag, ToDo todo, String email)
            throws ServerException;

    /**
     * This declares no checked exception.
     */
    void emailDocDeliveryInNotify(Company company, DocDelivery docDelivery);

    /**
     * This is the project-level counterpart of emailTaskNotification. states is a raw List.
     */
    void emailProject(Company company, User sender, ProjectPath projectBase, LicenseKey licenseKey,
                      List states, String description, String title, String toList, String ccList,
                      int projectId, String attachment, int subteamId, HttpLanguage language)
            throws ServerException;

    /**
     * companyId, projectId and memberId are adjacent ints. isCreate and includeMember are adjacent
     * booleans.
     */
    void computeEmailToLists(Company company, Project project, User sender, String title, String description,
                             int companyId, int projectId, int memberId, StateInstance stateInstance, boolean isCreate,
                             boolean includeMember, Set<String> fullToList, Set<Integer> fullCCList)
            throws ServerException;

    /**
     * handoverItems is keyed by Integer, and data is a raw Map.
     */
    void emailHandoverOwner(Company company, User sender, Map<Integer, List<HandoverItem>> handoverItems,
                            int subTeamId, int userId, String title, String description, String cc,
                            String email, Map data, HttpLanguage language) throws ServerException;

    /**
     * The two boolean flags are adjacent, so swapping isWithSubscribers and isCanceled compiles
     * silently.
     */
    void emailMarsIssueAssignNotification(Company company, User sender, Project project, int issueId,
                                          boolean isWithSubscribers, boolean isCanceled) throws ServerException;

    /**
     * This is the WorkSheet counterpart of emailMarsIssueAssignNotification, and its boolean flags
     * come in the same order.
     */
    void emailWorksheetIssueAssignNotification(Company company, User sender, WorkSheet workSheet,
                                               int issueId, boolean isWithSubscribers, boolean isCanceled)
            throws ServerException;

    /**
     * This is marked deprecated, so the compiler warns on each new call.
     */
    @Deprecated
    void emailMarsActionAssignNotification(Company company, User sender, int issueId, int actionId)
            throws ServerException;

    /**
     * toList, ccList, cc and email are all Strings in sequence, so misordering them still
     * compiles.
     */
    void emailMarsIssueNotifier(Company company, User sender, Issue issue, Project project,
                                String action, String title, String description, String toList, String ccList,
                                String cc, boolean isWithSubscribers,
                                String email, boolean emailAdd) throws ServerException;

    /**
     * This is the same as the previous emailMarsIssueNotifier plus a trailing list of users
     * referred to.
     */
    void emailMarsIssueNotifier(Company company, User sender, Issue issue, Project project,
                                String action, String title, String description, String toList, String ccList,
                                String cc, boolean isWithSubscribers, String email,
                                boolean emailAdd, List<UserBrief> usersReferTo) throws ServerException;

    /**
     * This is the WorkSheet counterpart of emailMarsIssueNotifier, with the same trailing String
     * and boolean parameters.
     */
    void emailWorksheetIssueNotifier(Company company, User sender, Issue issue, WorkSheet workSheet,
                                     String action, String title, String description, String toList, String ccList,
                                     String cc, boolean isWithSubscribers, String email,
                                     boolean emailAdd) throws ServerException;

    /**
     * This has the same parameters as emailMarsIssueNotifier. Only the name selects the
     * counter-sign response handling.
     */
    void emailMarsIssueNotifierWithCounterSignResponse(Company company, User sender, Issue issue,
                                                       Project project, String action, String title, String description,
                                                       String toList, String ccList, String cc,
                                                       boolean isWithSubscribers, String email, boolean emailAdd)
            throws ServerException;

    /**
     * This is the WorkSheet counterpart of emailMarsIssueNotifierWithCounterSignResponse.
     */
    void emailWorksheetIssueNotifierWithCounterSignResponse(Company company, User sender, Issue issue,
                                                            WorkSheet workSheet, String action, String title,
                                                            String description, String toList, String ccList, String cc,
                                                            boolean isWithSubscribers, String email,
                                                            boolean emailAdd) throws ServerException;

    void emailMarsActionNotifier(Company company, User user, Issue issue, Action action,
                                 Project project, String title, String description, String from,
                                 String cc, String email) throws ServerException;

    /**
     * recipients is an int, not a list.
     */
    void emailMarsMeeting(Company company, User user, FormSetting formSetting, int recipients,
                          HttpLanguage language, boolean isUpdate) throws ServerException;

    /**
     * meeting is typed as Object, so the compiler does not check what kind of meeting object is
     * passed.
     */
    void emailMarsMeeting(Company company, User user, String title, String description,
                          String cc, Object meeting) throws ServerException;

    /**
     * meeting is typed as Object here as well. attendees is a Vector of File.
     */
    void emailMarsMeeting(Company company, User user, String title, String description,
                          String irregular, Object meeting, Vector<File> attendees,
                          Map<String, String> attachs) throws ServerException;

    /**
     * utcTimes is passed as a JSONArray alongside the meeting instance.
     */
    void emailMeetingV2(Company company, User user, String title, String content, String to,
                        MeetingInstanceV2 meetingInstance, JSONArray utcTimes) throws ServerException;

    /**
     * This takes a meetingId int, not a meeting object.
     */
    void emailMarsMeetingMinutePublishNotification(Company company, User user,
                                                   FormSetting fs, int meetingId) throws ServerException;

    /**
     * FormSetting comes first here, unlike most methods, which start with Company.
     */
    void emailCancelMeetingInstance(FormSetting formSetting, Company company, User sender,
                                    MeetingInstanceBase meetingInstance) throws ServerException;

    /**
     * The instances in toBeRemovedInstanceList are passed together with their parent meeting.
     */
    void emailCancelMeeting(FormSetting formSetting, Company company, User sender,
                            MeetingBase theMeeting, List<MeetingInstanceBase> toBeRemovedInstanceList)
            throws ServerException;

    /**
     * This takes no company or arguments and declares no checked exception, so it has to handle
     * failures internally.
     */
    void sendEmailMarsNotificationByDueDateWholeSys();

    /**
     * This declares no checked exception.
     */
    void notificationRecordUpdatedByNotificationRuleChangedOrAdded(Company company,
                                                                   MarsNotification notification);

    /**
     * type and dueDay are ints, and moduleName is a String.
     */
    void singleFormNotificationRecordDecideByDueDay(Company company, int type, CtuDate dueDate,
                                                    int dueDay, FormSetting formSetting, String moduleName) throws ServerException;

    /**
     * This declares no checked exception, and it takes a date range as startDate and endDate.
     */
    void clearNotificationRecord(String moduleName, MarsNotification mn, Issue issue,
                                 CtuDate startDate, CtuDate endDate);

    /**
     * This declares no checked exception.
     */
    void clearWorksheetIssueNotificationRecord(Company company, List<Issue> list);

    /**
     * Callers must handle ParseException as well as ServerException. The boolean return carries
     * the outcome.
     */
    boolean emailMarsIssueDueDateNotification(Company company, Project project, Issue issue, Set<String> toList,
                                              Set<Integer> ccList, MarsNotification notification,
                                              Map<String, String> dataHashMap) throws ServerException, ParseException;

    /**
     * This is the worksheet form of the issue due-date check. Like the project form, it also
     * throws ParseException.
     */
    boolean emailWorkSheetIssueDueDateNotification(Company company, WorkSheet workSheet,
                                                   Issue issue, Set<String> fullToList, Set<Integer> fullCCList,
                                                   MarsNotification notification,
                                                   Map<String, String> dataHashMap) throws ServerException, ParseException;

    /**
     * This returns the body as a String, and text comes from the supplied bundle.
     */
    String computeIssuesEmailNotifyBody(Company company, Issue issue, MarsNotification notification,
                                        String moduleName, CtuResourceBundle bundle) throws ServerException;

    /**
     * This returns the body as a String. Unlike the issue form, it takes no moduleName.
     */
    String computeActionsEmailNotifyBody(Company company, Action action, MarsNotification notification,
                                         CtuResourceBundle bundle) throws ServerException;

    /**
     * This also throws ParseException. It takes a single toEmail string rather than the to and cc
     * sets the issue variants use.
     */
    boolean emailMarsActionDueDateNotification(Company company, Issue issue, Action action,
                                               String toEmail, MarsNotification mailNotification) throws ServerException, ParseException;

    /**
     * This returns a boolean.
     */
    boolean emailUserExpiredInNotify(Company company, User user) throws ServerException;

    /**
     * This is driven by one StateInstanceEmailRule.
     */
    void emailStateInstanceNotification(Company company, StateInstanceEmailRule rule) throws ServerException;

    /**
     * This declares no checked exception, unlike emailHandoverOwner, which takes the same handover
     * map.
     */
    void handoverMsgMail(WebContext context, FormSetting formSetting, User user, Company company,
                         int subTeamId, Map<Integer, List<HandoverItem>> handoverItems, int userId);

    /**
     * This throws InvalidLicenseServerException rather than plain ServerException.
     */
    Context createBasicWebMacroContext(Company company) throws InvalidLicenseServerException;

    /**
     * This builds the subject from title and ols.
     */
    String computeEmailSubject(String title, String ols);

    /**
     * This is the eight-argument overload, and it declares ServerException.
     */
    void sendEmail(String cc, String from, String to, String msgMail, String title,
                   String description, String attachment, CtuResourceBundle bundle) throws ServerException;

    /**
     * This five-argument overload declares no checked exception, unlike the eight-argument one.
     */
    void sendEmail(String from, String to, String toList, String ccList, String senderName);

    /**
     * FormSetting comes first here.
     */
    void sendProjDailyReportEmailNotification(FormSetting formSetting, Company company,
                                              User sender, DailyReport dailyReport) throws ServerException;

    /**
     * The user parameter is named dailyReportAdmin.
     */
    void sendResourceReportEmailNotification(FormSetting formSetting, Company company,
                                             User dailyReportAdmin,
                                             ResourceReport resourceReport) throws ServerException;

    /**
     * Both FormSetting parameters use a wildcard type, while the other methods take a raw
     * FormSetting.
     */
    void sendMarsReportEmailNotification(FormSetting<?> addToMmFormSetting, FormSetting<?> editReplyFormSetting,
                                         Company company, User usr, MarsReport marsReport) throws ServerException;

    /**
     * who is an int selector.
     */
    CtuDate calUdaRefDateValue(Issue issue, int who);

    /**
     * op and order are adjacent ints.
     */
    boolean compareDateValue(CtuDate userDefinedValue, int op, int order, CtuDate expectedValue);

    /**
     * This has the same shape as compareDateValue: a date, two ints, then a date.
     */
    boolean compareEditDateIsOlder(CtuDate date1, int op, int order,
                                   CtuDate date2);

    /**
     * This takes only order, with no op.
     */
    boolean compareEditDateWithHourAndMinute(CtuDate date1, int order, CtuDate date2);

    /**
     * This takes only title and description, with no Company or sender.
     */
    void emailCustomerService(String title, String description);

    /**
     * This returns a JSONObject. includeItself is passed by the caller.
     */
    JSONObject getEmailSelectionList(Company company, User user, boolean includeItself) throws ServerException;

    /**
     * This shares its full parameter list with computeChangeTaskFlowStateForProjectTeam, so the
     * compiler cannot catch a call made to the wrong one.
     */
    void computeChangeTaskFlowStateOfProjectTeamRole(Company company, int projectId, StateInstance si,
                                                     Set<String> fullToList, Set<Integer> fullCCList)
            throws ServerException;
}
