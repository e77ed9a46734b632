package com.fenmetia.tm.servlet.asp;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.servlet.RequestDispatchManager;
import com.fenmetia.framework.servlet.SkipTemplateException;
import com.fenmetia.framework.servlet.VirtualSession;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Doc;
import com.fenmetia.tm.data.DocConfidentiality;
import com.fenmetia.tm.data.DocSecurityPolicy;
import com.fenmetia.tm.data.DocVersionDef;
import com.fenmetia.tm.data.KnowledgeRoot;
import com.fenmetia.tm.data.ProjDocVersionMapping;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.SdaDef;
import com.fenmetia.tm.data.StateInstance;
import com.fenmetia.tm.data.TaskflowBase;
import com.fenmetia.tm.data.UdaDef;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.server.DocIF;
import com.fenmetia.tm.server.DocSecurityIF;
import com.fenmetia.tm.server.DocVersionIF;
import com.fenmetia.tm.server.KnowledgeIF;
import com.fenmetia.tm.server.ProjectPath;
import com.fenmetia.tm.server.TaskFlowIF;
import com.fenmetia.tm.server.UdaIF;
import com.fenmetia.tm.servlet.TMWMUtil;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Controller;
import org.webmacro.servlet.WebContext;

@Controller
public class ProjectDocWIF {
	private final static Logger _cat = LoggerFactory.getLogger(ProjectDocWIF.class);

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
	private DocVersionIF _docVersionIF = null;
	@Autowired
	private TaskFlowIF _taskFlowIF = null;
    @Autowired
    private KnowledgeIF knowledgeIF;

	@Autowired
	private UdaIF udaIF = null;

	/**
	 * Rebuilds the multi-upload file table without the rows listed in delete_row_i. The surviving
	 * rows are renumbered from 0 so their field indexes stay contiguous.
	 */
	private void deleteUploadFiles(WebContext cont) throws ServerException {
		Company company = TMWMUtil.getCompany(cont);
		FormSetting originFs = new FormSetting(cont.getRequest());
		FormSetting resultFs = new FormSetting(cont.getRequest());
		boolean isDocBase = isDocBase(cont);
		ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true, isDocBase);
		Project proj = pp.getProject();
		String menuTag = getDocManagementMenu(cont);

		// handle parameter UDA MULTI
		int[] aryMultiUDAParameters = processMultiUDAParameters(cont, pp, company, originFs);
		// Element 0 of the returned array is the UDA set, which is put in the context below.
		int nUdaSet = aryMultiUDAParameters[0];

		// handle parameter doc category
		int[] nDocCategoryResult = processParameterDocCategory(cont, company, originFs, isDocBase);
		// Element 0 is 1 when the doc category was pressed, and element 1 is the category actually
		// used.
		boolean bPressedDocCategory = nDocCategoryResult[0] == 1;
		int nRealDocCategory = nDocCategoryResult[1];

		// handle create new kit obj key if necessary
		Map<String, Integer> newBasicData = getNewProjectPathObjKey(cont, bPressedDocCategory, nRealDocCategory);
		// This unboxes the map value, so a missing "objKey" entry throws a NullPointerException.
		int objKey = newBasicData.get("objKey");

		cont.put("uda_set", nUdaSet);
		cont.put("objKey", objKey);

		boolean atLeastSelectOneDeletedItem = false;
		// Row indexes arrive as a comma-separated string, for example "1,3".
		List<String> delRowIList = CtuUtil.makeTokens(originFs.getValue("delete_row_i"), ",");
		if (!delRowIList.isEmpty()){
			atLeastSelectOneDeletedItem = true;
		}

		List formUploadPathList = new LinkedList();
		List formUploadNameList = new LinkedList();

		List delFormUploadPathList = new LinkedList();
		List delFormUploadNameList = new LinkedList();

