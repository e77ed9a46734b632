package com.fenmetia.tm.server;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.FileUtil;
import com.fenmetia.framework.common.Mailer;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.StringUtil;
import com.fenmetia.framework.license.LicenseKey;
import com.fenmetia.framework.servlet.CtuWMUtil;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.servlet.HttpLanguage;
import com.fenmetia.tm.app.AppConstants;
import com.fenmetia.tm.app.AppUtil;
import com.fenmetia.tm.app.Application;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Doc;
import com.fenmetia.tm.data.DocDelivery;
import com.fenmetia.tm.data.Domain;
import com.fenmetia.tm.data.Issue;
import com.fenmetia.tm.data.ProjUda;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.ProjectBase;
import com.fenmetia.tm.data.ScheduleDraft;
import com.fenmetia.tm.data.SdaDef;
import com.fenmetia.tm.data.StateInstance;
import com.fenmetia.tm.data.Task;
import com.fenmetia.tm.data.TaskBase;
import com.fenmetia.tm.data.ToDo;
import com.fenmetia.tm.data.Topic;
import com.fenmetia.tm.data.TopicBase;
import com.fenmetia.tm.data.UdaDef;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.WorkSheet;
import com.fenmetia.tm.data.mail.MailRecipientInfo;
import com.fenmetia.tm.servlet.TMWMUtil;
import com.fenmetia.tm.util.WebMacroHelper;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import org.json.JSONArray;
import org.slf4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.webmacro.Context;
import org.webmacro.WebMacro;

/**
 * Builds and sends email notifications for document delivery assignments and for
 * taskflow changes on projects, topics, tasks, doc deliveries and issues.
 */
@Service
public class NotifierIFImpl implements NotifierIF
{
	private static final Logger log;
	private AppConstants _appConstants = AppConstants.getInstance();
	@Autowired
    private Application _app;

	@Autowired
    private DomainIF domainIF = null;
	@Autowired
	private DocIF docIF;
	@Autowired
	private DocDeliveryIF docDeliveryIF;

	@Autowired
	private LicenseIF licenseIF;
	private AppUtil _appUtil = AppUtil.getInstance();
	private final WebMacroHelper wmHelper = new WebMacroHelper();
	@Autowired
	private FileUtil fileUtil;
	@Autowired
	private MarsIF marsIF;
	@Autowired
	private ObjIF objIF;

	@Autowired
	private TaskFlowIF taskFlowIF;
	@Autowired
	private TaskIF taskIF;
	@Autowired
	private UdaIF udaIF;
	private WebMacro _wm = CtuWMUtil.createWm();

