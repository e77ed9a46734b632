package com.fenmetia.tm.server;
import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.Mailer;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.StringUtil;
import com.fenmetia.framework.license.LicenseKey;
import com.fenmetia.framework.servlet.CtuWMUtil;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.servlet.HttpLanguage;
import com.fenmetia.framework.servlet.VirtualSession;
import com.fenmetia.tm.app.AppConstants;
import com.fenmetia.tm.app.AppUtil;
import com.fenmetia.tm.app.Application;
import com.fenmetia.tm.data.Action;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Domain;
import com.fenmetia.tm.data.Issue;
import com.fenmetia.tm.data.MarsNotification;
import com.fenmetia.tm.data.MasterDataBase;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.ProjectBase;
import com.fenmetia.tm.data.RelatedIssue;
import com.fenmetia.tm.data.TaskBase;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.UserBrief;
import com.fenmetia.tm.data.WorkSheet;
import com.fenmetia.tm.data.WorkSheetBase;
import com.fenmetia.tm.data.mail.MailRecipientInfo;
import com.fenmetia.tm.servlet.TMWMUtil;
import com.fenmetia.tm.util.WebMacroHelper;
import jakarta.mail.Session;
import jakarta.mail.internet.AddressException;
import jakarta.mail.internet.MimeMessage;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.webmacro.Context;
import org.webmacro.WebMacro;

@Service
public class NotifierIFImpl implements NotifierIF {
	private static final Logger log = LoggerFactory.getLogger(NotifierIFImpl.class);

	private AppConstants _appConstants = AppConstants.getInstance();

	@Autowired
	private Application _app;

	@Autowired
	private DomainIF domainIF = null;

	@Autowired
	private LicenseIF licenseIF;

	private AppUtil _appUtil = AppUtil.getInstance();

	private final WebMacroHelper wmHelper = new WebMacroHelper();

	@Autowired
	private MarsIF marsIF;
	@Autowired
	private ProjectIF projectIF;
	@Autowired
	private UserIF userIF;
	@Autowired
	private TaskIF taskIF;
	@Autowired
	private WorkSheetIF workSheetIF;
	@Autowired
	private MasterDataIF masterDataIF;
	@Autowired
	private NotificationTargetIF notificationTargetIF;

	@Autowired
	private VirtualSession session;

	private WebMacro _wm = CtuWMUtil.createWm();

