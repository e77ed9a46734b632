/*
 * Applies a new workflow state to a document, topic or task, and creates process categories,
 * processes and state definitions, with Spring transaction advice and TransRetryAspect advice
 * reached through explicit calls into their AspectJ aspects. Each censoring operation is a pair of
 * static bodies: the outer one hands a closure and a static join-point part to
 * AnnotationTransactionAspect, and the inner one loads the object, logs the old-to-new state
 * change, writes the new state, deletes the object's to-dos through TransRetryAspect and drops
 * cached objects. The creation bodies draw fresh keys from GenKey before inserting through
 * StateDao. All bodies are static and reach the injected collaborators through their self
 * argument, and they read join-point parts that the static initializer builds when the class
 * loads.
 */
package com.fenmetia.tm.server;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.spring.transRetry.TransRetryAspect;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Doc;
import com.fenmetia.tm.data.LogUtil;
import com.fenmetia.tm.data.StateDef;
import com.fenmetia.tm.data.TaskBase;
import com.fenmetia.tm.data.Topic;
import com.fenmetia.tm.data.TopicBase;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.dao.DocDaoIF;
import com.fenmetia.tm.data.dao.ModLogDaoIF;
import com.fenmetia.tm.data.dao.StateDaoIF;
import com.fenmetia.tm.data.dao.TaskDaoIF;
import com.fenmetia.tm.data.dao.TopicDaoIF;
import com.fenmetia.tm.db.GenKey;
import java.util.List;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.aspectj.AbstractTransactionAspect;
import org.springframework.transaction.aspectj.AnnotationTransactionAspect;

@Service
public class TaskFlowIFImpl implements TaskFlowIF {

	/**
	 * Spring injects these collaborators into the instance; the static bodies below cannot read
	 * them directly and always reach them as self.StateDao, self.docIF and so on.
	 */
	@Autowired
	private StateDaoIF StateDao;
	@Autowired
	private TaskDaoIF TaskDao;
	@Autowired
	private TopicDaoIF TopicDao;
	@Autowired
	private DocDaoIF DocDao;
	@Autowired
	private ModLogDaoIF ModLogDao;
	@Autowired
	private GenKey genKey;
	@Autowired
	private DocIF docIF;
	@Autowired
	private ObjIF objIF;
	@Autowired
	private TaskIF taskIF;
	@Autowired
	private TopicIF topicIF;
	/**
	 * There is one join-point static part per advised call site, and each is read by exactly one
	 * method below: 42, 44 and 46 for deleteToDo, 43, 45, 47, 48 and 49 for the transactions, and
	 * 50 for createStateDef. The static block below builds them once.
	 */
	private static JoinPoint.StaticPart ajc$tjp_42;
	private static JoinPoint.StaticPart ajc$tjp_43;
	private static JoinPoint.StaticPart ajc$tjp_44;
	private static JoinPoint.StaticPart ajc$tjp_45;
	private static JoinPoint.StaticPart ajc$tjp_46;
	private static JoinPoint.StaticPart ajc$tjp_47;
	private static JoinPoint.StaticPart ajc$tjp_48;
	private static JoinPoint.StaticPart ajc$tjp_49;
	private static JoinPoint.StaticPart ajc$tjp_50;

