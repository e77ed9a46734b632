/*
 * Registers eight named request handlers with the ASP dispatch manager at startup and serves
 * folder pages and fragments. Each handler reads the company, user and form values from the
 * WebMacro context. It loads folders, ancestor chains, tasks, members or logs through the injected
 * business interfaces, puts them into the context under fixed keys, and chooses the template. The
 * document and photo folder pages render through setDisplay. The other six handlers are AJAX
 * fragments that call markAsAjaxPage and then setSubPage. The folder data handlers start from a
 * default folder and replace it with the stored one when folderObjKey is nonzero.
 */
package com.fenmetia.tm.servlet.asp;

import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.servlet.ProcessRequest;
import com.fenmetia.framework.servlet.RequestDispatchManager;
import com.fenmetia.framework.servlet.SkipTemplateException;
import com.fenmetia.framework.servlet.VirtualSession;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.CompanyOBS;
import com.fenmetia.tm.data.DocBaseFolder;
import com.fenmetia.tm.data.Domain;
import com.fenmetia.tm.data.Folder;
import com.fenmetia.tm.data.ModLog;
import com.fenmetia.tm.data.OBSRoot;
import com.fenmetia.tm.data.Organization;
import com.fenmetia.tm.data.ProjMember;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.TaskBase;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.UserBrief;
import com.fenmetia.tm.data.UserGroup;
import com.fenmetia.tm.data.UserProjRole;
import com.fenmetia.tm.server.FolderIF;
import com.fenmetia.tm.server.PdfWaterMarkIF;
import com.fenmetia.tm.server.ProjectIF;
import com.fenmetia.tm.server.ProjectPath;
import com.fenmetia.tm.server.ResourceIF;
import com.fenmetia.tm.server.TMServerUtil;
import com.fenmetia.tm.server.TaskIF;
import com.fenmetia.tm.server.UserIF;
import com.fenmetia.tm.servlet.TMWMUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Controller;
import org.webmacro.servlet.WebContext;

@Controller
public class FolderWIF {

    private final Logger _cat = LoggerFactory.getLogger(getClass());

    /**
     * Dispatch table qualified as "ASP". registerRequests adds every handler of this class to it,
     * so it must be injected before that method runs.
     */
    @Autowired
    @Qualifier("ASP")
    private RequestDispatchManager rm;
    /**
     * Per-domain session store. The folder data handlers read its "docBase" attribute, and project
     * path computation receives it as well.
     */
    @Autowired
    private VirtualSession session;
    // Business interfaces injected by Spring
    @Autowired
    private ProjectIF projectIF;
    @Autowired
    private FolderIF folderIF;
    @Autowired
    private TaskIF taskIF;
    @Autowired
    private UserIF userIF;
    @Autowired
    private ResourceIF resourceIF;
    @Autowired
    private PdfWaterMarkIF pdfWaterMarkIF;

    /**
     * Builds a new map from numeric column index to document field name on every call, covering
     * 3000 through 3027. The document folder page exposes it as "dataIndices", and each request
     * gets its own copy.
     */
    private HashMap<Integer, String> getDocDataIndices() {
        HashMap<Integer, String> dataIndices = new HashMap<>();
        dataIndices.put(3000, "serialNumber");
        dataIndices.put(3001, "docSummary");
        dataIndices.put(3002, "WBSLocation");
        dataIndices.put(3003, "docType");
        dataIndices.put(3004, "lastModifiedAt");
        dataIndices.put(3005, "isArchivedFlag");
        dataIndices.put(3006, "docVersion");
        dataIndices.put(3007, "status");
        dataIndices.put(3008, "docObjKey");
        dataIndices.put(3009, "state");
        dataIndices.put(3010, "knowledgeType");
        dataIndices.put(3011, "transmittalDocData");
        dataIndices.put(3012, "atThatTimeDocsData");
        dataIndices.put(3013, "verifiedAt");
        dataIndices.put(3014, "confidentialityStr");
        dataIndices.put(3016, "processExecutive");
        dataIndices.put(3017, "processFlowState");
        dataIndices.put(3018, "author");
        dataIndices.put(3019, "note");
        dataIndices.put(3020, "createdAt");
        dataIndices.put(3021, "createdBy");
        dataIndices.put(3022, "accessList");
        dataIndices.put(3023, "securityPolicy");
        dataIndices.put(3024, "storedAt");
        dataIndices.put(3025, "restrictActualDate");
        dataIndices.put(3026, "photoDate");
        dataIndices.put(3027, "photoLocation");
        return dataIndices;
    }

