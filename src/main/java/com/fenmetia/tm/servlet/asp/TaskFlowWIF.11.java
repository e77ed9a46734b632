package com.fenmetia.tm.servlet.asp;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.InvalidParameterServerException;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormBean;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.OBSRoot;
import com.fenmetia.tm.data.Organization;
import com.fenmetia.tm.data.OrganizationBase;
import com.fenmetia.tm.data.Process;
import com.fenmetia.tm.data.State;
import com.fenmetia.tm.data.StateDef;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.server.ResourceIF;
import com.fenmetia.tm.server.TaskFlowIF;
import com.fenmetia.tm.servlet.TMWMUtil;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.webmacro.servlet.WebContext;

/**
 * Controller for the pages that create and edit the notification settings of a process state. Each
 * handler reads the request through FormSetting and fills the WebContext for the
 * "process_create_state_notification" template in the "admin" area.
 */
@Controller
public class TaskFlowWIF {

	private Logger LOG = LoggerFactory.getLogger(getClass());

	@Autowired
	private TaskFlowIF _taskFlowIF = null;

	@Autowired
	private ResourceIF resourceIF = null;

	private void createStateNotification(WebContext cont) throws ServerException {
		FormSetting<FormBean> fs = new FormSetting<FormBean>(cont.getRequest());
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		CtuResourceBundle rb = user.getResourceBundle();

		// A missing or non-numeric parameter defaults to 0, which is treated as invalid and
		// rejected below.
		int processKey = fs.getInt("processKey", 0);
		if (processKey != 0) {
			Process process = _taskFlowIF.loadProcess(company
				.getCompanyKey(), processKey);
			List<StateDef> stateDefList = new ArrayList<StateDef>();
			if (process != null) {
				for (State childState : process.getStates()) {

					StateDef childStateDef = childState.getStateDef();

					// Only states with no notifyees yet (an empty email-to list) and that are not
					// conditional are offered. States that already have a notification are changed
					// through the edit page instead.
					if (childStateDef != null && childStateDef.getEmailTo().length() <= 0) {
					 	if(!childStateDef.getIsConditionalStateFlag().equals("Y")) {
							stateDefList.add(childStateDef);
						}
					}
				}
			}

			cont.put("process", process);
			cont.put("processKey", processKey);
			cont.put("appliedForDoc", process.isAppliedForDoc());
			cont.put("states", stateDefList);
			// "edit" tells the shared template whether it is showing the create form or the edit
			// form. Create handlers always put false and edit handlers always put true.
			cont.put("edit", false);

			cont.put("ownerLabel", _taskFlowIF.getOwnerLabel(company, rb));
			cont.put("managerLabel", _taskFlowIF.getManagerLabel(company, rb));
			cont.put("workerLabel", _taskFlowIF.getWorkerLabel(company, rb));
			cont.put("browserLabel", _taskFlowIF.getBrowserLabel(company, rb));

			TMWMUtil.setFormSetting(cont, fs);
			TMWMUtil.setDisplay(cont, null, "admin", "process_create_state_notification");
		} else {
			LOG.warn("Invalid Parameter : Process Key = " + processKey);
			throw new InvalidParameterServerException("Invalid Parameter : Process Key = "
				+ processKey);
		}
	}

	/**
	 * Re-shows the form with the "select one notification method" message. Callers must put
	 * "states" or "state" and "edit" first, because this method only adds the process values.
	 */
	private void handleSelectNotificationMethod(WebContext cont, FormSetting<FormBean> fs, Process process) {
		cont.put("process", process);
		cont.put("processKey", process.getProcessKey());
		cont.put("appliedForDoc", process.isAppliedForDoc());

		ValidationException ve = new ValidationException();
		ve.addMessage("msg.validation.select_one_notification_method");
		TMWMUtil.setValidationMessages(cont, ve.getMessages());
		TMWMUtil.setFormSetting(cont, fs);
		TMWMUtil.setDisplay(cont, null, "admin", "process_create_state_notification");
	}

