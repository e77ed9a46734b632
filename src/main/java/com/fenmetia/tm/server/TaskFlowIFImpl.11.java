package com.fenmetia.tm.server;
import com.fenmetia.framework.common.IncompleteException;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormBean;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.app.AppUtil;
import com.fenmetia.tm.data.Alarm;
import com.fenmetia.tm.data.CanRevokeProcess;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Doc;
import com.fenmetia.tm.data.Issue;
import com.fenmetia.tm.data.ProcessBase;
import com.fenmetia.tm.data.ProcessCounterSign;
import com.fenmetia.tm.data.ProcessInstance;
import com.fenmetia.tm.data.ProjProcess;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.ScheduleDraft;
import com.fenmetia.tm.data.StateEmailRuleSetting;
import com.fenmetia.tm.data.StateInstance;
import com.fenmetia.tm.data.StateInstanceEmailRule;
import com.fenmetia.tm.data.TaskflowBase;
import com.fenmetia.tm.data.ToDO;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.dao.MarsDaoIF;
import com.fenmetia.tm.data.dao.StateDaoIF;
import com.fenmetia.tm.data.dao.ToDoDaoIF;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/*
 * TaskFlow manipulate interface.
 */
@Service
public class TaskFlowIFImpl implements TaskFlowIF {
	private Logger logger = LoggerFactory.getLogger(this.getClass());
	@Autowired
	private StateDaoIF StateDao;
	@Autowired
	private ToDoDaoIF ToDoDao;
	@Autowired
	private DocIF docIF;
	@Autowired
	private MarsIF marsIF;
	@Autowired
	private TaskIF taskIF;
	@Autowired
	private MarsDaoIF marsDaoIF;
	/**
	 * Self-reference through the injected interface; revokeIssue calls getProcessCounterSign
	 * through it instead of on this, so the call goes through the Spring bean rather than a direct
	 * self-call and any proxy advice on that method applies.
	 */
	@Autowired
	private TaskFlowIF taskFlowIF;

	/**
	 * Runs both batch updates in one transaction, each scoped to the company's key, with the owner
	 * list applied before the owner-mapping list.
	 */
	@Override
	@Transactional
	public void batchChangeTodoOwner(Company company, List<String> updateToDoOwnerList, List<String> updateToDoOwnerMappingList) {
		StateDao.batchUpdateTodoOwner(company.getCompanyKey(), updateToDoOwnerList);
		StateDao.batchUpdateTodoOwnerMapping(company.getCompanyKey(), updateToDoOwnerMappingList);
	}

	/**
	 * Collects the process keys of the project's ProjProcess entries for udaSet, filtered by
	 * isDefault when it is not null, then loads them in one call. Example: entries (udaSet 1, key
	 * 5, default), (udaSet 1, key 8, not default), (udaSet 1, key -999) and (udaSet 2, key 7) give
	 * keys [5, 8] for udaSet 1 with isDefault null, and [5] for isDefault true.
	 */
	@Override
	public List<ProcessBase> getProjProcessBaseList(int companyKey, int projObjKey, int udaSet, Boolean isDefault) throws ServerException {
		List<Integer> projProcessesKey = new LinkedList();
		List<ProjProcess> projProcesses = getProjProcesses(companyKey, projObjKey);
		Iterator iterator = projProcesses.iterator();

		// The nested loops make a single pass over the list; their only exit is the return once
		// the iterator runs out, so the load call runs even when no key was collected.
		while(true) {
			while(true) {
				ProjProcess pp;
				do {
					if (!iterator.hasNext()) {
						return this.loadProcessListByProcessKeys(companyKey, projProcessesKey);
					}

					// Entries of another udaSet are skipped. Entries with process key -999 (no
					// process) are not collected. When isDefault is null, their default flag is ignored.
					pp = (ProjProcess)iterator.next();
				} while(pp.getUdaSet() != udaSet);

				if (isDefault == null) {
					if (pp.getProcessKey() != -999) {
						projProcessesKey.add(pp.getProcessKey());
					}
				} else if (pp.getProcessKey() != -999 && pp.isDefaultProcess() == isDefault) {
					projProcessesKey.add(pp.getProcessKey());
				}
			}
		}
	}

