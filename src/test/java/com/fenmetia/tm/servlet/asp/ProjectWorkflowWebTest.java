package com.fenmetia.tm.servlet.asp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.TestContext;
import com.fenmetia.tm.TestMail;
import com.fenmetia.tm.TestWeb;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.StateDef;
import com.fenmetia.tm.data.TaskBase;
import com.fenmetia.tm.data.TopicBase;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.dao.UserDaoIF;
import com.fenmetia.tm.server.ProjectIF;
import com.fenmetia.tm.server.TaskFlowIF;
import com.fenmetia.tm.server.TaskIF;
import com.fenmetia.tm.server.TopicIF;
import com.fenmetia.tm.server.UserIF;

import com.fenmetia.tm.ws.rest.RestTestClient;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.apache.commons.lang3.ArrayUtils;
import org.junit.jupiter.api.Test;

/** Workflow jobs through TMServlet: a project's workflow configuration, approval to-dos. */
public class ProjectWorkflowWebTest {

    /** A process with the states Drafting and Approved (finished), made as TaskFlowWIF makes it; category 6 is what a task set's query offers. */
    static int newProcess(Company company) throws Exception {
        TaskFlowIF taskFlowIF = TestContext.bean(TaskFlowIF.class);
        int processKey = taskFlowIF.createProcess(company, 6, "Review Flow", "C", "O", "", "N");
        String[] names = {"Drafting", "Approved"};
        taskFlowIF.createStateDefs(company.getCompanyKey(), processKey, 1, names, names, "N", new String[] {"N", "Y"},
                new String[] {"N", "N"}, new String[] {"N", "N"}, 0);
        return processKey;
    }

    /** A project whose settings have the workflow on, as the project settings save them through ProjectIF.updateProject. */
    public static int newWorkflowProject(Company company, String name) throws Exception {
        return turnWorkflowOn(company, name, TestWeb.newProject(company, name));
    }

    static int turnWorkflowOn(Company company, String name, int pkey) throws Exception {
        ProjectIF projectIF = TestContext.bean(ProjectIF.class);
        FormSetting<?> fs = new FormSetting<>();
        fs.put("proj_name", name);
        fs.put("proj_owner_id", "admin");
        fs.put("is_taskflow_enabled_flag", "Y");
        projectIF.updateProject(TestContext.bean(UserIF.class).getUserByUserID(company, "admin"), company,
                projectIF.getProject(company, pkey), fs);
        return pkey;
    }

    /**
     * The configuration that projectTaskSetGetsProcess makes through the web, as its handlers store
     * it: Review Flow (start to Drafting, Drafting handled by the project managers to Approved) is
     * the default process of the project's task set, whose workflow is on. Gives the process key.
     */
    public static int configureTaskWorkflow(Company company, int pkey) throws Exception {
        return configureWorkflow(company, pkey, 0);
    }

    /** The same for the project's task set (udaSet 0) or its topics (udaSet 1). */
    static int configureWorkflow(Company company, int pkey, int udaSet) throws Exception {
        int ck = company.getCompanyKey();
        int processKey = newProcess(company);
        TaskFlowIF taskFlowIF = TestContext.bean(TaskFlowIF.class);
        List<StateDef> states = taskFlowIF.loadStateDefs(ck, processKey);
        taskFlowIF.createStateTransition(ck, processKey, 0, states.get(0).getStateKey(), "Submit", "", "");
        taskFlowIF.createStateTransition(ck, processKey, states.get(0).getStateKey(), states.get(1).getStateKey(), "Approve", "F", "");
        FormSetting<?> auth = new FormSetting<>();
        auth.put("select_executor", "P");
        auth.put("define_steps_authers", "m");
        taskFlowIF.updateStateDefAndAuthToCondition(ck, processKey, states.get(0).getStateKey(), auth, 0, 0, false);
        User admin = TestContext.bean(UserIF.class).getUserByUserID(company, "admin");
        ProjectIF projectIF = TestContext.bean(ProjectIF.class);
        taskFlowIF.createProjProcess(company, admin, projectIF.getProject(company, pkey), udaSet, "N", processKey, List.of(processKey));
        taskFlowIF.enableUdaTaskFlow(ck, projectIF.getProject(company, pkey).getProjBase(), udaSet, true);
        projectIF.removeCachedProject(ck, pkey);
        return processKey;
    }

