package com.fenmetia.tm.servlet.asp;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.InvalidParameterServerException;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormBean;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.servlet.SkipTemplateException;
import com.fenmetia.framework.servlet.VirtualSession;
import com.fenmetia.tm.data.CanRevokeProcess;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.DocDelivery;
import com.fenmetia.tm.data.DocDeliveryAttachment;
import com.fenmetia.tm.data.DocDeliveryModLog;
import com.fenmetia.tm.data.DocDeliveryProjCompany;
import com.fenmetia.tm.data.Issue;
import com.fenmetia.tm.data.Knowledge;
import com.fenmetia.tm.data.OBSRoot;
import com.fenmetia.tm.data.ProcessCounterSign;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.server.BasicValidation;
import com.fenmetia.tm.server.DocDeliveryIF;
import com.fenmetia.tm.server.DocDeliveryProjCompanyIF;
import com.fenmetia.tm.server.KnowledgeIF;
import com.fenmetia.tm.server.MarsIF;
import com.fenmetia.tm.server.ProjectPath;
import com.fenmetia.tm.server.ResourceIF;
import com.fenmetia.tm.server.TaskFlowIF;
import com.fenmetia.tm.server.file.UploadedFile;
import com.fenmetia.tm.servlet.TMWMUtil;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import org.json.JSONArray;
import org.json.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.webmacro.servlet.WebContext;

@Controller
public class DocDeliveryWIF {
    private void doUpdateProjDocDeliveryIn(WebContext cont)
            throws ServerException, SkipTemplateException {
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        FormSetting<?> fs = new FormSetting<>(cont.getRequest());
        ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);
        int docDeliveryKey = fs.getInt("doc_delivery_key", 0);
        int projObjKey = fs.getInt("proj_obj_key", -1);
        List<UploadedFile> uploadedFiles = null;
        ValidationException uploadedFilesValidation = new ValidationException();
        try {
            uploadedFiles = addAttachmentsToDocDelivery(company, user, fs, projObjKey, docDeliveryKey, false);
        } catch (ValidationException ex) {
            uploadedFilesValidation = ex;
        }

        if (docDeliveryKey == 0 || projObjKey == -1) throw new InvalidParameterServerException("missing docDelivery Key ");
        DocDelivery docDelivery = _docDeliveryIF.getDocDeliveryByDocDeliveryKey(company.getCompanyKey(), projObjKey, docDeliveryKey);
        checkProjCompanyAccessPermission(company, user, pp.getProjObjKey(), docDelivery);
        try {
            _docDeliveryIF.checkBlankInProgenitor(user, fs);
        } catch (ValidationException ve) {
            TMWMUtil.setFormSetting(cont, fs);
            TMWMUtil.setDisplay(cont, null, "p_doc_delivery_receipt", "p_doc_delivery_in_new");
            JSONObject response = new JSONObject();
            response.put("docDeliveryKey", docDeliveryKey);
            TMWMUtil.setResponseDataToJSONType(cont, ve, false, response);
            return;
        }
        try {
            _docDeliveryIF.updateDocDeliveryIn(company, docDelivery, user, fs, uploadedFiles, uploadedFilesValidation);
            emailDocDelivery(company, user, fs, pp, docDeliveryKey);
        } catch (ValidationException ve) {
            updateProjDocDeliveryIn(cont);
            TMWMUtil.setValidationMessages(cont, ve.getMessages());
            TMWMUtil.setFormSetting(cont, fs);
            TMWMUtil.setDisplay(cont, null, "p_doc_delivery_receipt", "p_doc_delivery_in_new");
            TMWMUtil.setResponseDataToJSONType(cont, uploadedFilesValidation);
            return;
        }

