package com.fenmetia.tm.server;
import com.fenmetia.framework.common.AccessViolationServerException;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.FileUtil;
import com.fenmetia.framework.common.InvalidLicenseServerException;
import com.fenmetia.framework.common.Mailer;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.StringUtil;
import com.fenmetia.framework.license.LicenseKey;
import com.fenmetia.framework.servlet.CtuWMUtil;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.servlet.HttpLanguage;
import com.fenmetia.framework.servlet.VirtualSession;
import com.fenmetia.framework.spring.transRetry.TransRetryAspect;
import com.fenmetia.tm.app.AppConstants;
import com.fenmetia.tm.app.AppUtil;
import com.fenmetia.tm.app.Application;
import com.fenmetia.tm.data.Action;
import com.fenmetia.tm.data.Attachment;
import com.fenmetia.tm.data.CommonAttributeDef;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Domain;
import com.fenmetia.tm.data.Issue;
import com.fenmetia.tm.data.KnowledgeRoot;
import com.fenmetia.tm.data.MarsIssueAuthorizer;
import com.fenmetia.tm.data.MarsIssueUda;
import com.fenmetia.tm.data.MarsModule;
import com.fenmetia.tm.data.MeetingAttendeeV2;
import com.fenmetia.tm.data.MeetingInstanceV2;
import com.fenmetia.tm.data.OBSRoot;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.UserBrief;
import com.fenmetia.tm.data.dao.MeetingDaoIF;
import com.fenmetia.tm.data.mail.MailRecipientInfo;
import com.fenmetia.tm.servlet.TMWMUtil;
import com.fenmetia.tm.util.WebMacroHelper;
import jakarta.mail.Session;
import jakarta.mail.internet.MimeMessage;
import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;
import org.slf4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.webmacro.Context;
import org.webmacro.WebMacro;

@Service
public class NotifierIFImpl implements NotifierIF {
	
	private static final Logger log;

	private AppConstants _appConstants = AppConstants.getInstance();
	
	@Autowired
	private Application _app;
	
	@Autowired
	private CompanyIF companyIF;
	
	@Autowired
	private DomainIF domainIF = null;

	@Autowired
	private LicenseIF licenseIF;
	
	private AppUtil _appUtil = AppUtil.getInstance();

	private final WebMacroHelper wmHelper = new WebMacroHelper();

	@Autowired
	private AttachmentIF attachmentIF;

	@Autowired
	private KnowledgeIF knowledgeIF;

	@Autowired
	private FileUtil fileUtil;
	
	@Autowired
	private MarsIF marsIF;
	
	@Autowired
	private ResourceIF resourceIF;

	@Autowired
	private TaskFlowIF taskFlowIF;
	
	@Autowired
	private MeetingDaoIF meetingDao;
	
	@Autowired
	private VirtualSession session;
	
	private WebMacro _wm = CtuWMUtil.createWm();

	private static JoinPoint.StaticPart ajc$tjp_9;
	
	@Override
	@Deprecated
	@Transactional
	public void emailMarsActionAssignNotification(Company company, User emailByUser, int parentIssueObjKey, int actionObjKey)
	throws ServerException {
		NotifierIFImpl object = this;

		try {
			TransRetryAspect.aspectOf().annoteAboveMethod(new NotifierIFImpl$AjcClosure31(new Object[] {object, company, emailByUser, Conversions.intObject(parentIssueObjKey), Conversions.intObject(actionObjKey), Factory.makeJP(ajc$tjp_9, this, object, new Object[] { company, emailByUser, Conversions.intObject(parentIssueObjKey), Conversions.intObject(actionObjKey) })}).linkClosureAndJoinPoint(69648));
		} catch (Throwable throwable) {
			throw rethrow$(throwable);
		}
	}

