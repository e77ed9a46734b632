/*
 * Builds the data and charts behind a project's dashboard pages: the report list, issue
 * statistics, task and document statistics, milestone trends, and human-resource time and cost
 * reports. At startup it registers request names with the ASP dispatch manager. The page handlers
 * resolve the project from the request form or the cached project path, fetch data through the
 * injected service interfaces, put the results into the WebContext and choose a template with
 * TMWMUtil.setDisplay. Charts are not drawn during the page request. They are stored in the
 * VirtualSession under domain-scoped keys, and separate image requests read them back and stream
 * them as PNG. So a page request must run before its matching image request in the same session,
 * and a later page overwrites the chart stored under the same key.
 */
package com.fenmetia.tm.servlet.asp;

import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.InvalidParameterServerException;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.servlet.ProcessRequest;
import com.fenmetia.framework.servlet.RequestDispatchManager;
import com.fenmetia.framework.servlet.SkipTemplateException;
import com.fenmetia.framework.servlet.VirtualSession;
import com.fenmetia.tm.app.AppConstants;
import com.fenmetia.tm.app.Application;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.CustomizedReport;
import com.fenmetia.tm.data.Doc;
import com.fenmetia.tm.data.Domain;
import com.fenmetia.tm.data.Folder;
import com.fenmetia.tm.data.HRBSRoot;
import com.fenmetia.tm.data.Issue;
import com.fenmetia.tm.data.IssuePriority;
import com.fenmetia.tm.data.IssueStateStatisticsReport;
import com.fenmetia.tm.data.IssueType;
import com.fenmetia.tm.data.MilestoneHistory;
import com.fenmetia.tm.data.OBSRoot;
import com.fenmetia.tm.data.ObjectCountByState;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.ProjectBase;
import com.fenmetia.tm.data.ResourceReport;
import com.fenmetia.tm.data.ResourceUsage;
import com.fenmetia.tm.data.SharedReport;
import com.fenmetia.tm.data.TaskBase;
import com.fenmetia.tm.data.TaskStatistics;
import com.fenmetia.tm.data.TimeReport;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.UserBrief;
import com.fenmetia.tm.data.UserProjRole;
import com.fenmetia.tm.data.WorkPackage;
import com.fenmetia.tm.server.BasicValidation;
import com.fenmetia.tm.server.CalendarIF;
import com.fenmetia.tm.server.DocIF;
import com.fenmetia.tm.server.FolderIF;
import com.fenmetia.tm.server.MarsIF;
import com.fenmetia.tm.server.ProjectDashboardIF;
import com.fenmetia.tm.server.ProjectIF;
import com.fenmetia.tm.server.ProjectPath;
import com.fenmetia.tm.server.ResourceChart;
import com.fenmetia.tm.server.ResourceIF;
import com.fenmetia.tm.server.ResourceReportIF;
import com.fenmetia.tm.server.SharedReportIF;
import com.fenmetia.tm.server.StatisticsIF;
import com.fenmetia.tm.server.TaskIF;
import com.fenmetia.tm.server.TaskReportIF;
import com.fenmetia.tm.server.TopicIF;
import com.fenmetia.tm.server.UserIF;
import com.fenmetia.tm.server.calendar.WorkMonthCalculator;
import com.fenmetia.tm.server.report.ProjectDashBoardHumanResourceReportBuilder;
import com.fenmetia.tm.server.report.ProjectResourceUsageReport;
import com.fenmetia.tm.server.report.ProjectWorkHourStatisticsReport;
import com.fenmetia.tm.servlet.TMWMUtil;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.awt.Font;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.PostConstruct;

import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;
import org.jfree.data.category.DefaultCategoryDataset;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Controller;
import org.webmacro.servlet.WebContext;

/** 
 *	專案主控版用 web interface
 */
@Controller
public class ProjectDashboardWIF {

  private static final Logger _cat = LoggerFactory.getLogger(ProjectDashboardWIF.class);

  @Autowired
  private Application app;

  /**
   * Holds charts, query results and selections between requests. Values are stored per domain id,
   * and the image handlers read back charts that the page handlers stored here.
   */
  @Autowired
  private VirtualSession session;

  /**
   * The dispatch manager that registerRequests fills with request names. The query handlers also
   * use it to forward back to their plain page when validation fails.
   */
  @Autowired
  @Qualifier("ASP")
  private RequestDispatchManager rm;

  @Autowired
  private ProjectIF _projectIF = null;
  @Autowired
  private ResourceIF _resourceIF = null;
  @Autowired
  private TaskReportIF _taskReportIF = null;
  @Autowired
  private ResourceReportIF resourceReportIF = null;
  @Autowired
  private StatisticsIF _statisticsIF = null;
  @Autowired
  private TopicIF _topicIF = null; 
  @Autowired
  private TaskIF _taskIF = null;
  @Autowired
  private MarsIF marsIF = null;
  @Autowired
  private ProjectDashboardIF _projectDashboardIF = null;
  @Autowired
  private CalendarIF calendarIF;
  @Autowired
  private DocIF docIF;
  @Autowired
  private FolderIF _folderIF = null;
  @Autowired
  private SharedReportIF sharedReportIF = null;
  @Autowired
  private UserIF userIF = null;
  /**
   * Four plain sizes (11, 12, 14 and 18 point) derived from the application's UMing TrueType font.
   */
  public static final Font DEFAULT_FONT_UMING_SMALL = AppConstants.FONT_TRUETYPE_UMING.deriveFont(Font.PLAIN, 11);
  public static final Font DEFAULT_FONT_UMING_MEDIUM = AppConstants.FONT_TRUETYPE_UMING.deriveFont(Font.PLAIN, 12);
  public static final Font DEFAULT_FONT_UMING_BIG = AppConstants.FONT_TRUETYPE_UMING.deriveFont(Font.PLAIN, 14);
  public static final Font DEFAULT_FONT_UMING_LARGE = AppConstants.FONT_TRUETYPE_UMING.deriveFont(Font.PLAIN, 18);
  /**
   * Applied to the title of each stacked bar chart that the issue statistics pages build.
   */
  private static final Font DEFAULT_TITLE_LABEL_FONT = DEFAULT_FONT_UMING_BIG;


  public ProjectDashboardWIF() {
  }

  /**
   * Runs after injection, so rm is already set. It maps each request name to an anonymous handler
   * that delegates to a private method. Handlers that receive a null FormSetting build a new one
   * from the HTTP request, and the issue handlers pass true for doQuery only on their "_query"
   * names, which turns on date-range validation first.
   */
  @PostConstruct
  private void registerRequests() {
    rm.registerProcessRequest("p_dashboard_view_report_list", new ProcessRequest() {
      public void toProcess(WebContext cont) throws ServerException, SkipTemplateException {
        viewProjectDashboardReportList(cont);
      }
    });

    rm.registerProcessRequest("p_dashboard_view_report", new ProcessRequest() {
      public void toProcess(WebContext cont) throws ServerException, SkipTemplateException {
        viewProjectDashboardReport(cont);
      }
    });

    // Shares its handler with p_dashboard_view_report.
    rm.registerProcessRequest("p_dashboard_view_scurve", new ProcessRequest() {
      public void toProcess(WebContext cont) throws ServerException, SkipTemplateException {
        viewProjectDashboardReport(cont);
      }
    });

    rm.registerProcessRequest("show_proj_dashboard_tasks_statistics_report", new ProcessRequest() {
      public void toProcess(WebContext cont) throws ServerException, SkipTemplateException {
        viewProjectDashboardTasksStatisticsReport(cont);
      }
    });

    rm.registerProcessRequest("p_view_proj_dashboard_tasks_statistics", new ProcessRequest() {
      public void toProcess(WebContext cont) throws ServerException, SkipTemplateException {
        viewProjectDashboardTasksStatistics(cont);
      }
    });

    rm.registerProcessRequest("p_dashboard_view_doc_statistics", new ProcessRequest() {
      public void toProcess(WebContext cont) throws ServerException, SkipTemplateException {
        viewProjectDashboardDocStatisticsReport(cont);
      }
    });

    rm.registerProcessRequest("p_dashboard_view_cash_flow_by_month", new ProcessRequest() {
      public void toProcess(WebContext cont) throws ServerException, SkipTemplateException {
      }
    });

    rm.registerProcessRequest("p_dashboard_view_cash_flow_statistics", new ProcessRequest() {
      public void toProcess(WebContext cont) throws ServerException, SkipTemplateException {
      }
    });

    // Opens the time report with default settings. Because applyfs is null, the handler pre-fills
    // the member list with every user who has usage or time reports in the project.
    rm.registerProcessRequest("p_dashboard_view_hr_time", new ProcessRequest() {
      public void toProcess(WebContext cont) throws ServerException, SkipTemplateException {
        displayProjectDashBoardHumanResourceTime(cont, null);
      }
    });

    rm.registerProcessRequest("p_dashboard_view_hr_cost", new ProcessRequest() {
      public void toProcess(WebContext cont) throws ServerException, SkipTemplateException {
        displayProjectDashBoardHumanResourceCost(cont, null);
      }
    });

    rm.registerProcessRequest("p_dashboard_view_hr_time_by_role_category", new ProcessRequest() {
      public void toProcess(WebContext cont) throws ServerException, SkipTemplateException {
        displayProjectDashBoardHumanResourceTimeByResource(cont, null);
      }
    });
    
    // Drives the select, query and delete steps of the member picker. The state is held in the
    // session between requests.
    rm.registerProcessRequest("p_dashboard_view_hr_time_select", new ProcessRequest() {
      public void toProcess(WebContext cont) throws ServerException, SkipTemplateException {
        searchHumanResourceSelect(cont);
      }
    });

    rm.registerProcessRequest("p_dashboard_view_hr_time_show", new ProcessRequest() {
      public void toProcess(WebContext cont) throws ServerException, SkipTemplateException {
        showProjectDashBoardHumanResourceTimeReport(cont, null);
      }
    });

    rm.registerProcessRequest("p_dashboard_view_hr_cost_show", new ProcessRequest() {
      public void toProcess(WebContext cont) throws ServerException, SkipTemplateException {
        showProjectDashBoardHumanResourceCostReport(cont, null);
      }
    });

    rm.registerProcessRequest("p_dashboard_view_hr_time_by_role_category_show", new ProcessRequest() {
      public void toProcess(WebContext cont) throws ServerException, SkipTemplateException {
        showProjectDashBoardHumanResourceTimeReportByResource(cont, null);
      }
    });

    rm.registerProcessRequest("rr_dashboard_chart_resource_select", new ProcessRequest() {
      public void toProcess(WebContext cont) throws ServerException, SkipTemplateException {
        rmDashBoardResourceSelect(cont);
      }
    });

    rm.registerProcessRequest("p_dashboard_issue_statistics_by_priority_level", new ProcessRequest() {
      public void toProcess(WebContext cont) throws ServerException, SkipTemplateException {
        displayProjectDashBoardIssuesByPriorityLevel(cont, null, false);
      }
    });

    // Same page as the one above, but the date ranges in the form are validated before the report
    // is built.
    rm.registerProcessRequest("p_dashboard_issue_statistics_priority_level_query", new ProcessRequest() {
      public void toProcess(WebContext cont) throws ServerException, SkipTemplateException {
        displayProjectDashBoardIssuesByPriorityLevel(cont, null, true);
      }
    });

    rm.registerProcessRequest("p_dashboard_issue_statistics_by_depart", new ProcessRequest() {
      public void toProcess(WebContext cont) throws ServerException, SkipTemplateException {
        viewProjectDashboardIssueByDepart(cont, null, false);
      }
    });

    rm.registerProcessRequest("p_dashboard_issue_statistics_depart_query", new ProcessRequest() {
      public void toProcess(WebContext cont) throws ServerException, SkipTemplateException {
        viewProjectDashboardIssueByDepart(cont, null, true);
      }
    });

    rm.registerProcessRequest("p_dashboard_issue_statistics_by_phase", new ProcessRequest() {
      public void toProcess(WebContext cont) throws ServerException, SkipTemplateException {
        viewProjectDashboardIssueByPhase(cont, null, false);
      }
    });

    rm.registerProcessRequest("p_dashboard_issue_statistics_phase_query", new ProcessRequest() {
      public void toProcess(WebContext cont) throws ServerException, SkipTemplateException {
        viewProjectDashboardIssueByPhase(cont, null, true);
      }
    });

    rm.registerProcessRequest("p_dashboard_issue_statistics_by_status", new ProcessRequest() {
      public void toProcess(WebContext cont) throws ServerException, SkipTemplateException {
        viewProjectDashboardIssueByStatus(cont, null, false);
      }
    });

    rm.registerProcessRequest("p_dashboard_issue_statistics_status_query", new ProcessRequest() {
      public void toProcess(WebContext cont) throws ServerException, SkipTemplateException {
        viewProjectDashboardIssueByStatus(cont, null, true);
      }
    });

    // Streams one of the pie charts that the priority-level page stored under "issueChartsMap".
    // The issue_set parameter chooses which one.
    rm.registerProcessRequest("rr_dashboard_issue_pie_chart", new ProcessRequest() {
      public void toProcess(WebContext cont) throws ServerException, SkipTemplateException {
        displayProjectIssuesPieChart(cont);
      }
    });

    // Streams the bar chart that setSessionChart stored for the current user. The "kind" request
    // parameter selects the time chart (1) or the cost chart (2).
    rm.registerProcessRequest("rr_dashboard_issue_bar_chart", new ProcessRequest() {
      public void toProcess(WebContext cont) throws ServerException, SkipTemplateException {
        displayProjectDashboardHRBarChart(cont);
      }
    });

    // Streams the stacked bar chart that the last department, phase or status page stored for this
    // session.
    rm.registerProcessRequest("rr_dashboard_issue_stacked_bar_chart", new ProcessRequest() {
      public void toProcess(WebContext cont) throws ServerException, SkipTemplateException {
        displayProjectIssuesStackedBarChart(cont);
      }
    });

    // Streams the chart that the milestone trend page stored under "mileStoneXYLineChart".
    rm.registerProcessRequest("rr_dashboard_miletone_xyline_chart", new ProcessRequest() {
      public void toProcess(WebContext cont) throws ServerException, SkipTemplateException {
        displayProjectMileStoneXYLineChart(cont);
      }
    });

    rm.registerProcessRequest("p_dashboard_view_milestone_trend_analysis", new ProcessRequest() {
      public void toProcess(WebContext cont) throws ServerException, SkipTemplateException {
        viewProjectDashboardMilestoneTrendanalysis(cont, null);
      }
    });


    // Streams the task pie chart stored by the task statistics report.
    rm.registerProcessRequest("rr_dashboard_task_pie_chart", new ProcessRequest() {
      public void toProcess(WebContext cont) throws ServerException, SkipTemplateException {
        displayProjectTaskPieChart(cont);
      }
    });

    // Streams the document pie chart stored by the document statistics report.
    rm.registerProcessRequest("rr_dashboard_doc_pie_chart", new ProcessRequest() {
      public void toProcess(WebContext cont) throws ServerException, SkipTemplateException {
        displayProjectDocPieChart(cont);
      }
    });

  }

  /**
   * Prepares the menu of dashboard reports and the flags that decide which entries the template
   * shows.
   */
  private void viewProjectDashboardReportList(WebContext cont) throws ServerException {

    ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);
    Project project = pp.getProject();
    Company company = TMWMUtil.getCompany(cont);
    User user = TMWMUtil.getUser(cont);
    ProjectBase projBase = pp.getProject().getProjBase();
    // Time-related entries need both company-level time management and a project with its Gantt
    // feature enabled.
    boolean showTimeMgtFlag = ( company.isTimeMgtSupported() && projBase.isGanttEnabled() );

