package com.fenmetia.tm.servlet.asp;
import com.fenmetia.framework.common.AccessViolationServerException;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.InvalidParameterServerException;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.servlet.RequestDispatchManager;
import com.fenmetia.framework.servlet.SkipTemplateException;
import com.fenmetia.framework.servlet.VirtualSession;
import com.fenmetia.tm.data.Action;
import com.fenmetia.tm.data.Attachment;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Issue;
import com.fenmetia.tm.data.MarsActionAuthorizer;
import com.fenmetia.tm.data.MarsIssueAuthorizer;
import com.fenmetia.tm.data.MarsMeetingAuthorizer;
import com.fenmetia.tm.data.MarsModLog;
import com.fenmetia.tm.data.MarsModule;
import com.fenmetia.tm.data.Meeting;
import com.fenmetia.tm.data.MeetingClassification;
import com.fenmetia.tm.data.MeetingDiscussion;
import com.fenmetia.tm.data.MeetingInstance;
import com.fenmetia.tm.data.MeetingInstanceBase;
import com.fenmetia.tm.data.MeetingRoom;
import com.fenmetia.tm.data.OBSRoot;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.UserBrief;
import com.fenmetia.tm.server.CompanyIF;
import com.fenmetia.tm.server.KnowledgeIF;
import com.fenmetia.tm.server.MarsIF;
import com.fenmetia.tm.server.ProjectIF;
import com.fenmetia.tm.server.ProjectPath;
import com.fenmetia.tm.server.ResourceIF;
import com.fenmetia.tm.server.TaskFlowIF;
import com.fenmetia.tm.servlet.TMWMUtil;
import java.util.ArrayList;
import java.util.HashMap;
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

// This file is an excerpt of the MarsWIF class. It holds the handlers that show issues,
// meetings, meeting instances and meeting minutes, and the edit form for meetings.
// Members used here but declared elsewhere in the class:
//   public Meeting getMarsMeetingPath(WebContext cont)
//   public Meeting cacheMarsMeetingPath(WebContext cont, Meeting meeting)
//   public Meeting cacheMarsMeetingPath(WebContext cont, int meetingObjKey) throws ServerException
//   public MeetingInstance getMarsMeetingInstancePath(WebContext cont)
//   public MeetingInstance cacheMarsMeetingInstancePath(WebContext cont, MeetingInstance meetingInstance)
//   public MeetingInstance cacheMarsMeetingInstancePath(WebContext cont, int instanceID) throws ServerException
//   private void computeTreeInfo(WebContext cont, ProjectPath pp, FormSetting fs, WorkPackage wp1, int level, int objKey) throws ServerException
//   private void editMarsIssue(WebContext cont, FormSetting fs, ProjectPath pp, boolean isAddMode, boolean isIgnoreDefaultData) throws ServerException
//   private void viewMarsMeetingMinute(WebContext cont, FormSetting fs) throws ServerException
//   private Map<Integer, MarsIssueAuthorizer> getIssueKeyToAuthorizer(WebContext cont, Company company, User user, List<MeetingDiscussion> discussions) throws ServerException
@Controller
public class MarsWIF {

    private final Logger _cat = LoggerFactory.getLogger(getClass());

    @Autowired
    private VirtualSession session;
    /**
     * The request dispatch manager.
     */
    @Autowired
    @Qualifier("ASP")
    private RequestDispatchManager rm;

    /**
     * The project interface implementation.
     */
    @Autowired
    private ProjectIF projectIF = null;

    /**
     * The issue interface implementation.
     */
    @Autowired
    private MarsIF _marsIF = null;

    /**
     * The knowledge interface implementation.
     */
    @Autowired
    private KnowledgeIF knowledgeIF = null;

    /**
     * The resource interface implementation.
     */
    @Autowired
    private ResourceIF resourceIF = null;

    @Autowired
    private TaskFlowIF taskFlowIF = null;

    @Autowired
    private CompanyIF companyIF;

