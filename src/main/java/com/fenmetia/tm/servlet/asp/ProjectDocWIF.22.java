package com.fenmetia.tm.servlet.asp;
import com.fenmetia.framework.common.AccessViolationServerException;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.InvalidParameterServerException;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.common.ValidationMessage;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.servlet.RequestDispatchManager;
import com.fenmetia.framework.servlet.SkipTemplateException;
import com.fenmetia.framework.servlet.VirtualSession;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Doc;
import com.fenmetia.tm.data.DocVersion;
import com.fenmetia.tm.data.DocVersionDef;
import com.fenmetia.tm.data.DocVersionRule;
import com.fenmetia.tm.data.ProjUda;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.ProjectBase;
import com.fenmetia.tm.data.TaskBase;
import com.fenmetia.tm.data.Topic;
import com.fenmetia.tm.data.TopicBase;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.server.BasicValidation;
import com.fenmetia.tm.server.DocIF;
import com.fenmetia.tm.server.DocVersionIF;
import com.fenmetia.tm.server.ObjIF;
import com.fenmetia.tm.server.ProjectPath;
import com.fenmetia.tm.server.TaskIF;
import com.fenmetia.tm.servlet.TMWMUtil;
import java.util.ArrayList;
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
public class ProjectDocWIF
{
    private static final Logger _cat = LoggerFactory.getLogger(ProjectDocWIF.class);
    @Autowired
    private VirtualSession session;
    @Autowired
    @Qualifier("ASP")
    private RequestDispatchManager rm;
    @Autowired
    private DocIF docIF = null;
    @Autowired
    private TaskIF taskIF = null;
    @Autowired
    private DocVersionIF _docVersionIF = null;
    @Autowired
    private ObjIF objIF;

    /**
     * Archives the selected documents and folders. On the two-tier path the result is returned as
     * JSON, otherwise the user is forwarded to a page.
     */
    private void batchArchived(WebContext cont) throws ServerException, SkipTemplateException
    {
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);

        FormSetting fs = new FormSetting(cont.getRequest());

        boolean isDocBase = isDocBase(cont);

        if (isDocBase)
        {
            if (!(company.checkDocCenterAccessByUserClassLevel(user.getClassLevel())))
            {
                TMWMUtil.setWarning(cont, "msg.access_violation");
                TMWMUtil.setDisplay(cont, null, null, "warning");
                return;
            }
        }

        // The project key is required only on the two-tier path. Otherwise the project path comes
        // from the session cache.
        int projObjKey = fs.getInt("projObjKey", -1);
        boolean isTwoTier = fs.getBool("is_two_tier");
        ProjectPath pp = null;
        if (isTwoTier)
        {
            // -1 is the default for a missing key, so any value of -1 or below is rejected. Zero
            // is accepted.
            if (-1 >= projObjKey)
            {
                throw new InvalidParameterServerException("Project is not exist.");
            }
            // fs is replaced only after projObjKey and is_two_tier have been read. docList and the
            // later form reads come from the replacement.
            fs = TMWMUtil.newFormSetting(cont);
            pp = new ProjectPath(company, user, projObjKey, isDocBase);
        }
        else
        {
            pp = ProjectPath.getCachedProjectPath(cont, session, true, isDocBase);
        }

        final String menuTag = getDocManagementMenu(cont);
        ValidationException ve = new ValidationException();
        // process task uda parameters
        int[] aryMultiUDAParameters = processMultiUDAParameters(cont, pp, company, fs);
        // Index 0 is the UDA set and index 1 is the object key. A nonzero UDA set sends the user
        // back to the task view instead of the menu.
        int nUdaSet = aryMultiUDAParameters[0];
        int nObjKey = aryMultiUDAParameters[1];
        String forwardPage = menuTag;
        if (nUdaSet != 0)
        {
            forwardPage = "p_view_task";
        }
        try
        {
            // Only the presence of docList is checked here. batchFreeze also rejects an empty
            // token list.
            if (!fs.containsKey("docList"))
            {
                cont.put("isDocManagementException", true);
                ve.addMessage("msg.validation.atLeast_select_one_archive");
                throw ve;
            }
        }
        catch (ValidationException veX)
        {
            rm.forwardRequest(cont, forwardPage);
            TMWMUtil.setValidationMessages(cont, veX.getMessages());
            return;
        }

