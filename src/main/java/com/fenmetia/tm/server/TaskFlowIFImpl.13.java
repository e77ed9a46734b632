package com.fenmetia.tm.server;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Issue;
import com.fenmetia.tm.data.LogUtil;
import com.fenmetia.tm.data.ProcessCounterSign;
import com.fenmetia.tm.data.ProcessInstance;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.ProjectBase;
import com.fenmetia.tm.data.TaskBase;
import com.fenmetia.tm.data.ToDo;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.UserBrief;
import com.fenmetia.tm.data.WorkSheet;
import com.fenmetia.tm.data.dao.ModLogDaoIF;
import com.fenmetia.tm.data.dao.StateDaoIF;
import com.fenmetia.tm.data.dao.ToDoDaoIF;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import org.json.JSONArray;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
*
* TaskFlowIFImpl - Task and workflow interface implementation class.
*
* This class implements methods that manipulate tasks and workflow.
*
*
*/

@Service
public class TaskFlowIFImpl implements TaskFlowIF {
	private Logger logger = LoggerFactory.getLogger(getClass());
	@Autowired private StateDaoIF StateDao;
	@Autowired private ToDoDaoIF ToDoDao;
	@Autowired private ModLogDaoIF ModLogDao;
	@Autowired private MarsIF marsIF;
	@Autowired private NotifierIF notifierIF;
	@Autowired private ObjIF objIF;
	@Autowired private ProjectIF projectIF;
	@Autowired private UserIF userIF = null;
	@Autowired private WorkSheetIF workSheetIF;
	/**
	 * Self-reference to this bean. Calls made through it pass through the Spring proxy, which
	 * direct calls on this would bypass.
	 */
	@Autowired private TaskFlowIF taskFlowIF;
	@Autowired private MainpageIF mainpageIF;
	@Autowired private PushNotificationIF pushNotificationIF;



	/**
	 * email to cosigner when the cosigner is not in the todoList
	 *
	 * @param  company
	 * @param  projKey
	 * @param  originCounterSignExecutorKeyList
	 * @param  toUserKey
	 * @param  counterSignTodoKey
	 * @param  targetObjKey
	 */

	public void emailToCounterSignUser(Company company, int projKey, List<Integer> originCounterSignExecutorKeyList, List<Integer> toUserKey, int counterSignTodoKey, int targetObjKey){
		// A Set, so a user address that appears twice is mailed once.
		Set<String> emailToList = new HashSet<String>();
		try{
			for (Integer newToUserKey : toUserKey) {
				//if the counterSignUser not in toDoList, it may be just add
				if (!originCounterSignExecutorKeyList.contains(newToUserKey)) {
					User user = userIF.getUserByUserKey(company, newToUserKey);
					// Users with a null or blank email are skipped.
					if(user.getEmail() != null && user.getEmail().trim().length() > 0) {
						emailToList.add(user.getEmail());
					}
				}
			}
			// Nothing is sent unless projKey is positive and at least one address was collected.
			if(projKey  > 0 && emailToList.size() > 0) {
				int rootObjType = objIF.getObjType(company.getCompanyKey(), projKey);
				ToDo counterSignTodo = getToDo(counterSignTodoKey);
				if (rootObjType == 1) {
					ProjectBase projBase = projectIF.getProjectBase(company.getCompanyKey(), projKey);
					notifierIF.emailToDo(company, projBase, counterSignTodo.getObjKey(), counterSignTodo, true, emailToList);
				}
				else if (rootObjType == 21) {//TODO improve this emailWorkSheetIssueToDo
					// If the issue cannot be found, no mail is sent.
					Issue issue = marsIF.getIssue(targetObjKey);
					if (issue != null) {
						WorkSheet workSheet = workSheetIF.getWorkSheet(company, issue.getRootObjKey());
						notifierIF.emailWorkSheetIssueToDo(company, workSheet, targetObjKey, counterSignTodo, true, emailToList);
					}
				} else {
					notifierIF.emailToDo(company, null, counterSignTodo.getObjKey(), counterSignTodo, true, emailToList);					
				}
			}
		} catch (Exception e) {
			logger.info("fail to email to counterSign user: " + e.toString());
		}
	}
	
