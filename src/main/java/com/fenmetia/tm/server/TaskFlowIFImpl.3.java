/*
 * Spring service for workflow steps and to-do items; it does its work by delegating to DAOs and to
 * the process and state-definition loaders (getProcessDao, loadProcess, loadStateDefs) used
 * throughout the class. State-definition updates and to-do create, update and delete calls are
 * thin wrappers that build a data object or pass keys straight to the DAO inside a transaction.
 * getNextSteps and getNextStepsInstance walk one node of a process graph, or of a running process
 * instance, and list that node plus its direct successors. Step-name validation reads numbered
 * form fields "steps_nameN" and records errors in the caller's ValidationException.
 * getToDoStatisticsMap relies on gatherToDoStatistics, which buckets to-dos by deadline and also
 * prunes the caller's list in place.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.ProcessInstance;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.RuntimeState;
import com.fenmetia.tm.data.State;
import com.fenmetia.tm.data.StateDef;
import com.fenmetia.tm.data.StateInstance;
import com.fenmetia.tm.data.StateTransition;
import com.fenmetia.tm.data.StateTransitionCond;
import com.fenmetia.tm.data.StateTransitionInstance;
import com.fenmetia.tm.data.ToDo;
import com.fenmetia.tm.data.dao.ToDoDaoIF;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Spring bean whose collaborators are field-injected, so they are only set once the container
 * builds the bean.
 */
@Service
public class TaskFlowIFImpl implements TaskFlowIF {
	
	@Autowired
	private ToDoDaoIF ToDoDao;
		
	@Autowired
	private TaskIF taskIF;
	@Autowired
	private TopicIF topicIF;
	
	
	////////////////////////////////////////////////////////////////////////////////////
	// State
	/**
	 * Update StateDef
	 */
	@Override
	@Transactional
	public void updateStateDef(int companyKey, int processKey, int stateKey, String emailTo, String orgObjKeysForProjMgrs,String orgObjKeysForProjWorkers, String orgObjKeysForProjBrowsers, String orgObjKeysForOrgSupervisors, String orgObjKeysForOrgMembers, String isFinishedStateFlag, String isRejectedStateFlag, String isMultiDecisionFlag, int stateTranKeyForPass, int stateTranKeyForReject, String isConditionalStateFlag, int defaultStateKey,boolean enableEmail,boolean enablePushNotification) {
		// A fresh StateDef carries every setting, so each column the DAO writes takes the value
		// passed here rather than a merged stored value.
		StateDef stateDefToCreate = new StateDef();
		stateDefToCreate.setCompanyKey(companyKey);
		stateDefToCreate.setProcessKey(processKey);
		stateDefToCreate.setStateKey(stateKey);

		stateDefToCreate.setOrgObjKeysForProjMgrs(orgObjKeysForProjMgrs);
		stateDefToCreate.setOrgObjKeysForProjWorkers(orgObjKeysForProjWorkers);
		stateDefToCreate.setOrgObjKeysForProjBrowsers(orgObjKeysForProjBrowsers);
		stateDefToCreate.setOrgObjKeysForOrgSupervisors(orgObjKeysForOrgSupervisors);
		stateDefToCreate.setOrgObjKeysForOrgMembers(orgObjKeysForOrgMembers);

		stateDefToCreate.setFinishedState(isFinishedStateFlag);
		stateDefToCreate.setRejectedState(isRejectedStateFlag);
		stateDefToCreate.setMultiDecision(isMultiDecisionFlag);

		stateDefToCreate.setStateTranKeyForPass(stateTranKeyForPass);
		stateDefToCreate.setStateTranKeyForReject(stateTranKeyForReject);		
		stateDefToCreate.setConditionalState(isConditionalStateFlag);
		stateDefToCreate.setDefaultStateKey(defaultStateKey);
		
		stateDefToCreate.setEnableEmail(enableEmail);
		stateDefToCreate.setEnablePushNotification(enablePushNotification);

		// A null or all-blank emailTo is sent as null, and any other value is trimmed first; for
		// example "   " becomes null.
		getProcessDao().updateStateDef(stateDefToCreate, ((emailTo==null || emailTo.trim().equals(""))? null: emailTo.trim()));
	}
	
	/**
	 * Create my To-Do
	 * 
	 * @throws ServerException
	 */
	@Override
	@Transactional
	public void createMyToDo(Company comp, String to_do_summary,String to_do_desc, int userKey, CtuDate deadline
			) throws ServerException {
		ToDoDao.inserMyToDo(comp, to_do_summary,to_do_desc,userKey,deadline);
	}
	
