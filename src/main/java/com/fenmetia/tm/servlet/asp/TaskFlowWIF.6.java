package com.fenmetia.tm.servlet.asp;
import com.fenmetia.framework.common.InvalidParameterServerException;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.servlet.RequestDispatchManager;
import com.fenmetia.framework.servlet.SkipTemplateException;
import com.fenmetia.framework.servlet.VirtualSession;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Doc;
import com.fenmetia.tm.data.DocConfidentiality;
import com.fenmetia.tm.data.KnowledgeRoot;
import com.fenmetia.tm.data.ProcessCounterSign;
import com.fenmetia.tm.data.ProcessInstance;
import com.fenmetia.tm.data.ProjProcess;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.StateInstance;
import com.fenmetia.tm.data.Task;
import com.fenmetia.tm.data.TaskBase;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.server.DocIF;
import com.fenmetia.tm.server.DocSecurityIF;
import com.fenmetia.tm.server.KnowledgeIF;
import com.fenmetia.tm.server.NotifierIF;
import com.fenmetia.tm.server.ProjectIF;
import com.fenmetia.tm.server.ProjectPath;
import com.fenmetia.tm.server.TaskFlowIF;
import com.fenmetia.tm.server.TaskIF;
import com.fenmetia.tm.server.UserIF;
import com.fenmetia.tm.servlet.TMWMUtil;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Controller;
import org.webmacro.servlet.WebContext;

/**
 * Spring controller for the ASP task-flow to-do pages. It handles direct updates of project notes
 * and codocs and the detailed view of a task to-do.
 */
@Controller
public class TaskFlowWIF {
	private Logger LOG = LoggerFactory.getLogger(getClass());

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
	private TaskIF _taskIF = null;
	@Autowired
	private DocIF docIF = null;
	@Autowired
	private NotifierIF notifierIF = null;
	@Autowired
	private DocSecurityIF docSecurityIF;
	@Autowired
	private KnowledgeIF knowledgeIF;

	private void doDirectUpdateNotes(WebContext cont) throws ServerException,
			SkipTemplateException {
		FormSetting fs = new FormSetting(cont.getRequest());
		// The to-do context values are copied before the cancel check, so they are present on both
		// the cancel forward and the normal path.
		dispatchToDoContextVar(cont, fs);

		// Cancel forwards to the display page before anything is looked up or updated.
		if (isCancel(cont)) {
			rm.forwardRequest(cont, "display");
			return;
		}

		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);

