/*
 * Defines the Spring service that creates, updates and disables workflow processes, process
 * categories, states and state transitions, storing them through StateDao. Most operations come as
 * a pair of static methods with the same name and parameters. One method does the work against the
 * DAOs. Its companion boxes the same arguments into an Object array and passes a closure and a
 * static join point to the Spring AnnotationTransactionAspect around advice, so that the call runs
 * under that advice. createExternalProcess builds a whole five-state linear process, and it routes
 * each createProcess, createStateDef and createStateTransition call through TransRetryAspect.
 * Every body that catches Throwable hands it to rethrow$ and throws the result.
 */
package com.fenmetia.tm.server;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.spring.transRetry.TransRetryAspect;
import com.fenmetia.tm.app.AppConstants;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.ProcessCategory;
import com.fenmetia.tm.data.dao.StateDaoIF;
import com.fenmetia.tm.db.GenKey;
import java.util.Map;
import java.util.Vector;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.aspectj.AbstractTransactionAspect;
import org.springframework.transaction.aspectj.AnnotationTransactionAspect;

@Service
public class TaskFlowIFImpl implements TaskFlowIF {

	/**
	 * Persists processes, categories and state definitions; every write in this class goes through
	 * it.
	 */
	@Autowired
	private StateDaoIF StateDao;

	/**
	 * Supplies new keys by sequence name; createStateDef asks it for a "state_def_key" value
	 * before inserting, so the key exists before the row does.
	 */
	@Autowired
	private GenKey genKey;

	/**
	 * Used only by enableProcess, after the process row has been updated.
	 */
	@Autowired
	private DocDeliveryIF docDeliveryIF;

	/**
	 * Static join point descriptions, each passed to exactly one advice call below: 51 to 57 and
	 * 61 go to the transaction advice, and 58 to 60 go to the retry advice inside
	 * createExternalProcess.
	 */
	private static JoinPoint.StaticPart ajc$tjp_51;
	private static JoinPoint.StaticPart ajc$tjp_52;
	private static JoinPoint.StaticPart ajc$tjp_53;
	private static JoinPoint.StaticPart ajc$tjp_54;
	private static JoinPoint.StaticPart ajc$tjp_55;
	private static JoinPoint.StaticPart ajc$tjp_56;
	private static JoinPoint.StaticPart ajc$tjp_57;
	private static JoinPoint.StaticPart ajc$tjp_58;
	private static JoinPoint.StaticPart ajc$tjp_59;
	private static JoinPoint.StaticPart ajc$tjp_60;
	private static JoinPoint.StaticPart ajc$tjp_61;

	/**
	 * Runs createStateDefs under the transaction around advice, passing all ten business arguments
	 * and the join point through a closure.
	 */
	static final void createStateDefs_aroundBody182(TaskFlowIFImpl self, int companyKey, int processKey, int authKey,
			String[] stateNames, String[] displayNames, String orderInGroup, String[] withdrawBackTargetStates,
			String[] takeBackTargetStates, String[] sendBackTargetStates, int defaultDue, JoinPoint point) {
		// aspectOf returns the shared aspect instance, so every transactional method in this class
		// goes through the same advice object.
		AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
		// The array holds self first, then the ten parameters in declaration order with ints
		// boxed, then the join point last, which makes 12 slots; the closure reads them by these
		// positions.
		Object[] args = new Object[12];
		args[0] = self;
		args[1] = Conversions.intObject(companyKey);
		args[2] = Conversions.intObject(processKey);
		args[3] = Conversions.intObject(authKey);
		args[4] = stateNames;
		args[5] = displayNames;
		args[6] = orderInGroup;
		args[7] = withdrawBackTargetStates;
		args[8] = takeBackTargetStates;
		args[9] = sendBackTargetStates;
		args[10] = Conversions.intObject(defaultDue);
		args[11] = point;
		aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(self,
				new TaskFlowIFImpl$AjcClosure181(args), ajc$tjp_51);
	}

