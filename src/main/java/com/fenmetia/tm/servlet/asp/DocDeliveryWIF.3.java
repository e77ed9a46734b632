package com.fenmetia.tm.servlet.asp;
import com.fenmetia.framework.common.AccessViolationServerException;
import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormBean;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.servlet.SkipTemplateException;
import com.fenmetia.framework.servlet.VirtualSession;
import com.fenmetia.tm.app.Application;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.DocDelivery;
import com.fenmetia.tm.data.DocDeliveryAutoGenerateRule;
import com.fenmetia.tm.data.DocDeliveryProjCompany;
import com.fenmetia.tm.data.DocDeliveryRecipient;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.server.CompanyIF;
import com.fenmetia.tm.server.DigitalRecordIF;
import com.fenmetia.tm.server.DocDeliveryIF;
import com.fenmetia.tm.server.DocDeliveryProjCompanyIF;
import com.fenmetia.tm.server.ProjectPath;
import com.fenmetia.tm.server.digitalRecord.DigitalRecordOrganization;
import com.fenmetia.tm.server.digitalRecord.util.ZipUtil;
import com.fenmetia.tm.server.file.FileSizeLimitException;
import com.fenmetia.tm.server.file.UploadedFile;
import com.fenmetia.tm.servlet.TMWMUtil;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.annotation.Nullable;
import javax.servlet.http.HttpServletResponse;

import net.lingala.zip4j.ZipFile;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.stereotype.Controller;
import org.webmacro.servlet.WebContext;

@Controller
public class DocDeliveryWIF {
    private static final Logger _cat = LoggerFactory.getLogger(DocDeliveryWIF.class);
    @Autowired
    private Application app;
    @Autowired
    private VirtualSession session;
    @Autowired
    private DocDeliveryIF _docDeliveryIF = null;
    @Autowired
    private CompanyIF companyIF = null;
    @Autowired
    private DigitalRecordIF digitalRecordIF;
    @Autowired
    private DocDeliveryProjCompanyIF docDeliveryProjCompanyIFImpl = null;

