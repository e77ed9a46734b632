package com.fenmetia.tm.servlet.asp;
import com.fenmetia.framework.common.AccessViolationServerException;
import com.fenmetia.framework.common.InvalidParameterServerException;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.servlet.FormBean;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.servlet.RequestDispatchManager;
import com.fenmetia.framework.servlet.SkipTemplateException;
import com.fenmetia.framework.servlet.VirtualSession;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Doc;
import com.fenmetia.tm.data.DocConfidentiality;
import com.fenmetia.tm.data.DocSecurityPolicy;
import com.fenmetia.tm.data.DocVersionDef;
import com.fenmetia.tm.data.Domain;
import com.fenmetia.tm.data.KnowledgeRoot;
import com.fenmetia.tm.data.ModLog;
import com.fenmetia.tm.data.ProjDocVersionMapping;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.SdaDef;
import com.fenmetia.tm.data.StateInstance;
import com.fenmetia.tm.data.Task;
import com.fenmetia.tm.data.TaskBase;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.server.DocIF;
import com.fenmetia.tm.server.DocSecurityIF;
import com.fenmetia.tm.server.DocVersionIF;
import com.fenmetia.tm.server.KnowledgeIF;
import com.fenmetia.tm.server.MarsIF;
import com.fenmetia.tm.server.ObjIF;
import com.fenmetia.tm.server.ObjIFImpl;
import com.fenmetia.tm.server.PdfWaterMarkIF;
import com.fenmetia.tm.server.ProjectPath;
import com.fenmetia.tm.server.TaskFlowIF;
import com.fenmetia.tm.server.TaskIF;
import com.fenmetia.tm.server.UdaIF;
import com.fenmetia.tm.servlet.TMWMUtil;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Controller;
import org.webmacro.servlet.WebContext;

/**
 * The Web Interface for Project Document.
 *
 */

@Controller
public class ProjectDocWIF {

    @Autowired
    private VirtualSession session;
    @Autowired
    @Qualifier("ASP")
    private RequestDispatchManager rm;
    @Autowired
    private DocIF docIF = null;
    @Autowired
    private DocSecurityIF docSecurityIF = null;
    @Autowired
    private TaskIF taskIF = null;
    @Autowired
    private DocVersionIF _docVersionIF = null;
    @Autowired
    private TaskFlowIF _taskFlowIF = null;
    @Autowired
    private MarsIF marsIF = null;
    @Autowired
    private KnowledgeIF knowledgeIF;
    @Autowired
    private ObjIF objIF;
    @Autowired
    private UdaIF udaIF = null;
    @Autowired
    private PdfWaterMarkIF pdfWaterMarkIF;

