package com.fenmetia.tm.servlet.asp;

import com.fenmetia.framework.common.AccessViolationServerException;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.InvalidParameterServerException;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.StringUtil;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.servlet.RequestDispatchManager;
import com.fenmetia.framework.servlet.SkipTemplateException;
import com.fenmetia.framework.servlet.VirtualSession;
import com.fenmetia.tm.app.AppConstants;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Doc;
import com.fenmetia.tm.data.ProjSubTeamBase;
import com.fenmetia.tm.data.State;
import com.fenmetia.tm.data.StateDef;
import com.fenmetia.tm.data.StateTransition;
import com.fenmetia.tm.data.StateTransitionCond;
import com.fenmetia.tm.data.TopicBase;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.server.BasicValidation;
import com.fenmetia.tm.server.DocIF;
import com.fenmetia.tm.server.ObjIF;
import com.fenmetia.tm.server.ProjectIF;
import com.fenmetia.tm.server.ProjectPath;
import com.fenmetia.tm.server.TaskFlowIF;
import com.fenmetia.tm.server.TriggerIF;
import com.fenmetia.tm.servlet.TMWMUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Controller;
import org.webmacro.servlet.WebContext;

@Controller
public class TaskFlowWIF {
	private Logger LOG = LoggerFactory.getLogger(getClass());

	@Autowired
	private VirtualSession session;

	@Autowired
	@Qualifier("ASP")
	private RequestDispatchManager rm;

	@Autowired
	private ProjectIF projectIF = null;
	
	@Autowired
	private TaskFlowIF _taskFlowIF = null;
	
	@Autowired
	private DocIF docIF = null;
	
	@Autowired
	private ObjIF objIF;
	
	@Autowired
	private TriggerIF triggerIF = null;
	
	private void doUpdateConditionalSteps(WebContext cont)
			throws ServerException, SkipTemplateException {
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		CtuResourceBundle rb = user.getResourceBundle();
		FormSetting fs = new FormSetting(cont.getRequest());
		if (this.isCancel(cont)) {
			rm.forwardRequest(cont, "p_state_transitions");
			return;
		}
		int processKey = fs.getInt("process_key", 0);
		int step1Key = fs.getInt("Step1Key", 0);
		String type = fs.getValue("tranType");
		int defaultStateKey = fs.getInt("next_step_default", 0);
		try {
			fs.putString("cond_step", "Y");
			this.validateUpdateSteps(company,rb,fs,processKey,step1Key);
		}catch(ValidationException ve) {
			updateSteps(cont);
			cont.put("tranType", type);
			cont.put("validation", true);
			cont.put("stateType", 3);
			cont.put("next_step_default", -1);
			TMWMUtil.setValidationMessages(cont, ve.getMessages());
			TMWMUtil.setFormSetting(cont, fs);
			TMWMUtil.setDisplay(cont, null, "admin", "p_define_actions");
			return;
		}
		com.fenmetia.tm.data.Process process= _taskFlowIF.loadProcess(company.getCompanyKey(),processKey);
		int stateTranKeyForPass = 0;
		int stateTranKeyForReject = 0;
		if(!process.isExternalProcess()) {
			_taskFlowIF.deleteStateTransitionCond(company.getCompanyKey(),processKey,step1Key);
			for (int countI = 1; fs.containsKey("next_step" + countI); countI++) {
				String directionFlag = fs.getValue("directionFlag" + countI);
				int mathSymbol1 = fs.getInt("math_symbol1_" + countI, 0);
				int mathSymbol2 = fs.getInt("math_symbol2_" + countI, 0);
				String arg1 = fs.getValue("arg1_" + countI, "");
				String arg2 = fs.getValue("arg2_" + countI, "");
				String arg3 = fs.getValue("arg3_" + countI, "");
				int nextStepKey = fs.getInt("next_step" + countI, 0);
				if (nextStepKey != -1) {
					if(arg3.length() == 0) {
						State state2 = process.getState(nextStepKey);
						if(state2!=null && state2.getStateDef() != null) arg3= state2.getStateDef().getStateName();
					}
					int stateTransitionKey = _taskFlowIF.createStateTransitionCond(company.getCompanyKey(), processKey, step1Key, type,
							mathSymbol1, mathSymbol2, arg1, arg2, arg3, nextStepKey, "N");
					if(directionFlag.equals("F")) {
						stateTranKeyForPass = stateTransitionKey;
					}else if(directionFlag.equals("B")) {
						stateTranKeyForReject = stateTransitionKey;
					}
				}
			}
		}
		if (defaultStateKey != -1) {
			StateDef stateDef =   _taskFlowIF.loadStateDef(company.getCompanyKey(),processKey,step1Key);
			String oldStateType = stateDef.getStateType();
			if(!(oldStateType.equals(type))) {
				_taskFlowIF.deleteStateCondDef(company.getCompanyKey(),step1Key);
			}
			_taskFlowIF.updateStateDefaultTransition(company.getCompanyKey(),processKey,step1Key,type,defaultStateKey);
			_taskFlowIF.createStateTransitionCond(company.getCompanyKey(),processKey,step1Key,type,-1,-1,"-1","-1","-1",
					defaultStateKey,"Y");
		}
		TMWMUtil.setDoneMessage(cont, "msg.done.setting_common_transitions");
		TMWMUtil.setDoneButton(cont, 1, "button.continue",
				"process_view_states_and_transitions", "processKey",
				"" + process.getProcessKey());
		TMWMUtil.setDisplay(cont, null, "admin", null);
	}