	/**
	 * Returns the default flag of the -999 entry for udaSet, or null when the project has no such
	 * entry; if several entries match, the last one in list order decides.
	 */
	@Override
	public Boolean noneProcessIsDefault(int companyKey, int projObjKey, int udaSet) throws ServerException {
		List<ProjProcess> projProcesses = getProjProcesses(companyKey, projObjKey);
		Boolean hasNoneProcess = null;

		for (ProjProcess pp : projProcesses) {
			if (pp.getUdaSet() == udaSet && pp.getProcessKey() == -999) {
				hasNoneProcess = pp.isDefaultProcess();
			}
		}

		return hasNoneProcess;
	}

	/**
	 * Removes the process instance row, then its state instances, state transition instances and
	 * transition condition instances, all selected by the same processInstanceKey within
	 * companyKey.
	 */
	@Override
	public void deleteProcessInstance(int companyKey, int processInstanceKey) {
		this.StateDao.deleteProcessInstance(companyKey, processInstanceKey);
		this.StateDao.deleteStateInstances(companyKey, processInstanceKey);
		this.StateDao.deleteStateTransitionInstances(companyKey, processInstanceKey);
		this.StateDao.deleteStateTransitionConditionInstances(companyKey, processInstanceKey);
	}

	/**
	 * Returns the first TaskflowBase, in the order the DAO lists them, whose process instance
	 * differs from objProcessInstanceKey and whose first or second state instance is finished or
	 * rejected. It returns null when nothing matches or the DAO reports an empty result.
	 */
	@Override
	public TaskflowBase loadLatestExecutedProcessState(Company company, int objKey, int objProcessInstanceKey) throws ServerException {
		List<TaskflowBase> taskflowBaseList = new ArrayList();

		try {
			taskflowBaseList = this.StateDao.loadTaskflowBase(company.getCompanyKey(), objKey);
		} catch (EmptyResultDataAccessException e) {
			return null;
		}

		for (TaskflowBase taskflowbase : taskflowBaseList) {
			if (taskflowbase.getProcessInstanceKey() != objProcessInstanceKey && (taskflowbase.isStateInstanceIsFinished() || taskflowbase.isStateInstanceIsRejected() || taskflowbase.isStateInstance2IsFinished() || taskflowbase.isStateInstance2IsRejected())) {
				this.logger.info("latest executed process found: {} {} {} {}",
						new Object[]{taskflowbase.getProcessInstanceKey(), taskflowbase.getProcessName(), taskflowbase.getStateName(), taskflowbase.formatExecutedAt()});
				return taskflowbase;
			}
		}

		return null;
	}

	/**
	 * Looks only at the child documents of doc, found through docIF.getDocsByParentKey, and
	 * returns the first TaskflowBase among them that belongs to a process instance other than
	 * doc's own and has a finished or rejected state instance. It returns null when doc has no
	 * children or none of them match.
	 */
	@Override
	public TaskflowBase loadLatestExecutedProcessStateForDocFile(Company company, Doc doc) throws ServerException {
		int docObjKey = doc.getDocObjKey();
		List<Doc> docs = this.docIF.getDocsByParentKey(company, docObjKey);
		if (docs.isEmpty()) {
			return null;
		} else {
			Iterator docIterator = docs.iterator();

			while (docIterator.hasNext()) {
				Doc d = (Doc) docIterator.next();
				List taskflowBaseList = new ArrayList();
				taskflowBaseList = this.StateDao.loadTaskflowBase(company.getCompanyKey(), d.getDocObjKey());
				if (!taskflowBaseList.isEmpty()) {
					Iterator taskflowIterator = ((List) taskflowBaseList).iterator();

					while (taskflowIterator.hasNext()) {
						TaskflowBase taskflowBase = (TaskflowBase) taskflowIterator.next();
						// The comparison uses the parent doc's process instance key, not the
						// child's.
						if (taskflowBase.getProcessInstanceKey() != doc.getProcessInstanceKey() && (taskflowBase.isStateInstanceIsFinished() || taskflowBase.isStateInstanceIsRejected() || taskflowBase.isStateInstance2IsFinished() || taskflowBase.isStateInstance2IsRejected())) {
							return taskflowBase;
						}
					}
				}
			}

			return null;
		}
	}

