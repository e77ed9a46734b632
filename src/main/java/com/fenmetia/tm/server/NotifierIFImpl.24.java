/*
 * Builds and sends meeting notification and alarm emails. Each entry method gathers recipient
 * addresses into a de-duplicated set from the sender, the attendants, the host, the recorder and
 * an extra comma-separated list, then joins them with commas and passes them to the common
 * emailMarsMeeting sender or to emailMeetingV2. Addresses containing the group-marker domain carry
 * a user-group or contact key before the at sign, and prepareGroupMailList expands that key into
 * member addresses. The common sender fills a context from the shared WebMacro engine, renders
 * mail/mars_meeting.wm, adds chosen files and, for meeting instances, an ICS part, then sends
 * through Mailer. A parallel set of recipient labels goes to addMeetingRemindingLog.
 */
package com.fenmetia.tm.server;
import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.FileUtil;
import com.fenmetia.framework.common.Mailer;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.StringUtil;
import com.fenmetia.framework.servlet.CtuWMUtil;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.servlet.HttpLanguage;
import com.fenmetia.tm.app.AppConstants;
import com.fenmetia.tm.app.AppUtil;
import com.fenmetia.tm.app.Application;
import com.fenmetia.tm.data.Alarm;
import com.fenmetia.tm.data.Attachment;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Contact;
import com.fenmetia.tm.data.Domain;
import com.fenmetia.tm.data.Event;
import com.fenmetia.tm.data.Meeting;
import com.fenmetia.tm.data.MeetingAttendant;
import com.fenmetia.tm.data.MeetingAttendeeV2;
import com.fenmetia.tm.data.MeetingBase;
import com.fenmetia.tm.data.MeetingInstance;
import com.fenmetia.tm.data.MeetingInstanceBase;
import com.fenmetia.tm.data.MeetingInstanceV2;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.UserBrief;
import com.fenmetia.tm.data.UserGroup;
import com.fenmetia.tm.data.dao.MeetingDaoIF;
import com.fenmetia.tm.data.mail.MailAttributes;
import com.fenmetia.tm.data.mail.MailRecipientInfo;
import com.fenmetia.tm.servlet.TMWMUtil;
import com.fenmetia.tm.util.WebMacroHelper;

