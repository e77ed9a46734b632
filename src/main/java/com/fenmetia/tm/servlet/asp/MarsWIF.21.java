package com.fenmetia.tm.servlet.asp;
import com.fenmetia.framework.common.AccessViolationServerException;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.InvalidParameterServerException;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.servlet.HttpLanguage;
import com.fenmetia.framework.servlet.RequestDispatchManager;
import com.fenmetia.framework.servlet.SkipTemplateException;
import com.fenmetia.tm.data.Attachment;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.MarsMeetingAuthorizer;
import com.fenmetia.tm.data.Meeting;
import com.fenmetia.tm.data.MeetingAttendant;
import com.fenmetia.tm.data.MeetingDiscussion;
import com.fenmetia.tm.data.MeetingInstance;
import com.fenmetia.tm.data.MeetingMinutes;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.server.AttachmentIF;
import com.fenmetia.tm.server.BasicValidation;
import com.fenmetia.tm.server.EventIF;
import com.fenmetia.tm.server.MarsIF;
import com.fenmetia.tm.server.NotifierIF;
import com.fenmetia.tm.server.TMServerUtil;
import com.fenmetia.tm.servlet.TMWMUtil;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import net.sf.jasperreports.engine.JasperPrint;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Controller;
import org.webmacro.servlet.WebContext;

@Controller
public class MarsWIF {
	private final Logger _cat = LoggerFactory.getLogger(this.getClass());
	
    @Autowired
    @Qualifier("ASP")
    private RequestDispatchManager rm;
    
    @Autowired
    private MarsIF _marsIF = null;
    @Autowired
    private EventIF eventIF = null;
    @Autowired
    private AttachmentIF _attachmentIF = null;
    @Autowired
    private NotifierIF   notifierIF;
    
	private void recordMeetingAttendant(WebContext cont) throws ServerException, SkipTemplateException {
    	FormSetting fs = new FormSetting(cont.getRequest());
    	
    	ValidationException ve = new ValidationException();
    	
    	int meetingObjKey = fs.getInt("meetingObjKey", 0);
    	int meetingInstanceID = fs.getInt("meetingInstanceID", 0);
    	int mmObjKey = fs.getInt("mmObjKey", 0);
    	int meetingAttendantID = fs.getInt("meetingAttendantID", 0);
    	boolean isChecked = fs.getValue("isChecked").equalsIgnoreCase("true");
    	    	
    	try {
    		if(meetingObjKey<=0 || meetingInstanceID<=0 || meetingAttendantID<=0)
    			throw new Exception();
    		MeetingAttendant oldAttendant = null;
    		//from the latest attendant list, check if the actual attendant has been in the list
    		List<MeetingAttendant> invitedAttendantList = _marsIF.getMeetingAttendantsByMeetingInstance(meetingObjKey, meetingInstanceID);
    		for(MeetingAttendant attendant : invitedAttendantList)
    			if(attendant.getMeetingAttendantID()==meetingAttendantID){
    				oldAttendant = attendant;
    				break;	
    			}
    		if(oldAttendant==null)
    			throw new Exception();
    		
    		MeetingAttendant newAttendant = null;
    		List<MeetingAttendant> actualAttendantList = _marsIF.getMeetingAttendantsByMeetingMinutes(meetingObjKey, meetingInstanceID, mmObjKey);
    		if(actualAttendantList!=null){
    			for(MeetingAttendant attendant : actualAttendantList)
    				if(!attendant.getMode().equals("C") && oldAttendant.equalsAttendant(attendant)){
    					newAttendant = attendant;
    					break;
    				}
    		}				
			
    		if(isChecked^newAttendant!=null){
        		//if is not a guest attendant
    			if(!oldAttendant.isFromOutside()){
    				//create meeting attendant
    				if(isChecked)
    					_marsIF.createMeetingAttendant(meetingObjKey, meetingInstanceID, mmObjKey, oldAttendant.getUserKey(), "A");
    				//delete meeting attendant
    				else
    					_marsIF.deleteMeetingAttendant(newAttendant.getMeetingAttendantID());
        		}else{
        			//create external attendant
        			if(isChecked)
        				_marsIF.createMeetingExtAttendant(meetingObjKey, meetingInstanceID, mmObjKey, 
        									 oldAttendant.getIdentifiedID(), oldAttendant.getUserName(), oldAttendant.getOrg(), 
        									 oldAttendant.getTitle(), oldAttendant.getEmail(), oldAttendant.getWorkPhone(), 
        									 oldAttendant.getWorkPhoneExt(), oldAttendant.getMobilePhone(), "A");
        			//delete external attendant
        			else
        				_marsIF.deleteMeetingExtAttendant(newAttendant.getMeetingAttendantID());
        		}
        	}
    		
    		//update cache
    		refreshMeetingInstancePath(cont);
    	
		} catch (Exception e) {
			ve.addMessage("msg.validation.mars_set_mars_meeting_attendant_fail");
			_cat.warn("record meeting attendant failed!", e);

		}
		
		TMWMUtil.setResponseDataToJSONType(cont, ve);
	}
    
