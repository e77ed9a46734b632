package com.fenmetia.tm.servlet.asp;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.servlet.RequestDispatchManager;
import com.fenmetia.framework.servlet.SkipTemplateException;
import com.fenmetia.framework.servlet.VirtualSession;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Doc;
import com.fenmetia.tm.data.DocServer;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.Task;
import com.fenmetia.tm.data.Topic;
import com.fenmetia.tm.data.TopicBase;
import com.fenmetia.tm.data.TreeNode;
import com.fenmetia.tm.data.TreeRoot;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.server.DocIF;
import com.fenmetia.tm.server.NotifierIF;
import com.fenmetia.tm.server.ObjIF;
import com.fenmetia.tm.server.ObjIFImpl;
import com.fenmetia.tm.server.PdfWaterMarkIF;
import com.fenmetia.tm.server.ProjectIF;
import com.fenmetia.tm.server.ProjectPath;
import com.fenmetia.tm.server.TopicIF;
import com.fenmetia.tm.server.UserIF;
import com.fenmetia.tm.servlet.TMWMUtil;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Controller;
import org.webmacro.servlet.WebContext;

/**
 * Spring controller for project document pages. It prepares the document send-mail forms, sends
 * the mail, and fills WebContext values and session settings that the templates read.
 */
@Controller
public class ProjectDocWIF {

    private static final Logger _cat = LoggerFactory.getLogger(ProjectDocWIF.class);

    @Autowired
    private VirtualSession session;
    @Autowired
    @Qualifier("ASP")
    private RequestDispatchManager rm;
    @Autowired
    private DocIF docIF = null;
    @Autowired
    private NotifierIF _notifierIF = null;
    @Autowired
    private TopicIF topicIF = null;
    @Autowired
    private ProjectIF projectIF = null;
    @Autowired
    private UserIF userIF = null;
    @Autowired
    private ObjIF objIF;
    @Autowired
    private PdfWaterMarkIF pdfWaterMarkIF;

    /**
     * Sets three template flags from the given docs. Each flag is true if at least one doc
     * matches, and all three are false for an empty list. "usedDocServerID" is put only when the
     * company has the distributed doc service module and a default download server is found.
     */
    private void setDocStatusForKendoPage(WebContext cont, Company company, User user,
                                          List<Doc> docs) throws ServerException {
        boolean anyDocIsRequiredDoc = false;
        boolean anyDocIsExternalDoc = false;
        boolean anyDocIsLossInfo = false;
        for (Doc doc : docs) {
            if (doc.isRequired()) {
                anyDocIsRequiredDoc = true;
            }
            if (company.hasDistributedDocServiceModule()) {
                String usedDocServerID = null;
                // This lookup runs once per doc inside the loop, not once per call.
                DocServer usedDocServer = userIF.getDownloadDefaultDocServer(company, user, cont, session);
                if (usedDocServer != null) {
                    usedDocServerID = usedDocServer.getServerId();
                    cont.put("usedDocServerID", usedDocServerID);
                    if (doc.isExternalDoc(usedDocServerID)) {
                        anyDocIsExternalDoc = true;
                    }
                }

            }

            if (doc.hasInvalidSdaOrUda()) {
                anyDocIsLossInfo = true;
            }

        }

        cont.put("anyDocIsRequiredDoc", anyDocIsRequiredDoc);
        cont.put("anyDocIsExternalDoc", anyDocIsExternalDoc);
        cont.put("anyDocIsLossInfo", anyDocIsLossInfo);

    }

    /**
     * Returns the project's object key first, then every node key in the tree's own order, so the
     * list always has at least one entry.
     */
    private List<Integer> getTreeNodeKeyList(Project project,
                                             TreeRoot treeRoot) {
        List<Integer> result = new ArrayList<Integer>();
        List<TreeNode> treeNodeList = treeRoot.getAllNodesInOrder();
        result.add(project.getProjObjKey());
        for (TreeNode node : treeNodeList) {
            result.add(node.getNodeKey());
        }
        return result;
    }

