package com.fenmetia.tm.servlet.asp;
import com.fenmetia.framework.common.AccessViolationServerException;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.FileUtil;
import com.fenmetia.framework.common.InvalidParameterServerException;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.common.ValidationMessage;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.servlet.SkipTemplateException;
import com.fenmetia.framework.servlet.VirtualSession;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Doc;
import com.fenmetia.tm.data.Domain;
import com.fenmetia.tm.data.Folder;
import com.fenmetia.tm.data.ModLog;
import com.fenmetia.tm.data.Photo;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.TaskBase;
import com.fenmetia.tm.data.TriggerLog;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.db.GenKey;
import com.fenmetia.tm.server.CompanyIF;
import com.fenmetia.tm.server.DocIF;
import com.fenmetia.tm.server.FolderIF;
import com.fenmetia.tm.server.ObjIF;
import com.fenmetia.tm.server.ProjectPath;
import com.fenmetia.tm.server.TaskIF;
import com.fenmetia.tm.server.TriggerIF;
import com.fenmetia.tm.server.file.FileSizeLimitException;
import com.fenmetia.tm.server.file.UploadedFile;
import com.fenmetia.tm.servlet.TMWMUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipArchiveOutputStream;
import org.apache.commons.io.IOUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.webmacro.servlet.WebContext;

/**
 * Web interface for project documents.
 */
@Controller
public class ProjectDocWIF {
	
	/**
	 * for logging
	 */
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
	private GenKey genKey;

	@Autowired
    private ObjIF objIF;
	
	@Autowired
	private TriggerIF triggerIF = null;

    @Autowired
    private FolderIF folderIF;

    private Photo computePhoto(Company company, FormSetting fs) throws InvalidParameterServerException {
        int dkey = fs.getInt("dkey", -1);
        if (_cat.isDebugEnabled()) {
            _cat.debug("computePhoto's dkey is " + dkey);
        }
        if (dkey < 0) {
            throw new InvalidParameterServerException("missing dkey ");
        }

        Photo photo = docIF.getPhoto(company, dkey);
        if (_cat.isDebugEnabled()) {
        	_cat.debug("photo is Null? dkey: "+dkey+"&"+(photo == null ? null : photo.getPhotoName()));
        }
        if (photo == null) {

        	throw new InvalidParameterServerException("invalid dkey " + dkey);
        }
        return photo;
    }

    private String getPhotoManagementMenu(WebContext cont) {
        Domain domain = TMWMUtil.getDomain(cont);
        String showMenu = (String)session.getAttribute(cont, domain.getDomainID(), "menuTag");
        if (showMenu == null) {
            return "p_view_photo";
        }
        return showMenu;
    }

    private void displayPhoto(WebContext cont, String subPage) throws ServerException {
    	FormSetting fs = new FormSetting<>(cont.getRequest());
        String showMenu = getDocManagementMenu(cont);
        if (fs.containsKey("docBase") || fs.containsKey("isDocBase")) {
        	showMenu = "doc_base";
        } else if (fs.containsKey("isDrawingList")) {
            showMenu = "p_view_photo";
        }

        TMWMUtil.setDisplay(cont, null, showMenu, subPage);
    }

	private void doReturnJsonResponsePhotoDataForTwoTier(WebContext cont, ProjectPath pp, FormSetting fs,
			ValidationException ve, Photo photo, boolean isAjaxFileUpload) throws ServerException, SkipTemplateException {
		if (pp.getProject().getProjBase().isNonSPTwoTier() || fs.getBool("is_popup")) {
			JSONObject extraResponseData = new JSONObject();
			if (photo != null) {
				try {
					extraResponseData.put("photoKey", photo.getPhotoObjKey());
					extraResponseData.put("photoType", photo.getPhotoType());
				} catch (JSONException e) {
					if (_cat.isDebugEnabled()) {
						_cat.debug("Fail to parse json object.", e);
					}
				}
			}
			TMWMUtil.setResponseDataToJSONType(cont, ve, isAjaxFileUpload, extraResponseData);
		}
	}

