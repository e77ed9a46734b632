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
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.ExternalService;
import com.fenmetia.tm.data.ExternalServiceParam;
import com.fenmetia.tm.data.ExternalWorkflowProcess;
import com.fenmetia.tm.data.ProcessBase;
import com.fenmetia.tm.data.ProcessCategory;
import com.fenmetia.tm.data.ProjProcess;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.ProjectBase;
import com.fenmetia.tm.data.State;
import com.fenmetia.tm.data.StateDef;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.server.ExternalWorkflowIF;
import com.fenmetia.tm.server.ProjectIF;
import com.fenmetia.tm.server.ProjectPath;
import com.fenmetia.tm.server.TaskFlowIF;
import com.fenmetia.tm.server.TriggerIF;
import com.fenmetia.tm.server.trigger.WebServiceCallFixedParams;
import com.fenmetia.tm.servlet.TMWMUtil;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Controller;
import org.webmacro.servlet.WebContext;

/**
 * Spring controller for process administration and project process involvement. Each handler fills
 * the WebContext and picks the template with TMWMUtil.setDisplay.
 */
@Controller
public class TaskFlowWIF {

  @Autowired
  private VirtualSession session;

  @Autowired @Qualifier("ASP")
  private RequestDispatchManager rm;
  
  @Autowired
  private ProjectIF projectIF = null;
  
  @Autowired
  private TaskFlowIF _taskFlowIF = null;
  
  @Autowired
  private ExternalWorkflowIF _externalWorkflowIF = null;
  
  @Autowired
  private TriggerIF triggerIF = null;

  private void doRenameExternalProcessState(WebContext cont) throws ServerException,SkipTemplateException{
    FormSetting fs = new FormSetting(cont.getRequest());
    TMWMUtil.getUser(cont);
    TMWMUtil.getCompany(cont);
    String renameSize = fs.getValue("StateDefRename");
    String StateKey = fs.getValue("StateKey");
    String stateAttribute = fs.getValue("state_attribute", "");
    // Only "1", "2" or "3" sets one flag to "Y". Any other value, including empty, leaves all
    // three at "N".
    String isFinishedStateFlag = stateAttribute.equals("1") ? "Y" : "N";
    String isRejectedStateFlag = stateAttribute.equals("2") ? "Y" : "N";
    String isConditionalStateFlag = stateAttribute.equals("3") ? "Y" : "N";
    // StateDefRename carries the number of states that defineExternalSteps put on the rename form.
    // A count of 0 skips the loop.
    if(Integer.parseInt(renameSize) != 0){
      List stateKey = CtuUtil.makeTokens(StateKey, ", \n\r" );
      Iterator ustateKey = stateKey.iterator();
      while(ustateKey.hasNext()){
        String statekey = (String) ustateKey.next();
        String rename = fs.getValue("NEW" + statekey);
        String display = fs.getValue("NEWDISPLAY" + statekey, "");
       
        int iStateKey = -1;
        try{
          iStateKey = Integer.parseInt(statekey);
        }catch(NumberFormatException e){
          e.printStackTrace();
        }
        // Non-numeric keys stay -1 and are skipped, as are blank new names, so one bad row does
        // not stop the rest.
        if(iStateKey == -1 || rename.trim().equals("") ) { 
          continue;
        }
        
        _taskFlowIF.updateStateAttributes(iStateKey, rename, display, isFinishedStateFlag, isRejectedStateFlag, isConditionalStateFlag);
      }
    }
  }
  
  /**
   * 外部流程query
   * @param cont
   * @throws ServerException
   */
  private void queryExternalProcess(WebContext cont) throws ServerException {
    FormSetting fs = new FormSetting(cont.getRequest());
    String qProcessCategory = fs.getValue("q_process_category");//外部流程類別
    List<String> categoriesName = _externalWorkflowIF.getExternalWorkflowProcessCategoryNames();//抓取目前已設定的外部流程類別
    cont.put("categories",categoriesName);
    if(qProcessCategory.equals("")){
      cont.put("result",false);
    }
    else{
      List<ExternalWorkflowProcess> externalProcesses = null;
      // "all_category" loads every external process. An empty category shows no result list.
      if (qProcessCategory.equals("all_category"))
        externalProcesses = _externalWorkflowIF.getExternalWorkflowProcessList();//未用search key時，抓取目前所有設定的外部流程
      else
        externalProcesses = _externalWorkflowIF.getExternalWorkflowProcessList(qProcessCategory);//依照使用者指定的改變類別抓取其相關的流程
      cont.put("externalProcesses",externalProcesses);
      cont.put("result",true);
    }
    cont.put("Printable", true);
    TMWMUtil.setFormSetting(cont, fs);
    TMWMUtil.setDisplay(cont, null, null, "process_query_external_process");
  }
  