    /**
     * Works out the object key and level for the current path and returns them under "objKey" and
     * "level". Precedence: an explicit "objKey" form value, then the path's task (level 3), then
     * its doc-holding topic (level 2), then the project (level stays as the form gave it, default
     * 1).
     */
    private Map<String, Integer> getNewProjectPathObjKey(WebContext cont,
                                                         boolean bPressedDocCategory, int nRealDocCategory) throws ServerException {
        User user = TMWMUtil.getUser(cont);
        Company company = TMWMUtil.getCompany(cont);

        Map<String, Integer> result = new HashMap<String, Integer>();
        boolean isDocBase = this.isDocBase(cont);
        FormSetting fs = new FormSetting(cont.getRequest());
        ProjectPath p = ProjectPath.getCachedProjectPath(cont, this.session, true, isDocBase);
        int level = fs.getInt("level", 1);
        int objKey = fs.getInt("objKey", 0);
        if (objKey == 0) {
            Task t = p.getTask();
            if (t != null) {
                objKey = t.getTaskObjKey();
                level = 3;
            } else {
                Topic tp = p.getDocHoldingTopic();
                if (tp != null) {
                    objKey = tp.getTopicObjKey();
                    level = 2;
                } else {
                    objKey = p.getProjObjKey();
                }
            }
        }

        // Pressing a doc category always moves back to the project at level 1, overriding the
        // choice above.
        if (bPressedDocCategory) {
            Project tempProj = p.getProject();
            objKey = tempProj.getProjObjKey();
            level = 1;
        }

        // In category 999, the key must point at a doc-holder topic. Anything that is not a type-2
        // object, or is a topic that is not a doc holder, is replaced by the project's doc-holding
        // root. If there is no root, the key is left unchanged.
        if (nRealDocCategory == 999) {
            level = 2;

            int nParentType = this.objIF.getObjType(company.getCompanyKey(), objKey);
            boolean bSwitchObjKeyToDocHolder = false;
            if (nParentType != 2) {
                bSwitchObjKeyToDocHolder = true;
            } else {
                Topic docholder = this.topicIF.getTopic(company, objKey);
                if (!docholder.getTopicBase().isDocHolder()) {
                    bSwitchObjKeyToDocHolder = true;
                }
            }

            if (bSwitchObjKeyToDocHolder) {
                TopicBase dhRoot = this.docIF.getDocHoldingRoot(p.getProject());
                if (dhRoot != null) {
                    objKey = dhRoot.getTopicObjKey();
                }
            }
        }

        if (nRealDocCategory == 999) {
            if (p.isProjDocHolder()) {
                this.session.setAttribute(cont, TMWMUtil.getDomain(cont).getDomainID(), p.getProjObjKey() + user.getUserKey()
                        + "doc_category_for_doc_holder", Integer.toString(objKey));
            }

            // A value stored in the session overrides the computed key. If that value is blank,
            // the computed key is stored instead. If it cannot be parsed as a number, the computed
            // key is kept.
            String strDocHolderObjId = (String) this.session.getAttribute(cont,
                    TMWMUtil.getDomain(cont).getDomainID(),
                    p.getProjObjKey()
                            + "doc_category_for_doc_holder");
            if (strDocHolderObjId == null || strDocHolderObjId.trim().isEmpty()) {
                session.setAttribute(cont, TMWMUtil.getDomain(cont).getDomainID(),
                        p.getProjObjKey() + user.getUserKey()
                                + "doc_category_for_doc_holder",
                        Integer.toString(objKey));
            } else {
                try {
                    objKey = Integer.parseInt(strDocHolderObjId);
                } catch (NumberFormatException npe) {
                    // do nothing
                }
            }
        }

        result.put("objKey", objKey);
        result.put("level", level);

        return result;
    }

