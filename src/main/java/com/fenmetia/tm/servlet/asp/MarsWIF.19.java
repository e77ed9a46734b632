package com.fenmetia.tm.servlet.asp;
import com.fenmetia.framework.common.AccessViolationServerException;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.InvalidParameterServerException;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.servlet.RequestDispatchManager;
import com.fenmetia.framework.servlet.SkipTemplateException;
import com.fenmetia.framework.servlet.VirtualSession;
import com.fenmetia.tm.data.Attachment;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.MarsIssueAuthorizer;
import com.fenmetia.tm.data.MarsMeetingAuthorizer;
import com.fenmetia.tm.data.MarsModLog;
import com.fenmetia.tm.data.Meeting;
import com.fenmetia.tm.data.MeetingAttendant;
import com.fenmetia.tm.data.MeetingBase;
import com.fenmetia.tm.data.MeetingDiscussion;
import com.fenmetia.tm.data.MeetingInstance;
import com.fenmetia.tm.data.MeetingInstanceBase;
import com.fenmetia.tm.data.MeetingMinutes;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.server.BasicValidation;
import com.fenmetia.tm.server.EventIF;
import com.fenmetia.tm.server.EventIFImpl;
import com.fenmetia.tm.server.MarsIF;
import com.fenmetia.tm.server.ProjectPath;
import com.fenmetia.tm.server.ResourceIF;
import com.fenmetia.tm.server.TMServerUtil;
import com.fenmetia.tm.server.UserIF;
import com.fenmetia.tm.servlet.TMWMUtil;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Controller;
import org.webmacro.servlet.WebContext;

@Controller
public class MarsWIF {

    private final Logger _cat = LoggerFactory.getLogger(getClass());
    
    @Autowired
    private VirtualSession session;
    @Autowired
    @Qualifier("ASP")
    private RequestDispatchManager rm;

    @Autowired
    private UserIF userIF;
    @Autowired
    private MarsIF _marsIF;
    @Autowired
    private ResourceIF resourceIF;
    @Autowired
    private EventIF eventIF;

    private void viewMarsMeetingMinute(WebContext cont, FormSetting fs) throws ServerException {
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        if (fs == null) {
            fs = new FormSetting(cont.getRequest());
        }
        MeetingInstance meetingInstance = null;
        if (fs.containsKey("instanceID")) {
            meetingInstance = cacheMarsMeetingInstancePath(cont, fs.getInt("instanceID", -1));
        } else {
            meetingInstance = getMarsMeetingInstancePath(cont);
        }
        if (meetingInstance == null) {
            throw new InvalidParameterServerException("invalid meeting instance path!");
        }
        MeetingInstanceBase meetingInstanceBase = meetingInstance.getMeetingInstanceBase();
        int meetingObjKey = meetingInstanceBase.getMeetingObjKey();
        int instanceID = meetingInstanceBase.getInstanceID();
        int mmObjKey = fs.getInt("mmObjKey", -1);
        MeetingMinutes meetingMinute = meetingInstance.getLatestFormalMinutes();
        List<MeetingAttendant> actualAttendantList = meetingInstance.getActualAttendants();
        List<MeetingDiscussion> actualDiscussionList = meetingInstance.getActualDiscussions();
        
        // a requested minutes version other than the latest formal one replaces it, with its own attendants and discussions
        if (mmObjKey >= 0 && (meetingMinute == null || mmObjKey != meetingMinute.getMmObjKey())) {
            meetingMinute = meetingInstance.getMeetingMinutes(mmObjKey);
            if (meetingMinute != null) {
                actualAttendantList = _marsIF.getMeetingAttendantsByMeetingMinutes(meetingObjKey, instanceID, mmObjKey);
                actualDiscussionList = _marsIF.getMeetingDiscussionsByMeetingMinutes(meetingObjKey, instanceID, mmObjKey, company);
            }
        }
        Map<Integer, MarsIssueAuthorizer> issueKeyToAuthorizer = getIssueKeyToAuthorizer(cont, company, user, actualDiscussionList);
        cont.put("issueKeyToAuthorizer", issueKeyToAuthorizer);
        List<MarsModLog> meetingMinuteModLogList = null;
        if (meetingMinute != null) {
            meetingMinuteModLogList = _marsIF.getMarsModLogs(meetingMinute.getMmObjKey());
        }
        
        MarsMeetingAuthorizer meetingAuthorizer = MarsMeetingAuthorizer.getInstance(meetingInstance, user);
        if (!meetingAuthorizer.canViewMeetingMinutes()) {
            throw new AccessViolationServerException("Access deny, user " + user.getUserKey() + " can't view meetingMinutes");
        }

        List<Integer> actualAttendantKeyList = _marsIF.getActualAttendantRefIDList(meetingInstance.getInvitedAttendants(), actualAttendantList);
        List<MeetingAttendant> meetingMinuteActualAttendantList = new ArrayList<MeetingAttendant>();
        meetingMinuteActualAttendantList.addAll(meetingInstance.getInvitedAttendants());
        meetingMinuteActualAttendantList.addAll(_marsIF.getActualAttendantForMinuteOnly(actualAttendantList));

        Map<Integer, List<MarsModLog>> allDiscussionModLogMap = _marsIF.getAllDiscussionModLogMap(actualDiscussionList);
        Map<Integer, List<Attachment>> issueKeyToAttachments = _marsIF.getIssueObjKeyToAttachments(actualDiscussionList);
        cont.put("issueKeyToAttachments", issueKeyToAttachments);
        cont.put("meetingInstance", meetingInstance);
        cont.put("meetingMinute", meetingMinute);
        cont.put("meetingRoomList", _marsIF.getAllMeetingRooms(company.getCompanyKey()));
        cont.put("actualAttendantKeyList", actualAttendantKeyList);
        cont.put("meetingMinuteActualAttendantList", meetingMinuteActualAttendantList);
        cont.put("meetingMinuteActualDiscussionList", actualDiscussionList);
        cont.put("allDiscussionModLogMap", allDiscussionModLogMap);
        cont.put("meetingMinuteModLogList", meetingMinuteModLogList);
        cont.put("meetingAuthorizer", meetingAuthorizer);
        TMWMUtil.setFormSetting(cont, fs);
        TMWMUtil.setDisplay(cont, null, "mars_meeting_minute", "mars_meeting_minute");
    }