	/**
	 * Sends one mail per doc delivery, all to the same recipients computed once from projObjKey.
	 * An empty list returns before any lookup; a null list throws NullPointerException.
	 */
	@Override
	public void emailDocDeliveryAssignment(Company company, User user, int projObjKey,
		List<DocDelivery> docDeliveryList, String type) throws ServerException
	{
		if (docDeliveryList.size() == 0)
			return;

		String emailToList = computeDocDeliveryAssignmentEmailRecipient(company, projObjKey);

		// A blank recipient list only logs a warning and sends nothing, without raising an error.
		if (emailToList.trim().isEmpty())
		{
			log.warn("email doc delivery assignment recipient empty.");
			return;
		}

		log.info("emailTo: {}", emailToList);

		// A failed send throws ServerException and stops the loop, so deliveries earlier in the
		// list have already been mailed and later ones are not.
		for (DocDelivery docDelivery: docDeliveryList)
		{
			Context cont = _wm.getContext();

            LicenseIF _licenseIF = licenseIF;
            LicenseKey _licenseKey = _licenseIF.getLicenseKey(company);

			HttpLanguage language = company.getHttpLanguage();
			Domain domain = domainIF.getDomainByDomainID(company.getDomainId());
			CtuResourceBundle rb = user.getResourceBundle();
			String http = computeHttpUrl(domain);
			String https = computeHttpsUrl(domain);

			// Common
			cont.put("Application", _app);
			cont.put("AppConstants", _appConstants);
			cont.put("AppUtil", _appUtil);
			cont.put("WMHelper", wmHelper);
			cont.put("HTTP", http);
			cont.put("HTTPS", https);
			cont.put("LicenseKey", _licenseKey);

			cont.put("docDelivery", docDelivery);
			cont.put("projObjKey", projObjKey);

			TMWMUtil.setUser(cont, user);
			TMWMUtil.setCompany(cont, company);
			TMWMUtil.setLanguage(cont, language);
			TMWMUtil.setResourceBundle(cont, rb);

			if (!cont.containsKey("FS"))
				TMWMUtil.setFormSetting(cont, new FormSetting<>());

			StringBuilder subject = new StringBuilder();
			// Only type "I" picks the received-notification label; any other value, including
			// null, picks the sent label.
			subject.append("I".equals(type) ? rb.getString("wm.label.doc_delivery.new_received_doc_delivery_notification"): rb.getString("wm.label.doc_delivery.new_sent_doc_delivery_notification"));
			subject.append(": ");
			subject.append(docDelivery.getSubject());

			String emailSubject = computeEmailSubject(subject.toString(), "Doc Delivery Notification");
			String message = writeTemplateToString("mail/assign_doc_delivery.wm", cont);
			String from = _app.getSystemEmailID();
			message = prepareHTMLMailMessage(message, rb, from);
			MailRecipientInfo receiverInfo = new MailRecipientInfo(emailToList, null, null);
			mailDebugLog(receiverInfo, "email doc delivery notification", from, emailSubject, message);

			try
			{
				// Both subject and body go through toHTMLAscii here, while the issue mail below
				// converts only the subject.
				Mailer.sendHtmlMail(from, user.getUserName(), receiverInfo, StringUtil.toHTMLAscii(emailSubject), StringUtil.toHTMLAscii(message));
			}
			catch (Exception e)
			{
				// The cause is logged here because the ServerException thrown carries only a
				// message.
				log.warn("Notifier failed to email doc delivery due to ", e);
				throw new ServerException("Notifier failed to email doc delivery");
			}
		}

	}

	@Override
	public void emailToTaskflowChange(User user, Company company, ProjectBase proj, int objKey, StateInstance stateInstance, String emailToList,
			String subject, String emailContents, int sendCondition) throws ServerException {
		// Defaults: tempUdaSet -1, no to-do, empty reply and no deadline, so the object is always
		// looked up by objKey.
		this.emailToTaskflowChange(user, company, proj, objKey, stateInstance, emailToList, subject, emailContents, sendCondition, -1, null, "", false);
	}

