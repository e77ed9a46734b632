/*
 * Spring controller for workflow pages: copying a process definition, and showing and submitting
 * the schedule-baseline and schedule-progress to-do steps of a project's current schedule draft.
 * The display and submit handlers share one preprocessing chain. It resolves the project from pKey
 * and wraps it in a ProjectPath, with a browse-role fallback. It caches that path in the session,
 * then loads the current draft and its state instance. Display handlers turn a failed
 * executability check into read-only mode. Submit handlers require it to pass, run the chosen
 * process action, and on validation errors forward back to the display handler, which then reuses
 * the failed FormSetting.
 */
package com.fenmetia.tm.servlet.asp;

import com.fenmetia.framework.common.AccessViolationServerException;
import com.fenmetia.framework.common.InvalidParameterServerException;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.servlet.RequestDispatchManager;
import com.fenmetia.framework.servlet.SkipTemplateException;
import com.fenmetia.framework.servlet.VirtualSession;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.ProcessCategory;
import com.fenmetia.tm.data.ProcessInstance;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.SCLog;
import com.fenmetia.tm.data.ScheduleDraft;
import com.fenmetia.tm.data.StateInstance;
import com.fenmetia.tm.data.StateTransitionInstance;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.server.ProjectIF;
import com.fenmetia.tm.server.ProjectPath;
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

	/**
	 * Used only to record the browse-role fallback in the two validateProj methods.
	 */
	private Logger LOG = LoggerFactory.getLogger(this.getClass());

	@Autowired
	private VirtualSession session;
	/**
	 * The dispatch manager qualified "ASP" performs every forwardRequest below, by page name.
	 */
	@Autowired @Qualifier("ASP")
	private RequestDispatchManager rm;
	@Autowired
	private ProjectIF	 	projectIF = null;
	@Autowired
	private TaskFlowIF 	_taskFlowIF = null;
	@Autowired
	private TaskIF 	_taskIF = null;

	/**
	 * Requires process_key and either an admin user or the workflow_admin role. A
	 * ValidationException from the copy repaints the copy form with its messages; success shows a
	 * done message whose continue button opens the new process's states view.
	 */
	private void doCopyProcess(WebContext cont) throws ServerException, SkipTemplateException {
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		FormSetting<?> fs = new FormSetting<>(cont.getRequest());

		// -1 is the default, so a missing or unparsable key is rejected just below.
		int processKey = fs.getInt("process_key", -1);

		if (processKey == -1)
			throw new InvalidParameterServerException("invalid processKey , FS: " + fs.getMap());

		// Checked after the parameter test, so a request without process_key reports an invalid
		// parameter even for an unauthorised user.
		if ( !(user.isAdmin() || user.hasRole("workflow_admin")) )
			throw new AccessViolationServerException("This user can't copy process , userKey/userId " + user.getUserKey() + "/" + user.getUserID());

		// Loaded before copying so the same object is available to repaint the form if validation
		// fails.
		com.fenmetia.tm.data.Process process	= _taskFlowIF.loadProcess(company.getCompanyKey(), processKey);
		int newProcessKey;

		try {
			newProcessKey = _taskFlowIF.copyProcess(company, fs, process);
		} catch (ValidationException ve) {
			//paint old page
			TMWMUtil.setValidationMessages(cont, ve.getMessages());
			// The category list is loaded again for the repaint, because the copy form needs it
			// alongside the process.
			List<ProcessCategory> categories = _taskFlowIF.loadCompanyProcessCategories(company, false, false);
			cont.put("process", process);
			cont.put("categories", categories);
			TMWMUtil.setFormSetting(cont, fs);
			TMWMUtil.setDisplay(cont, null, "admin", "process_copy_process");
			return;
		}

		//render message
		TMWMUtil.setDoneMessage(cont, "msg.done.copy_process");
		// Example: newProcessKey 42 gives the link
		// process_view_states_and_transitions?processKey=42.
		TMWMUtil.setDoneButton(cont, 1, "button.continue", "process_view_states_and_transitions?processKey=" + newProcessKey, "" , "");
		TMWMUtil.setDisplay(cont, null, "admin", null);
	}

	/**
	 * Fills the WebContext for the baseline to-do page and never throws for a non-executable step;
	 * such a step is shown read-only instead.
	 */
	private void updateScheduleBaselineTodo(WebContext cont) throws ServerException, SkipTemplateException
	{
		// The key is present when doUpdateScheduleBaselineTodo forwarded here after a validation
		// failure. Its stored FormSetting is reused so the user's entries and marked labels
		// survive the repaint.
		boolean isFailureValidation = cont.containsKey("ValidationMessages");

		FormSetting<?> fs = isFailureValidation ? TMWMUtil.getFormSetting(cont) : new FormSetting<>(cont.getRequest());
		Company company = TMWMUtil.getCompany(cont);
		User	user	= TMWMUtil.getUser(cont);

		// Preprocessing builds its own FormSetting from the raw request, so pKey is read from the
		// request even when fs was reused.
		Object[] resultObj = updateScheduleBaselineToDo_preprocessing(cont);

		ProjectPath pp = (ProjectPath)resultObj[0];
		ScheduleDraft sd = (ScheduleDraft) resultObj[1];
		StateInstance stateInstance = (StateInstance) resultObj[2];
		Project proj = pp.getProject();
		ValidationException ve = new ValidationException();
		// A collector is passed instead of null, so problems are gathered rather than thrown. A
		// false result switches the page to read-only, and any messages are shown.
		boolean isReadOnlyMode = !_taskFlowIF.validateToDoExecutable(fs, company, user, proj, (ScheduleDraft)resultObj[1], false, false, ve); // no throw exception to begin render !! render as readonly if any error was found (by judging whether hasError)
		if (ve.hasMessage())
			TMWMUtil.setValidationMessages(cont, ve.getMessages());

		ProcessInstance processInstance = _taskFlowIF.loadProcessInstance(company.getCompanyKey(),sd.getProcessInstanceKey());
		// Transitions leaving the draft's current state; these are what the form offers as
		// state_instance_key choices.
		List<StateTransitionInstance> nStateTransitionInstances = _taskFlowIF.loadStateTransitionInstances(sd.getProcessInstanceKey(), sd.getStateInstanceKey());

		List<SCLog> scLogList  = _taskIF.loadSCLogByProcessInstance(sd.getProjObjKey(), sd.getProcessInstanceKey());

		cont.put("basicBiaList", this.projectIF.getBasicBiaList(proj));
		cont.put("basicBiaDetail", this.projectIF.getBasicBiaDetail(proj));
		cont.put("ViewProject", proj);
		cont.put("CurrentScheduleDraft", sd);
		cont.put("pInstanceKey", sd.getProcessInstanceKey());
		cont.put("sInstanceKey", sd.getStateInstanceKey());
		cont.put("sInstance" ,  stateInstance);
		cont.put("objKey", sd.getDraftKey());
		cont.put("transitions", nStateTransitionInstances);
		cont.put("CurrentScheduleDraftProcessInstance", processInstance);
		cont.put("CurrentScheduleDraftProcessInstanceLogList", scLogList);
		cont.put("isReadOnlyMode", isReadOnlyMode);
		// Read-only mode forces the toggle view on, whatever the request asked.
		cont.put("showToggleView", fs.getValue("showToggleView").equals("true") || isReadOnlyMode);
		// Any prt parameter, whatever its value, makes the page printable.
		cont.put("Printable", fs.containsKey("prt") ? true : false);
		// Stored back so the template, and any later forward, see the same form values.
		TMWMUtil.setFormSetting(cont, fs);
		TMWMUtil.setDisplay(cont, null, "to_do", "update_schedule_baseline_to_do");
	}

	/**
	 * Returns {ProjectPath, ScheduleDraft, StateInstance} in that order. Every caller casts by
	 * index, so the order must not change.
	 */
	private Object[] updateScheduleBaselineToDo_preprocessing(WebContext cont) throws ServerException
	{
		FormSetting<?> fs = new FormSetting<>(cont.getRequest());

		dispatchToDoContextVar(cont, fs);

		Object[] ret = new Object[3];
		ProjectPath pp = updateScheduleBaselineToDo_validateProj(cont);
		Object[] ret2 = updateScheduleBaselineToDo_validateScheduleDraft(cont, pp);

		ret[0] = pp;
		ret[1] = ret2[0];
		ret[2] = ret2[1];
		return ret;
	}

	/**
	 * pKey defaults to 0. A project that getProject does not return fails with
	 * InvalidParameterServerException before any ProjectPath is built.
	 */
	private ProjectPath updateScheduleBaselineToDo_validateProj(WebContext cont) throws ServerException
	{
		FormSetting<?> fs = new FormSetting<>(cont.getRequest());
		Company company = TMWMUtil.getCompany(cont);
		User	user	= TMWMUtil.getUser(cont);
		int pKey = fs.getInt("pKey", 0);
		Project proj = projectIF.getProject(company, pKey);
		if (proj == null)
			throw new InvalidParameterServerException("invalid pKey " + pKey);
		ProjectPath pp = null;
		try
		{
			// When this constructor throws AccessViolationServerException, the catch retries with
			// the extra true argument. The page can then still render, and the log records the
			// project and user keys.
			pp = new ProjectPath(company, user, proj);
		}
		catch(AccessViolationServerException ase)
		{
			LOG.info(String.format(" user was not contained in projTeam ; attach with BROWSE roles now "
					+ "!!PROJ[%d] USER[%d]", proj.getProjObjKey(), user.getUserKey()));
			pp = new ProjectPath(company, user, proj, true);
		}
		// Stored against both the context and the injected session, after either constructor path.
		ProjectPath.cacheProjectPath(cont, session, pp);
		return pp;
	}

	/**
	 * The draft is the project's current schedule draft, not one looked up by objKey. objKey is
	 * read only for the error text; a missing objKey with no current draft reports "invalid objKey
	 * -1".
	 */
	private Object[] updateScheduleBaselineToDo_validateScheduleDraft(WebContext cont, ProjectPath pp) throws ServerException
	{
		FormSetting<?> fs = new FormSetting<>(cont.getRequest());
		Company company = TMWMUtil.getCompany(cont);
		@SuppressWarnings("unused")
		User	user	= TMWMUtil.getUser(cont);
		
		int draftKey = fs.getInt("objKey", -1);
		ScheduleDraft sd = _taskIF.getCurrentScheduleDraft(company.getCompanyKey(), pp.getProject().getProjObjKey());
		if (sd == null)
			throw new InvalidParameterServerException("invalid objKey " + draftKey);
		// The state instance comes from the draft's own state key, not from any request parameter.
		StateInstance stateInstance = _taskFlowIF.loadStateInstance(company.getCompanyKey(), sd.getStateInstanceKey());

		return new Object[]{ sd, stateInstance };
	}

	/**
	 * Same sequence as the baseline preprocessing but through the progress variants; both must
	 * keep the same {ProjectPath, ScheduleDraft, StateInstance} order.
	 */
	private Object[] updateScheduleProgressToDo_preprocessing(WebContext cont) throws ServerException
	{
		FormSetting<?> fs = new FormSetting<>(cont.getRequest());

		dispatchToDoContextVar(cont, fs);

		Object[] ret = new Object[3];
		ProjectPath pp = updateScheduleProgressToDo_validateProj(cont);
		Object[] ret2 = updateScheduleProgressToDo_validateScheduleDraft(cont, pp);

		ret[0] = pp;
		ret[1] = ret2[0];
		ret[2] = ret2[1];
		return ret;
	}

	/**
	 * Resolves pKey and builds the ProjectPath with the same browse-role fallback as the baseline
	 * version.
	 */
	private ProjectPath updateScheduleProgressToDo_validateProj(WebContext cont) throws ServerException
	{
		FormSetting<?> fs = new FormSetting<>(cont.getRequest());
		Company company = TMWMUtil.getCompany(cont);
		User	user	= TMWMUtil.getUser(cont);
		int pKey = fs.getInt("pKey", 0);
		Project proj = projectIF.getProject(company, pKey);
		if (proj == null)
			throw new InvalidParameterServerException("invalid pKey " + pKey);
		
		ProjectPath pp = null;
		try
		{
			pp = new ProjectPath(company, user, proj);
		}
		catch(AccessViolationServerException ase)
		{
			LOG.info(String.format(" user was not contained in projTeam ; attach with BROWSE roles now "
					+ "!!PROJ[%d] USER[%d]", proj.getProjObjKey(), user.getUserKey()));
			pp = new ProjectPath(company, user, proj, true);
		}
		ProjectPath.cacheProjectPath(cont, session, pp);
		return pp;
	}

	/**
	 * Returns {ScheduleDraft, StateInstance} for the project's current draft; a null draft fails
	 * with the objKey in the message.
	 */
	private Object[] updateScheduleProgressToDo_validateScheduleDraft(WebContext cont, ProjectPath pp) throws ServerException
	{
		FormSetting<?> fs = new FormSetting<>(cont.getRequest());
		Company company = TMWMUtil.getCompany(cont);
		@SuppressWarnings("unused")
		User	user	= TMWMUtil.getUser(cont);
		
		int draftKey = fs.getInt("objKey", -1);
		ScheduleDraft sd = _taskIF.getCurrentScheduleDraft(company.getCompanyKey(), pp.getProject().getProjObjKey());
		if (sd == null)
			throw new InvalidParameterServerException("invalid objKey " + draftKey);
		StateInstance stateInstance = _taskFlowIF.loadStateInstance(company.getCompanyKey(), sd.getStateInstanceKey());

		return new Object[]{ sd, stateInstance };
	}

	/**
	 * Same as updateScheduleBaselineTodo except that it renders the update_schedule_progress_to_do
	 * template. doUpdateScheduleProgressTodo forwards here on validation failure.
	 */
	private void updateScheduleProgressTodo(WebContext cont) throws ServerException, SkipTemplateException
	{
		boolean isFailureValidation = cont.containsKey("ValidationMessages");

		FormSetting<?> fs = isFailureValidation ? TMWMUtil.getFormSetting(cont) : new FormSetting<>(cont.getRequest());
		Company company = TMWMUtil.getCompany(cont);
		User	user	= TMWMUtil.getUser(cont);
		Object[] resultObj = updateScheduleProgressToDo_preprocessing(cont);
		ProjectPath pp = (ProjectPath)resultObj[0];
		ScheduleDraft sd = (ScheduleDraft) resultObj[1];
		StateInstance stateInstance = (StateInstance) resultObj[2];
		Project proj = pp.getProject();
		ValidationException ve = new ValidationException();
		boolean isReadOnlyMode = !_taskFlowIF.validateToDoExecutable(fs, company, user, proj, (ScheduleDraft)resultObj[1], false, false, ve); // no throw exception to begin render !! render as readonly if any error was found (by judging whether hasError)
		if (ve.hasMessage())
			TMWMUtil.setValidationMessages(cont, ve.getMessages());
		
		ProcessInstance processInstance = _taskFlowIF.loadProcessInstance(company.getCompanyKey(),sd.getProcessInstanceKey());
		List<StateTransitionInstance> nStateTransitionInstances = _taskFlowIF.loadStateTransitionInstances(sd.getProcessInstanceKey(), sd.getStateInstanceKey());
		List<SCLog> scLogList  = _taskIF.loadSCLogByProcessInstance(sd.getProjObjKey(), sd.getProcessInstanceKey());
		
		cont.put("basicBiaList", this.projectIF.getBasicBiaList(proj));
		cont.put("basicBiaDetail", this.projectIF.getBasicBiaDetail(proj));
		cont.put("ViewProject", proj);
		cont.put("CurrentScheduleDraft", sd);
		cont.put("pInstanceKey", sd.getProcessInstanceKey());
		cont.put("sInstanceKey", sd.getStateInstanceKey());
		cont.put("sInstance" ,  stateInstance);
		cont.put("objKey", sd.getDraftKey());
		cont.put("transitions", nStateTransitionInstances);
		cont.put("CurrentScheduleDraftProcessInstance", processInstance);
		cont.put("CurrentScheduleDraftProcessInstanceLogList", scLogList);
		cont.put("isReadOnlyMode", isReadOnlyMode);
		cont.put("showToggleView", fs.getValue("showToggleView").equals("true") || isReadOnlyMode);
		cont.put("Printable", fs.containsKey("prt") ? true : false);
		TMWMUtil.setFormSetting(cont, fs);
		TMWMUtil.setDisplay(cont, null, "to_do", "update_schedule_progress_to_do");
	}

	/**
	 * Submit handler for the baseline step. It ends with one of three forwards: to to_do on cancel
	 * or success, or back to update_schedule_baseline_to_do with messages on validation failure.
	 */
	private void doUpdateScheduleBaselineTodo(WebContext cont) throws ServerException, SkipTemplateException
	{
		FormSetting<?> fs = new FormSetting<>(cont.getRequest());
		Company company = TMWMUtil.getCompany(cont);
		User	user	= TMWMUtil.getUser(cont);
		company.getResourceBundle();

		Object[] resultObj = updateScheduleBaselineToDo_preprocessing(cont);
		ProjectPath pp = (ProjectPath)resultObj[0];
		ScheduleDraft scheduleDraft = (ScheduleDraft) resultObj[1];
		StateInstance stateInstance = (StateInstance) resultObj[2];
		Project proj = pp.getProject();

		// A null collector is passed, so a non-executable step becomes an access violation here.
		// Because this runs before the cancel check, cancelling also requires permission.
		if (_taskFlowIF.validateToDoExecutable(fs, company, user, proj, scheduleDraft, false, false, null) == false)
			throw new AccessViolationServerException("user " + user.getUserKey() + " cannot update scheduleDraft " + proj.getProjObjKey());

		String cancel = fs.getValue("cancel");

		// Cancel skips the action entirely and returns to the to-do list.
		if (cancel.equals("Y")) {
			rm.forwardRequest(cont, "to_do");
			return;
		}

		int pInstanceKey = fs.getInt("pInstanceKey",0);
		@SuppressWarnings("unused")
		int sInstanceKey = fs.getInt("sInstanceKey",0);
		// 0 is the default and means no transition was chosen.
		int nStateInstanceKey = fs.getInt("state_instance_key", 0);

		try {
			ValidationException e = new ValidationException();

			// Builds its own ValidationException and marks the field so the repainted form
			// highlights it. Throwing it lands in the same catch as validation errors from the
			// service.
			if (nStateInstanceKey == 0)
			{
				e.addMessage("msg.validation.action_notSelected");
				fs.markLabel("state_instance_key");
				throw e;
			}

			_taskFlowIF.executeProcessAction(fs, company, user, proj, scheduleDraft, null, pInstanceKey, nStateInstanceKey);

		} catch (ValidationException ve) {

			// With ValidationMessages now set, the display handler reuses this FormSetting instead
			// of re-reading the request.
			TMWMUtil.setValidationMessages(cont, ve.getMessages());
			TMWMUtil.setFormSetting(cont, fs);
			rm.forwardRequest(cont, "update_schedule_baseline_to_do");
			return;
		}

		// The cached project is evicted before reloading, so getProject returns the state after
		// the action. The new ProjectPath uses only the three-argument constructor, without the
		// browse fallback, and replaces the cached one.
		this.projectIF.removeCachedProject(company.getCompanyKey(), pp.getProjObjKey());
		Project project = this.projectIF.getProject(company, proj.getProjObjKey());
		pp = new ProjectPath(company, user, project);
		ProjectPath.cacheProjectPath(cont, session, pp);
		rm.forwardRequest(cont, "to_do");
	}

	/**
	 * Progress counterpart of doUpdateScheduleBaselineTodo, with the same checks and order.
	 * Validation failures forward to update_schedule_progress_to_do.
	 */
	private void doUpdateScheduleProgressTodo(WebContext cont) throws ServerException, SkipTemplateException
	{
		FormSetting<?> fs = new FormSetting<>(cont.getRequest());
		Company company = TMWMUtil.getCompany(cont);
		User	user	= TMWMUtil.getUser(cont);
		company.getResourceBundle();

		Object[] resultObj = updateScheduleProgressToDo_preprocessing(cont);
		ProjectPath pp = (ProjectPath)resultObj[0];
		ScheduleDraft scheduleDraft = (ScheduleDraft) resultObj[1];
		StateInstance stateInstance = (StateInstance) resultObj[2];
		Project proj = pp.getProject();

		if (_taskFlowIF.validateToDoExecutable(fs, company, user, proj, scheduleDraft, false, false, null) == false)
			throw new AccessViolationServerException("user " + user.getUserKey() + " cannot update scheduleDraft " + proj.getProjObjKey());

		String cancel = fs.getValue("cancel");

		// Cancel returns to to_do after the permission check, as in the baseline handler.
		if (cancel.equals("Y")) {
			rm.forwardRequest(cont, "to_do");
			return;
		}
		
		fs.getValue("process_reply","").trim();
		int pInstanceKey = fs.getInt("pInstanceKey",0);
		@SuppressWarnings("unused")
		int sInstanceKey = fs.getInt("sInstanceKey",0);
		int nStateInstanceKey = fs.getInt("state_instance_key", 0);

		try {
			ValidationException e = new ValidationException();

			// A missing transition is reported as action_notSelected against state_instance_key
			// before any action runs.
			if (nStateInstanceKey == 0)
			{
				e.addMessage("msg.validation.action_notSelected");
				fs.markLabel("state_instance_key");
				throw e;
			}

			_taskFlowIF.executeProcessAction(fs, company, user, proj, scheduleDraft, null, pInstanceKey, nStateInstanceKey);

		} catch (ValidationException ve) {

			TMWMUtil.setValidationMessages(cont, ve.getMessages());
			TMWMUtil.setFormSetting(cont, fs);
			rm.forwardRequest(cont, "update_schedule_progress_to_do");
			return;
		}

		// Evict, reload, rebuild and recache the project so the to-do list reflects the executed
		// action.
		this.projectIF.removeCachedProject(company.getCompanyKey(), pp.getProjObjKey());
		Project project = this.projectIF.getProject(company, proj.getProjObjKey());
		pp = new ProjectPath(company, user, project);
		ProjectPath.cacheProjectPath(cont, session, pp);
		rm.forwardRequest(cont, "to_do");
	}
}