    private void viewProjMarsIssue(WebContext cont) throws ServerException, SkipTemplateException {
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        FormSetting<?> fs = new FormSetting<>(cont.getRequest());

        int objKey = fs.getInt("objKey", -1);
        Issue issue = _marsIF.getIssue(objKey);
        if (issue == null) {
            throw new InvalidParameterServerException("invalid issueObjKey! " + objKey);
        }
        fs.put("pkey", String.valueOf(issue.getRootObjKey()));

        Project project = null;
        ProjectPath pp = null;
        boolean isDocDeliveryIssue = issue.isDocDeliveryIssue();
        if (!isDocDeliveryIssue) {
            pp = projectIF.computeProjectPath(cont, session, fs, true);
            if (pp.getObjKey() != issue.getParentObjKey()) {
                try {
                    pp = new ProjectPath(company, user, issue.getParentObjKey());
                    ProjectPath.cacheProjectPath(cont, session, pp);
                } catch (Exception e) {
                    if (!user.hasRole("mars_admin")) {
                        throw e;
                    }
                    rm.forwardRequest(cont, "mars_view_issue_detail");
                }
            }
            project = pp.getProject();
        }

        boolean isLdap = String.valueOf(cont.get("isLdap")).equalsIgnoreCase("Y");
        OBSRoot<?> obsRoot = resourceIF.getOBSTree(company.getCompanyKey(), user.getOrgType(), isLdap);

        List<UserBrief> issueToDoOwners = taskFlowIF.getTodoOwnersByObjKey(company.getCompanyKey(), issue.getIssueObjKey(), 10);
        MarsIssueAuthorizer issueAuthorizer = MarsIssueAuthorizer.getInstance(issue, user, obsRoot, project, issueToDoOwners, _marsIF, companyIF);
        if (!issueAuthorizer.canView()) {
            throw new AccessViolationServerException("Access deny, user " + user.getUserKey() + " can't view issue");
        }

        // get tree info
        if (!isDocDeliveryIssue) {
            computeTreeInfo(cont, pp, fs, null, -1, issue.getParentObjKey());
        }

        // related meeting info
        List<MeetingDiscussion> relatedMeetingDiscussionList = _marsIF.makeGroupRelatedMeetingDiscussionList(
                _marsIF.getMeetingDiscussionsByIssue(issue.getIssueObjKey()));
        Map<Integer, List<String>> relatedMeetingDiscussionInfoMap = _marsIF.getRelatedMeetingDiscussionInfoMap(user, relatedMeetingDiscussionList);

        Map<Integer, List<MarsModLog>> allDiscussionModLogMap = _marsIF.getAllDiscussionModLogMap(relatedMeetingDiscussionList);

        // get attr info
        MarsModule marsModule = _marsIF.getMarsModule(company);
        cont.put("marsAttribute", marsModule.getMarsAttributeByIssueTypeKey(issue.getIssueTypeKey()));
        cont.put("marsAttributeDetailOrder", marsModule.getMarsAttributeByIssueTypeKey(issue.getIssueTypeKey()).getDetailAttributeOrder());

        cont.put("ViewProject", project);
        cont.put("issue", issue);
        cont.put("knowledgeRoot", knowledgeIF.getKnowledgeRoot(company));
        cont.put("issueModLogList", _marsIF.getMarsModLogs(issue.getIssueObjKey()));
        cont.put("relatedMeetingDiscussionList", relatedMeetingDiscussionList);
        cont.put("relatedMeetingDiscussionInfoMap", relatedMeetingDiscussionInfoMap);
        cont.put("allDiscussionModLogMap", allDiscussionModLogMap);
        cont.put("issueAuthorizer", issueAuthorizer);
        cont.put("isInCharge", taskFlowIF.isInChargeOfTheObject(project, user, issue, true));
        cont.put("actionProcessingMode", _marsIF.getIssueType(issue.getIssueTypeKey()).getActionProcessingMode());

        Action action = null;
        if (fs.containsKey("actionObjKey")) {
            action = issue.getAction(fs.getInt("actionObjKey", -1));
        }
        if (action != null) {
            MarsActionAuthorizer actionAuthorizer = MarsActionAuthorizer.getInstance(action, issue, user);
            if (!actionAuthorizer.canView()) {
                throw new AccessViolationServerException("Access deny, user " + user.getUserKey() + " can't view issue");
            }
            cont.put("actionModLogList", _marsIF.getMarsModLogs(action.getActionObjKey()));
            cont.put("actionAuthorizer", actionAuthorizer);
        } else {
            Map<Integer, MarsActionAuthorizer> actionAuthorizerMap = new HashMap<Integer, MarsActionAuthorizer>();
            for (Action childAction : issue.getActions()) {
                MarsActionAuthorizer actionAuthorizer = MarsActionAuthorizer.getInstance(childAction, issue, user);
                actionAuthorizerMap.put(childAction.getActionObjKey(), actionAuthorizer);
            }
            cont.put("actionAuthorizerMap", actionAuthorizerMap);
        }

        cont.put("Printable", fs.containsKey("prt"));

        TMWMUtil.setFormSetting(cont, fs);

        if (project != null && project.getProjBase().isTwoTier()) {
            if (action != null) {
                rm.forwardRequest(cont, "mars_issue_action");
            } else {
                rm.forwardRequest(cont, "mars_checkout_issue_detail");
            }
        } else if (isDocDeliveryIssue) {
            rm.forwardRequest(cont, "mars_checkout_issue_detail");
        } else {
            rm.forwardRequest(cont, "mars_checkout_issue_detail");
        }
    }