  private void queryWebservices(WebContext cont) throws ServerException {
    Company company = TMWMUtil.getCompany(cont);
    int companyKey = company.getCompanyKey();
    
    // only enabled services
    List<ExternalService> externalServices = triggerIF.loadExternalServices(companyKey).stream().filter(ExternalService::isEnabled).collect(Collectors.toList());
    
    // load parameters
    Map<Integer, List<ExternalServiceParam>> params = new HashMap<>();
    for (ExternalService s : externalServices)
      params.put(s.getServiceObjKey(), triggerIF.loadExternalServiceParams(companyKey, s.getServiceObjKey()));

    // find out compatible webservices
    List<ExternalService> filtered = externalServices.stream().filter(s -> {
      // Never null here, because the loop above loaded parameters for every enabled service.
      List<ExternalServiceParam> param = params.get(s.getServiceObjKey());
      // A service qualifies only with exactly one more parameter than PARAMETER_NAMES. Slot 0 is
      // never checked, and slot i+1 must match PARAMETER_NAMES[i] by name and
      // REQUIRED_DATATYPES[i] by type, in order. With three fixed names, four parameters are
      // needed and slots 1 to 3 are compared.
      if (param.size() != WebServiceCallFixedParams.PARAMETER_NAMES.length + 1)
        return false;
      for (int i = 0; i < WebServiceCallFixedParams.PARAMETER_NAMES.length; i++) {
        if (param.get(i + 1).getName().equals(WebServiceCallFixedParams.PARAMETER_NAMES[i]) == false)
          return false;
        if (param.get(i + 1).getDataType() != WebServiceCallFixedParams.REQUIRED_DATATYPES[i])
          return false;
      }
      return true;
    }).collect(Collectors.toList());

    cont.put("externalServices", filtered);

    cont.put("Printable", true);
    FormSetting fs = new FormSetting(cont.getRequest());
    TMWMUtil.setFormSetting(cont, fs);
    TMWMUtil.setDisplay(cont, null, null, "process_query_webservices");
  }
  
  /**
   * 刪除流程類別
   * @param cont
   * @throws ServerException
   */
  private void doDeleteProcessCategory(WebContext cont) throws ServerException {
    Company company = TMWMUtil.getCompany(cont);
    
    FormSetting<?> fs = new FormSetting(cont.getRequest());
    // A missing categoryKey gives -1 and is rejected.
    int categoryKey = fs.getInt("categoryKey", -1);
    if (categoryKey == -1) {
      throw new InvalidParameterServerException("invalid categoryKey " + categoryKey);
    }

    try {
      _taskFlowIF.deleteProcessCategory(company, categoryKey);
    } catch (ValidationException ve) {
      TMWMUtil.setValidationMessages(cont, ve.getMessages());
      TMWMUtil.setFormSetting(cont, fs);
      return;
    }

    List<ProcessCategory> categories = _taskFlowIF.loadCompanyProcessCategories(company, false, true);
    cont.put("categories", categories);

    TMWMUtil.setDoneMessage(cont, "msg.done.delete.process_category");
    TMWMUtil.setDoneButton(cont, 1, "button.continue", "process_category", null, null);

    // back to admin home
    TMWMUtil.setDisplay(cont, null, "admin", null);
  }

