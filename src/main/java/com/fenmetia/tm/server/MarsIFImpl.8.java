/*
 * Imports issue-type templates from XML files and applies issue-type and workflow settings,
 * handing every write to three injected DAOs. The import reads the file into a DOM tree, builds an
 * IssueType from template tags and form values, and inserts it first. It then adds one bia
 * definition per bia element and one uda definition per uda element, all keyed by the new issue
 * type key. The update method rewrites the type's flags and then rebuilds its state-linked bia
 * rows. The remaining methods pass their arguments straight to MarsDao, most inside a Spring
 * transaction.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.TimestampedObjectCacheManager;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.IssueStateDef;
import com.fenmetia.tm.data.IssueType;
import com.fenmetia.tm.data.MarsModule;
import com.fenmetia.tm.data.MarsUdaDef;
import com.fenmetia.tm.data.ProjIssueType;
import com.fenmetia.tm.data.dao.MarsBiaDefDaoIF;
import com.fenmetia.tm.data.dao.MarsDaoIF;
import com.fenmetia.tm.data.dao.MarsUdaDefDaoIF;
import java.io.File;
import java.util.List;
import java.util.Map;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Spring service bean implementing MarsIF; its superclass is typed with Integer keys and
 * MarsModule values, and every persistence step goes through the autowired DAOs below.
 */
