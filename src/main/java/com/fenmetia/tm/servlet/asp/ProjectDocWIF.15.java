/*
 * Builds a zip of selected project documents for download, and deletes a document's physical file.
 * batchDownloadFile takes a comma-separated selection of object keys and "t"-prefixed topic keys.
 * It expands folders and topics into individual documents and splits them into downloadable and
 * refused sets. It then either reports validation messages, asks for a second confirmation,
 * redirects to a distributed doc server, or streams the zip itself. deleteFile checks manage
 * rights, caches the project path in the session and deletes the file. For projects whose base is
 * non-SP two-tier, or in doc-base mode, both methods answer with JSON; otherwise they forward to a
 * menu page.
 */
package com.fenmetia.tm.servlet.asp;
import com.fenmetia.framework.common.AccessViolationServerException;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.FileUtil;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.servlet.RequestDispatchManager;
import com.fenmetia.framework.servlet.SkipTemplateException;
import com.fenmetia.framework.servlet.VirtualSession;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Doc;
import com.fenmetia.tm.data.DocSecurityPolicy;
import com.fenmetia.tm.data.DocServer;
import com.fenmetia.tm.data.Folder;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.TopicBase;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.server.CompanyIF;
import com.fenmetia.tm.server.DocIF;
import com.fenmetia.tm.server.DocSecurityIF;
import com.fenmetia.tm.server.FolderIF;
import com.fenmetia.tm.server.ObjIF;
import com.fenmetia.tm.server.PdfWaterMarkIF;
import com.fenmetia.tm.server.ProjectPath;
import com.fenmetia.tm.server.UserIF;
import com.fenmetia.tm.servlet.TMWMUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipArchiveOutputStream;
import org.apache.commons.io.IOUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Controller;
import org.webmacro.servlet.WebContext;

@Controller
public class ProjectDocWIF{

	private static final Logger _cat=LoggerFactory.getLogger(ProjectDocWIF.class);

    /**
     * Session that ProjectPath is cached in and read from, through getCachedProjectPath and
     * cacheProjectPath.
     */
    @Autowired
    private VirtualSession session;

    /**
     * Dispatcher qualified "ASP", used to forward non-JSON responses to a menu tag or to
     * "display".
     */
    @Autowired
    @Qualifier("ASP")
    private RequestDispatchManager rm;

    @Autowired
    private CompanyIF companyIF=null;

    @Autowired
    private DocIF docIF=null;

    @Autowired
    private DocSecurityIF docSecurityIF=null;

    @Autowired
    private UserIF userIF=null;

    @Autowired
    private ObjIF objIF;

    @Autowired
    private FolderIF folderIF;

    @Autowired
    private PdfWaterMarkIF pdfWaterMarkIF;