    private void viewMeetingInstanceByMinute(WebContext cont) throws ServerException, SkipTemplateException {
        User user = TMWMUtil.getUser(cont);
        Company company = TMWMUtil.getCompany(cont);
        FormSetting fs = new FormSetting(cont.getRequest());
        int instanceID = fs.getInt("instanceID", -1);
        MeetingInstance meetingInstance = null;
        if (instanceID > 0) {
            try {
                meetingInstance = _marsIF.getMeetingInstance(instanceID, company);
                if (meetingInstance == null) {
                    throw new InvalidParameterServerException("invalid instanceID, ID:" + instanceID);
                }
                cacheMarsMeetingInstancePath(cont, meetingInstance);
            } catch (Exception e) {
                _cat.warn("cache Mars Meeting Instance Path error", e);
                throw new InvalidParameterServerException("invalid instanceID, ID:" + instanceID);
            }
        } else {
            meetingInstance = this.getMarsMeetingInstancePath(cont);
        }

        MarsMeetingAuthorizer marsMeetingAuthorizer = MarsMeetingAuthorizer.getInstance(meetingInstance, user);
        boolean canViewMeetingMinutes = marsMeetingAuthorizer.canViewMeetingMinutes();
        if (canViewMeetingMinutes && meetingInstance.getFormalMMObjKey() > 0) {
            rm.forwardRequest(cont, "mars_meeting_minute");
        } else if (canViewMeetingMinutes && meetingInstance.getDraftMMObjKey() > 0) {
            fs.putString("mmObjKey", meetingInstance.getDraftMMObjKey() + "");
            TMWMUtil.setFormSetting(cont, fs);
            this.viewMarsMeetingMinute(cont, fs);
        } else {
            this.rm.forwardRequest(cont, "mars_meeting_instance_overview");
        }
    }

