package com.fenmetia.tm.servlet.asp;

import com.fenmetia.framework.common.AccessViolationServerException;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.FileUtil;
import com.fenmetia.framework.common.InvalidParameterServerException;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormBean;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.servlet.SkipTemplateException;
import com.fenmetia.framework.servlet.VirtualSession;
import com.fenmetia.tm.data.CommonAttributeDef;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Issue;
import com.fenmetia.tm.data.IssueType;
import com.fenmetia.tm.data.MarsIssueAuthorizer;
import com.fenmetia.tm.data.MarsModule;
import com.fenmetia.tm.data.MarsUdaDef;
import com.fenmetia.tm.data.OBSRoot;
import com.fenmetia.tm.data.ProjMember;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.TagFile;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.UserBrief;
import com.fenmetia.tm.data.WorkPackage;
import com.fenmetia.tm.server.CompanyIF;
import com.fenmetia.tm.server.KnowledgeIF;
import com.fenmetia.tm.server.MarsIF;
import com.fenmetia.tm.server.ProjectIF;
import com.fenmetia.tm.server.ProjectPath;
import com.fenmetia.tm.server.PushNotificationIF;
import com.fenmetia.tm.server.ResourceIF;
import com.fenmetia.tm.server.TaskFlowIF;
import com.fenmetia.tm.server.TopicIF;
import com.fenmetia.tm.server.UdaIF;
import com.fenmetia.tm.server.UserIF;
import com.fenmetia.tm.server.file.UploadedFile;
import com.fenmetia.tm.servlet.TMWMUtil;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;
import org.json.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.webmacro.servlet.WebContext;

@Controller
public class MarsWIF {

    @Autowired
    private VirtualSession session;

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
	private KnowledgeIF knowledgeIF = null;
	
    @Autowired
	private ResourceIF resourceIF = null;

    @Autowired
	private TaskFlowIF taskFlowIF = null;

    @Autowired
	private CompanyIF companyIF;
    
    @Autowired
    private PushNotificationIF pushNotificationIF;
    
