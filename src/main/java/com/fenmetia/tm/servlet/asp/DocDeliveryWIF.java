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
import org.webmacro.servlet.WebContext;

@Controller
public class DocDeliveryWIF {

  private static final Logger _cat = LoggerFactory.getLogger(DocDeliveryWIF.class);

  static {
    // Runs once, when the class is loaded and before any bean is built, so
    // Application.getInstance() must already be usable at that point. Every later reader of
    // AGENT_ROOT in this JVM sees this path under the content root.
    System.setProperty("AGENT_ROOT",
        Application.getInstance().getContentRootDir() + File.separator + "jAgent");
  }

  @Autowired private Application app;

  @Autowired private VirtualSession session;

  @Autowired
  @Qualifier("ASP")
  private RequestDispatchManager rm;

  @Autowired private DocDeliveryIF _docDeliveryIF = null;
  @Autowired private CompanyIF companyIF = null;
  @Autowired private KnowledgeIF knowledgeIF = null;
  @Autowired private ResourceIF resourceIF = null;
  @Autowired private ResourceReportIF _resourceReportIF = null;
  @Autowired private ProjectIF _projectIF = null;
  @Autowired private NotifierIF notifierIF = null;
  @Autowired private UserIF userIF = null;
  @Autowired private FileIF fileIF;
  @Autowired private GenKey genKey;
  @Autowired private DigitalRecordIF digitalRecordIF;

  @Autowired
  private DocDeliveryProjCompanyIF docDeliveryProjCompanyIFImpl = null;

  @Autowired private FolderIF folderIF;
  @Autowired private TaskFlowIF taskFlowIF;
  @Autowired private MarsIF marsIF;

