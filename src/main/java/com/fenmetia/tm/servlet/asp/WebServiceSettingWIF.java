/*
 * Serves the pages for listing, adding, viewing, editing, testing, deleting, enabling and
 * disabling web-service triggers. Each command is registered twice: a p_ name resolves the
 * ProjectPath through ProjectIF, and a ws_ name resolves it through WorkSheetIF. Every handler
 * builds a FormSetting from the request, resolves the path, checks manage permission, and then
 * fills the WebContext for a template. Adding runs as a wizard of service choice, content,
 * condition and mapping. Each page carries its state in form fields and names its command in
 * current_cmd, so no request state is kept in fields.
 */
package com.fenmetia.tm.servlet.asp;

import com.fenmetia.framework.common.AccessViolationServerException;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormBean;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.servlet.RequestDispatchManager;
import com.fenmetia.framework.servlet.VirtualSession;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Condition;
import com.fenmetia.tm.data.ExternalService;
import com.fenmetia.tm.data.ExternalServiceParam;
import com.fenmetia.tm.data.IssueStateDef;
import com.fenmetia.tm.data.IssueType;
import com.fenmetia.tm.data.ProjProcess;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.Rule;
import com.fenmetia.tm.data.RuleParameter;
import com.fenmetia.tm.data.Trigger;
import com.fenmetia.tm.data.UdaDef;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.WorkSheet;
import com.fenmetia.tm.data.WorkSheetIssueType;
import com.fenmetia.tm.server.BasicValidation;
import com.fenmetia.tm.server.MarsIFImpl;
import com.fenmetia.tm.server.ProjectIF;
import com.fenmetia.tm.server.ProjectPath;
import com.fenmetia.tm.server.TriggerIF;
import com.fenmetia.tm.server.WorkSheetIF;
import com.fenmetia.tm.servlet.TMWMUtil;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Controller;
import org.webmacro.servlet.WebContext;

@Controller
public class WebServiceSettingWIF {

    /**
     * Dispatch manager that every command below is registered with; the handlers run when it
     * routes a request by command name.
     */
    @Autowired
    @Qualifier("ASP")
    private RequestDispatchManager rm;
    /**
     * Passed to both computeProjectPath calls so the project or worksheet path can be resolved
     * against the current session.
     */
    @Autowired
    private VirtualSession session;
    @Autowired
    private ProjectIF projectIF;
    @Autowired
    private WorkSheetIF workSheetIF;
    @Autowired
    private TriggerIF triggerIF;
    /**
     * Used only on project paths, to load the project's unarchived issue types for the issue-set
     * branches.
     */
    @Autowired
    private MarsIFImpl marsIF;

    /**
     * Runs after field injection, so rm and the services the getters call are already set. Each
     * lambda also passes its own list command as the menu, so done buttons and menu highlighting
     * lead back to the list of the same kind, project or worksheet.
     */
    @PostConstruct
    private void registerRequests() {
        // Project-path commands: each handler receives projectGetter, so the path is computed by
        // ProjectIF.
        rm.registerProcessRequest("p_event_trigger_list_WsTriggers",
                cont -> listWsTriggers(cont, projectGetter, "p_event_trigger_list_WsTriggers"));
        rm.registerProcessRequest("p_event_trigger_add_WsTrigger",
                cont -> selectWsTriggersToAdd(cont, projectGetter, "p_event_trigger_list_WsTriggers"));
        rm.registerProcessRequest("p_event_trigger_set_WsTriggerContent",
                cont -> setWsTriggerContent(cont, projectGetter, "p_event_trigger_list_WsTriggers"));
        rm.registerProcessRequest("p_event_trigger_set_WsTriggerContent_back",
                cont -> backWsTriggerContent(cont, projectGetter, "p_event_trigger_list_WsTriggers"));
        rm.registerProcessRequest("p_event_trigger_set_WsTriggerCondition",
                cont -> setWsTriggerCondition(cont, projectGetter, "p_event_trigger_list_WsTriggers"));
        rm.registerProcessRequest("p_event_trigger_set_WsTriggerMapping",
                cont -> setWsTriggerMapping(cont, projectGetter, "p_event_trigger_list_WsTriggers"));
        rm.registerProcessRequest("p_event_trigger_view_WsTrigger",
                cont -> viewWsTrigger(cont, projectGetter, "p_event_trigger_list_WsTriggers"));
        rm.registerProcessRequest("p_event_trigger_edit_WsTrigger",
                cont -> editWsTrigger(cont, projectGetter, "p_event_trigger_list_WsTriggers"));
        rm.registerProcessRequest("p_event_trigger_do_Edit_WsTrigger",
                cont -> doEditWsTrigger(cont, projectGetter, "p_event_trigger_list_WsTriggers"));
        rm.registerProcessRequest("p_event_trigger_test_WsTrigger",
                cont -> testWsTrigger(cont, projectGetter, "p_event_trigger_list_WsTriggers"));
        rm.registerProcessRequest("p_event_trigger_delete_WsTrigger",
                cont -> deleteWsTrigger(cont, projectGetter, "p_event_trigger_list_WsTriggers"));
        rm.registerProcessRequest("p_event_trigger_enable_WsTrigger",
                cont -> enableWsTrigger(cont, projectGetter, "p_event_trigger_list_WsTriggers"));
        rm.registerProcessRequest("p_event_trigger_disable_WsTrigger",
                cont -> disableWsTrigger(cont, projectGetter, "p_event_trigger_list_WsTriggers"));

        // Worksheet-path commands reach the same handlers with worksheetGetter. The handlers still
        // hand p_event_trigger_* template names to setDisplay, so both kinds share one set of
        // templates.
        rm.registerProcessRequest("ws_event_trigger_list_WsTriggers",
                cont -> listWsTriggers(cont, worksheetGetter, "ws_event_trigger_list_WsTriggers"));
        rm.registerProcessRequest("ws_event_trigger_add_WsTrigger",
                cont -> selectWsTriggersToAdd(cont, worksheetGetter, "ws_event_trigger_list_WsTriggers"));
        rm.registerProcessRequest("ws_event_trigger_set_WsTriggerContent",
                cont -> setWsTriggerContent(cont, worksheetGetter, "ws_event_trigger_list_WsTriggers"));
        rm.registerProcessRequest("ws_event_trigger_set_WsTriggerContent_back",
                cont -> backWsTriggerContent(cont, worksheetGetter, "ws_event_trigger_list_WsTriggers"));
        rm.registerProcessRequest("ws_event_trigger_set_WsTriggerCondition",
                cont -> setWsTriggerCondition(cont, worksheetGetter, "ws_event_trigger_list_WsTriggers"));
        rm.registerProcessRequest("ws_event_trigger_set_WsTriggerMapping",
                cont -> setWsTriggerMapping(cont, worksheetGetter, "ws_event_trigger_list_WsTriggers"));
        rm.registerProcessRequest("ws_event_trigger_view_WsTrigger",
                cont -> viewWsTrigger(cont, worksheetGetter, "ws_event_trigger_list_WsTriggers"));
        rm.registerProcessRequest("ws_event_trigger_edit_WsTrigger",
                cont -> editWsTrigger(cont, worksheetGetter, "ws_event_trigger_list_WsTriggers"));
        rm.registerProcessRequest("ws_event_trigger_do_Edit_WsTrigger",
                cont -> doEditWsTrigger(cont, worksheetGetter, "ws_event_trigger_list_WsTriggers"));
        rm.registerProcessRequest("ws_event_trigger_test_WsTrigger",
                cont -> testWsTrigger(cont, worksheetGetter, "ws_event_trigger_list_WsTriggers"));
        rm.registerProcessRequest("ws_event_trigger_delete_WsTrigger",
                cont -> deleteWsTrigger(cont, worksheetGetter, "ws_event_trigger_list_WsTriggers"));
        rm.registerProcessRequest("ws_event_trigger_enable_WsTrigger",
                cont -> enableWsTrigger(cont, worksheetGetter, "ws_event_trigger_list_WsTriggers"));
        rm.registerProcessRequest("ws_event_trigger_disable_WsTrigger",
                cont -> disableWsTrigger(cont, worksheetGetter, "ws_event_trigger_list_WsTriggers"));
    }

