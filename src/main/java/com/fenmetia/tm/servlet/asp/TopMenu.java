/*
 * Serves the top-menu commands of the ASP dispatcher: the home and admin pages, the to-do page
 * with its three tabs, a generic "done" page, and the approval or rejection of timesheet audits.
 * registerRequests maps each command name to a private handler. Each handler reads form values
 * through FormSetting, queries the injected service interfaces, puts its results into the WebMacro
 * context, and picks a template with TMWMUtil.setDisplay. The process to-do tab caches its loaded
 * to-do data in a domain-scoped virtual-session entry. Requests carrying doQuery reuse that entry,
 * and other requests clear it. The audit handlers reuse prepareTimesheetAuditToDo, so after an
 * approval or rejection the same to-do tab is drawn again.
 */
package com.fenmetia.tm.servlet.asp;

import com.fenmetia.framework.common.AccessViolationServerException;
import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.servlet.ProcessRequest;
import com.fenmetia.framework.servlet.RequestDispatchManager;
import com.fenmetia.framework.servlet.SkipTemplateException;
import com.fenmetia.framework.servlet.VirtualSession;
import com.fenmetia.tm.app.Application;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Doc;
import com.fenmetia.tm.data.DocDelivery;
import com.fenmetia.tm.data.Domain;
import com.fenmetia.tm.data.Issue;
import com.fenmetia.tm.data.MyWorkItem;
import com.fenmetia.tm.data.ProcessCounterSign;
import com.fenmetia.tm.data.ProjSubTeamBase;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.ProjectBase;
import com.fenmetia.tm.data.TaskBase;
import com.fenmetia.tm.data.TimeReport;
import com.fenmetia.tm.data.TimeSheetAudit;
import com.fenmetia.tm.data.ToDo;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.UserBrief;
import com.fenmetia.tm.data.WorkItem;
import com.fenmetia.tm.data.WorkSheet;
import com.fenmetia.tm.data.WorkSheetBase;
import com.fenmetia.tm.data.dao.WorkItemDaoIF;
import com.fenmetia.tm.server.CompanyIF;
import com.fenmetia.tm.server.DocDeliveryIF;
import com.fenmetia.tm.server.DocIF;
import com.fenmetia.tm.server.KnowledgeIF;
import com.fenmetia.tm.server.MarsIF;
import com.fenmetia.tm.server.ObjIF;
import com.fenmetia.tm.server.ProjectIF;
import com.fenmetia.tm.server.ProjectPath;
import com.fenmetia.tm.server.ResourceIF;
import com.fenmetia.tm.server.StatisticsIF;
import com.fenmetia.tm.server.TaskFlowIF;
import com.fenmetia.tm.server.TaskIF;
import com.fenmetia.tm.server.UserIF;
import com.fenmetia.tm.server.WorkSheetIF;
import com.fenmetia.tm.server.WorkSheetIssueIF;
import com.fenmetia.tm.servlet.TMWMUtil;
import com.google.common.collect.Sets;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Controller;
import org.webmacro.servlet.WebContext;

/**
 * A Spring controller bean with the default singleton scope, so the same instance serves all
 * requests. Its fields hold only injected collaborators, and all per-request data travels through
 * the WebContext.
 */
@Controller
public class TopMenu
{
	private Logger _cat = LoggerFactory.getLogger(getClass());
	
	@Autowired
	private Application _app;
	
	/**
	 * Domain-scoped attribute store. Here it holds the add-user keys that admin clears, the
	 * process to-do cache, and the cached project path that done refreshes.
	 */
	@Autowired
	private VirtualSession _virtualSession;
	
	
	/**
	 * The dispatcher bean qualified as "ASP"; registerRequests adds this class's command names to
	 * it.
	 */
	@Autowired
	@Qualifier("ASP")
	private RequestDispatchManager rm;
	
	@Autowired
    private ProjectIF projectIF = null;
	
	@Autowired
    private TaskFlowIF taskFlowIF = null;
	
	@Autowired
    private KnowledgeIF knowledgeIF = null;

	@Autowired
    private StatisticsIF statisticsIF = null;
	
	@Autowired
	private UserIF userIF;
	
	@Autowired
	private CompanyIF companyIF;
	
	@Autowired
	private TaskIF taskIF;
	
	@Autowired
	private ResourceIF resourceIF;
	
	@Autowired
	private DocIF docIF;
	
	@Autowired
	private WorkItemDaoIF workItemDao;
	
	@Autowired
	private WorkSheetIssueIF workSheetIssueIF;
	
	@Autowired
	private ObjIF objIF;
	
	@Autowired
	private MarsIF marsIF;
	
	@Autowired
	private WorkSheetIF workSheetIF;
	
	@Autowired
	private DocDeliveryIF docDeliveryIF;

	
	/**
	 * Runs after Spring has injected the fields, so rm is set before any registration. It
	 * registers seven command names, each bound to an anonymous ProcessRequest that only forwards
	 * the WebContext to the matching private handler.
	 */
	@PostConstruct
	private void registerRequests()
	{
		rm.registerProcessRequest("home", new ProcessRequest()
		{
			@Override
			public void toProcess(WebContext cont) throws SkipTemplateException, ServerException
			{
				home(cont);
			}});
		
		rm.registerProcessRequest("admin", new ProcessRequest()
		{
			@Override
			public void toProcess(WebContext cont) throws SkipTemplateException, ServerException
			{
				admin(cont);
			}});
		
		rm.registerProcessRequest("to_do", new ProcessRequest()
		{
			@Override
			public void toProcess(WebContext cont) throws SkipTemplateException, ServerException
			{
				toDo(cont);
			}});
		
		rm.registerProcessRequest("to_do_all", new ProcessRequest()
		{
			@Override
			public void toProcess(WebContext cont) throws SkipTemplateException, ServerException
			{
				toDoAll(cont);
			}});
		
		rm.registerProcessRequest("done", new ProcessRequest()
		{
			@Override
			public void toProcess(WebContext cont) throws SkipTemplateException, ServerException
			{
				done(cont);
			}});
		
		rm.registerProcessRequest("audit_todo_time_sheet", new ProcessRequest()
		{
			@Override
			public void toProcess(WebContext cont) throws SkipTemplateException, ServerException
			{
				auditTodoTimeSheet(cont);
			}});
		
		rm.registerProcessRequest("backto_audit_todo_time_sheet", new ProcessRequest()
		{
			@Override
			public void toProcess(WebContext cont) throws SkipTemplateException, ServerException
			{
				backtoAuditTodoTimeSheet(cont);
			}});
	}


