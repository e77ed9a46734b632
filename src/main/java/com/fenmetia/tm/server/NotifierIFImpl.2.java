package com.fenmetia.tm.server;

import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.StringUtil;
import com.fenmetia.tm.app.Application;
import com.fenmetia.tm.data.Alarm;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Condition;
import com.fenmetia.tm.data.Doc;
import com.fenmetia.tm.data.DocDelivery;
import com.fenmetia.tm.data.Event;
import com.fenmetia.tm.data.MarsReport;
import com.fenmetia.tm.data.MeetingInstanceV2;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.ResourceReport;
import com.fenmetia.tm.data.Rule;
import com.fenmetia.tm.data.StateInstanceEmailRule;
import com.fenmetia.tm.data.TaskBase;
import com.fenmetia.tm.data.TaskNotification;
import com.fenmetia.tm.data.TaskReport;
import com.fenmetia.tm.data.ToDo;
import com.fenmetia.tm.data.Topic;
import com.fenmetia.tm.data.TriggerMail;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.dao.MeetingDaoIF;
import com.daldator.jdring.AlarmEntry;
import java.util.Optional;
import org.json.JSONArray;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * This class implements NotifierIF interface, which provides services
 * for subscribing/unsubscribing an alarm and firing an alarm.
 */
@Service
public class NotifierIFImpl implements NotifierIF
{
  private static final Logger log = LoggerFactory.getLogger(NotifierIFImpl.class);

  @Autowired
  private Application _app;
  @Autowired
  private CompanyIF companyIF;
  @Autowired
  private EventIF eventIF = null;

  @Autowired
  private DocIF docIF;

  @Autowired
  private DocDeliveryIF docDeliveryIF;

  @Autowired
  private MarsIF marsIF;

  @Autowired
  private ProjectIF projectIF;

  @Autowired
  private UserIF userIF;

