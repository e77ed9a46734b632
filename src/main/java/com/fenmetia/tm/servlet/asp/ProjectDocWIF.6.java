/*
 * Handles the web requests that add and edit codoc documents. Each method reads the request into a
 * FormSetting, resolves the company, the user and a ProjectPath, and checks the user's rights. It
 * then calls the document services and fills the WebContext with the values its template needs.
 * Adding runs addCodoc to prepare the form and doAddCodoc to create the codoc; editing runs
 * updateCodoc to show the stored doc and doUpdateCodoc to save it. The edit methods cache their
 * ProjectPath in the VirtualSession, and doAddCodoc reads a cached path unless the form is
 * two-tier. On a ValidationException the submit methods rebuild the form data and redisplay the
 * page, or answer with JSON for two-tier requests.
 */
package com.fenmetia.tm.servlet.asp;
import com.fenmetia.framework.common.AccessViolationServerException;
import com.fenmetia.framework.common.InvalidParameterServerException;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.servlet.SkipTemplateException;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Doc;
import com.fenmetia.tm.data.DocConfidentiality;
import com.fenmetia.tm.data.DocSecurityPolicy;
import com.fenmetia.tm.data.DocVersionDef;
import com.fenmetia.tm.data.KnowledgeRoot;
import com.fenmetia.tm.data.ProjDocVersionMapping;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.server.DocIF;
import com.fenmetia.tm.server.ProjectPath;
import com.fenmetia.tm.servlet.TMWMUtil;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import net.fortuna.ical4j.util.Strings;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Controller;
import org.webmacro.servlet.WebContext;

/**
 * Spring controller whose fields are all injected services, so per-request data lives only in the
 * WebContext and FormSetting built inside each method.
 */
@Controller
public class ProjectDocWIF
{
    /**
     * Logs an info line before each notification email and a warning when sending fails.
     */
    private static final Logger _cat = LoggerFactory.getLogger(ProjectDocWIF.class);

    /**
     * Holds the doc category under a key built from the project object key, and the cached
     * ProjectPath.
     */
    @Autowired
    private com.fenmetia.framework.servlet.VirtualSession session;

    /**
     * Dispatcher qualified as "ASP", used here only to forward a cancelled request.
     */
    @Autowired
    @Qualifier("ASP")
    private com.fenmetia.framework.servlet.RequestDispatchManager rm;

    /**
     * Creates, loads and updates docs and folders, and puts doc authentication parameters into the
     * context.
     */
    @Autowired
    private DocIF docIF = null;


    /**
     * Supplies the security policies and confidentiality levels offered on the forms.
     */
    @Autowired
    private com.fenmetia.tm.server.DocSecurityIF docSecurityIF = null;

    /**
     * Sends the optional email after a codoc is added or updated.
     */
    @Autowired
    private com.fenmetia.tm.server.NotifierIF _notifierIF = null;

    /**
     * Used here only to compute the organisation access list when a codoc is saved.
     */
    @Autowired
    private com.fenmetia.tm.server.TaskIF taskIF = null;

    /**
     * Filters the submitted access settings against the project and computes the user, user group
     * and subteam access lists.
     */
    @Autowired
    private com.fenmetia.tm.server.TopicIF topicIF = null;

    /**
     * Supplies version definitions and project version mappings when the project has doc
     * versioning enabled.
     */
    @Autowired
    private com.fenmetia.tm.server.DocVersionIF _docVersionIF = null;

    /**
     * Provides the knowledge tree root that the forms display as treeRoot.
     */
    @Autowired
    private com.fenmetia.tm.server.KnowledgeIF knowledgeIF;

    /**
     * Supplies the sda definitions that the forms show as sda_order.
     */
    @Autowired
    private com.fenmetia.tm.server.UdaIF udaIF  = null;

