package com.fenmetia.tm.server;
import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.Mailer;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.StringUtil;
import com.fenmetia.framework.servlet.HttpLanguage;
import com.fenmetia.framework.servlet.VirtualSession;
import com.fenmetia.tm.app.Application;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Condition;
import com.fenmetia.tm.data.Doc;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.ProjectBase;
import com.fenmetia.tm.data.TaskBase;
import com.fenmetia.tm.data.TaskNotification;
import com.fenmetia.tm.data.TopicBase;
import com.fenmetia.tm.data.TriggerMail;
import com.fenmetia.tm.data.UdaEnabled;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.UserProjRole;
import com.fenmetia.tm.data.mail.MailRecipientInfo;
import jakarta.mail.Session;
import jakarta.mail.internet.MimeMessage;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.stream.Collectors;
import org.slf4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class NotifierIFImpl implements NotifierIF {
	private static final Logger log = org.slf4j.LoggerFactory.getLogger(NotifierIFImpl.class);
	@Autowired
	private Application _app;
	@Autowired
	private ProjectIF projectIF;
	@Autowired
	private UserIF userIF;
	@Autowired
	private TriggerIF triggerIF;
	@Autowired
	private VirtualSession session;
	protected String computeProjEmailNotifyBody(Company comp, Project proj, UdaEnabled obj, Condition mainCondition, List additionalConditionsList, String targetUrl, boolean byAssignment, boolean byDueDay) throws ServerException {
		CtuResourceBundle rb = comp.getResourceBundle();
		ProjectBase pb = proj.getProjBase();

		int objType = TMServerUtil.computeObjType(obj);
		int taskKeyIndex = -1;
		int udaSet = -1;
		String objLabel = "";
		String summary = "";
		
		// With no main condition the body is empty, and no label or summary is computed.
		if (mainCondition == null) {
			return "";
		}
		// object types: 6 doc, 3 task, 2 topic
		switch(objType) {
			case 6:
				Doc doc = (Doc)obj;
				objLabel = rb.getString("msg.doc");
				summary = doc.getDocSummary();
				udaSet = 5;
				break;
			case 3:
				TaskBase task = (TaskBase)obj;
				taskKeyIndex = pb.getTaskKeyIndex(task.getUdaSet());
				// The task summary is the value of the project's key UDA for this task's set, or
				// the task id when no key index is defined (-1).
				summary= (taskKeyIndex >= 0 ? task.getUdaValue(taskKeyIndex) : task.getTaskId());
				udaSet = task.getUdaSet();
				// A blank project task label falls back to the resource bundle label.
				objLabel = "".equals(pb.getTaskLabel(udaSet).trim()) ? rb.getString("wm.label.work_class_task") : pb.getTaskLabel(udaSet);
				break;
				
			case 2:
				TopicBase topic = (TopicBase)obj;
				objLabel = "".equals(pb.getTopicLabel().trim()) ? rb.getString("wm.label.view_topic_title") : pb.getTopicLabel();
				summary = topic.getTopicSummary();
				udaSet = 1;
				break;
			default:
				break;
		}
		// A null summary becomes "", and so does an unknown object type.
		if (summary == null) {
			summary = "";
		}
		String emailNotifyBody = "";
		// Only byAssignment picks the body; otherwise the due-day body is used.
		if (byAssignment) {
			emailNotifyBody = getAssignmentOutLookBody(mainCondition, comp, additionalConditionsList, proj, obj, targetUrl, objLabel, summary);
		} else {
			emailNotifyBody = getDueDayOutLookBody(mainCondition, comp, additionalConditionsList, proj, obj, targetUrl, objLabel, summary);
		}
		return emailNotifyBody;
	}

	void emailProjEmailNotificaion(Company company, Project project, User user, Doc doc, Condition condition, TriggerMail tMail, boolean sendAsOutlookCalendar) throws ServerException {
		log.debug("email proj's doc notification: " + tMail.getSubject());

		// An empty recipient list returns before the notification rule is loaded, so nothing else
		// runs.
		String emailToList = computeEmailToList(company, project, user, tMail, true, false, doc);
		if (emailToList.trim().isEmpty()) {
			log.info("email proj's doc notification: no mail sent! email List is empty.");
			return;
		}
		// The date defaults to today. It is replaced only when the chosen UDA value parses as an
		// integer, and any parse failure, null included, silently keeps today.
		CtuDate fDate = new CtuDate();
		fDate.setToToday();
		
		TaskNotification tnotify = triggerIF.loadTaskNotification(company.getCompanyKey(), project.getProjObjKey(), tMail.getRuleObjKey());
		
		Condition mainCondition = triggerIF.loadCondition(company.getCompanyKey(), tMail.getRuleObjKey(), tnotify.getMainCondKey());
		List additionCondObjKeys = CtuUtil.makeTokens(tnotify.getAdditionalCondKeys(), ",");
		List additionalConditionsList = new LinkedList();
		if (additionCondObjKeys != null && additionCondObjKeys.size() > 0) {
			// By assignment, only the first additional condition is loaded, and its UDA gives the
			// date. Otherwise all additional conditions are loaded and the main condition's UDA
			// gives the date.
			if(tnotify.byAssignment()) {
				// A non-numeric key token throws NumberFormatException out of this method; only
				// the date parse is guarded.
				Condition firstAdditionalCondition = triggerIF.loadCondition(company.getCompanyKey(), tMail.getRuleObjKey(), Integer.parseInt((String)additionCondObjKeys.get(0)));
				String fDateValue = doc.getUdaValue(firstAdditionalCondition.getUdaRefNo());
				try {
					fDate = new CtuDate(Integer.parseInt(fDateValue));
				} catch (Exception e) {}
				additionalConditionsList.add(firstAdditionalCondition);
			} else {
				for (String additionKey: (List<String>)additionCondObjKeys) {
					Condition additionCondition = triggerIF.loadCondition(company.getCompanyKey(), tMail.getRuleObjKey(), Integer.parseInt(additionKey));
					additionalConditionsList.add(additionCondition);
				}
				String fDateValue = doc.getUdaValue(mainCondition.getUdaRefNo());
				try {
					fDate = new CtuDate(Integer.parseInt(fDateValue));
				} catch (Exception e) {}
			}
		}
		// The receiver holds the user's active email, or "" without a user, plus the computed
		// list.
		MailRecipientInfo receiverInfo = new MailRecipientInfo((user == null? "" : user.getActiveEmail()), null, emailToList);
		mailDebugLog(receiverInfo, "email proj's doc notification", _app.getSystemEmailID(), "", "");
		if(sendAsOutlookCalendar) {
			log.debug("email outlook calendar of proj's doc notification");
			// Scheme and port path follow the same HTTPS flag.
			String docURL = (_app.isHTTPSEnabled() ?  "https://" : "http://") + _app.getCommonServerName() + ( _app.isHTTPSEnabled() ?  _app.getHttpsPortPath() : _app.getHttpPortPath() )
					   	  + "/" + company.getDomainId() + "/view?cmd=pd_view_doc&objKey=" + doc.getDocObjKey();
			String description = computeProjEmailNotifyBody(company, project, doc, mainCondition, additionalConditionsList, docURL, tnotify.byAssignment(), tnotify.byDueDay());
			try{
				String subject = String.format("%s(%s)", tMail.getSubject(), project.getProjBase().getProjName());
				// This writes the SMTP host into the JVM-wide system properties, so it applies to
				// the whole process, not just this message.
				Properties props = System.getProperties(); 
                props.put("mail.smtp.host", _app.getSMTPHost());
                // This local mail Session shadows the injected VirtualSession field of the same
                // name.
                Session session = Mailer.getSession(); 
				MimeMessage mimeMessage = (MimeMessage) Mailer.prepareHeader(session, _app.getSystemEmailID(), "", receiverInfo,
						 subject);
				// A text/calendar part with method=REQUEST is sent as a meeting request rather
				// than an ordinary mail.
				mimeMessage.addHeader("Content-Type", "text/calendar; method=REQUEST; charset=\"UTF-8\"");
				// Send failures are logged and swallowed; the caller is not told.
				Mailer.sendProjOutlookNotification(mimeMessage, _app.getSystemEmailID(), fDate.toDate(), null, description, subject, company.getTimeZone());
			} catch (Exception e) {
				log.warn("email outlook calendar of proj's doc notification failed! ", e);
			}
		}
		else {
			log.debug("email normal html of proj's doc notification");

			// format the subject
			String emailSubject = String.format("%s(%s)", tMail.getSubject(), project.getProjBase().getProjName());
			// Nothing below changes sendCondition, so the default subject here is always "New
			// Task".
			int sendCondition = 0;
			List arguments = new LinkedList();
			arguments.add(doc.getStateName());
			String triggerDesc = triggerIF.getConditionDesc(project,	company,  condition, 2, arguments, user==null ? company.getResourceBundle() : user.getResourceBundle(), doc);
			// getConditionDesc signals a bad condition with this exact text, and no mail is sent
			// then.
			if (triggerDesc.trim().equals("invalid condition")) {
				log.debug("email proj's doc notification, the instance of Condition is NULL ; skip mail process\nTriggerMai.key=" + tMail.getMailObjKey() + " RuleKey=" + tMail.getRuleObjKey());
				return;
			}
			String mailBody = emailDocTrigger(company, user, project, doc, additionalConditionsList, triggerDesc, emailSubject, sendCondition, HttpLanguage.toHttpLanguage(company.getLanguage()));
			 // Prepare post html will be sent.
	        mailBody = prepareHTMLMailMessage(mailBody, user == null ? company.getResourceBundle() : user.getResourceBundle(), _app.getSystemEmailID());
			
			CtuResourceBundle res = (user == null ? company.getResourceBundle() : user.getResourceBundle());
			// Format: localized label, full-width colon, rule subject, then the project name in
			// parentheses.
			String subject = String.format("%s：%s(%s)", res.getString("wm.label.task_notification"), tMail.getSubject(), project.getProjBase().getProjName());
			String defaultSubject = "";
			switch (sendCondition) {
			case 0:
				defaultSubject = "New Task";
				break;
			case 1:
				defaultSubject = "Task Updated";
				break;
			default:
				defaultSubject = "Task Notification";
			}
			subject = computeEmailSubject(subject, defaultSubject);
			try {
				// Subject and body are both converted by toHTMLAscii before sending.
				Mailer.sendHtmlMail(_app.getSystemEmailID(), "", receiverInfo, StringUtil.toHTMLAscii(subject), StringUtil.toHTMLAscii(mailBody));
			} catch (Exception e) {
				log.warn("email normal html of proj's doc notification failed! ", e);
			}
		}
	}
	void emailProjEmailNotificaion(Company company, Project project, User user, TopicBase topic, Condition condition, TriggerMail tMail, boolean sendAsOutlookCalendar) throws ServerException {
		log.debug("email proj email notification: " + tMail.getSubject());

		String emailToList = computeEmailToList(company, project, user, tMail, true, false, topic);
		if (emailToList.trim().isEmpty()) {
			log.info("email proj email notification: no mail sent! email List is empty.");
			return;
		}
		CtuDate fDate = new CtuDate();
		fDate.setToToday();
		TaskNotification tnotify = triggerIF.loadTaskNotification(company.getCompanyKey(), project.getProjObjKey(), tMail.getRuleObjKey());
		
		Condition mainCondition = triggerIF.loadCondition(company.getCompanyKey(), tMail.getRuleObjKey(), tnotify.getMainCondKey());
		List additionCondObjKeys = CtuUtil.makeTokens(tnotify.getAdditionalCondKeys(), ",");
		List additionalConditionsList = new LinkedList();
		if (additionCondObjKeys != null && additionCondObjKeys.size() > 0) {
			if(tnotify.byAssignment()) {
				Condition firstAdditionalCondition = triggerIF.loadCondition(company.getCompanyKey(), tMail.getRuleObjKey(), Integer.parseInt((String)additionCondObjKeys.get(0)));
				String fDateValue = topic.getUdaValue(firstAdditionalCondition.getUdaRefNo());
				try {
					fDate = new CtuDate(Integer.parseInt(fDateValue));
				} catch (Exception e) {}
			} else {
				for (String additionKey: (List<String>)additionCondObjKeys) {
					Condition additionCondition = triggerIF.loadCondition(company.getCompanyKey(), tMail.getRuleObjKey(), Integer.parseInt(additionKey));
					additionalConditionsList.add(additionCondition);
				}
				String fDateValue = topic.getUdaValue(mainCondition.getUdaRefNo());
				try {
					fDate = new CtuDate(Integer.parseInt(fDateValue));
				} catch (Exception e) {}
			}
		}
		MailRecipientInfo receiverInfo = new MailRecipientInfo((user == null? "" : user.getActiveEmail()), null, emailToList);
		mailDebugLog(receiverInfo, "email proj's topic notification", _app.getSystemEmailID(), "", "");
		if(sendAsOutlookCalendar) {
			log.debug("email outlook calendar of proj's topic notification");
			String topicURL = (_app.isHTTPSEnabled() ?  "https://" : "http://") + _app.getCommonServerName() + ( _app.isHTTPSEnabled() ?  _app.getHttpsPortPath() : _app.getHttpPortPath() )
					   	  +  "/" + company.getDomainId() + "/view?cmd=p_view_topic&objKey=" + topic.getTopicObjKey();
			String description = computeProjEmailNotifyBody(company, project, topic, mainCondition, additionalConditionsList, topicURL, tnotify.byAssignment(), tnotify.byDueDay());
			try{
				String subject =  String.format("%s(%s)", tMail.getSubject(), project.getProjBase().getProjName());
				Properties props = System.getProperties(); 
                props.put("mail.smtp.host", _app.getSMTPHost());
                Session session = Mailer.getSession(); 
				MimeMessage mimeMessage = (MimeMessage) Mailer.prepareHeader(session, _app.getSystemEmailID(), "", receiverInfo,
						 subject);
				mimeMessage.addHeader("Content-Type", "text/calendar; method=REQUEST; charset=\"UTF-8\"");
				Mailer.sendProjOutlookNotification(mimeMessage, _app.getSystemEmailID(), fDate.toDate(), null, description, subject, company.getTimeZone());
			} catch (Exception e) {
				log.warn("email outlook calendar of proj's topic notification failed! ", e);
			}
		}
		else {
			log.debug("email normal html of proj's topic notification");

			int sendCondition = 0;
			// Topics pass an empty state argument where documents pass their state name.
			String stateOfTopic = "";
			// format the subject
			String emailSubject = String.format("%s(%s)", tMail.getSubject(), project.getProjBase().getProjName());
			List arguments = new LinkedList();
			arguments.add(stateOfTopic);

			String triggerDesc = triggerIF.getConditionDesc(project,	company,  condition, 2, arguments, user==null ? company.getResourceBundle() : user.getResourceBundle(), topic);
			if (triggerDesc.trim().equals("invalid condition")) {
				log.warn("email proj email notification (TopicBase) , the instance of Condition is NULL ; skip mail process\nTriggerMai.key=" + tMail.getMailObjKey() + " RuleKey=" + tMail.getRuleObjKey());
				return;
			}
			String mailBody = emailTopicTrigger(company, user, project, topic, additionalConditionsList, triggerDesc, emailSubject, sendCondition, HttpLanguage.toHttpLanguage(company.getLanguage()));
			 // Prepare post html will be sent.
	        mailBody = prepareHTMLMailMessage(mailBody, user == null ? company.getResourceBundle() : user.getResourceBundle(), _app.getSystemEmailID());
			// Unlike the document mail, this subject has no localized label prefix.
			String subject =  String.format("%s(%s)", tMail.getSubject(), project.getProjBase().getProjName());
			String defaultSubject = "";
			switch (sendCondition) {
			case 0:
				defaultSubject = "New Task";
				break;
			case 1:
				defaultSubject = "Task Updated";
				break;
			default:
				defaultSubject = "Task Notification";
			}
			subject = computeEmailSubject(subject, defaultSubject);
			try {
				Mailer.sendHtmlMail(_app.getSystemEmailID(), "", receiverInfo, StringUtil.toHTMLAscii(subject), StringUtil.toHTMLAscii(mailBody));
			} catch (Exception e) {
				log.warn("email normal html of proj's topic notification failed! ", e);
			}
		}
	}
	/**
	 * Delegates with isFlowEnable false, so the browse check always applies.
	 */
	protected String computeEmailToList(Company company, Project project, User user, String emailTo, String extraEmailList, boolean workerToSelfOnly, List<String> ownerEmailsList) throws ServerException {
		return computeEmailToList(company, project, user, emailTo, extraEmailList, workerToSelfOnly, ownerEmailsList, false);
	}
	/**
	 * Core recipient builder. It fills the caller's sets instead of returning a list, so repeated
	 * calls can accumulate into the same sets. The code letters in emailTo are tested
	 * independently, so any combination is allowed.
	 */
	public void computeEmailToList(Company company, Project project, User user, String emailTo, String extraEmailList, boolean workerToSelfOnly, List<String> ownerEmailsList,
			boolean isFlowEnable, Set<String> emails, Set<Integer> userKeys) throws ServerException {

		// recipient codes: 0 management team, 1 work team, 2 project owner, i object owners, 4 self
		boolean toMgmtTeam = emailToContains(emailTo, "0");
		boolean toWorkTeam = emailToContains(emailTo, "1");
		boolean toOwner = emailToContains(emailTo, "2");
		boolean toObjOwner = emailToContains(emailTo, "i");
		boolean toSelf = emailToContains(emailTo, "4");

		// With no project, the role check and team codes are skipped, and only self and the extra
		// list can add addresses.
		if (project != null) {
			// Without a role there is always an exception. Without browse rights there is an
			// exception unless isFlowEnable is set. A non-manager with workerToSelfOnly keeps only
			// the self recipient, and the extra list is dropped too.
			if (user != null) {
				// test if the object user works in the project
				UserProjRole upr = projectIF.computeUserProjRole(project, user);
				 // 如果这个邮件是发自flow trigger，不需要检查当前用户是否在项目组成员
				if(upr == null || (!upr.canBrowse() && !isFlowEnable )) {
					//全无法发送。
					throw new ServerException("user " + user.getUserKey()
					+ " no longer works in the project " + project.getProjObjKey());
					
				}
				if (!upr.canManage() && workerToSelfOnly) {
					toMgmtTeam = false;
					toWorkTeam = false;
					toOwner = false;
					toObjOwner = false;
					extraEmailList = null;
				}
			}
			if (toOwner) {
				User owner = userIF.getUserByUserKey(company, project.getProjBase().getProjOwnerKey());
				if (owner.hasActiveEmail() && owner.isActive()) {
					emails.add(owner.getActiveEmail());
				}
				// The key is recorded even when no email is added, so userKeys can list users who
				// get no mail.
				userKeys.add(owner.getUserKey());
			}
			if (toMgmtTeam) {
				for (User u : project.getProjTeam().getUsersByPRole("m")) {
					if (u.hasActiveEmail() && u.isActive()) {
						emails.add(u.getActiveEmail());
					}
					userKeys.add(u.getUserKey());
				}
			}
			if (toWorkTeam) {
				for (User u : project.getProjTeam().getUsersByPRole("w")) {
					if (u.hasActiveEmail() && u.isActive()) {
						emails.add(u.getActiveEmail());
					}
					userKeys.add(u.getUserKey());
				}
			}
			// ownerEmailsList must be non-null whenever the "i" code is present, or the loop
			// throws. Blank entries are skipped and the rest are trimmed before adding.
			if (toObjOwner) {
				for (String email : ownerEmailsList) {
					if (email != null && (email = email.trim()).length() > 0) {
						emails.add(email);
					}
				}
			}
		}
		// Self only needs an active email; unlike the other recipients, isActive is not checked
		// here.
		if (toSelf) {
			if (user != null) {
				if (user.hasActiveEmail()) {
					emails.add(user.getActiveEmail());
				}
				userKeys.add(user.getUserKey());
			}
		}
	
		// Entries are split on commas and empty ones dropped, but they are not trimmed. So "a, b"
		// adds " b", which the set treats as different from "b".
		if (extraEmailList != null) {
			extraEmailList = extraEmailList.trim();
			if (extraEmailList.length() > 0) {
				emails.addAll(Arrays.stream(extraEmailList.split(",")).filter(e -> !e.isEmpty()).
                collect(Collectors.toList()));
			}
		}
	}
	@Override
	public String computeEmailToList(Company company, Project project, User user, String emailTo, String extraEmailList, boolean workerToSelfOnly, List<String> ownerEmailsList, boolean isFlowEnable) throws ServerException {
		// The set removes duplicate addresses, and the join order is unspecified. No recipients
		// gives "".
		HashSet<String> emails=new HashSet<>();
		HashSet<Integer> userKeys=new HashSet<>();
		computeEmailToList(company, project, user, emailTo, extraEmailList, workerToSelfOnly, ownerEmailsList, isFlowEnable, emails, userKeys);
	    return String.join(",",emails);
	
	}
	
	/**
	 * The owner list passed below is empty, so the "i" code adds nothing on this path.
	 */
	protected String computeEmailToList(Company company, Project project, User user, String emailTo, 
			String extraEmailList, boolean workerToSelfOnly, String contacts, String groups, String subteams) throws ServerException {
			List ownerEmailsList  = new LinkedList() ;
		String result = computeEmailToList(company, project, user, emailTo, extraEmailList, workerToSelfOnly,ownerEmailsList);
		// These helpers must return non-null, since their length is read below.
		String contactEmail = transContactToEmail(company, contacts);
		String groupEmail = transGroupToEmail(company,groups);
		String subteamEmail = transSubteamToEmail(company, subteams);
		// Each non-empty extra list is appended after a comma and is not de-duplicated against the
		// result.
		if(contactEmail.length()>0){
			result += ",";
			result += contactEmail;
			
		}
		if(groupEmail.length()>0){
			result += ",";
			result += groupEmail;
			
		}
		if(subteamEmail.length()>0){
			result += ",";
			result += subteamEmail;
			
		}
		return result;
	} 
	
	
}