    /**
     * Photo counterpart of the document column map, covering indices 8000 through 8007. Insertion
     * order does not matter because lookups go by key.
     */
    private HashMap<Integer, String> getPhotoDataIndices() {
        HashMap<Integer, String> dataIndices = new HashMap<>();
        dataIndices.put(8001, "WBSLocation");
        dataIndices.put(8002, "fileName");
        dataIndices.put(8000, "photoName");
        dataIndices.put(8003, "fileType");
        dataIndices.put(8006, "photoDate");
        dataIndices.put(8005, "photoLocation");
        dataIndices.put(8007, "createdAt");
        dataIndices.put(8004, "photoNote");
        return dataIndices;
    }

    @PostConstruct
    private void registerRequests() {
        rm.registerProcessRequest("p_folder_document", new ProcessRequest() {
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                folder(cont, "p_folder_document");
            }
        });

        rm.registerProcessRequest("p_folder_photo", new ProcessRequest() {
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                folder(cont, "p_folder_photo");
            }
        });

        rm.registerProcessRequest("p_task_folder_list", new ProcessRequest() {
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                taskFolderList(cont);
            }
        });

        rm.registerProcessRequest("pd_folder_management_folder_detail", new ProcessRequest() {
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                folderDetail(cont);
            }
        });

        rm.registerProcessRequest("pd_folder_management_folder_log", new ProcessRequest() {
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                folderLog(cont);
            }
        });

        rm.registerProcessRequest("pd_folder_management_folder_data", new ProcessRequest() {
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                folderData(cont);
            }
        });

        rm.registerProcessRequest("doc_base_folder_data", new ProcessRequest() {
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                docBaseFolderData(cont);
            }
        });

        rm.registerProcessRequest("pd_folder_management_set_folder_task", new ProcessRequest() {
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                setFolderTask(cont);
            }
        });
    }

    /**
     * Walks upward from folderObjKey through getParentObjKey, collecting each folder. It stops
     * when a folder's parent is the project root, when a folder is its own parent, or when the
     * lookup returns null. The list is then reversed so it runs from the topmost folder down to
     * the target. Example: folder 30 has parent 20, and 20 has the project 10 as parent. The walk
     * fetches [30, 20], stops at 20, and returns [20, 30]. On an exception the walk is logged with
     * the key reached so far, and the partial chain is returned.
     */
    private ArrayList<Folder> queryFolderPath(int companyKey, int userKey, int folderObjKey) {
        ArrayList<Folder> folders = new ArrayList<>();
        try {
            Folder f = null;
            do {
                f = folderIF.getFolder(companyKey, userKey, folderObjKey);
                if (f != null) {
                    folders.add(f);
                    // Advances the key before the loop condition re-checks the folder just
                    // fetched, so the next pass loads the parent.
                    folderObjKey = f.getParentObjKey();
                }
            } while (f != null && f.getParentObjKey() != f.getProjObjKey() && f.getParentObjKey() != f.getFolderObjKey());
        } catch (Exception e) {
            _cat.error("Fail to query folder: " + folderObjKey, e);
        }
        Collections.reverse(folders);
        return folders;
    }

    /**
     * Full page for a document or photo folder. It computes the ProjectPath and preloads the
     * ancestor chain of the requested folder. It also exposes the project members, the user's
     * project role computed from the project base and team, and the column map for the page type.
     */
    private void folder(WebContext cont, String type) throws ServerException {
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        FormSetting fs = new FormSetting(cont.getRequest());

        ProjectPath pp = this.projectIF.computeProjectPath(cont, this.session, fs, true);
        Project project = pp.getProject();

        //preload the parent folder parents
        int projObjKey = project.getProjObjKey();
        // Without a folderObjKey the default is the project key itself, meaning the project root.
        // In that case nothing is preloaded and "preloadFolders" stays unset.
        int targetFolder = fs.getInt("folderObjKey", projObjKey);

        if (targetFolder != projObjKey) {
            ArrayList<Folder> folders = queryFolderPath(company.getCompanyKey(),
                    user.getUserKey(), targetFolder);
            cont.put("preloadFolders", folders);
        }

        cont.put("ProjectPath", pp);

        List<ProjMember> members = this.projectIF.getProjTeam(company, project.getProjObjKey()).getProjMembers();
        cont.put("ProjMembers", members);

        // Check Permission
        UserProjRole role = this.projectIF.computeUserProjRole(project.getProjBase(), project.getProjTeam(), user);
        cont.put("UserProjRole", role);

        // The page type chosen at registration decides which column map the template receives.
        if (type == "p_folder_document") {
            HashMap<Integer, String> dataIndices = getDocDataIndices();
            cont.put("dataIndices", dataIndices);
        } else if (type == "p_folder_photo") {
            HashMap<Integer, String> dataIndices = getPhotoDataIndices();
            cont.put("dataIndices", dataIndices);
        }

        TMWMUtil.setDisplay(cont, null, type, type);
    }

    /**
     * Collects the folders linked to task taskObjKey (default -1) for each comma-separated type in
     * folderTypes (default "Doc"). For example, "Doc,Photo" makes two getFoldersByTask calls and
     * appends the results in that order. Each folder goes through combineFolderParentPermission
     * before it is added. A failure for one type is logged and skipped, so folders of the other
     * types still appear.
     */
    private void taskFolderList(WebContext cont) throws ServerException {
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        FormSetting fs = new FormSetting(cont.getRequest());

        ProjectPath pp = this.projectIF.computeProjectPath(cont, this.session, fs, true);
        int projObjKey = pp.getProject().getProjObjKey();
        int taskObjKey = fs.getInt("taskObjKey", -1);
        String folderTypes = fs.getValue("folderTypes", "Doc");
        // split does not trim whitespace, so each token is passed on exactly as written in the
        // form value.
        String[] types = folderTypes.split(",");

        List<Folder> folders = new ArrayList<>();
        for (String folderType : types) {
            try {
                List<Folder> taskFolders = this.folderIF.getFoldersByTask(company.getCompanyKey(), user.getUserKey(), projObjKey, taskObjKey, folderType, 0);
                for (Folder tf : taskFolders) {
                    this.folderIF.combineFolderParentPermission(tf);
                    folders.add(tf);
                }
            } catch (Exception e) {
                _cat.error("Fail to get folders for " + folderType, e);
            }
        }
        cont.put("Folder", folders);

        cont.put("UUID", UUID.randomUUID());

        TMWMUtil.markAsAjaxPage(cont);
        TMWMUtil.setSubPage(cont, "p_task_folder_list");
    }

    /**
     * Loads the folder named by the form's folderObjKey (default -1). Any exception, including one
     * while reading the company or user, yields an empty new Folder instead of failing the
     * request.
     */
    private Folder getFolderFromContext(WebContext cont) {
        Folder folder;
        try {
            Company company = TMWMUtil.getCompany(cont);
            User user = TMWMUtil.getUser(cont);
            FormSetting fs = new FormSetting(cont.getRequest());
            int folderObjKey = fs.getInt("folderObjKey", -1);
            folder = this.folderIF.getFolder(company.getCompanyKey(), user.getUserKey(), folderObjKey);
        } catch (Exception e) {
            folder = new Folder();
        }
        return folder;
    }

    private void folderDetail(WebContext cont) throws ServerException {
        Folder folder = getFolderFromContext(cont);
        cont.put("folder", folder);
        cont.put("UUID", UUID.randomUUID());

        TMWMUtil.markAsAjaxPage(cont);
        TMWMUtil.setSubPage(cont, "pd_folder_management_folder_detail");
    }

    /**
     * Log fragment. It reuses the folder lookup and then fetches the folder's modification logs by
     * its key. If fetching the logs fails, the error is logged and an empty log list is rendered.
     */
    private void folderLog(WebContext cont) throws ServerException {
        Folder folder = getFolderFromContext(cont);
        List<ModLog> modLog = new ArrayList<>();
        try {
            Company company = TMWMUtil.getCompany(cont);
            User user = TMWMUtil.getUser(cont);
            modLog = this.folderIF.getFolderLogs(company.getCompanyKey(), user.getUserKey(), folder.getFolderObjKey());
        } catch (Exception e) {
            _cat.error("Fail to get folder logs: " + folder.getFolderObjKey(), e);
        }
        cont.put("folder", folder);
        cont.put("ModLog", modLog);
        cont.put("UUID", UUID.randomUUID());

        TMWMUtil.markAsAjaxPage(cont);
        TMWMUtil.setSubPage(cont, "pd_folder_management_folder_log");
    }

    /**
     * Editor fragment for a normal folder. It first builds a default folder with the form key
     * (default 0), the parent (default the project), the type (default "Doc"), an empty name,
     * access "*" and PDF download allowed. A nonzero key replaces these defaults with the stored
     * folder. The handler also exposes the subteam choices, the access tokens and all tasks of the
     * project.
     */
    private void folderData(WebContext cont) throws ServerException {
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        FormSetting fs = new FormSetting(cont.getRequest());

        // Get the path for the project/template
        Domain domain = TMWMUtil.getDomain(cont);
        String docBase = (String) this.session.getAttribute(cont, domain.getDomainID(), "docBase");
        ProjectPath pp;
        // When the domain's session marks the document base with "Y", the cached project path is
        // used; otherwise the path is computed from the form.
        if ((docBase != null) && docBase.equals("Y")) {
            pp = ProjectPath.getCachedProjectPath(cont, this.session, true, true);
        } else {
            pp = this.projectIF.computeProjectPath(cont, this.session, fs, true);
        }


        Folder folder = new Folder();
        int projObjKey = pp.getProject().getProjObjKey();
        int folderObjKey = fs.getInt("folderObjKey", 0);
        int parentObjKey = fs.getInt("parentObjKey", projObjKey);
        folder.setCompanyKey(company.getCompanyKey());
        folder.setFolderObjKey(folderObjKey);
        folder.setProjObjKey(projObjKey);
        folder.setParentObjKey(parentObjKey);
        folder.setFolderType(fs.getValue("folderType", "Doc"));
        folder.setFolderName("");
        folder.setAccessList("*");
        folder.setPDFDownloadable(true);

        if (folderObjKey != 0) {
            try {
                // An existing folder replaces the defaults. If the load fails, the page is not
                // rendered.
                folder = this.folderIF.getFolder(company.getCompanyKey(), user.getUserKey(), folderObjKey);
            } catch (Exception e) {
                _cat.error("Fail to load folder: " + folderObjKey, e);
                throw new ServerException("Fail to load folder: " + folderObjKey, e);
            }
        }

        String asterisk = "*";
        String comma = ",";

        // The offered list holds every subteam key of the project as a string. The current list
        // holds the tokens stored on the document-base record for this key. If either lookup
        // throws, the offered list becomes just "*" and the current list is empty.
        List<String> subTeamAccessList;
        List<String> currentSubTeamAccessList;
        try {
            Project project = this.projectIF.getProject(company, projObjKey);
            subTeamAccessList = project.getProjSubTeams().stream().map(base -> Integer.toString(base.getProjSubTeamKey())).collect(Collectors.toList());
            currentSubTeamAccessList = CtuUtil.makeTokens(this.folderIF.getDocBaseFolder(company.getCompanyKey(),
                    user.getUserKey(), folderObjKey).getSubteamAccessList());
        } catch (Exception e) {
            subTeamAccessList = Collections.singletonList(asterisk);
            currentSubTeamAccessList = new ArrayList<>();
        }
        cont.put("sub_team_access_list", subTeamAccessList);
        cont.put("currentSubTeamAccessList", currentSubTeamAccessList);

        cont.put("canSetPdfConfidential", pdfWaterMarkIF.isFeatureEnabled());

        cont.put("folder", folder);
        cont.put("UUID", UUID.randomUUID());

        // A null access list becomes an empty token list so the template always has a list to
        // iterate.
        cont.put("currentFolderAccessList", folder.getAccessList() != null ? CtuUtil.makeTokens(folder.getAccessList()) : new ArrayList());

        List<TaskBase> tasks = this.taskIF.getAllTasksByProject(pp.getProject(), 0);
        cont.put("tasks", tasks);

        TMWMUtil.markAsAjaxPage(cont);
        TMWMUtil.setSubPage(cont, "pd_folder_management_folder_data");
    }

    /**
     * Editor fragment for a document-base folder. It follows the same default-then-load steps as
     * folderData, but also sets both watermark flags to "N" and renders the same template. In
     * addition it exposes a display-name summary, the filtered ID list, the raw user, organization
     * and group lists, and the internal users.
     */
    private void docBaseFolderData(WebContext cont) throws ServerException {
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        FormSetting fs = new FormSetting(cont.getRequest());

        // Get the path for the project/template
        Domain domain = TMWMUtil.getDomain(cont);
        String docBase = (String) this.session.getAttribute(cont, domain.getDomainID(), "docBase");
        ProjectPath pp;
        if ((docBase != null) && docBase.equals("Y")) {
            pp = ProjectPath.getCachedProjectPath(cont, this.session, true, true);
        } else {
            pp = this.projectIF.computeProjectPath(cont, this.session, fs, true);
        }


        DocBaseFolder folder = new DocBaseFolder();
        int projObjKey = pp.getProject().getProjObjKey();
        int folderObjKey = fs.getInt("folderObjKey", 0);
        int parentObjKey = fs.getInt("parentObjKey", projObjKey);
        folder.setCompanyKey(company.getCompanyKey());
        folder.setFolderObjKey(folderObjKey);
        folder.setProjObjKey(projObjKey);
        folder.setParentObjKey(parentObjKey);
        folder.setFolderType(fs.getValue("folderType", "Doc"));
        folder.setFolderName("");
        folder.setAccessList("*");
        folder.setPDFDownloadable(true);
        folder.setPDFWatermarkUserFlag("N");
        folder.setPDFWatermarkTimeFlag("N");

        if (folderObjKey != 0) {
            try {
                folder = this.folderIF.getDocBaseFolder(company.getCompanyKey(), user.getUserKey(),
                        folderObjKey);
            } catch (Exception e) {
                _cat.error("Fail to load doc base folder: " + folderObjKey, e);
                throw new ServerException("Fail to load doc base folder: " + folderObjKey, e);
            }
        }
        cont.put("folder", folder);
        cont.put("UUID", UUID.randomUUID());

        cont.put("currentFolderAccessList", folder.getAccessList() != null ? CtuUtil.makeTokens(folder.getAccessList()) : new ArrayList());

        String names = parseDocCenterFolderAccessListName(company, folder.getAccessList(), folder.getUserGroupAccessList(), folder.getOrgAccessList());
        cont.put("area_access_list", names);

        String accessList = parseDocCenterFolderAccessList(company, folder.getAccessList(), folder.getUserGroupAccessList());
        cont.put("access_list", accessList);

        cont.put("user_access_list", folder.getAccessList());
        cont.put("org_access_list", folder.getOrgAccessList());
        cont.put("user_group_access_list", folder.getUserGroupAccessList());

        cont.put("canSetPdfConfidential", pdfWaterMarkIF.isFeatureEnabled());
        cont.put("internalUsers", this.userIF.getUsersByGroupKey(company, -99999));

        TMWMUtil.markAsAjaxPage(cont);
        TMWMUtil.setSubPage(cont, "pd_folder_management_folder_data");
    }

    /**
     * Joins display names with commas in three passes: users in accessList resolved through the
     * company OBS, then matching groups that are not suspended, then organizations from
     * orgAccessList. Unknown users and organizations are skipped. Example: accessList "u1,u9" with
     * only u1 known, groups "g1" and organizations "5" give "name of u1,name of g1,name of org 5".
     * An accessList of exactly "*" returns "" at once, so groups and organizations are not listed
     * either.
     */
    private String parseDocCenterFolderAccessListName(Company company,
                                                      String accessList,
                                                      String userGroupAccessList,
                                                      String orgAccessList) throws ServerException {
        CompanyOBS comOBS = resourceIF.getCompanyOBS(company.getCompanyKey());

        if ("*".equals(accessList)) {
            return "";
        }

        StringBuilder names = new StringBuilder();

        List<String> userIds = CtuUtil.makeTokens(accessList, ",");

        for (String userId : userIds) {
            UserBrief user = comOBS.getUserByUserID(userId.trim());
            if (user == null) {
                continue;
            }
            if (names.length() != 0) {
                names.append(",");
            }
            names.append(user.getDisplayName());
        }

        // Group tokens are compared without trimming. The inner loop stops at the first matching
        // group, so each token adds at most one name.
        List<String> groupIds = CtuUtil.makeTokens(userGroupAccessList, ",");
        List<UserGroup> groups = this.userIF.getUserGroups(company);

        for (String groupId : groupIds) {
            for (UserGroup userGroup : groups) {
                if (groupId.equals(userGroup.getGroupID()) && !userGroup.isSuspended()) {
                    if (names.length() != 0) {
                        names.append(",");
                    }
                    names.append(userGroup.getGroupName());
                    break;
                }
            }
        }

        if (orgAccessList != null && !orgAccessList.equals("*")) {
            List<String> orgKeys = CtuUtil.makeTokens(orgAccessList, ",");

            for (String orgKeyStr : orgKeys) {
                // A key that does not parse becomes -1 before the lookup, and a null organization
                // is skipped like any other miss.
                int orgKey = TMServerUtil.parseInt(orgKeyStr, -1);
                Organization org = comOBS.getOrganization(orgKey);
                if (org == null) {
                    continue;
                }

                if (names.length() != 0) {
                    names.append(",");
                }
                names.append(org.getOrgBase().getName());
            }
        }

        return names.toString();
    }

    /**
     * Builds the comma-separated ID list that matches the name summary. A user ID is kept only if
     * the OBS tree knows it and the user is neither archived nor suspended. Groups follow the same
     * rule as in the name builder. Unlike the name builder, this method has no "*" shortcut and
     * ignores organizations.
     */
    private String parseDocCenterFolderAccessList(Company company, String accessList, String userGroupAccessList) throws ServerException {
        OBSRoot obsTree = this.resourceIF.getOBSTree(company.getCompanyKey(), 0);
        StringBuilder ids = new StringBuilder();

        List<String> userIds = CtuUtil.makeTokens(accessList, ",");

        for (String userId : userIds) {
            UserBrief user = obsTree.getUserByUserID(userId.trim());
            if ((user != null) && !user.isArchived() && !user.isSuspended()) {
                if (ids.length() != 0) {
                    ids.append(",");
                }
                ids.append(userId.trim());
            }
        }

        List<String> groupIds = CtuUtil.makeTokens(userGroupAccessList, ",");
        List<UserGroup> groups = this.userIF.getUserGroups(company);

        for (String groupId : groupIds) {
            for (UserGroup userGroup : groups) {
                if (groupId.equals(userGroup.getGroupID()) && !userGroup.isSuspended()) {
                    if (ids.length() != 0) {
                        ids.append(",");
                    }
                    ids.append(userGroup.getGroupID());
                    break;
                }
            }
        }

        return ids.toString();
    }

    /**
     * Fragment for assigning a task to a folder. It loads the folder (key default -1) and all
     * tasks of the project. A key of 0 or a failed load leaves an empty Folder in the context.
     */
    private void setFolderTask(WebContext cont) throws ServerException {
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        FormSetting fs = new FormSetting(cont.getRequest());

        ProjectPath pp = this.projectIF.computeProjectPath(cont, this.session, fs, true);

        Folder folder = new Folder();
        int projObjKey = pp.getProject().getProjObjKey();
        int folderObjKey = fs.getInt("folderObjKey", -1);
        if (folderObjKey != 0) {
            try {
                folder = this.folderIF.getFolder(company.getCompanyKey(), user.getUserKey(), folderObjKey);
            } catch (Exception e) {
            }
        }

        cont.put("folder", folder);
        cont.put("UUID", UUID.randomUUID());

        List<TaskBase> tasks = this.taskIF.getAllTasksByProject(pp.getProject(), 0);
        cont.put("tasks", tasks);

        TMWMUtil.markAsAjaxPage(cont);

        TMWMUtil.setSubPage(cont, "pd_folder_management_set_folder_task");
    }
}
