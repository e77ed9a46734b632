package com.fenmetia.tm.servlet.asp;
import com.fenmetia.framework.common.AccessViolationServerException;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.InvalidParameterServerException;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.license.LicenseKey;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.servlet.RequestDispatchManager;
import com.fenmetia.framework.servlet.SkipTemplateException;
import com.fenmetia.framework.servlet.VirtualSession;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Doc;
import com.fenmetia.tm.data.DocServer;
import com.fenmetia.tm.data.Photo;
import com.fenmetia.tm.data.PhotoBaseBean;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.TaskBase;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.server.CompanyIF;
import com.fenmetia.tm.server.DocIF;
import com.fenmetia.tm.server.LicenseIF;
import com.fenmetia.tm.server.ProjectIF;
import com.fenmetia.tm.server.ProjectPath;
import com.fenmetia.tm.server.TaskIF;
import com.fenmetia.tm.server.UserIF;
import com.fenmetia.tm.servlet.TMWMUtil;
import java.io.File;
import java.util.List;

import net.fortuna.ical4j.util.Strings;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Controller;
import org.webmacro.servlet.WebContext;

@Controller
public class ProjectDocWIF
{
    private static final Logger _cat = LoggerFactory.getLogger(ProjectDocWIF.class);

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
    private TaskIF taskIF = null;
    @Autowired
    private ProjectIF projectIF = null;
    @Autowired
    private UserIF userIF = null;
    @Autowired
    private LicenseIF licenseIF;

    /**
     * 
     * Show configuration list of Document Distribution server in admin menu 
     *    
     * @param cont
     * @throws ServerException
     */
    private void setupDocServer(WebContext cont) throws ServerException
    {
        Company company = TMWMUtil.getCompany(cont);
        FormSetting fs = new FormSetting(cont.getRequest());
        String docServerId = docIF.getDefaultDocServer(company);
        List docServerList = docIF.loadDocServers(company);
        StringBuilder publicKeyFilePath = new StringBuilder();
        publicKeyFilePath.append(companyIF.getCompanyDssDir(company));
        publicKeyFilePath.append(File.separator);
        publicKeyFilePath.append("mypubkey.key");
        File file = new File(publicKeyFilePath.toString());
        cont.put("hasFile", file.exists());
        List keyPairLogList = docIF.LoadKeyPairLog(company);
        _cat.debug("docServerList size = " + docServerList.size());
        int docBaseObjKey = projectIF.getCompanyDocCenter(company.getCompanyKey()).getProjObjKey();
        cont.put("docBaseObjKey", docBaseObjKey);
        cont.put("keyPairLogList", keyPairLogList);
        cont.put("docServerList", docServerList);
        cont.put("docServerId", docServerId);
        TMWMUtil.setFormSetting(cont, fs);
        TMWMUtil.setDisplay(cont, null, "admin", "doc_server_setup");
    }

    /**
     * 
     * Set dispatch to show creating document distribution server page
     * 
     * @param cont
     */
    private void createDocServer(WebContext cont)
    {
        FormSetting fs = new FormSetting(cont.getRequest());
        TMWMUtil.setFormSetting(cont, fs);
        TMWMUtil.setDisplay(cont, null, "admin", "doc_server_edit");
    }

    /**
     * 
     * Show edit page of document distribution server
     * 
     * @param cont
     * @throws ServerException
     */
    private void editDocServer(WebContext cont) throws ServerException
    {
        Company company = TMWMUtil.getCompany(cont);
        FormSetting fs = new FormSetting(cont.getRequest());
        String serverID = fs.getValue("server_id");
        DocServer docServer = docIF.loadDocServerByServerId(company, serverID);
        if (docServer != null)
        {
            docServer.toFormSetting(fs);
        }
        TMWMUtil.setFormSetting(cont, fs);
        TMWMUtil.setDisplay(cont, null, "admin", "doc_server_edit");
    }