	/**
	 * Remove user from to-do.
	 *
	 * @param  companyKey
	 * @param  projKey  The key of the task's parent.
	 * @param  todoKey  The key of the counterSign to-do.
	 * @param  targetObjKey  // the key of target task or issue etc. 
	 * @param	 targetObjType // the type of target task, issue etc. 
	 * @param  userKey
	 */

	@Override
	public void deleteUserFromToDo(int companyKey, int projKey, int todoKey, int targetObjKey, int targetObjType, int userKey) {
	
		// The mapping must be deleted before the owners are re-read below, so the remaining owners
		// no longer include this user.
		StateDao.deleteToDoOwnerMappingByUser(companyKey, todoKey, userKey);
		mainpageIF.clearCachedUserzObjByUser(companyKey,userKey);
		List<UserBrief> ToDoOwner = getTodoOwnersByObjKey(companyKey, targetObjKey, targetObjType);
		int toDoOwnerCount = ToDoOwner.size();
		if(ToDoOwner != null && toDoOwnerCount > 0) {
			List<String> toDoOwnerNameList = new ArrayList<>();
			for (UserBrief todoOwnerUser : ToDoOwner) {
				// Each owner is written as "name(ID)" and joined with commas.
				// doCounterSignByToUser splits on the parentheses, so this format must stay in
				// step with that parsing.
				toDoOwnerNameList.add(todoOwnerUser.getUserName() + "(" + todoOwnerUser.getUserID() + ")");
			}
			
			ToDoDao.updateToDoOwner(companyKey, targetObjType, targetObjKey, String.join(",", toDoOwnerNameList));
		}
		else {
			// No owners are left, so the whole counter-sign to-do is deleted and its stored to-do
			// key is reset to 0.
			ToDo deleteCounterSignToDo = getToDo(todoKey);
			logger.info("delete counter sign todo and remove main page cache...");
			//delete counter sign todo need to remove todo owner's cache
			taskFlowIF.getTodoOwnersByObjKey(companyKey, deleteCounterSignToDo.getObjKey(), deleteCounterSignToDo.getObjType())
					.forEach(u -> mainpageIF.clearCachedUserzObjByUser(companyKey,u.getUserKey()));
	
			List<ToDo> toDoList = new ArrayList<ToDo>();
			toDoList.add(deleteCounterSignToDo);
	
			deleteCounterSignToDo(projKey, 26, targetObjKey, targetObjType, companyKey, toDoList);
			updateToDoKeyToCounterSign(targetObjKey, 0);
		}
	}

	/**
	 * Convert object to process counterSign.
	 *
	 * @param  fs  the submitted form
	 * @param  company
	 * @param  user
	 * @param  object: task or issue
	 */

	@Override
	public void convertObjToExecuteCounterSign(FormSetting fs, Company company, User user, Object object)
			throws ValidationException {
		// The -1 and empty defaults remain when object is neither a TaskBase nor an Issue. The
		// guard below then skips execution.
		int objKey = -1;
		int processKey = -1, processInstanceKey = -1, stateKey = -1, stateInstanceKey = -1;
		String counterSignObjType = "";
		// for tasks
		if (object instanceof TaskBase taskBase) {
			objKey = taskBase.getTaskObjKey();
			counterSignObjType = "T";
			processKey = taskBase.getProcessKey();
			processInstanceKey = taskBase.getProcessInstanceKey();
			stateKey = taskBase.getStateKey();
			stateInstanceKey = taskBase.getStateInstanceKey();
			// The state name is put on the form so executeProcessCounterSign can read it back as
			// "stateName".
			fs.put(("stateName"), taskBase.getStateName());
			// for issues
		} else if (object instanceof Issue issue) {
			objKey = issue.getIssueObjKey();
			counterSignObjType = "I";
			processKey = issue.getProcessKey();
			processInstanceKey = issue.getProcessInstanceKey();
			stateKey = issue.getWorkflowStateKey();
			stateInstanceKey = issue.getWorkflowStateInstanceKey();
			fs.put(("stateName"), issue.getWorkflowStateName());
		}
		// Every key must be positive, otherwise the request returns silently without a counter
		// sign.
		if (objKey > 0 && processKey > 0 && processInstanceKey > 0 && stateKey > 0 && stateInstanceKey > 0) {
			executeProcessCounterSign(fs, objKey, company, counterSignObjType, processKey, processInstanceKey, stateKey, stateInstanceKey, user);
		}
	}