		ValidationException ve = new ValidationException();
		int resultI = 0;
		// The loop stops at the first index with no "file" key, so a gap in the numbering hides
		// every later row. Kept rows are written back under resultI for this reason.
		for(int i=0; originFs.containsKey("file" + i); i++) {
			String fileName = originFs.getValue("fileName" + i);
			String path = originFs.getValue("file" + i);
			if (!atLeastSelectOneDeletedItem) {
				formUploadPathList.add(path);
				formUploadNameList.add(fileName);
				continue;
			}
			// The indexes are compared as strings, so "1" matches row 1 but "01" does not. With
			// rows 0 to 3 and "1,3", rows 0 and 2 are kept and become 0 and 1.
			if (!delRowIList.contains(i + "")){
				formUploadPathList.add(path);
				formUploadNameList.add(fileName);
				String requiredFlag = "is_required_flag";
				String fileStr = "file";
				String fileNameStr = "fileName";
				String docSummary = "doc_summary_file";
				String docSerialNbr = "doc_serial_number";
				String fileEncode = "file_encode";
				String folderObjKey = "folder_obj_key";
				String version = "version";
				String state = "state";
				String knowledges = "knowledges";
				String knowledgeShow = "knowledges_show";
				resultFs.putString(requiredFlag+resultI, originFs.getValue(requiredFlag+i));
				resultFs.putString(fileStr+resultI, originFs.getValue(fileStr+i));
				resultFs.putString(fileNameStr+resultI, originFs.getValue(fileNameStr+i));
				resultFs.putString(docSummary+resultI, originFs.getValue(docSummary+i));
				resultFs.putString(docSerialNbr+resultI, originFs.getValue(docSerialNbr+i));
				resultFs.putString(fileEncode+resultI, originFs.getValue(fileEncode+i));
				resultFs.putString(folderObjKey+resultI, originFs.getValue(folderObjKey+i));
				resultFs.putString(version+resultI, originFs.getValue(version+i));
				resultFs.putString(state+resultI, originFs.getValue(state+i));
				resultFs.putString(knowledges+resultI, originFs.getValue(knowledges+i));
				resultFs.putString(knowledgeShow+resultI, originFs.getValue(knowledgeShow+i));

				// UDA fields are carried over only outside a cross-project doc holder. They use
				// the key form "uda<refNo>_<row>" and are renumbered the same way as the other
				// fields.
				if (!pp.isCrossProjDocHolder()) {
					List docUdaList = proj.getProjUda().getTaskUdaOrder(5);
					if(docUdaList != null && docUdaList.size() > 0) {
						Iterator it = docUdaList.iterator();
						while(it.hasNext()) {
							UdaDef udaDef = (UdaDef)it.next();
							String targetPosition = "uda"+udaDef.getUdaRefNo()+"_"+resultI;
							String originPosition = "uda"+udaDef.getUdaRefNo()+"_"+i;
							resultFs.putString(targetPosition, originFs.getValue(originPosition));
						}
					}
				}
				resultI++;
			}  else {
				delFormUploadPathList.add(path);
				delFormUploadNameList.add(fileName);
			}
		}

		cont.put("formUploadPathList", formUploadPathList);
		cont.put("formUploadNameList", formUploadNameList);
		// This triggers only when the delete_row_i key is absent, not when it is empty. Processing
		// continues, so the table is still displayed with the message.
		if(!originFs.containsKey("delete_row_i")) {
			ve.addMessage("msg.validation.al_least_select_one_file");
			TMWMUtil.setValidationMessages(cont, ve.getMessages());
		}

