/*
 * Creates, links and deletes workflow state definitions, state transitions and conditional
 * transitions for a process, storing them through StateDao with keys drawn from GenKey. Most
 * operations come as a pair of static bodies: one runs the work, and the other packs the arguments
 * into an Object array closure and runs it inside the Spring AnnotationTransactionAspect around
 * advice, tagged with one of the static join-point parts. addStateDef and deleteStateByTask read
 * an HTTP form (FormSetting) and call createStateDef or deleteStateDef on the same instance once
 * per form row or key, each call going through TransRetryAspect. All bodies share the injected
 * StateDao and GenKey, so they work only on the container-managed bean after injection.
 */
package com.fenmetia.tm.server;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.spring.transRetry.TransRetryAspect;
import com.fenmetia.tm.app.AppConstants;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.StateDef;
import com.fenmetia.tm.data.StateTransition;
import com.fenmetia.tm.data.dao.StateDaoIF;
import com.fenmetia.tm.db.GenKey;
import java.util.Iterator;
import java.util.List;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.aspectj.AbstractTransactionAspect;
import org.springframework.transaction.aspectj.AnnotationTransactionAspect;

@Service
public class TaskFlowIFImpl  implements TaskFlowIF {
	
	/**
	 * Used only by deleteStateByTask, to log a ServerException before wrapping and rethrowing it.
	 */
	private Logger logger = LoggerFactory
		.getLogger(getClass());	
	
	/**
	 * Every body that persists or deletes states or transitions goes through this DAO; it stays
	 * null until Spring injects it.
	 */
	@Autowired
	private StateDaoIF StateDao;
		
	/**
	 * Supplies the keys for new rows; state definitions and plain transitions both ask for the
	 * name "state_def_key", while conditional transitions ask for "state_trans_key".
	 */
	@Autowired
	private GenKey genKey;

	/**
	 * The twelve parts ajc$tjp_10 to ajc$tjp_21 each tag one advised join point: 10 and 11 the two
	 * createStateDef transaction wrappers, 12 and 14 the retried calls made inside addStateDef and
	 * deleteStateByTask, and 13 and 15 to 21 the remaining transaction wrappers in the order they
	 * appear below.
	 */
	private static JoinPoint.StaticPart ajc$tjp_10;
	private static JoinPoint.StaticPart ajc$tjp_11;
	private static JoinPoint.StaticPart ajc$tjp_12;
	private static JoinPoint.StaticPart ajc$tjp_13;
	private static JoinPoint.StaticPart ajc$tjp_14;
	private static JoinPoint.StaticPart ajc$tjp_15;
	private static JoinPoint.StaticPart ajc$tjp_16;
	private static JoinPoint.StaticPart ajc$tjp_17;
	private static JoinPoint.StaticPart ajc$tjp_18;
	private static JoinPoint.StaticPart ajc$tjp_19;
	private static JoinPoint.StaticPart ajc$tjp_20;
	private static JoinPoint.StaticPart ajc$tjp_21;

	// Runs the 18-argument createStateDef inside the transaction aspect.
	static final int createStateDef_aroundBody36(TaskFlowIFImpl ajc$this, int companyKey, int processKey,
			String stateName, String authRole, int authKey, int due, int udaSet, String emailTo,
			String orgObjKeysForProjMgrs, String orgObjKeysForProjWorkers, String orgObjKeysForProjBrowsers,
			String orgObjKeysForOrgSupervisors, String orgObjKeysForOrgMembers, String externalWorkflowFlag,
			String isFinishedStateFlag, String isRejectedStateFlag, String isConditionalStateFlag,
			int defaultStateKey, JoinPoint point) {
		AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
		// Slot 0 holds the instance, slots 1 to 18 the arguments in declaration order with ints
		// boxed, and slot 19 the join point; the array is handed to AjcClosure35 for the advice to
		// run.
		Object[] args = new Object[20];
		args[0] = ajc$this;
		args[1] = Conversions.intObject(companyKey);
		args[2] = Conversions.intObject(processKey);
		args[3] = stateName;
		args[4] = authRole;
		args[5] = Conversions.intObject(authKey);
		args[6] = Conversions.intObject(due);
		args[7] = Conversions.intObject(udaSet);
		args[8] = emailTo;
		args[9] = orgObjKeysForProjMgrs;
		args[10] = orgObjKeysForProjWorkers;
		args[11] = orgObjKeysForProjBrowsers;
		args[12] = orgObjKeysForOrgSupervisors;
		args[13] = orgObjKeysForOrgMembers;
		args[14] = externalWorkflowFlag;
		args[15] = isFinishedStateFlag;
		args[16] = isRejectedStateFlag;
		args[17] = isConditionalStateFlag;
		args[18] = Conversions.intObject(defaultStateKey);
		args[19] = point;
		// The advice returns an Object, which is unboxed here to the int that createStateDef
		// returns.
		return Conversions.intValue(aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(ajc$this,
				new TaskFlowIFImpl$AjcClosure35(args), ajc$tjp_10));
	}

