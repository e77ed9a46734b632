/*
 * Builds the project view's work package list pages: the main view through the two viewTask0
 * methods, and one view per alternate uda set (2, 3, 4, 6, 7) through viewAltTaskSet. Each request
 * reads its parameters into a FormSetting and settles a ProjectPath cached in the virtual session.
 * It then either forwards to the single task or topic page, or fills the tree info, a filter and a
 * paged ListSortInfo, and puts the results into the WebContext for the template. Session
 * attributes keyed by domain ID carry expand_level, show_all_tasks and the menu tag across
 * requests. cacheProjMenu stores the menu tag that getProjMenu reads back when the page is chosen.
 */
package com.fenmetia.tm.servlet.asp;

import com.fenmetia.framework.common.InvalidParameterServerException;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.servlet.RequestDispatchManager;
import com.fenmetia.framework.servlet.SkipTemplateException;
import com.fenmetia.framework.servlet.VirtualSession;
import com.fenmetia.tm.app.Application;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Domain;
import com.fenmetia.tm.data.ListSortInfo;
import com.fenmetia.tm.data.ProjFilter;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.ProjectBase;
import com.fenmetia.tm.data.SPTaskBase;
import com.fenmetia.tm.data.Task;
import com.fenmetia.tm.data.TaskBase;
import com.fenmetia.tm.data.Topic;
import com.fenmetia.tm.data.TopicBase;
import com.fenmetia.tm.data.TreeRoot;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.WorkPackage;
import com.fenmetia.tm.server.KnowledgeIF;
import com.fenmetia.tm.server.ProjectIF;
import com.fenmetia.tm.server.ProjectPath;
import com.fenmetia.tm.server.SPProjIF;
import com.fenmetia.tm.server.TaskFlowIF;
import com.fenmetia.tm.server.TaskIF;
import com.fenmetia.tm.server.TopicIF;
import com.fenmetia.tm.servlet.TMWMUtil;
import com.google.common.collect.Maps;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Controller;
import org.webmacro.servlet.WebContext;

@Controller
public class TaskWIF {

	@Autowired
	private Application app;

	@Autowired
	private VirtualSession session;

	@Autowired
	@Qualifier("ASP")
	private RequestDispatchManager rm;

	/**
	 * Service interfaces injected by Spring; every path below calls through them, so the
	 * controller has to come from the container, where these null initialisers are replaced.
	 */
	@Autowired	private TaskIF taskIF = null;
	@Autowired	private ProjectIF projectIF = null;
	@Autowired	private TaskFlowIF _taskFlowIF = null;
	@Autowired	private TopicIF _topicIF = null;
	@Autowired	private SPProjIF _spProjIF = null;
	@Autowired private KnowledgeIF knowledgeIF;


	/**
	 * Entry for the main view: resolves and caches the project path, then shows the list or
	 * forwards to the single task or topic page.
	 */
	private void viewTask0(WebContext cont) throws ServerException, SkipTemplateException {
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		FormSetting fs = new FormSetting(cont.getRequest());

		// compute project path
		ProjectPath pp = projectIF.computeProjectPath(cont, session, fs, true);
		// Stores the menu tag before anything can fail, so getProjMenu in the list builder finds
		// it.
		cacheProjMenu(cont, "p_view_task0");

		// set work package
		int udaSet = fs.getInt("uda_set", 0);
		// An unresolvable path throws here, after the menu tag has already been stored.
		if (pp == null) {
			throw new InvalidParameterServerException("invalid project path");
		}
		pp.setUDA234Task(cont, session, udaSet, null, true);

		// a task of another uda set: use the path of its parent
		Task tempTask = pp.getTask();
		if (tempTask != null) {
			// A task with a nonzero uda set is shown from its parent's path, which is recached so
			// the list overload reads it.
			if (tempTask.getTaskBase().getUdaSet() != 0) {
				pp = new ProjectPath(company, user, tempTask.getTaskBase().getParentObjKey());
				ProjectPath.cacheProjectPath(cont, session, pp);
			}
		}
		cont.put("SelectedUdaSet", udaSet);

		// With no objKey parameter the path's own key is used; if the path points at task 57,
		// objKey is 57.
		int objKey = fs.getInt("objKey", pp.getObjKey());

		// Non-SP two-tier projects always get the list, whatever objKey names.
		if (pp.getProject().getProjBase().isNonSPTwoTier()) {
			viewTask0(cont, fs);

		} else if (objKey > 0 && objKey != pp.getProjObjKey()) {
			// In uda set 0, a resolved task forwards after its current uda set is reset to 0, and
			// a topic forwards to the topic page. Otherwise the key is looked up as a task of this
			// company.
			if (udaSet == 0) {
				if (pp.getTask() != null) {
					pp.setCurrentUdaSet(cont, session, udaSet);
					rm.forwardRequest(cont, "p_view_task");
					return;

				} else if (pp.getTopic() != null) {
					rm.forwardRequest(cont, "p_view_topic");
					return;
				}
			} else {
				TaskBase issue = taskIF.getTaskBase(company.getCompanyKey(), objKey);
				if (issue != null) {
					rm.forwardRequest(cont, "p_view_task");
					return;
				}
			}

			// Reached when objKey names something but no page matched, so the list is shown
			// instead.
			viewTask0(cont, fs);

		} else {
			viewTask0(cont, fs);
		}

	}

