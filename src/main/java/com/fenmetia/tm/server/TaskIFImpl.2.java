package com.fenmetia.tm.server;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.Literal;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormBean;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.servlet.HttpLanguage;
import com.fenmetia.framework.spring.transRetry.TransRetryAspect;
import com.fenmetia.tm.app.AppConstants;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.TaskBase;
import com.fenmetia.tm.data.TopicBase;
import com.fenmetia.tm.data.TreeNode;
import com.fenmetia.tm.data.TreeRoot;
import com.fenmetia.tm.data.Usage;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.dao.TaskDaoIF;
import com.fenmetia.tm.data.dao.UsageDaoIF;
import com.fenmetia.tm.server.task.TaskUtil;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Task service. Write operations and the parent-task lookup are not run directly but handed to
 * TransRetryAspect, which receives the arguments and a join point.
 */
@Service
public class TaskIFImpl implements TaskIF {

    @Autowired
    private TaskDaoIF TaskDao;
    @Autowired
    private UsageDaoIF UsageDao;
    @Autowired
    private ObjIF objIF;
    private static JoinPoint.StaticPart ajc$tjp_2;
    private static JoinPoint.StaticPart ajc$tjp_4;
    private static JoinPoint.StaticPart ajc$tjp_11;
    private static JoinPoint.StaticPart ajc$tjp_14;
    private static JoinPoint.StaticPart ajc$tjp_15;
    private static JoinPoint.StaticPart ajc$tjp_16;
    private static JoinPoint.StaticPart ajc$tjp_17;
    private static JoinPoint.StaticPart ajc$tjp_18;
    private static JoinPoint.StaticPart ajc$tjp_20;
    private static JoinPoint.StaticPart ajc$tjp_22;

    @Override
    public List<TaskBase> getAllTasksOfNonDefaultUdaSetByProjKey(int projObjKey) {
	List<Integer> udaSets = new ArrayList<Integer>();
	for (int udaSet : AppConstants.OTHER_TASK_UDA_SET_ARRAY)
	    udaSets.add(udaSet);
	StringBuilder literal = new StringBuilder();
	literal.append(" AND t.uda_set in (");
	literal.append(CtuUtil.joinTokens(udaSets, ","));
	literal.append(") ");

	return TaskDao.findTasks(projObjKey, null, new Literal(literal.toString()), new Literal(""));
    }

    @Override
    public List<TaskBase> getAllTasksOfNonDefaultUdaSetByParentKey(int projObjKey, int parentObjKey) {
	List<Integer> udaSets = new ArrayList<Integer>();
	for (int udaSet : AppConstants.OTHER_TASK_UDA_SET_ARRAY)
	    udaSets.add(udaSet);
	StringBuilder literal = new StringBuilder();
	// parentObjKey is an int, so it is added as digits. For 42 the text is " AND t.parent_obj_key
	// = 42".
	literal.append(" AND t.parent_obj_key = ");
	literal.append(parentObjKey);
	literal.append(" AND t.uda_set in (");
	literal.append(CtuUtil.joinTokens(udaSets, ","));
	literal.append(") ");

	return TaskDao.findTasks(projObjKey, null, new Literal(literal.toString()), new Literal(""));
    }

    @Override
    public boolean checkTopicAccessPermission(Company company, Project project ,User user, boolean canManage, TaskBase task) throws ServerException{
	List<TaskBase> tasks = new ArrayList<TaskBase>();
	if(task != null){
	    tasks.add(task);
	    topicAccessPermissionFilter(company, project, user, canManage, tasks);
	}
	return (tasks.size() > 0);
    }
    
