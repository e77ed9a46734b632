package com.fenmetia.tm.server;
import com.fenmetia.framework.common.CtuResourceBundle;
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
import com.fenmetia.tm.data.Action;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Doc;
import com.fenmetia.tm.data.DocDelivery;
import com.fenmetia.tm.data.DocDeliveryProjCompany;
import com.fenmetia.tm.data.Domain;
import com.fenmetia.tm.data.Issue;
import com.fenmetia.tm.data.ProcessCounterSign;
import com.fenmetia.tm.data.ProjMember;
import com.fenmetia.tm.data.ProjTeam;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.ProjectBase;
import com.fenmetia.tm.data.ScheduleDraft;
import com.fenmetia.tm.data.StateInstance;
import com.fenmetia.tm.data.StateTransitionInstance;
import com.fenmetia.tm.data.TaskBase;
import com.fenmetia.tm.data.TaskflowLog;
import com.fenmetia.tm.data.ToDo;
import com.fenmetia.tm.data.Topic;
import com.fenmetia.tm.data.TopicBase;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.mail.MailRecipientInfo;
import com.fenmetia.tm.servlet.TMWMUtil;
import com.fenmetia.tm.util.WebMacroHelper;
import java.io.File;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.Vector;
import java.util.stream.Collectors;
import org.slf4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.webmacro.Context;
import org.webmacro.WebMacro;

// Builds and sends notification emails and collects the data needed for to-do and
// doc delivery notices.
@Service
public class NotifierIFImpl implements NotifierIF {
	private static final Logger log = org.slf4j.LoggerFactory.getLogger(NotifierIFImpl.class);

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
	private MarsIF marsIF;
	@Autowired
	private ObjIF objIF;
	@Autowired
	private ProjectIF projectIF;
	@Autowired
	private UserIF userIF;
	@Autowired
	private TaskFlowIF taskFlowIF;
	@Autowired
	private TaskIF taskIF;
	@Autowired
	private TopicIF topicIF;
	@Autowired
	private DocDeliveryProjCompanyIF docDeliveryProjCompanyIF;

	private WebMacro _wm = CtuWMUtil.createWm();
	/**
	 * Adds to the caller's sets instead of returning a value. With no task flow logs, both sets
	 * are left unchanged. A user key is added even when that log's email is empty.
	 */
	@Override
	public void computeChangeTaskFlowStateExecutor(Company company, int processInstanceKey,
				boolean toNotifyAllExecutor, boolean toNotifyStateStarter,
				Set<String> emails, Set<Integer> userKeys){
		
		List stateTraInstancesList = taskFlowIF.loadTaskflowLogs(company.getCompanyKey(), processInstanceKey);
		if(stateTraInstancesList ==null || stateTraInstancesList.size()<1)
			return;
		if(toNotifyAllExecutor){
			for(TaskflowLog str:(List<TaskflowLog>)stateTraInstancesList){
				String email = str.getExecutedByEmail();
				if(email!=null && email.length()>0)
					emails.add(email);
				userKeys.add(str.getExecutedBy());
			}
		}
		if(toNotifyStateStarter){
			// The state starter is taken to be the last entry of the loaded list. If both flags
			// are set, that entry is added again, which the sets absorb.
			int index = stateTraInstancesList.size()-1 ;
			TaskflowLog str = (TaskflowLog)stateTraInstancesList.get(index);
			String email = str.getExecutedByEmail();
			if(email!=null && email.length()>0)
				emails.add(email);
			userKeys.add(str.getExecutedBy());
		}
		return;
	}
	