    /**
     * Gate run by every handler before it loads or changes anything; a path the user cannot manage
     * ends the request with an AccessViolationServerException that names the user key and root
     * key.
     */
    private void checkWebServiceSettingPermission(ProjectPath pp, User user) throws AccessViolationServerException {
        if (!pp.canManage()) {
            String message = String.format("user %d cannot configure webservice triggers for project %d",
                    user.getUserKey(), pp.getRootObjKey());
            throw new AccessViolationServerException(message);
        }
    }

    /**
     * Rejects a trigger whose rule belongs to a root other than the resolved path. The trigger key
     * comes from the form, so without this check a manager of one project could act on a trigger
     * of another.
     */
    private void checkWsTriggerOfProject(ProjectPath pp, User user, Trigger trigger) throws AccessViolationServerException {
        if (trigger.getRule().getProjObjKey() != pp.getRootObjKey()) {
            String message = String.format("user %d cannot configure webservice trigger %d of another project than %d",
                    user.getUserKey(), trigger.getRule().getRuleObjKey(), pp.getRootObjKey());
            throw new AccessViolationServerException(message);
        }
    }

    /**
     * Lets one handler serve both path kinds: the caller chooses how the ProjectPath is computed
     * from the request and its form.
     */
    interface ProjectPathGetter {
        ProjectPath get(WebContext cont, FormSetting<FormBean> fs) throws ServerException;
    }

    /**
     * The lambdas read projectIF and workSheetIF only when invoked, not when the field is
     * initialized, so they see the injected services even though injection happens after
     * construction.
     */
    ProjectPathGetter projectGetter = (cont, fs) -> projectIF.computeProjectPath(cont, session, fs, true);
    ProjectPathGetter worksheetGetter = (cont, fs) -> workSheetIF.computeProjectPath(cont, session, fs, true);

    /**
     * Builds the trigger list page. It loads the root's triggers, a company-wide map of external
     * services for looking up each trigger's service, and the UDA definitions, processes, issue
     * types and issue states the template uses to render rules and conditions.
     */
    private void listWsTriggers(WebContext cont, ProjectPathGetter projectPathGetter, String menu) throws ServerException {
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        FormSetting<FormBean> fs = new FormSetting<>(cont.getRequest());
        ProjectPath pp = projectPathGetter.get(cont, fs);

        checkWebServiceSettingPermission(pp, user);

        int rootObjKey = pp.getRootObjKey();
        // Flag for the template telling whether any external service can be used for this root;
        // the list itself is loaded even when it is false.
        boolean isAvailable = triggerIF.haveAvailableExternalServices(company.getCompanyKey(), rootObjKey);
        List<Trigger> triggers = triggerIF.loadWsTriggerList(company.getCompanyKey(), rootObjKey);
        cont.put("triggers", triggers);

        Map<Integer, ExternalService> services = triggerIF.loadExternalServicesMap(company.getCompanyKey());
        cont.put("services", services);

        List<UdaDef> allUdaDefs = triggerIF.getUdaDef4WsTrigger(pp.getRootObject());
        cont.put("allUdaDefs", allUdaDefs);

        List<ProjProcess> allProcesses = triggerIF.getProcess4WsTrigger(company, pp.getRootObject());
        cont.put("allProcesses", allProcesses);
        // Issue types come from the project on a project path and from the worksheet on a
        // worksheet path, and each source has its own status lookup.
        if (!pp.isWorkSheetPath()) {
            List<IssueType> activeIssueTypes = marsIF.getUnarchivedProjIssueTypes(company.getCompanyKey(), pp.getProjObjKey(), false);
            cont.put("activeIssueTypes", activeIssueTypes);
            List<IssueStateDef> allIssueStatus = triggerIF.getIssueStatus4WsTrigger(company, activeIssueTypes);
            cont.put("allIssueStatus", allIssueStatus);
        } else {
            List<WorkSheetIssueType> activeIssueTypes = workSheetIF.getWorkSheetIssueTypes(pp.getWorkSheet(), false);
            cont.put("activeIssueTypes", activeIssueTypes);
            List<IssueStateDef> allIssueStatus = triggerIF.getIssueStatus4WsTriggerByWorkSheet(company, activeIssueTypes);
            cont.put("allIssueStatus", allIssueStatus);
        }

        cont.put("isAvailable", isAvailable);

        TMWMUtil.setFormSetting(cont, fs);
        // The template is always the project list page; only the menu argument differs between p_
        // and ws_ requests.
        TMWMUtil.setDisplay(cont, null, menu, "p_event_trigger_list_WsTriggers");
    }

