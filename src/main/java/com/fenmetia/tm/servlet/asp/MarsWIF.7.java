package com.fenmetia.tm.servlet.asp;

import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.servlet.SkipTemplateException;
import com.fenmetia.framework.servlet.VirtualSession;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.IssueTypeGroup;
import com.fenmetia.tm.data.IssueTypeMenuGroup;
import com.fenmetia.tm.data.ProjIssueType;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.server.BasicValidation;
import com.fenmetia.tm.server.MarsIF;
import com.fenmetia.tm.server.ObjIF;
import com.fenmetia.tm.server.ProjectIF;
import com.fenmetia.tm.server.ProjectPath;
import com.fenmetia.tm.servlet.TMWMUtil;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.webmacro.servlet.WebContext;

@Controller
public class MarsWIF {

    private final Logger _cat = LoggerFactory.getLogger(getClass());

    @Autowired
    private VirtualSession session;

    @Autowired
    private ProjectIF projectIF = null;

    @Autowired
    private MarsIF _marsIF = null;

    @Autowired
    private ObjIF objIF;

    private void deleteMeetingRoom(WebContext cont)
            throws SkipTemplateException, ServerException {
        ValidationException ve = new ValidationException();
        FormSetting fs = new FormSetting(cont.getRequest());
        int meetingRoomKey = fs.getInt("meetingRoomKey", 0);
        if (meetingRoomKey > 0) {
            String summary = fs.getValue("summary");
            String description = fs.getValue("description");
            this._marsIF.updateMeetingRoom(meetingRoomKey, summary, description, "Y");
        } else {
            ve.addMessage("msg.validation.mars_delete_meeting_room_failed");
        }

        TMWMUtil.setResponseDataToJSONType(cont, ve);
    }

    private void updateIssueType(WebContext cont)
            throws SkipTemplateException, ServerException {
        User user = TMWMUtil.getUser(cont);
        Company company = TMWMUtil.getCompany(cont);
        ValidationException ve = new ValidationException();
        FormSetting fs = new FormSetting(cont.getRequest());
        CtuResourceBundle rb = user.getResourceBundle();

        int issueTypeKey = fs.getInt("issueTypeKey", 0);
        if (issueTypeKey > 0) {
            String name = fs.getValue("name");
            String description = fs.getValue("description");

            BasicValidation.validateStringLength(fs, "name",
                    rb.getString("wm.label.mars_issue_type_name"), false,
                    255, ve, rb);

            boolean issueTypeNameExist
                    = this._marsIF.isIssueTypeNameDuplicate(issueTypeKey, name, company.getCompanyKey());
            if (issueTypeNameExist) {
                fs.markLabel("name");
                ve.addMessage("msg.validation.issue_type_name_exist");
            }

            String codingNo = fs.getValue("codingNo");
            if (!"".equals(codingNo)) {
                boolean issueTypeCodingNoExist
                        = this._marsIF.isIssueTypeCodingNoDuplicate(issueTypeKey, codingNo, company.getCompanyKey());
                if (issueTypeCodingNoExist) {
                    fs.markLabel("codingNo");
                    ve.addMessage("msg.validation.issue_type_coding_no.exist");
                }
            }

            if (!ve.hasMessage()) {
                this._marsIF.updateIssueType(issueTypeKey, name, description, codingNo);
            }

            boolean recordTimeSheet = "Y".equals(fs.getValue("recordTimeSheet", "N"));

            this._marsIF.updateIssueTypeRecordTimeSheet(issueTypeKey, recordTimeSheet);
        } else {
            ve.addMessage("msg.validation.mars_update_issue_type_failed");
        }

        objIF.removeCachedObjectsByType(1);
        TMWMUtil.setResponseDataToJSONType(cont, ve);
    }

    private void inactiveIssueType(WebContext cont)
            throws SkipTemplateException, ServerException {
        ValidationException ve = new ValidationException();
        FormSetting fs = new FormSetting(cont.getRequest());
        int issueTypeKey = fs.getInt("issueTypeKey", 0);
        if (issueTypeKey > 0) {
            this._marsIF.updateIssueTypeInArchivedFlag(issueTypeKey, "Y");
        } else {
            ve.addMessage("msg.validation.mars_inactive_issue_type_failed");
        }

        objIF.removeCachedObjectsByType(1);
        TMWMUtil.setResponseDataToJSONType(cont, ve);
    }