  /**
   * Runs after field injection, so rm is set. Each name maps to exactly one handler, and several
   * names share docDelivery.
   */
  @PostConstruct
  private void registerRequests() {
    rm.registerProcessRequest("doc_delivery_outbound", this::docDeliveryOutBound);
    rm.registerProcessRequest("doc_delivery_inbound", this::docDeliveryInBound);
    rm.registerProcessRequest("doc_delivery_report", this::printDocDeliveryReport);
    rm.registerProcessRequest("doc_delivery_pdf", this::printDocDeliveryPdf);
    rm.registerProcessRequest(
        "doc_delivery_pdf_download_zip", this::downloadOutBoundDocDeliveryPdfInZip);
    rm.registerProcessRequest("p_doc_delivery_configure", this::docDeliveryConfigure);
    rm.registerProcessRequest("p_doc_delivery_setting", this::docDeliverySetting);
    rm.registerProcessRequest(
        "p_doc_delivery_setting_save_data", this::docDeliverySettingSaveData);
    rm.registerProcessRequest("p_doc_delivery", this::docDelivery);
    rm.registerProcessRequest("p_doc_delivery_receipt", this::docDelivery);
    rm.registerProcessRequest("p_doc_delivery_dispatch", this::docDelivery);
    rm.registerProcessRequest("doc_delivery", this::docDelivery);
    rm.registerProcessRequest("doc_delivery_xls", this::createDocDeliveryInboundXls);
    rm.registerProcessRequest("p_doc_delivery_xls", this::createDocDeliveryInboundXls);
    rm.registerProcessRequest("doc_delivery_receipt", this::docDelivery);
    rm.registerProcessRequest("doc_delivery_dispatch", this::docDelivery);

    rm.registerProcessRequest("p_doc_delivery_out_new", this::addProjDocDeliveryOut);
    rm.registerProcessRequest("p_doc_delivery_out_do_new", this::doAddProjDocDeliveryOut);
    rm.registerProcessRequest("doc_delivery_out_new", this::addDocDeliveryOut);
    rm.registerProcessRequest("doc_delivery_out_do_new", this::doAddDocDeliveryOut);

    rm.registerProcessRequest("p_doc_delivery_in_new", this::addProjDocDeliveryIn);
    rm.registerProcessRequest(
        "search_outbound_doc_delivery_by_inbound",
        this::searchForOutboundDocDeliveryWithInbound);
    rm.registerProcessRequest("p_doc_delivery_in_do_new", this::doAddProjDocDeliveryIn);
    rm.registerProcessRequest("doc_delivery_in_new", this::addDocDeliveryIn);
    rm.registerProcessRequest("doc_delivery_in_do_new", this::doAddDocDeliveryIn);

    rm.registerProcessRequest(
        "p_doc_delivery_choose_inbound_doc_no", this::chooseInboundDocNo);
    rm.registerProcessRequest(
        "p_doc_delivery_choose_outbound_doc_no", this::chooseOutboundDocNo);

    rm.registerProcessRequest("p_view_doc_delivery", this::viewDocDelivery);

    // The homepage shortcuts forward here, so this name must stay bound to the query handler.
    rm.registerProcessRequest("doc_delivery_do_query", this::docDelivery);
    rm.registerProcessRequest("p_doc_delivery_do_query", this::docDelivery);
    rm.registerProcessRequest("doc_delivery_out_query_export", this::docDeliveryOutExport);
    rm.registerProcessRequest("p_doc_delivery_out_query_export", this::docDeliveryOutExport);

    // Attachment
    rm.registerProcessRequest("p_doc_delivery_attach", this::attach);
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

    rm.registerProcessRequest("show_obs_tree", this::showObsTree);

    rm.registerProcessRequest("p_udpate_doc_delivery_in", this::updateProjDocDeliveryIn);

    rm.registerProcessRequest("p_do_update_doc_delivery_in", this::doUpdateProjDocDeliveryIn);

    rm.registerProcessRequest("update_doc_delivery_in", this::updateDocDeliveryIn);

    rm.registerProcessRequest("do_update_doc_delivery_in", this::doUpdateDocDeliveryIn);

    rm.registerProcessRequest("doc_delivery_update_auth", this::updateAuthOfDocDelivery);

    rm.registerProcessRequest("p_doc_in_upload_xls_k", this::docInBatchCreate);
    rm.registerProcessRequest("p_doc_out_upload_xls_k", this::docOutBatchCreate);
    rm.registerProcessRequest("doc_in_sample_xls", this::createDocInSampleXls);
    rm.registerProcessRequest("doc_out_sample_xls", this::createDocOutSampleXls);

    rm.registerProcessRequest(
        "import_doc_in_from_xls", this::importDocInFromXls);
    rm.registerProcessRequest(
        "import_doc_out_from_xls", this::importDocOutFromXls);
    rm.registerProcessRequest("doc_delivery_do_update_auth", this::doUpdateAuthOfDocDelivery);

    rm.registerProcessRequest(
        "p_doc_delivery_import_bulk_attachment", this::importBulkAttachment);
    rm.registerProcessRequest(
        "p_doc_delivery_select_attachment_location", this::docDeliveryAttachmentLocation);
    rm.registerProcessRequest(
        "p_doc_do_delivery_import_bulk_attachment", this::doImportBulkAttachment);
    // The numbers and label key are passed unchanged to changeDocDeliveryState; this name has no
    // method of its own.
    rm.registerProcessRequest(
        "finish_doc_delivery_editing",
        (WebContext cont) -> {
          changeDocDeliveryState(
              cont,
              5,
              "wm.label.doc_delivery_outbound_state_editing",
              1);
        });

    rm.registerProcessRequest("revert_doc_delivery_state", this::revertDocDeliveryState);

    rm.registerProcessRequest(
        "doc_delivery_permission_setting", this::docDeliveryPermissionSetting);
    rm.registerProcessRequest("update_doc_delivery_to_do", this::updateDocDeliveryToDo);
    rm.registerProcessRequest("do_update_doc_delivery_to_do", this::doUpdateDocDeliveryToDo);

    rm.registerProcessRequest(
        "reset_doc_delivery_process", this::resetDocDeliveryProcess);
  }

