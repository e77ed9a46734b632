package com.fenmetia.tm.servlet.asp;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.InvalidParameterServerException;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.servlet.RequestDispatchManager;
import com.fenmetia.framework.servlet.SkipTemplateException;
import com.fenmetia.tm.data.CommonAttributeDef;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Issue;
import com.fenmetia.tm.data.IssuePriority;
import com.fenmetia.tm.data.IssueProcess;
import com.fenmetia.tm.data.IssueStateDef;
import com.fenmetia.tm.data.IssueType;
import com.fenmetia.tm.data.MarsBiaDef;
import com.fenmetia.tm.data.MarsIssueAuthorizer;
import com.fenmetia.tm.data.MarsMeetingAuthorizer;
import com.fenmetia.tm.data.MarsUdaDef;
import com.fenmetia.tm.data.MeetingDiscussion;
import com.fenmetia.tm.data.MeetingInstance;
import com.fenmetia.tm.data.MeetingInstanceBase;
import com.fenmetia.tm.data.MeetingMinutes;
import com.fenmetia.tm.data.OBSRoot;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.UserBrief;
import com.fenmetia.tm.server.CompanyIF;
import com.fenmetia.tm.server.MarsIF;
import com.fenmetia.tm.server.ProjectIF;
import com.fenmetia.tm.server.ProjectPath;
import com.fenmetia.tm.server.PushNotificationIF;
import com.fenmetia.tm.server.ResourceIF;
import com.fenmetia.tm.server.TaskFlowIF;
import com.fenmetia.tm.server.UserIF;
import com.fenmetia.tm.server.marsAttributePermission.MarsAttributePermissionHelper;
import com.fenmetia.tm.servlet.TMWMUtil;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Collectors;
import org.json.JSONArray;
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
    private final Logger _cat = LoggerFactory.getLogger(getClass()); 

    @Autowired
    @Qualifier("ASP")
    private RequestDispatchManager rm;

    @Autowired
    private UserIF userIF = null;

    @Autowired
    private ProjectIF projectIF = null;

    @Autowired
    private MarsIF _marsIF = null;
    
    @Autowired
    private ResourceIF resourceIF = null;
    
    @Autowired
    private TaskFlowIF taskFlowIF = null;
    
    @Autowired
    private CompanyIF companyIF; 
    
    @Autowired
    private PushNotificationIF pushNotificationIF;


    /**
     * Fills the context for the async attribute section of the issue form, in add or edit mode.
     * Edit mode also supplies the stored issue and its authorizer.
     */
    public void editMarsIssueGenerateAttrAsync(WebContext cont)
    throws ServerException
    {
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        FormSetting fs = new FormSetting(cont.getRequest(), false);

        int projObjKey = fs.getInt("projObjKey", -1); 
        int parentObjKey = fs.getInt("parentObjKey", -1);
        int issueTypeKey = fs.getInt("issueTypeKey", -1);

        // Stays 0 when neither key is positive, so issue processes are then loaded with project
        // key 0.
        int projObjKeyForLoadingIssueProcesses = 0;
        // Only the exact value "true" selects add mode. Any other value means edit mode, and
        // "seqNo" is read as the issue key.
        boolean isAddMode = fs.getValue("isAddMode").equals("true");
        int issueObjKey = fs.getInt("seqNo", 0);

        boolean isLdap = "Y".equalsIgnoreCase(String.valueOf(cont.get("isLdap")));
        OBSRoot obsRoot = resourceIF.getOBSTree(company.getCompanyKey(), user.getOrgType(), isLdap);

        computeMeetingDiscussion(cont, fs);
        getMarsMeetingInstancePath(cont);
        getMarsMeetingPath(cont);

        Project project = null;
        // projObjKey wins when both keys are positive. parentObjKey is resolved to its project
        // through ProjectPath.
        if (projObjKey > 0)
        {
            project = projectIF.getProject(company, projObjKey);
            projObjKeyForLoadingIssueProcesses = projObjKey;
        }
        else if (parentObjKey > 0)
        {
            project = new ProjectPath(company, user, parentObjKey).getProject();
            projObjKeyForLoadingIssueProcesses = project.getProjObjKey();
        }
        // "marked" is a comma-separated label list, so "a,b" marks labels a and b.
        List<String> markedNameList = CtuUtil.makeTokens(fs.getValue("marked"), ",");
        for (String markedName : markedNameList)
        {
            fs.markLabel(markedName);
        }
        cont.put("ViewProject", project);

        // Without a project, the template gets every active user in the company with group entries
        // removed. Removal goes through the iterator because the list is modified while looping.
        if (project == null)
        {
            List<UserBrief> users = userIF.getActiveUserBriefsByCompany(company);
            for (Iterator<UserBrief> it = users.iterator(); it.hasNext(); )
            {
                UserBrief ub = it.next();
                if (ub.isGroup())
                    it.remove();
            }
            cont.put("allUserBrief", users);
        }

        IssueType issueType = _marsIF.getIssueType(issueTypeKey);
        // Stored in the form setting so the form shows the issue type's default security level.
        fs.put("defaultSecurityLevel", issueType.getDefaultSecurityLevel());
        String processingMode = issueType.getProcessingMode();

        List<IssueStateDef> issueStates = _marsIF.getIssueStates(issueTypeKey);
        List<IssueProcess> issueProcesses = _marsIF.getIssueProcesses(projObjKeyForLoadingIssueProcesses, issueTypeKey);
        List<CommonAttributeDef> marsIssueAttrList = _marsIF.getMarsModule(company).getMarsAttributeByIssueTypeKey(issueTypeKey).getDetailAttributeOrder();

        // (edit mode) issue
        if (!isAddMode)
        {
            Issue issue = _marsIF.getIssue(issueObjKey);

            List<UserBrief> issueToDoOwners = this.taskFlowIF.getTodoOwnersByObjKey(company.getCompanyKey(), issue.getIssueObjKey(), 10);
            MarsIssueAuthorizer issueAuthorizer = MarsIssueAuthorizer.getInstance(issue, user, obsRoot, project, issueToDoOwners, this._marsIF, this.companyIF);

            // The in-charge flag is set only for workflow-mode issues with a positive workflow
            // state instance key. Otherwise "workFlowIsInCharge" is absent from the context.
            if (issue.isWorkflowMode() && issue.getWorkflowStateInstanceKey() > 0)
            {
                cont.put("workFlowIsInCharge", this.taskFlowIF.isInChargeOfTheObject(project, user, issue, true));
            }

            cont.put("oldIssue", issue);
            cont.put("issueAuthorizer", issueAuthorizer);
        }
        // add mode
        else
        {
            _cat.info("autofill related issue key: {}", fs.getValue("related_issue_key"));
            // Related-issue autofill failures are logged and swallowed so the add form still
            // renders. Keys of 0 or less are skipped.
            if (fs.containsKey("related_issue_key"))
            {
                // fill related issue template to formsetting
                try
                {
                    int relatedIssueKey = fs.getInt("related_issue_key", 0);
                    if (relatedIssueKey > 0)
                    {
                        this._marsIF.fillRelatedIssueFormSetting(fs, relatedIssueKey, issueTypeKey);
                    }
                }
                catch (Exception e)
                {
                    _cat.error("fail to auto fill related issue attributes", e);
                }
            }

            // The default-value fallback runs only with a known project, and after the
            // related-issue fill.
            if (project != null)
            {
                this._marsIF.fallbackAutoFilledValueToDefaultValue(fs, user, project, marsIssueAttrList);
            }
        }

        cont.put("processingMode", processingMode);
        cont.put("issueStateList", issueStates);
        cont.put("issueProcessList", issueProcesses);
        cont.put("marsIssueAttrList", marsIssueAttrList);
        cont.put("issuePriorityList", _marsIF.getIssuePriorities(company.getCompanyKey(), issueTypeKey));
        cont.put("marsUdaList", _marsIF.getMarsModule(company).getMarsUda().getDetailUdaOrder(issueTypeKey));
        cont.put("viewableProjects", projectIF.getProjectUdaInfo(company.getCompanyKey(), user));

        cont.put("ajaxPage", true);
        cont.put("issueTypeKey", issueTypeKey);
        cont.put("MarsAttributePermissionHelper", new MarsAttributePermissionHelper());
        TMWMUtil.setFormSetting(cont, fs);

        TMWMUtil.setDisplay(cont, null, "mars_edit_issue_generate_attr_async", "mars_edit_issue_generate_attr_async");
    }

    /**
     * Returns the priorities of one issue type as two JSON arrays. The ValidationException is
     * always empty, and a JSONException is only logged before the response is sent.
     */
    private void editMarsIssueGeneratePriorityAsync(WebContext cont)
    throws ServerException, SkipTemplateException
    {
        Company company = TMWMUtil.getCompany(cont);
        FormSetting fs = new FormSetting(cont.getRequest());

        int issueTypeKey = fs.getInt("issueTypeKey", 0);

        int companyKey = company.getCompanyKey();

        ValidationException ve = new ValidationException();

        List<IssuePriority> priorityResult = this._marsIF.getIssuePriorities(companyKey, issueTypeKey);

        JSONObject priorityResultData = new JSONObject();

        List<Integer> priorityKeyList = new ArrayList<Integer>();
        List<String> prioritySummaryList = new ArrayList<String>();
        // The two lists are parallel, so index i of priorityKeyList belongs to index i of
        // prioritySummaryList.
        for (IssuePriority issuePriority : priorityResult)
        {
            priorityKeyList.add(issuePriority.getPriorityKey());
            prioritySummaryList.add(issuePriority.getSummary());
        }

        try
        {
            priorityResultData.put("priorityKeyList", new JSONArray(priorityKeyList));
            priorityResultData.put("prioritySummaryList", new JSONArray(prioritySummaryList));
        }
        catch (JSONException e)
        {
            this._cat.warn("editMarsIssueGeneratePriorityAsync failed!", e);
        }

        TMWMUtil.setResponseDataToJSONType(cont, ve, false, priorityResultData);

    }

    /**
     * Returns the states of one issue type, the six processing labels with their selection marks,
     * and the processing mode as JSON.
     */
    private void editMarsIssueGenerateStateAsync(WebContext cont)
    throws ServerException, SkipTemplateException
    {
        FormSetting fs = new FormSetting(cont.getRequest());

        int issueTypeKey = fs.getInt("issueTypeKey", 0);

        ValidationException ve = new ValidationException();

        CtuResourceBundle rb = TMWMUtil.getUser(cont).getResourceBundle();

        List<IssueStateDef> stateResult = this._marsIF.getIssueStates(issueTypeKey);

        JSONObject stateResultData = new JSONObject();

        String processingMode = this._marsIF.getIssueType(issueTypeKey).getProcessingMode();

        // Processing
        List<String> processingList = new ArrayList<String>();
        List<String> processingSelectedList = new ArrayList<String>();
        this._cat.debug("processingList: ");
        // The loop runs for i from 0 to 5 inclusive, giving six labels,
        // "wm.label.mars_search_state_0" to "_5". processingSelectedList is index-aligned with
        // processingList.
        for (int i = 0; i <= 5; i++)
        {
            processingList.add(rb.getString("wm.label.mars_search_state_" + i));
            processingSelectedList.add(fs.selected("issue_state", String.valueOf(i)));
        }
        List<Integer> stateKeyList = new ArrayList<Integer>();
        List<String> stateNameList = new ArrayList<String>();
        for (IssueStateDef issueState : stateResult)
        {
            stateKeyList.add(issueState.getStateKey());
            stateNameList.add(issueState.getStateName());
        }

        try
        {
            stateResultData.put("stateKeyList", new JSONArray(stateKeyList));
            stateResultData.put("stateNameList", new JSONArray(stateNameList));
            stateResultData.put("processingList", new JSONArray(processingList));
            stateResultData.put("processingSelectedList", new JSONArray(processingSelectedList));
            stateResultData.put("processingMode", processingMode);
        }
        catch (JSONException e)
        {
            _cat.warn("editMarsIssueGenerateStateAsync failed!", e);
        }
        TMWMUtil.setResponseDataToJSONType(cont, ve, false, stateResultData);

    }

    /**
     * Sets the detail and summary view flags of one field and answers with the detail flag as
     * stored after the update.
     */
    private void updateMarsFieldDetailViewFlagAsync(WebContext cont) throws ServerException, SkipTemplateException
    {
        Company company = TMWMUtil.getCompany(cont);
        FormSetting fs = new FormSetting(cont.getRequest());

        int companyKey = company.getCompanyKey();
        int issueTypeKey = fs.getInt("issueTypeKey", 0);
        int refNo = fs.getInt("refNo", 0);
        int fieldCategory = fs.getInt("fieldCategory", 0);
        String detailViewFlag = fs.getValue("detailViewFlag", "N");
        String summaryViewFlag = fs.getValue("detailViewFlag", "N");

        // Category 3 fields are looked up among the UDA definitions. A UDA of type 18 always gets
        // summary flag "N".
        if (fieldCategory == 3)
        {
            MarsUdaDef marsUdaDef = this._marsIF.getMarsModule(company).getMarsUda().getMarsUdaDef(issueTypeKey, refNo);
            if (marsUdaDef.getUdaType() == 18)
                summaryViewFlag = "N";

        }

        ValidationException ve = new ValidationException();

        List<MarsUdaDef> calculationUdas = this._marsIF.getMarsModule(company).getMarsUda().getAllUdaOrder(issueTypeKey)
            .stream()
            .filter(MarsUdaDef::isCalculationUDA)
            .collect(Collectors.toList());

        StringBuilder beUsedUdaName = new StringBuilder();

        // collect the calculation UDAs that refer to this field
        for (MarsUdaDef uda : calculationUdas)
        {
            // A calculation UDA counts when either of its two calculation references equals refNo.
            // Names are joined with "、", so two matches give "A、B".
            if (uda.getCalculationRefNo1() == refNo || uda.getCalculationRefNo2() == refNo)
            {
                if (beUsedUdaName.length() > 0)
                {
                    beUsedUdaName.append("、");
                }
                beUsedUdaName.append(uda.getUdaName());
            }
        }

        if (beUsedUdaName.length() > 0)
        {
            ve.addMessageWithArgs("msg.validation.delete_uda_used_by_calculation", beUsedUdaName);
        }

        // When a calculation UDA still refers to the field, nothing is updated and the JSON
        // response carries the validation message.
        if (ve.hasMessage())
        {
            TMWMUtil.setResponseDataToJSONType(cont, ve, false, null);
            return;
        }

        this._marsIF.updateMarsDetailViewFlag(companyKey, issueTypeKey, 1, refNo, fieldCategory, detailViewFlag);
        this._marsIF.updateMarsSummaryViewFlag(companyKey, issueTypeKey, 1, refNo, fieldCategory, summaryViewFlag);
        // The cached module is dropped after both flag updates and before the definitions are read
        // back below.
        this._marsIF.removeCachedMarsModule(company.getCompanyKey());

        // Stays "" for field categories other than 1 and 3.
        String detailViewFlagAfterUpdate = "";

        if (fieldCategory == 1)
        {
            MarsBiaDef marsBiaDef = this._marsIF.getMarsModule(company).getMarsBia().getMarsBiaDef(issueTypeKey, refNo);
            if (marsBiaDef.isInDetailView())
            {
                detailViewFlagAfterUpdate = "Y";
            }
            else
            {
                detailViewFlagAfterUpdate = "N";
            }
        }
        else if (fieldCategory == 3)
        {
            MarsUdaDef marsUdaDef = this._marsIF.getMarsModule(company).getMarsUda().getMarsUdaDef(issueTypeKey, refNo);
            if (marsUdaDef.isInDetailView())
            {
                detailViewFlagAfterUpdate = "Y";
            }
            else
            {
                detailViewFlagAfterUpdate = "N";
            }
        }

        JSONObject priorityResultData = new JSONObject();
        try
        {
            priorityResultData.put("detailViewFlag", detailViewFlagAfterUpdate);
        }
        catch (JSONException e)
        {
            this._cat.warn("updateMarsFieldDetailViewFlagAsync failed!", e);
        }

        TMWMUtil.setResponseDataToJSONType(cont, null, false, priorityResultData);

    }

    /**
     * Saves one or more issues from the form. "issueObjKey" may hold several comma-separated keys,
     * and the redirect target depends on the meeting discussion, "prt" and the key count.
     */
    private void doEditMarsIssue(WebContext cont)
    throws ServerException, SkipTemplateException
    {
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        CtuResourceBundle rb = user.getResourceBundle();
        Project project = null;
        int issueObjKey;
        FormSetting fs = TMWMUtil.newFormSetting(cont, false);
        boolean isEditIssuePopupWindow = fs.containsKey("isEditIssuePopupWindow");
        List<String> issueObjKeyList = CtuUtil.makeTokens(fs.getValue("issueObjKey"), ",");
        boolean isReport = fs.getValue("isReport", "N").equals("Y");

        MeetingDiscussion meetingDiscussion = computeMeetingDiscussion(cont, fs);

        String doneCmd = "mars_checkout_issue_detail";

        // A meeting discussion takes precedence over "prt" and multi-key edits when choosing
        // doneCmd. Its issue must exist, and a project is loaded only for project issues.
        if (meetingDiscussion != null)
        {
            Issue issue = _marsIF.getIssue(meetingDiscussion.getIssueObjKey());

            if (issue == null)
                throw new InvalidParameterServerException("invalid issueObjKey! " + meetingDiscussion.getIssueObjKey());

            if (issue.isProjIssue())
            {
                project = projectIF.getProject(company, issue.getRootObjKey());
            }

            doneCmd = "mars_resolve_issue?prt&meetingDiscussionID=" + meetingDiscussion.getMeetingDiscussionID();
        }
        else if (fs.containsKey("prt"))
        {
            doneCmd = "mars_resolve_issue";
        }
        else if (issueObjKeyList.size() > 1)
        {
            doneCmd = "p_view_mars_issue_list";
        }

        try
        { // edit
            // 將formsetting分離
            List<FormSetting> allFsList = this._marsIF.separateBatchUpdateMarsIssueFormSetting(company, user, fs, project, false, false, false);

            // 更新
            Collection<Integer> resultIssueObjKeyList = this._marsIF.batchUpdateMarsIssue(company, user, project, allFsList, meetingDiscussion, false);
            // Notifications, path caching and redirect parameters run only when exactly one issue
            // was updated. With several or none, doneCmd keeps the target chosen above, without
            // parameters.
            if (resultIssueObjKeyList != null && resultIssueObjKeyList.size() == 1)
            {
                issueObjKey = resultIssueObjKeyList.iterator().next();

                Issue issue = _marsIF.getIssue(issueObjKey);

                if (issue.isProjIssue())
                {
                    project = projectIF.getProject(company, issue.getRootObjKey());

                    if (project.getProjBase().isThreeTier())
                    {
                        ProjectPath pp = new ProjectPath(company, user, project);
                        cont.put("ProjectPath", pp);
                    }
                }

                if (fs.getValue("notification_flag", "N").equals("Y"))
                { // send email notification
                    String isWordFormAttached = fs.getValue("attachWordFile", "false");
                    boolean attachWordFile = isWordFormAttached.equals("true");

                    _marsIF.sendIssueEmailNotifier(fs, company, user, project, issue, "",
                                                 rb.getString("wm.label.issue.edit.notifier"),
                                                 attachWordFile);
                }

                if (fs.getValue("app_push_notification_flag", "N").equals("Y"))
                {
                    // "item_keys" is comma-separated, so "a,b" gives ["a", "b"].
                    List<String> itemKeys = Arrays.stream(fs.getValue("item_keys").split(",")).collect(Collectors.toList());
                    // The title is built from the issue type and either the report label or the
                    // edit label, depending on isReport.
                    String title = String.format(rb.getString("wm.label.app_push_notification.action_title"),
                                                 issue.getIssueType(),
                                                 isReport ? rb.getString("wm.label.mars_issue_report") : rb.getString("wm.label.edit"));
                    this.pushNotificationIF.sendIssuePushNotification(company, issue, itemKeys, title, rb);
                }

                if (meetingDiscussion != null)
                {
                    refreshMeetingOrInstanceCache(cont);
                }
                else if (fs.containsKey("prt"))
                {
                    doneCmd += ("?issueObjKey=" + issueObjKey + "&prt");
                }
                else if (project != null && project.getProjBase().isThreeTier())
                {
                    doneCmd += ("?objKey=" + issueObjKey);// 3-tier
                }
                else
                {
                    doneCmd += ("?objKey=" + issueObjKey);
                    this.cacheMarsIssuePath(cont, issueObjKey);
                    cont.put("issue", issue);
                }

                // The popup flag is appended with "?" when doneCmd is still bare and with "&" when
                // it already has parameters. For example, "mars_checkout_issue_detail?objKey=5"
                // becomes "mars_checkout_issue_detail?objKey=5&isPopupEdit=true".
                if (fs.getBool("isPopupEdit") && doneCmd.startsWith("mars_checkout_issue_detail"))
                {
                    if (doneCmd.equals("mars_checkout_issue_detail"))
                    {
                        doneCmd += ("?isPopupEdit=true");
                    }
                    else
                    {
                        doneCmd += ("&isPopupEdit=true");
                    }
                }
            }
        }
        catch (ValidationException ve)
        {
            // A popup edit answers with the validation messages as JSON. Otherwise the edit form
            // is shown again with the messages and the submitted values.
            if (isEditIssuePopupWindow)
            {
                cont.put("msg", ve.getMessage());
                TMWMUtil.setResponseDataToJSONType(cont, ve);
                return;
            }
            else
            {
                editMarsIssue(cont, fs, null, false, true);

                TMWMUtil.setValidationMessages(cont, ve.getMessages());

                TMWMUtil.setFormSetting(cont, fs);

                return;
            }
        }
        catch (Exception e)
        {
            this._cat.warn("do Edit Mars Issue failed! ", e);
            throw new ServerException(e);
        }

        // Popup edits answer with JSON and never redirect.
        if (isEditIssuePopupWindow)
        {
            JSONObject responseData = new JSONObject();
            cont.put("isOK", "Y");

            try
            {
                // This is the toString of the submitted key list, for example "[12, 15]", not the
                // keys returned by the update.
                responseData.put("issueObjKey", issueObjKeyList.toString());
            }
            catch (JSONException e)
            {
                this._cat.warn("Fail to parse json object.", e);
            }

            TMWMUtil.setResponseDataToJSONType(cont, null, false, responseData);
            return;
        }

        cont.put("Printable", fs.containsKey("prt"));

        TMWMUtil.setFormSetting(cont, fs);
        this.rm.redirectRequest(cont, TMWMUtil.buildNotificationUrl(doneCmd, "msg.done.edit_mars_issue"));
    }

    /**
     * Resolves the meeting instance from instanceID according to parentType. With 16, instanceID
     * is a meeting and its first instance base is used. With 17, it is the instance itself.
     * Otherwise it is meeting minutes. The resolved instance is written back to "instanceID".
     */
    private void meetingMarsAttachment(WebContext cont)
    throws ServerException, SkipTemplateException
    {
        User user = TMWMUtil.getUser(cont);
        Company company = TMWMUtil.getCompany(cont);
        FormSetting fs = new FormSetting(cont.getRequest());

        int instanceID = fs.getInt("instanceID", -1);
        int parentType = fs.getInt("parentType", -1);
        MeetingInstance meetingInstance = null;

        int instance = -1;
        if (instanceID > 0)
        {
            try
            {
                if (parentType == 16)
                {
                    List meetingInstanceBases = _marsIF.getMeetingInstanceBasesByMeeting(company, instanceID);
                    // An empty list throws here. The catch below reports that, like any other
                    // lookup failure, as an invalid instanceID.
                    MeetingInstanceBase meetingInstanceBase = (MeetingInstanceBase) meetingInstanceBases.get(0);
                    instance = meetingInstanceBase.getInstanceID();
                    meetingInstance = _marsIF.getMeetingInstance(instance, company);
                    fs.put("instanceID", "" + instance);
                }
                else if (parentType == 17)
                {
                    meetingInstance = _marsIF.getMeetingInstance(instanceID, company);
                }
                else
                {
                    MeetingMinutes meetingMinute = _marsIF.getMeetingMinutes(instanceID);
                    instance = meetingMinute.getInstanceID();
                    meetingInstance = _marsIF.getMeetingInstance(instance, company);
                    fs.put("instanceID", "" + instance);
                }

                if (meetingInstance == null)
                    throw new InvalidParameterServerException("invalid instanceID, ID:" + instanceID);

                this.cacheMarsMeetingInstancePath(cont, meetingInstance);
            }
            catch (Exception e)
            {
                this._cat.warn("cache Mars Meeting Instance Path error", e);
                throw new InvalidParameterServerException("invalid instanceID, ID:" + instanceID);
            }
        }
        else
        {
            // Without a positive instanceID, the instance comes from the cached meeting instance
            // path.
            meetingInstance = this.getMarsMeetingInstancePath(cont);
        }

        MarsMeetingAuthorizer marsMeetingAuthorizer = MarsMeetingAuthorizer.getInstance(meetingInstance, user);
        boolean canViewMeetingMinutes = marsMeetingAuthorizer.canViewMeetingMinutes();

        // Formal minutes are shown before draft minutes. Without either, or without view
        // permission, the request goes to the instance overview.
        if (canViewMeetingMinutes && meetingInstance.getFormalMMObjKey() > 0)
        {

            TMWMUtil.setFormSetting(cont, fs);
            this.viewMarsMeetingMinute(cont, fs);

        }
        else if (canViewMeetingMinutes && meetingInstance.getDraftMMObjKey() > 0)
        {
            // The draft key is put in the form so that the minutes view opens the draft.
            fs.putString("mmObjKey", "" + meetingInstance.getDraftMMObjKey());

            TMWMUtil.setFormSetting(cont, fs);
            this.viewMarsMeetingMinute(cont, fs);
        }
        else
        {
            this.rm.forwardRequest(cont, "mars_meeting_instance_overview");
        }
    }

}