    private void viewMeetingInstance(WebContext cont) throws ServerException {
        User user = TMWMUtil.getUser(cont);
        Company company = TMWMUtil.getCompany(cont);
        FormSetting fs = new FormSetting(cont.getRequest());
        CtuResourceBundle rb = user.getResourceBundle();
        int instanceID = fs.getInt("instanceID", -1);
        int parentType = fs.getInt("parentType", -1);
        MeetingInstance meetingInstance = null;
        Meeting meeting = getMarsMeetingPath(cont);
        if (instanceID > 0) {
            try {
                if (parentType == 16) {
                    meetingInstance = this.getMeetingInstanceBasesByMeetingObjKey(company, instanceID, fs);
                } else {
                    meetingInstance = _marsIF.getMeetingInstance(instanceID, company);
                }
                cacheMarsMeetingInstancePath(cont, meetingInstance);
            } catch (Exception e) {
                _cat.warn("cache Mars Meeting Instance Path error", e);
                throw new InvalidParameterServerException("invalid instanceID, ID:" + instanceID);
            }
        } else if (meeting != null) {
            int meetingObjKey = meeting.getMeetingBase().getMeetingObjKey();
            meetingInstance = this.getMeetingInstanceBasesByMeetingObjKey(company, meetingObjKey, fs);
            this.cacheMarsMeetingInstancePath(cont, meetingInstance);
        } else {
            meetingInstance = this.getMarsMeetingInstancePath(cont);
        }

        MarsMeetingAuthorizer marsMeetingAuthorizer = MarsMeetingAuthorizer.getInstance(meetingInstance, user);
        if (!marsMeetingAuthorizer.canView()) {
            throw new AccessViolationServerException("Access deny, user " + user.getUserKey() + " can't view meeting instance : " + meetingInstance.getMeetingInstanceBase().getInstanceID());
        }
        List<MarsModLog> modLogList = _marsIF.getMarsModLogs(
                meetingInstance.getMeetingInstanceBase().getInstanceID());
        Map<Integer, MarsIssueAuthorizer> issueKeyToAuthorizer = getIssueKeyToAuthorizer(cont, company, user,
                meetingInstance.getDiscussions());
        Map<Integer, List<Attachment>> issueKeyToAttachments = _marsIF.getIssueObjKeyToAttachments(
                meetingInstance.getDiscussions());
        cont.put("issueKeyToAuthorizer", issueKeyToAuthorizer);
        cont.put("issueKeyToAttachments", issueKeyToAttachments);
        cont.put("modLogList", modLogList);
        cont.put("meetingInstance", meetingInstance);
        List<MeetingDiscussion> discussions = meetingInstance.getPlannedDiscussions();
        JSONObject attachmentsManager = new JSONObject();
        attachmentsManager.put("projObjKey", meetingInstance.getMeetingInstanceBase().getProjObjKey());
        attachmentsManager.put("meetingObjKey", meetingInstance.getMeetingInstanceBase().getMeetingObjKey());
        attachmentsManager.put("instanceID", meetingInstance.getMeetingInstanceBase().getInstanceID());
        cont.put("attachmentsManager",attachmentsManager);

        JSONArray Discussions = new JSONArray();

        if (discussions.size() != 0) {
            int i = 1;
            for (MeetingDiscussion discussion : discussions) {
                MarsIssueAuthorizer marsIssueAuthorizer = issueKeyToAuthorizer.get(discussion.getIssueObjKey());
                JSONObject discussionObject = new JSONObject();
                discussionObject.put("itemNumber", i);
                i++;
                if (marsIssueAuthorizer.canView()) {
                    discussionObject.put("formLink",
                            TMWMUtil.getCHTTP(cont) + "/mars_view_issue_detail?prt&" +
                                    String.format("objKey=%s", discussion.getIssueObjKey()));
                } else {
                    discussionObject.put("formLink", 0);
                }
                discussionObject.put("form", discussion.getSummary());
                discussionObject.put("projectName", discussion.getProjName());
                discussionObject.put("type", discussion.getIssueType());
                discussionObject.put("personInCharge", discussion.getOwnerName() + "(" + discussion.getManagerID() + ")");
                discussionObject.put("priorityLevel", discussion.getPriority());
                discussionObject.put("status", discussion.getStateName());
                discussionObject.put("completionDeadline", FormSetting.formatDateTime(discussion.getPlanFinish(),
                        user.getLanguage().getLocale(), company.getTimeZone()));
                List<Attachment> attachment = issueKeyToAttachments.get(discussion.getIssueObjKey());
                StringBuilder sb = new StringBuilder();
                sb.append("<div style=\"height:100%; white-space: pre-wrap; line-height: 1.5;\">");
                for (Attachment a : attachment) {
                    String href = a.getContentUrl();
                    String value = FormSetting.toHTMLString(a.getAttachmentName());
                    sb.append("<a href=\"")
                            .append(href)
                            .append("\" target=\"_blank\">")
                            .append(value)
                            .append("</a><br>");
                }
                sb.append("</div>");
                discussionObject.put("attachment", sb);
                discussionObject.put("issueObjKey", discussion.getIssueObjKey());
                Discussions.put(discussionObject);
            }
        }

        cont.put("Discussions", Discussions);

        JSONArray ModLogList = new JSONArray();

        if (modLogList.size() != 0) {
            for (MarsModLog modLog : modLogList) {
                JSONObject modLogObject = new JSONObject();
                modLogObject.put("editTime", FormSetting.formatDateTime(modLog.getModifiedAt(),
                        user.getLanguage().getLocale(), company.getTimeZone()));
                modLogObject.put("editor", FormSetting.toHTMLString(modLog.getModifiedByName()));
                modLogObject.put("editDescription", FormSetting.toHTMLString(modLog.getReason()));
                ModLogList.put(modLogObject);
            }
        }

        JSONObject meetingInstanceBase = new JSONObject();
        meetingInstanceBase.put("editTime", FormSetting.formatDateTime(meetingInstance.getMeetingInstanceBase().getCreatedAt(),
                user.getLanguage().getLocale(), company.getTimeZone()));
        meetingInstanceBase.put("editor", FormSetting.toHTMLString(meetingInstance.getMeetingInstanceBase().getCreatedByName()));
        meetingInstanceBase.put("editDescription", rb.getString("wm.label.object_created"));
        ModLogList.put(meetingInstanceBase);

        cont.put("agGridModLogList", ModLogList);

        TMWMUtil.setFormSetting(cont, fs);
        TMWMUtil.setDisplay(cont, null, "mars_meeting_overview_main_page", "mars_meeting_instance_overview");
    }

