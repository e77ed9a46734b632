package com.fenmetia.tm.servlet.asp;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.FileUtil;
import com.fenmetia.framework.common.InvalidParameterServerException;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.common.ValidationMessage;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.servlet.RequestDispatchManager;
import com.fenmetia.framework.servlet.SkipTemplateException;
import com.fenmetia.framework.servlet.VirtualSession;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.DocConfidentiality;
import com.fenmetia.tm.data.DocSecurityRule;
import com.fenmetia.tm.data.DocServer;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.WorkPackage;
import com.fenmetia.tm.server.BasicValidation;
import com.fenmetia.tm.server.CompanyIF;
import com.fenmetia.tm.server.DocIF;
import com.fenmetia.tm.server.DocSecurityIF;
import com.fenmetia.tm.server.ProjectPath;
import com.fenmetia.tm.server.TopicIF;
import com.fenmetia.tm.server.file.UploadedFile;
import com.fenmetia.tm.servlet.TMWMUtil;
import java.io.File;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Controller;
import org.webmacro.servlet.WebContext;

@Controller
public class ProjectDocWIF {

    private static final Logger _cat = LoggerFactory.getLogger(ProjectDocWIF.class);
    @Autowired
    private VirtualSession session;
    @Autowired
    @Qualifier("ASP")
    private RequestDispatchManager rm;
    @Autowired
    private CompanyIF companyIF = null;
    @Autowired
    private DocIF docIF = null;
    @Autowired
    private DocSecurityIF docSecurityIF = null;
    @Autowired
    private TopicIF topicIF = null;
    @Autowired
    private FileUtil fileUtil;

    /**
     * Updates one rule of a document security policy. Only companies with the doc security module
     * may do this. Invalid input re-displays the update form with its messages.
     */
    private void doUpdateDocSecurityRule(WebContext cont) throws ServerException, SkipTemplateException {
        //check company
        Company company = TMWMUtil.getCompany(cont);
        if (!company.hasDocSecurityModule()) {
            TMWMUtil.setWarning(cont, "msg.access_violation");
            TMWMUtil.setDisplay(cont, null, null, "warning");
            return;
        }
        User user = TMWMUtil.getUser(cont);
        FormSetting fs = new FormSetting(cont.getRequest());
        // -1 is used when the key is absent, and it is passed on unchanged to the update.
        final int policyObjKey = fs.getInt("policyObjKey", -1);
        final int policyRuleObjKey = fs.getInt("policyRuleObjKey", -1);
        try {
            ValidationException ve = new ValidationException();
            CtuResourceBundle rb = user.getResourceBundle();
            if (this.validateDocSecurityPolicyRule(ve, fs, rb)) {
                final int ret = docSecurityIF.updateDocSecurityPolicyRule(
                        null,
                        company.getCompanyKey(),
                        policyObjKey,
                        policyRuleObjKey,
                        fs.getValue("name"),
                        fs.getValue("authToProjRole"),
                        fs.getValue("authToOrgRole"),
                        fs.getInt("authToOrgKey", -1),
                        fs.getInt("authToGroupKey", -1),
                        fs.getValue("allowsDownloadingSrcFileFlag", "N").toUpperCase(),
                        fs.getValue("allowsNoWatermarkFlag", "N").toUpperCase(),
                        fs.getValue("allowsPrintingFlag", "N").toUpperCase()
                );
                // These codes are only checked when form validation passed. -2 (rule not found)
                // leaves at once with a warning page. -1, -3 and -4 add a field message and fall
                // through to the form re-display. Any other value is treated as success.
                switch (ret) {
                    case -4:
                        ve.addMessage("authToOrgRole", rb.getString("wm.label.doc_secure.org_role_option"), false, "msg.doc_secure.role_is_invalid");
                        fs.markLabel("auth");
                        fs.markLabel("authToOrgRole");
                        break;
                    case -3:
                        ve.addMessage("authToProjRole", rb.getString("wm.label.doc_secure.proj_role_option"), false, "msg.doc_secure.role_is_invalid");
                        fs.markLabel("auth");
                        fs.markLabel("authToProjRole");
                        break;
                    case -2:
                        TMWMUtil.setWarning(cont, "msg.doc_secure.rule_not_found");
                        TMWMUtil.setDisplay(cont, null, null, "warning");
                        return;
                    case -1:
                        ve.addMessage("name", rb.getString("wm.label.doc_secure.rule_name"), false, "msg.doc_secure.same_named_rule_found");
                        fs.markLabel("name");
                        break;
                }
            }

            //throw the exception to catch block
            if (ve.hasMessage()) {
                // Thrown only to reach the catch block, so validation failures and the update's
                // rejection codes share one re-display path.
                throw ve;
            }
        } catch (ValidationException ve) {
            TMWMUtil.setFormSetting(cont, fs);
            TMWMUtil.setValidationMessages(cont, ve.getMessages());
            rm.forwardRequest(cont, "doc_secure_update_rule");
            return;
        }//end catch

        TMWMUtil.setFormSetting(cont, fs);
        TMWMUtil.setDoneMessage(cont, "msg.doc_secure.update_rule_successfully");
        // Continue returns to the rule list of the same policy.
        TMWMUtil.setDoneButton(cont, 1, "button.continue", "doc_secure_view_policy_rules?policyObjKey=" + policyObjKey, null, null);
        TMWMUtil.setDisplay(cont, null, "doc_base_setting", null);
    }//end doUpdateDocSecurityRule()