	private void publishMeetingMinute(WebContext cont) throws ServerException {
		User user = TMWMUtil.getUser(cont);
		Company company = TMWMUtil.getCompany(cont);
		FormSetting fs = new FormSetting(cont.getRequest());
		MeetingInstance meetingInstance = getMarsMeetingInstancePath(cont);
		if (meetingInstance == null)
			throw new InvalidParameterServerException("invalid meeting instance path!");
		MeetingMinutes meetingMinute = meetingInstance.getLatestDraftMinutes();
		if (meetingMinute == null)
			throw new InvalidParameterServerException("invalid draft meeting minutes!");
		
		//check authority
		MarsMeetingAuthorizer meetingAuthorizer = MarsMeetingAuthorizer.getInstance(meetingInstance, user);
		if(!meetingAuthorizer.canPublishMeetingMinutes())
			throw new AccessViolationServerException("Access deny, user "+user.getUserKey()+" can't publish meetingMinutes");
		
		int meetingObjKey = meetingMinute.getMeetingObjKey();
		int instanceID = meetingMinute.getInstanceID();
		int mmObjKey = meetingMinute.getMmObjKey();

		List<Attachment> allAttachmentList = new ArrayList<Attachment>();
		List<Attachment> actualAttachmentList = _attachmentIF.getAttachments(mmObjKey, 18);
		allAttachmentList.addAll(meetingInstance.getMeetingAttachments());
		allAttachmentList.addAll(meetingInstance.getInstanceAttachments());
		allAttachmentList.addAll(actualAttachmentList);
		
		List<MeetingDiscussion> actualDiscussionList = _marsIF.getMeetingDiscussionsByMeetingMinutes(meetingObjKey, instanceID, mmObjKey, company);
		
		for(MeetingDiscussion discussion : actualDiscussionList){
			List<Attachment> issueAttachmentList = _attachmentIF.getAttachments(discussion.getIssueObjKey(), 10);
			for(Attachment attachment : issueAttachmentList)
				if(attachment.isFile())
					allAttachmentList.add(attachment);
		}
		
		cont.put("meetingMinute", meetingMinute);
		cont.put("attachments", allAttachmentList);
		TMWMUtil.setFormSetting(cont, fs);
		TMWMUtil.setDisplay(cont, null, "mars_meeting_minute", "mars_publish_meeting_minute");
	}
	
	private void doPublishMeetingMinute(WebContext cont)
	throws ServerException, SkipTemplateException {
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		FormSetting fs = new FormSetting(cont.getRequest());
		MeetingInstance meetingInstance = getMarsMeetingInstancePath(cont);
		if (meetingInstance == null)
			throw new InvalidParameterServerException("invalid meeting instance path!");
		MeetingMinutes meetingMinute = meetingInstance.getLatestDraftMinutes();
		if (meetingMinute == null)
			throw new InvalidParameterServerException("invalid draft meeting minutes!");
		
		//check authority
		MarsMeetingAuthorizer meetingAuthorizer = MarsMeetingAuthorizer.getInstance(meetingInstance, user);
		if(!meetingAuthorizer.canPublishMeetingMinutes())
			throw new AccessViolationServerException("Access deny, user "+user.getUserKey()+" can't publish meetingMinutes");
		
		_marsIF.publishMeetingMinute(company, user, fs, meetingInstance, meetingMinute);
		refreshMeetingInstancePath(cont);
		
		rm.redirectRequest(cont, TMWMUtil.buildNotificationUrl("mars_meeting_minute", "msg.done.publish_mars_meeting_minutes"));
	}
	