	/**
	 * Saves the notifyee selection for one state of a process. Checks run in this order: notifyee
	 * present, then department selection for "o" and "q", then at least one notification method.
	 * Each failing check re-renders the form and stops before anything is saved.
	 */
	private void doCreateStateNotification(WebContext cont)
		throws ServerException {
		FormSetting<FormBean> fs = new FormSetting<FormBean>(cont.getRequest());
		TMWMUtil.getUser(cont);
		Company company = TMWMUtil.getCompany(cont);
		String notifyee = fs.getValue("notifyee");
		String managerOrgKey = fs.getValue("org_key_of_manager");
		String workerOrgKey = fs.getValue("org_key_of_worker");
		String bossOrgKey = fs.getValue("org_key_of_boss");
		String memberOrgKey = fs.getValue("org_key_of_org_member");
		String browserOrgKey = fs.getValue("org_key_of_browser");
		boolean enableEmail = "Y".equals(fs.getValue("notification_flag"));
		boolean enablePushNotification = "Y".equals(fs.getValue("app_push_notification_flag"));
		int processKey = fs.getInt("processKey", 0);
		int stateKey = fs.getInt("stateKey", 0);

		if (processKey != 0 && stateKey != 0) {
			Process process = _taskFlowIF.loadProcess(company.getCompanyKey(), processKey);
			// Unlike the create page, this list holds every state with a definition, with no
			// email-to or conditional filtering.
			List<StateDef> stateDefList = new ArrayList<StateDef>();
			if (process != null) {
				for (State childState : process.getStates()) {
					if (childState.getStateDef() == null) {
						continue;
					}
					stateDefList.add(childState.getStateDef());
				}
			}
			if (notifyee.length() == 0) {
				cont.put("process", process);
				cont.put("processKey", processKey);
				cont.put("appliedForDoc", process.isAppliedForDoc());
				cont.put("states", stateDefList);
				cont.put("edit", false);
				ValidationException ve = new ValidationException(
					"msg.validation.at_least_one_notifyee");
				TMWMUtil.setValidationMessages(cont, ve.getMessages());
				TMWMUtil.setFormSetting(cont, fs);
				TMWMUtil.setDisplay(cont, null, "admin", "process_create_state_notification");
				return;
			} else {

				// The notifyee letters m, w, b, o and q each enable one notifyee type. An org key
				// submitted for a type that is not selected is cleared, so a leftover hidden field
				// value is never stored.
				if (notifyee.contains("m") == false) {
					managerOrgKey = "";
				}
				if (notifyee.contains("w") == false) {
					workerOrgKey = "";
				}
				if (notifyee.contains("b") == false) {
					browserOrgKey = "";
				}

				boolean lessSelectOrgDirector = false;
				boolean lessSelectOrgMember = false;
				// Department leader ("o") and department member ("q") need at least one
				// organization chosen. Manager, worker and browser may be saved with no
				// organization.
				if (notifyee.contains("o") == false) {
					bossOrgKey = "";
				} else {
					if (bossOrgKey.length() < 1) {
						lessSelectOrgDirector = true;
					}
				}

				if (notifyee.contains("q") == false) {
					memberOrgKey = "";
				} else {
					if (memberOrgKey.length() < 1) {
						lessSelectOrgMember = true;
					}
				}

				if (lessSelectOrgDirector || lessSelectOrgMember) {
					cont.put("process", process);
					cont.put("processKey", processKey);
					cont.put("appliedForDoc", process.isAppliedForDoc());
					cont.put("states", stateDefList);
					cont.put("edit", false);

					ValidationException ve = new ValidationException();
					if (lessSelectOrgDirector)
						ve.addMessage("msg.validation.department_leader_not_select");
					if (lessSelectOrgMember)
						ve.addMessage("msg.validation.department_member_not_select");
					TMWMUtil.setValidationMessages(cont, ve.getMessages());
					TMWMUtil.setFormSetting(cont, fs);
					TMWMUtil.setDisplay(cont, null, "admin", "process_create_state_notification");
					return;
				}

				if (!enablePushNotification && !enableEmail) {
					cont.put("states", stateDefList);
					cont.put("edit", false);

					handleSelectNotificationMethod(cont, fs, process);
					return;
				}

				// If the process or state cannot be found, nothing is updated, but the done page
				// is still shown.
				if (process != null) {
					State state = process.getState(stateKey);
					if (state != null && state.getStateDef() != null) {
						StateDef stateDef = state.getStateDef();
						// Only the notifyee, organization and notification method arguments come
						// from the form. The finished, rejected, multi-decision, transition,
						// conditional and default-state values are passed back as currently
						// stored, so they stay unchanged.
						_taskFlowIF.updateStateDef(company.getCompanyKey(),
							stateDef.getProcessKey(), stateDef.getStateKey(),
							notifyee, managerOrgKey, workerOrgKey,
							browserOrgKey, bossOrgKey, memberOrgKey,
							stateDef.getIsFinishedStateFlag(), stateDef.getIsRejectedStateFlag(),
							stateDef.getIsMultiDecisionFlag(), stateDef.getStateTranKeyForPass(),
							stateDef.getStateTranKeyForReject(), stateDef.getIsConditionalStateFlag(),
							stateDef.getDefaultStateKey(), enableEmail, enablePushNotification);
					}
				}
				TMWMUtil.setDoneMessage(cont, "wm.label.process_notification_create");
				// The continue button returns to the states and transitions view of the same
				// process.
				TMWMUtil.setDoneButton(cont, 1,
					"button.continue", "process_view_states_and_transitions?processKey="
						+ processKey, null, null);

				TMWMUtil.setDisplay(cont, null, "admin", null);
			}
		} else {
			if (processKey == 0) {
				LOG.warn("Invalid Parameter : Process Key = " + processKey);
				throw new InvalidParameterServerException("Invalid Parameter : Process Key = "
					+ processKey);
			} else {
				LOG.warn("Invalid Parameter : State Key = " + stateKey);
				throw new InvalidParameterServerException("Invalid Parameter : State Key = "
					+ stateKey);
			}
		}
	}