	/**
	 * Load To-Do List
	 * 
	 * @param projObjKey
	 * @param objKey
	 * @return
	 */
	@Override
	public List<ToDo> loadToDoForObjKey(int projObjKey, int objKey) {
		// Loads the whole project's to-do list and filters it in memory, keeping only items whose
		// objKey matches exactly.
		List<ToDo> toDoList = ToDoDao.loadProjectToDoList(projObjKey).stream().filter(t -> t.getObjKey()==objKey).collect(Collectors.toList());
		
		return toDoList;
	}

	/**
	 * Get To-Do
	 * 
	 * @param projObjKey
	 * @param toDoKey	
	 * @return
	 */
	@Override
	public ToDo getToDo(int projObjKey, int toDoKey) {
		ToDo toDo = ToDoDao.loadToDo(projObjKey,toDoKey);
		return toDo;
	}

	/**
	 * Get To-Do
	 * 
	 * @param toDoKey	
	 * @return
	 */
	@Override
	public ToDo getToDo(int toDoKey) {
		ToDo toDo = ToDoDao.loadToDo(toDoKey);
		return toDo;
	}

	/**
	 * Delete my To-Do
	 * 
	 * @param toDoKey
	 * @throws ServerException
	 */
	@Override
	@Transactional
	public void deleteMyToDo(Company comp, int toDoKey
			) throws ServerException {
		ToDoDao.deleteMyToDo(comp, toDoKey);
	}
	
	/**
	 * Delete the given To-Do items
	 * 
	 * @param projObjKey
	 * @param toDoType
	 * @param objKey
	 * @param objType
	 * @param companyKey
	 */
	@Override
	@Transactional
	public void deleteToDo(int projObjKey, int toDoType, int objKey, int objType, int companyKey, List<ToDo> canDeleteToDoList) {
		// Null or empty input is a no-op, so no DAO call is made.
		if(canDeleteToDoList == null || canDeleteToDoList.isEmpty()) {
			return;
		}
		// Deletion is driven only by the keys in canDeleteToDoList, each passed to the DAO one at
		// a time together with objType.
		List<Integer> canDeleteToDoKeyList = canDeleteToDoList.stream().map(e -> e.getToDoKey()).collect(Collectors.toList());
		for(Integer toDoKey : canDeleteToDoKeyList) {
			ToDoDao.deleteToDo(toDoKey, objType);
		}
	}
	
	@Override
	public List<StateDef> getNextSteps(int companyKey, int processKey, int state1Key)throws ServerException{
		List<StateDef> nextStepList = new ArrayList<StateDef>();

		// The process is loaded by company and key, and every state lookup below goes through it.
		com.fenmetia.tm.data.Process process = loadProcess(companyKey, processKey);

		State state = process.getState(state1Key);
		if(state == null) {
			return nextStepList;
		}
		// The result's first entry is the current state's own definition, followed by its
		// successors.
		if(state.getStateDef() != null) {
			nextStepList.add(state.getStateDef());
		}
		// Conditional transitions are listed before plain ones. A target reachable both ways
		// appears twice, and a target missing from the process is skipped. Each target's
		// definition is added as returned, even if it is null.
		List<StateTransitionCond> stateTransitionCondList = state.getStateTransCond();
		if(stateTransitionCondList != null) {
			for(StateTransitionCond childStateTransition : stateTransitionCondList) {
				State nextState = process.getState(childStateTransition.getState2Key());
				if(nextState == null) {
					continue;
				}
				nextStepList.add(nextState.getStateDef());
			}
		}
		List<StateTransition> stateTransitionList = state.getStateTrans();
		if(stateTransitionList != null) {
			for(StateTransition childStateTransition : stateTransitionList) {
				State nextState = process.getState(childStateTransition.getState2Key());
				if(nextState == null) {
					continue;
				}
				nextStepList.add(nextState.getStateDef());
			}
		}
		return nextStepList;
	}
	
	@Override
	public List<StateInstance> getNextStepsInstance(ProcessInstance processInstance, int stateInstance1Key) throws ServerException{
		List<StateInstance> nextStepList = new ArrayList<StateInstance>();
		
		if(processInstance == null) {
			return nextStepList;
		}
		
		// Same walk as getNextSteps, but over runtime states of one instance: its own
		// StateInstance first, then the targets of its transition instances, skipping any the
		// instance cannot resolve.
		RuntimeState runtimeState = processInstance.getRuntimeState(stateInstance1Key);
		if(runtimeState == null) {
			return nextStepList;
		}
		
		if(runtimeState.getStateInstance() != null) {
			nextStepList.add(runtimeState.getStateInstance());
		}
		List<StateTransitionInstance> stateTransitionInstanceList = runtimeState.getStateTrans();
		if(stateTransitionInstanceList != null) {
			for(StateTransitionInstance childStateTransitionInstance : stateTransitionInstanceList) {
				RuntimeState nextRuntimeState = processInstance.getRuntimeState(childStateTransitionInstance.getStateInstance2Key());
				if(nextRuntimeState == null) {
					continue;
				}
				nextStepList.add(nextRuntimeState.getStateInstance());
			}
		}
		return nextStepList;
	}
	
