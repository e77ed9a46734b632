/*
 * Spring controller logic for project documents, driven by request form settings and rendered
 * through a WebMacro context: it shows and submits the form for adding required files to several
 * work packages in one batch, validates an upload and builds signed document-server upload URLs,
 * and rebuilds finish and validation pages. The two addMultipleRequiredFile overloads are chained:
 * the context-only one loads security, attribute and confidentiality data and then calls the
 * other, which picks the page layout. doAddMultipleRequiredFile calls back into them to redisplay
 * the form when validation fails. Shared state lives in the injected services and the
 * VirtualSession, which holds per-domain attributes such as valFs, valVe, isDocHolder and the
 * per-project doc_category. The last helpers turn drag-and-drop parameters into folder paths and
 * temporary Doc entries for JSON replies.
 */
package com.fenmetia.tm.servlet.asp;
import com.fenmetia.framework.common.AccessViolationServerException;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.CtuUtil;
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
import com.fenmetia.tm.data.DocServer;
import com.fenmetia.tm.data.Domain;
import com.fenmetia.tm.data.KnowledgeRoot;
import com.fenmetia.tm.data.ProjProcess;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.SdaDef;
import com.fenmetia.tm.data.TaskBase;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.WorkPackage;
import com.fenmetia.tm.server.DocIF;
import com.fenmetia.tm.server.DocSecurityIF;
import com.fenmetia.tm.server.FolderIF;
import com.fenmetia.tm.server.KnowledgeIF;
import com.fenmetia.tm.server.ProjectPath;
import com.fenmetia.tm.server.TMServerUtil;
import com.fenmetia.tm.server.TaskFlowIF;
import com.fenmetia.tm.server.TopicIF;
import com.fenmetia.tm.server.UdaIF;
import com.fenmetia.tm.servlet.TMWMUtil;
import java.io.File;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Controller;
import org.webmacro.servlet.WebContext;

/**
 * Every handler gets company, user and form data from the WebContext, so the injected fields are
 * its only instance state.
 */
@Controller
public class ProjectDocWIF {

	//
	// Class members
	//
	private static final Logger _cat = LoggerFactory.getLogger(ProjectDocWIF.class);

	//
	// Instance members
	//
	private @Autowired VirtualSession session;
	/**
	 * Dispatcher used only for the cancel case, to forward to the redirect menu tag without
	 * rendering a page.
	 */
	private @Autowired @Qualifier("ASP") RequestDispatchManager rm; 
	private @Autowired DocIF docIF = null;
	private @Autowired DocSecurityIF docSecurityIF = null;
	private @Autowired TopicIF topicIF = null;
	private @Autowired TaskFlowIF _taskFlowIF = null;
	private @Autowired KnowledgeIF knowledgeIF;
	private @Autowired UdaIF udaIF = null;
	private @Autowired FolderIF folderIF;

	//	
	// add multiple required files
	//
	