    /**
     * First wizard step: offers the external services available to this root for a new trigger.
     */
    private void selectWsTriggersToAdd(WebContext cont, ProjectPathGetter projectPathGetter, String menu) throws ServerException {
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        FormSetting<FormBean> fs = new FormSetting<>(cont.getRequest());
        ProjectPath pp = projectPathGetter.get(cont, fs);

        checkWebServiceSettingPermission(pp, user);

        List<ExternalService> services = triggerIF.loadAvailableExternalServices(company.getCompanyKey(), pp.getRootObjKey());
        // Only enabled services are offered, so a disabled service cannot start a new trigger.
        services = services.stream().filter(ExternalService::isEnabled).collect(Collectors.toList());
        cont.put("services", services);
        cont.put("current_cmd", "p_event_trigger_add_WsTrigger");

        TMWMUtil.setFormSetting(cont, fs);
        TMWMUtil.setDisplay(cont, null, menu, "p_event_trigger_add_WsTrigger");
    }

    /**
     * Content step of the add wizard, also re-entered to add a condition row or when rule_name
     * validation fails in setWsTriggerCondition. It starts from the trigger template the chosen
     * service yields, fills its rule and conditions from either that template or the posted form,
     * and renders the add page with current_cmd pointing at the condition step.
     */
    private void setWsTriggerContent(WebContext cont, ProjectPathGetter projectPathGetter, String menu) throws ServerException {
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        FormSetting<FormBean> fs = new FormSetting<>(cont.getRequest());
        ProjectPath pp = projectPathGetter.get(cont, fs);

        checkWebServiceSettingPermission(pp, user);

        // A missing selectedServiceKey reads as 0; the value is put back into the context so the
        // next page posts it again.
        int serviceObjKey = fs.getInt("selectedServiceKey", 0);
        cont.put("selectedServiceKey", serviceObjKey);

        Trigger trigger = triggerIF.getTriggerFromExternalService(company.getCompanyKey(), serviceObjKey);

        // Without a posted uda_set, worksheet paths start at 8, which takes the issue branch
        // below, and project paths start at 0.
        int udaSet = fs.getInt("uda_set", pp.isWorkSheetPath() ? 8 : 0);
        int caseOn = fs.getInt("case_on", 0);
        cont.put("uda_set", udaSet);
        cont.put("case_on", caseOn);

        int udaLength = fs.getInt("udaLength", 0);
        Rule rule = null;
        List<Condition> conditions = null;
        // isNew marks the first arrival on this page; zeroing udaLength forces the default branch
        // below even if a stale row count was posted.
        final boolean isNew = fs.getValue("isNew", "N").equals("Y");
        if (isNew) {
            udaLength = 0;
        }
        List<UdaDef> allUdaDefs = triggerIF.getUdaDef4WsTrigger(pp.getRootObject(), udaSet);
        cont.put("allUdaDefs", allUdaDefs);
        // Defaults for a fresh condition row: the first UDA definition's ref number, or 0 when
        // there are no definitions, with threshold "*". The loop reads only the first element.
        int defaultUdaRefNo = 0;
        String defaultThreshold = "*";
        for (UdaDef def : allUdaDefs) {
            defaultUdaRefNo = def.getUdaRefNo();
            break;
        }
        // udaLength 0 means no condition rows exist yet: the rule comes from the form on a new
        // entry and from the service template otherwise, and exactly one default condition row is
        // created.
        if (udaLength == 0) {
            if (isNew) {
                rule = triggerIF.getRuleFromFormSetting(fs);
            } else {
                rule = trigger.getRule();
            }
            conditions = triggerIF.getDefaultConditions(defaultUdaRefNo, defaultThreshold);
            udaLength = 1;
        } else {
            // Later round trips rebuild rule and conditions from the posted fields; if none parse,
            // one default row is supplied so the page always shows at least one.
            rule = triggerIF.getRuleFromFormSetting(fs);
            conditions = triggerIF.getConditionsFromFormSetting(fs);
            if (conditions.isEmpty()) {
                conditions = triggerIF.getDefaultConditions(defaultUdaRefNo, defaultThreshold);
            }
        }
        // Adding a row picks the first UDA definition not yet used by any condition. For example,
        // with definitions 3, 5, 7 and conditions on 3 and 5, the new row gets 7. When every
        // definition is used, the flag ends false and the ref is -1. With no definitions, the flag
        // stays true and the default from above stays in place.
        boolean isAddRow = fs.getValue("add_row", "N").equals("Y");
        if (isAddRow) {
            final boolean[] isGood = {true};
            for (UdaDef def : allUdaDefs) {
                isGood[0] = true;
                for (Condition c : conditions) {
                    if (def.getUdaRefNo() == c.getUdaRefNo()) {
                        isGood[0] = false;
                        break;
                    }
                }
                if (isGood[0]) {
                    defaultUdaRefNo = def.getUdaRefNo();
                    break;
                }
            }
            if (!isGood[0]) {
                defaultUdaRefNo = -1;
            }
            // The appended row must fit the list already held, so that list has to accept
            // additions; udaLength grows by one to match.
            conditions.addAll(triggerIF.getDefaultConditions(defaultUdaRefNo, defaultThreshold));
            udaLength++;
        }
        // The service template is overwritten with the working rule and conditions, so the page
        // shows the user's edits on top of the service's other settings.
        trigger.setRule(rule);
        trigger.setCondition(conditions);
        cont.put("udaLength", udaLength);

        cont.put("trigger", trigger);
        cont.put("current_cmd", "p_event_trigger_set_WsTriggerCondition");

        // A uda_set other than 8 loads the processes for that set; 8 instead loads issue types and
        // their states from the project or worksheet.
        if (udaSet != 8) { // UDA set
            List<ProjProcess> allProcesses = triggerIF.getProcess4WsTrigger(company, pp.getRootObject(), udaSet);
            cont.put("allProcesses", allProcesses);
        } else if (!pp.isWorkSheetPath()) { // issue set in (project path)
            List<IssueType> activeIssueTypes = marsIF.getUnarchivedProjIssueTypes(company.getCompanyKey(), pp.getProjObjKey(), false);
            cont.put("activeIssueTypes", activeIssueTypes);
            List<IssueStateDef> allIssueStatus = triggerIF.getIssueStatus4WsTrigger(company, activeIssueTypes);
            cont.put("allIssueStatus", allIssueStatus);
        } else { // issue set in (worksheet path)
            List<WorkSheetIssueType> activeIssueTypes = workSheetIF.getWorkSheetIssueTypes(pp.getWorkSheet(), false);
            cont.put("activeIssueTypes", activeIssueTypes);
            List<IssueStateDef> allIssueStatus = triggerIF.getIssueStatus4WsTriggerByWorkSheet(company, activeIssueTypes);
            cont.put("allIssueStatus", allIssueStatus);
        }

        TMWMUtil.setFormSetting(cont, fs);
        TMWMUtil.setDisplay(cont, null, menu, "p_event_trigger_add_WsTrigger");
    }

