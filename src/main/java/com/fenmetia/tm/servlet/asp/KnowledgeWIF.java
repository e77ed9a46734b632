/*
 * Serves the web commands for knowledge-map upkeep, full-text search result pages, requests to
 * view search results and their approval, and assigning doc security policies to knowledge nodes.
 * At startup, registerRequests binds each command name on rm to one private handler. Each handler
 * builds a FormSetting from the request, calls the injected service interfaces, puts values into
 * the WebContext for the template, and picks the page through TMWMUtil.setDisplay. State that must
 * survive between requests is kept in the VirtualSession, keyed by domain ID. That state covers
 * the expanded-tree key lists, the last search list, query and form settings used for paging, and
 * the request lists that later commands read back. So a paging, apply or verify post only works
 * after the command that lists the data has stored it in the session.
 */
package com.fenmetia.tm.servlet.asp;

import com.fenmetia.framework.common.AccessViolationServerException;
import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.InvalidParameterServerException;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.license.LicenseKey;
import com.fenmetia.framework.servlet.CtuWMUtil;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.servlet.ProcessRequest;
import com.fenmetia.framework.servlet.RequestDispatchManager;
import com.fenmetia.framework.servlet.SkipTemplateException;
import com.fenmetia.framework.servlet.VirtualSession;
import com.fenmetia.tm.app.Application;
import com.fenmetia.tm.data.Attachment;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Doc;
import com.fenmetia.tm.data.DocDeliveryAttachment;
import com.fenmetia.tm.data.DocDeliveryModLog;
import com.fenmetia.tm.data.DocSecurityPolicy;
import com.fenmetia.tm.data.Knowledge;
import com.fenmetia.tm.data.KnowledgeRoot;
import com.fenmetia.tm.data.MeetingInstanceBase;
import com.fenmetia.tm.data.OrganizationBase;
import com.fenmetia.tm.data.ProjTeam;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.ProjectBase;
import com.fenmetia.tm.data.ReqForViewing;
import com.fenmetia.tm.data.Task;
import com.fenmetia.tm.data.TreeNode;
import com.fenmetia.tm.data.TreeRoot;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.UserProjRole;
import com.fenmetia.tm.data.WorkItem;
import com.fenmetia.tm.data.WorkSheet;
import com.fenmetia.tm.data.WorkSheetBase;
import com.fenmetia.tm.server.AttachmentIF;
import com.fenmetia.tm.server.BasicValidation;
import com.fenmetia.tm.server.BulletinIF;
import com.fenmetia.tm.server.DocDeliveryIF;
import com.fenmetia.tm.server.DocIF;
import com.fenmetia.tm.server.DocSecurityIF;
import com.fenmetia.tm.server.EventIF;
import com.fenmetia.tm.server.IterationIF;
import com.fenmetia.tm.server.KnowledgeIF;
import com.fenmetia.tm.server.LicenseIF;
import com.fenmetia.tm.server.MarsIF;
import com.fenmetia.tm.server.NewsIF;
import com.fenmetia.tm.server.NotifierIF;
import com.fenmetia.tm.server.OrganizationIF;
import com.fenmetia.tm.server.ProjectIF;
import com.fenmetia.tm.server.ProjectPath;
import com.fenmetia.tm.server.ResourceIF;
import com.fenmetia.tm.server.SearchIF;
import com.fenmetia.tm.server.TaskFlowIF;
import com.fenmetia.tm.server.TaskIF;
import com.fenmetia.tm.server.TopicIF;
import com.fenmetia.tm.server.UdaIF;
import com.fenmetia.tm.server.UserIF;
import com.fenmetia.tm.server.WorkSheetIF;
import com.fenmetia.tm.server.fulltextsearch.CtuSearchDocument;
import com.fenmetia.tm.servlet.TMWMUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;

import org.json.JSONArray;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Controller;
import org.webmacro.servlet.WebContext;

@Controller
public class KnowledgeWIF {

  /**
   * Warnings from the e-mail and verified-doc paths go here; failures logged here are not rethrown
   * to the user.
   */
  private Logger _cat = LoggerFactory.getLogger(getClass());
  @Autowired
  private Application app;
  /**
   * Holds the per-domain state shared between commands, such as tree key lists, cached search
   * lists and saved form settings; every read and write passes the domain ID from
   * TMWMUtil.getDomain.
   */
  @Autowired
  private VirtualSession session;
  /**
   * The "ASP" dispatcher that the command names are registered on, and that
   * doUpdateDocSecurityPolicy forwards through.
   */
  @Autowired
  @Qualifier("ASP")
  private RequestDispatchManager rm;
  @Autowired
  private KnowledgeIF _knowledgeIF;
  @Autowired
  private BulletinIF bulletinIF;
  @Autowired
  private UserIF userIF = null;
  @Autowired
  private UdaIF udaIF = null;

  @Autowired
  private ProjectIF _projectIF = null;

  @Autowired
  private NotifierIF _notifierIF = null;
  @Autowired
  private LicenseIF licenseIF = null;
  @Autowired
  private TopicIF _topicIF = null;
  @Autowired
  private TaskIF _taskIF = null;
  @Autowired
  private DocIF docIF = null;
  @Autowired
  private NewsIF _newsIF = null;
  @Autowired
  private EventIF _eventIF = null;
  @Autowired
  private TaskFlowIF taskFlowIF = null;
  @Autowired
  private DocSecurityIF _docSecurityIF = null;
  @Autowired
  private DocDeliveryIF _docDeliveryIF = null;
  @Autowired
  private ResourceIF _resourceIF = null;
  @Autowired
  private MarsIF marsIF = null;
  @Autowired
  private AttachmentIF attachmentIF;
  @Autowired
  private OrganizationIF organizationIF;
  @Autowired
  private SearchIF searchIF;
  @Autowired
  private WorkSheetIF workSheetIF;
  @Autowired
  private IterationIF iterationIF;

