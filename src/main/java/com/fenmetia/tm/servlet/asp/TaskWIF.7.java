/*
 * Serves the task tab: it prepares and sends a notification email about one task, shows the move
 * picker and performs moves, and archives selected tasks. Each handler reads a FormSetting from
 * the request and resolves a ProjectPath. Regular requests take the path cached in the session;
 * two tier requests build it from an object key in the form. After resolving the path, most
 * handlers replace the is_two_tier flag with the project's own isNonSPTwoTier value, and that flag
 * then picks the reply: a rendered page or a JSON response. Moves and archives evict cached
 * project and object data so that later reads reload them.
 */
package com.fenmetia.tm.servlet.asp;

import com.fenmetia.framework.common.AccessViolationServerException;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.InvalidParameterServerException;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.license.LicenseKey;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.servlet.RequestDispatchManager;
import com.fenmetia.framework.servlet.SkipTemplateException;
import com.fenmetia.framework.servlet.VirtualSession;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.Task;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.server.DocIF;
import com.fenmetia.tm.server.LicenseIF;
import com.fenmetia.tm.server.MarsIF;
import com.fenmetia.tm.server.NotifierIF;
import com.fenmetia.tm.server.ObjIF;
import com.fenmetia.tm.server.ProjectIF;
import com.fenmetia.tm.server.ProjectPath;
import com.fenmetia.tm.server.SPProjIF;
import com.fenmetia.tm.server.TaskFlowIF;
import com.fenmetia.tm.server.TaskIF;
import com.fenmetia.tm.server.WorkItemIF;
import com.fenmetia.tm.server.aggregate.AggregateSPBia;
import com.fenmetia.tm.server.resource.TopDownResourceUsageLauncher;
import com.fenmetia.tm.servlet.TMWMUtil;
import java.util.List;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Controller;
import org.webmacro.servlet.WebContext;

/**
 * TaskWIF handles the Task tab functionality, such as sending task mails,
 * moving tasks and archiving tasks, for both regular and two tier projects.
 * 
 */
@Controller
public class TaskWIF  {
  private static final Logger _cat =
      LoggerFactory.getLogger(TaskWIF.class);
  
  /**
   * Session store that the handlers use to read and write the cached ProjectPath.
   */
  @Autowired
  private VirtualSession  session;
  /**
   * Dispatcher qualified as "ASP", used to forward a request to another named action such as
   * "display" or "p_view_task".
   */
  @Autowired
  @Qualifier("ASP")
  private RequestDispatchManager rm;

  /**
   * Injected server interfaces; the null initializers are replaced when the controller is wired.
   */
  @Autowired
  private TaskIF      taskIF = null;
  @Autowired
  private NotifierIF  _notifierIF = null;
  @Autowired
  private ProjectIF   projectIF = null;
  @Autowired
  private TaskFlowIF _taskFlowIF = null;
  @Autowired
  private LicenseIF  _licenseIF = null;
  @Autowired
  private ObjIF objIF = null;
  @Autowired
  private DocIF _docIF = null;
  @Autowired
  private MarsIF _marsIF = null;
  @Autowired
  private SPProjIF _spProjIF = null;
  @Autowired
  private WorkItemIF workItemIF;