	/**
	 * Get the beginning of the process next step
	 * @param proj
	 * @return
	 */
	private List<Integer> getBeginningStep(Project proj,int udaSet) {
		List<Integer> nextSteps = new LinkedList<>();
		List<StateDef> steps = loadStateDefs(proj.getProjObjKey(), udaSet);
		
		// A state key is returned only when more than one definition exists, and then it is the
		// first one in the loaded order; otherwise the list is empty.
		if(steps != null&&steps.size()>1) {
			StateDef sd = steps.get(0);
			nextSteps.add(sd.getStateKey());
		}
		return nextSteps;
	}
	
	/**
	 * Check to see if there is a duplicate Step name
	 * @param fs
	 * @param projectKey
	 * @param ve
	 * @return
	 * @throws ServerException
	 */
	@Override
	public boolean checkStepsName(FormSetting fs, int projectKey, ValidationException ve, int udaSet) throws ServerException {
		boolean result = false;
		List<StateDef> loadStateDefList = loadStateDefs(projectKey, udaSet);
		// The scan starts one past the number of stored definitions, or at 0 when none load; for
		// example, 3 stored steps give a start of 4 and fields steps_name4 to steps_name14.
		int size = loadStateDefList == null ? 0 : loadStateDefList.size() + 1;
		
		for(int j = size; j <= size + 10; j++) {
			String temp = fs.getValue("steps_name" + j).trim();
			
			if(!temp.equals("")) {
				// Each non-blank name is compared with every later field, which is not trimmed.
				// Only the first later duplicate is flagged before breaking, and the outer loop
				// still goes on, so several fields can be marked.
				for(int i = j + 1; i <= size + 10; i++) {
					if(temp.equals(fs.getValue("steps_name" + i))) {
						ve.addMessage("steps_name" + i, "msg.validation.pteam_start_name_error");
						fs.markLabel("steps_name" + i);
						
						result = true;
						
						break;
					}
				}
			}
		}
		
		return result;
	}
	
	/**
	 * Verify that the name of the step is the same as the name of the step in the database
	 * @param fs
	 * @param projectKey
	 * @param ve
	 * @throws ServerException
	 */
	private boolean checkAllStepsName(int projectKey, int stateDefSize, FormSetting fs, ValidationException ve, int udaSet) throws ServerException {
		boolean result = false;
		
		// Each of the 11 form fields from stateDefSize onward is checked against all stored step
		// names, and loadStateDefs is called again on each pass.
		for(int i = stateDefSize; i <= stateDefSize + 10; i++) {
			String temp = fs.getValue("steps_name" + i).trim();
			
			Iterator<StateDef> stateIterator = loadStateDefs(projectKey, udaSet).iterator();
			StateDef state;
			while(stateIterator.hasNext()) {
				state = stateIterator.next();
				
				if(temp.equals(state.getStateName())) {
					ve.addMessage("steps_name" + i, "msg.validation.pteam_start_name_db_repeat");
					fs.markLabel("steps_name" + i);
					
					result = true;
					
					// Stops at the first stored name that matches, so each field gets at most one
					// message.
					break;
				}
			}
		}
		
		return result;
	}
	
	@Override
	public void toConverOwner( FormSetting fs,Company company, Project project,int udaSet)throws ServerException {
		// -1 means the form has no taskUdas value, and then nothing is converted.
		int udaRefNO = fs.getInt("taskUdas",-1);
		if(udaRefNO != -1) {
			// "Y" routes to the task implementation, which also takes udaSet; anything else goes
			// to the topic implementation. The casts throw ClassCastException if the injected
			// beans are other implementations.
			if(fs.getValue("task").equals("Y")) {
				((TaskIFImpl) taskIF).converOwner(company, project, udaRefNO, udaSet);
			}else {
				((TopicIFImpl) topicIF).converOwner(company, project, udaRefNO);
			}
		}
	}
	
	
	
	@Override
	@Transactional
	public void updateToDo(Company comp, int to_do_key, String to_do_summary, String to_do_desc, CtuDate deadline) {
		ToDo toDo = new ToDo();
		
		toDo.setToDoKey(to_do_key);
		toDo.setSummary(to_do_summary);
    	toDo.setMessage(to_do_desc);
		toDo.setDeadline(deadline);
		
		ToDoDao.updateToDo(comp, toDo);
	}
	
	/**
	 * update toDo summary
	 * @param projObjKey
	 * @param objKey
	 * @param toDoSummary
	 */
	@Override
	@Transactional
	public void updateToDoSummary(int projObjKey, int objKey, String toDoSummary) {
		ToDoDao.updateSummary(projObjKey, objKey, toDoSummary);
	}
	
