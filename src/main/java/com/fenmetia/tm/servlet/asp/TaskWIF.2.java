/*
 * Builds the template context for the task pages: it resolves a task from request parameters, or
 * from the WBS parent of a document or photo, checks the user's access, and fills the WebContext
 * with lists, maps and flags before choosing a template through TMWMUtil.setDisplay. Tree
 * expansion state is kept in the VirtualSession under the current domain ID as two lists of
 * stringified work-package keys. viewTask calls computeTreeInfo, which reads and updates those
 * lists from the request and then hands them to cacheHierarchyTreeInfo to write back.
 * viewTaskDocsSummary and viewTaskPhotosSummary share one pattern for the document and photo
 * summary fragments.
 */
package com.fenmetia.tm.servlet.asp;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.InvalidParameterServerException;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.servlet.RequestDispatchManager;
import com.fenmetia.framework.servlet.VirtualSession;
import com.fenmetia.tm.app.Application;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Doc;
import com.fenmetia.tm.data.Domain;
import com.fenmetia.tm.data.ListSortInfo;
import com.fenmetia.tm.data.Photo;
import com.fenmetia.tm.data.ProjAttribute;
import com.fenmetia.tm.data.ProjFilter;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.SPTaskBase;
import com.fenmetia.tm.data.ScheduleDraft;
import com.fenmetia.tm.data.Task;
import com.fenmetia.tm.data.TaskBase;
import com.fenmetia.tm.data.TopicBase;
import com.fenmetia.tm.data.TreeNode;
import com.fenmetia.tm.data.TreeRoot;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.WorkPackage;
import com.fenmetia.tm.server.DocIF;
import com.fenmetia.tm.server.DocSecurityIF;
import com.fenmetia.tm.server.KnowledgeIF;
import com.fenmetia.tm.server.ObjIFImpl;
import com.fenmetia.tm.server.ProjectIF;
import com.fenmetia.tm.server.ProjectPath;
import com.fenmetia.tm.server.SPProjIF;
import com.fenmetia.tm.server.TaskAccessServerException;
import com.fenmetia.tm.server.TaskFlowIF;
import com.fenmetia.tm.server.TaskIF;
import com.fenmetia.tm.server.TopicIF;
import com.fenmetia.tm.servlet.TMWMUtil;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Controller;
import org.webmacro.servlet.WebContext;

@Controller
public class TaskWIF {

	@Autowired private Application app;
	/**
	 * Every session read and write in this class passes the domain ID from TMWMUtil.getDomain, so
	 * tree state and expand level are kept apart per domain.
	 */
	@Autowired private VirtualSession session;
	@Autowired @Qualifier("ASP") private RequestDispatchManager rm;

	@Autowired private TaskIF taskIF = null;
	@Autowired private ProjectIF projectIF = null;		
	/**
	 * Two TaskFlowIF fields are injected: this one is called with the task base and the listed
	 * work packages, while taskFlowIF below is used for schedule-draft process instances and for
	 * the in-charge check on the whole Task.
	 */
	@Autowired private TaskFlowIF _taskFlowIF =null;
	
	@Autowired private TopicIF _topicIF = null;
	@Autowired private DocIF _docIF = null;
	@Autowired private SPProjIF _spProjIF = null;
    @Autowired private DocSecurityIF _docSecurityIF = null;	
	@Autowired private KnowledgeIF knowledgeIF;
	@Autowired private TaskFlowIF taskFlowIF;
	