	/**
	 * Builds the list page from the cached path, so the one-argument overload must cache it first.
	 */
	private void viewTask0(WebContext cont, FormSetting fs) throws ServerException, SkipTemplateException {
		Company company = TMWMUtil.getCompany(cont);
		Domain domain = TMWMUtil.getDomain(cont);
		User user = TMWMUtil.getUser(cont);

		// cached project path
		ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);
		cont.put("pp", pp);

		// switch to the project view
		pp.toProjectView();

		// retrieve project
		Project project = pp.getProject();
		ProjectBase projBase = pp.getProject().getProjBase();
		TreeRoot treeRoot = project.getTreeRoot();
		DisplayPreferences dp = TMWMUtil.getDisplayPreferences(cont);

		/*
		 * Build Expand Level
		 *
		 * Two tier projects use 3 or 4, three tier projects 0, 1 or 2.
		 */
		int defaultExpandLevel = projBase.isThreeTier() ? 0 : 4;
		Integer expandLevel = defaultExpandLevel;
		// Order of precedence: the form's expand_level, then the value saved in the session, then
		// the tier default.
		if(!fs.containsKey("expand_level")) {
			expandLevel = (Integer)session.getAttribute(cont, domain.getDomainID(), "expand_level");
			if(expandLevel==null)
				expandLevel = defaultExpandLevel;

		} else {
			expandLevel = fs.getInt("expand_level", defaultExpandLevel);
		}

		// show_all_tasks overrides the expand level
		if (fs.getValue("show_all_tasks").equalsIgnoreCase("Y")) {
			// show_all_tasks "Y" forces level 3 and "N" forces level 4, overriding the step above.
			expandLevel = 3;
		} else if (fs.getValue("show_all_tasks").equalsIgnoreCase("N")) {
			expandLevel = 4;
		}

		// 2 tier
		if (projBase.isTwoTier() && !(expandLevel==3 || expandLevel==4) ) {
			// A level outside the tier's range falls back to the default. For example, a
			// three-tier project with show_all_tasks=Y gets 3, which is not 0..2, so it ends at 0.
			expandLevel = defaultExpandLevel;

		// 3 tier
		} else if (projBase.isThreeTier() && !(expandLevel==0 || expandLevel==1 || expandLevel==2)) {
			expandLevel = defaultExpandLevel;
		}

		// Levels 3 and 1 mean "show all tasks"; the flag goes to both the template and the form.
		if(expandLevel==3 || expandLevel==1) {
			cont.put("showAllTasks", "Y");
			fs.put("show_all_tasks", "Y");
		}

		// Saved in the form and the session, so the next request without expand_level reuses it.
		fs.put("expand_level", expandLevel.toString());
		session.setAttribute(cont, domain.getDomainID(), "expand_level", expandLevel);

		// set table on which the sorting is applied
		int udaSet = 0;  // default Tasks or two tier
		// Three-tier projects list topics (uda set 1) except at level 1; every other case lists
		// tasks (uda set 0).
		if(projBase.isThreeTier() && expandLevel!=1)
			udaSet = 1; // Topics

		boolean taskFlowEnabled = project.getProjBase().isTaskFlowEnabled(udaSet);

		// set the selected node of the project view tree
		int level = fs.getInt("level", 1);

		int objKey = fs.getInt("objKey", project.getProjObjKey());

