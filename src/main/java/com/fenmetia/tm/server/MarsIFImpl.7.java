/*
 * Manages issue-type configuration per company. It reads settings, creates issue types from form
 * values, imports issue types from uploaded XML files, and writes change logs for actions.
 * Importing takes two calls. First, parseBasicIssueType reserves a key, stores the upload as
 * "<key>.xml" under the company's issueType directory and returns a parsed preview. Later,
 * createCompleteIssueTypeFromImportXML reads that key back from the form field newObjKey and
 * imports the same file along with priorities, states or processes. Both creation paths call
 * removeCachedMarsModule with the company key once their writes finish.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.TimestampedObjectCacheManager;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Action;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.IssuePriority;
import com.fenmetia.tm.data.IssueStateDef;
import com.fenmetia.tm.data.IssueType;
import com.fenmetia.tm.data.LogUtil;
import com.fenmetia.tm.data.MarsModule;
import com.fenmetia.tm.data.MarsSetting;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.db.GenKey;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.aspectj.ConfigurableObject;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.interceptor.TransactionAspectSupport;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The base cache is typed Integer to MarsModule, and every invalidation here passes
 * company.getCompanyKey() as the key.
 */
@Service
public class MarsIFImpl extends TimestampedObjectCacheManager<Integer, MarsModule> implements MarsIF, ConfigurableObject {

    /**
     * Used only by the two XML paths, which log the exception before turning it into a thrown
     * ValidationException or a zero result.
     */
    static final Logger LOGGER = LoggerFactory.getLogger(MarsIFImpl.class);

    /**
     * Turns an owner name and ID into the display text written to action change logs.
     */
    private @Autowired
    UserIF userIF;
    /**
     * Supplies the company base directory under which the issueType upload folder is created.
     */
    private @Autowired
    CompanyIF companyIF;
    /**
     * Supplies "mars_key" values, each used both as an imported issue type's key and as its upload
     * file name.
     */
    private @Autowired
    GenKey genKey;

    /**
     * Compares an old and a new Action field by field and appends each change to one buffer
     * through LogUtil.makeChangeLog. It then stores the buffer under the new bean's action object
     * key, and only when something was appended. If either bean is null, it returns before any log
     * is built.
     */
    private void makeMarsActionModLogs(Company company, User user, Action oldBean, Action bean) throws ServerException {
        CtuResourceBundle rb = user.getResourceBundle();
        if (oldBean == null || bean == null) {
            return;
        }
        StringBuilder logs = new StringBuilder();

        LogUtil.makeChangeLog(logs, rb.getString("wm.label.mars_action_summary"), oldBean.getSummary(), bean.getSummary(), rb, true);
        LogUtil.makeChangeLog(logs, rb.getString("wm.label.mars_action_description"), oldBean.getDescription(), bean.getDescription(), rb, true);
        // Owners are compared through their display names, so name and ID are resolved for both
        // beans before the comparison.
        LogUtil.makeChangeLog(logs, rb.getString("wm.label.mars_action_owner"), userIF.getUserDisplayName(oldBean.getOwnerName(), oldBean.getOwnerID()), userIF.getUserDisplayName(bean.getOwnerName(), bean.getOwnerID()), rb, true);
        // Plan dates are formatted with the company's locale and time zone before they are passed,
        // so the log shows them as the company sees them.
        LogUtil.makeChangeLog(logs, rb.getString("wm.label.mars_action_plan_start"), CtuUtil.formatDateTime(oldBean.getPlanStart(), company.getHttpLanguage().getLocale(), company.getTimeZone()), CtuUtil.formatDateTime(bean.getPlanStart(), company.getHttpLanguage().getLocale(), company.getTimeZone()), rb, true);
        LogUtil.makeChangeLog(logs, rb.getString("wm.label.mars_action_plan_finish"), CtuUtil.formatDateTime(oldBean.getPlanFinish(), company.getHttpLanguage().getLocale(), company.getTimeZone()), CtuUtil.formatDateTime(bean.getPlanFinish(), company.getHttpLanguage().getLocale(), company.getTimeZone()), rb, true);
        // Unlike the fields above, the state is logged only when the state keys differ, and it is
        // then shown by state name.
        if (oldBean.getActionStateKey() != bean.getActionStateKey()) {
            LogUtil.makeChangeLog(logs, rb.getString("wm.label.state"), oldBean.getStateName(), bean.getStateName(), rb, true);
        }

        // store the collected changes
        if (logs.length() > 0) {
            createModLog(company.getCompanyKey(), user.getUserKey(), bean.getActionObjKey(), logs);
        }
    }

    @Transactional
    public MarsSetting getMarsSetting(int companyKey) {
        // Delegates to mars() for the company-wide setting; this overload carries no @Override,
        // unlike the issue-type variant below.
        return mars().getMarsSetting(companyKey);
    }

