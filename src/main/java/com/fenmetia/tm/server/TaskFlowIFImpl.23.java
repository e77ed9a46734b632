/*
 * Keeps the process entries that link a project to its task flows. It can replace the entries of
 * one uda set, copy entries into another project, check for or create a default entry, and delete
 * entries. Most operations come as a pair of static methods: a body that does the work through
 * StateDao and ProjectDao, and a wrapper that packs the same arguments into an Object array and
 * runs the body as a closure inside the transaction aspect's around advice. When a body calls
 * another operation, such as enableUdaTaskFlow, existsProjectDefaultProjProcess or the
 * single-entry delete, the call goes through TransRetryAspect.annoteAboveMethod with its own join
 * point.
 */
package com.fenmetia.tm.server;
import com.fenmetia.framework.spring.transRetry.TransRetryAspect;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.ProjProcess;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.ProjectBase;
import com.fenmetia.tm.data.StateDef;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.dao.ProjectDaoIF;
import com.fenmetia.tm.data.dao.StateDaoIF;
import java.util.ArrayList;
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
import org.springframework.transaction.aspectj.AbstractTransactionAspect;
import org.springframework.transaction.aspectj.AnnotationTransactionAspect;

@Service
public class TaskFlowIFImpl implements TaskFlowIF {

	/**
	 * The only use is in createProjProcess, where it warns about a failed trigger removal that is
	 * then swallowed.
	 */
	private Logger logger = LoggerFactory.getLogger(getClass());
	@Autowired
	private ProjectDaoIF ProjectDao;
	@Autowired
	private StateDaoIF StateDao;
	@Autowired
	private TriggerIF triggerIF;
	/**
	 * Each static part names one advised call site. Numbers 73, 75, 76, 77, 79, 80 and 82 are
	 * passed to the transaction advice, and 74, 78 and 81 are used to build join points for calls
	 * through the retry advice.
	 */
	private static JoinPoint.StaticPart ajc$tjp_73;
	private static JoinPoint.StaticPart ajc$tjp_74;
	private static JoinPoint.StaticPart ajc$tjp_75;
	private static JoinPoint.StaticPart ajc$tjp_76;
	private static JoinPoint.StaticPart ajc$tjp_77;
	private static JoinPoint.StaticPart ajc$tjp_78;
	private static JoinPoint.StaticPart ajc$tjp_79;
	private static JoinPoint.StaticPart ajc$tjp_80;
	private static JoinPoint.StaticPart ajc$tjp_81;
	private static JoinPoint.StaticPart ajc$tjp_82;

	// runs createAllProcessInstanceObjByProcess inside the transaction advice
	static final int createAllProcessInstanceObjByProcess_aroundBody252(TaskFlowIFImpl target, Company companyObj,
			com.fenmetia.tm.data.Process oldPsObj, int newProjObjKey, int newUdaSet, User oldUser, User newUser,
			Map stateKeyMap, int oldProjObjKey, int oldUdaSet, JoinPoint joinPoint) {
		AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
		// Slot order must match what closure 251 reads back: target first, then the ten parameters
		// in signature order, then the join point. The int parameters are boxed.
		Object[] args = new Object[11];
		args[0] = target;
		args[1] = companyObj;
		args[2] = oldPsObj;
		args[3] = Conversions.intObject(newProjObjKey);
		args[4] = Conversions.intObject(newUdaSet);
		args[5] = oldUser;
		args[6] = newUser;
		args[7] = stateKeyMap;
		args[8] = Conversions.intObject(oldProjObjKey);
		args[9] = Conversions.intObject(oldUdaSet);
		args[10] = joinPoint;
		// The advice returns an Object, so the int result is unboxed here.
		return Conversions.intValue(aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(target,
				new TaskFlowIFImpl$AjcClosure251(args), ajc$tjp_73));
	}

	/**
	 * Its parameters match the seven closure arguments built at the end of
	 * createProjProcess_aroundBody256.
	 */
	static final void enableUdaTaskFlow_aroundBody254(TaskFlowIFImpl caller, TaskFlowIFImpl target, int companyKey,
			ProjectBase pb, int nUdaSet, boolean isEnable, JoinPoint joinPoint) {
		target.enableUdaTaskFlow(companyKey, pb, nUdaSet, isEnable);
	}

