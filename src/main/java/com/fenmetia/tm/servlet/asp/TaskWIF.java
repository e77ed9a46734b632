package com.fenmetia.tm.servlet.asp;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.servlet.ProcessRequest;
import com.fenmetia.framework.servlet.RequestDispatchManager;
import com.fenmetia.framework.servlet.SkipTemplateException;
import com.fenmetia.framework.servlet.VirtualSession;
import com.fenmetia.tm.app.Application;
import com.fenmetia.tm.db.GenKey;
import com.fenmetia.tm.server.CompanyIF;
import com.fenmetia.tm.server.DocIF;
import com.fenmetia.tm.server.DocSecurityIF;
import com.fenmetia.tm.server.GanttIF;
import com.fenmetia.tm.server.IterationIF;
import com.fenmetia.tm.server.KnowledgeIF;
import com.fenmetia.tm.server.LicenseIF;
import com.fenmetia.tm.server.MarsIF;
import com.fenmetia.tm.server.NotifierIF;
import com.fenmetia.tm.server.ObjIF;
import com.fenmetia.tm.server.ProjectIF;
import com.fenmetia.tm.server.ResourceIF;
import com.fenmetia.tm.server.SPProjIF;
import com.fenmetia.tm.server.TaskFlowIF;
import com.fenmetia.tm.server.TaskIF;
import com.fenmetia.tm.server.TopicIF;
import com.fenmetia.tm.server.TriggerIF;
import com.fenmetia.tm.server.UdaIF;
import com.fenmetia.tm.server.UserIF;
import com.fenmetia.tm.server.WorkItemIF;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Controller;
import com.fenmetia.framework.common.AccessViolationServerException;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.InvalidParameterServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.license.LicenseKey;
import com.fenmetia.framework.servlet.FormBean;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.app.AppConstants;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Doc;
import com.fenmetia.tm.data.Domain;
import com.fenmetia.tm.data.Issue;
import com.fenmetia.tm.data.KnowledgeRoot;
import com.fenmetia.tm.data.ListSortInfo;
import com.fenmetia.tm.data.Photo;
import com.fenmetia.tm.data.ProcessCounterSign;
import com.fenmetia.tm.data.ProcessInstance;
import com.fenmetia.tm.data.ProjAttribute;
import com.fenmetia.tm.data.ProjAttributeDef;
import com.fenmetia.tm.data.ProjBia;
import com.fenmetia.tm.data.ProjFilter;
import com.fenmetia.tm.data.ProjMember;
import com.fenmetia.tm.data.ProjProcess;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.ProjectBase;
import com.fenmetia.tm.data.SPTaskBase;
import com.fenmetia.tm.data.ScheduleDraft;
import com.fenmetia.tm.data.State;
import com.fenmetia.tm.data.StateDef;
import com.fenmetia.tm.data.StateInstance;
import com.fenmetia.tm.data.Task;
import com.fenmetia.tm.data.TaskBase;
import com.fenmetia.tm.data.TaskBaseBean;
import com.fenmetia.tm.data.TaskContainer;
import com.fenmetia.tm.data.TaskflowBase;
import com.fenmetia.tm.data.Topic;
import com.fenmetia.tm.data.TopicBase;
import com.fenmetia.tm.data.TreeNode;
import com.fenmetia.tm.data.TreeRoot;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.UserBrief;
import com.fenmetia.tm.data.WorkPackage;
import com.fenmetia.tm.server.ObjIFImpl;
import com.fenmetia.tm.server.ProjectPath;
import com.fenmetia.tm.server.TaskAccessServerException;
import com.fenmetia.tm.server.aggregate.AggregateSPBia;
import com.fenmetia.tm.server.file.FileSizeLimitException;
import com.fenmetia.tm.server.file.UploadedFile;
import com.fenmetia.tm.server.resource.TopDownResourceUsageLauncher;
import com.fenmetia.tm.servlet.TMWMUtil;
import com.google.common.collect.Maps;
import com.google.common.primitives.Ints;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import javax.servlet.http.HttpServletResponse;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.webmacro.servlet.WebContext;
import lombok.SneakyThrows;

/**
 * A Spring controller whose fields are all injected services or the static logger. No field is
 * assigned by a handler, so every request works only from its WebContext and the VirtualSession.
 */
@Controller
public class TaskWIF {
    private final static Logger _cat = LoggerFactory.getLogger(TaskWIF.class);

    @Autowired
    private Application app;

    /**
     * Attribute store used across requests; every get, set and remove below passes the WebContext
     * and a domain ID, so stored values are looked up by that ID.
     */
    @Autowired
    private VirtualSession session;

    /**
     * Dispatcher qualified "ASP": registerRequests binds command names to handlers on it, and
     * handlers call forwardRequest on it to pass the current request to another registered
     * command.
     */
    @Autowired
    @Qualifier("ASP")
    private RequestDispatchManager rm;

    @Autowired
    private CompanyIF companyIF = null;

    @Autowired
    private TaskIF taskIF = null;

    @Autowired
    private NotifierIF _notifierIF = null;

    @Autowired
    private ProjectIF projectIF = null;

    @Autowired
    private TaskFlowIF _taskFlowIF = null;

    @Autowired
    private LicenseIF _licenseIF = null;

    @Autowired
    private TopicIF _topicIF = null;

    @Autowired
    private ObjIF objIF = null;

    @Autowired
    private DocIF _docIF = null;

    @Autowired
    private MarsIF _marsIF = null;

    @Autowired
    private SPProjIF _spProjIF = null;

    @Autowired
    private DocSecurityIF _docSecurityIF = null;

    @Autowired
    private UdaIF _udaIF = null;

    @Autowired
    private GanttIF _ganttIF = null;

    @Autowired
    private UserIF _userIF = null;

    /**
     * Generates new obj_key values; doAddTask, doUpdateTask and the imports use one to name an
     * uploaded file before anything refers to it.
     */
    @Autowired
    private GenKey genKey;

    @Autowired
    private KnowledgeIF knowledgeIF;

    @Autowired
    private ResourceIF resourceIF;

    @Autowired
    private TriggerIF triggerIF = null;

    /**
     * A second TaskFlowIF reference; the handlers below call both this and _taskFlowIF.
     */
    @Autowired
    private TaskFlowIF taskFlowIF;

    @Autowired
    protected IterationIF iterationIF;

    @Autowired
    private WorkItemIF workItemIF;



    /**
     * Runs once after injection and binds each command name to an anonymous ProcessRequest that
     * calls the matching handler with the request's WebContext. Several names share a handler:
     * p_view_task0 and p_view_task0_k both reach viewTask0, and sample_xls and its resource
     * management variant differ only in the flag passed to sampleXls.
     */
    @PostConstruct
    private void registerRequests() {
        rm.registerProcessRequest("p_view_task", new ProcessRequest() {public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {viewTask(cont);}});
        // The plain and the Kendo list command run the same code; viewTask0 chooses the Kendo
        // template itself for non-SP two tier projects.
        rm.registerProcessRequest("p_view_task0", new ProcessRequest() {public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {viewTask0(cont);}});
        rm.registerProcessRequest("p_view_task0_k", new ProcessRequest() {public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {viewTask0(cont);}});
        rm.registerProcessRequest("p_view_task2", new ProcessRequest() {public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {viewTask2(cont);}});
        rm.registerProcessRequest("p_view_task3", new ProcessRequest() {public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {viewTask3(cont);}});
        rm.registerProcessRequest("p_view_task4", new ProcessRequest() {public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {viewTask4(cont);}});
        rm.registerProcessRequest("p_view_task6", new ProcessRequest() {public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {viewTask6(cont);}});
        rm.registerProcessRequest("p_view_task7", new ProcessRequest() {public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {viewTask7(cont);}});
        rm.registerProcessRequest("p_add_task", new ProcessRequest() {public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {addTask(cont);}});
        rm.registerProcessRequest("p_do_add_task", new ProcessRequest() {public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {doAddTask(cont);}});
        rm.registerProcessRequest("p_add_multiple_tasks", new ProcessRequest() {public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {addMultipleTasks(cont);}});
        rm.registerProcessRequest("p_do_add_multiple_tasks", new ProcessRequest() {public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {doAddMultipleTasks(cont);}});
        rm.registerProcessRequest("p_update_task", new ProcessRequest() {public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {updateTask(cont);}});
        rm.registerProcessRequest("p_do_update_task", new ProcessRequest() {public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {doUpdateTask(cont);}});
        rm.registerProcessRequest("p_do_update_task_memo", new ProcessRequest() {public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {doUpdateTaskMemo(cont);}});
        rm.registerProcessRequest("p_do_update_task_schedule", new ProcessRequest() {public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {doUpdateTaskSchedule(cont);}});
        rm.registerProcessRequest("p_lock_task", new ProcessRequest() {public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {lockTask(cont);}});
        rm.registerProcessRequest("p_unlock_task", new ProcessRequest() {public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {unlockTask(cont);}});
        rm.registerProcessRequest("p_batch_lock_task", new ProcessRequest() {public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {batchLockTasks(cont);}});
        rm.registerProcessRequest("p_batch_unlock_task", new ProcessRequest() {public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {batchUnlockTasks(cont);}});
        rm.registerProcessRequest("p_task_send_mail", new ProcessRequest() {public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {taskSendMail(cont);}});
        rm.registerProcessRequest("p_do_task_send_mail", new ProcessRequest() {public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {doTaskSendMail(cont);}});
        rm.registerProcessRequest("task_move", new ProcessRequest() {public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {moveTasks(cont);}});
        rm.registerProcessRequest("do_task_move", new ProcessRequest() {public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {doMoveTasks(cont);}});
        rm.registerProcessRequest("do_2l_task_move", new ProcessRequest() {public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {do2LMoveTasks(cont);}});
        rm.registerProcessRequest("p_set_task_archived", new ProcessRequest() {public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {setTaskArchived(cont);}});
        rm.registerProcessRequest("p_quick_update_task", new ProcessRequest() {public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {batchEditTask(cont);}});
        rm.registerProcessRequest("p_do_quick_update_task", new ProcessRequest() {public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {doBatchEditTask(cont);}});
        rm.registerProcessRequest("p_progress_report", new ProcessRequest() {public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {progressReport(cont);}});
        rm.registerProcessRequest("p_do_progress_report", new ProcessRequest() {public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {doProgressReport(cont);}});
        rm.registerProcessRequest("p_insert_task", new ProcessRequest() {public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {insertTask(cont);}});
        rm.registerProcessRequest("p_do_insert_task", new ProcessRequest() {public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {doInsertTask(cont);}});
        rm.registerProcessRequest("p_quick_update_process", new ProcessRequest() {public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {quickUpdateProcessInstance(cont);}});
        rm.registerProcessRequest("p_do_quick_update_process", new ProcessRequest() {public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {doQuickUpdateProcessInstance(cont);}});
        rm.registerProcessRequest("p_check_finish_state", new ProcessRequest() {public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {checkTaskBasesFinishState(cont);}});
        rm.registerProcessRequest("p_define_tasks_order", new ProcessRequest() {public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {defineTasksOrder(cont);}});
        rm.registerProcessRequest("p_do_define_tasks_order", new ProcessRequest() {public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {doDefineTasksOrder(cont);}});
        rm.registerProcessRequest("p_do_2l_define_tasks_order", new ProcessRequest() {public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {do2LDefineTasksOrder(cont);}});
        rm.registerProcessRequest("p_view_task_document", new ProcessRequest() {public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {viewTaskDocsSummary(cont);}});
        rm.registerProcessRequest("p_view_task_photo", new ProcessRequest() {public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {viewTaskPhotosSummary(cont);}});
        rm.registerProcessRequest("p_view_task_general", new ProcessRequest() {public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {viewTaskGeneral(cont);}});
        rm.registerProcessRequest("p_view_task_schedule", new ProcessRequest() {public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {viewTaskSchedule(cont);}});
        rm.registerProcessRequest("p_view_work_item", new ProcessRequest() {public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {viewTaskWorkItem(cont);}});
        rm.registerProcessRequest("p_view_task_detail_tab", new ProcessRequest() {public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {viewTaskDetailTab(cont);}});
        rm.registerProcessRequest("p_view_task_di2", new ProcessRequest() {public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {viewTaskDataitem2(cont);}});
        rm.registerProcessRequest("p_view_task_di3", new ProcessRequest() {public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {viewTaskDataitem3(cont);}});
        rm.registerProcessRequest("p_view_task_di4", new ProcessRequest() {public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {viewTaskDataitem4(cont);}});
        rm.registerProcessRequest("p_view_task_di6", new ProcessRequest() {public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {viewTaskDataitem6(cont);}});
        rm.registerProcessRequest("p_view_task_di7", new ProcessRequest() {public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {viewTaskDataitem7(cont);}});
        rm.registerProcessRequest("p_view_task_memo", new ProcessRequest() {public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {viewTaskMemo(cont);}});
        rm.registerProcessRequest("p_view_task_wo", new ProcessRequest() {public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {viewTaskWorkOrder(cont);}});
        rm.registerProcessRequest("p_view_task_log", new ProcessRequest() {public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {viewTaskLog(cont);}});
        // Each data items command passes the list command used as the menu tag, plus the uda set
        // it shows, so the five entries share one handler.
        rm.registerProcessRequest("p_view_data_items_2", new ProcessRequest() {public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {viewDataItems(cont, "p_view_task2", 2);}});
        rm.registerProcessRequest("p_view_data_items_3", new ProcessRequest() {public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {viewDataItems(cont, "p_view_task3", 3);}});
        rm.registerProcessRequest("p_view_data_items_4", new ProcessRequest() {public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {viewDataItems(cont, "p_view_task4", 4);}});
        rm.registerProcessRequest("p_view_data_items_6", new ProcessRequest() {public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {viewDataItems(cont, "p_view_task6", 6);}});
        rm.registerProcessRequest("p_view_data_items_7", new ProcessRequest() {public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {viewDataItems(cont, "p_view_task7", 7);}});
        //Kendo UI

        rm.registerProcessRequest("p_add_task_k", new ProcessRequest() {public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {addTaskKendo(cont);}});
        // Commands from here to the upload entries serve the two tier (Kendo) screens, which
        // mostly expect JSON or ajax sub pages.
        rm.registerProcessRequest("p_get_task_chain", new ProcessRequest() {public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {getTaskChain(cont);}});
        rm.registerProcessRequest("p_view_tree_k", new ProcessRequest() {public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {viewProjTree(cont);}});

        rm.registerProcessRequest("p_upload_xls_k", new ProcessRequest() {public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {uploadXls(cont);}});
        rm.registerProcessRequest("p_upload_xls_k_resource_management", new ProcessRequest() {public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {uploadResourceManagementXls(cont);}});
        rm.registerProcessRequest("p_view_task_attachment", new ProcessRequest() {public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {viewTaskAttachment(cont);}});


        // Data item category
        rm.registerProcessRequest("p_upload_di_attachment_category", new ProcessRequest() {public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {showUploadWindow(cont);}});
        rm.registerProcessRequest("p_do_import_di_attachment_category_from_excel", new ProcessRequest() {public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {doImportDiAttachmentCategory(cont);}});
        rm.registerProcessRequest("p_upload_di_attachment_category_with_doc", new ProcessRequest() {public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {uploadDiCategory(cont);}});
        rm.registerProcessRequest("p_import_di_attachment_category_xls", new ProcessRequest() {public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {importDiAttachmentCategoryFromXls(cont);}});


        // Only SkipTemplateException is declared here because checkTaskDataChange writes its JSON
        // straight to the response and ends by throwing it.
        rm.registerProcessRequest("check_task_data_changed_in_xls", new ProcessRequest() {public void toProcess(WebContext cont) throws SkipTemplateException {checkTaskDataChange(cont);}});

        // The Excel templates that the upload pages hand out.
        rm.registerProcessRequest("sample_xls", new ProcessRequest() {public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {sampleXls(cont, false);}});
        // Same template builder as sample_xls, with the resource management columns.
        rm.registerProcessRequest("sample_xls_resource_management", new ProcessRequest() {public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {sampleXls(cont, true);}});
    }
	
