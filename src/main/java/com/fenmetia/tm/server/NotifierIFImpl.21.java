/*
 * Sends two kinds of email notice: ownership handovers of items, and issue assignments. For
 * handovers, the three emailHandoverOwnerTo* methods group the items in different ways: per
 * handed-over user, per project, or all at once for the extra addresses. Each builds a
 * comma-joined recipient string and a subject, then calls sendMailForHandoverOwner, which fills a
 * WebMacro context, renders a template and sends HTML mail, throwing ServerException if sending
 * fails. For assignments, the public methods load the issue, work out its project or worksheet,
 * and mail the owner and/or manager, adding a calendar mail for meeting issues. Send failures on
 * that path are only logged. All rendering goes through the one shared _wm engine.
 */
package com.fenmetia.tm.server;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.InvalidLicenseServerException;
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
import com.fenmetia.tm.data.Domain;
import com.fenmetia.tm.data.HandoverItem;
import com.fenmetia.tm.data.Issue;
import com.fenmetia.tm.data.ProjTeam;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.WorkSheet;
import com.fenmetia.tm.data.mail.MailAttributes;
import com.fenmetia.tm.data.mail.MailRecipientInfo;
import com.fenmetia.tm.servlet.TMWMUtil;
import com.fenmetia.tm.util.WebMacroHelper;
import jakarta.mail.internet.MimeBodyPart;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.lang.Nullable;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.webmacro.Context;
import org.webmacro.WebMacro;

@Service
public class NotifierIFImpl implements NotifierIF {

	private static final Logger log = LoggerFactory.getLogger(NotifierIFImpl.class);

	/**
	 * Singleton exposed to every template under the key "AppConstants".
	 */
	private AppConstants _appConstants = AppConstants.getInstance();
	
	@Autowired
	private Application _app;

	@Autowired
	private DomainIF domainIF = null;

	@Autowired
	private LicenseIF licenseIF;

	private AppUtil _appUtil = AppUtil.getInstance();

	/**
	 * Put into every template context as "WMHelper".
	 */
	private final WebMacroHelper wmHelper = new WebMacroHelper();

	@Autowired
	private ProjectIF projectIF;

	@Autowired
	private UserIF userIF;

	/**
	 * Shared template engine; each mail method takes a context from it with getContext(), fills it
	 * and renders from it.
	 */
	private WebMacro _wm = CtuWMUtil.createWm();