    private void activeIssueType(WebContext cont)
            throws SkipTemplateException, ServerException {
        ValidationException ve = new ValidationException();
        FormSetting fs = new FormSetting(cont.getRequest());
        int issueTypeKey = fs.getInt("issueTypeKey", 0);
        int companyKey = TMWMUtil.getCompany(cont).getCompanyKey();
        if (issueTypeKey > 0) {
            this._marsIF.updateIssueTypeArchivedFlag(issueTypeKey, "N");
            if (companyKey > 0) {
                IssueTypeGroup issueTypeGroupData
                        = this._marsIF.getIssueTypeGroupByIssueTypeKey(companyKey, issueTypeKey);
                Integer[] tmpIssueTypeList = {issueTypeKey};
                this._marsIF.issueTypeListMoveGroup(tmpIssueTypeList, issueTypeGroupData.getIssueTypeGroupKey(),
                        issueTypeGroupData.getIssueTypeGroupKey(), companyKey);
            } else {
                ve.addMessage("msg.validation.mars_active_issue_type_failed");
            }
        } else {
            ve.addMessage("msg.validation.mars_active_issue_type_failed");
        }

        objIF.removeCachedObjectsByType(1);
        TMWMUtil.setResponseDataToJSONType(cont, ve);
    }

    private void inactiveProjIssueType(WebContext cont)
            throws SkipTemplateException, ServerException {
        ValidationException ve = new ValidationException();
        FormSetting fs = new FormSetting(cont.getRequest());
        Company company = TMWMUtil.getCompany(cont);
        ProjectPath projectPath = ProjectPath.getCachedProjectPath(cont, session, true);
        int projObjKey = projectPath.getProjObjKey();
        int issueTypeKey = fs.getInt("issueTypeKey", 0);
        if (projObjKey > 0 && issueTypeKey > 0) {
            this._marsIF.updateProjIssueTypeArchivedFlag(projObjKey, issueTypeKey, "Y");
        } else {
            ve.addMessage("msg.validation.mars_inactive_issue_type_failed");
        }

        this.projectIF.removeCachedProject(company.getCompanyKey(), projObjKey);
        projectPath.resetCachedProject(cont, session);
        TMWMUtil.setResponseDataToJSONType(cont, ve);
    }

    private void inactiveProjIssueAppType(WebContext cont)
            throws SkipTemplateException, ServerException {
        ValidationException ve = new ValidationException();
        FormSetting fs = new FormSetting(cont.getRequest());
        Company company = TMWMUtil.getCompany(cont);
        ProjectPath projectPath = ProjectPath.getCachedProjectPath(cont, session, true);
        int projObjKey = projectPath.getProjObjKey();
        int issueTypeKey = fs.getInt("issueTypeKey", 0);
        if (projObjKey > 0 && issueTypeKey > 0) {
            this._marsIF.updateProjIssueAppTypeArchivedFlag(projObjKey, issueTypeKey, "Y");
        } else {
            ve.addMessage("msg.validation.mars_inactive_issue_type_failed");
        }

        this.projectIF.removeCachedProject(company.getCompanyKey(), projObjKey);
        projectPath.resetCachedProject(cont, session);
        TMWMUtil.setResponseDataToJSONType(cont, ve);
    }

    private void activeProjIssueType(WebContext cont)
            throws SkipTemplateException, ServerException {
        ValidationException ve = new ValidationException();
        FormSetting fs = new FormSetting(cont.getRequest());
        Company company = TMWMUtil.getCompany(cont);
        ProjectPath projectPath = ProjectPath.getCachedProjectPath(cont, session, true);
        int projObjKey = projectPath.getProjObjKey();
        int issueTypeKey = fs.getInt("issueTypeKey", 0);
        int menuGroupKey = fs.getInt("menuGroupKey", 1);
        boolean isIssueProcessingModeProcess = _marsIF.getIssueType(issueTypeKey).isIssueProcessingModeProcess();

        if (projObjKey > 0 && issueTypeKey > 0) {
            try {
                this._marsIF.activateProjIssueTypeInMenuGroup(company.getCompanyKey(), projObjKey, issueTypeKey, menuGroupKey);
                if (isIssueProcessingModeProcess) {
                    this.projectIF.enableTaskFlowFlag(company.getCompanyKey(), projObjKey);
                }
            } catch (ServerException se) {
                ve.addMessage(se.getMessage());
            }
        } else {
            ve.addMessage("msg.validation.mars_active_issue_type_failed");
        }

        this.projectIF.removeCachedProject(company.getCompanyKey(), projObjKey);
        projectPath.resetCachedProject(cont, session);
        TMWMUtil.setResponseDataToJSONType(cont, ve);
    }