    @Override
    public void topicAccessPermissionFilter(Company company, Project project, User user, boolean canManage, List<TaskBase> tasks){
	try {
	    // 先判斷專案是否有啟用topic accessList，且使用者是否屬於manage
	    if(project.getProjBase().checkTopicAccess() && !canManage){
		TreeRoot tRoot = project.getTreeRoot();
		List<Integer> disAllowTopics = new ArrayList<Integer>();
		List<TaskBase> removeTask = new ArrayList<TaskBase>();
		Iterator iter = null;
		// Disallowed topics are collected only for three-tier projects. For any other project the
		// list stays empty and no task is removed.
		if(project.getProjBase().isThreeTier()){
		    List<TreeNode> topicNodes = tRoot.getAllNodesInOrder();
		    iter = topicNodes.iterator();
		    while (iter.hasNext()) {
			TreeNode tNode = (TreeNode) iter.next();			
			TopicBase tBase = (TopicBase)tNode.getValue();
			// Every node of the tree is taken as a TopicBase. A topic goes into disAllowTopics
			// when the user is not in its access list.
			boolean topicAccess = tBase.inAccessList(user);
			if(!topicAccess){
			    disAllowTopics.add(tBase.getTopicObjKey());
			}
		    }
		}
		// 接著判斷專案中的task是否為無權限的topic項下的
		if(disAllowTopics.size() > 0){
		    if(tasks.size() > 0){
			iter = tasks.iterator();
			while(iter.hasNext()){
			    TaskBase tb = (TaskBase) iter.next();
			    int pObjKey = tb.getParentObjKey();
			    // The parent's type is looked up per task, so each task costs one call to objIF.
			    int objType = objIF.getObjType(company.getCompanyKey(), pObjKey);
			    // For type 2 the direct parent key is matched against the disallowed topic keys.
			    if(objType == 2){
				if(disAllowTopics.contains(tb.getParentObjKey()))
				    removeTask.add(tb);		
			    } else if(objType == 3) {
				// task's parent is task, so check the parent task's parent instead
				int companyKey = company.getCompanyKey();
				int parentObjKey = tb.getParentObjKey();
				// the parent task is loaded through the transaction retry aspect
				JoinPoint point = Factory.makeJP(ajc$tjp_2, this, this, Conversions.intObject(companyKey), Conversions.intObject(parentObjKey));
				TransRetryAspect aspect = TransRetryAspect.aspectOf();
				Object[] args = new Object[] { this, this, Conversions.intObject(companyKey), Conversions.intObject(parentObjKey), point };
				TaskBase ptb = (TaskBase) aspect.annoteAboveMethod(new TaskIFImpl$AjcClosure7(args).linkClosureAndJoinPoint(4112));
				int topParentObjKey = ptb.getParentObjKey();
				if(disAllowTopics.contains(topParentObjKey)){
				    removeTask.add(tb);
				}
			    }
			}
		    }    
		}
		// Removal waits until the loop is done, because changing tasks while its iterator is open
		// would make the next call to next() fail. removeAll drops every entry equal to one in
		// removeTask.
		tasks.removeAll(removeTask);
	    }
	} catch (Throwable thrown) {
	    throw rethrow$(thrown);
	} 
    }

    @Override
    public List<TaskBase> loadTasksByParent(int parentObjKey, int udaSet) {
	return TaskDao.loadTasks(parentObjKey, udaSet);
    }

    @Override
    public Usage getTaskByUsage(int companyKey, int projObjKey) {
	return UsageDao.loadProjUsage(companyKey, projObjKey);
    }

    @Override
    public List<TaskBase> loadTasksByProject(int projObjKey, int udaSet) {
	return TaskDao.loadAllTasksByProject(projObjKey, udaSet);
    }

    /**
     * Load Task List By Task Keys ( syntax: in )
     */
    @Override
    public List<TaskBase> loadTasksByTaskKeys(int companyKey, Collection<?> taskKeys) {
	// Returns an empty list without querying. With no keys the clause would be "in ( )", which is
	// not valid SQL.
	if (taskKeys == null || taskKeys.isEmpty()) {
	    return new ArrayList<TaskBase>();
	}
	StringBuilder literal = new StringBuilder();
	literal.append(" AND t.task_obj_key in (");
	literal.append(CtuUtil.joinTokens(taskKeys, ","));
	literal.append(" )");

	return TaskDao.findTasks(companyKey, new Literal(literal.toString()));
    }