	/**
	 * For each handed-over user key in contents, sends one mail covering only that user's items.
	 * It goes to the user (auto-email type 15 in emailID), to their immediate supervisors (type
	 * 16), or to both.
	 */
	protected void emailHandoverOwnerToMemberOrSupervisor(Company company, User actor,
													   Map<Integer, List<HandoverItem>> contents,
													   User originalOwner, int item_type,
													   String emailID, String emailSubject, String emailMessage,
													   List extraEmailToList, Map usrIDNameMap,
													   HttpLanguage language) throws ServerException {

		// auto email types: 15 = handover member, 16 = handover member's supervisor
		boolean mail2Member = emailToContains(emailID, String.valueOf(15));
		boolean	mail2Supervisor = emailToContains(emailID, String.valueOf(16));

		// With neither type selected, no users are looked up and nothing is sent.
		if (!mail2Member && !mail2Supervisor) return;

		for (final int usrObjKey : contents.keySet()) {

			// When actor is null, the company bundle supplies the labels.
			CtuResourceBundle rb = actor != null ? actor.getResourceBundle() : company.getResourceBundle();
			String thisSubject = "";
			// A blank subject is replaced per user, e.g. "[<batch label>] <member label> : <name
			// from usrIDNameMap>". A non-blank subject is reused unchanged for every user.
			if (emailSubject.trim().length() == 0) {
				thisSubject = "[" + rb.getString("wm.label.batch_change_owner") + "]" +
							  " " + rb.getString("wm.label.handover_member") + " : " +
							  usrIDNameMap.get(usrObjKey);
			} else {
				thisSubject = emailSubject;
			}

			List emailToList=new LinkedList();

			//get handover user info
			User srcUsr = userIF.getUserByUserKey(company, usrObjKey);
			// An unknown user key gives null here, so nobody is added. The empty recipient string
			// then makes sendMailForHandoverOwner return without mailing.
			if (mail2Member && srcUsr!=null && srcUsr.hasActiveEmail()) {
				emailToList.add(srcUsr.getActiveEmail());
			}

			//get handover user's supervisor info
			if ( mail2Supervisor && srcUsr != null) {
				// Each supervisor is looked up separately; missing supervisors and those without
				// an active email are skipped.
				for (int supervisorUserKey : srcUsr.getImmediateSupervisorKeys()) {
					User supervisorUsr = userIF.getUserByUserKey(company, supervisorUserKey);
					if (supervisorUsr != null && supervisorUsr.hasActiveEmail()) {
						emailToList.add(supervisorUsr.getActiveEmail());
					}
				}
			}

			// Builds a string such as "a@x,b@y," with a trailing comma. Blank entries and
			// addresses found in extraEmailToList (after trimming) are left out. The same address
			// can still appear twice, for example when a user is also listed as a supervisor.
			StringBuilder emlList = new StringBuilder();
			for (String s : (List<String>) emailToList) {
				if (s.trim().length() > 0 && !extraEmailToList.contains(s.trim())) {
					emlList.append(s.trim() + ",");
				}
			}

			// A one-entry map, so the template lists only this user's items.
			Map items = new HashMap();
			items.put(usrObjKey, contents.get(usrObjKey));

			sendMailForHandoverOwner(company,
									 actor, originalOwner, item_type,
									 items, usrIDNameMap, emlList.toString(),
									 thisSubject,
									 emailMessage, language);
		}

	}

	/**
	 * Regroups the handover items by project and sends one mail per project to that project's
	 * managers. Each mail covers every handed-over user who has items in that project.
	 */
	protected void emailHandoverOwnerToProjManager(Company company, User actor,
												Map<Integer, List<HandoverItem>> contents,
												User originalOwner, int item_type, String emailSubject,
												String emailMessage, List extraEmailToList, Map usrIDNameMap,
												HttpLanguage language) throws ServerException {


		//Change the data structure:
		//from Map<userKey,List<HandoverItem>> to Map<projObjKey,Map<userKey,List<HandoverItem>>>
		Map HandoverDataGroupByProjObjKey = new HashMap();
		Map projObjKeyAndName = new HashMap();

		// Example: {7:[A(proj 1), B(proj 2)], 8:[C(proj 1)]} becomes {1:{7:[A], 8:[C]},
		// 2:{7:[B]}}, so project 1's mail names both users. If items disagree on a project's name,
		// the last one read wins in projObjKeyAndName.
		for (final int usrObjKey : contents.keySet()) {

			//get handover items
			List handoverList = contents.get(usrObjKey);

			for (HandoverItem h : (List<HandoverItem>) handoverList) {
				int projObjKey = h.getProjObjKey();
				String projObjName = h.getProjName();
				projObjKeyAndName.put(projObjKey, projObjName);
				Map dataGroupByUser = (Map) HandoverDataGroupByProjObjKey.get(projObjKey);
				if (dataGroupByUser == null) {
					dataGroupByUser = new HashMap();
					List ls = new ArrayList();
					ls.add(h);
					dataGroupByUser.put(usrObjKey, ls);
					HandoverDataGroupByProjObjKey.put(projObjKey, dataGroupByUser);
				} else {
					List ls = (List) dataGroupByUser.get(usrObjKey);
					if (ls == null) {
						ls = new ArrayList();
						ls.add(h);
						dataGroupByUser.put(usrObjKey, ls);
					} else {
						ls.add(h);
					}
				}
			}
		}

		for (final int prjObjKey : (Set<Integer>) (HandoverDataGroupByProjObjKey.keySet())) {

			CtuResourceBundle rb = actor != null ? actor.getResourceBundle() : company.getResourceBundle();

			String thisSubject = "";
			// A blank subject becomes "[<batch label>] <project label> : <project name>" for each
			// project.
			if (emailSubject.trim().length() == 0) {
				thisSubject = "[" + rb.getString("wm.label.batch_change_owner") + "]" +
							  " " + rb.getString("wm.label.project") + " : " +
							  projObjKeyAndName.get(prjObjKey);
			} else {
				thisSubject = emailSubject;
			}

			// Extra addresses are already removed inside getProjectManagerMailList, so the loop
			// below only drops blank entries.
			List emailToList = getProjectManagerMailList(prjObjKey, company, extraEmailToList);

			StringBuilder emlList = new StringBuilder();
			for (String s : (List<String>) emailToList) {
				if (s.trim().length() > 0) {
					emlList.append(s.trim() + ",");
				}
			}
			// The inner map is keyed by user key, the same shape as contents, so the same template
			// renders it.
			Map contentsData = (Map) HandoverDataGroupByProjObjKey.get(prjObjKey);
			sendMailForHandoverOwner(company, actor, originalOwner, item_type, contentsData, usrIDNameMap,
									 emlList.toString(), thisSubject, emailMessage, language);
		}
	}