	/**
	 * Creates one state definition and returns its newly generated key.
	 */
	static final int createStateDef_aroundBody184(TaskFlowIFImpl self, int companyKey, int processKey,
			String stateName, String displayName, String authRole, int authKey, int due, int udaSet, String emailTo,
			String orgObjKeysForProjMgrs, String orgObjKeysForProjWorkers, String orgObjKeysForProjBrowsers,
			String orgObjKeysForOrgSupervisors, String orgObjKeysForOrgMembers, String exteranlWorkflowFlag,
			String isFinishedStateFlag, String isRejectedStateFlag, String isConditionalStateFlag, int defaultStateKey,
			JoinPoint point) {
		int stateKey = 0;
		// The key is drawn before the DAO call so it can be written into the new row and also
		// returned to the caller; a second call never reuses a key.
		stateKey = self.genKey.genKey("state_def_key");
		// The state is stored with type "T", the application default document permission for
		// docflows, and several fixed flag and number values; all other values are passed straight
		// through from the caller.
		self.StateDao.createStateDef(companyKey, processKey, stateKey, "T", stateName, displayName,
				AppConstants.DEFAULT_DOC_PERMISSION_FOR_DOCFLOW, due, emailTo, orgObjKeysForProjMgrs,
				orgObjKeysForProjWorkers, orgObjKeysForProjBrowsers, orgObjKeysForOrgSupervisors,
				orgObjKeysForOrgMembers, exteranlWorkflowFlag, isFinishedStateFlag, isRejectedStateFlag, "N", -1, -1,
				isConditionalStateFlag, defaultStateKey, true, true);
		return stateKey;
	}

	/**
	 * Transactional companion of the createStateDef body above, with the same twenty parameters
	 * plus the join point.
	 */
	static final int createStateDef_aroundBody186(TaskFlowIFImpl self, int companyKey, int processKey,
			String stateName, String displayName, String authRole, int authKey, int due, int udaSet, String emailTo,
			String orgObjKeysForProjMgrs, String orgObjKeysForProjWorkers, String orgObjKeysForProjBrowsers,
			String orgObjKeysForOrgSupervisors, String orgObjKeysForOrgMembers, String exteranlWorkflowFlag,
			String isFinishedStateFlag, String isRejectedStateFlag, String isConditionalStateFlag, int defaultStateKey,
			JoinPoint point) {
		AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
		// 21 slots: self, the nineteen business parameters in order, and the join point.
		Object[] args = new Object[21];
		args[0] = self;
		args[1] = Conversions.intObject(companyKey);
		args[2] = Conversions.intObject(processKey);
		args[3] = stateName;
		args[4] = displayName;
		args[5] = authRole;
		args[6] = Conversions.intObject(authKey);
		args[7] = Conversions.intObject(due);
		args[8] = Conversions.intObject(udaSet);
		args[9] = emailTo;
		args[10] = orgObjKeysForProjMgrs;
		args[11] = orgObjKeysForProjWorkers;
		args[12] = orgObjKeysForProjBrowsers;
		args[13] = orgObjKeysForOrgSupervisors;
		args[14] = orgObjKeysForOrgMembers;
		args[15] = exteranlWorkflowFlag;
		args[16] = isFinishedStateFlag;
		args[17] = isRejectedStateFlag;
		args[18] = isConditionalStateFlag;
		args[19] = Conversions.intObject(defaultStateKey);
		args[20] = point;
		// The advice returns an Object, so the boxed state key is unboxed back to int for the
		// caller.
		return Conversions.intValue(aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(self,
				new TaskFlowIFImpl$AjcClosure185(args), ajc$tjp_52));
	}

	/**
	 * Writes every process column supplied (name, category, activated, suspended and signature
	 * flags) in a single DAO update; nothing is loaded or checked first.
	 */
	static final void updateProcess_aroundBody188(TaskFlowIFImpl self, int companyKey, int categoryKey,
			int processKey, String processName, String isActivatedFlag, String isSuspendedFlag,
			String isAppliedSignatureFlag, JoinPoint point) {
		self.StateDao.updateProcess(companyKey, categoryKey, processKey, processName, isActivatedFlag,
				isSuspendedFlag, isAppliedSignatureFlag);
	}