    /**
     * The request value wins and is written back to the session. Without it, the session value is
     * used and copied into fs. On the very first visit "N" is stored in both. Only the exact
     * string "Y" turns the option on.
     */
    private boolean isShowAllDoc(WebContext cont, Company company, FormSetting fs) {
        boolean isShowAllDoc = fs.getValue("show_all_doc", "N").equals("Y");
        if (!fs.containsKey("show_all_doc")) {
            String showAllDoc = (String) this.session.getAttribute(cont,
                    company.getDomainId(), "show_all_doc");
            if (showAllDoc == null) {
                this.session.setAttribute(cont, company.getDomainId(),
                        "show_all_doc", "N");
                fs.put("show_all_doc", "N");
            } else {
                isShowAllDoc = showAllDoc.equals("Y");
                fs.put("show_all_doc", showAllDoc);
            }
        } else {
            this.session.setAttribute(cont, company.getDomainId(),
                    "show_all_doc", fs.getValue("show_all_doc", "N"));
        }
        return isShowAllDoc;
    } // isShowAllDoc

    /**
     * Returns three values. [0] is 1 when this request changed the category. [1] is the category
     * number. [2] equals [1], except that 999 becomes 0. For three-tier projects, the category is
     * kept in the session per path project key. Otherwise it is kept per "pkey". Drawing-list and
     * other-view requests take it from the doc's parent UDA set, and any other request takes it
     * from the form, defaulting to "0".
     */
    private int[] processParameterDocCategory(WebContext cont, Company company, FormSetting fs, boolean isDocBase) throws ServerException {
        int[] nResult = new int[3];
        if (fs.containsKey("pkey")) {
            this.projectIF.getProject(company,
                    fs.getInt("pkey", 0));
        }
        // The path must be computed before the cached copy is read on the next line.
        this.projectIF.computeProjectPath(cont, this.session, fs, false);
        ProjectPath pp = ProjectPath.getCachedProjectPath(cont, this.session, true, isDocBase);
        String strChangeDocCategory = fs.getValue("change_doc_category", "N");
        String strDocCategory = "";
        if (pp != null
                && pp.getProject().getProjBase().isThreeTier()) {
            if (strChangeDocCategory.equalsIgnoreCase("Y")) {
                this.session.setAttribute(cont, company.getDomainId(),
                        pp.getProjObjKey() + "doc_category",
                        fs.getValue("doc_category"));
                nResult[0] = 1;
            }
            strDocCategory = (String) this.session.getAttribute(cont,
                    company.getDomainId(), pp.getProjObjKey()
                            + "doc_category");
            // If no category is stored for this project, 0 is used.
            if (strDocCategory == null || strDocCategory.trim().isEmpty()) {
                strDocCategory = String.valueOf(0);
            }
        } else if (fs.containsKey("pkey")) {
            if (strChangeDocCategory.equalsIgnoreCase("Y")) {
                this.session.setAttribute(cont, company.getDomainId(),
                        fs.getInt("pkey", 0) + "doc_category",
                        fs.getValue("doc_category"));
                nResult[0] = 1;
            }
            strDocCategory = (String) this.session.getAttribute(cont,
                    company.getDomainId(),
                    fs.getInt("pkey", 0)
                            + "doc_category");
            if (strDocCategory == null
                    || strDocCategory.trim().isEmpty()) {
                strDocCategory = String.valueOf(0);
            }
        } else if (fs.containsKey("isDrawingList")) {
            int docKey = fs.getInt("docObjKey", -1);
            Doc doc = this.docIF.getDoc(company, docKey);
            strDocCategory = "" + doc.getDocParentUdaSet();
            cont.put("isFromDrawingList", true);
        } else if (fs.getBool("isOtherView")) {
            int docKey = fs.getInt("dkey", -1);
            Doc doc = this.docIF.getDoc(company, docKey);
            strDocCategory = "" + doc.getDocParentUdaSet();
            cont.put("isOtherViewDoc", true);
        } else {
            strDocCategory = fs.getValue("doc_category", "0");
        }

        // A non-numeric "doc_category" makes parseInt throw NumberFormatException out of this
        // method.
        nResult[1] = Integer.parseInt(strDocCategory);
        nResult[2] = nResult[1];
        // 999 is the doc holder category
        if (nResult[1] == 999) {
            // Marks the form so later steps treat this request as a doc-holder request.
            fs.put("isDocHolder", "Y");
            nResult[2] = 0;
        }
        return nResult;
    }