    /**
     * The process's actions (start to Drafting; Drafting, handled by the project managers, to
     * Approved), the process put in use, then the project's task set: the process found, involved as default, its
     * workflow switched on.
     */
    @Test
    void projectTaskSetGetsProcess() throws Exception {
        Company company = TestWeb.newCompany("wf");
        int pkey = newWorkflowProject(company, "Bridge");
        String p = String.valueOf(pkey);
        int processKey = newProcess(company);
        String pk = String.valueOf(processKey);
        TaskFlowIF taskFlowIF = TestContext.bean(TaskFlowIF.class);
        List<StateDef> states = taskFlowIF.loadStateDefs(company.getCompanyKey(), processKey);
        String drafting = String.valueOf(states.get(0).getStateKey());
        String approved = String.valueOf(states.get(1).getStateKey());
        TestWeb browser = new TestWeb();
        browser.login(company, "admin", "12345");

        TestWeb.Page actions = browser.get("/wf/p_define_actions", "process_key", pk, "Step1Key", "0");
        assertTrue(actions.body.contains("name=\"next_step1\"") && actions.body.contains("Drafting") && actions.body.contains("<th>Direction</th>"), actions.body);
        TestWeb.Page done = browser.post("/wf/p_do_define_actions", "process_key", pk, "Step1Key", "0",
                "select_executor", "", "next_step1", drafting, "action1", "Submit");
        assertTrue(done.body.contains("class=\"done\""), done.body);
        done = browser.post("/wf/p_do_define_actions", "process_key", pk, "Step1Key", drafting, "select_executor", "P",
                "define_steps_authers", "m", "org_key", "", "define_steps_org_authers", "", "next_step1", approved,
                "action1", "Approve", "directionFlag1", "F");
        assertTrue(done.body.contains("class=\"done\""), done.body);
        TestWeb.Page draftingActions = browser.get("/wf/p_define_actions", "process_key", pk, "Step1Key", drafting);
        assertTrue(draftingActions.body.contains("value=\"Approve\"") && draftingActions.body.contains("name=\"math_symbol2_1\""), draftingActions.body);
        // the state's conditional transitions: the default next state and one condition (above 100 to Approved), picked by name
        done = browser.post("/wf/p_do_define_conditional_actions",
                Stream.concat(Arrays.stream(TestWeb.formFields(draftingActions.body, "p_do_define_conditional_actions", "", "")),
                        Stream.of("next_step_default", approved, "next_step1", approved, "math_symbol2_1", "1", "arg3_1", "100")).toArray(String[]::new));
        assertTrue(done.body.contains("class=\"done\""), done.body);
        assertEquals(states.get(1).getStateKey(),
                taskFlowIF.loadStateDef(company.getCompanyKey(), processKey, states.get(0).getStateKey()).getDefaultStateKey());
        assertTrue(taskFlowIF.loadStateTransitionCond(company.getCompanyKey(), processKey, states.get(0).getStateKey()).stream()
                .anyMatch(c -> c.getState2Key() == states.get(1).getStateKey() && "1".equals(c.getMathSymbol2()) && "100".equals(c.getArg3())));
        // both forms of the state, posted as shown, keep its name and its default next state
        draftingActions = browser.get("/wf/p_define_actions", "process_key", pk, "Step1Key", drafting);
        assertTrue(draftingActions.body.contains("name=\"arg3_1\" value=\"100\""), draftingActions.body);
        done = browser.post("/wf/p_do_define_actions", TestWeb.asShown(draftingActions.body, "p_do_define_actions"));
        assertTrue(done.body.contains("class=\"done\""), done.body);
        done = browser.post("/wf/p_do_define_conditional_actions", TestWeb.asShown(draftingActions.body, "p_do_define_conditional_actions"));
        assertTrue(done.body.contains("class=\"done\""), done.body);
        StateDef kept = taskFlowIF.loadStateDef(company.getCompanyKey(), processKey, states.get(0).getStateKey());
        assertEquals("Drafting", kept.getStateName());
        assertEquals(states.get(1).getStateKey(), kept.getDefaultStateKey());
        browser.post("/wf/process_enable_process", "processKey", pk, "activatedFlag", "Y", "suspendedFlag", "N");

        assertTrue(browser.get("/wf/p_work_flow", "pkey", p).body.contains("p_process_involving?pkey=" + p + "&uda_set=0"));
        // the workflow page as the menu's item asks for it (no pkey; the project open): its links carry the open project's key
        TestWeb.Page steps = browser.get("/wf/p_work_flow");
        assertTrue(steps.body.contains("p_query_process?pkey=" + p + "&uda_set=0"), steps.body);
        // the Enable of the documents set's states page (linked here; its form's fields) switches the documents' flow on, the task set's left as it was
        assertTrue(steps.body.contains("href=\"p_state_transitions?pkey=" + p + "&uda_set=5\""), steps.body);
        done = browser.post("/wf/p_state_enable_uda_taskflow", "pkey", p, "uda_set", "5", "isEnable", "true");
        assertTrue(done.body.contains("The document flow of the custom field has been enabled."), done.body);
        assertTrue(TestContext.bean(ProjectIF.class).getProject(company, pkey).getProjBase().isTaskFlowEnabled(5));
        assertFalse(TestContext.bean(ProjectIF.class).getProject(company, pkey).getProjBase().isTaskFlowEnabled(0));
        Matcher query = Pattern.compile("href=\"p_query_process\\?([^\"]*uda_set=0[^\"]*)\"").matcher(steps.body);
        assertTrue(query.find(), steps.body);
        TestWeb.Page found = browser.get("/wf/p_query_process", query.group(1).split("[&=]", -1));
        assertTrue(found.body.contains("processkey_from_query_process=" + pk), found.body);
        TestWeb.Page offered = browser.get("/wf/p_process_involving", "pkey", p, "uda_set", "0",
                "processkey_from_query_process", pk);
        assertTrue(offered.body.contains("Review Flow") && offered.body.contains("value=\"" + pk + "\""), offered.body);
        done = browser.post("/wf/p_do_process_involving", "pkey", p, "uda_set", "0", "isInvolved", pk, "isDefault", pk,
                "send_email_notify_flag", "Y");
        assertTrue(done.body.contains("class=\"done\""), done.body);
        done = browser.post("/wf/p_state_enable_uda_taskflow", "pkey", p, "uda_set", "0", "isEnable", "true");
        assertTrue(done.body.contains("Task flow has been enabled."), done.body);

        assertEquals(processKey, taskFlowIF.loadDefaultProcessKey(company.getCompanyKey(), pkey, 0));
        assertTrue(TestContext.bean(ProjectIF.class).getProject(company, pkey).getProjBase().isTaskFlowEnabled(0));
        assertTrue(browser.get("/wf/p_process_involving", "pkey", p, "uda_set", "0").body.contains("Review Flow"));
        TestWeb.Page view = browser.get("/wf/p_view_process", "processKey", pk, "projObjKey", p);
        assertTrue(view.body.contains("Drafting") && view.body.contains("Approved"), view.body);
        // the workflow page takes a set's owners from a custom field and deletes the current set's states
        TestWeb.Page sets = browser.get("/wf/p_work_flow", "pkey", p);
        done = browser.post("/wf/p_conver_owner", TestWeb.formFields(sets.body, "p_conver_owner", "", ""));
        assertTrue(done.body.contains("The owner has been converted."), done.body);
        done = browser.post("/wf/p_state_delete_StateDef", TestWeb.formFields(sets.body, "p_state_delete_StateDef", "", ""));
        assertTrue(done.body.contains("All items have been deleted."), done.body);
        assertTrue(taskFlowIF.loadStateDefs(pkey, 0).isEmpty());
        // the task set's states named on the same page: stored under the project
        assertTrue(sets.body.contains("<option value=\"0\">Task</option>") && sets.body.contains("name=\"steps_name2\""), sets.body);
        done = browser.post("/wf/p_do_steps", Stream.concat(Arrays.stream(TestWeb.formFields(sets.body, "p_do_steps", "", "")),
                Stream.of("uda_set", "0", "steps_name1", "Survey", "steps_name2", "Build")).toArray(String[]::new));
        assertTrue(done.body.contains("Added."), done.body);
        assertEquals(List.of("Survey", "Build"), taskFlowIF.loadStateDefs(company.getCompanyKey(), pkey).stream().map(StateDef::getStateName).toList());
    }

