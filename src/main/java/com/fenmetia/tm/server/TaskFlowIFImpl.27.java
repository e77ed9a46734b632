package com.fenmetia.tm.server;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.spring.transRetry.TransRetry;
import com.fenmetia.tm.app.AppUtil;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Doc;
import com.fenmetia.tm.data.ProcessInstanceBase;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.ScheduleDraft;
import com.fenmetia.tm.data.StateInstance;
import com.fenmetia.tm.data.TaskBase;
import com.fenmetia.tm.data.ToDo;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.UserBrief;
import com.fenmetia.tm.data.WorkSheet;
import com.fenmetia.tm.data.dao.AlarmDaoIF;
import com.fenmetia.tm.data.dao.DocDaoIF;
import com.fenmetia.tm.data.dao.MarsDaoIF;
import com.fenmetia.tm.data.dao.ModLogDaoIF;
import com.fenmetia.tm.data.dao.ProjectDaoIF;
import com.fenmetia.tm.data.dao.StateDaoIF;
import com.fenmetia.tm.data.dao.TaskDaoIF;
import com.fenmetia.tm.data.dao.ToDoDaoIF;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Coordinates to-do creation, owner assignment, notifications and process revocation, each public
 * method running in one transaction.
 */
@Service
public class TaskFlowIFImpl implements TaskFlowIF {
	private Logger logger = LoggerFactory.getLogger(this.getClass());

	@Autowired
	private ProjectDaoIF ProjectDao;
	
	@Autowired
	private StateDaoIF StateDao;
	
	@Autowired
	private TaskDaoIF TaskDao;
	
	@Autowired
	private ToDoDaoIF ToDoDao;
	
	@Autowired
	private DocDaoIF DocDao;
	
	@Autowired
	private AlarmDaoIF AlarmDao;
	
	@Autowired
	private ModLogDaoIF ModLogDao;
	
	@Autowired
	private MarsDaoIF MarsDao;

	@Autowired
	private MarsIF marsIF;
	
	@Autowired
	private NotifierIF notifierIF;
	
	@Autowired
	private ProjectIF projectIF;
	
	@Autowired
	private TaskIF taskIF;

  @Autowired
  private UserIF userIF = null;

  @Autowired
  private MarsDaoIF marsDaoIF;
  
  @Autowired
  private MainpageIF mainpageIF;
  
