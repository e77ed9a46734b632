/*
 * Service logic for workflow processes on top of the injected StateDaoIF, which does every
 * database read and write. Process and category lists from the DAO are filtered in memory by the
 * company's module flags, by category keys and by the caller's state and visibility options. A
 * process instance is put together from its base row plus one RuntimeState per state instance, and
 * each RuntimeState gathers that state's transitions, authorisations and transition conditions.
 * The create and update methods run in a transaction with TransRetry, and the only state the
 * methods share is the DAO field.
 */
package com.fenmetia.tm.server;
import com.fenmetia.framework.common.Literal;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.spring.transRetry.TransRetry;
import com.fenmetia.tm.data.AuthToConditionInstance;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.ProcessBase;
import com.fenmetia.tm.data.ProcessCategory;
import com.fenmetia.tm.data.ProcessInstance;
import com.fenmetia.tm.data.ProcessInstanceBase;
import com.fenmetia.tm.data.ProjProcess;
import com.fenmetia.tm.data.RuntimeState;
import com.fenmetia.tm.data.StateInstance;
import com.fenmetia.tm.data.StateTransitionCondInstance;
import com.fenmetia.tm.data.StateTransitionInstance;
import com.fenmetia.tm.data.dao.StateDaoIF;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import org.apache.commons.lang3.Strings;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class TaskFlowIFImpl implements TaskFlowIF {
	/**
	 * Used only in loadProcessInstanceByObjKey, to log a failed load before it returns null.
	 */
	private Logger logger = LoggerFactory.getLogger(getClass());

	@Autowired
	private StateDaoIF StateDao;
	
	@Override
	public List<ProcessBase> loadCompanyProcesses(Company company, int CategoryKey, String ProcessName, String ProcessStateSelectedValue, boolean showAllProcesses)
	{
		int companyKey = company.getCompanyKey();
		List<ProcessBase> lstNew = new LinkedList<>();
		
		// Single quotes are doubled because the name is put straight into a SQL literal below. A
		// null name or state value throws NullPointerException at trim().
		ProcessName = Strings.CS.replace(ProcessName.trim(), "'", "''");
		ProcessStateSelectedValue = Strings.CS.replace(ProcessStateSelectedValue.trim(), "'", "''");
		
		String appendWhere = "";
		String strWhereName = "";
		String strWhereCat = "";

		if (CategoryKey > 0) {
			strWhereCat = String.format(" p.category_key=%d",  CategoryKey);
		}
		if (ProcessName.length() > 0) {
			// %c with '%' adds the LIKE wildcards without the format string reading them as
			// specifiers. For example, the name Bob's becomes " p.process_name LIKE '%Bob''s%'".
			strWhereName = String.format(" p.process_name LIKE '%c%s%c'",  '%',  ProcessName,  '%');
		}
		if (strWhereCat.length() > 0 || strWhereName.length() > 0) {
				// The inner AND is added only when both parts exist. Category 3 with name x gives
				// "AND ( p.category_key=3  AND   p.process_name LIKE '%x%')", and category 3 alone
				// gives "AND ( p.category_key=3  )".
				appendWhere = String.format("AND (%s %s %s)", strWhereCat, ((strWhereCat.length() > 0) && (strWhereName.length() > 0)) ? " AND " : "",
						strWhereName);
		}
		Literal extraSearchCriteriaClause = new Literal(appendWhere);

		// The DAO result is copied into a LinkedList, so the iterator below can remove from it
		// whatever list type the DAO returns.
		List<ProcessBase> lstProcesses = new LinkedList<>( StateDao.findProcesses(companyKey, extraSearchCriteriaClause));

		Iterator<ProcessBase> iter = lstProcesses.iterator();
		while(iter.hasNext()) {
			ProcessBase p = iter.next();
			int cKey = p.getCategoryKey();
			// The two checks cover separate key sets (4/5 versus 2/6/7), so at most one remove()
			// runs per element. A second remove on the same element would throw
			// IllegalStateException.
			if(!company.hasPMModule() && (cKey == 4 || cKey == 5)) {
				iter.remove();	
			}
			if(!company.hasPMModule() && !company.hasAMModule() && !company.hasWMModule() && (cKey == 2 || cKey == 6 || cKey == 7)) {
				iter.remove();	
			}
		}
		
		// "A" or an empty value keeps every process, "Y" keeps active ones that are not suspended,
		// and "N" keeps inactive ones that are not suspended. Any other value leaves lstNew empty,
		// and suspended processes appear only under "A" or empty.
		if(ProcessStateSelectedValue.equalsIgnoreCase("A") || ProcessStateSelectedValue.isEmpty()) {
			lstNew.addAll(lstProcesses);
		}else if(ProcessStateSelectedValue.equalsIgnoreCase("Y")) {
			lstProcesses.stream().filter(p -> !p.isSuspended() && p.isActivated()).forEach(lstNew::add);
		}else if(ProcessStateSelectedValue.equalsIgnoreCase("N")) {
			lstProcesses.stream().filter(p -> !p.isSuspended() && !p.isActivated()).forEach(lstNew::add);
		}
		
		
		if(!showAllProcesses) {
			// When not showing all processes, only categories 2, 4, 6 and 8 remain.
			lstNew.removeIf(p -> (p.getCategoryKey() != 2 && p.getCategoryKey() != 4 && p.getCategoryKey() != 6 && p.getCategoryKey() != 8));
		}
		
		// Category 7 is dropped in every case, even when showAllProcesses is true.
		lstNew = lstNew.stream().filter(p -> p.getCategoryKey() != 7).collect(Collectors.toList());
		return lstNew;
	}
	
	/**
	 * Load Process Categories by company key
	 * @param company
	 * @param isSuspend
	 * @param udaSet
	 * @return
	 */
	@Override
	public List<ProcessCategory> loadCompanyProcessCategories(Company company, boolean isSuspend, int udaSet){
		// This starts from the other overload with includeUnused set to true, so module filtering,
		// the suspend filter and key sorting are already applied before the udaSet rules run.
		List<ProcessCategory> ret = loadCompanyProcessCategories(company, isSuspend, true);
		
		Iterator<ProcessCategory> allCat = ret.iterator();
		while(allCat.hasNext()){
			ProcessCategory cat = allCat.next();
			// Category 3 is removed whatever the udaSet.
			if(cat.getCategoryKey() == 3){
				allCat.remove();
			}else if(cat.getCategoryKey() == 8){
				//always kept
			}
			else {
				// each known udaSet keeps only its own category; any other udaSet drops those categories
				switch (udaSet) {
				// The other overload has already removed category 7, so udaSet 104 ends up with at
				// most category 8 and any categories outside keys 2 to 7. For example, udaSet 101
				// keeps 1, 4 and 8 from 1, 2, 4 and 8.
				case -1:
					if(cat.getCategoryKey() != 2){
						allCat.remove();
					}
					break;
				case 101:
					if(cat.getCategoryKey() != 4){
						allCat.remove();
					}
					break;
				case 102:
					if(cat.getCategoryKey() != 5){
						allCat.remove();
					}
					break;
				case 103:
					if(cat.getCategoryKey() != 6){
						allCat.remove();
					}
					break;
				case 104:
					if(cat.getCategoryKey() != 7){
						allCat.remove();
					}
					break;
				default:
					if(cat.getCategoryKey() == 2){
						allCat.remove();
					}else if(cat.getCategoryKey() == 4){
						allCat.remove();
					}else if(cat.getCategoryKey() == 5){
						allCat.remove();
					}else if(cat.getCategoryKey() == 6){
						allCat.remove();
					}else if(cat.getCategoryKey() == 7){
						allCat.remove();
					}
					break;
				}
			}
		}
		return ret;
	}
	
	/**
	 * Load Process Categories by company key
	 * @param company
	 * @param isSuspend
	 * @param includeUnused
	 * @return
	 */
	@Override
	public List<ProcessCategory> loadCompanyProcessCategories(Company company, boolean isSuspend, boolean includeUnused){
		// The map is keyed by category key, so if the DAO returns a key twice, the later entry
		// replaces the earlier one.
		Map<Integer, ProcessCategory> mapOrganizeProject = new HashMap<>();
		List<ProcessCategory> ret = new LinkedList<>();

		boolean hasAMModule = company.hasAMModule();
		boolean hasWMModule = company.hasWMModule();
		boolean hasPMModule = company.hasPMModule();
		boolean isVeintrace = company.isVeintracePlatform();
		int companyKey = company.getCompanyKey();
		List<ProcessCategory> listProcCate = StateDao.loadProcessCategories(companyKey);
		// Category 7 is removed here, so the check for key 7 further down never matches.
		listProcCate = listProcCate.stream().filter(c -> c.getCategoryKey() != 7).collect(Collectors.toList());
		
		for(ProcessCategory pc: listProcCate) {
			int categoryKey = pc.getCategoryKey();
			
			// Only the first matching branch applies. A category that reaches the suspend check
			// was skipped by none of them.
			if(isVeintrace && categoryKey == 1) {
				continue;
			}else if(!hasPMModule && (categoryKey == 4 || categoryKey == 5)){
				continue;
			}else if(!hasPMModule && !hasAMModule && !hasWMModule && categoryKey == 2){
				continue;
			}else if(!hasPMModule && !hasAMModule && !hasWMModule && (categoryKey == 6 || categoryKey == 7)){
				continue;
			}
			else if(!includeUnused){//keep only these categories
				if(categoryKey != 2 && categoryKey != 4 && categoryKey != 6 && categoryKey != 8) {
					continue;
				}
			}

			// With isSuspend false, suspended categories are left out. With true, both suspended
			// and unsuspended ones are kept.
			if(!isSuspend){
				if(!pc.isSuspended()) {
					mapOrganizeProject.put(pc.getCategoryKey(), pc);
				}
			}else {
				mapOrganizeProject.put(pc.getCategoryKey(), pc);
			}
		}
		// HashMap order is unspecified, so the Integer keys are sorted ascending to return the
		// categories in key order.
		Object[] keys = mapOrganizeProject.keySet().toArray();
		Arrays.sort(keys);
		Arrays.stream(keys).forEach(key -> ret.add(mapOrganizeProject.get(key)));
		
		return ret;
	}
	/**
	 * Create a new Process category
	 * @param company
	 * @param newCategoryName
	 * @throws ServerException
	 */
	@Override
	@Transactional
	@TransRetry
	public void createProcessCategory(final Company company, final String newCategoryName) throws ServerException {
		int companyKey = company.getCompanyKey();
		// The name is passed through unchanged. Retry and rollback come from the annotations on
		// this method.
		StateDao.createProcessCategory(companyKey, newCategoryName);
	}
	
	/**
	 * Create Process
	 * @param company
	 * @param categoryKey
	 * @param processName
	 * @param processType
	 * @param isAppliedForFlag
	 * @return
	 */
	@Override
	@Transactional
	@TransRetry
	public int createProcess(final Company company, final int categoryKey, final String processName, final String processType, final String isAppliedForFlag, final String externalProcessID, final String isAppliedSignatureFlag) {
		int companyKey = company.getCompanyKey();
		// The new key comes from the DAO and is returned as is.
		int processKey = StateDao.createProcess(companyKey, categoryKey, processName, processType, isAppliedForFlag, externalProcessID, isAppliedSignatureFlag);
		
		return processKey;
	}
	
	/**
	 * Load State Transition Instance
	 * @param processInstanceKey
	 * @param stateInstanceKey
	 * @return List<StateTransitionInstance>
	 */
	@Override
	public List<StateTransitionInstance> loadStateTransitionInstances(int processInstanceKey, int stateInstanceKey)
	{
		return StateDao.loadStateTransitionInstances(processInstanceKey, stateInstanceKey);
	}
	

	/**
	 * Load State Transition Instance record
	 * @param companyKey
	 * @param stateTransitionInstanceKey
	 * @return StateTransitionInstance
	 */
	@Override
	public StateTransitionInstance loadStateTransitionInstance(int companyKey, int stateTransitionInstanceKey){
		return StateDao.loadStateTransitionInstance(companyKey, stateTransitionInstanceKey);
	}
	

	/**
	 * Create StateDefs
	 * @param companyKey
	 * @param processKey
	 * @param stateDefCount
	 * @param stateName
	 * @param displayName
	 * @param exteranlWorkflowFlag
	 * @param isFinishedStateFlag
	 * @param isRejectedStateFlag
	 * @param isConditionalStateFlag
	 * @param defaultStateKey
	 * @throws ServerException
	 */
	@Override
	@Transactional
	@TransRetry
	public void createStateDefs(final int companyKey, final int processKey, final int stateDefCount, final String[] stateName, final String[] displayName, 
			final String exteranlWorkflowFlag, final String[] isFinishedStateFlag, final String[] isRejectedStateFlag, final String[] isConditionalStateFlag, int defaultStateKey) throws ServerException{
		// Each array must hold at least stateDefCount entries, or an
		// ArrayIndexOutOfBoundsException aborts the transaction.
		int stateDefKey = 0;
		for(int i=0; i < stateDefCount; i++){
			// Only companyKey, processKey, stateName and displayName reach the DAO. The remaining
			// arguments are ignored by createStateDef.
			stateDefKey = createStateDef(companyKey, processKey, stateName[i], displayName[i], null, -999, 0, -1, null, null, null, null, null, null, 
					exteranlWorkflowFlag, isFinishedStateFlag[i], isRejectedStateFlag[i], isConditionalStateFlag[i], 0);
				
			// defaultStateKey is a 1-based position. A value of 2 marks the second created state,
			// and 0 or any value above stateDefCount marks none.
			if(defaultStateKey == i+1){
				StateDao.setDefaultStateDef(companyKey, processKey, stateDefKey);
			}
		}
	}
	
	/**
	 * Create StateDef
	 */
	@Transactional
	@TransRetry
	private int createStateDef(final int companyKey, final int processKey, final String stateName, final String displayName, final String authRole,
			final int authKey, final int due, final int udaSet,  final String emailTo, final String orgObjKeysForProjMgrs, final String orgObjKeysForProjWorkers, final String orgObjKeysForProjBrowsers,
			final String orgObjKeysForOrgSupervisors, final String orgObjKeysForOrgMembers,
			final String exteranlWorkflowFlag, final String isFinishedStateFlag, final String isRejectedStateFlag, final String isConditionalStateFlag, final int defaultStateKey
			) throws ServerException{
		
		int stateDefKey = 0;
		
		// Only the first four arguments are forwarded, and the fifth DAO argument is always an
		// empty string.
		stateDefKey = StateDao.createStateDef(companyKey, processKey, stateName, displayName, "");
		
		return stateDefKey;		
	}
	
	/**
	 * Update process properties
	 */
	@Override
	@Transactional
	@TransRetry
	public void updateProcess(final int companyKey, final int categoryKey, final int processKey, final String processName, 
			final String isActivatedFlag, final String isSuspendedFlag, final String isAppliedSignatureFlag){
		// categoryKey is passed as the second argument of loadProjProcesses, and -1 as the third.
		List<ProjProcess> list = loadProjProcesses(companyKey, categoryKey, -1);
		// This stays true unless some other process in the list is applied-for. The process being
		// updated is skipped, so its own flag does not count.
		boolean isAllNoAppliedFor = true;
		
		for(ProjProcess pp: list) {
			if(pp.getProcessKey() != processKey){
				if(pp.isAppliedFor()) {
					isAllNoAppliedFor = false;
					break;
				}
			}
		}
		// The flag is sent as "Y" or "N" in the last argument, and the numeric slots are passed as
		// 0.
		StateDao.updateProcess(companyKey, categoryKey, processKey, processName, 0, isActivatedFlag, isSuspendedFlag, 0, isAppliedSignatureFlag, 0, isAllNoAppliedFor ? "Y" : "N");
	}
	
	/**
	 * get default procesKey from Project_Process
	 */
	@Override
	public int loadDefaultProcessKey(int companyKey, int projectKey, int udaSet){
		List<ProjProcess> list = null;
		list = StateDao.loadProjProcesses(companyKey, projectKey, udaSet);
		// The first default entry wins. An empty list, or one with no default, returns -999.
		for(ProjProcess pp: list){
			if(pp.isDefaultProcess()){
				return pp.getProcessKey();
			}
		}
		return -999;
	}
	@Override
	public ProcessInstance loadProcessInstance(int companyKey, int processInstanceKey)
	{
		ProcessInstance pInstance = null;
		ProcessInstanceBase pb = null;
		List<StateInstance> stateInstances = null;
		List<StateTransitionInstance> stateTransitionInstances = null;
		List<AuthToConditionInstance> authToConditionInstances = null;
		List<StateTransitionCondInstance> stateTransitionCondInstanceList = null;
		List<RuntimeState> states = new LinkedList<RuntimeState>();
		
		try{
			// A missing instance row throws EmptyResultDataAccessException, which leaves pb null
			// so the method returns null. Other DAO exceptions propagate to the caller.
			pb = StateDao.loadProcessInstance(companyKey, processInstanceKey);
		}catch (EmptyResultDataAccessException e){}
		
		if(pb != null){
			//Get all state instances and create a new RuntimeState object
			stateInstances = StateDao.loadStateInstances(companyKey, processInstanceKey);
			// This placeholder state is made from the process and instance keys with zeros, empty
			// strings and "N" flags. It is appended last, so the loop also loads transitions for
			// its state instance key.
			StateInstance initState = 
					new StateInstance(companyKey, pb.getProcessKey(), pb.getProcessInstanceKey(), 0, 0, 
							"", "", "", 0, 0, "", 0, 0, "", "", "", "", "", "", "", "", "", 0, 0, "", "N", "N");
			// This appends to the DAO's list, which therefore has to be mutable.
			stateInstances.add(initState);
			// Each state costs three DAO queries. Four stored states plus the placeholder make 15
			// queries.
			for(StateInstance st : stateInstances){
				stateTransitionInstances = StateDao.loadStateTransitionInstances(processInstanceKey, st.getStateInstanceKey());
				authToConditionInstances = StateDao.loadAuthToConditionInstances(processInstanceKey, st.getStateInstanceKey());
				stateTransitionCondInstanceList = StateDao.loadStateTransitionCondInstance(companyKey, processInstanceKey, st.getStateInstanceKey());
				
				states.add(new RuntimeState(st, stateTransitionInstances, authToConditionInstances, stateTransitionCondInstanceList));
			}
			pInstance = new ProcessInstance(pb, states);
		}
		
		return pInstance;
	}
	
	@Override
	public ProcessInstance loadProcessInstanceByObjKey(int companyKey, int objKey)
	{
		try {
			List<StateInstance> stateInstances = null;
			List<StateTransitionInstance> stateTransitionInstances = null;
			List<AuthToConditionInstance> authToConditionInstances = null;
			List<StateTransitionCondInstance> stateTransitionCondInstanceList = null;
			List<RuntimeState> states = new LinkedList<RuntimeState>();

			List<ProcessInstanceBase> executedProcessesList = StateDao.loadProcessInstanceByObjKey(companyKey, objKey);
			// Only the last list entry is used. An empty list throws IndexOutOfBoundsException,
			// which is caught below.
			ProcessInstanceBase lastExecutedProcess = executedProcessesList.get(executedProcessesList.size() - 1);
			int processInstanceKey = lastExecutedProcess.getProcessInstanceKey();
			
			stateInstances = StateDao.loadStateInstances(companyKey, processInstanceKey);
			StateInstance initState = new StateInstance(companyKey, lastExecutedProcess.getProcessKey(),
					lastExecutedProcess.getProcessInstanceKey(), 0, 0, "", "", "", 0, 0, "", 0, 0, "", "", "", "",
					"", "", "", "", "", 0, 0, "", "N", "N");
			stateInstances.add(initState);
			for (StateInstance st : stateInstances) {
				stateTransitionInstances = StateDao.loadStateTransitionInstances(processInstanceKey,
						st.getStateInstanceKey());
				authToConditionInstances = StateDao.loadAuthToConditionInstances(processInstanceKey,
						st.getStateInstanceKey());
				stateTransitionCondInstanceList = StateDao.loadStateTransitionCondInstance(companyKey,
						processInstanceKey, st.getStateInstanceKey());

				states.add(new RuntimeState(st, stateTransitionInstances, authToConditionInstances,
						stateTransitionCondInstanceList));
			}
			return new ProcessInstance(lastExecutedProcess, states);
		}catch(Exception e) {
			logger.error("fail to load process instance by objKey",e);
		}
		return null;
	}

}