@Service
public class MarsIFImpl
    extends TimestampedObjectCacheManager<Integer,MarsModule>
    implements MarsIF {
    /**
     * Shared logger used for the bia reference trace during import and for the import failure
     * report.
     */
    static final Logger LOGGER = LoggerFactory.getLogger(MarsIFImpl.class);
    /**
     * Issue-type, state, priority, process and project issue-type data access that most methods
     * here call.
     */
    @Autowired
    private MarsDaoIF MarsDao;
    /**
     * Writes and deletes bia definitions, both from template import and from the state list in
     * updateIssueTypeHandleMode.
     */
    @Autowired
    private MarsBiaDefDaoIF MarsBiaDefDao;
    /**
     * Inserts the uda definitions built from template uda elements.
     */
    @Autowired
    private MarsUdaDefDaoIF MarsUdaDefDao;

    /**
     * Copies one uda element's child values into the given MarsUdaDef through getFirstNodeValue,
     * which takes the tag name to read. Integer.parseInt is applied to ref no, type, set, seq no
     * and default selection index, so text there that is not a whole number throws
     * NumberFormatException; during import that becomes the invalid-template error. Company and
     * parent keys are not touched here, so the caller must set them.
     */
    public void parseMarsUdaFromNode(Element e, MarsUdaDef uda) {
        uda.setUdaRefNo(Integer.parseInt(getFirstNodeValue(e, "uda_ref_no")));
        uda.setUdaType(Integer.parseInt(getFirstNodeValue(e, "uda_type")));
        uda.setUdaSet(Integer.parseInt(getFirstNodeValue(e, "uda_set")));
        uda.setUdaName(getFirstNodeValue(e, "uda_name"));
        uda.setUdaSeqNo(Integer.parseInt(getFirstNodeValue(e, "uda_seq_no")));
        uda.setUdaIsInDetailView(getFirstNodeValue(e, "uda_is_in_detail_view"));
        uda.setUdaIsInSummaryView(getFirstNodeValue(e, "uda_is_in_summary_view"));
        uda.setUdaSelections(getFirstNodeValue(e, "uda_selection"));
        uda.setUdaDefaultSelectionIndex(Integer.parseInt(getFirstNodeValue(e, "uda_default_selection_index")));
        uda.setUdaAllowMultipleSelection(getFirstNodeValue(e, "uda_allow_multiple_selection"));
        uda.setUdaAttr1(getFirstNodeValue(e, "uda_attr1"));
        uda.setUdaAttr2(getFirstNodeValue(e, "uda_attr2"));
        uda.setUdaAttr3(getFirstNodeValue(e, "uda_attr3"));
        uda.setUdaAttr4(getFirstNodeValue(e, "uda_attr4"));
        uda.setUdaAttr5(getFirstNodeValue(e, "uda_attr5"));
        uda.setUdaAttr6(getFirstNodeValue(e, "uda_attr6"));
        uda.setUdaAttr7(getFirstNodeValue(e, "uda_attr7"));
        uda.setUdaAttr8(getFirstNodeValue(e, "uda_attr8"));
        uda.setUdaSetting(getFirstNodeValue(e, "uda_setting"));
        uda.setAllowWorkerEdit(getFirstNodeValue(e, "uda_allow_worker_edit"));
        uda.setUdaIsRequired(getFirstNodeValue(e, "uda_is_required"));
        uda.setUdaSelectPrintType(getFirstNodeValue(e, "uda_select_print_type"));
        uda.setUdaDescription(getFirstNodeValue(e, "uda_description"));
    }

    /**
     * Returns the text of the first node in the list, or the default when the list is empty; for
     * example an empty list with default "N" gives "N". Text that is present but blank is returned
     * as is, not replaced by the default.
     */
    protected String tryGetNodeContent(NodeList nodes, String defaultValue) {
        return nodes.getLength() == 0 ? defaultValue : nodes.item(0).getTextContent();
    }

    @Transactional(rollbackFor = Exception.class)
    public void parseXMLCompletedIssueType(Company company, FormSetting<?> fs, String fileName, int newObjKey) throws ServerException, ValidationException {
        // Created up front so the catch block can fill it with a message key and throw it.
        ValidationException ve = new ValidationException();
        try {
            File inputFile = new File(fileName);
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            // Do not resolve external entities or DTDs from the uploaded template
            dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            dbFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            dbFactory.setXIncludeAware(false);
            dbFactory.setExpandEntityReferences(false);
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            Document doc = dBuilder.parse(inputFile);
            // Merges adjacent text nodes before values are read from the tree.
            doc.getDocumentElement().normalize();
            Element docRoot = doc.getDocumentElement();
            IssueType issueType = new IssueType();
            issueType.setCompanyKey(company.getCompanyKey());
            issueType.setIssueTypeKey(newObjKey);
            // getElementsByTagName searches every descendant of the root, so each of these
            // optional settings takes the first matching tag in document order; a missing tag
            // falls back to the default, e.g. no is_archive_flag gives "N".
            issueType.setIsArchivedFlag(tryGetNodeContent(docRoot.getElementsByTagName("is_archive_flag"), "N"));
            issueType.setCanBeDeletedFlag(tryGetNodeContent(docRoot.getElementsByTagName("can_be_deleted_flag"), "Y"));
            // This blank is replaced by the form's action_processing_mode value a few lines later.
            issueType.setActionProcessingMode("");
            issueType.setDefaultSecurityLevel(tryGetNodeContent(docRoot.getElementsByTagName("default_security_level"), "P"));
            issueType.setRelatedIssueTypes("");
            issueType.setSortField(tryGetNodeContent(docRoot.getElementsByTagName("sort_field"), ""));
            issueType.setSortOrder(tryGetNodeContent(docRoot.getElementsByTagName("sort_order"), "asc"));
            issueType.setAppFieldList1(tryGetNodeContent(docRoot.getElementsByTagName("app_field_list1"), ""));
            issueType.setAppFieldList2(tryGetNodeContent(docRoot.getElementsByTagName("app_field_list2"), ""));
            issueType.setAppFieldList3(tryGetNodeContent(docRoot.getElementsByTagName("app_field_list3"), ""));
            issueType.setIssuePrintSetting(tryGetNodeContent(docRoot.getElementsByTagName("issue_print_setting"), ""));
            issueType.setPaperSizeSetting(tryGetNodeContent(docRoot.getElementsByTagName("paper_size_setting"), ""));
            issueType.setRecordTimeSheet(tryGetNodeContent(docRoot.getElementsByTagName("record_time_sheet"), "N"));
            // Name and description are taken from the form untrimmed, while the three values after
            // them are trimmed, so the form must supply those keys or trim() fails.
            issueType.setIssueTypeName(fs.getValue("typeName"));
            issueType.setDescription(fs.getValue("typeDetail"));
            issueType.setProcessingMode(fs.getValue("processing_mode").trim());
            issueType.setActionProcessingMode(fs.getValue("action_processing_mode").trim());
            issueType.setIssueTypeCodingNo(fs.getValue("issueTypeCodingNo").trim());
            issueType.setProperty("U");
            issueType.setFeatureType("");
            // The issue type row is inserted before any bia or uda rows, which all carry newObjKey
            // as their parent.
            MarsDao.createIssueTypeFromXML(issueType);
            NodeList biaNodeList = docRoot.getElementsByTagName("bia");
            for (int i = 0; i < biaNodeList.getLength(); i++) {
                Node node = biaNodeList.item(i);
                if (node.getNodeType() == Node.ELEMENT_NODE)  {
                    Element e = (Element) node;
                    // Required bia children are read with item(0); a missing tag makes item(0)
                    // null and the getTextContent call throws, which ends the whole import with
                    // the template error.
                    int biaSet = Integer.parseInt(e.getElementsByTagName("bia_set").item(0).getTextContent());
                    int biaRefNo = Integer.parseInt(e.getElementsByTagName("bia_ref_no").item(0).getTextContent());
                    LOGGER.info("bia ref no: {}", Integer.parseInt(e.getElementsByTagName("bia_ref_no").item(0).getTextContent()));
                    int biaType = Integer.parseInt(e.getElementsByTagName("bia_type").item(0).getTextContent());
                    int biaSeqNo = Integer.parseInt(e.getElementsByTagName("bia_seq_no").item(0).getTextContent());
                    String biaIsInDetailView = e.getElementsByTagName("bia_is_in_detail_view").item(0).getTextContent();
                    String biaIsInSummaryView = e.getElementsByTagName("bia_is_in_summary_view").item(0).getTextContent();
                    String biaIsRequired = e.getElementsByTagName("bia_is_required").item(0).getTextContent();
                    // bia_name and bia_description are optional and become "" when absent, unlike
                    // the children read above.
                    String biaName = e.getElementsByTagName("bia_name").getLength() == 0 ? "" : e.getElementsByTagName("bia_name").item(0).getTextContent();
                    String biaDescription = e.getElementsByTagName("bia_description").getLength() == 0 ? "" : e.getElementsByTagName("bia_description").item(0).getTextContent();
                    // The empty string passed here is the same for every bia row created by
                    // template import.
                    MarsBiaDefDao.createBiaDef(newObjKey, biaSet, biaRefNo, biaType, biaSeqNo, biaIsInDetailView, biaIsInSummaryView, company.getCompanyKey(), biaIsRequired, "", biaName, biaDescription);
                }
            }
            // Each uda element becomes a new MarsUdaDef owned by this company and this issue type.
            NodeList udaNodeList = docRoot.getElementsByTagName("uda");
            for (int i = 0; i < udaNodeList.getLength(); i++) {
                Node node = udaNodeList.item(i);
                if (node.getNodeType() == Node.ELEMENT_NODE) {
                    MarsUdaDef uda = new MarsUdaDef();
                    uda.setCompanyKey(company.getCompanyKey());
                    uda.setParentObjKey(newObjKey);
                    Element e = (Element) node;
                    parseMarsUdaFromNode(e, uda);
                    MarsUdaDefDao.createMarsUdaDef(uda);
                }
            }
        } catch (Exception e) {
            // Any failure, including XML parse errors, missing tags, bad numbers or DAO errors, is
            // logged with its cause and reported to the caller only as the single message key
            // msg.invalid_template_file.
            LOGGER.error("Issue type import error", e);
            ve.addMessage("msg.invalid_template_file");
            throw ve;
        }
    }

    // Update the automatic control of issue type and related settings.
    @Override
    @Transactional
    public void updateIssueTypeHandleMode(Company company, FormSetting fs, int issueTypeKey, List<Map<String, String>> statusDefList) throws ServerException {
        // Each optional flag becomes "N" when the form lacks it and is otherwise trimmed, so " Y "
        // is stored as "Y".
        String autoAssignFlag = fs.getValue("auto_assign_flag") == null ? "N" : fs.getValue("auto_assign_flag").trim();
        String autoSetActualFinish = fs.getValue("auto_set_actual_finish") == null ? "N" : fs.getValue("auto_set_actual_finish").trim();
        String allowCopyTextFlag = fs.getValue("allow_copy_text_flag") == null ? "N" : fs.getValue("allow_copy_text_flag").trim();
        String allowCopyImageFlag = fs.getValue("allow_copy_image_flag") == null ? "N" : fs.getValue("allow_copy_image_flag").trim();
        String allowCopyFileFlag = fs.getValue("allow_copy_file_flag") == null ? "N" : fs.getValue("allow_copy_file_flag").trim();
        String showCopyFlag = fs.getValue("show_copy_flag") == null ? "N" : fs.getValue("show_copy_flag").trim();
        String allowPasteText = fs.getValue("allow_paste_text_flag") == null ? "N" : fs.getValue("allow_paste_text_flag").trim();
        String allowPasteImage = fs.getValue("allow_paste_image_flag") == null ? "N" : fs.getValue("allow_paste_image_flag").trim();
        String allowCommentHtml = fs.getValue("allow_comment_html_flag") == null ? "N" : fs.getValue("allow_comment_html_flag").trim();
        String calcEstFinish = fs.getValue("calc_est_finish_flag") == null ? "N" : fs.getValue("calc_est_finish_flag").trim();
        String autoCompute = fs.getValue("auto_compute") == null ? "N" : fs.getValue("auto_compute").trim();
        String CopyReportFlag = fs.getValue("copy_report_flag") == null ? "N" : fs.getValue("copy_report_flag").trim();
        // Changes are applied to the stored issue type so fields not set below keep their saved
        // values.
        IssueType issueType = MarsDao.loadIssueType(issueTypeKey);
        issueType.setAutoAssignFlag(autoAssignFlag);
        issueType.setAutoSetActualFinish(autoSetActualFinish);
        issueType.setRecordTimeSheet(fs.getValue("record_time_sheet") == null ? "N" : fs.getValue("record_time_sheet").trim());
        // These values have no null fallback and are trimmed directly, so the form must include
        // them.
        issueType.setAllowPreAcceptFlag(fs.getValue("allow_pre_accept_flag").trim());
        issueType.setAllowCopyTextFlag(allowCopyTextFlag);
        issueType.setAllowCopyImageFlag(allowCopyImageFlag);
        issueType.setAllowCopyFileFlag(allowCopyFileFlag);
        issueType.setShowCopyFlag(showCopyFlag);
        issueType.setAllowPasteText(allowPasteText);
        issueType.setAllowPasteImage(allowPasteImage);
        issueType.setAllowCommentHtml(allowCommentHtml);
        issueType.setStatusWarningHour(fs.getValue("status_warning_hour").trim());
        issueType.setIssueReviewDay(fs.getValue("issue_review_day").trim());
        issueType.setAutoMailFrequency(fs.getValue("auto_mail_frequency").trim());
        // Stored untrimmed, unlike the trimmed copy written during template import.
        issueType.setIssueTypeCodingNo(fs.getValue("issueTypeCodingNo"));
        issueType.setCalcEstFinish(calcEstFinish);
        issueType.setCalcEstHours(fs.getValue("calc_est_hours").trim());
        issueType.setAutoCompute(autoCompute);
        issueType.setCopyReportFlag(CopyReportFlag);
        // @Transactional makes this update, the bia replacement and the state updates below commit
        // or roll back together.
        MarsDao.updateIssueType(issueType);
        // Existing bia rows for the type are deleted before the state list is written back under
        // MARS.BIA_SET_3, so saving twice replaces rows rather than adding duplicates.
        MarsBiaDefDao.deleteBiaDefByIssueTypeKey(issueTypeKey);
        MarsBiaDefDao.createBiaDefs(issueType.getCompanyKey(), issueTypeKey, MARS.BIA_SET_3, statusDefList);
        IssueStateDef issueStateDef;
        // Each map carries statusId, autoAssignFlag and autoSetActualFinish for one state.
        for (Map<String, String> map : statusDefList) {
            // Only states whose flag differs from the type-level flag are reloaded and rewritten;
            // with the type at "Y", a map with "N" updates that state to "N" and copies its
            // autoSetActualFinish, while a map with "Y" is skipped. A null map flag also counts as
            // different. statusId must parse as an int.
            if (!autoAssignFlag.equals(map.get("autoAssignFlag"))) {
                issueStateDef = MarsDao.loadIssueStateDef(Integer.parseInt(map.get("statusId")));
                issueStateDef.setAutoAssignFlag(map.get("autoAssignFlag"));
                issueStateDef.setAutoSetActualFinish(map.get("autoSetActualFinish"));
                MarsDao.updateIssueStateDef(issueStateDef);
            }
        }
    }

    @Override
    @Transactional
    public void autoGenIssueActualFinishByIssueTypeKeyAndIssueStateKey(int companyKey, int issueTypeKey, int issueStateKey) {
        // Passes the company, type and state keys to MarsDao inside a transaction.
        MarsDao.autoGenIssueActualFinishByIssueTypeKeyAndIssueStateKey(companyKey, issueTypeKey, issueStateKey);
    }

    // Update the default workflow of the project issue type.
    @Override
    @Transactional
    public void setDefaultIssueProcess(int projObjKey, int issueTypeKey, int defaultProcessKey, String sendEmailNotifyFlag) {
        // The project, type, process key and notification flag go unchanged to MarsDao.
        MarsDao.setDefaultIssueProcess(projObjKey, issueTypeKey, defaultProcessKey, sendEmailNotifyFlag);
    }

    // Create a process under a project issue type.
    @Override
    @Transactional
    public void createIssueProcess(int projObjKey, int issueTypeKey, int processKey, String defaultFlag, String notifyFlag) {
        // The default and notify flags are passed through as given; nothing here checks them.
        MarsDao.createIssueProcess(projObjKey, issueTypeKey, processKey, defaultFlag, notifyFlag);
    }

    @Override
    public IssueStateDef getIssueStateDef(int issueStateKey) {
        // Read-only lookup with no transaction annotation on this method.
        return MarsDao.loadIssueStateDef(issueStateKey);
    }

    @Override
    @Transactional
    public int createIssueStateDef(int companyKey, int issueTypeKey, String stateName, String description, String isFinishFlag, String isTerminateFlag) {
        // Returns the int produced by MarsDao.createIssueStateDef unchanged.
        return MarsDao.createIssueStateDef(companyKey, issueTypeKey, stateName, description, isFinishFlag, isTerminateFlag);
    }

    @Override
    @Transactional
    public int createIssuePriorityByIssueTypeKey(int companyKey, int issueTypeKey, String name, String description, String isArchivedFlag) {
        // Returns whatever int the DAO produces for the new priority.
        return MarsDao.createIssuePriorityByIssueTypeKey(companyKey, issueTypeKey, name, description, isArchivedFlag);
    }

    @Override
    @Transactional
    public void updateIssueTypeArchivedFlag(int issueTypeKey, String isArchivedFlag) {
        // Hands the flag to MarsDao.updateIssueTypeArchivedFlag inside a transaction.
        MarsDao.updateIssueTypeArchivedFlag(issueTypeKey, isArchivedFlag);
    }

    @Override
    @Transactional
    public void updateIssueTypeInArchivedFlag(int issueTypeKey, String isArchivedFlag) {
        // Calls a separate DAO method from the one above, with the same arguments.
        MarsDao.updateIssueTypeInArchivedFlag(issueTypeKey, isArchivedFlag);
    }

    @Override
    public ProjIssueType getProjIssueType(int projObjKey, int issueTypeKey) {
        // Loads the link between a project and an issue type by both keys.
        return MarsDao.loadProjIssueType(projObjKey, issueTypeKey);
    }

    @Override
    public int updateProjIssueType(ProjIssueType projIssueType) {
        // Runs without a transaction annotation on this method and returns the DAO's int result.
        return MarsDao.updateProjectIssueType(projIssueType);
    }

    @Override
    @Transactional
    public void updateProjIssueTypeArchivedFlag(int projObjKey, int issueTypeKey, String isArchivedFlag) {
        // Archives or restores the type for one project only.
        MarsDao.updateProjIssueTypeArchivedFlag(projObjKey, issueTypeKey, isArchivedFlag);
    }

    @Override
    @Transactional
    public void updateProjIssueAppTypeArchivedFlag(int projObjKey, int issueTypeKey, String isArchivedFlag) {
        // Calls the DAO's app-type variant of the project archive update with the same key pair.
        MarsDao.updateProjIssueAppTypeArchivedFlag(projObjKey, issueTypeKey, isArchivedFlag);
    }

}