	static {
		// The Factory is tied to this class so that every static part it makes reports
		// TaskFlowIFImpl as its declaring type; the parts are built once here and shared by every
		// call.
		Factory factory = new Factory("TaskFlowIFImpl.java", TaskFlowIFImpl.class);
		ajc$tjp_42 = factory.makeSJP("method-call",
				factory.makeMethodSig("1", "deleteToDo", "com.fenmetia.tm.server.TaskFlowIFImpl",
				"int:int:int:int:int:java.util.List",
				"projKey:toDoType:objKey:objType:companyKey:canDeleteToDoList", "", "void"), 2093);
		// A method-execution part describes the advised method itself and is what the transaction
		// aspect receives; its signature lists parameter types and names as colon-separated
		// strings, which must stay in the same order as the real parameters.
		ajc$tjp_43 = factory.makeSJP("method-execution",
				factory.makeMethodSig("1", "executeDocCensoringState", "com.fenmetia.tm.server.TaskFlowIFImpl",
				"com.fenmetia.tm.data.Company:com.fenmetia.tm.data.User:int:com.fenmetia.tm.data.StateDef:java.lang.String",
				"company:user:docKey:newState:processName", "com.fenmetia.framework.common.ServerException", "void"), 2071);
		ajc$tjp_44 = factory.makeSJP("method-call",
				factory.makeMethodSig("1", "deleteToDo", "com.fenmetia.tm.server.TaskFlowIFImpl",
				"int:int:int:int:int:java.util.List",
				"projKey:toDoType:objKey:objType:companyKey:canDeleteToDoList", "", "void"), 2151);
		ajc$tjp_45 = factory.makeSJP("method-execution",
				factory.makeMethodSig("1", "executeTopicCensoringState", "com.fenmetia.tm.server.TaskFlowIFImpl",
				"com.fenmetia.tm.data.Company:com.fenmetia.tm.data.User:int:com.fenmetia.tm.data.StateDef:java.lang.String",
				"company:user:topicKey:newState:processName", "com.fenmetia.framework.common.ServerException", "void"), 2112);
		ajc$tjp_46 = factory.makeSJP("method-call",
				factory.makeMethodSig("1", "deleteToDo", "com.fenmetia.tm.server.TaskFlowIFImpl",
				"int:int:int:int:int:java.util.List",
				"projKey:toDoType:objKey:objType:companyKey:canDeleteToDoList", "", "void"), 2187);
		ajc$tjp_47 = factory.makeSJP("method-execution",
				factory.makeMethodSig("1", "executeTaskCensoringState", "com.fenmetia.tm.server.TaskFlowIFImpl",
				"com.fenmetia.tm.data.Company:com.fenmetia.tm.data.User:int:com.fenmetia.tm.data.StateDef:java.lang.String",
				"company:user:taskKey:newState:processName", "com.fenmetia.framework.common.ServerException", "void"), 2168);
		ajc$tjp_48 = factory.makeSJP("method-execution",
				factory.makeMethodSig("1", "createProcessCategory", "com.fenmetia.tm.server.TaskFlowIFImpl",
				"com.fenmetia.tm.data.Company:java.lang.String",
				"company:newCategoryName", "com.fenmetia.framework.common.ServerException", "void"), 2467);
		ajc$tjp_49 = factory.makeSJP("method-execution",
				factory.makeMethodSig("1", "createProcess", "com.fenmetia.tm.server.TaskFlowIFImpl",
				"com.fenmetia.tm.data.Company:int:java.lang.String:java.lang.String:java.lang.String:java.lang.String:java.lang.String",
				"company:categoryKey:processName:processType:isAppliedForFlag:externalProcessID:isAppliedSignature", "", "int"), 2490);
		// Unlike the other parts, this one describes a call site inside createStateDefs, so the
		// aspect sees createStateDef being invoked from this class rather than executed.
		ajc$tjp_50 = factory.makeSJP("method-call",
				factory.makeMethodSig("2", "createStateDef", "com.fenmetia.tm.server.TaskFlowIFImpl",
				"int:int:java.lang.String:java.lang.String:java.lang.String:int:int:int:java.lang.String:java.lang.String:java.lang.String:java.lang.String:java.lang.String:java.lang.String:java.lang.String:java.lang.String:java.lang.String:java.lang.String:int",
				"companyKey:processKey:stateName:displayName:authRole:authKey:due:udaSet:emailTo:orgObjKeysForProjMgrs:orgObjKeysForProjWorkers:orgObjKeysForProjBrowsers:orgObjKeysForOrgSupervisors:orgObjKeysForOrgMembers:exteranlWorkflowFlag:isFinishedStateFlag:isRejectedStateFlag:isConditionalStateFlag:defaultStateKey", "com.fenmetia.framework.common.ServerException", "int"), 2559);
	}