	/**
	 * Creates one state definition and returns its new key; authRole, authKey, uda_set, display
	 * and action are accepted here but do not reach the DAO call.
	 */
	static final int createStateDef_aroundBody38(TaskFlowIFImpl ajc$this, int companyKey, int processKey,
			String stateName, String authRole, int authKey, int due, int uda_set, String emailTo,
			String orgObjKeysForProjMgrs, String orgObjKeysForProjWorkers, String orgObjKeysForProjBrowsers,
			String orgObjKeysForOrgSupervisors, String orgObjKeysForOrgMembers, String exteranlWorkflowFlag,
			boolean applyForDoc, String display, String action, String isFinishedStateFlag, String isRejectedStateFlag,
			String isConditionalStateFlag, int defaultStateKey, JoinPoint point) {
		int stateKey = 0;
		// applyForDoc chooses the state type: true gives "D", false gives "T".
		String stateType = applyForDoc ? "D" : "T";
		// The key is drawn before the insert so the same value can be stored and then returned;
		// the initial 0 is always overwritten.
		stateKey = ajc$this.genKey.genKey("state_def_key");
		// The caller's values are passed through in order, while the fixed values (an empty
		// string, the default doc-flow permission constant, "N", -1, -1 and two true values) are
		// the same for every state this body creates.
		ajc$this.StateDao.createStateDef(companyKey, processKey, stateKey, stateType, stateName, "",
				AppConstants.DEFAULT_DOC_PERMISSION_FOR_DOCFLOW, due, emailTo, orgObjKeysForProjMgrs,
				orgObjKeysForProjWorkers, orgObjKeysForProjBrowsers, orgObjKeysForOrgSupervisors,
				orgObjKeysForOrgMembers, exteranlWorkflowFlag, isFinishedStateFlag, isRejectedStateFlag, "N", -1, -1,
				isConditionalStateFlag, defaultStateKey, true, true);
		// For example, if genKey yields 501, the DAO stores the state under 501 and the caller
		// receives 501.
		return stateKey;
	}

	// Runs the 21-argument createStateDef inside the transaction aspect.
	static final int createStateDef_aroundBody40(TaskFlowIFImpl ajc$this, int companyKey, int processKey,
			String stateName, String authRole, int authKey, int due, int udaSet, String emailTo,
			String orgObjKeysForProjMgrs, String orgObjKeysForProjWorkers, String orgObjKeysForProjBrowsers,
			String orgObjKeysForOrgSupervisors, String orgObjKeysForOrgMembers, String externalWorkflowFlag,
			boolean applyForDoc, String display, String action, String isFinishedStateFlag,
			String isRejectedStateFlag, String isConditionalStateFlag, int defaultStateKey, JoinPoint point) {
		AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
		// Two more slots than the 18-argument wrapper: applyForDoc, display and action join the
		// array, and slot 22 holds the join point.
		Object[] args = new Object[23];
		args[0] = ajc$this;
		args[1] = Conversions.intObject(companyKey);
		args[2] = Conversions.intObject(processKey);
		args[3] = stateName;
		args[4] = authRole;
		args[5] = Conversions.intObject(authKey);
		args[6] = Conversions.intObject(due);
		args[7] = Conversions.intObject(udaSet);
		args[8] = emailTo;
		args[9] = orgObjKeysForProjMgrs;
		args[10] = orgObjKeysForProjWorkers;
		args[11] = orgObjKeysForProjBrowsers;
		args[12] = orgObjKeysForOrgSupervisors;
		args[13] = orgObjKeysForOrgMembers;
		args[14] = externalWorkflowFlag;
		// applyForDoc is the only boolean argument, so it is boxed with booleanObject rather than
		// intObject.
		args[15] = Conversions.booleanObject(applyForDoc);
		args[16] = display;
		args[17] = action;
		args[18] = isFinishedStateFlag;
		args[19] = isRejectedStateFlag;
		args[20] = isConditionalStateFlag;
		args[21] = Conversions.intObject(defaultStateKey);
		args[22] = point;
		return Conversions.intValue(aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(ajc$this,
				new TaskFlowIFImpl$AjcClosure39(args), ajc$tjp_11));
	}

