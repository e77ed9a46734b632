/*
 * Spring service for workflow state data: most of its methods pass a company key, process or
 * project key and state key straight to the injected state DAO to load or delete state
 * definitions, transitions and transition conditions. Other methods work only on data already
 * loaded. They remove duplicates from sub-team members or sub-teams and sort them by name. They
 * group a company's sub-teams by project object key. They create state definitions from numbered
 * form fields, and they count a project's objects by UDA set. The class keeps no shared state
 * apart from its injected collaborators and logger.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.ProjSubTeamBase;
import com.fenmetia.tm.data.ProjSubTeamMember;
import com.fenmetia.tm.data.StateDef;
import com.fenmetia.tm.data.StateTransition;
import com.fenmetia.tm.data.StateTransitionCond;
import com.fenmetia.tm.data.Usage;
import com.fenmetia.tm.data.dao.StateDaoIF;
import com.google.common.collect.Lists;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class TaskFlowIFImpl implements TaskFlowIF {
	private Logger logger = LoggerFactory.getLogger(this.getClass());
	
	/**
	 * Data-access object behind nearly every load, create and delete call in this class; the other
	 * two injected services are used only for sub-team listing and object counts.
	 */
	@Autowired
	private StateDaoIF StateDao;
	
	@Autowired
	private ProjectIF projectIF;
	
	@Autowired
	private TaskIF taskIF;
	
	@Override
	public StateDef loadStateDef(int companyKey, int processKey, int stateKey) {
		return StateDao.loadStateDef(companyKey, processKey, stateKey);
	}
	
	@Override
	public List<ProjSubTeamMember> sortProjSubTeamMembersByUserID(List<ProjSubTeamMember> projSubTeamMembersList) throws
		ServerException {
		// Keyed by user ID; the containsKey check below keeps the first member seen for each ID,
		// so later duplicates are dropped.
		HashMap idToProjSubTeamMemberMap = new HashMap();
		List viewAllMembers = Lists.newLinkedList();

		// A null input list skips all work and returns an empty list rather than null.
		if (projSubTeamMembersList != null) {
			Iterator ite = projSubTeamMembersList.iterator();
			while (ite.hasNext()) {
				ProjSubTeamMember pstm = (ProjSubTeamMember) ite.next();
				String userID = pstm.getUserID();
				if (!idToProjSubTeamMemberMap.containsKey(userID)) {
					idToProjSubTeamMemberMap.put(userID, pstm);
				}
			}

			// Copies the distinct keys into an array so they can be sorted; the array length
			// equals the map size, so every slot is filled.
			String[] userIDs = new String[idToProjSubTeamMemberMap.size()];
			Set keySets = idToProjSubTeamMemberMap.keySet();
			Iterator it = keySets.iterator();
			int countIndex = 0;
			while (it.hasNext()) {
				String userID = (String) it.next();
				userIDs[countIndex++] = new String(userID);
			}

			// Use the Arrays class to sort the array
			Arrays.sort(userIDs, String.CASE_INSENSITIVE_ORDER);

			// Collect the members in sorted user ID order
			for (String userID: userIDs) {
				viewAllMembers.add((ProjSubTeamMember) idToProjSubTeamMemberMap.get(userID));
			}
		}
		return viewAllMembers;
	}

	@Override
	public List sortProjSubTeamBasesByTeamName(List projSubTeamList) throws ServerException {

		// Same first-wins de-duplication as the member sort, keyed by sub-team name; input ["QA",
		// "dev", "QA"] yields ["dev", "QA"], holding the first "QA" object.
		HashMap subteamNameToProjSubTeamMap = new HashMap(); // subteamName
																// vs subTeam
		List viewAllMembers = new LinkedList();

		// Null or empty input returns a new empty list instead of null.
		if (projSubTeamList == null || projSubTeamList.size() <= 0) {
			return viewAllMembers;
		}

		for (int i = 0; i < projSubTeamList.size(); i++) {
			ProjSubTeamBase subteam = (ProjSubTeamBase) projSubTeamList.get(i);
			String subteamName = subteam.getSubTeamName();
			if (!subteamNameToProjSubTeamMap.containsKey(subteamName)) {
				subteamNameToProjSubTeamMap.put(subteamName, subteam);
			}
		}

		String[] subteamNames = new String[subteamNameToProjSubTeamMap.size()];
		Set keySets = subteamNameToProjSubTeamMap.keySet();
		Iterator it = keySets.iterator();
		int countIndex = 0;
		while (it.hasNext()) {
			String subteamName = (String) it.next();
			subteamNames[countIndex++] = new String(subteamName);
		}

		// Use the Arrays class to sort the array
		Arrays.sort(subteamNames, String.CASE_INSENSITIVE_ORDER);

		// Collect the subteams in sorted name order
		for (int i = 0; i < subteamNames.length; i++) {

			String subteamName = subteamNames[i];
			ProjSubTeamBase subteam = (ProjSubTeamBase) subteamNameToProjSubTeamMap.get(subteamName);
			viewAllMembers.add(subteam);
		}

		return viewAllMembers;
	}
	
	@Override
	public List<List<ProjSubTeamBase>> loadCrossProjSubTeams(int companyKey) throws ServerException {
		try {
			// Fetches every sub-team of the company, then buckets them by project object key; each
			// bucket keeps the fetch order, but the order of the buckets follows HashMap iteration
			// and is not defined.
			List list = projectIF.getAllCompanySubteamList(companyKey);
			Map data = new HashMap();
			for (ProjSubTeamBase t:(List<ProjSubTeamBase>)list) {
				List group = (List) data.computeIfAbsent(t.getProjObjKey(),k->new ArrayList());
				group.add(t);
			}
			return new ArrayList<>(data.values());
		}catch(Exception e) {
			logger.warn("loadCrossProjSubTeams failed",e);
			throw new ServerException(e);
			
		}
	}

	@Override
	public List<StateTransition> loadStateTransitions(int companyKey, int processKey, int state1Key) {
		return StateDao.loadStateTransitions(companyKey, processKey, state1Key);
	}

	@Override
	public List<StateTransition> loadStateTransitionsFromState2(int companyKey, int processKey, int state2Key) {
		return StateDao.loadStateTransitionsFromState2(companyKey, processKey, state2Key);
	}

	@Override
	public List<StateTransitionCond> loadStateTransitionCond(int companyKey, int processKey, int state1Key) {
		return StateDao.loadStateTransitionCond(companyKey, processKey, state1Key);
	}

	@Override
	public List<StateTransitionCond> loadStateTransitionCondFromState2(int companyKey, int processKey, int state2Key) {
		return StateDao.loadStateTransitionCondFromState2(companyKey, processKey, state2Key);
	}
	
	@Override
	public void deleteAuthToConditions(Company company, int processKey, int stateKey) throws ServerException {
		// The Company argument must be non-null; only its key reaches the DAO. The three delete
		// methods below follow the same pattern.
		int companyKey = company.getCompanyKey();
		
		StateDao.deleteAuthToConditions(companyKey, processKey, stateKey);
	}

	@Override
	public void deleteIssueStateCondDef(Company company, int issueTypeKey, int udaSet, int udaRefNo)
			throws ServerException {
		int companyKey = company.getCompanyKey();

		StateDao.deleteIssueStateCondDef(companyKey, issueTypeKey, udaSet, udaRefNo);

	}

	@Override
	public void deleteStateCondDefByUdaSet(Company company, int projObjKey, int udaSet, int udaRefNo)
			throws ServerException {
		int companyKey = company.getCompanyKey();

		StateDao.deleteStateCondDefByUdaSet(companyKey, projObjKey, udaSet, udaRefNo);
	}

	@Override
	public void deleteStateCondDefBySdaSet(Company company, int sdaSet, int sdaRefNo)
			throws ServerException {
		int companyKey = company.getCompanyKey();

		StateDao.deleteStateCondDefBySdaSet(companyKey, sdaSet, sdaRefNo);
	}

	@Override
	public boolean isStateTransitionApplyMultiArg(int companyKey, int processKey, int stateKey) {
		// Returns true when at least one condition of the state has neither argument equal to
		// "-1"; an empty list gives false. The loop does not stop at the first match.
		List stateTransitionCondList = loadStateTransitionCond(companyKey, processKey, stateKey);

		boolean result = false;

		// Both getArg1 and getArg2 must be non-null, because equals is called on their results.
		for (StateTransitionCond stateTransitionCond: (List<StateTransitionCond>)stateTransitionCondList) {
			// A condition counts when both of its arguments are set
			if (!stateTransitionCond.getArg1().equals("-1") &&
				!stateTransitionCond.getArg2().equals("-1")) {
				result = true;
			}
		}
		return result;
	}

	@Override
	public List loadProjStateTransitions(int companyKey, int processKey) throws ServerException {
		// Builds one flat list of all transitions for the process. State key 0 is queried first,
		// then each state definition in the order the DAO returns them.
		List result = new LinkedList();

		List stateDefs = loadStateDefs(companyKey, processKey);
		List tmpList;

		tmpList = loadStateTransitions(companyKey, processKey, 0);
		// The DAO may return null or an empty list; either one is skipped so that addAll never
		// receives null.
		if (tmpList != null && tmpList.size() > 0) {
			result.addAll(tmpList);
		}

		Iterator ite = stateDefs.iterator();
		while (ite.hasNext()) {
			StateDef sd = (StateDef) ite.next();
			tmpList = loadStateTransitions(companyKey, processKey, sd.getStateKey());
			if (tmpList != null && tmpList.size() > 0) {
				result.addAll(tmpList);
			}
		}
		return result;
	}

	@Override
	public List<StateDef> loadStateDefs(int companyKey, int processKey) {
		return StateDao.loadStateDefs(companyKey, processKey);
	}

	@Override
	public boolean isProcessWithConditionalState(int companyKey, int processKey) {
		// True when any state definition has the conditional flag "Y"; any other value, such as
		// "N", counts as false, and a null flag would throw.
		List stateDefList = StateDao.loadStateDefs(companyKey, processKey);
		boolean flag = false;
		for (StateDef stateDef:(List<StateDef>)stateDefList) {
			  if (stateDef.getIsConditionalStateFlag().equals("Y")) {
				flag = true;
			  }
		}
		return flag;
	 }
	
	@Override
	public void createStateDefs(Company company, int projectKey, FormSetting fs) throws ServerException, ValidationException {

		// The UDA set defaults to 0 when the form has no uda_set value; the same value is stored
		// on every state created below.
		int uda_set = fs.getInt("uda_set", 0);

		String stateName = "";

		String authRole = "";
		int authKey = 0;
		int due = 0;

		String emailTo = "";
		String orgObjKeysForProjMgrs = "";
		String orgObjKeysForProjWorkers = "";
		String orgObjKeysForProjBrowsers = "";
		String orgObjKeysForOrgSupervisors = "";
		String orgObjKeysForOrgMembers = "";

		// The "chooseOne" choice is turned into "Y" only when it equals "external"; a missing or
		// different value gives "N".
		String externalWorkflowChoice = fs.getValue("chooseOne");
		String externalWorkflowFlag = externalWorkflowChoice;

		String isFinishedStateFlag = "N";
		String isRejectedStateFlag = "N";
		String isConditionalStateFlag = "N";
		int defaultStateKey = 0;

		ValidationException ve = new ValidationException();

		// Reject the form when the step names do not pass validation
		if (checkStepsName(fs, projectKey, ve, uda_set)) {
			throw ve;
		}

		// Form steps are numbered 1 to 10; each step with a non-empty steps_name creates one state
		// definition from its auth_role, auth_key and due fields. Email, organisation keys and the
		// finished, rejected and conditional flags always get the defaults set above.
		for (int i = 1; i <= 10; i++) {
			String val = fs.getValue("steps_name" + i);
			if (!val.equals("")) {
				stateName = fs.getValue("steps_name" + i);
				authRole = fs.getValue("auth_role" + i);
				authKey = fs.getInt("auth_key" + i, 0);
				due = fs.getInt("due" + i, 0);

				if (externalWorkflowChoice != null && externalWorkflowChoice.equals("external")) {
					externalWorkflowFlag = "Y";
				} else {
					externalWorkflowFlag = "N";
				}

				int companyKey = company.getCompanyKey();
				createStateDef(companyKey, projectKey, stateName, authRole, authKey, due, uda_set, emailTo,
				orgObjKeysForProjMgrs, orgObjKeysForProjWorkers, orgObjKeysForProjBrowsers,
				orgObjKeysForOrgSupervisors, orgObjKeysForOrgMembers, externalWorkflowFlag, isFinishedStateFlag,
				isRejectedStateFlag, isConditionalStateFlag, defaultStateKey);
			}
		}
	}
	

	@Override
	@Transactional
	public void UDAtoStateDef(Company company, ProjectPath pp, String UdaRefNo, int udaSet) throws ServerException {
		// Fills in a missing reference number on every state of the project: udaSet 1 sets
		// UdaRefNo, and any other value sets DocUdaRefNo. States that already have a non-empty
		// value are left unchanged.
		List<StateDef> stateDefList = (List<StateDef>)loadStateDefs(company.getCompanyKey(), pp.getProjectKey());
		if (udaSet == 1) {
			for (StateDef stateDef : stateDefList) {
				logger.info(stateDef.getStateName());
				// Only the exact empty string counts as missing, and the getter must not return
				// null.
				if (stateDef.getUdaRefNo().equals("")) {
					stateDef.setUdaRefNo(UdaRefNo);
				}
			}
		}
		else {
			for (StateDef stateDef : stateDefList) {
				logger.info(stateDef.getStateName());
				if (stateDef.getDocUdaRefNo().equals("")) {
					stateDef.setDocUdaRefNo(UdaRefNo);
				}
			}
		}	
	}

	/**
	 * Thin delegate to the DAO that returns its int result; this overload passes no document,
	 * display or action values.
	 */
	@Transactional
	private int createStateDef(int companyKey, 
							   int projectKey,
							   String stateName,
							   String authRole,
                               int authKey,
							   int due, 
							   int uda_set,
							   String emailTo,
							   String orgObjKeysForProjMgrs,
							   String orgObjKeysForProjWorkers,
							   String orgObjKeysForProjBrowsers,
							   String orgObjKeysForOrgSupervisors,
							   String orgObjKeysForOrgMembers,
							   String exteranlWorkflowFlag,
							   String isFinishedStateFlag,
							   String isRejectedStateFlag,
							   String isConditionalStateFlag,
							   int defaultStateKey) {

		return StateDao.createStateDef(companyKey,
									   projectKey,
									   stateName,
									   authRole,
									   authKey,
									   due, 
									   uda_set,
									   emailTo,
									   orgObjKeysForProjMgrs,
									   orgObjKeysForProjWorkers,
									   orgObjKeysForProjBrowsers,
									   orgObjKeysForOrgSupervisors,
									   orgObjKeysForOrgMembers,
									   exteranlWorkflowFlag,
									   isFinishedStateFlag,
									   isRejectedStateFlag,
									   isConditionalStateFlag,
									   defaultStateKey);
	}

	
	/**
	 * Overload that also forwards the applyForDoc flag and the display and action text to the
	 * matching DAO method.
	 */
	@Transactional
	private int createStateDef(int companyKey, 
			   int processKey,
			   String stateName,
			   String authRole,
               int authKey,
			   int due, 
			   int uda_set,
			   String emailTo,
			   String orgObjKeysForProjMgrs,
			   String orgObjKeysForProjWorkers,
			   String orgObjKeysForProjBrowsers,
			   String orgObjKeysForOrgSupervisors,
			   String orgObjKeysForOrgMembers,
			   String exteranlWorkflowFlag,
			   boolean applyForDoc,
			   String display, 
			   String action,
			   String isFinishedStateFlag,
			   String isRejectedStateFlag,
			   String isConditionalStateFlag,
			   int defaultStateKey) {

		return StateDao.createStateDef(companyKey,
			       					   processKey,
			       					   stateName,
			       					   authRole,
			       					   authKey,
			       					   due, 
			       					   uda_set,
			       					   emailTo,
			       					   orgObjKeysForProjMgrs,
			       					   orgObjKeysForProjWorkers,
			       					   orgObjKeysForProjBrowsers,
			       					   orgObjKeysForOrgSupervisors,
			       					   orgObjKeysForOrgMembers,
			       					   exteranlWorkflowFlag,
			       					   applyForDoc, 
			       					   display,
			       					   action, 
			       					   isFinishedStateFlag,
			       					   isRejectedStateFlag,
			       					   isConditionalStateFlag,
			       					   defaultStateKey);
	}

	@Override
	@Transactional
	public void addStateDef(Company company, int projectKey, int stateDefSize, FormSetting fs)
			throws ServerException, ValidationException {

		int companyKey = company.getCompanyKey();
		
		// The form values are read outside the try block, so any error they raise is not wrapped
		// in ServerException.
		int uda_set = fs.getInt("uda_set", 0);
		String stateName = fs.getValue("stateName");
		String display = fs.getValue("display");
		String action = fs.getValue("action");
		String authRole = fs.getValue("auth_role");
		int authKey = fs.getInt("auth_key", 0);
		int due = fs.getInt("due", 0);

		// Failures in this block are printed and rethrown wrapped in ServerException.
		try {
			// The new state takes the next reference number after the current maximum for the
			// company and project; if the max is 7, the state is inserted as 8. Reading the
			// maximum and inserting are two separate DAO calls.
			int max = StateDao.loadMaxRef_no(companyKey, projectKey);
			StateDao.insertNewStateDef(companyKey, projectKey, max+1, stateName, display, action, authRole, authKey, due, uda_set);
		} catch (Exception e1) {
			e1.printStackTrace();
			throw new ServerException(e1);
		}
	}
	
	@Override
	public int getObjCount(Company company, int projKey , int udaSet) throws ServerException {

		// UDA sets other than 1 and 5 count the tasks loaded for the project; a null task list
		// gives -1.
		if(udaSet != 1  && udaSet != 5 ) {
			List allTask = taskIF.loadTasksByProject(projKey, udaSet);
			
			if (allTask != null) return allTask.size();
			
			else return -1;
		}
		
		else {
			
			// For sets 1 and 5 the count comes from the usage record; -1 remains when no usage
			// record exists.
			int total = -1;
			
			Usage usage = taskIF.getTaskByUsage(company.getCompanyKey(), projKey);
			
			if ( (usage != null) ) {
				if(udaSet == 1) {
					int inactTopic = usage.getInactiveTopicCount();
					int actTopic = usage.getActiveTopicCount();
					
					// Topic total is inactive plus active; for example, 2 inactive and 3 active
					// give 5.
					total = inactTopic + actTopic;
				}
		
				else if(udaSet == 5) {
					int inactDoc = usage.getInactiveDocCount();
					int actDoc = usage.getActiveDocCount();
					
					// Document total is computed the same way from the inactive and active
					// document counts.
					total = inactDoc + actDoc;
				}
			}
			
			return total;
		}
	}

}
