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
import org.webmacro.servlet.WebContext;

/**
 * A Spring controller whose only job at startup is to map task-related request keys to handler
 * methods on the ASP dispatch manager.
 */
@Controller
public class TaskWIF {
    private final static Logger _cat = LoggerFactory.getLogger(TaskWIF.class);

    @Autowired
    private Application app;

    @Autowired
    private VirtualSession session;

    /**
     * The "ASP" qualifier picks which RequestDispatchManager receives these registrations. Another
     * manager bean will not resolve any of the keys below.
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

    @Autowired
    private GenKey genKey;

    @Autowired
    private KnowledgeIF knowledgeIF;

    @Autowired
    private ResourceIF resourceIF;

    @Autowired
    private TriggerIF triggerIF = null;

    /**
     * This field has the same type as _taskFlowIF above. Both are filled by type resolution from
     * the same candidates.
     */
    @Autowired
    private TaskFlowIF taskFlowIF;

    /**
     * This field is protected, while the others are private, so subclasses and classes in the same
     * package can reach it.
     */
    @Autowired
    protected IterationIF iterationIF;

    @Autowired
    private WorkItemIF workItemIF;



    @PostConstruct
    private void registerRequests() {
        // Each anonymous ProcessRequest only forwards the per-request WebContext to one method of
        // this class. Any work for a request belongs in that method, not in the wrapper.
        rm.registerProcessRequest("p_view_task", new ProcessRequest() {public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {viewTask(cont);}});
        rm.registerProcessRequest("p_view_task0", new ProcessRequest() {public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {viewTask0(cont);}});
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
        // These three keys have no "p_" prefix, unlike the rest. Callers must send them exactly as
        // written here.
        rm.registerProcessRequest("task_move", new ProcessRequest() {public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {moveTasks(cont);}});
        rm.registerProcessRequest("do_task_move", new ProcessRequest() {public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {doMoveTasks(cont);}});
        rm.registerProcessRequest("do_2l_task_move", new ProcessRequest() {public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {do2LMoveTasks(cont);}});
        rm.registerProcessRequest("p_set_task_archived", new ProcessRequest() {public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {setTaskArchived(cont);}});
        // The key and the method name differ: "p_quick_update_task" goes to batchEditTask, and the
        // next line goes to doBatchEditTask.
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
        // The data item pages pass two values: the key of the matching task view and its number.
        // For example, "p_view_data_items_3" calls viewDataItems with "p_view_task3" and 3. Both
        // values must change together, and each number has to match a p_view_taskN key registered
        // above. Only 2, 3, 4, 6 and 7 are registered, for both the task views and the data item
        // views.
        rm.registerProcessRequest("p_view_data_items_2", new ProcessRequest() {public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {viewDataItems(cont, "p_view_task2", 2);}});
        rm.registerProcessRequest("p_view_data_items_3", new ProcessRequest() {public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {viewDataItems(cont, "p_view_task3", 3);}});
        rm.registerProcessRequest("p_view_data_items_4", new ProcessRequest() {public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {viewDataItems(cont, "p_view_task4", 4);}});
        rm.registerProcessRequest("p_view_data_items_6", new ProcessRequest() {public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {viewDataItems(cont, "p_view_task6", 6);}});
        rm.registerProcessRequest("p_view_data_items_7", new ProcessRequest() {public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {viewDataItems(cont, "p_view_task7", 7);}});
        //Kendo UI

        rm.registerProcessRequest("p_add_task_k", new ProcessRequest() {public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {addTaskKendo(cont);}});
        // These Kendo UI handlers are registered on the same manager as the rest. Their keys share
        // one namespace with the keys above.
        rm.registerProcessRequest("p_get_task_chain", new ProcessRequest() {public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {getTaskChain(cont);}});
        rm.registerProcessRequest("p_view_tree_k", new ProcessRequest() {public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {viewProjTree(cont);}});

        rm.registerProcessRequest("p_upload_xls_k", new ProcessRequest() {public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {uploadXls(cont);}});
        rm.registerProcessRequest("p_upload_xls_k_resource_management", new ProcessRequest() {public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {uploadResourceManagementXls(cont);}});
        rm.registerProcessRequest("p_view_task_attachment", new ProcessRequest() {public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {viewTaskAttachment(cont);}});


        // Data item category
        rm.registerProcessRequest("p_upload_di_attachment_category", new ProcessRequest() {public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {showUploadWindow(cont);}});
        // The data item category keys come in pairs. One key shows a window and the other performs
        // the import, so both must be registered for the flow to complete.
        rm.registerProcessRequest("p_do_import_di_attachment_category_from_excel", new ProcessRequest() {public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {doImportDiAttachmentCategory(cont);}});
        rm.registerProcessRequest("p_upload_di_attachment_category_with_doc", new ProcessRequest() {public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {uploadDiCategory(cont);}});
        rm.registerProcessRequest("p_import_di_attachment_category_xls", new ProcessRequest() {public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {importDiAttachmentCategoryFromXls(cont);}});


        // This wrapper declares only SkipTemplateException, so checkTaskDataChange must not throw
        // ServerException or any other checked exception. Adding one there stops this line from
        // compiling until the throws clause here is widened to match.
        rm.registerProcessRequest("check_task_data_changed_in_xls", new ProcessRequest() {public void toProcess(WebContext cont) throws SkipTemplateException {checkTaskDataChange(cont);}});
    }
}
