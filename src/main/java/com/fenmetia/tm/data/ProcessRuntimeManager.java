/*
 * Tracks one process instance as it moves between states and works out which users may act in the
 * current state. The constructor checks its inputs, loads the runtime state for the given state
 * instance key and computes the authorized users from that state's authorization conditions.
 * gotoNextState and the three-argument getAuthorizedUserKeys replace the current state,
 * transitions and conditions in place and recompute authorizedUserKeys, so the getters reflect the
 * latest move. Each condition is resolved by role to user keys, sometimes narrowed to an
 * organization, then merged, de-duplicated and stripped of unknown, archived and suspended users.
 */
package com.fenmetia.tm.data;

import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.ServerException;
import com.google.common.primitives.Ints;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProcessRuntimeManager {
	private Logger _cat = LoggerFactory.getLogger(getClass());
	private OBSRoot obsRoot;
	private int projOwnerKey;
	private ProjTeam projTeam;
	private Object obj;//the object the process works on
	private ProcessInstance processInstance;
	private RuntimeState currentRuntimeState;
	/**
	 * Set only by the constructor; moving to another state changes currentStateInstance but not
	 * this key, so getCurrentStateInstanceKey keeps returning the starting key.
	 */
	private int currentStateInstanceKey;
	private StateInstance currentStateInstance;
	private List<StateTransitionInstance> currentStateTransitionInstances;
	private List<StateTransitionInstance> allStateTransitionInstances;
	private List<AuthToConditionInstance> currentAuthToConditionInstances;
	/**
	 * Replaced by a new array on every computeAuthorizedUsers run; it always matches the condition
	 * list that run used.
	 */
	private int[] authorizedUserKeys;
	private Organization rootOrg;
	private int processStarter;
	/**
	 * Comma-separated user keys, read only for conditions that authorize selected users.
	 */
	private String selectedToDoOwners;

	public ProcessRuntimeManager(OBSRoot obsRoot,int projOwnerKey, ProjTeam projTeam, Object obj,ProcessInstance processInstance,int currentStateInstanceKey,int processStarter,String selectedToDoOwners) throws ServerException {
		// Checked before any field is set, so a rejected call leaves no partly built instance;
		// projTeam and selectedToDoOwners are not checked and may be null.
		validate(obsRoot,projOwnerKey,obj,processInstance,currentStateInstanceKey);
		this.obsRoot=obsRoot;
		this.projOwnerKey = projOwnerKey;
		this.projTeam=projTeam;
		this.processInstance=processInstance;
		this.currentStateInstanceKey=currentStateInstanceKey;
		this.obj=obj;//obj may be issue, doc topic etc.
		// The organization under key 0 is the fallback when a user's own organization cannot be
		// found in the director lookups.
		this.rootOrg=obsRoot.getOrganization(0);
		this.processStarter=processStarter;
		this.selectedToDoOwners=selectedToDoOwners;
		init();
	}
	
	private void validate(OBSRoot obsRoot,int projOwnerKey, Object obj,ProcessInstance processInstance,int currentStateInstanceKey) throws ServerException{
		if(obsRoot==null || obj==null || processInstance==null|| currentStateInstanceKey<0 || projOwnerKey<0) throw new ServerException("fail to create ProcessRuntimeManager instance");
	}

	private void init(){
		// Must run after all fields are assigned, because computeAuthorizedUsers reads obsRoot,
		// projTeam, obj, processStarter and selectedToDoOwners.
		currentRuntimeState = processInstance.getRuntimeState(getCurrentStateInstanceKey());
		currentStateInstance = currentRuntimeState.getStateInstance();
		currentStateTransitionInstances=currentRuntimeState.getStateTrans();
		currentAuthToConditionInstances=currentRuntimeState.getAuthToConds();
		computeAuthorizedUsers();
	}
	
	/**
	 * Adds each comma-separated token that parses as an int and silently skips the rest;
	 * Integer.parseInt does not trim, so "3, 5" adds only 3, and a null string adds nothing.
	 */
	private void appendUserKeys(ArrayList<Integer> keys,String userKeys){
		if(userKeys!=null){
			for(String key:userKeys.split(",")){
				try{
					keys.add(Integer.parseInt(key));
				}catch(Exception e){
				}		
			}
		}
	}
	
	/**
	 * Merges the role-based keys of every current condition with any preassigned or selected keys,
	 * then de-duplicates, drops unusable users and stores the array. Example: role keys [5,7] plus
	 * preassigned "7,9,x" give [5,7,7,9], then [5,7,9], then whatever survives the user-status
	 * filter.
	 */
	private void computeAuthorizedUsers(){
		ArrayList<Integer> computedUserKeys=new ArrayList<Integer>();
		for (AuthToConditionInstance authCondition : getCurentAuthToConditionInstances()){
			ArrayList<Integer> userKeys=computeAuthorizedUsersByAuthCondition(obsRoot, projTeam, obj, authCondition);
			computedUserKeys.addAll(userKeys);
			if(authCondition.authToPreassignedUsers()){
				appendUserKeys(computedUserKeys, authCondition.getPreassignedUserKeys());
			}else if(authCondition.authToSelectedUsers()){
				appendUserKeys(computedUserKeys, selectedToDoOwners);
			}
		}	
		// De-duplication runs before the status filter so each user is looked up in obsRoot once.
		computedUserKeys=removeDuplicateUserKeys(computedUserKeys);
		computedUserKeys=filterOutInvalidUserKeys(computedUserKeys);//filter out suspended and archived users.
		makeUserKeyArray(computedUserKeys);
	}
	
	/**
	 * Keeps the first occurrence of each key in its original order, so the array order follows
	 * condition order; the contains check makes this quadratic in the list length.
	 */
	private ArrayList<Integer> removeDuplicateUserKeys(ArrayList<Integer> computedUserKeys){
		ArrayList<Integer> result=new ArrayList<Integer>();
		for(Integer userKey:computedUserKeys){
			if(result.contains(userKey)) continue;
			result.add(userKey);
		}
		return result;
	}
	
	public int[] getAuthorizedUserKeys(){
		// Returns the stored array itself, so a caller that writes into it changes what later
		// callers see.
		return authorizedUserKeys;
	}
	
	/**
	 * Uses the key passed as stateTransitionInstanceKey directly as the state instance key to
	 * load, and takes the conditions from the caller instead of from that state; the current state
	 * fields are overwritten as a side effect.
	 */
	public int[] getAuthorizedUserKeys(int executorKey,int stateTransitionInstanceKey,List<AuthToConditionInstance> newAuthToCondtionIns){
		int nextStateInstanceKey=stateTransitionInstanceKey;
		_cat.debug("nextStateInstanceKey : "+nextStateInstanceKey);
		currentRuntimeState = processInstance.getRuntimeState(nextStateInstanceKey);
		currentStateInstance = currentRuntimeState.getStateInstance();
		currentStateTransitionInstances=currentRuntimeState.getStateTrans();
		currentAuthToConditionInstances=newAuthToCondtionIns;
		computeAuthorizedUsers();
		return authorizedUserKeys;
	}
	
	/**
	 * Returns false and leaves the current state unchanged when the vote does not pass or the
	 * chosen transition is not offered by the current state; otherwise it moves to the
	 * transition's target state and returns true.
	 */
	public boolean gotoNextState(int executorKey,int stateTransitionInstanceKey,int tickets){//go to the next state based on the selected transition
		StateTransitionInstance userChoice=null;
		int nextStateInstanceKey=0;
		int currentStateKey=currentStateInstance.getStateKey();
		
		boolean stopHere = true;
		_cat.debug("state instance key: {}", currentStateInstance.getStateInstanceKey());
		
		_cat.debug("currentStateInstance: "+currentStateInstance.getDisplay());
		_cat.debug("total electors: "+currentStateInstance.getElectors());
		_cat.debug("ballot now: "+currentStateInstance.getBallot());
		_cat.debug("canPass: {}", currentStateInstance.canPass(tickets));
		
		// The reject transition is always allowed, even when canPass(tickets) is false; any other
		// transition needs the ballot to pass.
		if (currentStateInstance.canPass(tickets) 
				|| stateTransitionInstanceKey == getCurrentStateInstance().getStateTranInstKeyForReject()) stopHere = false;
	
		if (stopHere) return false;

		for(StateTransitionInstance sInst: getCurrentStateTransitionInstances()){
			_cat.debug("StateTransitionInstanceKey: "+sInst.getStateTransitionInstanceKey());
			if(sInst.getStateTransitionInstanceKey()==stateTransitionInstanceKey){
				userChoice=sInst;
				break;
			}
		}
		// Checked before any field is touched, so an unknown transition key cannot leave the
		// manager half moved.
		if(userChoice==null) return false;
		nextStateInstanceKey=userChoice.getStateInstance2Key();
		currentRuntimeState = processInstance.getRuntimeState(nextStateInstanceKey);
		currentStateInstance = currentRuntimeState.getStateInstance();
		currentStateTransitionInstances=currentRuntimeState.getStateTrans();
		currentAuthToConditionInstances=currentRuntimeState.getAuthToConds();
		computeAuthorizedUsers();
		// When the move lands on a state with the same state key and the executor is again
		// authorized there, a forward choice is repeated automatically along the first forward
		// transition of the new state.
		if(currentStateInstance.getStateKey()==currentStateKey && 
				Ints.asList(getAuthorizedUserKeys()).contains(executorKey)){
			if(userChoice.isForward()){//goback repeatly
				StateTransitionInstance nextPassStateTransitionInstance=null;
				for(StateTransitionInstance sti:currentRuntimeState.getStateTrans()){
					if(sti.isForward()){
						nextPassStateTransitionInstance=sti;
						break;
					}
				}
				if(nextPassStateTransitionInstance!=null){
					// The recursive call uses the same tickets and its result is ignored; the
					// method reports true because the first move already succeeded.
					gotoNextState(executorKey, nextPassStateTransitionInstance.getStateTransitionInstanceKey(),tickets);
				}
				return true;
			}
		}
		return true;
	}
	
	/**
	 * The first matching role wins, in the order written. When authRole is "s", only the team and
	 * owner roles can fill the result here, so other roles yield an empty list and the caller's
	 * preassigned or selected keys are the only source.
	 */
	private ArrayList<Integer> computeAuthorizedUsersByAuthCondition(OBSRoot obsRoot, ProjTeam projTeam, Object obj,AuthToConditionInstance authToCondition) {

		ArrayList<Integer> result=new ArrayList<Integer>();
		
		String authRole = authToCondition.getAuthRole();
		if(authToCondition.authToManager() || authToCondition.authToWorker() || authToCondition.authToBrowser()){
			result=computeAuthorizedUsersByProjectTeam(authToCondition,projTeam);

		}else if(authToCondition.authToOwner()){
			result = computeAuthorizedUsersByOwner(obj);

		}else if(!authRole.equals("s")){
			if(authToCondition.authToOwnerDirector()){
				result = computeAuthorizedUsersByDirectorOfOwner(authToCondition,obsRoot, obj);

			}else if(authToCondition.authToIssueManager() || authToCondition.authToManagerDirector()
					||authToCondition.authToRelatedProjectItemOwner()){
				result = computeAuthorizedUsersByIssueRoles(authToCondition,obj);

			}else if(authToCondition.authToIssueOwner()){
				result = computeAuthorizedUsersByIssueOwner();

			}else if(authToCondition.authToIssueOwnerDirector()){
				result = computeAuthorizedUsersByIssueOwnerDirector();
			}
			else if(authToCondition.authToActionOwner()){//authorize action owner
				result = computeAuthorizedUsersByActionOwner();

			}else if(authToCondition.authToActionOwnerDirector()){
				result = computeAuthorizedUsersByActionOwnerDirector();

			}
			else if(authToCondition.authToStateStarter()){//authorize the state starter
				result = computeAuthorizedusersByStateStarter();

			}else if(authToCondition.authToDocDeliveryManagers()){//authorize the doc_delivery_admin role
				result = computeDocDeliveryManagers();

			}else if(authToCondition.authToOrgManager()){
				result = computeAuthorizedUsersByDirectorAndExtDirectorOfOrg(authToCondition,obsRoot);

				
			}else if(authToCondition.authToOrgStaffs()){
				result = computeAuthorizedUsersByMemberOfOrg(authToCondition,obsRoot);

			}
		}
		
		// Team-role results were already narrowed inside computeAuthorizedUsersByProjectTeam, so
		// only the other roles go through the organization filter here.
		if(authToCondition.authToManager() || authToCondition.authToWorker() || authToCondition.authToBrowser()){//filter output should already been handled.
			;
		}else{
			result=filterAuthorizedUsersByOrgCondition(authToCondition,result);
		}
		return result;
		
	}
	
	/**
	 * With neither organization flag set every key passes unchanged. If both flags are set, the
	 * staff list replaces the manager list because it is assigned second.
	 */
	private ArrayList<Integer> filterAuthorizedUsersByOrgCondition(AuthToConditionInstance authToCondition,List<Integer> userKeys){
		ArrayList<Integer> result=new ArrayList<Integer>();
		List<String> limitedUserKeys=null;
		Organization org1;
		if(authToCondition.authToOrgManager()){
			org1=obsRoot.getOrganization(authToCondition.getAuthToOrgKey());
			limitedUserKeys=getOrgManagerUserKeys(org1);
			_cat.info("limited managers: {}",limitedUserKeys);
		}
		if(authToCondition.authToOrgStaffs()){
			org1=obsRoot.getOrganization(authToCondition.getAuthToOrgKey());
			limitedUserKeys=getOrgStaffUserKeys(org1);
			_cat.info("limited staffs: {}",limitedUserKeys);
		}
		for(int userKey:userKeys){
			// The limit lists hold strings, so each int key is compared in its decimal string
			// form.
			if(limitedUserKeys!=null && !limitedUserKeys.contains(""+userKey)){
				_cat.info("{} user is not in {}",userKey,authToCondition.getAuthToOrgKey());
				continue;
			}
			result.add(userKey);
		}
		return result;
	}
	
	private ArrayList<Integer> computeAuthorizedusersByStateStarter(){
		// Always a single entry, the processStarter value given to the constructor.
		ArrayList<Integer> result=new ArrayList<Integer>(){{
			add(processStarter);
		}};
		return result;
	}
	
	/**
	 * Scans the personnel of every organization and keeps active, unsuspended users whose
	 * comma-separated roles include the exact token doc_delivery_admin. The set removes users
	 * listed in more than one organization, so the returned order is not defined.
	 */
	public ArrayList<Integer> computeDocDeliveryManagers(){
		HashSet<Integer> s = new HashSet<>();
		List<Organization<? extends OrganizationBase>> orgs = obsRoot.getAllOrganizations();
		for(Organization<? extends OrganizationBase> org: orgs){
			for(UserBrief u: org.getPersonnels()){
				if(u.getUserRoles() != null && !u.isSuspended() && u.isActive()){
					List<String> roles = Arrays.stream(u.getUserRoles().split(",")).collect(Collectors.toList());
					if(roles.contains("doc_delivery_admin"))
					 s.add(u.getUserKey());
				}
			}
		}
		
		return new ArrayList<Integer>(s);
	}

	
	private  ArrayList<Integer> computeAuthorizedUsersByActionOwnerDirector(){//authorize the action owner's director
		ArrayList<Integer> result = new ArrayList<Integer>();
		// obj must be an Action here; any other type makes the cast throw ClassCastException.
		int userKey =((Action) obj).getOwnerKey();
		
		Organization org = obsRoot.getOrganizationByUserKey(userKey);
		if(org == null){//fall back to the root organization
			// A user found in neither their own organization nor the root one has no supervisor,
			// so the empty list is returned.
			if(!rootOrg.hasPerson(userKey)){
				return result;
			}
			org = rootOrg;
		}
		
		getClosestSupervisors(org,userKey,result);//walks up to parent organizations until a supervisor is found
		
		return result;
	}
	
	private  ArrayList<Integer> computeAuthorizedUsersByActionOwner(){//authorize the action owner	
		ArrayList<Integer> result = new ArrayList<Integer>();
		result.add(((Action)obj).getOwnerKey());
		return result;
	}
	
	private  ArrayList<Integer> computeAuthorizedUsersByIssueOwnerDirector(){
		ArrayList<Integer> result = new ArrayList<Integer>();
		// Stays -1 when obj is neither an Issue nor an Action.
		int userKey=-1;
		if(obj instanceof Issue){
			userKey =((Issue) obj).getOwnerKey();
		}else if(obj instanceof Action){
			userKey =((Action) obj).getIssueOwnerKey();
		}
		
		Organization org = obsRoot.getOrganizationByUserKey(userKey);
		if(org == null){//fall back to the root organization
			if(!rootOrg.hasPerson(userKey)){
				return result;
			}
			org = rootOrg;
		}
		
		getClosestSupervisors(org,userKey,result);//walks up to parent organizations until a supervisor is found
		return result;
	}
	
	private  ArrayList<Integer> computeAuthorizedUsersByIssueOwner(){
		ArrayList<Integer> result = new ArrayList<Integer>();
		if(obj instanceof Issue){
			result.add(((Issue) obj).getOwnerKey());
		}else if(obj instanceof Action){
			result.add(((Action) obj).getIssueOwnerKey());
		}
		return result;
	}
	
	
	private ArrayList<Integer> computeAuthorizedUsersByProjectTeam(AuthToConditionInstance authToCondition,ProjTeam projTeam){
		
		// A null team or a condition that names none of the three roles leaves this empty, so the
		// result can then hold only the project owner.
		List<User> users = new LinkedList<User>();
		
		if(projTeam!=null){
			if(authToCondition.authToManager()){
				users = projTeam.getUsersByPRole("m");
			}else if(authToCondition.authToWorker()){
				users = projTeam.getUsersByPRole("w");
			}else if(authToCondition.authToBrowser()){
				users =  projTeam.getUsersByPRole("b");
			}
		}
		
		ArrayList<Integer> result = new ArrayList<Integer>();
		Organization org1 = null;
		
		List<String> limitedUserKeys = null;
		
		if(authToCondition.authToOrgManager()){
			org1=obsRoot.getOrganization(authToCondition.getAuthToOrgKey());
			limitedUserKeys=getOrgManagerUserKeys(org1);
			_cat.debug("limitedUserKeys= "+limitedUserKeys.toString());
		}
		
		if(authToCondition.authToOrgStaffs()){
			org1=obsRoot.getOrganization(authToCondition.getAuthToOrgKey());
			limitedUserKeys=getOrgStaffUserKeys(org1);
			_cat.debug("limitedUserKeys= "+limitedUserKeys.toString());
		}
		
		for(User u : users){
			if(limitedUserKeys!=null && !limitedUserKeys.contains(""+u.getUserKey())) continue;
			
			result.add(u.getUserKey());
		}
		
		// The project owner joins manager results only when projOwnerKey is positive and, if a
		// limit is set, appears in it. Example: limit ["3","8"], team managers 3 and 4,
		// projOwnerKey 8 give [3,8].
		if(authToCondition.authToManager() && projOwnerKey>0){//add project owner if owner is in the limitedUserKeys
			if(limitedUserKeys==null || limitedUserKeys.contains(""+projOwnerKey)) result.add(projOwnerKey);
		}

		return result;

	}
	
	private ArrayList<Integer> computeAuthorizedUsersByIssueRoles(AuthToConditionInstance authToCondition,Object issueObj){
		ArrayList<Integer> result = new ArrayList<Integer>();
		
		Issue issue=null;
		
		try{
			// A non-Issue object is logged and yields an empty list instead of an exception; a
			// null object also ends in the empty list.
			issue=(Issue)issueObj;
		}catch(ClassCastException e){
			_cat.warn("Issue object needed ! ");
		}
		if(issue==null) return result;
		
		if(authToCondition.authToIssueManager()){//authorize issue manager
			result.add(issue.getManagerKey());
		}else if(authToCondition.authToRelatedProjectItemOwner()){//authorize the item owner
			// A root object key of zero or less selects the issue manager; a positive one selects
			// the parent object's owner.
			if(issue.getRootObjKey() <= 0){//if the issue is not a sub-issue, authorize the issue manager
				result.add(issue.getManagerKey());
			}else{//authorize the item owner 
				result.add(issue.getParentObjOwnerKey());
			}	
		}else if(authToCondition.authToManagerDirector()){//authorize the issue manager's supervisor
			// A negative manager key means there is no manager to look up, so no supervisor is
			// returned.
			if(issue.getManagerKey() <0) return result;
			
			Organization org1 = obsRoot.getOrganizationByUserKey(issue.getManagerKey());
			if(org1 == null){//fall back to the root organization
				if(!rootOrg.hasPerson(issue.getManagerKey())){
					return result;
				}
				org1 = rootOrg;
			}
			
			getClosestSupervisors(org1,issue.getManagerKey(),result);
		}
		return result;
	}
	
	private  ArrayList<Integer> computeAuthorizedUsersByOwner(Object obj){
		ArrayList<Integer> result = new ArrayList<Integer>();
		int userKey=-1;
		// The instanceof checks run in this order and the first match decides which owner key is
		// used.
		if(obj instanceof ProjectBase){
			userKey = ((ProjectBase) obj).getProjOwnerKey();
		}else if(obj instanceof TopicBase){
			userKey = ((TopicBase) obj).getTopicOwnerKey();
		}else if(obj instanceof TaskBase){
			userKey = ((TaskBase) obj).getTaskOwnerKey();
		}else if(obj instanceof Doc){
			userKey = ((Doc) obj).getCreatedBy();
		}else if(obj instanceof ScheduleDraft){
			userKey = projOwnerKey; //专门用于auth_to_owner的设定！对应projOwnerKey。注意此处！！！
		}else if(obj instanceof Issue){
			userKey = ((Issue) obj).getOwnerKey();
		}else if(obj instanceof Action){
			userKey = ((Action) obj).getOwnerKey();
		}
		// Only positive keys are kept, so -1 for an unhandled type and a key of 0 both give an
		// empty list.
		if(userKey>0) result.add(userKey);
		return result;
	}
	
	private ArrayList<Integer> computeAuthorizedUsersByDirectorAndExtDirectorOfOrg(AuthToConditionInstance authToCondition,OBSRoot obsRoot) {
		ArrayList<Integer> result = new ArrayList<Integer>();
		int authToOrgKey=authToCondition.getAuthToOrgKey();
		if(authToOrgKey <0) return result;
		//get directed by users and ext directed by users of the org. 
		Organization org = obsRoot.getOrganization(authToOrgKey);
		// Only internal organizations carry director lists; any other organization, or none, gives
		// an empty result.
		if(org != null && org.getOrgBase().isInternal()){
			Department orgBase = (Department) org.getOrgBase();
			
			List<Integer> orgDirectedByList = CtuUtil.parseIntegers(CtuUtil.makeTokens(orgBase.getDirectedByList(),","));
			// Directors and external directors are concatenated without removing repeats;
			// computeAuthorizedUsers removes them later.
			result.addAll(orgDirectedByList);
			
			List<Integer> orgExtDirectedByList = CtuUtil.parseIntegers(CtuUtil.makeTokens(orgBase.getExtDirectedByList(),","));
			result.addAll(orgExtDirectedByList);
			
		}
		return result;
	}
	
	private ArrayList<Integer> computeAuthorizedUsersByMemberOfOrg(AuthToConditionInstance authToCondition,OBSRoot obsRoot) {
		ArrayList<Integer> result = new ArrayList<Integer>();
		int authToOrgKey=authToCondition.getAuthToOrgKey();
		if(authToOrgKey <0) return result;
		//get all users of the org.
		Organization org = obsRoot.getOrganization(authToOrgKey);
		if(org == null) return result;
		// Adds every member whatever their status; unknown, archived and suspended users are
		// dropped later by filterOutInvalidUserKeys.
		for(UserBrief user : (List<UserBrief>)org.getPersonnels()){
			result.add(user.getUserKey());
		}
		
		return result;
	}
	
	private  ArrayList<Integer> computeAuthorizedUsersByDirectorOfOwner(AuthToConditionInstance authToCondition,OBSRoot obsRoot, Object obj){
		//Object obj can be Project,Topic,Task,Doc,Issue,Action or ScheduleDraft
		ArrayList<Integer> result = new ArrayList<Integer>();
		int userKey=-1;
		if(obj instanceof ProjectBase){
			userKey = ((ProjectBase) obj).getProjOwnerKey();
		}else if(obj instanceof TopicBase){
			userKey = ((TopicBase) obj).getTopicOwnerKey();
		}else if(obj instanceof TaskBase){
			userKey = ((TaskBase) obj).getTaskOwnerKey();
		}else if(obj instanceof Doc){
			userKey = ((Doc) obj).getCreatedBy();
		}else if(obj instanceof ScheduleDraft){
			userKey = projOwnerKey;//专门用于auth_to_owner_dir的设定！对应projOwnerKey。注意此处！！！
		}else if(obj instanceof Issue){
			userKey = ((Issue) obj).getOwnerKey();
		}else if(obj instanceof Action){
			userKey = ((Action) obj).getOwnerKey();
		}
		
		// Unlike the owner lookup, a key of 0 passes this check and goes on to the organization
		// lookup.
		if(userKey<0) return result;//user does not exist
		
		Organization org = obsRoot.getOrganizationByUserKey(userKey);
		if(org == null){//fall back to the root organization
			if(!rootOrg.hasPerson(userKey)){
				return result;
			}
			org = rootOrg;
		}
		
		getClosestSupervisors(org,userKey,result);//walks up to parent organizations until a supervisor is found
		
		return result;
	}	
	
	/**
	 * Adds directors, then external directors, in list order until it reaches the user's own key,
	 * which stops that list. Example: directors "4,9,2" for user 9 add only 4. If nothing was
	 * added and the department is not the root, it repeats the search in the parent organization;
	 * a non-internal or missing organization ends the climb.
	 */
	private void getClosestSupervisors(Organization org,int currentUserKey,ArrayList<Integer> supervisorKeys){
		if(org != null && org.getOrgBase().isInternal()){
		    Department dep = (Department) org.getOrgBase();
			for(String directedBy : CtuUtil.makeTokens(dep.getDirectedByList(),",")){
				try{
	    			int directedByKey = Integer.parseInt(directedBy);
	    			// Stopping at the user's own key means entries after it are never added;
	    			// unparsable tokens are skipped without ending the scan.
	    			if(directedByKey != currentUserKey) supervisorKeys.add(directedByKey); else break;
				}catch(Exception e){
				}	
    		}
			for(String extDirectedBy : CtuUtil.makeTokens(dep.getExtDirectedByList(),",")){
				try{
	    			int extDirectedByKey = Integer.parseInt(extDirectedBy);
	    			if(extDirectedByKey!= currentUserKey) supervisorKeys.add(extDirectedByKey); else break;
				}catch(Exception e){
				}
    		}
	    	
    		int parentKey = dep.getParentObjKey();
			// The check is on the whole accumulated list, so the climb continues only while no
			// supervisor has been found at any level.
			if(!dep.isRoot() && supervisorKeys.isEmpty()){
				org = obsRoot.getOrganization(parentKey);
				getClosestSupervisors(org,currentUserKey,supervisorKeys);
			}
		}
    	
	}

	
	/**
	 * Returns keys as raw string tokens from the director lists so they can be matched against the
	 * "" + key form used by the filters.
	 */
	private List<String> getOrgManagerUserKeys(Organization org){
		List<String> userKeys = new LinkedList<String>();
		//get directed by users and ext directed by users of the org
		if(org != null && org.getOrgBase().isInternal()){
		    Department dep = (Department) org.getOrgBase();
		    userKeys.addAll(CtuUtil.makeTokens(dep.getDirectedByList(),","));
		    userKeys.addAll(CtuUtil.makeTokens(dep.getExtDirectedByList(),","));
		}
		return userKeys;
	}
	
	private List<String> getOrgStaffUserKeys(Organization org){//get all users of the org.
		List<String> userKeys = new LinkedList<String>();
		if(org == null) return userKeys;
		for(Object obj: org.getPersonnels()){
			userKeys.add(""+((UserBrief)obj).getUserKey());
		}
		
		return userKeys;
	}
	
	/**
	 * Drops keys that obsRoot cannot resolve to a user and users who are archived or suspended;
	 * order is preserved.
	 */
	private ArrayList<Integer> filterOutInvalidUserKeys(ArrayList<Integer> computedUserKeys){
		ArrayList<Integer> result = new ArrayList<Integer>();
		for(Integer userKey : computedUserKeys){
			UserBrief ub=obsRoot.getUserByUserKey(userKey);
			if(ub==null || ub.isArchived() || ub.isSuspended() ) continue;
			else result.add(userKey);
		}
		return result;
	}
	
	private void makeUserKeyArray(ArrayList<Integer> computedUserKeys){
		int count=0;
		// The array is sized from the final list, so an empty list leaves a zero-length array
		// rather than null.
		authorizedUserKeys=new int[computedUserKeys.size()];
		for(Integer userKey:computedUserKeys){
			authorizedUserKeys[count] = userKey;
			count++;
		}
	}
	
	public int getCurrentStateInstanceKey() {
		return currentStateInstanceKey;
	}

	public StateInstance getCurrentStateInstance() {
		return currentStateInstance;
	}


	public List<StateTransitionInstance> getCurrentStateTransitionInstances() {
		return currentStateTransitionInstances;
	}

	public List<AuthToConditionInstance> getCurentAuthToConditionInstances() {
		return currentAuthToConditionInstances;
	}
	
	public RuntimeState getCurrentRuntimeState(){
		return currentRuntimeState;
	}
	
}