	private void addMultipleRequiredFile( WebContext cont, FormSetting fs, ProjectPath pp )
				throws ServerException {
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		CtuResourceBundle rb = user.getResourceBundle();
		Project proj = pp.getProject();
		DisplayPreferences dp = TMWMUtil.getDisplayPreferences(cont);
		boolean isProjDocHolder = pp.isProjDocHolder();
		
		// The starting point falls back to the object key of the cached project path when the form
		// has no starting_point.
		int startingPoint = fs.getInt("starting_point",pp.getObjKey());
		
		List<WorkPackage> allSpecWorkPackageList = topicIF.getAllSpecWorkPackage(proj, user, isProjDocHolder, startingPoint, dp.getTopicShowArchived(), dp.getTaskShowArchived(), true, true);
		
		List<WorkPackage> folderWorkPackages = getFolderWorkPackageList(company, user, proj.getProjObjKey());
		
		// Folder work packages are appended after the spec work packages, so later lookups see
		// both kinds in one list.
		allSpecWorkPackageList.addAll(folderWorkPackages);
		
		// A single candidate is picked automatically: with one work package, selected_point
		// becomes the starting point, such as "37" when startingPoint is 37.
		if( allSpecWorkPackageList.size() == 1 )
			fs.put("selected_point", String.valueOf(startingPoint));
		
		String selectedPoint = fs.getValue("selected_point");
		
		// The selection page is built only when the request has no starting_point and a point is
		// already chosen; in every other case the WBS selector below runs instead.
		if(!fs.containsKey("starting_point") && selectedPoint.length()!=0){		
			// Keys are stored as strings so the template can look up work packages with the
			// comma-separated tokens of selected_point.
			Map<String,WorkPackage> allSpecWorkPackageMap = new HashMap<String,WorkPackage>();
			for (WorkPackage childSpecWp : allSpecWorkPackageList) {
				allSpecWorkPackageMap.put(String.valueOf(childSpecWp.getWorkPackageKey()), childSpecWp);
			}
			
			cont.put("allSpecWorkPackageMap", allSpecWorkPackageMap);
			
			cont.put("allSeqNoMap", proj.getWbsCodeMap());
			List<Doc> allFolders = docIF.getDocFoldersByRootKeyWithAuthentication(pp, company, user, proj.getProjObjKey(), 0);
			Map<Integer,List<Doc>> allFoldersMap = docIF.getDocMapByParentKey(allFolders);
			cont.put("allFoldersMap",allFoldersMap);
			List<ProjProcess> projProcessList = proj.getProjProcesses(5);
			List<com.fenmetia.tm.data.Process> processList = new ArrayList<com.fenmetia.tm.data.Process>();
			// Each project process is reloaded under the company key, so processList keeps the
			// order of projProcessList.
			for(ProjProcess projProcess : projProcessList){
				com.fenmetia.tm.data.Process process = _taskFlowIF.loadProcess(company.getCompanyKey(), projProcess.getProcessKey());
				processList.add(process);
			}
			cont.put("processList", processList);
			
			List<TaskBase> tasks = proj.getTasks();
			boolean isFromTask = false;
			boolean hasActualFinish = false;
			// The loop has no break and checks every task; hasActualFinish is set only when the
			// task whose object key equals startingPoint has a non-zero actual finish.
			for(TaskBase tb : tasks){
				if(tb.getTaskObjKey() == startingPoint){
					isFromTask = true;
					if(tb.getActualFinish() != 0)
						hasActualFinish = true;
				}
			}
			cont.put("isFromTask", isFromTask);
			cont.put("hasActualFinish", hasActualFinish);
			
			// The form setting is stored before display so the chosen layout sees the same values.
			TMWMUtil.setFormSetting(cont, fs);

			// The standard page is used unless the project is a non-SP two-tier one or the request
			// is a popup; those render the two-tier detail view with pp in the context.
			if( !pp.getProject().getProjBase().isNonSPTwoTier() && !fs.getBool("is_popup") ) {
				TMWMUtil.setDisplay(cont, null, getDocManagementMenu(cont), "pd_add_multiple_required_file");
			} else {
				cont.put("pp", pp);
				displayTwoTierDoc(cont, "pd_management_k_detail");
			}
			return;
		}
		
		// Reached when starting_point is present or nothing is selected, so the user is sent to
		// pick WBS points.
		selectWBSForMultipleRequiredFile(cont);
		
		if(fs.containsKey("doQuery")){
			// doQuery with an empty selection adds the "select at least one" message and keeps the
			// submitted values on the page.
			if(selectedPoint.length() == 0){
				ValidationException ve = new ValidationException();
				ve.addMessage( rb.getString("msg.validation.atLeast_select") );
				TMWMUtil.setValidationMessages(cont, ve.getMessages());
				TMWMUtil.setFormSetting(cont, fs);
			}
		}
	}

	private void addMultipleRequiredFile( WebContext cont )
			throws ServerException, SkipTemplateException {
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		FormSetting fs = new FormSetting(cont.getRequest());
		boolean isDocBase = isDocBase(cont);
		String redirCmd = getRedirectMenuTag(cont);

		// get intended doc_type
		int docType = 7;
		ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true, isDocBase);
		Project proj = pp.getProject();