		// work package selection event from tree for the list
		WorkPackage wp1 = null;
		int tkey1 = fs.getInt("tkey1", -1);
		// Any exception from the tree lookup is ignored, and the project is searched next. Only a
		// key found in neither place throws.
		if (tkey1 > 0) {
			// omit exception for invalid key
			try {
				wp1 = (WorkPackage) treeRoot.getTreeNode(tkey1).getValue();
			} catch(Exception e) {
				// do nothing here
			}

			if (wp1 == null) {
				// not in the tree, look it up in the project
				wp1 = project.getTaskByTaskObjKey(tkey1);
			}

			if (wp1 == null) {
				throw new InvalidParameterServerException("invalid work package key");
			}
		}

		// set tree info
		computeTreeInfo(cont, company, pp, wp1, user, level, objKey, null, pp.getCurrentUdaSet());

		// prepare the filter for the list
		ProjFilter savedProjectFilter = projectIF.prepareParametersForFilter(cont, fs, project.getProjBase(), udaSet);


		// ListSortInfo
		ListSortInfo listSortInfo = null;
		if (udaSet == 1) {
			listSortInfo = SortUtil.makeSessionTopicListSortInfo(cont, session);
		} else {
			listSortInfo = SortUtil.makeSessionTaskListSortInfo(cont, session);
		}

		/*
		 * Show list
		 *
		 * case 1. sort column or page given in the form
		 */
		if (fs.containsKey("sort_task") || fs.containsKey("sort_topic") || fs.containsKey("page")) {
			// sort_task wins over sort_topic; with only page given, both the index and the page
			// stay at -1 where absent.
			int sortIndex = fs.getInt("sort_task", fs.getInt("sort_topic", -1));
			listSortInfo.setAttrIndex(sortIndex);
			listSortInfo.setPageNum(fs.getInt("page", -1));

		/*
		 * case 2. no sort info in the form: build the list
		 */
		} else {
			// No sort or page in the form means the list is rebuilt from the project rather than
			// reused from the session.
			List originalWpList = new ArrayList(); // Work Packages

			// simple list or Handle for Show All Tasks
			if (expandLevel==0) {
				originalWpList.addAll(project.getTopics());
			} else if (expandLevel==4) {
				originalWpList.addAll(project.getTasks());

			} else if (expandLevel==1 || expandLevel==3 || expandLevel==2) {
				// Levels 1, 2 and 3 start from every work package under objKey; levels 0 and 4
				// start from all topics or all tasks.
				originalWpList = _topicIF.getAllSpecWorkPackage(project, user, false, objKey,
						dp.getTopicShowArchived(),
						dp.getTaskShowArchived(),
						true, true);
			}

			// access lists are checked unless the user can manage the project
			boolean canManage = projectIF.computeUserProjRole(project, user).canManage();
			// A user who can manage the project bypasses the topic and task access lists.
			boolean isTopicCheckAccessList = project.getProjBase().checkTopicAccess() && !canManage;
			boolean isTaskCheckAccessList = project.getProjBase().checkTaskAccess() && !canManage;

			// keep only the work packages that fit the expand level
			for (int i = originalWpList.size() -1; i >= 0; i--) {
				WorkPackage spWp = (WorkPackage)originalWpList.get(i);
				int parentObjKey = spWp.getWorkPackageParentKey();
				if (parentObjKey == 0)
					parentObjKey = project.getProjObjKey();

				// A continue keeps the item and a break drops it: levels 0 and 4 keep visible
				// direct children of objKey, levels 1 and 3 keep type 3, and level 2 keeps type 2.
				switch (expandLevel) {
					case 0:
					case 4:
						// direct visible children of the objKey
						if (parentObjKey == objKey && _topicIF.isWorkPackageVisible(user, spWp,
								isTopicCheckAccessList,
								isTaskCheckAccessList,
								dp.getTopicShowArchived(),
								dp.getTaskShowArchived(),
								true) ) {
							continue;
						}

						break;
					case 1:
					case 3:
						// keep Tasks
						if (spWp.getWorkPackageType() == 3) {
							continue;
						}
						break;
					case 2:
						// keep Topics
						if (spWp.getWorkPackageType() == 2) {
							continue;
						}

						break;
				}
				originalWpList.remove(i);
			}

			// apply filter
			if (udaSet == 1) {
				// Topic lists use the topic filter; task lists use the task filter with their uda
				// set.
				originalWpList = projectIF.filterByTopicFilter(company, user, project.getProjBase(), savedProjectFilter, originalWpList);
			} else {
				originalWpList = projectIF.filterByTaskFilter(company, user, project.getProjBase(), udaSet, savedProjectFilter, originalWpList);
			}

			// save list sort info
			listSortInfo.setProjUda(project.getProjUda());
			listSortInfo.setProjSda(project.getProjSda());
			listSortInfo.setUdaSet(udaSet);
			// Stores the filtered list under objKey, paged by the application's records-per-page.
			listSortInfo.setList(objKey, originalWpList, app.getRecordsPerPage());
		}