	/**
	 * Needs no data: it only selects the "home" template for both display slots.
	 */
	private void home(WebContext cont) throws ServerException
	{
		TMWMUtil.setDisplay(cont, null, "home", "home");
	}

	private void admin(WebContext cont) throws ServerException
	{
		// The message is copied into the context only when the form sent one, so the template sees
		// no "message" key otherwise.
		FormSetting<?> fs = TMWMUtil.newFormSetting(cont);
		if (fs.containsKey("message"))
		{
			String message = fs.getValue("message");
			cont.put("message", message);
		}
		
		// Clears the four add-user attributes stored under this domain, so values left by an
		// earlier add-user step are not picked up when the admin page is opened again.
		Domain domain = TMWMUtil.getDomain(cont);
		String domainID = domain.getDomainID();
		_virtualSession.removeAttribute(cont, domainID, "addUserFromCommand");
		_virtualSession.removeAttribute(cont, domainID, "addUserSelectedUserKeyList");
		_virtualSession.removeAttribute(cont, domainID, "addUserParentKey");
		_virtualSession.removeAttribute(cont, domainID, "isFromAddUserBatch");

		TMWMUtil.setDisplay(cont, null, "admin", "admin");
	}


	private void toDoAll(WebContext cont) throws ServerException
	{
		// Sets the request attribute ShowAll to "Y" before the regular to-do handling runs on the
		// same WebContext.
		cont.getRequest().setAttribute("ShowAll", "Y");
		toDo(cont);
	}

	/**
	 * Turns a list of tasks or work items into display rows and appends them to taskTodoList,
	 * sorted by the string in column sortColumn. The row layout is: 0 an empty string, 1 the
	 * project name, 2 the title, 3 the planned start, 4 the planned finish, 5 the actual start (or
	 * "-"), and 6 the source object. The type of the list elements must match projManagementType,
	 * because each branch casts them to its own type.
	 */
	private void computeShowDataList(Company company, List taskList,
			ArrayList<ArrayList> taskTodoList, 
			final int sortColumn,
			final boolean ascending,
			final String projManagementType) throws ServerException
	{
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

		// A null or empty list adds nothing, so the caller's list stays as it was.
		if (taskList != null && taskList.size() != 0) {
			// The queue orders rows by the string in column sortColumn, and ascending decides the
			// direction. For example, with sortColumn 1 and ascending false, "Alpha" against
			// "Beta" gives compareTo < 0, so compare returns 1 and "Beta" is taken out first.
			PriorityQueue<ArrayList> pq = new PriorityQueue<ArrayList>(taskList.size(), new Comparator<ArrayList>() {
	
				@Override
				public int compare(ArrayList list1, ArrayList list2) {
					// Both values are cast to String, so sortColumn must name one of the string
					// columns 0 to 5; column 6 holds the source object.
					String s1 = (String) list1.get(sortColumn);
					String s2 = (String) list2.get(sortColumn);
					
					// An empty value compares as greater whichever direction is asked for, so rows
					// with a blank sort cell come out after the filled ones in both ascending and
					// descending order.
					if (s1.equals("")) {
						return 1;
					} else if (s2.equals("")) {
						return -1;
					}	
					
					int compare = s1.compareTo(s2);
					if (compare > 0) {
						if (ascending) {
							return 1;
						} else {
							return -1;
						}
					} else if (compare < 0) {
						if (ascending) {
							return -1;
						} else {
							return 1;
						}
					} else {
						return 0;
					}
				}
			});
			// projManagementType selects the row builder: "traditional" expects TaskBase, "agile"
			// expects MyWorkItem, and "hybrid" expects WorkItem. Any other value builds no rows.
			Iterator it = taskList.iterator();
			
			// Traditional rows take their dates from the task itself, and each row costs one
			// project lookup by the task's project key.
			if (projManagementType == "traditional") {
				while (it.hasNext())
				{				
					TaskBase taskBase = (TaskBase)it.next();
					ProjectBase projBase = projectIF.getProjectBase(company.getCompanyKey(), taskBase.getProjObjKey());
					ArrayList<Object> rowList = new ArrayList<>();
					rowList.add("");
					rowList.add(projBase.getProjName());
					rowList.add(taskIF.getTaskSummaryByIndexKey(taskBase));   //TaskTitle/任务标题
					rowList.add(taskBase.getPlannedStartDay() != null ? taskBase.getPlannedStartDay().toString() : "");    //expBeginDate/预期开始时间
					rowList.add(taskBase.getPlannedFinishDay() != null ? taskBase.getPlannedFinishDay().toString() : "");   //expEndDate/预期结束时间
					rowList.add(taskBase.getActualStartDay() != null ? taskBase.getActualStartDay().toString() : "");
					rowList.add(taskBase);
					pq.add(rowList);
				}
			} else if (projManagementType == "agile") {
				while (it.hasNext())
				{			
					MyWorkItem myWorkItem = (MyWorkItem)it.next();
					ProjectBase projBase = projectIF.getProjectBase(company.getCompanyKey(), myWorkItem.getWorkItem().getProjObjKey());
					ArrayList<Object> rowList = new ArrayList<>();
					rowList.add("");
					rowList.add(projBase.getProjName());
					rowList.add(myWorkItem.getWorkItem().getSummary());   //TaskTitle/任务标题
					// Agile dates are formatted with the yyyy-MM-dd pattern, so comparing them as
					// strings follows calendar order. Column 5 is fixed at "-" because no actual
					// start is shown for work items.
					rowList.add(myWorkItem.getPlanStart() != null ? sdf.format(myWorkItem.getPlanStart()) : "");    //expBeginDate/预期开始时间
					rowList.add(myWorkItem.getPlanFinish() != null ? sdf.format(myWorkItem.getPlanFinish()) : "");   //expEndDate/预期结束时间
					rowList.add("-");
					rowList.add(myWorkItem);
					pq.add(rowList);
				}
			} else if (projManagementType == "hybrid") {
				while (it.hasNext())
				{			
					WorkItem workItem = (WorkItem)it.next();
					ProjectBase projBase = projectIF.getProjectBase(company.getCompanyKey(), workItem.getProjObjKey());
					ArrayList<Object> rowList = new ArrayList<>();
					rowList.add("");
					rowList.add(projBase.getProjName());
					rowList.add(workItem.getSummary());   //TaskTitle/任务标题
					
					// Hybrid work items borrow their dates from the parent task. If no parent is
					// found, all three date cells are empty strings, and those rows sort last.
					TaskBase taskBase = null;
					taskBase = taskIF.getTaskBase(workItem.getCompanyKey(), workItem.getParentObjKey());
					
					rowList.add(taskBase != null && taskBase.getPlannedStartDay() != null ? taskBase.getPlannedStartDay().toString() : "");    //expBeginDate/预期开始时间
					rowList.add(taskBase != null && taskBase.getPlannedFinishDay() != null ? taskBase.getPlannedFinishDay().toString() : "");   //expEndDate/预期结束时间
					rowList.add(taskBase != null && taskBase.getActualStartDay() != null ? taskBase.getActualStartDay().toString() : "");
					rowList.add(workItem);
					pq.add(rowList);
				}
			}
			// A PriorityQueue's iterator does not follow priority order. Draining it with remove()
			// is what puts the rows into taskTodoList in sorted order.
			while (!pq.isEmpty()) {
				taskTodoList.add(pq.remove());
			}
		}
	}

