package com.fenmetia.tm.server;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.spring.transRetry.TransRetryAspect;
import com.fenmetia.tm.data.AuthToCondition;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.State;
import com.fenmetia.tm.data.StateDef;
import com.fenmetia.tm.data.StateInstance;
import com.fenmetia.tm.data.StateTransition;
import com.fenmetia.tm.data.ToDo;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.dao.StateDaoIF;
import com.fenmetia.tm.db.GenKey;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.aspectj.AbstractTransactionAspect;
import org.springframework.transaction.aspectj.AnnotationTransactionAspect;

/**
 * Spring service implementing TaskFlowIF; the static aroundBody methods take the instance as self
 * and reach its injected fields directly.
 */
@Service
public class TaskFlowIFImpl implements TaskFlowIF {
    /**
     * Built from the runtime class, so a subclass logs under its own name; here it only prints the
     * key maps at debug level.
     */
    private Logger logger = LoggerFactory.getLogger(this.getClass());
    /**
     * DAO that writes the process, state definition, authorization condition and taskflow log
     * rows.
     */
    @Autowired
    private StateDaoIF StateDao;
    /**
     * Named key sequences; transitions draw from the same "state_def_key" sequence as state
     * definitions.
     */
    @Autowired
    private GenKey genKey;
    /**
     * Join point parts handed to the aspects: 83 for the initial-state transitions, 84 for each
     * state's transitions, 85 for the copy transaction and 86 for the log transaction.
     */
    private static JoinPoint.StaticPart ajc$tjp_83;
    private static JoinPoint.StaticPart ajc$tjp_84;
    private static JoinPoint.StaticPart ajc$tjp_85;
    private static JoinPoint.StaticPart ajc$tjp_86;