		if (listSortInfo != null) {
			List resultWpList = listSortInfo.getList();
			if (taskFlowEnabled) {
				// The in-charge list is computed only when task flow is enabled for this uda set.
				List isInChargeList = _taskFlowIF.getIsInChargeList(project, user, resultWpList);
				cont.put("isInChargeList", isInChargeList);
			}

			// subteam info
			Map subteamStringMap = Maps.newHashMap();
			// Keyed by work package key; types other than 2 and 3 map to null.
			for(WorkPackage wp : (List<WorkPackage>)resultWpList){
				String subteamString = null;
				if(wp.getWorkPackageType() == 2)
					subteamString = _topicIF.getSubteamString(project, (TopicBase)wp);
				else if(wp.getWorkPackageType() == 3)
					subteamString = taskIF.getSubteamString(project, (TaskBase)wp);
				subteamStringMap.put(wp.getWorkPackageKey(), subteamString);
			}
			cont.put("subteamStringMap", subteamStringMap);

			/* Subprojects:
			 * store SPTasks with spTaskMap
			 */
			Map spTaskMap = new HashMap();
			// SP tasks are fetched only for SP projects listing tasks. Otherwise an empty map is
			// still put, so the template always finds it.
			if(pp.isSPProject() && udaSet == 0)
				for(WorkPackage wp : (List<WorkPackage>)resultWpList) {
					SPTaskBase spTaskBase = _spProjIF.getSPTask(wp.getWorkPackageKey(), company.getCompanyKey(), pp.getProjVersion());
					spTaskMap.put(spTaskBase.getTaskObjKey(), spTaskBase);
				}

			cont.put("spTaskMap", spTaskMap);
		}

		cont.put("KnowledgeRoot", knowledgeIF.getKnowledgeRoot(company));

		cont.put("uda_set", udaSet);
		// The main view always reports level 1, whatever level the request gave.
		cont.put("level", 1);
		cont.put("SelectedObjKey", objKey);
		cont.put("ViewProject", project);

		cont.put("isInChargeOfTheObject", _taskFlowIF.isInChargeOfTheObject(project, user, project.getProjBase(), false));
		cont.put("Printable", fs.containsKey("prt"));

		List allScheduleDrafts = taskIF.loadScheduleDrafts(company.getCompanyKey(), project.getProjObjKey());
		// versionType is 0 with more than one schedule draft and -1 with zero or one.
		if (allScheduleDrafts.size() > 1)
			cont.put("versionType", 0);
		else
			cont.put("versionType", -1);

		TMWMUtil.setFormSetting(cont, fs);

