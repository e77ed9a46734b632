package com.fenmetia.tm.server;

import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.tm.data.CanRevokeProcess;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Issue;
import com.fenmetia.tm.data.LatestExecutedProcessState;
import com.fenmetia.tm.data.ProcessCounterSign;
import com.fenmetia.tm.data.StateInstance;
import com.fenmetia.tm.data.TaskBase;
import com.fenmetia.tm.data.ToDo;
import com.fenmetia.tm.data.TodoOwner;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.UserBrief;
import com.fenmetia.tm.data.dao.MarsDaoIF;
import com.fenmetia.tm.data.dao.ModLogDaoIF;
import com.fenmetia.tm.data.dao.StateDaoIF;
import com.fenmetia.tm.data.dao.ToDoDaoIF;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class TaskFlowIFImpl implements TaskFlowIF {
	private Logger logger = LoggerFactory.getLogger(this.getClass());

	@Autowired private StateDaoIF StateDao;
	@Autowired private ToDoDaoIF ToDoDao;
	@Autowired private ModLogDaoIF ModLogDao;
	@Autowired private MarsDaoIF MarsDao;
	

	@Autowired private MarsIF marsIF;

	@Autowired private TaskIF taskIF;
	@Autowired private UserIF userIF = null;
	/**
	 * Calls made through this injected field go through the Spring proxy, unlike direct
	 * this-calls.
	 */
	@Autowired private TaskFlowIF taskFlowIF;
	@Autowired private MainpageIF mainpageIF;

	@ExecuteTransRetry
	@Transactional
	@Override
	public void deleteStateInstanceEmailRules(StateInstance stateInstance)
			throws ServerException {

	}




	//一次抓取很多個objkey的代辦人清單
	@Override
	public Map<Integer, List<UserBrief>> getTodoOwnersByObjKeys(int companyKey, Set<Integer> objKeys, int objType) {
		List<TodoOwner> todoOwners = ToDoDao.loadTodoOwnersByObjKeys(companyKey, objKeys, objType);
		Map<Integer, List<UserBrief>> result = new HashMap<>();
		// todoOwner.getObjKey()_代辦狀態轉成代辦人清單
		for(TodoOwner todoOwner: todoOwners) {
			// Only objKeys that have owners get an entry; callers see no key at all, not an empty
			// list, for objects without owners.
			result.computeIfAbsent(todoOwner.getObjKey(), k -> new ArrayList<>())
				.add(todoOwner);
		}

		return result;
	}

	//轉入案件查詢前一個流程流程狀態最後執行狀態
	@Override
	public Map<Integer, LatestExecutedProcessState> loadLatestExecutedProcessStatesByObjKeys(Company company,
			List<Integer> objKeys, List<Integer> objProcessInstanceKeys) throws ServerException {
		Map<Integer, LatestExecutedProcessState> result = new HashMap<Integer, LatestExecutedProcessState>();
		// Keys and process instance keys are paired by index, so lists of different length give an
		// empty map rather than a partial one.
		if (objKeys.size() != objProcessInstanceKeys.size()) {
			return result;
		}

		// The query gets each objKey once, but the loop below still walks the original list, so a
		// duplicate objKey is checked again against its own paired process instance key.
		List<LatestExecutedProcessState> queryResult = this.StateDao.loadLatestExecutedProcessStatesByObjKeys(company.getCompanyKey(),
				new HashSet<Integer>(objKeys));
		Map<Integer, List<LatestExecutedProcessState>> executed = new HashMap<Integer, List<LatestExecutedProcessState>>();
		for (LatestExecutedProcessState lps : queryResult) {
			executed.computeIfAbsent(lps.getObjKey(), k -> new ArrayList<LatestExecutedProcessState>()).add(lps);
		}

		for (int i = 0; i < objKeys.size(); i++) {
			int objKey = objKeys.get(i);
			int objProcessInstanceKey = objProcessInstanceKeys.get(i);
			if (!executed.containsKey(objKey)) continue;
			for (LatestExecutedProcessState lps : executed.get(objKey)) {
				// Rows from the process instance the object is in now are skipped; only another
				// instance can supply the earlier executed state.
				if (lps.getProcessInstanceKey() != objProcessInstanceKey) {
					// A row counts if either state instance is finished or rejected. The first
					// such row in query order wins, because of the break.
					if (lps.isStateInstanceIsFinished() || lps.isStateInstanceIsRejected() || 
							lps.isStateInstance2IsFinished()|| lps.isStateInstance2IsRejected()) {
						result.put(objKey, lps);
						break;
					}
				}
			}
		}
 
		return result;
	}
	
	@Override
	public Map<Integer, CanRevokeProcess> canObjectRevokeProcess(Set<Integer> objKeys) {
		
		return this.StateDao.loadCanRevokeProcessesByObjKeys(objKeys);
	}

	//取一筆todo
	@Override
	public ToDo getToDoByProjObj(int projObjKey, int targetObjKey, int processInstanceKey, int stateInstanceKey,
			String extraWhere) {		
		return this.ToDoDao.getToDoByProjObj(projObjKey,targetObjKey,processInstanceKey,stateInstanceKey,extraWhere);
	}

	//從議題取會簽清單
	@Override
	public List<ProcessCounterSign> getProcessCounterSignByIssue(int issueObjKey) {
		return this.StateDao.getProcessCounterSignByIssue(issueObjKey);
	}

	@Override
	public ProcessCounterSign getProcessCounterSign(int companyKey, String targetType, int targetObjKey,
			int targetProcessKey, int targetProcessInstanceKey, int targetStateKey, int targetStateInstanceKey,
			String extraWhere) {		
		return StateDao.getProcessCounterSign(companyKey, targetType, targetObjKey, targetProcessKey, 
				targetProcessInstanceKey, targetStateKey, 
				targetStateInstanceKey, extraWhere);
	}
	
	@Override
	public ProcessCounterSign getProcessCounterSignByObj(String targetType, int targetObjKey, int targetProcessKey,
			int targetProcessInstanceKey, int targetStateKey, int targetStateInstanceKey, String extraWhere) {		
		return StateDao.getProcessCounterSignByObj(targetType, targetObjKey, targetProcessKey, 
				targetProcessInstanceKey, targetStateKey, 
				targetStateInstanceKey, extraWhere);
	}

	@Override
	public ProcessCounterSign getProcessCounterSignByCounterSignKey(int companyKey,int counterSignObjKey,String extraWhere) {		
		return StateDao.getProcessCounterSignByCounterSignKey(companyKey,counterSignObjKey, extraWhere);
	}

	@Override
	public Map<Integer, Integer> getProcessCounterSignIssueObjKeys(int companyKey, Set<Integer> counterSignObjKeys) {
		List<ProcessCounterSign> processCounterSignByKeys = this.StateDao.getProcessCounterSignByKeys(companyKey,
				counterSignObjKeys);
		//只取議題類型的會簽
		return processCounterSignByKeys.stream()
				.filter(item -> "I".equals(item.getCounterSignObjType()))
				.collect(Collectors.toMap(
						ProcessCounterSign::getCounterSignObjKey,
						ProcessCounterSign::getTargetObjKey));
	}

	@Override
	public List<Integer> getCounterSignToUserList(int counterSignObjKey) {		
		return this.StateDao.getCounterSignToUserList(counterSignObjKey);
	}

	@ExecuteTransRetry
	@Override
	@Transactional
	public void doCounterSign(Company company,
							  String targetType,
							  int targetObjKey,
							  int targetProcessKey,
							  int targetProcessInstanceKey,
							  int targetStateKey,
							  int targetStateInstanceKey,
							  int fromUserKey,
							  List<Integer> toUserKey) {


	}

	@Override
	public void insertProcessCounterSign(int companyKey,
										 int counterSignObjKey,
										 String targetType,
										 int targetObjKey,
										 int targetProcessKey,
										 int targetProcessInstanceKey,
										 int targetStateKey,
										 int targetStateInstanceKey,
										 int fromUserKey,
										 int todoKey) {		
		StateDao.insertProcessCounterSign(companyKey,
										  counterSignObjKey,
										  targetType,
										  targetObjKey,
										  targetProcessKey,
										  targetProcessInstanceKey,
										  targetStateKey,
										  targetStateInstanceKey,
										  fromUserKey,
										  todoKey);
	}
	
	@Override
	public void deleteProcessCounterSign(int companyKey, String targetType, int targetObjKey, int targetProcessKey,
			int targetProcessInstanceKey, int targetStateKey, int targetStateInstanceKey) {		
		StateDao.deleteProcessCounterSign(companyKey, 
										  targetType, 
										  targetObjKey, 
										  targetProcessKey, 
										  targetProcessInstanceKey,
										  targetStateKey, 
										  targetStateInstanceKey);
	}
	
	@Override
	public void deleteProcessCounterSignUser(int counterSignObjKey) {		
		StateDao.deleteProcessCounterSignUser(counterSignObjKey);
	}
	
	@Override
	public void insertProcessCounterSignUser(int counterSignObjKey, int toUserKey) {		
		StateDao.insertProcessCounterSignUser(counterSignObjKey, toUserKey);
	}
	
	public int createToDoForCounterSign(Company company, 
										String targetType,
										int targetObjKey, 
										int targetProcessInstanceKey,
										int targetStateInstanceKey,
										List<Integer>toUserKey,
										int counterSignObjKey) {
		int todoType = 26;
		int objType = 23;
		int projKey = -1;
		String toDoSummary = "";
		int due = 0;
		// targetType must not be null. Any value other than "T" or "I" leaves projKey at -1 and
		// the summary empty.
		if(targetType.equals("T")) {
			TaskBase taskBase = this.taskIF.getTaskBase(company.getCompanyKey(), targetObjKey);
			projKey = taskBase.getProjObjKey();
			toDoSummary = taskBase.getName();
		}else if(targetType.equals("I")) {
			Issue issue = this.marsIF.getIssue(targetObjKey);
			projKey = issue.getRootObjKey();
			toDoSummary = issue.getSummary();
		}
		try {
			due = this.loadStateInstance(company.getCompanyKey(), targetStateInstanceKey).getDue();
		}catch(Exception e) {
			logger.info("fail to load state instance: " + e.toString());
		}
		int toDoKey = this.createToDo(company, projKey, todoType, counterSignObjKey, objType,
									  targetProcessInstanceKey, targetStateInstanceKey, toDoSummary, "", due);

		// 代辦人名稱清單
		try {
			List<String> todoOwnerName = new ArrayList<>();
			for(Integer toUserKeyObj : toUserKey) {
				User userTmp = this.userIF.getUserByUserKey(company, toUserKeyObj);
				todoOwnerName.add(userTmp.getUserName() + "(" + userTmp.getUserID() + ")");
			}
			this.StateDao.createTodoOwner(company.getCompanyKey(), counterSignObjKey, objType,
										  String.join(",", todoOwnerName));
		}catch(Exception e) {
			logger.info("fail to create todo owner: " + e.toString());
		}
		// Owner mappings are written even when the owner name row above failed, one per user key,
		// with flag "N".
		for(Integer toUserKeyTmp : toUserKey) {
			this.StateDao.createTodoOwnerMapping(company.getCompanyKey(), toDoKey, toUserKeyTmp, "N");
		}
		return toDoKey;
	}

	@Override
	public void updateToDoKeyToCounterSign(int counterSignObjKey, int todoKey) { 		
		StateDao.updateToDoKeyToCounterSign(counterSignObjKey, todoKey);	
	}

	/**
	 * Writes a mod log entry for the task ("T") or the issue ("I"). Any other targetType writes
	 * nothing. Each entry has the form "* <message>:\n\t<names joined by commas>".
	 */
	public void makeCounterSignLog(Company company,
								   int targetObjKey,
								   String targetType,
								   int fromUserKey, 
								   CtuResourceBundle rb,
								   List<Integer> originCounterSignExecutorKeyList,
								   List<String> addCounterSignExecutor,
								   List<String> removeCounterSignExecutor) {		
		int companyKey = company.getCompanyKey();		
		// With earlier executors, a remove entry is written before an add entry, and each one only
		// if its list is not empty.
		if(originCounterSignExecutorKeyList.size()>0) {
			if(removeCounterSignExecutor.size()>0) {
				StringBuilder removeCounterSignExecutor_log = new StringBuilder();
				removeCounterSignExecutor_log.append("* ");
				removeCounterSignExecutor_log.append(rb.getString("msg.log.counterSign.remove.executor"));
				removeCounterSignExecutor_log.append(":");
				removeCounterSignExecutor_log.append("\n\t");
				removeCounterSignExecutor_log.append(String.join(",", removeCounterSignExecutor));
		
				if(targetType.equals("T")) {
					this.ModLogDao.createModLog(companyKey, targetObjKey, fromUserKey, removeCounterSignExecutor_log.toString());
				}else if(targetType.equals("I")) {
					//取得log的key
					int modLogKey = this.marsIF.genMarsLog();
					this.MarsDao.createMarsModLog(companyKey, modLogKey, targetObjKey, fromUserKey, removeCounterSignExecutor_log.toString());
				}
			}
			if(addCounterSignExecutor.size()>0) {
				StringBuilder addCounterSignExecutor_log = new StringBuilder();
				addCounterSignExecutor_log.append("* ");
				addCounterSignExecutor_log.append(rb.getString("msg.log.counterSign.add.executor"));
				addCounterSignExecutor_log.append(":");
				addCounterSignExecutor_log.append("\n\t");
				addCounterSignExecutor_log.append(String.join(",", addCounterSignExecutor));

				if(targetType.equals("T")) {
					this.ModLogDao.createModLog(companyKey, targetObjKey, fromUserKey, addCounterSignExecutor_log.toString());
				}else if(targetType.equals("I")) {
					//取得log的key
					int modLogKey = this.marsIF.genMarsLog();
					this.MarsDao.createMarsModLog(companyKey, modLogKey, targetObjKey, fromUserKey, addCounterSignExecutor_log.toString());
				}
			}
		}else {
			// With no earlier executors only the add entry is written, and it is written even if
			// the add list is empty.
			StringBuilder addCounterSignExecutor_log = new StringBuilder();
			addCounterSignExecutor_log.append("* ");
			addCounterSignExecutor_log.append(rb.getString("msg.log.counterSign.add.executor"));
			addCounterSignExecutor_log.append(":");
			addCounterSignExecutor_log.append("\n\t");
			addCounterSignExecutor_log.append(String.join(",", addCounterSignExecutor));

			if(targetType.equals("T")) {
				this.ModLogDao.createModLog(companyKey, targetObjKey, fromUserKey, addCounterSignExecutor_log.toString());
			}else if(targetType.equals("I")) {
				//取得log的key
				int modLogKey = this.marsIF.genMarsLog();
				this.MarsDao.createMarsModLog(companyKey, modLogKey, targetObjKey, fromUserKey, addCounterSignExecutor_log.toString());
			}
		}
	}

	@Override
	public List<Integer> getCounterSignToUserListByTypeAndObjKey(String targetObjType, int targetObjKey, int companyKey,
			int targetProcessKey, int targetProcessInstanceKey, int targetStateKey, int targetStateInstanceKey) {

		return this.StateDao.getCounterSignToUserListByTypeAndObjKey(targetObjType, 
						targetObjKey, companyKey, targetProcessKey, targetProcessInstanceKey,
						targetStateKey, targetStateInstanceKey);
	}
	
	@Override
	public void removeCounterSign(Company company, String targetObjType, int targetObjKey, int targetProcessKey,
								  int targetProcessInstanceKey, int targetStateKey, int targetStateInstanceKey) {		

		//先確認這個instance有無counterSign
		ProcessCounterSign counterSignList = this.getProcessCounterSign(company.getCompanyKey() ,targetObjType, targetObjKey, targetProcessKey, 
																targetProcessInstanceKey, targetStateKey, 
																targetStateInstanceKey, "");
		// No counter-sign for this state instance means nothing is deleted.
		if(counterSignList != null) {
			this.deleteProcessCounterSign(company.getCompanyKey(), targetObjType, targetObjKey,
										  targetProcessKey, targetProcessInstanceKey,
										  targetStateKey,targetStateInstanceKey);
			this.deleteProcessCounterSignUser(counterSignList.getCounterSignObjKey());

			//刪除todo
			int todoType = 26;
			int objType = 23;
			int projKey = -1;
			if(targetObjType.equals("T")) {
				TaskBase taskBase = this.taskIF.getTaskBase(company.getCompanyKey(), targetObjKey);
				projKey = taskBase.getProjObjKey();
			}
			try {
				ToDo thisCounterSignTodo = this.getToDo(counterSignList.getTodoKey());		

				// 清除代辦人的首頁快取
				logger.info("delete counter sign todo and remove main page cache...");
				// Cached main pages are cleared for the owners found before deleteToDo runs.
				this.taskFlowIF.getTodoOwnersByObjKey(company.getCompanyKey(), thisCounterSignTodo.getObjKey(), thisCounterSignTodo.getObjType())
					.forEach(u -> this.mainpageIF.clearCachedUserzObjByUser(company.getCompanyKey(), u.getUserKey()));

				List<ToDo> deleteToDoList = new ArrayList<>();
				deleteToDoList.add(thisCounterSignTodo);
				this.deleteToDo(projKey, todoType, thisCounterSignTodo.getObjKey(), objType, company.getCompanyKey(), deleteToDoList);

			}catch(EmptyResultDataAccessException e) {
				// do nothing
			}
		}
	}
}
