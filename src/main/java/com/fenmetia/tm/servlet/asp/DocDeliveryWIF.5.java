package com.fenmetia.tm.servlet.asp;
import com.fenmetia.framework.common.AccessViolationServerException;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.InvalidParameterServerException;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormBean;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.servlet.SkipTemplateException;
import com.fenmetia.framework.servlet.VirtualSession;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.DocDelivery;
import com.fenmetia.tm.data.DocDeliveryAttachment;
import com.fenmetia.tm.data.DocDeliveryProjCompany;
import com.fenmetia.tm.data.KnowledgeRoot;
import com.fenmetia.tm.data.OBSRoot;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.server.DocDeliveryIF;
import com.fenmetia.tm.server.DocDeliveryProjCompanyIF;
import com.fenmetia.tm.server.KnowledgeIF;
import com.fenmetia.tm.server.ProjectPath;
import com.fenmetia.tm.server.ResourceIF;
import com.fenmetia.tm.server.file.UploadedFile;
import com.fenmetia.tm.servlet.TMWMUtil;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import org.json.JSONArray;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.webmacro.servlet.WebContext;


@Controller
public class DocDeliveryWIF
{
    private static final Logger _cat = LoggerFactory.getLogger(DocDeliveryWIF.class);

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

    /**
     * Lists outbound deliveries that can be chosen as a source document number, both for the page
     * and as grid JSON.
     */
    private void chooseOutboundDocNo(WebContext cont)
        throws ServerException
    {
        Company company = TMWMUtil.getCompany(cont);
        ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, false);
        FormSetting<?> fs = new FormSetting<>(cont.getRequest());
        User user = TMWMUtil.getUser(cont);

        // Only the value "true", ignoring case and surrounding spaces, selects project mode.
        boolean isProjDelivery = fs.getValue("is_proj_delivery").trim().equalsIgnoreCase("true");
        int projCompanyId = fs.getInt("projCompanyId", 0);

        try {
            validateBeforeSearchDocNo(fs, user);

            List<DocDelivery> resultList = new ArrayList<>();
            List<DocDelivery> resultListForNonProjOrProjWithSpecificStatus = _docDeliveryIF
                    .loadDocDeliveryOutListForNonProjOrProjWithSpecificStatus(company, fs);
            if (isProjDelivery) {
                List<DocDelivery> resultListForProject = _docDeliveryIF.loadDocDeliveryOutList(company, pp.getProjObjKey(), fs);
                // In project mode, only rows with no project (key 0) are kept from the general
                // query. Project rows come only from the load for the cached project.
                List<DocDelivery> resultListForNonProject = resultListForNonProjOrProjWithSpecificStatus.stream().filter(d -> d.getProjObjKey() == 0).collect(Collectors.toList());
                resultList.addAll(resultListForProject);
                resultList.addAll(resultListForNonProject);
            } else {
                resultList.addAll(resultListForNonProjOrProjWithSpecificStatus);
            }

            // Rows with a blank issuing ID are removed before both the template list and the grid
            // JSON are built, so neither of them shows these rows.
            resultList.removeIf(doc -> doc.getIssuingID().isBlank());

            cont.put("resultList", resultList);
            JSONArray resultListArray = new JSONArray();

            for (DocDelivery result : resultList) {
                JSONObject resultObject = new JSONObject();
                resultObject.put("issuingID", result.getIssuingID());
                resultObject.put("serialNumber", result.getSerialNumber());
                resultObject.put("issuedAt", result.getIssuedAt());
                resultObject.put("subject", result.getSubject());
                resultObject.put("allReceptorName", result.getAllReceptorName());
                resultListArray.put(resultObject);
            }
            cont.put("resultListInGrid", resultListArray);
        } catch (ValidationException ve) {
            // On validation failure the page still renders with the messages, but "resultList" and
            // "resultListInGrid" are not set.
            TMWMUtil.setValidationMessages(cont, ve.getMessages());
        }

        cont.put("isProjDelivery", isProjDelivery);
        // The printable view is chosen by the presence of "prt", whatever its value.
        cont.put("Printable", fs.containsKey("prt"));

