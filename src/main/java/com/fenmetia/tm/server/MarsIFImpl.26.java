/*
 * Builds HTML print previews of issues by filling a stored per-issue-type print template with
 * issue data, and manages the issue type groups and menu groups. When a type has no stored
 * template, updateDefaultIssuePrintSetting generates one through HtmlSettingCreator and inserts or
 * updates the stored row before the preview is built. createMarsIssuePrintPreview gathers
 * attributes, signatures, images, attachments, workflow state and download URLs into a
 * MarsIssuePrintPreview. prepareIssuePreview and prepareIssuePreviewForEmail then inject the
 * template and a CSS file into it, after a JSON page list has been joined into one HTML string.
 * Group and menu-group methods mostly delegate to MarsDao, and the menu-group writes run in
 * transactions marked @TransRetry.
 */
package com.fenmetia.tm.server;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.TimestampedObjectCacheManager;
import com.fenmetia.framework.license.LicenseKey;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.spring.transRetry.TransRetry;
import com.fenmetia.tm.app.AppConstants;
import com.fenmetia.tm.app.Application;
import com.fenmetia.tm.data.Attachment;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Domain;
import com.fenmetia.tm.data.Issue;
import com.fenmetia.tm.data.IssueTypeGroup;
import com.fenmetia.tm.data.IssueTypeMenuGroup;
import com.fenmetia.tm.data.KnowledgeRoot;
import com.fenmetia.tm.data.MarsAttribute;
import com.fenmetia.tm.data.MarsModule;
import com.fenmetia.tm.data.TaskflowBase;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.dao.MarsDaoIF;
import com.fenmetia.tm.servlet.TMWMUtil;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.aspectj.ConfigurableObject;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.webmacro.Broker;
import org.webmacro.servlet.WebContext;

/**
 * Inherits a timestamped cache keyed by Integer with MarsModule values;
 * createMarsIssuePrintPreview obtains the module through loadMarsModule.
 */