    /**
     * Builds the send-mail form for the newest version of a doc. Project, topic and task parents
     * each put different labels into the context. Cancel forwards to the menu page, and users
     * below the doc-center class level get an access warning instead of the form.
     */
    private void sendDocMail(WebContext cont) throws ServerException, SkipTemplateException {
        if (this.isCancel(cont)) {
            this.rm.forwardRequest(cont, this.getRedirectMenuTag(cont));
            return;
        }
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        FormSetting fs = new FormSetting(cont.getRequest());
        boolean isDocBase = this.isDocBase(cont);
        if (isDocBase && !company.checkDocCenterAccessByUserClassLevel(user.getClassLevel())) {
            TMWMUtil.setWarning(cont, "msg.access_violation");
            TMWMUtil.setDisplay(cont,
                    null, null, "warning");
            return;
        }

        Doc doc = computeDoc(company, fs);

        // get the newest version of the doc
        int companyKey = company.getCompanyKey();
        // The form always describes the latest version, even if an older version key was
        // requested.
        doc = this.docIF.computeLatestDoc(companyKey, doc);

        CtuResourceBundle rb = user.getResourceBundle();
        int parentObjKey = doc.getParentObjKey();
        Object parent = objIF.getObject(company, parentObjKey);
        int parentObjType = ObjIFImpl.getObjType(parent);
        if (parent == null) {
            throw new ServerException(String.format(
                    "Doc %d has no parent %d available",
                    doc.getDocObjKey(), doc.getParentObjKey()));
        }
        if (parentObjType == 1) {
            Project project = (Project) parent;
            cont.put("Project", project);
        } else if (parentObjType == 2) {
            Topic topic = (Topic) parent;
            int projObjKey = topic.getTopicBase().getProjObjKey();
            Project project = this.projectIF.getProject(company, projObjKey);
            String topicLabel = project.getProjBase().getTopicLabel();
            if (topicLabel.isEmpty()) {
                topicLabel = rb.getString("wm.label.topic");
            }
            String topicSummary = topic.getTopicBase().getTopicSummary();

            if (topic.getTopicBase().isDocHolder()) {
                topicLabel = rb.getString("wm.label.project_directory");
                // A doc-holder topic with sequence number 999 or summary "DOC_HOLDER_ROOT" is
                // shown as the project's doc holder, not by its own summary.
                if (topic.getTopicBase().getSeqNo() == 999
                        || topic.getTopicBase().getTopicSummary().equals("DOC_HOLDER_ROOT")) {
                    topicSummary = rb
                            .getString("wm.label.project_doc_holder");
                }

            }

            cont.put("Project", project);
            cont.put("Topic", topic);
            cont.put("TopicCaption", topicLabel);
            cont.put("TopicSummary", topicSummary);

        } else if (parentObjType == 3) {
            Task task = (Task) parent;
            int projObjKey = task.getTaskBase().getProjObjKey();
            int udaSet = task.getTaskBase().getUdaSet();
            Project project = this.projectIF.getProject(company, projObjKey);
            String taskLabel = project.getProjBase().getTaskLabel(udaSet);
            if (taskLabel.isEmpty()) {
                taskLabel = rb.getString("wm.label.task_level_" + udaSet);
            }

            cont.put("Project", project);
            cont.put("Task", task);
            cont.put("TaskLabel", taskLabel);
        }

        if (this.pdfWaterMarkIF.isDocPDFConfidential(doc)) {
            cont.put("pdfConfidential", true);
        }


        ProjectPath pp = new ProjectPath(company, user, doc);
        ProjectPath.initUDA234Task(cont, pp, this.session);

        // The path is cached so that the later send step and the folder lookup see the same
        // project context.
        ProjectPath.cacheProjectPath(cont, this.session, pp, pp.isCrossProjDocHolder());

        List<Doc> folders = this.docIF.getDocFoldersWithAuthentication(pp, company, user, parentObjKey, 0);
        cont.put("Folders", folders);

        doc.toFormSetting(fs);
        cont.put("Doc", doc);


        boolean isNews = false;
        cont.put("IsNews", isNews);

        cont.put("action", "pd_do_send_mail");
        boolean mailBoolean = false;
        cont.put("MailBoolean", mailBoolean);
        cont.put("isDocBase", isDocBase);

        // Two-tier callers load this form by AJAX.
        if (fs.getBool("is_two_tier")) {
            TMWMUtil.markAsAjaxPage(cont);
        }

        TMWMUtil.setFormSetting(cont, fs);
        this.displayDoc(cont, "pd_send_mail");


    }