  @Autowired
  private PushNotificationIF pushNotificationIF;
	

  
	@Override
	@TransRetry
	@Transactional
	public ToDo createToDoAndDeleteToDo (
					FormSetting fs, Company company, User user, Project proj, int objKey, int objType, int udaSet,
					String toDoSummary, int oldStateInstanceKey, StateInstance newStateInstance, boolean hasNextStepInstance, 
					int[] authorizedUserKeys, boolean stateInsUseConditionalState) {
		try {
			int toDoKey = -1;
			int projObjKey = 0;
			boolean addAlarm = false;

			if(proj != null) {
				// A worksheet uses its own object key; with no project the key stays 0.
				if (proj instanceof WorkSheet) projObjKey = ((WorkSheet) proj).getWorkSheetObjKey();
				else projObjKey = proj.getProjObjKey();
			}
			int toDoType = AppUtil.convertUdaSetToToDoType (udaSet);

			int newStateInsKey = 0;
			if (newStateInstance != null) {
				newStateInsKey = newStateInstance.getStateInstanceKey();
			}

			// Old to-dos are kept only when both state keys are 0 and a next step exists; every
			// other combination deletes them first.
			if (newStateInsKey != 0 || newStateInsKey != oldStateInstanceKey || !hasNextStepInstance) {
				// delete todo of this obj
				List<ToDo> oldToDoList = this.loadToDoForObjKey(projObjKey, objKey);
				
				int companyKey = company.getCompanyKey();
				this.deleteToDos(projObjKey, toDoType, objKey, objType, companyKey, oldToDoList);
			}

			this.logger.info("ToDoType: {}", Integer.valueOf(toDoType));
			this.logger.info("objKey: {}", Integer.valueOf(objKey));
			this.logger.info("objType: {}", Integer.valueOf(objType));
			this.logger.info("hasNextStepInstance: {}", Boolean.valueOf(hasNextStepInstance));
			this.logger.info("newStateInstanceKey: {}", Integer.valueOf(newStateInsKey));
			this.logger.info("oldStateInstanceKey: {}", Integer.valueOf(oldStateInstanceKey));
			this.logger.info("oldStateInstanceKey: {}", Integer.valueOf(oldStateInstanceKey));
			this.logger.info("stateInsUseConditionalState: {}", Boolean.valueOf(stateInsUseConditionalState));
			
			// A new to-do is created only for a next step with a new state instance whose key
			// changed, or whose state is conditional.
			if (hasNextStepInstance == true && newStateInstance != null && (stateInsUseConditionalState == true || newStateInsKey != oldStateInstanceKey)) {
				int procInsKey = newStateInstance.getProcessInstanceKey();
				int stateInsKey = newStateInstance.getStateInstanceKey();
				int due = newStateInstance.getDue();
				
				toDoKey = this.createToDo(company, projObjKey, toDoType, objKey, objType, procInsKey, stateInsKey,
						toDoSummary, "", due);

				// The alarm row is created only for a created to-do with a due value above 0; the
				// user alert is added later, after owners are set.
				if (toDoKey > 0 && newStateInstance.getDue() > 0) {
					this.notifierIF.createAlarmInDB(company.getCompanyKey(), 7, toDoKey);
					addAlarm = true;
				}
			}
			
			ToDo toDo = null;
			if (toDoKey > 0) {
				// Owners are reset on the freshly created to-do, and it is then reloaded so the
				// returned copy and the notifications carry the new owner data.
				toDo = this.getToDo(projObjKey, toDoKey);
				//add todo's owner
				this.resetToDoOwnerAndToDoOwnerMapping(company, toDo, authorizedUserKeys, null, null);
				// reload
				toDo = this.getToDo(projObjKey, toDoKey);
				
				//create alert for person to do Todo
				if (addAlarm == true)
					this.notifierIF.addAlarm(company, 7, toDoKey, 0);
				
				// A failed email is logged and swallowed, so the to-do, the push notification and
				// the cache clearing still go ahead.
				try {
					//send mail notification for todo of new created object
					if(proj instanceof WorkSheet) {
						this.notifierIF.emailWorkSheetIssueToDo(company, (WorkSheet)proj, objKey, toDo, true);
					}
					else {
						this.notifierIF.emailToDo(company, (proj != null ? proj.getProjBase() : null), objKey, toDo, true);
					}
				} catch (Exception e) {
					this.logger.warn("send notify of proj Todo failed! ", e);
				}
				
				//send push notification
				this.pushNotificationIF.sendToDoPushNotification(company, user, toDo, proj);
				
				//clear userz obj by user
				this.mainpageIF.clearCachedUserzObjByUser(company.getCompanyKey(), user.getUserKey());
				// This loop requires a non-null array.
				for(int key : authorizedUserKeys) {
					this.mainpageIF.clearCachedUserzObjByUser(company.getCompanyKey(), key);
				}
			}
			
			this.emailStateProcedure(
							fs, company, user, proj, objKey, udaSet, oldStateInstanceKey,
							newStateInstance, toDo, stateInsUseConditionalState);

			return toDo;
		} catch (Throwable thrown) {
			throw rethrow$(thrown);
		}
	}

	
	@Override
	@TransRetry
	@Transactional
	public void resetToDoOwnerAndToDoOwnerMapping(
			Company company, ToDo toDo, int[] authorizedUserKeys, Integer executedUserKey, List originTodoOwnerKeys) {
		// A null to-do or type 4 to-do is left untouched.
		if (toDo == null || toDo.getToDoType() == 4)
			return;
		
		int objType = toDo.getObjType();
		// A null key array counts as zero owners, so mappings are cleared and none created.
		int newOwnerSize = (authorizedUserKeys == null ? 0 : authorizedUserKeys.length);
		
		//for replace old to do owner, use string
		List<UserBrief> newOwnUserBriefList = this.userIF.getUserBriefsByCompanyKey(company.getCompanyKey());
		Map<Integer, UserBrief> newOwnObjKeyMap = this.userIF.getUserBriefMapByUserKey(newOwnUserBriefList);
		
		String todoOwner = toDo.getNextInCharge();
		// With no executing user, mappings and the owner string are fully replaced; otherwise only
		// the listed original owners are removed, and originTodoOwnerKeys must be non-null.
		if(executedUserKey == null) {
			//ToDo owner mapping
			this.StateDao.deleteTodoOwnerMapping(company.getCompanyKey(), toDo.getToDoKey());
			if(newOwnerSize > 0) {
				for (int key : authorizedUserKeys) {
					this.StateDao.createTodoOwnerMapping(company.getCompanyKey(), toDo.getToDoKey(), key, "N");
				}
			}
			
			//update designated electors in StateInstance
			this.StateDao.updateStateInstanceElectors(company.getCompanyKey(), toDo.getStateInstanceKey(), newOwnerSize);
		}
		else {
			//ToDo owner mapping
			for(Integer ori: (List<Integer>)originTodoOwnerKeys) {
				int originTodoOwnerKey = (int)ori;
				int replacedUserKey = this.ToDoDao.getTodoOwnerKeyByOriginOwnerKey(company.getCompanyKey(), originTodoOwnerKey, toDo.getToDoKey());
				
				//mark the owner with * unless they still have more to-dos on this object
				boolean todoMoreThan1 = this.ToDoDao.checkUserToDoOverLimit(company.getCompanyKey(), replacedUserKey, toDo.getObjKey(), 1);
				// Only an owner with no more than one to-do on this object is starred; the mapping
				// is removed either way.
				if(!todoMoreThan1) {
					//the owner is matched by name and ID, only the first match is marked
					UserBrief ubOld = newOwnObjKeyMap.get(replacedUserKey);
					// Pattern.quote makes the parentheses literal, and "$0*" appends a star to the
					// first match, so "a(1),b(2)" becomes "a(1),b(2)*" when b is replaced; ubOld
					// must be found in the company's user map.
					todoOwner = todoOwner.replaceFirst(Pattern.quote(ubOld.getUserName() + "(" + ubOld.getUserID() + ")"), "$0*");
				}
				this.StateDao.deleteTodoOwnerMappingByOwnerKey(company.getCompanyKey(), toDo.getToDoKey(), originTodoOwnerKey);
			}
		}
		
		//ToDo owner
		if(executedUserKey == null) {
			// The owner row is cleared by object key and type, so it covers the whole object, not
			// just this to-do.
			this.StateDao.deleteTodoOwner(company.getCompanyKey(), toDo.getObjKey(), objType);
			if(newOwnerSize > 0) {
				StringBuilder sb = new StringBuilder();
				for (int key : authorizedUserKeys) {
					UserBrief ub = newOwnObjKeyMap.get(key);
					if(ub != null) sb.append(String.format(",%s(%s)", ub.getUserName(), ub.getUserID()));
				}
				// Each entry starts with a comma, and substring(1) drops the first one, so users
				// a(1) and b(2) give "a(1),b(2)"; at least one key must resolve, since
				// substring(1) on an empty builder throws.
				this.StateDao.createTodoOwner(company.getCompanyKey(), toDo.getObjKey(), objType, sb.substring(1));
			}
		}
		else {
			this.ToDoDao.updateToDoOwner(company.getCompanyKey(), toDo.getObjType(), toDo.getObjKey(), todoOwner);
		}
	}