	/** Masks the permission bits of the state instance depending on whether it is finished or rejected. */
	@Override
	public void updateStateInstancePermissionForDoc(int companyKey, StateInstance stateInstance) {
		int permission = stateInstance.getPermission();
		int stateinstanceKey = stateInstance.getStateInstanceKey();
		boolean isFinishedOrRejected = stateInstance.isFinishedState() || stateInstance.isRejectedState();
		// Unfinished states keep only the bits set in 62003; finished or rejected states keep the
		// bits set in 30583 and then get bit 256. For example, a permission of 0 stays 0 when
		// unfinished but becomes 256 when finished or rejected.
		if (!isFinishedOrRejected) {
			permission &= 62003;
		} else {
			permission &= 30583;
			permission |= 256;
		}

		// Only the computed value is written; the stateInstance object passed in keeps its old
		// permission.
		this.StateDao.updateStateInstancePermission(companyKey, stateinstanceKey, permission);
	}

	/**
	 * Builds the result from the project's draft returned by loadLatestScheduleDrafts: the process
	 * name comes from its process instance, the state name from its state instance's display text,
	 * and the executed time from the draft's creation time. It returns null when there is no
	 * draft.
	 */
	@Override
	public TaskflowBase loadLatestExecutedProcessStateForBaseLine(Company company, Project project) throws ServerException {
		ScheduleDraft prevScheduleDraft = this.taskIF.loadLatestScheduleDrafts(company.getCompanyKey(), project.getProjObjKey());
		StateInstance stateInstance = null;
		String createdAt = "";
		String previousProcessName = "";
		String previousStateName = "";
		TaskflowBase previousProcessState = null;
		if (prevScheduleDraft != null) {
			previousProcessState = new TaskflowBase();
			stateInstance = this.loadStateInstance(company.getCompanyKey(), prevScheduleDraft.getStateInstanceKey());
			ProcessInstance pi = this.loadProcessInstance(company.getCompanyKey(), prevScheduleDraft.getProcessInstanceKey());
			previousProcessState.setProcessName(pi.getProcessName());
			previousProcessState.setStateName(stateInstance.getDisplay());
			previousProcessState.setExecutedAt(prevScheduleDraft.getCreatedAt());
		}

		return previousProcessState;
	}

	@Override
	public Optional<CanRevokeProcess> canObjectRevokeProcess(int objKey) {
		return this.StateDao.loadCanRevokeProcess(objKey);
	}

	/**
	 * Tries the object-level check first and, only when that is empty, falls back to the issue
	 * substitution check keyed by processInstanceKey and stateInstanceKey; objKey plays no part in
	 * the fallback.
	 */
	@Override
	public Optional<CanRevokeProcess> canObjectRevokeProcess(int objKey, int processInstanceKey, int stateInstanceKey) {
		Optional<CanRevokeProcess> c = this.StateDao.loadCanRevokeProcess(objKey);
		if (c.isPresent()) {
			return c;
		} else {
			Optional<CanRevokeProcess> c2 = this.StateDao.loadCanRevokeIssueSubstitutionProcess(processInstanceKey, stateInstanceKey);
			return c2;
		}
	}