    /**
     * Streams the stored watermark image of a confidentiality rule. The path is the company image
     * directory, the file separator, then the stored image name. For example, "/img/c1" and
     * "watermark12.png" give "/img/c1/watermark12.png".
     */
    private void watermarkImg(WebContext cont) throws ServerException, SkipTemplateException {
        Company company = TMWMUtil.getCompany(cont);
        if (!company.hasDocSecurityModule()) {
            TMWMUtil.setWarning(cont, "msg.access_violation");
            TMWMUtil.setDisplay(cont, null, null, "warning");
            return;
        }
        FormSetting fs = new FormSetting(cont.getRequest());
        final int confObjID = fs.getInt("obj_id", -1);

        DocSecurityRule dsr = docSecurityIF.getDocSecurityRule(
                null,
                company.getCompanyKey(),
                confObjID);
        String watermarkImagePath = String.format("%s%s%s",
                companyIF.getCompanyImgDir(company),
                File.separator, dsr.getWatermarkImg());

        //send the stored watermarkImage out
        SimpleFiles.sendFile(cont, new File(watermarkImagePath), null, null);
    }//end watermarkImg()

    /**
     * Trims the name and normalises the org key in fs before checking. Adds a message and marks
     * labels for each failed check. Returns false if any check failed.
     */
    private boolean validateDocSecurityPolicyRule(ValidationException ve, FormSetting fs, CtuResourceBundle rb) {
        boolean isValid = true;

        //trim the value before doing anything
        fs.put("name", fs.getValue("name"
        ).trim());
        // Commas are stripped so a grouped key such as "1,234" parses as 1234 in the getInt calls
        // below instead of falling back to -1.
        fs.put("authToOrgKey", fs.getValue("authToOrgKey").replaceAll(",", ""));

        //verify empty name
        isValid &= BasicValidation.validateEmpty(fs, "name", rb.getString("wm.label.doc_secure.rule_name"), false, ve);

        //authToProjRole, authToOrgRole, authToOrgKey, authToGroupKey
        final boolean selectedProjRole = !fs.getValue("authToProjRole").equals("");
        final boolean selectedOrgRole = !fs.getValue("authToOrgRole").equals("");
        final boolean selectedOrgKey = fs.getInt("authToOrgKey", -1) != -1;
        final boolean selectedOrg = selectedOrgRole || selectedOrgKey;
        final boolean selectedGroupKey = fs.getInt("authToGroupKey", -1) != -1;

        final boolean isNoAuth = !selectedProjRole && !selectedOrg && !selectedGroupKey;
        // An organisation role and an organisation key must be chosen together. Either one alone
        // is rejected, though either one alone already counts as an authorization for isNoAuth.
        final boolean needsOrgRole = !selectedOrgRole && selectedOrgKey;
        final boolean needsOrgKey = selectedOrgRole && !selectedOrgKey;
        //check the authorization options
        if (isNoAuth) {
            ve.addMessage("auth", rb.getString("wm.label.doc_secure.apply_role"), false, "msg.doc_secure.must_select_auth");
            fs.markLabel("auth");
            fs.markLabel("authToProjRole");
            fs.markLabel("authToOrgRole");
            fs.markLabel("authToGroupKey");
        } else if (needsOrgRole) {
            ve.addMessage("auth", rb.getString("wm.label.doc_secure.apply_role"), false, "msg.doc_secure.must_select_auth_to_org_role");
            fs.markLabel("auth");
            fs.markLabel("authToOrgRole");
        } else if (needsOrgKey) {
            ve.addMessage("auth", rb.getString("wm.label.doc_secure.apply_role"), false, "msg.doc_secure.must_select_auth_to_org_key");
            fs.markLabel("auth");
            fs.markLabel("authToOrgRole");
        }

        // The &= accumulation lets every check run, so the name, authorization and allow messages
        // are all collected in one pass.
        isValid &= !(isNoAuth | needsOrgRole | needsOrgKey);

        //check allow flags
        final boolean allowsDownloadingSrcFile = fs.getValue("allowsDownloadingSrcFileFlag", "N").equalsIgnoreCase("Y");
        final boolean allowsNoWatermark = fs.getValue("allowsNoWatermarkFlag", "N").equalsIgnoreCase("Y");
        final boolean allowsPrinting = fs.getValue("allowsPrintingFlag", "N").equalsIgnoreCase("Y");
        // At least one allow flag must be "Y". Flags default to "N" and are compared ignoring
        // case, and the update call passes them upper-cased.
        final boolean isNoAllow = !allowsDownloadingSrcFile && !allowsNoWatermark && !allowsPrinting;

        if (isNoAllow) {
            ve.addMessage("allow", rb.getString("wm.label.doc_secure.allow_authorization"), false, "msg.doc_secure.must_select_allow");
            fs.markLabel("allow");
        }
        isValid &= !isNoAllow;

        return isValid;
    }//end validateDocSecurityPolicyRule()

