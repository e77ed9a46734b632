package com.fenmetia.tm.servlet.asp;
import com.fenmetia.framework.common.InvalidParameterServerException;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.servlet.RequestDispatchManager;
import com.fenmetia.framework.servlet.SkipTemplateException;
import com.fenmetia.framework.servlet.VirtualSession;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.IssueProcess;
import com.fenmetia.tm.data.MarsModule;
import com.fenmetia.tm.data.MarsUda;
import com.fenmetia.tm.data.MarsUdaDef;
import com.fenmetia.tm.data.ProcessBase;
import com.fenmetia.tm.data.ProcessCategory;
import com.fenmetia.tm.data.ProjProcess;
import com.fenmetia.tm.data.ProjSda;
import com.fenmetia.tm.data.ProjUda;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.SdaDef;
import com.fenmetia.tm.data.State;
import com.fenmetia.tm.data.StateCondDef;
import com.fenmetia.tm.data.StateDef;
import com.fenmetia.tm.data.UdaDef;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.server.MarsIF;
import com.fenmetia.tm.server.ProjectIF;
import com.fenmetia.tm.server.ProjectPath;
import com.fenmetia.tm.server.TaskFlowIF;
import com.fenmetia.tm.server.UdaIF;
import com.fenmetia.tm.servlet.TMWMUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Controller;
import org.webmacro.servlet.WebContext;

@Controller
public class TaskFlowWIF {
	private Logger LOG = LoggerFactory.getLogger(this.getClass());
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
	private MarsIF marsIF;
	@Autowired
	private UdaIF udaIF;

	private void projQueryProcesses(WebContext cont) throws ServerException {
		Company company = TMWMUtil.getCompany(cont);
		FormSetting<?> fs = new FormSetting(cont.getRequest());
		// get project path
		ProjectPath pp = projectIF.computeProjectPath(cont, session, fs, false);
		int udaSet = fs.getInt("uda_set", 0);
		int issueTypeKey = fs.getInt("issue_type_key", 0);
		int queryProcessCategory = fs.getInt("query_process_category", 0);
		String queryProcessName = fs.getValue("query_process_name", "");
		boolean doQuery = fs.getValue("doQuery").equalsIgnoreCase("true");
		boolean filterForDoc = false;
		boolean withoutForDocOfIssueCate = false;
		int queryUdaSet = udaSet;
		// Set 5 is queried as set 103 and kept only for processes applied for doc. Sets 0, 2, 3,
		// 4, 6 and 7 are also queried as 103 but drop the for-doc processes. Any other set is
		// queried as given.
		if (udaSet == 5) {
			queryUdaSet = 103;
			filterForDoc = true;
		} else if (udaSet == 0 || udaSet == 2 || udaSet == 3 || udaSet == 4 || udaSet == 6 || udaSet == 7) {
			queryUdaSet = 103;
			withoutForDocOfIssueCate = true;
		}

		// The "processes" entry is only put in the context when doQuery is true.
		if (doQuery) {
			List<ProcessBase> processes = _taskFlowIF.queryProcesses(company, queryUdaSet, queryProcessCategory,
					queryProcessName);
			if (filterForDoc) {
				processes = processes.stream().filter(ProcessBase::isAppliedForDoc).collect(Collectors.toList());
			}
			// withoutForDocOfIssueCate is only ever set together with queryUdaSet 103.
			if (withoutForDocOfIssueCate & queryUdaSet == 103) {
				processes = processes.stream().filter(processBase -> !processBase.isAppliedForDoc())
						.collect(Collectors.toList());
			}
			if (pp != null) {
				Project project = pp.getProject();
				// Used processes are matched against the project's processes for the request's own
				// udaSet, not the remapped queryUdaSet.
				processes = removeUsedProcessByProjObj(processes, project, udaSet);
				if (fs.containsKey("forProject") && issueTypeKey > 0) {
					int projObjKey = pp.getProjObjKey();
					processes = removeUsedIssueProcessByProjObjKey(processes, projObjKey, issueTypeKey);
					// Set 103 is never remapped above, so a direct 103 request reaches this
					// for-doc filter as well.
					if (udaSet == 103) {
						processes = processes.stream().filter(p -> !p.isAppliedForDoc()).collect(Collectors.toList());
					}
				}
			}
			if (fs.containsKey("forIssueTypeSetting") && issueTypeKey > 0) {
				// Project object key 0 removes processes already bound to the issue type outside
				// any project.
				processes = removeUsedIssueProcessByProjObjKey(processes, 0, issueTypeKey);
			}
			cont.put("processes", processes);
		}

		// Categories come from the remapped set and are loaded even when no query runs, so the
		// form can still be filled in.
		List<ProcessCategory> categories = _taskFlowIF.loadCompanyProcessCategories(company, false, queryUdaSet);
		cont.put("categories", categories);
		cont.put("Printable", true);
		cont.put("uda_set", udaSet);
		cont.put("isMars", fs.getValue("isMars", "N"));
		cont.put("firstAdd", fs.getValue("firstAdd", "N"));
		cont.put("isAction", fs.getValue("isAction", "N"));
		cont.put("forProject", fs.containsKey("forProject"));
		cont.put("forIssueTypeSetting", fs.containsKey("forIssueTypeSetting"));
		cont.put("issue_type_key", issueTypeKey);
		cont.put("isProjIssueProcessSetting", issueTypeKey > 0);
		TMWMUtil.setFormSetting(cont, fs);
		TMWMUtil.setDisplay(cont, null, "p_work_flow", "p_query_process");
	}