	/**
	 * Inner body of executeDocCensoringState: the order is load, log, change state, delete to-dos,
	 * then evict cache, and any failure part way through is left to the surrounding transaction.
	 */
	static final void executeDocCensoringState_aroundBody154(TaskFlowIFImpl self, Company company, User user,
			int docKey, StateDef newState, String processName, JoinPoint point) {
		try {
			CtuResourceBundle rb = company.getResourceBundle();
			Doc oldDoc = self.docIF.getDoc(company, docKey);
			int oldDocRootKey = oldDoc.getRootObjKey();
			int oldDocStateKey = oldDoc.getStateKey();
			String oldStateName = "";
			// The old state is looked up only when both the root key and the state key are
			// positive; with a root key of 0 the name stays empty and the change log is built from
			// an empty old name to the new state's name.
			if (oldDocRootKey > 0 && oldDocStateKey > 0) {
				StateDef oldState = self.loadStateDef(company.getCompanyKey(), oldDocRootKey, oldDocStateKey);
				oldStateName = oldState.getStateName();
			}
			StringBuilder log = new StringBuilder();
			LogUtil.makeChangeLog(log, rb.getString("wm.label.states"), oldStateName, newState.getStateName(), rb, true);
			// The to-do list is read before adoptProcess writes the new state key, and that list
			// is later passed to deleteToDo as the to-dos it may delete.
			List toDoslist = self.loadToDoForObjKey(oldDocRootKey, docKey);
			// The process, process-instance and state-instance keys are copied unchanged from the
			// loaded document; only the state key comes from newState.
			self.DocDao.adoptProcess(oldDocRootKey, docKey, oldDoc.getProcessKey(), newState.getStateKey(),
					oldDoc.getProcessInstanceKey(), oldDoc.getStateInstanceKey());
			// The modification log is written only if makeChangeLog appended text to the builder,
			// so an empty builder leaves no log row.
			if (log.length() > 0) {
				self.ModLogDao.createModLog(company.getCompanyKey(), docKey, user.getUserKey(), log.toString());
			}
			int companyKey = company.getCompanyKey();
			// deleteToDo runs through the transaction retry aspect
			JoinPoint deleteToDoPoint = Factory.makeJP(ajc$tjp_42, self, self, new Object[] {
					Conversions.intObject(oldDocRootKey), Conversions.intObject(5), Conversions.intObject(docKey),
					Conversions.intObject(6), Conversions.intObject(companyKey), toDoslist });
			TransRetryAspect retryAspect = TransRetryAspect.aspectOf();
			// The closure array mirrors deleteToDo_aroundBody158's parameters in order: self as
			// caller, self as target, the six boxed deleteToDo arguments, then the join point made
			// just above.
			retryAspect.annoteAboveMethod(new TaskFlowIFImpl$AjcClosure153(new Object[] {
					self, self, Conversions.intObject(oldDocRootKey), Conversions.intObject(5),
					Conversions.intObject(docKey), Conversions.intObject(6), Conversions.intObject(companyKey),
					toDoslist, deleteToDoPoint }).linkClosureAndJoinPoint(4112));
			// Cache entries for the document's parent and for the document itself are removed
			// last, after every database write above has been issued.
			self.objIF.removeCachedObject(company.getCompanyKey(), oldDoc.getParentObjKey());
			self.objIF.removeCachedObject(company.getCompanyKey(), oldDoc.getDocObjKey());
		} catch (Throwable undeclared$) {
			// Any Throwable, checked or not, is handed to rethrow$ and its result is thrown, so
			// nothing escapes this body undeclared.
			throw rethrow$(undeclared$);
		}
	}

	// runs the document censoring body inside a transaction
	static final void executeDocCensoringState_aroundBody156(TaskFlowIFImpl self, Company company, User user,
			int docKey, StateDef newState, String processName, JoinPoint point) {
		// The int key is boxed with Conversions.intObject because the closure carries its
		// arguments as an Object array; the transaction aspect then runs the closure with
		// ajc$tjp_43 as the description of the advised method.
		AbstractTransactionAspect txAspect = AnnotationTransactionAspect.aspectOf();
		Object[] closureArgs = new Object[] {
				self, company, user, Conversions.intObject(docKey), newState, processName, point };
		txAspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(self,
				new TaskFlowIFImpl$AjcClosure155(closureArgs), ajc$tjp_43);
	}