	/**
	 * Works out which tree nodes are expanded and which one is focused, then builds and caches the
	 * side tree. tkey1List holds keys of expanded nodes and tkey2List the focused node, both as
	 * strings read from the session and stored back by cacheHierarchyTreeInfo. wp1 is a node the
	 * user clicked in the tree, which is toggled; the current work package of the path is focused.
	 * level and objKey are only passed on to the cache.
	 */
	private void computeTreeInfo(WebContext cont, Company company, ProjectPath pp, WorkPackage wp1, User user, int level, int objKey, FormSetting fs, int udaSet) throws ServerException{
		   String domainID=TMWMUtil.getDomain(cont).getDomainID();
		   Project project=pp.getProject();
		   TreeRoot treeRoot =project.getTreeRoot();
		   WorkPackage wp =null;
		   // The current work package is the path's task in a two tier project, or else its topic;
		   // with neither it stays null and each step below that needs it is skipped.
		   if (pp.getProject().getProjBase().isTwoTier() && pp.getTask() !=null) {
		       wp=pp.getTask().getTaskBase();
		   }
		   else if (pp.getTopic() !=null) {
		       wp=pp.getTopic().getTopicBase();
		   }
		   // These flags go to getTreeNodeList; only isDetailWpExpand can change, when the click
		   // collapses the focused node.
		   boolean isPureDetailNoExpand=false;
		   boolean showsAllWorkPackage=false;
		   boolean isDetailWpExpand=true;
		   // A new empty list is used when the session holds none yet, which is the case on a
		   // first visit in this domain.
		   List tkey1List=(List)session.getAttribute(cont,domainID, "tkey1List");
		   if (tkey1List==null)
		       tkey1List=new ArrayList();
		   List tkey2List=(List)session.getAttribute(cont,domainID, "tkey2List");
           if (tkey2List==null)
               tkey2List=new ArrayList(); 
           // May turn a one-time ViewDirectExpand session flag into a directExpand form entry,
           // which the expand step below reads.
           if (fs!=null) {
               checkCmdExtends(cont, fs, domainID);
           }
           // A click toggles the node: an expanded node is collapsed, the focused node is
           // unfocused and the focus is not reapplied below, and any other node becomes expanded.
           // Example: clicking node 501 twice adds "501" to tkey1List and then removes it.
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
           		// The first entry of tkey2List is the node focused on the previous request;
           		// entries are numeric strings as written by this method, and a non-numeric one
           		// would make parseInt throw.
           		int previousObjKey = Integer.parseInt((String)tkey2List.get(0));		
           		WorkPackage previousWorkPackage = null; 
           		// A key missing from the tree or a node value that is not a WorkPackage throws;
           		// the exception is dropped and the project's task lookup is tried instead.
           		try {
           			previousWorkPackage = (WorkPackage)treeRoot.getTreeNode(previousObjKey).getValue(); 
           		}catch(Exception e){
           		}
           		
           		if(null == previousWorkPackage)
           			previousWorkPackage = pp.getProject().getTaskByTaskObjKey(previousObjKey);	
           			
           		if(null != previousWorkPackage){
	           		// The previous node is kept open only when it is not a sibling of the current
	           		// one and has children: base type 2 is read as a topic with sub topics or
	           		// tasks, type 3 as a task with sub tasks, and other types never count.
	           		if(previousWorkPackage.getWorkPackageParentKey() != wp.getWorkPackageParentKey()){
	           			boolean doesPreviousObjHasChildren = false;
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
               // A tkey parameter makes the current work package the only focused node, unless the
               // click above collapsed the focus.
               if (fs.containsKey("tkey") && isDetailWpExpand && null != wp) {
                   tkey2List.clear();
                   tkey2List.add(String.valueOf(wp.getWorkPackageKey()));
               }
           }
           // A node cannot be both open and focused; when it is in both lists the expanded entry
           // is dropped.
           if (wp !=null) {
               if ( tkey1List.contains(""+ wp.getWorkPackageKey())&& tkey2List.contains(""+ wp.getWorkPackageKey()))
                   tkey1List.remove(String.valueOf(wp.getWorkPackageKey()));
           }
           //when click "hasSubOnFocus",clear tkey2List
           if (fs!=null) {
               // hasSubOnFocus empties the focus list, so no node is shown as the detail node.
               if (fs.containsKey("hasSubOnFocus")) {
                   tkey2List.clear();
               }
           }
           // expand the path down to the current work package
           if (wp !=null && fs!=null) {
               // directExpand opens each node on the chain from the root down to the current work
               // package, skipping keys already in either list, so the tree unfolds to it.
               if (fs.containsKey("directExpand")) {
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
           
        // The template gets the same list objects that cacheHierarchyTreeInfo stores in the
        // session, so the next request starts from this state.
        cont.put("tkey1List", tkey1List);
        cont.put("tkey2List", tkey2List);
 
		// WBS codes of the project, for the numbers shown next to the tree nodes.
		cont.put("objSeqNoMap", project.getWbsCodeMap());
		// No pure detail mode, no show-all mode and an empty filter string are used for this tree.
		List treeList=projectIF.getTreeNodeList(company,pp, tkey1List, tkey2List, isPureDetailNoExpand,
            showsAllWorkPackage, "", user);
        cacheHierarchyTreeInfo(cont, project, String.valueOf(level), String.valueOf(objKey), tkey1List, tkey2List, treeList);
	}
	
	
    /**
     * Stores the project, selected level and key, both expansion lists and the built tree list in
     * the session under the domain ID, then forwards to p_get_cache_hierarchy_tree_info. An
     * exception from that forward is caught and ignored, so the calling view goes on.
     */
    private void cacheHierarchyTreeInfo(WebContext cont,Project ViewProject ,String level, String objKey, List tkey1List, List tkey2List, List treeList){
     String domainID=TMWMUtil.getDomain(cont).getDomainID();
        session.setAttribute(cont, domainID,"ViewProject", ViewProject);
        session.setAttribute(cont, domainID,"level", level);
        session.setAttribute(cont, domainID,"SelectedObjKey", objKey);
        session.setAttribute(cont, domainID,"tkey1List", tkey1List);
        session.setAttribute(cont, domainID,"tkey2List", tkey2List);
        session.setAttribute(cont, domainID,"treeList", treeList);
        
        try {
            rm.forwardRequest(cont, "p_get_cache_hierarchy_tree_info");
        }
        catch (Exception e) {
        }
    }
    
	/**
	 * Ajax tab listing a task's documents. It needs taskObjKey, loads the task, its path and
	 * project, checks that the user may access the task, sets the document policy environment and
	 * renders p_view_task_document.
	 */
	private void viewTaskDocsSummary(WebContext cont) throws ServerException{
		Company company = TMWMUtil.getCompany(cont);
		FormSetting fs = TMWMUtil.newFormSetting(cont);
		User user = TMWMUtil.getUser(cont);
		// -1 marks a missing parameter and is rejected before any lookup.
		int taskObjKey = fs.getInt("taskObjKey", -1);
		if (taskObjKey == -1)
			throw new ServerException("View Task Docs failed : Task key not found! ") ;
		Task task = taskIF.getTask(company, taskObjKey);
		ProjectPath pp = new ProjectPath(company, user, task);
		Project project = projectIF.getProject(company, task.getTaskBase().getProjObjKey());
		// Nothing has been put in the context yet, so a user without task access gets only the
		// exception.
		if (!taskIF.checkTaskAccessPermissionForTask(company, user, project, task.getTaskBase()))
			throw new TaskAccessServerException();
        ProjAttribute docProjAttributes = project.getProjAttribute();
        
        // The confidentiality list is loaded once and used both for the policy environment and by
        // the template.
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
	 * Ajax tab of a task's photos; same lookup, access check and policy steps as the documents
	 * tab, plus the company and user keys for the template.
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
        // Shows a task and, for uda set 0, its child list. The company, domain and user come from
        // the context set up before the handler runs.
        Company company = TMWMUtil.getCompany(cont);
        Domain domain = TMWMUtil.getDomain(cont);
        User user = TMWMUtil.getUser(cont);
        FormSetting fs = new FormSetting(cont.getRequest());
        Task task = null;
        
        // The task comes from a document's WBS parent, a photo's WBS parent, or the request and
        // session through computeTask, depending on which flag the form carries.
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
        // The path computed for this task is exposed to the template as pp; later steps read
        // project, topic and task from it.
        cont.put("pp", pp);
        Project project = pp.getProject();
        // The task's uda set decides the page: 0 builds a list of child tasks, any other set shows
        // the data item page without that list.
        int udaSet = task.getTaskBase().getUdaSet();
        TreeRoot treeRoot =project.getTreeRoot();
        DisplayPreferences dp = TMWMUtil.getDisplayPreferences(cont);
        boolean taskFlowEnabled = project.getProjBase().isTaskFlowEnabled(udaSet);
        // In-charge of the task itself, as opposed to isInChargeList below, which is per listed
        // child.
        boolean isInCharge = _taskFlowIF.isInChargeOfTheObject(project, user, task.getTaskBase(), false);
        
        // check access right
        if (!taskIF.checkTaskAccessPermissionForTask(company, user, project, task.getTaskBase())) 
            throw new TaskAccessServerException();

        // Tree Info:
        int objKey = fs.getInt("objKey", task.getTaskObjKey());
        // The node highlighted in the tree; it starts as the requested objKey, which defaults to
        // this task's key.
        int selectedObjKey = objKey;
        // Level 3 selects a task in the tree, 2 a topic and 1 the project, as the data item branch
        // below assigns them.
        int level = fs.getInt("level", 3);

        // The menu tag of the task's uda set is kept in the session, so later pages reuse it
        // through getProjMenu.
        String menuTag = computeMenuTag(udaSet);

        cacheProjMenu(cont, menuTag);

        // cache TreeInfo for Display
        // find the object ancestor key
        if(udaSet != 0){
            // For a data item the path is pointed at it before the tree is built.
            pp.setUDA234Task(cont, session, udaSet, task, true);
        }
        // For a data item the tree highlights its parent: the level becomes 1, 2 or 3 when that
        // parent is the project, the path's topic or the path's task, and stays as requested
        // otherwise.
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
        // tkey1 is a tree node the user clicked. It is looked up in the tree and then among the
        // project's tasks, and an unknown key is rejected before computeTreeInfo toggles it.
        WorkPackage wp1 = null;
        if (tkey1 > 0) {
            try {
                // A tree lookup failure is treated as not found, so the project lookup below gets
                // a chance.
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

        // Two tier projects use expand level 4 to list the task's direct children and 3 to list
        // the work packages getAllSpecWorkPackage returns under it. A form value wins; otherwise
        // the session value is used, and a missing value or anything other than 3 or 4 becomes 4.
        // The result is saved in the session and echoed into the form.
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

        // Only uda set 0 builds a child list; for a data item listSortInfo stays null and the
        // list-related context entries below are skipped.
        ListSortInfo listSortInfo = null;

        // sorting attribute
        if (udaSet == 0) {
            // The sort info lives in the session: a sort column or page in the form only re-sorts
            // or pages the stored list, while a request without either rebuilds it.
            listSortInfo = SortUtil.makeSessionTaskListSortInfo(cont, session);
            if (fs.containsKey("sort_task") || fs.containsKey("page")) { // ListContext
                listSortInfo.setAttrIndex(fs.getInt("sort_task", -1));
                listSortInfo.setPageNum(fs.getInt("page", -1));
            }
            else { // New List
                List originalTaskList = new ArrayList();
                if(expandLevel.intValue() == 4){
                    boolean canManage = projectIF.computeUserProjRole(project, user).canManage();
                    // Task access lists are checked only when the project enables them and the
                    // user cannot manage the project.
                    boolean isTaskCheckAccessList = (project.getProjBase().checkTaskAccess() && !canManage) ? true : false;
                    for(TaskBase childTaskBase : task.getTasks()){
                        if(_topicIF.isWorkPackageVisible(user, childTaskBase, true, isTaskCheckAccessList, dp.getTopicShowArchived(), dp.getTaskShowArchived(), true))
                            originalTaskList.add(childTaskBase);
                    }
                }
                else if(expandLevel.intValue() == 3){
                    originalTaskList = _topicIF.getAllSpecWorkPackage(project, user, false, task.getTaskObjKey(), dp.getTopicShowArchived(), dp.getTaskShowArchived(), false, true);                    
                }
                // The saved project filter narrows the list before it is stored with the project's
                // uda and sda definitions.
                originalTaskList = projectIF.filterByTaskFilter(company, user, project.getProjBase(), udaSet, savedProjectFilter, originalTaskList);

                listSortInfo.setProjUda(project.getProjUda());
                listSortInfo.setProjSda(project.getProjSda());
                listSortInfo.setUdaSet(udaSet);
                // The list is stored under objKey with the application's page size, so later
                // paging requests reuse it.
                listSortInfo.setList(objKey, originalTaskList, app.getRecordsPerPage());                
            }
            if (listSortInfo != null) {
                List resultWpList = listSortInfo.getList();
                // With a task flow enabled for this set, the template gets the in-charge
                // information of the listed work packages.
                if (taskFlowEnabled) {
                    List isInChargeList = _taskFlowIF.getIsInChargeList(project, user, resultWpList);
                    cont.put("isInChargeList", isInChargeList);
                }                
                // map the SP task bases of the listed work packages by task key
                Map spTaskMap = new HashMap();
                // For SP projects each listed work package is mapped by key to its SP task in the
                // path's project version.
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


        // The task's documents are filtered for this user first; the flow parameters and the
        // document display settings are built from the filtered list.
        List docs =_docIF.filterDocs(pp, company, user, task.getDocs(), true); 
        _docIF.genDocFlowParam(cont, company, pp, user, docs);
        _docIF.setShowDoc(company, project, task.getTaskObjKey(), docs, cont, session, fs);
        
        // only need ProjAttribute now
        Project docProj = _docIF.getDocBase(company);
        // The attributes come from the company's document base project, not from the viewed
        // project.
        ProjAttribute docProjAttribute = docProj.getProjAttribute();
        cont.put("docProjAttrs", docProjAttribute);
        
        // Subteam texts are keyed by task key, for the viewed task and, when a list was built, for
        // each listed child.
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
        
        // One attached document whose restrict actual date flag is "Y" is enough to stop setting
        // the actual date of the task.
        boolean canSetActualDate = true;
        for(Iterator it4=task.getDocs().iterator(); it4.hasNext(); ){
            Doc d = (Doc)it4.next();
            if(d.getRestrictActualDate().equals("Y"))
                canSetActualDate = false;
        }
        cont.put("canSetActualDate", canSetActualDate);
                
        // The SP task base is exposed only when the path is an SP project and the task base really
        // is an SPTaskBase.
        if (pp.isSPProject() && (task.getTaskBase() instanceof SPTaskBase)) { 
            SPTaskBase sptb = (SPTaskBase) task.getTaskBase();
            cont.put("spTaskBase", sptb);
        }
        if(udaSet != 0){
            // Data items also get the path text of their level; a null result adds nothing.
            List listPathTextForUDA234 = taskIF.get234PathOf234TaskOrParentKeyOfDoc(company, task.getTaskBase().getTaskObjKey());        
            if(listPathTextForUDA234 != null){
                cont.put("PathTextForUDA234", listPathTextForUDA234);
            }
        }
        // The confidentiality list is loaded again here for the template and the policy
        // environment of this view.
        List docConfidentialityList = _docSecurityIF.loadDocConfidentialities(null, company);
        cont.put("docConfidentialityList", docConfidentialityList);
        _docIF.setPolicyEnvironment(cont, company, project, docConfidentialityList);
        CtuResourceBundle rb = user.getResourceBundle();
        // Locations of the listed documents, texts taken from the user's resource bundle.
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

        // When the project has a current schedule draft, the draft and its process instance go to
        // the template.
        ScheduleDraft scheduleDraft = taskIF.getCurrentScheduleDraft(company.getCompanyKey(), project.getProjObjKey());
        if(scheduleDraft !=null) {
            cont.put("scheduleDraft", scheduleDraft);
            cont.put("sdProcessInstance" ,taskFlowIF.loadProcessInstance(company.getCompanyKey(), scheduleDraft.getProcessInstanceKey()));
         }
        cont.put("isInChargeOfTheObject",taskFlowIF.isInChargeOfTheObject(project, user, task, false));
        List allScheduleDrafts = taskIF.loadScheduleDrafts(company.getCompanyKey(), project.getProjObjKey());
        // versionType is 0 when the project has more than one schedule draft, else -1.
        cont.put("versionType",allScheduleDrafts.size() > 1 ? 0 : -1);
        
        TMWMUtil.setFormSetting(cont, fs);
        // Non-SP two tier projects use the Kendo templates: p_view_task0_k for regular tasks and
        // p_view_data_items for data items, whose label falls back to the wm.label.task_level_N
        // resource when the project label is blank. Other projects use p_view_task.
        if (project.getProjBase().isNonSPTwoTier()) {
            cont.put("isShowArchived", task.getTaskBase().isArchived());
            // Normal or Data items template
            if(udaSet == 0){
                TMWMUtil.setDisplay(cont, null, menuTag,"p_view_task0_k" );
            }
            else{
                String DiLabel = project.getProjBase().getTaskLabel(udaSet);
                if(DiLabel.trim().isEmpty())
                    DiLabel = rb.getString("wm.label.task_level_"+udaSet);
                cont.put("DiLabel", DiLabel);
                TMWMUtil.setDisplay(cont, null, menuTag,"p_view_data_items" );
            }
        } else {
            TMWMUtil.setDisplay(cont, null, menuTag, "p_view_task");
        }
    }


	/**
	 * Entry of the project task list. It computes and caches the path from the request, points it
	 * at the requested uda set, then either forwards to the task or topic view or renders the list
	 * through viewTask0(cont, fs), which reads the path this method cached.
	 */
	private void viewTask0(WebContext cont) throws ServerException, SkipTemplateException {
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		FormSetting fs = new FormSetting(cont.getRequest());

		// compute project path
		ProjectPath pp = projectIF.computeProjectPath(cont, session, fs, true);
		// The menu tag is always p_view_task0 for this page.
		cacheProjMenu(cont, "p_view_task0");

		// set work package
		int udaSet = fs.getInt("uda_set", 0);
		if (pp != null) {
			// Points the path at the uda set of the request; with set 0 this selects regular
			// tasks.
			pp.setUDA234Task(cont, session, udaSet, null, true);
		}

		// a task of another uda set: use the path of its parent
		Task tempTask = pp.getTask();
		// A task of another uda set cannot anchor this list, so the path is rebuilt from that
		// task's parent and cached for the overload to read.
		if (tempTask != null) {
			if (tempTask.getTaskBase().getUdaSet() != 0) {
				pp = new ProjectPath(company, user, tempTask.getTaskBase().getParentObjKey());
				ProjectPath.cacheProjectPath(cont, session, pp);
			}
		}
		cont.put("SelectedUdaSet", udaSet);

		// objKey defaults to the object the path points at.
		int objKey = fs.getInt("objKey", pp.getObjKey());

		// Non-SP two tier projects always get the list. Otherwise a key below the project
		// forwards: with set 0 to p_view_task when the path holds a task or to p_view_topic when
		// it holds a topic; with another set to p_view_task when the key names a task base. Cases
		// not forwarded fall through to the list.
		if (pp.getProject().getProjBase().isNonSPTwoTier()) {
			viewTask0(cont, fs);

		} else if (objKey > 0 && objKey != pp.getProjObjKey()) {
			if (udaSet == 0) {
				if (pp.getTask() != null) {
					// The current uda set is stored on the path before the forward, so p_view_task
					// starts from set 0.
					pp.setCurrentUdaSet(cont, session, udaSet);
					rm.forwardRequest(cont, "p_view_task");
					return;

				} else if (pp.getTopic() != null) {
					rm.forwardRequest(cont, "p_view_topic");
					return;
				}
			} else {
				TaskBase issue = taskIF.getTaskBase(company.getCompanyKey(), objKey);
				if (issue != null) {
					rm.forwardRequest(cont, "p_view_task");
					return;
				}
			}

			viewTask0(cont, fs);

		} else {
			viewTask0(cont, fs);
		}

	}

	/**
	 * Builds the project level list of work packages. It reads the path cached by the caller,
	 * moves it to the project view, settles the expand level, rebuilds or re-pages the list kept
	 * in the session sort info, and renders p_view_task0, p_view_task0_k for non-SP two tier
	 * projects, or p_proj_view_detail when printing.
	 */
	private void viewTask0(WebContext cont, FormSetting fs) throws ServerException, SkipTemplateException {
		Company company = TMWMUtil.getCompany(cont);
		Domain domain = TMWMUtil.getDomain(cont);
		User user = TMWMUtil.getUser(cont);

		// cached project path
		ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);
		// The template reads the path as pp, already moved to the project view by the next step.
		cont.put("pp", pp);

		// switch to the project view
		pp.toProjectView();

		// retrieve project
		Project project = pp.getProject();
		ProjectBase projBase = pp.getProject().getProjBase();
		TreeRoot treeRoot = project.getTreeRoot();
		DisplayPreferences dp = TMWMUtil.getDisplayPreferences(cont);

		/*
		 * Build Expand Level
		 *
		 * Two tier projects use 3 or 4, three tier projects 0, 1 or 2.
		 */
		int defaultExpandLevel = projBase.isThreeTier() ? 0 : 4;
		// Two tier projects accept 3 or 4 and three tier projects 0, 1 or 2; the default is 0 for
		// three tier and 4 otherwise.
		Integer expandLevel = defaultExpandLevel;
		// A form value wins over the session value; a session without one gives the tier default.
		if(!fs.containsKey("expand_level")) {
			expandLevel = (Integer)session.getAttribute(cont, domain.getDomainID(), "expand_level");
			if(expandLevel==null)
				expandLevel = defaultExpandLevel;

		} else {
			expandLevel = fs.getInt("expand_level", defaultExpandLevel);
		}

		// show_all_tasks overrides the expand level
		if (fs.getValue("show_all_tasks").equalsIgnoreCase("Y")) {
			// Y forces the show-all level 3 and N the child level 4, whatever was chosen above.
			expandLevel = 3;
		} else if (fs.getValue("show_all_tasks").equalsIgnoreCase("N")) {
			expandLevel = 4;
		}

		// 2 tier
		if (projBase.isTwoTier() && !(expandLevel==3 || expandLevel==4) ) {
			// A two tier level other than 3 or 4 is reset to the default.
			expandLevel = defaultExpandLevel;

		// 3 tier
		} else if (projBase.isThreeTier() && !(expandLevel==0 || expandLevel==1 || expandLevel==2)) {
			// Example: a three tier project with show_all_tasks=N got 4 above, which is outside 0
			// to 2, so it is reset here to 0.
			expandLevel = defaultExpandLevel;
		}

		// Levels 3 and 1 are the show-all levels; the flag is set in both the form and the context
		// so the page shows it.
		if(expandLevel==3 || expandLevel==1) {
			cont.put("showAllTasks", "Y");
			fs.put("show_all_tasks", "Y");
		}

		// The final level is written back to the form and the session, so the next request starts
		// from it.
		fs.put("expand_level", expandLevel.toString());
		session.setAttribute(cont, domain.getDomainID(), "expand_level", expandLevel);

		// set table on which the sorting is applied
		int udaSet = 0;  // default Tasks or two tier
		// A three tier project sorts topics with set 1 unless the level is 1; two tier projects
		// and level 1 sort tasks with set 0.
		if(projBase.isThreeTier() && expandLevel!=1)
			udaSet = 1; // Topics

		boolean taskFlowEnabled = project.getProjBase().isTaskFlowEnabled(udaSet);

		// set the selected node of the project view tree
		int level = fs.getInt("level", 1);

		// The list's anchor node; it defaults to the project.
		int objKey = fs.getInt("objKey", project.getProjObjKey());

		// work package selection event from tree for the list
		WorkPackage wp1 = null;
		// A clicked tree node is looked up in the tree, then among the project's tasks, and an
		// unknown key is rejected before the tree step toggles it.
		int tkey1 = fs.getInt("tkey1", -1);
		if (tkey1 > 0) {
			// omit exception for invalid key
			try {
				wp1 = (WorkPackage) treeRoot.getTreeNode(tkey1).getValue();
			} catch(Exception e) {
				// do nothing here
			}

			if (wp1 == null) {
				// not in the tree, look it up in the project
				wp1 = project.getTaskByTaskObjKey(tkey1);
			}

			if (wp1 == null) {
				throw new InvalidParameterServerException("invalid work package key");
			}
		}

		// set tree info
		computeTreeInfo(cont, company, pp, wp1, user, level, objKey, null, pp.getCurrentUdaSet());

		// prepare the filter for the list
		ProjFilter savedProjectFilter = projectIF.prepareParametersForFilter(cont, fs, project.getProjBase(), udaSet);


		// ListSortInfo
		ListSortInfo listSortInfo = null;
		// Topic lists and task lists keep separate sort infos in the session.
		if (udaSet == 1) {
			listSortInfo = SortUtil.makeSessionTopicListSortInfo(cont, session);
		} else {
			listSortInfo = SortUtil.makeSessionTaskListSortInfo(cont, session);
		}

		/*
		 * Show list
		 *
		 * case 1. sort column or page given in the form
		 */
		if (fs.containsKey("sort_task") || fs.containsKey("sort_topic") || fs.containsKey("page")) {
			// sort_task wins over sort_topic when both are present; -1 is passed when neither
			// holds a number.
			int sortIndex = fs.getInt("sort_task", fs.getInt("sort_topic", -1));
			listSortInfo.setAttrIndex(sortIndex);
			listSortInfo.setPageNum(fs.getInt("page", -1));

		/*
		 * case 2. no sort info in the form: build the list
		 */
		} else {
			List originalWpList = new ArrayList(); // Work Packages

			// simple list or Handle for Show All Tasks
			if (expandLevel==0) {
				// Level 0 starts from the project's topics and 4 from its tasks; levels 1, 2 and 3
				// take every work package getAllSpecWorkPackage returns under objKey.
				originalWpList.addAll(project.getTopics());
			} else if (expandLevel==4) {
				originalWpList.addAll(project.getTasks());

			} else if (expandLevel==1 || expandLevel==3 || expandLevel==2) {
				originalWpList = _topicIF.getAllSpecWorkPackage(project, user, false, objKey,
						dp.getTopicShowArchived(),
						dp.getTaskShowArchived(),
						true, true);
			}

			// access lists are checked unless the user can manage the project
			boolean canManage = projectIF.computeUserProjRole(project, user).canManage();
			// Topic and task access lists are checked only when enabled for the project and the
			// user cannot manage it.
			boolean isTopicCheckAccessList = project.getProjBase().checkTopicAccess() && !canManage;
			boolean isTaskCheckAccessList = project.getProjBase().checkTaskAccess() && !canManage;

			// keep only the work packages that fit the expand level
			for (int i = originalWpList.size() -1; i >= 0; i--) {
				// The loop runs backwards so removing index i leaves unvisited items in place. A
				// kept item hits continue and every other item reaches the remove. Levels 0 and 4
				// keep visible direct children of objKey, where a parent key of 0 counts as the
				// project; 1 and 3 keep type 3 items; 2 keeps type 2 items. Example: at level 4
				// with objKey the project, a visible task whose parent key is 0 is kept.
				WorkPackage spWp = (WorkPackage)originalWpList.get(i);
				int parentObjKey = spWp.getWorkPackageParentKey();
				if (parentObjKey == 0)
					parentObjKey = project.getProjObjKey();

				switch (expandLevel) {
					case 0:
					case 4:
						// direct visible children of the objKey
						if (parentObjKey == objKey && _topicIF.isWorkPackageVisible(user, spWp,
								isTopicCheckAccessList,
								isTaskCheckAccessList,
								dp.getTopicShowArchived(),
								dp.getTaskShowArchived(),
								true) ) {
							continue;
						}

						break;
					case 1:
					case 3:
						// keep Tasks
						if (spWp.getWorkPackageType() == 3) {
							continue;
						}
						break;
					case 2:
						// keep Topics
						if (spWp.getWorkPackageType() == 2) {
							continue;
						}

						break;
				}
				originalWpList.remove(i);
			}

			// apply filter
			if (udaSet == 1) {
				// Topic lists use the topic filter, task lists the task filter of set 0.
				originalWpList = projectIF.filterByTopicFilter(company, user, project.getProjBase(), savedProjectFilter, originalWpList);
			} else {
				originalWpList = projectIF.filterByTaskFilter(company, user, project.getProjBase(), udaSet, savedProjectFilter, originalWpList);
			}

			// save list sort info
			listSortInfo.setProjUda(project.getProjUda());
			listSortInfo.setProjSda(project.getProjSda());
			listSortInfo.setUdaSet(udaSet);
			// The filtered list is stored under objKey with the page size, replacing the earlier
			// list in the session sort info.
			listSortInfo.setList(objKey, originalWpList, app.getRecordsPerPage());
		}

		if (listSortInfo != null) {
			// From here on the page works on the current page of the stored list.
			List resultWpList = listSortInfo.getList();
			if (taskFlowEnabled) {
				List isInChargeList = _taskFlowIF.getIsInChargeList(project, user, resultWpList);
				cont.put("isInChargeList", isInChargeList);
			}

			// subteam info
			Map subteamStringMap = Maps.newHashMap();
			// Subteam text comes from the topic or the task service by work package type; other
			// types map to null.
			for(WorkPackage wp : (List<WorkPackage>)resultWpList){
				String subteamString = null;
				if(wp.getWorkPackageType() == 2)
					subteamString = _topicIF.getSubteamString(project, (TopicBase)wp);
				else if(wp.getWorkPackageType() == 3)
					subteamString = taskIF.getSubteamString(project, (TaskBase)wp);
				subteamStringMap.put(wp.getWorkPackageKey(), subteamString);
			}
			cont.put("subteamStringMap", subteamStringMap);

			/* Subprojects:
			 * store SPTasks with spTaskMap
			 */
			Map spTaskMap = new HashMap();
			// For SP projects with set 0, each listed work package is mapped to its SP task of the
			// path's project version.
			if(pp.isSPProject() && udaSet == 0)
				for(WorkPackage wp : (List<WorkPackage>)resultWpList) {
					SPTaskBase spTaskBase = _spProjIF.getSPTask(wp.getWorkPackageKey(), company.getCompanyKey(), pp.getProjVersion());
					spTaskMap.put(spTaskBase.getTaskObjKey(), spTaskBase);
				}

			cont.put("spTaskMap", spTaskMap);
		}

		cont.put("KnowledgeRoot", knowledgeIF.getKnowledgeRoot(company));

		cont.put("uda_set", udaSet);
		// The list always sits at the project level, so level 1 goes to the template whatever
		// level the form asked for.
		cont.put("level", 1);
		cont.put("SelectedObjKey", objKey);
		cont.put("ViewProject", project);

		// In-charge is checked against the project base here, not against a task.
		cont.put("isInChargeOfTheObject", _taskFlowIF.isInChargeOfTheObject(project, user, project.getProjBase(), false));
		cont.put("Printable", fs.containsKey("prt"));

		// versionType is 0 when the project has more than one schedule draft, else -1.
		List allScheduleDrafts = taskIF.loadScheduleDrafts(company.getCompanyKey(), project.getProjObjKey());
		if (allScheduleDrafts.size() > 1)
			cont.put("versionType", 0);
		else
			cont.put("versionType", -1);

		TMWMUtil.setFormSetting(cont, fs);

		// A prt parameter selects the printable page without menu.
		if (fs.containsKey("prt")) {
			TMWMUtil.setDisplay(cont, null, null, "p_proj_view_detail");
		} else {
			if (projBase.isNonSPTwoTier()) {
				TMWMUtil.setDisplay(cont, null, getProjMenu(cont), "p_view_task0_k");
			} else {
				TMWMUtil.setDisplay(cont, null, getProjMenu(cont), "p_view_task0");
			}
		}
	}

	/**
	 * Saves the menu tag in the session for getProjMenu and clears the session's docBase entry.
	 */
	private void cacheProjMenu(WebContext cont, String menuTag) {
		Domain domain = TMWMUtil.getDomain(cont);
		session.setAttribute(cont, domain.getDomainID(), "menuTag", menuTag);
		session.setAttribute(cont, domain.getDomainID(), "docBase", null);
	}

	/**
	 * Returns the menu tag saved by cacheProjMenu, or null when none has been saved in this
	 * domain.
	 */
	private String getProjMenu(WebContext cont) {
		Domain domain = TMWMUtil.getDomain(cont);
		return (String)session.getAttribute(cont, domain.getDomainID(), "menuTag");
	}


	/**
	 * Lists uda set 2; its list command is also the menu tag and the template, and viewTask3 to
	 * viewTask7 do the same for their sets.
	 */
	private void viewTask2(WebContext cont)
			throws ServerException, SkipTemplateException {
		viewAltTaskSet(cont, 2,
				"p_view_task2", "p_view_task2");
	}
	private void viewTask3(WebContext cont)
			throws ServerException, SkipTemplateException {
		viewAltTaskSet(cont, 3,
				"p_view_task3", "p_view_task3");
	}
	private void viewTask4(WebContext cont)
			throws ServerException, SkipTemplateException {
		viewAltTaskSet(cont, 4,
				"p_view_task4", "p_view_task4");
	}
	private void viewTask6(WebContext cont)
			throws ServerException, SkipTemplateException {
		viewAltTaskSet(cont, 6,
				"p_view_task6", "p_view_task6");
	}
	private void viewTask7(WebContext cont)
			throws ServerException, SkipTemplateException {
		viewAltTaskSet(cont, 7,
				"p_view_task7", "p_view_task7");
	}

	/**
	 * Lists the work packages of a non-zero uda set under the selected node. It reads the cached
	 * path, derives level and anchor from the form or the path, settles show_all_tasks with the
	 * session, rebuilds or re-pages the set's sort info, and renders subPage with menuTag. A
	 * directExpand flag in the form or the context forwards to p_view_task instead.
	 */
	private void viewAltTaskSet(WebContext cont, int udaSet, String menuTag, String subPage)
			throws ServerException, SkipTemplateException {
		Company company = TMWMUtil.getCompany(cont);
		Domain domain = TMWMUtil.getDomain(cont);
		User user = TMWMUtil.getUser(cont);

		FormSetting fs = new FormSetting(cont.getRequest());

		// cached project path
		ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, false);
		// The menu tag saved for later pages comes from the uda set, while the menuTag argument is
		// used for this page.
		cacheProjMenu(cont, computeMenuTag(udaSet));
		Project project = pp.getProject();
		TreeRoot treeRoot = project.getTreeRoot();
		DisplayPreferences dp = TMWMUtil.getDisplayPreferences(cont);

		boolean taskFlowEnabled = project.getProjBase().isTaskFlowEnabled(udaSet);

		// a path that holds project documents: cache the plain project path
		if (pp.isProjDocHolder()) {
			// A path that holds project documents is replaced in the session by a plain project
			// path; this request goes on with the path already read.
			ProjectPath pp2 = new ProjectPath(company, user, pp.getProjObjKey());
			ProjectPath.cacheProjectPath(cont, session, pp2);
		}

		if (!fs.containsKey("directExpand") && !cont.containsKey("directExpand")) {
			// Points the path at the requested set before anything is derived from it.
			pp.setUDA234Task(cont, session, udaSet, null, true);

			int level = 1;
			int objKey = fs.getInt("objKey", -1);
			// Without a level in the form the node comes from the path: its task (level 3), else
			// its topic (2), else the project (1).
			if (!fs.containsKey("level")) {
				if (pp.getTask() != null) {
					level = 3;
					objKey = pp.getTask().getTaskObjKey();
				} else if (pp.getTopic() != null) {
					level = 2;
					objKey = pp.getTopic().getTopicObjKey();
				} else {
					objKey = pp.getProjObjKey();
				}

			} else {
				// With a level in the form objKey must be positive; level 3 or 2 rebuilds the path
				// from the computed task or topic, level 1 moves it to the project view, and the
				// result is cached.
				if (fs.containsKey("level") && objKey > 0) {
					level = fs.getInt("level", 1);
					if (level == 3) {
						Task task = taskIF.computeTask(cont, session, fs);
						objKey = task.getTaskObjKey();
						pp = new ProjectPath(company, user, task);
					} else if (level == 2) {
						Topic topic = _topicIF.computeTopic(cont, session, fs);
						objKey = topic.getTopicObjKey();
						pp = new ProjectPath(company, user, topic);
					} else if (level == 1) {
						pp.toProjectView();
					}
					ProjectPath.cacheProjectPath(cont, session, pp);
				} else {
					// A level without a positive objKey is rejected.
					throw new InvalidParameterServerException("ProjectPath not Catch");
				}
			}

			// set default setting for ShowAllTasks
			boolean isShowAllTasksOnThisBranch = fs.getValue("show_all_tasks").equals("Y");
			// A form value is saved to the session; without one the session value is used, and a
			// first visit stores N. Example: a request with no flag after an earlier request with
			// Y lists the whole branch.
			if(!fs.containsKey("show_all_tasks")) {
				String showAllTask = (String)session.getAttribute(cont, domain.getDomainID(), "show_all_tasks");
				if(showAllTask == null) {
					session.setAttribute(cont, domain.getDomainID(), "show_all_tasks", "N");
					fs.put("show_all_tasks", "N");
				} else {
					isShowAllTasksOnThisBranch = showAllTask.equals("Y");
					fs.put("show_all_tasks", showAllTask);
				}
			} else {
				// add form parameter to cache
				session.setAttribute(cont, domain.getDomainID(), "show_all_tasks", fs.getValue("show_all_tasks", "N"));
				fs.put("show_all_tasks", fs.getValue("show_all_tasks", "N"));
			}

			// work package selection event from tree for the list
			WorkPackage wp1 = null;
			// A clicked tree node is looked up in the tree, then among the project's tasks, and an
			// unknown key is rejected.
			int tkey1 = fs.getInt("tkey1", -1);
			if (tkey1 > 0) {
				// omit exception for invalid key
				try {
					wp1 = (WorkPackage) treeRoot.getTreeNode(tkey1).getValue();
				} catch(Exception e) {
					// do nothing here
				}
				if (wp1 == null) {
					// not in the tree, look it up in the project
					wp1 = project.getTaskByTaskObjKey(tkey1);
				}
				if (wp1 == null) {
					throw new InvalidParameterServerException("invalid work package key");
				}
			}

			// set tree info
			computeTreeInfo(cont, company, pp, wp1, user, level, objKey, fs, udaSet);

			// prepare the filter for the list
			ProjFilter savedProjectFilter = projectIF.prepareParametersForFilter(cont, fs, project.getProjBase(), udaSet);
			// Each uda set keeps its own sort info in the session.
			ListSortInfo listSortInfo = SortUtil.makeSessionTaskListSortInfoFoUda2ToUda4(cont, session, udaSet);

			/*
			 * Show list
			 *
			 * case 1. sort column or page given in the form
			 */
			if (fs.containsKey("sort_task") || fs.containsKey("page")) {
				// A sort column or page only re-sorts or pages the list stored for this set.
				listSortInfo.setAttrIndex(fs.getInt("sort_task", -1));
				listSortInfo.setPageNum(fs.getInt("page", -1));

			/*
			 * case 2. no sort info in the form: build the list
			 */
			} else {
				List originalUdaSetTaskList = new ArrayList(); // Work Packages

				if (!isShowAllTasksOnThisBranch) {
					// Without show-all only the direct children of objKey in this set are listed,
					// in default order.
					originalUdaSetTaskList = SortUtil.sortTasksByDefault(project, taskIF.loadTasksByParent(objKey, udaSet), udaSet);

				} else {
					// With show-all, the children of the project node come first when objKey is
					// the project, followed by the children of each work package under objKey in
					// getAllSpecWorkPackage order, each group in default order.
					Map taskBaseMapByParentKey = taskIF.getTaskBaseMapByParentKey(project, udaSet);
					if (objKey==project.getProjObjKey()) {
						originalUdaSetTaskList = SortUtil.sortTasksByDefault(project, (List)taskBaseMapByParentKey.get(objKey), udaSet);
					}

					List originalTaskList = _topicIF.getAllSpecWorkPackage(project, user, false, objKey,
							dp.getTopicShowArchived(),
							dp.getTaskShowArchived(),
							true, true);

					for(WorkPackage childTaskBase : (List<WorkPackage>)originalTaskList) {
						originalUdaSetTaskList.addAll(SortUtil.sortTasksByDefault(project, (List)taskBaseMapByParentKey.get(Integer.valueOf(childTaskBase.getWorkPackageKey())), udaSet));
					}
				}

				// Archived items are dropped unless the display preferences show archived tasks.
				if (!dp.getTaskShowArchived()) {
					originalUdaSetTaskList = taskIF.filterArchivedTasks(originalUdaSetTaskList);
				}

				originalUdaSetTaskList = projectIF.filterByTaskFilter(company, user, project.getProjBase(), udaSet, savedProjectFilter, originalUdaSetTaskList);

				// save list sort info
				listSortInfo.setProjUda(project.getProjUda());
				listSortInfo.setProjSda(project.getProjSda());
				listSortInfo.setUdaSet(udaSet);
				listSortInfo.setList(objKey, originalUdaSetTaskList, app.getRecordsPerPage());
			}

			// The current page of the stored list, used for the in-charge information.
			List resultWpList = listSortInfo.getList();
			if (taskFlowEnabled) {
				List isInChargeList = _taskFlowIF.getIsInChargeList(project, user, resultWpList);
				cont.put("isInChargeList", isInChargeList);
			}

			cont.put("isInChargeOfTheObject", _taskFlowIF.isInChargeOfTheObject(project, user, project.getProjBase(), false));
			cont.put("ViewProject", project);
			cont.put("level", level);
			cont.put("showAllTasks", isShowAllTasksOnThisBranch);
			cont.put("SelectedObjKey", objKey);
			cont.put("SelectedUdaSet", udaSet);

			TMWMUtil.setFormSetting(cont, fs);
			TMWMUtil.setDisplay(cont, null, menuTag, subPage);

		} else {
			// direct expand: show the task view
			rm.forwardRequest(cont, "p_view_task");
		}
	}

    /**
     * Shows the add task form. It reads the cached path, forwards to the multi-task form when more
     * than one task is asked for, checks the work right, picks a process key, and fills the form
     * with the process list, the first transitions and, when a task is the parent, that task's
     * dependency text.
     */
    private void addTask(WebContext cont) throws ServerException, SkipTemplateException {
        User user = TMWMUtil.getUser(cont);
        FormSetting fs = new FormSetting(cont.getRequest());
        ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);
        Project project = pp.getProject();
        Company company = TMWMUtil.getCompany(cont);
        String processCommand = TMWMUtil.getProcessCommand(cont);
        // -999 marks a process key missing from the form; it is replaced by the project default
        // below.
        int processKey = fs.getInt("process_key", -999);

        int udaSet = fs.getInt("uda_set", 0);
        int addTaskNum = fs.getInt("add_multi_task", 1);

        // Requests from the WBS tree menu keep the path as it is; others with set 0 move the path
        // to its topic view.
        boolean fromDivMenu = processCommand.equalsIgnoreCase("p_wbs_tree_menu_dispatcher");
        KnowledgeRoot kr = knowledgeIF.getKnowledgeRoot(company);

        // process & states definitions
        List<ProjProcess> projProcesses = _taskFlowIF.loadProjProcesses(
                company.getCompanyKey(), project.getProjObjKey(), udaSet);

        List processes = new ArrayList<>();
        //forward
        if (addTaskNum > 1) {
            // The forward happens before the work right check; addMultipleTasks makes its own
            // check.
            rm.forwardRequest(cont, "p_add_multiple_tasks");
            return;
        }
        // access right
        if (!pp.canWork()) {
            throw new AccessViolationServerException("user " + user.getUserKey() + " cannot add project task" + pp.getProjObjKey());
        }

        if (!fromDivMenu && udaSet == 0) {
            pp.toTopicView();
        }

        if (processKey == -999) {
            processKey = _taskFlowIF.loadDefaultProcessKey(company.getCompanyKey(),
                    pp.getProjObjKey(), udaSet);
        }

        // Every process of the project for this set is loaded for the process choice.
        for (ProjProcess projprocess : projProcesses) {
            processes.add(_taskFlowIF.loadProcess(company.getCompanyKey(), projprocess
                    .getProcessKey()));
        }
        // When the path holds a task, that task is the parent; its dependency text is shown only
        // when not empty, together with the parent's summary.
        if (udaSet == 0 && pp.getTask() != null) {
            TreeNode parentTreeNode = pp.getProject().getTreeRoot().getTreeNode(pp.getTask().getTaskObjKey());
            if (parentTreeNode != null) {
                TaskBase parent = (TaskBase) parentTreeNode.getValue();
                String parentDepInfoMsg = _ganttIF.taskDependencyCollection2MsgInfoString(company, pp.getProject(), user, parent.getTaskObjKey(),
                        false, parent.getTaskDependencyCollection(), false, false, true, true);
                if (!parentDepInfoMsg.isEmpty()) {
                    cont.put("parentDepInfoMsg", parentDepInfoMsg);
                    cont.put("parentName", taskIF.getTaskSummaryByIndexKey(parent));
                }
            }
        }
        // Projects with task access lists get the team and subteams for the access fields.
        if (project.getProjBase().checkTaskAccess()) {
            List team = project.getProjTeam().getProjMembers();
            List subteams = pp.getProject().getProjSubTeams();
            cont.put("ProjMembers", team);
            cont.put("subteams", subteams);
        }

        fs.put("process_key", "" + processKey);
        cont.put("treeRoot", kr);
        cont.put("isNew", "Y");
        cont.put("process_key", processKey);
        // Transitions are those of state 0 of the chosen process, and the form starts with state
        // key 0.
        cont.put("transitions", _taskFlowIF.loadStateTransitions(
                company.getCompanyKey(), processKey, 0));

        cont.put("processList", processes);
        cont.put("state_key", 0);
        fs.put("relation", "R");

        // The same template serves add and insert; insertTask overwrites this action afterwards.
        cont.put("action", "p_add_task");

        cont.put("SelectedUdaSet", udaSet);

        // display
        TMWMUtil.setFormSetting(cont, fs);
        TMWMUtil.setDisplay(cont, null, computeMenuTag(udaSet), "p_add_task");
    }

    /**
     * Maps a uda set to the list command used as the menu tag: 2, 3, 4, 6 and 7 get their own list
     * commands, 9, 11 and 103 commands of other modules, and 0 or any other value p_view_task0.
     * Example: set 5 gives p_view_task0.
     */
    private String computeMenuTag(int udaSet) {
        String menuTag = "p_view_task0";
        switch (udaSet) {
            case 2:
                menuTag = "p_view_task2";
                break;
            case 3:
                menuTag = "p_view_task3";
                break;
            case 4:
                menuTag = "p_view_task4";
                break;
            case 6:
                menuTag = "p_view_task6";
                break;
            case 7:
                menuTag = "p_view_task7";
                break;
            case 9:
                menuTag = "p_cmgt_view_cash_in";
                break;
            case 11:
                menuTag = "p_cmgt_view_cash_out";
                break;
            case 103:
                menuTag = "p_view_mars_issue_list";
                break;
            default:
                break;
        }
        return menuTag;
    }

    @SneakyThrows
    private void doAddTask(WebContext cont) throws ServerException, SkipTemplateException {
        // Cancel leaves without creating anything.
        if (cont.getRequest().getParameter("cancel") != null) {
            rm.forwardRequest(cont, "display");
            return;
        }
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        FormSetting fs = new FormSetting(cont.getRequest(), false);
        // The parsed form is left in the context, so doInsertTask can read the same multipart
        // values after this method returns.
        cont.put("MultipartRequestFormSetting", fs);
        // The form's isTwoTier value is replaced a few lines below by the project's own setting.
        boolean isTwoTier = fs.getBool("isTwoTier");
        boolean isProjParent = fs.containsKey("isProjParent") && fs.getBool("isProjParent");//Task parent is project
        // position 99 matches neither above (-1) nor below (1), so no reordering happens unless
        // the form asks for it.
        int position = fs.getInt("position", 99);
        ProjectPath projectPath = ProjectPath.getCachedProjectPath(cont, session, true);
        Project project = projectPath.getProject();
        isTwoTier = project.getProjBase().isNonSPTwoTier();
        UploadedFile uploadedFile = null;
        // access right
        if (!projectPath.canWork()) {
            throw new AccessViolationServerException("user " + user.getUserKey() + " cannot add project task" + projectPath.getProjObjKey());
        }
        int udaSet = fs.getInt("uda_set", 0);
        // Three tier projects add set 0 tasks under the path's topic.
        if (udaSet == 0 && project.getProjBase().isThreeTier()) {
            projectPath.toTopicView();
        }
        // The parent defaults to the project (type 1); the path's task (type 3) or topic (type 2)
        // overrides it, and two tier requests take parentObjKey from the form.
        int parentObjKey = projectPath.getProjObjKey();
        int parentType = 1;
        int taskKey = 0;
        int processKey = fs.getInt("process_key", -999);
        // A user who can work but not manage creates the task as a worker.
        boolean byWorker = projectPath.canWork() && !projectPath.canManage(); // only can work
        TaskBase targetTask = null;
        int above = -1;
        int below = 1;
        String menuTag = computeMenuTag(udaSet);
        ValidationException ve = new ValidationException();
        int newObjKey = 0;
        try {
            if (fs.hasUploadedFile()) {
                // The key is generated only when a file came with the form; it names the stored
                // file and becomes the document's key, and a file over the size limit becomes a
                // validation error.
                newObjKey = genKey.genKey("obj_key");
                try {
                    uploadedFile = fs.getUploadedFile(companyIF.getProjectDocDir(company, project.getProjObjKey()), "" + newObjKey);
                } catch (FileSizeLimitException e1) {
                    throw e1.toValidationException();
                }
            }
            Topic topic = projectPath.getTopic();
            Task task = projectPath.getTask();
            if (task != null && !isProjParent) {
                parentObjKey = task.getTaskObjKey();
                parentType = 3;
            } else if (topic != null) {
                parentObjKey = topic.getTopicObjKey();
                parentType = 2;
            } else if (isTwoTier && !isProjParent) {
                parentObjKey = fs.getInt("parentObjKey", -1);
                // When inserting above or below, parentObjKey first names the target task and the
                // real parent is that target's parent; the target is kept for setTasksSequence.
                if (position == above || position == below) {
                    targetTask = taskIF.getTaskBase(company.getCompanyKey(), parentObjKey);
                    parentObjKey = targetTask.getParentObjKey();
                }
                TaskBase parentTaskBase = taskIF.getTaskBase(company.getCompanyKey(), parentObjKey);
                // A milestone parent has its milestone data updated and its project's cached
                // objects dropped before a child is added under it.
                if (parentTaskBase != null && parentTaskBase.isMilestone()) {
                    taskIF.updateTaskBaseMilestoneData(parentTaskBase.getCompanyKey(), parentTaskBase.getProjObjKey(), parentTaskBase.getTaskObjKey());
                    this.projectIF.removeCachedObjectsOfProject(company, parentTaskBase.getProjObjKey());
                }
                parentType = 3;
            }
            // SP projects check the task fund first; problems are collected in ve.
            if (projectPath.isSPProject() && udaSet == 0) {
                _spProjIF.validationSPTaskFund(user, project, fs, "", ve);
            }
            // Returns the new task key; validation problems are thrown as ValidationException and
            // handled below.
            taskKey = taskIF.createTask(user, company, project, parentObjKey, parentType, udaSet,
                    fs.getInt("sda_set", 0), fs, byWorker, ve);
            projectIF.removeCachedProject(company.getCompanyKey(), project.getProjObjKey());
            //Aggregate Bia
            if (projectPath.isSPProject() && udaSet == 0) {
                // SP projects re-aggregate bias for the path's version and reset the cached
                // project.
                AggregateSPBia agSpBia = new AggregateSPBia(company.getCompanyKey(), projectPath.getProjObjKey(), projectPath.getProjVersion());
                agSpBia.aggregatedBias();
                projectPath.resetCachedProject(cont, session);
            }

            //Update resource
            if (udaSet == 0 && company.hasRMModule() && project.getProjBase().isProjResourceEnabled()) {
                // With the resource module on for the project, top-down resource usage is cloned
                // to the new task.
                List newTaskList = new ArrayList();
                newTaskList.add(project.getTaskByTaskObjKey(taskKey));
                TopDownResourceUsageLauncher launcher = new TopDownResourceUsageLauncher(company, project);
                launcher.topDownCloneResourceUsageToNewSubTask(newTaskList);
            }
            projectIF.removeCachedProject(company.getCompanyKey(), project.getProjObjKey());
            cont.put("newArrivalTaskKey", taskKey);
            // The document gets access for everyone and the serial number and summary typed in the
            // add form.
            if (uploadedFile != null) {
                FormSetting docFs = new FormSetting();
                docFs.put("access_list_all", "Y"); // everybody can access
                docFs.put("doc_serial_number",
                        fs.getValue("doc_serial_number"));
                docFs.put("doc_summary_file", fs.getValue("doc_summary_file"));

                _docIF.createProjFile(user, company, projectPath.getProjObjKey(),
                        taskKey, newObjKey, uploadedFile, docFs, projectPath,
                        TMWMUtil.getEncoding(cont), true, false);
            }
        } catch (ValidationException e) {
            // A failed create deletes the stored file, since no task refers to it.
            if (uploadedFile != null) {
                uploadedFile.getFile().delete();
            }
            // Two tier screens get the validation error as JSON; three tier screens get the add
            // form rebuilt with the same data as addTask.
            if (isTwoTier) {//two tiers
                cont.put("msg", e.getMessage());
                TMWMUtil.setResponseDataToJSONType(cont, e);
                return;
            } else {//three tiers
                KnowledgeRoot kr = knowledgeIF.getKnowledgeRoot(company);
                List<ProjProcess> projProcesses = project
                        .getProjProcesses(udaSet);

                List processes = new ArrayList<>();
                if (processKey == -999) {
                    processKey = _taskFlowIF.loadDefaultProcessKey(
                            company.getCompanyKey(), projectPath.getProjObjKey(),
                            udaSet);
                }
                for (ProjProcess projprocess : projProcesses) {
                    processes.add(_taskFlowIF.loadProcess(company.getCompanyKey(),
                            projprocess.getProcessKey()));
                }
                if (project.getProjBase().checkTaskAccess()) {
                    List team = project.getProjTeam().getProjMembers();
                    List subteams = project.getProjSubTeams();
                    cont.put("ProjMembers", team);
                    cont.put("subteams", subteams);
                }
                cont.put("treeRoot", kr);
                cont.put("action", "p_add_task");
                cont.put("SelectedUdaSet", udaSet);
                cont.put("isNew", "Y");
                cont.put("process_key", processKey);
                cont.put("transitions", _taskFlowIF.loadStateTransitions(
                        company.getCompanyKey(), processKey, 0));
                cont.put("processList", processes);
                cont.put("state_key", fs.getValue("state_key"));

                // Messages and the posted form are put back so the user sees the values entered.
                TMWMUtil.setValidationMessages(cont, e.getMessages());

                TMWMUtil.setFormSetting(cont, fs);
                // display
                TMWMUtil.setDisplay(cont, null, menuTag, "p_add_task");
                return;
            }
        }
        projectIF.removeCachedProject(company.getCompanyKey(), projectPath
                .getProjObjKey());

        // The session's cached project is reset so the next view loads the new task.
        projectPath.resetCachedProject(cont, session);
        if (isTwoTier) {
            // A new task placed above or below a target is moved next to it before the reply.
            if (position == above || position == below) {//set position
                setTasksSequence(cont, fs, position, targetTask, taskKey, projectPath, parentObjKey, udaSet);

            }
            //set return value
            JSONObject responseData = new JSONObject();
            // The JSON reply tells the client where the new task sits, so the tree can be
            // refreshed.
            cont.put("isOK", "Y");
            try {
                responseData.put("taskObjKey", taskKey);
                responseData.put("companyKey", company.getCompanyKey());
                responseData.put("userKey", user.getUserKey());
                responseData.put("parentObjKey", parentObjKey);
                responseData.put("projObjKey", project.getProjObjKey());
                responseData.put("position", position);
                responseData.put("udaSet", udaSet);
            } catch (JSONException e) {
                _cat.debug("Fail to parse json object.", e);
            }
            TMWMUtil.setResponseDataToJSONType(cont, ve, false, responseData);
        } else {

            // email notification if needed
            String notify = fs.getValue("notification_flag", "N");
            // Mail type 0 is passed for a new task; doUpdateTask passes 1 and doTaskSendMail 3.
            if (notify.equals("Y")) {
                try {
                    String emailTo = fs.getValue("mail_to", "");
                    String extraEmailTo = fs.getValue("extra_email_list", "");
                    String hiddenExtraEmailTo = fs.getValue("hidden_extra_email_list", "");
                    String emailSubject = fs.getValue("subject", "");
                    String emailContents = fs.getValue("email_contents", "");
                    boolean pushNotification = "Y".equals(fs.getValue("push_notification"));

                    Task task = taskIF.getTask(company, taskKey);
                    LicenseKey _licenseKey = _licenseIF.getLicenseKey(company);
                    List stateDefs = _taskFlowIF.loadStateDefs(projectPath.getProjObjKey(), udaSet);

                    _notifierIF.emailTaskNotification(company, user, projectPath,
                            task, _licenseKey, stateDefs, emailTo,
                            emailSubject, emailContents, extraEmailTo, 0, hiddenExtraEmailTo, udaSet, TMWMUtil.getLanguage(cont));
                } catch (Exception ex) { // email errors are not propagated
                    _cat.warn("fail to send email notification for new task");
                }
            }

            Domain domain = TMWMUtil.getDomain(cont);
            String domainID = domain.getDomainID();
            // Marks in the session that a task was just added.
            session.setAttribute(cont, domainID, "doAddTask", "Y");
            TMWMUtil.setDoneMessage(cont, "msg.done.new_general");
            // Continue leads to the set's list for data items, else to the path's topic or the
            // project task list.
            if (udaSet != 0) {
                TMWMUtil.setDoneButton(cont, 1, "button.continue", menuTag,
                        "objKey", "" + parentObjKey);
            } else {
                if (projectPath.getTopic() != null) {
                    TMWMUtil.setDoneButton(cont, 1, "button.continue",
                            "p_view_topic", "tkey", ""
                                    + projectPath.getTopic().getTopicObjKey());
                } else {
                    TMWMUtil.setDoneButton(cont, 1, "button.continue",
                            "p_view_task0", null, null);
                }
            }
            TMWMUtil.setDisplay(cont, null, menuTag, null);
        }
    }

    /**
     * Moves a new task next to a target among its siblings by building parallel taskKeyList and
     * seq_no lists for defineTasksSequence. A stored number of 999999 is replaced by the sibling's
     * position (i + 1). The new task takes the target's number below it, or one less above it.
     * Example: target at 4 listed before the new task: above gives 3, below 4.
     */
    private void setTasksSequence(WebContext cont, FormSetting<FormBean> fs, int position,
            TaskBase targetTask, int newTaskObjkey, ProjectPath pp, int parentObjKey, int udaSet) throws ServerException, SkipTemplateException {
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        Project project = pp.getProject();
        int above = -1;
        int targetSeqNo = 0;
        List taskList;
        // Set 0 siblings come from the project, other sets from loadTasksByParent.
        if (udaSet == 0) {
            taskList = taskIF.getAllTasksByParentKey(project, parentObjKey);
        } else {
            taskList = taskIF.loadTasksByParent(parentObjKey, udaSet);
        }

        List taskKeyList = new ArrayList();
        List seqNoList = new ArrayList();

        for (int i = 0; i < taskList.size(); i++) {
            TaskBase task = (TaskBase) taskList.get(i);
            int seqNo = 0;
            if (task.getSeqNo() == 999999) {
                seqNo = i + 1;
            } else {
                seqNo = task.getSeqNo();
            }

            if (task.getTaskObjKey() == newTaskObjkey) {
                if (position == above) {
                    seqNoList.add(targetSeqNo - 1);
                } else {
                    seqNoList.add(targetSeqNo);
                }
            } else {
                if (task.getTaskObjKey() == targetTask.getTaskObjKey()) {
                    targetSeqNo = seqNo;
                }
                seqNoList.add(seqNo);
            }
            taskKeyList.add(task.getTaskObjKey());
        }
        fs.putMultiValues("taskKeyList", taskKeyList);
        fs.putMultiValues("seq_no", seqNoList);
        // A validation failure is logged and written as a JSON reply.
        try {
            taskIF.defineTasksSequence(company, user, project, fs, pp);
        } catch (ValidationException e) {
            _cat.error("Fail to make new sequence", e);
            TMWMUtil.setResponseDataToJSONType(cont, e);
        }
    }

    /**
     * Returns as JSON the chain of keys from the project down to a task, so the tree can be opened
     * to it. The project key comes first; for two tier projects the key of each tree node on the
     * chain follows, skipping archived nodes unless showArchive is set. When both keys are equal
     * only the project key is sent.
     */
    private void getTaskChain(WebContext cont) throws ServerException, SkipTemplateException {
        Company company = TMWMUtil.getCompany(cont);
        FormSetting fs = TMWMUtil.newFormSetting(cont);
        int projObjKey = fs.getInt("projObjKey", -1);
        int taskObjKey = fs.getInt("taskObjKey", -1);
        boolean showArchive = fs.getBool("showArchive");
        if (projObjKey == -1) {
            throw new ServerException("Project does not exist.");
        }
        if (taskObjKey == -1) {
            throw new ServerException("Task does not exist.");
        }

        JSONArray keys = new JSONArray();
        // add projObjKey
        keys.put(projObjKey);
        cont.put("isOK", "Y");
        if (projObjKey == taskObjKey) {
            JSONObject responseData = new JSONObject();
            try {
                responseData.put("chain", keys);
            } catch (JSONException e) {
                _cat.error("Fail to parse json object.", e);
            }
            TMWMUtil.setResponseDataToJSONType(cont, null, false, responseData);
            return;
        }
        Project project = projectIF.getProject(company, projObjKey);
        if (project.getProjBase().isTwoTier()) {
            List<TreeNode<WorkPackage>> treeNodeChain = project.getTreeRoot().getTreeNodeChain(taskObjKey);
            for (TreeNode treeNode : treeNodeChain) {
                TaskBase tb = (TaskBase) treeNode.getValue();
                if (!showArchive && tb.isArchived()) {
                    continue;
                }
                keys.put(tb.getTaskObjKey());
            }
        }
        JSONObject responseData = new JSONObject();
        try {
            responseData.put("chain", keys);
        } catch (JSONException e) {
            _cat.error("Fail to parse json object.", e);
        }
        TMWMUtil.setResponseDataToJSONType(cont, null, false, responseData);
    }
	
	/**
	 * Shows the form for adding several tasks at once. Each row i from 1 to add_multi_task gets
	 * the same process key in process_key_i and state 0 in state_key_i.
	 */
	private void addMultipleTasks( WebContext cont )
			throws ServerException {
			User user = TMWMUtil.getUser(cont);
			FormSetting fs = new FormSetting(cont.getRequest());
            ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);
			Company company = TMWMUtil.getCompany(cont);
			int addTaskNum = fs.getInt("add_multi_task",1);
			int udaSet = fs.getInt("uda_set",0);
			int processKey = fs.getInt("process_key", -999);
			List projprocesses = _taskFlowIF.loadProjProcesses(company.getCompanyKey(), pp.getProjObjKey(), udaSet);
			List processes = new ArrayList();
            if (!pp.canWork()) {
                throw new AccessViolationServerException("user " + user.getUserKey()
                        + " cannot add project task" + pp.getProjObjKey());
            }

            // Three tier projects add set 0 tasks under the path's topic.
            if (udaSet == 0 && pp.getProject().getProjBase().isThreeTier()) {
                pp.toTopicView();
            }
			/**
			 *  If "process_key" stays dummy,
			 *  it'll use default processKey for render.
			 */
			if(processKey == -999){
				processKey = _taskFlowIF.loadDefaultProcessKey(company.getCompanyKey(), pp.getProjObjKey(), udaSet);
			}
			/** add all processes to view for select
			 *
			 */
			for(Iterator iter=projprocesses.iterator();iter.hasNext();){
				ProjProcess projprocess=(ProjProcess)iter.next();
				processes.add(_taskFlowIF.loadProcess(company.getCompanyKey(),projprocess.getProcessKey()));
			}
			for(int i=1;i<=addTaskNum;i++){
				fs.put("process_key_"+i,""+processKey);
				cont.put("process_key_"+i,processKey);
				cont.put("state_key_"+i,0);
			}
			cont.put("processList",processes);
			// The parent dependency text is built only when the project has exactly one process
			// with a non-zero key and the path holds a task of set 0.
			if(processes.size()>1){
				cont.put("show",true);
			}else if(processes.size()==1&&processes.get(0)!=null&&((com.fenmetia.tm.data.Process)processes.get(0)).getProcessKey()!=0){
			/**
			 * with a single real process, show the dependency info
			 * of the parent task
			 */

				if(udaSet==0&&pp.getTask()!=null){
					TreeNode parentTreeNode = pp.getProject().getTreeRoot().getTreeNode(
							pp.getTask().getTaskObjKey());
					if (parentTreeNode != null) {
						TaskBase parent = (TaskBase) parentTreeNode.getValue();
						String parentDepInfoMsg = _ganttIF.taskDependencyCollection2MsgInfoString(
								company, pp.getProject(), user, parent.getTaskObjKey(),
								false, parent.getTaskDependencyCollection(),
								false, false, true, true);
						if (!parentDepInfoMsg.isEmpty()) {
							cont.put("parentDepInfoMsg", parentDepInfoMsg);
							cont.put("parentName", taskIF.getTaskSummaryByIndexKey(parent));
						}
					}
				}

			}
			if(pp.getProject().getProjBase().checkTaskAccess()){
				List team = pp.getProject().getProjTeam().getProjMembers();
				List subteams = pp.getProject().getProjSubTeams();
				cont.put("ProjMembers",team);
				cont.put("subteams",subteams);
			}
			cont.put("show",true);
			cont.put("transitions",_taskFlowIF.loadStateTransitions(company.getCompanyKey(),processKey,0));
			cont.put("treeRoot", knowledgeIF.getKnowledgeRoot(company));
			fs.put("relation", "R");
			cont.put("addTaskNum",addTaskNum);
			cont.put("action", "p_add_multiple_tasks");
			cont.put("SelectedUdaSet",udaSet);
            TMWMUtil.setFormSetting(cont, fs);
            TMWMUtil.setDisplay(cont, null, computeMenuTag(udaSet), "p_add_multiple_tasks");

	}
	/**
	 * Creates the rows of the multi-task form under the path's task, topic or project, then drops
	 * caches and shows a done page. A validation error rebuilds the same form data as
	 * addMultipleTasks and shows the form again.
	 */
	private void doAddMultipleTasks( WebContext cont )
			throws ServerException, SkipTemplateException {
			// Check if user has canceled Request
			if ( cont.getRequest().getParameter("cancel") != null ) {
					rm.forwardRequest( cont, "display" );
					return;
			}
			//fetch parameters from Request, put them into FormSetting and WebContext
			Company company = TMWMUtil.getCompany(cont);
			Domain domain = TMWMUtil.getDomain(cont);
			User user = TMWMUtil.getUser(cont);
			FormSetting fs = new FormSetting(cont.getRequest());
            ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);
			int udaSet = fs.getInt("uda_set", 0);
			int parentObjKey = pp.getProjObjKey();
			// parent type: 1 = project, 2 = topic, 3 = task
			int parentType = 1;
			int addTaskNum = fs.getInt("add_multi_task", 1);
			// A user who can work but not manage creates the tasks as a worker.
			boolean byWorker = pp.canWork() && !pp.canManage();
			String menuTag = computeMenuTag(udaSet);
			if (!pp.canWork()) {
				throw new AccessViolationServerException("user " + user.getUserKey()
						+ " cannot add project task" + pp.getProjObjKey());
			}
            if (udaSet == 0 && pp.getProject().getProjBase().isThreeTier()) {
                pp.toTopicView();
            }

			//create the MultipleTask
			try {
                Topic topic = pp.getTopic();
                Task task = pp.getTask();

                ValidationException ve = new ValidationException();
				if (task != null) {
					parentObjKey = task.getTaskObjKey();
					parentType = 3;
				} else if(topic != null) {
					parentObjKey = topic.getTopicObjKey();
					parentType = 2;
				}
                // topicObjKey is the parent itself for a topic parent, the task's parent for a
                // task parent in a three tier project, and 0 otherwise. Example: task 30 under
                // topic 20 in a three tier project gives 20.
                int topicObjKey = 0;
                if (parentType == 2) {
                    topicObjKey = parentObjKey;
                } else if (parentType == 3 && pp.getProject().getProjBase().isThreeTier()) {
                    topicObjKey = task.getTaskBase().getParentObjKey();
                }
				this.taskIF.createMultipleTask(user, company, pp.getProject(), topicObjKey,
						parentObjKey, parentType, udaSet, fs.getInt("sda_set", 0), fs,
						pp, TMWMUtil.getLanguage(cont), byWorker, ve);
			} catch (ValidationException ve) {
					//set wrong values into WebContext
					TMWMUtil.setValidationMessages( cont, ve.getMessages() );
					TMWMUtil.setFormSetting( cont, fs );
					KnowledgeRoot kr = knowledgeIF.getKnowledgeRoot(company);
					int processKey = fs.getInt("process_key",-999);
					List projProcesses = _taskFlowIF.loadProjProcesses(company.getCompanyKey(), pp.getProjObjKey(), udaSet);
					List processes = new ArrayList();
					if(processKey == -999){
						processKey = _taskFlowIF.loadDefaultProcessKey(company.getCompanyKey(), pp.getProjObjKey(), udaSet);
					}
					/** add all processes to view for select
					 *
					 */
					for(Iterator iter=projProcesses.iterator();iter.hasNext();){
						ProjProcess projprocess=(ProjProcess)iter.next();
						processes.add(_taskFlowIF.loadProcess(company.getCompanyKey(),projprocess.getProcessKey()));
					}
					/**
					 *  set the processKey and initial stateKey of each task row
					 *  into FormSetting and WebContext
					 */
					for(int i=1;i<=addTaskNum;i++){
						// Each row gets the same process and state 0 again, as in
						// addMultipleTasks.
						fs.put("process_key_"+i,""+processKey);
						cont.put("process_key_"+i,processKey);
						cont.put("state_key_"+i,0);
					}
					if(pp.getProject().getProjBase().checkTaskAccess()){
						List team = pp.getProject().getProjTeam().getProjMembers();
						List subteams = pp.getProject().getProjSubTeams();
						cont.put("ProjMembers",team);
						cont.put("subteams",subteams);
					}
					cont.put("processList",processes);
					cont.put("transitions",_taskFlowIF.loadStateTransitions(company.getCompanyKey(),processKey,0));
					cont.put("treeRoot",kr);
					cont.put("action", "p_add_multiple_tasks");
					cont.put("SelectedUdaSet",udaSet);
					cont.put("addTaskNum",addTaskNum);
					TMWMUtil.setDisplay(cont, null, menuTag, "p_add_multiple_tasks");
					return;
			}

			// The project is dropped from the cache and the session copy reset so the list shows
			// the new tasks.
			projectIF.removeCachedProject(company.getCompanyKey(),pp.getProjObjKey());
			pp.resetCachedProject(cont, session);
			session.setAttribute( cont, domain.getDomainID(), "doAddTask", "Y" );

			TMWMUtil.setDoneMessage(cont, "msg.done.new_general");
			if (udaSet != 0) {
					TMWMUtil.setDoneButton(cont, 1, "button.continue", menuTag, "objKey", "" + parentObjKey);
			} else {
					if (pp.getTopic() != null) {
						TMWMUtil.setDoneButton(cont, 1, "button.continue", "p_view_topic", "tkey", "" + pp.getTopic().getTopicObjKey());
					} else {
						TMWMUtil.setDoneButton(cont, 1, "button.continue", "p_view_task0", null, null);
					}
			}
			TMWMUtil.setDisplay(cont, null, menuTag, null);
	}
	/**
	 * Shows the edit form of a task. For set 0 the path is rebuilt from the task and cached. When
	 * the task has a process instance, the form gets either the current state and its transitions
	 * or, when no state has started, the process choice and its transitions. The task's values and
	 * combined access list are then written into the form.
	 */
	private void updateTask( WebContext cont )
			throws ServerException {
			// We show the UpdateTask view.

			//fetch parameters from the Server and set them into FormSetting and WebContext
			Company company = TMWMUtil.getCompany(cont);
			User user = TMWMUtil.getUser(cont);
			FormSetting fs = new FormSetting(cont.getRequest());
            ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);
            // The task is taken from the request and session by the fast lookup.
            Task task = taskIF.fastComputeTask(cont, session, fs);
			int udaSet = fs.getInt("uda_set", 0);
            if (udaSet == 0) {
                pp = new ProjectPath(company, user, task);
            }
			if (!pp.canWork()) {
					throw new AccessViolationServerException("user " + user.getUserKey()
							+ " cannot update project task" + pp.getProjObjKey());
			}
			ProjectPath.cacheProjectPath(cont, session, pp);

			Project proj = pp.getProject();
			boolean isInCharge = _taskFlowIF.isInChargeOfTheObject(proj, user, task.getTaskBase(), false);

			//set the knowledge tree root
			KnowledgeRoot kr = knowledgeIF.getKnowledgeRoot(company);

			int pInstanceKey=task.getTaskBase().getProcessInstanceKey();
			int sInstanceKey=task.getTaskBase().getStateInstanceKey();
			cont.put("treeRoot",kr);
            List listPathTextForUDA234 = taskIF.get234PathOf234TaskOrParentKeyOfDoc(company,
                    task.getTaskBase().getTaskObjKey());
            if (listPathTextForUDA234 != null){
                cont.put("PathTextForUDA234", listPathTextForUDA234);
            }

			// A process instance key of -999 skips the whole process section.
			if(pInstanceKey!=-999){
				ProcessInstance pInstance =_taskFlowIF.loadProcessInstance(company.getCompanyKey(),pInstanceKey);
				StateInstance sInstance =null;
				// A state instance key of 0 means no state has been reached yet, so the process
				// can still be chosen.
				if(sInstanceKey!=0){
				sInstance=_taskFlowIF.loadStateInstance(company.getCompanyKey(),sInstanceKey);
				boolean isOwnerColumnEditable = this._taskFlowIF.isOwnerColumnEditable(company.getCompanyKey(), pInstance.getProcessKey(), sInstance.getStateKey());
				cont.put("isOwnerColumnEditable", isOwnerColumnEditable);
				
				cont.put("process_key",task.getTaskBase().getProcessKey());
				cont.put("sInstance",sInstance);
				cont.put("transitions",_taskFlowIF.loadStateTransitionInstances(pInstanceKey,sInstanceKey));
				}else{
					  boolean repeat=false;
					  int oldProcessKey=task.getTaskBase().getProcessKey();
					  int processKey = fs.getInt("process_key", -999);
					  List projProcesses = proj.getProjProcesses(udaSet);
					  List processes = new ArrayList();

					  // A missing or 0 form process key falls back to the task's own process, or
					  // to the project default when the task has none (-999 or 0).
					  if(processKey == -999||processKey==0){
							  if(oldProcessKey==-999||oldProcessKey==0){
							     processKey = _taskFlowIF.loadDefaultProcessKey(company.getCompanyKey(), pp.getProjObjKey(), udaSet);
							  }else{
								  processKey=oldProcessKey;
							  }
					  }
					  /** add all processes to view for select
					   *
					   */
					for(Iterator iter=projProcesses.iterator();iter.hasNext();){
						ProjProcess projprocess=(ProjProcess)iter.next();
						if(pInstance!=null&&projprocess.getProcessKey()==pInstance.getProcessKey()){
							repeat=true;
						}
						processes.add(_taskFlowIF.loadProcess(company.getCompanyKey(),projprocess.getProcessKey()));
					}

					fs.put("process_key",""+processKey);
					cont.put("oldProcessKey",oldProcessKey);
					cont.put("process_key",processKey);
					// Transition instances of state 0 are used when they exist; otherwise the
					// plain transitions of the chosen process.
					List list = _taskFlowIF.loadStateTransitionInstances(pInstanceKey, 0);
					if(list.isEmpty()){
						cont.put("instance", "N");
						cont.put("transitions",_taskFlowIF.loadStateTransitions(company.getCompanyKey(),processKey,0));
					} else {
						cont.put("instance", "Y");
						cont.put("transitions", list);
					}

					  if (pInstance!=null&&!repeat){
//if the former process is not included in the available processes, append it 
					     processes.add(_taskFlowIF.loadProcess(company.getCompanyKey(),pInstance.getProcessKey()));
					  }
					cont.put("processList",processes);
					}
					cont.put("sInstanceKey",sInstanceKey);
			}

			if(proj.getProjBase().checkTaskAccess()){
				List team = proj.getProjTeam().getProjMembers();
				List subteams = proj.getProjSubTeams();
				cont.put("ProjMembers",team);
				cont.put("subteams",subteams);
			}

			//fill FormSetting with the task values
			task.getTaskBase().toFormSetting(fs);
			// Users, groups, subteams and organizations are joined into one access_list field.
			String allAccessList = taskIF.getAllAccessList(task.getTaskBase().getAccessList(),
					task.getTaskBase().getUserGroupAccessList(), task.getTaskBase().getSubTeamAccessList(),
					task.getTaskBase().getOrgAccessList());
			fs.put("access_list", allAccessList);
			// SP projects with set 0 also fill the SP fields of the form from the SP task and the
			// project bias.
			if (pp.isSPProject() && udaSet == 0) {
				SPTaskBase spTaskBase = this._spProjIF.getSPTask(task.getTaskObjKey(), company.getCompanyKey(),
						pp.getProjVersion());
				cont.put("spTaskBase", spTaskBase);

				ProjBia projBia = pp.getProject().getProjBia();
				spTaskBase.toFormSetting(fs, projBia);
			}

			cont.put( "pInstanceKey",pInstanceKey );
			cont.put("udaset",udaSet);
			cont.put("EditTask",task);
			cont.put("action","p_update_task");
			cont.put("IsInCharge",isInCharge);
			cont.put("SelectedUdaSet",udaSet);
            ScheduleDraft scheduleDraft = taskIF.getCurrentScheduleDraft(company.getCompanyKey(), proj.getProjObjKey());
            if (scheduleDraft != null) {
                cont.put("scheduleDraft", scheduleDraft);
                cont.put("sdProcessInstance", taskFlowIF.loadProcessInstance(company.getCompanyKey(),
                        scheduleDraft.getProcessInstanceKey()));
            }
            TMWMUtil.setFormSetting(cont, fs);
            TMWMUtil.setDisplay(cont, null, computeMenuTag(udaSet), "p_update_task");
	}
	/**
	 * Locks one task and then renders viewTask for the same request, which also shows any
	 * validation error. The path is built from the task for set 0, else the cached path is used,
	 * and canLock with the project team decides the right.
	 */
	private void lockTask(	WebContext cont)throws ServerException {
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        FormSetting fs = new FormSetting(cont.getRequest());
        int udaSet = fs.getInt("uda_set", 0);
		//fetch parameters from Request, put them into FormSetting and WebContext
        Task task = taskIF.computeTask(cont, session, fs);
        ProjectPath pp = null;
        if (udaSet == 0) {
            pp = new ProjectPath(company, user, task);
        } else {
            pp = ProjectPath.getCachedProjectPath(cont, session, true);
        }
        if (!task.getTaskBase().canLock(user, pp.getProject().getProjTeam())) {
            throw new AccessViolationServerException("user " + user.getUserKey()
                    + " cannot lock project task " + pp.getProjObjKey());
        }
        // The path is cached before locking so viewTask finds it.
        ProjectPath.cacheProjectPath(cont, session, pp);
		
		try{
			taskIF.lockTask(user,company,task.getTaskBase());
		} catch ( ValidationException ve ) {
			//set wrong values into Web context
			TMWMUtil.setValidationMessages( cont, ve.getMessages() );
			viewTask( cont );
			return;
		}
		viewTask( cont );
	}
	/**
	 * Unlocks one task with the same path, right check and redisplay steps as lockTask, using
	 * canUnlock.
	 */
	private void unlockTask(	WebContext cont)throws ServerException {
		Company company=TMWMUtil.getCompany(cont);
		User user=TMWMUtil.getUser(cont);
		FormSetting fs=new FormSetting(cont.getRequest());
        int udaSet = fs.getInt("uda_set", 0);
        cont.put("udaset", udaSet);
		//fetch parameters from Request, put them into FormSetting and WebContext
        Task task = taskIF.computeTask(cont, session, fs);
        ProjectPath pp = null;
        if (udaSet == 0) {
            pp = new ProjectPath(company, user, task);
        } else {
            pp = ProjectPath.getCachedProjectPath(cont, session, true);
        }
        if (!task.getTaskBase().canUnlock(user, pp.getProject().getProjTeam())) {
            throw new AccessViolationServerException("user " + user.getUserKey()
                    + " cannot unlock project task " + pp.getProjObjKey());
        }
        ProjectPath.cacheProjectPath(cont, session, pp);
		
		try{
			taskIF.unlockTask(user,company,task.getTaskBase());
		} catch ( ValidationException ve ) {
			//set wrong values into Web context
			TMWMUtil.setValidationMessages( cont, ve.getMessages() );
			viewTask( cont );
			return;
		}
		viewTask( cont );
	}

	/**
	 * Batch lock tasks of project.
	 */
	private void batchLockTasks(WebContext cont)
			throws ServerException, SkipTemplateException {
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		FormSetting fs = new FormSetting(cont.getRequest());
		// Two tier screens send is_two_tier and projObjKey and get JSON back; others use the
		// cached path and the set's menu tag. isTwoTier is then narrowed to non-SP two tier
		// projects.
		boolean isTwoTier = fs.getBool("is_two_tier");
		// -1 is used when uda_set is missing; it then selects the fallback label and p_view_task0
		// as menu.
		int udaSet = fs.getInt("uda_set", -1);
		String menuTag = "";
		ProjectPath pp;
		if (isTwoTier) {
			int projObjKey = fs.getInt("projObjKey", -1);
			if (projObjKey < 0) {
				throw new InvalidParameterServerException("Project is not exist.");
			}
			pp = new ProjectPath(company, user, projObjKey);
			isTwoTier = pp.getProject().getProjBase().isNonSPTwoTier();
		} else {
			menuTag = computeMenuTag(udaSet);
			pp = ProjectPath.getCachedProjectPath(cont, session, true);
		}
		//workers without manage right cannot lock tasks of a closed or terminated project.
		if (!pp.canManage() && pp.canWork()
				&& pp.getProject().getProjBase().isClosedOrTerminated()) {
			// Workers without the manage right cannot lock tasks of a closed or terminated
			// project.
			throw new AccessViolationServerException("user " + user.getUserKey()
					+ " cannot set task locked! projKey=" + pp.getProjObjKey());
		}
		try {
			// An empty selection builds a message from resource texts and the set's task label,
			// which falls back to wm.label.task_level_N, and leaves without locking anything.
			if (!fs.containsKey("taskmove")) {
				CtuResourceBundle rb = user.getResourceBundle();
				StringBuilder msg = new StringBuilder(rb.getString("msg.validation.atLeast_select"));
				if (pp.getProject().getProjBase().getTaskLabel(udaSet).isEmpty()) {
					msg.append(rb.getString("wm.label.task_level_" + udaSet));
				} else {
					msg.append(pp.getProject().getProjBase().getTaskLabel(udaSet));
				}
				msg.append(rb.getString("msg.validation.select_one_lock"));
				cont.put("isTaskManagementException", true);
				throw new ValidationException(msg.toString());
			}
		} catch (ValidationException veX) {
			if (isTwoTier) {
				TMWMUtil.setResponseDataToJSONType(cont, veX);
				return;
			}
			rm.forwardRequest(cont, menuTag);
			TMWMUtil.setValidationMessages( cont, veX.getMessages() );
			return;
		}

		List taskBaseList = new ArrayList();
		// Get all taskobjkeys.
		List lockTaskKeyList = fs.getIntegers("taskmove");
		// Keys of tasks the user may not lock are skipped without a message; only lockable tasks
		// are locked and listed in the JSON keys reply.
		for (int taskObjKey : (List<Integer>) lockTaskKeyList) {
			TaskBase taskBase = taskIF.getTaskBase(company.getCompanyKey(), taskObjKey);
			if (taskBase.canLock(user, pp.getProject().getProjTeam())) {
				taskBaseList.add(taskBase);
			}
		}
		taskIF.batchLockTasks(user, company, taskBaseList);
		// For two tier screen.
		if (isTwoTier) {
			// The reply lists the keys actually locked, so the client can update only those rows.
			JSONObject responseData = new JSONObject();
			JSONArray keyArrays = new JSONArray();
			try {
				for (TaskBase taskBase : (List<TaskBase>) taskBaseList) {
					keyArrays.put(taskBase.getTaskObjKey());
				}
				responseData.put("keys", keyArrays);
			} catch (JSONException e) {
				_cat.error("Fail to parse json object.", e);
			}
			TMWMUtil.setResponseDataToJSONType(cont, null, false, responseData);
			return;
		}
		TMWMUtil.setDoneMessage(cont, "msg.done.task_lock_success");
		TMWMUtil.setDoneButton(cont, 1, "button.continue", menuTag, "", "");
		TMWMUtil.setDisplay(cont, null, menuTag, null);
	}
	
	
	private void batchUnlockTasks(WebContext cont)
			throws ServerException, SkipTemplateException {
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		FormSetting fs = new FormSetting(cont.getRequest());
		// Two tier screens send is_two_tier and projObjKey; isTwoTier is then narrowed to non-SP
		// two tier projects.
		boolean isTwoTier = fs.getBool("is_two_tier");
		int udaSet = fs.getInt("uda_set", -1);
		
		String menuTag = "";
		
		ProjectPath pp;
		if(isTwoTier) {
			int projObjKey = fs.getInt("projObjKey", -1);
			if(projObjKey < 0) {
				throw new InvalidParameterServerException("Project is not exist.");
			}
			pp = new ProjectPath(company, user, projObjKey);
			isTwoTier = pp.getProject().getProjBase().isNonSPTwoTier();
		} else {
			menuTag = computeMenuTag(udaSet);
			pp = ProjectPath.getCachedProjectPath(cont, session, true);
		}

		// Workers without the manage right cannot unlock tasks of a closed or terminated project.
		if (!pp.canManage() && pp.canWork() && pp.getProject().getProjBase().isClosedOrTerminated()) {
			throw new AccessViolationServerException("user " + user.getUserKey() + " cannot unlock task! projKey=" + pp.getProjObjKey());
		}
		
		CtuResourceBundle rb = user.getResourceBundle();
		
		try{
			// An empty selection gets the same kind of message as batch lock, with the unlock
			// text.
			if(!fs.containsKey("taskmove")){
				StringBuilder msg = new StringBuilder(rb.getString("msg.validation.atLeast_select"));
				if (pp.getProject().getProjBase().getTaskLabel(udaSet).isEmpty())
					msg.append(rb.getString("wm.label.task_level_" + udaSet));
				else
					msg.append(pp.getProject().getProjBase().getTaskLabel(udaSet));
				msg.append(rb.getString("msg.validation.select_one_unlock"));

				throw new ValidationException(msg.toString());
			}
		}
		catch(ValidationException veX){
			if(isTwoTier){
				TMWMUtil.setResponseDataToJSONType(cont, veX);
				return;
			} else {
				rm.forwardRequest(cont, menuTag);
				TMWMUtil.setValidationMessages(cont, veX.getMessages());
				return;
			}
		}
		
		List unlockTaskList = new ArrayList();;
		List unlockTaskKeyList = fs.getIntegers("taskmove");
		// Keys of tasks the user may not unlock are skipped without a message.
		for (Integer integer : (List<Integer>)unlockTaskKeyList) {
			int taskObjKey = integer.intValue();
			TaskBase taskBase = taskIF.getTaskBase(company.getCompanyKey(), taskObjKey);
			if(taskBase.canUnlock(user, pp.getProject().getProjTeam())) {
				unlockTaskList.add(taskBase);
			}
		}
		
		// A validation failure from the service is reported the same way as an empty selection.
		try {
			taskIF.batchUnlockTasks(user, company, unlockTaskList);
		} catch(ValidationException veX){
			if(isTwoTier){
				TMWMUtil.setResponseDataToJSONType(cont, veX);
				return;
			} else {
				rm.forwardRequest(cont, menuTag);
				TMWMUtil.setValidationMessages(cont, veX.getMessages());
				return;
			}
		}

		if(isTwoTier){
			JSONObject responseData = new JSONObject();
			JSONArray keyArrays = new JSONArray();
			try {
				for (TaskBase taskBase : (List<TaskBase>)unlockTaskList) {
					keyArrays.put(taskBase.getTaskObjKey());
				}
				responseData.put("keys", keyArrays);
			} catch (JSONException e) {
				_cat.error("Fail to parse json object.", e);
			}
			TMWMUtil.setResponseDataToJSONType(cont, null, false, responseData);
		} else {
			TMWMUtil.setDoneMessage(cont, "msg.done.task_unlock_success");
			TMWMUtil.setDoneButton(cont, 1, "button.continue", menuTag, "", "");
			TMWMUtil.setDisplay(cont, null, menuTag, null);
		}
	}

	/**
	 * Saves the edit form of a task, multipart with an optional file. Schedule fields are checked
	 * first, then the edit right; the file becomes a task document, the task is updated, SP bias
	 * re-aggregated and resource usage relaunched for an unarchived task. Success sends optional
	 * mail, releases resource usage, re-aggregates Gantt data when schedule fields were posted and
	 * drops caches. Two tier screens get the task bean as JSON.
	 */
	@SneakyThrows
	private void doUpdateTask(WebContext cont) throws ServerException, SkipTemplateException {
		if (cont.getRequest().getParameter("cancel") != null) {
			rm.forwardRequest(cont, "display");
			return;
		}
		
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		FormSetting fs = new FormSetting(cont.getRequest(), false);
		// The key is read from objKey, else from obj_key.
		int taskObjKey = fs.getInt("objKey", fs.getInt(
				"obj_key", -1));
		Task task = taskIF.getTask(company, taskObjKey);
		TaskBase taskBase = task.getTaskBase();
		if (taskBase == null) {
			throw new ServerException("Get Task Failed!");
		}
		ValidationException validationException = new ValidationException();
		// Schedule checks run before any permission check or change and end the request with a
		// JSON error.
		_ganttIF.validateUpdateTaskSchedule(user, task, fs, validationException);
		if(validationException.hasMessage()) {
			TMWMUtil.setResponseDataToJSONType(cont, validationException);
			return;
		}
		// The path is built from the task key, so the cached path plays no part in this update.
		ProjectPath pp = new ProjectPath(company, user, taskObjKey);
		boolean isTwoTier = pp.getProject().getProjBase().isNonSPTwoTier();

		UploadedFile uFile = null;
		int udaSet = fs.getInt("uda_set", 0);
		// Process and state instance keys are read before the update, so an error page shows the
		// form as it was.
		int pInstanceKey = taskBase.getProcessInstanceKey();
		int sInstanceKey = taskBase.getStateInstanceKey();
		cont.put("udaset", udaSet);

		Project proj = pp.getProject();

		if (!taskBase.canEdit(user, proj.getProjTeam())) {
			throw new AccessViolationServerException("user "
					+ user.getUserKey()
					+ " cannot update project task " + pp.getProjObjKey());
		}

		// A user who can work but not manage updates as a worker.
		boolean byWorker = pp.canWork() && !pp.canManage();

		String menuTag = computeMenuTag(udaSet);

		try {
			if (fs.hasUploadedFile()) {
				int newObjKey = genKey.genKey("obj_key");
				try {
					uFile = fs.getUploadedFile(
							companyIF.getProjectDocDir(company,
									proj.getProjObjKey()),
							"" + newObjKey);
				} catch(FileSizeLimitException sizeEx) {
					throw sizeEx.toValidationException();
				} 
				if (uFile != null) {
					// access_list_all is put into the same form, so updateTask receives it along
					// with the edited values.
					fs.put("access_list_all", "Y");
					_docIF.createProjFile(user, company, pp
							.getProjObjKey(), taskBase.getTaskObjKey(),
							newObjKey, uFile, fs, pp, TMWMUtil
									.getEncoding(cont), true, false);
				}
			}

			taskIF.updateTask(user, company, proj, taskBase, fs
					, byWorker);
			
			// SP projects re-aggregate bias for set 0 and clean the parent after the update.
			if(pp.isSPProject() && 0 == udaSet){
				AggregateSPBia agSpBia = new AggregateSPBia(company.getCompanyKey(), pp.getProjObjKey(), pp.getProjVersion());
				agSpBia.aggregatedBiasAndCleanParentAfterUpdate(taskBase);
				pp.resetCachedProject(cont, session);
			}	
			
			// An unarchived task gets its top-down resource usage launched again, with transaction retry.
			if(0 == udaSet && company.hasRMModule() && proj.getProjBase().isProjResourceEnabled()) {
				// The archived flag of taskBase is compared with that of the project's copy of the
				// task; only a change from archived to not archived relaunches the usage.
				boolean oldIsArchived = taskBase.isArchived();
				boolean newIsArchived = proj.getTaskByTaskObjKey(taskBase.getTaskObjKey()).isArchived();
				if (oldIsArchived && !newIsArchived) {
					List newTaskList = new ArrayList();
					newTaskList.add(taskBase);
					TopDownResourceUsageLauncher launcher = new TopDownResourceUsageLauncher(company, proj);
					launcher.topDownCloneResourceUsageToNewSubTask(newTaskList);
				}
			}
			
			objIF.removeCachedObject(company.getCompanyKey(), proj.getProjObjKey());
			
		}catch (ValidationException ve) {
			// Two tier screens get the validation error as JSON; others get the edit form rebuilt
			// as in updateTask, with the move tree.
			if (isTwoTier) {
				TMWMUtil.setResponseDataToJSONType(cont, ve);
			} else {
				TMWMUtil.setValidationMessages(cont, ve
						.getMessages());
				TMWMUtil.setFormSetting(cont, fs);
				List showTreeList = taskIF.showMoveTaskTreeList(
						company, pp, user, "");
				KnowledgeRoot kr = knowledgeIF.getKnowledgeRoot(company);

				boolean isInCharge = _taskFlowIF
						.isInChargeOfTheObject(proj, user, taskBase, false);

				if (pInstanceKey != -999) {
					ProcessInstance pInstance = _taskFlowIF
							.loadProcessInstance(company.getCompanyKey(),
									pInstanceKey);
					StateInstance sInstance = null;
					// A started process shows the current state and its transitions.
					if (sInstanceKey != 0) {// it is started already
						sInstance = _taskFlowIF.loadStateInstance(company
								.getCompanyKey(), sInstanceKey);
						boolean isOwnerColumnEditable = _taskFlowIF
								.isOwnerColumnEditable(company.getCompanyKey(),
										pInstance.getProcessKey(), sInstance
												.getStateKey());

						cont.put("isOwnerColumnEditable",
								isOwnerColumnEditable);
						cont.put("process_key", new Integer(taskBase
								.getProcessKey())); // for show process name
						cont.put("sInstance", sInstance);
						cont.put("transitions", _taskFlowIF
								.loadStateTransitionInstances(pInstanceKey,
										sInstanceKey));

					} else {// process not started
						boolean repeat = false;
						int oldProcessKey = taskBase.getProcessKey();
						int processKey = fs.getInt("process_key",
								-999);
						List projprocesses = proj
								.getProjProcesses(udaSet);
						List processes = new ArrayList();
						// A missing form process key falls back to the task's process, or to the
						// project default when the task has none.
						if (processKey == -999) {
							if (oldProcessKey == -999) {
								processKey = _taskFlowIF
										.loadDefaultProcessKey(company
												.getCompanyKey(), pp
												.getProjObjKey(),
												udaSet);
							} else {
								processKey = oldProcessKey;
							}
						}
						for (ProjProcess projprocess : (List<ProjProcess>)projprocesses) {
							if (pInstance != null
									&& projprocess.getProcessKey() == pInstance
											.getProcessKey())
								repeat = true;
							processes.add(_taskFlowIF.loadProcess(
									company.getCompanyKey(), projprocess
											.getProcessKey()));
						}
						fs.put("process_key", ""+processKey);
						cont.put("oldProcessKey", oldProcessKey);
						cont.put("process_key", processKey);
						List list = _taskFlowIF
								.loadStateTransitionInstances(pInstanceKey,
										0);

						if (list.isEmpty()) {
							cont.put("instance", "N");
							cont.put("transitions", _taskFlowIF
									.loadStateTransitions(company
											.getCompanyKey(), processKey,
											0));
						} else {
							cont.put("instance", "Y");
							cont.put("transitions", list);
						}
						// A process instance whose process is not among the project processes is
						// added to the choice so the current value stays selectable.
						if (pInstance != null && !repeat)
							processes.add(_taskFlowIF.loadProcess(company
									.getCompanyKey(), pInstance.getProcessKey()));
						cont.put("processList", processes);
					}

					cont.put("sInstanceKey", new Integer(sInstanceKey));

				}
				if (proj.getProjBase().checkTaskAccess()) { // for task access control
					List team = proj.getProjTeam().getProjMembers();
					List subteams = proj.getProjSubTeams();

					cont.put("ProjMembers", team);
					cont.put("subteams", subteams);
				}
				cont.put("pInstanceKey", new Integer(pInstanceKey));
				cont.put("treeRoot", kr);
				cont.put("allTopics", showTreeList);
				cont.put("SelectedUdaSet", udaSet);
				cont.put("IsInCharge", isInCharge);
				cont.put("EditTask", task);
				cont.put("ProjectPath", pp);
				cont.put("action", "p_update_task");
				TMWMUtil.setDisplay(cont, null, menuTag,
						"p_update_task");
			}
			return;
		}

		String notify = fs.getValue("notification_flag", "N");
		if (notify.equals("Y")) {
			try {
				String emailTo = fs.getValue("mail_to", "");
				String extraEmailTo = fs.getValue("extra_email_list", "");
				String hiddenExtraEmailTo = fs.getValue("hidden_extra_email_list", "");
				String emailSubject = fs.getValue("subject", "");
				String emailContents = fs
						.getValue("email_contents", "");
				// push_notification is read as the Y or N flag of the form.
				boolean includeAttachments = "Y".equals(fs.getValue("push_notification"))?true:false;
				
				Task newTask = taskIF.getTask(company, taskBase.getTaskObjKey());
				List stateDefs = _taskFlowIF.loadStateDefs(proj.getProjObjKey(), udaSet);
				LicenseKey _licenseKey = _licenseIF.getLicenseKey(company);
				// Mail type 1 is passed for an update; a mail failure is only logged and the
				// update stands.
				_notifierIF.emailTaskNotification(company, user, pp,
						newTask, _licenseKey, stateDefs, emailTo, emailSubject,
						emailContents, extraEmailTo, 1, hiddenExtraEmailTo, udaSet, TMWMUtil.getLanguage(cont));
			} catch (Exception e) {
				// if email fails, ignore
				_cat.warn("fail to send email notification for task update");
			}
		}

		// The task base is reloaded after the update so the steps below use the saved values.
		taskBase = taskIF.getTaskBase(company.getCompanyKey(), taskBase
				.getTaskObjKey());

		// With the resource module on for the project, the task's resource usages are released and
		// the estimate cache of the task and its parent dropped.
		if (0 == udaSet && company.hasRMModule() && proj.getProjBase().isProjResourceEnabled()) {
			// release resource allocation for a task that will be updated
			resourceIF.releaseResourceUsagesByTask(company, taskBase.getTaskObjKey());
			resourceIF.removeResourceEstimateCache(company, proj, taskBase.getParentObjKey(), taskBase.getTaskObjKey());
		}
		// Gantt data is re-aggregated only for time managed, Gantt enabled projects that are not
		// non-SP two tier, when the path's current set is 0 and one of the four listed bias form
		// fields was posted.
		if(company.isTimeMgtSupported() && !proj.getProjBase().isNonSPTwoTier() 
				&& proj.getProjBase().isGanttEnabled() 
				&& 0 == pp.getCurrentUdaSet()
				&& (fs.containsKey(AppConstants.getDefaultTaskBiaFormSettingName[25]) 
				|| fs.containsKey(AppConstants.getDefaultTaskBiaFormSettingName[26]) 
				|| fs.containsKey(AppConstants.getDefaultTaskBiaFormSettingName[40])
				|| fs.containsKey(AppConstants.getDefaultTaskBiaFormSettingName[50]))){
			_ganttIF.aggregateTaskScheduleInfo(company, proj.getProjBase());
			projectIF.removeCachedProject(company.getCompanyKey(), proj.getProjObjKey());
		}
		if (isTwoTier) {
			// Two tier screens get the saved task as a bean with its lock-actual-finish flag as
			// text.
			TaskBaseBean taskBaseBean = taskBase.getTaskBaseBean(user.getUserKey());
			taskBaseBean.setLockActualFinish(String.valueOf(taskIF.isLockActualFinish(company, taskObjKey)));
			JSONObject extraResponseData = new JSONObject(taskBaseBean);
			TMWMUtil.setResponseDataToJSONType(cont, null, false, extraResponseData);
			return;
		} else {
			// Continue leads, for three tier set 0 tasks, to the topic when archived or else to
			// the task; other archived tasks go to the project list or the parent's list;
			// unarchived tasks go to the task view.
			if (udaSet == 0 && proj.getProjBase().isThreeTier()) { 
				if(taskBase.isArchived()){
					TMWMUtil.setDoneButton(cont, 1, "button.continue",
							"p_view_topic", "objKey", ""
									+taskBase.getParentObjKey());					
				} else {
					TMWMUtil.setDoneButton(cont, 1, "button.continue",
						"p_view_task", "objKey", "" + taskBase.getTaskObjKey());
				}
			} else if(taskBase.isArchived()){
				if (udaSet == 0 && taskBase.getParentObjKey() == taskBase.getProjObjKey()) {
					TMWMUtil.setDoneButton(cont, 1, "button.continue",
							"p_view_task0", null, null);					
				} else {
					TMWMUtil.setDoneButton(cont, 1, "button.continue",
							menuTag, "objKey", ""
									+taskBase.getParentObjKey());					
				}
			} else {
				TMWMUtil.setDoneButton(cont, 1, "button.continue",
						"p_view_task", "objKey", "" + taskBase.getTaskObjKey());
			}
			cont.put("ProjectPath", pp);
		}
		// Project, path, task, parent and all cached data are dropped so the next view reloads
		// them.
		projectIF.removeCachedObjectsOfProject(company,
				taskBase.getProjObjKey());
		projectIF.removeCachedProject(company.getCompanyKey(), pp.getProjObjKey());
		pp.resetCachedProject(cont, session);
		objIF.removeCachedObject(company.getCompanyKey(), taskObjKey);
		objIF.removeCachedObject(company.getCompanyKey(), taskBase.getParentObjKey());
		objIF.removeCachedObject(company.getCompanyKey(), proj.getProjObjKey());
		objIF.removeAllCachedData();
		TMWMUtil.setDoneMessage(cont, "msg.done.update_general");
		TMWMUtil.setDisplay(cont, null, menuTag, null);
	}

	/**
	 * Appends text to a task's memo and answers with an empty JSON reply. The work right is
	 * needed; a user without the manage right also cannot touch a locked task unless the task flow
	 * is enabled for its set.
	 */
	private void doUpdateTaskMemo(WebContext cont) throws ServerException, SkipTemplateException {

		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		FormSetting fs = new FormSetting(cont.getRequest());
		// The key is read from objKey, else from obj_key.
		int taskObjKey = fs.getInt("objKey", fs.getInt(
				"obj_key", -1));
		TaskBase taskBase = taskIF.getTaskBase(company.getCompanyKey(), taskObjKey);
		if (taskBase == null) {
			throw new ServerException("Get Task Failed!");
		}
		ProjectPath pp = new ProjectPath(company, user, taskObjKey);
		Project proj = pp.getProject();
		if (!pp.canWork()) {
			throw new AccessViolationServerException("user "
					+ user.getUserKey()
					+ " cannot update task, proj: " + pp.getProjObjKey());
		} else if (!pp.canManage() && taskBase.isLocked() && !proj.getProjBase().isTaskFlowEnabled(taskBase.getUdaSet())){
			throw new AccessViolationServerException("user "
					+ user.getUserKey()
					+ " cannot update task, proj: " + pp.getProjObjKey());
		}
		// The appended text is trimmed before it is stored.
		String appendDesc = fs.getValue("append_task_desc").trim();
		
		taskIF.updateTaskMemo(company, user, taskBase, appendDesc);
		TMWMUtil.setResponseDataToJSONType(cont, null);
		
	}

    /**
 * TaskWIF handles the Task tab functionality, such as sending task mails,
 * moving tasks and archiving tasks, for both regular and two tier projects.
 * 
 */


  /**
   * Displays the send mail page for a task or data item. <br/>
   * The task is looked up by "objKey" or computed from the request, based on the "is_two_tier" flag.
   * @param cont The WebContext
   * @throws ServerException ServerException
   */
  private void taskSendMail(WebContext cont) throws ServerException {
    Company company = TMWMUtil.getCompany(cont);
    User user = TMWMUtil.getUser(cont);
    FormSetting fs = new FormSetting(cont.getRequest());
    Task task = null;
    // Two tier callers pass objKey; others let computeTask resolve the task from the request and
    // session.
    boolean isTwoTier = fs.getBool("is_two_tier");
    if (isTwoTier) {
      int objKey = fs.getInt("objKey", -1);
      if (objKey < 0) {
        throw new ServerException("Task or Dataitem objKey is not found!");
      }
      task = taskIF.getTask(company, objKey);
    } else {
      task = taskIF.computeTask(cont, session, fs);
    }
    
    int udaSet = fs.getInt("uda_set", 0);
    ProjectPath pp = null;
    // Only a non-zero set on a non-two-tier call reuses the cached path; otherwise the path is
    // built from the task and decides isTwoTier.
    if (udaSet != 0 && !isTwoTier) {
      pp = ProjectPath.getCachedProjectPath(cont, session, true);
    } else {
      pp = new ProjectPath(company, user, task);
      isTwoTier = pp.getProject().getProjBase().isNonSPTwoTier();
    }
    // The chosen path is cached so doTaskSendMail can reuse it.
    ProjectPath.cacheProjectPath(cont, session, pp);
    
    Project proj = null;
    if (pp != null) {
      proj = pp.getProject();
    }
    if (proj == null) {
      _cat.warn("emailTask: task " + task.getTaskObjKey() + " has no project ");
      throw new ServerException("task " + task.getTaskObjKey() + " has no project ");
    }
    
    cont.put("Project", proj);
    // path texts of the selected task
    List listPathTextForUDA234 = taskIF.get234PathOf234TaskOrParentKeyOfDoc(company,task.getTaskBase().getTaskObjKey());
    if( listPathTextForUDA234 != null) {
      cont.put("PathTextForUDA234", listPathTextForUDA234);
    }
    // The task's values fill the mail form.
    task.getTaskBase().toFormSetting(fs);
    cont.put("udaset", udaSet);
    cont.put("Task", task);
    cont.put("MailBoolean",false);
    TMWMUtil.setFormSetting(cont, fs);
    // Two tier pages open in a dialog, so the parent dialog id is passed through and the page is
    // marked as ajax.
    if (isTwoTier) {
      String parentDialogId = fs.getValue("parent_dialog_id");
      cont.put("isTwoTier", "Y");
      cont.put("parent_dialog_id", parentDialogId);
      TMWMUtil.markAsAjaxPage(cont);
    }

    TMWMUtil.setDisplay(cont, null, this.computeMenuTag(udaSet), "p_task_send_mail");
  }

  /**
   * Handle sending email about the task given by the request.
   * @param cont The WebContext
   * @throws ServerException ServerException
   * @throws SkipTemplateException SkipTemplateException
   */
  private void doTaskSendMail(WebContext cont) throws ServerException, SkipTemplateException {
    if (cont.getRequest().getParameter("cancel") != null) {
      rm.forwardRequest(cont, "display");
      return;
    }

    Company company = TMWMUtil.getCompany(cont);
    User user = TMWMUtil.getUser(cont);
    CtuResourceBundle rb = user.getResourceBundle();
    FormSetting fs = new FormSetting(cont.getRequest());
    Task task = null;
    // The task and path are resolved the same way as in taskSendMail.
    boolean isTwoTier = fs.getBool("is_two_tier");
    if (isTwoTier) {
      int objKey = fs.getInt("objKey", -1);
      if (objKey < 0) {
        throw new ServerException("Task or Dataitem objKey is not found!");
      }
      task = taskIF.getTask(company, objKey);
    } else {
      task = taskIF.computeTask(cont, session, fs);
    }
    ProjectPath pp = null;
    int udaSet = fs.getInt("uda_set", 0);
    if (udaSet != 0 && !isTwoTier) {
      pp = ProjectPath.getCachedProjectPath(cont, session, true);
    } else {
      pp = new ProjectPath(company, user, task);
      isTwoTier = pp.getProject().getProjBase().isNonSPTwoTier();
    }
    ProjectPath.cacheProjectPath(cont, session, pp);

    try {
      String sendEmailTo = fs.getValue("mail_to", "");
      String sendExtraEmailTo = fs.getValue("extra_email_list", "");
      String hiddenExtraEmailTo = fs.getValue("hidden_extra_email_list", "");
      String emailSubject = fs.getValue("subject", "");
      String emailContents = fs.getValue("email_contents", "");
      boolean pushNotification = "Y".equals(fs.getValue("push_notification"));
      Task newTask = taskIF.getTask(company, task.getTaskObjKey());
      LicenseKey _licenseKey = _licenseIF.getLicenseKey(company);
      List stateDefs = _taskFlowIF.loadStateDefs(pp.getProjObjKey(), udaSet);
      // Mail type 3 is passed for a mail sent by hand.
      _notifierIF.emailTaskNotification(company, user, pp, newTask,
          _licenseKey, stateDefs, sendEmailTo, emailSubject,
          emailContents, sendExtraEmailTo, 3, hiddenExtraEmailTo, udaSet, TMWMUtil.getLanguage(cont));
    } catch (Exception e) {
      // Two tier callers get the failure text as a JSON validation message. Other callers get
      // a log line and a server error.
      if(isTwoTier){
        // Two tier callers get the failure text as a JSON validation message; others get a log
        // line and a server error.
        ValidationException ve = new ValidationException();
        ve.addMessage(e.getMessage());
        TMWMUtil.setResponseDataToJSONType(cont, ve);
        return;
      }
      _cat.warn("fail to send email notification for task update");
      throw new ServerException(e);
    } 
    if(isTwoTier){
      TMWMUtil.setResponseDataToJSONType(cont, null);
      return;
    }
    TMWMUtil.setDoneMessage(cont, "msg.email_send_finish");
    // The continue button carries uda_set in the command and the task key as objKey.
    TMWMUtil.setDoneButton(cont, 1, "button.continue",
        "p_view_task?uda_set="+udaSet, "objKey", task.getTaskObjKey()+"");
    TMWMUtil.setDisplay(cont, null, this.computeMenuTag(udaSet), null);
  }
  
  /**
   * Display a page which allows users move tasks from current project or move
   * topics of documents from current topic. These tasks'/topics' ids are stored
   * in the "taskmove" parameter. If more than one id, they are separated by
   * comma.
   * 
   * @param cont
   *            The WebContext
   * @throws ServerException ServerException
   * @throws SkipTemplateException SkipTemplateException
   */
  private void moveTasks(WebContext cont) throws ServerException, SkipTemplateException {
    Company company = TMWMUtil.getCompany(cont);
    User user = TMWMUtil.getUser(cont);
    CtuResourceBundle rb = user.getResourceBundle();
    FormSetting fs = new FormSetting(cont.getRequest());
    boolean isTwoTier = fs.getBool("is_two_tier");
    // Two tier calls build the path from projObjKey, others use the cached path.
    ProjectPath pp = this.getProjectPathByProjectTier(cont, company, user, fs, isTwoTier,
        fs.getInt("projObjKey", -1));
    // The form's flag is replaced by the project's own non-SP two tier setting.
    isTwoTier = pp.getProject().getProjBase().isNonSPTwoTier();
    int udaSet = fs.getInt("uda_set", -1);
    // uda_set is required; -1 means it was not sent.
    if (udaSet == -1) {
      throw new InvalidParameterServerException("missing uda_set");
    }
    // Only managers may move items.
    if (!pp.canManage()) {
      throw new AccessViolationServerException("user " + user.getUserKey() + " cannot move Task" + pp.getProjObjKey());
    }
    ProjectPath.cacheProjectPath(cont, session, pp);
    ValidationException ve = new ValidationException();
    try {
      // An empty selection forwards back to the list it came from with a message; set 103 uses its
      // own label resource.
      if (!fs.containsKey("taskmove")) {
        String label = null;
        if (udaSet == 103) {
          label = rb.getString("wm.label.mars_issue");
        } else {
          if(pp.getProject().getProjBase().getTaskLabel(udaSet).isEmpty()){
            label = rb.getString("wm.label.task_level_" + udaSet);
          } else {
            label = pp.getProject().getProjBase().getTaskLabel(udaSet);
          }
        }
        String msg = rb.getString("msg.validation.atLeast_select") + label
            + " " + rb.getString("msg.validation.select_one_move");
        ve.addMessage(msg);
        cont.put("isTaskManagementException", true);
        throw ve;
      }
    } catch (ValidationException veX) {
      // Set 0 goes back to the project list; other sets go to p_view_task when called from a task
      // view, else to the set's list.
      if (udaSet == 0) {
        rm.forwardRequest(cont, "p_view_task0");
      } else {
        if (fs.containsKey("isFromViewTask")) {
          rm.forwardRequest(cont, "p_view_task");
        } else {
          rm.forwardRequest(cont, computeMenuTag(udaSet));
        }
      }
      TMWMUtil.setValidationMessages(cont, veX.getMessages());
      return;
    }
    List showTreeList;
    // Set 0 gets the task move tree built from the selected keys, other sets the document move
    // tree; treeTargetTypeFilter then marks the nodes that may receive items of this set.
    if (udaSet == 0) { // Task
      showTreeList = taskIF.showMoveTaskTreeList(company, pp, user,
          fs.getValue("taskmove"));
      cont.put("isTask", true);
    } else {
      showTreeList = _docIF.showMoveDocTreeList(pp, user);
      cont.put("moveUnDefaultUdaSetTask", "true");
    }
    List enabledTargetList = this.taskIF.treeTargetTypeFilter(pp
        .getProject().getProjBase(), showTreeList, udaSet);
    cont.put("enabledTopics", enabledTargetList);
    cont.put("allTopics", showTreeList);
    cont.put("SelectedUdaSet", udaSet);
    TMWMUtil.setFormSetting(cont, fs);
    // Two tier projects show the tree in the Kendo dialog whose id came as parentDialogId.
    if (isTwoTier) {
      cont.put("uda_set", udaSet);
      cont.put("popupWinId", fs.getValue("parentDialogId"));
      this.rm.forwardRequest(cont, "p_view_tree_k");
    } else {
      TMWMUtil.setFormSetting(cont, fs);
      TMWMUtil.setDisplay(cont, null, this.computeMenuTag(udaSet), "pd_move");
    }
  }
  
  /**
   * Actually move tasks from the current project's task list of the current
   * project path to the target node that is one of the listed tasks.
   * 
   * @param cont
   *            The WebContext
   * @throws ServerException ServerException
   * @throws SkipTemplateException SkipTemplateException
   */
  private void doMoveTasks(WebContext cont) throws ServerException, SkipTemplateException {
    Company company = TMWMUtil.getCompany(cont);
    User user = TMWMUtil.getUser(cont);
    FormSetting fs = new FormSetting(cont.getRequest());
    boolean isTwoTier = fs.getBool("is_two_tier");
    // Two tier calls build the path from parentObjKey, the target node, not from a project key.
    ProjectPath pp = this.getProjectPathByProjectTier(cont, company, user, fs, isTwoTier,
        fs.getInt("parentObjKey", -1));
    
    // The form's flag is replaced by the project's own non-SP two tier setting.
    isTwoTier = pp.getProject().getProjBase().isNonSPTwoTier();
    int udaSet = fs.getInt("uda_set", -1);
    if (udaSet == -1) {
      throw new InvalidParameterServerException("missing uda_set");
    }
    Project proj = pp.getProject();
    if (!pp.canManage()) {
      throw new AccessViolationServerException("user " + user.getUserKey() + " cannot move topic" + proj.getProjObjKey());
    }
    try {
      // Each kind of item has its own move service: set 0 tasks, 103 issues, 112 work items, and
      // any other set as other uda set tasks.
      if (udaSet == 0) {
        this.taskIF.moveTask(user, company, pp, fs);
      } else if(udaSet == 103) {
        //MarsIssue Move
        this._marsIF.moveIssue(company, user, proj, fs);
      } else if(udaSet == 112) {
        this.workItemIF.moveWorkItem(company, proj, fs);
      } else {
        this.taskIF.moveOtherUdaSetTasks(user, company, pp, udaSet, fs);
      }
      // The project is dropped from the cache right after the move so the follow-ups see the new
      // tree.
      projectIF.removeCachedProject(company.getCompanyKey(), proj.getProjObjKey());
      // SP projects move the SP tasks, update the archived flags of parents and re-aggregate bias
      // for set 0.
      if (pp.isSPProject() && udaSet == 0) {
        _spProjIF.moveSpTaskAndUpdateParentArchived(company, fs, proj.getProjObjKey(), pp.getProjVersion());
        final AggregateSPBia agSpBia = new AggregateSPBia(company.getCompanyKey(), pp.getProjObjKey(), pp.getProjVersion());
        agSpBia.aggregatedBiasAndCleanParentAfterUpdate(fs);
        this.objIF.removeCachedObject(company.getCompanyKey(), proj.getProjObjKey());
      }
      // With the resource module on for the project, top-down resource usage is cloned again after
      // a set 0 move.
      if ((udaSet == 0) && company.hasRMModule()
          && proj.getProjBase().isProjResourceEnabled()) {
        //topDown
        TopDownResourceUsageLauncher launcher = new TopDownResourceUsageLauncher(company, proj);
        launcher.topDownCloneResourceUsageToNewSubTask();
      }
    } catch (ValidationException ve) {
      // Two tier screens get isOK N and the validation error as JSON; others get the move page
      // again with the messages.
      if (isTwoTier) {
        cont.put("isOK", "N");
        TMWMUtil.setResponseDataToJSONType(cont, ve);
        return;
      }
      TMWMUtil.setValidationMessages(cont, ve.getMessages());
      TMWMUtil.setFormSetting(cont, fs);
      moveTasks(cont);
      return;
    } catch (Exception e) {
      // Any other exception is logged and wrapped in a ServerException.
      _cat.warn("doMoveTasks()", e);
      throw new ServerException(e);
    }
    pp = ProjectPath.getCachedProjectPath(cont, session, true);
    objIF.removeCachedObject(company.getCompanyKey(), proj.getProjObjKey());
    // The session path is replaced by a fresh project path, so continue for set 0 goes to the task
    // view only when that path holds a task.
    pp = new ProjectPath(company, user, proj.getProjObjKey());
    ProjectPath.cacheProjectPath(cont, session, pp);
    TMWMUtil.setDoneMessage(cont, "msg.done.update_general");
    if(udaSet == 0 && pp.getTask()!= null){
      TMWMUtil.setDoneButton(cont, 1,
          "button.continue", "p_view_task?directExpand=true", "objKey", pp.getTask().getTaskObjKey()+"");
    } else {
      TMWMUtil.setDoneButton(cont, 1,
          "button.continue", computeMenuTag(udaSet) , "", "");
    }
    // Two tier screens get isOK Y and an empty JSON reply instead of the done page.
    if(isTwoTier){
      cont.put("isOK", "Y");
      TMWMUtil.setResponseDataToJSONType(cont, null);
      return;
    }
    TMWMUtil.setDisplay(cont, null, this.computeMenuTag(udaSet), null);
  }

  /**
   * Gets the project path object based on the project tier.
   * @param cont The WebContext
   * @param company The Company
   * @param user The User
   * @param fs The FormSetting
   * @param isTwoTier Indicates if the 2 tier is enabled
   * @param objKey The objKey of the target node, used for two tier projects
   * @return The project path object
   * @throws ServerException ServerException
   */
  private ProjectPath getProjectPathByProjectTier(WebContext cont,
      Company company, User user, FormSetting fs, boolean isTwoTier, int objKey)
      throws ServerException {
    // Two tier calls build the path from objKey and reject a negative key; others use the cached
    // path.
    ProjectPath pp = null;
    if (isTwoTier) {
      if (objKey < 0) {
        throw new InvalidParameterServerException("Invalid target node key.");
      }
      pp = new ProjectPath(company, user, objKey);
    } else {
      pp = ProjectPath.getCachedProjectPath(cont, session, true);
    }
    return pp;
  }

  /**
   * Two tier drag move: it calls moveTask whatever the set, runs the SP and resource follow-ups
   * for set 0, and answers with JSON carrying any validation error.
   */
  private void do2LMoveTasks(WebContext cont) throws ServerException,
  SkipTemplateException {
    Company company = TMWMUtil.getCompany(cont);
    User user = TMWMUtil.getUser(cont);
    FormSetting fs = new FormSetting(cont.getRequest());
    // -999 means uda_set was not sent.
    int udaSet = fs.getInt("uda_set", -999);
    if (udaSet == -999) {
      throw new InvalidParameterServerException("missing uda_set");
    }
    ValidationException ve = new ValidationException();
    final ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);
    final Project proj = pp.getProject();
    if (!pp.canManage()) {
      throw new AccessViolationServerException("user " + user.getUserKey() +
          " cannot move task" + proj.getProjObjKey());
    }
    try {
      this.taskIF.moveTask(user, company, pp, fs);
      projectIF.removeCachedProject(company.getCompanyKey(), proj.getProjObjKey());
      if (pp.isSPProject() && udaSet == 0) {
        _spProjIF.moveSpTaskAndUpdateParentArchived(company, fs, proj.getProjObjKey(), pp.getProjVersion());
        final AggregateSPBia agSpBia = new AggregateSPBia(company.getCompanyKey(), pp.getProjObjKey(), pp.getProjVersion());
        agSpBia.aggregatedBiasAndCleanParentAfterUpdate(fs);
        this.objIF.removeCachedObject(company.getCompanyKey(), proj.getProjObjKey());
      }
      if ((udaSet == 0) && company.hasRMModule()
          && proj.getProjBase().isProjResourceEnabled()) {
        //topDown
        TopDownResourceUsageLauncher launcher = new TopDownResourceUsageLauncher(company, proj);
        launcher.topDownCloneResourceUsageToNewSubTask();
      }
    } catch (ValidationException v) {
      // A validation error is kept and returned as the JSON reply instead of being thrown.
      ve = v;
    } catch (Exception e) {
      _cat.warn("doMoveTasks()", e);
      throw new ServerException(e);
    }
    // The project is dropped from the cache again before the reply, on both the success and the
    // validation paths.
    projectIF.removeCachedProject(company.getCompanyKey(), proj.getProjObjKey());
    TMWMUtil.setResponseDataToJSONType(cont, ve);
  }