	/**
	 * Forwards all 18 values to createStateDef on target; the 21-slot array built in addStateDef
	 * (instance, target, 18 values, join point) matches this parameter list.
	 */
	static final int createStateDef_aroundBody42(TaskFlowIFImpl ajc$this, TaskFlowIFImpl target, int companyKey,
			int processKey, String stateName, String authRole, int authKey, int due, int udaSet, String emailTo,
			String orgObjKeysForProjMgrs, String orgObjKeysForProjWorkers, String orgObjKeysForProjBrowsers,
			String orgObjKeysForOrgSupervisors, String orgObjKeysForOrgMembers, String externalWorkflowFlag,
			String isFinishedStateFlag, String isRejectedStateFlag, String isConditionalStateFlag,
			int defaultStateKey, JoinPoint point) {
		return target.createStateDef(companyKey, processKey, stateName, authRole, authKey, due, udaSet, emailTo,
				orgObjKeysForProjMgrs, orgObjKeysForProjWorkers, orgObjKeysForProjBrowsers,
				orgObjKeysForOrgSupervisors, orgObjKeysForOrgMembers, externalWorkflowFlag, isFinishedStateFlag,
				isRejectedStateFlag, isConditionalStateFlag, defaultStateKey);
	}

	static final void addStateDef_aroundBody44(TaskFlowIFImpl ajc$this, Company company, int projectKey,
			int stateDefSize, FormSetting fs, JoinPoint point) {
		// Every Throwable raised in this body, including the ValidationException built below,
		// passes through rethrow$, and whatever that returns is thrown.
		try {
			String stateName = "";
			String authRole = "";
			// The "chooseOne" choice is read once and applies to every row added by this call.
			String externalWorkflowFlag = fs.getValue("chooseOne");
			String isFinishedStateFlag = "N";
			String isRejectedStateFlag = "N";
			String isConditionalStateFlag = "N";
			int defaultStateKey = 0;
			int authKey = 0;
			int due = 0;
			// A missing or unparsable uda_set falls back to 0 and is passed to both name checks
			// and to every created state.
			int uda_set = fs.getInt("uda_set", 0);
			// ve is handed to both checks and, if either reports a problem, thrown as it stands.
			ValidationException ve = new ValidationException();
			// Because of &&, checkAllStepsName runs only when checkStepsName returns false; rows
			// are created only when both return false.
			if (!ajc$this.checkStepsName(fs, projectKey, ve, uda_set)
					&& !ajc$this.checkAllStepsName(projectKey, stateDefSize, fs, ve, uda_set)) {
				// Scans a fixed window of ten form rows starting at the current state count; with
				// stateDefSize 3 it reads steps_name3 through steps_name12.
				for (int i = stateDefSize; i < stateDefSize + 10; i++) {
					// A row whose step name is the empty string is skipped, so gaps in the window
					// are allowed.
					if (!fs.getValue("steps_name" + i).equals("")) {
						stateName = fs.getValue("steps_name" + i);
						authRole = fs.getValue("auth_role" + i);
						// auth_key and due carry no row index, so every row in one call gets the
						// same values, defaulting to 0.
						authKey = fs.getInt("auth_key", 0);
						due = fs.getInt("due", 0);
						String stepWorkflowFlag;
						// Only the exact value "external" gives "Y"; any other value, or null,
						// gives "N".
						if (externalWorkflowFlag != null && externalWorkflowFlag.equals("external")) {
							stepWorkflowFlag = "Y";
						} else {
							stepWorkflowFlag = "N";
						}
						// Each new state gets empty e-mail and org-object key lists, "N" for the
						// finished, rejected and conditional flags, and default state key 0.
						int companyKey = company.getCompanyKey();
						int argDefaultStateKey = defaultStateKey;
						String argIsConditionalStateFlag = isConditionalStateFlag;
						String argIsRejectedStateFlag = isRejectedStateFlag;
						String argIsFinishedStateFlag = isFinishedStateFlag;
						String argExternalWorkflowFlag = stepWorkflowFlag;
						String argOrgObjKeysForOrgMembers = "";
						String argOrgObjKeysForOrgSupervisors = "";
						String argOrgObjKeysForProjBrowsers = "";
						String argOrgObjKeysForProjWorkers = "";
						String argOrgObjKeysForProjMgrs = "";
						String argEmailTo = "";
						int argUdaSet = uda_set;
						int argDue = due;
						int argAuthKey = authKey;
						String argAuthRole = authRole;
						String argStateName = stateName;
						int argProjectKey = projectKey;
						int argCompanyKey = companyKey;
						TaskFlowIFImpl target = ajc$this;
						JoinPoint.StaticPart staticPart = ajc$tjp_12;
						// Calls createStateDef through the transaction-retry aspect.
						Object[] callArgs = new Object[18];
						// callArgs holds just the 18 call arguments, without the receiver, for the
						// join point seen by the retry advice.
						callArgs[0] = Conversions.intObject(argCompanyKey);
						callArgs[1] = Conversions.intObject(argProjectKey);
						callArgs[2] = argStateName;
						callArgs[3] = argAuthRole;
						callArgs[4] = Conversions.intObject(argAuthKey);
						callArgs[5] = Conversions.intObject(argDue);
						callArgs[6] = Conversions.intObject(argUdaSet);
						callArgs[7] = argEmailTo;
						callArgs[8] = argOrgObjKeysForProjMgrs;
						callArgs[9] = argOrgObjKeysForProjWorkers;
						callArgs[10] = argOrgObjKeysForProjBrowsers;
						callArgs[11] = argOrgObjKeysForOrgSupervisors;
						callArgs[12] = argOrgObjKeysForOrgMembers;
						callArgs[13] = argExternalWorkflowFlag;
						callArgs[14] = argIsFinishedStateFlag;
						callArgs[15] = argIsRejectedStateFlag;
						callArgs[16] = argIsConditionalStateFlag;
						callArgs[17] = Conversions.intObject(argDefaultStateKey);
						// The join point records this instance as both caller and target of the
						// createStateDef call.
						JoinPoint callJoinPoint = Factory.makeJP(staticPart, ajc$this, target, callArgs);
						TransRetryAspect aspect = TransRetryAspect.aspectOf();
						// closureArgs adds the instance and target in front of the 18 values and
						// the join point at the end.
						Object[] closureArgs = new Object[21];
						closureArgs[0] = ajc$this;
						closureArgs[1] = target;
						closureArgs[2] = Conversions.intObject(argCompanyKey);
						closureArgs[3] = Conversions.intObject(argProjectKey);
						closureArgs[4] = argStateName;
						closureArgs[5] = argAuthRole;
						closureArgs[6] = Conversions.intObject(argAuthKey);
						closureArgs[7] = Conversions.intObject(argDue);
						closureArgs[8] = Conversions.intObject(argUdaSet);
						closureArgs[9] = argEmailTo;
						closureArgs[10] = argOrgObjKeysForProjMgrs;
						closureArgs[11] = argOrgObjKeysForProjWorkers;
						closureArgs[12] = argOrgObjKeysForProjBrowsers;
						closureArgs[13] = argOrgObjKeysForOrgSupervisors;
						closureArgs[14] = argOrgObjKeysForOrgMembers;
						closureArgs[15] = argExternalWorkflowFlag;
						closureArgs[16] = argIsFinishedStateFlag;
						closureArgs[17] = argIsRejectedStateFlag;
						closureArgs[18] = argIsConditionalStateFlag;
						closureArgs[19] = Conversions.intObject(argDefaultStateKey);
						closureArgs[20] = callJoinPoint;
						// The new state key is unboxed and dropped, so this method does not
						// collect the keys it creates.
						Conversions.intValue(aspect.annoteAboveMethod(new TaskFlowIFImpl$AjcClosure43(closureArgs)
								.linkClosureAndJoinPoint(4112)));
					}
				}
				// Reached only after both checks returned false and the whole ten-row window was
				// scanned.
				return;
			}
			// Reached when either check returned true, and no rows are created.
			throw ve;
		} catch (Throwable undeclared$) {
			throw rethrow$(undeclared$);
		}
	}

