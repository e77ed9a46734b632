package com.fenmetia.tm.servlet.asp;

import com.fenmetia.framework.common.AccessViolationServerException;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.InvalidParameterServerException;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.servlet.RequestDispatchManager;
import com.fenmetia.framework.servlet.SkipTemplateException;
import com.fenmetia.framework.servlet.VirtualSession;
import com.fenmetia.tm.data.AuthToCondition;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.IssueType;
import com.fenmetia.tm.data.OBSRoot;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.State;
import com.fenmetia.tm.data.StateDef;
import com.fenmetia.tm.data.StateTransition;
import com.fenmetia.tm.data.StateTransitionCond;
import com.fenmetia.tm.data.TreeNode;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.server.MarsIF;
import com.fenmetia.tm.server.ObjIF;
import com.fenmetia.tm.server.ProjectIF;
import com.fenmetia.tm.server.ProjectPath;
import com.fenmetia.tm.server.ResourceIF;
import com.fenmetia.tm.server.TaskFlowIF;
import com.fenmetia.tm.servlet.TMWMUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Controller;
import org.webmacro.servlet.WebContext;

@Controller
public class TaskFlowWIF 
{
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
	private ResourceIF resourceIF = null;
	
	@Autowired
	private MarsIF marsIF;
	
	@Autowired
	private ObjIF objIF;

    private void doAddTransiTions(WebContext cont) throws ServerException
    {
    //BUILT PATH
    Company company = TMWMUtil.getCompany(cont);
    TMWMUtil.getDomain(cont);
    User user = TMWMUtil.getUser(cont);

    FormSetting fs = new FormSetting(cont.getRequest());
    ProjectPath pp = projectIF.computeProjectPath(cont, session, fs, false);

    //CHECK RIGHTS
    if (!pp.canManage())
      throw new AccessViolationServerException(
        "user " + user.getUserKey() + " cannot do update project team"
          + pp.getProjObjKey());
    
    //SET DATA
    int state1Key = Integer.parseInt(fs.getValue("From"));
    int state2Key = Integer.parseInt(fs.getValue("Transition"));
    Iterator StateTransitions = _taskFlowIF.loadStateTransitions(
      company.getCompanyKey(), pp.getProjObjKey(), state1Key).iterator();

      while (StateTransitions.hasNext())
      {
       StateTransition stateTransition = (StateTransition)StateTransitions.next();
       try
       {
         //TRANSITION ALREADY DEFINED
         if (stateTransition.getState2Key() == state2Key)
           throw new ValidationException();
       }
       catch (ValidationException ve)
       {
         //ADD USER VALIDATION MESSAGE
         ve.addMessage("msg.validation.add_step_transition_is_have");
         TMWMUtil.setValidationMessages(cont, ve.getMessages());
         addtransiTions(cont);
         return;
       }
      }
    try
    {
      //TRANSITION TO THE SAME STEP
      if (state1Key == state2Key)
        throw new ValidationException();
    }
    catch (ValidationException ve)
    {
      //ADD USER VALIDATION MESSAGE
      ve.addMessage("msg.validation.add_step_transition");
      TMWMUtil.setValidationMessages(cont, ve.getMessages());
      addtransiTions(cont);
      return;
    } 
    
        String authRoles = fs.getValue("AUTH");
        try
        {
          //NO AUTHORIZATION GIVEN
          if (authRoles.equals(""))
            throw new ValidationException();
        }
        catch (ValidationException ve)
        {
          //ADD USER VALIDATION MESSAGE
          ve.addMessage("msg.validation.pteam_transition_auth");
          TMWMUtil.setValidationMessages(cont, ve.getMessages());
          addtransiTions(cont);
          return;
        }
        
        String dueday = fs.getValue("DAY");
        String duehour = fs.getValue("HOUR");
        int dueDay = 0;
        int dueHour = 0;
        if (!dueday.equals("") && !duehour.equals(""))
        {
          dueDay = Integer.parseInt(dueday);
          dueHour = Integer.parseInt(duehour);
        }
        else
        if (!dueday.equals("") && duehour.equals(""))
        {
          dueDay = Integer.parseInt(dueday);
        }
        else
        if (dueday.equals("") && !duehour.equals(""))
        {
          dueHour = Integer.parseInt(duehour);
        }
        int due=dueDay*24+dueHour;
        Iterator AuthRole = CtuUtil.makeTokens(authRoles, ", \n\r").iterator();
        int auth=0 ;
        String authRole=null;
        while (AuthRole.hasNext()) {
				auth =Integer.parseInt((String)AuthRole.next());
				authRole=(String)AuthRole.next();
         }

        //FINISHED
		_taskFlowIF.createStateTransition(company.getCompanyKey(), pp.getProjObjKey(),state1Key,state2Key,"","","");
		//ADD THE MESSAGE

        TMWMUtil.setDoneMessage(cont, "msg.done.update_new_Transitions");
        TMWMUtil.setDoneButton(cont, 1, "button.continue", "p_state_transitions");
        TMWMUtil.setDisplay(cont, null, "p_work_flow", null);
    }
    