		// Check Cancel Button
		if (isCancel(cont)) {
			// Cancel is handled before the permission check, so a user without work rights can
			// still leave the page.
			rm.forwardRequest(cont, redirCmd);
			return;
		}

		// check permission
		if (!pp.canWork())
			throw new AccessViolationServerException("user " + user.getUserKey() + " cannot work on project " + pp.getProjObjKey());
		
		List docSecurityPolicyList = new ArrayList();
		boolean isShowDocSecurityPolicy = false;
		//get document security policy
		if( docType == 3 || docType == 2 || docType == 7) {
			docSecurityPolicyList = docSecurityIF.loadDocSecurityPolicies(null, company.getCompanyKey());
			
			// The policy selector is shown only if the company has the document security module
			// and at least one policy exists.
			if( company.hasDocSecurityModule() && docSecurityPolicyList!=null && docSecurityPolicyList.size()>0 ) {
				isShowDocSecurityPolicy = true;
			}
		
		}
		cont.put("isShowDocSecurityPolicy", isShowDocSecurityPolicy);
		cont.put("docSecurityPolicyList", docSecurityPolicyList);
		
		//get all sdaDef
		List<SdaDef> sdaDefs = udaIF.getSdaDefsBySdaSet(company,0, 3);
		cont.put("sda_order", sdaDefs);
		
		List<DocConfidentiality> docConfidentialityList = docSecurityIF.loadDocConfidentialities(null, company);
		cont.put("docConfidentialityList", docConfidentialityList);
		
