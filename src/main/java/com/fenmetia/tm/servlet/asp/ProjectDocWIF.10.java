package com.fenmetia.tm.servlet.asp;
import com.fenmetia.framework.common.AccessViolationServerException;
import com.fenmetia.framework.common.FileUtil;
import com.fenmetia.framework.common.InvalidParameterServerException;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.servlet.RequestDispatchManager;
import com.fenmetia.framework.servlet.SkipTemplateException;
import com.fenmetia.framework.servlet.VirtualSession;
import com.fenmetia.tm.app.Application;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Doc;
import com.fenmetia.tm.data.Domain;
import com.fenmetia.tm.data.ListSortInfo;
import com.fenmetia.tm.data.Photo;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.db.GenKey;
import com.fenmetia.tm.server.CompanyIF;
import com.fenmetia.tm.server.DocIF;
import com.fenmetia.tm.server.FolderIF;
import com.fenmetia.tm.server.ProjectPath;
import com.fenmetia.tm.server.file.FileSizeLimitException;
import com.fenmetia.tm.server.file.UploadedFile;
import com.fenmetia.tm.servlet.TMWMUtil;
import com.google.common.collect.Lists;
import java.io.File;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.json.JSONArray;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Controller;
import org.webmacro.servlet.WebContext;

@Controller
public class ProjectDocWIF {
	private static final Logger _cat = LoggerFactory.getLogger(ProjectDocWIF.class);
	
	@Autowired
	private Application app;
	
	@Autowired
	private VirtualSession session;
	
	@Autowired
	@Qualifier("ASP")
	private RequestDispatchManager rm;


	@Autowired
	private CompanyIF companyIF = null;

	@Autowired
	private DocIF docIF = null;
	
	@Autowired
	private GenKey genKey;
	
	@Autowired
    private FolderIF folderIF;
	
	@Autowired
	private DocIF _docIF = null;