	private void updateMeetingNotificationSetting(WebContext cont)
	throws ServerException {
		
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		FormSetting fs = new FormSetting(cont.getRequest());
		
		
		if(getMarsMeetingPath(cont) != null){
			cont.put("isMeeting", true);
			getMarsMeetingPath(cont).getMeetingBase().toFormSetting(fs);		
		} else if (getMarsMeetingInstancePath(cont) != null){
			cont.put("isMeeting", false);
			if(getMarsMeetingInstancePath(cont).getMeetingInstanceBase().getFormalMMObjKey()>0
					|| getMarsMeetingInstancePath(cont).getMeetingInstanceBase().getDraftMMObjKey()>0)
				throw new InvalidParameterServerException("can not update meeting notification setting!");
			getMarsMeetingInstancePath(cont).getMeetingInstanceBase().toFormSetting(fs);
		}
	
		//to hide extra email function	
		String originalMailList = fs.getValue("meeting_alarm_email_list");
		StringBuilder hiddenMailStr = new StringBuilder();
		String showMail = notifierIF.processSaveMail(originalMailList, hiddenMailStr);
		fs.put("meeting_alarm_email_list", showMail);
		fs.put("hidden_extra_email_list", hiddenMailStr.toString());
		
		TMWMUtil.setCompany(cont, company);
		TMWMUtil.setUser(cont, user);
		TMWMUtil.setFormSetting(cont, fs);
		TMWMUtil.setDisplay(cont, null, "mars_meeting_overview_main_page", "mars_meeting_update_notification_setting");
	}
	
	private void sendMeetingNotification(WebContext cont)
	throws ServerException {
		
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		FormSetting fs = new FormSetting(cont.getRequest());
		MeetingInstance meetingInstance = getMarsMeetingInstancePath(cont);
		if ( meetingInstance == null ) {
			throw new InvalidParameterServerException(" Immediately send meeting notification page error");
		}

		List<Attachment> allAttachmentList = new ArrayList<Attachment>();
		allAttachmentList.addAll(meetingInstance.getAttachments());
		
		List<MeetingDiscussion> actualDiscussionList = meetingInstance.getDiscussions();
		
		for(MeetingDiscussion discussion : actualDiscussionList){
			List<Attachment> issueAttachmentList = _attachmentIF.getAttachments(discussion.getIssueObjKey(), 10);
			for(Attachment attachment : issueAttachmentList)
				if(attachment.isFile())
				allAttachmentList.add(attachment);
		}
		
		cont.put("meetingInstance", meetingInstance);
		cont.put("attachments", allAttachmentList);
		
		TMWMUtil.setCompany(cont, company);
		TMWMUtil.setUser(cont, user);
		TMWMUtil.setFormSetting(cont, fs);
		TMWMUtil.setDisplay(cont, null, "mars_meeting_overview_main_page", "mars_immediately_send_meeting_notification");
	}
	
	private void doSendMeetingNotification(WebContext cont)
	throws ServerException, SkipTemplateException {

			Company company = TMWMUtil.getCompany(cont);
			User user = TMWMUtil.getUser(cont);
			FormSetting fs = new FormSetting(cont.getRequest());
			HttpLanguage language = TMWMUtil.getLanguage(cont);
			MeetingInstance meetingInstance = getMarsMeetingInstancePath(cont);
			if ( meetingInstance == null ) {
				throw new InvalidParameterServerException(" Immediately send meeting notification page error");
			} 
			
			String emailTo = fs.getValue("mail_to");
			String extraEmailTo = fs.getValue("extra_email_list");
			String hiddenExtraEmailTo = fs.getValue("hidden_extra_email_list");
			String toSelf = user == null? "" : user.getActiveEmail();
			
			try{
				if(toSelf == null && emailTo.trim().length() == 0 && extraEmailTo.length() == 0 && hiddenExtraEmailTo.length() == 0){
					ValidationException ve = new ValidationException();
					ve.addMessage("msg.validation.no_email_address");
					throw ve;
				}
			}catch(ValidationException veX){
				TMWMUtil.setFormSetting(cont, fs);
				sendMeetingNotification(cont);
				TMWMUtil.setValidationMessages(cont, veX.getMessages());
				return;
			}
			
			int instanceID = meetingInstance.getMeetingInstanceBase().getInstanceID();
			try{
				notifierIF.emailMarsMeeting(company, user, fs, instanceID, language, false);
			}catch(ServerException se){
				ValidationException ve = new ValidationException();
				ve.addMessage("msg.validation.mars_send_meeting_notification_failed") ;
				TMWMUtil.setFormSetting(cont, fs);
				sendMeetingNotification(cont);
				TMWMUtil.setValidationMessages(cont, ve.getMessages());
				return;
			}

			List<Attachment> allAttachmentList = new ArrayList<Attachment>();
			allAttachmentList.addAll(meetingInstance.getAttachments());
			
			List<MeetingDiscussion> actualDiscussionList = meetingInstance.getDiscussions();
			
			for(MeetingDiscussion discussion : actualDiscussionList){
				List<Attachment> issueAttachmentList = _attachmentIF.getAttachments(discussion.getIssueObjKey(), 10);
				for(Attachment attachment : issueAttachmentList)
					if(attachment.isFile())
					allAttachmentList.add(attachment);
			}
			
			cont.put("meetingInstance", meetingInstance);
			cont.put("attachments", allAttachmentList);
			
			rm.redirectRequest(cont, TMWMUtil.buildNotificationUrl(
						"mars_meeting_instance_overview" , "msg.done.send_meeting_notification"));
		
	}
	