    /* Copies the given process with all its state definitions, state transitions
     * and authorization conditions under new keys.
     */
    static final int copyProcess_aroundBody288(TaskFlowIFImpl self, Company company, FormSetting setting,
            com.fenmetia.tm.data.Process process, JoinPoint joinPoint) {
        // Any Throwable, including the ValidationException below, is passed to rethrow$ and the
        // result is thrown.
        try {
            int company_key = company.getCompanyKey(); 
            step2: {
                // Messages are collected rather than thrown one by one; if process_name fails the
                // check, the copy stops before any key is generated or row written.
                ValidationException validationException = new ValidationException();
                BasicValidation.validateEmpty(setting, "process_name", false, validationException);

                if (validationException.hasMessage()) {
                    throw validationException;
                }
            }
            
            /* parameters
             */
            String   process_name     = setting.getValue("process_name").trim();
            // A missing or unreadable category falls back to 0.
            int      process_category = setting.getInt("process_category", 0);
            int      process_key      = self.genKey.genKey("process_key");
            
            // The stored process is reloaded by key, so the passed process only supplies its key,
            // type and applied-for and signature flags.
            com.fenmetia.tm.data.Process oldProcess = self.loadProcess(company_key, process.getProcessKey());
            
            // Old state key to new state definition key, old transition key to new transition key,
            // and old state key to that state's transition list.
            Map<Integer, Integer> stateKeyToStateInstKeyMap = new HashMap<Integer, Integer>();
            Map<Integer, Integer> stateTransKeyToStateTransInsKeyMap = new HashMap<Integer, Integer>();
            Map<Integer, List<StateTransition>> stateKeyToTransListMap = new HashMap<Integer, List<StateTransition>>();
            
            // Starts empty so that if reading state 0 fails, the initial-transition call below
            // still receives an empty list.
            List<StateTransition> initStateTransList = new ArrayList<StateTransition>();
            
            // Anything thrown while reading state 0 or generating its keys is caught and ignored,
            // so the copy continues without those transitions.
            try {
    	        initStateTransList = oldProcess.getState(0).getStateTrans();
    	        
    	        for (StateTransition stateTransition : initStateTransList) {
    	        	stateTransKeyToStateTransInsKeyMap.put(stateTransition.getStateTransitionKey(), self.genKey.genKey("state_def_key"));
    	        }
            } catch (Exception e) {}
            
            List<StateDef> stateDefList = new ArrayList<StateDef>();
            
            // States with no StateDef get no key and no row. Example: state 10 with transitions
            // 100 and 101, and state 11 with none, give {10->k1, 11->k2} and {100->k3, 101->k4}.
            for( State  state : oldProcess.getStates() )
            {
            	StateDef oldStateDef = state.getStateDef();
            	
            	if( oldStateDef == null ) {
            		continue;
            	}
            	
            	stateDefList.add(oldStateDef);
            	// Stored so the second pass can create each state's transitions without going back
            	// to the old State; the list may be null.
            	stateKeyToTransListMap.put(oldStateDef.getStateKey(), state.getStateTrans());

            	int stateInstKey = self.genKey.genKey("state_def_key");
            	
                stateKeyToStateInstKeyMap.put(oldStateDef.getStateKey(), stateInstKey);
                
            	List<StateTransition> stateTransList = state.getStateTrans();
            	
            	if (stateTransList != null) {
            		for (StateTransition stateTransition : stateTransList) {
            				stateTransKeyToStateTransInsKeyMap.put(stateTransition.getStateTransitionKey(), self.genKey.genKey("state_def_key"));
            		}
            	}
            }
            
            self.logger.debug("stateKeyToStateInstKey: " + stateKeyToStateInstKeyMap);
            self.logger.debug("stateTransKeyToStateTransInsKeyMap: " + stateTransKeyToStateTransInsKeyMap);
            
            // The initial-state transitions are passed 0 as their state definition key.
            int state_def_key = 0;
            
            /* createStateTrans for the initial state, dispatched through the TransRetry aspect
             */
            JoinPoint initTransJoinPoint = Factory.makeJP(ajc$tjp_83, self, self, new Object[] {
                    stateTransKeyToStateTransInsKeyMap, initStateTransList, stateKeyToStateInstKeyMap,
                    Conversions.intObject(company_key), Conversions.intObject(process_key),
                    Conversions.intObject(state_def_key) });
            // Runs before the process row is written, with both key maps so transitions can be
            // expressed in new keys; the closure carries the same arguments as the join point.
            TransRetryAspect.aspectOf().annoteAboveMethod(new TaskFlowIFImpl$AjcClosure285(new Object[] {
                    self, self, stateTransKeyToStateTransInsKeyMap, initStateTransList, stateKeyToStateInstKeyMap,
                    Conversions.intObject(company_key), Conversions.intObject(process_key),
                    Conversions.intObject(state_def_key), initTransJoinPoint }).linkClosureAndJoinPoint(4112));
            
            /*  createProcess
             */
            self.StateDao.createProcess(
                company_key, process_category, process_key,  
                String.valueOf(process_key), process_name,
                process.getProcessType(), "N", process.getIsAppliedForFlag(), process.getIsAppliedSignatureFlag());
                    
            // Second pass: one state definition row per collected StateDef, in the order the first
            // pass found them.
            for( StateDef  stateDef : stateDefList )
            {
            	if( stateDef == null ) {
            		continue;
            	}
            	
            	// Looked up again only to read its authorization conditions.
            	State oldState = oldProcess.getState(stateDef.getStateKey());
            	List<StateTransition> stateTransList = stateKeyToTransListMap.get(stateDef.getStateKey());
            	
            	// Every StateDef in the list got an entry in the first pass, so this unboxing has
            	// a value.
            	state_def_key = stateKeyToStateInstKeyMap.get(stateDef.getStateKey());
            	
            	Integer stateTransitionKeyForPass = 0;
            	// The pass transition is remapped to its new key; an old key with no entry becomes
            	// 0. Example: pass key 100 maps to k3, while 999 gives 0.
            	if ((stateTransitionKeyForPass = stateTransKeyToStateTransInsKeyMap.get(stateDef.getStateTranKeyForPass())) == null) {
            		stateTransitionKeyForPass = 0;
            	}
            	
            	Integer stateTransitionKeyForReject = 0;
            	// Same remapping for the reject transition.
            	if ((stateTransitionKeyForReject = stateTransKeyToStateTransInsKeyMap.get(stateDef.getStateTranKeyForReject())) == null) {
            		stateTransitionKeyForReject = 0;
            	}
            	
            	// Other fields are copied unchanged; the email and push flags become true only for
            	// the exact string "Y".
            	self.StateDao.createStateDef (company_key, process_key, state_def_key, stateDef.getStateType(), stateDef.getStateName(), stateDef.getDisplay(), stateDef.getPermission(), stateDef.getDue()
            			, stateDef.getEmailTo (), stateDef.getOrgObjKeysForProjMgrs(), stateDef.getOrgObjKeysForProjWorkers(), stateDef.getOrgObjKeysForProjBrowsers(), stateDef.getOrgObjKeysForOrgSupervisors()
        				, stateDef.getOrgObjKeysForOrgMembers(), stateDef.getExternalWorkflowFlag(), stateDef.getIsFinishedStateFlag(), stateDef.getIsRejectedStateFlag(), stateDef.getIsMultiDecisionFlag()
        				, stateTransitionKeyForPass, stateTransitionKeyForReject, stateDef.getIsConditionalStateFlag(), stateDef.getDefaultStateKey(), "Y".equals(stateDef.getEmailFlag()), "Y".equals(stateDef.getPushNotificationFlag()));   
            	
            	/* createStateTrans for this state, dispatched through the TransRetry aspect
            	 */
            	JoinPoint stateTransJoinPoint = Factory.makeJP(ajc$tjp_84, self, self, new Object[] {
            	        stateTransKeyToStateTransInsKeyMap, stateTransList, stateKeyToStateInstKeyMap,
            	        Conversions.intObject(company_key), Conversions.intObject(process_key),
            	        Conversions.intObject(state_def_key) });
            	// This state's transitions are created after its definition row, under the new
            	// state definition key.
            	TransRetryAspect.aspectOf().annoteAboveMethod(new TaskFlowIFImpl$AjcClosure287(new Object[] {
            	        self, self, stateTransKeyToStateTransInsKeyMap, stateTransList, stateKeyToStateInstKeyMap,
            	        Conversions.intObject(company_key), Conversions.intObject(process_key),
            	        Conversions.intObject(state_def_key), stateTransJoinPoint }).linkClosureAndJoinPoint(4112));
            	
                // Each condition gets a fresh "auth_to_cond_key" and attaches to the new state
                // definition; a null list writes none.
                if (oldState.getAuthToConds() != null) {
                    for (AuthToCondition au : oldState.getAuthToConds()) {
    					self.StateDao.createAuthToCondition(company_key, process_key, state_def_key, self.genKey.genKey("auth_to_cond_key"), au.getAuthRole(), au.getAuthToOrgKey(), au.getOrgRole(), au.getAuthToLevel(),au.getPreassignedUserKeys());
    				}
                }            
            }
            // The caller receives the new process key, not the old one.
            return process_key;
        } catch (Throwable undeclared) {
            throw rethrow$(undeclared);
        }
    }