	private void doReturnJsonResponseDataForDoReloadFile(WebContext cont, ProjectPath pp, FormSetting<?> fs, Doc doc,
			UploadedFile uFile) throws ServerException, SkipTemplateException {
		if (fs.getBool("is_reload") && TMWMUtil.getProcessCommand(cont).equals("pd_do_reload_file")) {
			// wait (at most about 10 seconds) until the stored file has the expected size
			long uFileLength = uFile == null ? 0l: uFile.getFile().length();
			if (uFileLength > 0) {
				File file = new File(companyIF.getProjectDocDir(TMWMUtil.getCompany(cont), doc.getRootObjKey()) + File.separator + doc.getDocObjKey());
				int counter = 0;
				long fileLength;
				do {
					if (counter > 10) {
						break;
					}
					try {
						Thread.sleep(1000);
						counter++;
					} catch (Exception e) {
						;
					}
					fileLength = file.length();
				}while (fileLength != doc.getSize() || fileLength != uFileLength);
			}
		}
		doReturnJsonResponseDataForTwoTier(cont, pp, fs, null, doc, true);
	}

    protected void doDeletePhoto(WebContext cont) throws ServerException, SkipTemplateException {
        FormSetting fs = new FormSetting<>(cont.getRequest());
        ValidationException ve = new ValidationException();
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        CtuResourceBundle rb = user.getResourceBundle();
        boolean isDocBase = isDocBase(cont);
        ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true, isDocBase);
        Project project = pp.getProject();
        List<String> photoObjKeys = CtuUtil.makeTokens(fs.getValue("docList"), ",");
        List<String> folderList = filterFolderKeys(company, photoObjKeys);
        archiveFolders(company, user, folderList);
        for (String photoObjKey : photoObjKeys) {
            Photo photo = docIF.getPhoto(company.getCompanyKey(), Integer.valueOf(photoObjKey));
            if (photo == null) {
                ve.addMessage(MessageFormat.format("Photo {0} does not exist.", photoObjKey));
            }
            String filePath = companyIF.getProjectPhotoDir(company, project.getProjObjKey()) +
                    "/" + photoObjKey;
            String thumbnailFilePath = companyIF.getProjectPhotoThumbnailDir(company, project.getProjObjKey()) +
                    "/" + photoObjKey;
            FileUtil.getInstance().deleteFile(filePath);
            FileUtil.getInstance().deleteFile(thumbnailFilePath);
            docIF.updatePhotoDeletedFlag(Integer.valueOf(photoObjKey), user, company, rb, fs);
        }
        TMWMUtil.setResponseDataToJSONType(cont, ve);
    }

    private ArrayList<String> computePhotoTaskPath(Photo photo){
        ArrayList<String> path = new ArrayList<>();
        int parentObjKey = photo.getParentObjKey();
        int companyKey = photo.getCompanyKey();
        TaskBase lastT = null;
        while (photo.getRootObjKey() != parentObjKey) {
            TaskBase t = taskIF.getTaskBase(companyKey, parentObjKey);
            if (t == null || t == lastT) {
                break;
            }
            path.add(t.getSda9());
            parentObjKey = t.getParentObjKey();
            lastT = t;
        }
        return path;
    }

    private ArrayList<String> computePhotoFolderPath(Photo photo, User user) {
        ArrayList<String> path = new ArrayList<>();
        int parentObjKey = photo.getParentObjKey();
        int companyKey = photo.getCompanyKey();
        Folder lastF = null;
        try {
            while (photo.getRootObjKey() != parentObjKey) {
                Folder f = folderIF.getFolder(companyKey, user.getUserKey(), parentObjKey);
                if (f == null || f == lastF) {
                    break;
                }
                path.add(f.getFolderName());
                parentObjKey = f.getParentObjKey();
                lastF = f;
            }
        } catch (ValidationException e) {
            if (e.hasMessage()) {
                for (ValidationMessage m : e.getMessages()) {
                    _cat.error(m.toString());
                }
            }
            _cat.error("Fail to get folder: ", e);
        } catch (ServerException se) {
            _cat.error("Fail to get folder: ", se);
        }
        return path;
    }

    private ArrayList<String> computePhotoPath(Photo photo, User user) {
        int parentObjType = objIF.getObjType(photo.getCompanyKey(), photo.getParentObjKey());
        ArrayList<String> path = new ArrayList<>();
        if (parentObjType == 3) {
            _cat.info("Task tree");
            path = computePhotoTaskPath(photo);
        } else if (parentObjType == 4) {
            _cat.info("Folder tree");
            path = computePhotoFolderPath(photo, user);
        }
        Collections.reverse(path);
        return path;
    }

    private ArrayList<Photo> getPhotosForFolders(Company company, User user, Folder folder) {
        ArrayList<Photo> photos = new ArrayList<>();
        LinkedList<Integer> q = new LinkedList<>();
        q.add(folder.getFolderObjKey());
        while (!q.isEmpty()) {
            int size = q.size();
            while(size > 0) {
                int key = q.pollFirst();
                List<Photo> ps = docIF.findPhotosByParentKey(company.getCompanyKey(), key, "");
                photos.addAll(ps);

                try {
                    List<Folder> folders = folderIF.getFoldersByParent(company.getCompanyKey(), user.getUserKey(), folder.getProjObjKey(),
                            key, folder.getFolderType(), folder.getFolderTypeKey());
                    for (Folder f : folders) {
                        q.add(f.getFolderObjKey());
                    }
                } catch (Exception e) {
                    // ignore
                }
                size--;
            }
        }
        return photos;
    }

    /*
     * Drops the leading path elements shared by all paths and joins the rest,
     * each element followed by File.separator.
     */
    private ArrayList<String> trimCommonPath(ArrayList<ArrayList<String>> paths) {
        ArrayList<String> newPath = new ArrayList<>();
        if (paths.size() == 0) {
            return newPath;
        }
        int index = 0;
        while (true) {
            boolean same = true;
            String pname = null;
            for (ArrayList<String> path : paths) {
                if (index >= path.size()) {
                    same = false;
                    break;
                }

                if (pname == null) {
                    pname = path.get(index);
                    continue;
                }
                if (!path.get(index).equals(pname)) {
                    same = false;
                    break;
                }
            }
            if (!same) {
                break;
            }
            index += 1;
        }
        for (ArrayList<String> path : paths) {
            StringBuilder p = new StringBuilder();
            for (int i = index; i < path.size(); i++) {
                p.append(path.get(i)).append(File.separator);
            }
            newPath.add(p.toString());
        }

        return newPath;
    }

    protected void doBatchDownloadPhoto(WebContext cont) throws ServerException, SkipTemplateException {
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        CtuResourceBundle rb = user.getResourceBundle();
        FormSetting fs = new FormSetting<>(cont.getRequest());
        boolean isDocBase = isDocBase(cont);
        ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true, isDocBase);
        ValidationException ve = new ValidationException();
        if (isDocBase) {
            fs.put("docBase", "Y");
        }
        List<String> photoObjKeys = CtuUtil.makeTokens(fs.getValue("docList"), ",");
        List<String> folderList = filterFolderKeys(company, photoObjKeys);
        List<Photo> photos = new ArrayList<>();
        for (String folderObjKey : folderList) {
            try {
                Folder folder = folderIF.getFolder(company.getCompanyKey(), user.getUserKey(), Integer.parseInt(folderObjKey));
                List<Photo> ps = getPhotosForFolders(company, user, folder);
                photos.addAll(ps);
            } catch (Exception e) {
                _cat.error("Fail to get photos under folder: ", e);
            }
        }
        for (String photoObjKey : photoObjKeys) {
            try {
                Photo photo = docIF.getPhoto(company, Integer.parseInt(photoObjKey));
                if (photo == null) {
                    ve.addMessage(rb.getString("wm.label.invalid_doc_key"));
                } else {
                    photos.add(photo);
                }
            } catch (Exception e) {
                _cat.error("Fail to get photo: ", e);
            }
        }
        List<Photo> photosList = new ArrayList<>();

        for (Photo photo : photos) {
            if (photo.isPhotoDeleted()) {
                ve.addMessage(rb.getString("wm.label.can_not_download_deleted_photos") + ": " + photo.getPhotoName());
            } else {
            	photosList.add(photo);
            }
        }

        if (photosList.size() == 0) {
            ve.addMessage(rb.getString("wm.label.empty_docs_list.can_not_download"));
        }


        ArrayList<ArrayList<String>> paths = new ArrayList<>();
        for (Photo photo : photosList) {
            _cat.info("computing path for photo: " + photo.getPhotoName());
            paths.add(computePhotoPath(photo, user));
        }
        ArrayList<String> trimmed = trimCommonPath(paths);
        Map<String, String> photoObjPathMap = new HashMap<>();
        for (int i = 0; i < photosList.size(); i++) {
            Photo photo = photosList.get(i);
            _cat.info("photo: " + photo.getPhotoName() + ", path: " + trimmed.get(i));
            photoObjPathMap.put(String.valueOf(photo.getPhotoObjKey()), trimmed.get(i));
        }

        if (ve.hasMessage()) {
            TMWMUtil.setValidationMessages(cont, ve.getMessages());
            TMWMUtil.setResponseDataToJSONType(cont, ve);
            TMWMUtil.setFormSetting(cont, fs);
            return;
        }

        getRedirectMenuTag(cont);

        boolean isCheckCanDownload = fs.getBool("is_check");

        if (pp.getProject().getProjBase().isNonSPTwoTier() && isCheckCanDownload) {
            TMWMUtil.setResponseDataToJSONType(cont, null);
            return;
        }

        ZipArchiveOutputStream out = null;
        try {

            HttpServletResponse response = cont.getResponse();
            response.addHeader("Content-Disposition",
                    "attachment; filename=" + CtuUtil.getEncodingFileName(cont, user.getUserID() + "-" + System.currentTimeMillis() + ".zip"));
            response.setContentType("application/zip");
            out = new ZipArchiveOutputStream(response.getOutputStream());
            // zip file encoding supports Chinese names
            out.setEncoding("UTF-8");
            String photoPath = companyIF.getProjectPhotoDir(company, pp.getProject().getProjObjKey());
            String eachFileName = null;
            String path = null;// end with file.separator
            String name = null;
            Map<String, Map<String, Integer>> fileMapByPath = new HashMap<String, Map<String, Integer>>();
            for (Photo photo : photosList) {
                eachFileName = photoPath + File.separator + photo.getPhotoObjKey();
                path = photoObjPathMap.get("" + photo.getPhotoObjKey());
                name = photo.getFileName();
                BufferedInputStream fis = null;
                try {
                    name = FileUtil.getNotDuplicateFileName(fileMapByPath, path, name);
                    fis = new BufferedInputStream(new FileInputStream(eachFileName));
                    out.putArchiveEntry(new ZipArchiveEntry(path + name));
                    IOUtils.copy(fis, out);

                    out.closeArchiveEntry();
                } catch (Exception e) {
                    if (_cat.isDebugEnabled()) {
                        _cat.debug("Batch Download File failed: " + eachFileName, e);
                    }
                } finally {
                	IOUtils.closeQuietly(fis);
                }
            }
            response.setStatus(HttpServletResponse.SC_OK);
        } catch (Exception e) {
            _cat.debug("Batch Download File failed!", e);
            throw new ServerException(e);
        } finally {
            if (out != null) {
                try {
                    out.finish();
                } catch (Exception e) {
                    // ignore
                }
                try {
                    out.close();
                } catch (Exception e) {
                    // ignore
                }
            }
        }
        // do not display Template, to skip send it to client
        throw new SkipTemplateException();
    }

    protected void viewPhotoLog(WebContext cont) throws ServerException {
        FormSetting<?> fs = TMWMUtil.newFormSetting(cont);
        Company company = TMWMUtil.getCompany(cont);
        int photoObjKey = fs.getInt("photoObjKey", -1);

        TaskBase tb = taskIF.getTaskBase(company.getCompanyKey(), photoObjKey);

        Photo p = docIF.getPhoto(company.getCompanyKey(), photoObjKey);
        List<ModLog> modLogs = objIF.getModLogs(photoObjKey);
        List<TriggerLog> triggerLog = triggerIF.loadTriggerLogs(photoObjKey);
        cont.put("TaskBase", tb);
        cont.put("Photo", p);
        cont.put("ModLogs", modLogs);
        cont.put("TriggerLogs", triggerLog);

        TMWMUtil.setFormSetting(cont, fs);
        TMWMUtil.markAsAjaxPage(cont);
        TMWMUtil.setSubPage(cont, "p_view_photo_log");
    }

    protected void uploadPhotoCategory(WebContext cont) throws ServerException {
        User user = TMWMUtil.getUser(cont);
        FormSetting fs = TMWMUtil.newFormSetting(cont);
        ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);
        if (!pp.canWork()) {
            throw new AccessViolationServerException("user " + user.getUserKey() + " cannot import data to update tm_photo " + pp.getProjObjKey());
        }

        int udaSet = fs.getInt("udaSet", 0);

        cont.get("msg");
        cont.put("Printable", fs.containsKey("prt"));
        cont.put("SelectedUdaSet", udaSet);
        _cat.debug((String)cont.get("msg"));
        TMWMUtil.setFormSetting(cont, fs);
        TMWMUtil.setDisplay(cont, null, "p_upload_photo_category", "p_upload_photo_category");
    }

    protected void importPhotoFromXls(WebContext cont) throws ServerException {
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);
        pp.getProject().getProjBase();
        FormSetting fs = new FormSetting<>(cont.getRequest());
        String startNumber = fs.getValue("startNumber").trim();
        int udaSet = fs.getInt("udaSet", -1);
        int projObjKey = pp.getProjObjKey();
        if (!pp.canWork()) {
            throw new AccessViolationServerException("user " + user.getUserKey() + " cannot import data to update tm_photo " + projObjKey);
        }
        UploadedFile uFile = null;
        try {
            ValidationException ve = new ValidationException();

            try {
            	Integer.valueOf(startNumber);
            }catch(NumberFormatException e) {
            	ve.addMessage("msg.validation.not_legal_org_excel_file");
            	throw ve;
            }
            int newObjKey = genKey.genKey("obj_key");
            try {
                uFile = fs.getUploadedFile(companyIF.getProjectDocDir(company, projObjKey), newObjKey + "");
            } catch (FileSizeLimitException e) {
                e.printStackTrace();
            }
            if (uFile == null) {
                ve.addMessage("msg.validation.not_legal_org_excel_file");
                throw ve;
            } else {
                String xlsName = uFile.getOriginalFileName();
                if (!xlsName.endsWith(".xls")
                		&& !xlsName.endsWith(".xlsx")) {
                    ve.addMessage("msg.validation.not_legal_org_excel_file");
                    throw ve;
                }
            }
            docIF.importPhotoCategoryFromExcel(company, user, projObjKey, uFile.getFile(), fs);
        } catch (ValidationException ve) {
            TMWMUtil.setValidationMessages(cont, ve.getMessages());
            TMWMUtil.setFormSetting(cont, fs);
            cont.put("msg", ve.getMessage());
            cont.put("Printable", fs.containsKey("prt"));
            cont.put("SelectedUdaSet", udaSet);
            TMWMUtil.setDisplay(cont, null, "p_upload_photo_category", "p_upload_photo_category");
            return;
        } finally {
            try {

                if (uFile != null) {
                    Files.deleteIfExists(uFile.getFile().toPath());
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        cont.put("Printable", fs.containsKey("prt"));
        cont.put("editOK", "Y");
        TMWMUtil.setDoneMessage(cont, "msg.done.edit_proj_daily_report");
        TMWMUtil.setFormSetting(cont, fs);
        TMWMUtil.setDisplay(cont, null, "p_view_photo", "p_upload_photo_category");
    }
}
