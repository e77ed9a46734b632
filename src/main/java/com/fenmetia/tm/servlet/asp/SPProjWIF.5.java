package com.fenmetia.tm.servlet.asp;

import com.fenmetia.framework.common.AccessViolationServerException;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.InvalidParameterServerException;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.servlet.SkipTemplateException;
import com.fenmetia.framework.servlet.VirtualSession;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.SPProjectBase;
import com.fenmetia.tm.data.SpManpowerRequirement;
import com.fenmetia.tm.data.SpPhaseReport;
import com.fenmetia.tm.data.SpSubproject;
import com.fenmetia.tm.data.SpWorkingProgress;
import com.fenmetia.tm.data.TaskBase;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.WorkPackage;
import com.fenmetia.tm.data.statistics.projPerformance.ProjPerformance;
import com.fenmetia.tm.server.GanttIF;
import com.fenmetia.tm.server.ProjectIF;
import com.fenmetia.tm.server.ProjectPath;
import com.fenmetia.tm.server.SPProjIF;
import com.fenmetia.tm.server.TopicIF;
import com.fenmetia.tm.servlet.TMWMUtil;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.webmacro.servlet.WebContext;

/**
 * Servlet actions for SP projects: quick editing and ordering of manpower requirements,
 * subprojects and working progress.
 */
@Controller
public class SPProjWIF {

  private final Logger _cat = LoggerFactory.getLogger(this.getClass());

  @Autowired
  private VirtualSession session;
  @Autowired
  private SPProjIF _spProjIF = null;
  @Autowired
  private ProjectIF projectIF = null;
  @Autowired
  private TopicIF topicIF = null;
  @Autowired
  private GanttIF ganttIF = null;

  /**
   * Enforces access for SP budget commands. The company must have the sci project module, whatever
   * the command. The list command also needs browse rights and the add commands need work rights.
   * Any other command passes on the module check alone.
   */
  private void blockiolation(WebContext cont) throws ServerException {
    Company company = TMWMUtil.getCompany(cont);
    User user = TMWMUtil.getUser(cont);
    String cmd = TMWMUtil.getProcessCommand(cont);
    FormSetting fs = TMWMUtil.getFormSetting(cont);
    // A FormSetting already stored in the context is reused. Otherwise one is built from the
    // request, so computeProjectPath always receives a non-null form.
    boolean forwardsFs = (fs != null);
    if (!forwardsFs) {
      fs = new FormSetting(cont.getRequest());
    }

    ProjectPath pp = projectIF.computeProjectPath(cont, session, fs, true);

    if (!(company.hasSciProjModule())) {
      throw new AccessViolationServerException("License has no sci module!");
    }

    if (cmd.equals("p_view_sp_budget_list")) {
      if (!(pp.canBrowse())) {
        throw new AccessViolationServerException("User(=" + user.getUserID() + ") cannot access project(="
          + pp.getProjObjKey() + ") via command(=" + cmd + ")");
      }
    } else if (cmd.equals("p_add_sp_budget") || cmd.equals("p_do_add_sp_budget")) {
      if (!(pp.canWork())) {
        throw new AccessViolationServerException("User(=" + user.getUserID() + ") cannot access project(="
          + pp.getProjObjKey() + ") via command(=" + cmd + ")");
      }
    }

  }

  /**
   * Prepares the quick edit page for the manpower requirements whose keys arrive comma-separated
   * in "taskmove". isIgnoreDefaultData is true when redisplaying after a failed submit, so the
   * user's input in fs is not overwritten by stored values.
   */
  public void quickEditProjSpManpowerRequirement(WebContext cont, FormSetting fs, boolean isIgnoreDefaultData)
    throws ServerException, SkipTemplateException {

    User user = TMWMUtil.getUser(cont);
    CtuResourceBundle rb = user.getResourceBundle();

    if (fs == null) {
      fs = new FormSetting(cont.getRequest());
    }

    ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);
    Project project = pp.getProject();

    ValidationException ve = new ValidationException();

    List<SpManpowerRequirement> selectedPointList =
      _spProjIF.getSpManpowerRequirementsByManpowerKeyList(CtuUtil.makeTokens(fs.getValue("taskmove"), ","), false);

