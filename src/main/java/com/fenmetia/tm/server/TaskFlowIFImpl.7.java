/*
 * Runs taskflow work for projects: it loads processes, project-process links, state instances and
 * taskflow logs through StateDao and ProjectDao, picks subdocuments through docIF, and fills form
 * maps for a process state. Each method marked transactional boxes its arguments, builds a
 * JoinPoint from its own static descriptor and passes a closure to
 * TransRetryAspect.annoteAboveMethod. The closure holds this, the arguments and that join point,
 * and the method unboxes the result when it returns a value. Several read methods build a WHERE
 * fragment from integer keys, wrap it in a Literal and pass it to a DAO finder.
 */
package com.fenmetia.tm.server;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.InvalidParameterServerException;
import com.fenmetia.framework.common.Literal;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.spring.transRetry.TransRetryAspect;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Doc;
import com.fenmetia.tm.data.OBSRoot;
import com.fenmetia.tm.data.ProcessBase;
import com.fenmetia.tm.data.ProcessInstance;
import com.fenmetia.tm.data.ProjProcess;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.ProjectBase;
import com.fenmetia.tm.data.StateInstance;
import com.fenmetia.tm.data.StateTransitionInstance;
import com.fenmetia.tm.data.TaskflowLog;
import com.fenmetia.tm.data.ToDo;
import com.fenmetia.tm.data.TreeNode;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.dao.ProjectDaoIF;
import com.fenmetia.tm.data.dao.StateDaoIF;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class TaskFlowIFImpl implements TaskFlowIF {
    /**
     * Used by loadProjsByProcessKey to fetch the projects that match a built IN filter.
     */
    @Autowired
    private ProjectDaoIF   ProjectDao;

    /**
     * Backs most reads here: processes, project-process links, state instances and taskflow logs.
     */
    @Autowired
    private StateDaoIF     StateDao;

    /**
     * Supplies the child documents that retriveSubDocs filters.
     */
    @Autowired
    private DocIF          docIF;

    // join point descriptors of the transactional methods below
    private static JoinPoint.StaticPart ajc$tjp_73;
    /**
     * Each descriptor is passed to Factory.makeJP by one wrapper below; for example ajc$tjp_75
     * belongs to createProjProcess and ajc$tjp_82 to the list overload of deleteProjProcess.
     */
    private static JoinPoint.StaticPart ajc$tjp_75;
    private static JoinPoint.StaticPart ajc$tjp_76;
    private static JoinPoint.StaticPart ajc$tjp_77;
    private static JoinPoint.StaticPart ajc$tjp_79;
    private static JoinPoint.StaticPart ajc$tjp_80;
    private static JoinPoint.StaticPart ajc$tjp_82;
    private static JoinPoint.StaticPart ajc$tjp_85;
    private static JoinPoint.StaticPart ajc$tjp_86;

    /**
     * A non-null node is returned unchanged; only a null node is recomputed from the owner or the
     * manager, chosen by target. For example, with a null node, target "manager" and a manager who
     * is an org supervisor with org key 12, the result is obsRoot.getTreeNode(12).
     */
    @Override
    public TreeNode recomputeFirstHasBossDepartNode (OBSRoot obsRoot,TreeNode firstHasBossDepartNode,String target,User owner,User manager){
        // -1 stays in place when target is neither "owner" nor "manager"; useCurrentNode then
        // stays false, so no lookup is made.
        int orgKey4CurrentNode = -1;
        boolean useCurrentNode =false;
        if(firstHasBossDepartNode ==null){
            if(target.equals("owner")){
                orgKey4CurrentNode = owner.getOrgKey();
                useCurrentNode = owner.isOrgSupervisor();
            }else if(target.equals("manager")){
                orgKey4CurrentNode = manager.getOrgKey();
                useCurrentNode = manager.isOrgSupervisor();
            }
            // A user who is not an org supervisor gets no lookup, so a null node comes back as
            // null.
            if(useCurrentNode == true){
                firstHasBossDepartNode=obsRoot.getTreeNode(orgKey4CurrentNode);
            }
        }
        return firstHasBossDepartNode;
    }

    // the method body runs inside the transaction retry aspect
    @Override
    @Transactional
    public int createAllProcessInstanceObjByProcess(Company company, com.fenmetia.tm.data.Process process, int objKey,
            int objType, User owner, User manager, Map<Integer, Integer> stateKeyToStateInstKeyMap, int createBy,
            int parentObjKey) throws ValidationException, ServerException {
        try {
            // Primitive arguments are boxed with Conversions.intObject, because the join point and
            // the closure take only Object arrays.
            Object[] jpArgs = new Object[] { company, process, Conversions.intObject(objKey),
                    Conversions.intObject(objType), owner, manager, stateKeyToStateInstKeyMap,
                    Conversions.intObject(createBy), Conversions.intObject(parentObjKey) };
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_73, this, this, jpArgs);
            TransRetryAspect aspect = TransRetryAspect.aspectOf();
            // The closure array has this in front and the join point at the end, so the closure
            // can run the body on this instance with the same values.
            Object[] closureArgs = new Object[] { this, company, process, Conversions.intObject(objKey),
                    Conversions.intObject(objType), owner, manager, stateKeyToStateInstKeyMap,
                    Conversions.intObject(createBy), Conversions.intObject(parentObjKey), joinPoint };
            // annoteAboveMethod returns an Object, and Conversions.intValue unboxes it into the
            // declared int result.
            return Conversions.intValue(aspect.annoteAboveMethod(
                    new TaskFlowIFImpl$AjcClosure253(closureArgs).linkClosureAndJoinPoint(69648)));
        } catch (Throwable thrown) {
            // Any Throwable, including the declared ValidationException and ServerException, is
            // handed to rethrow$, and the value it returns is thrown, so this branch never returns
            // normally.
            throw rethrow$(thrown);
        }
    }

    @Override
    public List<ProcessBase> loadProcessListByProcessKeys(int companyKey,List<Integer> processKeys)throws ServerException {
    	
    	// Stays an empty list when processKeys is null or empty, so no query runs and no empty
    	// "in()" clause is built.
    	List<ProcessBase> list = new LinkedList<ProcessBase>();
    	StringBuilder query =new StringBuilder();
        query.append(" AND p.process_key in(");
        if(processKeys!=null && processKeys.size()>=1){
        	// For keys [3, 7] the loop yields " AND p.process_key in(3,7"; a comma goes in only
        	// when another key follows.
        	for(int i=0; i<processKeys.size();i++){
        		int processKey = processKeys.get(i);
        		query.append(processKey);
        		if(i<processKeys.size()-1){
        			query.append(",");
        		}
        	}
        	query.append(")");
        	// The closed fragment is wrapped in a Literal and passed to findProcesses as extra
        	// WHERE text for this company.
        	Literal extraWhere =new Literal(query.toString());
        	list=StateDao.findProcesses(companyKey, extraWhere);
        }      
        return list;
    }

    @Override
    public List<ProjProcess> loadProjProcesses(int companyKey, int projObjKey, int udaSet){
    	// Filters by udaSet as well, unlike the two-argument overload used by getProjProcesses.
    	return StateDao.loadProjProcesses(companyKey, projObjKey, udaSet);
    	
    }

    @Override
    public List loadProjsByProcessKey(int companyKey, int processKey){
    	
    	// Raw list. It is returned empty when no project is linked to the process, so ProjectDao
    	// is not queried.
    	List list = new LinkedList();
    	List projProcessesList = StateDao.loadProjProcessesByProcessKey(companyKey , processKey);
    	if(projProcessesList != null && projProcessesList.size() > 0){
    		StringBuilder query =new StringBuilder();
    		query.append(" AND p.proj_obj_key IN (");
    		ProjProcess projProcess = null;
    		Iterator projProcessesIt = projProcessesList.iterator();
    		while(projProcessesIt.hasNext()){
    			projProcess = (ProjProcess)projProcessesIt.next();
    			query.append(projProcess.getProjObjKey());
    			// The comma is appended only while another link follows. Links to projects 10 and
    			// 11 give " AND p.proj_obj_key IN (10,11)", and a project linked twice appears
    			// twice in the list.
    			if(projProcessesIt.hasNext()==true){
    				query.append(",");
    			}
    		}
    		query.append(")");
    		Literal extraWhere =new Literal(query.toString());
    		// Projects are fetched in one query by the built IN filter, not one lookup per link.
    		list = ProjectDao.findProjects(companyKey, extraWhere);
    	}

    	return list;
    }

    @Override
    public List<ProjProcess> getProjProcesses(int companyKey, int projObjKey){
    	// Same StateDao method as loadProjProcesses but without the udaSet argument.
    	return StateDao.loadProjProcesses(companyKey , projObjKey);
    	
    }

    @Override
    public StateInstance loadStateInstance(int companyKey, int stateInstanceKey)throws ServerException{
       
    	StateInstance stateInstance = null;
    	try{
    		// Each call reaches StateDao, so callers that loop, such as
    		// getProcessDetermineParameters, make one DAO call per key.
    		stateInstance = StateDao.loadStateInstance(companyKey, stateInstanceKey);
    	}catch(EmptyResultDataAccessException e){
    		// A missing row surfaces as EmptyResultDataAccessException and is turned into
    		// InvalidParameterServerException naming the key; otherwise the loaded instance is
    		// returned.
    		throw new InvalidParameterServerException("invalid stateKey " + stateInstanceKey);
    	}
    	return stateInstance;
    	
    }

    // the method body runs inside the transaction retry aspect
    @Override
    @Transactional
    public void createProjProcess(Company company, User user, Project project, int udaSet, String sendEmailNotifyFlag,
            int defaultProcessKey, List<Integer> processesKeyList) throws ServerException {
        // No result is needed here, so the value from annoteAboveMethod is discarded.
        try {
            Object[] jpArgs = new Object[] { company, user, project, Conversions.intObject(udaSet),
                    sendEmailNotifyFlag, Conversions.intObject(defaultProcessKey), processesKeyList };
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_75, this, this, jpArgs);
            TransRetryAspect aspect = TransRetryAspect.aspectOf();
            Object[] closureArgs = new Object[] { this, company, user, project, Conversions.intObject(udaSet),
                    sendEmailNotifyFlag, Conversions.intObject(defaultProcessKey), processesKeyList, joinPoint };
            aspect.annoteAboveMethod(
                    new TaskFlowIFImpl$AjcClosure259(closureArgs).linkClosureAndJoinPoint(69648));
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    // the method body runs inside the transaction retry aspect
    @Override
    @Transactional
    public void cloneProjProcesses(List<ProjProcess> srcProjProcessList, int destCompanyKey, int destProjObjKey) {
        // The list and both destination keys go into the join point and the closure in the same
        // order as the parameters.
        try {
            Object[] jpArgs = new Object[] { srcProjProcessList, Conversions.intObject(destCompanyKey),
                    Conversions.intObject(destProjObjKey) };
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_76, this, this, jpArgs);
            TransRetryAspect aspect = TransRetryAspect.aspectOf();
            Object[] closureArgs = new Object[] { this, srcProjProcessList, Conversions.intObject(destCompanyKey),
                    Conversions.intObject(destProjObjKey), joinPoint };
            aspect.annoteAboveMethod(
                    new TaskFlowIFImpl$AjcClosure263(closureArgs).linkClosureAndJoinPoint(69648));
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    // the method body runs inside the transaction retry aspect
    @Override
    @Transactional
    public boolean existsProjectDefaultProjProcess(int companyKey, int projObjKey) {
        try {
            // This wrapper uses the Factory.makeJP overload that takes the two boxed arguments
            // directly instead of an array.
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_77, this, this, Conversions.intObject(companyKey),
                    Conversions.intObject(projObjKey));
            TransRetryAspect aspect = TransRetryAspect.aspectOf();
            Object[] closureArgs = new Object[] { this, Conversions.intObject(companyKey),
                    Conversions.intObject(projObjKey), joinPoint };
            // Conversions.booleanValue unboxes the aspect's Object result into the boolean answer.
            return Conversions.booleanValue(aspect.annoteAboveMethod(
                    new TaskFlowIFImpl$AjcClosure267(closureArgs).linkClosureAndJoinPoint(69648)));
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    // the method body runs inside the transaction retry aspect
    @Override
    @Transactional
    public void createProjectDefaultProjProcessesIfNotExists(int companyKey, int projObjKey) {
        try {
            // Same pattern as existsProjectDefaultProjProcess, but with its own descriptor and
            // closure class and no result.
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_79, this, this, Conversions.intObject(companyKey),
                    Conversions.intObject(projObjKey));
            TransRetryAspect aspect = TransRetryAspect.aspectOf();
            Object[] closureArgs = new Object[] { this, Conversions.intObject(companyKey),
                    Conversions.intObject(projObjKey), joinPoint };
            aspect.annoteAboveMethod(
                    new TaskFlowIFImpl$AjcClosure273(closureArgs).linkClosureAndJoinPoint(69648));
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    // the method body runs inside the transaction retry aspect
    @Override
    @Transactional
    public void deleteProjProcess(ProjProcess projProcess) {
        try {
            // The single ProjProcess goes into the join point as the only argument.
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_80, this, this, projProcess);
            TransRetryAspect aspect = TransRetryAspect.aspectOf();
            Object[] closureArgs = new Object[] { this, projProcess, joinPoint };
            aspect.annoteAboveMethod(
                    new TaskFlowIFImpl$AjcClosure277(closureArgs).linkClosureAndJoinPoint(69648));
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    // the method body runs inside the transaction retry aspect
    @Override
    @Transactional
    public void deleteProjProcess(List<ProjProcess> projProcesses) {
        try {
            // This overload shares its name with the single-item delete but has its own
            // descriptor, ajc$tjp_82, and closure class, so the two calls stay apart in the
            // aspect.
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_82, this, this, projProcesses);
            TransRetryAspect aspect = TransRetryAspect.aspectOf();
            Object[] closureArgs = new Object[] { this, projProcesses, joinPoint };
            aspect.annoteAboveMethod(
                    new TaskFlowIFImpl$AjcClosure283(closureArgs).linkClosureAndJoinPoint(69648));
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    @Override
    public List<ProcessBase> queryProcesses(Company company, int udaSet, int queryProcessCategory,
            String queryProcessName) {
        // Arguments are reordered for loadCompanyProcesses: category and name come first, then the
        // fixed "Y", and udaSet goes last.
        return loadCompanyProcesses(company, queryProcessCategory, queryProcessName, "Y", udaSet);
    }

    @Override
    public void getProcessDetermineParameters(Company company, int processKey, int processInstanceKey, int stateKey,
            int stateInstanceKey, HashMap<String, Object> contMap, HashMap<String, String> fsMap) throws ServerException {
        int companyKey = company.getCompanyKey();
        // Nothing is added to contMap unless all three keys are positive, so callers must expect
        // every entry to be missing in that case.
        if (processInstanceKey > 0 && stateInstanceKey > 0 && companyKey > 0) {
            ProcessInstance processInstance = loadProcessInstance(companyKey, processInstanceKey);
            // Throws InvalidParameterServerException when the state instance row is missing, so
            // the null check below does not cover that case.
            StateInstance stateInstance = loadStateInstance(companyKey, stateInstanceKey);
            if (processInstance != null && stateInstance != null) {
                // processKey and stateKey are stored as the caller passed them, while
                // isOwnerColumnEditable below uses the keys read from the loaded instances.
                contMap.put("processKey", processKey);
                contMap.put("processInstanceKey", processInstanceKey);
                contMap.put("stateKey", stateKey);
                contMap.put("stateInstanceKey", stateInstanceKey);
                contMap.put("processName", processInstance.getProcessName());
                contMap.put("stateInstance", stateInstance);
                contMap.put("applyWorkFlow", "Y");
                List<StateTransitionInstance> transitions = loadStateTransitionInstances(processInstanceKey,
                        stateInstanceKey);
                contMap.put("transitions", transitions);
                // transition -> key of the state it leads to
                HashMap<StateTransitionInstance, String> tempMap = new HashMap<StateTransitionInstance, String>();
                for (StateTransitionInstance transition : transitions) {
                    // One state instance is loaded for each transition to find the state it leads
                    // to; a missing target row ends the method with
                    // InvalidParameterServerException.
                    StateInstance nextState = loadStateInstance(companyKey, transition.getStateInstance2Key());
                    // The state key is stored as a string made by concatenation, so state key 42
                    // becomes "42".
                    tempMap.put(transition, "" + nextState.getStateKey());
                }
                contMap.put("tempMap", tempMap);
                // Stored under "isOwnerColumnEditable" as an autoboxed Boolean.
                boolean isOwnerColumnEditable = isOwnerColumnEditable(companyKey, processInstance.getProcessKey(),
                        stateInstance.getStateKey());
                contMap.put("isOwnerColumnEditable", isOwnerColumnEditable);
            }
        }
    }

    @Override
    public List loadStateDefsListByUdaSet(Project proj, int companyKey, int udaSet) throws ServerException {
        // Raw list. It stays empty when taskflow is off for udaSet or the project has no process
        // list for it.
        List showStateDefs = new LinkedList();
        ProjectBase projBase = proj.getProjBase();
        if (projBase.isTaskFlowEnabled(udaSet)) {
            List projProcessList = proj.getProjProcesses(udaSet);
            if (projProcessList != null) {
                Iterator projProcessIt = projProcessList.iterator();
                while (projProcessIt.hasNext()) {
                    ProjProcess projProcess = (ProjProcess) projProcessIt.next();
                    int processKey = projProcess.getProcessKey();
                    // Entries with process key -999 are skipped and add no state definitions.
                    if (processKey != -999) {
                        List stateDefs = loadStateDefs(companyKey, processKey);
                        // Definitions are appended in the order of the project's processes, so one
                        // process's states stay together.
                        showStateDefs.addAll(stateDefs);
                    }
                }
            }
        }
        return showStateDefs;
    }

    @Override
    public List<ProcessBase> loadProcessBasesByCategory(int companyKey, int categoryKey) {
        // Returns the company's processes in the given category straight from StateDao.
        return StateDao.loadProcesses(companyKey, categoryKey);
    }

    @Override
    public List<Doc> retriveSubDocs(Doc parentDoc, Company company) throws ServerException {
        // Only documents whose isSubdoc() is true are kept, in the order docIF returns them.
        List<Doc> subdocs = new LinkedList<Doc>();
        List docs = docIF.getDocsByParentKey(company, parentDoc.getDocObjKey());
        Iterator docsIt = docs.iterator();
        while (docsIt.hasNext()) {
            Doc doc = (Doc) docsIt.next();
            if (doc.isSubdoc()) {
                subdocs.add(doc);
            }
        }
        return subdocs;
    }

    // null when no deadline hours are given
    public static Timestamp computeDeadline(Company comp, int hours) {
        // Only zero means no deadline; any other value, including a negative one, reaches
        // computeTimeStamp.
        if (hours == 0) {
            return null;
        }
        // The time is computed in the company's time zone, with hours as the offset.
        return CtuUtil.computeTimeStamp(comp.getTimeZone(), hours);
    }

    // the method body runs inside the transaction retry aspect
    @Override
    @Transactional
    public int copyProcess(Company company, FormSetting fs, com.fenmetia.tm.data.Process oldProcess) throws ServerException,
            ValidationException {
        try {
            // The form setting and the old process go into the join point as they are; only the
            // int result is unboxed after the aspect returns.
            Object[] jpArgs = new Object[] { company, fs, oldProcess };
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_85, this, this, jpArgs);
            TransRetryAspect aspect = TransRetryAspect.aspectOf();
            Object[] closureArgs = new Object[] { this, company, fs, oldProcess, joinPoint };
            return Conversions.intValue(aspect.annoteAboveMethod(
                    new TaskFlowIFImpl$AjcClosure291(closureArgs).linkClosureAndJoinPoint(69648)));
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    // the method body runs inside the transaction retry aspect
    @Override
    @Transactional
    public void createTaskflowLog(int companyKey, int processInstanceKey, int stateInstanceKey,
            int stateTransitionInstanceKey, int executedBy) {
        try {
            // All five keys are boxed, because the join point and closure arrays take only
            // Objects.
            Object[] jpArgs = new Object[] { Conversions.intObject(companyKey),
                    Conversions.intObject(processInstanceKey), Conversions.intObject(stateInstanceKey),
                    Conversions.intObject(stateTransitionInstanceKey), Conversions.intObject(executedBy) };
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_86, this, this, jpArgs);
            TransRetryAspect aspect = TransRetryAspect.aspectOf();
            Object[] closureArgs = new Object[] { this, Conversions.intObject(companyKey),
                    Conversions.intObject(processInstanceKey), Conversions.intObject(stateInstanceKey),
                    Conversions.intObject(stateTransitionInstanceKey), Conversions.intObject(executedBy), joinPoint };
            aspect.annoteAboveMethod(
                    new TaskFlowIFImpl$AjcClosure295(closureArgs).linkClosureAndJoinPoint(69648));
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    @Override
    public List<TaskflowLog> loadTaskflowLogs(int companyKey, int processInstanceKey) {
        // Returns every log of the process instance, unfiltered; loadTaskflowLogsByUser narrows
        // the same DAO result.
        return StateDao.loadTaskflowLogs(companyKey, processInstanceKey);
    }

    @Override
    public List<TaskflowLog> loadTaskflowLogsByUser(int companyKey, int processInstanceKey, int userKey) {
        // ArrayList result. It stays empty when the DAO returns null or no log was executed by
        // userKey.
        List<TaskflowLog> result = new ArrayList<TaskflowLog>();
        List<TaskflowLog> taskflowLogs = StateDao.loadTaskflowLogs(companyKey, processInstanceKey);
        if (taskflowLogs != null) {
            for (TaskflowLog taskflowLog : taskflowLogs) {
                // Logs whose executedBy differs from userKey are skipped. For logs executed by 5,
                // 9 and 5 with userKey 5, the first and third are returned in order.
                if (taskflowLog.getExecutedBy() != userKey) {
                    continue;
                }
                result.add(taskflowLog);
            }
        }
        return result;
    }

	@Override
	public void emailStateProcedure(FormSetting fs, Company company, User user,
			Project proj, int objKey, int udaSet, int oldStateInstanceKey,
			StateInstance stateInstance, ToDo todo, boolean stateInsUseConditionalState) {
		// Every value defaults to the empty string, so the overload gets non-null text even
		// without a form.
		String emailTo = "";
		String extraEmailTo = "";
		String hiddenExtraEmailTo = "";
		String emailSubject = "";
		String emailContents = "";
		String processReply = "";
		String whyChange="";
		// With a null form, all seven values stay empty and the overload is still called.
		if (fs != null) {
			emailTo = fs.getValue("mail_to", "");
			extraEmailTo = fs.getValue("extra_email_list", "");
			hiddenExtraEmailTo = fs.getValue("hidden_extra_email_list", "");
			emailSubject = fs.getValue("subject", "");
			emailContents = fs.getValue("email_contents", "");
			whyChange = fs.getValue("why_change", "");
			// process_reply falls back to the why_change value. A form with why_change "late" and
			// no process_reply passes "late" as processReply.
			processReply = fs.getValue("process_reply",whyChange);
		}
		
		// The values read from the form are passed, with the other arguments unchanged, to the
		// overload that takes them directly.
		emailStateProcedure(company, user, proj, objKey, udaSet, oldStateInstanceKey,
				stateInstance, emailTo, extraEmailTo, hiddenExtraEmailTo, emailSubject,
				emailContents,todo,processReply, stateInsUseConditionalState);
	}
}