    private void checkOutDraftMarsMeetingMinute(WebContext cont) throws ServerException, SkipTemplateException {
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        ProjectPath.getCachedProjectPath(cont, session, false);
        MeetingInstance meetingInstance = refreshMeetingInstancePath(cont);
        if (meetingInstance == null) {
            throw new InvalidParameterServerException("invalid meeting instance path!");
        }
        // create a draft when none exists yet
        MeetingMinutes meetingMinutes = meetingInstance.getLatestDraftMinutes();
        if (meetingMinutes == null) {
            int newMmObjKey = _marsIF.createMeetingMinute(company, user, meetingInstance);
            meetingMinutes = _marsIF.getMeetingMinutes(newMmObjKey);
            refreshMeetingInstancePath(cont);
        }
        if (meetingMinutes == null) {
            throw new InvalidParameterServerException("checkout meeting minute failed!");
        }
        rm.forwardRequest(cont, "mars_edit_meeting_minute");
    }

    private void editMarsMeetingMinute(WebContext cont, FormSetting fs, boolean isIgnoreDefaultData) throws ServerException {
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        if (fs == null) {
            fs = new FormSetting(cont.getRequest());
        }
        MeetingInstance meetingInstance = getMarsMeetingInstancePath(cont);
        if (meetingInstance == null) {
            throw new InvalidParameterServerException("invalid meeting instance path!");
        }
        MeetingMinutes meetingMinutes = meetingInstance.getLatestDraftMinutes();
        if (meetingMinutes == null) {
            throw new InvalidParameterServerException("cannot get meeting minutes");
        }
        int meetingObjKey = meetingMinutes.getMeetingObjKey();
        int instanceID = meetingMinutes.getInstanceID();
        int mmObjKey = meetingMinutes.getMmObjKey();
        if (!isIgnoreDefaultData) {
            meetingMinutes.toFormSetting(fs);
        }

        List<MeetingAttendant> latestDraftAttendantList = _marsIF.getMeetingAttendantsByMeetingMinutes(meetingObjKey, instanceID, mmObjKey);
        List<MeetingDiscussion> latestDraftActualDiscussionList = _marsIF.getMeetingDiscussionsByMeetingMinutes(meetingObjKey, instanceID, mmObjKey, company);
        Map<Integer, MarsIssueAuthorizer> issueKeyToAuthorizer = getIssueKeyToAuthorizer(cont, company, user, latestDraftActualDiscussionList);
        List<Integer> actualAttendantKeyList = _marsIF.getActualAttendantRefIDList(meetingInstance.getInvitedAttendants(), latestDraftAttendantList);
        List<MeetingAttendant> meetingMinuteActualAttendantList = _marsIF.getActualAttendantForMinuteOnly(latestDraftAttendantList);
        Map<Integer, List<MarsModLog>> allDiscussionModLogMap = _marsIF.getAllDiscussionModLogMap(latestDraftActualDiscussionList);
        cont.put("meetingInstance", meetingInstance);
        cont.put("meetingMinute", meetingMinutes);
        cont.put("meetingRoomList", _marsIF.getAllMeetingRooms(company.getCompanyKey()));
        cont.put("actualAttendantKeyList", actualAttendantKeyList);
        cont.put("meetingMinuteActualAttendantList", meetingMinuteActualAttendantList);
        cont.put("meetingMinuteActualDiscussionList", latestDraftActualDiscussionList);
        cont.put("issueKeyToAuthorizer", issueKeyToAuthorizer);
        cont.put("allDiscussionModLogMap", allDiscussionModLogMap);
        InvitedAttendantsInGrid(cont, meetingInstance, meetingMinuteActualAttendantList);
        meetingMinuteActualDiscussionInGrid(cont, fs, latestDraftActualDiscussionList, issueKeyToAuthorizer);
        attachmentsManagerInGrid(cont, meetingMinutes);
        TMWMUtil.setFormSetting(cont, fs);
        TMWMUtil.setDisplay(cont, null, "mars_meeting_minute", "mars_edit_meeting_minute");
    }