    /**
     * Shows the watermark settings page for the rule whose id is given in setWatermark.
     */
    private void setCustWatermark(WebContext cont)
            throws ServerException {
        //check company
        Company company = TMWMUtil.getCompany(cont);
        if (!company.hasDocSecurityModule()) {
            TMWMUtil.setWarning(cont, "msg.access_violation");
            TMWMUtil.setDisplay(cont, null, null, "warning");
            return;
        }
        FormSetting fs = null;
        DocSecurityRule dsr = null;
        int setWatermark = 0;
        // Being called again after a failed post leaves ValidationMessages in the context. The
        // submitted form is then reused instead of being refilled from the stored rule, so the
        // user's input survives.
        boolean hasFailureValidation = cont.containsKey("ValidationMessages");
        if (hasFailureValidation) {
            fs = TMWMUtil.getFormSetting(cont);
            setWatermark = fs.getInt("setWatermark", -1);
            dsr = docSecurityIF.getDocSecurityRule(
                    null,
                    company.getCompanyKey(),
                    setWatermark);
        } else {
            fs = new FormSetting(cont.getRequest());
            setWatermark = fs.getInt("setWatermark", -1);
            //Get the docSecurity watermark setting
            dsr = docSecurityIF.getDocSecurityRule(
                    null,
                    company.getCompanyKey(),
                    setWatermark);
            dsr.toFormSetting(fs);//fill in field for doc_secure
            // The flag is "Y" only when an image name is stored and is not blank.
            final boolean hasWatermarkImg = dsr.getWatermarkImg() != null && dsr.getWatermarkImg().trim().length() > 0;
            fs.put("hasWatermarkImg", hasWatermarkImg ? "Y" : "N");
        }
        cont.put("docSecurityRule", dsr);
        TMWMUtil.setMainPage(cont, "main-simple");
        // The confidentiality entry is looked up with the same id as the rule.
        DocConfidentiality docConf = docSecurityIF.getDocConfidentialityById(null, company.getCompanyKey(), setWatermark);
        cont.put("docConf", docConf);
        cont.put("setWatermark", setWatermark);
        TMWMUtil.setFormSetting(cont, fs);
        TMWMUtil.setDisplay(cont, "main-simple", "doc_secure_watermark_set", "doc_secure_watermark_set");
    }//end setCustWatermark()