	private void doSentMarsActionAssignHtmlMail(Company company, User emailByUser, Issue parentIssue, Action action, CtuResourceBundle rb, String emailToMapKey, String email, Context cont)
    throws InvalidLicenseServerException, ServerException {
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
		cont.put("parentIssue", parentIssue);
		cont.put("action", action);
		cont.put("emailToMapKey", emailToMapKey);
		String emailSubject = String.format(rb.getString("wm.label.mail_mars_action_assigned_notice_title"), emailToMapKey);
		cont.put("noticeTitle", emailSubject);
		cont.put("noticeDesc", String.format(rb.getString("wm.label.mail_mars_action_assigned_notice_desc"), emailToMapKey));

		TMWMUtil.setUser(cont, emailByUser);
		TMWMUtil.setCompany(cont, company);

		TMWMUtil.setLanguage(cont, language);
		TMWMUtil.setResourceBundle(cont, rb);

		// A FormSetting already in the context is kept; a new one is only added when none exists.
		if (!cont.containsKey("FS")) {
			FormSetting<Object> fs = new FormSetting<Object>();
			TMWMUtil.setFormSetting(cont, fs);
		}

		emailSubject = computeEmailSubject(emailSubject, "Mars Action Notification");
		String message = writeTemplateToString("mail/mars_action_assign_notice.wm", cont);

		String from = getSenderEmail(emailByUser);
		message = prepareHTMLMailMessage(message, rb, from);

		MailRecipientInfo receiverInfo = new MailRecipientInfo(email, null, null);
		mailDebugLog(receiverInfo, "email normal html mail of mars action assign", from, emailSubject, "");
		try {
			Mailer.sendHtmlMail(from, emailByUser.getUserName()
					, receiverInfo
					, StringUtil.toHTMLAscii(emailSubject), StringUtil
					.toHTMLAscii(message));
		} catch (Exception e) {
			// Unlike the calendar mail, a send failure here reaches the caller as a
			// ServerException.
			throw new ServerException("Notifier failed to email mars action assign notification", e);
		}
	}
	
    private void doSentMarsActionAssignOutlookMail(Company company, User emailByUser, Issue parentIssue, Action action, CtuResourceBundle rb, String emailToMapKey, String email) {
		String mailSubject = String.format(rb.getString("wm.label.mail_mars_action_assigned_notice_title"), emailToMapKey);

	    String tailURL = "mars_issue_action&objKey=" + parentIssue.getIssueObjKey() + "&actionObjKey=" + action.getActionObjKey();
    	// An issue with a root key above zero links to the project issue view on tab 2. For
    	// example, root 5, issue 12 and action 34 give
    	// "p_view_mars_issue&pkey=5&objKey=12&selectedTab=2&actionObjKey=34".
    	if ( parentIssue.getRootObjKey() > 0)
    		tailURL = "p_view_mars_issue&pkey=" + parentIssue.getRootObjKey() + "&objKey=" + parentIssue.getIssueObjKey() + "&selectedTab=" + 2 + "&actionObjKey=" + action.getActionObjKey() ;
	    
	    // The link is built from the application-wide HTTPS flag, server name and port path, not
	    // from the company's domain as in the HTML mail; its shape is scheme, server name, port
	    // path, "/", domain id, "/view?cmd=", then the tail.
	    String linkURL = (_app.isHTTPSEnabled() ? "https://" : "http://") 
	    				+ _app.getCommonServerName()
	    				+ (_app.isHTTPSEnabled() ? _app.getHttpsPortPath() : _app.getHttpPortPath())
	    				+ "/" + company.getDomainId() + "/view?cmd=" + tailURL;
	    
	    String description = computeOutlookMarsActionEmailBody(company, emailByUser, parentIssue, action, linkURL);

	    String from = emailByUser.getActiveEmail();

	    String fromPersonalName = emailByUser.getUserName();
	    // A blank or missing active email falls back to the system address, sent with an empty
	    // personal name.
	    if ((from == null) || (from.trim().length() == 0)) {
	      from = _app.getSystemEmailID();
	      fromPersonalName = "";
	    }
	    MailRecipientInfo receiverInfo = new MailRecipientInfo(email, null, null);
	    log.debug("email outlook calendar of mars action assign notification to => " + receiverInfo.getAppendedTo() + " ; cc => " + receiverInfo.getAppendedCc() + " ; bcc => " + receiverInfo.getAppendedBcc() + " ; from =>" + from + " with subject => " + mailSubject);
	    try {
	      // This writes the SMTP host into the JVM-wide system properties, so the change is
	      // visible to everything else in the process that reads them.
	      Properties props = System.getProperties();
	      props.put("mail.smtp.host", this._app.getSMTPHost());
	      Session session = Mailer.getSession();
	      MimeMessage mimeMessage = (MimeMessage)Mailer.prepareHeader(session, from, fromPersonalName, receiverInfo, mailSubject);

	      // This content type makes mail clients treat the message as a calendar request rather
	      // than plain mail.
	      mimeMessage.addHeader("Content-Type", "text/calendar; method=REQUEST; charset=\"UTF-8\"");

	      Mailer.sendMarsOutlookNotification(mimeMessage, from, action.getPlanFinish(), description, mailSubject, company.getTimeZone() );
		} catch (Exception e) {
            log.warn("email outlook calendar of mars action assign notification failed! ", e);
		}
	}

