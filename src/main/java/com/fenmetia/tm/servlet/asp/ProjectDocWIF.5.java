package com.fenmetia.tm.servlet.asp;
import com.fenmetia.framework.common.AccessViolationServerException;
import com.fenmetia.framework.common.InvalidParameterServerException;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.servlet.RequestDispatchManager;
import com.fenmetia.framework.servlet.SkipTemplateException;
import com.fenmetia.framework.servlet.VirtualSession;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Doc;
import com.fenmetia.tm.data.DocConfidentiality;
import com.fenmetia.tm.data.DocVersionDef;
import com.fenmetia.tm.data.KnowledgeRoot;
import com.fenmetia.tm.data.ProjDocVersionMapping;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.SdaDef;
import com.fenmetia.tm.data.TaskflowBase;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.server.DocIF;
import com.fenmetia.tm.server.DocSecurityIF;
import com.fenmetia.tm.server.DocVersionIF;
import com.fenmetia.tm.server.KnowledgeIF;
import com.fenmetia.tm.server.NotifierIF;
import com.fenmetia.tm.server.ProjectIF;
import com.fenmetia.tm.server.ProjectPath;
import com.fenmetia.tm.server.TaskFlowIF;
import com.fenmetia.tm.server.UdaIF;
import com.fenmetia.tm.servlet.TMWMUtil;
import java.util.List;
import java.util.Map;

import net.fortuna.ical4j.util.Strings;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Controller;
import org.webmacro.servlet.WebContext;

@Controller
public class ProjectDocWIF {

	private static final Logger  _cat = LoggerFactory.getLogger(ProjectDocWIF.class);

	@Autowired
	private VirtualSession session;
    @Autowired@Qualifier("ASP")
    private RequestDispatchManager rm;
    @Autowired
	private DocIF docIF = null;
    @Autowired
	private DocSecurityIF docSecurityIF = null;
    @Autowired
	private NotifierIF _notifierIF = null;
    @Autowired
	private DocVersionIF _docVersionIF = null;
    @Autowired
	private TaskFlowIF _taskFlowIF = null;
    @Autowired
    private ProjectIF projectIF = null;
    @Autowired
	private KnowledgeIF knowledgeIF;
	@Autowired
	private UdaIF udaIF = null;