	/**
	 * When the issue exists, this clears its countersign, restores holiday data through marsIF and
	 * writes a signature record for the state being revoked. The issue's adopted process is reset
	 * in every case, including when getIssue returns null.
	 */
	@Override
	public void revokeIssue(Company company, User user, int companyKey, int objKey, String signatureFileContent, Map<String, Object> originalDataMap) throws ValidationException {
		int processInstanceKey = 0;
		int currentStateInstanceKey = 0;
		String stateName = "";
		Issue issue = this.marsIF.getIssue(objKey);
		if (issue != null) {
			ProcessCounterSign counterSign = this.taskFlowIF.getProcessCounterSign(company.getCompanyKey(), "I", objKey, issue.getProcessKey(), issue.getProcessInstanceKey(), issue.getWorkflowStateKey(), issue.getWorkflowStateInstanceKey(), "");
			// Cleanup runs only for a countersign with a positive to-do key. The counterSign
			// object is read before its rows are deleted, so its to-do key and countersign object
			// key are still available for the later deletes. The lookup uses
			// company.getCompanyKey(), while the deletes use the companyKey argument.
			if (counterSign != null && counterSign.getTodoKey() > 0) {
				this.deleteAllToUserFromCounterSignToDo(companyKey, issue.getRootObjKey(), counterSign.getTodoKey(), counterSign.getCounterSignObjKey());
				this.deleteProcessCounterSign(companyKey, "I", issue.getIssueObjKey(), issue.getProcessKey(), issue.getProcessInstanceKey(), issue.getWorkflowStateKey(), issue.getWorkflowStateInstanceKey());
				this.deleteProcessCounterSignUser(counterSign.getCounterSignObjKey());
			}

			this.marsIF.restoreHoliday(company, user, issue);
			// Without originalDataMap, the keys come from the issue as it is loaded now. A
			// supplied map must hold Integer values under processInstanceKey and
			// currentStateInstanceKey, because a missing entry unboxes null and throws
			// NullPointerException, and a String under stateName.
			if (originalDataMap == null) {
				processInstanceKey = issue.getProcessInstanceKey();
				currentStateInstanceKey = issue.getWorkflowStateInstanceKey();
				stateName = issue.getWorkflowStateName();
			} else {
				processInstanceKey = (Integer)originalDataMap.get("processInstanceKey");
				currentStateInstanceKey = (Integer)originalDataMap.get("currentStateInstanceKey");
				stateName = (String)originalDataMap.get("stateName");
			}

			this.processSignatureRecord(objKey, processInstanceKey, currentStateInstanceKey, -1, stateName, company, user, "", signatureFileContent, 2, "");
		}

		// Runs even when the issue was not found, writing zero into all four process arguments for
		// objKey.
		this.marsDaoIF.adoptIssueProcess(objKey, 0, 0, 0, 0);
	}