	private void cancelMeeting(WebContext cont)
	throws ServerException, SkipTemplateException {
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		FormSetting fs = new FormSetting(cont.getRequest());
		
		int meetingObjKey = fs.getInt("meetingObjKey", 0);
		int meetingInstanceID = fs.getInt("meetingInstanceID", 0);
		if (fs.getValue("cancelMeeting").length() > 0) {
			
			if (meetingObjKey == 0) {
				throw new InvalidParameterServerException(" cancel meeting error");
			} else {
				if(meetingInstanceID > 0){
					_marsIF.cancelMeetingInstace(fs, company, user, meetingInstanceID);	
					
					cacheMarsMeetingInstancePath(cont, meetingInstanceID);
				}else{
					_marsIF.cancelMeeting(fs, company, user, meetingObjKey);
					
					cacheMarsMeetingPath(cont, meetingObjKey);
				}
				rm.redirectRequest(cont, TMWMUtil.buildNotificationUrl(
						"mars_meeting_overview_main_page" , "msg.done.mars_cancel_meeting"));
				return;
			}
		} else {
			if(getMarsMeetingPath(cont)!=null){
				cont.put("meetingObjKey", getMarsMeetingPath(cont).getMeetingBase().getMeetingObjKey());
				cont.put("isMeeting", true);
				getMarsMeetingPath(cont).getMeetingBase().toFormSetting(fs);

			}else if(getMarsMeetingInstancePath(cont)!=null){
				cont.put("meetingObjKey", getMarsMeetingInstancePath(cont).getMeetingInstanceBase().getMeetingObjKey());
				cont.put("meetingInstanceID", getMarsMeetingInstancePath(cont).getMeetingInstanceBase().getInstanceID());
				cont.put("isMeeting", false);
				getMarsMeetingInstancePath(cont).getMeetingInstanceBase().toFormSetting(fs);
			}

		}
		TMWMUtil.setCompany(cont, company);
		TMWMUtil.setUser(cont, user);
		TMWMUtil.setFormSetting(cont, fs);
		TMWMUtil.setDisplay(cont, null, "mars_meeting_overview_main_page", "mars_cancel_meeting");
	}
	
	private void doUpdateMeetingNotificationSetting(WebContext cont)
	throws ServerException, SkipTemplateException {
		
		FormSetting fs = new FormSetting(cont.getRequest());
		Company    company   =   TMWMUtil.getCompany(cont);
		User       user      =   TMWMUtil.getUser(cont);

		String meetingAlarmFlag=fs.getValue("meeting_alarm_flag","N").trim();
		
		//over event validate start
		if(meetingAlarmFlag.equals("Y")){
			ValidationException ve = new ValidationException();
			
			processMeetingAlarmWhen("meeting_alarm_when", fs, ve);
			processMeetingAlarmTo(user, company, fs, ve);

			if(ve.hasMessage()){
	
				getMarsMeetingOrInstancePath(cont);
				
				TMWMUtil.setFormSetting(cont, fs);
				TMWMUtil.setValidationMessages(cont, ve.getMessages());
				TMWMUtil.setDisplay(cont, null, "mars_meeting_overview_main_page", "mars_meeting_update_notification_setting");
				return;
			}
		}
		//over event validate end
		
		if(getMarsMeetingPath(cont)!=null){
			Meeting m = getMarsMeetingPath(cont);
			_marsIF.updateMeetingAlarm(user, company, fs, m);

		}else if(getMarsMeetingInstancePath(cont)!=null){
			MeetingInstance mi = getMarsMeetingInstancePath(cont);
			if(mi.getMeetingInstanceBase().isSingleInstance())
				_marsIF.updateMeetingAlarmByMeetingInstance(user, company, fs, mi);
			else
				eventIF.updateEventAlarmByMeetingInstance(user, company, fs, mi);
		}

		//refresh the cached meeting or instance
		refreshMeetingOrInstanceCache(cont);
		
		rm.redirectRequest(cont, TMWMUtil.buildNotificationUrl("mars_meeting_notification_setting", "msg.done.update_meeting_notification"));
	}
		
