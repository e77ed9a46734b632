package com.fenmetia.tm.servlet.asp;

import com.fenmetia.framework.common.AccessViolationServerException;
import com.fenmetia.framework.common.InvalidParameterServerException;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.CtuWMUtil;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.servlet.RequestDispatchManager;
import com.fenmetia.framework.servlet.SkipTemplateException;
import com.fenmetia.framework.servlet.VirtualSession;
import com.fenmetia.tm.app.Application;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Domain;
import com.fenmetia.tm.data.KnowledgeRoot;
import com.fenmetia.tm.data.ListSortInfo;
import com.fenmetia.tm.data.ProcessInstance;
import com.fenmetia.tm.data.ProjProcess;
import com.fenmetia.tm.data.ProjSda;
import com.fenmetia.tm.data.ProjUda;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.StateInstance;
import com.fenmetia.tm.data.TaskBase;
import com.fenmetia.tm.data.Topic;
import com.fenmetia.tm.data.TopicBase;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.server.DocIF;
import com.fenmetia.tm.server.KnowledgeIF;
import com.fenmetia.tm.server.NotifierIF;
import com.fenmetia.tm.server.ProjectIF;
import com.fenmetia.tm.server.ProjectPath;
import com.fenmetia.tm.server.ResourceIF;
import com.fenmetia.tm.server.TaskFlowIF;
import com.fenmetia.tm.server.TopicIF;
import com.fenmetia.tm.servlet.TMWMUtil;

import java.util.ArrayList;
import java.util.HashMap;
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
 * Spring controller for viewing, opening for edit and saving a to-do topic. doUpdateTopicToDo
 * depends on the ProjectPath that viewTopicToDo stores in the session.
 */
@Controller
public class TaskFlowWIF {

	private Logger LOG = LoggerFactory.getLogger(this.getClass());

	@Autowired
	private Application app;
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
	private DocIF docIF = null;
	@Autowired
	private NotifierIF notifierIF = null;
	
	@Autowired
	private TopicIF _topicIF = null;
	@Autowired
	private ResourceIF resourceIF = null;

	@Autowired
	private KnowledgeIF knowledgeIF;