	/**
	 * Every validation message ends the request before any file is sent. Refused documents need a
	 * resubmission with doubleCheck=Y. A successful local download ends by throwing
	 * SkipTemplateException because the response body has already been written.
	 */
	private void batchDownloadFile(WebContext cont) throws ServerException, SkipTemplateException{
		Company company=TMWMUtil.getCompany(cont);
		User user=TMWMUtil.getUser(cont);
		CtuResourceBundle rb=user.getResourceBundle();
		FormSetting fs=new FormSetting<Object>(cont.getRequest());
		boolean isDocBase=isDocBase(cont);
		// The doc-base class-level check runs before any project path lookup and shows a warning
		// page instead of throwing.
		if (isDocBase&&!company.checkDocCenterAccessByUserClassLevel(user.getClassLevel())){
			TMWMUtil.setWarning(cont, "msg.access_violation");
			TMWMUtil.setDisplay(cont, null, null, "warning");
			return;
		}
		ProjectPath pp=ProjectPath.getCachedProjectPath(cont, session, true, isDocBase);
		ValidationException ve=new ValidationException();
		String docKeys=fs.getValue("docList");
		if (isDocBase){
			// Marks the form as doc-base so the form settings later passed back through
			// setFormSetting carry the flag.
			fs.put("docBase", "Y");
		}
		// Access needs browse rights, or a doc-holder project base together with a passing
		// class-level check.
		if (!(pp.canBrowse()||(pp.getProject().getProjBase().isDocHolder()&&company.checkDocCenterAccessByUserClassLevel(user.getClassLevel())))){
			throw new AccessViolationServerException("user "+user.getUserKey()+" cannot batch download files "+pp.getProjObjKey());
		}
		// Only the exact value "Y" counts as confirmed; a missing parameter defaults to "N".
		boolean isNotDoubleCheck=!fs.getValue("doubleCheck", "N").equals("Y");
		String[] docKeyList=docKeys.split(",");
		// An empty selection splits into one empty string, so the trim test is what catches it;
		// for example "12,t5,30" gives three keys.
		if (docKeyList.length<1||docKeys.trim().length()==0){
			ve.addMessage("msg.validation.atLeast_select_one_download");
		}
		Project project=pp.getProject();
		// Holds only directly selected files that passed, so the validation response can list them
		// as still valid.
		List<Doc> downloadableDocList = new ArrayList<Doc>();
		List<Integer> topicList=new ArrayList<Integer>();
		List<Doc> folderList=new ArrayList<Doc>();
		List<Doc> docsList=new ArrayList<Doc>();// doc that can be downloaded
		Set<Doc> failedDocsList=new HashSet<Doc>();// doc that can not be downloaded must use set.
		List<Integer> folderKeys=new ArrayList<Integer>();
		Doc tmpDoc;
		int k;
		String usedDocServerID=null;
		DocServer usedDocServer=null;
		// usedDocServerID stays null when the module is off or no default server is found, and
		// isExternalDoc receives that null.
		if (company.hasDistributedDocServiceModule()){
			usedDocServer=userIF.getDownloadDefaultDocServer(company, user, cont, session);
			if (usedDocServer!=null){
				usedDocServerID=usedDocServer.getServerId();
			}
		}
		for (String key:docKeyList){
			// Empty tokens, as in "12,,30", are skipped; keys without a "t" prefix are object
			// keys.
			if ((key.length()>0)&&!(key.startsWith("t"))){
				k=Integer.parseInt(key);
				// A failed type lookup is swallowed, so the key falls through to getDoc.
				try{
					// object type 4 is a folder
					if (objIF.getObjType(company.getCompanyKey(), k)==4){
						folderKeys.add(k);
						continue;
					}
				}catch (Exception ignored){}
				tmpDoc=docIF.getDoc(company, k);
				if (tmpDoc==null){
					ve.addMessage(rb.getString("wm.label.invalid_doc_key"));
				}else if (pdfWaterMarkIF.isDocPDFConfidential(tmpDoc)){
					addValidationMessageForWatermarkedPDF(tmpDoc, rb, ve);
				}else if (tmpDoc.getDocType()==3){
					folderList.add(tmpDoc);
				}else if (tmpDoc.getDocType()==2&&tmpDoc.getSize()!=0){
					if (company.hasDistributedDocServiceModule()&&tmpDoc.isExternalDoc(usedDocServerID)){
						ve.addMessage(tmpDoc.getDocSummary()+"  "+rb.getString("wm.label.incorrect_location.can_not_download"));
					}else if (tmpDoc.canBeDownloadedBy(user, pp.canManage(), pp.canWork(), pp.isCrossProjDocHolder())){
						docsList.add(tmpDoc);
						downloadableDocList.add(tmpDoc);
					}else{
						String warnMsg="";
						// A positive state instance key selects the workflow rejection message
						// instead of the generic one.
						if (tmpDoc.getStateInstanceKey()>0){
							warnMsg=tmpDoc.getDocSummary()+"  "+rb.getString("wm.msg.rejected_view_cause_doc_workflow");
						}else{
							warnMsg=tmpDoc.getDocSummary()+"  "+rb.getString("wm.label.can_not_download");
						}
						ve.addMessage(warnMsg);
					}
				}else{
					ve.addMessage(tmpDoc.getDocSummary()+"  "+rb.getString("wm.label.incorrect_type.can_not_download"));
				}
			}else if ((key.length()>0)&&(key.startsWith("t"))){
				// "t42" becomes topic 42; a non-numeric suffix throws NumberFormatException.
				topicList.add(Integer.parseInt(key.substring(1)));
			}
		}
		// get valid doc documents in folders
		for (Doc folder:folderList){
			List<Doc> docsOfFolder;
			docsOfFolder=docIF.getDocsByFolderKey(company, folder.getParentObjKey(), folder.getDocObjKey());
			for (Doc doc:docsOfFolder){
				// if the doc is not a doc object or a doc type or
				// contains distributed doc server and is external doc
				if (doc==null||doc.getDocType()!=2||doc.isArchived()){
					continue;
				}
				if (company.hasDistributedDocServiceModule()&&doc.isExternalDoc(usedDocServerID)){
					continue;
				}
				if (doc.canBeDownloadedBy(user, pp.canManage(), pp.canWork(), pp.isCrossProjDocHolder())){
					docsList.add(doc);
				}else{
					failedDocsList.add(doc);
				}
			}
		}
		StringBuilder folderNames=new StringBuilder();
		// Folder objects of type 4 produce messages for non-file or empty items. An exception for
		// one folder is logged and that folder is skipped, though its name may already have been
		// appended.
		for (int folderObjKey:folderKeys){
			try{
				Folder folder=folderIF.getFolder(company.getCompanyKey(), user.getUserKey(), folderObjKey);
				if (folderNames.length()>0){
					folderNames.append(", ");
				}
				folderNames.append(folder.getFolderName());
				ArrayList<Doc> ds=getDocsForFolders(company, user, folder, ve);
				for (Doc d:ds){
					// if the doc is not a doc object or a doc type or has no content
					if (d==null){
						continue;
					}
					if (d.getDocType()!=2||d.getSize()==0){
						ve.addMessage(d.getDocSummary()+" "+rb.getString("wm.label.incorrect_type.can_not_download"));
						continue;
					}
					if (d.isArchived()){
						continue;
					}
					if (d.canBeDownloadedBy(user, pp.canManage(), pp.canWork(), pp.isCrossProjDocHolder())){
						docsList.add(d);
					}else{
						failedDocsList.add(d);
					}
				}
			}catch (Exception e){
				_cat.warn("Fail to read folder "+folderObjKey, e);
			}
		}
		_cat.info("folders: {}", folderNames.toString());
		// docsList also holds direct picks, so this message appears only when nothing at all was
		// collected.
		if (folderNames.length()>0&&docsList.size()==0){
			_cat.info("no docs");
			ve.addMessage(folderNames.append(" ").append(rb.getString("wm.label.empty_docs_list.can_not_download")).toString());
		}
		// Topics are expanded level by level over the project's doc-holding topics. For example,
		// selecting t10 where 11 has parent 10 and 12 has parent 11 gives 11 on the first pass, 12
		// on the second and nothing on the third, so allTbList is 10, 11, 12. Selected keys not in
		// the project list are dropped.
		List<TopicBase> tbList=new ArrayList<TopicBase>(),tbProjList,subTbList=new ArrayList<TopicBase>(),allTbList=new ArrayList<TopicBase>();
		if (topicList.size()>0){
			tbProjList=project.getDocHoldingTopics();
			for (int topicObjKey:topicList){
				for (TopicBase tb:tbProjList){
					if (topicObjKey==tb.getTopicObjKey()){
						tbList.add(tb);
						break;
					}
				}
			}
			boolean hasNext;
			hasNext=true;
			allTbList.addAll(tbList);
			while (hasNext){
				hasNext=false;
				for (TopicBase tb:tbList){
					for (TopicBase tbProj:tbProjList){
						if (tb.getTopicObjKey()==tbProj.getParentObjKey()){
							subTbList.add(tbProj);
							hasNext=true;
						}
					}
				}
				if (hasNext){
					allTbList.addAll(subTbList);
					tbList=subTbList;
					subTbList=new ArrayList<TopicBase>();
				}
			}
			topicList=new ArrayList<Integer>();
			for (TopicBase tb:allTbList){
				topicList.add(tb.getTopicObjKey());
			}
			for (int topicObjKey:topicList){
				List<Doc> docsOfTopic;
				Doc doc;
				// Topic documents are filtered the same way as those from folder documents.
				docsOfTopic=docIF.getDocsByParentKey(company, topicObjKey);
				for (Iterator<Doc> iterator=docsOfTopic.iterator();iterator.hasNext();){
					doc=iterator.next();
					// if the doc is not a doc object or a doc type or contains distributed doc server and is external doc
					if (doc==null||doc.getDocType()!=2||doc.isArchived()){
						continue;
					}
					if (company.hasDistributedDocServiceModule()&&doc.isExternalDoc(usedDocServerID)){
						continue;
					}
					if (doc.canBeDownloadedBy(user, pp.canManage(), pp.canWork(), pp.isCrossProjDocHolder())){
						docsList.add(doc);
					}else{
						failedDocsList.add(doc);
					}
				}
			}
		}
		// The trimmed paths are index-aligned with docsList, so i must advance once per document.
		ArrayList<String> trimmed=computeTrimmedDocPath(docsList, user);
		int i=0;
		Map<String, String> docObjPathMap=new HashMap<String, String>();
		for (Doc doc:docsList){
			StringBuilder docLocation=new StringBuilder();
			_cat.info("doc: "+doc.getAppLongData());
			_cat.info("path: "+trimmed.get(i));
			docLocation.append(trimmed.get(i++));
			docObjPathMap.put(String.valueOf(doc.getDocObjKey()), docLocation.toString());
		}
		// check the user has permission to preview/download doc in folder
		List<Doc> canPreviewAndDownloadDocList=new ArrayList<Doc>();
		// A second, per-folder permission check runs after collection. Documents failing it join
		// the refused set, and their path stays in docObjPathMap for the confirmation message.
		Set<Doc> cannotPreviewAndDownloadSet=new HashSet<Doc>(failedDocsList);
		int companyKey=company.getCompanyKey();
		int userKey=user.getUserKey();
		// i is reset so trimmed indices line up with docsList again before docsList is replaced.
		i=0;
		for (Doc doc:docsList){
			// if user who can download doc in folder , then add the doc into canPreviewAndDownloadDocList list , else
			// add into cannotPreviewAndDownloadSet set
			if (doc.canPreviewAndDownloadDocInFolder(companyKey, userKey)){
				canPreviewAndDownloadDocList.add(doc);
			}else{
				cannotPreviewAndDownloadSet.add(doc);
				docObjPathMap.put(String.valueOf(doc.getDocObjKey()), trimmed.get(i));
			}
			i++;
		}
		// From here on, docsList holds only documents that passed both permission checks.
		docsList=canPreviewAndDownloadDocList;
		failedDocsList=cannotPreviewAndDownloadSet;
		String menuTag=getRedirectMenuTag(cont);
		processParameterDocCategory(cont, company, fs, isDocBase);
		// Each valid direct pick is appended as a message, and its key is returned so the client
		// can retry with just those.
		if (ve.hasMessage()){
			List<String> canDownloadDocKeys=new ArrayList<String>();
			for (Doc doc:downloadableDocList){
				ve.addMessage(doc.getDocSummary()+" "+rb.getString("wm.label.valid_doc_key"));
				canDownloadDocKeys.add(""+doc.getDocObjKey());
			}
			if (pp.getProject().getProjBase().isNonSPTwoTier()||isDocBase){
				JSONObject extraResponseData=new JSONObject();
				try{
					extraResponseData.put("canDownloadDocKeys", canDownloadDocKeys);
				}catch (JSONException e){
					_cat.warn("Fail to parse json object.", e);
				}
				TMWMUtil.setResponseDataToJSONType(cont, ve, false, extraResponseData);
			}else{
				// Replaces the form's docList with only the valid keys before forwarding back to
				// the menu page.
				fs.put("docList", canDownloadDocKeys.toArray(new String[canDownloadDocKeys.size()]));
				isShowAllDoc(cont, company, fs);
				cont.put("isDocManagementException", true);
				cont.put("directExpand", true);
				rm.forwardRequest(cont, menuTag);
				TMWMUtil.setValidationMessages(cont, ve.getMessages());
				TMWMUtil.setFormSetting(cont, fs);
			}
			return;
		}
		// Each refused document is listed as its trimmed path followed by its original file name.
		// A resubmission with doubleCheck=Y skips this step and downloads only the passing
		// documents.
		if (failedDocsList.size()>0&&isNotDoubleCheck){
			cont.put("isRetryBatchDownload", true);
			ve.addMessage(rb.getString("wm.label.batch_download.double_check"));
			String message=null;
			for (Doc doc:failedDocsList){
				message=docObjPathMap.get(""+doc.getDocObjKey())+doc.getOriginalFileName();
				ve.addMessage(message);
			}
			ve.addMessage(rb.getString("wm.label.batch_download.force_download"));
			isShowAllDoc(cont, company, fs);
			cont.put("isDocManagementException", true);
			cont.put("directExpand", true);
			if (pp.getProject().getProjBase().isNonSPTwoTier()||isDocBase){
				TMWMUtil.setResponseDataToJSONType(cont, ve);
			}else {
				rm.forwardRequest(cont, menuTag);
				TMWMUtil.setValidationMessages(cont, ve.getMessages());
				TMWMUtil.setFormSetting(cont, fs);
			}
			return;
		}
		// is_check is a JSON pre-flight that returns before logging or sending anything; it is
		// honoured only in two-tier or doc-base mode.
		boolean isCheckCanDownload=fs.getBool("is_check");
		if (pp.getProject().getProjBase().isNonSPTwoTier()||isDocBase){
			if (isCheckCanDownload){
				TMWMUtil.setResponseDataToJSONType(cont, null);
				return;
			}
		}
		// One download log is created per document, in docsList order; the distributed server URL
		// receives these keys.
		List<Integer> downloadLogKeyList=new ArrayList<Integer>();
		for (Doc doc:docsList){
			int downloadLogKey=docIF.createFileDownloadLog(company, user, doc);
			downloadLogKeyList.add(downloadLogKey);
		}
		if (company.hasDistributedDocServiceModule()&&usedDocServer!=null){
			int dssHttpPort=fs.getInt("dssHttpPort", -1);
			String dssDocDownloadUrl=docIF.encodeDssBatchDocDownloadUrl(company, user, usedDocServer, project.getProjObjKey(), downloadLogKeyList, docsList, dssHttpPort);
			// A null URL falls through to the local zip. A failed redirect is only logged, and
			// SkipTemplateException is still thrown.
			if (dssDocDownloadUrl!=null){
				try{
					cont.getResponse().sendRedirect(dssDocDownloadUrl);
				}catch (Exception e){
					_cat.warn("dss redirect failed!", e);
				}
				throw new SkipTemplateException();
			}
		}
		ZipArchiveOutputStream out=null;
		try {
			HttpServletResponse response=cont.getResponse();
			// The archive is named after the user ID and the current time in milliseconds.
			response.addHeader("Content-Disposition", "attachment; filename="+CtuUtil.getEncodingFileName(cont, user.getUserID()+"-"+System.currentTimeMillis()+".zip"));
			response.setContentType("application/zip");
			out=new ZipArchiveOutputStream(response.getOutputStream());
			// Entry names use Cp437 with a UTF-8 fallback and the language encoding flag, and
			// Unicode extra fields are added for names that Cp437 cannot encode.
			out.setEncoding("Cp437");
			out.setFallbackToUTF8(true);
			out.setUseLanguageEncodingFlag(true);
			out.setCreateUnicodeExtraFields(ZipArchiveOutputStream.UnicodeExtraFieldPolicy.NOT_ENCODEABLE);
			String docPath = companyIF.getProjectDocDir(company, project.getProjObjKey());
			String eachFileName = null;
			String path = null;
			String name = null;
			Map<String, Map<String, Integer>> fileMapByPath = new HashMap<String, Map<String, Integer>>();
			for (Doc doc : docsList){
				// Stored files live in the project doc directory under the document's object key.
				eachFileName = docPath + File.separator + doc.getDocObjKey();
				path = docObjPathMap.get(String.valueOf(doc.getDocObjKey()));
				name = doc.getOriginalFileName();
				boolean hasDocSecurityModule = company.hasDocSecurityModule();
				boolean isCreaterSelf = doc.getCreatedBy() == user.getUserKey();
				// Security policies apply only when the module is enabled and the user is not the
				// document's creator.
				boolean handles4DocSecurity = hasDocSecurityModule && !isCreaterSelf;
				if (handles4DocSecurity){
					DocSecurityPolicy securityPolicy=docIF.getRecentPolicyByDoc(company, project, doc);
					List policyAuthList = docSecurityIF.getPolicyAuthList(company, user, securityPolicy, pp.getProject(), pp.getUserProjRole());
					// Without "DownloadingSrcFile" rights, the source is replaced by an encrypted
					// PDF and ".pdf" is appended to the name. If the path is empty, opening the
					// file fails and the inner catch skips that entry.
					if (securityPolicy != null && !policyAuthList.contains("DownloadingSrcFile")){
						String pdfPath = docIF.pdfEncryption(company, project, user, Integer.toString(doc.getDocObjKey()), doc.getFileType(),
								true, doc.getOriginalFileName(), policyAuthList, false, doc.getConfidentialityKey());
						if (pdfPath == null || pdfPath.trim().length() == 0){
							_cat.warn("Doc: " + doc.getOriginalFileName() + " pdfEncryption() faile!!");
						}
						eachFileName = pdfPath;
						if (eachFileName != null && eachFileName.length() > 0){
							if (!name.endsWith(".pdf")){
								name += ".pdf";
							}
						}else{
							failedDocsList.add(doc);
						}
					}
				}
				BufferedInputStream fis = null;
				try{
					// fileMapByPath is shared across the loop, so each call sees the names already
					// used.
					name = FileUtil.getNotDuplicateFileName(fileMapByPath, path, name);
					fis=new BufferedInputStream(new FileInputStream(eachFileName));
					out.putArchiveEntry(new ZipArchiveEntry(path+name));
					IOUtils.copy(fis, out);
					out.closeArchiveEntry();
				}catch (Exception e){
					_cat.debug("Batch Download File failed!", e);
				}finally{
					IOUtils.closeQuietly(fis);
				}
			}
			response.setStatus(200);
		}catch (Exception e){
			_cat.debug("Batch Download File failed!", e);
			throw new ServerException(e);
		}finally{
			if (out!=null){
				try{
					// finish completes the archive; errors here and on close are ignored so they
					// cannot mask an earlier exception.
					out.finish();
				}catch (Exception ignored){}
				try{
					out.close();
				}catch (Exception ignored){}
			}
		}
		throw new SkipTemplateException();
	}