	@SuppressWarnings("deprecation")
	private void viewProjTaskIssues(WebContext cont) throws ServerException {
		final Company company = TMWMUtil.getCompany(cont);
		final User user = TMWMUtil.getUser(cont);
		FormSetting fs = TMWMUtil.newFormSetting(cont);
		final int taskObjKey = fs.getInt("taskObjKey", -1);
		final int issueTypeKey = fs.getInt("issueTypeKey", -1);

		if (company == null || user == null || taskObjKey == -1) {
			throw new ServerException("View task's issues fail!");
		}

		ProjectPath pp = new ProjectPath(company, user, taskObjKey);

        IssueType issueType = _marsIF.getIssueType(issueTypeKey);
        boolean isIssueProcessingModeStatus = issueType.isIssueProcessingModeStatus();
        cont.put("isIssueProcessingModeStatus", isIssueProcessingModeStatus);
        cont.put("isIssueProcessingModeProcess", issueType.isIssueProcessingModeProcess());
		cont.put("pp", pp);
		cont.put("companyKey", company.getCompanyKey());
		cont.put("userKey", user.getUserKey());
		cont.put("projObjKey", pp.getProjObjKey());
		cont.put("taskObjKey", taskObjKey);
		cont.put("issueTypeKey", issueTypeKey);
		cont.put("issueTypeName", _marsIF.getIssueType(issueTypeKey).getIssueTypeName());
        MarsModule marsModule = _marsIF.getMarsModule(company);
		cont.put("marsAttribute", marsModule.getMarsAttributeByIssueTypeKey(issueTypeKey));
		cont.put("marsAttributeDetailOrder", marsModule.getMarsAttributeByIssueTypeKey(issueTypeKey).getDetailAttributeOrder());
        List<MarsUdaDef> udaList = marsModule.getMarsUda().getDetailUdaOrder(issueTypeKey);
        cont.put("udaList", udaList);

        List<Issue> orderedProjIssues = new ArrayList<>();
        {
            FormSetting<FormBean> queryFs = new FormSetting<>();
            queryFs.put("keyProjects", Integer.toString(pp.getProjObjKey()));
            queryFs.put("isProjLimitSearch", "1");
            queryFs.put("issue_type_key", Integer.toString(issueTypeKey));
            projectIF.getProject(company, pp.getProjObjKey());

            List<Issue> allQueriedProjIssues;
            try {
                queryFs.put("no_worksheet_issue", "Y");
                allQueriedProjIssues = _marsIF.queryMarsIssue(company, user, queryFs);
            } catch (ValidationException e) {
                throw new ServerException("Validation fail! : " + e.getMessage());
            }

            List<Issue> filteredProjIssues = _marsIF.filterIssueByProject(company, user, allQueriedProjIssues);
            Map<Integer, List<Issue>> issueMapByParentKey = _marsIF.getIssueMapByParentKey(filteredProjIssues);
            List<Issue> childIssueList = issueMapByParentKey.get(taskObjKey);
            if (childIssueList != null) {
                orderedProjIssues = sortIssuesByWbsLocation(_marsIF, _topicIF, childIssueList, user, projectIF.getProject(company, pp.getProjObjKey()));
            }
        }

		/**
		 * udaUserNameMapping JSON: key userID, value "userName(userID)"
		 * */
		ArrayList<String> udaUserList = new ArrayList<>(10);
		HashMap<String, User> memoUdaUser = new HashMap<>();

		StringBuilder objSb = new StringBuilder("{");
		for (MarsUdaDef udaDef : udaList) {
			if (udaDef.getRefNo() < 0 || udaDef.getType() != 4) {
				continue;
			}
			for (Issue issue : orderedProjIssues) {
				String udaValue = issue.getUdaValue(udaDef.getRefNo());
				List<String> userIds = CtuUtil.makeTokens(udaValue, ",");
				for (String userId : userIds) {
					if (udaUserList.contains(userId)) {
						continue;
					}
					User udaUser = memoUdaUser.computeIfAbsent(userId, new Function<String, User>() {
						@Override
						public User apply(String userId) {
							try {
								return userIF.getUserByUserID(company, userId);
							} catch (ServerException e) {
								// ignore
							}
							return null;
						}
					});

					if (udaUser == null) {
						continue;
					}
					if (!udaUserList.isEmpty()) {
						objSb.append(",");
					}
					objSb.append("\"").append(userId).append("\":\"")
							.append(udaUser.getUserName())
							.append("(").append(userId).append(")\"");
					udaUserList.add(userId);
				}
			}
		}

		List<ProjMember> memList =  pp.getProject().getProjTeam().getProjMembers();
		for (ProjMember mem : memList) {
			if (udaUserList.contains(mem.getId())) {
				continue;
			}
			if (!udaUserList.isEmpty()) {
				objSb.append(",");
			}
			objSb.append("\"").append(mem.getId()).append("\":\"")
					.append(mem.getName())
					.append("(").append(mem.getId()).append(")\"");
			udaUserList.add(mem.getId());
		}

		if (objSb.length() != 0) {
			objSb.append("}");
		}
		cont.put("udaUserNameMapping", objSb);

		boolean issueBtn = false;
		List<TagFile> fileList = _udaIF.getMarsTagFiles(issueTypeKey, 0);
		if ("Y".equals(pp.getProject().getProjBase().getQualityIssueEnabledFlag()) && fileList != null && !fileList.isEmpty()) {
			issueBtn = true;
		}
		cont.put("qualityIssueBtn", issueBtn);

		TMWMUtil.setFormSetting(cont, fs);
		TMWMUtil.markAsAjaxPage(cont);
		TMWMUtil.setSubPage(cont, "p_view_task_issues");
	}

    public static List<Issue> sortIssuesByWbsLocation(MarsIF marsIF, TopicIF topicIF, List<Issue> allIssues, User user, Project project) throws ServerException {
        List<Issue> orderedProjIssues = new ArrayList<>();
        Map<Integer, List<Issue>> issueMapByParentKey = marsIF.getIssueMapByParentKey(allIssues);
        /* issues by wbs location */
        List<WorkPackage> allSpecWorkPackageList =
                topicIF.getAllSpecWorkPackage(project, user, false, project.getProjObjKey(), false, false, true, true);
        List<Issue> issuesBelowProjectNode = issueMapByParentKey.get(project.getProjObjKey());
        if (issuesBelowProjectNode != null) { orderedProjIssues.addAll(issuesBelowProjectNode); }
        for (WorkPackage childSpecWp : allSpecWorkPackageList) {
            List<Issue> issuesBelowWorkItemNode = issueMapByParentKey.get(childSpecWp.getWorkPackageKey());
            if (issuesBelowWorkItemNode != null) { orderedProjIssues.addAll(issuesBelowWorkItemNode); }
        }
        /* end of issues by wbs location */
        return orderedProjIssues;
    }