	/**
	 * 转换责任者
	 */
	private void translateTaskOwner(WebContext cont)throws ServerException,SkipTemplateException {
		Company company = TMWMUtil.getCompany(cont);
		TMWMUtil.getUser(cont);	
		FormSetting fs = new FormSetting(cont.getRequest());
		ProjectPath pp = projectIF.computeProjectPath(cont, session, fs, false);
		if(this.isCancel(cont)){
			TMWMUtil.setDoneMessage(cont, "msg.done.setting_transitions");
			TMWMUtil.setDoneButton(cont, 1, "button.continue",
					 "p_work_flow");
			TMWMUtil.setDisplay(cont, null, "p_work_flow", null);
		}else{
			try {
				fs.getValue("Step1Key");
				int uda_set = getUdaSetFromSession(cont, fs);
				_taskFlowIF.toConverOwner(fs,company,pp.getProject(),uda_set);
			}catch(ServerException ve) {
				ve.printStackTrace();
				LOG.warn("translateTaskOwner........:"+ve);
				TMWMUtil.setFormSetting(cont, fs);
				return;
			}
			TMWMUtil.setDoneMessage(cont, "msg.done.conver_owner");
			TMWMUtil.setDoneButton(cont, 1, "button.continue",
					"p_state_transitions");
			TMWMUtil.setDisplay(cont, null, "p_work_flow", null);
		}
		List topics = pp.getProject().getTopics();
		int nCompanyKey = company.getCompanyKey();
		for(int i=0;i< topics.size();i++){
			TopicBase tb = (TopicBase)topics.get(i);
			objIF.removeCachedObject(nCompanyKey, tb.getTopicObjKey());	
		}
	}

