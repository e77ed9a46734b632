/*
 * Handles per-user services: main-page chart settings, lookup maps and display names for user
 * briefs, and handing a user's work items over to new owners. Main-page settings are loaded or
 * created on first access, then updated as a whole. Handover is a two-step flow:
 * findWorkItemByUser picks topics (type 2), tasks (type 3) or workflow to-dos (type 9), and
 * convertToWorkItemTypeList wraps them as HandoverItem rows with view and action links.
 * handoverOwner then takes those items, grouped by new owner key, and reassigns them with the
 * matching topic, task, knowledge or document service.
 */
package com.fenmetia.tm.server;
import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.Literal;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.TimestampedObjectCacheManager;
import com.fenmetia.tm.app.AppUtil;
import com.fenmetia.tm.app.Application;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.HandoverItem;
import com.fenmetia.tm.data.ProjMember;
import com.fenmetia.tm.data.ProjectBase;
import com.fenmetia.tm.data.TaskBase;
import com.fenmetia.tm.data.ToDo;
import com.fenmetia.tm.data.TopicBase;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.UserBrief;
import com.fenmetia.tm.data.UserMainpageConf;
import com.fenmetia.tm.data.dao.ToDoDaoIF;
import com.fenmetia.tm.data.dao.UserDaoIF;
import com.fenmetia.tm.db.DBUtil;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.aspectj.ConfigurableObject;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class UserIFImpl extends TimestampedObjectCacheManager<String, User> implements UserIF, ConfigurableObject {
    /**
     * Supplies the database type that getToDoList uses to choose the timestamp format for deadline
     * filters.
     */
    @Autowired
    private Application _app;
    @Autowired
    private UserDaoIF UserDao;
    @Autowired
    private ToDoDaoIF ToDoDao;
    @Autowired
	private DBUtil dbUtil;
    
	@Autowired
	private KnowledgeIF knowledgeIF;
	@Autowired
	private TaskIF taskIF;
	@Autowired
	private TopicIF topicIF;
	@Autowired
	private TaskReportIF taskReportIF;
    
    /**
     * Returns the stored settings row, or creates one when none exists, so readers and updaters
     * work on a stored row even for a user who never saved settings.
     */
    @Transactional
	private UserMainpageConf createUserMainpageConfIfNotExisted(int companyKey, int userKey) {
    	UserMainpageConf mpc = UserDao.loadUserMainpageConf(companyKey, userKey);
    	if(mpc == null) {
    		mpc = UserDao.createUserMainpageConf(companyKey, userKey);
    	}
		return mpc;
	}
    
    /**
     * Unlike getUserMainpageConf this never creates a row, and any exception from the DAO is
     * swallowed, so null means either no row or a failed read.
     */
    public UserMainpageConf tryLoadOldUserMainpageConf(int companyKey, int userKey) {
    	try {
    		return UserDao.loadUserMainpageConf(companyKey, userKey);
    	}
    	catch(Exception ex) {
    		return null;
    	}
    }
    
    @Transactional
	public UserMainpageConf getUserMainpageConf(int companyKey, int userKey) {
    	return createUserMainpageConfIfNotExisted(companyKey, userKey);
	}
    
    /**
     * All eight settings are overwritten together, so there is no partial update. A user without a
     * row first gets one created, and the same object is then updated.
     */
    @Transactional
	public void updateUserMainpageConf(int companyKey, int userKey,
			int remainingDaysBarChartScale, int remainingDaysBarChartMaxRemainingDays,
			int remainingDaysBarChartMaxDelayDays, int milestonesBarChartScale,
			int milestonesBarChartHowLongBeforeToday, int milestonesBarChartHowLongAfterToday,
			int forumInfoHowLongBeforeToday, String mainpageFieldSetting) {
    	UserMainpageConf mpc = createUserMainpageConfIfNotExisted(companyKey, userKey);
    	mpc.setRemainingDaysBarChartScale(remainingDaysBarChartScale);
    	mpc.setRemainingDaysBarChartMaxRemainingDays(remainingDaysBarChartMaxRemainingDays);
    	mpc.setRemainingDaysBarChartMaxDelayDays(remainingDaysBarChartMaxDelayDays);
    	mpc.setMilestonesBarChartScale(milestonesBarChartScale);
    	mpc.setMilestonesBarChartHowLongBeforeToday(milestonesBarChartHowLongBeforeToday);
    	mpc.setMilestonesBarChartHowLongAfterToday(milestonesBarChartHowLongAfterToday);
    	mpc.setForumInfoHowLongBeforeToday(forumInfoHowLongBeforeToday);
    	mpc.setMainpageFieldSetting(mainpageFieldSetting);
        
    	UserDao.updateUserMainpageConf(mpc);
	}
    
	/**
	 * Null input yields an empty map and null entries are skipped. With duplicate user IDs the
	 * later entry wins, because put overwrites: briefs A and B both with ID "u1" leave only B in
	 * the map.
	 */
	public Map<String, UserBrief> getUserBriefMapByUserID(Collection<UserBrief> allUserBriefList) {
		Map<String, UserBrief> userBriefObjIDMap = new HashMap<String, UserBrief>();
		if(allUserBriefList != null) {
			for(UserBrief userBrief : allUserBriefList) {
				if (userBrief != null)
					userBriefObjIDMap.put(userBrief.getUserID(), userBrief);
			}
		}
		return userBriefObjIDMap;
	}
	
	public Map<String, UserBrief> getUserBriefMapByUserID(int companyKey) {
		return getUserBriefMapByUserID(getUserBriefsByCompanyKey(companyKey));
		
	}
		
	/**
	 * Same rules as the ID map, keyed by the user key instead; duplicate keys keep the last brief.
	 */
	public Map<Integer, UserBrief> getUserBriefMapByUserKey(Collection<UserBrief> allUserBriefList) {
		Map<Integer, UserBrief> userBriefObjKeyMap = new HashMap<Integer, UserBrief>();
		if(allUserBriefList != null) {
			for(UserBrief userBrief : allUserBriefList) {
				if (userBrief != null)
					userBriefObjKeyMap.put(userBrief.getUserKey(), userBrief);
			}
		}
		return userBriefObjKeyMap;
	}
	
	public Map<Integer, UserBrief> getUserBriefMapByUserKey(int companyKey) {
		return getUserBriefMapByUserKey(getUserBriefsByCompanyKey(companyKey));
	}
	
	public String getUserDisplayName(String userName, String userID)
	{
		return User.composeDisplayName(userName, userID);
	}
	
	/**
	 * Null gives "". Groups whose ID is one of the two virtual group IDs get a localized label
	 * from rb, and other groups show their plain name. Unprivileged users show only their name,
	 * and everyone else goes through User.composeDisplayName.
	 */
	public String getUserDisplayName(CtuResourceBundle rb, UserBrief ub){
		if(ub == null) return "";
		if(ub.isGroup()){
			if("all_internal_user_virtual_group".equals(ub.getUserID()))
				return rb.getString("all_internal_user_virtual_group");
			else if("all_external_user_virtual_group".equals(ub.getUserID()))
				return rb.getString("all_external_user_virtual_group");
			else
				return ub.getUserName();
		}
		else if(ub.isUnprivileged()) return ub.getUserName();
		else return getUserDisplayName(ub.getUserName(), ub.getUserID());
	}
	
	/**
	 * Same group handling as the UserBrief variant, but there is no unprivileged branch, so
	 * non-group members always use the composed name and ID.
	 */
	public String getUserDisplayName(CtuResourceBundle rb, ProjMember member) {
		if(member == null) return "";
		if(member.isGroup()) {
			if("all_internal_user_virtual_group".equals(member.getId()))
				return rb.getString("all_internal_user_virtual_group");
			else if("all_external_user_virtual_group".equals(member.getId()))
				return rb.getString("all_external_user_virtual_group");
			else
				return member.getName();
		}
		else return getUserDisplayName(member.getName(), member.getId());
	}
		
	/**
	 * userIDs is a comma-separated list. Each known ID is replaced by its display name and unknown
	 * IDs are kept as they are. For "u1,x9" with only u1 in the map, the result is u1's display
	 * name followed by ",x9". A null map returns the input unchanged.
	 */
	public String getMultipleUserDisplayName(CtuResourceBundle rb, String userIDs, Map<String, UserBrief> allUserBriefMapByID) {
		if(userIDs == null) return "";
		if(allUserBriefMapByID == null) return userIDs;		
		
		List<String> userIDList = CtuUtil.makeTokens(userIDs, ",");
		List<String> result = new ArrayList<String>();
		for(String userID : userIDList) {
			UserBrief ub = allUserBriefMapByID.get(userID);
			if(ub != null)
				result.add(getUserDisplayName(rb, ub));
			else
				result.add(userID);
		}
		return CtuUtil.joinTokens(result, ",");		
	}
	
	/*
	 * Find the topics, tasks or workflow to-dos of a user
	 **/
	public List<HandoverItem> findWorkItemByUser(Company company, 
			int userKey, int searchObjType, String projObjKeys, CtuDate createdAtFrom, CtuDate createdAtTo,
			CtuDate modifiedAtFrom, CtuDate modifiedAtTo, CtuDate deadlineFrom, CtuDate deadlineTo) throws ServerException {
		
		// Loads the User once, both for the to-do query and for the resource bundle used during
		// conversion.
		int companyKey = company.getCompanyKey();
		User user = getUserByUserKey(company, userKey);
		List queryList = null;
		// Any searchObjType other than 2, 3 or 9 leaves queryList null, so
		// convertToWorkItemTypeList returns null and the caller gets null rather than an empty
		// list.
		if(searchObjType == 2)
			queryList = topicIF.findTopicsByUserKeyAndProjObjKey(companyKey, userKey, projObjKeys, createdAtFrom, createdAtTo, modifiedAtFrom, modifiedAtTo);
		else if(searchObjType == 3)
			queryList = taskIF.findTaskListByUserKeyAndProjObjKey(companyKey, userKey, projObjKeys, createdAtFrom, createdAtTo, modifiedAtFrom, modifiedAtTo, true);
		else if(searchObjType == 9)
			queryList = findWorkflowToDoListByUserKeyAndProjObjKey(company, user, projObjKeys, deadlineFrom, deadlineTo);
		List resultList = convertToWorkItemTypeList(company, searchObjType, user, queryList);
		// Sorting is skipped for a null result, and the remaining items end up in ascending order
		// of project name.
		if(resultList != null) {
			Collections.sort(resultList, new Comparator<HandoverItem>() {
				@Override
				public int compare(HandoverItem h1, HandoverItem h2) {
					return h1.getProjName().compareTo(h2.getProjName());
				}
			});
		}
		return resultList;
	}

	
	/**
	 * Drops to-dos of types 1, 4 and 5 outright. For the rest, a to-do is removed when its project
	 * is closed or terminated and its type maps to a UDA set other than -1. It is also removed
	 * when task flow is disabled for that set. To-dos whose project is not in the map are kept.
	 */
	public List<ToDo> findWorkflowToDoListByUserKeyAndProjObjKey(Company company,User user, String projObjKeys,
			CtuDate deadlineFrom, CtuDate deadlineTo) throws ServerException {
		Map<String, ProjectBase>  prjKeyM2PrjBase = knowledgeIF.getProjKeyToProjBaseMap(company);
		List<ToDo> resultList = getToDoList(user, company, projObjKeys,deadlineFrom,deadlineTo);
		Iterator<ToDo> it = resultList.iterator();
		while(it.hasNext()) {
			ToDo toDo = it.next();
			if(toDo.getToDoType() == 4 ||toDo.getToDoType() == 5 
					||toDo.getToDoType() == 1){
				it.remove();
				continue;
			}
			int toDoUdaSet = AppUtil.convertToDoTypeToUdaSet(toDo.getToDoType());
			// The project map is keyed by String, so the integer key is turned into text before
			// lookup.
			ProjectBase projBase = (ProjectBase)prjKeyM2PrjBase.get(toDo.getProjObjKey() + "");
			if(projBase != null) {
				if(projBase.isClosedOrTerminated() && toDoUdaSet != -1) {
					it.remove();
					continue;
				}
				if(!projBase.isTaskFlowEnabled(toDoUdaSet))
					it.remove();
			}
		}	
		return resultList;
	}
	
	/**
	 * Builds an extra SQL condition for the owner-key query in which every clause starts with AND.
	 * It then keeps only to-dos that are appointed to this user.
	 */
	public List<ToDo> getToDoList(User user, Company company, String projObjKeys, CtuDate deadlineFrom, CtuDate deadlineTo)
	{
		List<ToDo> result = null;
		String formatDateString = this.taskReportIF.getTimeStampFormatString(_app.getDbType());
		StringBuilder sql = new StringBuilder();
		
		if(projObjKeys != null && projObjKeys.trim().length() > 0) {
			// only key digits and separators may reach the SQL text
			String safeProjObjKeys = projObjKeys.replaceAll("[^0-9,\\-]", "");
			sql.append(" AND t.proj_obj_key in (").append(safeProjObjKeys).append(") ");
		}
		
		if(!deadlineFrom.isEmpty()) {
			// The from date is widened to the start of its day and the to date, further down, to
			// the end of its day, so both boundary days are inclusive. A range from day D to day D
			// covers D from 00:00:00 to 23:59:59.
			String time = deadlineFrom + " 00:00:00";
		    sql.append(" AND t.deadline >= ");
		    // The text is parsed with the format for the current database type and then rendered
		    // as that database's timestamp literal.
		    sql.append(dbUtil.genDBTimeStamp(dbUtil.getDBTimeStamp(time, formatDateString)));
		}
		
		if(!deadlineTo.isEmpty()) {
			String time = deadlineTo + " 23:59:59";
		    sql.append(" AND t.deadline <= ");
		    sql.append(dbUtil.genDBTimeStamp(dbUtil.getDBTimeStamp(time, formatDateString)));
		}		
		
		Literal extraCondition = new Literal(sql.toString());

		
		// The DAO selects by owner key; the loop below narrows the list further to appointees,
		// because owning a to-do alone does not keep it.
		result = ToDoDao.findToDosByOwnerKey(company.getCompanyKey(), user.getUserKey(), extraCondition);
		
		if(result != null) {
			// Walks backwards so that remove(i) shifts only elements that were already visited.
			// With three items, removing index 1 still leaves index 0 to check next.
			for(int i = result.size() - 1; i >= 0; i--) {
				ToDo toDo = result.get(i);
				if(!toDo.isAppointedTo(user.getUserID()))
					result.remove(i);
			}
		}		
		return result;
	}
	/**
	 * A null or empty list returns null, not an empty list. An objType other than 2, 3 or 9
	 * returns an empty list.
	 */
	public List<HandoverItem> convertToWorkItemTypeList(Company company, int objType, User user, List dataList) throws ServerException {

		if(dataList == null || dataList.size() == 0)
			return null;

		List<HandoverItem> resultList = new ArrayList<HandoverItem>();
		
		CtuResourceBundle rb  = user.getResourceBundle();
		int projObjKey;
		String projName;
		if(objType == 2) {
			for(Object o : dataList) {
				TopicBase topic = (TopicBase)o;
				projObjKey = topic.getProjObjKey();
				int objKey = topic.getTopicObjKey();
				projName = topic.getProjName();
				String summary = topic.getTopicSummary();
				// The view link opens the topic read-only at level 2 and passes the topic key as
				// both objKey and task_key; emailLocation is a separate link.
				String location = "view?cmd=view_topic_to_do&level=2&objKey=" + objKey 
								+"&task_key="+objKey+"&uda_set=0&readonly=Y"; 
				String emailLocation = "view?cmd=p_view_topic&objKey=" + objKey;
				User owner = getUserByUserKey(company, topic.getTopicOwnerKey());
				resultList.add(new HandoverItem(projObjKey, objKey, projName, summary, location, emailLocation, owner));
			}
		}
		else if(objType == 3) {
			for(Object o : dataList) {
				TaskBase taskBase = (TaskBase)o;
				projObjKey = taskBase.getProjObjKey();
				int objKey = taskBase.getTaskObjKey();
				projName = taskBase.getProjName();
				// Falls back to the task ID when the summary derived from the index key is blank.
				String summary = taskIF.getTaskSummaryByIndexKey(taskBase); 
				if(summary.trim().length() == 0)
					summary = taskBase.getTaskId();
				
				String location = "view?cmd=view_task_to_do&level=3&objKey=" + objKey
							+"&task_key="+objKey+"&uda_set=0&readonly=Y"; 
				String emailLocation = "view?cmd=p_view_task&objKey=" + objKey;
				User owner = getUserByUserKey(company, taskBase.getTaskOwnerKey());
				resultList.add(new HandoverItem(projObjKey, objKey, projName, summary, location, emailLocation, owner));
			}
		}
		else if(objType == 9) {
			for(Object o : dataList) {
				ToDo todo = (ToDo)o;
				projObjKey = todo.getProjObjKey();
				int objKey = todo.getObjKey();
				int todoKey = todo.getToDoKey();
				
				projName = todo.getProjName();
				
				// The placeholder project name used for cross-project documents is replaced by a
				// localized label wrapped in italic HTML tags.
				if(projName.equals("cross_proj_doc_holder")) {
					projName = "<i>" + rb.getString("wm.label.doc_base") + "</i>";
				}
				
				String summary = todo.getSummary();
				int toDoType = todo.getToDoType();
				String location = getTodoViewUrlForHandoverItem(toDoType, objKey, projObjKey);
				
				String emailLocation = getTodoActionUrlForHandoverItem(toDoType, objKey, projObjKey);
				
				// The owner shown is the original to-do owner, looked up through the same company
				// user lookup as topics and tasks.
				User originOwner = getUserByUserKey(company, todo.getOriginTodoOwnerKey());
				
				resultList.add(new HandoverItem(projObjKey, todoKey, projName, summary, location, emailLocation, originOwner));
			}
		}
		return resultList;
	}
	
	/**
	 * Maps a to-do type to its action link. Types 1, 12, 13, 14, 16 and 17 share the task to-do
	 * page, and 27 and 28 share the delivery page. Unlisted types give an empty string.
	 */
	private String getTodoActionUrlForHandoverItem(int toDoType, int objKey,
			int projObjKey) {
		if((1 == toDoType)
						|| (12 == toDoType)
						|| (13 == toDoType)
						|| (14 == toDoType)
						|| (16 == toDoType)
						|| (17 == toDoType))
			return "view?cmd=view_task_to_do&objKey="+objKey+"&proj_obj_key=-1";
		else if(5 == toDoType) 
			return "view?cmd=pd_direct_expand_doc&dkey="+objKey+"&proj_obj_key=-1&directExpand=true";
		else if(6 == toDoType) 
			return "view?cmd=view_topic_to_do&objKey="+objKey+"&proj_obj_key=-1";
		else if(7 == toDoType) 
			return "view?cmd=update_project_to_do&objKey="+objKey+"&proj_obj_key=-1";
		else if(8 == toDoType) 
			return "view?cmd=update_schedule_to_do&objKey="+objKey+"&pKey="+projObjKey+"&proj_obj_key=-1";
		else if(9 == toDoType) 
			return "view?cmd=p_edit_gantt_task_baseline&objKey="+objKey+"&pKey="+projObjKey+"&proj_obj_key=-1";
		else if(10 == toDoType) 
			return "view?cmd=update_schedule_progress_to_do&objKey="+objKey+"&pKey="+projObjKey+"&proj_obj_key=-1";
		else if(18 == toDoType) 
			return "view?cmd=mars_edit_issue_todo&objKey="+objKey+"&pKey="+projObjKey+"&proj_obj_key=-1";
		else if(23 == toDoType) 
			return "view?cmd=mars_edit_action_todo&objKey="+objKey+"&pKey="+projObjKey+"&proj_obj_key=-1";
		else if(27 == toDoType || 28 == toDoType) 
			return "view?cmd=update_doc_delivery_to_do&objKey="+objKey;
		
		return "";
	}

	/**
	 * View counterpart of the action link. Most types reuse the action URL with a readonly flag
	 * appended, while 18, 23, 27 and 28 switch to separate view or overview commands. Unlisted
	 * types give "".
	 */
	private String getTodoViewUrlForHandoverItem(int toDoType, int objKey,
			int projObjKey) {
		if((1 == toDoType)
				|| (12 == toDoType)
				|| (13 == toDoType)
				|| (14 == toDoType)
				|| (16 == toDoType)
				|| (17 == toDoType))
			return "view?cmd=view_task_to_do&objKey="+objKey+"&proj_obj_key=-1&readonly";
		else if(5 == toDoType) 
			return "view?cmd=pd_direct_expand_doc&dkey="+objKey+"&proj_obj_key=-1&directExpand=true&readonly";
		else if(6 == toDoType) 
			return "view?cmd=view_topic_to_do&objKey="+objKey+"&proj_obj_key=-1&readonly";
		else if(7 == toDoType) 
			return "view?cmd=update_project_to_do&objKey="+objKey+"&proj_obj_key=-1&readonly";
		else if(8 == toDoType) 
			return "view?cmd=update_schedule_to_do&objKey="+objKey+"&pKey="+projObjKey+"&proj_obj_key=-1&readonly";
		else if(9 == toDoType) 
			return "view?cmd=p_edit_gantt_task_baseline&objKey="+objKey+"&pKey="+projObjKey+"&proj_obj_key=-1&readonly";
		else if(10 == toDoType) 
			return "view?cmd=update_schedule_progress_to_do&objKey="+objKey+"&pKey="+projObjKey+"&proj_obj_key=-1&readonly";
		else if(18 == toDoType) 
			return "view?cmd=mars_view_issue_detail&objKey="+objKey;
		else if(23 == toDoType) 
			return "view?cmd=mars_action_overview_for_todo&objKey="+objKey;
		else if(27 == toDoType || 28 == toDoType) 
			return "view?cmd=p_view_doc_delivery&doc_delivery_key="+ objKey +"&proj_obj_key=" + projObjKey;
		return "";
	}
	
    /**
     * Hands over the topics, tasks or workflow to-dos of a user to their new owners.
     */
	@Transactional
	public void handoverOwner(User modifier, Company company, int fromUserKey,
			int objType, Map<Integer, List<HandoverItem>> handoverData) throws ServerException, SQLException {
		
		// Each new owner's group is reassigned separately, and all groups run inside the one
		// transaction of this method.
		for(Integer newOwnerKey : handoverData.keySet()) {
			List<HandoverItem> objs = handoverData.get(newOwnerKey);
			switch(objType) {
				// Topic ownership moves from fromUserKey to the new owner for every topic key in
				// the group.
				case 2:
					List<Integer> topicObjKeys = new ArrayList<Integer>();
					for(HandoverItem obj : objs) {
						topicObjKeys.add(obj.getObjKey());
					}
					topicIF.updateTopicOwnerKeys(modifier, topicObjKeys, fromUserKey, newOwnerKey);
					break;
				// Tasks get both owner and assigner updated in one call per group.
				case 3:
					List<Integer> taskObjKeys = new ArrayList<Integer>();
					for(HandoverItem obj : objs) {
						taskObjKeys.add(obj.getObjKey());
					}
					taskIF.updateTaskOwnerAndAssigner(modifier, taskObjKeys, fromUserKey, newOwnerKey);
					break;
				
				case 9:
					List<Integer> todoKeys = new ArrayList<Integer>();
					for(HandoverItem obj : objs) {
						todoKeys.add(obj.getObjKey());
					}
					List<ToDo> todoList = ToDoDao.getToDoList(company.getCompanyKey(), todoKeys);
					Set<Integer> projectKeys = new HashSet<Integer>();
					Set<Integer> documentKeys = new HashSet<Integer>();
					for(ToDo todo : todoList) {
						// A project key of -1 marks a document-level to-do, which is collected by
						// its object key. Other to-dos are collected by their project key.
						if(todo.getProjObjKey() == -1) {
							documentKeys.add(todo.getObjKey());
						}
						else {
							projectKeys.add(todo.getProjObjKey());
						}
					}
					// Each update runs only when its key set is non-empty. The project update
					// receives the full list of to-do keys even when the group also holds document
					// to-dos.
					if(!projectKeys.isEmpty())
						knowledgeIF.updateWorkFlowToDos(modifier, company.getCompanyKey(), fromUserKey, newOwnerKey, todoKeys, projectKeys, null);
					if(!documentKeys.isEmpty())
						ddoIF.updateWorkFlowOwner(modifier, company.getCompanyKey(), documentKeys, fromUserKey, newOwnerKey, null);
					break;
			}
		}
		
		
	}
	
}