	/**
	 * Builds the to-do detail page: the topic, a page of its tasks, subtopics, documents and
	 * process/state data. The page is read-only when validateToDoExecutable rejects the user.
	 */
	private void viewTopicToDo(WebContext cont) throws ServerException, SkipTemplateException {
		FormSetting fs = new FormSetting<>(cont.getRequest());
		dispatchToDoContextVar(cont, fs);
		Company company = TMWMUtil.getCompany(cont);
		Domain domain = TMWMUtil.getDomain(cont);
		String domainID = domain.getDomainID();
		User user = TMWMUtil.getUser(cont);
		user.getResourceBundle();
		// A form setting already on the context wins over the request. doUpdateTopicToDo stores
		// one before forwarding here after a validation failure, so the user's input is
		// redisplayed.
		FormSetting oldFs = TMWMUtil.getFormSetting(cont);
		if (oldFs != null)
			fs = oldFs;

		// GET TOPIC
		int topicKey = fs.getInt("objKey", 0);
		// The key can also come from the context: doUpdateTopicToDo puts "objKey" there when it
		// forwards. A missing or unparsable value leaves 0, and the topic lookup below decides.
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

		// A negative proj_obj_key means the page was opened from the to-do list rather than from
		// inside a project.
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
		// The menuTag check compares references, so it is false only when menuTag holds the
		// "to_do" literal assigned above.
		boolean isReadOnlyMode = !_taskFlowIF.validateToDoExecutable(fs, company, user, proj, topicBase,
				(menuTag != "to_do") && (topicBase.getStateInstanceKey() == 0), false, ve);
		if (ve.hasMessage())
			TMWMUtil.setValidationMessages(cont, ve.getMessages());

		ProjUda projUda = pp.getProject().getProjUda();
		ProjSda projSda = pp.getProject().getProjSda();

		// doUpdateTopicToDo reads this entry back, so this view must run in the same session
		// before any update.
		this.session.setAttribute(cont, domainID, "ProjectPathOfTopicToDo", pp);

		// This page always uses set 1. updateTopicToDo uses 0, and doUpdateTopicToDo reads it from
		// the form with a default of 1.
		int udaSet = 1;

		boolean taskFlowEnabled = proj.getProjBase().isTaskFlowEnabled(udaSet);

		// PAGINATION DISPLAY
		int pageNum = 1;
		int recordNumPerPage = this.app.getRecordsPerPage();
		String pageNumStr = fs.getValue("page");
		// A blank, non-numeric or below-1 "page" falls back to 1. No upper bound is applied here.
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
		if (!isArchived) {

			// Archived tasks are filtered into a new list, so the topic's own task list is not
			// modified. Null entries and any flag other than "N" are dropped.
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

		// The page saved in the session replaces the requested page when tkey1 names a different
		// object than objKey, or when a sort was requested. A sort click therefore stays on the
		// same page.
		boolean isNeedReadOldPageNum = false;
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
		// After adding a task, jump once to the last page. The flag is reset so later views page
		// normally.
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

		// Sorting is applied only to the current page's tasks, not the whole list.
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
		// tkey1 equal to this topic reuses it. Any other positive key must exist, and zero or
		// negative leaves topic1 null.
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

		// A submitted owner key is kept. The stored owner is used only when the form has none.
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

		// -999 marks a topic with no process instance, and 0 below marks a process instance with
		// no state yet.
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

				// Both -999 and 0 mean unset. The form's key wins, then the topic's current
				// process, then the project default for this set.
				if ((processKey == -999) || (processKey == 0)) {
					if ((oldProcessKey == -999) || (oldProcessKey == 0)) {
						processKey = this._taskFlowIF.loadDefaultProcessKey(company.getCompanyKey(), pp.getProjObjKey(),
								udaSet);
					} else {
						processKey = oldProcessKey;
					}
				}

				// repeat records whether the instance's process is already among the project
				// processes. If it is not, that process is appended after the loop so it stays
				// selectable.
				for (Iterator iterator = projprocesses.iterator(); iterator.hasNext();) {
					projprocess = (ProjProcess) iterator.next();
					if ((pInstance != null) && (projprocess.getProcessKey() == pInstance.getProcessKey()))
						repeat = true;
					processes.add(this._taskFlowIF.loadProcess(company.getCompanyKey(), projprocess.getProcessKey()));
				}

				// Written back so the form redisplays the process that was chosen.
				fs.put("process_key", "" + processKey);
				cont.put("oldProcessKey", Integer.valueOf(oldProcessKey));
				cont.put("process_key", Integer.valueOf(processKey));
				List list = this._taskFlowIF.loadStateTransitionInstances(pInstanceKey, 0);

				// With no transition instances yet, the transitions leaving state 0 of the chosen
				// process definition are shown instead.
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

		// The toggle is always shown in read-only mode.
		cont.put("showToggleView", Boolean.valueOf(("true".equals(fs.getValue("showToggleView"))) || (isReadOnlyMode)));
		cont.put("Printable", Boolean.valueOf(fs.containsKey("prt")));

		TMWMUtil.setDisplay(cont, null, menuTag, "edit_topic_to_do");
	}

	/**
	 * Prepares the edit form for a to-do topic. It is open only to a user in charge of the topic.
	 */
	private void updateTopicToDo(WebContext cont) throws ServerException, SkipTemplateException {
		Company company = TMWMUtil.getCompany(cont);
		company.getDomainId();
		User user = TMWMUtil.getUser(cont);
		FormSetting fs = new FormSetting<>(cont.getRequest());
		dispatchToDoContextVar(cont, fs);
		int topicKey = fs.getInt("objKey", 0);
		// Zero covers both a missing and an unparsable objKey.
		if (topicKey == 0) {
			throw new InvalidParameterServerException("invalid topicKey of ToDo " + fs.getValue("objKey"));
		}

		Topic topic = this._topicIF.getTopic(company, topicKey);
		TopicBase topicBase = topic.getTopicBase();
		Project project = this.projectIF.getProject(company, topicBase.getProjObjKey());
		this._taskFlowIF.loadStateInstance(company.getCompanyKey(), topicBase.getStateInstanceKey());

		ProjectPath pp = null;
		// A user outside the project team gets an access violation here. It is only logged, and pp
		// stays null. Access is decided by the in-charge check below.
		try {
			pp = new ProjectPath(company, user, topic, true, false);
			ProjectPath.cacheProjectPath(cont, this.session, pp);
		} catch (AccessViolationServerException ase) {
			this.LOG.info(
					" user that not in projTeam will access this project , when update TaskToDo , projKey / userKey :"
							+ topicBase.getProjObjKey() + "/" + user.getUserKey());
		}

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
		// Fills the form from the stored topic values.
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
	 * Saves a to-do topic. It requires the ProjectPath stored by viewTopicToDo in the session.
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

		int udaSet = fs.getInt("uda_set", 1);
		cont.put("udaset", Integer.valueOf(udaSet));

		String menuTag = null;
		if (fs.getInt("proj_obj_key", 0) < 0) {
			menuTag = "to_do";
		} else {
			menuTag = computeProjMenuTag(udaSet);
		}

		// No ValidationException is passed, so only the boolean result matters here.
		if (!this._taskFlowIF.validateToDoExecutable(fs, company, user, proj, topicBase,
				(menuTag != "to_do") && (topicBase.getStateInstanceKey() == 0), false, null)) {
			throw new AccessViolationServerException("user " + user.getUserKey()
					+ " cannot doUpdate this topicToDo , topicKey" + topicBase.getTopicObjKey());
		}

		// Cancel is honoured only after the permission check and saves nothing.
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
			// oldProcessKey always comes from the stored topic. process_key and pInstanceKey are
			// defaulted only when the form lacks them, and the summary is always reset to the
			// stored one.
			fs.put("oldProcessKey", "" + topic.getTopicBase().getProcessKey());
			if (!fs.containsKey("process_key"))
				fs.put("process_key", "" + topic.getTopicBase().getProcessKey());
			if (!fs.containsKey("pInstanceKey"))
				fs.put("pInstanceKey", "" + topic.getTopicBase().getProcessInstanceKey());
			fs.put("topic_summary", topic.getTopicBase().getTopicSummary());

			this._topicIF.updateTopic(user, company, proj, topic.getTopicBase(), fs);

			if ((company.hasRMModule()) && (proj.getProjBase().isProjResourceEnabled())) {
				// The topic is reloaded after the update, before its resource usages are released
				// and its estimate cache is removed.
				topic = this._topicIF.getTopic(company, topic.getTopicObjKey());

				this.resourceIF.releaseResourceUsagesByTopic(company, topic.getTopicObjKey());
				this.resourceIF.removeResourceEstimateCache(company, tempPp.getProject(), topic.getTopicObjKey());

			}

		} catch (ValidationException ve) {
			// The form and key are put on the context so viewTopicToDo redisplays this topic with
			// the submitted values and messages.
			TMWMUtil.setValidationMessages(cont, ve.getMessages());
			TMWMUtil.setFormSetting(cont, fs);
			cont.put("objKey", Integer.valueOf(topic.getTopicObjKey()));
			this.rm.forwardRequest(cont, "view_topic_to_do");
			return;
		}

		String notify = fs.getValue("notification_flag", "N");
		if (notify.equals("Y")) {
			// Any mail failure is only logged. The topic is already updated at this point.
			try {
				String emailTo = fs.getValue("mail_to", "");
				String extraEmailTo = fs.getValue("extra_email_list", "");
				String hiddenExtraEmailTo = fs.getValue("hidden_extra_email_list", "");
				String emailSubject = fs.getValue("subject", "");
				String emailContents = fs.getValue("email_contents", "");

				// Reloaded so the mail describes the topic as saved.
				Topic newTopic = this._topicIF.getTopic(company, topic.getTopicObjKey());

				this.notifierIF.emailTopic(company, user, tempPp, newTopic, emailTo, emailSubject, emailContents,
						extraEmailTo, 3, hiddenExtraEmailTo, TMWMUtil.getLanguage(cont));
			} catch (Exception e) {
				this.LOG.warn("fail to send email notification for topic update");
			}
		}

		TMWMUtil.setDoneMessage(cont, "msg.done.update_general");

		TMWMUtil.setDoneMessage(cont, "msg.done.update_general");

		// The continue link carries the to-do context parameters back to the menu page.
		TMWMUtil.setDoneButton(cont, 1, "button.continue", menuTag + "?" + dispatchToDoContextVarByGetParam(fs), "",
				"");

		TMWMUtil.setDisplay(cont, null, menuTag, null);
	}

	/**
	 * Delegates with the last flag set to false.
	 */
	private List getKnowledgeKeyList(WebContext cont, Company company, ProjectPath pp,
									 TopicBase topic) throws ServerException {
		return getKnowledgeKeyList(cont, company, pp, topic, false);
	}

}