  @Autowired
  private ResourceReportIF resourceReportIF;
  @Autowired
  private TaskFlowIF taskFlowIF;
  @Autowired
  private TaskIF taskIF;
  @Autowired
  private TopicIF topicIF;
  @Autowired
  private TaskReportIF taskReportIF;
  @Autowired
  private TriggerIF triggerIF;
  @Autowired
  private MeetingDaoIF meetingDao;
  
  
  /* Main notification handler for various alarm objects */
  protected void handleAlarm(Alarm alarm, AlarmEntry entry) throws ServerException
  {
    // Get all info that related with this alarm
    boolean isIgnoreProjCheck = false;
    int alarmType = alarm.getAlarmType();
    int objKey = alarm.getObjKey();
    int condObjKey = alarm.getCondObjKey();      
    int ruleObjKey = alarm.getRuleObjKey();
    Company company = companyIF.findCompany(alarm.getDomainID(), alarm.getCompanyID());
    Project project = null;
    Rule rule = null;

    // remove this alarm from cache, since alarm is fired now
    deleteAlarmFromCache(alarm.getAlarmID());
    
    // check company suspended
    if ( company.isSuspended() )
      return;
      
    // The first pass only resolves the project and decides whether a missing project is tolerated.
    // Type 11 shares the event lookup with type 0. An event with project key 0, and types 2, 6, 8,
    // 9, 10, 12 and 13, skip the project check.
    switch (alarmType)
    {
      case 0 :
      case 11 :
      {
            Event event = eventIF.getEvent(company, objKey);
            if (event != null)
            {
              if(event.getProjObjKey()== 0){
                isIgnoreProjCheck = true;
              } else {
               project = projectIF.getProject(company, event.getProjObjKey());
              }
            } 
      }
        break;
      case 1 :
      {
        TaskReport taskReport = taskReportIF.getTaskReport(objKey);
        if (taskReport != null) 
          project = projectIF.getProject(company, taskReport
              .getProjObjKey());
      }
        break;
      case 2 :
      {
        ResourceReport resourceReport = resourceReportIF.getResourceReport(company, objKey, -1, false);
        isIgnoreProjCheck = true;
        // The project check is always skipped for resource reports. A project is only looked up
        // for report set 4, and that project can still drop the alarm if it is archived or closed.
        if ((resourceReport != null)
            && (resourceReport.getReportSet() == 4)) 
        {
          project = projectIF.getProject(company, resourceReport
              .getProjObjKey());
        }
      }
        break;
      case 3 :
        // The cast requires the injected TriggerIF to be a TriggerIFImpl, otherwise this throws
        // ClassCastException. A missing rule aborts the alarm before the project check, so rule is
        // non-null in the type 3, 4 and 5 branches below.
        rule = ((TriggerIFImpl) triggerIF).loadRule(ruleObjKey);
        if (rule == null) 
          throw new ServerException("Trigger rule: " + ruleObjKey + " can't be found!");
 
        project = projectIF.getProject(company, rule.getProjObjKey());     
        break;
      case 4 :
        rule = ((TriggerIFImpl) triggerIF).loadRule(ruleObjKey);
        if (rule == null) 
          throw new ServerException("Trigger rule: " + ruleObjKey + " can't be found!");
 
        project = projectIF.getProject(company, rule.getProjObjKey());             
        break;
      case 5 :
        rule = ((TriggerIFImpl) triggerIF).loadRule(ruleObjKey);
        if (rule == null) 
          throw new ServerException("Trigger rule: " + ruleObjKey + " can't be found!");
 
        project = projectIF.getProject(company, rule.getProjObjKey());             
        break;
      case 6 :
      {
        DocDelivery docDelivery =  docDeliveryIF.getDocDeliveryByDocDeliveryKey(company.getCompanyKey(),objKey);
        isIgnoreProjCheck = true;
        if(docDelivery != null)
        {
          project = projectIF.getProject(company,docDelivery.getProjObjKey());
        }
      }
        break;
      case 7 :
        try
        {
          ToDo toDo = taskFlowIF.getToDo(objKey);
          project = projectIF.getProject(company, toDo.getProjObjKey());
        }catch(RuntimeException e)
        {
          // no project found, the project check below drops this alarm
        }
        break;
      case 8 :        
        isIgnoreProjCheck = true;
        break;
      case 9:
        isIgnoreProjCheck = true;
        break;
      case 10:
        isIgnoreProjCheck = true;
        break;
      case 12 :
      case 13 :
        isIgnoreProjCheck = true;
        break;
      default:
        break;
    }

    // check project
    if (project != null)
    {
      // Archived, closed and terminated projects silently drop the alarm with no reschedule.
      if (project.getProjBase().isArchived()) 
      {
        // project was archived, skip this alarm
        return;
      }
      if(project.getProjBase().isClosedOrTerminated())
      {
        return ;
      }
    } else{
      // Without a project, only alarm types that set isIgnoreProjCheck may continue.
      if(!isIgnoreProjCheck){
        log.warn("Alarm has no project for " + alarm.getAlarmID());
        return;
      }      
    }

    // send out alarm according to the type
    if (alarmType == 0) 
    {
      Event event = eventIF.getEvent(company, objKey);
      if (event == null)
      {
        log.warn("Alarm has no event entry for " + alarm.getAlarmID() + ".");
        return;
      }
            
      log.info("Send out alarm for " + alarm + ".");
      if(event.isMeeting()){
        emailMeetingAlarm(company, event, alarm);
      }else{
        emailEventAlarm(company, event, alarm);
      }

      // add an alarm for next complete run
      addAlarm(company, alarmType, objKey, condObjKey);
    } else if (alarmType == 11) {
      Event event = eventIF.getEvent(company, objKey);
      if (event == null) {
        log.warn("Alarm has no event entry for " + alarm.getAlarmID() + ".");
        return;
      }
      log.info("Send out alarm for " + alarm + ".");
      pushNotificationEventAlarm(company, event, alarm);
      // Type 11 pushes instead of mailing, then reschedules like type 0.
      addAlarm(company, alarmType, objKey, condObjKey);
    } else if (alarmType == 1) 
    {
      TaskReport report = taskReportIF.getTaskReport(objKey);
      if (report == null)
      {
        log.warn("Alarm has no event entry for " + alarm.getAlarmID() + ".");
        return;
      }
      log.info("Send out task report for " + alarm + ".");

      emailTaskReport(company, report, alarm);

      // Add an alarm for next time task report
      addAlarm(company, alarmType, objKey, condObjKey);
    } else if (alarmType == 2) 
    {
      ResourceReport report = resourceReportIF.getResourceReport(company, objKey, -1, false);
      if (report == null) 
      {
        log.warn("alarm has no event entry for " + alarm.getAlarmID());
        return;
      }
      User reportOwner = userIF.getUserByUserKey(company,report.getUserKey());
      // A suspended or missing report owner stops the report and its reschedule.
      if (reportOwner == null || reportOwner.isSuspended()) {
        log.warn("user is not existed or suspended : " + report.getUserKey());
        return;
      }
      log.info("Send out resource report for " + alarm);
      emailResourceReport(company, report, alarm);
      addAlarm(company, alarmType, objKey, condObjKey);
    } else if (alarmType == 9) 
    {
      MarsReport report = marsIF.getMarsReport(objKey);
      if (report == null) 
      {
        log.warn("alarm has no event entry for " + alarm.getAlarmID());
        return;
      }
      User reportOwner = userIF.getUserByUserKey(company,report.getUserKey());
      if (reportOwner == null ||reportOwner.isSuspended()) {
        log.warn("user is not existed or suspended : " + report.getUserKey());
        return;
      }
      log.info("Send out mars report for " + alarm);
      emailMarsReport(company, report, alarm);

      // Add an alarm for next time mars report
      addAlarm(company, alarmType, objKey, condObjKey);
    } else if (alarmType == 3)
    {    
      // A disabled or archived rule removes its stored alarm without sending. Project is non-null
      // here because types 3 to 5 do not skip the project check.
      if (!rule.isEnabled() || rule.isArchived())
      {
        deleteTriggerAlarmFromDB(alarmType, objKey, ruleObjKey);
        return ;  
      }
      

      // Get the trigger mail
      TriggerMail tMail = ((TriggerIFImpl) triggerIF).loadTriggerMail(company
        .getCompanyKey(), project.getProjObjKey(), ruleObjKey);

      // Get the condition
      Condition cond = triggerIF.loadCondition(company.getCompanyKey(),
              condObjKey, ruleObjKey);

      // Make sure the trigger mail exist
      if (tMail == null)
        throw new ServerException("Trigger Mail for Task: " + objKey
                + " and rule: " + ruleObjKey + " can't be found!");
      // Load task notification to retrieve OutlookEvent setttings
      TaskNotification tnotify = triggerIF.loadTaskNotification(
              company.getCompanyKey(), project.getProjObjKey(), tMail.getRuleObjKey());
      try
      {
        TaskBase taskBase = taskIF.getTaskBase(company.getCompanyKey(), objKey);
        if (taskBase == null)
        {
          throw new ServerException("Task: " + objKey + " can't be found!");
        }
        emailProjEmailNotificaion(company, project, null, taskBase, cond,
                tMail,tnotify.isSentAsOutlookEvent());
      } 
      catch(ServerException se)
      {
        log.debug("Send proj email notification by trigger rule failed! "+se); 
        throw se;
      }
      finally
      {
        // This runs on success and on failure, so a trigger alarm fires once and is removed even
        // when the mail could not be built. The ServerException is still rethrown to the caller.
        deleteTriggerAlarmFromDB(alarmType, objKey, condObjKey);
      }
    } else if (alarmType == 4) 
    {
      if (!rule.isEnabled() || rule.isArchived())
      {
        deleteTriggerAlarmFromDB(alarmType, objKey, ruleObjKey);
        return ;
      }
      TriggerMail tMail = ((TriggerIFImpl)triggerIF).loadTriggerMail(company.getCompanyKey(),project.getProjObjKey(), ruleObjKey);
      Condition cond = triggerIF.loadCondition(company.getCompanyKey(),condObjKey, ruleObjKey);
      
      // Make sure the trigger mail exist
      if (tMail == null)
        throw new ServerException("Trigger Mail for Task: " + objKey + " and rule: " + ruleObjKey + " can't be found!");
      
      // Load task notification to retrieve OutlookEvent setttings
      TaskNotification tnotify = triggerIF.loadTaskNotification(company.getCompanyKey(),project.getProjObjKey(),tMail.getRuleObjKey()); 
      
      try
      {
        Topic topic = topicIF.getTopic(company, objKey);
        if (topic == null) 
        {
          throw new ServerException("Topic: " + objKey + " can't be found!");
        }
        emailProjEmailNotificaion(company,project,null,topic.getTopicBase(),cond,tMail,tnotify.isSentAsOutlookEvent());
      }
      catch (ServerException se)
      {
        log.debug("Send proj email notification by trigger rule failed! " + se);
        throw se;
      }
      finally
      {
        deleteTriggerAlarmFromDB(alarmType, objKey, condObjKey);
      }
    } else if (alarmType == 5) 
    {
      if(!rule.isEnabled()|| rule.isArchived())
      {
        deleteTriggerAlarmFromDB(alarmType,objKey,ruleObjKey);
        return ;
      }
      
      TriggerMail tMail = ((TriggerIFImpl)triggerIF).loadTriggerMail(company.getCompanyKey(),project.getProjObjKey(),ruleObjKey);
      Condition cond = triggerIF.loadCondition(company.getCompanyKey(), condObjKey, ruleObjKey);
      
      // Make sure the trigger mail exist
      if (null == tMail)
      {
        throw new ServerException("Trigger Mail for Task: " + objKey + " and rule: " + ruleObjKey + " can't be found!");
      }
      // Load task notification to retrieve OutlookEvent settings
      TaskNotification tnotify = triggerIF.loadTaskNotification(company.getCompanyKey(),project.getProjObjKey(),tMail.getRuleObjKey());
      
      try
      {
        Doc doc = docIF.getDoc(company, objKey);
        if (null == doc)
        {
          throw new ServerException("Doc: " + objKey + " can't be found!");
        }
        emailProjEmailNotificaion(company,project,null,doc,cond,tMail,tnotify.isSentAsOutlookEvent());
      }
      catch (ServerException se)
      {
        log.debug("Send proj email notification by trigger rule failed! " + se);
        throw se;
      }
      finally
      {
        deleteTriggerAlarmFromDB(alarmType,objKey,condObjKey);
      }
    } else if ( alarmType == 6 )
    {
      DocDelivery docDelivery =  docDeliveryIF.getDocDeliveryByDocDeliveryKey(company.getCompanyKey(),objKey);
      if(docDelivery == null){
        log.warn("docDelivery in not exist , Alarm has no event entry for " + alarm.getAlarmID() + ".");
        return;
      }

      log.info("Send out docDelivery in  for " + alarm + ".");

      emailDocDeliveryInNotify(company,docDelivery);

      // Add an alarm for next time doc delivery
      addAlarm(company, alarmType, objKey, condObjKey);
    }
    else if (alarmType == 7)
    {
      ToDo toDo = taskFlowIF.getToDo(objKey);
      if(toDo == null){
        log.warn("ToDo in not exist , Alarm has no event entry for " + alarm.getAlarmID() + ".");
        return;
      }
      // 有些待辦事項不需要發送郵件(比如創建文檔的待辦事項,創建文檔但是附檔沒傳或沒傳完不需要發郵件提醒)
      if(toDo.getToDoType() == 5 )
      {
        Doc doc = docIF.getDoc(alarm.getCompanyKey(), toDo.getObjKey());
        if(doc == null)
        {
          log.warn("Doc of doc ToDo in not exist , Alarm has no event entry for " + alarm.getAlarmID() + ".");
          return;
        }
        // A type 2 doc whose uploaded flag is "N" (any case) is an incomplete batch upload. The
        // return skips both the mail and the reschedule.
        boolean isBatchUploadNotComplete = doc.getDocType()==2 && doc.getUploadedFlag().equalsIgnoreCase("N");
        if(isBatchUploadNotComplete)
        {
          log.warn("Doc of doc ToDo is batchUploadNotComplete  , Alarm has no event entry for " + alarm.getAlarmID() + ".");
          return;
        }
      }


      log.info("Send out expired toDo e-mail in for " + alarm + ".");
      if(toDo.expired()) {
        emailToDo(company, project.getProjBase(), toDo.getObjKey(), toDo, true);
      }
      // Add an alarm for next time ToDo
      addAlarm(company, alarmType, objKey, condObjKey);
    }
    else if(alarmType==8)
    {
    	
    	User user = userIF.getUserByUserKey(company,objKey);
        if (user == null)
        {
          log.warn("user in not exist , Alarm has no event entry for " + alarm.getAlarmID() + ".");
          return;
        }
        log.info("Send out expired User e-mail in for " + alarm + ".");
        emailUserExpiredInNotify(company,user);
        addAlarm(company,alarmType,objKey,condObjKey);
    } 
    else if(alarmType==10)
    {
      	// send the state instance notification, then schedule the next one
      	Optional result = taskFlowIF.getStateInstanceEmailRule(company.getCompanyKey(),objKey);
      	if(!result.isPresent()) {
      	  log.info("state instance email rule {} already removed", objKey);
      	}else {
          log.info("Send out state instance notification");
          emailStateInstanceNotification(company,(StateInstanceEmailRule) result.get());
          this.taskFlowIF.computeNextStateInstanceEmailRule(company,(StateInstanceEmailRule)result.get());
        }
    }else if (alarmType == 12 || alarmType == 13) {
      // The type 12 branch wraps the loaded meeting with new, which never yields null, so the null
      // check below only catches a missing type 13 instance. The reschedule always uses type 12
      // and the meeting key, so a type 13 alarm continues as a type 12 alarm keyed by its meeting.
      MeetingInstanceV2 meeting = alarmType == 12 ?
          new MeetingInstanceV2(meetingDao.loadMeeting(company.getCompanyKey(), objKey))
          : meetingDao.loadMeetingInstance(company.getCompanyKey(), objKey);
     if (meeting == null){
       log.warn("Alarm has no event entry for {}.", alarm.getAlarmID());
       return;
     }
     log.info("Send out alarm for {}.", alarm);
     emailMeetingV2Alarm(company, meeting, alarm);
      pushNotificationMeetingAlarm(company, meeting);
     addAlarm(company, 12, meeting.getMeetingKey(), condObjKey);
    }
  }