	/**
	 * Updates the two session key lists for one request and builds the tree node list. The focused
	 * work package is the task base when the project is two-tier and has a task, otherwise the
	 * topic base, otherwise null. wp1 is the node the user toggled. Keys are stored as Strings, so
	 * every contains and remove call depends on the String.valueOf form.
	 */
	private void computeTreeInfo(WebContext cont, Company company, ProjectPath pp, WorkPackage wp1, User user, int level, int objKey, FormSetting fs, int udaSet) throws ServerException{
		   String domainID=TMWMUtil.getDomain(cont).getDomainID();
		   Project project=pp.getProject();
		   TreeRoot treeRoot =project.getTreeRoot();
		   WorkPackage wp =null;
		   if (pp.getProject().getProjBase().isTwoTier() && pp.getTask() !=null) {
		       wp=pp.getTask().getTaskBase();
		   }
		   else if (pp.getTopic() !=null) {
		       wp=pp.getTopic().getTopicBase();
		   }
		   boolean isPureDetailNoExpand=false;
		   boolean showsAllWorkPackage=false;
		   boolean isDetailWpExpand=true;
		   // Missing session lists start empty, so a first visit builds the tree with nothing
		   // expanded.
		   List tkey1List=(List)session.getAttribute(cont,domainID, "tkey1List");
		   if (tkey1List==null)
		       tkey1List=new ArrayList();
		   List tkey2List=(List)session.getAttribute(cont,domainID, "tkey2List");
           if (tkey2List==null)
               tkey2List=new ArrayList(); 
           // checkCmdExtends runs before any list change, so whatever it does with the request
           // settings is in effect for the steps below.
           if (fs!=null) {
               checkCmdExtends(cont, fs, domainID);
           }
           // Toggle rule for the clicked node: a key in tkey1List is removed, a key in tkey2List
           // is removed and also blocks the focus re-add further down, and any other key is added
           // to tkey1List. For example, clicking key 57 when neither list holds "57" adds "57" to
           // tkey1List.
           if (wp1 !=null) {
               if (tkey1List.contains(String.valueOf(wp1.getWorkPackageKey())))
                   tkey1List.remove(String.valueOf(wp1.getWorkPackageKey()));
               else if (tkey2List.contains(String.valueOf(wp1.getWorkPackageKey()))) {
                   tkey2List.remove(String.valueOf(wp1.getWorkPackageKey()));
                   isDetailWpExpand=false;
               }
               else
                   tkey1List.add(String.valueOf(wp1.getWorkPackageKey()));
           } 
           // handle the previous work package when it is not a sibling of the current one:
           // keep it expanded if it has children
           if (!tkey2List.isEmpty() && null != wp) {
           		// The first element of tkey2List is read as the previously focused key; parseInt
           		// depends on the list holding only stringified integers.
           		int previousObjKey = Integer.parseInt((String)tkey2List.get(0));		
           		WorkPackage previousWorkPackage = null; 
           		// The tree lookup can throw, for example when no node exists for the key, so any
           		// exception is dropped and the project's task lookup is tried next.
           		try {
           			previousWorkPackage = (WorkPackage)treeRoot.getTreeNode(previousObjKey).getValue(); 
           		}catch(Exception e){
           		}
           		
           		if(null == previousWorkPackage)
           			previousWorkPackage = pp.getProject().getTaskByTaskObjKey(previousObjKey);	
           			
           		if(null != previousWorkPackage){
	           		// Runs only when the previous and the current work package have different
	           		// parents; siblings share one expansion context and need no extra step.
	           		if(previousWorkPackage.getWorkPackageParentKey() != wp.getWorkPackageParentKey()){
	           			boolean doesPreviousObjHasChildren = false;
	           			// The casts treat base type 2 as a topic base, which has children if it
	           			// holds topics or tasks, and type 3 as a task base, which has children if
	           			// it holds tasks; any other type leaves the flag false.
	           			switch (ObjIFImpl.getObjBaseType(previousWorkPackage)) {
	           				case 2:
	           					TopicBase tp = (TopicBase)previousWorkPackage;
	           				
	           					if(null != tp)
	           						doesPreviousObjHasChildren = tp.hasTopic() || tp.hasTask();
	           				break;
	           			
	           				case 3:
	           					TaskBase tkb = (TaskBase)previousWorkPackage;
	           					if(null != tkb)
	           						doesPreviousObjHasChildren = tkb.hasTask();
	           				break;
	           			   default:
	           				break;
	           			}
	           			if (doesPreviousObjHasChildren){
	           				tkey1List.add(String.valueOf(previousObjKey));
	           			}
	           			
	           		}
           		}
           }
           
           if (fs!=null) {
               // A request carrying "tkey" makes the focused package the single entry of
               // tkey2List, unless the toggle above just removed it from that list.
               if (fs.containsKey("tkey") && isDetailWpExpand && null != wp) {
                   tkey2List.clear();
                   tkey2List.add(String.valueOf(wp.getWorkPackageKey()));
               }
           }
           if (wp !=null) {
               // A key present in both lists is dropped from tkey1List, so the focused node is
               // tracked only through tkey2List.
               if ( tkey1List.contains(""+ wp.getWorkPackageKey())&& tkey2List.contains(""+ wp.getWorkPackageKey()))
                   tkey1List.remove(String.valueOf(wp.getWorkPackageKey()));
           }
           //when click "hasSubOnFocus",clear tkey2List
           if (fs!=null) {
               // This runs after the previous step, so a focused key that was in both lists ends
               // up in neither list.
               if (fs.containsKey("hasSubOnFocus")) {
                   tkey2List.clear();
               }
           }
           // expand the path down to the current work package
           if (wp !=null && fs!=null) {
               if (fs.containsKey("directExpand")) {
                   // With "directExpand", the key of every node in the chain returned for the
                   // focused package is added to tkey1List unless either list already holds it.
                   List parentKeyList=treeRoot.getTreeNodeChain(wp.getWorkPackageKey());
                   for (Iterator iter=parentKeyList.iterator(); iter.hasNext(); ) {
                       TreeNode currentNode =(TreeNode)iter.next();
                       int parentKey =currentNode.getNodeKey();
                       if (!tkey1List.contains(
                           String.valueOf(parentKey))
                           &&!tkey2List.contains(
                               String.valueOf(parentKey))) {
                           tkey1List.add(
                               String.valueOf(parentKey));
                       }
                   }
               }
           }
           
        // The same list objects go to the context, to getTreeNodeList and then to the session, so
        // all three see the final state.
        cont.put("tkey1List", tkey1List);
        cont.put("tkey2List", tkey2List);
 
		cont.put("objSeqNoMap", project.getWbsCodeMap());
		// Both flag arguments are always false here and the filter string is empty.
		List treeList=projectIF.getTreeNodeList(company,pp, tkey1List, tkey2List, isPureDetailNoExpand,
            showsAllWorkPackage, "", user);
        // level and objKey are turned into strings before caching.
        cacheHierarchyTreeInfo(cont, project, String.valueOf(level), String.valueOf(objKey), tkey1List, tkey2List, treeList);
	}
	
	
    /**
     * Writes the project, level, selected key, both key lists and the built tree list under the
     * domain ID, then forwards to the cache-hierarchy view.
     */
    private void cacheHierarchyTreeInfo(WebContext cont,Project ViewProject ,String level, String objKey, List tkey1List, List tkey2List, List treeList){
     String domainID=TMWMUtil.getDomain(cont).getDomainID();
        session.setAttribute(cont, domainID,"ViewProject", ViewProject);
        session.setAttribute(cont, domainID,"level", level);
        session.setAttribute(cont, domainID,"SelectedObjKey", objKey);
        session.setAttribute(cont, domainID,"tkey1List", tkey1List);
        session.setAttribute(cont, domainID,"tkey2List", tkey2List);
        session.setAttribute(cont, domainID,"treeList", treeList);
        
        // Exceptions from the forward are ignored; the session attributes are already written by
        // then, and the caller's page build goes on.
        try {
            rm.forwardRequest(cont, "p_get_cache_hierarchy_tree_info");
        }
        catch (Exception e) {
        }
    }
    