    private void doAddNotes(WebContext cont) throws ServerException, SkipTemplateException {
        User user = TMWMUtil.getUser(cont);
        Company company = TMWMUtil.getCompany(cont);
        FormSetting fs = new FormSetting(cont.getRequest(), false);

        boolean isDocBase=isDocBase(cont);
        String redirCmd = getRedirectMenuTag(cont);
        boolean isTwoTier = fs.getBool("is_two_tier");
        ProjectPath pp = null;
        if(isTwoTier){
            int objKey = fs.getInt("objKey", -1);
            if (objKey<0) {
                throw new InvalidParameterServerException("miss objKey.");
            }
            pp = new ProjectPath(company, user, objKey, isDocBase);
        } else {
            pp = ProjectPath.getCachedProjectPath(cont, session, true, isDocBase);
        }

        Project project = pp.getProject();
        cont.put("DocCategory", session.getAttribute(cont, company.getDomainId(), pp.getProjObjKey()+"doc_category"));

        if (isCancel(cont)) {
            rm.forwardRequest(cont, redirCmd);
            return;
        }
    
        if (!pp.canWork() &&
        		 !(pp.getProject().getProjBase().isDocHolder() &&
        		   company.checkDocCenterAccessByUserClassLevel(user.getClassLevel()))) {
            throw new AccessViolationServerException("user "+user.getUserKey()+" cannot work on project "+pp.getProjObjKey());
        }

        //Process Multi UDA parameters
        int[] aryMultiUDAParameters = processMultiUDAParameters(cont, pp, company, fs);
        int nObjKey = aryMultiUDAParameters[1];

        try {
            int docObjKey = docIF.createProjNotes(user, company, pp.getProjObjKey(), nObjKey, fs, pp);

            String notify = fs.getValue("notification_flag", "N");

            if (notify.equals("Y")) {
                try {
                    String emailTo = fs.getValue("mail_to", "");
                    String extraEmailTo = fs.getValue("extra_email_list", "");
                    String hiddenExtraEmailTo = fs.getValue("hidden_extra_email_list", "");
                    String emailSubject = fs.getValue("subject", "");
                    String emailContents = fs.getValue("email_contents", "");
                    Doc doc = docIF.getDoc(company, docObjKey);
                    _cat.info("ProjectDocWIF: 1942");

                    _notifierIF.emailDocTwo(company, user, pp, doc, emailTo, emailSubject, emailContents, extraEmailTo, 3, hiddenExtraEmailTo, TMWMUtil.getLanguage(cont), String.valueOf(0));
                } catch (Exception e) {
                    _cat.warn("fail to send email notification for new notes");
                }
            }

            cont.put("done_msg", "msg.done.add_doc_notes");
            fs.put("doc_type", Integer.toString(0));

            TMWMUtil.setFormSetting(cont, fs);

            if(project.getProjBase().isNonSPTwoTier() || fs.getBool("is_popup") || isDocBase) {
            	//For two tiers page, pass back json to finish the modal popup display
            	cont.put("isNew", "Y");
            	TMWMUtil.setResponseDataToJSONType(cont, null);
            }
            else {
            	String menuTag = getDocManagementMenu(cont);
            	TMWMUtil.setDoneButton(cont, 1, "button.continue", menuTag, "doc_type", Integer.toString(0));
            	TMWMUtil.setDoneMessage(cont, "msg.done.add_doc_notes");

            	TMWMUtil.setDisplay(cont, null, redirCmd, null);
            	TMWMUtil.setDisplay(cont, null, menuTag, null);
            }
        } catch (ValidationException e) {

            if(project.getProjBase().isNonSPTwoTier() || isDocBase) {
            	//For two tiers page, pass back json to finish the modal popup display
            	TMWMUtil.setResponseDataToJSONType(cont, e);

            } else {
            	TMWMUtil.setValidationMessages(cont, e.getMessages());

            List folders = getCurrentFolders(cont, pp);
            cont.put("Folders", folders);

            dealWithProcessStateFlowOfOneDoc(cont, fs.getValue("process_url"), null);

            docIF.putDocAuthenticationParameters(project, cont, fs, null, isDocBase(cont));

            KnowledgeRoot kr = knowledgeIF.getKnowledgeRoot(company);
            cont.put("treeRoot", kr);
     		List knowledgeKeyList=getKnowledgeKeyList(cont,company,pp);
     		cont.put("knowledgeKeyList",knowledgeKeyList);

            if (pp.getProject().getProjBase().isDocVersionEnabled()) {
                List<DocVersionDef> allDocVersionDefs = _docVersionIF.loadAllDocVersionDefs(company);
                List<ProjDocVersionMapping> allProjDocVersionMapping = _docVersionIF.getAllProjDocVersionMappingOrDefaultVersionMapping(company, pp.getProjObjKey(), allDocVersionDefs);
                Map<String, String> versionDefsKeyNameMap = _docVersionIF.getAllDocVersionDefKeyToNameMapping(allDocVersionDefs);
                cont.put("allProjDocVersionMapping", allProjDocVersionMapping);
                cont.put("versionDefsKeyNameMap", versionDefsKeyNameMap);
                cont.put("defaultVersionDefs", allDocVersionDefs);
            }

        	TMWMUtil.setFormSetting(cont, fs);
        	TMWMUtil.setDisplay(cont, null, redirCmd, "pd_add_notes");
            }
        }
    }

	public void prepareAccessListContext(WebContext cont, Doc doc) throws ServerException {
		Company company = TMWMUtil.getCompany(cont);
		TMWMUtil.getUser(cont);
		
		String names = parseDocCenterDocAccessListName(company, doc.getAccessList(), doc.getUserGroupAccessList(), doc.getOrgAccessList());
		cont.put("area_access_list", names);
		
		String accessList = parseDocCenterDocAccessList(company, doc.getAccessList(), doc.getUserGroupAccessList());
		cont.put("access_list", accessList);
		cont.put("user_access_list", doc.getAccessList());
		cont.put("org_access_list", doc.getOrgAccessList());
		cont.put("user_group_access_list", doc.getUserGroupAccessList());		
		cont.put("sub_team_access_list", doc.getSubTeamAccessList());
	}