    /**
     * rollbackFor = Throwable.class makes the transaction roll back on the checked
     * ValidationException and ServerException too. Spring by default rolls back only on unchecked
     * exceptions.
     */
    @Transactional(rollbackFor = Throwable.class)
    @Override
    public int createTask(User user, Company company, Project project, int parentObjKey, int parentType, int udaSet, int sdaSet, FormSetting<FormBean> fs, boolean byWorker,
	    ValidationException ve) throws ValidationException, ServerException {
	try {
	    // the actual work runs inside the transaction retry aspect
	    JoinPoint point = Factory.makeJP(ajc$tjp_4, this, this, new Object[] { user, company, project, Conversions.intObject(parentObjKey),
		    Conversions.intObject(parentType), Conversions.intObject(udaSet), Conversions.intObject(sdaSet), fs, Conversions.booleanObject(byWorker), ve });
	    TransRetryAspect aspect = TransRetryAspect.aspectOf();
	    // The args array must keep this order: this, then the method arguments as declared, then
	    // the join point last.
	    Object[] args = new Object[] { this, user, company, project, Conversions.intObject(parentObjKey), Conversions.intObject(parentType),
		    Conversions.intObject(udaSet), Conversions.intObject(sdaSet), fs, Conversions.booleanObject(byWorker), ve, point };
	    return Conversions.intValue(aspect.annoteAboveMethod(new TaskIFImpl$AjcClosure13(args).linkClosureAndJoinPoint(69648)));
	} catch (Throwable thrown) {
	    throw rethrow$(thrown);
	}
    }

    /**
     * Same as the other createTask, with an explicit Connection plus the ignoreUdaIsRequired and
     * doAggregate flags. This one also rolls back on any Throwable.
     */
    @Transactional(rollbackFor = Throwable.class)
    @Override
    public int createTask(Connection conn, User user, Company company, Project project, int parentObjKey, int parentType, int udaSet, int sdaSet, FormSetting<FormBean> fs,
	    boolean byWorker, boolean ignoreUdaIsRequired, boolean doAggregate, ValidationException ve) throws ValidationException, ServerException {
	try {
	    JoinPoint point = Factory.makeJP(ajc$tjp_11, this, this, new Object[] { conn, user, company, project, Conversions.intObject(parentObjKey),
		    Conversions.intObject(parentType), Conversions.intObject(udaSet), Conversions.intObject(sdaSet), fs, Conversions.booleanObject(byWorker),
		    Conversions.booleanObject(ignoreUdaIsRequired), Conversions.booleanObject(doAggregate), ve });
	    TransRetryAspect aspect = TransRetryAspect.aspectOf();
	    Object[] args = new Object[] { this, conn, user, company, project, Conversions.intObject(parentObjKey), Conversions.intObject(parentType),
		    Conversions.intObject(udaSet), Conversions.intObject(sdaSet), fs, Conversions.booleanObject(byWorker),
		    Conversions.booleanObject(ignoreUdaIsRequired), Conversions.booleanObject(doAggregate), ve, point };
	    return Conversions.intValue(aspect.annoteAboveMethod(new TaskIFImpl$AjcClosure29(args).linkClosureAndJoinPoint(69648)));
	} catch (Throwable thrown) {
	    throw rethrow$(thrown);
	}
    }

    @SuppressWarnings("unchecked")
    @Transactional
    @Override
    public List<TaskBase> createMultipleTask(User user, Company company, Project project, int topicObjKey, int parentObjKey, int parentType, int udaSet, int sdaSet, FormSetting<FormBean> fs,
	    ProjectPath pp, HttpLanguage language, boolean byWorker, ValidationException ve) throws ValidationException, ServerException {
	try {
	    JoinPoint point = Factory.makeJP(ajc$tjp_14, this, this, new Object[] { user, company, project, Conversions.intObject(topicObjKey),
		    Conversions.intObject(parentObjKey), Conversions.intObject(parentType), Conversions.intObject(udaSet), Conversions.intObject(sdaSet),
		    fs, pp, language, Conversions.booleanObject(byWorker), ve });
	    TransRetryAspect aspect = TransRetryAspect.aspectOf();
	    Object[] args = new Object[] { this, user, company, project, Conversions.intObject(topicObjKey), Conversions.intObject(parentObjKey),
		    Conversions.intObject(parentType), Conversions.intObject(udaSet), Conversions.intObject(sdaSet), fs, pp, language,
		    Conversions.booleanObject(byWorker), ve, point };
	    return (List<TaskBase>) aspect.annoteAboveMethod(new TaskIFImpl$AjcClosure37(args).linkClosureAndJoinPoint(69648));
	} catch (Throwable thrown) {
	    throw rethrow$(thrown);
	}
    }