	@Override
	@TransRetry
	@Transactional
	public void batchChangeTodoOwner(Company company, List updateToDoOwnerList, List updateToDoOwnerMappingList) {
		int companyKey = company.getCompanyKey();
		
		for (String data: (List<String>)updateToDoOwnerList) {
			List l = CtuUtil.makeTokens (data, ",");
			int objType = Integer.parseInt((String)l.get(0));
			int objKey = Integer.parseInt((String)l.get(1));
			StringBuilder todoOwner = new StringBuilder();
			// Owner names contain commas, so every field after objType and objKey is joined back:
			// "3,120,a(1),b(2)" gives owner "a(1),b(2)".
			for (int i=2; i<l.size(); i++) {
				todoOwner.append((String)l.get(i));
				if(i < l.size()-1) todoOwner.append(",");
			}
			this.ToDoDao.updateToDoOwner(companyKey, objType, objKey, todoOwner.toString());
		}
		
		for (String data: (List<String>)updateToDoOwnerMappingList) {
			List l = CtuUtil.makeTokens (data, ",");
			int todoKey = Integer.parseInt((String)l.get(0));
			int fromUserKey = Integer.parseInt((String)l.get(1));
			int userKey = Integer.parseInt((String)l.get(2));
			int originTodoOwnerKey = Integer.parseInt((String)l.get(3));
			this.ToDoDao.updateToDoOwnerMapping(companyKey, todoKey, fromUserKey, userKey, originTodoOwnerKey);
		}
	}
	