	/**
	 * Replaces the process entries of one uda set with processesKeyList, then cleans up triggers
	 * that belonged to the processes that were dropped.
	 */
	static final void createProjProcess_aroundBody256(TaskFlowIFImpl self, Company company, User user,
			Project project, int udaSet, String sendEmailNotifyFlag, int defaultProcessKey, List processesKeyList,
			JoinPoint joinPoint) {
		try {
			int companyKey = company.getCompanyKey();
			int projObjKey = project.getProjObjKey();
			
			boolean isEnable = false;
			List<Integer> deletedStateKeyList = new ArrayList<>();
			List<Integer> deletedProcessKeyList = new ArrayList<>();
			
			// This loads the project's entries across all uda sets. Only the filter below
			// restricts the list to udaSet.
			List<ProjProcess> ppList = self.StateDao.loadProjProcesses(companyKey, projObjKey);
			for(ProjProcess pProc : ppList) 
			{
				if(pProc.getUdaSet() == udaSet)
				{
					deletedProcessKeyList.add(pProc.getProcessKey());
				}
			}
			//adjust deleted process keys: keep only those no longer selected
			Iterator<Integer> pIte = deletedProcessKeyList.iterator();
			while(pIte.hasNext()) 
			{
				int processKey = pIte.next();
				// processesKeyList is a raw List, so contains autoboxes processKey and only
				// matches Integer elements. Example: if the set holds processes 4 and 7 and the
				// new list is [7, 9], only 4 is left as deleted.
				if(processesKeyList.contains(processKey)) 
				{
					pIte.remove();
				}
			}
			
			// The state keys of the dropped processes are gathered so the trigger removal can
			// target them.
			for(int deletedProcessKey : deletedProcessKeyList) 
			{
				List<StateDef> deletedStateDefList = self.StateDao.loadStateDefs(companyKey, deletedProcessKey);
				for(StateDef sd : deletedStateDefList) 
				{
					deletedStateKeyList.add(sd.getStateKey());
				}
			}
						
			//delete all project processes of that uda set
			for(ProjProcess pprocess : ppList) 
			{
				// Each call pairs the method's udaSet with that entry's process key. So a delete
				// of (projObjKey, udaSet, key) is issued for every process key the project has in
				// any uda set, not only the entries kept at the filter above.
				self.StateDao.deleteProjProcess(projObjKey, udaSet, pprocess.getProcessKey());
			}
			
			//delete the entry with process key -999
			self.StateDao.deleteProjProcess(projObjKey, udaSet, -999);

			String isDefaultProcessFlag = "N";
			int i = 0;
			for(int processKey : (List<Integer>) processesKeyList)	
			{
				i++;
				// The flag is reset on each pass, so only entries equal to defaultProcessKey get
				// "Y". A key repeated in the list is inserted again, and each copy gets the same
				// flag.
				isDefaultProcessFlag = "N";
				if(processKey == defaultProcessKey)
				{
					isDefaultProcessFlag = "Y";
				}
				
				// Example: [-999] leaves isEnable false, while [-999, 5] sets it true, and that
				// value is what enableUdaTaskFlow receives.
				if(processKey != -999)
				{
					isEnable = true;
				}
				self.StateDao.createProjProcess(companyKey, projObjKey, udaSet, processKey, sendEmailNotifyFlag, isDefaultProcessFlag);
			
			}
			// The base is loaded after the inserts and before the enable call, which needs it as
			// an argument.
			ProjectBase pb = self.ProjectDao.loadProjectBase(companyKey, projObjKey);

			// enableUdaTaskFlow is called through the transaction-retry advice
			Object[] enableArgs = new Object[4];
			enableArgs[0] = Conversions.intObject(companyKey);
			enableArgs[1] = pb;
			enableArgs[2] = Conversions.intObject(udaSet);
			enableArgs[3] = Conversions.booleanObject(isEnable);
			// self is used as both this and target of the join point for the advised
			// enableUdaTaskFlow call.
			JoinPoint enableJoinPoint = Factory.makeJP(ajc$tjp_74, self, self, enableArgs);
			TransRetryAspect aspect = TransRetryAspect.aspectOf();
			Object[] closureArgs = new Object[7];
			closureArgs[0] = self;
			closureArgs[1] = self;
			closureArgs[2] = Conversions.intObject(companyKey);
			closureArgs[3] = pb;
			closureArgs[4] = Conversions.intObject(udaSet);
			closureArgs[5] = Conversions.booleanObject(isEnable);
			closureArgs[6] = enableJoinPoint;
			// The retry advice runs the closure, and its return value is discarded.
			aspect.annoteAboveMethod(new TaskFlowIFImpl$AjcClosure255(closureArgs).linkClosureAndJoinPoint(4112));
			try
			{
				// Failures here are logged and not rethrown, so a trigger cleanup error does not
				// undo the entry changes made above within this method. Errors from the earlier
				// steps still reach the outer catch.
				self.triggerIF.removeTriggersByDisabledState(udaSet, project, company, user, true,  true, deletedProcessKeyList, deletedStateKeyList);
			}
			catch(Exception e)
			{
				self.logger.warn("Exception in createProjProcess() message=["+e.getMessage()+"]");
			}
		} catch (Throwable undeclared$) {
			// Every Throwable, checked ones included, is passed to rethrow$, and what it returns
			// is thrown.
			throw rethrow$(undeclared$);
		}
	}