    /**
     * 
     * Save document distribution server information: create a new server, modify or delete an existing one
     * 
     * @param cont
     */
    private void doSaveDocServer(WebContext cont)
    {
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        CtuResourceBundle rb = user.getResourceBundle();
        FormSetting fs = new FormSetting(cont.getRequest());
        try
        {
            ValidationException ve = new ValidationException();
            ValidationException valVe = validateHumanReportParameter(fs, company, rb);
            if (fs.getValue("Type").equals("edit"))
            {
                if (!valVe.hasMessage())
                {
                    DocServer oldDocServer = docIF.loadDocServerByServerId(company, fs.getValue("server_id"));
                    String ftpPassword = fs.getValue("ftp_password");
                    if (null != oldDocServer)
                    {
                        ftpPassword = fs.getValue("ftp_password", oldDocServer.getFtpPassword());
                        if (!ftpPassword.equals(oldDocServer.getFtpPassword()))
                        {
                            ftpPassword = CtuUtil.encryptName(ftpPassword);
                        }
                    }
                    docIF.updateDocServer(company, fs.getValue("server_id"), fs.getValue("server_name"), fs.getValue("server_status"),
                            fs.getValue("domain_name"), fs.getValue("app_name"), fs.getValue("enable_ssl"), fs.getValue("description"),
                            fs.getValue("ftp_user_id"), ftpPassword, fs.getValue("ftp_path", (oldDocServer != null) ? oldDocServer.getFtpPath() : ""),
                            fs.getValue("control_port"));
                    TMWMUtil.setDoneMessage(cont, "wm.message.doc_server_update_success");
                    TMWMUtil.setDoneButton(cont, 1, "button.continue", "doc_server_setup", null, null);
                }
                else
                {
                    rm.forwardRequest(cont, "doc_server_edit");
                    TMWMUtil.setValidationMessages(cont, valVe.getMessages());
                    TMWMUtil.setFormSetting(cont, fs);
                    cont.put("validationNg", true);
                }
            }
            else if (fs.getValue("Type").equals("delet"))
            {
                docIF.deleteDocServer(company, fs.getValue("server_id"));

                setupDocServer(cont);
            }
            else
            {
                if (!valVe.hasMessage())
                {
                    if (docIF.isLimit(company))
                    {
                        _cat.debug("add a new DDS");
                        docIF.createDocServer(company, fs.getValue("server_id").toLowerCase(), fs.getValue("server_name"), fs.getValue("domain_name"),
                                fs.getValue("app_name"), fs.getValue("enable_ssl"), fs.getValue("description"), fs.getValue("ftp_user_id"),
                                fs.getValue("ftp_password"), fs.getValue("ftp_path"), fs.getValue("control_port"));
                        TMWMUtil.setDoneMessage(cont, "wm.message.doc_server_create_success");
                        TMWMUtil.setDoneButton(cont, 1, "button.continue", "doc_server_setup", null, null);
                    }
                    else
                    {
                        _cat.debug("cannot add a new DDS");
                        ve.addMessage("wm.message.doc_server_limit_error");
                        TMWMUtil.setFormSetting(cont, fs);
                        TMWMUtil.setValidationMessages(cont, ve.getMessages());
                        rm.forwardRequest(cont, "doc_server_create");
                    }
                }
                else
                {
                    rm.forwardRequest(cont, "doc_server_create");
                    TMWMUtil.setValidationMessages(cont, valVe.getMessages());
                    TMWMUtil.setFormSetting(cont, fs);
                    cont.put("validationNg", true);
                }
            }
        }
        catch (Exception e)
        {
            _cat.warn("save doc server info err!", e);
        }
    }