    private void addDoc(WebContext cont)
            throws ServerException, SkipTemplateException {
        boolean isDocBase = isDocBase(cont);
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        FormSetting<FormBean> fs = new FormSetting(cont.getRequest());
        ProjectPath pp = null;
        boolean isTwoTier = fs.getBool("is_two_tier");
        if (isTwoTier) {
            int objKey = fs.getInt("objKey", -1);
            // A missing objKey defaults to -1 and is rejected here; zero is accepted.
            if (0 > objKey)
                throw new InvalidParameterServerException("miss objKey.");
            pp = new ProjectPath(company, user, objKey, isDocBase);
        } else
            pp = ProjectPath.getCachedProjectPath(cont, session, true,
                    isDocBase);
        Project project = pp.getProject();

        // This runs before the cancel check, so the parameters are processed on every call,
        // including cancels.
        processMultiUDAParameters(cont, pp, company, fs);
        if (isCancel(cont)) {
            String menuTag = getDocManagementMenu(cont);
            String forwardPage = menuTag;
            // Element 0 of the returned array is the uda set; a nonzero set sends the cancel back
            // to the task view instead of the doc menu.
            int[] aryMultiUDAParameters = processMultiUDAParameters(cont, pp, company, fs);
            int nUdaSet = aryMultiUDAParameters[0];
            if (nUdaSet != 0) {
                forwardPage = "p_view_task";
            }
            rm.forwardRequest(cont, forwardPage);
            return;
        }

        // A user without work rights may still add docs only to a doc-holder project, and only if
        // the company grants doc center access to their class level.
        if (!pp.canWork()) {
            if (!pp.getProject().getProjBase().isDocHolder()
                    || !company.checkDocCenterAccessByUserClassLevel(user.getClassLevel()))
                throw new AccessViolationServerException("user " + user.getUserKey()
                        + " cannot work on project " + pp.getProjObjKey());
        }

        cont.put("user", user);
        cont.put("pp", pp);
        Domain domain = TMWMUtil.getDomain(cont);
        String domainID = domain.getDomainID();
        String isDocHolder = fs.getValue("isDocHolder");
        if (StringUtils.isBlank(isDocHolder)) {
            isDocHolder = (String) session.getAttribute(cont, domainID,
                    "isDocHolder");
            if (isDocHolder == null) {
                isDocHolder = "";
            }
        }
        // A blank form value falls back to the session, so an earlier "Y" stays in force until a
        // request sends some other non-blank value, which stores "N".
        if (isDocHolder.equals("Y")) {
            cont.put("isDocHolder", "Y");
            fs.put("isDocHolder", "Y");
            session.setAttribute(cont, domainID, "isDocHolder", "Y");
        } else {
            session.setAttribute(cont, domainID, "isDocHolder", "N");
        }
        List<SdaDef> sdaDefs = udaIF.getSdaDefsBySdaSet(company, 0, 3);
        cont.put("sda_order", sdaDefs);
        // The session key is the project object key followed by "doc_category"; key 42 gives
        // "42doc_category".
        cont.put("DocCategory", session.getAttribute(cont,company.getDomainId(), 
        		pp.getProjObjKey()+"doc_category"));
        // With no doc_type, only the menu for choosing a type is shown. The uda_set and objKey
        // values below are still set.
        if (!fs.containsKey("doc_type")) {
            // display add doc menu
            TMWMUtil.setFormSetting(cont, fs);
            String menuTag = getDocManagementMenu(cont);
            TMWMUtil.setDisplay(cont, null, menuTag, "pd_add_doc");
        } else {
            int docType = fs.getInt("doc_type", -1);
            // types 7 and 99 are accepted besides the regular types 0..6
            if (0 > docType
                    || (docType != 99
                            && docType != 7)
                            && docType > 6) {
                throw new InvalidParameterServerException("invalid doc type "
                        + docType);
            }
            KnowledgeRoot kr = knowledgeIF.getKnowledgeRoot(company);
            cont.put("treeRoot", kr);
            List knowledgeKeyList = getKnowledgeKeyList(cont, company, pp);
            cont.put("knowledgeKeyList", knowledgeKeyList);
            if (pp.getProject().getProjBase().isDocVersionEnabled()) {
                List<DocVersionDef> allDocVersionDefs = _docVersionIF.loadAllDocVersionDefs(company);
                List<ProjDocVersionMapping> allProjDocVersionMapping = _docVersionIF.getAllProjDocVersionMappingOrDefaultVersionMapping(
                        company, pp.getProjObjKey(), allDocVersionDefs);
                Map<String, String> versionDefsKeyNameMap = _docVersionIF.getAllDocVersionDefKeyToNameMapping(
                        allDocVersionDefs);
                cont.put("allProjDocVersionMapping", allProjDocVersionMapping);
                cont.put("versionDefsKeyNameMap", versionDefsKeyNameMap);
                cont.put("defaultVersionDefs", allDocVersionDefs);
            }

            List<DocSecurityPolicy> docSecurityPolicyList = new ArrayList<DocSecurityPolicy>();
            boolean isShowDocSecurityPolicy = false;
            // Security policies are loaded only for types 2, 3 and 7. Other types pass an empty
            // list, and the section is shown only when the company has the module and at least one
            // policy.
            if(docType == 3 || docType == 2 || docType == 7) {
            	docSecurityPolicyList = docSecurityIF.loadDocSecurityPolicies(null, company.getCompanyKey());
            	if(company.hasDocSecurityModule() && docSecurityPolicyList != null && docSecurityPolicyList.size() > 0) {
                	isShowDocSecurityPolicy = true;
                }
            } 
            cont.put("isShowDocSecurityPolicy", isShowDocSecurityPolicy);
            cont.put("docSecurityPolicyList", docSecurityPolicyList);
            
            List<DocConfidentiality> docConfidentialityList = docSecurityIF.loadDocConfidentialities(null, company);
        	cont.put("docConfidentialityList", docConfidentialityList);
             
            docIF.putDocAuthenticationParameters(project, cont, fs, null, isDocBase(cont));

            // Type 7 skips the process URL and the state flow setup.
            if (docType != 7) {
                String processUrl = "pd_add_doc" + "?isDocHolder="
                        + fs.getValue("isDocHolder")
                        + "&is_required_flag="
                        + fs.getValue("is_required_flag");
                // A type 5 codoc URL carries no doc_type.
                if (docType != 5) {
                    // Add doc_type param
                    processUrl += "&doc_type=" + fs.getValue("doc_type");
                }
                // param(uploadType=singleFile) of single file uploading
                if (fs.containsKey("uploadType")) {
                    processUrl += "&uploadType=" + fs.getValue("uploadType");
                    // A flag that is already present is kept as is.
                    if (!cont.containsKey("doUploadSingleFile")) {
                        cont.put("doUploadSingleFile", "Y");
                    }
                }
                if (docType == 2) {
                    processUrl += "&file=test";
                }
                dealWithProcessStateFlowOfOneDoc(cont, processUrl, null);
            }
            // A doc_is_new file add sets the upload flag, so it reaches addFile instead of the
            // single-file forward below.
            if (fs.containsKey("doc_is_new")) {
                cont.put("is_new", fs.getBool("doc_is_new"));
                cont.put("docType", docType);
                if (docType == 2) {
                    cont.put("doUploadSingleFile", "Y");
                }
            }
            if (docType != 7) {
                // A file add without an upload flag is forwarded to the single-file page and
                // returns early, so the uda_set and objKey values at the end are not set.
                if (docType == 2
                        && !cont.containsKey("doUploadSingleFile")) {
                    rm.forwardRequest(cont, "pd_upd_single_file");
                    return;
                }
            }
            switch (docType) {
                case 0:
                    addNotes(cont, fs, pp);
                    break;
                case 1:
                    addHref(cont, fs, pp);
                    break;
                case 2:
                // Type 99 is added the same way as a plain file.
                case 99:
                    addFile(cont, fs, pp);
                    break;
                case 3:
                    addFolder(cont, fs, pp);
                    break;
                case 4:
                    addMsg(cont, fs, pp);
                    break;
                // Types 5 and 6 share one add path.
                case 5:
                    addCodoc(cont, fs, pp);
                    break;
                case 6:
                    addCodoc(cont, fs, pp);
                    break;
                case 7:
                    // With a UDA234 task, type 7 adds one file; without it, it adds the multiple
                    // required files.
                    if (pp.getUDA234Task() != null)
                        addFile(cont, fs, pp);
                    else
                        addMultipleRequiredFile(cont, fs, pp);
                    break;
                default:
                    throw new InvalidParameterServerException("invalid doc type " + docType);
            }
        }

        int uda_set = fs.getInt("uda_set", 0);
        // The objKey defaults to the project path's object key. A non-numeric form value makes
        // Integer.parseInt below throw NumberFormatException.
        String objKey = fs.getValue("objKey", Integer.toString(pp.getObjKey()));

        cont.put("uda_set", uda_set);
        cont.put("objKey", objKey);
        List listPathTextForUDA234 = taskIF.get234PathOf234TaskOrParentKeyOfDoc(company,
                Integer.parseInt(objKey));
        if (listPathTextForUDA234 != null)
            cont.put("PathTextForUDA234", listPathTextForUDA234);
    }