	/**
	 * Transactional companion of updateProcess; nine slots are self, the seven parameters and the
	 * join point.
	 */
	static final void updateProcess_aroundBody190(TaskFlowIFImpl self, int companyKey, int categoryKey,
			int processKey, String processName, String isActivatedFlag, String isSuspendedFlag,
			String isAppliedSignatureFlag, JoinPoint point) {
		AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
		Object[] args = new Object[9];
		args[0] = self;
		args[1] = Conversions.intObject(companyKey);
		args[2] = Conversions.intObject(categoryKey);
		args[3] = Conversions.intObject(processKey);
		args[4] = processName;
		args[5] = isActivatedFlag;
		args[6] = isSuspendedFlag;
		args[7] = isAppliedSignatureFlag;
		args[8] = point;
		aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(self,
				new TaskFlowIFImpl$AjcClosure189(args), ajc$tjp_53);
	}

	/**
	 * Updates a state's name, display text and finished, rejected and conditional flags by key
	 * alone, with no existence check.
	 */
	static final void updateStateAttributes_aroundBody192(TaskFlowIFImpl self, int state_key, String state_name,
			String display, String isFinishedStateFlag, String isRejectedStateFlag, String isConditionalStateFlag,
			JoinPoint point) {
		self.StateDao.updateStateAttributes(state_key, state_name, display, isFinishedStateFlag,
				isRejectedStateFlag, isConditionalStateFlag);
	}

	/**
	 * Transactional companion of updateStateAttributes; eight slots are self, six parameters and
	 * the join point.
	 */
	static final void updateStateAttributes_aroundBody194(TaskFlowIFImpl self, int state_key, String state_name,
			String display, String isFinishedStateFlag, String isRejectedStateFlag, String isConditionalStateFlag,
			JoinPoint point) {
		AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
		Object[] args = new Object[8];
		args[0] = self;
		args[1] = Conversions.intObject(state_key);
		args[2] = state_name;
		args[3] = display;
		args[4] = isFinishedStateFlag;
		args[5] = isRejectedStateFlag;
		args[6] = isConditionalStateFlag;
		args[7] = point;
		aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(self,
				new TaskFlowIFImpl$AjcClosure193(args), ajc$tjp_54);
	}

	/**
	 * Renames a category after confirming it exists for the company.
	 */
	static final void renameProcessCategory_aroundBody196(TaskFlowIFImpl self, Company company, int categoryKey,
			String newCategoryName, JoinPoint point) {
		try {
			// A null company fails here, before any DAO access.
			int companyKey = company.getCompanyKey();

			// The category is loaded so that its current suspended flag can be written back
			// unchanged; the DAO update writes name and flag together.
			ProcessCategory processCategory = self.StateDao.loadProcessCategory(companyKey, categoryKey);
			// An unknown categoryKey for this company stops the rename, and nothing is written.
			if(processCategory == null) throw new ValidationException("msg.validation.invalid_external_workflow_process_id");

			// Only the name changes; for example, a category whose flag is "Y" stays suspended
			// after the rename.
			self.StateDao.updateProcessCategory(companyKey, categoryKey, newCategoryName,
					processCategory.getIsSuspendedFlag());
		} catch (Throwable undeclared$) {
			// Every throwable, including the ValidationException above, goes through rethrow$, so
			// callers see whatever rethrow$ produces rather than the raw checked type.
			throw rethrow$(undeclared$);
		}
	}

	/**
	 * Transactional companion of renameProcessCategory; five slots are self, company, boxed
	 * categoryKey, new name and join point.
	 */
	static final void renameProcessCategory_aroundBody198(TaskFlowIFImpl self, Company company, int categoryKey,
			String newCategoryName, JoinPoint point) {
		AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
		Object[] args = new Object[5];
		args[0] = self;
		args[1] = company;
		args[2] = Conversions.intObject(categoryKey);
		args[3] = newCategoryName;
		args[4] = point;
		aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(self,
				new TaskFlowIFImpl$AjcClosure197(args), ajc$tjp_55);
	}