	/**
	 * @param company
	 * @param toDoList
	 * @param fs
	 * @return
	 */
	@Override
	public Map getToDoStatisticsMap(Company company, List toDoList, FormSetting fs) {
		Map summary = new HashMap();
		
		// The presence of show_to_do, not its value, decides whether the list is kept, and a
		// missing "status" becomes -1, meaning all statuses.
		boolean showsToDo = fs.containsKey("show_to_do");
		// The per-status list map is a throwaway here, because only the counts are reported.
		this.gatherToDoStatistics(company, showsToDo, fs.getInt("status", -1), toDoList, summary, new HashMap());
		
		Map ret = new HashMap();
		// Counts are keyed by the status codes filled in by gatherToDoStatistics and turned into
		// strings, so a missing key would read "null".
		ret.put("expired", String.valueOf(summary.get(1)));
		ret.put("other", String.valueOf(summary.get(4)));
		ret.put("finish", String.valueOf(summary.get(0)));
		ret.put("seven", String.valueOf(summary.get(3)));
		ret.put("today", String.valueOf(summary.get(2)));
		ret.put("taskSum", String.valueOf(summary.get(-1)));
		
		return ret;
	}
	
	/**
	 * @param company
	 * @param showsToDo
	 * @param showedStatusOfToDo 
	 * @param toDoList
	 * @param toDoStatusMappedSummary
	 */
	@Override
	public void gatherToDoStatistics(Company company, boolean showsToDo, int showedStatusOfToDo, List toDoList, Map<Integer, Integer> toDoStatusMappedSummary, Map<Integer, List<ToDo>> toDoStatusMappedList) {
		if((toDoList != null) && (toDoList.size() == 0)) {
		}
		
		CtuDate nowDate = new CtuDate();
		nowDate.setToToday();
		CtuDate sevenDaysDate = new CtuDate();
		sevenDaysDate.setToToday();
		sevenDaysDate.addDays(7);
		CtuDate dieDate = new CtuDate();
		
		boolean viewsAll = (showedStatusOfToDo == -1);
		int sum = 0;
		int expired = 0;
		int today = 0;
		int seven = 0;
		int other = 0;
		int finish = 0;
		int status;
		
		List expiredToDo = new ArrayList();
		List todayToDo = new ArrayList();
		List sevenToDo = new ArrayList();
		List otherToDo = new ArrayList();
		Iterator it = toDoList.iterator();
		ToDo toDo;
		boolean dateExist;
		while(it.hasNext()) {
			dateExist = true;
			toDo = (ToDo)it.next();
			
			if(toDo.getDeadline() == null) {
				dateExist = false;
			}
			else{
				// The deadline is read in the company's time zone, so company must be non-null
				// whenever any item has a deadline.
				dieDate = new CtuDate(toDo.getDeadline(), company.getTimeZone());
			}
			
			// Every item is counted before filtering, so the sum and the buckets cover the whole
			// list even when items are removed afterwards.
			sum++;
			
			// status: 1 expired, 2 today, 3 within seven days, 4 others
			if(dateExist&&dieDate.getYYYYMMDD()!=0) {
				if(dieDate.isOlder(nowDate)) {
					expired++;
					status = 1;
					expiredToDo.add(toDo);
				}else if(dieDate.getYYYYMMDD() == nowDate.getYYYYMMDD()) {
					
					today++;
					status = 2;
					todayToDo.add(toDo);
				}else if(dieDate.isOlderOrEqual(sevenDaysDate)) {
					
					seven++;
					status = 3;
					sevenToDo.add(toDo);
				}else {
					other++;
					status = 4;
					otherToDo.add(toDo);
				}
			}else {
				other++;
				status = 4;
				otherToDo.add(toDo);
			}
			
			// With showsToDo false the list ends up empty. With a specific status, for example 2,
			// only the same-day items remain.
			if(!showsToDo) {
				it.remove();
			}
			else if(!viewsAll) {
				if(status != showedStatusOfToDo) {
					it.remove();
				}
			}
		}
		
		// Key -1 holds the total, and keys 0 to 4 hold the bucket counts written into the caller's
		// map.
		toDoStatusMappedSummary.put(0, finish);
		toDoStatusMappedSummary.put(1, expired);
		toDoStatusMappedSummary.put(2, today);
		toDoStatusMappedSummary.put(3, seven);
		toDoStatusMappedSummary.put(4, other);
		toDoStatusMappedSummary.put(-1, sum);
		
		toDoStatusMappedList.put(1, expiredToDo);
		toDoStatusMappedList.put(2, todayToDo);
		toDoStatusMappedList.put(3, sevenToDo);
		toDoStatusMappedList.put(4, otherToDo);
	}
	
	
}
