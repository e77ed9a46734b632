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
import com.fenmetia.tm.data.KnowledgeRoot;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.Task;
import com.fenmetia.tm.data.TaskBase;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.server.KnowledgeIF;
import com.fenmetia.tm.server.ProjectIF;
import com.fenmetia.tm.server.ProjectPath;
import com.fenmetia.tm.server.ResourceIF;
import com.fenmetia.tm.server.TaskFlowIF;
import com.fenmetia.tm.server.TaskIF;
import com.fenmetia.tm.servlet.TMWMUtil;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Controller;
import org.webmacro.servlet.WebContext;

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
	private TaskIF _taskIF = null;
	@Autowired
	private ResourceIF resourceIF = null;
	@Autowired
	private KnowledgeIF knowledgeIF;

	/**
	 * view ToDo task detail
	 * @param cont
	 * @throws ServerException
	 * @throws SkipTemplateException
	 */
	private void updateTaskToDo(WebContext cont) throws ServerException,
			SkipTemplateException {
		FormSetting fs = new FormSetting(cont.getRequest());
		dispatchToDoContextVar(cont, fs);

		Company company = TMWMUtil.getCompany(cont);
		int domainId = company.getDomainId();

		User user = TMWMUtil.getUser(cont);

		// A missing or non-numeric objKey parses to 0 and is rejected.
		int taskKey = fs.getInt("objKey", 0);
		if (taskKey == 0)
			throw new InvalidParameterServerException(
					"invalid taskKey of ToDo " + fs.getValue("objKey"));

		Task task = this._taskIF.getTask(company, taskKey);
		TaskBase taskBase = task.getTaskBase();

		Project project = this.projectIF.getProject(company, task.getTaskBase()
				.getProjObjKey());

		ProjectPath pp = null;
		// Users outside the project team get an AccessViolationServerException here. It is
		// swallowed, so access is decided only by the in-charge check below.
		try {
			pp = new ProjectPath(company, user, task);
			ProjectPath.cacheProjectPath(cont, this.session, pp);
		} catch (AccessViolationServerException ase) {
			// when general user acces this project , as a 'view' mode
			LOG.info(" user that not in projTeam will access this project , when update TaskToDo , projKey / userKey :"
					+ taskBase.getProjObjKey() + "/" + user.getUserKey());
			// do nothing
		}

		if (!this._taskFlowIF.isInChargeOfTheObject(project, user, taskBase,
				false))
			throw new AccessViolationServerException("user "
					+ user.getUserKey() + " cannot view this taskToDo"
					+ " , taskKey" + taskBase.getTaskObjKey());

		int udaSet = taskBase.getUdaSet();

		// pp is null when building the path failed, so the directly loaded project is used
		// instead.
		Project proj = pp != null ? pp.getProject() : project;
		boolean isInCharge = this._taskFlowIF.isInChargeOfTheObject(proj,
				user, task.getTaskBase(), false);

		KnowledgeRoot kr = knowledgeIF.getKnowledgeRoot(company);
		cont.put("treeRoot", kr);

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

	private void doUpdateTaskToDo(WebContext cont)
			throws ServerException, SkipTemplateException {
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);

		// Relies on a ProjectPath stored in the session under this name for the company's domain.
		// Its project drives the validation and the update below.
		ProjectPath tempPp = (ProjectPath) this.session.getAttribute(cont,
				company.getDomainId(), "ProjectPathOfTaskToDo");
		Project proj = tempPp.getProject();

		FormSetting fs = TMWMUtil.newFormSetting(cont);
		this.dispatchToDoContextVar(cont, fs);

		// the first numeric token is the task key
		int taskObjKey = 0;
		String strTaskObjKey = fs.getValue("objKey");
		// The first token that parses as an int wins. For example, "x,42,7" gives 42. If no token
		// parses, the key stays 0.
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
		// Unlike objKey, the last token that parses wins. For example, "3,abc,5" gives 5. If no
		// token parses, the uda set stays 0.
		for (String us : udaSets)
			try {
				udaSet = Integer.parseInt(us);
			} catch (NumberFormatException e) {
				// skip non-numeric token
			}

		// Writes the parsed value back so later consumers of the form see a single integer.
		fs.put("uda_set", String.valueOf(udaSet));

		String menuTag = null;

		// A negative project key sends the user back to the to-do menu.
		if (fs.getInt("proj_obj_key", 0) < 0)
			menuTag = "to_do";
		else
			menuTag = this.computeProjMenuTag(udaSet);

		Task task = null;
		// The cached task is reused only when the uda set is 0 and the posted key matches the task
		// cached in the project path. Any other case reloads the task by key.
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

			// The update is flagged as by a worker when the user can work on the task but cannot
			// manage it.
			boolean byWorker = tempPp.canWork() && !tempPp.canManage();

			// Records the process key as it was before the update. process_key defaults to that
			// value when it was not posted.
			fs.put("oldProcessKey", task.getTaskBase().getProcessKey() + "");
			if (!fs.containsKey("process_key"))
				fs.put("process_key", task.getTaskBase().getProcessKey() + "");
			// A posted pInstanceKey is always replaced by the stored instance key.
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
				// Other exceptions are turned into validation messages, one per
				// underscore-separated part. For example, "a_b" becomes two messages.
				String[] split = e.getMessage().split("_");
				for(String veMsg : split)
					newVe.addMessage(veMsg);
				TMWMUtil.setValidationMessages(cont, newVe.getMessages());
				TMWMUtil.setFormSetting(cont, fs);
				cont.put("objKey", task.getTaskObjKey());

				this.rm.forwardRequest(cont, "view_task_to_do");
				return;
			}

			// Reloads the task so the resource cleanup works on the updated state.
			task = this._taskIF.getTask(company, task.getTaskObjKey());

			// release resource usages and estimate cache of the task
			if (udaSet == 0 && company.hasRMModule()
					&& proj.getProjBase().isProjResourceEnabled()) {
				this.resourceIF.releaseResourceUsagesByTask(company, task
						.getTaskObjKey());
				this.resourceIF.removeResourceEstimateCache(company, tempPp
						.getProject(), task.getTaskBase().getParentObjKey(), task
						.getTaskObjKey());
			}
		}
		TMWMUtil.setDoneMessage(cont, "msg.done.update_general");
		// The continue button links back to the menu with the to-do context carried as GET
		// parameters.
		TMWMUtil.setDoneButton(cont, 1, "button.continue", menuTag + "?"
				+ TaskFlowWIF.dispatchToDoContextVarByGetParam(fs), "", "");
		TMWMUtil.setDisplay(cont, null, menuTag, null);
	}
}