	/**
	 * Marks a category as deleted without removing its row; the existing name is read back so the
	 * update does not blank it.
	 */
	static final void deleteProcessCategory_aroundBody200(TaskFlowIFImpl self, Company company, int categoryKey,
			JoinPoint point) {
		try {
			int companyKey = company.getCompanyKey();

			// The same lookup as in the rename doubles as an existence check and as the source of
			// the name to preserve.
			ProcessCategory processCategory = self.StateDao.loadProcessCategory(companyKey, categoryKey);
			if(processCategory == null) throw new ValidationException("msg.validation.invalid_external_workflow_process_id");

			// a category is deleted by marking it suspended
			self.StateDao.updateProcessCategory(companyKey, categoryKey, processCategory.getCategoryName(), "Y");
		} catch (Throwable undeclared$) {
			// Failures, including the missing-category validation error, are passed through
			// rethrow$.
			throw rethrow$(undeclared$);
		}
	}

	/**
	 * Transactional companion of deleteProcessCategory; four slots are self, company, boxed
	 * categoryKey and join point.
	 */
	static final void deleteProcessCategory_aroundBody202(TaskFlowIFImpl self, Company company, int categoryKey,
			JoinPoint point) {
		AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
		Object[] args = new Object[4];
		args[0] = self;
		args[1] = company;
		args[2] = Conversions.intObject(categoryKey);
		args[3] = point;
		aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(self,
				new TaskFlowIFImpl$AjcClosure201(args), ajc$tjp_56);
	}

	/**
	 * Sets a process's enabled and suspended flags from the caller and copies the other columns
	 * from the given process object, then notifies document delivery.
	 */
	static final void enableProcess_aroundBody204(TaskFlowIFImpl self, Company company,
			com.fenmetia.tm.data.Process process, String enabledFlag, String suspendedFlag, JoinPoint point) {
		try {
			// The company is read before the process null check, so a null company fails first.
			int companyKey = company.getCompanyKey();

			// A null process is reported with the same validation key used for a missing category.
			if(process == null) throw new ValidationException("msg.validation.invalid_external_workflow_process_id");

			// Category, key, name and signature flag come from the passed object, not from the
			// database, so stale values in that object are written back.
			self.StateDao.updateProcess(companyKey, process.getCategoryKey(), process.getProcessKey(),
					process.getProcessName(), enabledFlag, suspendedFlag, process.getIsAppliedSignatureFlag());

			// Runs after the update for any pair of flags, whether the process is being enabled or
			// suspended.
			self.docDeliveryIF.handleProcessClose(company);
		} catch (Throwable undeclared$) {
			throw rethrow$(undeclared$);
		}
	}

	/**
	 * Transactional companion of enableProcess; six slots are self, company, process, both flags
	 * and join point.
	 */
	static final void enableProcess_aroundBody206(TaskFlowIFImpl self, Company company,
			com.fenmetia.tm.data.Process process, String enabledFlag, String suspendedFlag, JoinPoint point) {
		AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
		Object[] args = new Object[6];
		args[0] = self;
		args[1] = company;
		args[2] = process;
		args[3] = enabledFlag;
		args[4] = suspendedFlag;
		args[5] = point;
		aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(self,
				new TaskFlowIFImpl$AjcClosure205(args), ajc$tjp_57);
	}

	/**
	 * Its parameter list matches the ten-slot array built for the createProcess retry call in
	 * createExternalProcess: self, target, the seven arguments and the join point. It calls
	 * createProcess on target.
	 */
	static final int createProcess_aroundBody208(TaskFlowIFImpl self, TaskFlowIFImpl target, Company company,
			int categoryKey, String processName, String processType, String isAppliedForFlag,
			String externalProcessID, String isAppliedSignature, JoinPoint point) {
		return target.createProcess(company, categoryKey, processName, processType, isAppliedForFlag,
				externalProcessID, isAppliedSignature);
	}