    /* Runs the process copy inside a transaction.
     */
    static final int copyProcess_aroundBody290(TaskFlowIFImpl self, Company company, FormSetting setting,
            com.fenmetia.tm.data.Process process, JoinPoint joinPoint) {
        // The closure carries the copy arguments and join point; the around advice result is
        // converted to int for the caller.
        AbstractTransactionAspect transactionAspect = AnnotationTransactionAspect.aspectOf();
        return Conversions.intValue(transactionAspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(self,
                new TaskFlowIFImpl$AjcClosure289(new Object[] { self, company, setting, process, joinPoint }), ajc$tjp_85));
    }

    static final void createTaskflowLog_aroundBody292(TaskFlowIFImpl self, int company_key, int process_instance_key,
            int state_instance_key, int state_trans_instance_key, int executed_by, JoinPoint joinPoint) {
        // One "mod_log" key is generated per call, so each call writes exactly one log row.
        int mod_log_key  = self.genKey.genKey( "mod_log" );
        self.StateDao.createTaskflowLog( mod_log_key, company_key, process_instance_key, 
            state_instance_key, state_trans_instance_key, executed_by );    	
    }

    /* Runs the taskflow log creation inside a transaction.
     */
    static final void createTaskflowLog_aroundBody294(TaskFlowIFImpl self, int company_key, int process_instance_key,
            int state_instance_key, int state_trans_instance_key, int executed_by, JoinPoint joinPoint) {
        // Same transaction handling as the copy, with no result to return.
        AbstractTransactionAspect transactionAspect = AnnotationTransactionAspect.aspectOf();
        transactionAspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(self,
                new TaskFlowIFImpl$AjcClosure293(new Object[] { self, Conversions.intObject(company_key),
                        Conversions.intObject(process_instance_key), Conversions.intObject(state_instance_key),
                        Conversions.intObject(state_trans_instance_key), Conversions.intObject(executed_by), joinPoint }),
                ajc$tjp_86);
    }