	// Runs addStateDef inside the transaction aspect.
	static final void addStateDef_aroundBody46(TaskFlowIFImpl ajc$this, Company company, int projectKey,
			int stateDefSize, FormSetting fs, JoinPoint point) {
		AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
		// Slots are the instance, company, boxed projectKey and stateDefSize, the form and the
		// join point; the advice result is ignored because addStateDef returns nothing.
		Object[] args = new Object[6];
		args[0] = ajc$this;
		args[1] = company;
		args[2] = Conversions.intObject(projectKey);
		args[3] = Conversions.intObject(stateDefSize);
		args[4] = fs;
		args[5] = point;
		aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(ajc$this,
				new TaskFlowIFImpl$AjcClosure45(args), ajc$tjp_13);
	}

	/**
	 * Forwards to deleteStateDef on target; deleteStateByTask builds a six-slot array matching
	 * this parameter list for the retry aspect.
	 */
	static final void deleteStateDef_aroundBody48(TaskFlowIFImpl ajc$this, TaskFlowIFImpl target, int companyKey,
			int projObjKey, int stateKey, JoinPoint point) {
		target.deleteStateDef(companyKey, projObjKey, stateKey);
	}

	/**
	 * Deletes the states listed in the form field "DEL", and every transition touching them,
	 * provided getObjCount reports no objects for the project and udaSet.
	 */
	static final void deleteStateByTask_aroundBody50(TaskFlowIFImpl ajc$this, Company company, int projKey,
			FormSetting fs, int udaSet, JoinPoint point) {
		try {
			int companyKey = company.getCompanyKey();
			int total = -1;
			// The "DEL" value holds the keys of the states to delete.
			String State1and2Keys = fs.getValue("DEL");
			try {
				// An empty key list is rejected before anything is counted or deleted.
				if (State1and2Keys.equals("")) {
					throw new ValidationException("msg.validation.delete_from_not_null");
				}
				// total starts at -1 and is replaced here; any count other than 0 stops the
				// deletion below.
				total = ajc$this.getObjCount(company, projKey, udaSet);
			} catch (ServerException e) {
				// A ServerException from the count is logged and rethrown wrapped in a new
				// ServerException.
				ajc$this.logger.warn("deleteStateByTask failed", e);
				throw new ServerException(e);
			}
			if (total != 0) {
				throw new ValidationException("msg.validation.state_has_task");
			}
			// Transitions are loaded once, before any deletion, and the same list is rescanned for
			// each key.
			List transitions = ajc$this.loadProjStateTransitions(companyKey, projKey);
			// The key list is split with the characters comma, space, newline and carriage return.
			List stateDefs = CtuUtil.makeTokens(State1and2Keys, ", \n\r");
			Iterator state1and2Keys = stateDefs.iterator();
			while (state1and2Keys.hasNext()) {
				String State1Key = (String) state1and2Keys.next();
				// A new iterator is taken for each key, so each key scans the whole transition
				// list.
				Iterator ite = transitions.iterator();
				// A token that is not a valid int makes parseInt throw NumberFormatException,
				// which the outer catch sends through rethrow$.
				int state1Key = Integer.parseInt(State1Key);
				int argStateKey = state1Key;
				int argProjObjKey = projKey;
				int argCompanyKey = companyKey;
				TaskFlowIFImpl target = ajc$this;
				JoinPoint.StaticPart staticPart = ajc$tjp_14;
				// Calls deleteStateDef through the transaction-retry aspect.
				Object[] callArgs = new Object[3];
				// The join point carries the three call arguments; the closure adds the instance,
				// target and join point around them.
				callArgs[0] = Conversions.intObject(argCompanyKey);
				callArgs[1] = Conversions.intObject(argProjObjKey);
				callArgs[2] = Conversions.intObject(argStateKey);
				JoinPoint callJoinPoint = Factory.makeJP(staticPart, ajc$this, target, callArgs);
				TransRetryAspect aspect = TransRetryAspect.aspectOf();
				Object[] closureArgs = new Object[6];
				closureArgs[0] = ajc$this;
				closureArgs[1] = target;
				closureArgs[2] = Conversions.intObject(argCompanyKey);
				closureArgs[3] = Conversions.intObject(argProjObjKey);
				closureArgs[4] = Conversions.intObject(argStateKey);
				closureArgs[5] = callJoinPoint;
				// The state definition is deleted before the transitions that reference it.
				aspect.annoteAboveMethod(new TaskFlowIFImpl$AjcClosure49(closureArgs)
						.linkClosureAndJoinPoint(4112));
				// Remove every transition to or from the deleted state.
				while (ite.hasNext()) {
					StateTransition st = (StateTransition) ite.next();
					// A transition matches when either end is the current key, so one joining two
					// listed states is deleted in both passes; with DEL "5,7" and a transition 5
					// to 7, deleteSpecificStateTransition(company, 5, 7) runs twice.
					if (st.getState1Key() != state1Key && st.getState2Key() != state1Key) {
						continue;
					}
					ajc$this.StateDao.deleteSpecificStateTransition(companyKey, st.getState1Key(), st.getState2Key());
				}
			}
		} catch (Throwable undeclared$) {
			throw rethrow$(undeclared$);
		}
	}