    /**
     * 
     * Administrator can active or suspend document distribution server; 
     * over the server limit only suspending is allowed
     * 
     * @param cont
     */
    private void doUpdateDocServerStatus(WebContext cont)
    {
        Company company = TMWMUtil.getCompany(cont);
        FormSetting fs = new FormSetting(cont.getRequest());
        try
        {
            if (docIF.isLimit(company) || ((!docIF.isLimit(company)) && fs.getValue("server_status").equals("S")))
            {
                DocServer docServer = docIF.loadDocServerByServerId(company, fs.getValue("server_id"));
                if (docServer != null)
                {
                    docIF.updateDocServer(company, docServer.getServerId(), docServer.getServerName(), fs.getValue("server_status"),
                            docServer.getDomainName(), docServer.getAppPath(), docServer.getSslEnabledFlag(), docServer.getDescription(),
                            docServer.getFtpUserId(), docServer.getFtpPassword(), docServer.getFtpPath(), docServer.getControlPort());
                    setupDocServer(cont);
                }
                else
                {
                    throw new Exception();
                }
            }
            else
            {
                ValidationException ve = new ValidationException();
                ve.addMessage("wm.message.doc_server_limit_error");
                TMWMUtil.setValidationMessages(cont, ve.getMessages());
                rm.forwardRequest(cont, "doc_server_setup");
            }
        }
        catch (Exception e)
        {
            _cat.warn("change DDS status is failed!", e);
        }
    }

    /**
     * 
     * set default document distribution server
     * 
     * @param cont
     */
    private void setDocServerDefault(WebContext cont)
    {
        Company company = TMWMUtil.getCompany(cont);
        FormSetting fs = new FormSetting(cont.getRequest());
        try
        {
            userIF.doSetDefaultDocServer(company, fs.getValue("server_id"));
            setupDocServer(cont);
        }
        catch (Exception e)
        {
            _cat.warn("set default doc server is failed!", e);
        }
    }

    /**
     * 
     * Produce a key pair or export the public key for the document server 
     * 
     * @param cont
     * @throws SkipTemplateException
     * @throws ServerException
     */
    private void securityFactory(WebContext cont) throws SkipTemplateException, ServerException
    {
        Company company = TMWMUtil.getCompany(cont);
        FormSetting fs = new FormSetting(cont.getRequest());
        String type = fs.getValue("type");
        if (type.equals("produce"))
        {
            if (docIF.produceKeyPair(company))
            {
                docIF.createKeyPairLog(company);
                TMWMUtil.setDoneMessage(cont, "wm.message.security_key_produce_success");
                TMWMUtil.setDoneButton(cont, 1, "button.continue", "doc_server_setup", null, null);
            }
        }
        else if (type.equals("export"))
        {
            StringBuilder publicKeyFilePath = new StringBuilder();
            publicKeyFilePath.append(companyIF.getCompanyDssDir(company));
            publicKeyFilePath.append(File.separator);
            publicKeyFilePath.append("mypubkey.key");
            File file = new File(publicKeyFilePath.toString());
            if (!file.exists())
            {
                TMWMUtil.setDoneMessage(cont, "wm.message.security_key_not_exist");
                TMWMUtil.setDoneButton(cont, 1, "button.continue", "doc_server_setup", null, null);
            }
            else
            {
                SimpleFiles.sendFile(cont, file, "mypubkey.key", null);
            }
        }
    }

    private void updateDocCenterAccessControl(WebContext cont)
    {
        Company company = TMWMUtil.getCompany(cont);
        FormSetting fs = new FormSetting(cont.getRequest());
        company.toFormSetting(fs);
        TMWMUtil.setFormSetting(cont, fs);
        TMWMUtil.setDisplay(cont, null, "doc_base_setting", "external_users_access_doc_center_setting");
    }

