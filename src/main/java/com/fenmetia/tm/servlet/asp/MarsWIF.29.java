package com.fenmetia.tm.servlet.asp;
import com.fenmetia.framework.common.AccessViolationServerException;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.InvalidParameterServerException;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.servlet.RequestDispatchManager;
import com.fenmetia.framework.servlet.SkipTemplateException;
import com.fenmetia.framework.servlet.VirtualSession;
import com.fenmetia.tm.data.CommonAttributeDef;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Issue;
import com.fenmetia.tm.data.IssueType;
import com.fenmetia.tm.data.MarsBia;
import com.fenmetia.tm.data.MarsModule;
import com.fenmetia.tm.data.MarsUdaDef;
import com.fenmetia.tm.data.ProjMember;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.TagFile;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.db.GenKey;
import com.fenmetia.tm.server.CompanyIF;
import com.fenmetia.tm.server.MarsIF;
import com.fenmetia.tm.server.ProjectIF;
import com.fenmetia.tm.server.ProjectPath;
import com.fenmetia.tm.server.TaskIF;
import com.fenmetia.tm.server.TopicIF;
import com.fenmetia.tm.server.UdaIF;
import com.fenmetia.tm.server.UserIF;
import com.fenmetia.tm.server.file.FileSizeLimitException;
import com.fenmetia.tm.server.file.UploadedFile;
import com.fenmetia.tm.servlet.TMWMUtil;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.apache.commons.lang3.builder.ReflectionToStringBuilder;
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
public class MarsWIF {
    private final Logger _cat = LoggerFactory.getLogger(getClass());

    @Autowired
    private VirtualSession session;

    @Autowired
    @Qualifier("ASP")
    private RequestDispatchManager rm;

    @Autowired
    private UserIF userIF = null;

    @Autowired
    private TaskIF _taskIF = null;

    @Autowired
    private TopicIF _topicIF = null;

    @Autowired
    private ProjectIF projectIF = null;

    @Autowired
    private UdaIF _udaIF = null;

    @Autowired
    private MarsIF _marsIF = null;

    @Autowired
    private CompanyIF companyIF;

    @Autowired
    private GenKey genKey;

    protected void importIssueAttachmentCategoryFromXls(WebContext cont) throws ServerException {
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);
        pp.getProject().getProjBase();

        FormSetting fs = new FormSetting<>(cont.getRequest());
        String startNumber = fs.getValue("startNumber").trim();
        int projObjKey = pp.getProjObjKey();
        if (!pp.canWork()) {
            throw new AccessViolationServerException("user "
                    + user.getUserKey() + " cannot import data to update attachment "
                    + projObjKey);
        }

        UploadedFile uFile = null;
        int issueTypeKey = fs.getInt("issueTypeKey", 0);
        try {
            ValidationException ve = new ValidationException();
            try {
                Integer.parseInt(startNumber);
            } catch (NumberFormatException e) {
                ve.addMessage("msg.validation.not_legal_org_excel_file");
                throw ve;
            }
            int newObjKey = genKey.genKey("obj_key");
            try {
                uFile = fs.getUploadedFile(companyIF.getProjectDocDir(company, projObjKey), newObjKey + "");
            } catch (FileSizeLimitException e) {
                e.printStackTrace();
            }
            if (uFile == null) {
                ve.addMessage("msg.validation.not_legal_org_excel_file");
                throw ve;
            }
            String xlsName = uFile.getOriginalFileName();
            if (!xlsName.endsWith(".xls") && !xlsName.endsWith(".xlsx")) {
                ve.addMessage("msg.validation.not_legal_org_excel_file");
                throw ve;
            }
            _marsIF.importIssueAttachmentCategoryFromExcel(company, user, projObjKey, uFile.getFile(), fs, issueTypeKey);
        } catch (ValidationException ve) {
            TMWMUtil.setValidationMessages(cont, ve.getMessages());
            TMWMUtil.setFormSetting(cont, fs);
            MarsModule marsModule = _marsIF.getMarsModule(company);
            cont.put("issueTypeKey", issueTypeKey);
            List<CommonAttributeDef> allAttributes = marsModule.getMarsAttributeByIssueTypeKey(issueTypeKey).getAllAttributeOrder();
            cont.put("allMarsAttributesList", allAttributes);
            cont.put("marsAttribute", marsModule.getMarsAttributeByIssueTypeKey(issueTypeKey));
            cont.get("msg");
            cont.put("Printable", fs.containsKey("prt"));
            TMWMUtil.setDisplay(cont, null, "p_upload_mars_attachment_category", "p_upload_mars_attachment_category");
            return;
        } finally {
            try {
                if (uFile != null)
                    Files.deleteIfExists(uFile.getFile().toPath());
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
        }
        cont.put("Printable", fs.containsKey("prt"));
        cont.put("editOK", "Y");
        TMWMUtil.setDoneMessage(cont, "msg.done.edit_proj_daily_report");
        TMWMUtil.setFormSetting(cont, fs);

        TMWMUtil.setDisplay(cont, null, "p_view_issues", "p_upload_mars_attachment_category");
    }


