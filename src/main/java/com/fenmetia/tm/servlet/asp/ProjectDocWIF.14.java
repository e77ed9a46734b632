package com.fenmetia.tm.servlet.asp;

import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.StringUtil;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.common.ValidationMessage;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.servlet.SkipTemplateException;
import com.fenmetia.framework.servlet.VirtualSession;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Doc;
import com.fenmetia.tm.data.Folder;
import com.fenmetia.tm.data.Photo;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.ProjectBase;
import com.fenmetia.tm.data.TaskBase;
import com.fenmetia.tm.data.TopicBase;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.server.CompanyIF;
import com.fenmetia.tm.server.DocIF;
import com.fenmetia.tm.server.FolderIF;
import com.fenmetia.tm.server.ObjIF;
import com.fenmetia.tm.server.ProjectIF;
import com.fenmetia.tm.server.ProjectPath;
import com.fenmetia.tm.server.TaskIF;
import com.fenmetia.tm.server.TopicIF;
import com.fenmetia.tm.servlet.TMWMUtil;
import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.webmacro.servlet.WebContext;

@Controller
public class ProjectDocWIF {
	private static final Logger _cat = LoggerFactory.getLogger(ProjectDocWIF.class);

	@Autowired
	private VirtualSession session;
	@Autowired
	private CompanyIF companyIF = null;
	@Autowired
	private DocIF docIF = null;
	@Autowired
	private TaskIF taskIF = null;
	@Autowired
	private TopicIF topicIF = null;
	@Autowired
	private ProjectIF projectIF = null;
	@Autowired
	private ObjIF objIF;
	@Autowired
	private FolderIF folderIF;
	
	protected void createThumbnailPhoto(WebContext cont) throws ServerException, SkipTemplateException {
		// new FS
		FormSetting<?> fs = TMWMUtil.newFormSetting(cont);
		
		// Without a known company_key, the reply carries no thumbnailList and no error.
		JSONObject extraResponseData = new JSONObject();
		try {
			if (fs.containsKey("company_key")) {
				Company company = companyIF.findCompany(fs.getInt("company_key", -1));
				
				if(company != null) {
			    	int compKey = company.getCompanyKey();
			    	List<ProjectBase> projects = projectIF.getProjects(compKey);
			    	List<String> thumbnailList = new ArrayList<String>();
			    	StringBuilder photoExtraWhere = new StringBuilder();
			    	// Only photos not marked deleted get thumbnails.
			    	photoExtraWhere.append(" AND p.is_photo_deleted = 'N'");
			    	for (ProjectBase project: projects) {
			    		int projKey = project.getProjObjKey();
			    		List<Photo> photos = docIF.findPhotos(compKey, projKey, photoExtraWhere.toString());
			    		
			    		for (Photo photo: photos) {
			    			int photoKey = photo.getPhotoObjKey();
			    			String projPhotoDir = companyIF.getProjectPhotoDir(company, projKey);
		    		    	String originalFileName = projPhotoDir + "/" + photoKey;
			    			String projPhotoThumbnail = companyIF.getProjectPhotoThumbnailDir(company, projKey);
				    		String photoKeyStr = Integer.toString(photoKey);
				    		// generating thumbnail
				    		Boolean success = false;
				    		try {
				    			success = docIF.resizePhotoForThumbnail(photo, originalFileName, projPhotoThumbnail, photoKeyStr);
				    		} catch (IOException ioe) {
				    			_cat.warn(ioe.getMessage());
				    			success = false;
				    		}
				    		
				    		// Each entry reads like "PhotoKey 12 in ProjectKey 5: true".
				    		thumbnailList.add("PhotoKey " + photoKeyStr + " in ProjectKey " + projKey + ": " + success);
			    		}
			    	}
			    	
			    	extraResponseData.put("thumbnailList", thumbnailList);
				}
			}
		} catch (Exception e) {
			// Any other exception ends the whole batch. thumbnailList is added only after the
			// loop, so this error reply has none of the results.
			TMWMUtil.setResponseDataToJSONType(cont, new ValidationException("creating thumbnail failed."), false, extraResponseData);
			return;
		}
		
		TMWMUtil.setResponseDataToJSONType(cont, null, false, extraResponseData);
	}
	