    /**
     * Back button from the content step: shows the service choice again, with the previously
     * selected service preselected through default_service_key.
     */
    private void backWsTriggerContent(WebContext cont, ProjectPathGetter projectPathGetter, String menu) throws ServerException {
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        FormSetting<FormBean> fs = new FormSetting<>(cont.getRequest());
        ProjectPath pp = projectPathGetter.get(cont, fs);

        checkWebServiceSettingPermission(pp, user);

        // The services listed here come straight from the available-services lookup with no
        // enabled filter applied.
        List<ExternalService> services = triggerIF.loadAvailableExternalServices(company.getCompanyKey(), pp.getRootObjKey());
        cont.put("services", services);
        cont.put("current_cmd", "p_event_trigger_add_WsTrigger");

        int defaultServiceKey = fs.getInt("selectedServiceKey", 0);
        cont.put("default_service_key", defaultServiceKey);

        TMWMUtil.setFormSetting(cont, fs);
        TMWMUtil.setDisplay(cont, null, menu, "p_event_trigger_add_WsTrigger");
    }

    /**
     * Condition step: it validates the posted rule and conditions and, if they pass, prepares the
     * parameter-mapping page with default parameters taken from the chosen service.
     */
    private void setWsTriggerCondition(WebContext cont, ProjectPathGetter projectPathGetter, String menu) throws ServerException {
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        FormSetting<FormBean> fs = new FormSetting<>(cont.getRequest());
        ProjectPath pp = projectPathGetter.get(cont, fs);

        checkWebServiceSettingPermission(pp, user);

        // An empty rule_name sends the user back to the content page rebuilt from the same form,
        // with the messages attached after that page's data is set.
        ValidationException ve = new ValidationException();
        BasicValidation.validateEmpty(fs, "rule_name", "", false, ve);
        if (ve.hasMessage()) {
            setWsTriggerContent(cont, projectPathGetter, menu);
            TMWMUtil.setValidationMessages(cont, ve.getMessages());
            return;
        }

        // checkCondition reports bad conditions by throwing ValidationException; the handler then
        // redisplays the condition entry with the posted values instead of moving on.
        try {
            triggerIF.checkCondition(company, fs);
        } catch (ValidationException e) {
            int serviceObjKey = fs.getInt("selectedServiceKey", 0);
            cont.put("selectedServiceKey", serviceObjKey);
            int udaSet = fs.getInt("uda_set", 0);
            int caseOn = fs.getInt("case_on", 0);
            cont.put("uda_set", udaSet);
            cont.put("case_on", caseOn);

            int udaLength = fs.getInt("udaLength", 0);
            Rule rule = triggerIF.getRuleFromFormSetting(fs);
            List<Condition> conditions = triggerIF.getConditionsFromFormSetting(fs);
            // Rebuilt from the form with no parameters, since mapping has not been reached yet.
            Trigger trigger = new Trigger(rule, conditions, null);
            cont.put("udaLength", udaLength);
            cont.put("trigger", trigger);
            cont.put("current_cmd", "p_event_trigger_set_WsTriggerCondition");

            List<UdaDef> allUdaDefs = triggerIF.getUdaDef4WsTrigger(pp.getRootObject(), udaSet);
            cont.put("allUdaDefs", allUdaDefs);
            List<ProjProcess> allProcesses = triggerIF.getProcess4WsTrigger(company, pp.getRootObject(), udaSet);
            cont.put("allProcesses", allProcesses);

            TMWMUtil.setValidationMessages(cont, e.getMessages());
            TMWMUtil.setFormSetting(cont, fs);
            TMWMUtil.setDisplay(cont, null, menu, "p_event_trigger_add_WsTrigger");
            return;
        }

        int serviceObjKey = fs.getInt("selectedServiceKey", 0);
        cont.put("selectedServiceKey", serviceObjKey);

        // A fresh template from the selected service is the base for the mapping page.
        Trigger trigger = triggerIF.getTriggerFromExternalService(company.getCompanyKey(), serviceObjKey);

        int udaSet = fs.getInt("uda_set", 0);
        int caseOn = fs.getInt("case_on", 0);
        cont.put("uda_set", udaSet);
        cont.put("case_on", caseOn);

        int udaLength = fs.getInt("udaLength", 0);
        Rule rule = null;
        List<Condition> conditions = null;
        List<RuleParameter> parameters = null;
        rule = triggerIF.getRuleFromFormSetting(fs);
        conditions = triggerIF.getConditionsFromFormSetting(fs);
        // Default parameters are derived from the template as loaded from the service, before its
        // rule and conditions are replaced by the form values below.
        parameters = triggerIF.getDefaultRuleParameters(trigger);
        trigger.setRule(rule);
        trigger.setCondition(conditions);
        trigger.setParams(parameters);
        cont.put("udaLength", udaLength);

        cont.put("trigger", trigger);
        // The next submit goes to the mapping step, which creates the trigger.
        cont.put("current_cmd", "p_event_trigger_set_WsTriggerMapping");

        List<UdaDef> allUdaDefs = triggerIF.getUdaDef4WsTrigger(pp.getRootObject(), udaSet);
        cont.put("allUdaDefs", allUdaDefs);
        List<ProjProcess> allProcesses = triggerIF.getProcess4WsTrigger(company, pp.getRootObject(), udaSet);
        cont.put("allProcesses", allProcesses);
        if (!pp.isWorkSheetPath()) {
            List<IssueType> activeIssueTypes = marsIF.getUnarchivedProjIssueTypes(company.getCompanyKey(), pp.getProjObjKey(), false);
            cont.put("activeIssueTypes", activeIssueTypes);
            List<IssueStateDef> allIssueStatus = triggerIF.getIssueStatus4WsTrigger(company, activeIssueTypes);
            cont.put("allIssueStatus", allIssueStatus);
        } else {
            List<WorkSheetIssueType> activeIssueTypes = workSheetIF.getWorkSheetIssueTypes(pp.getWorkSheet(), false);
            cont.put("activeIssueTypes", activeIssueTypes);
            List<IssueStateDef> allIssueStatus = triggerIF.getIssueStatus4WsTriggerByWorkSheet(company, activeIssueTypes);
            cont.put("allIssueStatus", allIssueStatus);
        }
        TMWMUtil.setFormSetting(cont, fs);
        TMWMUtil.setDisplay(cont, null, menu, "p_event_trigger_add_WsTrigger");
    }

