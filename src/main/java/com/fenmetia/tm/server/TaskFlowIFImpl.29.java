package com.fenmetia.tm.server;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Issue;
import com.fenmetia.tm.data.ProcessCounterSign;
import com.fenmetia.tm.data.TaskBase;
import com.fenmetia.tm.data.ToDo;
import com.fenmetia.tm.db.GenKey;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import org.aspectj.lang.JoinPoint;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class TaskFlowIFImpl implements TaskFlowIF{
	private Logger logger = LoggerFactory.getLogger(this.getClass());
	@Autowired
	private GenKey genKey;
	@Autowired
	private MarsIF marsIF;
	@Autowired
	private TaskIF taskIF;
	@Autowired
	private UserIF userIF = null;

	@Autowired
	private PushNotificationIF pushNotificationIF;

	// Body of doCounterSign: replaces the countersign users of a process state, recreates the todo and notifies the users
	static final void doCounterSign_aroundBody380(TaskFlowIFImpl taskFlow, Company company, String targetType, int targetObjKey, int targetProcessKey, int targetProcessInstanceKey,
		    int targetStateKey, int targetStateInstanceKey, int fromUserKey, List<Integer> toUserKey, JoinPoint joinPoint) {
		try {
		taskFlow.logger.info("doCounterSign");

		CtuResourceBundle rb;
		try {
			rb = taskFlow.userIF.getUserByUserKey(company, fromUserKey).getResourceBundle();
		} catch (ServerException e) {
			// 如果找不到會簽物件, 使用公司系統語系進行發 todo 或 email 通知
			rb = company.getResourceBundle();
		}

		int companyKey = company.getCompanyKey();
		// The original countersign record for this state; null when none exists. In that case the
		// original executor list stays empty, so every requested user counts as newly added.
		ProcessCounterSign counterSignList = taskFlow.getProcessCounterSign(companyKey, targetType, targetObjKey, targetProcessKey, targetProcessInstanceKey, targetStateKey, targetStateInstanceKey, "");		
    	List<Integer> originCounterSignExecutorKeyList = new ArrayList<Integer>();
    	List<String> addCounterSignExecutor = new ArrayList<String>();
    	List<String> removeCounterSignExecutor = new ArrayList<String>();
    	List<Integer> createToDoUserKeyList = new ArrayList<Integer>();
    	
    	try {
	    	if(counterSignList != null)
	    	{
	    		originCounterSignExecutorKeyList = taskFlow.getCounterSignToUserList(counterSignList.getCounterSignObjKey());
	    	}
	    	
	    	for(Integer counterSignExecutorKey : toUserKey)
	    	{
	    		if(!originCounterSignExecutorKeyList.contains(counterSignExecutorKey))
	    		{
	    			int counterSignExecutorUserKey = counterSignExecutorKey;
	    			String userName = taskFlow.userIF.getUserByUserKey(company, counterSignExecutorUserKey).getUserName();
	    			String userID = taskFlow.userIF.getUserByUserKey(company, counterSignExecutorUserKey).getUserID();
	    			String displayUserName = userName + "(" + userID + ")";
	    			addCounterSignExecutor.add(displayUserName);
	    			createToDoUserKeyList.add(counterSignExecutorKey);
	    		}
	    		else
	    		{
	    			//原簽核人是否有簽核
	    			if(counterSignList != null)
	    			{
		    			boolean isFinishCounterSign = counterSignList.isFinishCounterSign(companyKey, counterSignList.getCounterSignObjKey(), counterSignExecutorKey);
		    			if(!isFinishCounterSign)
		    			{
		    				createToDoUserKeyList.add(counterSignExecutorKey);
		    			}
	    			}
	    		}
	    			
	    	}
	    			
	    	for(Integer originCounterSignExecutorKey : originCounterSignExecutorKeyList)
	    	{
	    		if(!toUserKey.contains(originCounterSignExecutorKey))
	    		{
	    			String userName = taskFlow.userIF.getUserByUserKey(company, originCounterSignExecutorKey).getUserName();
	    			String userID = taskFlow.userIF.getUserByUserKey(company, originCounterSignExecutorKey).getUserID();
	    			String displayUserName = userName + "(" + userID + ")";
	    			removeCounterSignExecutor.add(displayUserName);
	    		}
	    	}
    	}
		catch (Exception e) {
			taskFlow.logger.info("fail to process counterSignExecutor: " + e.toString());
		}
    	
    	// The original list can only be non-empty when counterSignList was found, so the old
    	// record and its users are deleted here.
    	if(originCounterSignExecutorKeyList.size() > 0)
    	{
			taskFlow.deleteProcessCounterSign(companyKey, targetType, targetObjKey, targetProcessKey, targetProcessInstanceKey, targetStateKey, targetStateInstanceKey);
			taskFlow.deleteProcessCounterSignUser(counterSignList.getCounterSignObjKey());
    	}
		    
		// A fresh record is always created, even when the executor set is unchanged. All requested
		// users are attached, including those who already signed.
		int counterSignObjKey = taskFlow.genKey.genKey("pcs_obj_key");
		taskFlow.insertProcessCounterSign(companyKey, counterSignObjKey, targetType, targetObjKey, targetProcessKey, targetProcessInstanceKey, targetStateKey, targetStateInstanceKey, fromUserKey, 0);

   		for(Integer toUserKeyObj : toUserKey)
   			taskFlow.insertProcessCounterSignUser(counterSignObjKey, toUserKeyObj);   			
	 
	    int todoType = 26;
	    int objType = 23;
	    // Stays -1 unless the target type is "T" or "I".
	    int projKey = -1;
   		Issue issue = null;
		if (targetType.equals("T"))
		{
		    TaskBase taskBase = taskFlow.taskIF.getTaskBase(companyKey, targetObjKey);
		    projKey = taskBase.getProjObjKey ();
		}   
		else if (targetType.equals("I"))
		{   
		    issue = taskFlow.marsIF.getIssue(targetObjKey);
		    projKey = issue.getRootObjKey();
		}
   		
		if(counterSignList != null && counterSignList.getTodoKey() > 0)
		{
			ToDo thisCounterSignTodo = taskFlow.getToDo(counterSignList.getTodoKey());
			if( thisCounterSignTodo != null)
			{
				List<ToDo> deleteToDoList = new ArrayList<ToDo>();
				deleteToDoList.add(thisCounterSignTodo);
				taskFlow.deleteToDo(projKey, todoType, thisCounterSignTodo.getObjKey(), objType, company.getCompanyKey(), deleteToDoList);
			}
		}

		int counterSignTodoKey = taskFlow.createToDoForCounterSign(company, targetType, targetObjKey, targetProcessInstanceKey, targetStateInstanceKey, createToDoUserKeyList, counterSignObjKey);
		taskFlow.updateToDoKeyToCounterSign(counterSignObjKey, counterSignTodoKey);
				
		taskFlow.makeCounterSignLog(company, targetObjKey, targetType, fromUserKey, rb, originCounterSignExecutorKeyList, addCounterSignExecutor, removeCounterSignExecutor);
		
		taskFlow.emailToCounterSignUser(company, projKey, originCounterSignExecutorKeyList, toUserKey, counterSignTodoKey, targetObjKey);
		
     // Push Notification
		if (issue != null) {
			// Item keys are "u#" plus the user key, for example 15 becomes "u#15". Push
			// notifications are sent only for issue targets.
			List<String> itemKeys = toUserKey.stream().map(k -> "u#" + k).collect(Collectors.toList());
			String title = String.format(rb.getString("wm.label.app_push_notification.counter_sign_title"), issue.getIssueType());
			
			taskFlow.pushNotificationIF.sendIssuePushNotification(company, issue, itemKeys, title, rb);
		}
		} catch (Throwable thrown) {
			throw rethrow$(thrown);
		}
	}
}