	static final void createProjProcess_aroundBody258(TaskFlowIFImpl target, Company company, User user, Project project,
			int udaSet, String sendEmailNotifyFlag, int defaultProcessKey, List processesKeyList, JoinPoint joinPoint) {
		AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
		Object[] args = new Object[9];
		args[0] = target;
		args[1] = company;
		args[2] = user;
		args[3] = project;
		args[4] = Conversions.intObject(udaSet);
		args[5] = sendEmailNotifyFlag;
		args[6] = Conversions.intObject(defaultProcessKey);
		args[7] = processesKeyList;
		args[8] = joinPoint;
		aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(target,
				new TaskFlowIFImpl$AjcClosure257(args), ajc$tjp_75);
	}

	/**
	 * Copies each source entry's uda set, process key and both flags into the destination project.
	 * A null or empty list makes no calls.
	 */
	static final void cloneProjProcesses_aroundBody260(TaskFlowIFImpl self, List srcProjProcessList,
			int destCompanyKey, int destProjObjKey, JoinPoint joinPoint) {
		if (srcProjProcessList != null && !srcProjProcessList.isEmpty()) {
			for (ProjProcess projProcess : (List<ProjProcess>) srcProjProcessList) {
				self.StateDao.createProjProcess(destCompanyKey, destProjObjKey, projProcess.getUdaSet(),
						projProcess.getProcessKey(), projProcess.getSendEmailNotifyFlag(),
						projProcess.getIsDefaultProcessFlag());
			}
		}
	}

	static final void cloneProjProcesses_aroundBody262(TaskFlowIFImpl target, List srcProjProcessList, int destCompanyKey,
			int destProjObjKey, JoinPoint joinPoint) {
		AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
		Object[] args = new Object[5];
		args[0] = target;
		args[1] = srcProjProcessList;
		args[2] = Conversions.intObject(destCompanyKey);
		args[3] = Conversions.intObject(destProjObjKey);
		args[4] = joinPoint;
		aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(target,
				new TaskFlowIFImpl$AjcClosure261(args), ajc$tjp_76);
	}

	/**
	 * Passing uda set -1 to loadProjProcesses selects the entries to scan. The method stops at the
	 * first entry whose isDefaultProcess is true. An empty result gives false.
	 */
	static final boolean existsProjectDefaultProjProcess_aroundBody264(TaskFlowIFImpl self, int companyKey,
			int projObjKey, JoinPoint joinPoint) {
		List<ProjProcess> projProcessList = self.StateDao.loadProjProcesses(companyKey, projObjKey, -1);
		for (ProjProcess projProcess : projProcessList) {
			if (projProcess.isDefaultProcess()) {
				return true;
			}
		}
		return false;
	}

	static final boolean existsProjectDefaultProjProcess_aroundBody266(TaskFlowIFImpl target, int companyKey,
			int projObjKey, JoinPoint joinPoint) {
		AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
		Object[] args = new Object[4];
		args[0] = target;
		args[1] = Conversions.intObject(companyKey);
		args[2] = Conversions.intObject(projObjKey);
		args[3] = joinPoint;
		// The boolean result comes back boxed from the advice and is unboxed here.
		return Conversions.booleanValue(aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(target,
				new TaskFlowIFImpl$AjcClosure265(args), ajc$tjp_77));
	}

	static final boolean existsProjectDefaultProjProcess_aroundBody268(TaskFlowIFImpl caller, TaskFlowIFImpl target,
			int companyKey, int projObjKey, JoinPoint joinPoint) {
		// The retry advice runs this when createProjectDefaultProjProcessesIfNotExists checks for
		// a default entry.
		return target.existsProjectDefaultProjProcess(companyKey, projObjKey);
	}

	static final void createProjectDefaultProjProcessesIfNotExists_aroundBody270(TaskFlowIFImpl self,
			int companyKey, int projObjKey, JoinPoint joinPoint) {
		try {
			// existsProjectDefaultProjProcess is called through the transaction-retry advice
			JoinPoint existsJoinPoint = Factory.makeJP(ajc$tjp_78, self, self, Conversions.intObject(companyKey),
					Conversions.intObject(projObjKey));
			TransRetryAspect aspect = TransRetryAspect.aspectOf();
			Object[] closureArgs = new Object[5];
			closureArgs[0] = self;
			closureArgs[1] = self;
			closureArgs[2] = Conversions.intObject(companyKey);
			closureArgs[3] = Conversions.intObject(projObjKey);
			closureArgs[4] = existsJoinPoint;
			// The existence check runs through the retry advice, and its boxed result is unboxed.
			// Only when it is false is an entry created with uda set -1, process key 2, and both
			// flags set to "Y".
			if (!Conversions.booleanValue(aspect.annoteAboveMethod(new TaskFlowIFImpl$AjcClosure269(closureArgs)
					.linkClosureAndJoinPoint(4112)))) {
				String sendEMailNotifyFlag = "Y";
				String isDefaultProcessFlag = "Y";
				self.StateDao.createProjProcess(companyKey, projObjKey, -1, 2, sendEMailNotifyFlag,
						isDefaultProcessFlag);
			}
		} catch (Throwable undeclared$) {
			throw rethrow$(undeclared$);
		}
	}

