package com.fenmetia.tm.server;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.spring.transRetry.TransRetryAspect;
import com.fenmetia.tm.data.AuthToCondition;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Department;
import com.fenmetia.tm.data.OBSRoot;
import com.fenmetia.tm.data.Organization;
import com.fenmetia.tm.data.State;
import com.fenmetia.tm.data.StateDef;
import com.fenmetia.tm.data.StateTransition;
import com.fenmetia.tm.data.StateTransitionCond;
import com.fenmetia.tm.data.TreeNode;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.dao.StateDaoIF;
import com.fenmetia.tm.db.GenKey;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Concrete implementation of TaskFlowIF.
 */
@Service
public class TaskFlowIFImpl implements TaskFlowIF {
	private Logger logger =LoggerFactory.getLogger(this.getClass());

	@Autowired
    private StateDaoIF StateDao;
	
	@Autowired
    private GenKey genKey;
	    
	@Autowired
	private ResourceIF resourceIF;

	@Autowired
	private UserIF userIF = null;

	private static JoinPoint.StaticPart ajc$tjp_70;
	private static JoinPoint.StaticPart ajc$tjp_71;
	private static JoinPoint.StaticPart ajc$tjp_72;

	/**
	 * Builds one process instance from the process definition and returns its new key. Runs in two
	 * passes over the states: the first only draws instance keys, the second writes rows, so every
	 * state and transition already has an instance key when any transition row points at it. A
	 * caller-supplied stateKey2StateInstMap is filled in place with state key to state instance
	 * key. Throws ValidationException when a multi-tier sign flow can find no department with a
	 * supervisor and no report-to organization.
	 */
	static final int createAllProcessInstanceObjByProcess_aroundBody250(TaskFlowIFImpl taskFlowIFImpl, Company companyObj, com.fenmetia.tm.data.Process processObj, int objKey, 
    														  int objType, User ownerUser, User mgrUser, Map stateKey2StateInstMap, int createBy, int parentObjKey, JoinPoint joinPoint) {
	  try {
        User createUser = taskFlowIFImpl.userIF.getUserByUserKey(companyObj, createBy);
		int companyKey = companyObj.getCompanyKey();
        int processKey = processObj.getProcessKey();
        OBSRoot organizationTree = taskFlowIFImpl.resourceIF.getOBSTree(companyKey, 0);
		// Organization 0 of the tree is used as the root department for all department lookups
		// below.
		Department rootDepartment = (Department) organizationTree.getOrganization(0).getOrgBase();
		
    	Map stateKey2TransListMap = new HashMap();
    	Map stateTransKey2StateTransInstMap = new HashMap();
    	new HashMap();
    	Map stateKey2SignRoutedStateKeyListMap = new HashMap();
    	Map stateKey2SignRoutedIsOwnerMap = new HashMap();
    	Map stateKey2AuthToConditionMap = new HashMap();
        // The process instance key is drawn before any rows are written, and it is the value
        // returned.
        int processInstKey = taskFlowIFImpl.genKey.genKey("process_key");
       	
        //the caller may hand in its own state key map, otherwise a new one is used
        if(stateKey2StateInstMap == null) {
        	// A new map is used only within this call, so the caller sees no state keys.
        	stateKey2StateInstMap = new HashMap();
        }
        
    	// Both lists start empty, so the initial-transition call below still gets lists when state
    	// 0 yields none.
    	List stateTransList0 = new ArrayList();
    	List stateTransCondList0 = new ArrayList();
    	try{
    		stateTransList0 = processObj.getState(0).getStateTrans();
    		stateTransCondList0 = processObj.getState(0).getStateTransCond();
    		for(Iterator it = stateTransList0.iterator(); it.hasNext();) {
    			StateTransition stateTrans = (StateTransition) it.next();
    			// Transition instance keys come from the same "state_def_key" sequence as state
    			// instance keys, so both share one key space.
    			stateTransKey2StateTransInstMap.put(stateTrans.getStateTransitionKey(), taskFlowIFImpl.genKey.genKey("state_def_key"));   				
    		}
    		for(Iterator it = stateTransCondList0.iterator(); it.hasNext();) {
    			StateTransitionCond stateTransCond = (StateTransitionCond) it.next();
    			stateTransKey2StateTransInstMap.put(stateTransCond.getStateTransitionKey(), taskFlowIFImpl.genKey.genKey("state_def_key"));   
    		}
    	} catch(Exception e) {
    	}
    	Iterator it = processObj.getStates().iterator();
    	while(it.hasNext()) {
    		State state = (State) it.next();
    		StateDef stateDefObj = state.getStateDef();
    		if(stateDefObj != null) {
	    		// Conditional states ("Y") keep their conditional transitions, others their plain
	    		// ones. The second pass reads the list back by the same flag.
	    		stateKey2TransListMap.put(stateDefObj.getStateKey(), stateDefObj.getIsConditionalStateFlag().equals("Y") ? state.getStateTransCond() : state.getStateTrans());
	    		//remember the state instance key of each state key
	    		int stateInstKey = taskFlowIFImpl.genKey.genKey("state_def_key");
	    		stateKey2StateInstMap.put(stateDefObj.getStateKey(), stateInstKey);
	    		
	    		// store the stateinstkey and signroutedStateInstKey list match relation
	    		if(! processObj.isExternalProcess()) {
		    		//record the multi-tier sign condition of the state and the number of tiers it asks for
		    		boolean findSignNTier = false;
		    		int signTier =0;
		    		AuthToCondition authToCondSignObj = null;
		    		String ownerOrCreatOrManagerFlag = "owner";
		    		if(state.getAuthToConds() != null) 
		    		for(Iterator iter = state.getAuthToConds().iterator();iter.hasNext();) {
		    			AuthToCondition authToCondObj = (AuthToCondition) iter.next();
		    			// The first condition of any of the six kinds wins and the loop stops.
		    			// "Up" kinds take the level as the tier count directly. "To" kinds get it
		    			// from computeTiersFromUserToOrg for the owner, the manager or the
		    			// creating user.
		    			if(authToCondObj.authToUpSignNTierFromOwnerOrCreator()) {
		    				authToCondSignObj = authToCondObj;
		    				findSignNTier = true;
		    				ownerOrCreatOrManagerFlag = "owner";
		    				signTier = authToCondObj.getAuthToLevel();
		    				break;
		    			} 
		    			else if(authToCondObj.authToSignToNTierFromOwnerOrCreator()) {
		    				authToCondSignObj = authToCondObj;
		    				findSignNTier = true;
		    				ownerOrCreatOrManagerFlag = "owner";
		    				signTier = taskFlowIFImpl.computeTiersFromUserToOrg(ownerUser, organizationTree, authToCondSignObj.getAuthToLevel());
		    				break;
		    			}
		    			else if(authToCondObj.authToUpSignNTierFromManager()) {
		    				authToCondSignObj = authToCondObj;
		    				findSignNTier = true;
		    				ownerOrCreatOrManagerFlag = "manager";
		    				signTier = authToCondSignObj.getAuthToLevel();
		    				break;
		    			} 
		    			else if(authToCondObj.authToSignToNTierFromManager()) {
		    				authToCondSignObj = authToCondObj;
		    				findSignNTier = true;
		    				ownerOrCreatOrManagerFlag = "manager";
		    				signTier = taskFlowIFImpl.computeTiersFromUserToOrg(mgrUser, organizationTree, authToCondSignObj.getAuthToLevel());
		    				break;
		    			}
		    			else if(authToCondObj.authToUpSignNTierFromStateStarter()) {
		    				authToCondSignObj = authToCondObj;
		    				findSignNTier = true;
		    				ownerOrCreatOrManagerFlag = "createBy";
		    				signTier = authToCondSignObj.getAuthToLevel();
		    				break;
		    			} 
		    			else if(authToCondObj.authToSignToNTierFromStateStarter()) {
		    				authToCondSignObj = authToCondObj;
		    				findSignNTier = true;
		    				ownerOrCreatOrManagerFlag = "createBy";
		    				signTier = taskFlowIFImpl.computeTiersFromUserToOrg(createUser, organizationTree, authToCondSignObj.getAuthToLevel());
		    				break;
		    			}
		    		}
		   
		    		if(findSignNTier) {
		    			//only the first multi-tier condition of a state is used
		    			if(authToCondSignObj != null)
			    			stateKey2AuthToConditionMap.put(stateInstKey, authToCondSignObj);
		    			if(signTier > 0) {
			    			List signRoutedStateInstList = new ArrayList();
			    			//one routed state instance per tier after the first
			    			for(int j = 1; j < signTier; j++) {
			    				int signRoutedStateInst = taskFlowIFImpl.genKey.genKey("state_def_key");
			    				signRoutedStateInstList.add(signRoutedStateInst);
			    			}
			    			stateKey2SignRoutedStateKeyListMap.put(stateInstKey, signRoutedStateInstList);
		    			} else {
		    				// A signTier of 0 or below stores null, which later yields
		    				// actualSignTier 0.
		    				stateKey2SignRoutedStateKeyListMap.put(stateInstKey, null);
		    			}
		    			// store the flag describing which information of user will used to find supervisor step by step
		    			stateKey2SignRoutedIsOwnerMap.put(stateInstKey, ownerOrCreatOrManagerFlag);
		    		}
	    		}
	    	}
	    	
	    	List stateTransList = state.getStateTrans();
	    	List stateTransCondList = state.getStateTransCond();
	    	if(stateTransList != null) {
		    	for(Iterator it2 = stateTransList.iterator(); it2.hasNext();) {
		    		StateTransition stateTrans = (StateTransition) it2.next();
		    		stateTransKey2StateTransInstMap.put(stateTrans.getStateTransitionKey(), taskFlowIFImpl.genKey.genKey("state_def_key"));
		    	}
	    	}
	    	if(stateTransCondList != null) {
		    	for(Iterator it2 = stateTransCondList.iterator(); it2.hasNext();) {
		    		StateTransitionCond stateTransCond = (StateTransitionCond) it2.next();
		    		stateTransKey2StateTransInstMap.put(stateTransCond.getStateTransitionKey(), taskFlowIFImpl.genKey.genKey("state_def_key"));
		    	}
	    	}
	    	
		}//while
    	taskFlowIFImpl.logger.debug("stateKeyToStateInstKey: " + stateKey2StateInstMap);
    	taskFlowIFImpl.logger.debug("stateTransKeyToStateTransInsKeyMap: " + stateTransKey2StateTransInstMap);
    	taskFlowIFImpl.logger.debug("stateInstKeyToSignInstKeyListMap: " + stateKey2SignRoutedStateKeyListMap);
    	//transaction-retried call for the transitions of the initial state
    	JoinPoint initialTransJoinPoint = Factory.makeJP(ajc$tjp_70, taskFlowIFImpl, taskFlowIFImpl, new Object[] {stateTransKey2StateTransInstMap, stateTransList0, stateTransCondList0, stateKey2StateInstMap,
    			Conversions.intObject(companyKey), Conversions.intObject(processInstKey), Conversions.intObject(0), Conversions.intObject(parentObjKey)});
    	TransRetryAspect initialRetryAspect = TransRetryAspect.aspectOf();
    	initialRetryAspect.annoteAboveMethod(new TaskFlowIFImpl$AjcClosure245(new Object[] {taskFlowIFImpl, taskFlowIFImpl, stateTransKey2StateTransInstMap, stateTransList0, stateTransCondList0, stateKey2StateInstMap,
    			Conversions.intObject(companyKey), Conversions.intObject(processInstKey), Conversions.intObject(0), Conversions.intObject(parentObjKey), initialTransJoinPoint}).linkClosureAndJoinPoint(4112));
    	//state instance
    	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
    	Date nowDate = new Date();
		// Only the day is kept, as an eight-digit string in the default time zone.
		String submitDate = dateFormat.format(nowDate);
		// The process instance row is written after the initial transitions and before any state
		// rows.
		taskFlowIFImpl.StateDao.createProcessInstance(companyKey, processObj.getCategoryKey(), processObj.getProcessKey(), processInstKey, objKey, createBy, submitDate, objType, processObj.getIsAppliedSignatureFlag());
	    it = processObj.getStates().iterator();
	    while(it.hasNext()) {
			State state = (State) it.next();
			StateDef stateDefObj = state.getStateDef();
			if(stateDefObj == null) {
    			continue;
    		} 
    		List stateTransCondList = new ArrayList();
    		List stateTransList = new ArrayList();
    		if(stateDefObj.getIsConditionalStateFlag().equals("Y")) {
    			stateTransCondList = (List) stateKey2TransListMap.get(stateDefObj.getStateKey());
    		} else {
    			stateTransList = (List) stateKey2TransListMap.get(stateDefObj.getStateKey());
    		}
    		// A state key without an instance key falls back to 0.
    		Integer stateInstKey = 0;
    		if((stateInstKey = (Integer) stateKey2StateInstMap.get(stateDefObj.getStateKey())) == null) { 
    			stateInstKey = 0;
    		}
    		Integer stateTranInstKeyForPass = 0;
    		Integer stateTranInstKeyForReject = 0;
    		// Pass and reject transition keys that were never mapped are stored as 0.
    		if((stateTranInstKeyForPass = (Integer) stateTransKey2StateTransInstMap.get(stateDefObj.getStateTranKeyForPass())) == null) {
    			stateTranInstKeyForPass = 0;
    		}
    		if((stateTranInstKeyForReject = (Integer) stateTransKey2StateTransInstMap.get(stateDefObj.getStateTranKeyForReject())) == null) {
    			stateTranInstKeyForReject = 0;
    		}
    		//states with a multi-tier sign condition get their own routed state and transition instances
    		if(stateKey2SignRoutedStateKeyListMap.containsKey(stateInstKey)){
    			List signRoutedStateInstKeyList = (List) stateKey2SignRoutedStateKeyListMap.get(stateInstKey);
    			String ownerOrCreatOrManagerFlag =(String) stateKey2SignRoutedIsOwnerMap.get(stateInstKey);
    			AuthToCondition authToCondition = (AuthToCondition) stateKey2AuthToConditionMap.get(stateInstKey);
    			int actualSignTier = 0;
    			if(signRoutedStateInstKeyList != null) {
    				// Tier count is the routed keys plus the starting state. Example: signTier 3
    				// gave two routed keys, so actualSignTier is 3; signTier 1 gave an empty list,
    				// so it is 1.
    				actualSignTier = signRoutedStateInstKeyList.size() + 1;
    			}
    			StateTransition agreeTrans = null;
    			StateTransition refuseTrans = null;
    			for(Iterator it2 = stateTransList.iterator(); it2.hasNext();) {
    				StateTransition trans = (StateTransition) it2.next();
    				if(trans.isForward()) {
    					agreeTrans = trans;
    				} else if(trans.isBackward()) {
    					refuseTrans = trans;
    				}
    			}
    			// Unboxing fails if the target state of the agree or reject transition has no
    			// instance key.
    			int agreeToStateInstKey = (Integer) stateKey2StateInstMap.get(agreeTrans.getState2Key());
    			int refuseToStateInstKey = (Integer) stateKey2StateInstMap.get(refuseTrans.getState2Key());
    			String authRole = "";
    			TreeNode ownerNode2Another = null;
    			TreeNode expectTargetDepartNode = null;
    			int authToOrgKey = -1;
    			int authToUserKey = 0;
    			String orgRole = "";
    			String preAuthToUserKeys = "";
    			// With no tiers, the role follows the flag and no organization is set (orgRole
    			// empty, authToOrgKey -1).
    			if(actualSignTier == 0) {
    				if("owner".equals(ownerOrCreatOrManagerFlag)) {
    					authRole = "i";
    				} else if("manager".equals(ownerOrCreatOrManagerFlag)) {
    					authRole = "7";
    				} else if("createBy".equals(ownerOrCreatOrManagerFlag)) {
    					authRole = "j";
    				} 
    			} else {
    				// With tiers, the start is the user's own organization. A missing owner or
    				// manager gives organization and user key 0. The creating user's key is always
    				// createBy, even when its user record is null.
    				authRole = "o";
    				orgRole = "o";
    				switch(ownerOrCreatOrManagerFlag) {
	    				case "owner":
	    					authToOrgKey = ownerUser != null ? ownerUser.getOrgKey() : 0;
	    					authToUserKey = ownerUser == null ? 0 : ownerUser.getUserKey();
	    					break;
	    				case "manager":
	    					authToOrgKey = mgrUser != null ? mgrUser.getOrgKey(): 0;
	    					authToUserKey = mgrUser != null ? mgrUser.getUserKey(): 0;
	    					break;
	    				case "createBy":
	    					authToOrgKey = createUser == null ? 0: createUser.getOrgKey(); 
	    					authToUserKey = createBy;
	    					break;
	    				default:
	    					break;
    				}
    				ownerNode2Another = organizationTree.getTreeNode(authToOrgKey);
    				
    				Department ownerDepartment = taskFlowIFImpl.getDepartment(companyKey, ownerNode2Another, rootDepartment);
    				// Three cases: the department has no supervisor, the user heads it, or someone
    				// else heads it.
    				if(!ownerDepartment.hasSupervisor()) {
    					//start from the closest department in the sign flow that has a boss
    					TreeNode firstHasBossDepartNode0 = taskFlowIFImpl.getHasBossDepartInSignFlow(companyKey, signRoutedStateInstKeyList, ownerNode2Another, rootDepartment);
    					if(firstHasBossDepartNode0 == null) {
    						// With no supervised department in the sign flow, fall back to the
    						// organization the user reports to.
    						Organization reportToOrg = organizationTree.getReportToOrganization(authToUserKey);
    						if(reportToOrg == null) {
    							taskFlowIFImpl.logger.debug("can't find report to organization!");
    							throw new ValidationException("msg.validation.find.empty.closest.has.supervisor.department");
    						}
    						ownerNode2Another = organizationTree.getTreeNode(reportToOrg.getOrgObjKey());
    						orgRole = "o";
    						authToOrgKey = ownerNode2Another.getNodeKey();
    					} else {
    						ownerNode2Another = firstHasBossDepartNode0;
    						orgRole = "o";
    						authToOrgKey = ownerNode2Another.getNodeKey();
    						// Only owner and manager flows are checked against the tier count
    						// here. Creator flows are not.
    						if(ownerOrCreatOrManagerFlag.equals("owner") 
	    							&& !taskFlowIFImpl.checkSupervisorsInSignTier(companyKey, authToOrgKey, actualSignTier, ownerUser, organizationTree, rootDepartment)) {
    							throw new ValidationException("msg.validation.find.empty.closest.has.supervisor.department");
    						} else if(ownerOrCreatOrManagerFlag.equals("manager") 
	    							&& !taskFlowIFImpl.checkSupervisorsInSignTier(companyKey, authToOrgKey, actualSignTier, mgrUser, organizationTree, rootDepartment)) {
    							throw new ValidationException("msg.validation.find.empty.closest.has.supervisor.department");
    						}
    					}
    				} else if(ownerDepartment.managedBy(authToUserKey)) {//if the user is the department chief
    					if(state.getAuthToConds() != null)
				    	for(Iterator iter = state.getAuthToConds().iterator();iter.hasNext();) {
			    			AuthToCondition authToCondObj = (AuthToCondition) iter.next();
			    			if(authToCondObj.authToSignToNTierFromOwnerOrCreator()) {
			    				// With a single tier, no routed states exist, so the role falls
			    				// back to the owner role with no organization.
			    				if(actualSignTier == 1) {
			    					authRole = "i";
				    				orgRole = "";
				    				authToOrgKey = -1;
			    				} else {
			    					ownerNode2Another = (TreeNode) ownerNode2Another.getParent();
			    					orgRole = "o";
			    					authToOrgKey = ownerNode2Another.getNodeKey();
			    					
			    					// Signing already begins one level up, so one routed state
			    					// instance is dropped. Example: keys [k1, k2] for tier 3
			    					// become [k1].
			    					signRoutedStateInstKeyList.remove(signRoutedStateInstKeyList.size() - 1);
			    					Department expectTargetDep = taskFlowIFImpl.getDepartment(companyKey, ownerNode2Another, rootDepartment);
					    			if(!expectTargetDep.hasSupervisor()) {
					    				TreeNode firstHasBossDepartNode0 = taskFlowIFImpl.getHasBossDepartInSignFlow(companyKey, signRoutedStateInstKeyList, ownerNode2Another, rootDepartment);
					    				// Only the owner/creator kinds recompute the first
					    				// supervised department. The manager and state-starter
					    				// kinds use the result as found.
					    				firstHasBossDepartNode0 = taskFlowIFImpl.recomputeFirstHasBossDepartNode(organizationTree, firstHasBossDepartNode0, ownerOrCreatOrManagerFlag, ownerUser, mgrUser);
						    			if(firstHasBossDepartNode0 == null) {
						    				Organization reportToOrg = organizationTree.getReportToOrganization(authToUserKey);
						    				if(reportToOrg == null) {
						    					taskFlowIFImpl.logger.debug("can't find report to organization!");
						    					throw new ValidationException("msg.validation.find.empty.closest.has.supervisor.department");
						    				}
						    				ownerNode2Another = organizationTree.getTreeNode(reportToOrg.getOrgObjKey());
						    				orgRole = "o";
						    				authToOrgKey = ownerNode2Another.getNodeKey();
						    			} else {
						    				ownerNode2Another = firstHasBossDepartNode0;
		    								orgRole = "o";
		    								authToOrgKey = ownerNode2Another.getNodeKey();
						    			}
					    			}
			    				}
				    			break;
			    			} else if(authToCondObj.authToUpSignNTierFromOwnerOrCreator()) {
			    				ownerNode2Another = (TreeNode) ownerNode2Another.getParent();
			    				// At the top of the tree there is no department above, so the role
			    				// falls back to the owner role.
			    				if(ownerNode2Another == null) {
			    					authRole = "i";
						    		orgRole = "";
						    		authToOrgKey = -1;
			    				} else {
				    				Department expectTargetDep = taskFlowIFImpl.getDepartment(companyKey, ownerNode2Another, rootDepartment);
					    			if(!expectTargetDep.hasSupervisor()) {
					    				// The "Up" kinds pass the target department rather than
					    				// the root department as the last argument.
					    				TreeNode firstHasBossDepartNode0 = taskFlowIFImpl.getHasBossDepartInSignFlow(companyKey, signRoutedStateInstKeyList, ownerNode2Another, expectTargetDep);
					    				firstHasBossDepartNode0 = taskFlowIFImpl.recomputeFirstHasBossDepartNode(organizationTree, firstHasBossDepartNode0, ownerOrCreatOrManagerFlag, ownerUser, mgrUser);
	    								if(firstHasBossDepartNode0 == null) {
				    						Organization reportToOrg = organizationTree.getReportToOrganization(authToUserKey);
						    				if(reportToOrg == null) {
						    					taskFlowIFImpl.logger.debug("can't find report to organization!");
						    					throw new ValidationException("msg.validation.find.empty.closest.has.supervisor.department");
						    				}
						    				ownerNode2Another = organizationTree.getTreeNode(reportToOrg.getOrgObjKey());
						    				orgRole = "o";
						    				authToOrgKey = ownerNode2Another.getNodeKey();
				    					} else {
			    							ownerNode2Another = firstHasBossDepartNode0;
			    							orgRole = "o";
			    							authToOrgKey = ownerNode2Another.getNodeKey();
			    						}
					    			} else {
					    				orgRole = "o";
					    				authToOrgKey = ownerNode2Another.getNodeKey();
					    			}
			    				}
			    				break;
			    			} else if(authToCondObj.authToSignToNTierFromManager()) {
			    				if(actualSignTier == 1) {
					    			authRole = "7";
						    		orgRole = "";
						    		authToOrgKey = -1;
					    		} else {
					    			ownerNode2Another = (TreeNode) ownerNode2Another.getParent();
			    					orgRole = "o";
			    					authToOrgKey = ownerNode2Another.getNodeKey();
			    					
			    					signRoutedStateInstKeyList.remove(signRoutedStateInstKeyList.size() - 1);
			    					Department expectTargetDep = taskFlowIFImpl.getDepartment(companyKey, ownerNode2Another, rootDepartment);
					    			if(!expectTargetDep.hasSupervisor()) {
					    				TreeNode firstHasBossDepartNode0 = taskFlowIFImpl.getHasBossDepartInSignFlow(companyKey, signRoutedStateInstKeyList, ownerNode2Another, rootDepartment);
	    								if(firstHasBossDepartNode0 == null) {
	    									Organization reportToOrg = organizationTree.getReportToOrganization(authToUserKey);
						    				if(reportToOrg == null) {
						    					taskFlowIFImpl.logger.debug("can't find report to organization!");
						    					throw new ValidationException("msg.validation.find.empty.closest.has.supervisor.department");
						    				}
						    				ownerNode2Another = organizationTree.getTreeNode(reportToOrg.getOrgObjKey());
						    				orgRole = "o";
						    				authToOrgKey = ownerNode2Another.getNodeKey();
										} else {
				    							ownerNode2Another = firstHasBossDepartNode0;
				    							orgRole = "o";
				    							authToOrgKey = ownerNode2Another.getNodeKey();
				    					}
					    			}
			    				}
			    				break;
			    			} else if(authToCondObj.authToUpSignNTierFromManager()) {
			    				ownerNode2Another = (TreeNode) ownerNode2Another.getParent();
			    				if(ownerNode2Another == null) { 
					    			authRole = "7";
						    		orgRole = "";
						    		authToOrgKey = -1;
					    		} else {
					    			Department expectTargetDep = taskFlowIFImpl.getDepartment(companyKey, ownerNode2Another, rootDepartment);
					    			if(!expectTargetDep.hasSupervisor()) {
					    				TreeNode firstHasBossDepartNode0 = taskFlowIFImpl.getHasBossDepartInSignFlow(companyKey, signRoutedStateInstKeyList, ownerNode2Another, expectTargetDep);
			    						if(firstHasBossDepartNode0 == null) {
				    						Organization reportToOrg = organizationTree.getReportToOrganization(authToUserKey);
						    				if(reportToOrg == null) {
						    					taskFlowIFImpl.logger.debug("can't find report to organization!");
						    					throw new ValidationException("msg.validation.find.empty.closest.has.supervisor.department");
						    				}
						    				ownerNode2Another = organizationTree.getTreeNode(reportToOrg.getOrgObjKey());
						    				orgRole = "o";
						    				authToOrgKey = ownerNode2Another.getNodeKey();
				    					} else {
			    							ownerNode2Another = firstHasBossDepartNode0;
			    							orgRole = "o";
			    							authToOrgKey = ownerNode2Another.getNodeKey();
			    						}
					    			} else {
					    				orgRole = "o";
					    				authToOrgKey = ownerNode2Another.getNodeKey();
					    			}
					    		}
			    				break;
			    			} else if(authToCondObj.authToSignToNTierFromStateStarter()) {
			    				if(actualSignTier == 1) {
					    			authRole = "j";
						    		orgRole = "";
						    		authToOrgKey = -1;
					    		} else {
					    			ownerNode2Another = (TreeNode) ownerNode2Another.getParent();
			    					orgRole = "o";
			    					authToOrgKey = ownerNode2Another.getNodeKey();
			    					
			    					signRoutedStateInstKeyList.remove(signRoutedStateInstKeyList.size() - 1);
			    					Department expectTargetDep = taskFlowIFImpl.getDepartment(companyKey, ownerNode2Another, rootDepartment);
					    			if(!expectTargetDep.hasSupervisor()) {
					    				TreeNode firstHasBossDepartNode0 = taskFlowIFImpl.getHasBossDepartInSignFlow(companyKey, signRoutedStateInstKeyList, ownerNode2Another, rootDepartment);
			    						if(firstHasBossDepartNode0 == null) {
				    						Organization reportToOrg = organizationTree.getReportToOrganization(authToUserKey);
						    				if(reportToOrg == null) {
						    					taskFlowIFImpl.logger.debug("can't find report to organization!");
						    					throw new ValidationException("msg.validation.find.empty.closest.has.supervisor.department");
						    				}
						    				ownerNode2Another = organizationTree.getTreeNode(reportToOrg.getOrgObjKey());
						    				orgRole = "o";
						    				authToOrgKey = ownerNode2Another.getNodeKey();
				    					} else {
			    							ownerNode2Another = firstHasBossDepartNode0;
			    							orgRole = "o";
			    							authToOrgKey = ownerNode2Another.getNodeKey();
				    					}
					    			}
			    				}
			    				break;
			    			} else if(authToCondObj.authToUpSignNTierFromStateStarter()) {
			    				ownerNode2Another = (TreeNode) ownerNode2Another.getParent();
			    				if(ownerNode2Another == null) { 
					    			authRole = "j";
						    		orgRole = "";
						    		authToOrgKey = -1;
					    		} else {
					    			Department expectTargetDep = taskFlowIFImpl.getDepartment(companyKey, ownerNode2Another, rootDepartment);
					    			if(!expectTargetDep.hasSupervisor()) {
					    				TreeNode firstHasBossDepartNode0 = taskFlowIFImpl.getHasBossDepartInSignFlow(companyKey, signRoutedStateInstKeyList, ownerNode2Another, expectTargetDep);
	    								if(firstHasBossDepartNode0 == null) {
				    						Organization reportToOrg = organizationTree.getReportToOrganization(authToUserKey);
						    				if(reportToOrg == null) {
						    					taskFlowIFImpl.logger.debug("can't find report to organization!");
						    					throw new ValidationException("msg.validation.find.empty.closest.has.supervisor.department");
						    				}
						    				ownerNode2Another = organizationTree.getTreeNode(reportToOrg.getOrgObjKey());
						    				orgRole = "o";
						    				authToOrgKey = ownerNode2Another.getNodeKey();
				    					} else {
			    							ownerNode2Another = firstHasBossDepartNode0;
			    							orgRole = "o";
			    							authToOrgKey = ownerNode2Another.getNodeKey();
				    					}
					    			} else {
					    				orgRole = "o";
					    				authToOrgKey = ownerNode2Another.getNodeKey();
					    			}
			    				}
			    				break;
			    			} else if(authToCondObj.authToPreassignedUsers()) {
			    				preAuthToUserKeys = authToCondObj.getPreassignedUserKeys();
			    				break;
			    			} else if(authToCondObj.authToSelectedUsers()) {
			    				break;
			    			}
			    		}
    				} else if(ownerOrCreatOrManagerFlag.equals("owner") || ownerOrCreatOrManagerFlag.equals("manager")) {
    					//the department has a boss other than the user: make sure the sign tiers can be covered by supervisors
						if(ownerOrCreatOrManagerFlag.equals("owner") 
    							&& !taskFlowIFImpl.checkSupervisorsInSignTier(companyKey, authToOrgKey, actualSignTier, ownerUser, organizationTree, rootDepartment)) {
							throw new ValidationException("msg.validation.find.empty.closest.has.supervisor.department");
						} else if(ownerOrCreatOrManagerFlag.equals("manager") 
    							&& !taskFlowIFImpl.checkSupervisorsInSignTier(companyKey, authToOrgKey, actualSignTier, mgrUser, organizationTree, rootDepartment)) {
							throw new ValidationException("msg.validation.find.empty.closest.has.supervisor.department");
						}
    				}
    			}
    			
    			taskFlowIFImpl.StateDao.createStateInstance(companyKey, processObj.getProcessKey(), processInstKey, stateInstKey, stateDefObj.getStateKey(), 
	    					stateDefObj.getStateType(), stateDefObj.getStateName(), stateDefObj.getDisplay(), stateDefObj.getPermission(), 
	    					stateDefObj.getDue(), stateDefObj.getEmailTo(), stateDefObj.getOrgObjKeysForProjMgrs(), stateDefObj.getOrgObjKeysForProjWorkers(),
	    					stateDefObj.getOrgObjKeysForProjBrowsers(), stateDefObj.getOrgObjKeysForOrgSupervisors(), stateDefObj.getOrgObjKeysForOrgMembers(), stateDefObj.getExternalWorkflowFlag(), 
	    					stateDefObj.getIsFinishedStateFlag(), stateDefObj.getIsRejectedStateFlag(), stateDefObj.getIsMultiDecisionFlag(), stateTranInstKeyForPass, 
	    					stateTranInstKeyForReject, stateDefObj.getIsConditionalStateFlag(), stateDefObj.getEmailFlag(), stateDefObj.getPushNotificationFlag());
    			// The first role and organization are the computed ones, with level 0. The second
    			// set copies the template condition when one was found, otherwise it repeats the
    			// computed values.
    			taskFlowIFImpl.StateDao.createAuthToConditionInstance(processInstKey, stateInstKey, taskFlowIFImpl.genKey.genKey("auth_to_cond_key"),    			
    					taskFlowIFImpl.getInstanceAuthRoleByObj(authRole, objType),  authToOrgKey, orgRole, 0, preAuthToUserKeys,
    					authToCondition != null ? taskFlowIFImpl.getInstanceAuthRoleByObj(authToCondition.getAuthRole(), objType) : 
    						taskFlowIFImpl.getInstanceAuthRoleByObj(authRole, objType), 
    					authToCondition != null ? authToCondition.getAuthToOrgKey() : authToOrgKey, authToCondition != null ? authToCondition.getOrgRole() : orgRole, 
    					authToCondition != null ? authToCondition.getAuthToLevel() : 0);
    			// Zero or one tier needs no routed states, so the state's normal transitions are
    			// created through the retried call.
    			if(actualSignTier == 0 || actualSignTier == 1) {
    				//transaction-retried call for the transitions of this state
    				JoinPoint stateTransJoinPoint = Factory.makeJP(ajc$tjp_71, taskFlowIFImpl, taskFlowIFImpl, new Object[] {stateTransKey2StateTransInstMap, stateTransList, stateTransCondList, stateKey2StateInstMap,
    						Conversions.intObject(companyKey), Conversions.intObject(processInstKey), Conversions.intObject(stateInstKey), Conversions.intObject(parentObjKey)});
    				TransRetryAspect stateRetryAspect = TransRetryAspect.aspectOf();
    				stateRetryAspect.annoteAboveMethod(new TaskFlowIFImpl$AjcClosure247(new Object[] {taskFlowIFImpl, taskFlowIFImpl, stateTransKey2StateTransInstMap, stateTransList, stateTransCondList, stateKey2StateInstMap,
    						Conversions.intObject(companyKey), Conversions.intObject(processInstKey), Conversions.intObject(stateInstKey), Conversions.intObject(parentObjKey), stateTransJoinPoint}).linkClosureAndJoinPoint(4112));
    			} else if(actualSignTier > 1){
    				//route the sign flow through one state instance per supervised department above the starting one
    				int sourceStateInstKey = stateInstKey;
    				if(ownerNode2Another != null) {
    					// The routed chain starts one level above the department that signs first.
    					expectTargetDepartNode = (TreeNode) ownerNode2Another.getParent();
	    				Department expectTargetDep = null;
	    				
	    				// Each routed key stands for one tier. A department without a supervisor
	    				// uses up its key and moves one level up without creating a state, so the
	    				// chain can hold fewer states than tiers. Example: tiers 3, routed keys
	    				// [k1, k2], and the parent has no supervisor: k1 is skipped, the
	    				// grandparent gets k2, and the chain is start -> k2.
	    				for(Iterator iterator = signRoutedStateInstKeyList.iterator();iterator.hasNext();) {
	    					int signRoutedStateInstKey = (Integer)iterator.next();
	    					// Reaching the top of the tree ends the chain. Any remaining routed
	    					// keys are never used.
	    					if(expectTargetDepartNode== null) {
	    						break;
	    					}
		    				expectTargetDep = taskFlowIFImpl.getDepartment(companyKey, expectTargetDepartNode, rootDepartment);
	    					if(!expectTargetDep.hasSupervisor()) {
	    						expectTargetDepartNode = (TreeNode) expectTargetDepartNode.getParent();
		    					continue;
		    				}
		    				taskFlowIFImpl.StateDao.createStateTransitionInstance(companyKey, processKey, processInstKey,
		    						taskFlowIFImpl.genKey.genKey("state_def_key"), sourceStateInstKey, signRoutedStateInstKey, agreeTrans.getAction(), agreeTrans.getDirectionFlag());
		    				taskFlowIFImpl.StateDao.createStateTransitionInstance(companyKey, processKey, processInstKey,
			    					taskFlowIFImpl.genKey.genKey("state_def_key"), sourceStateInstKey, refuseToStateInstKey, refuseTrans.getAction(), refuseTrans.getDirectionFlag());
	    					// Each routed state copies the definition of the original state,
	    					// including its pass and reject transition instance keys.
	    					taskFlowIFImpl.StateDao.createStateInstance(companyKey, processObj.getProcessKey(), processInstKey, signRoutedStateInstKey, stateDefObj.getStateKey(), 
	 	    					stateDefObj.getStateType(), stateDefObj.getStateName(), stateDefObj.getDisplay(), stateDefObj.getPermission(), 
	 	    					stateDefObj.getDue(), stateDefObj.getEmailTo(), stateDefObj.getOrgObjKeysForProjMgrs(), stateDefObj.getOrgObjKeysForProjWorkers(),
	 	    					stateDefObj.getOrgObjKeysForProjBrowsers(), stateDefObj.getOrgObjKeysForOrgSupervisors(), 
	 	    					stateDefObj.getOrgObjKeysForOrgMembers(), stateDefObj.getExternalWorkflowFlag(), 
	 	    					stateDefObj.getIsFinishedStateFlag(), stateDefObj.getIsRejectedStateFlag(), stateDefObj.getIsMultiDecisionFlag(), stateTranInstKeyForPass, 
	 	    					stateTranInstKeyForReject, stateDefObj.getIsConditionalStateFlag(), stateDefObj.getEmailFlag(), stateDefObj.getPushNotificationFlag());
	    					// Each routed state is assigned to its own department under role "o".
	    					taskFlowIFImpl.StateDao.createAuthToConditionInstance(processInstKey, signRoutedStateInstKey, taskFlowIFImpl.genKey.genKey("auth_to_cond_key"),    			
	    							taskFlowIFImpl.getInstanceAuthRoleByObj("o", objType), expectTargetDepartNode.getNodeKey(), "o", 0, preAuthToUserKeys,
	    					    	authToCondition != null ? taskFlowIFImpl.getInstanceAuthRoleByObj(authToCondition.getAuthRole(), objType) : 
	    					    		taskFlowIFImpl.getInstanceAuthRoleByObj("o", objType), authToCondition != null ? authToCondition.getAuthToOrgKey() : expectTargetDepartNode.getNodeKey(), authToCondition != null ? authToCondition.getOrgRole() : "o", 
	    					    		authToCondition != null ? authToCondition.getAuthToLevel() : 0);
	    					// The next tier's transitions leave from the state just created.
	    					sourceStateInstKey = signRoutedStateInstKey;
		    				expectTargetDepartNode = (TreeNode) expectTargetDepartNode.getParent();
	    				}
    				}
    				// The final agree and reject transitions leave from the last routed state
    				// created, or from the starting state if none was created.
    				taskFlowIFImpl.StateDao.createStateTransitionInstance(companyKey, processKey, processInstKey,
    						taskFlowIFImpl.genKey.genKey("state_def_key"), sourceStateInstKey, agreeToStateInstKey, agreeTrans.getAction(), agreeTrans.getDirectionFlag());
    				taskFlowIFImpl.StateDao.createStateTransitionInstance(companyKey, processKey, processInstKey,
	    					taskFlowIFImpl.genKey.genKey("state_def_key"), sourceStateInstKey, refuseToStateInstKey, refuseTrans.getAction(), refuseTrans.getDirectionFlag());
    			}
    		} else {
    			// States without a sign condition get a plain instance and their transitions
    			// through the retried call.
    			taskFlowIFImpl.StateDao.createStateInstance(companyKey, processObj.getProcessKey(), processInstKey, stateInstKey, stateDefObj.getStateKey(), 
    					stateDefObj.getStateType(), stateDefObj.getStateName(), stateDefObj.getDisplay(), stateDefObj.getPermission(), 
    					stateDefObj.getDue(), stateDefObj.getEmailTo(), stateDefObj.getOrgObjKeysForProjMgrs(), stateDefObj.getOrgObjKeysForProjWorkers(),
    					stateDefObj.getOrgObjKeysForProjBrowsers(), stateDefObj.getOrgObjKeysForOrgSupervisors(), 
    					stateDefObj.getOrgObjKeysForOrgMembers(), stateDefObj.getExternalWorkflowFlag(), 
    					stateDefObj.getIsFinishedStateFlag(), stateDefObj.getIsRejectedStateFlag(), stateDefObj.getIsMultiDecisionFlag(), stateTranInstKeyForPass, 
    					stateTranInstKeyForReject, stateDefObj.getIsConditionalStateFlag(), stateDefObj.getEmailFlag(), stateDefObj.getPushNotificationFlag());
    			//transaction-retried call for the transitions of this state
    			JoinPoint stateTransJoinPoint = Factory.makeJP(ajc$tjp_72, taskFlowIFImpl, taskFlowIFImpl, new Object[] {stateTransKey2StateTransInstMap, stateTransList, stateTransCondList, stateKey2StateInstMap,
    					Conversions.intObject(companyKey), Conversions.intObject(processInstKey), Conversions.intObject(stateInstKey), Conversions.intObject(parentObjKey)});
    			TransRetryAspect stateRetryAspect = TransRetryAspect.aspectOf();
    			stateRetryAspect.annoteAboveMethod(new TaskFlowIFImpl$AjcClosure249(new Object[] {taskFlowIFImpl, taskFlowIFImpl, stateTransKey2StateTransInstMap, stateTransList, stateTransCondList, stateKey2StateInstMap,
    					Conversions.intObject(companyKey), Conversions.intObject(processInstKey), Conversions.intObject(stateInstKey), Conversions.intObject(parentObjKey), stateTransJoinPoint}).linkClosureAndJoinPoint(4112));
    			// Every auth condition of the state is copied unchanged, including its level and
    			// preassigned users.
    			if(state.getAuthToConds() != null) {
	    			for(Iterator iter = state.getAuthToConds().iterator(); iter.hasNext();) {
	    				AuthToCondition authCondObj = (AuthToCondition) iter.next();
	    				taskFlowIFImpl.StateDao.createAuthToConditionInstance(processInstKey, stateInstKey, taskFlowIFImpl.genKey.genKey("auth_to_cond_key"),    			
	        					taskFlowIFImpl.getInstanceAuthRoleByObj(authCondObj.getAuthRole(), objType),  authCondObj.getAuthToOrgKey(), authCondObj.getOrgRole(), authCondObj.getAuthToLevel(), authCondObj.getPreassignedUserKeys(),
	        					taskFlowIFImpl.getInstanceAuthRoleByObj(authCondObj.getAuthRole(), objType), 
	        					authCondObj.getAuthToOrgKey(), authCondObj.getOrgRole(), 
	        					authCondObj.getAuthToLevel());
	    			}
    			}
    		}
	    	
    	}
    	// Returned whether or not any state had a sign condition.
    	return processInstKey;
	  } catch(Throwable thrown) {
		  throw rethrow$(thrown);
	  }
    }

}