    /**
     * get meetingInstanceBases
     *
     * @param company company
     * @param meetingObjKey meetingObjKey
     * @param fs FormSetting
     * @throws com.fenmetia.framework.common.ServerException
     */
    private MeetingInstance getMeetingInstanceBasesByMeetingObjKey(Company company, int meetingObjKey, FormSetting fs) throws ServerException {
        List meetingInstanceBases = _marsIF.getMeetingInstanceBasesByMeeting(company, meetingObjKey);
        MeetingInstanceBase meetingInstanceBase = (MeetingInstanceBase) meetingInstanceBases.get(0);
        int instance = meetingInstanceBase.getInstanceID();
        fs.put("instanceID", instance + "");
        return _marsIF.getMeetingInstance(instance, company);
    }

    private void editMeeting(WebContext cont) throws ServerException {
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        ProjectPath.getCachedProjectPath(cont, session, false);
        FormSetting fs = new FormSetting(cont.getRequest());
        Meeting meeting = getMarsMeetingPath(cont);
        if (meeting != null) {
            meeting.getMeetingBase().toFormSetting(fs);
            cont.put("attendantList", meeting.getAttendants());
            cont.put("discussionsList", meeting.getDiscussions());
            cont.put("meetingBaseInfo", meeting.getMeetingBase());
            cont.put("isEditMeeting", true);
            cont.put("isSingleInstance", meeting.getMeetingBase().getRepeatType() == 0);
            Map<Integer, MarsIssueAuthorizer> issueKeyToAuthorizer = getIssueKeyToAuthorizer(cont, company, user,
                    meeting.getDiscussions());
            cont.put("issueKeyToAuthorizer", issueKeyToAuthorizer);
        } else if (getMarsMeetingInstancePath(cont) != null) {
            MeetingInstance meetingInstance = getMarsMeetingInstancePath(cont);
            MeetingInstanceBase meetingInstanceBase = meetingInstance.getMeetingInstanceBase();
            meetingInstanceBase.toFormSetting(fs);
            cont.put("attendantList", meetingInstance.getAttendants());
            cont.put("discussionsList", meetingInstance.getDiscussions());
            cont.put("meetingBaseInfo", meetingInstanceBase);
            cont.put("isEditMeeting", false);
            cont.put("isSingleInstance", meetingInstanceBase.isSingleInstance());
            Map<Integer, MarsIssueAuthorizer> issueKeyToAuthorizer = getIssueKeyToAuthorizer(cont, company, user,
                    meetingInstance.getDiscussions());
            cont.put("issueKeyToAuthorizer", issueKeyToAuthorizer);
        }

        List<MeetingClassification> meetingClassifications = _marsIF.getMeetingClassifications(company.getCompanyKey());
        List<MeetingRoom> meetingRooms = _marsIF.getAllMeetingRooms(company.getCompanyKey());

        cont.put("meetingClassificationList", meetingClassifications);
        cont.put("meetingRoomList", meetingRooms);

        TMWMUtil.setFormSetting(cont, fs);
        TMWMUtil.setDisplay(cont, null, "mars_meeting_overview_main_page", "mars_edit_meeting");
    }