	// Runs deleteStateByTask inside the transaction aspect.
	static final void deleteStateByTask_aroundBody52(TaskFlowIFImpl ajc$this, Company company, int projKey,
			FormSetting fs, int udaSet, JoinPoint point) {
		AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
		// Slots are the instance, company, boxed projKey, the form, boxed udaSet and the join
		// point.
		Object[] args = new Object[6];
		args[0] = ajc$this;
		args[1] = company;
		args[2] = Conversions.intObject(projKey);
		args[3] = fs;
		args[4] = Conversions.intObject(udaSet);
		args[5] = point;
		aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(ajc$this,
				new TaskFlowIFImpl$AjcClosure51(args), ajc$tjp_15);
	}

	static final void deleteStateDef_aroundBody54(TaskFlowIFImpl ajc$this, int companyKey, int projObjKey, int stateKey,
			JoinPoint point) {
		// Deletes the definition directly through the DAO, with no check for tasks or transitions.
		ajc$this.StateDao.deleteStateDef(companyKey, projObjKey, stateKey);
	}

	// Runs deleteStateDef inside the transaction aspect.
	static final void deleteStateDef_aroundBody56(TaskFlowIFImpl ajc$this, int companyKey, int projObjKey,
			int stateKey, JoinPoint point) {
		AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
		// Slots are the instance, the three boxed keys and the join point.
		Object[] args = new Object[5];
		args[0] = ajc$this;
		args[1] = Conversions.intObject(companyKey);
		args[2] = Conversions.intObject(projObjKey);
		args[3] = Conversions.intObject(stateKey);
		args[4] = point;
		aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(ajc$this,
				new TaskFlowIFImpl$AjcClosure55(args), ajc$tjp_16);
	}