    private void setIssueArchivedFlag(WebContext cont, boolean isArchivedFlag, boolean isInProject) throws ServerException, SkipTemplateException {
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        CtuResourceBundle rb = user.getResourceBundle();
        FormSetting fs = new FormSetting<>(cont.getRequest());
        if (isInProject) {
            boolean isTwoTier = fs.getBool("is_two_tier");
            ProjectPath pp;
            if (isTwoTier) {
                int projObjKey = fs.getInt("projObjKey", -1);
                if (projObjKey < 0) {
                    throw new InvalidParameterServerException("Project is not exist.");
                }
                fs = TMWMUtil.newFormSetting(cont);
                pp = new ProjectPath(company, user, projObjKey);
                isTwoTier = pp.getProject().getProjBase().isNonSPTwoTier();
            } else {
                pp = ProjectPath.getCachedProjectPath(cont, session, true);
            }
            boolean isMarsAdmin = user.hasRole("mars_admin");
            Project proj = pp.getProject();
            if (!pp.canManage() && !(isMarsAdmin && pp.canBrowse())) {
                throw new AccessViolationServerException("user "
                        + user.getUserKey() + " cannot set form archived"
                        + proj.getProjObjKey());
            }
        }
        JSONObject responseData = new JSONObject();
        ValidationException ve = new ValidationException();
        try {
            String taskmove = fs.getValue("taskmove");
            if (taskmove.isEmpty()) {
                ve.addMessage("command error. please contact Administrator.");
            } else {
                List<String> issueKeyList = CtuUtil.makeTokens(taskmove, ",");
                if (issueKeyList.isEmpty()) {
                    ve.addMessage("None of item is selected.");
                } else {
                    responseData = _marsIF.setIssueArchivedFlag(company, user, rb, issueKeyList, isArchivedFlag, ve);
                }
            }
        } catch (Exception e) {
            throw new ServerException(e);
        }
        TMWMUtil.setResponseDataToJSONType(cont, ve, false, responseData);
    }

    /**
     * Fetches the date type fields of an issue type.
     */
    private void fetchIssueDateTypeField(WebContext cont) throws ServerException,
            SkipTemplateException {
        User user = TMWMUtil.getUser(cont);
        Company company = TMWMUtil.getCompany(cont);
        FormSetting fs = new FormSetting<>(cont.getRequest());
        JSONObject responseData = new JSONObject();
        try {
            int issueTypeKey = fs.getInt("issueTypeKey", -1);
            JSONArray dateTypeField = _marsIF.fetchIssueDateTypeFieldForAjax(
                    company, user, fs, issueTypeKey);
            responseData.put("dateTypeField", dateTypeField);
            MarsModule marsModule = _marsIF.getMarsModule(company);
            MarsBia marsBia = marsModule.getMarsAttributeByIssueTypeKey(issueTypeKey).getMarsBia();
            marsBia.setResourceBundle(user.getResourceBundle());
            responseData.put("biaNameActualFinish", marsBia.getBiaName(issueTypeKey, 6012));
            responseData.put("biaNameOwner", marsBia.getBiaName(issueTypeKey, 6003));
            responseData.put("biaNameManager", marsBia.getBiaName(issueTypeKey, 6004));
        } catch (JSONException e) {
        }
        TMWMUtil.setResponseDataToJSONType(cont, null, false, responseData);
    }

    private void fetchIssueState(WebContext cont) throws ServerException,
            SkipTemplateException {
        User user = TMWMUtil.getUser(cont);
        Company company = TMWMUtil.getCompany(cont);
        FormSetting fs = new FormSetting<>(cont.getRequest());
        JSONObject responseData = new JSONObject();
        try {
            int issueTypeKey = fs.getInt("issueTypeKey", -1);
            JSONArray issueState = _marsIF.fetchIssueStateAjax(company, user,
                    fs, issueTypeKey);
            responseData.put("issueState", issueState);
        } catch (JSONException e) {
        }
        TMWMUtil.setResponseDataToJSONType(cont, null, false, responseData);
    }