	static final void createProjectDefaultProjProcessesIfNotExists_aroundBody272(TaskFlowIFImpl target, int companyKey,
			int projObjKey, JoinPoint joinPoint) {
		AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
		Object[] args = new Object[4];
		args[0] = target;
		args[1] = Conversions.intObject(companyKey);
		args[2] = Conversions.intObject(projObjKey);
		args[3] = joinPoint;
		aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(target,
				new TaskFlowIFImpl$AjcClosure271(args), ajc$tjp_79);
	}

	/**
	 * The delete key is taken entirely from the given entry: its project, its uda set and its
	 * process key.
	 */
	static final void deleteProjProcess_aroundBody274(TaskFlowIFImpl self, ProjProcess projProcess, JoinPoint joinPoint) {
		self.StateDao.deleteProjProcess(projProcess.getProjObjKey(), projProcess.getUdaSet(),
				projProcess.getProcessKey());
	}

	static final void deleteProjProcess_aroundBody276(TaskFlowIFImpl target, ProjProcess projProcess, JoinPoint joinPoint) {
		AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
		Object[] args = new Object[3];
		args[0] = target;
		args[1] = projProcess;
		args[2] = joinPoint;
		aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(target,
				new TaskFlowIFImpl$AjcClosure275(args), ajc$tjp_80);
	}

	static final void deleteProjProcess_aroundBody278(TaskFlowIFImpl caller, TaskFlowIFImpl target, ProjProcess projProcess,
			JoinPoint joinPoint) {
		// Its closure arguments (self, self, entry, join point) are the ones built for each
		// element in deleteProjProcess_aroundBody280.
		target.deleteProjProcess(projProcess);
	}

	/**
	 * Each element gets its own join point and its own pass through the retry advice. If one
	 * delete throws, the loop stops, and the deletes already issued are not reversed here. A null
	 * list fails at the loop and is handed to rethrow$.
	 */
	static final void deleteProjProcess_aroundBody280(TaskFlowIFImpl self, List projProcesses, JoinPoint joinPoint) {
		try {
			// each single delete is called through the transaction-retry advice
			for (ProjProcess projProcess : (List<ProjProcess>) projProcesses) {
				JoinPoint deleteJoinPoint = Factory.makeJP(ajc$tjp_81, self, self, projProcess);
				TransRetryAspect aspect = TransRetryAspect.aspectOf();
				Object[] closureArgs = new Object[4];
				closureArgs[0] = self;
				closureArgs[1] = self;
				closureArgs[2] = projProcess;
				closureArgs[3] = deleteJoinPoint;
				aspect.annoteAboveMethod(new TaskFlowIFImpl$AjcClosure279(closureArgs).linkClosureAndJoinPoint(4112));
			}
		} catch (Throwable undeclared$) {
			throw rethrow$(undeclared$);
		}
	}

	static final void deleteProjProcess_aroundBody282(TaskFlowIFImpl target, List projProcesses, JoinPoint joinPoint) {
		AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
		Object[] args = new Object[3];
		args[0] = target;
		args[1] = projProcesses;
		args[2] = joinPoint;
		aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(target,
				new TaskFlowIFImpl$AjcClosure281(args), ajc$tjp_82);
	}

	/**
	 * Both this method and the next forward the same six arguments unchanged to
	 * createTransitionByTransList on target.
	 */
	static final void createTransitionByTransList_aroundBody284(TaskFlowIFImpl caller, TaskFlowIFImpl target,
			Map stateTransKeyToStateTransInsKeyMap, List transList, Map stateKeyToStateInstKey, int companyKey,
			int processKey, int stateKey, JoinPoint joinPoint) {
		target.createTransitionByTransList(stateTransKeyToStateTransInsKeyMap, transList, stateKeyToStateInstKey,
				companyKey, processKey, stateKey);
	}

	static final void createTransitionByTransList_aroundBody286(TaskFlowIFImpl caller, TaskFlowIFImpl target,
			Map stateTransKeyToStateTransInsKeyMap, List transList, Map stateKeyToStateInstKey, int companyKey,
			int processKey, int stateKey, JoinPoint joinPoint) {
		target.createTransitionByTransList(stateTransKeyToStateTransInsKeyMap, transList, stateKeyToStateInstKey,
				companyKey, processKey, stateKey);
	}
}
