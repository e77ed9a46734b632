package com.fenmetia.tm.servlet.asp;
import com.fenmetia.framework.common.InvalidParameterServerException;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormBean;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.servlet.RequestDispatchManager;
import com.fenmetia.framework.servlet.SkipTemplateException;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.ProcessCategory;
import com.fenmetia.tm.data.State;
import com.fenmetia.tm.data.StateDef;
import com.fenmetia.tm.data.StateEmailRuleSetting;
import com.fenmetia.tm.server.BasicValidation;
import com.fenmetia.tm.server.TaskFlowExternalIF;
import com.fenmetia.tm.server.TaskFlowIF;
import com.fenmetia.tm.servlet.TMWMUtil;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Controller;
import org.webmacro.servlet.WebContext;

@Controller
public class TaskFlowWIF {
	/** Logger */
	private Logger LOG = LoggerFactory.getLogger(getClass());

	@Autowired
	@Qualifier("ASP")
	private RequestDispatchManager rm;

	@Autowired
	private TaskFlowIF _taskFlowIF = null;

   @Autowired
   private TaskFlowExternalIF taskFlowExternalIF;
	
	private void deleteStateNotification(WebContext cont) throws ServerException {
		TMWMUtil.getUser(cont);
		com.fenmetia.tm.data.Company company = TMWMUtil.getCompany(cont);
		FormSetting<FormBean> fs = new FormSetting<>(cont.getRequest());
		int processKey = fs.getInt("processKey", 0);
		int stateKey = fs.getInt("stateKey", 0);
		if (processKey > 0 && stateKey > 0) {
			StateDef stateDef = _taskFlowIF.loadStateDef(company.getCompanyKey(), processKey, stateKey);
			_taskFlowIF.updateStateDef(company.getCompanyKey(), stateDef.getProcessKey(), stateDef.getStateKey(),
					"", "", "", "", "", "", stateDef.getIsFinishedStateFlag(), stateDef.getIsRejectedStateFlag(),
					stateDef.getIsMultiDecisionFlag(), stateDef.getStateTranKeyForPass(),
					stateDef.getStateTranKeyForReject(), stateDef.getIsConditionalStateFlag(),
					stateDef.getDefaultStateKey(), false, false);
			TMWMUtil.setDoneMessage(cont, "wm.label.process_notification_delete");
			TMWMUtil.setDoneButton(cont, 1, "button.continue", "process_view_states_and_transitions?processKey="
					+ processKey, null, null);
			TMWMUtil.setDisplay(cont, null, "admin", null);
		} else {
			if (processKey == 0) {
				LOG.warn("Invalid Parameter : Process Key = " + processKey);
				throw new InvalidParameterServerException("Invalid Parameter : Process Key = " + processKey);
			} else {
				LOG.warn("Invalid Parameter : State Key = " + stateKey);
				throw new InvalidParameterServerException("Invalid Parameter : State Key = " + stateKey);
			}
		}
	}
	
	private void processNotificationChooseAdd(WebContext cont) throws ServerException {
		Company company = TMWMUtil.getCompany(cont);
		FormSetting<FormBean> fs = new FormSetting<>(cont.getRequest());
		int processKey = fs.getInt("processKey", 0);
		cont.put("processKey", processKey);
		List<StateDef> stateDefs = _taskFlowIF.loadStateDefs(company.getCompanyKey(), processKey);
		List<StateDef> stateWithoutNotification = stateDefs.stream()
						.filter(s -> !s.isConditionalState() && (s.getEmailTo() == null || s.getEmailTo().length() == 0))
						.collect(Collectors.toList());
		List<StateDef> stateCanAddEmailRule = stateDefs.stream()
						.filter(s -> !s.isConditionalState() && !s.isFinishedState() && !s.isRejectedState())
						.collect(Collectors.toList());
		cont.put("stateWithoutNotification", stateWithoutNotification);
		cont.put("stateCanAddEmailRule", stateCanAddEmailRule);
		
		
		TMWMUtil.setFormSetting(cont, fs);
		TMWMUtil.setDisplay(cont, null, "admin", "process_notification_choose_add");
	}
	