    /**
     * Tool method for checking docBase.
     *
     * @param cont Webcontext.
     * @return isDocBase docBase switch.
     */
    private boolean isDocBase(WebContext cont) {
        Domain domain = TMWMUtil.getDomain(cont);
        String docBase = (String) session.getAttribute(cont, domain.getDomainID(), "docBase");
        boolean isDocBase = false;
        // Only the exact value "Y" enables doc-base mode; otherwise nothing is put into the
        // context.
        if (docBase != null && docBase.equals("Y")) {
            isDocBase = true;
            cont.put("isDocBase", "Y");
            cont.put("docBase", "Y");
        }
        return isDocBase;
    }

    /**
     * Returns the doc management menu tag when it differs from the default
     * project doc management menu, otherwise an empty string.
     *
     * @param cont Webcontext.
     * @return String menuTag Menu tag.
     */
    private String getMenuTagForUdaSet(WebContext cont) {
        String menuTag = "";
        if (!getDocManagementMenu(cont).equals("pd_management")) {
            menuTag = getDocManagementMenu(cont);
        }
        return menuTag;
    }

    /**
     * Method for computing redirection menu tag.
     *
     * @param cont Webcontext.
     * @return redirCmd Redirection menu tag.
     */
    private String getRedirectMenuTag(WebContext cont) {
        boolean isDocBase = this.isDocBase(cont);
        String redirCmd = "pd_management";
        if (isDocBase)
            redirCmd = "doc_base";

        // A non-default menu tag wins over both "pd_management" and "doc_base".
        String menuTag = this.getMenuTagForUdaSet(cont);
        if (menuTag.length() > 0)
            redirCmd = menuTag;
        return redirCmd;
    }

