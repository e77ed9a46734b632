/*
 * Spring controller that registers named request handlers for workflow pages: project states and
 * transitions, sub teams, company process definitions, state notifications, and to-do pages for
 * tasks, topics, documents, projects and schedule drafts. Each handler builds a FormSetting from
 * the request, resolves a ProjectPath or target object, calls injected service interfaces, fills
 * the WebContext and picks a menu and template through TMWMUtil.setDisplay. Validation failures
 * mostly re-run the matching view method so the form is redrawn with its messages. View handlers
 * store ProjectPath objects and the selected uda set in the VirtualSession, and the submit
 * handlers that follow read them back.
 */
package com.fenmetia.tm.servlet.asp;

import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.servlet.ProcessRequest;
import com.fenmetia.framework.servlet.RequestDispatchManager;
import com.fenmetia.framework.servlet.SkipTemplateException;

import javax.annotation.PostConstruct;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Controller;
import com.fenmetia.framework.common.AccessViolationServerException;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.InvalidParameterServerException;
import com.fenmetia.framework.common.StringUtil;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.CtuWMUtil;
import com.fenmetia.framework.servlet.FormBean;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.servlet.VirtualSession;
import com.fenmetia.tm.app.AppConstants;
import com.fenmetia.tm.app.Application;
import com.fenmetia.tm.data.AuthToCondition;
import com.fenmetia.tm.data.AuthToConditionInstance;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Doc;
import com.fenmetia.tm.data.DocConfidentiality;
import com.fenmetia.tm.data.Domain;
import com.fenmetia.tm.data.ExternalService;
import com.fenmetia.tm.data.ExternalServiceParam;
import com.fenmetia.tm.data.ExternalWorkflowProcess;
import com.fenmetia.tm.data.IssueProcess;
import com.fenmetia.tm.data.IssueType;
import com.fenmetia.tm.data.KnowledgeRoot;
import com.fenmetia.tm.data.ListSortInfo;
import com.fenmetia.tm.data.MarsModule;
import com.fenmetia.tm.data.MarsUda;
import com.fenmetia.tm.data.MarsUdaDef;
import com.fenmetia.tm.data.OBSRoot;
import com.fenmetia.tm.data.Organization;
import com.fenmetia.tm.data.OrganizationBase;
import com.fenmetia.tm.data.Process;
import com.fenmetia.tm.data.ProcessBase;
import com.fenmetia.tm.data.ProcessCategory;
import com.fenmetia.tm.data.ProcessCounterSign;
import com.fenmetia.tm.data.ProcessInstance;
import com.fenmetia.tm.data.ProjProcess;
import com.fenmetia.tm.data.ProjSda;
import com.fenmetia.tm.data.ProjSubTeamBase;
import com.fenmetia.tm.data.ProjSubTeamMember;
import com.fenmetia.tm.data.ProjTeam;
import com.fenmetia.tm.data.ProjUda;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.ProjectBase;
import com.fenmetia.tm.data.RuntimeState;
import com.fenmetia.tm.data.SCLog;
import com.fenmetia.tm.data.ScheduleDraft;
import com.fenmetia.tm.data.SdaDef;
import com.fenmetia.tm.data.State;
import com.fenmetia.tm.data.StateCondDef;
import com.fenmetia.tm.data.StateDef;
import com.fenmetia.tm.data.StateEmailRuleSetting;
import com.fenmetia.tm.data.StateInstance;
import com.fenmetia.tm.data.StateInstanceEmailRule;
import com.fenmetia.tm.data.StateTransition;
import com.fenmetia.tm.data.StateTransitionCond;
import com.fenmetia.tm.data.StateTransitionInstance;
import com.fenmetia.tm.data.Task;
import com.fenmetia.tm.data.TaskBase;
import com.fenmetia.tm.data.TaskflowBase;
import com.fenmetia.tm.data.Topic;
import com.fenmetia.tm.data.TopicBase;
import com.fenmetia.tm.data.TreeNode;
import com.fenmetia.tm.data.TreeRoot;
import com.fenmetia.tm.data.UdaDef;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.UserProjRole;
import com.fenmetia.tm.server.BasicValidation;
import com.fenmetia.tm.server.DocIF;
import com.fenmetia.tm.server.DocSecurityIF;
import com.fenmetia.tm.server.ExternalWorkflowIF;
import com.fenmetia.tm.server.KnowledgeIF;
import com.fenmetia.tm.server.MarsIF;
import com.fenmetia.tm.server.NotifierIF;
import com.fenmetia.tm.server.ObjIF;
import com.fenmetia.tm.server.ObjIFImpl;
import com.fenmetia.tm.server.PdfWaterMarkIF;
import com.fenmetia.tm.server.ProjectIF;
import com.fenmetia.tm.server.ProjectPath;
import com.fenmetia.tm.server.ResourceIF;
import com.fenmetia.tm.server.TaskFlowExternalIF;
import com.fenmetia.tm.server.TaskFlowIF;
import com.fenmetia.tm.server.TaskIF;
import com.fenmetia.tm.server.TopicIF;
import com.fenmetia.tm.server.TriggerIF;
import com.fenmetia.tm.server.UdaIF;
import com.fenmetia.tm.server.UserIF;
import com.fenmetia.tm.server.trigger.WebServiceCallFixedParams;
import com.fenmetia.tm.servlet.TMWMUtil;
import com.google.common.collect.Maps;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.webmacro.servlet.WebContext;

/**
 * The private handlers are reached through the request names bound in registerRequests, so a new
 * page needs both a method and a registration; the static to-do dispatch helpers near the end are
 * public and usable from other classes.
 */
@Controller
public class TaskFlowWIF {

    @Autowired
    @Qualifier("ASP")
    private RequestDispatchManager rm;

    // Maps each request name to the action method that handles it.
    @PostConstruct
    private void registerRequests() {
        // p_state_transitions and p_state_transitions_B both run transiTionsA; which template is
        // drawn depends on the transitionsB form value inside that method, not on the request name
        // that arrived.
        rm.registerProcessRequest("p_state_transitions", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                transiTionsA(cont);
            }
        });

        rm.registerProcessRequest("p_state_transitions_B", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                transiTionsA(cont);
            }
        });

        // Enabling and disabling share one request name; the isEnable form value decides the
        // direction inside enableUdaTaskFlow.
        rm.registerProcessRequest("p_state_enable_uda_taskflow", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                enableUdaTaskFlow(cont);
            }
        });

        // p_add_transitions draws the single-transition form and p_do_add_transitions submits it;
        // a p_do_ or do_ prefix marks the submitting half of many of the pairs below.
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

        // Request names and method names do not line up here: p_do_steps runs defineSteps,
        // p_define_actions draws the action form through updateSteps, and p_do_define_actions
        // saves that form.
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

        // p_work_flow runs defineOrTransitions; several handlers send the user back to this name
        // through their continue buttons after saving.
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

        // The pd_direct_ requests handle document to-dos; pd_direct_expand_doc resolves the
        // document and then hands off to the notes, href, file or codoc view according to the
        // document type.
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

        // Task and topic to-dos each come as a view, an update form and a submit, plus a detail
        // request that reuses the view in printable read-only mode.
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

        // Starts an external workflow run for a topic, task or document; see
        // executeExternalProcess for how the object type picks the follow-up step.
        rm.registerProcessRequest("p_execute_external_process", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                executeExternalProcess(cont);
            }
        });

        // Company-wide process administration starts here; the process_ requests below draw under
        // the admin menu, except the two query popups, which pass a null menu.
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

        // Lambda form of ProcessRequest; it is registered and called the same way as the anonymous
        // classes around it.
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

        rm.registerProcessRequest("process_rename_external_transition", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                doRenameExternalProcessState(cont);
            }
        });

        // Project-level process selection: p_process_involving shows which processes a uda set
        // uses, p_do_process_involving saves that choice, and the doc_base variant saves the
        // document center's choice.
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

        rm.registerProcessRequest("doc_base_do_process_involving", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                doDocBaseProcessInvolving(cont);
            }
        });

        // p_query_process lists candidate processes to add; p_view_process and the condition pair
        // show and save the arguments of conditional states for a process used by a project or
        // issue type.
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

        // Project to-dos are a view, an action form and a submit; the schedule, baseline and
        // progress pairs below act on schedule drafts of a project.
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

        // Copying is a form plus a submit; the submit reads the source key from a different form
        // field than the form request.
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

        // State notification recipients are stored on the StateDef itself, while the
        // state_instance notification requests further down manage separate StateEmailRuleSetting
        // rows.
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

        // Offers the two kinds of notification that can still be added to a process, before the
        // user picks one.
        rm.registerProcessRequest("process_notification_choose_add", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                processNotificationChooseAdd(cont);
            }
        });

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
     * Only presence is tested, so a cancel parameter with an empty value still counts as cancel;
     * the submit handlers call this before they change anything.
     */
    private boolean isCancel(WebContext cont) {
        return cont.getRequest().getParameter("cancel") != null;
    }
    /**
     * Stores values per domain id and attribute name; handlers here keep the selected uda set, the
     * menu tag, the task page number and cached ProjectPath objects in it between requests.
     */
    @Autowired
    private VirtualSession session;

    /**
     * Resolves the ProjectPath for project-scoped handlers, loads projects by key, and evicts
     * cached projects after their sub teams or processes change.
     */
    @Autowired
    private ProjectIF projectIF = null;

    /**
     * Service behind nearly every workflow read and write in this class: state definitions,
     * transitions, processes, instances, counter-signs and the to-do executable checks.
     */
    @Autowired
    private TaskFlowIF _taskFlowIF = null;

    /**
     * Looks up users by key or by ID, for the project owner, sub-team member lists and
     * counter-sign display names.
     */
    @Autowired
    private UserIF userIF = null;

    /**
     * Removes workflow triggers when a flow is disabled and supplies the project rule list that
     * getUdaSetFromSession puts beside every uda set selection.
     */
    @Autowired
    private TriggerIF triggerIF = null;

    //WorkFLow-SubTeam View Page
    private void viewSubTeam( WebContext cont )
            throws ServerException
    {
        // Shows the sub-team editor: the sub teams sorted by name, the project team, the owner
        // and, when a sub team is selected, its sorted and corrected member list.
        Company company = TMWMUtil.getCompany( cont );
        TMWMUtil.getDomain( cont );
        User user = TMWMUtil.getUser( cont );
        FormSetting fs = new FormSetting( cont.getRequest() );
        ProjectPath pp = projectIF.computeProjectPath( cont, session, fs, false );

        // Only users who can manage the project may open the editor; others get an access
        // violation naming their user key and the project key.
        if ( !pp.canManage() )
            throw new AccessViolationServerException( "user " + user.getUserKey() + " cannot do update project team" + pp.getProjObjKey() );

        String subTeamObjKey = fs.getValue( "subTeamObjKey" );
        cont.put( "subTeamObjKey", subTeamObjKey );

        // An empty subTeamObjKey means a new sub team is being created, so no members are loaded;
        // any other value must parse as an int or the page fails with NumberFormatException.
        if ( !subTeamObjKey.equals( "" ))
        {
            int subTeamKeyNum = Integer.parseInt( subTeamObjKey );
            // Members are sorted by user ID and then passed through correctSubteamMembers with the
            // company resource bundle; the template receives the corrected list, not the raw one.
            List<ProjSubTeamMember> subteamMember = _taskFlowIF.getSubTeamMembers( subTeamKeyNum );
            List sortResultSubTeamMember = _taskFlowIF.sortProjSubTeamMembersByUserID( subteamMember );

            sortResultSubTeamMember = _taskFlowIF.correctSubteamMembers( company.getResourceBundle(), sortResultSubTeamMember );
            cont.put( "subteamMember", sortResultSubTeamMember );
        }

        List subteam = pp.getProject().getProjSubTeams(); //subteam name list
        List sortResultSubTeam = _taskFlowIF.sortProjSubTeamBasesByTeamName( subteam ); //subteam name list (for sorting by ASC)
        cont.put( "SubTeam", sortResultSubTeam );
        cont.put( "ProjTeam", pp.getProject().getProjTeam() );

        // The owner comes from the project base's owner key, looked up in the company's users, and
        // is shown apart from the team list.
        int ownerKey = pp.getProject().getProjBase().getProjOwnerKey();
        User owner = userIF.getUserByUserKey( company, ownerKey );
        cont.put( "Owner", owner );

        TMWMUtil.setFormSetting( cont, fs );
        // The p_view_team menu stays highlighted while the p_sub_team template draws the form.
        TMWMUtil.setDisplay( cont, null, "p_view_team", "p_sub_team" );
    }

    //WorkFlow-SubTeam Update Page
    private void doSubTeam( WebContext cont )
            throws ServerException, SkipTemplateException
    {
        // Cancel returns to the team view before any access check, validation or save runs.
        if ( isCancel( cont ))
        {
            rm.forwardRequest( cont, "p_view_team" );
            return;
        }
        Company company = TMWMUtil.getCompany( cont );
        User user = TMWMUtil.getUser( cont );
        FormSetting fs = new FormSetting( cont.getRequest() );
        ProjectPath pp = projectIF.computeProjectPath( cont, session, fs, false );

        // The same manage check as the view applies to the save, so a direct post without rights
        // is refused.
        if ( !pp.canManage() )
            throw new AccessViolationServerException( "user " + user.getUserKey() + " cannot do update project team" + pp.getProjObjKey() );

        // management_team is free text of user IDs; the separators accepted below are comma,
        // space, newline and carriage return.
        String subName = fs.getValue( "subName" );
        String mgmtTeamString = fs.getValue( "management_team" ); //get text for mgmt team from form
        ValidationException veTemp = new ValidationException();

        // validateProjSubTeam only adds messages to veTemp; throwing veTemp when it has any sends
        // both collected messages and service-raised ValidationExceptions through the same catch
        // block.
        try
        {
            _taskFlowIF.validateProjSubTeam( pp.getProject(), cont, fs, veTemp );
            if ( veTemp.hasMessage() ) throw veTemp;
        } catch ( ValidationException ve )
        {
            //For JSP Template
            cont.put( "subName", subName );
            // On failure the member list is rebuilt twice for the template: once as User objects
            // straight from getUserByUserID, and once as rows of four strings that also cover IDs
            // matching no user.
            List MgmtTeamString = new LinkedList();
            Iterator userIDs = CtuUtil.makeTokens( mgmtTeamString, ", \n\r" ).iterator();
            while ( userIDs.hasNext() )
            {
                User userID = userIF.getUserByUserID( company, (String) userIDs.next() );
                MgmtTeamString.add( userID );
            }
            cont.put( "management_team", MgmtTeamString );

            List MgmtTeamString2 = new LinkedList();
            userIDs = CtuUtil.makeTokens( mgmtTeamString, ", \n\r" ).iterator();
            while ( userIDs.hasNext() )
            {
                HashMap row = new HashMap();
                String UserID = "";
                String UserKey = "";
                String UserName = "";
                String UserStatus = "";
                String id = (String) userIDs.next();
                User userID = userIF.getUserByUserID( company, id );
                // An ID matching no user is kept as typed with key -999 and an empty status so the
                // form can show it back; e.g. unknown bob gives UserID bob, UserName bob and
                // UserKey -999.
                if ( userID != null )
                {
                    UserID = userID.getUserID();
                    UserKey = Integer.toString( userID.getUserKey() );
                    UserName = userID.getUserName();
                    UserStatus = userID.getUserStatus();
                } else
                {
                    UserID = id;
                    UserKey = "-999";
                    UserName = id;
                    UserStatus = "";
                }
                row.put( "UserID", UserID );
                row.put( "UserKey", UserKey );
                row.put( "UserName", UserName );
                row.put( "UserStatus", UserStatus );
                MgmtTeamString2.add( row );
            }
            cont.put( "management_team2", MgmtTeamString2 );

            TMWMUtil.setFormSetting( cont, fs );
            TMWMUtil.setValidationMessages( cont, ve.getMessages() );
            // viewSubTeam redraws the editor with the messages and the submitted values; returning
            // here keeps the create or update below from running.
            viewSubTeam( cont );
            return;
        }
        String subpageDone = null;
        String subTeamObjKey = fs.getValue( "subTeamObjKey" );
        ProjTeam pTeam = pp.getProject().getProjTeam();

        // A non-empty key updates that sub team with the new name and member text; an empty key
        // creates a sub team and then adds the members parsed from the same text.
        if ( !subTeamObjKey.equals( "" ))
        {
            ProjSubTeamBase oldProjSubTeam = null;
            // A key that does not parse or find a sub team leaves oldProjSubTeam null, and
            // updateProjSubTeam receives that null.
            try
            {
                oldProjSubTeam = pp.getProject().getProjSubTeam( Integer.parseInt( subTeamObjKey ) );
            } catch ( Exception e )
            {
                //No need to report any error
            }
            _taskFlowIF.updateProjSubTeam( company, user, pp.getProjObjKey(), oldProjSubTeam, subName, mgmtTeamString, pTeam );
            TMWMUtil.setDoneMessage( cont, "msg.done.update_sub_team", subpageDone );
        } else
        {
            int projSubTeamKey = _taskFlowIF.createProjSubTeam( company, user, pp.getProjObjKey(), subName );
            _taskFlowIF.createSubTeamMember( projSubTeamKey, mgmtTeamString, pTeam );
            TMWMUtil.setDoneMessage( cont, "msg.done.create_sub_team", subpageDone );
        }

        // The cached project still holds the old sub teams, so it is evicted to make the next team
        // view reload them.
        projectIF.removeCachedProject( company.getCompanyKey(), pp.getProjObjKey() );
        TMWMUtil.setDoneButton( cont, 1, "button.continue", "p_view_team", null, null );
        TMWMUtil.setDisplay( cont, null, "p_view_team", null );
    }

    //WorkFLow-TransitionsA View Page
    private void transiTionsA( WebContext cont )
            throws ServerException
    {
        // Builds the workflow state table for the project and the uda set chosen in the session:
        // each StateDef with its outgoing transitions, authorization conditions and conditional
        // transitions, plus the transitions out of state key 0, the sub teams and an object count.
        Company company = TMWMUtil.getCompany( cont );
        FormSetting fs = new FormSetting( cont.getRequest() );
        ProjectPath pp = projectIF.computeProjectPath( cont, session, fs, false );
        // udaSet is read straight from the form with -999 as the missing marker and only feeds
        // getObjCount and the uda_set template value; the state table uses uda_set from
        // getUdaSetFromSession instead.
        int udaSet = fs.getInt( "uda_set", -999 );
        String projKey = fs.getValue( "projKey" );

        //for JSP Template
        cont.put( "projKey", projKey );
        cont.put( "ProjObjKey", pp.getProjObjKey() );
        cont.put( "Project", pp.getProject().getProjBase() );

        // getUdaSetFromSession stores a form uda_set in the session and writes the resolved number
        // back into the form setting, but udaSet above was read first and keeps the raw form
        // value.
        int uda_set = getUdaSetFromSession( cont, fs );
        List loadStateDefs = _taskFlowIF.loadStateDefs( pp.getProjObjKey(), uda_set );
        cont.put( "loadStateDefs", loadStateDefs );

        List State = new LinkedList();
        List StateTransitionCond = null;
        List StateTransitions = null;
        List AuthToConditions = null;

        Iterator ite = loadStateDefs.iterator();

        String tempUda = new String(); //udaset
        // Without a form value the session string stored under the project key plus
        // CMD_WORK_FLOW_UdaSet is used, e.g. a stored 3 gives udaSet 3; if the session is also
        // empty, -999 passes through to the count.
        if ( udaSet == -999 ) //no uda_set in the form, take it from the session
        {
            tempUda = (String) session.getAttribute( cont, TMWMUtil.getCompany( cont ).getDomainId(),
                                                     pp.getProjObjKey() + "CMD_WORK_FLOW_UdaSet" );
            if ( tempUda != null && !tempUda.equals( "" ))
            {
                udaSet = Integer.parseInt( tempUda );
            }
        }

        // Three service loads run per state, so a flow with n states costs 3n loads for each page
        // view.
        while ( ite.hasNext() )
        {
            StateDef loadStateDef = (StateDef) ite.next();
            int State1Key = loadStateDef.getStateKey();
            StateTransitions = _taskFlowIF.loadStateTransitions( company.getCompanyKey(), pp.getProjObjKey(), State1Key );
            // Authorization conditions are keyed by the state's own process key, while the two
            // other loads use the project object key.
            AuthToConditions = _taskFlowIF.loadAuthToConditions( company.getCompanyKey(), loadStateDef.getProcessKey(), State1Key );
            StateTransitionCond = _taskFlowIF.loadStateTransitionCond( company.getCompanyKey(), pp.getProjObjKey(), State1Key );

            State.add( new State( loadStateDef, StateTransitions, AuthToConditions, StateTransitionCond ) );
        }

        cont.put( "State", State );

        // Transitions leaving state key 0 are loaded separately from the per-state table and
        // placed under their own name.
        StateTransitions = _taskFlowIF.getNextSteps( company.getCompanyKey(), pp.getProjObjKey(), 0 );
        cont.put( "StateTransitions", StateTransitions );

        List subTeamsList = pp.getProject().getProjSubTeams(); //subteam name list
        cont.put( "subTeamsList", subTeamsList );

        int docCount = _taskFlowIF.getObjCount( company, pp.getProjObjKey(), udaSet );
        cont.put( "objCount", docCount );
        cont.put( "uda_set", udaSet );
        TMWMUtil.setFormSetting( cont, fs );
        // transitionsB equal to Y selects the B template; any other value, including a missing
        // one, selects the default template.
        TMWMUtil.setDisplay( cont, null, "p_work_flow", fs.getValue( "transitionsB" ).equals( "Y" ) ? "p_state_transitions_B" : "p_state_transitions" );
    }

    /**
     * Turns the workflow of one uda set on or off for the project, removes its triggers when
     * turning off, and shows a done message naming the affected level before returning to the
     * transitions page the user came from.
     */
    private void enableUdaTaskFlow( WebContext cont )
            throws ServerException
    {
        FormSetting fs = new FormSetting( cont.getRequest() );
        ProjectPath pp = projectIF.computeProjectPath( cont, session, fs, false );
        Company company = TMWMUtil.getCompany( cont );
        User user = TMWMUtil.getUser( cont );
        CtuResourceBundle rb = user.getResourceBundle();
        ProjectBase pb = pp.getProject().getProjBase();
        // Each label falls back to a resource bundle key when the project leaves it blank; the
        // labels used for uda sets 6 and 7 come from the fifth and sixth project labels, with the
        // task_level_6 and task_level_7 keys as fallbacks.
        String topicLabel = ( pb.getTopicLabel().equals( "" ) )?rb.getString( "wm.label.topic" ):pb.getTopicLabel();
        String taskLabel1 = ( pb.getTaskLabel().equals( "" ) )?rb.getString( "wm.label.task" ):pb.getTaskLabel();
        String taskLabel2 = ( pb.getSecondTaskLabel().equals( "" ) )?rb.getString( "wm.label.task_level_2" ):pb.getSecondTaskLabel();
        String taskLabel3 = ( pb.getThirdTaskLabel().equals( "" ) )?rb.getString( "wm.label.task_level_3" ):pb.getThirdTaskLabel();
        String taskLabel4 = ( pb.getFourthTaskLabel().equals( "" ) )?rb.getString( "wm.label.task_level_4" ):pb.getFourthTaskLabel();
        String taskLabel6 = ( pb.getFifthTaskLabel().equals( "" ) )?rb.getString( "wm.label.task_level_6" ):pb.getFifthTaskLabel();
        String taskLabel7 = ( pb.getSixthTaskLabel().equals( "" ) )?rb.getString( "wm.label.task_level_7" ):pb.getSixthTaskLabel();

        int uda_set = getUdaSetFromSession( cont, fs );
        // Only a case-insensitive true enables; an empty or any other value disables the flow,
        // which also runs the trigger cleanup below.
        boolean bIsEnable = fs.getValue( "isEnable", "" ).equalsIgnoreCase( "true" );
        String strComefromPage = fs.getValue( "comefrom_page", "A" );
        _taskFlowIF.enableUdaTaskFlow( company.getCompanyKey(), pb, uda_set, bIsEnable );

        //Remove Triggers if the flow is disabled.
        if ( !bIsEnable )
        {
            // removeTriggersByWorkflow gets the same uda set with the project, company and user,
            // and both boolean options set to true.
            triggerIF.removeTriggersByWorkflow( uda_set, pp.getProject(), company, user, true, true );
        }

        // The message depends on the uda set: 5 uses fixed document-flow keys, 1 prefixes the
        // topic label, and 0, 2, 3, 4, 6 and 7 prefix the matching task label to the shared enable
        // or disable text; other values set no done message. E.g. uda set 2 enabled with a blank
        // second label shows the wm.label.task_level_2 text followed by msg.done.enable_flow.
        if ( uda_set == 5 )
        {
            if ( bIsEnable )
                TMWMUtil.setDoneMessage( cont, "msg.done.enable_Uda_DocumentFlow" );
            else
                TMWMUtil.setDoneMessage( cont, "msg.done.disable_Uda_DocumentFlow" );
        } else if ( uda_set == 1 )
        {
            if ( bIsEnable )
                TMWMUtil.setDoneMessage( cont, topicLabel
                                               + rb.getString( "msg.done.enable_flow" ) );
            else
                TMWMUtil.setDoneMessage( cont, topicLabel
                                               + rb.getString( "msg.done.disable_flow" ) );
        } else if ( uda_set == 0 )
        {
            if ( bIsEnable )
                TMWMUtil.setDoneMessage( cont, taskLabel1
                                               + rb.getString( "msg.done.enable_flow" ) );
            else
                TMWMUtil.setDoneMessage( cont, taskLabel1
                                               + rb.getString( "msg.done.disable_flow" ) );
        } else if ( uda_set == 2 )
        {
            if ( bIsEnable )
                TMWMUtil.setDoneMessage( cont, taskLabel2
                                               + rb.getString( "msg.done.enable_flow" ) );
            else
                TMWMUtil.setDoneMessage( cont, taskLabel2
                                               + rb.getString( "msg.done.disable_flow" ) );
        } else if ( uda_set == 3 )
        {
            if ( bIsEnable )
                TMWMUtil.setDoneMessage( cont, taskLabel3
                                               + rb.getString( "msg.done.enable_flow" ) );
            else
                TMWMUtil.setDoneMessage( cont, taskLabel3
                                               + rb.getString( "msg.done.disable_flow" ) );
        } else if ( uda_set == 4 )
        {
            if ( bIsEnable )
                TMWMUtil.setDoneMessage( cont, taskLabel4
                                               + rb.getString( "msg.done.enable_flow" ) );
            else
                TMWMUtil.setDoneMessage( cont, taskLabel4
                                               + rb.getString( "msg.done.disable_flow" ) );
        } else if ( uda_set == 6 )
        {
            if ( bIsEnable )
                TMWMUtil.setDoneMessage( cont, taskLabel6
                                               + rb.getString( "msg.done.enable_flow" ) );
            else
                TMWMUtil.setDoneMessage( cont, taskLabel6
                                               + rb.getString( "msg.done.disable_flow" ) );
        } else if ( uda_set == 7 )
        {
            if ( bIsEnable )
                TMWMUtil.setDoneMessage( cont, taskLabel7
                                               + rb.getString( "msg.done.enable_flow" ) );
            else
                TMWMUtil.setDoneMessage( cont, taskLabel7
                                               + rb.getString( "msg.done.disable_flow" ) );
        }

        // comefrom_page defaults to A, which returns to p_state_transitions; any other value
        // returns to p_state_transitions_B.
        String forwardPage = "";
        if ( strComefromPage.equalsIgnoreCase( "A" ) )
        {
            forwardPage = "p_state_transitions";
        } else
        {
            forwardPage = "p_state_transitions_B";
        }
        TMWMUtil.setDoneButton( cont, 1, "button.continue", forwardPage, null, null );
        TMWMUtil.setDisplay( cont, null, "p_work_flow", null );
    }

    /**
     * Draws the form for adding a single transition, with the same per-state table as transiTionsA
     * but for the ProjectPath's current uda set rather than the one stored in the session.
     */
    private void addtransiTions( WebContext cont )
            throws ServerException
    {
        Company company = TMWMUtil.getCompany( cont );
        TMWMUtil.getDomain( cont );
        User user = TMWMUtil.getUser( cont );
        FormSetting fs = new FormSetting( cont.getRequest() );
        ProjectPath pp = projectIF.computeProjectPath( cont, session, fs, false );
        int udaSet = pp.getCurrentUdaSet();

        // Only project managers may add transitions; the same check guards the submit in
        // doAddTransiTions.
        if ( !pp.canManage() )
            throw new AccessViolationServerException( "user " + user.getUserKey() + " cannot do update project team" + pp.getProjObjKey() );

        List loadStateDefs = _taskFlowIF.loadStateDefs( pp.getProjObjKey(), udaSet );
        List State = new LinkedList();
        List StateTransitions = null;
        List AuthToConditions = null;
        List StateTransitionCond = null;

        Iterator ite = loadStateDefs.iterator();

        while ( ite.hasNext() )
        {
            StateDef loadStateDef = (StateDef) ite.next();
            int State1Key = loadStateDef.getStateKey();
            StateTransitions = _taskFlowIF.loadStateTransitions( company.getCompanyKey(), pp.getProjObjKey(), State1Key );
            AuthToConditions = _taskFlowIF.loadAuthToConditions( company.getCompanyKey(), loadStateDef.getProcessKey(), State1Key );
            StateTransitionCond = _taskFlowIF.loadStateTransitionCond( company.getCompanyKey(), pp.getProjObjKey(), State1Key );

            State.add( new State( loadStateDef, StateTransitions, AuthToConditions, StateTransitionCond ) );
        }

        cont.put( "State", State );
        List subTeamsList = pp.getProject().getProjSubTeams(); //subteam name list
        cont.put( "subTeamsList", subTeamsList );
        TMWMUtil.setFormSetting( cont, fs );
        TMWMUtil.setDisplay( cont, null, "p_work_flow", "p_add_transitions" );
    }

    /**
     * Saves transitions typed for each state in two passes: the first validates the indexed rows
     * and redraws on the first problem, the second creates the transitions. Rows are matched by
     * position, so the form fields must follow the order loadStateDefs returns.
     */
    private void doTransiTionsA( WebContext cont )
            throws ServerException
    {
        Company company = TMWMUtil.getCompany( cont );
        TMWMUtil.getDomain( cont );
        User user = TMWMUtil.getUser( cont );
        FormSetting fs = new FormSetting( cont.getRequest() );
        ProjectPath pp = projectIF.computeProjectPath( cont, session, fs, false );

        if ( !pp.canManage() )
            throw new AccessViolationServerException( "user " + user.getUserKey() + " cannot do update project team" + pp.getProjObjKey() );
        int udaSet = pp.getCurrentUdaSet();
        List loadStateDefs = _taskFlowIF.loadStateDefs( pp.getProjObjKey(), udaSet );
        Iterator ite = loadStateDefs.iterator();
        // temp indexes the transitionN and authN fields and advances once per processed row, so
        // row n matches the nth state definition.
        int temp = 0; //intialisation

        while ( ite.hasNext() )
        {
            StateDef stateDef = (StateDef) ite.next();
            String transitiontos = fs.getValue( "transition" + temp );

            //the START state must have a transition
            try
            {
                // A state named exactly START with an empty transition row fails with the
                // start-transition message; the name comparison is case-sensitive.
                if ( stateDef.getStateName().equals( "START" ) && transitiontos.equals( "" ) )
                {
                    throw new ValidationException();
                }
            } catch ( ValidationException ve )
            {
                ve.addMessage( "msg.validation.pteam_start_transition" );
                TMWMUtil.setValidationMessages( cont, ve.getMessages() );
                TMWMUtil.setFormSetting( cont, fs );
                transiTionsA( cont );
                return;
            }

            //every transition needs an authorization
            if ( transitiontos.equals( "" ) )
                break;

            // Rows are processed only up to the first empty transition, which ends both passes;
            // every row reached needs an auth value, e.g. transition0 set to 5 with auth0 blank
            // fails with the authorization message.
            String authRoles = fs.getValue( "auth" + temp++ );

            try
            {
                if ( authRoles.equals( "" ) )
                {
                    throw new ValidationException();
                }
            } catch ( ValidationException ve )
            {
                ve.addMessage( "msg.validation.pteam_transition_auth" );
                TMWMUtil.setValidationMessages( cont, ve.getMessages() );
                TMWMUtil.setFormSetting( cont, fs );
                transiTionsA( cont );
                return;
            }

        } //end while

        // State definitions are loaded again and the index reset so the save pass walks the same
        // rows in the same order as validation.
        loadStateDefs = _taskFlowIF.loadStateDefs( pp.getProjObjKey(), udaSet );
        ite = loadStateDefs.iterator();
        temp = 0;

        while ( ite.hasNext() )
        {
            StateDef stateDef = (StateDef) ite.next();
            String transitiontos = fs.getValue( "transition" + temp );
            if ( transitiontos.equals( "" ) )
                break;
            // A row may list several target state keys separated by commas, spaces or line breaks;
            // each one must parse as an int.
            Iterator transitionto = CtuUtil.makeTokens( transitiontos, ", \n\r" ).iterator();

            String authRoles = fs.getValue( "auth" + temp ); //after validation

            // Authorization tokens are read in pairs, a numeric code followed by a role name;
            // after the loop only the last pair is held.
            Iterator AuthRole = CtuUtil.makeTokens( authRoles, ", \n\r" ).iterator();
            int auth = 0;
            String authRole = null;
            while ( AuthRole.hasNext() )
            {
                auth = Integer.parseInt( (String) AuthRole.next() );
                authRole = (String) AuthRole.next();
            }

            // DAY, HOUR and auth share the row index; it advances once HOUR has been read.
            String dueday = fs.getValue( "DAY" + temp );
            String duehour = fs.getValue( "HOUR" + temp++ );
            int dueDay = 0;
            int dueHour = 0;
            // Blank parts count as zero and a day is 24 hours; e.g. DAY 2 and HOUR 5 give due =
            // 2*24+5 = 53, and DAY blank with HOUR 7 gives 7.
            if ( !dueday.equals( "" ) && !duehour.equals( "" ) )
            {
                dueDay = Integer.parseInt( dueday );
                dueHour = Integer.parseInt( duehour );
            } else
                if ( !dueday.equals( "" ) && duehour.equals( "" ) )
                {
                    dueDay = Integer.parseInt( dueday );
                } else
                    if ( dueday.equals( "" ) && !duehour.equals( "" ) )
                    {
                        dueHour = Integer.parseInt( duehour );
                    }
            int due = dueDay * 24 + dueHour;

            // One transition is created per listed target, owned by the project object key, with
            // empty action, direction and extra strings.
            while ( transitionto.hasNext() )
            {
                String State2Key = (String) transitionto.next();
                int state2Key = Integer.parseInt( State2Key );
                _taskFlowIF.createStateTransition( company.getCompanyKey(), pp.getProjObjKey(), stateDef.getStateKey(), state2Key, "", "", "" );
            } //end while.transitionto

        } //end while..loadStateDefs

        TMWMUtil.setDoneMessage( cont, "msg.done.update_Transitions" );
        TMWMUtil.setDoneButton( cont, 1, "button.continue", "p_state_transitions", null, null );
        TMWMUtil.setDisplay( cont, null, "p_work_flow", null );
    } //end doTransitionA
	
	/**
	 * Supplies the organization tree used for the assignment pickers, the OBS tier count and the
	 * notification recipient lookups.
	 */
	@Autowired
	private ResourceIF resourceIF = null;
	
	/**
	 * Provides issue types and issue processes for the project workflow screens and for filtering
	 * process queries by issue type.
	 */
	@Autowired
	private MarsIF marsIF;
	
	/**
	 * Generic object lookup and cache eviction by object key, used for document parents and for
	 * dropping cached topics and projects.
	 */
	@Autowired
	private ObjIF objIF;

    /**
     * Adds one transition from the From state to the Transition state after three checks, each of
     * which redraws the add form with its own message: the pair must be new, the two states must
     * differ, and an authorization must be chosen.
     */
    private void doAddTransiTions(WebContext cont) throws ServerException
    {
    //BUILT PATH
    Company company = TMWMUtil.getCompany(cont);
    TMWMUtil.getDomain(cont);
    User user = TMWMUtil.getUser(cont);

    FormSetting fs = new FormSetting(cont.getRequest());
    ProjectPath pp = projectIF.computeProjectPath(cont, session, fs, false);

    //CHECK RIGHTS
    if (!pp.canManage())
      throw new AccessViolationServerException(
        "user " + user.getUserKey() + " cannot do update project team"
          + pp.getProjObjKey());
    
    //SET DATA
    int state1Key = Integer.parseInt(fs.getValue("From"));
    // Both keys are parsed without a default, so a missing or non-numeric value fails with
    // NumberFormatException rather than a validation message.
    int state2Key = Integer.parseInt(fs.getValue("Transition"));
    Iterator StateTransitions = _taskFlowIF.loadStateTransitions(
      company.getCompanyKey(), pp.getProjObjKey(), state1Key).iterator();

      // Any existing transition from state1Key to the same target refuses the request; e.g. with 4
      // to 7 already present, a second 4 to 7 is rejected.
      while (StateTransitions.hasNext())
      {
       StateTransition stateTransition = (StateTransition)StateTransitions.next();
       try
       {
         //TRANSITION ALREADY DEFINED
         if (stateTransition.getState2Key() == state2Key)
           throw new ValidationException();
       }
       catch (ValidationException ve)
       {
         //ADD USER VALIDATION MESSAGE
         ve.addMessage("msg.validation.add_step_transition_is_have");
         TMWMUtil.setValidationMessages(cont, ve.getMessages());
         addtransiTions(cont);
         return;
       }
      }
    // A transition from a state back to itself is refused with its own message.
    try
    {
      //TRANSITION TO THE SAME STEP
      if (state1Key == state2Key)
        throw new ValidationException();
    }
    catch (ValidationException ve)
    {
      //ADD USER VALIDATION MESSAGE
      ve.addMessage("msg.validation.add_step_transition");
      TMWMUtil.setValidationMessages(cont, ve.getMessages());
      addtransiTions(cont);
      return;
    } 
    
        String authRoles = fs.getValue("AUTH");
        try
        {
          //NO AUTHORIZATION GIVEN
          if (authRoles.equals(""))
            throw new ValidationException();
        }
        catch (ValidationException ve)
        {
          //ADD USER VALIDATION MESSAGE
          ve.addMessage("msg.validation.pteam_transition_auth");
          TMWMUtil.setValidationMessages(cont, ve.getMessages());
          addtransiTions(cont);
          return;
        }
        
        // Due time follows the same rule as doTransiTionsA: blank parts count as zero and days are
        // 24 hours, so DAY 1 with HOUR blank gives 24.
        String dueday = fs.getValue("DAY");
        String duehour = fs.getValue("HOUR");
        int dueDay = 0;
        int dueHour = 0;
        if (!dueday.equals("") && !duehour.equals(""))
        {
          dueDay = Integer.parseInt(dueday);
          dueHour = Integer.parseInt(duehour);
        }
        else
        if (!dueday.equals("") && duehour.equals(""))
        {
          dueDay = Integer.parseInt(dueday);
        }
        else
        if (dueday.equals("") && !duehour.equals(""))
        {
          dueHour = Integer.parseInt(duehour);
        }
        int due=dueDay*24+dueHour;
        // AUTH tokens are consumed in pairs, code then role, as in the multi-row save.
        Iterator AuthRole = CtuUtil.makeTokens(authRoles, ", \n\r").iterator();
        int auth=0 ;
        String authRole=null;
        while (AuthRole.hasNext()) {
				auth =Integer.parseInt((String)AuthRole.next());
				authRole=(String)AuthRole.next();
         }

        //FINISHED
		_taskFlowIF.createStateTransition(company.getCompanyKey(), pp.getProjObjKey(),state1Key,state2Key,"","","");
		//ADD THE MESSAGE

        TMWMUtil.setDoneMessage(cont, "msg.done.update_new_Transitions");
        TMWMUtil.setDoneButton(cont, 1, "button.continue", "p_state_transitions");
        TMWMUtil.setDisplay(cont, null, "p_work_flow", null);
    }
    
    /**
     * Deletes every state definition of the ProjectPath's current uda set, one service call per
     * state, and then offers a continue button back to p_work_flow.
     */
    private void deleteStateDef(WebContext cont) throws ServerException
    {
    //BUILD PATH
    Company company = TMWMUtil.getCompany(cont);
    User user = TMWMUtil.getUser(cont);

    FormSetting fs = new FormSetting
    (cont.getRequest());
    ProjectPath pp = projectIF.computeProjectPath(cont, session, fs, false);

    //CHECK RIGHTS
    if (!pp.canManage())
      throw new AccessViolationServerException(
        "user " + user.getUserKey() + " cannot do update project team"
          + pp.getProjObjKey());
    
    //SET DATA
    int udaSet = pp.getCurrentUdaSet();
    // The list is loaded once before deleting, so the loop walks a snapshot rather than a list
    // that shrinks as states go.
    Iterator loadStateDefs = _taskFlowIF.loadStateDefs(pp.getProjObjKey(),udaSet).iterator();

      while (loadStateDefs.hasNext())
      {
       StateDef stateDef = (StateDef)loadStateDefs.next();
        int state1Key=stateDef.getStateKey();
        _taskFlowIF.deleteStateDef(company.getCompanyKey(),pp.getProjObjKey(),state1Key);
        }
    //FINISHED
		//ADD A MESSSAGE
        TMWMUtil.setDoneMessage(cont, "msg.done.delete_all_from");
        TMWMUtil.setDoneButton(cont, 1, "button.continue", "p_work_flow");
        TMWMUtil.setDisplay(cont, null, "p_work_flow", null);
    }
    
    /**
     * Deletes the transitions chosen on the form for the session uda set; the service reads the
     * selection from the form setting and may refuse with a ValidationException, which redraws the
     * transitions page with its messages.
     */
    private void deleteTransitionsA(WebContext cont) throws ServerException
    {
    //BUILD PATH
    Company company = TMWMUtil.getCompany(cont);
    FormSetting fs = new FormSetting(cont.getRequest());

    // Called before computeProjectPath, so the selected uda set and the rule list are already in
    // the context if the redraw runs.
    int uda_set = getUdaSetFromSession(cont, fs);

    ProjectPath pp = projectIF.computeProjectPath(cont, session, fs, false);

    try {
      _taskFlowIF.deleteStateByTask(company, pp.getProjObjKey(), fs, uda_set);
    } catch(ValidationException ve) {
      TMWMUtil.setValidationMessages(cont, ve.getMessages());
      transiTionsA(cont);
      return;
    }
    //ADD THE MESSAGE
    TMWMUtil.setDoneMessage(cont, "msg.done.delete_from");
    TMWMUtil.setDoneButton(cont, 1, "button.continue", "p_state_transitions");
    TMWMUtil.setDisplay(cont, null, "p_work_flow", null);
    }
   
    /**
     * Shows the step-definition page for the project: its unarchived issue types that carry a
     * process type, and for each of them the issue processes linked to it.
     */
    private void defineOrTransitions(WebContext cont) throws ServerException {
      FormSetting fs = new FormSetting(cont.getRequest());
      ProjectPath pp = projectIF.computeProjectPath(cont, session, fs, false);

      Company company = TMWMUtil.getCompany(cont);
      int companyKey = company.getCompanyKey();
      // The project's cached object is evicted first so the issue types read below reflect the
      // latest saved data.
      objIF.removeCachedObject(companyKey, pp.getProjObjKey());
      List<IssueType> issueTypeList = null;
      Map processesMap = new HashMap();

      issueTypeList = marsIF.getUnarchivedProjIssueTypesWithProcessType(companyKey, pp.getProjObjKey());
      // processesMap is keyed by issue type key; e.g. types 3 and 8 give two entries, each holding
      // that type's issue process list.
      for (IssueType type : issueTypeList) {
        int issueTypeKey = type.getIssueTypeKey();
        List ls = marsIF.getIssueProcesses(pp.getProjObjKey(), issueTypeKey);
        processesMap.put(issueTypeKey, ls);
      }

      cont.put("issueTypeList", issueTypeList);
      cont.put("processesMap", processesMap);
      
      TMWMUtil.setFormSetting(cont,fs);
      TMWMUtil.setDisplay(cont, null, "p_work_flow", "p_define_steps");
    }
  
    /**
     * Creates state definitions for the session uda set in one of three modes: copy them from a
     * task UDA when taskUdas is set, create a new list when isNew is Y, or append to the existing
     * list when isAdd is Y. With none of these, it only shows the done page.
     */
    private void defineSteps(WebContext cont)
      throws ServerException, SkipTemplateException {
      if (isCancel(cont)) {
        rm.forwardRequest(cont, "p_state_transitions");
        return;
      }
    FormSetting fs = new FormSetting(cont.getRequest());
    Company company = TMWMUtil.getCompany(cont);
    TMWMUtil.getUser(cont);

    ProjectPath pp = projectIF.computeProjectPath(cont, session, fs, false);
    Project project = pp.getProject();
    int projObjKey = project.getProjObjKey();

    int uda_set = getUdaSetFromSession(cont, fs);
    boolean isEmp = false;
    String isNew = fs.getValue("isNew");
    String isAdd = fs.getValue("isAdd");
    String UdaRefNo = fs.getValue("taskUdas");
    String chooseOne = fs.getValue("chooseOne");
    cont.put("projKey", projObjKey);
      // taskUdas takes priority over the other modes; UDAtoStateDef receives the raw reference
      // string and the uda set.
      if (!(UdaRefNo.equals(""))){
      _taskFlowIF.UDAtoStateDef(company,pp,UdaRefNo, uda_set);
    } else if (fs.getValue("isNew").equals("Y")){
      try {
        // New lists are validated and created only for the internal choice; any other chooseOne
        // value skips both and creates nothing.
        if (chooseOne.equals("internal")) {
          // Names steps_name1 to steps_name10 must be filled without gaps: a blank name followed
          // by a filled one fails, e.g. A, blank, C stops at the second field. The check on i + 1
          // also reads steps_name11.
          for (int i = 1; i <= 10; i++) {
            if (fs.getValue("steps_name" + i).trim().equals("") &&
                !fs.getValue("steps_name" + String.valueOf(i + 1)).trim().equals("")) {
              throw new ValidationException("msg.validation.value_has_space");
            }
            if (!fs.getValue("steps_name" + i).trim().equals("")) isEmp = true;
          }

          // If all ten names are blank there is nothing to create, which is its own message.
          if (!isEmp) throw new ValidationException("msg.validation.atLeast_input_one_state");
          _taskFlowIF.createStateDefs(company, projObjKey, fs);
        }
      } catch (ValidationException ve) {
        // The redraw sets StateDefsSize to 1 and echoes the mode flags and uda set so
        // defineOrTransitions can show the same form again.
        cont.put("StateDefsSize", "1");
        cont.put("isNew", isNew);
        cont.put("isAdd", isAdd);
        cont.put("udaSet", uda_set);
        TMWMUtil.setValidationMessages(cont, ve.getMessages());
        TMWMUtil.setFormSetting(cont, fs);
        defineOrTransitions(cont);
        return;
      }
    } else if (fs.getValue("isAdd").equals("Y")){

        // Appending numbers the new rows after the existing states: with 3 states the new rows are
        // steps_name4 to steps_name13, and the gap check also reads steps_name14.
        List state = _taskFlowIF.loadStateDefs(projObjKey,uda_set);
        int stateDefSize = state.size() + 1;
      try {
            for (int i = stateDefSize; i < stateDefSize + 10; i++) {
              if (fs.getValue("steps_name" + i).trim().equals("") &&
                  !fs.getValue("steps_name" + (i + 1)).trim().equals("")) {
                throw new ValidationException("msg.validation.value_has_space");
              }
              // Only the first new row, steps_name at stateDefSize, sets isEmp; together with the
              // gap check, that row must be filled for any new state to be accepted.
              if (!fs.getValue("steps_name" + stateDefSize).trim().equals("")) isEmp = true;
            }

          if (!isEmp) throw new ValidationException("msg.validation.atLeast_input_one_state");
          // addStateDef receives the starting number so the new definitions continue the existing
          // sequence.
          _taskFlowIF.addStateDef(company, projObjKey, stateDefSize, fs);
      } catch (ValidationException ve){
            cont.put("StateDefsSize", "1");
            cont.put("isNew", isNew);
            cont.put("isAdd", isAdd);
            TMWMUtil.setValidationMessages(cont,ve.getMessages());
            TMWMUtil.setFormSetting(cont, fs);
            defineOrTransitions(cont);
            return;
           }
    }
         TMWMUtil.setDoneMessage(cont, "msg.done.new_general");
         TMWMUtil.setDoneButton(cont, 1, "button.continue", "p_work_flow", null, null);
         TMWMUtil.setDisplay(cont, null, "p_work_flow", null);
    }

    /**
     * Method used to set display view for activity definition.
     *
     * @param cont context object
     * @exception ServerException error occurred
     */
    private void updateSteps(WebContext cont) throws ServerException
    {
      //get Company
      Company company = TMWMUtil.getCompany(cont);

      //get User
      User user = TMWMUtil.getUser(cont);

      // FormSetting object.
      FormSetting fs = new FormSetting(cont.getRequest());

      //1 role required - workflow_admin
      if (!user.isAdmin() && !user.hasRole("workflow_admin")) {
        // Only company administrators or holders of the workflow_admin role may define states.
        throw new AccessViolationServerException("user " + user.getUserID() + " cannot define states ");
      }

      // Step1Key 0 means no state is selected yet; process_key must be present and non-zero or the
      // request is rejected as an invalid parameter.
      int state1Key = fs.getInt("Step1Key", 0);
      int processKey = fs.getInt("process_key", 0);
      int stateType = fs.getInt("stateType", 0);
      if(processKey == 0) {
        throw new InvalidParameterServerException("invalid processKey " + fs.getValue("process_key"));
      }

      //data setup
      com.fenmetia.tm.data.Process process = _taskFlowIF.loadProcess(company.getCompanyKey(), processKey);
      // One pass over the process states fills several outputs: every other state with a
      // definition becomes a candidate next step, those not flagged conditional also become
      // candidates for conditional rows, each state records whether it has an owner assignment,
      // and the selected state contributes its definition, conditions and transitions.
      List<State> stateList=process.getStates();
      List<StateDef> stateDefList=new ArrayList<>();
      List<StateDef> stateDefListForCond=new ArrayList<>();
      StateDef stateDef=null;
      List<AuthToCondition> authToConditionList=new ArrayList<>();
      List<StateTransition> stateTransitionList=new ArrayList<>();
      List<StateTransitionCond> stateTransitionCondList=new ArrayList<>();
      Map<Integer, Boolean> hasOwnerAssignments = new HashMap<>();
      if(null != stateList) {
        for(State childState:stateList) {
          if(state1Key != childState.getStateKey() && childState.getStateDef() != null) {
            if(!childState.getStateDef().getIsConditionalStateFlag().equals("Y")){
              stateDefListForCond.add(childState.getStateDef());
            }
            stateDefList.add(childState.getStateDef());
          }

          // True when any authorization condition has role L; an empty list reduces to FALSE and a
          // null list short-circuits to false.
          boolean hasOwnerAssignment = childState.getAuthToConds() != null &&
              childState.getAuthToConds().stream()
                  .map(a -> "L".equals(a.getAuthRole())).reduce(Boolean.FALSE, (a, b) -> a || b);
          hasOwnerAssignments.put(childState.getStateKey(), hasOwnerAssignment);
          
          if(state1Key == childState.getStateKey()) {
            stateDef=childState.getStateDef();
            authToConditionList=childState.getAuthToConds();
            stateTransitionList=childState.getStateTrans();
            stateTransitionCondList=childState.getStateTransCond();
          }
        }
      }

      try {
        // A selected state in a process with no other defined state has nowhere to go, so the page
        // switches to the process overview with the no-transition message.
        if(state1Key > 0 && stateDefList.size() == 0) {
          throw new ValidationException();
        }
      } catch(ValidationException ve) {
        // processKey goes into the context because viewProcessStatesAndTransitions reads it there
        // before looking at the form; the message is attached after that view has filled the
        // context.
        cont.put("processKey", processKey);
        viewProcessStatesAndTransitions(cont);
        ve.addMessage("msg.validation.pteam_no_transition");
        TMWMUtil.setValidationMessages(cont, ve.getMessages());
        return;
      }

      int due = 0;
      // An explicit tranType means the user is switching the transition type, so stored values are
      // not loaded and changeType is set; otherwise the selected state's due time and stored type
      // are used.
      String tranType = fs.getValue("tranType", "");
      if(stateDef != null && tranType.isEmpty()) {
        due = stateDef.getDue();
        tranType = stateDef.getStateType();
        // doQuery marks a redraw whose form must keep the submitted values, so the stored
        // definition is copied into the form only when the request lacks it.
        if(!fs.containsKey("doQuery")) {
          stateDef.toFormSetting(fs);
        }
      }
      else {
        cont.put("changeType", true);
      }

      // isLdap is any context value whose text is Y, ignoring case; a missing value turns into the
      // string null and counts as false.
      boolean isLdap = "Y".equalsIgnoreCase(String.valueOf((Object) cont.get("isLdap")));
      OBSRoot obsRoot = resourceIF.getOBSTree(company.getCompanyKey(), 0,isLdap);

      //loop through to get OBS Tiers
      int obsTier = 0;
      // obsTier is the deepest organization level plus one: levels 0, 1 and 3 give 4, and a tree
      // without organization nodes gives 1.
      for(Iterator itt=obsRoot.getAllOrganizationNodes().iterator(); itt.hasNext();) {
        TreeNode node=(TreeNode)itt.next();
        if(node.getTreeLevel()>obsTier) {
          obsTier=node.getTreeLevel();
        }
      }
      obsTier++;

      cont.put("process", process);
      // appliedForDoc is Y only when the process applies-for flag is exactly D.
      cont.put("appliedForDoc", "D".equals(process.getIsAppliedForFlag()) ? "Y" : "N");
      cont.put("obsRoot", obsRoot);
      cont.put("obsTier", obsTier);
      cont.put("stateDef", stateDef);
      cont.put("hasOwnerAssignments", hasOwnerAssignments);

      //add preassigned User Display
      _taskFlowIF.appendAuthToConditionPreassignedUserDisplay(company, authToConditionList);

      // The list given to the template has already been enriched in place by
      // appendAuthToConditionPreassignedUserDisplay.
      cont.put("authToConditionList", authToConditionList);
      // external must be the exact string true to enable the external-process parts of the form.
      cont.put("externalProcessEnabled", fs.getValue("external").equals("true"));
      cont.put("Step1Key", state1Key);
      cont.put("stateTransitionList", stateTransitionList);
      cont.put("stateTransitionCondList", stateTransitionCondList);
      cont.put("stateDefList", stateDefList);
      cont.put("stateDefListForCond", stateDefListForCond);
      cont.put("Due", due);
      cont.put("stateType", stateType);
      cont.put("tranType", tranType);

      //fill the prefilled values;
      TMWMUtil.setFormSetting(cont, fs);

      //display
      TMWMUtil.setDisplay(cont, null, "admin", "p_define_actions");
    }

    /**
     * Method used to update step definition power.
     */
    private void doUpdateSteps(WebContext cont)
      throws ServerException, SkipTemplateException {
      //get Company
      Company company = TMWMUtil.getCompany(cont);

      //get User
      User user = TMWMUtil.getUser(cont);

      //CtuResourceBundle
      CtuResourceBundle rb = user.getResourceBundle();

      // FormSetting object.
      FormSetting fs = new FormSetting(cont.getRequest());

      //check Cancel
      if (isCancel(cont)) {

        // Cancel goes to p_state_transitions before validation or any change.
        rm.forwardRequest(cont, "p_state_transitions");
        return;
      }

      // Saves the action form for one state: validates, replaces the state's transitions for
      // internal processes, then updates the state definition and its authorization conditions,
      // and returns to the process overview.
      int step1Key = fs.getInt("Step1Key", 0);
      int processKey = fs.getInt("process_key", 0);
      
      //validations

      try {
        validateUpdateSteps(company, rb, fs, processKey, step1Key);

      } catch (ValidationException ve) {
        // updateSteps rebuilds the page data from the request; doQuery is then set so the stored
        // definition does not overwrite the input, and this submitted form setting replaces the
        // one updateSteps stored.
        updateSteps(cont);
        fs.putString("doQuery", "");
        TMWMUtil.setValidationMessages(cont, ve.getMessages());
        TMWMUtil.setFormSetting(cont, fs);
        TMWMUtil.setDisplay(cont, null, "admin", "p_define_actions");
        return;
      }

      com.fenmetia.tm.data.Process process=_taskFlowIF.loadProcess(company.getCompanyKey(), processKey);

      int stateTranKeyForPass = 0;		// State transition used for Pass.
      int stateTranKeyForReject = 0;	// State transition used for Reject.
      // External processes keep their transitions; only internal ones have theirs deleted and
      // rebuilt from the form rows.
      if(!process.isExternalProcess()){
        //delete current transitions for update.
        _taskFlowIF.deleteStateTransitions(company.getCompanyKey(), processKey,
          step1Key);

        // With executor U or the multi-decision flag Y, the first two rows default to directions F
        // and B when left blank.
        boolean isAuthSignUp =
          fs.getValue("select_executor").equals("U") ||
            fs.getValue("is_multi_decision_flag", "N").equals("Y");

        // create the State Transitions
        for(int countI = 1; fs.containsKey("next_step" + countI); countI++) {
          // updateKey defaults to -1 when the field does not parse, which makes the row create
          // nothing.
          int updateKey = fs.getInt("next_step" + countI, -1);
          String action = fs.getValue("action" + countI).trim();
          String directionFlag = fs.getValue("directionFlag"+countI);

          if(isAuthSignUp) {
            if(countI == 1) {
              // next1 -- next step is "forward" linked, the default value is "F".
              if(directionFlag.length() == 0) {
                directionFlag = "F";
              }
            }
            else if(countI == 2){
              // next2 -- next step is "backward" linked, the default value is "B".
              if(directionFlag.length() == 0) {
                directionFlag = "B";
              }
            }
          }

          // A row with target -1 creates nothing. The created transition's key becomes the pass
          // key for direction F and the reject key for B; a later row with the same direction
          // overwrites an earlier one, and other directions set neither.
          if(updateKey != -1){
            if(action.length() == 0 ){

              // no action given: use the name of the next step
              State state2 = process.getState(updateKey);
              // An empty action takes the target state's name, e.g. a row to a state named Review
              // becomes action Review; without a target definition the action stays empty.
              if(state2 != null && state2.getStateDef() != null){

                action = state2.getStateDef().getStateName();
              }
            }

            // keep the stateTransitionKey for the Pass/Reject update below
            int stateTransitionKey = _taskFlowIF.createStateTransition(company.getCompanyKey(),
              processKey, step1Key, updateKey, action, directionFlag, "");
            //set State Transition Key for Pass/Reject.
            if(directionFlag.equals("F")) {
              // Pass
              stateTranKeyForPass = stateTransitionKey;
            } else if(directionFlag.equals("B")) {
              // Reject
              stateTranKeyForReject = stateTransitionKey;
            }
          }
        }
      }

      // With no selected state there is no definition to update, so only the transitions above are
      // saved.
      if(step1Key != 0){
        // record permission to set permission of doc version.
        if(process.isAppliedForDoc()) {
          // For document processes the numbered permission fields are folded into one bit mask
          // before the update; see computePermission.
          fs.put("permission", computePermission(fs));
        }

        // add auth to condition for necessary edit action info.
        _taskFlowIF.updateStateDefAndAuthToCondition(company.getCompanyKey(), processKey, step1Key, fs,
          stateTranKeyForPass, stateTranKeyForReject, process.isAppliedForDoc());
      }

      //confirmation message
      TMWMUtil.setDoneMessage(cont, "msg.done.setting_common_transitions");
      // The continue button returns to the overview of the same process by its key.
      TMWMUtil.setDoneButton(cont, 1, "button.continue", 
        "process_view_states_and_transitions", "processKey", "" + process.getProcessKey());
      TMWMUtil.setDisplay(cont, null, "admin", null);
    }
	/**
	 * Logger
	 */
	private Logger LOG = LoggerFactory.getLogger(getClass());
	
	@Autowired
	private DocIF docIF = null;
	
	/**
	 * Saves a conditional state: the same validation as doUpdateSteps with the conditional checks
	 * turned on, then rebuilds the conditional transitions row by row and records the default
	 * transition.
	 */
	private void doUpdateConditionalSteps(WebContext cont)
			throws ServerException, SkipTemplateException {
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		CtuResourceBundle rb = user.getResourceBundle();
		FormSetting fs = new FormSetting(cont.getRequest());
		// Cancel is checked after company, user and form are read but before validation or any
		// change.
		if (this.isCancel(cont)) {
			rm.forwardRequest(cont, "p_state_transitions");
			return;
		}
		int processKey = fs.getInt("process_key", 0);
		int step1Key = fs.getInt("Step1Key", 0);
		String type = fs.getValue("tranType");
		int defaultStateKey = fs.getInt("next_step_default", 0);
		try {
			// cond_step Y switches on the per-row argument checks in validateUpdateSteps.
			fs.putString("cond_step", "Y");
			this.validateUpdateSteps(company,rb,fs,processKey,step1Key);
		}catch(ValidationException ve) {
			// The redraw restores the submitted type, marks the page as a validation redraw,
			// forces state type 3 and resets the default step to -1 for the template.
			updateSteps(cont);
			cont.put("tranType", type);
			cont.put("validation", true);
			cont.put("stateType", 3);
			cont.put("next_step_default", -1);
			TMWMUtil.setValidationMessages(cont, ve.getMessages());
			TMWMUtil.setFormSetting(cont, fs);
			TMWMUtil.setDisplay(cont, null, "admin", "p_define_actions");
			return;
		}
		com.fenmetia.tm.data.Process process= _taskFlowIF.loadProcess(company.getCompanyKey(),processKey);
		int stateTranKeyForPass = 0;
		int stateTranKeyForReject = 0;
		if(!process.isExternalProcess()) {
			_taskFlowIF.deleteStateTransitionCond(company.getCompanyKey(),processKey,step1Key);
			// Each row carries two operator codes, three arguments and a target; the old
			// conditional transitions were deleted just before, so the form must resend every row
			// it wants kept.
			for (int countI = 1; fs.containsKey("next_step" + countI); countI++) {
				String directionFlag = fs.getValue("directionFlag" + countI);
				int mathSymbol1 = fs.getInt("math_symbol1_" + countI, 0);
				int mathSymbol2 = fs.getInt("math_symbol2_" + countI, 0);
				String arg1 = fs.getValue("arg1_" + countI, "");
				String arg2 = fs.getValue("arg2_" + countI, "");
				String arg3 = fs.getValue("arg3_" + countI, "");
				// A missing next_step defaults to 0 and is still saved; only an explicit -1 skips
				// the row.
				int nextStepKey = fs.getInt("next_step" + countI, 0);
				if (nextStepKey != -1) {
					// An empty third argument takes the target state's name, like the action text
					// of plain transitions.
					if(arg3.length() == 0) {
						State state2 = process.getState(nextStepKey);
						if(state2!=null && state2.getStateDef() != null) arg3= state2.getStateDef().getStateName();
					}
					int stateTransitionKey = _taskFlowIF.createStateTransitionCond(company.getCompanyKey(), processKey, step1Key, type,
							mathSymbol1, mathSymbol2, arg1, arg2, arg3, nextStepKey, "N");
					// Pass and reject keys are chosen by direction as in doUpdateSteps; the last
					// matching row wins.
					if(directionFlag.equals("F")) {
						stateTranKeyForPass = stateTransitionKey;
					}else if(directionFlag.equals("B")) {
						stateTranKeyForReject = stateTransitionKey;
					}
				}
			}
		}
		// The default transition is written unless next_step_default is -1; an absent field reads
		// as 0 and still enters this block.
		if (defaultStateKey != -1) {
			StateDef stateDef =   _taskFlowIF.loadStateDef(company.getCompanyKey(),processKey,step1Key);
			String oldStateType = stateDef.getStateType();
			// Changing the transition type drops the state's old condition definition before the
			// new default is stored.
			if(!(oldStateType.equals(type))) {
				_taskFlowIF.deleteStateCondDef(company.getCompanyKey(),step1Key);
			}
			_taskFlowIF.updateStateDefaultTransition(company.getCompanyKey(),processKey,step1Key,type,defaultStateKey);
			// The default is stored as another conditional transition with -1 placeholders for
			// both operators and all arguments and a last flag of Y, where the regular rows pass
			// N.
			_taskFlowIF.createStateTransitionCond(company.getCompanyKey(),processKey,step1Key,type,-1,-1,"-1","-1","-1",
					defaultStateKey,"Y");
		}
		TMWMUtil.setDoneMessage(cont, "msg.done.setting_common_transitions");
		TMWMUtil.setDoneButton(cont, 1, "button.continue",
				"process_view_states_and_transitions", "processKey",
				"" + process.getProcessKey());
		TMWMUtil.setDisplay(cont, null, "admin", null);
	}

	/**
	 * 转换责任者
	 */
	private void translateTaskOwner(WebContext cont)throws ServerException,SkipTemplateException {
		// Converts object owners for the session uda set through toConverOwner, then evicts every
		// topic of the project from the object cache.
		Company company = TMWMUtil.getCompany(cont);
		TMWMUtil.getUser(cont);	
		FormSetting fs = new FormSetting(cont.getRequest());
		ProjectPath pp = projectIF.computeProjectPath(cont, session, fs, false);
		// Cancel does not forward: it shows a done message and continue button like a success, and
		// the cache eviction below still runs.
		if(this.isCancel(cont)){
			TMWMUtil.setDoneMessage(cont, "msg.done.setting_transitions");
			TMWMUtil.setDoneButton(cont, 1, "button.continue",
					 "p_work_flow");
			TMWMUtil.setDisplay(cont, null, "p_work_flow", null);
		}else{
			try {
				fs.getValue("Step1Key");
				int uda_set = getUdaSetFromSession(cont, fs);
				_taskFlowIF.toConverOwner(fs,company,pp.getProject(),uda_set);
			}catch(ServerException ve) {
				ve.printStackTrace();
				LOG.warn("translateTaskOwner........:"+ve);
				TMWMUtil.setFormSetting(cont, fs);
				return;
			}
			TMWMUtil.setDoneMessage(cont, "msg.done.conver_owner");
			TMWMUtil.setDoneButton(cont, 1, "button.continue",
					"p_state_transitions");
			TMWMUtil.setDisplay(cont, null, "p_work_flow", null);
		}
		// Every topic object of the project is dropped from the cache by key, so later pages read
		// the converted owners afresh.
		List topics = pp.getProject().getTopics();
		int nCompanyKey = company.getCompanyKey();
		for(int i=0;i< topics.size();i++){
			TopicBase tb = (TopicBase)topics.get(i);
			objIF.removeCachedObject(nCompanyKey, tb.getTopicObjKey());	
		}
	}

	/**
	 * Collects every problem with the action form into one ValidationException, marking the
	 * offending fields, and throws it at the end if any message was added; nothing is saved here.
	 */
	private void validateUpdateSteps(Company company, CtuResourceBundle rb, FormSetting fs, int processKey, int state1Key) throws ServerException, ValidationException{
		
		ValidationException ve = new ValidationException();
		
		String authTypeStr = fs.getValue("select_executor");
		// Executor type P lists roles per row in three parallel comma lists, roles, organization
		// keys and organization roles, matched by position; split with -1 keeps trailing empty
		// entries, so e.g. H followed by a comma gives two rows.
		if(authTypeStr.equals("P")) {
			String[] defineStepsAuthersList = fs.getValue("define_steps_authers").split(",",-1);
			String[] orgKeyList = fs.getValue("org_key").split(",",-1);
			String[] defineStepsOrgAuthersList = fs.getValue("define_steps_org_authers").split(",",-1);
			int preassignedCount = 0;
			int processExecutorAssignCount = 0;
			Integer lastRoleIndex = null;
			try {
				for (int i = 0; i < defineStepsAuthersList.length; i++) {
					if (!defineStepsAuthersList[i].trim().isEmpty()) {
						lastRoleIndex = i;
					}
					// A row with an organization key of 0 or more must also name an organization
					// role; that throw, and an index past the end of a shorter list, both land in
					// the catch below.
					int orgKey = StringUtil.parseInteger(orgKeyList[i].trim(), -1);
					if (orgKey >= 0) {
						lastRoleIndex = i;
						if (defineStepsOrgAuthersList[i].trim().isEmpty()) {
							throw new Exception();
						}
					}
					
					if ("H".equals(defineStepsAuthersList[i])) preassignedCount++;
					else if ("L".equals(defineStepsAuthersList[i])) processExecutorAssignCount++;
				}
			} catch (Exception e) {
				// The catch marks the container of the last row that had a role or organization,
				// which is the row being checked when the failure happened.
				ve.addMessage("msg.validation.please_org_role");
				fs.markLabel("decision_signer_container_" + lastRoleIndex);
				fs.markLabel("executer");
			}
			// lastRoleIndex stays null when no row had either a role or an organization key, which
			// is its own message.
			if(lastRoleIndex == null) {
				ve.addMessage("msg.validation.please_select_role");
				fs.markLabel("define_steps_authers");
				fs.markLabel("executer");
			}
			// Preassigned H and process executor L may each appear at most once, and L must be the
			// only row; e.g. roles L,H fail the last rule because there are two rows.
			if (preassignedCount > 0 && preassignedCount != 1) ve.addMessage("msg.error.process.only_allow_one_preasssigned_users");
			if (processExecutorAssignCount > 0 && processExecutorAssignCount != 1) ve.addMessage("msg.error.process.only_allow_one_process_executor");
			if (processExecutorAssignCount > 0 && defineStepsAuthersList.length != 1) ve.addMessage("msg.error.process.only_allow_process_executor_or_others");
			
			// A single preassigned row needs the first preassigned-user field the service finds in
			// the form to be non-blank.
			if (preassignedCount == 1) {
				List<String> keys = _taskFlowIF.getPreAssignUserKeysFromFormSetting(fs);
				if (keys.size() == 0 || fs.getValue(keys.get(0)).trim().isEmpty()) ve.addMessage("wm.label.process.select_process_executor");  
			}
			// A process executor may not be chosen for a state entered from a multi-decision state
			// or through a conditional transition; the message is added once per such incoming
			// multi-decision transition, and once for conditional ones only if none was added yet.
			if (processExecutorAssignCount == 1) {
				// Collectors.toMap throws IllegalStateException on duplicate keys, so state keys
				// within the process must be unique here.
				Map<Integer,StateDef> currentProcessStates = _taskFlowIF.loadStateDefs(company.getCompanyKey(), processKey).stream().collect(Collectors.toMap(StateDef::getStateKey, Function.identity()));
				List<StateTransition> transitions = _taskFlowIF.loadStateTransitionsFromState2(company.getCompanyKey(), processKey, state1Key);
				List<StateTransitionCond> condTransition = _taskFlowIF.loadStateTransitionCondFromState2(company.getCompanyKey(), processKey,state1Key);
				boolean added = false;
				for (StateTransition t : transitions) {
					if (currentProcessStates.containsKey(t.getState1Key())) {
						StateDef stateDef = currentProcessStates.get(t.getState1Key());
						if(stateDef.isMultiDecision()) {
							added = true;
							ve.addMessage("msg.error.process.cannot_set_process_executor_select");
						}
					}
				}
				if(condTransition.size() > 0 && !added) {
					ve.addMessage("msg.error.process.cannot_set_process_executor_select");
				}

			}
		}
		// Row checks: actions must be unique, an action needs a next step, and any row without a
		// next step clears isSetAgreeAndRefuse; e.g. Approve in two rows sets actionRepeat.
		List actionList = new ArrayList();
		boolean actionRepeat = false;
		boolean nextStateNoInput=false;
		boolean isSetAgreeAndRefuse = true;
		boolean isConditionCorrect = true;
		boolean isDefaultStepCorrect =true;
		for (int countI = 1; fs.containsKey("next_step" + countI); countI++) {
			boolean arg3NoInput = false;
			boolean mathSymbol2NoInput =false;
			boolean mathSymbol1NoInput = false;
			boolean arg2NoInput = false;
			boolean arg3CorrectFormat = true;
			boolean containCondState = false;
			boolean defaultStateNoInput = false;
			int updateKey = fs.getInt("next_step" + countI, -1);
			String action = fs.getValue("action" + countI).trim();
			if(actionList.contains(action)) {
				actionRepeat = true;
			}			
			if(action.length() > 0 && updateKey == -1) nextStateNoInput= true;//表示状态的动作有填写，但是下一个状态没有选择
			if(action.length() >0) actionList.add(action);
			if(updateKey ==-1) isSetAgreeAndRefuse = false;
			// A conditional row counts as filled when arg3, either operator, arg2 or the target is
			// set; arg2 defaults to -1 and must parse as an int, or NumberFormatException escapes.
			if(fs.getValue("cond_step", "N").equals("Y")) {
				String typeKey = fs.getValue( "tranType", "");
				String arg3 = fs.getValue( "arg3_" + countI, "").trim();
				int mathSymbol2 = fs.getInt( "math_symbol2_" + countI, -1);
				int mathSymbol1 = fs.getInt( "math_symbol1_" + countI, -1);
				String arg2 = fs.getValue( "arg2_" + countI, "-1");
				int defaultStateKey = fs.getInt( "next_step_default", -1);		
				if (arg3.length() >0 || mathSymbol1 != -1 || mathSymbol2 != -1 || Integer.parseInt(arg2) != -1 || updateKey != -1 ) {
					if(updateKey == -1) {
						fs.markLabel("next_step" + countI);
						nextStateNoInput = true;	
					}
					containCondState = true;
					if (arg3.length() == 0) {
						arg3NoInput = true;
					}
					if (mathSymbol2 == -1) {
						mathSymbol2NoInput= true;
					}
					// Type V: operator 1 and arg2 must be set together, and arg3 must parse as a
					// double, e.g. 12.5 passes and abc fails.
					if (typeKey.equals("V")) {
						if (mathSymbol1 != -1 && Integer.parseInt(arg2)==-1) {
							arg2NoInput= true;
						}
						if (mathSymbol1 == -1 && Integer.parseInt(arg2)!=-1) {
							mathSymbol1NoInput= true;
						}
						try {
							if (!arg3NoInput) {
								Double.parseDouble(arg3);	
							}
						} catch(NumberFormatException nfe) {	
							arg3CorrectFormat = false;		
						}
					}
					// Type D needs both operator 1 and arg2, and arg3 must parse as an int.
					if (typeKey.equals("D")) {
						if (mathSymbol1 == -1) {
							mathSymbol1NoInput= true;
						}
						if (Integer.parseInt(arg2)==-1) {
							arg2NoInput= true;
						}
						try {
							if(!arg3NoInput) {
								Integer.parseInt(arg3);
							}
						} catch(NumberFormatException nfe) {
							arg3CorrectFormat = false;
						}
					}
					if (!typeKey.equals("O")) {
						
					}
				}
				// The default-step check sits inside the row loop, so a missing default is flagged
				// on every row of a conditional state.
				if(defaultStateKey == -1) {//表示默认转移没有选择
					defaultStateNoInput = true;
				}
				
			}
			// The flags collected for the row become field marks and clear isConditionCorrect; a
			// single summary message is added after the loop.
			if(fs.getValue("cond_step", "N").equals("Y")) {
				if (arg3NoInput) {
					isConditionCorrect =false;
					fs.markLabel("action_cond");
					fs.markLabel("arg3_" + countI);
				}
				if (!arg3CorrectFormat) {
					isConditionCorrect =false;
					fs.markLabel("action_cond");
					fs.markLabel("arg3_" + countI);
				}
				if (mathSymbol2NoInput) {
					isConditionCorrect =false;
					fs.markLabel("action_cond");
					fs.markLabel("math_symbol2_" + countI);
				}
				if (mathSymbol1NoInput) {
					isConditionCorrect =false;
					fs.markLabel("action_cond");
					fs.markLabel("math_symbol1_" + countI);
				}
				if (arg2NoInput) {
					isConditionCorrect =false;
					fs.markLabel("action_cond");
					fs.markLabel("arg2_" + countI);
				}
				if (defaultStateNoInput) {
					isDefaultStepCorrect = false;
					fs.markLabel("next_step");
					fs.markLabel("default_state");
				}
			}
		}
		if (actionRepeat) {
			ve.addMessage("msg.validation.action_repeat");
			fs.markLabel("action");	
		}
		// Executor U needs every row to have a next step; other executors only need one for rows
		// whose action is filled.
		if(authTypeStr.equals("U")) {
			if(!isSetAgreeAndRefuse) {
				ve.addMessage("msg.validation.agree_and_refuse_action_must_input");
				fs.markLabel("next_step");
			}
		}else {
			
			if(nextStateNoInput) {//表示状态的动作有填写，但是下一个状态没有选择
				ve.addMessage("msg.validation.next_state_not_input");
				fs.markLabel("next_step");
			}

		}
		// Day accepts 0 to 2147483647 and Hour 0 to 24, and each is checked only when its field is
		// non-empty.
		if (fs.getValue("Day") .length()>0) {
			BasicValidation.validateIntRange(fs, "Day", rb.getString("wm.label.time_day"), false, "2147483647", "0", ve);
				
		}	
		if (fs.getValue("Hour").length()>0) {		
			BasicValidation.validateIntRange(fs, "Hour", rb.getString("wm.label.time_hour"), false, "24", "0", ve);
		}
		if(fs.getValue("cond_step","N").equals("Y")) {
			if(!isConditionCorrect) {
				ve.addMessage("msg.validation.condition_incorrect");
			}
		}
		// A missing default adds the next-state message only when nextStateNoInput is false.
		if(!isDefaultStepCorrect) {
			if(!nextStateNoInput) {
				ve.addMessage("msg.validation.next_state_not_input");
			}
		}
		if(ve.hasMessage())  throw ve;
	}
	
	/**
	 * Deletes one sub team by delProjSubTeamKey after a manage check; a missing key or a key not
	 * found in the project is an invalid-parameter error, not a form message.
	 */
	private void deleteSubTeam(WebContext cont)
			throws ServerException, SkipTemplateException {
		Company company = TMWMUtil.getCompany(cont);
		TMWMUtil.getDomain(cont);
		User user = TMWMUtil.getUser(cont);
		FormSetting fs = new FormSetting(cont.getRequest());
		ProjectPath pp = projectIF.computeProjectPath(cont, session, fs, false);
		if (!pp.canManage()) {
			throw new AccessViolationServerException(
					new StringBuffer("user ").append(user.getUserKey())
							.append(" cannot do delete project team")
							.append(pp.getProjObjKey()).toString());
		}
		int delProjSubTeamKey = fs.getInt("delProjSubTeamKey", -1);
		if (delProjSubTeamKey == -1) {
			throw new InvalidParameterServerException(
					"missing delProjSubTeam Key !");
		}
		ProjSubTeamBase oldProjSubTeam = pp.getProject()
				.getProjSubTeam(delProjSubTeamKey);
		if (oldProjSubTeam == null) {
			throw new InvalidParameterServerException(
					"missing oldProjSubTeam !");
		}
		_taskFlowIF.deleteProjSubTeam(company, user, oldProjSubTeam);
		projectIF.removeCachedProject(company.getCompanyKey(),
				pp.getProjObjKey());
		TMWMUtil.setDoneMessage(cont, "msg.done.del_project_sub_team");
		TMWMUtil.setDoneButton(cont, 1, "button.continue",
				"p_view_team", null, null);
		TMWMUtil.setDisplay(cont, null, "p_view_team", null);
	}
	
	/**
	 * Resolves the uda set for workflow pages: a uda_set form value is saved in the session under
	 * the project key plus CMD_WORK_FLOW_UdaSet, then the session value is read back and parsed,
	 * falling back to 0. E.g. a request with uda_set 3 stores 3, and later requests without it
	 * also get 3.
	 */
	private int getUdaSetFromSession(WebContext cont, FormSetting fs)
			throws ServerException {
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		ProjectPath pp = projectIF.computeProjectPath(cont, session, fs, false);
		int uda_set = 0;
		if (fs.containsKey("uda_set"))
			session.setAttribute(cont, company.getDomainId(), pp.getProjObjKey() + "CMD_WORK_FLOW_UdaSet", fs.getValue("uda_set"));
		String strUdaSet = (String) session.getAttribute(cont,
				company.getDomainId(), (new StringBuilder())
						.append(pp.getProjObjKey()).append("CMD_WORK_FLOW_UdaSet")
						.toString());
		// A non-numeric stored value is ignored and leaves 0.
		if (strUdaSet != null)
			try {
				uda_set = Integer.parseInt(strUdaSet);
			} catch (NumberFormatException e) {
			}
		// The value goes to the context as both a String and an Integer and back into the form, so
		// templates and later reads of the form agree.
		cont.put("SelectedUdaSet", Integer.toString(uda_set));
		cont.put("nSelectedUdaSet", Integer.valueOf(uda_set));
		fs.put("uda_set", Integer.toString(uda_set));
		// Every caller also gets the project's rule list as RulesInfoList, loaded again on each
		// call.
		List rulesInfoList = triggerIF.getProjectsRuleInfo(pp.getProject(),
				company, true, true,
				user.getResourceBundle());
		cont.put("RulesInfoList", rulesInfoList);
		return uda_set;
	}

	/**
	 * Folds the form fields named 0, 1, 2 and so on up to NUMBER_OF_CHOICE into one number, adding
	 * each parsed value shifted left by its index; blank or non-numeric fields add nothing. E.g.
	 * field 0 = 1, field 1 = 0, field 2 = 1 gives 1 + 0 + 4 = 5.
	 */
	private String computePermission(FormSetting fs) {
		int permission = 0;
		for (int i = 0; i < AppConstants.NUMBER_OF_CHOICE; i++) {
			String setting = fs.getValue(String.valueOf(i));
			fs.put("i", setting);
			try {
				permission += Integer.parseInt(setting) << i;
			} catch (Exception _ex) {
			}
		}

		return String.valueOf(permission);
	}

	/**
	 * Loads the document named by dkey and requires its type to equal docType, e.g. 2 for the file
	 * handlers; a mismatch is an invalid-parameter error naming the key and expected type.
	 */
	private Doc computeDoc(Company company, FormSetting fs, int docType)
			throws ServerException {
		Doc doc = computeDoc(company, fs);
		if (doc.getDocType() != docType)
			throw new InvalidParameterServerException((new StringBuilder())
					.append("wrong doc type: ").append(doc.getDocObjKey())
					.append(" is not ").append(docType).toString());
		else
			return doc;
	}

	/**
	 * Like the typed computeDoc but accepts either of two types, as the codoc handlers need 5 or
	 * 6; the error text names only the first type.
	 */
	private Doc computeCodoc(Company company, FormSetting fs, int docType,
			int subDocType) throws ServerException {
		Doc doc = computeDoc(company, fs);
		if ((doc.getDocType() != docType) && (doc.getDocType() != subDocType))
			throw new InvalidParameterServerException((new StringBuilder())
					.append("wrong doc type: ").append(doc.getDocObjKey())
					.append(" is not ").append(docType).toString());
		else
			return doc;
	}

	/**
	 * dkey must be present and non-negative and must find a document; both failures throw
	 * InvalidParameterServerException.
	 */
	private Doc computeDoc(Company company, FormSetting fs)
			throws ServerException {
		int dkey = fs.getInt("dkey", -1);
		if (dkey < 0)
			throw new InvalidParameterServerException("missing dkey ");
		Doc doc = docIF.getDoc(company, dkey);
		if (doc == null)
			throw new InvalidParameterServerException((new StringBuilder())
					.append("invalid dkey ").append(dkey).toString());
		else
			return doc;
	}

	/**
	 * Maps a uda set to a project menu tag: 2, 3, 4, 6 and 7 get their own p_view_taskN tag, and
	 * every other value, including 0, 1 and 5, gets p_view_task0.
	 */
	private String computeProjMenuTag(int udaSet) {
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
		}
		return menuTag;
	}

	/**
	 * Sends the optional email after a document or topic to-do is saved.
	 */
	@Autowired
	private NotifierIF notifierIF = null;
	/**
	 * Supplies the knowledge tree root put into the context as treeRoot or KnowledgeRoot.
	 */
	@Autowired
	private KnowledgeIF knowledgeIF;
	/**
	 * Tells the file form whether the document's PDF is treated as confidential.
	 */
	@Autowired
	private PdfWaterMarkIF pdfWaterMarkIF;

	/**
	 * Returns the menu tag kept in the session; on first use it stores and returns to_do, so later
	 * document pages keep the same menu.
	 */
	private String getMenuCache(WebContext cont)
	{
		Company company = TMWMUtil.getCompany(cont);
		String showMenu = (String) session.getAttribute(cont, company.getDomainId(),
				"menuTag");
		if (showMenu == null)
		{
			showMenu = "to_do";
			session.setAttribute(cont, company.getDomainId(), "menuTag",
					showMenu);
		}
		return showMenu;
	}

	/**
	 * Puts the latest executed process state for an object and process instance into
	 * previousProcessState for the templates.
	 */
	private void getPreviousProcessState(Company company, WebContext cont, int objKey, int objProcessInstanceKey)
			throws ServerException
	{
		TaskflowBase previousProcessState = _taskFlowIF.loadLatestExecutedProcessState(company, objKey,
				objProcessInstanceKey);
		cont.put("previousProcessState", previousProcessState);
	}

	/**
	 * Entry point for a document to-do: resolves the document to its top-level form, builds the
	 * ProjectPath, access and parent information, then dispatches to the view matching the
	 * document's type.
	 */
	private void directExpandDoc(WebContext cont) throws ServerException, SkipTemplateException
	{
		FormSetting fs = new FormSetting(cont.getRequest());
		// Copies the to-do list filters into the context so the continue links can restore them.
		dispatchToDoContextVar(cont, fs);

		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);

		Doc doc = computeDoc(company, fs);

		// A document that is neither uploaded nor a sub-doc is replaced by its parent when the
		// parent exists; otherwise it is kept as is.
		if (!doc.isUploaded() && !doc.isSubdoc())
		{
			Doc docTmp = docIF.getDoc(company, doc.getParentObjKey());
			if (docTmp != null)
			{
				// the parent may not be found
				doc = docTmp;
			}
		}
		// Climbs through sub-docs until a non-sub-doc is reached; e.g. sub-doc 30 under 20 under
		// document 10 ends at 10. A missing parent stops with a ServerException.
		while (doc.isSubdoc())
		{
			Doc doc1 = docIF.getDoc(company, doc.getParentObjKey());
			if (doc1 == null)
				throw new ServerException("subdoc has no parent " + doc.getParentObjKey());
			doc = doc1;
		}

		KnowledgeRoot kr = knowledgeIF.getKnowledgeRoot(company);
		cont.put("treeRoot", kr);
		Project proj = projectIF.getProject(company, doc.getRootObjKey());

		ValidationException ve = new ValidationException();
		String access_list_string;
		String objKey;
		String uda_set;

		ProjectPath pp = null;
		String menuTag = null;
		// A negative proj_obj_key selects the ProjectPath variant with the extra true flag and the
		// to_do menu; otherwise the path is normal and the menu pd_management.
		if (fs.getInt("proj_obj_key", 0) < 0)
		{
			// super boss operation
			pp = new ProjectPath(company, user, doc, true);
			ProjectPath.cacheProjectPath(cont, session, pp, proj.getProjBase().isDocHolder());
			menuTag = "to_do";
		} else
		{
			pp = new ProjectPath(company, user, doc);
			ProjectPath.cacheProjectPath(cont, session, pp, proj.getProjBase().isDocHolder());
			menuTag = "pd_management";
		}

		// read-only unless the to-do can be executed by this user
		boolean isReadOnlyMode = !_taskFlowIF.validateToDoExecutable(fs, company, user, proj, doc,
				menuTag != "to_do" && doc.getStateInstanceKey() == 0, false, ve);

		// validateToDoExecutable, called just above, decides read-only mode and adds its reasons
		// to the collected messages; its sixth argument is true only outside to_do for a document
		// with no state instance. The messages are shown but do not stop the page.
		if (ve.hasMessage())
		{
			TMWMUtil.setValidationMessages(cont, ve.getMessages());
		}

		ProjTeam projTeam = proj.getProjTeam();

		access_list_string = docIF.makeDocAccessListString(proj, user, doc);

		cont.put("access_list_string", access_list_string);
		cont.put("ProjTeam", projTeam);
		cont.put("ProjMembers", projTeam.getAllUserFromProjectMembers());

		// canMange and canWork default to false and take the user's project role values only when
		// the user has a role in the team.
		cont.put("canMange", false);
		cont.put("canWork", false);
		UserProjRole upr = projTeam.getUserProjRole(user.getUserKey());
		if (upr != null)
		{
			cont.put("canMange", upr.canManage());
			cont.put("canWork", upr.canWork());
		}

		// An access list of a single asterisk after trimming means everyone.
		if (doc.getAccessList().trim().equals("*"))
			cont.put("access_list_all", "Y");
		else
			cont.put("access_list_all", "N");

		//load parent topic & task 
		TopicBase _parentTopic;
		TaskBase _parentTask;

		objKey = Integer.toString(doc.getParentObjKey());
		uda_set = "0";

		ObjIF objIF1 = objIF;
		int parentKey = doc.getParentObjKey();

		// The parent is classified by getObjType: 2 is handled as a topic and 3 as a task; 1 sets
		// both parent flags to N, and other values set neither.
		Object _parent = objIF1.getObject(company, parentKey);

		int parentType = ObjIFImpl.getObjType(_parent);

		if (parentType == 1)
		{
			cont.put("hasTopicParent", "N");
			cont.put("hasTaskParent", "N");
		} else if (parentType == 2)
		{
			cont.put("hasTopicParent", "Y");
			cont.put("hasTaskParent", "N");
			_parentTopic = ((Topic) _parent).getTopicBase();

			cont.put("TopicBaseObject", _parentTopic);
		} else if (parentType == 3)
		{
			_parentTask = ((Task) _parent).getTaskBase();
			cont.put("hasTaskParent", "Y");
			cont.put("TaskBaseObject", _parentTask);
			// From a task parent the loop climbs: each further task replaces TaskBaseObject and a
			// topic ends the climb. E.g. a document under task C under task B under topic A ends
			// with task B and topic A.
			do
			{
				parentKey = _parentTask.getParentObjKey();
				Object parent2 = objIF1.getObject(company, parentKey);
				if (parent2 == null)
					break;
				int parentType2 = ObjIFImpl.getObjType(parent2);
				if (parentType2 == 1)
				{
					break;
				} else if (parentType2 == 2)
				{
					TopicBase parentTopic2 = ((Topic) parent2).getTopicBase();
					cont.put("hasTopicParent", "Y");
					cont.put("TopicBaseObject", parentTopic2);
					break;
				} else if (parentType2 == 3)
				{
					_parentTask = ((Task) parent2).getTaskBase();
					cont.put("hasTaskParent", "Y");
					cont.put("TaskBaseObject", _parentTask);
					continue;
				} else
				{
					break;
				}
			} while (true);
		}

		cont.put("uda_set", uda_set);
		cont.put("objKey", objKey);
		// Both flags are written into the form as Y for the update templates that follow.
		fs.put("directExpandFromToDo", "Y");
		fs.put("isDirectBoss", "Y");
		TMWMUtil.setFormSetting(cont, fs);
		// The session menu is forced to to_do, so getMenuCache in the dispatched view returns it.
		session.setAttribute(cont, company.getDomainId(),
				"menuTag", "to_do");

		cont.put("Project", proj);
		cont.put("isReadOnlyMode", isReadOnlyMode);
		// showToggleView is forced on whenever the page is read-only.
		cont.put("showToggleView", fs.getValue("showToggleView").equals("true") || isReadOnlyMode);
		cont.put("Printable", fs.containsKey("prt"));
		putProcessDetermineParameters(company, doc, 6, cont, fs);

		// Type 0 goes to the notes view, 1 to href, 2 to file, 3 to folder, 4 to message and 5 to
		// codoc after loading its sub-codocs; 6 draws nothing more and any other type fails.
		switch (doc.getDocType())
		{
			case 0:
				directUpdateNotes(cont);
				break;
			case 1:
				directUpdateHref(cont);
				break;
			case 2:
				directUpdateFile(cont);
				break;
			case 3:
				directViewFolder(cont, doc);
				break;
			case 4:
				directViewMsg(cont, doc);
				break;
			case 5:
				List subCodocs = docIF.loadSubCodocs(company, doc, user, false, false, false, proj.getProjBase().isDocHolder());
				cont.put("SubDocs", subCodocs);
				directUpdateCodoc(cont);
				break;
			case 6:
				break;
			default:
				throw new InvalidParameterServerException("invalid doc type " + doc.getDocType());
		}

	}


	/**
	 * Draws the file-document update form: version options, sub-docs, authentication parameters,
	 * previous process states and the process parameters.
	 */
	private void directUpdateFile(WebContext cont)
			throws ServerException, SkipTemplateException
	{
		FormSetting fs = new FormSetting(cont.getRequest());
		dispatchToDoContextVar(cont, fs);

		if (isCancel(cont))
		{
			rm.forwardRequest(cont, "display");
			return;
		}

		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);

		Doc doc = computeDoc(company, fs, 2);
		Project project = projectIF.getProject(company, doc.getRootObjKey());

		cont.put("Project", project);

		ValidationException ve = new ValidationException();

		// An unfinished document skips current-version validation and asks the template to require
		// a file instead.
		if (!doc.isUnfinished())
		{
			docIF.validateCurrentDocVersion(company, user, project, fs, ve, doc);
		} else
		{
			cont.put("defineRequiredFile", true);
		}

		docIF.putDocVersionOptions(cont, project,
				doc.getKnowledgeTypes(),
				doc.getCurrVersion(),
				doc.getPrevVersion());

		// The document's stored values are copied into the form after the version options are set.
		doc.toFormSetting(fs);

		List<Doc> subdocs = _taskFlowIF.retriveSubDocs(doc, company);
		cont.put("SubdocList", subdocs);

		cont.put("Doc", doc);
		cont.put("uda_set", fs.getValue("uda_set"));
		cont.put("objKey", fs.getValue("objKey"));
		// DocCategory is read from the session under the project key followed by doc_category.
		cont.put("DocCategory", session.getAttribute(cont, company.getDomainId(),
				project.getProjObjKey() + "doc_category"));

		docIF.putDocAuthenticationParameters(project, cont, fs, doc, false);

		KnowledgeRoot kr = knowledgeIF.getKnowledgeRoot(company);
		cont.put("treeRoot", kr);

		// 以前のステート情報
		TaskflowBase preVersionProcessState = _taskFlowIF.loadLatestExecutedProcessStateForDocFile(company, doc);
		// preVersionProcessState holds the latest executed state for the document file, separate
		// from previousProcessState set next for the document's process instance.
		cont.put("preVersionProcessState", preVersionProcessState);

		// 以前のプロセス情報
		getPreviousProcessState(company, cont, doc.getDocObjKey(), doc.getProcessInstanceKey());

		putProcessDetermineParameters(company, doc, 6, cont, fs);

		// Version validation messages are shown but do not block the form.
		if (ve.hasMessage())
			TMWMUtil.setValidationMessages(cont, ve.getMessages());

		fs.put("isDirectUpdateFile", "Y");

		cont.put("pdfConfidential", pdfWaterMarkIF.isDocPDFConfidential(doc));

		TMWMUtil.setFormSetting(cont, fs);
		String showMenu = getMenuCache(cont);
		TMWMUtil.setDisplay(cont, null, showMenu, "pd_direct_upd_file");
	}

	/**
	 * Refuses the save when the form names a process instance that no longer loads: a null result
	 * adds the document summary followed by the already-revoked text. Keys of 0 or less skip the
	 * check, and load exceptions are swallowed, so only a null result fails.
	 */
	private void checkProcessInstanceExists(Company company, User user, Doc doc, FormSetting fs)
			throws ValidationException
	{
		CtuResourceBundle rb = user.getResourceBundle();
		ValidationException ve = new ValidationException();
		int processInstanceKey = fs.getInt("process_instance_key", 0);
		if (processInstanceKey > 0)
		{
			try
			{
				ProcessInstance p = _taskFlowIF.loadProcessInstance(company.getCompanyKey(),
						processInstanceKey);
				if (p == null)
					ve.addMessage(doc.getSummary() + " " + rb.getString("wm.label.process_already_revoked"));
			} catch (Exception e)
			{
			}
		}

		if (ve.hasMessage())
			throw ve;
	}

	/**
	 * Saves a file document from its to-do: sub-docs are refused, the process instance must still
	 * exist, the file is updated and an email is sent when asked. Validation failures rebuild the
	 * page through directExpandDoc.
	 */
	private void doDirectUpdateFile(WebContext cont)
			throws ServerException, SkipTemplateException
	{
		FormSetting fs = new FormSetting(cont.getRequest());
		dispatchToDoContextVar(cont, fs);

		if (isCancel(cont))
		{
			rm.forwardRequest(cont, "display");
			return;
		}

		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);

		Doc doc = computeDoc(company, fs, 2);
		Project project = projectIF.getProject(company, doc.getRootObjKey());

		cont.put("Project", project);

		// Sub-doc files cannot be updated here; this is a parameter error, not a form message.
		if (doc.isSubdoc())
			throw new InvalidParameterServerException("cannot update sub doc file");

		if (doc.isUnfinished())
		{
			cont.put("defineRequiredFile", true);
		}

		try
		{
			checkProcessInstanceExists(company, user, doc, fs);

			_taskFlowIF.directUpdateProjFile(project, user, company, doc, fs);

			String notify = fs.getValue("notification_flag", "N");

			// notification_flag Y emails the listed and hidden addresses with the freshly reloaded
			// document; a failure is only logged, since the update has already been saved.
			if (notify.equals("Y"))
			{
				try
				{
					String emailTo = fs.getValue("mail_to", "");
					String extraEmailTo = fs.getValue("extra_email_list", "");
					String hiddenExtraEmailTo = fs.getValue("hidden_extra_email_list", "");
					String emailSubject = fs.getValue("subject", "");
					String emailContents = fs.getValue("email_contents", "");

					Doc newDoc = docIF.getDoc(company, doc.getDocObjKey());

					notifierIF.emailDocThree(company, user, project, newDoc,
							emailTo, emailSubject, emailContents, extraEmailTo,
							3, hiddenExtraEmailTo,
							TMWMUtil.getLanguage(cont));
				} catch (Exception e)
				{
					LOG.warn("fail to send email notification for file update");
				}
			}
			String menuTag = getMenuCache(cont);
			// The continue link returns to the cached menu with the to-do filters as a query
			// string, e.g. to_do?tab=2&status=open.
			TMWMUtil.setDoneButton(cont, 1, "button.continue",
					menuTag + "?" + dispatchToDoContextVarByGetParam(fs), null, null);
			TMWMUtil.setDoneMessage(cont, "wm.msg.update_todo_success");
			TMWMUtil.setDisplay(cont, null, menuTag, null);
		} catch (ValidationException ve)
		{
			TMWMUtil.setValidationMessages(cont, ve.getMessages());
			docIF.putDocAuthenticationParameters(project, cont, fs, null, false);

			// The redraw refills sub-docs, document, tree and process parameters without touching
			// the form, then directExpandDoc recomputes the document and sends type 2 back to
			// directUpdateFile.
			List<Doc> subdocs = _taskFlowIF.retriveSubDocs(doc, company);
			cont.put("SubdocList", subdocs);

			cont.put("Doc", doc);

			KnowledgeRoot kr = knowledgeIF.getKnowledgeRoot(company);
			cont.put("treeRoot", kr);

			putProcessDetermineParameters(company, doc, 6, cont, null);
			getMenuCache(cont);
			directExpandDoc(cont);
		}
	}

	/**
	 * Folders have no update form; they are shown with the expand template and the document.
	 */
	private void directViewFolder(WebContext cont, Doc doc) throws ServerException
	{
		FormSetting fs = new FormSetting(cont.getRequest());
		dispatchToDoContextVar(cont, fs);

		cont.put("Doc", doc);

		String showMenu = getMenuCache(cont);
		TMWMUtil.setDisplay(cont, null, showMenu, "pd_direct_expand_doc");
	}

	/**
	 * Messages are shown with the same expand template as folders.
	 */
	private void directViewMsg(WebContext cont, Doc doc) throws ServerException
	{
		FormSetting fs = new FormSetting(cont.getRequest());
		dispatchToDoContextVar(cont, fs);

		cont.put("Doc", doc);

		String showMenu = getMenuCache(cont);
		TMWMUtil.setDisplay(cont, null, showMenu, "pd_direct_expand_doc");
	}

	/**
	 * Draws the link update form; the same steps as the file form, without the unfinished-document
	 * case, sub-docs and the previous-version state.
	 */
	private void directUpdateHref(WebContext cont)
			throws ServerException, SkipTemplateException
	{
		FormSetting fs = new FormSetting(cont.getRequest());
		dispatchToDoContextVar(cont, fs);

		if (isCancel(cont))
		{
			rm.forwardRequest(cont, "display");
			return;
		}

		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);

		Doc doc = computeDoc(company, fs, 1);
		Project project = projectIF.getProject(company, doc.getRootObjKey());

		cont.put("Project", project);

		ValidationException ve = new ValidationException();
		boolean bFolderPermission = true;
		docIF.getFolder(company, doc);

		docIF.validateCurrentDocVersion(company, user, project, fs, ve, doc);

		docIF.putDocVersionOptions(cont, project,
				doc.getKnowledgeTypes(),
				doc.getCurrVersion(),
				doc.getPrevVersion());

		doc.toFormSetting(fs);

		cont.put("Doc", doc);
		cont.put("uda_set", fs.getValue("uda_set"));
		cont.put("objKey", fs.getValue("objKey"));

		docIF.putDocAuthenticationParameters(project, cont, fs, doc, false);

		KnowledgeRoot kr = knowledgeIF.getKnowledgeRoot(company);
		cont.put("treeRoot", kr);

		getPreviousProcessState(company, cont, doc.getDocObjKey(), doc.getProcessInstanceKey());

		putProcessDetermineParameters(company, doc, 6, cont, fs);

		if (ve.hasMessage())
			TMWMUtil.setValidationMessages(cont, ve.getMessages());

		TMWMUtil.setFormSetting(cont, fs);
		String showMenu = getMenuCache(cont);
		TMWMUtil.setDisplay(cont, null, showMenu, "pd_direct_upd_href");
	}

	/**
	 * Saves a link document and optionally emails; a validation failure redraws the link form
	 * directly rather than through directExpandDoc.
	 */
	private void doDirectUpdateHref(WebContext cont)
			throws ServerException, SkipTemplateException
	{
		FormSetting fs = new FormSetting(cont.getRequest());
		dispatchToDoContextVar(cont, fs);

		if (isCancel(cont))
		{
			rm.forwardRequest(cont, "display");
			return;
		}

		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);

		Doc doc = computeDoc(company, fs, 1);
		Project project = projectIF.getProject(company, doc.getRootObjKey());

		cont.put("Project", project);

		try
		{
			_taskFlowIF.directUpdateProjHref(project, user, company, doc, fs);

			String notify = fs.getValue("notification_flag", "N");
			if (notify.equals("Y"))
			{
				try
				{
					String emailTo = fs.getValue("mail_to", "");
					String extraEmailTo = fs.getValue("extra_email_list", "");
					String hiddenExtraEmailTo = fs.getValue("hidden_extra_email_list", "");
					String emailSubject = fs.getValue("subject", "");
					String emailContents = fs.getValue("email_contents", "");

					Doc newDoc = docIF.getDoc(company, doc.getDocObjKey());

					notifierIF.emailDocThree(company, user, project, newDoc,
							emailTo, emailSubject, emailContents, extraEmailTo,
							3, hiddenExtraEmailTo,
							TMWMUtil.getLanguage(cont));
				} catch (Exception e)
				{
					LOG.warn("fail to send email notification for url update");
				}
			}
			String menuTag = getMenuCache(cont);
			TMWMUtil.setDoneMessage(cont, "wm.msg.update_todo_success");
			TMWMUtil.setDoneButton(cont, 1, "button.continue",
					menuTag + "?" + dispatchToDoContextVarByGetParam(fs), null, null);

			TMWMUtil.setDisplay(cont, null, menuTag, null);

		} catch (ValidationException ve)
		{
			TMWMUtil.setValidationMessages(cont, ve.getMessages());
			docIF.putDocAuthenticationParameters(project, cont, fs, null, false);

			cont.put("Doc", doc);

			KnowledgeRoot kr = knowledgeIF.getKnowledgeRoot(company);
			cont.put("treeRoot", kr);

			putProcessDetermineParameters(company, doc, 6, cont, null);

			TMWMUtil.setFormSetting(cont, fs);
			String showMenu = getMenuCache(cont);
			TMWMUtil.setDisplay(cont, null, showMenu, "pd_direct_upd_href");
		}
	}

	/**
	 * Draws the notes update form with the same steps as the link form, plus the user object in
	 * the context.
	 */
	private void directUpdateNotes(WebContext cont)
			throws ServerException, SkipTemplateException
	{
		FormSetting fs = new FormSetting(cont.getRequest());
		dispatchToDoContextVar(cont, fs);

		if (isCancel(cont))
		{
			rm.forwardRequest(cont, "display");
			return;
		}

		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);

		Doc doc = computeDoc(company, fs, 0);
		Project project = projectIF.getProject(company, doc.getRootObjKey());

		cont.put("Project", project);

		ValidationException ve = new ValidationException();
		boolean bFolderPermission = true;
		Doc folder = docIF.getFolder(company, doc);
		if (folder != null)
		{
			bFolderPermission = folder.inAccessList(user);
		}

		docIF.validateCurrentDocVersion(company, user, project, fs, ve, doc);

		docIF.putDocVersionOptions(cont, project,
				doc.getKnowledgeTypes(),
				doc.getCurrVersion(),
				doc.getPrevVersion());

		doc.toFormSetting(fs);
		cont.put("Doc", doc);
		cont.put("uda_set", fs.getValue("uda_set"));
		cont.put("objKey", fs.getValue("objKey"));

		docIF.putDocAuthenticationParameters(project, cont, fs, doc, false);

		KnowledgeRoot kr = knowledgeIF.getKnowledgeRoot(company);
		cont.put("treeRoot", kr);

		cont.put("user", user);

		getPreviousProcessState(company, cont, doc.getDocObjKey(), doc.getProcessInstanceKey());

		putProcessDetermineParameters(company, doc, 6, cont, fs);

		if (ve.hasMessage())
			TMWMUtil.setValidationMessages(cont, ve.getMessages());

		TMWMUtil.setFormSetting(cont, fs);
		String showMenu = getMenuCache(cont);
		TMWMUtil.setDisplay(cont, null, showMenu, "pd_direct_upd_notes");
	}

	/**
	 * Loads and updates tasks, schedule drafts and schedule change logs.
	 */
	@Autowired
	private TaskIF _taskIF = null;
	/**
	 * Supplies the confidentiality levels used for the task to-do document policy.
	 */
	@Autowired
	private DocSecurityIF docSecurityIF;

	/**
	 * Saves a notes document and optionally emails; a validation failure redraws the notes form
	 * with the submitted form setting.
	 */
	private void doDirectUpdateNotes(WebContext cont) throws ServerException,
			SkipTemplateException {
		FormSetting fs = new FormSetting(cont.getRequest());
		dispatchToDoContextVar(cont, fs);

		if (isCancel(cont)) {
			rm.forwardRequest(cont, "display");
			return;
		}

		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);

		Doc doc = computeDoc(company, fs, 0);
		Project project = projectIF.getProject(company, doc.getRootObjKey());
		cont.put("Project", project);
		try {
			_taskFlowIF.directUpdateProjNotes(project, user, company, doc,
					fs);
			String notify = fs.getValue("notification_flag", "N");
			if (notify.equals("Y")) {
				try {
					String emailTo = fs.getValue("mail_to", "");
        			String extraEmailTo = fs.getValue("extra_email_list", "");
        			String hiddenExtraEmailTo = fs.getValue("hidden_extra_email_list", "");
					String emailSubject = fs.getValue("subject", "");
					String emailContents = fs.getValue("email_contents", "");
					Doc newDoc = docIF.getDoc(company,doc.getDocObjKey());
	    			notifierIF.emailDocThree(company, user, project, newDoc, emailTo, emailSubject, emailContents,
    						extraEmailTo, 3, hiddenExtraEmailTo,TMWMUtil.getLanguage(cont));
				} catch (Exception e) {
					LOG.warn("fail to send email notification for notes update");
				}
			}

			String menuTag = getMenuCache(cont);
			TMWMUtil.setDoneMessage(cont, "wm.msg.update_todo_success");
			TMWMUtil.setDoneButton(cont, 1,
					"button.continue", menuTag + "?"
							+ dispatchToDoContextVarByGetParam(fs), null, null);
			TMWMUtil.setDisplay(cont, null, menuTag, null);
		} catch (ValidationException ve) {
			TMWMUtil.setValidationMessages(cont, ve.getMessages());
			cont.put("Doc", doc);
			docIF.putDocAuthenticationParameters(project, cont, fs,
					null, false);
			KnowledgeRoot kr = knowledgeIF
					.getKnowledgeRoot(company);
			cont.put("treeRoot", kr);
			putProcessDetermineParameters(company, doc, 6, cont, null);
			TMWMUtil.setFormSetting(cont, fs);

			String showMenu = getMenuCache(cont);
			TMWMUtil.setDisplay(cont, null, showMenu, "pd_direct_upd_notes");
		}
	}

	/**
	 * Draws the codoc form for document type 5 or 6.
	 */
	private void directUpdateCodoc(WebContext cont) throws ServerException,
			SkipTemplateException {
		FormSetting fs = new FormSetting(cont.getRequest());
		dispatchToDoContextVar(cont, fs);

		if (isCancel(cont)) {
			rm.forwardRequest(cont, "display");
			return;
		}
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);

		Doc doc = computeCodoc(company, fs, 5, 6);
		Project project = projectIF.getProject(company, doc.getRootObjKey());
		cont.put("Project", project);
		ValidationException ve = new ValidationException();
		boolean bFolderPermission = true;
		Doc folder = null;

		cont.put("uda_set",fs.getValue("uda_set"));
		cont.put("objKey",fs.getValue("objKey"));
		// For type 6 the folder is found through the document whose key is held as app short data,
		// which must parse as an int; other types use their own folder.
		if (doc.getDocType() == 6) {
			int nCodocKey = Integer.parseInt(doc.getAppShortData());
			folder = docIF.getFolder(company, docIF.getDoc(
					company, nCodocKey));
		}else{
			folder = docIF.getFolder(company, doc);
		}
		// Current-version validation and version options apply only outside type 6.
		if (doc.getDocType() != 6) {
			docIF.validateCurrentDocVersion(company, user, project, fs,
					ve, doc);
			docIF.putDocVersionOptions(cont, project, doc
					.getKnowledgeTypes(), doc.getCurrVersion(), doc
					.getPrevVersion());
		}
		doc.toFormSetting(fs);

		cont.put("Doc", doc);
		KnowledgeRoot kr = knowledgeIF.getKnowledgeRoot(company);
		cont.put("treeRoot", kr);
		docIF.putDocAuthenticationParameters(project, cont, fs,
				doc, false);
		putProcessDetermineParameters(company, doc, 6, cont, fs);
		if (ve.hasMessage()) {
			TMWMUtil.setValidationMessages(cont, ve.getMessages());
		}
		TMWMUtil.setFormSetting(cont, fs);
		String showMenu = getMenuCache(cont);
		TMWMUtil.setDisplay(cont, null, showMenu, "pd_direct_upd_codoc");
	}

	/**
	 * Saves type 6 through updateSubCodoc and type 5 through directUpdateProjCodoc. On success the
	 * codoc template is chosen before the done message and button are set; on failure the
	 * sub-codocs are reloaded and the form redrawn.
	 */
	private void doDirectUpdateCodoc(WebContext cont) throws ServerException,
	SkipTemplateException {
		FormSetting fs = new FormSetting(cont.getRequest());
		dispatchToDoContextVar(cont, fs);

		if (isCancel(cont)) {
			rm.forwardRequest(cont, "display");
			return;
		}

		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		fs.getValue("is_required_flag").equals("Y");

		Doc doc = computeCodoc(company, fs, 5, 6);
		Project project = projectIF.getProject(company, doc.getRootObjKey());
		cont.put("Project", project);
		try {
			if(doc.getDocType() == 6){
				docIF.updateSubCodoc(user, company, doc, fs);
			}else if (doc.getDocType() == 5) {
				_taskFlowIF.directUpdateProjCodoc(project, user, company,
						"", doc, fs);
			}

			String notify = fs.getValue("notification_flag", "N");

			if (notify.equals("Y")) {
				try {
					String emailTo = fs.getValue("mail_to", "");
					String extraEmailTo = fs.getValue("extra_email_list", "");
					String hiddenExtraEmailTo= fs.getValue("hidden_extra_email_list", "");
					String emailSubject = fs.getValue("subject", "");
					String emailContents = fs.getValue("email_contents", "");
					Doc newDoc = docIF.getDoc(company,doc.getDocObjKey());
					notifierIF.emailDocThree(company,user, project,newDoc, emailTo,emailSubject,emailContents, extraEmailTo,3, hiddenExtraEmailTo,TMWMUtil.getLanguage(cont));
				} catch (Exception e) {
					LOG.warn("fail to send email notification for notes update");
				}
			}

			putProcessDetermineParameters(company, doc, 6, cont, fs);

			String showMenu = getMenuCache(cont);
			TMWMUtil.setDisplay(cont, null, showMenu, "pd_direct_upd_codoc");
			String menuTag = getMenuCache(cont);
			TMWMUtil.setDoneMessage(cont, "wm.msg.update_todo_success");
			TMWMUtil.setDoneButton(cont, 1,
					"button.continue", menuTag + "?"
					+ dispatchToDoContextVarByGetParam(fs), null, null);
		} catch (ValidationException ve) {
			TMWMUtil.setValidationMessages(cont, ve.getMessages());
			List subCodocs = docIF.loadSubCodocs(company, doc, user,
					false, false, false, project.getProjBase()
					.isDocHolder());
			cont.put("SubDocs", subCodocs);
			cont.put("Doc", doc);
			docIF.putDocAuthenticationParameters(project, cont, fs, null, false);
			KnowledgeRoot kr = knowledgeIF.getKnowledgeRoot(company);
			cont.put("treeRoot", kr);
			putProcessDetermineParameters(company, doc, 6, cont, null);
			TMWMUtil.setFormSetting(cont, fs);

			String showMenu = getMenuCache(cont);
			TMWMUtil.setDisplay(cont, null, showMenu, "pd_direct_upd_codoc");
		}
	}
	private void viewTaskToDo(WebContext cont) throws ServerException,
			SkipTemplateException {
		// Builds the task to-do page: resolves the task, through a counter-sign when asked, then
		// the ProjectPath, read-only mode, documents, process state and choices and counter-sign
		// users, and stores the path in the session for doUpdateTaskToDo.
		FormSetting fs = new FormSetting(cont.getRequest());
		dispatchToDoContextVar(cont, fs);

		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);

		// A form setting already in the context, left by a submit handler that failed, replaces
		// the request's so the user's input is shown again.
		FormSetting oldFs = TMWMUtil.getFormSetting(cont);
		if (oldFs != null)
			fs = oldFs;

		int taskKey = fs.getInt("objKey", 0);
		// When the form lacks objKey the context value is used, which the submit handlers put
		// there before forwarding; an unreadable value leaves 0.
		if (taskKey == 0) {
			try {
				taskKey = Integer.parseInt(cont.get("objKey").toString());
			} catch (Exception e) {

			}
		}
		
		// With isCounterSign true, objKey is a counter-sign key and is swapped for the
		// counter-sign's target object key when one is found.
		if (fs.containsKey("isCounterSign") && fs.getValue("isCounterSign").equals("true")) {

			ProcessCounterSign counterSign = _taskFlowIF.getProcessCounterSignByCounterSignKey(company.getCompanyKey(), taskKey, "");
			
			if (counterSign != null) {
				taskKey = counterSign.getTargetObjKey();
			}

		}


		Task task = _taskIF.getTask(company, taskKey);
		if (task == null) {
			throw new InvalidParameterServerException(
					"invalid taskKey of ToDo " + fs.getValue("objKey"));
		}
		
		TaskBase taskBase = task.getTaskBase();
		Project proj = projectIF.getProject(company, taskBase.getProjObjKey());

		HashMap<Integer, String> subteamStringMap = Maps.newHashMap();
		subteamStringMap.put(taskKey, _taskIF.getSubteamString(proj, taskBase));

		ValidationException ve = new ValidationException();
		ProjectPath pp = null;

		String menuTag = null;
		// A negative proj_obj_key opens the task from the global to-do list with the to_do menu;
		// otherwise the menu follows the task's uda set.
		if (fs.getInt("proj_obj_key", 0) < 0) {
			pp = new ProjectPath(company, user, task, true);
			ProjectPath.cacheProjectPath(cont, session, pp);
			cont.put("ProjectPath", pp);
			menuTag = "to_do";
		} else {
			pp = new ProjectPath(company, user, task);
			ProjectPath.cacheProjectPath(cont, session, pp);
			cont.put("ProjectPath", pp);
			menuTag = computeProjMenuTag(taskBase.getUdaSet());
		}

		boolean isInCharge = _taskFlowIF.isInChargeOfTheObject(proj,
				user, taskBase, false);
		boolean isReadOnlyMode = !_taskFlowIF.validateToDoExecutable(
				fs,
				company,
				user,
				proj,
				taskBase,
				menuTag != "to_do"
						&& taskBase.getStateInstanceKey() == 0, false, ve);

		if (ve.hasMessage()) {
			TMWMUtil.setValidationMessages(cont, ve.getMessages());
		}

		int udaSet = taskBase.getUdaSet();
		List stateDefs = _taskFlowIF.loadStateDefs(proj.getProjObjKey(),
				udaSet);

		KnowledgeRoot kr = knowledgeIF
				.getKnowledgeRoot(company);
		cont.put("KnowledgeRoot", kr);

		List docs = docIF.filterDocs(pp, company, user, task
				.getDocs(), true);

		docIF.genDocFlowParam(cont, company, pp, user, docs);

		docIF.setShowDoc(company, proj, task.getTaskObjKey(), docs, cont,
				session, fs);
		
		putProcessDetermineParameters(company,taskBase,3,cont,fs);

		if (!fs.containsKey("task_owner_key")) {
			fs
					.put("task_owner_key", ""
							+ task.getTaskBase().getTaskOwnerKey());
		}
		List listPathTextForUDA234 = _taskIF
		.get234PathOf234TaskOrParentKeyOfDoc(company, task
				.getTaskObjKey());
		// The path text is added only when the service returns a list.
		if (listPathTextForUDA234 != null) {
			cont.put("PathTextForUDA234", listPathTextForUDA234);
		}
		fs.put("is_milestone_flag", task.getTaskBase()
				.getIsMilestoneFlag());

		cont.put("objKey", task.getTaskObjKey());
		cont.put("SelectedUdaSet", udaSet);
		cont.put("uda_set", udaSet);
		cont.put("ViewTask", task);
		cont.put("IsInCharge", isInCharge);
		cont.put("ViewProject", proj);
		cont.put("StateDefs", stateDefs);
		cont.put("cancelAction", menuTag);
		cont.put("subteamStringMap", subteamStringMap);

		getPreviousProcessState(company, cont, taskKey, taskBase
				.getProcessInstanceKey());
		int pInstanceKey = taskBase.getProcessInstanceKey();
		int sInstanceKey = taskBase.getStateInstanceKey();	
		// -999 marks a task without a process instance, in which case no process data is added.
		if (pInstanceKey != -999) {
			ProcessInstance pInstance = null;
			StateInstance sInstance = null;
			pInstance = _taskFlowIF.loadProcessInstance(company.getCompanyKey(), pInstanceKey);
			// With a current state instance the page shows that state's transition instances and
			// whether the owner column may be edited.
			if (sInstanceKey != 0) {
				sInstance = _taskFlowIF.loadStateInstance(company.getCompanyKey(), sInstanceKey);
				boolean isOwnerColumnEditable = _taskFlowIF
						.isOwnerColumnEditable(company.getCompanyKey(), pInstance.getProcessKey(),
								sInstance.getStateKey());
				cont.put("isOwnerColumnEditable", isOwnerColumnEditable);
				cont.put("process_key", task.getTaskBase().getProcessKey());
				cont.put("sInstance", sInstance);
				cont.put("transitions", _taskFlowIF.loadStateTransitionInstances(pInstanceKey, sInstanceKey));
			}else{
				boolean repeat = false;
				
				int oldProcessKey = task.getTaskBase().getProcessKey();	
				

				// Without a state instance the user picks a process: the form's process_key, else
				// the task's previous process, else the project default for the uda set. E.g. no
				// form value and previous key 12 gives 12; a previous -999 or 0 falls to the
				// default.
				int processKey = fs.getInt("process_key", -999);
				
				List<ProjProcess> projprocesses = proj.getProjProcesses(udaSet);
				List<com.fenmetia.tm.data.Process> processes = new ArrayList<com.fenmetia.tm.data.Process>();
				
				// Fall back to the previous process, then to the project's default one
				if(processKey == -999 || processKey == 0){
					if(oldProcessKey!=-999 && oldProcessKey != 0){
						processKey = oldProcessKey;
					}else{
						processKey = _taskFlowIF.loadDefaultProcessKey(company.getCompanyKey(),pp.getProjObjKey(), udaSet);
					}					
				}
				// The choice list is the project's processes for the uda set plus the instance's
				// own process when it is not among them.
				for(ProjProcess projprocess:projprocesses){
					if(pInstance != null && projprocess.getProcessKey()==pInstance.getProcessKey()){
						repeat = true;
					}
					processes.add(_taskFlowIF.loadProcess(company.getCompanyKey(),projprocess.getProcessKey()));
				}
				fs.put("process_key",""+processKey);
				cont.put("oldProcessKey",oldProcessKey);
				cont.put("process_key", processKey);
				List list = _taskFlowIF.loadStateTransitionInstances(pInstanceKey, 0);
				// If the instance already has transitions from state 0 they are shown, else the
				// chosen process's definition transitions from state 0; instance tells the
				// template which.
				if (list.size() == 0){
					cont.put("instance", "N");
					cont.put("transitions", _taskFlowIF.loadStateTransitions(company.getCompanyKey(), processKey, 0));
				}else{
					cont.put("instance", "Y");
					cont.put("transitions", list);
				}
				if(pInstance!=null&&!repeat){
					processes.add(_taskFlowIF.loadProcess(company.getCompanyKey(),pInstance.getProcessKey()));
				}
				cont.put("processList",processes);
			}	
			cont.put("pInstanceKey",pInstanceKey);
			cont.put("sInstanceKey",sInstanceKey);			
		}
		List <DocConfidentiality> docConfidentialityList = docSecurityIF.loadDocConfidentialities(null,company);
		docIF.setPolicyEnvironment(cont, company, pp.getProject(), docConfidentialityList);
		// doUpdateTaskToDo reads this session copy, so the view must run before a submit.
		session.setAttribute(cont, company.getDomainId(),"ProjectPathOfTaskToDo", pp);
		cont.put("isTaskToDetail", true);
		cont.put("isReadOnlyMode", isReadOnlyMode);
		cont.put("showToggleView", fs.getValue("showToggleView").equals("true")||isReadOnlyMode);
		cont.put("Printable", fs.containsKey("prt"));

		int counterSignKey = -1;

		Map<Integer, String> counterSignFieldListMapByObjKey = new HashMap<>();
		
		Map<Integer, String> counterSignUserKeyMapByObjKey = new HashMap<>();

		// Looks up a counter-sign on the task's current state; when none is found counterSignKey
		// stays -1.
		ProcessCounterSign counterSign = _taskFlowIF.getProcessCounterSign(company.getCompanyKey(), "T", 
				taskBase.getTaskObjKey(), taskBase.getProcessKey(), taskBase.getProcessInstanceKey(), taskBase.getStateKey(), taskBase.getStateInstanceKey(), "");
		if (counterSign != null) {
			counterSignKey = counterSign.getCounterSignObjKey();
			List<Integer> thisCounterSignToUserList = _taskFlowIF.getCounterSignToUserListByTypeAndObjKey("T", task.getTaskObjKey(), 
					company.getCompanyKey(), task.getTaskBase().getProcessKey(), task.getTaskBase().getProcessInstanceKey(), 
					task.getTaskBase().getStateKey(), task.getTaskBase().getStateInstanceKey());
			
			// Target users are shown as Name(ID) joined with commas and their keys as a comma
			// list, both keyed by task; e.g. users 12 and 34 give 12,34.
			if (thisCounterSignToUserList.size() > 0) {
				List<String> counterSignFieldList = new ArrayList<String>();
				for (Integer userKey : thisCounterSignToUserList) {
					User toUser = userIF.getUserByUserKey(company, userKey);
					
					counterSignFieldList.add(toUser.getUserName() + "(" + toUser.getUserID() + ")");
				}
				
				counterSignFieldListMapByObjKey.put(task.getTaskObjKey(), String.join(",", counterSignFieldList));
				
				counterSignUserKeyMapByObjKey.put(task.getTaskObjKey(), 
						thisCounterSignToUserList.stream().map(String::valueOf).collect(Collectors.joining(",")));
			}
			
		}
		
		// counterSignObjMap is added only in counter-sign mode, with type T, the resolved task key
		// and the counter-sign key.
		if (fs.containsKey("isCounterSign") && fs.getValue("isCounterSign").equals("true")) {
			cont.put("isCounterSign", fs.getValue("isCounterSign"));
			Map<String, Object> counterSignObjMap = new HashMap<String, Object>();
			counterSignObjMap.put("type", "T");
			counterSignObjMap.put("objKey", taskKey);
			
			counterSignObjMap.put("counterSignKey", counterSignKey);
			cont.put("counterSignObjMap", counterSignObjMap);
		}
		
		cont.put("counterSignFieldListMapByObjKey", counterSignFieldListMapByObjKey);
		
		cont.put("counterSignUserKeyMapByObjKey", counterSignUserKeyMapByObjKey);
		
		cont.put("isUserAsThisCounterSignToUser", _taskFlowIF.isCounterSignToUser(counterSignKey, user.getUserKey()));	
		
		TMWMUtil.setFormSetting(cont, fs);
		TMWMUtil.setDisplay(cont, null, menuTag, "edit_task_to_do");
	}

	/**
	 * view ToDo task detail
	 * @param cont
	 * @throws ServerException
	 * @throws SkipTemplateException
	 */
	private void updateTaskToDo(WebContext cont) throws ServerException,
			SkipTemplateException {
		// Draws the editable task form for a to-do. A user outside the project team gets no
		// ProjectPath but must still be in charge of the task.
		FormSetting fs = new FormSetting(cont.getRequest());
		dispatchToDoContextVar(cont, fs);

		Company company = TMWMUtil.getCompany(cont);
		String domainId = company.getDomainId();

		User user = TMWMUtil.getUser(cont);

		int taskKey = fs.getInt("objKey", 0);
		// objKey is required here, unlike the view, which can fall back to the context value.
		if (taskKey == 0)
			throw new InvalidParameterServerException(
					"invalid taskKey of ToDo " + fs.getValue("objKey"));

		Task task = this._taskIF.getTask(company, taskKey);
		TaskBase taskBase = task.getTaskBase();

		Project project = this.projectIF.getProject(company, task.getTaskBase()
				.getProjObjKey());

		ProjectPath pp = null;
		// An access violation from ProjectPath is logged and ignored, leaving pp null; the
		// directly loaded project is used instead.
		try {
			pp = new ProjectPath(company, user, task);
			ProjectPath.cacheProjectPath(cont, this.session, pp);
		} catch (AccessViolationServerException ase) {
			// when general user acces this project , as a 'view' mode
			LOG.info(" user that not in projTeam will access this project , when update TaskToDo , projKey / userKey :"
					+ taskBase.getProjObjKey() + "/" + user.getUserKey());
			// do nothing
		}

		// Being in charge is the deciding check for this form, whether or not a ProjectPath was
		// built.
		if (!this._taskFlowIF.isInChargeOfTheObject(project, user, taskBase,
				false))
			throw new AccessViolationServerException("user "
					+ user.getUserKey() + " cannot view this taskToDo"
					+ " , taskKey" + taskBase.getTaskObjKey());

		int udaSet = taskBase.getUdaSet();

		Project proj = pp != null ? pp.getProject() : project;
		boolean isInCharge = this._taskFlowIF.isInChargeOfTheObject(proj,
				user, task.getTaskBase(), false);

		KnowledgeRoot kr = knowledgeIF.getKnowledgeRoot(company);
		cont.put("treeRoot", kr);

		// Process parameters go into the form before the task's own values are copied in.
		this.putProcessDetermineParameters(company, taskBase,
				3, cont, fs);

		task.getTaskBase().toFormSetting(fs);

		TMWMUtil.setFormSetting(cont, fs);
		cont.put("udaset", udaSet);
		cont.put("EditTask", task);

		cont.put("action", "p_update_task");
		cont.put("IsInCharge", isInCharge);
		cont.put("SelectedUdaSet", udaSet);
		cont.put("isTaskToDetail", true);

		TMWMUtil.setDisplay(cont, null, "to_do", "p_update_task");
	}

	/**
	 * Submits a task to-do in one of three modes: a counter-sign reply when counterSignKey is
	 * present, the start of a counter-sign when state_instance_key is -777, or a normal task
	 * update. Failures forward to view_task_to_do with the form and objKey kept.
	 */
	private void doUpdateTaskToDo(WebContext cont)
			throws ServerException, SkipTemplateException {
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);

		// The ProjectPath comes from the session copy stored by viewTaskToDo.
		ProjectPath tempPp = (ProjectPath) this.session.getAttribute(cont,
				company.getDomainId(), "ProjectPathOfTaskToDo");
		Project proj = tempPp.getProject();

		FormSetting fs = TMWMUtil.newFormSetting(cont);
		this.dispatchToDoContextVar(cont, fs);

		// the first numeric token is the task key
		int taskObjKey = 0;
		String strTaskObjKey = fs.getValue("objKey");
		// objKey may hold several comma-separated values and the first numeric one is used; e.g.
		// x,57,60 gives 57, and no numeric token leaves 0.
		for (String taskObjKeyStr : CtuUtil.makeTokens(strTaskObjKey, ","))
			try {
				taskObjKey = Integer.parseInt(taskObjKeyStr);
				break;
			} catch (NumberFormatException e) {
				// skip non-numeric token
			}

		// the last numeric token is the uda set
		int udaSet = 0;
		String strUdaSet = fs.getValue("uda_set");
		List<String> udaSets = CtuUtil.makeTokens(strUdaSet, ",");
		// Every numeric token overwrites udaSet, so the last wins; e.g. 0,3 gives 3. The result is
		// written back as a single value.
		for (String us : udaSets)
			try {
				udaSet = Integer.parseInt(us);
			} catch (NumberFormatException e) {
				// skip non-numeric token
			}

		fs.put("uda_set", String.valueOf(udaSet));

		String menuTag = null;

		if (fs.getInt("proj_obj_key", 0) < 0)
			menuTag = "to_do";
		else
			menuTag = this.computeProjMenuTag(udaSet);

		Task task = null;
		// The path's cached task is reused only for uda set 0 and a matching key; otherwise the
		// task is reloaded.
		if (udaSet != 0 || taskObjKey != tempPp.getObjKey())
			task = this._taskIF.getTask(company, taskObjKey);
		else
			task = tempPp.getTask();

		TaskBase taskBase = task.getTaskBase();

		if (fs.containsKey("counterSignKey"))
			// process counter sign
			try {
				this._taskFlowIF.doCounterSignByToUser(company, user, fs
						.getValue("process_reply", ""), taskObjKey,
						"T", taskBase.getProjObjKey(),
						taskBase.getProcessKey(), taskBase
								.getProcessInstanceKey(), taskBase
								.getStateKey(), taskBase
								.getStateInstanceKey(), fs);
			} catch (ValidationException ve) {
				TMWMUtil.setValidationMessages(cont, ve.getMessages());
				TMWMUtil.setFormSetting(cont, fs);
				cont.put("objKey", task.getTaskObjKey());

				this.rm.forwardRequest(cont, "view_task_to_do");
				return;
			}
		else if (fs.containsKey("state_instance_key")
				&& fs.getInt("state_instance_key", -1) == -777)
			// instance counter sign start
			try {
				this._taskFlowIF.executeProcessCounterSign(fs, taskObjKey,
						company, "T", taskBase
								.getProcessKey(), taskBase
								.getProcessInstanceKey(), taskBase
								.getStateKey(), taskBase
								.getStateInstanceKey(), user);
			} catch (ValidationException ve) {
				TMWMUtil.setValidationMessages(cont, ve.getMessages());
				TMWMUtil.setFormSetting(cont, fs);
				cont.put("objKey", task.getTaskObjKey());

				this.rm.forwardRequest(cont, "view_task_to_do");
				return;
			}
		else {
			// The executable check runs before cancel is tested, so a cancel by a user who may not
			// act still fails.
			if (!this._taskFlowIF.validateToDoExecutable(fs, company, user,
					proj, taskBase, (menuTag != "to_do"
							&& taskBase.getStateInstanceKey() == 0 ? true : false),
					false, null))
				throw new AccessViolationServerException("user "
						+ user.getUserKey() + " cannot update project task "
						+ tempPp.getProjObjKey());

			// if by some reason, cancel is clicked, return to display task page again
			if (cont.getRequest().getParameter("cancel") != null) {
				this.rm.forwardRequest(cont, "display");
				return;
			}

			cont.put("udaset", udaSet);
			cont.put("ViewTask", task);
			cont.put("SelectedUdaSet", udaSet);
			cont.put("ProjectPath", tempPp);
			cont.put("isTaskToDetail", true);

			// byWorker is true for members who can work but not manage, and is passed to
			// updateTask.
			boolean byWorker = tempPp.canWork() && !tempPp.canManage();

			fs.put("oldProcessKey", task.getTaskBase().getProcessKey() + "");
			// process_key defaults to the task's current process; a sent pInstanceKey is replaced
			// by the task's real instance key.
			if (!fs.containsKey("process_key"))
				fs.put("process_key", task.getTaskBase().getProcessKey() + "");
			if (fs.containsKey("pInstanceKey")) {
				fs.put("pInstanceKey", task.getTaskBase().getProcessInstanceKey()
						+ "");
			}

			try {
				this._taskIF.updateTask(user, company, tempPp.getProject(), task
						.getTaskBase(), fs, byWorker);
			} catch (ValidationException ve) {
				TMWMUtil.setValidationMessages(cont, ve.getMessages());
				TMWMUtil.setFormSetting(cont, fs);
				cont.put("objKey", task.getTaskObjKey());

				this.rm.forwardRequest(cont, "view_task_to_do");
				return;
			} catch (Exception e) {
				ValidationException newVe = new ValidationException();
				String msg = e.getMessage() != null ? e.getMessage() : e.toString();
				String[] split = msg.split("_");
				for(String veMsg : split)
					newVe.addMessage(veMsg);
				TMWMUtil.setValidationMessages(cont, newVe.getMessages());
				TMWMUtil.setFormSetting(cont, fs);
				cont.put("objKey", task.getTaskObjKey());

				this.rm.forwardRequest(cont, "view_task_to_do");
				return;
			}

			// The task is reloaded so the resource cleanup sees the saved values.
			task = this._taskIF.getTask(company, task.getTaskObjKey());

			// release resource usages and estimate cache of the task
			if (udaSet == 0 && company.hasRMModule()
					&& proj.getProjBase().isProjResourceEnabled()) {
				// Resource usages and the estimate cache are cleared only for uda set 0 in
				// companies with the resource module and projects with resources enabled.
				this.resourceIF.releaseResourceUsagesByTask(company, task
						.getTaskObjKey());
				this.resourceIF.removeResourceEstimateCache(company, tempPp
						.getProject(), task.getTaskBase().getParentObjKey(), task
						.getTaskObjKey());
			}
		}
		TMWMUtil.setDoneMessage(cont, "msg.done.update_general");
		TMWMUtil.setDoneButton(cont, 1, "button.continue", menuTag + "?"
				+ TaskFlowWIF.dispatchToDoContextVarByGetParam(fs), "", "");
		TMWMUtil.setDisplay(cont, null, menuTag, null);
	}


	/**
	 * Gives the records-per-page setting for the topic's task paging.
	 */
	@Autowired
	private Application app;
	
	/**
	 * Loads and updates topics and builds sub-team strings for topics and subtopics.
	 */
	@Autowired
	private TopicIF _topicIF = null;

	/**
	 * Builds the topic to-do page: the topic, a paged and optionally sorted task list, sorted
	 * subtopics, documents, sub-team strings and process data for uda set 1, and stores the
	 * ProjectPath in the session for doUpdateTopicToDo.
	 */
	private void viewTopicToDo(WebContext cont) throws ServerException, SkipTemplateException {
		FormSetting fs = new FormSetting<>(cont.getRequest());
		dispatchToDoContextVar(cont, fs);
		Company company = TMWMUtil.getCompany(cont);
		Domain domain = TMWMUtil.getDomain(cont);
		String domainID = domain.getDomainID();
		User user = TMWMUtil.getUser(cont);
		user.getResourceBundle();
		// As in the task view, a form setting left by a failed submit replaces the request's.
		FormSetting oldFs = TMWMUtil.getFormSetting(cont);
		if (oldFs != null)
			fs = oldFs;

		// GET TOPIC
		int topicKey = fs.getInt("objKey", 0);
		if (topicKey == 0) {
			try {
				topicKey = Integer.parseInt(cont.get("objKey").toString());
			} catch (Exception ex) {
				// do nothing
			}
		}
		Topic topic = _topicIF.getTopic(company, topicKey);
		if (topic == null)
			throw new InvalidParameterServerException("invalid topicKey of ToDo " + fs.getValue("objKey"));
		TopicBase topicBase = topic.getTopicBase();

		// GET PROJECT
		Project proj = projectIF.getProject(company, topicBase.getProjObjKey());

		// VALIDATE
		ValidationException ve = new ValidationException();
		ProjectPath pp = null;
		String menuTag = null;

		if (fs.getInt("proj_obj_key", 0) < 0) {
			pp = new ProjectPath(company, user, topic, true);
			ProjectPath.cacheProjectPath(cont, session, pp);
			menuTag = "to_do";
		} else {
			pp = new ProjectPath(company, user, topic);
			ProjectPath.cacheProjectPath(cont, session, pp);
			menuTag = "p_view_task0";
		}

		boolean isInCharge = _taskFlowIF.isInChargeOfTheObject(proj, user, topicBase, false);
		boolean isReadOnlyMode = !_taskFlowIF.validateToDoExecutable(fs, company, user, proj, topicBase,
				(menuTag != "to_do") && (topicBase.getStateInstanceKey() == 0), false, ve);
		if (ve.hasMessage())
			TMWMUtil.setValidationMessages(cont, ve.getMessages());

		ProjUda projUda = pp.getProject().getProjUda();
		ProjSda projSda = pp.getProject().getProjSda();

		this.session.setAttribute(cont, domainID, "ProjectPathOfTopicToDo", pp);

		// Topic to-dos always use uda set 1 for the flow check, the process list and the template
		// values.
		int udaSet = 1;

		boolean taskFlowEnabled = proj.getProjBase().isTaskFlowEnabled(udaSet);

		// PAGINATION DISPLAY
		int pageNum = 1;
		// The page defaults to 1; a non-numeric or below-1 page also gives 1.
		int recordNumPerPage = this.app.getRecordsPerPage();
		String pageNumStr = fs.getValue("page");
		if ((pageNumStr == null) || (pageNumStr.trim().equals(""))) {
			pageNum = 1;
		} else {
			try {
				pageNum = Integer.parseInt(pageNumStr);
				if (pageNum < 1)
					pageNum = 1;
			} catch (NumberFormatException ne) {
				pageNum = 1; // default
			}
		}
		List originalTaskList = topic.getTasks();

		if (taskFlowEnabled) {
			List<Integer> isInChargeList = _taskFlowIF.getIsInChargeList(pp.getProject(), user, originalTaskList);
			cont.put("isInChargeList", isInChargeList);
		}

		int taskAttrIndex = fs.getInt("sort_task", -1); // -1 for normal
													// display

		ListSortInfo tasksSortInfo = SortUtil.makeSessionTaskListSortInfo(cont, this.session);

		DisplayPreferences dp = TMWMUtil.getDisplayPreferences(cont);
		boolean isArchived = dp.getTaskShowArchived();
		// When archived tasks are hidden, only tasks whose archived flag is N are kept; null
		// entries are dropped too.
		if (!isArchived) {

			List anotherOriginalTaskList = originalTaskList;
			if ((anotherOriginalTaskList != null) && (anotherOriginalTaskList.size() > 0)) {
				originalTaskList = new LinkedList();
				for (int i = 0; i < anotherOriginalTaskList.size(); i++) {
					TaskBase tb = (TaskBase) anotherOriginalTaskList.get(i);
					if ((tb != null) && (tb.getIsArchivedFlag().equals("N")))
						originalTaskList.add(tb);
				}
			}
		}

		boolean isNeedReadOldPageNum = false;
		// The page number comes from the session instead when objKey and tkey1 differ or a sort
		// column is requested, so sorting keeps the current page.
		if ((fs.containsKey("objKey")) && (fs.containsKey("tkey1"))) {
			String okey = fs.getValue("objKey");
			String tkey = fs.getValue("tkey1");
			if ((okey != null) && (tkey != null)) {
				isNeedReadOldPageNum = !okey.trim().equals(tkey.trim());
			}
		}
		isNeedReadOldPageNum = ((isNeedReadOldPageNum) || (taskAttrIndex >= 0));

		if (isNeedReadOldPageNum) {
			Integer pageNumInteger = (Integer) this.session.getAttribute(cont, domainID, "pageNum");
			if (pageNumInteger != null)
				pageNum = pageNumInteger.intValue();
		}

		int totalPages = CtuWMUtil.calculateTotalPages(originalTaskList, recordNumPerPage);
		String isDoAddTask = (String) this.session.getAttribute(cont, domainID, "doAddTask");
		// Right after a task is added the last page is shown once and the flag reset to N.
		if ((isDoAddTask != null) && (isDoAddTask.trim().equals("Y"))) {
			pageNum = totalPages;
			this.session.setAttribute(cont, domainID, "doAddTask", "N");
		}
		this.session.setAttribute(cont, domainID, "pageNum", Integer.valueOf(pageNum));
		// set page
		List resultTaskList = CtuWMUtil.makePage(originalTaskList, pageNum, recordNumPerPage);

		cont.put("resultList", resultTaskList);
		cont.put("pageNum", Integer.valueOf(pageNum));
		cont.put("totalPages", Integer.valueOf(totalPages));

		// A sort index of 0 or more sorts the page by that attribute using the project UDA and SDA
		// for uda set 1.
		if (taskAttrIndex >= 0) {
			tasksSortInfo.setList(topic.getTopicObjKey(), resultTaskList, projUda, taskAttrIndex, projSda, udaSet);
		} else {
			tasksSortInfo.setList(topic.getTopicObjKey(), resultTaskList);
		}

		// subtopic attr sort
		int topicAttrIndex = fs == null ? -1 : fs.getInt("sort_topic", -1);

		ListSortInfo topicsSortInfo = SortUtil.makeSessionTopicListSortInfo(cont, this.session);

		if (topicAttrIndex >= 0) {
			topicsSortInfo.setList(topic.getTopicObjKey(), topic.getSubtopics(), projUda, topicAttrIndex);
		} else {
			topicsSortInfo.setList(topic.getTopicObjKey(), topic.getSubtopics());
		}

		List docs = this.docIF.filterDocs(pp, company, user, topic.getDocs(), true);
		this.docIF.setShowDoc(company, proj, topic.getTopicObjKey(), docs, cont, this.session, fs);

		this.docIF.genDocFlowParam(cont, company, pp, user, docs);

		cont.put("ViewTopic2", (Topic) null);

		int level = fs.getInt("level", 2);
		int objKey = fs.getInt("objKey", topic.getTopicObjKey());

		int tkey1 = fs.getInt("tkey1", -1);

		Topic topic1 = null;
		// tkey1 equal to this topic reuses it; another positive key must load or the request
		// fails.
		if (tkey1 == topic.getTopicObjKey()) {
			topic1 = topic;
		} else if (tkey1 > 0) {
			topic1 = this._topicIF.getTopic(company, tkey1);
			if (topic1 == null) {
				throw new InvalidParameterServerException("invalid topic key1");
			}
		}

		KnowledgeRoot kr = this.knowledgeIF.getKnowledgeRoot(company);
		cont.put("KnowledgeRoot", kr);

		if (!fs.containsKey("topic_owner_key"))
			fs.put("topic_owner_key", "" + topic.getTopicBase().getTopicOwnerKey());
		TMWMUtil.setFormSetting(cont, fs);
		cont.put("level", Integer.valueOf(level));
		cont.put("SelectedObjKey", Integer.valueOf(objKey));

		cont.put("uda_set", Integer.valueOf(udaSet));

		String subteamString = this._topicIF.getSubteamString(proj, topic.getTopicBase());
		cont.put("subteamString", subteamString);

		cont.put("IsInCharge", Boolean.valueOf(isInCharge));

		List subTopics = topicsSortInfo.getList();
		// Sub-team strings are keyed by subtopic object key in the sorted subtopic order.
		HashMap subteamStringMap = new HashMap();
		for (int i = 0; i < subTopics.size(); i++) {
			TopicBase tb = (TopicBase) subTopics.get(i);
			String subtopicSubteamString = this._topicIF.getSubteamString(proj, tb);
			subteamStringMap.put(tb.getTopicObjKey(), subtopicSubteamString);
		}
		cont.put("subteamStringMap", subteamStringMap);

		putProcessDetermineParameters(company, topicBase, 2, cont, fs);

		int pInstanceKey = topicBase.getProcessInstanceKey();
		int sInstanceKey = topicBase.getStateInstanceKey();
		ProcessInstance pInstance = null;
		StateInstance sInstance = null;

		if (pInstanceKey != -999) {
			pInstance = this._taskFlowIF.loadProcessInstance(company.getCompanyKey(), pInstanceKey);
			if (sInstanceKey != 0) {
				sInstance = this._taskFlowIF.loadStateInstance(company.getCompanyKey(), sInstanceKey);
				boolean isOwnerColumnEditable = this._taskFlowIF.isOwnerColumnEditable(company.getCompanyKey(),
						pInstance.getProcessKey(), sInstance.getStateKey());
				cont.put("isOwnerColumnEditable", Boolean.valueOf(isOwnerColumnEditable));

				cont.put("process_key", Integer.valueOf(topicBase.getProcessKey()));
				cont.put("sInstance", sInstance);
				cont.put("transitions", this._taskFlowIF.loadStateTransitionInstances(pInstanceKey, sInstanceKey));
			} else {
				// no state instance yet
				ProjProcess projprocess = null;
				boolean repeat = false;

				int oldProcessKey = topicBase.getProcessKey();

				int processKey = fs.getInt("process_key", -999);
				List<ProjProcess> projprocesses = proj.getProjProcesses(udaSet);
				List<com.fenmetia.tm.data.Process> processes = new ArrayList();

				// Process choice falls back as in the task view: form value, then previous
				// process, then the project default.
				if ((processKey == -999) || (processKey == 0)) {
					if ((oldProcessKey == -999) || (oldProcessKey == 0)) {
						processKey = this._taskFlowIF.loadDefaultProcessKey(company.getCompanyKey(), pp.getProjObjKey(),
								udaSet);
					} else {
						processKey = oldProcessKey;
					}
				}

				for (Iterator iterator = projprocesses.iterator(); iterator.hasNext();) {
					projprocess = (ProjProcess) iterator.next();
					if ((pInstance != null) && (projprocess.getProcessKey() == pInstance.getProcessKey()))
						repeat = true;
					processes.add(this._taskFlowIF.loadProcess(company.getCompanyKey(), projprocess.getProcessKey()));
				}

				fs.put("process_key", "" + processKey);
				cont.put("oldProcessKey", Integer.valueOf(oldProcessKey));
				cont.put("process_key", Integer.valueOf(processKey));
				List list = this._taskFlowIF.loadStateTransitionInstances(pInstanceKey, 0);

				if (list.size() == 0) {
					cont.put("instance", "N");

					cont.put("transitions",
							this._taskFlowIF.loadStateTransitions(company.getCompanyKey(), processKey, 0));
				} else {
					cont.put("instance", "Y");
					cont.put("transitions", list);
				}
				if ((pInstance != null) && (!repeat)) {
					processes.add(this._taskFlowIF.loadProcess(company.getCompanyKey(), pInstance.getProcessKey()));
				}

				cont.put("processList", processes);
			}

			cont.put("pInstanceKey", Integer.valueOf(pInstanceKey));
			cont.put("sInstanceKey", Integer.valueOf(sInstanceKey));
		}
		fs.put("is_milestone_flag", topic.getTopicBase().getIsMilestoneFlag());
		cont.put("SelectedUdaSet", Integer.valueOf(udaSet));

		cont.put("ViewTopic", topic);

		cont.put("ViewProject", proj);
		cont.put("isTopicToDetail", Boolean.valueOf(true));
		cont.put("cancelAction", menuTag);
		cont.put("isReadOnlyMode", Boolean.valueOf(isReadOnlyMode));

		cont.put("showToggleView", Boolean.valueOf(("true".equals(fs.getValue("showToggleView"))) || (isReadOnlyMode)));
		cont.put("Printable", Boolean.valueOf(fs.containsKey("prt")));

		TMWMUtil.setDisplay(cont, null, menuTag, "edit_topic_to_do");
	}

	/**
	 * Draws the editable topic form for a to-do, with the knowledge types allowed for the topic
	 * and its sub teams; the uda set shown here is 0.
	 */
	private void updateTopicToDo(WebContext cont) throws ServerException, SkipTemplateException {
		Company company = TMWMUtil.getCompany(cont);
		company.getDomainId();
		User user = TMWMUtil.getUser(cont);
		FormSetting fs = new FormSetting<>(cont.getRequest());
		dispatchToDoContextVar(cont, fs);
		int topicKey = fs.getInt("objKey", 0);
		if (topicKey == 0) {
			throw new InvalidParameterServerException("invalid topicKey of ToDo " + fs.getValue("objKey"));
		}

		Topic topic = this._topicIF.getTopic(company, topicKey);
		TopicBase topicBase = topic.getTopicBase();
		Project project = this.projectIF.getProject(company, topicBase.getProjObjKey());
		this._taskFlowIF.loadStateInstance(company.getCompanyKey(), topicBase.getStateInstanceKey());

		ProjectPath pp = null;
		try {
			// An access violation is logged and pp stays null, as in the task form.
			pp = new ProjectPath(company, user, topic, true, false);
			ProjectPath.cacheProjectPath(cont, this.session, pp);
		} catch (AccessViolationServerException ase) {
			this.LOG.info(
					" user that not in projTeam will access this project , when update TaskToDo , projKey / userKey :"
							+ topicBase.getProjObjKey() + "/" + user.getUserKey());
		}

		// Being in charge of the topic is required to open the form.
		if (!this._taskFlowIF.isInChargeOfTheObject(project, user, topicBase, false)) {
			throw new AccessViolationServerException("user " + user.getUserKey()
					+ " cannot update this topicToDo , topicKey" + topicBase.getTopicObjKey());
		}

		int udaSet = 0;

		KnowledgeRoot tr = this.knowledgeIF.getKnowledgeRoot(company);
		List knowledgeKeyList = getKnowledgeKeyList(cont, company, pp, topic.getTopicBase());
		cont.put("treeRoot", tr);
		cont.put("knowledgeKeyList", knowledgeKeyList);

		int parentKey = topic.getTopicBase().getParentObjKey();
		cont.put("parent_obj_key", Integer.valueOf(parentKey));

		cont.put("EditTopic", topic);

		topic.getTopicBase().getStateKey();

		boolean isInCharge = this._taskFlowIF.isInChargeOfTheObject(project, user, topic.getTopicBase(), false);

		List subteams = project.getProjSubTeams();
		cont.put("subteams", subteams);
		cont.put("action", "p_update_topic");
		topic.getTopicBase().toFormSetting(fs);

		String subteamString = this._topicIF.getSubteamString(project, topicBase);
		cont.put("subteamString", subteamString);

		cont.put("udaset", Integer.valueOf(udaSet));
		cont.put("ViewTopic", topic);
		cont.put("action", "p_update_topic");

		cont.put("IsInCharge", Boolean.valueOf(isInCharge));

		cont.put("SelectedUdaSet", Integer.valueOf(udaSet));
		putProcessDetermineParameters(company, topicBase, 2, cont, fs);
		cont.put("isTopicToDetail", Boolean.valueOf(true));
		TMWMUtil.setFormSetting(cont, fs);
		TMWMUtil.setDisplay(cont, null, "to_do", "p_update_topic");
	}

	/**
	 * Saves the topic to-do using the ProjectPath and topic stored in the session by
	 * viewTopicToDo, then sends the optional email.
	 */
	private void doUpdateTopicToDo(WebContext cont) throws ServerException, SkipTemplateException {
		FormSetting fs = new FormSetting<>(cont.getRequest());
		dispatchToDoContextVar(cont, fs);
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		ProjectPath tempPp = (ProjectPath) this.session.getAttribute(cont, company.getDomainId(),
				"ProjectPathOfTopicToDo");
		Project proj = tempPp.getProject();
		Topic topic = tempPp.getTopic();
		TopicBase topicBase = topic.getTopicBase();

		// uda_set defaults to 1 here and decides the menu outside the global to-do list.
		int udaSet = fs.getInt("uda_set", 1);
		cont.put("udaset", Integer.valueOf(udaSet));

		String menuTag = null;
		if (fs.getInt("proj_obj_key", 0) < 0) {
			menuTag = "to_do";
		} else {
			menuTag = computeProjMenuTag(udaSet);
		}

		// The executable check runs before cancel is tested, as in the task submit.
		if (!this._taskFlowIF.validateToDoExecutable(fs, company, user, proj, topicBase,
				(menuTag != "to_do") && (topicBase.getStateInstanceKey() == 0), false, null)) {
			throw new AccessViolationServerException("user " + user.getUserKey()
					+ " cannot doUpdate this topicToDo , topicKey" + topicBase.getTopicObjKey());
		}

		if (cont.getRequest().getParameter("cancel") != null) {
			this.rm.forwardRequest(cont, "display");
			return;
		}

		int parentKey = 0;
		if (tempPp.getProjObjKey() != tempPp.getObjKey())
			parentKey = topic.getTopicObjKey();
		else
			parentKey = tempPp.getProjObjKey();

		cont.put("udaset", Integer.valueOf(udaSet));
		cont.put("ViewTopic", topic);

		cont.put("SelectedUdaSet", Integer.valueOf(udaSet));
		cont.put("ProjectPath", tempPp);
		cont.put("isTopicToDetail", Boolean.valueOf(true));
		try {
			// process_key and pInstanceKey are filled only when absent, and the summary is forced
			// to the stored value so it cannot change here.
			fs.put("oldProcessKey", "" + topic.getTopicBase().getProcessKey());
			if (!fs.containsKey("process_key"))
				fs.put("process_key", "" + topic.getTopicBase().getProcessKey());
			if (!fs.containsKey("pInstanceKey"))
				fs.put("pInstanceKey", "" + topic.getTopicBase().getProcessInstanceKey());
			fs.put("topic_summary", topic.getTopicBase().getTopicSummary());

			this._topicIF.updateTopic(user, company, proj, topic.getTopicBase(), fs);

			// With the resource module and project resources enabled the topic is reloaded and its
			// usages and estimate cache cleared.
			if ((company.hasRMModule()) && (proj.getProjBase().isProjResourceEnabled())) {
				topic = this._topicIF.getTopic(company, topic.getTopicObjKey());

				this.resourceIF.releaseResourceUsagesByTopic(company, topic.getTopicObjKey());
				this.resourceIF.removeResourceEstimateCache(company, tempPp.getProject(), topic.getTopicObjKey());

			}

		} catch (ValidationException ve) {
			TMWMUtil.setValidationMessages(cont, ve.getMessages());
			TMWMUtil.setFormSetting(cont, fs);
			cont.put("objKey", Integer.valueOf(topic.getTopicObjKey()));
			this.rm.forwardRequest(cont, "view_topic_to_do");
			return;
		}

		String notify = fs.getValue("notification_flag", "N");
		// Email failure is only logged; the topic is already saved.
		if (notify.equals("Y")) {
			try {
				String emailTo = fs.getValue("mail_to", "");
				String extraEmailTo = fs.getValue("extra_email_list", "");
				String hiddenExtraEmailTo = fs.getValue("hidden_extra_email_list", "");
				String emailSubject = fs.getValue("subject", "");
				String emailContents = fs.getValue("email_contents", "");

				Topic newTopic = this._topicIF.getTopic(company, topic.getTopicObjKey());

				this.notifierIF.emailTopic(company, user, tempPp, newTopic, emailTo, emailSubject, emailContents,
						extraEmailTo, 3, hiddenExtraEmailTo, TMWMUtil.getLanguage(cont));
			} catch (Exception e) {
				this.LOG.warn("fail to send email notification for topic update");
			}
		}

		TMWMUtil.setDoneMessage(cont, "msg.done.update_general");

		TMWMUtil.setDoneMessage(cont, "msg.done.update_general");

		TMWMUtil.setDoneButton(cont, 1, "button.continue", menuTag + "?" + dispatchToDoContextVarByGetParam(fs), "",
				"");

		TMWMUtil.setDisplay(cont, null, menuTag, null);
	}

	/**
	 * Edit-mode shortcut for the main overload, reading the project tree rather than the
	 * doc-holding one.
	 */
	private List getKnowledgeKeyList(WebContext cont, Company company, ProjectPath pp,
									 TopicBase topic) throws ServerException {
		return getKnowledgeKeyList(cont, company, pp, topic, false);
	}

    /**
     * Creates the E-method external processes and reads or updates a process's security token.
     */
    @Autowired
    private TaskFlowExternalIF taskFlowExternalIF;


    /**
     * Returns the knowledge type keys allowed for a topic as Integers; a null topic means a new
     * one. Types come from the path topic when adding under it or editing its direct child, from
     * the parent topic in the tree when the parent is not the project, and from the project base
     * otherwise.
     */
    private List getKnowledgeKeyList(WebContext cont, Company company, ProjectPath pp, TopicBase topic, boolean isDocHolder) throws ServerException {
        List keyStrList = null;
        List keyIntegerList = new LinkedList();
        TreeRoot treeRoot = null;
        if (isDocHolder) {
            treeRoot = pp.getProject().getDocHoldingTreeRoot();
        } else {
            treeRoot = pp.getProject().getTreeRoot();
        }

        boolean isAdd = topic == null;
        Topic pathTopic = null;
        if (isDocHolder) {
            pathTopic = pp.getDocHoldingTopic();
        } else {
            pathTopic = pp.getTopic();
        }
        if ((isAdd && pathTopic != null) || (!isAdd && pathTopic != null && (topic.getParentObjKey() == pathTopic.getTopicObjKey()))) {
            TopicBase topicBase = pathTopic.getTopicBase();
            // Null type strings count as empty; e.g. 3,7 gives [3, 7]. A non-numeric token throws
            // NumberFormatException.
            keyStrList = CtuUtil.makeTokens(topicBase.getKnowledgeTypes() != null ? topicBase.getKnowledgeTypes() : "", ",");
        } else if (!isAdd && topic.getParentObjKey() != pp.getProjObjKey()) {
            TopicBase _parent = (TopicBase) treeRoot.getValue(topic.getParentObjKey());

            keyStrList = CtuUtil.makeTokens(_parent.getKnowledgeTypes() != null ? _parent.getKnowledgeTypes() : "", ",");
        } else {
            ProjectBase projBase = pp.getProject().getProjBase();
            keyStrList = CtuUtil.makeTokens(projBase.getKnowledgeTypes() != null ? projBase.getKnowledgeTypes() : "", ",");
        }
        Iterator it = keyStrList.iterator();
        while (it.hasNext()) {
            Integer kmKey = Integer.valueOf((String) it.next());
            keyIntegerList.add(kmKey);
        }
        return keyIntegerList;
    }

    /**
     * Reuses the topic view and then forces printable and read-only, overriding the values
     * viewTopicToDo set.
     */
    private void topicDetailToDo(WebContext cont)
            throws ServerException, SkipTemplateException {
        try {
            viewTopicToDo(cont);
        } catch (AccessViolationServerException e) {
            throw e;
        }
        cont.put("Printable", new Boolean(true));
        cont.put("isReadOnlyMode", new Boolean(true));
    }

    /**
     * Starts an external workflow process for one object and runs the censoring step for its type,
     * then offers a link back to the object.
     */
    private void executeExternalProcess(WebContext cont)
            throws ServerException, SkipTemplateException {
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        FormSetting fs = new FormSetting(cont.getRequest());
        ProjectPath pp = projectIF.computeProjectPath(cont, session, fs, false);
        Project proj = pp.getProject();

        ValidationException ve = new ValidationException();

        int objKey = fs.getInt("objKey", -1);
        int udaSet = fs.getInt("uda_set", -1);
        int objType = fs.getInt("objType", -1);
        fs.getValue("external_workflow_process_id", "");
        String processName = fs.getValue("external_workflow_process_name", "");
        // objKey and uda_set default to -1 and are required; a failure sets messages and returns
        // without choosing a display.
        if (objKey == -1) {
            ve.addMessage("invalid objKey " + objKey);
        }
        if (udaSet == -1) {
            ve.addMessage("invalid udaSet " + udaSet);
        }
        if (ve.hasMessage()) {
            TMWMUtil.setFormSetting(cont, fs);
            TMWMUtil.setValidationMessages(cont, ve.getMessages());
            return;
        }
        if (ve.hasMessage()) {
            TMWMUtil.setFormSetting(cont, fs);
            TMWMUtil.setValidationMessages(cont, ve.getMessages());
            return;
        }
        // The state flagged W for the project's uda set is the censoring state passed to both
        // service calls.
        StateDef censoringState =
                _taskFlowIF.getStateOfExternalWorkflowProcess(proj.getProjObjKey(), udaSet, "W");
        if (ve.hasMessage()) {
            TMWMUtil.setFormSetting(cont, fs);
            TMWMUtil.setValidationMessages(cont, ve.getMessages());
            TMWMUtil.setFormSetting(cont, fs);
            TMWMUtil.setDisplay(cont, null, "p_view_task0", "p_view_task0");
            return;
        }
        LOG.info("invoke ExternalWorkflowProcess by processName[" + processName + "]");
        String userID = user.getUserID();
        // For uda set 5 the approver is the document's creator rather than the current user.
        if (udaSet == 5) {//若为doc状态列下审核中的object对象，其审批人为doc的拥有者
            Doc doc = docIF.getDoc(company, objKey);
            if (doc != null) {
                User u = userIF.getUserByUserKey(company, doc.getCreatedBy());
                userID = u.getUserID();
            }
        }
        _taskFlowIF.startExternalWorkflowProcess(
                proj.getProjBase(),
                company,
                censoringState,
                processName,
                userID,
                objType,
                objKey,
                udaSet,
                "");
        String cmd = "p_view_task";
        String parameterName = "";
        String parameterValue = "";
        // Type 2 runs the topic step and links to p_view_topic, 3 the task step, 6 the document
        // step with dkey; any other type runs no step and links to p_view_task without parameters.
        switch (objType) {
            case 2:
                _taskFlowIF.executeTopicCensoringState(company, user, objKey,
                        censoringState, processName);
                cmd = "p_view_topic";
                parameterName = "objKey";
                parameterValue = Integer.toString(objKey);
                break;
            case 3:
                _taskFlowIF.executeTaskCensoringState(company, user, objKey,
                        censoringState, processName);
                cmd = "p_view_task";
                parameterName = "objKey";
                parameterValue = Integer.toString(objKey);
                break;
            case 6:
                _taskFlowIF.executeDocCensoringState(company, user, objKey,
                        censoringState, processName);
                cmd = "pd_view_doc";
                parameterName = "dkey";
                parameterValue = Integer.toString(objKey);
                break;
        }

        TMWMUtil.setDoneMessage(cont, "wm.label.executing_external_workflow_process");
        TMWMUtil.setDoneButton(cont, 1, "button.continue", cmd,
                parameterName, parameterValue);
        TMWMUtil.setDisplay(cont, null, "p_view_task0", null);
    }

    /**
     * Runs the task view with taskAuthLevel -1 set first, then forces printable, read-only and
     * isTopicToDetail.
     */
    private void taskDetailToDo(WebContext cont)
            throws ServerException, SkipTemplateException {
        cont.put("taskAuthLevel", new Integer(-1));
        try {
            viewTaskToDo(cont);
        } catch (AccessViolationServerException e) {
            throw e;
        }
        cont.put("Printable", new Boolean(true));
        cont.put("isReadOnlyMode", new Boolean(true));
        cont.put("isTopicToDetail", new Boolean(true));
    }

    /**
     * Lists company processes filtered by category, name and state, plus the categories; requires
     * the workflow module. Defaults are category 0, an empty name and state A.
     */
    private void processManagement(WebContext cont) throws ServerException {
        Company company = TMWMUtil.getCompany(cont);

        FormSetting<?> fs = new FormSetting(cont.getRequest());

        checkAuthorityToWorkflow(company);

        int categoryCondition = fs.getInt("query_categorykey", 0);
        String processNameCondition = fs.getValue("query_processname", "");
        String processStateCondition = fs.getValue("query_processstate", "A");

        //get process and category list
        List<ProcessBase> processes = _taskFlowIF.loadCompanyProcesses(company,
                categoryCondition, processNameCondition, processStateCondition, false);
        List<ProcessCategory> categories = _taskFlowIF.loadCompanyProcessCategories(company, false, false);

        cont.put("processes", processes);
        cont.put("categories", categories);

        TMWMUtil.setFormSetting(cont, fs);
        TMWMUtil.setDisplay(cont, null, "admin", "process_management");
    }

    /**
     * Lists process categories for the category page.
     */
    private void processCategory(WebContext cont) throws ServerException {
        Company company = TMWMUtil.getCompany(cont);
        FormSetting<?> fs = new FormSetting(cont.getRequest());

        List<ProcessCategory> categories = _taskFlowIF.loadCompanyProcessCategories(company, false, false);
        cont.put("categories", categories);

        TMWMUtil.setFormSetting(cont, fs);
        TMWMUtil.setDisplay(cont, null, "admin", "process_category");
    }

    private void processEditCategory(WebContext cont) throws ServerException {
        Company company = TMWMUtil.getCompany(cont);
        FormSetting<?> fs = new FormSetting(cont.getRequest());

        List<ProcessCategory> categories = _taskFlowIF.loadCompanyProcessCategories(company, true, false);
        cont.put("categories", categories);

        // isAdd and isRename are true only for a case-insensitive true.
        cont.put("isAdd",
                Boolean.valueOf(
                        fs.getValue("isAdd", "false").equalsIgnoreCase("true")));
        cont.put("isRename",
                Boolean.valueOf(fs.getValue("isRename", "false").equalsIgnoreCase("true")));

        TMWMUtil.setFormSetting(cont, fs);
        TMWMUtil.setDisplay(cont, null, "admin", "process_edit_category");
    }

    /**
     * Renames categories whose update_category_name field for their key is non-blank, then creates
     * one category per non-blank add_category_name0 to 9 field. A rename failure stops at that
     * category, keeping renames already made, and skips the adding.
     */
    private void processDoEditCategory(WebContext cont) throws ServerException {
        Company company = TMWMUtil.getCompany(cont);
        FormSetting<?> fs = new FormSetting(cont.getRequest());
        List<ProcessCategory> categories = _taskFlowIF.loadCompanyProcessCategories(company, false, false);


        boolean isAdd = fs.getValue("isAdd").equalsIgnoreCase("true");
        boolean isRename = fs.getValue("isRename").equalsIgnoreCase("true");

        if (isRename) {
            for (ProcessCategory pc : categories) {
                int pcKey = pc.getCategoryKey();
                String newCategoryName = fs.getValue("update_category_name" + pcKey, "");
                if (newCategoryName.trim().length() == 0)
                    continue;
                try {
                    _taskFlowIF.renameProcessCategory(company, pcKey, newCategoryName);
                } catch (ValidationException e) {
                    TMWMUtil.setFormSetting(cont, fs);
                    TMWMUtil.setValidationMessages(cont, e.getMessages());
                    return;
                }
            }
        }
        if (isAdd) {
            for (int i = 0; i < 10; i++) {
                String newCategoryName = fs.getValue("add_category_name" + i, "");
                if (newCategoryName.trim().length() == 0)
                    continue;
                _taskFlowIF.createProcessCategory(company, newCategoryName);
            }
        }

        // Rename wins over add for the message; neither leaves an empty message key.
        String doneMessage = "";
        if (isRename) {
            doneMessage = "msg.done.rename.process_category_name";
        } else if (isAdd) {
            doneMessage = "msg.done.add.process_category_name";
        }
        TMWMUtil.setDoneMessage(cont, doneMessage);
        TMWMUtil.setDoneButton(cont, 1, "button.continue", "process_category", null, null);
        TMWMUtil.setDisplay(cont, null, "admin", null);
    }

    /**
     * Opens the new-process form with defaults O for apply_on_doc, N for signature and C for the
     * create method.
     */
    private void addProcess(WebContext cont) throws ServerException {
        Company company = TMWMUtil.getCompany(cont);
        FormSetting<?> fs = new FormSetting(cont.getRequest());

        List<ProcessCategory> categories = _taskFlowIF.loadCompanyProcessCategories(company, false, false);

        fs.put("apply_on_doc", "O");
        fs.put("apply_signature", "N");
        fs.put("create_method", "C");

        cont.put("categories", categories);

        TMWMUtil.setFormSetting(cont, fs);
        TMWMUtil.setDisplay(cont, null, "admin", "process_add_process");
    }

    /**
     * cancel must be Y or N; Y returns to the list and anything else is a parameter error. Method
     * C validates and moves to the state form, X creates an external process, E creates one
     * through the external interface and shows it, and other methods are errors.
     */
    private void doAddProcess(WebContext cont) throws ServerException,
            SkipTemplateException {
        Company company = TMWMUtil.getCompany(cont);

        FormSetting<?> fs = new FormSetting(cont.getRequest());

        String cancel = fs.getValue("cancel");

        if (cancel.equals("Y")) {
            rm.forwardRequest(cont, "process_management");
        } else if (cancel.equals("N")) {
            String createMethod = fs.getValue("create_method");
            String applyOnDoc = fs.getValue("apply_on_doc");
            String applySignature = fs.getValue("apply_signature");

            if (createMethod.equals("C")) {
                int processCategoryKey = fs.getInt("process_category", Integer.MIN_VALUE);
                String processName = fs.getValue("process_name");

                ValidationException ve = new ValidationException();
                BasicValidation.validateEmpty(fs, "process_category", "", false, ve);
                BasicValidation.validateEmpty(fs, "process_name", "", false, ve);

                // For C no process exists yet; the category, name and flags ride along in the
                // context into addUserDefinedProcess.
                if (!ve.hasMessage()) {
                    cont.put("processCategoryKey", Integer.valueOf(processCategoryKey));
                    cont.put("processName", processName);
                    cont.put("createMethod", createMethod);
                    cont.put("applyOnDoc", applyOnDoc);
                    cont.put("applySignature", applySignature);

                    addUserDefinedProcess(cont);
                } else {

                    List<ProcessCategory> categories = _taskFlowIF.loadCompanyProcessCategories(company, false, false);
                    cont.put("categories", categories);

                    TMWMUtil.setFormSetting(cont, fs);
                    TMWMUtil.setValidationMessages(cont, ve.getMessages());
                    TMWMUtil.setDisplay(cont, null, "admin", "process_add_process");
                }
            } else if (createMethod.equals("X")) {
                try {

                    // The external process is created while building the continue button, so its
                    // new key becomes the button's processKey value.
                    TMWMUtil.setDoneMessage(cont, "msg.done.new_general");
                    TMWMUtil.setDoneButton(cont, 1, "button.continue", "process_external_transition", "processKey",
                            Integer.toString(_taskFlowIF.createExternalProcess(company, fs, TMWMUtil.getBundle(cont))));
                } catch (ValidationException ve) {
                    List<ProcessCategory> categories = _taskFlowIF.loadCompanyProcessCategories(company, false, false);
                    cont.put("categories", categories);

                    TMWMUtil.setFormSetting(cont, fs);
                    TMWMUtil.setValidationMessages(cont, ve.getMessages());
                    TMWMUtil.setDisplay(cont, null, "admin", "process_add_process");
                }
            } else if (createMethod.equals("E")) {
                try {
                    // E puts the new key in the context, where viewProcessStatesAndTransitions
                    // looks first.
                    cont.put("processKey",
                            this.taskFlowExternalIF.createExternalProcessV9(company, fs
                                    , TMWMUtil.getUser(cont).getResourceBundle()));
                    rm.forwardRequest(cont, "process_view_states_and_transitions");
                } catch (ValidationException ve) {
                    List<ProcessCategory> categories = _taskFlowIF.loadCompanyProcessCategories(company, false, false);
                    cont.put("categories", categories);

                    TMWMUtil.setFormSetting(cont, fs);
                    TMWMUtil.setValidationMessages(cont, ve.getMessages());
                    TMWMUtil.setDisplay(cont, null, "admin", "process_add_process");
                }
            } else {
                String message = "Indiscernible parameter : create_method = " + createMethod;
                LOG.warn(message);
                throw new InvalidParameterServerException(message);
            }
        } else {
            String message = "Indiscernible parameter : cancel = " + cancel;
            LOG.warn(message);
            throw new InvalidParameterServerException(message);
        }
    }

    /**
     * Shows ten state rows at a time: rows 0 to 9 without from, or from to from+9 with it; e.g.
     * from 10 shows 10 to 19. processKey 0 means the process is not created yet.
     */
    private void addUserDefinedProcess(WebContext cont) throws ServerException {


        FormSetting fs = new FormSetting(cont.getRequest());
        int processCategoryKey = fs.getInt("processCategoryKey", -1);
        if (processCategoryKey != -1) {
            cont.put("processCategoryKey", processCategoryKey);
        }

        if (!fs.containsKey("from")) {
            cont.put("from", Integer.valueOf(0));
            cont.put("to", Integer.valueOf(9));
            cont.put("processKey", Integer.valueOf(fs.getInt("processKey", 0)));
        } else {
            String applyOnDoc = fs.getValue("applyOnDoc");
            cont.put("applyOnDoc", applyOnDoc);
            String applySignature = fs.getValue("applySignature");
            cont.put("applySignature", applySignature);
            int from = fs.getInt("from", 0);
            cont.put("from", Integer.valueOf(from));
            cont.put("to", Integer.valueOf(from + 9));
            cont.put("processKey", Integer.valueOf(fs.getInt("processKey", 0)));
        }
        TMWMUtil.setFormSetting(cont, fs);
        TMWMUtil.setDisplay(cont, null, "admin", "process_add_user_defined_process");
    }

    /**
     * Validates up to ten state rows from from to to and, if clean, creates the process when
     * processKey is 0 and then its state definitions, before showing the process overview.
     */
    private void doAddUserDefinedProcess(WebContext cont) throws ServerException, SkipTemplateException {


        FormSetting fs = new FormSetting(cont.getRequest());

        User user = TMWMUtil.getUser(cont);
        Company company = TMWMUtil.getCompany(cont);
        user.getResourceBundle();
        String cancel = fs.getValue("cancel");
        String processName = fs.getValue("processName");
        String createMethod = fs.getValue("createMethod");
        String applyOnDoc = fs.getValue("applyOnDoc");
        String applySignature = fs.getValue("applySignature");
        String[] stateName = new String[10];
        String[] displayName = new String[stateName.length];
        String[] isFinishedStateFlag = new String[stateName.length];
        String[] isRejectedStateFlag = new String[stateName.length];
        String[] isConditionalStateFlag = new String[stateName.length];
        int processCategoryKey = fs.getInt("process_category", Integer.MIN_VALUE);
        int from = fs.getInt("from", 0);
        // to is inclusive in the form and made exclusive here, so from 0 and to 9 give ten rows.
        int to = fs.getInt("to", 9) + 1;
        int processKey = fs.getInt("processKey", 0);
        int datarows = -1;
        int defaultStateKey = 0;

        if (cancel.equals("Y")) {
            rm.forwardRequest(cont, "process_management");
        } else if (cancel.equals("N")) {
            ValidationException ve = new ValidationException();
            for (int i = from; i < to; i++) {
                stateName[i - from] = fs.getValue("state_name_" + i, "").trim();
                displayName[i - from] = fs.getValue("display_name_" + i, "").trim();
                // state_attribute 1 marks finished, 2 rejected and 3 conditional; anything else
                // leaves all three N.
                isFinishedStateFlag[i - from] = fs.getValue("state_attribute_" + i, "").trim().equals("1") ? "Y" : "N";
                isRejectedStateFlag[i - from] = fs.getValue("state_attribute_" + i, "").trim().equals("2") ? "Y" : "N";
                isConditionalStateFlag[i - from] = fs.getValue("state_attribute_" + i, "").trim().equals("3") ? "Y" : "N";

                // datarows ends as the last filled row's offset; e.g. A, B, blank gives 1, and all
                // blank leaves -1.
                if (stateName[i - from].length() != 0) {
                    datarows = i - from;
                }

                // A filled row after a blank one is a gap reported on that field; e.g. A, blank, C
                // reports state_name_2 when from is 0.
                if ((i != from) && (stateName[i - from].length() != 0) && (stateName[(i - from - 1)].length() == 0)) {
                    ve.addMessage(
                            "state_name_" + i,
                            "",
                            false,
                            "msg.validation.value_has_space");
                }

                // A blank display name copies the state name and is written back so a redraw shows
                // it.
                if ((stateName[i - from].length() != 0) && (displayName[i - from].length() == 0)) {
                    displayName[i - from] = new String(stateName[i - from]);
                    fs.put("display_name_" + i, displayName[i - from]);
                }
                // Each name is compared with every earlier row; a repeat adds the duplicate
                // message once per earlier match.
                for (int j = i - from - 1; j >= 0; j--) {
                    // ① "state name"不允许重复
                    if ((stateName[i - from].length() != 0) && (stateName[i - from].equals(stateName[j]))) {
                        ve.addMessage("msg.validation.every_statename_cant_the_same");
                    }
                }
            }
            if (datarows == -1) {
                ve.addMessage("msg.validation.atLeast_input_one_state");
            }
            // The redraw restores the window as from to to-1 along with the creation fields.
            if (ve.hasMessage()) {
                cont.put("from", Integer.valueOf(from));
                cont.put("to", Integer.valueOf(to - 1));
                cont.put("processKey", Integer.valueOf(processKey));
                cont.put("processName", processName);
                cont.put("createMethod", createMethod);
                cont.put("applyOnDoc", applyOnDoc);
                cont.put("applySignature", applySignature);
                cont.put("processCategoryKey", Integer.valueOf(processCategoryKey));

                TMWMUtil.setValidationMessages(cont, ve.getMessages());
                TMWMUtil.setFormSetting(cont, fs);
                TMWMUtil.setDisplay(cont, null, "admin", "process_add_user_defined_process");
            } else {
                if (processKey == 0) {
                    processKey = _taskFlowIF.createProcess(company, processCategoryKey, processName, createMethod, applyOnDoc, "", applySignature);
                    cont.put("processKey", Integer.valueOf(processKey));
                }
                // createStateDefs receives datarows, the row arrays, flag N and default state key
                // 0.
                _taskFlowIF.createStateDefs(company.getCompanyKey(), processKey, datarows, stateName, displayName, "N", isFinishedStateFlag, isRejectedStateFlag, isConditionalStateFlag, defaultStateKey);

                LOG.info("send processKey : " + processKey);
                rm.forwardRequest(cont, "process_view_states_and_transitions");
            }
        } else {
            String message = "Undiscernible parameter : cancel = " + cancel;
            LOG.warn(message);
            throw new InvalidParameterServerException(message);
        }
    }

	/**
	 * Shows a process definition, or one running instance when processInstanceKey is given, with
	 * the role labels. Both keys are read from the context first, where forwarding handlers put
	 * Integers, then from the form; MIN_VALUE marks absence.
	 */
	private void viewProcessStatesAndTransitions (WebContext cont) throws ServerException {
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		CtuResourceBundle rb = user.getResourceBundle();

		FormSetting<?> fs = new FormSetting<>(cont.getRequest());

		int companyKey = company.getCompanyKey();
		int processKey = cont.get("processKey") == null ?
				fs.getInt("processKey", Integer.MIN_VALUE) : ((Integer) cont.get("processKey")).intValue();
		int processInstaceKey = cont.get("processInstanceKey") == null ?
				fs.getInt("processInstanceKey", Integer.MIN_VALUE) : ((Integer) cont
				.get("processInstanceKey")).intValue();

		if (processInstaceKey != Integer.MIN_VALUE) {
			ProcessInstance processInstance = _taskFlowIF.loadProcessInstance(companyKey, processInstaceKey);
			// A key that loads nothing is a parameter error rather than an empty page.
			if (processInstance == null) {
				throw new InvalidParameterServerException("loadProcessInstance failed! " + processInstaceKey);
			}
			prepareData(cont, company, processInstance);
		} else {
			com.fenmetia.tm.data.Process process = _taskFlowIF.loadProcess(companyKey, processKey);
			if (process == null) {
				throw new InvalidParameterServerException("loadProcess failed! " + processKey);
			}
			prepareData(cont, company, process);
		}

		cont.put("ownerLabel", _taskFlowIF.getOwnerLabel(company, rb));
		cont.put("managerLabel", _taskFlowIF.getManagerLabel(company, rb));
		cont.put("workerLabel", _taskFlowIF.getWorkerLabel(company, rb));
		cont.put("browserLabel", _taskFlowIF.getBrowserLabel(company, rb));

		TMWMUtil.setFormSetting(cont, fs);
		TMWMUtil.setDisplay(cont, null, "admin", "process_view_states_and_transitions");
	}

	/**
	 * Fills the overview context for a process definition: states, transition maps, authorization
	 * conditions, notification recipients by organization, email rule settings and whether
	 * counter-sign rules apply. States without a definition are skipped.
	 */
	void prepareData (WebContext cont, Company company, com.fenmetia.tm.data.Process process) throws ServerException {
		boolean isLdap = "Y".equalsIgnoreCase(String.valueOf(cont.get("isLdap")));
		OBSRoot obsRoot = resourceIF.getOBSTree(company.getCompanyKey(), 0, isLdap);
		Organization rootOrg = resourceIF.getOrganizationRoot(company.getCompanyKey(), 0, isLdap);
		Map<Integer, List> transitions = new HashMap<>();
		Map<Integer, List> transitionCond = new HashMap<>();
		Map<StateDef, Map<String, List<OrganizationBase>>> stateToTargetOrgs = new HashMap<>();
		Map<Integer, StateDef> stateKeyToState = new HashMap<>();
		Map<StateDef, String[]> statesWithNotification = new LinkedHashMap<>();
		Map<Integer, List<AuthToCondition>> authToConditionMap = new HashMap<>();
		List<StateDef> stateWithoutConditionalFlag = new ArrayList<>();
		List<StateDef> stateDefList = new ArrayList<>();
		List<StateEmailRuleSetting> settings = new ArrayList<>();
		int canCreateEmailRuleSetting = 0;
		for (State childState : process.getStates()) {
			StateDef childStateDef = childState.getStateDef();
			if (childStateDef == null) {
				continue; // ignore wrong data
			}
			stateDefList.add(childStateDef);
			Map<String, List<OrganizationBase>> targetOrgs = new HashMap<>();
			stateKeyToState.put(childStateDef.getStateKey(), childStateDef);
			// Conditional states list their conditional transitions in transitionCond, the others
			// their plain transitions in transitions; both maps are keyed by state key.
			if (childStateDef.getIsConditionalStateFlag().equals("Y")) {
				transitionCond.put(childStateDef.getStateKey(), childState.getStateTransCond());
			} else {
				transitions.put(childStateDef.getStateKey(), childState.getStateTrans());
			}
			authToConditionMap.put(childStateDef.getStateKey(), childState.getAuthToConds());
			// Adds preassigned-user display text to the condition objects in place.
			_taskFlowIF.appendAuthToConditionPreassignedUserDisplay(company, childState.getAuthToConds());
			//setup data about state send email settings
			String temp = childStateDef.getEmailTo();
			// Only states with recipients appear in statesWithNotification, split on commas, e.g.
			// m,w gives two entries; the linked map keeps state order.
			if (temp.length() > 0) {
				statesWithNotification.put(childStateDef, temp.split(","));
			}
			// get state email rule setting
			List<StateEmailRuleSetting> s = _taskFlowIF.getStateEmailRuleSettingByStateKey(childState.getStateKey());
			settings.addAll(s);
			// States neither finished, rejected nor conditional can carry email rules;
			// canCreateEmailRuleSetting counts them.
			if (!childStateDef.isFinishedState() && !childStateDef.isRejectedState()
					&& !childStateDef.isConditionalState()) {
				canCreateEmailRuleSetting++;
			}

			if (childStateDef.getIsConditionalStateFlag().equals("N")) {
				stateWithoutConditionalFlag.add(childStateDef);
			}

			// Recipient letters m, w, b, o and q each have their own organization key list; the
			// contains test runs on the whole recipient string.
			if (temp.contains("m")) {
				ArrayList<OrganizationBase> tempOrgList = new ArrayList<>();
				for (String orgKey : childStateDef.getOrgObjKeysForProjMgrs().split(",")) {
					// For managers key 0 means the organization root; other non-empty keys are
					// looked up in the OBS tree and dropped when absent. E.g. 0,15 gives the root
					// and organization 15 when the tree has it.
					if (orgKey.equals("0")) {
						tempOrgList.add(rootOrg.getOrgBase());
					} else if (orgKey.length() > 0) {
						Organization<OrganizationBase> o2 = obsRoot.getOrganization(Integer.parseInt(orgKey));
						if (o2 != null) {
							tempOrgList.add(o2.getOrgBase());
						}
					}
				}
				targetOrgs.put("m", tempOrgList);
			}
			if (temp.contains("w")) {
				ArrayList<OrganizationBase> tempOrgList = new ArrayList<>();
				for (String orgKey : childStateDef.getOrgObjKeysForProjWorkers().split(",")) {
					// For the other recipient types key 0 is loaded through
					// getOrganizationBaseByOrgObjKey and kept only when found.
					if (orgKey.equals("0")) {
						OrganizationBase ob = resourceIF.getOrganizationBaseByOrgObjKey(company.getCompanyKey(), 0);
						if (ob != null) {
							tempOrgList.add(ob);
						}
					} else if (orgKey.length() > 0) {
						Organization<OrganizationBase> o2 = obsRoot.getOrganization(Integer.parseInt(orgKey));
						if (o2 != null) {
							tempOrgList.add(o2.getOrgBase());
						}
					}
				}
				targetOrgs.put("w", tempOrgList);
			}
			if (temp.contains("b")) {
				ArrayList<OrganizationBase> tempOrgList = new ArrayList<>();
				for (String orgKey : childStateDef.getOrgObjKeysForProjBrowsers().split(",")) {
					if (orgKey.equals("0")) {
						OrganizationBase ob = resourceIF.getOrganizationBaseByOrgObjKey(company.getCompanyKey(), 0);
						if (ob != null) {
							tempOrgList.add(ob);
						}
					} else if (orgKey.length() > 0) {
						Organization<OrganizationBase> o2 = obsRoot.getOrganization(Integer.parseInt(orgKey));
						if (o2 != null) {
							tempOrgList.add(o2.getOrgBase());
						}
					}
				}
				targetOrgs.put("b", tempOrgList);
			}
			if (temp.contains("o")) {
				ArrayList<OrganizationBase> tempOrgList = new ArrayList<>();
				for (String orgKey : childStateDef.getOrgObjKeysForOrgSupervisors().split(",")) {
					if (orgKey.equals("0")) {
						OrganizationBase ob = resourceIF.getOrganizationBaseByOrgObjKey(company.getCompanyKey(), 0);
						if (ob != null) {
							tempOrgList.add(ob);
						}
					} else if (orgKey.length() > 0) {
						Organization<OrganizationBase> o2 = obsRoot.getOrganization(Integer.parseInt(orgKey));
						if (o2 != null) {
							tempOrgList.add(o2.getOrgBase());
						}
					}
				}
				targetOrgs.put("o", tempOrgList);
			}
			if (temp.contains("q")) {
				ArrayList<OrganizationBase> tempOrgList = new ArrayList<>();
				for (String orgKey : childStateDef.getOrgObjKeysForOrgMembers().split(",")) {
					if (orgKey.equals("0")) {
						OrganizationBase ob = resourceIF.getOrganizationBaseByOrgObjKey(company.getCompanyKey(), 0);
						if (ob != null) {
							tempOrgList.add(ob);
						}
					} else if (orgKey.length() > 0) {
						Organization<OrganizationBase> o2 = obsRoot.getOrganization(Integer.parseInt(orgKey));
						if (o2 != null) {
							tempOrgList.add(o2.getOrgBase());
						}
					}
				}
				targetOrgs.put("q", tempOrgList);
			}
			stateToTargetOrgs.put(childStateDef, targetOrgs);
		}
		// The transitions out of state 0 go under key 0 into both maps; when the process has no
		// state 0 the exception is ignored.
		try {
			transitions.put(Integer.valueOf(0), process.getState(0).getStateTrans());
			transitionCond.put(Integer.valueOf(0), process.getState(0).getStateTrans());
		} catch (Exception e) {
		}

		cont.put("stateToTargetOrgs", stateToTargetOrgs);
		cont.put("statesWithNotification", statesWithNotification);

		List<StateDef> notificationStates = new ArrayList<>(statesWithNotification.keySet());
		// notificationStates is the same set sorted by state key.
		Collections.sort(notificationStates, (StateDef s1, StateDef s2) -> s1.getStateKey() - s2.getStateKey());
		cont.put("notificationStates", notificationStates);

		cont.put("stateWithoutConditionalFlag", stateWithoutConditionalFlag);
		cont.put("canCreateEmailRuleSetting", canCreateEmailRuleSetting);
		cont.put("process", process);
		cont.put("processKey", Integer.valueOf(process.getProcessKey()));
		cont.put("states", stateDefList);
		cont.put("obsRoot", obsRoot);
		cont.put("transitions", transitions);
		cont.put("transitionCond", transitionCond);
		cont.put("stateKeyToState", stateKeyToState);
		cont.put("authToConditionMap", authToConditionMap);

		// Rules sort by state key, then by beforeOrAfter times emailTimeDiff, so e.g. a rule at -2
		// comes before one at +1 for the same state.
		Collections.sort(settings, (StateEmailRuleSetting s1, StateEmailRuleSetting s2) -> {
			if (s1.getStateKey() == s2.getStateKey()) {
				return (s1.getBeforeOrAfter() * s1.getEmailTimeDiff())
						- (s2.getBeforeOrAfter() * s2.getEmailTimeDiff());
			} else {
				return s1.getStateKey() - s2.getStateKey();
			}
		});
		cont.put("stateEmailSetting", settings);
		// Counter-sign rules show for categories 100 and above, category 6, and category 1 when
		// the applies-for flag is O.
		boolean isShowCounterSignEmailRule = process.getCategoryKey() >= 100 || (process.getCategoryKey() == 1
				&& process.getIsAppliedForFlag().equals("O")) || process.getCategoryKey() == 6;
		cont.put("isShowCounterSignEmailRule", isShowCounterSignEmailRule);
	}

	/**
	 * Same overview data for a running process instance, keyed by state instance key; entries with
	 * key 0 are skipped, rules come from the instance, and isInstance is set.
	 */
	void prepareData (WebContext cont, Company company, ProcessInstance processInstance) throws ServerException {
		boolean isLdap = "Y".equalsIgnoreCase(String.valueOf(cont.get("isLdap")));
		OBSRoot obsRoot = resourceIF.getOBSTree(company.getCompanyKey(), 0, isLdap);
		Organization rootOrg = resourceIF.getOrganizationRoot(company.getCompanyKey(), 0, isLdap);
		Map<Integer, List> transitions = new HashMap<>();
		Map<Integer, List> transitionCond = new HashMap<>();
		Map<StateInstance, Map<String, List<OrganizationBase>>> stateToTargetOrgs = new HashMap<>();
		Map<Integer, StateInstance> stateKeyToState = new HashMap<>();
		Map<StateInstance, String[]> statesWithNotification = new LinkedHashMap<>();
		Map<Integer, List<AuthToConditionInstance>> authToConditionMap = new HashMap<>();
		List<StateInstance> stateWithoutConditionalFlag = new ArrayList<>();
		List<StateInstance> stateInstanceList = new ArrayList<>();
		List<StateInstanceEmailRule> settings = new ArrayList<>();
		int canCreateEmailRuleSetting = 0;
		for (RuntimeState childState : processInstance.getStates()) {
			StateInstance childStateInstance = childState.getStateInstance();
			if (childStateInstance == null || childStateInstance.getStateInstanceKey() == 0) {
				continue; // ignore wrong data
			}
			stateInstanceList.add(childStateInstance);
			Map<String, List<OrganizationBase>> targetOrgs = new HashMap<>();
			stateKeyToState.put(childStateInstance.getStateInstanceKey(), childStateInstance);
			if (childStateInstance.getIsConditionalStateFlag().equals("Y")) {
				transitionCond.put(Integer.valueOf(childStateInstance.getStateInstanceKey()),
						childState.getStateTransCond());
			} else {
				transitions.put(Integer.valueOf(childStateInstance.getStateInstanceKey()), childState.getStateTrans());
			}
			authToConditionMap.put(Integer.valueOf(childStateInstance.getStateInstanceKey()),
					childState.getAuthToConds());
			_taskFlowIF.appendAuthToConditionInstancePreassignedUserDisplay(company, childState.getAuthToConds());
			//setup data about state send email settings
			String temp = childStateInstance.getEmailTo();
			if (!temp.isEmpty()) {
				statesWithNotification.put(childStateInstance, temp.split(","));
			}
			// get state email rule setting
			List<StateInstanceEmailRule> s = _taskFlowIF
					.getStateInstanceEmailRuleByStateInstanceKey(childState.getStateInstanceKey());
			settings.addAll(s);
			if (!childStateInstance.isFinishedState() && !childStateInstance.isRejectedState()
					&& !childStateInstance.isConditionalState()) {
				canCreateEmailRuleSetting++;
			}

			if (childStateInstance.getIsConditionalStateFlag().equals("N")) {
				stateWithoutConditionalFlag.add(childStateInstance);
			}
			if (temp.contains("m")) {
				ArrayList<OrganizationBase> tempOrgList = new ArrayList<>();
				for (String orgKey : childStateInstance.getOrgObjKeysForProjMgrs().split(",")) {
					if (orgKey.equals("0")) {
						tempOrgList.add(rootOrg.getOrgBase());
					} else if (!orgKey.isEmpty()) {
						Organization<OrganizationBase> o2 = obsRoot.getOrganization(Integer.parseInt(orgKey));
						if (o2 != null) {
							tempOrgList.add(o2.getOrgBase());
						}
					}
				}
				targetOrgs.put("m", tempOrgList);
			}
			if (temp.contains("w")) {
				ArrayList<OrganizationBase> tempOrgList = new ArrayList<>();
				for (String orgKey : childStateInstance.getOrgObjKeysForProjWorkers().split(",")) {
					if (orgKey.equals("0")) {
						OrganizationBase ob = resourceIF.getOrganizationBaseByOrgObjKey(company.getCompanyKey(), 0);
						if (ob != null) {
							tempOrgList.add(ob);
						}
					} else if (!orgKey.isEmpty()) {
						Organization<OrganizationBase> o2 = obsRoot.getOrganization(Integer.parseInt(orgKey));
						if (o2 != null) {
							tempOrgList.add(o2.getOrgBase());
						}
					}
				}
				targetOrgs.put("w", tempOrgList);
			}
			if (temp.contains("b")) {
				ArrayList<OrganizationBase> tempOrgList = new ArrayList<>();
				for (String orgKey : childStateInstance.getOrgObjKeysForProjBrowsers().split(",")) {
					if (orgKey.equals("0")) {
						OrganizationBase ob = resourceIF.getOrganizationBaseByOrgObjKey(company.getCompanyKey(), 0);
						if (ob != null) {
							tempOrgList.add(ob);
						}
					} else if (!orgKey.isEmpty()) {
						Organization<OrganizationBase> o2 = obsRoot.getOrganization(Integer.parseInt(orgKey));
						if (o2 != null) {
							tempOrgList.add(o2.getOrgBase());
						}
					}
				}
				targetOrgs.put("b", tempOrgList);
			}
			if (temp.contains("o")) {
				ArrayList<OrganizationBase> tempOrgList = new ArrayList<>();
				for (String orgKey : childStateInstance.getOrgObjKeysForOrgSupervisors().split(",")) {
					if (orgKey.equals("0")) {
						OrganizationBase ob = resourceIF.getOrganizationBaseByOrgObjKey(company.getCompanyKey(), 0);
						if (ob != null) {
							tempOrgList.add(ob);
						}
					} else if (!orgKey.isEmpty()) {
						Organization<OrganizationBase> o2 = obsRoot.getOrganization(Integer.parseInt(orgKey));
						if (o2 != null) {
							tempOrgList.add(o2.getOrgBase());
						}
					}
				}
				targetOrgs.put("o", tempOrgList);
			}
			if (temp.contains("q")) {
				ArrayList<OrganizationBase> tempOrgList = new ArrayList<>();
				for (String orgKey : childStateInstance.getOrgObjKeysForOrgMembers().split(",")) {
					if (orgKey.equals("0")) {
						OrganizationBase ob = resourceIF.getOrganizationBaseByOrgObjKey(company.getCompanyKey(), 0);
						if (ob != null) {
							tempOrgList.add(ob);
						}
					} else if (!orgKey.isEmpty()) {
						Organization<OrganizationBase> o2 = obsRoot.getOrganization(Integer.parseInt(orgKey));
						if (o2 != null) {
							tempOrgList.add(o2.getOrgBase());
						}
					}
				}
				targetOrgs.put("q", tempOrgList);
			}
			stateToTargetOrgs.put(childStateInstance, targetOrgs);
		}
		try {
			transitions.put(Integer.valueOf(0), processInstance.getRuntimeState(0).getStateTrans());
			transitionCond.put(Integer.valueOf(0), processInstance.getRuntimeState(0).getStateTrans());
		} catch (Exception e) {
		}

		cont.put("isInstance", true);

		cont.put("stateToTargetOrgs", stateToTargetOrgs);
		cont.put("statesWithNotification", statesWithNotification);

		List<StateInstance> notificationStates = new ArrayList<>(statesWithNotification.keySet());
		// notificationStates is ordered by state key, while the maps are keyed by state instance
		// key.
		Collections.sort(notificationStates, (StateInstance s1, StateInstance s2) -> s1.getStateKey() - s2.getStateKey());
		cont.put("notificationStates", notificationStates);
		cont.put("stateWithoutConditionalFlag", stateWithoutConditionalFlag);
		cont.put("canCreateEmailRuleSetting", canCreateEmailRuleSetting);
		cont.put("process", processInstance);
		cont.put("processKey", Integer.valueOf(processInstance.getProcessKey()));
		cont.put("states", stateInstanceList);
		cont.put("obsRoot", obsRoot);
		cont.put("transitions", transitions);
		cont.put("transitionCond", transitionCond);
		cont.put("stateKeyToState", stateKeyToState);
		cont.put("authToConditionMap", authToConditionMap);

		// Instance rules sort by state instance key, then by send time.
		settings.sort((StateInstanceEmailRule s1, StateInstanceEmailRule s2) -> {
			if (s1.getStateInstanceKey() == s2.getStateInstanceKey()) {
				return s1.getTimeToSend().compareTo(s2.getTimeToSend());
			} else {
				return s1.getStateInstanceKey() - s2.getStateInstanceKey();
			}
		});
		cont.put("stateEmailSetting", settings);
		boolean isShowCounterSignEmailRule = processInstance.getCategoryKey() >= 100 || (processInstance
				.getCategoryKey() == 1 && processInstance.getIsAppliedForFlag().equals("O"))
				|| processInstance.getCategoryKey() == 6;
		cont.put("isShowCounterSignEmailRule", isShowCounterSignEmailRule);
	}


	/**
	 * Opens the create form listing only non-conditional states without recipients; a zero
	 * processKey is a parameter error.
	 */
	private void createStateNotification(WebContext cont) throws ServerException {
		FormSetting<FormBean> fs = new FormSetting<FormBean>(cont.getRequest());
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		CtuResourceBundle rb = user.getResourceBundle();

		int processKey = fs.getInt("processKey", 0);
		if (processKey != 0) {
			Process process = _taskFlowIF.loadProcess(company
				.getCompanyKey(), processKey);
			List<StateDef> stateDefList = new ArrayList<StateDef>();
			if (process != null) {
				for (State childState : process.getStates()) {

					StateDef childStateDef = childState.getStateDef();

					if (childStateDef != null && childStateDef.getEmailTo().length() <= 0) {
					 	if(!childStateDef.getIsConditionalStateFlag().equals("Y")) {
							stateDefList.add(childStateDef);
						}
					}
				}
			}

			cont.put("process", process);
			cont.put("processKey", processKey);
			cont.put("appliedForDoc", process.isAppliedForDoc());
			cont.put("states", stateDefList);
			cont.put("edit", false);

			cont.put("ownerLabel", _taskFlowIF.getOwnerLabel(company, rb));
			cont.put("managerLabel", _taskFlowIF.getManagerLabel(company, rb));
			cont.put("workerLabel", _taskFlowIF.getWorkerLabel(company, rb));
			cont.put("browserLabel", _taskFlowIF.getBrowserLabel(company, rb));

			TMWMUtil.setFormSetting(cont, fs);
			TMWMUtil.setDisplay(cont, null, "admin", "process_create_state_notification");
		} else {
			LOG.warn("Invalid Parameter : Process Key = " + processKey);
			throw new InvalidParameterServerException("Invalid Parameter : Process Key = "
				+ processKey);
		}
	}

	/**
	 * Redraws the notification form with the message asking for email or push, used by create and
	 * edit alike.
	 */
	private void handleSelectNotificationMethod(WebContext cont, FormSetting<FormBean> fs, Process process) {
		cont.put("process", process);
		cont.put("processKey", process.getProcessKey());
		cont.put("appliedForDoc", process.isAppliedForDoc());

		ValidationException ve = new ValidationException();
		ve.addMessage("msg.validation.select_one_notification_method");
		TMWMUtil.setValidationMessages(cont, ve.getMessages());
		TMWMUtil.setFormSetting(cont, fs);
		TMWMUtil.setDisplay(cont, null, "admin", "process_create_state_notification");
	}

	/**
	 * Saves recipients and delivery methods on one state definition after validation: at least one
	 * recipient type, organizations for the o and q types, and email or push enabled.
	 */
	private void doCreateStateNotification(WebContext cont)
		throws ServerException {
		FormSetting<FormBean> fs = new FormSetting<FormBean>(cont.getRequest());
		TMWMUtil.getUser(cont);
		Company company = TMWMUtil.getCompany(cont);
		String notifyee = fs.getValue("notifyee");
		String managerOrgKey = fs.getValue("org_key_of_manager");
		String workerOrgKey = fs.getValue("org_key_of_worker");
		String bossOrgKey = fs.getValue("org_key_of_boss");
		String memberOrgKey = fs.getValue("org_key_of_org_member");
		String browserOrgKey = fs.getValue("org_key_of_browser");
		boolean enableEmail = "Y".equals(fs.getValue("notification_flag"));
		boolean enablePushNotification = "Y".equals(fs.getValue("app_push_notification_flag"));
		int processKey = fs.getInt("processKey", 0);
		int stateKey = fs.getInt("stateKey", 0);

		if (processKey != 0 && stateKey != 0) {
			Process process = _taskFlowIF.loadProcess(company.getCompanyKey(), processKey);
			List<StateDef> stateDefList = new ArrayList<StateDef>();
			if (process != null) {
				for (State childState : process.getStates()) {
					if (childState.getStateDef() == null) {
						continue;
					}
					stateDefList.add(childState.getStateDef());
				}
			}
			if (notifyee.length() == 0) {
				cont.put("process", process);
				cont.put("processKey", processKey);
				cont.put("appliedForDoc", process.isAppliedForDoc());
				cont.put("states", stateDefList);
				cont.put("edit", false);
				ValidationException ve = new ValidationException(
					"msg.validation.at_least_one_notifyee");
				TMWMUtil.setValidationMessages(cont, ve.getMessages());
				TMWMUtil.setFormSetting(cont, fs);
				TMWMUtil.setDisplay(cont, null, "admin", "process_create_state_notification");
				return;
			} else {

				// Organization keys of unselected recipient types are blanked so leftover picker
				// values are not stored; e.g. notifyee m with a worker key left over saves an
				// empty worker key.
				if (notifyee.contains("m") == false) {
					managerOrgKey = "";
				}
				if (notifyee.contains("w") == false) {
					workerOrgKey = "";
				}
				if (notifyee.contains("b") == false) {
					browserOrgKey = "";
				}

				boolean lessSelectOrgDirector = false;
				boolean lessSelectOrgMember = false;
				// Types o and q need organizations; the other types may be saved without any.
				if (notifyee.contains("o") == false) {
					bossOrgKey = "";
				} else {
					if (bossOrgKey.length() < 1) {
						lessSelectOrgDirector = true;
					}
				}

				if (notifyee.contains("q") == false) {
					memberOrgKey = "";
				} else {
					if (memberOrgKey.length() < 1) {
						lessSelectOrgMember = true;
					}
				}

				if (lessSelectOrgDirector || lessSelectOrgMember) {
					cont.put("process", process);
					cont.put("processKey", processKey);
					cont.put("appliedForDoc", process.isAppliedForDoc());
					cont.put("states", stateDefList);
					cont.put("edit", false);

					ValidationException ve = new ValidationException();
					if (lessSelectOrgDirector)
						ve.addMessage("msg.validation.department_leader_not_select");
					if (lessSelectOrgMember)
						ve.addMessage("msg.validation.department_member_not_select");
					TMWMUtil.setValidationMessages(cont, ve.getMessages());
					TMWMUtil.setFormSetting(cont, fs);
					TMWMUtil.setDisplay(cont, null, "admin", "process_create_state_notification");
					return;
				}

				if (!enablePushNotification && !enableEmail) {
					cont.put("states", stateDefList);
					cont.put("edit", false);

					handleSelectNotificationMethod(cont, fs, process);
					return;
				}

				// Every other attribute of the definition is passed through unchanged, so only
				// recipients and delivery flags change.
				if (process != null) {
					State state = process.getState(stateKey);
					if (state != null && state.getStateDef() != null) {
						StateDef stateDef = state.getStateDef();
						_taskFlowIF.updateStateDef(company.getCompanyKey(),
							stateDef.getProcessKey(), stateDef.getStateKey(),
							notifyee, managerOrgKey, workerOrgKey,
							browserOrgKey, bossOrgKey, memberOrgKey,
							stateDef.getIsFinishedStateFlag(), stateDef.getIsRejectedStateFlag(),
							stateDef.getIsMultiDecisionFlag(), stateDef.getStateTranKeyForPass(),
							stateDef.getStateTranKeyForReject(), stateDef.getIsConditionalStateFlag(),
							stateDef.getDefaultStateKey(), enableEmail, enablePushNotification);
					}
				}
				TMWMUtil.setDoneMessage(cont, "wm.label.process_notification_create");
				TMWMUtil.setDoneButton(cont, 1,
					"button.continue", "process_view_states_and_transitions?processKey="
						+ processKey, null, null);

				TMWMUtil.setDisplay(cont, null, "admin", null);
			}
		} else {
			// Process key 0 is reported before state key 0 when both are missing.
			if (processKey == 0) {
				LOG.warn("Invalid Parameter : Process Key = " + processKey);
				throw new InvalidParameterServerException("Invalid Parameter : Process Key = "
					+ processKey);
			} else {
				LOG.warn("Invalid Parameter : State Key = " + stateKey);
				throw new InvalidParameterServerException("Invalid Parameter : State Key = "
					+ stateKey);
			}
		}
	}

	/**
	 * Opens the same form in edit mode, prefilled from the stored definition: recipient types,
	 * flags and, for each type, its organization keys and a comma list of organization names.
	 */
	private void editStateNotification(WebContext cont) throws ServerException {
		FormSetting<FormBean> fs = new FormSetting<FormBean>(cont.getRequest());
		User user = TMWMUtil.getUser(cont);
		CtuResourceBundle rb = user.getResourceBundle();
		Company company = TMWMUtil.getCompany(cont);

		int processKey = fs.getInt("processKey", 0);
		int stateKey = fs.getInt("stateKey", 0);
		StateDef state = null;
		boolean isLdap = "Y".equalsIgnoreCase(String.valueOf(cont.get("isLdap")));
		OBSRoot root = resourceIF.getOBSTree(company.getCompanyKey(), 0, isLdap);

		// Both keys must be positive; the stored definition is then loaded directly.
		if (processKey > 0 && stateKey > 0) {
			state = _taskFlowIF.loadStateDef(company.getCompanyKey(), processKey, stateKey);
			fs.put("stateKey", "" + stateKey);
			fs.putMultiValues("notifyee", state.getEmailTo(), ",");
			fs.put("notification_flag", state.getEmailFlag());
			fs.put("app_push_notification_flag", state.getPushNotificationFlag());
			// load the organization keys and names for each notifyee type
			for (String s : state.getEmailTo().split(",")) {
				if (s.equals("m")) {
					String orgNames = "";
					Organization o;
					for (String orgKey : state
						.getOrgObjKeysForProjMgrs().split(",")) {
						// Key 0 is loaded through getOrganizationBaseByOrgObjKey, other keys come
						// from the OBS tree, and missing ones are skipped.
						if (orgKey.equals("0")) {
							OrganizationBase ob = resourceIF.getOrganizationBaseByOrgObjKey(
								company.getCompanyKey(), 0);
							if (ob != null) {
								orgNames += ob.getName() + ", ";
							}
						} else if (orgKey.length() > 0) {
							o = root.getOrganization(Integer.parseInt(orgKey));
							if (o != null) {
								orgNames += o.getOrgBase().getName() + ", ";
							}
						}
					}
					// The trailing comma and space are cut, e.g. Sales, HR, becomes Sales, HR.
					if (orgNames.endsWith(", ")) {
						orgNames = orgNames.substring(0, orgNames.length() - 2);
					}
					fs.put("org_name_of_manager", orgNames);
					fs.put("org_key_of_manager", state.getOrgObjKeysForProjMgrs());

				} else if (s.equals("w")) {
					String orgNames = "";
					Organization o;
					for (String orgKey : state
						.getOrgObjKeysForProjWorkers().split(",")) {
						if (orgKey.equals("0")) {
							OrganizationBase ob = resourceIF.getOrganizationBaseByOrgObjKey(
								company.getCompanyKey(), 0);
							if (ob != null) {
								orgNames += ob.getName() + ", ";
							}
						} else if (orgKey.length() > 0) {
							o = root.getOrganization(Integer.parseInt(orgKey));
							if (o != null) {
								orgNames += o.getOrgBase().getName() + ", ";
							}
						}
					}
					if (orgNames.endsWith(", ")) {
						orgNames = orgNames.substring(0, orgNames.length() - 2);
					}
					fs.put("org_name_of_worker", orgNames);
					fs.put("org_key_of_worker", state.getOrgObjKeysForProjWorkers());

				} else if (s.equals("b")) {
					String orgNames = "";
					Organization o;
					for (String orgKey : state
						.getOrgObjKeysForProjBrowsers().split(",")) {
						if (orgKey.equals("0")) {
							OrganizationBase ob = resourceIF.getOrganizationBaseByOrgObjKey(
								company.getCompanyKey(), 0);
							if (ob != null) {
								orgNames += ob.getName() + ", ";
							}
						} else if (orgKey.length() > 0) {
							o = root.getOrganization(Integer.parseInt(orgKey));
							if (o != null) {
								orgNames += o.getOrgBase().getName() + ", ";
							}
						}
					}
					if (orgNames.endsWith(", ")) {
						orgNames = orgNames.substring(0, orgNames.length() - 2);
					}
					fs.put("org_name_of_browser", orgNames);
					fs.put("org_key_of_browser", state.getOrgObjKeysForProjBrowsers());
				} else if (s.equals("o")) {
					String orgNames = "";
					Organization o;
					for (String orgKey : state
						.getOrgObjKeysForOrgSupervisors().split(",")) {
						if (orgKey.equals("0")) {
							OrganizationBase ob = resourceIF.getOrganizationBaseByOrgObjKey(
								company.getCompanyKey(), 0);
							if (ob != null) {
								orgNames += ob.getName() + ", ";
							}
						} else if (orgKey.length() > 0) {
							o = root.getOrganization(Integer.parseInt(orgKey));
							if (o != null) {
								orgNames += o.getOrgBase().getName() + ", ";
							}
						}
					}
					if (orgNames.endsWith(", ")) {
						orgNames = orgNames.substring(0, orgNames.length() - 2);
					}
					fs.put("org_name_of_boss", orgNames);
					fs.put("org_key_of_boss", state.getOrgObjKeysForOrgSupervisors());
				} else if (s.equals("q")) {
					String orgNames = "";
					Organization o;
					for (String orgKey : state
						.getOrgObjKeysForOrgMembers().split(",")) {
						if (orgKey.equals("0")) {
							OrganizationBase ob = resourceIF.getOrganizationBaseByOrgObjKey(
								company.getCompanyKey(), 0);
							if (ob != null) {
								orgNames += ob.getName() + ", ";
							}
						} else if (orgKey.length() > 0) {
							o = root.getOrganization(Integer.parseInt(orgKey));
							if (o != null) {
								orgNames += o.getOrgBase().getName() + ", ";
							}
						}
					}
					if (orgNames.endsWith(", ")) {
						orgNames = orgNames.substring(0, orgNames.length() - 2);
					}
					fs.put("org_name_of_org_member", orgNames);
					fs.put("org_key_of_org_member", state.getOrgObjKeysForOrgMembers());
				}
			}

			Process process = _taskFlowIF.loadProcess(company.getCompanyKey(), processKey);
			cont.put("process", process);
			cont.put("appliedForDoc", process.isAppliedForDoc());
			cont.put("processKey", processKey);
			cont.put("state", state);
			cont.put("edit", true);

			cont
				.put("ownerLabel", _taskFlowIF.getOwnerLabel(company, rb));
			cont.put("managerLabel", _taskFlowIF.getManagerLabel(company, rb));
			cont.put("workerLabel", _taskFlowIF.getWorkerLabel(company, rb));
			cont
				.put("browserLabel", _taskFlowIF.getBrowserLabel(company, rb));

			TMWMUtil.setFormSetting(cont, fs);
			TMWMUtil.setDisplay(cont, null, "admin", "process_create_state_notification");
		} else {
			if (processKey == 0) {
				LOG.warn("Invalid Parameter : Process Key = " + processKey);
				throw new InvalidParameterServerException("Invalid Parameter : Process Key = "
					+ processKey);
			} else {
				LOG.warn("Invalid Parameter : State Key = " + stateKey);
				throw new InvalidParameterServerException("Invalid Parameter : State Key = "
					+ stateKey);
			}
		}

	}

	/**
	 * Same checks and save as the create path but with edit set; the new values are written over
	 * the stored definition.
	 */
	private void doEditStateNotification(WebContext cont)
		throws ServerException {
		TMWMUtil.getUser(cont);
		Company company = TMWMUtil.getCompany(cont);
		FormSetting<FormBean> fs = new FormSetting<FormBean>(cont.getRequest());
		String notifyee = fs.getValue("notifyee");
		String managerOrgKey = fs.getValue("org_key_of_manager");
		String workerOrgKey = fs.getValue("org_key_of_worker");
		String browserOrgKey = fs.getValue("org_key_of_browser");
		String bossOrgKey = fs.getValue("org_key_of_boss");
		String memberOrgKey = fs.getValue("org_key_of_org_member");
		boolean enableEmail = "Y".equals(fs.getValue("notification_flag"));
		boolean enablePushNotification = "Y".equals(fs.getValue("app_push_notification_flag"));
		int processKey = fs.getInt("processKey", 0);
		int stateKey = fs.getInt("stateKey", 0);

		if (processKey != 0 && stateKey != 0) {
			Process process = _taskFlowIF.loadProcess(company.getCompanyKey(), processKey);
			StateDef stateDef = null;
			if (process != null) {
				State state = process.getState(stateKey);
				if (state != null) {
					stateDef = state.getStateDef();
				}
			}

			if (notifyee.length() == 0) {
				cont.put("process", process);
				cont.put("processKey", processKey);
				cont.put("appliedForDoc", process.isAppliedForDoc());
				cont.put("state", stateDef);
				cont.put("edit", true);
				ValidationException ve = new ValidationException(
					"msg.validation.at_least_one_notifyee");
				TMWMUtil.setValidationMessages(cont, ve.getMessages());
				TMWMUtil.setFormSetting(cont, fs);
				TMWMUtil.setDisplay(cont, null, "admin", "process_create_state_notification");
				return;
			} else {

				if (notifyee.contains("m") == false) {
					managerOrgKey = "";
				}
				if (notifyee.contains("w") == false) {
					workerOrgKey = "";
				}
				if (notifyee.contains("b") == false) {
					browserOrgKey = "";
				}

				boolean lessSelectOrgDirector = false;
				boolean lessSelectOrgMember = false;
				if (notifyee.contains("o") == false) {
					bossOrgKey = "";
				} else {
					if (bossOrgKey.length() < 1) {
						lessSelectOrgDirector = true;
					}
				}

				if (notifyee.contains("q") == false) {
					memberOrgKey = "";
				} else {
					if (memberOrgKey.length() < 1) {
						lessSelectOrgMember = true;
					}
				}

				if (lessSelectOrgDirector || lessSelectOrgMember) {
					cont.put("process", process);
					cont.put("processKey", processKey);
					cont.put("appliedForDoc", process.isAppliedForDoc());
					cont.put("state", stateDef);
					cont.put("edit", true);

					ValidationException ve = new ValidationException();
					if (lessSelectOrgDirector)
						ve.addMessage("msg.validation.department_leader_not_select");
					if (lessSelectOrgMember)
						ve.addMessage("msg.validation.department_member_not_select");
					TMWMUtil.setValidationMessages(cont, ve.getMessages());
					TMWMUtil.setFormSetting(cont, fs);
					TMWMUtil.setDisplay(cont, null, "admin", "process_create_state_notification");
					return;
				}

				if (!enablePushNotification && !enableEmail) {
					cont.put("state", stateDef);
					cont.put("edit", true);

					handleSelectNotificationMethod(cont, fs, process);
					return;
				}

				String isFinishedStateFlag = "N";
				String isRejectedStateFlag = "N";
				// A state not found in the process skips the save but still shows the success
				// message.
				if (stateDef != null) {
					_taskFlowIF.updateStateDef(company.getCompanyKey(),
						stateDef.getProcessKey(), stateDef.getStateKey(),
						notifyee, managerOrgKey, workerOrgKey, browserOrgKey,
						bossOrgKey, memberOrgKey, stateDef
							.getIsFinishedStateFlag(), stateDef.getIsRejectedStateFlag(), stateDef
							.getIsMultiDecisionFlag(), stateDef.getStateTranKeyForPass(), stateDef
							.getStateTranKeyForReject(), stateDef.getIsConditionalStateFlag(),
						stateDef.getDefaultStateKey(), enableEmail, enablePushNotification);
				}
				TMWMUtil.setDoneMessage(cont, "wm.label.process_notification_edit");
				TMWMUtil.setDoneButton(cont, 1,
					"button.continue", "process_view_states_and_transitions?processKey="
						+ processKey, null, null);
				TMWMUtil.setDisplay(cont, null, "admin", null);
			}

		} else {
			if (processKey == 0) {
				LOG.warn("Invalid Parameter : Process Key = " + processKey);
				throw new InvalidParameterServerException("Invalid Parameter : Process Key = "
					+ processKey);
			} else {
				LOG.warn("Invalid Parameter : State Key = " + stateKey);
				throw new InvalidParameterServerException("Invalid Parameter : State Key = "
					+ stateKey);
			}
		}
	}
	
	/**
	 * Clears all recipients and organization keys and turns off email and push, keeping the other
	 * attributes.
	 */
	private void deleteStateNotification(WebContext cont) throws ServerException {
		TMWMUtil.getUser(cont);
		com.fenmetia.tm.data.Company company = TMWMUtil.getCompany(cont);
		FormSetting<FormBean> fs = new FormSetting<>(cont.getRequest());
		int processKey = fs.getInt("processKey", 0);
		int stateKey = fs.getInt("stateKey", 0);
		if (processKey > 0 && stateKey > 0) {
			StateDef stateDef = _taskFlowIF.loadStateDef(company.getCompanyKey(), processKey, stateKey);
			_taskFlowIF.updateStateDef(company.getCompanyKey(), stateDef.getProcessKey(), stateDef.getStateKey(),
					"", "", "", "", "", "", stateDef.getIsFinishedStateFlag(), stateDef.getIsRejectedStateFlag(),
					stateDef.getIsMultiDecisionFlag(), stateDef.getStateTranKeyForPass(),
					stateDef.getStateTranKeyForReject(), stateDef.getIsConditionalStateFlag(),
					stateDef.getDefaultStateKey(), false, false);
			TMWMUtil.setDoneMessage(cont, "wm.label.process_notification_delete");
			TMWMUtil.setDoneButton(cont, 1, "button.continue", "process_view_states_and_transitions?processKey="
					+ processKey, null, null);
			TMWMUtil.setDisplay(cont, null, "admin", null);
		} else {
			if (processKey == 0) {
				LOG.warn("Invalid Parameter : Process Key = " + processKey);
				throw new InvalidParameterServerException("Invalid Parameter : Process Key = " + processKey);
			} else {
				LOG.warn("Invalid Parameter : State Key = " + stateKey);
				throw new InvalidParameterServerException("Invalid Parameter : State Key = " + stateKey);
			}
		}
	}
	
	/**
	 * Lists non-conditional states without recipients, which can get a notification, and states
	 * neither conditional, finished nor rejected, which can get an email rule.
	 */
	private void processNotificationChooseAdd(WebContext cont) throws ServerException {
		Company company = TMWMUtil.getCompany(cont);
		FormSetting<FormBean> fs = new FormSetting<>(cont.getRequest());
		int processKey = fs.getInt("processKey", 0);
		cont.put("processKey", processKey);
		List<StateDef> stateDefs = _taskFlowIF.loadStateDefs(company.getCompanyKey(), processKey);
		List<StateDef> stateWithoutNotification = stateDefs.stream()
						.filter(s -> !s.isConditionalState() && (s.getEmailTo() == null || s.getEmailTo().length() == 0))
						.collect(Collectors.toList());
		List<StateDef> stateCanAddEmailRule = stateDefs.stream()
						.filter(s -> !s.isConditionalState() && !s.isFinishedState() && !s.isRejectedState())
						.collect(Collectors.toList());
		cont.put("stateWithoutNotification", stateWithoutNotification);
		cont.put("stateCanAddEmailRule", stateCanAddEmailRule);
		
		
		TMWMUtil.setFormSetting(cont, fs);
		TMWMUtil.setDisplay(cont, null, "admin", "process_notification_choose_add");
	}
	
	/**
	 * Puts the process states sorted by key; a load failure is logged and only processKey is set.
	 */
	private void prepareStateDefs(WebContext cont, FormSetting<FormBean> fs) {
		Company company = TMWMUtil.getCompany(cont);
		int processKey = fs.getInt("processKey", 0);
		try {
			List<StateDef> stateDefs = _taskFlowIF.loadStateDefs(company.getCompanyKey(), processKey);
			stateDefs.sort(Comparator.comparingInt(StateDef::getStateKey));
			cont.put("stateDefs", stateDefs);
		} catch (Exception e) {
			LOG.error("fail to find process", e);
		}
		cont.put("processKey", processKey);
	}
	/**
	 * Opens the email rule form for ruleObjKey, or a blank rule when none is found, such as for
	 * key 0.
	 */
	private void stateInstanceNotificationSetting(WebContext cont) {
		FormSetting<FormBean> fs = new FormSetting<>(cont.getRequest());
		int ruleObjKey = fs.getInt("ruleObjKey", 0);
		Optional<StateEmailRuleSetting> result = _taskFlowIF.getStateEmailRuleSetting(ruleObjKey);
		if (result.isPresent()) {
			cont.put("setting", result.get());
		} else {
			cont.put("setting", new StateEmailRuleSetting());
		}
		prepareStateDefs(cont, fs);
		TMWMUtil.setFormSetting(cont, fs);
		TMWMUtil.setDisplay(cont, null, "admin", "process_state_instance_notification_setting");
	}

	/**
	 * parseFormToStateEmailRuleSetting fills the rule and returns true when it found problems,
	 * which redraws the form; otherwise rule key 0 creates and any other key updates.
	 */
	private void createOrUpdateStateInstanceNotification(WebContext cont) {
		FormSetting<FormBean> fs = new FormSetting<>(cont.getRequest());
		ValidationException ve = new ValidationException();
		StateEmailRuleSetting setting = new StateEmailRuleSetting();
		if (_taskFlowIF.parseFormToStateEmailRuleSetting(fs, ve, setting)) {
			cont.put("setting", setting);
			prepareStateDefs(cont, fs);
			TMWMUtil.setValidationMessages(cont, ve.getMessages());
			TMWMUtil.setFormSetting(cont, fs);
			TMWMUtil.setDisplay(cont, null, "admin", "process_state_instance_notification_setting");
		} else {
			if (setting.getRuleObjKey() == 0) {
				LOG.info("create new state email rule setting");
				_taskFlowIF.createStateEmailRuleSetting(setting);
				TMWMUtil.setDoneMessage(cont, "wm.label.process_notification_create");
			} else {
				LOG.info("update state email rule setting: {}", setting.getRuleObjKey());
				_taskFlowIF.updateStateEmailRuleSetting(setting);
				TMWMUtil.setDoneMessage(cont, "wm.label.process_notification_edit");
			} 
			int processKey = fs.getInt("processKey", 0);
			String url = String.format("%s?processKey=%d", "process_view_states_and_transitions", processKey);
			TMWMUtil.setDoneButton(cont, 1, "button.continue", url, null, null);
			TMWMUtil.setDisplay(cont, null, "admin", null);
		}
	}
	
	/**
	 * Deletes by ruleObjKey and links back to the process overview by processKey.
	 */
	private void deleteStateInstanceNotification(WebContext cont) {
		
		FormSetting<FormBean> fs = new FormSetting<>(cont.getRequest());
		int ruleObjKey = fs.getInt("ruleObjKey", 0);
		int processKey = fs.getInt("processKey", 0);
		_taskFlowIF.deleteStateEmailRuleSetting(ruleObjKey);
		TMWMUtil.setDoneMessage(cont, "wm.label.process_notification_delete");
		String url = String.format("%s?processKey=%d", "process_view_states_and_transitions", processKey);
		TMWMUtil.setDoneButton(cont, 1, "button.continue", url, null, null);
		TMWMUtil.setDisplay(cont, null, "admin", null);
	}
	

	/**
	 * Opens the edit form prefilled from the stored process, including the security token held by
	 * the external interface.
	 */
	private void updateProcess(WebContext cont) throws ServerException {
		Company company = TMWMUtil.getCompany(cont);
		FormSetting<?> fs = new FormSetting<>(cont.getRequest());
		List<ProcessCategory> categories = _taskFlowIF.loadCompanyProcessCategories(company, false, false);
		int processKey = fs.getInt("processKey", Integer.MIN_VALUE);
		com.fenmetia.tm.data.Process process = _taskFlowIF.loadProcess(company.getCompanyKey(), processKey);

      String originalSecurityToken =
            this.taskFlowExternalIF.getOriginalSecurityToken(company.getCompanyKey(), processKey);
		cont.put("process", process);
		cont.put("processKey", processKey);
     
		cont.put("categories", categories);
		fs.put("apply_on_doc", process.getIsAppliedForFlag());
		fs.put("create_method", process.getProcessType());
		fs.put("process_category", Integer.toString(process.getCategoryKey()));

      fs.put("securityToken", originalSecurityToken);

		fs.put("apply_signature", process.getIsAppliedSignatureFlag());
		TMWMUtil.setFormSetting(cont, fs);
		TMWMUtil.setDisplay(cont, null, "admin", "process_update_process");
	}

	/**
	 * cancel Y returns to the overview, N saves and anything else is an error. Saving needs a
	 * category and a name, keeps the activation and suspension flags, and for category 8 also
	 * stores a non-blank new security token.
	 */
	private void doUpdateProcess(WebContext cont) throws ServerException, SkipTemplateException {
		Company company = TMWMUtil.getCompany(cont);
		FormSetting<?> fs = new FormSetting<>(cont.getRequest());
		String cancel = fs.getValue("cancel");
		if (cancel.equals("Y")) {
			rm.forwardRequest(cont, "process_view_states_and_transitions");
		} else {
			if (cancel.equals("N")) {
				int processKey = fs.getInt("processKey", Integer.MIN_VALUE);
				int companyKey = company.getCompanyKey();
				com.fenmetia.tm.data.Process process = _taskFlowIF.loadProcess(companyKey, processKey);
				int processCategoryKey = fs.getInt("process_category", Integer.MIN_VALUE);
				String processName = fs.getValue("process_name");
            String newSecurityToken = fs.getValue("security_token");
				String applySignature = fs.getValue("apply_signature", "N");
				if (processCategoryKey != Integer.MIN_VALUE && processName.length() != 0) {
					_taskFlowIF.updateProcess(companyKey, processCategoryKey, processKey, processName,
							process.getIsActivatedFlag(), process.getIsSuspendedFlag(), applySignature);
					if(processCategoryKey == 8 && newSecurityToken.trim().length() > 0 ){
						taskFlowExternalIF.updateSecurityToken(companyKey, processKey, newSecurityToken);
					}
					cont.put("processKey", processKey);
					TMWMUtil.setFormSetting(cont, fs);
					rm.forwardRequest(cont, "process_view_states_and_transitions");
				} else {
					// On missing fields validateEmpty produces the messages for the redraw.
					List<ProcessCategory> categories = _taskFlowIF.loadCompanyProcessCategories(company, false, false);
					ValidationException ve = new ValidationException();
					BasicValidation.validateEmpty(fs, "process_category", "", false, ve);
					BasicValidation.validateEmpty(fs, "process_name", "", false, ve);
					cont.put("categories", categories);
					cont.put("processKey", processKey);
					cont.put("process", process);
					TMWMUtil.setFormSetting(cont, fs);
					TMWMUtil.setValidationMessages(cont, ve.getMessages());
					TMWMUtil.setDisplay(cont, null, "admin", "process_update_process");
				}
			} else {
				String message = "Indiscernible parameter : cancel = " + cancel;
				LOG.warn(message);
				throw new InvalidParameterServerException(message);
			}
		}
	}
	/**
	 * Opens the rename form for the comma list selectState; an empty list shows the overview with
	 * the no-steps message. Keys must be numeric, and keys of 0 or less are ignored.
	 */
	private void renameProcessState(WebContext cont) throws ServerException {
		FormSetting fs = new FormSetting<>(cont.getRequest());
		TMWMUtil.getUser(cont);
		Company company = TMWMUtil.getCompany(cont);
		
		String[] selectStates = fs.getValue("selectState").split(",");
		Map<String, StateDef> stateDefMap = new HashMap<String, StateDef>();
		Map<String, Integer> oldStateDefNameMap = new HashMap<String, Integer>();
		List<StateDef> states = new ArrayList<StateDef>();
		int processKey = fs.getInt("processKey", Integer.MIN_VALUE);
		
		if(selectStates[0].length() == 0){
			viewProcessStatesAndTransitions(cont);
			ValidationException ve = new ValidationException();
			ve.addMessage("wm.label.no_steps");
			TMWMUtil.setValidationMessages(cont, ve.getMessages());
		}else{
			
			for (String selectState : selectStates) {
				int selectStateKey = Integer.parseInt(selectState);
				if (selectStateKey > 0) {
					states.add(_taskFlowIF.loadStateDef(company.getCompanyKey(), processKey, selectStateKey));
				}
			}
			cont.put("processCategoryKey", fs.getInt("processCategoryKey", Integer.MIN_VALUE));
			cont.put("processKey", processKey);
			cont.put("selectState", fs.getValue("selectState"));
			cont.put("states", states);
			cont.put("applyOnDoc", fs.getValue("applyOnDoc"));
			TMWMUtil.setFormSetting(cont, fs);
			TMWMUtil.setDisplay(cont, null, "admin", "process_rename_state");
			
			
		}
	}
	/**
	 * Renames states and changes their attributes after two checks, then removes data the new
	 * attributes no longer allow.
	 */
	private void doRenameProcessState(WebContext cont) throws ServerException, SkipTemplateException {
		FormSetting fs = new FormSetting<>(cont.getRequest());
		TMWMUtil.getUser(cont);
		Company company = TMWMUtil.getCompany(cont);
		HashSet<String> statesSet = new HashSet<>();
		ValidationException ve = new ValidationException();
		String cancel = fs.getValue("cancel");
		String selectState = fs.getValue("selectState");
		String selectStates[] = selectState.split(",");
		int stateCount = fs.getInt("stateCount", Integer.MIN_VALUE);
		int processKey = fs.getInt("processKey", Integer.MIN_VALUE);
		com.fenmetia.tm.data.Process process = _taskFlowIF.loadProcess(company.getCompanyKey(), processKey);

		if (cancel.equals("Y")) {
			rm.forwardRequest(cont, "process_view_states_and_transitions");
		} else {
			if (cancel.equals("N")) {
				if (process != null) {
					List<State> stateList = process.getStates();
					for (State childState : stateList) {
						if (childState.getStateDef() == null)
							continue;
						statesSet.add(childState.getStateDef().getStateName());
					}
				}

				// Names must stay unique: each rename frees the old name and claims the new one.
				// E.g. with states A and B, renaming A to B fails, while renaming A to C and then
				// B to A passes because A was freed first.
				for (int i = 0; i < stateCount; i++) {
					String oldStateName = fs.getValue("old_state_name_" + i);
					String newStateName = fs.getValue("new_state_name_" + i);
					if (newStateName.length() != 0) {
						int stateKey = fs.getInt("state_key_" + i, Integer.MIN_VALUE);
						statesSet.remove(oldStateName);
						if (!statesSet.add(newStateName)) {
							ve.addMessage("msg.validation.data_is_repeat");
						}
					}
				}

				// check enable state
				boolean canEnableState = false;
				boolean isCheckByOrginal = false;
				boolean isFinishedState = false;
				int intStateKey = 0;
				// An activated process must keep a finished state: states in the form use their
				// submitted attribute, others their stored flag. Rows map to selectStates by
				// position, so stateCount must not exceed the selected keys.
				if (process.isActivated()) {
					for (State childState : process.getStates()) {
						for (int i = 0; i < stateCount; i++) {
							intStateKey = Integer.parseInt(selectStates[i]);
							if (childState.getStateKey() == intStateKey) {
								isCheckByOrginal = false;
								String strStateAttribute = fs.getValue("state_attribute_" + i, "");
								isFinishedState = strStateAttribute.equals("1");
								break;
							} else {
								isCheckByOrginal = true;
							}

						}
						if (isCheckByOrginal) {
							if (childState.getStateDef() != null && childState.getStateDef().isFinishedState()) {
								canEnableState = true;
								break;
							}
						} else {
							if (isFinishedState) {
								canEnableState = true;
								break;
							}
						}
					}

					if (!canEnableState) {
						ve.addMessage("msg.validation.state_attributes_not_finish");
					}
				}

				// The redraw rebuilds the state list from the selected keys, skipping keys that do
				// not parse or load.
				if (ve.hasMessage()) {
					List<StateDef> states = new ArrayList<>();
					if (process != null) {
						for (String childSelectStateName : selectStates) {
							try {
								State childSelectState = process.getState(Integer.parseInt(childSelectStateName));
								if (childSelectState != null && childSelectState.getStateDef() != null)
									states.add(childSelectState.getStateDef());
							} catch (Exception e) {
							}

						}
					}

					cont.put("states", states);
					cont.put("processKey", processKey);
					cont.put("selectState", selectState);
					cont.put("processCategoryKey", process.getCategoryKey());
					cont.put("applyOnDoc", process.getIsAppliedForFlag());
					TMWMUtil.setFormSetting(cont, fs);
					TMWMUtil.setValidationMessages(cont, ve.getMessages());
					TMWMUtil.setDisplay(cont, null, "admin", "process_rename_state");
				} else {
					for (int i = 0; i < stateCount; i++) {
						String oldStateName = fs.getValue("old_state_name_" + i);
						String newStateName = fs.getValue("new_state_name_" + i);
						String stateAttribute = fs.getValue("state_attribute_" + i, "");
						String isFinishedStateFlag = stateAttribute.equals("1") ? "Y" : "N";
						String isRejectedStateFlag = stateAttribute.equals("2") ? "Y" : "N";
						String isConditionalStateFlag = stateAttribute.equals("3") ? "Y" : "N";
						int stateKey = fs.getInt("state_key_" + i, Integer.MIN_VALUE);
						State oldState = process.getState(stateKey);
						StateDef oldStateDef = null;
						if(oldState != null){
							oldStateDef = oldState.getStateDef();
						}
						
						// 當有變更 State 屬性時
						// 需要清除掉 相關的通知設定
						// 因為通知設定的相關功能設定上，不應該有相對應的屬性
						if ("Y".equals(isFinishedStateFlag) 
								|| "Y".equals(isRejectedStateFlag) 
								|| "Y".equals(isConditionalStateFlag)
								) {
							// Becoming finished, rejected or conditional removes the state's email
							// rules.
							_taskFlowIF.deleteStateEmailRuleSettingByStateKey(stateKey);
						}
						
						// A row is saved when its state lacks a stored definition, any attribute
						// changed, or a new name was given; a blank new name keeps the old name
						// and display, and a blank display takes the name.
						if (oldStateDef == null 
								|| !oldStateDef.getIsFinishedStateFlag().equals(isFinishedStateFlag)
								|| !oldStateDef.getIsRejectedStateFlag().equals(isRejectedStateFlag)
								|| !oldStateDef.getIsConditionalStateFlag().equals(isConditionalStateFlag)
								|| newStateName.length() != 0) {

							String newDisplayName = fs.getValue("new_display_name_" + i);
							if(oldStateDef!=null){
								if(newStateName.length()==0){
									newStateName = oldStateDef.getStateName();
									newDisplayName = oldStateDef.getDisplay();
								}
							}
							
							if (newDisplayName.length() == 0) {
								newDisplayName = newStateName;
							}
							_taskFlowIF.updateStateAttributes(stateKey, newStateName, newDisplayName, isFinishedStateFlag,
									isRejectedStateFlag, isConditionalStateFlag);
							// A formerly plain state whose attributes change loses its transitions
							// and authorization conditions.
							if(oldStateDef != null && oldStateDef.getIsConditionalStateFlag().equals("N") 
									&& oldStateDef.getIsFinishedStateFlag().equals("N") 
									&& oldStateDef.getIsRejectedStateFlag().equals("N")  
									&& (!oldStateDef.getIsConditionalStateFlag().equals(isConditionalStateFlag)
									|| !oldStateDef.getIsFinishedStateFlag().equals(isFinishedStateFlag)
									|| !oldStateDef.getIsRejectedStateFlag().equals(isRejectedStateFlag))
									){
									_taskFlowIF.deleteStateTransitions(company.getCompanyKey(), processKey, stateKey);
									_taskFlowIF.deleteAuthToConditions(company, processKey, stateKey);
							}
							// Leaving conditional drops the conditional transitions; becoming
							// conditional clears the notification recipients while keeping the
							// stored email and push flags.
							if (oldStateDef != null && oldStateDef.getIsConditionalStateFlag().equals("Y")
									&& !oldStateDef.getIsConditionalStateFlag().equals(isConditionalStateFlag)) {
								_taskFlowIF.deleteStateTransitionCond(company.getCompanyKey(), processKey, stateKey);
							}
							else if (oldStateDef != null && !oldStateDef.getIsConditionalStateFlag().equals("Y") && isConditionalStateFlag.equals("Y")) {
								StateDef stateDef = _taskFlowIF.loadStateDef(company.getCompanyKey(), processKey, stateKey);
								_taskFlowIF.updateStateDef(company.getCompanyKey(), stateDef.getProcessKey(), stateDef.getStateKey(),
										"", "", "", "", "", "", stateDef.getIsFinishedStateFlag(), stateDef.getIsRejectedStateFlag(),
										stateDef.getIsMultiDecisionFlag(), stateDef.getStateTranKeyForPass(),
										stateDef.getStateTranKeyForReject(), stateDef.getIsConditionalStateFlag(),
										stateDef.getDefaultStateKey(),
										"Y".equals(stateDef.getEmailFlag()),
										"Y".equals(stateDef.getPushNotificationFlag())
										);
							}
						}
					}
					cont.put("processKey", processKey);
					TMWMUtil.setFormSetting(cont, fs);
					rm.forwardRequest(cont, "process_view_states_and_transitions");
				}
			} else {
				LOG.warn("Undiscernible parameter : cancel = " + cancel);
				throw new InvalidParameterServerException("Undiscernible parameter : cancel = " + cancel);
			}
		}
	}

  
  /**
   * Lists external workflow processes and their categories for the query popup.
   */
  @Autowired
  private ExternalWorkflowIF _externalWorkflowIF = null;

  /**
   * Renames the states listed in StateKey using the NEW and NEWDISPLAY fields for each key,
   * applying one shared state_attribute to all; keys that do not parse and blank names are
   * skipped. StateDefRename must be a number, 0 meaning nothing to do.
   */
  private void doRenameExternalProcessState(WebContext cont) throws ServerException,SkipTemplateException{
    FormSetting fs = new FormSetting(cont.getRequest());
    TMWMUtil.getUser(cont);
    TMWMUtil.getCompany(cont);
    String renameSize = fs.getValue("StateDefRename");
    String StateKey = fs.getValue("StateKey");
    String stateAttribute = fs.getValue("state_attribute", "");
    String isFinishedStateFlag = stateAttribute.equals("1") ? "Y" : "N";
    String isRejectedStateFlag = stateAttribute.equals("2") ? "Y" : "N";
    String isConditionalStateFlag = stateAttribute.equals("3") ? "Y" : "N";
    if(Integer.parseInt(renameSize) != 0){
      List stateKey = CtuUtil.makeTokens(StateKey, ", \n\r" );
      Iterator ustateKey = stateKey.iterator();
      while(ustateKey.hasNext()){
        String statekey = (String) ustateKey.next();
        String rename = fs.getValue("NEW" + statekey);
        String display = fs.getValue("NEWDISPLAY" + statekey, "");
       
        int iStateKey = -1;
        try{
          iStateKey = Integer.parseInt(statekey);
        }catch(NumberFormatException e){
          e.printStackTrace();
        }
        if(iStateKey == -1 || rename.trim().equals("") ) { 
          continue;
        }
        
        _taskFlowIF.updateStateAttributes(iStateKey, rename, display, isFinishedStateFlag, isRejectedStateFlag, isConditionalStateFlag);
      }
    }
    TMWMUtil.setDoneMessage(cont, "msg.done.update_general");
    TMWMUtil.setDoneButton(cont, 1, "button.continue", "process_external_transition", "processKey", fs.getValue("processKey"));
    TMWMUtil.setDisplay(cont, null, "admin", null);
  }
  
  /**
   * 外部流程query
   * @param cont
   * @throws ServerException
   */
  private void queryExternalProcess(WebContext cont) throws ServerException {
    // No category means no query yet; all_category lists every external process and any other
    // value filters by it.
    FormSetting fs = new FormSetting(cont.getRequest());
    String qProcessCategory = fs.getValue("q_process_category");//外部流程類別
    List<String> categoriesName = _externalWorkflowIF.getExternalWorkflowProcessCategoryNames();//抓取目前已設定的外部流程類別
    cont.put("categories",categoriesName);
    if(qProcessCategory.equals("")){
      cont.put("result",false);
    }
    else{
      List<ExternalWorkflowProcess> externalProcesses = null;
      if (qProcessCategory.equals("all_category"))
        externalProcesses = _externalWorkflowIF.getExternalWorkflowProcessList();//未用search key時，抓取目前所有設定的外部流程
      else
        externalProcesses = _externalWorkflowIF.getExternalWorkflowProcessList(qProcessCategory);//依照使用者指定的改變類別抓取其相關的流程
      cont.put("externalProcesses",externalProcesses);
      cont.put("result",true);
    }
    cont.put("Printable", true);
    TMWMUtil.setFormSetting(cont, fs);
    TMWMUtil.setDisplay(cont, null, null, "process_query_external_process");
  }
  
  /**
   * Lists enabled external services whose parameters fit the fixed web service call: exactly one
   * more parameter than the fixed name list, with positions 1 onward matching the names and data
   * types in order. E.g. three fixed names need four parameters, and position 0 is not checked.
   */
  private void queryWebservices(WebContext cont) throws ServerException {
    Company company = TMWMUtil.getCompany(cont);
    int companyKey = company.getCompanyKey();
    
    // only enabled services
    List<ExternalService> externalServices = triggerIF.loadExternalServices(companyKey).stream().filter(ExternalService::isEnabled).collect(Collectors.toList());
    
    // load parameters
    Map<Integer, List<ExternalServiceParam>> params = new HashMap<>();
    for (ExternalService s : externalServices)
      params.put(s.getServiceObjKey(), triggerIF.loadExternalServiceParams(companyKey, s.getServiceObjKey()));

    // find out compatible webservices
    List<ExternalService> filtered = externalServices.stream().filter(s -> {
      List<ExternalServiceParam> param = params.get(s.getServiceObjKey());
      if (param.size() != WebServiceCallFixedParams.PARAMETER_NAMES.length + 1)
        return false;
      for (int i = 0; i < WebServiceCallFixedParams.PARAMETER_NAMES.length; i++) {
        if (param.get(i + 1).getName().equals(WebServiceCallFixedParams.PARAMETER_NAMES[i]) == false)
          return false;
        if (param.get(i + 1).getDataType() != WebServiceCallFixedParams.REQUIRED_DATATYPES[i])
          return false;
      }
      return true;
    }).collect(Collectors.toList());

    cont.put("externalServices", filtered);

    cont.put("Printable", true);
    FormSetting fs = new FormSetting(cont.getRequest());
    TMWMUtil.setFormSetting(cont, fs);
    TMWMUtil.setDisplay(cont, null, null, "process_query_webservices");
  }
  
  /**
   * 刪除流程類別
   * @param cont
   * @throws ServerException
   */
  private void doDeleteProcessCategory(WebContext cont) throws ServerException {
    // categoryKey is required; a refusal from the service sets the messages and returns without
    // choosing a display.
    Company company = TMWMUtil.getCompany(cont);
    
    FormSetting<?> fs = new FormSetting(cont.getRequest());
    int categoryKey = fs.getInt("categoryKey", -1);
    if (categoryKey == -1) {
      throw new InvalidParameterServerException("invalid categoryKey " + categoryKey);
    }

    try {
      _taskFlowIF.deleteProcessCategory(company, categoryKey);
    } catch (ValidationException ve) {
      TMWMUtil.setValidationMessages(cont, ve.getMessages());
      TMWMUtil.setFormSetting(cont, fs);
      return;
    }

    List<ProcessCategory> categories = _taskFlowIF.loadCompanyProcessCategories(company, false, true);
    cont.put("categories", categories);

    TMWMUtil.setDoneMessage(cont, "msg.done.delete.process_category");
    TMWMUtil.setDoneButton(cont, 1, "button.continue", "process_category", null, null);

    // back to admin home
    TMWMUtil.setDisplay(cont, null, "admin", null);
  }

  /**
   * 啟動/停用流程
   * @param cont
   * @throws ServerException
   */
  private void enableProcess(WebContext cont) throws ServerException {
    // Activates or suspends a process, refusing suspension while projects use it and activation
    // without a finished state, updates the document center process list for category 3, then
    // redraws the process list.
    FormSetting fs = new FormSetting(cont.getRequest());
    User user = TMWMUtil.getUser(cont);
    CtuResourceBundle rb = user.getResourceBundle();
    Company company = TMWMUtil.getCompany(cont);
    int processKey = fs.getInt("processKey", -1);
    String suspended = fs.getValue("suspendedFlag", "");
    String activated = fs.getValue("activatedFlag", "");    
    boolean canEnableState = false;
    
    com.fenmetia.tm.data.Process process = _taskFlowIF.loadProcess(company.getCompanyKey(), processKey);
    // canEnableState is computed only when suspendedFlag is not Y, so it stays false on
    // suspension.
    if (!suspended.equals("Y")) {
      List<State> stateList = process.getStates();
      if (stateList != null) {
        for (State childState : stateList) {
          if (childState.getStateDef() != null && childState.getStateDef().isFinishedState()) {
            canEnableState = true;
          }
        }  
      }
    }
    
    // Suspension, suspended Y with activated N, is allowed only when no project uses the process;
    // otherwise the message lists the projects joined by commas and ending in a period.
    if (processKey != -1 && suspended.equals("Y") && activated.equals("N")) {
      List<ProjectBase> failedProjBaseListByProcess = _taskFlowIF.loadProjsByProcessKey(company.getCompanyKey(), processKey);

      if (failedProjBaseListByProcess.size() == 0) {
        try {
          _taskFlowIF.enableProcess(company, process, activated, suspended);
        } catch (ValidationException ve) {
          TMWMUtil.setValidationMessages(cont, ve.getMessages());
          return;
        }
      } else {
        ValidationException ve = new ValidationException();
        StringBuilder validateMessage = new StringBuilder();
        validateMessage.append(rb.getString("wm.label.process_name"));
        validateMessage.append(": ");
        validateMessage.append(process.getProcessName());
        validateMessage.append(" ");
        validateMessage.append(rb.getString("msg.validation.involved_projects"));
        validateMessage.append(" ");
        Iterator<ProjectBase> failedProjBaseListByProcessIt = failedProjBaseListByProcess.iterator();
        while (failedProjBaseListByProcessIt.hasNext()) {
          ProjectBase projBase = failedProjBaseListByProcessIt.next();
          validateMessage.append(projBase.getProjName());
          if (failedProjBaseListByProcessIt.hasNext()) {
            validateMessage.append(",");
          }
        }
        validateMessage.append(".");
        ve.addMessage(validateMessage.toString());
        TMWMUtil.setValidationMessages(cont, ve.getMessages());
      }
    } else {
      if (activated.equals("Y") && !canEnableState) {
        ValidationException ve = new ValidationException();
        ve.addMessage(process.getProcessName() + rb.getString("msg.validation.state_attributes_not_finish"));
        TMWMUtil.setValidationMessages(cont, ve.getMessages());
      } else {
        try {
          _taskFlowIF.enableProcess(company, process, activated, suspended);
        } catch (ValidationException ve) {
          TMWMUtil.setValidationMessages(cont, ve.getMessages());
          return;
        }
      }
    }
    
    // For category 3 the document center's uda set 5 list is rebuilt: the process is added when
    // activated is Y and removed otherwise, keeping the last listed email flag and the default;
    // suspension never reaches here.
    if (process != null && processKey != -1 && canEnableState) {
      int procCatKey = process.getCategoryKey();
      boolean isActivated = activated.equals("Y");
      if (procCatKey == 3) {
        ProjectBase docHolderProjBase = projectIF.getCompanyDocCenter(company.getCompanyKey());
        Project docHolderProj = projectIF.getProject(company, docHolderProjBase.getProjObjKey());
        List procProcesses = _taskFlowIF.loadProjProcesses(company.getCompanyKey(), docHolderProj.getProjObjKey(), 5);
        ProjProcess aPP = null;
        String sendEmailNotifyFlag = null;
        int defaultProcessKey = 0;
        List<Integer> processesKeyList = new LinkedList<Integer>();
        for(Iterator it = procProcesses.iterator(); it.hasNext();){
          aPP = (ProjProcess)it.next();
          sendEmailNotifyFlag = aPP.getSendEmailNotifyFlag();
          if (aPP.isDefaultProcess()) {
            defaultProcessKey = aPP.getProcessKey();
          }
        }
        if (isActivated) {
          for(Iterator it = procProcesses.iterator(); it.hasNext();){
            aPP = (ProjProcess)it.next();
            processesKeyList.add(Integer.valueOf(aPP.getProcessKey()));
          }
          processesKeyList.add(processKey);
        } else {
          for(Iterator it = procProcesses.iterator(); it.hasNext();){
            aPP = (ProjProcess)it.next();
            if (aPP.getProcessKey() != processKey) {
              processesKeyList.add(Integer.valueOf(aPP.getProcessKey()));
            }
          }
        }
        _taskFlowIF.createProjProcess(company, user, docHolderProj, 5, sendEmailNotifyFlag, defaultProcessKey, processesKeyList);
      }
    }
    
    // processManagement redraws the list with any messages set above.
    processManagement(cont);
  }

  /**
   * Throws an access violation unless the company has the workflow module.
   */
  private void checkAuthorityToWorkflow(Company company) throws AccessViolationServerException {
    if (!company.hasWorkflowModule())
      throw new AccessViolationServerException("company  doest have authority to Forum, please buy authority of Forum");
  }
  
  /**
   * Shows an external process's transitions, or the rename form for the chosen states when
   * isRename is true. Cancel returns to process management.
   */
  private void defineExternalSteps(WebContext cont) throws ServerException, SkipTemplateException {
    if(isCancel(cont)) {
      rm.forwardRequest(cont, "process_management");
      return;
    }
    FormSetting fs = new FormSetting(cont.getRequest());
    Company company = TMWMUtil.getCompany(cont);
    TMWMUtil.getUser(cont);
    company.getCompanyKey();
    int processKey = fs.getInt("processKey", -1);
    if (processKey == -1) {
      throw new InvalidParameterServerException("invalid processKey " + processKey);
    }
    
    processTransiTions(cont);
    boolean isRename = fs.getValue("isRename", "false").equalsIgnoreCase("true");
    if(isRename){
      String State1and2Keys = "";
      // The DEL field wins over StateKey when it is non-empty.
      if(fs.getValue("DEL").equals(""))
        State1and2Keys= fs.getValue("StateKey");
      else
        State1and2Keys= fs.getValue("DEL");
      Iterator<String> state1and2Keys = CtuUtil.makeTokens(State1and2Keys, ", \n\r").iterator();
      List<StateDef> State = new LinkedList<StateDef>();
      try{
        // An empty key list shows the no-steps message on the transitions page.
        if (state1and2Keys.hasNext()==false){
          throw new ValidationException("wm.label.no_steps");
        }
      }catch(ValidationException ve){
        TMWMUtil.setValidationMessages(cont, ve.getMessages());
        TMWMUtil.setFormSetting(cont, fs);
        processTransiTions(cont);
        return;
      }
      
      while(state1and2Keys.hasNext())
      {
        String State1Key= state1and2Keys.next();
        int state1Key = Integer.parseInt(State1Key);
        StateDef statedef=_taskFlowIF.loadStateDef(company.getCompanyKey(), processKey,state1Key);
        State.add(statedef);
      }
      int size = State.size();
      cont.put("StateDefRename", size);
      cont.put("States", State);
	    TMWMUtil.setDisplay(cont, null, "admin", "process_rename_external_transition");
    }
    else {
      TMWMUtil.setDisplay(cont, null, "admin", "process_external_transition");
    }
  }

  /**
   * Puts the process, its states and the steps out of state 0 into the context; processKey is
   * required.
   */
  private void processTransiTions(WebContext cont) throws ServerException {
    FormSetting fs = new FormSetting(cont.getRequest());
    Company company = TMWMUtil.getCompany(cont);
    TMWMUtil.getUser(cont);
    int companyKey = company.getCompanyKey();
    int processKey = fs.getInt("processKey", -1);
    if (processKey == -1) {
      throw new InvalidParameterServerException("invalid processKey " + processKey);
    }
    com.fenmetia.tm.data.Process process = _taskFlowIF.loadProcess(companyKey, processKey);
    List<State> states = process.getStates();
    List<StateDef> StateTransitions = _taskFlowIF.getNextSteps(companyKey, processKey, 0);
    cont.put("process", process);
    cont.put("StateTransitions", StateTransitions);
    cont.put("states",states);
  }
  
  /**
   * Shows which processes a project's uda set uses, plus candidates from a previous query, their
   * categories and the default.
   */
  private void processInvolving(WebContext cont) throws ServerException, SkipTemplateException {
    Company company = TMWMUtil.getCompany(cont);
    FormSetting<?> fs = new FormSetting(cont.getRequest());
    Project project = this.projectIF.computeProjectPath(cont, session, fs, false).getProject();    
    int companyKey = company.getCompanyKey();
    int udaSet = fs.getInt("uda_set", 0);
    String sendEmailNotifyFlag = "Y";
    
    List<Integer> processkeyFromQueryResultList = new LinkedList<Integer>();
    List<String> tokens = CtuUtil.makeTokens(fs.getValue("processkey_from_query_process"), ",");
    // processkey_from_query_process is a comma list; tokens that do not parse or are 0 are
    // skipped.
    for (String token : tokens) {
      int iToken = 0;
      try{
        iToken = Integer.parseInt(token);
      }catch(NumberFormatException e){
        // ignore;
      }
      if (iToken == 0)
        continue;
      processkeyFromQueryResultList.add(iToken);
    }
    
    List<ProjProcess> projProcesses = project.getProjProcesses(udaSet);
    List<Integer> projProcessesKey = new LinkedList<Integer>();
    // The send-email flag comes from the last involved process and defaults to Y.
    for (ProjProcess p : projProcesses) {
      projProcessesKey.add(p.getProcessKey());
      sendEmailNotifyFlag = p.getSendEmailNotifyFlag();
    }
    
    List<ProcessBase> processes = new LinkedList<ProcessBase>(_taskFlowIF.loadProcessListByProcessKeys(companyKey, projProcessesKey));
    
    // Uda set -1 adds category 2 processes not yet involved and every category 8 process; other
    // sets add the queried ones and count them as involved.
    if (udaSet == -1) {
      List<ProcessBase> projectProcesses = _taskFlowIF.loadProcessBasesByCategory(companyKey, 2);
      for (ProcessBase p : projectProcesses) {
        if (!projProcessesKey.contains(p.getProcessKey())) {
          processes.add(p);
        }
      }
     
      // for self defined webservice process category
      List<ProcessBase> webserviceProcesses = _taskFlowIF.loadProcessBasesByCategory(companyKey, 8);
      processes.addAll(webserviceProcesses);
    } else {
      projProcessesKey.addAll(processkeyFromQueryResultList);
      processes.addAll(_taskFlowIF.loadProcessListByProcessKeys(companyKey, processkeyFromQueryResultList));
    }
    
    // Uda set 5 keeps only category 6 processes.
    if (udaSet == 5) {
      processes = processes.stream().filter(p -> p.getCategoryKey() == 6).collect(Collectors.toList());
    }
      
    cont.put("projProcessesKey", projProcessesKey);
    cont.put("processes", processes);
    
    List<ProcessCategory> categories = _taskFlowIF.loadCompanyProcessCategories(company, false, false);
    Map<Integer, ProcessCategory> categoriesMap = new HashMap<Integer, ProcessCategory>();
    categories.forEach(pc -> { categoriesMap.put(pc.getCategoryKey(), pc); });
    
    Map<Integer, ProcessCategory> mappedCategories = new HashMap<Integer, ProcessCategory>();
    processes.forEach(p -> { mappedCategories.put(p.getProcessKey(), categoriesMap.get(p.getCategoryKey())); });
    
    boolean involvedNoneProcess = false;
    boolean defaultNoneProcess = false;
    // A -999 process key in the project's list means no process is involved; its default flag sets
    // isDefault to -999.
    for(ProjProcess p : projProcesses) {
      if(p.getProcessKey() == -999) {
        involvedNoneProcess = true;
        defaultNoneProcess = p.isDefaultProcess();
      }
    }
    if(!fs.containsKey("involvedNoneProcess")) {
      fs.put("involvedNoneProcess", Boolean.toString(involvedNoneProcess));
    }
    if(defaultNoneProcess){
      fs.put("isDefault", Integer.toString(-999));
    }
    if(!fs.containsKey("send_email_notify_flag"))
      fs.put("send_email_notify_flag", sendEmailNotifyFlag);
    cont.put("mappedCategories", mappedCategories);
    cont.put("defultProcessKey", _taskFlowIF.loadDefaultProcessKey(companyKey, project.getProjObjKey(), udaSet));
    cont.put("uda_set", udaSet);
    TMWMUtil.setFormSetting(cont, fs);
    TMWMUtil.setDisplay(cont, null, "p_work_flow", "p_process_involving");
  }
  
  /**
   * Saves the document center's uda set 5 process choice using the cached ProjectPath and forwards
   * to doc_base_setting with a success message.
   */
  private void doDocBaseProcessInvolving(WebContext cont) throws ServerException, SkipTemplateException {
    Company company = TMWMUtil.getCompany(cont);
    User user = TMWMUtil.getUser(cont);
    ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, false, true);
    
    FormSetting fs = new FormSetting(cont.getRequest());
    _taskFlowIF.saveDocProjProcess(company, user, pp, 5, fs.getValue("send_email_notify_flag", "Y"),
                                   fs.getInt("default_process_key", 0));
    
    cont.put("message", user.getResourceBundle().getString("msg.success.doc_center_saved"));
    rm.forwardRequest(cont, "doc_base_setting");
    
  }
  
  /**
   * Saves the involved processes and default for a uda set. Uda set -1 saves only the default;
   * other sets use the comma list isInvolved. If the default is not listed, the first listed
   * becomes default, e.g. isInvolved 4,9 with isDefault 7 saves 4.
   */
  private void doProcessInvolving(WebContext cont) throws ServerException, SkipTemplateException {
    Company company = TMWMUtil.getCompany(cont);
    User user = TMWMUtil.getUser(cont);
    FormSetting fs = new FormSetting(cont.getRequest());
    ProjectPath pp = this.projectIF.computeProjectPath(cont, session, fs, false);
    int projObjKey = pp.getProjObjKey();
    int udaSet = fs.getInt("uda_set", 0);
    String isInvolved = fs.getValue("isInvolved");
    String isDefault = fs.getValue("isDefault");
    String sendEmailNotifyFlag = fs.getValue("send_email_notify_flag");
    int defaultProcessKey = 0;
    try{
      defaultProcessKey = Integer.parseInt(isDefault);
    }catch(Exception e){
      //ignore;
    }
    List isInvolvedList = new LinkedList();
    if (udaSet == -1) {
      isInvolvedList.add(String.valueOf(defaultProcessKey));
    } else {
      isInvolvedList = CtuUtil.makeTokens(isInvolved,",");
    }
      
    if(!isInvolvedList.contains(isDefault) && isInvolvedList.size() > 0) 
      defaultProcessKey = Integer.parseInt((String)isInvolvedList.get(0));
    List<Integer> processesKeyList = new LinkedList<Integer>();
    // Non-numeric tokens are skipped rather than failing the save.
    for(Object il : isInvolvedList){
      int processKey = 0;
      try{
        processKey = Integer.parseInt((String)il);
      }catch(Exception e){
        // ignore
        continue;
      }
      processesKeyList.add(processKey);
    }
    
    _taskFlowIF.createProjProcess(company, user, pp.getProject(), udaSet, sendEmailNotifyFlag, defaultProcessKey, processesKeyList);
    // Both caches are cleared so the project is reloaded with the new processes.
    this.projectIF.removeCachedProjAttribute(projObjKey);
    this.projectIF.removeCachedProject(company.getCompanyKey(), projObjKey);
    TMWMUtil.setDoneMessage(cont, "msg.don.process_involving");
    TMWMUtil.setDoneButton(cont, 1, "button.continue", "p_work_flow", null, null);

    // back to work flow screen
    TMWMUtil.setDisplay(cont, null, "p_work_flow", null);
  }
	/**
	 * Supplies the document SDA and UDA definitions for the condition page.
	 */
	@Autowired
	private UdaIF udaIF;

	/**
	 * Lists processes that can be added to a project, uda set or issue type. Uda set 5 queries set
	 * 103 keeping document processes; sets 0, 2, 3, 4, 6 and 7 query 103 dropping them; others
	 * query as given.
	 */
	private void projQueryProcesses(WebContext cont) throws ServerException {
		Company company = TMWMUtil.getCompany(cont);
		FormSetting<?> fs = new FormSetting(cont.getRequest());
		// get project path
		ProjectPath pp = projectIF.computeProjectPath(cont, session, fs, false);
		int udaSet = fs.getInt("uda_set", 0);
		int issueTypeKey = fs.getInt("issue_type_key", 0);
		int queryProcessCategory = fs.getInt("query_process_category", 0);
		String queryProcessName = fs.getValue("query_process_name", "");
		boolean doQuery = fs.getValue("doQuery").equalsIgnoreCase("true");
		boolean filterForDoc = false;
		boolean withoutForDocOfIssueCate = false;
		int queryUdaSet = udaSet;
		if (udaSet == 5) {
			queryUdaSet = 103;
			filterForDoc = true;
		} else if (udaSet == 0 || udaSet == 2 || udaSet == 3 || udaSet == 4 || udaSet == 6 || udaSet == 7) {
			queryUdaSet = 103;
			withoutForDocOfIssueCate = true;
		}

		if (doQuery) {
			List<ProcessBase> processes = _taskFlowIF.queryProcesses(company, queryUdaSet, queryProcessCategory,
					queryProcessName);
			if (filterForDoc) {
				processes = processes.stream().filter(ProcessBase::isAppliedForDoc).collect(Collectors.toList());
			}
			if (withoutForDocOfIssueCate & queryUdaSet == 103) {
				processes = processes.stream().filter(processBase -> !processBase.isAppliedForDoc())
						.collect(Collectors.toList());
			}
			// Processes already used by the project's uda set are dropped, and with forProject and
			// an issue type those already linked to it in this project.
			if (pp != null) {
				Project project = pp.getProject();
				processes = removeUsedProcessByProjObj(processes, project, udaSet);
				if (fs.containsKey("forProject") && issueTypeKey > 0) {
					int projObjKey = pp.getProjObjKey();
					processes = removeUsedIssueProcessByProjObjKey(processes, projObjKey, issueTypeKey);
					if (udaSet == 103) {
						processes = processes.stream().filter(p -> !p.isAppliedForDoc()).collect(Collectors.toList());
					}
				}
			}
			// forIssueTypeSetting drops processes linked to the issue type at project key 0.
			if (fs.containsKey("forIssueTypeSetting") && issueTypeKey > 0) {
				processes = removeUsedIssueProcessByProjObjKey(processes, 0, issueTypeKey);
			}
			cont.put("processes", processes);
		}

		List<ProcessCategory> categories = _taskFlowIF.loadCompanyProcessCategories(company, false, queryUdaSet);
		cont.put("categories", categories);
		cont.put("Printable", true);
		cont.put("uda_set", udaSet);
		cont.put("isMars", fs.getValue("isMars", "N"));
		cont.put("firstAdd", fs.getValue("firstAdd", "N"));
		cont.put("isAction", fs.getValue("isAction", "N"));
		cont.put("forProject", fs.containsKey("forProject"));
		cont.put("forIssueTypeSetting", fs.containsKey("forIssueTypeSetting"));
		cont.put("issue_type_key", issueTypeKey);
		cont.put("isProjIssueProcessSetting", issueTypeKey > 0);
		TMWMUtil.setFormSetting(cont, fs);
		TMWMUtil.setDisplay(cont, null, "p_work_flow", "p_query_process");
	}

	/**
	 * Keeps, in order, the processes whose key is not among the project's processes for the uda
	 * set.
	 */
	private List<ProcessBase> removeUsedProcessByProjObj(List<ProcessBase> processes, Project project, int udaSet) {
		List<ProjProcess> projProcesses = project.getProjProcesses(udaSet);
		List<ProcessBase> result = new ArrayList<ProcessBase>();
		for (ProcessBase processBase : processes) {
			boolean canAdd = true;
			for (ProjProcess projProcess : projProcesses) {
				if (projProcess.getProcessKey() == processBase.getProcessKey()) {
					canAdd = false;
				}
			}
			if (canAdd) {
				result.add(processBase);
			}
		}
		return result;
	}

	/**
	 * Same order-keeping filter against the issue processes of the project and issue type.
	 */
	private List<ProcessBase> removeUsedIssueProcessByProjObjKey(List<ProcessBase> processes, int projObjKey,
			int issueTypeKey) throws ServerException {
		List<IssueProcess> issueProcessList = marsIF.getIssueProcesses(projObjKey, issueTypeKey);
		List<ProcessBase> result = new ArrayList<ProcessBase>();
		for (ProcessBase processBase : processes) {
			boolean canAdd = true;
			for (IssueProcess issueProcess : issueProcessList) {
				if (issueProcess.getProcessKey() == processBase.getProcessKey()) {
					canAdd = false;
				}
			}
			if (canAdd) {
				result.add(processBase);
			}
		}
		return result;
	}

	/**
	 * Shows a process for a project or issue type: projSetProcessCond fills the condition data,
	 * then the states view for type C or the external steps for X fill the rest, and the final
	 * display picks p_view_process or p_view_external_process.
	 */
	private void projViewProcess(WebContext cont) throws ServerException, SkipTemplateException {
		Company company = TMWMUtil.getCompany(cont);
		FormSetting fs = new FormSetting(cont.getRequest());

		int companyKey = company.getCompanyKey();
		int projObjKey = fs.getInt("projObjKey", 0);
		int processKey = fs.getInt("processKey", 0);
		int issueTypeKey = fs.getInt("issueTypeKey", 0);
		String processType = fs.getValue("processType", "C");
		boolean processReadOnly = fs.getBool("processReadOnly");
		if (processKey == 0)
			throw new InvalidParameterServerException("invalid processkey " + processKey);
		com.fenmetia.tm.data.Process process = _taskFlowIF.loadProcess(companyKey, processKey);
		int processCategoryKey = 0;
		if (process != null) {
			processCategoryKey = process.getCategoryKey();
		}
		String forwardPage = "p_view_process";
		// Runs first so the condition data is present; its display choice is replaced at the end.
		projSetProcessCond(cont);

		if (processType.equalsIgnoreCase("C")) {
			viewProcessStatesAndTransitions(cont);
			forwardPage = "p_view_process";
		} else if (processType.equalsIgnoreCase("X")) {
			defineExternalSteps(cont);
			forwardPage = "p_view_external_process";
		}
		boolean isProcessWCondState = _taskFlowIF.isProcessWithConditionalState(companyKey, processKey);
		cont.put("processReadOnly", processReadOnly);
		cont.put("projObjKey", projObjKey);
		cont.put("issueTypeKey", issueTypeKey);
		cont.put("Printable", true);
		cont.put("isProcessWCondState", (isProcessWCondState) ? "Y" : "N");
		TMWMUtil.setFormSetting(cont, fs);
		TMWMUtil.setDisplay(cont, null, "p_work_flow", forwardPage);
	}

	/**
	 * Loads condition arguments for conditional states: issue type UDAs for category 6 with an
	 * issue type, document SDAs and UDAs for category 1 with a project, plus existing condition
	 * definitions per state.
	 */
	private void projSetProcessCond(WebContext cont) throws ServerException, SkipTemplateException {
		Company company = TMWMUtil.getCompany(cont);
		FormSetting fs = new FormSetting(cont.getRequest());
		Project project = null;

		int companyKey = company.getCompanyKey();
		int projObjKey = fs.getInt("projObjKey", 0);
		int issueTypeKey = fs.getInt("issueTypeKey", 0);
		int processKey = fs.getInt("processKey", 0);
		String processType = fs.getValue("processType", "C");
		int udaSet = fs.getInt("uda_set", 0);
		if (projObjKey != 0) {
			project = projectIF.getProject(company, projObjKey);
			project.getProjBase();
		}
		com.fenmetia.tm.data.Process process = _taskFlowIF.loadProcess(companyKey, processKey);
		int processCategoryKey = 0;
		if (process != null) {
			processCategoryKey = process.getCategoryKey();
		}
		MarsModule marsModule = null;
		MarsUda marsUda = null;
		List<MarsUdaDef> udas = new ArrayList<MarsUdaDef>();
		List<MarsUdaDef> valueUdas = new ArrayList<MarsUdaDef>();
		List<MarsUdaDef> dateUdas = new ArrayList<MarsUdaDef>();
		List<MarsUdaDef> optionUdas = new ArrayList<MarsUdaDef>();
		List<SdaDef> docValueSdas = new ArrayList<SdaDef>();
		List<SdaDef> docDateSdas = new ArrayList<SdaDef>();
		List<SdaDef> docOptionSdas = new ArrayList<SdaDef>();
		List<UdaDef> docValueUdas = new ArrayList<UdaDef>();
		List<UdaDef> docDateUdas = new ArrayList<UdaDef>();
		List<UdaDef> docOptionUdas = new ArrayList<UdaDef>();
		ProjUda projUda = null;
		ProjSda projSda = null;
		try {
			// Category 6 reads the issue-type UDA lists; category 1 reads document SDAs of set 3
			// and project UDAs of set 5 by the type codes tagged inline.
			if (processCategoryKey == 6 && issueTypeKey != 0) {
				marsModule = marsIF.getMarsModule(company);
				marsUda = marsModule.getMarsUda();
				udas = marsUda.getAllUdaOrder(issueTypeKey);
				valueUdas = marsUda.getValueUdaOrder(issueTypeKey);
				dateUdas = marsUda.getDateUdaOrder(issueTypeKey);
				optionUdas = marsUda.getOptionUdaOrder(issueTypeKey);
			} else if (processCategoryKey == 1 && project != null) {
				projUda = project.getProjUda();
				projSda = project.getProjSda();
				docValueSdas = udaIF.getSdaDefsBySdaSetNSdaType(company, 0, 3, 1811); // docUdaV
				docDateSdas = udaIF.getSdaDefsBySdaSetNSdaType(company, 0, 3, 3); // docUdaD
				docOptionSdas = udaIF.getSdaDefsBySdaSetNSdaType(company, 0, 3, 5); // docUdaO
				docValueUdas = udaIF.getUdaDefsByUdaSetNUdaType(company, projObjKey, 5, 1811); // docUdaV
				docDateUdas = udaIF.getUdaDefsByUdaSetNUdaType(company, projObjKey, 5, 3); // docUdaD
				docOptionUdas = udaIF.getUdaDefsByUdaSetNUdaType(company, projObjKey, 5, 5); // docUdaO
			}
		} catch (ServerException e) {
			// Any ServerException from these loads is replaced with one whose message is get mars
			// module exception.
			throw new ServerException("get mars module exception");
		}

		List<StateDef> stateDefList = new ArrayList<StateDef>();
		StateDef childStateDef;
		Map<Integer, List> transitionCond = new HashMap<Integer, List>();
		for (State childState : process.getStates()) {
			childStateDef = childState.getStateDef();
			if (childStateDef == null)
				continue;
			stateDefList.add(childStateDef);
			if (childStateDef.getIsConditionalStateFlag().equals("Y")) {
				transitionCond.put(childStateDef.getStateKey(), childState.getStateTransCond());
			}
		}
		Map<Integer, StateCondDef> stateKeyTostateCondDefMap = new HashMap<Integer, StateCondDef>();
		try {
			List<StateCondDef> stateCondDefList = new ArrayList<StateCondDef>();
			// Existing condition definitions are keyed by issue type for category 6 and by project
			// for category 1; failures are logged and leave the map empty.
			if (processCategoryKey == 6 && issueTypeKey != 0) {
				stateCondDefList = _taskFlowIF.loadAllProjProcessStateTranCondSetting(company.getCompanyKey(),
						issueTypeKey, processKey);
			} else if (processCategoryKey == 1) {
				stateCondDefList = _taskFlowIF.loadAllProjProcessStateTranCondSetting(company.getCompanyKey(),
						projObjKey, processKey);
			}
			if (stateCondDefList != null) {
				for (StateCondDef stateCondDef : stateCondDefList) {
					stateKeyTostateCondDefMap.put(stateCondDef.getStateKey(), stateCondDef);
				}
			}
		} catch (Exception e) {
			LOG.warn("get mars process conditional setting failed : " + e);
		}

		if (processKey == 0)
			throw new InvalidParameterServerException("invalid processkey " + processKey);
		cont.put("projObjKey", projObjKey);
		cont.put("processKey", processKey);
		cont.put("processType", processType);
		cont.put("processCategoryKey", processCategoryKey);
		cont.put("issueTypeKey", issueTypeKey);
		cont.put("states", stateDefList);
		cont.put("transitionCond", transitionCond);
		cont.put("marsUda", marsUda);
		cont.put("stateKeyTostateCondDefMap", stateKeyTostateCondDefMap);
		cont.put("udas", udas);
		cont.put("valueUdas", valueUdas);
		cont.put("dateUdas", dateUdas);
		cont.put("optionUdas", optionUdas);
		cont.put("Printable", true);
		cont.put("uda_set", udaSet);
		cont.put("projSda", projSda);
		cont.put("docValueSdas", docValueSdas);
		cont.put("docDateSdas", docDateSdas);
		cont.put("docOptionSdas", docOptionSdas);
		cont.put("projUda", projUda);
		cont.put("docValueUdas", docValueUdas);
		cont.put("docDateUdas", docDateUdas);
		cont.put("docOptionUdas", docOptionUdas);
		TMWMUtil.setFormSetting(cont, fs);
		TMWMUtil.setDisplay(cont, null, "p_work_flow", "p_set_process_cond");
	}

	/**
	 * Saves condition arguments for rows 1 to countCond, replacing each state's condition
	 * definition, then redirects to p_view_process with the process, issue type and project keys.
	 */
	private void projDoSetProcessCond(WebContext cont) throws ServerException, SkipTemplateException {
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		user.getResourceBundle();
		FormSetting fs = new FormSetting(cont.getRequest());

		int companyKey = company.getCompanyKey();
		fs.getInt("next_step_default", 0);
		int processKey = fs.getInt("processKey", 0);
		int projObjKey = fs.getInt("projObjKey", 0);
		int countCond = fs.getInt("countCond", 0);
		int issueTypeKey = fs.getInt("issueTypeKey", -1);
		com.fenmetia.tm.data.Process process = _taskFlowIF.loadProcess(companyKey, processKey);
		// projViewProcess runs first and fills the context before the rows are saved.
		projViewProcess(cont);
		int processCategoryKey = 0;
		if (process != null) {
			processCategoryKey = process.getCategoryKey();
		}
		for (int countI = 1; countI <= countCond; countI++) {
			int stateKey = fs.getInt("state_key" + countI, -1);
			if (processCategoryKey == 6) { // mars
				if (stateKey != -1) {
					int arg1Key = fs.getInt("arg1_" + countI, -1);
					int arg2Key = fs.getInt("arg2_" + countI, -1);
					String type = _taskFlowIF.loadStateTransitionCondType(companyKey, processKey, stateKey);
					// O needs arg1; V needs both when the transition applies multiple arguments,
					// else arg1; D needs both. Rows missing them leave the state unchanged.
					if (type.equals("O")) {
						if (arg1Key != -1) {
							_taskFlowIF.deleteStateCondDef(companyKey, stateKey);
							_taskFlowIF.createStateCondDef(companyKey, issueTypeKey, processKey, stateKey, arg1Key,
									arg2Key);
						}
					} else if (type.equals("V")) {
						boolean applyMultiArg = _taskFlowIF.isStateTransitionApplyMultiArg(companyKey, processKey,
								stateKey);
						if (applyMultiArg) {
							if (arg1Key != -1 && arg2Key != -1) {
								_taskFlowIF.deleteStateCondDef(companyKey, stateKey);
								_taskFlowIF.createStateCondDef(companyKey, issueTypeKey, processKey, stateKey, arg1Key,
										arg2Key);
							}
						} else {
							if (arg1Key != -1) {
								_taskFlowIF.deleteStateCondDef(companyKey, stateKey);
								_taskFlowIF.createStateCondDef(companyKey, issueTypeKey, processKey, stateKey, arg1Key,
										arg2Key);
							}
						}
					} else if (type.equals("D")) {
						if (arg1Key != -1 && arg2Key != -1) {
							_taskFlowIF.deleteStateCondDef(companyKey, stateKey);
							_taskFlowIF.createStateCondDef(companyKey, issueTypeKey, processKey, stateKey, arg1Key,
									arg2Key);
						}
					}
				}
			} else if (processCategoryKey == 1 && stateKey != -1) { // doc
				// Document arguments look like sda_12 or uda_12: the prefix gives category 2 or 3,
				// anything else -1, and the part after the underscore the key. E.g. uda_15 gives
				// category 3 and key 15; the default _ gives -1 and -1.
				String arg1 = fs.getValue("arg1_" + countI, "_");
				String arg2 = fs.getValue("arg2_" + countI, "_");
				String[] splitArg1 = arg1.split("_", -1);
				String[] splitArg2 = arg2.split("_", -1);
				String arg1SdaOrUda = splitArg1[0];
				int arg1Category = -1;
				if (arg1SdaOrUda.equals("sda")) {
					arg1Category = 2;
				} else if (arg1SdaOrUda.equals("uda")) {
					arg1Category = 3;
				}
				int arg1Key = -1;
				if (splitArg1.length >= 2) {
					arg1Key = splitArg1[1].isEmpty() ? -1 : Integer.parseInt(splitArg1[1]);
				}

				String arg2SdaOrUda = splitArg2[0];
				int arg2Category = -1;
				if (arg2SdaOrUda.equals("sda")) {
					arg2Category = 2;
				} else if (arg2SdaOrUda.equals("uda")) {
					arg2Category = 3;
				}
				int arg2Key = -1;
				if (splitArg2.length >= 2) {
					arg2Key = splitArg2[1].isEmpty() ? -1 : Integer.parseInt(splitArg2[1]);
				}
				// SDA set 3 and UDA set 5 match the sets projSetProcessCond loads.
				int sdaSet = 3;
				int udaSet = 5;
				String type = _taskFlowIF.loadStateTransitionCondType(companyKey, processKey, stateKey);
				if (type.equals("O")) {
					if (arg1Key != -1) {
						_taskFlowIF.deleteStateCondDef(companyKey, stateKey);
						_taskFlowIF.createStateCondDef(companyKey, projObjKey, processKey, stateKey, arg1Key, arg2Key,
								arg1Category, arg2Category, sdaSet, udaSet);
					}
				} else if (type.equals("V")) {
					boolean applyMultiArg = _taskFlowIF.isStateTransitionApplyMultiArg(companyKey, processKey, stateKey);
					if (applyMultiArg) {
						if (arg1Key != -1 && arg2Key != -1) {
							_taskFlowIF.deleteStateCondDef(companyKey, stateKey);
							_taskFlowIF.createStateCondDef(companyKey, projObjKey, processKey, stateKey, arg1Key,
									arg2Key, arg1Category, arg2Category, sdaSet, udaSet);
						}
					} else {
						if (arg1Key != -1) {
							_taskFlowIF.deleteStateCondDef(companyKey, stateKey);
							_taskFlowIF.createStateCondDef(companyKey, projObjKey, processKey, stateKey, arg1Key,
									arg2Key, arg1Category, arg2Category, sdaSet, udaSet);
						}
					}
				} else if (type.equals("D")) {
					if (arg1Key != -1 && arg2Key != -1) {
						_taskFlowIF.deleteStateCondDef(companyKey, stateKey);
						_taskFlowIF.createStateCondDef(companyKey, projObjKey, processKey, stateKey, arg1Key, arg2Key,
								arg1Category, arg2Category, sdaSet, udaSet);
					}
				}
			}
		}
		cont.put("process", process);
		cont.put("Printable", true);
		TMWMUtil.setFormSetting(cont, fs);
		rm.redirectRequest(cont, "p_view_process?processKey=" + processKey + "&issueTypeKey=" + issueTypeKey
				+ "&projObjKey=" + projObjKey);
	}
 
 
    /**
     * Reads the process, instance, state and state-instance keys from the target, asks the service
     * for process parameters, and copies them into the context and form. Projects use state key
     * -1.
     */
    private void putProcessDetermineParameters(Company company, Object target, int targetType, WebContext cont, FormSetting fs) throws ServerException {
        int processInstanceKey = 0;
        int stateInstanceKey = 0;
        int processKey = 0;
        int stateKey = 0;
        // targetType: 1 = project, 2 = topic, 3 = task, 6 = doc
        switch (targetType) {
            case 1:
                ProjectBase projBase = null;
                // A target of the wrong class is logged and leaves all keys 0; unlisted target
                // types also leave 0.
                try { projBase = (ProjectBase)target; } catch (Exception e) { e.printStackTrace(); }
                if (projBase != null) {
                    processInstanceKey = projBase.getProcessInstanceKey();
                    stateInstanceKey = projBase.getStateInstanceKey();
                    processKey = projBase.getProcessKey();
                    stateKey = -1;
                }
                break;
            case 2:
                TopicBase topicBase = null;
                try { topicBase = (TopicBase)target; } catch (Exception e) { e.printStackTrace(); }
                if (topicBase != null) {
                    processInstanceKey = topicBase.getProcessInstanceKey();
                    stateInstanceKey = topicBase.getStateInstanceKey();
                    processKey = topicBase.getProcessKey();
                    stateKey = topicBase.getStateKey();
                }
                break;
            case 3:
                TaskBase taskBase = null;
                try { taskBase = (TaskBase)target; } catch (Exception e) { e.printStackTrace(); }
                if (taskBase != null) {
                    processInstanceKey = taskBase.getProcessInstanceKey();
                    stateInstanceKey = taskBase.getStateInstanceKey();
                    processKey = taskBase.getProcessKey();
                    stateKey = taskBase.getStateKey();
                }
                break;
            case 6:
                Doc doc = null;
                try { doc = (Doc)target; } catch (Exception e) { e.printStackTrace(); }
                if (doc != null) {
                    processInstanceKey = doc.getProcessInstanceKey();
                    stateInstanceKey = doc.getStateInstanceKey();
                    processKey = doc.getProcessKey();
                    stateKey = doc.getStateKey();
                }
                break;
        }

        HashMap<String,Object> contMap = new HashMap<String,Object>();
        HashMap<String,String> fsMap = new HashMap<String,String>();
        _taskFlowIF.getProcessDetermineParameters(company, processKey, processInstanceKey, stateKey, stateInstanceKey, contMap, fsMap);

        // A null form, passed by the error redraws, leaves the submitted form untouched.
        if (cont!=null)
            cont.putAll(contMap);
        if (fs!=null) {
            for(Iterator<String> i=fsMap.keySet().iterator();i.hasNext();) {
                String key = i.next();
                fs.putString(key, fsMap.get(key));
            }
        }
    }
 
 
 
    /**
     * Shows a project to-do. A user outside the team gets a browse ProjectPath; being in charge is
     * still required.
     */
    private void viewProjectTodo(WebContext cont) throws ServerException, SkipTemplateException
    {
        FormSetting fs = new FormSetting(cont.getRequest());
        dispatchToDoContextVar(cont, fs);
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);

        Project project = null;
        // objKey must name a loadable project; 0 skips the load and ends in the same
        // invalid-parameter error.
        int pkey = fs.getInt("objKey", 0);
        if(pkey != 0)
            project = projectIF.getProject(company, pkey);
        if(project == null)
            throw new InvalidParameterServerException("invalid project of ToDo " + fs.getValue("objKey"));

        ProjectBase pbase = project.getProjBase();
        
        ProjectPath pp = null;
        try {
            pp = new ProjectPath(company, user, project);
        } catch (AccessViolationServerException ase) {
            LOG.info(String.format(" user was not contained in projTeam ; attach with BROWSE roles now !!PROJ[%d] USER[%d]", pbase.getProjObjKey(), user.getUserKey()));
            pp = new ProjectPath(company, user, project , true);
        }
        
        if(!_taskFlowIF.isInChargeOfTheObject(project, user, project.getProjBase(), false)) 
        	throw new AccessViolationServerException("user " + user.getUserKey()+ " cannot view this projectToDo , projKey" + pbase.getProjObjKey());
        
        ProjectPath.cacheProjectPath(cont, session, pp);
                
        int sInstanceKey = pbase.getStateInstanceKey();
        StateInstance sInstance = _taskFlowIF.loadStateInstance(company.getCompanyKey(), sInstanceKey);
        
        cont.put("ViewProject", pp.getProject());
        cont.put("sInstance", sInstance);
        cont.put("objKey", fs.getValue("objKey"));

        TMWMUtil.setFormSetting(cont, fs);
        TMWMUtil.setDisplay(cont, null, "to_do", "view_project_to_do");
    }
 
    /**
     * Draws the action form for a project to-do and stores its ProjectPath for
     * doUpdateProjectTodo. In the global to-do list the user must be in charge; read-only mode
     * follows validateToDoExecutable.
     */
    private void updateProjectTodo(WebContext cont) throws ServerException, SkipTemplateException
    {
        FormSetting fs = new FormSetting(cont.getRequest());
        dispatchToDoContextVar(cont, fs);
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);

        Project proj = projectIF.getProject(company, fs.getInt("objKey", 0));
        if(proj == null)
            throw new InvalidParameterServerException("invalid project of ToDo " + fs.getValue("objKey"));

        ProjectBase projBase = proj.getProjBase();
        ValidationException ve = new ValidationException();
        
        ProjectPath pp = null;
        String menuTag = null;
        
        if(fs.getInt("proj_obj_key", 0) <0 ){
	        pp = new ProjectPath(company, user, proj , true);
	        ProjectPath.cacheProjectPath(cont, session, pp);
	        menuTag = "to_do";
        }else {
        	pp = new ProjectPath(company, user, proj );
	        ProjectPath.cacheProjectPath(cont, session, pp);
	        menuTag = "p_view_proj";
        }
        
        if("to_do".equals(menuTag) && !_taskFlowIF.isInChargeOfTheObject(proj, user, projBase, false))
            throw new AccessViolationServerException("user " + user.getUserKey()+ " cannot view this projectToDo , projKey" + projBase.getProjObjKey());
        boolean isReadOnlyMode = !_taskFlowIF.validateToDoExecutable(
                fs, company, user, proj, projBase, (menuTag != "to_do" && projBase.getStateInstanceKey() == 0), false, ve);
        
        if(ve.hasMessage())
            TMWMUtil.setValidationMessages(cont, ve.getMessages());

        int pInstanceKey = projBase.getProcessInstanceKey();
        int sInstanceKey = projBase.getStateInstanceKey();
        List<StateTransitionInstance> nStateTransitionInstances = 
                _taskFlowIF.loadStateTransitionInstances(pInstanceKey, sInstanceKey);
        StateInstance sInstance = _taskFlowIF.loadStateInstance(company.getCompanyKey(), sInstanceKey);

        User createdByUser = userIF.getUserByUserKey(company, projBase.getCreatedBy());
        cont.put("createdByUser", createdByUser);
        getPreviousProcessState(company, cont, proj.getProjObjKey(), projBase.getProcessInstanceKey());
        
        // originTodoOwnerKey, when given, adds the original owner as originOwner.
        int originOwnerKey = fs.getInt("originTodoOwnerKey", -1);
        cont.put("originOwner", (originOwnerKey != -1)?userIF.getUserByUserKey(company, originOwnerKey):null);
        
        cont.put("ViewProject", pp.getProject());
        cont.put("pInstanceKey", pInstanceKey);
        cont.put("sInstanceKey", sInstanceKey);
        cont.put("sInstance", sInstance);
        cont.put("objKey", fs.getValue("objKey"));
        cont.put("transitions", nStateTransitionInstances);
        cont.put("isReadOnlyMode", isReadOnlyMode);
        cont.put("showToggleView", fs.getValue("showToggleView").equals("true") || isReadOnlyMode);
        cont.put("Printable", fs.containsKey("prt"));
        
        session.setAttribute(cont, company.getDomainId(), "ProjectPathOfProjectToDo", pp);
        
        TMWMUtil.setFormSetting(cont, fs);
        TMWMUtil.setDisplay(cont, null, "to_do", "update_project_to_do");
    }
 
    /**
     * Executes the chosen action on a project's process after the stored-path and executable
     * checks, then clears the cached project.
     */
    private void doUpdateProjectTodo(WebContext cont) throws ServerException, SkipTemplateException
    {
        FormSetting fs = new FormSetting(cont.getRequest());
        dispatchToDoContextVar(cont, fs);
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        company.getResourceBundle();

        String notify = fs.getValue("notification_flag", "N");
        // Without notification the email fields are cleared and checkStateInstanceIsN is set to N.
        if(notify.equals("N")) {
            fs.put("extra_email_list", "");
            fs.put("mail_to", "");
            fs.put("checkStateInstanceIsN", "N");
        }
        
        if (fs.containsKey("tab"))
            cont.put("tab", fs.getValue("tab"));
         if (fs.containsKey("status"))
             cont.put("status", fs.getValue("status"));
        
        ProjectPath tempPp = (ProjectPath) session.getAttribute(cont, company.getDomainId(), "ProjectPathOfProjectToDo");
        // The session path must exist and match objKey, so a stale or missing view is refused.
        if(tempPp == null || tempPp.getProjObjKey() != fs.getInt("objKey", 0))
            throw new InvalidParameterServerException("invalid project of ToDo " + fs.getValue("objKey"));
        Project proj = tempPp.getProject();
        ProjectBase projBase = proj.getProjBase();
        
        String menuTag = null;

        if(fs.getInt("proj_obj_key", 0) <0 )
        {
        	menuTag = "to_do";
        }else {
        	menuTag = "p_view_proj";
        }
        		
     	if(!_taskFlowIF.validateToDoExecutable(fs, company, user, proj, projBase, (menuTag != "to_do" && projBase.getStateInstanceKey() == 0), false, null)) {
            throw new AccessViolationServerException("user " + user.getUserKey() 
            	+ " cannot update project task " + tempPp.getProjObjKey());
        }
        
        ValidationException ve = new ValidationException();
        String cancel = fs.getValue("cancel");

        int pInstanceKey = fs.getInt("pInstanceKey", 0);
        int sInstanceKey = fs.getInt("sInstanceKey", 0);
        int nStateInstanceKey = fs.getInt("state_instance_key", 0);

        // Cancel is tested after the executable check, as in the other to-do submits.
        if(cancel.equals("Y")) {
            rm.forwardRequest(cont, "to_do");
            return;
        }
        
        try {
            _taskFlowIF.executeProcessAction(fs, company, user, proj, projBase, null, pInstanceKey, nStateInstanceKey);
        } catch (ValidationException vee) {
            TMWMUtil.setValidationMessages(cont, vee.getMessages());
            TMWMUtil.setFormSetting(cont, fs);
            // A validation failure redraws through updateProjectTodo with the messages.
            updateProjectTodo(cont);
            return;
        }
 
        projectIF.removeCachedProject(company.getCompanyKey(), proj.getProjObjKey());
        
        TMWMUtil.setDoneMessage(cont, "msg.done.update_general");
        TMWMUtil.setDoneButton(cont, 1, "button.continue","to_do?" + dispatchToDoContextVarByGetParam(fs), "", "");
        TMWMUtil.setDisplay(cont, null, "to_do", null);
    }
    
    /**
     * Draws the action form for a schedule draft under verification. After a failed submit,
     * ValidationMessages is in the context and the submitted form setting is reused.
     */
    private void updateScheduleTodo(WebContext cont) throws ServerException, SkipTemplateException
    {
        boolean isFailureValidation = cont.containsKey("ValidationMessages");
        FormSetting fs = (isFailureValidation) ? TMWMUtil.getFormSetting(cont) : new FormSetting(cont.getRequest());
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);

        Object[] resultObj = updateScheduleToDo_preprocessing(cont);
        ProjectPath pp = (ProjectPath) resultObj[0];
        ScheduleDraft sd = (ScheduleDraft) resultObj[1];
        StateInstance stateInstance = (StateInstance) resultObj[2];
        Project proj = pp.getProject();
        ValidationException ve = new ValidationException();
        boolean isReadOnlyMode = !_taskFlowIF.validateToDoExecutable(fs, company, user, proj, sd, false, false, ve);
        if(ve.hasMessage())
            TMWMUtil.setValidationMessages(cont, ve.getMessages());

        List<StateTransitionInstance> nStateTransitionInstances = 
                _taskFlowIF.loadStateTransitionInstances(sd.getProcessInstanceKey(), sd.getStateInstanceKey());
        // The change log is loaded for the draft's process instance within the project.
        List<SCLog> scLogList = _taskIF.loadSCLogByProcessInstance(pp.getProjObjKey(), sd.getProcessInstanceKey());
     
        cont.put("project", proj);
        cont.put("scheduleDraft", sd);
        cont.put("pInstanceKey", sd.getProcessInstanceKey());
        cont.put("sInstanceKey", sd.getStateInstanceKey());
        cont.put("sInstance", stateInstance);
        cont.put("objKey", sd.getDraftKey());
        cont.put("transitions", nStateTransitionInstances);
        cont.put("scLogList", scLogList);
        cont.put("isReadOnlyMode", isReadOnlyMode);
        cont.put("showToggleView", fs.getValue("showToggleView").equals("true") || isReadOnlyMode);
        cont.put("Printable", fs.containsKey("prt"));

        TMWMUtil.setFormSetting(cont, fs);
        TMWMUtil.setDisplay(cont, null, "to_do", "update_schedule_to_do");
    }

	/**
	 * Executes the chosen action on a schedule draft; state_instance_key 0 means no action and
	 * redraws with the field marked.
	 */
	private void doUpdateScheduleTodo(WebContext cont) throws ServerException, SkipTemplateException
    {
        FormSetting fs = new FormSetting(cont.getRequest());
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        company.getResourceBundle();
        
        Object[] resultObj = updateScheduleToDo_preprocessing(cont);
        ProjectPath pp = (ProjectPath) resultObj[0];
        ScheduleDraft scheduleDraft = (ScheduleDraft) resultObj[1];
        StateInstance stateInstance = (StateInstance) resultObj[2];
        Project proj = pp.getProject();
        
        if(!_taskFlowIF.validateToDoExecutable(fs, company, user, proj, scheduleDraft, false, false, null))
            throw new AccessViolationServerException("user " + user.getUserKey() + " cannot update scheduleDraft " + proj.getProjObjKey());

        String cancel = fs.getValue("cancel");
        if(cancel.equals("Y")) {
            rm.forwardRequest(cont, "to_do");
            return;
        }

        int pInstanceKey = fs.getInt("pInstanceKey", 0);
        int sInstanceKey = fs.getInt("sInstanceKey", 0);
        int nStateInstanceKey = fs.getInt("state_instance_key", 0);
        
        try {
            ValidationException e = new ValidationException();
            if(nStateInstanceKey == 0) {
                e.addMessage("msg.validation.action_notSelected");
                fs.markLabel("state_instance_key");
                throw e;
            }

            _taskFlowIF.executeProcessAction(fs, company, user, proj, scheduleDraft, null, pInstanceKey, nStateInstanceKey);
        } catch (ValidationException vee) {
            TMWMUtil.setValidationMessages(cont, vee.getMessages());
            TMWMUtil.setFormSetting(cont, fs);
            // Forwarding to the form lets it detect the messages and reuse this form setting.
            rm.forwardRequest(cont, "update_schedule_to_do");
            return;
        }
 
        rm.forwardRequest(cont, "to_do");
    }
    

    // Returns {ProjectPath, ScheduleDraft, StateInstance}
    private Object[] updateScheduleToDo_preprocessing(WebContext cont) throws ServerException
    {
        // Returns the path, the draft and its state instance in that order; the to-do filters go
        // into the context.
        FormSetting fs = new FormSetting(cont.getRequest());
        dispatchToDoContextVar(cont, fs);
        Object[] ret = new Object[3];
        ProjectPath pp = updateScheduleToDo_validateProj(cont);
        Object[] ret2 = updateScheduleToDo_validateScheduleDraft(cont, pp);
        ret[0] = pp;
        ret[1] = ret2[0];
        ret[2] = ret2[1];
        return ret;
    }

    /**
     * Builds and caches a ProjectPath for pKey, falling back to a browse path for non-members.
     */
    private ProjectPath updateScheduleToDo_validateProj(WebContext cont) throws ServerException
    {
        FormSetting fs = new FormSetting(cont.getRequest());
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);

        int pKey = fs.getInt("pKey", 0);
        Project proj = projectIF.getProject(company, pKey);
        if(proj == null)
            throw new InvalidParameterServerException("invalid pKey " + pKey);
        
        ProjectPath pp = null;
        try {
        	pp = new ProjectPath(company, user, proj);
        } catch (AccessViolationServerException ase) {
        	LOG.info(String.format(" user was not contained in projTeam ; attach with BROWSE roles now !!PROJ[%d] USER[%d]", proj.getProjObjKey(), user.getUserKey()));
        	pp = new ProjectPath(company, user, proj, true);
        }
        ProjectPath.cacheProjectPath(cont, session, pp);
        return pp;
    }

    // Returns {ScheduleDraft, StateInstance}
    private Object[] updateScheduleToDo_validateScheduleDraft(WebContext cont, ProjectPath pp) throws ServerException
    {
        // The draft named by objKey must exist and be under verification.
        FormSetting fs = new FormSetting(cont.getRequest());
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
 
        int draftKey = fs.getInt("objKey", -1);
        ScheduleDraft sd = _taskIF.getScheduleDraft(company.getCompanyKey(), pp.getProjObjKey(), draftKey, false);
        if(sd == null)
            throw new InvalidParameterServerException("invalid objKey " + draftKey);
        if(!sd.beingVerified())
            throw new InvalidParameterServerException("ScheduleDraft(draftKey= " + draftKey+ ") is not beingVerified()");
        
        StateInstance stateInstance = _taskFlowIF.loadStateInstance(company.getCompanyKey(), sd.getStateInstanceKey());
        return new Object[] {sd, stateInstance};
    }

 

	/**
	 * Names of the to-do list filters carried across pages in the context and in continue links.
	 */
	public static String[] toDoContextVarNames = {"tab", "status", "show_task", "show_to_do", "proj_obj_key", "toDoTypeCond", "projNameCond", "ownerCond", "deadlineCond"};
    /**
     * Builds a query string from the filters present in the form, URL-encoded in UTF-8 and joined
     * with &; e.g. tab 2 and status a b give tab=2&status=a+b, and none gives an empty string.
     */
    public static String dispatchToDoContextVarByGetParam(FormSetting fs)
    {
        StringBuilder ret = new StringBuilder();
        for(String varName: toDoContextVarNames)
             if(fs.containsKey(varName))
                ret.append((ret.length() == 0)?"":"&").append(varName).append("=").append(URLEncoder.encode(fs.getValue(varName), StandardCharsets.UTF_8));
        
        
        return ret.toString();
    }
 
    /**
     * Copies the present filters into the context and always sets isProcessToDo to Y.
     */
    public static void dispatchToDoContextVar(WebContext cont, FormSetting fs)
    {
        for(String varName: toDoContextVarNames)
             if(fs.containsKey(varName))
                cont.put(varName, fs.getValue(varName));
        cont.put("isProcessToDo", "Y");
    }
 

	/**
	 * Opens the copy form; processKey is required and only administrators or workflow_admin
	 * holders may copy.
	 */
	private void copyProcess(WebContext cont) throws ServerException {
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        FormSetting<?> fs = new FormSetting(cont.getRequest());
        int processKey = fs.getInt("processKey", -1);
        if(processKey == -1)
            throw new InvalidParameterServerException("invalid processKey , FS: "+ fs.getMap());
            
        if (!user.isAdmin() && !user.hasRole("workflow_admin"))
            throw new AccessViolationServerException("This user can't copy process"
                + " , userKey/userId " + user.getUserKey()+"/"+user.getUserID());

        com.fenmetia.tm.data.Process process = _taskFlowIF.loadProcess(company.getCompanyKey(), processKey);
        List<ProcessCategory> categories = _taskFlowIF.loadCompanyProcessCategories(company, false, false);
        cont.put("process", process);
        cont.put("categories", categories);
        TMWMUtil.setFormSetting(cont, fs);
        TMWMUtil.setDisplay(cont, null, "admin", "process_copy_process");
    }

	/**
	 * Copies the process named by process_key, not processKey as on the form request, and links to
	 * the new copy's overview.
	 */
	private void doCopyProcess(WebContext cont) throws ServerException, SkipTemplateException {
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		FormSetting<?> fs = new FormSetting<>(cont.getRequest());

		int processKey = fs.getInt("process_key", -1);

		if (processKey == -1)
			throw new InvalidParameterServerException("invalid processKey , FS: " + fs.getMap());

		if ( !(user.isAdmin() || user.hasRole("workflow_admin")) )
			throw new AccessViolationServerException("This user can't copy process , userKey/userId " + user.getUserKey() + "/" + user.getUserID());

		com.fenmetia.tm.data.Process process	= _taskFlowIF.loadProcess(company.getCompanyKey(), processKey);
		int newProcessKey;

		try {
			newProcessKey = _taskFlowIF.copyProcess(company, fs, process);
		} catch (ValidationException ve) {
			//paint old page
			TMWMUtil.setValidationMessages(cont, ve.getMessages());
			List<ProcessCategory> categories = _taskFlowIF.loadCompanyProcessCategories(company, false, false);
			cont.put("process", process);
			cont.put("categories", categories);
			TMWMUtil.setFormSetting(cont, fs);
			TMWMUtil.setDisplay(cont, null, "admin", "process_copy_process");
			return;
		}

		//render message
		TMWMUtil.setDoneMessage(cont, "msg.done.copy_process");
		TMWMUtil.setDoneButton(cont, 1, "button.continue", "process_view_states_and_transitions?processKey=" + newProcessKey, "" , "");
		TMWMUtil.setDisplay(cont, null, "admin", null);
	}

	/**
	 * Baseline form for the project's current schedule draft, with the process instance, change
	 * log and BIA data; like updateScheduleTodo, it reuses the form after a failed submit.
	 */
	private void updateScheduleBaselineTodo(WebContext cont) throws ServerException, SkipTemplateException
	{
		boolean isFailureValidation = cont.containsKey("ValidationMessages");

		FormSetting<?> fs = isFailureValidation ? TMWMUtil.getFormSetting(cont) : new FormSetting<>(cont.getRequest());
		Company company = TMWMUtil.getCompany(cont);
		User	user	= TMWMUtil.getUser(cont);

		Object[] resultObj = updateScheduleBaselineToDo_preprocessing(cont);

		ProjectPath pp = (ProjectPath)resultObj[0];
		ScheduleDraft sd = (ScheduleDraft) resultObj[1];
		StateInstance stateInstance = (StateInstance) resultObj[2];
		Project proj = pp.getProject();
		ValidationException ve = new ValidationException();
		boolean isReadOnlyMode = !_taskFlowIF.validateToDoExecutable(fs, company, user, proj, (ScheduleDraft)resultObj[1], false, false, ve); // no throw exception to begin render !! render as readonly if any error was found (by judging whether hasError)
		if (ve.hasMessage())
			TMWMUtil.setValidationMessages(cont, ve.getMessages());

		ProcessInstance processInstance = _taskFlowIF.loadProcessInstance(company.getCompanyKey(),sd.getProcessInstanceKey());
		List<StateTransitionInstance> nStateTransitionInstances = _taskFlowIF.loadStateTransitionInstances(sd.getProcessInstanceKey(), sd.getStateInstanceKey());

		List<SCLog> scLogList  = _taskIF.loadSCLogByProcessInstance(sd.getProjObjKey(), sd.getProcessInstanceKey());

		cont.put("basicBiaList", this.projectIF.getBasicBiaList(proj));
		cont.put("basicBiaDetail", this.projectIF.getBasicBiaDetail(proj));
		cont.put("ViewProject", proj);
		cont.put("CurrentScheduleDraft", sd);
		cont.put("pInstanceKey", sd.getProcessInstanceKey());
		cont.put("sInstanceKey", sd.getStateInstanceKey());
		cont.put("sInstance" ,  stateInstance);
		cont.put("objKey", sd.getDraftKey());
		cont.put("transitions", nStateTransitionInstances);
		cont.put("CurrentScheduleDraftProcessInstance", processInstance);
		cont.put("CurrentScheduleDraftProcessInstanceLogList", scLogList);
		cont.put("isReadOnlyMode", isReadOnlyMode);
		cont.put("showToggleView", fs.getValue("showToggleView").equals("true") || isReadOnlyMode);
		cont.put("Printable", fs.containsKey("prt") ? true : false);
		TMWMUtil.setFormSetting(cont, fs);
		TMWMUtil.setDisplay(cont, null, "to_do", "update_schedule_baseline_to_do");
	}

	/**
	 * Returns the path, the current draft and its state instance, after copying the to-do filters
	 * into the context.
	 */
	private Object[] updateScheduleBaselineToDo_preprocessing(WebContext cont) throws ServerException
	{
		FormSetting<?> fs = new FormSetting<>(cont.getRequest());

		dispatchToDoContextVar(cont, fs);

		Object[] ret = new Object[3];
		ProjectPath pp = updateScheduleBaselineToDo_validateProj(cont);
		Object[] ret2 = updateScheduleBaselineToDo_validateScheduleDraft(cont, pp);

		ret[0] = pp;
		ret[1] = ret2[0];
		ret[2] = ret2[1];
		return ret;
	}

	/**
	 * Same ProjectPath resolution as the schedule variant, with the browse fallback.
	 */
	private ProjectPath updateScheduleBaselineToDo_validateProj(WebContext cont) throws ServerException
	{
		FormSetting<?> fs = new FormSetting<>(cont.getRequest());
		Company company = TMWMUtil.getCompany(cont);
		User	user	= TMWMUtil.getUser(cont);
		int pKey = fs.getInt("pKey", 0);
		Project proj = projectIF.getProject(company, pKey);
		if (proj == null)
			throw new InvalidParameterServerException("invalid pKey " + pKey);
		ProjectPath pp = null;
		try
		{
			pp = new ProjectPath(company, user, proj);
		}
		catch(AccessViolationServerException ase)
		{
			LOG.info(String.format(" user was not contained in projTeam ; attach with BROWSE roles now "
					+ "!!PROJ[%d] USER[%d]", proj.getProjObjKey(), user.getUserKey()));
			pp = new ProjectPath(company, user, proj, true);
		}
		ProjectPath.cacheProjectPath(cont, session, pp);
		return pp;
	}

	/**
	 * Takes the project's current draft; objKey only appears in the error text, and no
	 * verification check is made here.
	 */
	private Object[] updateScheduleBaselineToDo_validateScheduleDraft(WebContext cont, ProjectPath pp) throws ServerException
	{
		FormSetting<?> fs = new FormSetting<>(cont.getRequest());
		Company company = TMWMUtil.getCompany(cont);
		@SuppressWarnings("unused")
		User	user	= TMWMUtil.getUser(cont);
		
		int draftKey = fs.getInt("objKey", -1);
		ScheduleDraft sd = _taskIF.getCurrentScheduleDraft(company.getCompanyKey(), pp.getProject().getProjObjKey());
		if (sd == null)
			throw new InvalidParameterServerException("invalid objKey " + draftKey);
		StateInstance stateInstance = _taskFlowIF.loadStateInstance(company.getCompanyKey(), sd.getStateInstanceKey());

		return new Object[]{ sd, stateInstance };
	}

	/**
	 * Returns the path, the current draft and its state instance for the progress pages.
	 */
	private Object[] updateScheduleProgressToDo_preprocessing(WebContext cont) throws ServerException
	{
		FormSetting<?> fs = new FormSetting<>(cont.getRequest());

		dispatchToDoContextVar(cont, fs);

		Object[] ret = new Object[3];
		ProjectPath pp = updateScheduleProgressToDo_validateProj(cont);
		Object[] ret2 = updateScheduleProgressToDo_validateScheduleDraft(cont, pp);

		ret[0] = pp;
		ret[1] = ret2[0];
		ret[2] = ret2[1];
		return ret;
	}

	/**
	 * Same ProjectPath resolution with the browse fallback.
	 */
	private ProjectPath updateScheduleProgressToDo_validateProj(WebContext cont) throws ServerException
	{
		FormSetting<?> fs = new FormSetting<>(cont.getRequest());
		Company company = TMWMUtil.getCompany(cont);
		User	user	= TMWMUtil.getUser(cont);
		int pKey = fs.getInt("pKey", 0);
		Project proj = projectIF.getProject(company, pKey);
		if (proj == null)
			throw new InvalidParameterServerException("invalid pKey " + pKey);
		
		ProjectPath pp = null;
		try
		{
			pp = new ProjectPath(company, user, proj);
		}
		catch(AccessViolationServerException ase)
		{
			LOG.info(String.format(" user was not contained in projTeam ; attach with BROWSE roles now "
					+ "!!PROJ[%d] USER[%d]", proj.getProjObjKey(), user.getUserKey()));
			pp = new ProjectPath(company, user, proj, true);
		}
		ProjectPath.cacheProjectPath(cont, session, pp);
		return pp;
	}

	/**
	 * Takes the project's current draft; objKey only appears in the error text.
	 */
	private Object[] updateScheduleProgressToDo_validateScheduleDraft(WebContext cont, ProjectPath pp) throws ServerException
	{
		FormSetting<?> fs = new FormSetting<>(cont.getRequest());
		Company company = TMWMUtil.getCompany(cont);
		@SuppressWarnings("unused")
		User	user	= TMWMUtil.getUser(cont);
		
		int draftKey = fs.getInt("objKey", -1);
		ScheduleDraft sd = _taskIF.getCurrentScheduleDraft(company.getCompanyKey(), pp.getProject().getProjObjKey());
		if (sd == null)
			throw new InvalidParameterServerException("invalid objKey " + draftKey);
		StateInstance stateInstance = _taskFlowIF.loadStateInstance(company.getCompanyKey(), sd.getStateInstanceKey());

		return new Object[]{ sd, stateInstance };
	}

	/**
	 * Progress form for the current schedule draft, built the same way as the baseline form.
	 */
	private void updateScheduleProgressTodo(WebContext cont) throws ServerException, SkipTemplateException
	{
		boolean isFailureValidation = cont.containsKey("ValidationMessages");

		FormSetting<?> fs = isFailureValidation ? TMWMUtil.getFormSetting(cont) : new FormSetting<>(cont.getRequest());
		Company company = TMWMUtil.getCompany(cont);
		User	user	= TMWMUtil.getUser(cont);
		Object[] resultObj = updateScheduleProgressToDo_preprocessing(cont);
		ProjectPath pp = (ProjectPath)resultObj[0];
		ScheduleDraft sd = (ScheduleDraft) resultObj[1];
		StateInstance stateInstance = (StateInstance) resultObj[2];
		Project proj = pp.getProject();
		ValidationException ve = new ValidationException();
		boolean isReadOnlyMode = !_taskFlowIF.validateToDoExecutable(fs, company, user, proj, (ScheduleDraft)resultObj[1], false, false, ve); // no throw exception to begin render !! render as readonly if any error was found (by judging whether hasError)
		if (ve.hasMessage())
			TMWMUtil.setValidationMessages(cont, ve.getMessages());
		
		ProcessInstance processInstance = _taskFlowIF.loadProcessInstance(company.getCompanyKey(),sd.getProcessInstanceKey());
		List<StateTransitionInstance> nStateTransitionInstances = _taskFlowIF.loadStateTransitionInstances(sd.getProcessInstanceKey(), sd.getStateInstanceKey());
		List<SCLog> scLogList  = _taskIF.loadSCLogByProcessInstance(sd.getProjObjKey(), sd.getProcessInstanceKey());
		
		cont.put("basicBiaList", this.projectIF.getBasicBiaList(proj));
		cont.put("basicBiaDetail", this.projectIF.getBasicBiaDetail(proj));
		cont.put("ViewProject", proj);
		cont.put("CurrentScheduleDraft", sd);
		cont.put("pInstanceKey", sd.getProcessInstanceKey());
		cont.put("sInstanceKey", sd.getStateInstanceKey());
		cont.put("sInstance" ,  stateInstance);
		cont.put("objKey", sd.getDraftKey());
		cont.put("transitions", nStateTransitionInstances);
		cont.put("CurrentScheduleDraftProcessInstance", processInstance);
		cont.put("CurrentScheduleDraftProcessInstanceLogList", scLogList);
		cont.put("isReadOnlyMode", isReadOnlyMode);
		cont.put("showToggleView", fs.getValue("showToggleView").equals("true") || isReadOnlyMode);
		cont.put("Printable", fs.containsKey("prt") ? true : false);
		TMWMUtil.setFormSetting(cont, fs);
		TMWMUtil.setDisplay(cont, null, "to_do", "update_schedule_progress_to_do");
	}

	/**
	 * Runs the chosen baseline action, then clears the cached project and caches a fresh
	 * ProjectPath before returning to to_do.
	 */
	private void doUpdateScheduleBaselineTodo(WebContext cont) throws ServerException, SkipTemplateException
	{
		FormSetting<?> fs = new FormSetting<>(cont.getRequest());
		Company company = TMWMUtil.getCompany(cont);
		User	user	= TMWMUtil.getUser(cont);
		company.getResourceBundle();

		Object[] resultObj = updateScheduleBaselineToDo_preprocessing(cont);
		ProjectPath pp = (ProjectPath)resultObj[0];
		ScheduleDraft scheduleDraft = (ScheduleDraft) resultObj[1];
		StateInstance stateInstance = (StateInstance) resultObj[2];
		Project proj = pp.getProject();

		if (_taskFlowIF.validateToDoExecutable(fs, company, user, proj, scheduleDraft, false, false, null) == false)
			throw new AccessViolationServerException("user " + user.getUserKey() + " cannot update scheduleDraft " + proj.getProjObjKey());

		String cancel = fs.getValue("cancel");

		if (cancel.equals("Y")) {
			rm.forwardRequest(cont, "to_do");
			return;
		}

		int pInstanceKey = fs.getInt("pInstanceKey",0);
		@SuppressWarnings("unused")
		int sInstanceKey = fs.getInt("sInstanceKey",0);
		int nStateInstanceKey = fs.getInt("state_instance_key", 0);

		try {
			ValidationException e = new ValidationException();

			if (nStateInstanceKey == 0)
			{
				e.addMessage("msg.validation.action_notSelected");
				fs.markLabel("state_instance_key");
				throw e;
			}

			_taskFlowIF.executeProcessAction(fs, company, user, proj, scheduleDraft, null, pInstanceKey, nStateInstanceKey);

		} catch (ValidationException ve) {

			TMWMUtil.setValidationMessages(cont, ve.getMessages());
			TMWMUtil.setFormSetting(cont, fs);
			rm.forwardRequest(cont, "update_schedule_baseline_to_do");
			return;
		}

		this.projectIF.removeCachedProject(company.getCompanyKey(), pp.getProjObjKey());
		Project project = this.projectIF.getProject(company, proj.getProjObjKey());
		pp = new ProjectPath(company, user, project);
		ProjectPath.cacheProjectPath(cont, session, pp);
		rm.forwardRequest(cont, "to_do");
	}

	/**
	 * Runs the chosen progress action, then refreshes the cached project and ProjectPath as the
	 * baseline submit does.
	 */
	private void doUpdateScheduleProgressTodo(WebContext cont) throws ServerException, SkipTemplateException
	{
		FormSetting<?> fs = new FormSetting<>(cont.getRequest());
		Company company = TMWMUtil.getCompany(cont);
		User	user	= TMWMUtil.getUser(cont);
		company.getResourceBundle();

		Object[] resultObj = updateScheduleProgressToDo_preprocessing(cont);
		ProjectPath pp = (ProjectPath)resultObj[0];
		ScheduleDraft scheduleDraft = (ScheduleDraft) resultObj[1];
		StateInstance stateInstance = (StateInstance) resultObj[2];
		Project proj = pp.getProject();

		if (_taskFlowIF.validateToDoExecutable(fs, company, user, proj, scheduleDraft, false, false, null) == false)
			throw new AccessViolationServerException("user " + user.getUserKey() + " cannot update scheduleDraft " + proj.getProjObjKey());

		String cancel = fs.getValue("cancel");

		if (cancel.equals("Y")) {
			rm.forwardRequest(cont, "to_do");
			return;
		}
		
		fs.getValue("process_reply","").trim();
		int pInstanceKey = fs.getInt("pInstanceKey",0);
		@SuppressWarnings("unused")
		int sInstanceKey = fs.getInt("sInstanceKey",0);
		int nStateInstanceKey = fs.getInt("state_instance_key", 0);

		try {
			ValidationException e = new ValidationException();

			if (nStateInstanceKey == 0)
			{
				e.addMessage("msg.validation.action_notSelected");
				fs.markLabel("state_instance_key");
				throw e;
			}

			_taskFlowIF.executeProcessAction(fs, company, user, proj, scheduleDraft, null, pInstanceKey, nStateInstanceKey);

		} catch (ValidationException ve) {

			TMWMUtil.setValidationMessages(cont, ve.getMessages());
			TMWMUtil.setFormSetting(cont, fs);
			rm.forwardRequest(cont, "update_schedule_progress_to_do");
			return;
		}

		this.projectIF.removeCachedProject(company.getCompanyKey(), pp.getProjObjKey());
		Project project = this.projectIF.getProject(company, proj.getProjObjKey());
		pp = new ProjectPath(company, user, project);
		ProjectPath.cacheProjectPath(cont, session, pp);
		rm.forwardRequest(cont, "to_do");
	}
}