    /**
     * 列印公文 PDF.
     *
     * @param cont webcontext
     */
    private void printDocDeliveryPdf(WebContext cont) {
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        FormSetting<FormBean> fs = new FormSetting<>(cont.getRequest());
        int docDeliveryKey = fs.getInt("doc_delivery_key", 0);
        DocDelivery docDelivery = null;
        OutputStream os = null;
        File tmpDI = null;
        File tmpPDF = null;

        String chosenAttachmentKeys = "";

        try {
            try {
                docDelivery = _docDeliveryIF.getDocDeliveryByDocDeliveryKey(company.getCompanyKey(), docDeliveryKey);
            } catch (EmptyResultDataAccessException e) {
                _cat.warn("Get docDelivery from database failed!");
            }

            FormSetting<?> tmpFs = new FormSetting<>();

            if (docDelivery != null) {
                tmpFs.put("card_number", "fakeCardNumber");
                tmpFs.put("org_unit_id", docDelivery.getOrgId());
                tmpFs.put("sendOutList", Integer.toString(docDeliveryKey));
                tmpFs.put("issuer",
                        docDelivery.getIssuer().equals(company.getCompanyName()) ? company.getCompanyName() : docDelivery.getIssuer());

                String fileNo = fs.getValue("file_no","");
                String chosenAttachmentKeysString = "chosenAttachmentKeys=";

                // Takes everything after the first "chosenAttachmentKeys=" in file_no, so
                // "A12?chosenAttachmentKeys=5,7" gives "5,7". If the marker is absent, the result
                // is empty.
                chosenAttachmentKeys =
                        !fileNo.contains(chosenAttachmentKeysString) ? ""
                                : fileNo.substring(fileNo.indexOf(chosenAttachmentKeysString) + chosenAttachmentKeysString.length());

                _docDeliveryIF.putAttachmentInfoIntoFormSetting(
                        company.getCompanyKey(),
                        docDelivery.getProjObjKey(),
                        docDeliveryKey,
                        chosenAttachmentKeys,
                        tmpFs);

            }

            ByteArrayOutputStream baos;
            // sendOutList is always set whenever docDelivery was found, so in practice this branch
            // depends on the delivery having a non-blank org id. With no delivery, tmpFs stays
            // empty and the else branch runs.
            if (tmpFs.getValue("org_unit_id") != null && !tmpFs.getValue("org_unit_id").isBlank() &&
                    tmpFs.getValue("sendOutList") != null && !tmpFs.getValue("sendOutList").isBlank()) {
                ValidationException ve = new ValidationException();

                String recipientName = "";
                // Only the first recipient names this single PDF. A known org id is resolved
                // through the e-doc name map, and any other recipient falls back to its plain
                // recipient name.
                if (docDelivery.getRecipients() != null) {
                    Map<String, String> docNamesMap = docDelivery.getProgenitorEDocNames();
                    // Duplicate e-doc names are merged over the progenitor names, so a duplicate
                    // wins when both have the same org id.
                    docNamesMap.putAll(docDelivery.getDuplicateEDocNames());
                    DocDeliveryRecipient recipient = docDelivery.getRecipients().get(0);
                    recipientName = (recipient.getOrgId() != null && docNamesMap.containsKey(
                            recipient.getOrgId())) ? docNamesMap.get(recipient.getOrgId()) : recipient.getRecipientName();
                }

                tmpDI = digitalRecordIF.createDIByOutboundDocDelivery(company, user, tmpFs, ve, recipientName);
                tmpPDF = _docDeliveryIF.createOutboundDocDeliveryPdfWithDIByJAgent(tmpDI);
                baos = _docDeliveryIF.createBAOSByOutboundDocDeliveryPdfCreatedWithDIByJAgent(tmpPDF);

                // Validation messages are checked only after the PDF is built. The throw lands in
                // the generic catch below, so nothing is written to the response and the error is
                // only logged.
                if (ve.hasMessage()) {
                    throw ve;
                }
            } else {
                baos = new ByteArrayOutputStream();

                com.itextpdf.text.Document document = _docDeliveryIF.createDocDeliveryPdf(company, user, docDelivery, baos, null, "",
                        chosenAttachmentKeys);
                document.close();
            }

            HttpServletResponse response = cont.getResponse();
            // These headers stop the browser and proxies from caching the generated PDF.
            response.setHeader("Expires", "0");
            response.setHeader("Cache-Control", "must-revalidate, post-check=0, pre-check=0");
            response.setHeader("Pragma", "public");
            // setting the content type
            response.setContentType("application/pdf");
            // the contentlength
            response.setContentLength(baos.size());
            // write ByteArrayOutputStream to the ServletOutputStream
            os = response.getOutputStream();
            baos.writeTo(os);
            baos.flush();
            baos.close();
        } catch (Exception e) {
            // Every failure is logged and swallowed, so the caller never sees an exception from
            // this method.
            _cat.error("fail to printDocDeliveryPdf", e);
        } finally {
            if (os != null) {
                try {
                    os.flush();
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }

            // The temp files are removed on success and on failure alike. A failed delete is
            // silently ignored.
            if (tmpDI != null && tmpDI.delete()) {
                _cat.info("tmp di deleted");
            }

            if (tmpPDF != null && tmpPDF.delete()) {

                _cat.info("tmp pdf deleted");
            }
        }
    }

    /**
     * 下載公文 PDF zip.
     *
     * @param cont webcontext
     */
    private void downloadOutBoundDocDeliveryPdfInZip(WebContext cont) {
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        FormSetting<FormBean> fs = new FormSetting<>(cont.getRequest());
        int docDeliveryKey = fs.getInt("doc_delivery_key", 0);
        File tmpDI = null;
        File tmpPDF = null;
        File tmpZipInFile = null;
        List<File> tmpDIs = new ArrayList<>();
        List<File> tmpPDFs = new ArrayList<>();
        try {
            DocDelivery docDelivery = _docDeliveryIF.getDocDeliveryByDocDeliveryKey(company.getCompanyKey(), docDeliveryKey);
            if (docDelivery == null) {
                throw new RuntimeException("docDelivery by " + docDeliveryKey + " is null");
            }

            FormSetting<?> tmpFs = new FormSetting<>();
            tmpFs.put("card_number", "fakeCardNumber");
            tmpFs.put("org_unit_id", docDelivery.getOrgId());
            tmpFs.put("sendOutList", Integer.toString(docDeliveryKey));
            tmpFs.put("issuer",
                    docDelivery.getIssuer().equals(company.getCompanyName()) ? company.getCompanyName() : docDelivery.getIssuer());

            String fileNo = fs.getValue("file_no","");
            String chosenAttachmentKeysString = "chosenAttachmentKeys=";

            String chosenAttachmentKeys =
                    !fileNo.contains(chosenAttachmentKeysString) ? ""
                            : fileNo.substring(fileNo.indexOf(chosenAttachmentKeysString) + chosenAttachmentKeysString.length());

            _docDeliveryIF.putAttachmentInfoIntoFormSetting(
                    company.getCompanyKey(),
                    docDelivery.getProjObjKey(),
                    docDeliveryKey,
                    chosenAttachmentKeys,
                    tmpFs);

            File tmpDir = new File(companyIF.getTmpDir(company));
            if (!tmpDir.exists() && tmpDir.mkdirs()) {
                _cat.info("tmp folder created");
            }

            CtuResourceBundle rb = user.getResourceBundle();
            String issuingID = docDelivery.getIssuingID();
            // With no issuing ID yet, a localized label is used instead, and it also becomes the
            // zip and download file name.
            if (issuingID.isEmpty()) {
                issuingID = rb.getString("wm.label.doc.delivery.to_be_assigned");
            }

            // The zip path depends only on the company temp dir and the issuing ID.
            tmpZipInFile = new File(tmpDir.getAbsolutePath() + File.separator + issuingID + ".zip");
            ZipFile tmpZipFile = ZipUtil.createReadableAndWritableZip(tmpZipInFile);
            List<DocDeliveryRecipient> allRecipients = docDelivery.getRecipients();

            ValidationException ve = new ValidationException();
            // isEDoc is true only when getDelivery() equals "5".
            boolean isEDoc = docDelivery.getDelivery().equals(String.valueOf(5));
            Map<String, String> docNamesMap = docDelivery.getProgenitorEDocNames();
            docNamesMap.putAll(docDelivery.getDuplicateEDocNames());
            // With no recipients, one PDF with an empty recipient name is still zipped, so the
            // download is never empty. The error log marks this state as unexpected.
            if (allRecipients == null || allRecipients.isEmpty()) {
                tmpDI = digitalRecordIF.createDIByOutboundDocDelivery(company, user, tmpFs, ve, "");
                tmpPDF = _docDeliveryIF.createOutboundDocDeliveryPdfWithDIByJAgent(tmpDI);
                ByteArrayOutputStream baos =
                        _docDeliveryIF.createBAOSByOutboundDocDeliveryPdfCreatedWithDIByJAgent(tmpPDF);
                ZipUtil.addDocDeliveryPDFToZipFile(tmpZipFile, baos, "電子公文.pdf");
                _cat.error("Unexpected state: docDelivery.getRecipients() returned no value, but this should never happen. docDelivery key is {}", docDeliveryKey);
            } else {
                Map<String, DigitalRecordOrganization> organizationHashMap =
                        digitalRecordIF.getAllDigitalOrgHashMap(company, false);
                // If the call with false yields no organizations, it is retried with true.
                if (organizationHashMap.isEmpty()) {
                    organizationHashMap = digitalRecordIF.getAllDigitalOrgHashMap(company, true);
                }

                for (DocDeliveryRecipient recipient : allRecipients) {
                    String recipientName = (recipient.getOrgId() != null && docNamesMap.containsKey(
                            recipient.getOrgId())) ? docNamesMap.get(recipient.getOrgId()) : recipient.getRecipientName();
                    // A DI and a JAgent PDF are created for every recipient, whichever branch
                    // below is taken. Both are kept in the lists so the finally block can delete
                    // all of them, not just the last.
                    tmpDI = digitalRecordIF.createDIByOutboundDocDelivery(company, user, tmpFs, ve, recipientName);
                    tmpPDF = _docDeliveryIF.createOutboundDocDeliveryPdfWithDIByJAgent(tmpDI);
                    tmpDIs.add(tmpDI);
                    tmpPDFs.add(tmpPDF);

                    ByteArrayOutputStream baos = new ByteArrayOutputStream();

                    // Only e-doc deliveries to a recipient with a non-blank org id use the JAgent
                    // PDF. Every other recipient gets an iText PDF built from the delivery itself.
                    if (isEDoc && recipient.getOrgId() != null && !recipient.getOrgId().isBlank()) {
                        baos = _docDeliveryIF.createBAOSByOutboundDocDeliveryPdfCreatedWithDIByJAgent(tmpPDF);
                    } else {
                        com.itextpdf.text.Document document = _docDeliveryIF.createDocDeliveryPdf(company, user, docDelivery, baos,
                                organizationHashMap, recipientName, chosenAttachmentKeys);
                        document.close();
                    }

                    // Each zip entry is named after its recipient.
                    ZipUtil.addDocDeliveryPDFToZipFile(tmpZipFile, baos, recipientName + ".pdf");
                }
            }

            // A SkipTemplateException from here is caught and ignored rather than logged as a
            // failure.
            SimpleFiles.sendFile(cont, tmpZipInFile, issuingID + ".zip", "application/zip");
        } catch (SkipTemplateException e) {
        } catch (Exception e) {
            _cat.error("fail to downloadOutBoundDocDeliveryPdfInZip", e);
        } finally { // 下載完、或例外下，都直接刪除 zip
            // tmpDI and tmpPDF still point at the last entries of the lists, so the second delete
            // attempt just returns false.
            if (tmpDI != null && tmpDI.delete()) {
                _cat.info("tmp di {} deleted", tmpDI.getName());
            }
            if (tmpPDF != null && tmpPDF.delete()) {
                _cat.info("tmp pdf {} deleted", tmpPDF.getName());
            }
            for (File di : tmpDIs) {
                if (di != null && di.delete()) {
                    _cat.info("tmp di {} deleted", di.getName());
                }
            }
            for (File pdf : tmpPDFs) {
                if (pdf != null && pdf.delete()) {
                    _cat.info("tmp pdf {} deleted", pdf.getName());
                }
            }
            // The zip is deleted after sending or after a failure, so nothing of it stays in the
            // temp dir.
            if (tmpZipInFile != null && tmpZipInFile.delete()) {
                _cat.info("tmp zip file {} deleted", tmpZipInFile.getName());
            }
        }
    }


    /**
     * check is workflow supported.
     *
     * @param cont webcontext
     */
    private void prepareProcessContext(WebContext cont) {
        Company company = TMWMUtil.getCompany(cont);
        // The process section is shown only when the company has the workflow module and also
        // supports the doc delivery process.
        cont.put("showProcessSection", company.hasWorkflowModule() && company.isDocDeliveryProcessSupported());
    }

    /**
     * 跨專案公文與使用者間之權限改由 docDelivery.inAccessList 控管的自製權限機制.
     *
     * @param user        使用者
     * @param docDelivery 公文
     * @throws AccessViolationServerException 權限控管例外
     */
    private void checkCrossProjectPermission(User user, @Nullable DocDelivery docDelivery) throws AccessViolationServerException {
        // Admins, super users and doc_delivery_admin holders always pass. A null delivery also
        // always passes, so the call from addDocDeliveryOut never throws.
        if (!user.isAdmin() && !user.isSuperUser() && !user.hasRole("doc_delivery_admin") &&
                docDelivery != null && !docDelivery.inAccessList(user)) {
            _cat.info("user {} is not authorized to access cross project doc_delivery", user.getUserKey());
            throw new AccessViolationServerException(
                    "user " + user.getUserKey() + " is not authorized to access cross project doc_delivery");
        }
    }

    /**
     * 新增公文發文(from form properties).
     *
     * @param cont webcontext
     * @throws ServerException          unexpected to process the exception
     */
    private void addDocDeliveryOut(WebContext cont) throws ServerException {
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        FormSetting<FormBean> fs = new FormSetting<>(cont.getRequest());

        checkCrossProjectPermission(user, null);

        cont.put("isProjDelivery", false);
        cont.put("isAdd", true);

        int companyKey = company.getCompanyKey();
        int docDeliveryKey = fs.getInt("doc_delivery_key", 0);
        int projObjKey = fs.getInt("proj_obj_key", -1);
        // A source delivery is loaded for copying only when both keys are given. proj_obj_key
        // defaults to -1, so 0 counts as a valid project key.
        if (docDeliveryKey > 0 && projObjKey > -1) {
            DocDelivery sourceDelivery =
                    _docDeliveryIF.getDocDeliveryByDocDeliveryKey(companyKey, projObjKey, docDeliveryKey);
            digitalRecordIF.injectDocDeliveryIssuedToNames(company, sourceDelivery);
            cont.put("sourceDelivery", sourceDelivery);
            cont.put("docDelivery", sourceDelivery);
        }

        CtuDate ctuDate = new CtuDate();
        cont.put("ctuDate", ctuDate);

        prepareDigitalRecordOrganizationHashMap(cont, company);

        String copyType = fs.getValue("copyType", "");
        cont.put("copyType", copyType);
        cont.put("progenitorStatus", "");

        prepareProcessContext(cont);

        prepareCanEditPermissionContext(cont, null, true);

        Optional<DocDeliveryAutoGenerateRule> result = _docDeliveryIF.loadDocDeliveryAutoGenerateRuleByCompanyKey(companyKey);
        // On first use the company has no auto-generate rule, so one is created and read back. If
        // the reload is still empty, the template gets no rule.
        if (result.isEmpty()) {
            _docDeliveryIF.createDocDeliveryAutoGenerateRuleByCompanyKey(companyKey);
            Optional<DocDeliveryAutoGenerateRule> docDeliveryAutoGenerateRule =
                    _docDeliveryIF.loadDocDeliveryAutoGenerateRuleByCompanyKey(companyKey);
            docDeliveryAutoGenerateRule.ifPresent(deliveryAutoGenerateRule -> cont.put("docDeliveryAutoGenerateRule",
                    deliveryAutoGenerateRule));
        } else {
            cont.put("docDeliveryAutoGenerateRule", result.get());
        }

        TMWMUtil.setFormSetting(cont, fs);
        TMWMUtil.setDisplay(cont, null, "doc_delivery_dispatch", "p_doc_delivery_out_new");
    }

    /**
     * 檢查使用者是否具專案廠商管理權限.
     *
     * @param company       公司
     * @param user          使用者
     * @param projObjKey    專案物件
     * @param projCompanyId 專案廠商
     * @return 測試後，有權限管理該專案廠商之專案發文物件
     * @throws AccessViolationServerException 權限管控例外
     */
    private DocDeliveryProjCompany checkProjCompanyManagementPermission(Company company, User user, int projObjKey, int projCompanyId)
            throws AccessViolationServerException {
        DocDeliveryProjCompany projCompany = docDeliveryProjCompanyIFImpl.getDocDeliveryProjCompany(company, projObjKey, projCompanyId);
        // The method either returns a project company the user can manage or throws. It never
        // returns one the user cannot manage.
        if (projCompany.canBeManagedBy(user)) {
            return projCompany;
        } else {
            _cat.warn("user {} is not authorized to access project doc_delivery", user.getUserKey());
            throw new AccessViolationServerException(
                    "user " + user.getUserKey() + " is not authorized to access project doc_delivery");
        }
    }

    /**
     * 新增專案公文發文(from form properties).
     *
     * @param cont webcontext
     * @throws ServerException          unexpected to process the exception
     */
    private void addProjDocDeliveryOut(WebContext cont) throws ServerException {
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        FormSetting<FormBean> fs = new FormSetting<>(cont.getRequest());

        int projCompanyId = fs.getInt("projCompanyId", 0);
        cont.put("projCompanyId", projCompanyId);
        var pp = ProjectPath.getCachedProjectPath(cont, session, true);
        // Permission is checked against the project from the cached project path, not against the
        // proj_obj_key form field read below.
        checkProjCompanyManagementPermission(company, user, pp.getProjObjKey(), projCompanyId);

        cont.put("isProjDelivery", true);
        cont.put("isAdd", true);
        cont.put("canChangeState", _docDeliveryIF.canChangeState(null, company, user, false));

        int docDeliveryKey = fs.getInt("doc_delivery_key", 0);

        int projObjKey = fs.getInt("proj_obj_key", -1);
        // Unlike addDocDeliveryOut, this puts only sourceDelivery, not docDelivery, into the
        // context.
        if (docDeliveryKey > 0 && projObjKey > -1) {
            DocDelivery sourceDelivery =
                    _docDeliveryIF.getDocDeliveryByDocDeliveryKey(company.getCompanyKey(), projObjKey, docDeliveryKey);
            cont.put("sourceDelivery", sourceDelivery);
            digitalRecordIF.injectDocDeliveryIssuedToNames(company, sourceDelivery);
        }

        CtuDate ctuDate = new CtuDate();
        cont.put("ctuDate", ctuDate);

        prepareDigitalRecordOrganizationHashMap(cont, company);

        String copyType = fs.getValue("copyType", "");
        cont.put("copyType", copyType);
        cont.put("progenitorStatus", "");

        prepareProcessContext(cont);

        prepareCanEditPermissionContext(cont, null, false);

        TMWMUtil.setFormSetting(cont, fs);
        TMWMUtil.setDisplay(cont, null, "p_doc_delivery_dispatch", "p_doc_delivery_out_new");
    }

    /**
     * 添加附加到公文發文(from form properties).
     *
     * @param company        公司
     * @param user           user
     * @param fs             fs
     * @param rootObjKey     rootObjKey
     * @param docDeliveryKey docDeliveryKey
     * @param send           send
     * @return 上傳附件檔案 UploadedFile list
     * @throws ValidationException      validation exception
     */
    private List<UploadedFile> addAttachmentsToDocDelivery(Company company, User user, FormSetting<?> fs, int rootObjKey, int docDeliveryKey,
                                                           boolean send)
            throws ValidationException {
        if (fs.hasUploadedFile()) {
            try {
                List<UploadedFile> uploadedFiles = fs.getUploadedFiles(
                        companyIF.getDocDeliveryFileDir(company), "doc_delivery_key");
                // Files are attached one by one. If one attach fails, the earlier ones remain
                // attached, and the caller gets the validation error instead of the list.
                for (UploadedFile file : uploadedFiles) {
                    _docDeliveryIF.attach(company, user, rootObjKey, docDeliveryKey, file, null, send);
                }
                return uploadedFiles;
            } catch (FileSizeLimitException | ServerException e) {
                ValidationException ve = new ValidationException();
                CtuResourceBundle rb = user.getResourceBundle();
                String userL = rb.getLocale().toString();
                // Integer division truncates. 10485760 bytes gives 10240 KB, shown as "10MB", and
                // 1536 KB is shown as "1MB". Exactly 1024 KB stays "1024KB" because the test is
                // strictly greater.
                int sizeInKB = app.getMaxAttachmentSize() / 1024;
                String maxAttachSize = sizeInKB > 1024 ? (sizeInKB / 1024) + "MB" : sizeInKB + "KB";
                StringBuilder errMsg = new StringBuilder();
                // Only a locale string of exactly "en" gets ". ". Any other, including "en_US",
                // gets the full-width "。".
                errMsg.append(user.getResourceBundle().getString("msg.warning.file_size_limit"))
                        .append(": ").append(maxAttachSize).append("en".equals(userL) ? ". " : "。")
                        .append(user.getResourceBundle().getString("msg.warning.upload_file_size"));
                ve.addMessage(errMsg.toString());
                throw ve;
            }
        } else {
            // Without uploads, an empty list is returned, never null.
            return new ArrayList<>();
        }
    }

}