	protected HashMap<String, Object> getProcessDataForToDo(ToDo toDo, Company company) throws ServerException {
		HashMap result = new HashMap<String, Object>();
		result.put("ToDoUser", "");
		result.put("Action", "");
		result.put("CurrentState", "");

		String strToDoUser = "";
		String strAction = "";
		String strCurrentState = "";
		Timestamp deadline = null;

		int processInstanceKey = 0;
		int stateInstanceKey = 0;
		int objKey = toDo.getObjKey();
		int toDoType = toDo.getToDoType();
		User user = null;
		int ownerKey = -1;

		// Only the to-do's own key is removed from the cache. After a counter sign redirect,
		// objKey points at the target, whose cache entry is not removed.
		objIF.removeCachedObject(company.getCompanyKey(), objKey);

		String counterSignObjType = "";
		// counter sign to-dos point at the signed object
		if (toDoType == 26) {
			ProcessCounterSign counterSign = taskFlowIF.getProcessCounterSignByCounterSignKey(company.getCompanyKey(), objKey, "");
			// If no counter sign is found, objKey stays the to-do's own key and counterSignObjType
			// stays "". Neither the "T" nor the "I" branch below then matches, so the result keeps
			// its empty defaults.
			if (counterSign != null) {
				objKey = counterSign.getTargetObjKey();
				counterSignObjType = counterSign.getCounterSignObjType();
			}
		}

		if (toDoType == 1
			|| toDoType == 12
			|| toDoType == 13
			|| toDoType == 14
			|| toDoType == 16
			|| toDoType == 17
			|| (toDoType == 26 && counterSignObjType.equals("T"))) {
			TaskBase taskBase = taskIF.getTaskBase(company.getCompanyKey(), objKey);
			ownerKey = taskBase.getTaskOwnerKey();
			processInstanceKey = taskBase.getProcessInstanceKey();
			stateInstanceKey = taskBase.getStateInstanceKey();
			strCurrentState = taskBase.getStateName();
			deadline = taskBase.getDeadline();
			result.put("task", taskBase);
		} else if (toDoType == 5) {
			Doc doc = docIF.getDoc(company, objKey);
			if (doc != null) {
				ownerKey = doc.getCreatedBy();
				processInstanceKey = doc.getProcessInstanceKey();
				stateInstanceKey = doc.getStateInstanceKey();
				strCurrentState = doc.getStateName();
				deadline = doc.getDeadline();
			}
			// The "doc" key is put even when no doc was found, so it can hold null.
			result.put("doc", doc);
		} else if (toDoType == 6) {
			Topic topic = topicIF.getTopic(company, objKey);
			TopicBase topicBase = topic.getTopicBase();
			ownerKey = topic.getTopicBase().getTopicOwnerKey();
			processInstanceKey = topicBase.getProcessInstanceKey();
			stateInstanceKey = topicBase.getStateInstanceKey();
			strCurrentState = topicBase.getStateName();
			deadline = topicBase.getDeadline();
			result.put("topic", topicBase);
		} else if (toDoType == 7) {
			Project targetProject = projectIF.getProject(company, objKey);
			if (targetProject != null) {
				ProjectBase targetProjBase = targetProject.getProjBase();
				ownerKey = targetProjBase.getProjOwnerKey();
				processInstanceKey = targetProjBase.getProcessInstanceKey();
				stateInstanceKey = targetProjBase.getStateInstanceKey();
				strCurrentState = targetProjBase.getStateName();
				deadline = targetProjBase.getDeadline();
			}
		} else if (toDoType == 8) {
			// Types 8, 9 and 10 are handled alike. Keys, deadline and state come from the to-do
			// and its state instance, and no owner is set.
			ScheduleDraft sd = taskIF.getScheduleDraft(company.getCompanyKey(), toDo.getProjObjKey(), toDo.getObjKey(), true);
			result.put("scheduleDraft", sd);
			List scLogList = taskIF.loadSCLogByProcessInstance(toDo.getProjObjKey(), toDo.getProcessInstanceKey());
			if (!scLogList.isEmpty()) {
				// "earliestScLog" is the last element of the loaded list, so it is the earliest
				// only if loadSCLogByProcessInstance returns newest first.
				result.put("earliestScLog", scLogList.get(scLogList.size() - 1));
			}
			StateInstance stateInstance = taskFlowIF.loadStateInstance(company.getCompanyKey(), toDo.getStateInstanceKey());
			ownerKey = -1;
			processInstanceKey = toDo.getProcessInstanceKey();
			stateInstanceKey = toDo.getStateInstanceKey();
			strCurrentState = stateInstance.getStateInstanceName();
			deadline = toDo.getDeadline();
		} else if (toDoType == 9) {
			ScheduleDraft sd = taskIF.getScheduleDraft(company.getCompanyKey(), toDo.getProjObjKey(), toDo.getObjKey(), true);
			result.put("scheduleDraft", sd);
			List scLogList = taskIF.loadSCLogByProcessInstance(toDo.getProjObjKey(), toDo.getProcessInstanceKey());
			if (!scLogList.isEmpty()) {
				result.put("earliestScLog", scLogList.get(scLogList.size() - 1));
			}
			StateInstance stateInstance = taskFlowIF.loadStateInstance(company.getCompanyKey(), toDo.getStateInstanceKey());
			ownerKey = -1;
			processInstanceKey = toDo.getProcessInstanceKey();
			stateInstanceKey = toDo.getStateInstanceKey();
			strCurrentState = stateInstance.getStateInstanceName();
			deadline = toDo.getDeadline();
		} else if (toDoType == 10) {
			ScheduleDraft sd = taskIF.getScheduleDraft(company.getCompanyKey(), toDo.getProjObjKey(), toDo.getObjKey(), true);
			result.put("scheduleDraft", sd);
			List scLogList = taskIF.loadSCLogByProcessInstance(toDo.getProjObjKey(), toDo.getProcessInstanceKey());
			if (!scLogList.isEmpty()) {
				result.put("earliestScLog", scLogList.get(scLogList.size() - 1));
			}
			StateInstance stateInstance = taskFlowIF.loadStateInstance(company.getCompanyKey(), toDo.getStateInstanceKey());
			ownerKey = -1;
			processInstanceKey = toDo.getProcessInstanceKey();
			stateInstanceKey = toDo.getStateInstanceKey();
			strCurrentState = stateInstance.getStateInstanceName();
			deadline = toDo.getDeadline();
		} else if (toDoType == 18
			|| (toDoType == 26 && counterSignObjType.equals("I"))) {
			Issue issue = marsIF.getIssue(objKey);
			ownerKey = issue.getOwnerKey();
			processInstanceKey = issue.getProcessInstanceKey();
			stateInstanceKey = issue.getWorkflowStateInstanceKey();
			strCurrentState = issue.getWorkflowStateName();
			deadline = toDo.getDeadline();
			result.put("issue", issue);
		} else if (toDoType == 23) {
			Action marsAction = marsIF.getAction(objKey);
			ownerKey = marsAction.getOwnerKey();
			processInstanceKey = marsAction.getProcessInstanceKey();
			stateInstanceKey = marsAction.getWorkflowStateInstanceKey();
			strCurrentState = marsAction.getWorkflowStateName();
			deadline = marsAction.getDeadline();
			result.put("marsAction", marsAction);
		} else if (toDoType == 27 || toDoType == 28) {
			DocDelivery docDelivery = docDeliveryIF.getDocDeliveryByDocDeliveryKey(company.getCompanyKey(), objKey);
			ownerKey = -1;
			processInstanceKey = docDelivery.getProcessInstanceKey();
			stateInstanceKey = docDelivery.getStateInstanceKey();
			strCurrentState = docDelivery.getStateName();
			deadline = docDelivery.getDeadline();
		}
		if (ownerKey > 0) {
			user = userIF.getUserByUserKey(company, ownerKey);
			if (user != null) {
				// Formats as name then ID in parentheses: name "N" with ID "i" gives "N(i)".
				strToDoUser = String.format("%s(%s)", user.getUserName(), user.getUserID());
			}
		}
		// Loaded whatever the key, so an unresolved to-do still loads with key 0.
		result.put("processInstance", taskFlowIF.loadProcessInstance(company.getCompanyKey(), processInstanceKey));
		// Actions are read only when both keys are positive. They are joined with commas, so two
		// actions "Approve" and "Reject" give "Approve,Reject".
		if (processInstanceKey > 0 && stateInstanceKey > 0) {
			List transitions = taskFlowIF.loadStateTransitionInstances(processInstanceKey, stateInstanceKey);
			for (StateTransitionInstance sti : (List<StateTransitionInstance>)transitions) {
				if (strAction.length() > 0) {
					strAction += ",";
				}
				strAction += sti.getAction();
			}
		}
		// These overwrite the empty defaults set at the top.
		result.put("ToDoUser", strToDoUser);
		result.put("Action", strAction);
		result.put("CurrentState", strCurrentState);
		if (deadline != null) {
			result.put("deadline", deadline);
		}
		return result;
	}