	/**
	 * Collects the active emails of team members who can manage the project. Anyone whose exact,
	 * untrimmed address is in extraEmailToList is skipped; a null list excludes nobody. Duplicates
	 * are kept.
	 */
	protected List<String> getProjectManagerMailList(int projectKey, Company company, List extraEmailToList) throws ServerException {
		List<String> mailList = new ArrayList<>();
		ProjTeam pt = projectIF.getProjTeam(company, projectKey);
		for (User user : pt.getCanManageMembers()) {
			if (!user.hasActiveEmail() || (extraEmailToList != null && extraEmailToList.contains(user.getActiveEmail()))) {
				continue;
			}
			mailList.add(user.getActiveEmail());
		}

		return mailList;
	}

	/**
	 * Sends a single mail covering all of contents to the extra addresses.
	 */
	protected void emailHandoverOwnerToExtra(Company company, User actor,
										  Map<Integer, List<HandoverItem>> contents,
										  User originalOwner, int item_type, String emailSubject,
										  String emailMessage, List<String> extraEmailToList, Map usrIDNameMap,
										  HttpLanguage language) throws ServerException {

		// An empty list ends the method at once. extraEmailToList must not be null here.
		if (extraEmailToList.size() == 0) return;

		CtuResourceBundle rb = actor != null ? actor.getResourceBundle() : company.getResourceBundle();

		// The default subject here is only the bracketed batch label, with no user or project
		// name.
		if (emailSubject.trim().length() == 0) {
			emailSubject = "[" + rb.getString("wm.label.batch_change_owner") + "]";
		}

		StringBuilder emlList = new StringBuilder();
		for (String s : extraEmailToList) {
			if (s.trim().length() > 0) {
				emlList.append(s.trim() + ",");
			}
		}

		sendMailForHandoverOwner(company,
								 actor, originalOwner, item_type,
								 contents, usrIDNameMap, emlList.toString(),
								 emailSubject,
								 emailMessage,
								 language);
	}