    private void deleteStateDef(WebContext cont) throws ServerException
    {
    //BUILD PATH
    Company company = TMWMUtil.getCompany(cont);
    User user = TMWMUtil.getUser(cont);

    FormSetting fs = new FormSetting
    (cont.getRequest());
    ProjectPath pp = projectIF.computeProjectPath(cont, session, fs, false);

    //CHECK RIGHTS
    if (!pp.canManage())
      throw new AccessViolationServerException(
        "user " + user.getUserKey() + " cannot do update project team"
          + pp.getProjObjKey());
    
    //SET DATA
    int udaSet = pp.getCurrentUdaSet();
    Iterator loadStateDefs = _taskFlowIF.loadStateDefs(pp.getProjObjKey(),udaSet).iterator();

      while (loadStateDefs.hasNext())
      {
       StateDef stateDef = (StateDef)loadStateDefs.next();
        int state1Key=stateDef.getStateKey();
        _taskFlowIF.deleteStateDef(company.getCompanyKey(),pp.getProjObjKey(),state1Key);
        }
    //FINISHED
		//ADD A MESSSAGE
        TMWMUtil.setDoneMessage(cont, "msg.done.delete_all_from");
        TMWMUtil.setDoneButton(cont, 1, "button.continue", "p_work_flow");
        TMWMUtil.setDisplay(cont, null, "p_work_flow", null);
    }
    
    private void deleteTransitionsA(WebContext cont) throws ServerException
    {
    //BUILD PATH
    Company company = TMWMUtil.getCompany(cont);
    FormSetting fs = new FormSetting(cont.getRequest());

    int uda_set = getUdaSetFromSession(cont, fs);

    ProjectPath pp = projectIF.computeProjectPath(cont, session, fs, false);

    try {
      _taskFlowIF.deleteStateByTask(company, pp.getProjObjKey(), fs, uda_set);
    } catch(ValidationException ve) {
      TMWMUtil.setValidationMessages(cont, ve.getMessages());
      transiTionsA(cont);
      return;
    }
    //ADD THE MESSAGE
    TMWMUtil.setDoneMessage(cont, "msg.done.delete_from");
    TMWMUtil.setDoneButton(cont, 1, "button.continue", "p_state_transitions");
    TMWMUtil.setDisplay(cont, null, "p_work_flow", null);
    }
   
    private void defineOrTransitions(WebContext cont) throws ServerException {
      FormSetting fs = new FormSetting(cont.getRequest());
      ProjectPath pp = projectIF.computeProjectPath(cont, session, fs, false);

      Company company = TMWMUtil.getCompany(cont);
      int companyKey = company.getCompanyKey();
      objIF.removeCachedObject(companyKey, pp.getProjObjKey());
      List<IssueType> issueTypeList = null;
      Map processesMap = new HashMap();

      issueTypeList = marsIF.getUnarchivedProjIssueTypesWithProcessType(companyKey, pp.getProjObjKey());
      for (IssueType type : issueTypeList) {
        int issueTypeKey = type.getIssueTypeKey();
        List ls = marsIF.getIssueProcesses(pp.getProjObjKey(), issueTypeKey);
        processesMap.put(issueTypeKey, ls);
      }

      cont.put("issueTypeList", issueTypeList);
      cont.put("processesMap", processesMap);
      
      TMWMUtil.setFormSetting(cont,fs);
      TMWMUtil.setDisplay(cont, null, "p_work_flow", "p_define_steps");
    }
  