	/**
	 * Builds the task documents fragment for the "taskObjKey" request value. -1 is the default and
	 * signals a missing key. The access check runs before anything is put in the context.
	 */
	private void viewTaskDocsSummary(WebContext cont) throws ServerException{
		Company company = TMWMUtil.getCompany(cont);
		FormSetting fs = TMWMUtil.newFormSetting(cont);
		User user = TMWMUtil.getUser(cont);
		int taskObjKey = fs.getInt("taskObjKey", -1);
		if (taskObjKey == -1)
			throw new ServerException("View Task Docs failed : Task key not found! ") ;
		Task task = taskIF.getTask(company, taskObjKey);
		ProjectPath pp = new ProjectPath(company, user, task);
		Project project = projectIF.getProject(company, task.getTaskBase().getProjObjKey());
		if (!taskIF.checkTaskAccessPermissionForTask(company, user, project, task.getTaskBase()))
			throw new TaskAccessServerException();
        ProjAttribute docProjAttributes = project.getProjAttribute();
        
        // The same confidentiality list is passed to setPolicyEnvironment and exposed to the
        // template.
        List docConfidentialityList = _docSecurityIF.loadDocConfidentialities(null, company);
        _docIF.setPolicyEnvironment(cont, company, project, docConfidentialityList);
		
		cont.put("taskBase", task.getTaskBase());
        cont.put("udaSet", task.getTaskBase().getUdaSet());
		cont.put("ProjectPath", pp);
		cont.put("docProjAttrs", docProjAttributes);
        cont.put("docConfidentialityList", docConfidentialityList);
        cont.put("isTaskDetail", true);
        cont.put("ajaxPage", true);

		TMWMUtil.setFormSetting(cont, fs);
		TMWMUtil.setDisplay(cont, null, null,"p_view_task_document" );
	}
	
