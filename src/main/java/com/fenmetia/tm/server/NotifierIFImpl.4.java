package com.fenmetia.tm.server;
import com.fenmetia.framework.common.AccessViolationServerException;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.Mailer;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.StringUtil;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.license.LicenseKey;
import com.fenmetia.framework.servlet.CtuWMUtil;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.servlet.HttpLanguage;
import com.fenmetia.tm.app.AppConstants;
import com.fenmetia.tm.app.AppUtil;
import com.fenmetia.tm.app.Application;
import com.fenmetia.tm.data.Alarm;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Domain;
import com.fenmetia.tm.data.ProjAttribute;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.StateInstance;
import com.fenmetia.tm.data.TaskReport;
import com.fenmetia.tm.data.Topic;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.mail.MailRecipientInfo;
import com.fenmetia.tm.servlet.TMWMUtil;
import com.fenmetia.tm.servlet.asp.TaskReportInfo;
import com.fenmetia.tm.util.WebMacroHelper;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.webmacro.Context;
import org.webmacro.WebMacro;

/**
 * Implementation of the Notifier interface.
 * @see NotifierIF
 */
@Service
public class NotifierIFImpl implements NotifierIF {
   /**
    * Logs go to the NotifierIF category, not this class's name.
    */
   private static final Logger log = LoggerFactory.getLogger(NotifierIF.class);

   private AppConstants _appConstants = AppConstants.getInstance();
   @Autowired
   private Application _app; // string bundles, constants
   @Autowired
   private DomainIF domainIF = null;
   @Autowired
   private LicenseIF licenseIF;
   private AppUtil _appUtil = AppUtil.getInstance();
   private final WebMacroHelper wmHelper = new WebMacroHelper();;
   @Autowired
   private ProjectIF projectIF;
   @Autowired
   private UserIF userIF;
   @Autowired
   private TaskFlowIF taskFlowIF;
   @Autowired
   private TaskReportIF taskReportIF;
   
   // WebMacro object
   private WebMacro _wm = CtuWMUtil.createWm();
   
