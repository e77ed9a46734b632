package com.fenmetia.tm.servlet.asp;

import com.fenmetia.framework.common.AccessViolationServerException;
import com.fenmetia.framework.common.InvalidParameterServerException;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.servlet.RequestDispatchManager;
import com.fenmetia.framework.servlet.VirtualSession;
import com.fenmetia.tm.app.Application;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Doc;
import com.fenmetia.tm.data.DocConfidentiality;
import com.fenmetia.tm.data.Domain;
import com.fenmetia.tm.data.ListSortInfo;
import com.fenmetia.tm.data.ProjDiInfo;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.SdaDef;
import com.fenmetia.tm.data.Topic;
import com.fenmetia.tm.data.TopicBase;
import com.fenmetia.tm.data.TreeRoot;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.WorkPackage;
import com.fenmetia.tm.server.DocIF;
import com.fenmetia.tm.server.DocSecurityIF;
import com.fenmetia.tm.server.FolderIF;
import com.fenmetia.tm.server.ProjectIF;
import com.fenmetia.tm.server.ProjectPath;
import com.fenmetia.tm.server.TopicIF;
import com.fenmetia.tm.server.UdaIF;
import com.fenmetia.tm.servlet.TMWMUtil;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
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
    private DocIF docIF = null;
    @Autowired
    private DocSecurityIF docSecurityIF = null;
    @Autowired
    private TopicIF topicIF = null;
    @Autowired
    private ProjectIF projectIF = null;

    @Autowired
    private UdaIF udaif = null;
    @Autowired
    private UdaIF udaIF = null;

    @Autowired
    private FolderIF folderIF;

    /**
     * Display the page of document tree of a specified project
     *
     * @param cont
     *            web context which holds required parameters and stores
     *            template
     * @exception ServerException
     */
    private void docManagement(WebContext cont) throws ServerException {
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        Domain domain = TMWMUtil.getDomain(cont);

        boolean isDocBase = isDocBase(cont);

        FormSetting fs = new FormSetting(cont.getRequest());

        try {
            // The folder access check runs before any other work. On failure only the warning page
            // is shown.
            folderIF.checkWhetherFolderIsAccessibleForUser(company, user, fs);
        } catch (ServerException | ValidationException e) {
            _cat.error("Unable to get folder", e);
            TMWMUtil.setWarning(cont, "msg.topic_access_violation");
            TMWMUtil.setDisplay(cont, null, null, "warning");
            return;
        }

        if (isDocBase) {
            fs.put("docBase", "Y");
        }

        // Result layout: [0] is 1 when the category was pressed, [1] is the real category, [2] is
        // the category used for the doc query.
        int nDocCategoryResult[] = processParameterDocCategory(cont, company, fs, isDocBase);
        boolean bPressedDocCategory = nDocCategoryResult[0] == 1;

        int nRealDocCategory = nDocCategoryResult[1];

        int nDocCategory = nDocCategoryResult[2];

        if (bPressedDocCategory && nDocCategoryResult[1] != 0) {
            cont.put("isDiDoc", true);
        }

        Map<String, Integer> newBasicData;
        try {
            // If the path key cannot be resolved, the warning page is shown and nothing else is
            // rendered.
            newBasicData = getNewProjectPathObjKey(cont, bPressedDocCategory, nRealDocCategory);
        } catch (ServerException se) {
            TMWMUtil.setWarning(cont, "msg.topic_access_violation");
            TMWMUtil.setDisplay(cont, null, null, "warning");
            return;
        }
        // Both keys must be present, because unboxing a missing entry throws NullPointerException.
        int objKey = newBasicData.get("objKey");
        int level = newBasicData.get("level");

        // An absent isPage means paged. Any value other than Y, in any case, turns paging off. It
        // is written back as Y or N so later reads see one form.
        boolean isPage = fs.getValue("isPage", "Y").equalsIgnoreCase("Y");
        fs.put("isPage", isPage ? "Y" : "N");

        ProjectPath pp = new ProjectPath(company, user, objKey);
        ProjectPath.cacheProjectPath(cont, session, pp, isDocBase);

        // Defaults to the project's own key when no folder is given.
        int folderObjKey = fs.getInt("folderObjKey", pp.getProject().getProjObjKey());
        cont.put("initialSelectFolderObjKey", folderObjKey);

        // pick the doc category from the first task label used in the project's DI
        try {
            // Default category is the real category from the parameter step. The first DI entry
            // with a used label overrides it, checked from second to sixth label. The fifth label
            // maps to 6 and the sixth to 7, so this loop never picks 5. Any failure is only logged
            // and keeps the default.
            cont.put("docCategory", nDocCategoryResult[1]);
            List<ProjDiInfo> dinaList = projectIF.getProjDiInfo(
                    company.getCompanyKey(), pp.getProjObjKey());
            for (ProjDiInfo dinfo : dinaList) {
                if (dinfo.isSecondTaskLabelUsed()) {
                    cont.put("docCategory", 2);
                    break;
                } else if (dinfo.isThirdTaskLabelUsed()) {
                    cont.put("docCategory", 3);
                    break;
                } else if (dinfo.isFourthTaskLabelUsed()) {
                    cont.put("docCategory", 4);
                    break;
                } else if (dinfo.isFifthTaskLabelUsed()) {
                    cont.put("docCategory", 6);
                    break;
                } else if (dinfo.isSixthTaskLabelUsed()) {
                    cont.put("docCategory", 7);
                    break;
                }
            }

        } catch (Exception e) {
            _cat.error("Fail to find opened DI: ", e);
        }

        // not a non-SP two-tier project
        if (!pp.getProject().getProjBase().isNonSPTwoTier()) {
            boolean isShowAllDoc = isShowAllDoc(cont, company, fs);

            cont.put("DocCategory", Integer.valueOf(nRealDocCategory));

            Project project = pp.getProject();
            boolean isDocHolder = fs.containsKey("isDocHolder");
            TreeRoot treeRoot = null;
            if (isDocHolder) {
                treeRoot = project.getDocHoldingTreeRoot();

            } else {
                treeRoot = project.getTreeRoot();
            }

            DisplayPreferences dp = TMWMUtil.getDisplayPreferences(cont);

            // on the full project doc page topics follow the doc show-archived setting
            if ((pp.isProjDocHolder() || pp.isCrossProjDocHolder()) && pp.canManage()) {
                // This changes the preferences object used below, so folder docs and the archived
                // filters both follow the doc setting.
                dp.setTopicShowArchived(dp.getDocShowArchived());
            }

            Topic pathTopic = pp.getDocHoldingTopic();

            int topicAttrIndex = (fs == null) ? -1 : fs.getInt("sort_topic", -1);
            ListSortInfo topicsSortInfo = SortUtil.makeSessionTopicListSortInfo(cont,session);

            // Level 1 lists the children of the doc-holding root node 0. For a project doc holder
            // the first child is the <Document> topic, which must exist, and its subtopics are
            // listed instead.
            if (level == 1) {
                List topLevelTopics = project.getDocHoldingTreeRoot().getTreeNode(0).getChildrenValues();
                // get <Document> subtopics instead (level 0)
                if (pp.isProjDocHolder()) {
                    TopicBase docTopicBase = (TopicBase) topLevelTopics.get(0);
                    Topic docTopic = topicIF.getTopic(company, docTopicBase.getTopicObjKey());
                    topLevelTopics = docTopic.getSubtopics();
                }

                // sort_topic defaults to -1, which keeps the natural order. A value of 0 or more
                // sorts by that project UDA index.
                if (topicAttrIndex >= 0) {
                    topicsSortInfo.setList(project.getProjObjKey(), topLevelTopics, project.getProjUda(),
                            topicAttrIndex);
                } else {
                    topicsSortInfo.setList(project.getProjObjKey(), topLevelTopics);
                }
            } else {
                if (pathTopic != null) {
                    if (topicAttrIndex >= 0) {
                        topicsSortInfo.setList(pathTopic.getTopicObjKey(), pathTopic.getSubtopics(),
                                project.getProjUda(), topicAttrIndex);
                    } else {
                        topicsSortInfo.setList(pathTopic.getTopicObjKey(), pathTopic.getSubtopics());
                    }
                }
            }

            cont.put("ViewProject", project);
            cont.put("ViewTopic", pathTopic);
            cont.put("ViewTask", pp.getTask());

            WorkPackage wp1 = null;
            if (pathTopic != null) {
                wp1 = pathTopic.getTopicBase();
            }
            WorkPackage wp2 = null;
            // Only positive keys are looked up. A missing tree node is tolerated and the project's
            // task list is tried next. If neither has the key, the request is rejected.
            int tkey1 = fs.getInt("tkey1", -1);
            if (tkey1 > 0) {
                try {
                    wp2 = (WorkPackage) treeRoot.getTreeNode(tkey1).getValue();
                } catch (Exception e) {
                    // handle this exception below
                }
                // no node in the tree, look up the task in the project
                if (wp2 == null) {
                    wp2 = project.getTaskByTaskObjKey(tkey1);
                }
                if (wp2 == null) {
                    throw new InvalidParameterServerException("invalid work package key");
                }
            }

            // The path topic's work package is passed only when the path ends at a topic and not
            // at a task.
            if (pp.getTask() == null && pathTopic != null) {
                computeTreeInfo(cont, company, pp, wp1, wp2, user, level, objKey, fs,
                        nRealDocCategory);
            } else {
                computeTreeInfo(cont, company, pp, null, wp2, user, level, objKey, fs,
                        nRealDocCategory);
            }

            TMWMUtil.setFormSetting(cont, fs);

            Map<Integer, Object> objKeyM2DocParentObjBase = new HashMap<Integer, Object>();

            // Cross-project doc holders query with category 0 instead of the selected category.
            List<Doc> docs = docIF.getDocs4DocManagement(company, user, pp, dp, objKey,
                    isShowAllDoc, pp.isCrossProjDocHolder() ? 0 : nDocCategory,objKeyM2DocParentObjBase);

            Iterator<Doc> it = docs.iterator();
            while (it.hasNext()) {
                Doc docObj = it.next();
                // docs of type 6 are not shown in document management
                if (docObj.getDocType() == 6) {
                    it.remove();
                }
            }

            if (docs.size() > 0) {
                // This is decided before folder topics are added, so folders alone never hide the
                // freeze button.
                cont.put("notShowFreezeButton", "Y");
            }

            // set document location
            if (isShowAllDoc) {
                Map<Integer, String> docLocationMap = docIF.getDocLocationMap(pp.getProject(),
                        user.getResourceBundle(), docs, pp.isProjDocHolder());
                cont.put("docLocation", docLocationMap);
            }

            // remove isDocHolder flag from the session
            session.setAttribute(cont, domain.getDomainID(), "isDocHolder", "");

            // get all the folder topics, then transform them to Doc and add them to docs
            if (!isShowAllDoc && (pp.isProjDocHolder() || pp.isCrossProjDocHolder())) {
                // Folder topics are added as docs only outside the all-docs view. The order
                // follows the topic sort set above. A folder is skipped unless the user is admin,
                // has doc_admin, the project does not check topic access, or the user is in its
                // access list. Archived folders appear only when docs show archived.
                List<TopicBase> dirTopics = topicsSortInfo.getList();
                for (TopicBase dirTopicBase : dirTopics) {
                    if (!user.isAdmin() && !user.hasRole("doc_admin")
                            && pp.getProject().getProjBase().checkTopicAccess() && !dirTopicBase.inAccessList(user)) {
                        continue;
                    }
                    Doc dirDoc = docIF.transformTopicBaseToDoc(company, dirTopicBase);
                    if (dirDoc != null && (dp.getDocShowArchived() || !dirDoc.isArchived())) {
                        docs.add(dirDoc);
                    }
                }
            }

            // Archived docs pass this filter if either the doc or the project-doc archived
            // preference is on.
            docs = docIF.filterDocs(pp, company, user, docs, dp.getDocShowArchived()
                    || dp.getProjDocShowArchived());

            // apply the document filter parameters
            if (isDocBase) {
                docs = projectIF.prepareParametersForDocumentFilter(cont, fs, docIF.getDocBase(company)
                        .getProjBase(), docs);
            } else {
                docs = projectIF.prepareParametersForDocumentFilter(cont, fs, project.getProjBase(), docs);
            }

            Map<String, Integer> calculateResult = docIF.calculateDocs(docs, (List) cont.get("filteredDocsKey"));

            List<Integer> treeNodeKeyList = getTreeNodeKeyList(project, treeRoot);

            ListSortInfo docListSortInfo = SortUtil.makeSessionDocListSortInfo(cont, session);

            // sort_key is the index into the sorter property array
            if (!isPage) {
                // In the all-docs view the list is first sorted by the UDA overload with the tree
                // node keys, then given its page size. Without paging the page size is the list
                // size, so everything fits on one page; an empty list gives a page size of 0.
                if (!isDocBase && isShowAllDoc) {
                    docListSortInfo.setList(pp.getObjKey(), docs, project.getProjUda(),
                            3002, null,
                            5, treeNodeKeyList);
                    docListSortInfo.setList(pp.getObjKey(), docs, docs.size());
                    docs = docListSortInfo.getList();
                } else {
                    docListSortInfo.setList(pp.getObjKey(), docs, docs.size());
                    docs = docListSortInfo.getList();
                }
                SortUtil.setDocListSortInfo(cont, session, docListSortInfo);
            } else {

                // A fresh sort runs only when the request has neither sort_key nor page. Otherwise
                // the session sort info is reused, so paging and column sorting keep the earlier
                // list.
                if (fs.getInt("sort_key", -1) < 0 && !fs.containsKey("page")) {
                    if (!isDocBase && isShowAllDoc) {
                        docListSortInfo.setList(pp.getObjKey(), docs, project.getProjUda(),
                                3002, null,
                                5, treeNodeKeyList);
                        docListSortInfo.setList(pp.getObjKey(), docs, app.getRecordsPerPage());
                        docs = docListSortInfo.getList();
                    } else {
                        docListSortInfo.setList(pp.getObjKey(), docs, app.getRecordsPerPage());
                        docs = docListSortInfo.getList();
                    }
                    SortUtil.setDocListSortInfo(cont, session, docListSortInfo);
                } else {
                    // -999 marks an absent parameter, and only given values reach the template.
                    int sdaSet = fs.getInt("sda_set", -999);
                    int udaSet = fs.getInt("uda_set", -999);

                    if (docListSortInfo != null) {
                        docListSortInfo.setAttrIndex(fs.getInt("sort_key", -1));
                        docListSortInfo.setPageNum(fs.getInt("page", -1));
                    }
                    // In this branch the docs built and filtered above are replaced by the list
                    // already held in the session sort info, re-sorted by the new sort_key and cut
                    // to the requested page.
                    docs = docListSortInfo.getList();

                    if (sdaSet > -999) {
                        cont.put("sort_sda_set", sdaSet);
                    }
                    if (udaSet > -999) {
                        cont.put("sort_uda_set", udaSet);
                    }
                    cont.put("is_sort_up", docListSortInfo.isSortedUp());
                    cont.put("attr_index", docListSortInfo.getAttrIndex());
                }
            }

            cont.put("calculateResult", calculateResult);

            // keep the shown docs in the session
            docIF.setShowDocs(cont, session, docs);

            // Validate whether the SDA is mapped to KP equal or not
            docIF.validateDocsSdaAndUda(company, project, docs);

            // Set document TimeMgtState and Status
            setDocStatusForKendoPage(cont, company, user, docs);

            cont.put("Docs", docs);
            docIF.genDocFlowParam(cont, company, pp, user, docs);
            // This changes only the level put into the context for the page. computeTreeInfo and
            // the doc query above already used the level from getNewProjectPathObjKey.
            if (nRealDocCategory == 999 && bPressedDocCategory) {
                level = 2;
            } else if (bPressedDocCategory) {
                level = 1;
            }

            // documents confidentiality
            List<DocConfidentiality> docConfidentialityList = docSecurityIF.loadDocConfidentialities(null, company);
            cont.put("docConfidentialityList", docConfidentialityList);
            docIF.setPolicyEnvironment(cont, company, pp.getProject(), docConfidentialityList);
            cont.put("level", level);
            cont.put("objKey", objKey);
            cont.put("SelectedObjKey", objKey);

            List<SdaDef> sdaDefs = udaIF.getSdaDefsBySdaSet(company, 0, 3);
            cont.put("sda_order", sdaDefs);

            // version management
            if (project.getProjBase().isDocVersionEnabled()) {
                cont.put("versionDefOfNoneKnowledgeType", docIF.getDocVersionDef(project, company, ""));
            }
        } else {
            // for non standard project
            List showTreeList = docIF.showMoveDocTreeList(pp, user);
            cont.put("allTopics", showTreeList);

            List<ProjDiInfo> allDiNameList = null;
            allDiNameList = projectIF.getProjDiInfo(company.getCompanyKey(), pp.getProjObjKey());
            try {
                // Every read below uses the first DI entry, so a project without DI info stops
                // here with IndexOutOfBoundsException.
                allDiNameList.get(0).refreshTaskLabelData();
            } catch (IndexOutOfBoundsException e) {
                throw e;
            }

            // get all unique constraint key's name
            int secondaryUniconstrNum = 0;
            int thirdUniconstrNum = 0;
            int fourthUniconstrNum = 0;
            int fifthUniconstrNum = 0;
            int sixthUniconstrNum = 0;
            String[] secondColumns = new String[3];
            String[] secondColumnsType = new String[3];
            String[] thirdColumns = new String[3];
            String[] fourthColumns = new String[3];
            String[] fifthColumns = new String[3];
            String[] sixthColumns = new String[3];

            // Each label follows the same rule. If its unique constraint is used, the
            // comma-separated list of UDA indices is turned into column names, registered as
            // columns 1..n, and counted. Otherwise the single task key index names the default
            // column and the count stays 0. A non-numeric entry throws NumberFormatException.
            if (allDiNameList.get(0).isSecondaryUdaUniConstUsed()) {
                String filed = allDiNameList.get(0).getUdaset2UniqueConstraint();
                secondColumns = filed.split(",");

                secondaryUniconstrNum = secondColumns.length;
                for (int i = 0; i < secondColumns.length; i++) {
                    String columnName = udaif.loadUdaDefNameOfUniqueConstraint(pp.getProjObjKey(),
                            2, Integer.valueOf(secondColumns[i].trim()));
                    secondColumns[i] = columnName;
                    allDiNameList.get(0).setUniqueConstraintColumns(i + 1, columnName,
                            2);
                }

            } else {
                String filed = allDiNameList.get(0).getSecondTaskKeyIndex();
                String columnName = udaif.loadUdaDefNameOfUniqueConstraint(pp.getProjObjKey(),
                        2, Integer.valueOf(filed.trim()));
                allDiNameList.get(0).setDefaultIndexColumns(columnName, 2);
            }

            if (allDiNameList.get(0).isThirdUdaUniConstUsed()) {
                String filed = allDiNameList.get(0).getUdaset3UniqueConstraint();
                thirdColumns = filed.split(",");

                thirdUniconstrNum = thirdColumns.length;
                for (int i = 0; i < thirdColumns.length; i++) {
                    String columnName = udaif.loadUdaDefNameOfUniqueConstraint(pp.getProjObjKey(),
                            3, Integer.valueOf(thirdColumns[i].trim()));
                    thirdColumns[i] = columnName;
                    allDiNameList.get(0).setUniqueConstraintColumns(i + 1, columnName,
                            3);
                }

            } else {
                String filed = allDiNameList.get(0).getThirdTaskKeyIndex();
                String columnName = udaif.loadUdaDefNameOfUniqueConstraint(pp.getProjObjKey(),
                        3, Integer.valueOf(filed.trim()));
                allDiNameList.get(0).setDefaultIndexColumns(columnName, 3);
            }

            if (allDiNameList.get(0).isFourthUdaUniConstUsed()) {
                String filed = allDiNameList.get(0).getUdaset4UniqueConstraint();
                fourthColumns = filed.split(",");

                fourthUniconstrNum = fourthColumns.length;
                for (int i = 0; i < fourthColumns.length; i++) {
                    String columnName = udaif.loadUdaDefNameOfUniqueConstraint(pp.getProjObjKey(),
                            4, Integer.valueOf(fourthColumns[i].trim()));
                    fourthColumns[i] = columnName;
                    allDiNameList.get(0).setUniqueConstraintColumns(i + 1, columnName,
                            4);
                }
            } else {
                String filed = allDiNameList.get(0).getFourthTaskKeyIndex();
                String columnName = udaif.loadUdaDefNameOfUniqueConstraint(pp.getProjObjKey(),
                        4, Integer.valueOf(filed.trim()));
                allDiNameList.get(0).setDefaultIndexColumns(columnName, 4);
            }

            if (allDiNameList.get(0).isFifthUdaUniConstUsed()) {
                // The fifth label reads UDA set 6 and the sixth reads set 7, matching the
                // docCategory mapping above.
                String filed = allDiNameList.get(0).getUdaset6UniqueConstraint();
                fifthColumns = filed.split(",");

                fifthUniconstrNum = fifthColumns.length;
                for (int i = 0; i < fifthColumns.length; i++) {
                    String columnName = udaif.loadUdaDefNameOfUniqueConstraint(pp.getProjObjKey(),
                            6, Integer.valueOf(fifthColumns[i].trim()));
                    fifthColumns[i] = columnName;
                    allDiNameList.get(0).setUniqueConstraintColumns(i + 1, columnName,
                            6);
                }
            } else {
                String filed = allDiNameList.get(0).getFifthTaskKeyIndex();
                String columnName = udaif.loadUdaDefNameOfUniqueConstraint(pp.getProjObjKey(),
                        6, Integer.valueOf(filed.trim()));
                allDiNameList.get(0).setDefaultIndexColumns(columnName, 6);
            }

            if (allDiNameList.get(0).isSixthUdaUniConstUsed()) {
                String filed = allDiNameList.get(0).getUdaset7UniqueConstraint();
                sixthColumns = filed.split(",");

                sixthUniconstrNum = sixthColumns.length;
                for (int i = 0; i < sixthColumns.length; i++) {
                    String columnName = udaif.loadUdaDefNameOfUniqueConstraint(pp.getProjObjKey(),
                            7, Integer.valueOf(sixthColumns[i].trim()));
                    sixthColumns[i] = columnName;
                    allDiNameList.get(0).setUniqueConstraintColumns(i + 1, columnName,
                            7);
                }
            } else {
                String filed = allDiNameList.get(0).getSixthTaskKeyIndex();
                String columnName = udaif.loadUdaDefNameOfUniqueConstraint(pp.getProjObjKey(),
                        7, Integer.valueOf(filed.trim()));
                allDiNameList.get(0).setDefaultIndexColumns(columnName, 7);
            }

            cont.put("secondaryUniconstrNum", secondaryUniconstrNum);
            cont.put("thirdUniconstrNum", thirdUniconstrNum);
            cont.put("fourthUniconstrNum", fourthUniconstrNum);
            cont.put("fifthUniconstrNum", fifthUniconstrNum);
            cont.put("sixthUniconstrNum", sixthUniconstrNum);
            cont.put("allDiNameList", allDiNameList);
            cont.put("Project", pp);
        }

        // A missing directExpand parameter counts as false.
        boolean directExpand = Boolean.TRUE.equals(fs.getBool("directExpand"));
        if (directExpand) {
            int dkey = fs.getInt("dkey", -1);
            Doc doc = docIF.getDoc(company, dkey);
            // The doc must be in the user's access list before its key reaches the page.
            if (!doc.inAccessList(user)) {
                throw new AccessViolationServerException("user: " + user.getUserID() + " can not read doc: "
                        + doc.getDocObjKey());
            }
            // A doc whose parent is of type 6 is expanded at its parent's key instead.
            if (docIF.getDoc(company, dkey).getParentObjType() == 6) {
                dkey = docIF.getDoc(company, dkey).getParentObjKey();
            }
            cont.put("dkey", dkey);
        }

        cont.put("companyKey", company.getCompanyKey());
        cont.put("userKey", user.getUserKey());

        String showMenu = getDocManagementMenu(cont);
        TMWMUtil.setFormSetting(cont, fs);

        // If forwarding fails, the error is ignored and no display is set.
        if (showMenu.equals("p_view_proj")) {
            try {
                rm.forwardRequest(cont, "p_view_proj");
            } catch (Exception e) {

            }
        } else {
            if (isDocBase) {
                TMWMUtil.setDisplay(cont, null, "doc_base_menu_new", "doc_base_menu_new");
            } else {
                // Non-SP two-tier projects use the _k template of the same page.
                if (pp.getProject().getProjBase().isNonSPTwoTier()) {
                    TMWMUtil.setDisplay(cont, null, "pd_management", "pd_management_k");
                } else {
                    TMWMUtil.setDisplay(cont, null, "pd_management", "pd_management");
                }
            }
        }
    }

}