	/**
	 * Returns the processes whose key is not already among the project's processes for udaSet, in
	 * input order. Duplicates in the input are kept.
	 */
	private List<ProcessBase> removeUsedProcessByProjObj(List<ProcessBase> processes, Project project, int udaSet) {
		List<ProjProcess> projProcesses = project.getProjProcesses(udaSet);
		List<ProcessBase> result = new ArrayList<ProcessBase>();
		for (ProcessBase processBase : processes) {
			boolean canAdd = true;
			for (ProjProcess projProcess : projProcesses) {
				if (projProcess.getProcessKey() == processBase.getProcessKey()) {
					canAdd = false;
				}
			}
			if (canAdd) {
				result.add(processBase);
			}
		}
		return result;
	}

	/**
	 * Returns the processes whose key is not among the issue processes for this project object and
	 * issue type, in input order.
	 */
	private List<ProcessBase> removeUsedIssueProcessByProjObjKey(List<ProcessBase> processes, int projObjKey,
			int issueTypeKey) throws ServerException {
		List<IssueProcess> issueProcessList = marsIF.getIssueProcesses(projObjKey, issueTypeKey);
		List<ProcessBase> result = new ArrayList<ProcessBase>();
		for (ProcessBase processBase : processes) {
			boolean canAdd = true;
			for (IssueProcess issueProcess : issueProcessList) {
				if (issueProcess.getProcessKey() == processBase.getProcessKey()) {
					canAdd = false;
				}
			}
			if (canAdd) {
				result.add(processBase);
			}
		}
		return result;
	}

	private void projViewProcess(WebContext cont) throws ServerException, SkipTemplateException {
		Company company = TMWMUtil.getCompany(cont);
		FormSetting fs = new FormSetting(cont.getRequest());

		int companyKey = company.getCompanyKey();
		int projObjKey = fs.getInt("projObjKey", 0);
		int processKey = fs.getInt("processKey", 0);
		int issueTypeKey = fs.getInt("issueTypeKey", 0);
		String processType = fs.getValue("processType", "C");
		boolean processReadOnly = fs.getBool("processReadOnly");
		// Process key 0 is rejected before any process is loaded.
		if (processKey == 0)
			throw new InvalidParameterServerException("invalid processkey " + processKey);
		com.fenmetia.tm.data.Process process = _taskFlowIF.loadProcess(companyKey, processKey);
		int processCategoryKey = 0;
		if (process != null) {
			processCategoryKey = process.getCategoryKey();
		}
		String forwardPage = "p_view_process";
		// This puts the condition-setting data into the same context before the view-specific
		// entries below are added.
		projSetProcessCond(cont);

		// A processType other than C or X keeps p_view_process but loads no states or external
		// steps.
		if (processType.equalsIgnoreCase("C")) {
			viewProcessStatesAndTransitions(cont);
			forwardPage = "p_view_process";
		} else if (processType.equalsIgnoreCase("X")) {
			defineExternalSteps(cont);
			forwardPage = "p_view_external_process";
		}
		boolean isProcessWCondState = _taskFlowIF.isProcessWithConditionalState(companyKey, processKey);
		cont.put("processReadOnly", processReadOnly);
		cont.put("projObjKey", projObjKey);
		cont.put("issueTypeKey", issueTypeKey);
		cont.put("Printable", true);
		cont.put("isProcessWCondState", (isProcessWCondState) ? "Y" : "N");
		TMWMUtil.setFormSetting(cont, fs);
		TMWMUtil.setDisplay(cont, null, "p_work_flow", forwardPage);
	}