    //print preview for issue
    private void issuePrintPreview(WebContext cont) throws ServerException {
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        FormSetting<?> fs = new FormSetting<>(cont.getRequest());
        int issueObjKey = fs.getInt("issueObjKey", -1);
        Issue issue = _marsIF.getIssue(issueObjKey);
        if (issue == null) {
            throw new InvalidParameterServerException("invalid issue path!");
        }
        cacheMarsIssuePath(cont, issueObjKey);
        try {
            String htmlContent = _marsIF.prepareIssuePreview(company, user, issue, true);
            cont.put("htmlContent", htmlContent);
        } catch (Exception e) {
            _cat.error("fail to prepare issue preview", e);
        }
        cont.put("Printable", true);
        cont.put("isIncludeSubpageOnly", true);
        TMWMUtil.setFormSetting(cont, fs);
        TMWMUtil.setDisplay(cont, null, "mars_issue_print_preview", "mars_issue_print_preview");
    }

    private void marsSettingEditIssueTypeGroup(WebContext cont) throws AccessViolationServerException {
        User user = TMWMUtil.getUser(cont);
        Company company = TMWMUtil.getCompany(cont);
        FormSetting fs = new FormSetting<>(cont.getRequest());
        int issueTypeGroupKey = fs.getInt("issueTypeGroupKey", 0);
        if (!user.hasRole("mars_admin") && !user.isAdmin() && !user.hasRole("super_user")) {
            throw new AccessViolationServerException("Access deny, user "
                    + user.getUserKey() + " can't edit issue type group setting");
        }
        List<IssueType> issueTypeList = null;
        MarsModule marsModule = null;
        Map processesMap = new HashMap();
        Map statesMap = new HashMap();
        try {
            marsModule = _marsIF.getMarsModule(company);
            issueTypeList = _marsIF.getIssueTypesByGroup(company.getCompanyKey(), issueTypeGroupKey);
            getTypeProcesses(issueTypeList, processesMap);
            getTypeStates(issueTypeList, statesMap);
        } catch (ServerException e) {
            _cat.warn(" issue type group edit setting page error! " + e);
        }
        cont.put("marsIssueUda", marsModule.getMarsUda());
        cont.put("processesMap", processesMap);
        cont.put("statesMap", statesMap);
        cont.put("issueTypes", issueTypeList);
        Map<String, Object> issueTypeGroupData = _marsIF.getIssueTypesGroupByGroupKey(company.getCompanyKey(), issueTypeGroupKey);
        cont.put("issueTypeGroup", issueTypeGroupData);
        cont.put("issueTypeGroupList", _marsIF.getIssueTypesGroup(company.getCompanyKey()));

        TMWMUtil.setFormSetting(cont, fs);
        TMWMUtil.setDisplay(cont, null, "mars_issue_setting", "mars_setting_edit_issue_type_group");
    }

    private void issueTypeGroupMoveType(WebContext cont) throws AccessViolationServerException {
        User user = TMWMUtil.getUser(cont);
        Company company = TMWMUtil.getCompany(cont);
        FormSetting fs = new FormSetting<>(cont.getRequest());
        int issueTypeGroupKey = fs.getInt("issueTypeGroupKey", 0);
        if (!user.hasRole("mars_admin") && !user.isAdmin() && !user.hasRole("super_user")) {
            throw new AccessViolationServerException("Access deny, user "
                    + user.getUserKey() + " can't edit issue type group move type setting");
        }
        cont.put("issueTypeGroupKey", issueTypeGroupKey);
        cont.put("issueTypeGroupName", _marsIF.getIssueTypesGroupByGroupKey(company.getCompanyKey(), issueTypeGroupKey).get("issueTypeGroupName"));
        cont.put("issueTypeGroupList", _marsIF.getIssueTypesGroup(company.getCompanyKey()));
        cont.put("relateIssueTypeList", _marsIF.getIssueTypesByGroup(company.getCompanyKey(), issueTypeGroupKey));

        TMWMUtil.setFormSetting(cont, fs);
        TMWMUtil.setDisplay(cont, null, "mars_issue_setting", "mars_setting_issue_type_group_move_type");
    }