    /**
     * Prepares the add form by putting the current folders, the sda definitions and the form
     * setting into the context. Non-SP two-tier projects and popup requests render the
     * pd_management_k_detail template through displayTwoTierDoc. Other requests render
     * pd_add_codoc under the doc management menu tag.
     */
    private void addCodoc(WebContext cont, FormSetting fs, ProjectPath pp) throws ServerException
    {
        Company company = TMWMUtil.getCompany(cont);

        List folders = getCurrentFolders(cont, pp);
        cont.put("Folders", folders);
        List<com.fenmetia.tm.data.SdaDef> sdaDefs = udaIF.getSdaDefsBySdaSet(company, 0, 3);
        cont.put("sda_order", sdaDefs);
        TMWMUtil.setFormSetting(cont, fs);
        if (pp.getProject().getProjBase().isNonSPTwoTier() || fs.getBool("is_popup"))
            displayTwoTierDoc(cont, "pd_management_k_detail");
        else {
            String menuTag = getDocManagementMenu(cont);
            TMWMUtil.setDisplay(cont, null, menuTag, "pd_add_codoc");
        }
    }

    /**
     * Handles submission of the add form. A cancel forwards to the summary page. Otherwise it
     * resolves the project path, checks the work right, creates the codoc and sends the optional
     * email. A ValidationException redisplays the form with every list it needs.
     */
    private void doAddCodoc(WebContext cont) throws ServerException, SkipTemplateException
    {
        boolean isDocBase = isDocBase(cont);
        String redirCmd = getRedirectMenuTag(cont);

        // The summary page is pd_management unless the doc management menu tag is neither null nor
        // empty; a tag of "" keeps pd_management.
        String sumPage = "pd_management";
        if(getDocManagementMenu(cont) != null && !getDocManagementMenu(cont).equals(""))
            sumPage = getDocManagementMenu(cont);

        // Cancel returns before any user, company or project lookup, so nothing is read or
        // created.
        if (isCancel(cont))
        {
            rm.forwardRequest(cont, sumPage);
            return;
        }

        User user = TMWMUtil.getUser(cont);
        Company company = TMWMUtil.getCompany(cont);
        FormSetting fs = new FormSetting(cont.getRequest());
        // A two-tier form must carry objKey; a missing value defaults to -1 and is rejected. Other
        // requests use the ProjectPath cached in the session.
        boolean isTwoTier = fs.getBool("is_two_tier");
        ProjectPath pp;
        if(isTwoTier) {
            int objKey = fs.getInt("objKey", -1);
            if(objKey < 0) {
                throw new InvalidParameterServerException("miss objKey.");
            }
            pp = new ProjectPath(company, user, objKey, isDocBase);
        } else
            pp = ProjectPath.getCachedProjectPath(cont, session, true, isDocBase);
        Project project = pp.getProject();
        // Reads the doc category from the company's domain in the session, under the project key
        // followed by "doc_category"; project 42 gives "42doc_category".
        cont.put("DocCategory", session.getAttribute(cont, company.getDomainId(), pp.getProjObjKey() + "doc_category"));
        // The user may proceed when the path allows work. Otherwise the project base must be a doc
        // holder and the company's doc center access must admit the user's class level. Anyone
        // else gets AccessViolationServerException before anything is created.
        if (!pp.canWork() && (!pp.getProject().getProjBase().isDocHolder() || !company.checkDocCenterAccessByUserClassLevel(user.getClassLevel())))
        {

            throw new AccessViolationServerException("user " + user.getUserKey() +
                    " cannot work on project " + pp.getProjObjKey());
        }
        // The second element of the returned array is the object key handed to createCodoc.
        int[] aryMultiUDAParameters = processMultiUDAParameters(cont, pp, company, fs);
        int nObjKey = aryMultiUDAParameters[1];
        processMultiUDAParameters(cont, pp, company, fs);

        try
        {
            // createCodoc returns the new doc's object key, which is used to reload the doc for
            // the email.
            int docObjKey = docIF.createCodoc(user, company, pp.getProjObjKey(), nObjKey, fs, pp);

            // Only the exact value "Y" sends email; a missing flag defaults to "N", and each
            // missing email field defaults to an empty string.
            String notify = fs.getValue("notification_flag", "N");
            if (notify.equals("Y"))
            {
                Doc doc = docIF.getDoc(company, docObjKey);
                try {
                    String emailTo = fs.getValue("mail_to", "");
                    String extraEmailTo = fs.getValue("extra_email_list", "");
                    String hiddenExtraEmailTo= fs.getValue("hidden_extra_email_list", "");
                    String emailSubject = fs.getValue("subject", "");
                    String emailContents = fs.getValue("email_contents", "");
                    _cat.info("ProjectDocWIF: 2493");
                    // Any exception from sending is caught and logged as a warning, so the codoc
                    // stays created and the done page is still set.
                    _notifierIF.emailDocTwo(company, user, pp, doc, emailTo, emailSubject,
                            emailContents, extraEmailTo, 3, hiddenExtraEmailTo, TMWMUtil.getLanguage(cont),String.valueOf(0));
                }
                catch (Exception e)
                { _cat.warn("fail to send email notification for notes update"); }
            }

            // The form setting gets doc_type 5 and is_required_flag N before it is stored, so the
            // template sees these values instead of the submitted ones.
            cont.put("done_msg", "msg.done.add_doc_codoc");
            fs.put("doc_type", Integer.toString(5));
            fs.put("is_required_flag", "N");
            TMWMUtil.setFormSetting(cont, fs);
            // Two-tier or popup requests get a JSON response marked isNew Y. Others get a continue
            // button to the doc management menu and the done message.
            if(pp.getProject().getProjBase().isNonSPTwoTier() || fs.getBool("is_popup")) {
                cont.put("isNew", "Y");
                TMWMUtil.setResponseDataToJSONType(cont, null);
            } else {
                String menuTag = getDocManagementMenu(cont);
                TMWMUtil.setDoneButton(cont, 1, "button.continue", menuTag,null,null);
                TMWMUtil.setDoneMessage(cont, "msg.done.add_doc_codoc");
                TMWMUtil.setDisplay(cont, null, redirCmd, null);
                TMWMUtil.setDisplay(cont, null, menuTag, null);
            }
        }
        catch (ValidationException e)
        {
            // Only the project type picks JSON here; is_popup is not consulted, so a popup on
            // other projects gets the full form back.
            if(project.getProjBase().isNonSPTwoTier())
            {
                TMWMUtil.setResponseDataToJSONType(cont, e);
            }
            else
            {
                // Rebuilds what the add template needs: messages, folders, process state,
                // authentication parameters, knowledge tree, version data, security lists and sda
                // order.
                TMWMUtil.setValidationMessages(cont, e.getMessages());

                List folders = getCurrentFolders(cont, pp);
                cont.put("Folders", folders);
                dealWithProcessStateFlowOfOneDoc(cont, fs.getValue("process_url"), null);

                docIF.putDocAuthenticationParameters(project, cont, fs, null, isDocBase(cont));

                KnowledgeRoot kr = knowledgeIF.getKnowledgeRoot(company);
                cont.put("treeRoot", kr);
                List knowledgeKeyList = getKnowledgeKeyList(cont, company, pp);
                cont.put("knowledgeKeyList", knowledgeKeyList);

                // Version definitions and mappings are loaded only when the project has doc
                // versioning enabled.
                if (pp.getProject().getProjBase().isDocVersionEnabled()) {
                    List<DocVersionDef> allDocVersionDefs = _docVersionIF.loadAllDocVersionDefs(company);
                    List<ProjDocVersionMapping> allProjDocVersionMapping = _docVersionIF.getAllProjDocVersionMappingOrDefaultVersionMapping(company, pp.getProjObjKey(), allDocVersionDefs);
                    Map<String, String> versionDefsKeyNameMap = _docVersionIF.getAllDocVersionDefKeyToNameMapping(allDocVersionDefs);
                    cont.put("allProjDocVersionMapping", allProjDocVersionMapping);
                    cont.put("versionDefsKeyNameMap", versionDefsKeyNameMap);
                    cont.put("defaultVersionDefs",allDocVersionDefs);
                }
                // The policy section is shown only when the company has the doc security module
                // and at least one policy was loaded. A null or empty list leaves it hidden.
                boolean isShowDocSecurityPolicy = false;
                List<DocSecurityPolicy> docSecurityPolicyList = docSecurityIF.loadDocSecurityPolicies(null, company.getCompanyKey());
                if(company.hasDocSecurityModule() && docSecurityPolicyList!=null && docSecurityPolicyList.size()>0)
                {
                    isShowDocSecurityPolicy  = true;
                }
                List<com.fenmetia.tm.data.SdaDef> sdaDefs = udaIF.getSdaDefsBySdaSet(company, 0, 3);
                cont.put("sda_order", sdaDefs);
                cont.put("isShowDocSecurityPolicy",isShowDocSecurityPolicy);
                cont.put("docSecurityPolicyList",docSecurityPolicyList);
                List<DocConfidentiality> docConfidentialityList = docSecurityIF.loadDocConfidentialities(null, company);
                cont.put("docConfidentialityList",docConfidentialityList);
                TMWMUtil.setFormSetting(cont, fs);
                displayDoc(cont, "pd_add_codoc");
            }
        }
    }