	static final void deleteStateTransitions_aroundBody58(TaskFlowIFImpl ajc$this, int companyKey, int processKey,
			int stateKey, JoinPoint point) {
		try {
			// Only transitions from stateKey to the states returned by getNextSteps are removed;
			// an empty list deletes nothing.
			List<StateDef> nextSteps = ajc$this.getNextSteps(companyKey, processKey, stateKey);
			for (StateDef stateDef : nextSteps) {
				// Each pair is deleted by company, source state and target state, and processKey
				// does not reach this call.
				ajc$this.StateDao.deleteSpecificStateTransition(companyKey, stateKey, stateDef.getStateKey());
			}
		} catch (Throwable undeclared$) {
			throw rethrow$(undeclared$);
		}
	}

	// Runs deleteStateTransitions inside the transaction aspect.
	static final void deleteStateTransitions_aroundBody60(TaskFlowIFImpl ajc$this, int companyKey, int processKey,
			int stateKey, JoinPoint point) {
		AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
		// Slots are the instance, the three boxed keys and the join point.
		Object[] args = new Object[5];
		args[0] = ajc$this;
		args[1] = Conversions.intObject(companyKey);
		args[2] = Conversions.intObject(processKey);
		args[3] = Conversions.intObject(stateKey);
		args[4] = point;
		aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(ajc$this,
				new TaskFlowIFImpl$AjcClosure59(args), ajc$tjp_17);
	}