    /**
     * 
     * Save which external users may access the doc center; the selected values are summed
     * 
     * @param cont
     * @throws SkipTemplateException 
     * @throws ServerException 
     */
    private void doUpdateDocCenterAccessControl(WebContext cont) throws SkipTemplateException, ServerException
    {
        Company company = TMWMUtil.getCompany(cont);
        FormSetting fs = new FormSetting(cont.getRequest());
        boolean accessDocCenterSetting = fs.getValue("allow_access").equals("Y");
        int docCenterAccessControl = 0;
        if (accessDocCenterSetting)
        {
            for (String externalUsers : CtuUtil.makeTokens(fs.getValue("external_users"), ","))
            {
                docCenterAccessControl += Integer.parseInt(externalUsers);
            }
            if (docCenterAccessControl <= 0 || docCenterAccessControl > 7)
            {
                ValidationException ve = new ValidationException();
                ve.addMessage("msg.validation.at_least_one_external_user");
                cont.put("isValidationException", true);
                rm.forwardRequest(cont, "external_users_access_doc_center_setting");
                TMWMUtil.setFormSetting(cont, fs);
                TMWMUtil.setValidationMessages(cont, ve.getMessages());
                return;
            }
        }
        company.setDocCenterAccessControl(docCenterAccessControl);
        LicenseKey licenseKey = licenseIF.getLicenseKey(company);
        companyIF.updateCompany(company, licenseKey);
        TMWMUtil.setFormSetting(cont, fs);
        TMWMUtil.setDoneMessage(cont, "wm.msg.doc_center.update_external_users_access_setting_is_done");
        TMWMUtil.setDoneButton(cont, 1, "button.continue", "doc_base_setting");
        TMWMUtil.setDisplay(cont, null, "doc_base_setting", null);
    }

    private void doReturnJsonResponseDataForTwoTier(WebContext cont, ProjectPath pp, FormSetting fs, ValidationException ve, Doc doc,
            boolean isAjaxFileUpload) throws ServerException, SkipTemplateException
    {
        boolean isDocBase = isDocBase(cont);
        if (pp.getProject().getProjBase().isNonSPTwoTier() || fs.getBool("is_popup") || isDocBase)
        {
            JSONObject extraResponseData = new JSONObject();
            if (doc != null)
            {
                try
                {
                    extraResponseData.put("docKey", doc.getDocObjKey());
                    extraResponseData.put("docType", doc.getDocType());
                }
                catch (JSONException e)
                {
                    _cat.debug("Fail to parse json object.", e);
                }
            }
            TMWMUtil.setResponseDataToJSONType(cont, ve, isAjaxFileUpload, extraResponseData);
        }
    }

    /**
     * Puts the parent task's index name and uda set into the context when the doc belongs to a task in another uda set
     * @throws ServerException 
     */
    private void putDIParameterForTwoTierDoc(WebContext cont, Company company, Doc doc) throws ServerException
    {
        // parent object type 3 is a task
        if (doc.getParentObjType() == 3)
        {
            TaskBase docParentTask = taskIF.getTaskBase(company.getCompanyKey(), doc.getParentObjKey());
            if (docParentTask.isInOtherUdaSet())
            {
                String name = (docParentTask.getName().isEmpty()) ? "&nbsp;" : docParentTask.getName();
                cont.put("diTaskIndexName", name);
                cont.put("diTaskUdaset", docParentTask.getUdaSet());
            }
        }
    }