	/**
	 * Plain forwarding call to deleteToDo on target with the unboxed arguments; the join point
	 * argument is not read here.
	 */
	static final void deleteToDo_aroundBody158(TaskFlowIFImpl self, TaskFlowIFImpl target, int projObjKey,
			int toDoType, int objKey, int objType, int companyKey, List canDeleteToDoList, JoinPoint point) {
		target.deleteToDo(projObjKey, toDoType, objKey, objType, companyKey, canDeleteToDoList);
	}

	/**
	 * Inner body of executeTopicCensoringState, following the same load, log, update, delete
	 * to-dos, evict order as the document body.
	 */
	static final void executeTopicCensoringState_aroundBody160(TaskFlowIFImpl self, Company company, User user,
			int topicKey, StateDef newState, String processName, JoinPoint point) {
		try {
			CtuResourceBundle rb = company.getResourceBundle();
			Topic oldTopic = self.topicIF.getTopic(company, topicKey);
			TopicBase oldTb = oldTopic.getTopicBase();
			int oldTbProjObjKey = oldTb.getProjObjKey();
			int oldTbStateKey = oldTb.getStateKey();
			String oldStateName = "";
			// As with documents, the old state name stays empty unless both the project object key
			// and the state key are positive.
			if (oldTbProjObjKey > 0 && oldTbStateKey > 0) {
				StateDef oldState = self.loadStateDef(company.getCompanyKey(), oldTbProjObjKey, oldTbStateKey);
				oldStateName = oldState.getStateName();
			}
			StringBuilder log = new StringBuilder();
			LogUtil.makeChangeLog(log, rb.getString("wm.label.states"), oldStateName, newState.getStateName(), rb, true);
			// The to-do list is looked up by the topic's object key, while the modification log
			// and deleteToDo below receive the topicKey argument.
			List toDoslist = self.loadToDoForObjKey(oldTbProjObjKey, oldTb.getTopicObjKey());
			// The whole topic row is rewritten with every field copied from the loaded TopicBase
			// except the state key; for example a topic in state 3 moved to state 7 is saved with
			// 7 and all other values as loaded, so the argument order must track updateTopic's
			// parameter list exactly.
			self.TopicDao.updateTopic(oldTb.getTopicObjKey(), company.getCompanyKey(), oldTb.getTopicOwnerKey(),
					oldTb.getParentObjKey(), newState.getStateKey(), oldTb.getProcessKey(),
					oldTb.getProcessInstanceKey(), oldTb.getStateInstanceKey(), oldTb.getSeqNo(),
					oldTb.getIsArchivedFlag(), oldTb.getTopicSummary(), oldTb.getTopicDesc(), oldTb.getAccessList(),
					oldTb.getUserGroupAccessList(), oldTb.getSubTeamAccessList(), oldTb.getOrgAccessList(),
					oldTb.getContainSubTopicFlag(), oldTb.getIsDocHolderFlag(), oldTb.getUda20(), oldTb.getUda21(),
					oldTb.getUda22(), oldTb.getUda23(), oldTb.getUda24(), oldTb.getUda25(), oldTb.getUda26(),
					oldTb.getUda27(), oldTb.getUda28(), oldTb.getUda29(), oldTb.getUda30(), oldTb.getUda31(),
					oldTb.getUda32(), oldTb.getUda33(), oldTb.getUda34(), oldTb.getUda35(), oldTb.getUda36(),
					oldTb.getUda37(), oldTb.getUda38(), oldTb.getUda39(), oldTb.getUda80(), oldTb.getUda81(),
					oldTb.getUda82(), oldTb.getUda83(), oldTb.getUda84(), oldTb.getUda85(), oldTb.getUda86(),
					oldTb.getUda87(), oldTb.getUda88(), oldTb.getUda89(), oldTb.getUda90(), oldTb.getUda91(),
					oldTb.getUda92(), oldTb.getUda93(), oldTb.getUda94(), oldTb.getUda95(), oldTb.getUda96(),
					oldTb.getUda97(), oldTb.getUda98(), oldTb.getUda99(), oldTb.getKnowledgeTypes(),
					oldTb.getIsMilestoneFlag(), oldTb.getDocSecurityPolicyKey());
			// Skipped when makeChangeLog left the builder empty.
			if (log.length() > 0) {
				self.ModLogDao.createModLog(company.getCompanyKey(), topicKey, user.getUserKey(), log.toString());
			}
			int companyKey = company.getCompanyKey();
			// deleteToDo runs through the transaction retry aspect
			JoinPoint deleteToDoPoint = Factory.makeJP(ajc$tjp_44, self, self, new Object[] {
					Conversions.intObject(oldTbProjObjKey), Conversions.intObject(6), Conversions.intObject(topicKey),
					Conversions.intObject(2), Conversions.intObject(companyKey), toDoslist });
			TransRetryAspect retryAspect = TransRetryAspect.aspectOf();
			retryAspect.annoteAboveMethod(new TaskFlowIFImpl$AjcClosure159(new Object[] {
					self, self, Conversions.intObject(oldTbProjObjKey), Conversions.intObject(6),
					Conversions.intObject(topicKey), Conversions.intObject(2), Conversions.intObject(companyKey),
					toDoslist, deleteToDoPoint }).linkClosureAndJoinPoint(4112));
			// The topic's parent and the topic object are evicted from the cache after the writes.
			self.objIF.removeCachedObject(company.getCompanyKey(), oldTb.getParentObjKey());
			self.objIF.removeCachedObject(company.getCompanyKey(), oldTb.getTopicObjKey());
		} catch (Throwable undeclared$) {
			throw rethrow$(undeclared$);
		}
	}