    /**
     * Final add step: it validates the conditions again, because the whole form is posted anew,
     * and then creates the trigger for this path from the form. On success it shows a done message
     * with a button back to the list.
     */
    private void setWsTriggerMapping(WebContext cont, ProjectPathGetter projectPathGetter, String menu) throws ServerException {
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        FormSetting<FormBean> fs = new FormSetting<>(cont.getRequest());
        ProjectPath pp = projectPathGetter.get(cont, fs);

        checkWebServiceSettingPermission(pp, user);

        try {
            triggerIF.checkCondition(company, fs);
            triggerIF.createWsTrigger(company, pp, fs);
            TMWMUtil.setDoneMessage(cont, "msg.done.added_ws_trigger");
            TMWMUtil.setDoneButton(cont, 1, "button.done", menu, null, null);
        } catch (ValidationException e) {
            int serviceObjKey = fs.getInt("selectedServiceKey", 0);
            cont.put("selectedServiceKey", serviceObjKey);
            int ruleObjKey = fs.getInt("triggerKey", 0);
            int udaSet = fs.getInt("uda_set", 0);
            int caseOn = fs.getInt("case_on", 0);
            cont.put("triggerKey", ruleObjKey);
            cont.put("uda_set", udaSet);
            cont.put("case_on", caseOn);
            int udaLength = fs.getInt("udaLength", 0);
            Rule rule = null;
            List<Condition> conditions = null;
            List<RuleParameter> parameters = null;
            rule = triggerIF.getRuleFromFormSetting(fs);
            conditions = triggerIF.getConditionsFromFormSetting(fs);
            parameters = triggerIF.getRuleParameterFromFormSetting(fs);
            Trigger trigger = new Trigger(rule, conditions, parameters);
            cont.put("udaLength", udaLength);

            cont.put("trigger", trigger);
            cont.put("current_cmd", "p_event_trigger_set_WsTriggerCondition");

            List<UdaDef> allUdaDefs = triggerIF.getUdaDef4WsTrigger(pp.getRootObject(), udaSet);
            cont.put("allUdaDefs", allUdaDefs);
            List<ProjProcess> allProcesses = triggerIF.getProcess4WsTrigger(company, pp.getRootObject(), udaSet);
            cont.put("allProcesses", allProcesses);
            TMWMUtil.setValidationMessages(cont, e.getMessages());
            TMWMUtil.setFormSetting(cont, fs);
            TMWMUtil.setDisplay(cont, null, menu, "p_event_trigger_add_WsTrigger");
        }
    }