  /**
   * Runs once after injection, so rm is already set when the handlers are bound. Some command
   * names share a handler: km_map and km_view_map both go to viewMap, and km_co_record and
   * km_do_co_record both go to personalCheckOutRecord, which tells them apart by the command name.
   */
  @PostConstruct
  private void registerRequests() {
    rm.registerProcessRequest("km_map", new ProcessRequest() {

      @Override
      public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
        KnowledgeWIF.this.viewMap(cont);
      }
    });
    rm.registerProcessRequest("km_view_map", new ProcessRequest() {

      @Override
      public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
        KnowledgeWIF.this.viewMap(cont);
      }
    });
    rm.registerProcessRequest("km_add_map", new ProcessRequest() {

      @Override
      public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
        KnowledgeWIF.this.addMap(cont);
      }
    });
    rm.registerProcessRequest("km_do_add_map", new ProcessRequest() {

      @Override
      public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
        KnowledgeWIF.this.doAddMap(cont);
      }
    });
    rm.registerProcessRequest("km_update_map", new ProcessRequest() {

      @Override
      public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
        KnowledgeWIF.this.updateMap(cont);
      }
    });
    rm.registerProcessRequest("km_do_update_map", new ProcessRequest() {

      @Override
      public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
        KnowledgeWIF.this.doUpdateMap(cont);
      }
    });
    rm.registerProcessRequest("km_move_map", new ProcessRequest() {

      @Override
      public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
        KnowledgeWIF.this.moveMaps(cont);
      }
    });
    rm.registerProcessRequest("km_do_move_map", new ProcessRequest() {

      @Override
      public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
        KnowledgeWIF.this.doMoveMaps(cont);
      }
    });
    rm.registerProcessRequest("km_show_all_map", new ProcessRequest() {

      @Override
      public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
        KnowledgeWIF.this.showAllKnowledgeMap(cont);
      }
    });
    rm.registerProcessRequest("km_search", new ProcessRequest() {

      @Override
      public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
        KnowledgeWIF.this.advancedSearch(cont);
      }
    });
    rm.registerProcessRequest("km_search_show", new ProcessRequest() {

      @Override
      public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
        KnowledgeWIF.this.showAdvancedFulltextSearch(cont);
      }
    });
    rm.registerProcessRequest("km_apply_co", new ProcessRequest() {

      @Override
      public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
        KnowledgeWIF.this.applyCheckOut(cont);
      }
    });
    rm.registerProcessRequest("km_do_apply_co", new ProcessRequest() {

      @Override
      public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
        KnowledgeWIF.this.doApplyCheckOut(cont);
      }
    });
    rm.registerProcessRequest("km_verity_co_list", new ProcessRequest() {

      @Override
      public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
        KnowledgeWIF.this.verifyApplyCheckOutList(cont);
      }
    });
    rm.registerProcessRequest("km_do_verity_co_list", new ProcessRequest() {

      @Override
      public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
        KnowledgeWIF.this.doVerifyApplyCheckOutList(cont);
      }
    });
    rm.registerProcessRequest("km_co_record", new ProcessRequest() {

      @Override
      public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
        KnowledgeWIF.this.personalCheckOutRecord(cont);
      }
    });
    rm.registerProcessRequest("km_do_co_record", new ProcessRequest() {

      @Override
      public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
        KnowledgeWIF.this.personalCheckOutRecord(cont);
      }
    });
    rm.registerProcessRequest("km_cancel_co_record", new ProcessRequest() {

      @Override
      public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
        KnowledgeWIF.this.cancelApplyCheckOut(cont);
      }
    });
    rm.registerProcessRequest("km_query_co_history", new ProcessRequest() {

      @Override
      public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
        KnowledgeWIF.this.queryApplyCheckOutHistory(cont);
      }
    });
    rm.registerProcessRequest("km_do_query_co_history", new ProcessRequest() {

      @Override
      public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
        KnowledgeWIF.this.doQueryApplyCheckOutHistory(cont);
      }
    });
    rm.registerProcessRequest("km_view_verified_doc", new ProcessRequest() {

      @Override
      public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
        KnowledgeWIF.this.viewApplyCheckOutVerifiedDoc(cont);
      }
    });
    // The command name is registered with this exact spelling, so links must use the same string.
    rm.registerProcessRequest("km_apply_page_to_previou_page", new ProcessRequest() {
      @Override
      public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
        applyPageToPreviousPage(cont);
      }

    });
    rm.registerProcessRequest("km_view_doc_security_policy", new ProcessRequest() {

      @Override
      public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
        KnowledgeWIF.this.viewDocSecurityPolicy(cont);
      }
    });
    rm.registerProcessRequest("km_update_doc_security_policy", new ProcessRequest() {

      @Override
      public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
        KnowledgeWIF.this.updateDocSecurityPolicy(cont);
      }
    });
    rm.registerProcessRequest("km_do_update_doc_security_policy", new ProcessRequest() {
      @Override
      public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
        KnowledgeWIF.this.doUpdateDocSecurityPolicy(cont);
      }
    });
    rm.registerProcessRequest("p_search_show", new ProcessRequest() {
      @Override
      public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
        KnowledgeWIF.this.showProjFulltextSearch(cont);
      }
    });
    rm.registerProcessRequest("ws_search_show", new ProcessRequest() {
      @Override
      public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
        KnowledgeWIF.this.showWorkSheetFulltextSearch(cont);
      }
    });
    rm.registerProcessRequest("f_search_show", new ProcessRequest() {
      @Override
      public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
        KnowledgeWIF.this.showForumFulltextSearch(cont);
      }
    });
    rm.registerProcessRequest("doc_center_search_show", new ProcessRequest() {
      @Override
      public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
        KnowledgeWIF.this.showDocFulltextSearch(cont);

      }
    });
    rm.registerProcessRequest("rm_obs_search_show", new ProcessRequest() {
      @Override
      public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
        showObsFulltextSearch(cont);
      }
    });
  }

  /**
   * Stores one search result page under the current domain so later commands can rebuild the page
   * without searching again. textSearchList is the full result list and resultList is only the
   * shown page. isAdvancedSearch is the one key that getCacheSearchResultPageData does not copy
   * back; applyCheckOut reads it straight from the session when the form has no flag.
   */
  private void cacheSearchResultPageData(WebContext cont, List<CtuSearchDocument> textSearchList, List<CtuSearchDocument> resultList, int pageNum, String queryStr,
          int recordNumPerPage, int totalPages, boolean isAdvancedSearch) {
    String domainID = TMWMUtil.getDomain(cont).getDomainID();
    this.session.setAttribute(cont, domainID, "textSearchList", textSearchList);
    this.session.setAttribute(cont, domainID, "queryStr", queryStr);
    this.session.setAttribute(cont, domainID, "recordNumPerPage", Integer.valueOf(recordNumPerPage));
    this.session.setAttribute(cont, domainID, "resultList", resultList);
    this.session.setAttribute(cont, domainID, "pageNum", Integer.valueOf(pageNum));
    this.session.setAttribute(cont, domainID, "totalPages", Integer.valueOf(totalPages));
    this.session.setAttribute(cont, domainID, "isAdvancedSearch", Boolean.valueOf(isAdvancedSearch));
  }

  /**
   * Copies the cached page values into the context for the template and returns the full cached
   * list, not the shown page. Every value is whatever the last search handler in this domain
   * stored, so it can be null when no search has run yet.
   */
  private List getCacheSearchResultPageData(WebContext cont) {
    String domainID = TMWMUtil.getDomain(cont).getDomainID();
    cont.put("textSearchList", this.session.getAttribute(cont, domainID, "textSearchList"));
    cont.put("resultList", this.session.getAttribute(cont, domainID, "resultList"));
    cont.put("pageNum", this.session.getAttribute(cont, domainID, "pageNum"));
    cont.put("totalPages", this.session.getAttribute(cont, domainID, "totalPages"));
    cont.put("queryStr", this.session.getAttribute(cont, domainID, "queryStr"));
    cont.put("recordNumPerPage", this.session.getAttribute(cont, domainID, "recordNumPerPage"));
    return (List) this.session.getAttribute(cont, domainID, "textSearchList");
  }

  /**
   * Updates the two session key lists that decide which knowledge nodes are expanded, rebuilds the
   * visible tree list from them, and caches it. Both lists hold knowledge keys as strings, so
   * every contains and remove call must use objKey + "" and never an Integer, or nothing will
   * match. Callers must pass km as the node for objKey and km1 as the node the user clicked, or
   * null when nothing was clicked.
   */
  private void computeTreeInfo(WebContext cont, Company company, Knowledge km, Knowledge km1, User user, int objKey, FormSetting fs, KnowledgeRoot kRoot)
          throws ServerException {
    String domainID = TMWMUtil.getDomain(cont).getDomainID();
    TMWMUtil.setFormSetting(cont, fs);
    boolean isDetailKnowledegExpand = true;
    List kmKeyList1 = (List) this.session.getAttribute(cont, domainID, "kmKeyList1");
    if (kmKeyList1 == null) {
      kmKeyList1 = new LinkedList();
    }
    List kmKeyList2 = (List) this.session.getAttribute(cont, domainID, "kmKeyList2");
    if (kmKeyList2 == null) {
      kmKeyList2 = new LinkedList();
    }
    // Clicking a node toggles it. A key in kmKeyList1 is removed. A key in kmKeyList2 is removed
    // and the detail step below is skipped. Any other key is added to kmKeyList1. For example,
    // with kmKeyList1 ["5"], clicking 5 collapses it, and clicking 7 gives ["5","7"].
    if (km1 != null) {
      if (kmKeyList1.contains(km1.getKnowledgeObjKey() + "")) {
        kmKeyList1.remove(km1.getKnowledgeObjKey() + "");
      } else if (kmKeyList2.contains(km1.getKnowledgeObjKey() + "")) {
        kmKeyList2.remove(km1.getKnowledgeObjKey() + "");
        isDetailKnowledegExpand = false;
      } else {
        kmKeyList1.add(km1.getKnowledgeObjKey() + "");
      }
    }
    Knowledge previousKnowledge = null;
    // kmKeyList2 holds at most one key after the reset below. If that earlier focused node has a
    // different parent than the node now viewed, it is moved into kmKeyList1, so it stays open
    // when focus jumps to another branch.
    if ((kmKeyList2 != null) && (kmKeyList2.size() > 0)) {
      previousKnowledge = kRoot.getKnowledge(Integer.parseInt(kmKeyList2.get(0) + ""));
      if ((km != null) && (previousKnowledge != null) && (km.getParentObjKey() != previousKnowledge.getParentObjKey())) {
        kmKeyList1.add(previousKnowledge.getKnowledgeObjKey() + "");
      }
    }
    // With a kmKey parameter, the focus list is reset to just objKey, unless the click above has
    // just collapsed the focused node.
    if ((fs.containsKey("kmKey")) && (isDetailKnowledegExpand)) {
      kmKeyList2.clear();
      kmKeyList2.add(objKey + "");
    }
    // A node must not be in both lists; the focus list wins.
    if (kmKeyList1.contains(objKey + "") && kmKeyList2.contains(objKey + "")) {
      kmKeyList1.remove(objKey + "");
    }
    if (fs.containsKey("hasSubOnFocus")) {
      kmKeyList2.clear();
    }
    // directExpand opens every node on the chain that getTreeNodeChain returns for objKey,
    // skipping keys already in either list, so a node reached from elsewhere shows with its
    // ancestors opened.
    if (fs.containsKey("directExpand")) {
      List parentKeyList = kRoot.getTreeNodeChain(objKey);
      kRoot.getTreeNodeChain(objKey);
      for (Iterator it = parentKeyList.iterator(); it.hasNext();) {
        int parentKey = ((TreeNode) it.next()).getNodeKey();
				if (!kmKeyList1.contains("" + parentKey) && !kmKeyList2.contains("" + parentKey)) {
          kmKeyList1.add("" + parentKey);
        }
      }
    }
    boolean isPureDetailNoExpand = false;
    boolean isTaskShow = true;
    boolean isRemoveSubStructure = false;
    boolean isAllKnowledgesShow = false;
    boolean isDetailTopicExpand = true;
    // The service builds the visible node list from both key lists; the two flags passed here are
    // fixed to false, and the search string is empty.
    List knowledgeList = this._knowledgeIF.getTreeNodeList(company, kRoot, kmKeyList1, kmKeyList2, isPureDetailNoExpand, isAllKnowledgesShow, "", user, this.licenseIF.getLicenseKey(company));
    cacheHierarchyKMTreeInfo(cont, objKey, kmKeyList1, kmKeyList2, kRoot, knowledgeList);
  }

  /**
   * Writes the tree state under the domain so getCachedHierarchyKMTreeInfo and later requests see
   * the same expansion.
   */
  private void cacheHierarchyKMTreeInfo(WebContext cont, int objKey, List kmKeyList1, List kmKeyList2, KnowledgeRoot kRoot, List treeList) {
    String domainID = TMWMUtil.getDomain(cont).getDomainID();
    this.session.setAttribute(cont, domainID, "SelectedObjKey", Integer.valueOf(objKey));
    this.session.setAttribute(cont, domainID, "treeRoot", kRoot);
    this.session.setAttribute(cont, domainID, "kmKeyList1", kmKeyList1);
    this.session.setAttribute(cont, domainID, "kmKeyList2", kmKeyList2);
    this.session.setAttribute(cont, domainID, "treeList", treeList);
  }

  /**
   * Puts the cached tree state into the context and installs a fresh FormSetting from the request.
   * viewMap calls it right after computeTreeInfo, so the template sees the lists that were just
   * saved.
   */
  private void getCachedHierarchyKMTreeInfo(WebContext cont) throws ServerException {
    String domainID = TMWMUtil.getDomain(cont).getDomainID();
    FormSetting fs = new FormSetting(cont.getRequest());
    TMWMUtil.setFormSetting(cont, fs);
    ProjectPath.getCachedProjectPath(cont, this.session, false);
    cont.put("SelectedObjKey", this.session.getAttribute(cont, domainID, "SelectedObjKey"));
    cont.put("treeRoot", this.session.getAttribute(cont, domainID, "treeRoot"));
    cont.put("kmKeyList1", this.session.getAttribute(cont, domainID, "kmKeyList1"));
    cont.put("kmKeyList2", this.session.getAttribute(cont, domainID, "kmKeyList2"));
    cont.put("treeList", this.session.getAttribute(cont, domainID, "treeList"));
  }

  /**
   * Blocks every KM handler that calls it when the company lacks the KM module; the user's roles
   * are not checked here.
   */
  private void checkAuthorityToKnowledgeManagement(Company company) throws AccessViolationServerException {
    if (!company.hasKMModule()) {
      throw new AccessViolationServerException(
              "company  doest have authority to KM, please buy authority of knowledgeManagement");
    }
  }

  /**
   * Stricter form used by the three doc security policy handlers: besides the module, the user
   * must hold the km_map role.
   */
  private void checkAuthorityToKnowledgeManagement(Company company, User user) throws AccessViolationServerException {
    if (!company.hasKMModule()) {
      throw new AccessViolationServerException(
              "company doest have authority to KM, please buy authority of knowledgeManagement");
    }
    if (!user.hasRole("km_map")) {
      throw new AccessViolationServerException(
              "user " + user.getUserKey() + " cannot edit doc security policy of knowledge map");
    }
  }

  /**
   * Shows one node of the knowledge map with its children and the updated expanded tree. objKey
   * defaults to 0 when absent.
   */
  private void viewMap(WebContext cont) throws ServerException {
    String domainID = TMWMUtil.getDomain(cont).getDomainID();
    Company company = TMWMUtil.getCompany(cont);
    checkAuthorityToKnowledgeManagement(company);
    User user = TMWMUtil.getUser(cont);
    FormSetting fs = new FormSetting(cont.getRequest());
    ProjectPath.getCachedProjectPath(cont, this.session, false);
    int objKey = fs.getInt("objKey", 0);
    KnowledgeRoot kRoot = this._knowledgeIF.getKnowledgeRoot(company, user);
    Knowledge km = kRoot.getKnowledge(objKey);
    List subKMList = kRoot.getChildKnowledges(objKey);

    // kmKey1 names the node whose expansion is toggled. If it equals objKey, the node already
    // loaded is reused. A positive key must exist in the tree, or an
    // InvalidParameterServerException is thrown. With 0 or less, nothing is toggled. For example,
    // objKey 12 with kmKey1 12 toggles node 12, and with kmKey1 absent only the view changes.
    int kmKey1 = fs.getInt("kmKey1", 0);
    Knowledge km1 = null;
    if (kmKey1 == objKey) {
      km1 = km;
    } else if (kmKey1 > 0) {
      km1 = kRoot.getKnowledge(kmKey1);
      if (km1 == null) {
        throw new InvalidParameterServerException("invalid knowledge key1");
      }
    }
    computeTreeInfo(cont, company, km, km1, user, objKey, fs, kRoot);
    // The policy column is shown only when the company has the doc security module and at least
    // one policy exists.
    boolean isShowDocSecurityPolicy = false;
    List<DocSecurityPolicy> docSecurityPolicyList = this._docSecurityIF.loadDocSecurityPolicies(null, company
            .getCompanyKey());
    if ((company.hasDocSecurityModule()) && (docSecurityPolicyList != null) && (docSecurityPolicyList.size() > 0)) {
      isShowDocSecurityPolicy = true;
    }
    // Must follow computeTreeInfo, because it reads back the session values that call has just
    // written.
    getCachedHierarchyKMTreeInfo(cont);
    cont.put("objKey", Integer.valueOf(objKey));
    cont.put("ViewKnowledge", km);
    cont.put("SubKnowledgeList", subKMList);
    cont.put("selectedObjKey", kRoot.getValue(objKey));
    cont.put("isShowDocSecurityPolicy", Boolean.valueOf(isShowDocSecurityPolicy));
    // Set again because getCachedHierarchyKMTreeInfo installed its own FormSetting; this puts back
    // the one this handler read.
    TMWMUtil.setFormSetting(cont, fs);
    TMWMUtil.setDisplay(cont, null, "km_map", "km_view_map");
  }

  /**
   * Shows the form for a new knowledge node. The objKey parameter becomes its parent, and 0 is
   * used when the parameter is absent.
   */
  private void addMap(WebContext cont) throws SkipTemplateException, ServerException {
    Company company = TMWMUtil.getCompany(cont);
    checkAuthorityToKnowledgeManagement(company);
    User user = TMWMUtil.getUser(cont);
    FormSetting fs = new FormSetting(cont.getRequest());
    ProjectPath.getCachedProjectPath(cont, this.session, false);

    int parentKey = fs.getInt("objKey", 0);
    cont.put("parent_obj_key", Integer.valueOf(parentKey));
    List docSecurityPolicyList = new ArrayList();
    boolean isShowDocSecurityPolicy = false;
    docSecurityPolicyList = this._docSecurityIF.loadDocSecurityPolicies(null, company.getCompanyKey());
    if ((company.hasDocSecurityModule()) && (docSecurityPolicyList != null) && (docSecurityPolicyList.size() > 0)) {
      isShowDocSecurityPolicy = true;
    }
    cont.put("isShowDocSecurityPolicy", Boolean.valueOf(isShowDocSecurityPolicy));
    cont.put("docSecurityPolicyList", docSecurityPolicyList);
    TMWMUtil.setFormSetting(cont, fs);
    TMWMUtil.setDisplay(cont, null, "km_map", "km_add_map");
  }

  /**
   * Creates the node from the posted form. On a ValidationException, it shows the add form again
   * with the policy list rebuilt and the messages.
   */
  private void doAddMap(WebContext cont) throws SkipTemplateException, ServerException {
    Company company = TMWMUtil.getCompany(cont);
    checkAuthorityToKnowledgeManagement(company);
    User user = TMWMUtil.getUser(cont);
    FormSetting fs = new FormSetting(cont.getRequest());
    ProjectPath.getCachedProjectPath(cont, this.session, false);
    try {
      int objKey = this._knowledgeIF.createKnowledge(user, company, fs);
      TMWMUtil.setDoneMessage(cont, "msg.done.update_general");
      // The continue button returns to the map, passing the new node's key as the objKey
      // parameter.
      TMWMUtil.setDoneButton(cont, 1, "button.continue", "km_map?kmKey=objKey", "objKey", objKey + "");
      TMWMUtil.setDisplay(cont, null, "km_map", null);
    } catch (ValidationException ve) {
      // On failure, the policy the user picked is kept as oldDocSecurityPolicyKey, so the form can
      // preselect it.
      int oldDocSecurityPolicyKey = fs.getInt("docSecurityPolicyKey", 0);
      List docSecurityPolicyList = new ArrayList();
      boolean isShowDocSecurityPolicy = false;
      docSecurityPolicyList = this._docSecurityIF.loadDocSecurityPolicies(null, company.getCompanyKey());
      if ((company.hasDocSecurityModule()) && (docSecurityPolicyList != null) && (docSecurityPolicyList.size() > 0)) {
        isShowDocSecurityPolicy = true;
      }
      cont.put("isShowDocSecurityPolicy", Boolean.valueOf(isShowDocSecurityPolicy));
      cont.put("docSecurityPolicyList", docSecurityPolicyList);
      fs.put("oldDocSecurityPolicyKey", oldDocSecurityPolicyKey + "");
      TMWMUtil.setFormSetting(cont, fs);
      TMWMUtil.setValidationMessages(cont, ve.getMessages());
      // The redisplayed form takes its parent from the posted parent_obj_key, so the add form must
      // post that field.
      cont.put("parent_obj_key", fs.getValue("parent_obj_key"));
      TMWMUtil.setDisplay(cont, null, "km_map", "km_add_map");
    }
  }

  /**
   * Shows the edit form for an existing node. A missing objKey falls back to -1 and is rejected,
   * while 0 passes this check.
   */
  private void updateMap(WebContext cont) throws SkipTemplateException, ServerException {
    Company company = TMWMUtil.getCompany(cont);
    checkAuthorityToKnowledgeManagement(company);
    User user = TMWMUtil.getUser(cont);
    FormSetting fs = new FormSetting(cont.getRequest());
    ProjectPath.getCachedProjectPath(cont, this.session, false);
    int objKey = fs.getInt("objKey", -1);
    if (objKey == -1) {
      throw new InvalidParameterServerException("invalid objKey of knowledgeMap :" + fs.getValue("objKey"));
    }
    Knowledge kn = this._knowledgeIF.getKnowledge(user, company, objKey);
    cont.put("knowledge", kn);
    List docSecurityPolicyList = new ArrayList();
    boolean isShowDocSecurityPolicy = false;
    // The node's current policy key is given to both the template and the form as
    // oldDocSecurityPolicyKey, so the post can tell whether the policy changed.
    int oldDocSecurityPolicyKey = 0;
    oldDocSecurityPolicyKey = kn.getDocSecurityPolicyKey();
    docSecurityPolicyList = this._docSecurityIF.loadDocSecurityPolicies(null, company.getCompanyKey());
    // Unlike the add form, the policy selector here also needs the km_map role; users without it
    // get the form with no policy choice.
    if ((company.hasDocSecurityModule()) && (docSecurityPolicyList != null) && (docSecurityPolicyList.size() > 0)
            && (user.hasRole("km_map"))) {
      isShowDocSecurityPolicy = true;
    }
    cont.put("isShowDocSecurityPolicy", Boolean.valueOf(isShowDocSecurityPolicy));
    cont.put("docSecurityPolicyList", docSecurityPolicyList);
    cont.put("oldDocSecurityPolicyKey", oldDocSecurityPolicyKey + "");
    fs.put("oldDocSecurityPolicyKey", oldDocSecurityPolicyKey + "");
    TMWMUtil.setFormSetting(cont, fs);
    TMWMUtil.setDisplay(cont, null, "km_map", "km_update_map");
  }

  /**
   * Applies the posted changes to one node. On a ValidationException, it shows the edit form
   * again; on success, it shows a done page.
   */
  private void doUpdateMap(WebContext cont) throws SkipTemplateException, ServerException {
    Company company = TMWMUtil.getCompany(cont);
    checkAuthorityToKnowledgeManagement(company);
    User user = TMWMUtil.getUser(cont);
    FormSetting fs = new FormSetting(cont.getRequest());
    ProjectPath.getCachedProjectPath(cont, this.session, false);
    int objKey = fs.getInt("objKey", -1);
    if (objKey == -1) {
      throw new InvalidParameterServerException("invalid objKey of knowledgeMap :" + fs.getValue("objKey"));
    }
    ValidationException veX = new ValidationException();
    try {
      // The node is loaded fresh before the update, so the service works on the current stored
      // state and not on a cached copy.
      Knowledge kn = this._knowledgeIF.getKnowledge(user, company, objKey);
      this._knowledgeIF.updateKnowledge(user, company, kn, fs);
    } catch (ValidationException veX2) {
      // For the redisplay, the node is loaded again. The old policy key comes from the posted
      // docSecurityPolicyKey, not from the stored node, so the user's choice survives the error.
      Knowledge kn = this._knowledgeIF.getKnowledge(user, company, objKey);
      cont.put("knowledge", kn);
      int oldDocSecurityPolicyKey = fs.getInt("docSecurityPolicyKey", 0);
      List docSecurityPolicyList = new ArrayList();
      boolean isShowDocSecurityPolicy = false;
      docSecurityPolicyList = this._docSecurityIF.loadDocSecurityPolicies(null, company.getCompanyKey());
      if ((company.hasDocSecurityModule()) && (docSecurityPolicyList != null) && (docSecurityPolicyList.size() > 0)) {
        isShowDocSecurityPolicy = true;
      }
      cont.put("isShowDocSecurityPolicy", Boolean.valueOf(isShowDocSecurityPolicy));
      cont.put("docSecurityPolicyList", docSecurityPolicyList);
      fs.put("oldDocSecurityPolicyKey", oldDocSecurityPolicyKey + "");
      TMWMUtil.setFormSetting(cont, fs);
      TMWMUtil.setValidationMessages(cont, veX2.getMessages());
      TMWMUtil.setDisplay(cont, null, "km_map", "km_update_map");
      return;
    }
    TMWMUtil.setDoneMessage(cont, "msg.done.update_general");
    int knowledgeTreeKey = fs.getInt("kmKey1", 0);
    // Continue goes back to the viewed node through km_view_map with its objKey.
    TMWMUtil.setDoneButton(cont, 1, "button.continue", "km_view_map", "objKey", "" + objKey);
    TMWMUtil.setDisplay(cont, null, "km_map", null);
  }

  /**
   * First step of a move. It requires at least one selected node in move_map, then shows the tree
   * of possible targets.
   */
  private void moveMaps(WebContext cont) throws SkipTemplateException, ServerException {
    Company company = TMWMUtil.getCompany(cont);
    checkAuthorityToKnowledgeManagement(company);
    User user = TMWMUtil.getUser(cont);
    FormSetting fs = new FormSetting(cont.getRequest());
    ProjectPath.getCachedProjectPath(cont, this.session, false);
    CtuResourceBundle rb = user.getResourceBundle();
    ValidationException ve = new ValidationException();
    // The parent and its children are loaded before validation, so the error path can show the
    // same listing the user came from.
    int movePraentKey = fs.getInt("parent_map_key", 0);
    KnowledgeRoot kRoot = this._knowledgeIF.getKnowledgeRoot(company, user);
    Knowledge km = kRoot.getKnowledge(movePraentKey);
    List subKMList = kRoot.getChildKnowledges(movePraentKey);
    try {
      // No selection adds the message and throws right away, so control jumps to the catch and the
      // original view is shown with the message.
      if (!fs.containsKey("move_map")) {
        ve.addMessage(rb.getString("msg.validation.atLeast_select_ono"));
        throw ve;
      }
      kRoot = this._knowledgeIF.getKnowledgeRoot(company, user);
      cont.put("treeRoot", kRoot);
      getMoveKnowledgeTreeInGrid(cont, kRoot);
      TMWMUtil.setFormSetting(cont, fs);
      TMWMUtil.setDisplay(cont, null, "km_map", "km_move_map");
    } catch (ValidationException vex) {
      cont.put("SubKnowledgeList", subKMList);
      cont.put("ViewKnowledge", km);
      TMWMUtil.setValidationMessages(cont, vex.getMessages());
      TMWMUtil.setFormSetting(cont, fs);
      TMWMUtil.setDisplay(cont, null, "km_map", "km_view_map");
    }
  }

  /**
   * Shows the whole map as a selectable grid, used as a picker. prt switches to the printable
   * layout, and form_name tells the template which calling form gets the selection.
   */
  private void showAllKnowledgeMap(WebContext cont) throws SkipTemplateException, ServerException {
    Company company = TMWMUtil.getCompany(cont);
    User user = TMWMUtil.getUser(cont);
    FormSetting fs = new FormSetting(cont.getRequest());
    KnowledgeRoot knowledgeRoot = this._knowledgeIF.getKnowledgeRoot(company, user);
    if (fs.containsKey("prt")) {
      cont.put("Printable", Boolean.valueOf(true));
    } else {
      cont.put("Printable", Boolean.valueOf(false));
    }
    cont.put("sourceFormName", fs.getValue("form_name"));
    cont.put("showAllMapForSelectKnowledge", Boolean.valueOf(true));
    cont.put("treeRoot", knowledgeRoot);
    getKnowledgeTreeInGrid(cont, knowledgeRoot);
    TMWMUtil.setFormSetting(cont, fs);
    TMWMUtil.setDisplay(cont, null, "km_move_map", "km_move_map");
  }

  /**
   * Builds the JSON rows of the target grid for moving nodes. Each row carries treeNames, the list
   * of names from the top label down to that node. The selected nodes and everything under them
   * are left out.
   */
  private void getMoveKnowledgeTreeInGrid(WebContext cont, KnowledgeRoot knowledgeRoot) {
    User user = TMWMUtil.getUser(cont);
    FormSetting fs = new FormSetting(cont.getRequest());
    CtuResourceBundle rb = user.getResourceBundle();
    List<TreeNode> knowledgeTree = knowledgeRoot.getNodeTree();
    // Finds the deepest tree level so that treeData, a scratch array indexed by level, has one
    // slot per level plus one.
    int size = 0;
    for (int i = 0; i < knowledgeTree.size(); i++) {
      if (size < knowledgeTree.get(i).getTreeLevel()) {
        size = knowledgeTree.get(i).getTreeLevel();
      }
    }
    ArrayList treeData = new ArrayList(Collections.nCopies(size + 1, ""));
    JSONArray knowledgeTreeInGrid = new JSONArray();
    // Slot 0 holds the map label and is emitted as its own first row with key 0 and level "1", so
    // the top level is offered as a target too.
    treeData.set(0, rb.getString("wm.label.knowledge_map"));
    JSONObject rootKnowledgeObject = new JSONObject();
    JSONArray rootTreeName = new JSONArray();
    rootTreeName.put(treeData.get(0));
    rootKnowledgeObject.put("treeNames", rootTreeName);
    rootKnowledgeObject.put("treeLevel", "1");
    rootKnowledgeObject.put("treeKey", 0);
    rootKnowledgeObject.put("treeName", rb.getString("wm.label.knowledge_map"));
    knowledgeTreeInGrid.put(rootKnowledgeObject);
    // move_map is a comma-separated key list. Each part is trimmed and parsed, so a non-numeric
    // part throws NumberFormatException.
    String moveMapObjKeys = fs.getValue("move_map");
    String[] moveMapObjKeyArray = moveMapObjKeys.split(",");
    Set<Integer> moveMapObjKeySet = new HashSet<>();
    for (String key : moveMapObjKeyArray) {
      moveMapObjKeySet.add(Integer.parseInt(key.trim()));
    }
    for (int i = 0; i < knowledgeTree.size(); i++) {
      boolean isMoveMap = false;
      Knowledge currentKnowledge = (Knowledge) knowledgeTree.get(i).getValue();
      int knowledgeObjKey = currentKnowledge.getKnowledgeObjKey();
      int parentNodeKey = knowledgeTree.get(i).getParentNodeKey();
      // A node is skipped if it was selected or its parent was skipped, and its key is then added
      // to the set, so its own children are skipped as well. For example, with move_map "5", node
      // 8 under 5 is skipped and added, then node 9 under 8 is skipped. This only works if
      // getNodeTree lists each parent before its children.
      if (moveMapObjKeySet.contains(knowledgeObjKey) || moveMapObjKeySet.contains(parentNodeKey)) {
        isMoveMap = true;
        moveMapObjKeySet.add(knowledgeObjKey);
      }
      if (!isMoveMap) {
        JSONObject knowledgeTreeObject = new JSONObject();
        // A node whose getTreeLevel is 2 gets treeLevel 3, writes its name into slot 2, and takes
        // slots 0 to 2 as its path. Deeper slots left from an earlier branch are not read, so the
        // path is right when each node follows its ancestors in the list.
        int treeLevel = knowledgeTree.get(i).getTreeLevel() + 1;
        treeData.set(treeLevel - 1, knowledgeTree.get(i).getValue().getName());
        JSONArray treeNames = new JSONArray();
        for (int j = 0; j < treeLevel; j++) {
          treeNames.put(treeData.get(j));
        }
        knowledgeTreeObject.put("treeNames", treeNames);
        knowledgeTreeObject.put("treeLevel", treeLevel);
        knowledgeTreeObject.put("treeKey", knowledgeTree.get(i).getValue().getKey());
        knowledgeTreeObject.put("treeName", knowledgeTree.get(i).getValue().getName());
        knowledgeTreeInGrid.put(knowledgeTreeObject);
      }
    }
    cont.put("knowledgeTreeInGrid", knowledgeTreeInGrid);
    // Tells the template this grid is the move picker and not the picker from showAllKnowledgeMap.
    cont.put("showAllMapForSelectKnowledge", Boolean.valueOf(false));
  }

  /**
   * Same grid as the move version, but it keeps every node and marks each row with isChecked. The
   * mark is whatever fs.checked returns for the comma-separated keys in the knowledges parameter.
   */
  private void getKnowledgeTreeInGrid(WebContext cont, KnowledgeRoot knowledgeRoot) {
    User user = TMWMUtil.getUser(cont);
    FormSetting fs = new FormSetting(cont.getRequest());
    CtuResourceBundle rb = user.getResourceBundle();
    List<TreeNode> knowledgeTree = knowledgeRoot.getNodeTree();
    int size = 0;
    for (int i = 0; i < knowledgeTree.size(); i++) {
      if (size < knowledgeTree.get(i).getTreeLevel()) {
        size = knowledgeTree.get(i).getTreeLevel();
      }
    }
    ArrayList treeData = new ArrayList(Collections.nCopies(size + 1, ""));
    JSONArray knowledgeTreeInGrid = new JSONArray();
    treeData.set(0, rb.getString("wm.label.knowledge_map"));
    JSONObject rootKnowledgeObject = new JSONObject();
    JSONArray rootTreeName = new JSONArray();
    rootTreeName.put(treeData.get(0));
    rootKnowledgeObject.put("treeNames", rootTreeName);
    rootKnowledgeObject.put("treeLevel", "1");
    rootKnowledgeObject.put("treeKey", 0);
    rootKnowledgeObject.put("treeName", rb.getString("wm.label.knowledge_map"));
    knowledgeTreeInGrid.put(rootKnowledgeObject);
    for (int i = 0; i < knowledgeTree.size(); i++) {
      int knowledgeObjKey = ((Knowledge) knowledgeTree.get(i).getValue()).getKnowledgeObjKey();
      String knowledgeObjKeyString = String.valueOf(knowledgeObjKey);
      // target_key is refilled from knowledges on each pass; the value is the same every time.
      fs.putCommaSeparatedStrings("target_key", fs.getValue("knowledges"));
      String isChecked = fs.checked("target_key", knowledgeObjKeyString);
      JSONObject knowledgeTreeObject = new JSONObject();
      int treeLevel = knowledgeTree.get(i).getTreeLevel() + 1;
      treeData.set(treeLevel - 1, knowledgeTree.get(i).getValue().getName());
      JSONArray treeNames = new JSONArray();
      for (int j = 0; j < treeLevel; j++) {
        treeNames.put(treeData.get(j));
      }
      knowledgeTreeObject.put("treeNames", treeNames);
      knowledgeTreeObject.put("treeLevel", treeLevel);
      knowledgeTreeObject.put("treeKey", knowledgeTree.get(i).getValue().getKey());
      knowledgeTreeObject.put("treeName", knowledgeTree.get(i).getValue().getName());
      knowledgeTreeObject.put("isChecked", isChecked);
      knowledgeTreeInGrid.put(knowledgeTreeObject);
    }
    cont.put("knowledgeTreeInGrid", knowledgeTreeInGrid);
  }

  /**
   * Performs the move after the target has been chosen; the knowledge service reads the selection
   * and the target from the form.
   */
  private void doMoveMaps(WebContext cont) throws SkipTemplateException, ServerException {
    Company company = TMWMUtil.getCompany(cont);
    checkAuthorityToKnowledgeManagement(company);
    User user = TMWMUtil.getUser(cont);
    FormSetting fs = new FormSetting(cont.getRequest());
    ProjectPath pp = ProjectPath.getCachedProjectPath(cont, this.session, false);
    try {
      // Moving also needs the km_map role, beyond the module check above.
      if (!user.hasRole("km_map")) {
        throw new AccessViolationServerException("user " + user.getUserKey() + " cannot move knowledge" + pp.getProjObjKey());
      }
      this._knowledgeIF.moveKnowledges(user, company, fs);
      TMWMUtil.setDoneMessage(cont, "msg.done.update_general");
      TMWMUtil.setDoneButton(cont, 1, "button.continue", "km_map", "", "");
      TMWMUtil.setDisplay(cont, null, "km_map", null);
    } catch (Exception e) {
      throw new ServerException(e);
    }
  }

  /**
   * Shows the advanced search form with the projects the user can choose from, and keeps any query
   * passed in.
   */
  private void advancedSearch(WebContext cont) throws ServerException {
    Company company = TMWMUtil.getCompany(cont);
    User user = TMWMUtil.getUser(cont);
    FormSetting fs = new FormSetting(cont.getRequest());
    List projects = this._projectIF.getProjectsByUser(company.getCompanyKey(), user);
    cont.put("projects", projects);
    cont.put("queryStr", fs.getValue("queryStr"));
    TMWMUtil.setDisplay(cont, null, "km_search", "km_search");
  }

  /**
   * Runs or pages an advanced full-text search, then marks each result by the kind of its root
   * object and whether the user must still ask for access. Results come either as one JSON array
   * for the ag_grid mode or as a paged list, and the list is cached for paging and for
   * applyCheckOut.
   */
  private void showAdvancedFulltextSearch(WebContext cont) throws ServerException {
    Company company = TMWMUtil.getCompany(cont);
    User user = TMWMUtil.getUser(cont);
    FormSetting fs = new FormSetting(cont.getRequest());
    String domainID = TMWMUtil.getDomain(cont).getDomainID();
    String menuTag = "km_search";
    // In the cross-project profile, validation is skipped and the page is shown under a different
    // menu tag. Otherwise, a failed validation shows the search form again with the messages.
    boolean searchInCrossProjsProfile = fs.getValue("searchInCrossProjsProfile").equals("true");
    cont.put("searchInCrossProjsProfile", searchInCrossProjsProfile);
    if (!searchInCrossProjsProfile) {
      ValidationException cVe = this._knowledgeIF.validationBeforeSearch(company, user, fs);
      if (cVe.hasMessage()) {
        List<ProjectBase> projects = this._projectIF.getProjectsByUser(company.getCompanyKey(), user);
        cont.put("projects", projects);
        cont.put("validationNg", "true");
        TMWMUtil.setValidationMessages(cont, cVe.getMessages());
        TMWMUtil.setFormSetting(cont, fs);
        TMWMUtil.setDisplay(cont, null, "km_search", "km_search");
        return;
      }
    } else {
      menuTag = "cross_projs_profile";
    }


    String mode = fs.getValue("mode", "wm");
    String queryStr = fs.getValue("query");
    int pageNum = fs.getInt("page", -1);
    boolean isPage = pageNum > 0;
    boolean CheckPermission = true;
    boolean isAdvancedSearch = fs.getBool("isAdvancedSearch");
    List<CtuSearchDocument> list;
    // The cached list is reused when a page is asked for, or when the same query string as the
    // last search is sent again, but never for an advanced search. The reused list was checked
    // when it was stored, so permissions are not checked again.
    if((isPage || queryStr.equals(this.session.getAttribute(cont, domainID, "queryStr"))) && !isAdvancedSearch) {
      list = (List) this.session.getAttribute(cont, domainID, "textSearchList");
      CheckPermission = false;
    } else {
      // A new search defaults scope and item to "*" and always starts on page 1.
      if (!fs.containsKey("query_scope")) {
        fs.put("query_scope", "*");
      }
      if (!fs.containsKey("query_item")) {
        fs.put("query_item", "*");
      }
      pageNum = 1;
      list = this.searchIF.advancedSearch(company, user, fs);
    }

    if (list == null || list.isEmpty()) {
      cont.put("queryStr", queryStr);
      TMWMUtil.setFormSetting(cont, fs);
      TMWMUtil.setDisplay(cont, null, "km_search", "km_search_show");
      return;
    }

    _cat.info("list size: {}", list.size());

    if(CheckPermission) {
      this.searchIF.checkSearchResultPermission(list, user);
    }
    // Results with a positive root key are typed by their root. The project test runs first, so a
    // key that passes both tests is treated as a project. If the user is on the root's team,
    // non-TM documents stop needing authorization, while TM documents keep the flag.
    for (CtuSearchDocument doc : list) {
      if (doc.getRootObjKey() <= 0) {
        continue;
      }
      if (this._projectIF.isProject(company, doc.getRootObjKey())) {
        doc.setRootObjType(1);
        Project docProject = this._projectIF.getProject(company, doc.getRootObjKey());
        if (docProject != null) {
          _cat.info("get its root obj, which should be a project");
          ProjTeam currentDocTeam = this._projectIF.getProjTeam(company, docProject.getProjObjKey());
          if (currentDocTeam.containsUser(user.getUserKey())) {
            if (!doc.isTMDoc()) {
              _cat.info("set needAuthorization to false");
              doc.setNeedAuthorizationFlag(false);
            } else {
              _cat.info("keep needAuthorization for TMDoc");
            }
          }
        }
      } else if (this.workSheetIF.isWorkSheet(company, doc.getRootObjKey())) {
        doc.setRootObjType(21);
        WorkSheet docWorkSheet = this.workSheetIF.getWorkSheet(company, doc.getRootObjKey());
        WorkSheetBase docWorkSheetBase = docWorkSheet.getWorkSheetBase();
        doc.setRootObjName(docWorkSheetBase.getWorkSheetName());
        doc.setMasterDataLabel(docWorkSheetBase.getMasterDataLabel());
        if (docWorkSheet != null) {
          _cat.info("get its root obj, which should be a worksheet");
          ProjTeam currentDocTeam = this.workSheetIF.getProjTeam(company, docWorkSheet.getWorkSheetObjKey());
          if (currentDocTeam.containsUser(user.getUserKey())) {
            if (!doc.isTMDoc()) {
              _cat.info("set needAuthorization to false (non TMDoc under worksheet)");
              doc.setNeedAuthorizationFlag(false);
            } else {
              _cat.info("keep needAuthorization for TMDoc under worksheet");
            }
          }
        }
      }
    }

    // ag_grid sends the whole list as JSON and lets the grid page it. The apply button shows if
    // any result still needs authorization.
    if ("ag_grid".equals(mode)) {
      cont.put("resultJson", new JSONArray(list.stream().map(CtuSearchDocument::toJson).collect(Collectors.toList())));
      cont.put("has_apply_button", list.stream().anyMatch(CtuSearchDocument::needAuthorization));
    } else {
      // A positive search_limit_option sets the page size; 0 or absent falls back to the
      // application's records-per-page value.
      int temp = fs.getInt("search_limit_option", 0);
      int recordNumPerPage = temp > 0 ? temp : this.app.getRecordsPerPage();
      int totalPages = CtuWMUtil.calculateTotalPages(list, recordNumPerPage);
      List<CtuSearchDocument> resultList = CtuWMUtil.makePage(list, pageNum, recordNumPerPage);
      // For attachment results on the shown page, this records the attachment's parent type by
      // result key. Attachments that can't be loaded are simply left out of the map.
      HashMap<Integer,Integer> parentTypeMap = new HashMap<>();
      for (CtuSearchDocument searchDocument : resultList) {
        if (searchDocument.isIMAttachment()) {
          Attachment attachment = this.attachmentIF.getAttachment(searchDocument.getObjKey());
          if (attachment != null) {
            int parentType = attachment.getParentType();
            parentTypeMap.put(searchDocument.getObjKey(), parentType);
          }
        }
      }
      // When no page was given, the page shown and stored is 1, even on the path that reuses the
      // cached list.
      cont.put("pageNum", isPage ? pageNum:1);
      cont.put("recordNumPerPage", recordNumPerPage);
      cont.put("totalPages", totalPages);
      cont.put("parentTypeMap", parentTypeMap);
      cont.put("resultList", resultList);
      cont.put("has_apply_button", resultList.stream().anyMatch(CtuSearchDocument::needAuthorization));
    }
    // Only the query, the full list and the page are stored here. The other cached search keys
    // keep the values an earlier search wrote.
    this.session.setAttribute(cont, domainID, "queryStr", queryStr);
    this.session.setAttribute(cont, domainID, "textSearchList", list);
    this.session.setAttribute(cont, domainID, "pageNum", Integer.valueOf(isPage ? pageNum : 1));
    cont.put("mode", mode);
    cont.put("queryStr", queryStr);
    TMWMUtil.setFormSetting(cont, fs);
    TMWMUtil.setDisplay(cont, null, menuTag, "km_search_show");
    return;
  }

  /**
   * Runs or pages a basic full-text search within the current project. Paging reuses the saved
   * form and list; a new search marks every result's permission as not yet computed.
   */
  private void showProjFulltextSearch(WebContext cont) throws ServerException {
    Company company = TMWMUtil.getCompany(cont);
    User user = TMWMUtil.getUser(cont);
    FormSetting fs = new FormSetting(cont.getRequest());
    String domainID = TMWMUtil.getDomain(cont).getDomainID();
    ProjectPath pp = ProjectPath.getCachedProjectPath(cont, this.session, false);
    Project proj = pp == null ? null : pp.getProject();
    int recordNumPerPage = this.app.getRecordsPerPage();
    int pageNum = fs.getInt("page", -1);
    boolean isPage = pageNum > 0;
    // With no project path, the root key list is empty, and the search scope is whatever
    // basicSearch does with an empty string.
    String rootObjKeys = pp == null ? "" : String.valueOf(pp.getProjObjKey());
    String queryString = fs.getValue("query");
    List<CtuSearchDocument> list;
    if (isPage) {
      // A page request restores the saved form, if there is one, so the page shows the original
      // query rather than the bare page link.
      FormSetting<?> savedFs = (FormSetting<?>) this.session.getAttribute(cont, domainID, "fs");
      if (savedFs != null) {
        fs = savedFs;
      }
      List<CtuSearchDocument> cached = (List<CtuSearchDocument>) this.session.getAttribute(cont, domainID, "textSearchList");
      list = cached;
    } else {
      list = this.searchIF.basicSearch(company, rootObjKeys, queryString);
      pageNum = 1;
      if (list != null) {
        // The flag is reset on each new result so that the permission check below computes it
        // again. Any Throwable from the setter is ignored so that one result cannot stop the
        // search.
        for (CtuSearchDocument d : list) {
          try {
            d.setPermissionComputedFlag(false);
          } catch (Throwable t) {
          }
        }
      }
    }

    if (list == null || list.isEmpty()) {
      TMWMUtil.setFormSetting(cont, fs);
      TMWMUtil.setDisplay(cont, null, "proj", "p_search_show");
      return;
    }

    List<CtuSearchDocument> resultList = CtuWMUtil.makePage(list, pageNum, recordNumPerPage);
    HashMap<Integer,Integer> parentTypeMap = new HashMap<>();
    for(CtuSearchDocument doc : resultList){
      if(doc.isIMAttachment()){
        Attachment attachment = this.attachmentIF.getAttachment(doc.getObjKey());
        if(attachment != null){
          int parentType = attachment.getParentType();
          parentTypeMap.put(doc.getObjKey(),parentType);
        }
      }
    }

    // Permissions and locations are computed only for the shown page, not the whole list, so every
    // page request pays this cost for its own records.
    this.searchIF.checkSearchResultPermission(resultList, user);
    this.searchIF.computeDocLocation(resultList, proj);

    // Issues and actions that still need authorization, and have a positive root key, are treated
    // as project-rooted. If the user is on that project's team, the flag is cleared, so no apply
    // button appears for them.
    for (CtuSearchDocument doc : resultList) {
      if (doc.needAuthorization() && (doc.isIMIssue() || doc.isIMAction())) {

        if (doc.getRootObjKey() > 0) {
          doc.setRootObjType(1);
          Project docProject = this._projectIF.getProject(company, doc.getRootObjKey());
          _cat.info("found issue or action");
          _cat.info("root obj: " + doc.getRootObjKey());
          if (docProject != null) {
            _cat.info("get its root obj, which should be a project");

            ProjTeam currentDocTeam = this._projectIF.getProjTeam(company, docProject.getProjObjKey());
            if (currentDocTeam != null) {
              if (currentDocTeam.containsUser(user.getUserKey())) {
                _cat.info("set needAuthorization to false");
                doc.setNeedAuthorizationFlag(false);
              }
            }
          }
        }
      }
    }
    int totalPages = CtuWMUtil.calculateTotalPages(list, recordNumPerPage);
    String queryStr = fs.getValue("query");
    cont.put("list", list);
    cont.put("resultList", resultList);
    cont.put("pageNum", pageNum);
    cont.put("recordNumPerPage", recordNumPerPage);
    cont.put("queryStr", queryStr);
    cont.put("totalPages", totalPages);
    cont.put("has_apply_button", resultList.stream().anyMatch(CtuSearchDocument::needAuthorization));
    cont.put("parentTypeMap",parentTypeMap);
    // The form and full list are saved so the next page request can restore them. The page data is
    // then cached with isAdvancedSearch false, which sends later apply steps to the project views.
    this.session.setAttribute(cont, domainID, "fs", fs);
    this.session.setAttribute(cont, domainID, "textSearchList", list);
    cacheSearchResultPageData(cont, list, resultList, pageNum, queryStr, recordNumPerPage, totalPages, false);
    TMWMUtil.setFormSetting(cont, fs);
    TMWMUtil.setDisplay(cont, null, "proj", "p_search_show");
  }

  /**
   * Runs or pages a basic full-text search scoped to the current worksheet, then types results
   * whose root is a worksheet and clears the authorization flag for worksheet team members.
   */
  private void showWorkSheetFulltextSearch(WebContext cont) throws ServerException {
    _cat.info("start for worksheet text full search ...");
    Company company = TMWMUtil.getCompany(cont);
    User user = TMWMUtil.getUser(cont);
    FormSetting fs = new FormSetting(cont.getRequest());
    String domainID = TMWMUtil.getDomain(cont).getDomainID();
    // The extra flags passed to getCachedProjectPath select the worksheet path, whose worksheet
    // key becomes the search scope.
    ProjectPath pp = ProjectPath.getCachedProjectPath(cont, this.session, false, false, true);
    int recordNumPerPage = this.app.getRecordsPerPage();
    int pageNum = fs.getInt("page", -1);
    boolean isPage = pageNum > 0;
    String rootObjKeys = ""+pp.getWorkSheetObjKey();
    String queryString = fs.getValue("query");
    List<CtuSearchDocument> list;
    if (isPage) {
      // A page request replaces the form with the one saved by the earlier search, so the query
      // comes from that search.
      fs = (FormSetting) this.session.getAttribute(cont, domainID, "fs");
      list = (List<CtuSearchDocument>) this.session.getAttribute(cont, domainID, "textSearchList");
    } else {
      list = this.searchIF.basicSearch(company, rootObjKeys, queryString);
      pageNum = 1;
    }

    if (list == null || list.isEmpty()) {
      TMWMUtil.setFormSetting(cont, fs);
      TMWMUtil.setDisplay(cont, null, "ws_search_show", "ws_search_show");
      return;
    }

    List<CtuSearchDocument> resultList = CtuWMUtil.makePage(list, pageNum, recordNumPerPage);
    HashMap<Integer,Integer> parentTypeMap = new HashMap<>();
    for (CtuSearchDocument searchDocument : resultList){
      if(searchDocument.isIMAttachment()){
        Attachment attachment = this.attachmentIF.getAttachment(searchDocument.getObjKey());
        if(attachment != null){
          int parentType = attachment.getParentType();
          parentTypeMap.put(searchDocument.getObjKey(),parentType);
        }
      }
    }

    this.searchIF.checkSearchResultPermission(resultList, user);

    // Unlike the project search, this loop walks the whole list and not just the page. Team
    // members lose the authorization flag on every worksheet-rooted result, TM documents included.
    for (CtuSearchDocument doc : list) {
      if ((doc.getRootObjKey() > 0) && this.workSheetIF.isWorkSheet(company, doc.getRootObjKey())) {
        doc.setRootObjType(21);
        WorkSheet docWorkSheet = this.workSheetIF.getWorkSheet(company, doc.getRootObjKey());
        WorkSheetBase docWorkSheetBase = docWorkSheet.getWorkSheetBase();
        doc.setRootObjName(docWorkSheetBase.getWorkSheetName());
        doc.setMasterDataLabel(docWorkSheetBase.getMasterDataLabel());
        if (docWorkSheet != null) {
          _cat.info("get its root obj, which should be a worksheet");

          ProjTeam currentDocTeam = this.workSheetIF.getProjTeam(company, docWorkSheet.getWorkSheetObjKey());
          if (currentDocTeam.containsUser(user.getUserKey())) {
            _cat.info("set needAuthorization to false");
            doc.setNeedAuthorizationFlag(false);
          }
        }
      }
    }
    int totalPages = CtuWMUtil.calculateTotalPages(list, recordNumPerPage);
    String queryStr = fs.getValue("query");
    cont.put("list", list);
    cont.put("resultList", resultList);
    cont.put("pageNum", pageNum);
    cont.put("recordNumPerPage", recordNumPerPage);
    cont.put("queryStr", queryStr);
    cont.put("totalPages", totalPages);
    cont.put("has_apply_button", resultList.stream().anyMatch(CtuSearchDocument::needAuthorization));
    cont.put("parentTypeMap",parentTypeMap);
    this.session.setAttribute(cont, domainID, "fs", fs);
    cacheSearchResultPageData(cont, list, resultList, pageNum, queryStr, recordNumPerPage, totalPages, false);
    TMWMUtil.setFormSetting(cont, fs);
    TMWMUtil.setDisplay(cont, null, "ws_search_show", "ws_search_show");
  }

  /**
   * Runs or pages a forum search. It fixes scope to "*" and item to "12,17", keeps only bulletin
   * posts and their attachments, and pages over that filtered list.
   */
  private void showForumFulltextSearch(WebContext cont) throws ServerException {
    Company company = TMWMUtil.getCompany(cont);
    User user = TMWMUtil.getUser(cont);
    FormSetting fs = new FormSetting(cont.getRequest());
    String domainID = TMWMUtil.getDomain(cont).getDomainID();
    int recordNumPerPage = this.app.getRecordsPerPage();
    int pageNum = fs.getInt("page", -1);
    boolean isPage = pageNum > 0;

    fs.putString("query_scope", "*");
    fs.put("query_item", "12,17");
    List<CtuSearchDocument> list;
    // On a page request the saved form replaces the one just built, so the fixed scope and item
    // values only matter for a new search.
    if (isPage) {
      fs = (FormSetting) this.session.getAttribute(cont, domainID, "fs");
      list = (List<CtuSearchDocument>) this.session.getAttribute(cont, domainID, "textSearchList");
    } else {
      list = this.searchIF.advancedSearch(company, user, fs);
      pageNum = 1;
    }

    if (list == null || list.isEmpty()) {
      TMWMUtil.setFormSetting(cont, fs);
      TMWMUtil.setDisplay(cont, null, "km", "f_search_show");
      return;
    }

    // Filtering comes before paging, so the page count and page contents match the forum results
    // only.
    List<CtuSearchDocument> bulletinItemList = new ArrayList();
    for (CtuSearchDocument doc : list) {
      if ((doc.isBulletinPostAttachment()) || (doc.isBulletinPost())) {
        bulletinItemList.add(doc);
      }
    }
    List<CtuSearchDocument> resultList = CtuWMUtil.makePage(bulletinItemList, pageNum, recordNumPerPage);
    this.searchIF.checkSearchResultPermission(resultList, user);
    int totalPages = CtuWMUtil.calculateTotalPages(bulletinItemList, recordNumPerPage);
    String queryStr = fs.getValue("query");
    cont.put("list", bulletinItemList);
    cont.put("resultList", resultList);
    cont.put("pageNum", pageNum);
    cont.put("recordNumPerPage", recordNumPerPage);
    cont.put("queryStr", queryStr);
    cont.put("totalPages", totalPages);
    // The forum result page never offers an apply button.
    cont.put("has_apply_button", false);
    this.session.setAttribute(cont, domainID, "fs", fs);
    // The filtered list is cached as textSearchList, so any later step that reads the cache sees
    // only forum results.
    cacheSearchResultPageData(cont, bulletinItemList, resultList, pageNum, queryStr, recordNumPerPage, totalPages, false);
    TMWMUtil.setFormSetting(cont, fs);
    TMWMUtil.setDisplay(cont, null, "km", "f_search_show");
  }

  /**
   * Goes back from the apply step to the cached result page. It keeps the apply button and picks
   * the knowledge or project views from whether isAdvancedSearch is present in the form.
   */
  private void applyPageToPreviousPage(WebContext cont) throws ServerException {
    Company company = TMWMUtil.getCompany(cont);
    User user = TMWMUtil.getUser(cont);
    FormSetting fs = new FormSetting<>(cont.getRequest());
    ProjectPath pp = ProjectPath.getCachedProjectPath(cont, this.session, false);
    boolean isAdvancedSearch = false;
    if (fs.containsKey("isAdvancedSearch")) {
      isAdvancedSearch = true;
    }
    List list = getCacheSearchResultPageData(cont);
    List userProjList = this._projectIF.getProjectsByUser(company.getCompanyKey(), user);
    ProjectBase base;
    for (Object o : userProjList) {
      base = (ProjectBase) o;
    }

    cont.put("list", list);
    cont.put("isAdvancedSearch", isAdvancedSearch);
    cont.put("has_apply_button", true);
    TMWMUtil.setFormSetting(cont, fs);
    TMWMUtil.setDisplay(cont, null, isAdvancedSearch ? "km_search" : "p_view_proj", isAdvancedSearch ? "km_search_show" : "p_search_show");
  }

  /**
   * First step of asking to view search results. It narrows the cached full result list to the
   * keys ticked in apply_consult_key and shows them for confirmation.
   */
  private void applyCheckOut(WebContext cont) throws ServerException {
    Company company = TMWMUtil.getCompany(cont);
    checkAuthorityToKnowledgeManagement(company);
    User user = TMWMUtil.getUser(cont);
    FormSetting fs = new FormSetting(cont.getRequest());
    CtuResourceBundle rb = user.getResourceBundle();
    String domainID = TMWMUtil.getDomain(cont).getDomainID();
    ProjectPath pp = ProjectPath.getCachedProjectPath(cont, this.session, false);
    Project proj = pp == null ? null : pp.getProject();
    TreeRoot tRoot = proj == null ? null : proj.getTreeRoot();
    ValidationException ve = new ValidationException();
    List TextSearchList = getCacheSearchResultPageData(cont);
    List consultList = CtuUtil.makeTokens(fs.getValue("apply_consult_key"), ",");
    // The form flag wins; without it, the flag comes from the session value that
    // cacheSearchResultPageData stored, which is unboxed here.
    boolean isAdvancedSearch = false;
    if (fs.containsKey("isAdvancedSearch")) {
      isAdvancedSearch = true;
    } else {
      isAdvancedSearch = (Boolean) this.session.getAttribute(cont, domainID, "isAdvancedSearch");
    }
    try {
      // With nothing ticked, the result page is shown again with the search's saved form and an
      // error message.
      if (!fs.containsKey("apply_consult_key")) {
        ve.addMessage(rb.getString("msg.validation.atLeast_select_one_search_result"));
        throw ve;
      }
    } catch (ValidationException ex) {

      cont.put("isAdvancedSearch", isAdvancedSearch);
      cont.put("has_apply_button", Boolean.valueOf(true));
      fs = (FormSetting) this.session.getAttribute(cont, domainID, "fs");
      TMWMUtil.setValidationMessages(cont, ex.getMessages());
      TMWMUtil.setFormSetting(cont, fs);
      TMWMUtil.setDisplay(cont, null, isAdvancedSearch ? "km_search" : "p_view_proj", isAdvancedSearch ? "km_search_show" : "p_search_show");
      return;
    }

    // The full list is copied, so removing entries does not change the cached search list. Only
    // results whose key string is in the ticked list stay, in the list's order. For example,
    // cached keys 3, 7, 9 with apply_consult_key "7,9" leave 7 and 9.
    List tmpList = new LinkedList();
    JSONArray tmpJson = new JSONArray();
    tmpList.addAll(TextSearchList);
    Iterator it = tmpList.iterator();
    if ((consultList != null) && (consultList.size() > 0)) {
      while (it.hasNext()) {
        CtuSearchDocument doc = (CtuSearchDocument) it.next();
        if (!consultList.contains(doc.getObjKey() + "")) {
          it.remove();
          continue;
        }
        tmpJson.put(doc.toJson());
      }
    }

    cont.put("resultList", tmpList);
    cont.put("resultJson", tmpJson);
    // The selection is kept so doApplyCheckOut can show it again if its own validation fails.
    this.session.setAttribute(cont, domainID, "selectedApplyCheckSearchList", tmpList);
    cont.put("isAdvancedSearch", isAdvancedSearch);
    cont.put("isApply", true);
    TMWMUtil.setFormSetting(cont, fs);
    TMWMUtil.setDisplay(cont, null, isAdvancedSearch ? "km_search" : "p_view_proj", isAdvancedSearch ? "km_search_show" : "p_search_show");
  }

  /**
   * Creates one viewing request per ticked result, then e-mails each affected owner once, with the
   * requests grouped by project. The requests are created before any mail goes out.
   */
  private void doApplyCheckOut(WebContext cont) throws ServerException {
    Company company = TMWMUtil.getCompany(cont);
    String domainID = TMWMUtil.getDomain(cont).getDomainID();
    checkAuthorityToKnowledgeManagement(company);
    User user = TMWMUtil.getUser(cont);
    FormSetting fs = new FormSetting(cont.getRequest());
    ProjectPath pp = ProjectPath.getCachedProjectPath(cont, this.session, false);
    CtuResourceBundle rb = user.getResourceBundle();

    ValidationException ve = new ValidationException();
    List TextSearchList = getCacheSearchResultPageData(cont);
    List reqForViewingKeyList = new LinkedList();
    int applyNumbers = 0;

    boolean isAdvancedSearch = false;
    if (fs.containsKey("isAdvancedSearch")) {
      isAdvancedSearch = true;
    }
    try {
      if (!fs.containsKey("apply_consult_key")) {
        ve.addMessage(rb.getString("msg.validation.atLeast_select_one_result"));
        throw ve;
      }
      // The service reads the ticks from the form against the full cached list, and appends each
      // new request key to reqForViewingKeyList as a String; the parse below relies on that.
      applyNumbers = this._knowledgeIF.batchCreateReqForViewings(company, user, TextSearchList, fs, reqForViewingKeyList);
    } catch (ValidationException ex) {
      // On failure, the confirmation page is shown again, using the selection that applyCheckOut
      // stored.
      cont.put("isAdvancedSearch", Boolean.valueOf(fs.containsKey("isAdvancedSearch")));
      cont.put("isApply", Boolean.valueOf(true));
      cont.put("resultList", this.session.getAttribute(cont, domainID, "selectedApplyCheckSearchList"));
      cont.put("validationNg", "true");
      TMWMUtil.setValidationMessages(cont, ex.getMessages());
      TMWMUtil.setFormSetting(cont, fs);
      TMWMUtil.setDisplay(cont, null, isAdvancedSearch ? "km_search" : "p_view_proj", isAdvancedSearch ? "km_search_show" : "p_search_show");
      return;
    }

    // Requests are grouped by the string form of their project key. For example, requests in
    // projects 7, 7 and 0 give groups "7" with two entries and "0" with one.
    HashMap projToReqForViewingMap = new HashMap();
    for (Iterator it = reqForViewingKeyList.iterator(); it.hasNext();) {
      int reqForViewingKey = Integer.parseInt((String) it.next());
      Optional<ReqForViewing> req = _knowledgeIF.getReqForViewingByReqForViewingKey(company, reqForViewingKey);
      if (req.isPresent()) {
        if (projToReqForViewingMap.containsKey(req.get().getProjObjKey() + "")) {
          ((List) projToReqForViewingMap.get(req.get().getProjObjKey() + "")).add(req.get());
        } else {
          List tmpList = new LinkedList();
          tmpList.add(req.get());
          projToReqForViewingMap.put(req.get().getProjObjKey() + "", tmpList);
        }
      }
    }
    HashMap keyToProjMap = null;
    if (projToReqForViewingMap.size() > 0) {
      keyToProjMap = this._knowledgeIF.getProjKeyToProjBaseMap(company);
      keyToProjMap.put(0, null);
    }
    try {
      for (Iterator it = projToReqForViewingMap.keySet().iterator(); it.hasNext();) {
        ProjectBase projBase = null;
        User owner = null;
        String projName = null;
        int projObjKey = Integer.parseInt((String) it.next());
        // The first request in a group decides the owner and project name for the whole group's
        // mail.
        ReqForViewing req = (ReqForViewing) ((List) projToReqForViewingMap.get(projObjKey + "")).get(0);
        List applyReqList = (List) projToReqForViewingMap.get(projObjKey + "");
        if (projObjKey > 0) {
          projBase = (ProjectBase) keyToProjMap.get(projObjKey + "");
          owner = this.userIF.getUserByUserKey(company, req.getProjOwnerKey());
          projName = req.getProjName();
        }
        // Requests with no project get their owner and heading another way: type 21 asks the
        // knowledge service for the owner, and type 16 uses the user with ID "admin", each with
        // its own resource label.
        if ((req.getObjType() == 21) && (req.getProjObjKey() == 0)) {
          owner = this._knowledgeIF.findOwnerByReqForViewings(company, req);
          projName = rb.getString("menu.mars_meeting");
        }
        if ((req.getObjType() == 16) && (req.getProjObjKey() == 0)) {
          owner = this.userIF.getUserByUserID(company, "admin");
          projName = rb.getString("menu.doc_delivery");
        }
        // The holder name "cross_proj_doc_holder" is shown to the user as the doc base label
        // instead.
        if (projName.trim().equals("cross_proj_doc_holder")) {
          projName = rb.getString("wm.label.doc_base");
        }
        String emailTo = fs.getValue("mail_to", "");
        String extraEmailTo = owner.getActiveEmail();
        String hiddenExtraEmailTo = fs.getValue("hidden_extra_email_list", "");
        // The subject is the notice text, a dash, and the project name; for project "Alpha" it
        // reads "<notice>-Alpha".
        String emailSubject = rb.getString("msg.notify_apply_check_out") + "-" + projName;
        LicenseKey _licenseKey = this.licenseIF.getLicenseKey(company);
        // Mode 0 with status -1 marks this as a new-request notice; the grouped requests are
        // passed as the last list.
        this._notifierIF.emailApplyCheckout(company, user, pp, _licenseKey, emailTo, emailSubject, extraEmailTo, hiddenExtraEmailTo, 0, -1, null, applyReqList,
                TMWMUtil.getLanguage(cont));
      }
    } catch (Exception e) {
      // A failed mail is only logged, so the requests already created are kept and the user still
      // gets the done page.
      this._cat.warn("fail to send email notification for apply check out ,exception: " + e.fillInStackTrace());
    }
    Integer pageNum = (Integer) this.session.getAttribute(cont, domainID, "pageNum");
    TMWMUtil.setDoneMessage(cont, rb.getString("msg.done.already_apply") + rb.getString("msg.done.check_out"));
    TMWMUtil.setDoneButton(cont, 1, "button.confirm", isAdvancedSearch ? "km_search" : "p_view_proj", "", "");
    // The second button reopens the result list at the page cached in the session.
    TMWMUtil.setDoneButton(cont, 2, "button.continue_view_search_result", isAdvancedSearch ? "km_search_show" : "p_search_show", "page", pageNum.toString());
    TMWMUtil.setDisplay(cont, null, isAdvancedSearch ? "km_search" : "p_view_proj", null);
  }

  /**
   * Lists the viewing requests waiting on the current user: those in every project the user owns.
   * The list is stored in the session for the approval post.
   */
  private void verifyApplyCheckOutList(WebContext cont) throws ServerException {
    Company company = TMWMUtil.getCompany(cont);
    checkAuthorityToKnowledgeManagement(company);
    User user = TMWMUtil.getUser(cont);
    FormSetting fs = new FormSetting(cont.getRequest());
    ProjectPath pp = ProjectPath.getCachedProjectPath(cont, this.session, false);
    List applyVerifyList = new LinkedList();
    List userInOnProjList = this._projectIF.getProjectsByUser(company.getCompanyKey(), user);
    for (Iterator it = userInOnProjList.iterator(); it.hasNext();) {
      ProjectBase projbase = (ProjectBase) it.next();
      // Only projects where the user is the owner count; a null request list is treated as empty.
      if (projbase.getProjOwnerKey() == user.getUserKey()) {
        List requestList = this._knowledgeIF.getReqForViewingsByProjKey(company, projbase.getProjObjKey());
        applyVerifyList.addAll(requestList != null ? requestList : new LinkedList());
      }
    }
    cont.put("isApplyList", Boolean.valueOf(true));
    cont.put("applyVerifyList", applyVerifyList);
    cont.put("keyToProjMap", this._knowledgeIF.getProjKeyToProjBaseMap(company));
    String domainID = TMWMUtil.getDomain(cont).getDomainID();
    // doVerifyApplyCheckOutList passes this exact list to the service, so approval works on what
    // was listed, not on a new query.
    this.session.setAttribute(cont, domainID, "allApplyReqForViewingList", applyVerifyList);
    TMWMUtil.setFormSetting(cont, fs);
    TMWMUtil.setDisplay(cont, null, "km_verity_co_list", "km_verity_co_list");
  }

  /**
   * Approves or refuses the ticked requests, then mails each applicant once per project about the
   * decision.
   */
  private void doVerifyApplyCheckOutList(WebContext cont) throws ServerException {
    Company company = TMWMUtil.getCompany(cont);
    checkAuthorityToKnowledgeManagement(company);
    String domainID = TMWMUtil.getDomain(cont).getDomainID();
    User user = TMWMUtil.getUser(cont);
    FormSetting fs = new FormSetting(cont.getRequest());
    ProjectPath pp = ProjectPath.getCachedProjectPath(cont, this.session, false);
    CtuResourceBundle rb = user.getResourceBundle();
    ValidationException ve = new ValidationException();
    List verifiedReqForViewingList = new LinkedList();
    int applyNumbers = 0;
    try {
      if (!fs.containsKey("objKey")) {
        ve.addMessage("msg.validation.atLeast_select_one_req_for_viewing");
      }
      // An approval needs expDate to validate as an integer, while a refusal skips that check; all
      // messages gather before one throw.
      if (!fs.containsKey("refuse")) {
        BasicValidation.validateInteger(fs, "expDate", false, ve);
      }
      if (ve.hasMessage()) {
        throw ve;
      }
      List allApplyReqForViewingList = (List) this.session.getAttribute(cont, domainID, "allApplyReqForViewingList");
      applyNumbers = this._knowledgeIF.batchUpdateReqForViewings(company, user, allApplyReqForViewingList, fs, verifiedReqForViewingList);
    } catch (ValidationException ex) {
      // On failure, the history page is shown with the list from the last history query, even
      // though the listing may have come from verifyApplyCheckOutList.
      cont.put("isHistory", Boolean.valueOf(true));
      cont.put("applyRecordList", (List) this.session.getAttribute(cont, domainID, "historyQueryApplyRecordList"));
      cont.put("keyToProjMap", this._knowledgeIF.getProjKeyToProjBaseMap(company));
      TMWMUtil.setValidationMessages(cont, ex.getMessages());
      TMWMUtil.setFormSetting(cont, fs);
      TMWMUtil.setDisplay(cont, null, "km_query_co_history", "km_query_co_history");
      return;
    }

    // Verified requests are grouped by applicant and project as "createdBy-projObjKey", so user 42
    // with requests in project 7 gets one mail, keyed "42-7".
    HashMap userToReqForViewingMap = new HashMap();
    for (Iterator it = verifiedReqForViewingList.iterator(); it.hasNext();) {
      ReqForViewing req = (ReqForViewing) it.next();
      String addresseeUnit = req.getCreatedBy() + "-" + req.getProjObjKey();
      if (userToReqForViewingMap.containsKey(addresseeUnit)) {
        ((List) userToReqForViewingMap.get(addresseeUnit)).add(req);
      } else {
        List tmpList = new LinkedList();
        tmpList.add(req);
        userToReqForViewingMap.put(addresseeUnit, tmpList);
      }
    }
    boolean isAgree = fs.containsKey("agree");
    try {
      for (Iterator it = userToReqForViewingMap.keySet().iterator(); it.hasNext();) {
        String addresseeUnit = (String) it.next();
        // The user key is the text before the first dash; for "42-7" that is 42.
        String userKeyStr = addresseeUnit.length() > 0 ? addresseeUnit.substring(0, addresseeUnit.indexOf("-")) : "";
        int userKey = Integer.parseInt(userKeyStr);
        User applyUser = this.userIF.getUserByUserKey(company, userKey);
        List userVerifiedList = (List) userToReqForViewingMap.get(addresseeUnit + "");
        String emailTo = fs.getValue("mail_to", "");
        String extraEmailTo = applyUser.getActiveEmail();
        String hiddenExtraEmailTo = fs.getValue("hidden_extra_email_list", "");
        String emailSubject = rb.getString(isAgree ? "msg.agree_apply_check_out" : "msg.refuse_apply_check_out");
        LicenseKey _licenseKey = this.licenseIF.getLicenseKey(company);
        // Mode 1 marks a decision notice, with status 1 for approval and 2 for refusal; the
        // applicant's verified requests are passed in the first list.
        this._notifierIF.emailApplyCheckout(company, user, pp, _licenseKey, emailTo, emailSubject, extraEmailTo, hiddenExtraEmailTo, 1, isAgree ? 1 : 2, userVerifiedList, null,
                TMWMUtil.getLanguage(cont));
      }
    } catch (Exception e) {
      // Mail failures are only logged, so the approvals already saved stay in place.
      this._cat.warn("fail to send email notification for do verify apply check out ,exception: " + e.fillInStackTrace());
    }
    TMWMUtil.setDoneMessage(cont, rb.getString("msg.done.success_verify_apply"));
    TMWMUtil.setDoneButton(cont, 1, "button.confirm", "km_query_co_history", "", "");
    TMWMUtil.setDisplay(cont, null, "km_query_co_history", null);
  }

  /**
   * Checks the personal record query: consult_state must not be empty and the created_at_0 to
   * created_at_1 range must be valid. Order is checked only when the range passed. Every message
   * is gathered and thrown as one ValidationException.
   */
  private void validateDate(WebContext cont, FormSetting fs, Company company) throws ServerException, ValidationException {
    User user = TMWMUtil.getUser(cont);
    CtuResourceBundle rb = user.getResourceBundle();
    ValidationException ve = new ValidationException();
    boolean checkDate = false;
    BasicValidation.validateEmpty(fs, "consult_state", rb.getString("wm.label.consult_state"), false, ve);
    checkDate = BasicValidation.validateDateRange(fs, "created_at_0", "created_at_1", "consult_days", true, ve);
    if (checkDate) {
      BasicValidation.validateDateOrder(fs, "created_at_1", "created_at_1", "created_at_0", "created_at_0", rb.getString("wm.label_km_apply_time"), true, ve);
    }
    if (ve.hasMessage()) {
      throw ve;
    }
  }

  /**
   * Lists the current user's own viewing requests. The command name decides between the default
   * listing and a filtered query, and any other command is rejected.
   */
  private void personalCheckOutRecord(WebContext cont) throws ServerException {
    Company company = TMWMUtil.getCompany(cont);
    checkAuthorityToKnowledgeManagement(company);
    String domainID = TMWMUtil.getDomain(cont).getDomainID();
    User user = TMWMUtil.getUser(cont);
    FormSetting fs = new FormSetting(cont.getRequest());
    ProjectPath pp = ProjectPath.getCachedProjectPath(cont, this.session, false);
    ValidationException ve = new ValidationException();
    CtuResourceBundle rb = user.getResourceBundle();
    boolean isNoQueryCondition = false;
    String urlCommand = TMWMUtil.getCommandName(cont);
    if ((urlCommand.equals("km_co_record")) || (urlCommand.equals("view")) || (urlCommand.equals("do_login"))) {
      isNoQueryCondition = true;
    } else if (urlCommand.equals("km_do_co_record")) {
      isNoQueryCondition = false;
    } else {
      throw new InvalidParameterServerException("invalid ulrCommand :" + urlCommand);
    }
    List applyRecordList;
    try {
      // The default listing shows all of the user's requests and fills the date fields with a
      // seven-day span that ends today, from six days back, in the company's time zone.
      if (isNoQueryCondition) {
        applyRecordList = this._knowledgeIF.getReqForViewingsByUserKey(company, user.getUserKey());
        CtuDate cdate = new CtuDate();
        cdate.setToToday(company.getTimeZone());
        fs.put("created_at_1", cdate.toString());
        cdate.addDays(-6);
        fs.put("created_at_0", cdate.toString());
      } else {
        validateDate(cont, fs, company);
        // The query uses its own copy of the form, so the states shown back to the user stay as
        // they chose them.
        FormSetting forQueryFs = new FormSetting(cont.getRequest());
        List stateKeyList = CtuUtil.makeTokens(fs.getValue("consult_state"), ",");
        // If state 4 is chosen without 1, then 1 is added to the query copy, the same rule
        // doQueryApplyCheckOutHistory uses, so records stored under state 1 are returned too.
        if (stateKeyList.contains("4") && !stateKeyList.contains("1")) {
          forQueryFs.put("consult_state", fs.getValue("consult_state") + ",1");
        }
        forQueryFs.put("states", forQueryFs.getValue("consult_state"));
        applyRecordList = this._knowledgeIF.findReqForViewingByUser(company, user, forQueryFs);
      }
    } catch (ValidationException veX) {
      // On validation failure, the last list from the session is shown with the messages.
      applyRecordList = (List) this.session.getAttribute(cont, domainID, "applyRecordList");
      TMWMUtil.setValidationMessages(cont, veX.getMessages());
    }

    cont.put("isApplyLogs", Boolean.valueOf(true));
    cont.put("applyRecordList", applyRecordList);
    cont.put("keyToProjMap", this._knowledgeIF.getProjKeyToProjBaseMap(company));
    // The list is kept so the cancel post and later validation errors can show it again.
    this.session.setAttribute(cont, domainID, "applyRecordList", applyRecordList);
    TMWMUtil.setFormSetting(cont, fs);
    TMWMUtil.setDisplay(cont, null, "km_co_record", "km_co_record");
  }

  /**
   * Cancels the applicant's ticked requests. The service gets a cancel flag in the form and no
   * request lists, so the posted objKey values alone pick the requests.
   */
  private void cancelApplyCheckOut(WebContext cont) throws ServerException {
    Company company = TMWMUtil.getCompany(cont);
    checkAuthorityToKnowledgeManagement(company);
    String domainID = TMWMUtil.getDomain(cont).getDomainID();
    User user = TMWMUtil.getUser(cont);
    FormSetting fs = new FormSetting(cont.getRequest());
    ProjectPath pp = ProjectPath.getCachedProjectPath(cont, this.session, false);
    CtuResourceBundle rb = user.getResourceBundle();
    ValidationException ve = new ValidationException();
    int applyNumbers = 0;
    try {
      if (!fs.containsKey("objKey")) {
        ve.addMessage(rb.getString("msg.validation.atLeast_select_one_req_for_cancel"));
        throw ve;
      }
      fs.put("cancel", "true");
      applyNumbers = this._knowledgeIF.batchUpdateReqForViewings(company, user, null, fs, null);
    } catch (ValidationException ex) {
      cont.put("isApplyLogs", Boolean.valueOf(true));
      cont.put("applyRecordList", this.session.getAttribute(cont, domainID, "applyRecordList"));
      cont.put("keyToProjMap", this._knowledgeIF.getProjKeyToProjBaseMap(company));
      TMWMUtil.setValidationMessages(cont, ex.getMessages());
      TMWMUtil.setFormSetting(cont, fs);
      TMWMUtil.setDisplay(cont, null, "km_co_record", "km_co_record");
      return;
    }

    TMWMUtil.setDoneMessage(cont, rb.getString("msg.done.success_cancel_apply"));
    TMWMUtil.setDoneButton(cont, 1, "button.confirm", "km_co_record", "", "");
    TMWMUtil.setDisplay(cont, null, "km_co_record", null);
  }

  /**
   * Opens the approval history with default criteria. It puts the default form in the context and
   * runs doQueryApplyCheckOutHistory in the same request, so the page shows results straight away.
   */
  private void queryApplyCheckOutHistory(WebContext cont) throws ServerException {
    Company company = TMWMUtil.getCompany(cont);
    checkAuthorityToKnowledgeManagement(company);
    FormSetting fs = new FormSetting(cont.getRequest());
    ProjectPath pp = ProjectPath.getCachedProjectPath(cont, this.session, false);
    cont.put("isHistory", Boolean.valueOf(true));
    cont.put("applyRecordList", new LinkedList());
    cont.put("keyToProjMap", this._knowledgeIF.getProjKeyToProjBaseMap(company));
    CtuDate cdate = new CtuDate();

    cdate.setToToday(company.getTimeZone());
    fs.put("created_at_1", cdate.toString());
    // The start date moves back (getMonth() - 1) months to a first day; if getMonth returns 5, the
    // offset is -4.
    cdate.setToFirstDayOfMonthsLater(-1 * (cdate.getMonth() - 1));
    fs.put("created_at_0", cdate.toString());
    TMWMUtil.setFormSetting(cont, fs);
    TMWMUtil.setDisplay(cont, null, "km_query_co_history", "km_query_co_history");
    String allState = "0";
    // The default state list is "0"; the form is passed through the context because
    // doQueryApplyCheckOutHistory would otherwise read only the request parameters.
    fs.putCommaSeparatedStrings("consult_state", allState);
    cont.put("loadDefaultReqForViewingFs", fs);
    doQueryApplyCheckOutHistory(cont);
  }

  /**
   * Returns true when the history query is invalid, after the history page has already been set up
   * with the last results or an empty list and the messages. Callers must then return without
   * doing anything more.
   */
  private boolean validateQueryParameter(WebContext cont, FormSetting fs, Company company) throws ServerException {
    String domainID = TMWMUtil.getDomain(cont).getDomainID();
    User user = TMWMUtil.getUser(cont);
    CtuResourceBundle rb = user.getResourceBundle();
    ValidationException ve = new ValidationException();
    boolean checkDate = false;
    try {
      BasicValidation.validateEmpty(fs, "consult_state", false, ve);
      checkDate = BasicValidation.validateDateRange(fs, "created_at_0", "created_at_1", "apply_date", true, ve);
      if (checkDate) {
        BasicValidation.validateDateOrder(fs, "created_at_1", "created_at_1", "created_at_0", "created_at_0", rb.getString("wm.label_km_apply_create_by_day"), true, ve);
      }
      if (ve.hasMessage()) {
        throw ve;
      }
    } catch (ValidationException ex) {
      cont.put("isHistory", Boolean.valueOf(true));
      cont.put("applyRecordList", this.session.getAttribute(cont, domainID, "historyQueryApplyRecordList") != null ? this.session.getAttribute(cont, domainID, "historyQueryApplyRecordList")
              : new LinkedList());
      cont.put("keyToProjMap", this._knowledgeIF.getProjKeyToProjBaseMap(company));
      TMWMUtil.setValidationMessages(cont, ex.getMessages());
      TMWMUtil.setFormSetting(cont, fs);
      TMWMUtil.setDisplay(cont, null, "km_query_co_history", "km_query_co_history");
      return true;
    }
    return false;
  }

  /**
   * Builds the approval history for the requests the user may decide on: those in projects the
   * user owns, those for meetings the user hosts and, for admins, those with no project. It then
   * keeps only the records that match the chosen states.
   */
  private void doQueryApplyCheckOutHistory(WebContext cont) throws ServerException {
    Company company = TMWMUtil.getCompany(cont);
    checkAuthorityToKnowledgeManagement(company);
    User user = TMWMUtil.getUser(cont);
    FormSetting fs = new FormSetting(cont.getRequest());
    FormSetting forQueryFs = new FormSetting(cont.getRequest());
    // When queryApplyCheckOutHistory runs first, both names point to its default form object, so
    // the state widening below writes into the form shown as well.
    if (cont.get("loadDefaultReqForViewingFs") != null) {
      fs = (FormSetting) cont.get("loadDefaultReqForViewingFs");
      forQueryFs = (FormSetting) cont.get("loadDefaultReqForViewingFs");
    }
    String domainID = TMWMUtil.getDomain(cont).getDomainID();
    ProjectPath pp = ProjectPath.getCachedProjectPath(cont, this.session, false);
    if (validateQueryParameter(cont, fs, company)) {
      return;
    }
    List userInOnProjList = this._projectIF.getProjectsByUser(company.getCompanyKey(), user);
    List userInOnMeetingInstanceBasesList = this.marsIF.getMeetingInstanceBasesByUserKey(user.getUserKey());
    // Admins also see the company doc center as one of their projects, when it exists.
    if (user.isAdmin()) {
      if (userInOnProjList == null) {
        userInOnProjList = new ArrayList();
      }
      ProjectBase docCenter = this._projectIF.getCompanyDocCenter(company.getCompanyKey());
      if (docCenter != null) {
        userInOnProjList.add(docCenter);
      }
    }
    List applyRecordList = new LinkedList();
    // Keys are the negated request keys, so the TreeMap lists the newest request key first and a
    // request found through two sources appears once. For example, keys 10, 12 and 11 come out as
    // 12, 11, 10.
    TreeMap sortMap = new TreeMap();
    // stateKeyList is read before any widening, so the filter below uses the user's own selection.
    List stateKeyList = CtuUtil.makeTokens(fs.getValue("consult_state"), ",");
    if (stateKeyList.contains("4") && !stateKeyList.contains("1")) {
      forQueryFs.put("consult_state", fs.getValue("consult_state") + ",1");
    }
    Object it = userInOnProjList.iterator();
    while (((Iterator) it).hasNext()) {
      ProjectBase projbase = (ProjectBase) ((Iterator) it).next();
      if (projbase.getProjOwnerKey() == user.getUserKey()) {
        List requestList = this._knowledgeIF.findReqForViewingByProj(company, projbase.getProjObjKey(), forQueryFs);
        if ((requestList != null) && (requestList.size() > 0)) {
          for (int i = 0; i < requestList.size(); i++) {
            ReqForViewing req = (ReqForViewing) requestList.get(i);
            sortMap.put(-1 * req.getRequestObjKey(), req);
          }
        }
      }
    }
    for (it = userInOnMeetingInstanceBasesList.iterator(); ((Iterator) it).hasNext();) {
      MeetingInstanceBase meetingInstanceBase = (MeetingInstanceBase) ((Iterator) it).next();
      if (meetingInstanceBase.getHost() == user.getUserKey()) {
        List requestList = this._knowledgeIF.findReqForViewingByObjKey(company, meetingInstanceBase.getInstanceID(), forQueryFs);
        if ((requestList != null) && (requestList.size() > 0)) {
          for (int i = 0; i < requestList.size(); i++) {
            ReqForViewing req = (ReqForViewing) requestList.get(i);
            sortMap.put(-1 * req.getRequestObjKey(), req);
          }
        }
      }
    }
    if (user.isAdmin()) {
      List requestList = this._knowledgeIF.findReqForViewingByProj(company, 0, forQueryFs);
      if ((requestList != null) && (requestList.size() > 0)) {
        for (int i = 0; i < requestList.size(); i++) {
          ReqForViewing req = (ReqForViewing) requestList.get(i);
          sortMap.put(-1 * req.getRequestObjKey(), req);
        }
      }
    }
    applyRecordList.addAll(sortMap.values());
    it = applyRecordList.iterator();
    while (((Iterator) it).hasNext()) {
      ReqForViewing reqForViewing = (ReqForViewing) ((Iterator) it).next();
      // A record is kept when its status is selected and it isn't granted, or when it is granted,
      // not expired and state "1" is selected, or when it is expired and "4" is selected. With
      // only "4" chosen, a granted unexpired record is dropped and an expired one is kept.
      if (!(((stateKeyList.contains(reqForViewing.getStatus() + "")) && (!reqForViewing.isGranted()))
              || ((reqForViewing.isGranted()) && (!reqForViewing.isExpired()) && (stateKeyList.contains("1")))
              || ((reqForViewing.isExpired()) && (stateKeyList.contains("4"))))) {
        ((Iterator) it).remove();
      }
    }
    cont.put("isHistory", Boolean.valueOf(true));
    cont.put("applyRecordList", applyRecordList);
    cont.put("keyToProjMap", this._knowledgeIF.getProjKeyToProjBaseMap(company));
    // Stored under both keys, so validation errors show this list and an approval post after a
    // history query acts on it.
    this.session.setAttribute(cont, domainID, "historyQueryApplyRecordList", applyRecordList);
    this.session.setAttribute(cont, domainID, "allApplyReqForViewingList", applyRecordList);
    TMWMUtil.setFormSetting(cont, fs);
    TMWMUtil.setDisplay(cont, null, "km_query_co_history", "km_query_co_history");
  }

  /**
   * Opens the object behind a granted viewing request for its applicant. The object is loaded by
   * its type code; the request's project is loaded where the template needs it.
   */
  private void viewApplyCheckOutVerifiedDoc(WebContext cont) throws ServerException {
    Company company = TMWMUtil.getCompany(cont);
    checkAuthorityToKnowledgeManagement(company);
    String domainID = TMWMUtil.getDomain(cont).getDomainID();
    User user = TMWMUtil.getUser(cont);
    FormSetting fs = new FormSetting(cont.getRequest());
    int searchType = fs.getInt("objType", -1);
    int objKey = fs.getInt("objKey", -1);
    int reqForViewingKey = fs.getInt("request_for_viewing_key", -1);
    if ((searchType == -1) || (objKey == -1) || (reqForViewingKey == -1)) {
      throw new InvalidParameterServerException("invalid objKey/objType/reqForViewingKey");
    }
    Optional<ReqForViewing> reqForViewing = this._knowledgeIF.getReqForViewingByReqForViewingKey(company, reqForViewingKey);
    if (!reqForViewing.isPresent()) {
      throw new InvalidParameterServerException("invalid reqForViewingKey");
    }
    // The request must be granted, not expired, created by this user, and for exactly the objKey
    // and objType asked for; otherwise access is refused.
    if ((!Boolean.valueOf(reqForViewing.get().isGranted()).booleanValue()) || (reqForViewing.get().isExpired())
        || (reqForViewing.get().getCreatedBy() != user.getUserKey()) || (reqForViewing.get().getObjKey() != objKey)
        || (reqForViewing.get().getObjType() != searchType)) {
      throw new AccessViolationServerException("user " + user.getUserID() + " is not allowed to access this doc");
    }
    Object anyClassObject = null;
    Project project = null;
    try {
      // Types not listed, and loads that fail, leave the object null, and the finally block turns
      // that into InvalidParameterServerException.
      switch (searchType) {
        case 1:
          anyClassObject = this._projectIF.getProject(company, objKey);
          break;
        case 2:
          anyClassObject = this._topicIF.getTopic(company, objKey);

          project = this._projectIF.getProject(company, ((ReqForViewing) reqForViewing.get()).getProjObjKey());
          break;
        case 3:
          // A task also brings the state definitions for its user-defined attribute set in the
          // request's project, and whether the user can manage that project.
          anyClassObject = this._taskIF.getTask(company, objKey);
          int udaSet = ((Task) anyClassObject).getTaskBase().getUdaSet();
          project = this._projectIF.getProject(company, ((ReqForViewing) reqForViewing.get()).getProjObjKey());
          List stateDefs = this.taskFlowIF.loadStateDefs(project.getProjObjKey(), udaSet);
          UserProjRole userRo = this._projectIF.computeUserProjRole(project, user);
          cont.put("StateDefs", stateDefs);
          cont.put("canManage", Boolean.valueOf(userRo.canManage()));
          break;
        case 4:
          anyClassObject = this.docIF.getDoc(company, objKey);
          project = this._projectIF.getProject(company, ((ReqForViewing) reqForViewing.get()).getProjObjKey());
          break;
        case 5:
          anyClassObject = this.docIF.getDoc(company, objKey);
          project = this._projectIF.getProject(company, ((ReqForViewing) reqForViewing.get()).getProjObjKey());
          break;
        case 6:
          anyClassObject = this.docIF.getDoc(company, objKey);
          List subdocs = this.docIF.getDocsByParentKey(company, objKey);
          cont.put("SubdocList", subdocs);

          project = this._projectIF.getProject(company, ((ReqForViewing) reqForViewing.get()).getProjObjKey());
          break;
        case 7:
          anyClassObject = this.docIF.getDoc(company, objKey);
          project = this._projectIF.getProject(company, ((ReqForViewing) reqForViewing.get()).getProjObjKey());
          break;
        case 8:
          anyClassObject = this.docIF.getDoc(company, objKey);
          project = this._projectIF.getProject(company, ((ReqForViewing) reqForViewing.get()).getProjObjKey());
          break;
        case 9:
          anyClassObject = this._newsIF.getNews(company, objKey);
          break;
        case 10:
          anyClassObject = this._eventIF.getEvent(company, objKey);
          break;
        case 12:
          anyClassObject = this.bulletinIF.getBulletinPost(company.getCompanyKey(), user.getUserKey(), objKey);

          break;
        case 13:
        	anyClassObject = this.docIF.getDoc(company, objKey);
            project = this._projectIF.getProject(company, ((ReqForViewing) reqForViewing.get()).getProjObjKey());
            break;
        case 16:
          // Type 16 also loads the modification logs and attachments for the request's project key
          // and the object key.
          anyClassObject = this._docDeliveryIF.getDocDeliveryByDocDeliveryKey(company.getCompanyKey(), objKey);
          List<DocDeliveryModLog> docDeliveryModLogList = this._docDeliveryIF.loadDocDeliveryModLogs(company.getCompanyKey(),
              reqForViewing.get().getProjObjKey(), objKey);
          List<DocDeliveryAttachment> docDeliveryAttachments = this._docDeliveryIF.loadDocDeliveryAttachments(company.getCompanyKey(), reqForViewing.get().getProjObjKey(),
                  objKey, false);
          cont.put("docDeliveryModLogList", docDeliveryModLogList);
          cont.put("docDeliveryAttachments", docDeliveryAttachments);
          break;
        case 21:
          anyClassObject = this.marsIF.getMeetingInstance(objKey, company);
          break;
        case 24:
          anyClassObject = this.workSheetIF.getWorkSheet(company, objKey);
          break;
        case 26:
          Optional<WorkItem> result = this.iterationIF.getWorkItem(company.getCompanyKey(), objKey);
          if (result.isPresent()) {
            anyClassObject = result.get();
          }
          break;
        default:
          break;
      }
    } catch (Exception ex) {
      this._cat.warn("~accident~ view verified doc failed : " + ex.fillInStackTrace());
    } finally {
      if (anyClassObject == null) {
        this._cat.warn("~accident~ objKey : " + fs.getValue("objKey"));
        this._cat.warn("~accident~ searchType : " + fs.getValue("objType"));
        throw new InvalidParameterServerException("invalid objKey");
      }
    }
    // The latest security policy is attached only for documents, and only when the company has
    // optional feature 1004.
    if ((anyClassObject instanceof Doc) && (company.withOptionalFeature(1004))) {
      DocSecurityPolicy docSecurityPolicy = this.docIF.getRecentPolicyByDoc(company, project, (Doc) anyClassObject);
      if (docSecurityPolicy != null) {
        cont.put("docSecurityPolicy", docSecurityPolicy);
      }
    }
    cont.put("Printable", Boolean.valueOf(true));
    cont.put("objType", Integer.valueOf(searchType));
    cont.put("object", anyClassObject);
    cont.put("project", project);
    cont.put("KnowledgeRoot", this._knowledgeIF.getKnowledgeRoot(company, user));
    TMWMUtil.setFormSetting(cont, fs);
    TMWMUtil.setDisplay(cont, null, "km_view_verified_doc", "km_view_verified_doc");
  }

  /**
   * Shows the knowledge tree with each node's policy; it needs the KM module and the km_map role.
   */
  private void viewDocSecurityPolicy(WebContext cont) throws ServerException {
    Company company = TMWMUtil.getCompany(cont);
    User user = TMWMUtil.getUser(cont);
    FormSetting fs = new FormSetting(cont.getRequest());
    checkAuthorityToKnowledgeManagement(company, user);
    KnowledgeRoot knowTreeRoot = this._knowledgeIF.getKnowledgeRoot(company, user);
    cont.put("knowTreeRoot", knowTreeRoot);
    TMWMUtil.setFormSetting(cont, fs);
    TMWMUtil.setDisplay(cont, null, "km_map", "km_view_doc_security_policy");
  }

  /**
   * Shows the form for assigning policies to nodes and ordering policies. It gives the template
   * both the loaded list and the list sorted by sequence number.
   */
  private void updateDocSecurityPolicy(WebContext cont) throws ServerException {
    Company company = TMWMUtil.getCompany(cont);
    User user = TMWMUtil.getUser(cont);
    FormSetting fs = new FormSetting(cont.getRequest());
    checkAuthorityToKnowledgeManagement(company, user);
    KnowledgeRoot knowTreeRoot = this._knowledgeIF.getKnowledgeRoot(company, user);
    cont.put("knowTreeRoot", knowTreeRoot);
    List<DocSecurityPolicy> docSecurityPolicyList = this._docSecurityIF.loadDocSecurityPolicies(null, company.getCompanyKey(), false, false);
    cont.put("docSecurityPolicyList", docSecurityPolicyList);
    List<DocSecurityPolicy> sortedDocSecurityPolicyList = this._docSecurityIF.sortDocSecurityPolicyBySeqNo(docSecurityPolicyList);
    cont.put("sortedDocSecurityPolicyList", sortedDocSecurityPolicyList);
    TMWMUtil.setFormSetting(cont, fs);
    TMWMUtil.setDisplay(cont, null, "km_map", "km_update_doc_security_policy");
  }

  /**
   * Saves a policy for every knowledge node and the posted order of policies, then forwards to the
   * policy view.
   */
  private void doUpdateDocSecurityPolicy(WebContext cont) throws ServerException, SkipTemplateException {
    Company company = TMWMUtil.getCompany(cont);
    User user = TMWMUtil.getUser(cont);
    FormSetting fs = new FormSetting(cont.getRequest());
    checkAuthorityToKnowledgeManagement(company, user);
    KnowledgeRoot knowTreeRoot = this._knowledgeIF.getKnowledgeRoot(company, user);
    List knowledgeList = knowTreeRoot.getAllKnowledgeNodes();
    Iterator it = null;
    it = knowledgeList.iterator();
    TreeNode node = null;
    Knowledge know = null;
    int docSecurityPolicyKey = 0;
    while (it.hasNext()) {
      node = (TreeNode) it.next();
      know = (Knowledge) node.getValue();
      // Each node reads selectedDocSecurityPolicyKey followed by its key, so
      // selectedDocSecurityPolicyKey15=3 gives node 15 policy 3. A node with no such field is
      // saved with 0.
      docSecurityPolicyKey = fs.getInt("selectedDocSecurityPolicyKey" + know.getKnowledgeObjKey(), 0);
      // Every other field is written back unchanged, so only the policy key differs.
      this._knowledgeIF.updateKnowledge(know.getCompanyKey(), know.getKnowledgeObjKey(), know.getParentObjKey(), know.getSeqNO(), know.getName(), know.getDescription(),
              know.isArchived(), docSecurityPolicyKey);
    }
    Map<Integer, Integer> policyObjKeyM2ExpectedSeqNo = new HashMap();
    // Fields named seq plus digits map a policy key to its wanted position, so seq8=2 asks for
    // policy 8 at position 2.
    for (String name : (Set<String>) fs.keySet()) {
      if (name.trim().matches("^seq\\d+$")) {
        int policyObjKey = Integer.parseInt(name.replaceAll("seq", ""));
        int expectedSeqNo = fs.getInt(name, 0);
        policyObjKeyM2ExpectedSeqNo.put(Integer.valueOf(policyObjKey), Integer.valueOf(expectedSeqNo));
      }
    }
    this._docSecurityIF.refreshDocSecurityPolicySeqNoByExpectedSeqNo(null, company.getCompanyKey(), policyObjKeyM2ExpectedSeqNo);
    TMWMUtil.setFormSetting(cont, fs);
    // Forwarding runs the view handler in the same request, so the page shows the saved state.
    this.rm.forwardRequest(cont, "km_view_doc_security_policy");
  }

  /**
   * Runs or pages a search limited to the company doc center, with query_item "4". The apply
   * button is never shown.
   */
  private void showDocFulltextSearch(WebContext cont) throws ServerException {
    Company company = TMWMUtil.getCompany(cont);
    User user = TMWMUtil.getUser(cont);
    FormSetting fs = new FormSetting(cont.getRequest());
    String domainID = TMWMUtil.getDomain(cont).getDomainID();
    int recordNumPerPage = this.app.getRecordsPerPage();
    int pageNum = fs.getInt("page", -1);
    boolean isPage = pageNum > 0;
    fs.putString("query_scope", String.valueOf(company.getDocCenterObjKey()));
    fs.put("query_item", "4");
    List<CtuSearchDocument> list;
    if (isPage) {
      fs = (FormSetting) this.session.getAttribute(cont, domainID, "fs");
      list = (List<CtuSearchDocument>) this.session.getAttribute(cont, domainID, "textSearchList");
    } else {
      list = this.searchIF.advancedSearch(company, user, fs);
      pageNum = 1;
    }

    if (list == null || list.isEmpty()) {
      TMWMUtil.setFormSetting(cont, fs);
      TMWMUtil.setDisplay(cont, null, "doc_base", "doc_center_search_show");
      return;
    }

    // Permissions are checked on the whole list once, at search time; pages reuse that checked
    // list.
    if(!isPage) {
      this.searchIF.checkSearchResultPermission(list, user);
    }
    List<CtuSearchDocument> resultList = CtuWMUtil.makePage(list, pageNum, recordNumPerPage);
    int totalPages = CtuWMUtil.calculateTotalPages(list, recordNumPerPage);
    String queryStr = fs.getValue("query");
    cont.put("list", list);
    cont.put("resultList", resultList);
    cont.put("pageNum", pageNum);
    cont.put("recordNumPerPage", recordNumPerPage);
    cont.put("queryStr", queryStr);
    cont.put("totalPages", totalPages);
    cont.put("has_apply_button", false);
    this.session.setAttribute(cont, domainID, "fs", fs);
    cacheSearchResultPageData(cont, list, resultList, pageNum, queryStr, recordNumPerPage, totalPages, false);
    TMWMUtil.setFormSetting(cont, fs);
    TMWMUtil.setDisplay(cont, null, "doc_base", "doc_center_search_show");
  }

  /**
   * Runs or pages a search of the organization structure and builds, for each result on the page,
   * the path of parent organization names.
   */
  private void showObsFulltextSearch(WebContext cont) throws ServerException {
    Company company = TMWMUtil.getCompany(cont);
    User user = TMWMUtil.getUser(cont);
    FormSetting fs = new FormSetting(cont.getRequest());
    String domainID = TMWMUtil.getDomain(cont).getDomainID();
    int recordNumPerPage = this.app.getRecordsPerPage();
    int pageNum = fs.getInt("page", -1);
    boolean isChangePage = pageNum > 0;
    List<CtuSearchDocument> list = new ArrayList();

    if (isChangePage) {
      // On a page request the saved form is restored before orgType is read, so the menu stays the
      // one the search began under.
      fs = (FormSetting) this.session.getAttribute(cont, domainID, "fs");
      list = (List<CtuSearchDocument>) this.session.getAttribute(cont, domainID, "textSearchList");
    }

    // orgType 1 and 2 each pick their own menu; any other value uses the default one.
    int orgType = fs.getInt("orgType", 0);
    String menuTag = "rm_obs_show";
    if (orgType == 1) {
      menuTag = "om_vendor_obs_show";
    } else if (orgType == 2) {
      menuTag = "om_customer_obs_show";
    }
    String queryString = fs.getValue("queryCod");
    if (!isChangePage) {
      pageNum = 1;
      list = this._knowledgeIF.searchObs(company, user, orgType, queryString);
    }

    // There is no empty-result shortcut here; the page and total are computed on whatever list the
    // search or cache gave.
    List<CtuSearchDocument> resultList = CtuWMUtil.makePage(list, pageNum, recordNumPerPage);
    int totalPages = CtuWMUtil.calculateTotalPages(list, recordNumPerPage);

    JSONObject pathString = new JSONObject();
    JSONObject orgParentName = new JSONObject();
    JSONObject userParentName = new JSONObject();
    resultList.forEach(item -> {
      List<String> parentsName = new ArrayList<>();
      // The parent chain is walked up until key 0 or a parent that can't be loaded. Names are put
      // in front each time, so the path reads from the top down. For example, item under B under A
      // gives [A, B].
      int currentParentKey = item.getParentObjKey();
      while (currentParentKey != 0) {
        OrganizationBase parent = this.organizationIF.getOrganizationBase(company.getCompanyKey(), currentParentKey);
        if (parent == null) {
          break;
        }
        parentsName.add(0, parent.getName());
        currentParentKey = parent.getParentObjKey();
      }
      // For orgType 0 the company name is added in front, giving "company \ A \ B".
      if (orgType == 0) {
        parentsName.add(0, company.getCompanyName());
      }
      // Paths are kept only for result types 22 and 23, in separate maps keyed by the result's
      // key.
      if (item.getType() == 22) {
        orgParentName.put(Integer.toString(item.getObjKey()), String.join(" \\ ", parentsName));
      }
      if (item.getType() == 23) {
        userParentName.put(Integer.toString(item.getObjKey()), String.join(" \\ ", parentsName));
      }
    });
    // The template looks up a path by type ("22" or "23") and then by result key.
    pathString.put(Integer.toString(22), orgParentName);
    pathString.put(Integer.toString(23), userParentName);
    cont.put("list", list);
    cont.put("orgType", orgType);
    cont.put("resultList", resultList);
    cont.put("pageNum", pageNum);
    cont.put("recordNumPerPage", recordNumPerPage);
    cont.put("queryStr", queryString);
    cont.put("totalPages", totalPages);
    cont.put("pathString", pathString);
    this.session.setAttribute(cont, domainID, "fs", fs);
    cacheSearchResultPageData(cont, list, resultList, pageNum, queryString, recordNumPerPage, totalPages, false);
    TMWMUtil.setFormSetting(cont, fs);
    TMWMUtil.setDisplay(cont, null, menuTag, "rm_obs_search_show");
  }
}