    private void InvitedAttendantsInGrid(WebContext cont, MeetingInstance meetingInstance, List<MeetingAttendant> meetingMinuteActualAttendantList) {
        List<MeetingAttendant> invitedAttendants = meetingInstance.getInvitedAttendants();
        JSONArray InvitedAttendants = new JSONArray();

        for (MeetingAttendant invitedAttendant : invitedAttendants) {
            JSONObject invitedAttendantObject = new JSONObject();
            invitedAttendantObject.put("name", invitedAttendant.getUserName() + "(" + invitedAttendant.getUserID() + ")");
            invitedAttendantObject.put("orgName", invitedAttendant.getOrg());
            invitedAttendantObject.put("title", invitedAttendant.getTitle());
            invitedAttendantObject.put("email", invitedAttendant.getEmail());
            InvitedAttendants.put(invitedAttendantObject);

        }
        if (meetingMinuteActualAttendantList.size() != 0) {
            for (MeetingAttendant invitedAttendant : meetingMinuteActualAttendantList) {
                JSONObject invitedAttendantObject = new JSONObject();
                invitedAttendantObject.put("name", invitedAttendant.getUserName());
                invitedAttendantObject.put("orgName", invitedAttendant.getOrg());
                invitedAttendantObject.put("title", invitedAttendant.getTitle());
                invitedAttendantObject.put("email", invitedAttendant.getEmail());
                InvitedAttendants.put(invitedAttendantObject);
            }
        }
        cont.put("InvitedAttendants", InvitedAttendants);
    }