    private void defineSteps(WebContext cont)
      throws ServerException, SkipTemplateException {
      if (isCancel(cont)) {
        rm.forwardRequest(cont, "p_state_transitions");
        return;
      }
    FormSetting fs = new FormSetting(cont.getRequest());
    Company company = TMWMUtil.getCompany(cont);
    TMWMUtil.getUser(cont);

    ProjectPath pp = projectIF.computeProjectPath(cont, session, fs, false);
    Project project = pp.getProject();
    int projObjKey = project.getProjObjKey();

    int uda_set = getUdaSetFromSession(cont, fs);
    boolean isEmp = false;
    String isNew = fs.getValue("isNew");
    String isAdd = fs.getValue("isAdd");
    String UdaRefNo = fs.getValue("taskUdas");
    String chooseOne = fs.getValue("chooseOne");
    cont.put("projKey", projObjKey);
      if (!(UdaRefNo.equals(""))){
      _taskFlowIF.UDAtoStateDef(company,pp,UdaRefNo, uda_set);
    } else if (fs.getValue("isNew").equals("Y")){
      try {
        if (chooseOne.equals("internal")) {
          for (int i = 1; i <= 10; i++) {
            if (fs.getValue("steps_name" + i).trim().equals("") &&
                !fs.getValue("steps_name" + String.valueOf(i + 1)).trim().equals("")) {
              throw new ValidationException("msg.validation.value_has_space");
            }
            if (!fs.getValue("steps_name" + i).trim().equals("")) isEmp = true;
          }

          if (!isEmp) throw new ValidationException("msg.validation.atLeast_input_one_state");
          _taskFlowIF.createStateDefs(company, projObjKey, fs);
        }
      } catch (ValidationException ve) {
        cont.put("StateDefsSize", "1");
        cont.put("isNew", isNew);
        cont.put("isNew", isAdd);
        cont.put("udaSet", uda_set);
        TMWMUtil.setValidationMessages(cont, ve.getMessages());
        TMWMUtil.setFormSetting(cont, fs);
        defineOrTransitions(cont);
        return;
      }
    } else if (fs.getValue("isAdd").equals("Y")){

        List state = _taskFlowIF.loadStateDefs(projObjKey,uda_set);
        int stateDefSize = state.size() + 1;
      try {
            for (int i = stateDefSize; i < stateDefSize + 10; i++) {
              if (fs.getValue("steps_name" + i).trim().equals("") &&
                  !fs.getValue("steps_name" + (i + 1)).trim().equals("")) {
                throw new ValidationException("msg.validation.value_has_space");
              }
              if (!fs.getValue("steps_name" + stateDefSize).trim().equals("")) isEmp = true;
            }

          if (!isEmp) throw new ValidationException("msg.validation.atLeast_input_one_state");
          _taskFlowIF.addStateDef(company, projObjKey, stateDefSize, fs);
      } catch (ValidationException ve){
            cont.put("StateDefsSize", "1");
            cont.put("isNew", isNew);
            cont.put("isNew", isAdd);
            TMWMUtil.setValidationMessages(cont,ve.getMessages());
            TMWMUtil.setFormSetting(cont, fs);
            defineOrTransitions(cont);
            return;
           }
    }
         TMWMUtil.setDoneMessage(cont, "msg.done.new_general");
         TMWMUtil.setDoneButton(cont, 1, "button.continue", "p_work_flow", null, null);
         TMWMUtil.setDisplay(cont, null, "p_work_flow", null);
    }