  /**
   * 啟動/停用流程
   * @param cont
   * @throws ServerException
   */
  private void enableProcess(WebContext cont) throws ServerException {
    FormSetting fs = new FormSetting(cont.getRequest());
    User user = TMWMUtil.getUser(cont);
    CtuResourceBundle rb = user.getResourceBundle();
    Company company = TMWMUtil.getCompany(cont);
    int processKey = fs.getInt("processKey", -1);
    String suspended = fs.getValue("suspendedFlag", "");
    String activated = fs.getValue("activatedFlag", "");    
    boolean canEnableState = false;
    
    com.fenmetia.tm.data.Process process = _taskFlowIF.loadProcess(company.getCompanyKey(), processKey);
    // Activation needs at least one state whose definition is a finished state. When suspending
    // this check is skipped and canEnableState stays false.
    if (!suspended.equals("Y")) {
      List<State> stateList = process.getStates();
      if (stateList != null) {
        for (State childState : stateList) {
          if (childState.getStateDef() != null && childState.getStateDef().isFinishedState()) {
            canEnableState = true;
          }
        }  
      }
    }
    
    // Suspending is refused while any project is returned for this process key. The message lists
    // their names, e.g. "... A,B.".
    if (processKey != -1 && suspended.equals("Y") && activated.equals("N")) {
      List<ProjectBase> failedProjBaseListByProcess = _taskFlowIF.loadProjsByProcessKey(company.getCompanyKey(), processKey);

      if (failedProjBaseListByProcess.size() == 0) {
        try {
          _taskFlowIF.enableProcess(company, process, activated, suspended);
        } catch (ValidationException ve) {
          TMWMUtil.setValidationMessages(cont, ve.getMessages());
          return;
        }
      } else {
        ValidationException ve = new ValidationException();
        StringBuilder validateMessage = new StringBuilder();
        validateMessage.append(rb.getString("wm.label.process_name"));
        validateMessage.append(": ");
        validateMessage.append(process.getProcessName());
        validateMessage.append(" ");
        validateMessage.append(rb.getString("msg.validation.involved_projects"));
        validateMessage.append(" ");
        Iterator<ProjectBase> failedProjBaseListByProcessIt = failedProjBaseListByProcess.iterator();
        while (failedProjBaseListByProcessIt.hasNext()) {
          ProjectBase projBase = failedProjBaseListByProcessIt.next();
          validateMessage.append(projBase.getProjName());
          if (failedProjBaseListByProcessIt.hasNext()) {
            validateMessage.append(",");
          }
        }
        validateMessage.append(".");
        ve.addMessage(validateMessage.toString());
        TMWMUtil.setValidationMessages(cont, ve.getMessages());
      }
    } else {
      // Activating without a finished state only reports a message and does not call
      // enableProcess.
      if (activated.equals("Y") && !canEnableState) {
        ValidationException ve = new ValidationException();
        ve.addMessage(process.getProcessName() + rb.getString("msg.validation.state_attributes_not_finish"));
        TMWMUtil.setValidationMessages(cont, ve.getMessages());
      } else {
        try {
          _taskFlowIF.enableProcess(company, process, activated, suspended);
        } catch (ValidationException ve) {
          TMWMUtil.setValidationMessages(cont, ve.getMessages());
          return;
        }
      }
    }
    
    // canEnableState is only set when not suspending, so this block never runs on the suspend
    // path.
    if (process != null && processKey != -1 && canEnableState) {
      int procCatKey = process.getCategoryKey();
      boolean isActivated = activated.equals("Y");
      // Category 3 processes are mirrored into the company doc center's udaSet 5 process list.
      // Activation appends processKey and deactivation drops it, and the whole list is then saved
      // again.
      if (procCatKey == 3) {
        ProjectBase docHolderProjBase = projectIF.getCompanyDocCenter(company.getCompanyKey());
        Project docHolderProj = projectIF.getProject(company, docHolderProjBase.getProjObjKey());
        List procProcesses = _taskFlowIF.loadProjProcesses(company.getCompanyKey(), docHolderProj.getProjObjKey(), 5);
        ProjProcess aPP = null;
        String sendEmailNotifyFlag = null;
        int defaultProcessKey = 0;
        List<Integer> processesKeyList = new LinkedList<Integer>();
        // The email flag comes from the last entry. With no entries the flag stays null and the
        // default key stays 0.
        for(Iterator it = procProcesses.iterator(); it.hasNext();){
          aPP = (ProjProcess)it.next();
          sendEmailNotifyFlag = aPP.getSendEmailNotifyFlag();
          if (aPP.isDefaultProcess()) {
            defaultProcessKey = aPP.getProcessKey();
          }
        }
        if (isActivated) {
          for(Iterator it = procProcesses.iterator(); it.hasNext();){
            aPP = (ProjProcess)it.next();
            processesKeyList.add(Integer.valueOf(aPP.getProcessKey()));
          }
          processesKeyList.add(processKey);
        } else {
          for(Iterator it = procProcesses.iterator(); it.hasNext();){
            aPP = (ProjProcess)it.next();
            if (aPP.getProcessKey() != processKey) {
              processesKeyList.add(Integer.valueOf(aPP.getProcessKey()));
            }
          }
        }
        _taskFlowIF.createProjProcess(company, user, docHolderProj, 5, sendEmailNotifyFlag, defaultProcessKey, processesKeyList);
      }
    }
    
    processManagement(cont);
  }

