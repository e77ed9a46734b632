package com.fenmetia.tm.servlet.asp;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.InvalidParameterServerException;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.AuthToCondition;
import com.fenmetia.tm.data.AuthToConditionInstance;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.OBSRoot;
import com.fenmetia.tm.data.Organization;
import com.fenmetia.tm.data.OrganizationBase;
import com.fenmetia.tm.data.ProcessInstance;
import com.fenmetia.tm.data.RuntimeState;
import com.fenmetia.tm.data.State;
import com.fenmetia.tm.data.StateDef;
import com.fenmetia.tm.data.StateEmailRuleSetting;
import com.fenmetia.tm.data.StateInstance;
import com.fenmetia.tm.data.StateInstanceEmailRule;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.server.ResourceIF;
import com.fenmetia.tm.server.TaskFlowIF;
import com.fenmetia.tm.servlet.TMWMUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.webmacro.servlet.WebContext;

@Controller
public class TaskFlowWIF {

	@Autowired
	private TaskFlowIF _taskFlowIF = null;

	@Autowired
	private ResourceIF resourceIF = null;

	/**
	 * Resolves the process or instance, fills the context with its states, transitions and role
	 * labels, and selects the states-and-transitions admin view.
	 */
	private void viewProcessStatesAndTransitions (WebContext cont) throws ServerException {
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		CtuResourceBundle rb = user.getResourceBundle();

		FormSetting<?> fs = new FormSetting<>(cont.getRequest());

		int companyKey = company.getCompanyKey();
		// A key already in the context (an Integer) wins over the request parameter;
		// Integer.MIN_VALUE marks a key given by neither.
		int processKey = cont.get("processKey") == null ?
				fs.getInt("processKey", Integer.MIN_VALUE) : ((Integer) cont.get("processKey")).intValue();
		int processInstaceKey = cont.get("processInstanceKey") == null ?
				fs.getInt("processInstanceKey", Integer.MIN_VALUE) : ((Integer) cont
				.get("processInstanceKey")).intValue();

		// An instance key takes precedence over a process key. If neither is given, loadProcess is
		// called with Integer.MIN_VALUE.
		if (processInstaceKey != Integer.MIN_VALUE) {
			ProcessInstance processInstance = _taskFlowIF.loadProcessInstance(companyKey, processInstaceKey);
			if (processInstance == null) {
				// A key that loads nothing becomes an invalid-parameter error instead of an empty
				// page.
				throw new InvalidParameterServerException("loadProcessInstance failed! " + processInstaceKey);
			}
			prepareData(cont, company, processInstance);
		} else {
			com.fenmetia.tm.data.Process process = _taskFlowIF.loadProcess(companyKey, processKey);
			if (process == null) {
				throw new InvalidParameterServerException("loadProcess failed! " + processKey);
			}
			prepareData(cont, company, process);
		}

		// The role labels depend on the company and on the user's resource bundle.
		cont.put("ownerLabel", _taskFlowIF.getOwnerLabel(company, rb));
		cont.put("managerLabel", _taskFlowIF.getManagerLabel(company, rb));
		cont.put("workerLabel", _taskFlowIF.getWorkerLabel(company, rb));
		cont.put("browserLabel", _taskFlowIF.getBrowserLabel(company, rb));

		TMWMUtil.setFormSetting(cont, fs);
		TMWMUtil.setDisplay(cont, null, "admin", "process_view_states_and_transitions");
	}