    @Transactional
    @Override
    public void lockTask(User user, Company company, TaskBase task) throws ValidationException {
	try {
	    JoinPoint point = Factory.makeJP(ajc$tjp_15, this, this, new Object[] { user, company, task });
	    TransRetryAspect aspect = TransRetryAspect.aspectOf();
	    Object[] args = new Object[] { this, user, company, task, point };
	    aspect.annoteAboveMethod(new TaskIFImpl$AjcClosure41(args).linkClosureAndJoinPoint(69648));
	} catch (Throwable thrown) {
	    throw rethrow$(thrown);
	}
    }

    @Transactional
    @Override
    public void unlockTask(User user, Company company, TaskBase task) throws ValidationException {
	try {
	    JoinPoint point = Factory.makeJP(ajc$tjp_16, this, this, new Object[] { user, company, task });
	    TransRetryAspect aspect = TransRetryAspect.aspectOf();
	    Object[] args = new Object[] { this, user, company, task, point };
	    aspect.annoteAboveMethod(new TaskIFImpl$AjcClosure45(args).linkClosureAndJoinPoint(69648));
	} catch (Throwable thrown) {
	    throw rethrow$(thrown);
	}
    }

    @Transactional
    @Override
    public void batchLockTasks(User user, Company company, List<TaskBase> taskBaseList) {
	try {
	    JoinPoint point = Factory.makeJP(ajc$tjp_17, this, this, new Object[] { user, company, taskBaseList });
	    TransRetryAspect aspect = TransRetryAspect.aspectOf();
	    Object[] args = new Object[] { this, user, company, taskBaseList, point };
	    aspect.annoteAboveMethod(new TaskIFImpl$AjcClosure49(args).linkClosureAndJoinPoint(69648));
	} catch (Throwable thrown) {
	    throw rethrow$(thrown);
	}
    }

    @Transactional
    @Override
    public void batchUnlockTasks(User user, Company company, List<TaskBase> taskBaseList) throws ValidationException, ServerException {
	try {
	    JoinPoint point = Factory.makeJP(ajc$tjp_18, this, this, new Object[] { user, company, taskBaseList });
	    TransRetryAspect aspect = TransRetryAspect.aspectOf();
	    Object[] args = new Object[] { this, user, company, taskBaseList, point };
	    aspect.annoteAboveMethod(new TaskIFImpl$AjcClosure53(args).linkClosureAndJoinPoint(69648));
	} catch (Throwable thrown) {
	    throw rethrow$(thrown);
	}
    }

    /**
     * Delegates unchanged to TaskUtil.validateOwner.
     */
    private void validateOwner(Object obj, int stateOrInstanceKey, String suffixIndex, FormSetting<FormBean> fs, CtuResourceBundle rb, ValidationException ve) {
	TaskUtil.validateOwner(obj, stateOrInstanceKey, suffixIndex, fs, rb, ve);
    }

    @Transactional
    @Override
    public void updateTask(User user, Company company, Project project, TaskBase oldTask, FormSetting fs, boolean byWorker) throws ValidationException, ServerException {
	try {
	    JoinPoint point = Factory.makeJP(ajc$tjp_20, this, this, new Object[] { user, company, project, oldTask, fs, Conversions.booleanObject(byWorker) });
	    TransRetryAspect aspect = TransRetryAspect.aspectOf();
	    Object[] args = new Object[] { this, user, company, project, oldTask, fs, Conversions.booleanObject(byWorker), point };
	    aspect.annoteAboveMethod(new TaskIFImpl$AjcClosure59(args).linkClosureAndJoinPoint(69648));
	} catch (Throwable thrown) {
	    throw rethrow$(thrown);
	}
    }

    @Transactional
    @Override
    public void updateTaskWithoutWebservice(User user, Company company, Project project, TaskBase oldTask, FormSetting fs, boolean byWorker) throws ValidationException, ServerException {
	try {
	    JoinPoint point = Factory.makeJP(ajc$tjp_22, this, this, new Object[] { user, company, project, oldTask, fs, Conversions.booleanObject(byWorker) });
	    TransRetryAspect aspect = TransRetryAspect.aspectOf();
	    Object[] args = new Object[] { this, user, company, project, oldTask, fs, Conversions.booleanObject(byWorker), point };
	    aspect.annoteAboveMethod(new TaskIFImpl$AjcClosure65(args).linkClosureAndJoinPoint(69648));
	} catch (Throwable thrown) {
	    throw rethrow$(thrown);
	}
    }
}
