/*
 * Handles the web requests for incoming and outgoing document deliveries, both cross-project
 * (project key 0) and per project company. At startup registerRequests binds each request name to
 * a handler method. A handler reads the request through a FormSetting, checks the user's rights,
 * and calls the delivery, project, file and digital-record services. It then either fills the
 * WebContext and picks a template with setDisplay, answers with JSON, or streams a file. The
 * session carries state between requests: the cached project path, the menu tag, cached delivery
 * lists and the organization picker's lists. The export and view handlers reuse docDelivery and
 * read the resultList it leaves in the context.
 */
package com.fenmetia.tm.servlet.asp;

import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.servlet.FormBean;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.servlet.RequestDispatchManager;
import com.fenmetia.framework.servlet.SkipTemplateException;
import com.fenmetia.framework.servlet.VirtualSession;
import com.fenmetia.tm.app.Application;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.KnowledgeRoot;
import com.fenmetia.tm.db.GenKey;
import com.fenmetia.tm.server.CompanyIF;
import com.fenmetia.tm.server.DigitalRecordIF;
import com.fenmetia.tm.server.DocDeliveryIF;
import com.fenmetia.tm.server.DocDeliveryProjCompanyIF;
import com.fenmetia.tm.server.FileIF;
import com.fenmetia.tm.server.FolderIF;
import com.fenmetia.tm.server.KnowledgeIF;
import com.fenmetia.tm.server.MarsIF;
import com.fenmetia.tm.server.NotifierIF;
import com.fenmetia.tm.server.ProjectIF;
import com.fenmetia.tm.server.ResourceIF;
import com.fenmetia.tm.server.ResourceReportIF;
import com.fenmetia.tm.server.TaskFlowIF;
import com.fenmetia.tm.server.UserIF;
import com.fenmetia.tm.server.digitalRecord.DigitalRecordOrganization;
import java.io.File;
import java.util.HashMap;
import javax.annotation.PostConstruct;
import javax.servlet.http.HttpServletRequest;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Controller;
import com.aspose.words.Cell;
import com.aspose.words.ControlChar;
import com.aspose.words.Document;
import com.aspose.words.NodeCollection;
import com.aspose.words.Paragraph;
import com.aspose.words.Run;
import com.aspose.words.StructuredDocumentTag;
import com.fenmetia.framework.common.AccessViolationServerException;
import com.fenmetia.framework.common.ConcurrentUserLimitViolationServerException;
import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.FileUtil;
import com.fenmetia.framework.common.InvalidParameterServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.tm.data.CanRevokeProcess;
import com.fenmetia.tm.data.DocDelivery;
import com.fenmetia.tm.data.DocDeliveryAttachment;
import com.fenmetia.tm.data.DocDeliveryAutoGenerateRule;
import com.fenmetia.tm.data.DocDeliveryModLog;
import com.fenmetia.tm.data.DocDeliveryOrgPermission;
import com.fenmetia.tm.data.DocDeliveryProjCompany;
import com.fenmetia.tm.data.DocDeliveryProjCompanyWithCount;
import com.fenmetia.tm.data.DocDeliveryRecipient;
import com.fenmetia.tm.data.DocDeliveryUserPermission;
import com.fenmetia.tm.data.Folder;
import com.fenmetia.tm.data.Issue;
import com.fenmetia.tm.data.Knowledge;
import com.fenmetia.tm.data.OBSRoot;
import com.fenmetia.tm.data.Organization;
import com.fenmetia.tm.data.OrganizationBase;
import com.fenmetia.tm.data.ProcessCounterSign;
import com.fenmetia.tm.data.ProcessInstance;
import com.fenmetia.tm.data.ProjMember;
import com.fenmetia.tm.data.ProjTeam;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.ProjectBase;
import com.fenmetia.tm.data.StateTransitionInstance;
import com.fenmetia.tm.data.TreeNode;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.UserGroup;
import com.fenmetia.tm.data.UserProjRole;
import com.fenmetia.tm.server.BasicValidation;
import com.fenmetia.tm.server.CompanyIFImpl;
import com.fenmetia.tm.server.ProjectPath;
import com.fenmetia.tm.server.TMServerUtil;
import com.fenmetia.tm.server.digitalRecord.CACard;
import com.fenmetia.tm.server.digitalRecord.DigitalRecordMessenger;
import com.fenmetia.tm.server.digitalRecord.DigitalRecordObserver;
import com.fenmetia.tm.server.digitalRecord.util.ZipUtil;
import com.fenmetia.tm.server.excel.export.DocDeliveryListExcelTemplate;
import com.fenmetia.tm.server.file.FileSizeLimitException;
import com.fenmetia.tm.server.file.UploadedFile;
import com.fenmetia.tm.servlet.TMWMUtil;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Queue;
import java.util.Set;
import java.util.stream.Collectors;
import javax.annotation.Nullable;
import javax.servlet.http.HttpServletResponse;
import net.lingala.zip4j.ZipFile;
import org.apache.commons.io.IOUtils;
import org.apache.poi.ss.usermodel.Workbook;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.springframework.dao.EmptyResultDataAccessException;
import static com.fenmetia.tm.servlet.TMWMUtil.getCompany;
import static com.fenmetia.tm.servlet.TMWMUtil.getUser;
import static com.fenmetia.tm.servlet.TMWMUtil.newFormSetting;
import static com.fenmetia.tm.servlet.TMWMUtil.setDisplay;
import static com.fenmetia.tm.servlet.TMWMUtil.setDoneButton;
import static com.fenmetia.tm.servlet.TMWMUtil.setDoneMessage;
import static com.fenmetia.tm.servlet.TMWMUtil.setFormSetting;
import static com.fenmetia.tm.servlet.TMWMUtil.setResponseDataToJSONType;
import static com.fenmetia.tm.servlet.TMWMUtil.setValidationMessages;
import org.webmacro.servlet.WebContext;

/**
 * Spring creates this as a controller bean. The handlers never reassign its instance fields, which
 * are all injected services, so per-request data lives only in locals, in the WebContext and in
 * the session.
 */
@Controller
public class DocDeliveryWIF {

  private static final Logger _cat = LoggerFactory.getLogger(DocDeliveryWIF.class);

  static {
    // Runs once when the class loads, before any instance exists. It sets the JVM-wide AGENT_ROOT
    // system property to a folder under the application's content root, so anything else in the
    // process that reads this property sees the same value. An exception from
    // Application.getInstance() or getContentRootDir here makes class initialization fail, and
    // then the controller cannot be created at all.
    System.setProperty("AGENT_ROOT",
        Application.getInstance().getContentRootDir() + File.separator + "jAgent");
  }

  /**
   * Application settings; addAttachmentsToDocDelivery reads the maximum attachment size from it to
   * build its size-limit message.
   */
  @Autowired private Application app;

  /**
   * Per-user session store keyed by domain ID. It holds the cached project path, the menuTag, the
   * cached delivery lists and the organization picker lists that several handlers share across
   * requests.
   */
  @Autowired private VirtualSession session;

  /**
   * The dispatcher qualified "ASP". registerRequests binds request names to handlers on it, and
   * the homepage shortcuts use it to forward to another registered name.
   */
  @Autowired
  @Qualifier("ASP")
  private RequestDispatchManager rm;

  /**
   * Delivery service behind most handlers: it loads and saves deliveries and attachments, computes
   * the edit, state and process flags, and builds the spreadsheets and PDFs.
   */
  @Autowired private DocDeliveryIF _docDeliveryIF = null;
  @Autowired private CompanyIF companyIF = null;
  @Autowired private KnowledgeIF knowledgeIF = null;
  @Autowired private ResourceIF resourceIF = null;
  @Autowired private ResourceReportIF _resourceReportIF = null;
  @Autowired private ProjectIF _projectIF = null;
  @Autowired private NotifierIF notifierIF = null;
  @Autowired private UserIF userIF = null;
  @Autowired private FileIF fileIF;
  /**
   * Key generator; getAttachment draws a new file key from its doc_delivery_key sequence on every
   * call.
   */
  @Autowired private GenKey genKey;
  /**
   * Digital-record service: it supplies the organization maps, injects issued-to names into
   * deliveries and builds the DI files that the PDF handlers convert.
   */
  @Autowired private DigitalRecordIF digitalRecordIF;

  /**
   * Looks up the per-project company record (DocDeliveryProjCompany). Its canBeAccessedBy and
   * canBeManagedBy checks gate every project-scope handler, and its name appears in the list page
   * title.
   */
  @Autowired
  private DocDeliveryProjCompanyIF docDeliveryProjCompanyIFImpl = null;

  @Autowired private FolderIF folderIF;
  @Autowired private TaskFlowIF taskFlowIF;
  /**
   * Process-record lookups used by viewDocDelivery for the process history and the last
   * substitution issue.
   */
  @Autowired private MarsIF marsIF;

  /**
   * Runs after injection, once rm is set, and maps each request name to a handler. Several names
   * share one handler. docDelivery serves the list, query, receipt, dispatch and export names and
   * tells them apart by the process command it reads. A new list name must therefore also be
   * recognised inside docDelivery; otherwise it falls through to the project dispatch branch
   * there.
   */
  @PostConstruct
  private void registerRequests() {
    // These two names are homepage shortcuts. Their handlers set fixed filter values as request
    // attributes and forward to doc_delivery_do_query, where docDelivery picks the values up.
    rm.registerProcessRequest("doc_delivery_outbound", this::docDeliveryOutBound);
    rm.registerProcessRequest("doc_delivery_inbound", this::docDeliveryInBound);
    // The memorandum report renders the company's Word template to PDF. The pdf name builds a
    // DI-based or direct PDF for the first recipient, and the zip name builds one PDF per
    // recipient.
    rm.registerProcessRequest("doc_delivery_report", this::printDocDeliveryReport);
    rm.registerProcessRequest("doc_delivery_pdf", this::printDocDeliveryPdf);
    rm.registerProcessRequest(
        "doc_delivery_pdf_download_zip", this::downloadOutBoundDocDeliveryPdfInZip);
    rm.registerProcessRequest("p_doc_delivery_configure", this::docDeliveryConfigure);
    rm.registerProcessRequest("p_doc_delivery_setting", this::docDeliverySetting);
    rm.registerProcessRequest(
        "p_doc_delivery_setting_save_data", this::docDeliverySettingSaveData);
    rm.registerProcessRequest("p_doc_delivery", this::docDelivery);
    // The receipt and dispatch names reach the same handler as p_doc_delivery. Inside it they
    // decide the menu tag and whether the summary column is shown.
    rm.registerProcessRequest("p_doc_delivery_receipt", this::docDelivery);
    rm.registerProcessRequest("p_doc_delivery_dispatch", this::docDelivery);
    rm.registerProcessRequest("doc_delivery", this::docDelivery);
    // The xls names run docDelivery first, which returns early for export commands, and then turn
    // the resultList it leaves in the context into a spreadsheet.
    rm.registerProcessRequest("doc_delivery_xls", this::createDocDeliveryInboundXls);
    rm.registerProcessRequest("p_doc_delivery_xls", this::createDocDeliveryInboundXls);
    rm.registerProcessRequest("doc_delivery_receipt", this::docDelivery);
    rm.registerProcessRequest("doc_delivery_dispatch", this::docDelivery);

    // Each add and update has a form name and a do_ name. The form handler fills the context for
    // the template, and the do_ handler saves the data and answers with JSON carrying the delivery
    // key.
    rm.registerProcessRequest("p_doc_delivery_out_new", this::addProjDocDeliveryOut);
    rm.registerProcessRequest("p_doc_delivery_out_do_new", this::doAddProjDocDeliveryOut);
    rm.registerProcessRequest("doc_delivery_out_new", this::addDocDeliveryOut);
    rm.registerProcessRequest("doc_delivery_out_do_new", this::doAddDocDeliveryOut);

    rm.registerProcessRequest("p_doc_delivery_in_new", this::addProjDocDeliveryIn);
    // Used by the project incoming form to prefill its fields from the matching outgoing delivery
    // of another project company.
    rm.registerProcessRequest(
        "search_outbound_doc_delivery_by_inbound",
        this::searchForOutboundDocDeliveryWithInbound);
    rm.registerProcessRequest("p_doc_delivery_in_do_new", this::doAddProjDocDeliveryIn);
    rm.registerProcessRequest("doc_delivery_in_new", this::addDocDeliveryIn);
    rm.registerProcessRequest("doc_delivery_in_do_new", this::doAddDocDeliveryIn);

    // The two number pickers list deliveries by issuing ID. The outgoing picker drops rows whose
    // issuing ID is blank.
    rm.registerProcessRequest(
        "p_doc_delivery_choose_inbound_doc_no", this::chooseInboundDocNo);
    rm.registerProcessRequest(
        "p_doc_delivery_choose_outbound_doc_no", this::chooseOutboundDocNo);

    rm.registerProcessRequest("p_view_doc_delivery", this::viewDocDelivery);

    // The query and export names also map to list handling. docDelivery rewrites the export names
    // to their query names and sets isExport, so the export handlers get resultList without the
    // page data.
    rm.registerProcessRequest("doc_delivery_do_query", this::docDelivery);
    rm.registerProcessRequest("p_doc_delivery_do_query", this::docDelivery);
    rm.registerProcessRequest("doc_delivery_out_query_export", this::docDeliveryOutExport);
    rm.registerProcessRequest("p_doc_delivery_out_query_export", this::docDeliveryOutExport);

    // Attachment
    rm.registerProcessRequest("p_doc_delivery_attach", this::attach);
    // The attachment handlers all start with the service's docDeliveryAttachmentDataCheck, and all
    // except viewAttachment and downloadAttachment then check rights with the project company's
    // canBeManagedBy rule.
    rm.registerProcessRequest("p_doc_delivery_do_attach", this::doAttach);
    rm.registerProcessRequest(
        "p_doc_delivery_view_attachment", this::viewAttachment);
    rm.registerProcessRequest(
        "p_doc_delivery_edit_attachment", this::editAttachment);
    rm.registerProcessRequest(
        "p_doc_delivery_do_edit_attachment", this::doEditAttachment);
    rm.registerProcessRequest(
        "p_doc_delivery_delete_attachment", this::deleteAttachment);
    rm.registerProcessRequest(
        "p_doc_delivery_update_attachment", this::updateAttachment);
    rm.registerProcessRequest(
        "p_doc_delivery_do_update_attachment", this::doUpdateAttachment);

    // Project updates check rights on the project company, while the cross-project updates below
    // use checkCrossProjectPermission against the delivery's access list.
    rm.registerProcessRequest("p_update_doc_delivery_out", this::updateProjDocDeliveryOut);
    rm.registerProcessRequest("p_do_update_doc_delivery_out", this::doUpdateProjDocDeliveryOut);

    rm.registerProcessRequest("update_doc_delivery_out", this::updateDocDeliveryOut);
    rm.registerProcessRequest("do_update_doc_delivery_out", this::doUpdateDocDeliveryOut);

    rm.registerProcessRequest(
        "p_doc_delivery_download_attachment", this::downloadAttachment);
    rm.registerProcessRequest("doc_delivery_select_project", this::selectProjectForDocDelivery);
    rm.registerProcessRequest(
        "doc_delivery_do_select_project", this::doSelectProjectForDocDelivery);

    rm.registerProcessRequest("p_doc_delivery_lock_attachment", this::lockAttachment);
    rm.registerProcessRequest("p_doc_delivery_unlock_attachment", this::unlockAttachment);

    // Organization-tree popup whose expand, focus and check state is kept in the session between
    // calls.
    rm.registerProcessRequest("show_obs_tree", this::showObsTree);

    // The request name keeps the spelling "udpate"; links that open the project incoming edit form
    // must use it exactly as written here.
    rm.registerProcessRequest("p_udpate_doc_delivery_in", this::updateProjDocDeliveryIn);

    rm.registerProcessRequest("p_do_update_doc_delivery_in", this::doUpdateProjDocDeliveryIn);

    rm.registerProcessRequest("update_doc_delivery_in", this::updateDocDeliveryIn);

    rm.registerProcessRequest("do_update_doc_delivery_in", this::doUpdateDocDeliveryIn);

    rm.registerProcessRequest("doc_delivery_update_auth", this::updateAuthOfDocDelivery);

    // The batch-create names only open the upload dialogs. The sample names send a generated
    // template spreadsheet, and the import names read an uploaded one.
    rm.registerProcessRequest("p_doc_in_upload_xls_k", this::docInBatchCreate);
    rm.registerProcessRequest("p_doc_out_upload_xls_k", this::docOutBatchCreate);
    rm.registerProcessRequest("doc_in_sample_xls", this::createDocInSampleXls);
    rm.registerProcessRequest("doc_out_sample_xls", this::createDocOutSampleXls);

    rm.registerProcessRequest(
        "import_doc_in_from_xls", this::importDocInFromXls);
    rm.registerProcessRequest(
        "import_doc_out_from_xls", this::importDocOutFromXls);
    rm.registerProcessRequest("doc_delivery_do_update_auth", this::doUpdateAuthOfDocDelivery);

    // Bulk attachment import: a page, a folder-tree JSON source for choosing the location, and the
    // do_ handler, which redisplays the page through importBulkAttachment.
    rm.registerProcessRequest(
        "p_doc_delivery_import_bulk_attachment", this::importBulkAttachment);
    rm.registerProcessRequest(
        "p_doc_delivery_select_attachment_location", this::docDeliveryAttachmentLocation);
    rm.registerProcessRequest(
        "p_doc_do_delivery_import_bulk_attachment", this::doImportBulkAttachment);
    rm.registerProcessRequest(
        "finish_doc_delivery_editing",
        (WebContext cont) -> {
          // Passes 5 as the state that checkState tests each selected delivery against, and 1 as
          // the state written to all of them when no delivery fails. The editing-state label is
          // used in the failure message.
          changeDocDeliveryState(
              cont,
              5,
              "wm.label.doc_delivery_outbound_state_editing",
              1);
        });

    // The revert handler checks that incoming deliveries are in state "3" and outgoing ones in
    // state "1" before it changes anything.
    rm.registerProcessRequest("revert_doc_delivery_state", this::revertDocDeliveryState);

    rm.registerProcessRequest(
        "doc_delivery_permission_setting", this::docDeliveryPermissionSetting);
    // The to-do pair shows and executes the process step of a delivery. The do_ handler also
    // mails, using the form's notification fields.
    rm.registerProcessRequest("update_doc_delivery_to_do", this::updateDocDeliveryToDo);
    rm.registerProcessRequest("do_update_doc_delivery_to_do", this::doUpdateDocDeliveryToDo);

    rm.registerProcessRequest(
        "reset_doc_delivery_process", this::resetDocDeliveryProcess);

    // The menu group of the project's receipt and dispatch lists opens the list like p_doc_delivery.
    rm.registerProcessRequest("p_doc_delivery_receipt_and_dispatch", this::docDelivery);
    // The member picker of a delivery is the picker that the bulletin boards use.
    rm.registerProcessRequest(
        "p_doc_delivery_choose_obs_member", (WebContext cont) -> rm.forwardRequest(cont, "rm_select_obs_member"));
    // This handler forces notification_flag to Y before calling emailDocDelivery, so the form
    // itself does not need to carry the flag.
    rm.registerProcessRequest("p_do_doc_delivery_send_by_email", this::doSendDocDeliveryByEmail);
  }

  private KnowledgeRoot getKnowledgeRoot(Company company) {
    return knowledgeIF.getKnowledgeRoot(company);
  }

  /**
   * Builds the session key of a cached delivery list from the project key and the project company
   * ID; project 12 with company 3 gives "DocDelivery_list12-3". docDelivery reads the list under
   * this key, and the state-change handlers remove the key after an update so the list is not
   * reused.
   */
  private String getDocDeliveryDataCacheKey(int projObjKey, int projCompanyId) {
    return "DocDelivery_list" + projObjKey + "-" + projCompanyId;
  }

  /**
   * Homepage outbound shortcut. It records fixed filter values as request attributes rather than
   * form fields and forwards to doc_delivery_do_query. docDelivery applies them only when both
   * homepageQueryData attributes are present, so both are set here. queryState defaults to -1 when
   * the form lacks it.
   */
  private void docDeliveryOutBound(WebContext cont)
      throws ServerException, SkipTemplateException {
    FormSetting<FormBean> fs = new FormSetting<>(cont.getRequest());
    int queryState = fs.getInt("queryState", -1);
    HttpServletRequest httpServletRequest = cont.getRequest();
    // last_modified_at_2 is set to "30" and issued_at_2 to an empty string. docDelivery copies the
    // last-modified value only for the outbound shortcut, which is marked by
    // homepageQueryDataOutBound = "Y".
    httpServletRequest.setAttribute("last_modified_at_2", "30");
    httpServletRequest.setAttribute("issued_at_2", "");
    httpServletRequest.setAttribute("showAbandoned", "N");
    httpServletRequest.setAttribute("SelectedView", "p_doc_delivery_out");
    httpServletRequest.setAttribute("isFinished", String.valueOf(false));
    httpServletRequest.setAttribute("recipient", "");
    httpServletRequest.setAttribute("state", String.valueOf(queryState));
    httpServletRequest.setAttribute("isCrossProject", String.valueOf(true));
    httpServletRequest.setAttribute("homepageQueryDataInBound", "N");
    httpServletRequest.setAttribute("homepageQueryDataOutBound", "Y");
    rm.forwardRequest(cont, "doc_delivery_do_query");
  }

  /**
   * Homepage inbound shortcut. The form's lastModifiedAt (-1 when absent) is stored as
   * issued_at_2. No last_modified_at_2 or recipient attribute is set, so docDelivery reads null
   * for recipient, and it skips the last-modified copy because the outbound flag is "N".
   */
  private void docDeliveryInBound(WebContext cont)
      throws ServerException, SkipTemplateException {
    FormSetting<FormBean> fs = new FormSetting<>(cont.getRequest());
    int lastModifiedAt = fs.getInt("lastModifiedAt", -1);
    int queryState = fs.getInt("queryState", -1);
    HttpServletRequest httpServletRequest = cont.getRequest();
    httpServletRequest.setAttribute("issued_at_2", String.valueOf(lastModifiedAt));
    httpServletRequest.setAttribute("showAbandoned", "N");
    httpServletRequest.setAttribute("SelectedView", "p_doc_delivery_in");
    httpServletRequest.setAttribute("isFinished", String.valueOf(false));
    httpServletRequest.setAttribute("state", String.valueOf(queryState));
    httpServletRequest.setAttribute("isCrossProject", String.valueOf(true));
    httpServletRequest.setAttribute("homepageQueryDataInBound", "Y");
    httpServletRequest.setAttribute("homepageQueryDataOutBound", "N");
    rm.forwardRequest(cont, "doc_delivery_do_query");
  }

  /**
   * Puts the digital-record organizations into the context as digitalRecordOrganizationHashMap.
   * The call with false is tried first, and the true variant only when that map is empty. Any
   * exception is logged at info level and the key is left out, so templates must cope with it
   * missing.
   */
  private void prepareDigitalRecordOrganizationHashMap(WebContext cont, Company company) {
    try {
      HashMap<String, DigitalRecordOrganization> digitalRecordOrganizationHashMap =
          digitalRecordIF.getAllDigitalOrgHashMap(company, false);
      if (digitalRecordOrganizationHashMap.size() == 0) {
        digitalRecordOrganizationHashMap =
            digitalRecordIF.getAllDigitalOrgHashMap(company, true);
      }
      cont.put("digitalRecordOrganizationHashMap", digitalRecordOrganizationHashMap);
    } catch (Exception e) {
      _cat.info("docDelivery covert digital record active organization Failed");
    }
  }

