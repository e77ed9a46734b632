package com.fenmetia.tm.servlet.asp;

import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.servlet.ProcessRequest;
import com.fenmetia.framework.servlet.RequestDispatchManager;
import com.fenmetia.framework.servlet.SkipTemplateException;

import javax.annotation.PostConstruct;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Controller;
import org.webmacro.servlet.WebContext;

/**
 * As a Spring singleton controller, one instance of this class serves every request that reaches
 * it through these registrations.
 */
@Controller
public class TaskFlowWIF {

    @Autowired
    @Qualifier("ASP")
    private RequestDispatchManager rm;

    // Maps each request name to the action method that handles it.
    @PostConstruct
    private void registerRequests() {
        // This name and "p_state_transitions_B" both route to transiTionsA, so dispatch alone does
        // not tell the two apart. A change to transiTionsA affects both requests.
        rm.registerProcessRequest("p_state_transitions", new ProcessRequest() {
            // Each anonymous handler keeps a reference to this controller and passes the context
            // straight through. SkipTemplateException and ServerException from the action method
            // propagate unchanged to the dispatcher.
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                transiTionsA(cont);
            }
        });

        // This key targets the same method as "p_state_transitions". The two keys are distinct
        // strings, so each needs its own registration.
        rm.registerProcessRequest("p_state_transitions_B", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                transiTionsA(cont);
            }
        });

        rm.registerProcessRequest("p_state_enable_uda_taskflow", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                enableUdaTaskFlow(cont);
            }
        });

        // From here on, most keys come in pairs: a plain name and a matching "do" name, each bound
        // to its own method. For example, "p_add_transitions" reaches addtransiTions and
        // "p_do_add_transitions" reaches doAddTransiTions. Renaming either key changes which
        // requests reach that method.
        rm.registerProcessRequest("p_add_transitions", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                addtransiTions(cont);
            }
        });

        rm.registerProcessRequest("p_do_add_transitions", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                doAddTransiTions(cont);
            }
        });

        rm.registerProcessRequest("p_state_do_transitions", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                doTransiTionsA(cont);
            }
        });

        rm.registerProcessRequest("p_state_delete_transitions", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                deleteTransitionsA(cont);
            }
        });

        rm.registerProcessRequest("p_state_delete_StateDef", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                deleteStateDef(cont);
            }
        });

        // Key names and method names do not line up here. "p_do_steps" reaches defineSteps,
        // "p_define_actions" reaches updateSteps, and "p_do_define_actions" reaches doUpdateSteps.
        // When tracing a request, search by key, not by method name.
        rm.registerProcessRequest("p_do_steps", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                defineSteps(cont);
            }
        });

        rm.registerProcessRequest("p_define_actions", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                updateSteps(cont);
            }
        });

        rm.registerProcessRequest("p_do_define_actions", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                doUpdateSteps(cont);
            }
        });

        rm.registerProcessRequest("p_do_define_conditional_actions", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                doUpdateConditionalSteps(cont);
            }
        });

        // "p_work_flow" dispatches to defineOrTransitions. No other key here shares that method.
        rm.registerProcessRequest("p_work_flow", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                defineOrTransitions(cont);
            }
        });

        rm.registerProcessRequest("p_do_sub_team", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                doSubTeam(cont);
            }
        });

        rm.registerProcessRequest("p_sub_team", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                viewSubTeam(cont);
            }
        });

        // The key is spelled "p_conver_owner". Changing the spelling here alone would change the
        // key that requests must carry to reach translateTaskOwner.
        rm.registerProcessRequest("p_conver_owner", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                translateTaskOwner(cont);
            }
        });

        rm.registerProcessRequest("p_delete_sub_team", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                deleteSubTeam(cont);
            }
        });

        // The "pd_direct_" keys form four upd / do_upd pairs, for file, href, codoc and notes. The
        // expand key is a single entry with no "do" counterpart.
        rm.registerProcessRequest("pd_direct_expand_doc", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                directExpandDoc(cont);
            }
        });

        rm.registerProcessRequest("pd_direct_upd_file", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                directUpdateFile(cont);
            }
        });

        rm.registerProcessRequest("pd_direct_do_upd_file", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                doDirectUpdateFile(cont);
            }
        });

        rm.registerProcessRequest("pd_direct_upd_href", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                directUpdateHref(cont);
            }
        });

        rm.registerProcessRequest("pd_direct_do_upd_href", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                doDirectUpdateHref(cont);
            }
        });

        rm.registerProcessRequest("pd_direct_upd_codoc", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                directUpdateCodoc(cont);
            }
        });

        rm.registerProcessRequest("pd_direct_do_upd_codoc", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                doDirectUpdateCodoc(cont);
            }
        });

        rm.registerProcessRequest("pd_direct_upd_notes", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                directUpdateNotes(cont);
            }
        });

        rm.registerProcessRequest("pd_direct_do_upd_notes", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                doDirectUpdateNotes(cont);
            }
        });

        // Task and topic to-do keys each form a view, update and do_update triple. The two
        // "detail" keys further down stand alone.
        rm.registerProcessRequest("view_task_to_do", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                viewTaskToDo(cont);
            }
        });

        rm.registerProcessRequest("update_task_to_do", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                updateTaskToDo(cont);
            }
        });

        rm.registerProcessRequest("do_update_task_to_do", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                doUpdateTaskToDo(cont);
            }
        });

        rm.registerProcessRequest("view_topic_to_do", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                viewTopicToDo(cont);
            }
        });

        rm.registerProcessRequest("update_topic_to_do", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                updateTopicToDo(cont);
            }
        });

        rm.registerProcessRequest("do_update_topic_to_do", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                doUpdateTopicToDo(cont);
            }
        });

        rm.registerProcessRequest("topic_detail_to_do", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                topicDetailToDo(cont);
            }
        });

        rm.registerProcessRequest("task_detail_to_do", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                taskDetailToDo(cont);
            }
        });

        rm.registerProcessRequest("p_execute_external_process", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                executeExternalProcess(cont);
            }
        });

        rm.registerProcessRequest("process_management", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                processManagement(cont);
            }
        });

        rm.registerProcessRequest("process_category", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                processCategory(cont);
            }
        });

        rm.registerProcessRequest("process_add_process", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                addProcess(cont);
            }
        });

        rm.registerProcessRequest("process_do_add_process", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                doAddProcess(cont);
            }
        });

        // "process_delete_category" goes straight to doDeleteProcessCategory. No separate key
        // before the delete is registered here.
        rm.registerProcessRequest("process_delete_category", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                doDeleteProcessCategory(cont);
            }
        });

        rm.registerProcessRequest("process_query_external_process", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                queryExternalProcess(cont);
            }
        });

        // This lambda behaves the same as the anonymous classes around it. It compiles only
        // because ProcessRequest has a single abstract method, and queryWebservices may throw the
        // checked exceptions that toProcess declares.
        rm.registerProcessRequest("process_query_webservices", cont -> queryWebservices(cont));

        rm.registerProcessRequest("process_edit_category", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                processEditCategory(cont);
            }
        });

        rm.registerProcessRequest("process_do_edit_category", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                processDoEditCategory(cont);
            }
        });

        // The user-defined-process pair is registered with the "do" key first. Each key maps to
        // its own method regardless of where it appears in this list.
        rm.registerProcessRequest("process_do_add_user_defined_process", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                doAddUserDefinedProcess(cont);
            }
        });

        rm.registerProcessRequest("process_add_user_defined_process", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                addUserDefinedProcess(cont);
            }
        });

        rm.registerProcessRequest("process_update_process", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                updateProcess(cont);
            }
        });

        rm.registerProcessRequest("process_do_update_process", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                doUpdateProcess(cont);
            }
        });

        rm.registerProcessRequest("process_enable_process", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                enableProcess(cont);
            }
        });

        rm.registerProcessRequest("process_view_states_and_transitions", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                viewProcessStatesAndTransitions(cont);
            }
        });

        // "process_external_transition" reaches defineExternalSteps, not a method named after
        // transitions.
        rm.registerProcessRequest("process_external_transition", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                defineExternalSteps(cont);
            }
        });

        rm.registerProcessRequest("process_rename_state", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                renameProcessState(cont);
            }
        });

        rm.registerProcessRequest("process_do_rename_state", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                doRenameProcessState(cont);
            }
        });

        // Unlike the rename_state pair, this key reaches a "do" method directly,
        // doRenameExternalProcessState. No paired key without "do" is registered for it.
        rm.registerProcessRequest("process_rename_external_transition", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                doRenameExternalProcessState(cont);
            }
        });

        rm.registerProcessRequest("p_process_involving", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                processInvolving(cont);
            }
        });

        rm.registerProcessRequest("p_do_process_involving", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                doProcessInvolving(cont);
            }
        });

        // This key belongs with the involving requests, but it has its own method,
        // doDocBaseProcessInvolving, rather than sharing doProcessInvolving.
        rm.registerProcessRequest("doc_base_do_process_involving", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                doDocBaseProcessInvolving(cont);
            }
        });

        rm.registerProcessRequest("p_query_process", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                projQueryProcesses(cont);
            }
        });

        rm.registerProcessRequest("p_view_process", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                projViewProcess(cont);
            }
        });

        rm.registerProcessRequest("p_set_process_cond", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                projSetProcessCond(cont);
            }
        });

        rm.registerProcessRequest("p_do_set_process_cond", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                projDoSetProcessCond(cont);
            }
        });

        // Project to-do keys follow the view, update and do_update triple. The schedule, baseline
        // and progress to-do keys that follow have only update and do_update.
        rm.registerProcessRequest("view_project_to_do", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                viewProjectTodo(cont);
            }
        });

        rm.registerProcessRequest("update_project_to_do", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                updateProjectTodo(cont);
            }
        });

        rm.registerProcessRequest("do_update_project_to_do", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                doUpdateProjectTodo(cont);
            }
        });

        rm.registerProcessRequest("update_schedule_to_do", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                updateScheduleTodo(cont);
            }
        });

        rm.registerProcessRequest("do_update_schedule_to_do", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                doUpdateScheduleTodo(cont);
            }
        });

        rm.registerProcessRequest("update_schedule_baseline_to_do", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                updateScheduleBaselineTodo(cont);
            }
        });

        rm.registerProcessRequest("do_update_schedule_baseline_to_do", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                doUpdateScheduleBaselineTodo(cont);
            }
        });

        rm.registerProcessRequest("update_schedule_progress_to_do", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                updateScheduleProgressTodo(cont);
            }
        });

        rm.registerProcessRequest("do_update_schedule_progress_to_do", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                doUpdateScheduleProgressTodo(cont);
            }
        });

        rm.registerProcessRequest("process_copy_process", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                copyProcess(cont);
            }
        });

        rm.registerProcessRequest("process_do_copy_process", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                doCopyProcess(cont);
            }
        });

        rm.registerProcessRequest("process_create_state_notification", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                createStateNotification(cont);
            }
        });

        rm.registerProcessRequest("process_do_create_state_notification", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                doCreateStateNotification(cont);
            }
        });

        rm.registerProcessRequest("process_edit_state_notification", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                editStateNotification(cont);
            }
        });

        rm.registerProcessRequest("process_do_edit_state_notification", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                doEditStateNotification(cont);
            }
        });

        rm.registerProcessRequest("process_delete_state_notification", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                deleteStateNotification(cont);
            }
        });

        rm.registerProcessRequest("process_notification_choose_add", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                processNotificationChooseAdd(cont);
            }
        });

        // The state-instance notification keys carry no "do" prefix. Create and update share one
        // key and one method, createOrUpdateStateInstanceNotification.
        rm.registerProcessRequest("process_state_instance_notification_setting", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                stateInstanceNotificationSetting(cont);
            }
        });

        rm.registerProcessRequest("process_create_or_update_state_instance_notification", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                createOrUpdateStateInstanceNotification(cont);
            }
        });

        rm.registerProcessRequest("process_delete_state_instance_notification", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                deleteStateInstanceNotification(cont);
            }
        });

    }

    /**
     * This is true whenever the "cancel" parameter is present with any value, including an empty
     * one, because the servlet API returns null only for an absent parameter. The parameter's
     * value is never read.
     */
    private boolean isCancel(WebContext cont) {
        return cont.getRequest().getParameter("cancel") != null;
    }

}