  /* Get sender email according to user input. Use system mail id, if user input is null. */
  public String getSenderEmail(User user)
  {
    if (user == null)
    {
      return _app.getSystemEmailID();
    }
    String from = user.getActiveEmail();
    // if user has no valid email address, use System email ID
    if (from == null || from.trim().length() == 0)
    {
      from = _app.getSystemEmailID();
    }
    return from;
  }

  @Override
  public String prepareHTMLMailMessage(String message, CtuResourceBundle rb, String sender)
  {
    // A null message yields an empty string rather than null.
    if(message == null) return "";
    // When the flag is off, the message is returned unchanged. When it is on, a do-not-reply block
    // is inserted exactly once.
    if (_app.isSystemEmailIdAsAllEmailSenderEnabled())
    {
      StringBuilder content= new StringBuilder();
      content.append("<br><br>");
      content.append("<div>").append(rb.getString("wm.label.do_not_reply")).append("</div>");
      // append your mail content
      if(message.contains(rb.getString("wm.label.do_not_reply")))
      {
        int start = message.lastIndexOf(rb.getString("wm.label.do_not_reply"));
        // The existing label text is cut out and replaced by the block, which carries the label
        // again. The label therefore appears once, preceded by two line breaks.
        message=(new StringBuilder()).append(message.substring(0, start)).append(content).append(message.substring(start + rb.getString("wm.label.do_not_reply").length())).toString();
      }else if(message.contains("</body>"))
      {
        int start=message.indexOf("</body>");
        message=(new StringBuilder()).append(message.substring(0, start)).append(content).append(message.substring(start)).toString();
      }
      else
        if(message.contains("</html>"))
        {
          int start=message.indexOf("</html>");
          message=(new StringBuilder()).append(message.substring(0, start)).append(content).append(message.substring(start)).toString();
        }
        else
        {
          message = message + content.toString();
        }
    }
    return message;
  }