    private void meetingMinuteActualDiscussionInGrid(WebContext cont, FormSetting fs, List<MeetingDiscussion> latestDraftActualDiscussionList, Map<Integer, MarsIssueAuthorizer> issueKeyToAuthorizer) {
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        JSONArray latestDraftActualDiscussionArray = new JSONArray();
        if (latestDraftActualDiscussionList.size() != 0) {
            int i = 1;
            for (MeetingDiscussion latestDraftActualDiscussion : latestDraftActualDiscussionList) {
                JSONObject latestDraftActualDiscussionObject = new JSONObject();
                MarsIssueAuthorizer marsIssueAuthorizer = issueKeyToAuthorizer.get(latestDraftActualDiscussion.getIssueObjKey());
                latestDraftActualDiscussionObject.put("itemNumber", i);
                i++;
                if (marsIssueAuthorizer.canView()) {
                    latestDraftActualDiscussionObject.put("formLink", (TMWMUtil.getCHTTP(cont) + "/mars_view_issue_detail?prt&" + String.format("objKey=%s", latestDraftActualDiscussion.getIssueObjKey())));
                } else {
                    latestDraftActualDiscussionObject.put("formLink", 0);
                }
                latestDraftActualDiscussionObject.put("form", latestDraftActualDiscussion.getSummary());
                latestDraftActualDiscussionObject.put("projectName", latestDraftActualDiscussion.getProjName());
                latestDraftActualDiscussionObject.put("type", latestDraftActualDiscussion.getIssueType());
                latestDraftActualDiscussionObject.put("personInCharge", latestDraftActualDiscussion.getOwnerName() + "(" + latestDraftActualDiscussion.getManagerID() + ")");
                latestDraftActualDiscussionObject.put("priorityLevel", latestDraftActualDiscussion.getPriority());
                latestDraftActualDiscussionObject.put("status", latestDraftActualDiscussion.getStateName());
                latestDraftActualDiscussionObject.put("completionDeadline", FormSetting.formatDateTime(latestDraftActualDiscussion.getPlanFinish(), user.getLanguage().getLocale(), company.getTimeZone()));
                latestDraftActualDiscussionObject.put("issueObjKey", latestDraftActualDiscussion.getIssueObjKey());
                latestDraftActualDiscussionArray.put(latestDraftActualDiscussionObject);
            }
        }
        cont.put("meetingMinuteActualDiscussionInGrid", latestDraftActualDiscussionArray);
    }

    private void attachmentsManagerInGrid(WebContext cont, MeetingMinutes meetingMinutes) {
        JSONObject attachmentsManager = new JSONObject();
        attachmentsManager.put("projObjKey", meetingMinutes.getProjObjKey());
        attachmentsManager.put("meetingObjKey", meetingMinutes.getMmObjKey());
        attachmentsManager.put("instanceID", meetingMinutes.getInstanceID());
        cont.put("attachmentsManager", attachmentsManager);
    }

    private void doEditMarsMeetingMinute(WebContext cont) throws ServerException, SkipTemplateException {
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        CtuResourceBundle rb = user.getResourceBundle();
        FormSetting fs = new FormSetting(cont.getRequest());
        ValidationException ve = new ValidationException();
        int mmObjKey = fs.getInt("mmObjKey", -1);
        MeetingMinutes oldMeetingMinutes = null;
        JSONObject responseData = new JSONObject();
        try {
            if (mmObjKey <= 0 || (oldMeetingMinutes = _marsIF.getMeetingMinutes(mmObjKey)) == null) {
                throw new Exception();
            }
            MeetingMinutes newMeetingMinutes = _marsIF.updateMeetingMinute(company, user, fs, oldMeetingMinutes, ve);
            if (newMeetingMinutes != null) {
                responseData.put("meeting_summary_visible", newMeetingMinutes.getMeetingSummary());
                responseData.put("time_visible", _marsIF.makeMeetingMinuteDateTime(newMeetingMinutes, rb));
                responseData.put("meeting_room_key_visible", _marsIF.makeMeetingMinuteRoomString(newMeetingMinutes));
                responseData.put("hosted_by_visible", userIF.getUserDisplayName(newMeetingMinutes.getHostName(), newMeetingMinutes.getHostID()));
                responseData.put("recorded_by_visible", userIF.getUserDisplayName(newMeetingMinutes.getRecorderName(), newMeetingMinutes.getRecorderID()));
                responseData.put("discussions_record_visible", newMeetingMinutes.getDiscussionsRecord());
            }
            refreshMeetingInstancePath(cont);
        } catch (ValidationException ve2) {
            ve = ve2;
            TMServerUtil.setJSONMarkedData(responseData, fs);
        } catch (Exception e) {
            ve.addMessage("msg.validation.mars_update_mars_meeting_minute_failed");
            _cat.warn("do edit mars meeting minute failed!", e);
        }
        TMWMUtil.setResponseDataToJSONType(cont, ve, false, responseData);
    }