	//--------------------------------------------------------------------------------------------
	private void docDelivery(WebContext cont)
	throws ServerException, SkipTemplateException {
		// Serves the delivery list pages in both cross-project and project scope. The checks run
		// in order: company module, user access, concurrent-session limit, then cross-project
		// rights or project-company access. It merges any homepage attributes into the form and
		// derives isCrossProject, isQuery, isOutbound and the menu tag from the process command.
		// It then reads the cached list from the session and fills the context. Export callers
		// stop as soon as resultList is set.
		Company		company = TMWMUtil.getCompany( cont );
		User		user = TMWMUtil.getUser( cont );
		CtuResourceBundle rb = user.getResourceBundle();
		String domainId = company.getDomainId();

		FormSetting<FormBean> fs = new FormSetting<FormBean>(cont.getRequest());

		// A company without the module gets an exception. A user without DocEx access instead gets
		// a forbidden response and a normal return, with nothing put in the context.
		if(!company.hasDocDeliveryModule())
			throw new AccessViolationServerException("no permission to access DocEx");

		if(user.canAccessDocEx() == false){
			TMWMUtil.responseForbiddenWithMsg(cont, rb.getString("msg.warning.module_can_access"));
			return;
		}

		try {
			// Counts this session against the company's DocEx concurrent-user limit. When the
			// limit is exceeded the user gets a forbidden message with {module_name} replaced by
			// DocEx, and the list is not built.
			session.maintainSessionTrackingTable(company, user, domainId, cont.getRequest().getSession(), VirtualSession.Module.DocEx);
		} catch (ConcurrentUserLimitViolationServerException ex) {
			TMWMUtil.responseForbiddenWithMsg(cont,
					rb.getString("msg.concurrent_module_user_limit_violation").replace("{module_name}", "DocEx"));
			return;
		}

		HttpServletRequest httpServletRequest = cont.getRequest();

		cont.put("authSetting", fs.getValue("authSetting", ""));

		prepareDigitalRecordOrganizationHashMap(cont, company);

		//start - handles homepage doc delivery query
		String homepageQueryInBound = (String) httpServletRequest.getAttribute("homepageQueryDataInBound");
		String homepageQueryOutBound = (String) httpServletRequest.getAttribute("homepageQueryDataOutBound");
		// The homepage values arrive only as request attributes set by docDeliveryOutBound or
		// docDeliveryInBound before forwarding. A direct request has neither attribute, so
		// canUseHomepageQuery is false and the form's own filters stand.
		boolean canUseHomepageQuery = (homepageQueryInBound != null && homepageQueryOutBound != null);
		if (canUseHomepageQuery) {
			//date filter
			String tempDate = (String) httpServletRequest.getAttribute("issued_at_2");
			// Both ends of the issued range are blanked, so the form carries only the shortcut's
			// issued_at_2 value. Each value goes to both the context, for the template, and the
			// form setting, for the reads of fs further down.
			cont.put("issued_at_0", "");
			cont.put("issued_at_1", "");
			cont.put("issued_at_2", tempDate);
			fs.putDataInFS("issued_at_0", "");
			fs.putDataInFS("issued_at_1", "");
			fs.putDataInFS("issued_at_2", tempDate);
		}
		// Only the outbound shortcut sets last_modified_at_2 (to "30"), so the last-modified
		// filter is copied only when the outbound flag is "Y", ignoring case.
		if (canUseHomepageQuery && "Y".equalsIgnoreCase(homepageQueryOutBound)) {
			//last modified filter
			String tempReceived = (String) httpServletRequest.getAttribute("last_modified_at_2");
			cont.put("last_modified_at_0", "");
			cont.put("last_modified_at_1", "");
			cont.put("last_modified_at_2", tempReceived);
			fs.putDataInFS("last_modified_at_0", "");
			fs.putDataInFS("last_modified_at_1", "");
			fs.putDataInFS("last_modified_at_2", tempReceived);
		}
		if (canUseHomepageQuery) {
			String tempShowAbandoned = (String) httpServletRequest.getAttribute("showAbandoned");
			String tempSelectedView = (String) httpServletRequest.getAttribute("SelectedView");
			String tempIsFinished = (String) httpServletRequest.getAttribute("isFinished");
			String tempCompleteStatus = (String) httpServletRequest.getAttribute("state");
			String tempIsCrossProject = (String) httpServletRequest.getAttribute("isCrossProject");
			String tempRecipient = (String) httpServletRequest.getAttribute("recipient");
			// The shortcut's view, state, scope and recipient values replace any the form carried.
			// SelectedView set here is what later marks the list as outbound or inbound.
			cont.put("showAbandoned", tempShowAbandoned);
			cont.put("SelectedView", tempSelectedView);
			cont.put("isFinished", tempIsFinished);
			cont.put("state", tempCompleteStatus);
			cont.put("isCrossProject", tempIsCrossProject);
			cont.put("recipient", tempRecipient);
			fs.putDataInFS("showAbandoned", tempShowAbandoned);
			fs.putDataInFS("SelectedView", tempSelectedView);
			fs.putDataInFS("isFinished", tempIsFinished);
			fs.putDataInFS("state", tempCompleteStatus);
			fs.putDataInFS("isCrossProject", tempIsCrossProject);
			fs.putDataInFS("recipient", tempRecipient);
		}
		//end - handles homepage doc delivery query

		boolean isExport = false;
		String processCommand = TMWMUtil.getProcessCommand(cont);
		// A missing or blank process command is treated as doc_delivery, the cross-project list;
		// the trimmed value is used for every comparison below.
		if (processCommand == null || processCommand.trim().isEmpty()) processCommand = "doc_delivery";
		processCommand = processCommand.trim();

		// Export names are turned into the matching query name, so the scope rules below treat
		// them as queries. isExport makes the method return once resultList is in the context.
		if (processCommand.equals("doc_delivery_out_query_export")
			|| processCommand.equals("doc_delivery_xls")
			) {
			processCommand = "doc_delivery_do_query";
			isExport = true;
		}

		if (processCommand.equals("p_doc_delivery_out_query_export")
			|| processCommand.equals("p_doc_delivery_xls")
			) {
			processCommand = "p_doc_delivery_do_query";
			isExport = true;
		}

		boolean isCrossProject = false;
		// Only the non-p_ names listed here are cross-project. Every other command, including an
		// unknown one, is handled as a project list.
		if (processCommand.equals("doc_delivery") || processCommand.equals("doc_delivery_receipt") || processCommand.equals("doc_delivery_dispatch")
				|| processCommand.equals("doc_delivery_do_query") || processCommand.equals("doc_delivery_outbound") || processCommand.equals("doc_delivery_inbound")) {
			isCrossProject = true;
		}

		// Cross-project lists need one of: admin, super user, the doc_delivery_admin role, or
		// authorized-member status. Anyone else causes a log entry and an
		// AccessViolationServerException.
		if (isCrossProject && !user.isAdmin() && !user.isSuperUser() && !user.hasRole("doc_delivery_admin") && !user.isUserAsDocDeliveryAuthorizedMember()) {
			_cat.info("user {} is not authorized to access cross project doc_delivery", user.getUserKey());
			throw new AccessViolationServerException("user " + user.getUserKey() +" is not authorized to access cross project doc_delivery");
		}

		if(processCommand.equals("doc_delivery_receipt") || processCommand.equals("doc_delivery_dispatch")
			|| processCommand.equals("p_doc_delivery_receipt") || processCommand.equals("p_doc_delivery_dispatch")) {
			//receipt/dispatch lists show the document summary
			fs.putString("display_doc_summary", "Y");
		}

		// isQuery only decides whether an empty result shows the search-empty label, and it is
		// passed to the template.
		boolean isQuery = false;
		if (processCommand.equals("p_doc_delivery_do_query") || processCommand.equals("doc_delivery_do_query") || processCommand.equals("doc_delivery_outbound") || processCommand.equals("doc_delivery_inbound")) {
			isQuery = true;
		}

		boolean isOutbound = false;
		// SelectedView decides the direction. p_doc_delivery_out (any case), or the
		// doc_delivery_outbound command, means outbound; any other value, including an empty one,
		// means inbound.
		String selectedView = fs.getValue("SelectedView").trim();
		if(selectedView.length() > 0) {
			cont.put("SelectedView", selectedView);
		}
		if(selectedView.equalsIgnoreCase("p_doc_delivery_out") || processCommand.equals("doc_delivery_outbound")) {
			isOutbound = true;
		}

		// inbound lists filter the received date by the issued date range
		if (!isOutbound) {
			fs.put("received_at_0", fs.getValue("issued_at_0", ""));
			fs.put("received_at_1", fs.getValue("issued_at_1", ""));
			fs.put("received_at_2", fs.getValue("issued_at_2", ""));
		}

		// projObjKey stays 0 for cross-project lists. For project lists it comes from the cached
		// project path and also stays 0 when no path is cached.
		int projObjKey = 0;
		if(isCrossProject) {
			// Inbound lists under the doc_delivery, receipt or query names become
			// doc_delivery_receipt; everything else becomes doc_delivery_dispatch. For example,
			// doc_delivery_do_query with SelectedView p_doc_delivery_out gives
			// doc_delivery_dispatch. The result is stored as the session menu tag and passed to
			// setDisplay.
			if ((processCommand.equals("doc_delivery") || processCommand.equals("doc_delivery_receipt") || processCommand.equals("doc_delivery_do_query")) && !isOutbound) {
				session.setAttribute(cont, company.getDomainId(), "menuTag", "doc_delivery_receipt");
				processCommand = "doc_delivery_receipt";
			} else {
				session.setAttribute(cont, company.getDomainId(), "menuTag", "doc_delivery_dispatch");
				processCommand = "doc_delivery_dispatch";
			}
		} else {
			// Project scope follows the same rule with p_ names: inbound p_doc_delivery, receipt
			// or query commands give p_doc_delivery_receipt, and all others give
			// p_doc_delivery_dispatch.
			if ((processCommand.equals("p_doc_delivery") || processCommand.equals("p_doc_delivery_receipt") || processCommand.equals("p_doc_delivery_do_query")) && !isOutbound) {
				session.setAttribute(cont, company.getDomainId(), "menuTag", "p_doc_delivery_receipt");
				processCommand = "p_doc_delivery_receipt";
			} else {
				session.setAttribute(cont, company.getDomainId(), "menuTag", "p_doc_delivery_dispatch");
				processCommand = "p_doc_delivery_dispatch";
			}

			ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, false);
			if (pp != null) {
				projObjKey = pp.getProjObjKey();
				cont.put("projName", pp.getProject().getProjBase().getProjName());
			}
		}
		// projCompanyId defaults to 0. The project company record is loaded for every list; its
		// name is shown in the title as " - name", joined with non-breaking spaces, and the record
		// itself goes to the template as docDeliverySetting.
		int docDeliveryProjCompanyKey = fs.getInt("projCompanyId", 0);
		cont.put("projCompanyId", docDeliveryProjCompanyKey);
		DocDeliveryProjCompany docDeliveryProjCompany = docDeliveryProjCompanyIFImpl.getDocDeliveryProjCompany(company, projObjKey, docDeliveryProjCompanyKey);
		cont.put("currentCompanyName", String.format("&nbsp;-&nbsp;%s", docDeliveryProjCompany.getCompanyName()));
		cont.put("docDeliverySetting", docDeliveryProjCompany);

		// Project lists require canBeAccessedBy on this project company. Cross-project lists were
		// checked earlier against the user's general rights.
		if (isCrossProject == false && docDeliveryProjCompany.canBeAccessedBy(user) == false) {
			_cat.info("user {} is not authorized to access project doc_delivery", user.getUserKey());
			throw new AccessViolationServerException("user " + user.getUserKey() + " is not authorized to access project doc_delivery");
		}

		// Inbound lists force showAbandoned to N whatever the form sent; outbound lists keep the
		// form value, defaulting to N.
		if(!isOutbound) {
			fs.put("showAbandoned", "N"); //incoming status filter
		}
		String showAbandoned = fs.getValue("showAbandoned", "N");
		cont.put("showAbandoned", showAbandoned);

		// The rows are not queried here. They are whatever list the session holds under
		// getDocDeliveryDataCacheKey(projObjKey, projCompanyId), and an empty list when the
		// session holds none.
		List<DocDelivery> docDeliverys = (List<DocDelivery>) session.getAttribute(cont, domainId, getDocDeliveryDataCacheKey(projObjKey, docDeliveryProjCompanyKey) );
		if (docDeliverys == null) {
			docDeliverys = new LinkedList<DocDelivery>();
		}

		cont.put("moreThanOneRows", !docDeliverys.isEmpty());
		cont.put("resultList", docDeliverys);

		// The search-empty label appears only for query commands, so a plain list with no rows
		// shows no message.
		if(docDeliverys.isEmpty() && isQuery == true)
		{
			cont.put("queryNothing", "wm.label.text_search_empty");
		}

		// Export callers need only resultList, so the organization tree, the card data and the
		// template choice are skipped.
		if (isExport) {
			return;
		}

		// Inbound pages get the company organization tree. Only an isLdap context value of "Y"
		// (any case) selects LDAP; a missing value becomes the text "null" and counts as false.
		if(!isOutbound) {
			//organization tree
			boolean isLdap = "Y".equalsIgnoreCase(String.valueOf((Object) cont.get("isLdap")));
			OBSRoot<OrganizationBase> obsTree = resourceIF.getOBSTree(company.getCompanyKey(), 0, isLdap);
			cont.put("ObsRoot", obsTree);
		}

		// Gathers the CA card data of this user's connected digital-record observers into a JSON
		// object keyed by card number, each entry holding unitId and pin. The first observer,
		// connected or not, is also exposed as digitalRecordObserver. Two connected observers with
		// the same card number leave only the later entry.
		List<DigitalRecordObserver> observers = DigitalRecordMessenger.getDigitalRecordObservers(company.getCompanyKey(), user.getUserID());
		JSONObject cardInfos = new JSONObject();
		if (observers.size() > 0) {
			cont.put("digitalRecordObserver", observers.get(0));
			for (DigitalRecordObserver observer : observers) {
				if (observer.isConnected()) {
					CACard card = observer.getCACard();
					JSONObject cardInfo = new JSONObject();
					cardInfo.put("unitId", card.getOrgUnitId());
					cardInfo.put("pin", card.getPin());
					cardInfos.put(card.getCardNum(), cardInfo);
				}
			}
		}
		cont.put("cards", cardInfos.toString());
		cont.put("isCrossProject", isCrossProject);
		cont.put("isOutbound", isOutbound);
		cont.put("isQuery", isQuery);