    /**
     * Same flow as sendDocMail, but it renders the document-center template and does not set the
     * "pdfConfidential" flag.
     */
    private void sendDocMailForDocumentCenter(WebContext cont) throws ServerException, SkipTemplateException {
        if (this.isCancel(cont)) {
            this.rm.forwardRequest(cont, this.getRedirectMenuTag(cont));
            return;
        }
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        FormSetting fs = new FormSetting(cont.getRequest());
        boolean isDocBase = this.isDocBase(cont);
        if (isDocBase && !company.checkDocCenterAccessByUserClassLevel(user.getClassLevel())) {
            TMWMUtil.setWarning(cont, "msg.access_violation");
            TMWMUtil.setDisplay(cont,
                    null, null, "warning");
            return;
        }

        Doc doc = computeDoc(company, fs);

        // get the newest version of the doc
        int companyKey = company.getCompanyKey();
        doc = this.docIF.computeLatestDoc(companyKey, doc);

        CtuResourceBundle rb = user.getResourceBundle();
        int parentObjKey = doc.getParentObjKey();
        Object parent = objIF.getObject(company, parentObjKey);
        int parentObjType = ObjIFImpl.getObjType(parent);
        if (parent == null) {
            throw new ServerException(String.format(
                    "Doc %d has no parent %d available",
                    doc.getDocObjKey(), doc.getParentObjKey()));
        }
        if (parentObjType == 1) {
            Project project = (Project) parent;
            cont.put("Project", project);
        } else if (parentObjType == 2) {
            Topic topic = (Topic) parent;
            int projObjKey = topic.getTopicBase().getProjObjKey();
            Project project = this.projectIF.getProject(company, projObjKey);
            String topicLabel = project.getProjBase().getTopicLabel();
            if (topicLabel.isEmpty()) {
                topicLabel = rb.getString("wm.label.topic");
            }
            String topicSummary = topic.getTopicBase().getTopicSummary();

            if (topic.getTopicBase().isDocHolder()) {
                topicLabel = rb.getString("wm.label.project_directory");
                if (topic.getTopicBase().getSeqNo() == 999
                        || topic.getTopicBase().getTopicSummary().equals("DOC_HOLDER_ROOT")) {
                    topicSummary = rb
                            .getString("wm.label.project_doc_holder");
                }

            }

            cont.put("Project", project);
            cont.put("Topic", topic);
            cont.put("TopicCaption", topicLabel);
            cont.put("TopicSummary", topicSummary);

        } else if (parentObjType == 3) {
            Task task = (Task) parent;
            int projObjKey = task.getTaskBase().getProjObjKey();
            int udaSet = task.getTaskBase().getUdaSet();
            Project project = this.projectIF.getProject(company, projObjKey);
            String taskLabel = project.getProjBase().getTaskLabel(udaSet);
            if (taskLabel.isEmpty()) {
                taskLabel = rb.getString("wm.label.task_level_" + udaSet);
            }

            cont.put("Project", project);
            cont.put("Task", task);
            cont.put("TaskLabel", taskLabel);
        }


        ProjectPath pp = new ProjectPath(company, user, doc);
        ProjectPath.initUDA234Task(cont, pp, this.session);

        ProjectPath.cacheProjectPath(cont, this.session, pp, pp.isCrossProjDocHolder());

        List<Doc> folders = this.docIF.getDocFoldersWithAuthentication(pp, company, user, parentObjKey, 0);
        cont.put("Folders", folders);

        doc.toFormSetting(fs);
        cont.put("Doc", doc);


        boolean isNews = false;
        cont.put("IsNews", isNews);

        cont.put("action", "pd_do_send_mail");
        boolean mailBoolean = false;
        cont.put("MailBoolean", mailBoolean);
        cont.put("isDocBase", isDocBase);

        if (fs.getBool("is_two_tier")) {
            TMWMUtil.markAsAjaxPage(cont);
        }

        TMWMUtil.setFormSetting(cont, fs);
        this.displayDoc(cont, "pd_send_mail_for_document_center");


    }