	@Override
  @TransRetry
	@Transactional
	public void revokeProcess(Company company, User user, int processInstanceKey, int objKey, int udaSet, int originatorKey, String signatureFileContent) {
		try {
			int companyKey = company.getCompanyKey();
			Map<String, Object> originalDataMap = new HashMap<>();
			switch(udaSet) {
			case -1:
				this.ProjectDao.adoptProcess(objKey, 0, 0, 0, 0, 0);
				break;
			case 0:
			case 2:
			case 3:
			case 4:
			case 6:
			case 7:
				//Task
				TaskBase task = this.taskIF.getTaskBase(companyKey, originatorKey);
				this.TaskDao.adoptProcess(task.getProjObjKey(), task.getTaskObjKey(), -999, 0, 0, 0);
				this.revokeIssue(company, user, companyKey, objKey, signatureFileContent, null);
				this.projectIF.removeCachedProject(companyKey, task.getProjObjKey());
				break;
			//Doc
			case 5:
				this.logger.info("companyKey: {}, objKey: {}", companyKey, originatorKey);
				Doc doc = this.DocDao.loadDoc(originatorKey, companyKey);
				// Data from the linked issue, if any, is captured before the doc's process is
				// reset and is handed to revokeIssue.
				this.marsIF.findIssueWithProcessInstance(doc.getCompanyKey(), doc.getProcessInstanceKey())
					.ifPresent(isu -> this._lambda$revokeProcess$18(originalDataMap, isu));
				this.DocDao.adoptProcess(doc.getProjObjKey(), doc.getDocObjKey(), 0, 0, 0, 0);
				this.revokeIssue(company, user, companyKey, objKey, signatureFileContent, originalDataMap);
				this.projectIF.removeCachedProject(companyKey, doc.getProjObjKey());
				break;
			//Schedule Draft
			case 100:
			case 101:
			case 102:
				ScheduleDraft scheduleDraft = this.TaskDao.loadScheduleDraft(companyKey, objKey);
				this.TaskDao.updateScheduleDraft(companyKey, scheduleDraft.getProjObjKey(), scheduleDraft.getDraftKey(), 0, 0, "N");
				break;
			case 103:
				this.revokeIssue(company, user, companyKey, objKey, signatureFileContent, null);
				break;
			//MARS action
			case 104:
				this.marsDaoIF.adoptActionProcess(objKey, 0, 0, 0, 0);
				break;
			// Unknown udaSet values skip the object reset but still run the shared to-do and
			// process cleanup below.
			default:
				break;
			}
			//delete alarm for todo
			this.AlarmDao.deleteAlarmForTodoByObjKey(objKey);
			//delete todo_owner_mapping & todo_owner (before delete todo)
			this.ToDoDao.deleteToDoOwnerMappingByObjKey(objKey);
			this.ToDoDao.deleteToDoOwnerByObjKey(objKey);
			//delete todo
			this.ToDoDao.deleteToDoByObjKey(objKey);
			//create mod obj log
			CtuResourceBundle rb = user.getResourceBundle();
			// The process instance is loaded before it is deleted, because the log message needs
			// its name.
			ProcessInstanceBase processInstanceBase = this.StateDao.loadProcessInstance(companyKey, processInstanceKey);
			// log message
			String log = String.format("%s: %s", rb.getString("wm.label.revoke_process"), processInstanceBase.getProcessName());
			// udaSet 103 writes to the MARS log, all others to the general modification log.
			if(udaSet == 103) {
				this.MarsDao.createMarsModLog(company.getCompanyKey(), this.marsIF.genMarsLog(), objKey, user.getUserKey(), log);
			}
			else {
				this.ModLogDao.createModLog(companyKey, objKey, user.getUserKey(), log);
			}
			//delete process instance
			this.deleteProcessInstance(companyKey, processInstanceKey);
			//delete can revoke process judge
			this.StateDao.deleteCanRevokeProcessByObjKey(objKey);
		} catch (Throwable thrown) {
			throw rethrow$(thrown);
		}
	}

}