	@Override
	public void emailToTaskflowChange(User user, Company company, ProjectBase proj, int objKey, StateInstance stateInstance, String emailToList,
                                      String subject, String emailContents, int sendCondition, int tempUdaSet, ToDo todo, String processReply, boolean emailForDeadline) throws ServerException
	{
		Context cont = _wm.getContext();
		StringBuilder path = new StringBuilder();
		CtuResourceBundle rb = user.getResourceBundle();
		String stateName = stateInstance.getStateInstanceName();
		HttpLanguage language = company.getHttpLanguage();
		// Chinese-language locales join label fragments with no space; every other language uses a
		// single space.
		String space = language.isTaiwan() || language.isChina() ? "" : " ";
		int companyKey = company.getCompanyKey();
		String tmpSubject = "", titleMsg = "", titleMsg2 = rb.getString("wm.label.now_state_is") + space + stateName + space + rb.getString("wm.label.please_consult_page_info_detail") + rb.getString("wm.label.click_link");
		ProjectPath pp = new ProjectPath(company, user, proj.getProjObjKey(), true);
		cont.put("sendCondition", sendCondition);

		int udaSet = 0;
		boolean isScheduleDraft = false;
		ScheduleDraft sd = null;
		Object object = null;
		int objType = -1;
		// For 101 and 102 no object is loaded and objType stays -1, so the switch falls to its
		// default branch and takes the schedule-draft path.
		if(tempUdaSet == 101 || tempUdaSet == 102){
			isScheduleDraft = true;
			sd = taskIF.getCurrentScheduleDraft(company.getCompanyKey(), proj.getProjObjKey());
			if (todo != null) {
				HashMap processParams = this.getProcessDataForToDo(todo, company);
				cont.put("earliestScLog", processParams.get("earliestScLog"));
				cont.put("processInstance", processParams.get("processInstance"));
			}
			cont.put("processReply", processReply);
		}
		else
		{
			// 113 and 114 load a doc delivery directly and set objType to 24, which selects the
			// doc delivery case below.
			if (tempUdaSet == 114 || tempUdaSet == 113)
			{
				objType = 24;
				object = docDeliveryIF.getDocDeliveryByDocDeliveryKey(companyKey, objKey);
			}
			else
			{
				// If lookup or type detection throws, objType stays -1 and the default branch
				// treats objKey as a document id.
				try
				{
					object = objIF.getObject(company, objKey);
					objType = ObjIFImpl.getObjType(object);
				}
				catch(Exception e)
				{}
			}
		}
		// Every type except 1 clears Task and Topic in the context and builds a path; schedule
		// drafts show the project name instead of that path.
		if(objType != 1)
		{
			cont.put("Task", null);
			cont.put("Topic", null);
			genEamilPath(objKey, proj, company, path, rb, cont);

			if(!isScheduleDraft)
				cont.put("path", path);
			else
				cont.put("path", proj.getProjName());
		}

		String templateName = "mail/taskflow_change_info.wm";

		switch(objType)
		{
			case 1: //專案
				tmpSubject = rb.getString("wm.label.email_flow_change_notification")+":"+rb.getString("wm.label.project")+rb.getString("wm.label.mars.flow")+rb.getString("wm.label.email_do_now")
					+ "[" + stateName + "]，"+proj.getProjName();
				cont.put("ShowLabel", rb.getString("wm.label.project"));
				titleMsg2 = titleMsg2 + space + rb.getString("wm.label.project") + space + rb.getString("wm.label.page");
				titleMsg = proj.getProjName() + titleMsg2;
				break;

			case 2: // 主題簽核
				TopicBase topicBase = ((Topic)object).getTopicBase();
				String topicName = topicBase.getTopicSummary();
				String topicLevel = proj.getTopicLabel();

				// An empty or missing topic label falls back to the generic topic title from the
				// bundle.
				if(topicLevel == null || topicLevel.length() < 1)
					topicLevel = rb.getString("wm.label.view_topic_title");

				tmpSubject = getStateChangeSubject(rb, topicLevel, proj.getProjName(), topicName, stateName);
				titleMsg2 = titleMsg2 + space + topicLevel + rb.getString("wm.label.page");
				titleMsg = topicName + space + titleMsg2;
				cont.put("TopicLabel", topicLevel);
				cont.put("Topic", object);
				cont.put("ShowLabel", topicLevel);
				break;

			case 3:
				TaskBase taskBase = ((Task)object).getTaskBase();
				String taskNasme = taskBase.getTaskId();
				udaSet = taskBase.getUdaSet();
				// An index of 10000 or more points to an SDA field; for example 10003 becomes SDA
				// index 3 and is read with getSdaDef and getSdaValue.
				int taskIndex = proj.getTaskKeyIndex(udaSet);
				String taskLevel = proj.getTaskLabel(udaSet);

				if(taskLevel == null || taskLevel.length() < 1)
					taskLevel = rb.getString("wm.label.task_level_"+udaSet);

				if(taskIndex >= 10000)
				{
					taskIndex -= 10000;
					SdaDef sdadef = udaIF.getSdaDef(company, proj.getProjObjKey(), taskIndex, udaSet);
					taskNasme = sdadef.formatSda((taskBase.getSdaValue(taskIndex)));
				}
				else if(ProjUda.isUdaRefNo4UdaSet(taskIndex, udaSet))
				{
                    UdaDef udadef = udaIF.getUdaDef(proj.getProjObjKey(), udaSet, taskIndex);
					taskNasme = udadef.formatUda(taskBase.getUdaValue(taskIndex));
				}
				tmpSubject = getStateChangeSubject(rb, taskLevel, proj.getProjName(), taskNasme, stateName);
				titleMsg2 = titleMsg2 + space + taskLevel + rb.getString("wm.label.page");
				titleMsg = taskNasme + space + titleMsg2;
				cont.put("TaskLabel", taskLevel);
				cont.put("task", taskBase);
				cont.put("ShowLabel", taskLevel);
				cont.put("task_index_key", taskIndex);
				break;

			case 24:
				DocDelivery docDelivery = (DocDelivery) object;
				// The subject depends on two things: whether this is a deadline mail and whether
				// the type is "O" (outbound) or anything else (inbound).
				if (emailForDeadline) {
					// 1. 這是發deadline的
					if ("O".equals(docDelivery.getType())) {
						tmpSubject = rb.getString("wm.label.doc_delivery.outbound.default_deadline_subject");
					} else {
						tmpSubject = rb.getString("wm.label.doc_delivery.inbound.default_deadline_subject");
					}
				} else {
					// 2. 這是因TF更動要發的TF更動mail
					if ("O".equals(docDelivery.getType())) {
						tmpSubject = rb.getString("wm.label.doc_delivery.outbound.default_taskflow_change_subject");
					} else {
						tmpSubject = rb.getString("wm.label.doc_delivery.inbound.default_taskflow_change_subject");
					}
				}
				// The delivery's own subject is appended only when it is non-empty.
				if (docDelivery.getSubject() != null && docDelivery.getSubject().length() > 0) {
					tmpSubject += ": " + docDelivery.getSubject();
				}
				// Doc deliveries use their own template in place of the generic taskflow template.
				templateName = "mail/doc_delivery_taskflow_info.wm";
				cont.put("docDelivery", docDelivery);
				break;

			default: 	// 單據或排程確認
				String projName = proj.getProjName();

				// Doc holder projects show the doc base label in place of the project name.
				if (proj.isDocHolder())
					projName = rb.getString("wm.label.doc_base");

				if(isScheduleDraft)
				{
					if(tempUdaSet == 101)
					{
						tmpSubject = rb.getString("wm.label.email_flow_change_notification")+"："+rb.getString("wm.label.baseline")+rb.getString("wm.label.mars.flow")+rb.getString("wm.label.email_do_now")
								+"["+stateName+"]，"+projName+rb.getString("wm.label.email_msge_for")+rb.getString("wm.label.base_line_check");
						cont.put("ShowLabel", rb.getString("wm.label.baseline_process"));
						titleMsg2 = titleMsg2 + space + rb.getString("wm.label.verify") + space + rb.getString("wm.label.page");
						// The title uses the name of the process that owns this state instance.
						com.fenmetia.tm.data.Process p = taskFlowIF.loadProcess(company.getCompanyKey(), stateInstance.getProcessKey());
						String processName = p.getProcessName();
						titleMsg = processName + titleMsg2;
					}
					else if(tempUdaSet == 102)
					{
						tmpSubject = getStateChangeSubject(rb, rb.getString("wm.label.email_schedule_check"), projName, rb.getString("wm.label.email_schedule_check"), stateName);
						cont.put("ShowLabel", rb.getString("wm.label.progress_process_3"));
						titleMsg2 = titleMsg2 + space + rb.getString("wm.label.progress_process_2") + space + rb.getString("wm.label.page");
						com.fenmetia.tm.data.Process p = taskFlowIF.loadProcess(company.getCompanyKey(), stateInstance.getProcessKey());
						String processName = p.getProcessName();
						titleMsg = processName + titleMsg2;
					}
					else {
						tmpSubject = "["+stateName+"]" + rb.getString("wm.label.gantt_flow") + "(" + projName + ")";
						cont.put("ShowLabel", rb.getString("wm.label.gantt_flow"));
						titleMsg2 = titleMsg2 + space + rb.getString("wm.label.gantt_flow") + space + rb.getString("wm.label.page");
						titleMsg = rb.getString("wm.label.schedule_todo_summary") + titleMsg2;
					}

					cont.put("ScheduleDraft", sd);
				}
				else	// single document
				{
					Doc doc = docIF.getDoc(companyKey, objKey);
					// A missing document ends the call without mail and without an exception.
					if (doc == null) {
						log.warn("No seach Obj So Not send Email objKey:" + objKey);
						return;
					}
					String docName = doc.getDocSummary();

					cont.put("File", fileUtil);
					cont.put("Doc", doc);
					cont.put("ShowLabel", rb.getString("msg.doc"));
					String msge1 = rb.getString("msg.doc");

					if(proj.isDocHolder())
						msge1 = rb.getString("wm.label.doc_base");

					tmpSubject = getStateChangeSubject(rb, msge1, projName, docName, stateName);
					projName = proj.getProjName();

					titleMsg2 = titleMsg2 + space + rb.getString("msg.doc") + space + rb.getString("wm.label.page");
					titleMsg = docName + space + titleMsg2;
				}
				break;
		}

		// A subject supplied by the caller always wins; the generated one is used only when it is
		// null or empty.
		if(subject == null || subject.isEmpty())
			subject = tmpSubject;

		cont.put("tempUdaSet", tempUdaSet);
		cont.put("titleMsg", titleMsg);
		cont.put("Project", pp.getProject());
		cont.put("objType", objType);
		cont.put("emailContents", emailContents);

		Domain domain = domainIF.getDomainByDomainID(company.getDomainId());
		// Common
		cont.put("Application", _app);
		cont.put("AppConstants", _appConstants);
		cont.put("AppUtil", _appUtil);
		cont.put("WMHelper", wmHelper);
		cont.put("udaset", udaSet);
		cont.put("ProjectPath", pp);
		String http =  computeHttpUrl(domain);
		String https =  computeHttpsUrl(domain);
		cont.put("HTTP",  http);
		cont.put("HTTPS",  https);
		cont.put("isScheduleDraft", isScheduleDraft);
		TMWMUtil.setUser(cont, user);
		TMWMUtil.setResourceBundle(cont, rb);
		TMWMUtil.setCompany(cont, company);
		TMWMUtil.setLanguage(cont, language);
		// The form setting is always replaced here, whereas the doc delivery mail sets one only
		// when "FS" is absent.
		TMWMUtil.setFormSetting(cont, new FormSetting<>());
		subject = computeEmailSubject(subject, "Notification");
		String message = writeTemplateToString(templateName, cont);

		// Recipients arrive as one comma-separated string.
		List emailTosList = CtuUtil.makeTokens(emailToList, ",");
		Set<String> emailToSet = new HashSet<String>();

		// Spaces are stripped from every token so that it can match the trimmed active email
		// compared below.
		for (String emailTo:(List<String>)emailTosList)
			emailToSet.add(emailTo.replaceAll(" ", ""));

		if(user.hasActiveEmail())
			emailToSet.remove(user.getActiveEmail().trim());

		for (String emailTo:emailToSet)
		{
			emailToList = emailTo + "," + emailToList;
		}

		String from = getSenderEmail(user);
		message = prepareHTMLMailMessage(message, rb, from);
		MailRecipientInfo receiverInfo = new MailRecipientInfo(user.getActiveEmail(), null, emailToList);
		mailDebugLog(receiverInfo, "email task flow change notification", from, subject, message);

		try
		{
			log.info("from: {}, emailToList: {}", from, emailToList);
			// With a null or blank list, nothing is sent and the call still returns normally.
			if (emailToList != null && !emailToList.trim().isEmpty())
			{
				Mailer.sendHtmlMail(from, user.getUserName(), receiverInfo, StringUtil.toHTMLAscii(subject), StringUtil.toHTMLAscii(message));
			}
			else
			{
				log.info("email task flow change notification: no mail sent! email List is empty.");
			}
		}
		catch(Exception e)
		{
            log.warn("Notifier failed to email TaskflowChange due to ", e);
			throw new ServerException("Notifier failed to email TaskflowChange");
		}

	}