   /**
    * Renders mail/task_report.wm for the report's owner and mails it. It returns without mail when
    * the owner cannot browse the project or the recipient list is empty. It throws ServerException
    * when the project or user is missing or sending fails.
    */
   protected void emailTaskReport(Company company, TaskReport report, Alarm alarm) throws ServerException {
      HttpLanguage language = company.getHttpLanguage();

      Context cont = _wm.getContext();
      LicenseIF _licenseIF = licenseIF;
      LicenseKey _licenseKey = _licenseIF.getLicenseKey(company);
      TaskReportIF _taskReportIF = taskReportIF;
      FormSetting fs = new FormSetting();
      Project proj = projectIF.getProject(company, report.getProjObjKey());
      if (proj == null) {
         log.warn("emailTaskReport: report " + report.getReportKey() + " has no project ");
         throw new ServerException("task report  " + report.getReportKey() + " has no project ");
      }
      Map Topics = null;
      if (proj.getProjBase().isThreeTier()) {
         Topics = _taskReportIF.getTopics(proj.getProjObjKey()); // retrieve all topics for the project 
         // topic UDA order of the project
         List _topicUdaDefList = proj.getProjUda().getTopicUdaOrder();
         cont.put("topicUdaDefList", _topicUdaDefList);
         // end topic udas		
         cont.put("Topics", Topics);
      } else {
         cont.put("Topics", null);
      }
      List reportRules = null;
      if (report != null) {
         reportRules = _taskReportIF.loadReportRules(report.getReportKey());	
      }
      // A missing flag or "N" hides archived tasks. Any other value, such as "Y", shows them.
      if (report.getShowIsArchivedFlag() == null || report.getShowIsArchivedFlag().equals("N")) {
         cont.put("Show_Archived_Tasks", false);
      } else {
         cont.put("Show_Archived_Tasks", true);
      }

      User user = userIF.getUserByUserKey(company, report.getUserKey());
      if (user == null) {
         throw new ServerException("invalid user " + report.getUserKey());
      }
      ProjectPath pp = null;
      try {
         pp = new ProjectPath(company, user, proj);
         // A false canBrowse is turned into the same exception the ProjectPath constructor may
         // throw, so both cases end in a quiet return with no mail and no error to the caller.
         if (!pp.canBrowse()) {
            throw new AccessViolationServerException();
         }   
      } catch(AccessViolationServerException ve) {
         log.warn("user {} is no longer a worker in project {}", user.getUserKey(), proj.getProjObjKey());
         return;
      }

      // The report's email list goes in the position emailTopic uses for the hidden extra list. No
      // user is passed here.
      String expandEmail = expandEmailTo("", report.getEmailList(), company, null, 0);
      List ownerEmailsList = new LinkedList();
      String emailToList = computeEmailToList (company, proj, user, report.getEmailTo(), expandEmail, false, ownerEmailsList);

      // don't send if the list is empty
      if (emailToList.trim().isEmpty()) {
         log.warn("email emailTaskReport in email notification: no mail sent! email List is empty.");
         return;
      }
      List taskList = null;
      // A failure to populate fs is logged and the query still runs with the partly filled
      // setting. If the query fails, taskList stays null and the mail still goes out.
      try {
         // Use this query to find a list of tasks
         // based on the form fields selected by the user
         try {
            _taskReportIF.populateFormSetting(proj, report, fs);
         } catch(Exception e) {
            log.error("fail to populate form setting", e);
         }
         Map parentToTaskMap = new HashMap();
         cont.put("parentToTaskMap", parentToTaskMap);
         taskList = _taskReportIF.findTasks(company, user, pp, fs);
      } catch(Exception e) {
         log.error("fail to query task list", e);
      }

      Domain domain = domainIF.getDomainByDomainID(company.getDomainId());
      CtuResourceBundle rb = company.getResourceBundle();
      
      cont.put("Application", _app);
      cont.put("AppConstants", _appConstants);
      cont.put("AppUtil", _appUtil);
      cont.put("WMHelper", wmHelper);
      
      String http = computeHttpUrl(domain);
      cont.put("HTTP", http);
      String https = computeHttpsUrl(domain);
      cont.put("HTTPS", https);
      TMWMUtil.setUser(cont, user);
      TMWMUtil.setResourceBundle(cont, rb);
      TMWMUtil.setCompany(cont, company);
      TMWMUtil.setLanguage(cont, language);
      // The template gets an empty FormSetting. The populated fs only drives the task queries.
      TMWMUtil.setFormSetting(cont, new FormSetting());
      
      cont.put("LicenseKey", _licenseKey);
      cont.put("TaskReport", report);
      cont.put("TaskList", taskList);
      cont.put("Alarm", alarm);
      cont.put("ProjectPath", pp);
      cont.put("Project", proj);

      // The second argument is a fixed English subject given alongside the localized one.
      String subject = computeEmailSubject(
    		  rb.getString("msg.alarm.task_report_subject") + ": " + report.getReportName()
    		  , "Task Report");
      
      Map parentToTaskMap = new HashMap();
      try {
         // Tasks are queried again here. This list feeds TaskReportInfo, while the earlier result
         // goes to the template only as TaskList.
         List list = _taskReportIF.findTasks(company, user, pp, fs);
         String format = report.getFormat();
         // Missing display flags default to "N". The task filter falls back to its listed default
         // when the report stores none.
         String show_task_id = (report.getShowTaskIdFlag() != null) ? report.getShowTaskIdFlag() : "N";
         String show_task_desc = (report.getShowTaskDescFlag() != null) ? report.getShowTaskDescFlag() : "N";
         String show_created_at = (report.getShowCreatedAtFlag() != null) ? report.getShowCreatedAtFlag() : "N";
         String show_created_by = (report.getShowCreatedByFlag() != null) ? report.getShowCreatedByFlag() : "N";
         String show_last_modified_at = (report.getShowLastModifiedAtFlag() != null) ? report.getShowLastModifiedAtFlag() : "N";
         String show_is_archived = (report.getShowIsArchivedFlag() != null) ? report.getShowIsArchivedFlag() : "N";
         String show_task_filter = (report.getShowTaskFilter() != null) ? report.getShowTaskFilter() : "-1,P,L,D,C,F";
         String show_topic_owner = (report.getShowTopicOwner() != null) ? report.getShowTopicOwner() : "N";
         String show_owner = (report.getShowOwner() != null) ? report.getShowOwner() : "N";
         String show_state = (report.getShowState() != null) ? report.getShowState() : "N";
         String show_path = (report.getShowPath() != null) ? report.getShowPath() : "N";
         String show_wbs_code = (report.getShowWbsCode() != null) ? report.getShowWbsCode() : "N";
         String show_task_status = (report.getShowTaskStatus() != null) ? report.getShowTaskStatus() : "N";
         String grouping_attrs = report.getGroupingAttrs();
         String sorting_attrs = report.getSortingAttrs();

         // summed and averaged columns from the report rules, for task UDAs and SDAs
         List doSumTaskUDA = _taskReportIF.computeMultiSelectionOfUdaColumnsFromListOfTaskReportRules(reportRules, 0, 0);
         List doAvgTaskUDA = _taskReportIF.computeMultiSelectionOfUdaColumnsFromListOfTaskReportRules(reportRules, 1, 0);
         List topicUDA = _taskReportIF.computeMultiSelectionOfUdaColumns(report.getTopicAttrs(), null);
         List taskSDA = new LinkedList();
         // taskSDA starts empty and is handed to this call, then to the layout and to the
         // template. It must exist before this line.
         List taskUDA = _taskReportIF.computeMultiSelectionOfUdaColumns(report.getTaskAttrs(), taskSDA);
         List doSumTaskSDA = _taskReportIF.computeMultiSelectionOfUdaColumnsFromListOfTaskReportRules(reportRules, 0, 1);
         List doAvgTaskSDA = _taskReportIF.computeMultiSelectionOfUdaColumnsFromListOfTaskReportRules(reportRules, 1, 1);
         
         int udaSet = report.getUdaSet();
         Map reportLayout = _taskReportIF.computeTaskReportLayout(
                 topicUDA, taskUDA, doSumTaskUDA, doAvgTaskUDA, format
                 , show_task_id, show_task_desc, show_created_at, show_created_by
                 , show_last_modified_at, show_is_archived, show_task_filter
                 , show_topic_owner, show_owner, show_state, show_path, show_wbs_code, show_task_status
                 , grouping_attrs, sorting_attrs, doSumTaskSDA, doAvgTaskSDA, taskSDA);
                 
         // build TaskReportInfo object based on the list
         TaskReportInfo info = new TaskReportInfo(fs);
         info.setReportKey(report.getReportKey());
         info.setReportName(report.getReportName());

         // build a list for grouping
         info.setList(proj.getProjObjKey(), list, proj.getProjUda(), proj.getTreeRoot());
         info.setParentToTaskMap(parentToTaskMap);
         // This replaces the ungrouped list set two lines up. Grouping reads the format stored in
         // the layout map, not report.getFormat() directly.
         info.setList(proj.getProjObjKey(), _taskReportIF.taskListGrouping(list, grouping_attrs, sorting_attrs, proj.getProjUda(), (String) reportLayout.get("format"), proj, company), proj.getProjUda(), proj.getTreeRoot());

         _taskReportIF.settingShowReportInfo(company, proj, info, reportLayout, cont);

         List taskUdaDefs = proj.getProjUda().getTaskUdaOrder(udaSet);
         List taskSdaDefs = proj.getProjSda().getSdaOrder(udaSet);
         List applyTaskReportRulesResult = _taskReportIF.applyRuleResult(info, taskUdaDefs, reportLayout, taskSdaDefs);
         List applyTaskReportRulesResultAsOneGroup = null;
         //only S1 needs
         if (format.equals("S1")) {
            applyTaskReportRulesResultAsOneGroup = _taskReportIF.applyRuleResultAsOneGroup(taskUdaDefs, info, reportLayout, taskSdaDefs);
            cont.put("ApplyTaskReportRulesResultAsOneGroup", applyTaskReportRulesResultAsOneGroup);
         }
         
         cont.put("udaSet", udaSet);
         cont.put("SelectedUdaSet", udaSet);	
         
         
         ProjAttribute projField = pp.getProject().getProjAttribute();	
         List projHasTask = projField.getAllAttributeOrder(udaSet);
         
         cont.put("projHasTask", projHasTask);	
         cont.put("projField", projField);
               
         cont.put("taskSDA", taskSDA);
         cont.put("TaskReportInfo", info);
         cont.put("TaskReportLayout", reportLayout);
         cont.put("ApplyTaskReportRulesResult", applyTaskReportRulesResult);
         cont.put("EmptyList", new ArrayList());
         
         List showStateDefsList = taskFlowIF.loadStateDefsListByUdaSet(proj, company.getCompanyKey(), udaSet); 
         List groupingTitle = _taskReportIF.computeGroupingTitle(info.getList(), format, grouping_attrs, Topics, proj.getProjUda(), proj.getProjTeam(), showStateDefsList, company.getTimeZone(),company.getResourceBundle(),proj.getProjBase().getTopicLabel(), proj.getProjSda(), udaSet, company, proj.getProjBase(), proj.getProjBia());
         cont.put("GroupingTitle", groupingTitle);
         
         List groupingUdas = _taskReportIF.computeGroupingSetting(grouping_attrs);
         List sortingUdas = _taskReportIF.computeSortingSetting(sorting_attrs);
         cont.put("SortingUdas", sortingUdas);
         cont.put("GroupingUdas", groupingUdas);
         cont.put("canEmail", true);

         if(proj.getProjBase().isTwoTier()) {
            List listList = info.getList();
            HashMap allPathNames = new HashMap();
            HashMap allPathKeys = new HashMap();
            Map subTaskBaseMap = new HashMap();
            // The same three maps are filled for every group, so the context ends up holding path
            // data for all groups, not only the last.
            for(List list2 : (List<List>)listList) {
               taskReportIF.comuterPathInfo(proj, company,
                       list2, allPathNames, allPathKeys, subTaskBaseMap, udaSet);
               
               cont.put("TaskPathMap", allPathNames);
               cont.put("TaskPathKeyMap", allPathKeys);
               cont.put("subTaskBaseMap", subTaskBaseMap);
            }
         }
      } catch (ValidationException e) {
         log.warn("Email Task Report ValidationException:", e);
      }
      
      String message = writeTemplateToString("mail/task_report.wm", cont);
      String from = getSenderEmail(user);
      message = prepareHTMLMailMessage(message, rb, from);

      // The owner's active email and the computed list are passed separately, and cc is null.
      MailRecipientInfo receiverInfo = new MailRecipientInfo(user.getActiveEmail(), null, emailToList);
      log.info("sending task report notification mail, to => {} ; cc => {} ; bcc => {} ; from => {} with subject => {}", receiverInfo.getAppendedTo(), receiverInfo.getAppendedCc(), receiverInfo.getAppendedBcc(), from, subject);
      try {
         // Subject and message both pass through toHTMLAscii before sending.
         Mailer.sendHtmlMail(from, user.getUserName(), receiverInfo, StringUtil.toHTMLAscii(subject), StringUtil.toHTMLAscii(message));
      } catch (Exception e) {
         log.warn("Notifier failed to email task report due to ", e);
         // The cause is logged above and not chained into the ServerException.
         throw new ServerException("Notifier failed to email task report");
      }
   }
   