        int projCompanyId = fs.getInt("projCompanyId", 0);
        cont.put("projCompanyId", projCompanyId);
        TMWMUtil.setDoneMessage(cont, "msg.done.update_doc_delivery_in");
        TMWMUtil.setDoneButton(cont, 1, "button.continue", "p_doc_delivery_receipt" + String.format("?projCompanyId=%d", projCompanyId), "", "");
        JSONObject response = new JSONObject();
        response.put("docDeliveryKey", docDeliveryKey);
        response.put("projObjKey", projObjKey);
        TMWMUtil.setResponseDataToJSONType(cont, uploadedFilesValidation, false, response);

    }

    private void updateDocDeliveryIn(WebContext cont) throws ServerException {
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        FormSetting<?> fs = new FormSetting<>(cont.getRequest());
        int docDeliveryKey = fs.getInt("doc_delivery_key", 0);
        if (docDeliveryKey == 0) throw new InvalidParameterServerException("missing docDelivery Key ");
        DocDelivery docDelivery = _docDeliveryIF.getDocDeliveryByDocDeliveryKey(company.getCompanyKey(), docDeliveryKey);
        checkCrossProjectPermission(user, docDelivery);
        cont.put("KnowledgeRoot", getKnowledgeRoot(company));
        boolean isLdap = "Y".equalsIgnoreCase(String.valueOf(cont.get("isLdap")));
        OBSRoot obsTree = this.resourceIF.getOBSTree(company.getCompanyKey(), 0, isLdap);
        cont.put("ObsRoot", obsTree);
        cont.put("docDelivery", docDelivery);
        cont.put("isProjDelivery", false);
        cont.put("isAdd", false);
        boolean isEDoc = String.valueOf(5).equals(docDelivery.getDelivery());
        boolean isReceived = String.valueOf(3).equals(docDelivery.getState());


        // isEDoc: 在文使用
        // isReceived: 文件已收覽
        if (company.hasDocExchangeModule()) {
            cont.put("readOnlyForEDoc", isEDoc);
        } else {
            cont.put("readOnlyForEDoc", isEDoc && !isReceived);
        }

        prepareCanEditPermissionContext(cont, docDelivery, true);
        prepareProcessContext(cont);
        String receivedAt = Integer.toString(docDelivery.getReceivedAt());
        fs.put("received_at",
                receivedAt.length() != 8 ? "" : receivedAt.substring(0, 4) + "-" + receivedAt.substring(4, 6) + "-" + receivedAt.substring(6, 8));
        TMWMUtil.setFormSetting(cont, fs);
        TMWMUtil.setDisplay(cont, null, "doc_delivery_receipt", "p_doc_delivery_in_new");
    }

    private void doUpdateDocDeliveryIn(WebContext cont) throws ServerException, SkipTemplateException {
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        FormSetting<FormBean> fs = new FormSetting<>(cont.getRequest());
        ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, false);
        int docDeliveryKey = fs.getInt("doc_delivery_key", 0);
        if (docDeliveryKey == 0) throw new InvalidParameterServerException("missing docDelivery Key ");
        DocDelivery docDelivery = _docDeliveryIF.getDocDeliveryByDocDeliveryKey(company.getCompanyKey(), docDeliveryKey);
        List<UploadedFile> uploadedFiles = null;
        ValidationException uploadedFilesValidation = new ValidationException();
        try {
            uploadedFiles = addAttachmentsToDocDelivery(company, user, fs, docDelivery.getRootObjKey(), docDeliveryKey, false);
            for (UploadedFile f : uploadedFiles) {
                _docDeliveryIF.setDocDeliveryAttachmentIsAfterWorkflow(docDelivery, Integer.parseInt(f.getFile().getName()));
            }
            for (UploadedFile f : uploadedFiles) {
                _docDeliveryIF.setDocDeliveryAttachmentIsAfterWorkflow(docDelivery, Integer.parseInt(f.getFile().getName()));
            }
        } catch (ValidationException ex) {
            uploadedFilesValidation = ex;
        }
        try {
            boolean isDefaultCompany = docDelivery.getProjCompanyId() == 0;
            boolean eDocAndInboundFlag = String.valueOf(5).equals(docDelivery.getDelivery()) && "I".equals(docDelivery.getType());
            if (!isDefaultCompany || !eDocAndInboundFlag) {
                _docDeliveryIF.checkBlankInProgenitor(user, fs);
            }
        } catch (ValidationException ve) {
            TMWMUtil.setFormSetting(cont, fs);
            TMWMUtil.setDisplay(cont, null, "doc_delivery_receipt", "p_doc_delivery_in_new");
            JSONObject response = new JSONObject();
            response.put("docDeliveryKey", docDeliveryKey);
            TMWMUtil.setResponseDataToJSONType(cont, ve, false, response);
            return;
        }

        checkCrossProjectPermission(user, docDelivery);
        try {
            _docDeliveryIF.updateDocDeliveryIn(company, docDelivery, user, fs, uploadedFiles, uploadedFilesValidation);
            emailDocDelivery(company, user, fs, pp, docDeliveryKey);
        } catch (ValidationException ve) {
            updateDocDeliveryIn(cont);
            TMWMUtil.setValidationMessages(cont, ve.getMessages());
            TMWMUtil.setFormSetting(cont, fs);
            TMWMUtil.setDisplay(cont, null, "doc_delivery_receipt", "p_doc_delivery_in_new");
            TMWMUtil.setResponseDataToJSONType(cont, uploadedFilesValidation);
            return;
        }

        TMWMUtil.setDoneMessage(cont, "msg.done.update_doc_delivery_in");
        TMWMUtil.setDoneButton(cont, 1, "button.continue", "doc_delivery_receipt", "SelectedView", "p_doc_delivery_in");
        JSONObject response = new JSONObject();
        response.put("docDeliveryKey", docDeliveryKey);
        TMWMUtil.setResponseDataToJSONType(cont, uploadedFilesValidation, false, response);

    }

    @Autowired
    private VirtualSession session;
    @Autowired
    private DocDeliveryIF _docDeliveryIF = null;
    @Autowired
    private KnowledgeIF knowledgeIF = null;
    @Autowired
    private ResourceIF resourceIF = null;
    @Autowired
    private DocDeliveryProjCompanyIF docDeliveryProjCompanyIFImpl = null;
    @Autowired
    private TaskFlowIF taskFlowIF;
    @Autowired
    private MarsIF marsIF;

    public void validateBeforeSearchDocNo(FormSetting<?> fs, User user) throws ValidationException {
        CtuResourceBundle rb = user.getResourceBundle();
        ValidationException ve = new ValidationException();
        ValidationException ve1 = new ValidationException();
        BasicValidation.validateDate(fs, "issued_at_0", "issued_at", true, true, ve1);
        BasicValidation.validateDate(fs, "issued_at_1", "issued_at", true, true, ve1);
        if (ve1.hasMessage()) {
            fs.markLabel("issued_at_0");
            ve.addMessage("issued_at_0", rb.getString("wm.label.doc_delivery.receive_date"), false, "msg.validation.bad_date_format");
        } else {
            BasicValidation.validateDateOrder(fs, "issued_at_1", "issued_at_1", "issued_at_0", "issued_at_0",
                    rb.getString("wm.label.doc_delivery.receive_date"), true, ve);
        }
        if (ve.hasMessage()) {
            throw ve;
        }
    }

    @SuppressWarnings("Duplicates")
    private void chooseInboundDocNo(WebContext cont) throws ServerException {
        Company company = TMWMUtil.getCompany(cont);
        ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, false);
        FormSetting<?> fs = new FormSetting<>(cont.getRequest());
        User user = TMWMUtil.getUser(cont);

        boolean isProjDelivery = fs.getValue("is_proj_delivery").trim().equalsIgnoreCase("true");
        int projCompanyId = fs.getInt("projCompanyId", 0);

        try {
            validateBeforeSearchDocNo(fs, user);
            List<DocDelivery> resultList =
                    _docDeliveryIF.loadDocDeliveryInList(company, isProjDelivery ? pp.getProjObjKey() : 0,
                            projCompanyId, fs).stream()
                            .filter(d -> isProjDelivery ? d.getProjCompanyId() == projCompanyId : d.getProjCompanyId() == 0)
                            .collect(Collectors.toList());
            cont.put("resultList", resultList);
            JSONArray resultListArray = new JSONArray();
            for (DocDelivery result : resultList) {
                JSONObject resultObject = new JSONObject();
                resultObject.put("issuingID", result.getIssuingID());
                resultObject.put("serialNumber", result.getSerialNumber());
                resultObject.put("issuedAt", result.getIssuedAt());
                resultObject.put("subject", result.getSubject());
                resultObject.put("issuedByOrg", result.getIssuedByOrg());
                resultObject.put("state", result.getState());
                resultListArray.put(resultObject);
            }
            cont.put("resultListInGrid", resultListArray);
        } catch (ValidationException ve) {
            TMWMUtil.setValidationMessages(cont, ve.getMessages());
        }
        cont.put("isProjDelivery", isProjDelivery);
        cont.put("Printable", fs.containsKey("prt"));
        TMWMUtil.setFormSetting(cont, fs);
        TMWMUtil.setDisplay(cont, null, null, "p_doc_delivery_choose_inbound_doc_no");
    }

    private String computeDocDeliveryMenuTag(boolean isCrossProject, boolean isOutbound) {
        return isCrossProject ?
                (isOutbound ? "doc_delivery_dispatch" : "doc_delivery_receipt") :
                (isOutbound ? "p_doc_delivery_dispatch" : "p_doc_delivery_receipt");
    }

    private void viewDocDelivery(WebContext cont) throws ServerException, SkipTemplateException {
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        FormSetting<FormBean> fs = new FormSetting<>(cont.getRequest());
        int companyKey = company.getCompanyKey();
        int projObjKey = fs.getInt("proj_obj_key", 0);
        int docDeliveryKey = fs.getInt("doc_delivery_key", 0);
        boolean showArchivedAttachments = fs.getValue("show_archived_attachments").equals(String.valueOf('Y'));
        ProjectPath pp = tryComputeProjectPath(cont, company, user, projObjKey);
        DocDelivery docDelivery = _docDeliveryIF.getDocDeliveryByDocDeliveryKey(companyKey, docDeliveryKey);

        if (fs.containsKey("direct_from_email_link") || fs.getBool("is_cross_project")) {
            fs.putString("SelectedView", "p_doc_delivery_in");
            TMWMUtil.setProcessCommand(cont, projObjKey == 0 ? "doc_delivery" : "p_doc_delivery");
            if (projObjKey != 0 && (pp == null || docDelivery.getProjObjKey() != pp.getProjObjKey())) {
                pp = new ProjectPath(company, user, projObjKey);
                ProjectPath.cacheProjectPath(cont, session, pp);
            }
            docDelivery(cont);
        }

        List<DocDeliveryModLog> docDeliveryModLogList = _docDeliveryIF.loadDocDeliveryModLogs(companyKey, projObjKey, docDeliveryKey);
        StringBuilder knowledgeValue = new StringBuilder();
        if (docDelivery.getKnowledgeObjKeys() != null && !docDelivery.getKnowledgeObjKeys().equals("")) {
            String knowledgeObjKeys = docDelivery.getKnowledgeObjKeys();
            List<String> knowledgeObjKeysList = CtuUtil.makeTokens(knowledgeObjKeys, ",");
            int count = 0;
            for (String knowledgeObjKey : knowledgeObjKeysList) {
                int knowledgeKey = Integer.parseInt(knowledgeObjKey);
                ++count;
                Knowledge knowledge = knowledgeIF.getKnowledge(user, company, knowledgeKey);
                if (knowledge != null) {
                    knowledgeValue.append(knowledge.getName());
                    if (knowledgeObjKeysList.size() > count)
                        knowledgeValue.append(",");
                }
            }
        }
        boolean isCrossProject = projObjKey == 0;
        boolean isOutbound = docDelivery.getType().equalsIgnoreCase("O");

        //show attachments
        List<DocDeliveryAttachment> docDeliveryAttachments = _docDeliveryIF.loadDocDeliveryAttachments(company.getCompanyKey(), docDelivery.getProjObjKey(), docDeliveryKey, showArchivedAttachments);
        boolean locked = false;
        boolean isAfterWorkflow = false;
        for (DocDeliveryAttachment attachment : docDeliveryAttachments) {
            if (attachment.getIsLockedFlag().equals("Y")) {
                locked = true;
            }
            if ("Y".equals(attachment.getIsAfterWorkflow())) {
                isAfterWorkflow = true;
            }
        }
        prepareDigitalRecordOrganizationHashMap(cont, company);
        try {
            String documentId = _docDeliveryIF.getDocDeliveryDocumentId(companyKey, docDeliveryKey);
            cont.put("digitalRecordDocumentId", documentId);
        } catch (Exception ignore) {
            // query digital record document id 失敗時可以忽略
        }
        int projCompanyId = fs.getInt("projCompanyId", 0);
        cont.put("projCompanyId", projCompanyId);
        boolean isLdap = "Y".equalsIgnoreCase(String.valueOf(cont.get("isLdap")));
        OBSRoot obsTree = this.resourceIF.getOBSTree(company.getCompanyKey(), 0, isLdap);
        cont.put("ObsRoot", obsTree);
        prepareProcessContext(cont);
        Optional<Issue> lastProcessSubstitution = marsIF.findLastExecutedProcessFromProcessSubstitution(company.getCompanyKey(), docDeliveryKey, 24, docDelivery.getProcessInstanceKey());
        lastProcessSubstitution.ifPresent(issue -> cont.put("lastProcessSubstitution", issue));

        List<ProcessCounterSign> processCounterSigns = _docDeliveryIF.getDocDeliveryCounterSignObjects(docDelivery);
        String docDeliveryCounterSignDisplay = processCounterSigns.stream().map(p -> String.format("%s (%s)", p.getToUserName(), p.getToUserId())).collect(Collectors.joining(","));
        if(!docDeliveryCounterSignDisplay.isEmpty()){
            cont.put("docDeliveryCounterSignDisplay",docDeliveryCounterSignDisplay);
        }

        cont.put("knowledgeValue", knowledgeValue.toString());
        cont.put("docDeliveryAttachments", docDeliveryAttachments);
        cont.put("showArchivedAttachments", showArchivedAttachments);
        cont.put("locked", locked);
        cont.put("isAfterWorkflow", isAfterWorkflow);
        cont.put("projObjKey", projObjKey);
        cont.put("docDeliveryKey", docDeliveryKey);
        JSONArray docDeliveryAttachmentsJSON4PDF = new JSONArray();
        for (DocDeliveryAttachment attachment : _docDeliveryIF.loadDocDeliveryAttachments(company.getCompanyKey(), docDelivery.getProjObjKey(), docDeliveryKey, false)) {
            JSONObject info4Attachment = new JSONObject();
            info4Attachment.put("attachObjKey", attachment.getAttachObjKey());
            info4Attachment.put("appLongData", attachment.getAppLongData());
            docDeliveryAttachmentsJSON4PDF.put(info4Attachment);
        }
        cont.put("docDeliveryAttachmentsJSON4PDF", docDeliveryAttachmentsJSON4PDF);
        DocDeliveryProjCompany projCompany = null;
        if (projObjKey != 0)
            projCompany = docDeliveryProjCompanyIFImpl.getDocDeliveryProjCompany(company, projObjKey,
                    docDelivery.getProjCompanyId());
        cont.put("canRunProcess", _docDeliveryIF.canRunProcess(docDelivery, company, user, isCrossProject));
        cont.put("canResetProcess", _docDeliveryIF.canResetProcess(docDelivery, company, user, isCrossProject));
        cont.put("attachAccessRight", projCompany == null || projCompany.canBeAccessedBy(user));
        cont.put("canEditDocDelivery", projCompany == null || projCompany.canBeAccessedBy(user));
        cont.put("canEnterEditPage", _docDeliveryIF.canEnterEditPage(docDelivery, company, user, isCrossProject, projCompany));
        cont.put("canEditAttachment", _docDeliveryIF.canEditAttachment(docDelivery, company, user, isCrossProject, projCompany));


        /*
          在文發文，不允許操作編輯功能(根據狀態過濾)
         */
        if ("5".equals(docDelivery.getDelivery())) {
            Set<String> notAllowToEditStates = Set.of("11", "12", "13", "14");
            if (notAllowToEditStates.contains(docDelivery.getState())) {
                cont.put("canEditDocDelivery", false);
            }
        }

        cont.put("isCrossProject", isCrossProject);
        cont.put("isOutbound", isOutbound);
        cont.put("SelectedView", isOutbound ? "p_doc_delivery_out" : "p_doc_delivery_in");
        cont.put("docDelivery", docDelivery);
        cont.put("docDeliveryModLogList", docDeliveryModLogList);

        List<Issue> docDeliveryProcessIssueList = marsIF.getDocDeliveryProcessRecordList(companyKey, docDelivery.getDocDeliveryKey(), docDelivery.getType());
        cont.put("docDeliveryProcessIssueList", docDeliveryProcessIssueList);

        //組態判斷是否可以重新起單
        boolean canRevoke = false;
        if (docDeliveryProcessIssueList != null && !docDeliveryProcessIssueList.isEmpty()) {
            Issue first = docDeliveryProcessIssueList.get(0);
            List<Integer> issueObjKeys = docDeliveryProcessIssueList.stream().mapToInt(Issue::getIssueObjKey).boxed().collect(Collectors.toList());
            Map<Integer, CanRevokeProcess> canRevokeProcessData = taskFlowIF.canObjectRevokeProcess(new HashSet<>(issueObjKeys));
            if (canRevokeProcessData.containsKey(first.getIssueObjKey())) {
                CanRevokeProcess c = canRevokeProcessData.get(first.getIssueObjKey());
                canRevoke = docDelivery.getProcessInstanceKey() != 0 && first.getCreatedBy() == user.getUserKey() && c.isCanRevoke();
            }
        }
        cont.put("canRevokeProcess", canRevoke);

        getDocDeliveryAttachmentInGrid(cont, docDeliveryAttachments);
        getDocDeliveryModLogInGrid(cont, docDeliveryModLogList);
        prepareTotalContext(cont, docDelivery);
        TMWMUtil.setFormSetting(cont, fs);
        String menuTag = computeDocDeliveryMenuTag(isCrossProject, isOutbound);
        TMWMUtil.setDisplay(cont, null, menuTag, "p_view_doc_delivery");
    }

}