    /**
     * Read-only view of one stored trigger, rendered through the add template with current_cmd set
     * to the view command.
     */
    private void viewWsTrigger(WebContext cont, ProjectPathGetter projectPathGetter, String menu) throws ServerException {
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        FormSetting<FormBean> fs = new FormSetting<>(cont.getRequest());
        ProjectPath pp = projectPathGetter.get(cont, fs);

        checkWebServiceSettingPermission(pp, user);

        int ruleObjKey = fs.getInt("triggerKey", 0);

        Trigger trigger = triggerIF.getTrigger(company.getCompanyKey(), ruleObjKey);
        // Ownership is checked before the trigger is put into the context, so a trigger from
        // another root is never shown.
        checkWsTriggerOfProject(pp, user, trigger);
        cont.put("trigger", trigger);
        cont.put("current_cmd", "p_event_trigger_view_WsTrigger");

        // The process list is chosen by the stored rule's UDA set. Issue types and states are also
        // always loaded here, whatever that set is.
        int udaSet = trigger.getRule().getUdaSet();
        List<UdaDef> allUdaDefs = triggerIF.getUdaDef4WsTrigger(pp.getRootObject(), udaSet);
        cont.put("allUdaDefs", allUdaDefs);
        List<ProjProcess> allProcesses = triggerIF.getProcess4WsTrigger(company, pp.getRootObject(), udaSet);
        cont.put("allProcesses", allProcesses);
        if (!pp.isWorkSheetPath()) {
            List<IssueType> activeIssueTypes = marsIF.getUnarchivedProjIssueTypes(company.getCompanyKey(), pp.getProjObjKey(), false);
            cont.put("activeIssueTypes", activeIssueTypes);
            List<IssueStateDef> allIssueStatus = triggerIF.getIssueStatus4WsTrigger(company, activeIssueTypes);
            cont.put("allIssueStatus", allIssueStatus);
        } else {
            List<WorkSheetIssueType> activeIssueTypes = workSheetIF.getWorkSheetIssueTypes(pp.getWorkSheet(), false);
            cont.put("activeIssueTypes", activeIssueTypes);
            List<IssueStateDef> allIssueStatus = triggerIF.getIssueStatus4WsTriggerByWorkSheet(company, activeIssueTypes);
            cont.put("allIssueStatus", allIssueStatus);
        }

        TMWMUtil.setFormSetting(cont, fs);
        TMWMUtil.setDisplay(cont, null, menu, "p_event_trigger_add_WsTrigger");
    }

    /**
     * Edit page for a stored trigger, reached in three ways. isNew=Y without isUdaSetChange shows
     * the stored trigger. isNew=Y with isUdaSetChange restarts the conditions for a newly chosen
     * UDA set. Any other request redraws from the posted form, such as when a row is added.
     */
    private void editWsTrigger(WebContext cont, ProjectPathGetter projectPathGetter, String menu) throws ServerException {
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        FormSetting<FormBean> fs = new FormSetting<>(cont.getRequest());
        ProjectPath pp = projectPathGetter.get(cont, fs);

        checkWebServiceSettingPermission(pp, user);

        // Missing isNew or isUdaSetChange fields count as "N".
        boolean isNew = fs.getValue("isNew", "N").equals("Y");
        boolean isUdaSetChange = fs.getValue("isUdaSetChange", "N").equals("Y");
        int ruleObjKey = fs.getInt("triggerKey", 0);
        cont.put("triggerKey", ruleObjKey);
        Trigger trigger = triggerIF.getTrigger(company.getCompanyKey(), ruleObjKey);
        checkWsTriggerOfProject(pp, user, trigger);

        int udaSet = 0;
        int caseOn = 0;
        Rule rule = null;
        List<Condition> conditions = null;
        List<RuleParameter> parameters = null;
        int udaLength = 0;
        // This first pass decides only uda_set and case_on, because the UDA definitions loaded
        // below depend on uda_set.
        if (isNew) {
            if (isUdaSetChange) {
                udaSet = fs.getInt("uda_set", 0);
                caseOn = fs.getInt("case_on", 0);
            } else {
                rule = trigger.getRule();
                conditions = trigger.getCondition();
                // On a first show, case_on comes from the first stored condition and stays 0 when
                // there are none.
                Optional<Condition> first = conditions.stream().findFirst();
                if (first.isPresent()) {
                    caseOn = first.get().getCaseOn();
                }
                if (rule != null) {
                    udaSet = rule.getUdaSet();
                }
            }
        } else {
            // On redraws, posted uda_set and case_on win; the stored rule and first stored
            // condition supply the fallbacks, then 0.
            rule = trigger.getRule();
            conditions = trigger.getCondition();
            udaSet = fs.getInt("uda_set", rule != null ? rule.getUdaSet() : 0);
            caseOn = fs.getInt("case_on", !conditions.isEmpty() ? conditions.get(0).getCaseOn() : 0);
        }
        cont.put("uda_set", udaSet);
        cont.put("case_on", caseOn);

        // Default condition ref is the first definition of the chosen set, or 0 when the set has
        // none.
        List<UdaDef> allUdaDefs = triggerIF.getUdaDef4WsTrigger(pp.getRootObject(), udaSet);
        cont.put("allUdaDefs", allUdaDefs);
        int defaultUdaRefNo = 0;
        String defaultThreshold = "*";
        for (UdaDef def : allUdaDefs) {
            defaultUdaRefNo = def.getUdaRefNo();
            break;
        }
        // A UDA set change keeps the posted rule and parameters but resets the conditions to one
        // default row, because old conditions refer to another set's definitions.
        if (isNew) {
            if (isUdaSetChange) {
                udaLength = 1;
                rule = triggerIF.getRuleFromFormSetting(fs);
                conditions = triggerIF.getDefaultConditions(defaultUdaRefNo, defaultThreshold);
                parameters = triggerIF.getRuleParameterFromFormSetting(fs);
            } else {
                // The row count is the stored condition count, taken before any row is added
                // below.
                udaLength = trigger.getCondition().size();
                rule = trigger.getRule();
                // Stored conditions are passed through changeEditConditions with the set's default
                // ref before being shown.
                conditions = triggerIF.changeEditConditions(trigger.getCondition(), defaultUdaRefNo);
                parameters = trigger.getParams();
            }
        } else {
            // Redraws take the row count, rule, conditions and parameters entirely from the form.
            udaLength = fs.getInt("udaLength", 0);
            rule = triggerIF.getRuleFromFormSetting(fs);
            conditions = triggerIF.getConditionsFromFormSetting(fs);
            parameters = triggerIF.getRuleParameterFromFormSetting(fs);
        }

        // Same row-adding rule as the content step: the first unused definition's ref, or -1 when
        // all are used.
        boolean isAddRow = fs.getValue("add_row", "N").equals("Y");
        if (isAddRow) {
            final boolean[] isGood = {true};
            for (UdaDef def : allUdaDefs) {
                isGood[0] = true;
                for (Condition c : conditions) {
                    if (def.getUdaRefNo() == c.getUdaRefNo()) {
                        isGood[0] = false;
                        break;
                    }
                }
                if (isGood[0]) {
                    defaultUdaRefNo = def.getUdaRefNo();
                    break;
                }
            }
            if (!isGood[0]) {
                defaultUdaRefNo = -1;
            }
            conditions.addAll(triggerIF.getDefaultConditions(defaultUdaRefNo, defaultThreshold));
            udaLength++;
        }

        // The loaded trigger keeps its key and other stored fields, and only rule, conditions and
        // parameters are replaced for display.
        trigger.setRule(rule);
        trigger.setCondition(conditions);
        trigger.setParams(parameters);
        cont.put("udaLength", udaLength);

        if (udaSet != 8) { // UDA set
            List<ProjProcess> allProcesses = triggerIF.getProcess4WsTrigger(company, pp.getRootObject(), udaSet);
            cont.put("allProcesses", allProcesses);
        } else if (!pp.isWorkSheetPath()) { // issue set in (project path)
            List<IssueType> activeIssueTypes = marsIF.getUnarchivedProjIssueTypes(company.getCompanyKey(), pp.getProjObjKey(), false);
            cont.put("activeIssueTypes", activeIssueTypes);
            List<IssueStateDef> allIssueStatus = triggerIF.getIssueStatus4WsTrigger(company, activeIssueTypes);
            cont.put("allIssueStatus", allIssueStatus);
        } else { // issue set in (worksheet path)
            List<WorkSheetIssueType> activeIssueTypes = workSheetIF.getWorkSheetIssueTypes(pp.getWorkSheet(), false);
            cont.put("activeIssueTypes", activeIssueTypes);
            List<IssueStateDef> allIssueStatus = triggerIF.getIssueStatus4WsTriggerByWorkSheet(company, activeIssueTypes);
            cont.put("allIssueStatus", allIssueStatus);
        }

        cont.put("trigger", trigger);
        cont.put("current_cmd", "p_event_trigger_edit_WsTrigger");
        TMWMUtil.setFormSetting(cont, fs);
        TMWMUtil.setDisplay(cont, null, menu, "p_event_trigger_add_WsTrigger");
    }