    private void choiceUserWithFilter(WebContext cont) throws ServerException {
        FormSetting fs = new FormSetting(cont.getRequest());
        int orgObjKey = 0;
        if (TMWMUtil.getUser(cont).isExternal()) {
            orgObjKey = TMWMUtil.getUser(cont).getOrgKey();
        }
        resourceIF.putAllOfOBS(cont, true, false, 0, orgObjKey);
        cont.put("Printable", fs.containsKey("prt"));
        TMWMUtil.setFormSetting(cont, fs);
        TMWMUtil.setDisplay(cont, null, "mars_choice_user_with_filter", "mars_choice_user_with_filter");
    }

    private void updateMeetingInfo(WebContext cont) throws SkipTemplateException, ServerException {

        ValidationException ve = new ValidationException();
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        FormSetting fs = new FormSetting(cont.getRequest());
        int meetingObjKey = fs.getInt("meetingObjKey", 0);
        int meetingInstanceID = fs.getInt("meetingInstanceID", 0);
        JSONObject reMap = new JSONObject();
        EventIFImpl.EventConfiguration timeConf = null;
        //validation
        try {
            timeConf = checkUpdateMeetingInfoData(fs, user);
        } catch (ValidationException e) {
            ve = e;
        }

        if (!ve.hasMessage()) {
            //update meeting or meetinginstance
            try {
                if (meetingInstanceID == 0) {
                    MeetingBase oldMeetingBase = cacheMarsMeetingPath(cont, meetingObjKey).getMeetingBase();
                    Meeting newMeeting = _marsIF.updateMeetingInfo(fs, company, user, oldMeetingBase, timeConf, reMap);
                    cacheMarsMeetingPath(cont, newMeeting);
                } else {
                    MeetingInstanceBase oldMeetingInstanceBase = cacheMarsMeetingInstancePath(cont, meetingInstanceID).getMeetingInstanceBase();
                    if (oldMeetingInstanceBase.isSingleInstance()) {
                        MeetingInstance newMeetingInstance = _marsIF.updateSingleMeetingInstanceInfo(fs, company, user, oldMeetingInstanceBase, timeConf, reMap);
                        cacheMarsMeetingInstancePath(cont, newMeetingInstance);
                    } else {
                        MeetingInstance newMeetingInstance = _marsIF.updateMeetingInstanceInfo(fs, company, user, oldMeetingInstanceBase, timeConf, reMap);
                        cacheMarsMeetingInstancePath(cont, newMeetingInstance);
                    }
                }
            } catch (ValidationException e) {
                ve = e;
            } catch (Exception e) {
                _cat.warn("Update Meeting Info failed!", e);
                ve.addMessage("msg.mars.update_meeting_info_fail");
            }
        }
        TMWMUtil.setResponseDataToJSONType(cont, ve, false, reMap);
    }

    private EventIFImpl.EventConfiguration checkUpdateMeetingInfoData(FormSetting fs, User user) throws ValidationException {
        ValidationException ve = new ValidationException();
        CtuResourceBundle rb = user.getResourceBundle();

        int meetingObjKey = fs.getInt("meetingObjKey", 0);
        if (meetingObjKey == 0) {
            ve.addMessage("msg.mars.update_meeting_agenda_fail");
            throw ve;
        }

        BasicValidation.validateStringLength(fs, "summary", rb.getString("wm.label.mars_meeting_subject"), false, 255, ve, rb);
        int meetingRoomKey = fs.getInt("meeting_room_key", 0);
        if (meetingRoomKey == 0) {
            BasicValidation.validateStringLength(fs, "other_location", rb.getString("wm.label.mars.meeting_location"), false, 255, ve, rb);
        }

        if (ve.hasMessage()) {
            throw ve;
        }

        fs.put("repeat_until_flag", "1");
        fs.put("repeat_type", "" + fs.getInt("repeat_type", 0));
        try {
            BasicValidation.validateEmpty(fs, "summary", rb.getString("wm.label.mars_meeting_subject"), false, ve);
            return eventIF.checkRepeatSetting(user, fs);
        } catch (ValidationException e) {
            throw e;
        } catch (Exception e) {
            _cat.warn(" check input data error ", e);
            ve.addMessage("msg.mars.update_meeting_agenda_fail");
            throw ve;
        }

    }
}