	@Override
	public void emailToTaskflowChange(User user, Company company, Project proj, int objKey, int udaSet,
								StateInstance stateInstance, String emailTo, String extraEmailList, String subject,
								String emailContents, ToDo todo, String processReply)
			throws ServerException {
		log.info("emailToTaskflowChange");
		if (proj instanceof WorkSheet) {// 若Project為WorkSheet,則代表他為Topic總表,需額外呼叫會發送Topic總表Email的方法
			WorkSheet workSheet = (WorkSheet)proj;
			emailToWorkSheetTaskflowChange(user, company, workSheet, objKey, udaSet, stateInstance, emailTo, extraEmailList, subject, emailContents, true, todo, processReply);
		} else {
			// This overload always passes isFlowEnable as true.
			emailToTaskflowChange(user, company, proj, objKey, udaSet, stateInstance, emailTo, extraEmailList,
					subject, emailContents, true, todo, processReply);
		}
	}

	@Override
	public void emailToTaskflowChange(User user, Company company, Project proj, int objKey, int udaSet,
			StateInstance stateInstance, String emailTo, String extraEmailList, String subject, String emailContents, boolean isFlowEnable, ToDo todo, String processReply)
			throws ServerException {

		String emailToList = computeEmailToLists(company, proj, user, emailTo, extraEmailList, objKey, udaSet, stateInstance.getProcessInstanceKey(), stateInstance, isFlowEnable);
		log.info("[stateInstance.getEmailTo()] : [{}]", stateInstance.getEmailTo());
		log.info("[emailToTaskflowChange-emailToList] : [{}]", emailToList);

		// For uda set 104 no mail is sent at all. Every set other than 103 and 104 goes to the
		// generic taskflow mail with sendCondition 3 and no deadline flag.
		if (udaSet == 103) { // 問題簽核
			emailToIssueflowChange(user, company, objKey, stateInstance, emailToList, subject, emailContents);
		} else if (udaSet != 104){
			emailToTaskflowChange(user, company, proj.getProjBase(), objKey, stateInstance, emailToList, subject, emailContents, 3, udaSet, todo, processReply, false);
		}
	}