    private void viewDoc(WebContext cont)
            throws ServerException, SkipTemplateException {
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        FormSetting fs = new FormSetting(cont.getRequest());

        Doc doc = this.computeDoc(company, fs);
        // in case indicated doc is a subdoc, ensure we display the topdoc.
        for (Doc parent = doc; doc.isSubdoc(); doc = (Doc) parent) {
            parent = docIF.getDoc(company, doc.getParentObjKey());
            if (parent == null) {
                throw new ServerException("subdoc has no parent " + doc.getParentObjKey());
            }
        }
        ProjectPath pp;
        // A path that cannot be built is shown as an access warning instead of an error.
        try {
            pp = new ProjectPath(company, user, doc);
        } catch (ServerException se) {
            TMWMUtil.setWarning(cont, "msg.topic_access_violation");
            TMWMUtil.setDisplay(cont, null, null, "warning");
            return;
        }

        boolean isKendoPage = pp.getProject().getProjBase().isNonSPTwoTier();
        boolean isDocBase = false;
        // On a doc-holder project, the class-level gate must pass. Passing switches the view to
        // the kendo page in doc-base mode.
        if (pp.getProject().getProjBase().isDocHolder()) {
            if (!company.checkDocCenterAccessByUserClassLevel(user.getClassLevel())) {
                TMWMUtil.setWarning(cont, "msg.topic_access_violation");
                TMWMUtil.setDisplay(cont, null, null, "warning");
                return;
            } else {
                isKendoPage = true;
                isDocBase = true;
            }
        }
        // The path and menu are cached, so later requests that read the cached path, such as
        // addNotes, work on this doc's project.
        ProjectPath.cacheProjectPath(cont, session, pp, isDocBase);
        cacheDocManagementMenu(cont, !isDocBase);
        cont.put("pp", pp);
        KnowledgeRoot kr = knowledgeIF.getKnowledgeRoot(company);
        cont.put("treeRoot", kr);

        String access_list_string = docIF.makeDocAccessListString(pp.getProject(), user, doc);
        cont.put("access_list_string", access_list_string);
        cont.put("usersInProj", pp.getProject().getProjTeam().getAllUserFromProjectMembers());
        // An access list of "*" after trimming means the doc is open to everyone.
        if (doc.getAccessList().trim().equals("*")) {
            cont.put("access_list_all", "Y");
        } else {
            cont.put("access_list_all", "N");
        }
        // check if it's belong to a folder and the folder have an access
        // control, if so do permission check using the permission of the
        // folder.
        boolean bFolderPermission = true;
        // Managers skip this. Otherwise, when the doc sits in a folder, the folder's access list
        // decides; if not, the doc-base aware check decides.
        Doc folder = docIF.getFolder(company, doc);
        if (folder != null && !pp.canManage())
            bFolderPermission = folder.inAccessList(user);
        else if (!pp.canManage())
            bFolderPermission = docIF.isInAccessList(doc, user, isDocBase);
        // get the parent object; a parent task supplies the uda set
        Object _parent = objIF.getObject(company, doc.getParentObjKey());
        int objKey = doc.getParentObjKey();
        int uda_set = 0;
        // Object type 3 is a task, whose uda set is used; any other parent leaves uda_set at 0.
        if (ObjIFImpl.getObjType(_parent) == 3) {
            TaskBase _parentTask = ((Task) _parent).getTaskBase();
            uda_set = _parentTask.getUdaSet();
        }
        cont.put("uda_set", Integer.toString(uda_set));
        cont.put("objKey", Integer.toString(objKey));

        // A non-manager needs the doc's own access list and also the folder or doc-base check
        // above; a manager needs neither.
        if ((pp.canManage() || doc.inAccessList(user)) && bFolderPermission) {
            multiUDAProcess(cont, doc);

            // File docs get no flow parameters here.
            if (doc.getDocType() != 2) {
                // retrieve and prepare process status information
                List<Doc> docList = new LinkedList<Doc>();
                docList.add(doc);
                docIF.genDocFlowParam(cont, company, pp, user, docList);
            }

            if (pp.getProject().getProjBase().isDocVersionEnabled()) {
                List<DocVersionDef> allDocVersionDefs = _docVersionIF.loadAllDocVersionDefs(company);
                List<ProjDocVersionMapping> allProjDocVersionMapping = _docVersionIF.getAllProjDocVersionMappingOrDefaultVersionMapping(
                        company, pp.getProjObjKey(), allDocVersionDefs);
                Map<String, String> versionDefsKeyNameMap = _docVersionIF.getAllDocVersionDefKeyToNameMapping(
                        allDocVersionDefs);
                cont.put("allProjDocVersionMapping", allProjDocVersionMapping);
                cont.put("versionDefsKeyNameMap", versionDefsKeyNameMap);
                cont.put("defaultVersionDefs", allDocVersionDefs);
            }

            List<SdaDef> sdaDefs = udaIF.getSdaDefsBySdaSet(company, 0, 3);
            cont.put("sda_order", sdaDefs);

            List<Doc> docs = new ArrayList<Doc>();
            docs.add(doc);
            Map<Integer, String> docLocationMap = docIF.getDocLocationMap(pp.getProject(),
                    user.getResourceBundle(), docs, pp.isProjDocHolder());
            cont.put("docLocation", docLocationMap);

            cont.put("selectIndex", fs.getInt("tab", 0));

            // Process records are gathered for every version in the doc's version list, not only
            // the requested doc.
            List<Doc> docVersionList = docIF.getProjDocListByNewestDoc(company.getCompanyKey(), doc.getDocObjKey(), doc.getProjObjKey());
            Set<Integer> docObjKeys = new HashSet<Integer>();
            docObjKeys.addAll(docVersionList.stream().map(Doc::getDocObjKey).collect(Collectors.toSet()));
            cont.put("docProcessIssueList", marsIF.getProjDocProcessRecordList(company.getCompanyKey(), docObjKeys, doc.getProjObjKey()));

            // on a kendo page, expanding directly or viewing from elsewhere goes to folder management
            boolean directExpand = fs.getBool("directExpand");
            boolean isOtherViewDoc = fs.getBool("isOtherView");
            // The forward returns before the state flow load and the per-type view.
            if (isKendoPage && (directExpand || isOtherViewDoc)) {
                cont.put("directExpand", "true");
                cont.put("dkey", fs.getInt("dkey", -1));
                TMWMUtil.setFormSetting(cont, fs);
                rm.forwardRequest(cont, "pd_folder_management");
                return;
            }

            // load the flow state only when the doc has a state instance
            if (doc.getStateInstanceKey() != 0) {
                StateInstance stateInstance = _taskFlowIF.loadStateInstance(company.getCompanyKey(),
                        doc.getStateInstanceKey());
                cont.put("isFinishedOrRejectedState", stateInstance.isFinishedOrRejectedState());
            }

            TMWMUtil.setFormSetting(cont, fs);
            switch (doc.getDocType()) {
                case 0:
                    viewNotes(cont, doc, isKendoPage);
                    break;
                case 1:
                    viewHref(cont, doc, isKendoPage);
                    break;
                case 2:
                    viewFile(cont, doc, isKendoPage);
                    break;
                case 3:
                    viewFolder(cont, doc, isKendoPage);
                    break;
                case 4:
                    viewMsg(cont, doc, isKendoPage);
                    break;
                case 5:
                    // Only type 5 loads its sub codocs; type 6 is viewed without them.
                    boolean isDocFlowEnabled = pp.getProject().getProjBase().isDocFlowEnabled();
                    List<Doc> subCodocs = docIF.loadSubCodocs(company, doc,
                            user, isDocFlowEnabled, pp.canManage(), pp.canWork(),
                            pp.isCrossProjDocHolder());
                    viewCodoc(cont, doc, subCodocs, isKendoPage);
                    break;
                case 6:
                    viewCodoc(cont, doc, isKendoPage);
                    break;
                default:
                    throw new InvalidParameterServerException("invalid doc type "
                            + doc.getDocType());
            }

        } else {
            // The doc is still put into the context so the warning page can show it.
            cont.put("Doc", doc);
            TMWMUtil.setFormSetting(cont, fs);
            TMWMUtil.setWarning(cont, "msg.topic_access_violation");
            displayDoc(cont, "warning");
        }
    }