	/**
	 * Builds the view context from a process definition. The context keys are the same as in the
	 * instance overload, so one template serves both.
	 */
	void prepareData (WebContext cont, Company company, com.fenmetia.tm.data.Process process) throws ServerException {
		// Only the string "Y" in any case enables LDAP; an absent value becomes "null" and gives
		// false.
		boolean isLdap = "Y".equalsIgnoreCase(String.valueOf(cont.get("isLdap")));
		OBSRoot obsRoot = resourceIF.getOBSTree(company.getCompanyKey(), 0, isLdap);
		Organization rootOrg = resourceIF.getOrganizationRoot(company.getCompanyKey(), 0, isLdap);
		// Conditional states ("Y") keep their transitions in transitionCond and all others in
		// transitions, both keyed by state key.
		Map<Integer, List> transitions = new HashMap<>();
		Map<Integer, List> transitionCond = new HashMap<>();
		Map<StateDef, Map<String, List<OrganizationBase>>> stateToTargetOrgs = new HashMap<>();
		Map<Integer, StateDef> stateKeyToState = new HashMap<>();
		// Insertion order follows the process's state order; notificationStates below is the
		// key-sorted copy.
		Map<StateDef, String[]> statesWithNotification = new LinkedHashMap<>();
		Map<Integer, List<AuthToCondition>> authToConditionMap = new HashMap<>();
		List<StateDef> stateWithoutConditionalFlag = new ArrayList<>();
		List<StateDef> stateDefList = new ArrayList<>();
		List<StateEmailRuleSetting> settings = new ArrayList<>();
		int canCreateEmailRuleSetting = 0;
		for (State childState : process.getStates()) {
			StateDef childStateDef = childState.getStateDef();
			if (childStateDef == null) {
				continue; // ignore wrong data
			}
			stateDefList.add(childStateDef);
			Map<String, List<OrganizationBase>> targetOrgs = new HashMap<>();
			stateKeyToState.put(childStateDef.getStateKey(), childStateDef);
			// A flag other than "Y" or "N" still puts the state into transitions, but not into
			// stateWithoutConditionalFlag.
			if (childStateDef.getIsConditionalStateFlag().equals("Y")) {
				transitionCond.put(childStateDef.getStateKey(), childState.getStateTransCond());
			} else {
				transitions.put(childStateDef.getStateKey(), childState.getStateTrans());
			}
			// Every kept state gets an entry, even when its list of conditions is empty.
			authToConditionMap.put(childStateDef.getStateKey(), childState.getAuthToConds());
			_taskFlowIF.appendAuthToConditionPreassignedUserDisplay(company, childState.getAuthToConds());
			//setup data about state send email settings
			String temp = childStateDef.getEmailTo();
			// emailTo is a comma-separated list of recipient codes; an empty string means the
			// state sends no notification.
			if (temp.length() > 0) {
				statesWithNotification.put(childStateDef, temp.split(","));
			}
			// get state email rule setting
			List<StateEmailRuleSetting> s = _taskFlowIF.getStateEmailRuleSettingByStateKey(childState.getStateKey());
			settings.addAll(s);
			// Counts states that can take an email rule: those neither finished, rejected nor
			// conditional.
			if (!childStateDef.isFinishedState() && !childStateDef.isRejectedState()
					&& !childStateDef.isConditionalState()) {
				canCreateEmailRuleSetting++;
			}

			if (childStateDef.getIsConditionalStateFlag().equals("N")) {
				stateWithoutConditionalFlag.add(childStateDef);
			}

			// contains() matches the letter anywhere in emailTo, so "m,w" fills both "m" and "w".
			// In the key list, "0" is the organization root, empty segments are skipped, and keys
			// not found in the OBS tree are dropped. For "0,12,,99" the result is the root, org 12
			// if present, and org 99 if present.
			if (temp.contains("m")) {
				ArrayList<OrganizationBase> tempOrgList = new ArrayList<>();
				// Only "m" takes key "0" from rootOrg. The other codes look up org object key 0
				// and add it only when the result is non-null.
				for (String orgKey : childStateDef.getOrgObjKeysForProjMgrs().split(",")) {
					if (orgKey.equals("0")) {
						tempOrgList.add(rootOrg.getOrgBase());
					} else if (orgKey.length() > 0) {
						Organization<OrganizationBase> o2 = obsRoot.getOrganization(Integer.parseInt(orgKey));
						if (o2 != null) {
							tempOrgList.add(o2.getOrgBase());
						}
					}
				}
				targetOrgs.put("m", tempOrgList);
			}
			if (temp.contains("w")) {
				ArrayList<OrganizationBase> tempOrgList = new ArrayList<>();
				for (String orgKey : childStateDef.getOrgObjKeysForProjWorkers().split(",")) {
					if (orgKey.equals("0")) {
						OrganizationBase ob = resourceIF.getOrganizationBaseByOrgObjKey(company.getCompanyKey(), 0);
						if (ob != null) {
							tempOrgList.add(ob);
						}
					} else if (orgKey.length() > 0) {
						Organization<OrganizationBase> o2 = obsRoot.getOrganization(Integer.parseInt(orgKey));
						if (o2 != null) {
							tempOrgList.add(o2.getOrgBase());
						}
					}
				}
				targetOrgs.put("w", tempOrgList);
			}
			if (temp.contains("b")) {
				ArrayList<OrganizationBase> tempOrgList = new ArrayList<>();
				for (String orgKey : childStateDef.getOrgObjKeysForProjBrowsers().split(",")) {
					if (orgKey.equals("0")) {
						OrganizationBase ob = resourceIF.getOrganizationBaseByOrgObjKey(company.getCompanyKey(), 0);
						if (ob != null) {
							tempOrgList.add(ob);
						}
					} else if (orgKey.length() > 0) {
						Organization<OrganizationBase> o2 = obsRoot.getOrganization(Integer.parseInt(orgKey));
						if (o2 != null) {
							tempOrgList.add(o2.getOrgBase());
						}
					}
				}
				targetOrgs.put("b", tempOrgList);
			}
			if (temp.contains("o")) {
				ArrayList<OrganizationBase> tempOrgList = new ArrayList<>();
				for (String orgKey : childStateDef.getOrgObjKeysForOrgSupervisors().split(",")) {
					if (orgKey.equals("0")) {
						OrganizationBase ob = resourceIF.getOrganizationBaseByOrgObjKey(company.getCompanyKey(), 0);
						if (ob != null) {
							tempOrgList.add(ob);
						}
					} else if (orgKey.length() > 0) {
						Organization<OrganizationBase> o2 = obsRoot.getOrganization(Integer.parseInt(orgKey));
						if (o2 != null) {
							tempOrgList.add(o2.getOrgBase());
						}
					}
				}
				targetOrgs.put("o", tempOrgList);
			}
			if (temp.contains("q")) {
				ArrayList<OrganizationBase> tempOrgList = new ArrayList<>();
				for (String orgKey : childStateDef.getOrgObjKeysForOrgMembers().split(",")) {
					if (orgKey.equals("0")) {
						OrganizationBase ob = resourceIF.getOrganizationBaseByOrgObjKey(company.getCompanyKey(), 0);
						if (ob != null) {
							tempOrgList.add(ob);
						}
					} else if (orgKey.length() > 0) {
						Organization<OrganizationBase> o2 = obsRoot.getOrganization(Integer.parseInt(orgKey));
						if (o2 != null) {
							tempOrgList.add(o2.getOrgBase());
						}
					}
				}
				targetOrgs.put("q", tempOrgList);
			}
			// targetOrgs holds only the codes present in emailTo, so the view finds no entry for
			// the others.
			stateToTargetOrgs.put(childStateDef, targetOrgs);
		}
		// State 0's transitions are put under key 0 in both maps, both from getStateTrans. If
		// reading state 0 throws, the exception is ignored and key 0 is simply absent.
		try {
			transitions.put(Integer.valueOf(0), process.getState(0).getStateTrans());
			transitionCond.put(Integer.valueOf(0), process.getState(0).getStateTrans());
		} catch (Exception e) {
		}

		cont.put("stateToTargetOrgs", stateToTargetOrgs);
		cont.put("statesWithNotification", statesWithNotification);

		List<StateDef> notificationStates = new ArrayList<>(statesWithNotification.keySet());
		// Ascending state key order.
		Collections.sort(notificationStates, (StateDef s1, StateDef s2) -> s1.getStateKey() - s2.getStateKey());
		cont.put("notificationStates", notificationStates);

		cont.put("stateWithoutConditionalFlag", stateWithoutConditionalFlag);
		cont.put("canCreateEmailRuleSetting", canCreateEmailRuleSetting);
		cont.put("process", process);
		cont.put("processKey", Integer.valueOf(process.getProcessKey()));
		cont.put("states", stateDefList);
		cont.put("obsRoot", obsRoot);
		cont.put("transitions", transitions);
		cont.put("transitionCond", transitionCond);
		cont.put("stateKeyToState", stateKeyToState);
		cont.put("authToConditionMap", authToConditionMap);

		// Order is by state key, then by beforeOrAfter * emailTimeDiff ascending. Within one
		// state, a product of -2 sorts before 3.
		Collections.sort(settings, (StateEmailRuleSetting s1, StateEmailRuleSetting s2) -> {
			if (s1.getStateKey() == s2.getStateKey()) {
				return (s1.getBeforeOrAfter() * s1.getEmailTimeDiff())
						- (s2.getBeforeOrAfter() * s2.getEmailTimeDiff());
			} else {
				return s1.getStateKey() - s2.getStateKey();
			}
		});
		cont.put("stateEmailSetting", settings);
		// The counter-sign email rule is shown for category 6, for any category of 100 or more,
		// and for category 1 only when the applied-for flag is "O".
		boolean isShowCounterSignEmailRule = process.getCategoryKey() >= 100 || (process.getCategoryKey() == 1
				&& process.getIsAppliedForFlag().equals("O")) || process.getCategoryKey() == 6;
		cont.put("isShowCounterSignEmailRule", isShowCounterSignEmailRule);
	}