    /** p_do_sub_team: a sub-team without a name gets the code's message; one with a name and a member is listed, with its member. */
    @Test
    void managerAddsSubTeam() throws Exception {
        Company company = TestWeb.newCompany("flow_sub");
        String p = String.valueOf(TestWeb.newProject(company, "Harbour"));
        TestWeb browser = new TestWeb();
        browser.login(company, "admin", "12345");

        // the team page leads to the sub-teams, whose form offers the team's users by name
        String link = "p_sub_team?pkey=" + p;
        assertTrue(browser.get("/flow_sub/p_view_team", "pkey", p).body.contains("href=\"" + link + "\""));
        TestWeb.Page form = browser.get("/flow_sub/" + link);
        assertTrue(form.body.contains("name=\"subName\"") && form.body.contains("name=\"management_team\" value=\"admin\">"), form.body);
        String[] fields = TestWeb.formFields(form.body, "p_do_sub_team", "", "");
        TestWeb.Page page = browser.post("/flow_sub/p_do_sub_team", ArrayUtils.addAll(fields, "subName", "", "management_team", "admin"));
        assertTrue(page.body.contains("Please enter the sub-team name."), page.body);
        page = browser.post("/flow_sub/p_do_sub_team", ArrayUtils.addAll(fields, "subName", "Divers", "management_team", "admin"));
        assertTrue(page.body.contains("class=\"done\""), page.body);

        page = browser.get("/flow_sub/p_sub_team", "pkey", p);
        Matcher team = Pattern.compile("subTeamObjKey=(\\d+)\">Divers<").matcher(page.body);
        assertTrue(team.find(), page.body);
        page = browser.get("/flow_sub/p_sub_team", "pkey", p, "subTeamObjKey", team.group(1));
        assertTrue(page.body.contains("<td>admin</td>") && page.body.contains("value=\"admin\" checked>") && page.body.contains("value=\"Divers\""), page.body);
    }