		// Authentication parameters are placed before delegating, so both layouts of the overload
		// can use them.
		docIF.putDocAuthenticationParameters( proj, cont, fs, null, isDocBase(cont) );
		addMultipleRequiredFile(cont, fs, pp);
	}

	private void doAddMultipleRequiredFile( WebContext cont )
				throws ServerException, SkipTemplateException {
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		FormSetting fs = new FormSetting(cont.getRequest(), false);
		boolean isDocBase = isDocBase(cont);
		String redirCmd = getRedirectMenuTag(cont);
		
		ProjectPath pp;
		// Two-tier requests name their object directly through objKey; other requests reuse the
		// project path cached in the session.
		boolean isTwoTier = fs.getBool("is_two_tier");
		if( isTwoTier ) {
			int objKey = fs.getInt("objKey", -1);
			// Only a missing or negative objKey is rejected; zero is accepted and passed to
			// ProjectPath.
			if( objKey < 0 ) {
				throw new InvalidParameterServerException( "miss objKey." );
			}
			pp = new ProjectPath( company, user, objKey, isDocBase );
		} else {
			pp = ProjectPath.getCachedProjectPath(cont, session, true, isDocBase);
		}
		
		Project project = pp.getProject();
		
		// check permission
		if (!pp.canWork())
			throw new AccessViolationServerException("user " + user.getUserKey() + " cannot work on project " + pp.getProjObjKey());
		
		// The comma-separated selected_point value, for example "12,15", gives the work packages
		// that each receive the batch of new documents.
		List<String> selectedPointList = CtuUtil.makeTokens(fs.getValue("selected_point") , ",");
		try {
			// Value maps are built first and the batch is created from them, so a
			// ValidationException from either call stops creation and is handled below.
			List<Map<String,Object>> allValueMapList = docIF.getBatchCreateDocValueMapList(company, user, pp, fs, selectedPointList);
			docIF.batchCreateDoc(company, user, pp, fs, allValueMapList);
			
			// Two-tier and popup callers get a JSON reply with isNew set to Y and never see the
			// done page.
			if( project.getProjBase().isNonSPTwoTier() || fs.getBool("is_popup")) {
				cont.put("isNew", "Y");
				TMWMUtil.setResponseDataToJSONType(cont, null);
				return;
			} 
		} catch(SkipTemplateException e) {
			return;
		} catch( ValidationException e ) {
			if( project.getProjBase().isNonSPTwoTier() || fs.getBool("is_popup")) {
				TMWMUtil.setResponseDataToJSONType(cont, e);
				return;
			}
			
			// The form is rebuilt from the request first; the messages and submitted form setting
			// are applied afterwards so they are what the page shows.
			addMultipleRequiredFile(cont);
			TMWMUtil.setValidationMessages(cont, e.getMessages());
			TMWMUtil.setFormSetting(cont, fs);
			return;
		} catch( Exception  e ) {
			// Any other failure is wrapped in a ServerException, so callers only see the framework
			// exception types.
			throw new ServerException( e );
		}
		
		// The done page with a Continue button to the redirect tag is shown only in the standard
		// layout after a successful batch.
		TMWMUtil.setDoneMessage(cont, "msg.done.add_required_doc_file");
		TMWMUtil.setDoneButton( cont, 1, "button.continue", redirCmd, null, null );
		TMWMUtil.setDisplay(cont, null, redirCmd, null);
	
	}
	
	private void doValidateDoc(WebContext cont) throws ServerException,SkipTemplateException{
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		FormSetting fs = new FormSetting(cont.getRequest());
		boolean isDocBase = isDocBase(cont);
		ProjectPath pp = null;
		// A positive obj_key builds a fresh ProjectPath; zero or a missing value falls back to the
		// cached path.
		int objKey = fs.getInt("obj_key", -1);
		
		if( objKey > 0 )
		{
			pp = new ProjectPath(company, user, objKey);
		}
		else
		{
			pp = ProjectPath.getCachedProjectPath(cont, session, true, isDocBase);
		}
		Project project = pp.getProject();
		// A user counts as a worker when they can work on the project but cannot manage it; this
		// flag is passed to file validation.
		boolean byWorker = pp.canWork() && !pp.canManage();
		int parentObjKey = pp.getObjKey();

		String selectDocServerID = fs.getValue("select_doc_server_id");
		
		int udaSet = fs.getInt("uda_set",0);
		// With a non-zero uda_set the upload parent comes from the objKey field, defaulting to the
		// path's object key.
		if( udaSet != 0)
		{
			parentObjKey = fs.getInt("objKey",pp.getObjKey());
		}
		
		// Only the exact value "Y" marks the file as required; it chooses which done message goes
		// into the JSON reply.
		boolean isRequired = fs.getValue("is_required_flag", "N").equals("Y");
		int oldDocObjKey = fs.getInt("dkey",-1);
		
		ValidationException ve = new ValidationException();
		JSONObject reMap = new JSONObject();
		
		boolean isIgnoreDocServer = false;
		try
		{
			DocServer docServer = null;
			
			// An empty server id means a local upload (isIgnoreDocServer); a named server that is
			// missing or suspended ends validation with a message.
			if( selectDocServerID != null && selectDocServerID.length() > 0 )
			{
				docServer = docIF.loadDocServerByServerId(company, selectDocServerID);
				if( docServer == null || docServer.isSuspended() ) {
					ve.addMessage("msg.validation.doc_validate_doc_server_failed");
					throw ve;
				}
			}
			else
			{
				isIgnoreDocServer = true;
			}
			
			// Validation adds to the same ve, so a server-lookup message thrown earlier and file
			// messages are handled the same way in the catch below.
			ve = docIF.validateProjFile( company, project, user, fs, byWorker, false
					, fs.getBool("is_drag_file"), ve);
			if( ve.hasMessage() )
			{
				throw ve;
			}
			
			reMap.put("isIgnoreDocServer", isIgnoreDocServer);
			
			if( !isIgnoreDocServer )
			{
				String docServerDomainNameUrl = docIF.makeDocServerDomainNameUrl(company, docServer
						, fs.getInt("dssHttpPort",-1), false);
				// A null URL or a null query-param pair throws a plain Exception, which the
				// generic catch turns into doc_validate_data_failed.
				if( docServerDomainNameUrl == null ) {
					throw new Exception();
				}
				
				String[] dssUploadQueryParam = docIF.encodeDssDocUploadQueryParam(company, user, docServer, project.getProjObjKey(), parentObjKey, oldDocObjKey );
				if( dssUploadQueryParam == null ) {
					throw new Exception();
				}
				
				String dssSubmitUrl = String.format("%sFILE/dss_upload_file?info=%s&signed=%s", docServerDomainNameUrl, dssUploadQueryParam[0], dssUploadQueryParam[1]);
				String dssSubmitCheckUrl = String.format("%sFILE/dss_upload_file_check?info=%s&signed=%s", docServerDomainNameUrl, dssUploadQueryParam[0], dssUploadQueryParam[1]);
				reMap.put("dssSubmitUrl", dssSubmitUrl);
				reMap.put("dssSubmitCheckUrl", dssSubmitCheckUrl);
				
				// Done-page data is added only for server uploads and always names doc_type "2".
				TMServerUtil.setJSONDoneParamData(reMap, isDocBase, getDocManagementMenu(cont),
						"doc_type", "2",
						isRequired ? "msg.done.add_required_doc_file" : "msg.done.add_doc_file",
						getRedirectMenuTag(cont));
			}
			
			if( _cat.isDebugEnabled() ) _cat.debug("Upload Dss File! " + (isIgnoreDocServer ? "to local EZ: " : "redirect to dss server: ") + ((docServer != null) ? docServer.getDomainName() : null));
		}
		catch( ValidationException ve2 )
		{
			// On validation failure the submitted values are marked back into reMap so the client
			// can show which fields failed.
			ve = ve2;
			
			TMServerUtil.setJSONMarkedData(reMap, fs);
		}
		catch (Exception e)
		{
			// Other failures add a generic message and are logged; reMap keeps whatever was put
			// into it before the failure.
			ve.addMessage("msg.validation.doc_validate_data_failed");
			_cat.warn("Do Validate Doc failed!", e);
		}
		
		// The reply is always JSON, success or failure, carrying ve and reMap together.
		TMWMUtil.setResponseDataToJSONType(cont, ve, false, reMap);
	}

	private void directShowFinishPage(WebContext cont) throws ServerException{
		Company company = TMWMUtil.getCompany(cont);
        FormSetting fs = new FormSetting(cont.getRequest());
        boolean isDocBase = isDocBase(cont);
        ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true, isDocBase);
        int nUdaSet = fs.getInt("uda_set", 0);
        cont.put("uda_set", nUdaSet);
        
        int nObjKey = pp.getObjKey();
        // objKey follows the same rule as in doValidateDoc: a non-zero uda_set takes it from the
        // form field.
        if( nUdaSet != 0 )
        	nObjKey = fs.getInt("objKey",pp.getObjKey());
        cont.put("objKey", nObjKey);
        
        // The category is read from the session under the project object key joined with
        // "doc_category", for example "42doc_category" for project 42.
        cont.put("DocCategory", session.getAttribute(cont, company.getDomainId(), pp.getProjObjKey()+ "doc_category"));
        
        // done_msg is set only when the request carries uploadMultiFile; otherwise it is an empty
        // string.
        if( fs.containsKey("uploadMultiFile"))
        {
        	cont.put("done_msg", "msg.done.add_doc_file");
        }
        else
        {
        	cont.put("done_msg", "");
        }
        // A fresh form setting resets the next form to doc_type 99 and a non-required file, so old
        // request values are not carried over.
        FormSetting newFS = new FormSetting();
        newFS.put("doc_type",Integer.toString(99));
        newFS.put("is_required_flag" , "N");
        
        TMWMUtil.setFormSetting(cont, newFS);
        
        String menuTag = getDocManagementMenu(cont);
        TMWMUtil.setDoneButton(cont, 1, "button.continue", menuTag, null, null);
        TMWMUtil.setDoneMessage(cont, "msg.done.add_doc_file");
        TMWMUtil.setDisplay(cont, null, menuTag, null);
	}

	private void showValdationPage(WebContext cont) throws ServerException{
        Domain domain = TMWMUtil.getDomain(cont);
        String domainId = domain.getDomainID();
        // valFs and valVe are read from the session and used without null checks, so an earlier
        // step must have stored both for this domain.
        FormSetting valFs = (FormSetting)session.getAttribute(cont, domainId, "valFs");
        ValidationException valVe = (ValidationException)session.getAttribute(cont, domainId, "valVe");
        boolean isDocBase = isDocBase(cont);
		Company company = TMWMUtil.getCompany(cont);
        
        ProjectPath pp = ProjectPath.getCachedProjectPath( cont, session, true, isDocBase );
        Project project = pp.getProject();
        
        String isDocHolder = valFs.getValue("isDocHolder");
        // A blank isDocHolder in the saved form falls back to the session value; the session is
        // then always set to either Y or N.
        if(isDocHolder.trim().equals(""))
        {
        	isDocHolder = (String)session.getAttribute(cont, domainId, "isDocHolder");
        	if(isDocHolder == null){isDocHolder = "";}
        }
        if(isDocHolder.equals("Y"))
        {
        	cont.put("isDocHolder", "Y");
        	valFs.put("isDocHolder", "Y");
        	session.setAttribute(cont, domainId, "isDocHolder", "Y");
        }
        else
        	session.setAttribute(cont, domainId, "isDocHolder", "N");
        
        cont.put("DocCategory", session.getAttribute(cont, company.getDomainId(), pp.getProjObjKey()+ "doc_category"));
        
        KnowledgeRoot kr = knowledgeIF.getKnowledgeRoot(company);
		cont.put("treeRoot", kr);
		
		List knowledgeKeyList = this.getKnowledgeKeyList( cont, company, pp );
		cont.put( "knowledgeKeyList", knowledgeKeyList);
		
		this.docIF.putDocAuthenticationParameters( project, cont, valFs, null, isDocBase(cont) );
		
		List formUploadPathList = new LinkedList();
		List formUploadNameList = new LinkedList();
		int i = 0;
		// Scanning stops at the first missing fileN key, so i counts consecutive keys including
		// empty ones, while only non-empty paths are listed.
		for(; valFs.containsKey("file" + i); ++i )
		{
			String tmpPath = valFs.getValue("file" + i);
			if( tmpPath.length() > 0 )
			{
				formUploadPathList.add(tmpPath);
				// The name is the text after the last backslash, so "C:\docs\a.txt" gives "a.txt",
				// and a path without a backslash is kept whole.
				String filename = tmpPath.substring(tmpPath.lastIndexOf("\\") + 1);
				formUploadNameList.add(filename);
			}
		}
		cont.put("formUploadPathList", formUploadPathList);
		cont.put("formUploadNameList", formUploadNameList);
		cont.put("formFilesNumber", i);
		
		// This flag is set so the redisplayed page opens the multi-file upload table.
		valFs.putString( "expandMultiUploadFileTable", "true" );
		
		int uda_set = valFs.getInt( "uda_set", 0 );
		// objKey stays a string here and defaults to the path's object key when the saved form has
		// none.
		String objKey = valFs.getValue( "objKey", Integer.toString(pp.getObjKey()));
		cont.put("uda_set", uda_set);
        cont.put("objKey", objKey);
        
        List folders = getCurrentFolders( cont, pp );
        cont.put( "Folders", folders );
        
		String menuTag = getDocManagementMenu(cont);
        // Messages and the saved form setting are applied after the context is filled, then the
        // pd_add_file page is shown.
        TMWMUtil.setValidationMessages(cont, valVe.getMessages());
        TMWMUtil.setFormSetting(cont, valFs);
        TMWMUtil.setDisplay(cont, null, menuTag, "pd_add_file");
        
	}

	/**
	 * Collects folder path and file name strings from request parameter names that start with a comma.
	 * The part after the leading comma is split by commas; the first token is Base64 decoded and
	 * URL decoded into a folder path, which is joined with the second token by a comma.
	 *
	 * @param cont
	 * @return
	 */
	private List<String> getFolderPathWithFileNameStringList(WebContext cont) {
		String comma = ",";
		String slash = "/";
		String urlEncodedSlash = "%2F";
		int commaLength = comma.length();
		Base64.Decoder base64Decoder = Base64.getDecoder();
		Enumeration<String> parameterNames = cont.getRequest().getParameterNames();
		List<String> result = new ArrayList<>();
		while(parameterNames.hasMoreElements()) {
			String nextElement = parameterNames.nextElement();
			// Only parameter names starting with a comma are treated as folder entries; all other
			// request parameters are skipped.
			if(nextElement.startsWith(comma)) {
				// After dropping the leading comma, token 0 is the encoded folder path and token 1
				// the file name, so each matching name must have at least two tokens.
				String[] array = nextElement.substring(commaLength).split(comma);

				// Base64 decode and then replace %2F with slash /
				String base64DecodedPath = new String(base64Decoder.decode(array[0])).replaceAll(urlEncodedSlash, slash);

				// URL decode the folder path as UTF-8
				String urlDecodedFolderPath = URLDecoder.decode(base64DecodedPath, StandardCharsets.UTF_8);
				// The rebuilt entry joins the decoded folder path and the file name with a comma
				// again.
				result.add(urlDecodedFolderPath + comma + array[1]);
			}
		}
		return result;
	}

	/**
	 * Fills a temporary document object: docSummary is set to "name", appShortData is built from "name", and the document type is set to 2.
	 *
	 * @param doc A temporary document object
	 * @param name The name of the file directly
	 */
	private void setTmpDoc(Doc doc, String name) {
		doc.setDocSummary(name);
		doc.setAppShortData("N;;" + name);
		doc.setDocType(2);
	}

	/**
	 * Strips a leading slash or file separator from docSummary and originalFileName of the given JSON object.
	 *
	 * @param jsonObject
	 */
	private JSONObject removeSlashBeforeFolder(JSONObject jsonObject) {
		String slash = "/";
		String fileSeparator = File.separator;

		int slashLength = slash.length();
		int fileSeparatorLength = fileSeparator.length();
		List<String> items = List.of("docSummary", "originalFileName");

		for (String item : items) {
			if (jsonObject.has(item)) {
				String target = jsonObject.getString(item);
				// Only one leading character is removed, and the slash is checked first; for
				// example "/docs/a" becomes "docs/a". On systems whose separator is "/", the
				// second branch is never reached.
				if(target.startsWith(slash)) {
					jsonObject.put(item, target.substring(slashLength));
				} else if(target.startsWith(fileSeparator)) {
					jsonObject.put(item, target.substring(fileSeparatorLength));
				}
			}
		}

		return jsonObject;
	}

	/**
	 * Creates the folder for the given folder path and adds a temporary document for it to the JSON array and the document list.
	 */
	private void createEmptyFolderInForLoop(int companyKey, int userKey, int projObjKey, int parentFolderObjKey, Map<String, Integer> firstLayerFolderNameToObjKey, String folderPath, List<Doc> addDocs, JSONArray jsonArray) throws ServerException, SkipTemplateException, ValidationException {
		// The folder is created before the temporary doc is built, so a failure there adds nothing
		// to jsonArray or addDocs.
		folderIF.createFolderForDragAndDrop(companyKey, userKey, projObjKey, parentFolderObjKey, firstLayerFolderNameToObjKey, folderPath);
		Doc doc = new Doc();
		setTmpDoc(doc, folderPath);
		jsonArray.put(removeSlashBeforeFolder(this.docParseToJson(doc, folderPath)));
		// The temporary doc only goes into addDocs here; nothing in this method saves it.
		addDocs.add(doc);
	}

	/**
	 * Adds a JSON entry for a file that only carries its file name and folder path.
	 */
	private void putJsonMessageForAbnormalFile(JSONArray jsonArray, String folderPath, String fileName) throws ServerException {
		Doc doc = new Doc();
		// Unlike the folder helper, this doc goes into no list, and its summary is the file name
		// while the JSON is built with the folder path.
		setTmpDoc(doc, fileName);
		jsonArray.put(removeSlashBeforeFolder(this.docParseToJson(doc, folderPath)));
	}
}