    private void issueTypeGroupMoveTypeAction(WebContext cont) throws SkipTemplateException {
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        CtuResourceBundle rb = user.getResourceBundle();
        FormSetting fs = new FormSetting<>(cont.getRequest());
        int currentIssueTypeGroupKey = fs.getInt("issueTypeGroupKey", 0);
        int moveIssueTypeGroupKey = fs.getInt("moveToIssueTypeGroupKey", 0);
        String moveIssueTypeList = fs.getValue("moveIssueTypeList");

        try {
            validateInputDataForIssueTypeGroupMoveType(fs, rb, company, moveIssueTypeList);
            String[] issueTypeAry = moveIssueTypeList.split(",");
            Integer[] issueTypeAry2 = new Integer[issueTypeAry.length];
            for (int i = 0; i < issueTypeAry.length; i++) {
                issueTypeAry2[i] = Integer.parseInt(issueTypeAry[i]);
            }
            _marsIF.issueTypeListMoveGroup(issueTypeAry2, currentIssueTypeGroupKey, moveIssueTypeGroupKey, company.getCompanyKey());
            cont.put("executeSuccessMsg", rb.getString("wm.label.move_issue_type.success"));
            TMWMUtil.setFormSetting(cont, fs);
            rm.forwardRequest(cont, "mars_setting_edit_issue_type_group");
            return;
        } catch (ValidationException e) {
            cont.put("issueTypeGroupKey", currentIssueTypeGroupKey);
            cont.put("issueTypeGroupName", _marsIF.getIssueTypesGroupByGroupKey(company.getCompanyKey(), currentIssueTypeGroupKey).get("issueTypeGroupName"));
            cont.put("issueTypeGroupList", _marsIF.getIssueTypesGroup(company.getCompanyKey()));
            cont.put("relateIssueTypeList", _marsIF.getIssueTypesByGroup(company.getCompanyKey(), currentIssueTypeGroupKey));
            TMWMUtil.setFormSetting(cont, fs);
            TMWMUtil.setValidationMessages(cont, e.getMessages());
        } catch (ServerException e) {
            _cat.warn(" setting issue type group move issue type", e);
            ValidationException ve = new ValidationException();
            //set some error message
            ve.addMessage("wm.label.move_issue_type.fail");
            TMWMUtil.setValidationMessages(cont, ve.getMessages());
        }


        TMWMUtil.setFormSetting(cont, fs);
        TMWMUtil.setDisplay(cont, null, "mars_issue_setting", "mars_setting_issue_type_group_move_type");
    }

    private void validateInputDataForIssueTypeGroupMoveType(FormSetting fs, CtuResourceBundle rb, Company company, String moveIssueTypeList) throws ValidationException, ServerException {
        ValidationException ve = new ValidationException();
        if (moveIssueTypeList.isEmpty()) {
            ve.addMessage("msg.validation.issue_type_group_list_null");
        }
        if (ve.hasMessage()) {
            throw ve;
        }
    }