	/**
	 * Renders mail/change_owner.wm and sends it as HTML to the comma-separated addresses in
	 * emailToList.
	 */
	protected void sendMailForHandoverOwner(Company company, User actor, User originalUser, int type,
											  Map handoverContents, Map usrIDNameMap, String emailToList, String emailSubject,
											  String emailMessage, HttpLanguage language) throws ServerException {

		// A blank list is logged and skipped instead of failing. Callers therefore pass strings
		// whose recipients may all have been filtered out.
		if (emailToList.trim().equals("")) {
			log.info("email sendMailForHandoverOwner in email notification: no mail sent! email List is empty.");
			return;
		}

		final Context cont = _wm.getContext();

		Domain domain = domainIF.getDomainByDomainID(company.getDomainId());
		CtuResourceBundle rb;
		if (actor != null)
			rb = actor.getResourceBundle();
		else
			rb = company.getResourceBundle();

		String handoverType = "";
		// Only types 2, 3 and 9 get a localized label; any other type leaves the template's "type"
		// value empty.
		switch (type) {
			case 2:
				handoverType = rb.getString("wm.label.sub_proj");
				break;
			case 3:
				handoverType = rb.getString("wm.label.task");
				break;
			case 9:
				handoverType = rb.getString("wm.label.flow_todo");
				break;
			default:
				break;
		}

		cont.put("Application", _app);
		cont.put("AppConstants", _appConstants);
		cont.put("AppUtil", _appUtil);
		cont.put("WMHelper", wmHelper);
		String http = computeHttpUrl(domain);
		cont.put("HTTP", http);
		String https = computeHttpsUrl(domain);
		cont.put("HTTPS", https);

		TMWMUtil.setUser(cont, actor);
		TMWMUtil.setResourceBundle(cont, rb);
		TMWMUtil.setCompany(cont, company);
		TMWMUtil.setLanguage(cont, language);
		TMWMUtil.setFormSetting(cont, new FormSetting());

		// With no actor, the sender's personal name is blank.
		cont.put("fromPersonalName", actor != null ? actor.getUserName() : "");
		cont.put("emailContents", emailMessage);
		// originalUser must not be null, because its name is read without a check.
		cont.put("originalOwner", originalUser.getUserName());
		cont.put("type", handoverType);
		cont.put("handoverUsrNameMap", usrIDNameMap);
		cont.put("handoverContents", handoverContents);

		// Passes "Change Owner Notification" to computeEmailSubject as the fallback text.
		String subject = computeEmailSubject(emailSubject, "Change Owner Notification");
		String message = writeTemplateToString("mail/change_owner.wm", cont);

		String replyTo = getSenderEmail(actor);

		// The rendered template is wrapped by prepareHTMLMailMessage, using the same bundle and
		// the reply-to address.
		message = prepareHTMLMailMessage(message, rb, replyTo);
		MailRecipientInfo receiverInfo = new MailRecipientInfo("", null, emailToList);
		mailDebugLog(receiverInfo, "email change owner notification", replyTo, subject, message);

		// A send failure is logged and rethrown as ServerException. That ends the caller's loop,
		// so later users or projects in the same batch get no mail.
		try {
			Mailer.sendHtmlMail(
					replyTo,
					actor != null ? actor.getUserName() : "",
					receiverInfo,
					StringUtil.toHTMLAscii(subject),
					StringUtil.toHTMLAscii(message));
		} catch (Exception e) {
			log.warn("Notifier failed to email change owner ", e);
			throw new ServerException("Notifier failed to email change owner");
		}
	}