	public Context prepareBasicIssueEmailContext(Company company, User emailByUser) throws InvalidLicenseServerException {
		
		Context cont = _wm.getContext();
		// Language comes from the context when set, otherwise from the company.
		HttpLanguage language = TMWMUtil.getLanguage(cont);
		if (language == null) {
			language = company.getHttpLanguage(); 
		}
		// With no sending user, the company's resource bundle is used.
		CtuResourceBundle rb = emailByUser != null ? emailByUser.getResourceBundle() : company.getResourceBundle();

		Domain domain = domainIF.getDomainByDomainID(company.getDomainId());

		cont.put("Application", _app);
		cont.put("AppConstants", _appConstants);
		cont.put("AppUtil", _appUtil);
		cont.put("WMHelper", wmHelper);

		String http = computeHttpUrl(domain);
		cont.put("HTTP", http);
		String https = computeHttpsUrl(domain);
		cont.put("HTTPS", https);

		TMWMUtil.setUser(cont, emailByUser);
		TMWMUtil.setResourceBundle(cont, rb);
		TMWMUtil.setCompany(cont, company);
		TMWMUtil.setLanguage(cont, language);

		// Unlike the HTML mail path, this always replaces any FormSetting already in the context.
		FormSetting<Object> fs = new FormSetting<Object>();
		TMWMUtil.setFormSetting(cont, fs);
		
		LicenseIF _licenseIF = licenseIF;
		LicenseKey _licenseKey = _licenseIF.getLicenseKey(company);
		cont.put("LicenseKey", _licenseKey);
		return cont;
	}

	public void checkProjectIssuePermission(Context cont, Issue issue, Project project) throws ServerException {
		checkProjectIssuePermission(cont, issue, project, null);
	}

	public void checkProjectIssuePermission(Context cont, Issue issue, Project project, List<UserBrief> preActionTodoOwners) throws ServerException {
		// A missing "isLdap" entry becomes the text "null", which counts as not LDAP; only "Y" in
		// any case counts as LDAP.
		boolean isLdap = "Y".equalsIgnoreCase(String.valueOf(cont.get("isLdap")));
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		
		// Load the OBS tree used to check access to this issue
		OBSRoot obsRoot = this.resourceIF.getOBSTree(company.getCompanyKey(), user.getOrgType(), isLdap);
		
		// A caller-supplied owner list, even an empty one, is used as given; only null triggers a
		// lookup.
		List<UserBrief> issueToDoOwners = preActionTodoOwners != null
                ? preActionTodoOwners
                : this.taskFlowIF.getTodoOwnersByObjKey(company.getCompanyKey(), issue.getIssueObjKey(), 10);
		
		// Check permission on the issue
		MarsIssueAuthorizer issueAuthorizer = MarsIssueAuthorizer.getInstance(issue, user, obsRoot, project, issueToDoOwners, this.marsIF, this.companyIF);

		//Check if this issue can be a meeting To Do, if yes, then skip auth check
		boolean skipAuthCheckForMeetingToDoIssue = isSkipAuthCheckForMeetingToDoIssue(company, user, issue);
		
		// Access is refused only when the authorizer denies viewing and the meeting exemption does
		// not apply; "issueAuthorizer" is put into the context only when access is allowed.
		if	(!issueAuthorizer.canView() && !skipAuthCheckForMeetingToDoIssue) {
			throw new AccessViolationServerException(String.format("Access denied for user [%s] (key=%d) to view issue [%s] (key=%d)", user.getDisplayName(), user.getUserKey(), issue.getSummary(), issue.getIssueObjKey()));
		}

		cont.put("issueAuthorizer", issueAuthorizer);
	}
	