	private void validateUpdateSteps(Company company, CtuResourceBundle rb, FormSetting fs, int processKey, int state1Key) throws ServerException, ValidationException{
		
		ValidationException ve = new ValidationException();
		
		String authTypeStr = fs.getValue("select_executor");
		if(authTypeStr.equals("P")) {
			String[] defineStepsAuthersList = fs.getValue("define_steps_authers").split(",",-1);
			String[] orgKeyList = fs.getValue("org_key").split(",",-1);
			String[] defineStepsOrgAuthersList = fs.getValue("define_steps_org_authers").split(",",-1);
			int preassignedCount = 0;
			int processExecutorAssignCount = 0;
			Integer lastRoleIndex = null;
			try {
				for (int i = 0; i < defineStepsAuthersList.length; i++) {
					if (!defineStepsAuthersList[i].trim().isEmpty()) {
						lastRoleIndex = i;
					}
					int orgKey = StringUtil.parseInteger(orgKeyList[i].trim(), -1);
					if (orgKey >= 0) {
						lastRoleIndex = i;
						if (defineStepsOrgAuthersList[i].trim().isEmpty()) {
							throw new Exception();
						}
					}
					
					if ("H".equals(defineStepsAuthersList[i])) preassignedCount++;
					else if ("L".equals(defineStepsAuthersList[i])) processExecutorAssignCount++;
				}
			} catch (Exception e) {
				ve.addMessage("msg.validation.please_org_role");
				fs.markLabel("decision_signer_container_" + lastRoleIndex);
				fs.markLabel("executer");
			}
			if(lastRoleIndex == null) {
				ve.addMessage("msg.validation.please_select_role");
				fs.markLabel("define_steps_authers");
				fs.markLabel("executer");
			}
			if (preassignedCount > 0 && preassignedCount != 1) ve.addMessage("msg.error.process.only_allow_one_preasssigned_users");
			if (processExecutorAssignCount > 0 && processExecutorAssignCount != 1) ve.addMessage("msg.error.process.only_allow_one_process_executor");
			if (processExecutorAssignCount > 0 && defineStepsAuthersList.length != 1) ve.addMessage("msg.error.process.only_allow_process_executor_or_others");
			
			if (preassignedCount == 1) {
				List<String> keys = _taskFlowIF.getPreAssignUserKeysFromFormSetting(fs);
				if (keys.size() == 0 || fs.getValue(keys.get(0)).trim().isEmpty()) ve.addMessage("wm.label.process.select_process_executor");  
			}
			if (processExecutorAssignCount == 1) {
				Map<Integer,StateDef> currentProcessStates = _taskFlowIF.loadStateDefs(company.getCompanyKey(), processKey).stream().collect(Collectors.toMap(StateDef::getStateKey, Function.identity()));
				List<StateTransition> transitions = _taskFlowIF.loadStateTransitionsFromState2(company.getCompanyKey(), processKey, state1Key);
				List<StateTransitionCond> condTransition = _taskFlowIF.loadStateTransitionCondFromState2(company.getCompanyKey(), processKey,state1Key);
				boolean added = false;
				for (StateTransition t : transitions) {
					if (currentProcessStates.containsKey(t.getState1Key())) {
						StateDef stateDef = currentProcessStates.get(t.getState1Key());
						if(stateDef.isMultiDecision()) {
							added = true;
							ve.addMessage("msg.error.process.cannot_set_process_executor_select");
						}
					}
				}
				if(condTransition.size() > 0 && !added) {
					ve.addMessage("msg.error.process.cannot_set_process_executor_select");
				}

			}
		}
		List actionList = new ArrayList();
		boolean actionRepeat = false;
		boolean nextStateNoInput=false;
		boolean isSetAgreeAndRefuse = true;
		boolean isConditionCorrect = true;
		boolean isDefaultStepCorrect =true;
		for (int countI = 1; fs.containsKey("next_step" + countI); countI++) {
			boolean arg3NoInput = false;
			boolean mathSymbol2NoInput =false;
			boolean mathSymbol1NoInput = false;
			boolean arg2NoInput = false;
			boolean arg3CorrectFormat = true;
			boolean containCondState = false;
			boolean defaultStateNoInput = false;
			int updateKey = fs.getInt("next_step" + countI, -1);
			String action = fs.getValue("action" + countI).trim();
			if(actionList.contains(action)) {
				actionRepeat = true;
			}			
			if(action.length() > 0 && updateKey == -1) nextStateNoInput= true;//表示状态的动作有填写，但是下一个状态没有选择
			if(action.length() >0) actionList.add(action);
			if(updateKey ==-1) isSetAgreeAndRefuse = false;
			if(fs.getValue("cond_step", "N").equals("Y")) {
				String typeKey = fs.getValue( "tranType", "");
				String arg3 = fs.getValue( "arg3_" + countI, "").trim();
				int mathSymbol2 = fs.getInt( "math_symbol2_" + countI, -1);
				int mathSymbol1 = fs.getInt( "math_symbol1_" + countI, -1);
				String arg2 = fs.getValue( "arg2_" + countI, "-1");
				int defaultStateKey = fs.getInt( "next_step_default", -1);		
				if (arg3.length() >0 || mathSymbol1 != -1 || mathSymbol2 != -1 || Integer.parseInt(arg2) != -1 || updateKey != -1 ) {
					if(updateKey == -1) {
						fs.markLabel("next_step" + countI);
						nextStateNoInput = true;	
					}
					containCondState = true;
					if (arg3.length() == 0) {
						arg3NoInput = true;
					}
					if (mathSymbol2 == -1) {
						mathSymbol2NoInput= true;
					}
					if (typeKey.equals("V")) {
						if (mathSymbol1 != -1 && Integer.parseInt(arg2)==-1) {
							arg2NoInput= true;
						}
						if (mathSymbol1 == -1 && Integer.parseInt(arg2)!=-1) {
							mathSymbol1NoInput= true;
						}
						try {
							if (!arg3NoInput) {
								Double.parseDouble(arg3);	
							}
						} catch(NumberFormatException nfe) {	
							arg3CorrectFormat = false;		
						}
					}
					if (typeKey.equals("D")) {
						if (mathSymbol1 == -1) {
							mathSymbol1NoInput= true;
						}
						if (Integer.parseInt(arg2)==-1) {
							arg2NoInput= true;
						}
						try {
							if(!arg3NoInput) {
								Integer.parseInt(arg3);
							}
						} catch(NumberFormatException nfe) {
							arg3CorrectFormat = false;
						}
					}
					if (!typeKey.equals("O")) {
						
					}
				}
				if(defaultStateKey == -1) {//表示默认转移没有选择
					defaultStateNoInput = true;
				}
				
			}
			if(fs.getValue("cond_step", "N").equals("Y")) {
				if (arg3NoInput) {
					isConditionCorrect =false;
					fs.markLabel("action_cond");
					fs.markLabel("arg3_" + countI);
				}
				if (!arg3CorrectFormat) {
					isConditionCorrect =false;
					fs.markLabel("action_cond");
					fs.markLabel("arg3_" + countI);
				}
				if (mathSymbol2NoInput) {
					isConditionCorrect =false;
					fs.markLabel("action_cond");
					fs.markLabel("math_symbol2_" + countI);
				}
				if (mathSymbol1NoInput) {
					isConditionCorrect =false;
					fs.markLabel("action_cond");
					fs.markLabel("math_symbol1_" + countI);
				}
				if (arg2NoInput) {
					isConditionCorrect =false;
					fs.markLabel("action_cond");
					fs.markLabel("arg2_" + countI);
				}
				if (defaultStateNoInput) {
					isDefaultStepCorrect = false;
					fs.markLabel("next_step");
					fs.markLabel("default_state");
				}
			}
		}
		if (actionRepeat) {
			ve.addMessage("msg.validation.action_repeat");
			fs.markLabel("action");	
		}
		if(authTypeStr.equals("U")) {
			if(!isSetAgreeAndRefuse) {
				ve.addMessage("msg.validation.agree_and_refuse_action_must_input");
				fs.markLabel("next_step");
			}
		}else {
			
			if(nextStateNoInput) {//表示状态的动作有填写，但是下一个状态没有选择
				ve.addMessage("msg.validation.next_state_not_input");
				fs.markLabel("next_step");
			}

		}
		if (fs.getValue("Day") .length()>0) {
			BasicValidation.validateIntRange(fs, "Day", rb.getString("wm.label.time_day"), false, "2147483647", "0", ve);
				
		}	
		if (fs.getValue("Hour").length()>0) {		
			BasicValidation.validateIntRange(fs, "Hour", rb.getString("wm.label.time_hour"), false, "24", "0", ve);
		}
		if(fs.getValue("cond_step","N").equals("Y")) {
			if(!isConditionCorrect) {
				ve.addMessage("msg.validation.condition_incorrect");
			}
		}
		if(!isDefaultStepCorrect) {
			if(!nextStateNoInput) {
				ve.addMessage("msg.validation.next_state_not_input");
			}
		}
		if(ve.hasMessage())  throw ve;
	}
	
