package com.fenmetia.tm.server;
import com.fenmetia.framework.common.CtuDate;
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
import com.fenmetia.tm.data.Attachment;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Domain;
import com.fenmetia.tm.data.Issue;
import com.fenmetia.tm.data.MarsNotification;
import com.fenmetia.tm.data.MeetingAttendant;
import com.fenmetia.tm.data.MeetingBase;
import com.fenmetia.tm.data.MeetingDiscussion;
import com.fenmetia.tm.data.MeetingInstance;
import com.fenmetia.tm.data.MeetingInstanceBase;
import com.fenmetia.tm.data.MeetingMinutes;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.UserBrief;
import com.fenmetia.tm.data.mail.MailRecipientInfo;
import com.fenmetia.tm.servlet.TMWMUtil;
import com.fenmetia.tm.util.WebMacroHelper;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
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
  private FileUtil fileUtil;
  
	@Autowired
	private MarsIF marsIF;

  @Autowired
  private UserIF userIF;
  
  private WebMacro _wm = CtuWMUtil.createWm();
  
  @Override
  public void emailMarsMeetingMinutePublishNotification(Company company, User user, FormSetting fs, int mmObjKey) throws ServerException{
    CtuResourceBundle rb = user.getResourceBundle();
    
    MeetingMinutes meetingMinute = null;
    if (mmObjKey <= 0 || (meetingMinute = marsIF.getMeetingMinutes(mmObjKey)) == null) {
      return;
    }
    int meetingObjKey = meetingMinute.getMeetingObjKey();
    int instanceID = meetingMinute.getInstanceID();
    
    MeetingInstance meetingInstance = marsIF.getMeetingInstance(instanceID, company);
    
    Map allUserBriefMap = userIF.getUserBriefMapByUserKey(company.getCompanyKey());
    
    // get Attendants
    List actualAttendantList = marsIF.getMeetingAttendantsByMeetingMinutes(meetingObjKey, instanceID, mmObjKey);
    List actualDiscussionList = marsIF.getMeetingDiscussionsByMeetingMinutes(meetingObjKey, instanceID, mmObjKey, company);
    
    List allAttachmentList = new ArrayList();
    allAttachmentList.addAll(meetingInstance.getMeetingAttachments());
    allAttachmentList.addAll(meetingInstance.getInstanceAttachments());
    allAttachmentList.addAll(meetingInstance.getMmAttachments());
    
    // get attachments
    List checkedAttachment = (List)CtuUtil.makeTokens(fs.getValue("attachObjKey"), ",");
    
    Map fileNameMap = new HashMap();
    Vector attachmentVector = new Vector();
    for (Iterator it = checkedAttachment.iterator(); it.hasNext();) {
    	String attachObjKeyText = (String) it.next();
		if(attachObjKeyText != null && attachObjKeyText.trim().length() > 0){
			int attachObjKey = Integer.parseInt(attachObjKeyText);
			String fileName = "";
			for (Iterator iterator = allAttachmentList.iterator(); iterator.hasNext();) {
				Attachment attachment = (Attachment) iterator.next();
				if(attachment.getAttachmentObjKey() == attachObjKey){
					fileName = attachment.getFileName();
					break;
				}
			}
			if(fileName.length() == 0)
				fileName = attachmentIF.getAttachment(attachObjKey).getFileName();
				
			String filePath  = companyIF.getCompanyAttachmentDir(company) + attachObjKey;
			File file = new File(filePath);
			if (file != null && file.exists()) {
				fileNameMap.put("" + attachObjKey, fileName);
				attachmentVector.add(file);
			}
		}
	}    

    //	get other fields from form setting
		List emailTo = (List)CtuUtil.makeTokens(fs.getValue("mail_to"), ",");
		String extraEmailTo = fs.getValue("extra_email_list");
		String emailSubject = fs.getValue("email_subject");
		String emailContents = fs.getValue("email_contents");
		String hiddenExtraEmailTo = fs.getValue("hidden_extra_email_list", "") ;

    // collect recipients
    Set emailToList = new HashSet();
    
    if(user != null && user.hasActiveEmail()){
      emailToList.add(user.getActiveEmail());
    }
    
    extraEmailTo = expandEmailTo(extraEmailTo, hiddenExtraEmailTo, company, user, 0);
    
    emailToList.addAll((List)CtuUtil.makeTokens(extraEmailTo, ","));
    
    if(emailTo.contains("18")){
      UserBrief host = null;
      if(meetingMinute.getHost() > 0 && (host = (UserBrief)allUserBriefMap.get(meetingMinute.getHost())) != null){
        String email = null;
        if((email = host.getEmail()) != null && (email = email.trim()).length() > 0){
          emailToList.add(email);
        }
      }
      
      UserBrief recorder = null;
      if(meetingMinute.getRecorder() > 0 && (recorder = (UserBrief)allUserBriefMap.get(meetingMinute.getRecorder())) != null){
        String email = null;
        if((email = recorder.getEmail()) != null && (email = email.trim()).length() > 0){
          emailToList.add(email);
        }
      }
      
      for (Iterator it = actualAttendantList.iterator(); it.hasNext();) {
        MeetingAttendant attendant = (MeetingAttendant) it.next();
        String email = null;
        if((email = attendant.getEmail()) != null && (email = email.trim()).length() > 0){
          emailToList.add(email);
        }
      }
    }
    
    if(emailTo.contains("19") || emailTo.contains("20")){
      if(emailTo.contains("19")) {
        for (Iterator it = actualDiscussionList.iterator(); it.hasNext();) {
          MeetingDiscussion discussion = (MeetingDiscussion) it.next();
          UserBrief owner = null;
          if(discussion.getOwner() > 0 && (owner = (UserBrief)allUserBriefMap.get(discussion.getOwner())) != null){
            String email = null;
            if((email = owner.getEmail()) != null && (email = email.trim()).length() > 0){
              emailToList.add(email);
            }
          }        
        }
      }
      if(emailTo.contains("20")) {
        for (Iterator it = actualDiscussionList.iterator(); it.hasNext();) {
          MeetingDiscussion discussion = (MeetingDiscussion) it.next();

          UserBrief manager = null;
          if(discussion.getManager() > 0 && (manager = (UserBrief)allUserBriefMap.get(discussion.getManager())) != null){
            String email = null;
            if((email = manager.getEmail()) != null && (email = email.trim()).length() > 0){
              emailToList.add(email);
            }
          }
        }
      }
    }
        
    Context cont = _wm.getContext();
    
    LicenseKey _licenseKey = licenseIF.getLicenseKey(company);
    HttpLanguage language = company.getHttpLanguage();

    Domain domain = domainIF.getDomainByDomainID(company.getDomainId());

    String http = computeHttpUrl(domain);
    String https = computeHttpsUrl(domain);
    
    // get review url.
    String reviewMeetingMinuteUrl = https + "/view?cmd=mars_meeting_minute&instanceID=" + instanceID + "&mmObjKey=" + mmObjKey;
    
    Map issueKeyToAttachments = marsIF.getIssueObjKeyToAttachments(meetingInstance.getDiscussions());
    
    cont.put("issueKeyToAttachments", issueKeyToAttachments);
    
    // prepare important data
    cont.put("Application", _app);
    cont.put("AppConstants", _appConstants);
    cont.put("AppUtil", _appUtil);
		cont.put("WMHelper", wmHelper);
    cont.put("HTTP", http);
    cont.put("HTTPS", https);
    cont.put("LicenseKey", _licenseKey);
    cont.put("File", fileUtil);
    cont.put("emailContents", emailContents);
    
    cont.put("meetingMinute", meetingMinute);
    cont.put("actualAttendantList", actualAttendantList);
    cont.put("meetingMinuteActualDiscussionList", actualDiscussionList);
    cont.put("meetingMinuteAttachmentList", allAttachmentList);
    
    cont.put("reviewMeetingMinuteUrl", reviewMeetingMinuteUrl);
    
    TMWMUtil.setUser(cont, user);
    TMWMUtil.setCompany(cont, company);
    TMWMUtil.setLanguage(cont, language);
    TMWMUtil.setResourceBundle(cont, rb);
    
    if (!cont.containsKey("FS"))
      TMWMUtil.setFormSetting(cont, (FormSetting)new FormSetting());
    
    emailSubject = computeEmailSubject(emailSubject, "Meeting Minutes Published Notification");
    
    String message = writeTemplateToString("mail/mars_meeting_minute.wm", cont);
    
    String from = getSenderEmail(user);
    message = prepareHTMLMailMessage(message, rb, from);
         
    MailRecipientInfo receiverInfo = new MailRecipientInfo(CtuUtil.joinTokens(emailToList, ","), null, null);
    
    mailDebugLog(receiverInfo, "email mars meeting minute publish notification", from, emailSubject, message);
    
    try {
			if(attachmentVector.size() > 0){
				Mailer.sendProjectDocumentHtmlEmailWithAttachments(from, user.getUserName(), receiverInfo, 
																						StringUtil.toHTMLAscii(emailSubject), 
																						StringUtil.toHTMLAscii(message),
																						attachmentVector, fileNameMap);
			}else{
				Mailer.sendHtmlMail(from, user.getUserName(), receiverInfo, 
																		 StringUtil.toHTMLAscii(emailSubject), 
																		 StringUtil.toHTMLAscii(message));
			}
		} catch (Exception e) {
			log.warn(
				"Notifier failed to mars meeting minute publish notification due to ", e);
			throw new ServerException(
				"Notifier failed to email mars meeting minute publish notification");
		}
  }
  
  protected String getStateChangeSubject(CtuResourceBundle rb, String msg1, String msg2, String msg3, String msg4) {
		String tmpSubject = msg1 + rb.getString("wm.label.email_flow_change_notification") + ":"
				+ msg2 + rb.getString("wm.label.email_msge_for") + "[" + msg3 + "]" + rb.getString("wm.label.email_do_now") + "[" + msg4 + "]";
		return tmpSubject;
	}

  @Override
  public void emailCancelMeetingInstance(FormSetting fs, Company company, User user, MeetingInstanceBase instanceBase) throws ServerException{
    String emailTo = fs.getValue("mail_to", "");
    String extraEmailTo = fs.getValue("extra_email_list", "");
    String hiddenExtraEmailTo = fs.getValue("hidden_extra_email_list", "") ;
    String emailSubject = fs.getValue("email_subject", "");
    String emailContents = fs.getValue("email_contents", "");
    
    int meetingObjKey = instanceBase.getMeetingObjKey();
    int instanceID = instanceBase.getInstanceID();
    extraEmailTo = expandEmailTo(extraEmailTo, hiddenExtraEmailTo, company, user, 0);
    Map allUserBriefMap = userIF.getUserBriefMapByUserKey(company.getCompanyKey());
    Set mails = new HashSet();
    if(user.hasActiveEmail()){
      mails.add(user.getActiveEmail().trim());
    }
    
    if(emailToContains(emailTo, String.valueOf(18))) {
      List ls = marsIF.getMeetingAttendantsByMeetingInstance(meetingObjKey, instanceID);
      for (Iterator it = ls.iterator(); it.hasNext();) {
        MeetingAttendant attendant = (MeetingAttendant) it.next();
        if(attendant.getEmail() != null && attendant.getEmail().trim().length() >0) mails.add(attendant.getEmail().trim());
      }
      
      UserBrief host = (UserBrief) allUserBriefMap.get(instanceBase.getHost());
      if(host != null && host.getEmail() != null && host.getEmail().trim().length() > 0) mails.add(host.getEmail().trim());
      
      UserBrief recorder = (UserBrief) allUserBriefMap.get(instanceBase.getRecorder());
      if(recorder != null && recorder.getEmail() != null && recorder.getEmail().trim().length() > 0) mails.add(recorder.getEmail().trim());
      
    }
    List extraMailList = CtuUtil.makeTokens(extraEmailTo, ",");
    for (Iterator it = extraMailList.iterator(); it.hasNext();) {
      String extraMail = (String) it.next();
      mails.add(extraMail.trim());
    }
    StringBuilder emailToList = new StringBuilder();
    for (Iterator it = mails.iterator(); it.hasNext();) {
      String mail = (String) it.next();
      if(mail != null && mail.length() > 0) emailToList.append(mail).append(",");
    }
         
    emailCancelMeetingNotification(company, user, emailSubject, emailContents, emailToList.toString(), instanceBase, false);
  }
  
  protected void emailCancelMeetingNotification(Company company, User user, String emailSubject, String emailContents, String emailToList, Object objBase, boolean isMeeting) throws ServerException {
    Context cont = _wm.getContext();
    HttpLanguage language = TMWMUtil.getLanguage(cont);
    
    if (language == null) {
      language = company.getHttpLanguage();
    }
    
    Domain domain = domainIF.getDomainByDomainID(company.getDomainId());
    
    CtuResourceBundle rb = (user != null) ? user.getResourceBundle() : company.getResourceBundle();
    
    cont.put("Application", this._app);
    cont.put("AppConstants", this._appConstants);
    cont.put("AppUtil", this._appUtil);
		cont.put("WMHelper", this.wmHelper);
    
    String http = computeHttpUrl(domain);
    
    cont.put("HTTP", http);
    
    String https = computeHttpsUrl(domain);
    cont.put("HTTPS", https);
    
    TMWMUtil.setUser(cont, user);
    TMWMUtil.setResourceBundle(cont, rb);
    TMWMUtil.setCompany(cont, company);
    TMWMUtil.setLanguage(cont, language);
    TMWMUtil.setFormSetting(cont, (FormSetting)new FormSetting());
    
    if(isMeeting){
      cont.put("summary", ((MeetingBase)objBase).getSummary());
      cont.put("time", marsIF.makeMeetingDateTime(rb, (MeetingBase)objBase));
      cont.put("meetingRoom", ((MeetingBase)objBase).getMeetingRoom() + ((MeetingBase)objBase).getOtherLocation());
      cont.put("classification", ((MeetingBase)objBase).getClassification());
      cont.put("host", ((MeetingBase)objBase).getHostName());
      cont.put("hostID", ((MeetingBase)objBase).getHostID());
      cont.put("contact", ((MeetingBase)objBase).getContactName());
      cont.put("contactID", ((MeetingBase)objBase).getContactID());
      cont.put("objKey", ((MeetingBase)objBase).getMeetingObjKey());
    }else{
      cont.put("summary", ((MeetingInstanceBase)objBase).getSummary());
      cont.put("time", marsIF.makeMeetingInstanceDateTime((MeetingInstanceBase)objBase, rb));
      cont.put("meetingRoom", ((MeetingInstanceBase)objBase).getMeetingRoom() + ((MeetingInstanceBase)objBase).getOtherLocation());
      cont.put("classification", ((MeetingInstanceBase)objBase).getClassification());
      cont.put("host", ((MeetingInstanceBase)objBase).getHostName());
      cont.put("hostID", ((MeetingInstanceBase)objBase).getHostID());
      cont.put("contact", ((MeetingInstanceBase)objBase).getContactName());
      cont.put("contactID", ((MeetingInstanceBase)objBase).getContactID());
      cont.put("objKey", ((MeetingInstanceBase)objBase).getInstanceID());
    }
   
    cont.put("emailContents", emailContents);
    
    cont.put("isMeeting", isMeeting);
    
    if (emailSubject.trim().isEmpty()) {
      emailSubject = rb.getString("wm.label.mars_cancel_meeting_notify") + ":";
      if(isMeeting){
        emailSubject += ((MeetingBase)objBase).getSummary();
      }else{
        emailSubject += ((MeetingInstanceBase)objBase).getSummary();
      }
    } 
    emailSubject = computeEmailSubject(emailSubject, "Cancel Meeting Notification");
    
    String message = writeTemplateToString("mail/mars_cancel_meeting.wm", cont);
    
    String from = getSenderEmail(user);
    message = prepareHTMLMailMessage(message, rb, from);
         
    MailRecipientInfo receiverInfo = new MailRecipientInfo((user == null) ? "" : user.getActiveEmail(), null, emailToList);
    
    mailDebugLog(receiverInfo, "email cancel meeting notification", from, emailSubject, message);
    
    try {
      Mailer.sendHtmlMail(from, (user == null) ? "" : user.getUserName(), receiverInfo,
                           StringUtil.toHTMLAscii(emailSubject), 
                           StringUtil.toHTMLAscii(message));
		} catch (Exception e) {
			log.warn("Notifier failed to cancel meeting  ", e);
			throw new ServerException("Notifier failed to cancel meeting ");
		} 
  }
  
  @Override
  public void emailCancelMeeting(FormSetting fs, Company company, User user, MeetingBase meetingBase, List<MeetingInstanceBase> cancelInstanceList) throws ServerException {
    String emailTo = fs.getValue("mail_to", "");
    String extraEmailTo = fs.getValue("extra_email_list", "");
    String hiddenExtraEmailTo = fs.getValue("hidden_extra_email_list", "") ;
    String emailSubject = fs.getValue("email_subject", "");
    String emailContents = fs.getValue("email_contents", "");
    
    int meetingObjKey = meetingBase.getMeetingObjKey();
    extraEmailTo = expandEmailTo(extraEmailTo, hiddenExtraEmailTo, company, user, 0);
    
    Set mails = new HashSet();
    if(user.hasActiveEmail()){
      mails.add(user.getActiveEmail());
    }
    
    if(emailToContains(emailTo, String.valueOf(18))) {
      List attendantMails = marsIF.loadAllAttendantsEmailByMeeting(meetingObjKey, cancelInstanceList);
      for (Iterator it = attendantMails.iterator(); it.hasNext();) {
        String m = (String) it.next();
        mails.add(m.trim());
      }
    }
    List extraMailList = CtuUtil.makeTokens(extraEmailTo, ",");
    for (Iterator it = extraMailList.iterator(); it.hasNext();) {
      String extraMail = (String) it.next();
      mails.add(extraMail.trim());
    }
    StringBuilder emailToList = new StringBuilder();
    for (Iterator it = mails.iterator(); it.hasNext();) {
      String mail = (String) it.next();
      if(mail != null && mail.length() > 0) emailToList.append(mail).append(",");
    }
         
    emailCancelMeetingNotification(company, user, emailSubject, emailContents, emailToList.toString(), meetingBase, true);
  }
  
  @Override
  public void sendEmailMarsNotificationByDueDateWholeSys() {
	  try {
		for (Domain domain : domainIF.getDomains()) {
			try {
				if(domain.isSuspended()){
					continue;
				}
				
				for (String companyId : companyIF.loadCompanyIDsByDomainID(domain.getDomainID())) {
					try {
						
						// Only do the job for companies with PM/AM/WM module purchased
						Company company = companyIF.findCompany(domain.getDomainID(), companyId);
						
						if(company.isSuspended() || company.isExpired() || (!company.hasPMModule() && !company.hasAMModule() && !company.hasWMModule()))
							continue;
						
						sendEmailMarsNotificationByDueDate(company);
					} catch (Throwable e) {
						log.warn("sendEmailMarsNotificationByDueDateWholeSys(): occur error! company key: " + companyId, e);
					}
				}
			} catch (Throwable e) {
				log.warn("sendEmailMarsNotificationByDueDateWholeSys(): occur error", e);
			}
		}
	  } catch (Throwable e) {
			log.warn("sendEmailMarsNotificationByDueDateWholeSys(): occur error!", e);
		}
  }
  
  @Override
  public void notificationRecordUpdatedByNotificationRuleChangedOrAdded(Company company, MarsNotification notification){
    CtuDate today = new CtuDate();
    today.setToTodayWithHourAndMinute(company.getTimeZone());
    
    List allIssueList = marsIF.getAllIssuesByCompanyKey(company.getCompanyKey());
    for (Iterator iter = allIssueList.iterator(); iter.hasNext();) {
      Issue issue = (Issue) iter.next();
      
      if(notification.getIssueTypeKey() != issue.getIssueTypeKey()
           || !notification.isForIssues())
        continue;

      CtuDate dummyCtuDate = new CtuDate();
      clearNotificationRecord("compareDateValue", notification, issue, today, dummyCtuDate);
    }
  }

  
}
