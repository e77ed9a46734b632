package com.fenmetia.tm.servlet.asp;

import com.fenmetia.framework.common.APIUserInfo;
import com.fenmetia.framework.common.AccessViolationServerException;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.InvalidParameterServerException;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.StringUtil;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.servlet.RequestDispatchManager;
import com.fenmetia.framework.servlet.SkipTemplateException;
import com.fenmetia.framework.servlet.VirtualSession;
import com.fenmetia.tm.app.AppConstants;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Doc;
import com.fenmetia.tm.data.DocConfidentiality;
import com.fenmetia.tm.data.DocSecurityPolicy;
import com.fenmetia.tm.data.DocServer;
import com.fenmetia.tm.data.DocVersionDef;
import com.fenmetia.tm.data.KnowledgeRoot;
import com.fenmetia.tm.data.ProjDocVersionMapping;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.server.CompanyIF;
import com.fenmetia.tm.server.DocIF;
import com.fenmetia.tm.server.DocSecurityIF;
import com.fenmetia.tm.server.DocVersionIF;
import com.fenmetia.tm.server.KnowledgeIF;
import com.fenmetia.tm.server.NotifierIF;
import com.fenmetia.tm.server.PdfWaterMarkIF;
import com.fenmetia.tm.server.ProjectIF;
import com.fenmetia.tm.server.ProjectPath;
import com.fenmetia.tm.server.UserIF;
import com.fenmetia.tm.servlet.TMWMUtil;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Controller;
import org.webmacro.servlet.WebContext;

@Controller
public class ProjectDocWIF
{
	private final static Logger _cat = LoggerFactory.getLogger(ProjectDocWIF.class);

	@Autowired
	private VirtualSession session;

	@Autowired @Qualifier("ASP")
	private RequestDispatchManager rm;

	@Autowired
	private CompanyIF companyIF = null;

	@Autowired
	private DocIF docIF = null;

	@Autowired
	private DocSecurityIF docSecurityIF = null;

	@Autowired
	private NotifierIF _notifierIF = null;

	@Autowired
	private DocVersionIF _docVersionIF = null;

	@Autowired
	private ProjectIF projectIF = null;

	@Autowired
	private UserIF userIF = null;

	@Autowired
	private KnowledgeIF knowledgeIF;

	@Autowired
	private PdfWaterMarkIF pdfWaterMarkIF;