  /**
   * 取簽核單式記錄
   * */
  private String buildSigningHtml(Company company,int issueObjKey) {
    StringBuilder buf = new StringBuilder();
    try {
      JSONArray signArr = this.taskFlowIF.getSignatureRecordByIssueObjKey(issueObjKey, company);
      if (signArr != null) {
        for (int idx = 0; idx < signArr.length(); idx++) {
          // An element may hold its records under "signatureRecordList"; otherwise the top-level
          // array itself is read as the record list. A non-object element makes optJSONObject
          // return null. The exception is logged, and the rows built so far are kept.
          JSONArray list = signArr.optJSONObject(idx).optJSONArray("signatureRecordList");
          if (list == null) {
            list = signArr;
          }
          for (int i = 0; i < list.length(); i++) {
            JSONObject rec = list.getJSONObject(i);
            // Each record becomes "<div>user_name：memo（executed_at）</div>". Missing fields become
            // empty text, and every value is HTML-escaped.
            buf.append("<div>")
              .append(StringUtil.toHTMLAscii(rec.optString("user_name", "")))
              .append("：")
              .append(StringUtil.toHTMLAscii(rec.optString("memo", "")))
              .append("（")
              .append(StringUtil.toHTMLAscii(rec.optString("executed_at", "")))
              .append("）</div>");
          }
        }
      }
    } catch (Exception e) {
      log.warn("signatureRecordByIssueObjKey error, objKey={}", issueObjKey, e);
    }
    // The result is never empty; with no records, or a failure before the first row, it is a
    // non-breaking space.
    return buf.length() == 0 ? "&nbsp;" : buf.toString();
  }

}