	/**
	 * execute process counterSign.
	 *
	 * @param  fs  the submitted form
	 * @param  objKey
	 * @param  company
	 * @param  counterSignObjType
	 * @param  processKey
	 * @param  processInstanceKey
	 * @param  stateKey
	 * @param  stateInstanceKey
	 * @param  user
	 */

	@Override
	public void executeProcessCounterSign(FormSetting fs,int objKey,  Company company, String counterSignObjType, int processKey,
			int processInstanceKey, int stateKey, int stateInstanceKey,User user) throws ValidationException {
		// excute process counterSign
		String counterSignUserKeyString = fs.getValue("selected_user_keys_" + objKey, "");
		if (counterSignUserKeyString.equals("")) {
			counterSignUserKeyString = fs.getValue("selected_user_keys", "");
		}
		logger.info("counterSignUserKeyString : {}", counterSignUserKeyString);

		if(counterSignUserKeyString.length() > 0) {
			// A comma-separated list of integers. "3,7" becomes [3, 7]. Blanks, spaces or
			// non-numbers make parseInt throw NumberFormatException, which is not caught here.
			List<Integer> newCounterSignExecutorList = Stream.of(counterSignUserKeyString.split(","))
					.map(Integer::parseInt)
					.collect(Collectors.toList());
			//store counter sign record
			JSONArray counterSignUserJsonArray = userIF.parseCounterSignUserJson(company.getCompanyKey(), newCounterSignExecutorList);
			logger.debug("counterSignUserJson is {}", counterSignUserJsonArray);
			String signatureFileContent = fs.getValue("signature_record_file");
			ProcessInstance processInstance = taskFlowIF.loadProcessInstance(company.getCompanyKey(), processInstanceKey);
			// A signature file is required only when the process instance applies signatures. This
			// check throws before any record is written.
			if (signatureFileContent.isEmpty() && processInstance.isAppliedSignature()) {
				throw new ValidationException("msg.error.empty_signature_record_file_counter_sign");
			}
			processSignatureRecordForCounterSign(objKey, processInstanceKey, stateInstanceKey, stateInstanceKey,
					fs.getValue("stateName"), company, user,
					fs.getValue("memo"), counterSignUserJsonArray.toString(), signatureFileContent, 3);
			updatePrcsCounterSign(company, counterSignObjType, objKey, processKey, processInstanceKey,
					stateKey, stateInstanceKey, user.getUserKey(), newCounterSignExecutorList);
			// Clears the cached main page of the acting user and of each new executor, so their
			// to-do views reload.
			mainpageIF.clearCachedUserzObjByUser(company.getCompanyKey(), user.getUserKey());	
			for (int userKey : newCounterSignExecutorList) {
				mainpageIF.clearCachedUserzObjByUser(company.getCompanyKey(), userKey);	
			}
		}
	}
	/**
	 * Remove the process counterSign of a task or issue.
	 *
	 * @param  fs  the submitted form
	 * @param  company
	 * @param  user
	 * @param  object: task or issue
	 */
	public void executeRemoveCounterSign(FormSetting fs, Company company, User user, Object object){
		// Unlike convertObjToExecuteCounterSign, there is no guard. A non-task, non-issue object
		// still reaches removeCounterSign with -1 keys and an empty type.
		int objKey = -1;
		int processKey = -1, processInstanceKey = -1, stateKey = -1, stateInstanceKey = -1;
		String counterSignObjType = "";
		// for tasks
		if (object instanceof TaskBase taskBase) {
			objKey = taskBase.getTaskObjKey();
			counterSignObjType = "T";
			processKey = taskBase.getProcessKey();
			processInstanceKey = taskBase.getProcessInstanceKey();
			stateKey = taskBase.getStateKey();
			stateInstanceKey = taskBase.getStateInstanceKey();
			// for issues
		} else if (object instanceof Issue issue) {
			objKey = issue.getIssueObjKey();
			counterSignObjType = "I";
			processKey = issue.getProcessKey();
			processInstanceKey = issue.getProcessInstanceKey();
			stateKey = issue.getWorkflowStateKey();
			stateInstanceKey = issue.getWorkflowStateInstanceKey();
		}
		removeCounterSign(company, counterSignObjType, objKey, processKey, processInstanceKey, stateKey, stateInstanceKey);
	}