    /**
     * Saves an edited trigger: it checks the rule name, the trigger's ownership and the
     * conditions, then updates from the form.
     */
    private void doEditWsTrigger(WebContext cont, ProjectPathGetter projectPathGetter, String menu) throws ServerException {
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        FormSetting<FormBean> fs = new FormSetting<>(cont.getRequest());
        ProjectPath pp = projectPathGetter.get(cont, fs);

        checkWebServiceSettingPermission(pp, user);

        // An empty rule_name redraws the edit page from the same request; editWsTrigger runs its
        // own ownership check on that path.
        ValidationException ve = new ValidationException();
        BasicValidation.validateEmpty(fs, "rule_name", "", false, ve);
        if (ve.hasMessage()) {
            editWsTrigger(cont, projectPathGetter, menu);
            TMWMUtil.setValidationMessages(cont, ve.getMessages());
            return;
        }

        // Ownership is checked on the key being saved before any validation or update touches it.
        checkWsTriggerOfProject(pp, user, triggerIF.getTrigger(company.getCompanyKey(), fs.getInt("triggerKey", 0)));
        try {
            triggerIF.checkCondition(company, fs);
            triggerIF.updateWsTrigger(company, pp, fs);
            TMWMUtil.setDoneMessage(cont, "msg.done.updated_ws_trigger");
            TMWMUtil.setDoneButton(cont, 1, "button.done", menu, null, null);
            // On success the page shows only the done message and button, with no template name.
            TMWMUtil.setDisplay(cont, null, menu, null);
        } catch (ValidationException e) {
            int serviceObjKey = fs.getInt("selectedServiceKey", 0);
            cont.put("selectedServiceKey", serviceObjKey);
            int ruleObjKey = fs.getInt("triggerKey", 0);
            int udaSet = fs.getInt("uda_set", 0);
            int caseOn = fs.getInt("case_on", 0);
            cont.put("triggerKey", ruleObjKey);
            cont.put("uda_set", udaSet);
            cont.put("case_on", caseOn);
            int udaLength = fs.getInt("udaLength", 0);
            Rule rule = null;
            List<Condition> conditions = null;
            List<RuleParameter> parameters = null;
            rule = triggerIF.getRuleFromFormSetting(fs);
            conditions = triggerIF.getConditionsFromFormSetting(fs);
            parameters = triggerIF.getRuleParameterFromFormSetting(fs);
            Trigger trigger = new Trigger(rule, conditions, parameters);
            cont.put("udaLength", udaLength);

            cont.put("trigger", trigger);
            cont.put("current_cmd", "p_event_trigger_edit_WsTrigger");

            List<UdaDef> allUdaDefs = triggerIF.getUdaDef4WsTrigger(pp.getRootObject(), udaSet);
            cont.put("allUdaDefs", allUdaDefs);
            List<ProjProcess> allProcesses = triggerIF.getProcess4WsTrigger(company, pp.getRootObject(), udaSet);
            cont.put("allProcesses", allProcesses);
            TMWMUtil.setValidationMessages(cont, e.getMessages());
            TMWMUtil.setFormSetting(cont, fs);
            TMWMUtil.setDisplay(cont, null, menu, "p_event_trigger_add_WsTrigger");
        }
    }