	/**
	 * Always plain http on the domain's own name, whatever the HTTPS setting.
	 */
	@Override
	public String computeHttpUrl(Domain domain) {
	    StringBuilder http = new StringBuilder("http://");
	    http.append(domain.getDomainName());
	    http.append(_app.getHttpPortPath());
	    return http.toString();
	}

	/**
	 * The domain argument is not used. The host is the common server name, and both scheme and
	 * port path follow isHTTPSEnabled.
	 */
	@Override
	public String computeBasHttpsUrl(Domain domain) {
	    
	    StringBuilder basHttps = new StringBuilder(_app.isHTTPSEnabled() ? "https://" : "http://");
	    basHttps.append(_app.getCommonServerName());
	    basHttps.append(_app.isHTTPSEnabled() ? _app.getHttpsPortPath() : _app.getHttpPortPath());
	    return basHttps.toString();
	}

	@Override
	public String computeHttpsUrl(Domain domain) {
	    StringBuilder https = new StringBuilder(computeBasHttpsUrl(domain));
	    https.append("/");
	    https.append(domain.getDomainID());
	    return https.toString();
	}
	
	/**
	 * Sending is skipped only when the user has no active email and the To list is blank.
	 * Otherwise mail goes out, with user.getEmail() as the third MailRecipientInfo value.
	 */
	@Override
	public void emailDocDelivery(Company company, User user, int docDeliveryKey,
	                             String subject, String emailToList, String ccTo, String emailContents,
	                             Vector<File> attachmentVector, Map<String, String> fileNameMap,
	                             String docDeliveryFileName) throws ServerException {

	    if (!user.hasActiveEmail() && emailToList.trim().equals("")) {
	        log.info("email emailDocDelivery in email notification: no mail sent! email List is empty.");
	        return;
	    }
	    Context cont = _wm.getContext();
	    HttpLanguage language = company.getHttpLanguage();
	    cont.put("emailContents", emailContents);
	    cont.put("docDeliveryFileName", docDeliveryFileName);
	    cont.put("RB", user.getResourceBundle());
	    TMWMUtil.setUser(cont, user);
	    TMWMUtil.setCompany(cont, company);
	    TMWMUtil.setLanguage(cont, language);

	    String wmName = "/mail/doc_delivery_email_body";
	    boolean notNeedWm = false;
	    // A form setting already in the context under "FS" is kept.
	    if (!cont.containsKey("FS")) {
	        TMWMUtil.setFormSetting(cont, new FormSetting<>());
	    }
	    subject = computeEmailSubject(subject, "Doc Delivery");
	    String message = "";
	    if (!notNeedWm) {
	        message = writeTemplateToString(wmName + ".wm", cont);
	    }

	    String from = getSenderEmail(user);
	    message = prepareHTMLMailMessage(message, user.getResourceBundle(), from);
	    MailRecipientInfo receiverInfo = new MailRecipientInfo(emailToList, ccTo, user.getEmail());
	    mailDebugLog(receiverInfo, "email doc delivery", from, subject, message);

	    // Any Mailer failure is logged with its cause and rethrown as ServerException without the
	    // cause attached.
	    try {
	        if (attachmentVector.size() > 0) {
	            Mailer.sendProjectDocumentHtmlEmailWithAttachments(from, user.getUserName(), receiverInfo,
	                StringUtil.toHTMLAscii(subject), StringUtil.toHTMLAscii(message),
	                attachmentVector, fileNameMap);
	        } else {
	            Mailer.sendHtmlMail(from, user.getUserName(), receiverInfo,
	                StringUtil.toHTMLAscii(subject), StringUtil.toHTMLAscii(message));
	        }
	    } catch (Exception e) {
	        log.warn("Notifier failed to email doc delivery due to ", e);
	        throw new ServerException("Notifier failed to email doc delivery");
	    }

	}