	private void projSetProcessCond(WebContext cont) throws ServerException, SkipTemplateException {
		Company company = TMWMUtil.getCompany(cont);
		FormSetting fs = new FormSetting(cont.getRequest());
		Project project = null;

		int companyKey = company.getCompanyKey();
		int projObjKey = fs.getInt("projObjKey", 0);
		int issueTypeKey = fs.getInt("issueTypeKey", 0);
		int processKey = fs.getInt("processKey", 0);
		String processType = fs.getValue("processType", "C");
		int udaSet = fs.getInt("uda_set", 0);
		if (projObjKey != 0) {
			project = projectIF.getProject(company, projObjKey);
			project.getProjBase();
		}
		com.fenmetia.tm.data.Process process = _taskFlowIF.loadProcess(companyKey, processKey);
		int processCategoryKey = 0;
		if (process != null) {
			processCategoryKey = process.getCategoryKey();
		}
		MarsModule marsModule = null;
		MarsUda marsUda = null;
		List<MarsUdaDef> udas = new ArrayList<MarsUdaDef>();
		List<MarsUdaDef> valueUdas = new ArrayList<MarsUdaDef>();
		List<MarsUdaDef> dateUdas = new ArrayList<MarsUdaDef>();
		List<MarsUdaDef> optionUdas = new ArrayList<MarsUdaDef>();
		List<SdaDef> docValueSdas = new ArrayList<SdaDef>();
		List<SdaDef> docDateSdas = new ArrayList<SdaDef>();
		List<SdaDef> docOptionSdas = new ArrayList<SdaDef>();
		List<UdaDef> docValueUdas = new ArrayList<UdaDef>();
		List<UdaDef> docDateUdas = new ArrayList<UdaDef>();
		List<UdaDef> docOptionUdas = new ArrayList<UdaDef>();
		ProjUda projUda = null;
		ProjSda projSda = null;
		try {
			// Category 6 (mars) needs an issue type to load its UDAs, and category 1 (doc) needs a
			// project. Otherwise every list stays empty and every UDA/SDA holder stays null.
			if (processCategoryKey == 6 && issueTypeKey != 0) {
				marsModule = marsIF.getMarsModule(company);
				marsUda = marsModule.getMarsUda();
				udas = marsUda.getAllUdaOrder(issueTypeKey);
				valueUdas = marsUda.getValueUdaOrder(issueTypeKey);
				dateUdas = marsUda.getDateUdaOrder(issueTypeKey);
				optionUdas = marsUda.getOptionUdaOrder(issueTypeKey);
			} else if (processCategoryKey == 1 && project != null) {
				projUda = project.getProjUda();
				projSda = project.getProjSda();
				docValueSdas = udaIF.getSdaDefsBySdaSetNSdaType(company, 0, 3, 1811); // docUdaV
				docDateSdas = udaIF.getSdaDefsBySdaSetNSdaType(company, 0, 3, 3); // docUdaD
				docOptionSdas = udaIF.getSdaDefsBySdaSetNSdaType(company, 0, 3, 5); // docUdaO
				docValueUdas = udaIF.getUdaDefsByUdaSetNUdaType(company, projObjKey, 5, 1811); // docUdaV
				docDateUdas = udaIF.getUdaDefsByUdaSetNUdaType(company, projObjKey, 5, 3); // docUdaD
				docOptionUdas = udaIF.getUdaDefsByUdaSetNUdaType(company, projObjKey, 5, 5); // docUdaO
			}
		} catch (ServerException e) {
			// Any lookup failure is replaced by this generic message, and the original cause is
			// not kept.
			throw new ServerException("get mars module exception");
		}

		List<StateDef> stateDefList = new ArrayList<StateDef>();
		StateDef childStateDef;
		Map<Integer, List> transitionCond = new HashMap<Integer, List>();
		for (State childState : process.getStates()) {
			childStateDef = childState.getStateDef();
			// States without a StateDef are left out of both the state list and the conditions.
			if (childStateDef == null)
				continue;
			stateDefList.add(childStateDef);
			// Only states flagged "Y" as conditional get transition conditions, keyed by state
			// key.
			if (childStateDef.getIsConditionalStateFlag().equals("Y")) {
				transitionCond.put(childStateDef.getStateKey(), childState.getStateTransCond());
			}
		}
		Map<Integer, StateCondDef> stateKeyTostateCondDefMap = new HashMap<Integer, StateCondDef>();
		try {
			List<StateCondDef> stateCondDefList = new ArrayList<StateCondDef>();
			// Mars settings are keyed by issue type and doc settings by project object key, passed
			// in the same argument position.
			if (processCategoryKey == 6 && issueTypeKey != 0) {
				stateCondDefList = _taskFlowIF.loadAllProjProcessStateTranCondSetting(company.getCompanyKey(),
						issueTypeKey, processKey);
			} else if (processCategoryKey == 1) {
				stateCondDefList = _taskFlowIF.loadAllProjProcessStateTranCondSetting(company.getCompanyKey(),
						projObjKey, processKey);
			}
			if (stateCondDefList != null) {
				for (StateCondDef stateCondDef : stateCondDefList) {
					// If one state key has several settings, the last one in the list wins.
					stateKeyTostateCondDefMap.put(stateCondDef.getStateKey(), stateCondDef);
				}
			}
		} catch (Exception e) {
			LOG.warn("get mars process conditional setting failed : " + e);
		}

		if (processKey == 0)
			throw new InvalidParameterServerException("invalid processkey " + processKey);
		cont.put("projObjKey", projObjKey);
		cont.put("processKey", processKey);
		cont.put("processType", processType);
		cont.put("processCategoryKey", processCategoryKey);
		cont.put("issueTypeKey", issueTypeKey);
		cont.put("states", stateDefList);
		cont.put("transitionCond", transitionCond);
		cont.put("marsUda", marsUda);
		cont.put("stateKeyTostateCondDefMap", stateKeyTostateCondDefMap);
		cont.put("udas", udas);
		cont.put("valueUdas", valueUdas);
		cont.put("dateUdas", dateUdas);
		cont.put("optionUdas", optionUdas);
		cont.put("Printable", true);
		cont.put("uda_set", udaSet);
		cont.put("projSda", projSda);
		cont.put("docValueSdas", docValueSdas);
		cont.put("docDateSdas", docDateSdas);
		cont.put("docOptionSdas", docOptionSdas);
		cont.put("projUda", projUda);
		cont.put("docValueUdas", docValueUdas);
		cont.put("docDateUdas", docDateUdas);
		cont.put("docOptionUdas", docOptionUdas);
		TMWMUtil.setFormSetting(cont, fs);
		TMWMUtil.setDisplay(cont, null, "p_work_flow", "p_set_process_cond");
	}