		// Print mode shows the detail page with no menu. Otherwise the menu tag comes from the
		// session, and non-SP two-tier projects use the _k page.
		if (fs.containsKey("prt")) {
			TMWMUtil.setDisplay(cont, null, null, "p_proj_view_detail");
		} else {
			if (projBase.isNonSPTwoTier()) {
				TMWMUtil.setDisplay(cont, null, getProjMenu(cont), "p_view_task0_k");
			} else {
				TMWMUtil.setDisplay(cont, null, getProjMenu(cont), "p_view_task0");
			}
		}
	}

	/**
	 * Clears docBase along with setting the menu tag, so no document base outlives a menu change.
	 */
	private void cacheProjMenu(WebContext cont, String menuTag) {
		Domain domain = TMWMUtil.getDomain(cont);
		session.setAttribute(cont, domain.getDomainID(), "menuTag", menuTag);
		session.setAttribute(cont, domain.getDomainID(), "docBase", null);
	}

	private String getProjMenu(WebContext cont) {
		Domain domain = TMWMUtil.getDomain(cont);
		return (String)session.getAttribute(cont, domain.getDomainID(), "menuTag");
	}


	private void viewTask2(WebContext cont)
			throws ServerException, SkipTemplateException {
		// Each alternate view passes the same tag as its menu and its page.
		viewAltTaskSet(cont, 2,
				"p_view_task2", "p_view_task2");
	}
	private void viewTask3(WebContext cont)
			throws ServerException, SkipTemplateException {
		viewAltTaskSet(cont, 3,
				"p_view_task3", "p_view_task3");
	}
	private void viewTask4(WebContext cont)
			throws ServerException, SkipTemplateException {
		viewAltTaskSet(cont, 4,
				"p_view_task4", "p_view_task4");
	}
	private void viewTask6(WebContext cont)
			throws ServerException, SkipTemplateException {
		viewAltTaskSet(cont, 6,
				"p_view_task6", "p_view_task6");
	}
	private void viewTask7(WebContext cont)
			throws ServerException, SkipTemplateException {
		viewAltTaskSet(cont, 7,
				"p_view_task7", "p_view_task7");
	}

	/**
	 * Shared view for alternate uda sets: settles level and objKey, then lists that set's tasks
	 * under objKey.
	 */
	private void viewAltTaskSet(WebContext cont, int udaSet, String menuTag, String subPage)
			throws ServerException, SkipTemplateException {
		Company company = TMWMUtil.getCompany(cont);
		Domain domain = TMWMUtil.getDomain(cont);
		User user = TMWMUtil.getUser(cont);

		FormSetting fs = new FormSetting(cont.getRequest());

		// cached project path
		ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, false);
		cacheProjMenu(cont, menuTag);
		Project project = pp.getProject();
		TreeRoot treeRoot = project.getTreeRoot();
		DisplayPreferences dp = TMWMUtil.getDisplayPreferences(cont);

		boolean taskFlowEnabled = project.getProjBase().isTaskFlowEnabled(udaSet);

		// a path that holds project documents: cache the plain project path
		if (pp.isProjDocHolder()) {
			ProjectPath pp2 = new ProjectPath(company, user, pp.getProjObjKey());
			ProjectPath.cacheProjectPath(cont, session, pp2);
		}

		// A directExpand in either the form or the context skips the list and forwards to the task
		// view.
		if (!fs.containsKey("directExpand") && !cont.containsKey("directExpand")) {
			pp.setUDA234Task(cont, session, udaSet, null, true);

			int level = 1;
			int objKey = fs.getInt("objKey", -1);
			// With no level given, the path decides: a task gives level 3, a topic gives level 2,
			// and otherwise the project at level 1.
			if (!fs.containsKey("level")) {
				if (pp.getTask() != null) {
					level = 3;
					objKey = pp.getTask().getTaskObjKey();
				} else if (pp.getTopic() != null) {
					level = 2;
					objKey = pp.getTopic().getTopicObjKey();
				} else {
					objKey = pp.getProjObjKey();
				}

			} else {
				// A given level needs objKey > 0, or it throws. Levels 3 and 2 rebuild the path
				// from the computed task or topic. Any other level still caches pp unchanged.
				if (fs.containsKey("level") && objKey > 0) {
					level = fs.getInt("level", 1);
					if (level == 3) {
						Task task = taskIF.computeTask(cont, session, fs);
						objKey = task.getTaskObjKey();
						pp = new ProjectPath(company, user, task);
					} else if (level == 2) {
						Topic topic = _topicIF.computeTopic(cont, session, fs);
						objKey = topic.getTopicObjKey();
						pp = new ProjectPath(company, user, topic);
					} else if (level == 1) {
						pp.toProjectView();
					}
					ProjectPath.cacheProjectPath(cont, session, pp);
				} else {
					throw new InvalidParameterServerException("ProjectPath not Catch");
				}
			}

			// set default setting for ShowAllTasks
			boolean isShowAllTasksOnThisBranch = fs.getValue("show_all_tasks").equals("Y");
			// Order of precedence: the form value, copied to the session; then the session value;
			// then "N", saved for later requests.
			if(!fs.containsKey("show_all_tasks")) {
				String showAllTask = (String)session.getAttribute(cont, domain.getDomainID(), "show_all_tasks");
				if(showAllTask == null) {
					session.setAttribute(cont, domain.getDomainID(), "show_all_tasks", "N");
					fs.put("show_all_tasks", "N");
				} else {
					isShowAllTasksOnThisBranch = showAllTask.equals("Y");
					fs.put("show_all_tasks", showAllTask);
				}
			} else {
				// add form parameter to cache
				session.setAttribute(cont, domain.getDomainID(), "show_all_tasks", fs.getValue("show_all_tasks", "N"));
				fs.put("show_all_tasks", fs.getValue("show_all_tasks", "N"));
			}

			// work package selection event from tree for the list
			WorkPackage wp1 = null;
			int tkey1 = fs.getInt("tkey1", -1);
			if (tkey1 > 0) {
				// omit exception for invalid key
				try {
					wp1 = (WorkPackage) treeRoot.getTreeNode(tkey1).getValue();
				} catch(Exception e) {
					// do nothing here
				}
				if (wp1 == null) {
					// not in the tree, look it up in the project
					wp1 = project.getTaskByTaskObjKey(tkey1);
				}
				if (wp1 == null) {
					throw new InvalidParameterServerException("invalid work package key");
				}
			}

			// set tree info
			computeTreeInfo(cont, company, pp, wp1, user, level, objKey, fs, udaSet);

			// prepare the filter for the list
			ProjFilter savedProjectFilter = projectIF.prepareParametersForFilter(cont, fs, project.getProjBase(), udaSet);
			// The sort info is kept per uda set in the session, so each alternate view has its own
			// sort and page.
			ListSortInfo listSortInfo = SortUtil.makeSessionTaskListSortInfoFoUda2ToUda4(cont, session, udaSet);

			/*
			 * Show list
			 *
			 * case 1. sort column or page given in the form
			 */
			if (fs.containsKey("sort_task") || fs.containsKey("page")) {
				// A sort column or page in the form only updates the stored list; nothing is
				// reloaded.
				listSortInfo.setAttrIndex(fs.getInt("sort_task", -1));
				listSortInfo.setPageNum(fs.getInt("page", -1));

			/*
			 * case 2. no sort info in the form: build the list
			 */
			} else {
				List originalUdaSetTaskList = new ArrayList(); // Work Packages

				// Without show-all, only the direct children of objKey in this uda set are listed,
				// in default order.
				if (!isShowAllTasksOnThisBranch) {
					originalUdaSetTaskList = SortUtil.sortTasksByDefault(project, taskIF.loadTasksByParent(objKey, udaSet), udaSet);

				} else {
					// With show-all, tasks are grouped by parent key. The project's own children
					// come only when objKey is the project, followed by the children of every work
					// package under objKey.
					Map taskBaseMapByParentKey = taskIF.getTaskBaseMapByParentKey(project, udaSet);
					if (objKey==project.getProjObjKey()) {
						originalUdaSetTaskList = SortUtil.sortTasksByDefault(project, (List)taskBaseMapByParentKey.get(objKey), udaSet);
					}

					List originalTaskList = _topicIF.getAllSpecWorkPackage(project, user, false, objKey,
							dp.getTopicShowArchived(),
							dp.getTaskShowArchived(),
							true, true);

					for(WorkPackage childTaskBase : (List<WorkPackage>)originalTaskList) {
						originalUdaSetTaskList.addAll(SortUtil.sortTasksByDefault(project, (List)taskBaseMapByParentKey.get(Integer.valueOf(childTaskBase.getWorkPackageKey())), udaSet));
					}
				}

				// Archived tasks are dropped before filtering unless the display preferences show
				// them.
				if (!dp.getTaskShowArchived()) {
					originalUdaSetTaskList = taskIF.filterArchivedTasks(originalUdaSetTaskList);
				}

				originalUdaSetTaskList = projectIF.filterByTaskFilter(company, user, project.getProjBase(), udaSet, savedProjectFilter, originalUdaSetTaskList);

				// save list sort info
				listSortInfo.setProjUda(project.getProjUda());
				listSortInfo.setProjSda(project.getProjSda());
				listSortInfo.setUdaSet(udaSet);
				listSortInfo.setList(objKey, originalUdaSetTaskList, app.getRecordsPerPage());
			}

			List resultWpList = listSortInfo.getList();
			if (taskFlowEnabled) {
				List isInChargeList = _taskFlowIF.getIsInChargeList(project, user, resultWpList);
				cont.put("isInChargeList", isInChargeList);
			}

			cont.put("isInChargeOfTheObject", _taskFlowIF.isInChargeOfTheObject(project, user, project.getProjBase(), false));
			cont.put("ViewProject", project);
			cont.put("level", level);
			cont.put("showAllTasks", isShowAllTasksOnThisBranch);
			cont.put("SelectedObjKey", objKey);
			cont.put("SelectedUdaSet", udaSet);

			TMWMUtil.setFormSetting(cont, fs);
			// Uses menuTag directly rather than reading it back from the session.
			TMWMUtil.setDisplay(cont, null, menuTag, subPage);

		} else {
			// direct expand: show the task view
			rm.forwardRequest(cont, "p_view_task");
		}
	}

}