        List<String> docObjKeys = CtuUtil.makeTokens(fs.getValue("docList"), ",");
        // 過濾出文件夾Objkeys，單獨歸檔
        List<String> folderList = filterFolderKeys(company, docObjKeys);
        // Folder keys are archived separately, before the document checks run. The full key list
        // is still passed on below.
        archiveFolders(company, user, folderList);
        List<String> dirTopicKeys = docIF.filterDocDirKeys(docObjKeys, true);

        List<Doc> docList = new LinkedList<Doc>();
        // docList is passed in empty and filled by the call. The return value is the flag that the
        // user lacks rights to some of the documents.
        boolean isUserHasNoRight = computeDocList(company, fs, user, docList, docObjKeys);
        docIF.checkDocsCanAction(docList, ve, user, pp.canManage(), pp.canWork(),
                                 pp.isCrossProjDocHolder(),
                                 company.checkDocCenterAccessByUserClassLevel(user.getClassLevel()),
                                 1);
        if (ve.hasMessage())
        {
            if (isTwoTier)
            {
                TMWMUtil.setResponseDataToJSONType(cont, ve);
                return;
            }
            else
            {
                rm.forwardRequest(cont, menuTag);
                TMWMUtil.setValidationMessages(cont, ve.getMessages());
                return;
            }
        }
        // Managers skip this check, so the no-right flag matters only for users who cannot manage.
        if (!(pp.canManage()) && isUserHasNoRight)
        {
            throw new AccessViolationServerException("user " + user.getUserKey() + " cannot Archived move doc " + pp.getProjObjKey());
        }