    /**
     * Tests a service by fetching its definition over the network and comparing it with the stored
     * one. Equal objects report success and anything else reports failure; either way a continue
     * button leads back to the list.
     */
    private void testWsTrigger(WebContext cont, ProjectPathGetter projectPathGetter, String menu) throws ServerException {
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        FormSetting<FormBean> fs = new FormSetting<>(cont.getRequest());
        ProjectPath pp = projectPathGetter.get(cont, fs);

        checkWebServiceSettingPermission(pp, user);

        // The triggerKey form value is used here as the external service key for both lookups.
        int serviceObjKey = fs.getInt("triggerKey", 0);
        ExternalService originalService = triggerIF.getExternalService(company.getCompanyKey(), serviceObjKey);
        List<ExternalServiceParam> originalParams = triggerIF.loadExternalServiceParams(company.getCompanyKey(), serviceObjKey);
        // Stored parameters are attached before the comparison, so they take part in the equals
        // check.
        originalService.setParams(originalParams);
        ExternalService downloadService = originalService.getWsdl20InstanceViaNetwork();
        if (originalService.equals(downloadService)) {
            TMWMUtil.setDoneMessage(cont, "wm.msg.test_trigger_success");
        } else {
            TMWMUtil.setDoneMessage(cont, "wm.msg.test_trigger_failed");
        }
        TMWMUtil.setDoneButton(cont, 1, "button.continue", menu, null, null);
        TMWMUtil.setDisplay(cont, null, menu, null);
    }

    /**
     * Removes a trigger from the list by archiving its rule after the ownership check;
     * archiveTrigger receives the rule key from the form.
     */
    private void deleteWsTrigger(WebContext cont, ProjectPathGetter projectPathGetter, String menu) throws ServerException {
        User user = TMWMUtil.getUser(cont);
        FormSetting<FormBean> fs = new FormSetting<>(cont.getRequest());
        ProjectPath pp = projectPathGetter.get(cont, fs);

        checkWebServiceSettingPermission(pp, user);

        int ruleObjKey = fs.getInt("triggerKey", 0);
        checkWsTriggerOfProject(pp, user, triggerIF.getTrigger(TMWMUtil.getCompany(cont).getCompanyKey(), ruleObjKey));
        triggerIF.archiveTrigger(ruleObjKey);
        TMWMUtil.setDoneMessage(cont, "msg.done.delete_ws_trigger");
        TMWMUtil.setDoneButton(cont, 1, "button.continue", menu, null, null);
        TMWMUtil.setDisplay(cont, null, menu, null);
    }

    /**
     * Enables one trigger and also turns on the trigger switch of its root when that switch is
     * off, so an enabled trigger is not left under a disabled project or worksheet.
     */
    private void enableWsTrigger(WebContext cont, ProjectPathGetter projectPathGetter, String menu) throws ServerException {
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        FormSetting<FormBean> fs = new FormSetting<>(cont.getRequest());
        ProjectPath pp = projectPathGetter.get(cont, fs);

        checkWebServiceSettingPermission(pp, user);

        int ruleObjKey = fs.getInt("triggerKey", 0);
        checkWsTriggerOfProject(pp, user, triggerIF.getTrigger(company.getCompanyKey(), ruleObjKey));
        triggerIF.enableTrigger(ruleObjKey);
        Project project = pp.getRootObject();
        // The worksheet case is tested first, and else-if keeps a worksheet root out of the
        // project branch; a null root skips both and only the rule is enabled.
        if (project instanceof WorkSheet) {
            WorkSheet workSheet = (WorkSheet) project;
            if (!workSheet.getWorkSheetBase().isTriggerEnabledFlag()) {
                triggerIF.enableWorkSheetTrigger(company.getCompanyKey(), pp.getRootObjKey());
            }
        } else if (project != null) {
            if (!project.getProjBase().isTriggerEnabled()) {
                triggerIF.enableProjTrigger(company.getCompanyKey(), pp.getRootObjKey());
            }
        }

        TMWMUtil.setDoneMessage(cont, "msg.done.enable_ws_trigger");
        TMWMUtil.setDoneButton(cont, 1, "button.continue", menu, null, null);
        TMWMUtil.setDisplay(cont, null, menu, null);
    }

    /**
     * Disables a single trigger after the ownership check.
     */
    private void disableWsTrigger(WebContext cont, ProjectPathGetter projectPathGetter, String menu) throws ServerException {
        User user = TMWMUtil.getUser(cont);
        FormSetting<FormBean> fs = new FormSetting<>(cont.getRequest());
        ProjectPath pp = projectPathGetter.get(cont, fs);

        checkWebServiceSettingPermission(pp, user);

        int ruleObjKey = fs.getInt("triggerKey", 0);
        checkWsTriggerOfProject(pp, user, triggerIF.getTrigger(TMWMUtil.getCompany(cont).getCompanyKey(), ruleObjKey));

        // Only the rule is disabled; the project- or worksheet-level trigger switch is left as it
        // is, even when no enabled trigger remains.
        triggerIF.disableTrigger(ruleObjKey);

        TMWMUtil.setDoneMessage(cont, "msg.done.disable_ws_trigger");
        TMWMUtil.setDoneButton(cont, 1, "button.continue", menu, null, null);
        TMWMUtil.setDisplay(cont, null, menu, null);
    }
}