    private void viewProjIssueGeneral(WebContext cont)
            throws ServerException {
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        FormSetting fs = TMWMUtil.newFormSetting(cont);
        int issueObjKey = fs.getInt("issueObjKey", -1);

        Issue issue = _marsIF.getIssue(issueObjKey);
        if (issue == null) {
            throw new InvalidParameterServerException("invalid issueObjKey key! " + issueObjKey);
        }

        ProjectPath pp = projectIF.computeProjectPath(cont, session, fs, true);
        if(pp.getObjKey() != issue.getRootObjKey()){
            // the computed path does not point at the issue's root, rebuild it from the issue's parent
            pp = new ProjectPath(company, user, issue.getParentObjKey());
            ProjectPath.cacheProjectPath(cont, session, pp);
        }
        Project project = pp.getProject();

        boolean isLdap = "Y".equalsIgnoreCase(String.valueOf((Object) cont.get("isLdap")));
        OBSRoot obsRoot = resourceIF.getOBSTree(company.getCompanyKey(), user.getOrgType(), isLdap);
        List<UserBrief> issueToDoOwners = taskFlowIF.getTodoOwnersByObjKey(company.getCompanyKey(), issue.getIssueObjKey(), 10);
        MarsIssueAuthorizer issueAuthorizer = MarsIssueAuthorizer.getInstance(issue, user, obsRoot, project, issueToDoOwners, _marsIF, companyIF);

        if (!issueAuthorizer.canView()) {
            throw new AccessViolationServerException("Access deny, user " + user.getUserKey() + " can't view issue");
        }

        MarsModule marsModule = _marsIF.getMarsModule(company);

        /*
         * for UI layout, fragment the detail block
         */
        List<CommonAttributeDef> marsDetailAttributeOrder = marsModule.getMarsAttributeByIssueTypeKey(issue.getIssueTypeKey()).getDetailAttributeOrder();
        List<CommonAttributeDef> basicAttrOrder = new ArrayList<>();
        List<CommonAttributeDef> settingAttrOrder = new ArrayList<>();
        List<CommonAttributeDef> controlAttrOrder = new ArrayList<>();
        for (CommonAttributeDef cad : marsDetailAttributeOrder) {
            if (cad.getRefNo() == 6019) {
                settingAttrOrder.add(cad);
            }
            else if (cad.getRefNo() == 6007
                    || cad.getRefNo() == 6006
                    || cad.getRefNo() == 6018) {
                controlAttrOrder.add(cad);
            }
            else {
                basicAttrOrder.add(cad);
            }
        }

        cont.put("marsAttribute", marsModule.getMarsAttributeByIssueTypeKey(issue.getIssueTypeKey()));
        cont.put("basicAttrOrder", basicAttrOrder);
        cont.put("settingAttrOrder", settingAttrOrder);
        cont.put("controlAttrOrder", controlAttrOrder);

        cont.put("project", project);
        cont.put("issue", issue);
        cont.put("knowledgeRoot", knowledgeIF.getKnowledgeRoot(company));
        cont.put("issueAuthorizer", issueAuthorizer);
        cont.put("isInCharge",
                taskFlowIF.isInChargeOfTheObject(project, user, issue, true));

        TMWMUtil.setFormSetting(cont, fs);
        TMWMUtil.markAsAjaxPage(cont);
        TMWMUtil.setSubPage(cont, "p_view_issue_general");
    }