	/**
	 * In one transaction, this clears the object's to-dos, resets its process according to udaSet
	 * and records a signature with state instance key -1 and an empty state name. udaSet values
	 * other than 3, 6, 13 and 15 get only the to-do handling and the signature record.
	 */
	@Override
	@Transactional
	public void revokeProcess(Company company, User user, int processInstanceKey, int objKey, int udaSet, int originatorKey, String signatureFileContent) throws ValidationException {
		List<ToDO> todoList;
		// For udaSet 15 no to-do is cancelled. Each to-do loaded for R and W has its user's read
		// status updated with W and N, and the originator's W, B and A to-dos are deleted.
		if (udaSet == 15) {
			todoList = this.StateDao.loadToDoOfStateInstance(company.getCompanyKey(), objKey, "R", "W");
			Iterator todoIterator = todoList.iterator();

			while (todoIterator.hasNext()) {
				ToDO todo = (ToDO)todoIterator.next();
				this.StateDao.updateTodoReadStatus(company.getCompanyKey(), objKey, todo.getUserKey(), "W", "N");
			}

			if (originatorKey > 0) {
				this.StateDao.deleteToDosByFlag(company.getCompanyKey(), objKey, originatorKey, "W");
				this.StateDao.deleteToDosByFlag(company.getCompanyKey(), objKey, originatorKey, "B");
				this.StateDao.deleteToDosByFlag(company.getCompanyKey(), objKey, originatorKey, "A");
			}
		} else {
			// Every other udaSet cancels each to-do found for the object type that AppUtil derives
			// from udaSet.
			todoList = this.ToDoDao.findToDoOfStateInstance(company.getCompanyKey(), objKey, AppUtil.convertUdaSetToObjType(udaSet));
			Iterator todoIterator = todoList.iterator();

			while (todoIterator.hasNext()) {
				ToDO todo = (ToDO)todoIterator.next();
				this.ToDoDao.cancelToDo(company.getCompanyKey(), todo);
			}

			if (originatorKey > 0) {
				String objType = AppUtil.convertUdaSetToObjType(udaSet);
				ToDO todo = new ToDO(company.getCompanyKey(), -1, objKey, objType, User.SUPERUSER, TaskAPDIF.FLAG_WRITE, true);
				this.ToDoDao.cancelToDo(company.getCompanyKey(), todo);
				todo = new ToDO(company.getCompanyKey(), -1, objKey, objType, User.SUPERUSER, TaskAPDIF.FLAG_BID, true);
				this.ToDoDao.cancelToDo(company.getCompanyKey(), todo);
				todo = new ToDO(company.getCompanyKey(), -1, objKey, objType, User.SUPERUSER, TaskAPDIF.FLAG_APPROVAL, true);
				this.ToDoDao.cancelToDo(company.getCompanyKey(), todo);
			}
		}

		// Each branch resets the object's adopted process and, when originatorKey is non-zero,
		// calls deleteTaskflowForRevokeInstanceSecurity for that originator.
		switch (udaSet) {
			case 3 -> {
				this.docIF.resetDocProcess(company, objKey);
				this.StateDao.updateAdoptDocProcess(objKey, 0, 0, 0);
				if (originatorKey != 0) {
					this.StateDao.deleteTaskflowForRevokeInstanceSecurity(company.getCompanyKey(), objKey, originatorKey);
				}
			}
			case 6 -> {
				this.marsDaoIF.adoptIssueProcess(objKey, 0, 0, 0, 0);
				if (originatorKey != 0) {
					this.StateDao.deleteTaskflowForRevokeInstanceSecurity(company.getCompanyKey(), objKey, originatorKey);
				}
			}
			case 13 -> {
				// The Boolean result is unboxed by the if, so a null from isTaskAdaptProcess
				// throws NullPointerException; only adapted tasks have their process cleared
				// through taskIF.
				Boolean isAdapted = this.StateDao.isTaskAdaptProcess(objKey);
				if (isAdapted) {
					this.taskIF.adaptTaskProcess(objKey, 0, 0, 0, (Integer)null, (Boolean)null, (String)null, (List)null, true);
				}

				if (originatorKey != 0) {
					this.StateDao.deleteTaskflowForRevokeInstanceSecurity(company.getCompanyKey(), objKey, originatorKey);
				}
			}
			case 15 -> {
				// The countersign is loaded before it is deleted, so its to-do key and countersign
				// object key can still drive the removal of its to-do recipients and users.
				Optional<ProcessCounterSign> counterSignOptional = this.StateDao.loadProcessCounterSign("T", objKey, -1, -1, -1);
				this.StateDao.deleteProcessCounterSign(company.getCompanyKey(), "T", objKey, -1, -1, -1, -1);
				if (counterSignOptional.isPresent()) {
					this.StateDao.deleteAllToUserFromCounterSignToDo(company.getCompanyKey(), objKey, (Integer)counterSignOptional.get().getTodoKey());
					this.StateDao.deleteProcessCounterSignUsers((Integer)((ProcessCounterSign)counterSignOptional.get()).getCounterSignObjKey());
				}

				this.docIF.resetDocProcess(company, objKey);
				// Unlike udaSet 3, which writes 0, 0, 0, this branch writes -1, -1, 0.
				this.StateDao.updateAdoptDocProcess(objKey, -1, -1, 0);
				if (originatorKey != 0) {
					this.StateDao.deleteTaskflowForRevokeInstanceSecurity(company.getCompanyKey(), objKey, originatorKey);
				}
			}
		}

		this.processSignatureRecord(objKey, processInstanceKey, -1, -1, "", company, user, "", signatureFileContent, 2, "");
	}

	/**
	 * Parsing runs first, so setting is filled from the form even when validation then fails;
	 * errors go into ve, and the boolean from validate is returned.
	 */
	@Override
	public boolean parseFormToStateEmailRuleSetting(FormSetting<FormBean> fs, ValidationException ve, StateEmailRuleSetting setting) {
		TaskFlowIFImpl.StateEmailRuleSettingFormParser.parse(fs, setting);
		return TaskFlowIFImpl.StateEmailRuleSettingFormParser.validate(fs, ve);
	}

	@Override
	public Optional<StateEmailRuleSetting> getStateEmailRuleSetting(int ruleObjKey) {
		return this.StateDao.loadStateEmailRuleSettingByRuleObjKey(ruleObjKey);
	}

	@Override
	public List<StateEmailRuleSetting> getStateEmailRuleSettingByStateKey(int stateKey) {
		return this.StateDao.loadStateEmailRuleSettingsByStateKey(stateKey);
	}

	@Override
	public List<StateInstanceEmailRule> getStateInstanceEmailRuleByStateInstanceKey(int stateInstanceKey) {
		return this.StateDao.loadStateInstanceEmailRuleByStateInstanceKey(stateInstanceKey);
	}