    private void viewDocLog(WebContext cont)
            throws ServerException {
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        FormSetting<FormBean> fs = new FormSetting<FormBean>(cont.getRequest());

        Doc doc = this.computeDoc(company, fs);
        // The path is built from the requested doc, possibly a subdoc, before it is replaced by
        // its top doc. Unlike viewDoc, a failure here propagates.
        ProjectPath pp = new ProjectPath(company, user, doc);
        cont.put("ProjectPath", pp);
        // in case indicated doc is a subdoc, we need topdoc
        Doc parent;
        for (parent = doc; doc.isSubdoc(); doc = parent) {
            parent = docIF.getDoc(company, doc.getParentObjKey());
            if (parent == null) {
                throw new ServerException("subdoc has no parent " + doc.getParentObjKey());
            }
        }

        // For a file, the history shows the parent's log entries first, then each subdoc's entries
        // in list order.
        if (doc.getDocType() == 2) {
        	//loading history doc detail
            List<Doc> subdocsTemp = docIF.getDocsByParentKey(company, doc.getDocObjKey());
            List<Doc> subdocs = new LinkedList<Doc>();
            List<ModLog> allModLog = new LinkedList<ModLog>();
            for (Iterator<Doc> itDoc = subdocsTemp.iterator(); itDoc.hasNext(); ) {
            	Doc docTemp = (Doc) itDoc.next();
          
                // Entries that are not subdocs are left out of both the list and the merged log.
                if (docTemp.isSubdoc())	{
	                subdocs.add(docTemp);
	                
	                // append all subdoc ModLogs to allModLog
	                List<ModLog> subdocsModLog = docTemp.getModLog();
	                if( (subdocsModLog != null) && (subdocsModLog.isEmpty() == false)  )
	                {
	                	allModLog.addAll(subdocsModLog);
	                }
                }
            }
            
            // put the parent doc ModLog in front of allModLog
            List<ModLog> parentdocModLog = doc.getModLog();
            if( parentdocModLog != null )
            {
            	allModLog.addAll(0, parentdocModLog);
            }
            // Update ModLog in doc use all ModLog(parent + child)
            doc.setModLog(allModLog);
            
            // Set all subdocs
            cont.put("SubdocList", subdocs);
        }
        cont.put("Doc", doc);
        cont.put("ajaxPage", true);
        cont.put("pdfDownloadable", pdfWaterMarkIF.isDocPDFDownloadable(doc));
        TMWMUtil.setFormSetting(cont, fs);
        TMWMUtil.setDisplay(cont, null, null, "pd_management_k_log");
    }