    /**
     * Shows the edit form for a stored codoc or sub codoc. It builds the doc from the form,
     * derives the project path from that doc and checks the edit right. Then it caches the path
     * and fills the context. When checkProcessAvailable fails, it returns before the display is
     * chosen.
     */
    private void updateCodoc(WebContext cont)
            throws ServerException, SkipTemplateException {
        boolean isDocBase = isDocBase(cont);
        String redirCmd = getRedirectMenuTag(cont);
        if (isCancel(cont)) {
            rm.forwardRequest(cont, redirCmd);
            return;
        }

        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        FormSetting fs = new FormSetting(cont.getRequest());
        Doc doc =  computeCodoc(company, fs, 5, 6);

        // The path comes from the doc itself, not the session, so rights are checked against the
        // doc's own project.
        ProjectPath pp = new ProjectPath(company, user, doc);
        Project project = pp.getProject();
        Doc folder = null;

        cont.put("uda_set",fs.getValue("uda_set"));
        cont.put("objKey",fs.getValue("objKey"));


        // a sub codoc keeps the key of its codoc in the app short data
        if (doc.getDocType() == 6) {
            // The stored parent key must parse as an integer, or parseInt throws
            // NumberFormatException. A value of "120" gives the folder of doc 120.
            int nCodocKey = Integer.parseInt(doc.getAppShortData());
            folder = docIF.getFolder(company, docIF.getDoc(company, nCodocKey));
        }
        else
            folder = docIF.getFolder(company, doc);

        // canBeEditedBy gets the manage, work, doc center and cross-project holder flags. When it
        // refuses, AccessViolationServerException is thrown before the path is cached.
        if (!doc.canBeEditedBy(user, pp.canManage(), pp.canWork(), company.checkDocCenterAccessByUserClassLevel(user.getClassLevel()), pp.isCrossProjDocHolder())) {
            String msg = String.format("User %d cannot manage project %d",
                    user.getUserKey(), pp.getProjObjKey());
            throw new AccessViolationServerException(msg);
        }

        // Caching comes after the check, so a refused request does not replace the cached path.
        ProjectPath.cacheProjectPath(cont, session, pp, isDocBase);

        // Lists the folders under the doc's parent, filtered by the user's rights.
        List<Doc> folders = docIF.getDocFoldersWithAuthentication(pp, company, user, doc.getParentObjKey(), 0);
        cont.put("Folders", folders);
        multiUDAProcess(cont, doc);
        String processUrl = "pd_upd_codoc";
        dealWithProcessStateFlowOfOneDoc(cont, processUrl, doc);
        // Writes the stored doc's values into the form setting so the template shows them.
        doc.toFormSetting(fs);
        cont.put("Doc", doc);
        List<DocConfidentiality> docConfidentialityList = docSecurityIF.loadDocConfidentialities(null, company);
        cont.put("docConfidentialityList",docConfidentialityList);
        KnowledgeRoot kr = knowledgeIF.getKnowledgeRoot(company);
        cont.put("treeRoot", kr);


        if (pp.getProject().getProjBase().isDocVersionEnabled()) {
            // Version options are put only for docs whose type is not 6; the definitions and
            // mappings are loaded for every type.
            if(doc.getDocType() != 6)
                docIF.putDocVersionOptions(cont, project, doc.getKnowledgeTypes(), doc.getCurrVersion(), doc.getPrevVersion());

            List<DocVersionDef> allDocVersionDefs = _docVersionIF.loadAllDocVersionDefs(company);
            List<ProjDocVersionMapping> allProjDocVersionMapping = _docVersionIF.getAllProjDocVersionMappingOrDefaultVersionMapping(company, pp.getProjObjKey(), allDocVersionDefs);
            Map<String, String> versionDefsKeyNameMap = _docVersionIF.getAllDocVersionDefKeyToNameMapping(allDocVersionDefs);
            cont.put("allProjDocVersionMapping", allProjDocVersionMapping);
            cont.put("versionDefsKeyNameMap", versionDefsKeyNameMap);
            cont.put("defaultVersionDefs",allDocVersionDefs);
        }
        docIF.putDocAuthenticationParameters(project, cont, fs, doc, isDocBase(cont));
        // When this returns false, sda order, form setting and display are left unset.
        if (!checkProcessAvailable(cont))
            return;
        List<com.fenmetia.tm.data.SdaDef> sdaDefs = udaIF.getSdaDefsBySdaSet(company, 0, 3);
        cont.put("sda_order", sdaDefs);

        // Requests that carry doc_is_update get the path, the update flag, doc_type "5" from
        // ical4j's Strings.valueOf, and the two-tier DI parameters.
        if(fs.containsKey("doc_is_update")) {
            cont.put("pp", pp);
            cont.put("is_update", fs.getBool("doc_is_update"));
            cont.put("doc_type", Strings.valueOf(Integer.valueOf(5)));
            putDIParameterForTwoTierDoc(cont, company, doc);
        }
        TMWMUtil.setFormSetting(cont, fs);
        // Uses the same display choice as addCodoc, with pd_upd_codoc for the full page.
        if(pp.getProject().getProjBase().isNonSPTwoTier() || fs.getBool("is_popup"))
            displayTwoTierDoc(cont, "pd_management_k_detail");
        else
            displayDoc(cont, "pd_upd_codoc");
    }