	protected void emailToIssueflowChange(User user, Company company, int objKey, StateInstance stateInstance,
			String emailToList, String subject, String emailContents) throws ServerException {
		// A null or blank list returns before the issue is loaded, so nothing is read and no error
		// is raised.
		if (emailToList == null || emailToList.trim().isEmpty()) {
			log.warn("not send mail , emailToIssueflowChange, emailToList == null ");
			return;
		}

		// 轉成WebMacro
		Issue issue = marsIF.getIssue(objKey);
		Context cont = _wm.getContext();
		HttpLanguage language = company.getHttpLanguage();
		Domain domain = domainIF.getDomainByDomainID(company.getDomainId());
		// The user may be null, in which case the company's resource bundle supplies the labels.
		CtuResourceBundle rb = user != null ? user.getResourceBundle() : company.getResourceBundle();

		if (subject == null || subject.trim().isEmpty()) {
			subject = new ToDoSubjectUtil().getIssueTaskFlowChangeSubject(issue, rb);
		}

		// Common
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
		TMWMUtil.setFormSetting(cont, new FormSetting<>());
		cont.put("emailContents", emailContents);

		JSONArray signatureRecords = taskFlowIF.getSignatureRecordByIssueObjKey(issue.getIssueObjKey(), company);
		cont.put("SignatureRecords", signatureRecords);

		// This renames the loaded issue object itself, so the template sees the doc base label in
		// place of the internal holder name.
		if ("cross_proj_doc_holder".equals(issue.getProjName()))
			issue.setProjName(rb.getString("wm.label.doc_base"));
		cont.put("issue", issue);

		subject = computeEmailSubject(subject, "Issue Notification");
		// The final subject is also given to the template as the notice title, so both always
		// match.
		cont.put("issueAssignedNoticeTitle", subject);
		putBiaTitle(cont, company, rb);
		String message = writeTemplateToString("mail/mars_issue_flow_change.wm", cont);
		String from = _app.getSystemEmailID();
		message = prepareHTMLMailMessage(message, rb, from);
		// The list goes in the third recipient slot with an empty first slot, and the sender name
		// passed below is empty too.
		MailRecipientInfo receiverInfo = new MailRecipientInfo("", null, emailToList);
		mailDebugLog(receiverInfo, "email issue flow change notification", from, subject, message);

		try {
			Mailer.sendHtmlMail(from, "", receiverInfo, StringUtil.toHTMLAscii(subject), message);
		} catch (Exception e) {
			log.warn("[emailToList] : " + emailToList);
			log.warn("Notifier failed to email To Issue flow Change ", e);
			throw new ServerException("Notifier failed to email To Issue flow Change ");
		}
	}
}