	/**
	 * Same steps as the document summary, plus the company and user keys in the context, rendered
	 * with the photo template.
	 */
	private void viewTaskPhotosSummary(WebContext cont) throws ServerException{
		Company company = TMWMUtil.getCompany(cont);
		FormSetting fs = TMWMUtil.newFormSetting(cont);
		User user = TMWMUtil.getUser(cont);
		int taskObjKey = fs.getInt("taskObjKey", -1);
		if (taskObjKey == -1)
			throw new ServerException("View Task Photos failed : Task key not found! ") ;
		Task task = taskIF.getTask(company, taskObjKey);
		ProjectPath pp = new ProjectPath(company, user, task);
		Project project = projectIF.getProject(company, task.getTaskBase().getProjObjKey());
		if (!taskIF.checkTaskAccessPermissionForTask(company, user, project, task.getTaskBase()))
			throw new TaskAccessServerException();
        ProjAttribute docProjAttributes = project.getProjAttribute();
        
        List docConfidentialityList = _docSecurityIF.loadDocConfidentialities(null, company);
        _docIF.setPolicyEnvironment(cont, company, project, docConfidentialityList);
		
		cont.put("taskBase", task.getTaskBase());
        cont.put("udaSet", task.getTaskBase().getUdaSet());
		cont.put("ProjectPath", pp);
		cont.put("docProjAttrs", docProjAttributes);
        cont.put("docConfidentialityList", docConfidentialityList);
        cont.put("isTaskDetail", true);
        cont.put("ajaxPage", true);
        cont.put("companyKey", company.getCompanyKey());
	    cont.put("userKey", user.getUserKey());

		TMWMUtil.setFormSetting(cont, fs);
		TMWMUtil.setDisplay(cont, null, null,"p_view_task_photo" );
	}
	