@Service
public class MarsIFImpl extends TimestampedObjectCacheManager<Integer, MarsModule> implements MarsIF,
        ConfigurableObject
{
    @Autowired
    private Application _app;

    @Autowired
    private DomainIF domainIF;

	@Autowired
	private AttachmentIF attachmentIF;

    @Autowired
    private KnowledgeIF knowledgeIF;

    @Autowired
    private UserIF userIF;

    @Autowired
    private TaskFlowIF taskFlowIF;

    @Autowired
    NotifierIF notifierIF;

    @Autowired
    private CompanyIF companyIF;

    /**
     * Reads and writes of print settings, issue type groups and menu groups go through this DAO.
     */
    @Autowired
    private MarsDaoIF MarsDao;

	@Autowired
	private TaskFlowExternalIF taskFlowExternalIF;

    @Autowired
    private LicenseIF licenseIF;

    /**
     * Generates a template as the default system user and stores it only when no setting exists or
     * the generated docVersion is newer. It returns the stored template text, or "" when none is
     * stored. For example, a stored version of 3 and a generated version of 4 cause an update plus
     * updateDocVersion. A generated version of 3 writes nothing and returns the existing text. Any
     * exception inside the try block is rethrown as a RuntimeException.
     */
    @Override
    @Transactional
    @TransRetry
    public String updateDefaultIssuePrintSetting(Company company, User user, int issueTypeKey, String cHttp) {
        // The timezone name comes from the user, not the company, despite the variable name.
        String companyTimeZoneName = TmwUtils.getUserTimeZoneName(user);
        DateFormat dfIN = TmwUtils.getDFIN(user);
        // A key above 0 means a row exists and leads to the update branch; 0 or less leads to an
        // insert.
        int issuePrintSettingKey = MarsDao.selectIssuePrintSettingKey(company.getCompanyKey(), issueTypeKey);
        CollaboraOnlineInfo collaboraInfo = company.getCollaboraOnlineInfo();
        // Generation runs as the default system user, while the caller's resource bundle still
        // supplies the language.
        User lookUpUser = User.getDefaultSystemUser();
        CreateIssuePrintSettingResultVO htmlSettingResultVO;
        try {
            htmlSettingResultVO = new HtmlSettingCreator(_app).createNewHtmlSetting(lookUpUser, user.getResourceBundle(), cHttp, "", "", "", true, false);

            // If generation reports failure nothing is written, and the method returns whatever
            // setting is already stored.
            if (htmlSettingResultVO.isSuccess()) {
                if (issuePrintSettingKey > 0) {
                    int docVersion = MarsDao.selectVersionByIssuePrintSttingKey(issuePrintSettingKey);
                    // The comparison is strict, so an equal version leaves the stored row
                    // untouched and repeated calls don't rewrite it.
                    if (htmlSettingResultVO.getDocVersion() > docVersion) {
                        MarsDao.updateIssuePrintSetting(company.getCompanyKey(), issuePrintSettingKey, "Y",
                                htmlSettingResultVO.getDocPath(), htmlSettingResultVO.getDocName(),
                                collaboraInfo.getWorkBook(), htmlSettingResultVO.getUserId(), htmlSettingResultVO.getCategory(),
                                htmlSettingResultVO.getGroupName(), htmlSettingResultVO.getUserName(), companyTimeZoneName);

                        // updateDocVersion runs only after a write, so the recorded version
                        // follows the stored document.
                        updateDocVersion(company, htmlSettingResultVO.getUserId(), htmlSettingResultVO.getDocPath(), collaboraInfo.getWorkBook(), htmlSettingResultVO.getDocVersion());
                    }
                } else {
                    // The insert stamps both date columns with the current time, formatted by the
                    // user's DateFormat.
                    MarsDao.insertIssuePrintSetting(company.getCompanyKey(), issueTypeKey, "Y",
                            htmlSettingResultVO.getDocPath(), htmlSettingResultVO.getDocName(), collaboraInfo.getWorkBook(),
                            htmlSettingResultVO.getUserId(), htmlSettingResultVO.getCategory(), htmlSettingResultVO.getGroupName(),
                            htmlSettingResultVO.getUserName(), companyTimeZoneName, dfIN.format(new Date()), dfIN.format(new Date()));

                    updateDocVersion(company, htmlSettingResultVO.getUserId(), htmlSettingResultVO.getDocPath(), collaboraInfo.getWorkBook(), htmlSettingResultVO.getDocVersion());
                }
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        // Reading the setting back means the returned text is what is stored, whether or not this
        // call changed it.
        Map issuePrintSetting = getIssuePrintSetting(company.getCompanyKey(), issueTypeKey);
        return issuePrintSetting.get("issue_print_setting") == null ? "" : issuePrintSetting.get("issue_print_setting").toString();
    }

    /**
     * Returns null when the button is not requested. Otherwise it returns the domain's https URL
     * plus the PDF download path for this issue's object key.
     */
    @Override
    public String computeDownloadPDFFormUrl(Company company, Issue issue, boolean injectDownloadPDFFormButton) {
        if (!injectDownloadPDFFormButton) {
            return null;
        }
        Domain d = domainIF.getDomainByDomainID(company.getDomainId());
        return notifierIF.computeHttpsUrl(d) + "/mars_issue_download_pdfform?issueObjKey=" + issue.getIssueObjKey();
    }

    @Override
    public String computeDownloadWordFormUrl(Company company, Issue issue, boolean injectDownloadWordFormButton) {
        // A URL is returned only when both the company's word-form module and the flag are
        // present; in every other case the result is null.
        if (company.hasWordFormModule() && injectDownloadWordFormButton) {
            Domain d = domainIF.getDomainByDomainID(company.getDomainId());
            return notifierIF.computeHttpsUrl(d) + "/mars_issue_download_wordform?issueObjKey=" + issue.getIssueObjKey();
        }

        return null;
    }

    /**
     * Ensures a template exists before collecting everything the preview needs. Both download URLs
     * depend on injectDownloadButtons, and the Word URL also needs the company's module.
     */
    private MarsIssuePrintPreview createMarsIssuePrintPreview(Company company, User user, Issue issue, boolean injectDownloadButtons) throws ServerException {
        Map<String, Object> issuePrintSettingContent = getIssuePrintSetting(company.getCompanyKey(), issue.getIssueTypeKey());
        // A null or empty template triggers default generation, and the setting is read again so
        // the preview sees the new row.
        if (issuePrintSettingContent.get("issue_print_setting") == null || issuePrintSettingContent.get("issue_print_setting").toString().isEmpty()) {
            String issuePrintSettingString = updateDefaultIssuePrintSetting(company, user, issue.getIssueTypeKey(), "");
            issuePrintSettingContent = getIssuePrintSetting(company.getCompanyKey(), issue.getIssueTypeKey());
        }

        MarsModule marsModule = loadMarsModule(company);
        MarsAttribute marsAttr = marsModule.getMarsAttributeByIssueTypeKey(issue.getIssueTypeKey());

        // The list is copied, so changes made to it later don't reach the MarsAttribute held by
        // the cached module.
        List attributes = new ArrayList(marsAttr.getDetailAttributeOrder());

        Map<String, String> signatureContent = prepareSignatureContent(company, user.getUserKey(), issue, attributes);
        Map<String, String> imageContent = prepareImageContent(company, issue, attributes);
        TaskflowBase previousProcessState = taskFlowIF.loadLatestExecutedProcessState(company, issue.getIssueObjKey(), issue.getProcessInstanceKey());

		KnowledgeRoot knowledgeRoot = knowledgeIF.getKnowledgeRoot(company);
		boolean isExternalProcess = taskFlowExternalIF.isProcessExternal(company.getCompanyKey(), issue.getProcessKey());

        List<Attachment> attachments = attachmentIF.getAttachments(issue.getIssueObjKey(), 10);

        // Uses this class's computeHttpsUrl(String), which falls back to http when HTTPS is
        // disabled.
        String baseUrl = computeHttpsUrl(company.getDomainId());
        for (var attachment: attachments) {
            // Attachments with an empty file name keep whatever content URL they already had.
            if (!attachment.getFileName().isEmpty()) {
                attachment.setContentUrl(baseUrl + "/attachment_download_attachment?attachmentObjKey=" + attachment.getAttachmentObjKey());
            }
        }

        JSONArray signatureRecords = taskFlowIF.getSignatureRecordByIssueObjKey(issue.getIssueObjKey(), company);
        return new MarsIssuePrintPreview(
            user.getResourceBundle(),
            issue,
            attributes,
            signatureContent,
            imageContent,
            issuePrintSettingContent,
            knowledgeRoot,
            company.hasWorkflowModule(),
            isExternalProcess,
            previousProcessState,
            computeDownloadPDFFormUrl(company, issue, injectDownloadButtons),
            computeDownloadWordFormUrl(company, issue, injectDownloadButtons),
            attachments,
            signatureRecords
        );
    }

    public String computeHttpsUrl(String domainId) {
        String baseUrl = _app.isHTTPSEnabled() ? "https://" + _app.getCommonServerName() + _app.getHttpsPortPath() :
            "http://" + _app.getCommonServerName() + _app.getHttpPortPath();
        baseUrl += "/" + domainId;

        return baseUrl;
    }

    @Override
    public String prepareIssuePreview(Company company, User user, Issue issue, boolean injectDownloadButtons) throws ServerException, IOException {
		// Passes an empty condition map, so preview mode is off and the stored template is always
		// used.
		return prepareIssuePreview(company, user, issue, injectDownloadButtons, new HashMap<>());
	}

	@Override
	public String prepareIssuePreview(Company company, User user, Issue issue, boolean injectDownloadButtons, Map<String, String> additionalConditions) throws ServerException, IOException {
		MarsIssuePrintPreview marsIssuePrintPreview = createMarsIssuePrintPreview(company, user, issue, injectDownloadButtons);
		// The CSS is read from disk on every call, and any IOException reaches the caller.
		String css = Files.readString(Paths.get(_app.getContentRootDir(), "common", "styles", "mars_print_preview.css"));

        // The setting is read after createMarsIssuePrintPreview, so a template generated there is
        // included.
        Map<String, Object> issuePrintSettingContent = getIssuePrintSetting(company.getCompanyKey(), issue.getIssueTypeKey());
        Object template = issuePrintSettingContent.get("issue_print_setting");
        String htmlTemplate = template != null ? template.toString() : "";

        // A caller-supplied htmlTemplate replaces the stored one only when isPreviewMode is
        // exactly "Y". With {"isPreviewMode":"Y"} but no htmlTemplate, the stored template is
        // kept.
        if (additionalConditions.containsKey("isPreviewMode") && "Y".equals(additionalConditions.get("isPreviewMode"))) {
            htmlTemplate = additionalConditions.getOrDefault("htmlTemplate", htmlTemplate);
        }

        // Page joining applies to stored and caller-supplied templates alike.
        htmlTemplate = prepareMultiplePageTemplate(htmlTemplate);
		return marsIssuePrintPreview.injectIssueData(htmlTemplate, css).html();
	}

	@Override
	public String prepareIssuePreviewForEmail(Company company, User user, Issue issue, String extraEmailMessage, Map<String, String> inlineImageData) throws ServerException, IOException {
		// Passes true here, so the email preview includes download URLs wherever the company
		// allows them.
		MarsIssuePrintPreview marsIssuePrintPreview = createMarsIssuePrintPreview(company, user, issue, true);
        Map<String, Object> issuePrintSettingContent = getIssuePrintSetting(company.getCompanyKey(), issue.getIssueTypeKey());
		String css = Files.readString(Paths.get(_app.getContentRootDir(), "common", "styles", "mars_print_preview.css"));
        Object template = issuePrintSettingContent.get("issue_print_setting");
        String htmlTemplate = template != null ? template.toString() : "";

        CtuResourceBundle rb = user.getResourceBundle();
		// Map.of rejects null keys and values, so extraEmailMessage and the resource string must
		// not be null.
		Map<String, String> extraMessages = Map.of(
			rb.getString("wm.label.mail_contents"), extraEmailMessage
		);

        htmlTemplate = prepareMultiplePageTemplate(htmlTemplate);
        return marsIssuePrintPreview.injectIssueDataForEmail(htmlTemplate, css, extraMessages, inlineImageData).html();
	}

    // A JSON array of pages is joined with page breaks; anything else is used as plain HTML.
    private String prepareMultiplePageTemplate(String htmlTemplate) {
        try {
            // Text that is not a JSON array makes this constructor throw JSONException, which
            // sends it down the plain-HTML path. For example, [{"content":"A"},{"content":"B"}]
            // becomes "A", a page-break paragraph, then "B". "[]" becomes "".
            var templates = new JSONArray(htmlTemplate);
            var ret = new StringBuilder();
            templates.forEach(template -> {
                // A break is added only once output exists. A first page with empty content
                // therefore leaves no break before the second page.
                if (ret.length() > 0) {
                    ret.append("<p style=\"page-break-before: always;\">&nbsp;</p>");
                }
                // A page object without a content key adds "".
                ret.append(((JSONObject)template).optString("content", ""));
            });

            return ret.toString();
        } catch (JSONException e) {
            return htmlTemplate;
        }
    }

    /**
     * Produces lengthAmount random digits from 1 to 9, never 0. nextFloat is in [0,1), so the
     * index stays within 0 to 8. A length of 0 or less yields "". Ids are random, not checked for
     * uniqueness.
     */
    public static String makePrintSettingDomId(int lengthAmount) {
        String SALT_CHARS = "123456789";
        StringBuilder salt = new StringBuilder();
        Random rnd = new Random();

        while (salt.length() < lengthAmount) {
            int index = (int) (rnd.nextFloat() * SALT_CHARS.length());
            salt.append(SALT_CHARS.charAt(index));
        }

        return salt.toString();
    }

    /**
     * Builds a two-cell table row: a label span showing fieldName and a content span holding the
     * "{fieldName}" placeholder. Values are concatenated into the markup as given.
     */
    public static  String setTdContent(String fieldCategory, String fieldName, String fieldType, String refNo, String cHttp){
        String dataAttr = " data-setValue=\"0\" data-type=\"content\" data-fieldname=\"" + fieldName + "\" data-fieldtype=\"" + fieldCategory + "\" data-fieldcoltype=\"" + fieldType + "\"  data-refno=\"" + refNo + "\"";
        // trId is generated once and reused for the row id and both cells' data-trId; every other
        // id comes from a fresh call.
        String trId = MarsIFImpl.makePrintSettingDomId(10);
        String insertContentStr = "<span id=\"" + MarsIFImpl.makePrintSettingDomId(10) + "\" " + dataAttr + " >{" + fieldName + "}</span>";
        // fieldCategory and fieldType must not be null, because equals is called on them.
        if(fieldCategory.equals("uda")){
            // For "uda" fields with type "15" or "16", the placeholder span becomes an image from
            // cHttp, sized 400x200 or 200x200. Both variants keep the same data attributes.
            if (fieldType.equals("15")){
                insertContentStr = "<img id=\"" + MarsIFImpl.makePrintSettingDomId(10) + "\" width=\"400px\" height=\"200px\" src=\" " + cHttp + "/include/issue-print-setting/uda_img.png\" " + dataAttr + ">";
            }else if (fieldType.equals("16")) {
                insertContentStr = "<img id=\"" + MarsIFImpl.makePrintSettingDomId(10) + "\" width=\"200px\" height=\"200px\" src=\" " + cHttp + "/include/issue-print-setting/uda_img.png\" " + dataAttr + ">";
            }
        }
        String result = "<tr id=\"tr_" + trId + "\"><td id=\"td_" + MarsIFImpl.makePrintSettingDomId(10) + "\" data-trId=\"tr_" + trId + "\" data-tdNo=\"1\" ><span id=\"" + refNo + "_" + MarsIFImpl.makePrintSettingDomId(10) + "\" data-type=\"label\" data-fieldName=\"" + fieldName + "\" data-refno=\"" + refNo + "\" >" + fieldName + "</span></td><td id=\"td_" + MarsIFImpl.makePrintSettingDomId(10) + "\" data-trId=\"tr_" + trId + "\" data-tdNo=\"2\" >" + insertContentStr + "</td></tr>";
        return result;
    }

    @Override
    public WebContext prepareIssuePrintPreviewWebContext(Domain domain, Company company, User user) throws Exception {
        Broker broker = Broker.getBroker();
        WebContext cont = new WebContext(broker);
        cont.put("Company", company);
        cont.put("FS", new FormSetting());
        cont.put("RB", user.getResourceBundle());
        cont.put("Application", _app);
        cont.put("AppConstants", AppConstants.getInstance());

        String http = notifierIF.computeHttpUrl(domain);
        cont.put("HTTP", http);

        String https = notifierIF.computeHttpsUrl(domain);
        cont.put("HTTPS", https);

        // CHTTP is set to the https form of the domain URL.
        TMWMUtil.setCHTTP(cont, https);
        TMWMUtil.setUser(cont, user);
        TMWMUtil.setResourceBundle(cont, user.getResourceBundle());
        TMWMUtil.setCompany(cont, company);
        TMWMUtil.setLanguage(cont, company.getHttpLanguage());

        LicenseKey _licenseKey = licenseIF.getLicenseKey(company);
        cont.put("LicenseKey", _licenseKey);

        return cont;
    }

    @Override
    public List<IssueTypeGroup> getIssueTypesGroup(int companyKey) {
        return MarsDao.loadIssueTypesGroupByCompany(companyKey);
    }

    /**
     * Maps each group key to the names of the issue types in that group. This makes one DAO call
     * per group after the initial group list is loaded.
     */
    @Override
    public Map<Integer, String[]> getIssueTypesGroupContainIssueTypeNameMap(int companyKey) {
        List<IssueTypeGroup> issueTypeGroupList = MarsDao.loadIssueTypesGroupByCompany(companyKey);
        Map<Integer, String[]> issueTypeGroupRelateList = new HashMap<>();

        for (IssueTypeGroup itg : issueTypeGroupList) {
            int groupKey = itg.getIssueTypeGroupKey();
            List<String> relateIssueTypeNameList = getIssueTypesNameByIssueTypesGroupKey(companyKey, groupKey);
            String[] relateIssueTypeNameAry = new String[relateIssueTypeNameList.size()];
            relateIssueTypeNameList.toArray(relateIssueTypeNameAry);

            issueTypeGroupRelateList.put(groupKey, relateIssueTypeNameAry);
        }
        return issueTypeGroupRelateList;
    }

    @Override
    public List<String> getIssueTypesNameByIssueTypesGroupKey(int companyKey, int issueTypesGroupKey) {
        return MarsDao.loadIssueTypesByIssueTypesGroupKey(companyKey, issueTypesGroupKey);
    }

    @Override
    public boolean isIssueTypeGroupNameDuplicate(int issueTypeGroupKey, String newGroupName, int companyKey, int userKey) {
        Company company;
        try {
            company = companyIF.findCompany(companyKey);
            User user = userIF.getUserByUserKey(company, userKey);
            CtuResourceBundle rb = user.getResourceBundle();

            newGroupName = newGroupName.trim().toLowerCase();
            for (IssueTypeGroup typeGroup : getIssueTypesGroup(companyKey)) {
                String compareGroupName = typeGroup.getIssueTypeGroupName().trim().toLowerCase();
                // The localized default group label counts as a duplicate whenever some group's
                // stored name is blank. This check does not compare keys. For example, if the
                // label is "Default", then " default " matches a group with an empty name.
                if (newGroupName.equals(rb.getString("wm.label.default.issue_type_group").toLowerCase()) && compareGroupName.length() == 0) {
                    return true;
                }
                // A match on the group being edited is not a duplicate, so keeping a group's
                // current name passes.
                if (newGroupName.equals(compareGroupName)
                        && issueTypeGroupKey != typeGroup.getIssueTypeGroupKey()) {
                    return true;
                }
            }
        } catch (ServerException e) {
            throw new RuntimeException(e);
        }
        return false;
    }

	@Override
	public void updateIssueTypeGroupSortOrder(int companyKey, List<Map<String, Object>> sortList) {
	    MarsDao.updateIssueTypeGroupSortOrder(companyKey, sortList);
	}

    @Override
    public List<IssueTypeMenuGroup> getIssueTypeMenuGroups(int companyKey, int projObjKey) {
        return MarsDao.loadIssueTypeMenuGroups(companyKey, projObjKey);
    }

    @Transactional
    @TransRetry
    @Override
    public int insertIssueTypeMenuGroup(int companyKey, int projObjKey, String menuGroupName) {
        return MarsDao.insertIssueTypeMenuGroup(companyKey, projObjKey, menuGroupName);
    }

    @Transactional
    @TransRetry
    @Override
    public void updateIssueTypeMenuGroupName(int companyKey, int projObjKey, int menuGroupKey, String menuGroupName) {
        MarsDao.updateIssueTypeMenuGroupName(companyKey, projObjKey, menuGroupKey, menuGroupName);
    }

    @Transactional
    @TransRetry
    @Override
    public void updateIssueTypeMenuGroupSortOrder(int companyKey, int projObjKey, List<Map<String, Object>> sortList) {
        MarsDao.updateIssueTypeMenuGroupSortOrder(companyKey, projObjKey, sortList);
    }
}