	protected void downloadPhoto(WebContext cont) throws ServerException, SkipTemplateException {
		getPhoto(cont, true);
	}

	/**
	 * A non-blank command arg must contain '/'. Only the digits before the first '/' are read, so
	 * without a slash substring(0, -1) throws. The thumbnail flag is read only from form fields,
	 * so this form always serves the original.
	 */
	private void getPhoto(WebContext cont, boolean forceDownload) throws ServerException, SkipTemplateException {
		FormSetting<?> fs = TMWMUtil.newFormSetting(cont);
		Company company = TMWMUtil.getCompany(cont);
		
		String pathArg = TMWMUtil.getCommandArg(cont);
		
		boolean isDocBase = isDocBase(cont);
		ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true, isDocBase);
		Project project = pp.getProject();
		
		int photoObjKey;
		boolean isThumbnail = false;
		if (StringUtil.isBlank(pathArg)) {
			photoObjKey = fs.getInt("photoObjKey", -1);
			if (fs.getInt("thumbnail", -1) ==1) isThumbnail = true;
		} else {
			photoObjKey = Integer.valueOf(pathArg.substring(0, pathArg.indexOf('/')));
		}
		Photo photo = docIF.getPhoto(company.getCompanyKey(), photoObjKey);
		
		if (photo == null)
			throw new ServerException(MessageFormat.format("photoObjKey {0} does not exist.", photoObjKey));
		
		String filePath = "";
		
		// Thumbnails are stored as "<photoKey>.jpg" and originals under the bare key. Both
		// directories come from the current ProjectPath project, not from the photo itself.
		if (isThumbnail) {
			filePath = companyIF.getProjectPhotoThumbnailDir(company, project.getProjObjKey()) + "/" + photo.getPhotoObjKey() + ".jpg";
		} else {
			filePath = companyIF.getProjectPhotoDir(company, project.getProjObjKey()) + "/" + photo.getPhotoObjKey();
		}
		
		File f = new File(filePath);
		if (!f.exists()) {
			try {
				// The 404 is sent before throwing so the client gets a status even though the
				// exception ends the request.
				cont.getResponse().sendError(404);
			} catch (IOException e) {
				_cat.warn(e.getMessage());
			}
			throw new ServerException("File not found");
		}
		