	// runs the topic censoring body inside a transaction
	static final void executeTopicCensoringState_aroundBody162(TaskFlowIFImpl self, Company company, User user,
			int topicKey, StateDef newState, String processName, JoinPoint point) {
		// Wraps the topic body: boxes topicKey, builds the closure and lets the transaction aspect
		// run it under ajc$tjp_45.
		AbstractTransactionAspect txAspect = AnnotationTransactionAspect.aspectOf();
		Object[] closureArgs = new Object[] {
				self, company, user, Conversions.intObject(topicKey), newState, processName, point };
		txAspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(self,
				new TaskFlowIFImpl$AjcClosure161(closureArgs), ajc$tjp_45);
	}

	/**
	 * Forwards the retried deleteToDo call for the topic case to target without using the join
	 * point.
	 */
	static final void deleteToDo_aroundBody164(TaskFlowIFImpl self, TaskFlowIFImpl target, int projObjKey,
			int toDoType, int objKey, int objType, int companyKey, List canDeleteToDoList, JoinPoint point) {
		target.deleteToDo(projObjKey, toDoType, objKey, objType, companyKey, canDeleteToDoList);
	}

	/**
	 * Inner body of executeTaskCensoringState; unlike the topic case it loads only the TaskBase by
	 * company key and changes just the state column through updateTaskState.
	 */
	static final void executeTaskCensoringState_aroundBody166(TaskFlowIFImpl self, Company company, User user,
			int taskKey, StateDef newState, String processName, JoinPoint point) {
		try {
			CtuResourceBundle rb = company.getResourceBundle();
			TaskBase oldTb = self.taskIF.getTaskBase(company.getCompanyKey(), taskKey);
			int oldTbProjObjKey = oldTb.getProjObjKey();
			int oldTbStateKey = oldTb.getStateKey();
			String oldStateName = "";
			// The old state is resolved only when the project object key and state key are both
			// positive, otherwise the logged old name is empty.
			if (oldTbProjObjKey > 0 && oldTbStateKey > 0) {
				StateDef oldState = self.loadStateDef(company.getCompanyKey(), oldTbProjObjKey, oldTbStateKey);
				oldStateName = oldState.getStateName();
			}
			StringBuilder log = new StringBuilder();
			LogUtil.makeChangeLog(log, rb.getString("wm.label.states"), oldStateName, newState.getStateName(), rb, true);
			// The task's to-dos are read before updateTaskState writes the new state and are then
			// passed on as the deletable list.
			List toDoslist = self.loadToDoForObjKey(oldTbProjObjKey, taskKey);
			self.TaskDao.updateTaskState(taskKey, company.getCompanyKey(), newState.getStateKey());
			// A modification log row is added only when the change text is non-empty.
			if (log.length() > 0) {
				self.ModLogDao.createModLog(company.getCompanyKey(), taskKey, user.getUserKey(), log.toString());
			}
			int companyKey = company.getCompanyKey();
			// deleteToDo runs through the transaction retry aspect
			JoinPoint deleteToDoPoint = Factory.makeJP(ajc$tjp_46, self, self, new Object[] {
					Conversions.intObject(oldTbProjObjKey), Conversions.intObject(1), Conversions.intObject(taskKey),
					Conversions.intObject(3), Conversions.intObject(companyKey), toDoslist });
			TransRetryAspect retryAspect = TransRetryAspect.aspectOf();
			// Closure for the retried deleteToDo call, laid out as self, target, six boxed
			// arguments and the join point built from ajc$tjp_46.
			retryAspect.annoteAboveMethod(new TaskFlowIFImpl$AjcClosure165(new Object[] {
					self, self, Conversions.intObject(oldTbProjObjKey), Conversions.intObject(1),
					Conversions.intObject(taskKey), Conversions.intObject(3), Conversions.intObject(companyKey),
					toDoslist, deleteToDoPoint }).linkClosureAndJoinPoint(4112));
			// Both the task's parent object and the task object are dropped from the cache last.
			self.objIF.removeCachedObject(company.getCompanyKey(), oldTb.getParentObjKey());
			self.objIF.removeCachedObject(company.getCompanyKey(), oldTb.getTaskObjKey());
		} catch (Throwable undeclared$) {
			throw rethrow$(undeclared$);
		}
	}