	/**
	 * When project is null it is resolved from the issue. A workspace-linked issue uses its linked
	 * key; otherwise a positive root key is used. Failing both, an empty Project is made so mail
	 * can still go out. The owner and/or the project manager are then mailed.
	 */
	@Transactional
	@Override
	public void emailMarsIssueAssignNotification(Company company, User assignedBy, Project project, int issueObjKey,
												 boolean isSendMarsIssueOwnerMail, boolean isSendMarsIssueRspMgrMail) throws ServerException {

		Issue issue = projectIF.getIssueByIssueKey(issueObjKey);
		if (project == null && issue != null) {
			int projectKey = -1;
			if (issue.getLinkedObjType() == Issue.LINKED_OBJ_TYPE_WORKSPACE) {
				projectKey = issue.getLinkedObjKey();
			} else if (issue.getRootObjKey() > 0) {
				projectKey = issue.getRootObjKey();
			}
			if (projectKey > 0) {
				project = projectIF.getProject(company, projectKey);
			} else {
				project = new Project();
			}
		}
		// assignedBy must not be null. Its bundle localizes the mail for every recipient.
		CtuResourceBundle rb = assignedBy.getResourceBundle();

		// No mail is sent if the issue is missing or if isAllowSendMarsIssueAssignmentMail rejects
		// it.
		if (project != null && issue != null && isAllowSendMarsIssueAssignmentMail(issue)) {

			String emailToMapKey = project.generateProjLabel(rb);

			if (isSendMarsIssueOwnerMail && AppUtil.isValidEmailAddress(issue.getOwnerUserEmail())) {
				doSentMarsIssueAssignHtmlMail(company, assignedBy, project, issue, rb, emailToMapKey, issue.getOwnerUserEmail());
				// Meeting issues get a calendar mail in addition to the HTML mail, so such a
				// recipient receives two messages.
				if (AppConstants.ISSUE_TYPE_MEETING == issue.getIssueType()) {
					doSentMarsIssueAssignOutlookMail(company, assignedBy, project, issue, rb, emailToMapKey, issue.getOwnerUserEmail());
				}
			}

			// If the owner is also the manager, the same address is mailed again by this block.
			if (isSendMarsIssueRspMgrMail && AppUtil.isValidEmailAddress(project.getMgrUserEmail())) {
				doSentMarsIssueAssignHtmlMail(company, assignedBy, project, issue, rb, emailToMapKey, project.getMgrUserEmail());
				if (AppConstants.ISSUE_TYPE_MEETING == issue.getIssueType()) {
					doSentMarsIssueAssignOutlookMail(company, assignedBy, project, issue, rb, emailToMapKey, project.getMgrUserEmail());
				}
			}
		}
	}

	/**
	 * Worksheet counterpart of the method above. It resolves no project, applies no allow check
	 * and sends no calendar mail.
	 */
	@Transactional
	@Override
	public void emailWorksheetIssueAssignNotification(Company company, User assignedBy, WorkSheet worksheet, int issueObjKey,
												 boolean isSendMarsIssueOwnerMail, boolean isSendMarsIssueRspMgrMail) throws ServerException {

		Issue issue = projectIF.getIssueByIssueKey(issueObjKey);
		CtuResourceBundle rb = assignedBy.getResourceBundle();

		if (worksheet != null && issue != null) {

			String emailToMapKey = worksheet.generateWorksheetLabel(rb);

			if (isSendMarsIssueOwnerMail && AppUtil.isValidEmailAddress(issue.getOwnerUserEmail())) {
				doSentWorksheetIssueAssignHtmlMail(company, assignedBy, worksheet, issue, rb, emailToMapKey, issue.getOwnerUserEmail());
			}

			if (isSendMarsIssueRspMgrMail && AppUtil.isValidEmailAddress(worksheet.getMgrUserEmail())) {
				doSentWorksheetIssueAssignHtmlMail(company, assignedBy, worksheet, issue, rb, emailToMapKey, worksheet.getMgrUserEmail());
			}
		}
	}

	/**
	 * Builds the content and sends it to the one address in mailTo. Errors from building the
	 * content propagate to the caller. A send failure is only logged, so the next recipient in the
	 * caller is still mailed.
	 */
	private void doSentMarsIssueAssignHtmlMail(Company company, User assignedBy, Project project, Issue issue, CtuResourceBundle rb,
										   String emailToMapKey, String mailTo) throws InvalidLicenseServerException, ServerException {
		MailAttributes mailAttributes = makeIssueAssignMailContent(company, assignedBy, project, issue, rb, emailToMapKey);
		MailRecipientInfo receiverInfo = new MailRecipientInfo(mailTo,null,null);
		mailDebugLog(receiverInfo, "email normal html mail of mars issue assign notification",
					 mailAttributes.getFromEmailAddress(), mailAttributes.getSubject(), "");

		String subject = computeEmailSubject(mailAttributes.getSubject(), "Mars Issue Notification");
		try {
			Mailer.sendHtmlMail(mailAttributes.getFromEmailAddress(),mailAttributes.getFromName(),receiverInfo,
					StringUtil.toHTMLAscii(subject),StringUtil.toHTMLAscii(mailAttributes.getHtmlContent()));
		} catch (Exception e) {
			log.warn("email normal html mail of mars issue assign notification failed!", e);
		}
	}