    /**
     * Handles three actions on a confidentiality rule's watermark: deleting the stored image,
     * previewing an uploaded one, or saving an uploaded one.
     */
    private void doSetCustWatermark(WebContext cont)
            throws ServerException, SkipTemplateException {
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        CtuResourceBundle rb = user.getResourceBundle();
        if (!company.hasDocSecurityModule()) {
            TMWMUtil.setWarning(cont, "msg.access_violation");
            TMWMUtil.setDisplay(cont, null, null, "warning");
            return;
        }

        boolean setPreviewSecuritySet = false;
        FormSetting fs = new FormSetting(cont.getRequest());
        DocSecurityRule companyDsr = null;

        // Only the presence of the key matters here. Its value is ignored, and the same applies to
        // for_delete below.
        if (fs.containsKey("for_preview")) {//check setPreview or not?
            setPreviewSecuritySet = true;
        }
        boolean deleteImg = false;
        if (fs.containsKey("for_delete")) {//check delete or not?
            deleteImg = true;
        }

        final int confObjID = fs.getInt("obj_id", -1);
        DocConfidentiality docConf = docSecurityIF.getDocConfidentialityById(
                null,
                company.getCompanyKey(),
                confObjID);
        cont.put("docConf", docConf);

        // The rule is loaded only when the delete or preview branch will use it.
        if (deleteImg || setPreviewSecuritySet) {
            companyDsr = docSecurityIF.getDocSecurityRule(null, company.getCompanyKey(), confObjID);
        }
        if (deleteImg) {
            //delete the stored watermark image file
            final String companyWatermarkImagePath = String.format("%s%s%s",
                    companyIF.getCompanyImgDir(company),
                    File.separator, companyDsr.getWatermarkImg());
            fileUtil.deleteFile(companyWatermarkImagePath);
            //update DB docSecurityRule value
            DocSecurityRule Ldsr = docSecurityIF.getDocSecurityRule(
                    null,
                    company.getCompanyKey(),
                    confObjID);
            docSecurityIF.updateDocSecurityRule(null, company.getCompanyKey(),
                    Ldsr.getAddWatermarkFlag().equalsIgnoreCase("Y"),
                    Ldsr.getCanPrintFlag().equalsIgnoreCase("Y"),
                    Ldsr.getShowWatermarkImgFlag().equalsIgnoreCase("Y"),
                    Ldsr.getShowWatermarkLabelFlag().equalsIgnoreCase("Y"),
                    "",
                    Ldsr.getWatermarkImgPos(),
                    Ldsr.getWatermarkLabel(),
                    Ldsr.getWatermarkLabelPos(),
                    confObjID);
            //also clear the image of the preview rule, kept under company key -888
            docSecurityIF.updateDocSecurityRule(null, -888,
                    Ldsr.getAddWatermarkFlag().equalsIgnoreCase("Y"),
                    Ldsr.getCanPrintFlag().equalsIgnoreCase("Y"),
                    Ldsr.getShowWatermarkImgFlag().equalsIgnoreCase("Y"),
                    Ldsr.getShowWatermarkLabelFlag().equalsIgnoreCase("Y"),
                    "",
                    Ldsr.getWatermarkImgPos(),
                    Ldsr.getWatermarkLabel(),
                    Ldsr.getWatermarkLabelPos(),
                    confObjID);

            //doneMessage & done buttons
            TMWMUtil.setDoneButton(cont, 1, "button.continue", "doc_secure_watermark_set?setWatermark=" + confObjID, null, null);
            TMWMUtil.setDoneMessage(cont, "wm.msg.done.delete_img");

            String menuTag = getRedirectMenuTag(cont);
            cont.put("Printable", fs.containsKey("prt"));

            TMWMUtil.setFormSetting(cont, fs);
            TMWMUtil.setDisplay(cont, null, menuTag, null);
            return;
        }
        String targetDir = companyIF.getCompanyImgDir(company);

        // For obj_id 12 the upload goes to "watermark12.temp", or to "previewmark12.temp" when
        // previewing, inside the company image directory.
        String fileName = setPreviewSecuritySet ? "previewmark" + confObjID : "watermark" + confObjID;
        UploadedFile uFile = null;
        try {
            // If the upload cannot be read, uFile stays null and is passed on to the extension
            // check below.
            uFile = fs.getUploadedFile(targetDir, fileName + ".temp");
        } catch (Exception e) {
        }

        // Preview reads the rule stored under key -888, the same key the delete branch clears, so
        // previewing never touches the company's own rule.
        DocSecurityRule dsr = docSecurityIF.getDocSecurityRule(null, setPreviewSecuritySet ? -888 : company.getCompanyKey(), confObjID);
        try {
            //validate uploaded file
            String extName = doUpdateDocSecuritySet_getExtNameFromUploadedFile(uFile, fs, rb);
            docSecurityIF.updateDocSecuritySetForUploadedFileExtName(company, setPreviewSecuritySet, fs, confObjID, uFile, dsr, extName, false);
        } catch (ValidationException ve) {
            _cat.info("doUpdateDocSecuritySet failed: ", ve);
            // The temporary upload is removed on any validation failure.
            FileUtil.deleteFile(uFile);

            if (setPreviewSecuritySet) {
                Object[] msgObjArray = ve.getMessages();
                cont.put("Printable", true);

                // Preview shows only the first validation message, as a plain warning page.
                TMWMUtil.setWarning(cont, ((ValidationMessage) msgObjArray[0]).getMessage());
                TMWMUtil.setDisplay(cont, null, null, "warning");
            } else {
                TMWMUtil.setFormSetting(cont, fs);
                TMWMUtil.setValidationMessages(cont, ve.getMessages());
                TMWMUtil.setDisplay(cont, "main-simple", "doc_secure_watermark_set", "doc_secure_watermark_set");
            }
            return;
        }//end catch

        // A preview streams the generated PDF back instead of showing the confirmation page.
        if (setPreviewSecuritySet) {
            previewWaterMark(cont);
            return;
        }

        TMWMUtil.setDisplay(cont, "main-simple", "update_doc_security_watermark_set", "update_doc_security_watermark_set");
    }//end doSetCustWatermark()