	private void processMeetingAlarmTo(User user, Company company, FormSetting fs, ValidationException ve) 
										throws ServerException{
		String meetingAlarmTo = fs.getValue("meeting_alarm_to").trim();
		String meetingAlarmEmails = fs.getValue("meeting_alarm_email_list").trim();
		String extraEmailList = fs.getValue("hidden_extra_email_list").trim();
		
		List<String> meetingAlarmToList = CtuUtil.makeTokens(meetingAlarmTo, ",");
		int alarmToCount = 0;
		
		for(String alarmTo : meetingAlarmToList){
			int value = Integer.parseInt(alarmTo);
			
			switch(value){
				case 18: 
					alarmToCount++;
					break;
			}
		}
		
		//check email
		String allMailString = notifierIF.expandEmailTo(meetingAlarmEmails, extraEmailList, company, user, 1);
		List meetingAlarmEmailList = CtuUtil.makeTokens(allMailString, ",");
		BasicValidation.validateEmails(meetingAlarmEmailList, fs, "wm.label.extra_email_list", "extra_email_list", ve, user.getResourceBundle());
		
		if(alarmToCount==0 && meetingAlarmEmails.length()==0){
			ve.addMessage("msg.validation.need_alarm_to");
			fs.markLabel("meeting_alarm_to");
		}
	}
	
	
	private void processMeetingAlarmWhen(String alarmWhenLabel, FormSetting fs, ValidationException ve) 
												throws ServerException{
		String meetingAlarmWhen = fs.getValue(alarmWhenLabel).trim();
		StringTokenizer st = new StringTokenizer(meetingAlarmWhen, ", ");
		int count = 0;
		while(st.hasMoreTokens()) {
			String token = st.nextToken();							
			if(token.length() > 0){
				try{
					int value = Integer.parseInt(token);
					
					switch(value){
						case 0:
						case 1:
						case 2:
						case 3:
						case 4:
						case 5:
							count++;
							break;
						default:
							throw new InvalidParameterServerException("invalid meeting alarm when value");
					}
				} catch(NumberFormatException e){
					throw new InvalidParameterServerException("invalid meeting alarm when value");
				}
			}
		}
		if(count==0){
			ve.addMessage("msg.validation.need_event_alarm_when");
			fs.markLabel(alarmWhenLabel);
		}
	}
	
	private void exportMeetingMinute(WebContext cont) throws SkipTemplateException, ServerException {
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		CtuResourceBundle rb = user.getResourceBundle();
		HttpLanguage language = TMWMUtil.getLanguage(cont);
		FormSetting fs = new FormSetting(cont.getRequest());
		int mmObjKey = fs.getInt("mmObjKey", -1);
		
		MeetingMinutes meetingMinutes = null;
		
		if (mmObjKey > 0 && (meetingMinutes = _marsIF.getMeetingMinutes(mmObjKey)) != null) {
			int meetingObjKey = meetingMinutes.getMeetingObjKey();
			int instanceID = meetingMinutes.getInstanceID();
			MeetingInstance meetingInstance=_marsIF.getMeetingInstance(instanceID, company);
			
			//check authority
			MarsMeetingAuthorizer meetingAuthorizer = MarsMeetingAuthorizer.getInstance(meetingInstance, user);
			if(!meetingAuthorizer.canViewMeetingMinutes())
				throw new AccessViolationServerException("Access deny, user "+user.getUserKey()+" can't view meetingMinutes");
			
			//check if has attachment(s)
			List<Attachment> attachmentList = new ArrayList<Attachment>();
			attachmentList.addAll(meetingInstance.getAttachments());
			attachmentList.addAll(_attachmentIF.getAttachments(mmObjKey, 18));
			
			List<MeetingDiscussion> actualDiscussionList = _marsIF.getMeetingDiscussionsByMeetingMinutes(meetingObjKey, instanceID, mmObjKey, company);
			
			for(MeetingDiscussion discussion : actualDiscussionList){
				int issueObjKey = discussion.getIssueObjKey();
				List<Attachment> issueAttachmentList = _attachmentIF.getAttachments(issueObjKey, 10);
				attachmentList.addAll(issueAttachmentList);
			}
			if(attachmentList.size() > 0){
				// export zip file
				getMeetingMinuteDownloadZip(cont, rb, company, language, user, meetingMinutes, attachmentList);
			}else{
				// export excel file
				JasperPrint jasperPrint = _marsIF.exportMeetingMinute(company, language, user, meetingMinutes);
				if (jasperPrint != null) {
					TMServerUtil.exportJasperReport(cont, rb.getString("wm.label.mars_meeting_minute")+".xlsx", jasperPrint, 
							5, true);
				}
			}
			throw new SkipTemplateException();
		} else {
			throw new InvalidParameterServerException("invalid mmObjKey! "+mmObjKey);
		}
		
	}
}