    private void viewMeeting(WebContext cont) throws ServerException {
        User user = TMWMUtil.getUser(cont);
        Company company = TMWMUtil.getCompany(cont);
        FormSetting fs = new FormSetting(cont.getRequest());
        Meeting meeting = null;
        MeetingInstance meetingInstance = this.getMarsMeetingInstancePath(cont);
        int meetingObjKey = fs.getInt("meetingObjKey", -1);
        List<MeetingDiscussion> discussions = new ArrayList<>();

        if (meetingObjKey > 0) {
            meeting = this.cacheMarsMeetingPath(cont, meetingObjKey);
            discussions = meeting.getDiscussions();
        } else if (meetingInstance != null) {
            meetingObjKey = meetingInstance.getMeetingInstanceBase().getMeetingObjKey();
            discussions = meetingInstance.getDiscussions();
            // View Meeting Authorizer
            MarsMeetingAuthorizer marsMeetingAuthorizer = MarsMeetingAuthorizer.getInstance(meetingInstance, user);
            if (!marsMeetingAuthorizer.canView()) {
                throw new AccessViolationServerException("Access deny, user " + user.getUserKey() + " can view meeting " + meetingObjKey);
            }

            try {
                meeting = _marsIF.getMeeting(meetingObjKey, company);
                if (meeting != null) {
                    this.cacheMarsMeetingPath(cont, meeting);
                }
            } catch (Exception e) {
                throw new InvalidParameterServerException("invalid meetingObjKey, Key:" + meetingObjKey);
            }

        } else {
            meeting = this.getMarsMeetingPath(cont);
            discussions = meeting.getDiscussions();
        }

        if (meeting == null) {
            throw new AccessViolationServerException("Access deny, user " + user.getUserKey() + " meeting is null ");
        }
        boolean canManager = false;
        if (meeting.getMeetingBase().getManager() == user.getUserKey() ||
                meeting.getMeetingBase().getHost() == user.getUserKey() ||
                user.hasRole("meeting_admin") ||
                user.isAdmin()) {
            canManager = true;
        }

        List<MarsModLog> modLogList = _marsIF.getMarsModLogs(meeting.getMeetingBase().getMeetingObjKey());

        Map<Integer, List<Attachment>> issueKeyToAttachments = _marsIF.getIssueObjKeyToAttachments(discussions);
        cont.put("issueKeyToAttachments", issueKeyToAttachments);

        Map<Integer, MarsIssueAuthorizer> issueKeyToAuthorizer = getIssueKeyToAuthorizer(cont, company, user,
                discussions);
        cont.put("issueKeyToAuthorizer", issueKeyToAuthorizer);

        cont.put("modLogList", modLogList);
        cont.put("canManager", canManager);
        cont.put("meetingInfo", meeting);

        TMWMUtil.setFormSetting(cont, fs);
        TMWMUtil.setDisplay(cont, null, "mars_meeting_overview_main_page", "mars_meeting_overview");
    }

    private void addMarsIssue(WebContext cont, FormSetting fs, ProjectPath pp) throws ServerException {
        editMarsIssue(cont, fs, pp, true, false);
    }


}