	/**
	 * Used when update the attachment of an existing doc, or set the attachment for an unfinished doc.
	 * Parameters
	 * - object_key: doc object_key;
	 * - extra_email_list: extra email recipients;
	 * - hidden_extra_email_list: extra hidden email recipients;
	 * - curr_version: the version # should be set to;
	 */
	private void doUpdateFile(WebContext cont) throws ServerException, SkipTemplateException
	{

		boolean isDocBase = isDocBase(cont);
		String redirCmd = getRedirectMenuTag(cont);

		if (isCancel(cont)) {
			rm.forwardRequest(cont, redirCmd);
			return;
		}

		if ( cont.getRequest().getParameter( "delete" ) !=null ) {
			deleteFile(cont);
			return;
		}

		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		FormSetting fs = new FormSetting (cont.getRequest(), false);

		CtuResourceBundle rb = user.getResourceBundle();

		_cat.info("thumbnail location: " + fs.getValue("photo_location"));

		Doc doc = computeDoc(company, fs, 2);
		ProjectPath pp = new ProjectPath(company, user, doc);
		Project project = pp.getProject();

		//- case: Update in Process;
		if (fs.getValue("updateContent").equals("process")) {
			updateProcessOfDoc(cont, company, pp, fs, user, doc, 2);
			return;
		}

		if (! doc.canBeEditedBy(user, pp.canManage(), pp.canWork(), company.checkDocCenterAccessByUserClassLevel(user.getClassLevel()) , pp.isCrossProjDocHolder()))
			throw new AccessViolationServerException("User "+user.getUserKey()+" cannot manage project "+pp.getProjObjKey());

		ProjectPath.cacheProjectPath(cont, session, pp, isDocBase);

		if (doc.isSubdoc())
			throw new InvalidParameterServerException("cannot update sub doc file");
		if (doc.isUnfinished())
			cont.put("defineRequiredFile", true);

		try {

			ValidationException ve = new ValidationException();
			int stateKey = fs.getInt("state_key", 0);
			int stateInstanceKey = fs.getInt("state_instance_key", -1);
			if ((stateKey != 0) && (doc.getDocType() == 2) && doc.isRequired() &&  doc.getSize() == 0) {
				ve.addMessage(doc.getDocSummary()+" "+rb.getString("wm.msg.doc_type_file_no_file_cant_execute_workflow"));
			}

			if ((stateInstanceKey != -1) && (stateInstanceKey != doc.getStateInstanceKey()) && (doc.getDocType() == 2) && doc.isRequired() &&  doc.getSize() == 0) {
				ve.addMessage(doc.getDocSummary()+" "+rb.getString("wm.msg.doc_type_file_no_file_cant_execute_workflow"));
			}


			if ( !ve.hasMessage() ) {
				docIF.updateProjFile(pp, user, company, doc, fs);

				String notify = fs.getValue("notification_flag", "N");
				if (notify.equals("Y")) {
					try {
						String emailTo = fs.getValue("mail_to", "");
						String extraEmailTo = fs.getValue("extra_email_list", "");
						String hiddenExtraEmailTo = fs.getValue("hidden_extra_email_list", "");
						String emailSubject = fs.getValue("subject", "");
						String emailContents = fs.getValue("email_contents", "");

						Doc newDoc = docIF.getDoc(company, doc.getDocObjKey());
                        _cat.info("ProjectDocWIF: 5830");
						_notifierIF.emailDocTwo (company, user, pp, newDoc, emailTo, emailSubject, emailContents, extraEmailTo,
								3, hiddenExtraEmailTo, TMWMUtil.getLanguage(cont), String.valueOf(0));

					} catch (Exception e) {
						_cat.warn("fail to send email notification for file update");
					}
				}

				if (fs.containsKey("curr_version")) {
					//- version changed: continue with the parent doc;
					String currVersion = fs.getValue("curr_version", doc.getCurrVersion());
					if (! currVersion.equals(doc.getCurrVersion())) {
						Doc newDoc = docIF.getDoc(company, doc.getDocObjKey());
						doc = docIF.getDoc(company, newDoc.getParentObjKey());
					}
				}
			}

			
			displayDoc(cont, null);
			String menuTag = getDocManagementMenu(cont);

			String forwardPage = makeForwardPageForMultiUDA(cont, pp, doc);
            if (forwardPage.trim().length()==0) {
                forwardPage = menuTag;
            }

            doReturnJsonResponseDataForTwoTier(cont, pp, fs, ve, doc, false);

            TMWMUtil.setDoneButton(cont, 1, "button.continue", forwardPage, null, null);
			TMWMUtil.setDoneMessage(cont, "msg.done.update_doc_file");
			TMWMUtil.setDisplay(cont, null, menuTag, null);

		}
		catch (ValidationException ve) {

			doReturnJsonResponseDataForTwoTier(cont, pp, fs, ve, null, false);

			TMWMUtil.setValidationMessages(cont, ve.getMessages());


			List folders = docIF.getDocFoldersWithAuthentication(pp, company, user, doc.getParentObjKey(), 0);
			cont.put("Folders", folders);

			dealWithProcessStateFlowOfOneDoc(cont, fs.getValue("process_url"), doc);

			// set doc authentication parameters in velocity context
			docIF.putDocAuthenticationParameters(project, cont, fs, null, isDocBase(cont));

			cont.put("Doc", doc);
			KnowledgeRoot kr = knowledgeIF.getKnowledgeRoot(company);
			cont.put("treeRoot", kr);
			List knowledgeKeyList = getKnowledgeKeyList(cont, company, pp);
			cont.put("knowledgeKeyList",knowledgeKeyList);

			if (pp.getProject().getProjBase().isDocVersionEnabled())
			{
				docIF.putDocVersionOptions(cont, project,  doc.getKnowledgeTypes(), doc.getCurrVersion(), doc.getPrevVersion());

				List<DocVersionDef> allDocVersionDefs = _docVersionIF.loadAllDocVersionDefs(company);
				List<ProjDocVersionMapping> allProjDocVersionMapping = _docVersionIF.getAllProjDocVersionMappingOrDefaultVersionMapping(company,pp.getProjObjKey(), allDocVersionDefs);
				Map<String, String> versionDefsKeyNameMap = _docVersionIF.getAllDocVersionDefKeyToNameMapping(allDocVersionDefs);
				cont.put("allProjDocVersionMapping", allProjDocVersionMapping);
				cont.put("versionDefsKeyNameMap", versionDefsKeyNameMap);

				cont.put("defaultVersionDefs", allDocVersionDefs);
			}

            boolean isShowDocSecurityPolicy = false;
			List<DocSecurityPolicy> docSecurityPolicyList = docSecurityIF.loadDocSecurityPolicies(null, company.getCompanyKey());
            if (company.hasDocSecurityModule() && docSecurityPolicyList!=null && docSecurityPolicyList.size()>0)
            {
                boolean isCreator = doc.getCreatedBy() == user.getUserKey();
                boolean hasNotSet = doc.getDocSecurityPolicyKey()<=0;
                if (pp.canManage() || (pp.isCrossProjDocHolder() && user.isAdmin()) || (isCreator && hasNotSet))
                {
                    isShowDocSecurityPolicy = true;
                }
            }

            cont.put("isShowDocSecurityPolicy", isShowDocSecurityPolicy);
            cont.put("docSecurityPolicyList", docSecurityPolicyList);

			List<DocConfidentiality> docConfidentialityList = docSecurityIF.loadDocConfidentialities(null,company);
			cont.put("docConfidentialityList",docConfidentialityList);


			TMWMUtil.setFormSetting(cont, fs);
			displayDoc(cont, "pd_upd_file");
		}
	}