    @Override
    @Transactional
    public MarsSetting getMarsSetting(int companyKey, int issueTypeKey) {
        return mars().getMarsSetting(companyKey, issueTypeKey);
    }

    @Override
    @Transactional
    public void createCompleteIssueType(Company company, FormSetting<?> fs, List<Map<String, String>> priorityDefList, List<Map<String, String>> issueStateDefs, List<Map<String, String>> actionStateDefs) throws ServerException {
        int companyKey = company.getCompanyKey();

        // The first ten form values are trimmed; issue_type_coding_no, issue_print_setting and
        // paper_size_setting are passed untrimmed.
        IssueType m = mars().createIssueType(companyKey, "auto", "N", fs.getValue("processing_mode").trim(), fs.getValue("action_processing_mode").trim(), fs.getValue("default_security_level").trim(), fs.getValue("related_issue_types").trim(), fs.getValue("sort_field").trim(), fs.getValue("app_field_list1").trim(), fs.getValue("app_field_list2").trim(), fs.getValue("app_field_list3").trim(), fs.getValue("issue_type_coding_no"), fs.getValue("issue_print_setting"), fs.getValue("paper_size_setting"));

        int newObjKey = m.getIssueTypeKey();

        // Defaults to 0, so if the form has no defaultProcess, no mapping is flagged as default.
        int defaultProcessKey = fs.getInt("defaultProcess", 0);

        // Example: with processKey "3,5" and defaultProcess 5, two mappings are created, 3 with
        // flag "N" and 5 with flag "Y".
        for (String s : CtuUtil.makeTokens(fs.getValue("processKey"), ",")) {
            // A non-numeric token throws NumberFormatException, which ends the loop and
            // propagates.
            int processKey = Integer.parseInt(s);
            String defaultFlag = defaultProcessKey == processKey ? "Y" : "N";

            mars().createMapIssueTypeProc(0, newObjKey, processKey, defaultFlag, "Y", 0, "", 0);
        }

        // Invalidation comes after every mapping is written, so it is skipped if any earlier step
        // throws.
        removeCachedMarsModule(company.getCompanyKey());
    }

    @Override
    public IssueType parseBasicIssueType(Company company, FormSetting<?> fs, User user, ValidationException ve) throws ValidationException {
        CtuResourceBundle rb = user.getResourceBundle();
        // uploaded issue type files are kept under the company base directory
        String path = companyIF.getCompanyBaseDir(company) + "/issueType";
     
        java.io.File dir = new java.io.File(path);
        if (!dir.exists() || !dir.isDirectory()) {
            // mkdir creates only the last directory level, so the company base directory must
            // already exist.
            dir.mkdir();
        }
        try {
            // The key is reserved before the upload is saved because it names the file, becomes
            // the preview's issue type key, and is later read back as newObjKey to find the same
            // file.
            int newObjKey = genKey.genKey("mars_key");
            // store the uploaded file as <newObjKey>.xml
            fs.getUploadedFile(path, newObjKey + ".xml");
            // read the issue type from the stored xml file
            IssueType issueType = parseXMLIssueType(path + "/" + newObjKey + ".xml", newObjKey, ve);

            return issueType;
        } catch (Exception ex) {
            ve.addMessage(rb.getString("msg.validation.issue_type_import_error"));
            throw ve;
        }
    }