	// runs the task censoring body inside a transaction
	static final void executeTaskCensoringState_aroundBody168(TaskFlowIFImpl self, Company company, User user,
			int taskKey, StateDef newState, String processName, JoinPoint point) {
		// Wraps the task body in the transaction aspect using ajc$tjp_47 and a closure over the
		// boxed task key.
		AbstractTransactionAspect txAspect = AnnotationTransactionAspect.aspectOf();
		Object[] closureArgs = new Object[] {
				self, company, user, Conversions.intObject(taskKey), newState, processName, point };
		txAspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(self,
				new TaskFlowIFImpl$AjcClosure167(closureArgs), ajc$tjp_47);
	}

	/**
	 * The category key comes from the process_category_key sequence of GenKey before the insert,
	 * so a failed insert still consumes a key.
	 */
	static final void createProcessCategory_aroundBody170(TaskFlowIFImpl self, Company company,
			String newCategoryName, JoinPoint point) {
		int companyKey = company.getCompanyKey();
		int categoryKey = self.genKey.genKey("process_category_key");
		self.StateDao.createProcessCategory(companyKey, categoryKey, newCategoryName);
	}

	// runs the process category creation inside a transaction
	static final void createProcessCategory_aroundBody172(TaskFlowIFImpl self, Company company,
			String newCategoryName, JoinPoint point) {
		// Transaction wrapper around createProcessCategory_aroundBody170, passing ajc$tjp_48 as
		// the advised method.
		AbstractTransactionAspect txAspect = AnnotationTransactionAspect.aspectOf();
		Object[] closureArgs = new Object[] { self, company, newCategoryName, point };
		txAspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(self,
				new TaskFlowIFImpl$AjcClosure171(closureArgs), ajc$tjp_48);
	}

	/**
	 * Draws a new key from the process_key sequence and inserts the process with it, returning
	 * that key to the caller.
	 */
	static final int createProcess_aroundBody174(TaskFlowIFImpl self, Company company, int categoryKey,
			String processName, String processType, String isAppliedForFlag, String externalProcessID,
			String isAppliedSignature, JoinPoint point) {
		int companyKey = company.getCompanyKey();
		int processKey = self.genKey.genKey("process_key");
		// The key is passed twice, as an int and as its decimal string, so a key of 1042 is stored
		// as 1042 and as "1042"; the flag after processType is always "N" here.
		self.StateDao.createProcess(companyKey, categoryKey, processKey, "" + processKey, processName, processType,
				"N", isAppliedForFlag, isAppliedSignature);
		return processKey;
	}