	public static String mergeEmailList(String list1, String list2) {
		if (list1 == null) {
			list1 = "";
		}
		if (list2 == null) {
			list2 = "";
		}
		HashSet<String> merged = new HashSet<>();
		for (String email : list1.split(",")) {
			if (!email.trim().isEmpty()) {
				merged.add(email.trim());
			}
		}
		for (String email : list2.split(",")) {
			if (!email.trim().isEmpty()) {
				merged.add(email.trim());
			}
		}
		return String.join(",", merged);
	}

	@Override
	public void emailDocDelivery(Company company, User user, ProjectPath pp, int docDeliveryKey,
									String emailTo, String emailSubject, String emailContents, 
									String extraEmailTo, String hiddenExtraEmailTo) throws ServerException {
		// A missing delivery ends the call silently before any recipients are computed.
		DocDelivery docDelivery = docDeliveryIF.getDocDeliveryByDocDeliveryKey(company.getCompanyKey(), docDeliveryKey);
		if (docDelivery == null) {
			return;
		}

		Project proj = null;
        if (pp != null) {
        	proj = pp.getProject();
        }
		extraEmailTo = expandEmailTo(extraEmailTo, hiddenExtraEmailTo, company, user, 0);
		
		// ",4" is appended to emailTo only for computeEmailToList. The raw emailTo goes to the
		// task flow lookup below.
		String emailToList = computeEmailToList(company, proj, user, emailTo + ",4", extraEmailTo, false, 
													new LinkedList<>(), false);
		HashSet<String> emails = new HashSet<>();
		HashSet<Integer> userKeys = new HashSet<>();
		// Delivery type "I" selects 113 and any other type 114. Task flow recipients collect in
		// emails and are merged into the To list without duplicates.
		computeTaskFlowChangeEmailByEmailTo(
				company, docDelivery.getProjObjKey(), "", docDelivery.getProcessInstanceKey(),
				docDelivery.getDocDeliveryKey(), "I".equals(docDelivery.getType()) ? 113 : 114, 
				emailTo, emails, userKeys);
		String taskFlowEmails = String.join(",", emails);
		emailToList = mergeEmailList(emailToList, taskFlowEmails);
		// Checked after the merge, so task flow recipients alone are enough to send.
		if (emailToList.trim().isEmpty()) {
			log.warn("email emailDocDelivery in email notification: no mail sent! email List is empty.");
			return;
		}
		Context cont = _wm.getContext();
		LicenseIF _licenseIF = licenseIF;
		LicenseKey _licenseKey = _licenseIF.getLicenseKey(company); 
		HttpLanguage language = company.getHttpLanguage();

	    Domain domain = domainIF.getDomainByDomainID(company.getDomainId());

		CtuResourceBundle rb = user.getResourceBundle();
        String http = computeHttpUrl(domain);
        String https = computeHttpsUrl(domain);
        
        cont.put("Application", _app);
        cont.put("AppConstants", _appConstants);
        cont.put("AppUtil", _appUtil);
        cont.put("WMHelper", wmHelper);
        cont.put("HTTP", http);
        cont.put("HTTPS", https);
        cont.put("LicenseKey", _licenseKey);
        cont.put("emailContents", emailContents);
        cont.put("docDelivery", docDelivery);
        cont.put("proj", proj);
		TMWMUtil.setUser(cont, user);
		TMWMUtil.setCompany(cont, company);
		TMWMUtil.setLanguage(cont, language);
        TMWMUtil.setResourceBundle(cont, rb);
		if (!cont.containsKey("FS")) {
			TMWMUtil.setFormSetting(cont, new FormSetting<>());
		}
		// Only "O" counts as outbound. A type that is neither "I" nor "O" gets 114 above and the
		// inbound label here.
		boolean isOutbound = docDelivery.getType().equals("O");
		// A blank subject becomes "<direction label> <issuing ID> <send label>", with both labels
		// taken from the user's resource bundle.
		if (emailSubject.length() == 0) {
			StringBuilder emailSubjectSb = new StringBuilder();
			if (isOutbound) {
				emailSubjectSb.append(rb.getString("wm.label.doc_delivery.outbound"));
			} else {
				emailSubjectSb.append(rb.getString("wm.label.doc_delivery.inbound"));
			}
			emailSubjectSb.append(" ");
			emailSubjectSb.append(docDelivery.getIssuingID());
			emailSubjectSb.append(" ");
			emailSubjectSb.append(rb.getString("button.send_email"));
			emailSubject = emailSubjectSb.toString();
		}
		emailSubject = computeEmailSubject(emailSubject, "Doc Delivery Notification");
		String message = writeTemplateToString("mail/doc_delivery.wm", cont);
		
		String from = getSenderEmail(user);
		message = prepareHTMLMailMessage(message, rb, from);
		// The cc and third fields are null here, unlike the attachment overload, which passes ccTo
		// and the user's email.
		MailRecipientInfo receiverInfo = new MailRecipientInfo(
				emailToList, null, null);
		mailDebugLog(receiverInfo, "email doc delivery notification", from, emailSubject, message);
		try {
			Mailer.sendHtmlMail(from, user.getUserName(), 
					receiverInfo, 
					StringUtil.toHTMLAscii(emailSubject),
					StringUtil.toHTMLAscii(message));
		} catch(Exception e) {
		      log.warn("Notifier failed to email doc delivery due to ", e);
		      throw new ServerException("Notifier failed to email doc delivery");
		}
						
	}
	
