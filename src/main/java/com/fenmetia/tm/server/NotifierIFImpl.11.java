package com.fenmetia.tm.server;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.Mailer;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.StringUtil;
import com.fenmetia.framework.license.LicenseKey;
import com.fenmetia.framework.servlet.CtuWMUtil;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.servlet.HttpLanguage;
import com.fenmetia.framework.spring.transRetry.TransRetry;
import com.fenmetia.tm.app.AppConstants;
import com.fenmetia.tm.app.AppUtil;
import com.fenmetia.tm.app.Application;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Contact;
import com.fenmetia.tm.data.Domain;
import com.fenmetia.tm.data.Event;
import com.fenmetia.tm.data.Issue;
import com.fenmetia.tm.data.MarsBia;
import com.fenmetia.tm.data.MarsBiaTitle;
import com.fenmetia.tm.data.News;
import com.fenmetia.tm.data.ProjSubTeamMember;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.ProjectBase;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.UserGroup;
import com.fenmetia.tm.data.dao.AlarmDaoIF;
import com.fenmetia.tm.data.mail.MailRecipientInfo;
import com.fenmetia.tm.server.notifier.EmailExpander;
import com.fenmetia.tm.servlet.TMWMUtil;
import com.fenmetia.tm.util.WebMacroHelper;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.support.TransactionCallbackWithoutResult;
import org.springframework.transaction.support.TransactionTemplate;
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
	
	private AppUtil _appUtil = AppUtil.getInstance();
	private final WebMacroHelper wmHelper = new WebMacroHelper();
	@Autowired
	private AlarmDaoIF AlarmDao;
	
	@Autowired
	private MarsIF marsIF;
	
	@Autowired
	private ProjectIF projectIF;
	
	@Autowired
	private UserIF userIF;

	@Autowired
	private TaskFlowIF taskFlowIF;
	
	@Autowired
	private TransactionTemplate txTemplate;

	private WebMacro _wm = CtuWMUtil.createWm();

	/**
	 * Collects the mail addresses of the given contacts.
	 * 
	 * @return recipients mail address of the contact keys
	 */
	protected String transContactToEmail(Company company, String contactKeyString) throws ServerException {
		StringBuilder contactEmail = new StringBuilder();

		List contactKeys = CtuUtil.makeTokens(contactKeyString, ",");

		for (int i = 0; i < contactKeys.size(); i++) {
			String key = (String) contactKeys.get(i);

			// -999 marks a token that is not a number, so such tokens are skipped. A token that
			// parses to -999 itself is skipped too.
			int iKey = -999;
			try {
				iKey = Integer.parseInt(key);
			} catch (NumberFormatException e) {
			}

			if (iKey != -999) {
				Contact contact = this.userIF.getContactByContactKey(iKey);

				if (contact != null) {
					List users = contact.getUserKeyList();

					for (int k = 0; k < users.size(); k++) {
						int userKey = -999;
						try {
							userKey = Integer.parseInt((String) users.get(k));
						} catch (NumberFormatException e) {
						}

						if (userKey != -999) {
							User user = this.userIF.getUserByUserKey(company, userKey);

							if (user.hasActiveEmail()) {
								contactEmail.append(user.getActiveEmail()).append(",");
							}
						}
					}

					List userGroups = contact.getGroupKeyList();

					for (int k = 0; k < userGroups.size(); k++) {
						int userGroupKey = -999;
						try {
							userGroupKey = Integer.parseInt((String) userGroups.get(k));
						} catch (NumberFormatException e) {
						}

						if (userGroupKey != -999) {
							List groupUsers = this.userIF.getUsersByGroupKey(company, userGroupKey);

							for (int m = 0; m < groupUsers.size(); m++) {
								User user = (User) groupUsers.get(m);

								if (user.hasActiveEmail()) {
									contactEmail.append(user.getActiveEmail()).append(",");
								}
							}
						}
					}

					// trans pure mail address in contact received group to pure
					// mail address
					List pureMailAddresses = contact.getEmailAddressList();

					for (int m = 0; m < pureMailAddresses.size(); m++) {
						String mailAddress = ((String) pureMailAddresses.get(m)).trim();

						// Plain addresses count only if they are non-blank after trimming and
						// contain "@".
						if ((mailAddress.length() > 0) && (mailAddress.indexOf("@") != -1)) {
							contactEmail.append(mailAddress);
							contactEmail.append(",");
						}
					}
				}
			}
		}

		return contactEmail.toString();
	}

	/**
	 * Collects the mail addresses of the members of the given groups.
	 * 
	 * @return the group email string
	 */
	protected String transGroupToEmail(Company company, String groupKeyString) throws ServerException {
		StringBuilder groupEmail = new StringBuilder();

		List groupKeys = CtuUtil.makeTokens(groupKeyString, ",");

		for (int i = 0; i < groupKeys.size(); i++) {
			String key = (String) groupKeys.get(i);

			int groupKey = -999;
			try {
				groupKey = Integer.parseInt(key);
			} catch (NumberFormatException e) {
			}

			if (groupKey != -999) {
				List groupUsers = this.userIF.getUsersByGroupKey(company, groupKey);

				// A null member list for a group is treated like an empty one.
				if (groupUsers != null) {
					for (int m = 0; m < groupUsers.size(); m++) {
						User user = (User) groupUsers.get(m);

						if (user.hasActiveEmail()) {
							groupEmail.append(user.getActiveEmail()).append(",");						}
					}
				}
			}
		}

		return groupEmail.toString();
	}
	
	@Override
	public String transSubteamToEmail(Company company, String subteamKeyString) throws ServerException {
		StringBuilder subteamEmail = new StringBuilder();

		List subteamKeys = CtuUtil.makeTokens(subteamKeyString, ",");

		for (int i = 0; i < subteamKeys.size(); i++) {
			int subteamKey = -999;
			try {
				subteamKey = Integer.parseInt((String) subteamKeys.get(i));
			} catch (NumberFormatException e) {
			}

			if (subteamKey != -999) {
				User user = null;
				List userList = new ArrayList();
				List members = taskFlowIF.getSubTeamMembers(subteamKey);
           
				for (int m = 0; m < members.size(); m++) {
					ProjSubTeamMember member = (ProjSubTeamMember) members.get(m);
					int userKey = member.getUserKey();
					// For a member flagged as a group, its user key is used as a group key and
					// expands to all users of that group.
					if (member.isGroup()) {
						List groupMembers = userIF.getUsersByGroupKey(company, userKey);
						for (int n = 0; n < groupMembers.size(); n++) {
							user = (User) groupMembers.get(n);
							userList.add(user);
						}
					}else {
						user = userIF.getUserByUserKey(company, userKey);
						userList.add(user);
					}					
				}
				for (Object object: userList) {
					User u = (User)object;
					if (u.hasActiveEmail()) {
						subteamEmail.append(u.getActiveEmail()).append(",");
					}
				}				
			}
		}
		return subteamEmail.toString();
	}

	public static boolean emailToContains(String emailTo, String val) {
		if (emailTo == null)
			return false;
		return Arrays.asList(emailTo.split(",")).contains(val);
	}	
	private void putBiaTitle(Context cont, Company company, CtuResourceBundle rb) {
		MarsBiaTitle biaTitle;
		// issueTypeKey stays 0 when the context holds no Issue. In that case no Mars lookup is
		// made.
		int issueTypeKey = 0;
		Object issueObj = cont.get("issue");
		if (issueObj instanceof Issue) {
			issueTypeKey = ((Issue) issueObj).getIssueTypeKey();
		}
		biaTitle = this.newBiaTitle(company, rb, issueTypeKey);
		cont.put("biaTitle", biaTitle);
	}
	
	private MarsBiaTitle newBiaTitle(Company company, CtuResourceBundle rb, int issueTypeKey) {
		MarsBia marsBia = null;				
		try {			
			// Any lookup failure falls back to a null MarsBia, so the mail still renders with a
			// title built from the issue type key alone.
			if (issueTypeKey > 0) {
				marsBia = marsIF.getMarsModule(company).getMarsAttributeByIssueTypeKey(issueTypeKey).getMarsBia();
			}			
		} catch (Exception e) {
			log.warn("fail to resolve bia titles for mail", e);
			marsBia = null;
		}
		return new MarsBiaTitle(marsBia, issueTypeKey, rb);
	}
	
	@Override
	public String writeTemplateToString(String templateName, Context context) 
		throws ServerException {
		
		// The same encoding is used to render the template and to decode the bytes, so the two
		// must stay equal.
		final String encoding = "UTF-8";
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {			
			_wm.writeTemplate(templateName, out, encoding, context);
			out.flush();
			return out.toString(encoding);
		} catch (Throwable e) {
			throw new ServerException("Write Template To String failed! :" +e.toString());			
		} finally {			
			IOUtils.closeQuietly(out);			
		}
	}
	
	@Override
	public List getAllAlarmsFromDB() throws ServerException {
		return this.AlarmDao.loadAllAlarms();
	}
	
	protected void createAlarmInDB(final int companyKey, final int alarmType, final int objKey, 
						  final int ruleObjKey, final int condObjKey, 
						  final int alarmYYYYMMDD, final int alarmHHMM, final int earlyTime) throws ServerException {		
		// Delete and create run in one transaction, so an alarm with the same type, object and
		// condition key is replaced rather than duplicated. If creating it fails, the delete is
		// rolled back as well.
		txTemplate.execute(new TransactionCallbackWithoutResult() {
			protected void doInTransactionWithoutResult(TransactionStatus status) {				
			    AlarmDao.deleteAlarm(alarmType, objKey, condObjKey);
				AlarmDao.createAlarm(alarmType, objKey, ruleObjKey, condObjKey,
									 companyKey, alarmYYYYMMDD, alarmHHMM, earlyTime);
			}
		});
	}	
	
	@Override
	@TransRetry
	@Transactional
	public void createAlarmInDB(int companyKey, int alarmType, int objKey) {
		// Rule key, condition key, date, time and early time are all 0 for this kind of alarm.
		AlarmDao.createAlarm(alarmType, objKey, 0, 0, companyKey, 0, 0, 0);
	}	
	
	@Override
	@TransRetry
	@Transactional
	public void deleteAlarmFromDB(int alarmType, int objKey) throws ServerException {
		// Condition key 0 matches the alarms made by createAlarmInDB(int, int, int).
		AlarmDao.deleteAlarm(alarmType, objKey, 0);
	}

	protected void deleteTriggerAlarmFromDB(int alarmType, final int objKey, int condObjKey) throws ServerException {
		AlarmDao.deleteAlarm(alarmType, objKey, condObjKey);
	}
	
	@Override
	public void emailNews(Company company, 
						  User user, 
						  ProjectPath pp, 
						  News news, 
						  String emailTo, 
						  String emailSubject,
						  String emailContents, 
						  String extraEmailTo, 
						  int sendCondition,
						  String hiddenExtraEmailTo,
						  HttpLanguage language) throws ServerException {
		
		Project proj = null;
		if (pp != null) {
			proj = pp.getProject();
		}
		// A null path is allowed and sends the news without a project. A path without a project is
		// an error.
		if ((pp != null) && (proj == null)) {
			log.warn("emailNews: news " + news.getNewsObjKey() + " has no project ");
			throw new ServerException("news " + news.getNewsObjKey() + " has no project ");

		}

		if (user == null) {
			throw new ServerException("emailNews: invalid user ");
		}

		// Losing browse rights is only logged, and the mail is still sent.
		if ((pp != null) && !pp.canBrowse()) {
			log.info("user " + user.getUserKey() + " is no longer a worker in project " + proj.getProjObjKey());
		}

		// Extra addresses are expanded before the recipient list is computed so that they are
		// included in it.
		extraEmailTo = this.expandEmailTo(extraEmailTo, hiddenExtraEmailTo, company, user, 0);

		List ownerEmailsList = new LinkedList();
		// tag 4 adds the users who may browse the news
		String emailToList = this.computeEmailToList(company, proj, user, emailTo + ",4",
				extraEmailTo, false, ownerEmailsList);

		// An empty recipient list ends the call quietly, without an error.
		if (emailToList.trim().isEmpty()) {
			log.info("email emailNews in email notification: no mail sent! email List is empty.");
			return;
		}

		Context cont = _wm.getContext();
		Domain domain = domainIF.getDomainByDomainID(company.getDomainId());
		CtuResourceBundle rb = user.getResourceBundle();

		cont.put("Application", _app);
		cont.put("AppConstants", _appConstants);
		cont.put("AppUtil", _appUtil);
		cont.put("WMHelper", wmHelper);
		String http = this.computeHttpUrl(domain);
		cont.put("HTTP", http);

		String https = this.computeHttpsUrl(domain);
		cont.put("HTTPS", https);

		HttpLanguage httpLanguage = language;

		TMWMUtil.setUser(cont, user);
		TMWMUtil.setResourceBundle(cont, rb);
		TMWMUtil.setCompany(cont, company);
		TMWMUtil.setLanguage(cont, httpLanguage);
		TMWMUtil.setFormSetting(cont, new FormSetting<>());

		cont.put("News", news);
		cont.put("ProjectPath", pp);
		cont.put("Project", proj);
		cont.put("sendCondition", sendCondition);
		cont.put("emailContents", emailContents);		
		
		String subject = "";
		// For Taiwan and China no space joins the parts, e.g. "summary" + " " + "updated" becomes
		// "summary updated" elsewhere.
		String space = (httpLanguage.isTaiwan() || httpLanguage.isChina()) ? "" : " ";		
		// A subject is built only when none was given. Condition 0 prefixes the new label, 1
		// appends the update label, and any other value uses the summary alone.
		if (emailSubject.length() == 0) {
			switch (sendCondition) {
			case 0:
				subject = rb.getString("msg.notify.new") + space + news.getNewsSummary();
				break;
			case 1:
				subject = news.getNewsSummary() + space + rb.getString("msg.notify.update");
				break;
			default:
				subject = news.getNewsSummary();
				break;
			}

			if (proj != null) {
				subject = subject + space + rb.getString("msg.notify") + " (" + proj.getProjBase().getProjName() + ")";
			} else {
				subject = subject + space + rb.getString("msg.notify");
			}

		} else {
			subject = emailSubject;
		}
		
		// Condition values other than 0 and 1 keep "News Notification".
		String defaultSubject = "News Notification";
		switch (sendCondition) {
			case 0:
				defaultSubject = "New News";
				break;
			case 1:
				defaultSubject = "News Updated";
				break;				
		}
		subject = this.computeEmailSubject(subject, defaultSubject);
		
		// The template reads the entries put above, so it must render after all of them.
		String message = writeTemplateToString("mail/news.wm", cont);
		
		String from = getSenderEmail(user);
		
		message = prepareHTMLMailMessage(message, rb, from);
		
		MailRecipientInfo receiverInfo = new MailRecipientInfo(user.getActiveEmail(), null, emailToList);
		
		mailDebugLog(receiverInfo, "sending news notification mail", from, subject, message);
		
		try {
			// Subject and body go through toHTMLAscii. Any send failure is logged and rethrown as
			// ServerException.
			Mailer.sendHtmlMail(		
					from, 
					user.getUserName(), 
				receiverInfo,
					StringUtil.toHTMLAscii(subject), 
					StringUtil.toHTMLAscii(message));

		} catch (Exception e) {
			log.warn("Notifier failed to email news due to ", e);
			throw new ServerException("Notifier failed to email news");
		}
	}
	
	@Override
	public String expandEmailTo(String mailTo, String hiddenMailTo, Company company, User user, int expandType)
			throws ServerException {
		return new EmailExpander(userIF, this, company, user).expand(mailTo, hiddenMailTo, expandType);
	}
	
	@Override
	public String processSaveMail(String saveMail, StringBuilder hiddenMailStr) throws ServerException {
		List showMailStr = new ArrayList();
		// entries in the fake mail domain carry a group or contact key
		List saveMailList = CtuUtil.makeTokens(saveMail, ",");
		for (Iterator it = saveMailList.iterator(); it.hasNext();) {
			String fakeMail = (String) it.next();
			if (fakeMail.indexOf("@fakeMail.com.tw") != -1) {				
				String tmpStr = fakeMail.substring(0, fakeMail.indexOf("@fakeMail.com.tw")).trim();
				int groupKey = Integer.parseInt(tmpStr);
				UserGroup userGroup = userIF.getUserGroupByGroupKey(groupKey);
				if (userGroup != null) {
					showMailStr.add(userGroup.getGroupName());
				} else {
					Contact contact = this.userIF.getContactByContactKey(groupKey);
					if (contact != null) {
						showMailStr.add(contact.getContactName());
					}
				}
				if (hiddenMailStr != null) {
					hiddenMailStr.append(tmpStr);
					hiddenMailStr.append(",");
				}
			} else {
				showMailStr.add(fakeMail);
			}
		}
		// This drops the comma that the loop leaves after the last appended key.
		if (hiddenMailStr != null && hiddenMailStr.length() > 0) {
			hiddenMailStr.deleteCharAt(hiddenMailStr.length() - 1);
		}
		return CtuUtil.joinTokens(showMailStr, ",");
	}


	@Override
	public String getAlarmGroupAndContactKeysString(Event event) {
		List<Integer> keyList = new ArrayList();
		List saveMailList = CtuUtil.makeTokens(event.getEventAlarmEmailList(), ",");
		for (Iterator it = saveMailList.iterator(); it.hasNext();) {
			String fakeMail = (String) it.next();
			int index = fakeMail.indexOf("@fakeMail.com.tw");
			if (index == -1) {
				continue;
			}
			// Keys that match neither a group nor a contact are dropped. A key that matches a
			// group is never checked as a contact.
			int key = Integer.parseInt(fakeMail.substring(0, index).trim());
			UserGroup userGroup = userIF.getUserGroupByGroupKey(key);
			if (userGroup != null) {
				keyList.add(userGroup.getGroupKey());
			} else {
				Contact contact = userIF.getContactByContactKey(key);
				if (contact != null) {
					keyList.add(contact.getContactKey());
				}
			}
		}
		return CtuUtil.joinTokens(keyList, ",");
	}
	
	@Override
	public void emailApplyCheckout(Company company, User user, ProjectPath pp, LicenseKey _licenseKey, String emailTo, String emailSubject,
			String extraEmailTo, String hiddenExtraEmailTo, int consultCaseKey, int applyState, List userVerifiedList, List applyReqList, HttpLanguage language) throws ServerException {
		if (user == null) {
			throw new ServerException("emailTask: invalid user ");
		}

		// The recipients are the expanded extra addresses only.
		extraEmailTo = this.expandEmailTo(extraEmailTo, hiddenExtraEmailTo, company, user, 0);

		String emailToList = extraEmailTo;
		
		// Mail is skipped only when the sender has no active email and the expanded list is blank.
		if (!user.hasActiveEmail() && emailToList.trim().equals("")) {
			log.info("email emailApplyCheckout in email notification: no mail sent! email List is empty.");		
			return;
		}
		
		
		Context cont = _wm.getContext();
		Domain domain = domainIF.getDomainByDomainID(company.getDomainId());
		CtuResourceBundle rb = user.getResourceBundle();

		cont.put("Application", _app);
		cont.put("AppConstants", _appConstants);
		cont.put("AppUtil", _appUtil);
		cont.put("WMHelper", wmHelper);
		String http = this.computeHttpUrl(domain);
		cont.put("HTTP", http);

		String https = this.computeHttpsUrl(domain);
		cont.put("HTTPS", https);

		HttpLanguage httpLanguage = language;
		
		cont.put("applyState", applyState);
		cont.put("userVerifiedList", userVerifiedList);
		cont.put("applyReqList", applyReqList);
		cont.put("consultCaseKey", consultCaseKey);
		
		List<ProjectBase> copProjList = projectIF.getProjects(company.getCompanyKey());
		Iterator it = copProjList.iterator();
		// The map is keyed by the project key as a decimal string, e.g. "42", for lookup from the
		// template.
		HashMap<String, ProjectBase> keyToProjMap = new HashMap();
		while(it.hasNext()){
			ProjectBase base = (ProjectBase)it.next();
			keyToProjMap.put(base.getProjObjKey()+"", base);
		}
		cont.put("keyToProjMap", keyToProjMap);
		
		TMWMUtil.setUser(cont, user);
		TMWMUtil.setResourceBundle(cont, rb);
		TMWMUtil.setCompany(cont, company);
		TMWMUtil.setLanguage(cont, httpLanguage);
		TMWMUtil.setFormSetting(cont, new FormSetting<>());

		cont.put("ProjectPath", pp);
		cont.put("LicenseKey", _licenseKey);
		
		emailSubject = this.computeEmailSubject(emailSubject, "notify of apply check out");

		String message = writeTemplateToString("mail/apply_check_out.wm", cont);

		String from = getSenderEmail(user);

		message = prepareHTMLMailMessage(message, rb, from);
		
		MailRecipientInfo receiverInfo = new MailRecipientInfo(user.getActiveEmail(), null, emailToList);

		// Subject and body are logged as empty strings here.
		mailDebugLog(receiverInfo, "email notify of apply checkout notification", from, "", "");

		try {
			Mailer.sendHtmlMail(		
					from, 
					user.getUserName(), 
				receiverInfo,
					StringUtil.toHTMLAscii(emailSubject), 
					StringUtil.toHTMLAscii(message));

		} catch (Exception e) {
			log.warn("Notifier failed to email notify of apply checkout due to ", e);
			throw new ServerException("Notifier failed to email apply check out ");
		}
	}
	
}