    /**
     * Saves the edit form. It checks rights twice, then updates either a single sub codoc or a
     * codoc with all its sub codocs, and sends the optional email. It then sets the JSON data and
     * the done page, or redisplays the form on validation errors.
     */
    private void doUpdateCodoc(WebContext cont) throws ServerException, SkipTemplateException
    {
        boolean isDocBase = isDocBase(cont);
        String redirCmd = getRedirectMenuTag(cont);
        if (isCancel(cont))
        {
            rm.forwardRequest(cont, redirCmd);
            return;
        }

        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        FormSetting fs = new FormSetting(cont.getRequest());
        // Only "Y" marks the form as required, which decides whether empty sub codocs are flagged
        // to be filled.
        boolean isRequired = fs.getValue("is_required_flag").equals("Y") ? true:false;;
        Doc doc =  computeCodoc(company, fs, 5, 6);
        ProjectPath pp = new ProjectPath(company, user, doc);
        Project project = pp.getProject();

        // For updateContent "process", the doc's process is updated by updateProcessOfDoc and the
        // rest of this method is skipped.
        if(fs.getValue("updateContent").equals("process")) {
            updateProcessOfDoc(cont, company, pp, fs, user, doc, 5);
            return;
        }
        // Outside the doc base, the user must manage the project or be the doc's creator, compared
        // by user name. Docs of type 6 skip this test, and every doc still faces canBeEditedBy
        // below.
        if (!isDocBase  && !pp.canManage() && !user.getUserName().equals(doc.getCreatedByName()) && doc.getDocType() != 6) {
            throw new com.fenmetia.framework.common.AccessViolationServerException("user " + user.getUserKey() +
                    " cannot manage project " + pp.getProjObjKey());
        }
        if (!doc.canBeEditedBy(user, pp.canManage(), pp.canWork(), company.checkDocCenterAccessByUserClassLevel(user.getClassLevel()), pp.isCrossProjDocHolder())) {
            String msg = String.format("User %d cannot manage project %d",
                    user.getUserKey(), pp.getProjObjKey());
            throw new AccessViolationServerException(msg);
        }

        ProjectPath.cacheProjectPath(cont, session, pp, isDocBase);

        try
        {
            String appShortData = "";
            if ( doc.getDocType() ==  6)
            {
                // A sub codoc is updated straight from the submitted form.
                docIF.updateSubCodoc(user, company, doc, fs);
            }
            else if (doc.getDocType() == 5)
            {
                // the app short data of a codoc lists the keys of its sub codocs
                String subCodocKey = doc.getAppShortData().trim();
                // The short data holds comma-separated keys. " 12, 15 " yields 12 and 15 after
                // trimming, and each one is parsed and loaded.
                StringTokenizer subKeySt = new StringTokenizer(subCodocKey, ",");
                HashMap subKeyHt = new HashMap();
                int newToBeFilled = 0;
                while (subKeySt.hasMoreTokens())
                {
                    String strKey = subKeySt.nextToken().trim();
                    int dKey = Integer.parseInt(strKey);
                    Doc subDoc = computeDoc(company, dKey);
                    String subCodocStr = subDoc.getDocSummary().trim();
                    boolean putSubDocToBeToBeFilled = false;
                    String subCodocSummary = "";


                    subCodocSummary = subCodocStr;
                    // A sub doc whose app long data is null or blank adds one to newToBeFilled. It
                    // is flagged to be filled only when the form is required.
                    if(subDoc != null &&
                        (subDoc.getAppLongData() == null || subDoc.getAppLongData().trim().equals("")))
                    {
                        newToBeFilled++;

                        if(isRequired)
                        {
                            putSubDocToBeToBeFilled = true;

                        }
                    }
                    // A sub doc with empty short data is linked back by writing this codoc's key
                    // into it. Otherwise a flagged one gets to_be_filled "1", so a doc linked in
                    // this pass is not also flagged.
                    if(subDoc != null && subDoc.getAppShortData().equals(""))
                    {
                        int docObjKey = doc.getDocObjKey();
                        FormSetting fs2 = new FormSetting();
                        fs2.put("doc_summary_codoc",subDoc.getDocSummary());
                        fs2.put("app_short_data", "" + docObjKey);
                        fs2.put("is_update_short", "");
                        docIF.updateSubCodoc(user, company, subDoc, fs2);
                    }
                    else if(putSubDocToBeToBeFilled)
                    {
                        FormSetting fs2 = new FormSetting();
                        fs2.put("doc_summary_codoc", subDoc.getDocSummary());
                        fs2.put("to_be_filled", "1");
                        docIF.updateSubCodoc(user, company, subDoc, fs2);

                    }
                    // Maps each non-empty summary to its sub doc key. Sub docs with empty
                    // summaries are left out, and for a repeated summary the later key replaces
                    // the earlier.
                    if (!subCodocSummary.equals(""))
                        subKeyHt.put(subCodocSummary, String.valueOf(subDoc.getDocObjKey()));
                }

                Project proj = pp.getProject();
                // The form is filtered against the project first, and the four lists are passed to
                // both updateCodoc and updateProjCodoc.
                topicIF.filterAccessList(fs, proj);
                String accessList = topicIF.computeAccessList(proj, fs);
                String userGroupAccessList = topicIF.computeUserGroupAccessList(proj, fs);
                String subteamAccessList = topicIF.computeSubteamAccessList(proj, fs);
                String orgAccessList = taskIF.computeOrgAccessList(proj, fs);
                // updateCodoc returns the codoc's new app short data, which updateProjCodoc then
                // stores together with the form.
                appShortData = docIF.updateCodoc(subKeyHt,
                   user, company, doc.getRootObjKey(), doc.getParentObjKey(),
                   fs, pp, accessList, userGroupAccessList, subteamAccessList, orgAccessList);
                // Counts every empty sub doc, required or not. With three sub docs of which two
                // have empty long data, to_be_filled becomes "2".
                fs.put("to_be_filled", ""+newToBeFilled);
                docIF.updateProjCodoc(pp, user, company, appShortData, doc, fs, accessList, userGroupAccessList, subteamAccessList, orgAccessList);

            }
            String notify = fs.getValue("notification_flag", "N");
            // The doc is reloaded after saving, so the email and the JSON response use the stored
            // values.
            Doc newDoc = docIF.getDoc(company, doc.getDocObjKey());
            if (notify.equals("Y"))
            {
                try {
                    String emailTo = fs.getValue("mail_to", "");
                    String extraEmailTo = fs.getValue("extra_email_list", "");
                    String hiddenExtraEmailTo= fs.getValue("hidden_extra_email_list", "");
                    String emailSubject = fs.getValue("subject", "");
                    String emailContents = fs.getValue("email_contents", "");
                    _cat.info("ProjectDocWIF: 2821");
                    _notifierIF.emailDocTwo(company, user, pp, newDoc, emailTo, emailSubject,
                            emailContents, extraEmailTo, 3, hiddenExtraEmailTo, TMWMUtil.getLanguage(cont),String.valueOf(0));
                }
                catch (Exception e)
                {
                    _cat.warn("fail to send email notification for notes update");
                }
            }
            displayDoc(cont, null);


            String menuTag = getDocManagementMenu(cont);
            // A forward page that is blank after trimming falls back to the doc management menu
            // tag.
            String forwardPage = makeForwardPageForMultiUDA(cont, pp, doc);

            if (forwardPage.trim().length()==0)
                forwardPage = menuTag;

            if(pp.getProject().getProjBase().isNonSPTwoTier() || fs.getBool("is_popup")) {
                cont.put("isUpdate", "Y");
            }
            // The JSON data is built with the reloaded doc, and the done message, button and
            // display are set in the same request.
            doReturnJsonResponseDataForTwoTier(cont, pp, fs, null, newDoc, false);

            TMWMUtil.setDoneMessage(cont, "msg.done.update_doc_codoc");
            TMWMUtil.setDoneButton(cont, 1, "button.continue", forwardPage,null,null);
            TMWMUtil.setDisplay(cont, null, menuTag, null);
        }
        catch (ValidationException ve)
        {
            // The JSON error is set first, then the messages and the doc are put back so the edit
            // form can redisplay them.
            doReturnJsonResponseDataForTwoTier(cont, pp, fs, ve, null, false);
            TMWMUtil.setValidationMessages(cont, ve.getMessages());
            cont.put("Doc", doc);
            List<Doc> folders = docIF.getDocFoldersWithAuthentication(pp, company, user, doc.getParentObjKey(), 0);
            cont.put("Folders", folders);

            // deal with process state/flow
            dealWithProcessStateFlowOfOneDoc(cont, fs.getValue("process_url"), doc);

            // Repeats the add form's rebuild for the edit form, using the doc's parent folders and
            // its own version options.
            docIF.putDocAuthenticationParameters(project, cont, fs, null, isDocBase(cont));
            KnowledgeRoot kr = knowledgeIF.getKnowledgeRoot(company);
            cont.put("treeRoot", kr);
            List knowledgeKeyList = getKnowledgeKeyList(cont, company, pp);
            cont.put("knowledgeKeyList", knowledgeKeyList);

            if (pp.getProject().getProjBase().isDocVersionEnabled()) {
                if(doc.getDocType() != 6)
                    docIF.putDocVersionOptions(cont, project, doc.getKnowledgeTypes(), doc.getCurrVersion(), doc.getPrevVersion());

                List<DocVersionDef> allDocVersionDefs = _docVersionIF.loadAllDocVersionDefs(company);
                List<ProjDocVersionMapping> allProjDocVersionMapping = _docVersionIF.getAllProjDocVersionMappingOrDefaultVersionMapping(company, pp.getProjObjKey(), allDocVersionDefs);
                Map<String, String> versionDefsKeyNameMap = _docVersionIF.getAllDocVersionDefKeyToNameMapping(allDocVersionDefs);
                cont.put("allProjDocVersionMapping", allProjDocVersionMapping);
                cont.put("versionDefsKeyNameMap", versionDefsKeyNameMap);
                cont.put("defaultVersionDefs",allDocVersionDefs);
            }
            boolean isShowDocSecurityPolicy = false;
            List<DocSecurityPolicy> docSecurityPolicyList = docSecurityIF.loadDocSecurityPolicies(null, company.getCompanyKey());
            if(company.hasDocSecurityModule() && docSecurityPolicyList!=null && docSecurityPolicyList.size()>0)
            {
                isShowDocSecurityPolicy  = true;
            }
            List<com.fenmetia.tm.data.SdaDef> sdaDefs = udaIF.getSdaDefsBySdaSet(company, 0, 3);
            cont.put("sda_order", sdaDefs);
            cont.put("isShowDocSecurityPolicy",isShowDocSecurityPolicy);
            cont.put("docSecurityPolicyList",docSecurityPolicyList);
            List<DocConfidentiality> docConfidentialityList = docSecurityIF.loadDocConfidentialities(null, company);
            cont.put("docConfidentialityList",docConfidentialityList);
            TMWMUtil.setFormSetting(cont, fs);
            // Redisplays the edit template with the submitted values and the validation messages.
            displayDoc(cont, "pd_upd_codoc");
        }
    }

}
