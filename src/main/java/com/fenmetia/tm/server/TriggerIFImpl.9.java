package com.fenmetia.tm.server;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.spring.transRetry.TransRetryAspect;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Condition;
import com.fenmetia.tm.data.ExternalService;
import com.fenmetia.tm.data.ExternalServiceParam;
import com.fenmetia.tm.data.IssueStateDef;
import com.fenmetia.tm.data.IssueType;
import com.fenmetia.tm.data.ProjProcess;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.ProjectBase;
import com.fenmetia.tm.data.Rule;
import com.fenmetia.tm.data.RuleParameter;
import com.fenmetia.tm.data.TaskNotificationRecord;
import com.fenmetia.tm.data.Trigger;
import com.fenmetia.tm.data.TriggerLog;
import com.fenmetia.tm.data.UdaDef;
import com.fenmetia.tm.data.WorkSheet;
import com.fenmetia.tm.data.WorkSheetIssueType;
import com.fenmetia.tm.data.WsdlDescription;
import com.fenmetia.tm.data.dao.TriggerDaoIF;
import com.google.common.collect.Lists;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;
import org.apache.woden.schema.Schema;
import org.apache.woden.wsdl20.xml.DescriptionElement;
import org.apache.woden.wsdl20.xml.TypesElement;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;
import org.slf4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.lang.Nullable;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class TriggerIFImpl implements TriggerIF {
    
	private static final Logger log;
	
	@Autowired private TriggerDaoIF TriggerDao;
	@Autowired private ProjectIF projectIF;
	@Autowired private TaskFlowIF taskFlowIF;
	@Autowired private MarsIF marsIF;

	private static JoinPoint.StaticPart ajc$tjp_31;
	private static JoinPoint.StaticPart ajc$tjp_32;
	private static JoinPoint.StaticPart ajc$tjp_33;
	private static JoinPoint.StaticPart ajc$tjp_34;
	private static JoinPoint.StaticPart ajc$tjp_35;
	private static JoinPoint.StaticPart ajc$tjp_36;
	private static JoinPoint.StaticPart ajc$tjp_37;
    
	@Override
	public List<String> loadNamespaceFromScheme(WsdlDescription wsdlDescription) {
		List<String> result = new ArrayList<String>();
		DescriptionElement descElem = wsdlDescription.getDescription().toElement();
		TypesElement typesElem = descElem.getTypesElement();
		Schema[] schemas = typesElem.getSchemas();
		// One namespace per schema, in schema order. The result is empty when the types element
		// holds no schemas.
		for (Schema s : schemas) {
			result.add(s.getNamespace().toString());
		}
		return result;
	}

	@Override
	public ExternalService getExternalService(int companyKey, int serviceObjKey) throws ServerException {
		return TriggerDao.loadExternalService(companyKey, serviceObjKey);
	}

	@Override
	public List<ExternalService> loadExternalServices(int companyKey){
		return TriggerDao.loadExternalServices(companyKey);
	}

	@Override
	public Map<Integer, ExternalService> loadExternalServicesMap(int companyKey) throws ServerException {
		Map<Integer, ExternalService> result = new HashMap<Integer, ExternalService>();
		List<ExternalService> services = loadExternalServices(companyKey);
		for (ExternalService s : services) {
			// If two services share a serviceObjKey, the later one in the list replaces the
			// earlier.
			result.put(s.getServiceObjKey(), s);
		}
		return result;
	}

	@Override
	public Trigger getTriggerFromExternalService(int companyKey, int serviceObjKey) throws ServerException {
		ExternalService service = getExternalService(companyKey, serviceObjKey);
		List<ExternalServiceParam> params = loadExternalServiceParams(companyKey, serviceObjKey);
		// makeExternalServiceToTrigger iterates s.getParams(), so the parameters have to be
		// attached before the conversion.
		service.setParams(params);
		return makeExternalServiceToTrigger(service);
	}
	private Trigger makeExternalServiceToTrigger(ExternalService s) {
		Trigger result = new Trigger(null, null, null);
		Rule rule = null;
		RuleParameter param = null;
		List<RuleParameter> params = new ArrayList<RuleParameter>();

		String ruleName = s.getServiceName();
		String remoteProtocol = s.getRemoteProtocol();
		String remoteHost = s.getRemoteHost();
		String remoteTcpPort = s.getRemoteTcpPort();
		String remoteUrlPath = s.getRemoteUrlPath();
		String opNamespaceUri = s.getOpNamespaceUri();
		String opName = s.getOpName();

		String isLocal = s.getIsLocal();
		String isAsync = s.getIsAsync();

		// The rule gets zero keys and fixed flags; only the name, remote location, operation and
		// the local and async flags come from the service.
		rule = new Rule(0, 0, ruleName, "N", "N", "N", "N", "N", "N", "Y", 0, 0, 0, 0, 0, "", 
				"N", "N", remoteProtocol, remoteHost, remoteTcpPort, remoteUrlPath, "", 0, opNamespaceUri, opName, "", isLocal, isAsync);

		int seqNo = 0;
		String name = null;
		int dataType = 0;
		String desc = null;
		// Parameters are copied in the order returned, with zero keys, value column 0 and an empty
		// value. Only seqNo, name, data type and description come from the service.
		for (ExternalServiceParam esp : s.getParams()) {
			seqNo = esp.getSeqNo();
			name = esp.getName();
			dataType = esp.getDataType();
			desc = esp.getDescription();
			param = new RuleParameter(0, 0, seqNo, name, dataType, desc, 0, "");
			params.add(param);
		}

		result.setRule(rule);
		result.setParams(params);

		return result;
	}

	// The method body runs inside the transaction retry aspect through its closure.
	@Override
	@Transactional
	public void createExternalService(Company company, FormSetting<?> fs) {
		try {
			JoinPoint joinPoint = Factory.makeJP(ajc$tjp_31, this, this, company, fs);
			Object[] closureArgs = { this, company, fs, joinPoint };
			TransRetryAspect.aspectOf().annoteAboveMethod(
					new TriggerIFImpl$AjcClosure107(closureArgs).linkClosureAndJoinPoint(69648));
		} catch (Throwable undeclared) {
			throw rethrow$(undeclared);
		}
	}
	public String getApplyForFlag(int udaSet) {
		// udaSet 1 maps to "T", 8 to "I", and every other value, including 0, to "K".
		String result = "K";
		switch (udaSet) {
		case 1 :
			result = "T";
			break;
		case 8 :
			result = "I";
			break;
		}
		return result;
	}
	
	@Override
	@Transactional
	public void createWsTrigger(Company company, ProjectPath pp, FormSetting fs) throws ServerException {
		try {
			Object[] args = { company, pp, fs };
			JoinPoint joinPoint = Factory.makeJP(ajc$tjp_32, this, this, args);
			Object[] closureArgs = { this, company, pp, fs, joinPoint };
			TransRetryAspect.aspectOf().annoteAboveMethod(
					new TriggerIFImpl$AjcClosure111(closureArgs).linkClosureAndJoinPoint(69648));
		} catch (Throwable undeclared) {
			throw rethrow$(undeclared);
		}
	}

	@Override
	@Transactional
	public void updateExternalService(Company company, FormSetting fs) {
		try {
			JoinPoint joinPoint = Factory.makeJP(ajc$tjp_33, this, this, company, fs);
			Object[] closureArgs = { this, company, fs, joinPoint };
			TransRetryAspect.aspectOf().annoteAboveMethod(
					new TriggerIFImpl$AjcClosure115(closureArgs).linkClosureAndJoinPoint(69648));
		} catch (Throwable undeclared) {
			throw rethrow$(undeclared);
		}
	}

	@Override
	@Transactional
	public void deleteExternalService(int companyKey, int serviceObjKey) {
		try {
			JoinPoint joinPoint = Factory.makeJP(ajc$tjp_34, this, this, Conversions.intObject(companyKey),
					Conversions.intObject(serviceObjKey));
			Object[] closureArgs = { this, Conversions.intObject(companyKey), Conversions.intObject(serviceObjKey),
					joinPoint };
			TransRetryAspect.aspectOf().annoteAboveMethod(
					new TriggerIFImpl$AjcClosure119(closureArgs).linkClosureAndJoinPoint(69648));
		} catch (Throwable undeclared) {
			throw rethrow$(undeclared);
		}
	}

	@Override
	@Transactional
	public void enableExternalService(int companyKey, int serviceObjKey) {
		try {
			JoinPoint joinPoint = Factory.makeJP(ajc$tjp_35, this, this, Conversions.intObject(companyKey),
					Conversions.intObject(serviceObjKey));
			Object[] closureArgs = { this, Conversions.intObject(companyKey), Conversions.intObject(serviceObjKey),
					joinPoint };
			TransRetryAspect.aspectOf().annoteAboveMethod(
					new TriggerIFImpl$AjcClosure123(closureArgs).linkClosureAndJoinPoint(69648));
		} catch (Throwable undeclared) {
			throw rethrow$(undeclared);
		}
	}

	@Override
	@Transactional
	public void disableExternalService(int companyKey, int serviceObjKey) {
		try {
			JoinPoint joinPoint = Factory.makeJP(ajc$tjp_36, this, this, Conversions.intObject(companyKey),
					Conversions.intObject(serviceObjKey));
			Object[] closureArgs = { this, Conversions.intObject(companyKey), Conversions.intObject(serviceObjKey),
					joinPoint };
			TransRetryAspect.aspectOf().annoteAboveMethod(
					new TriggerIFImpl$AjcClosure127(closureArgs).linkClosureAndJoinPoint(69648));
		} catch (Throwable undeclared) {
			throw rethrow$(undeclared);
		}
	}

	///// Method to handle External Service Parameters /////
	@Override
	public List<ExternalServiceParam> loadExternalServiceParams(int companyKey, int serviceObjKey) throws ServerException {
		// Parameters are looked up by serviceObjKey alone; companyKey is not passed on.
		return TriggerDao.loadExternalServiceParameters(serviceObjKey);
	}

	@Override
	public boolean haveAvailableExternalServices(int companyKey, int projObjKey) {
		List<ExternalService> services = this.loadExternalServices(companyKey);
		// Tells only whether at least one service lists this project, using the same filter as
		// loadAvailableExternalServices.
		long count = services.stream().filter(s -> s.inAccessList(projObjKey)).count();
		return count > 0;
	}

	@Override
	public List<ExternalService> loadAvailableExternalServices(int companyKey, int projObjKey) {
		List<ExternalService> services = this.loadExternalServices(companyKey);
		List<ExternalService> result = services.stream().filter(s -> s.inAccessList(projObjKey)).collect(Collectors.toList());
		return result;
	}

	@Override
	public Map<String, String> loadProjKeyAndName(int companyKey, List<ExternalService> services) {
		Map<String, String> result = null;

		String projsStr = null;
		String[] projsArray = null;
		int length = 0;
		Set<String> keys = new HashSet<String>();
		for (ExternalService s : services) {
			projsStr = s.getProjAccessList();
			// Each access list is comma-separated. Blank entries and "*" are dropped, and the set
			// removes repeats. For example, "12,,*,12,15" adds only "12" and "15".
			projsArray = projsStr.split(",");
			length = projsArray.length;
			for (int i = 0; i < length; i++) {
				if ((!Objects.equals(projsArray[i], "")) && (!Objects.equals(projsArray[i], "*"))) {
					keys.add(projsArray[i]);
				}
			}
		}
		try {
			result = projectIF.getProjectKeyAndName(companyKey, keys);
		} catch (Exception e) {
			result = new HashMap<String, String>();
		}
		return result;
	}

	///// Method to handle Rule related /////
	@Override
	public List<Condition> getDefaultConditions(int udaRefNo, String threshold) {
		List<Condition> result = new ArrayList<Condition>();
		// The default is a single condition on the given UDA with the supplied threshold and
		// tolerance "*". changeEditConditions treats a "*" threshold specially.
		Condition c = new Condition(0, 0, 100, 0, udaRefNo, 7, threshold, "*", "N", "A");
		result.add(c);
		return result;
	}

	@Override
	public List<Condition> changeEditConditions(List<Condition> conditions, int udaRefNo) {
		List<Condition> result = new ArrayList<Condition>();
		// Only a single-condition list is rewritten. If its threshold is "*", a copy carries the
		// new udaRefNo with every other field kept; otherwise the old condition is reused. A null
		// or multi-element list comes back as the same instance, and null stays null.
		if (conditions != null && conditions.size() == 1) {
			Condition oldCond = conditions.get(0);
			if ("*".equals(oldCond.getThreshold())) {
				Condition cond = new Condition(oldCond.getCondObjKey(), oldCond.getRuleObjKey(),
						oldCond.getCaseOn(), oldCond.getUdaSet(), udaRefNo, oldCond.getOperator(),
						oldCond.getThreshold(), oldCond.getTolerance(), oldCond.getIsFloatingConditionFlag(), oldCond.getLogicalOperator());
				result.add(cond);
			} else {
				result.add(oldCond);
			}
		} else {
			result = conditions;
		}
		return result;
	}

	@Override
	public Rule getRuleFromFormSetting(FormSetting fs) {
		Rule result = null;
		String ruleName = fs.getValue("rule_name", "");
		String remoteURLPath = fs.getValue("rule_location", "");
		String opName = fs.getValue("rule_method", "");
		String namespace = fs.getValue("namespace","");

		String isLocal = fs.getValue("is_local", "N");
		String isAsync = fs.getValue("is_async", "Y");
		// Protocol, host and port stay empty here; only the URL path is taken from the form.
		// Missing is_local defaults to "N" and is_async to "Y".
		result = new Rule(0, 0, ruleName, "N", "N", "N", "N", "N", "N", "Y", 0, 0, 0, 0, 0, "", 
				"N", "N", "", "", "", remoteURLPath, "", 0, namespace, opName, "", isLocal, isAsync);
		return result;
	}

	@Override
	public List<Condition> getConditionsFromFormSetting(FormSetting fs) {
		List<Condition> result = new ArrayList<Condition>();
		Condition c = null;

		int length = fs.getInt("udaLength", 0);
		int caseOn = 0;
		int udaSet = 0;
		int udaRefNo = 0;
		String threshold = "";
		String subThreshold = "";
		boolean isAvailable = false;

		for (int i = 0; i < length; i++) {
			// case_on and uda_set are read without the row suffix, so every condition built here
			// shares the same caseOn and udaSet, and only the UDA ref, threshold and checkbox vary
			// per row.
			caseOn = fs.getInt("case_on", 0);
			udaSet = fs.getInt("uda_set", 0);
			udaRefNo = fs.getInt("uda_ref_no_" + i, 0);
			threshold = fs.getValue("threshold_" + i, "");
			subThreshold = fs.getValue("subThreshold_" + i,"");
			// The two threshold fields are always joined with a comma, even when either is blank.
			// For example, "10" and "" give "10,", and two blanks give ",".
			threshold = threshold + ","+subThreshold;
			isAvailable = fs.getValue("cb_" + i, "N").equals("Y");
			// Only rows whose cb_i is "Y" become conditions, so the result can be shorter than
			// udaLength. It is empty when udaLength is absent, because that defaults to 0.
			if (isAvailable) {
				c = new Condition(0, 0, caseOn, udaSet, udaRefNo, 7,
						threshold, "*","N","A");
				result.add(c);
			}
		}

		return result;
	}

	@Override
	public List<RuleParameter> getDefaultRuleParameters(Trigger t) {
		return t.getParams();
	}

	@Override
	public List<RuleParameter> getRuleParameterFromFormSetting(FormSetting fs) {
		List<RuleParameter> result = new ArrayList<RuleParameter>();
		RuleParameter param = null;

		int length = fs.getInt("paramLength", 0);
		int seqNo = 0;
		String name = "";
		int dataType = 0;
		String desc = "";
		int valueColumn = 0;
		String value = "";

		for (int i = 0; i < length ; i++) {
			seqNo = fs.getInt("param_seq_no_" + i, 0);
			name = fs.getValue("param_name_" + i, "");
			dataType = fs.getInt("param_data_type_" + i, 0);
			desc = fs.getValue("param_desc_" + i, "");
			// The radio picks the source of the parameter value. "Y" takes it from a setup column
			// and leaves the literal empty. Otherwise valueColumn is -1 and the literal default
			// value is used.
			if (fs.getValue("param_value_radio_" + i, "N").equals("Y")) {
				valueColumn = fs.getInt("param_setup_value_" + i, 0);
				value = "";
			} else {
				valueColumn = -1;
				value = fs.getValue("param_default_value_" + i, "");
			}
			param = new RuleParameter(0, 0, seqNo, name, dataType, desc, valueColumn, value);
			result.add(param);
		}
		return result;
	}
	
	@Override
	public List<UdaDef> getUdaDef4WsTrigger(Project project) {
		List<UdaDef> result = new ArrayList<UdaDef>();
		// A WorkSheet contributes only UDA set 0. A null project gives an empty list.
		if (project instanceof WorkSheet) {
			WorkSheet ws = (WorkSheet)project;
			result.addAll(getUdaDef4WsTrigger(ws, 0));
		} else {
			if (project != null) {
				ProjectBase projectBase = project.getProjBase();
				if (projectBase.isThreeTier()) {
					// UDA set 1 is offered only for three-tier projects and comes before the other
					// sets in the result.
					result.addAll(getUdaDef4WsTrigger(project, 1));
				}
				int udaSets[] = {0,2,3,4,6,7};
				for (int j = 0;j<udaSets.length;j++) {
					int udaSet = udaSets[j];
					if (projectBase.isUdaSetEnabled(udaSet)) {
						result.addAll(getUdaDef4WsTrigger(project, udaSet));
					}
				}
			}
		}
		return result;
	}
	@Override
	public List<UdaDef> getUdaDef4WsTrigger(Project project, int udaSet) {
		UdaDef def = null;
		List<UdaDef> tempUda = null;
		if (project instanceof WorkSheet) {
			if (udaSet == 16) {
				WorkSheet ws = (WorkSheet)project;
				tempUda = ws.getWorkSheetUda().getUdaOrder(2, udaSet);
			} else {
				WorkSheet ws = (WorkSheet)project;
				tempUda = ws.getWorkSheetUda().getUdaOrder(0, udaSet);
			}
		} else {
			if (udaSet == 1) {
				tempUda = project.getProjUda().getUdaOrder(1, udaSet);
			} else {
				tempUda = project.getProjUda().getUdaOrder(0, udaSet);
			}
		}
		List<UdaDef> result = Lists.newArrayList();
		for (int i = 0 ; i < tempUda.size() ; i++) {
			def = tempUda.get(i);
			// only UDAs of type 5 are offered
			if (def.getUdaType() == 5) {
				result.add(def);
			}
		}
		return result;
	}
	
	@Override
	public List<ProjProcess> getProcess4WsTrigger(Company company, Project project) {
		List<ProjProcess> result = new ArrayList<ProjProcess>();
		List<ProjProcess> proc = null;
		List<ProjProcess> tempAll = new ArrayList<ProjProcess>();
		HashSet<Integer> added = new HashSet<Integer>();
		if ((project != null) && !(project instanceof WorkSheet)) {
			ProjectBase projectBase = project.getProjBase();
			int udaSets[] = {0,2,3,4,6,7};
			for (int j = 0;j<udaSets.length;j++) {
				int udaSet = udaSets[j];
				if (projectBase.isUdaSetEnabled(udaSet)) {
					proc = getProcess4WsTrigger(company, project, udaSet);
					if (proc != null) { 
						tempAll.addAll(proc);
					}
				}
			}
		}
		// Processes from several UDA sets can repeat, so only the first one seen for each process
		// key is kept. Results follow the udaSets order 0,2,3,4,6,7.
		for (ProjProcess p: tempAll) {
			if (added.contains(p.getProcessKey())) {
				continue; 
			} else {
				added.add(p.getProcessKey());
				result.add(p);
			}
		}
		return result;
	}
	@Override
	@Nullable
	public List<ProjProcess> getProcess4WsTrigger(Company company, Project project, int udaSet) {
		// Returns null, not an empty list, when the project is null, is a WorkSheet, or has task
		// flow disabled for this udaSet. The caller above checks for null.
		List<ProjProcess> result = null;
		if ((project != null) && !(project instanceof WorkSheet)) {
			ProjectBase projectBase = project.getProjBase();
			boolean isTaskFlowEnabled = projectBase.isTaskFlowEnabled(udaSet);
			if (isTaskFlowEnabled) {
				result = project.getProjProcesses(udaSet);
				if (result!=null) {
					for (ProjProcess proc : result) {
						// a process key of -999 marks an entry without a process
						if (proc.getProcessKey() == -999) {
							continue;
						}
						// A failed state-def load for one process is logged and skipped. The
						// remaining processes are still filled, and that process is left without
						// new state defs.
						try {
							List stateDefs = taskFlowIF.loadStateDefs(company.getCompanyKey(), proc.getProcessKey());
							proc.setStateDefs(stateDefs);
						} catch (Exception e) {
							log.error("fail to get state defs for process",e);
						}
					}
				}
			}
		} 
		return result;
	}
	
	@Override
	@Nullable
	public List<IssueStateDef> getIssueStatus4WsTrigger(Company company, List<IssueType> issueTypes) {
		List<IssueStateDef> result = new ArrayList<IssueStateDef>();
		List stated = null;
		// Each issue type's states are appended in turn with no de-duplication, so types sharing a
		// state yield it more than once.
		for (IssueType issueType:  issueTypes) {
			int issueTypeKey = issueType.getIssueTypeKey();
			stated = marsIF.getIssueStates(issueTypeKey);
		    result.addAll(stated);
		}
		return result;
	}

	@Override
	@Nullable
	public List<IssueStateDef> getIssueStatus4WsTriggerByWorkSheet(Company company, List<WorkSheetIssueType> issueTypes) {
		List<IssueStateDef> result = new ArrayList<IssueStateDef>();
		List stated = null;
		for (WorkSheetIssueType issueType:  issueTypes) {
			int issueTypeKey = issueType.getIssueTypeKey();
			stated = marsIF.getIssueStates(issueTypeKey);
		    result.addAll(stated);
		}
		return result;
	}
	
	@Override
	public List<RuleParameter> loadRuleParams(int companyKey, int ruleObjKey) {
		return TriggerDao.loadRuleParameters(companyKey, ruleObjKey);
	}
	
	///// Method to handle Trigger Log related /////
	@Override
	@Transactional
	public void createTriggerLog(int companyKey, int objKey, int triggeredBy, String action) {
		try {
			Object[] args = { Conversions.intObject(companyKey), Conversions.intObject(objKey),
					Conversions.intObject(triggeredBy), action };
			JoinPoint joinPoint = Factory.makeJP(ajc$tjp_37, this, this, args);
			Object[] closureArgs = { this, Conversions.intObject(companyKey), Conversions.intObject(objKey),
					Conversions.intObject(triggeredBy), action, joinPoint };
			TransRetryAspect.aspectOf().annoteAboveMethod(
					new TriggerIFImpl$AjcClosure131(closureArgs).linkClosureAndJoinPoint(69648));
		} catch (Throwable undeclared) {
			throw rethrow$(undeclared);
		}
	}

	@Override
	public List<TriggerLog> loadTriggerLogs(int objKey) {
		return TriggerDao.loadTriggerLogs(objKey);
	}

	// Body of updateTaskNotificationRecord: stores a notification record for every added object.
	static final void updateTaskNotificationRecord_aroundBody0(TriggerIFImpl self, TaskNotificationRecord record,
			JoinPoint joinPoint) {
		for (int objKey : record.getAddedObjKeys()) {
			self.TriggerDao.createTaskNotificationRecord(
					record.getCompanyKey(), 
					record.getProjObjKey(),
					record.getRuleObjKey(),
					objKey,
					record.getNoticedAt());
		}
	}

}