    /**
     * Sends the doc by mail using the recipient fields from the form. Absent cc, bcc and hidden
     * fields are passed to the notifier as the literal defaults given here.
     */
    private void doSendDocMail(WebContext cont) throws ServerException, SkipTemplateException {
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        FormSetting fs = new FormSetting(cont.getRequest());
        boolean isDocBase = this.isDocBase(cont);
        boolean isTwoTier = fs.getBool("is_two_tier");
        fs.getInt("dkey", -1);
        Doc doc = computeDoc(company, fs);
        ProjectPath pp = new ProjectPath(company, user, doc);
        ProjectPath.initUDA234Task(cont, pp, this.session);
        ProjectPath.cacheProjectPath(cont, this.session, pp, isDocBase);

        try {
            String bcc = fs.getValue("bcc_email_list", "noValuehehe");
            String cc = fs.getValue("cc_email_list", "stillNoValuehehe");
            String hiddenCcEmailList = fs.getValue("hidden_cc_email_list", "nonecc");
            String hiddenBccEmailList = fs.getValue("hidden_bcc_email_list", "nonebcc");
            String emailTo = fs.getValue("mail_to", "");
            String extraEmailTo = fs.getValue("extra_email_list", "");
            String hiddenExtraEmailTo = fs.getValue("hidden_extra_email_list", "");
            String emailSubject = fs.getValue("subject", "");
            String emailContents = fs.getValue("email_contents", "");
            String emailFileType = fs.getValue("send_file_type", "");
            // The doc is read again by key, so the mail uses the stored state rather than the
            // form-built object.
            Doc mailDoc = this.docIF.getDoc(company, doc.getDocObjKey());
            this._notifierIF.emailDoc(company, user, pp, mailDoc, emailTo, emailSubject,
                    emailContents, extraEmailTo, 3,
                    hiddenExtraEmailTo, TMWMUtil.getLanguage(cont), emailFileType, bcc, cc, hiddenBccEmailList, hiddenCcEmailList);


        } catch (Exception e) {
            // For two-tier callers, a failure is returned as a JSON validation message and stops
            // here. For all others, it is only logged, and the flow continues to the done page.
            if (isTwoTier) {
                ValidationException ve = new ValidationException();
                ve.addMessage(e.getMessage());
                TMWMUtil.setResponseDataToJSONType(cont, ve);
                return;
            }

            _cat.warn("fail to send email notification for email doc", e);
        }

        this.displayDoc(cont, null);
        String menuTag = TMWMUtil.getMenuTag(cont);

        String forwardPage = makeForwardPageForMultiUDA(cont, pp, doc);

        // If no multi-UDA page is found, the continue button falls back to the current menu tag.
        if (forwardPage.trim().isEmpty()) {
            forwardPage = menuTag;
        }

        // Two-tier callers get an empty JSON response instead of the done message.
        if (isTwoTier) {
            TMWMUtil.setResponseDataToJSONType(cont, null);
            return;
        }

        TMWMUtil.setDoneMessage(cont,
                "msg.email_send_finish");
        TMWMUtil.setDoneButton(cont, 1,
                "button.continue", forwardPage);
    }//doSendDocMail

    /**
     * Returns the keys whose object type is 4 and removes them from the caller's list, so
     * docObjKeys is changed in place. Keys that fail to parse, or whose lookup throws, stay in the
     * list and are not returned.
     */
    private List<String> filterFolderKeys(Company company,
                                          List<String> docObjKeys) {
        LinkedList<String> dirDocKeys = new LinkedList<>();
        List<String> nonDirDocKeys = new LinkedList<>();
        for (String key : docObjKeys) {
            try {
                int k = Integer.parseInt(key);
                if (objIF.getObjType(company.getCompanyKey(), k) == 4) {
                    nonDirDocKeys.add(key);
                    continue;
                }
            } catch (Exception e) {
                continue;
            }
            dirDocKeys.add(key);
        }
        docObjKeys.removeAll(nonDirDocKeys);
        return nonDirDocKeys;
    }

}