	private void prepareStateDefs(WebContext cont, FormSetting<FormBean> fs) {
		Company company = TMWMUtil.getCompany(cont);
		int processKey = fs.getInt("processKey", 0);
		try {
			List<StateDef> stateDefs = _taskFlowIF.loadStateDefs(company.getCompanyKey(), processKey);
			stateDefs.sort(Comparator.comparingInt(StateDef::getStateKey));
			cont.put("stateDefs", stateDefs);
		} catch (Exception e) {
			LOG.error("fail to find process", e);
		}
		cont.put("processKey", processKey);
	}
	private void stateInstanceNotificationSetting(WebContext cont) {
		FormSetting<FormBean> fs = new FormSetting<>(cont.getRequest());
		int ruleObjKey = fs.getInt("ruleObjKey", 0);
		Optional<StateEmailRuleSetting> result = _taskFlowIF.getStateEmailRuleSetting(ruleObjKey);
		if (result.isPresent()) {
			cont.put("setting", result.get());
		} else {
			cont.put("setting", new StateEmailRuleSetting());
		}
		prepareStateDefs(cont, fs);
		TMWMUtil.setFormSetting(cont, fs);
		TMWMUtil.setDisplay(cont, null, "admin", "process_state_instance_notification_setting");
	}

	private void createOrUpdateStateInstanceNotification(WebContext cont) {
		FormSetting<FormBean> fs = new FormSetting<>(cont.getRequest());
		ValidationException ve = new ValidationException();
		StateEmailRuleSetting setting = new StateEmailRuleSetting();
		if (_taskFlowIF.parseFormToStateEmailRuleSetting(fs, ve, setting)) {
			cont.put("setting", setting);
			prepareStateDefs(cont, fs);
			TMWMUtil.setValidationMessages(cont, ve.getMessages());
			TMWMUtil.setFormSetting(cont, fs);
			TMWMUtil.setDisplay(cont, null, "admin", "process_state_instance_notification_setting");
		} else {
			if (setting.getRuleObjKey() == 0) {
				LOG.info("create new state email rule setting");
				_taskFlowIF.createStateEmailRuleSetting(setting);
				TMWMUtil.setDoneMessage(cont, "wm.label.process_notification_create");
			} else {
				LOG.info("update state email rule setting: {}", setting.getRuleObjKey());
				_taskFlowIF.updateStateEmailRuleSetting(setting);
				TMWMUtil.setDoneMessage(cont, "wm.label.process_notification_edit");
			} 
			int processKey = fs.getInt("processKey", 0);
			String url = String.format("%s?processKey=%d", "process_view_states_and_transitions", processKey);
			TMWMUtil.setDoneButton(cont, 1, "button.continue", url, null, null);
			TMWMUtil.setDisplay(cont, null, "admin", null);
		}
	}
	
	private void deleteStateInstanceNotification(WebContext cont) {
		
		FormSetting<FormBean> fs = new FormSetting<>(cont.getRequest());
		int ruleObjKey = fs.getInt("ruleObjKey", 0);
		int processKey = fs.getInt("processKey", 0);
		_taskFlowIF.deleteStateEmailRuleSetting(ruleObjKey);
		TMWMUtil.setDoneMessage(cont, "wm.label.process_notification_delete");
		String url = String.format("%s?processKey=%d", "process_view_states_and_transitions", processKey);
		TMWMUtil.setDoneButton(cont, 1, "button.continue", url, null, null);
		TMWMUtil.setDisplay(cont, null, "admin", null);
	}
	

	private void updateProcess(WebContext cont) throws ServerException {
		Company company = TMWMUtil.getCompany(cont);
		FormSetting<?> fs = new FormSetting<>(cont.getRequest());
		List<ProcessCategory> categories = _taskFlowIF.loadCompanyProcessCategories(company, false, false);
		int processKey = fs.getInt("processKey", Integer.MIN_VALUE);
		com.fenmetia.tm.data.Process process = _taskFlowIF.loadProcess(company.getCompanyKey(), processKey);

      String originalSecurityToken =
            this.taskFlowExternalIF.getOriginalSecurityToken(company.getCompanyKey(), processKey);
		cont.put("process", process);
		cont.put("processKey", processKey);
     
		cont.put("categories", categories);
		fs.put("apply_on_doc", process.getIsAppliedForFlag());
		fs.put("create_method", process.getProcessType());
		fs.put("process_category", Integer.toString(process.getCategoryKey()));

      fs.put("securityToken", originalSecurityToken);

		fs.put("apply_signature", process.getIsAppliedSignatureFlag());
		TMWMUtil.setFormSetting(cont, fs);
		TMWMUtil.setDisplay(cont, null, "admin", "process_update_process");
	}