	private void deleteSubTeam(WebContext cont)
			throws ServerException, SkipTemplateException {
		Company company = TMWMUtil.getCompany(cont);
		TMWMUtil.getDomain(cont);
		User user = TMWMUtil.getUser(cont);
		FormSetting fs = new FormSetting(cont.getRequest());
		ProjectPath pp = projectIF.computeProjectPath(cont, session, fs, false);
		if (!pp.canManage()) {
			throw new AccessViolationServerException(
					new StringBuffer("user ").append(user.getUserKey())
							.append(" cannot do delete project team")
							.append(pp.getProjObjKey()).toString());
		}
		int delProjSubTeamKey = fs.getInt("delProjSubTeamKey", -1);
		if (delProjSubTeamKey == -1) {
			throw new InvalidParameterServerException(
					"missing delProjSubTeam Key !");
		}
		ProjSubTeamBase oldProjSubTeam = pp.getProject()
				.getProjSubTeam(delProjSubTeamKey);
		if (oldProjSubTeam == null) {
			throw new InvalidParameterServerException(
					"missing oldProjSubTeam !");
		}
		_taskFlowIF.deleteProjSubTeam(company, user, oldProjSubTeam);
		projectIF.removeCachedProject(company.getCompanyKey(),
				pp.getProjObjKey());
		TMWMUtil.setDoneMessage(cont, "msg.done.del_project_sub_team");
		TMWMUtil.setDoneButton(cont, 1, "button.continue",
				"p_view_team", null, null);
		TMWMUtil.setDisplay(cont, null, "p_view_team", null);
	}
	