    private void addNotes(WebContext cont)
            throws ServerException {
        User user = TMWMUtil.getUser(cont);
        FormSetting<FormBean> fs = new FormSetting<FormBean>(cont.getRequest());
        boolean isDocBase = isDocBase(cont);
        ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true, isDocBase);
        // Unlike addDoc, there is no doc-holder exception here: work rights are required.
        if (!pp.canWork()) {
            throw new AccessViolationServerException("user " + user.getUserKey()
                    + " cannot work on project " + pp.getProjObjKey());
        }
        addNotes(cont, fs, pp);
    }

    private void addNotes(WebContext cont, FormSetting<FormBean> fs, ProjectPath pp)
            throws ServerException {
        Company company = TMWMUtil.getCompany(cont);
        List<Doc> folders = getCurrentFolders(cont, pp);

        cont.put("Folders", folders);
        List<SdaDef> sdaDefs = udaIF.getSdaDefsBySdaSet(company, 0, 3);
        cont.put("sda_order", sdaDefs);

        // A new note starts with an empty area access list.
        String names = "";
        cont.put("area_access_list", names);

        TMWMUtil.setFormSetting(cont, fs);

        // Two-tier projects and popups render the kendo detail page instead of the add-notes menu
        // page.
        if (pp.getProject().getProjBase().isNonSPTwoTier() || fs.getBool("is_popup")) {
            displayTwoTierDoc(cont, "pd_management_k_detail");
        } else {
            String menuTag = getDocManagementMenu(cont);
            TMWMUtil.setDisplay(cont, null, menuTag, "pd_add_notes");
        }
    }
}