	@Override
	public String computeDocDeliveryAssignmentEmailRecipient(Company company, int projObjKey) throws ServerException {
		// Manager list entries are "type#key" strings. An empty list falls back to every user of
		// members whose role canManage.
		DocDeliveryProjCompany defaultProjCompany = docDeliveryProjCompanyIF.getDefaultDocDeliveryProjCompany(company, projObjKey);
		ProjTeam projTeam = projectIF.getProjTeam(company, projObjKey);
		Set<String> targetUserKeys = new HashSet<>(defaultProjCompany.getManagerList());
		List<User> managers = new ArrayList<>();
		if (targetUserKeys.size() == 0) {
			managers =  projTeam.getProjMembers().stream()
					.filter(m -> m.getMemberProjRole().canManage())
					.map(ProjMember::getUsers)
					.flatMap(Collection::stream)
					.collect(Collectors.toList());
		} else {
			// Members match on "type#memberKey". The second pass also picks single users inside
			// any member whose "U#userKey" is listed, so "U#42" reaches user 42 through a team
			// entry.
			managers = projTeam.getProjMembers().stream()
					.filter(m -> targetUserKeys.contains(String.format("%s#%d", m.getType(), m.getMemberKey())))
					.map(ProjMember::getUsers)
					.flatMap(Collection::stream)
					.collect(Collectors.toList());
			managers.addAll(projTeam.getProjMembers().stream()
					.map(ProjMember::getUsers)
					.flatMap(Collection::stream)
					.filter(u -> targetUserKeys.contains(String.format("U#%d", u.getUserKey())))
					.collect(Collectors.toList()));
		}
		// Keeps only active users with an active email and drops repeated addresses, keeping the
		// first one seen. The stateful filter needs a sequential stream. Returns "" when nobody
		// qualifies.
		Set<String> added = new HashSet<>();
		return managers.stream()
				.filter(User::isActive)
				.filter(User::hasActiveEmail)
				.map(User::getActiveEmail)
				.filter(Objects::nonNull)
				.filter(email -> {
					if (added.contains(email)) {
						return false;
					} else {
						added.add(email);
						return true;
					}
				})
				.collect(Collectors.joining(","));
	}
	
}