  private void checkAuthorityToWorkflow(Company company) throws AccessViolationServerException {
    // Throws when the company lacks the workflow module.
    if (!company.hasWorkflowModule())
      throw new AccessViolationServerException("company  doest have authority to Forum, please buy authority of Forum");
  }
  
  private void defineExternalSteps(WebContext cont) throws ServerException, SkipTemplateException {
    // Cancel goes back to the process management screen without reading the form.
    if(isCancel(cont)) {
      rm.forwardRequest(cont, "process_management");
      return;
    }
    FormSetting fs = new FormSetting(cont.getRequest());
    Company company = TMWMUtil.getCompany(cont);
    TMWMUtil.getUser(cont);
    company.getCompanyKey();
    int processKey = fs.getInt("processKey", -1);
    if (processKey == -1) {
      throw new InvalidParameterServerException("invalid processKey " + processKey);
    }
    
    // Puts process, states and transitions into the context that both transition templates read.
    processTransiTions(cont);
    boolean isRename = fs.getValue("isRename", "false").equalsIgnoreCase("true");
    if(isRename){
      String State1and2Keys = "";
      // When DEL has keys they replace StateKey as the states to rename.
      if(fs.getValue("DEL").equals(""))
        State1and2Keys= fs.getValue("StateKey");
      else
        State1and2Keys= fs.getValue("DEL");
      Iterator<String> state1and2Keys = CtuUtil.makeTokens(State1and2Keys, ", \n\r").iterator();
      List<StateDef> State = new LinkedList<StateDef>();
      try{
        // An empty key list shows "wm.label.no_steps" and returns without choosing a template.
        if (state1and2Keys.hasNext()==false){
          throw new ValidationException("wm.label.no_steps");
        }
      }catch(ValidationException ve){
        TMWMUtil.setValidationMessages(cont, ve.getMessages());
        TMWMUtil.setFormSetting(cont, fs);
        processTransiTions(cont);
        return;
      }
      
      while(state1and2Keys.hasNext())
      {
        String State1Key= state1and2Keys.next();
        // Tokens here must be numeric; a non-numeric one throws NumberFormatException out of this
        // method.
        int state1Key = Integer.parseInt(State1Key);
        StateDef statedef=_taskFlowIF.loadStateDef(company.getCompanyKey(), processKey,state1Key);
        State.add(statedef);
      }
      int size = State.size();
      // Read back as StateDefRename by doRenameExternalProcessState.
      cont.put("StateDefRename", size);
      cont.put("States", State);
	    TMWMUtil.setDisplay(cont, null, "admin", "process_rename_external_transition");
    }
    else {
      TMWMUtil.setDisplay(cont, null, "admin", "process_external_transition");
    }
  }

  private void processTransiTions(WebContext cont) throws ServerException {
    FormSetting fs = new FormSetting(cont.getRequest());
    Company company = TMWMUtil.getCompany(cont);
    TMWMUtil.getUser(cont);
    int companyKey = company.getCompanyKey();
    int processKey = fs.getInt("processKey", -1);
    if (processKey == -1) {
      throw new InvalidParameterServerException("invalid processKey " + processKey);
    }
    com.fenmetia.tm.data.Process process = _taskFlowIF.loadProcess(companyKey, processKey);
    List<State> states = process.getStates();
    List<StateDef> StateTransitions = _taskFlowIF.getNextSteps(companyKey, processKey, 0);
    cont.put("process", process);
    cont.put("StateTransitions", StateTransitions);
    cont.put("states",states);
  }
  