	/**
	 * Calls createStateDef on target with all 21 business arguments; its parameters match the
	 * 24-slot array built for each state inside createExternalProcess.
	 */
	static final int createStateDef_aroundBody210(TaskFlowIFImpl self, TaskFlowIFImpl target, int companyKey,
			int processKey, String state_name, String displayName, int authKey, int due, int udaSet, String emailTo,
			String orgObjKeysForProjMgrs, String orgObjKeysForProjWorkers, String orgObjKeysForProjBrowsers,
			String orgObjKeysForOrgSupervisors, String orgObjKeysForOrgMembers, String exteranlWorkflowFlag,
			boolean enableDocumentInCFRSetting, String isFinishedStateFlag, String isRejectedStateFlag,
			String isConditionalStateFlag, String documentApprovalStatusFlag,
			String documentApprovalStatusMappedToState, int defaultStateKey, JoinPoint point) {
		return target.createStateDef(companyKey, processKey, state_name, displayName, authKey, due, udaSet, emailTo,
				orgObjKeysForProjMgrs, orgObjKeysForProjWorkers, orgObjKeysForProjBrowsers,
				orgObjKeysForOrgSupervisors, orgObjKeysForOrgMembers, exteranlWorkflowFlag,
				enableDocumentInCFRSetting, isFinishedStateFlag, isRejectedStateFlag, isConditionalStateFlag,
				documentApprovalStatusFlag, documentApprovalStatusMappedToState, defaultStateKey);
	}

	/**
	 * Calls createStateTransition on target; its parameters match the ten-slot transition array
	 * built inside createExternalProcess, and the returned int passes back unchanged.
	 */
	static final int createStateTransition_aroundBody212(TaskFlowIFImpl self, TaskFlowIFImpl target, int companyKey,
			int processKey, int source_state_key, int target_state_key, String operation, String displayFlag,
			String emailTo, JoinPoint point) {
		return target.createStateTransition(companyKey, processKey, source_state_key, target_state_key, operation,
				displayFlag, emailTo);
	}