	/**
	 * Adds recipients for each code listed in notification.getEmailTo() to the caller's emails and
	 * userKeys sets. Nothing is added when notification, issue or allUserBriefMap is null. The
	 * sets are sets, so a user reached by several codes is counted once.
	 */
	protected void computeMarsIssueNotificationEmailToList(Company company, MarsNotification notification, Issue issue,
			Action action, Map<Integer, UserBrief> allUserBriefMap, Set<String> emails, Set<Integer> userKeys)
			throws ServerException {
		if (notification != null && issue != null && allUserBriefMap != null) {
			// The codes are compared as whole comma-separated tokens, so "21,24" selects 21 and 24
			// but never matches "2".
			List<String> emailTo = CtuUtil.makeTokens(notification.getEmailTo(), ",");
			String email = null;
			if (emailTo.contains("21")) {// to Manager
				UserBrief ub = allUserBriefMap.get(issue.getManagerKey());
				// Keys of zero or below, and users missing from allUserBriefMap, are skipped. A
				// user with a blank email still has the key recorded.
				if (issue.getManagerKey() > 0 && ub != null) {
					// Only the trimmed, non-empty email is stored. The user key is added whether
					// or not an email was found.
					if ((email = ub.getEmail()) != null && (email = email.trim()).length() > 0)
						emails.add(email);
					userKeys.add(ub.getUserKey());
				}
			}
			if (emailTo.contains("22")) { // to Owner
				UserBrief ub = allUserBriefMap.get(issue.getOwnerKey());
				if (issue.getOwnerKey() > 0 && ub != null) {
					if ((email = ub.getEmail()) != null && (email = email.trim()).length() > 0)
						emails.add(email);
					userKeys.add(ub.getUserKey());
				}
			}
			if (emailTo.contains("23")) {// to Action Owner
				// Issue notifications reach the owner of every action on the issue. Action
				// notifications reach only the owner of the given action.
				if (notification.isForIssues()) {// issues action owner
					if (issue.getActions() != null) {
						for (Action childAction : issue.getActions()) {
							UserBrief ub = allUserBriefMap.get(childAction.getOwnerKey());

							if (childAction.getOwnerKey() > 0 && ub != null) {
								if ((email = ub.getEmail()) != null && !(email = email.trim()).isEmpty())
									emails.add(email);
								userKeys.add(ub.getUserKey());
							}
						}
					}
				} else {
					if (notification.isForActions() && action != null) {// actions action owner
						UserBrief ub = allUserBriefMap.get(action.getOwnerKey());
						if (action.getOwnerKey() > 0 && ub != null) {
							if ((email = ub.getEmail()) != null && !(email = email.trim()).isEmpty())
								emails.add(email);
							userKeys.add(ub.getUserKey());
						}
					}
				}

			}
			if (emailTo.contains("24")) {// to Parent Object Owner
				// The key stays 0 when the issue is neither a project nor a worksheet issue, so no
				// one is added for code 24.
				int issueParentObjOwnerKey = 0;
				// An issue without a root object falls back to its manager as the parent owner.
				if (issue.getRootObjKey() <= 0) {
					issueParentObjOwnerKey = issue.getManagerKey();
				} else if (marsIF.isProjectIssue(company, issue)) {
					// Root equal to parent means the issue hangs directly on the project.
					// Otherwise the parent is a task.
					if (issue.getRootObjKey() == issue.getParentObjKey()) {
						ProjectBase projectBase = projectIF.getProjectBase(company.getCompanyKey(),
								issue.getRootObjKey());
						issueParentObjOwnerKey = projectBase.getProjOwnerKey();
					} else {
						TaskBase task = taskIF.getTaskBase(company.getCompanyKey(), issue.getParentObjKey());
						issueParentObjOwnerKey = task.getTaskOwnerKey();
					}
				} else if (marsIF.isWorkSheetIssue(company, issue)) {
					// Root equal to parent means the issue hangs directly on the worksheet.
					// Otherwise the parent is master data of that worksheet.
					if (issue.getRootObjKey() == issue.getParentObjKey()) {
						WorkSheetBase workSheetBase = workSheetIF.getWorkSheetBase(company.getCompanyKey(),
								issue.getRootObjKey());
						issueParentObjOwnerKey = workSheetBase.getWorkSheetOwnerKey();
					} else {
						MasterDataBase masterDataBase = masterDataIF.loadWorkSheetMasterData(company.getCompanyKey(),
								issue.getRootObjKey(), issue.getParentObjKey());

						issueParentObjOwnerKey = masterDataBase.getMasterDataOwnerKey();
					}
				}
				UserBrief ub = allUserBriefMap.get(issueParentObjOwnerKey);
				if (issueParentObjOwnerKey > 0 && ub != null) {
					if ((email = ub.getEmail()) != null && !(email = email.trim()).isEmpty())
						emails.add(email);
					userKeys.add(ub.getUserKey());
				}
			}
			if (emailTo.contains("25")) {// to Manager Supervisor
				// The manager must be in allUserBriefMap, but supervisors are looked up through
				// userIF and need not be in the map. They contribute their active email rather
				// than a trimmed brief email.
				if (issue.getManagerKey() > 0 && allUserBriefMap.get(issue.getManagerKey()) != null) {
					User manager = userIF.getUserByUserKey(company, issue.getManagerKey());

					for (int supervisorKey : manager.getImmediateSupervisorKeys()) {
						User eachSu = userIF.getUserByUserKey(company, supervisorKey);
						if (eachSu != null) {
							if (eachSu.hasActiveEmail())
								emails.add(eachSu.getActiveEmail());
							userKeys.add(eachSu.getUserKey());
						}
					}

				}
			}
			if (emailTo.contains("26")) {// to Owner Supervisor
				if (issue.getOwnerKey() > 0 && allUserBriefMap.get(issue.getOwnerKey()) != null) {
					User issueOwner = userIF.getUserByUserKey(company, issue.getOwnerKey());
					for (int supervisorKey : issueOwner.getImmediateSupervisorKeys()) {
						User eachSu = userIF.getUserByUserKey(company, supervisorKey);
						if (eachSu != null) {
							if (eachSu.hasActiveEmail())
								emails.add(eachSu.getActiveEmail());
							userKeys.add(eachSu.getUserKey());
						}
					}
				}
			}
			if (emailTo.contains("27")) {// to Action owner Supervisor
				if (action != null && action.getOwnerKey() > 0 && allUserBriefMap.get(action.getOwnerKey()) != null) {
					User actionOwner = userIF.getUserByUserKey(company, action.getOwnerKey());
					for (int supervisorKey : actionOwner.getImmediateSupervisorKeys()) {
						User eachSu = userIF.getUserByUserKey(company, supervisorKey);
						if (eachSu != null) {
							if (eachSu.hasActiveEmail())
								emails.add(eachSu.getActiveEmail());
							userKeys.add(eachSu.getUserKey());
						}
					}

				}
			}

			if (emailTo.contains("28")) {
				// Any failure while walking related issues is logged and swallowed, so the
				// remaining recipient codes and extra addresses are still applied.
				try {
					List<RelatedIssue> parentRelatedIssue = marsIF.getRelatedIssue(issue.getObjKey(), false, true);
					log.info("number of parent related issue: {}", parentRelatedIssue.size());
					for (RelatedIssue ri : parentRelatedIssue) {
						log.info("root: {}, {}", ri.getRootObjKey(), issue.getRootObjKey());
						Issue r = marsIF.getIssue(ri.getIssueObjKey());
						User owner = userIF.getUserByUserKey(company, r.getOwnerKey());
						if (owner == null) {
							// fail to find
							continue;
						}
						log.info("looking for email for issue={}, user={}", ri, owner.getUserID());

						// Unlike the other codes, the user key here is recorded only when the
						// owner has an active email and the issue is not skipped.
						if (owner.getActiveEmail() != null && !owner.getActiveEmail().isEmpty()) {
							if ((issue.getParentObjType() == 22) || (r.getParentObjType() == 21)) {
								log.warn("ignore worksheet issue issue={}", ri.getIssueObjKey());
								continue;
							}
							if (owner.getActiveEmail() != null && !owner.getActiveEmail().isEmpty()) {
								log.info("add email ({}) for issue={}", owner.getActiveEmail(), issue.getIssueObjKey());
								emails.add(owner.getActiveEmail());
							}
							userKeys.add(owner.getUserKey());
						} else {
							// no active email
							log.warn("no active email found for issue={}", ri.getIssueObjKey());
						}
					}
				} catch (Exception e) {
					log.error("fail to send email to parent related issue owner", e);
				}
			}

			// These extra addresses are added whatever codes emailTo holds. The expanded result is
			// split on commas and merged into emails.
			List<String> emailList = notificationTargetIF.computeEmailList(company, notification.getPushNotificationKeys(),
					notification.getEmailList());
			String extraEmailTo = expandEmailTo(String.join(",", emailList), notification.getHiddenExtraEmailList(),
					company, userIF.getUserByUserKey(company, issue.getManagerKey()), 0);
			emails.addAll(CtuUtil.makeTokens(extraEmailTo, ","));
		}
	}