	/**
	 * Builds the rows only when the form carries show_task; otherwise taskTodoList stays empty.
	 * The form values are read here and passed on, and projManagementType selects which statistics
	 * query loads the source list.
	 */
	private void computeShowDataList(Company company, User user, FormSetting fs, ArrayList<ArrayList> taskTodoList, final String projManagementType) throws ServerException
	{
		if( fs.containsKey("show_task") ) {
			int proj_obj_key = fs.getInt("proj_obj_key", -1);
			int workerStatus = fs.getInt("status", -1);
			// Defaults: no project filter (-1), no status filter (-1), sort by column 4 (planned
			// finish), ascending unless "ascending" is sent with a value other than "Y".
			final int sortColumn = fs.getInt("sortColumn",4);
			final boolean ascending = fs.getValue("ascending", "Y").equals("Y");

			if (projManagementType == "traditional") {
				List taskList = statisticsIF.findTaskByIdAndProjKeyAndStatus(company, user, proj_obj_key, workerStatus, null);
				computeShowDataList(company, taskList, taskTodoList, sortColumn, ascending, "traditional");
			} else if (projManagementType == "agile") {
				List workItemList = statisticsIF.findWorkItemByIdAndProjKeyAndStatus(company, user, proj_obj_key, workerStatus, null);
				computeShowDataList(company, workItemList, taskTodoList, sortColumn, ascending, "agile");
			} else if (projManagementType == "hybrid") {
				List hybridWorkItemList = statisticsIF.findHybridWorkItemByIdAndProjKeyAndStatus(company, user, proj_obj_key, workerStatus, null);
				computeShowDataList(company, hybridWorkItemList, taskTodoList, sortColumn, ascending, "hybrid");
			}
		}
	}
	

	/**
	 * Renders the to-do page. The "tab" value picks which loader fills the context, and the
	 * finally block always adds the shared page variables and selects the template. An unknown tab
	 * value runs no loader, but the page is still drawn.
	 */
	private void toDo(WebContext cont) throws ServerException
	{
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		
		
		FormSetting<?> fs = TMWMUtil.newFormSetting(cont);
		
		String tab = fs.getValue("tab", "my_task_statistics");
		
		try{
			switch( tab )
			{
			case "my_task_statistics":
				getMyTaskStatistics(cont, fs);
				break;
			case "my_process_to_do":
				getMyProcessToDo(cont, fs);
				break;
			case "timesheet_audit_to_do":
				prepareTimesheetAuditToDo(cont, fs);
				break;
			}
		}
		catch( ValidationException ve )
		{
			// Only getMyProcessToDo throws ValidationException here. By the time it throws, it has
			// already put its data into the context, so the page shows both the data and the
			// messages, with the form values kept for redisplay.
			TMWMUtil.setValidationMessages(cont, ve.getMessages());
			TMWMUtil.setFormSetting(cont, fs);
			return;
		}
		finally {
			// This block also runs after the return in the catch and when any other exception is
			// thrown, so the template, the tab flag and the sort state are set on every path out
			// of the try.
			TaskFlowWIF.dispatchToDoContextVar(cont, fs);
			cont.put("hasWorkFlowModule", company.hasWorkflowModule());
			cont.put("showTimesheetAuditToDo", userIF.checkUserCanReviewTimesheetAudits(company, user));
			cont.put("tab", tab);
			
			// sorting
			cont.put("ascending", fs.getValue("ascending", "Y").equals("Y"));
			// Uses the same defaults as computeShowDataList ("Y" and column 4), so the sort arrows
			// shown match the order the rows were built in.
			cont.put("sortColumn", fs.getInt("sortColumn", 4));
			
			// 选中项
			cont.put("columnStatus", fs.getValue("status"));

			// For the "my to-do" tab
			cont.put("proj_obj_key", fs.getInt("proj_obj_key", -1));
			
			// Both display slots use "to_do", whichever tab was loaded.
			TMWMUtil.setDisplay(cont, null, "to_do", "to_do");
		}
	}
	
	/**
	 * Loads the personal to-do list with its projects, subteams, label map and three per-project
	 * statistics maps. It then builds the traditional, agile and hybrid row lists, which stay
	 * empty unless show_task was sent, and puts everything into the context for the statistics
	 * tab.
	 */
	private void getMyTaskStatistics(WebContext cont, FormSetting fs) throws ServerException
	{
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);

		// Always true here, so the template's ShowAll flag does not depend on the request.
		boolean showAll = true;
		
		List<ToDo> toDoList = projectIF.getPersonalToDoList(user, company);
		List projectBaseList = projectIF.getProjectBaseByToDoList(company.getCompanyKey(), toDoList);
		
		List<List<ProjSubTeamBase>> subteams = taskFlowIF.loadCrossProjSubTeams(company.getCompanyKey());
		ArrayList<ArrayList> taskTodoList = new ArrayList<>();
		ArrayList<ArrayList> workItemTodoList = new ArrayList<>();
		ArrayList<ArrayList> hybridWorkItemTodoList = new ArrayList<>();
		
		
		Map projToTaskLabelMap = projectIF.makeProjKeyAndUdaSetToUdaLabelMap(projectBaseList, user.getResourceBundle());
		
		Map toDoStatisticsMap = taskFlowIF.getToDoStatisticsMap(company, toDoList, fs);

		Map projBaseToUserSpiMap = statisticsIF.showTaskStateStatisticsOfUser(company, user, null);
		Map projBaseToUserSpiMapforWorkItem = statisticsIF.showWorkItemStatisticsOfUser(company, user, null);
		Map projBaseToUserSpiMapforHybridWorkItem = statisticsIF.showHybridWorkItemStatisticsOfUser(company, user, null);