	private int getUdaSetFromSession(WebContext cont, FormSetting fs)
			throws ServerException {
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		ProjectPath pp = projectIF.computeProjectPath(cont, session, fs, false);
		int uda_set = 0;
		String strUdaSet = (String) session.getAttribute(cont,
				company.getDomainId(), (new StringBuilder())
						.append(pp.getProjObjKey()).append("CMD_WORK_FLOW_UdaSet")
						.toString());
		if (strUdaSet != null)
			try {
				uda_set = Integer.parseInt(strUdaSet);
			} catch (NumberFormatException e) {
			}
		cont.put("SelectedUdaSet", Integer.toString(uda_set));
		cont.put("nSelectedUdaSet", Integer.valueOf(uda_set));
		fs.put("uda_set", Integer.toString(uda_set));
		List rulesInfoList = triggerIF.getProjectsRuleInfo(pp.getProject(),
				company, true, true,
				user.getResourceBundle());
		cont.put("RulesInfoList", rulesInfoList);
		return uda_set;
	}

	private String computePermission(FormSetting fs) {
		int permission = 0;
		for (int i = 0; i < AppConstants.NUMBER_OF_CHOICE; i++) {
			String setting = fs.getValue(String.valueOf(i));
			fs.put("i", setting);
			try {
				permission += Integer.parseInt(setting) << i;
			} catch (Exception _ex) {
			}
		}

		return String.valueOf(permission);
	}

	private Doc computeDoc(Company company, FormSetting fs, int docType)
			throws ServerException {
		Doc doc = computeDoc(company, fs);
		if (doc.getDocType() != docType)
			throw new InvalidParameterServerException((new StringBuilder())
					.append("wrong doc type: ").append(doc.getDocObjKey())
					.append(" is not ").append(docType).toString());
		else
			return doc;
	}

	private Doc computeCodoc(Company company, FormSetting fs, int docType,
			int subDocType) throws ServerException {
		Doc doc = computeDoc(company, fs);
		if ((doc.getDocType() != docType) && (doc.getDocType() != subDocType))
			throw new InvalidParameterServerException((new StringBuilder())
					.append("wrong doc type: ").append(doc.getDocObjKey())
					.append(" is not ").append(docType).toString());
		else
			return doc;
	}

	private Doc computeDoc(Company company, FormSetting fs)
			throws ServerException {
		int dkey = fs.getInt("dkey", -1);
		if (dkey < 0)
			throw new InvalidParameterServerException("missing dkey ");
		Doc doc = docIF.getDoc(company, dkey);
		if (doc == null)
			throw new InvalidParameterServerException((new StringBuilder())
					.append("invalid dkey ").append(dkey).toString());
		else
			return doc;
	}

	private String computeProjMenuTag(int udaSet) {
		String menuTag = "p_view_task0";
		switch (udaSet) {
		case 2:
			menuTag = "p_view_task2";
			break;

		case 3:
			menuTag = "p_view_task3";
			break;

		case 4:
			menuTag = "p_view_task4";
			break;

		case 6:
			menuTag = "p_view_task6";
			break;

		case 7:
			menuTag = "p_view_task7";
			break;
		}
		return menuTag;
	}
}