	/**
	 * Returns the same object it was given, after the DAO call.
	 */
	@Override
	@Transactional
	public StateEmailRuleSetting createStateEmailRuleSetting(StateEmailRuleSetting stateEmailRuleSetting) {
		this.StateDao.createStateEmailRuleSetting(stateEmailRuleSetting);
		return stateEmailRuleSetting;
	}

	/**
	 * Returns the same object it was given, after the DAO call.
	 */
	@Override
	@Transactional
	public StateEmailRuleSetting updateStateEmailRuleSetting(StateEmailRuleSetting stateEmailRuleSetting) {
		this.StateDao.updateStateEmailRuleSetting(stateEmailRuleSetting);
		return stateEmailRuleSetting;
	}

	@Override
	@Transactional
	public void deleteStateEmailRuleSetting(int ruleObjKey) {
		this.StateDao.deleteStateEmailRuleSetting(ruleObjKey);
	}

	@Override
	@Transactional
	public void deleteStateEmailRuleSettingByStateKey(int stateKey) {
		this.StateDao.deleteStateEmailRuleSettingByStateKey(stateKey);
	}

	/**
	 * 為新啟動的StateInstance建立要發送的Email
	 */
	@Override
	@Transactional
	public List<StateInstanceEmailRule> createStateInstanceEmailRules(Company company, User user, StateInstance stateInstance, int objKey, int udaSet, int projObjKey, Date currentTime) throws ServerException {
		// With no settings for the state, the method returns an empty list and skips the email
		// check. Only when at least one setting exists must the user have a non-empty email
		// string; otherwise IncompleteException is thrown.
		List<StateEmailRuleSetting> settingList = this.getStateEmailRuleSettingByStateKey(stateInstance.getStateKey());
		if (settingList.isEmpty()) {
			return new ArrayList();
		} else {
			String objType = AppUtil.convertUdaSetToObjType(udaSet);
			if (user.getEmails().length() == 0) {
				throw new IncompleteException("Email is empty");
			} else {
				List<StateInstanceEmailRule> ruleList = new ArrayList();
				StateInstanceEmailRule lastRule = null;
				// lastIsSent starts true and stays false once any setting yields no recipient.
				boolean lastIsSent = true;

				for (Iterator settingIterator = settingList.iterator(); settingIterator.hasNext(); ) {
					StateEmailRuleSetting setting = (StateEmailRuleSetting) settingIterator.next();

					String toEmail = this.findToEmailAddressByStateEmailRuleSetting(company, setting, objKey, objType, projObjKey, currentTime, user, stateInstance);
					if (toEmail == null) {
						lastIsSent = false;
					} else {
						StateInstanceEmailRule rule = new StateInstanceEmailRule(setting, stateInstance.getProcessInstanceKey(), stateInstance.getStateInstanceKey());
						// The send time comes from computeDueAtForStateEmailRuleSetting using the
						// user's business calendar key, and each rule is stored before it is added
						// to the returned list.
						rule.setTimeToSend(this.computeDueAtForStateEmailRuleSetting(company, setting, objKey, projObjKey, currentTime, user.getBusinessCalendarKey(), stateInstance).getTime());
						rule.setToEmailAddresses(toEmail);
						this.StateDao.createStateInstanceEmailRule(rule);
						ruleList.add(rule);
						lastRule = rule;
					}
				}

				// The last rule created is marked expired and updated only when every setting
				// produced a recipient. Example: with three settings where the second has no
				// recipient, two rules are stored and neither is marked; when all three are found,
				// the third is marked.
				if (lastRule != null && lastIsSent) {
					lastRule.setExpired(true);
					this.StateDao.updateStateInstanceEmailRule(lastRule);
				}

				return ruleList;
			}
		}
	}