		// Each call runs its own statistics query and its own project lookups per row, with the
		// same filter and sort values read from fs.
		computeShowDataList(company, user, fs, taskTodoList, "traditional");
		
		computeShowDataList(company, user, fs, workItemTodoList, "agile");
		
		computeShowDataList(company, user, fs, hybridWorkItemTodoList, "hybrid");
		

		// pass data to template
		cont.put("externalHttps", "https://" + _app.getCommonServerName() + _app.getHttpsPortPath());
		cont.put("ShowAll", showAll);
		cont.put("ToDoList", toDoList);
		cont.put("Subteams", subteams);
		cont.put("projToTaskLabelMap", projToTaskLabelMap);
		cont.put("keyToProjMap", knowledgeIF.getProjKeyToProjBaseMap(company));
		cont.put("projBaseToUserSpiMap", projBaseToUserSpiMap);
		cont.put("projBaseToUserSpiMapforWorkItem", projBaseToUserSpiMapforWorkItem);
		cont.put("projBaseToUserSpiMapforHybridWorkItem", projBaseToUserSpiMapforHybridWorkItem);
		cont.put("toDoStatisticsMap", toDoStatisticsMap);
		cont.put("taskTodoList", taskTodoList);
		cont.put("workItemTodoList", workItemTodoList);
		cont.put("hybridWorkItemTodoList", hybridWorkItemTodoList);
		cont.put("titleOfToDoList", getMyTaskStatistics_getTitleOfToDoList(company, user, fs));
	}


	/**
	 * Builds the heading of the to-do list from the project, show_task and status. For example,
	 * project 5 with status 2 gives "<project name> <to-do list label>(<today label>)". With no
	 * project, no status and show_task true, the result is the single label "wm.to_do_list.sum".
	 */
	private String getMyTaskStatistics_getTitleOfToDoList(Company company, User user, FormSetting fs) throws ServerException
	{
		String title = "";
		
		CtuResourceBundle rb = user.getResourceBundle();
		String title1 = "" ;
		String title2 = "" ;
		
		int proj_obj_key = fs.getInt("proj_obj_key", -1);
		// Compared without regard to case, so "TRUE" and "true" both switch the heading to the
		// statistics sum.
		boolean show_task = fs.getValue("show_task").equalsIgnoreCase("true");
		int status = fs.getInt("status", -1); 
	
		if( proj_obj_key != -1 )
		{
			Project project = projectIF.getProject(company, proj_obj_key);
			title1 = String.format("%s %s",project.getProjBase().getProjName(),rb.getString("wm.label.to_do_list"));
		}
		else
		{
			if ( show_task )
			{
				title1 = rb.getString("wm.label.statistics_sum"); 
			}
			else
			{
				title1 = rb.getString("wm.label.my_to_do");	
			}
		}
		
		// Status values 1 to 4 pick a label each; -1 and any other value fall to the "statistics
		// sum" label.
		switch(status) 
		{
		case 1:	
			title2 = rb.getString("wm.label.user_task_status_expired");
			break;
			
		case 2:
			title2 = rb.getString("wm.label.user_task_status_today");
			break;
			
		case 3:
			title2 = rb.getString("wm.label.user_task_status_seven");
			break;
			
		case 4:
			title2 = rb.getString("wm.label.user_task_status_other");
			break;
			
		default:
			title2 = rb.getString("wm.label.statistics_sum");
			break;
		}
		
		title = String.format("%s(%s)",title1, title2);
		
		// This replaces the combined "title1(title2)" form only in the case of no status filter
		// with show_task set.
		if ( status == -1 && show_task) 
		{
			title = rb.getString("wm.to_do_list.sum");
		}
		
		return title;
	}
	
	/**
	 * Fills the timesheet-audit tab. A user who may not review audits gets an
	 * AccessViolationServerException before anything is loaded. pendingAudits is always put, even
	 * when it is empty. The owner map and the details of the selected record are added only when
	 * at least one audit is pending.
	 */
	private void prepareTimesheetAuditToDo(WebContext cont, FormSetting<?> fs) throws ServerException 
	{
		User user = TMWMUtil.getUser(cont);
		Company company = TMWMUtil.getCompany(cont);
		if (!userIF.checkUserCanReviewTimesheetAudits(company, user))
		{
			throw new AccessViolationServerException("user " + user.getUserKey() + " cannot review TimeSheet");
		}
		
		// Which audits are returned depends on whether the user is an HR/BS admin or a super user;
		// see getUserCanReviewTimeSheetAudits.
		List<TimeSheetAudit> timeSheetAudits = getUserCanReviewTimeSheetAudits(user);
		cont.put("pendingAudits", timeSheetAudits);
		// construct userKeyMap
		if (!timeSheetAudits.isEmpty())
		{
			// Guarded by the isEmpty check above, because getDefaultTimeSheetAudit reads element 0
			// without checking.
			Map<Integer, UserBrief> userKeyToUser = getUserMapByUserKeyFromTimeSheetAudits(company, timeSheetAudits);
			cont.put("userKeyToUser", userKeyToUser);
			
			TimeSheetAudit defaultAuditRecord = getDefaultTimeSheetAudit(fs, timeSheetAudits);
			prepareDefaultAuditRecord(cont, defaultAuditRecord);
		}
	}
	
	/**
	 * Loads what the audit detail pane shows for one audit: the dates of its range, the holidays
	 * in it, the owner's time reports over it, and the owner's user record.
	 */
	private void prepareDefaultAuditRecord(WebContext cont, TimeSheetAudit defaultAudit) throws ServerException 
	{
		User user = TMWMUtil.getUser(cont);
		Company company = TMWMUtil.getCompany(cont);
		CtuDate rangeStart = defaultAudit.getTimeRangeStartDate();
		CtuDate rangeEnd = defaultAudit.getTimeRangeEndDate();
		
		// Clones are passed so that these lookups get their own date objects. The original
		// rangeStart and rangeEnd are used again for the report query and getTimeReportMap.
		List<CtuDate> weekDayList = resourceIF.getScheduleDateInfo(rangeStart.clone(), rangeEnd.clone());
		List<String> holidayList = resourceIF.getHolidaysInYYYYMMDD(rangeStart.clone(), rangeEnd.clone(), company.getCompanyKey(), 0);
		
		// Reports are fetched for the audit's owner, not for the viewing user.
		List<TimeReport> timeReportlist = resourceIF.getTimeReportsByUser(company.getCompanyKey(), defaultAudit.getOwnerKey(), rangeStart.getYYYYMMDD(), rangeEnd.getYYYYMMDD());
		
		Map timeReportMap = resourceIF.getTimeReportMap(company, timeReportlist, holidayList, user.getResourceBundle(), rangeStart, rangeEnd);
	
		cont.put("auditRecord", defaultAudit);
		cont.put("weekDayList", weekDayList);
		cont.put("holidayList", holidayList);
		cont.put("timeReportHashTable", timeReportMap);
		cont.put("editUser", userIF.getUserByUserKey(company, defaultAudit.getOwnerKey()));
	}

	/**
	 * Picks the audit to show: the one whose key matches the form's auditKey if it is in the
	 * pending list, otherwise the first pending one. The list must not be empty. An auditKey of 0
	 * or below, including a missing one, skips the search.
	 */
	private TimeSheetAudit getDefaultTimeSheetAudit(FormSetting<?> fs, List<TimeSheetAudit> timeSheetAudits) 
	{
		TimeSheetAudit auditRecord = timeSheetAudits.get(0);
		int defaultAuditKey = fs.getInt("auditKey", -1);
		// it is possible that defaultAudit is not in todo list
		// check if default auditRecord is in todo list
		if (defaultAuditKey > 0)
		{
			for (TimeSheetAudit pendingAudit:timeSheetAudits)
			{
				// defaultAudit found in toDo
				if (defaultAuditKey == pendingAudit.getAuditKey())
				{
					auditRecord = pendingAudit;
					break;
				}
			}
		}
		return  auditRecord;
	}
	
	/**
	 * Collects the owner keys as strings into a set, so duplicate owners are looked up once. For
	 * example, three audits owned by users 7, 7 and 9 give the key set {"7", "9"} and two user
	 * briefs.
	 */
	private Map<Integer, UserBrief> getUserMapByUserKeyFromTimeSheetAudits(Company company, List<TimeSheetAudit> timeSheetAudits) throws ServerException
	{
		Set<String> ownerKeys = new HashSet<>();
		for (TimeSheetAudit pendingAudit:timeSheetAudits)
		{
			ownerKeys.add(String.valueOf(pendingAudit.getOwnerKey()));
		}
		List<UserBrief> ownerUsers = userIF.getUserBriefListByUserKeyList(company.getCompanyKey(), ownerKeys);
		Map<Integer, UserBrief> userKeyToUser = userIF.getUserBriefMapByUserKey(ownerUsers);
		return userKeyToUser;
	}
	
	/**
	 * HR/BS admins and super users get every state-1 audit of their company. Anyone else gets the
	 * audits with status 1 and flag "P" owned by their subordinates or by themselves.
	 */
	private List<TimeSheetAudit> getUserCanReviewTimeSheetAudits(User user) throws ServerException 
	{
		if (resourceIF.isHRBSadmin(user) || user.isSuperUser())
		{
			return resourceIF.getTimeSheetAuditsByState(1, user.getCompanyKey());
		}
		else 
		{
			// Guava's newHashSet builds a new set, so adding the user's own key does not change
			// the set the user object returned.
			Set<Integer> owners = Sets.newHashSet(user.getSubordinateKeysSet());
			owners.add(user.getUserKey());
			return resourceIF.getTimeSheetAuditsByStatusAndOwners(owners, Sets.newHashSet(1), 
					Sets.newHashSet("P"));
		}
	}
	
	/**
	 * Loads the workflow to-dos for the process tab. With doQuery it reads the session cache and
	 * filters by type, project name, owner and deadline; without it, it clears the cache and loads
	 * from the database unfiltered. It then adds state transitions, worksheet links, documents and
	 * counter-sign details. Validation errors are collected and thrown only after the context is
	 * filled.
	 */
	private void getMyProcessToDo(WebContext cont, FormSetting fs) throws ValidationException, ServerException
	{
		long start = System.currentTimeMillis();
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		
		// Collects date-format errors instead of throwing at once, so the rest of the method still
		// runs and fills the context.
		ValidationException ve = new ValidationException();
		
		int status = fs.getInt("status", -1);
		
		boolean doesQuery = fs.containsKey("doQuery");
		// The default type condition is 7; the text conditions are trimmed, and a missing one
		// becomes an empty string.
		int toDoTypeCond = fs.getInt("toDoTypeCond", 7);
		String projNameCond = fs.getValue("projNameCond", "").trim();
		String ownerCond = fs.getValue("ownerCond", "").trim();
		String deadlineCond = fs.getValue("deadlineCond", "").trim();

		List<ToDo> allToDoList = new ArrayList<>();
		Map<String,ProjectBase> projKeyM2ProjBase = new HashMap<>();
		List<ToDo> toDoList = new ArrayList<>();
		Map<Integer, String> toDoKeyM2ObjOwnerDispName = new HashMap<>();
		Map<Integer, Integer> workerStateKeyM2Summary = new HashMap<>();
		Map<Integer, List<ToDo>> workerStateKeyM2ToDo = new HashMap<>();
		Map<String,String> projToTaskLabelMap = new HashMap<>();
		Map<Integer,List> actionToPerform = new HashMap<>(); //计算某个todo,所能产生的defineedge,的list
		List<List<ProjSubTeamBase>> subteams = new ArrayList<>();

		if( doesQuery )
		{
			// The query path always asks for additional info and passes -1 for the state, so the
			// cached entry holds the full set that each later filter is applied to.
			boolean toGetShowedToDoAddtionalInfo = true;
			int toShowAllToDo = -1;
			getMyProcessToDo_loadObjThroughVSession(cont, company, user, toGetShowedToDoAddtionalInfo, toShowAllToDo, projKeyM2ProjBase, allToDoList,
					toDoKeyM2ObjOwnerDispName, workerStateKeyM2Summary, workerStateKeyM2ToDo, projToTaskLabelMap, subteams);
			
			CtuDate deadlineCtuDateCond = null;
			try
			{
				deadlineCtuDateCond = new CtuDate(deadlineCond);
			}
			catch( Exception e )
			{
				fs.markLabel("deadlineCond");
				ve.addMessage("to_do_deadline", "msg.validation.bad_date_format");
			}
			
			boolean passesValidation = (ve.hasMessage() == false);
			
			if (passesValidation)
			{
				// After a successful parse, the text shown back in the form is the date's own
				// string form, not the raw input.
				deadlineCond = deadlineCtuDateCond.toString();
				
				// The merge function keeps the first document per process instance key. Without
				// it, Collectors.toMap would throw IllegalStateException on a duplicate key.
				Map<Integer, DocDelivery> docDeliveries = docDeliveryIF.findDocDeliveriesByTodos(company.getCompanyKey(), allToDoList)
						.stream().collect(Collectors.toMap(DocDelivery::getProcessInstanceKey, d -> d, (d1, d2) -> d1));
				Map<Integer, Doc> docs = docIF.findDocByTodos(company.getCompanyKey(), allToDoList)
						.stream().collect(Collectors.toMap(Doc::getProcessInstanceKey, d -> d, (d1, d2) -> d1));
				
				// An empty deadline passes null instead of an end-of-day timestamp in the
				// company's time zone.
				toDoList = taskFlowIF.filterToDo(allToDoList
						, toDoKeyM2ObjOwnerDispName
						, docDeliveries
						, docs
						, toDoTypeCond, projNameCond, ownerCond, deadlineCtuDateCond.isEmpty()?null:deadlineCtuDateCond.toTimestampAsEndOfTheDay(company.getTimeZone()), company.getCompanyKey());
			}
		}
		else
		{
			// A plain visit drops the cached entry, so the next doQuery request loads fresh data
			// from the database. Here the additional info is loaded only when a status was chosen,
			// and no filter is applied.
			getMyProcessToDo_removeFromVSession(cont);
			boolean hasShowedToDo = fs.containsKey("status");
			boolean getsShowedToDoAddtionalInfo = hasShowedToDo;
			
			taskFlowIF.getMyProcessToDo_loadObjFromDB(company, user, getsShowedToDoAddtionalInfo, status, projKeyM2ProjBase, allToDoList,
					toDoKeyM2ObjOwnerDispName, workerStateKeyM2Summary, workerStateKeyM2ToDo, projToTaskLabelMap, subteams);
			toDoList = allToDoList;
		}
		
		// Lists the transitions each to-do in the status buckets can take, keyed by to-do key and
		// found from its process and state instance keys.
		for (List tList : workerStateKeyM2ToDo.values()) {
			for (Object tObject : tList) {
				ToDo todo = (ToDo)tObject;
				int piKey = todo.getProcessInstanceKey(), siKey = todo.getStateInstanceKey();
				actionToPerform.put(todo.getToDoKey(), taskFlowIF.loadStateTransitionInstances(piKey, siKey));
				}
		}

		// Each condition is echoed into the context only when the form sent it, so the template
		// can tell an unset field from one sent empty.
		if( fs.containsKey("status") ) { cont.put("status", status);	}
		
		if( fs.containsKey("doQuery") ) { cont.put("doQuery", fs.getValue("doQuery"));	}
		if( fs.containsKey("toDoTypeCond") ) { cont.put("toDoTypeCond", toDoTypeCond);	}
		if( fs.containsKey("projNameCond") ) { cont.put("projNameCond", projNameCond);	}
		if( fs.containsKey("ownerCond") ) { cont.put("ownerCond", ownerCond);	}
		if( fs.containsKey("deadlineCond") ) { cont.put("deadlineCond", deadlineCond);	}

		// Object keys come from both the filtered list and the status buckets, so worksheet links
		// resolve for to-dos shown in either view.
		List<ToDo> allTodos = toDoList != null ? toDoList : new ArrayList<>();
		Set<Integer> objKeys = new HashSet<>();
		if (toDoList != null) {
			objKeys.addAll(toDoList.stream().map(ToDo::getObjKey).collect(Collectors.toList()));
		}
		for (List<ToDo> toDos : workerStateKeyM2ToDo.values()) {
			objKeys.addAll(toDos.stream().map(ToDo::getObjKey).collect(Collectors.toList()));
		}
		Set<Integer> workSheetIssueObjKeys = workSheetIssueIF.filterWorkSheetIssueObjKeys(new HashSet<>(objKeys));
		Map<Integer, WorkSheetBase> workSheets = workSheetIssueIF.getWorkSheetsByIssueObjKeys(company.getCompanyKey(), workSheetIssueObjKeys);
		cont.put("workSheetIssueObjKeys", workSheetIssueObjKeys);
		cont.put("workSheets", workSheets);

		// These are built again from allTodos, which is the filtered list on the query path, so
		// only documents of the displayed to-dos reach the template.
		Map<Integer, DocDelivery> docDeliveries = docDeliveryIF.findDocDeliveriesByTodos(company.getCompanyKey(), allTodos)
				.stream().collect(Collectors.toMap(DocDelivery::getProcessInstanceKey, d -> d, (d1, d2) -> d1));
		Map<Integer, Doc> docs = docIF.findDocByTodos(company.getCompanyKey(), allTodos)
				.stream().collect(Collectors.toMap(Doc::getProcessInstanceKey, d -> d, (d1, d2) -> d1));

		cont.put("docDeliveries", docDeliveries);
		cont.put("docs", docs);

		cont.put("user", user);
		cont.put("company", company);
		cont.put("userIF", userIF);
		cont.put("ToDoList", toDoList);
		cont.put("ToDoKeyM2ObjOwnerDispName", toDoKeyM2ObjOwnerDispName);
		cont.put("summaryMappedByStatus", workerStateKeyM2Summary);
		cont.put("toDoObjMappedByStatus", workerStateKeyM2ToDo);
		cont.put("projToTaskLabelMap", projToTaskLabelMap);
		cont.put("actionToPerform", actionToPerform);
		cont.put("Subteams", subteams);
		cont.put("keyToProjMap", projKeyM2ProjBase);
		
		/* Special labels */
		Map<Integer, Map<String, String>> counterSignMapByToDoKey = getCounterSignMapByToDoKey(company, workerStateKeyM2ToDo, status);
		// Counter-sign details depend on the requested status; see getCounterSignMapByToDoKey.
		cont.put("counterSignMapByToDoKey", counterSignMapByToDoKey);
		
		if( ve.hasMessage())
			throw ve;
	}

	/**
	 * A status that is a bucket key yields only that bucket's details. -1 merges the results for
	 * buckets 1 to 4. Any other status yields an empty map. The elapsed time is logged.
	 */
	private Map<Integer, Map<String, String>> getCounterSignMapByToDoKey(Company company, Map<Integer, List<ToDo>> workerStateKeyM2ToDo, int status) {
		Map<Integer, Map<String, String>> counterSignMapByToDoKey = new HashMap<>();
		long start = System.currentTimeMillis();
        if (workerStateKeyM2ToDo.containsKey(status)) {
            counterSignMapByToDoKey = getCounterSignMapByToDoKeyByStatus(company, workerStateKeyM2ToDo, status);
        } else if (status == -1) {
            counterSignMapByToDoKey.putAll(getCounterSignMapByToDoKeyByStatus(company, workerStateKeyM2ToDo, 1));
            counterSignMapByToDoKey.putAll(getCounterSignMapByToDoKeyByStatus(company, workerStateKeyM2ToDo, 2));
            counterSignMapByToDoKey.putAll(getCounterSignMapByToDoKeyByStatus(company, workerStateKeyM2ToDo, 3));
            counterSignMapByToDoKey.putAll(getCounterSignMapByToDoKeyByStatus(company, workerStateKeyM2ToDo, 4));
        }
        long end = System.currentTimeMillis();
        _cat.info("counter sign takes: {} ms", (end - start));
		return counterSignMapByToDoKey;
	}

	/**
	 * Looks up a counter sign by each to-do's object key. Each to-do that has one gets a map with
	 * "type" and "objKey", and, where it can be resolved, "projName" and "isWorkSheet". To-dos
	 * without a counter sign are left out of the result.
	 */
	private Map<Integer, Map<String, String>> getCounterSignMapByToDoKeyByStatus(Company company, Map<Integer, List<ToDo>> workerStateKeyM2ToDo, int status) {
        Map<Integer, Map<String, String>> counterSignMapByToDoKey = new HashMap<>();
        for (ToDo todo : workerStateKeyM2ToDo.get(status)) {
			ProcessCounterSign counterSign = taskFlowIF.getProcessCounterSignByCounterSignKey(company.getCompanyKey(), todo.getObjKey(), "");
			if (counterSign != null) {
				String targetObjType = counterSign.getCounterSignObjType();
				Map<String, String> counterSignDataMap = new HashMap<>();
				counterSignDataMap.put("type", targetObjType);
				counterSignDataMap.put("objKey", String.valueOf(counterSign.getTargetObjKey()));
				// For type "I", the issue's root object decides the name: root type 21 is read as
				// a worksheet and gives the worksheet name, and root type 1 gives the project
				// name. "isWorkSheet" is written only for issues that have a root and are not
				// document-delivery issues.
				if (targetObjType.equals("I")) {
					boolean isWorkSheet = false;
					Issue issue = marsIF.getIssue(counterSign.getTargetObjKey());
					if (issue != null && issue.getRootObjKey() > 0 && !issue.isDocDeliveryIssue()) {
						int rootObjType = objIF.getObjType(company.getCompanyKey(), issue.getRootObjKey());
						if (rootObjType == 21) {
							isWorkSheet = true;
							try {
								WorkSheet workSheet = workSheetIF.getWorkSheet(company, issue.getRootObjKey());
								counterSignDataMap.put("projName", workSheet.getWorkSheetBase().getWorkSheetName());
							} catch (Exception e) {
								_cat.info("[error] fail to get worksheet data: ", e);
							}
						} else if (rootObjType == 1) {
							try {
								Project project = projectIF.getProject(company, issue.getRootObjKey());
								counterSignDataMap.put("projName", project.getProjBase().getProjName());
							} catch (Exception e) {
								_cat.info("[error] fail to get project data: ", e);
							}
						}
						counterSignDataMap.put("isWorkSheet", String.valueOf(isWorkSheet));
					}
				} else if (targetObjType.equals("T")) {
					try {
						TaskBase tb = taskIF.getTaskBase(company.getCompanyKey(), counterSign.getTargetObjKey());
						Project project = projectIF.getProject(company, tb.getProjObjKey());
						counterSignDataMap.put("projName", project.getProjBase().getProjName());
					} catch (Exception e) {
						_cat.info("fail to get " + "CounterSign" + " of task: " + e.getMessage());
					}
				}
				counterSignMapByToDoKey.put(todo.getToDoKey(), counterSignDataMap);
			}
		}
		return counterSignMapByToDoKey;
    }
	
	/**
	 * One monitor object per user key, shared by all requests because the map is static.
	 * computeIfAbsent is atomic on ConcurrentHashMap, so concurrent requests from the same user
	 * always lock the same object.
	 */
	private static final Map<Integer, Object> MY_PROCESS_TODO_LOCKS = new ConcurrentHashMap<>();
	/**
	 * The session attribute key for the cached process to-do data, stored per domain.
	 */
	private static final String GET_MY_PROCESS_TODO_SESSION_ATTR_NAME = "TopMenu.getMyProcessToDo_loadThroughVSession(..)";
	/**
	 * Fills the ret_ collections either from the cached session entry or from the database,
	 * storing the freshly loaded ones in the session. The caller must pass empty collections,
	 * since the cached data is added to whatever they already hold.
	 */
	private void getMyProcessToDo_loadObjThroughVSession(WebContext cont,
			Company company, User user,
			boolean getsAdditionalInfoOfShowedToDo, int workStateKey,
			Map<String,ProjectBase> ret_projKeyM2ProjBase,
			List<ToDo> ret_toDoList,
			Map<Integer, String> ret_toDoKeyM2ObjOwnerDispName,
			Map<Integer, Integer> ret_workerStateKeyM2Summary,
			Map<Integer, List<ToDo>> ret_workerStateKeyM2ToDo,
			Map<String,String> ret_projToTaskLabelMap,
			List<List<ProjSubTeamBase>> ret_subteams) throws ServerException
	{
		Domain domain = TMWMUtil.getDomain(cont);

		// 按用户加锁，同一用户的并发请求依次读取或加载缓存
		synchronized (MY_PROCESS_TODO_LOCKS.computeIfAbsent(user.getUserKey(), k -> new Object())) {
			final String SESSION_ATTRIBUTE_NAME = GET_MY_PROCESS_TODO_SESSION_ATTR_NAME;
			@SuppressWarnings("unchecked")
			Map<String,Object> backup = (Map<String,Object>) _virtualSession.getAttribute(cont, domain.getDomainID(), SESSION_ATTRIBUTE_NAME);
			
			// A missing or empty entry counts as no cache, so the database is queried.
			if (backup != null && ! backup.isEmpty())
			{
				ret_projKeyM2ProjBase.putAll( (Map)backup.get("projKeyM2ProjBase") );
				ret_toDoList.addAll( (List<ToDo>) backup.get("toDoList") );
				ret_toDoKeyM2ObjOwnerDispName.putAll( (Map)backup.get("toDoKeyM2ObjOwnerDispName") );
				ret_workerStateKeyM2Summary.putAll( (Map)backup.get("workerStateKeyM2Summary") );
				ret_workerStateKeyM2ToDo.putAll( (Map)backup.get("workerStateKeyM2ToDo") );
				ret_projToTaskLabelMap.putAll( (Map) backup.get("projToTaskLabelMap") );
				ret_subteams.addAll( (List)backup.get("subteams") );
			}
			else
			{
				backup = new HashMap<>();
				
				taskFlowIF.getMyProcessToDo_loadObjFromDB(company, user, getsAdditionalInfoOfShowedToDo, workStateKey, ret_projKeyM2ProjBase,
						ret_toDoList, ret_toDoKeyM2ObjOwnerDispName, ret_workerStateKeyM2Summary, ret_workerStateKeyM2ToDo, ret_projToTaskLabelMap, ret_subteams);
				
				// The entry stores the caller's collection objects themselves, not copies, so any
				// later change the caller makes to them also appears in the cached entry.
				backup.put("projKeyM2ProjBase", ret_projKeyM2ProjBase);
				backup.put("toDoList", ret_toDoList);
				backup.put("toDoKeyM2ObjOwnerDispName", ret_toDoKeyM2ObjOwnerDispName);
				backup.put("workerStateKeyM2Summary", ret_workerStateKeyM2Summary);
				backup.put("workerStateKeyM2ToDo", ret_workerStateKeyM2ToDo);
				backup.put("projToTaskLabelMap", ret_projToTaskLabelMap);
				backup.put("subteams", ret_subteams);
				
				_virtualSession.setAttribute(cont, domain.getDomainID(), SESSION_ATTRIBUTE_NAME, backup);
			}
			
		}
	}
	
	/**
	 * Removes the cached process to-do entry for this domain; getMyProcessToDo calls it on every
	 * request without doQuery.
	 */
	private void getMyProcessToDo_removeFromVSession(WebContext cont)
	{
		Domain domain = TMWMUtil.getDomain(cont);
		
		final String SESSION_ATTRIBUTE_NAME = GET_MY_PROCESS_TODO_SESSION_ATTR_NAME;
		
		// Locks on the shared attribute-name string, not on the per-user monitor used for loading.
		synchronized (SESSION_ATTRIBUTE_NAME) {
			_virtualSession.removeAttribute(cont, domain.getDomainID(), SESSION_ATTRIBUTE_NAME);	
		}
	}
	
	/**
	 * Shows a generic completion page. The form gives the message, the attribute that the Continue
	 * button carries back to the menu, and the command whose template is displayed.
	 */
	private void done(WebContext cont) throws ServerException
	{
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		FormSetting fs = new FormSetting(cont.getRequest());
		
		// When isDocBase is sent, the cached project path is fetched again, with the flag telling
		// whether the document base is meant.
		if (fs.containsKey("isDocBase")) {
			boolean isDocBase = fs.getValue("isDocBase").equals("Y");
			ProjectPath.getCachedProjectPath(cont, _virtualSession, false, isDocBase);
		}
		
		String menuTag = fs.getValue("menuTag");
		String attrName = fs.getValue("attrName");
		String attrValue = fs.getValue("attrValue");
		String doneMsg = fs.getValue("doneMsg");
		String redirCmd = fs.getValue("redirCmd");
	
		TMWMUtil.setDoneButton(cont, 1, "button.continue", menuTag, attrName, attrValue);
		TMWMUtil.setDoneMessage(cont, doneMsg);
		TMWMUtil.setDisplay(cont, null, redirCmd, null);
	}
	
	/**
	 * Approves or rejects one timesheet audit, then redraws the audit tab. The user must be
	 * authorized for the edited user and the new status, the audit must exist, and it must belong
	 * to editUserKey; each failure throws AccessViolationServerException before anything is
	 * changed.
	 */
	private void auditTodoTimeSheet(WebContext cont) throws ServerException
	{
		FormSetting<?> fs = TMWMUtil.newFormSetting(cont);
		User user = TMWMUtil.getUser(cont);
		Company company = TMWMUtil.getCompany(cont);
		int companyKey = company.getCompanyKey();
		int auditKey = fs.getInt("auditKey", 0);
		int editUserKey = fs.getInt("editUserKey", 0);
		int newStatus = fs.getInt("newStatus", 0);
		
		boolean canAudit = resourceIF.checkTimeSheetAuditAuthorized(editUserKey, newStatus, user);
		if (!canAudit)
		{
			throw new AccessViolationServerException("user " + user.getUserKey() + " cannot edit" + editUserKey + "'s TimeSheet");
		}
		
		TimeSheetAudit audit = resourceIF.getTimeSheetAudit(companyKey, auditKey);
		if (audit == null)
		{
			throw new AccessViolationServerException("load " + auditKey  + " TimeSheetAudit fail");
		}
		if (audit.getOwnerKey() != editUserKey)
		{
			throw new AccessViolationServerException("user " + user.getUserKey() + " cannot edit TimeSheetAudit " + auditKey + " of user " + editUserKey);
		}
		
		// Status 3 is saved with an empty comment and status 2 with the form's rejectComment; any
		// other value changes nothing, but the page is still redrawn.
		if (newStatus == 3) {
			resourceIF.updateTimeSheetAuditStatus(audit, user.getUserKey(), newStatus, "");
		} else if (newStatus == 2) {
			resourceIF.updateTimeSheetAuditStatus(audit, user.getUserKey(), newStatus, fs.getValue("rejectComment"));
		}
		
		// An empty FormSetting makes the redrawn tab select the first pending audit, because the
		// processed one may no longer be pending.
		fs = new FormSetting<>();

		displayTimesheetAuditPage(cont, fs);
	}
	
	
	/**
	 * Redraws the audit tab with the incoming form, so the auditKey in it selects which pending
	 * audit is shown.
	 */
	private void backtoAuditTodoTimeSheet(WebContext cont) throws ServerException
	{
		FormSetting<?> fs = TMWMUtil.newFormSetting(cont);
				
		displayTimesheetAuditPage(cont, fs);
	}
	
	private void displayTimesheetAuditPage(WebContext cont, FormSetting<?> fs) throws ServerException
	{
		User user = TMWMUtil.getUser(cont);
		Company company = TMWMUtil.getCompany(cont);
		prepareTimesheetAuditToDo(cont, fs);
		cont.put("tab", "timesheet_audit_to_do");
		cont.put("showTimesheetAuditToDo", userIF.checkUserCanReviewTimesheetAudits(company, user));
		cont.put("hasWorkFlowModule", company.hasWorkflowModule());
		TMWMUtil.setDisplay(cont, null, "to_do", "to_do");
	}
	
}