		Doc doc = computeDoc(company, fs, 0);
		Project project = projectIF.getProject(company, doc.getRootObjKey());
		cont.put("Project", project);
		try {
			_taskFlowIF.directUpdateProjNotes(project, user, company, doc,
					fs);
			String notify = fs.getValue("notification_flag", "N");
			if (notify.equals("Y")) {
				// A failed email is only logged, so the update already stored stands and the done
				// page still shows. The exception itself is not logged.
				try {
					String emailTo = fs.getValue("mail_to", "");
        			String extraEmailTo = fs.getValue("extra_email_list", "");
        			String hiddenExtraEmailTo = fs.getValue("hidden_extra_email_list", "");
					String emailSubject = fs.getValue("subject", "");
					String emailContents = fs.getValue("email_contents", "");
					// The doc is reloaded after the update so the email carries the stored state
					// rather than the submitted one.
					Doc newDoc = docIF.getDoc(company,doc.getDocObjKey());
	    			notifierIF.emailDocThree(company, user, project, newDoc, emailTo, emailSubject, emailContents,
    						extraEmailTo, 3, hiddenExtraEmailTo,TMWMUtil.getLanguage(cont));
				} catch (Exception e) {
					LOG.warn("fail to send email notification for notes update");
				}
			}

			String menuTag = getMenuCache(cont);
			TMWMUtil.setDoneMessage(cont, "wm.msg.update_todo_success");
			TMWMUtil.setDoneButton(cont, 1,
					"button.continue", menuTag + "?"
							+ dispatchToDoContextVarByGetParam(fs), null, null);
			TMWMUtil.setDisplay(cont, null, menuTag, null);
		} catch (ValidationException ve) {
			TMWMUtil.setValidationMessages(cont, ve.getMessages());
			cont.put("Doc", doc);
			docIF.putDocAuthenticationParameters(project, cont, fs,
					null, false);
			KnowledgeRoot kr = knowledgeIF
					.getKnowledgeRoot(company);
			cont.put("treeRoot", kr);
			putProcessDetermineParameters(company, doc, 6, cont, null);
			TMWMUtil.setFormSetting(cont, fs);

			String showMenu = getMenuCache(cont);
			TMWMUtil.setDisplay(cont, null, showMenu, "pd_direct_upd_notes");
		}
	}

	private void directUpdateCodoc(WebContext cont) throws ServerException,
			SkipTemplateException {
		FormSetting fs = new FormSetting(cont.getRequest());
		dispatchToDoContextVar(cont, fs);

		if (isCancel(cont)) {
			rm.forwardRequest(cont, "display");
			return;
		}
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);

		Doc doc = computeCodoc(company, fs, 5, 6);
		Project project = projectIF.getProject(company, doc.getRootObjKey());
		cont.put("Project", project);
		ValidationException ve = new ValidationException();
		boolean bFolderPermission = true;
		Doc folder = null;

		cont.put("uda_set",fs.getValue("uda_set"));
		cont.put("objKey",fs.getValue("objKey"));
		if (doc.getDocType() == 6) {
			// A type 6 doc keeps its parent codoc key as decimal text in the app short data, and
			// its folder is taken from that parent. Text that is not a number throws
			// NumberFormatException here.
			int nCodocKey = Integer.parseInt(doc.getAppShortData());
			folder = docIF.getFolder(company, docIF.getDoc(
					company, nCodocKey));
		}else{
			folder = docIF.getFolder(company, doc);
		}
		// Version checks and version options apply only to docs that are not type 6. Their errors
		// are collected in ve rather than thrown, so the form still renders.
		if (doc.getDocType() != 6) {
			docIF.validateCurrentDocVersion(company, user, project, fs,
					ve, doc);
			docIF.putDocVersionOptions(cont, project, doc
					.getKnowledgeTypes(), doc.getCurrVersion(), doc
					.getPrevVersion());
		}
		doc.toFormSetting(fs);

		cont.put("Doc", doc);
		KnowledgeRoot kr = knowledgeIF.getKnowledgeRoot(company);
		cont.put("treeRoot", kr);
		docIF.putDocAuthenticationParameters(project, cont, fs,
				doc, false);
		putProcessDetermineParameters(company, doc, 6, cont, fs);
		if (ve.hasMessage()) {
			TMWMUtil.setValidationMessages(cont, ve.getMessages());
		}
		TMWMUtil.setFormSetting(cont, fs);
		String showMenu = getMenuCache(cont);
		TMWMUtil.setDisplay(cont, null, showMenu, "pd_direct_upd_codoc");
	}

	private void doDirectUpdateCodoc(WebContext cont) throws ServerException,
	SkipTemplateException {
		FormSetting fs = new FormSetting(cont.getRequest());
		dispatchToDoContextVar(cont, fs);

		if (isCancel(cont)) {
			rm.forwardRequest(cont, "display");
			return;
		}

		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		fs.getValue("is_required_flag").equals("Y");

		Doc doc = computeCodoc(company, fs, 5, 6);
		Project project = projectIF.getProject(company, doc.getRootObjKey());
		cont.put("Project", project);
		try {
			// Type 6 docs are updated as sub codocs and type 5 as project codocs. Any other type
			// updates nothing but still reaches the notification and done message.
			if(doc.getDocType() == 6){
				docIF.updateSubCodoc(user, company, doc, fs);
			}else if (doc.getDocType() == 5) {
				_taskFlowIF.directUpdateProjCodoc(project, user, company,
						"", doc, fs);
			}

			String notify = fs.getValue("notification_flag", "N");

			if (notify.equals("Y")) {
				try {
					String emailTo = fs.getValue("mail_to", "");
					String extraEmailTo = fs.getValue("extra_email_list", "");
					String hiddenExtraEmailTo= fs.getValue("hidden_extra_email_list", "");
					String emailSubject = fs.getValue("subject", "");
					String emailContents = fs.getValue("email_contents", "");
					Doc newDoc = docIF.getDoc(company,doc.getDocObjKey());
					notifierIF.emailDocThree(company,user, project,newDoc, emailTo,emailSubject,emailContents, extraEmailTo,3, hiddenExtraEmailTo,TMWMUtil.getLanguage(cont));
				} catch (Exception e) {
					LOG.warn("fail to send email notification for notes update");
				}
			}

			putProcessDetermineParameters(company, doc, 6, cont, fs);

			String showMenu = getMenuCache(cont);
			TMWMUtil.setDisplay(cont, null, showMenu, "pd_direct_upd_codoc");
			String menuTag = getMenuCache(cont);
			TMWMUtil.setDoneMessage(cont, "wm.msg.update_todo_success");
			TMWMUtil.setDoneButton(cont, 1,
					"button.continue", menuTag + "?"
					+ dispatchToDoContextVarByGetParam(fs), null, null);
		} catch (ValidationException ve) {
			TMWMUtil.setValidationMessages(cont, ve.getMessages());
			// On validation failure the sub codocs are reloaded so the form lists them again
			// beside the submitted values.
			List subCodocs = docIF.loadSubCodocs(company, doc, user,
					false, false, false, project.getProjBase()
					.isDocHolder());
			cont.put("SubDocs", subCodocs);
			cont.put("Doc", doc);
			docIF.putDocAuthenticationParameters(project, cont, fs, null, false);
			KnowledgeRoot kr = knowledgeIF.getKnowledgeRoot(company);
			cont.put("treeRoot", kr);
			putProcessDetermineParameters(company, doc, 6, cont, null);
			TMWMUtil.setFormSetting(cont, fs);

			String showMenu = getMenuCache(cont);
			TMWMUtil.setDisplay(cont, null, showMenu, "pd_direct_upd_codoc");
		}
	}
	private void viewTaskToDo(WebContext cont) throws ServerException,
			SkipTemplateException {
		FormSetting fs = new FormSetting(cont.getRequest());
		dispatchToDoContextVar(cont, fs);

		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);

		// A form setting already stored in the context replaces the request values, so a redisplay
		// keeps what was entered before.
		FormSetting oldFs = TMWMUtil.getFormSetting(cont);
		if (oldFs != null)
			fs = oldFs;

		// If objKey is missing or 0, the context value is tried. A missing or non-numeric value
		// leaves 0, and the task lookup below then fails with an invalid parameter error.
		int taskKey = fs.getInt("objKey", 0);
		if (taskKey == 0) {
			try {
				taskKey = Integer.parseInt(cont.get("objKey").toString());
			} catch (Exception e) {

			}
		}
		
		// In countersign mode objKey holds a countersign key, so it is swapped for the key of the
		// task it targets. If no countersign is found, the key is kept as given.
		if (fs.containsKey("isCounterSign") && fs.getValue("isCounterSign").equals("true")) {

			ProcessCounterSign counterSign = _taskFlowIF.getProcessCounterSignByCounterSignKey(company.getCompanyKey(), taskKey, "");
			
			if (counterSign != null) {
				taskKey = counterSign.getTargetObjKey();
			}

		}


		Task task = _taskIF.getTask(company, taskKey);
		if (task == null) {
			throw new InvalidParameterServerException(
					"invalid taskKey of ToDo " + fs.getValue("objKey"));
		}
		
		TaskBase taskBase = task.getTaskBase();
		Project proj = projectIF.getProject(company, taskBase.getProjObjKey());

		HashMap<Integer, String> subteamStringMap = Maps.newHashMap();
		subteamStringMap.put(taskKey, _taskIF.getSubteamString(proj, taskBase));

		ValidationException ve = new ValidationException();
		ProjectPath pp = null;

		String menuTag = null;
		// A negative proj_obj_key marks a view opened from the to-do list. The path is built in
		// to-do mode and cancel returns to "to_do".
		if (fs.getInt("proj_obj_key", 0) < 0) {
			pp = new ProjectPath(company, user, task, true);
			ProjectPath.cacheProjectPath(cont, session, pp);
			cont.put("ProjectPath", pp);
			menuTag = "to_do";
		} else {
			pp = new ProjectPath(company, user, task);
			ProjectPath.cacheProjectPath(cont, session, pp);
			cont.put("ProjectPath", pp);
			menuTag = computeProjMenuTag(taskBase.getUdaSet());
		}

		boolean isInCharge = _taskFlowIF.isInChargeOfTheObject(proj,
				user, taskBase, false);
		// Read-only mode is the inverse of executability. Reasons from the check arrive in ve.
		boolean isReadOnlyMode = !_taskFlowIF.validateToDoExecutable(
				fs,
				company,
				user,
				proj,
				taskBase,
				menuTag != "to_do"
						&& taskBase.getStateInstanceKey() == 0, false, ve);

		if (ve.hasMessage()) {
			TMWMUtil.setValidationMessages(cont, ve.getMessages());
		}

		int udaSet = taskBase.getUdaSet();
		List stateDefs = _taskFlowIF.loadStateDefs(proj.getProjObjKey(),
				udaSet);

		KnowledgeRoot kr = knowledgeIF
				.getKnowledgeRoot(company);
		cont.put("KnowledgeRoot", kr);

		List docs = docIF.filterDocs(pp, company, user, task
				.getDocs(), true);

		docIF.genDocFlowParam(cont, company, pp, user, docs);

		docIF.setShowDoc(company, proj, task.getTaskObjKey(), docs, cont,
				session, fs);
		
		putProcessDetermineParameters(company,taskBase,3,cont,fs);

		// An owner key already in the form is kept, so an edited owner survives redisplay.
		if (!fs.containsKey("task_owner_key")) {
			fs
					.put("task_owner_key", ""
							+ task.getTaskBase().getTaskOwnerKey());
		}
		List listPathTextForUDA234 = _taskIF
		.get234PathOf234TaskOrParentKeyOfDoc(company, task
				.getTaskObjKey());
		if (listPathTextForUDA234 != null) {
			cont.put("PathTextForUDA234", listPathTextForUDA234);
		}
		fs.put("is_milestone_flag", task.getTaskBase()
				.getIsMilestoneFlag());

		cont.put("objKey", task.getTaskObjKey());
		cont.put("SelectedUdaSet", udaSet);
		cont.put("uda_set", udaSet);
		cont.put("ViewTask", task);
		cont.put("IsInCharge", isInCharge);
		cont.put("ViewProject", proj);
		cont.put("StateDefs", stateDefs);
		cont.put("cancelAction", menuTag);
		cont.put("subteamStringMap", subteamStringMap);

		getPreviousProcessState(company, cont, taskKey, taskBase
				.getProcessInstanceKey());
		int pInstanceKey = taskBase.getProcessInstanceKey();
		int sInstanceKey = taskBase.getStateInstanceKey();	
		// -999 means the task has no process instance, and no process or transition data is put in
		// the context.
		if (pInstanceKey != -999) {
			ProcessInstance pInstance = null;
			StateInstance sInstance = null;
			pInstance = _taskFlowIF.loadProcessInstance(company.getCompanyKey(), pInstanceKey);
			// A state instance key of 0 means the instance has not entered a state yet. The user
			// is offered the process list and the transitions out of the start state.
			if (sInstanceKey != 0) {
				sInstance = _taskFlowIF.loadStateInstance(company.getCompanyKey(), sInstanceKey);
				boolean isOwnerColumnEditable = _taskFlowIF
						.isOwnerColumnEditable(company.getCompanyKey(), pInstance.getProcessKey(),
								sInstance.getStateKey());
				cont.put("isOwnerColumnEditable", isOwnerColumnEditable);
				cont.put("process_key", task.getTaskBase().getProcessKey());
				cont.put("sInstance", sInstance);
				cont.put("transitions", _taskFlowIF.loadStateTransitionInstances(pInstanceKey, sInstanceKey));
			}else{
				boolean repeat = false;
				
				int oldProcessKey = task.getTaskBase().getProcessKey();	
				

				int processKey = fs.getInt("process_key", -999);
				
				List<ProjProcess> projprocesses = proj.getProjProcesses(udaSet);
				List<com.fenmetia.tm.data.Process> processes = new ArrayList<com.fenmetia.tm.data.Process>();
				
				// Fall back to the previous process, then to the project's default one
				if(processKey == -999 || processKey == 0){
					if(oldProcessKey!=-999 && oldProcessKey != 0){
						processKey = oldProcessKey;
					}else{
						processKey = _taskFlowIF.loadDefaultProcessKey(company.getCompanyKey(),pp.getProjObjKey(), udaSet);
					}					
				}
				// repeat records whether the instance's process is already among the project's
				// processes, so the one appended afterwards is never listed twice.
				for(ProjProcess projprocess:projprocesses){
					if(pInstance != null && projprocess.getProcessKey()==pInstance.getProcessKey()){
						repeat = true;
					}
					processes.add(_taskFlowIF.loadProcess(company.getCompanyKey(),projprocess.getProcessKey()));
				}
				fs.put("process_key",""+processKey);
				cont.put("oldProcessKey",oldProcessKey);
				cont.put("process_key", processKey);
				List list = _taskFlowIF.loadStateTransitionInstances(pInstanceKey, 0);
				// With no recorded transition instances, the transitions defined for the chosen
				// process are shown and "instance" is set to N.
				if (list.size() == 0){
					cont.put("instance", "N");
					cont.put("transitions", _taskFlowIF.loadStateTransitions(company.getCompanyKey(), processKey, 0));
				}else{
					cont.put("instance", "Y");
					// Recorded transition instances take precedence over the process definition,
					// and "instance" is set to Y.
					cont.put("transitions", list);
				}
				if(pInstance!=null&&!repeat){
					processes.add(_taskFlowIF.loadProcess(company.getCompanyKey(),pInstance.getProcessKey()));
				}
				cont.put("processList",processes);
			}	
			cont.put("pInstanceKey",pInstanceKey);
			cont.put("sInstanceKey",sInstanceKey);			
		}
		List <DocConfidentiality> docConfidentialityList = docSecurityIF.loadDocConfidentialities(null,company);
		docIF.setPolicyEnvironment(cont, company, pp.getProject(), docConfidentialityList);
		// The path is kept in the session under the company's domain id for later requests on this
		// to-do.
		session.setAttribute(cont, company.getDomainId(),"ProjectPathOfTaskToDo", pp);
		cont.put("isTaskToDetail", true);
		cont.put("isReadOnlyMode", isReadOnlyMode);
		// The toggle view is always shown in read-only mode.
		cont.put("showToggleView", fs.getValue("showToggleView").equals("true")||isReadOnlyMode);
		cont.put("Printable", fs.containsKey("prt"));

		// -1 stands for "no countersign" and is still passed to the countersign-user check below.
		int counterSignKey = -1;

		Map<Integer, String> counterSignFieldListMapByObjKey = new HashMap<>();
		
		Map<Integer, String> counterSignUserKeyMapByObjKey = new HashMap<>();

		ProcessCounterSign counterSign = _taskFlowIF.getProcessCounterSign(company.getCompanyKey(), "T", 
				taskBase.getTaskObjKey(), taskBase.getProcessKey(), taskBase.getProcessInstanceKey(), taskBase.getStateKey(), taskBase.getStateInstanceKey(), "");
		if (counterSign != null) {
			counterSignKey = counterSign.getCounterSignObjKey();
			List<Integer> thisCounterSignToUserList = _taskFlowIF.getCounterSignToUserListByTypeAndObjKey("T", task.getTaskObjKey(), 
					company.getCompanyKey(), task.getTaskBase().getProcessKey(), task.getTaskBase().getProcessInstanceKey(), 
					task.getTaskBase().getStateKey(), task.getTaskBase().getStateInstanceKey());
			
			// Each user is shown as name(id) joined by commas. The keys are joined the same way,
			// e.g. users 12 and 7 give "12,7". Both maps hold at most one entry, keyed by this
			// task.
			if (thisCounterSignToUserList.size() > 0) {
				List<String> counterSignFieldList = new ArrayList<String>();
				for (Integer userKey : thisCounterSignToUserList) {
					User toUser = userIF.getUserByUserKey(company, userKey);
					
					counterSignFieldList.add(toUser.getUserName() + "(" + toUser.getUserID() + ")");
				}
				
				counterSignFieldListMapByObjKey.put(task.getTaskObjKey(), String.join(",", counterSignFieldList));
				
				counterSignUserKeyMapByObjKey.put(task.getTaskObjKey(), 
						thisCounterSignToUserList.stream().map(String::valueOf).collect(Collectors.joining(",")));
			}
			
		}
		
		if (fs.containsKey("isCounterSign") && fs.getValue("isCounterSign").equals("true")) {
			cont.put("isCounterSign", fs.getValue("isCounterSign"));
			Map<String, Object> counterSignObjMap = new HashMap<String, Object>();
			counterSignObjMap.put("type", "T");
			counterSignObjMap.put("objKey", taskKey);
			
			counterSignObjMap.put("counterSignKey", counterSignKey);
			cont.put("counterSignObjMap", counterSignObjMap);
		}
		
		cont.put("counterSignFieldListMapByObjKey", counterSignFieldListMapByObjKey);
		
		cont.put("counterSignUserKeyMapByObjKey", counterSignUserKeyMapByObjKey);
		
		cont.put("isUserAsThisCounterSignToUser", _taskFlowIF.isCounterSignToUser(counterSignKey, user.getUserKey()));	
		
		TMWMUtil.setFormSetting(cont, fs);
		TMWMUtil.setDisplay(cont, null, menuTag, "edit_task_to_do");
	}
}