    private void viewFolderPhoto(WebContext cont) throws ServerException
    {
        User user = TMWMUtil.getUser(cont);
        ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);
        FormSetting fs = TMWMUtil.newFormSetting(cont);
        List showTreeList = docIF.showMoveDocTreeList(pp, user);
        cont.put("allTopics", showTreeList);
        int folderObjKey = fs.getInt("folderObjKey", pp.getProject().getProjObjKey());
        cont.put("initialSelectFolderObjKey", folderObjKey);
        TMWMUtil.setFormSetting(cont, fs);
        TMWMUtil.setDisplay(cont, null, "p_view_photo_folder", "p_view_photo_folder");
    }

    protected void viewProjPhoto(WebContext cont) throws ServerException
    {
        User user = TMWMUtil.getUser(cont);
        ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);
        FormSetting fs = TMWMUtil.newFormSetting(cont);
        List showTreeList = docIF.showMoveDocTreeList(pp, user);
        cont.put("allTopics", showTreeList);
        TMWMUtil.setFormSetting(cont, fs);
        TMWMUtil.setDisplay(cont, null, "p_view_photo", "p_view_photo");
    }

    /**
     * Show the update page of a photo
     * @param cont 
     * */
    private void updatePhoto(WebContext cont) throws ServerException, SkipTemplateException
    {
        boolean isDocBase = isDocBase(cont);
        if (isCancel(cont))
        {
            rm.forwardRequest(cont, "display");
            return;
        }

        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        FormSetting fs = new FormSetting(cont.getRequest());
        Photo photo = computePhoto(company, fs, 2);
        ProjectPath pp = new ProjectPath(company, user, photo);
        Project project = pp.getProject();
        ValidationException ve = new ValidationException();

        ProjectPath.cacheProjectPath(cont, session, pp, isDocBase);
        cont.put("Photo", photo);
        cont.put("objKey", fs.getValue("objKey"));
        cont.put("DocCategory", session.getAttribute(cont, company.getDomainId(), project.getProjObjKey() + "doc_category"));
        cont.put("pp", pp);
        cont.put("is_update", fs.getBool("doc_is_update"));
        cont.put("doc_type", Strings.valueOf(Integer.valueOf(2)));
        TMWMUtil.setFormSetting(cont, fs);
        if (pp.getProject().getProjBase().isNonSPTwoTier() || fs.getBool("is_popup"))
            displayTwoTierDoc(cont, "pd_manage_photo_detail");
        else
            displayDoc(cont, "pd_upd_file");
    }

    /**
     * Update a photo; the response is returned through doReturnJsonResponsePhotoDataForTwoTier()
     * @param cont 
     * */
    private void doUpdatePhoto(WebContext cont) throws ServerException, SkipTemplateException
    {
        boolean isDocBase = isDocBase(cont);
        String redirCmd = getRedirectMenuTag(cont);
        FormSetting fs = new FormSetting(cont.getRequest());

        if (isCancel(cont))
        {
            rm.forwardRequest(cont, redirCmd);
            return;
        }

        if (cont.getRequest().getParameter("delete") != null)
        {
            this.deleteFile(cont);
            return;
        }
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        Photo photo = computePhoto(company, fs, 2);
        ProjectPath pp = new ProjectPath(company, user, photo);

        Project project = pp.getProject();

        if (fs.getValue("updateContent").equals("process"))
            return;

        ProjectPath.cacheProjectPath(cont, session, pp, isDocBase);
        try
        {
            docIF.updateProjPhoto(pp, user, company, photo, fs);
            displayPhoto(cont, null);
            String menuTag = getPhotoManagementMenu(cont);
            doReturnJsonResponsePhotoDataForTwoTier(cont, pp, fs, null, photo, false);

            TMWMUtil.setDoneButton(cont, 1, "button.continue", null, null, null);
            TMWMUtil.setDoneMessage(cont, "msg.done.update_doc_file");
            TMWMUtil.setDisplay(cont, null, menuTag, null);
        }
        catch (ValidationException ve)
        {
            doReturnJsonResponsePhotoDataForTwoTier(cont, pp, fs, ve, null, false);
            TMWMUtil.setValidationMessages(cont, ve.getMessages());
            cont.put("Doc", photo);
            TMWMUtil.setFormSetting(cont, fs);
            displayDoc(cont, "pd_upd_file");
        }
    }

    /**
     * Batch move Photo to folder
     * @param cont
     * @throws ServerException
     * @throws SkipTemplateException
     */
    private void batchMovePhotoToFolder(WebContext cont) throws ServerException, SkipTemplateException
    {
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        boolean isDocBase = isDocBase(cont);

        if (isDocBase && !company.checkDocCenterAccessByUserClassLevel(user.getClassLevel()))
        {
            TMWMUtil.setWarning(cont, "msg.access_violation");
            TMWMUtil.setDisplay(cont, null, null, "warning");
            return;
        }
        FormSetting fs = new FormSetting(cont.getRequest());
        int objKey = fs.getInt("objKey", -1);
        if (objKey < 0)
            throw new InvalidParameterServerException(("Project is not exist."));

        ProjectPath pp = new ProjectPath(company, user, objKey, isDocBase);
        ValidationException ve = new ValidationException();
        try
        {

            if (!fs.containsKey("docList"))
            {
                cont.put("isDocManagementException", true);
                ve.addMessage("msg.validation.atLeast_select_one_doc");
                throw ve;
            }
        }
        catch (ValidationException veX)
        {
            TMWMUtil.setResponseDataToJSONType(cont, veX, false, null);
            return;
        }
        if (!pp.canManage() && !pp.getUserProjRole().canAdmin())
            throw new AccessViolationServerException("user " + user.getUserKey() + " cannot batch move doc " + pp.getProjObjKey());

        TMWMUtil.setFormSetting(cont, fs);
        cont.put("ProjectPath", pp);
        cont.put("folderType", "Photo");
        TMWMUtil.markAsAjaxPage(cont);

        TMWMUtil.setSubPage(cont, "pd_move_to_folder");
    }

    /**
     * Move photo to folder
     * 
     * @param company
     * @param user
     * @param photoObjKeys
     * @param parentObjKey
     * @throws ServerException
     */
    private void movePhotos(Company company, User user, List<String> photoObjKeys, int parentObjKey) throws ServerException
    {
        for (String key : photoObjKeys)
        {
            try
            {
                int photoObjKey = Integer.parseInt(key);
                Photo photo = docIF.getPhoto(company, photoObjKey);
                PhotoBaseBean p = photo.getPhotoBaseBean();
                p.setParentObjKey(parentObjKey);
                docIF.updatePhoto(company.getCompanyKey(), user.getUserKey(), p);
            }
            catch (Exception e)
            {
                throw new ServerException(e);
            }
        }
    }

    /**
     * Batch move the selected photos and folders to a folder
     * @param cont
     * @throws ServerException
     * @throws SkipTemplateException
     */
    private void doMovePhotosToFolder(WebContext cont) throws ServerException, SkipTemplateException
    {
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        CtuResourceBundle rb = user.getResourceBundle();
        FormSetting fs = new FormSetting(cont.getRequest());
        boolean isDocBase = isDocBase(cont);
        ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true, isDocBase);
        List<String> photoObjKeys = CtuUtil.makeTokens(fs.getValue("docList"), ","); // photo array

        // Filter the folders
        List<String> folderList = filterFolderKeys(company, photoObjKeys);

        int parentObjKey = fs.getInt("folder_obj_key", pp.getProject().getProjObjKey());

        // Move the folders
        try
        {
            moveFolders(company, user, folderList, parentObjKey);
        }
        catch (ValidationException e)
        {
            TMWMUtil.setValidationMessages(cont, e.getMessages());
            TMWMUtil.setResponseDataToJSONType(cont, e);
            TMWMUtil.setFormSetting(cont, fs);
            return;
        }

        // Move the photo
        movePhotos(company, user, photoObjKeys, parentObjKey);
        TMWMUtil.setResponseDataToJSONType(cont, null);
    }

    private Photo computePhoto(Company company, FormSetting fs, int photoType) throws ServerException
    {
        Photo photo = computePhoto(company, fs);
        if (photo.getPhotoType() != photoType)
            throw new InvalidParameterServerException("wrong photo type: " + photo.getPhotoObjKey() + " is not " + photoType);

        return photo;
    }
}