	/**
	 * Same flow as doSentMarsIssueAssignHtmlMail, but the content comes from
	 * makeWorksheetIssueAssignMailContent.
	 */
	private void doSentWorksheetIssueAssignHtmlMail(Company company, User assignedBy, WorkSheet worksheet, Issue issue, CtuResourceBundle rb,
										   String emailToMapKey, String mailTo) throws InvalidLicenseServerException, ServerException {
		MailAttributes mailAttributes = makeWorksheetIssueAssignMailContent(company, assignedBy, worksheet, issue, rb, emailToMapKey);
		MailRecipientInfo receiverInfo = new MailRecipientInfo(mailTo,null,null);
		mailDebugLog(receiverInfo, "email normal html mail of mars issue assign notification",
				mailAttributes.getFromEmailAddress(), mailAttributes.getSubject(), "");

		String subject = computeEmailSubject(mailAttributes.getSubject(), "Mars Issue Notification");
		try {
			Mailer.sendHtmlMail(mailAttributes.getFromEmailAddress(),mailAttributes.getFromName(),receiverInfo,
					StringUtil.toHTMLAscii(subject),StringUtil.toHTMLAscii(mailAttributes.getHtmlContent()));
		} catch (Exception e) {
			log.warn("email normal html mail of mars issue assign notification failed!", e);
		}
	}

	/**
	 * Uses the system address as sender unless the assigner has an active email. It fills the
	 * context, picks a template by the issue's parent type, and returns the subject and HTML
	 * together.
	 */
	private MailAttributes makeIssueAssignMailContent(Company company, User assignedBy, @Nullable Project project, Issue issue, CtuResourceBundle rb,
										   String emailToMapKey) throws InvalidLicenseServerException, ServerException {

		String fromEmailAddress = _app.getSystemEmailID();
		if (assignedBy.hasActiveEmail()) {
			fromEmailAddress = assignedBy.getActiveEmail();
		}

		MailAttributes mailAttributes = new MailAttributes(assignedBy.getUserName(), fromEmailAddress);

		LicenseKey licenseKey = licenseIF.getLicenseKey(company);
		HttpLanguage language = company.getHttpLanguage();
		Domain domain = domainIF.getDomainByDomainID(company.getDomainId());
		String http = computeHttpUrl(domain);
		String https = computeHttpsUrl(domain);

		final Context cont = _wm.getContext();
		cont.put("Application", _app);
		cont.put("AppConstants", _appConstants);
		cont.put("AppUtil", _appUtil);
		cont.put("WMHelper", wmHelper);
		cont.put("HTTP", http);
		cont.put("HTTPS", https);
		cont.put("LicenseKey", licenseKey);
		if (project != null) {
			cont.put("proj", project);
		}
		// This changes the passed Issue itself, so the replaced project name stays on that object
		// in later calls.
		if ("cross_proj_doc_holder".equals(issue.getProjName())) {
			issue.setProjName(rb.getString("wm.label.doc_base"));
		}
		cont.put("issue", issue);
		cont.put("emailToMapKey", emailToMapKey);
		// The label is a format string that takes emailToMapKey as its argument. The mail subject
		// adds the issue summary, e.g. "<title>:<summary>".
		String subject = String.format(rb.getString("wm.label.mail_mars_issue_assigned_notice_title"), emailToMapKey);
		cont.put("noticeTitle", subject);
		cont.put("noticeDesc", String.format(rb.getString("wm.label.mail_mars_issue_assigned_notice_desc"), emailToMapKey));

		TMWMUtil.setUser(cont, assignedBy);
		TMWMUtil.setCompany(cont, company);
		TMWMUtil.setLanguage(cont, language);
		TMWMUtil.setResourceBundle(cont, rb);
		// A form setting already in the context is kept; a default one is added only when "FS" is
		// missing.
		if (!cont.containsKey("FS")) {
			TMWMUtil.setFormSetting(cont, new FormSetting());
		}

		String mailSubject = String.format("%s:%s", subject, issue.getSummary());
		// parent object types that belong to a project
		Set projParentTypes = Set.of(
				Integer.valueOf(1),
				Integer.valueOf(3),
				Integer.valueOf(2));

		putBiaTitle(cont, company, rb);

		// Parent types 1, 2 and 3 use the project template; any other type falls through to the
		// worksheet template.
		if (projParentTypes.contains(issue.getParentObjType())) {
			mailAttributes.setHtmlContent(writeTemplateToString("mail/mars_issue_assign_notice.wm", cont));
		} else {
			// WorkSheet
			mailAttributes.setHtmlContent(writeTemplateToString("mail/worksheet_issue_assign_notice.wm", cont));
		}
		mailAttributes.setSubject(mailSubject);

		return mailAttributes;
	}