	// runs the process creation inside a transaction and returns the new process key
	static final int createProcess_aroundBody176(TaskFlowIFImpl self, Company company, int categoryKey,
			String processName, String processType, String isAppliedForFlag, String externalProcessID,
			String isAppliedSignature, JoinPoint point) {
		// Transaction wrapper for createProcess; the closure carries all seven arguments plus the
		// join point.
		AbstractTransactionAspect txAspect = AnnotationTransactionAspect.aspectOf();
		Object[] closureArgs = new Object[] { self, company, Conversions.intObject(categoryKey), processName,
				processType, isAppliedForFlag, externalProcessID, isAppliedSignature, point };
		// The transaction aspect returns an Object, so Conversions.intValue unboxes it back to the
		// process key produced by the inner body.
		return Conversions.intValue(txAspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(self,
				new TaskFlowIFImpl$AjcClosure175(closureArgs), ajc$tjp_49));
	}

	/**
	 * Forwards to target.createStateDef with all nineteen arguments and returns its int result.
	 */
	static final int createStateDef_aroundBody178(TaskFlowIFImpl self, TaskFlowIFImpl target, int companyKey,
			int processKey, String stateName, String displayName, String stateDesc, int sortOrder,
			int stateCategory, int workflowFlags, String option1, String option2, String option3, String option4,
			String option5, String option6, String externalWorkflow, String isFinishedStateFlag,
			String isRejectedStateFlag, String isConditionalStateFlag, int defaultStateKey, JoinPoint point) {
		try {
			return target.createStateDef(companyKey, processKey, stateName, displayName, stateDesc, sortOrder,
					stateCategory, workflowFlags, option1, option2, option3, option4, option5, option6,
					externalWorkflow, isFinishedStateFlag, isRejectedStateFlag, isConditionalStateFlag,
					defaultStateKey);
		} catch (Throwable undeclared$) {
			// Any Throwable from createStateDef goes through rethrow$, whose result is thrown.
			throw rethrow$(undeclared$);
		}
	}

	// creates one state definition per row, 0 through rowCount, each through the retrying createStateDef
	static final void createStateDefs_aroundBody180(TaskFlowIFImpl self, int companyKey, int processKey,
			int rowCount, String[] stateName, String[] displayName, String externalWorkflow,
			String[] isFinishedStateFlag, String[] isRejectedStateFlag, String[] isConditionalStateFlag,
			int defaultStateKey, JoinPoint point) {
		try {
			// The loop includes rowCount itself, so each array must hold at least rowCount plus
			// one entries; rowCount 2 creates rows 0, 1 and 2, and a negative rowCount creates
			// none.
			for (int i = 0; i <= rowCount; i++) {
				// Each row gets its own join point; description and the six option strings are
				// empty, the three int settings are 0, and externalWorkflow and defaultStateKey
				// are the same for every row.
				JoinPoint createStateDefPoint = Factory.makeJP(ajc$tjp_50, self, self, new Object[] {
						Conversions.intObject(companyKey), Conversions.intObject(processKey), stateName[i],
						displayName[i], "", Conversions.intObject(0), Conversions.intObject(0),
						Conversions.intObject(0), "", "", "", "", "", "", externalWorkflow, isFinishedStateFlag[i],
						isRejectedStateFlag[i], isConditionalStateFlag[i], Conversions.intObject(defaultStateKey) });
				TransRetryAspect retryAspect = TransRetryAspect.aspectOf();
				// The retry advice returns the boxed state key, which is unboxed and then
				// discarded, so callers of createStateDefs never see the new keys.
				Conversions.intValue(retryAspect.annoteAboveMethod(new TaskFlowIFImpl$AjcClosure179(new Object[] {
						self, self, Conversions.intObject(companyKey), Conversions.intObject(processKey),
						stateName[i], displayName[i], "", Conversions.intObject(0), Conversions.intObject(0),
						Conversions.intObject(0), "", "", "", "", "", "", externalWorkflow, isFinishedStateFlag[i],
						isRejectedStateFlag[i], isConditionalStateFlag[i], Conversions.intObject(defaultStateKey),
						createStateDefPoint }).linkClosureAndJoinPoint(4112)));
			}
		} catch (Throwable undeclared$) {
			// Any Throwable from a row stops the loop, leaving earlier rows as already created,
			// and is thrown through rethrow$.
			throw rethrow$(undeclared$);
		}
	}
}