  private void processInvolving(WebContext cont) throws ServerException, SkipTemplateException {
    Company company = TMWMUtil.getCompany(cont);
    FormSetting<?> fs = new FormSetting(cont.getRequest());
    Project project = this.projectIF.computeProjectPath(cont, session, fs, false).getProject();    
    int companyKey = company.getCompanyKey();
    int udaSet = fs.getInt("uda_set", 0);
    String sendEmailNotifyFlag = "Y";
    
    List<Integer> processkeyFromQueryResultList = new LinkedList<Integer>();
    List<String> tokens = CtuUtil.makeTokens(fs.getValue("processkey_from_query_process"), ",");
    for (String token : tokens) {
      // Tokens that fail to parse stay 0 and are dropped along with literal zeros.
      int iToken = 0;
      try{
        iToken = Integer.parseInt(token);
      }catch(NumberFormatException e){
        // ignore;
      }
      if (iToken == 0)
        continue;
      processkeyFromQueryResultList.add(iToken);
    }
    
    List<ProjProcess> projProcesses = project.getProjProcesses(udaSet);
    List<Integer> projProcessesKey = new LinkedList<Integer>();
    for (ProjProcess p : projProcesses) {
      projProcessesKey.add(p.getProcessKey());
      // The last involved process's email flag wins. With no involved processes it stays "Y".
      sendEmailNotifyFlag = p.getSendEmailNotifyFlag();
    }
    
    List<ProcessBase> processes = new LinkedList<ProcessBase>(_taskFlowIF.loadProcessListByProcessKeys(companyKey, projProcessesKey));
    
    // With udaSet -1 every category 2 process not yet involved is offered, plus all category 8
    // processes.
    if (udaSet == -1) {
      List<ProcessBase> projectProcesses = _taskFlowIF.loadProcessBasesByCategory(companyKey, 2);
      for (ProcessBase p : projectProcesses) {
        if (!projProcessesKey.contains(p.getProcessKey())) {
          processes.add(p);
        }
      }
     
      // for self defined webservice process category
      List<ProcessBase> webserviceProcesses = _taskFlowIF.loadProcessBasesByCategory(companyKey, 8);
      processes.addAll(webserviceProcesses);
    } else {
      // Keys from the query result are counted as involved, so the form shows them checked.
      projProcessesKey.addAll(processkeyFromQueryResultList);
      processes.addAll(_taskFlowIF.loadProcessListByProcessKeys(companyKey, processkeyFromQueryResultList));
    }
    
    if (udaSet == 5) {
      // udaSet 5 lists only category 6 processes.
      processes = processes.stream().filter(p -> p.getCategoryKey() == 6).collect(Collectors.toList());
    }
      
    cont.put("projProcessesKey", projProcessesKey);
    cont.put("processes", processes);
    
    List<ProcessCategory> categories = _taskFlowIF.loadCompanyProcessCategories(company, false, false);
    Map<Integer, ProcessCategory> categoriesMap = new HashMap<Integer, ProcessCategory>();
    categories.forEach(pc -> { categoriesMap.put(pc.getCategoryKey(), pc); });
    
    Map<Integer, ProcessCategory> mappedCategories = new HashMap<Integer, ProcessCategory>();
    // Keyed by process key. A process whose category is not among the loaded categories maps to
    // null.
    processes.forEach(p -> { mappedCategories.put(p.getProcessKey(), categoriesMap.get(p.getCategoryKey())); });
    
    boolean involvedNoneProcess = false;
    boolean defaultNoneProcess = false;
    for(ProjProcess p : projProcesses) {
      // -999 marks the "none" entry, which may also be the default.
      if(p.getProcessKey() == -999) {
        involvedNoneProcess = true;
        defaultNoneProcess = p.isDefaultProcess();
      }
    }
    // Only fills fields missing from the request, so values resubmitted by the form win over
    // stored ones.
    if(!fs.containsKey("involvedNoneProcess")) {
      fs.put("involvedNoneProcess", Boolean.toString(involvedNoneProcess));
    }
    if(defaultNoneProcess){
      fs.put("isDefault", Integer.toString(-999));
    }
    if(!fs.containsKey("send_email_notify_flag"))
      fs.put("send_email_notify_flag", sendEmailNotifyFlag);
    cont.put("mappedCategories", mappedCategories);
    cont.put("defultProcessKey", _taskFlowIF.loadDefaultProcessKey(companyKey, project.getProjObjKey(), udaSet));
    cont.put("uda_set", udaSet);
    TMWMUtil.setFormSetting(cont, fs);
    TMWMUtil.setDisplay(cont, null, "p_work_flow", "p_process_involving");
  }
  