		/* If every file row was selected for deletion, the deletion is rejected
		 * and the original rows are shown again
		*/
		if(resultI>0 || !atLeastSelectOneDeletedItem){
			resultFs.put("expandMultiUploadFileTable", "true");
			TMWMUtil.setFormSetting(cont, resultFs);
		}else{
			cont.put("formUploadPathList", delFormUploadPathList);
			cont.put("formUploadNameList", delFormUploadNameList);
			ve.addMessage("msg.validation.doc_remove_edit_file_less");
			TMWMUtil.setValidationMessages(cont, ve.getMessages());
			originFs.put("expandMultiUploadFileTable", "true");
			TMWMUtil.setFormSetting(cont, originFs);
		}
		TMWMUtil.setDisplay(cont, null, menuTag, "pd_add_file");
	}

	/**
	 * Opens the batch edit view for the selected docs.
	 * The docList is read from the form setting, falling back to the session attribute of the same name.
	 *
	 * @param cont
	 */
	private void batchEditDocs(WebContext cont) throws ServerException, SkipTemplateException {
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		CtuResourceBundle rb = user.getResourceBundle();
		boolean isDocBase = isDocBase(cont);
		// Doc-center access is checked before anything is read from the form or the session.
		if(isDocBase && !company.checkDocCenterAccessByUserClassLevel(user.getClassLevel())){
		    TMWMUtil.setWarning(cont, "msg.access_violation");
		    TMWMUtil.setDisplay(cont, null, null, "warning");
		    return;
		}
		String redirCmd = this.getRedirectMenuTag(cont);
		FormSetting fs = new FormSetting(cont.getRequest());

		ProjectPath pp = ProjectPath.getCachedProjectPath(cont, this.session, true, isDocBase);
        boolean docVersionEnabled = pp.getProject().getProjBase().isDocVersionEnabled();
        HashMap docVersionmap = new HashMap();
        // Get DocKeys of checked data
		String docListString = fs.getValue("docList", (String)cont.getSession().getAttribute("docList"));
		docListString = docListString==null?"":docListString;

		// The attribute is cleared once read, so a later request cannot pick up the same list
		// again.
		cont.getSession().removeAttribute("docList"); // Remove the session parameter
		List<String> docObjKeys = CtuUtil.makeTokens(docListString, ",");

		// Check if doc that update workflow
		boolean isUpdateProcess = false;
		if(fs.getValue("updateContent", "").equals("process")) {
			isUpdateProcess = true;
		}
        // drop object keys containing "t"
		List removeDocObjKeyList = new LinkedList();
		// Any key containing "t" is dropped before loading. Checking the whole string first skips
		// the scan when no key can match.
		if(docListString.indexOf("t") != -1 && docObjKeys != null && docObjKeys.size() > 0){
			Iterator docObjKeyIt = docObjKeys.iterator();
			while(docObjKeyIt.hasNext()){
				String docKeyValue = (String) docObjKeyIt.next();
				if (docKeyValue.indexOf("t")!=-1){
					removeDocObjKeyList.add(docKeyValue);
				}
			}
			docObjKeys.removeAll(removeDocObjKeyList);
		}

		if (isDocBase){
			fs.put("docBase", "Y");
		}

		ValidationException ve = new ValidationException();
		try {
			// This fails only when the form has no docList and no usable keys remain. A docList
			// whose keys were all dropped continues with an empty list.
			if (!fs.containsKey("docList") && docObjKeys.isEmpty()){
				ve.addMessage("msg.validation.atLeast_select_one_lock");
				cont.put("isDocManagementException", true);
				throw ve;
			}
		} catch (ValidationException veX) {
			// Let the page expand the select-doc view on load
			cont.put("directExpand", true);
			rm.forwardRequest(cont, redirCmd);
			TMWMUtil.setValidationMessages(cont, veX.getMessages());
			return;
		}

        KnowledgeRoot knowledgeRoot = knowledgeIF.getKnowledgeRoot(company);
        cont.put("knowledgeRoot", knowledgeRoot);
        cont.put("treeRoot", knowledgeRoot);

		// *** Supply doc version definitions and mappings start ***
		if (pp.getProject().getProjBase().isDocVersionEnabled()) {
			List<DocVersionDef> allDocVersionDefs = _docVersionIF.loadAllDocVersionDefs(company);
			List<ProjDocVersionMapping> allProjDocVersionMapping = _docVersionIF.getAllProjDocVersionMappingOrDefaultVersionMapping(company, pp.getProjObjKey(), allDocVersionDefs);
			Map<String, String> versionDefsKeyNameMap = _docVersionIF.getAllDocVersionDefKeyToNameMapping(allDocVersionDefs);
			cont.put("allProjDocVersionMapping", allProjDocVersionMapping);
			cont.put("versionDefsKeyNameMap", versionDefsKeyNameMap);
			cont.put("defaultVersionDefs", allDocVersionDefs);
		}
		// *** Supply doc version definitions and mappings end ***

		// *** Start validation for Folder document number ***
		String docTypeString = fs.getValue("doc_type", "");
		String docSummaryString = fs.getValue("doc_summary", "");
		List<String> docTypes = CtuUtil.makeTokens(docTypeString, ",");
		List<String> docSummaries = CtuUtil.makeTokens(docSummaryString, ",");

		// doc_type and doc_summary are paired by position, so the check runs only when their
		// counts match. A non-numeric type throws NumberFormatException.
		if(docTypes.size() == docSummaries.size()) {
			int docType = 3;
			for(int i = 0; i < docTypes.size(); i++) {
				int type = Integer.parseInt(docTypes.get(i));
				String docSummary = docSummaries.get(i);
				if(type == docType) {
					ve.addMessage(docSummary + " " + rb.getString("msg.validation.doc_type_cannot_process"));
				}
			}
		}
		// *** End validation for Folder document number ***

		Project proj = pp.getProject();

		List<Doc> docList = docIF.loadDocsByDocKeys(company, proj.getProjObjKey(), docObjKeys);
		List<String> canEditDocs = new ArrayList<String>();

		// Each doc that fails a check adds a message and is left out of canEditDocs. Only docs
		// that pass every check are collected.
		if(isUpdateProcess) {
			if(isDocBase && !docIF.hasAvailableDocCenterProcess(company.getCompanyKey())){
				ve.addMessage(rb.getString("wm.msg.no_available_process_for_doc_center"));
			} else {
				for(Doc doc : docList){
					StateInstance stateInstance = null;
					// A state instance key of 0 means there is no instance, so stateInstance stays
					// null in that case.
					if(doc.getStateInstanceKey() != 0){
						stateInstance = _taskFlowIF.loadStateInstance(company.getCompanyKey(), doc.getStateInstanceKey());
					}
					if(!doc.canExecuteProcess(user,stateInstance, pp.canManage(), pp.canWork(), company.checkDocCenterAccessByUserClassLevel(user.getClassLevel()), pp.isCrossProjDocHolder())){
						ve.addMessage(doc.getDocSummary() + " " + rb.getString("msg.auth.doc_cant_process"));
						continue;
					}
					if(doc.getDocType() != 2){
						ve.addMessage(doc.getDocSummary() + " " + rb.getString("msg.validation.doc_type_cannot_process"));
						continue;
					}
					if(stateInstance != null && stateInstance.isFinishedOrRejectedState() && doc.canEdit(user, proj.getProjTeam())){
						ve.addMessage(doc.getDocSummary() + " " + rb.getString("msg.process_done"));
						continue;
					}

					//the workflow for folder is not enable, don't allow can execute workflow
					if (doc.getDocType() == 3){
						ve.addMessage(rb.getString("wm.msg.doc_folder_cant_execute_workflow"));
						continue;
					}

					//check if doc is required and have no file
					if (doc.getDocType() == 2 && doc.isRequired() && doc.getSize() == 0){
						ve.addMessage(doc.getDocSummary()+" "+ rb.getString("wm.msg.doc_type_file_no_file_cant_execute_workflow"));
						continue;
					}

					canEditDocs.add(doc.getDocObjKey()+"");
				}
			}
		} else {
			// canEditDocs stays empty on this branch, so an error response here lists no editable
			// docs.
			docIF.checkDocsCanAction(docList, ve, user, pp.canManage(), pp.canWork(), pp.isCrossProjDocHolder(), company.checkDocCenterAccessByUserClassLevel(user.getClassLevel()), 3);
		}

		// For two-tier projects and the doc center, the errors are returned as JSON together with
		// the passing docs. Otherwise the request is forwarded with docList narrowed to those
		// docs.
		if(ve.hasMessage()){
			if(proj.getProjBase().isNonSPTwoTier() || isDocBase) {
				JSONObject extraResponseData = new JSONObject();
				try {
					extraResponseData.put("canEditDocs", canEditDocs);
				} catch (JSONException e) {
					_cat.warn("Fail to parse json object.", e);
				}
				TMWMUtil.setResponseDataToJSONType(cont, ve, false, extraResponseData);
				return;
			}else{
				fs.put("docList", canEditDocs.toArray(new String[canEditDocs.size()]));
				rm.forwardRequest(cont, redirCmd);
				TMWMUtil.setFormSetting(cont, fs);
				TMWMUtil.setValidationMessages(cont, ve.getMessages());
				return;
			}
		}

		// Managers skip the frozen-doc check.
		if(!pp.canManage()){
			docIF.checkDocsListHaveFrozen(docList, ve, rb);
			if(ve.hasMessage()){
				rm.forwardRequest(cont, redirCmd);
				TMWMUtil.setValidationMessages(cont, ve.getMessages());
				return;
			}
		}
		// The full loaded list is stored under a per-user key, before it is filtered by edit
		// rights below.
		session.setAttribute(cont, company.getDomainId(), "pd_quick_edit_docs_" + user.getUserID(), docList);

		Iterator docIt = docList.iterator();
		HashMap validationMap = new HashMap();
		HashMap validationTitleMap = new HashMap();
		List canEditDocList = new LinkedList();
		Map<Integer,TaskflowBase> preVersionProcessState = new HashMap<>();
		while(docIt.hasNext()){
			Doc doc = (Doc)docIt.next();

			//Generate Process State for previous version
			preVersionProcessState.put(doc.getDocObjKey(),_taskFlowIF.loadLatestExecutedProcessStateForDocFile(company,doc));

			// When doc flow is disabled, every loaded doc is editable.
			if(!proj.getProjBase().isDocFlowEnabled() || doc.canBeEditedBy(user, pp.canManage(), pp.canWork(), company.checkDocCenterAccessByUserClassLevel(user.getClassLevel()), pp.isCrossProjDocHolder()) || doc.isAppointedTo(user.getUserID())) {
				canEditDocList.add(doc);

				// Version data is built only for finished docs that are not of type 3.
				if (docVersionEnabled && !doc.isUnfinished()) {
				    if (doc.getDocType() != 3) {
                        String knowledgeType = doc.getKnowledgeTypes();
                        String currVersion = doc.getCurrVersion();
                        String prevVersion = doc.getPrevVersion();
                        DocVersionDef versionDef = docIF.getDocVersionDef(pp.getProject(), company, doc.getKnowledgeTypes());
						Doc virtualDoc = docIF.createSimpleDoc(doc.getDocObjKey(), "", "", "", "", "", knowledgeType,
																versionDef.getDocVersionDefKey(), currVersion, prevVersion);
                        docIF.genDocVersionHashMapForBathEditView(pp, fs, company, virtualDoc, docVersionmap);
                    }
                }
			}
		}

		cont.put("preVersionProcessState", preVersionProcessState);
		cont.put("Docs",canEditDocList);
        if (docVersionEnabled) {
            cont.put("DocVersionmap", docVersionmap);
        }
		// Put process info for multiple docs
		this.dealWithProcessStateFlowOfMultiDoc(cont, fs.getValue("process_url"), canEditDocList);

		// flag which section is being updated, basic by default
		if(fs.containsKey("updateContent")){
			if(fs.getValue("updateContent").equals("basic")){
				cont.put("updateBasic", true);
			}else if(fs.getValue("updateContent").equals("process")){
				cont.put("updateProcess", true);
			}
		}else{
			cont.put("updateBasic", true);
		}
		List<DocConfidentiality> docConfidentialityList = new ArrayList<DocConfidentiality>();
		List<DocSecurityPolicy> docSecurityPolicyList = new ArrayList<DocSecurityPolicy>();

		// This uses the same rule as above, so the security lists are loaded only for the basic
		// section.
		boolean updatesBasic = !fs.containsKey("updateContent") || fs.getValue("updateContent").equals("basic");
		if(updatesBasic){

			docConfidentialityList = docSecurityIF.loadDocConfidentialities(null, company);

			boolean hasDocSecurity = company.hasDocSecurityModule();
			if(hasDocSecurity) {
				docSecurityPolicyList = docSecurityIF.loadDocSecurityPolicies(null, company.getCompanyKey());
			}
		}
		cont.put("DocConfidentialityList", docConfidentialityList);
		cont.put("DocSecurityPolicyList", docSecurityPolicyList);

		if(!validationTitleMap.isEmpty()){
			cont.put("quickEditDocValidationMap",validationMap);
			cont.put("quickEditDocValidationmapTitle",validationTitleMap);
			TMWMUtil.setValidationMessages(cont, ve.getMessages());
		}

		List<SdaDef> sdaDefs = udaIF.getSdaDefsBySdaSet(company, 0, 3);
		cont.put("sda_order", sdaDefs);
		TMWMUtil.setFormSetting(cont, fs);
		// Two-tier projects and the doc center render this view as an ajax sub-page; other
		// projects use the full page.
		if(pp.getProject().getProjBase().isNonSPTwoTier() || isDocBase) {
			TMWMUtil.markAsAjaxPage(cont);
			TMWMUtil.setSubPage(cont, "pd_quick_update_process");
		}else{
			TMWMUtil.setDisplay(cont, null, redirCmd, "pd_quick_edit_docs");
		}
	}
}
