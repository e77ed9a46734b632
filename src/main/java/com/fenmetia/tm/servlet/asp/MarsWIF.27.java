package com.fenmetia.tm.servlet.asp;
import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.InvalidParameterServerException;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.servlet.RequestDispatchManager;
import com.fenmetia.framework.servlet.SkipTemplateException;
import com.fenmetia.framework.servlet.VirtualSession;
import com.fenmetia.tm.data.Action;
import com.fenmetia.tm.data.CommonAttributeDef;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Issue;
import com.fenmetia.tm.data.IssueType;
import com.fenmetia.tm.data.MarsActionAuthorizer;
import com.fenmetia.tm.data.MarsIssueAuthorizer;
import com.fenmetia.tm.data.MarsModule;
import com.fenmetia.tm.data.MarsReport;
import com.fenmetia.tm.data.MarsUdaDef;
import com.fenmetia.tm.data.MeetingDiscussion;
import com.fenmetia.tm.data.OBSRoot;
import com.fenmetia.tm.data.ProjMember;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.ProjectBase;
import com.fenmetia.tm.data.TagFile;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.UserBrief;
import com.fenmetia.tm.data.WorkSheet;
import com.fenmetia.tm.data.WorkSheetIssueAuthorizer;
import com.fenmetia.tm.server.BasicValidation;
import com.fenmetia.tm.server.CompanyIF;
import com.fenmetia.tm.server.MarsIF;
import com.fenmetia.tm.server.NotifierIF;
import com.fenmetia.tm.server.ProjectIF;
import com.fenmetia.tm.server.ProjectPath;
import com.fenmetia.tm.server.ResourceIF;
import com.fenmetia.tm.server.TaskFlowIF;
import com.fenmetia.tm.server.TopicIF;
import com.fenmetia.tm.server.UdaIF;
import com.fenmetia.tm.server.UserIF;
import com.fenmetia.tm.server.WorkSheetIF;
import com.fenmetia.tm.server.WorkSheetIssueIF;
import com.fenmetia.tm.servlet.TMWMUtil;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.apache.commons.lang3.builder.ReflectionToStringBuilder;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Controller;
import org.webmacro.servlet.WebContext;

@Controller
public class MarsWIF 
{
    // Log
    private final Logger _cat = LoggerFactory.getLogger(getClass());

    @Autowired
    private VirtualSession session;
    @Autowired
    @Qualifier("ASP")
    private RequestDispatchManager rm;
    @Autowired
    private UserIF userIF = null;
    @Autowired
    private TopicIF _topicIF = null;
    @Autowired
    private ProjectIF projectIF = null;
    @Autowired
    private UdaIF _udaIF = null;
    @Autowired
    private MarsIF _marsIF = null;
    @Autowired
    private ResourceIF resourceIF = null;
    @Autowired
    private TaskFlowIF taskFlowIF  = null;
    
    @Autowired
    private CompanyIF companyIF;
    @Autowired
    private NotifierIF notifierIF;
    @Autowired
    private WorkSheetIF workSheetIF;
    @Autowired
    private WorkSheetIssueIF workSheetIssueIF;
    
    /**
     * quick report mode
     *
     * add field actionAuthorizerMap to context object.
     *
     * actionAuthorizerMap is a Map< Integer, MarsActionAuthorizer > of the
     * selected actions.
     *
     * action setting之權限判斷與資訊整合於此
     */
    private void quickReportAction(WebContext cont) throws ServerException, SkipTemplateException
    {
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);

        FormSetting fs = new FormSetting(cont.getRequest());
        ValidationException ve = new ValidationException();

        List<Action> selectedActions = _marsIF.getActionsByActionKeyList(CtuUtil.makeTokens(fs.getValue("selectGroup"), ","));

        // The cast selects String.valueOf(Object), so a missing attribute becomes the text "null"
        // and isLdap is false.
        boolean isLdap = "Y".equalsIgnoreCase(String.valueOf((Object) cont.get("isLdap")));
        Map<Integer, MarsActionAuthorizer> actionAuthorizerMap = _marsIF.getActionAuthorizerMap(company, user, selectedActions, isLdap);
        List<Integer> workFlowIsInChargeList = _marsIF.getActionWorkFlowInChargeList(company, user, selectedActions);