        TMWMUtil.setFormSetting(cont, fs);
        TMWMUtil.setDisplay(cont, null, null, "p_doc_delivery_choose_outbound_doc_no");
    }

    /**
     * Prepares the form for a new inbound delivery in the cached project, for the given project
     * company.
     */
    private void addProjDocDeliveryIn(WebContext cont)
        throws ServerException
    {
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);

        FormSetting<FormBean> fs = new FormSetting<>(cont.getRequest());
        
        int projCompanyId = fs.getInt("projCompanyId", 0);
        cont.put("projCompanyId", projCompanyId);
        
        ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);
        // The permission check runs before any add-page context is filled.
        checkProjCompanyManagementPermission(company, user, pp.getProjObjKey(), projCompanyId);
        
        cont.put("isProjDelivery", true);
        cont.put("isAdd", true);

        // A null delivery is passed because no delivery exists yet on the add page.
        cont.put("canChangeState", _docDeliveryIF.canChangeState(null, company, user, false));
        prepareProcessContext(cont);
        prepareCanEditPermissionContext(cont, null, false);

        TMWMUtil.setFormSetting(cont, fs);
        TMWMUtil.setDisplay(cont, null, "p_doc_delivery_receipt", "p_doc_delivery_in_new");
    }

    /**
     * Finds the single outbound delivery in this project that has the given issuing ID and is
     * addressed to the current project company. Its fields are returned as JSON so the inbound
     * form can be prefilled.
     */
    private void searchForOutboundDocDeliveryWithInbound(WebContext cont) throws ServerException, SkipTemplateException {
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);

        CtuResourceBundle rb = user.getResourceBundle();

        ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);

        FormSetting<?> fs = TMWMUtil.newFormSetting(cont);

        ValidationException ve = new ValidationException();

        try {
            String issuingId = fs.getValue("issuing_id");

            int currentProjCompanyId = fs.getInt("proj_company_id", 0);
            DocDeliveryProjCompany projCompany = docDeliveryProjCompanyIFImpl.getDocDeliveryProjCompany(company, pp.getProjObjKey(), currentProjCompanyId);

            // The first two characters of the project company name are the match key, and names
            // shorter than two characters are used whole. For "ABC Ltd" the key is "AB", and any
            // recipient name containing "AB" counts as a match.
            String shortCompanyName = projCompany.getCompanyName().length() >= 2 ? projCompany.getCompanyName().substring(0, 2) : projCompany.getCompanyName();

            List<DocDelivery> docDeliveryList = _docDeliveryIF.loadDocDeliveryOutList(company, pp.getProjObjKey(), new FormSetting<>())
                    .stream().filter(d -> d.getIssuingID() != null && d.getIssuingID().equals(issuingId))
                    .filter(d -> !d.isAbandoned())
                    .filter(d -> d.getProjCompanyId() != projCompany.getId())
                    .peek(d -> {
                        d.setIssuedToNames(_docDeliveryIF.convertToOrgName(company, d.getIssuedToNames()));
                        d.setIssuedCcNames(_docDeliveryIF.convertToOrgName(company, d.getIssuedCcNames()));
                    })
                    .filter(d -> {
                        for (String name : d.getIssuedToNamesList())
                            if (name.contains(shortCompanyName))
                                return true;
                        for (String name : d.getIssuedCcNamesList())
                            if (name.contains(shortCompanyName))
                                return true;
                        return false;
                    })
                    .collect(Collectors.toList());

            // Exactly one outbound delivery must match. Both zero matches and several matches end
            // with an error response and no data.
            if (docDeliveryList.size() == 0) {
                ve.addMessage(rb.getString("msg.error.doc_delivery.no_such_outbound_doc_delivery"));
                TMWMUtil.setResponseDataToJSONType(cont, ve);
                return;
            }

            if (docDeliveryList.size() != 1) {
                ve.addMessage(rb.getString("msg.error.doc_delivery.found_multiple_such_doc_delivery"));
                TMWMUtil.setResponseDataToJSONType(cont, ve);
                return;
            }

            DocDelivery docDelivery = docDeliveryList.get(0);

            // The transfer is refused when another inbound ("I") delivery with the same issuing ID
            // already exists for this project company. The current delivery key is excluded from
            // that count.
            boolean exist = _docDeliveryIF.countOtherDocDeliveryWithIssuingIdAndProjCompanyId(
                    company.getCompanyKey(),
                    docDelivery.getProjObjKey(),
                    projCompany.getId(),
                    docDelivery.getDocDeliveryKey(),
                    "I",
                    docDelivery.getIssuingID()
            ) > 0;
            if (exist) {
                ve.addMessage("msg.error.doc_delivery.found_multiple_such_doc_delivery");
                TMWMUtil.setResponseDataToJSONType(cont, ve);
                return;
            }

            // With the doc exchange module, a delivery whose method is "5" cannot be pulled into
            // the default project company (id 0).
            boolean isEDoc = "5".equals(docDelivery.getDelivery());
            if (company.hasDocExchangeModule() && (currentProjCompanyId == 0) && isEDoc) {
                ve.addMessage("msg.error.doc_delivery.e_doc_cannot_be_transferred");
                TMWMUtil.setResponseDataToJSONType(cont, ve);
                return;
            }

            JSONObject data = new JSONObject();
            data.put("issued_by_org", docDelivery.getIssuer());
            data.put("emergency_level", docDelivery.getSpeed());
            data.put("secret_level", docDelivery.getClassification());
            data.put("signature", docDelivery.getSignature());
            data.put("doc_summary", docDelivery.getDocSummary());
            data.put("subject", docDelivery.getSubject());
            data.put("descriptions", docDelivery.getDescriptions());
            data.put("progenitor", docDelivery.getIssuedToNames());
            data.put("duplicate", docDelivery.getIssuedCcNames());
            data.put("how_to_delivery", docDelivery.getDelivery());
            data.put("note", docDelivery.getNote());


            KnowledgeRoot root = knowledgeIF.getKnowledgeRoot(company);
            data.put("knowledges", docDelivery.getKnowledgeObjKeys());
            data.put("knowledges_show", root.getKnowledgesNameByKnowledgesKey(docDelivery.getKnowledgeObjKeys()));

            List<DocDeliveryAttachment> attachments = _docDeliveryIF.loadDocDeliveryAttachments(company.getCompanyKey(),
                    docDelivery.getProjObjKey(), docDelivery.getDocDeliveryKey(), false);
            data.put("extra_attachments", attachments.stream().map(DocDeliveryAttachment::getAttachObjKey).collect(Collectors.toList()));
            data.put("extra_attachment_names", attachments.stream().map(DocDeliveryAttachment::getAppLongData).collect(Collectors.toList()));

            JSONObject extraData =  new JSONObject();
            extraData.put("data", data);
            TMWMUtil.setResponseDataToJSONType(cont, ve, false, extraData);
        } catch (Exception e) {
            _cat.error("fail to search for outbound doc delivery with inbound", e);
            ve.addMessage(rb.getString("msg.error.doc_delivery.no_such_outbound_doc_delivery"));
            TMWMUtil.setResponseDataToJSONType(cont, ve);
        }
    }

    /**
     * Creates an inbound project delivery with its uploaded and copied attachments, then sends the
     * notification email.
     */
    private void doAddProjDocDeliveryIn(WebContext cont)
        throws ServerException
            , SkipTemplateException
    {
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        FormSetting<FormBean> fs = TMWMUtil.newFormSetting(cont);
        ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);
        int projCompanyId = fs.getInt("projCompanyId", 0);
        cont.put("projCompanyId", projCompanyId);

        checkProjCompanyManagementPermission(company, user, pp.getProjObjKey(), projCompanyId);

        // The key is generated before anything is saved, so that attachments can be stored under
        // it. The same key is returned even when the progenitor check fails.
        int docDeliveryKey = _docDeliveryIF.genDocDeliveryKey();
        List<UploadedFile> uploadedFiles = null;
        ValidationException uploadedFilesValidation = new ValidationException();

        // A failed upload does not stop creation. Its messages are carried in
        // uploadedFilesValidation and passed to createDocDeliveryIn, and uploadedFiles stays null.
        try {
            uploadedFiles = addAttachmentsToDocDelivery(company, user, fs, pp.getProjObjKey(), docDeliveryKey, false);
        } catch (ValidationException ve) {
            uploadedFilesValidation = ve;
        }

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
            List<Integer> extraAttachments = fs.getIntegers("extra_attachments");

            try {
                List<UploadedFile> extraFiles = _docDeliveryIF.copyExtraAttachments(company, user,
                        pp.getProjObjKey(), docDeliveryKey, extraAttachments, false);
                // Copied extra attachments are added to the list only when the upload step
                // returned one.
                if (uploadedFiles != null && extraFiles != null) {
                    uploadedFiles.addAll(extraFiles);
                }
            } catch (IOException e) {
                // An IOException while copying is recorded as a message, and creation still goes
                // ahead.
                uploadedFilesValidation.addMessage("msg.doc.doc_file_upload_failed");
            }
            _docDeliveryIF.createDocDeliveryIn(company, pp.getProjObjKey(), docDeliveryKey, user, fs, uploadedFiles, projCompanyId, uploadedFilesValidation);
            emailDocDelivery(company, user, fs, pp, docDeliveryKey);
        } catch (ValidationException ve) {
            // The add page is rebuilt first, which repeats its permission check. Its context is
            // then overlaid with the messages and the submitted form. The JSON response carries
            // only the upload messages.
            addProjDocDeliveryIn(cont);
            TMWMUtil.setValidationMessages(cont, ve.getMessages());
            TMWMUtil.setFormSetting(cont, fs);
            TMWMUtil.setDisplay(cont, null, "p_doc_delivery_receipt", "p_doc_delivery_in_new");

            TMWMUtil.setResponseDataToJSONType(cont, uploadedFilesValidation);
            return;
        }

        TMWMUtil.setDoneMessage(cont, "msg.done.create_doc_delivery_in");
        // The continue link keeps projCompanyId, so the receipt list reopens for the same project
        // company.
        TMWMUtil.setDoneButton(cont, 1, "button.continue", "p_doc_delivery_receipt" + String.format("?projCompanyId=%d", projCompanyId), "SelectedView", "p_doc_delivery_in");
        JSONObject response = new JSONObject();
        response.put("docDeliveryKey", docDeliveryKey);
        response.put("projObjKey", pp.getProjObjKey());
        TMWMUtil.setResponseDataToJSONType(cont, uploadedFilesValidation, false, response);
    }

    /**
     * Prepares the form for a new inbound delivery that belongs to no project, after the
     * cross-project permission check.
     */
    private void addDocDeliveryIn(WebContext cont)
        throws ServerException
    {

        User user = TMWMUtil.getUser(cont);

        FormSetting<?> fs = new FormSetting<>(cont.getRequest());

        checkCrossProjectPermission(user, null);

        cont.put("isProjDelivery", false);
        cont.put("isAdd", true);
        
        prepareProcessContext(cont);
        prepareCanEditPermissionContext(cont, null, true);

        TMWMUtil.setFormSetting(cont, fs);
        TMWMUtil.setDisplay(cont, null, "doc_delivery_receipt", "p_doc_delivery_in_new");
    }

    /**
     * Creates an inbound delivery with no project. Upload errors are handled as in the project
     * variant, but no extra attachments are copied.
     */
    private void doAddDocDeliveryIn(WebContext cont)
        throws ServerException
            , SkipTemplateException
    {
        
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
                
        FormSetting<FormBean> fs = TMWMUtil.newFormSetting(cont);
        ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, false);

        checkCrossProjectPermission(user, null);

        int docDeliveryKey = _docDeliveryIF.genDocDeliveryKey();
        List<UploadedFile> uploadedFiles = null;
        ValidationException uploadedFilesValidation = new ValidationException();

        try {
            // A non-project delivery is stored with project key 0 and project company id 0.
            uploadedFiles = addAttachmentsToDocDelivery(company, user, fs, 0, docDeliveryKey, false);
        } catch (ValidationException ve) {
            uploadedFilesValidation = ve;
        }

        try {
            _docDeliveryIF.checkBlankInProgenitor(user, fs);
        } catch (ValidationException ve) {
            TMWMUtil.setFormSetting(cont, fs);
            TMWMUtil.setDisplay(cont, null, "doc_delivery_receipt", "p_doc_delivery_in_new");
            JSONObject response = new JSONObject();
            response.put("docDeliveryKey", docDeliveryKey);
            TMWMUtil.setResponseDataToJSONType(cont, ve, false, response);
            return;
        }

        try {
            _docDeliveryIF.createDocDeliveryIn(company, 0, docDeliveryKey, user, fs, uploadedFiles, 0, uploadedFilesValidation);
            emailDocDelivery(company, user, fs, pp, docDeliveryKey);
        } catch (ValidationException ve) {
            addDocDeliveryIn(cont);
            TMWMUtil.setValidationMessages(cont, ve.getMessages());
            TMWMUtil.setFormSetting(cont, fs);
            TMWMUtil.setDisplay(cont, null, "doc_delivery_receipt", "p_doc_delivery_in_new");

            TMWMUtil.setResponseDataToJSONType(cont, uploadedFilesValidation);
            return;
        }

        TMWMUtil.setDoneMessage(cont, "msg.done.create_doc_delivery_in");
        TMWMUtil.setDoneButton(cont, 1, "button.continue", "doc_delivery_receipt", "SelectedView", "p_doc_delivery_in");
        JSONObject response = new JSONObject();
        response.put("docDeliveryKey", docDeliveryKey);
        TMWMUtil.setResponseDataToJSONType(cont, uploadedFilesValidation, false, response);
    }

    /**
     * Throws AccessViolationServerException when the user may not access the project company that
     * owns the delivery.
     */
    private void checkProjCompanyAccessPermission(Company company, User user, int projObjKey, DocDelivery docDelivery) throws AccessViolationServerException {
        DocDeliveryProjCompany projCompany = docDeliveryProjCompanyIFImpl.getDocDeliveryProjCompany(
                company, projObjKey, docDelivery.getProjCompanyId());
        if (!projCompany.canBeAccessedBy(user)) {
            _cat.info("user {} is not authorized to access project doc_delivery", user.getUserKey());
            throw new AccessViolationServerException("user " + user.getUserKey() + " is not authorized to access project doc_delivery");
        }
    }

    /**
     * Opens an existing inbound project delivery for editing. Requires doc_delivery_key,
     * proj_obj_key and a project path that can be resolved.
     */
    private void updateProjDocDeliveryIn(WebContext cont)
        throws ServerException
    {
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        
        FormSetting<FormBean> fs = new FormSetting<>(cont.getRequest());
        
        int docDeliveryKey = fs.getInt("doc_delivery_key", 0);
        // -1 marks a missing proj_obj_key. Together with a zero delivery key or a null project
        // path, it leads to the InvalidParameterServerException below.
        int projObjKey = fs.getInt("proj_obj_key", -1);
        ProjectPath pp = tryComputeProjectPath(cont, company, user, projObjKey);
        
        if ( docDeliveryKey != 0 && projObjKey != -1 && pp != null) {
            DocDelivery docDelivery = _docDeliveryIF.getDocDeliveryByDocDeliveryKey(company.getCompanyKey(), projObjKey, docDeliveryKey);
            checkProjCompanyAccessPermission(company, user, pp.getProjObjKey(), docDelivery);
            cont.put("KnowledgeRoot", getKnowledgeRoot(company));
            // LDAP mode is on only when the context value "isLdap" reads "Y", case-insensitively.
            boolean isLdap = "Y".equalsIgnoreCase(String.valueOf(cont.get("isLdap")));
            OBSRoot obsTree = resourceIF.getOBSTree(company.getCompanyKey(), 0, isLdap);
            cont.put("ObsRoot", obsTree);
            cont.put("docDelivery", docDelivery);
            
            cont.put("isProjDelivery", true);
            cont.put("isAdd", false);

            int projCompanyId = fs.getInt("projCompanyId", 0);
            cont.put("projCompanyId", projCompanyId);
            // E-doc deliveries in the default project company are read-only. Without the doc
            // exchange module, they become editable once the state is "3".
            boolean isDefaultProjCompany = projCompanyId == 0;
            boolean isEDoc = String.valueOf(5).equals(docDelivery.getDelivery());
            boolean isReceived = String.valueOf(3).equals(docDelivery.getState());
            boolean readOnlyForEDoc;
            if (company.hasDocExchangeModule()) {
                readOnlyForEDoc = isDefaultProjCompany && isEDoc;
            } else {
                readOnlyForEDoc = isDefaultProjCompany && isEDoc && !isReceived;
            }
            cont.put("readOnlyForEDoc", readOnlyForEDoc);
            
            prepareCanEditPermissionContext(cont, docDelivery, false);
            prepareProcessContext(cont);

            // The received date is stored as an eight-digit integer and is split as yyyymmdd, so
            // 12345678 becomes "1234-56-78". Any value whose decimal form is not exactly eight
            // digits, including 0, is shown as an empty field.
            String receivedAt = Integer.toString(docDelivery.getReceivedAt());
            fs.put("received_at", receivedAt.length() != 8 ? "" : receivedAt.substring(0, 4) + "-" + receivedAt.substring(4, 6) + "-" + receivedAt.substring(6, 8));
            
            TMWMUtil.setFormSetting(cont, fs);
            TMWMUtil.setDisplay(cont, null, "p_doc_delivery_receipt", "p_doc_delivery_in_new");
        } else {
            throw new InvalidParameterServerException("missing docDelivery Key ");
        }
    }
}