	/**
	 * if the checked user is a counterSign to executor.
	 *
	 * @param  counterSignKey
	 * @param  checkUserKey
	 */

	@Override
	public boolean	 isCounterSignToUser(int counterSignKey, int checkUserKey){
		List<Integer> counterSignToUserList = getCounterSignToUserList(counterSignKey);
		for (Integer toUserKey : counterSignToUserList) {
			// toUserKey is unboxed, so keys compare by value, not by identity.
			if (checkUserKey == toUserKey) {
				return true;
			}
		}
		return false;
	}

	/**
	 * if the checkedUser is a todo owner of the target object.
	 *	
	 * @param  companyKey
	 * @param  objKey
	 * @param  objType
	 * @param  userKey
	 */

	@Override
	public boolean isToDoOwner(int companyKey, int objKey, int objType, int userKey) {
		// if the checked user is a todo owner of the parent object
		List<UserBrief> parentObjToDoOwner = getTodoOwnersByObjKey(companyKey, objKey, objType);
		for (UserBrief parentObjToDoOwnerUser : parentObjToDoOwner) {
			// the checked user is already exist in the todo owners of the parent
			// object
			if (userKey == parentObjToDoOwnerUser.getUserKey()) {				
				return true;
			}
		}
		return false;
	}

	/**
	 * Get the display of the counterSign of the target object.
	 *
	 * @param  targetType
	 * @param  targetObjKey
	 * @param  targetProcessKey
	 * @param  targetProcessInstanceKey
	 * @param  targetStateKey
	 * @param  targetStateInstanceKey
	 * @return userName who is the executor of the counterSign 
	 */
	@Override
	public String getCounterSignDisplay(String targetType, int targetObjKey, int targetProcessKey,
			int targetProcessInstanceKey, int targetStateKey, int targetStateInstanceKey){

		return  StateDao.getCounterSignDisplay(targetType, targetObjKey,  targetProcessKey, targetProcessInstanceKey,
				targetStateKey,  targetStateInstanceKey);
	}

	/***
	 * @param counterSignKey
	 * @return the display of the counterSign
	 */
	@Override
	public String getCounterSignDisplay(int counterSignKey){
		return StateDao.getCounterSignDisplay(counterSignKey);
	}

