/*
 * Serves the workflow "to-do" pages for projects and schedule drafts, and the admin form for
 * copying a process. Each handler builds a FormSetting from the request and takes the company and
 * user from the WebContext. It then resolves and caches a ProjectPath, checks through TaskFlowIF
 * that the user may act, fills the context with template variables and picks the template with
 * TMWMUtil.setDisplay. The project update flow needs a set order of calls: updateProjectTodo
 * stores its ProjectPath in the VirtualSession, and doUpdateProjectTodo refuses to run unless that
 * stored path matches the submitted objKey. The to-do list's filter parameters are carried through
 * these pages into the context and into the link back to the list.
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
import com.fenmetia.tm.data.Doc;
import com.fenmetia.tm.data.ProcessCategory;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.ProjectBase;
import com.fenmetia.tm.data.SCLog;
import com.fenmetia.tm.data.ScheduleDraft;
import com.fenmetia.tm.data.StateInstance;
import com.fenmetia.tm.data.StateTransitionInstance;
import com.fenmetia.tm.data.TaskBase;
import com.fenmetia.tm.data.TopicBase;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.server.ProjectIF;
import com.fenmetia.tm.server.ProjectPath;
import com.fenmetia.tm.server.TaskFlowIF;
import com.fenmetia.tm.server.TaskIF;
import com.fenmetia.tm.server.UserIF;
import com.fenmetia.tm.servlet.TMWMUtil;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Controller;
import org.webmacro.servlet.WebContext;

@Controller
public class TaskFlowWIF{

    private Logger LOG = LoggerFactory.getLogger(this.getClass());
    /**
     * Per-user session store used to cache the ProjectPath and to hand the edited project from
     * updateProjectTodo to doUpdateProjectTodo under the key "ProjectPathOfProjectToDo".
     */
    @Autowired private VirtualSession session;
    /**
     * Dispatcher qualified as "ASP" that forwards to the "to_do" list or back to
     * "update_schedule_to_do" without a redirect.
     */
    @Autowired @Qualifier("ASP") private RequestDispatchManager rm;
 
    @Autowired private ProjectIF projectIF = null;
    @Autowired private TaskFlowIF _taskFlowIF = null;
    @Autowired private UserIF userIF = null;
    @Autowired private TaskIF _taskIF = null;
 
 
    /**
     * Gathers the process, process-instance, state and state-instance keys from the target object,
     * chosen by targetType. It passes them to TaskFlowIF.getProcessDetermineParameters, which
     * fills two maps used as output parameters. Any targetType other than 1, 2, 3 or 6 leaves all
     * four keys at 0.
     */
    private void putProcessDetermineParameters(Company company, Object target, int targetType, WebContext cont, FormSetting fs) throws ServerException {
        int processInstanceKey = 0;
        int stateInstanceKey = 0;
        int processKey = 0;
        int stateKey = 0;
        // targetType: 1 = project, 2 = topic, 3 = task, 6 = doc
        switch (targetType) {
            case 1:
                ProjectBase projBase = null;
                try { projBase = (ProjectBase)target; } catch (Exception e) { e.printStackTrace(); }
                if (projBase != null) {
                    processInstanceKey = projBase.getProcessInstanceKey();
                    stateInstanceKey = projBase.getStateInstanceKey();
                    processKey = projBase.getProcessKey();
                    // Projects pass -1 as the state key, while topics, tasks and docs pass the
                    // state key stored on the object.
                    stateKey = -1;
                }
                break;
            case 2:
                TopicBase topicBase = null;
                try { topicBase = (TopicBase)target; } catch (Exception e) { e.printStackTrace(); }
                if (topicBase != null) {
                    processInstanceKey = topicBase.getProcessInstanceKey();
                    stateInstanceKey = topicBase.getStateInstanceKey();
                    processKey = topicBase.getProcessKey();
                    stateKey = topicBase.getStateKey();
                }
                break;
            case 3:
                TaskBase taskBase = null;
                try { taskBase = (TaskBase)target; } catch (Exception e) { e.printStackTrace(); }
                if (taskBase != null) {
                    processInstanceKey = taskBase.getProcessInstanceKey();
                    stateInstanceKey = taskBase.getStateInstanceKey();
                    processKey = taskBase.getProcessKey();
                    stateKey = taskBase.getStateKey();
                }
                break;
            case 6:
                Doc doc = null;
                try { doc = (Doc)target; } catch (Exception e) { e.printStackTrace(); }
                if (doc != null) {
                    processInstanceKey = doc.getProcessInstanceKey();
                    stateInstanceKey = doc.getStateInstanceKey();
                    processKey = doc.getProcessKey();
                    stateKey = doc.getStateKey();
                }
                break;
        }

        HashMap<String,Object> contMap = new HashMap<String,Object>();
        HashMap<String,String> fsMap = new HashMap<String,String>();
        _taskFlowIF.getProcessDetermineParameters(company, processKey, processInstanceKey, stateKey, stateInstanceKey, contMap, fsMap);

        // Either destination may be null; that half of the output is then dropped while the other
        // half is still copied.
        if (cont!=null)
            cont.putAll(contMap);
        if (fs!=null) {
            for(Iterator<String> i=fsMap.keySet().iterator();i.hasNext();) {
                String key = i.next();
                fs.putString(key, fsMap.get(key));
            }
        }
    }
 
 
 
    /**
     * Read-only view of a project's current workflow state. The project comes from objKey, and the
     * user must be in charge of it even when attached with browse roles. On success the method
     * caches the project path and loads the StateInstance for the project's current state.
     */
    private void viewProjectTodo(WebContext cont) throws ServerException, SkipTemplateException
    {
        FormSetting fs = new FormSetting(cont.getRequest());
        dispatchToDoContextVar(cont, fs);
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);

        Project project = null;
        // A missing or zero objKey skips the lookup, so project stays null and the request fails
        // as an invalid parameter.
        int pkey = fs.getInt("objKey", 0);
        if(pkey != 0)
            project = projectIF.getProject(company, pkey);
        if(project == null)
            throw new InvalidParameterServerException("invalid project of ToDo " + fs.getValue("objKey"));

        ProjectBase pbase = project.getProjBase();
        
        ProjectPath pp = null;
        try {
            pp = new ProjectPath(company, user, project);
        } catch (AccessViolationServerException ase) {
            LOG.info(String.format(" user was not contained in projTeam ; attach with BROWSE roles now !!PROJ[%d] USER[%d]", pbase.getProjObjKey(), user.getUserKey()));
            // Fallback used when the regular constructor rejects a user who is not on the project
            // team; the fourth argument attaches browse roles so the page can still be built.
            pp = new ProjectPath(company, user, project , true);
        }
        
        // This check runs after the browse fallback, so a user outside the team still needs to be
        // in charge of the project object to see its to-do.
        if(!_taskFlowIF.isInChargeOfTheObject(project, user, project.getProjBase(), false)) 
        	throw new AccessViolationServerException("user " + user.getUserKey()+ " cannot view this projectToDo , projKey" + pbase.getProjObjKey());
        
        // Caching happens only once the in-charge check has passed.
        ProjectPath.cacheProjectPath(cont, session, pp);
                
        int sInstanceKey = pbase.getStateInstanceKey();
        StateInstance sInstance = _taskFlowIF.loadStateInstance(company.getCompanyKey(), sInstanceKey);
        
        cont.put("ViewProject", pp.getProject());
        cont.put("sInstance", sInstance);
        cont.put("objKey", fs.getValue("objKey"));

        TMWMUtil.setFormSetting(cont, fs);
        TMWMUtil.setDisplay(cont, null, "to_do", "view_project_to_do");
    }
 
    /**
     * Builds the edit page for a project's workflow step, listing the transitions available from
     * the current state instance. A user who may not execute the step gets the same page in
     * read-only mode rather than an error. The resolved path is stored in the session for the
     * following submit.
     */
    private void updateProjectTodo(WebContext cont) throws ServerException, SkipTemplateException
    {
        FormSetting fs = new FormSetting(cont.getRequest());
        dispatchToDoContextVar(cont, fs);
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);

        Project proj = projectIF.getProject(company, fs.getInt("objKey", 0));
        if(proj == null)
            throw new InvalidParameterServerException("invalid project of ToDo " + fs.getValue("objKey"));

        ProjectBase projBase = proj.getProjBase();
        ValidationException ve = new ValidationException();
        
        ProjectPath pp = null;
        String menuTag = null;
        
        // A negative proj_obj_key marks an entry from the to-do list and uses browse roles. An
        // absent value defaults to 0 and takes the project-view branch. Example: proj_obj_key=-1
        // gives menuTag "to_do", while proj_obj_key=42 gives "p_view_proj".
        if(fs.getInt("proj_obj_key", 0) <0 ){
	        pp = new ProjectPath(company, user, proj , true);
	        ProjectPath.cacheProjectPath(cont, session, pp);
	        menuTag = "to_do";
        }else {
        	pp = new ProjectPath(company, user, proj );
	        ProjectPath.cacheProjectPath(cont, session, pp);
	        menuTag = "p_view_proj";
        }
        
        // Only the to-do entry requires the user to be in charge; the project-view entry relies on
        // validateToDoExecutable alone.
        if("to_do".equals(menuTag) && !_taskFlowIF.isInChargeOfTheObject(proj, user, projBase, false))
            throw new AccessViolationServerException("user " + user.getUserKey()+ " cannot view this projectToDo , projKey" + projBase.getProjObjKey());
        // The sixth argument is true only on the project-view path when the project has no state
        // instance (key 0). Problems are collected in ve instead of thrown, and a false result
        // turns on read-only mode.
        boolean isReadOnlyMode = !_taskFlowIF.validateToDoExecutable(
                fs, company, user, proj, projBase, (menuTag != "to_do" && projBase.getStateInstanceKey() == 0), false, ve);
        
        if(ve.hasMessage())
            TMWMUtil.setValidationMessages(cont, ve.getMessages());

        int pInstanceKey = projBase.getProcessInstanceKey();
        int sInstanceKey = projBase.getStateInstanceKey();
        List<StateTransitionInstance> nStateTransitionInstances = 
                _taskFlowIF.loadStateTransitionInstances(pInstanceKey, sInstanceKey);
        StateInstance sInstance = _taskFlowIF.loadStateInstance(company.getCompanyKey(), sInstanceKey);

        User createdByUser = userIF.getUserByUserKey(company, projBase.getCreatedBy());
        cont.put("createdByUser", createdByUser);
        getPreviousProcessState(company, cont, proj.getProjObjKey(), projBase.getProcessInstanceKey());
        
        // -1 means no original owner was passed, and the template then receives null.
        int originOwnerKey = fs.getInt("originTodoOwnerKey", -1);
        cont.put("originOwner", (originOwnerKey != -1)?userIF.getUserByUserKey(company, originOwnerKey):null);
        
        cont.put("ViewProject", pp.getProject());
        cont.put("pInstanceKey", pInstanceKey);
        cont.put("sInstanceKey", sInstanceKey);
        cont.put("sInstance", sInstance);
        cont.put("objKey", fs.getValue("objKey"));
        cont.put("transitions", nStateTransitionInstances);
        cont.put("isReadOnlyMode", isReadOnlyMode);
        // The toggle view is shown when the request asks for it, and is always shown in read-only
        // mode.
        cont.put("showToggleView", fs.getValue("showToggleView").equals("true") || isReadOnlyMode);
        cont.put("Printable", fs.containsKey("prt"));
        
        // doUpdateProjectTodo reads this entry back and checks its project key against the
        // submitted objKey.
        session.setAttribute(cont, company.getDomainId(), "ProjectPathOfProjectToDo", pp);
        
        TMWMUtil.setFormSetting(cont, fs);
        TMWMUtil.setDisplay(cont, null, "to_do", "update_project_to_do");
    }
 
    /**
     * Handles the submit of the project edit page. It executes the chosen state transition, then
     * drops the cached project and shows a done page whose continue button returns to the filtered
     * to-do list.
     */
    private void doUpdateProjectTodo(WebContext cont) throws ServerException, SkipTemplateException
    {
        FormSetting fs = new FormSetting(cont.getRequest());
        dispatchToDoContextVar(cont, fs);
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        company.getResourceBundle();

        // Without notification (the default "N"), the recipient fields are blanked before they
        // reach executeProcessAction.
        String notify = fs.getValue("notification_flag", "N");
        if(notify.equals("N")) {
            fs.put("extra_email_list", "");
            fs.put("mail_to", "");
            fs.put("checkStateInstanceIsN", "N");
        }
        
        if (fs.containsKey("tab"))
            cont.put("tab", fs.getValue("tab"));
         if (fs.containsKey("status"))
             cont.put("status", fs.getValue("status"));
        
        ProjectPath tempPp = (ProjectPath) session.getAttribute(cont, company.getDomainId(), "ProjectPathOfProjectToDo");
        // The submit must target the project shown by the last updateProjectTodo in this session.
        // A missing entry or a different objKey is rejected.
        if(tempPp == null || tempPp.getProjObjKey() != fs.getInt("objKey", 0))
            throw new InvalidParameterServerException("invalid project of ToDo " + fs.getValue("objKey"));
        Project proj = tempPp.getProject();
        ProjectBase projBase = proj.getProjBase();
        
        String menuTag = null;

        if(fs.getInt("proj_obj_key", 0) <0 )
        {
        	menuTag = "to_do";
        }else {
        	menuTag = "p_view_proj";
        }
        		
     	// Passing null instead of a ValidationException makes a refused permission end the request
     	// with AccessViolationServerException, unlike the read-only display on the edit page.
     	if(!_taskFlowIF.validateToDoExecutable(fs, company, user, proj, projBase, (menuTag != "to_do" && projBase.getStateInstanceKey() == 0), false, null)) {
            throw new AccessViolationServerException("user " + user.getUserKey() 
            	+ " cannot update project task " + tempPp.getProjObjKey());
        }
        
        ValidationException ve = new ValidationException();
        String cancel = fs.getValue("cancel");

        int pInstanceKey = fs.getInt("pInstanceKey", 0);
        int sInstanceKey = fs.getInt("sInstanceKey", 0);
        int nStateInstanceKey = fs.getInt("state_instance_key", 0);

        // Cancel is honoured only after the permission check and forwards straight to the to-do
        // list without executing anything.
        if(cancel.equals("Y")) {
            rm.forwardRequest(cont, "to_do");
            return;
        }
        
        try {
            // Moves the process instance to the state instance the user picked. A
            // ValidationException re-renders the edit page with its messages instead of the done
            // page.
            _taskFlowIF.executeProcessAction(fs, company, user, proj, projBase, null, pInstanceKey, nStateInstanceKey);
        } catch (ValidationException vee) {
            TMWMUtil.setValidationMessages(cont, vee.getMessages());
            TMWMUtil.setFormSetting(cont, fs);
            updateProjectTodo(cont);
            return;
        }
 
        // The cached project is evicted so the next load reflects the new state.
        projectIF.removeCachedProject(company.getCompanyKey(), proj.getProjObjKey());
        
        TMWMUtil.setDoneMessage(cont, "msg.done.update_general");
        // The continue link carries the list filters encoded by dispatchToDoContextVarByGetParam,
        // and is plain "to_do?" when none were present.
        TMWMUtil.setDoneButton(cont, 1, "button.continue","to_do?" + dispatchToDoContextVarByGetParam(fs), "", "");
        TMWMUtil.setDisplay(cont, null, "to_do", null);
    }
    
    private void updateScheduleTodo(WebContext cont) throws ServerException, SkipTemplateException
    {
        // The context holds ValidationMessages when doUpdateScheduleTodo forwards back after a
        // failed submit. In that case the FormSetting saved there is reused so the user's input
        // survives.
        boolean isFailureValidation = cont.containsKey("ValidationMessages");
        FormSetting fs = (isFailureValidation) ? TMWMUtil.getFormSetting(cont) : new FormSetting(cont.getRequest());
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);

        Object[] resultObj = updateScheduleToDo_preprocessing(cont);
        ProjectPath pp = (ProjectPath) resultObj[0];
        ScheduleDraft sd = (ScheduleDraft) resultObj[1];
        StateInstance stateInstance = (StateInstance) resultObj[2];
        Project proj = pp.getProject();
        ValidationException ve = new ValidationException();
        // As on the project page, a refused permission gives read-only mode, with the reasons
        // collected in ve.
        boolean isReadOnlyMode = !_taskFlowIF.validateToDoExecutable(fs, company, user, proj, sd, false, false, ve);
        if(ve.hasMessage())
            TMWMUtil.setValidationMessages(cont, ve.getMessages());

        List<StateTransitionInstance> nStateTransitionInstances = 
                _taskFlowIF.loadStateTransitionInstances(sd.getProcessInstanceKey(), sd.getStateInstanceKey());
        // Loads the SC logs of this draft's process instance within the project for display.
        List<SCLog> scLogList = _taskIF.loadSCLogByProcessInstance(pp.getProjObjKey(), sd.getProcessInstanceKey());
     
        cont.put("project", proj);
        cont.put("scheduleDraft", sd);
        cont.put("pInstanceKey", sd.getProcessInstanceKey());
        cont.put("sInstanceKey", sd.getStateInstanceKey());
        cont.put("sInstance", stateInstance);
        cont.put("objKey", sd.getDraftKey());
        cont.put("transitions", nStateTransitionInstances);
        cont.put("scLogList", scLogList);
        cont.put("isReadOnlyMode", isReadOnlyMode);
        cont.put("showToggleView", fs.getValue("showToggleView").equals("true") || isReadOnlyMode);
        cont.put("Printable", fs.containsKey("prt"));

        TMWMUtil.setFormSetting(cont, fs);
        TMWMUtil.setDisplay(cont, null, "to_do", "update_schedule_to_do");
    }

	/**
	 * Handles the submit of the schedule draft page. It revalidates the project and the draft,
	 * requires execute permission, then runs the selected transition and forwards to the to-do
	 * list.
	 */
	private void doUpdateScheduleTodo(WebContext cont) throws ServerException, SkipTemplateException
    {
        FormSetting fs = new FormSetting(cont.getRequest());
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        company.getResourceBundle();
        
        Object[] resultObj = updateScheduleToDo_preprocessing(cont);
        ProjectPath pp = (ProjectPath) resultObj[0];
        ScheduleDraft scheduleDraft = (ScheduleDraft) resultObj[1];
        StateInstance stateInstance = (StateInstance) resultObj[2];
        Project proj = pp.getProject();
        
        if(!_taskFlowIF.validateToDoExecutable(fs, company, user, proj, scheduleDraft, false, false, null))
            throw new AccessViolationServerException("user " + user.getUserKey() + " cannot update scheduleDraft " + proj.getProjObjKey());

        String cancel = fs.getValue("cancel");
        if(cancel.equals("Y")) {
            rm.forwardRequest(cont, "to_do");
            return;
        }

        int pInstanceKey = fs.getInt("pInstanceKey", 0);
        int sInstanceKey = fs.getInt("sInstanceKey", 0);
        int nStateInstanceKey = fs.getInt("state_instance_key", 0);
        
        try {
            ValidationException e = new ValidationException();
            // A state_instance_key of 0 means no action was chosen. The validation error is thrown
            // into the catch below, so it takes the same path back to the form as errors from
            // executeProcessAction.
            if(nStateInstanceKey == 0) {
                e.addMessage("msg.validation.action_notSelected");
                fs.markLabel("state_instance_key");
                throw e;
            }

            _taskFlowIF.executeProcessAction(fs, company, user, proj, scheduleDraft, null, pInstanceKey, nStateInstanceKey);
        } catch (ValidationException vee) {
            TMWMUtil.setValidationMessages(cont, vee.getMessages());
            TMWMUtil.setFormSetting(cont, fs);
            // Forwarding with the messages and FormSetting in the context makes updateScheduleTodo
            // redisplay the user's input.
            rm.forwardRequest(cont, "update_schedule_to_do");
            return;
        }
 
        rm.forwardRequest(cont, "to_do");
    }
    

    // Returns {ProjectPath, ScheduleDraft, StateInstance}
    private Object[] updateScheduleToDo_preprocessing(WebContext cont) throws ServerException
    {
        // Steps run in order: the filter variables go into the context, then the project is
        // resolved, then the draft is looked up under that project's key.
        FormSetting fs = new FormSetting(cont.getRequest());
        dispatchToDoContextVar(cont, fs);
        Object[] ret = new Object[3];
        ProjectPath pp = updateScheduleToDo_validateProj(cont);
        Object[] ret2 = updateScheduleToDo_validateScheduleDraft(cont, pp);
        ret[0] = pp;
        ret[1] = ret2[0];
        ret[2] = ret2[1];
        return ret;
    }

    /**
     * Resolves the project named by pKey (not objKey), using the browse-role fallback for users
     * outside the team, and caches the resulting path. A missing pKey defaults to 0; when no
     * project is found, the request fails as an invalid parameter.
     */
    private ProjectPath updateScheduleToDo_validateProj(WebContext cont) throws ServerException
    {
        FormSetting fs = new FormSetting(cont.getRequest());
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);

        int pKey = fs.getInt("pKey", 0);
        Project proj = projectIF.getProject(company, pKey);
        if(proj == null)
            throw new InvalidParameterServerException("invalid pKey " + pKey);
        
        ProjectPath pp = null;
        try {
        	pp = new ProjectPath(company, user, proj);
        } catch (AccessViolationServerException ase) {
        	LOG.info(String.format(" user was not contained in projTeam ; attach with BROWSE roles now !!PROJ[%d] USER[%d]", proj.getProjObjKey(), user.getUserKey()));
        	pp = new ProjectPath(company, user, proj, true);
        }
        ProjectPath.cacheProjectPath(cont, session, pp);
        return pp;
    }

    // Returns {ScheduleDraft, StateInstance}
    private Object[] updateScheduleToDo_validateScheduleDraft(WebContext cont, ProjectPath pp) throws ServerException
    {
        // Looks up the draft by objKey within the given project and rejects it unless it is being
        // verified. It then loads the StateInstance for the draft's current state.
        FormSetting fs = new FormSetting(cont.getRequest());
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
 
        // -1 is the default when objKey is absent; when the lookup returns null, the request fails
        // as an invalid parameter.
        int draftKey = fs.getInt("objKey", -1);
        ScheduleDraft sd = _taskIF.getScheduleDraft(company.getCompanyKey(), pp.getProjObjKey(), draftKey, false);
        if(sd == null)
            throw new InvalidParameterServerException("invalid objKey " + draftKey);
        if(!sd.beingVerified())
            throw new InvalidParameterServerException("ScheduleDraft(draftKey= " + draftKey+ ") is not beingVerified()");
        
        StateInstance stateInstance = _taskFlowIF.loadStateInstance(company.getCompanyKey(), sd.getStateInstanceKey());
        return new Object[] {sd, stateInstance};
    }

 

	/**
	 * Filter and navigation parameters of the to-do list that are passed along between its pages.
	 */
	public static String[] toDoContextVarNames = {"tab", "status", "show_task", "show_to_do", "proj_obj_key", "toDoTypeCond", "projNameCond", "ownerCond", "deadlineCond"};
    /**
     * Builds a query string from the listed parameters present in fs, in array order, joined by
     * "&" with UTF-8 URL-encoded values. Example: tab=2 and projNameCond="a b" give
     * "tab=2&projNameCond=a+b". An empty string is returned when none are present.
     */
    public static String dispatchToDoContextVarByGetParam(FormSetting fs)
    {
        StringBuilder ret = new StringBuilder();
        for(String varName: toDoContextVarNames)
             if(fs.containsKey(varName))
                ret.append((ret.length() == 0)?"":"&").append(varName).append("=").append(URLEncoder.encode(fs.getValue(varName), StandardCharsets.UTF_8));
        
        
        return ret.toString();
    }
 
    /**
     * Copies each listed parameter present in fs into the context unchanged. It always sets
     * isProcessToDo to "Y", even when no parameter is present.
     */
    public static void dispatchToDoContextVar(WebContext cont, FormSetting fs)
    {
        for(String varName: toDoContextVarNames)
             if(fs.containsKey(varName))
                cont.put(varName, fs.getValue(varName));
        cont.put("isProcessToDo", "Y");
    }
 

	/**
	 * Prepares the admin form for copying a process. It does not copy anything itself; it only
	 * loads the process and the company's process categories for the template.
	 */
	private void copyProcess(WebContext cont) throws ServerException {
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        FormSetting<?> fs = new FormSetting(cont.getRequest());
        // The default -1 means processKey was not supplied, and the request is rejected before any
        // loading.
        int processKey = fs.getInt("processKey", -1);
        if(processKey == -1)
            throw new InvalidParameterServerException("invalid processKey , FS: "+ fs.getMap());
            
        // Only admins or holders of the "workflow_admin" role may open the copy form.
        if (!user.isAdmin() && !user.hasRole("workflow_admin"))
            throw new AccessViolationServerException("This user can't copy process"
                + " , userKey/userId " + user.getUserKey()+"/"+user.getUserID());

        com.fenmetia.tm.data.Process process = _taskFlowIF.loadProcess(company.getCompanyKey(), processKey);
        List<ProcessCategory> categories = _taskFlowIF.loadCompanyProcessCategories(company, false, false);
        cont.put("process", process);
        cont.put("categories", categories);
        TMWMUtil.setFormSetting(cont, fs);
        TMWMUtil.setDisplay(cont, null, "admin", "process_copy_process");
    }
 
}