	private void dragAndDropToCreateFileWithFolder(WebContext cont, Domain domain, Company company, User user, FormSetting<?> fs,
			ProjectPath pp, Project project, List<String> paths) throws ServerException, SkipTemplateException {
		int companyKey = company.getCompanyKey();
		int userKey = user.getUserKey();
		int projObjKey = project.getProjObjKey();
		String comma = ",";
		String slash = "/";
		String urlEncodedSlash = "%2F";
		Set<String> fileNamesWithFileSizeExceedingLimit = new HashSet<String>();
		Base64.Decoder base64Decoder = Base64.getDecoder();

		List<UploadedFile> uFiles = null;
		List<Doc> addDocs = new ArrayList<>();
		JSONObject json = null;
		JSONArray jsonArray = new JSONArray();
		json = new JSONObject();
		boolean isViolated = false;
		
		try {
			boolean isRequired = (fs.getValue("is_required_flag", "N").equals("Y"));
			
			Set<String> exceedingLimit = fs.getFileNamesWithFileSizeExceedingLimit();
			if (!exceedingLimit.isEmpty()) {
				exceedingLimit.forEach(content -> {
					fileNamesWithFileSizeExceedingLimit.add(
							new String(base64Decoder.decode(content.split(comma)[0])).replaceAll(urlEncodedSlash, slash) + comma
									+ content.split(comma)[1]);
				});
				throw FileSizeLimitException.getInstance();
			}
			
			boolean isCrossProjDocHolder = pp.isCrossProjDocHolder();
			if (isCrossProjDocHolder && !pp.canManage() || !isCrossProjDocHolder && !project.getProjTeam().getUserProjRole(user.getUserID()).canWork()) {
				isViolated = true;
				// report every file as cancelled through the size-limit path
				throw FileSizeLimitException.getInstance();
			}
			uFiles = fs.getUploadedFiles(companyIF.getProjectDocDir(company, projObjKey), "obj_key");
			if (uFiles != null) {
				Set<String> usedPaths = new HashSet<String>();
				Map<String, Integer> firstLayerFolderNameToObjKey = new HashMap<String, Integer>();
				

				for (UploadedFile uFile : uFiles) {
					if (uFile == null && !isRequired) {
						rm.forwardRequest(cont, getRedirectMenuTag(cont));
						return;
					}
					if (uFile != null) {
						setDefaultFormSettingForCreated(pp, fs, uFile, TMWMUtil.getEncoding(cont));
						int[] aryMultiUDAParameters = processMultiUDAParameters(cont, pp, company, fs);
						int nObjKey = aryMultiUDAParameters[1];
						
						int newObjKey = uFile.getFileKey();
						int parentFolderKey = nObjKey;
						
						String folderPath = URLDecoder.decode(new String(base64Decoder.decode(uFile.getInputName())).replaceAll(urlEncodedSlash, slash),
								StandardCharsets.UTF_8);
						parentFolderKey = folderIF.createFolderForDragAndDrop(companyKey, userKey, projObjKey, parentFolderKey,
								firstLayerFolderNameToObjKey, folderPath);
						usedPaths.add(folderPath);
						
						docIF.createProjFile(user, company, projObjKey, parentFolderKey, newObjKey, uFile, fs, pp, TMWMUtil.getEncoding(cont), false,
								true);
						
						Doc doc = docIF.getDoc(company, newObjKey);
						
						if (docIF.checkDocPhotoSupported(doc)) {
							String projPhotoDir = companyIF.getProjectDocDir(company, projObjKey);
							String photoThumbnailDir = companyIF.getProjectPhotoThumbnailDir(company, projObjKey);
							String originalFileName = projPhotoDir + slash + newObjKey;
							String photoKeyStr = Integer.toString(newObjKey);

							docIF.resizePhotoForThumbnail(doc, originalFileName, photoThumbnailDir, photoKeyStr);
						}
						addDocs.add(doc);
						Map<Integer, String> docLocationMap = docIF.getDocLocationMap(project, user.getResourceBundle(), Lists.newArrayList(doc),
								pp.isProjDocHolder());
						json = docParseToJson(doc, docLocationMap.get(doc.getDocObjKey()));
						jsonArray.put(json);
					}
				}

				Map<String, Integer> emptyFolder = new HashMap<String, Integer>();

				for (String path : paths) {
					String folderPath = path.split(comma)[0];
					if (usedPaths.contains(folderPath)) {
						// nothing to do
						
					} else { // about empty folder
						String createPath = folderPath.split(comma)[0];
						createEmptyFolderInForLoop(companyKey, userKey, projObjKey,
								processMultiUDAParameters(cont, pp, company, fs)[1],
								firstLayerFolderNameToObjKey,
								createPath, addDocs, jsonArray);
					}
				}

			} else {
				Map<String, Integer> emptyFolder = new HashMap<String, Integer>();

				for (String path : paths) {
					createEmptyFolderInForLoop(companyKey, userKey, projObjKey,
							processMultiUDAParameters(cont, pp, company, fs)[1],
							emptyFolder,
							path.split(comma)[0], addDocs, jsonArray);
				}
			}
			json.put("allDocs", jsonArray.toString());
			
		} catch (FileSizeLimitException fsle) {
			Set<String> exceedPaths = new HashSet<String>();
			for (String path : fileNamesWithFileSizeExceedingLimit) {
				String folderPath = URLDecoder.decode(path.split(comma)[0], StandardCharsets.UTF_8); 
				String fileName = path.split(comma)[1];
				exceedPaths.add(folderPath + comma + fileName);
				
				putJsonMessageForAbnormalFile(jsonArray, folderPath, fileName);
			}
			json.put("exceed", jsonArray);

			jsonArray = new JSONArray();
			int slashLength = slash.length();
			for (String path : paths) {
				if (!exceedPaths.contains(path)) {
					String folderPath = path.split(comma)[0];
					String fileName = path.split(comma)[1];
					if (fileName == null || fileName.equals("undefined") || fileName.equals("null") || fileName.isBlank()) { // 폴더가 통채로 버려지거나 빈 폴더일 경우
						fileName = folderPath;
					}
					if (folderPath.startsWith(slash)) {
						folderPath = folderPath.substring(slashLength);
					}
					if (fileName.startsWith(slash)) {
						fileName = fileName.substring(slashLength);
					}
					
					putJsonMessageForAbnormalFile(jsonArray, folderPath, fileName);
				}
			}
			json.put("allCancelled", jsonArray);
			
			if (isViolated) {
				json.put("isViolated", true);
				json.put("violationStr", user.getResourceBundle().getString("msg.drag_drop_folder.access.violation"));
			}
		} catch (ValidationException ve) {
			try {
				if (uFiles != null)
					uFiles.forEach(e -> FileUtil.deleteFile(e));
			} catch (NullPointerException e) {
			}

			TMWMUtil.setResponseDataToJSONType(cont, ve, false, json);
			return;
		} catch (Exception e) {
			try {
				// internal error
				if (uFiles != null)
					uFiles.forEach(e1 -> FileUtil.deleteFile(e1));
			} catch (NullPointerException e1) {
			}
			TMWMUtil.setResponseDataToJSONType(cont, new ValidationException("add file failed."), false, json);
			return;
		}

		// 리스트 재설정
		ListSortInfo docListSortInfo = getDocListSortInfo(cont, domain, company, user, pp, project);
		List<Doc> docs = docListSortInfo.getSortedList();
		for (Doc doc : addDocs) {
			docs.add(0, doc);
		}
		docListSortInfo.setList(pp.getObjKey(), docs, app.getRecordsPerPage());
		docs = docListSortInfo.getList();
		SortUtil.setDocListSortInfo(cont, session, docListSortInfo);

		docIF.setShowDocs(cont, session, docs);
		TMWMUtil.setResponseDataToJSONType(cont, null, false, json);
	}
	