    boolean showMarsFlag = false;
    boolean showResourceFlag = false;
    //計算權限
    UserProjRole upr = _projectIF.computeUserProjRole( project, user);
    // Resource and issue-management entries appear only to users who can manage the project or who
    // supervise the project owner. Each entry also needs its own module or project setting.
    if( (upr.canManage() || user.isSuperVisorOf(projBase.getProjOwnerKey()) )){
      if( company.hasRMModule()  && projBase.isProjResourceEnabled() ) showResourceFlag = true;
      if( projBase.isMarsEnabled() ) showMarsFlag = true;
    }

    List<CustomizedReport> customizedReports = new ArrayList<CustomizedReport>();
    // Loading is skipped unless the project asks for it, and the template then receives an empty
    // list instead of null.
    if (projBase.needsToLoadCustomizedRpt()) {
      customizedReports =_taskReportIF.loadProjCustomizedReports(company.getCompanyKey(), user.getUserKey(), pp.getProjObjKey());
    }
    cont.put("customizedReportList", customizedReports);
    cont.put("project", project);
    cont.put("company", company);
    cont.put("showResourceFlag", showResourceFlag);
    cont.put("showMarsFlag", showMarsFlag);
    cont.put("showTimeMgtFlag", showTimeMgtFlag);
    TMWMUtil.setDisplay(cont, null,  "p_dashboard_view_report_list", "p_dashboard_view_report_list");
  }

  //顯示專案議題優先等級統計報表
  private void displayProjectDashBoardIssuesByPriorityLevel(WebContext cont, FormSetting applyfs, boolean doQuery) throws ServerException, SkipTemplateException {

    // Builds the issue statistics page grouped by priority. It loads filter choices, queries the
    // project's issues, keeps those under a selected work package, counts them per priority as
    // open, closed or stateless, and stores up to two pie charts in the session for the image
    // request.
    Company company = TMWMUtil.getCompany(cont);
    User user = TMWMUtil.getUser(cont);
    FormSetting fs = (applyfs != null) ? applyfs : new FormSetting(cont.getRequest());
    ProjectPath pp = _projectIF.computeProjectPath(cont, session, fs, true);
    int projObjKey = pp.getProjObjKey();
    Project project = pp.getProject();

    // Only the query variant validates. On failure it forwards back to the plain priority page
    // with the messages and the submitted form, and builds no report.
    if(doQuery){
      try{
        validateIssueStaticsReportParameter(fs, user.getResourceBundle());
      }catch (ValidationException ve) {
        this.rm.forwardRequest(cont, "p_dashboard_issue_statistics_by_priority_level");
        TMWMUtil.setValidationMessages(cont, ve.getMessages());
        TMWMUtil.setFormSetting(cont, fs);      
        return;
      }
    }

    CtuDate nowDate = new CtuDate();
    nowDate.setToToday();
    cont.put("nowDate", nowDate);

    boolean isShowDelete = false;
    //內部組織
    OBSRoot orgTree = getOrgTree(cont, 0);
    // The internal organisation tree is flattened into a sorted list. Deleted units are excluded
    // because isShowDelete is false, and the level map lets the template indent each node.
    List orgList = new ArrayList();
    this._resourceIF.makeSortedOrgList(orgTree, 0, orgList, isShowDelete);
    Map orgTreeLayerMap = this._topicIF.getTreeNodeLevelMap(orgTree, null);
    cont.put("orgList", orgList);
    cont.put("orgTreeLayerMap", orgTreeLayerMap);
    cont.put("baseLevel", 1);

    //外部廠商 
    prepareExternalOrganizations(cont, isShowDelete);

    cont.put("issueTypeList", marsIF.getIssueTypes(company.getCompanyKey()));
    cont.put("issuePriorityList", marsIF.getIssuePriorities(company.getCompanyKey()));

    // These work packages fill the grade-level selector. Their keys are what the gradeLevel_select
    // parameter is later compared against.
    List<WorkPackage> level1Wp = _topicIF.getSpecWorkPackageByTreeLevel(project, user, false, false,false, true, 1);
    cont.put("gradeLevelWpList", level1Wp);

    String summary = null;
    // Writing the value back makes the re-rendered form show an empty summary instead of nothing
    // when the field was absent.
    summary = (String) fs.getValue("summary", "");
    fs.put("summary", summary);

    // When the company has issue types, the first one is the default selection. Its name is looked
    // up so the page title can show it. With no issue types, issue_type stays whatever the form
    // sent, or the empty string.
    boolean isEmptyIssueTypeList = marsIF.getIssueTypes(company.getCompanyKey()).isEmpty();
    String issueType = null;
    String issueTypeName = null;
    if( isEmptyIssueTypeList ) {
      issueType = (String) fs.getValue("issue_type", "");
    }else {
      // The key is kept as a String because it goes back into the form, and it is parsed with
      // Integer.parseInt on every later lookup. A non-numeric issue_type therefore fails here.
      issueType = (String) fs.getValue("issue_type", ((IssueType) marsIF.getIssueTypes(company.getCompanyKey()).get(0)).getIssueTypeKey()+"");
      issueTypeName = marsIF.getIssueType(Integer.parseInt(issueType)).getIssueTypeName();
    }
    fs.put("issue_type", issueType);
    cont.put("issue_type_name", issueTypeName);
    // Without issue types there is nothing to count. An empty list and an empty chart map are
    // published, and the session is updated too, so a later pie-chart request finds no chart
    // instead of one left over from an earlier page.
    if( isEmptyIssueTypeList ) {
      Map<String,JFreeChart> emptyChartsMap = new HashMap<String, JFreeChart>();
      cont.put("allIssueList", new ArrayList<Issue>());
      cont.put("issueChartsMap", emptyChartsMap);
      cont.put("Printable",true );
      session.setAttribute(cont, company.getDomainId(), "issueChartsMap", emptyChartsMap);
      TMWMUtil.setFormSetting(cont, fs);
      TMWMUtil.setDisplay(cont, null,  null, "p_dashboard_issue_statistics_by_priority_level");
      return;
    }

    // Splits the comma-separated work package keys from the form. An empty list means no
    // grade-level filter, so every issue under a work package is kept.
    List<String> gradeLevelKeySelectList = CtuUtil.makeTokens(fs.getValue("gradeLevel_select"), ",");

    Collection<Issue> allIssueList = new ArrayList<Issue>();
    Map<Integer , Integer> stateOpenedMap  = new HashMap<Integer,Integer>();
    Map<Integer , Integer> stateClosedMap  = new HashMap<Integer,Integer>();
    Map<Integer , Integer> stateNoneMap  = new HashMap<Integer,Integer>();
    // The loop edits the queried collection in place through its iterator, so allIssueList ends up
    // holding only the issues that were counted or kept for the table.
    try{
      allIssueList = marsIF.queryProjectDashboardMarsIssue(company, projObjKey, user, fs);
      Iterator<Issue> it = allIssueList.iterator();
      while(it.hasNext()){
        Issue issue =it.next();
        // Only issues whose parent is something other than the project itself are processed.
        // Issues attached directly to the project fall through to the removal at the end of the
        // loop body.
        if(issue.getParentObjKey() != projObjKey){
          List<WorkPackage> treeWorkPackageList = this._topicIF.getWorkPackageChain(project, false, issue.getParentObjKey());
          if(treeWorkPackageList == null || treeWorkPackageList.isEmpty()) {
            it.remove();
            continue;
          }
          // The first element of the work package chain names the issue's grade level. Its key is
          // also what the grade-level filter is tested against.
          String gradeLevelName = treeWorkPackageList.get(0).getWorkPackageName();
          if(gradeLevelKeySelectList.size() != 0){
            if(!gradeLevelKeySelectList.contains(String.valueOf(treeWorkPackageList.get(0).getWorkPackageKey()))){
              it.remove();
              continue;
            }
          }

          issue.setGradeLevelName(gradeLevelName);
          // Open days count from creation either to today or to the actual finish date, plus one.
          // A day difference of 4 gives 5. Any exception, such as a missing date, is swallowed and
          // leaves open days unset, and the issue is still counted.
          try {
            int openDays;
            if (issue.getActualFinish() == null) {
              openDays = nowDate.daysBetween(issue.getCreatedAtDate()) + 1;
            } else {
              openDays = issue.getActualFinishDate().daysBetween(issue.getCreatedAtDate()) + 1;
            }
            issue.setOpenDays(openDays);
          } catch (Exception e) {
          }
          // Issue types with a blank processing mode have no workflow, so every issue is counted
          // in the stateless map. Otherwise an issue counts as closed when it is in a finish or
          // terminate state, and as open when it has a non-empty state name. Issues with neither
          // stay in the list but are not counted.
          Integer priorityKey = issue.getPriority();
          if(marsIF.getIssueType(Integer.parseInt(issueType)).getProcessingMode().trim().isEmpty()){
            stateNoneMap.merge(priorityKey, 1, Integer::sum);
            continue;
          }else
            if(issue.isFinishState() || issue.isTerminateState()){
              stateClosedMap.merge(priorityKey, 1, Integer::sum);
              continue;
            }else
              if((issue.getStateName() != null && issue.getStateName().length() !=0)){
                stateOpenedMap.merge(priorityKey, 1, Integer::sum);
              }
          continue;
        }
        // Reached only for issues attached directly to the project, which are dropped from the
        // result.
        it.remove();
      }
    }catch (ValidationException ve) {
      // A failed query leaves its messages on the page. The charts are still built from whatever
      // counts were gathered before the exception, which may all be zero.
      TMWMUtil.setValidationMessages(cont, ve.getMessages());
    }
    // Re-keys the counts by priority summary in the order of the issue type's priority list, so
    // chart slices follow that order. A priority with no issues still gets a 0 entry, and two
    // priorities with the same summary would share one entry.
    Map<String , Integer> stateNoneLinkedMap  = new LinkedHashMap<String,Integer>();
    Map<String , Integer> stateOpenedLinkedMap  = new LinkedHashMap<String,Integer>();
    Map<String , Integer> stateClosedLinkedMap  = new LinkedHashMap<String,Integer>();
    List<IssuePriority> issuePrioritiesList = marsIF.getIssuePriorities(company.getCompanyKey(), Integer.parseInt(issueType));
    for(IssuePriority issuePriority : issuePrioritiesList){
      stateNoneLinkedMap.put(issuePriority.getSummary(), stateNoneMap.getOrDefault(issuePriority.getPriorityKey(), 0));
      stateOpenedLinkedMap.put(issuePriority.getSummary(), stateOpenedMap.getOrDefault(issuePriority.getPriorityKey(), 0));
      stateClosedLinkedMap.put(issuePriority.getSummary(), stateClosedMap.getOrDefault(issuePriority.getPriorityKey(), 0));
    }
    // Keys are "noneState", "open" and "close". These are the issue_set values that
    // displayProjectIssuesPieChart accepts.
    Map<String,JFreeChart> chartsMap =new HashMap<String, JFreeChart>();

    // A non-empty stateless map means the type has at least one priority. With a blank processing
    // mode, a single stateless chart is built. Otherwise the page gets an open chart and a closed
    // chart.
    if(marsIF.getIssueType(Integer.parseInt(issueType)).getProcessingMode().trim().isEmpty() && stateNoneLinkedMap.size() != 0){
      JFreeChart jfreeChartNone = _projectDashboardIF.createPieChart(stateNoneLinkedMap, issuePrioritiesList, "NoneState", 2);
      // The sum over all priorities is the issue count shown beside the chart. For example, counts
      // of 3, 0 and 2 give 5.
      int stateNoneStateSize = 0;
      for(String key : stateNoneLinkedMap.keySet()){
        stateNoneStateSize+=stateNoneLinkedMap.get(key);
      }
      cont.put("stateNoneStateSize",stateNoneStateSize );
      chartsMap.put("noneState", jfreeChartNone);
      cont.put("showNoneStateChartFlag", true);
    }else{
      // Both workflow charts are always built, even when a state has no issues, and each gets its
      // own total for the page.
      JFreeChart jfreeChartOpened = _projectDashboardIF.createPieChart(stateOpenedLinkedMap, issuePrioritiesList, "Open", 2);
      int stateOpenedMapSize = 0;
      for(String key : stateOpenedLinkedMap.keySet()){
        stateOpenedMapSize+=stateOpenedLinkedMap.get(key);
      }
      JFreeChart jfreeChartClosed = _projectDashboardIF.createPieChart(stateClosedLinkedMap, issuePrioritiesList, "Close", 2);
      int stateClosedMapSize = 0;
      for(String key : stateClosedLinkedMap.keySet()){
        stateClosedMapSize+=stateClosedLinkedMap.get(key);
      }
      cont.put("stateOpenedMapSize",stateOpenedMapSize );
      cont.put("stateClosedMapSize",stateClosedMapSize );
      chartsMap.put("open", jfreeChartOpened);
      chartsMap.put("close", jfreeChartClosed);
    }

    cont.put("allIssueList", allIssueList);
    cont.put("issueChartsMap", chartsMap);
    cont.put("Printable",true );
    // The same map goes to the session under "issueChartsMap", where the pie-chart image request
    // reads it.
    session.setAttribute(cont, company.getDomainId(), "issueChartsMap", chartsMap);

    TMWMUtil.setFormSetting(cont, fs);
    TMWMUtil.setDisplay(cont, null,  null, "p_dashboard_issue_statistics_by_priority_level");
  }

  /**
   * Checks two optional date ranges, creation and actual finish, where the begin field (suffix 0)
   * must not be later than the end field (suffix 1). Both checks run before anything is thrown, so
   * a form with two bad ranges reports both at once and marks both labels.
   */
  private void validateIssueStaticsReportParameter(FormSetting fs, CtuResourceBundle rb) throws ValidationException {
    ValidationException ve = new ValidationException();

    // The localized field names are built by joining the "create" label with "begin" or "end", so
    // messages read as the combined phrase.
    boolean isCreatedDateValid = BasicValidation.validateDateOrder(fs, "created_at_1", rb.getString("wm.label.multi_proj_report_create") + rb.getString("wm.label.multi_proj_report_end"), "created_at_0", rb.getString("wm.label.multi_proj_report_create") + rb.getString("wm.label.multi_proj_report_begin"), rb.getString("wm.label.multi_proj_report_create"), true, ve );
    if (! isCreatedDateValid) {
      fs.markLabel("create_date_range");
    }

    boolean isActualFinishDateValid = BasicValidation.validateDateOrder(fs, "actual_finish_1", rb.getString("wm.label.multi_proj_report_actual_finish") + rb.getString("wm.label.multi_proj_report_end"), "actual_finish_0", rb.getString("wm.label.multi_proj_report_actual_finish") + rb.getString("wm.label.multi_proj_report_begin"), rb.getString("wm.label.multi_proj_report_begin_and_end"), true, ve );
    if (! isActualFinishDateValid) {
      fs.markLabel("finish_date_range");
    }

    // Throws only when at least one check added a message. Otherwise the form is valid and the
    // caller continues.
    if (ve.hasMessage()) throw ve;
  }

  /**
   * Merges organisation trees 1 and 2 into one external-organisation list and one level map for
   * the template. Trees come from getOrgTree, and deleted units follow isShowDelete.
   */
  private void prepareExternalOrganizations(WebContext cont , boolean isShowDelete) throws ServerException{
    OBSRoot vTree = getOrgTree(cont, 1);
    Map vendorTreeLayerMap = this._topicIF.getTreeNodeLevelMap(vTree, null);
    List vendorList = Lists.newArrayList();
    this._resourceIF.makeSortedOrgList(vTree, 0, vendorList, isShowDelete);
    OBSRoot cTree = getOrgTree(cont, 2);
    Map customerTreeLayerMap = this._topicIF.getTreeNodeLevelMap(cTree, null);
    List customerList = new ArrayList();
    this._resourceIF.makeSortedOrgList(cTree, 0, customerList, isShowDelete);
    
    // Tree 2's level entries are added after tree 1's, so a node key present in both keeps tree
    // 2's level.
    Map exOrgTreeLayerMap = Maps.newHashMap();
    exOrgTreeLayerMap.putAll(vendorTreeLayerMap);
    exOrgTreeLayerMap.putAll(customerTreeLayerMap);
    List exOrgList = Lists.newArrayList();
    exOrgList.addAll(vendorList);
    exOrgList.addAll(customerList);
    cont.put("exOrgList", exOrgList);
    cont.put("exOrgTreeLayerMap", exOrgTreeLayerMap);
    cont.put("exBaseLevel", 1);

  }
  //專案主控版-問題管理統計_依負責部門
  private void viewProjectDashboardIssueByDepart(WebContext cont, FormSetting applyfs, boolean doQuery) throws ServerException, SkipTemplateException {

    // Builds the issue statistics page grouped by owning department. Data gathering and filtering
    // match the priority-level page, but issues are not split into counts here. The whole filtered
    // list goes into an IssueStateStatisticsReport, which produces the stacked bar model, and the
    // chart is stored in the session.
    Company company = TMWMUtil.getCompany(cont);
    User user = TMWMUtil.getUser(cont);
    CtuResourceBundle rb = user.getResourceBundle();
    FormSetting fs = (applyfs != null) ? applyfs : new FormSetting(cont.getRequest());
    ProjectPath pp = _projectIF.computeProjectPath(cont, session, fs, true);
    int projObjKey = pp.getProjObjKey();
    Project project = pp.getProject();

    if(doQuery){
      try{
        validateIssueStaticsReportParameter(fs, user.getResourceBundle());
      }catch (ValidationException ve) {
        this.rm.forwardRequest(cont, "p_dashboard_issue_statistics_by_depart");
        TMWMUtil.setValidationMessages(cont, ve.getMessages());
        TMWMUtil.setFormSetting(cont, fs);
        return;
      }
    }
    CtuDate nowDate = new CtuDate();
    nowDate.setToToday();
    cont.put("nowDate", nowDate);

    boolean isShowDelete = false;
    //內部組織
    List orgList = new ArrayList();
    OBSRoot orgTree = getOrgTree(cont, 0);
    this._resourceIF.makeSortedOrgList(orgTree, 0, orgList, isShowDelete);
    Map orgTreeLayerMap = this._topicIF.getTreeNodeLevelMap(orgTree, null);
    cont.put("orgList", orgList);
    cont.put("orgTreeLayerMap", orgTreeLayerMap);
    cont.put("baseLevel", 1);


    //外部廠商  
    prepareExternalOrganizations(cont, isShowDelete);

    cont.put("issueTypeList", marsIF.getIssueTypes(company.getCompanyKey()));
    cont.put("issuePriorityList", marsIF.getIssuePriorities(company.getCompanyKey()));

    List<WorkPackage> level1Wp = _topicIF.getSpecWorkPackageByTreeLevel(project, user, false,false,false, true, 1);
    cont.put("gradeLevelWpList", level1Wp);


    boolean isEmptyIssueTypeList = marsIF.getIssueTypes(company.getCompanyKey()).isEmpty();
    if( !isEmptyIssueTypeList ) {
      // The first issue type is exposed so the template can preselect it when the form carries
      // none.
      IssueType firstSelectedIssueType = (IssueType) marsIF.getIssueTypes(company.getCompanyKey()).get(0);
      cont.put("firstSelectedIssueType", firstSelectedIssueType);
    }

    String issueType = null;
    String issueTypeName = null;
    if( isEmptyIssueTypeList ) {
      issueType = (String) fs.getValue("issue_type", "");
    }else {
      issueType = (String) fs.getValue("issue_type", ((IssueType) marsIF.getIssueTypes(company.getCompanyKey()).get(0)).getIssueTypeKey()+"");
      issueTypeName = marsIF.getIssueType(Integer.valueOf(issueType)).getIssueTypeName();
    }
    fs.put("issue_type", issueType);
    cont.put("issue_type_name", issueTypeName);
    // With no issue types, the page renders with an empty list and no chart is stored. An image
    // request then streams whatever stacked chart an earlier page left in the session.
    if( isEmptyIssueTypeList ) {
      cont.put("allIssueList", new ArrayList<Issue>());
      cont.put("Printable", true);
      TMWMUtil.setFormSetting(cont, fs);
      TMWMUtil.setDisplay(cont, null,  null, "p_dashboard_issue_statistics_by_depart");
      return;
    }

    List<String> gradeLevelKeySelectList = CtuUtil.makeTokens(fs.getValue("gradeLevel_select"), ",");

    Collection<Issue> allIssueList = new ArrayList<Issue>();
    try{
      // Same filtering as the priority page: issues attached directly to the project, without a
      // work package chain, or outside the selected grade levels are removed, and each surviving
      // issue gets its grade-level name and open days.
      allIssueList = marsIF.queryProjectDashboardMarsIssue(company, projObjKey, user, fs);
      Iterator<Issue> it = allIssueList.iterator();
      while(it.hasNext()){
        Issue issue =it.next();
        if(issue.getParentObjKey() != projObjKey){
          List<WorkPackage> treeWorkPackageList = this._topicIF.getWorkPackageChain(project, false, issue.getParentObjKey());
          if(treeWorkPackageList == null || treeWorkPackageList.isEmpty()) {
            it.remove();
            continue;
          }
          String gradeLevelName = treeWorkPackageList.get(0).getWorkPackageName();
          if(gradeLevelKeySelectList.size() != 0){
            if(!gradeLevelKeySelectList.contains(String.valueOf(treeWorkPackageList.get(0).getWorkPackageKey()))){
              it.remove();
              continue;
            }
          }

          issue.setGradeLevelName(gradeLevelName);
          try {
            int openDays;
            if (issue.getActualFinish() == null) {
              openDays = nowDate.daysBetween(issue.getCreatedAtDate()) + 1;
            } else {
              openDays = issue.getActualFinishDate().daysBetween(issue.getCreatedAtDate()) + 1;
            }
            issue.setOpenDays(openDays);
          } catch (Exception e) {}
          continue;
        }
        it.remove();
      }
    }catch (ValidationException ve) {
      TMWMUtil.setValidationMessages(cont, ve.getMessages());
    }

    //create Chart
    List<IssuePriority> issuePrioritiesList = marsIF.getIssuePriorities(company.getCompanyKey(), Integer.valueOf(issueType));
    // The request name passed here and to getStackedBarModel selects how the report groups issues
    // into bar categories. The page-specific grouping lives in that report class.
    IssueStateStatisticsReport issueStateStatisticsInfo = new IssueStateStatisticsReport(marsIF.getIssueType(Integer.valueOf(issueType)), allIssueList, issuePrioritiesList, "p_dashboard_issue_statistics_by_depart");
    DefaultCategoryDataset model = issueStateStatisticsInfo.getStackedBarModel("p_dashboard_issue_statistics_by_depart");
    // The axis label comes from the user's bundle, and the issue type is passed so the chart
    // builder can use its priorities and states.
    JFreeChart jfreeChart = _projectDashboardIF.createStackedBarChart(model,rb, issuePrioritiesList, rb.getString("wm.label.mars_issue_owner_org"), "p_dashboard_issue_statistics_by_depart", marsIF.getIssueType(Integer.valueOf(issueType)));
    jfreeChart.getTitle().setFont(DEFAULT_TITLE_LABEL_FONT);

    cont.put("allIssueList", allIssueList);
    cont.put("Printable", true);
    // All three grouped pages share the "issueStackedBarChart" session key, so the image request
    // always shows the chart of the last of them opened.
    session.setAttribute(cont, company.getDomainId(), "issueStackedBarChart", jfreeChart);

    TMWMUtil.setFormSetting(cont, fs);
    TMWMUtil.setDisplay(cont, null,  null, "p_dashboard_issue_statistics_by_depart");
  }

  //專案主控版-問題管理統計_依問題階層
  private void viewProjectDashboardIssueByPhase(WebContext cont, FormSetting applyfs, boolean doQuery) throws ServerException, SkipTemplateException {

    // Same flow as the department page, but issues are grouped by their phase level. The request
    // name given to the statistics report and the chart selects that grouping, and the axis label
    // changes with it.
    Company company = TMWMUtil.getCompany(cont);
    User user = TMWMUtil.getUser(cont);
    CtuResourceBundle rb = user.getResourceBundle();
    FormSetting fs = (applyfs != null) ? applyfs : new FormSetting(cont.getRequest());
    ProjectPath pp = _projectIF.computeProjectPath(cont, session, fs, true);
    int projObjKey = pp.getProjObjKey();
    Project project = pp.getProject();

    if(doQuery){
      try{
        validateIssueStaticsReportParameter(fs, user.getResourceBundle());
      }catch (ValidationException ve) {
        this.rm.forwardRequest(cont, "p_dashboard_issue_statistics_by_phase");
        TMWMUtil.setValidationMessages(cont, ve.getMessages());
        TMWMUtil.setFormSetting(cont, fs);
        return;
      }
    }

    CtuDate nowDate = new CtuDate();
    nowDate.setToToday();
    cont.put("nowDate", nowDate);

    boolean isShowDelete = false;
    //內部組織
    List orgList = new ArrayList();
    OBSRoot orgTree = getOrgTree(cont, 0);
    this._resourceIF.makeSortedOrgList(orgTree, 0, orgList, isShowDelete);
    Map orgTreeLayerMap = this._topicIF.getTreeNodeLevelMap(orgTree, null);
    cont.put("orgList", orgList);
    cont.put("orgTreeLayerMap", orgTreeLayerMap);
    cont.put("baseLevel", 1);


    //外部廠商
    prepareExternalOrganizations(cont, isShowDelete);

    cont.put("issueTypeList", marsIF.getIssueTypes(company.getCompanyKey()));
    cont.put("issuePriorityList", marsIF.getIssuePriorities(company.getCompanyKey()));

    List<WorkPackage> level1Wp = _topicIF.getSpecWorkPackageByTreeLevel(project, user, false,false,false, true, 1);
    cont.put("gradeLevelWpList", level1Wp);


    boolean isEmptyIssueTypeList = marsIF.getIssueTypes(company.getCompanyKey()).isEmpty();
    if( !isEmptyIssueTypeList ) {
      IssueType firstSelectedIssueType = (IssueType) marsIF.getIssueTypes(company.getCompanyKey()).get(0);
      cont.put("firstSelectedIssueType", firstSelectedIssueType);
    }

    String issueType = null;
    String issueTypeName = null;
    if( isEmptyIssueTypeList ) {
      issueType = (String) fs.getValue("issue_type", "");
    }else {
      issueType = (String) fs.getValue("issue_type", ((IssueType) marsIF.getIssueTypes(company.getCompanyKey()).get(0)).getIssueTypeKey()+"");
      issueTypeName = marsIF.getIssueType(Integer.valueOf(issueType)).getIssueTypeName();
    }
    fs.put("issue_type", issueType);
    cont.put("issue_type_name", issueTypeName);
    if( isEmptyIssueTypeList ) {
      cont.put("allIssueList", new ArrayList<Issue>());
      cont.put("Printable", true);
      TMWMUtil.setFormSetting(cont, fs);
      TMWMUtil.setDisplay(cont, null,  null, "p_dashboard_issue_statistics_by_phase");
      return;
    }


    List<String> gradeLevelKeySelectList = CtuUtil.makeTokens(fs.getValue("gradeLevel_select"), ",");

    Collection<Issue> allIssueList = new ArrayList<Issue>();
    try{
      allIssueList = marsIF.queryProjectDashboardMarsIssue(company, projObjKey, user, fs);
      Iterator<Issue> it = allIssueList.iterator();
      while(it.hasNext()){
        Issue issue =it.next();
        if(issue.getParentObjKey() != projObjKey){
          List<WorkPackage> treeWorkPackageList = this._topicIF.getWorkPackageChain(project, false, issue.getParentObjKey());
          if(treeWorkPackageList == null || treeWorkPackageList.isEmpty()) {
            it.remove();
            continue;
          }
          String gradeLevelName = treeWorkPackageList.get(0).getWorkPackageName();
          if(gradeLevelKeySelectList.size() != 0){
            if(!gradeLevelKeySelectList.contains(String.valueOf(treeWorkPackageList.get(0).getWorkPackageKey()))){
              it.remove();
              continue;
            }
          }

          issue.setGradeLevelName(gradeLevelName);
          try {
            int openDays;
            if (issue.getActualFinish() == null) {
              openDays = nowDate.daysBetween(issue.getCreatedAtDate()) + 1;
            } else {
              openDays = issue.getActualFinishDate().daysBetween(issue.getCreatedAtDate()) + 1;
            }
            issue.setOpenDays(openDays);
          } catch (Exception e) {}
          continue;
        }
        it.remove();
      }
    }catch (ValidationException ve) {
      TMWMUtil.setValidationMessages(cont, ve.getMessages());
    }

    //create Chart
    List<IssuePriority> issuePrioritiesList = marsIF.getIssuePriorities(company.getCompanyKey(), Integer.valueOf(issueType));
    // The phase grouping is chosen only by this request name.
    IssueStateStatisticsReport issueStateStatisticsInfo = new IssueStateStatisticsReport(marsIF.getIssueType(Integer.valueOf(issueType)), allIssueList, issuePrioritiesList,"p_dashboard_issue_statistics_by_phase");
    DefaultCategoryDataset model = issueStateStatisticsInfo.getStackedBarModel("p_dashboard_issue_statistics_by_phase");
    JFreeChart jfreeChart = _projectDashboardIF.createStackedBarChart(model,rb, issuePrioritiesList, rb.getString("wm.label.project.dashboard_issue_phase_level"), "p_dashboard_issue_statistics_by_phase", marsIF.getIssueType(Integer.valueOf(issueType)));
    jfreeChart.getTitle().setFont(DEFAULT_TITLE_LABEL_FONT);

    cont.put("allIssueList", allIssueList);
    cont.put("Printable", true);
    session.setAttribute(cont, company.getDomainId(), "issueStackedBarChart", jfreeChart);

    TMWMUtil.setFormSetting(cont, fs);
    TMWMUtil.setDisplay(cont, null,  null, "p_dashboard_issue_statistics_by_phase");
  }

  //專案主控版-問題管理統計_依議題狀態
  private void viewProjectDashboardIssueByStatus(WebContext cont, FormSetting applyfs, boolean doQuery) throws ServerException, SkipTemplateException {

    // Same flow as the department page, grouped by issue status. The status axis label and the
    // status request name are passed to the report and the chart builder.
    Company company = TMWMUtil.getCompany(cont);
    User user = TMWMUtil.getUser(cont);
    CtuResourceBundle rb = user.getResourceBundle();
    FormSetting fs = (applyfs != null) ? applyfs : new FormSetting(cont.getRequest());
    ProjectPath pp = _projectIF.computeProjectPath(cont, session, fs, true);
    int projObjKey = pp.getProjObjKey();
    Project project = pp.getProject();

    if(doQuery){
      try{
        validateIssueStaticsReportParameter(fs, user.getResourceBundle());
      }catch (ValidationException ve) {
        this.rm.forwardRequest(cont, "p_dashboard_issue_statistics_by_status");
        TMWMUtil.setValidationMessages(cont, ve.getMessages());
        TMWMUtil.setFormSetting(cont, fs);
        return;
      }
    }

    CtuDate nowDate = new CtuDate();
    nowDate.setToToday();
    cont.put("nowDate", nowDate);

    boolean isShowDelete = false;
    //內部組織
    OBSRoot orgTree =getOrgTree(cont, 0);
    List orgList = new ArrayList();
    this._resourceIF.makeSortedOrgList(orgTree, 0, orgList, isShowDelete);
    Map orgTreeLayerMap = this._topicIF.getTreeNodeLevelMap(orgTree, null);
    cont.put("orgList", orgList);
    cont.put("orgTreeLayerMap", orgTreeLayerMap);
    cont.put("baseLevel", 1);


    //外部廠商  
    prepareExternalOrganizations(cont, isShowDelete);

    cont.put("issueTypeList", marsIF.getIssueTypes(company.getCompanyKey()));
    cont.put("issuePriorityList", marsIF.getIssuePriorities(company.getCompanyKey()));

    List<WorkPackage> level1Wp = _topicIF.getSpecWorkPackageByTreeLevel(project, user, false,false,false, true, 1);
    cont.put("gradeLevelWpList", level1Wp);

    boolean isEmptyIssueTypeList = marsIF.getIssueTypes(company.getCompanyKey()).isEmpty();
    if( !isEmptyIssueTypeList ) {
      IssueType firstSelectedIssueType = (IssueType) marsIF.getIssueTypes(company.getCompanyKey()).get(0);
      cont.put("firstSelectedIssueType", firstSelectedIssueType);
    }

    String issueType = null;
    String issueTypeName = null;
    if( isEmptyIssueTypeList ) {
      issueType = (String) fs.getValue("issue_type", "");
    }else {
      issueType = (String) fs.getValue("issue_type", ((IssueType) marsIF.getIssueTypes(company.getCompanyKey()).get(0)).getIssueTypeKey()+"");
      issueTypeName = marsIF.getIssueType(Integer.valueOf(issueType)).getIssueTypeName();
    }
    fs.put("issue_type", issueType);
    cont.put("issue_type_name", issueTypeName);
    if( isEmptyIssueTypeList ) {
      cont.put("allIssueList", new ArrayList<Issue>());
      cont.put("Printable", true);
      TMWMUtil.setFormSetting(cont, fs);
      TMWMUtil.setDisplay(cont, null,  null, "p_dashboard_issue_statistics_by_status");
      return;
    }

    List<String> gradeLevelKeySelectList = CtuUtil.makeTokens(fs.getValue("gradeLevel_select"), ",");

    Collection<Issue> allIssueList = new ArrayList<Issue>();
    try{
      allIssueList = marsIF.queryProjectDashboardMarsIssue(company, projObjKey, user, fs);
      Iterator<Issue> it = allIssueList.iterator();
      while(it.hasNext()){
        Issue issue =it.next();
        if(issue.getParentObjKey() != projObjKey){
          List<WorkPackage> treeWorkPackageList = this._topicIF.getWorkPackageChain(project, false, issue.getParentObjKey());
          if(treeWorkPackageList == null || treeWorkPackageList.isEmpty()) {
            it.remove();
            continue;
          }
          String gradeLevelName = treeWorkPackageList.get(0).getWorkPackageName();
          if(gradeLevelKeySelectList.size() != 0){
            if(!gradeLevelKeySelectList.contains(String.valueOf(treeWorkPackageList.get(0).getWorkPackageKey()))){
              it.remove();
              continue;
            }
          }

          issue.setGradeLevelName(gradeLevelName);
          try {
            int openDays;
            if (issue.getActualFinish() == null) {
              openDays = nowDate.daysBetween(issue.getCreatedAtDate()) + 1;
            } else {
              openDays = issue.getActualFinishDate().daysBetween(issue.getCreatedAtDate()) + 1;
            }
            issue.setOpenDays(openDays);
          } catch (Exception e) {}
          continue;
        }
        it.remove();
      }
    }catch (ValidationException ve) {
      TMWMUtil.setValidationMessages(cont, ve.getMessages());
    }


    //create Chart
    List<IssuePriority> issuePrioritiesList = marsIF.getIssuePriorities(company.getCompanyKey(), Integer.valueOf(issueType));
    IssueStateStatisticsReport issueStateStatisticsInfo = new IssueStateStatisticsReport(marsIF.getIssueType(Integer.valueOf(issueType)), allIssueList, issuePrioritiesList,"p_dashboard_issue_statistics_by_status");
    DefaultCategoryDataset model = issueStateStatisticsInfo.getStackedBarModel("p_dashboard_issue_statistics_by_status");
    // The status label from the user's bundle becomes the category axis title.
    JFreeChart jfreeChart = _projectDashboardIF.createStackedBarChart(model,rb, issuePrioritiesList, rb.getString("wm.label.mars.status"), "p_dashboard_issue_statistics_by_status", marsIF.getIssueType(Integer.valueOf(issueType)));
    jfreeChart.getTitle().setFont(DEFAULT_TITLE_LABEL_FONT);
    cont.put("allIssueList", allIssueList);
    cont.put("Printable", true);
    session.setAttribute(cont, company.getDomainId(), "issueStackedBarChart", jfreeChart);

    TMWMUtil.setFormSetting(cont, fs);
    TMWMUtil.setDisplay(cont, null,  null, "p_dashboard_issue_statistics_by_status");

  }

  /**
   * Loads the company's organisation tree of the given type. The dashboard uses type 0 for its
   * internal list and types 1 and 2 for the merged external list.
   */
  private OBSRoot getOrgTree(WebContext cont , int orgType) throws ServerException{
    Domain domain = TMWMUtil.getDomain(cont);
    String domainId = domain.getDomainID();  
    Company company = TMWMUtil.getCompany(cont);
    // Any context value other than a case-insensitive "Y", including a missing one, selects the
    // non-LDAP tree.
    boolean isLdap = "Y".equalsIgnoreCase(String.valueOf(cont.get("isLdap")));
    OBSRoot orgTree = _resourceIF.getOBSTree(company.getCompanyKey(), orgType, isLdap);
    return orgTree;
  }
  /**
   * Writes one stored issue pie chart, 366 by 230 pixels, straight to the response.
   */
  private void displayProjectIssuesPieChart(WebContext cont) throws ServerException, SkipTemplateException {
    Company company = TMWMUtil.getCompany(cont);
    FormSetting fs = new FormSetting(cont.getRequest());
    String issueSet = (String)fs.getValue("issue_set");
    // The map comes from the priority-level page. Without that page earlier in the session the
    // attribute is absent and the lookup cannot proceed.
    HashMap<Integer, JFreeChart> charts = (HashMap)this.session.getAttribute(cont, company.getDomainId(), "issueChartsMap");
    JFreeChart chart = (JFreeChart)charts.get(issueSet);
    // An unknown issue_set gives no chart. Nothing is written, but the template is still skipped.
    if (chart != null) {
      OutputStream out = null;
      try {
        out = cont.getResponse().getOutputStream();
        if (!writeChartAsPNG(chart, out, 366, 230)) {
          throw new ServerException("Writing pie chart failed");
        }
      } catch (Exception e) {
        _cat.warn("Writing pie chart failed!!");
      } finally {
        if (out != null) {
          try {
            out.close();
          } catch (Exception e) {}
        }
      }
    }
    // Always thrown, so the dispatcher renders no template over the image bytes.
    throw new SkipTemplateException();
  }
  /**
   * Streams a stored resource bar chart, 777 by 380 pixels. Write errors are logged and the
   * response is closed in any case.
   */
  private void displayProjectDashboardHRBarChart(WebContext cont) throws ServerException, SkipTemplateException{
    Company company = TMWMUtil.getCompany(cont);
    User user = TMWMUtil.getUser(cont);
    FormSetting fs = new FormSetting(cont.getRequest());
    ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, false);
    // The kind must be given because it is part of the session key. Without it the request is
    // rejected.
    int kind = fs.getInt("kind", -1);
    if(kind == -1) throw new ServerException("please assign what kind chart");
    // Same key as setSessionChart builds: user 42 with kind 2 reads "chart42_2".
    ResourceChart resourceChart = (ResourceChart)this.session.getAttribute(cont, company.getDomainId(), "chart" +user.getUserKey()+"_"+kind);
    if (resourceChart != null) {
      OutputStream out = null;
      try {
        out = cont.getResponse().getOutputStream();
        if (!writeChartAsPNG(resourceChart.getChart(), out, 777, 380)) {
          throw new ServerException("Writing hr_role bar chart failed");
        }
      } catch (Exception e) {
        _cat.warn("Writing hr_role bar chart failed!!",e);
      } finally {
        if (out != null) {
          try {
            out.close();
          } catch (Exception e) {}
        }
      } 
    }
    throw new SkipTemplateException();
  }
  /**
   * Streams the task pie chart, 500 by 300 pixels, that the task statistics report stored under
   * "taskPieChart".
   */
  private void displayProjectTaskPieChart(WebContext cont) throws ServerException, SkipTemplateException{
    Company company = TMWMUtil.getCompany(cont);
    User user = TMWMUtil.getUser(cont);
    FormSetting fs = new FormSetting(cont.getRequest());
    ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, false);
    ResourceChart resourceChart = (ResourceChart)this.session.getAttribute(cont, company.getDomainId(), "taskPieChart");
    if (resourceChart != null) {
      OutputStream out = null;
      try {
        out = cont.getResponse().getOutputStream();
        if (!writeChartAsPNG(resourceChart.getChart(), out, 500, 300)) {
          throw new ServerException("Writing hr_role bar chart failed");
        }
      } catch (Exception e) {
        _cat.warn("Writing hr_role bar chart failed!!",e);
      } finally {
        if (out != null) {
          try {
            out.close();
          } catch (Exception e) {}
        }
      } 
      // The template is skipped only when a chart was found and written. With no chart stored, the
      // method returns normally.
      throw new SkipTemplateException();
    }
  }
  /**
   * Streams the document pie chart, 500 by 300 pixels, that the document statistics report stored
   * under "docPieChart". The template skip again happens only inside the found-chart branch.
   */
  private void displayProjectDocPieChart(WebContext cont) throws ServerException, SkipTemplateException{
    Company company = TMWMUtil.getCompany(cont);
    User user = TMWMUtil.getUser(cont);
    FormSetting fs = new FormSetting(cont.getRequest());
    ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, false);
    ResourceChart resourceChart = (ResourceChart)this.session.getAttribute(cont, company.getDomainId(), "docPieChart");
    if (resourceChart != null) {
      OutputStream out = null;
      try {
        out = cont.getResponse().getOutputStream();
        if (!writeChartAsPNG(resourceChart.getChart(), out, 500, 300)) {
          throw new ServerException("Writing hr_role bar chart failed");
        }
      } catch (Exception e) {
        _cat.warn("Writing hr_role bar chart failed!!",e);
      } finally {
        if (out != null) {
          try {
            out.close();
          } catch (Exception e) {}
        }
      } 
      throw new SkipTemplateException();
    }
  }
  /**
   * Writes the stacked bar chart shared by the department, phase and status pages at 777 by 380
   * pixels.
   */
  private void displayProjectIssuesStackedBarChart(WebContext cont) throws ServerException, SkipTemplateException{
    Company company = TMWMUtil.getCompany(cont);
    FormSetting fs = new FormSetting(cont.getRequest());
    String issueSet = (String)fs.getValue("issueStackedBarChart");
    JFreeChart chart = (JFreeChart)this.session.getAttribute(cont, company.getDomainId(), "issueStackedBarChart");
    if (chart != null) {
      OutputStream out = null;
      try {
        out = cont.getResponse().getOutputStream();
        if (!writeChartAsPNG(chart, out, 777, 380)) {
          throw new ServerException("Writing stacked bar chart failed");
        }
      } catch (Exception e) {
        _cat.warn("Writing stacked bar chart failed!!");
      } finally {
        if (out != null) {
          try {
            out.close();
          } catch (Exception e) {}
        }
      } 
    }
    throw new SkipTemplateException();
  }
  /**
   * Writes the milestone trend chart at 670 by 400 pixels. A missing chart just produces an empty
   * response.
   */
  private void displayProjectMileStoneXYLineChart(WebContext cont) throws ServerException, SkipTemplateException{
    Company company = TMWMUtil.getCompany(cont);
    JFreeChart chart = (JFreeChart)this.session.getAttribute(cont, company.getDomainId(), "mileStoneXYLineChart");
    if(chart != null){
      OutputStream out = null;
      try {
        out = cont.getResponse().getOutputStream();
        if (!writeChartAsPNG(chart, out, 670, 400)) {
          throw new ServerException("Writing pie chart failed");
        }
      } catch (Exception e) {
        _cat.warn("Writing pie chart failed!!");
      } finally {
        if (out != null) {
          try {
            out.close();
          } catch (Exception e) {}
        }
      } 
    }
    throw new SkipTemplateException();
  }
  /**
   * Reports failure as false instead of throwing: for a null chart, and for any exception
   * JFreeChart's PNG writer raises. The callers turn false into a ServerException that their own
   * catch then logs.
   */
  public boolean writeChartAsPNG(JFreeChart chart, OutputStream out, int chartWidth, int chartHeight) {
    if (chart == null) {
      return false;
    }
    try {
      ChartUtilities.writeChartAsPNG(out, chart, chartWidth, chartHeight);
      return true;
    } catch (Exception e) {}
    return false;
  }

  /**
   * Entry for the task statistics page that can also be opened from a shared report. It resolves
   * the project path, either normally or as the report's creator, refreshes the project team and
   * delegates to the report builder.
   */
  private void viewProjectDashboardTasksStatistics(WebContext cont) throws ServerException, SkipTemplateException {
    Company company = TMWMUtil.getCompany(cont);
    FormSetting fs = new FormSetting(cont.getRequest());
    User user = TMWMUtil.getUser(cont);
    // A positive objKey overrides pkey, so links that carry only objKey still select the project.
    int objKey =fs.getInt("objKey", 0);
    if (objKey > 0) {
      fs.put("pkey", objKey + "");
    }    
    ProjectPath pp = null;
    // A shared user sees the project through the creator of the shared report. The report must be
    // shared with this user, and pkey must be positive, or pp stays null.
    if(fs.getBool("isSharedUser")){
      int reportKey = fs.getInt("report_key", -1);
      int projObjKey = fs.getInt("pkey", -1);
      SharedReport sharedReport =  sharedReportIF.getSharedReportByUserKeyAndParentKey(company.getCompanyKey(), user.getUserKey(), reportKey);
      if( sharedReport != null && projObjKey > 0){
        User creator = userIF.getUserByUserKey(company, sharedReport.getCreatedBy());
        pp = new ProjectPath(company, creator, projObjKey); 
      }
    }else{
      pp = _projectIF.computeProjectPath(cont, session, fs, true);
    }
    // Reached only in the shared branch, when the shared report or the project key is missing, so
    // the message reports the report key.
    if (pp == null) {
      throw new InvalidParameterServerException("Invalid parameter report_key : " + fs.getInt("report_key", -1));
    }
    // The team is reset before the report is built so the role checks inside it see current
    // members.
    _projectIF.resetProjTeamByProjectKey(company, pp.getProjObjKey());
    int udaSet = fs.getInt("uda_set", 0);
    cont.put("SelectedUdaSet", udaSet);
    viewProjectDashboardTasksStatisticsReport(cont, fs, pp);
    cont.put("user", user);
  }

  //進度統計報表
  private void viewProjectDashboardTasksStatisticsReport(WebContext cont) throws ServerException, SkipTemplateException {
    // Plain entry point: the project path comes from the request form, with no shared-report
    // handling.
    FormSetting fs = new FormSetting(cont.getRequest());
    viewProjectDashboardTasksStatisticsReport(cont, fs, _projectIF.computeProjectPath(cont, session, fs, true));
  }

  /**
   * Groups the project's tasks into in-progress, late-start, delay, complete and future lists by
   * their statistics state. When the Gantt feature is on, it also stores a pie chart of the five
   * counts. Only tasks whose keys appear among the work packages visible to the user, after the
   * type filter, are included.
   */
  private void viewProjectDashboardTasksStatisticsReport(WebContext cont, FormSetting fs, ProjectPath pp) throws ServerException, SkipTemplateException {
    Company company = TMWMUtil.getCompany(cont);
    User user = TMWMUtil.getUser(cont);
    CtuResourceBundle rb = user.getResourceBundle();
    Project project = pp.getProject();
    ProjectBase projBase = project.getProjBase();
    int projObjKey = pp.getProjObjKey();
    DisplayPreferences dp = TMWMUtil.getDisplayPreferences(cont);
    // Fixed at 3, so the switch below always takes its first case.
    Integer expandLevel = 3;

    // The visible work packages come from the topic service with the user's archived-display
    // preferences. They are then narrowed by type.
    List originalWpList = new ArrayList();
    //確認使用者是否可看到某些工作或主題
    originalWpList = this._topicIF.getAllSpecWorkPackage(project, user, false, project.getProjObjKey(), dp.getTopicShowArchived(), dp.getTaskShowArchived(), true, true);

    boolean canManage = _projectIF.computeUserProjRole(project, user).canManage();
    boolean isTopicCheckAccessList = project.getProjBase().checkTopicAccess() && !canManage;
    boolean isTaskCheckAccessList = project.getProjBase().checkTaskAccess() && !canManage;


    // Iterates backwards so that removing by index does not shift entries that are still to be
    // visited.
    for(int i =originalWpList.size() -1; i >=0; i--){
      WorkPackage spWp = (WorkPackage) originalWpList.get(i);
      int parentObjKey = spWp.getWorkPackageParentKey();
      if (parentObjKey == 0) {
        parentObjKey = project.getProjObjKey();
      }
      // With expandLevel 3, a work package of type 3 breaks out and is kept. Any other type falls
      // through to default and is removed.
      switch(expandLevel){
      case 3 :
        if(spWp.getWorkPackageType() == 3) break;
      default:
        originalWpList.remove(i);
        continue;

      }

    }

    // Keyed by work package key for fast membership tests. Task statistics are matched against
    // these keys by task object key.
    HashMap<Integer, WorkPackage> originalWpMap = new HashMap<Integer,WorkPackage>();
    for(int i =originalWpList.size() -1; i >=0; i--){
      WorkPackage spWp = (WorkPackage) originalWpList.get(i);
      originalWpMap.put(spWp.getWorkPackageKey(), spWp);
    }

    List<TaskStatistics> allTasks = new ArrayList<TaskStatistics>();       
    List<TaskBase> inProgressTasks = new ArrayList<TaskBase>();
    List<TaskBase> lateStartTasks = new ArrayList<TaskBase>();
    List<TaskBase> delayTasks = new ArrayList<TaskBase>();
    List<TaskBase> completeTasks = new ArrayList<TaskBase>();
    List<TaskBase> futureTasks = new ArrayList<TaskBase>();

    // Rejects a project key of -1 before any statistics are loaded.
    if (projObjKey == -1) {
      throw new InvalidParameterServerException("Invalid parameter projObjKey : " + projObjKey);
    }

    allTasks = _statisticsIF.loadTaskStatisticsByProj(company, projObjKey);

    Iterator<TaskStatistics> iter = allTasks.iterator(); 
    while(iter.hasNext()) {
      TaskStatistics ts = iter.next();
      // Statistics for keys outside the kept work packages are ignored. So are tasks the project
      // model cannot resolve.
      if(originalWpMap.keySet().contains(ts.getTaskObjKey())){
        TaskBase tempTask = project.getTaskByTaskObjKey(ts.getTaskObjKey());
        if (tempTask == null) {
          continue;
        }
        // State 4 goes to in-progress, 3 to late-start, 2 to delay, 1 to future, and both 0 and 5
        // to complete. Any other state is left out of every list.
        switch (ts.getState()) {                                                            
        case 4:
          inProgressTasks.add(tempTask);                                                          
          continue;
        case 3:                                                                   
          lateStartTasks.add(tempTask);                                                           
          continue;
        case 2:                                                                       
          delayTasks.add(tempTask);                                                               
          continue;
        case 0:                                                                    
          completeTasks.add(tempTask);                                                            
          continue;
        case 1:                                                                      
          futureTasks.add(tempTask);                                                              
          continue;
        case 5:                                                                        
          completeTasks.add(tempTask);
          continue;
        }
      }
    }  

    CtuDate nowDate = new CtuDate();
    nowDate.setToToday();
    cont.put("nowDate", nowDate);

    cont.put("projBase", projBase);
    cont.put("lateStartTasks", lateStartTasks);
    cont.put("inProgressTasks", inProgressTasks);
    cont.put("delayTasks", delayTasks);
    cont.put("futureTasks", futureTasks);
    cont.put("completeTasks", completeTasks);

    //圖表資料put
    boolean isSda = projBase.isGanttEnabled();
    // Stays false unless some count is non-zero. When every count is zero no new chart is stored.
    boolean toShow = false;
    if (isSda) {
      HashMap<Integer, Integer> data = new HashMap<Integer,Integer>();
      int runningInt = 0;
      int unBeginInt = 0;
      int unFinishInt = 0;
      int futureInt = 0;
      int finishInt = 0;

      // Recounts the same five states for the chart, again merging state 5 into the finish count.
      // The chart totals therefore match the list sizes above.
      for (Iterator<TaskStatistics> statisticsIter = allTasks.iterator(); statisticsIter.hasNext();) {
        TaskStatistics statistics = statisticsIter.next();
        if(originalWpMap.keySet().contains(statistics.getTaskObjKey())){
          if (statistics.getState() == 0) {
            finishInt ++;
          }
          else
            if (statistics.getState() == 1) {
              futureInt ++;
            }
            else
              if (statistics.getState() == 4) {
                runningInt ++;
              }
              else
                if (statistics.getState() == 3) {
                  unBeginInt ++;
                }
                else
                  if (statistics.getState() == 2) {
                    unFinishInt ++;
                  }
                  else
                    if (statistics.getState() == 5) {
                      finishInt ++;
                    }
        }
      }
      // Keys mirror the state numbers so the checks and the label mapping below can look counts up
      // by state.
      data.put(4, runningInt);
      data.put(1, futureInt);
      data.put(0, finishInt);
      data.put(2, unFinishInt);
      data.put(3, unBeginInt);

      // A blank project task label falls back to the generic task label from the bundle. The
      // result becomes the chart title.
      String taskLabel1 = projBase.getTaskLabel().equals("")  ? rb.getString("wm.label.task"): projBase.getTaskLabel();
      String running = rb.getString("wm.label.task_status_running")+"("+rb.getString("wm.label.task_abbreviation_InProgress")+")";
      String unBegin = rb.getString("wm.label.task_status_expired_not_begin")+"("+rb.getString("wm.label.task_abbreviation_LateStart")+")";
      String unFinish = rb.getString("wm.label.task_status_expired_not_finish")+"("+rb.getString("wm.label.task_abbreviation_Delay")+")";
      String future = rb.getString("wm.label.task_status_future")+"("+rb.getString("wm.label.task_abbreviation_Future")+")";
      String finish = rb.getString("wm.label.task_status_finish")+"("+rb.getString("wm.label.task_abbreviation_Complete")+")";

      // The chart is needed only when at least one of the five state counts is non-zero.
      if (data != null) {
        if (data.get(4) != 0) {
          toShow = true;
        }
        if (data.get(3) != 0) {
          toShow = true;
        }
        if (data.get(2) != 0) {
          toShow = true;
        }
        if (data.get(1) != 0) {
          toShow = true;
        }
        if (data.get(0) != 0) {
          toShow = true;
        }
        if(toShow){
          // Slices are keyed by localized label plus abbreviation, for example the running label
          // followed by its InProgress abbreviation in parentheses.
          HashMap<String, Integer> state= new HashMap<String,Integer>();
          state.put(unFinish, data.get(2));
          state.put(future, data.get(1));
          state.put(running, data.get(4));
          state.put(unBegin, data.get(3));
          state.put(finish, data.get(0));

          ResourceChart chart = new ResourceChart(taskLabel1, "", "");
          chart.makePieChart(state, false, false, false, 2);
          // Stored for displayProjectTaskPieChart to stream on the image request.
          session.setAttribute(cont, company.getDomainId(), "taskPieChart", chart);

        }
      }
    }
    TMWMUtil.setFormSetting(cont, fs);
    cont.put("Printable", true);
    TMWMUtil.setDisplay(cont, null, null, "show_proj_dashboard_tasks_statistics_report");
  }

  //文件統計報表
  private void viewProjectDashboardDocStatisticsReport(WebContext cont) throws ServerException {
    // Lists the project's documents grouped by state, records each document's folder name and
    // whether that folder has no task, and stores a pie chart of the document count per state.
    Company company = TMWMUtil.getCompany(cont);
    User user = TMWMUtil.getUser(cont);
    CtuResourceBundle rb = user.getResourceBundle();
    FormSetting fs = new FormSetting(cont.getRequest());
    ProjectPath pp = _projectIF.computeProjectPath(cont, session, fs, true);
    Project project = pp.getProject();
    ProjectBase projBase = project.getProjBase();

    // The returned map carries "docMap" (state key to document list), "docLocationMap" and
    // "docAssociatedTaskMap". The first is used here and the other two go to the template
    // unchanged.
    Map retMap = docIF.getDocsByStates(company, project, rb);
    Map stateKeyToDoc = (Map) retMap.get("docMap");

    // calculate the relative location of each doc

    Map<Integer, String> docFolderNameMap = new HashMap<Integer, String>();
    // Both maps are keyed by document object key. A document listed under two states would simply
    // overwrite its own entries.
    Map<Integer, Boolean> docFolderNoTaskMap = new HashMap<Integer, Boolean>();
    Set docEntrySet = stateKeyToDoc.entrySet();
    Iterator docIt = docEntrySet.iterator();
    while (docIt.hasNext()) {
      Map.Entry entry = (Map.Entry) docIt.next();
      List<Doc> docs = (List<Doc>) entry.getValue();
      for (Doc doc : docs) {
        // Defaults to the project name. A document whose parent is the root stays in the project's
        // top level and keeps this name.
        String folderName = projBase.getProjName();
        boolean folderNoTask = false;
        // Only documents inside a sub-folder need a lookup. folderNoTask is true when that
        // folder's task key is 0.
        if (doc.getParentObjKey() != doc.getRootObjKey()) {
          try {
            Folder folder = _folderIF.getFolder(company.getCompanyKey(), user.getUserKey(), doc.getParentObjKey());
            if (folder != null) {
              folderName = folder.getFolderName();
              folderNoTask = folder.getTaskObjKey()==0;
            }
          } catch (ValidationException | ServerException e) {
            // A failed folder lookup is logged and the document keeps the project name and false,
            // so one bad folder does not stop the page.
            _cat.warn("get doc folder info failed, docObjKey={}, parentObjKey={}", doc.getDocObjKey(), doc.getParentObjKey(), e);
          }
        }
        docFolderNameMap.put(doc.getDocObjKey(), folderName);
        docFolderNoTaskMap.put(doc.getDocObjKey(), folderNoTask);
      }
    }

    cont.put("docStatesMap", stateKeyToDoc);
    cont.put("docLocationMap", retMap.get("docLocationMap"));
    cont.put("docAssociatedTaskMap", retMap.get("docAssociatedTaskMap"));
    cont.put("docFolderNameMap", docFolderNameMap);
    cont.put("docFolderNoTaskMap", docFolderNoTaskMap);

    CtuDate nowDate = new CtuDate();
    nowDate.setToToday();
    cont.put("nowDate", nowDate);
    cont.put("Printable", true);

    HashMap<String, Integer> state = null;
    String docLabel = rb.getString("wm.label.document");
    ResourceChart chart = null;
    // With document flow, the state keys are ObjectCountByState objects, and a null key collects
    // documents without a state. Without flow, the keys are Strings, where "uploaded" means
    // uploaded and any other key counts as not uploaded.
    if (projBase.isDocFlowEnabled()) { // with flow
      state = new HashMap<String, Integer>();
      Set stateEntries = stateKeyToDoc.entrySet();
      Iterator it = stateEntries.iterator();
      while (it.hasNext()) {
        Map.Entry stateEntry = (Map.Entry) it.next();

        // The null key is checked first because the cast below would fail on it.
        if (stateEntry.getKey() == null) {
          state.put(rb.getString("wm.label.doc.no_state"), ((List) stateEntry.getValue()).size());
          continue;
        }

        state.put(((ObjectCountByState) stateEntry.getKey()).getStateName(), ((List) stateEntry.getValue()).size());
      }
      chart = new ResourceChart(docLabel, "", "");
      chart.makePieChart(state, false, false, false, 2);
    } else { // without flow
      state = new HashMap<String, Integer>();
      Set stateEntries = stateKeyToDoc.entrySet();
      Iterator it = stateEntries.iterator();
      while (it.hasNext()) {
        Map.Entry stateEntry = (Map.Entry) it.next();
        String uploadStateName = "";

        // Two different non-"uploaded" keys both map to the not-uploaded label. The later put then
        // replaces the earlier count.
        if (((String) stateEntry.getKey()).equals("uploaded")) {
          uploadStateName = rb.getString("wm.label.doc_file_uploaded");
        }
        else {
          uploadStateName = rb.getString("wm.label.doc_file_not_uploaded");
        }
        state.put(uploadStateName, ((List) stateEntry.getValue()).size());
      }
      chart = new ResourceChart(docLabel, "", "");
      chart.makePieChart(state, false, false, false, 2);

    }
    // Stored even when there are no documents, in which case the chart simply has no slices.
    session.setAttribute(cont, company.getDomainId(), "docPieChart", chart);   
    TMWMUtil.setDisplay(cont, null, null, "p_dashboard_view_doc_statistics");
  }

  /**
   * Builds the milestone trend analysis. For each milestone task, up to the chosen record count,
   * it plots belong date against planned finish date as an XY series, and fills a per-period table
   * of the latest planned finish. The chart is stored in the session and the table goes to the
   * template.
   */
  private void viewProjectDashboardMilestoneTrendanalysis(WebContext cont, FormSetting applyfs) throws ServerException {

    Company company = TMWMUtil.getCompany(cont);
    User user = TMWMUtil.getUser(cont);
    CtuResourceBundle rb = user.getResourceBundle();
    FormSetting fs = new FormSetting(cont.getRequest());
    ProjectPath pp = _projectIF.computeProjectPath(cont, session, fs, true);
    int projObjKey = pp.getProjObjKey();

    List<MilestoneHistory> allMilestoneHistoryList = _projectDashboardIF.getAllMilestoneHistoryByProjObjKey(projObjKey);

    // Groups the project's milestone history by task object key. Each entry below becomes one
    // series and one table row.
    Map<Integer, List<MilestoneHistory>> MHToTaskObjKeyMap = _projectDashboardIF.getProjMilestoneHistoryByTaskObjKey(company.getCompanyKey(), projObjKey, allMilestoneHistoryList);
    //-------------------------------------------------------------------
    Map<String, int[]> MHLatestDateToShowMap = new HashMap<String, int[]>();

    // The x range defaults to "m". The loop below treats "w" and "ws" as weekly and "m" and "s" as
    // monthly. The y range is only passed on to the chart builder.
    String xTimeRange = (String) fs.getValue("x_time_range", "m");
    String yTimeRange = (String) fs.getValue("y_time_range", "ws");
    String numberOfRecord = (String) fs.getValue("number_of_record", "all");

    // Belong dates and planned finish dates are stored as yyyyMMdd integers, so this pattern turns
    // them into Dates for the chart axes.
    SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
    List<Integer> scopeDateList = new ArrayList<Integer>();
    List<String> scopeDateStrList = new ArrayList<String>();
    //-------------------------------------------------------------------
    try {
      // Each scope entry packs a year and a period: value / 100 is the year and value % 100 is the
      // week or month number. A parse failure is printed and leaves the scope empty.
      scopeDateList = _projectDashboardIF.getMilestoneRangeList(xTimeRange, allMilestoneHistoryList);
    } catch (ParseException e1) {
      e1.printStackTrace();//查看是否有任何exception, 如果有則印出來
    }

    // "all" plots every milestone task. "six" caps the count at 6, or at the task count when there
    // are fewer than 6.
    int maxRecord = MHToTaskObjKeyMap.size();

    if (numberOfRecord.equals("six")) {
      maxRecord = MHToTaskObjKeyMap.size() < 6 ? MHToTaskObjKeyMap.size() : 6;
    }

    int count = 0;

    XYSeriesCollection dataset = new XYSeriesCollection();

    for (Map.Entry<Integer, List<MilestoneHistory>> mhEntry : MHToTaskObjKeyMap.entrySet()) {

      // Stops once maxRecord series have been added. Which tasks come first depends on the
      // iteration order of the returned map.
      if (count == maxRecord) {
        break;
      }

      count += 1;

      // One slot per scope period. A period with no history keeps 0, which the template receives
      // as-is.
      int[] arrayInThis = new int[scopeDateList.size()];
      TaskBase taskBase = _taskIF.getTaskBase(company.getCompanyKey(), mhEntry.getKey());

      // Series are named after the task, and the table map is keyed by that name too, so two tasks
      // with the same name share one table row.
      XYSeries series = new XYSeries(taskBase.getName());

      try {

        List<MilestoneHistory> inThis = _projectDashboardIF.getLatestMilestoneHistoryByTaskObjKey(xTimeRange, mhEntry.getValue());
        // The service picks the latest history per period. Sorting by belong date makes the XY
        // series run left to right in time.
        Collections.sort(inThis, COMPARATOR);

        for (int i = 0; i < inThis.size(); i++) {
          MilestoneHistory mh = inThis.get(i);

          String date1 = String.valueOf(mh.getBelongDate());
          String date2 = String.valueOf(mh.getPlanFinishDate());

          // Both axes are epoch milliseconds: x from the belong date, y from the planned finish
          // date.
          series.add(df.parse(date1).getTime(), df.parse(date2).getTime());

          int range = 0;
          CtuDate ctuDate = new CtuDate(mh.getBelongDate());

          // The belong date is reduced to its week or month number. An unrecognised x range leaves
          // 0, which can match only a scope entry ending in 00.
          if (xTimeRange.equals("w") || xTimeRange.equals("ws")) {
            range = ctuDate.getWeek();
          }
          else if (xTimeRange.equals("m") || xTimeRange.equals("s")) {
            range = ctuDate.getMonth();
          }

          int flag = 0;

          // flag is reset to 0 for every history entry, so each search starts at the first period.
          // Only the last two digits are compared: a history in period 7 fills the first scope
          // entry whose value % 100 is 7.
          for (int j = flag; j < scopeDateList.size(); j++) {
            if (range == (scopeDateList.get(j) % 100)) {
              arrayInThis[j] = mh.getPlanFinishDate();
              flag = j;
              break;
            }
          }
        }

      } catch (ParseException e) {

        e.printStackTrace();
      }

      // Stored even when a parse error cut the loop short, so the row shows whatever periods were
      // filled.
      MHLatestDateToShowMap.put(taskBase.getName(), arrayInThis);

      dataset.addSeries(series);
    }

    /* start format the scope date */
    if (scopeDateList.size() != 0) {

      // Weekly scopes read "year Wn" and monthly scopes read "year MM". A value with period 7
      // becomes "<year> W7" or "<year> 07".
      for (int i : scopeDateList) {
        if (xTimeRange.equals("w") || xTimeRange.equals("ws")) {
          scopeDateStrList.add(String.valueOf((i / 100)) + " " + "W" + String.valueOf((i % 100)));
        }
        else {
          //                         年        月
          scopeDateStrList.add(String.valueOf((i / 100)) + " " + String.format("%02d", (i % 100)));
        }
      }
    }
    cont.put("x_time_range", xTimeRange);
    cont.put("y_time_range", yTimeRange);
    cont.put("number_of_record", numberOfRecord);
    cont.put("ScopeDateList", scopeDateStrList);
    cont.put("MileStoneLatestDateToShowMap", MHLatestDateToShowMap);
    cont.put("Printable", true);

    CtuDate nowDate = new CtuDate();
    nowDate.setToToday();
    cont.put("nowDate", nowDate);

    // The chart is built after the loop, so it has exactly the series added above. It is stored
    // for displayProjectMileStoneXYLineChart.
    JFreeChart chart = _projectDashboardIF.createXYLineChart(dataset, rb, xTimeRange, yTimeRange);
    session.setAttribute(cont, company.getDomainId(), "mileStoneXYLineChart", chart);

    TMWMUtil.setFormSetting(cont, fs);
    TMWMUtil.setDisplay(cont, null, null, "p_dashboard_view_milestone_trend_analysis");
  }

  /**
   * Orders milestone history by belong date, oldest first, by subtracting the yyyyMMdd integers.
   */
  private static Comparator<MilestoneHistory> COMPARATOR = new Comparator() {
    public int compare(Object o1, Object o2) {
      return ((MilestoneHistory) o1).getBelongDate() - ((MilestoneHistory) o2).getBelongDate();
    }
  };

  private void viewProjectDashboardReport(WebContext cont) throws ServerException {
    ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);
    Project project = pp.getProject();

    Company company = TMWMUtil.getCompany(cont);
  }

  //專案主控版_人力成本_人力項目時間統計報表
  /**
   * 多個所有人力資源做查詢（最上面）
   */
  private void displayProjectDashBoardHumanResourceTime(WebContext cont, FormSetting applyfs) throws ServerException, SkipTemplateException {
    // Builds the person-hour statistics page for the project. On first entry it pre-fills the form
    // with defaults and every user involved. It then builds the work-hour report and its bar chart
    // and stores the chart as kind 1.
    Company company = TMWMUtil.getCompany(cont);
    User user = TMWMUtil.getUser(cont);
    int companyKey = company.getCompanyKey();
    FormSetting fs = (applyfs != null) ? applyfs : new FormSetting(cont.getRequest());
    ProjectPath pp = _projectIF.computeProjectPath(cont, session, fs, true);
    int projObjKey = pp.getProjObjKey();

    // A null applyfs means a fresh visit rather than a re-render. The defaults below are written
    // into the form only then.
    if(applyfs == null){
      CtuDate beginDate = new CtuDate();
      CtuDate endDate = new CtuDate();
      beginDate.setDate(19000101);
      endDate.setDate(30000101);
      // The begin and end dates are set wide enough that no usage or time report of the project is
      // cut off by date. The set merges users found in both sources, so each appears once.
      Set<String> userKeysSet = new HashSet<String>();
      List<ResourceUsage> resourceUsageList = this.resourceReportIF.getResUsageForProjectTimeReportByProjObjKeys("" + projObjKey, companyKey, beginDate, endDate);
      for (ResourceUsage usage : resourceUsageList) {
        userKeysSet.add(String.valueOf(usage.getResRootKey()));
      }
  
      List<TimeReport> timeReports = this.resourceReportIF.getTimeReportForProjectTimeReportByProjObjKeys("" + projObjKey, companyKey, beginDate, endDate);
      for (TimeReport timeReport : timeReports) {
        userKeysSet.add(String.valueOf(timeReport.getUserKey()));
      }
      List<UserBrief> userBriefs = this.userIF.getUserBriefListByUserKeyList(companyKey, new ArrayList<String>(userKeysSet));
      StringBuilder queryScope = new StringBuilder();
      StringBuilder textUserName = new StringBuilder();
      boolean isFirst = true;
      // Builds parallel comma lists of user keys and display names in the order the briefs are
      // returned, for example "3,8" and "Ann,Bo".
      for (UserBrief i : userBriefs) {
        if (isFirst) {
          queryScope.append(i.getUserKey());//userKey逗號、userName逗號
          textUserName.append(i.getDisplayName());
          isFirst = false;
        }
        else {
          queryScope.append("," + i.getUserKey());//userKey逗號、userName逗號
          textUserName.append("," + i.getDisplayName());
        }
      }
      // The member list and the matching names feed both the report builder and the member picker
      // on the page.
      fs.putCommaSeparatedStrings("query_scope_member", queryScope.toString());
      fs.putCommaSeparatedStrings("textUserName", textUserName.toString());
      fs.put("query_scope", "" + projObjKey);

      // Defaults: whole range, reserved and actual items, time rather than money, in hours.
      String rangeType = "all";
      fs.put("range_type", rangeType);
      String displayItem = "reserve,actual";
      fs.put("display_item", displayItem);
      String spendType = "time";
      fs.put("spend_type", spendType);
      String timeType = "hour";
      fs.put("time_type", timeType);
      CtuDate nowDate = new CtuDate();
      nowDate.setToToday();
      cont.put("nowDate", nowDate);
    }  

    // The builder reads the whole configuration, including query scope, members and range, from
    // the form, so the form must be complete before this point.
    ProjectDashBoardHumanResourceReportBuilder builder = new ProjectDashBoardHumanResourceReportBuilder(company, fs, user.getResourceBundle());
    ProjectWorkHourStatisticsReport workHoursReport = builder.buildReport();
    cont.put("projectTimeReport", workHoursReport);
    cont.put("reportBeginDate", builder.getReportBeginDate());
    cont.put("reportEndDate", builder.getReportEndDate());

    cont.put("projObjKey", projObjKey);
    cont.put("isEmptyResult", workHoursReport.isEmptyResult());
	//人力-人員工時統計表
    List<ProjectWorkHourStatisticsReport.PtrUserReport> userReportList = new ArrayList<ProjectWorkHourStatisticsReport.PtrUserReport>(((ProjectWorkHourStatisticsReport.PtrProjectReport) workHoursReport.getProjReportsMap().get(Integer.valueOf(projObjKey))).getUserReportsMap().values());
    // The user rows come from the project's own entry in the report. They are sorted by the row
    // type's natural order before going to the template.
    Collections.sort(userReportList);
    cont.put("projectUserReportList", userReportList);
    //生成統計圖表
    ResourceChart chart = builder.buildChart();
    // "time" tells the shared bar-chart tweak to use the time layout.
    String fromWhere = "time";
    _projectDashboardIF.modifyBarChartSetting(chart, fromWhere);
    cont.put("kind", 1);
    cont.put("Printable", true);
    // Stored as kind 1 under the per-user key, and "kind" 1 is put in the context so the template
    // requests the matching image.
    setSessionChart(cont, chart, 1);

    TMWMUtil.setFormSetting(cont, fs);
    TMWMUtil.setDisplay(cont, null, null, "p_dashboard_view_hr_time");
  }

  private void showProjectDashBoardHumanResourceTimeReport(WebContext cont, FormSetting applyfs ) throws ServerException, SkipTemplateException {
    Company company = TMWMUtil.getCompany(cont);
    User user = TMWMUtil.getUser(cont);
    CtuResourceBundle rb = TMWMUtil.getResourceBundle(cont);
    FormSetting fs = (applyfs == null) ? new FormSetting(cont.getRequest()) : applyfs;

    // Validation runs before the project path is resolved. On failure it forwards to the plain
    // time page with the messages and the submitted form.
    try {
      validateHumanResourceReportParameter(fs, rb);
    } catch (ValidationException ve) {
      this.rm.forwardRequest(cont, "p_dashboard_view_hr_time");
      TMWMUtil.setValidationMessages(cont, ve.getMessages());
      TMWMUtil.setFormSetting(cont, fs);      
      return;
    }

    // The scope and the project key are forced to the current project, whatever the form carried.
    ProjectPath pp = _projectIF.computeProjectPath(cont, session, fs, true);
    int projObjKey = pp.getProjObjKey();

    fs.put("proj_obj_key", "" + projObjKey);
    fs.put("query_scope", "" + projObjKey);
    String rangeType = fs.getValue("range_type", "all");
    fs.put("range_type", rangeType);

    String spendType = fs.getValue("spend_type", "time");
    fs.put("spend_type", spendType);
    String timeType = fs.getValue("time_type", "hour");
    fs.put("time_type", timeType);
    // The member list may be null here. Validation already rejected a present but empty list.
    String queryScopeMember = fs.getValue("query_scope_member", null);
    fs.put("query_scope_member", queryScopeMember);

    ProjectDashBoardHumanResourceReportBuilder builder = new ProjectDashBoardHumanResourceReportBuilder(company, fs, user.getResourceBundle());
    // The chart and the report are both built for the same member list. The chart is stored as
    // kind 1 before the report is built.
    ResourceChart chart = builder.buildChart(queryScopeMember);
    String fromWhere = "time";
    _projectDashboardIF.modifyBarChartSetting(chart, fromWhere); 
    cont.put("kind", 1);
    setSessionChart(cont, chart, 1);
    ProjectWorkHourStatisticsReport workHoursReport = builder.buildReport(queryScopeMember);
    cont.put("projectTimeReport", workHoursReport);
    cont.put("reportBeginDate", builder.getReportBeginDate());
    cont.put("reportEndDate", builder.getReportEndDate());
    cont.put("isEmptyResult", workHoursReport.isEmptyResult());

    CtuDate nowDate = new CtuDate();
    nowDate.setToToday();
    cont.put("nowDate", nowDate);


    cont.put("Printable", true);
    TMWMUtil.setFormSetting(cont, fs);
    TMWMUtil.setDisplay(cont, null, null, "p_dashboard_view_hr_time");
  }

  /**
   * Checks the human-resource report form. A member list that is present must contain at least one
   * key, and a user-defined range ("ud") must have its begin date no later than its end date.
   * range_type must be present in the form, because its value is compared directly.
   */
  private void validateHumanResourceReportParameter(FormSetting fs, CtuResourceBundle rb)  throws ValidationException {
    ValidationException ve = new ValidationException();
    String queryScopeMember = fs.getValue("query_scope_member", null);

    // A missing member list is not an error. Only a present one that splits into no tokens, such
    // as "" or ",", is rejected.
    if(queryScopeMember != null){
      List<String> users = CtuUtil.makeTokens(queryScopeMember, ",");
      if(users.isEmpty()){
        ve.addMessage("msg.validation.al_least_select_one_resource_in_report");
        fs.markLabel("query_scope");
      }
    }
    // Only "ud" triggers the date check. Other range types, such as "all", skip it.
    String rangeType = fs.getValue("range_type");
    if( rangeType.equals("ud")){
      boolean isDateValid = BasicValidation.validateDateOrder(fs, "created_at_1", rb.getString("wm.label.multi_proj_report_begin_and_end"), "created_at_0", rb.getString("wm.label.multi_proj_report_begin_and_end"), rb.getString("wm.label.multi_proj_report_begin_and_end"), true, ve );
      if (! isDateValid) {
        fs.markLabel("date_range");
      }      
    }

    if (ve.hasMessage()) throw ve;
  }
  
  //專案主控版-人力成本-人力成本統計報表
  private void displayProjectDashBoardHumanResourceCost(WebContext cont, FormSetting applyfs) throws ServerException, SkipTemplateException {
    // Builds the human-resource cost report for the project with fixed defaults, then the matching
    // bar chart. It reuses the multi-project report interfaces with a single-project key list.
    Company company = TMWMUtil.getCompany(cont);
    User user = TMWMUtil.getUser(cont);
    FormSetting fs =  (applyfs != null) ? applyfs : new FormSetting(cont.getRequest());
    ProjectPath pp = _projectIF.computeProjectPath(cont, session, fs, true);
    int projObjKey =pp.getProjObjKey();
    CtuDate nowDate = new CtuDate();
    nowDate.setToToday();
    cont.put("nowDate", nowDate);
    
    //設成預設值
    fs.put("range_type", "all");
    // Defaults are forced on every call, including when a form is passed in: all dates, the three
    // items, money, hours, and the current project as scope.
    fs.put("display_item", "estimate,reserve,actual");
    fs.put("spend_type", "money");
    fs.put("time_type", "hour");
    fs.put("proj_obj_key", "" + projObjKey);
    fs.put("query_scope", "" + projObjKey);
    //查詢範圍(  專案 或 分類目錄 )
    List<String> projKeyList = new LinkedList<String>();
    // get resource usage, time report
    projKeyList.add(fs.getValue("query_scope"));
    // This method never sets these two dates itself. Whatever they hold when they are shown as the
    // report range comes from the calls they are passed to.
    CtuDate reportBeginDate = new CtuDate();
    CtuDate reportEndDate = new CtuDate();
    // The "E" and "R" codes select the two resource usage sets held as estimates and reserved, and
    // the third call adds the actual time reports.
    List<ResourceUsage> estimates = this.resourceReportIF.getResourceUsageByProjKeys(company.getCompanyKey(), "E",  projKeyList, fs, reportBeginDate, reportEndDate);
    List<ResourceUsage> reserved = this.resourceReportIF.getResourceUsageByProjKeys(company.getCompanyKey(), "R",  projKeyList, fs, reportBeginDate, reportEndDate);
    List<TimeReport> actual = this.resourceReportIF.getTimeReportsByProjKeys(company.getCompanyKey(), projKeyList, fs, reportBeginDate, reportEndDate);

    // Runs after all three queries so the report range can reflect the data that was fetched.
    this.resourceReportIF.formatReportDateRange(fs, estimates, reserved, actual, reportBeginDate, reportEndDate);
    List<ProjectBase> projBasesList = new ArrayList<ProjectBase>();
    for(String projObjKeyString: projKeyList){
      ProjectBase pb = this._projectIF.getProjectBase(company.getCompanyKey(), Integer.valueOf(projObjKeyString));
      projBasesList.add(pb);
    }
    //获取月工作时间(专案开始时间、专案结束时间/ 指定某段时间内的有效的工作日时间)
    Map<Integer, WorkMonthCalculator> projKeyToCalculator = this.calendarIF.getProjObjKeyToCalculator(company.getCompanyKey(), CtuUtil.parseIntegers(projKeyList));
    CtuResourceBundle rb = user.getResourceBundle();
    //成本項目表格
    ProjectResourceUsageReport projectHumanResourceCostReport = new ProjectResourceUsageReport("hour", company.getWorkhoursPerDay(), projKeyToCalculator, estimates, reserved, actual, projBasesList, rb);
    // Built with "hour" regardless of the form. The company's work hours per day and the
    // per-project work-month calculators are handed to the report.
    cont.put("projectHumanResourceCostReport", projectHumanResourceCostReport);
    cont.put("isEmptyResult", projectHumanResourceCostReport.isEmptyResult());
      // "cost" makes the chart data come from the resource report interface. spend_type "money"
      // makes the chart kind 2.
      doSearchRmMultiChart(cont, company, fs, user, projKeyList ,projectHumanResourceCostReport, reportBeginDate, reportEndDate, "cost");
      cont.put("projKeyList", projKeyList);
      cont.put("reportBeginDate", reportBeginDate);
      cont.put("reportEndDate", reportEndDate);
      cont.put("Printable",true);
      TMWMUtil.setFormSetting(cont, fs);
      TMWMUtil.setDisplay(cont, null, null, "p_dashboard_view_hr_cost");
  }

  /**
   * Re-runs the cost report with the user's form choices. Money is forced as the spend type, and
   * the time unit chosen on the form is passed on to the report.
   */
  private void showProjectDashBoardHumanResourceCostReport(WebContext cont, FormSetting applyfs) throws ServerException, SkipTemplateException {
    Company company = TMWMUtil.getCompany(cont);
    User user = TMWMUtil.getUser(cont);
    FormSetting fs = (applyfs != null ) ? applyfs : new FormSetting(cont.getRequest());
    ProjectPath pp = _projectIF.computeProjectPath(cont, session, fs, true);
    int projObjKey =pp.getProjObjKey();


    CtuDate nowDate = new CtuDate();
    nowDate.setToToday();
    cont.put("nowDate", nowDate);
    String rangeType = fs.getValue("range_type", "all");
    fs.put("range_type",rangeType);
    String displayItem = fs.getValue("display_item","estimate,reserve,actual");
    fs.put("display_item", displayItem);
    // Fixing spend_type to "money" is what makes doSearchRmMultiChart build and store a kind 2
    // cost chart.
    String spendType = "money";//固定為這個值
    fs.put("spend_type", spendType);
    String timeType = fs.getValue("time_type","hour");
    fs.put("time_type",timeType);
    fs.put("proj_obj_key", "" + projObjKey);
    fs.put("query_scope", "" + projObjKey);
    // Validation runs after the defaults are written, so range_type always exists. On failure the
    // page is re-shown with "validationNg" set and no new chart.
    try{
      validateHumanResourceReportParameter(fs, user.getResourceBundle());
    }catch (ValidationException ve) {
      this.rm.forwardRequest(cont, "p_dashboard_view_hr_cost");
      TMWMUtil.setValidationMessages(cont, ve.getMessages());
      TMWMUtil.setFormSetting(cont, fs); 
      cont.put("validationNg",true);
      return;
    }
    // A single-key list holding the current project, the same as the initial cost page.
    List<String> projKeyList = new LinkedList<String>();
    // get resource usage, time report
    projKeyList.add(fs.getValue("query_scope"));
    CtuDate reportBeginDate = new CtuDate();
    CtuDate reportEndDate = new CtuDate();
    List<ResourceUsage> estimates = this.resourceReportIF.getResourceUsageByProjKeys(company.getCompanyKey(), "E",  projKeyList, fs, reportBeginDate, reportEndDate);
    List<ResourceUsage> reserved = this.resourceReportIF.getResourceUsageByProjKeys(company.getCompanyKey(), "R",  projKeyList, fs, reportBeginDate, reportEndDate);
    List<TimeReport> actual = this.resourceReportIF.getTimeReportsByProjKeys(company.getCompanyKey(), projKeyList, fs, reportBeginDate, reportEndDate);

    this.resourceReportIF.formatReportDateRange(fs, estimates, reserved, actual, reportBeginDate, reportEndDate);
    List<ProjectBase> projBasesList = new ArrayList<ProjectBase>();
    for(String projObjKeyString: projKeyList){
      ProjectBase pb = this._projectIF.getProjectBase(company.getCompanyKey(), Integer.valueOf(projObjKeyString));
      projBasesList.add(pb);
    }
    Map<Integer, WorkMonthCalculator> projKeyToCalculator = this.calendarIF.getProjObjKeyToCalculator(company.getCompanyKey(), CtuUtil.parseIntegers(projKeyList));
    CtuResourceBundle rb = user.getResourceBundle();
    // Unlike the initial page, the form's time unit is passed here, so day or month units change
    // the report figures.
    ProjectResourceUsageReport projectHumanResourceCostReport = new ProjectResourceUsageReport(timeType, company.getWorkhoursPerDay(), projKeyToCalculator, estimates, reserved, actual, projBasesList, rb);
    cont.put("projectHumanResourceCostReport", projectHumanResourceCostReport);
    projectHumanResourceCostReport.getProjReportsMap().values();
    doSearchRmMultiChart(cont, company, fs, user, projKeyList ,projectHumanResourceCostReport, reportBeginDate, reportEndDate, "cost");
    cont.put("projKeyList", projKeyList);
    cont.put("reportBeginDate", reportBeginDate);
    cont.put("reportEndDate", reportEndDate);
    cont.put("Printable",true);
    TMWMUtil.setFormSetting(cont, fs);
    TMWMUtil.setDisplay(cont, null, null, "p_dashboard_view_hr_cost");

  }


  //專案主控版_人力項目時間依角色統計報表
  private void displayProjectDashBoardHumanResourceTimeByResource(WebContext cont, FormSetting applyfs) throws ServerException, SkipTemplateException {
    // Builds the human-resource time report broken down by role. It loads the role tree for the
    // filter, queries usage and time reports for the project, builds the report and a role-based
    // chart, and stores the chart as kind 1.
    Company company = TMWMUtil.getCompany(cont);
    User user = TMWMUtil.getUser(cont);
    FormSetting fs = (applyfs != null) ? applyfs : new FormSetting(cont.getRequest());
    ProjectPath pp = _projectIF.computeProjectPath(cont, session, fs, true);
    int projObjKey = pp.getProjObjKey();
    CtuDate nowDate = new CtuDate();
    nowDate.setToToday();
    cont.put("nowDate", nowDate);

	//設成預設值
    String rangeType = "all";
    // Forced defaults: all dates, the three items, time (which makes the chart kind 1) and hours.
    fs.put("range_type",rangeType);
    String displayItem = "estimate,reserve,actual";
    fs.put("display_item", displayItem);
    String spendType = "time";//設定為人力時間
    fs.put("spend_type", spendType);
    String timeType = "hour";//時間單位
    fs.put("time_type",timeType);
    fs.put("proj_obj_key", "" + projObjKey);
    fs.put("query_scope", "" + projObjKey);

    //人力角色
    HRBSRoot hrbsTree = this._resourceIF.getHRBSTree(company.getCompanyKey());
    // A company without a role tree gets an empty list, so the template can still iterate.
    List hrbsRcList = null;
    if(hrbsTree != null){
    	hrbsRcList = hrbsTree.getAllRCs();
    }else{
    	hrbsRcList = new LinkedList();
    }

    //圖表參數
    Map hrbsTreeLayerMap = this._topicIF.getTreeNodeLevelMap(hrbsTree, null);
    // The level map is computed from hrbsTree even when the tree is null.
    cont.put("hrbsRcList", hrbsRcList);
    cont.put("hrbsTreeLayerMap", hrbsTreeLayerMap);

    //查詢範圍(專案 或 分類目錄)
    List<String> projKeyList = new LinkedList<String>();
    // get resource usage, time report
    projKeyList.add(fs.getValue("query_scope"));
    CtuDate reportBeginDate = new CtuDate();
    CtuDate reportEndDate = new CtuDate();
    List<ResourceUsage> estimates = this.resourceReportIF.getResourceUsageByProjKeys(company.getCompanyKey(), "E",  projKeyList, fs, reportBeginDate, reportEndDate);
    List<ResourceUsage> reserved = this.resourceReportIF.getResourceUsageByProjKeys(company.getCompanyKey(), "R",  projKeyList, fs, reportBeginDate, reportEndDate);
    List<TimeReport> actual = this.resourceReportIF.getTimeReportsByProjKeys(company.getCompanyKey(), projKeyList, fs, reportBeginDate, reportEndDate);

    this.resourceReportIF.formatReportDateRange(fs, estimates, reserved, actual, reportBeginDate, reportEndDate);
    List<ProjectBase> projBasesList = new ArrayList<ProjectBase>();
    for(String projObjKeyString: projKeyList){
      ProjectBase pb = this._projectIF.getProjectBase(company.getCompanyKey(), Integer.valueOf(projObjKeyString));
      projBasesList.add(pb);
    }
    //獲得指定時間內有效的工作日時間
    Map<Integer, WorkMonthCalculator> projKeyToCalculator = this.calendarIF.getProjObjKeyToCalculator(company.getCompanyKey(), CtuUtil.parseIntegers(projKeyList));
    CtuResourceBundle rb = user.getResourceBundle();
    ProjectResourceUsageReport projectHumanResourceCostReport = new ProjectResourceUsageReport(timeType, company.getWorkhoursPerDay(), projKeyToCalculator, estimates, reserved, actual, projBasesList, rb);
    cont.put("projectHumanResourceCostReport", projectHumanResourceCostReport);
    cont.put("isEmptyResult", projectHumanResourceCostReport.isEmptyResult());
    // With "role", doSearchRmMultiChart overwrites "isEmptyResult" according to whether any chart
    // data was produced. The value put on the line before is therefore replaced.
    doSearchRmMultiChart(cont, company, fs, user, projKeyList ,projectHumanResourceCostReport, reportBeginDate, reportEndDate, "role");
    cont.put("projKeyList", projKeyList);
    cont.put("reportBeginDate", reportBeginDate);
    cont.put("reportEndDate", reportEndDate);
    cont.put("Printable",true);

    TMWMUtil.setFormSetting(cont, fs);
    TMWMUtil.setDisplay(cont, null, null, "p_dashboard_view_hr_time_by_role_category");
  }

  /**
   * Re-runs the role-based time report with the user's choices, then filters the report by the
   * selected role types before the page shows it.
   */
  private void showProjectDashBoardHumanResourceTimeReportByResource(WebContext cont, FormSetting applyfs ) throws ServerException, SkipTemplateException {
    Company company = TMWMUtil.getCompany(cont);
    User user = TMWMUtil.getUser(cont);
    FormSetting fs = (applyfs == null) ? new FormSetting(cont.getRequest()) : applyfs;
    ProjectPath pp = _projectIF.computeProjectPath(cont, session, fs, true);
    int projObjKey = pp.getProjObjKey();
    // Validation happens after the project path is resolved but before any data is fetched.
    // Failure sets "validationNg" and returns.
    try{
      validateHumanResourceReportParameter(fs, user.getResourceBundle());
    }catch (ValidationException ve) {
      this.rm.forwardRequest(cont, "p_dashboard_view_hr_time_by_role_category");
      TMWMUtil.setValidationMessages(cont, ve.getMessages());
      TMWMUtil.setFormSetting(cont, fs);  
      cont.put("validationNg",true);
      return;
    }
    CtuDate nowDate = new CtuDate();
    nowDate.setToToday();
    cont.put("nowDate", nowDate);
    String rangeType = fs.getValue("range_type","all");
    fs.put("range_type",rangeType);
    String displayItem = fs.getValue("display_item","estimate,reserve,actual");
    fs.put("display_item", displayItem);
    String spendType = "time";
    fs.put("spend_type", spendType);
    // The chosen unit is passed to the report constructor below but not written back into the
    // form.
    String timeType = fs.getValue("time_type","hour");
    fs.put("proj_obj_key", "" + projObjKey);
    fs.put("query_scope", "" + projObjKey);
    //人力角色
    HRBSRoot hrbsTree = this._resourceIF.getHRBSTree(company.getCompanyKey());
    List hrbsRcList = null;
    if(hrbsTree != null){
    	hrbsRcList = hrbsTree.getAllRCs();
    }else{
    	hrbsRcList = new LinkedList();
    }

    Map hrbsTreeLayerMap = this._topicIF.getTreeNodeLevelMap(hrbsTree, null);
    cont.put("hrbsRcList", hrbsRcList);
    cont.put("hrbsTreeLayerMap", hrbsTreeLayerMap);

    List<String> projKeyList = new LinkedList<String>();
    // get resource usage, time report
    projKeyList.add(fs.getValue("query_scope"));
    CtuDate reportBeginDate = new CtuDate();
    CtuDate reportEndDate = new CtuDate();
    List<ResourceUsage> estimates = this.resourceReportIF.getResourceUsageByProjKeys(company.getCompanyKey(), "E",  projKeyList, fs, reportBeginDate, reportEndDate);
    List<ResourceUsage> reserved = this.resourceReportIF.getResourceUsageByProjKeys(company.getCompanyKey(), "R",  projKeyList, fs, reportBeginDate, reportEndDate);
    List<TimeReport> actual = this.resourceReportIF.getTimeReportsByProjKeys(company.getCompanyKey(), projKeyList, fs, reportBeginDate, reportEndDate);

    this.resourceReportIF.formatReportDateRange(fs, estimates, reserved, actual, reportBeginDate, reportEndDate);
    List<ProjectBase> projBasesList = new ArrayList<ProjectBase>();
    for(String projObjKeyString: projKeyList){
      ProjectBase pb = this._projectIF.getProjectBase(company.getCompanyKey(), Integer.valueOf(projObjKeyString));
      projBasesList.add(pb);
    }

    Map<Integer, WorkMonthCalculator> projKeyToCalculator = this.calendarIF.getProjObjKeyToCalculator(company.getCompanyKey(), CtuUtil.parseIntegers(projKeyList));
    CtuResourceBundle rb = user.getResourceBundle();
    ProjectResourceUsageReport projectHumanResourceCostReport = new ProjectResourceUsageReport(timeType, company.getWorkhoursPerDay(), projKeyToCalculator, estimates, reserved, actual, projBasesList, rb);
    // The chart is built from the report before filterHRCostReport runs. It therefore covers every
    // role, while the page table is filtered.
    doSearchRmMultiChart(cont, company, fs, user, projKeyList ,projectHumanResourceCostReport, reportBeginDate, reportEndDate, "role");
    // A non-blank resType_select is split into keys and given to the template to re-check the
    // chosen role boxes. A blank or missing value leaves the context without that entry.
    List<String> resTyleSelectedList = new ArrayList<String>();
    if(fs.containsKey("resType_select")){
  	  String resTypeSelect =  fs.getValue("resType_select", "").trim();
  	  if(resTypeSelect.length() != 0){
  		  resTyleSelectedList = CtuUtil.makeTokens(resTypeSelect, ",");
  		  cont.put("resTyleSelectedList", resTyleSelectedList);
  	  }
    }
    // Filters the report in place using the form, so the object put into the context next is
    // already narrowed.
    this._projectDashboardIF.filterHRCostReport(fs, projectHumanResourceCostReport);
    cont.put("projectHumanResourceCostReport", projectHumanResourceCostReport);
    cont.put("projKeyList", projKeyList);
    cont.put("reportBeginDate", reportBeginDate);
    cont.put("reportEndDate", reportEndDate);

    cont.put("Printable",true);
    TMWMUtil.setFormSetting(cont, fs);
    TMWMUtil.setDisplay(cont, null, null, "p_dashboard_view_hr_time_by_role_category");

  }

  /**
   * Stores a resource chart under a key made from the user key and the chart kind, scoped to the
   * domain. One user keeps one chart per kind, and each new report replaces the last.
   */
  private void setSessionChart(WebContext cont, ResourceChart chart, int kind) {
    User user = TMWMUtil.getUser(cont);
    Domain domain = TMWMUtil.getDomain(cont);
    String domainId = domain.getDomainID();
    // displayProjectDashboardHRBarChart rebuilds this same key from the request's kind parameter
    // to find the chart.
    this.session.setAttribute(cont, domainId, "chart" + user.getUserKey()+"_"+kind, chart);
  }
  
  //查詢資源庫內多種人力&角色資源
  private void searchHumanResourceSelect(WebContext cont) throws SkipTemplateException, ServerException{
    // Member picker backed by the company-wide list of selectable people. The session keeps the
    // last query result and the current selection so that query, select and delete can be done
    // over several requests.
    Company company = TMWMUtil.getCompany(cont);
    Domain domain = TMWMUtil.getDomain(cont);
    String domainID = domain.getDomainID();
    User user = TMWMUtil.getUser(cont);
    FormSetting fs = new FormSetting(cont.getRequest());
    CtuResourceBundle rb = user.getResourceBundle();
    ValidationException ve = new ValidationException();
    //权限
    boolean isHRBSadmin = this._resourceIF.isHRBSadmin(user);
    // The permission flags are only passed to the template, which decides what the user may pick.
    cont.put("isHRBSadmin", Boolean.valueOf(isHRBSadmin));
    boolean isDeptAuth = this._resourceIF.canManageOrganization(company, user, user.getOrgKey());
    cont.put("isDeptAuth", Boolean.valueOf(isDeptAuth));
    boolean isProjManager = this._resourceIF.canManageProj(company, user);
    cont.put("isProjManager", Boolean.valueOf(isProjManager));
    boolean isSuperUser = this._resourceIF.isSuperUser(user);
    cont.put("isSuperUser", Boolean.valueOf(isSuperUser));
    boolean isOrgSuperviso = user.isOrgSupervisor();
    cont.put("isOrgSuperviso", Boolean.valueOf(isOrgSuperviso));
    boolean isAdmin = user.isAdmin();
    cont.put("isAdmin",Boolean.valueOf(isAdmin));
    
    // The candidate pool comes from the resource report interface for this user. The map built
    // from it lets the template show names for the selected keys.
    List userBriefList = resourceReportIF.getHumanSelectingItemsList(company, user);
    Map userBaseMap = this._resourceIF.makeUserBriefSelectMap(userBriefList);
    
    // Both lists survive between requests through the session and start as null on the first
    // visit.
    List userQueryResult = (List)this.session.getAttribute(cont, domainID, "userQueryResult");
    List userSelectedResult = (List)this.session.getAttribute(cont, domainID, "userSelectedResult");
    try {
      // Exactly one button action runs per request: query refilters the pool, select moves checked
      // results into the selection, and delete removes checked entries. Any other request resets
      // the stored query result and can seed the selection from selectedHr.
      if(fs.containsKey("button.query")) {
        userQueryResult = this._resourceIF.filterUserSelect(company, user, userBriefList, fs);
        cont.put("query", Boolean.valueOf(true));
      }else 
        if (fs.containsKey("button.select")) {
          String checkSelect = fs.getValue("checkSelect");
          // An empty checkbox value adds a message and throws into the catch below, so the
          // selection stays as it was and the message shows.
          if ((checkSelect == null) || (checkSelect.length() <= 0)) {
            ve.addMessage(rb.getString("msg.validation.rm_check_one_user_at_least"));
            throw ve;
          }
          userSelectedResult = this._resourceIF.doResultSelect(userQueryResult, userSelectedResult, fs);
        }else if(fs.containsKey("button.delete")) {
          // Same rule as select: at least one entry must be checked before deleting.
          String checkDelete = fs.getValue("checkDelete");
          if( (checkDelete == null) || (checkDelete.length() <= 0)) {
            ve.addMessage(rb.getString("msg.validation.rm_delete_one_user_at_least"));
            throw ve;
          }
          userSelectedResult = this._resourceIF.deleteSelect(userSelectedResult, fs);
        }else {
          // After the reset, the query result is read back from the session only when selectedHr
          // is given. The selection is then the comma-split selectedHr keys.
          this.session.setAttribute(cont, domainID, "userQueryResult", null);
          this.session.setAttribute(cont, domainID, "resSelectedResult", null);
          String selectedProj = (String)fs.getValue("selectedHr");
          if(selectedProj != null) {
            userSelectedResult = CtuUtil.makeTokens(selectedProj, ",");
            userQueryResult = (List) this.session.getAttribute(cont, domainID, "userQueryResult");
          }
        }
    } catch (ValidationException vee) {
      // Validation messages are shown, and the lists fall through to be saved unchanged.
      TMWMUtil.setValidationMessages(cont, vee.getMessages());
    }
    // The shown query result leaves out people already selected. The session, however, keeps the
    // full query result so later selects still find them.
    List userQueryShowResult = this._resourceIF.removeRepeatedSelect(userQueryResult, userSelectedResult);
    this.session.setAttribute(cont, domainID, "userQueryResult", userQueryResult);
    this.session.setAttribute(cont, domainID, "userSelectedResult", userSelectedResult);
    
    cont.put("Printable",true);
    cont.put("userBaseMap", userBaseMap);
    cont.put("userQueryResult", userQueryShowResult);
    cont.put("userSelectedResult", userSelectedResult);
    TMWMUtil.setFormSetting(cont, fs);
    // The layout and template names are the same for both pickers, so the page does not know which
    // method served it.
    TMWMUtil.setDisplay(cont, null, "rr_class_resource_reserve", "rr_dashboard_chart_resource_select");
  }
  
  //專業主控板聯想功能
  private void rmDashBoardResourceSelect(WebContext cont) throws SkipTemplateException, ServerException{
    // Member picker limited to the people involved in the cached project, meaning those with
    // resource usage or time reports there. Otherwise it has the same button handling and session
    // state as searchHumanResourceSelect.
    ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);
    Company company = TMWMUtil.getCompany(cont);
    Domain domain = TMWMUtil.getDomain(cont);
    String domainID = domain.getDomainID();
    int companyKey =  company.getCompanyKey();
    User user = TMWMUtil.getUser(cont);
    CtuResourceBundle rb = user.getResourceBundle();
    ValidationException ve = new ValidationException();
    FormSetting fs = new FormSetting(cont.getRequest());
    // The begin and end dates are set wide enough that no record of the project is excluded by
    // date.
    CtuDate beginDate = new CtuDate();
    CtuDate endDate = new CtuDate();
    beginDate.setDate(19000101);
    endDate.setDate(30000101);
    String projObjKey = "" + pp.getProjObjKey();
    List<ResourceUsage> ResourceUsageList = this.resourceReportIF.getResUsageForProjectTimeReportByProjObjKeys(projObjKey, companyKey, beginDate, endDate);

    // Merging both sources into a set gives each involved user once. For example, a user with both
    // usage and time reports is counted one time.
    Set<String> userKeysSet = new HashSet<String>();
    for (ResourceUsage usage : ResourceUsageList) {
      userKeysSet.add(String.valueOf(usage.getResRootKey()));
    }
    
    List<TimeReport> timeReports = this.resourceReportIF.getTimeReportForProjectTimeReportByProjObjKeys("" + pp.getProjObjKey(), companyKey, beginDate, endDate);
    for (TimeReport timeReport : timeReports) {
      userKeysSet.add(String.valueOf(timeReport.getUserKey()));
    }
    // These briefs are the candidate pool for this picker, in place of the company-wide list.
    List<UserBrief> userBriefList = userIF.getUserBriefListByUserKeyList(companyKey, new ArrayList<String>(userKeysSet));

    //权限
    boolean isHRBSadmin = this._resourceIF.isHRBSadmin(user);
    cont.put("isHRBSadmin", Boolean.valueOf(isHRBSadmin));
    boolean isDeptAuth = this._resourceIF.canManageOrganization(company, user, user.getOrgKey());
    cont.put("isDeptAuth", Boolean.valueOf(isDeptAuth));
    boolean isProjManager = this._resourceIF.canManageProj(company, user);
    cont.put("isProjManager", Boolean.valueOf(isProjManager));
    boolean isSuperUser = this._resourceIF.isSuperUser(user);
    cont.put("isSuperUser", Boolean.valueOf(isSuperUser));

    // The name map only covers project members, so selected keys from outside the project have no
    // name entry.
    Map userBaseMap = this._resourceIF.makeUserBriefSelectMap(userBriefList);
    List userQueryResult = (List)this.session.getAttribute(cont, domainID, "userQueryResult");
    List userSelectedResult = (List)this.session.getAttribute(cont, domainID, "userSelectedResult");
    // The action rules match searchHumanResourceSelect: one button per request, and a checkbox is
    // required for select and delete.
    try {
      if(fs.containsKey("button.query")) {
        userQueryResult = this._resourceIF.filterUserSelect(company, user, userBriefList, fs);
        cont.put("query", Boolean.valueOf(true));
      }else 
        if (fs.containsKey("button.select")) {
          String checkSelect = fs.getValue("checkSelect");
          if ((checkSelect == null) || (checkSelect.length() <= 0)) {
            ve.addMessage(rb.getString("msg.validation.rm_check_one_user_at_least"));
            throw ve;
          }
          userSelectedResult = this._resourceIF.doResultSelect(userQueryResult, userSelectedResult, fs);
        }else if(fs.containsKey("button.delete")) {
          String checkDelete = fs.getValue("checkDelete");
          if( (checkDelete == null) || (checkDelete.length() <= 0)) {
            ve.addMessage(rb.getString("msg.validation.rm_delete_one_user_at_least"));
            throw ve;
          }
          userSelectedResult = this._resourceIF.deleteSelect(userSelectedResult, fs);
        }else {
          this.session.setAttribute(cont, domainID, "userQueryResult", null);
          this.session.setAttribute(cont, domainID, "resSelectedResult", null);
          String selectedProj = (String)fs.getValue("selectedHr");
          if(selectedProj != null) {
            userSelectedResult = CtuUtil.makeTokens(selectedProj, ",");
            userQueryResult = (List) this.session.getAttribute(cont, domainID, "userQueryResult");
          }
        }
    } catch (ValidationException vee) {
      TMWMUtil.setValidationMessages(cont, vee.getMessages());
    }
    // Query results already in the selection are hidden from the shown list. Both full lists are
    // saved back to the session under the keys shared with the other picker.
    List userQueryShowResult = this._resourceIF.removeRepeatedSelect(userQueryResult, userSelectedResult);
    this.session.setAttribute(cont, domainID, "userQueryResult", userQueryResult);
    this.session.setAttribute(cont, domainID, "userSelectedResult", userSelectedResult);

    cont.put("Printable",true);
    cont.put("userBaseMap", userBaseMap);
    cont.put("userQueryResult", userQueryShowResult);
    cont.put("userSelectedResult", userSelectedResult);
    TMWMUtil.setFormSetting(cont, fs);
    TMWMUtil.setDisplay(cont, null, "rr_class_resource_reserve", "rr_dashboard_chart_resource_select");
  }
   
  /**
   * Returns the name of the report in the context, or "" when the "report" entry is missing or
   * null. The name becomes the chart's title text.
   */
  private String showReportName(WebContext cont){
    String reportName = "";
    if(cont.containsKey("report")){
      ResourceReport report = (ResourceReport)cont.get("report");
      if(report != null){
        reportName = report.getReportName();
      }
    }
    return reportName;
  }

  /**
   * Builds and stores the resource bar chart for the time and cost reports. The chart kind and
   * unit come from the form. The data comes from the dashboard interface for "role" and from the
   * resource report interface for "cost", and the chart is saved with setSessionChart.
   */
  private void doSearchRmMultiChart(WebContext cont, Company company, FormSetting fs, User user
                                    , List projKeyList, ProjectResourceUsageReport  rmMultiReport
                                    , CtuDate reportBeginDate, CtuDate reportEndDate, String fromWhere) throws ServerException
                                    , SkipTemplateException{
	Domain domain = TMWMUtil.getDomain(cont);
    String domainId = domain.getDomainID();
    
    boolean isCost = false;
    CtuResourceBundle rb = user.getResourceBundle();
    String reportName = showReportName(cont);

    // Time charts are kind 1. A spend_type containing "money" switches to kind 2 and cost values.
    // The context value is updated so the template asks for the matching image.
    int kind = 1;//人力time 1 , cost 2
    cont.put("kind", 1);
    if(fs.getValue("spend_type").indexOf("money") != -1) {
      kind = 2; isCost = true;
      cont.put("kind", 2);
    }
    
    List chartDataList = new LinkedList();
    // Only the "role" path decides "isEmptyResult" here. The "cost" path leaves the value its
    // caller set, and any other fromWhere gives an empty data list.
    if(fromWhere.equals("role")){
      //人力Chart
      chartDataList = this._projectDashboardIF.makeProjResourceChartDataList(fs, rmMultiReport, isCost, rb);
      if(chartDataList != null && !chartDataList.isEmpty()){
        cont.put("isEmptyResult",false);
      }
      else {
        cont.put("isEmptyResult",true);
      };
    }else if(fromWhere.equals("cost")){
      //成本項目Chart
      chartDataList = resourceReportIF.makeProjResourceChartDataList(rmMultiReport, isCost, rb);
    }
    // Cost uses the currency label "NTD". Time uses the person-hour, person-day or person-month
    // label for the time_type, and an unknown unit leaves the label empty.
    String unit = "";
     if(isCost) unit = "NTD";
     else if(fs.getValue("time_type").equals("hour")) unit = rb.getString("wm.label.multi_proj_report_person_hour");
     else if(fs.getValue("time_type").equals("day")) unit = rb.getString("wm.label.multi_proj_report_person_day");
     else if(fs.getValue("time_type").equals("month")) unit = rb.getString("wm.label.multi_proj_report_person_month");

    // The report range is passed as yyyyMMdd strings from the two dates the caller filled.
    ResourceChart chart = resourceReportIF.getProjectResourceBarChart(rb, chartDataList, reportBeginDate.getYYYYMMDD(), reportEndDate.getYYYYMMDD(), isCost, unit , reportName, false, true);

    //xy座標轉換修改(人力時間)
    _projectDashboardIF.modifyBarChartSetting(chart, fromWhere);
    // Stored after modifyBarChartSetting so the image request streams the adjusted chart, under
    // the kind chosen above.
    setSessionChart(cont, chart, kind);  
  }

}