   /**
    * Send email to project members regarding a particular topic.
    *
    * @param user the user performing the action
    * @param pp the project path where the topic is affiliated on
    * @param topic the topic
    * @param emailContents message contents to be sent inside the email
    * @param extraEmailTo extra emails that are to be notified
    */
   @Override
   public void emailTopic(Company company, User user, ProjectPath pp,
                          Topic topic, String emailTo, String emailSubject, String emailContents,
                          String extraEmailTo, int sendCondition,
                          String hiddenExtraEmailTo,
                          HttpLanguage language)
      throws ServerException {

      Project proj = pp.getProject();
      if (proj == null) {
         throw new ServerException("topic " + topic.getTopicObjKey() + " has no project ");
      }

      if (user == null) {
         throw new ServerException("emailTopic: invalid user ");
      }
      // cannot send email if user has no browsing right to the project
      if (!pp.canBrowse()) {
         log.info(String.format("User %s cannot browse project %s, stop mailing topic notification.", user.getUserKey(), proj.getProjObjKey()));
         return;
      }

      String expandedEmailTo = expandEmailTo(extraEmailTo, hiddenExtraEmailTo, company, user, 0);
      String emailToList = computeEmailToLists(company, proj, user, emailTo, expandedEmailTo, topic.getTopicBase().getTopicObjKey(), 1, topic.getTopicBase().getProcessInstanceKey(), null);
      // don't send if the list is empty
      if (emailToList.trim().isEmpty()) {
         log.info("email emailTopic in email notification: no mail sent! email List is empty.");
         return;
      }
      
      int stateInstanceKey = topic.getTopicBase().getStateInstanceKey();
      // A topic with a state instance in a project where taskflow is enabled is handed to the
      // taskflow mail and returns. The template, subject and sender logic below never run for it.
      if(stateInstanceKey > 0 && proj.getProjBase().isTaskFlowEnabled(1)) {
         StateInstance stateInstance = taskFlowIF.loadStateInstance(company.getCompanyKey(), stateInstanceKey);
         emailToTaskflowChange(user, company, proj.getProjBase(),
            topic.getTopicBase().getTopicObjKey(), stateInstance,
            emailToList,
            emailSubject,
            emailContents, sendCondition);
         return;
      }
      //non taskflow
      Domain domain = domainIF.getDomainByDomainID(company.getDomainId());
      // Topic mail uses the acting user's bundle, while task report mail uses the company bundle.
      CtuResourceBundle rb = user.getResourceBundle();
      Context cont = _wm.getContext();
      
      cont.put("sendCondition", sendCondition);
      cont.put("Application", _app);
      cont.put("AppConstants", _appConstants);
      cont.put("AppUtil", _appUtil);
      cont.put("WMHelper", wmHelper);
      String http = computeHttpUrl(domain);
      cont.put("HTTP", http);
      String https = computeHttpsUrl(domain);
      cont.put("HTTPS", https);
      TMWMUtil.setUser(cont, user);
      TMWMUtil.setResourceBundle(cont, rb);
      TMWMUtil.setCompany(cont, company);
      TMWMUtil.setLanguage(cont, language);
      TMWMUtil.setFormSetting(cont, new FormSetting());
      cont.put("Topic", topic);
      cont.put("ProjectPath", pp);
      cont.put("Project", proj);
      cont.put("emailContents", emailContents);
      // set the subject
      String subject = "";
      // The separator is a space except for Taiwan and China languages, where words run together.
      // For example, the new-topic subject becomes the new-text, a space, then the label, and the
      // space is left out there.
      String s = (!language.isTaiwan() && !language.isChina()) ? " " : "";
      String topicLabel = proj.getProjBase().getTopicLabel();
      // An empty or missing project topic label falls back to the bundle label.
      if (topicLabel == null || topicLabel.length() == 0) {
         topicLabel = rb.getString("wm.label.topic");
      }
      cont.put("TopicLabel", topicLabel);
      // A non-empty caller subject wins. Otherwise sendCondition 0 gives new plus label, 1 gives
      // label plus update, and any other value gives the label alone. Each is followed by the
      // notify text and the project name in brackets, e.g. "... (Alpha)".
      if (emailSubject.length() == 0) {
         switch (sendCondition) {
         case 0:
            subject = rb.getString("msg.notify.new") + s + topicLabel;
            break;
         case 1:
            subject = topicLabel + s + rb.getString("msg.notify.update");
            break;
         default:
            subject = topicLabel;
         }
         subject += s + rb.getString("msg.notify") + " (" + proj.getProjBase().getProjName() + ")";
      } else {
         subject = emailSubject;
      }
      // end subject
      String defaultSubject = "Topic Notification";
      // This fallback is fixed English and does not depend on language. Values other than 0 and 1
      // keep "Topic Notification".
      switch (sendCondition) {
      case 0:
         defaultSubject = "New Topic";
         break;
      case 1:
         defaultSubject = "Topic Updated";
         break;
      }
      subject = computeEmailSubject(subject, defaultSubject);
      String message = writeTemplateToString("mail/topic.wm", cont);
      
      String from = getSenderEmail(user);
      message = prepareHTMLMailMessage(message, rb, from);
      MailRecipientInfo receiverInfo = new MailRecipientInfo(user.getActiveEmail(), null, emailToList);

      mailDebugLog(receiverInfo, "sending topic notification mail", from, subject, message);
      try {
         Mailer.sendHtmlMail(from, user.getUserName(), receiverInfo, StringUtil.toHTMLAscii(subject), StringUtil.toHTMLAscii(message));
      } catch (Exception e) {
         log.warn("Notifier failed to email topic due to ", e);
         throw new ServerException("Notifier failed to email topic");
      }
   }
}