		SimpleFiles.sendFile(cont, new File(filePath), photo.getFileName(), "image/" + photo.getFileType(), forceDownload);
	}
	
	private ArrayList<Object> computeDocTaskPath(Doc d) {
		ArrayList<Object> path = new ArrayList<Object>();
		int p = d.getParentObjKey();
		int cKey = d.getCompanyKey();
		TaskBase lastT = null;
		// The walk stops at the root, at a missing parent, or when the lookup returns the same
		// instance as the previous step. That last check keeps a node that is its own parent from
		// looping forever. The result runs leaf to root.
		while (d.getRootObjKey() != p) {
			TaskBase t = taskIF.getTaskBase(cKey, p);
			if (t == null || t == lastT) break;
			path.add(t);
			p = t.getParentObjKey();
			lastT = t;
		}
		return path;
	}
	
	private ArrayList<Object> computeDocTopicPath(Doc d) {
		ArrayList<Object> path = new ArrayList<Object>();
		int p = d.getParentObjKey();
		int cKey = d.getCompanyKey();
		TopicBase lastT = null;
		while (d.getRootObjKey() != p) {
			TopicBase t = topicIF.getTopicBase(cKey, p);
			if (t == null || t == lastT) break;
			path.add(t);
			p = t.getParentObjKey();
			lastT = t;
		}
		return path;
	}
	
	private ArrayList<Object> computeDocFolderPath(Doc d, User u) {
		ArrayList<Object> path = new ArrayList<Object>();
		int p = d.getParentObjKey();
		int cKey = d.getCompanyKey();
		Folder f;
		Folder lastF = null;
		
		// A lookup failure is logged, and the folders collected up to that point are still
		// returned.
		try {
			while (d.getRootObjKey() != p) {
				f = folderIF.getFolder(cKey, u.getUserKey(), p);
				if (f == null || f == lastF) break;
				path.add(f);
				p = f.getParentObjKey();
				lastF = f;
			}
		} catch (ValidationException e) {
			if (e.hasMessage()) {
				for (ValidationMessage m: e.getMessages())
					_cat.error(m.toString());
			}
			_cat.error("Fail to get folder: ", e);
		} catch (ServerException se) {
			_cat.error("Fail to get folder: ", se);
		}
		
		return path;
	}
	
	private ArrayList<Object> computeDocPath(Doc d, User u) {
		// Other object types give an empty path. Reversing puts the root-most ancestor first,
		// which trimCommonObjPath relies on.
		int objType = objIF.getObjType(d.getCompanyKey(), d.getParentObjKey());
		ArrayList<Object> path = new ArrayList<Object>();
		if (objType == 2) {
			_cat.info("topic tree");
			path = computeDocTopicPath(d);
		} else if (objType == 3) {
			_cat.info("Task tree");
			path = computeDocTaskPath(d);
		} else if (objType == 4){
			_cat.info("Folder tree");
			path = computeDocFolderPath(d, u);
		}
		
		Collections.reverse(path);
		return path;
	}
	
	/**
	 * An empty list gives 0.
	 */
	private int maxPathLength(ArrayList<ArrayList<Object>> paths) {
		int maxLength = 0;
		for (ArrayList<Object> p: paths)
			maxLength = Math.max(p.size(), maxLength);
		return maxLength;
	}
	
	/**
	 * Returns one display path per input, in input order. It skips the leading levels shared by
	 * every path, compared by object key, and stops at the first level where any path ends or
	 * differs. Each entry ends with File.separator, and a path that is all shared prefix becomes
	 * "".
	 */
	private ArrayList<String> trimCommonObjPath(ArrayList<ArrayList<Object>> paths) {
		if (paths.size() == 0) return new ArrayList<String>(); //early return
		
		// find the different part
		int index = 0;
		
		while (true) {
			boolean same = true;
			Object pname = null;
			for (ArrayList<Object> path: paths) {
				if (index >= path.size()) {
					same = false;
					break;
				} else if (pname == null) {
					pname = path.get(index);
				} else if (path.get(index) instanceof Folder && ((Folder) path.get(index)).getFolderObjKey() != ((Folder) pname).getFolderObjKey()) {
					same = false;
					break;
				} else if (path.get(index) instanceof TopicBase && ((TopicBase) path.get(index)).getTopicObjKey() != ((TopicBase) pname).getTopicObjKey()) {
					same = false;
					break;
				} else if (path.get(index) instanceof TaskBase && ((TaskBase) path.get(index)).getTaskObjKey() != ((TaskBase) pname).getTaskObjKey()) {
					same = false;
					break;
				}
			}
			if (!same) // stop the loop as soon as we found it different
				break;
			index++;
		}
		
		int maxLength = maxPathLength(paths);
		String[] newPath = new String[paths.size()];
		Arrays.fill(newPath, "");
		
		// Within one depth, different objects with the same name are told apart by a counter. Two
		// folders named "A" with keys 7 and 9 become "A" and "A (1)". The same key seen again in
		// another path keeps the name already given to it.
		for (int i=index; i<maxLength; i++) {
			Map<String, Integer> added = new HashMap<String, Integer>(); // name -> objKey
			
			for (int j=0; j<paths.size(); j++) {
				ArrayList<Object> path = paths.get(j);
				if (i < path.size()) {
					int counter = 1;
					String n = "";
					
					if (path.get(i) instanceof Folder) {
						Folder folder = (Folder) path.get(i);
						String name = folder.getFolderName();
						n = name;
						while (added.containsKey(n) && added.get(n).intValue() != folder.getFolderObjKey()) {
							n = name + " (" + counter + ")";
							counter++;
						}
						added.put(n, folder.getFolderObjKey());
					} else if (path.get(i) instanceof TopicBase) {
						TopicBase topic = (TopicBase) path.get(i);
						String name = topic.getTopicSummary();
						n = name;
						while (added.containsKey(n) && added.get(n).intValue() != topic.getTopicObjKey()) {
							n = name + " (" + counter + ")";
							counter++;
						}
						added.put(n, topic.getTopicObjKey());
					} else if (path.get(i) instanceof TaskBase) {
						TaskBase task = (TaskBase) path.get(i);
						String name = task.getSda9();
						n = name;
						while (added.containsKey(n) && added.get(n).intValue() != task.getTaskObjKey()) {
							n = name + " (" + counter + ")";
							counter++;
						}
						added.put(n, task.getTaskObjKey());
					}
					
					newPath[j] = newPath[j] + n + File.separator;
				}
			}
		}
		
		return new ArrayList<String>(Arrays.asList(newPath));
	}
	
	/**
	 * Entry j of the result belongs to docsList.get(j).
	 */
	private ArrayList<String> computeTrimmedDocPath(List<Doc> docsList, User user) {
		ArrayList<ArrayList<Object>> paths = new ArrayList<ArrayList<Object>>();
		
		for (Doc d: docsList) {
			_cat.info("computing path for doc: " + d.getAppLongData());
			paths.add(computeDocPath(d, user));
		}
			
		return trimCommonObjPath(paths);
	}
	
	private void addValidationMessageForWatermarkedPDF (Doc doc, CtuResourceBundle rb, ValidationException ve){
		// Only docs whose extension is "PDF", in any case, add a message, formatted as "<summary>:
		// <text>".
		if ("PDF".equalsIgnoreCase(doc.getFileExtension())) {
			String message = String.format("%s: %s", doc.getDocSummary(), rb.getString("v9.error.cannot_download_watermarked_pdf"));
			ve.addMessage(message);
		}
	}
	
	private ArrayList<Doc> getDocsForFolders(Company company, User user, Folder folder, ValidationException ve){
		CtuResourceBundle rb = user.getResourceBundle();
		ArrayList<Doc> docs = new ArrayList<Doc>();
		// This is a breadth-first walk, one level per outer pass. The size is taken before
		// polling, so folders queued during a pass wait for the next one.
		LinkedList<Integer> q = new LinkedList<Integer>(); 
		q.add(folder.getFolderObjKey()); // queue up the folder under question
		
		while (!q.isEmpty()) {
			int s = q.size();
			for (int j=0; j<s; j++) {
				int key = q.pollFirst();
				List<Doc> ds = docIF.getDocsByParentKey(company, key);

				docs.addAll(ds);
				// The confidential flag of the starting folder decides the PDF messages for
				// documents at every depth. The flags of the subfolders are not read.
				if (folder.isPDFConfidential()) {
					for (Doc childrenDoc : ds) {
						addValidationMessageForWatermarkedPDF(childrenDoc, rb, ve); 
					}
				}
				try {
					// Every level is looked up with the starting folder's project, folder type and
					// type key.
					List<Folder> folders = folderIF.getFoldersByParent(company.getCompanyKey(), user.getUserKey(), folder.getProjObjKey(),
							key, folder.getFolderType(), folder.getFolderTypeKey());
					for (Folder f: folders)
						q.add(f.getFolderObjKey());
				} catch (Exception e) {}
			}
		}
		
		return docs;
	}
	
}