	private ListSortInfo getDocListSortInfo(WebContext cont, Domain domain, Company company, User user, ProjectPath pp, Project project) {
		ListSortInfo docListSortInfo = (ListSortInfo) session.getAttribute(cont, domain.getDomainID(), "DocListSortInfo");
		if (docListSortInfo == null) {
			docListSortInfo = SortUtil.makeSessionDocListSortInfo(cont, session);

			List<Doc> docs = _docIF.filterDocs(pp, company, user,
					_docIF.getDocsByParentKey(company, project.getProjObjKey()), true);
			docListSortInfo.setProjSda(project.getProjSda());
			docListSortInfo.setProjUda(project.getProjUda());
			docListSortInfo.setList(project.getProjObjKey(), docs);
		}
		return docListSortInfo;
	}

	private void dragAndDropToCreateFile(WebContext cont) throws ServerException, SkipTemplateException {
		Domain domain = TMWMUtil.getDomain(cont);
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		boolean isDocBase = isDocBase(cont);
		String redirCmd = getRedirectMenuTag(cont);
		FormSetting<?> fs = TMWMUtil.newFormSetting(cont);
		ProjectPath pp = null; 
		boolean isTwoTier = fs.getBool("is_two_tier");
		if (isTwoTier) {
			int objKey = fs.getInt("objKey", -1);
			if (objKey < 0) {
				throw new InvalidParameterServerException("miss objKey.");
			}
			
			pp = new ProjectPath(company, user, objKey, isDocBase);
		} else {
			pp = ProjectPath.getCachedProjectPath(cont, session, true, isDocBase);
		}
		Project project = pp.getProject();

		

		if (!pp.canWork()) {
			if (pp.getProject().getProjBase().isDocHolder()) {
				if (!company.checkDocCenterAccessByUserClassLevel(user.getClassLevel())) {
					throw new AccessViolationServerException(
							"user " + user.getUserKey() + " cannot work on project " + pp.getProjObjKey());
				}
			} else {
				throw new AccessViolationServerException(
						"user " + user.getUserKey() + " cannot work on project " + pp.getProjObjKey());
			}
		}
		
		List<String> paths = getFolderPathWithFileNameStringList(cont);
		
		boolean isUploadedFileContainedInFolder = paths.stream().anyMatch(path -> !path.split(",")[0].equals("null"));
		if (isUploadedFileContainedInFolder || paths.size() > 1) {
			dragAndDropToCreateFileWithFolder(cont, domain, company, user, fs, pp, project, paths);
		}
		
		JSONObject json = new JSONObject();
		UploadedFile uFile = null;
		boolean isRequired = false;
		Doc doc = null;
		int newObjKey = genKey.genKey("obj_key");
		try {
			isRequired = (fs.getValue("is_required_flag", "N").equals("Y"));
			uFile = fs.getUploadedFile(companyIF.getProjectDocDir(company, project.getProjObjKey()), "" + newObjKey);
			if (uFile == null && !isRequired) {
				rm.forwardRequest(cont, redirCmd);
				return;
			}
			setDefaultFormSettingForCreated(pp, fs, uFile, TMWMUtil.getEncoding(cont));
			
			int[] aryMultiUDAParameters = processMultiUDAParameters(cont, pp, company, fs);
			int nObjKey = aryMultiUDAParameters[1];
			
			docIF.createProjFile(user, company, pp.getProjObjKey(), nObjKey, newObjKey, uFile, fs, pp, TMWMUtil.getEncoding(cont), false, true);
			
			doc = docIF.getDoc(company, newObjKey);
			
			if (docIF.checkDocPhotoSupported(doc)) {
				String projPhotoDir = companyIF.getProjectDocDir(company, pp.getProjObjKey());
				String photoThumbnailDir = companyIF.getProjectPhotoThumbnailDir(company, pp.getProjObjKey());
				String originalFileName = projPhotoDir + "/" + newObjKey;
				String photoKeyStr = Integer.toString(newObjKey);

				docIF.resizePhotoForThumbnail(doc, originalFileName, photoThumbnailDir, photoKeyStr);
			}
			Map<Integer, String> docLocationMap = docIF.getDocLocationMap(pp.getProject(), user.getResourceBundle(), Lists.newArrayList(doc), pp.isProjDocHolder());
			json = docParseToJson(doc, docLocationMap.get(doc.getDocObjKey()));
			
		} catch (ValidationException ve) {
			FileUtil.deleteFile(uFile);
			
			TMWMUtil.setResponseDataToJSONType(cont, ve, false, json);
			return;
		} catch (Exception e) {
			// internal error
			FileUtil.deleteFile(uFile);
			TMWMUtil.setResponseDataToJSONType(cont, new ValidationException("add file failed."), false, json);
			return;
		}

		// 리스트 재설정
		ListSortInfo docListSortInfo = getDocListSortInfo(cont, domain, company, user, pp, project);
		List<Doc> docs = docListSortInfo.getSortedList();
		docs.add(0, doc);
		docListSortInfo.setList(pp.getObjKey(), docs, app.getRecordsPerPage());

		docs = docListSortInfo.getList();

		SortUtil.setDocListSortInfo(cont, session, docListSortInfo);

		docIF.setShowDocs(cont, session, docs);

		TMWMUtil.setResponseDataToJSONType(cont, null, false, json);
	}  

	
	private void dragAndDropToCreatePhoto(WebContext cont) throws ServerException, SkipTemplateException {
		TMWMUtil.getDomain(cont);
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		boolean isDocBase = isDocBase(cont);
		String redirCmd = getRedirectMenuTag(cont);
		FormSetting<?> fs = TMWMUtil.newFormSetting(cont);
		ProjectPath pp = null; 
		boolean isTwoTier = fs.getBool("is_two_tier");
		if (isTwoTier) {
			int objKey = fs.getInt("objKey", -1);
			if (objKey < 0) {
				throw new InvalidParameterServerException("miss objKey.");
			}
			
			pp = new ProjectPath(company, user, objKey, isDocBase);
		} else {
			pp = ProjectPath.getCachedProjectPath(cont, session, true, isDocBase);
		}
		Project project = pp.getProject();

		if (!pp.canWork()) {
			if (pp.getProject().getProjBase().isDocHolder()) {
				if (!company.checkDocCenterAccessByUserClassLevel(user.getClassLevel())) {
					throw new AccessViolationServerException(
							"user " + user.getUserKey() + " cannot work on project " + pp.getProjObjKey());
				}
			} else {
				throw new AccessViolationServerException(
						"user " + user.getUserKey() + " cannot work on project " + pp.getProjObjKey());
			}
		}

		JSONObject json = new JSONObject();
		UploadedFile uFile = null;
		boolean isRequired = false;
		Doc doc = null;
		int newObjKey = genKey.genKey("obj_key");
		
		try {
			isRequired = (fs.getValue("is_required_flag", "N").equals("Y"));
			String projPhotoDir = companyIF.getProjectPhotoDir(company, project.getProjObjKey());
			uFile = fs.getUploadedFile(projPhotoDir, "" + newObjKey);
			if (uFile == null && !isRequired) {
				rm.forwardRequest(cont, redirCmd);
				return;
			}

			if (uFile != null) {
				File xmlFile = uFile.getFile();
				if (xmlFile != null && xmlFile.length() == 0) {
					if (!isRequired) {
						throw new ValidationException("msg.xml_template_upload_failed");
					}
					// just pass in case of is_required_flag == Y
				}
			}
			
			int[] aryMultiUDAParameters = processMultiUDAParameters(cont, pp, company, fs);
			int nObjKey = aryMultiUDAParameters[1];
			
			docIF.createProjPhoto(user, company, pp.getProjObjKey(), nObjKey, newObjKey, uFile, fs, pp,
					TMWMUtil.getEncoding(cont), false, true);
			
			Photo photo = docIF.getPhoto(company.getCompanyKey(), newObjKey);

			String photoThumbnailDir = companyIF.getProjectPhotoThumbnailDir(company, project.getProjObjKey());
			String originalFileName = projPhotoDir + "/" + newObjKey;
			String photoKeyStr = Integer.toString(newObjKey);

			docIF.resizePhotoForThumbnail(photo, originalFileName, photoThumbnailDir, photoKeyStr);
			
		} catch (ValidationException ve) {
			FileUtil.deleteFile(uFile);
			
			TMWMUtil.setResponseDataToJSONType(cont, ve, false, json);
			return;
		} catch (Exception e) {
			// internal error
			FileUtil.deleteFile(uFile);
			TMWMUtil.setResponseDataToJSONType(cont, new ValidationException("add file failed."), false, json);
			return;
		}

		TMWMUtil.setResponseDataToJSONType(cont, null, false, json);
	}
	