    /**
     * A task added under the project's task workflow enters Drafting and gives the project manager
     * (the admin) a to-do, which the to-do page's workflow tab links to its form; the admin opens it
     * and takes the action Approve: the task is Approved and the to-do gone.
     */
    @Test
    void assigneeMovesTaskToDoOn() throws Exception {
        Company company = TestWeb.newCompany("flow_todo");
        int ck = company.getCompanyKey();
        int pkey = newWorkflowProject(company, "Tunnel");
        int processKey = configureTaskWorkflow(company, pkey);
        List<StateDef> states = TestContext.bean(TaskFlowIF.class).loadStateDefs(ck, processKey);
        int drafting = states.get(0).getStateKey();
        int approved = states.get(1).getStateKey();
        User admin = TestContext.bean(UserIF.class).getUserByUserID(company, "admin");
        TestWeb browser = new TestWeb();
        browser.login(company, "admin", "12345");
        // the state notification form: Approved mails the project managers (the admin, who has an address)
        TestMail.start();
        TestContext.bean(UserDaoIF.class).changeEmail(ck, admin.getUserKey(), "boss@flow-todo.example");
        TestContext.bean(UserIF.class).removeCachedUser(ck, admin.getUserKey());
        TestWeb.Page notice = browser.get("/flow_todo/process_create_state_notification", "processKey", String.valueOf(processKey));
        browser.post("/flow_todo/process_do_create_state_notification", Stream.concat(Arrays.stream(TestWeb.formFields(notice.body,
                "process_do_create_state_notification", "", "")), Stream.of("stateKey", String.valueOf(approved), "notifyee", "m", "notification_flag", "Y")).toArray(String[]::new));

        browser.get("/flow_todo/p_view_task0", "pkey", String.valueOf(pkey));
        browser.post("/flow_todo/p_do_add_task", "isProjParent", "Y", "append_task_desc", "Check the welds", "sda9", "Welds",
                "process_key", String.valueOf(processKey), "state_key", String.valueOf(drafting));
        TaskBase task = TestContext.bean(TaskIF.class).loadTasksByParent(pkey, 0).get(0);
        assertEquals(drafting, task.getStateKey());
        String todos = "/todos/list/" + ck + "/" + admin.getUserKey();
        assertTrue(RestTestClient.basic(todos).get().readEntity(String.class).contains("\"summary\":\"" + task.getName() + "\""));

        String key = String.valueOf(task.getTaskObjKey());
        TestWeb.Page list = browser.get("/flow_todo/to_do", "tab", "my_process_to_do");
        assertTrue(list.body.contains("<a href=\"view_task_to_do?objKey=" + key + "&proj_obj_key=-1\">") && list.body.contains("Tunnel"), list.body);
        TestWeb.Page todo = browser.get("/flow_todo/view_task_to_do", "objKey", key, "proj_obj_key", "-1");
        Matcher next = Pattern.compile("<option value=\"(\\d+)\">Approve<").matcher(todo.body);
        assertTrue(todo.body.contains("Check the welds") && next.find(), todo.body);
        // the form's fields as the page holds them, and the action the user picks
        String[] form = TestWeb.formFields(todo.body, "do_update_task_to_do", "", "");
        TestWeb.Page done = browser.post("/flow_todo/do_update_task_to_do",
                Stream.concat(Arrays.stream(form), Stream.of("state_instance_key", next.group(1))).toArray(String[]::new));
        assertTrue(done.body.contains("class=\"done\""), done.body);

        assertEquals(approved, TestContext.bean(TaskIF.class).getTaskBase(ck, task.getTaskObjKey()).getStateKey());
        // Its state notice (the project names no task label) reads as words: the set's label, no raw key
        jakarta.mail.internet.MimeMessage mail = TestMail.messagesTo("boss@flow-todo.example").get(0);
        String body = String.valueOf(mail.getContent());
        assertEquals("Level 1 Process change notification:Tunnel of [Welds] please handle it now [Approved]", mail.getSubject());
        assertTrue(body.contains("Welds The current state is Approved please see the page for details please click the link Level 1 page"), body);
        assertTrue(!RestTestClient.basic(todos).get().readEntity(String.class).contains("\"summary\":\"" + task.getName() + "\""));

        // a topic's to-do (a three-tier project's topics under the same process) leads to its form and its print view
        ProjectIF projectIF = TestContext.bean(ProjectIF.class);
        FormSetting<?> fs = new FormSetting<>();
        fs.put("proj_name", "Viaduct");
        fs.put("is_three_tier", "Y");
        fs.put("is_taskflow_enabled_flag", "Y");
        int tier3 = projectIF.createProject(admin, company, fs);
        fs.put("proj_owner_id", "admin");
        projectIF.updateProject(admin, company, projectIF.getProject(company, tier3), fs);
        TestContext.bean(TaskFlowIF.class).createProjProcess(company, admin, projectIF.getProject(company, tier3), 1, "N", processKey, List.of(processKey));
        TestContext.bean(TaskFlowIF.class).enableUdaTaskFlow(ck, projectIF.getProject(company, tier3).getProjBase(), 1, true);
        projectIF.removeCachedProject(ck, tier3);
        browser.get("/flow_todo/p_view_task0", "pkey", String.valueOf(tier3));
        browser.post("/flow_todo/p_do_add_topic", "topic_summary", "Piers", "process_key", String.valueOf(processKey), "state_key", String.valueOf(drafting));
        String topic = String.valueOf(TestContext.bean(com.fenmetia.tm.server.TopicIF.class).getTopics(tier3).get(0).getTopicObjKey());
        list = browser.get("/flow_todo/to_do", "tab", "my_process_to_do");
        assertTrue(list.body.contains("<a href=\"view_topic_to_do?objKey=" + topic + "&proj_obj_key=-1\">Piers</a>")
                && list.body.contains("<a href=\"topic_detail_to_do?objKey=" + topic + "&proj_obj_key=-1\">"), list.body);
        TestWeb.Page print = browser.get("/flow_todo/topic_detail_to_do?objKey=" + topic + "&proj_obj_key=-1");
        assertTrue(print.body.contains("Piers") && !print.body.contains("action=\"do_update_topic_to_do\""), print.body);
        // the row's link opens the topic's approval form, which takes the action Approve: the topic is Approved and off the list
        TestWeb.Page edit = browser.get("/flow_todo/view_topic_to_do?objKey=" + topic + "&proj_obj_key=-1");
        next = Pattern.compile("<option value=\"(\\d+)\">Approve<").matcher(edit.body);
        assertTrue(edit.body.contains("Piers") && next.find(), edit.body);
        // the manager in charge of the topic follows the page's edit link to the topic's form
        assertTrue(edit.body.contains("<a href=\"update_topic_to_do?objKey=" + topic + "\">Edit</a>"), edit.body);
        TestWeb.Page topicForm = browser.get("/flow_todo/update_topic_to_do?objKey=" + topic);
        assertTrue(topicForm.body.contains("action=\"p_do_update_topic\"") && topicForm.body.contains("value=\"Piers\""), topicForm.body);
        done = browser.post("/flow_todo/do_update_topic_to_do", Stream.concat(Arrays.stream(TestWeb.formFields(edit.body, "do_update_topic_to_do", "", "")),
                Stream.of("state_instance_key", next.group(1))).toArray(String[]::new));
        assertTrue(done.body.contains("class=\"done\""), done.body);
        assertEquals(approved, TestContext.bean(com.fenmetia.tm.server.TopicIF.class).getTopics(tier3).get(0).getStateKey());
        assertFalse(browser.get("/flow_todo/to_do", "tab", "my_process_to_do").body.contains("Piers"));

        // the project itself under the process (Drafting) gives its manager a project to-do, whose row leads to the project's overview and on to its form
        FormSetting<?> step = new FormSetting<>();
        step.put("process_key", String.valueOf(processKey));
        step.put("proj_status", String.valueOf(drafting));
        projectIF.updateProjProcess(company, step, admin, projectIF.getProject(company, pkey));
        list = browser.get("/flow_todo/to_do", "tab", "my_process_to_do");
        assertTrue(list.body.contains("<a href=\"view_project_to_do?objKey=" + pkey + "\">View</a>"), list.body);
        TestWeb.Page overview = browser.get("/flow_todo/view_project_to_do?objKey=" + pkey);
        assertTrue(overview.body.contains("Tunnel") && overview.body.contains("<a href=\"update_project_to_do?objKey=" + pkey + "&proj_obj_key=-1\">"), overview.body);
    }