	static final void deleteStateTransitionCond_aroundBody62(TaskFlowIFImpl ajc$this, int companyKey, int processKey,
			int stateKey, JoinPoint point) {
		try {
			// Uses the same next-step list as deleteStateTransitions but removes the conditional
			// transition records for each pair.
			List<StateDef> nextSteps = ajc$this.getNextSteps(companyKey, processKey, stateKey);
			for (StateDef stateDef : nextSteps) {
				ajc$this.StateDao.deleteSpecificStateTransitionCond(companyKey, stateKey, stateDef.getStateKey());
			}
		} catch (Throwable undeclared$) {
			throw rethrow$(undeclared$);
		}
	}

	// Runs deleteStateTransitionCond inside the transaction aspect.
	static final void deleteStateTransitionCond_aroundBody64(TaskFlowIFImpl ajc$this, int companyKey, int processKey,
			int stateKey, JoinPoint point) {
		AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
		// Slots are the instance, the three boxed keys and the join point.
		Object[] args = new Object[5];
		args[0] = ajc$this;
		args[1] = Conversions.intObject(companyKey);
		args[2] = Conversions.intObject(processKey);
		args[3] = Conversions.intObject(stateKey);
		args[4] = point;
		aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(ajc$this,
				new TaskFlowIFImpl$AjcClosure63(args), ajc$tjp_18);
	}

	static final int createStateTransition_aroundBody66(TaskFlowIFImpl ajc$this, int companyKey, int processKey,
			int state1Key, int state2Key, String action, String directionFlag, String emailTo, JoinPoint point) {
		int stateTransitionKey = 0;
		// Plain transitions draw their key under the name "state_def_key", the same name used for
		// state definitions.
		stateTransitionKey = ajc$this.genKey.genKey("state_def_key");
		// emailTo does not reach the DAO; the transition stores its endpoints, action and
		// direction flag under the new key.
		ajc$this.StateDao.createStateTransition(companyKey, processKey, stateTransitionKey, state1Key, state2Key,
				action, directionFlag);
		return stateTransitionKey;
	}

	// Runs createStateTransition inside the transaction aspect.
	static final int createStateTransition_aroundBody68(TaskFlowIFImpl ajc$this, int companyKey, int processKey,
			int state1Key, int state2Key, String action, String directionFlag, String emailTo, JoinPoint point) {
		AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
		// Slots are the instance, company and process keys, both state keys, action, direction
		// flag, emailTo and the join point.
		Object[] args = new Object[9];
		args[0] = ajc$this;
		args[1] = Conversions.intObject(companyKey);
		args[2] = Conversions.intObject(processKey);
		args[3] = Conversions.intObject(state1Key);
		args[4] = Conversions.intObject(state2Key);
		args[5] = action;
		args[6] = directionFlag;
		args[7] = emailTo;
		args[8] = point;
		return Conversions.intValue(aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(ajc$this,
				new TaskFlowIFImpl$AjcClosure67(args), ajc$tjp_19));
	}