	private void previewThumbnail(WebContext cont) throws ServerException, SkipTemplateException
	{
		this.getThumbnail(cont, false);
	}

	/**
	 * Called when download or preview an attachment.
	 */
	private void downloadFile(WebContext cont) throws ServerException, SkipTemplateException
	{
		this.getFile(cont, true);
	}

	private void previewFile(WebContext cont) throws ServerException, SkipTemplateException
	{
		this.getFile(cont, false);
	}

	private void getFile(WebContext cont, boolean forceDownload) throws ServerException, SkipTemplateException
	{
		Doc doc = null;
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		FormSetting fs = new FormSetting(cont.getRequest());
		String pathArg = TMWMUtil.getCommandArg(cont);

		if ("pd_download_file".equals(TMWMUtil.getCommandName(cont))) {

			if (StringUtil.isBlank(pathArg) || pathArg.startsWith("download"))
				doc = computeDoc(company, fs, 2);
			else
				doc = docIF.getDoc(company, Integer.valueOf(pathArg.substring(0, pathArg.indexOf('/'))).intValue());

		}
		else {

			int idx = pathArg.indexOf('/');
			Integer dkey = Integer.valueOf(idx == -1 ? pathArg : pathArg.substring(0, idx));
			doc = computeDoc(company, dkey.intValue());
		}

		if (doc.isFileDeleted())
			throw new InvalidParameterServerException("can not retrieve deleted file");

		Project project = projectIF.getProject(company, doc.getRootObjKey());
		String filePath = companyIF.makeDocFilePath(company, project.getProjObjKey(), doc.getDocObjKey());
		String fileType = doc.getFileType();
		String sendFileName = doc.getOriginalFileName();
		int downloadLogKey = docIF.createFileDownloadLog(company, user, doc);

		if (company.hasDistributedDocServiceModule()) {

			if (fs.containsKey("ReadOnlySecurityToken")) {

				String token = fs.getValue("ReadOnlySecurityToken");
				APIUserInfo userInfo = userIF.getAPIUserInfo(token);

				if (userInfo != null && (! userInfo.isExpired()))
					SimpleFiles.sendFile(cont, new File(filePath), sendFileName, fileType);
				throw new InvalidParameterServerException("ReadOnlySecurityToken: " + token + " is not authorized to download this file.");
			}
			else {

				DocServer usedDocServer = userIF.getDownloadDefaultDocServer(company, user, cont, session);
				String dssDocDownloadUrl = docIF.encodeDssDocDownloadUrl(company, user, usedDocServer, downloadLogKey, doc, fs.getInt("dssHttpPort", -1));

				if (dssDocDownloadUrl != null) {

					try {
						cont.getResponse().sendRedirect(dssDocDownloadUrl);
					} catch (Exception e) {
						_cat.warn("dss redirect failed!", e);
					}

					throw new SkipTemplateException();
				}
			}
		}

		boolean canBeDownload = false;
		boolean canPreviewAndDownloadDocInFolder  = true;
		ProjectPath pp = null;

		try {

			pp = new ProjectPath(company, user, doc);
			canBeDownload = doc.canBeDownloadedBy(user, pp.canManage(), pp.canWork(), pp.isCrossProjDocHolder());

			if (canBeDownload) {

    			String URLCommand = cont.get("URLCommand").toString();
    			if (URLCommand.equals("pd_download_file") || URLCommand.equals("pd_preview_file")) {
    			    canPreviewAndDownloadDocInFolder = doc.canPreviewAndDownloadDocInFolder(company.getCompanyKey(), user.getUserKey());
    			}
			}

		} catch (ServerException se) {
			throw se;
		}

		if (!canBeDownload) {
			if (doc.getStateInstanceKey()>0){
				String warnMsg="wm.msg.rejected_view_cause_doc_workflow";
				cont.put("Printable", true);
				TMWMUtil.setDoneMessage(cont, warnMsg);
				return;
			}
        	throw new InvalidParameterServerException("User "+user.getUserKey()+" is not authorized to download this file.");
		}

		if (!canPreviewAndDownloadDocInFolder ) {
			String warnMsg="v9.label.doc_cannot_preview_and_download_without_process";
			cont.put("Printable", true);
			TMWMUtil.setDoneMessage(cont, warnMsg);
			return;
        }

		boolean isDocSecurity = fs.getValue("isDocSecurity", "N").equalsIgnoreCase("Y");
        boolean isUnderDocSecurity = false;

        if ( (company.hasDocSecurityModule() && doc.getCreatedBy() != user.getUserKey()) || isDocSecurity) {

            DocSecurityPolicy securityPolicy = null;

            if(fs.getValue("policy_key").length() > 0)
            {
                securityPolicy = docSecurityIF.getDocSecurityPolicyByKeyStr(company, fs.getValue("policy_key"));
            }
            else
            {
                securityPolicy = docIF.getRecentPolicyByDoc(company, project, doc);
            }

            List policyAuthList = docSecurityIF.getPolicyAuthList(company, user, securityPolicy, pp.getProject(), pp.getUserProjRole());

            String pdfPath	=	"";
            if (isDocSecurity || (!isDocSecurity	&&	securityPolicy	!= null	&&	!policyAuthList.contains("DownloadingSrcFile")))
            {
            	try{
                	pdfPath	=	docIF.pdfEncryption(company, project, user, Integer.toString(doc.getDocObjKey()),
                            doc.getFileType(), true, doc.getOriginalFileName(), policyAuthList,false,doc.getConfidentialityKey());
                	if(pdfPath.trim().length()==0){
                		throw new ServerException("pdfEncryption() faile!!");
                	}
            		if(	fileType.equals("application/pdf")	||	pdfPath.trim().length() !=	0		){
            			isUnderDocSecurity =	true;
            		}
            	} catch(ServerException e){
    				_cat.warn("cannot download file", e);

    				String menuTag = getDocManagementMenu(cont);
    				String forwardPage = makeForwardPageForMultiUDA(cont, pp, doc);
    				if (forwardPage.trim().length()==0) {
    					forwardPage = menuTag;
    				}

    				String warnMsg = "";
    				if(!(fileType.endsWith("word") || sendFileName.endsWith(".doc") || fileType.endsWith("excel") || sendFileName.endsWith(".xls") ||
    						fileType.endsWith("powerpoint") || sendFileName.endsWith(".ppt") || fileType.endsWith("plain") || fileType.endsWith("jpeg") ||
    						fileType.endsWith("bmp") || fileType.endsWith("png") || fileType.endsWith("gif") || fileType.endsWith("pdf") || fileType.endsWith("txt")))
    					warnMsg = "wm.label.change_pdf_fail_type";
    				else
    					warnMsg = "wm.label.change_pdf_fail_transfer";	//無法轉為PDF

    				if (fs.containsKey("fromapply_auth"))
    				{
    					cont.put("Printable", true);
    					TMWMUtil.setDoneMessage(cont, warnMsg);
    				}
    				else
    				{
    					TMWMUtil.setDoneMessage(cont, warnMsg);
    					TMWMUtil.setDoneButton(cont, 1, "button.continue", forwardPage, null, null);
    					TMWMUtil.setDisplay(cont, null, menuTag, null);
    				}
    				return;

            	}

				if (pdfPath.length() > 0)
				{
					filePath = pdfPath;

					if (sendFileName.endsWith(".pdf") == false)
						sendFileName = sendFileName + ".pdf";
				}
            }
        }

		if(isUnderDocSecurity)
		{
			fileType =	"application/pdf";
		}

		if (!forceDownload) {

			//- a PDF that may not be downloaded is shown on the confidential preview page
			if ("PDF".equalsIgnoreCase(doc.getFileExtension()) && (! pdfWaterMarkIF.isDocPDFDownloadable(doc))) {
				try {
					cont.put("Doc", doc);
					cont.put("Printable", true);
					TMWMUtil.setDisplay(cont, null, "pd_preview_confidential_pdf", "pd_preview_confidential_pdf");
					return;
				} catch (Exception e) {
					_cat.error("fail to add watermark", e);
				}
			}

			String fileExtension = doc.getFileExtension();

			if (fileExtension == null) {
				fileExtension = "";
			}

			//- handle 3d file preview
			if (AppConstants.FILE_TYPE_3D.contains(fileExtension.toUpperCase())) {
				cont.put("command", "pd_download_file");
				cont.put("objKey", doc.getDocObjKey());
				cont.put("fileName", doc.getOriginalFileName());
				cont.put("Printable", true);

				TMWMUtil.setDisplay(cont, null, "preview_3d_file", "preview_3d_file");
				return;
			}
		}

		if (pdfWaterMarkIF.isDocPDFConfidential(doc)) {

			File file = null;

			try {
				file = pdfWaterMarkIF.addWaterMarkToPDF(company, user, doc);
				SimpleFiles.sendFile(cont, file, sendFileName, fileType, forceDownload);

			} catch (Exception e) {

				if (file == null)
					return;

				try {
					Files.deleteIfExists(file.toPath());
				} catch (Exception e1) {
					//- failure to remove the watermarked copy is ignored;
				}
			}
			return;
		}

		SimpleFiles.sendFile(cont, new File(filePath), sendFileName, fileType, forceDownload);
		throw new InvalidParameterServerException("cannot download file");
	}