	/**
	 * Loads a state's current notification settings into the form. For each selected notifyee type
	 * it also rebuilds the display names of the chosen organizations.
	 */
	private void editStateNotification(WebContext cont) throws ServerException {
		FormSetting<FormBean> fs = new FormSetting<FormBean>(cont.getRequest());
		User user = TMWMUtil.getUser(cont);
		CtuResourceBundle rb = user.getResourceBundle();
		Company company = TMWMUtil.getCompany(cont);

		int processKey = fs.getInt("processKey", 0);
		int stateKey = fs.getInt("stateKey", 0);
		StateDef state = null;
		// String.valueOf turns a missing attribute into "null", so anything other than "Y" or "y"
		// means not LDAP.
		boolean isLdap = "Y".equalsIgnoreCase(String.valueOf(cont.get("isLdap")));
		// The organization tree is loaded once and used to look up every non-zero key in the loops
		// below.
		OBSRoot root = resourceIF.getOBSTree(company.getCompanyKey(), 0, isLdap);

		if (processKey > 0 && stateKey > 0) {
			state = _taskFlowIF.loadStateDef(company.getCompanyKey(), processKey, stateKey);
			fs.put("stateKey", "" + stateKey);
			// The stored email-to value is a comma-separated list of the notifyee letters. Here it
			// is split into separate selected values for the checkboxes.
			fs.putMultiValues("notifyee", state.getEmailTo(), ",");
			fs.put("notification_flag", state.getEmailFlag());
			fs.put("app_push_notification_flag", state.getPushNotificationFlag());
			// load the organization keys and names for each notifyee type
			for (String s : state.getEmailTo().split(",")) {
				if (s.equals("m")) {
					String orgNames = "";
					Organization o;
					for (String orgKey : state
						.getOrgObjKeysForProjMgrs().split(",")) {
						// Key "0" is not looked up in the tree but resolved through
						// getOrganizationBaseByOrgObjKey. Empty pieces, such as the one that
						// splitting an empty string gives, are skipped.
						if (orgKey.equals("0")) {
							OrganizationBase ob = resourceIF.getOrganizationBaseByOrgObjKey(
								company.getCompanyKey(), 0);
							if (ob != null) {
								orgNames += ob.getName() + ", ";
							}
						} else if (orgKey.length() > 0) {
							// Keys must be integers, because Integer.parseInt throws on any other
							// text. Keys that are not found in the tree are left out of the names
							// without an error.
							o = root.getOrganization(Integer.parseInt(orgKey));
							if (o != null) {
								orgNames += o.getOrgBase().getName() + ", ";
							}
						}
					}
					// Every name is added with a trailing ", ". This cut removes the last one, for
					// example "Sales, HR, " becomes "Sales, HR". If no names were found, the value
					// stays empty.
					if (orgNames.endsWith(", ")) {
						orgNames = orgNames.substring(0, orgNames.length() - 2);
					}
					fs.put("org_name_of_manager", orgNames);
					// The raw key list is put back unchanged, so a later submit sends the same
					// keys even if some names could not be resolved.
					fs.put("org_key_of_manager", state.getOrgObjKeysForProjMgrs());

				} else if (s.equals("w")) {
					String orgNames = "";
					Organization o;
					for (String orgKey : state
						.getOrgObjKeysForProjWorkers().split(",")) {
						if (orgKey.equals("0")) {
							OrganizationBase ob = resourceIF.getOrganizationBaseByOrgObjKey(
								company.getCompanyKey(), 0);
							if (ob != null) {
								orgNames += ob.getName() + ", ";
							}
						} else if (orgKey.length() > 0) {
							o = root.getOrganization(Integer.parseInt(orgKey));
							if (o != null) {
								orgNames += o.getOrgBase().getName() + ", ";
							}
						}
					}
					if (orgNames.endsWith(", ")) {
						orgNames = orgNames.substring(0, orgNames.length() - 2);
					}
					fs.put("org_name_of_worker", orgNames);
					fs.put("org_key_of_worker", state.getOrgObjKeysForProjWorkers());

				} else if (s.equals("b")) {
					String orgNames = "";
					Organization o;
					for (String orgKey : state
						.getOrgObjKeysForProjBrowsers().split(",")) {
						if (orgKey.equals("0")) {
							OrganizationBase ob = resourceIF.getOrganizationBaseByOrgObjKey(
								company.getCompanyKey(), 0);
							if (ob != null) {
								orgNames += ob.getName() + ", ";
							}
						} else if (orgKey.length() > 0) {
							o = root.getOrganization(Integer.parseInt(orgKey));
							if (o != null) {
								orgNames += o.getOrgBase().getName() + ", ";
							}
						}
					}
					if (orgNames.endsWith(", ")) {
						orgNames = orgNames.substring(0, orgNames.length() - 2);
					}
					fs.put("org_name_of_browser", orgNames);
					fs.put("org_key_of_browser", state.getOrgObjKeysForProjBrowsers());
				} else if (s.equals("o")) {
					String orgNames = "";
					Organization o;
					for (String orgKey : state
						.getOrgObjKeysForOrgSupervisors().split(",")) {
						if (orgKey.equals("0")) {
							OrganizationBase ob = resourceIF.getOrganizationBaseByOrgObjKey(
								company.getCompanyKey(), 0);
							if (ob != null) {
								orgNames += ob.getName() + ", ";
							}
						} else if (orgKey.length() > 0) {
							o = root.getOrganization(Integer.parseInt(orgKey));
							if (o != null) {
								orgNames += o.getOrgBase().getName() + ", ";
							}
						}
					}
					if (orgNames.endsWith(", ")) {
						orgNames = orgNames.substring(0, orgNames.length() - 2);
					}
					fs.put("org_name_of_boss", orgNames);
					fs.put("org_key_of_boss", state.getOrgObjKeysForOrgSupervisors());
				} else if (s.equals("q")) {
					String orgNames = "";
					Organization o;
					for (String orgKey : state
						.getOrgObjKeysForOrgMembers().split(",")) {
						if (orgKey.equals("0")) {
							OrganizationBase ob = resourceIF.getOrganizationBaseByOrgObjKey(
								company.getCompanyKey(), 0);
							if (ob != null) {
								orgNames += ob.getName() + ", ";
							}
						} else if (orgKey.length() > 0) {
							o = root.getOrganization(Integer.parseInt(orgKey));
							if (o != null) {
								orgNames += o.getOrgBase().getName() + ", ";
							}
						}
					}
					if (orgNames.endsWith(", ")) {
						orgNames = orgNames.substring(0, orgNames.length() - 2);
					}
					fs.put("org_name_of_org_member", orgNames);
					fs.put("org_key_of_org_member", state.getOrgObjKeysForOrgMembers());
				}
			}

			Process process = _taskFlowIF.loadProcess(company.getCompanyKey(), processKey);
			cont.put("process", process);
			cont.put("appliedForDoc", process.isAppliedForDoc());
			cont.put("processKey", processKey);
			cont.put("state", state);
			cont.put("edit", true);

			cont
				.put("ownerLabel", _taskFlowIF.getOwnerLabel(company, rb));
			cont.put("managerLabel", _taskFlowIF.getManagerLabel(company, rb));
			cont.put("workerLabel", _taskFlowIF.getWorkerLabel(company, rb));
			cont
				.put("browserLabel", _taskFlowIF.getBrowserLabel(company, rb));

			TMWMUtil.setFormSetting(cont, fs);
			TMWMUtil.setDisplay(cont, null, "admin", "process_create_state_notification");
		} else {
			if (processKey == 0) {
				LOG.warn("Invalid Parameter : Process Key = " + processKey);
				throw new InvalidParameterServerException("Invalid Parameter : Process Key = "
					+ processKey);
			} else {
				LOG.warn("Invalid Parameter : State Key = " + stateKey);
				throw new InvalidParameterServerException("Invalid Parameter : State Key = "
					+ stateKey);
			}
		}

	}

