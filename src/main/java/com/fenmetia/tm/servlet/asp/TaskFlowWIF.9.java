package com.fenmetia.tm.servlet.asp;

import com.fenmetia.framework.common.AccessViolationServerException;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.InvalidParameterServerException;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.servlet.RequestDispatchManager;
import com.fenmetia.framework.servlet.SkipTemplateException;
import com.fenmetia.framework.servlet.VirtualSession;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Doc;
import com.fenmetia.tm.data.ProcessBase;
import com.fenmetia.tm.data.ProcessCategory;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.ProjectBase;
import com.fenmetia.tm.data.StateDef;
import com.fenmetia.tm.data.Topic;
import com.fenmetia.tm.data.TopicBase;
import com.fenmetia.tm.data.TreeRoot;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.server.BasicValidation;
import com.fenmetia.tm.server.DocIF;
import com.fenmetia.tm.server.ProjectIF;
import com.fenmetia.tm.server.ProjectPath;
import com.fenmetia.tm.server.TaskFlowExternalIF;
import com.fenmetia.tm.server.TaskFlowIF;
import com.fenmetia.tm.server.UserIF;
import com.fenmetia.tm.servlet.TMWMUtil;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Controller;
import org.webmacro.servlet.WebContext;

/**
 * Handles the process administration and task flow pages. Each handler writes its results into the
 * WebContext and chooses the page through TMWMUtil.setDisplay or a forward.
 */
@Controller
public class TaskFlowWIF {
    private Logger LOG = LoggerFactory.getLogger(this.getClass());


    @Autowired
    private VirtualSession session;

    @Autowired
    @Qualifier("ASP")
    private RequestDispatchManager rm;

    @Autowired
    private ProjectIF projectIF = null;
    @Autowired
    private TaskFlowIF _taskFlowIF = null;
    @Autowired
    private UserIF userIF = null;
    @Autowired
    private DocIF docIF = null;
    @Autowired
    private TaskFlowExternalIF taskFlowExternalIF;