	private void doUpdateProcess(WebContext cont) throws ServerException, SkipTemplateException {
		Company company = TMWMUtil.getCompany(cont);
		FormSetting<?> fs = new FormSetting<>(cont.getRequest());
		String cancel = fs.getValue("cancel");
		if (cancel.equals("Y")) {
			rm.forwardRequest(cont, "process_view_states_and_transitions");
		} else {
			if (cancel.equals("N")) {
				int processKey = fs.getInt("processKey", Integer.MIN_VALUE);
				int companyKey = company.getCompanyKey();
				com.fenmetia.tm.data.Process process = _taskFlowIF.loadProcess(companyKey, processKey);
				int processCategoryKey = fs.getInt("process_category", Integer.MIN_VALUE);
				String processName = fs.getValue("process_name");
            String newSecurityToken = fs.getValue("security_token");
				String applySignature = fs.getValue("apply_signature", "N");
				if (processCategoryKey != Integer.MIN_VALUE && processName.length() != 0) {
					_taskFlowIF.updateProcess(companyKey, processCategoryKey, processKey, processName,
							process.getIsActivatedFlag(), process.getIsSuspendedFlag(), applySignature);
					if(processCategoryKey == 8 && newSecurityToken.trim().length() > 0 ){
						taskFlowExternalIF.updateSecurityToken(companyKey, processKey, newSecurityToken);
					}
					cont.put("processKey", processKey);
					TMWMUtil.setFormSetting(cont, fs);
					rm.forwardRequest(cont, "process_view_states_and_transitions");
				} else {
					List<ProcessCategory> categories = _taskFlowIF.loadCompanyProcessCategories(company, false, false);
					ValidationException ve = new ValidationException();
					BasicValidation.validateEmpty(fs, "process_category", "", false, ve);
					BasicValidation.validateEmpty(fs, "process_name", "", false, ve);
					cont.put("categories", categories);
					cont.put("processKey", processKey);
					cont.put("process", process);
					TMWMUtil.setFormSetting(cont, fs);
					TMWMUtil.setValidationMessages(cont, ve.getMessages());
					TMWMUtil.setDisplay(cont, null, "admin", "process_update_process");
				}
			} else {
				String message = "Indiscernible parameter : cancel = " + cancel;
				LOG.warn(message);
				throw new InvalidParameterServerException(message);
			}
		}
	}
	private void renameProcessState(WebContext cont) throws ServerException {
		FormSetting fs = new FormSetting<>(cont.getRequest());
		TMWMUtil.getUser(cont);
		Company company = TMWMUtil.getCompany(cont);
		
		String[] selectStates = fs.getValue("selectState").split(",");
		Map<String, StateDef> stateDefMap = new HashMap<String, StateDef>();
		Map<String, Integer> oldStateDefNameMap = new HashMap<String, Integer>();
		List<StateDef> states = new ArrayList<StateDef>();
		int processKey = fs.getInt("processKey", Integer.MIN_VALUE);
		
		if(selectStates[0].length() == 0){
			viewProcessStatesAndTransitions(cont);
			ValidationException ve = new ValidationException();
			ve.addMessage("wm.label.no_steps");
			TMWMUtil.setValidationMessages(cont, ve.getMessages());
		}else{
			
			for (String selectState : selectStates) {
				int selectStateKey = Integer.parseInt(selectState);
				if (selectStateKey > 0) {
					states.add(_taskFlowIF.loadStateDef(company.getCompanyKey(), processKey, selectStateKey));
				}
			}
			cont.put("processCategoryKey", fs.getInt("processCategoryKey", Integer.MIN_VALUE));
			cont.put("processKey", processKey);
			cont.put("selectState", fs.getValue("selectState"));
			cont.put("states", states);
			cont.put("applyOnDoc", fs.getValue("applyOnDoc"));
			TMWMUtil.setFormSetting(cont, fs);
			TMWMUtil.setDisplay(cont, null, "admin", "process_rename_state");
			
			
		}
	}
	private void doRenameProcessState(WebContext cont) throws ServerException, SkipTemplateException {
		FormSetting fs = new FormSetting<>(cont.getRequest());
		TMWMUtil.getUser(cont);
		Company company = TMWMUtil.getCompany(cont);
		HashSet<String> statesSet = new HashSet<>();
		ValidationException ve = new ValidationException();
		String cancel = fs.getValue("cancel");
		String selectState = fs.getValue("selectState");
		String selectStates[] = selectState.split(",");
		int stateCount = fs.getInt("stateCount", Integer.MIN_VALUE);
		int processKey = fs.getInt("processKey", Integer.MIN_VALUE);
		com.fenmetia.tm.data.Process process = _taskFlowIF.loadProcess(company.getCompanyKey(), processKey);

		if (cancel.equals("Y")) {
			rm.forwardRequest(cont, "process_view_states_and_transitions");
		} else {
			if (cancel.equals("N")) {
				if (process != null) {
					List<State> stateList = process.getStates();
					for (State childState : stateList) {
						if (childState.getStateDef() == null)
							continue;
						statesSet.add(childState.getStateDef().getStateName());
					}
				}

				for (int i = 0; i < stateCount; i++) {
					String oldStateName = fs.getValue("old_state_name_" + i);
					String newStateName = fs.getValue("new_state_name_" + i);
					if (newStateName.length() != 0) {
						int stateKey = fs.getInt("state_key_" + i, Integer.MIN_VALUE);
						statesSet.remove(oldStateName);
						if (!statesSet.add(newStateName)) {
							ve.addMessage("msg.validation.data_is_repeat");
						}
					}
				}

				// check enable state
				boolean canEnableState = false;
				boolean isCheckByOrginal = false;
				boolean isFinishedState = false;
				int intStateKey = 0;
				if (process.isActivated()) {
					for (State childState : process.getStates()) {
						for (int i = 0; i < stateCount; i++) {
							intStateKey = Integer.parseInt(selectStates[i]);
							if (childState.getStateKey() == intStateKey) {
								isCheckByOrginal = false;
								String strStateAttribute = fs.getValue("state_attribute_" + i, "");
								isFinishedState = strStateAttribute.equals("1");
								break;
							} else {
								isCheckByOrginal = true;
							}

						}
						if (isCheckByOrginal) {
							if (childState.getStateDef() != null && childState.getStateDef().isFinishedState()) {
								canEnableState = true;
								break;
							}
						} else {
							if (isFinishedState) {
								canEnableState = true;
								break;
							}
						}
					}

					if (!canEnableState) {
						ve.addMessage("msg.validation.state_attributes_not_finish");
					}
				}

				if (ve.hasMessage()) {
					List<StateDef> states = new ArrayList<>();
					if (process != null) {
						for (String childSelectStateName : selectStates) {
							try {
								State childSelectState = process.getState(Integer.parseInt(childSelectStateName));
								if (childSelectState != null && childSelectState.getStateDef() != null)
									states.add(childSelectState.getStateDef());
							} catch (Exception e) {
							}

						}
					}

					cont.put("states", states);
					cont.put("processKey", processKey);
					cont.put("selectState", selectState);
					cont.put("processCategoryKey", process.getCategoryKey());
					cont.put("applyOnDoc", process.getIsAppliedForFlag());
					TMWMUtil.setFormSetting(cont, fs);
					TMWMUtil.setValidationMessages(cont, ve.getMessages());
					TMWMUtil.setDisplay(cont, null, "admin", "process_rename_state");
				} else {
					for (int i = 0; i < stateCount; i++) {
						String oldStateName = fs.getValue("old_state_name_" + i);
						String newStateName = fs.getValue("new_state_name_" + i);
						String stateAttribute = fs.getValue("state_attribute_" + i, "");
						String isFinishedStateFlag = stateAttribute.equals("1") ? "Y" : "N";
						String isRejectedStateFlag = stateAttribute.equals("2") ? "Y" : "N";
						String isConditionalStateFlag = stateAttribute.equals("3") ? "Y" : "N";
						int stateKey = fs.getInt("state_key_" + i, Integer.MIN_VALUE);
						State oldState = process.getState(stateKey);
						StateDef oldStateDef = null;
						if(oldState != null){
							oldStateDef = oldState.getStateDef();
						}
						
						// 當有變更 State 屬性時
						// 需要清除掉 相關的通知設定
						// 因為通知設定的相關功能設定上，不應該有相對應的屬性
						if ("Y".equals(isFinishedStateFlag) 
								|| "Y".equals(isRejectedStateFlag) 
								|| "Y".equals(isConditionalStateFlag)
								) {
							_taskFlowIF.deleteStateEmailRuleSettingByStateKey(oldStateDef.getStateKey());
						}
						
						if (oldStateDef == null 
								|| !oldStateDef.getIsFinishedStateFlag().equals(isFinishedStateFlag)
								|| !oldStateDef.getIsRejectedStateFlag().equals(isRejectedStateFlag)
								|| !oldStateDef.getIsConditionalStateFlag().equals(isConditionalStateFlag)
								|| newStateName.length() != 0) {

							String newDisplayName = fs.getValue("new_display_name_" + i);
							if(oldStateDef!=null){
								if(newStateName.length()==0){
									newStateName = oldStateDef.getStateName();
									newDisplayName = oldStateDef.getDisplay();
								}
							}
							
							if (newDisplayName.length() == 0) {
								newDisplayName = newStateName;
							}
							_taskFlowIF.updateStateAttributes(stateKey, newStateName, newDisplayName, isFinishedStateFlag,
									isRejectedStateFlag, isConditionalStateFlag);
							if(oldStateDef.getIsConditionalStateFlag().equals("N") 
									&& oldStateDef.getIsFinishedStateFlag().equals("N") 
									&& oldStateDef.getIsRejectedStateFlag().equals("N")  
									&& (!oldStateDef.getIsConditionalStateFlag().equals(isConditionalStateFlag)
									|| !oldStateDef.getIsFinishedStateFlag().equals(isFinishedStateFlag)
									|| !oldStateDef.getIsRejectedStateFlag().equals(isRejectedStateFlag))
									){
									_taskFlowIF.deleteStateTransitions(company.getCompanyKey(), processKey, stateKey);
									_taskFlowIF.deleteAuthToConditions(company, processKey, stateKey);
							}
							if (oldStateDef.getIsConditionalStateFlag().equals("Y")
									&& !oldStateDef.getIsConditionalStateFlag().equals(isConditionalStateFlag)) {
								_taskFlowIF.deleteStateTransitionCond(company.getCompanyKey(), processKey, stateKey);
							}
							else if (!oldStateDef.getIsConditionalStateFlag().equals("Y") && isConditionalStateFlag.equals("Y")) {
								StateDef stateDef = _taskFlowIF.loadStateDef(company.getCompanyKey(), processKey, stateKey);
								_taskFlowIF.updateStateDef(company.getCompanyKey(), stateDef.getProcessKey(), stateDef.getStateKey(),
										"", "", "", "", "", "", stateDef.getIsFinishedStateFlag(), stateDef.getIsRejectedStateFlag(),
										stateDef.getIsMultiDecisionFlag(), stateDef.getStateTranKeyForPass(),
										stateDef.getStateTranKeyForReject(), stateDef.getIsConditionalStateFlag(),
										stateDef.getDefaultStateKey(),
										"Y".equals(stateDef.getEmailFlag()),
										"Y".equals(stateDef.getPushNotificationFlag())
										);
							}
						}
					}
					cont.put("processKey", processKey);
					TMWMUtil.setFormSetting(cont, fs);
					rm.forwardRequest(cont, "process_view_states_and_transitions");
				}
			} else {
				LOG.warn("Undiscernible parameter : cancel = " + cancel);
				throw new InvalidParameterServerException("Undiscernible parameter : cancel = " + cancel);
			}
		}
	}


}