    /**
     * Builds a watermarked preview PDF from the preview document for the given obj_id and sends it
     * as "previewWatermark.pdf".
     */
    private void previewWaterMark(WebContext cont)
            throws ServerException, SkipTemplateException {

        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true, true);

        TMWMUtil.setMainPage(cont, "main-simple");

        String sendFileName = "previewWatermark.pdf";
        List policyAuthList = new LinkedList();

        FormSetting fs = new FormSetting(cont.getRequest());
        String pdfPath = "";
        final int confObjID = fs.getInt("obj_id", -1);
        try {
            //Encryption docFile
            pdfPath = docIF.pdfEncryption(company, pp.getProject(), user,
                    "previewWatermark.doc",
                    "application/msword",
                    true,
                    "previewWatermark.doc",
                    policyAuthList,
                    true,
                    confObjID);

            // An empty path counts as a failed encryption and goes through the same warning path
            // as a thrown ServerException.
            if (pdfPath.trim().length() == 0) {
                throw new ServerException("pdfEncryption() fail!");
            }
        } catch (ServerException e) {
            _cat.warn("preview watermark image fails", e);
            String warnMsg = "wm.label.change_pdf_fail_transfer";
            cont.put("Printable", true);
            TMWMUtil.setDoneMessage(cont, warnMsg);
            return;
        }
        SimpleFiles.sendFile(cont, new File(pdfPath), sendFileName, "application/pdf");
        throw new InvalidParameterServerException("cannot download file");
    }//end previewWaterMark

    /**
     * Returns false, after forwarding back to the menu page with a message, only for a doc base
     * request that asks for a "process" update while the company has no available doc center
     * process. Callers must stop on false.
     */
    private boolean checkProcessAvailable(WebContext cont) throws SkipTemplateException, ServerException {
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        FormSetting fs = new FormSetting(cont.getRequest());
        CtuResourceBundle rb = user.getResourceBundle();
        final boolean isDocBase = isDocBase(cont);
        String redirCmd = getRedirectMenuTag(cont);
        if (isDocBase
                && fs.getValue("updateContent").equals("process")
                && !docIF.hasAvailableDocCenterProcess(company.getCompanyKey())) {
            ValidationException ve = new ValidationException();
            ve.addMessage(rb.getString("wm.msg.no_available_process_for_doc_center"));
            TMWMUtil.setValidationMessages(cont, ve.getMessages());
            rm.forwardRequest(cont, redirCmd);
            return false;
        }
        return true;
    }//end checkProcessAvailable()

    private void selectWBSForMultipleRequiredFile(WebContext cont) throws ServerException {
        User user = TMWMUtil.getUser(cont);
        final boolean isDocBase = isDocBase(cont);
        final String menuTag = getRedirectMenuTag(cont);
        ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true, isDocBase);

        FormSetting fs = new FormSetting(cont.getRequest());
        DisplayPreferences dp = TMWMUtil.getDisplayPreferences(cont);

        Project proj = pp.getProject();
        boolean isProjDocHolder = pp.isProjDocHolder();
        // When starting_point is absent, the project path's own object key is used.
        int startingPoint = fs.getInt("starting_point", pp.getObjKey());

        List<WorkPackage> allSpecWorkPackageList = topicIF.getAllSpecWorkPackage(
                proj, user, isProjDocHolder, startingPoint,
                dp.getTopicShowArchived(), dp.getTaskShowArchived(),
                true, true);

        cont.put("allVisibleSpecWorkPackageList", allSpecWorkPackageList);
        cont.put("allSeqNoMap", proj.getWbsCodeMap());

        cont.put("Printable", fs.containsKey("prt"));
        TMWMUtil.setFormSetting(cont, fs);

        TMWMUtil.setDisplay(cont, null, menuTag, "pd_select_wbs_for_multiple_required_file");
    }//end selectWBSForMultipleRequiredFile()

    /**
     * Collects every problem in the returned exception instead of throwing it. The caller decides
     * by checking hasMessage.
     */
    private ValidationException validateHumanReportParameter(FormSetting fs, Company company, CtuResourceBundle rb) throws ServerException {
        ValidationException ve = new ValidationException();
        final String serverID = fs.getValue("server_id");
        final String serverName = fs.getValue("server_name");
        // The server id is looked up in lower case, so ids differing only in case find the same
        // server.
        DocServer docServer = docIF.loadDocServerByServerId(company, serverID.toLowerCase());
        List<DocServer> docServers = docIF.loadDocServers(company);
        if ((fs.getValue("server_name") != null && !fs.getValue("server_name").equals(""))) { //exist same name
            // Keeping the name the server already has under this id is not a clash. Any other
            // existing server with the same name is.
            if (!(docServer != null && serverName.equals(docServer.getServerName()))) {
                for (DocServer ds : docServers) {
                    if (serverName.equals(ds.getServerName())) {
                        ve.addMessage("wm.message.doc_server_name_is_exist");
                        fs.markLabel("server_name");
                        break;
                    }
                }
            }
        } else { //If no server_name, give warning message.
            ve.addMessage("wm.message.doc_server_no_server_name");
            fs.markLabel("server_name");
        }

        final String USER_ID_PATTERN = "^[A-Za-z0-9_-][\\--_A-Za-z0-9]*";
        if ((fs.getValue("server_id") != null && !fs.getValue("server_id").equals(""))) {
            if ((fs.getValue("server_id") != null && !fs.getValue("server_id").equals("")) && fs.getValue("server_id").matches(USER_ID_PATTERN)) {
                //a new server must not reuse an existing id
                if (!fs.getValue("Type").equals("edit")) {
                    if (docServer != null) {
                        ve.addMessage("wm.message.doc_server_is_exist");
                        fs.markLabel("server_id");
                    }
                }
            } else {
                final String idLabel = rb.getString("wm.label.doc_server_id");
                final String errMsg = rb.getString("msg.validation.server_id_bad_format");
                // The label and message are joined with a full-width colon.
                ve.addMessage(idLabel + " \uff1a " + errMsg);
                fs.markLabel("server_id");
            }

        } else {//If no server_id, give warning message.
            ve.addMessage("wm.message.doc_server_no_server_id");
            fs.markLabel("server_id");
        }
        if (fs.getValue("domain_name") == null || fs.getValue("domain_name").equals("")) {
            ve.addMessage("wm.message.doc_server_no_domain_name");
            fs.markLabel("domain_name");
        }
        // The control port is optional. When it is given it must lie within the TCP port range 0
        // to 65535.
        if (fs.getValue("control_port").length() > 0) {
            BasicValidation.validateIntRange(fs, "control_port", rb.getString("wm.label.doc_server_control_port"), false, "65535", "0", ve);
        }
        return ve;
    }
}