  /**
   * Archives the selected tasks, for regular or two tier projects.
   * 
   * @param cont WebContext
   * @throws ServerException ServerException
   * @throws SkipTemplateException SkipTemplateException
   */
  private void setTaskArchived(WebContext cont) throws ServerException,
      SkipTemplateException {
    Company company = TMWMUtil.getCompany(cont);
    User user = TMWMUtil.getUser(cont);
    CtuResourceBundle rb = user.getResourceBundle();
    FormSetting fs = new FormSetting(cont.getRequest());
    ProjectPath pp = null;
    boolean isTwoTier = fs.getBool("is_two_tier");
    if (isTwoTier) {
      int projObjKey = fs.getInt("projObjKey", -1);
      if (projObjKey < 0) {
        throw new InvalidParameterServerException("Project is not exist.");
      }
      // Two tier calls rebuild the form with newFormSetting before uda_set and taskmove are read.
      fs = TMWMUtil.newFormSetting(cont);
      pp = new ProjectPath(company, user, projObjKey);
      isTwoTier = pp.getProject().getProjBase().isNonSPTwoTier();
    } else {
      pp = ProjectPath.getCachedProjectPath(cont, session, true);
    }
    // uda_set is required; -1 means it was not sent.
    int udaSet = fs.getInt("uda_set", -1);
    if (udaSet == -1) {
      throw new InvalidParameterServerException("missing uda_set");
    }
    Project proj = pp.getProject();
    if (!pp.canManage()) {
      throw new AccessViolationServerException("user " + user.getUserKey() +
          " cannot set task archived" + proj.getProjObjKey());
    }
    ValidationException ve = new ValidationException();
    // taskmove is a comma-separated key list; an empty one gets a message instead of archiving.
    List taskList = CtuUtil.makeTokens(fs.getValue("taskmove"), ",");
    try {
      if (taskList.isEmpty()) {
        String label = null;
        if(proj.getProjBase().getTaskLabel(udaSet).isEmpty()){
          label = rb.getString("wm.label.task_level_" + udaSet);
        } else {
          label = proj.getProjBase().getTaskLabel(udaSet);
        }
        ve.addMessage(rb.getString("msg.validation.atLeast_select") + label
            + " " + rb.getString("msg.validation.select_one_archive"));
        cont.put("isTaskManagementException", true);
        throw ve;
      }
    } catch (ValidationException veX) {
      // Two tier screens get isOK N and the message as JSON; others go back to the set's list.
      if (isTwoTier) {
        cont.put("isOK", "N");
        TMWMUtil.setResponseDataToJSONType(cont, veX);
        return;
      }
      rm.forwardRequest(cont, this.computeMenuTag(udaSet));
      TMWMUtil.setValidationMessages(cont, veX.getMessages());
      return;
    }
    try {
      this.taskIF.setTaskArchived(company, user, proj, fs, udaSet);
      // For SP projects with set 0, the SP tasks are moved and parents updated, the cached project
      // reset and reloaded, bias re-aggregated, then the SP budgets and subprojects of the listed
      // tasks archived, in that order.
      if (proj.getProjBase().isSPProject() && udaSet == 0) {
        _spProjIF.moveSpTaskAndUpdateParentArchived(company,
            fs, proj.getProjObjKey(), pp.getProjVersion());
        pp.resetCachedProject(cont, session);
        proj = pp.getProject();
        final AggregateSPBia agSpBia = new AggregateSPBia(company.getCompanyKey(),
            pp.getProjObjKey(), pp.getProjVersion());
        agSpBia.aggregatedBiasAndCleanParentAfterUpdate(fs);
        this.objIF.removeCachedObject(company.getCompanyKey(), proj.getProjObjKey());
        _spProjIF.archiveSpBudgetsByTasks(company, user,
            pp.getProjObjKey(), pp.getProjVersion(), taskList);
        _spProjIF.archiveSpSubprojsByTasks(
            pp.getProjObjKey(), pp.getProjVersion(), taskList);
      }
    } catch (Exception e) {
      // Any failure is logged and wrapped in a ServerException.
      _cat.info("~accident~ UnExpect Exception happen in setTaskArchived() :", e);
      throw new ServerException(e);
    }
    // Two tier screens get isOK Y and the empty validation object as JSON.
    if (isTwoTier) {
      cont.put("isOK", "Y");
      TMWMUtil.setResponseDataToJSONType(cont, ve);
       return;
    }
    TMWMUtil.setDoneMessage(cont, "msg.done.task_archived_success");
    TMWMUtil.setDoneButton(cont, 1,
        "button.continue", this.computeMenuTag(udaSet), "", "");
    TMWMUtil.setDisplay(cont, null, this.computeMenuTag(udaSet), null);
  }