    if (!isIgnoreDefaultData) {
      for (SpManpowerRequirement spMr : selectedPointList) {
        // Each record writes its fields with a suffix of its key, e.g. key 12 gives fields ending
        // in "_12", so many records share one form.
        spMr.toFormSetting(fs, String.format("_%s", spMr.getManpowerKey()));
      }
    }

    cont.put("selectedPointList", selectedPointList);
    cont.put("ViewProject", project);

    if ((selectedPointList == null) || (selectedPointList.size() == 0)) {
      ve.addMessage(String.format("%s %s!", rb.getString("msg.validation.at_least_select_one"), rb.getString("wm.label.sp_mr")));
    }

    // With nothing selected, the list page is shown with the message instead of the edit page.
    if (ve.hasMessage()) {
      viewProjSpManpowerRequirementList(cont, fs);
      TMWMUtil.setValidationMessages(cont, ve.getMessages());
      return;
    }

    TMWMUtil.setFormSetting(cont, fs);

    TMWMUtil.setDisplay(cont, null, "p_view_sp_mr_list", "p_quick_edit_sp_mr");
  }

  /**
   * Saves all edited requirements from one request. On a validation failure the edit page is
   * rebuilt from the submitted form with isIgnoreDefaultData set, so the entered values stay.
   * Other server errors are logged and rethrown.
   */
  public void doQuickEditProjSpManpowerRequirement(WebContext cont)
    throws ServerException, SkipTemplateException {

    Company company = TMWMUtil.getCompany(cont);
    User user = TMWMUtil.getUser(cont);
    CtuResourceBundle rb = user.getResourceBundle();
    FormSetting fs = new FormSetting(cont.getRequest());
    ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);
    Project project = pp.getProject();
    int projVersion = pp.getProjVersion();
    String menuTag = "p_view_sp_mr_list";
    List<String> extraDoneMessageList = new ArrayList<String>();

    try {
      // Splits the request form into one FormSetting per record. Notes added to
      // extraDoneMessageList are appended to the done message.
      List<FormSetting> allFsList = _spProjIF.separateBatchUpdateSpManpowerRequirementFormSetting(company, user, fs, project.getProjBase(), projVersion, extraDoneMessageList);

      _spProjIF.batchUpdateSpManpowerRequirement(company, user, allFsList);
    } catch (ValidationException ve) {
      quickEditProjSpManpowerRequirement(cont, fs, true);
      TMWMUtil.setValidationMessages(cont, ve.getMessages());
      TMWMUtil.setFormSetting(cont, fs);
      return;
    } catch (ServerException se) {
      _cat.warn("Do Quick Edit Proj Sp Manpower Requirement failed!", se);
      throw se;
    }

    TMWMUtil.setDoneMessage(cont, _spProjIF.makeExtraDoneMessage(rb.getString("msg.done.edit_sp_mr"), extraDoneMessageList));
    TMWMUtil.setDoneButton(cont, 1, "button.continue", menuTag, null, null);
    TMWMUtil.setDisplay(cont, null, menuTag, null);
  }

  public void quickEditProjSpSubproj(WebContext cont, FormSetting fs, boolean isIgnoreDefaultData)
    throws ServerException, SkipTemplateException {

    User user = TMWMUtil.getUser(cont);

    CtuResourceBundle rb = user.getResourceBundle();

    if (fs == null) {
      fs = new FormSetting(cont.getRequest());
    }

    ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);
    Project project = pp.getProject();
    int projVersion = pp.getProjVersion();

    ValidationException ve = new ValidationException();

    List<SpSubproject> selectedPointList =
      _spProjIF.getSpSubprojsBySubprojectKeyList(CtuUtil.makeTokens(fs.getValue("taskmove"), ","), false);

    if (!isIgnoreDefaultData) {
      for (SpSubproject spSubproj : selectedPointList) {
        spSubproj.toFormSetting(fs, String.format("_%s", spSubproj.getSubprojectKey()));
      }
    }

    // The subproject edit page also needs the project's labor budget tasks for the path version.
    List<TaskBase> laborBudgetTaskList = _spProjIF.getAllLaborBudgetTask(project, projVersion);

    cont.put("selectedPointList", selectedPointList);
    cont.put("ViewProject", project);
    cont.put("laborBudgetTaskList", laborBudgetTaskList);

    if ((selectedPointList == null) || (selectedPointList.size() == 0)) {
      ve.addMessage(String.format("%s %s!", rb.getString("msg.validation.at_least_select_one"), rb.getString("wm.label.sp_subproj")));
    }

    if (ve.hasMessage()) {
      viewProjSpSubprojList(cont, fs);
      TMWMUtil.setValidationMessages(cont, ve.getMessages());
      return;
    }

    TMWMUtil.setFormSetting(cont, fs);

    TMWMUtil.setDisplay(cont, null, "p_view_sp_subproj_list", "p_quick_edit_sp_subproj");
  }

  /**
   * Same flow as the manpower requirement save. The done message here is passed as a resource key.
   */
  public void doQuickEditProjSpSubproj(WebContext cont)
    throws ServerException, SkipTemplateException {

    Company company = TMWMUtil.getCompany(cont);
    User user = TMWMUtil.getUser(cont);
    FormSetting fs = new FormSetting(cont.getRequest());
    ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);
    Project project = pp.getProject();
    int projVersion = pp.getProjVersion();

    String menuTag = "p_view_sp_subproj_list";

    try {
      List<FormSetting> allFsList = _spProjIF.separateBatchUpdateSpSubprojFormSetting(user, fs);
      _spProjIF.batchUpdateSpSubproj(company, user, project, projVersion, allFsList);
    } catch (ValidationException ve) {
      quickEditProjSpSubproj(cont, fs, true);
      TMWMUtil.setValidationMessages(cont, ve.getMessages());
      TMWMUtil.setFormSetting(cont, fs);
      return;
    } catch (ServerException se) {
      _cat.warn("Do Quick Edit Proj Sp Subproj failed!", se);
      throw se;
    }

    TMWMUtil.setDoneMessage(cont, "msg.done.edit_sp_subproj");
    TMWMUtil.setDoneButton(cont, 1, "button.continue", menuTag, null, null);
    TMWMUtil.setDisplay(cont, null, menuTag, null);
  }

  /**
   * Builds the quick edit page for working progress under one phase report. Invalid report
   * parameters throw rather than returning to a list.
   */
  public void quickEditProjSpWorkingProgress(WebContext cont, FormSetting fs, boolean isIgnoreDefaultData)
    throws ServerException, SkipTemplateException {

    Company company = TMWMUtil.getCompany(cont);
    User user = TMWMUtil.getUser(cont);

    CtuResourceBundle rb = user.getResourceBundle();

    if (fs == null) {
      fs = new FormSetting(cont.getRequest());
    }

    ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);
    Project project = pp.getProject();

    // The report must belong to the latest formal SP version and be editable. A missing reportKey
    // is read as -1.
    SPProjectBase latestFormalSpProjBase = _spProjIF.getLatestFormalSpProjBase(company, project.getProjBase());
    int reportKey = fs.getInt("reportKey", -1);
    SpPhaseReport spPhaseReport = _spProjIF.getSpPhaseReport(latestFormalSpProjBase, reportKey);
    if ((spPhaseReport == null) || !(spPhaseReport.isEditable())) {
      throw new InvalidParameterServerException("invalid reportKey! " + reportKey);
    }
    // The page shows the report's project at the report's current version, not the project on the
    // path. That project must also be an SP project.
    Project spPhaseReportProj = projectIF.getProject(company, spPhaseReport.getProjObjKey(),
      spPhaseReport.getCurrentVersion());
    if ((spPhaseReportProj == null) || !(spPhaseReportProj.getProjBase().isSPProject())) {
      throw new InvalidParameterServerException("invalid reportKey! " + reportKey);
    }

    ValidationException ve = new ValidationException();

    String menuTag = "p_view_sp_wp_phasereport_list";

    Map<Integer, WorkPackage> allSpecWorkPackageMap =
      topicIF.getWorkPackageMapByObjKey(topicIF.getAllSpecWorkPackage(spPhaseReportProj, user, false, false, false, true));
    Map<Integer, String> allSeqNoMap = _spProjIF.getAllOfficialSeqNoMap(spPhaseReportProj, rb);

    Map<Integer, SpWorkingProgress> spWpObjKeyMap = _spProjIF.getSpWorkingProgressMapByObjKey(_spProjIF.
      getAllSpWorkingProgressByReportKey(spPhaseReportProj.getProjObjKey(), spPhaseReport.getReportKey()));

    Map<Integer, List<WorkPackage>> level2SpWpDescendingChainObjKeyMap =
      topicIF.getWorkPackageDescendingChainMapByObjKey(spPhaseReportProj, user, false, 2, false, false, false, true);

    List<WorkPackage> selectedPointList = new ArrayList<WorkPackage>();

    // Tokens are parsed one by one, and any failure is logged and skipped, so one bad token does
    // not stop the rest. Keys that match no spec work package are dropped without a message.
    for (Object selectedKey : CtuUtil.makeTokens(fs.getValue("taskmove"), ",")) {
      try {
        WorkPackage selectedWp = allSpecWorkPackageMap.get(Integer.parseInt((String) selectedKey));
        if (selectedWp == null) {
          continue;
        }
        selectedPointList.add(selectedWp);

        if (!isIgnoreDefaultData) {
          // Progress is looked up by work package key, but its form fields are suffixed with the
          // progress record's own obj key.
          SpWorkingProgress spWp = spWpObjKeyMap.get(selectedWp.getWorkPackageKey());
          if (spWp != null) {
            spWp.toFormSetting(fs, String.format("_%s", spWp.getObjKey()));
          }
        }

        // The level-2 descendants of a selected work package are appended right after it, so the
        // list keeps each parent followed by its chain.
        List<WorkPackage> childWpDescendingChainList = null;
        if ((childWpDescendingChainList = level2SpWpDescendingChainObjKeyMap.get(selectedWp.getWorkPackageKey())) != null) {
          for (WorkPackage childWp : childWpDescendingChainList) {
            selectedPointList.add(childWp);

            if (!isIgnoreDefaultData) {
              SpWorkingProgress childSpWp = spWpObjKeyMap.get(childWp.getWorkPackageKey());
              if (childSpWp != null) {
                childSpWp.toFormSetting(fs, String.format("_%s", childSpWp.getObjKey()));
              }
            }
          }
        }
      } catch (Exception e) {
        _cat.warn("Quick Edit Proj Sp Working Progress failed!", e);
      }
    }

    cont.put("ViewProject", spPhaseReportProj);
    cont.put("allSeqNoMap", allSeqNoMap);
    cont.put("selectedPointList", selectedPointList);

    // No null check is needed because the list is built locally.
    if (selectedPointList.size() == 0) {
      ve.addMessage(String.format("%s %s!", rb.getString("msg.validation.at_least_select_one"), rb.getString("wm.label.sp_wp")));
    }

    if (ve.hasMessage()) {
      viewProjSpWorkingProgressPhaseReport(cont, fs);
      TMWMUtil.setValidationMessages(cont, ve.getMessages());
      return;
    }

    TMWMUtil.setFormSetting(cont, fs);

    TMWMUtil.setDisplay(cont, null, menuTag, "p_quick_edit_sp_wp");
  }

  public void doQuickEditProjSpWorkingProgress(WebContext cont)
    throws ServerException, SkipTemplateException {

    Company company = TMWMUtil.getCompany(cont);
    User user = TMWMUtil.getUser(cont);
    FormSetting fs = new FormSetting(cont.getRequest());
    ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);
    Project project = pp.getProject();
    // The path project must be an SP project. Its latest version is loaded and its base is cast to
    // SPProjectBase.
    if (!(project.getProjBase().isSPProject())) {
      throw new InvalidParameterServerException("invalid projObjKey! " + project.getProjObjKey());
    }
    Project latestFormalSpProj = projectIF.getProject(company, project.getProjObjKey(),
      project.getProjBase().getLatestVersion());
    SPProjectBase latestFormalSpProjBase = (SPProjectBase) (latestFormalSpProj.getProjBase());

    int reportKey = fs.getInt("reportKey", -1);
    SpPhaseReport spPhaseReport = _spProjIF.getSpPhaseReport(latestFormalSpProjBase, reportKey);
    if ((spPhaseReport == null) || !(spPhaseReport.isEditable())) {
      throw new InvalidParameterServerException("invalid reportKey! " + reportKey);
    }
    Project spPhaseReportProj = projectIF.getProject(company, spPhaseReport.getProjObjKey(),
      spPhaseReport.getCurrentVersion());

    String menuTag = "p_view_sp_wp_phasereport_list";
    // The done button returns to the same report, e.g. reportKey 7 gives
    // "p_view_sp_wp_phasereport?reportKey=7".
    String doneCmd = "p_view_sp_wp_phasereport?reportKey=" + reportKey;

    try {
      List<FormSetting> allFsList = _spProjIF.separateBatchUpdateSpWorkingProgressFormSetting(user, fs);

      Collection<Integer> resultWpKeyList = _spProjIF.batchUpdateSpWorkingProgress(company, user,
        spPhaseReportProj, allFsList, spPhaseReport);

      // Only formal reports feed back into the project. Schedule and percent completion are reset
      // for the updated work packages first, then performance is refreshed from cleared caches,
      // then task schedules are aggregated.
      if (spPhaseReport.isFormal()) {

        _spProjIF.resetSpWorkingProgressScheduleAndPercentCompletion(company, user,
          latestFormalSpProj, resultWpKeyList);
        ProjPerformance.refreshProjPerformanceButClearCachedDataFirst(company, latestFormalSpProj.getProjObjKey());

        ganttIF.aggregateTaskScheduleInfo(company, latestFormalSpProj.getProjBase());
      }
      // Both caches are dropped for formal and non-formal reports alike, so later reads reload the
      // project.
      projectIF.removeCachedProject(company.getCompanyKey(), latestFormalSpProj.getProjObjKey());
      pp.resetCachedProject(cont, session);
    } catch (ValidationException ve) {
      quickEditProjSpWorkingProgress(cont, fs, true);
      TMWMUtil.setValidationMessages(cont, ve.getMessages());
      TMWMUtil.setFormSetting(cont, fs);
      return;
    } catch (ServerException se) {
      _cat.warn("Do Quick Edit Proj Sp Working Progress failed!", se);
      throw se;
    }

    TMWMUtil.setDoneMessage(cont, "msg.done.edit_sp_wp");
    TMWMUtil.setDoneButton(cont, 1, "button.continue", doneCmd, null, null);
    TMWMUtil.setDisplay(cont, null, menuTag, null);
  }

  /**
   * Loads every manpower requirement under the path's object at the path version for reordering.
   * An empty result sends the user to the list with a message passed as a resource key, not as
   * formatted text.
   */
  public void defineProjSpManpowerRequirementOrder(WebContext cont, FormSetting fs, boolean isIgnoreDefaultData)
    throws ServerException, SkipTemplateException {

    if (fs == null) {
      fs = new FormSetting(cont.getRequest());
    }

    ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);
    Project project = pp.getProject();
    int selectedPoint = pp.getObjKey();
    int projVersion = pp.getProjVersion();

    ValidationException ve = new ValidationException();

    List<SpManpowerRequirement> selectedPointList =
      _spProjIF.getAllSpManpowerRequirementByParentKey(project.getProjObjKey(), selectedPoint, projVersion, true);

    cont.put("selectedPointList", selectedPointList);
    cont.put("ViewProject", project);

    if ((selectedPointList == null) || (selectedPointList.size() == 0)) {
      ve.addMessage("msg.validation.at_least_define_order_sp_mr");
    } else if (!isIgnoreDefaultData) {
      for (SpManpowerRequirement spMr : selectedPointList) {
        spMr.toFormSetting(fs, String.format("_%s", spMr.getManpowerKey()));
      }
    }

    if (ve.hasMessage()) {
      viewProjSpManpowerRequirementList(cont, fs);
      TMWMUtil.setValidationMessages(cont, ve.getMessages());
      return;
    }

    TMWMUtil.setFormSetting(cont, fs);

    TMWMUtil.setDisplay(cont, null, "p_view_sp_mr_list", "p_define_sp_mr_order");
  }

  public void doDefineProjSpManpowerRequirementOrder(WebContext cont)
    throws ServerException, SkipTemplateException {

    User user = TMWMUtil.getUser(cont);
    FormSetting fs = new FormSetting(cont.getRequest());
    // Only the call's effects matter; the returned path is not used.
    ProjectPath.getCachedProjectPath(cont, session, true);

    String menuTag = "p_view_sp_mr_list";

    try {
      // The new sequence is read entirely from the request form.
      _spProjIF.defineSpManpowerRequirementSequence(user, fs);
    } catch (ValidationException ve) {
      defineProjSpManpowerRequirementOrder(cont, fs, true);
      TMWMUtil.setValidationMessages(cont, ve.getMessages());
      TMWMUtil.setFormSetting(cont, fs);
      return;
    } catch (ServerException se) {
      _cat.warn("Do Define Proj Sp Manpower Requirement Order failed!", se);
      throw se;
    }

    TMWMUtil.setDoneMessage(cont, "msg.done.update_general");
    TMWMUtil.setDoneButton(cont, 1, "button.continue", menuTag, null, null);
    TMWMUtil.setDisplay(cont, null, menuTag, null);
  }

  /**
   * Same flow as the manpower requirement ordering, applied to subprojects keyed by subproject
   * key.
   */
  public void defineProjSpSubprojOrder(WebContext cont, FormSetting fs, boolean isIgnoreDefaultData)
    throws ServerException, SkipTemplateException {

    if (fs == null) {
      fs = new FormSetting(cont.getRequest());
    }

    ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);
    Project project = pp.getProject();
    int selectedPoint = pp.getObjKey();
    int projVersion = pp.getProjVersion();

    ValidationException ve = new ValidationException();

    List<SpSubproject> selectedPointList =
      _spProjIF.getAllSpSubprojByParentKey(project.getProjObjKey(), selectedPoint, projVersion, true);

    cont.put("selectedPointList", selectedPointList);
    cont.put("ViewProject", project);

    if ((selectedPointList == null) || (selectedPointList.size() == 0)) {
      ve.addMessage("msg.validation.at_least_define_order_sp_subproj");
    } else if (!isIgnoreDefaultData) {
      for (SpSubproject spSubproj : selectedPointList) {
        spSubproj.toFormSetting(fs, String.format("_%s", spSubproj.getSubprojectKey()));
      }
    }

    if (ve.hasMessage()) {
      viewProjSpSubprojList(cont, fs);
      TMWMUtil.setValidationMessages(cont, ve.getMessages());
      return;
    }

    TMWMUtil.setFormSetting(cont, fs);

    TMWMUtil.setDisplay(cont, null, "p_view_sp_subproj_list", "p_define_sp_subproj_order");
  }

  public void doDefineProjSpSubprojOrder(WebContext cont)
    throws ServerException, SkipTemplateException {

    User user = TMWMUtil.getUser(cont);
    FormSetting fs = new FormSetting(cont.getRequest());
    ProjectPath.getCachedProjectPath(cont, session, true);

    String menuTag = "p_view_sp_subproj_list";

    try {
      _spProjIF.defineSpSubprojSequence(user, fs);
    } catch (ValidationException ve) {
      defineProjSpSubprojOrder(cont, fs, true);
      TMWMUtil.setValidationMessages(cont, ve.getMessages());
      TMWMUtil.setFormSetting(cont, fs);
      return;
    } catch (ServerException se) {
      _cat.warn("Do Define Proj Sp Subproj Order failed!", se);
      throw se;
    }

    TMWMUtil.setDoneMessage(cont, "msg.done.update_general");
    TMWMUtil.setDoneButton(cont, 1, "button.continue", menuTag, null, null);
    TMWMUtil.setDisplay(cont, null, menuTag, null);
  }

}