    private void activeProjIssueAppType(WebContext cont)
            throws ServerException, SkipTemplateException {
        ValidationException ve = new ValidationException();
        FormSetting fs = new FormSetting(cont.getRequest());
        Company company = TMWMUtil.getCompany(cont);
        ProjectPath projectPath = ProjectPath.getCachedProjectPath(cont, session, true);
        int projObjKey = projectPath.getProjObjKey();
        int issueTypeKey = fs.getInt("issueTypeKey", 0);
        if (projObjKey > 0 && issueTypeKey > 0) {
            this._marsIF.updateProjIssueAppTypeArchivedFlag(projObjKey, issueTypeKey, "N");
        } else {
            ve.addMessage("msg.validation.mars_active_issue_type_failed");
        }

        this.projectIF.removeCachedProject(company.getCompanyKey(), projObjKey);
        projectPath.resetCachedProject(cont, session);
        TMWMUtil.setResponseDataToJSONType(cont, ve);
    }

    private void reorderIssueType(WebContext cont)
            throws SkipTemplateException, ServerException {
        this._cat.debug("Reorder issue type start");
        TMWMUtil.getUser(cont);
        Company company = TMWMUtil.getCompany(cont);
        ValidationException ve = new ValidationException();
        FormSetting fs = new FormSetting(cont.getRequest());
        ProjectPath projectPath = ProjectPath.getCachedProjectPath(cont, session, true);
        List<ProjIssueType> projIssueType = null;
        int companyKey = company.getCompanyKey();
        int projObjKey = projectPath.getProjObjKey();

        boolean isTaskFlowEnabled = projectPath.getProject().getProjBase().isTaskFlowEnabled();

        List<IssueTypeGroup> grouplist = this._marsIF.getIssueTypesGroup(companyKey);
        for (IssueTypeGroup groupObj : grouplist) {
            projIssueType = this._marsIF.loadAllProjIssueTypesByGroupKey(companyKey,
                    projObjKey, groupObj.getIssueTypeGroupKey(), isTaskFlowEnabled, "");
            this._cat.debug("projIssueType: " + projIssueType);
            this._marsIF.updateProjIssueTypeSeqNo(companyKey, projObjKey, fs, projIssueType);
        }

        this.projectIF.removeCachedProject(companyKey, projObjKey);
        projectPath.resetCachedProject(cont, session);
        TMWMUtil.setResponseDataToJSONType(cont, ve);
    }

    private boolean isIssueTypeMenuGroupNameDuplicate(User user, int companyKey, int projObjKey, int excludeMenuGroupKey, String menuGroupName) {
        String defaultName = user.getResourceBundle().getString("wm.label.default.issue_type_menu_group").trim().toLowerCase();
        String newName = menuGroupName.trim().toLowerCase();
        for (IssueTypeMenuGroup menuGroup : this._marsIF.getIssueTypeMenuGroups(companyKey, projObjKey)) {
            if (menuGroup.getMenuGroupKey() == excludeMenuGroupKey) {
                continue;
            }
            String compareName = menuGroup.getMenuGroupName().trim().isEmpty() ? defaultName
                    : menuGroup.getMenuGroupName().trim().toLowerCase();
            if (newName.equals(compareName)) {
                return true;
            }
        }
        return false;
    }

    private void addIssueTypeMenuGroup(WebContext cont)
            throws SkipTemplateException, ServerException {
        ValidationException ve = new ValidationException();
        FormSetting fs = new FormSetting(cont.getRequest());
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        ProjectPath projectPath = ProjectPath.getCachedProjectPath(cont, session, true);
        int companyKey = company.getCompanyKey();
        int projObjKey = projectPath.getProjObjKey();
        String menuGroupName = fs.getValue("menuGroupName", "").trim();

        if ((projObjKey > 0) && (menuGroupName.length() > 0)) {
            if (isIssueTypeMenuGroupNameDuplicate(user, companyKey, projObjKey, 0, menuGroupName)) {
                ve.addMessage("msg.warn.mars_menu_group_name_duplicate");
            } else {
                this._marsIF.insertIssueTypeMenuGroup(companyKey, projObjKey, menuGroupName);
            }
        } else {
            ve.addMessage("msg.error.mars_menu_group_operation_failed");
        }

        this.projectIF.removeCachedProject(companyKey, projObjKey);
        projectPath.resetCachedProject(cont, session);
        TMWMUtil.setResponseDataToJSONType(cont, ve);
    }