    private void updateNotes(WebContext cont) throws ServerException, SkipTemplateException {
    	boolean isDocBase=isDocBase(cont);
        String redirCmd=getRedirectMenuTag(cont);

        if (isCancel(cont)) {
            rm.forwardRequest(cont, redirCmd);
            return;
        }
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        FormSetting fs = new FormSetting(cont.getRequest());
        Doc doc = computeDoc(company, fs, 0);

        ProjectPath pp = new ProjectPath(company, user, doc);
        Project project = pp.getProject();
        ValidationException ve = new ValidationException();

        if (!doc.canBeEditedBy(user, pp.canManage(), pp.canWork(),
        		company.checkDocCenterAccessByUserClassLevel(user.getClassLevel()), pp.isCrossProjDocHolder())) {
            String msg = String.format("User %d cannot manage project %d", user.getUserKey(), pp.getProjObjKey());
            throw new AccessViolationServerException(msg);
        }

        ProjectPath.cacheProjectPath(cont, session, pp,isDocBase);

        List<Doc> folders = docIF.getDocFoldersWithAuthentication(pp, company, user, doc.getParentObjKey(), 0);
        cont.put("Folders", folders);

        multiUDAProcess(cont,doc);
        String processUrl = "pd_upd_notes";
        dealWithProcessStateFlowOfOneDoc(cont, processUrl, doc);
        TaskflowBase preVersionProcessState = _taskFlowIF.loadLatestExecutedProcessStateForDocFile(company, doc);
        cont.put("preVersionProcessState", preVersionProcessState);
        doc.toFormSetting(fs);
        cont.put("Doc", doc);
        cont.put("uda_set", fs.getValue("uda_set"));
        cont.put("objKey", fs.getValue("objKey"));

        List<DocConfidentiality> docConfidentialityList = docSecurityIF.loadDocConfidentialities(null, company);
        cont.put("docConfidentialityList", docConfidentialityList);

        docIF.putDocAuthenticationParameters(project, cont, fs, doc, isDocBase(cont));

        KnowledgeRoot kr = knowledgeIF.getKnowledgeRoot(company);
        cont.put("treeRoot", kr);
 		List knowledgeKeyList=getKnowledgeKeyList(cont,company, pp);
 		cont.put("knowledgeKeyList",knowledgeKeyList);
		if (pp.getProject().getProjBase().isDocVersionEnabled()) {
            docIF.putDocVersionOptions(cont, project, doc.getKnowledgeTypes(), doc.getCurrVersion(), doc.getPrevVersion());
            List<DocVersionDef> allDocVersionDefs = _docVersionIF.loadAllDocVersionDefs(company);
            List<ProjDocVersionMapping> allProjDocVersionMapping = _docVersionIF.getAllProjDocVersionMappingOrDefaultVersionMapping(company, pp.getProjObjKey(), allDocVersionDefs);
            Map<String, String> versionDefsKeyNameMap = _docVersionIF.getAllDocVersionDefKeyToNameMapping(allDocVersionDefs);
            cont.put("allProjDocVersionMapping", allProjDocVersionMapping);
            cont.put("versionDefsKeyNameMap", versionDefsKeyNameMap);
            cont.put("defaultVersionDefs", allDocVersionDefs);
        }

 		if(!checkProcessAvailable(cont)) return;

        if (ve.hasMessage()){
        	TMWMUtil.setValidationMessages(cont, ve.getMessages());
        }

        if(fs.containsKey("doc_is_update")){
        	cont.put("pp",  pp);
            cont.put("is_update", fs.getBool("doc_is_update"));
            cont.put("doc_type", Strings.valueOf(0));
			putDIParameterForTwoTierDoc(cont, company, doc);
        }

		prepareAccessListContext(cont, doc);

        TMWMUtil.setFormSetting(cont, fs);

        if(pp.getProject().getProjBase().isNonSPTwoTier() || fs.getBool("is_popup")) {
        	displayTwoTierDoc(cont, "pd_management_k_detail");
        }else{
        	displayDoc(cont, "pd_upd_notes");
        }
    }

    private void doUpdateNotes(WebContext cont) throws ServerException, SkipTemplateException {
    	boolean isDocBase=isDocBase(cont);
        String redirCmd=getRedirectMenuTag(cont);

        if (isCancel(cont)) {
            rm.forwardRequest(cont, redirCmd);
            return;
        }

        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);

        FormSetting fs = new FormSetting(cont.getRequest(), false);
        Doc doc = computeDoc(company, fs, 0);

        ProjectPath pp = new ProjectPath(company, user, doc);
        Project project = pp.getProject();