	/**
	 * Returns false when issue is null, emails is empty, or an Outlook date cannot be parsed.
	 * Otherwise it returns true, including after a logged Outlook or address failure. Only a
	 * non-address failure of the HTML mail throws ServerException.
	 */
	@Override
	public boolean emailMarsIssueDueDateNotification(Company company, Project proj, Issue issue, Set<String> emails,
			Set<Integer> userKeys, MarsNotification marsNotification, Map<String, String> notificationCond)
			throws ServerException, ParseException {
		final CtuResourceBundle rb = company.getResourceBundle();
		if (issue != null && emails != null && emails.size() != 0) {
			// All recipients go out as one comma-joined list in a single message.
			String emailToList = String.join(",", emails);
			CtuDate today = new CtuDate();
			today.setToToday(company.getTimeZone());

			// A non-empty custom subject wins. Otherwise the bundle format is filled with the
			// issue summary.
			String subject = marsNotification.getSubject();
			if (subject == null || subject.length() == 0) {
				subject = String.format(rb.getString("wm.label.mail_mars_issue_duedate_notice_title"),
						issue.getSummary());
			}
			String noticeDesc = processNoticeDesc(notificationCond, today, rb, issue, marsNotification, company);

			MailRecipientInfo receiverInfo = new MailRecipientInfo(null, null, emailToList);
			// The map must hold udaDateVal whenever the notification is an Outlook event. An empty
			// value sends the HTML mail instead.
			String udaDateVal = notificationCond.get("udaDateVal");
			// to Outlook
			if (marsNotification.isSentAsOutlookEvent() && !udaDateVal.equals("")) {
				// 送出的時間
				Date t = today.toDate();
				// The timestamp starts as now but is always replaced by the parsed date before
				// sending, because a parse failure returns false. SimpleDateFormat reads
				// udaDateVal as midnight in the JVM default time zone, not the company's. It is
				// lenient, so an out-of-range month or day rolls over instead of failing.
				Timestamp ts = new Timestamp(t.getTime());
				try {
					DateFormat df = new SimpleDateFormat("yyyyMMdd");
					Date d = df.parse(udaDateVal);
					long milliseconds = d.getTime();
					ts = new Timestamp(milliseconds);
				} catch (ParseException pe) {
					log.debug("ParseException Error");
					return false;
				}
				// 送給Outlook的內文
				String description = computeIssuesEmailNotifyBody(company, issue, marsNotification, noticeDesc, rb);
				String mailSubject = String.format("[%s]%s:%s", rb.getString("menu.mars_issue"),
						rb.getString("wm.label.mars.notification_rule_duedate"), issue.getSummary());

				description = prepareHTMLMailMessage(description, rb, _app.getSystemEmailID());
				mailDebugLog(receiverInfo, "email outlook calendar of mars issue duedate notification",
						_app.getSystemEmailID(), mailSubject, description);
				try {
					// This writes the SMTP host into JVM-wide system properties, so the change is
					// visible to every later reader in the process, not only this mail.
					Properties props = System.getProperties();
					props.put("mail.smtp.host", _app.getSMTPHost());
					Session session = Mailer.getSession();
					MimeMessage mimeMessage = (MimeMessage) Mailer.prepareHeader(session, _app.getSystemEmailID(), "",
							receiverInfo, mailSubject);
					// text/calendar with method=REQUEST makes mail clients treat the message as an
					// iCalendar meeting request rather than plain mail.
					mimeMessage.addHeader("Content-Type", "text/calendar; method=REQUEST; charset=\"UTF-8\"");
					Mailer.sendMarsOutlookNotification(mimeMessage, _app.getSystemEmailID(), ts, description,
							mailSubject, company.getTimeZone());
				} catch (AddressException e) {
					log.warn("illegal address occur", e);
				} catch (Exception e) {
					log.warn("email outlook calendar of mars issue duedate notification failed!", e);
				}
				// to Email
			} else {
				Context cont = _wm.getContext();
				LicenseIF _licenseIF = licenseIF;
				LicenseKey _licenseKey = _licenseIF.getLicenseKey(company);
				HttpLanguage language = company.getHttpLanguage();
				Domain domain = domainIF.getDomainByDomainID(company.getDomainId());
				String http = computeHttpUrl(domain);
				String https = computeHttpsUrl(domain);

				cont.put("Application", _app);
				cont.put("AppConstants", _appConstants);
				cont.put("AppUtil", _appUtil);
				cont.put("WMHelper", wmHelper);
				cont.put("HTTP", http);
				cont.put("HTTPS", https);
				cont.put("LicenseKey", _licenseKey);
				cont.put("proj", proj);
				cont.put("issue", issue);
				cont.put("noticeTitle", subject);
				cont.put("noticeDesc", noticeDesc);

				cont.put("issuePlanStart",
						FormSetting.formatDateTime(issue.getPlanStart(), language.getLocale(), company.getTimeZone()));
				cont.put("issuePlanFinish",
						FormSetting.formatDateTime(issue.getPlanFinish(), language.getLocale(), company.getTimeZone()));

				// Context Setting
				TMWMUtil.setCompany(cont, company);
				TMWMUtil.setLanguage(cont, language);
				TMWMUtil.setResourceBundle(cont, rb);
				// A FormSetting is supplied only when the template context does not already have
				// one under "FS".
				if (!cont.containsKey("FS"))
					TMWMUtil.setFormSetting(cont, new FormSetting<>());

				subject = computeEmailSubject(subject, "Mars Issue DueDate Notification");
				String message = writeTemplateToString("mail/mars_issue_duedate_notice.wm", cont);
				message = prepareHTMLMailMessage(message, rb, _app.getSystemEmailID());
				mailDebugLog(receiverInfo, "email ToDo notification", _app.getSystemEmailID(), subject, message);
				try {
					Mailer.sendHtmlMail(_app.getSystemEmailID(), "", receiverInfo, StringUtil.toHTMLAscii(subject),
							StringUtil.toHTMLAscii(message));
				} catch (AddressException e) {
					// A bad address is logged without failing the call, so the method still
					// returns true.
					log.warn("illegal address occur", e);
				} catch (Exception e) {
					log.warn("Notifier failed to email mars issue duedate notification as outlook", e);
					throw new ServerException("Notifier failed to email mars issue duedate notification as outlook");
				}
			}

			return true;
		}
		return false;
	}