    /**
     * First step of quick edit. It checks the selection and the lock rule, stores the selected
     * tasks and helper data in the session for doBatchEditTask, and renders p_quick_update_task.
     */
    private void batchEditTask(WebContext cont) throws ServerException, SkipTemplateException {
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        CtuResourceBundle rb = user.getResourceBundle();
        FormSetting fs = new FormSetting(cont.getRequest());
        ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);
        // Either the work or the manage right is enough.
        if (!pp.canManage() && !pp.canWork()) {
            throw new AccessViolationServerException("user " + user.getUserKey() + " cannot Quick Edit Task:" + pp.getProjObjKey());
        }
        ValidationException ve = new ValidationException();
        String tasksKey = fs.getValue("taskmove");
        // taskmove is a comma-separated key list; the tokens are strings.
        List taskKeysList = CtuUtil.makeTokens(tasksKey, ",");
        int udaSet = fs.getInt("uda_set", -1);
        String taskLabel = null;
        // The set's label, falling back to wm.label.task_level_N, starts the messages below.
        if (pp.getProject().getProjBase().getTaskLabel(udaSet).isEmpty()) {
            taskLabel = rb.getString("wm.label.task_level_" + String.valueOf(udaSet));
        } else {
            taskLabel = pp.getProject().getProjBase().getTaskLabel(udaSet);
        }
        if (taskKeysList.isEmpty()) {
            String msg = rb.getString("msg.validation.atLeast_select") + taskLabel + " " + rb.getString("msg.validation.select_one_edit");
            ve.addMessage(msg);
            cont.put("isTaskManagementException", true);
            TMWMUtil.setValidationMessages(cont, ve.getMessages());
            String menuTag = computeMenuTag(udaSet);
            rm.forwardRequest(cont, menuTag);
            return;
        }
        ProjectBase projectBase = pp.getProject().getProjBase();
        Project project = pp.getProject();
        Topic topic = null;
        int objKey = projectBase.getProjObjKey();
        int level = 1;
        // Without a level in the form the anchor comes from the path: its task (3), else its topic
        // (2), else the project (1).
        if (!fs.containsKey("level")) {
            if (pp.getTask() != null) {
                level = 3;
                objKey = pp.getTask().getTaskObjKey();
            } else if (pp.getTopic() != null) {
                level = 2;
                topic = pp.getTopic();
                objKey = topic.getTopicObjKey();
            }
        } else {
            level = fs.getInt("level", 1);
        }