	/**
	 * Builds the view context from a running process instance. Maps here are keyed by state
	 * instance key rather than state key.
	 */
	void prepareData (WebContext cont, Company company, ProcessInstance processInstance) throws ServerException {
		boolean isLdap = "Y".equalsIgnoreCase(String.valueOf(cont.get("isLdap")));
		OBSRoot obsRoot = resourceIF.getOBSTree(company.getCompanyKey(), 0, isLdap);
		Organization rootOrg = resourceIF.getOrganizationRoot(company.getCompanyKey(), 0, isLdap);
		Map<Integer, List> transitions = new HashMap<>();
		Map<Integer, List> transitionCond = new HashMap<>();
		Map<StateInstance, Map<String, List<OrganizationBase>>> stateToTargetOrgs = new HashMap<>();
		Map<Integer, StateInstance> stateKeyToState = new HashMap<>();
		Map<StateInstance, String[]> statesWithNotification = new LinkedHashMap<>();
		Map<Integer, List<AuthToConditionInstance>> authToConditionMap = new HashMap<>();
		List<StateInstance> stateWithoutConditionalFlag = new ArrayList<>();
		List<StateInstance> stateInstanceList = new ArrayList<>();
		List<StateInstanceEmailRule> settings = new ArrayList<>();
		int canCreateEmailRuleSetting = 0;
		for (RuntimeState childState : processInstance.getStates()) {
			StateInstance childStateInstance = childState.getStateInstance();
			// An instance key of 0 is skipped as well, because it would collide with the key-0
			// entry added after the loop.
			if (childStateInstance == null || childStateInstance.getStateInstanceKey() == 0) {
				continue; // ignore wrong data
			}
			stateInstanceList.add(childStateInstance);
			Map<String, List<OrganizationBase>> targetOrgs = new HashMap<>();
			stateKeyToState.put(childStateInstance.getStateInstanceKey(), childStateInstance);
			if (childStateInstance.getIsConditionalStateFlag().equals("Y")) {
				transitionCond.put(Integer.valueOf(childStateInstance.getStateInstanceKey()),
						childState.getStateTransCond());
			} else {
				transitions.put(Integer.valueOf(childStateInstance.getStateInstanceKey()), childState.getStateTrans());
			}
			authToConditionMap.put(Integer.valueOf(childStateInstance.getStateInstanceKey()),
					childState.getAuthToConds());
			_taskFlowIF.appendAuthToConditionInstancePreassignedUserDisplay(company, childState.getAuthToConds());
			//setup data about state send email settings
			String temp = childStateInstance.getEmailTo();
			if (!temp.isEmpty()) {
				statesWithNotification.put(childStateInstance, temp.split(","));
			}
			// get state email rule setting
			List<StateInstanceEmailRule> s = _taskFlowIF
					.getStateInstanceEmailRuleByStateInstanceKey(childState.getStateInstanceKey());
			settings.addAll(s);
			if (!childStateInstance.isFinishedState() && !childStateInstance.isRejectedState()
					&& !childStateInstance.isConditionalState()) {
				canCreateEmailRuleSetting++;
			}

			if (childStateInstance.getIsConditionalStateFlag().equals("N")) {
				stateWithoutConditionalFlag.add(childStateInstance);
			}
			// Recipient codes and org keys follow the same rules as in the definition overload.
			if (temp.contains("m")) {
				ArrayList<OrganizationBase> tempOrgList = new ArrayList<>();
				for (String orgKey : childStateInstance.getOrgObjKeysForProjMgrs().split(",")) {
					if (orgKey.equals("0")) {
						tempOrgList.add(rootOrg.getOrgBase());
					} else if (!orgKey.isEmpty()) {
						Organization<OrganizationBase> o2 = obsRoot.getOrganization(Integer.parseInt(orgKey));
						if (o2 != null) {
							tempOrgList.add(o2.getOrgBase());
						}
					}
				}
				targetOrgs.put("m", tempOrgList);
			}
			if (temp.contains("w")) {
				ArrayList<OrganizationBase> tempOrgList = new ArrayList<>();
				for (String orgKey : childStateInstance.getOrgObjKeysForProjWorkers().split(",")) {
					if (orgKey.equals("0")) {
						OrganizationBase ob = resourceIF.getOrganizationBaseByOrgObjKey(company.getCompanyKey(), 0);
						if (ob != null) {
							tempOrgList.add(ob);
						}
					} else if (!orgKey.isEmpty()) {
						Organization<OrganizationBase> o2 = obsRoot.getOrganization(Integer.parseInt(orgKey));
						if (o2 != null) {
							tempOrgList.add(o2.getOrgBase());
						}
					}
				}
				targetOrgs.put("w", tempOrgList);
			}
			if (temp.contains("b")) {
				ArrayList<OrganizationBase> tempOrgList = new ArrayList<>();
				for (String orgKey : childStateInstance.getOrgObjKeysForProjBrowsers().split(",")) {
					if (orgKey.equals("0")) {
						OrganizationBase ob = resourceIF.getOrganizationBaseByOrgObjKey(company.getCompanyKey(), 0);
						if (ob != null) {
							tempOrgList.add(ob);
						}
					} else if (!orgKey.isEmpty()) {
						Organization<OrganizationBase> o2 = obsRoot.getOrganization(Integer.parseInt(orgKey));
						if (o2 != null) {
							tempOrgList.add(o2.getOrgBase());
						}
					}
				}
				targetOrgs.put("b", tempOrgList);
			}
			if (temp.contains("o")) {
				ArrayList<OrganizationBase> tempOrgList = new ArrayList<>();
				for (String orgKey : childStateInstance.getOrgObjKeysForOrgSupervisors().split(",")) {
					if (orgKey.equals("0")) {
						OrganizationBase ob = resourceIF.getOrganizationBaseByOrgObjKey(company.getCompanyKey(), 0);
						if (ob != null) {
							tempOrgList.add(ob);
						}
					} else if (!orgKey.isEmpty()) {
						Organization<OrganizationBase> o2 = obsRoot.getOrganization(Integer.parseInt(orgKey));
						if (o2 != null) {
							tempOrgList.add(o2.getOrgBase());
						}
					}
				}
				targetOrgs.put("o", tempOrgList);
			}
			if (temp.contains("q")) {
				ArrayList<OrganizationBase> tempOrgList = new ArrayList<>();
				for (String orgKey : childStateInstance.getOrgObjKeysForOrgMembers().split(",")) {
					if (orgKey.equals("0")) {
						OrganizationBase ob = resourceIF.getOrganizationBaseByOrgObjKey(company.getCompanyKey(), 0);
						if (ob != null) {
							tempOrgList.add(ob);
						}
					} else if (!orgKey.isEmpty()) {
						Organization<OrganizationBase> o2 = obsRoot.getOrganization(Integer.parseInt(orgKey));
						if (o2 != null) {
							tempOrgList.add(o2.getOrgBase());
						}
					}
				}
				targetOrgs.put("q", tempOrgList);
			}
			stateToTargetOrgs.put(childStateInstance, targetOrgs);
		}
		// Same as the definition overload: key 0 gets getStateTrans in both maps, and any
		// exception leaves key 0 out.
		try {
			transitions.put(Integer.valueOf(0), processInstance.getRuntimeState(0).getStateTrans());
			transitionCond.put(Integer.valueOf(0), processInstance.getRuntimeState(0).getStateTrans());
		} catch (Exception e) {
		}

		// Only the instance overload sets isInstance; the definition overload leaves it unset.
		cont.put("isInstance", true);

		cont.put("stateToTargetOrgs", stateToTargetOrgs);
		cont.put("statesWithNotification", statesWithNotification);

		List<StateInstance> notificationStates = new ArrayList<>(statesWithNotification.keySet());
		// This sorts by getStateKey, while the maps here are keyed by state instance key.
		Collections.sort(notificationStates, (StateInstance s1, StateInstance s2) -> s1.getStateKey() - s2.getStateKey());
		cont.put("notificationStates", notificationStates);
		cont.put("stateWithoutConditionalFlag", stateWithoutConditionalFlag);
		cont.put("canCreateEmailRuleSetting", canCreateEmailRuleSetting);
		cont.put("process", processInstance);
		cont.put("processKey", Integer.valueOf(processInstance.getProcessKey()));
		cont.put("states", stateInstanceList);
		cont.put("obsRoot", obsRoot);
		cont.put("transitions", transitions);
		cont.put("transitionCond", transitionCond);
		cont.put("stateKeyToState", stateKeyToState);
		cont.put("authToConditionMap", authToConditionMap);

		// Order is by state instance key, then by the natural order of timeToSend.
		settings.sort((StateInstanceEmailRule s1, StateInstanceEmailRule s2) -> {
			if (s1.getStateInstanceKey() == s2.getStateInstanceKey()) {
				return s1.getTimeToSend().compareTo(s2.getTimeToSend());
			} else {
				return s1.getStateInstanceKey() - s2.getStateInstanceKey();
			}
		});
		cont.put("stateEmailSetting", settings);
		boolean isShowCounterSignEmailRule = processInstance.getCategoryKey() >= 100 || (processInstance
				.getCategoryKey() == 1 && processInstance.getIsAppliedForFlag().equals("O"))
				|| processInstance.getCategoryKey() == 6;
		cont.put("isShowCounterSignEmailRule", isShowCounterSignEmailRule);
	}
}