	/**
	 * Cancel is checked first, before the document is loaded. Success returns JSON in two-tier or
	 * doc-base mode, or a done page whose continue button targets the forward page.
	 */
	private void deleteFile(WebContext cont) throws ServerException, SkipTemplateException{
		boolean isDocBase=isDocBase(cont);
		if (isCancel(cont)){
			rm.forwardRequest(cont, "display");
			return;
		}
		Company company=TMWMUtil.getCompany(cont);
		User user=TMWMUtil.getUser(cont);
		FormSetting fs=new FormSetting<Object>(cont.getRequest());
		Doc doc=computeDoc(company, fs, 2);
		ProjectPath pp=new ProjectPath(company, user, doc);
		// Deleting requires manage rights on the document's project.
		if (!pp.canManage()){
			throw new AccessViolationServerException("user "+user.getUserKey()+" cannot manage project "+pp.getProjObjKey());
		}
		// The path is cached before deletion so that the following pages reuse it.
		ProjectPath.cacheProjectPath(cont, session, pp, isDocBase);
		docIF.deletePhysicalFile(user, company, pp.getProject(), doc);
		// forward to the original page
		String menuTag=getDocManagementMenu(cont);
		String forwardPage=makeForwardPageForMultiUDA(cont, pp, doc);
		// A blank multi-UDA forward page falls back to the document management menu.
		if (forwardPage.trim().length()==0){
			forwardPage=menuTag;
		}
		if (pp.getProject().getProjBase().isNonSPTwoTier()||isDocBase){
			TMWMUtil.setResponseDataToJSONType(cont, null);
		}else{
			TMWMUtil.setDoneMessage(cont, "msg.done.delete_file");
			TMWMUtil.setDoneButton(cont, 1, "button.continue", forwardPage, null, null);
			TMWMUtil.setDisplay(cont, null, forwardPage, null);
		}
	}

}