  private void doDocBaseProcessInvolving(WebContext cont) throws ServerException, SkipTemplateException {
    Company company = TMWMUtil.getCompany(cont);
    User user = TMWMUtil.getUser(cont);
    ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, false, true);
    
    FormSetting fs = new FormSetting(cont.getRequest());
    // Saves the doc center process list under udaSet 5. A missing flag defaults to "Y" and a
    // missing default key to 0.
    _taskFlowIF.saveDocProjProcess(company, user, pp, 5, fs.getValue("send_email_notify_flag", "Y"),
                                   fs.getInt("default_process_key", 0));
    
    cont.put("message", user.getResourceBundle().getString("msg.success.doc_center_saved"));
    rm.forwardRequest(cont, "doc_base_setting");
    
  }
  
  private void doProcessInvolving(WebContext cont) throws ServerException, SkipTemplateException {
    Company company = TMWMUtil.getCompany(cont);
    User user = TMWMUtil.getUser(cont);
    FormSetting fs = new FormSetting(cont.getRequest());
    ProjectPath pp = this.projectIF.computeProjectPath(cont, session, fs, false);
    int projObjKey = pp.getProjObjKey();
    int udaSet = fs.getInt("uda_set", 0);
    String isInvolved = fs.getValue("isInvolved");
    String isDefault = fs.getValue("isDefault");
    String sendEmailNotifyFlag = fs.getValue("send_email_notify_flag");
    int defaultProcessKey = 0;
    try{
      // A missing or non-numeric isDefault leaves the default key at 0.
      defaultProcessKey = Integer.parseInt(isDefault);
    }catch(Exception e){
      //ignore;
    }
    List isInvolvedList = new LinkedList();
    // With udaSet -1 the only involved key is the default one.
    if (udaSet == -1) {
      isInvolvedList.add(String.valueOf(defaultProcessKey));
    } else {
      isInvolvedList = CtuUtil.makeTokens(isInvolved,",");
    }
      
    // If the default is not among the involved keys, the first involved key becomes the default.
    // E.g. isInvolved "12,15" with isDefault "20" gives 12.
    if(!isInvolvedList.contains(isDefault) && isInvolvedList.size() > 0) 
      defaultProcessKey = Integer.parseInt((String)isInvolvedList.get(0));
    List<Integer> processesKeyList = new LinkedList<Integer>();
    // Non-numeric tokens are skipped rather than saved.
    for(Object il : isInvolvedList){
      int processKey = 0;
      try{
        processKey = Integer.parseInt((String)il);
      }catch(Exception e){
        // ignore
        continue;
      }
      processesKeyList.add(processKey);
    }
    
    _taskFlowIF.createProjProcess(company, user, pp.getProject(), udaSet, sendEmailNotifyFlag, defaultProcessKey, processesKeyList);
    // Both caches are cleared after saving so the next read sees the new process assignment.
    this.projectIF.removeCachedProjAttribute(projObjKey);
    this.projectIF.removeCachedProject(company.getCompanyKey(), projObjKey);
    TMWMUtil.setDoneMessage(cont, "msg.don.process_involving");
    TMWMUtil.setDoneButton(cont, 1, "button.continue", "p_work_flow", null, null);

    // back to work flow screen
    TMWMUtil.setDisplay(cont, null, "p_work_flow", null);
  }

}