    private void renameIssueTypeMenuGroup(WebContext cont)
            throws SkipTemplateException, ServerException {
        ValidationException ve = new ValidationException();
        FormSetting fs = new FormSetting(cont.getRequest());
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        ProjectPath projectPath = ProjectPath.getCachedProjectPath(cont, session, true);
        int companyKey = company.getCompanyKey();
        int projObjKey = projectPath.getProjObjKey();
        int menuGroupKey = fs.getInt("menuGroupKey", 0);
        String menuGroupName = fs.getValue("menuGroupName", "").trim();

        if ((projObjKey > 0) && (menuGroupKey > 0) && (menuGroupName.length() > 0)) {
            if (isIssueTypeMenuGroupNameDuplicate(user, companyKey, projObjKey, menuGroupKey, menuGroupName)) {
                ve.addMessage("msg.warn.mars_menu_group_name_duplicate");
            } else {
                this._marsIF.updateIssueTypeMenuGroupName(companyKey, projObjKey, menuGroupKey, menuGroupName);
            }
        } else {
            ve.addMessage("msg.error.mars_menu_group_operation_failed");
        }

        this.projectIF.removeCachedProject(companyKey, projObjKey);
        projectPath.resetCachedProject(cont, session);
        TMWMUtil.setResponseDataToJSONType(cont, ve);
    }

    private void reorderIssueTypeMenuGroup(WebContext cont)
            throws SkipTemplateException, ServerException {
        ValidationException ve = new ValidationException();
        FormSetting fs = new FormSetting(cont.getRequest());
        Company company = TMWMUtil.getCompany(cont);
        ProjectPath projectPath = ProjectPath.getCachedProjectPath(cont, session, true);
        int companyKey = company.getCompanyKey();
        int projObjKey = projectPath.getProjObjKey();
        String menuGroupKeys = fs.getValue("menuGroupKeys", "").trim();

        if ((projObjKey <= 0) || (menuGroupKeys.length() <= 0)) {
            ve.addMessage("msg.error.mars_menu_group_operation_failed");
        } else {
            try {
                List<Map<String, Object>> sortList = new ArrayList<>();
                Set<Integer> requestKeys = new HashSet<>();
                String[] keys = menuGroupKeys.split(",");
                for (int i = 0; i < keys.length; i++) {
                    int menuGroupKey = Integer.parseInt(keys[i].trim());
                    Map<String, Object> sortObj = new HashMap<>();
                    sortObj.put("menuGroupKey", menuGroupKey);
                    sortObj.put("seqNo", i + 1);
                    sortList.add(sortObj);
                    requestKeys.add(menuGroupKey);
                }

                // The requested order must cover exactly the project's current menu groups
                Set<Integer> currentKeys = new HashSet<>();
                for (IssueTypeMenuGroup menuGroup : this._marsIF.getIssueTypeMenuGroups(companyKey, projObjKey)) {
                    currentKeys.add(menuGroup.getMenuGroupKey());
                }

                if (requestKeys.equals(currentKeys)) {
                    this._marsIF.updateIssueTypeMenuGroupSortOrder(companyKey, projObjKey, sortList);
                } else {
                    ve.addMessage("msg.error.mars_menu_group_operation_failed");
                }
            } catch (NumberFormatException e) {
                ve.addMessage("msg.error.mars_menu_group_operation_failed");
            }
        }

        this.projectIF.removeCachedProject(companyKey, projObjKey);
        projectPath.resetCachedProject(cont, session);
        TMWMUtil.setResponseDataToJSONType(cont, ve);
    }

    private void deleteIssueTypeMenuGroup(WebContext cont)
            throws SkipTemplateException, ServerException {
        ValidationException ve = new ValidationException();
        FormSetting fs = new FormSetting(cont.getRequest());
        Company company = TMWMUtil.getCompany(cont);
        ProjectPath projectPath = ProjectPath.getCachedProjectPath(cont, session, true);
        int companyKey = company.getCompanyKey();
        int projObjKey = projectPath.getProjObjKey();
        int menuGroupKey = fs.getInt("menuGroupKey", 0);

        if ((projObjKey > 0) && (menuGroupKey > 0)) {
            try {
                this._marsIF.deleteIssueTypeMenuGroup(companyKey, projObjKey, menuGroupKey);
            } catch (ServerException se) {
                ve.addMessage(se.getMessage());
            }
        } else {
            ve.addMessage("msg.error.mars_menu_group_operation_failed");
        }

        this.projectIF.removeCachedProject(companyKey, projObjKey);
        projectPath.resetCachedProject(cont, session);
        TMWMUtil.setResponseDataToJSONType(cont, ve);
    }