    private void viewTaskProjIssuesDetailMode(WebContext cont) throws ServerException {
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        FormSetting fs = TMWMUtil.newFormSetting(cont);
        int issueTypeKey = fs.getInt("issue_type_key", -1);
        int projObjKey = fs.getInt("proj_obj_key", -1);
        int taskObjKey = fs.getInt("taskObjKey", -1);
        if (company == null || user == null || taskObjKey == -1 || projObjKey == -1) {
            throw new ServerException("View task's issues fail!");
        }

        ProjectPath pp = new ProjectPath(company, user, taskObjKey);

        cont.put("ProjectPath", pp);
        cont.put("issueTypeKey", issueTypeKey);
        cont.put("companyKey", company.getCompanyKey());
        cont.put("userKey", user.getUserKey());
        cont.put("projObjKey", projObjKey);
        cont.put("taskObjKey", taskObjKey);
        MarsModule marsModule = _marsIF.getMarsModule(company);
        List<MarsUdaDef> udaList = marsModule.getMarsUda().getDetailUdaOrder(issueTypeKey);
        cont.put("marsAttribute", marsModule.getMarsAttributeByIssueTypeKey(issueTypeKey));
        cont.put("marsAttributeDetailOrder", _marsIF.getMarsModule(company).getMarsAttributeByIssueTypeKey(issueTypeKey).getDetailAttributeOrder());

        _cat.debug("view proj issue");
        List<CommonAttributeDef> abo = _marsIF.getMarsModule(company).getMarsAttributeByIssueTypeKey(issueTypeKey).getDetailAttributeOrder();
        if (_cat.isDebugEnabled()){
            for (CommonAttributeDef cad : abo){
                _cat.debug(ReflectionToStringBuilder.toString(cad));
            }
        }
        cont.put("udaList", udaList);
        List<Issue> orderedProjIssues = new ArrayList<Issue>();
        FormSetting<?> queryFs = new FormSetting<>();
        queryFs.put("keyProjects", Integer.toString(pp.getProjObjKey()));
        queryFs.put("isProjLimitSearch", "1");
        queryFs.put("issue_type_key", Integer.toString(issueTypeKey));
        projectIF.getProject(company, pp.getProjObjKey());
        List<Issue> allQueriedProjIssues = null;
        try {
            queryFs.put("no_worksheet_issue", "Y");
            allQueriedProjIssues = _marsIF.queryMarsIssue(company, user, queryFs);
        } catch (ValidationException e) {
            throw new ServerException("Validation fail! : " + e.getMessage());
        }

        // filter out issue from unauthorized projects
        List<Issue> filteredProjIssues = _marsIF.filterIssueByProject(company, user, allQueriedProjIssues);

        Map<Integer, List<Issue>> issueMapByParentKey = _marsIF.getIssueMapByParentKey(filteredProjIssues);
        List<Issue> childIssueList = issueMapByParentKey.get(taskObjKey);
        if (childIssueList != null) {
            orderedProjIssues = sortIssuesByWbsLocation(_marsIF, _topicIF, childIssueList, user, projectIF.getProject(company, pp.getProjObjKey()));
        }
        ArrayList<String> udaUserList = new ArrayList<String>(10);
        StringBuilder objSb = new StringBuilder("{");
        for (MarsUdaDef udaDef : udaList) {
            if (udaDef.getRefNo() < 0) {
                continue;
            }
            if (udaDef.getType() == 4) {
                for (Issue issue : orderedProjIssues) {
                    String udaValue = issue.getUdaValue(udaDef.getRefNo());
                    List<String> userIds = CtuUtil.makeTokens(udaValue, ",");
                    for (String userId : userIds) {
                        if (udaUserList.contains(userId)) {
                            continue;
                        } else {
                            User udaUser = userIF.getUserByUserID(company, userId);
                            if (udaUser == null) {
                                continue;
                            }
                            if(!udaUserList.isEmpty()) {
                                objSb.append(",");
                            }
                            objSb.append(JSONObject.quote(userId)).append(":").append(JSONObject.quote(udaUser.getUserName() + "(" + userId + ")"));
                            udaUserList.add(userId);
                        }
                    }
                }
            }
        }
        List<ProjMember> memList = pp.getProject().getProjTeam().getProjMembers();
        for (ProjMember mem : memList) {
            if (udaUserList.contains(mem.getId())) {
                continue;
            }
            if(!udaUserList.isEmpty()) {
                objSb.append(",");
            }
            objSb.append(JSONObject.quote(mem.getId())).append(":").append(JSONObject.quote(mem.getName() + "(" + mem.getId() + ")"));
            udaUserList.add(mem.getId());
        }
        if (objSb.length()!=0){
            objSb.append("}");
        }
        cont.put("udaUserNameMapping", objSb);
        boolean qualityIssueBtn = false;
        List<TagFile> fileList = _udaIF.getMarsTagFiles(issueTypeKey, 0);
        if ("Y".equals(pp.getProject().getProjBase().getQualityIssueEnabledFlag()) && fileList != null && !fileList.isEmpty()) {
            qualityIssueBtn = true;
        }
        cont.put("qualityIssueBtn", qualityIssueBtn);
        IssueType issueType = _marsIF.getIssueType(issueTypeKey);
        cont.put("isIssueProcessingModeStatus", issueType.isIssueProcessingModeStatus());
        cont.put("isIssueProcessingModeProcess", issueType.isIssueProcessingModeProcess());
        cont.put("isActionProcessingModeProcess", issueType.isActionProcessingModeProcess());
        String isAddMode = fs.getValue("mode", "");
        cont.put("isAddMode", isAddMode);
        int stateKey = fs.getInt("stateKey", -1);
        cont.put("stateKey", stateKey);
        String lightColor = fs.getValue("light", "");
        cont.put("lightColor", lightColor);

        Project project1 = pp.getProject();
        cont.put("ViewProject", project1);
        cont.put("taskIndexName", _taskIF.getTaskBase(company.getCompanyKey(), taskObjKey).getName());
        TMWMUtil.setFormSetting(cont, fs);
        TMWMUtil.setDisplay(cont, null, "p_view_issues", "p_task_issue_page");
    }
}