    private void showProjIssueUploadWindow(WebContext cont)
            throws ServerException{
        FormSetting fs = TMWMUtil.newFormSetting(cont);
        int projObjKey = fs.getInt("projObjKey", -1);
        int issueTypeKey = fs.getInt("issueTypeKey", -1);
        cont.put("projObjKey", projObjKey);
        cont.put("issueTypeKey", issueTypeKey);
        cont.put("parentDialogId", fs.getValue("parent_dialog_id"));
        TMWMUtil.setFormSetting(cont, fs);
        TMWMUtil.markAsAjaxPage(cont);
        TMWMUtil.setSubPage(cont, "p_view_issue_batch_create_k");
    }

    private void downloadIssueSampleXls(WebContext cont)
            throws ServerException, SkipTemplateException {
        ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);
        User user = TMWMUtil.getUser(cont);
        Company company = TMWMUtil.getCompany(cont);
        FormSetting fs = new FormSetting(cont.getRequest());
        int issueTypeKey = fs.getInt("issueTypeKey", -1);

        boolean isUpdateMode = !fs.getValue("updateMode").isEmpty();
        _marsIF.convertIssueContentForXls(company, user, fs, pp.getProject(), issueTypeKey, isUpdateMode);
        String filePath = _marsIF.createIssueSampleXls(company, user, fs, issueTypeKey);
        File file = null;
        try {
            file = new File(filePath);
            SimpleFiles.sendFile(cont, file, "sample.xls", "application/octet-stream");
        } finally {
            file.delete();
        }
    }

    private void batchCreateIssueFromXls(WebContext cont)
            throws ServerException, SkipTemplateException {
        User user = TMWMUtil.getUser(cont);
        Company company = TMWMUtil.getCompany(cont);
        FormSetting fs = new FormSetting(cont.getRequest());
        CtuResourceBundle rb = user.getResourceBundle();

        int projObjKey = fs.getInt("projObjKey", -1);
        int issueTypeKey = fs.getInt("issueTypeKey", -1);
        UploadedFile uFile = null;
        try {
            uFile = TMWMUtil.getUploadedFile(fs, companyIF.getTmpDir(company));
            if (uFile == null) {
                throw new ValidationException(rb.getString("msg.validation.not_legal_org_excel_file"));
            }
            _marsIF.importIssueDataFromXls(company, user, uFile, projObjKey, issueTypeKey, rb);

            JSONObject responseData = new JSONObject();
            responseData.put("DoneMsg", "");
            TMWMUtil.setResponseDataToJSONType(cont, new ValidationException(), false, responseData);
        }catch (ValidationException ve) {
            cont.put("msg", ve.getMessage());
            TMWMUtil.setResponseDataToJSONType(cont, ve);
        } catch (ServerException se) {
            throw se;
        } catch (Exception e) {
            throw new ServerException(e);
        } finally {
            FileUtil.deleteFile(uFile);
        }
    }

    private void importIssueDataFromExcel(WebContext cont) throws SkipTemplateException, ServerException {
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        CtuResourceBundle rb = user.getResourceBundle();
        ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);
        FormSetting<?> queryFs = TMWMUtil.newFormSetting(cont);
        Project project = pp.getProject();
        boolean isCreate = !queryFs.containsKey("isUpdate");
        int issueTypeKey = queryFs.getInt("issueTypeKey", -1);
        int parentObjKey = queryFs.getInt("objKey", pp.getObjKey());

        if (!queryFs.containsKey("issueTypeKey")) {
            throw new InvalidParameterServerException("issueTypeKey: " + issueTypeKey);
        }

        if (!pp.canWork()) {
            throw new AccessViolationServerException("user " + user.getUserKey() + " cannot create task from csv on project " + pp.getProjObjKey());
        }
        UploadedFile uFile = null;
        try {
            uFile = TMWMUtil.getUploadedFile(queryFs, companyIF.getTmpDir(company));
            if (uFile == null) {
                throw new ValidationException(rb.getString("msg.validation.not_legal_org_excel_file"));
            }
            _marsIF.importIssueDataFromExcel(company, user, project, issueTypeKey, parentObjKey, isCreate, uFile.getFile());

            JSONObject responseData = new JSONObject();
            responseData.put("DoneMsg", "");
            TMWMUtil.setResponseDataToJSONType(cont, new ValidationException(), false, responseData);
        } catch (ValidationException ve) {
            cont.put("msg", ve.getMessage());
            TMWMUtil.setResponseDataToJSONType(cont, ve);
            return;
        } catch (ServerException se) {
            throw se;
        } catch (Exception e) {
            throw new ServerException(e);
        } finally {
            FileUtil.deleteFile(uFile);
        }

        projectIF.removeCachedProject(company.getCompanyKey(), pp.getProjObjKey());
        pp.resetCachedProject(cont, session);

        TMWMUtil.setResponseDataToJSONType(cont, null);
    }

    private void editProjMarsIssueNotification(WebContext cont) throws ServerException {
        final Company company = TMWMUtil.getCompany(cont);
        FormSetting fs = TMWMUtil.newFormSetting(cont);
        int issueObjKey = fs.getInt("issueObjKey", -1);

        Issue issue = _marsIF.getIssue(issueObjKey);
        if (issue == null) {
            throw new InvalidParameterServerException("invalid issueObjKey key! " + issueObjKey);
        }
        cont.put("issue", issue);
        cont.put("issueObjKey", issueObjKey);
        cont.put("parentDialogId", fs.getValue("parent_dialog_id"));
        cont.put("company", company);

        TMWMUtil.setFormSetting(cont, fs);
        TMWMUtil.markAsAjaxPage(cont);
        TMWMUtil.setSubPage(cont, "p_edit_issue_mail");
    }

    private void sendProjMarsIssueNotification(WebContext cont) throws ServerException, SkipTemplateException {
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        CtuResourceBundle rb = user.getResourceBundle();
        ValidationException ve = new ValidationException();
        FormSetting fs = TMWMUtil.newFormSetting(cont);
        int issueObjKey = fs.getInt("issueObjKey", -1);

        Issue issue = _marsIF.getIssue(issueObjKey);
        if (issue == null) {
            ve.addMessage(rb.getString("msg.send.mars.issue.notification.fail"));
            cont.put("msg", ve);
            TMWMUtil.setResponseDataToJSONType(cont, ve);
            return;
        }

        Project project = null;
        if (issue.isProjIssue()) {
            project = projectIF.getProject(company, issue.getRootObjKey());
        }

        if (fs.getValue("notification_flag", "N").equals("Y")) {
            String isWordFormAttached = fs.getValue("attachWordFile", "false");
            boolean attachWordFile = isWordFormAttached.equals("true");
            _marsIF.sendIssueEmailNotifier(fs, company, user, project, issue, "", rb.getString("wm.label.issue.notifier"), attachWordFile);
        }
        
        if (fs.getValue("app_push_notification_flag", "N").equals("Y")) {
        	List<String> itemKeys = Arrays.stream(fs.getValue("item_keys").split(",")).collect(Collectors.toList());
        	String title = String.format(rb.getString("wm.label.app_push_notification.title"), issue.getIssueType());
        	pushNotificationIF.sendIssuePushNotification(company, issue, itemKeys, title, rb);
        }
        
        TMWMUtil.setResponseDataToJSONType(cont, null, false, null);
    }

	/**
	 * Shows the page for uploading issue attachment categories.
	 **/
	protected void uploadIssueCategory(WebContext cont) throws ServerException {
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		FormSetting fs = TMWMUtil.newFormSetting(cont);

        ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);

        if(!pp.canWork()) {
            throw new AccessViolationServerException("user " + user.getUserKey() + " cannot import data to update attachment " + pp.getProjObjKey());
        }

		int issueTypeKey = fs.getInt("issue_type_key", 0);
		cont.get("msg");
		cont.put("Printable", Boolean.valueOf(fs.containsKey("prt")));
		cont.put("issueTypeKey", Integer.valueOf(issueTypeKey));
		MarsModule marsModule = _marsIF.getMarsModule(company);

        cont.put("allMarsAttributesList", marsModule.getMarsAttributeByIssueTypeKey(issueTypeKey).getAllAttributeOrder());
        cont.put("marsAttribute", marsModule.getMarsAttributeByIssueTypeKey(issueTypeKey));

		cont.put("projObjKey", pp.getProjObjKey());
		cont.put("userKey", user.getUserKey());

		TMWMUtil.setFormSetting(cont, fs);
		TMWMUtil.setDisplay(cont, null, "p_upload_mars_attachment_category", "p_upload_mars_attachment_category");
	}
}