	/**
	 * Same flow as the project variant, but the template gets workSheet instead of proj and uses
	 * the worksheet due-date template.
	 */
	@Override
	public boolean emailWorkSheetIssueDueDateNotification(Company company, WorkSheet workSheet, Issue issue, Set<String> emails,
			Set<Integer> userKeys, MarsNotification marsNotification, Map<String, String> notificationCond)
			throws ServerException, ParseException {
		final CtuResourceBundle rb = company.getResourceBundle();
		if (issue != null && emails != null && emails.size() != 0) {
			String emailToList = String.join(",", emails);
			CtuDate today = new CtuDate();
			today.setToToday(company.getTimeZone());

			String subject = marsNotification.getSubject();
			if (subject == null || subject.length() == 0) {
				subject = String.format(rb.getString("wm.label.mail_mars_issue_duedate_notice_title"),
						issue.getSummary());
			}
			String noticeDesc = processNoticeDesc(notificationCond, today, rb, issue, marsNotification, company);

			MailRecipientInfo receiverInfo = new MailRecipientInfo(null, null, emailToList);
			String udaDateVal = notificationCond.get("udaDateVal");
			// to Outlook
			if (marsNotification.isSentAsOutlookEvent() && !udaDateVal.equals("")) {
				// 送出的時間
				Date t = today.toDate();
				Timestamp ts = new Timestamp(t.getTime());
				try {
					DateFormat df = new SimpleDateFormat("yyyyMMdd");
					Date d = df.parse(udaDateVal);
					long milliseconds = d.getTime();
					ts = new Timestamp(milliseconds);
				} catch (ParseException pe) {
					log.debug("ParseException Error");
					// A udaDateVal that is not yyyyMMdd aborts without sending and returns false.
					return false;
				}
				// 送給Outlook的內文
				String description = computeIssuesEmailNotifyBody(company, issue, marsNotification, noticeDesc, rb);
				String mailSubject = String.format("[%s]%s:%s", rb.getString("menu.mars_issue"),
						rb.getString("wm.label.mars.notification_rule_duedate"), issue.getSummary());
				mailDebugLog(receiverInfo, "email outlook calendar of mars issue duedate notification",
						_app.getSystemEmailID(), mailSubject, description);
				try {
					Properties props = System.getProperties();
					props.put("mail.smtp.host", _app.getSMTPHost());
					Session session = Mailer.getSession();
					MimeMessage mimeMessage = (MimeMessage) Mailer.prepareHeader(session, _app.getSystemEmailID(), "",
							receiverInfo, mailSubject);
					mimeMessage.addHeader("Content-Type", "text/calendar; method=REQUEST; charset=\"UTF-8\"");
					Mailer.sendMarsOutlookNotification(mimeMessage, _app.getSystemEmailID(), ts, description,
							mailSubject, company.getTimeZone());
				} catch (AddressException e) {
					log.warn("illegal address occur", e);
				} catch (Exception e) {
					log.warn("email outlook calendar of mars issue duedate notification failed!", e);
				}
				// to Email
			} else {
				Context cont = _wm.getContext();
				LicenseIF _licenseIF = licenseIF;
				LicenseKey _licenseKey = _licenseIF.getLicenseKey(company);
				HttpLanguage language = company.getHttpLanguage();
				Domain domain = domainIF.getDomainByDomainID(company.getDomainId());
				String http = computeHttpUrl(domain);
				String https = computeHttpsUrl(domain);

				cont.put("Application", _app);
				cont.put("AppConstants", _appConstants);
				cont.put("AppUtil", _appUtil);
				cont.put("WMHelper", wmHelper);
				cont.put("HTTP", http);
				cont.put("HTTPS", https);
				cont.put("LicenseKey", _licenseKey);
				cont.put("workSheet", workSheet);
				cont.put("issue", issue);
				cont.put("noticeTitle", subject);
				cont.put("noticeDesc", noticeDesc);

				cont.put("issuePlanStart",
						FormSetting.formatDateTime(issue.getPlanStart(), language.getLocale(), company.getTimeZone()));
				cont.put("issuePlanFinish",
						FormSetting.formatDateTime(issue.getPlanFinish(), language.getLocale(), company.getTimeZone()));

				// Context Setting
				TMWMUtil.setCompany(cont, company);
				TMWMUtil.setLanguage(cont, language);
				TMWMUtil.setResourceBundle(cont, rb);
				if (!cont.containsKey("FS"))
					TMWMUtil.setFormSetting(cont, new FormSetting<>());

				subject = computeEmailSubject(subject, "Mars Issue DueDate Notification");
				String message = writeTemplateToString("mail/worksheet_issue_duedate_notice.wm", cont);
				message = prepareHTMLMailMessage(message, rb, _app.getSystemEmailID());
				mailDebugLog(receiverInfo, "email ToDo notification", _app.getSystemEmailID(), subject, message);
				try {
					Mailer.sendHtmlMail(_app.getSystemEmailID(), "", receiverInfo, StringUtil.toHTMLAscii(subject),
							message);
				} catch (AddressException e) {
					log.warn("illegal address occur", e);
				} catch (Exception e) {
					log.warn("Notifier failed to email mars issue duedate notification as outlook", e);
					throw new ServerException("Notifier failed to email mars issue duedate notification as outlook");
				}
			}

			return true;
		}
		return false;
	}
}