    /**
     * Method used to set display view for activity definition.
     *
     * @param cont context object
     * @exception ServerException error occurred
     */
    private void updateSteps(WebContext cont) throws ServerException
    {
      //get Company
      Company company = TMWMUtil.getCompany(cont);

      //get User
      User user = TMWMUtil.getUser(cont);

      // FormSetting object.
      FormSetting fs = new FormSetting(cont.getRequest());

      //1 role required - workflow_admin
      if (!user.isAdmin() && !user.hasRole("workflow_admin")) {
        throw new AccessViolationServerException("user " + user.getUserID() + " cannot define states ");
      }

      int state1Key = fs.getInt("Step1Key", 0);
      int processKey = fs.getInt("process_key", 0);
      int stateType = fs.getInt("stateType", 0);
      if(processKey == 0) {
        throw new InvalidParameterServerException("invalid processKey " + fs.getValue("process_key"));
      }

      //data setup
      com.fenmetia.tm.data.Process process = _taskFlowIF.loadProcess(company.getCompanyKey(), processKey);
      List<State> stateList=process.getStates();
      List<StateDef> stateDefList=new ArrayList<>();
      List<StateDef> stateDefListForCond=new ArrayList<>();
      StateDef stateDef=null;
      List<AuthToCondition> authToConditionList=new ArrayList<>();
      List<StateTransition> stateTransitionList=new ArrayList<>();
      List<StateTransitionCond> stateTransitionCondList=new ArrayList<>();
      Map<Integer, Boolean> hasOwnerAssignments = new HashMap<>();
      if(null != stateList) {
        for(State childState:stateList) {
          if(state1Key != childState.getStateKey() && childState.getStateDef() != null) {
            if(!childState.getStateDef().getIsConditionalStateFlag().equals("Y")){
              stateDefListForCond.add(childState.getStateDef());
            }
            stateDefList.add(childState.getStateDef());
          }

          boolean hasOwnerAssignment = childState.getAuthToConds() != null &&
              childState.getAuthToConds().stream()
                  .map(a -> "L".equals(a.getAuthRole())).reduce(Boolean.FALSE, (a, b) -> a || b);
          hasOwnerAssignments.put(childState.getStateKey(), hasOwnerAssignment);
          
          if(state1Key == childState.getStateKey()) {
            stateDef=childState.getStateDef();
            authToConditionList=childState.getAuthToConds();
            stateTransitionList=childState.getStateTrans();
            stateTransitionCondList=childState.getStateTransCond();
          }
        }
      }

      try {
        if(state1Key > 0 && stateDefList.size() == 0) {
          throw new ValidationException();
        }
      } catch(ValidationException ve) {
        cont.put("processKey", processKey);
        viewProcessStatesAndTransitions(cont);
        ve.addMessage("msg.validation.pteam_no_transition");
        TMWMUtil.setValidationMessages(cont, ve.getMessages());
        return;
      }

      int due = 0;
      String tranType = fs.getValue("tranType", "");
      if(stateDef != null && tranType.isEmpty()) {
        due = stateDef.getDue();
        tranType = stateDef.getStateType();
        if(!fs.containsKey("doQuery")) {
          stateDef.toFormSetting(fs);
        }
      }
      else {
        cont.put("changeType", true);
      }

      boolean isLdap = "Y".equalsIgnoreCase(String.valueOf((Object) cont.get("isLdap")));
      OBSRoot obsRoot = resourceIF.getOBSTree(company.getCompanyKey(), 0,isLdap);

      //loop through to get OBS Tiers
      int obsTier = 0;
      for(Iterator itt=obsRoot.getAllOrganizationNodes().iterator(); itt.hasNext();) {
        TreeNode node=(TreeNode)itt.next();
        if(node.getTreeLevel()>obsTier) {
          obsTier=node.getTreeLevel();
        }
      }
      obsTier++;

      cont.put("process", process);
      cont.put("appliedForDoc", "D".equals(process.getIsAppliedForFlag()) ? "Y" : "N");
      cont.put("obsRoot", obsRoot);
      cont.put("obsTier", obsTier);
      cont.put("stateDef", stateDef);
      cont.put("hasOwnerAssignments", hasOwnerAssignments);

      //add preassigned User Display
      _taskFlowIF.appendAuthToConditionPreassignedUserDisplay(company, authToConditionList);

      cont.put("authToConditionList", authToConditionList);
      cont.put("externalProcessEnabled", fs.getValue("external").equals("true"));
      cont.put("Step1Key", state1Key);
      cont.put("stateTransitionList", stateTransitionList);
      cont.put("stateTransitionCondList", stateTransitionCondList);
      cont.put("stateDefList", stateDefList);
      cont.put("stateDefListForCond", stateDefListForCond);
      cont.put("Due", due);
      cont.put("stateType", stateType);
      cont.put("tranType", tranType);

      //fill the prefilled values;
      TMWMUtil.setFormSetting(cont, fs);

      //display
      TMWMUtil.setDisplay(cont, null, "admin", "p_define_actions");
    }