	/**
	 * Display a thumbnail of an attached photo.
	 */
	private void getThumbnail(WebContext cont, boolean forceDownload) throws ServerException, SkipTemplateException
	{
		Doc doc = null;
		Company company = TMWMUtil.getCompany(cont);
		TMWMUtil.getUser(cont);
		FormSetting fs = new FormSetting(cont.getRequest());
		String pathArg = TMWMUtil.getCommandArg(cont);

		if ("pd_download_file".equals(TMWMUtil.getCommandName(cont))) {
			doc = computeDoc(company, fs, 2);
		}
		else {
			int idx = pathArg.indexOf('/');
			Integer dkey = Integer.valueOf(idx == -1 ? pathArg : pathArg.substring(0, idx));
			doc = computeDoc(company, dkey.intValue());
		}

		Project project = projectIF.getProject(company, doc.getRootObjKey());
		String filePath = companyIF.makeDocFilePath(company, project.getProjObjKey(), doc.getDocObjKey());
		String fileType = doc.getFileType();
		String sendFileName = doc.getOriginalFileName();

		if (docIF.checkDocPhotoSupported(doc) == true) {

			filePath = companyIF.getProjectPhotoThumbnailDir(company, project.getProjObjKey())
					+ "/"
					+ doc.getDocObjKey()
					+ ".jpg";

			File f = new File(filePath);

			if (! f.exists()) {

				String projDocDir = companyIF.getProjectDocDir(company, project.getProjObjKey());
				String photoThumbnailDir = companyIF.getProjectPhotoThumbnailDir(company, project.getProjObjKey());
				String originalFileName = projDocDir + "/" + doc.getDocObjKey();
				String photoKeyStr = Integer.toString(doc.getDocObjKey());

				try {
					docIF.resizePhotoForThumbnail(doc, originalFileName, photoThumbnailDir, photoKeyStr);
				}
				catch (IOException e) {
					_cat.error("fail to create thumbnail");
				}
			}
		}

		SimpleFiles.sendFile(cont, new File(filePath), sendFileName, fileType, forceDownload);
	}

	/**
	 * Display an attached photo.
	 */
	protected void previewPhoto(WebContext cont) throws ServerException, SkipTemplateException
	{
		this.getPhoto(cont, false);
	}

}