    /**
     * Calls the method on target with the arguments in the same order; self is not used.
     */
    static final ToDo createToDoAndDeleteToDo_aroundBody296(TaskFlowIFImpl self, TaskFlowIFImpl target,
            FormSetting setting, Company company, User user, Project project, int first, int second, int third,
            String text, int fourth, StateInstance stateInstance, boolean firstFlag, int[] userKeys,
            boolean secondFlag, JoinPoint joinPoint) {
        try {
            return target.createToDoAndDeleteToDo(setting, company, user, project, first, second, third, text, fourth,
                    stateInstance, firstFlag, userKeys, secondFlag);
        } catch (Throwable undeclared) {
            throw rethrow$(undeclared);
        }
    }

    /**
     * Forwards to target, passing the original owner key list through as given.
     */
    static final void resetToDoOwnerAndToDoOwnerMapping_aroundBody298(TaskFlowIFImpl self, TaskFlowIFImpl target,
            Company company, ToDo toDo, int[] authorizedUserKeys, Integer executedUserKey, List originTodoOwnerKeys,
            JoinPoint joinPoint) {
        try {
            target.resetToDoOwnerAndToDoOwnerMapping(company, toDo, authorizedUserKeys, executedUserKey, originTodoOwnerKeys);
        } catch (Throwable undeclared) {
            throw rethrow$(undeclared);
        }
    }

    /**
     * Calls target directly with no try block, so anything thrown passes through unchanged.
     */
    static final void createTaskflowLog_aroundBody300(TaskFlowIFImpl self, TaskFlowIFImpl target, int company_key,
            int process_instance_key, int state_instance_key, int state_trans_instance_key, int executed_by,
            JoinPoint joinPoint) {
        target.createTaskflowLog(company_key, process_instance_key, state_instance_key, state_trans_instance_key, executed_by);
    }

    /**
     * Same forwarding as aroundBody300, under a separate body.
     */
    static final void createTaskflowLog_aroundBody302(TaskFlowIFImpl self, TaskFlowIFImpl target, int company_key,
            int process_instance_key, int state_instance_key, int state_trans_instance_key, int executed_by,
            JoinPoint joinPoint) {
        target.createTaskflowLog(company_key, process_instance_key, state_instance_key, state_trans_instance_key, executed_by);
    }

    /**
     * Forwards to target, routing any Throwable through rethrow$.
     */
    static final void deleteStateInstanceEmailRules_aroundBody304(TaskFlowIFImpl self, TaskFlowIFImpl target,
            StateInstance stateInstance, JoinPoint joinPoint) {
        try {
            target.deleteStateInstanceEmailRules(stateInstance);
        } catch (Throwable undeclared) {
            throw rethrow$(undeclared);
        }
    }

    /**
     * Returns target's list of created email rules unchanged, passing currentTime through.
     */
    static final List createStateInstanceEmailRules_aroundBody306(TaskFlowIFImpl self, TaskFlowIFImpl target,
            Company company, User user, StateInstance stateInstance, int objKey, int udaSet, int projObjKey,
            Date currentTime, JoinPoint joinPoint) {
        try {
            return target.createStateInstanceEmailRules(company, user, stateInstance, objKey, udaSet, projObjKey, currentTime);
        } catch (Throwable undeclared) {
            throw rethrow$(undeclared);
        }
    }
}