		TMWMUtil.setFormSetting( cont, fs );
		// The p_doc_delivery template serves all list pages; processCommand, already rewritten to
		// a receipt or dispatch name, selects the menu.
		TMWMUtil.setDisplay( cont, null, processCommand, "p_doc_delivery" );
	}

	private void createDocDeliveryInboundXls(WebContext cont) throws ServerException, SkipTemplateException {
		// docDelivery must run first: for the xls names it sets isExport, fills resultList from
		// the session cache and returns before the page data.
		docDelivery( cont );
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);

		List<DocDelivery> resultList = (List<DocDelivery>) cont.get("resultList");
		FormSetting<?> fs = new FormSetting<>( cont.getRequest() );

		// The workbook is built by the service from the cached rows and a fresh FormSetting of the
		// same request.
		Workbook wb = _docDeliveryIF.createDocDeliveryXls(company, user, resultList, fs);

		String fileName = "DocDeliveryIncomingList.xls";
		// The workbook is written completely into memory before sending. An IOException while
		// writing or sending becomes a ServerException, and the buffer is closed quietly either
		// way.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			wb.write(out);

			SimpleFiles.sendFile(cont, new ByteArrayInputStream(out.toByteArray()), fileName, "application/vnd.ms-excel", true);
		} catch (IOException e) {
			throw new ServerException("Unable to output DocDeliveryInboundXls", e);
		} finally {
			IOUtils.closeQuietly(out);
		}
	}

	private void docDeliveryOutExport( WebContext cont ) throws ServerException, SkipTemplateException {
		// Runs docDelivery for its resultList, as createDocDeliveryInboundXls does, but builds the
		// workbook with DocDeliveryListExcelTemplate instead of the service.
		docDelivery( cont );
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);

		List<DocDelivery> docDeliveries = (List<DocDelivery>) cont.get("resultList");
		FormSetting<?> fs = new FormSetting<>( cont.getRequest() );
		// The summary column is included only when display_doc_summary is "Y", ignoring case.
		final boolean isDisplaySummary = "Y".equalsIgnoreCase(fs.getValue("display_doc_summary"));

		ByteArrayOutputStream out = new ByteArrayOutputStream();

		try {
			Workbook wb = new DocDeliveryListExcelTemplate(company, user, docDeliveries, isDisplaySummary).create();

			String fileName = "DocDeliveryOutgoingList.xls";
			wb.write(out);

			SimpleFiles.sendFile( cont, new ByteArrayInputStream(out.toByteArray() ), fileName, "application/vnd.ms-excel", true);
		} catch (IOException e) {
			throw new ServerException("Unable to output doc delivery outgoing report", e);
		} finally {
			IOUtils.closeQuietly(out);
		}
	}

	private void printDocDeliveryReport(WebContext cont) throws ServerException, SkipTemplateException {
		// Renders the memorandum as a PDF. It loads the company's doc_delivery_memorandum Word
		// template, fills its content controls from the map that setDocDeliveryReportParameter
		// builds, saves the result as PDF and writes it to the response. A missing template or
		// delivery raises InvalidParameterServerException; any failure while filling or saving
		// becomes a ServerException naming the template.
		Company  company = TMWMUtil.getCompany( cont );
		User user = TMWMUtil.getUser( cont );
		user.getResourceBundle();

		FormSetting<FormBean> fs = new FormSetting<FormBean>(cont.getRequest());

		int doc_delivery_key = fs.getInt("doc_delivery_key", 0);

		// A null path means no template file was found, which stops the report before the delivery
		// is loaded.
		String wordTemplate = TMServerUtil.computeWordTemplateFilePath(company, 0, "doc_delivery_memorandum");

		if(wordTemplate == null) {
			 throw new InvalidParameterServerException("memorandum template file 'doc_delivery_memorandum' not found");
		}

		DocDelivery doc_delivery = null;
		try {
			// A key with no row makes the lookup throw EmptyResultDataAccessException, which is
			// logged and turned into InvalidParameterServerException.
			doc_delivery = _docDeliveryIF.getDocDeliveryByDocDeliveryKey(company.getCompanyKey(), doc_delivery_key);
		}catch(EmptyResultDataAccessException e) {
			_cat.warn("failed to get docDelivery, companyKey: {}, docDeliveryKey: {}", company.getCompanyKey(), doc_delivery_key);
			throw new InvalidParameterServerException("failed to get docDelivery, key: " + doc_delivery_key);
		}

		// vals maps content-control titles to values. The DESCRIPTION entry must hold a String
		// array for the rich-text branch below; other entries are turned into text with toString.
		Map<String, Object> vals = _docDeliveryIF.setDocDeliveryReportParameter( doc_delivery, company, user);
		try {
			Document doc = new Document(wordTemplate);

			// 28: structured document tags
			for (Object t : doc.getChildNodes(28, true)) {
				StructuredDocumentTag sdt = (StructuredDocumentTag) t;

				// 12: plain text, 11: rich text
				if( sdt.getSdtType() == 12 ) {
					if( sdt.hasChildNodes() ) {
						// Every run inside a plain-text control is set to the value whose key
						// equals the control's title, with CRLF turned into Word line breaks. A
						// missing value makes toString throw a NullPointerException, which the
						// RuntimeException catch logs as a warning, leaving that run's text as it
						// was.
						NodeCollection<Run> nc = sdt.getChildNodes(21, true);
						for(Run r: nc) {
							try {
								r.setText(vals.get(sdt.getTitle()).toString().replaceAll("\r\n", ControlChar.LINE_BREAK));
							}catch(RuntimeException e) {
								_cat.warn("no value for '" + wordTemplate + "'s " + sdt.getTitle());
							}
						}
					}
				} else if (sdt.getSdtType() == 11 && "DESCRIPTION".equals(sdt.getTitle()) ) {
					// The rich-text DESCRIPTION control's first direct child is used as a table
					// Cell. It is emptied and refilled with one paragraph per description entry,
					// and each entry's CRLF is turned into line breaks.
					Cell cell = (Cell)sdt.getChildNodes(7, false).get(0);
					cell.removeAllChildren();
					String[] desc = (String[])vals.get("DESCRIPTION");
					for(String d: desc) {
						Paragraph para = new Paragraph(doc);
						// With more than one entry every paragraph takes the doc_delivery_desc
						// style; a single entry gets only a left indent of 11.0.
						if( desc.length > 1 ) {
							para.getParagraphFormat().setStyleName("doc_delivery_desc");
						}else {
							para.getParagraphFormat().setLeftIndent(11.0);
						}
						Run run = new Run(doc);
						run.setText(d.replaceAll("\r\n", ControlChar.LINE_BREAK));
						para.getRuns().add(run);
						cell.getParagraphs().add(para);
					}
				}
			}

			// The whole PDF is held in memory, and exportByteArrayToPdf then writes it to the
			// servlet response.
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// 40: PDF
			doc.save(baos, 40);

			TMServerUtil.exportByteArrayToPdf(cont.getResponse(), baos.toByteArray());
		}catch(Exception ex) {
			// Any exception while loading, filling or saving, such as DESCRIPTION not being a
			// String array, ends here as a ServerException naming the template.
			throw new ServerException("load doc_delivery template '" + wordTemplate + "' failed!");
		}
	}

    /**
     * 列印公文 PDF.
     *
     * @param cont webcontext
     */
    private void printDocDeliveryPdf(WebContext cont) {
        // Chooses between two PDF builders. If the delivery loads and gives a non-blank org id, a
        // DI file is built for the first recipient and the service converts it to PDF; otherwise
        // createDocDeliveryPdf draws the PDF directly. The bytes go to the response with no-cache
        // headers. Temporary DI and PDF files are deleted in the finally block.
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        FormSetting<FormBean> fs = new FormSetting<>(cont.getRequest());
        int docDeliveryKey = fs.getInt("doc_delivery_key", 0);
        DocDelivery docDelivery = null;
        OutputStream os = null;
        File tmpDI = null;
        File tmpPDF = null;

        // chosenAttachmentKeys stays empty unless file_no contains "chosenAttachmentKeys="; then
        // it is everything after that marker. For example, "A12?chosenAttachmentKeys=5,7" gives
        // "5,7".
        String chosenAttachmentKeys = "";

        try {
            try {
                // A missing row only logs a warning. docDelivery stays null and tmpFs stays empty,
                // so the direct-build branch below is taken.
                docDelivery = _docDeliveryIF.getDocDeliveryByDocDeliveryKey(company.getCompanyKey(), docDeliveryKey);
            } catch (EmptyResultDataAccessException e) {
                _cat.warn("Get docDelivery from database failed!");
            }

            // tmpFs is a new form setting, separate from the request. It carries what the DI
            // builder reads: card number, org id, the send-out list (this delivery's key alone),
            // the issuer, and the attachment details added by the service.
            FormSetting<?> tmpFs = new FormSetting<>();

            if (docDelivery != null) {
                tmpFs.put("card_number", "fakeCardNumber");
                tmpFs.put("org_unit_id", docDelivery.getOrgId());
                tmpFs.put("sendOutList", Integer.toString(docDeliveryKey));
                tmpFs.put("issuer",
                        docDelivery.getIssuer().equals(company.getCompanyName()) ? company.getCompanyName() : docDelivery.getIssuer());

                String fileNo = fs.getValue("file_no","");
                String chosenAttachmentKeysString = "chosenAttachmentKeys=";

                chosenAttachmentKeys =
                        !fileNo.contains(chosenAttachmentKeysString) ? ""
                                : fileNo.substring(fileNo.indexOf(chosenAttachmentKeysString) + chosenAttachmentKeysString.length());

                // The service adds the details of the chosen attachments to tmpFs; an empty key
                // string is passed on unchanged.
                _docDeliveryIF.putAttachmentInfoIntoFormSetting(
                        company.getCompanyKey(),
                        docDelivery.getProjObjKey(),
                        docDeliveryKey,
                        chosenAttachmentKeys,
                        tmpFs);

            }

            ByteArrayOutputStream baos;
            // The DI path needs a non-blank org_unit_id and sendOutList. sendOutList is set
            // whenever the delivery loads, so the choice turns on whether the delivery has a
            // non-blank org id.
            if (tmpFs.getValue("org_unit_id") != null && !tmpFs.getValue("org_unit_id").isBlank() &&
                    tmpFs.getValue("sendOutList") != null && !tmpFs.getValue("sendOutList").isBlank()) {
                ValidationException ve = new ValidationException();

                // The DI's recipient name comes from the first recipient only. If that recipient's
                // org id is a key in the merged progenitor and duplicate e-doc name maps, the
                // mapped name is used; otherwise its own recipient name. An empty recipient list
                // makes get(0) throw, which ends in the catch below.
                String recipientName = "";
                if (docDelivery.getRecipients() != null) {
                    Map<String, String> docNamesMap = docDelivery.getProgenitorEDocNames();
                    // Duplicate names are merged into the map from getProgenitorEDocNames, so on a
                    // shared org id the duplicate name is the one kept.
                    docNamesMap.putAll(docDelivery.getDuplicateEDocNames());
                    DocDeliveryRecipient recipient = docDelivery.getRecipients().get(0);
                    recipientName = (recipient.getOrgId() != null && docNamesMap.containsKey(
                            recipient.getOrgId())) ? docNamesMap.get(recipient.getOrgId()) : recipient.getRecipientName();
                }

                // Each step can create a temporary file. tmpDI and tmpPDF are kept in locals so
                // the finally block can delete them even if a later step throws.
                tmpDI = digitalRecordIF.createDIByOutboundDocDelivery(company, user, tmpFs, ve, recipientName);
                tmpPDF = _docDeliveryIF.createOutboundDocDeliveryPdfWithDIByJAgent(tmpDI);
                baos = _docDeliveryIF.createBAOSByOutboundDocDeliveryPdfCreatedWithDIByJAgent(tmpPDF);

                // Validation messages are checked only after the PDF is built. The throw lands in
                // the generic catch below, so no PDF is written to the response and an error
                // status is returned.
                if (ve.hasMessage()) {
                    throw ve;
                }
            } else {
                baos = new ByteArrayOutputStream();

                // Direct build: createDocDeliveryPdf writes into baos and returns the iText
                // document, which must be closed before baos holds the finished PDF.
                com.itextpdf.text.Document document = _docDeliveryIF.createDocDeliveryPdf(company, user, docDelivery, baos, null, "",
                        chosenAttachmentKeys);
                document.close();
            }

            HttpServletResponse response = cont.getResponse();
            // The headers ask clients and proxies not to reuse the PDF. The content length is
            // taken from the buffer, which is complete before anything is written.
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
            // Every failure is logged and answered with an error status, so the caller never sees
            // an exception from this method.
            _cat.error("fail to printDocDeliveryPdf", e);
            // Once the response is committed its status can no longer change, so the 500 status is
            // set only on an uncommitted response.
            if (!cont.getResponse().isCommitted()) {
                cont.getResponse().setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            }
        } finally {
            // Runs whether or not the build succeeded: the output stream is flushed and closed,
            // and the temporary DI and PDF are deleted. A delete that fails is silent; only a
            // successful one is logged.
            if (os != null) {
                try {
                    os.flush();
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }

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
        // Builds a zip with one PDF per recipient in the company temp folder, sends it as <issuing
        // ID>.zip, and deletes all temporary files afterwards. Every recipient gets a DI and a
        // DI-based PDF. That PDF goes into the zip only for a "5" delivery whose recipient has a
        // non-blank org id; other recipients get a directly built PDF named after them. Errors are
        // logged, and nothing is sent.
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
            // Unlike printDocDeliveryPdf, a missing delivery is fatal here. The exception is
            // logged by the generic catch and no zip is sent.
            DocDelivery docDelivery = _docDeliveryIF.getDocDeliveryByDocDeliveryKey(company.getCompanyKey(), docDeliveryKey);
            if (docDelivery == null) {
                throw new RuntimeException("docDelivery by " + docDeliveryKey + " is null");
            }

            // tmpFs is filled as in printDocDeliveryPdf and then shared by every recipient's DI
            // build; only the recipient name changes from one call to the next.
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

            // Creates the company temp folder if it is missing; the log line appears only when
            // mkdirs actually created it.
            File tmpDir = new File(companyIF.getTmpDir(company));
            if (!tmpDir.exists() && tmpDir.mkdirs()) {
                _cat.info("tmp folder created");
            }

            CtuResourceBundle rb = user.getResourceBundle();
            String issuingID = docDelivery.getIssuingID();
            // An empty issuing ID is replaced by the localized to_be_assigned label, so the zip
            // and its download name still have a base name.
            if (issuingID.isEmpty()) {
                issuingID = rb.getString("wm.label.doc.delivery.to_be_assigned");
            }

            // The zip is named after the issuing ID, e.g. ID 1130001 gives 1130001.zip inside the
            // temp folder.
            tmpZipInFile = new File(tmpDir.getAbsolutePath() + File.separator + issuingID + ".zip");
            ZipFile tmpZipFile = ZipUtil.createReadableAndWritableZip(tmpZipInFile);
            List<DocDeliveryRecipient> allRecipients = docDelivery.getRecipients();

            ValidationException ve = new ValidationException();
            // isEDoc holds only when the delivery method string is exactly "5". The recipient loop
            // uses it to choose the DI-based PDF.
            boolean isEDoc = docDelivery.getDelivery().equals(String.valueOf(5));
            // Names from both maps are merged, so each recipient's display name can be found by
            // org id among both the progenitor and the duplicate names.
            Map<String, String> docNamesMap = docDelivery.getProgenitorEDocNames();
            docNamesMap.putAll(docDelivery.getDuplicateEDocNames());
            // With no recipients, a single DI-based PDF with an empty recipient name is added
            // under a fixed file name, and an error is logged.
            if (allRecipients == null || allRecipients.isEmpty()) {
                tmpDI = digitalRecordIF.createDIByOutboundDocDelivery(company, user, tmpFs, ve, "");
                tmpPDF = _docDeliveryIF.createOutboundDocDeliveryPdfWithDIByJAgent(tmpDI);
                ByteArrayOutputStream baos =
                        _docDeliveryIF.createBAOSByOutboundDocDeliveryPdfCreatedWithDIByJAgent(tmpPDF);
                ZipUtil.addDocDeliveryPDFToZipFile(tmpZipFile, baos, "電子公文.pdf");
                _cat.error("Unexpected state: docDelivery.getRecipients() returned no value, but this should never happen. docDelivery key is {}", docDeliveryKey);
            } else {
                // The organization map is loaded once for the loop, with the same false-then-true
                // fallback as prepareDigitalRecordOrganizationHashMap but without its catch, so a
                // failure here ends the download.
                Map<String, DigitalRecordOrganization> organizationHashMap =
                        digitalRecordIF.getAllDigitalOrgHashMap(company, false);
                if (organizationHashMap.isEmpty()) {
                    organizationHashMap = digitalRecordIF.getAllDigitalOrgHashMap(company, true);
                }

                // Each pass overwrites tmpDI and tmpPDF, so the two lists keep every created file
                // for deletion in finally.
                for (DocDeliveryRecipient recipient : allRecipients) {
                    String recipientName = (recipient.getOrgId() != null && docNamesMap.containsKey(
                            recipient.getOrgId())) ? docNamesMap.get(recipient.getOrgId()) : recipient.getRecipientName();
                    // A DI and a DI-based PDF are built for every recipient, including those that
                    // end up with a directly built PDF.
                    tmpDI = digitalRecordIF.createDIByOutboundDocDelivery(company, user, tmpFs, ve, recipientName);
                    tmpPDF = _docDeliveryIF.createOutboundDocDeliveryPdfWithDIByJAgent(tmpDI);
                    tmpDIs.add(tmpDI);
                    tmpPDFs.add(tmpPDF);

                    ByteArrayOutputStream baos = new ByteArrayOutputStream();

                    // The DI-based PDF is used only for a "5" delivery and a recipient with a
                    // non-blank org id. The direct build receives the organization map, the
                    // recipient name and the chosen attachment keys.
                    if (isEDoc && recipient.getOrgId() != null && !recipient.getOrgId().isBlank()) {
                        baos = _docDeliveryIF.createBAOSByOutboundDocDeliveryPdfCreatedWithDIByJAgent(tmpPDF);
                    } else {
                        com.itextpdf.text.Document document = _docDeliveryIF.createDocDeliveryPdf(company, user, docDelivery, baos,
                                organizationHashMap, recipientName, chosenAttachmentKeys);
                        document.close();
                    }

                    // Each entry is named <recipient name>.pdf, so two recipients with the same
                    // resolved name give the same entry name.
                    ZipUtil.addDocDeliveryPDFToZipFile(tmpZipFile, baos, recipientName + ".pdf");
                }
            }

            // A SkipTemplateException from sendFile is swallowed by the empty catch, so no error
            // is logged and the finally block still runs.
            SimpleFiles.sendFile(cont, tmpZipInFile, issuingID + ".zip", "application/zip");
        } catch (SkipTemplateException e) {
        } catch (Exception e) {
            _cat.error("fail to downloadOutBoundDocDeliveryPdfInZip", e);
        } finally { // 下載完、或例外下，都直接刪除 zip
            // When recipients exist, tmpDI and tmpPDF are also the last items in the lists;
            // deleting the same file a second time just returns false.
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
        // Templates show the process section only when both the workflow module and
        // delivery-process support are on for the company.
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
        // A null delivery passes, so callers that create a new delivery pass null and get no check
        // here. For an existing delivery the user must be admin, super user, doc_delivery_admin,
        // or in the delivery's access list; otherwise an AccessViolationServerException is thrown.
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
        // Prepares the cross-project outgoing form. When doc_delivery_key and proj_obj_key are
        // both given, the source delivery is loaded with its issued-to names and exposed as both
        // sourceDelivery and docDelivery, so the form starts from its values. copyType travels
        // with it.
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        FormSetting<FormBean> fs = new FormSetting<>(cont.getRequest());

        checkCrossProjectPermission(user, null);

        cont.put("isProjDelivery", false);
        cont.put("isAdd", true);

        int companyKey = company.getCompanyKey();
        int docDeliveryKey = fs.getInt("doc_delivery_key", 0);
        int projObjKey = fs.getInt("proj_obj_key", -1);
        // proj_obj_key 0 is accepted for a cross-project source; only a missing key (default -1)
        // or doc_delivery_key 0 skips the copy.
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

        // A new delivery (null) in cross-project scope supplies the canEdit and canChangeState
        // flags.
        prepareCanEditPermissionContext(cont, null, true);

        // Loads the company's auto-generate rule. On first use the rule is created and then loaded
        // again; if that second load is still empty, docDeliveryAutoGenerateRule is simply missing
        // from the context.
        Optional<DocDeliveryAutoGenerateRule> result = _docDeliveryIF.loadDocDeliveryAutoGenerateRuleByCompanyKey(companyKey);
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
        // The form template is shared by cross-project and project adds; isProjDelivery and isAdd
        // tell it which case applies.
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
        // Project version of addDocDeliveryOut. It requires canBeManagedBy on the project company
        // from projCompanyId and computes canChangeState for a new delivery. It puts a copied
        // source only into sourceDelivery and does not load the auto-generate rule.
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        FormSetting<FormBean> fs = new FormSetting<>(cont.getRequest());

        int projCompanyId = fs.getInt("projCompanyId", 0);
        cont.put("projCompanyId", projCompanyId);
        var pp = ProjectPath.getCachedProjectPath(cont, session, true);
        // Used as a gate; the returned record is not kept. A user without management rights gets
        // an AccessViolationServerException.
        checkProjCompanyManagementPermission(company, user, pp.getProjObjKey(), projCompanyId);

        cont.put("isProjDelivery", true);
        cont.put("isAdd", true);
        cont.put("canChangeState", _docDeliveryIF.canChangeState(null, company, user, false));

        int docDeliveryKey = fs.getInt("doc_delivery_key", 0);

        int projObjKey = fs.getInt("proj_obj_key", -1);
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
        // Stores each uploaded file in the company's delivery folder and attaches it to the
        // delivery under rootObjKey, returning the files; with no upload it returns an empty list.
        // A size-limit or server error stops at the failing file. Files attached before it stay
        // attached, and the error becomes a ValidationException with the limit in readable units.
        if (fs.hasUploadedFile()) {
            try {
                List<UploadedFile> uploadedFiles = fs.getUploadedFiles(
                        companyIF.getDocDeliveryFileDir(company), "doc_delivery_key");
                for (UploadedFile file : uploadedFiles) {
                    // send is passed to the service unchanged: true for outgoing deliveries and
                    // false for incoming ones.
                    _docDeliveryIF.attach(company, user, rootObjKey, docDeliveryKey, file, null, send);
                }
                return uploadedFiles;
            } catch (FileSizeLimitException | ServerException e) {
                ValidationException ve = new ValidationException();
                CtuResourceBundle rb = user.getResourceBundle();
                String userL = rb.getLocale().toString();
                // The limit is divided down with integer division: 10485760 gives 10240 KB and,
                // being over 1024, "10MB"; 524288 gives "512KB"; 1572864 gives 1536 KB and shows
                // as "1MB".
                int sizeInKB = app.getMaxAttachmentSize() / 1024;
                String maxAttachSize = sizeInKB > 1024 ? (sizeInKB / 1024) + "MB" : sizeInKB + "KB";
                StringBuilder errMsg = new StringBuilder();
                // Only the exact locale string "en" gets ". " between the two messages; every
                // other locale, including "en_US", gets the full-width "。".
                errMsg.append(user.getResourceBundle().getString("msg.warning.file_size_limit"))
                        .append(": ").append(maxAttachSize).append("en".equals(userL) ? ". " : "。")
                        .append(user.getResourceBundle().getString("msg.warning.upload_file_size"));
                ve.addMessage(errMsg.toString());
                throw ve;
            }
        } else {
            return new ArrayList<>();
        }
    }
	
	
	private void emailDocDelivery(Company company, User user, FormSetting<?> fs,@Nullable ProjectPath pp, int docDeliveryKey) {
		// The mail is sent only for notification_flag exactly "Y". The recipients are mail_to plus
		// the extra and hidden extra lists. Any exception is logged as a warning and swallowed, so
		// a mail failure does not reach the caller after the save has already happened.
		String notify = fs.getValue("notification_flag", "N");
		if (notify.equals("Y")) {
			try {
				String emailTo = fs.getValue("mail_to", "");
				String extraEmailTo=fs.getValue("extra_email_list","");
				String hiddenExtraEmailTo= fs.getValue("hidden_extra_email_list","");
				String emailSubject = fs.getValue("email_subject", "");
				String emailContents = fs.getValue("email_contents", "");
				notifierIF.emailDocDelivery(company, user, pp, docDeliveryKey, emailTo, emailSubject, emailContents,extraEmailTo,hiddenExtraEmailTo);
			} catch (Exception e) {
				_cat.warn("fail to send email notification for new docDelivery");
			}
		}
	}

	/**
	 * Creates a project outgoing delivery. The order is: rights check, new key, attachments stored
	 * under that key, progenitor blank check, createDocDeliveryOut with the files and any upload
	 * error, then mail. Upload errors do not stop the save; they travel in uploadedFilesVe and
	 * come back in the JSON response with the new key and the project key.
	 */
	private void doAddProjDocDeliveryOut(WebContext cont) throws ServerException, SkipTemplateException {
		Company company = getCompany(cont);
		User user = getUser(cont);
		FormSetting<FormBean> fs = newFormSetting(cont);
		int projCompanyId = fs.getInt("projCompanyId", 0);
		cont.put("projCompanyId", projCompanyId);
		ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);
		checkProjCompanyManagementPermission(company, user, pp.getProjObjKey(), projCompanyId);
		// The key is generated before anything is saved so the attachments can be filed under it.
		int docDeliveryKey = _docDeliveryIF.genDocDeliveryKey();
		ValidationException uploadedFilesVe = new ValidationException();
		List<UploadedFile> uploadedFiles = null;

		try {
			uploadedFiles = addAttachmentsToDocDelivery(company, user, fs, pp.getProjObjKey(), docDeliveryKey, true);
		} catch (ValidationException ve) {
			uploadedFilesVe=ve;
		}

		try {
			// A failed blank-progenitor check answers JSON with its messages and the generated
			// key, and the delivery is not created.
			_docDeliveryIF.checkBlankInProgenitor(user, fs);
		} catch (ValidationException ve) {
			setFormSetting(cont, fs);
			setDisplay(cont, null, "p_doc_delivery_dispatch", "p_doc_delivery_out_new");
			JSONObject response = new JSONObject();
			response.put("docDeliveryKey", docDeliveryKey);
			setResponseDataToJSONType(cont, ve,false, response);
			return;
		}
		prepareDigitalRecordOrganizationHashMap(cont,company);
		try {
			// On a ValidationException from the save, the add form is rebuilt and ve's messages go
			// to the context. The JSON response carries uploadedFilesVe, not the thrown ve.
			_docDeliveryIF.createDocDeliveryOut(company, pp.getProjObjKey(), docDeliveryKey, user, fs, uploadedFiles,projCompanyId,uploadedFilesVe);
			emailDocDelivery(company, user, fs, pp, docDeliveryKey);
		} catch (ValidationException ve) {
			addProjDocDeliveryOut(cont);
			setValidationMessages(cont, ve.getMessages());
			setFormSetting(cont, fs);
			setDisplay(cont, null, "p_doc_delivery_dispatch", "p_doc_delivery_out_new");
			setResponseDataToJSONType(cont, uploadedFilesVe);
			return;
		}
		// The continue button returns to the project dispatch list; projCompanyId 3 gives
		// "p_doc_delivery_dispatch?projCompanyId=3".
		String cmdStr = String.format("%s?projCompanyId=%d", "p_doc_delivery_dispatch", projCompanyId);
		setDoneMessage(cont, "msg.done.create_doc_delivery_out");
		setDoneButton(cont, 1, "button.continue", cmdStr, "SelectedView",
				"p_doc_delivery_out");
		JSONObject response = new JSONObject();
		response.put("docDeliveryKey", docDeliveryKey);
		response.put("projObjKey", pp.getProjObjKey());
		setResponseDataToJSONType(cont, uploadedFilesVe, false, response);

	}
	
	

	/**
	 * Cross-project counterpart of doAddProjDocDeliveryOut. It uses project key 0 and project
	 * company 0 for the attachments and the creation, its rights check passes a null delivery, and
	 * the response holds only the new key. The cached project path, possibly null, is used only by
	 * the mail step.
	 */
	private void doAddDocDeliveryOut(WebContext cont) throws ServerException, SkipTemplateException {
		Company company = getCompany(cont);
		User user = getUser(cont);
		FormSetting<FormBean> fs = newFormSetting(cont);
		ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, false);
		checkCrossProjectPermission(user, null);
		int docDeliveryKey = _docDeliveryIF.genDocDeliveryKey();
		List<UploadedFile> uploadedFiles = null;
		ValidationException uploadedFilesVe = new ValidationException();
		try {
			uploadedFiles = addAttachmentsToDocDelivery(company, user, fs, 0, docDeliveryKey, true);
		} catch (ValidationException ve) {
			uploadedFilesVe=ve;
		}
		try {
			_docDeliveryIF.checkBlankInProgenitor(user, fs);
		} catch (ValidationException ve) {
			setFormSetting(cont, fs);
			setDisplay(cont, null, "doc_delivery_dispatch", "p_doc_delivery_out_new");
			JSONObject response = new JSONObject();
			response.put("docDeliveryKey", docDeliveryKey);
			setResponseDataToJSONType(cont, ve, false, response);
			return;
		}
		try {
			// The same upload-error object goes into the save. On failure the form is rebuilt
			// through addDocDeliveryOut and the JSON carries that upload object.
			_docDeliveryIF.createDocDeliveryOut(company, 0, docDeliveryKey, user, fs, uploadedFiles,0,uploadedFilesVe);
			emailDocDelivery(company, user, fs, pp, docDeliveryKey);
		} catch (ValidationException ve) {
			addDocDeliveryOut(cont);
			setValidationMessages(cont, ve.getMessages());
			setFormSetting(cont, fs);
			setDisplay(cont, null, "doc_delivery_dispatch", "p_doc_delivery_out_new");
			setResponseDataToJSONType(cont, uploadedFilesVe);
			return;
		}

		setDoneMessage(cont, "msg.done.create_doc_delivery_out");
		setDoneButton(cont, 1, "button.continue", "doc_delivery_dispatch", "SelectedView",
				"p_doc_delivery_out");
		JSONObject response = new JSONObject();
		response.put("docDeliveryKey", docDeliveryKey);
		setResponseDataToJSONType(cont, uploadedFilesVe, false, response);

	}

	/**
	 * Puts three flags from the delivery service into the context: processActivated for the
	 * company, and canEdit and canChangeState for the given delivery (null for a new one) in the
	 * given scope.
	 */
	private void prepareCanEditPermissionContext(WebContext cont, DocDelivery docDelivery, boolean isCrossProject) {
		Company company = getCompany(cont);
		User user = getUser(cont);
		cont.put("processActivated", _docDeliveryIF.isDocDeliveryProcessActivated(company));
		cont.put("canEdit", _docDeliveryIF.canEdit(docDelivery, company, user, isCrossProject));
		cont.put("canChangeState", _docDeliveryIF.canChangeState(docDelivery, company, user, isCrossProject));
	}

	@Nullable
	private ProjectPath tryComputeProjectPath(WebContext cont, Company company, User user, int projObjKey) {
		// Builds a ProjectPath for a positive key and caches it in the session, replacing any
		// earlier one. A key of 0 or below, or any failure (which is logged), gives null and
		// leaves the cache unchanged.
		if (projObjKey <= 0) {
			return null;
		}
		try {
			ProjectPath pp = new ProjectPath(company, user, projObjKey);
			ProjectPath.cacheProjectPath(cont, session, pp);
			return pp;
		} catch (Exception e) {
			_cat.error("fail to compute project path", e);
		}
		return null;
	}

	/**
	 * Shows the project outgoing edit form. The delivery is loaded by company, project and key,
	 * then checked against management rights on the form's projCompanyId. The knowledge root,
	 * organization tree, organization map, issued-to names, edit flags and progenitor status then
	 * go into the context.
	 */
	private void updateProjDocDeliveryOut(WebContext cont) throws ServerException {
		Company company = getCompany(cont);
		User user = getUser(cont);
		FormSetting<FormBean> fs = new FormSetting<>(cont.getRequest());
		int docDeliveryKey = fs.getInt("doc_delivery_key", 0);
		int projObjKey = fs.getInt("proj_obj_key", -1);
		int projCompanyId = fs.getInt("projCompanyId", 0);
		cont.put("projCompanyId", projCompanyId);
		ProjectPath pp = tryComputeProjectPath(cont, company, user, projObjKey);
		// pp is null for a proj_obj_key of 0 or below, so a project edit needs a positive project
		// key as well as a non-zero delivery key.
		if (docDeliveryKey == 0 || projObjKey == -1 || pp == null) {
			throw new InvalidParameterServerException("missing docDelivery Key ");
		}

		DocDelivery docDelivery = _docDeliveryIF.getDocDeliveryByDocDeliveryKey(company.getCompanyKey(), projObjKey,
				docDeliveryKey);
		checkProjCompanyManagementPermission(company, user, pp.getProjObjKey(), projCompanyId);
		cont.put("KnowledgeRoot", getKnowledgeRoot(company));

		if (docDelivery.getDelivery().equals("5")) {
			prepareDigitalRecordOrganizationHashMap(cont,company);
		}

		boolean isLdap = "Y".equalsIgnoreCase(String.valueOf(cont.get("isLdap")));
		OBSRoot<OrganizationBase> obsTree = resourceIF.getOBSTree(company.getCompanyKey(), 0, isLdap);
		cont.put("ObsRoot", obsTree);

		prepareDigitalRecordOrganizationHashMap(cont,company);
		digitalRecordIF.injectDocDeliveryIssuedToNames(company, docDelivery);

		cont.put("docDelivery", docDelivery);
		cont.put("isProjDelivery", true);
		cont.put("isAdd", false);
		CtuDate ctuDate = new CtuDate();
		cont.put("ctuDate", ctuDate);
		prepareCanEditPermissionContext(cont, docDelivery, false);
		prepareProcessContext(cont);
		cont.put("progenitorStatus", docDelivery.getProgenitorStatus());
		setFormSetting(cont, fs);
		setDisplay(cont, null, "p_doc_delivery_dispatch", "p_doc_delivery_out_new");
	}

	/**
	 * Saves edits to a project outgoing delivery. It clears the placeholder department title,
	 * loads the delivery, checks management rights, attaches new files and marks each with
	 * setDocDeliveryAttachmentIsAfterWorkflow. It then runs the blank check, updates and mails,
	 * and only after that rethrows a stored upload error, so the update is kept but the form is
	 * shown again.
	 */
	private void doUpdateProjDocDeliveryOut(WebContext cont) throws ServerException, SkipTemplateException {
		Company company = getCompany(cont);
		User user = getUser(cont);
		FormSetting<FormBean> fs = new FormSetting<>(cont.getRequest());
		
		// A department_title_ext equal to the company's "please key in or blank" text, trimmed and
		// ignoring case, is cleared so the hint text is not saved.
		if (fs.getValue("department_title_ext", "").trim().equalsIgnoreCase(company.getResourceBundle().getString("wm.label.please_key_in_or_blank"))) {
			fs.put("department_title_ext", "");
		}
		
		ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);
		int projCompanyId = fs.getInt("projCompanyId", 0);
		cont.put("projCompanyId", projCompanyId);
		int docDeliveryKey = fs.getInt("doc_delivery_key", 0);
		int projObjKey = fs.getInt("proj_obj_key", -1);
		if (docDeliveryKey == 0 || projObjKey == -1) {
			throw new InvalidParameterServerException("missing docDelivery Key ");
		}
		DocDelivery docDelivery = _docDeliveryIF.getDocDeliveryByDocDeliveryKey(company.getCompanyKey(), projObjKey,
				docDeliveryKey);
		checkProjCompanyManagementPermission(company, user, pp.getProjObjKey(), projCompanyId);
		boolean uploadedFileHasBeenSuccess = true;
		ValidationException uploadedFileValidation = new ValidationException();
		List<UploadedFile> uploadedFiles=null;
		try {
			uploadedFiles = addAttachmentsToDocDelivery(company, user, fs, pp.getProjObjKey(), docDeliveryKey, true);
			for(UploadedFile f:uploadedFiles) {
				// Uploaded files are named by their attachment key, so the file name is parsed as
				// an int to mark that attachment.
				_docDeliveryIF.setDocDeliveryAttachmentIsAfterWorkflow(docDelivery, Integer.parseInt(f.getFile().getName()));
			}
			
		} catch (ValidationException ex) {
			uploadedFileHasBeenSuccess = false;
			uploadedFileValidation = ex;
		}
		try {
			_docDeliveryIF.checkBlankInProgenitor(user, fs);
		} catch (ValidationException ve) {
			setFormSetting(cont, fs);
			setDisplay(cont, null, "p_doc_delivery_dispatch", "p_doc_delivery_out_new");
			JSONObject response = new JSONObject();
			response.put("docDeliveryKey", docDeliveryKey);
			setResponseDataToJSONType(cont, ve, false, response);
			return;
		}
		try {
			_docDeliveryIF.updateDocDeliveryOut(company, docDelivery, user, fs, uploadedFiles,uploadedFileValidation);
			emailDocDelivery(company, user, fs, pp, docDeliveryKey);
			// An upload failure is raised only after the update and the mail. The other field
			// changes are therefore saved, and the edit form comes back with the upload messages.
			if (!uploadedFileHasBeenSuccess)
				throw uploadedFileValidation;
		} catch (ValidationException ve) {
			updateProjDocDeliveryOut(cont);
			setValidationMessages(cont, ve.getMessages());
			setFormSetting(cont, fs);
			setDisplay(cont, null, "p_doc_delivery_dispatch", "p_doc_delivery_out_new");
			setResponseDataToJSONType(cont, uploadedFileValidation);
			return;
		}

		// The continue button leads to the project receipt list; projCompanyId 3 gives
		// "p_doc_delivery_receipt?projCompanyId=3".
		String cmdStr = String.format("%s?projCompanyId=%d", "p_doc_delivery_receipt", projCompanyId);
		setDoneMessage(cont, "msg.done.update_doc_delivery_out");
		setDoneButton(cont, 1, "button.continue", cmdStr, "SelectedView",
				"p_doc_delivery_out");

		JSONObject response = new JSONObject();
		response.put("docDeliveryKey", docDeliveryKey);
		response.put("projObjKey", projObjKey);
		setResponseDataToJSONType(cont, uploadedFileValidation, false, response);
	}
	
	private UploadedFile getAttachment(Company company, FormSetting<?> fs) throws ValidationException, ServerException {
		// Reads the single uploaded file into the company delivery folder, named with a fresh key
		// from genKey's doc_delivery_key sequence. genKey is called on every use, before it is
		// known whether a file was sent.
		return fileIF.getUploadedFile(fs, companyIF.getDocDeliveryFileDir(company),
				""+genKey.genKey("doc_delivery_key"));
	}

	/**
	 * Cross-project edit form. The delivery is loaded by key alone, must pass
	 * checkCrossProjectPermission, gets the organization map only when its delivery method is "5",
	 * and gets the auto-generate rule the same way addDocDeliveryOut does.
	 */
	private void updateDocDeliveryOut(WebContext cont) throws ServerException {
		Company company = getCompany(cont);
		User user = getUser(cont);
		FormSetting<FormBean> fs = new FormSetting<>(cont.getRequest());
		int docDeliveryKey = fs.getInt("doc_delivery_key", 0);
		if (docDeliveryKey == 0) {
			throw new InvalidParameterServerException("missing docDelivery Key ");
		}

		int companyKey = company.getCompanyKey();
		DocDelivery docDelivery = _docDeliveryIF.getDocDeliveryByDocDeliveryKey(companyKey, docDeliveryKey);
		checkCrossProjectPermission(user, docDelivery);

		if (docDelivery.getDelivery().equals(String.valueOf(5))) {
			prepareDigitalRecordOrganizationHashMap(cont,company);
		}

		cont.put("KnowledgeRoot", getKnowledgeRoot(company));

		boolean isLdap = "Y".equalsIgnoreCase(String.valueOf(cont.get("isLdap")));
		OBSRoot obsTree = resourceIF.getOBSTree(companyKey, 0, isLdap);
		cont.put("ObsRoot", obsTree);

		digitalRecordIF.injectDocDeliveryIssuedToNames(company, docDelivery);

		cont.put("docDelivery", docDelivery);
		cont.put("isProjDelivery", false);
		cont.put("isAdd", false);
		CtuDate ctuDate = new CtuDate();
		cont.put("ctuDate", ctuDate);

		prepareCanEditPermissionContext(cont, docDelivery, true);
		prepareProcessContext(cont);

		Optional<DocDeliveryAutoGenerateRule> result = _docDeliveryIF.loadDocDeliveryAutoGenerateRuleByCompanyKey(companyKey);
		if(result.isEmpty()) {
			_docDeliveryIF.createDocDeliveryAutoGenerateRuleByCompanyKey(companyKey);
			Optional<DocDeliveryAutoGenerateRule> docDeliveryAutoGenerateRule = _docDeliveryIF.loadDocDeliveryAutoGenerateRuleByCompanyKey(companyKey);
			docDeliveryAutoGenerateRule.ifPresent(deliveryAutoGenerateRule -> //if present
					cont.put("docDeliveryAutoGenerateRule", deliveryAutoGenerateRule));
		}else {
			cont.put("docDeliveryAutoGenerateRule", result.get());
		}

		cont.put("progenitorStatus", docDelivery.getProgenitorStatus());
		setFormSetting(cont, fs);
		setDisplay(cont, null, "doc_delivery_dispatch", "p_doc_delivery_out_new");
	}

	/**
	 * Cross-project save. Attachments are filed under the delivery's root object key. Upload
	 * errors go to updateDocDeliveryOut and come back in the JSON but are not rethrown, so, unlike
	 * the project version, the form is not shown again for them alone.
	 */
	private void doUpdateDocDeliveryOut(WebContext cont) throws ServerException, SkipTemplateException {
		Company company = getCompany(cont);
		User user = getUser(cont);
		FormSetting<FormBean> fs = new FormSetting<>(cont.getRequest());
		
		if (fs.getValue("department_title_ext", "").trim().equalsIgnoreCase(company.getResourceBundle().getString("wm.label.please_key_in_or_blank"))) {
			fs.put("department_title_ext", "");
		}
		
		ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, false);
		int docDeliveryKey = fs.getInt("doc_delivery_key", 0);
		if (docDeliveryKey == 0) {
			throw new InvalidParameterServerException("missing docDelivery Key ");
		}

		DocDelivery docDelivery = _docDeliveryIF.getDocDeliveryByDocDeliveryKey(company.getCompanyKey(),
				docDeliveryKey);
		checkCrossProjectPermission(user, docDelivery);

		List<UploadedFile> uploadedFiles = null;
		ValidationException uploadedFilesValidation = new ValidationException();
		try {
			uploadedFiles = addAttachmentsToDocDelivery(company, user, fs, docDelivery.getRootObjKey(), docDeliveryKey,
					true);
			for(UploadedFile f:uploadedFiles) {
				_docDeliveryIF.setDocDeliveryAttachmentIsAfterWorkflow(docDelivery, Integer.parseInt(f.getFile().getName()));
			}
		} catch (ValidationException ex) {
			uploadedFilesValidation = ex;
		}
		try {
			_docDeliveryIF.checkBlankInProgenitor(user, fs);
		} catch (ValidationException ve) {
			setFormSetting(cont, fs);
			setDisplay(cont, null, "doc_delivery_dispatch", "p_doc_delivery_out_new");
			JSONObject response = new JSONObject();
			response.put("docDeliveryKey", docDeliveryKey);
			setResponseDataToJSONType(cont, ve, false, response);
			return;
		}

		// projCompanyId is forced to "0" before the update, so a cross-project delivery takes no
		// project company from the form.
		fs.put("projCompanyId", "0");
		try {
			_docDeliveryIF.updateDocDeliveryOut(company, docDelivery, user, fs, uploadedFiles,uploadedFilesValidation);
			emailDocDelivery(company, user, fs, pp, docDeliveryKey);

		} catch (ValidationException ve) {
			updateDocDeliveryOut(cont);
			setValidationMessages(cont, ve.getMessages());
			setFormSetting(cont, fs);
			setDisplay(cont, null, "doc_delivery_dispatch", "p_doc_delivery_out_new");
			setResponseDataToJSONType(cont, uploadedFilesValidation);
			return;
		}

		setDoneMessage(cont, "msg.done.update_doc_delivery_out");
		setDoneButton(cont, 1, "button.continue", "doc_delivery_dispatch", "SelectedView",
				"p_doc_delivery_out");

		JSONObject response = new JSONObject();
		response.put("docDeliveryKey", docDeliveryKey);
		setResponseDataToJSONType(cont, uploadedFilesValidation, false, response);
	}

    /**
     * Feeds the outgoing document-number picker. After date validation, a project picker merges
     * the project's outgoing list with the project-key-0 rows of the non-project-or-status list; a
     * cross-project picker uses that list whole. Rows with a blank issuing ID are dropped, and the
     * rest go to the context both as objects and as a JSON grid.
     */
    private void chooseOutboundDocNo(WebContext cont)
        throws ServerException
    {
        Company company = TMWMUtil.getCompany(cont);
        ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, false);
        FormSetting<?> fs = new FormSetting<>(cont.getRequest());
        User user = TMWMUtil.getUser(cont);

        // is_proj_delivery must be "true", ignoring case and surrounding spaces; any other value
        // means a cross-project picker.
        boolean isProjDelivery = fs.getValue("is_proj_delivery").trim().equalsIgnoreCase("true");
        int projCompanyId = fs.getInt("projCompanyId", 0);

        try {
            validateBeforeSearchDocNo(fs, user);

            List<DocDelivery> resultList = new ArrayList<>();
            List<DocDelivery> resultListForNonProjOrProjWithSpecificStatus = _docDeliveryIF
                    .loadDocDeliveryOutListForNonProjOrProjWithSpecificStatus(company, fs);
            if (isProjDelivery) {
                List<DocDelivery> resultListForProject = _docDeliveryIF.loadDocDeliveryOutList(company, pp.getProjObjKey(), fs);
                List<DocDelivery> resultListForNonProject = resultListForNonProjOrProjWithSpecificStatus.stream().filter(d -> d.getProjObjKey() == 0).collect(Collectors.toList());
                resultList.addAll(resultListForProject);
                resultList.addAll(resultListForNonProject);
            } else {
                resultList.addAll(resultListForNonProjOrProjWithSpecificStatus);
            }

            // Rows whose issuing ID is empty or only whitespace are removed before both outputs
            // are built.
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
            // A date error leaves out resultList and the grid and shows the messages on the
            // picker.
            TMWMUtil.setValidationMessages(cont, ve.getMessages());
        }

        cont.put("isProjDelivery", isProjDelivery);
        cont.put("Printable", fs.containsKey("prt"));

        TMWMUtil.setFormSetting(cont, fs);
        TMWMUtil.setDisplay(cont, null, null, "p_doc_delivery_choose_outbound_doc_no");
    }

    private void addProjDocDeliveryIn(WebContext cont)
        throws ServerException
    {
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);

        FormSetting<FormBean> fs = new FormSetting<>(cont.getRequest());
        
        int projCompanyId = fs.getInt("projCompanyId", 0);
        cont.put("projCompanyId", projCompanyId);
        
        ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);
        checkProjCompanyManagementPermission(company, user, pp.getProjObjKey(), projCompanyId);
        
        cont.put("isProjDelivery", true);
        cont.put("isAdd", true);

        cont.put("canChangeState", _docDeliveryIF.canChangeState(null, company, user, false));
        prepareProcessContext(cont);
        prepareCanEditPermissionContext(cont, null, false);

        TMWMUtil.setFormSetting(cont, fs);
        TMWMUtil.setDisplay(cont, null, "p_doc_delivery_receipt", "p_doc_delivery_in_new");
    }

    private void searchForOutboundDocDeliveryWithInbound(WebContext cont) throws ServerException, SkipTemplateException {
        // Finds the single outgoing project delivery that an incoming one answers and returns its
        // fields as JSON for prefilling. A match must have the given issuing ID, must not be
        // abandoned, must belong to another project company, and must name this project company in
        // its issued-to or cc names, matched by the first two characters of the company name.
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

            // Only the first two characters of the company name are matched, e.g. "ABC Corp" gives
            // "AB". A name shorter than two characters is used whole.
            String shortCompanyName = projCompany.getCompanyName().length() >= 2 ? projCompany.getCompanyName().substring(0, 2) : projCompany.getCompanyName();

            List<DocDelivery> docDeliveryList = _docDeliveryIF.loadDocDeliveryOutList(company, pp.getProjObjKey(), new FormSetting<>())
                    .stream().filter(d -> d.getIssuingID() != null && d.getIssuingID().equals(issuingId))
                    .filter(d -> !d.isAbandoned())
                    .filter(d -> d.getProjCompanyId() != projCompany.getId())
                    .peek(d -> {
                        // convertToOrgName rewrites the issued-to and cc name strings on each
                        // candidate before the name filter reads the lists.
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

            // Zero matches and several matches both end with an error message in the JSON
            // response; exactly one match is required.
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

            // Also fails when another incoming delivery (type "I") of this project company already
            // carries the same issuing ID.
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

            boolean isEDoc = "5".equals(docDelivery.getDelivery());
            // With the doc-exchange module, a "5" delivery cannot be transferred into the default
            // project company (id 0).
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
            // progenitor carries the issued-to names and duplicate the cc names, both already
            // converted by the peek step above.
            data.put("progenitor", docDelivery.getIssuedToNames());
            data.put("duplicate", docDelivery.getIssuedCcNames());
            data.put("how_to_delivery", docDelivery.getDelivery());
            data.put("note", docDelivery.getNote());


            KnowledgeRoot root = knowledgeIF.getKnowledgeRoot(company);
            data.put("knowledges", docDelivery.getKnowledgeObjKeys());
            data.put("knowledges_show", root.getKnowledgesNameByKnowledgesKey(docDelivery.getKnowledgeObjKeys()));

            List<DocDeliveryAttachment> attachments = _docDeliveryIF.loadDocDeliveryAttachments(company.getCompanyKey(),
                    docDelivery.getProjObjKey(), docDelivery.getDocDeliveryKey(), false);
            // Attachment keys and names go out as two parallel lists in the same order.
            // doAddProjDocDeliveryIn reads a field of the same name, extra_attachments, to copy
            // those files.
            data.put("extra_attachments", attachments.stream().map(DocDeliveryAttachment::getAttachObjKey).collect(Collectors.toList()));
            data.put("extra_attachment_names", attachments.stream().map(DocDeliveryAttachment::getAppLongData).collect(Collectors.toList()));

            JSONObject extraData =  new JSONObject();
            extraData.put("data", data);
            TMWMUtil.setResponseDataToJSONType(cont, ve, false, extraData);
        } catch (Exception e) {
            // Any exception, such as a missing project path, is logged and reported as "no such
            // delivery".
            _cat.error("fail to search for outbound doc delivery with inbound", e);
            ve.addMessage(rb.getString("msg.error.doc_delivery.no_such_outbound_doc_delivery"));
            TMWMUtil.setResponseDataToJSONType(cont, ve);
        }
    }

    private void doAddProjDocDeliveryIn(WebContext cont)
        throws ServerException
            , SkipTemplateException
    {
        // Creates a project incoming delivery. It works like the outgoing add, but attaches with
        // send false and adds a step that copies the attachments listed in extra_attachments onto
        // the new key.
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        FormSetting<FormBean> fs = TMWMUtil.newFormSetting(cont);
        ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);
        int projCompanyId = fs.getInt("projCompanyId", 0);
        cont.put("projCompanyId", projCompanyId);

        checkProjCompanyManagementPermission(company, user, pp.getProjObjKey(), projCompanyId);

        int docDeliveryKey = _docDeliveryIF.genDocDeliveryKey();
        List<UploadedFile> uploadedFiles = null;
        ValidationException uploadedFilesValidation = new ValidationException();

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
            // Copied files join the upload list only when both lists exist. An IOException while
            // copying adds a message key to the upload errors instead of stopping the save.
            List<Integer> extraAttachments = fs.getIntegers("extra_attachments");

            try {
                List<UploadedFile> extraFiles = _docDeliveryIF.copyExtraAttachments(company, user,
                        pp.getProjObjKey(), docDeliveryKey, extraAttachments, false);
                if (uploadedFiles != null && extraFiles != null) {
                    uploadedFiles.addAll(extraFiles);
                }
            } catch (IOException e) {
                uploadedFilesValidation.addMessage("msg.doc.doc_file_upload_failed");
            }
            _docDeliveryIF.createDocDeliveryIn(company, pp.getProjObjKey(), docDeliveryKey, user, fs, uploadedFiles, projCompanyId, uploadedFilesValidation);
            emailDocDelivery(company, user, fs, pp, docDeliveryKey);
        } catch (ValidationException ve) {
            addProjDocDeliveryIn(cont);
            TMWMUtil.setValidationMessages(cont, ve.getMessages());
            TMWMUtil.setFormSetting(cont, fs);
            TMWMUtil.setDisplay(cont, null, "p_doc_delivery_receipt", "p_doc_delivery_in_new");

            TMWMUtil.setResponseDataToJSONType(cont, uploadedFilesValidation);
            return;
        }

        TMWMUtil.setDoneMessage(cont, "msg.done.create_doc_delivery_in");
        // The continue button returns to the project receipt list with the inbound view selected.
        TMWMUtil.setDoneButton(cont, 1, "button.continue", "p_doc_delivery_receipt" + String.format("?projCompanyId=%d", projCompanyId), "SelectedView", "p_doc_delivery_in");
        JSONObject response = new JSONObject();
        response.put("docDeliveryKey", docDeliveryKey);
        response.put("projObjKey", pp.getProjObjKey());
        TMWMUtil.setResponseDataToJSONType(cont, uploadedFilesValidation, false, response);
    }

    private void addDocDeliveryIn(WebContext cont)
        throws ServerException
    {

        User user = TMWMUtil.getUser(cont);

        FormSetting<?> fs = new FormSetting<>(cont.getRequest());

        // No delivery exists yet, so this check passes for everyone; the cross-project list itself
        // was gated in docDelivery.
        checkCrossProjectPermission(user, null);

        cont.put("isProjDelivery", false);
        cont.put("isAdd", true);
        
        prepareProcessContext(cont);
        prepareCanEditPermissionContext(cont, null, true);

        TMWMUtil.setFormSetting(cont, fs);
        TMWMUtil.setDisplay(cont, null, "doc_delivery_receipt", "p_doc_delivery_in_new");
    }

    private void doAddDocDeliveryIn(WebContext cont)
        throws ServerException
            , SkipTemplateException
    {
        
        // Cross-project incoming add: project key 0 and project company 0 are used for the
        // attachments and the creation, with send false.
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
                
        FormSetting<FormBean> fs = TMWMUtil.newFormSetting(cont);
        ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, false);

        checkCrossProjectPermission(user, null);

        int docDeliveryKey = _docDeliveryIF.genDocDeliveryKey();
        List<UploadedFile> uploadedFiles = null;
        ValidationException uploadedFilesValidation = new ValidationException();

        try {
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

    private void checkProjCompanyAccessPermission(Company company, User user, int projObjKey, DocDelivery docDelivery) throws AccessViolationServerException {
        // Loads the record of the delivery's own project company and requires canBeAccessedBy, not
        // canBeManagedBy. It throws on failure and returns nothing.
        DocDeliveryProjCompany projCompany = docDeliveryProjCompanyIFImpl.getDocDeliveryProjCompany(
                company, projObjKey, docDelivery.getProjCompanyId());
        if (!projCompany.canBeAccessedBy(user)) {
            _cat.info("user {} is not authorized to access project doc_delivery", user.getUserKey());
            throw new AccessViolationServerException("user " + user.getUserKey() + " is not authorized to access project doc_delivery");
        }
    }

    private void updateProjDocDeliveryIn(WebContext cont)
        throws ServerException
    {
        // Incoming edit form for a project delivery. It needs a non-zero key, a positive project
        // key and a computable path, plus access rights on the delivery's project company.
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        
        FormSetting<FormBean> fs = new FormSetting<>(cont.getRequest());
        
        int docDeliveryKey = fs.getInt("doc_delivery_key", 0);
        int projObjKey = fs.getInt("proj_obj_key", -1);
        ProjectPath pp = tryComputeProjectPath(cont, company, user, projObjKey);
        
        if ( docDeliveryKey != 0 && projObjKey != -1 && pp != null) {
            DocDelivery docDelivery = _docDeliveryIF.getDocDeliveryByDocDeliveryKey(company.getCompanyKey(), projObjKey, docDeliveryKey);
            checkProjCompanyAccessPermission(company, user, pp.getProjObjKey(), docDelivery);
            cont.put("KnowledgeRoot", getKnowledgeRoot(company));
            boolean isLdap = "Y".equalsIgnoreCase(String.valueOf(cont.get("isLdap")));
            OBSRoot obsTree = resourceIF.getOBSTree(company.getCompanyKey(), 0, isLdap);
            cont.put("ObsRoot", obsTree);
            cont.put("docDelivery", docDelivery);
            
            cont.put("isProjDelivery", true);
            cont.put("isAdd", false);

            int projCompanyId = fs.getInt("projCompanyId", 0);
            cont.put("projCompanyId", projCompanyId);
            // With the doc-exchange module, a "5" delivery in the default project company (form id
            // 0) is read-only. Without the module it is read-only only while its state is not "3".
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

            // received_at is an 8-digit int shown with dashes, e.g. 12345678 gives "1234-56-78".
            // Any value whose text is not 8 characters long, such as 0, becomes empty.
            String receivedAt = Integer.toString(docDelivery.getReceivedAt());
            fs.put("received_at", receivedAt.length() != 8 ? "" : receivedAt.substring(0, 4) + "-" + receivedAt.substring(4, 6) + "-" + receivedAt.substring(6, 8));
            
            TMWMUtil.setFormSetting(cont, fs);
            TMWMUtil.setDisplay(cont, null, "p_doc_delivery_receipt", "p_doc_delivery_in_new");
        } else {
            throw new InvalidParameterServerException("missing docDelivery Key ");
        }
    }
    private void doUpdateProjDocDeliveryIn(WebContext cont)
            throws ServerException, SkipTemplateException {
        // Saves a project incoming delivery: access check on its project company, attachments
        // filed under the form's project key with send false, blank check, update, mail. Upload
        // errors go to the service and into the JSON response but are not rethrown.
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        FormSetting<?> fs = new FormSetting<>(cont.getRequest());
        ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);
        int docDeliveryKey = fs.getInt("doc_delivery_key", 0);
        int projObjKey = fs.getInt("proj_obj_key", -1);
        if (docDeliveryKey == 0 || projObjKey == -1) throw new InvalidParameterServerException("missing docDelivery Key ");
        DocDelivery docDelivery = _docDeliveryIF.getDocDeliveryByDocDeliveryKey(company.getCompanyKey(), projObjKey, docDeliveryKey);
        checkProjCompanyAccessPermission(company, user, pp.getProjObjKey(), docDelivery);

        List<UploadedFile> uploadedFiles = null;
        ValidationException uploadedFilesValidation = new ValidationException();
        try {
            uploadedFiles = addAttachmentsToDocDelivery(company, user, fs, projObjKey, docDeliveryKey, false);
        } catch (ValidationException ex) {
            uploadedFilesValidation = ex;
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

        // projCompanyId is read only after the save, for the continue link; that link carries no
        // SelectedView.
        int projCompanyId = fs.getInt("projCompanyId", 0);
        cont.put("projCompanyId", projCompanyId);
        TMWMUtil.setDoneMessage(cont, "msg.done.update_doc_delivery_in");
        TMWMUtil.setDoneButton(cont, 1, "button.continue", "p_doc_delivery_receipt" + String.format("?projCompanyId=%d", projCompanyId), "", "");
        JSONObject response = new JSONObject();
        response.put("docDeliveryKey", docDeliveryKey);
        response.put("projObjKey", projObjKey);
        TMWMUtil.setResponseDataToJSONType(cont, uploadedFilesValidation, false, response);

    }

    /**
     * Cross-project incoming edit form. There is no project-company factor here, so with the
     * doc-exchange module every "5" delivery is read-only.
     */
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
        // Same 8-digit conversion as the project form: 12345678 shows as "1234-56-78", and any
        // other length becomes empty.
        String receivedAt = Integer.toString(docDelivery.getReceivedAt());
        fs.put("received_at",
                receivedAt.length() != 8 ? "" : receivedAt.substring(0, 4) + "-" + receivedAt.substring(4, 6) + "-" + receivedAt.substring(6, 8));
        TMWMUtil.setFormSetting(cont, fs);
        TMWMUtil.setDisplay(cont, null, "doc_delivery_receipt", "p_doc_delivery_in_new");
    }

    private void doUpdateDocDeliveryIn(WebContext cont) throws ServerException, SkipTemplateException {
        // Cross-project incoming save. Attachments are filed under the delivery's root object key
        // and marked after-workflow. Upload errors are passed to the service and returned in the
        // JSON but are not rethrown.
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        FormSetting<FormBean> fs = new FormSetting<>(cont.getRequest());
        ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, false);
        int docDeliveryKey = fs.getInt("doc_delivery_key", 0);
        if (docDeliveryKey == 0) throw new InvalidParameterServerException("missing docDelivery Key ");
        DocDelivery docDelivery = _docDeliveryIF.getDocDeliveryByDocDeliveryKey(company.getCompanyKey(), docDeliveryKey);
        checkCrossProjectPermission(user, docDelivery);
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
            // The blank-progenitor check is skipped only for a delivery in project company 0 whose
            // delivery method is "5" and whose type is "I"; every other delivery is checked.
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

    public void validateBeforeSearchDocNo(FormSetting<?> fs, User user) throws ValidationException {
        // Validates the issued_at_0 and issued_at_1 range fields. Format errors from either date
        // go into ve1 and become one bad-format message on issued_at_0 under the receive-date
        // label. Only when both dates are well formed does the order check run. It throws when any
        // message results.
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
        // Incoming document-number picker. It loads incoming deliveries for the cached project, or
        // key 0, and keeps only those in the requested project company, or in company 0 for a
        // cross-project picker.
        Company company = TMWMUtil.getCompany(cont);
        ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, false);
        FormSetting<?> fs = new FormSetting<>(cont.getRequest());
        User user = TMWMUtil.getUser(cont);

        boolean isProjDelivery = fs.getValue("is_proj_delivery").trim().equalsIgnoreCase("true");
        int projCompanyId = fs.getInt("projCompanyId", 0);

        try {
            validateBeforeSearchDocNo(fs, user);
            // For a cross-project picker the list is loaded with key 0 and then filtered to
            // project company 0, whatever projCompanyId the form sent.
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
        // Maps scope and direction to one of the four menu tags that docDelivery also stores, e.g.
        // cross-project outbound gives doc_delivery_dispatch and project inbound gives
        // p_doc_delivery_receipt.
        return isCrossProject ?
                (isOutbound ? "doc_delivery_dispatch" : "doc_delivery_receipt") :
                (isOutbound ? "p_doc_delivery_dispatch" : "p_doc_delivery_receipt");
    }

    private void viewDocDelivery(WebContext cont) throws ServerException, SkipTemplateException {
        // Shows one delivery with its attachments, change log, knowledge names, process history
        // and permission flags. From an email link or a cross-project flag, it first runs
        // docDelivery as the inbound list. Scope comes from the form's proj_obj_key (0 means
        // cross-project), while attachments are loaded by the delivery's own project key.
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        FormSetting<FormBean> fs = new FormSetting<>(cont.getRequest());
        int companyKey = company.getCompanyKey();
        int projObjKey = fs.getInt("proj_obj_key", 0);
        int docDeliveryKey = fs.getInt("doc_delivery_key", 0);
        // show_archived_attachments must be exactly "Y" for archived attachments to be listed.
        boolean showArchivedAttachments = fs.getValue("show_archived_attachments").equals(String.valueOf('Y'));
        ProjectPath pp = tryComputeProjectPath(cont, company, user, projObjKey);
        DocDelivery docDelivery = _docDeliveryIF.getDocDeliveryByDocDeliveryKey(companyKey, docDeliveryKey);

        if (fs.containsKey("direct_from_email_link") || fs.getBool("is_cross_project")) {
            fs.putString("SelectedView", "p_doc_delivery_in");
            // setProcessCommand changes the command that docDelivery reads, so it handles this
            // request as doc_delivery or p_doc_delivery with the inbound view.
            TMWMUtil.setProcessCommand(cont, projObjKey == 0 ? "doc_delivery" : "p_doc_delivery");
            // A new path is built and cached when none is cached or the cached one is for another
            // project than the delivery. The ProjectPath constructor can throw when the user has
            // no access.
            if (projObjKey != 0 && (pp == null || docDelivery.getProjObjKey() != pp.getProjObjKey())) {
                pp = new ProjectPath(company, user, projObjKey);
                ProjectPath.cacheProjectPath(cont, session, pp);
            }
            docDelivery(cont);
        }

        List<DocDeliveryModLog> docDeliveryModLogList = _docDeliveryIF.loadDocDeliveryModLogs(companyKey, projObjKey, docDeliveryKey);
        StringBuilder knowledgeValue = new StringBuilder();
        // Knowledge keys form a comma list and each must parse as an int. Found knowledge names
        // are joined with commas, and knowledge that cannot be found is left out.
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
        // projObjKey 0 means cross-project; type "O" in any case means outbound.
        boolean isCrossProject = projObjKey == 0;
        boolean isOutbound = docDelivery.getType().equalsIgnoreCase("O");

        //show attachments
        List<DocDeliveryAttachment> docDeliveryAttachments = _docDeliveryIF.loadDocDeliveryAttachments(company.getCompanyKey(), docDelivery.getProjObjKey(), docDeliveryKey, showArchivedAttachments);
        // locked and isAfterWorkflow become true as soon as any listed attachment has the matching
        // "Y" flag.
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
        // 24 is passed unchanged to the substitution lookup together with the delivery's process
        // instance key. When an issue is found it is exposed as lastProcessSubstitution.
        Optional<Issue> lastProcessSubstitution = marsIF.findLastExecutedProcessFromProcessSubstitution(company.getCompanyKey(), docDeliveryKey, 24, docDelivery.getProcessInstanceKey());
        lastProcessSubstitution.ifPresent(issue -> cont.put("lastProcessSubstitution", issue));

        List<ProcessCounterSign> processCounterSigns = _docDeliveryIF.getDocDeliveryCounterSignObjects(docDelivery);
        // Counter-signers are shown as "name (id)" joined by commas, e.g. "A (a1),B (b2)". The key
        // is set only when at least one counter-signer exists.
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
        // The PDF attachment list is loaded again without archived attachments, so it can be
        // shorter than the displayed list when show_archived_attachments is Y.
        for (DocDeliveryAttachment attachment : _docDeliveryIF.loadDocDeliveryAttachments(company.getCompanyKey(), docDelivery.getProjObjKey(), docDeliveryKey, false)) {
            JSONObject info4Attachment = new JSONObject();
            info4Attachment.put("attachObjKey", attachment.getAttachObjKey());
            info4Attachment.put("appLongData", attachment.getAppLongData());
            docDeliveryAttachmentsJSON4PDF.put(info4Attachment);
        }
        cont.put("docDeliveryAttachmentsJSON4PDF", docDeliveryAttachmentsJSON4PDF);
        DocDeliveryProjCompany projCompany = null;
        // projCompany stays null for cross-project views, and a null record grants
        // attachAccessRight and canEditDocDelivery.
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
            // For a "5" delivery in any of these four states, canEditDocDelivery is forced to
            // false after the access-based value set above.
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
        // Revoke needs all of the following: the first process issue appears in the task-flow
        // answer, the delivery has a process instance, the user created that first issue, and the
        // task flow allows revoking it.
        if (docDeliveryProcessIssueList != null && !docDeliveryProcessIssueList.isEmpty()) {
            Issue first = docDeliveryProcessIssueList.get(0);
            // All issue keys are sent in one call, but only the answer for the first issue is
            // used.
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

    private void prepareTotalContext(WebContext cont, DocDelivery docDelivery) {
        // Collects the chain of related deliveries by breadth-first search starting from this one.
        // Replying IDs lead to deliveries of the opposite type, receiving IDs to incoming ones,
        // and original issuing IDs to outgoing ones. The exist set of delivery keys stops cycles
        // and repeats. Each non-empty ID costs one service query.
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);

        Queue<DocDelivery> q = new LinkedList<>(List.of(docDelivery));
        Set<Integer> exist = new HashSet<>();
        List<DocDelivery> temp = new ArrayList<>();

        while(!q.isEmpty()) {
            DocDelivery curr = q.poll();

            // A delivery reached by several links is added once; later copies from the queue are
            // skipped.
            if(exist.contains(curr.getDocDeliveryKey()))
                continue;

            exist.add(curr.getDocDeliveryKey());
            temp.add(curr);

            // Reply links accept only the opposite type, e.g. an outgoing delivery's replying ID
            // finds only incoming deliveries.
            if(!curr.getReplyingID().isEmpty()) {
                List<DocDelivery> newFound = _docDeliveryIF.getDocDeliveriesByIssuedIds(company, curr.getReplyingID()).stream()
                        .filter(d -> !d.getType().equals(curr.getType()))
                        .collect(Collectors.toList());

                q.addAll(newFound);
            }

            if(!curr.getReceivingID().isEmpty()) {
                List<DocDelivery> newFound = _docDeliveryIF.getDocDeliveriesByIssuedIds(company, curr.getReceivingID()).stream()
                        .filter(d -> "I".equals(d.getType()))
                        .collect(Collectors.toList());

                q.addAll(newFound);
            }

            if(!curr.getOriIssuingID().isEmpty()) {
                List<DocDelivery> newFound = _docDeliveryIF.getDocDeliveriesByIssuedIds(company, curr.getOriIssuingID()).stream()
                        .filter(d -> "O".equals(d.getType()))
                        .collect(Collectors.toList());

                q.addAll(newFound);
            }
        }

        // Sorted by issued date, then creation time, then key; the start delivery is included, so
        // the grid shows it in its place in the chain.
        temp = temp.stream().sorted(
                Comparator.comparing(DocDelivery::getIssuedAt)
                        .thenComparing(DocDelivery::getCreatedAt)
                        .thenComparing(DocDelivery::getDocDeliveryKey)
        ).collect(Collectors.toList());

        cont.put("totalContextGrid", convertToTotalContextGrid(temp, company, user));
    }

    private JSONArray convertToTotalContextGrid(List<DocDelivery> docList, Company company, User user) {
        // Turns each delivery into a grid row with an access flag. Cross-project rows use the
        // user's general rights (admin, doc_delivery_admin, authorized member). Project rows use
        // the project company's canBeAccessedBy, and rows linked to a related project accept
        // either.
        CtuResourceBundle rb = user.getResourceBundle();
        JSONArray ret = new JSONArray();

        boolean canAccessDocDelivery = user.isAdmin()
                || user.hasRole("doc_delivery_admin")
                || user.isUserAsDocDeliveryAuthorizedMember();

        for(DocDelivery doc : docList) {
            JSONObject obj = new JSONObject();

            boolean access;

            if(doc.getProjObjKey() == 0) {
                // Cross-Project Delivery
                access = canAccessDocDelivery;
            } else {
                // Project Delivery
                DocDeliveryProjCompany projCompany = docDeliveryProjCompanyIFImpl.getDocDeliveryProjCompany(company, doc.getProjObjKey(), doc.getProjCompanyId());

                if(doc.getRelatedProjObjKey() > 0) {
                    // Project Delivery linked to a related project
                    access = canAccessDocDelivery || projCompany.canBeAccessedBy(user);
                } else {
                    // Project Delivery only
                    access = projCompany.canBeAccessedBy(user);
                }
            }

            obj.put("access", access);
            obj.put("subject", doc.getSubject());
            // Outgoing rows show the issued date and incoming rows the received date, both under
            // the issuedAt key.
            obj.put("issuedAt", doc.getType().equals("O") ? doc.getIssuedAt() : doc.getReceivedAt());
            obj.put("type", doc.getType());
            obj.put("docDeliveryKey", doc.getDocDeliveryKey());
            // An empty issuing ID is shown as the localized to_be_assigned label.
            obj.put("issuingId", doc.getIssuingID().isEmpty() ? rb.getString("wm.label.doc.delivery.to_be_assigned") : doc.getIssuingID());

            ret.put(obj);
        }

        return ret;
    }

    private void getDocDeliveryAttachmentInGrid(WebContext cont, List<DocDeliveryAttachment> docDeliveryAttachments) {
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        new FormSetting<>(cont.getRequest());
        JSONArray DocDeliveryAttachmentsArray = new JSONArray();
        for (DocDeliveryAttachment docDeliveryAttachment: docDeliveryAttachments) {
            JSONObject docDeliveryAttachmentObject = new JSONObject();
            docDeliveryAttachmentObject.put("attachObjKey", docDeliveryAttachment.getAttachObjKey());
            docDeliveryAttachmentObject.put("isLockedFlag", docDeliveryAttachment.getIsLockedFlag());
            docDeliveryAttachmentObject.put("lockedBy", docDeliveryAttachment.getLockedBy());
            docDeliveryAttachmentObject.put("isAfterWorkflow", docDeliveryAttachment.getIsAfterWorkflow());
            docDeliveryAttachmentObject.put("isDeletedFlag", docDeliveryAttachment.getIsDeletedFlag());
            docDeliveryAttachmentObject.put("parentObjKey", docDeliveryAttachment.getParentObjKey());
            docDeliveryAttachmentObject.put("appLongData", docDeliveryAttachment.getAppLongData());
            docDeliveryAttachmentObject.put("fileSize", docDeliveryAttachment.getFileSize());
            // lastModifiedAt is formatted in the user's locale and the company's time zone.
            docDeliveryAttachmentObject.put("lastModifiedAt", FormSetting.formatDate(docDeliveryAttachment.getLastModifiedAt(), user.getLanguage().getLocale(),company.getTimeZone()));


            DocDeliveryAttachmentsArray.put(docDeliveryAttachmentObject);
        }

        cont.put("attachmentInGrid", DocDeliveryAttachmentsArray);
    }

    private void getDocDeliveryModLogInGrid(WebContext cont, List<DocDeliveryModLog> docDeliveryModLogList) {
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        new FormSetting<>(cont.getRequest());
        JSONArray modLogArray = new JSONArray();

        for (DocDeliveryModLog modLog: docDeliveryModLogList) {
            JSONObject modLogObject = new JSONObject();
            // Each change time is formatted as yyyy-MM-dd HH:mm in the company's time zone.
            modLogObject.put("modifiedAt", FormSetting.formatDateTime(modLog.getModifiedAt(), user.getLanguage().getLocale(), company.getTimeZone(), "yyyy-MM-dd HH:mm"));
            modLogObject.put("modifiedByName", modLog.getModifiedByName());
            modLogObject.put("reason", modLog.getReason());

            modLogArray.put(modLogObject);
        }

        cont.put("modLogInGrid", modLogArray);
    }

    private String getMenuTag(WebContext cont) throws IllegalStateException {
        // Returns the menu tag that docDelivery last stored in the session for this domain, so
        // attachment pages keep the list menu the user came from.
        Company company = TMWMUtil.getCompany(cont);
        return (String) session.getAttribute(cont, company.getDomainId(), "menuTag");
    }

    private void checkAttachmentPermission(Company company, User user, int projObjKey, DocDelivery docDelivery) throws AccessViolationServerException {
        // Requests with projObjKey 0 or below pass. Project requests need canBeManagedBy on the
        // delivery's project company, and the doc_delivery_admin role overrides a failed check.
        boolean attachmentAccessRight = true;
        if (projObjKey > 0) {
            DocDeliveryProjCompany projCompany = docDeliveryProjCompanyIFImpl.getDocDeliveryProjCompany(company, projObjKey, docDelivery.getProjCompanyId());
            attachmentAccessRight = projCompany.canBeManagedBy(user);
        }

        if(!attachmentAccessRight && !user.hasRole("doc_delivery_admin")) {
            String message = String.format("User %s (%s) cannot access attachments in this doc delivery! doc delivery key: %d", user.getUserName(), user.getUserID(), docDelivery.getDocDeliveryKey());
            _cat.warn(message);
            throw new AccessViolationServerException(message);
        }

    }

    private void attach(WebContext cont) throws ServerException {
        // Shows the attachment upload page after the service's data check, a null check on the
        // delivery, and checkAttachmentPermission.
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        FormSetting<FormBean> fs= new FormSetting<>(cont.getRequest());

        int projObjKey = fs.getInt("proj_obj_key",0);
        int docDeliveryKey = fs.getInt("doc_delivery_key",0);

        _docDeliveryIF.docDeliveryAttachmentDataCheck(company,user,projObjKey,docDeliveryKey,0,false, session,cont);

        DocDelivery docDelivery = _docDeliveryIF.getDocDeliveryByDocDeliveryKey(company.getCompanyKey(), docDeliveryKey);
        if(docDelivery == null) {
            _cat.warn("Invalid parameter : doc_delivery_key = " + docDeliveryKey + ".");
            throw new InvalidParameterServerException("Invalid parameter : doc_delivery_key = " + docDeliveryKey + ".");
        }

        checkAttachmentPermission(company, user, projObjKey, docDelivery);

        cont.put("projObjKey",projObjKey);
        cont.put("docDelivery",docDelivery);
        cont.put("docDeliveryKey",docDeliveryKey);
        cont.put("isCrossProject", projObjKey == 0);
        cont.put("SelectedView", docDelivery.getType().equals("I") ? "p_doc_delivery_in" : "p_doc_delivery_out");

        int projCompanyId = fs.getInt("projCompanyId", 0);
        cont.put("projCompanyId", projCompanyId);
        TMWMUtil.setFormSetting(cont,fs);
        TMWMUtil.setDisplay(cont,null, getMenuTag(cont),"p_doc_delivery_attach");
    }

    private void doAttach(WebContext cont) throws ServerException {
        // Uploads files onto an existing delivery. attachObjKey is fixed at 1 for the data check
        // and the continue link. The attachments are filed under the delivery's own project key
        // and marked after-workflow.
        Company company = TMWMUtil.getCompany(cont);
        User user       = TMWMUtil.getUser(cont);
        FormSetting<?> fs= new FormSetting<>(cont.getRequest());
        int projObjKey = fs.getInt("proj_obj_key",0);
        int docDeliveryKey = fs.getInt("doc_delivery_key",0);
        int attachObjKey =1;
        _docDeliveryIF.docDeliveryAttachmentDataCheck(company,user,projObjKey,docDeliveryKey,attachObjKey,false,session,cont);
        DocDelivery docDelivery = _docDeliveryIF.getDocDeliveryByDocDeliveryKey(company.getCompanyKey(), docDeliveryKey);
        if(docDelivery == null) {
            String invalidParameterMessageStr = String.format("Invalid parameter : doc_delivery_key = %d.", docDeliveryKey);
            _cat.warn(invalidParameterMessageStr);
            throw new InvalidParameterServerException(invalidParameterMessageStr);
        }

        checkAttachmentPermission(company, user, projObjKey, docDelivery);

        int projCompanyId = fs.getInt("projCompanyId", 0);
        cont.put("projCompanyId", projCompanyId);
        cont.put("docDelivery", docDelivery);
        try {
            // Outgoing deliveries attach with send true and incoming ones with false.
            boolean send = docDelivery.getType().equals("O");
            List<UploadedFile>uploadedFiles = addAttachmentsToDocDelivery(company,user,fs,docDelivery.getProjObjKey(),docDeliveryKey, send);
            for (UploadedFile f:uploadedFiles
                 ) {
                _docDeliveryIF.setDocDeliveryAttachmentIsAfterWorkflow(docDelivery,Integer.parseInt(f.getFile().getName()));
            }

            // incoming doc in state "4": the attachments field is left unchanged
            if(!docDelivery.getType().equals("I") || !docDelivery.getState().equals("4")) {
                _docDeliveryIF.updateDocDeliveryAttachmentsField(docDelivery);
            }
            TMWMUtil.setDoneMessage(cont, "msg.done.reload_doc_file");
            // The continue link reopens the delivery view with the form's project key and project
            // company.
            String cmdStr = String.format("%s?proj_obj_key=%d&doc_delivery_key=%d&attach_obj_key=%d&projCompanyId=%d",
                    "p_view_doc_delivery", projObjKey, docDeliveryKey, attachObjKey, projCompanyId);
            TMWMUtil.setDoneButton(cont, 1, "button.continue", cmdStr, null, null);
            TMWMUtil.setDisplay(cont,null,getMenuTag(cont),null);
        } catch (ValidationException ve) {
            cont.put("projObjKey",projObjKey);
            cont.put("docDeliveryKey",docDeliveryKey);
            cont.put("isCrossProject", projObjKey == 0);
            cont.put("SelectedView", docDelivery.getType().equals("I") ? "p_doc_delivery_in" : "p_doc_delivery_out");
            TMWMUtil.setValidationMessages(cont,ve.getMessages());
            TMWMUtil.setFormSetting(cont,fs);
            TMWMUtil.setDisplay(cont,null,getMenuTag(cont),"p_doc_delivery_attach");
        }
    }

    private void viewAttachment(WebContext cont) throws ServerException {
        // Shows one attachment and its versions. The list starts with the attachment itself,
        // followed by the attachments stored under its key, and the change logs are loaded by the
        // attachment key. Cross-project views grant attachment access; project views use
        // canBeAccessedBy.
        Company company         = TMWMUtil.getCompany(cont);
        User user               = TMWMUtil.getUser(cont);
        FormSetting<FormBean> fs= new FormSetting<>(cont.getRequest());
        int projObjKey          = fs.getInt("proj_obj_key",0);
        int docDeliveryKey      = fs.getInt("doc_delivery_key",0);
        int attachObjKey        = fs.getInt("attach_obj_key",0);

        _docDeliveryIF.docDeliveryAttachmentDataCheck(company,user,projObjKey,docDeliveryKey,attachObjKey,true, session,cont);
        DocDelivery docDelivery = _docDeliveryIF.getDocDeliveryByDocDeliveryKey(company.getCompanyKey(), docDeliveryKey);
        DocDeliveryAttachment attachment = _docDeliveryIF.loadDocDeliveryAttachment(company.getCompanyKey(),docDelivery.getProjObjKey(),docDeliveryKey,attachObjKey);
        List<DocDeliveryAttachment> attachments = new ArrayList<>();
        List<DocDeliveryModLog> modlogs = _docDeliveryIF.loadDocDeliveryModLogs(company.getCompanyKey(),docDelivery.getProjObjKey(),attachObjKey);
        attachments.add(attachment);
        attachments.addAll(_docDeliveryIF.loadDocDeliveryAttachments(company.getCompanyKey(),docDelivery.getProjObjKey(),attachObjKey,false));

        int projCompanyId = fs.getInt("projCompanyId", 0);
        cont.put("projCompanyId", projCompanyId);
        if(attachment == null){
            _cat.warn("Invalid parameter : attach_obj_key = " + attachObjKey + ".");
            throw new InvalidParameterServerException("Invalid parameter : attach_obj_key = " + attachObjKey + ".");
        }

        cont.put("proj_obj_key",projObjKey);
        cont.put("doc_delivery_key",docDeliveryKey);
        cont.put("attach_obj_key",attachObjKey);
        cont.put("docDelivery", docDelivery);
        cont.put("attachment",attachment);
        cont.put("attachments",attachments);
        cont.put("modlogs",modlogs);
        cont.put("isCrossProject", projObjKey == 0);
        cont.put("SelectedView", docDelivery.getType().equals("I") ? "p_doc_delivery_in" : "p_doc_delivery_out");

        if (projObjKey == 0)
            cont.put("attachAccessRight", true);
        else {
            DocDeliveryProjCompany projCompany = docDeliveryProjCompanyIFImpl.getDocDeliveryProjCompany(company, projObjKey, docDelivery.getProjCompanyId());
            cont.put("attachAccessRight", projCompany.canBeAccessedBy(user));
        }

        TMWMUtil.setDisplay(cont,null,getMenuTag(cont),"p_doc_delivery_view_attachment");
    }

    private void editAttachment(WebContext cont)throws ServerException {
        // Opens the edit page and locks the attachment for this user unless it is already locked.
        // A ValidationException in this block returns to the delivery view with its messages.
        Company company     = TMWMUtil.getCompany(cont);
        User user           = TMWMUtil.getUser(cont);
        FormSetting<?> fs    = new FormSetting<>(cont.getRequest());
        ProjectPath pp =ProjectPath.getCachedProjectPath(cont,session,false);
        int projObjKey      = fs.getInt("proj_obj_key",0);
        int docDeliveryKey  = fs.getInt("doc_delivery_key",0);
        int attachObjKey    = fs.getInt("attach_obj_key",0);

        _docDeliveryIF.docDeliveryAttachmentDataCheck(company, user, projObjKey, docDeliveryKey, attachObjKey, false, session, cont);
        DocDelivery docDelivery = _docDeliveryIF.getDocDeliveryByDocDeliveryKey(company.getCompanyKey(), docDeliveryKey);
        DocDeliveryAttachment attachment = _docDeliveryIF.loadDocDeliveryAttachment(company.getCompanyKey(), docDelivery.getProjObjKey(), docDeliveryKey,attachObjKey);
        if (attachment == null) {
            _cat.warn("Invalid parameter : attach_obj_key = " + attachObjKey + ".");
            throw new InvalidParameterServerException("Invalid parameter : attach_obj_key = " + attachObjKey + ".");
        }
        try {
            checkAttachmentPermission(company, user, projObjKey, docDelivery);
            if (!attachment.isLocked())
                _docDeliveryIF.lockDocDeliveryAttachment(company.getCompanyKey(), user, attachment);
            cont.put("projObjKey", projObjKey);
            cont.put("docDeliveryKey", docDeliveryKey);
            cont.put("attachObjKey", attachObjKey);
            cont.put("attachment", attachment);
            cont.put("isCrossProject", projObjKey == 0);
            cont.put("SelectedView", docDelivery.getType().equals("I") ? "p_doc_delivery_in" : "p_doc_delivery_out");
            // archive is prefilled from the deleted flag, so the form shows the current state and
            // doEditAttachment sends it back.
            fs.put("archive", attachment.getIsDeletedFlag());
            TMWMUtil.setFormSetting(cont, fs);
            TMWMUtil.setDisplay(cont, null, getMenuTag(cont), "p_doc_delivery_edit_attachment");
        }
        catch (ValidationException v)
        {
            _docDeliveryIF.viewDocDeliveryWithValidationMessages(company,user,pp,projObjKey,docDeliveryKey, docDelivery,cont,v);
            TMWMUtil.setDisplay(cont,null,getMenuTag(cont),"p_view_doc_delivery");
        }
    }

	
	
	/**
	 * Saves a description edit, or cancels one. A cancel unlocks the attachment and returns to the
	 * attachment view before the description check has any effect. A save unlocks first and then
	 * updates the record with the new description, reason and archive flag, keeping its creator,
	 * size and file data.
	 */
	private void doEditAttachment(WebContext cont) throws ServerException {
		// user and company info.
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);

		FormSetting<?> fs = new FormSetting<>(cont.getRequest());
		// Collects validation messages; an empty edit_desc adds one here, and an unlock failure
		// adds another later.
		ValidationException ve = new ValidationException();
		// Validate submitted data.
		BasicValidation.validateEmpty(fs, "edit_desc", false, ve);

		// user input data
		String editReason = fs.getValue("edit_reason");
		String editDesc = fs.getValue("edit_desc");
		String archive = fs.getValue("archive");
		int projObjKey = fs.getInt("proj_obj_key", 0);
		int docDeliveryKey = fs.getInt("doc_delivery_key", 0);
		int attachObjKey = fs.getInt("attach_obj_key", 0);
		boolean cancel = fs.getValue("cancel").equals("Y");

		_docDeliveryIF.docDeliveryAttachmentDataCheck(company, user, projObjKey, docDeliveryKey, attachObjKey, false,
			session, cont);
		DocDelivery docDelivery = _docDeliveryIF
			.getDocDeliveryByDocDeliveryKey(company.getCompanyKey(), docDeliveryKey);
		DocDeliveryAttachment docDeliveryAttachment = _docDeliveryIF.loadDocDeliveryAttachment(company.getCompanyKey(),
			docDelivery.getProjObjKey(), docDeliveryKey, attachObjKey);

		boolean attachmentAccessRight = true;
		// When doc delivery isn't cross-project, check the project company's canBeManagedBy right.
		if (projObjKey > 0) {
			DocDeliveryProjCompany projCompany = docDeliveryProjCompanyIFImpl.getDocDeliveryProjCompany(company,
				projObjKey, docDelivery.getProjCompanyId());
			attachmentAccessRight = projCompany.canBeManagedBy(user);
		}
		// The null check comes after the rights lookup; the rights rule is canBeManagedBy on the
		// delivery's project company for project requests.
		if (docDeliveryAttachment == null) {
			_cat.warn("Invalid parameter : attach_obj_key = " + attachObjKey + ".");
			throw new InvalidParameterServerException("Invalid parameter : attach_obj_key = " + attachObjKey + ".");
		}
		else if (!attachmentAccessRight) {
			_cat.warn("User " + user.getUserName() + "(" + user.getUserID()
				+ ") can not access attachments in this doc delivery! doc delivery key : "
				+ docDelivery.getDocDeliveryKey());
			throw new AccessViolationServerException("User " + user.getUserName() + "(" + user.getUserID()
				+ ") can not access attachments in this doc delivery! doc delivery key : "
				+ docDelivery.getDocDeliveryKey());
		}

		try {
			if (cancel) {
				// Unlock attachment.
				this._docDeliveryIF.unlockDocDeliveryAttachment(company.getCompanyKey(), user,
					this._docDeliveryIF.loadDocDeliveryAttachment(company.getCompanyKey(),
						docDelivery.getProjObjKey(), docDeliveryKey, attachObjKey));

				TMWMUtil.setDoneMessage(cont, "wm.label.doc_edit_file_was_canceled");
				TMWMUtil.setDoneButton(cont, 1, "button.continue",
					"p_doc_delivery_view_attachment?" + "proj_obj_key=" + projObjKey + "&" + "doc_delivery_key="
						+ docDeliveryKey + "&" + "attach_obj_key=" + attachObjKey, null, null);
				TMWMUtil.setDisplay(cont, null, getMenuTag(cont), null);
				return;
			}
			this._docDeliveryIF.unlockDocDeliveryAttachment(company.getCompanyKey(), user,
				this._docDeliveryIF.loadDocDeliveryAttachment(company.getCompanyKey(), docDelivery.getProjObjKey(),
					docDeliveryKey, attachObjKey));
		} catch (ValidationException v) {
			// An unlock failure becomes a message, and the edit form is shown again with it.
			ve.addMessage(v.getMessage());
		}

		// Any message (empty description or unlock failure) returns to the edit form without
		// saving.
		if (ve.hasMessage()) {
			cont.put("projObjKey", projObjKey);
			cont.put("docDeliveryKey", docDeliveryKey);
			cont.put("attachObjKey", attachObjKey);
			cont.put("attachment", docDeliveryAttachment);
			cont.put("isCrossProject", projObjKey == 0);
			cont.put("SelectedView", docDelivery.getType().equals("I") ? "p_doc_delivery_in" : "p_doc_delivery_out");
			fs.put("archive", docDeliveryAttachment.getIsDeletedFlag());
			TMWMUtil.setValidationMessages(cont, ve.getMessages());
			TMWMUtil.setFormSetting(cont, fs);
			TMWMUtil.setDisplay(cont, null, getMenuTag(cont), "p_doc_delivery_edit_attachment");
			return;
		}

		// Only the description, the reason and the archive flag change; outgoing deliveries pass
		// true for the last flag.
		this._docDeliveryIF.updateDocDeliveryAttachment(company.getCompanyKey(), user, attachObjKey, projObjKey,
			docDeliveryKey, docDeliveryAttachment.getCreatedBy(), docDeliveryAttachment.getFileSize(), editDesc,
			editReason, docDeliveryAttachment.getAppLongData(), docDeliveryAttachment.getAppShortData(), archive,
			docDelivery.getType().equals("O"));

		TMWMUtil.setDoneMessage(cont, "msg.done.edit_docdelivery_success");
		TMWMUtil.setDoneButton(cont, 1, "button.continue", "p_doc_delivery_view_attachment?" + "proj_obj_key="
			+ projObjKey + "&" + "doc_delivery_key=" + docDeliveryKey + "&" + "attach_obj_key=" + attachObjKey, null,
			null);
		TMWMUtil.setDisplay(cont, null, getMenuTag(cont), null);
	}
	
	
	
	
	private void deleteAttachment(WebContext cont) throws ServerException, IllegalStateException {
		// user and company info.
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);

		FormSetting<FormBean> fs = new FormSetting<>(cont.getRequest());
		// detail=Y means the request came from the attachment view and returns there; otherwise it
		// returns to the delivery view.
		String subPage = fs.getValue("detail").equals("Y") ? "p_doc_delivery_view_attachment" : "p_view_doc_delivery";
		int projObjKey = fs.getInt("proj_obj_key", 0);
		int docDeliveryKey = fs.getInt("doc_delivery_key", 0);
		int parentObjKey = fs.getInt("parent_obj_key", 0);
		int rootAttachObjKey = fs.getInt("root_attach_obj_key", 0);
		int attachObjKey = fs.getInt("attach_obj_key", 0);
		int projCompanyId = fs.getInt("projCompanyId", 0);
		cont.put("projCompanyId", projCompanyId);

		_docDeliveryIF.docDeliveryAttachmentDataCheck(company, user, projObjKey, docDeliveryKey, attachObjKey, false,
			session, cont);
		DocDelivery docDelivery = _docDeliveryIF
			.getDocDeliveryByDocDeliveryKey(company.getCompanyKey(), docDeliveryKey);
		// The attachment is looked up by its parent key, so versions stored under another
		// attachment can be found.
		DocDeliveryAttachment attachment = _docDeliveryIF.loadDocDeliveryAttachment(company.getCompanyKey(),
			docDelivery.getProjObjKey(), parentObjKey, attachObjKey);


		if (attachment == null) {
			_cat.warn("Invalid parameter : attach_obj_key = " + attachObjKey + ".");
			throw new InvalidParameterServerException("Invalid parameter : attach_obj_key = " + attachObjKey + ".");
		}
		else if (subPage.equals("p_doc_delivery_view_attachment") && parentObjKey == docDeliveryKey) {
			_cat.warn("Can not delete root attachment of docdelivery : attach_obj_key = " + attachObjKey + ".");
			throw new InvalidParameterServerException(
				"Can not delete root attachment of docdelivery : attach_obj_key = " + attachObjKey + ".");
		}

		checkAttachmentPermission(company, user, projObjKey, docDelivery);

		// Delete attachment.
		this._docDeliveryIF.deleteAttachment(company, user, docDelivery, attachment,
			docDelivery.getType().equals("O"));

		TMWMUtil.setDoneMessage(cont, "msg.done.delete_file");
		// The continue link reopens the page at root_attach_obj_key rather than the deleted key.
		String cmdStr = String.format("%s?proj_obj_key=%d&doc_delivery_key=%d&attach_obj_key=%d&projCompanyId=%d", subPage, projObjKey, docDeliveryKey, rootAttachObjKey, projCompanyId);
		TMWMUtil.setDoneButton(cont, 1, "button.continue",
			cmdStr
			, null, null);
		TMWMUtil.setDisplay(cont, null, getMenuTag(cont), null);

	}
	
	
	
	
	private void updateAttachment(WebContext cont) throws AccessViolationServerException, ServerException,
		IllegalStateException {
		// user and company info.
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		FormSetting<FormBean> fs = new FormSetting<>(cont.getRequest());

		ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, false);

		int projObjKey = fs.getInt("proj_obj_key", 0);
		int docDeliveryKey = fs.getInt("doc_delivery_key", 0);
		int attachObjKey = fs.getInt("attach_obj_key", 0);
		_docDeliveryIF.docDeliveryAttachmentDataCheck(company, user, projObjKey, docDeliveryKey, attachObjKey, false,
			session, cont);
		DocDelivery docDelivery = _docDeliveryIF
			.getDocDeliveryByDocDeliveryKey(company.getCompanyKey(), docDeliveryKey);
		DocDeliveryAttachment attachment = _docDeliveryIF.loadDocDeliveryAttachment(company.getCompanyKey(), docDelivery.getProjObjKey(), docDeliveryKey, attachObjKey);

		int projCompanyId = fs.getInt("projCompanyId", 0);
		cont.put("projCompanyId", projCompanyId);

		cont.put("docDelivery", docDelivery);

		if (attachment == null) {
			_cat.warn("Invalid parameter : attach_obj_key = " + attachObjKey + ".");
			throw new InvalidParameterServerException("Invalid parameter : attach_obj_key = " + attachObjKey + ".");
		}

		checkAttachmentPermission(company, user, projObjKey, docDelivery);

		try {
			// Lock attachment.
			if (!attachment.isLocked()) {
				this._docDeliveryIF.lockDocDeliveryAttachment(company.getCompanyKey(), user, attachment);
			}
			// Show update attachment page.
			cont.put("attachment", attachment);
			cont.put("projObjKey", projObjKey);
			cont.put("docDeliveryKey", docDeliveryKey);
			cont.put("attachObjKey", attachObjKey);
			cont.put("update", "Y");
			cont.put("isCrossProject", projObjKey == 0);
			cont.put("SelectedView", docDelivery.getType().equals("I") ? "p_doc_delivery_in" : "p_doc_delivery_out");
			TMWMUtil.setDisplay(cont, null, getMenuTag(cont), "p_doc_delivery_attach");
		} catch (ValidationException v) {
			this._docDeliveryIF.viewDocDeliveryWithValidationMessages(company, user, pp, projObjKey, docDeliveryKey,
				docDelivery, cont, v);

			TMWMUtil.setDisplay(cont, null, getMenuTag(cont), "p_view_doc_delivery");
		}
	}
	
	
	private void doUpdateAttachment(WebContext cont) throws ServerException {
		// user and company info.
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);

		FormSetting<?> fs = new FormSetting<>(cont.getRequest());
		UploadedFile uFile = null;

		int projObjKey = fs.getInt("proj_obj_key", 0);
		int docDeliveryKey = fs.getInt("doc_delivery_key", 0);
		int attachObjKey = fs.getInt("attach_obj_key", 0);
		boolean cancel = fs.getValue("cancel").equals("Y");

		int projCompanyId = fs.getInt("projCompanyId", 0);
		cont.put("projCompanyId", projCompanyId);

		_docDeliveryIF.docDeliveryAttachmentDataCheck(company, user, projObjKey, docDeliveryKey, attachObjKey, false,
			session, cont);
		DocDelivery docDelivery = _docDeliveryIF
			.getDocDeliveryByDocDeliveryKey(company.getCompanyKey(), docDeliveryKey);
		if (docDelivery == null) {
			_cat.warn("Invalid parameter : doc_delivery_key = " + docDeliveryKey + ".");
			throw new InvalidParameterServerException("Invalid parameter : doc_delivery_key = " + docDeliveryKey + ".");
		}

		checkAttachmentPermission(company, user, projObjKey, docDelivery);

		try {
			if (cancel) {
				// Unlock attachment.
				this._docDeliveryIF.unlockDocDeliveryAttachment(company.getCompanyKey(), user,
					this._docDeliveryIF.loadDocDeliveryAttachment(company.getCompanyKey(),
						docDelivery.getProjObjKey(), docDeliveryKey, attachObjKey));
				TMWMUtil.setDoneMessage(cont, "wm.label.doc_file_was_canceled");
				String cmdStr = String.format("%s?proj_obj_key=%d&doc_delivery_key=%d&attach_obj_key=%d&projCompanyId=%d", "p_view_doc_delivery", projObjKey, docDeliveryKey, attachObjKey, projCompanyId);
				TMWMUtil.setDoneButton(cont, 1, "button.continue",
					cmdStr
					, null, null);
				TMWMUtil.setDisplay(cont, null, getMenuTag(cont), null);
				return;
			}
			// getAttachment stores the upload under a fresh key. No file gives a
			// ValidationException, and the update form comes back.
			uFile = getAttachment(company, fs);
			if (uFile == null || uFile.getFile() == null) { throw new ValidationException(
				"msg.doc.upload_file_name_is_null"); }
			// Obtaining attachments source with newer versions.
			List<DocDeliveryAttachment> attachments = this._docDeliveryIF.loadDocDeliveryAttachments(
				company.getCompanyKey(), docDelivery.getProjObjKey(), attachObjKey, false);

			// Obtaining the updated attachment.
			DocDeliveryAttachment docDeliveryAttachment;
			// The current attachment is appended after its older versions, so it is re-parented
			// too.
			attachments.add(docDeliveryAttachment = this._docDeliveryIF.loadDocDeliveryAttachment(
				company.getCompanyKey(), docDelivery.getProjObjKey(), docDeliveryKey, attachObjKey));

			if (docDeliveryAttachment == null) {
				_cat.warn("Invalid parameter : attach_obj_key = " + attachObjKey + ".");
				throw new InvalidParameterServerException("Invalid parameter : attach_obj_key = " + attachObjKey + ".");
			}
			// Unlock current attachment.
			this._docDeliveryIF.unlockDocDeliveryAttachment(company.getCompanyKey(), user, docDeliveryAttachment);

			// The change logs are loaded before attach runs, so the new record gets them. attach
			// then returns the new key, which replaces attachObjKey for the rest of the method.
			List<DocDeliveryModLog> modLogs = this._docDeliveryIF.loadDocDeliveryModLogs(company.getCompanyKey(),
				docDelivery.getProjObjKey(), attachObjKey);
			// Add attachment.
			attachObjKey = this._docDeliveryIF.attach(company, user, docDelivery.getProjObjKey(), docDeliveryKey,
				uFile, modLogs, docDelivery.getType().equals("O"));
			// Set whether this attachment is after workflow.
			this._docDeliveryIF.setDocDeliveryAttachmentIsAfterWorkflow(docDelivery, attachObjKey);

			// Add attachments to the latest version.
			for (DocDeliveryAttachment attachment : attachments) {
				// The new attachment key is passed where doEditAttachment passes the delivery key,
				// which moves each record under the new version.
				this._docDeliveryIF.updateDocDeliveryAttachment(company.getCompanyKey(), user,
					attachment.getAttachObjKey(), docDelivery.getProjObjKey(), attachObjKey,
					attachment.getCreatedBy(), attachment.getFileSize(), attachment.getSummary(), "",
					attachment.getAppLongData(), attachment.getAppShortData(), attachment.getIsDeletedFlag(),
					docDelivery.getType().equals("O"));
			}

			TMWMUtil.setDoneMessage(cont, "msg.done.reload_doc_file");
			String cmdStr2 = String.format("%s?proj_obj_key=%d&doc_delivery_key=%d&attach_obj_key=%d&projCompanyId=%d", "p_view_doc_delivery", projObjKey, docDeliveryKey, attachObjKey, projCompanyId);
			TMWMUtil.setDoneButton(cont, 1, "button.continue",
				cmdStr2, null, null);

			TMWMUtil.setDisplay(cont, null, getMenuTag(cont), null);
		} catch (ValidationException ve) {
			cont.put("projObjKey", projObjKey);
			cont.put("docDeliveryKey", docDeliveryKey);
			cont.put("attachObjKey", attachObjKey);
			cont.put("update", "Y");
			cont.put("isCrossProject", projObjKey == 0);
			cont.put("SelectedView", docDelivery.getType().equals("I") ? "p_doc_delivery_in" : "p_doc_delivery_out");
			cont.put("docDelivery", docDelivery);

			TMWMUtil.setValidationMessages(cont, ve.getMessages());
			TMWMUtil.setFormSetting(cont, fs);
			TMWMUtil.setDisplay(cont, null, getMenuTag(cont), "p_doc_delivery_attach");
		}
	}
	
	
	
	private void downloadAttachment(WebContext cont) throws ServerException, SkipTemplateException {
		// user and company info.
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);

		FormSetting<?> fs = new FormSetting<>(cont.getRequest());
		ProjectPath.getCachedProjectPath(cont, session, false);
		int projObjKey = fs.getInt("proj_obj_key", 0);
		int docDeliveryKey = fs.getInt("doc_delivery_key", 0);
		int parentObjKey = fs.getInt("parent_obj_key", 0);
		int attachObjKey = fs.getInt("attach_obj_key", 0);
		_docDeliveryIF.docDeliveryAttachmentDataCheck(company, user, projObjKey, docDeliveryKey, attachObjKey, true,
			session, cont);

		DocDelivery docDelivery = _docDeliveryIF.getDocDeliveryByDocDeliveryKey(company.getCompanyKey(), docDeliveryKey);
		DocDeliveryAttachment attachment = _docDeliveryIF.loadDocDeliveryAttachment(company.getCompanyKey(),
			docDelivery.getProjObjKey(), parentObjKey, attachObjKey);

		if (attachment == null) {
			_cat.warn("Invalid parameter : attach_obj_key = " + attachObjKey + ".");
			throw new InvalidParameterServerException("Invalid parameter : attach_obj_key = " + attachObjKey + ".");
		}
		// The MIME type is the second ";"-separated token of the short data: "a;b" gives "b".
		// Fewer than two tokens make get(1) throw.
		String type = (String) CtuUtil.makeTokens(attachment.getAppShortData(), ";").get(1);
		_docDeliveryIF.createDownloadAttachmentModLog(company, user, docDeliveryKey, attachment);
		// The disk path comes from the company delivery folder and the attachment key, not from
		// the stored file name.
		String filePath = CompanyIFImpl.makeDocFilePath(
			companyIF.getDocDeliveryFileDir(company),
			attachment.getAttachObjKey());
		SimpleFiles.sendFile(cont, new File(filePath), attachment.getAppLongData(), type);

	}
	
	
	
	
	private void lockAttachment(WebContext cont) throws ServerException {
		// user and company info.
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		FormSetting<FormBean> fs = new FormSetting<>(cont.getRequest());

		ProjectPath.getCachedProjectPath(cont, session, false);

		int projObjKey = fs.getInt("proj_obj_key", 0);
		int docDeliveryKey = fs.getInt("doc_delivery_key", 0);
		int attachObjKey = fs.getInt("attach_obj_key", 0);

		int projCompanyId = fs.getInt("projCompanyId", 0);
		cont.put("projCompanyId", projCompanyId);

		_docDeliveryIF.docDeliveryAttachmentDataCheck(company, user, projObjKey, docDeliveryKey, attachObjKey, false,
			session, cont);
		DocDelivery docDelivery = _docDeliveryIF
			.getDocDeliveryByDocDeliveryKey(company.getCompanyKey(), docDeliveryKey);
		DocDeliveryAttachment attachment = _docDeliveryIF.loadDocDeliveryAttachment(company.getCompanyKey(), docDelivery.getProjObjKey(), docDeliveryKey, attachObjKey);
		if (attachment == null) {
			_cat.warn("Invalid parameter : attach_obj_key = " + attachObjKey + ".");
			throw new InvalidParameterServerException("Invalid parameter : attach_obj_key = " + attachObjKey + ".");
		}

		try {
			// Lock attachment.
			_docDeliveryIF.lockDocDeliveryAttachment(company.getCompanyKey(), user, _docDeliveryIF
				.loadDocDeliveryAttachment(company.getCompanyKey(), docDelivery.getProjObjKey(), docDeliveryKey,
					attachObjKey));
			TMWMUtil.setDoneMessage(cont, "msg.done.file_locked");
			String cmdStr = String.format("%s?proj_obj_key=%d&doc_delivery_key=%d&attach_obj_key=%d&projCompanyId=%d", "p_view_doc_delivery", projObjKey, docDeliveryKey, attachObjKey, projCompanyId);
			TMWMUtil.setDoneButton(cont, 1, "button.continue",
				cmdStr, null, null);
			TMWMUtil.setDisplay(cont, null, getMenuTag(cont), null);
		} catch (ValidationException v) {
			_cat.warn("User " + user.getUserName() + "(" + user.getUserID()
				+ ") attempt to lock an already locked doc delivery attachment!");
		}
	}

	private void unlockAttachment(WebContext cont) throws ServerException {
		// Unlocks the attachment. A ValidationException, such as for an attachment that is not
		// locked, is only logged, and no done page is set.
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		FormSetting<FormBean> fs = new FormSetting<FormBean>(cont.getRequest());
		ProjectPath.getCachedProjectPath(cont, session, false);
		int projObjKey = fs.getInt("proj_obj_key", 0);
		int docDeliveryKey = fs.getInt("doc_delivery_key", 0);
		int attachObjKey = fs.getInt("attach_obj_key", 0);
		int projCompanyId = fs.getInt("projCompanyId", 0);
		
		cont.put("projCompanyId", projCompanyId);
		
		_docDeliveryIF.docDeliveryAttachmentDataCheck(company, user, projObjKey, docDeliveryKey, attachObjKey, false, session, cont);
		DocDelivery docDelivery = _docDeliveryIF.getDocDeliveryByDocDeliveryKey(company.getCompanyKey(),
				docDeliveryKey);
		DocDeliveryAttachment attachment = _docDeliveryIF.loadDocDeliveryAttachment(company.getCompanyKey(),
				docDelivery.getProjObjKey(), docDeliveryKey, attachObjKey);
		if (attachment == null) {
			_cat.warn("Invalid parameter : attach_obj_key = " + attachObjKey + ".");
			throw new InvalidParameterServerException("Invalid parameter : attach_obj_key = " + attachObjKey + ".");
		}
		try {
			_docDeliveryIF.unlockDocDeliveryAttachment(company.getCompanyKey(), user, _docDeliveryIF
					.loadDocDeliveryAttachment(company.getCompanyKey(), docDelivery.getProjObjKey(), docDeliveryKey,
							attachObjKey));
			TMWMUtil.setDoneMessage(cont, "msg.done.unlock");
			String cmdStr = String.format("%s?proj_obj_key=%d&doc_delivery_key=%d&attach_obj_key=%d&projCompanyId=%d",
					"p_view_doc_delivery", projObjKey, docDeliveryKey, attachObjKey, projCompanyId);
			TMWMUtil.setDoneButton(cont, 1, "button.continue", cmdStr, null, null);
			TMWMUtil.setDisplay(cont, null, getMenuTag(cont), null);
		} catch (ValidationException v) {
			_cat.warn("User " + user.getUserName() + "(" + user.getUserID()
					+ ") attempt to unlock a non-locked doc delivery attachment!");
		}
	}
	
	private void selectProjectForDocDelivery(WebContext cont) throws ServerException {
		// Project picker for cross-project deliveries. It lists the projects the user manages,
		// validates the optional start and end date ranges, then filters by the form. Within each
		// range the second date is checked only when the first passes. A validation error keeps
		// the empty result and shows the messages.
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		FormSetting<?> fs = new FormSetting<>(cont.getRequest());
		ProjectPath.getCachedProjectPath(cont, session, false);
		CtuResourceBundle rb = user.getResourceBundle();
		ValidationException ve = new ValidationException();
		Map<String, ProjectBase> projBaseMap = new HashMap<>();
		List<String> projQueryResult = new LinkedList<>();
		try {
			List<ProjectBase> projBaseList = _resourceReportIF.getManageProjBaseListByUserList(company, new LinkedList<>(), true, true, false);
			projBaseMap = resourceIF.makeProjSelectMap(projBaseList);
			if (fs.getValue("start_created_at_0").trim().length() > 0
					|| fs.getValue("start_created_at_1").trim().length() > 0) {
				boolean gotMessage = false;
				gotMessage = !BasicValidation.validateDate(fs, "start_created_at_0",
						rb.getString("wm.label.proj_start_date"), false, false, ve);
				if (!gotMessage) {
					BasicValidation.validateDate(fs, "start_created_at_1", rb.getString("wm.label.proj_start_date"),
							false, false, ve);
				}
			}
			if (fs.getValue("end_created_at_0").trim().length() > 0
					|| fs.getValue("end_created_at_1").trim().length() > 0) {
				boolean gotMessage = false;
				gotMessage = !BasicValidation.validateDate(fs, "end_created_at_0",
						rb.getString("wm.label.must_finish_date"), false, false, ve);
				if (!gotMessage) {
					BasicValidation.validateDate(fs, "end_created_at_1", rb.getString("wm.label.must_finish_date"),
							false, false, ve);
				}
			}
			if (ve.hasMessage()) {
				throw ve;
			}
			// The filter returns keys of projBaseMap, so every key in the grid loop below finds
			// its project.
			projQueryResult = resourceIF.filterProjSelect(projBaseList, fs);
			cont.put("query", true);
		} catch (ValidationException vee) {
			TMWMUtil.setValidationMessages(cont, vee.getMessages());
			TMWMUtil.setFormSetting(cont, fs);
		}
		cont.put("Printable", true);
		cont.put("projBaseMap", projBaseMap);
		cont.put("projQueryResult", projQueryResult);
		
		JSONArray projectInGrid = new JSONArray();
		for (String proj: projQueryResult) {
			JSONObject projBaseObject = new JSONObject();
			ProjectBase projBaseData = projBaseMap.get(proj);
			projBaseObject.put("objKey", projBaseData.getProjObjKey());
			projBaseObject.put("name", projBaseData.getProjName());
			projBaseObject.put("ID", projBaseData.getProjID());
			projectInGrid.put(projBaseObject);
		}
		cont.put("projectInGrid", projectInGrid);
		
		TMWMUtil.setFormSetting(cont, fs);
		TMWMUtil.setDisplay(cont, null, "doc_delivery_select_project", "doc_delivery_select_project");	
	}
	
	private void doSelectProjectForDocDelivery(WebContext cont) throws AccessViolationServerException, ServerException {
		// The do_ name shows the same picker; filtering runs on every call.
		selectProjectForDocDelivery(cont);
	}

	private void setObsSessionValueForShowObsPopup(WebContext cont, List hrbsNodeList, List plusList, List focusList,
			List onCheckList, String focusKeyString) {
		// Stores the picker state under fixed session keys for the domain, so the next showObsTree
		// call continues from it. showObsTree passes the node list while it is still empty and
		// fills the same list object afterwards.
		Company company = TMWMUtil.getCompany(cont);
		String domainID = company.getDomainId();
		session.setAttribute(cont, domainID, "hrbsNodeList_Popup", hrbsNodeList);
		session.setAttribute(cont, domainID, "orgPlusList", plusList);
		session.setAttribute(cont, domainID, "orgFocusList", focusList);
		session.setAttribute(cont, domainID, "orgOnCheckBoxList", onCheckList);
		session.setAttribute(cont, domainID, "orgFocusKeyString", focusKeyString);
	}

	private void showObsTree(WebContext cont) throws ServerException {
		// Organization-tree popup. Its expand (plus), focus and check lists are kept in the
		// session between requests. A non-empty newObs starts over: the lists are reset,
		// select_orgs seeds the check list, and the parent of every node on each checked
		// organization's chain goes into the plus list. The service then applies the checkbox
		// action and builds the visible nodes, which become grid rows.
		Company company = TMWMUtil.getCompany(cont);
		String domainID = company.getDomainId();
		FormSetting<?> fs = new FormSetting<>(cont.getRequest());
		ProjectPath.getCachedProjectPath(cont, session, false);
		boolean isLdap = "Y".equalsIgnoreCase(String.valueOf(cont.get("isLdap")));		
		OBSRoot obsRoot = resourceIF.getOBSTree(company.getCompanyKey(), 0, isLdap);
		String newObs = fs.getValue("newObs").trim();
		boolean isNewObs = false;
		if (!newObs.equals(""))
			isNewObs = true;
		List plusList = (List) session.getAttribute(cont, domainID, "orgPlusList");
		List focusList = (List) session.getAttribute(cont, domainID, "orgFocusList");
		List onCheckList = (List) session.getAttribute(cont, domainID, "orgOnCheckBoxList");
		// Lists missing from the session, or a new popup, start as empty lists.
		if (plusList == null || isNewObs) {
			plusList = new LinkedList();
		}
		if (focusList == null || isNewObs) {
			focusList = new LinkedList();
		}
		if (onCheckList == null || isNewObs) {
			onCheckList = new LinkedList();
		}
		if (isNewObs) {
			String saveOrgs = fs.getValue("select_orgs");
			if (saveOrgs.length() > 0) {
				List<String> saveOrgList = CtuUtil.makeTokens(saveOrgs, ",");
				onCheckList.addAll(saveOrgList);
			}
			Iterator it = onCheckList.iterator();
			while (it.hasNext()) {
				int checkOrgKey = 0;
				String checkOrgKeyStr = "";
				try {
					checkOrgKeyStr = (String) it.next();
					// An entry that is not numeric is logged and skipped; the remaining entries
					// stay in the check list.
					checkOrgKey = Integer.parseInt(checkOrgKeyStr);
					List checkOrgParetnList = obsRoot.getTreeNodeChain(checkOrgKey);
					Iterator ite = checkOrgParetnList.iterator();
					while (ite.hasNext()) {
						TreeNode node = (TreeNode) ite.next();
						Organization org = (Organization) node.getValue();
						OrganizationBase checkOrgBase = org.getOrgBase();
						// Parent keys are kept as strings, and the contains test keeps each one
						// once.
						if (!plusList.contains("" + checkOrgBase.getParentObjKey())) {
							plusList.add("" + checkOrgBase.getParentObjKey());
						}
					}
				} catch (NumberFormatException nfe) {
					_cat.warn("~accident~ parse int failed :" + checkOrgKeyStr);
				}
			}
		}
		int checkBoxType = fs.getInt("checkBoxType", -1);
		String checkBoxKey = fs.getValue("checkBoxKey");
		// The checkbox action changes onCheckList before it is used for the isChecked flags below.
		_docDeliveryIF.ctrlObsCheckBox(checkBoxType, onCheckList, checkBoxKey);
		int orgKey = fs.getInt("org_key", 0);
		String focusKeyString = (String) session.getAttribute(cont, domainID, "orgFocusKeyString");
		int focusKey = fs.getInt("focusKey", 0);
		// A focusKey from the form wins; otherwise the stored value is used, or "0" when none is
		// stored.
		if (fs.containsKey("focusKey")) {
			focusKeyString = "" + focusKey;
		} else if (focusKeyString == null || focusKeyString.equals("")) {
			focusKeyString = "0";
		}
		List obsNodeList = new ArrayList();
		setObsSessionValueForShowObsPopup(cont, obsNodeList, plusList, focusList, onCheckList, focusKeyString);
		List obsNodeList2 = _docDeliveryIF.getShowObsTree(obsRoot, plusList, focusList, orgKey, focusKey);
		obsNodeList.addAll(obsNodeList2);
		String sourceFormName = "";
		String sourceFieldName = "";
		String sourceHiddenFieldName = "";
		// The target form and field names come from the first request that sends form_name and are
		// reused from the session afterwards.
		if (fs.containsKey("form_name")) {
			sourceFormName = fs.getValue("form_name");
			sourceFieldName = fs.getValue("field_name");
			sourceHiddenFieldName = fs.getValue("hidden_field_name");
			session.setAttribute(cont, domainID, "obs_form_name", sourceFormName);
			session.setAttribute(cont, domainID, "obs_field_name", sourceFieldName);
			session.setAttribute(cont, domainID, "obs_hidden_field_name", sourceHiddenFieldName);
		} else {
			sourceFormName = (String) session.getAttribute(cont, domainID, "obs_form_name");
			sourceFieldName = (String) session.getAttribute(cont, domainID, "obs_field_name");
			sourceHiddenFieldName = (String) session.getAttribute(cont, domainID, "obs_hidden_field_name");
		}
		cont.put("sourceFormName", sourceFormName);
		cont.put("sourceFieldName", sourceFieldName);
		cont.put("sourceHiddenFileName", sourceHiddenFieldName);
		List cloneOnCheckList = new LinkedList();
		cloneOnCheckList.addAll(onCheckList);
		cont.put("allOrganizations", obsRoot.getAllOrganizations());
		cont.put("cloneOnCheckList", cloneOnCheckList);
		cont.put("plusList", plusList);
		cont.put("focusList", focusList);
		cont.put("onCheckList", onCheckList);
		cont.put("obsNodeList", obsNodeList);
		cont.put("Printable", true);

		// size is the deepest tree level among the visible nodes; treeData keeps the last name
		// seen at each level.
		int size = 0;
		for (int i = 0; i < obsNodeList.size(); i++) {
			if (size < ((TreeNode) obsNodeList.get(i)).getTreeLevel()) {
				size = ((TreeNode) obsNodeList.get(i)).getTreeLevel();
			}
		}

		ArrayList<String> treeData = new ArrayList<String>(Collections.nCopies(size, ""));

		JSONArray obsNodeListInGrid = new JSONArray();
		for (int i = 0; i < obsNodeList.size(); i++) {
			JSONObject obsNodeObject = new JSONObject();

			int treeLevel = ((TreeNode) obsNodeList.get(i)).getTreeLevel();
			// For nodes in level order 1, 2, 3 named A, B, C, the rows get TreeData [A], [A,B],
			// [A,B,C]. A level of 0 would make set(-1) throw.
			treeData.set(treeLevel - 1, ((Organization) ((TreeNode) obsNodeList.get(i)).getValue()).getOrgBase().getName());

			JSONArray obsNodeData = new JSONArray();
			for (int j = 0; j < treeLevel; j++) {
				obsNodeData.put(treeData.get(j));
			}
			int nodeKey = ((TreeNode) obsNodeList.get(i)).getNodeKey();
			String nodeKeyToString = "" + nodeKey;
			obsNodeObject.put("TreeData", obsNodeData);
			obsNodeObject.put("TreeLevel", treeLevel);
			obsNodeObject.put("NodeName", ((Organization) ((TreeNode) obsNodeList.get(i)).getValue()).getOrgBase().getName());
			obsNodeObject.put("NodeKey", nodeKey);
			obsNodeObject.put("Status", ((Organization) ((TreeNode) obsNodeList.get(i)).getValue()).getOrgBase().getStatus());
			// onCheckList holds keys as strings, so the node key is compared as text.
			if (onCheckList.contains(nodeKeyToString)) {
				obsNodeObject.put("isChecked", true);
			} else {
				obsNodeObject.put("isChecked", false);
			}
			obsNodeListInGrid.put(obsNodeObject);
		}
		cont.put("obsNodeListInGrid", obsNodeListInGrid);

		TMWMUtil.setFormSetting(cont, fs);
		TMWMUtil.setDisplay(cont, null, "show_obs_tree", "show_obs_tree");
	}
	
	private void docDeliverySettingSaveData(WebContext cont) throws ServerException {
		// Shows the save message. Rebuilding the ProjectPath tests whether the project is still
		// accessible: if it is, a continue button to p_view_config is added; if not, the cached
		// path is cleared.
		ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		TMWMUtil.setDoneMessage(cont, "wm.label.project.doc_delivery_setting_save_data");

		try {
			pp = new ProjectPath(company, user, pp.getProjObjKey());
			TMWMUtil.setDoneButton(cont, 1, "button.continue", "p_view_config", null, null);
		} catch (AccessViolationServerException e) {
			// can't find accessible path
			ProjectPath.cacheProjectPath(cont, session, null);
		}
		TMWMUtil.setDisplay(cont, null, "p_view_config", null);
	}
	private void docDeliveryConfigure(WebContext cont) throws ServerException {
		// Turns the delivery feature on or off for the cached project. The change is saved only
		// when the user can manage the project, while the done message follows the request either
		// way.
		ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);
		Project project = pp.getProject();
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		FormSetting<?> fs = new FormSetting<>(cont.getRequest());
		boolean enable = fs.getValue("isEnable","N").equalsIgnoreCase("Y");
		
		// A context isEnable of "Y" turns enable on even when the form value is N.
		if (cont.containsKey("isEnable") && ((String) cont.get("isEnable")).equalsIgnoreCase("Y")) {
			enable = true;
		}

		if (pp.canManage()) {
			_projectIF.updateDocDelivery(company.getCompanyKey(), project.getProjObjKey(), enable);
		}
		if(enable) {
			TMWMUtil.setDoneMessage(cont, "wm.label.project.doc_delivery_enabled");
		} else {
			TMWMUtil.setDoneMessage(cont, "wm.label.project.doc_delivery_disabled");
		}

		try {
			pp = new ProjectPath(company, user, pp.getProjObjKey());
			TMWMUtil.setDoneButton(cont, 1, "button.continue", "p_view_config", null, null);
		} catch (AccessViolationServerException e) {
			// can't find accessible path
			ProjectPath.cacheProjectPath(cont, session, (ProjectPath)null);
		}
		TMWMUtil.setDisplay(cont, null, "p_view_config", null);
	}

	private void docDeliverySetting(WebContext cont) throws ServerException {
		// Shows the project's delivery settings: members who can work and are not suspended,
		// members who can work or browse and are not suspended, and the project companies with
		// their counts.
		ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);
		Project project = pp.getProject();
		cont.put("project", project);
		
		ProjectBase projectBase = project.getProjBase();
		cont.put("projectBase", projectBase);
		
		ProjTeam projTeam = project.getProjTeam();
		cont.put("projTeam", projTeam);
		
		Company company = TMWMUtil.getCompany(cont);
		cont.put("company", company);
		
		List<ProjMember> projMemberList = projTeam.getProjMembers().stream().filter(projMember -> projMember.getMemberProjRole().canWork()).filter(
				projMember -> !projMember.isSuspended()).collect(Collectors.toCollection(ArrayList::new));
		cont.put("projMemberList", projMemberList);
		
		List<ProjMember> projMemberCanBrowseList = projTeam.getProjMembers().stream().filter(
				projMember -> projMember.getMemberProjRole().canWork() || projMember.getMemberProjRole().canBrowse())
				.filter(projMember -> !projMember.isSuspended()).collect(Collectors.toCollection(ArrayList::new));
		cont.put("projMemberCanBrowseList", projMemberCanBrowseList);
		
		List<DocDeliveryProjCompanyWithCount> projCompanyList = docDeliveryProjCompanyIFImpl.getAllDocDeliveryProjCompanyWithCount(company, projectBase.getProjObjKey());
		cont.put("docDeliveryDataList", projCompanyList); 

		TMWMUtil.setDisplay(cont, null, "p_view_config", "p_doc_delivery_setting");
	}
	
	private String tryToGetDocDeliveryType(FormSetting<?> fs) throws InvalidParameterServerException {
		// Only "I" and "O" pass; anything else, including a missing value, throws
		// InvalidParameterServerException.
		String docDeliveryType = fs.getValue("docDeliveryType");
		if (!"I".equals(docDeliveryType) && !"O".equals(docDeliveryType)) {
			throw new InvalidParameterServerException("Invalid parameter : docDeliveryType = "
					+ docDeliveryType);
		}
		return docDeliveryType;
	}

	@Deprecated
	private void updateAuthOfDocDelivery(WebContext cont) throws ServerException {
		// Shows the cross-project access settings page, listing user groups with their members and
		// the organization tree.
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		CtuResourceBundle rb = user.getResourceBundle();
		FormSetting<?> fs = new FormSetting<>(cont.getRequest());
		// Both internal status and one of admin, super_user or doc_delivery_admin are required.
		if (!user.isInternal()
				|| (!user.isAdmin() && !user.hasRole("super_user") && !user.hasRole("doc_delivery_admin"))) {
			throw new AccessViolationServerException("Update Auth Of Cross DocDelivery Failed! " + user.getUserID()
					+ "/" + user.getUserKey());
		}
		String docDeliveryType = tryToGetDocDeliveryType(fs);
		int porjObjKey = 0;
		DocDelivery defaultDocDelivery = null;
		String defaultDocDeliveryType = null;
		String menuTag = computeDocDeliveryMenuTag(true, "O".equals(docDeliveryType));
		if (defaultDocDeliveryType != null) {
			List<DocDelivery> docDeliveryList = _docDeliveryIF.getDocDeliveriesByDocDeliveryType(
					company.getCompanyKey(), porjObjKey, defaultDocDeliveryType);
			if (docDeliveryList.size() > 0) {
				defaultDocDelivery = docDeliveryList.get(0);
				defaultDocDelivery.toFormSetting(fs);
			}
		}
		// Suspended groups are skipped. Virtual groups get a localized ID and an empty member
		// list; other groups are filled from userIF.
		List<UserGroup> userGroupList = userIF.getUserGroups(company);
		Map<Integer, List<User>> groupKeyM2User = new HashMap<Integer, List<User>>();
		for (UserGroup group : userGroupList) {
			if (group.isSuspended()) {
				continue;
			}
			if (group.isVirtualGroup()) {
				group.setLocalizedGroupID(rb);
			}
			groupKeyM2User.put(group.getGroupKey(), group.isVirtualGroup() ? new ArrayList<User>() : userIF
					.getUsersByGroupKey(company, group.getGroupKey()));
		}
		List<String> selectedGroupKeyList = new LinkedList<String>();
		if (defaultDocDelivery != null) {
			selectedGroupKeyList = CtuUtil.makeTokens(defaultDocDelivery.getUserGroupAccessList(), ",");
		}
		cont.put("isDocDeliveryHolder", true);
		cont.put("UserGroupList", userGroupList);
		cont.put("GroupKeyM2User", groupKeyM2User);
		cont.put("SelectedGroupKeyList", selectedGroupKeyList);
		boolean isLdap = "Y".equalsIgnoreCase(String.valueOf(cont.get("isLdap")));		
		OBSRoot obsRoot = resourceIF.getOBSTree(company.getCompanyKey(), 0, isLdap); 

		cont.put("obsRoot", obsRoot);

		TMWMUtil.setFormSetting(cont, fs);
		TMWMUtil.setDisplay(cont, null, menuTag, "doc_delivery_update_auth");
	}

	@Deprecated
	private void doUpdateAuthOfDocDelivery(WebContext cont) throws ServerException {
		// Uses the same rights check as updateAuthOfDocDelivery.
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		FormSetting< ?> fs = new FormSetting<>(cont.getRequest());
		if (!user.isInternal() || !(user.isAdmin() || user.hasRole("super_user") || user.hasRole("doc_delivery_admin")))
		{
			throw new AccessViolationServerException("Update Auth Of Cross DocDelivery Failed! " + user.getUserID()
				+ "/" + user.getUserKey());
		}

		String docDeliveryType = tryToGetDocDeliveryType(fs);
		boolean isOutbound = "O".equals(docDeliveryType);
		int projObjKey = 0;
		String defaultDocDeliveryType = null;
		String menuTag = computeDocDeliveryMenuTag(true, "O".equals(docDeliveryType));

		if (defaultDocDeliveryType != null)
		{
			List<DocDelivery> docDeliveryList = _docDeliveryIF.getDocDeliveriesByDocDeliveryType(company.getCompanyKey(),
				projObjKey, defaultDocDeliveryType);
			if (docDeliveryList.size() > 0)
			{
				_docDeliveryIF.updateDocDeliveriesAccessList(company.getCompanyKey(), projObjKey, defaultDocDeliveryType,
					fs.getValue("can_be_accessed_by_org_staffs_flag", "N"), fs.getValue("user_group_access_list"),
					fs.getValue("org_access_list"));
			}
			else
			{
				_docDeliveryIF.createDocDeliveryByType(company.getCompanyKey(), projObjKey, user,
					defaultDocDeliveryType, fs);
			}

			_docDeliveryIF.updateDocDeliveriesAccessList(company.getCompanyKey(), projObjKey, docDeliveryType,
				fs.getValue("can_be_accessed_by_org_staffs_flag", "N"), fs.getValue("user_group_access_list"),
				fs.getValue("org_access_list"));
		}

		// The continue link returns to the list with the matching SelectedView, e.g.
		// doc_delivery_dispatch?SelectedView=p_doc_delivery_out.
		if (isOutbound)
		{
			TMWMUtil.setDoneMessage(cont, "msg.done.update_doc_delivery_send_auth_setting");
			TMWMUtil.setDoneButton(cont, 1, "button.continue", menuTag + "?SelectedView=p_doc_delivery_out");
		}
		else
		{
			TMWMUtil.setDoneMessage(cont, "msg.done.update_doc_delivery_receive_auth_setting");
			TMWMUtil.setDoneButton(cont, 1, "button.continue", menuTag + "?SelectedView=p_doc_delivery_in");
		}

		TMWMUtil.setDisplay(cont, null, menuTag, null);
	}

	private void docInBatchCreate(WebContext cont) {
		// Opens the incoming batch-upload dialog as an ajax page, passing objKey, project company,
		// scope and the batAddDocIn marker when the form has it.
		FormSetting< ?> fs = new FormSetting<>(cont.getRequest());
		int objKey = fs.getInt("objKey", 0);
		boolean isCrossProject = fs.getBool("is_cross_project");
		cont.put("isCrossProject", isCrossProject);
		int projCompanyId = fs.getInt("projCompanyId", 0);
		cont.put("projCompanyId", projCompanyId);
		if (fs.containsKey("batAddDocIn"))
		{
			cont.put("batAddDocIn", "true");
		}
		cont.put("objKey", objKey);
		cont.put("ajaxPage", true);
		TMWMUtil.setDisplay(cont, null, null, "p_doc_in_upload_xls_k");
	}

	private void docOutBatchCreate(WebContext cont) {
		// Outgoing version of docInBatchCreate, without the scope flag.
		FormSetting< ?> fs = new FormSetting<>(cont.getRequest());
		int objKey = fs.getInt("objKey", 0);
		int projCompanyId = fs.getInt("projCompanyId", 0);
		cont.put("projCompanyId", projCompanyId);
		if (fs.containsKey("batAddDocOut"))
		{
			cont.put("batAddDocOut", "true");
		}
		cont.put("objKey", objKey);
		cont.put("ajaxPage", true);
		TMWMUtil.setDisplay(cont, null, null, "p_doc_out_upload_xls_k");
	}

	/**
	 * Converts the column titles and sends a sample spreadsheet for the inbound doc import.
	 * 
	 * @param cont
	 * @throws ServerException
	 * @throws SkipTemplateException
	 */
	private void createDocInSampleXls(WebContext cont) throws ServerException, SkipTemplateException {
		// The column titles are converted before createSampleXls writes the file. The file is sent
		// as sample.xls and deleted afterwards whether or not sending succeeded.
		_cat.debug("createDocInSampleXls");
		User user = TMWMUtil.getUser(cont);
		Company company = TMWMUtil.getCompany(cont);
		FormSetting< ?> fs = new FormSetting<>(cont.getRequest());
		int objKey = fs.getInt("objKey", 0);
		_docDeliveryIF.convertTitleString(company, user, fs, objKey);
		String filePath = _docDeliveryIF.createSampleXls(company, user, fs, objKey);
		File file = null;
		try
		{
			file = new File(filePath);
			SimpleFiles.sendFile(cont, file, "sample.xls", "application/octet-stream");
		}
		finally
		{
			if (file != null)
			{
				if (file.delete())
				{
					_cat.info("file deleted: {}", filePath);
				}
			}
		}
	}

	private void createDocOutSampleXls(WebContext cont) throws ServerException, SkipTemplateException {
		_cat.debug("createDocOutSampleXls");
		User user = TMWMUtil.getUser(cont);
		Company company = TMWMUtil.getCompany(cont);
		FormSetting< ?> fs = new FormSetting<>(cont.getRequest());
		int objKey = fs.getInt("objKey", 0);
		// Outgoing version: the doc-out title conversion runs first, then the doc-out sample is
		// written, sent and deleted.
		_docDeliveryIF.convertDocOutTitle(company, user, fs, objKey);
		String filePath = _docDeliveryIF.createSampleXlsDocOut(company, user, fs, objKey);
		File file = null;
		try
		{
			file = new File(filePath);
			SimpleFiles.sendFile(cont, file, "sample.xls", "application/octet-stream");
		}
		finally
		{
			if (file != null)
			{
				if (file.delete())
				{
					_cat.info("file deleted: {}", filePath);
				}
			}
		}
	}

	private void importDocInFromXls(WebContext cont) throws ServerException, SkipTemplateException {
		// Imports incoming deliveries from a spreadsheet uploaded into the company temp folder. A
		// missing file or a validation problem answers JSON with the message; a ServerException is
		// rethrown and other exceptions are wrapped. deleteFile is called in finally even when no
		// file was read.
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		CtuResourceBundle rb = user.getResourceBundle();
		FormSetting< ?> fs = new FormSetting<>(cont.getRequest());
		int objKey = fs.getInt("objKey", 0);
		int projCompanyId = fs.getInt("projCompanyId", 0);

		UploadedFile uFile = null;
		try
		{
			uFile = TMWMUtil.getUploadedFile(fs, companyIF.getTmpDir(company));
			if (uFile == null)
			{
				throw new ValidationException(rb.getString("msg.validation.not_legal_org_excel_file"));
			}
			_docDeliveryIF.getDocInDataFromXls(company, user, uFile.getFile(), objKey, projCompanyId);
			JSONObject responseData = new JSONObject();
			try
			{
				// DoneMsg carries the form's lockMessage value; a JSONException while putting it
				// is only logged.
				responseData.put("DoneMsg", fs.get("lockMessage"));
			}
			catch (JSONException e)
			{
				_cat.warn("Reorder Issue failed!", e);
			}
			TMWMUtil.setResponseDataToJSONType(cont, new ValidationException(), false, responseData);
		}
		catch (ValidationException ve)
		{
			cont.put("msg", ve.getMessage());
			TMWMUtil.setResponseDataToJSONType(cont, ve);
		}
		catch (ServerException se)
		{
			throw se;
		}
		catch (Exception e)
		{
			throw new ServerException(e);
		}
		finally
		{
			FileUtil.deleteFile(uFile);
		}
	}

	private void importDocOutFromXls(WebContext cont) throws ServerException, SkipTemplateException {
		// Outgoing import; unlike the incoming import, it also checks the file extension before
		// reading the rows.
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		CtuResourceBundle rb = user.getResourceBundle();
		FormSetting< ?> fs = new FormSetting<>(cont.getRequest());
		int objKey = fs.getInt("objKey", 0);
		int projCompanyId = fs.getInt("projCompanyId", 0);

		UploadedFile uFile = null;
		try
		{
			uFile = TMWMUtil.getUploadedFile(fs, companyIF.getTmpDir(company));
			if (uFile == null)
			{
				throw new ValidationException(rb.getString("msg.validation.not_legal_org_excel_file"));
			}

			String fileName = uFile.getOriginalFileName();
			// The original name must end in .xlsx or .xls, matched case-sensitively, so
			// "list.XLSX" is rejected.
			if (!fileName.matches(".*\\.xlsx") && !fileName.matches(".*\\.xls"))
			{
				throw new ValidationException(rb.getString("msg.validation.read_excel_file_fails"));
			}

			_docDeliveryIF.getDocOutDataFromXls(company, user, uFile.getFile(), objKey, projCompanyId);
			JSONObject responseData = new JSONObject();
			try
			{
				responseData.put("DoneMsg", fs.get("lockMessage"));
			}
			catch (JSONException e)
			{
				_cat.warn("Import doc failed!", e);
			}
			TMWMUtil.setResponseDataToJSONType(cont, new ValidationException(), false, responseData);
		}
		catch (ValidationException ve)
		{
			cont.put("msg", ve.getMessage());
			TMWMUtil.setResponseDataToJSONType(cont, ve);
		}
		catch (ServerException se)
		{
			throw se;
		}
		catch (Exception e)
		{
			throw new ServerException(e);
		}
		finally
		{
			FileUtil.deleteFile(uFile);
		}
	}

	protected void importBulkAttachment(WebContext cont) throws ServerException {
		// Shows the bulk-attachment import page. notifyMsg and the three column settings are
		// copied from a previous FS in the context into the new form setting, so they survive the
		// redisplay after doImportBulkAttachment. Cross-project use needs admin, super user or
		// doc_delivery_admin; project use needs canBeManagedBy on the project company.
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		FormSetting< ?> fs = new FormSetting<>(cont.getRequest());
		FormSetting fsPrevious = (FormSetting) cont.get("FS");
		if (null != fsPrevious)
		{
			if (null != fsPrevious.get("notifyMsg"))
			{
				fs.put("notifyMsg", (String) fsPrevious.get("notifyMsg"));
			}
			if (null != fsPrevious.get("ufsFileName"))
			{
				fs.put("ufsFileName", (String) fsPrevious.get("ufsFileName"));
			}
			if (null != fsPrevious.get("ufsSerialNumberCol"))
			{
				fs.put("ufsSerialNumberCol", (String) fsPrevious.get("ufsSerialNumberCol"));
			}
			if (null != fsPrevious.get("ufsStartNumber"))
			{
				fs.put("ufsStartNumber", (String) fsPrevious.get("ufsStartNumber"));
			}
		}

		boolean isCrossProject = fs.getBool("isCrossProject");
		ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, false);
		// The project company is looked up with key 0 for cross-project use, or when no project
		// path is cached.
		DocDeliveryProjCompany projCompany = docDeliveryProjCompanyIFImpl.getDocDeliveryProjCompany(company,
				isCrossProject ? 0 : (pp == null ? 0 : pp.getProjObjKey()), fs.getInt("projCompanyId", 0));

		if (isCrossProject)
		{
			if (!user.isAdmin() && !user.isSuperUser() && !user.hasRole("doc_delivery_admin"))
			{
				_cat.info("user {} is not authorized to access cross project doc_delivery", user.getUserKey());
				throw new AccessViolationServerException("user " + user.getUserKey()
						+ " is not authorized to access cross project doc_delivery");
			}
		}
		else
		{
			if (!projCompany.canBeManagedBy(user))
			{
				_cat.info("user {} is not authorized to access project doc_delivery", user.getUserKey());
				throw new AccessViolationServerException("user " + user.getUserKey()
						+ " is not authorized to access project doc_delivery");
			}
		}

		String selectedView = fs.getValue("SelectedView").trim();
		if (selectedView.length() > 0)
		{
			cont.put("SelectedView", selectedView);
		}

		if (isCrossProject)
		{
			CtuResourceBundle rb = user.getResourceBundle();
			// Cross-project pages show the company's document-centre project, renamed with the
			// localized doc_base label.
			ProjectBase docCenter = _projectIF.getCompanyDocCenter(company.getCompanyKey());
			docCenter.setProjName(rb.getString("wm.label.doc_base"));
			cont.put("ProjectBase", docCenter);
		}
		else
		{
			cont.put("ProjectPath", pp);
			if (pp != null)
			{
				cont.put("ProjectBase", pp.getProject().getProjBase());
			}
		}
		TMWMUtil.setFormSetting(cont, fs);

		String menuTag = getMenuTag(cont);
		TMWMUtil.setDisplay(cont, null, menuTag, "p_doc_delivery_import_bulk_attachment");
		return;
	}

	private JSONArray toJSON(List<Folder> folders, User user, boolean canManage, HashSet<Integer> visited) {
		// Turns the folder tree into nested JSON. It keeps folders the user may see (a manager
		// sees all) and skips archived ones, together with their subtrees. A null list gives an
		// empty array.
		JSONArray output = new JSONArray();
		if (folders == null)
			return output;
		for (Folder folder : folders)
		{
			if ((canManage || folderIF.isInAccessList(folder, user)) && !folder.isArchived())
			{

				// Make sure there's no DUPLICATE JSON objects for a Folder
				if (visited.contains(folder.getFolderObjKey()))
					continue;
				// visited spans the whole walk, so a folder key appears at most once anywhere in
				// the output.
				visited.add(folder.getFolderObjKey());
				JSONObject folderObject = new JSONObject();
				folderObject.put("folderObjKey", folder.getFolderObjKey());
				// The cross_proj_doc_holder folder is shown under the localized doc_base label.
				if ("cross_proj_doc_holder".equals(folder.getFolderName()))
				{
					folderObject.put("folderName", user.getResourceBundle().getString("wm.label.doc_base"));
				}
				else
				{
					folderObject.put("folderName", folder.getFolderName());
				}
				folderObject.put("items", toJSON(folder.getItems(), user, canManage, visited));
				output.put(folderObject);
			}
		}
		return output;
	}

	protected void docDeliveryAttachmentLocation(WebContext cont) throws ServerException, SkipTemplateException {
		// Answers JSON with the Doc folder tree of project pkey, visible according to the user's
		// project role. Any failure is logged, and data stays an empty array.
		JSONObject response = new JSONObject();
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		FormSetting< ?> fs = new FormSetting<>(cont.getRequest());
		response.put("data", new JSONArray());

		try
		{
			String folderType = "Doc";
			int folderTypeKey = 0;

			int projObjKey = fs.getInt("pkey", 0);
			Project project = _projectIF.getProject(company, projObjKey);

			List<Folder> docFolders = folderIF.getSortedProjectFolderPath(project, "Doc", 0);
			HashSet<Integer> visited = new HashSet<>();
			UserProjRole role = _projectIF.computeUserProjRole(project, user);
			JSONArray paths = toJSON(docFolders, user, role.canManage(), visited);

			response.put("data", paths);

		}
		catch (Exception e)
		{
			_cat.error("fail to load doc delivery attachment location", e);
		}

		TMWMUtil.setResponseDataToJSONType(cont, null, false, response);
	}

	protected void doImportBulkAttachment(WebContext cont) throws ServerException {
		// Runs the bulk import into the document centre (cross-project) or the cached project.
		// Problems come back as validation messages, and success sets notifyMsg. In every case
		// finally stores the column inputs as ufs* fields and redisplays the page through
		// importBulkAttachment.
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, false);
		FormSetting< ?> fs = new FormSetting<>(cont.getRequest());

		String fsFileNameCol = fs.getValue("fsFileName").trim();
		String fsSerialNumberCol = fs.getValue("fsSerialNumber").trim();
		String fsStartNumber = fs.getValue("fsStartNumber").trim();
		String selectedView = fs.getValue("SelectedView").trim();
		boolean isCrossProject = fs.getBool("isCrossProject");
		boolean isOutbound = false;

		if (selectedView.length() > 0)
		{
			// Only SelectedView p_doc_delivery_out, in any case, means outbound.
			if (selectedView.equalsIgnoreCase("p_doc_delivery_out"))
			{
				isOutbound = true;
			}
			else
			{
				isOutbound = false;
			}
		}

		if (isCrossProject)
		{
			if (!user.isAdmin() && !user.isSuperUser() && !user.hasRole("doc_delivery_admin"))
			{
				_cat.info("user {} is not authorized to access cross project doc_delivery", user.getUserKey());
				throw new AccessViolationServerException("user " + user.getUserKey()
						+ " is not authorized to access cross project doc_delivery");
			}
		}

		try
		{
			// Cross-project imports target the company's document-centre project key.
			int projObjKey = isCrossProject ? company.getDocCenterObjKey() : pp.getProjObjKey();

			ValidationException ve = _docDeliveryIF.importBulkAttachmentFromExcel(company, user, projObjKey, fs,
					isOutbound, isCrossProject);

			// Row problems come back in a returned exception rather than a thrown one.
			if (ve.getMessageSize() > 0)
			{
				TMWMUtil.setValidationMessages(cont, ve.getMessages());
			}
			else
			{
				fs.put("notifyMsg", "msg.done.doc_delivery_import_bulk_attachment_success");
			}
		}
		catch (ValidationException ve)
		{
			TMWMUtil.setValidationMessages(cont, ve.getMessages());

		}
		catch (ServerException se)
		{
			throw se;
		}
		catch (Exception e)
		{
			throw new ServerException(e);
		}
		finally
		{
			// importBulkAttachment copies notifyMsg and these ufs* values from the context's FS,
			// so they are put on fs before setFormSetting runs.
			fs.put("ufsFileName", fsFileNameCol);
			fs.put("ufsSerialNumberCol", fsSerialNumberCol);
			fs.put("ufsStartNumber", fsStartNumber);
			TMWMUtil.setFormSetting(cont, fs);
			importBulkAttachment(cont);
		}
	}

	private void changeDocDeliveryState(WebContext cont, int state, String stateResourceName, int targetState)
			throws ServerException, SkipTemplateException {
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		CtuResourceBundle rb = user.getResourceBundle();
		FormSetting< ?> fs = new FormSetting<>(cont.getRequest());
		ValidationException ve = new ValidationException();
		ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, false);
		List<Integer> docs = fs.getIntegers("docDeliveryList");
		List<DocDelivery> docDeliveryList = _docDeliveryIF.loadDocDeliveryByObjKey(company, user, docs);

		List<Integer> invalidKeys = _docDeliveryIF.checkState(docDeliveryList, state, rb.getString(stateResourceName),
				rb, ve);
		JSONObject extraData = new JSONObject();
		extraData.put("notValid", invalidKeys);
		if (!ve.hasMessage())
		{
			for (DocDelivery docDelivery : docDeliveryList)
			{
				_docDeliveryIF.updateDocDeliveryState(company.getCompanyKey(), docDelivery.getObjKey(), "" + targetState);
			}
		}
		if (pp != null)
		{
			for (DocDelivery docDelivery : docDeliveryList)
			{
				// The cache key uses the cached path's project key with each delivery's project
				// company, so each affected list is dropped and rebuilt on its next use.
				session.removeAttribute(cont, company.getDomainId(), getDocDeliveryDataCacheKey(pp.getProjObjKey(), docDelivery.getProjCompanyId()));
			}
		}
		TMWMUtil.setResponseDataToJSONType(cont, ve, false, extraData);
	}

	private void revertDocDeliveryState(WebContext cont) throws ServerException, SkipTemplateException {
		// Reverts a batch. Incoming deliveries must be in state "3" and outgoing ones in state
		// "1"; any other state adds a message with the subject, and the key goes into notValid. If
		// every delivery passes, incoming ones get project key 0 and outgoing ones state "5".
		// Types other than "I" and "O" are left untouched.
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		CtuResourceBundle rb = user.getResourceBundle();
		FormSetting< ?> fs = new FormSetting<>(cont.getRequest());
		ValidationException ve = new ValidationException();
		ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, false);
		List<Integer> docs = fs.getIntegers("docDeliveryList");
		List<DocDelivery> docDeliveryList = _docDeliveryIF.loadDocDeliveryByObjKey(company, user, docs);
		List<Integer> notValid = new ArrayList<>();

		for (DocDelivery docDelivery : docDeliveryList)
		{
			if (docDelivery.getType().equals("I"))
			{
				if (!docDelivery.getState().equals("3"))
				{
					// The pattern is <must-have-state text> "<state label>", <subject label>, {0};
					// addMessageWithArgs fills {0} with the subject.
					String msg = String.format("%s \"%s\", %s, {0}",
							rb.getString("msg.error.doc_delivery.doc_delivery_must_have_state"),
						rb.getString("wm.label.doc_delivery_inbound_state_assigned_in_project"), rb.getString("wm.label.subject"));
					ve.addMessageWithArgs(msg, docDelivery.getSubject());
					notValid.add(docDelivery.getDocDeliveryKey());
				}
			}
			else if (docDelivery.getType().equals("O"))
			{
				if (!docDelivery.getState().equals("1"))
				{
					String msg = String.format("%s \"%s\", %s, {0}",
							rb.getString("msg.error.doc_delivery.doc_delivery_must_have_state"),
						rb.getString("wm.label.doc_delivery_outbound_state_waiting"), rb.getString("wm.label.subject"));
					ve.addMessageWithArgs(msg, docDelivery.getSubject());
					notValid.add(docDelivery.getDocDeliveryKey());
				}
			}
		}
		JSONObject extraData = new JSONObject();
		extraData.put("notValid", notValid);
		if (!ve.hasMessage())
		{
			for (DocDelivery docDelivery : docDeliveryList)
			{
				if (docDelivery.getType().equals("I"))
				{
					_docDeliveryIF.updateDocDeliveryProjObjKey(company.getCompanyKey(), docDelivery.getObjKey(), 0);
				}
				else if (docDelivery.getType().equals("O"))
				{
					String state = "5";
					if (!"5".equals(docDelivery.getState()))
					{
						_docDeliveryIF.updateDocDeliveryState(company.getCompanyKey(), docDelivery.getObjKey(), "5");
					}
				}
			}
		}
		if (pp != null)
		{
			for (DocDelivery docDelivery : docDeliveryList)
			{
				session.removeAttribute(cont, company.getDomainId(), getDocDeliveryDataCacheKey(pp.getProjObjKey(), docDelivery.getProjCompanyId()));
			}
		}
		TMWMUtil.setResponseDataToJSONType(cont, ve, false, extraData);
	}

   protected void docDeliveryPermissionSetting(WebContext cont) throws ServerException
   {
      Company company = TMWMUtil.getCompany(cont);
      User user = TMWMUtil.getUser(cont);
      FormSetting<?> fs = new FormSetting<>(cont.getRequest());

      if (!user.isAdmin() && !user.isSuperUser() && !user.hasRole("doc_delivery_admin"))
      {
         _cat.info("user {} is not authorized to access docDeliveryPermissionSetting", user.getUserKey());
         throw new AccessViolationServerException("user " + user.getUserKey() + " is not authorized to access docDeliveryPermissionSetting");
      }

      int companyKey = company.getCompanyKey();

      // The filter text is passed through unchanged; it limits both lists to authorized members.
      List<DocDeliveryUserPermission> docDeliveryUserPermissionList = _docDeliveryIF.loadDocDeliveryPremissionUserListByCompany(companyKey,
            " AND is_authorized_member='Y' ");
      cont.put("docDeliveryUserPermissionReadOnly", docDeliveryUserPermissionList);

      List<DocDeliveryOrgPermission> docDeliveryOrgPermissionList = _docDeliveryIF.loadDocDeliveryPremissionOrgListByCompany(companyKey,
            " AND is_authorized_member='Y' ");
      cont.put("docDeliveryOrgPermissionReadOnly", docDeliveryOrgPermissionList);

      Optional<DocDeliveryAutoGenerateRule> result = _docDeliveryIF.loadDocDeliveryAutoGenerateRuleByCompanyKey(companyKey);

      if (result.isEmpty())
      {
         _docDeliveryIF.createDocDeliveryAutoGenerateRuleByCompanyKey(companyKey);
         Optional<DocDeliveryAutoGenerateRule> docDeliveryAutoGenerateRule = _docDeliveryIF.loadDocDeliveryAutoGenerateRuleByCompanyKey(companyKey);
         docDeliveryAutoGenerateRule.ifPresent(deliveryAutoGenerateRule -> cont.put("docDeliveryAutoGenerateRule", deliveryAutoGenerateRule));
      }
      else
      {
         cont.put("docDeliveryAutoGenerateRule", result.get());
      }

      // enable exchange grading mechanism, defaults to "N"
      fs.put("enable_exchange_grading_mechanism", "N");
      // A stored company value replaces the default N set just above.
      Optional<String> enableExchangeGradingMechanism = companyIF.loadDocDeliveryExchangeGradingMechanismByCompany(company);
      enableExchangeGradingMechanism.ifPresent(s -> fs.put("enable_exchange_grading_mechanism", s));

      TMWMUtil.setFormSetting(cont, fs);
      // The current process command serves as the menu tag, so the page keeps the menu that opened
      // it.
      String processCommand = TMWMUtil.getProcessCommand(cont).trim();
      TMWMUtil.setDisplay(cont, null, processCommand, "doc_delivery_permission_setting");
   }

   protected DocDelivery tryGetDocDelivery(int companyKey, int docDeliveryKey) throws InvalidParameterServerException
   {
      try
      {
         return _docDeliveryIF.getDocDeliveryByDocDeliveryKey(companyKey, docDeliveryKey);
      }
      catch (Exception e)
      {
         _cat.error("fail to load docDelivery", e);
         throw new InvalidParameterServerException("invalid doc_delivery_key: " + docDeliveryKey);
      }
   }

   protected void updateDocDeliveryToDo(WebContext cont) throws InvalidParameterServerException
   {
      Company company = TMWMUtil.getCompany(cont);
      FormSetting<?> fs = new FormSetting<>(cont.getRequest());
      int docDeliveryKey = fs.getInt("objKey", 0);

      DocDelivery docDelivery = tryGetDocDelivery(company.getCompanyKey(), docDeliveryKey);
      ProcessInstance processInstance = taskFlowIF.loadProcessInstance(company.getCompanyKey(), docDelivery.getProcessInstanceKey());
      List<StateTransitionInstance> transitions = taskFlowIF.loadStateTransitionInstances(docDelivery.getProcessInstanceKey(),
            docDelivery.getStateInstanceKey());

      cont.put("docDelivery", docDelivery);
      cont.put("processInstance", processInstance);
      cont.put("transitions", transitions);

      String viewLink = String.format("%s?doc_delivery_key=%d&proj_obj_key=%d", "p_view_doc_delivery", docDelivery.getDocDeliveryKey(),
            docDelivery.getProjObjKey());
      cont.put("viewLink", viewLink);

      boolean isCrossProject = (docDelivery.getProjObjKey() == 0);
      boolean isOutbound = "O".equals(docDelivery.getType());
      String menuTag = computeDocDeliveryMenuTag(isCrossProject, isOutbound);

      TMWMUtil.setDisplay(cont, null, menuTag, "update_doc_delivery_to_do");
   }

   protected void doUpdateDocDeliveryToDo(WebContext cont) throws InvalidParameterServerException
   {
      Company company = TMWMUtil.getCompany(cont);
      User user = TMWMUtil.getUser(cont);
      FormSetting<?> fs = new FormSetting<>(cont.getRequest());
      int docDeliveryKey = fs.getInt("objKey", 0);

      DocDelivery docDelivery = tryGetDocDelivery(company.getCompanyKey(), docDeliveryKey);
      boolean success = _docDeliveryIF.executeDocDeliveryProcess(company, user, docDelivery, fs);

      // A cross-project delivery (project key 0) gives a null path for the mail.
      ProjectPath pp = tryComputeProjectPath(cont, company, user, docDelivery.getProjObjKey());

      emailDocDelivery(company, user, fs, pp, docDelivery.getDocDeliveryKey());

      boolean isCrossProject = (docDelivery.getProjObjKey() == 0);
      boolean isOutbound = "O".equals(docDelivery.getType());
      String menuTag = computeDocDeliveryMenuTag(isCrossProject, isOutbound);

      String subPage = String.format("%s?doc_delivery_key=%d&proj_obj_key=%d", "p_view_doc_delivery", docDelivery.getDocDeliveryKey(),
            docDelivery.getProjObjKey());

      TMWMUtil.setDoneMessage(cont, success ? "msg.success.execute_doc_delivery_action" : "msg.failed.execute_doc_delivery_action");
      TMWMUtil.setDoneButton(cont, 1, "button.continue", subPage, null, null);
      TMWMUtil.setDisplay(cont, null, menuTag, null);
   }

   /**
    * Mails a delivery with the mail fields of emailDocDelivery (mail_to, email_subject, ...), then
    * leads back to the delivery.
    */
   protected void doSendDocDeliveryByEmail(WebContext cont) throws InvalidParameterServerException
   {
      Company company = TMWMUtil.getCompany(cont);
      User user = TMWMUtil.getUser(cont);
      FormSetting<?> fs = new FormSetting<>(cont.getRequest());
      DocDelivery docDelivery = tryGetDocDelivery(company.getCompanyKey(), fs.getInt("doc_delivery_key", 0));
      ProjectPath pp = tryComputeProjectPath(cont, company, user, docDelivery.getProjObjKey());

      // Forcing notification_flag to Y makes emailDocDelivery send; the other mail fields come
      // from the form.
      fs.put("notification_flag", "Y");
      emailDocDelivery(company, user, fs, pp, docDelivery.getDocDeliveryKey());

      String menuTag = computeDocDeliveryMenuTag(docDelivery.getProjObjKey() == 0, "O".equals(docDelivery.getType()));
      String subPage = String.format("%s?doc_delivery_key=%d&proj_obj_key=%d", "p_view_doc_delivery", docDelivery.getDocDeliveryKey(),
            docDelivery.getProjObjKey());
      TMWMUtil.setDoneMessage(cont, "msg.done.email_send_success");
      TMWMUtil.setDoneButton(cont, 1, "button.continue", subPage, null, null);
      TMWMUtil.setDisplay(cont, null, menuTag, null);
   }

   protected void resetDocDeliveryProcess(WebContext cont) throws ServerException
   {
      Company company = TMWMUtil.getCompany(cont);
      User user = TMWMUtil.getUser(cont);
      FormSetting<?> fs = new FormSetting<>(cont.getRequest());
      int docDeliveryKey = fs.getInt("objKey", 0);

      DocDelivery docDelivery = tryGetDocDelivery(company.getCompanyKey(), docDeliveryKey);

      boolean success = false;

      try
      {
         _docDeliveryIF.resetProcessAndUpdateState(docDelivery, user);
         success = true;
      }
      catch (Exception e)
      {
         // failure is reported through the done message below
      }

      boolean isCrossProject = (docDelivery.getProjObjKey() == 0);
      boolean isOutbound = "O".equals(docDelivery.getType());
      String menuTag = computeDocDeliveryMenuTag(isCrossProject, isOutbound);

      // Here proj_obj_key is the delivery's own project key, the same key the menu tag above
      // uses.
      String subPage = String.format("%s?doc_delivery_key=%d&proj_obj_key=%d", "p_view_doc_delivery", docDelivery.getDocDeliveryKey(), docDelivery.getProjObjKey());

      TMWMUtil.setDoneMessage(cont, success ? "msg.done.reset_taskflow.success" : "msg.done.reset_taskflow.fail");
      TMWMUtil.setDoneButton(cont, 1, "button.continue", subPage, null, null);
      TMWMUtil.setDisplay(cont, null, menuTag, null);
   }
}
