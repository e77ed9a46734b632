package com.fenmetia.tm.servlet.asp;
import com.fenmetia.framework.common.AccessViolationServerException;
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
import com.fenmetia.tm.data.UserProjRole;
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
public class ProjectDocWIF
{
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
     * Builds the document management page. The NonSPTwoTier project branch fills the move tree and
     * per-level index column names; every other project gets the sorted, filtered, paged document
     * list. Both paths end with the shared expand, menu and display setup.
     */
    private void folderManagement(WebContext cont) throws ServerException
    {
        // get cached information
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        Domain domain = TMWMUtil.getDomain(cont);

        // get parameters
        boolean isDocBase = isDocBase(cont);
        FormSetting fs = new FormSetting<>(cont.getRequest());
        boolean isPage;
    	try {
            // The folder access check runs before anything is read or cached. On failure only a
            // warning view is set and nothing else is put in the context.
            folderIF.checkWhetherFolderIsAccessibleForUser(company, user, fs);
		} catch (ServerException | ValidationException e) {
	   		_cat.error("Unable to get folder", e);
	   		TMWMUtil.setWarning(cont, "msg.topic_access_violation");
	   		TMWMUtil.setDisplay(cont, null, null, "warning");
	   		return;
		}

        if (isDocBase)
            fs.put("docBase", "Y");

        // Result layout: [0] is 1 when the category was pressed, [1] is the real category, [2] is
        // the category passed to the document query.
        int[] nDocCategoryResult = processParameterDocCategory(cont, company, fs, isDocBase);
        boolean bPressedDocCategory = (nDocCategoryResult[0] == 1);
        int nRealDocCategory = nDocCategoryResult[1];
        int nDocCategory = nDocCategoryResult[2];

        if (bPressedDocCategory && nDocCategoryResult[1]!=0) {
            cont.put("isDiDoc", true);
        }
		Map<String, Integer> newBasicData;
        try {
        	// A path that cannot be resolved is shown with the same warning as a denied folder.
        	newBasicData = getNewProjectPathObjKey(cont, bPressedDocCategory, nRealDocCategory);
        } catch (ServerException se) {
	   		TMWMUtil.setWarning(cont, "msg.topic_access_violation");
	   		TMWMUtil.setDisplay(cont, null, null, "warning");
	   		return;
		}
        // Both "objKey" and "level" must be in the map; a missing entry fails on unboxing.
        int objKey = newBasicData.get("objKey");
        int level = newBasicData.get("level");

        // Defaults to paged. The value is written back so the template always sees exactly "Y" or
        // "N".
        isPage = fs.getValue("isPage", "Y").equalsIgnoreCase("Y");
        fs.put("isPage", isPage ? "Y" : "N");

        // get cached info
        ProjectPath pp = new ProjectPath(company, user, objKey);
        ProjectPath.cacheProjectPath(cont, session, pp, isDocBase);
        
        // Without a folderObjKey parameter, the project's own object key is preselected.
        int folderObjKey = fs.getInt("folderObjKey", pp.getProject().getProjObjKey());
        cont.put("initialSelectFolderObjKey", folderObjKey);

        try {
        	// Starts as the real category. It is overwritten by the first DI entry that uses any
        	// extra task label, with the labels checked second to sixth. The mapping is 2, 3, 4,
        	// 6, 7, so 5 is never set here. On any exception the value already put stays.
        	cont.put("docCategory", nDocCategoryResult[1]);

        	List<ProjDiInfo> allDiNameList = projectIF.getProjDiInfo(company.getCompanyKey(), pp.getProjObjKey());
    		for (ProjDiInfo dinfo : allDiNameList)
    		{
    			if (dinfo.isSecondTaskLabelUsed()){
    				cont.put("docCategory", 2);
    				break;
    			}
    			else if (dinfo.isThirdTaskLabelUsed()){
    				cont.put("docCategory", 3);
    				break;
    			}
    			else if (dinfo.isFourthTaskLabelUsed()){
    				cont.put("docCategory", 4);
    				break;
    			}
    			else if (dinfo.isFifthTaskLabelUsed()){
    				cont.put("docCategory", 6);
    				break;
    			}
    			else if (dinfo.isSixthTaskLabelUsed()){
    				cont.put("docCategory", 7);
    				break;
    			}
    		}
        } catch (Exception e) {
            _cat.error("Fail to find opened DI: ", e);
        }
        if (!pp.getProject().getProjBase().isNonSPTwoTier())
        {
            // get cached information
            boolean isShowAllDoc = isShowAllDoc(cont, company, fs);
            cont.put("DocCategory", nRealDocCategory);
            Project project = pp.getProject();
			// Only the presence of the parameter counts, not its value.
			boolean isDocHolder = fs.containsKey("isDocHolder");
			TreeRoot treeRoot = null;
			if(isDocHolder)
				treeRoot = project.getDocHoldingTreeRoot();
			else
				treeRoot = project.getTreeRoot();
            DisplayPreferences dp = TMWMUtil.getDisplayPreferences(cont);
            // A manager in a doc holder sees archived topics exactly when archived documents are
            // shown.
            if ((pp.isProjDocHolder() || pp.isCrossProjDocHolder()) && pp.canManage())
                dp.setTopicShowArchived(dp.getDocShowArchived());
            Topic pathTopic = pp.getDocHoldingTopic();
            int topicAttrIndex = fs == null ? -1 : fs.getInt("sort_topic", -1);
            ListSortInfo topicsSortInfo = SortUtil.makeSessionTopicListSortInfo(cont, session);

            /* provide full topic tree in project level */
            if (level == 1)
            {
				List topLevelTopics = project.getDocHoldingTreeRoot().getTreeNode(0).getChildrenValues();
                if (pp.isProjDocHolder()) {
                    TopicBase docTopicBase = (TopicBase)topLevelTopics.get(0);
                    Topic docTopic = topicIF.getTopic(company, docTopicBase.getTopicObjKey());
                    topLevelTopics = docTopic.getSubtopics();
                }
                if (topicAttrIndex >= 0)
                    topicsSortInfo.setList(project.getProjObjKey(), topLevelTopics, project.getProjUda(), topicAttrIndex);
                else
                    topicsSortInfo.setList(project.getProjObjKey(), topLevelTopics);
            }
            else if (pathTopic != null ) /* else use current topic tree */
            {
                if (topicAttrIndex >= 0)
                    topicsSortInfo.setList(pathTopic.getTopicObjKey(), pathTopic.getSubtopics(), project.getProjUda(), topicAttrIndex);
                else
                    topicsSortInfo.setList(pathTopic.getTopicObjKey(), pathTopic.getSubtopics());
            }

            cont.put("ViewProject", project);
            cont.put("ViewTopic", pathTopic);
            cont.put("ViewTask", pp.getTask());

            WorkPackage wp1 = null, wp2 = null;
            if (pathTopic != null )
                wp1 = pathTopic.getTopicBase();
            // The task is looked up in the tree first, and a failed node lookup is ignored. Then
            // the project's task list is tried. A positive key found in neither rejects the
            // request.
            int tkey1 = fs.getInt("tkey1", -1);
            if (tkey1 > 0) {
                // try loading task from tree node
                try { wp2 = (WorkPackage)treeRoot.getTreeNode(tkey1).getValue(); } catch (Exception e) { }
                // try loading task from list of all
                if (wp2 == null)
                    wp2 = project.getTaskByTaskObjKey(tkey1);
                // check wp
                if (wp2 == null)
                    throw new InvalidParameterServerException("invalid work package key");
            }

            // The path topic's work package is passed only when the path has no task.
            if (pp.getTask() == null && pathTopic != null) {
                computeTreeInfo(cont, company, pp, wp1, wp2, user, level, objKey, fs, nRealDocCategory);
            } else {
                computeTreeInfo(cont, company, pp, null, wp2, user, level, objKey, fs, nRealDocCategory);
            }
            // setting fs
            TMWMUtil.setFormSetting(cont, fs);

            // get document data (i.e. query documents)
            Map<Integer, Object> objKeyM2DocParentObjBase = new HashMap<Integer, Object>();
            // A cross-project doc holder always queries with category 0, whatever was pressed.
            List<Doc> docs = docIF.getDocs4DocManagement(company, user, pp, dp, objKey, isShowAllDoc, pp.isCrossProjDocHolder() ? 0 : nDocCategory, objKeyM2DocParentObjBase);

            /* do not list documents of type 6 */
            Iterator<Doc> it = docs.iterator();
            // Removal goes through the iterator, because removing from the list inside the loop
            // would throw ConcurrentModificationException.
            while (it.hasNext()) {
                Doc doc = it.next();
                if (doc.getDocType() == 6)
                    it.remove();
            }

            // This is decided before folder entries are added, so only real documents hide the
            // freeze button.
            if (docs.size() > 0)
                cont.put("notShowFreezeButton", "Y");

            if (isShowAllDoc) {
                Map<Integer, String> docLocationMap = docIF.getDocLocationMap(pp.getProject(), user.getResourceBundle(), docs, pp.isProjDocHolder());
                cont.put("docLocation", docLocationMap);
            }
            session.setAttribute(cont, domain.getDomainID(), "isDocHolder", "");

            // get document "folder" data
            if (!isShowAllDoc && (pp.isProjDocHolder() || pp.isCrossProjDocHolder())) {
                List<TopicBase> dirTopics = topicsSortInfo.getList();
                for(TopicBase dirTopicBase : dirTopics) {
                    if (user.isAdmin() || user.hasRole("doc_admin") || !pp.getProject().getProjBase().checkTopicAccess() || dirTopicBase.inAccessList(user)) {
                        // add doc to docs
                        Doc dirDoc = docIF.transformTopicBaseToDoc(company, dirTopicBase);
                        if (dirDoc != null && (dp.getDocShowArchived() || !dirDoc.isArchived()))
                            docs.add(dirDoc);
                    }
                }
            }

            // filter documents
            docs = docIF.filterDocs(pp, company, user, docs, dp.getDocShowArchived() || dp.getProjDocShowArchived());
            if (isDocBase)
            	docs = projectIF.prepareParametersForDocumentFilter(cont, fs, docIF.getDocBase(company).getProjBase(), docs);
            else
            	docs = projectIF.prepareParametersForDocumentFilter(cont, fs, project.getProjBase(), docs);
        	// Counts are taken before sorting and paging, so they cover the whole filtered list
        	// rather than one page.
        	Map<String, Integer> calculateResult = docIF.calculateDocs(docs, (List) cont.get("filteredDocsKey"));
            List<Integer> treeNodeKeyList = getTreeNodeKeyList(project, treeRoot);
            // sorting list
            ListSortInfo docListSortInfo = SortUtil.makeSessionDocListSortInfo(cont, session);
            // Unpaged mode sets the page size to the list length, so one page holds every
            // document. For the show-all project view the first call applies the ordering with the
            // tree node keys, and the second sets the page size.
            if (!isPage) {
            	if (!isDocBase && isShowAllDoc) {
            		docListSortInfo.setList(pp.getObjKey(), docs, project.getProjUda(), 3002, null, 5, treeNodeKeyList);
            		docListSortInfo.setList(pp.getObjKey(), docs, docs.size());
            		docs = docListSortInfo.getList();
            	} else {
            		// no paging
            		docListSortInfo.setList(pp.getObjKey(), docs, docs.size());
            		docs = docListSortInfo.getList();
            	}
                SortUtil.setDocListSortInfo(cont, session, docListSortInfo);
            } else {
                // With no sort_key and no page parameter the list is rebuilt with the configured
                // records per page. Otherwise the session sort info is reused and only its
                // attribute index and page number change.
                if (fs.getInt("sort_key", -1) < 0 && !fs.containsKey("page")) {
                	if (!isDocBase && isShowAllDoc) {
                		docListSortInfo.setList(pp.getObjKey(), docs, project.getProjUda(), 3002, null, 5, treeNodeKeyList);
                		docListSortInfo.setList(pp.getObjKey(), docs, app.getRecordsPerPage());
                		docs = docListSortInfo.getList();
                	} else {
                		docListSortInfo.setList(pp.getObjKey(), docs, app.getRecordsPerPage());
                		docs = docListSortInfo.getList();
                	}
                    SortUtil.setDocListSortInfo(cont, session, docListSortInfo);
                } else {
                    // -999 marks an absent parameter, and only present values go to the template.
                    int sdaSet = fs.getInt("sda_set", -999);
                    int udaSet = fs.getInt("uda_set", -999);
                    if (docListSortInfo != null) {
                        docListSortInfo.setAttrIndex(fs.getInt("sort_key", -1));
                        docListSortInfo.setPageNum(fs.getInt("page", -1));
                    }
                    docs = docListSortInfo.getList();
                    if (sdaSet > -999)
                        cont.put("sort_sda_set", sdaSet);
                    if (udaSet > -999)
                        cont.put("sort_uda_set", udaSet);
                    cont.put("is_sort_up", docListSortInfo.isSortedUp());
                    cont.put("attr_index", docListSortInfo.getAttrIndex());
                }
            }

        	cont.put("calculateResult", calculateResult);
            // set doc list in session
            docIF.setShowDocs(cont, session, docs);
            docIF.validateDocsSdaAndUda(company, project, docs);
            setDocStatusForKendoPage(cont, company, user, docs);
            // output to template
            cont.put("Docs", docs);
            docIF.genDocFlowParam(cont, company, pp, user, docs);
            // computeTreeInfo already ran with the original level. This override only changes the
            // level the template sees: 2 for category 999, 1 for any other pressed category.
            if (nRealDocCategory == 999 && bPressedDocCategory)
                level = 2;
            else if (bPressedDocCategory)
                level = 1;
            List<DocConfidentiality> docConfidentialityList = docSecurityIF.loadDocConfidentialities(null, company);
            cont.put("docConfidentialityList", docConfidentialityList);
            docIF.setPolicyEnvironment(cont, company, pp.getProject(), docConfidentialityList);
            
            cont.put("level", level);
            
            cont.put("objKey", objKey);
            cont.put("SelectedObjKey", objKey); 
            List<SdaDef> sdaDefs = udaIF.getSdaDefsBySdaSet(company, 0, 3);
            cont.put("sda_order", sdaDefs);
            if (project.getProjBase().isDocVersionEnabled()) {
            	cont.put("versionDefOfNoneKnowledgeType", docIF.getDocVersionDef(project, company, ""));
            }
        }
        else
        {
            List showTreeList = docIF.showMoveDocTreeList(pp,user);
            cont.put("allTopics", showTreeList);

            List<ProjDiInfo> allDiNameList = null;
            allDiNameList = projectIF.getProjDiInfo(company.getCompanyKey(), pp.getProjObjKey());
            // Only the first DI entry is used below. An empty list fails here with the original
            // IndexOutOfBoundsException.
            try{
            	allDiNameList.get(0).refreshTaskLabelData();
            }
            catch(IndexOutOfBoundsException e){
            	throw e;
            }

            String filed;
            
            int secondaryUniconstrNum=0;
            int thirdUniconstrNum=0;
            int fourthUniconstrNum=0;
            int fifthUniconstrNum=0;
            int sixthUniconstrNum=0;
            
            // These sizes are only placeholders. A used constraint replaces the array with the
            // split result, and its length becomes the count.
            String[] secondColumns = new String[3];
            String[] secondColumnsType = new String[3];
            String[] thirdColumns = new String[3];
            String[] fourthColumns = new String[3];
            String[] fifthColumns = new String[3];
            String[] sixthColumns = new String[3];
            // A unique constraint is a comma-separated list of UDA definition indexes. Each one is
            // trimmed, resolved to a name and stored as 1-based column i+1. For example, "3, 7"
            // gives two names and a count of 2. An empty or non-numeric token throws
            // NumberFormatException. Without a constraint the single task key index is resolved
            // and the count stays 0.
            if (allDiNameList.get(0).isSecondaryUdaUniConstUsed()) {
            	filed = allDiNameList.get(0).getUdaset2UniqueConstraint();
            	secondColumns = filed.split(",");
            	secondaryUniconstrNum = secondColumns.length;
            	for(int i=0; i<secondColumns.length;i++) {
            		secondColumns[i] = udaif.loadUdaDefNameOfUniqueConstraint(pp.getProjObjKey(), 2, Integer.valueOf(secondColumns[i].trim()));
            		allDiNameList.get(0).setUniqueConstraintColumns(i+1, secondColumns[i], 2);
            	}
            } else {
            	filed = allDiNameList.get(0).getSecondTaskKeyIndex();
            	filed = udaif.loadUdaDefNameOfUniqueConstraint(pp.getProjObjKey(), 2, Integer.valueOf(filed.trim()));
            	allDiNameList.get(0).setDefaultIndexColumns(filed, 2);
            }
            
            if (allDiNameList.get(0).isThirdUdaUniConstUsed()) {
            	filed = allDiNameList.get(0).getUdaset3UniqueConstraint();
            	thirdColumns = filed.split(",");
            	thirdUniconstrNum = thirdColumns.length;
            	for(int i=0; i<thirdColumns.length;i++) {
            		thirdColumns[i] = udaif.loadUdaDefNameOfUniqueConstraint(pp.getProjObjKey(), 3, Integer.valueOf(thirdColumns[i].trim()));
            		allDiNameList.get(0).setUniqueConstraintColumns(i+1, thirdColumns[i], 3);
            	}
            } else {
            	filed = allDiNameList.get(0).getThirdTaskKeyIndex();
            	filed = udaif.loadUdaDefNameOfUniqueConstraint(pp.getProjObjKey(), 3, Integer.valueOf(filed.trim()));
            	allDiNameList.get(0).setDefaultIndexColumns(filed, 3);
            }
            
            if (allDiNameList.get(0).isFourthUdaUniConstUsed()) {
            	filed = allDiNameList.get(0).getUdaset4UniqueConstraint();
            	fourthColumns = filed.split(",");
            	fourthUniconstrNum = fourthColumns.length;
            	for(int i=0; i<fourthColumns.length;i++) {
            		fourthColumns[i] = udaif.loadUdaDefNameOfUniqueConstraint(pp.getProjObjKey(), 4, Integer.valueOf(fourthColumns[i].trim()));
            		allDiNameList.get(0).setUniqueConstraintColumns(i+1, fourthColumns[i], 4);
            	}
            	
            } else {
            	filed = allDiNameList.get(0).getFourthTaskKeyIndex();
            	filed = udaif.loadUdaDefNameOfUniqueConstraint(pp.getProjObjKey(), 4, Integer.valueOf(filed.trim()));
            	allDiNameList.get(0).setDefaultIndexColumns(filed, 4);
            }

            // The fifth level maps to UDA set 6 and the sixth to set 7, matching the docCategory
            // values above.
            if (allDiNameList.get(0).isFifthUdaUniConstUsed()) {
            	filed = allDiNameList.get(0).getUdaset6UniqueConstraint();
            	fifthColumns = filed.split(",");
            	fifthUniconstrNum = fifthColumns.length;
            	for(int i=0; i<fifthColumns.length;i++) {
            		fifthColumns[i] = udaif.loadUdaDefNameOfUniqueConstraint(pp.getProjObjKey(), 6, Integer.valueOf(fifthColumns[i].trim()));
            		allDiNameList.get(0).setUniqueConstraintColumns(i+1, fifthColumns[i], 6);
            	}
            	
            } else {
            	filed = allDiNameList.get(0).getFifthTaskKeyIndex();
            	filed = udaif.loadUdaDefNameOfUniqueConstraint(pp.getProjObjKey(), 6, Integer.valueOf(filed.trim()));
            	allDiNameList.get(0).setDefaultIndexColumns(filed, 6);
            }

            if (allDiNameList.get(0).isSixthUdaUniConstUsed()) {
            	filed = allDiNameList.get(0).getUdaset7UniqueConstraint();
            	sixthColumns = filed.split(",");
            	sixthUniconstrNum = sixthColumns.length;
            	for(int i=0; i<sixthColumns.length;i++) {
            		sixthColumns[i] = udaif.loadUdaDefNameOfUniqueConstraint(pp.getProjObjKey(), 7, Integer.valueOf(sixthColumns[i].trim()));
            		allDiNameList.get(0).setUniqueConstraintColumns(i+1, sixthColumns[i], 7);
            	}
            	
            } else {
            	filed = allDiNameList.get(0).getSixthTaskKeyIndex();
            	filed = udaif.loadUdaDefNameOfUniqueConstraint(pp.getProjObjKey(), 7, Integer.valueOf(filed.trim()));
            	allDiNameList.get(0).setDefaultIndexColumns(filed, 7);
            }

            cont.put("secondaryUniconstrNum", secondaryUniconstrNum);
            cont.put("thirdUniconstrNum", thirdUniconstrNum);
            cont.put("fourthUniconstrNum", fourthUniconstrNum);
            cont.put("fifthUniconstrNum", fifthUniconstrNum);
            cont.put("sixthUniconstrNum", sixthUniconstrNum);

            cont.put("allDiNameList", allDiNameList);
            cont.put("Project", pp);
        }

		// Expansion needs the parameter both present and true.
		boolean directExpand = fs.containsKey("directExpand") && fs.getBool("directExpand");
		if(directExpand) {
			int dkey = fs.getInt("dkey", -1);
			Doc doc = docIF.getDoc(company, dkey);
			Project project = pp.getProject();
        
			UserProjRole upr = null; 
			// Any failure while finding the user's project role is treated as having no role.
			try{
				upr = project.getProjTeam().getUserProjRole(user.getUserID());
			}catch (Exception e){
			       
			}
			boolean isProjectAdmin = false;
			if(upr != null && (upr.canAdmin() || upr.canManage())){
			    isProjectAdmin = true;
			}
			
			// Reading the document requires super_user, an admin or manage project role, or
			// membership in the document's access list.
			if(!user.hasRole("super_user") && !isProjectAdmin && !doc.inAccessList(user))              
			    throw new AccessViolationServerException("user: " + user.getUserID() + " can not read doc: " + doc.getDocObjKey());
			
            // When the parent object type is 6, the expand key moves to the parent object.
            if (docIF.getDoc(company, dkey).getParentObjType() == 6)
                dkey = docIF.getDoc(company, dkey).getParentObjKey();
			cont.put("dkey", dkey);
		}

		cont.put("companyKey", company.getCompanyKey());
		cont.put("userKey", user.getUserKey());
        getDocManagementMenu(cont);

        // setting fs
        TMWMUtil.setFormSetting(cont, fs);
        // The document base menu takes precedence over the two-tier view.
        if (isDocBase)
            TMWMUtil.setDisplay(cont, null, "doc_base_menu_new", "pd_folder_management_k");
        else if(pp.getProject().getProjBase().isNonSPTwoTier())
            TMWMUtil.setDisplay(cont, null, "pd_folder_management", "pd_folder_management_k");
        else 	
            TMWMUtil.setDisplay(cont, null, "pd_management", "pd_management");
    }



    /**
     * Stores the UDA set for the template and forwards to the pd_management request.
     */
    private void diAttachments(WebContext cont, int udaSet) throws ServerException, SkipTemplateException {

        // cache uda index
        cont.put("initial_uda_set", udaSet);

        rm.forwardRequest(cont, "pd_management");
    }

}