    /**
     * baseDir holds the full path of the XML file, not a directory. The method reads three
     * sections: the issue type fields, every state_def and every priority.
     */
    private IssueType parseXMLIssueType(String baseDir, int newObjKey, ValidationException ve) throws ServerException, ValidationException {
        // A missing required tag makes item(0) return null, and the getTextContent call then
        // throws. The catch below logs that and rethrows ve without adding a message, so the
        // caller supplies the text.
        try {
            File fXmlFile = new File(baseDir);
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            // do not resolve external entities or DTDs from uploaded files
            dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            dbFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            dbFactory.setXIncludeAware(false);
            dbFactory.setExpandEntityReferences(false);
            // All features are set on the factory before newDocumentBuilder, because the builder
            // takes the factory's configuration when it is created.
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            Document utama = dBuilder.parse(fXmlFile);

            //optional, but recommended
            utama.getDocumentElement().normalize();

            //Bagian 1 : /issue_type
            Element docRoot = utama.getDocumentElement();
            String issueTypeName = docRoot.getElementsByTagName("issue_type_name").item(0).getTextContent();
            // getElementsByTagName searches all descendants in document order. item(0) is
            // therefore the first description anywhere in the file, which may belong to a state or
            // priority if it appears before the issue type's own.
            String description = docRoot.getElementsByTagName("description").item(0).getTextContent();
            String isArchivedFlag = docRoot.getElementsByTagName("is_archive_flag").item(0).getTextContent();
            String canBeDeletedFlag = docRoot.getElementsByTagName("can_be_deleted_flag").item(0).getTextContent();
            String processingMode = docRoot.getElementsByTagName("processing_mode").item(0).getTextContent();
            // Neither action processing mode nor related issue types is read from the file; both
            // are always blank on an imported issue type.
            String actionProcessingMode = "";
            String defaultSecurityLevel = docRoot.getElementsByTagName("default_security_level").item(0).getTextContent();
            String relatedIssueTypes = "";
            String sortField = docRoot.getElementsByTagName("sort_field").item(0).getTextContent();
            String sortOrder = docRoot.getElementsByTagName("sort_order").item(0).getTextContent();
            String appFieldList1 = docRoot.getElementsByTagName("app_field_list1").item(0).getTextContent();
            String appFieldList2 = docRoot.getElementsByTagName("app_field_list2").item(0).getTextContent();
            String appFieldList3 = docRoot.getElementsByTagName("app_field_list3").item(0).getTextContent();
            String issuePrintSetting = docRoot.getElementsByTagName("issue_print_setting").item(0).getTextContent();
            String paperSizeSetting = docRoot.getElementsByTagName("paper_size_setting").item(0).getTextContent();
            String issueTypeCodingNo = docRoot.getElementsByTagName("issue_type_coding_no").item(0).getTextContent();
            NodeList recordTimeSheetNodeList = docRoot.getElementsByTagName("record_time_sheet");

            // record_time_sheet is the only optional tag here: when it is absent the value is "N",
            // while every other tag in this section must be present.
            String recordTimeSheet = recordTimeSheetNodeList.getLength() == 0 ? "N" : recordTimeSheetNodeList.item(0).getTextContent();
            // A blank or whitespace-only paper size becomes "A4 portrait"; other empty values are
            // kept as they are.
            if (paperSizeSetting == null || paperSizeSetting.trim().isEmpty()) {
                paperSizeSetting = "A4 portrait";
            }

            //end bagian 1

            //Bagian 2 : /issue_type/state_defs
            List<IssueStateDef> issueStateDefs = new ArrayList<>();
            // Each state_def must contain state_name, description, is_finish_state_flag,
            // is_terminate_state_flag and is_archived_flag, or the whole parse fails.
            NodeList stateDefNodeList = docRoot.getElementsByTagName("state_def");

            for (int i = 0; i < stateDefNodeList.getLength(); i++) {
                Node stateDefNode = stateDefNodeList.item(i);
                if (stateDefNode.getNodeType() == Node.ELEMENT_NODE) {
                    Element stateDefElement = (Element) stateDefNode;

                    IssueStateDef issueStateDef = new IssueStateDef();
                    issueStateDef.setStateName(stateDefElement.getElementsByTagName("state_name").item(0).getTextContent());
                    issueStateDef.setDescription(stateDefElement.getElementsByTagName("description").item(0).getTextContent());
                    issueStateDef.setIsFinishStateFlag(stateDefElement.getElementsByTagName("is_finish_state_flag").item(0).getTextContent());
                    issueStateDef.setIsTerminateStateFlag(stateDefElement.getElementsByTagName("is_terminate_state_flag").item(0).getTextContent());
                    issueStateDef.setIsArchivedFlag(stateDefElement.getElementsByTagName("is_archived_flag").item(0).getTextContent());

                    issueStateDefs.add(issueStateDef);
                }

            }
            //End Bagian 2

            //Bagian 3 : priorities
            List<IssuePriority> issuePriorities = new ArrayList<>();
            // Each priority must contain summary, description and is_archived_flag; the list is
            // built in document order.
            NodeList prioritioesNodeList = docRoot.getElementsByTagName("priority");

            for (int i = 0; i < prioritioesNodeList.getLength(); i++) {
                Node prioritiesNode = prioritioesNodeList.item(i);
                if (prioritiesNode.getNodeType() == Node.ELEMENT_NODE) {
                    Element prioritiesElement = (Element) prioritiesNode;

                    IssuePriority issuePriority = new IssuePriority();
                    issuePriority.setSummary(prioritiesElement.getElementsByTagName("summary").item(0).getTextContent());
                    issuePriority.setDescription(prioritiesElement.getElementsByTagName("description").item(0).getTextContent());
                    issuePriority.setIsArchivedFlag(prioritiesElement.getElementsByTagName("is_archived_flag").item(0).getTextContent());

                    issuePriorities.add(issuePriority);
                }
            }
            //end bagian 3

            //set issue type data
            IssueType issueType = new IssueType();

            // A non-positive key throws ve, which the catch below logs and rethrows like any parse
            // failure.
            if (newObjKey <= 0) {
                throw ve;
            } else {
                issueType.setIssueTypeKey(newObjKey);
            }
            if (issueTypeName == null) {
                throw ve;
            }
            issueType.setIssueTypeName(issueTypeName);
            issueType.setDescription(description);
            if (isArchivedFlag == null) {
                throw ve;
            }
            issueType.setIsArchivedFlag(isArchivedFlag);
            if (canBeDeletedFlag == null) {
                throw ve;
            }
            issueType.setCanBeDeletedFlag(canBeDeletedFlag);
            if (processingMode == null) {
                throw ve;
            }
            issueType.setProcessingMode(processingMode);
            issueType.setActionProcessingMode(actionProcessingMode);
            issueType.setDefaultSecurityLevel(defaultSecurityLevel);
            issueType.setRelatedIssueTypes(relatedIssueTypes);
            issueType.setSortField(sortField);
            issueType.setSortOrder(sortOrder);
            issueType.setAppFieldList1(appFieldList1);
            issueType.setAppFieldList2(appFieldList2);
            issueType.setAppFieldList3(appFieldList3);
            issueType.setIssuePrintSetting(issuePrintSetting);
            issueType.setPaperSizeSetting(paperSizeSetting);
            issueType.setIssueTypeCodingNo(issueTypeCodingNo);
            issueType.setIssueStateDefs(issueStateDefs);
            issueType.setIssuePriorities(issuePriorities);
            issueType.setRecordTimeSheet(recordTimeSheet);

            return issueType;

        } catch (Exception ex) {
            // The original exception reaches only the log; the caller sees only ve.
            LOGGER.error("unable to parse xml", ex);
            throw ve;
        }
    }