	/**
	 * Sends the assignment as a calendar mail. The event is timed at the issue's planned finish
	 * and its description carries a link back to the issue.
	 */
	private void doSentMarsIssueAssignOutlookMail(Company company, User assignedBy, Project project, Issue issue,
											 CtuResourceBundle rb, String emailToMapKey, String mailTo) throws InvalidLicenseServerException, ServerException {
		MailAttributes mailAttributes = makeIssueAssignMailContent(company, assignedBy, project, issue,rb,emailToMapKey);

		String tailURL = "mars_issue_overview&objKey=" + issue.getIssueObjKey();

		// Example: root key 12 and issue 40 give "p_view_mars_issue&pkey=12&objKey=40" instead of
		// the overview link.
		if (issue.getRootObjKey() > 0) {
			// In sub mars
			tailURL = "p_view_mars_issue&pkey=" + issue.getRootObjKey() + "&objKey=" + issue.getIssueObjKey();
		}

		// Scheme and port path both follow isHTTPSEnabled(), then the company's domain id is added
		// as the first path part.
		String linkURL = (_app.isHTTPSEnabled() ? "https://" : "http://") + _app.getCommonServerName() + (_app.isHTTPSEnabled() ? _app.getHttpsPortPath() : _app.getHttpPortPath()) + "/" + company.getDomainId() + "/view?cmd=" + tailURL;
		String description = computeOutlookMarsIssueEmailDescription(company, assignedBy, issue, project, linkURL);
		MailRecipientInfo receiverInfo = new MailRecipientInfo(mailTo, null,null);
		log.debug("email outlook calendar of mars issue assign notification to => "+ receiverInfo.getAppendedTo()+" ; cc => "+ receiverInfo.getAppendedCc()+
				  " ; bcc => "+ receiverInfo.getAppendedBcc()+" ; from =>" + mailAttributes.getFromEmailAddress()+" with subject => "+ mailAttributes.getSubject());
		try {
			// If building the ics part fails, the error is logged and the mail is still sent
			// without the attachment.
			MimeBodyPart icsFile = Mailer.makeIcsFile(mailAttributes.getFromEmailAddress(),
													  issue.getPlanFinish(),
													  Mailer.EVENT_DURATION_OF_MARS,
													  description, mailAttributes.getSubject(),
													  company.getTimeZone());
			mailAttributes.setIcsAttachment(icsFile);

		} catch (Exception e) {
			log.warn("make ics file of issue assign notification failed!", e);
		}
		try {
			// A send failure is logged and not rethrown, so the caller goes on to its next
			// recipient.
			Mailer.sendMail(receiverInfo, mailAttributes);
		} catch (Exception e) {
			log.warn("email outlook calendar of mars issue assign notification failed!", e);
		}
	}
}