	private void projDoSetProcessCond(WebContext cont) throws ServerException, SkipTemplateException {
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		user.getResourceBundle();
		FormSetting fs = new FormSetting(cont.getRequest());

		int companyKey = company.getCompanyKey();
		fs.getInt("next_step_default", 0);
		int processKey = fs.getInt("processKey", 0);
		int projObjKey = fs.getInt("projObjKey", 0);
		int countCond = fs.getInt("countCond", 0);
		// A missing issueTypeKey defaults to -1 here instead of 0 and is passed on in the
		// redirect.
		int issueTypeKey = fs.getInt("issueTypeKey", -1);
		com.fenmetia.tm.data.Process process = _taskFlowIF.loadProcess(companyKey, processKey);
		// This fills the context with the view data before the conditions below are saved.
		projViewProcess(cont);
		int processCategoryKey = 0;
		if (process != null) {
			processCategoryKey = process.getCategoryKey();
		}
		// Form rows are numbered from 1 to countCond. A countCond of 0 saves nothing, and rows
		// without state_key are skipped.
		for (int countI = 1; countI <= countCond; countI++) {
			int stateKey = fs.getInt("state_key" + countI, -1);
			if (processCategoryKey == 6) { // mars
				if (stateKey != -1) {
					int arg1Key = fs.getInt("arg1_" + countI, -1);
					int arg2Key = fs.getInt("arg2_" + countI, -1);
					String type = _taskFlowIF.loadStateTransitionCondType(companyKey, processKey, stateKey);
					// Type O saves once arg1 is chosen. Type V saves once arg1 is chosen, and also
					// needs arg2 when the state takes several arguments. Type D needs both. Any
					// other type saves nothing. Deleting first replaces the state's existing
					// condition.
					if (type.equals("O")) {
						if (arg1Key != -1) {
							_taskFlowIF.deleteStateCondDef(companyKey, stateKey);
							_taskFlowIF.createStateCondDef(companyKey, issueTypeKey, processKey, stateKey, arg1Key,
									arg2Key);
						}
					} else if (type.equals("V")) {
						boolean applyMultiArg = _taskFlowIF.isStateTransitionApplyMultiArg(companyKey, processKey,
								stateKey);
						if (applyMultiArg) {
							if (arg1Key != -1 && arg2Key != -1) {
								_taskFlowIF.deleteStateCondDef(companyKey, stateKey);
								_taskFlowIF.createStateCondDef(companyKey, issueTypeKey, processKey, stateKey, arg1Key,
										arg2Key);
							}
						} else {
							if (arg1Key != -1) {
								_taskFlowIF.deleteStateCondDef(companyKey, stateKey);
								_taskFlowIF.createStateCondDef(companyKey, issueTypeKey, processKey, stateKey, arg1Key,
										arg2Key);
							}
						}
					} else if (type.equals("D")) {
						if (arg1Key != -1 && arg2Key != -1) {
							_taskFlowIF.deleteStateCondDef(companyKey, stateKey);
							_taskFlowIF.createStateCondDef(companyKey, issueTypeKey, processKey, stateKey, arg1Key,
									arg2Key);
						}
					}
				}
			} else if (processCategoryKey == 1 && stateKey != -1) { // doc
				String arg1 = fs.getValue("arg1_" + countI, "_");
				String arg2 = fs.getValue("arg2_" + countI, "_");
				// Doc arguments arrive as "sda_12" or "uda_12": the prefix picks category 2 (sda)
				// or 3 (uda) and the part after the first underscore is the key, so "uda_12_3"
				// yields key 12. The default "_" gives category -1 and key -1. A limit of -1 keeps
				// trailing empty parts, so "sda_" still has two parts and its key stays -1. A
				// non-numeric key makes parseInt throw NumberFormatException.
				String[] splitArg1 = arg1.split("_", -1);
				String[] splitArg2 = arg2.split("_", -1);
				String arg1SdaOrUda = splitArg1[0];
				int arg1Category = -1;
				if (arg1SdaOrUda.equals("sda")) {
					arg1Category = 2;
				} else if (arg1SdaOrUda.equals("uda")) {
					arg1Category = 3;
				}
				int arg1Key = -1;
				if (splitArg1.length >= 2) {
					arg1Key = splitArg1[1].isEmpty() ? -1 : Integer.parseInt(splitArg1[1]);
				}

				String arg2SdaOrUda = splitArg2[0];
				int arg2Category = -1;
				if (arg2SdaOrUda.equals("sda")) {
					arg2Category = 2;
				} else if (arg2SdaOrUda.equals("uda")) {
					arg2Category = 3;
				}
				int arg2Key = -1;
				if (splitArg2.length >= 2) {
					arg2Key = splitArg2[1].isEmpty() ? -1 : Integer.parseInt(splitArg2[1]);
				}
				// Sets 3 and 5 are the SDA and UDA sets that projSetProcessCond loads the doc
				// argument choices from.
				int sdaSet = 3;
				int udaSet = 5;
				String type = _taskFlowIF.loadStateTransitionCondType(companyKey, processKey, stateKey);
				if (type.equals("O")) {
					if (arg1Key != -1) {
						_taskFlowIF.deleteStateCondDef(companyKey, stateKey);
						_taskFlowIF.createStateCondDef(companyKey, projObjKey, processKey, stateKey, arg1Key, arg2Key,
								arg1Category, arg2Category, sdaSet, udaSet);
					}
				} else if (type.equals("V")) {
					boolean applyMultiArg = _taskFlowIF.isStateTransitionApplyMultiArg(companyKey, processKey, stateKey);
					if (applyMultiArg) {
						if (arg1Key != -1 && arg2Key != -1) {
							_taskFlowIF.deleteStateCondDef(companyKey, stateKey);
							_taskFlowIF.createStateCondDef(companyKey, projObjKey, processKey, stateKey, arg1Key,
									arg2Key, arg1Category, arg2Category, sdaSet, udaSet);
						}
					} else {
						if (arg1Key != -1) {
							_taskFlowIF.deleteStateCondDef(companyKey, stateKey);
							_taskFlowIF.createStateCondDef(companyKey, projObjKey, processKey, stateKey, arg1Key,
									arg2Key, arg1Category, arg2Category, sdaSet, udaSet);
						}
					}
				} else if (type.equals("D")) {
					if (arg1Key != -1 && arg2Key != -1) {
						_taskFlowIF.deleteStateCondDef(companyKey, stateKey);
						_taskFlowIF.createStateCondDef(companyKey, projObjKey, processKey, stateKey, arg1Key, arg2Key,
								arg1Category, arg2Category, sdaSet, udaSet);
					}
				}
			}
		}
		cont.put("process", process);
		cont.put("Printable", true);
		TMWMUtil.setFormSetting(cont, fs);
		// Returns to the process view with the same process, issue type and project object keys.
		rm.redirectRequest(cont, "p_view_process?processKey=" + processKey + "&issueTypeKey=" + issueTypeKey
				+ "&projObjKey=" + projObjKey);
	}

}