	static final int createStateTransitionCond_aroundBody70(TaskFlowIFImpl ajc$this, int companyKey, int processKey,
			int state1Key, String type, int mathPM, int mathSymbol, String arg1, String arg2, String arg3,
			int nextStepKey, String isDefaultTransitionFlag, JoinPoint point) {
		int stateTransitionKey = 0;
		// Conditional transitions draw their key under "state_trans_key", a different name from
		// plain transitions.
		stateTransitionKey = ajc$this.genKey.genKey("state_trans_key");
		// All condition fields and the default-transition flag are passed through in order, and
		// the new key is returned.
		ajc$this.StateDao.createStateTransitionCond(companyKey, processKey, stateTransitionKey, state1Key, type, mathPM,
				mathSymbol, arg1, arg2, arg3, nextStepKey, isDefaultTransitionFlag);
		return stateTransitionKey;
	}

	// Runs createStateTransitionCond inside the transaction aspect.
	static final int createStateTransitionCond_aroundBody72(TaskFlowIFImpl ajc$this, int companyKey, int processKey,
			int state1Key, String type, int mathPM, int mathSymbol, String arg1, String arg2, String arg3,
			int nextStepKey, String isDefaultTransitionFlag, JoinPoint point) {
		AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
		// Thirteen slots: the instance, the eleven arguments in declaration order with ints boxed,
		// and the join point.
		Object[] args = new Object[13];
		args[0] = ajc$this;
		args[1] = Conversions.intObject(companyKey);
		args[2] = Conversions.intObject(processKey);
		args[3] = Conversions.intObject(state1Key);
		args[4] = type;
		args[5] = Conversions.intObject(mathPM);
		args[6] = Conversions.intObject(mathSymbol);
		args[7] = arg1;
		args[8] = arg2;
		args[9] = arg3;
		args[10] = Conversions.intObject(nextStepKey);
		args[11] = isDefaultTransitionFlag;
		args[12] = point;
		return Conversions.intValue(aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(ajc$this,
				new TaskFlowIFImpl$AjcClosure71(args), ajc$tjp_20));
	}

	static final void updateStateDefaultTransition_aroundBody74(TaskFlowIFImpl ajc$this, int companyKey, int processKey,
			int stateKey, String stateType, int defaultStateKey, JoinPoint point) {
		// Passes the values straight to the DAO with no checks.
		ajc$this.StateDao.updateStateDefaultTransition(companyKey, processKey, stateKey, stateType, defaultStateKey);
	}

	// Runs updateStateDefaultTransition inside the transaction aspect.
	static final void updateStateDefaultTransition_aroundBody76(TaskFlowIFImpl ajc$this, int companyKey,
			int processKey, int stateKey, String stateType, int defaultStateKey, JoinPoint point) {
		AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
		// Slots are the instance, the three boxed keys, stateType, the boxed default state key and
		// the join point.
		Object[] args = new Object[7];
		args[0] = ajc$this;
		args[1] = Conversions.intObject(companyKey);
		args[2] = Conversions.intObject(processKey);
		args[3] = Conversions.intObject(stateKey);
		args[4] = stateType;
		args[5] = Conversions.intObject(defaultStateKey);
		args[6] = point;
		aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(ajc$this,
				new TaskFlowIFImpl$AjcClosure75(args), ajc$tjp_21);
	}

	/**
	 * Forwards the ten values to createStateCondDef on target and returns its int result
	 * unchanged.
	 */
	static final int createStateCondDef_aroundBody78(TaskFlowIFImpl ajc$this, TaskFlowIFImpl target, int companyKey,
			int parentObjKey, int processKey, int stateTranCondKey, int arg1Key, int arg2Key, int arg1Category,
			int arg2Category, int sdaSet, int udaSet, JoinPoint point) {
		return target.createStateCondDef(companyKey, parentObjKey, processKey, stateTranCondKey, arg1Key, arg2Key,
				arg1Category, arg2Category, sdaSet, udaSet);
	}
}