import jakarta.activation.DataHandler;
import jakarta.activation.FileDataSource;
import jakarta.mail.MessagingException;
import jakarta.mail.internet.MimeBodyPart;
import jakarta.mail.internet.MimeUtility;
import java.io.File;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import org.json.JSONArray;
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
	@Autowired private Application _app;

	@Autowired private CompanyIF companyIF;
	/**
	 * Spring injection replaces the null initializer.
	 */
	@Autowired private DomainIF domainIF = null;

	private AppUtil _appUtil = AppUtil.getInstance();
	private final WebMacroHelper wmHelper = new WebMacroHelper();
	
	@Autowired private AttachmentIF attachmentIF;
	@Autowired private FileUtil fileUtil;
	
	@Autowired private MarsIF marsIF;
	@Autowired private UserIF userIF;
	@Autowired private MeetingDaoIF meetingDao;

	
	/**
	 * Shared WebMacro engine; each send takes its template context from it with getContext.
	 */
	private WebMacro _wm=CtuWMUtil.createWm();
	
	
	/**
	 * Form-driven send for a Meeting when isMeeting is true, otherwise for a MeetingInstance.
	 * Recipients, subject, body and the chosen attachment keys all come from the submitted form
	 * fields.
	 */
	@Override
	public void emailMarsMeeting(Company company, User user, FormSetting fs, int objKey, HttpLanguage language, boolean isMeeting) throws ServerException{
		// Maps a user key to its UserBrief, which is used below to resolve the host and recorder
		// keys.
		Map allUserBriefMap = userIF.getUserBriefMapByUserKey(company.getCompanyKey());
		
		// Holds a Meeting or a MeetingInstance. Every later cast follows isMeeting, so the two
		// must agree.
		Object meetingInfo= null; //Meeting or MeetingInstance
		List allAttachmentList=new ArrayList();
		List attendants=null;
		if(isMeeting) {
			meetingInfo = marsIF.getMeeting(objKey, company);
			attendants =((Meeting)meetingInfo).getAttendants();
			allAttachmentList =((Meeting)meetingInfo).getAttachments();
		} else {
			meetingInfo = marsIF.getMeetingInstance(objKey, company);
			attendants =((MeetingInstance)meetingInfo).getAttendants();
			allAttachmentList = ((MeetingInstance)meetingInfo).getAttachments();
		}

		// attachObjKey is a comma-separated list of attachment keys. Blank tokens are skipped
		// below, and a non-numeric token makes Integer.parseInt throw NumberFormatException.
		List checkedAttachment = CtuUtil.makeTokens(fs.getValue("attachObjKey"),",");
		
		// Maps the key text, which is also the last part of the stored file path, to the
		// attachment's display name. The sender looks files up here by File.getName().
		Map fileNameMap = new HashMap();
		Vector attachmentVector = new Vector();

		for (String attachObjKeyText : (List<String>)checkedAttachment) {		//see which files user selected
			if(attachObjKeyText!=null && attachObjKeyText.trim().length()>0){
				int attachObjKey = Integer.parseInt(attachObjKeyText);
				
				String fileName = "";
				// Looks among the meeting's own attachments first. The first attachment with a
				// matching key supplies the name.
				for(Attachment attachment : (List<Attachment>)allAttachmentList){
					if(attachment.getAttachmentObjKey()==attachObjKey){
						fileName = attachment.getAttachmentName();
						break;
					}
				}

				// A key that is not among the meeting's own attachments is used only if one of the
				// meeting's discussions holds it. Otherwise it is silently skipped.
				if(fileName.length()==0){
					if(!isDiscussionAttachment(meetingInfo, isMeeting, attachObjKey)){
						continue;
					}
					// not attached to the meeting itself: take the name from the stored attachment of its discussions
					fileName = attachmentIF.getAttachment(attachObjKey).getAttachmentName();
				}
				
				// The stored file path is the company attachment directory with the key appended.
				// A key whose file is missing on disk is dropped without any error.
				String filePath = companyIF.getCompanyAttachmentDir(company)+attachObjKey;
				File file = new File(filePath);
				if(file!=null && file.exists()){
					fileNameMap.put(""+attachObjKey, fileName);
					attachmentVector.add(file);
				}
			}
		}

		
		String emailTo = fs.getValue("mail_to","");
		String extraEmailTo = fs.getValue("extra_email_list", "");
		String hiddenExtraEmailTo = fs.getValue("hidden_extra_email_list","");					
		String emailSubject = fs.getValue("email_subject","");
		String emailContents = fs.getValue("email_contents","");
		
		extraEmailTo = expandEmailTo(extraEmailTo, hiddenExtraEmailTo, company, user, 1);

		// mails holds trimmed addresses, and the contains checks keep each address once.
		// mailToLogSet holds one readable label per added recipient for the reminding log. The
		// sending user goes in first when they have an active email.
		Set mails = new HashSet();
		Set mailToLogSet = new HashSet();
		if(user.hasActiveEmail()){
			mails.add( user.getActiveEmail());
			mailToLogSet.add(user.getUserName()+"("+user.getUserID()+")");
		}
		// Attendants, host and recorder are added only when the mail_to selection contains the
		// code checked by emailToContains.
		if(emailToContains(emailTo, String.valueOf(18))){
			for(MeetingAttendant attendant : (List<MeetingAttendant>) attendants){
				// Archived or inactive attendants are skipped, as are attendants with a blank or
				// already collected email. Outside attendants are logged by name alone; members
				// are logged as name(id).
				if(!attendant.isArchived() && attendant.isActive() && 
						attendant.getEmail() != null && attendant.getEmail().trim().length()>0 && !mails.contains(attendant.getEmail().trim())){
					mails.add(attendant.getEmail().trim());
					if(attendant.isFromOutside()){
						mailToLogSet.add(attendant.getUserName());
					}else{
						mailToLogSet.add(attendant.getUserName()+"("+attendant.getUserID()+")");
					}
				}
			}
			UserBrief host = null;
			UserBrief recorder = null;
			if(isMeeting){
				MeetingBase mb = ((Meeting)meetingInfo).getMeetingBase();
				host = (UserBrief)allUserBriefMap.get(mb.getHost());
				recorder = (UserBrief)allUserBriefMap.get(mb.getRecorder());
			}else{
				MeetingInstanceBase mib = ((MeetingInstance)meetingInfo).getMeetingInstanceBase();
				host = (UserBrief)allUserBriefMap.get(mib.getHost());
				recorder = (UserBrief)allUserBriefMap.get(mib.getRecorder());
			}
			// A host or recorder key missing from the map gives null, which addToMailLis ignores.
			// Passing false also leaves out suspended users.
			addToMailLis(host, mails, mailToLogSet,false);
			addToMailLis(recorder, mails, mailToLogSet,false);
		}
		List extraMailList = CtuUtil.makeTokens(extraEmailTo, ",");
		List hasAddMailGroupKey = new ArrayList();
		// Group-marker entries are expanded. For example, "57" followed by the marker domain
		// yields group key "57", and a second entry with the same key is skipped. Any other entry
		// is added as a plain address unless it is already present.
		for(String extraMail : (List<String>)extraMailList){
			if(extraMail.indexOf("@fakeMail.com.tw")!=-1){
				String GroupKeyString = extraMail.substring(0, extraMail.indexOf("@fakeMail.com.tw")).trim();
				if(hasAddMailGroupKey.contains(GroupKeyString)){
					continue;
				}
				hasAddMailGroupKey.add(GroupKeyString);
				List groupMailList = new ArrayList();
				String groupName = prepareGroupMailList(company, GroupKeyString, groupMailList);
				for(String mail : (List<String>)groupMailList){
					mails.add(mail.trim());
				}
				// Logs the whole group as one label, such as Sales[a@x;b@y], instead of one label
				// per member.
				mailToLogSet.add(groupName+"["+CtuUtil.joinTokens(groupMailList, ";")+"]");
			}else if(!mails.contains(extraMail.trim())){
				mails.add(extraMail.trim());
				mailToLogSet.add(extraMail.trim());
			}
		}
		// Recipients are joined in HashSet iteration order, which is unspecified.
		String emailToList = CtuUtil.joinTokens(mails, ",");
		emailMarsMeeting(company, user, emailToList, emailSubject, emailContents, meetingInfo, attachmentVector,fileNameMap);
		String mailToLog = CtuUtil.joinTokens(mailToLogSet, ",");
		// The reminding log is written only for meeting instances; plain meetings send but log
		// nothing.
		if(!isMeeting) {
			marsIF.addMeetingRemindingLog(company.getCompanyKey(), objKey, mailToLog);
		}
	}



	/**
	 * Scans the attachment lists that marsIF maps from the meeting's discussions, and returns true
	 * at the first Attachment whose key matches. Map values that are not lists and list items that
	 * are not Attachment objects are passed over.
	 */
	private boolean isDiscussionAttachment(Object meetingInfo, boolean isMeeting, int attachObjKey) throws ServerException {
		List discussions = isMeeting ? ((Meeting)meetingInfo).getDiscussions() : ((MeetingInstance)meetingInfo).getDiscussions();
		for(Object attachments : marsIF.getIssueObjKeyToAttachments(discussions).values()){
			if(attachments instanceof List){
				for(Object attachment : (List)attachments){
					if(attachment instanceof Attachment && ((Attachment)attachment).getAttachmentObjKey()==attachObjKey){
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Adds the user's trimmed email and a name(id) log label. This happens only for a non-null,
	 * non-archived user with a non-blank email not yet collected; suspended users count only when
	 * includeSuspend is true. A duplicate email leaves both sets unchanged.
	 */
	protected void addToMailLis(UserBrief targetUser, Set<String> mails, Set<String> mailToLogSet, boolean includeSuspend) {
		if( targetUser != null && 
				( !targetUser.isArchived() && (includeSuspend || !targetUser.isSuspended())) &&
				(targetUser.getEmail()!=null && targetUser.getEmail().trim().length()>0 && !mails.contains(targetUser.getEmail().trim())) ){
			mails.add(targetUser.getEmail().trim());
			mailToLogSet.add(targetUser.getUserName()+"("+targetUser.getUserID()+")");
		}
	}

	/**
	 * Alarm send for a meeting instance identified by the event's parent key. A cancelled instance
	 * returns before anything is sent or logged. The subject and body stay empty, so the common
	 * sender builds its default subject.
	 */
	protected void emailMeetingAlarm(Company company, Event event, Alarm alarm) throws ServerException{
		int meetingInstanceID = event.getParentObjKey();
		String emailSubject = "";
		String emailContents = "";
		MeetingInstance meetingInfo = marsIF.getMeetingInstance(meetingInstanceID, company);
		if(meetingInfo.getMeetingInstanceBase().isCancelled()){
			return;
		}
		Map allUserBriefMap = 
				userIF.getUserBriefMapByUserKey(company.getCompanyKey());
		List attendants =meetingInfo.getAttendants();
		Set mails = new HashSet();
		Set mailToLogSet = new HashSet();
		// Here the event's alarm-to value, not a form field, decides whether attendants, host and
		// recorder are included.
		if(emailToContains(event.getEventAlarmTo(), String.valueOf(18))){
			for(MeetingAttendant attendant : (List<MeetingAttendant>) attendants){
				if(attendant.getEmail() != null && attendant.getEmail().trim().length()>0 && !mails.contains(attendant.getEmail().trim())){
					mails.add(attendant.getEmail().trim());
					if(attendant.isFromOutside()){
						mailToLogSet.add(attendant.getUserName());
					}else{
						mailToLogSet.add(attendant.getUserName()+"("+attendant.getUserID()+")");
					}
				}
			}
			MeetingInstanceBase mib = meetingInfo.getMeetingInstanceBase();
			UserBrief host = (UserBrief)allUserBriefMap.get(mib.getHost());
			UserBrief recorder = (UserBrief)allUserBriefMap.get(mib.getRecorder());
			addToMailLis(host, mails, mailToLogSet,false);
			addToMailLis(recorder, mails, mailToLogSet,false);

		}
		// The event's alarm email list is expanded with the same group-marker rules as the form
		// path.
		List extraMailList = CtuUtil.makeTokens(event.getEventAlarmEmailList(), ",");
		List hasAddMailGroupKey = new ArrayList();
		for(String extraMail : (List<String>)extraMailList){
			if(extraMail.indexOf("@fakeMail.com.tw")!=-1){
				String GroupKeyString = extraMail.substring(0, extraMail.indexOf("@fakeMail.com.tw")).trim();
				if(hasAddMailGroupKey.contains(GroupKeyString)){
					continue;
				}
				hasAddMailGroupKey.add(GroupKeyString);
				List groupMaliList = new ArrayList();
				String groupName = prepareGroupMailList(company, GroupKeyString,groupMaliList);
				for(String mail : (List<String>)groupMaliList){
					if(!mails.contains(mail.trim())){
						mails.add(mail.trim());
					}
				}
				mailToLogSet.add(groupName+"["+CtuUtil.joinTokens(groupMaliList, ";")+"]");
				
			}else if(!mails.contains(extraMail.trim())){
				mails.add(extraMail.trim());
				mailToLogSet.add(extraMail.trim());
			}
		}
		String emailToList = CtuUtil.joinTokens(mails, ",");
		String mailToLog = CtuUtil.joinTokens(mailToLogSet, ",");
		
		// With a null user, the common sender uses the system email address as sender and the
		// company resource bundle.
		emailMarsMeeting(company, null, emailToList, emailSubject, emailContents, meetingInfo);
		marsIF.addMeetingRemindingLog(company.getCompanyKey(), meetingInstanceID, mailToLog);
	}

	/**
	 * Alarm send for a version-2 meeting. A meeting that is not an instance is first turned into
	 * the occurrence the alarm belongs to. Recipients are then collected from stored attendees,
	 * host, recorder and the alarm email list before the send and the reminding log.
	 */
	protected void emailMeetingV2Alarm(Company company, MeetingInstanceV2 meeting, Alarm alarm) throws ServerException {
		int companyKey = company.getCompanyKey();
		CtuResourceBundle rb = company.getResourceBundle();
		final MeetingInstanceV2 meetingInstance;
		if (meeting.isInstance()) {
			meetingInstance = meeting;
		} else {
			try {
				// Parses the alarm date and time with the pattern yyyyMMdd HHmm. A parse failure,
				// or any exception from createInstance, logs a warning and returns without
				// sending.
				Date eventTime = new SimpleDateFormat("yyyyMMdd HHmm").parse(alarm.getAlarmYYYYMMDD() + " " + alarm.getAlarmHHMM());
				Calendar cal = Calendar.getInstance();
				cal.setTime(eventTime);
				// Adds getEarlyTime minutes to the alarm time to get the occurrence time. For
				// example, alarm 0930 with early time 15 gives 0945.
				cal.add(Calendar.MINUTE, alarm.getEarlyTime());
				meetingInstance = meeting.createInstance(new CtuDate(cal.getTime()), 0);
			} catch (Exception e) {
				log.warn("Get meeting instance fail, exception is ", e);
				return;
			}
		}
		Map<Integer, UserBrief> allUserBriefMap = userIF.getUserBriefMapByUserKey(company.getCompanyKey());
		// Internal attendees and external ones are loaded separately, each by instance key or by
		// meeting key according to isInstance.
		List<MeetingAttendeeV2> actives = meetingInstance.isInstance() ? meetingDao.loadMeetingInstanceAttendees(companyKey, meetingInstance.getMeetingInstanceKey()) :
				meetingDao.loadMeetingAttendees(companyKey, meetingInstance.getMeetingKey());
		List<MeetingAttendeeV2> exts = meetingInstance.isInstance() ? meetingDao.loadMeetingInstanceAttendeeExts(companyKey, meetingInstance.getMeetingInstanceKey()) :
				meetingDao.loadMeetingAttendeeExts(companyKey, meetingInstance.getMeetingKey());
		Set<String> mails = new HashSet<>();
		Set<String> mailToLogSet = new HashSet<>();
		for (MeetingAttendeeV2 active : actives) {
			if (active.getEmail() != null && !active.getEmail().trim().isEmpty() && !mails.contains(active.getEmail().trim())) {
				mails.add(active.getEmail().trim());
				// Internal attendees are logged by display name from the user map; external ones
				// below use their stored name.
				mailToLogSet.add(userIF.getUserDisplayName(rb, allUserBriefMap.get(active.getAttendeeUserKey())));
			}
		}
		for (MeetingAttendeeV2 ext : exts) {
			if (ext.getEmail() != null && !ext.getEmail().trim().isEmpty() && !mails.contains(ext.getEmail().trim())) {
				mails.add(ext.getEmail().trim());
				mailToLogSet.add(ext.getName());
			}
		}

		UserBrief host = allUserBriefMap.get(meetingInstance.getHostUserKey());
		addToMailLis(host, mails, mailToLogSet,false);

		// A recorder key of 0 is treated as no recorder.
		if (meetingInstance.getRecorderUserKey() != 0) {
			UserBrief recorder = allUserBriefMap.get(meetingInstance.getRecorderUserKey());
			addToMailLis(recorder, mails, mailToLogSet,false);
		}
		List extraMailList = CtuUtil.makeTokens(meetingInstance.getAlarmEmailList(), ",");
		List hasAddMailGroupKey = new ArrayList();
		for (String extraMail : (List<String>) extraMailList) {
			if (extraMail.contains("@fakeMail.com.tw")) {
				String GroupKeyString = extraMail.substring(0, extraMail.indexOf("@fakeMail.com.tw")).trim();
				if (hasAddMailGroupKey.contains(GroupKeyString)) {
					continue;
				}
				hasAddMailGroupKey.add(GroupKeyString);
				List groupMaliList = new ArrayList();
				String groupName = prepareGroupMailList(company, GroupKeyString, groupMaliList);
				for (String mail : (List<String>) groupMaliList) {
					if (!mails.contains(mail.trim())) {
						mails.add(mail.trim());
					}
				}
				mailToLogSet.add(groupName + "[" + CtuUtil.joinTokens(groupMaliList, ";") + "]");

			} else if (!mails.contains(extraMail.trim())) {
				mails.add(extraMail.trim());
				mailToLogSet.add(extraMail.trim());
			}
		}
		String emailToList = CtuUtil.joinTokens(mails, ",");
		String mailToLog = CtuUtil.joinTokens(mailToLogSet, ",");

		// Sends with an empty subject and body and an empty JSONArray.
		emailMeetingV2(company, null, emailToList, "", "", meetingInstance, new JSONArray());
		// Logs against the instance key when there is one, otherwise against the meeting key.
		marsIF.addMeetingRemindingLog(companyKey, meetingInstance.isInstance() ? meetingInstance.getMeetingInstanceKey() : meetingInstance.getMeetingKey(), mailToLog);
	}

	/**
	 * Appends addresses to the caller's list and returns the group or contact name. A user group
	 * with this key wins, and only members with an active email are added. Otherwise a contact
	 * with the same key is expanded with expandInfoFromContact. If neither exists, it returns an
	 * empty name and adds nothing. A non-numeric key throws NumberFormatException.
	 */
	protected String prepareGroupMailList(Company company, String groupKeyString, List<String> groupMaliList) throws ServerException{
		CtuResourceBundle rb = company.getResourceBundle();
		int groupKey = Integer.parseInt(groupKeyString);
		String groupName = "";
		UserGroup userGroup = userIF.getUserGroupByGroupKey(groupKey);
		if(userGroup!=null){
			groupName = userGroup.getGroupName();
			List userList = userIF.getUsersByGroupKey(company, groupKey);
			for(User oneUser : (List<User>)userList){
				if(oneUser.hasActiveEmail()){
					groupMaliList.add(oneUser.getActiveEmail());
				}
			}
		}else{
			Contact contact = userIF.getContactByContactKey(groupKey);
			if(contact!=null){
				groupName = contact.getContactName();
				List mailList =  userIF.expandInfoFromContact(contact, company, rb, 1);
				groupMaliList.addAll(mailList);
			}
		}
		return groupName;
	}	

	
	/**
	 * Same send with no file attachments.
	 */
	@Override
	public void emailMarsMeeting(Company company, User user, String emailToList,
			String emailSubject, String emailContents,
			Object meetingInfo) throws ServerException{
		emailMarsMeeting(company, user, emailToList,emailSubject, emailContents,meetingInfo, null,null);
	}	
	
	/**
	 * Common sender: fills the template context, renders the mail, attaches files and sends. An
	 * empty recipient list renders but sends nothing.
	 */
	@Override
	public void emailMarsMeeting(Company company, User user, String emailToList,
			String emailSubject, String emailContents,
			Object meetingInfo, Vector<File> attachmentVector,Map<String,String> fileNameMap) throws ServerException{
		// Anything that is not a Meeting is cast as a MeetingInstance below.
		boolean isMeeting = (meetingInfo instanceof Meeting);
		Context cont = _wm.getContext();
		// A language already in the context takes priority, and the company language is the
		// fallback.
		HttpLanguage language = TMWMUtil.getLanguage(cont);
		if(language == null){
			language = company.getHttpLanguage();
		}
		Domain domain = domainIF.getDomainByDomainID(company.getDomainId());
		CtuResourceBundle rb1;
		CtuResourceBundle rb=null;
		// Uses the user's resource bundle when a user is given, otherwise the company's. rb1
		// drives the subject label, the HTML wrapper and the ICS part.
		rb1 = (user != null) ? (rb=user.getResourceBundle()): company.getResourceBundle();
		cont.put("Application", _app);
		cont.put("AppConstants", _appConstants);
		cont.put("AppUtil", _appUtil);
		cont.put("WMHelper", wmHelper);
		// Base URLs from the company's domain, put in the context for the template.
		String http = this.computeHttpUrl(domain);
		cont.put("HTTP", http);
		String https = this.computeHttpsUrl(domain);
		cont.put("HTTPS", https);
		
		TMWMUtil.setUser(cont, user);
		TMWMUtil.setResourceBundle(cont, rb1);
		TMWMUtil.setCompany(cont, company);
		TMWMUtil.setLanguage(cont, language);
		TMWMUtil.setFormSetting(cont, new FormSetting());
		List discussions = new ArrayList();		
		if(isMeeting){
			discussions = ((Meeting)meetingInfo).getDiscussions();
		}else{
			discussions = ((MeetingInstance)meetingInfo).getDiscussions();
		}
		// The attachments per discussion are shared by the template and the ICS part built below.
		Map issueKeyToAttachments = marsIF.getIssueObjKeyToAttachments(discussions);
		cont.put("issueKeyToAttachments", issueKeyToAttachments);
		cont.put("File" , fileUtil);
		cont.put("emailContents", emailContents);
		cont.put("meetingInfo", meetingInfo);
		cont.put("isMeeting", isMeeting);
		
		// A blank subject becomes the notify label, a colon and the summary. For example, label
		// "Meeting notice" and summary "Budget" give "Meeting notice:Budget".
		if(emailSubject.trim().isEmpty()){
			emailSubject = rb1.getString("wm.label.mars_meeting_notify")+":";
			if(isMeeting){
				emailSubject += ((Meeting)meetingInfo).getMeetingBase().getSummary();
			}else{
				emailSubject += ((MeetingInstance)meetingInfo).getMeetingInstanceBase().getSummary();
			}
		}

		String message = writeTemplateToString("mail/mars_meeting.wm", cont);
		
		// The sender address defaults to the system email and is replaced by the user's active
		// email if there is one. The personal name is the user's name whenever a user is given,
		// even without an active email.
		String from = _app.getSystemEmailID();
    	String fromPersonalName = ""; 
		if(user != null){
			if(user.hasActiveEmail()){
				from = user.getActiveEmail();
			}
	    	fromPersonalName = user.getUserName();
		}
		message = prepareHTMLMailMessage(message, rb1, from);
		
		MailRecipientInfo recipientInfo = new MailRecipientInfo(user == null?"" : user.getActiveEmail(), null, emailToList);

    	MailAttributes mailAttributes = new MailAttributes(fromPersonalName, from);
    	mailAttributes.setSubject(emailSubject);
		mailAttributes.setHtmlContent(message);
		
		// Each file's name is swapped for its display name when fileNameMap has that name, then
		// B-encoded as UTF-8. A MessagingException or UnsupportedEncodingException drops only that
		// file with a warning.
		if(attachmentVector != null) {
			for(File file:attachmentVector) {
				String fileName = file.getName();
				if(fileNameMap!=null && fileNameMap.containsKey(fileName)){
					fileName = fileNameMap.get(fileName);
				}
				MimeBodyPart attachment = new MimeBodyPart();
				try {
					fileName = MimeUtility.encodeText(fileName,"utf-8","B");
					attachment.setFileName(fileName);
					attachment.setDescription("Attached file: " + fileName);
					attachment.setDataHandler(new DataHandler(new FileDataSource(file)));
					mailAttributes.addAttachment(attachment);
				} catch (MessagingException e) {
					log.warn("add attachment to meeting notification failed", e);
				} catch (UnsupportedEncodingException e) {
					log.warn("add attachment to meeting notification failed", e);
				}
			}
		}

		// An ICS part is added only for meeting instances; a null result adds nothing.
		if(!isMeeting){
			MimeBodyPart icsAttachment = getMeetingInstanceIcsFile(company, (MeetingInstance)meetingInfo, mailAttributes.getFromEmailAddress(), mailAttributes.getSubject(), rb1, issueKeyToAttachments);
			if(icsAttachment != null){
				mailAttributes.setIcsAttachment(icsAttachment);
			}
		}

		mailDebugLog(recipientInfo, "email mars meeting notification", from, emailSubject, message);
		try {
			// Mail with attachments, or marked Outlook, goes through the full MIME sendMail path.
			// Other mail uses sendHtmlMail with the subject and body passed through toHTMLAscii.
			// Any failure is logged and rethrown as ServerException.
			if(!emailToList.isEmpty()){
				if(mailAttributes.hasAttachments() || mailAttributes.isOutlook()) {
					Mailer.sendMail(recipientInfo, mailAttributes);
				}else {
					Mailer.sendHtmlMail(from, fromPersonalName, recipientInfo, StringUtil.toHTMLAscii(emailSubject), StringUtil.toHTMLAscii(message));
				}
			}
		} catch (Exception e) {
			log.warn("Notifier failed to email mars meeting notification", e);
			throw new ServerException("Notifier failed to email mars meeting notification");
		}
	}
}