    /**
     * Method used to update step definition power.
     */
    private void doUpdateSteps(WebContext cont)
      throws ServerException, SkipTemplateException {
      //get Company
      Company company = TMWMUtil.getCompany(cont);

      //get User
      User user = TMWMUtil.getUser(cont);

      //CtuResourceBundle
      CtuResourceBundle rb = user.getResourceBundle();

      // FormSetting object.
      FormSetting fs = new FormSetting(cont.getRequest());

      //check Cancel
      if (isCancel(cont)) {

        rm.forwardRequest(cont, "p_state_transitions");
        return;
      }

      int step1Key = fs.getInt("Step1Key", 0);
      int processKey = fs.getInt("process_key", 0);
      
      //validations

      try {
        validateUpdateSteps(company, rb, fs, processKey, step1Key);

      } catch (ValidationException ve) {
        updateSteps(cont);
        fs.putString("doQuery", "");
        TMWMUtil.setValidationMessages(cont, ve.getMessages());
        TMWMUtil.setFormSetting(cont, fs);
        TMWMUtil.setDisplay(cont, null, "admin", "p_define_actions");
        return;
      }

      com.fenmetia.tm.data.Process process=_taskFlowIF.loadProcess(company.getCompanyKey(), processKey);

      int stateTranKeyForPass = 0;		// State transition used for Pass.
      int stateTranKeyForReject = 0;	// State transition used for Reject.
      if(!process.isExternalProcess()){
        //delete current transitions for update.
        _taskFlowIF.deleteStateTransitions(company.getCompanyKey(), processKey,
          step1Key);

        boolean isAuthSignUp =
          fs.getValue("select_executor").equals("U") ||
            fs.getValue("is_multi_decision_flag", "N").equals("Y");

        // create the State Transitions
        for(int countI = 1; fs.containsKey("next_step" + countI); countI++) {
          int updateKey = fs.getInt("next_step" + countI, -1);
          String action = fs.getValue("action" + countI).trim();
          String directionFlag = fs.getValue("directionFlag"+countI);

          if(isAuthSignUp) {
            if(countI == 1) {
              // next1 -- next step is "forward" linked, the default value is "F".
              if(directionFlag.length() == 0) {
                directionFlag = "F";
              }
            }
            else if(countI == 2){
              // next2 -- next step is "backward" linked, the default value is "B".
              if(directionFlag.length() == 0) {
                directionFlag = "B";
              }
            }
          }

          if(updateKey != -1){
            if(action.length() == 0 ){

              // no action given: use the name of the next step
              State state2 = process.getState(updateKey);
              if(state2 != null && state2.getStateDef() != null){

                action = state2.getStateDef().getStateName();
              }
            }

            // keep the stateTransitionKey for the Pass/Reject update below
            int stateTransitionKey = _taskFlowIF.createStateTransition(company.getCompanyKey(),
              processKey, step1Key, updateKey, action, directionFlag, "");
            //set State Transition Key for Pass/Reject.
            if(directionFlag.equals("F")) {
              // Pass
              stateTranKeyForPass = stateTransitionKey;
            } else if(directionFlag.equals("B")) {
              // Reject
              stateTranKeyForReject = stateTransitionKey;
            }
          }
        }
      }

      if(step1Key != 0){
        // record permission to set permission of doc version.
        if(process.isAppliedForDoc()) {
          fs.put("permission", computePermission(fs));
        }

        // add auth to condition for necessary edit action info.
        _taskFlowIF.updateStateDefAndAuthToCondition(company.getCompanyKey(), processKey, step1Key, fs,
          stateTranKeyForPass, stateTranKeyForReject, process.isAppliedForDoc());
      }

      //confirmation message
      TMWMUtil.setDoneMessage(cont, "msg.done.setting_common_transitions");
      TMWMUtil.setDoneButton(cont, 1, "button.continue", 
        "process_view_states_and_transitions", "processKey", "" + process.getProcessKey());
      TMWMUtil.setDisplay(cont, null, "admin", null);
    }

}