	private void dragAndDropToUpdateFile(WebContext cont) throws ServerException, SkipTemplateException {
		_cat.debug("call dragAndDropToUpdateFile");
		Domain domain = TMWMUtil.getDomain(cont);
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		boolean isDocBase = isDocBase(cont);
		
		getRedirectMenuTag(cont);
		ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true, isDocBase);

		FormSetting<?> fs = TMWMUtil.newFormSetting(cont);

		if (!pp.canWork()) {
			if (pp.getProject().getProjBase().isDocHolder()) {
				if (!company.checkDocCenterAccessByUserClassLevel(user.getClassLevel())) {
					throw new AccessViolationServerException(
							"user " + user.getUserKey() + " cannot work on project " + pp.getProjObjKey());
				}
			} else {
				throw new AccessViolationServerException(
						"user " + user.getUserKey() + " cannot work on project " + pp.getProjObjKey());
			}
		}
		
		JSONObject json = new JSONObject();
		UploadedFile uFile = null;

		boolean isRequired = false;
		Doc oldDoc = null;
		Doc doc = null;
		int newObjKey = genKey.genKey("obj_key");
		
		
		try {
			uFile = fs.getUploadedFile(companyIF.getProjectDocDir(company, pp.getProjObjKey()), "" + newObjKey);
			int oldDocObjKey = fs.getInt("dkey", -1);
			
			if (uFile == null) {
				rm.forwardRequest(cont, getDocManagementMenu(cont));
				return;
			}
			oldDoc = docIF.getDoc(company, oldDocObjKey);
			if (oldDoc == null) {
				throw new InvalidParameterServerException("invalid doc key in reload doc file " + oldDocObjKey);
			}

			if (uFile != null) {
				File xmlFile = uFile.getFile();
				if (xmlFile != null && xmlFile.length() == 0) {
					if (!isRequired) {
						throw new ValidationException("doc_file_name", "msg.xml_template_upload_failed");
					}
					// just pass in case of is_required_flag == Y
				}
			}

			if (oldDoc.isUnfinished()) {
				cont.put("defineRequiredFile", true);
			}

			setDefaultFormSettingForUpdated(fs, uFile, TMWMUtil.getEncoding(cont), true, oldDoc);
			
			docIF.reloadProjFile(pp, user, company, oldDoc, newObjKey, uFile, fs, TMWMUtil.getEncoding(cont));
			
			doc = docIF.getDoc(company, newObjKey);
			if (docIF.checkDocPhotoSupported(doc)) {
				String projPhotoDir = companyIF.getProjectDocDir(company, pp.getProjObjKey());
				String photoThumbnailDir = companyIF.getProjectPhotoThumbnailDir(company, pp.getProjObjKey());
				String originalFileName = projPhotoDir + "/" + newObjKey;
				String photoKeyStr = Integer.toString(newObjKey);

				docIF.resizePhotoForThumbnail(doc, originalFileName, photoThumbnailDir, photoKeyStr);
			}
			Map<Integer, String> docLocationMap = docIF.getDocLocationMap(pp.getProject(), user.getResourceBundle(), Lists.newArrayList(doc), pp.isProjDocHolder());
			json = docParseToJson(doc, docLocationMap.get(doc.getDocObjKey()));
			
		} catch (ValidationException ve) {
			FileUtil.deleteFile(uFile);
			TMWMUtil.setResponseDataToJSONType(cont, ve, false, json);
			return;
		} catch (Exception e) {
			// internal error
			FileUtil.deleteFile(uFile);
			_cat.debug("update file failed. Exception");
			_cat.debug(e.getMessage());
			TMWMUtil.setResponseDataToJSONType(cont, new ValidationException("update file failed."), false, json);
			return;
		}

		// 리스트 재설정
		ListSortInfo docListSortInfo = (ListSortInfo) session.getAttribute(cont, domain.getDomainID(), "DocListSortInfo");
		List<Doc> docs = docListSortInfo.getSortedList();
		// remove the replaced document from the list
		for (final Doc d : docs) {
			if (d.getDocObjKey() == oldDoc.getDocObjKey()) {
				docs.remove(d);
				break;
			}
		}
		docs.add(0, doc);

		docListSortInfo.setList(pp.getObjKey(), docs, app.getRecordsPerPage());
		docs = docListSortInfo.getList();
		SortUtil.setDocListSortInfo(cont, session, docListSortInfo);
		docIF.setShowDocs(cont, session, docs);

		TMWMUtil.setResponseDataToJSONType(cont, null, false, json);
	}
	
}