	/**
	 * viewTask - Default View Task, Show the first level taskList.
	 * @param cont
	 * @throws ServerException
	 */
    private void viewTask(WebContext cont) throws ServerException { 
        // Main task view: resolves the task, updates the tree, builds the child list for udaSet 0,
        // adds document, subteam and schedule-draft data, then picks one of three templates.
        Company company = TMWMUtil.getCompany(cont);
        Domain domain = TMWMUtil.getDomain(cont);
        User user = TMWMUtil.getUser(cont);
        FormSetting fs = new FormSetting(cont.getRequest());
        Task task = null;
        
        // When the request comes from a project document or photo, the task is that object's WBS
        // parent; otherwise taskIF.computeTask derives it from the request and session.
        if (fs.containsKey("isFromProjDoc")) {
            int docObjKey = fs.getInt("docObjKey", -1);
            Doc doc = _docIF.getDoc(company, docObjKey);
            int docWBSParentTaskObjKey = doc.getDocWBSParentObjKey();
            task = taskIF.getTask(company, docWBSParentTaskObjKey);
        }
        else if (fs.containsKey("isFromProjPhoto")) {
            int photoObjKey = fs.getInt("photoObjKey", -1);
            Photo photo = _docIF.getPhoto(company, photoObjKey);
            int photoWBSParentTaskObjKey = photo.getPhotoWBSParentObjKey();
            task = taskIF.getTask(company, photoWBSParentTaskObjKey);
        }
        else {
            task = taskIF.computeTask(cont, session, fs);
        }        
        // compute projectPath
        ProjectPath pp = taskIF.computeProjectPath(cont, session, task, true);
        cont.put("pp", pp);
        Project project = pp.getProject();
        int udaSet = task.getTaskBase().getUdaSet();
        TreeRoot treeRoot =project.getTreeRoot();
        DisplayPreferences dp = TMWMUtil.getDisplayPreferences(cont);
        boolean taskFlowEnabled = project.getProjBase().isTaskFlowEnabled(udaSet);
        boolean isInCharge = _taskFlowIF.isInChargeOfTheObject(project, user, task.getTaskBase(), false);
        
        // check access right
        if (!taskIF.checkTaskAccessPermissionForTask(company, user, project, task.getTaskBase())) 
            throw new TaskAccessServerException();

        // Tree Info:
        int objKey = fs.getInt("objKey", task.getTaskObjKey());
        int selectedObjKey = objKey;
        int level = fs.getInt("level", 3);

        String menuTag = computeMenuTag(udaSet);

        cacheProjMenu(cont, menuTag);

        // cache TreeInfo for Display
        // find the object ancestor key
        if(udaSet != 0){
            pp.setUDA234Task(cont, session, udaSet, task, true);
        }
        if(udaSet != 0){
            selectedObjKey = task.getTaskBase().getParentObjKey();        
            if(pp.getProjObjKey() == selectedObjKey)
                level = 1;
            else if(pp.getTopic() != null && pp.getTopic().getTopicObjKey() == selectedObjKey)
                level = 2;
            else if(pp.getTask() != null && pp.getTask().getTaskObjKey() == selectedObjKey)
                level = 3;
        }
        // get workpackage 
        int tkey1 = fs.getInt("tkey1",-1);
        WorkPackage wp1 = null;
        if (tkey1 > 0) {
            try {
                wp1 = (WorkPackage)treeRoot.getTreeNode(tkey1).getValue();
            }
            catch (Exception e) {
                wp1 = null;
            }
            if (wp1 == null) {
                wp1 = project.getTaskByTaskObjKey(tkey1);
            }
            if (wp1 == null) {
                throw new InvalidParameterServerException("invalid work package key");
            }
        }
        computeTreeInfo(cont, company, pp, wp1, user, level, selectedObjKey, fs, udaSet); 

        // expandLevel stays 4 unless the project is two-tier. There, a request value is taken as
        // given, while a session value is kept only if it is 3 or 4 and otherwise reset to 4. The
        // result is saved to the session and written into the request settings as a string.
        Integer expandLevel = 4;

        if(project.getProjBase().isTwoTier()){
            if(!fs.containsKey("expand_level")){
                expandLevel = (Integer)session.getAttribute(cont, domain.getDomainID(), "expand_level");
                if(expandLevel == null)
                    expandLevel = 4;
                else if(expandLevel.intValue() != 3 && expandLevel.intValue() != 4)
                    expandLevel = 4;
            }
            else{
                expandLevel = fs.getInt("expand_level", 4);
            }
            session.setAttribute(cont, domain.getDomainID(), "expand_level", expandLevel);
            fs.put("expand_level", expandLevel.toString());
        }

        // Get Task List:
        ProjFilter savedProjectFilter = projectIF.prepareParametersForFilter(cont, fs, project.getProjBase(), udaSet);

        ListSortInfo listSortInfo = null;

        // sorting attribute
        if (udaSet == 0) {
            listSortInfo = SortUtil.makeSessionTaskListSortInfo(cont, session);
            // A sort or page request reuses the session list and only changes the attribute index
            // and page, each -1 when absent.
            if (fs.containsKey("sort_task") || fs.containsKey("page")) { // ListContext
                listSortInfo.setAttrIndex(fs.getInt("sort_task", -1));
                listSortInfo.setPageNum(fs.getInt("page", -1));
            }
            else { // New List
                List originalTaskList = new ArrayList();
                // Expand level 4 lists the task's direct child task bases that are visible to the
                // user; access-list checking applies only when the project checks task access and
                // the user's role cannot manage. Expand level 3 loads the package list for the
                // task key, and any other value leaves the list empty before filtering.
                if(expandLevel.intValue() == 4){
                    boolean canManage = projectIF.computeUserProjRole(project, user).canManage();
                    boolean isTaskCheckAccessList = (project.getProjBase().checkTaskAccess() && !canManage) ? true : false;
                    for(TaskBase childTaskBase : task.getTasks()){
                        if(_topicIF.isWorkPackageVisible(user, childTaskBase, true, isTaskCheckAccessList, dp.getTopicShowArchived(), dp.getTaskShowArchived(), true))
                            originalTaskList.add(childTaskBase);
                    }
                }
                else if(expandLevel.intValue() == 3){
                    originalTaskList = _topicIF.getAllSpecWorkPackage(project, user, false, task.getTaskObjKey(), dp.getTopicShowArchived(), dp.getTaskShowArchived(), false, true);                    
                }
                originalTaskList = projectIF.filterByTaskFilter(company, user, project.getProjBase(), udaSet, savedProjectFilter, originalTaskList);

                listSortInfo.setProjUda(project.getProjUda());
                listSortInfo.setProjSda(project.getProjSda());
                listSortInfo.setUdaSet(udaSet);
                // The list is stored with objKey and the application's records-per-page setting,
                // which drive paging on later requests.
                listSortInfo.setList(objKey, originalTaskList, app.getRecordsPerPage());                
            }
            if (listSortInfo != null) {
                List resultWpList = listSortInfo.getList();
                if (taskFlowEnabled) {
                    List isInChargeList = _taskFlowIF.getIsInChargeList(project, user, resultWpList);
                    cont.put("isInChargeList", isInChargeList);
                }                
                // map the SP task bases of the listed work packages by task key
                Map spTaskMap = new HashMap();
                if (pp.isSPProject() && (udaSet == 0)) {
                    for (Iterator iter = resultWpList.iterator(); iter.hasNext(); ) {
                        WorkPackage wp = (WorkPackage) iter.next();
                        SPTaskBase spTaskBase = _spProjIF.getSPTask(wp.getWorkPackageKey(), company.getCompanyKey(), pp.getProjVersion());
                        spTaskMap.put(spTaskBase.getTaskObjKey(), spTaskBase);
                    }
                }
                cont.put("spTaskMap", spTaskMap);
            }
        }


        // The filtered list is the one passed to the flow, show and location calls.
        List docs =_docIF.filterDocs(pp, company, user, task.getDocs(), true); 
        _docIF.genDocFlowParam(cont, company, pp, user, docs);
        _docIF.setShowDoc(company, project, task.getTaskObjKey(), docs, cont, session, fs);
        
        // only need ProjAttribute now
        Project docProj = _docIF.getDocBase(company);
        ProjAttribute docProjAttribute = docProj.getProjAttribute();
        cont.put("docProjAttrs", docProjAttribute);
        
        // The task's own subteam string is always included; listed children are added by key, and
        // the cast assumes each listed entry is a TaskBase.
        Map subteamStringMap = new HashMap();
        subteamStringMap.put(task.getTaskObjKey(), taskIF.getSubteamString(project, task.getTaskBase()));
        if (listSortInfo != null) {
            List resultWpList = listSortInfo.getList();
            for (Iterator iter = resultWpList.iterator(); iter.hasNext(); ) {
                TaskBase childTaskBase = (TaskBase) iter.next();
                subteamStringMap.put(childTaskBase.getTaskObjKey(), taskIF.getSubteamString(project, childTaskBase));
            }
        }
        cont.put("subteamStringMap", subteamStringMap);
        
        // Any attached document marked "Y" for restricting the actual date turns the flag off.
        // This loop reads the task's unfiltered documents, not the filtered list.
        boolean canSetActualDate = true;
        for(Iterator it4=task.getDocs().iterator(); it4.hasNext(); ){
            Doc d = (Doc)it4.next();
            if(d.getRestrictActualDate().equals("Y"))
                canSetActualDate = false;
        }
        cont.put("canSetActualDate", canSetActualDate);
                
        if (pp.isSPProject() && (task.getTaskBase() instanceof SPTaskBase)) { 
            SPTaskBase sptb = (SPTaskBase) task.getTaskBase();
            cont.put("spTaskBase", sptb);
        }
        // The path list for data-item levels is put in the context only for a non-zero udaSet and
        // only when the lookup returns a list.
        if(udaSet != 0){
            List listPathTextForUDA234 = taskIF.get234PathOf234TaskOrParentKeyOfDoc(company, task.getTaskBase().getTaskObjKey());        
            if(listPathTextForUDA234 != null){
                cont.put("PathTextForUDA234", listPathTextForUDA234);
            }
        }
        List docConfidentialityList = _docSecurityIF.loadDocConfidentialities(null, company);
        cont.put("docConfidentialityList", docConfidentialityList);
        _docIF.setPolicyEnvironment(cont, company, project, docConfidentialityList);
        CtuResourceBundle rb = user.getResourceBundle();
        Map docLocation = _docIF.getDocLocationMap(pp.getProject(), rb, docs, pp.isProjDocHolder());
        cont.put("mapTabId", fs.getValue("mapTabId"));
        cont.put("docLocation", docLocation);
        cont.put("ViewTask", task);
        cont.put("IsInCharge", isInCharge);
        cont.put("ViewProject", project);
        cont.put("level",  level);
        cont.put("objKey", task.getTaskObjKey());
        cont.put("SelectedObjKey" , selectedObjKey);
        cont.put("SelectedUdaSet", udaSet);
        cont.put("uda_set", udaSet);  
        cont.put("KnowledgeRoot", knowledgeIF.getKnowledgeRoot(company));

        // The draft and its process instance are exposed only when a current schedule draft
        // exists.
        ScheduleDraft scheduleDraft = taskIF.getCurrentScheduleDraft(company.getCompanyKey(), project.getProjObjKey());
        if(scheduleDraft !=null) {
            cont.put("scheduleDraft", scheduleDraft);
            cont.put("sdProcessInstance" ,taskFlowIF.loadProcessInstance(company.getCompanyKey(), scheduleDraft.getProcessInstanceKey()));
         }
        cont.put("isInChargeOfTheObject",taskFlowIF.isInChargeOfTheObject(project, user, task, false));
        List allScheduleDrafts = taskIF.loadScheduleDrafts(company.getCompanyKey(), project.getProjObjKey());
        // versionType is 0 when the project has more than one schedule draft and -1 otherwise; for
        // example, 2 drafts give 0 and 1 draft gives -1.
        cont.put("versionType",allScheduleDrafts.size() > 1 ? 0 : -1);
        
        // The settings are stored after "expand_level" was written into them, so the template sees
        // the resolved level.
        TMWMUtil.setFormSetting(cont, fs);
        // Non-SP two-tier projects use the task template for udaSet 0 and the data-items template
        // for other sets; all other projects use the generic task view.
        if (project.getProjBase().isNonSPTwoTier()) {
            cont.put("isShowArchived", task.getTaskBase().isArchived());
            // Normal or Data items template
            if(udaSet == 0){
                TMWMUtil.setDisplay(cont, null, menuTag,"p_view_task0_k" );
            }
            else{
                String DiLabel = project.getProjBase().getTaskLabel(udaSet);
                // A blank configured label falls back to the resource key "wm.label.task_level_"
                // plus the set; for example, udaSet 2 reads "wm.label.task_level_2".
                if(DiLabel.trim().isEmpty())
                    DiLabel = rb.getString("wm.label.task_level_"+udaSet);
                cont.put("DiLabel", DiLabel);
                TMWMUtil.setDisplay(cont, null, menuTag,"p_view_data_items" );
            }
        } else {
            TMWMUtil.setDisplay(cont, null, menuTag, "p_view_task");
        }
    }

}