	/**
	 * Returns null when the rule does not exist or its state instance is gone, in which case
	 * getStateInstanceEmailRule has already deleted the rule.
	 */
	@Override
	public Alarm computeStateInstanceAlarm(Company company, int ruleObjKey) {
		Optional<StateInstanceEmailRule> result = this.getStateInstanceEmailRule(company.getCompanyKey(), ruleObjKey);
		if (!result.isPresent()) {
			return null;
		} else {
			StateInstanceEmailRule rule = (StateInstanceEmailRule)result.get();
			Calendar c = Calendar.getInstance();
			c.setTime(rule.getTimeToSend());
			int yyyymmdd = c.get(1) * '\u2710' + (c.get(2) + 1) * 100 + c.get(5);
			// Fields 11 and 12 are HOUR_OF_DAY and MINUTE, so 09:05 becomes 905 and 17:30 becomes
			// 1730.
			int hhmm = c.get(11) * 100 + c.get(12);
			this.logger.info("alarm will be scheduled: {}", c.getTime());
			Alarm alarm = new Alarm(company.getCompanyKey(), 10, ruleObjKey, ruleObjKey, 0, company.getCompanyId(), company.getDomainId(), yyyymmdd, hhmm, 0);
			return alarm;
		}
	}

	/**
	 * Reading a rule also prunes it. When its state instance cannot be loaded, because the lookup
	 * either throws or returns null, the rule row is deleted and an empty Optional is returned;
	 * companyKey is used only for that lookup.
	 */
	@Override
	public Optional<StateInstanceEmailRule> getStateInstanceEmailRule(int companyKey, int objKey) {
		Optional<StateInstanceEmailRule> result = this.StateDao.loadStateInstanceEmailRuleByRuleObjKey(objKey);
		if (result.isPresent()) {
			StateInstance stateInstance = null;

			try {
				stateInstance = this.StateDao.loadStateInstance(companyKey, ((StateInstanceEmailRule)result.get()).getStateInstanceKey());
			} catch (Exception e) {
			}

			if (stateInstance == null) {
				this.StateDao.deleteStateInstanceEmailRuleByRuleObjKey(((StateInstanceEmailRule)result.get()).getRuleObjKey());
				return Optional.empty();
			}
		}

		return result;
	}