    private void inactiveIssuePriorityByDefault(WebContext cont)
            throws SkipTemplateException, ServerException {
        ValidationException ve = new ValidationException();
        FormSetting fs = new FormSetting(cont.getRequest());
        int defaultIssuePriorityKey = fs.getInt("defaultIssuePriorityKey", 0);
        if (defaultIssuePriorityKey > 0) {
            this._marsIF.updateDefaultIssuePriorityArchivedFlag(defaultIssuePriorityKey, "Y");
        } else {
            ve.addMessage("msg.validation.mars_inactive_default_issue_priority_failed");
        }

        TMWMUtil.setResponseDataToJSONType(cont, ve);
    }

    private void activeIssuePriorityByDefault(WebContext cont)
            throws SkipTemplateException, ServerException {
        ValidationException ve = new ValidationException();
        FormSetting fs = new FormSetting(cont.getRequest());
        int defaultIssuePriorityKey = fs.getInt("defaultIssuePriorityKey", 0);
        if (defaultIssuePriorityKey > 0) {
            this._marsIF.updateDefaultIssuePriorityArchivedFlag(defaultIssuePriorityKey, "N");
        } else {
            ve.addMessage("msg.validation.mars_active_default_issue_priority_failed");
        }

        TMWMUtil.setResponseDataToJSONType(cont, ve);
    }

    private void inactiveIssuePriorityByIssueType(WebContext cont)
            throws SkipTemplateException, ServerException {
        ValidationException ve = new ValidationException();
        FormSetting fs = new FormSetting(cont.getRequest());
        int defaultIssuePriorityKey = fs.getInt("defaultIssuePriorityKey", 0);
        if (defaultIssuePriorityKey > 0) {
            this._marsIF.updateIssueTypePriorityArchivedFlag(defaultIssuePriorityKey, "Y");
        } else {
            ve.addMessage("msg.validation.mars_inactive_by_issue_type_issue_priority_failed");
        }

        TMWMUtil.setResponseDataToJSONType(cont, ve);
    }

    private void activeIssuePriorityByIssueType(WebContext cont)
            throws SkipTemplateException, ServerException {
        ValidationException ve = new ValidationException();
        FormSetting fs = new FormSetting(cont.getRequest());
        int defaultIssuePriorityKey = fs.getInt("defaultIssuePriorityKey", 0);
        if (defaultIssuePriorityKey > 0) {
            this._marsIF.updateIssueTypePriorityArchivedFlag(defaultIssuePriorityKey, "N");
        } else {
            ve.addMessage("msg.validation.mars_active_by_issue_type_issue_priority_failed");
        }

        TMWMUtil.setResponseDataToJSONType(cont, ve);
    }

    private void changeIssueTypeDefaultProcess(WebContext cont)
            throws SkipTemplateException, ServerException {
        ValidationException ve = new ValidationException();
        FormSetting fs = new FormSetting(cont.getRequest());
        int issueTypeKey = fs.getInt("issueTypeKey", 0);
        int processKey = fs.getInt("processKey", 0);
        int projObjKey = fs.getInt("objKey", 0);

        if (issueTypeKey > 0 && processKey != 0) {
            this._marsIF.setDefaultIssueProcess(projObjKey, issueTypeKey, processKey, "Y");
        } else {
            ve.addMessage("msg.validation.mars_change_issue_type_default_process_failed");
        }

        TMWMUtil.setResponseDataToJSONType(cont, ve);
    }

    private void batchAddIssueTypeProcess(WebContext cont)
            throws SkipTemplateException, ServerException {
        ValidationException ve = new ValidationException();
        FormSetting fs = new FormSetting(cont.getRequest());
        int issueTypeKey = fs.getInt("issueTypeKey", 0);
        List<String> processKeyList = CtuUtil.makeTokens(fs.getValue("processKeys"), ",");
        List<Integer> addProcessKeys = null;
        JSONObject reMap = new JSONObject();

        if (issueTypeKey > 0 && processKeyList.size() != 0) {
            addProcessKeys = this._marsIF.batchCreateIssueProcess(issueTypeKey, processKeyList);
        } else {
            ve.addMessage("msg.validation.mars_add_issue_type_process_failed");
        }

        try {
            reMap.put("newProcessKeys", new JSONArray(addProcessKeys));
        } catch (JSONException e) {
            this._cat.warn("Batch Add IssueType Process failed!", e);
        }

        TMWMUtil.setResponseDataToJSONType(cont, ve, false, reMap);
    }

}