	/**
	 * Creates an external process from form input: it validates three fields, creates the process,
	 * then creates five states linked one after another, and returns the new process key.
	 */
	static final int createExternalProcess_aroundBody214(TaskFlowIFImpl self, Company company,
			FormSetting formSetting, CtuResourceBundle bundle, JoinPoint point) {
		try {
			int processKey = 0;
			int companyKey = company.getCompanyKey();
			int defaultDue = -1;
			// A missing category becomes Integer.MIN_VALUE here, but the empty-field check below
			// rejects that case before the value is used.
			int categoryKey = formSetting.getInt("process_category", Integer.MIN_VALUE);
			String processName = formSetting.getValue("process_name");
			// The external ID is taken from the "external_process_id_shadow" field, not from a
			// field named external_process_id.
			String externalProcessID = formSetting.getValue("external_process_id_shadow");
			String applyWorkflowOnDocs = formSetting.getValue("apply_on_doc", "N");
			// Only "Y" in any letter case turns document mode on, and the default is "N"; for
			// example, "y" gives applied-for flag "D", while "N" or any other value gives "O".
			boolean enableDocumentInCFRSetting = applyWorkflowOnDocs.equalsIgnoreCase("Y");
			String isAppliedForFlag = enableDocumentInCFRSetting ? "D" : "O";
			String processType = "X";
			// One exception collects every empty-field message, so the user sees all three
			// problems at once instead of only the first.
			ValidationException ve = new ValidationException();

			BasicValidation.validateEmpty(formSetting, "process_category",
					bundle.getString("wm.label.belong_process_category"), false, ve);
			BasicValidation.validateEmpty(formSetting, "process_name",
					bundle.getString("wm.label.external_workflow_process_id"), false, ve);
			BasicValidation.validateEmpty(formSetting, "external_process_id_shadow",
					bundle.getString("wm.label.process_external_process_name"), false, ve);
			// Nothing is created unless all three required fields are filled.
			if(ve.hasMessage()) throw ve;

			// The state names come from the resource bundle, so they follow the bundle's locale;
			// their order fixes each state's flag in the switch below.
			Vector<String> stateNameList = new Vector<String>();
			stateNameList.add(bundle.getString("wm.label.state_name_new"));
			stateNameList.add(bundle.getString("wm.label.state_name_processing"));
			stateNameList.add(bundle.getString("wm.label.state_name_censoring"));
			stateNameList.add(bundle.getString("wm.label.state_name_accept"));
			stateNameList.add(bundle.getString("wm.label.state_name_reject"));

			// createProcess is called through the transaction retry advice
			String signatureArg = "N";
			String externalIdArg = externalProcessID;
			String appliedForArg = isAppliedForFlag;
			String typeArg = processType;
			String nameArg = processName;
			int categoryArg = categoryKey;
			Company companyArg = company;
			TaskFlowIFImpl processTarget = self;
			JoinPoint.StaticPart processPart = ajc$tjp_58;
			// Seven join point arguments, matching createProcess's parameters; the signature flag
			// is always "N" here.
			Object[] processJoinArgs = new Object[7];
			processJoinArgs[0] = companyArg;
			processJoinArgs[1] = Conversions.intObject(categoryArg);
			processJoinArgs[2] = nameArg;
			processJoinArgs[3] = typeArg;
			processJoinArgs[4] = appliedForArg;
			processJoinArgs[5] = externalIdArg;
			processJoinArgs[6] = signatureArg;
			// The join point records self as both caller and target, because createProcess is
			// called on this same instance.
			JoinPoint processPoint = Factory.makeJP(processPart, self, processTarget, processJoinArgs);
			TransRetryAspect processAspect = TransRetryAspect.aspectOf();
			// Closure layout: self, target, the seven arguments with categoryKey boxed, and the
			// join point last.
			Object[] processClosureArgs = new Object[10];
			processClosureArgs[0] = self;
			processClosureArgs[1] = processTarget;
			processClosureArgs[2] = companyArg;
			processClosureArgs[3] = Conversions.intObject(categoryArg);
			processClosureArgs[4] = nameArg;
			processClosureArgs[5] = typeArg;
			processClosureArgs[6] = appliedForArg;
			processClosureArgs[7] = externalIdArg;
			processClosureArgs[8] = signatureArg;
			processClosureArgs[9] = processPoint;
			// The retry advice returns an Object, which is unboxed to the new process key; the
			// states and transitions below all attach to this key.
			processKey = Conversions.intValue(processAspect.annoteAboveMethod(
					((AroundClosure) new TaskFlowIFImpl$AjcClosure209(processClosureArgs)).linkClosureAndJoinPoint(4112)));

			// beginStateKey starts at 0, so the first transition created has source key 0 and the
			// first state as its target.
			int beginStateKey = 0;
			int endStateKey = 0;

			// With five names the loop creates five states and five transitions; for states s1 to
			// s5 the transitions are 0→s1, s1→s2, s2→s3, s3→s4 and s4→s5.
			for(int i = 0; i < stateNameList.size(); i++)
			{
				String stateName = stateNameList.get(i);
				String stateFlag = "";

				// Index order gives new "E", processing "P", censoring "W", accept "Y" and reject
				// "N"; that flag becomes the external workflow flag of the state.
				switch(i)
				{
					case 0:
						stateFlag = "E";
						break;
					case 1:
						stateFlag = "P";
						break;
					case 2:
						stateFlag = "W";
						break;
					case 3:
						stateFlag = "Y";
						break;
					case 4:
						stateFlag = "N";
						break;
					// Not reached while the list has exactly five entries; any extra name would
					// get an empty flag.
					default:
						break;
				}

				// createStateDef is called through the transaction retry advice
				int defaultStateKeyArg = 0;
				String mappedStateArg = "";
				String approvalFlagArg = "";
				String conditionalArg = "";
				String rejectedArg = "";
				String finishedArg = "";
				boolean applyOnDocArg = enableDocumentInCFRSetting;
				// Only name, flag, process, company, due and document mode vary; display name,
				// auth key, UDA set, emails and org keys are all empty or 0.
				String externalFlagArg = stateFlag;
				String orgMembersArg = "";
				String orgSupervisorsArg = "";
				String projBrowsersArg = "";
				String projWorkersArg = "";
				String projMgrsArg = "";
				String emailToArg = "";
				int udaSetArg = 0;
				// Due is -1 for every state created here.
				int dueArg = defaultDue;
				int authKeyArg = 0;
				String displayNameArg = "";
				String stateNameArg = stateName;
				int stateProcessArg = processKey;
				int stateCompanyArg = companyKey;
				TaskFlowIFImpl stateTarget = self;
				JoinPoint.StaticPart statePart = ajc$tjp_59;
				// 21 join point arguments in createStateDef's parameter order, with ints and the
				// boolean boxed.
				Object[] stateJoinArgs = new Object[21];
				stateJoinArgs[0] = Conversions.intObject(stateCompanyArg);
				stateJoinArgs[1] = Conversions.intObject(stateProcessArg);
				stateJoinArgs[2] = stateNameArg;
				stateJoinArgs[3] = displayNameArg;
				stateJoinArgs[4] = Conversions.intObject(authKeyArg);
				stateJoinArgs[5] = Conversions.intObject(dueArg);
				stateJoinArgs[6] = Conversions.intObject(udaSetArg);
				stateJoinArgs[7] = emailToArg;
				stateJoinArgs[8] = projMgrsArg;
				stateJoinArgs[9] = projWorkersArg;
				stateJoinArgs[10] = projBrowsersArg;
				stateJoinArgs[11] = orgSupervisorsArg;
				stateJoinArgs[12] = orgMembersArg;
				stateJoinArgs[13] = externalFlagArg;
				stateJoinArgs[14] = Conversions.booleanObject(applyOnDocArg);
				stateJoinArgs[15] = finishedArg;
				stateJoinArgs[16] = rejectedArg;
				stateJoinArgs[17] = conditionalArg;
				stateJoinArgs[18] = approvalFlagArg;
				stateJoinArgs[19] = mappedStateArg;
				stateJoinArgs[20] = Conversions.intObject(defaultStateKeyArg);
				// As with the process, self is both caller and target of the join point.
				JoinPoint statePoint = Factory.makeJP(statePart, self, stateTarget, stateJoinArgs);
				TransRetryAspect stateAspect = TransRetryAspect.aspectOf();
				// 24 slots: self, target, the 21 arguments and the join point.
				Object[] stateClosureArgs = new Object[24];
				stateClosureArgs[0] = self;
				stateClosureArgs[1] = stateTarget;
				stateClosureArgs[2] = Conversions.intObject(stateCompanyArg);
				stateClosureArgs[3] = Conversions.intObject(stateProcessArg);
				stateClosureArgs[4] = stateNameArg;
				stateClosureArgs[5] = displayNameArg;
				stateClosureArgs[6] = Conversions.intObject(authKeyArg);
				stateClosureArgs[7] = Conversions.intObject(dueArg);
				stateClosureArgs[8] = Conversions.intObject(udaSetArg);
				stateClosureArgs[9] = emailToArg;
				stateClosureArgs[10] = projMgrsArg;
				stateClosureArgs[11] = projWorkersArg;
				stateClosureArgs[12] = projBrowsersArg;
				stateClosureArgs[13] = orgSupervisorsArg;
				stateClosureArgs[14] = orgMembersArg;
				stateClosureArgs[15] = externalFlagArg;
				stateClosureArgs[16] = Conversions.booleanObject(applyOnDocArg);
				stateClosureArgs[17] = finishedArg;
				stateClosureArgs[18] = rejectedArg;
				stateClosureArgs[19] = conditionalArg;
				stateClosureArgs[20] = approvalFlagArg;
				stateClosureArgs[21] = mappedStateArg;
				stateClosureArgs[22] = Conversions.intObject(defaultStateKeyArg);
				stateClosureArgs[23] = statePoint;
				// The new state's key becomes the target of this iteration's transition and the
				// source of the next one.
				endStateKey = Conversions.intValue(stateAspect.annoteAboveMethod(
						((AroundClosure) new TaskFlowIFImpl$AjcClosure211(stateClosureArgs)).linkClosureAndJoinPoint(4112)));

				// link the previous state to the new one through the transaction retry advice
				int loopCompanyKey = company.getCompanyKey();
				// The transition is created with empty operation, display flag and email values.
				String transitionEmailArg = "";
				String directionArg = "";
				String actionArg = "";
				// Source and target are taken before beginStateKey is advanced, which keeps the
				// chain linear.
				int targetStateArg = endStateKey;
				int sourceStateArg = beginStateKey;
				int transitionProcessArg = processKey;
				int transitionCompanyArg = loopCompanyKey;
				TaskFlowIFImpl transitionTarget = self;
				JoinPoint.StaticPart transitionPart = ajc$tjp_60;
				Object[] transitionJoinArgs = new Object[7];
				transitionJoinArgs[0] = Conversions.intObject(transitionCompanyArg);
				transitionJoinArgs[1] = Conversions.intObject(transitionProcessArg);
				transitionJoinArgs[2] = Conversions.intObject(sourceStateArg);
				transitionJoinArgs[3] = Conversions.intObject(targetStateArg);
				transitionJoinArgs[4] = actionArg;
				transitionJoinArgs[5] = directionArg;
				transitionJoinArgs[6] = transitionEmailArg;
				JoinPoint transitionPoint = Factory.makeJP(transitionPart, self, transitionTarget, transitionJoinArgs);
				TransRetryAspect transitionAspect = TransRetryAspect.aspectOf();
				Object[] transitionClosureArgs = new Object[10];
				transitionClosureArgs[0] = self;
				transitionClosureArgs[1] = transitionTarget;
				transitionClosureArgs[2] = Conversions.intObject(transitionCompanyArg);
				transitionClosureArgs[3] = Conversions.intObject(transitionProcessArg);
				transitionClosureArgs[4] = Conversions.intObject(sourceStateArg);
				transitionClosureArgs[5] = Conversions.intObject(targetStateArg);
				transitionClosureArgs[6] = actionArg;
				transitionClosureArgs[7] = directionArg;
				transitionClosureArgs[8] = transitionEmailArg;
				transitionClosureArgs[9] = transitionPoint;
				// The transition key is unboxed and discarded; only the state keys are carried
				// forward.
				Conversions.intValue(transitionAspect.annoteAboveMethod(
						((AroundClosure) new TaskFlowIFImpl$AjcClosure213(transitionClosureArgs)).linkClosureAndJoinPoint(4112)));

				// Advancing here, after the transition is created, makes the next transition start
				// from the state just made.
				beginStateKey = endStateKey;
			}

			// The caller gets only the process key; state keys are not returned.
			return processKey;
		} catch (Throwable undeclared$) {
			// Validation failures and DAO errors alike pass through rethrow$.
			throw rethrow$(undeclared$);
		}
	}

	/**
	 * Transactional companion of createExternalProcess; five slots are self, company, form, bundle
	 * and join point, and the boxed process key is unboxed on return.
	 */
	static final int createExternalProcess_aroundBody216(TaskFlowIFImpl self, Company company,
			FormSetting formSetting, CtuResourceBundle bundle, JoinPoint point) {
		AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
		Object[] args = new Object[5];
		args[0] = self;
		args[1] = company;
		args[2] = formSetting;
		args[3] = bundle;
		args[4] = point;
		return Conversions.intValue(aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(self,
				new TaskFlowIFImpl$AjcClosure215(args), ajc$tjp_61));
	}

	/**
	 * Calls createAllProcessInstanceObjByProcess on target with the company, process, data, result
	 * map and count, and returns its int; any throwable goes through rethrow$.
	 */
	static final int createAllProcessInstanceObjByProcess_aroundBody218(TaskFlowIFImpl self, TaskFlowIFImpl target,
			Company company, com.fenmetia.tm.data.Process process, Object data, Map result, int num, JoinPoint point) {
		try {
			return target.createAllProcessInstanceObjByProcess(company, process, data, result, num);
		} catch (Throwable undeclared$) {
			throw rethrow$(undeclared$);
		}
	}
}