    /**
     * A topic of a three-tier project whose topics have Review Flow: the topic's page leads to its process, where the manager
     * starts it (Submit picked by name: Drafting) and moves it on (Approve: Approved).
     */
    @Test
    void managerMovesTopicAlongItsProcess() throws Exception {
        Company company = TestWeb.newCompany("flow_topic");
        int pkey = turnWorkflowOn(company, "Terminal", WbsWebTest.newThreeTierProject(company, "Terminal"));
        configureWorkflow(company, pkey, 1);
        TestWeb browser = new TestWeb();
        browser.login(company, "admin", "12345");
        browser.get("/flow_topic/p_view_task0", "pkey", String.valueOf(pkey));
        browser.post("/flow_topic/p_do_add_topic", "topic_summary", "Gates", "process_key", "-999");
        TopicIF topicIF = TestContext.bean(TopicIF.class);
        int topic = topicIF.getTopics(pkey).get(0).getTopicObjKey();

        String link = "p_update_topic_process?objKey=" + topic;
        assertTrue(browser.get("/flow_topic/p_view_topic", "objKey", String.valueOf(topic)).body.contains("href=\"" + link + "\""));
        // the start's action is picked with the process (Review Flow, the only one, as the choice shows it); then the next state instance's
        for (String[] step : new String[][] {{"state_key", "Submit", "Drafting"}, {"state_instance_key", "Approve", "Approved"}}) {
            TestWeb.Page page = browser.get("/flow_topic/" + link);
            Matcher option = Pattern.compile("<select name=\"" + step[0] + "\"><option value=\"(\\d+)\">" + step[1] + "</option>").matcher(page.body);
            assertTrue(option.find(), page.body);
            List<String> fields = new java.util.ArrayList<>(List.of(TestWeb.formFields(page.body, "p_do_update_topic_process", "", "")));
            Matcher process = Pattern.compile("<option value=\"(\\d+)\" selected>Review Flow</option>").matcher(page.body);
            if (process.find()) {
                fields.addAll(List.of("process_key", process.group(1)));
            }
            fields.addAll(List.of(step[0], option.group(1), "process_reply", step[1]));
            TestWeb.Page done = browser.post("/flow_topic/p_do_update_topic_process", fields.toArray(new String[0]));
            assertTrue(done.body.contains("class=\"done\""), done.body);
            TopicBase base = topicIF.getTopic(company, topic).getTopicBase();
            assertEquals(step[2], base.getStateName());
            assertEquals("Gates", base.getTopicSummary());
        }
    }
}