    /**
     * Returns the knowledge type keys as Integers, taken from the nearest applicable parent: the
     * path topic, the topic's parent, or the project base.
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

        // A null topic marks the add case; otherwise the existing topic's parent decides the
        // source list.
        boolean isAdd = topic == null;
        Topic pathTopic = null;
        if (isDocHolder) {
            pathTopic = pp.getDocHoldingTopic();
        } else {
            pathTopic = pp.getTopic();
        }
        // The path topic's knowledge types are used when adding under it, or when the edited
        // topic's direct parent is the path topic.
        if ((isAdd && pathTopic != null) || (!isAdd && pathTopic != null && (topic.getParentObjKey() == pathTopic.getTopicObjKey()))) {
            TopicBase topicBase = pathTopic.getTopicBase();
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
            // Every token must be a decimal integer, or Integer.valueOf throws
            // NumberFormatException. Null knowledge types are read as an empty string.
            Integer kmKey = Integer.valueOf((String) it.next());
            keyIntegerList.add(kmKey);
        }
        return keyIntegerList;
    }

    private void topicDetailToDo(WebContext cont)
            throws ServerException, SkipTemplateException {
        try {
            viewTopicToDo(cont);
        } catch (AccessViolationServerException e) {
            throw e;
        }
        // These flags are set only after the view has been built. An
        // AccessViolationServerException propagates with neither flag set.
        cont.put("Printable", new Boolean(true));
        cont.put("isReadOnlyMode", new Boolean(true));
    }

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
        // If no doc is found for objKey, the current user stays the approver.
        if (udaSet == 5) {//若为doc状态列下审核中的object对象，其审批人为doc的拥有者
            Doc doc = docIF.getDoc(company, objKey);
            if (doc != null) {
                User u = userIF.getUserByUserKey(company, doc.getCreatedBy());
                userID = u.getUserID();
            }
        }
        // The external process is started before the object-specific censoring call below, using
        // the state returned by the lookup above.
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
        // For an objType other than 2, 3 or 6, no censoring call is made. The done button then
        // goes to p_view_task with an empty parameter.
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

    private void taskDetailToDo(WebContext cont)
            throws ServerException, SkipTemplateException {
        // Put before viewTaskToDo runs, so this value is already in the context during that call.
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

    private void processManagement(WebContext cont) throws ServerException {
        Company company = TMWMUtil.getCompany(cont);

        FormSetting<?> fs = new FormSetting(cont.getRequest());

        // The authority check runs before any process or category is loaded.
        checkAuthorityToWorkflow(company);

        // Defaults to category 0, an empty name and state "A" when the query fields are absent.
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

        // Only the text "true", in any case, sets the flag; a missing or other value gives false.
        cont.put("isAdd",
                Boolean.valueOf(
                        fs.getValue("isAdd", "false").equalsIgnoreCase("true")));
        cont.put("isRename",
                Boolean.valueOf(fs.getValue("isRename", "false").equalsIgnoreCase("true")));

        TMWMUtil.setFormSetting(cont, fs);
        TMWMUtil.setDisplay(cont, null, "admin", "process_edit_category");
    }

    private void processDoEditCategory(WebContext cont) throws ServerException {
        Company company = TMWMUtil.getCompany(cont);
        FormSetting<?> fs = new FormSetting(cont.getRequest());
        List<ProcessCategory> categories = _taskFlowIF.loadCompanyProcessCategories(company, false, false);


        boolean isAdd = fs.getValue("isAdd").equalsIgnoreCase("true");
        boolean isRename = fs.getValue("isRename").equalsIgnoreCase("true");

        // Renames run before adds. A ValidationException stops at the failing category, leaving
        // earlier renames applied and skipping all adds.
        if (isRename) {
            for (ProcessCategory pc : categories) {
                int pcKey = pc.getCategoryKey();
                String newCategoryName = fs.getValue("update_category_name" + pcKey, "");
                // A blank rename field means that category is left unchanged.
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
            // The add form offers ten fields, add_category_name0 to add_category_name9. Blank ones
            // are skipped. Exceptions from createProcessCategory are not caught here.
            for (int i = 0; i < 10; i++) {
                String newCategoryName = fs.getValue("add_category_name" + i, "");
                if (newCategoryName.trim().length() == 0)
                    continue;
                _taskFlowIF.createProcessCategory(company, newCategoryName);
            }
        }

        String doneMessage = "";
        // If both flags are set, the rename message is shown. If neither is set, the message key
        // is empty.
        if (isRename) {
            doneMessage = "msg.done.rename.process_category_name";
        } else if (isAdd) {
            doneMessage = "msg.done.add.process_category_name";
        }
        TMWMUtil.setDoneMessage(cont, doneMessage);
        TMWMUtil.setDoneButton(cont, 1, "button.continue", "process_category", null, null);
        TMWMUtil.setDisplay(cont, null, "admin", null);
    }

    private void addProcess(WebContext cont) throws ServerException {
        Company company = TMWMUtil.getCompany(cont);
        FormSetting<?> fs = new FormSetting(cont.getRequest());

        List<ProcessCategory> categories = _taskFlowIF.loadCompanyProcessCategories(company, false, false);

        // These preset the add form's choices before it is first shown.
        fs.put("apply_on_doc", "O");
        fs.put("apply_signature", "N");
        fs.put("create_method", "C");

        cont.put("categories", categories);

        TMWMUtil.setFormSetting(cont, fs);
        TMWMUtil.setDisplay(cont, null, "admin", "process_add_process");
    }

    private void doAddProcess(WebContext cont) throws ServerException,
            SkipTemplateException {
        Company company = TMWMUtil.getCompany(cont);

        FormSetting<?> fs = new FormSetting(cont.getRequest());

        String cancel = fs.getValue("cancel");

        // cancel must be exactly "Y" or "N"; any other value, including different case, raises
        // InvalidParameterServerException.
        if (cancel.equals("Y")) {
            rm.forwardRequest(cont, "process_management");
        } else if (cancel.equals("N")) {
            String createMethod = fs.getValue("create_method");
            String applyOnDoc = fs.getValue("apply_on_doc");
            String applySignature = fs.getValue("apply_signature");

            if (createMethod.equals("C")) {
                // Integer.MIN_VALUE marks a missing category. The validateEmpty calls below report
                // missing or empty fields.
                int processCategoryKey = fs.getInt("process_category", Integer.MIN_VALUE);
                String processName = fs.getValue("process_name");

                ValidationException ve = new ValidationException();
                BasicValidation.validateEmpty(fs, "process_category", "", false, ve);
                BasicValidation.validateEmpty(fs, "process_name", "", false, ve);

                if (!ve.hasMessage()) {
                    // These values go into the context for the next page. addUserDefinedProcess
                    // reads its own fields again from the request.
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

    private void addUserDefinedProcess(WebContext cont) throws ServerException {


        FormSetting fs = new FormSetting(cont.getRequest());
        int processCategoryKey = fs.getInt("processCategoryKey", -1);
        // -1 means the request carries no category key, and the context is then left untouched.
        if (processCategoryKey != -1) {
            cont.put("processCategoryKey", processCategoryKey);
        }

        // A request without "from" is the first entry and shows rows 0 to 9. Later requests show
        // ten rows starting at "from", for example from=10 shows rows 10 to 19.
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
        // The form's "to" is inclusive, so one is added to make it an exclusive loop bound. For
        // example, from=10 and to=19 loops i over 10..19 and fills array slots 0..9. to - from
        // must not exceed 10, because the state arrays hold only 10 slots.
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
                // The three flags come from one state_attribute value, so at most one is "Y": 1
                // means finished, 2 rejected, 3 conditional. Any other value leaves all three "N".
                isFinishedStateFlag[i - from] = fs.getValue("state_attribute_" + i, "").trim().equals("1") ? "Y" : "N";
                isRejectedStateFlag[i - from] = fs.getValue("state_attribute_" + i, "").trim().equals("2") ? "Y" : "N";
                isConditionalStateFlag[i - from] = fs.getValue("state_attribute_" + i, "").trim().equals("3") ? "Y" : "N";

                // datarows ends as the slot index of the last named row, not a count of rows. For
                // example, names in slots 0 and 1 give 1, and it stays -1 when every name is
                // empty.
                if (stateName[i - from].length() != 0) {
                    datarows = i - from;
                }

                // A named row that follows an empty row is reported against that row's field, so
                // the named states must be contiguous from the first slot.
                if ((i != from) && (stateName[i - from].length() != 0) && (stateName[(i - from - 1)].length() == 0)) {
                    ve.addMessage(
                            "state_name_" + i,
                            "",
                            false,
                            "msg.validation.value_has_space");
                }

                // An empty display name takes the state name. It is also written back to the form
                // so that a redisplay after a validation error shows the filled value.
                if ((stateName[i - from].length() != 0) && (displayName[i - from].length() == 0)) {
                    displayName[i - from] = new String(stateName[i - from]);
                    fs.put("display_name_" + i, displayName[i - from]);
                }
                // Each name is compared only with earlier slots, and a message is added for every
                // earlier match. Three equal names therefore add the message three times.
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
            if (ve.hasMessage()) {
                cont.put("from", Integer.valueOf(from));
                // Subtracting one turns "to" back into the inclusive value that the form posted.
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
                // A processKey of 0 means no process exists yet, so one is created here. A nonzero
                // key adds the states to that existing process.
                if (processKey == 0) {
                    processKey = _taskFlowIF.createProcess(company, processCategoryKey, processName, createMethod, applyOnDoc, "", applySignature);
                    cont.put("processKey", Integer.valueOf(processKey));
                }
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

}