	/**
	 * Marks the given rule sent. Then, when the process instance and the rule's setting both exist
	 * and that setting is still the active one, it stores at most one follow-up rule with the
	 * offset reduced by one. Every other outcome only logs warnings.
	 */
	@Override
	@Transactional
	public void computeNextStateInstanceEmailRule(Company company, StateInstanceEmailRule rule) {
		Optional<ProcessInstance> piOptional = this.StateDao.loadProcessInstance(rule.getProcessInstanceKey());
		if (piOptional.isPresent()) {
			ProcessInstance pi = piOptional.get();
			Optional<StateEmailRuleSetting> ruleSettingOptional = this.getStateEmailRuleSetting(rule.getRuleObjKey());
			if (ruleSettingOptional.isPresent()) {
				StateEmailRuleSetting setting = ruleSettingOptional.get();
				// The rule is marked sent and its send time saved before any follow-up is searched
				// for, so it stays sent even when no follow-up is created.
				rule.setSent(true);
				this.StateDao.updateStateInstanceEmailRuleSendAt(rule);
				StateEmailRuleSetting activeSetting = this.getActiveStateEmailRuleSetting(company, pi, setting);
				// The active setting must carry the same rule key as the rule being processed;
				// otherwise the offset loop is skipped and the warnings below are logged.
				if (activeSetting != null && activeSetting.getRuleObjKey() == rule.getRuleObjKey()) {
					int offset = setting.getOffset();

					// Counts offset down from the setting's offset to 1, asking for the active
					// setting at each step; the first one whose key matches this setting produces
					// the next rule. Example: with offset 3, the checks run for 3, 2 and 1, and a
					// match at 3 stores a rule with offset 2.
					for (Calendar timeToSend = Calendar.getInstance(); offset > 0; --offset) {
						StateEmailRuleSetting nextActiveSetting = this.getActiveStateEmailRuleSetting(company, pi, rule, offset);
						if (nextActiveSetting != null && nextActiveSetting.getRuleObjKey() == setting.getRuleObjKey()) {
							StateInstance stateInstance = this.loadStateInstance(company.getCompanyKey(), rule.getStateInstanceKey());
							// The base time is the process instance's activation time, passed
							// through docIF.resetTimeToStartOfDay and then set to the setting's
							// hour of day.
							timeToSend.setTime(pi.getActivatedAt());
							this.docIF.resetTimeToStartOfDay(timeToSend, true);
							timeToSend.set(11, setting.getHourOfDay());
							timeToSend.add(13, 0);
							timeToSend.add(14, 0);
							String toEmail;
							// For offset base 2 on a finished or rejected state, the recipients
							// are found from the activation-based time. The send time is then
							// rebuilt from the state's executed time, passed through
							// resetTimeToStartOfDay and set to the setting's hour.
							if (setting.getOffsetBase() == 2 && (stateInstance.isFinishedState() || stateInstance.isRejectedState())) {
								toEmail = this.findToEmailAddressByStateEmailRuleSetting(company, setting, pi.getObjKey(), pi.getObjType(), pi.getProjObjKey(), timeToSend.getTime(), User.SUPERUSER, stateInstance);
								if (toEmail == null) {
									activeSetting = null;
									offset = 0;
									break;
								}

								timeToSend.setTime(stateInstance.getStateExecutedAt());
								this.docIF.resetTimeToStartOfDay(timeToSend, true);
								timeToSend.set(11, setting.getHourOfDay());
								timeToSend.add(13, 0);
								timeToSend.add(14, 0);
							} else {
								// Otherwise the due time comes from the matched next setting and
								// the superuser's business calendar. A null time or a missing
								// recipient stops the search and clears activeSetting, which the
								// first warning below then reports.
								timeToSend = this.computeDueAtForStateEmailRuleSetting(company, nextActiveSetting, pi.getObjKey(), pi.getProjObjKey(), timeToSend.getTime(), User.SUPERUSER.getBusinessCalendarKey(), stateInstance);
								if (timeToSend == null) {
									activeSetting = null;
									offset = 0;
									break;
								}

								toEmail = this.findToEmailAddressByStateEmailRuleSetting(company, nextActiveSetting, pi.getObjKey(), pi.getObjType(), pi.getProjObjKey(), timeToSend.getTime(), User.SUPERUSER, stateInstance);
								if (toEmail == null) {
									activeSetting = null;
									offset = 0;
									break;
								}
							}

							// The new rule is built from the original setting, marked expired and
							// stored, and the method returns at once, so each call stores no more
							// than one follow-up.
							StateInstanceEmailRule nextRule = new StateInstanceEmailRule(setting, pi.getProcessInstanceKey(), rule.getStateInstanceKey());
							nextRule.setTimeToSend(timeToSend.getTime());
							nextRule.setToEmailAddresses(toEmail);
							nextRule.setOffset(offset - 1);
							nextRule.setExpired(true);
							this.StateDao.createStateInstanceEmailRule(nextRule);
							return;
						}
					}
				}

				// Reached when no offset matched or the search was stopped; the first warning
				// notes a cleared activeSetting.
				this.logger.warn("Failed to compute the next StateEmailRuleSetting. {}", activeSetting != null ? "" : "The activeSetting is null.");
				this.logger.warn("Information: Company:{}(Key:{}) ProcessInstanceKey:{} StateEmailRuleSetting:{} StateInstanceKey:{}",
						new Object[]{company.getCompanyId(), company.getCompanyKey(), pi.getProcessInstanceKey(), setting.getRuleObjKey(), rule.getStateInstanceKey()});
			} else {
				this.logger.warn("Failed to compute the next state email rule setting. cannot find state email rule with ruleObjKey: {}", rule.getRuleObjKey());
			}
		} else {
			this.logger.warn("Failed to compute the next state email rule setting. cannot find process instance with processInstanceKey: {}", rule.getProcessInstanceKey());
		}

	}

	/**
	 * Takes the users who executed the state instance and removes the current to-do owners.
	 * Example: executed users 1, 2, 3 and to-do owners 2 and 4 give {1, 3}; any repeated executed
	 * keys collapse in the HashSet.
	 */
	@Override
	public Set<Integer> getFinishedApprovalUserKeys(int companyKey, int stateInstanceKey, int objKey, int udaSet) {
		// 完成審核的人員名單
		Set<Integer> finished = new HashSet(this.StateDao.loadExecutedUserKeysOfStateInstance(companyKey, stateInstanceKey));
		// 待辦的人員名單
		List<Integer> toDos = this.ToDoDao.loadToDoOwnerKeysOfStateInstance(companyKey, objKey, AppUtil.convertUdaSetToObjType(udaSet), stateInstanceKey);
		// 完成 - 待辦 = 任務人員名單
		finished.removeAll(toDos);
		return finished;
	}

}