	/**
	 * Saves changes to an existing state's notification. The checks and their order are the same
	 * as in doCreateStateNotification, but each re-render puts the single "state" and "edit" =
	 * true instead of the state list.
	 */
	private void doEditStateNotification(WebContext cont)
		throws ServerException {
		TMWMUtil.getUser(cont);
		Company company = TMWMUtil.getCompany(cont);
		FormSetting<FormBean> fs = new FormSetting<FormBean>(cont.getRequest());
		String notifyee = fs.getValue("notifyee");
		String managerOrgKey = fs.getValue("org_key_of_manager");
		String workerOrgKey = fs.getValue("org_key_of_worker");
		String browserOrgKey = fs.getValue("org_key_of_browser");
		String bossOrgKey = fs.getValue("org_key_of_boss");
		String memberOrgKey = fs.getValue("org_key_of_org_member");
		boolean enableEmail = "Y".equals(fs.getValue("notification_flag"));
		boolean enablePushNotification = "Y".equals(fs.getValue("app_push_notification_flag"));
		int processKey = fs.getInt("processKey", 0);
		int stateKey = fs.getInt("stateKey", 0);

		if (processKey != 0 && stateKey != 0) {
			Process process = _taskFlowIF.loadProcess(company.getCompanyKey(), processKey);
			StateDef stateDef = null;
			if (process != null) {
				State state = process.getState(stateKey);
				if (state != null) {
					stateDef = state.getStateDef();
				}
			}

			// An empty notifyee value means no checkbox was ticked.
			if (notifyee.length() == 0) {
				cont.put("process", process);
				cont.put("processKey", processKey);
				cont.put("appliedForDoc", process.isAppliedForDoc());
				cont.put("state", stateDef);
				cont.put("edit", true);
				ValidationException ve = new ValidationException(
					"msg.validation.at_least_one_notifyee");
				TMWMUtil.setValidationMessages(cont, ve.getMessages());
				TMWMUtil.setFormSetting(cont, fs);
				TMWMUtil.setDisplay(cont, null, "admin", "process_create_state_notification");
				return;
			} else {

				if (notifyee.contains("m") == false) {
					managerOrgKey = "";
				}
				if (notifyee.contains("w") == false) {
					workerOrgKey = "";
				}
				if (notifyee.contains("b") == false) {
					browserOrgKey = "";
				}

				boolean lessSelectOrgDirector = false;
				boolean lessSelectOrgMember = false;
				if (notifyee.contains("o") == false) {
					bossOrgKey = "";
				} else {
					if (bossOrgKey.length() < 1) {
						lessSelectOrgDirector = true;
					}
				}

				if (notifyee.contains("q") == false) {
					memberOrgKey = "";
				} else {
					if (memberOrgKey.length() < 1) {
						lessSelectOrgMember = true;
					}
				}

				if (lessSelectOrgDirector || lessSelectOrgMember) {
					cont.put("process", process);
					cont.put("processKey", processKey);
					cont.put("appliedForDoc", process.isAppliedForDoc());
					cont.put("state", stateDef);
					cont.put("edit", true);

					ValidationException ve = new ValidationException();
					if (lessSelectOrgDirector)
						ve.addMessage("msg.validation.department_leader_not_select");
					if (lessSelectOrgMember)
						ve.addMessage("msg.validation.department_member_not_select");
					TMWMUtil.setValidationMessages(cont, ve.getMessages());
					TMWMUtil.setFormSetting(cont, fs);
					TMWMUtil.setDisplay(cont, null, "admin", "process_create_state_notification");
					return;
				}

				if (!enablePushNotification && !enableEmail) {
					cont.put("state", stateDef);
					cont.put("edit", true);

					handleSelectNotificationMethod(cont, fs, process);
					return;
				}

				String isFinishedStateFlag = "N";
				String isRejectedStateFlag = "N";
				if (stateDef != null) {
					// The update is skipped when the process or state no longer resolves. The done
					// message is shown either way.
					_taskFlowIF.updateStateDef(company.getCompanyKey(),
						stateDef.getProcessKey(), stateDef.getStateKey(),
						notifyee, managerOrgKey, workerOrgKey, browserOrgKey,
						bossOrgKey, memberOrgKey, stateDef
							.getIsFinishedStateFlag(), stateDef.getIsRejectedStateFlag(), stateDef
							.getIsMultiDecisionFlag(), stateDef.getStateTranKeyForPass(), stateDef
							.getStateTranKeyForReject(), stateDef.getIsConditionalStateFlag(),
						stateDef.getDefaultStateKey(), enableEmail, enablePushNotification);
				}
				TMWMUtil.setDoneMessage(cont, "wm.label.process_notification_edit");
				TMWMUtil.setDoneButton(cont, 1,
					"button.continue", "process_view_states_and_transitions?processKey="
						+ processKey, null, null);
				TMWMUtil.setDisplay(cont, null, "admin", null);
			}

		} else {
			if (processKey == 0) {
				LOG.warn("Invalid Parameter : Process Key = " + processKey);
				throw new InvalidParameterServerException("Invalid Parameter : Process Key = "
					+ processKey);
			} else {
				LOG.warn("Invalid Parameter : State Key = " + stateKey);
				throw new InvalidParameterServerException("Invalid Parameter : State Key = "
					+ stateKey);
			}
		}
	}

}