	/**
	 * An issue with a meeting key above zero can be viewed when the meeting is public, the user is
	 * a meeting admin, the user created, hosts or records the meeting, or the user is an attendee.
	 * The attendee list is only loaded after the cheaper checks fail.
	 */
	private boolean isSkipAuthCheckForMeetingToDoIssue(Company company, User user, Issue issue)
	{
		int meetingKey = issue.getMeetingInstanceKey();
		int companyKey = company.getCompanyKey();
		
		if(meetingKey>0)
		{
			try {
				MeetingInstanceV2 instance = meetingDao.loadMeetingInstance(companyKey, meetingKey);
			
				if(instance.isPublic() || user.isMeetingAdmin())
				{
					return true;
				}
				
				int userKey = user.getUserKey();
				if(userKey==instance.getCreateBy() || userKey==instance.getHostUserKey() || userKey==instance.getRecorderUserKey())
				{
					return true;
				}
				
				List<MeetingAttendeeV2> attendees=	meetingDao.loadMeetingInstanceAttendees(companyKey, meetingKey);
				for(MeetingAttendeeV2 a:attendees)
				{
					if(userKey==a.getAttendeeUserKey())
					{
						return true;
					}
				}
			} catch (Exception e) {
				log.error("isSkipAuthCheckForMeetingToDoIssue error", e);
				return false;
			}
		}
		return false;
	}

	/**
	 * New attachments are appended to the caller's list, and the loop goes over the whole list, so
	 * entries already in it are attached as well.
	 */
	public void prepareIssueAttachmentVector(Company company, Issue issue, List<Attachment> issueAttachmentList, Vector<File> attachmentVector, Map<String, String> fileNameMap, boolean containAttachmentFlag) {
		List<Attachment> attachments = attachmentIF.getAttachments(issue.getIssueObjKey(), 10);
		issueAttachmentList.addAll(attachments);
		
		// When the flag is false the list is still filled, but no files or names are collected.
		if(containAttachmentFlag){
			for(Attachment attachment : issueAttachmentList){
				// The key is appended directly to the directory string, with no separator added.
				String filePath = companyIF.getCompanyAttachmentDir(company) + attachment.getAttachmentObjKey();
				try {
        			File file = new File(filePath);
        			// Files missing on disk are skipped silently and get no entry in the name map.
        			if(file.exists()){
            			fileNameMap.put("" + attachment.getAttachmentObjKey(), attachment.getAttachmentName());
            			attachmentVector.add(file);
        			}
        		} catch (Exception e) {
        			log.error("fail to prepare attachment for issue email", e);
        		}
			}
		}
	}

	/**
	 * The returned list is also placed in the context under both "marsAttributeDetailOrder" and
	 * "marsIssueAttrList".
	 */
	public List<CommonAttributeDef> prepareBasicIssueEmailContext(Context cont, Issue issue) throws ServerException {
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		MarsModule marsModule = marsIF.getMarsModule(company);
		MarsIssueUda marsIssueUda = marsIF.getMarsModule(company).getMarsIssueUda();
		KnowledgeRoot knowledgeRoot = knowledgeIF.getKnowledgeRoot(company);
		List<CommonAttributeDef> marsIssueAttrList = marsModule.getMarsAttributeByIssueTypeKey(issue.getIssueTypeKey()).getDetailAttributeOrder();
		
		cont.put("marsIssueUda", marsIssueUda);
		cont.put("knowledgeRoot", knowledgeRoot);
		cont.put("issue", issue);
		cont.put("File", fileUtil);
		cont.put("marsAttribute", marsModule.getMarsAttributeByIssueTypeKey(issue.getIssueTypeKey()));
		cont.put("marsAttributeDetailOrder", marsIssueAttrList);
		cont.put("issueModLogList", marsIF.getMarsModLogs(issue.getIssueObjKey()));
		boolean isInCharge = taskFlowIF.isInChargeOfTheObject(null, user, issue, true);
		cont.put("isInCharge", isInCharge);
		
		cont.put("marsIssueAttrList", marsIssueAttrList);
		List issuePriorityList = marsIF.getIssuePriorities(company.getCompanyKey(), issue.getIssueTypeKey());
		cont.put("issuePriorityList", issuePriorityList);
		return marsIssueAttrList;
	}

	@Override
	public void emailMarsIssueNotifier(Company company, User emailByUser, Issue issue
    , Project project, String memo, String mailTypeText, String emailTo, String extraEmailTo
    , String emailSubject, String emailContents, boolean containAttachmentFlag
    , String hiddenExtraEmailTo, boolean attachWordFile) throws ServerException {
		// Passes null for the last argument of the fuller overload.
		emailMarsIssueNotifier(company, emailByUser, issue, project, memo, mailTypeText, emailTo, extraEmailTo
				, emailSubject, emailContents, containAttachmentFlag, hiddenExtraEmailTo, attachWordFile, null);
	}
}