        try
        {
            docIF.batchArchiveDocs(user, company, docObjKeys, dirTopicKeys, pp.canManage(), pp.canWork(), pp.isCrossProjDocHolder());
            // pp is re-read from the session cache even on the two-tier path, so the cache removal
            // below uses the cached path's project key, not the projObjKey from the form.
            pp = ProjectPath.getCachedProjectPath(cont, session, true, isDocBase);
            objIF.removeCachedObject(company.getCompanyKey(), pp.getProjObjKey());

            if (isTwoTier)
            {
                TMWMUtil.setResponseDataToJSONType(cont, null);
                return;
            }
            TMWMUtil.setDoneMessage(cont, "msg.done.task_archived_success");
            if (nUdaSet != 0)
            {
                // With uda set 5 and objKey 120 this gives "p_view_task?uda_set=5&objKey=120".
                forwardPage = String.format("%s?uda_set=%d&objKey=%d",
                                            "p_view_task", nUdaSet, nObjKey);
            }
            TMWMUtil.setDoneButton(cont, 1, "button.continue", forwardPage, null, null);
            TMWMUtil.setDisplay(cont, null, menuTag, null);
        }
        catch (ValidationException veX)
        {
            if (isTwoTier)
            {
                TMWMUtil.setResponseDataToJSONType(cont, veX);
            }
            else
            {
                TMWMUtil.setValidationMessages(cont, veX.getMessages());
                rm.forwardRequest(cont, menuTag);
                TMWMUtil.setFormSetting(cont, fs);
            }
            return;
        }
    }

    /**
     * isFreeze true freezes the selected documents and false unfreezes them. Validation and access
     * checks are the same for both.
     */
    private void batchFreeze(WebContext cont, boolean isFreeze) throws ServerException, SkipTemplateException
    {
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);

        FormSetting fs = new FormSetting(cont.getRequest());
        final String menuTag = getRedirectMenuTag(cont);

        boolean isDocBase = isDocBase(cont);
        if (isDocBase)
        {
            if (!(company.checkDocCenterAccessByUserClassLevel(user.getClassLevel())))
            {
                TMWMUtil.setWarning(cont, "msg.access_violation");
                TMWMUtil.setDisplay(cont, null, null, "warning");
                return;
            }
        }

        boolean isTwoTier = fs.getBool("is_two_tier");
        ProjectPath pp = null;
        if (isTwoTier)
        {
            int projObjKey = fs.getInt("projObjKey", -1);
            if (-1 >= projObjKey)
            {
                throw new InvalidParameterServerException("miss objKey.");
            }
            pp = new ProjectPath(company, user, projObjKey, isDocBase);

        }
        else
        {
            pp = ProjectPath.getCachedProjectPath(cont, session, true, isDocBase);
        }
        List docObjKeys = CtuUtil.makeTokens(fs.getValue("docList"), ",");
        ValidationException ve = new ValidationException();

        try
        {
            // This also catches a docList that is present but yields no tokens, such as an empty
            // value.
            if (!fs.containsKey("docList") || (null == docObjKeys || docObjKeys.size() < 1))
            {
                if (isFreeze)
                {
                    ve.addMessage("msg.validation.atLeast_select_one_freeze");
                }
                else
                {
                    ve.addMessage("msg.validation.atLeast_select_one_unfreeze");
                }
                cont.put("isDocManagementException", true);
                throw ve;
            }
        }
        catch (ValidationException veX)
        {
            // directExpand is set for every empty-selection reply, both JSON and forwarded.
            cont.put("directExpand", true);
            if (isTwoTier)
            {
                TMWMUtil.setResponseDataToJSONType(cont, ve);
                return;
            }
            else
            {
                rm.forwardRequest(cont, menuTag);
                TMWMUtil.setValidationMessages(cont, veX.getMessages());
                return;
            }
        }

        List<Doc> docList = new LinkedList<Doc>();

        boolean isUserHasNoRight = computeDocList(company, fs, user, docList, docObjKeys);

        docIF.checkDocsCanAction(docList, ve, user, pp.canManage(), pp.canWork(),
                                 pp.isCrossProjDocHolder(),
                                 company.checkDocCenterAccessByUserClassLevel(user.getClassLevel()),
                                 2);
        if (ve.hasMessage())
        {
            // This branch depends on the project's isNonSPTwoTier flag, not on the is_two_tier
            // form flag. The JSON reply lists every key in docList, and the check messages travel
            // separately in ve.
            if (pp.getProject().getProjBase().isNonSPTwoTier())
            {
                List<String> canEditDocs = new ArrayList<String>();
                JSONObject extraResponseData = new JSONObject();
                try
                {
                    for (Doc doc : docList)
                    {
                        canEditDocs.add("" + doc.getDocObjKey());
                    }
                    extraResponseData.put("canEditDocs", canEditDocs);
                }
                catch (JSONException e)
                {
                    // A JSON failure is only logged. The reply is still sent, possibly without
                    // canEditDocs.
                    _cat.warn("Fail to parse json object.", e);
                }
                TMWMUtil.setResponseDataToJSONType(cont, ve, false, extraResponseData);
                return;
            }
            else
            {
                rm.forwardRequest(cont, menuTag);
                TMWMUtil.setValidationMessages(cont, ve.getMessages());
                return;
            }
        }
        if (!(pp.canManage()) && isUserHasNoRight)
        {
            throw new AccessViolationServerException("user " + user.getUserKey() + " cannot Froze move doc " + pp.getProjObjKey());
        }
        try
        {
            if (isFreeze)
            {
                docIF.batchFreezeDocs(user, company, docObjKeys, true);
                // Both branches call the two-tier reply and then set the done message and button,
                // whatever the mode.
                doReturnJsonResponseDataForTwoTier(cont, pp, fs, null, null, false);
                TMWMUtil.setDoneMessage(cont, "msg.done.task_lock_success");
                TMWMUtil.setDoneButton(cont, 1, "button.continue", menuTag, null, null);
            }
            else
            {
                docIF.batchFreezeDocs(user, company, docObjKeys, false);
                doReturnJsonResponseDataForTwoTier(cont, pp, fs, null, null, false);
                TMWMUtil.setDoneMessage(cont, "msg.done.task_unlock_success");
                TMWMUtil.setDoneButton(cont, 1, "button.continue", menuTag, null, null);
            }
            TMWMUtil.setDisplay(cont, null, menuTag, null);
        }
        catch (ValidationException veX)
        {
            if (isTwoTier)
            {
                TMWMUtil.setResponseDataToJSONType(cont, veX);
                return;
            }
            else
            {
                TMWMUtil.setValidationMessages(cont, veX.getMessages());
                rm.forwardRequest(cont, menuTag);
                TMWMUtil.setFormSetting(cont, fs);
                return;
            }
        }
    }

    /**
     * 把從瀏覽器獲取的path 和 name 分開
     */
    private FormSetting separateFileFromPath(FormSetting fs)
    {
        int i = 0;
        // Rows are read from index 0 upward until the first missing or blank "file"+i, so rows
        // after a gap are ignored.
        while (true)
        {
            String file = fs.getValue("file" + i);
            if (null == file || file.trim().length() == 0)
            {
                break;
            }
            String filename = fs.getValue("fileName" + i);
            String path = file;
            String summary = fs.getValue("doc_summary_file" + i);
            // The path keeps its trailing separator. "C:\docs\a.txt" with name "a.txt" gives
            // folder "C:\docs\" and file "a.txt". If the path does not end with the name, the
            // whole string is used as the folder.
            if (file.endsWith(filename))
            {
                int pos = file.indexOf(filename);
                path = file.substring(0, pos);
            }
            fs.put("sourcefolder" + i, path);
            fs.put("sourcefile" + i, filename);
            fs.put("doc_summary_file" + i, summary);
            i++;
        }
        // The same FormSetting that was passed in is modified and returned.
        return fs;

    }

    /**
     * 获取当前路径下的项目，任务，专题里面默认的知识库id
     */
    private List getKnowledgeKeyList(WebContext cont, Company company, ProjectPath pp)
    {
        List keyStrList = null;
        List keyIntegerList = new LinkedList();
        Topic pathTopic = pp.getDocHoldingTopic();
        // Knowledge types come from the task if there is one, otherwise from the doc-holding
        // topic, otherwise from the project.
        if (null != pp.getTask())
        {///如果是在任务里面创建文档
            TaskBase _parentTask = pp.getTask().getTaskBase();
            keyStrList = CtuUtil.makeTokens(
                    ((_parentTask.getKnowledgeTypes() != null) ? _parentTask.getKnowledgeTypes() : ""), ",");
        }
        else if (null != pathTopic)
        {
            TopicBase _parentTopic = pathTopic.getTopicBase();
            keyStrList = CtuUtil.makeTokens(
                    ((_parentTopic.getKnowledgeTypes() != null) ? _parentTopic.getKnowledgeTypes() : ""), ",");
        }
        else
        {///其他就是文档中心的上传
            ProjectBase projBase = pp.getProject().getProjBase();
            keyStrList = CtuUtil.makeTokens(
                    ((projBase.getKnowledgeTypes() != null) ? projBase.getKnowledgeTypes() : ""), ",");
        }
        Iterator it = keyStrList.iterator();
        while (it.hasNext())
        {
            // Each token must be an integer string, or Integer.valueOf throws
            // NumberFormatException. For example, "3,7" gives [3, 7]. Null knowledge types give an
            // empty list.
            Integer kmKey = Integer.valueOf((String) it.next());
            keyIntegerList.add(kmKey);
        }
        return keyIntegerList;
    }

    private int getDocsParentKey(WebContext cont, Doc doc) throws ServerException
    {
        Company company = TMWMUtil.getCompany(cont);
        int nParentKey = doc.getParentObjKey();
        int objType = objIF.getObjType(company.getCompanyKey(), nParentKey);
        // parent is a task
        if (3 == objType)
        {
            TaskBase parentTaskBase = taskIF.getTaskBase(company.getCompanyKey(), nParentKey);
            if (0 != parentTaskBase.getUdaSet())
            {
                nParentKey = parentTaskBase.getParentObjKey();
            }
        }
        return nParentKey;
    }

    @SuppressWarnings("unchecked")
    private void computeAutoLockFileKeys(WebContext cont)
    {
        Company company = TMWMUtil.getCompany(cont);
        String domainID = company.getDomainId();
        List needLockDocsList = (List) session.getAttribute(cont, domainID, "needLockDocsList");
        String lockKeys = "";
        if ((null != needLockDocsList) && (needLockDocsList.size() != 0))
        {
            Iterator itt = needLockDocsList.iterator();
            while (itt.hasNext())
            {
                Doc doc = (Doc) itt.next();
                lockKeys += doc.getDocObjKey() + ",";
            }
            if (lockKeys.length() > 0)
            {
                lockKeys = lockKeys.substring(0, lockKeys.length() - 1);
            }
            // Doc keys are joined without a trailing comma, so docs 12 and 45 give "12,45".
            // sys_lock_doc_key is always set, and it is the empty string when no docs need
            // locking.
            cont.put("sys_lock_doc_key", lockKeys);
        }
        else
        {
            cont.put("sys_lock_doc_key", lockKeys);
        }
    }

    /**
     * 预览批量上传，预览前验证每个文件的简介、版本和UDA
     */
    private void previewBatchAddFiles(WebContext cont) throws ServerException, SkipTemplateException
    {
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);

        FormSetting fs = new FormSetting(cont.getRequest());

        boolean isDocBase = isDocBase(cont);
        final String redirCmd = getRedirectMenuTag(cont);

        ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true, isDocBase);
        Project proj = pp.getProject();

        final String menuTag = getDocManagementMenu(cont);

        int[] aryMultiUDAParameters = processMultiUDAParameters(cont, pp, company, fs);
        int nUdaSet = aryMultiUDAParameters[0];

        int[] nDocCategoryResult = processParameterDocCategory(cont, company, fs, isDocBase);
        // Index 0 is 1 when the doc category was pressed, and index 1 holds the real category.
        boolean bPressedDocCategory = (nDocCategoryResult[0] == 1);
        int nRealDocCategory = nDocCategoryResult[1];

        Map<String, Integer> newBasicData = getNewProjectPathObjKey(cont, bPressedDocCategory, nRealDocCategory);
        int objKey = newBasicData.get("objKey");

        // The UDA set and objKey go into the context before the cancel check, so a cancelled
        // request still carries them.
        cont.put("uda_set", nUdaSet);
        cont.put("objKey", objKey);

        if (isCancel(cont))
        {
            rm.forwardRequest(cont, redirCmd);
            return;
        }

        int i = 0;

        List formUploadPathList = new LinkedList();
        List formUploadNameList = new LinkedList();

        ValidationException ve = new ValidationException();
        List rowIOfWarnNoList = new LinkedList();
        int rowIOfWarn = 0;
        boolean ngAddFileTitle = false;
        while (true)
        {
            // The scan stops at the first missing "file"+i key. Unlike separateFileFromPath, a
            // blank value does not end the loop.
            if (!fs.containsKey("file" + i)) break;

            ValidationException tmpVe = new ValidationException();

            String fileName = fs.getValue("fileName" + i);
            String path = fs.getValue("file" + i);

            formUploadPathList.add(path);
            formUploadNameList.add(fileName);

            // 验证 简介 （不能为空）
            BasicValidation.validateEmpty(fs, "doc_summary_file" + i, false, tmpVe);
            if (tmpVe.hasMessage())
            {
                ngAddFileTitle = true;
                ve.addMessage("doc_file_name", fileName);
                rowIOfWarn++;
                ve.addMessage("doc_summary_file", "msg.validation.no_value");
                // rowIOfWarn counts every row added to ve, both file-name headers and messages,
                // but only message rows are recorded here. For example, a first file missing its
                // summary gives header row 0 and message row 1, so the list holds "1" and the
                // counter ends at 2.
                rowIOfWarnNoList.add("" + rowIOfWarn);
                rowIOfWarn++;
                // A fresh tmpVe is needed so the UDA check below reports only its own messages,
                // not the summary error.
                tmpVe = new ValidationException();
            }

            boolean projDocVersionEnabled = proj.getProjBase().isDocVersionEnabled();
            if (projDocVersionEnabled)
            {
                String curr_version = fs.getValue("version" + i);
                String knowledges = fs.getValue("knowledges" + i);
                DocVersionDef versionDef = docIF.getDocVersionDef(pp.getProject(), company, knowledges);
                if (!versionDef.isNoVersionDefRule())
                {
                    DocVersionRule rule = _docVersionIF.getDocVersionRule(company);
                    DocVersion docVersion = rule.getDocVersion(versionDef.getDocVersionDefKey(), curr_version);
                    if (docVersion == null)
                    {
                        // ngAddFileTitle makes sure the file-name header goes into ve at most once
                        // per file, before that file's first message. It is reset at the end of
                        // each iteration.
                        if (!ngAddFileTitle)
                        {
                            ve.addMessage("doc_file_name", fileName);
                            rowIOfWarn++;
                            ngAddFileTitle = true;
                        }
                        ve.addMessage(docIF.makeVersionValidationMsg(company, knowledges, versionDef.getDefName(), true, false,
                                                                     user.getResourceBundle()));
                        rowIOfWarnNoList.add("" + rowIOfWarn);
                        rowIOfWarn++;
                    }
                }
                else
                {
                    // When no version rule applies, any non-blank version entered counts as an
                    // error.
                    if (curr_version.trim().length() > 0)
                    {
                        if (!ngAddFileTitle)
                        {
                            ve.addMessage("doc_file_name", fileName);
                            rowIOfWarn++;
                            ngAddFileTitle = true;
                        }
                        ve.addMessage(docIF.makeVersionValidationMsg(company, knowledges, versionDef.getDefName(), true, true,
                                                                     user.getResourceBundle()));
                        rowIOfWarnNoList.add("" + rowIOfWarn);
                        rowIOfWarn++;
                    }
                }
            }

            // UDA input is validated only when the path is not a cross-project document holder.
            if (!pp.isCrossProjDocHolder())
            {
                ProjUda projUda = proj.getProjUda();
                boolean byWorker = (pp.canWork()) && (!pp.canManage());
                // The current row index must be stored before processUdaInputValues runs, because
                // that call reads from fs.
                fs.putString("add_multi_task_seq", "" + i);
                int taskKeyIndex = proj.getProjBase().getTaskKeyIndex(nUdaSet);
                projUda.processUdaInputValues(null, 40, 0, taskKeyIndex, projUda.getTaskUdaOrder(5), fs,
                                              tmpVe, byWorker, false);
                if (tmpVe.hasMessage())
                {
                    if (!ngAddFileTitle)
                    {
                        ve.addMessage("doc_file_name", fileName);
                        rowIOfWarn++;
                        ngAddFileTitle = true;
                    }
                    Object[] msgs = tmpVe.getMessages();
                    for (int j = 0; j < msgs.length; j++)
                    {
                        ve.addMessage((ValidationMessage) msgs[j]);
                        rowIOfWarnNoList.add("" + rowIOfWarn);
                        rowIOfWarn++;
                    }
                    tmpVe = new ValidationException();
                }
            }
            i++;
            ngAddFileTitle = false;
        }

        cont.put("formUploadPathList", formUploadPathList);
        cont.put("formUploadNameList", formUploadNameList);

        if (ve.hasMessage())
        {
            TMWMUtil.setValidationMessages(cont, ve.getMessages());
            fs.put("expandMultiUploadFileTable", "true");
            cont.put("validationNg", true);

            // rowIOfWarnNoList is attached only when there are errors, together with the expanded
            // table.
            fs.putObject("rowIOfWarnNoList", rowIOfWarnNoList);
        }
        else
        {
            // With no errors, the table stays expanded when the user asked to modify doc info.
            // Otherwise the preview table is shown.
            if (fs.containsKey("modify_doc_info"))
            {
                fs.put("expandMultiUploadFileTable", "true");
            }
            else
            {
                fs.put("previewMultiUploadFileTable", "true");
            }
        }

        TMWMUtil.setFormSetting(cont, fs);
        TMWMUtil.setDisplay(cont, null, menuTag, "pd_add_file");
    }
}