        if (fs.getValue("updateContent").equals("process")) {
            updateProcessOfDoc(cont, company, pp, fs, user, doc, 0);
        } else {
            if (isDocBase || pp.canManage() || user.getUserName().equals(doc.getCreatedByName())) {
                ProjectPath.cacheProjectPath(cont, session, pp,isDocBase);

                try {
                    docIF.updateProjNotes(pp, user, company, doc, fs);

                	String notify = fs.getValue("notification_flag", "N");
                	Doc newDoc = docIF.getDoc(company, doc.getDocObjKey());
                    if (notify.equals("Y")) {
                        try {
                            String emailTo = fs.getValue("mail_to", "");
                            String extraEmailTo = fs.getValue("extra_email_list", "");
                            String hiddenExtraEmailTo = fs.getValue("hidden_extra_email_list", "");
                            String emailSubject = fs.getValue("subject", "");
                            String emailContents = fs.getValue("email_contents", "");
                            _cat.info("ProjectDocWIF: 2168");

                            _notifierIF.emailDocTwo(company, user, pp, newDoc, emailTo, emailSubject, emailContents, extraEmailTo, 3, hiddenExtraEmailTo, TMWMUtil.getLanguage(cont), String.valueOf(0));
                        } catch (Exception e) {
                            _cat.warn("fail to send email notification for notes update");
                        }
                    }

                    String menuTag = getDocManagementMenu(cont);
                    String forwardPage = makeForwardPageForMultiUDA(cont, pp, doc);
                    if(forwardPage.trim().length()==0) forwardPage=menuTag;

                    if(pp.getProject().getProjBase().isNonSPTwoTier() || fs.getBool("is_popup")){
                    	cont.put("isUpdate", "Y");
                    }

                    doReturnJsonResponseDataForTwoTier(cont, pp, fs, null, newDoc, false);
                    TMWMUtil.setDoneMessage(cont, "msg.done.update_doc_notes");
                    TMWMUtil.setDoneButton(cont, 1, "button.continue", forwardPage, null, null);
                    TMWMUtil.setDisplay(cont, null, redirCmd, null);

                } catch (ValidationException ve) {
                	doReturnJsonResponseDataForTwoTier(cont, pp, fs, ve, null, false);
                	TMWMUtil.setValidationMessages(cont, ve.getMessages());
                    cont.put("Doc", doc);

                    List folders = docIF.getDocFoldersWithAuthentication(pp, company, user, doc.getParentObjKey(), 0);
                    cont.put("Folders", folders);
                    dealWithProcessStateFlowOfOneDoc(cont,fs.getValue("process_url"), doc);

                    docIF.putDocAuthenticationParameters(project, cont, fs, null, isDocBase(cont));

                    KnowledgeRoot kr = knowledgeIF.getKnowledgeRoot(company);
                    cont.put("treeRoot", kr);
              		List knowledgeKeyList=getKnowledgeKeyList(cont,company,pp);
              		cont.put("knowledgeKeyList",knowledgeKeyList);

                    if (pp.getProject().getProjBase().isDocVersionEnabled()) {
                        docIF.putDocVersionOptions(cont, project, doc.getKnowledgeTypes(), doc.getCurrVersion(), doc.getPrevVersion());
                        List<DocVersionDef> allDocVersionDefs = _docVersionIF.loadAllDocVersionDefs(company);
                        List<ProjDocVersionMapping> allProjDocVersionMapping = _docVersionIF.getAllProjDocVersionMappingOrDefaultVersionMapping(company, pp.getProjObjKey(), allDocVersionDefs);
                        Map<String, String> versionDefsKeyNameMap = _docVersionIF.getAllDocVersionDefKeyToNameMapping(allDocVersionDefs);
                        cont.put("allProjDocVersionMapping", allProjDocVersionMapping);
                        cont.put("versionDefsKeyNameMap", versionDefsKeyNameMap);
                        cont.put("defaultVersionDefs", allDocVersionDefs);
                    }

                    TMWMUtil.setFormSetting(cont, fs);
                    TMWMUtil.setDisplay(cont, null, redirCmd, "pd_upd_notes");
                }
            } else {
                throw new AccessViolationServerException("user "+user.getUserKey()+" cannot manage project "+pp.getProjObjKey());
            }
        }
    }

    private void viewNotes(WebContext cont, Doc doc, boolean isTwoTier) throws ServerException {
    	Company company = TMWMUtil.getCompany(cont);

    	DocConfidentiality docConf = docSecurityIF.getDocConfidentialityById(null,company.getCompanyKey(), doc.getConfidentialityKey());
		cont.put("DocConf", docConf);
		cont.put("Doc", doc);

        if(isTwoTier){
        	putDIParameterForTwoTierDoc(cont, company, doc);
        	displayTwoTierDoc(cont, "pd_management_k_detail");
        }else{
             displayDoc(cont, "pd_view_doc");
        }
    }

    private void updateProcessOfDoc(WebContext cont, Company company, ProjectPath pp, FormSetting fs, User user, Doc doc, int docType) throws ServerException, SkipTemplateException {
    	boolean isDocBase=isDocBase(cont);
        String redirCmd=getRedirectMenuTag(cont);
        try {
            docIF.updateDocProcess(company, fs, user, pp.getProject(), doc);
        } catch (ValidationException ve) {
            TMWMUtil.setValidationMessages(cont, ve.getMessages());
            TMWMUtil.setFormSetting(cont, fs);
            // Re-show the edit page matching the document type
            switch(docType) {
                case 0:
                    updateNotes(cont);
                    break;
                case 1:
                    updateHref(cont);
                    break;
                case 2:
                    updateFile(cont);
                    break;
                case 5:
                	updateCodoc(cont);
                	break;
            }
            return;
        }

        String forwardPage = String.format("%s?dkey=%d", "pd_view_doc", doc.getDocObjKey());
        TMWMUtil.setDoneMessage(cont, "msg.done.execute_change_doc_state");
        TMWMUtil.setDoneButton(cont, 1, "button.continue", forwardPage, null, null);
        TMWMUtil.setDisplay(cont, null, redirCmd, null);
        if (doc.isUnfinished()) {
            cont.put("defineRequiredFile", true);
        }
        
        String notify = fs.getValue("notification_flag", "N");
        if (notify.equals("Y")) {
            try {
                String emailTo = fs.getValue("mail_to", "");
                String extraEmailTo = fs.getValue("extra_email_list", "");
                String hiddenExtraEmailTo = fs.getValue("hidden_extra_email_list", "");
                String emailSubject = fs.getValue("subject", "");
                String emailContents = fs.getValue("email_contents", "");
				Doc newDoc = docIF.getDoc(company, doc.getDocObjKey());
				_cat.info("ProjectDocWIF: 2316");

				_notifierIF.emailDocTwo(company, user, pp, newDoc, emailTo, emailSubject, emailContents, extraEmailTo, 4, hiddenExtraEmailTo, TMWMUtil.getLanguage(cont), String.valueOf(0));
            } catch (Exception e) {
                _cat.warn("fail to send email notification for file update");
            }
        }

        ProjectPath.cacheProjectPath(cont, session, pp,isDocBase);
    }

    private void displayDoc(WebContext cont, String subPage) throws ServerException {
    	FormSetting fs = new FormSetting(cont.getRequest());
    	Company company = TMWMUtil.getCompany(cont);

        String showMenu = getDocManagementMenu(cont);
        if ( fs.containsKey("docBase") || fs.containsKey("isDocBase")) {
            showMenu = "doc_base";
        }
        else if ( fs.containsKey("isDrawingList")) {
        	showMenu = "pd_management";
        }

		int udaSet = 0;
	    int viewPrivilge = 3;
        List<SdaDef> sdaDefs = udaIF.getSdaDefsBySdaSet(company, udaSet, viewPrivilge);
        cont.put("sda_order", sdaDefs);
        
        TMWMUtil.setDisplay(cont, null, showMenu, subPage);
    }

    private void displayTwoTierDoc(WebContext cont, String subPage) throws ServerException {
        TMWMUtil.markAsAjaxPage(cont);
        TMWMUtil.setSubPage(cont, subPage);
    }

    private void quickViewNotes(WebContext cont) throws ServerException {
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        FormSetting fs = new FormSetting(cont.getRequest());
        Doc doc = computeDoc(company, fs, 0);

        boolean isDocHolder = projectIF.isProjADocHolder(company.getCompanyKey() , doc.getProjObjKey());

        if(isDocHolder && !company.checkDocCenterAccessByUserClassLevel(user.getClassLevel())) {
            TMWMUtil.setWarning(cont, "msg.access_violation");
            TMWMUtil.setDisplay(cont, null, null, "warning");
            return;
        }

        TMWMUtil.setMainPage(cont, "main-simple");
        cont.put("Doc", doc);
        TMWMUtil.setDisplay(cont, "main-simple", "pd_qv_notes", "pd_qv_notes");
    }

    private void addCodoc(WebContext cont) throws ServerException {
        User user = TMWMUtil.getUser(cont);
        FormSetting fs = new FormSetting(cont.getRequest());

        boolean isDocBase=isDocBase(cont);
        ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true, isDocBase);

        if (!pp.canWork()){
            throw new AccessViolationServerException("user "+user.getUserKey()+" cannot work on project "+pp.getProjObjKey());
        }
        addCodoc(cont, fs, pp);
    }

}