    @Override
    @Transactional
    public int createCompleteIssueTypeFromImportXML(Company company, FormSetting<?> fs, User user, List<Map<String, String>> priorityDefList, List<Map<String, String>> issueStateDefs, List<Map<String, String>> actionStateDefs) throws ServerException {
        String path = companyIF.getCompanyBaseDir(company) + "/issueType";
        
        java.io.File dir = new java.io.File(path);
        if (!dir.exists() || !dir.isDirectory()) {
            // Same directory setup as parseBasicIssueType, so this path works even when called
            // without the first step.
            dir.mkdir();
        }
        
        int companyKey;
        int newObjKey;
        String processingMode;
        try {
            companyKey = company.getCompanyKey();
            processingMode = fs.getValue("processing_mode").trim();
            // key of the previously uploaded xml file
            newObjKey = fs.getInt("newObjKey", 0);
            // When the form has no newObjKey, the key stays 0 and nothing is imported.
            if (newObjKey > 0) {
                parseXMLCompletedIssueType(company, fs, path + "/" + newObjKey + ".xml", newObjKey);
            } else {
                return 0;
            }

            //priority def list
            for (Map<String, String> map : priorityDefList) {
                String priorityName = map.get("priorityName");
                String priorityDescription = map.get("priorityDescription");
                String isArchivedFlag = map.get("isArchivedFlag");
                importPriority(companyKey, newObjKey, priorityName, priorityDescription, isArchivedFlag);
            }

            //state def
            if (processingMode.equals("S")) {
                for (Map<String, String> map : issueStateDefs) {
                    String stateName = map.get("stateName");
                    String description = map.get("description");
                    String isFinishStateFlag = map.get("isFinishStateFlag");
                    String isTerminateStateFlag = map.get("isTerminateStateFlag");
                    importStateDef(companyKey, newObjKey, stateName, description, isFinishStateFlag, isTerminateStateFlag);
                }
            }

            //processes

            if (processingMode.equals("P")) {

                // Same default-flag rule as createCompleteIssueType: only the process whose key
                // equals defaultProcess gets "Y", and every imported process is marked active.
                int defaultProcessKey = fs.getInt("defaultProcess", 0);

                for (String s : CtuUtil.makeTokens(fs.getValue("processKey"), ",")) {
                    int processKey = Integer.parseInt(s);
                    String defaultFlag = defaultProcessKey == processKey ? "Y" : "N";
                    String activeFlag = "Y";
                    importProcess(0, newObjKey, processKey, defaultFlag, activeFlag);
                }
            }

            // Reached only after every import above succeeds; any exception jumps to the catch,
            // which rolls back the writes and clears the cache.
            removeCachedMarsModule(company.getCompanyKey());
            return newObjKey;
        } catch (Exception ex) {
            LOGGER.error("Issue type import error", ex);
            TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
            removeCachedMarsModule(company.getCompanyKey());
            return 0;
        }
    }

    /**
     * Returns the text of the first matching descendant, or "" when there is none. A missing tag
     * therefore gives "" instead of the exception a direct item(0) call would raise.
     */
    public String getFirstNodeValue(Element parent, String tag) {

        NodeList nodes = parent.getElementsByTagName(tag);
        return nodes.getLength() > 0 ? nodes.item(0).getTextContent() : "";
    }

}