  private KnowledgeRoot getKnowledgeRoot(Company company) {
    return knowledgeIF.getKnowledgeRoot(company);
  }

  /**
   * A project key of 12 and a company id of 3 give "DocDelivery_list12-3". The dash keeps 1,23 and
   * 12,3 apart.
   */
  private String getDocDeliveryDataCacheKey(int projObjKey, int projCompanyId) {
    return "DocDelivery_list" + projObjKey + "-" + projCompanyId;
  }

  /**
   * Homepage outbound shortcut. It presets the query filters as request attributes and then hands
   * off to the shared query handler.
   */
  private void docDeliveryOutBound(WebContext cont)
      throws ServerException, SkipTemplateException {
    FormSetting<FormBean> fs = new FormSetting<>(cont.getRequest());
    // Without a queryState parameter, the state filter becomes "-1".
    int queryState = fs.getInt("queryState", -1);
    HttpServletRequest httpServletRequest = cont.getRequest();
    // All values are strings because the query handler reads them as request attributes, not as
    // form fields.
    httpServletRequest.setAttribute("last_modified_at_2", "30");
    httpServletRequest.setAttribute("issued_at_2", "");
    httpServletRequest.setAttribute("showAbandoned", "N");
    httpServletRequest.setAttribute("SelectedView", "p_doc_delivery_out");
    httpServletRequest.setAttribute("isFinished", String.valueOf(false));
    httpServletRequest.setAttribute("recipient", "");
    httpServletRequest.setAttribute("state", String.valueOf(queryState));
    // The homepage view spans all projects rather than the current one.
    httpServletRequest.setAttribute("isCrossProject", String.valueOf(true));
    httpServletRequest.setAttribute("homepageQueryDataInBound", "N");
    // Only one of the two homepage flags is "Y", which selects the outbound list.
    httpServletRequest.setAttribute("homepageQueryDataOutBound", "Y");
    // Every attribute must be set before this call, because the forwarded handler reads them from
    // the same request.
    rm.forwardRequest(cont, "doc_delivery_do_query");
  }

  /**
   * Homepage inbound shortcut, the counterpart of docDeliveryOutBound. It leaves
   * last_modified_at_2 and recipient unset.
   */
  private void docDeliveryInBound(WebContext cont)
      throws ServerException, SkipTemplateException {
    FormSetting<FormBean> fs = new FormSetting<>(cont.getRequest());
    // Both defaults are -1, so a bare request sets issued_at_2 and state to "-1".
    int lastModifiedAt = fs.getInt("lastModifiedAt", -1);
    int queryState = fs.getInt("queryState", -1);
    HttpServletRequest httpServletRequest = cont.getRequest();
    httpServletRequest.setAttribute("issued_at_2", String.valueOf(lastModifiedAt));
    httpServletRequest.setAttribute("showAbandoned", "N");
    httpServletRequest.setAttribute("SelectedView", "p_doc_delivery_in");
    httpServletRequest.setAttribute("isFinished", String.valueOf(false));
    httpServletRequest.setAttribute("state", String.valueOf(queryState));
    httpServletRequest.setAttribute("isCrossProject", String.valueOf(true));
    // The flags are the reverse of the outbound shortcut and select the inbound list.
    httpServletRequest.setAttribute("homepageQueryDataInBound", "Y");
    httpServletRequest.setAttribute("homepageQueryDataOutBound", "N");
    rm.forwardRequest(cont, "doc_delivery_do_query");
  }

  /**
   * Puts the organization map into the template context. If any step fails, the key is left unset,
   * and templates must handle its absence.
   */
  private void prepareDigitalRecordOrganizationHashMap(WebContext cont, Company company) {
    try {
      // The false lookup is tried first. The true lookup is used only when the false lookup
      // returns an empty map.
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
}