        // here we need use the "show_all_tasks"
        boolean getAllTasksOnThisBranch = "Y".equals(session.getAttribute(cont, company.getDomainId(), "show_all_tasks"));
        // show_all_tasks from the session decides whether the whole branch or only direct children
        // are listed.
        List taskList = taskIF.getTaskListForQuickUpdateAndProgressReport(level, udaSet, company, user, project, topic, fs, objKey, getAllTasksOnThisBranch, pp.canManage());

        String menuTag = computeMenuTag(udaSet);
        List selectTask = new ArrayList();
        if (taskList == null) {
            throw new InvalidParameterServerException("ProjectPath not Catch Task");
        } else {
            List isInChargeList = _taskFlowIF.getIsInChargeList(project, user, taskList);
            Map taskSummaryMap = taskIF.getAllTaskSummaryMapByIndexKey(project, udaSet);
            Iterator taskIt = taskList.iterator();
            List lockList = new ArrayList();
            while (taskIt.hasNext()) {
                TaskBase taskBase = (TaskBase) taskIt.next();
                int taskObjKey = taskBase.getTaskObjKey();
                // Keys are compared as strings because makeTokens gives strings.
                if (taskKeysList.contains("" + taskObjKey)) {
                    selectTask.add(taskBase);
                    if (taskBase.isLocked()) {
                        lockList.add(taskBase);
                    }
                }
            }
            // A user without the manage right is stopped when any selected task is locked, and the
            // message lists their IDs. Example: label "Task" and IDs A1 and A2 give "TaskA1, A2"
            // followed by the lock text.
            if (!pp.canManage() && !lockList.isEmpty()) {
                StringBuilder validateMessage = new StringBuilder();
                validateMessage.append(taskLabel);
                Iterator lockListIt = lockList.iterator();
                TaskBase taskBase = null;
                while (lockListIt.hasNext()) {
                    taskBase = (TaskBase) lockListIt.next();
                    validateMessage.append(taskBase.getTaskId());
                    if (lockListIt.hasNext()) {
                        validateMessage.append(", ");
                    }
                }
                validateMessage.append(rb.getString("msg.validation.lock_task"));
                ve.addMessage(validateMessage.toString());
                cont.put("isTaskManagementException", true);
                TMWMUtil.setValidationMessages(cont, ve.getMessages());
                rm.forwardRequest(cont, menuTag);
                return;
            }
            // These entries are read back and removed by doBatchEditTask.
            session.setAttribute(cont, company.getDomainId(), "udaSet", udaSet);
            session.setAttribute(cont, company.getDomainId(), "taskListBatchEditTask", selectTask);
            session.setAttribute(cont, company.getDomainId(), "isInChargeList", isInChargeList);
            session.setAttribute(cont, company.getDomainId(), "indexSummaryTable", taskSummaryMap);
            //check taskAccess
            if (projectBase.checkTaskAccess()) {
                // Each selected task's combined access list is passed by key for the access
                // fields.
                List subteams = pp.getProject().getProjSubTeams();
                Map accessListByTaskMap = new HashMap();
                for (TaskBase taskBase : (List<TaskBase>) selectTask) {
                    String allAccessList = taskIF.getAllAccessList(
                            taskBase.getAccessList(),
                            taskBase.getUserGroupAccessList(),
                            taskBase.getSubTeamAccessList(),
                            taskBase.getOrgAccessList());
                    accessListByTaskMap.put(taskBase.getTaskObjKey(), allAccessList);
                }
                cont.put("ProjTeam", pp.getProject().getProjTeam());
                cont.put("subteams", subteams);
                cont.put("accessListByTaskMap", accessListByTaskMap);
            }
            //end check taskAccess
            if (company.hasKMModule()) {
                KnowledgeRoot kr = knowledgeIF.getKnowledgeRoot(company);
                cont.put("knowledgeRoot", kr);
            }
            // SP projects with set 0 map each selected task to its SP task of the path's version.
            Map spTaskMap = new HashMap();
            if (pp.isSPProject() && udaSet == 0) {
                for (TaskBase taskBase : (List<TaskBase>) selectTask) {
                    SPTaskBase spTaskBase = _spProjIF.getSPTask(taskBase.getTaskObjKey(), company.getCompanyKey(), pp.getProjVersion());
                    spTaskMap.put(taskBase.getTaskObjKey(), spTaskBase);
                }
            }
            // keep the order in which the tasks were selected
            selectTask.sort((Comparator<TaskBase>) (t1, t2) -> {
               // Every task in selectTask came from taskKeysList, so each indexOf here finds a
               // position.
               int index1 = taskKeysList.indexOf(Integer.toString(t1.getTaskObjKey()));
               int index2 = taskKeysList.indexOf(Integer.toString(t2.getTaskObjKey()));
               return index1 - index2;
            });
            cont.put("spTaskMap", spTaskMap);
            cont.put("selectTask", selectTask);
            cont.put("SelectedUdaSet", udaSet);
            cont.put("isInChargeList", isInChargeList);
            cont.put("indexSummaryTable", taskSummaryMap);
            // A current schedule draft and its process instance go to the template when they
            // exist.
            ScheduleDraft scheduleDraft = taskIF.getCurrentScheduleDraft(company.getCompanyKey(), project.getProjObjKey());
            if (scheduleDraft != null) {
                cont.put("scheduleDraft", scheduleDraft);
                cont.put("sdProcessInstance", taskFlowIF.loadProcessInstance(company.getCompanyKey(), scheduleDraft.getProcessInstanceKey()));
            }
            TMWMUtil.setFormSetting(cont, fs);
            TMWMUtil.setDisplay(cont, null, menuTag, "p_quick_update_task");
        }
    }

    /**
     * Second step of quick edit. It reads the uda set and selected tasks stored by batchEditTask
     * or progressReport, runs batchUpdateTask, and on success removes the stored entries,
     * re-aggregates Gantt data for a progress report, drops the cached project and shows a done
     * page.
     */
    private void doBatchEditTask(WebContext cont) throws ServerException, SkipTemplateException {
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        FormSetting fs = new FormSetting(cont.getRequest());
        ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);
        // The stored set wins over the form value.
        Integer udaSet = (Integer) session.getAttribute(cont, company.getDomainId(), "udaSet");
        if (udaSet == null) {
            udaSet = fs.getInt("uda_set", -1);
        }
        // Cancel goes back to the set's list and removes only the stored set.
        if (cont.getRequest().getParameter("cancel") != null) {
            TMWMUtil.setFormSetting(cont, fs);
            rm.forwardRequest(cont, computeMenuTag(udaSet));
            session.removeAttribute(cont, company.getDomainId(), "udaSet");
            return;
        }
        List taskList = (List) session.getAttribute(cont, company.getDomainId(), "taskListBatchEditTask");
        // Without a stored list the first step was not run in this domain, so the request goes
        // back to the list.
        if (taskList == null) {
            TMWMUtil.setFormSetting(cont, fs);
            rm.forwardRequest(cont, computeMenuTag(udaSet));
            session.removeAttribute(cont, company.getDomainId(), "udaSet");
            return;
        } else {
            Map taskSummaryMap = (Map) session.getAttribute(cont, company.getDomainId(), "indexSummaryTable");
            // A user who can work but not manage updates as a worker.
            boolean byWorker = pp.canWork() && !pp.canManage();
            try {
                taskIF.batchUpdateTask(user, company, pp.getProject(), byWorker, udaSet, fs);
            } catch (ValidationException ve) {
                // A validation error shows the same tasks again from the stored list, with SP and
                // access data rebuilt.
                TMWMUtil.setValidationMessages(cont, ve.getMessages());
                List isInChargeList = (List) session.getAttribute(cont, company.getDomainId(), "isInChargeList");
                HashMap spTaskMap = new HashMap();
                if (pp.isSPProject() && udaSet.intValue() == 0) {
                    for (TaskBase taskBase : (List<TaskBase>) taskList) {
                        SPTaskBase spTaskBase = _spProjIF.getSPTask(taskBase.getTaskObjKey(), company.getCompanyKey(), pp.getProjVersion());
                        spTaskMap.put(taskBase.getTaskObjKey(), spTaskBase);
                    }
                }
                cont.put("spTaskMap", spTaskMap);
                cont.put("selectTask", taskList);
                cont.put("SelectedUdaSet", udaSet);
                cont.put("isInChargeList", isInChargeList);
                cont.put("indexSummaryTable", taskSummaryMap);
                if (pp.getProject().getProjBase().checkTaskAccess()) {
                    List team = pp.getProject().getProjTeam().getProjMembers();
                    List subteams = pp.getProject().getProjSubTeams();
                    Map accessListByTaskMap = new HashMap();
                    for (TaskBase taskBase : (List<TaskBase>) taskList) {
                        String allAccessList = taskIF.getAllAccessList(taskBase.getAccessList(), taskBase.getUserGroupAccessList(), taskBase.getSubTeamAccessList(), taskBase.getOrgAccessList());
                        accessListByTaskMap.put(taskBase.getTaskObjKey(), allAccessList);
                    }
                    cont.put("ProjMembers", team);
                    cont.put("subteams", subteams);
                    cont.put("accessListByTaskMap", accessListByTaskMap);
                }
                TMWMUtil.setFormSetting(cont, fs);
                String menuTag = computeMenuTag(udaSet);
                TMWMUtil.setDisplay(cont, null, menuTag, "p_quick_update_task");
                return;
            } catch (ServerException e) {
                // Other server errors are logged and rethrown.
                _cat.warn("Quick Updat Task filed:", e);
                throw e;
            }
            session.removeAttribute(cont, company.getDomainId(), "udaSet");
            session.removeAttribute(cont, company.getDomainId(), "taskListBatchEditTask");
            session.removeAttribute(cont, company.getDomainId(), "isInChargeList");
            session.removeAttribute(cont, company.getDomainId(), "indexValueTable");
            // progressReport marks its form with isProgressReport=true; only then, and for time
            // managed, Gantt enabled projects at set 0, are schedules re-aggregated.
            if (company.isTimeMgtSupported()
                    && pp.getProject().getProjBase().isGanttEnabled()
                    && pp.getCurrentUdaSet() == 0
                    && fs.getValue("isProgressReport").trim().equalsIgnoreCase("true")) {
                _ganttIF.aggregateTaskScheduleInfo(company, pp.getProject().getProjBase());
            }
            //if projbase is cached, remove it
            projectIF.removeCachedProject(company.getCompanyKey(), pp.getProjObjKey());
            String menuTag = computeMenuTag(udaSet);
            // Set 0 gets the task done text, other sets the general one.
            if (udaSet.intValue() == 0) {
                TMWMUtil.setDoneMessage(cont, "msg.done.update_task");
            } else {
                TMWMUtil.setDoneMessage(cont, "msg.done.update_general");
            }
            TMWMUtil.setDoneButton(cont, 1, "button.continue", menuTag, "", "");
            TMWMUtil.setDisplay(cont, null, menuTag, null);
        }
    }
    /**
     * Turns a one-time ViewDirectExpand session flag into a directExpand form entry and clears the
     * flag, so the tree opens to the current node once.
     */
    private void checkCmdExtends(WebContext cont, FormSetting fs, String domainID) {
        // only for direct expand
        Boolean directExpandBoolean = (Boolean) session.getAttribute(cont, domainID, "ViewDirectExpand");
        if ((null != directExpandBoolean)
                && (directExpandBoolean == true)) {
            fs.put("directExpand", "true");
            session.setAttribute(cont, domainID, "ViewDirectExpand", false);
        }
    }

    /**
     * Shows the add form for a task placed after the selected one. The parent of the selected task
     * becomes the path (project, topic by tier, or task) and is cached, then addTask fills the
     * form, and the action, parent key and afterThisTask are set for the insert flow.
     */
    private void insertTask(WebContext cont) throws ServerException, SkipTemplateException {
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);
        // get parent task, if any
        int parentKey = 0;
        FormSetting fs = new FormSetting(cont.getRequest());
        // objKey defaults to the object of the cached path.
        int objKey = fs.getInt("objKey", pp.getObjKey());
        // With the project selected the parent is the project itself and the path stays as it is.
        if (pp.getProjObjKey() == objKey) {
            parentKey = pp.getProjObjKey();
        } else {
            Task task = taskIF.computeTask(cont, session, fs);
            parentKey = task.getTaskBase().getParentObjKey();

            // re-create a new UDA ProjectPath pointing at the parent task,
            //     and cache it
            if (pp.getProjObjKey() == parentKey) {
                // parent is directly under Project
                pp = new ProjectPath(company, user, pp.getProject());
            } else {
                // get the parent
                if (pp.getProject().getProjBase().isThreeTier()) {
                    Topic topic = _topicIF.getTopic(company, parentKey);
                    pp = new ProjectPath(company, user, topic);
                } else {
                    Task parent = taskIF.getTask(company, parentKey);
                    pp = new ProjectPath(company, user, parent);
                }
            }
            ProjectPath.cacheProjectPath(cont, session, pp);
        }
        // addTask runs first, so the action put afterwards replaces its value.
        addTask(cont);
        cont.put("action", "p_insert_task");
        cont.put("parent_obj_key", parentKey);
        cont.put("afterThisTask", Integer.toString(objKey));
    }

    /**
     * Saves an inserted task through doAddTask, then orders it after afterThisTask with
     * prepareForTaskOrder and defineTasksSequence. doAddTask leaves its parsed form in the context
     * as MultipartRequestFormSetting and the new key as newArrivalTaskKey; these and any
     * validation messages decide the branch below.
     */
    private void doInsertTask(WebContext cont) throws ServerException, SkipTemplateException {
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        // doAddTask has already chosen a page or reply; the steps below can replace it.
        doAddTask(cont);
        ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);
        FormSetting fs = (FormSetting) cont.get("MultipartRequestFormSetting");
        boolean hasFailureValidation = cont.containsKey("ValidationMessages");
        boolean doesUploadedFileExceedMaxAttachSize = (fs == null && hasFailureValidation);
        if (doesUploadedFileExceedMaxAttachSize) {
            return;
        }
        // A missing form means doAddTask left before parsing it, as on cancel, so nothing more is
        // done.
        if (fs == null) {
            return;
        }
        int udaSet = fs.getInt("uda_set", 0);
        String menuTag = computeMenuTag(udaSet);
        Object[] messages = (Object[]) cont.get("ValidationMessages");
        // Validation messages from doAddTask show the add form again in insert mode.
        if (messages != null && messages.length > 0) {
            // put members and sub-teams, if any
            if (pp.getProject().getProjBase().checkTaskAccess()) {
                List team = pp.getProject().getProjTeam().getProjMembers();
                List subteams = pp.getProject().getProjSubTeams();
                cont.put("ProjMembers", team);
                cont.put("subteams", subteams);
            }

            cont.put("action", "p_insert_task");
            cont.put("parent_obj_key", fs.getValue("parent_obj_key"));
            cont.put("afterThisTask", fs.getValue("afterThisTask"));
            TMWMUtil.setDisplay(cont, null, menuTag, "p_add_task");
        } else {
            // afterThisTask defaults to the object of the path.
            int afterThisTask = fs.getInt("afterThisTask", -1);
            int parent_obj_key = fs.getInt("parent_obj_key", -1);
            if (afterThisTask == -1) {
                afterThisTask = pp.getObjKey();
            }
            int parentKey = pp.getProjObjKey();
            // When parent_obj_key is not the project, parentKey becomes the parent of that object
            // by its type: 1 project, 2 topic, 3 task.
            if (parent_obj_key != parentKey) {
                Object parent = objIF.getObject(company, parent_obj_key);
                int parentType = ObjIFImpl.getObjType(parent);
                // 1 = project, 2 = topic, 3 = task
                switch (parentType) {
                    case 1:
                        parentKey = ((Project) parent).getProjObjKey();
                        break;
                    case 2:
                        parentKey = ((Topic) parent).getTopicBase().getParentObjKey();
                        break;
                    case 3:
                        parentKey = ((Task) parent).getTaskBase().getParentObjKey();
                        break;
                    default:
                        break;
                }
            }

            // The key of the task doAddTask created; without it no ordering is done.
            Integer newArrivalTaskKey = (Integer) cont.get("newArrivalTaskKey");
            if (newArrivalTaskKey != null) {
                fs.put("objKey", newArrivalTaskKey.toString());
                Task newArrivalTask = taskIF.computeTask(cont, session, fs);
                // prepareForTaskOrder returns the sibling keys and numbers that place the new task
                // after afterThisTask.
                HashMap orderParameters = taskIF.prepareForTaskOrder(company, pp, newArrivalTask, afterThisTask);
                fs.put("taskKeyList", (String) orderParameters.get("taskKeyList"));
                fs.put("seq_no", (String) orderParameters.get("seq_no"));
                boolean UnNormalComeIn = false;
                // An empty taskKeyList from prepareForTaskOrder is rejected like a missing work
                // right.
                if (fs.getValue("taskKeyList").isEmpty()) {
                    UnNormalComeIn = true;
                }
                if (!pp.canWork() || UnNormalComeIn) {
                    throw new AccessViolationServerException("user " + user.getUserKey() + " cannot define Tasks Sequence" + pp.getProjObjKey());
                }
                try {
                    taskIF.defineTasksSequence(company, user, pp.getProject(), fs, pp);
                } catch (ValidationException ve) {
                    TMWMUtil.setValidationMessages(cont, ve.getMessages());
                    TMWMUtil.setFormSetting(cont, fs);
                    TMWMUtil.setDisplay(cont, null, menuTag, "p_insert_task");
                    return;
                }
                // The parent is dropped from the cache and a path on the new task is prepared and
                // cached.
                objIF.removeCachedObject(company.getCompanyKey(), parent_obj_key);
                pp = new ProjectPath(company, user, newArrivalTask);
                ProjectPath.initUDA234Task(cont, pp, session);
                ProjectPath.cacheProjectPath(cont, session, pp);
                Domain domain = TMWMUtil.getDomain(cont);
                String domainID = domain.getDomainID();
                session.setAttribute(cont, domainID, "doAddTask", "Y");
                TMWMUtil.setDoneMessage(cont, "msg.done.new_general");
                if (udaSet != 0) {
                    TMWMUtil.setDoneButton(cont, 1, "button.continue", menuTag, "objKey", "" + parent_obj_key);
                } else {
                    TMWMUtil.setDoneButton(cont, 1, "button.continue", "p_view_task0", null, null);

                }
                TMWMUtil.setDisplay(cont, null, menuTag, null);
            }
            cont.put("action", "p_insert_task");
        }
    }
    
	/**
	 * First step of the process quick update. For each selected task it collects the process
	 * choices, the last executed state, process and state instances, transitions and countersign
	 * users, stores index-aligned lists in the session for doQuickUpdateProcessInstance, and
	 * renders the Kendo or the classic page.
	 */
	private void quickUpdateProcessInstance(WebContext cont)
	throws ServerException, SkipTemplateException
	{
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		FormSetting fs =new FormSetting(cont.getRequest());

		ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);
		Project project = pp.getProject();
		ProjectBase projectBase = project.getProjBase();
		Topic topic = null;
		ValidationException ve =new ValidationException();
		
		// Keys of the selected tasks as strings.
		List selectedTaskKeys = fs.getStrings("taskmove");
		
		int udaSet = fs.getInt("uda_set", -1);
		int objKey  = projectBase.getProjObjKey();
		int level = 1;

		boolean getAllTasksOnThisBranch = false;
		
		// Either the work or the manage right is enough.
		if (!pp.canManage() && !pp.canWork()) {
			throw new AccessViolationServerException("user "+user.getUserKey()+" cannot Quick Edit Task:"+pp.getProjObjKey());
		}				

		// nothing selected: back to the task list page
		if(selectedTaskKeys.isEmpty()){
			// An empty selection goes back to the set's list with a message built from the set's
			// label.
			String menuTag = computeMenuTag(udaSet);
			CtuResourceBundle rb =user.getResourceBundle();
			String taskLabel = null;
			
			// get task level label name for msg
			if(pp.getProject().getProjBase().getTaskLabel(udaSet).isEmpty()){
				taskLabel = rb.getString("wm.label.task_level_"+String.valueOf(udaSet));
			}else{
				taskLabel = pp.getProject().getProjBase().getTaskLabel(udaSet);
			}
			
			String msg = rb.getString("msg.validation.atLeast_select")+taskLabel+" "+rb.getString("msg.validation.select_one_execute_process");
			ve.addMessage(msg);
			cont.put("isTaskManagementException", true);
			TMWMUtil.setValidationMessages(cont, ve.getMessages());
			rm.forwardRequest(cont, menuTag);
			return;
		}
		
		// check task level display
		if(!fs.containsKey("level")){
			// Without a level in the form the anchor comes from the path: its task (3), else its
			// topic (2), else the project (1).
			if(pp.getTask()!=null){
				// a task is given: list its sub tasks
				level = 3;
				objKey = pp.getTask().getTaskObjKey();
			}else if (pp.getTopic()!=null){
				// a topic is given: list the topic's tasks
				level = 2;
				topic = pp.getTopic();
				objKey = topic.getTopicObjKey();
			}
		}else{
			level =fs.getInt("level", 1);
		}
		
		// check selected task list
		if(projectBase.isNonSPTwoTier() && udaSet > 0){
			// In non-SP two tier projects data item sets list the whole branch, under
			// parent_obj_key when given; other cases follow show_all_tasks from the session.
			if(fs.containsKey("parent_obj_key")){
				level = 3;
				objKey = fs.getInt("parent_obj_key", -1);
			}
			getAllTasksOnThisBranch = true;
		}else{
			String showAllTask = (String)session.getAttribute(cont, company.getDomainId(), "show_all_tasks");
			if(showAllTask != null){
				getAllTasksOnThisBranch = showAllTask.equals("Y");
			}
		}
		
		// load the task list for the level
		List taskList = null;
		// Data item sets list by level: the topic's branch, every item the user may access, or the
		// children of objKey; without show-all only the children.
		if(udaSet>0){
			// all tasks on this branch
			if(getAllTasksOnThisBranch){
				if(level == 2){
					taskList =_topicIF.getAllTasksOnThisBranch(company, user, project, topic, udaSet, pp.canManage());
				}else if(level == 1){
					taskList =taskIF.getAllTasksByUdaSetWithAccess(company, project, user, udaSet, pp.canManage());
				}else{
					taskList =taskIF.loadTasksByParent(objKey, udaSet);
				}
			// only the direct children of the parent
			}else{
				taskList =taskIF.loadTasksByParent(objKey, udaSet);
			}
		}else{
			// Set 0 scans the project's tasks and keeps those whose key is in the comma list; a
			// non-numeric token makes parseInt throw NumberFormatException.
			taskList = new ArrayList();
			
			String taskMoveArrayStr = fs.getValue("taskmove", "");
			String[] taskMoveArray = taskMoveArrayStr.split(",");
			
			List allList = pp.getProject().getTasks();
			Iterator it = allList.iterator();
			TaskBase tb = null;
			int i = 0;
			int length=taskMoveArray.length;
			while(it.hasNext()) {
				tb = (TaskBase)it.next();
				
				if(tb != null){
					for(i=0; i<length; i++){
						// if has move task obj key
						if(tb.getTaskObjKey() == Integer.parseInt(taskMoveArray[i])){
							taskList.add(tb);
							break;
						}
					}
				}
			}
		}
		
		String menuTag = computeMenuTag(udaSet);

		// quick update process of the selected tasks
		List selectTask = new ArrayList();
		List selectTaskflow = new ArrayList();
		List taskProcessInstances = new ArrayList();
		List taskStateInstances = new ArrayList();
		List taskStateTransitionAndInstances = new ArrayList();
		Map counterSignFieldListMapByObjKey = new HashMap(); // for jsp display
		Map counterSignUserKeyMapByObjKey = new HashMap(); // for jsp hidden field
		boolean isProcessStateExecutor = false;
		Map isProcessStateExecutorMapByTaskKey = new HashMap();

		// task summary map by index key
		Map taskSummaryMap = taskIF.getAllTaskSummaryMapByIndexKey(project, udaSet);
		// Processes of the project for this set, offered to every selected task.
		List projProcesses = project.getProjProcesses(udaSet);
		List processesList = new  ArrayList();

		if(taskList == null) {
			throw new InvalidParameterServerException("ProjectPath not Catch Task");
		}

		// In-charge information for all listed tasks, not only the selected ones.
		List<Integer> isInChargeList = _taskFlowIF.getIsInChargeList(project, user, taskList);
		int index=0;
		Iterator taskIt = taskList.iterator();
		while(taskIt.hasNext()) {
			TaskBase taskBase = (TaskBase)taskIt.next();
			int taskObjKey = taskBase.getTaskObjKey();

			// filter out selected task list
			if(!selectedTaskKeys.contains(String.valueOf(taskObjKey))){
				// Tasks not in the selection are skipped and do not take an index.
				continue;
			}
				
			// Loads the task's process instance with its stored key.
			ProcessInstance pInstance = _taskFlowIF.loadProcessInstance(company.getCompanyKey(), taskBase.getProcessInstanceKey());
			List processes = new  ArrayList();
			
			boolean repeat=false;
			// The project processes are offered; an instance process not among them is added so
			// the current one stays selectable.
			for(ProjProcess projprocess:(List<ProjProcess>)projProcesses){
				// check whether the instance's process is one of the project processes
				if(pInstance!=null && projprocess.getProcessKey() == pInstance.getProcessKey()){
					repeat = true;
				}
				processes.add(_taskFlowIF.loadProcess(company.getCompanyKey(), 
						   projprocess.getProcessKey()));
			}
			
			if(pInstance !=null && !repeat ){
				processes.add(_taskFlowIF.loadProcess(company.getCompanyKey(), pInstance.getProcessKey()));
			}
			
			// The last executed state of the task's process, shown next to the task.
			TaskflowBase previousProcessState  = taskFlowIF.loadLatestExecutedProcessState(company, taskObjKey, taskBase.getProcessInstanceKey());
			selectTaskflow.add(previousProcessState);
			
			processesList.add(processes);

			selectTask.add(taskBase);
			taskProcessInstances.add(pInstance);
			
			// A task without a state instance gets a null entry, so the lists stay aligned with
			// selectTask.
			if(taskBase.getStateInstanceKey() > 0){
				taskStateInstances.add(_taskFlowIF.loadStateInstance(company.getCompanyKey(), taskBase.getStateInstanceKey()));
			}else{
				taskStateInstances.add(null);
			}
			// check process 
			int defaultProcessKey = _taskFlowIF.loadDefaultProcessKey(company.getCompanyKey(), 
					pp.getProjObjKey(),udaSet);
			// Without a process instance the transitions of state 0 of the task's process, or of
			// the default process, are shown; with one, the transition instances of its current
			// state.
			if (pInstance == null) {
				int processKey=defaultProcessKey;
				// check old task's process
				if (taskBase.getProcessKey() > 0) {
					processKey=taskBase.getProcessKey();
				}
				// no process instance: load the transitions of the process
				taskStateTransitionAndInstances.add(_taskFlowIF.loadStateTransitions(company.getCompanyKey(), 
						   processKey, 0));
			}else{
				taskStateTransitionAndInstances.add(_taskFlowIF.loadStateTransitionInstances(
						taskBase.getProcessInstanceKey(), taskBase.getStateInstanceKey()));
			}
			
			// process_key_i is the instance's process, else the task's process, else the default;
			// it goes to the form and the session so cancel and done can remove it by index.
			// Example: the third selected task uses process_key_2.
			if (pInstance!=null) {
				fs.put("process_key_"+String.valueOf(index), ""+pInstance.getProcessKey());
				session.setAttribute(cont,company.getDomainId(),"process_key_"+String.valueOf(index),""+pInstance.getProcessKey());
			} else {
				if(taskBase.getProcessKey() > 0){
					fs.put("process_key_"+String.valueOf(index), ""+taskBase.getProcessKey());
					session.setAttribute(cont,company.getDomainId(),"process_key_"+String.valueOf(index),""+taskBase.getProcessKey());
				} else {
					fs.put("process_key_"+String.valueOf(index), ""+defaultProcessKey);
					session.setAttribute(cont,company.getDomainId(),"process_key_"+String.valueOf(index),""+defaultProcessKey);
				}
			}
			fs.put("task_owner_key_"+String.valueOf(index), ""+taskBase.getTaskOwnerKey());

			// Countersign users of the task's current state; names show as "name(id)" joined with
			// commas, and the keys are joined the same way for a hidden field.
			List thisCounterSignToUserList = taskFlowIF.getCounterSignToUserListByTypeAndObjKey("T",
				taskBase.getTaskObjKey(), company.getCompanyKey(), taskBase.getProcessKey(),
				taskBase.getProcessInstanceKey(), taskBase.getStateKey(),taskBase.getStateInstanceKey() );
			if(!thisCounterSignToUserList.isEmpty()){
				List counterSignFieldList = new ArrayList();
				for(Integer userKey:(List<Integer>)thisCounterSignToUserList){
					User toUser =_userIF.getUserByUserKey(company, userKey);
					counterSignFieldList.add( toUser.getUserName()+"("+toUser.getUserID()+")");
				}
				counterSignFieldListMapByObjKey.put(taskBase.getTaskObjKey(), String.join(",",counterSignFieldList));
				counterSignUserKeyMapByObjKey.put(taskBase.getTaskObjKey(),
					(String)thisCounterSignToUserList.stream().map(String::valueOf).collect(Collectors.joining(",")));
			}

			// check task state instance is executor
			isProcessStateExecutor =_taskFlowIF.isToDoOwner(company.getCompanyKey(),
					taskBase.getTaskObjKey(), 3, user.getUserKey());

			// Whether the user owns the task's to-do, stored as the text true or false.
			isProcessStateExecutorMapByTaskKey.put(taskBase.getTaskObjKey(),
							Boolean.valueOf(isProcessStateExecutor).toString());
			index++;
		}

		if(ve.hasMessage()){
			cont.put("isTaskManagementException", true);
			TMWMUtil.setValidationMessages(cont, ve.getMessages());
			rm.forwardRequest(cont, menuTag);
			return;
		}


		// tNumber, the count of selected tasks, lets the do step remove each process_key_i.
		session.setAttribute(cont,company.getDomainId(),"tNumber",index);						// number of selected tasks
		
		session.setAttribute(cont,company.getDomainId(),"udaSet",udaSet);							// this project taskLevel
		
		session.setAttribute(cont,company.getDomainId(),"taskListBatchEditProcess",selectTask);					// list of selected tasks
		session.setAttribute(cont,company.getDomainId(),"taskProcessInstances", taskProcessInstances);			// list of process instance
		session.setAttribute(cont,company.getDomainId(),"taskStateInstances", taskStateInstances);				// list of state instance
		session.setAttribute(cont,company.getDomainId(),"taskStateTransitionAndInstances", taskStateTransitionAndInstances);	// list of state transition or instance
		session.setAttribute(cont,company.getDomainId(),"isInChargeList",isInChargeList);
		session.setAttribute(cont,company.getDomainId(),"indexSummaryTable",taskSummaryMap);				// task summary by index key

		// for page select tag
		session.setAttribute(cont,company.getDomainId(),"processesList", processesList); 	    // list of processes per task
		
		cont.put("selectTask", selectTask);
		cont.put("selectTaskflow", selectTaskflow);
		cont.put("taskProcessInstances", taskProcessInstances);
		cont.put("taskStateInstances", taskStateInstances);
		cont.put("taskStateTransitionAndInstances", taskStateTransitionAndInstances);
		cont.put("SelectedUdaSet", udaSet);
		cont.put("isInChargeList", isInChargeList);
		cont.put("indexSummaryTable", taskSummaryMap);
		cont.put("processesList", processesList);
  		cont.put("counterSignFieldListMapByObjKey", counterSignFieldListMapByObjKey);
  		cont.put("counterSignUserKeyMapByObjKey", counterSignUserKeyMapByObjKey);
		cont.put("isProcessStateExecutorMapByTaskKey", isProcessStateExecutorMapByTaskKey);

		TMWMUtil.setFormSetting(cont,fs);
		
		// Non-SP two tier projects get the Kendo page inside a dialog; others get the classic
		// page.
		if(projectBase.isNonSPTwoTier())
		{
			cont.put("parentDialogId",
					fs.getValue("parent_dialog_id"));
			TMWMUtil.markAsAjaxPage(cont);
			TMWMUtil.setSubPage(cont, "p_quick_update_process_k");
		}
		else
		{
			TMWMUtil.setDisplay(cont,null,menuTag,"p_quick_update_process");
		}
	}

	/**
	 * Second step of the process quick update: applies the process choices for the tasks stored by
	 * quickUpdateProcessInstance. Cancel and success remove the stored session entries, including
	 * one process_key_i per task counted by tNumber; a validation error rebuilds the per-task
	 * lists from the posted fields and shows the page again.
	 */
	private void doQuickUpdateProcessInstance(WebContext cont)
	throws ServerException, SkipTemplateException
	{
		Company company =TMWMUtil.getCompany(cont);
		User user =TMWMUtil.getUser(cont);
		FormSetting fs =new FormSetting(cont.getRequest());

		ProjectPath pp =ProjectPath.getCachedProjectPath(cont, session, true);
		// The stored set wins over the form value.
		Integer udaSet = (Integer)session.getAttribute(cont,company.getDomainId(),"udaSet");
		CtuResourceBundle rb =user.getResourceBundle();
		Map taskSummaryMap = (Map)session.getAttribute(cont, company.getDomainId(), "indexSummaryTable");
		List taskList  = (List)session.getAttribute(cont,company.getDomainId(),"taskListBatchEditProcess");
		String doneMessage = null;
		String menuTag = null;
		List<Boolean> isInChargeList = null;
		
		if(udaSet==null){
			udaSet = fs.getInt("uda_set",-1);
		}

		if(cont.getRequest().getParameter("cancel")!=null)
		{
			TMWMUtil.setFormSetting(cont,fs);

			// Each process_key_i stored by the first step is removed, for i from 0 to tNumber - 1.
			Integer index =(Integer)session.getAttribute(cont,company.getDomainId(),"tNumber");
			if (index!=null) {
				for (int i=0; i<index; i++) {
					session.removeAttribute(cont,company.getDomainId(),"process_key_"+String.valueOf(i));
				}
			}
			session.removeAttribute(cont,company.getDomainId(),"tNumber");
			session.removeAttribute(cont,company.getDomainId(),"udaSet");
			
			session.removeAttribute(cont,company.getDomainId(),"taskListBatchEditProcess");
			session.removeAttribute(cont,company.getDomainId(),"isInChargeList");
			session.removeAttribute(cont,company.getDomainId(),"indexValueTable");
			session.removeAttribute(cont,company.getDomainId(),"taskProcessInstances");
			session.removeAttribute(cont,company.getDomainId(),"taskStateInstances");
			session.removeAttribute(cont,company.getDomainId(),"taskStateTransitionAndInstances");
			session.removeAttribute(cont,company.getDomainId(),"processesList"); 
			
			menuTag = computeMenuTag(udaSet);
			rm.forwardRequest(cont,menuTag);
			return;
		}
		// Without a stored list the first step was not run, so the request goes back to the list.
		if(taskList==null){
			TMWMUtil.setFormSetting(cont,fs);
			menuTag = computeMenuTag(udaSet);
			rm.forwardRequest(cont,menuTag);
			session.removeAttribute(cont,company.getDomainId(),"udaSet");
			return;
		}
		try{
			// A ValidationException redisplays the page with the user's choices. Any other
			// ServerException is logged and rethrown.
			taskIF.quickUpdateProcessInstance(company, pp, user, taskList, udaSet, fs);
		} catch(ValidationException ve){
			
			// The posted choices are shown again with the stored tasks and in-charge data.
			TMWMUtil.setValidationMessages(cont,ve.getMessages());
			isInChargeList = (List<Boolean>)session.getAttribute(cont, company.getDomainId(), "isInChargeList");
			
			cont.put("selectTask", taskList);
			cont.put("SelectedUdaSet", udaSet);
			cont.put("isInChargeList", isInChargeList);
			cont.put("indexSummaryTable", taskSummaryMap);

			// reload session value
			List taskProcessInstances = new ArrayList();
			List taskStateTransitionAndInstances = new ArrayList();
			List taskStateInstances = new ArrayList();
			int i=0;
			Iterator taskIt = taskList.iterator();
			while(taskIt.hasNext()) {
				TaskBase taskBase = (TaskBase)taskIt.next();
				int defaultProcessKey = _taskFlowIF.loadDefaultProcessKey(company.getCompanyKey(),pp.getProjObjKey(),udaSet);

				// Posted fields are indexed from 0, matching the stored task list.
				int processInstanceKey = fs.getInt("process_instance_key_"+String.valueOf(i) , 0);
				int selectProcessKey = fs.getInt("process_key_"+String.valueOf(i) , defaultProcessKey);
				int selectStateInstanceKey = fs.getInt("state_instance_key_"+String.valueOf(i), 0);
				
				ProcessInstance pInstance = _taskFlowIF.loadProcessInstance(company.getCompanyKey(),processInstanceKey);
				com.fenmetia.tm.data.Process process = _taskFlowIF.loadProcess(company.getCompanyKey(), selectProcessKey);
			
				StateInstance stateInstance = null;
				// A state instance that cannot be loaded is logged and left null.
				try {
					stateInstance = _taskFlowIF.loadStateInstance(company.getCompanyKey(),selectStateInstanceKey);
				} catch (Exception e) {
					_cat.warn("no such state instance: {}", selectStateInstanceKey);
				}
				
				StateDef stateDef = null;
				if (process!=null) {
					State state = process.getState(selectStateInstanceKey);
					if (state!=null) {
						stateDef = state.getStateDef();
					}
				}
				
				// A task with a process instance shows its stored state and transitions; without
				// one, the chosen state key is put back into the form for the redisplay.
				if (pInstance!=null) {
					taskProcessInstances.add(pInstance);
					taskStateInstances.add(_taskFlowIF.loadStateInstance(company.getCompanyKey(),
							   taskBase.getStateInstanceKey()));
					taskStateTransitionAndInstances.add(_taskFlowIF.loadStateTransitionInstances(
							     taskBase.getProcessInstanceKey(), taskBase.getStateInstanceKey()));
				} else{
					// keep the selected state for the redisplay
					if (stateInstance!=null) {
						fs.putString("state_key_"+String.valueOf(i), ""+stateInstance.getStateKey());
						stateInstance = null;
					} else if (stateDef!=null) {
						fs.putString("state_key_"+String.valueOf(i), ""+stateDef.getStateKey());
						stateInstance = null;
					}

					taskProcessInstances.add(pInstance);
					taskStateInstances.add(stateInstance);
					try{
						// Transitions come from the process's state 0. If this fails, an empty
						// list is added for this task, so this list stays aligned with the task list.
						taskStateTransitionAndInstances.add(process.getState(0).getStateTrans());
					} catch(Exception e){
						taskStateTransitionAndInstances.add(new ArrayList());
					}
				}
				i++;
			}
			
			cont.put("taskStateTransitionAndInstances",taskStateTransitionAndInstances);
			cont.put("taskStateInstances",taskStateInstances);
			cont.put("taskProcessInstances",taskProcessInstances);
			
			// The process choices are the ones stored by the first step.
			cont.put("processesList", session.getAttribute(cont, company.getDomainId(), "processesList"));
			
			TMWMUtil.setFormSetting(cont, fs);
			
			// Non-SP two tier projects get the error as JSON, others the classic page.
			if(pp.getProject().getProjBase().isNonSPTwoTier())
				TMWMUtil.setResponseDataToJSONType(cont , ve);
			else
			{
				menuTag = computeMenuTag(udaSet);
				TMWMUtil.setDisplay(cont,null,menuTag,"p_quick_update_process");	
			}
			return;
		}
		catch (ServerException e) {
			// Other server errors are logged and rethrown.
			_cat.warn("Quick Updat Task failed:", e);
			throw e;
		}
		
		Integer index =(Integer)session.getAttribute(cont,company.getDomainId(),"tNumber");
		if (index!=null) {
			for (int i=0; i<index; i++) {
				session.removeAttribute(cont,company.getDomainId(),"process_key_"+String.valueOf(i));
			}
		}
		session.removeAttribute(cont,company.getDomainId(),"tNumber");
		session.removeAttribute(cont,company.getDomainId(),"udaSet");
		session.removeAttribute(cont,company.getDomainId(),"taskListBatchEditProcess");
		session.removeAttribute(cont,company.getDomainId(),"isInChargeList");
		session.removeAttribute(cont,company.getDomainId(),"indexValueTable");
		session.removeAttribute(cont,company.getDomainId(),"taskProcessInstances");
		session.removeAttribute(cont,company.getDomainId(),"taskStateInstances");
		session.removeAttribute(cont,company.getDomainId(),"taskStateTransitionAndInstances");
		session.removeAttribute(cont,company.getDomainId(),"processesList"); 
		
		//when there is no exception, clear project object in memory
		projectIF.removeCachedProject(company.getCompanyKey(), pp.getProjObjKey());
		// After success the path's current uda set is reset to 0.
		pp.setCurrentUdaSet(cont, session, 0);
		String taskLabel = pp.getProject().getProjBase().getTaskLabel(udaSet);
		if(taskLabel==null || taskLabel.trim().isEmpty())
			taskLabel = rb.getString("wm.label.task_level_"+udaSet);
		
		// Non-SP two tier projects get an empty JSON reply, others a done page for the set's list.
		if(pp.getProject().getProjBase().isNonSPTwoTier())
		{
			TMWMUtil.setResponseDataToJSONType(cont , null);
		}
		else
		{
			doneMessage =rb.getString("msg.done.update_general");
			menuTag = computeMenuTag(udaSet);
			TMWMUtil.setDoneMessage(cont,doneMessage);
			TMWMUtil.setDoneButton(cont,1,"button.continue",menuTag,"","");		
			TMWMUtil.setDisplay(cont,null,menuTag,null);
		}
	}
    
    /**
     * Answers JSON with objKeys, the selected keys whose task is in a rejected or finished state,
     * written straight to the response; the closing SkipTemplateException stops template
     * rendering. Non-numeric entries are skipped and lookup errors are only logged.
     */
    private void checkTaskBasesFinishState(WebContext cont) throws SkipTemplateException, ServerException{
		Company company = TMWMUtil.getCompany(cont);	
		FormSetting fs = new FormSetting(cont.getRequest());
		List<String> selectedTaskKeys = fs.getStrings("taskmove");
		JSONArray objKeys = new JSONArray();
		for (String taskObjKeyText : selectedTaskKeys) {
			if (!taskObjKeyText.matches("\\d+")) // Only need to deal with task key to get task base info
				continue;
			try{
				int taskObjKey = Integer.parseInt(taskObjKeyText);
				TaskBase taskBase = taskIF.getTaskBase(company.getCompanyKey(), taskObjKey);
				// A task without a state instance cannot be finished or rejected and is left out.
				if(taskBase.getStateInstanceKey()>0){
					StateInstance stateInstance = taskFlowIF.loadStateInstance(taskBase.getCompanyKey(), taskBase.getStateInstanceKey());
					if(stateInstance.isRejectedState()||stateInstance.isFinishedState()){
						objKeys.put(taskBase.getTaskObjKey());
					}
				}	
			}catch(Exception e){
				_cat.error("fail to find task state instance: ",e);
			}		
		}
		JSONObject responseContent = new JSONObject();
		responseContent.put("objKeys", objKeys);
		// The reply is written by hand with status 200; an output failure is only logged.
		HttpServletResponse response = cont.getResponse();
		response.setContentType("application/json; charset=UTF-8");
		response.setStatus(HttpServletResponse.SC_OK);
		try {
			response.getOutputStream().println(responseContent.toString());
			response.getOutputStream().flush();
		} catch (IOException e) {
			_cat.error("fail to write to output", e);
		}
		throw new SkipTemplateException();	
	}    
    
    /**
     * Shows the order page for the children of the path's object in the set. Only managers may use
     * it, and at least two children are needed, otherwise an IllegalStateException is thrown.
     */
    private void defineTasksOrder(WebContext cont) throws ServerException {
		User user = TMWMUtil.getUser(cont);
		FormSetting fs = new FormSetting(cont.getRequest());
		ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);
		int udaSet = fs.getInt("uda_set", 0);
		List tasks = taskIF.loadTasksByParent(pp.getObjKey(), udaSet);

		if (!pp.canManage()) {
			String format = "user %d cannot define task sequences, projKey %d, parentKey %d";
			String msg = String.format(format, user.getUserKey(), pp.getProjObjKey(), pp.getObjKey());
			throw new AccessViolationServerException(msg);
		}
		if (tasks.size() < 2) {
			throw new IllegalStateException("Require at least two tasks to define order");
		} else {
			cont.put("taskList", tasks);
			cont.put("SelectedUdaSet", udaSet);
			TMWMUtil.setDisplay(cont, null, "p_view_task0", "p_define_tasks_order");
		}

	}
    
	/**
	 * Saves the order posted in taskKeyList and seq_no; an empty taskKeyList is rejected like a
	 * missing manage right. A validation error rebuilds the page with defineTasksOrder; success
	 * forwards to the topic view, the project list or the set's list.
	 */
	private void doDefineTasksOrder(WebContext cont) throws ServerException, SkipTemplateException{
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		FormSetting fs = new FormSetting(cont.getRequest());
		int udaSet = fs.getInt("uda_set", 0);
		ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);
		boolean abnormalRequest = fs.getValue("taskKeyList").isEmpty();
		if(!pp.canManage()||abnormalRequest) {
			throw new AccessViolationServerException("user "+user.getUserKey()+" cannot define Task Sequence"+pp.getProjObjKey());
		}else {
			try{
				taskIF.defineTasksSequence(company, user, pp.getProject(), fs, pp);
			}catch(ValidationException ve){
				defineTasksOrder(cont);
				TMWMUtil.setValidationMessages(cont, ve.getMessages());
		        TMWMUtil.setFormSetting(cont, fs);
		        TMWMUtil.setDisplay(cont, null, "p_view_task0", "p_define_tasks_order");
		        return;
			}	
			// The path is read again from the session before choosing where to go.
			pp = ProjectPath.getCachedProjectPath(cont, session, true);
			if (udaSet == 0) {
				if (pp.getTopic() != null) {
					rm.forwardRequest(cont, "p_view_topic");
				} else {
					rm.forwardRequest(cont, "p_view_task0");
				}
			} else {
				rm.forwardRequest(cont, computeMenuTag(udaSet));
			}
		}		
	}

	/**
	 * Two tier variant: updates the order with doUpdateTaskSequences and turns any ServerException
	 * into a JSON validation message.
	 */
	private void do2LDefineTasksOrder(WebContext cont) throws ServerException, SkipTemplateException{
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		FormSetting fs = new FormSetting(cont.getRequest());
		final ValidationException ve = new ValidationException();
		ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);
		boolean abnormalRequest = fs.getValue("taskKeyList").isEmpty();
		if(!pp.canManage()||abnormalRequest) {
			throw new AccessViolationServerException("user "+user.getUserKey()+" cannot define Task Sequence"+pp.getProjObjKey());
		}else {		
			try {
				taskIF.doUpdateTaskSequences(company, pp.getProject(), fs, pp);
			}catch(ServerException v){
				ve.addMessage(v.getMessage());
			}
			pp = ProjectPath.getCachedProjectPath(cont, session, true);

			TMWMUtil.setResponseDataToJSONType(cont, ve);
		}		
	}
	
	/**
	 * First step of the batch progress report. It follows the same selection, lock and session
	 * steps as batchEditTask, passes the team for access fields, and marks the form with
	 * isProgressReport=true before rendering p_quick_update_task.
	 */
	private void progressReport(WebContext cont) throws ServerException, SkipTemplateException{
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		CtuResourceBundle rb = user.getResourceBundle();

		FormSetting fs = new FormSetting(cont.getRequest());
		ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);
		// Either the work or the manage right is enough.
		if(!pp.canManage()&&!pp.canWork()){
			throw new AccessViolationServerException("user "+user.getUserKey()+" cannot Quick Edit Task:"+pp.getProjObjKey());
		}else{
			//宣告validate
			final ValidationException ve = new ValidationException();
			//取得前面傳過來要修改的tasks key
			String tasksKey = fs.getValue("taskmove");
			List taskKeysList = CtuUtil.makeTokens(tasksKey, ",");
			//確認工項管理的level
			int udaSet = fs.getInt("uda_set", -1);
			String taskLabel = null;
			if(pp.getProject().getProjBase().getTaskLabel(udaSet).isEmpty()){			
				taskLabel = rb.getString("wm.label.task_level_"+udaSet);
			}else{
				taskLabel = pp.getProject().getProjBase().getTaskLabel(udaSet);
			}			
			//validate,如果沒有選擇要修改的task就導回到對應的menu tag
			if(taskKeysList.isEmpty()){
				String msg = rb.getString("msg.validation.atLeast_select")
							+taskLabel+" "+rb.getString("msg.validation.select_one_edit");
				ve.addMessage(msg);
				cont.put("isTaskManagementException", true);
				TMWMUtil.setValidationMessages(cont, ve.getMessages());
				String menuTag = computeMenuTag(udaSet);
				rm.forwardRequest(cont, menuTag);
				return;
			}	
			
			Project project = pp.getProject();
			Topic topic = null;
			int objKey = project.getProjObjKey();
			int level =1;
			if (!fs.containsKey("level")) {
				if (pp.getTask() != null) {
					level = 3;
					objKey = pp.getTask().getTaskObjKey();
				} else if (pp.getTopic() != null) {
					level = 2;
					topic = pp.getTopic();
					objKey = topic.getTopicObjKey();
				}
			}else{
				level = fs.getInt("level", 1);
			}
			//判斷是否要取得所有在這個Branch底下的Task
			boolean getAllTasksOnThisBranch = false;
			// show_all_tasks from the session decides whether the whole branch is listed.
			String showAllTask = (String)session.getAttribute(cont, company.getDomainId(), "show_all_tasks");
			if(showAllTask != null){
				getAllTasksOnThisBranch = showAllTask.equals("Y");
			}		
			List taskList = taskIF.getTaskListForQuickUpdateAndProgressReport
			(level, udaSet, company, user, project, topic, fs, objKey, getAllTasksOnThisBranch, pp.canManage());
		
			String menuTag = computeMenuTag(udaSet);
			List selectTask = new ArrayList();
			if(taskList == null){
				throw new InvalidParameterServerException("ProjectPath not Catch Task");
			}
			
			//判斷是不是這個工項負責人
			List isInChargeList = _taskFlowIF.getIsInChargeList(project, user, taskList);
			Map taskSummaryMap = taskIF.getAllTaskSummaryMapByIndexKey(project, udaSet);
			Iterator taskIt = taskList.iterator();
			List lockList = new ArrayList();
			while(taskIt.hasNext()){
				TaskBase taskBase = (TaskBase) taskIt.next();
				int taskObjKey = taskBase.getTaskObjKey();
				if(taskKeysList.contains(Integer.toString(taskObjKey))){ //只對被點選的工項列表作事情
					selectTask.add(taskBase);
					//一般使用者只能改沒有被lock的工項，先記下被lock的工項
					if(taskBase.isLocked()){
						lockList.add(taskBase);
					}
				}

			}					
			
			//假如有被鎖住的工項，在validate這邊就丟出錯誤
			if(!pp.canManage()&&!lockList.isEmpty()){
				// The message lists the IDs of the locked selected tasks after the set's label,
				// separated by commas.
				StringBuilder validateMessage = new StringBuilder();
				validateMessage.append(taskLabel);
				Iterator lockListIt = lockList.iterator();
				TaskBase taskBase = null;
				while (lockListIt.hasNext()) {
					taskBase = (TaskBase)lockListIt.next();
					validateMessage.append(taskBase.getTaskId());
					if(lockListIt.hasNext()){
						validateMessage.append(", ");
					}
				}
				validateMessage.append(rb.getString("msg.validation.lock_task"));
				ve.addMessage(validateMessage.toString());
				cont.put("isTaskManagementException", true);
				TMWMUtil.setValidationMessages(cont, ve.getMessages());
				rm.forwardRequest(cont, menuTag);
				return;			
			}		
			
			session.setAttribute(cont, company.getDomainId(), "udaSet", udaSet);//把選擇的uda set存起來
			session.setAttribute(cont, company.getDomainId(), "taskListBatchEditTask", selectTask);
			session.setAttribute(cont, company.getDomainId(), "isInChargeList", isInChargeList);
			session.setAttribute(cont, company.getDomainId(), "indexSummaryTable", taskSummaryMap);
			
			// Projects with task access lists get the team, subteams and each selected task's
			// combined access list.
			if (project.getProjBase().checkTaskAccess()==true)
			{
				List team = project.getProjTeam().getProjMembers();
				List subteams = project.getProjSubTeams();	
				Map accessListByTaskMap = new HashMap();
				for(TaskBase taskBase:(List<TaskBase>)selectTask){
					String allAccessList = taskIF.getAllAccessList(taskBase.getAccessList(), taskBase.getUserGroupAccessList(), 
							taskBase.getSubTeamAccessList(), taskBase.getOrgAccessList());
					accessListByTaskMap.put(taskBase.getTaskObjKey(), allAccessList);
				}
				cont.put("ProjMembers", team);
				cont.put("subteams",subteams);
				cont.put("accessListByTaskMap", accessListByTaskMap);
			}
			
			if (company.hasKMModule()) {			
				KnowledgeRoot kr = knowledgeIF.getKnowledgeRoot(company);
				cont.put("knowledgeRoot", kr);						
			}
			
			// 如果是外接式工項管理計畫下,而且是第一層工項 then put 進 SPTaskBasesMap(key = taskKey, value = SPTaskBase)
			HashMap spTaskMap = new HashMap();
			if(pp.isSPProject() && udaSet == 0)
			{
				for(TaskBase taskBase:(List<TaskBase>)selectTask){
					SPTaskBase spTaskBase = _spProjIF.getSPTask(taskBase.getTaskObjKey(), company.getCompanyKey(), pp.getProjVersion());
					spTaskMap.put(taskBase.getTaskObjKey(), spTaskBase);
				}		
			}
			// The flag is read back when the form is posted and lets doBatchEditTask re-aggregate
			// Gantt data.
			fs.put("isProgressReport","true"); //標記是否是批次進度回報的功能
			cont.put("spTaskMap", spTaskMap);//for 外接式工項管理的版本用
			TMWMUtil.setFormSetting(cont, fs);
			cont.put("selectTask", selectTask);
			cont.put("SelectedUdaSet", udaSet);
			cont.put("isInChargeList", isInChargeList);
			cont.put("indexSummaryTable", taskSummaryMap);	
			TMWMUtil.setDisplay(cont, null, menuTag, "p_quick_update_task");
			return;
		}
	}
	
		/**
		 * Second step of the progress report. It runs batchUpdateTaskSchedule over the tasks
		 * stored by progressReport, refreshes the aggregated uda values for set 0, then removes
		 * the stored session entries and drops the cached project.
		 */
		private void doProgressReport(WebContext cont) throws ServerException, SkipTemplateException{
			Company company = TMWMUtil.getCompany(cont);
			User user = TMWMUtil.getUser(cont);
			FormSetting fs = new FormSetting(cont.getRequest());
			ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);
			Project project = pp.getProject();
			CtuResourceBundle rb = user.getResourceBundle();
			Integer udaSet = (Integer) session.getAttribute(cont, company.getDomainId(), "udaSet"); // 取出session裡的uda set
					
			// The form value is used only when no set was stored.
			if(udaSet == null){
				udaSet = fs.getInt("uda_set", -1);
			}
			// Cancel goes back to the set's list and removes only the stored set.
			if (cont.getRequest().getParameter("cancel") != null) {
				TMWMUtil.setFormSetting(cont, fs);
				rm.forwardRequest(cont, computeMenuTag(udaSet));
				session.removeAttribute(cont, company.getDomainId(), "udaSet");
				return;
			} 
	 		// Without a stored list the first step was not run, so the request goes back to the
	 		// list.
	 		List taskList = (List) session.getAttribute(cont, company.getDomainId(), "taskListBatchEditTask");			
	 		if(taskList == null){
	 			TMWMUtil.setFormSetting(cont, fs);
	 			rm.forwardRequest(cont, computeMenuTag(udaSet));
				session.removeAttribute(cont, company.getDomainId(), "udaSet");
				return;
	 		}
			Map taskSummaryMap = (Map) session.getAttribute(cont, company.getDomainId(), "indexSummaryTable");			
			try{
				//執行批次更新
				taskIF.batchUpdateTaskSchedule(company, user, project,
						udaSet, fs, rb);
				//如果更新的是工項的話(udaSet == 0)就表是要更新aggregated UDA
				if(udaSet == 0)
					_udaIF.refreshAllAggregatedUda(company,user,pp.getProject().getProjObjKey(), udaSet, false);
			}catch(ValidationException ve){
				// A validation error shows the stored tasks again with their access data.
				TMWMUtil.setValidationMessages(cont, ve.getMessages());			
	            List isInChargeList = (List) session.getAttribute(cont, company.getDomainId(), "isInChargeList");
	            cont.put("selectTask", taskList);
	            cont.put("SelectedUdaSet", udaSet);
	            cont.put("isInChargeList", isInChargeList);
	            cont.put("indexSummaryTable", taskSummaryMap);
	           	if (pp.getProject().getProjBase().checkTaskAccess()==true)
				{
					List team = pp.getProject().getProjTeam().getProjMembers();
					List subteams = pp.getProject().getProjSubTeams();
					Map accessListByTaskMap = new HashMap();
					for(TaskBase taskBase:(List<TaskBase>)taskList){
						String allAccessList = taskIF.getAllAccessList(taskBase.getAccessList(), taskBase.getUserGroupAccessList(), 
								taskBase.getSubTeamAccessList(), taskBase.getOrgAccessList());
						accessListByTaskMap.put(taskBase.getTaskObjKey(), allAccessList);
					}
					cont.put("ProjMembers", team);
					cont.put("subteams",subteams);
					cont.put("accessListByTaskMap", accessListByTaskMap);
				}	            
	            TMWMUtil.setFormSetting(cont, fs);			
	            TMWMUtil.setDisplay(cont, null, computeMenuTag(udaSet), "p_quick_update_task");
				return;
			}catch(ServerException e){
				// Other server errors are logged and rethrown.
				_cat.warn("Quick Updat Task filed:"+e);
				throw e;
			}
			session.removeAttribute(cont, company.getDomainId(), "udaSet");
			session.removeAttribute(cont, company.getDomainId(), "taskListBatchEditTask");
			session.removeAttribute(cont, company.getDomainId(), "isInChargeList");
			session.removeAttribute(cont, company.getDomainId(), "indexValueTable");
			projectIF.removeCachedProject(company.getCompanyKey(), pp.getProjObjKey());
			// Set up to continue with task view
			String menuTag = computeMenuTag(udaSet);
			TMWMUtil.setDoneMessage(cont, "msg.done.update_task");
			TMWMUtil.setDoneButton(cont, 1, "button.continue", menuTag, "", "");
			TMWMUtil.setDisplay(cont, null, menuTag, null);		
	}
	
	/**
	 * Ajax general tab of a task: access lists when the project checks task access, the current
	 * and the last executed state, edit rights, organization keys of the team, countersign users
	 * and the process issue records.
	 */
	private void viewTaskGeneral(WebContext cont) throws ServerException
	{
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		FormSetting fs = TMWMUtil.newFormSetting(cont);

		int taskObjKey = fs.getInt("taskObjKey", -1);
		int companyKey = company.getCompanyKey();

		// A missing task ends the tab with a ServerException naming the key.
		Task task = taskIF.getTask(company, taskObjKey);

		if (task == null)
		{
			throw new ServerException("Get Task Failed : Task Key " + taskObjKey + " Not Found!");
		}
		ProjectPath pp = new ProjectPath(company, user, task);
		Project project = pp.getProject();

		TaskBase tb = task.getTaskBase();
		if (project.getProjBase().checkTaskAccess()==true)
		{
			cont.put("projMembers", project.getProjTeam().getProjMembers());
			cont.put("subteams",project.getProjSubTeams());
			// access_list_all is Y when everyone may access the task.
			fs.put("access_list_all", tb.canBeAccessedByAll() ? "Y" : "N");
			fs.put("accessList", taskIF.getAllAccessList(tb.getAccessList(), tb.getUserGroupAccessList(), tb.getSubTeamAccessList(), tb.getOrgAccessList()));
		}
				
		if (tb.getStateInstanceKey() > 0)
			cont.put("currentState", taskFlowIF.loadStateInstance(companyKey, tb.getStateInstanceKey()));
		
		cont.put("previousProcessState", taskFlowIF.loadLatestExecutedProcessState(company, taskObjKey, tb.getProcessInstanceKey()));
		
		// Editing is open to users the task is appointed to and to super users; isInCharge below
		// uses the manage right instead of super user.
		cont.put("canEditTask", tb.isAppointedTo(user.getUserID())||user.isSuperUser());
		
		cont.put("pp", pp);
		cont.put("tb", tb);
		
		// Set of member keys of the team's organization members.
		cont.put("allGroupKeysInProjTeam", project.getProjTeam().getProjMembers().stream().filter(ProjMember::isOrganization).map(ProjMember::getMemberKey).collect(Collectors.toSet()));

		TMWMUtil.setUser(cont, user);
		TMWMUtil.setCompany(cont, company);

		cont.put("isInCharge",tb.isAppointedTo(user.getUserID())||pp.canManage());
		cont.put("knowledgeRoot", knowledgeIF.getKnowledgeRoot(company));	
		cont.put("selectedUdaSet", tb.getUdaSet());
		
		/*=========================================連署欄資料的取得=========================================*/
		ProcessCounterSign counterSign = taskFlowIF.getProcessCounterSign(companyKey, "T", taskObjKey, 
				tb.getProcessKey(), tb.getProcessInstanceKey(), tb.getStateKey(), tb.getStateInstanceKey(), "");
		// A countersign record shows its target users as "name(id)" joined with commas; users not
		// found are left out.
		if ( counterSign != null){
			cont.put("isCounterSign", true);
			List<String> toUserShowList=new ArrayList<>();
			for (Integer toUserKey : taskFlowIF.getCounterSignToUserList(counterSign.getCounterSignObjKey())){
				User toUser=_userIF.getUserByUserKey(company,toUserKey);
				if (toUser != null){
					toUserShowList.add(toUser.getUserName() + "(" + toUser.getUserID() + ")");
				}
			}
			cont.put("counterSignToList", String.join(",", toUserShowList));
		}else{
			cont.put("isCounterSign", false);
		}
		// True only when the form sends isCounterSign with the value true.
		cont.put("isCounterSignToDo",
				 fs.containsKey("isCounterSign") && (fs.getValue("isCounterSign", "").equals("true"))
				);
		
		cont.put("taskProcessIssueList", _marsIF.getTaskProcessRecordList(companyKey, tb.getProjObjKey(), tb.getTaskObjKey())); 
		TMWMUtil.setFormSetting(cont, fs);
		TMWMUtil.markAsAjaxPage(cont);
		TMWMUtil.setSubPage(cont, "p_view_task_general");
	}

    /**
 * Web handlers that prepare and render task views such as schedule, work
 * items, detail, memo, log, attachment and data items.
 */

	private void viewTaskSchedule(WebContext cont)
			throws ServerException {
		// Ajax schedule tab of a task.
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		FormSetting fs = TMWMUtil.newFormSetting(cont);
		int taskObjKey = fs.getInt("taskObjKey", -1);
		// A missing task ends the tab with a ServerException naming the key.
		Task task = taskIF.getTask(company, taskObjKey);
    if (task == null) {
      throw new ServerException(
          "Get Task Failed : Task Key " + taskObjKey + " Not Found!");
    }
    ProjectPath projectPath = new ProjectPath(company, user, task);
		TaskBase taskBase = projectPath.getProject().getTaskByTaskObjKey(taskObjKey);
    // An active milestone has its milestone data refreshed and its project's caches dropped, then
    // task, path and task base are reloaded so the tab shows the new values.
    if (taskBase.isMilestone() && taskBase.hasActiveTask()) {
      taskIF.updateTaskBaseMilestoneData(taskBase.getCompanyKey(), taskBase.getProjObjKey(), taskBase.getTaskObjKey());
      projectIF.removeCachedObjectsOfProject(company, taskBase.getProjObjKey());
      task = taskIF.getTask(company, taskObjKey);
    	projectPath = new ProjectPath(company, user, task);
    	taskBase = projectPath.getProject().getTaskByTaskObjKey(taskObjKey);
    }
		// Attribute definitions of set 0 in display order, kept only when their reference is in
		// TASK_SCHEDULE_BIAS; removeIf changes the returned list in place.
		List taskAttrDefs = projectPath.getProject().getProjAttribute().getAttributeOrder(0);
		List taskScheduleBIAs = Ints.asList(AppConstants.TASK_SCHEDULE_BIAS);
		taskAttrDefs.removeIf((Predicate<ProjAttributeDef>) taskAttrDef -> {
			return !taskScheduleBIAs.contains(taskAttrDef.getRefNo());
		});

		// Schedule bias with no shown definition are collected for the page's other fields.
		// Example: if the constant lists three references and the project shows only the first,
		// the other two are returned.
		List<Integer> otherTaskAttrDefRefNos = new ArrayList<>();
		for (int scheduledBia : AppConstants.TASK_SCHEDULE_BIAS) {
			boolean needToHiddenFiled = true;
			for (ProjAttributeDef attrDef : (List<ProjAttributeDef>) taskAttrDefs) {
				if (attrDef.getRefNo() == scheduledBia) {
					needToHiddenFiled = false;
					break;
				}
			}
			if (needToHiddenFiled) {
				otherTaskAttrDefRefNos.add(scheduledBia);
			}
		}

		if (taskBase.getStateInstanceKey() > 0) {
			StateInstance currentState = taskFlowIF.loadStateInstance(company.getCompanyKey(), taskBase.getStateInstanceKey());
			cont.put("currentState", currentState);
		}

		// Editing is open to users the task is appointed to and to super users.
		boolean canEditTask = taskBase.isAppointedTo(user.getUserID()) || user.isSuperUser();
		cont.put("canEditTask", canEditTask);
		cont.put("lockActualFinish", taskIF.isLockActualFinish(company, taskObjKey));
		// True when the task has no active sub task.
		cont.put("isSubTaskInSchedule", !taskBase.hasActiveTask());
		cont.put("schTaskBase", taskBase);
		cont.put("schProjectPath", projectPath);
		cont.put("otherTaskAttrDefRefNos", otherTaskAttrDefRefNos);
		cont.put("schTaskAttrDefs", taskAttrDefs);
		TMWMUtil.setFormSetting(cont, fs);
		TMWMUtil.markAsAjaxPage(cont);
		TMWMUtil.setSubPage(cont, "p_view_task_schedule");
	}

  /**
   * Orders issues by WBS position: issues directly under the project come first, then the issues
   * of each work package in the order getAllSpecWorkPackage returns under the project, called with
   * both show-archived arguments false. Issues whose parent is in neither group are left out.
   */
  public static List<Issue> sortIssuesByWbsLocation(MarsIF marsIF, TopicIF topicIF,
      List<Issue> allIssues, User user, Project project)
      throws ServerException {
    // re order issues according to Wbs order
    List orderedProjIssues = new ArrayList();
    // Groups the issues by parent key.
    Map issueMapByParentKey = marsIF.getIssueMapByParentKey(allIssues);
    List allSpecWorkPackageList = topicIF.getAllSpecWorkPackage(
        project, //
        user, //
        false, //
        project.getProjObjKey(), //
        false, //
        false, //
        true, //
        true //
    );
    List issuesBelowProjectNode = (List) issueMapByParentKey
        .get(project.getProjObjKey());
    if (issuesBelowProjectNode != null) {
      orderedProjIssues.addAll(issuesBelowProjectNode);
    }
    // A work package without issues adds nothing.
    for (WorkPackage childSpecWp : (List<WorkPackage>) allSpecWorkPackageList) {
      List issuesBelowWorkItemNode = (List) issueMapByParentKey
          .get(childSpecWp.getWorkPackageKey());
      if (issuesBelowWorkItemNode != null) {
        orderedProjIssues.addAll(issuesBelowWorkItemNode);
      }
    }
    return orderedProjIssues;
  }

	/**
	 * Ajax work item tab of a task: keys, the user service and the project status list.
	 */
	private void viewTaskWorkItem(WebContext cont)
			throws ServerException {
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		FormSetting fs = TMWMUtil.newFormSetting(cont);
		int taskObjKey = fs.getInt("taskObjKey", -1);
		Task task = taskIF.getTask(company, taskObjKey);
		if (company == null || user == null || taskObjKey == -1) {
			throw new ServerException("View task's issues fail!");
		}
  	ProjectPath pp = new ProjectPath(company, user, task);
  	Project project = pp.getProject();
    // The task base comes from the project's own copy.
    TaskBase taskBase = pp.getProject().getTaskByTaskObjKey(taskObjKey);
		cont.put("pp", pp);
		cont.put("taskBase", taskBase);
    final int ISSUE_TYPE_ALL_ISSUES = -100;
		cont.put("companyKey", company.getCompanyKey());
		cont.put("userKey", user.getUserKey());
		cont.put("projObjKey", pp.getProjObjKey());
		cont.put("taskObjKey", taskObjKey);
		List statusList;
		cont.put("userIF", _userIF);
    cont.put("company", company);
		// A failing status lookup is logged and an empty list used, so the tab still renders.
		try {
	  statusList = iterationIF.getProjectStatusListSimple(company.getCompanyKey(), user.getUserKey(), project.getProjObjKey());
		} catch (Exception e) {
			statusList = new ArrayList();
			_cat.error(e.getMessage(), e);
		}
		cont.put("statusList", statusList);
		TMWMUtil.setFormSetting(cont, fs);
		TMWMUtil.markAsAjaxPage(cont);
		TMWMUtil.setSubPage(cont, "p_view_work_item");
	}

	/**
	 * Tab frame of a task: only the task key and its project base are passed.
	 */
	private void viewTaskDetailTab(WebContext cont)
			throws ServerException {
		Company company = TMWMUtil.getCompany(cont);
		FormSetting fs = TMWMUtil.newFormSetting(cont);

		int taskObjKey = fs.getInt("taskObjKey", -1);
		TaskBase tb = taskIF.getTaskBase(company.getCompanyKey(), taskObjKey);
		ProjectBase pb = projectIF.getProjectBase(company.getCompanyKey(), tb.getProjObjKey());

		cont.put("taskObjKey", taskObjKey);
		cont.put("ViewProjectBase", pb);

		TMWMUtil.markAsAjaxPage(cont);
		TMWMUtil.setSubPage(cont, "p_view_task_detail_tab");
	}

	/**
	 * Data item tab of set 2; the next four methods do the same for sets 3, 4, 6 and 7.
	 */
	private void viewTaskDataitem2(WebContext cont)
			throws ServerException {
		viewTaskDataitem(cont, 2, "p_view_task_di2");
	}

	private void viewTaskDataitem3(WebContext cont)
			throws ServerException {
		viewTaskDataitem(cont, 3, "p_view_task_di3");
	}

	private void viewTaskDataitem4(WebContext cont)
			throws ServerException {
		viewTaskDataitem(cont, 4, "p_view_task_di4");
	}

	private void viewTaskDataitem6(WebContext cont)
			throws ServerException {
		viewTaskDataitem(cont, 6, "p_view_task_di6");
	}

	private void viewTaskDataitem7(WebContext cont)
			throws ServerException {
		viewTaskDataitem(cont, 7, "p_view_task_di7");
	}

	/**
	 * Ajax data item tab of a task for one set: it takes a positive taskObjKey, builds the path
	 * from it, and passes the set, its label and the project attributes.
	 */
	private void viewTaskDataitem(WebContext cont, int udaSet, String subPage)
			throws ServerException {
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		CtuResourceBundle rb = user.getResourceBundle();
		FormSetting fs = TMWMUtil.newFormSetting(cont);

		int taskObjKey = fs.getInt("taskObjKey", -1);
		if (taskObjKey <= 0) {
			throw new ServerException("View Task General Tab Failed : Task Key Not Found!");
    }

    ProjectPath pp = new ProjectPath(company, user, taskObjKey);
		// A blank project label falls back to the wm.label.task_level_N resource.
		String DiLabel = pp.getProject().getProjBase().getTaskLabel(udaSet);
		if (DiLabel.trim().isEmpty()) {
			DiLabel = rb.getString("wm.label.task_level_" + udaSet);
		}
		cont.put("TaskObjKey", taskObjKey);
		cont.put("uda_set", udaSet);
		cont.put("UdaSet", udaSet);
    cont.put("projAttribute", pp.getProject().getProjAttribute());
		cont.put("projObjKey", pp.getProjObjKey());
		cont.put("diLabel", DiLabel);
		cont.put("ProjectPath", pp);
		cont.put("companyKey", company.getCompanyKey());
		cont.put("userKey", user.getUserKey());

		TMWMUtil.setUser(cont, TMWMUtil.getUser(cont));
    TMWMUtil.setCompany(cont, company);
		TMWMUtil.markAsAjaxPage(cont);
		TMWMUtil.setSubPage(cont, subPage);
	}

	/**
	 * Ajax memo tab: the task, its path, and whether the user is appointed to it or can manage the
	 * project.
	 */
	protected void viewTaskMemo(WebContext cont) throws ServerException {
		FormSetting fs = TMWMUtil.newFormSetting(cont);
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		int taskObjKey = fs.getInt("taskObjKey", -1);
		Task task = taskIF.getTask(company, taskObjKey);
    if (task == null) {
      throw new ServerException(
          "Get Task Failed : Task Key " + taskObjKey + " Not Found!");
    }
    ProjectPath pp = new ProjectPath(company, user, task);
		TaskBase tb = task.getTaskBase();
		// Users the task is appointed to and managers count as in charge.
		boolean isInCharge = tb.isAppointedTo(user.getUserID()) || pp.canManage();
		cont.put("isInCharge", isInCharge);
		cont.put("pp", pp);
		cont.put("tb", tb);
		TMWMUtil.setFormSetting(cont, fs);
		TMWMUtil.markAsAjaxPage(cont);
		TMWMUtil.setSubPage(cont, "p_view_task_memo");
	}

	/**
	 * Renders the work order tab with only the request's form.
	 */
	protected void viewTaskWorkOrder(WebContext cont)
			throws ServerException {
		TMWMUtil.setFormSetting(cont, TMWMUtil.newFormSetting(cont));
		TMWMUtil.markAsAjaxPage(cont);
		TMWMUtil.setSubPage(cont, "p_view_task_wo");
	}

	/**
	 * Ajax log tab: the task base with its modification logs and trigger logs.
	 */
	protected void viewTaskLog(WebContext cont) throws ServerException {
		FormSetting fs = TMWMUtil.newFormSetting(cont);
		Company company = TMWMUtil.getCompany(cont);
		int taskObjKey = fs.getInt("taskObjKey", -1);
		TaskBase tb = taskIF.getTaskBase(company.getCompanyKey(), taskObjKey);
		List modLogs = objIF.getModLogs(taskObjKey);
		List triggerLog = triggerIF.loadTriggerLogs(taskObjKey);
		cont.put("TaskBase", tb);
		cont.put("ModLogs", modLogs);
		cont.put("TriggerLogs", triggerLog);
		TMWMUtil.setFormSetting(cont, fs);
		TMWMUtil.markAsAjaxPage(cont);
		TMWMUtil.setSubPage(cont, "p_view_task_log");
	}

		/**
		 * Ajax attachment tab of a data item or task: current state instance, whether the user is
		 * one of its to-do owners, and the edit right. State lookup errors are logged and the tab
		 * still renders.
		 */
		protected void viewTaskAttachment(WebContext cont) throws ServerException {
		FormSetting fs = TMWMUtil.newFormSetting(cont);
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		int taskObjKey = fs.getInt("obj_key", -1);
		// object type 3 is a task / data item
		if (taskObjKey <= 0 || objIF.getObjType(company.getCompanyKey(), taskObjKey) != 3) {
			throw new ServerException("There is no task selected!");
    }
		TaskBase di = taskIF.getTaskBase(company.getCompanyKey(), taskObjKey);
    try {
      if (di.getStateInstanceKey() > 0) {
        StateInstance stateInstance = taskFlowIF.loadStateInstance(di.getCompanyKey(), di.getStateInstanceKey());
        cont.put("stateInstance", stateInstance);
      }
      // isTodoOwner is set only when the user is found among the owners.
      List<UserBrief> toDoOwners = taskFlowIF.getTodoOwnersByObjKey(company.getCompanyKey(),
          taskObjKey, 3);
      for (UserBrief u : toDoOwners) {
        if (user.getUserKey() == u.getUserKey()) {
          cont.put("isTodoOwner", true);
          break;
        }
      }
    } catch (Exception e) {
      _cat.error("fail to get dataitem state instance: ", e);
    }
		cont.put("projObjKey", di.getProjObjKey());
		cont.put("parentObjKey", taskObjKey);
		// The edit right is decided by the task service for this item.
		cont.put("canEditAttachment", taskIF.canEditDataItemAttachment(company, user, di));
		TMWMUtil.setFormSetting(cont, fs);
		TMWMUtil.markAsAjaxPage(cont);
		TMWMUtil.setSubPage(cont, "p_view_task_attachment");
	}

	/**
	 * Data item list page of a project and set; with diObjKey it also selects that item and passes
	 * its parent task, archived flag and process issue records.
	 */
	protected void viewDataItems(WebContext cont, String menuTag,
                                 int udaSet) throws ServerException {
		FormSetting fs = TMWMUtil.newFormSetting(cont);
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		int diObjKey = fs.getInt("diObjKey", -1);
		int projObjKey = fs.getInt("projObjKey", -1);
		// A positive projObjKey is required.
		if (projObjKey <= 0) {
			throw new ServerException("There is not project selected!");
		}
		if (diObjKey > 0) {
			TaskBase di = taskIF.getTaskBase(company.getCompanyKey(), diObjKey);
			cont.put("DiObjKey", diObjKey);
			cont.put("TaskObjKey", di.getParentObjKey());
			cont.put("isShowArchived", di.isArchived());
			List taskProcessIssueList = _marsIF.getTaskProcessRecordList(
					company.getCompanyKey(), di.getProjObjKey(),
					di.getTaskObjKey());
			cont.put("taskProcessIssueList", taskProcessIssueList);
		}

		CtuResourceBundle rb = user.getResourceBundle();
    // The path is built from the project key alone.
    ProjectPath pp = new ProjectPath(company, user, projObjKey);
		Project project = pp.getProject();
		String DiLabel = project.getProjBase().getTaskLabel(udaSet);
		if (DiLabel.trim().isEmpty()) {
			DiLabel = rb.getString("wm.label.task_level_" + udaSet);
		}
		cont.put("uda_set", udaSet);
		cont.put("UdaSet", udaSet);
		cont.put("proj", project);
		cont.put("DiLabel", DiLabel);
		cont.put("Company", company);
		cont.put("CompanyKey", company.getCompanyKey());
		cont.put("UserKey", user.getUserKey());
		cont.put("ProjObjKey", pp.getProjObjKey());
		cont.put("ProjectPath", pp);
		cont.put("KnowledgeRoot", knowledgeIF.getKnowledgeRoot(company));
		cont.put("selectDiObjKey", fs.getInt("selectDiObjKey", -1));
    TMWMUtil.setDisplay(cont, null, menuTag, "p_view_data_items");
	}

    /**
     * Kendo add dialog: like addTask, but the project comes from projObjKey, and parentObjKey and
     * position are passed on so doAddTask can place the new task.
     */
    private void addTaskKendo(WebContext cont)
      throws ServerException {
    Company company = TMWMUtil.getCompany(cont);
    User user = TMWMUtil.getUser(cont);
    FormSetting fs = TMWMUtil.newFormSetting(cont);
    int companyKey = company.getCompanyKey();
		int projObjKey = fs.getInt("projObjKey", -1);
    int parentObjKey = fs.getInt("parentObjKey", -1);
    int position = fs.getInt("position", 99);
    Project project = projectIF.getProject(company,projObjKey);
    ProjectPath pp = new ProjectPath(company, user, project);
    // The work right on the project is required.
    if (!pp.canWork())
      throw new AccessViolationServerException("user " + user.getUserKey() + " cannot add project task with projObjKey " + projObjKey);
		int udaSet = fs.getInt("uda_set", 0);
    int processKey = fs.getInt("process_key", -999);

    // -999 marks a process key missing from the form; the project default is used.
    if (processKey == -999) {
      processKey = _taskFlowIF.loadDefaultProcessKey(companyKey, projObjKey,
          udaSet);
    }

    List processes = new ArrayList();
    for (ProjProcess projprocess : project.getProjProcesses(udaSet)) {
      processes.add(_taskFlowIF.loadProcess(companyKey, projprocess.getProcessKey()));
    }
    if (project.getProjBase().checkTaskAccess())
    {
      cont.put("ProjMembers", project.getProjTeam().getProjMembers());
      cont.put("subteams", pp.getProject().getProjSubTeams());
    }
		// When the path holds a set 0 task, its dependency text is shown as the parent's.
		if (udaSet == 0 && pp.getTask() != null) {
			TreeNode parentTreeNode = project.getTreeRoot().getTreeNode(pp.getTask().getTaskObjKey());
			if (parentTreeNode != null) {
				TaskBase parent = (TaskBase) parentTreeNode.getValue();
				String parentDepInfoMsg = _ganttIF.taskDependencyCollection2MsgInfoString(company, project, user,
						parent.getTaskObjKey(), false, 
						parent.getTaskDependencyCollection(), false, false, true, true);
				if (!parentDepInfoMsg.isEmpty()) {
					cont.put("parentDepInfoMsg", parentDepInfoMsg);
					cont.put("parentName", taskIF.getTaskSummaryByIndexKey(parent));
				}
			}
		}
		fs.put("process_key", Integer.toString(processKey));
    cont.put("pp", pp);
    cont.put("pb", project.getProjBase());
    cont.put("pt", project.getProjTeam());
    // Set of member keys of the team's organization members.
    cont.put("allGroupKeysInProjTeam", project.getProjTeam().getProjMembers().stream().filter(ProjMember::isOrganization).map(ProjMember::getMemberKey).collect(Collectors.toSet()));
    cont.put("pa", project.getProjAttribute());
    cont.put("user", user.getDisplayName());
    cont.put("company", company);
		cont.put("selectedUdaSet", udaSet);
    cont.put("knowledgeRoot", knowledgeIF.getKnowledgeRoot(company));
    cont.put("isNew", "Y");
    cont.put("process_key", processKey);
    cont.put("transitions",
        _taskFlowIF.loadStateTransitions(companyKey, processKey, 0));
    cont.put("processList", processes);
    cont.put("state_key", 0);
    // The parent is the project when both keys are equal and not -1. Example: projObjKey 10 and
    // parentObjKey 10 give "true", 10 and 20 give "false".
    cont.put("isProjParent", (parentObjKey == projObjKey && projObjKey != -1) ? "true" : "false");

		cont.put("parentObjKey", parentObjKey);
		cont.put("position", position);
		cont.put("isPopup", fs.getBool("popup"));

    fs.put("relation", "R");
		// only for the pop up kendo
		cont.put("action", "p_add_task");

		TMWMUtil.setFormSetting(cont, fs);
    TMWMUtil.markAsAjaxPage(cont);
    TMWMUtil.setSubPage(cont, "p_add_task_k");
  }


	/**
	 * Updates one task's schedule from the Gantt form. It builds the full two tier tree maps,
	 * decodes the predecessors_<key> field against them, collects decoding errors and schedule
	 * checks in one ValidationException, and updates only when there is none.
	 */
	private void doUpdateTaskSchedule(final WebContext cont)
			throws ServerException, SkipTemplateException {

		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		// The form setting is taken from the context when one was set.
		FormSetting fs = TMWMUtil.tryGetFormSetting(cont);
		CtuResourceBundle rb = user.getResourceBundle();

		int taskObjKey = fs.getInt("task_obj_key", 0);
		Task task = taskIF.getTask(company, taskObjKey);
		TaskBase taskBase = task.getTaskBase();
		ProjectPath pp = new ProjectPath(company, user, task);

		ScheduleDraft scheduleDraft = _ganttIF.computeCurrentScheduleDraft(company, pp.getProject().getProjBase());

		HashMap numberToTaskKeyMap = new HashMap();
		HashMap taskKeyToNumberMap = new HashMap();
		HashMap taskKeyToTaskBaseMap = new HashMap();
		HashMap projectGanttInfo = new HashMap();
		List unauthorizedObjKeyList = new ArrayList();
		// Fills the number-to-key and key-to-task maps needed to decode predecessor numbers.
		_ganttIF.show2TiersCompleteTreeList(company, pp.getProject(), user, numberToTaskKeyMap, taskKeyToNumberMap,
				taskKeyToTaskBaseMap, projectGanttInfo, scheduleDraft,unauthorizedObjKeyList);

		ValidationException ve = new ValidationException();
		String predecessorValue = fs.getValue("predecessors_" + taskObjKey);
		List predecessors = _ganttIF.decodeGanttPredecessors(rb, taskObjKey, predecessorValue,
				numberToTaskKeyMap, taskKeyToTaskBaseMap);
		// Each decoded predecessor with an error entry adds its text to the validation messages.
		for (Iterator iterator = predecessors.iterator(); iterator.hasNext();) {
			Map predecessorMap = (Map) iterator.next();
			if (predecessorMap.containsKey("error")) {
				ve.addMessage((String) predecessorMap.get("error"));
			}
		}
		_ganttIF.validateUpdateTaskSchedule(user, task, fs, ve);
		if (ve.hasMessage()) {
			TMWMUtil.setResponseDataToJSONType(cont, ve);
			return;
		}
		taskIF.updateTaskSchedule(fs, company, user.getUserKey(), taskBase.getProjObjKey(), taskBase, predecessors);
		// The project's cached objects are dropped after the update.
		projectIF.removeCachedObjectsOfProject(company, taskBase.getProjObjKey());
		// A detail view gets an empty JSON reply; other callers get no reply written here.
		if (fs.getBool("is_detail")) {
			TMWMUtil.setResponseDataToJSONType(cont, ve);
			return;
		}
	}

	/**
	 * Kendo tree dialog. It lists the project's tree nodes in order, leaving out archived ones
	 * and, for users who cannot manage when task access is checked, nodes they may not see. For a
	 * move of set 0 items, the selected nodes and all their children are removed as targets.
	 */
	protected void viewProjTree(final WebContext cont) throws ServerException {
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		FormSetting fs = TMWMUtil.newFormSetting(cont);

		int projObjKey = fs.getInt("projObjKey", -1);
		int udaSet = fs.getInt("uda_set", -1);
		String nextAction = fs.getValue("dialog_next_action");
		String parentDialogId = fs.getValue("parent_dialog_id");
		// An add dialog also passes the requested position.
		if (nextAction.equals("p_add_task_k")) {
			cont.put("position", fs.getInt("position", -1));
		}

		Project project = projectIF.getProject(company, projObjKey);
		boolean userCanManageProj = projectIF.computeUserProjRole(company, project.getProjBase(), user).canManage();
		// Access is checked only for users who cannot manage the project and only when task access
		// is enabled.
		boolean needCheckTaskAccess = !userCanManageProj && project.getProjBase().checkTaskAccess();
		List canShowNodes = new ArrayList();
		for (TreeNode treeNode : project.getTreeRoot().getAllNodesInOrder()) {
			TaskBase tb = (TaskBase) treeNode.getValue();
			// Every node value is read as a TaskBase.
			if (tb.isArchived() || (needCheckTaskAccess && !hasAccessPermission(project, tb, user))) {
				continue;
			}
			canShowNodes.add(treeNode);
		}
		if (nextAction.equals("do_task_move") && udaSet == 0) {
			List selectedItems = fs.getIntegers("taskmove");
			List tempList = new ArrayList();
			for (Integer integer : (List<Integer>) selectedItems) {
				int item = integer;
				// A selected node and its whole subtree are removed, so nothing is moved under
				// itself.
				for (TreeNode node : (List<TreeNode>) canShowNodes) {
					if (node.getNodeKey() == item) {
						tempList.add(node);
						tempList.addAll(project.getTreeRoot().getAllChildren(node.getNodeKey()));
					}
				}
			}
			canShowNodes.removeAll(tempList);
		}
		String issueParentObjKey = fs.getValue("issue_parent_obj_key");
		String WBSLocation = fs.getValue("wbs_location");
		String issueRootObjKey = fs.getValue("projObjKey");
		String archivedFlag = null;
		// Without both issue_parent_obj_key and wbs_location the issue parent is blank.
		if (issueParentObjKey.isEmpty() || WBSLocation.isEmpty()) {
			cont.put("issueParentObjKey", "");
		} else {
			// A parent other than the project passes its archived flag.
			if (!issueParentObjKey.equals(issueRootObjKey)) {
				taskIF.getTask(company, Integer.parseInt(issueParentObjKey));
				archivedFlag = taskIF.getTaskBase(company.getCompanyKey(), Integer.parseInt(issueParentObjKey))
						.getIsArchivedFlag();
			}
			cont.put("issueParentObjKey", issueParentObjKey);
			cont.put("WBSLocation", WBSLocation);
			cont.put("archivedFlag", archivedFlag);
		}
		cont.put("ViewProject", project);
		cont.put("projTreeRoot", project.getTreeRoot());
		cont.put("canShowNodes", canShowNodes);
		cont.put("nextAction", nextAction);
		cont.put("parentDialogId", parentDialogId);
		// uda_set is passed to every next action except the move.
		if (!nextAction.equals("do_task_move")) {
			cont.put("uda_set", udaSet);
		}
		cont.put("isPopup", fs.getBool("popup"));
		if (fs.containsKey("wbs_location") || fs.containsKey("showText")) {
			cont.put("showText", true);
		}
		TMWMUtil.markAsAjaxPage(cont);
		TMWMUtil.setSubPage(cont, "p_view_tree_k");
	}

	/**
	 * A data item of another set is checked through its parent, a task through itself.
	 */
	private boolean hasAccessPermission(Project project, TaskBase targetTask, User user) throws ServerException {
		int wbsObjKey = 0;
		if (targetTask.isInOtherUdaSet()) {
			wbsObjKey = targetTask.getParentObjKey();
		} else {
			wbsObjKey = targetTask.getTaskObjKey();
		}
		return hasAccessPermission(project, user, wbsObjKey);
	}

	private boolean hasAccessPermission(Project project, User user, int wbsObjKey) throws ServerException {

		// The project node is visible to everyone.
		if (wbsObjKey == project.getProjObjKey()) {
			return true;
		}

		// Every work package on the chain must be visible with both access checks on and archived
		// items shown. Example: a task under a hidden topic is not visible.
		List wpList = _topicIF.getWorkPackageChain(project, false, wbsObjKey);
		for (WorkPackage wp : (List<WorkPackage>) wpList) {
			if (!_topicIF.isWorkPackageVisible(user, wp, project.getProjBase().checkTopicAccess(),
					project.getProjBase().checkTaskAccess(), true, true, true)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Upload page for Excel task files. Set 0 needs the manage right; one bulk mode flag is copied
	 * to the context, the set's list is forwarded to be rendered first, then the upload template
	 * is chosen.
	 */
	private void uploadXls(final WebContext cont) throws ServerException, SkipTemplateException {
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		FormSetting fs = new FormSetting(cont.getRequest());
		int udaSet = fs.getInt("uda_set", 0);
		int objKey = fs.getInt("objKey", 0);
		int issueTypeKey = fs.getInt("issueTypeKey", 0);
		ProjectPath pp = new ProjectPath(company, user, objKey);

		if (!pp.canManage() && udaSet == 0) {
			throw new AccessViolationServerException("user " + user.getUserKey() + " cannot upLoad csv to create tasks"
					+ pp.getProjObjKey());
		}
		// Only the first bulk mode present in the form is copied.
		if (fs.containsKey("batAddTask")) {
			cont.put("batAddTask", "true");
		} else if (fs.containsKey("batUpdateTask")) {
			cont.put("batUpdateTask", "true");
		} else if (fs.containsKey("issuesBulkUpdateTask")) {
			cont.put("issuesBulkUpdateTask", "true");
		} else if (fs.containsKey("issuesBulkCreateTask")) {
			cont.put("issuesBulkCreateTask", "true");
		}
		// Sets other than 0, 2, 3, 4, 6 and 7 forward nowhere and go straight to the upload
		// template.
		if (udaSet == 0) {
			rm.forwardRequest(cont, "p_view_task0");
		} else if (udaSet == 2) {
			rm.forwardRequest(cont, "p_view_task2");
		} else if (udaSet == 3) {
			rm.forwardRequest(cont, "p_view_task3");
		} else if (udaSet == 4) {
			rm.forwardRequest(cont, "p_view_task4");
		} else if (udaSet == 6) {
			rm.forwardRequest(cont, "p_view_task6");
		} else if (udaSet == 7) {
			rm.forwardRequest(cont, "p_view_task7");
		}
		cont.put("ProjectPath", pp);
		cont.put("SelectedUdaSet", udaSet);
		cont.put("objKey", objKey);
		cont.put("issueTypeKey", issueTypeKey);
		cont.put("ajaxPage", true);
		// True when the upload starts from the project node rather than a work package.
		cont.put("isInProjDIPage", objKey == pp.getProjObjKey());
		TMWMUtil.setDisplay(cont, null, computeMenuTag(udaSet), "p_upload_xls_k");
	}

	/**
	 * Sends the Excel template of the cached project's work packages of the given uda set (the
	 * resource-management one when asked): column names and explanations, with their data when
	 * the form has containsData.
	 */
	private void sampleXls(final WebContext cont, boolean resourceManagement) throws ServerException, SkipTemplateException {
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		FormSetting fs = new FormSetting(cont.getRequest());
		// The cached path decides the project and the current task or topic.
		ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);
		int udaSet = fs.getInt("uda_set", 0);
		// The template is built for the path's task when it has one, else for its topic.
		TaskContainer current = pp.getTask() != null ? pp.getTask() : pp.getTopic();
		String filePath;
		if (resourceManagement) {
			projectIF.composeResourceManagementColumnNameAndExplainToString(cont, fs, pp.getProject(), udaSet, company, current, user);
			filePath = projectIF.transferResourceManagementToXlsBytes(company, user, fs, pp, user.getResourceBundle());
		} else {
			projectIF.composeColumnNameAndExplainToString(fs, pp.getProject(), udaSet, company, current, user);
			filePath = projectIF.transferToXlsBytes(company, user, fs, pp, user.getResourceBundle());
		}
		// The service returns the path of a temporary file holding the sheet.
		File file = new File(filePath);
		try {
			SimpleFiles.sendFile(cont, file, "sample.xls", "application/octet-stream");
		} finally {
			file.delete();
		}
	}

	/**
	 * Same right check and bulk flags as uploadXls, without forwarding to a list first.
	 */
	private void uploadResourceManagementXls(final WebContext cont) throws ServerException, SkipTemplateException {
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		FormSetting fs = new FormSetting(cont.getRequest());
		int udaSet = fs.getInt("uda_set", 0);
		int objKey = fs.getInt("objKey", 0);
		int issueTypeKey = fs.getInt("issueTypeKey", 0);
		ProjectPath pp = new ProjectPath(company, user, objKey);

		if (!pp.canManage() && udaSet == 0) {
			throw new AccessViolationServerException("user " + user.getUserKey() + " cannot upLoad csv to create tasks"
					+ pp.getProjObjKey());
		}
		if (fs.containsKey("batAddTask")) {
			cont.put("batAddTask", "true");
		} else if (fs.containsKey("batUpdateTask")) {
			cont.put("batUpdateTask", "true");
		} else if (fs.containsKey("issuesBulkUpdateTask")) {
			cont.put("issuesBulkUpdateTask", "true");
		} else if (fs.containsKey("issuesBulkCreateTask")) {
			cont.put("issuesBulkCreateTask", "true");
		}
		cont.put("ProjectPath", pp);
		cont.put("SelectedUdaSet", udaSet);
		cont.put("objKey", objKey);
		cont.put("issueTypeKey", issueTypeKey);
		cont.put("ajaxPage", true);
		cont.put("isInProjDIPage", objKey == pp.getProjObjKey());
		TMWMUtil.setDisplay(cont, null, computeMenuTag(udaSet), "p_upload_xls_k_resource_management");
	}

	/**
	 * Shows the attachment name upload page; the work right on the cached path is required.
	 */
	private void showUploadWindow(final WebContext cont) throws ServerException, SkipTemplateException {
		User user = TMWMUtil.getUser(cont);
		FormSetting fs = TMWMUtil.newFormSetting(cont);
		ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);
		if (!pp.canWork()) {
			throw new AccessViolationServerException("user " + user.getUserKey()
					+ " cannot import data to update di attachment name " + pp.getProjObjKey());
		}
		// The set comes from the udaSet parameter here, not from uda_set.
		int udaSet = fs.getInt("udaSet", 0);
		cont.get("msg");
		cont.put("Printable", fs.containsKey("prt"));
		cont.put("SelectedUdaSet", udaSet);
		_cat.debug((String) cont.get("msg"));
		TMWMUtil.setFormSetting(cont, fs);
		TMWMUtil.setDisplay(cont, null, "p_upload_di_attachment_category", "p_upload_di_attachment_category");
	}

	/**
	 * Imports attachment names of data items from an uploaded Excel file. startNumber must be an
	 * integer, the file is stored under a fresh key, its original name must contain .xls, and the
	 * stored copy is deleted in finally whatever the outcome.
	 */
	private void doImportDiAttachmentCategory(final WebContext cont) throws ServerException, SkipTemplateException {
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);

		pp.getProject().getProjBase();

		FormSetting fs = new FormSetting(cont.getRequest());
		// The file name and name fields are trimmed before use.
		String diFileName = fs.getValue("diFileName").trim();
		String diName = fs.getValue("diName").trim();
		String startNumber = fs.getValue("startNumber").trim();
		int udaSet = fs.getInt("udaSet", -1);
		int projObjKey = pp.getProjObjKey();

		if (!pp.canWork()) {
			throw new AccessViolationServerException("user " + user.getUserKey()
					+ " cannot import data to update di attachment name " + projObjKey);
		}

		UploadedFile uFile = null;
		try {
			ValidationException ve = new ValidationException();
			try {
				// Only checks that startNumber is an integer; the text itself is passed on.
				Integer.parseInt(startNumber);
			} catch (NumberFormatException e) {
				ve.addMessage("msg.validation.not_legal_org_excel_file");
				throw ve;
			}
			int newObjKey = genKey.genKey("obj_key");
			try {
				// A file over the size limit leaves uFile null, which is reported as an illegal
				// file below.
				uFile = fs.getUploadedFile(companyIF.getProjectDocDir(company, projObjKey), "" + newObjKey);
			} catch (FileSizeLimitException e) {
				e.printStackTrace();
			}

			if (uFile == null) {
				ve.addMessage("msg.validation.not_legal_org_excel_file");
				throw ve;
			}

			// Any name containing .xlsx also contains .xls, so both kinds pass this check.
			String xlsName = uFile.getOriginalFileName();
			if (!xlsName.contains(".xls") && !xlsName.contains(".xlsx")) {
				ve.addMessage("msg.validation.not_legal_org_excel_file");
				throw ve;
			}
			taskIF.importDiAttachmentNameFromExcel(company, user, projObjKey, uFile.getFile(), diFileName, diName,
					startNumber, udaSet);
		} catch (ValidationException ve) {
			// Errors show the upload page again with the messages and the posted form.
			TMWMUtil.setValidationMessages(cont, ve.getMessages());
			TMWMUtil.setFormSetting(cont, fs);
			cont.put("msg", ve.getMessage());
			cont.put("Printable", fs.containsKey("prt"));
			cont.put("SelectedUdaSet", udaSet);
			TMWMUtil.setDisplay(cont, null, "p_upload_di_attachment_category", "p_upload_di_attachment_category");
			return;
		} finally {
			try {
				if (uFile != null) {
					Files.deleteIfExists(uFile.getFile().toPath());
				}
			} catch (IOException ioe) {
				_cat.error(ioe.getMessage(), ioe);
			}
		}

		cont.put("Printable", fs.containsKey("prt"));
		cont.put("editOK", "Y");
		TMWMUtil.setDoneMessage(cont, "msg.done.edit_proj_daily_report");
		TMWMUtil.setFormSetting(cont, fs);
		TMWMUtil.setDisplay(cont, null, "pd_management_k", "p_upload_di_attachment_category");
	}

	/**
	 * Variant of the import with category columns: the index and unique column numbers (default
	 * -2) and their flags come from the form and are passed to
	 * importDiAttachmentCategoryFromExcel. An error rebuilds the page with
	 * getDiAttachmentCategoryField.
	 */
	protected void importDiAttachmentCategoryFromXls(final WebContext cont) throws ServerException {
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);

		pp.getProject().getProjBase();
		FormSetting fs = new FormSetting(cont.getRequest());
		String startNumber = fs.getValue("startNumber").trim();
		int udaSet = fs.getInt("udaSet", -1);
		int defaultIndexNumber = fs.getInt("defaultIndexNumber", -2);
		int uniqNumber1 = fs.getInt("uniqNumber1", -2);
		int uniqNumber2 = fs.getInt("uniqNumber2", -2);
		int uniqNumber3 = fs.getInt("uniqNumber3", -2);

		int projObjKey = pp.getProjObjKey();

		if (!pp.canWork()) {
			throw new AccessViolationServerException("user " + user.getUserKey()
					+ " cannot import data to update attachment " + projObjKey);
		}

		UploadedFile uFile = null;
		try {
			ValidationException ve = new ValidationException();
			try {
				Integer.parseInt(startNumber);
			} catch (NumberFormatException e) {
				ve.addMessage("msg.validation.not_legal_org_excel_file");
				throw ve;
			}
			int newObjKey = genKey.genKey("obj_key");
			try {
				// A file over the size limit leaves uFile null, which is reported as an illegal
				// file below.
				uFile = fs.getUploadedFile(companyIF.getProjectDocDir(company, projObjKey), "" + newObjKey);
			} catch (FileSizeLimitException e) {
				e.printStackTrace();
			}

			if (uFile == null) {
				ve.addMessage("msg.validation.not_legal_org_excel_file");
				throw ve;
			}

			String xlsName = uFile.getOriginalFileName();
			if (!xlsName.contains(".xls") && !xlsName.contains(".xlsx")) {
				ve.addMessage("msg.validation.not_legal_org_excel_file");
				throw ve;
			}
			// Flags of the form telling which columns are used and whether they refer to uda
			// fields.
			boolean isDefaultField = fs.getBool("isDefaultField");
			boolean isUniqName1 = fs.getBool("isUniqName1");
			boolean isUniqName2 = fs.getBool("isUniqName2");
			boolean isUniqName3 = fs.getBool("isUniqName3");
			// 勾选文件类型是否使用自编号，指定列编号
			boolean isIndexFieldUseUda = fs.getBool("isIndexFieldUseUda");
			boolean isUniq1UseUda = fs.getBool("isUniq1UseUda");
			boolean isUniq2UseUda = fs.getBool("isUniq2UseUda");
			boolean isUniq3UseUda = fs.getBool("isUniq3UseUda");

			taskIF.importDiAttachmentCategoryFromExcel(company, user, projObjKey, uFile.getFile(), fs, udaSet,
					isDefaultField, isUniqName1, isUniqName2, isUniqName3, defaultIndexNumber, uniqNumber1, uniqNumber2,
					uniqNumber3, isIndexFieldUseUda, isUniq1UseUda, isUniq2UseUda, isUniq3UseUda);
		} catch (ValidationException ve) {
			TMWMUtil.setValidationMessages(cont, ve.getMessages());
			TMWMUtil.setFormSetting(cont, fs);
			cont.put("indexFiled", fs.getValue("indexFiled").trim());
			cont.put("msg", ve.getMessage());
			cont.put("Printable", fs.containsKey("prt"));
			cont.put("SelectedUdaSet", udaSet);
			// The column fields are read again from the project for the redisplay.
			getDiAttachmentCategoryField(cont, company.getCompanyKey(), pp.getProjObjKey(), udaSet);
			TMWMUtil.setDisplay(cont, null, "p_upload_di_attachment_category_with_doc",
					"p_upload_di_attachment_category_with_doc");
			return;
		} finally {
			try {
				if (uFile != null) {
					Files.deleteIfExists(uFile.getFile().toPath());
				}
			} catch (IOException ioe) {
				ioe.printStackTrace();
			}
		}

		cont.put("Printable", fs.containsKey("prt"));
		cont.put("editOK", "Y");
		TMWMUtil.setDoneMessage(cont, "msg.done.edit_proj_daily_report");
		TMWMUtil.setFormSetting(cont, fs);
		TMWMUtil.setDisplay(cont, null, "p_view_data_items", "p_upload_di_attachment_category_with_doc");
	}

	/**
	 * Shows the category upload page with the index and unique column fields of the set.
	 */
	protected void uploadDiCategory(final WebContext cont) throws ServerException {
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		FormSetting fs = TMWMUtil.newFormSetting(cont);
		ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);
		if (!pp.canWork()) {
			throw new AccessViolationServerException("user " + user.getUserKey()
					+ " cannot import data to update attachment " + pp.getProjObjKey());
		}
		int udaSet = fs.getInt("udaSet", 0);
		cont.get("msg");
		cont.put("Printable", fs.containsKey("prt"));
		cont.put("SelectedUdaSet", udaSet);
		getDiAttachmentCategoryField(cont, company.getCompanyKey(), pp.getProjObjKey(), udaSet);
		TMWMUtil.setFormSetting(cont, fs);
		TMWMUtil.setDisplay(cont, null, "p_upload_di_attachment_category_with_doc",
				"p_upload_di_attachment_category_with_doc");
	}

	/**
	 * constructs the appropriate field to describe the last component of a WBS
	 * code depending on the type of project file we are importing (task or data
	 * item)
	 * 
	 * @param udaSet the uda set we want to import from
	 */
	protected void getDiAttachmentCategoryField(WebContext cont, int companyKey,int projectKey,int udaSet) throws ServerException{
		// Defaults sent when nothing is configured: no index field and -2 for each column number.
		String indexField="";
		boolean isDefaultField=false;
		int uniqNumbers[] ={-2,-2,-2};
		int defaultIndexNumber=-2;
		boolean isIndexFieldUseUda=false;
		boolean isUniq1UseUda=false;
		boolean isUniq2UseUda=false;
		boolean isUniq3UseUda=false;
		boolean isUniqName1=false;
		boolean isUniqName2=false;
		boolean isUniqName3=false;
        //If uda set = 0 then condition should be applied to fetch for task
        //If uda set = 2,3,4,6,7 then condition should applied to fetch for DI        
        StringBuilder extraWhereOfUnique = new StringBuilder();
        // The column of the unique setting is named by the set. Example: set 2 gives "
        // udaset2_unique_constraint ".
        if(udaSet >=0) {
            extraWhereOfUnique.append( " udaset" ).append(udaSet).append("_unique_constraint ");
        }
        String uniqueStr="";
            uniqueStr = projectIF.loadUniqueConstraint(companyKey ,projectKey ,extraWhereOfUnique.toString());
		// If any uda field is selected as unique constraint
		if(uniqueStr != null &&  !uniqueStr.trim().isEmpty()){
			// Up to three comma-separated entries are copied into three slots, and missing slots
			// stay null; more than three entries make arraycopy throw.
			String[] uniqueArray = new String[3];
			String[] tokens = uniqueStr.split("\\,");
			System.arraycopy( tokens, 0, uniqueArray, 0, tokens.length );
			String numLabel="";
			String[] uniqName = new String[uniqueArray.length] ;
			for(int i=0;i<uniqueArray.length;i++){
			        if(uniqueArray[i]!=null){
			            if(i==0){
			                numLabel ="first";
			            }
			            if(i==1){
			                numLabel ="second";
			            }
			            if(i==2){
			                numLabel ="third";
			            }
			            int num=Integer.parseInt(uniqueArray[i]);
			            // Entries of 10000 or more are read as sda references: the digits after
			            // the third are kept, or after the fourth when those form a number under
			            // 10. Example: "10012" gives 12, "10005" gives "05" and then 5. Smaller
			            // entries are uda references and set the matching isUniqNUseUda flag.
			            if(num>=10000){
			            	num=Integer.parseInt(uniqueArray[i].substring(3));
			            	if(num>=10){
			            		uniqueArray[i]=uniqueArray[i].substring(3);
			            	}else{
			            	uniqueArray[i]=uniqueArray[i].substring(4);
			            	}
			            	uniqName[i] = _udaIF.loadSdaDefName(projectKey, udaSet, Integer.parseInt(uniqueArray[i]));
			            	cont.put("UniqNumber"+(i+1),Integer.valueOf(uniqueArray[i]));
			            }else{
				        uniqName[i] = _udaIF.loadUdaDefName(projectKey, udaSet, Integer.parseInt(uniqueArray[i]));
				        if(i==0){
				            isUniq1UseUda=true;
				        }else if(i==1){
				            isUniq2UseUda=true;
				        }else{
				            isUniq3UseUda=true;
				        }
				        cont.put("UniqNumber"+(i+1),Integer.valueOf(uniqueArray[i]));
			            }
			            // The number kept for each slot is what the template posts back as
			            // uniqNumberN.
			            uniqNumbers[i]=Integer.parseInt(uniqueArray[i]);
				}
			}
			// uniqNum is the slot count, 3.
			cont.put("uniqNum",uniqName.length);
			if(uniqName[0]!=null){
			    cont.put("uniqName1",uniqName[0]);
			    isUniqName1=true;
			}
			if(uniqName[1]!=null){
			    cont.put("uniqName2",uniqName[1]);
			    isUniqName2=true;
			}
			if(uniqName[2]!=null){
			    cont.put("uniqName3",uniqName[2]);
			    isUniqName3=true;
			}
		} else {
		    //if no uda field is selected as unique constraint, then take the default constraint
		    String numStr="";
			// Task sets and any unlisted set leave numStr empty, so the column is
			// "p.task_key_index".
			switch (udaSet) {
				case 2 : 	//dataitem
						numStr="second";
						break;
				case 3 : 	//dataitem
						numStr="third";
						break;
				case 4 : 	//dataitem
						numStr="fourth";
						break;
				case 6 : 	//dataitem
						numStr="fifth";
						break;
				case 7 : 	//dataitem
						numStr="sixth";
						break;
				default : 	//task
						break;
			}
			StringBuilder extraWhereOfDefault = new StringBuilder();
			// Example: set 3 gives p.third_task_key_index, and set 0 gives p.task_key_index.
			extraWhereOfDefault.append("p.").append(numStr.isEmpty() ? "" : numStr + "_").append("task_key_index");
            	String defaultField = projectIF.loadDefaultIndex(companyKey ,projectKey ,extraWhereOfDefault.toString());
				int index=Integer.parseInt(defaultField.trim());
				// The default index follows the same rule: 10000 or more is an sda reference, -1
				// selects the ID column, and other values a uda reference.
				if(index>=10000){
				    String indexStr=String.valueOf(index);
				    if (Integer.parseInt(indexStr.substring(3)) >=10) {
						indexStr=indexStr.substring(3);
					}else{
						indexStr=indexStr.substring(4);
					}
					indexField = _udaIF.loadSdaDefName(projectKey,udaSet,Integer.parseInt(indexStr.trim()));
					defaultIndexNumber=Integer.parseInt(indexStr.trim());
				}else{
				if(index!=-1){
				    indexField = _udaIF.loadUdaDefName(projectKey,udaSet,index);
				    defaultIndexNumber=Integer.parseInt(defaultField.trim());
				    isIndexFieldUseUda=true;
				}else{
				    indexField = "ID";
				    defaultIndexNumber=-1;
				}
				}
				// isDefaultField tells the template that the default index is used instead of
				// unique columns.
				isDefaultField=true;
		}
	//parameters table in template add to show default field or uniqname.
	    cont.put("indexField", indexField);
	    cont.put("isDefaultField", isDefaultField);
	    cont.put("defaultIndexNumber", defaultIndexNumber);
	    cont.put("uniqNumber1", uniqNumbers[0]);
	    cont.put("uniqNumber2", uniqNumbers[1]);
	    cont.put("uniqNumber3", uniqNumbers[2]);
	    cont.put("isIndexFieldUseUda", isIndexFieldUseUda);
	    cont.put("isUniq1UseUda", isUniq1UseUda);
	    cont.put("isUniq2UseUda", isUniq2UseUda);
	    cont.put("isUniq3UseUda", isUniq3UseUda);
	    cont.put("isUniqName1", isUniqName1);
	    cont.put("isUniqName2", isUniqName2);
	    cont.put("isUniqName3", isUniqName3);

	}

	/**
	 * Keeps the changed codes whose task base has a state instance in a rejected or finished
	 * state; codes not in the map, without a state, or whose state cannot be loaded are dropped.
	 */
	private List<String> filterFinishedOrRejectedTaskBase(List<String> changed
	        ,HashMap<String,TaskBase> data){
	    return changed.stream().filter(wbsCode -> {
	        if (data.containsKey(wbsCode)) {
                TaskBase taskBase = data.get(wbsCode);
                if (taskBase.getStateInstanceKey() > 0) {
                    try {
                        StateInstance stateInstance = taskFlowIF
                            .loadStateInstance(taskBase.getCompanyKey(
                                ), taskBase.getStateInstanceKey());
                        if (stateInstance.isRejectedState()|| stateInstance
                            .isFinishedState()) {
                            return true;
                        }
                    } catch (Exception e) {

                    }
                }
            }
            return false;
        }).collect(Collectors.toList());
    }

	/**
	 * Reads an uploaded Excel file and answers JSON resetTaskFlow with the WBS codes of set 0
	 * tasks, or IDs of data items of sets 2, 3, 4, 6 or 7, whose rows changed and whose item is
	 * finished or rejected. Errors are logged and leave resetTaskFlow out of the reply; the upload
	 * is deleted in finally and SkipTemplateException ends the request without a template.
	 */
	private void checkTaskDataChange(WebContext cont) throws
        SkipTemplateException {
        HttpServletResponse response = cont.getResponse();
        String contentType = "application/json; charset=UTF-8";
        response.setContentType(contentType);
        JSONObject responseContent = new JSONObject();
        response.setStatus(HttpServletResponse.SC_OK);
        Company company = TMWMUtil.getCompany(cont);
        FormSetting queryFs = TMWMUtil.newFormSetting(cont);
        User user = TMWMUtil.getUser(cont);
        CtuResourceBundle rb = user.getResourceBundle();
        // The set comes from the udaSet parameter.
        int udaSet = queryFs.getInt("udaSet", 0);
        UploadedFile uploadedFile = null;
        try{
            // The upload is stored in the company's temporary directory.
            uploadedFile = TMWMUtil.getUploadedFile(queryFs, companyIF.getTmpDir(company));
            ProjectPath p = ProjectPath.getCachedProjectPath(cont, session, true);
            Project project = p.getProject();
            if (udaSet == 0){
                _cat.info("checking data change for task...");
                // Tasks are matched by WBS code.
                HashMap data = taskIF.readExcelTaskData(uploadedFile.getFile(), 1 ,10101010);
                List<String> changedWBS = taskIF.projectTaskDataChanged(data, project, rb);
                //filter to get only finished/rejected task base
                HashMap<String, TaskBase> tasks = new HashMap<>();
                for(TaskBase taskBase : project.getTasks()){
                    tasks.put(taskBase.getWBSCode() ,taskBase);
                }
                changedWBS = filterFinishedOrRejectedTaskBase(changedWBS ,tasks);
                responseContent.put("resetTaskFlow" ,changedWBS);
            }else if(udaSet == 2
                || udaSet == 3
                || udaSet == 4
                || udaSet == 6
                || udaSet == 7){
                _cat.info("checking data change for dataitem...");
                // Data items are matched by task ID.
                HashMap data = taskIF.readExcelTaskData(uploadedFile.getFile(), 1 ,1000);
                List<String> changedId = taskIF.projectDataItemChanged(data, project, udaSet);
                //filter to get only finished/rejected task base
                HashMap<String, TaskBase> dataItems = new HashMap<>();
                for (TaskBase dataItem : taskIF.getAllTasksByProject(project, udaSet)){
                    dataItems.put(dataItem.getTaskId() ,dataItem);
                }
                changedId = filterFinishedOrRejectedTaskBase(changedId ,dataItems);
                responseContent.put("resetTaskFlow" ,changedId);
            }else{
                // Any other set answers with an empty list.
                responseContent.put("resetTaskFlow" ,new ArrayList<String>());
            }
        }catch(Exception e){
            _cat.error("fail to check data change" ,e);
        }finally{
            if (uploadedFile != null) {
                uploadedFile.getFile().delete();
            }
        }
            try{
                // Output errors are ignored and the stream is closed either way.
                response.getOutputStream().println(responseContent.toString());
            }catch(Exception e){
            }finally{
                try {
                    response.getOutputStream().close();
                } catch (IOException e) {}
            }
        throw new SkipTemplateException();
    }
}