	/***
	 * Do counterSign To user.
	 * @param company
	 * @param user
	 * @param reply
	 * @param targetObjKey
	 * @param targetObjType
	 * @param targetRootKey
	 * @param targetProcessKey
	 * @param targetProcessInstanceKey
	 * @param targetStateKey
	 * @param targetStateInstanceKey
	 * @param fs
	 */
	@Override
	public void doCounterSignByToUser(Company company, User user, String reply, int targetObjKey,
			String targetObjType, int targetRootKey, int targetProcessKey, int targetProcessInstanceKey,
			int targetStateKey, int targetStateInstanceKey, FormSetting fs) throws ValidationException {
		String extraLogs = "";
		CtuResourceBundle rb = user.getResourceBundle();
		StringBuilder log = new StringBuilder();

		if(reply.length() > 0){
			extraLogs = String.format("%s: %s", rb.getString("wm.label.process.reply"), reply);
		}
		if (extraLogs.length() > 0) {
			LogUtil.addLogMsg(log, extraLogs);
		}
		// log only has content when reply is non-empty. An empty reply therefore skips the mod
		// log, the notifications and the removal of the user from the to-do below.
		if (log.length() > 0) {
			// for issue
			if (targetObjType.equals("I")) {
				marsIF.createMarsModLogs(company.getCompanyKey(), user.getUserKey(), targetObjKey,
						String.format("* %s %s: %s", rb.getString("log.create"), rb.getString("wm.label.mars_issue_memo"), reply));

				Issue issue = marsIF.getIssue(targetObjKey);
				StringBuilder content = new StringBuilder();
				// This reassigns reply to its trimmed value. The memo and the signature record use
				// the trimmed text, while the mod log above used it untrimmed.
				if (reply != null && ((reply = reply.trim()).length() > 0)) {
					content.append(reply);
					content.append("\n");
				}
				String issueMemoString = marsIF.makeMemoString(company, user, content.toString(), (issue.getMemo().trim().length() > 0));
				marsIF.updateIssueMemo(issue, issueMemoString);

				String signatureFileContent = fs.getValue("signature_record_file");
				// The signature check runs after the mod log and memo above have been written.
				if (signatureFileContent.isEmpty() && issue.isAppliedSignature()) {
					throw new ValidationException("msg.error.empty_signature_record_file_counter_sign_reply");
				}

				processSignatureRecordForReplyCounterSign(issue, company, user, reply, fs.getValue("signature_record_file"),
						5);
					
			} else if (targetObjType.equals("T")) {
				ModLogDao.createModLog(company.getCompanyKey(), targetObjKey,
						user.getUserKey(), log.toString());
			}
			//send email
			if (targetObjType.equals("I")) {
				// Notification failures are only logged. They never stop the counter-sign to-do
				// update that follows.
				try {
					Project project = null;
					Issue issue = marsIF.getIssue(targetObjKey);
					String mailTypeText = rb.getString("wm.label.issue.suggestion.notifier");
					int rootObjType = objIF.getObjType(company.getCompanyKey(), issue.getRootObjKey());
					if (rootObjType == 1) {
						project = projectIF.getProject(company, issue.getRootObjKey());
					}else if (rootObjType == 21) //WorkSheet 
					{
						WorkSheet ws = workSheetIF.getWorkSheet(company, issue.getRootObjKey());
						// A WorkSheet is stored as a Project. Any other root type leaves project
						// null, which sends the flow to the else branch below.
						project = ws;
					}

					// form setting "notification_flag" is Y: send the issue email notifier to the root project
					if (fs.getValue("notification_flag", "N").equals("Y") && project != null) {
						// The issue is reloaded after the memo update above, before it is passed
						// to the notifier.
						issue = marsIF.getIssue(issue.getIssueObjKey());
						try {
							marsIF.sendIssueEmailNotifier(fs, company, user, project, issue, fs.getValue("memo", ""), mailTypeText);
						} catch (Exception e) {
							logger.error("fail to send email of counterSign reply:", e);							
						}
					} else {//put the parent todo owners to the email list
						// The issue is reloaded here too, so the counter-sign lookup below uses
						// its current process and state keys.
						issue = marsIF.getIssue(issue.getIssueObjKey());

						StringBuilder mailList = new StringBuilder();
						ProcessCounterSign counterSign = taskFlowIF.getProcessCounterSign(company.getCompanyKey(), "I", issue.getIssueObjKey(), issue.getProcessKey(),
								issue.getProcessInstanceKey(), issue.getWorkflowStateKey(), issue.getWorkflowStateInstanceKey(), "");
						ToDo parentObjToDo = taskFlowIF.getToDoByProjObj(issue.getRootObjKey(), counterSign.getTargetObjKey(),
								counterSign.getTargetProcessInstanceKey(), counterSign.getTargetStateInstanceKey(), "");
						// Parses the owner string built in deleteUserFromToDo. For example,
						// "Amy(a01),Bob(b02)" splits into "Amy", "a01", ",Bob", "b02", and the
						// filter drops ",Bob". That leaves "Amy", "a01", "b02".
						List<String> arrUserId = Arrays.stream(parentObjToDo.getNextInCharge().split("[\\(\\)]"))
								.filter(str -> !str.startsWith(","))
								.collect(Collectors.toList());

						for (String userId : arrUserId) {
							try {
								// The comma is appended before the lookup, so mailList always
								// starts with a comma. A lookup that throws is skipped by the
								// catch, after its comma is already written.
								mailList.append(",");
								mailList.append(userIF.getUserByUserID(company, userId).getEmail());
							} catch (Exception e) {
								continue;
							}					
						}
						fs.put("extra_email_list", mailList.toString());
						try {
							marsIF.sendCounterSignResponseEmailNotifier(fs, company, user, project, issue, fs.getValue("memo", ""), mailTypeText);
						} catch (Exception e) {
							logger.error("fail to send email of counterSign reply:", e);							
						}
					}
					
					// item_keys is split on commas as plain strings. Each piece is passed on
					// unchanged.
					if (fs.getValue("app_push_notification_flag", "N").equals("Y")) {
						List<String> itemKeys = Arrays.stream(fs.getValue("item_keys").split(","))
								.collect(Collectors.toList());
						String title = String.format(rb.getString("wm.label.app_push_notification.counter_sign_title"), issue.getIssueType());
						pushNotificationIF.sendIssuePushNotification(company, issue, itemKeys, title, rb);
					}
				} catch (Exception e) {
					logger.error("fail to send notification for counterSign reply:", e);
				} 
			}
			// If no counter sign is found, the user's to-do mapping is left in place.
			ProcessCounterSign counterSign =  taskFlowIF.getProcessCounterSign(company.getCompanyKey(), targetObjType, targetObjKey, targetProcessKey, targetProcessInstanceKey,
					targetStateKey, targetStateInstanceKey, "");

			if(counterSign != null){
				// Removes the replying user from the counter-sign to-do. If the user was the last
				// owner, deleteUserFromToDo deletes the to-do itself.
				deleteUserFromToDo(company.getCompanyKey(), targetRootKey, counterSign.getTodoKey(), counterSign.getCounterSignObjKey(), 23, user.getUserKey());
				mainpageIF.clearCachedUserzObjByUser(company.getCompanyKey(), user.getUserKey());	
			}

		}
	}