        cont.put("selectedPointList", selectedActions);
        cont.put("actionAuthorizerMap", actionAuthorizerMap);
        cont.put("workFlowIsInChargeList", workFlowIsInChargeList);

        // The authorizer lookups above still run for an empty selection, and the empty results are
        // put into the context first.
        if (selectedActions.isEmpty())
        {
            ve.addMessage("msg.validation.at_least_select_one_action");
        }

        if (ve.hasMessage())
        {
            // On failure the user goes back to the search page, and the messages are set after
            // forwarding.
            rm.forwardRequest(cont, "mars_search_action");
            TMWMUtil.setValidationMessages(cont, ve.getMessages());
            return;
        }

        TMWMUtil.setFormSetting(cont, fs);
        TMWMUtil.setDisplay(cont, null, "mars_search_action", "mars_quick_report_action");
    }

    private void doQuickReportAction(WebContext cont) throws ServerException, SkipTemplateException
    {
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);

        FormSetting fs = new FormSetting(cont.getRequest());
        try
        {
            List<FormSetting> allFsList = _marsIF.separateBatchReportActionFormSetting(user, fs);
            _marsIF.batchUpdateMarsAction(company, user, allFsList);
        }
        catch (ValidationException ve)
        {
            // quickReportAction is run again to rebuild the selection context. The messages and
            // the submitted form are set after it so they replace the form that call stored.
            quickReportAction(cont);
            TMWMUtil.setValidationMessages(cont, ve.getMessages());
            TMWMUtil.setFormSetting(cont, fs);
            return;
        }
        catch (Exception e)
        {
            // Any failure other than validation aborts the request as a ServerException.
            throw new ServerException("do Quick Report Mars Action failed! ", e);
        }

        // On success the user is redirected to the search page with a completion notification.
        rm.redirectRequest(cont, TMWMUtil.buildNotificationUrl("mars_search_action", "msg.done.update_general"));
    }

    private void emailNotification(WebContext cont) throws ServerException
    {
        ProjectPath.getCachedProjectPath(cont, session, false);

        FormSetting fs = TMWMUtil.newFormSetting(cont);

        cont.put("Printable", fs.containsKey("prt"));

        int reportKey = fs.getInt("report_key", -1);
        MarsReport report = _marsIF.getMarsReport(reportKey);

        // An unknown report key ends the request with InvalidParameterServerException.
        if (report == null)
        {
            throw new InvalidParameterServerException("invalid report " + reportKey);
        }

        report.setDefaultAutoEmailInfoToFormSetting(fs);

        TMWMUtil.setFormSetting(cont, fs);
        cont.put("marsReport", report);

        TMWMUtil.setDisplay(cont, null, "mars_report_email_notification", "mars_report_email_notification");
    }

    private void doEmailNotification(WebContext cont) throws ServerException, SkipTemplateException
    {
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);

        FormSetting fs = TMWMUtil.newFormSetting(cont);
        FormSetting queryFs = getCachedIssueQueryCondition(cont);

        ValidationException ve = new ValidationException();

        try
        {
            int reportKey = fs.getInt("reportKey", 0);
            // A missing reportKey reads as 0 and yields the failure message without any lookup.
            if (reportKey > 0)
            {
                MarsReport report = _marsIF.getMarsReport(reportKey);

                // For this report type the cached query condition is replaced by the task-flow
                // variant before sending.
                if (8 == report.getReportType())
                {
                    //add taskFlow info
                    queryFs = getCachedIssueQueryConditionForTaskFlowReport(cont);
                }

                notifierIF.sendMarsReportEmailNotification(fs, queryFs, company, user, report);
            }
            else
            {
                _cat.warn("Can't find Resource Report by ReportKey" + reportKey + "!");
                ve.addMessage("msg.validate.send_resource_report_email_failed");
            }
        }
        catch (ServerException se)
        {
            // Send failures are reported to the client as a validation message rather than
            // rethrown.
            _cat.warn("Send Resource Report Email failed!", se);
            ve.addMessage("msg.validate.send_resource_report_email_failed");
        }

        JSONObject responseData = null;
        TMWMUtil.setResponseDataToJSONType(cont, ve, false, responseData);
    }

    private void updateMarsDueDayAlarmFlag(WebContext cont) throws SkipTemplateException, ServerException
    {
        Company company = TMWMUtil.getCompany(cont);
        TMWMUtil.getUser(cont);
        FormSetting fs = new FormSetting(cont.getRequest());
        ValidationException ve = new ValidationException();
        JSONObject responseData = new JSONObject();

        try
        {
            // A missing flag raises ServerException, which the catch below turns into a generic
            // message in the JSON response instead of letting it propagate.
            if (!fs.containsKey("rdEnabledFlag"))
            {
                throw new ServerException();
            }
            companyIF.updateMarsRemainingDaysEnabledFlag(company, fs);
            // The stored flag is echoed back as "Y" or "N" so the page can show the saved state.
            responseData.put("rdEnabledFlagVal", fs.getBool("rdEnabledFlag")?"Y":"N");
        }
        catch (ServerException se)
        {
            _cat.warn("Update mars remaining days enabled flag failed!", se);
            ve.addMessage("msg.server_exception");
        }
        catch (JSONException je)
        {
            _cat.warn("Update mars remaining days enabled flag, put value to JSONObject failed!", je);
            ve.addMessage("msg.server_exception");
        }
        TMWMUtil.setResponseDataToJSONType(cont, ve, false, responseData);
    }

    private void validateMarsDaysBeforeDueToSetting(WebContext cont) throws SkipTemplateException, ServerException
    {
        User user = TMWMUtil.getUser(cont);
        CtuResourceBundle rb = user.getResourceBundle();
        FormSetting fs = new FormSetting(cont.getRequest());
        ValidationException ve = new ValidationException();
        boolean badDueToAlert = false;
        boolean badDueToWarn = false;
        boolean dueToAlertLessThanDueToWarn =  false;
        // badDueToAlert which is false as default, set true when validate daysBeforeDueToAlert return invalid msg! 
        // same as the other two.
        BasicValidation.validateInteger(fs, "daysBeforeDueToAlert", rb.getString("msg.validation.mars_highlight_left_input"), false, false, ve);
        // ve is new here, so a count of exactly one means the alert check just added a message.
        if (ve.getMessageSize() == 1)
        {
            badDueToAlert = true;
        }
        BasicValidation.validateInteger(fs, "daysBeforeDueToWarn", rb.getString("msg.validation.mars_highlight_right_input"), false, false, ve);
        // The message count tells which check failed, since ve starts empty. One message with the
        // alert value valid means the warn value added it, and two messages mean both failed. For
        // example, alert "x" and warn "3" leave one message, so only badDueToAlert is set.
        if (ve.getMessageSize() == 1 && !badDueToAlert || ve.getMessageSize() == 2)
        {
            badDueToWarn = true;
        }
        if (!badDueToAlert && !badDueToWarn)
        {
            // Parsing is reached only when both fields passed validateInteger.
            int daysBeforeDueToAlert = Integer.parseInt(fs.getValue("daysBeforeDueToAlert"));
            int daysBeforeDueToWarn = Integer.parseInt(fs.getValue("daysBeforeDueToWarn"));
            // The alert threshold must be at least the warn threshold. Alert 3 with warn 5 is
            // rejected and both labels are marked.
            if (daysBeforeDueToAlert < daysBeforeDueToWarn)
            {
                dueToAlertLessThanDueToWarn = true;
                ve.addMessage(rb.getString("msg.validation.mars_highlight_wrong_value"));
                fs.markLabel("daysBeforeDueToAlert");
                fs.markLabel("daysBeforeDueToWarn");
            }
        }
        JSONObject responseData = new JSONObject();
        try
        {
            responseData.put("badDueToAlert", Boolean.toString(badDueToAlert));
            responseData.put("badDueToWarn", Boolean.toString(badDueToWarn));
            responseData.put("dueToAlertLessThanDueToWarn", Boolean.toString(dueToAlertLessThanDueToWarn));
        }
        catch (JSONException se)
        {
            _cat.warn("Validate issue remaining days setting failed!", se);
            ve.addMessage("msg.server_exception");
        }
        TMWMUtil.setResponseDataToJSONType(cont, ve, false, responseData);
    }

    private void saveMarsDaysBeforeDueToSetting(WebContext cont) throws SkipTemplateException, ServerException
    {
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        user.getResourceBundle();
        FormSetting fs = new FormSetting(cont.getRequest());
        ValidationException ve = new ValidationException();
        // Both values must be numeric. Integer.parseInt throws NumberFormatException on other
        // input, and nothing here catches it.
        int daysBeforeDueToAlert = Integer.parseInt(fs.getValue("daysBeforeDueToAlert"));
        int daysBeforeDueToWarn = Integer.parseInt(fs.getValue("daysBeforeDueToWarn"));
        JSONObject responseData = new JSONObject();
        companyIF.updateMarsRemainingDaysSetting(company, daysBeforeDueToAlert, daysBeforeDueToWarn);

        TMWMUtil.setResponseDataToJSONType(cont, ve, false, responseData);
    }

    private void cancelMarsDaysBeforeDueToSetting(WebContext cont) throws SkipTemplateException, ServerException
    {
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        user.getResourceBundle();
        new FormSetting(cont.getRequest());
        JSONObject responseData = new JSONObject();
        ValidationException ve = new ValidationException();
        try
        {
            // The company's stored values are returned so the client can restore the fields.
            responseData.put("daysBeforeDueToAlert", company.getDaysBeforeDueToAlert());
            responseData.put("daysBeforeDueToWarn", company.getDaysBeforeDueToWarn());
        }
        catch (JSONException se)
        {
            _cat.warn("Put latest issue highlight setting to JSON failed!", se);
            ve.addMessage("msg.server_exception");
        }
        TMWMUtil.setResponseDataToJSONType(cont, ve, false, responseData);
    }

    private List<Map.Entry<Integer, CtuDate>> getProjectKeyToStartDateListWithSortByDate(List<ProjectBase> projects)
    {
        Map<Integer, CtuDate> projectKeyToStartDate = new HashMap<>();
        for (ProjectBase p : projects)
        {
            // If two projects share a key, the later one overwrites the earlier, so each key
            // appears once in the sorted list.
            projectKeyToStartDate.put(p.getProjObjKey(), p.getStartCtuDate());
        }
        List<Map.Entry<Integer, CtuDate>> list = new ArrayList<>(projectKeyToStartDate.entrySet());
        list.sort(new Comparator<Map.Entry<Integer, CtuDate>>()
        {
            @Override
            public int compare(Map.Entry<Integer, CtuDate> o1, Map.Entry<Integer, CtuDate> o2)
            {
                // YYYYMMDD numbers compare in the same order as the dates, because a later year,
                // month or day always gives a larger number. Every project needs a start date,
                // since getValue() is dereferenced here.
                return o1.getValue().getYYYYMMDD() - o2.getValue().getYYYYMMDD();
            }
        });
        return list;
    }

    private Map<Integer, MarsIssueAuthorizer> getIssueKeyToAuthorizer(WebContext cont, Company company, User user,
                                                                      List<MeetingDiscussion> discussions) throws ServerException
    {
        // An empty list returns at once, which skips the OBS tree and issue lookups.
        if (discussions.isEmpty()) return new HashMap<>();

        boolean isLdap = "Y".equalsIgnoreCase(String.valueOf((Object) cont.get("isLdap")));
        OBSRoot obsRoot = resourceIF.getOBSTree(company.getCompanyKey(), user.getOrgType(),isLdap);
        Project project = null;

        List<Integer> issueObjKeys = new ArrayList<>();
        for (MeetingDiscussion meetingDiscussion : discussions)
        {
            issueObjKeys.add(meetingDiscussion.getIssueObjKey());
        }

        Map<Integer, MarsIssueAuthorizer> issueKeyToAuthorizer = new HashMap<>();
        // The HashSet drops duplicate issue keys when several discussions point at the same issue.
        List<Issue> findIssues = _marsIF.findIssuesByIssueObjKeys(company.getCompanyKey(), new HashSet<>(issueObjKeys));

        Set<Integer> workSheetIssueObjKeys = workSheetIssueIF.filterWorkSheetIssueObjKeys(new HashSet<Integer>(issueObjKeys));

        cont.put("workSheetIssueObjKeys", workSheetIssueObjKeys);

        Map<Integer, WorkSheet> workSheets = new HashMap<Integer, WorkSheet>();
        // Only issues that pass the security filter get an authorizer, and the others are absent
        // from the returned map.
        for (Issue issue : _marsIF.filterIssueBySecurity(user, findIssues))
        {
            List<UserBrief> issueToDoOwners = taskFlowIF.getTodoOwnersByObjKey(company.getCompanyKey(), issue.getIssueObjKey(), 10);

            if (issue.isProjIssue())
            {
                if (workSheetIssueObjKeys.contains(issue.getIssueObjKey()))
                {
                    _cat.info("worksheet issue");
                    // When the lookup throws, the lambda returns null and computeIfAbsent stores
                    // nothing. A later issue with the same root key tries the lookup again, and
                    // this issue gets a null workSheet.
                    WorkSheet workSheet = workSheets.computeIfAbsent(issue.getRootObjKey(), (key) -> {
                        try {
                            return workSheetIF.getWorkSheet(company, key);
                        }
                        catch (Exception e) {
                            return null;
                        }
                    });

                    WorkSheetIssueAuthorizer issueAuthorizer = WorkSheetIssueAuthorizer.getInstance(issue, user, obsRoot, workSheet, issueToDoOwners, _marsIF, companyIF);
                    issueKeyToAuthorizer.put(issue.getIssueObjKey(), issueAuthorizer);
                    // Worksheet issues get only the worksheet authorizer and skip the generic one
                    // below.
                    continue;
                }
                else
                {
                    _cat.info("project issue");
                }

                try {
                    project = projectIF.getProject(company, issue.getRootObjKey());
                } catch (Exception e) {}

            }
            MarsIssueAuthorizer issueAuthorizer = MarsIssueAuthorizer.getInstance(issue, user, obsRoot, project, issueToDoOwners, _marsIF, companyIF);
            issueKeyToAuthorizer.put(issue.getIssueObjKey(), issueAuthorizer);
        }

        return issueKeyToAuthorizer;
    }

    private void viewProjIssues(WebContext cont) throws ServerException
    {
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);

        FormSetting fs = TMWMUtil.newFormSetting(cont);
        int issueTypeKey = fs.getInt("issue_type_key", -1);
        int projObjKey = fs.getInt("proj_obj_key", -1);
        // A missing proj_obj_key reads as -1 and is rejected before any lookup.
        if (projObjKey == -1)
        {
            String errorMessage = String.format("View proj(%d) issues fail!", projObjKey);
            throw new ServerException(errorMessage);
        }
        
        ProjectPath pp = new ProjectPath(company, user, projObjKey);
        cont.put("ProjectPath", pp);
        cont.put("issueTypeKey", issueTypeKey);
        cont.put("companyKey", company.getCompanyKey());
        cont.put("userKey", user.getUserKey());
        cont.put("projObjKey", projObjKey);

        MarsModule marsModule = _marsIF.getMarsModule(company);

        List<MarsUdaDef> udaList = marsModule.getMarsUda().getDetailUdaOrder(issueTypeKey);
        cont.put("marsAttribute", marsModule.getMarsAttributeByIssueTypeKey(issueTypeKey));
        cont.put("marsAttributeDetailOrder", _marsIF.getMarsModule(company).getMarsAttributeByIssueTypeKey(issueTypeKey).getSummaryAttributeOrder());

        _cat.debug("view proj issue");

        List<CommonAttributeDef> abo= _marsIF.getMarsModule(company).getMarsAttributeByIssueTypeKey(issueTypeKey).getDetailAttributeOrder();
        for( CommonAttributeDef cad : abo )
        {
            _cat.debug(ReflectionToStringBuilder.toString(cad));
        }

        cont.put("udaList", udaList);

        int taskObjKey = fs.getInt("taskObjKey", -1);


        List<Issue> orderedProjIssues = null;
        {
            // 查出子issue
            FormSetting queryFs = new FormSetting();
            queryFs.put("keyProjects", Integer.toString(pp.getProjObjKey()));
            queryFs.put("isProjLimitSearch", "1");
            queryFs.put("issue_type_key", Integer.toString(issueTypeKey));

            projectIF.getProject(company, pp.getProjObjKey());

            List<Issue> allQueriedProjIssues;
            try
            {
                // leave out issues that belong to worksheets
                queryFs.put("no_worksheet_issue", "Y");
                allQueriedProjIssues = _marsIF.queryMarsIssue(company, user, queryFs);
            }
            catch (ValidationException e)
            {
                // Query validation errors are not shown to the user and abort the page as a
                // ServerException.
                throw new ServerException("Validation fail! : " + e.getMessage());
            }

            List<Issue> filteredProjIssues = _marsIF.filterIssueByProject(company, user, allQueriedProjIssues);

            // 把project底下的issues轉換成parentObjKey->List<Issue>的map
            Map<Integer, List<Issue>> issueMapByParentKey = _marsIF.getIssueMapByParentKey(filteredProjIssues);

            // 把指定的子issues取出來
            List<Issue> childIssueList = issueMapByParentKey.get(taskObjKey);
            // orderedProjIssues stays null when the task has no child issues.
            if (childIssueList != null)
            {
                // 依據wbs排序
                orderedProjIssues = sortIssuesByWbsLocation(_marsIF, _topicIF, childIssueList, user, projectIF.getProject(company, pp.getProjObjKey()));
            }
            
            ArrayList<String> udaUserList = new ArrayList<String>(10);
            
            // JSON object text mapping user id -> "name(id)"
            StringBuilder objSb = new StringBuilder("{");
            for(MarsUdaDef udaDef : udaList)
            {
                // UDAs with a negative reference number are skipped.
                if(udaDef.getRefNo() < 0)
                {
                    continue;
                }
                
                // user type uda
                if(udaDef.getType() == 4)
                {
                    for(Issue issue : filteredProjIssues)
                    {
                        String udaValue = issue.getUdaValue(udaDef.getRefNo());
                        List<String> userIds = CtuUtil.makeTokens(udaValue, ",");
                        for(String userId : userIds)
                        {
                            // ids are de-duplicated across all UDAs and issues, so each user is
                            // looked up and written only once.
                            if(udaUserList.contains(userId))
                            {
                                continue;
                            }
                            User udaUser = userIF.getUserByUserID(company, userId);
                            // Ids that match no user in the company are skipped and do not appear
                            // in the mapping.
                            if(udaUser == null)
                            {
                                continue;
                            }

                            // udaUserList and objSb grow together, so a non-empty list means the
                            // object already has an entry and needs a separating comma. The result
                            // looks like {"u1":"Name(u1)","u2":"Name2(u2)"}.
                            if(udaUserList.isEmpty() == false)
                            {
                                objSb.append(",");
                            }
                            objSb.append(JSONObject.quote(userId)).append(":").append(JSONObject.quote(udaUser.getUserName() + "(" + userId + ")"));
                            
                            udaUserList.add(userId);
                        }
                    }
                }
            }
            
            List<ProjMember> memList = pp.getProject().getProjTeam().getProjMembers();
            for(ProjMember mem : memList)
            {
                // Users already added from user-type UDA values keep their first entry, and
                // project members only fill in ids not yet listed.
                if(udaUserList.contains(mem.getId()))
                {
                    continue;
                }        
                
                if(udaUserList.isEmpty() == false)
                {
                    objSb.append(",");
                }
                objSb.append(JSONObject.quote(mem.getId())).append(":").append(JSONObject.quote(mem.getName() + "(" + mem.getId() + ")"));

                udaUserList.add(mem.getId());                
            }
            
            // objSb always starts with "{", so the closing brace is always added. With no users
            // the result is "{}".
            if(objSb.length() != 0)
            {
                objSb.append("}");
            }        
            
            cont.put("udaUserNameMapping", objSb);
        }

        boolean issueBtn = false;
        List<TagFile> fileList = _udaIF.getMarsTagFiles(issueTypeKey, 0);

        // The quality issue button shows only when the project flag is "Y" and the issue type has
        // at least one tag file.
        if("Y".equals(pp.getProject().getProjBase().getQualityIssueEnabledFlag()) && fileList != null &&  fileList.isEmpty() == false)
        {
            issueBtn = true;
        }
        cont.put("qualityIssueBtn", issueBtn);
        
        IssueType issueType = _marsIF.getIssueType(issueTypeKey);
        
        cont.put("isIssueProcessingModeStatus", issueType.isIssueProcessingModeStatus());
        cont.put("isIssueProcessingModeProcess", issueType.isIssueProcessingModeProcess());
        cont.put("isActionProcessingModeProcess", issueType.isActionProcessingModeProcess());
        
        TMWMUtil.setFormSetting(cont, fs);
        TMWMUtil.setDisplay(cont, null, "p_view_issues", "p_view_issues");
    }
            
}