  /**
   * Displays the send mail page for a task or data item. <br/>
   * The task is looked up by "objKey" or computed from the request, based on the "is_two_tier" flag.
   * @param cont The WebContext
   * @throws ServerException ServerException
   */
  private void taskSendMail(WebContext cont) throws ServerException {
    // Builds the data for the send-mail form page, filling the form from the task so the fields
    // start out populated.
    Company company = TMWMUtil.getCompany(cont);
    User user = TMWMUtil.getUser(cont);
    FormSetting fs = new FormSetting(cont.getRequest());
    Task task = null;
    // A two tier request names the task by objKey; any other request lets computeTask work it out
    // from the session and form.
    boolean isTwoTier = fs.getBool("is_two_tier");
    if (isTwoTier) {
      int objKey = fs.getInt("objKey", -1);
      // The -1 default marks a missing objKey, and any negative key is rejected before a lookup is
      // tried.
      if (objKey < 0) {
        throw new ServerException("Task or Dataitem objKey is not found!");
      }
      task = taskIF.getTask(company, objKey);
    } else {
      task = taskIF.computeTask(cont, session, fs);
    }
    
    int udaSet = fs.getInt("uda_set", 0);
    ProjectPath pp = null;
    // The cached path is reused only when uda_set is non-zero and the request is not two tier. For
    // example, uda_set=0 builds a fresh path from the task, and the two tier flag is then
    // re-derived from that path's project.
    if (udaSet != 0 && !isTwoTier) {
      pp = ProjectPath.getCachedProjectPath(cont, session, true);
    } else {
      pp = new ProjectPath(company, user, task);
      isTwoTier = pp.getProject().getProjBase().isNonSPTwoTier();
    }
    // Caching here means that later requests which read the session's path see this task's
    // project.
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
    // The path list is put in the context only when the lookup returns one, so the template must
    // cope with PathTextForUDA234 being absent.
    if( listPathTextForUDA234 != null) {
      cont.put("PathTextForUDA234", listPathTextForUDA234);
    }
    // Copies the task's fields into the form setting before it is stored at setFormSetting, which
    // prefills the mail form.
    task.getTaskBase().toFormSetting(fs);
    cont.put("udaset", udaSet);
    cont.put("Task", task);
    cont.put("MailBoolean",false);
    TMWMUtil.setFormSetting(cont, fs);
    // Two tier pages are marked as AJAX and carry parent_dialog_id, so the reply can be tied back
    // to the dialog that opened it.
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
    // Cancel forwards to "display" without resolving the task or sending anything.
    if (cont.getRequest().getParameter("cancel") != null) {
      rm.forwardRequest(cont, "display");
      return;
    }

    Company company = TMWMUtil.getCompany(cont);
    User user = TMWMUtil.getUser(cont);
    CtuResourceBundle rb = user.getResourceBundle();
    FormSetting fs = new FormSetting(cont.getRequest());
    Task task = null;
    boolean isTwoTier = fs.getBool("is_two_tier");
    // Resolves the task and path the same way taskSendMail does, so the mail goes out for the task
    // that form showed.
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

    // Every mail field defaults to an empty string, so a missing parameter reaches the notifier as
    // "" and not as null.
    try {
      String sendEmailTo = fs.getValue("mail_to", "");
      String sendExtraEmailTo = fs.getValue("extra_email_list", "");
      String hiddenExtraEmailTo = fs.getValue("hidden_extra_email_list", "");
      String emailSubject = fs.getValue("subject", "");
      String emailContents = fs.getValue("email_contents", "");
      boolean pushNotification = "Y".equals(fs.getValue("push_notification"));
      // Reloads the task by its key, so the mail reflects the stored task rather than the object
      // resolved from the form.
      Task newTask = taskIF.getTask(company, task.getTaskObjKey());
      LicenseKey _licenseKey = _licenseIF.getLicenseKey(company);
      // State definitions are loaded for this project and uda_set and passed on, so the notifier
      // can describe the task's state.
      List stateDefs = _taskFlowIF.loadStateDefs(pp.getProjObjKey(), udaSet);
      _notifierIF.emailTaskNotification(company, user, pp, newTask,
          _licenseKey, stateDefs, sendEmailTo, emailSubject,
          emailContents, sendExtraEmailTo, 3, hiddenExtraEmailTo, udaSet, TMWMUtil.getLanguage(cont));
    } catch (Exception e) {
      // Two tier callers get the failure text as a JSON validation message. Other callers get a
      // log line and the failure as a ServerException.
      if(isTwoTier){
        ValidationException ve = new ValidationException();
        ve.addMessage(e.getMessage());
        TMWMUtil.setResponseDataToJSONType(cont, ve);
        return;
      }
      _cat.warn("fail to send email notification for task update", e);
      throw new ServerException(e);
    } 
    // Two tier success is answered with a JSON response carrying no validation data. The regular
    // path goes on to a done page.
    if(isTwoTier){
      TMWMUtil.setResponseDataToJSONType(cont, null);
      return;
    }
    TMWMUtil.setDoneMessage(cont, "msg.email_send_finish");
    // The continue button goes back to p_view_task with the same uda_set, keyed by the task's
    // objKey.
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
    // Shows the move target picker for the ids in "taskmove", or sends the user back with a
    // message when none were chosen.
    Company company = TMWMUtil.getCompany(cont);
    User user = TMWMUtil.getUser(cont);
    CtuResourceBundle rb = user.getResourceBundle();
    FormSetting fs = new FormSetting(cont.getRequest());
    boolean isTwoTier = fs.getBool("is_two_tier");
    // For two tier requests the path comes from projObjKey; otherwise the session's cached path is
    // used.
    ProjectPath pp = this.getProjectPathByProjectTier(cont, company, user, fs, isTwoTier,
        fs.getInt("projObjKey", -1));
    isTwoTier = pp.getProject().getProjBase().isNonSPTwoTier();
    // -1 is the missing marker, so a request without uda_set fails before any permission check.
    int udaSet = fs.getInt("uda_set", -1);
    if (udaSet == -1) {
      throw new InvalidParameterServerException("missing uda_set");
    }
    // Moving needs manage rights on the project path; without them the request fails with an
    // access violation.
    if (!pp.canManage()) {
      throw new AccessViolationServerException("user " + user.getUserKey() + " cannot move Task" + pp.getProjObjKey());
    }
    ProjectPath.cacheProjectPath(cont, session, pp);
    ValidationException ve = new ValidationException();
    try {
      // The ValidationException is thrown and caught within this method, so that a missing
      // selection goes through one forward-and-message branch.
      if (!fs.containsKey("taskmove")) {
        String label = null;
        // The label names the kind of item in the message. uda_set 103 uses wm.label.mars_issue.
        // Otherwise the project's task label is used, and when it is empty the key is
        // wm.label.task_level_<udaSet>; for example, uda_set 2 uses wm.label.task_level_2.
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
      // uda_set 0 returns to p_view_task0. Other sets return to p_view_task when isFromViewTask is
      // present, and to their menu tag when it is not. Validation messages are set after the
      // forward.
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
    // For uda_set 0 the task tree is built with the ids being moved passed in. Any other set uses
    // the document tree of the path.
    if (udaSet == 0) { // Task
      showTreeList = taskIF.showMoveTaskTreeList(company, pp, user,
          fs.getValue("taskmove"));
      cont.put("isTask", true);
    } else {
      showTreeList = _docIF.showMoveDocTreeList(pp, user);
      cont.put("moveUnDefaultUdaSetTask", "true");
    }
    // treeTargetTypeFilter narrows the full tree to the nodes that may receive this uda_set. The
    // template gets both lists, so it can show all nodes and enable only the valid ones.
    List enabledTargetList = this.taskIF.treeTargetTypeFilter(pp
        .getProject().getProjBase(), showTreeList, udaSet);
    cont.put("enabledTopics", enabledTargetList);
    cont.put("allTopics", showTreeList);
    cont.put("SelectedUdaSet", udaSet);
    TMWMUtil.setFormSetting(cont, fs);
    // Two tier requests are forwarded to the tree view p_view_tree_k, with the dialog id from
    // parentDialogId. Regular requests render pd_move.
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
    // Performs the move chosen on the picker page, then refreshes the caches and the session path.
    Company company = TMWMUtil.getCompany(cont);
    User user = TMWMUtil.getUser(cont);
    FormSetting fs = new FormSetting(cont.getRequest());
    boolean isTwoTier = fs.getBool("is_two_tier");
    // For two tier requests the path is built from parentObjKey.
    ProjectPath pp = this.getProjectPathByProjectTier(cont, company, user, fs, isTwoTier,
        fs.getInt("parentObjKey", -1));
    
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
      // The uda_set value picks the mover: 0 goes to taskIF.moveTask, 103 to the MarsIF mover and
      // 112 to workItemIF. Any other set goes to moveOtherUdaSetTasks.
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
      // The cached project is evicted after the move, so later reads see the new tree.
      projectIF.removeCachedProject(company.getCompanyKey(), proj.getProjObjKey());
      // For SP projects, moves with uda_set 0 also update SP task data, rerun the aggregation and
      // evict the cached object.
      if (pp.isSPProject() && udaSet == 0) {
        _spProjIF.moveSpTaskAndUpdateParentArchived(company, fs, proj.getProjObjKey(), pp.getProjVersion());
        final AggregateSPBia agSpBia = new AggregateSPBia(company.getCompanyKey(), pp.getProjObjKey(), pp.getProjVersion());
        agSpBia.aggregatedBiasAndCleanParentAfterUpdate(fs);
        this.objIF.removeCachedObject(company.getCompanyKey(), proj.getProjObjKey());
      }
      // When the company has the RM module and the project has resources enabled, moves with
      // uda_set 0 run the top-down copy of resource usage to the new subtask.
      if ((udaSet == 0) && company.hasRMModule()
          && proj.getProjBase().isProjResourceEnabled()) {
        //topDown
        TopDownResourceUsageLauncher launcher = new TopDownResourceUsageLauncher(company, proj);
        launcher.topDownCloneResourceUsageToNewSubTask();
      }
    } catch (ValidationException ve) {
      // A validation failure sends two tier callers JSON with isOK "N". Regular callers get the
      // picker page again through moveTasks, with the messages and form kept.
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
      _cat.warn("doMoveTasks()", e);
      throw new ServerException(e);
    }
    pp = ProjectPath.getCachedProjectPath(cont, session, true);
    objIF.removeCachedObject(company.getCompanyKey(), proj.getProjObjKey());
    // The session path is rebuilt from the project key after the caches are cleared, and stored
    // again so the next page reflects the move.
    pp = new ProjectPath(company, user, proj.getProjObjKey());
    ProjectPath.cacheProjectPath(cont, session, pp);
    TMWMUtil.setDoneMessage(cont, "msg.done.update_general");
    // After a task move where the path has a current task, the continue button opens that task
    // expanded. Otherwise it returns to the menu tag of the uda_set.
    if(udaSet == 0 && pp.getTask()!= null){
      TMWMUtil.setDoneButton(cont, 1,
          "button.continue", "p_view_task?directExpand=true", "objKey", pp.getTask().getTaskObjKey()+"");
    } else {
      TMWMUtil.setDoneButton(cont, 1,
          "button.continue", computeMenuTag(udaSet) , "", "");
    }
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
    // Two tier requests need a non-negative key and get a new path from it. Other requests read
    // the cached path with the same call that the handlers use directly.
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
   * Moves tasks using the session's cached path and always answers with JSON.
   */
  private void do2LMoveTasks(WebContext cont) throws ServerException,
  SkipTemplateException {
    Company company = TMWMUtil.getCompany(cont);
    User user = TMWMUtil.getUser(cont);
    FormSetting fs = new FormSetting(cont.getRequest());
    // -999 is the missing marker here, so any value actually sent, -1 included, is accepted.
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
      // taskIF.moveTask is called whatever the uda_set; only the SP and resource steps check for
      // uda_set 0.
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
      ve = v;
    } catch (Exception e) {
      _cat.warn("doMoveTasks()", e);
      throw new ServerException(e);
    }
    // The project cache is evicted again whatever the outcome, including after a validation
    // failure.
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
    // Two tier requests need a non-negative projObjKey. Their form setting is then replaced by
    // TMWMUtil.newFormSetting, so uda_set and taskmove are read from that object.
    if (isTwoTier) {
      int projObjKey = fs.getInt("projObjKey", -1);
      if (projObjKey < 0) {
        throw new InvalidParameterServerException("Project is not exist.");
      }
      fs = TMWMUtil.newFormSetting(cont);
      pp = new ProjectPath(company, user, projObjKey);
      isTwoTier = pp.getProject().getProjBase().isNonSPTwoTier();
    } else {
      pp = ProjectPath.getCachedProjectPath(cont, session, true);
    }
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
    // "taskmove" holds the selected ids separated by commas. The token list drives the empty check
    // and the SP budget and subproject archiving.
    List taskList = CtuUtil.makeTokens(fs.getValue("taskmove"), ",");
    try {
      if (taskList.isEmpty()) {
        String label = null;
        // Uses the project's task label for the uda_set, falling back to the
        // wm.label.task_level_<udaSet> resource key when that label is empty.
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
      // Two tier callers get JSON with isOK "N". Regular callers are forwarded to the menu tag,
      // and the messages are attached after the forward.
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
      // For SP projects with uda_set 0, the SP data is updated first and the cached project is
      // reset and re-read before aggregation. Then the SP budgets and subprojects tied to the same
      // task ids are archived.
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
      _cat.info("~accident~ UnExpect Exception happen in setTaskArchived() :", e);
      throw new ServerException(e);
    }
    // Two tier success returns isOK "Y" along with the still-empty validation object. The regular
    // path shows a done page.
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

}