	/**
	 * deleteAllToUserFromCounterSignToDo.
	 *
	 * @param  companyKey
	 * @param  targetParentKey
	 * @param  todoKey
	 * @param  counterSignKey
	 */

	public void deleteAllToUserFromCounterSignToDo(int companyKey, int targetParentKey, int todoKey , int counterSignKey){
		// The whole to-do is deleted whatever owners remain, and the counter sign's to-do key is
		// reset to 0.
		ToDo deleteCounterSignToDo = getToDo(todoKey);
		List<ToDo> toDoList = new ArrayList<ToDo>();
		toDoList.add(deleteCounterSignToDo);
		deleteCounterSignToDo(targetParentKey, 26, counterSignKey,
				23, companyKey, toDoList);
		updateToDoKeyToCounterSign(counterSignKey, 0);
	}
	
	/**
	 * Get the display of the counterSign setting of the target object.
	 *
	 * @param  targetType
	 * @param  targetObjKey
	 * @param  targetProcessKey
	 * @param  targetProcessInstanceKey
	 * @param  targetStateKey
	 * @param  targetStateInstanceKey
	 * @return userName who is the executor of the counterSign 
	 */
	@Override
	public String getCounterSignDisplayOfSetting(String targetType, int targetObjKey, int targetProcessKey,
			int targetProcessInstanceKey, int targetStateKey, int targetStateInstanceKey){

		return  StateDao.getCounterSignDisplayOfSetting(targetType, targetObjKey,  targetProcessKey, targetProcessInstanceKey,
				targetStateKey,  targetStateInstanceKey);
	}

}
