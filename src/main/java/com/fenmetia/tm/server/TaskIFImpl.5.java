/*
 * Provides task-level service operations: change-log text for task access lists, a task's or
 * document's ancestor path up to its project, sibling task reordering, milestone grouping by
 * planned finish date, filtering of tree targets and parent choices by where a UDA set is valid,
 * bulk completion of tasks, and schedule draft lookups. Objects are resolved through objIF,
 * topicIF and docIF and classified by an integer type where 1 is a project, 2 a topic and 3 a
 * task. Schedule drafts come from TaskDao. The writing methods wrap their work in startTx and
 * commitTx, roll back on any Throwable, and rethrow failures as ValidationException.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormBean;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Doc;
import com.fenmetia.tm.data.LogUtil;
import com.fenmetia.tm.data.MilestoneBean;
import com.fenmetia.tm.data.ProjUda;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.ProjectBase;
import com.fenmetia.tm.data.ScheduleDraft;
import com.fenmetia.tm.data.Task;
import com.fenmetia.tm.data.TaskBase;
import com.fenmetia.tm.data.Topic;
import com.fenmetia.tm.data.TopicBase;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.WorkPackage;
import com.fenmetia.tm.data.dao.TaskDaoIF;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class TaskIFImpl implements TaskIF {
	final static Logger logger = LoggerFactory.getLogger(TaskIFImpl.class);
	/**
	 * Supplies schedule drafts to the draft lookup methods near the end of the class.
	 */
	@Autowired
	private TaskDaoIF TaskDao;
	@Autowired
	private DocIF docIF;
	@Autowired
	private ObjIF objIF;
	@Autowired
	private TopicIF topicIF;

	/**
	 * Builds an old and a new access description by joining the non-empty user, user group,
	 * subteam and organization lists with ", ", then writes a single change-log entry comparing
	 * them. After trim, the pattern "\\*?" matches both an empty string and a lone "*", so both
	 * are skipped while joining. For example, accessList "u1", userGroupAccessList "*" and an
	 * empty orgAccessList give "u1". Subteam and organization keys are turned into display text
	 * through topicIF before they are joined.
	 */
	@Override
	public void makeTaskAccessChangeLog(Project project, CtuResourceBundle rb, TaskBase oldTask, String accessList, String userGroupAccessList, String subTeamAccessList, String orgAccessList, StringBuilder log) {
		String allAccessList = "";
		String allOldAccessList = "";
		if (accessList != null && !accessList.trim().matches("\\*?"))
			allAccessList = accessList;
		if (oldTask.getAccessList() != null && !oldTask.getAccessList().trim().matches("\\*?")) 
			allOldAccessList = oldTask.getAccessList();
		if (userGroupAccessList != null && !userGroupAccessList.trim().matches("\\*?"))
			allAccessList = allAccessList + (allAccessList.equals("") ? "" : ", ") + userGroupAccessList;
		if (oldTask.getUserGroupAccessList() != null && !oldTask.getUserGroupAccessList().trim().matches("\\*?")) 
			allOldAccessList = allOldAccessList + (allOldAccessList.equals("") ? "" : ", ") + oldTask.getUserGroupAccessList();
		if (subTeamAccessList != null && !subTeamAccessList.trim().matches("\\*?"))
			allAccessList = allAccessList + (allAccessList.equals("") ? "" : ", ") + topicIF.makeSubteamString(project, subTeamAccessList);
		if (oldTask.getSubTeamAccessList() != null && !oldTask.getSubTeamAccessList().trim().matches("\\*?")) 
			allOldAccessList = allOldAccessList + (allOldAccessList.equals("") ? "" : ", ") + topicIF.makeSubteamString(project, oldTask.getSubTeamAccessList());
		if (orgAccessList != null && !orgAccessList.trim().matches("\\*?"))
			allAccessList = allAccessList + (allAccessList.equals("") ? "" : ", ") + topicIF.makeOrgString(project.getProjTeam(), orgAccessList);
		if (oldTask.getOrgAccessList() != null && !oldTask.getOrgAccessList().trim().matches("\\*?")) 
			allOldAccessList = allOldAccessList + (allOldAccessList.equals("") ? "" : ", ") + topicIF.makeOrgString(project.getProjTeam(), oldTask.getOrgAccessList());
		// A lone "*" in the user access list replaces everything joined above, so that side of the
		// log shows only the all-access label.
		if (accessList != null && accessList.trim().matches("\\*"))
			allAccessList = rb.getString("wm.label.access_list_all_yes");
		if (oldTask.getAccessList() != null && oldTask.getAccessList().trim().matches("\\*")) 
			allOldAccessList = rb.getString("wm.label.access_list_all_yes");
		LogUtil.makeChangeLog(log, rb.getString("wm.label.task_access_list"), allOldAccessList, allAccessList, rb, true);
	
	}


	/**
	 * Returns the ancestor chain as maps with TYPE and NAME, ordered from the project downward.
	 * For a task, the walk starts at the task's own key, so the task itself is the last entry. For
	 * a document, it starts at the document's parent, so the document is not included. Null is
	 * returned in four cases: the key belongs to a non-task object, the key matches nothing, the
	 * task's UDA set is 0, or an ancestor cannot be loaded.
	 */
	@Override
	public List get234PathOf234TaskOrParentKeyOfDoc(Company company, int objKey) throws ServerException {
		TaskBase taskBase = null;
		Doc doc = null;
		// objIF is tried first, and any object it finds that is not a Task ends the method. docIF
		// is asked only when objIF finds nothing.
		Object object = objIF.getObject(company, objKey);
		if(object != null){
			if(object instanceof Task)
				taskBase = ((Task)object).getTaskBase();
			else		
				 return null;
		}else{
			object = docIF.getDoc(company, objKey);
			if(object == null){				
				logger.warn("~accident~ objKey is not expect , objKey:" + objKey);
				return null;
			}
			doc = (Doc)object;
		}
		boolean isTask = false;
		if(taskBase == null && doc == null) return null;
		if(taskBase != null)
			isTask = true;
		// Tasks in UDA set 0 get no path.
		if(isTask && taskBase.getUdaSet() == 0)
			return null;
		List listPathText = new ArrayList();
		Object obj = null;
		// The loop ends on reaching a project (type 1), or with null when an ancestor cannot be
		// loaded. Every task and topic above the start is visited on the way.
		while(true){
			int nParentKey = 0;
			// On the first pass obj is still null, so this node is left empty and never added.
			// That pass only picks the starting key.
			HashMap node = new HashMap();
			if(obj == null){
				if(isTask)
					nParentKey = taskBase.getTaskObjKey();
				else nParentKey = doc.getParentObjKey();
			}else{
				int nObjType = ObjIFImpl.getObjType(obj);
				if(nObjType == 3){ // task
					nParentKey =  ((Task)obj).getTaskBase().getParentObjKey();
					// The type tag carries the task's UDA set, so a task in set 3 is tagged
					// "TASK3".
					node.put("TYPE", "TASK" + ((Task)obj).getTaskBase().getUdaSet());
					TaskBase nowTaskBase = ((Task)obj).getTaskBase();
					node.put("NAME", getTaskSummaryByIndexKey(nowTaskBase));
				}else if(nObjType == 2){ // topic
					nParentKey = ((Topic)obj).getTopicBase().getParentObjKey();
					node.put("TYPE", "TOPIC");
					node.put("NAME", ((Topic)obj).getTopicBase().getTopicSummary());
				}else if(nObjType == 1){ // project
					// This key is never used, because the loop returns in the branch below once a
					// project is reached.
					nParentKey = ((Project)obj).getProjObjKey();
					node.put("TYPE", "PROJECT");
					node.put("NAME", ((Project)obj).getProjBase().getProjName());
				}
				listPathText.add(node);
				if(nObjType == 1){
					// reached the project: return the path from the project down
					List listPathTextForUDA234 = new ArrayList();
					// The walk collects entries bottom-up. For example, [task, topic, project]
					// becomes [project, topic, task].
					for(int i =listPathText.size() -1; i >= 0; i--)
						listPathTextForUDA234.add(listPathText.get(i));
					return listPathTextForUDA234;	
				}
			}
			obj = objIF.getObject(company, nParentKey);
			if(obj == null)
				return null;
		}
	}


	/**
	 * Produces two comma-terminated strings in matching positions: the parent's child task keys,
	 * and sequence numbers starting at 1. The new task is placed right after afterThisTask. For
	 * example, with children 10, 20, 30, new task 40 and afterThisTask 20, the result is
	 * taskKeyList "10,20,40,30," and seq_no "1,2,3,4,". If afterThisTask matches no child, the new
	 * task does not appear in either string.
	 */
	@Override
	public HashMap prepareForTaskOrder(Company company, ProjectPath pp, Task newArrivalTask, int afterThisTask)
			throws ServerException {
		HashMap result = new HashMap();
		int parentKey = newArrivalTask.getTaskBase().getParentObjKey();
		List tasks=null;
		Object parent = objIF.getObject(company,parentKey);
		int parentType =ObjIFImpl.getObjType(parent);
		switch (parentType) {
		case 1: // project
			tasks = ((Project) parent).getTasks();
			break;
		case 2: // topic
			tasks = ((Topic) parent).getTasks();
			break;
		case 3: // task
			tasks = ((Task) parent).getTasks();
			break;
		default:
			break;
		}
		int sequence=1;
		StringBuilder taskKeyList = new StringBuilder();
		StringBuilder seq_no = new StringBuilder();
		for(Object o : tasks){
			TaskBase task = (TaskBase)o;
			int taskKey = task.getTaskObjKey();
			// The new task may already be a child of this parent. Skipping its current slot keeps
			// it from being listed twice.
			if(taskKey==newArrivalTask.getTaskObjKey())
				continue;
			if(taskKey==afterThisTask){
				taskKeyList.append(taskKey);
				taskKeyList.append(",");
				seq_no.append(sequence);
				seq_no.append(",");
				sequence++;
				taskKeyList.append(newArrivalTask.getTaskObjKey());
				taskKeyList.append(",");
				seq_no.append(sequence);
				seq_no.append(",");
				sequence++;
			}else{
				taskKeyList.append(taskKey);
				taskKeyList.append(",");
				seq_no.append(sequence);
				seq_no.append(",");
				sequence++;
			}
		}
		result.put("taskKeyList", taskKeyList.toString());
		result.put("seq_no", seq_no.toString());
		return result;
	}


	/**
	 * Pairs task keys from the form's multi-select list with the comma-separated sequence string,
	 * applies them to the project, and then refreshes the stored task paths. String.split drops
	 * trailing empty strings, so a trailing comma as in "1,2,3," still yields three numbers. A
	 * ValidationException is rethrown unchanged after rollback, and any other Throwable is wrapped
	 * in one.
	 */
	@Override
	@Transactional
	public void defineTasksSequence(Company company, User user, Project project, FormSetting<FormBean> fs, ProjectPath pp) throws ValidationException {
		startTx();
		try{
			String[] taskKeyList = fs.getData().getMultipsList();
			String seqNoString = fs.getData().getSequence();
			String[] seqNoList = seqNoString.split(",");
			project.updateTheTaskSequence(company,taskKeyList,seqNoList,pp);
			taskIF.updateTaskPathOfProjectRecord(company,project);
			commitTx();
		}catch(Throwable e){
			rollbackTx();
			if (e instanceof ValidationException)
				throw (ValidationException) e;
			throw new ValidationException(e);
		}
	}


	/**
	 * Groups milestone tasks by planned finish date, keeping only tasks that are not archived and
	 * have a planned finish above 0. A TreeMap is used, so dates iterate in ascending order.
	 * Milestones sharing a date go into one list in the project's task order. Each entry holds the
	 * name, the formatted planned date and its integer text. The actual fields are added only when
	 * the actual finish is above 0. If CtuDate rejects a value, the pair of fields for that date
	 * is set to "".
	 */
	@Override
	public Map<Integer, List<Map>> getIsMilestoneBaseValueMap(Project proj) {
		Map<Integer, List<Map>> milestoneBaseTreeMap = new TreeMap<Integer, List<Map>>();


		for(TaskBase taskBase : proj.getTasks()){
			if(taskBase.isMilestone() && !taskBase.isArchived() && taskBase.getPlannedFinish() > 0){
				int planEndDate = taskBase.getPlannedFinish();
				List<Map> isMilestoneTaskBaseList = null;
				if(milestoneBaseTreeMap.containsKey(planEndDate)){
					isMilestoneTaskBaseList = milestoneBaseTreeMap.get(planEndDate);
				}else{
					isMilestoneTaskBaseList = new ArrayList<Map>();
					milestoneBaseTreeMap.put(planEndDate, isMilestoneTaskBaseList);
				}
				Map valueMap = new HashMap();
				valueMap.put("milestone", taskBase.getName());

				try{
					valueMap.put("plan", new CtuDate(planEndDate).toString());
					valueMap.put("plan_int", String.valueOf(planEndDate));
				}catch(Exception e){
					valueMap.put("plan", "");
					valueMap.put("plan_int", "");
				}

				int actualEndDate = taskBase.getActualFinish();
				if(actualEndDate > 0){
					try{
						valueMap.put("actual", new CtuDate(actualEndDate).toString());
						valueMap.put("actual_int", String.valueOf(actualEndDate));
					}catch(Exception e){
						valueMap.put("actual", "");
						valueMap.put("actual_int", "");
					}
				}
				isMilestoneTaskBaseList.add(valueMap);
			}
		}
		return milestoneBaseTreeMap;
	}

	/**
	 * Flattens the grouped milestones in ascending planned-date order and labels them "#1", "#2"
	 * and so on. For example, planned finishes 20 and 10 give "#1" to the one due at 10. Every
	 * planned date is added to the caller's milestoneDateSet, and so is every actual date that
	 * parses.
	 */
	@Override
	public List<MilestoneBean> getMilestoneBeanList(Project proj, Set<Integer> milestoneDateSet)throws ServerException {
		List<MilestoneBean> milestoneBeanList = new ArrayList<MilestoneBean>();

		Map<Integer, List<Map>> milestoneBaseTreeMap = getIsMilestoneBaseValueMap(proj);
		Set<Integer> keySet = milestoneBaseTreeMap.keySet();
		int cont = 1;
		milestoneDateSet.addAll(keySet);
		for(int key : keySet){
			List<Map> milestoneBaseTableList = milestoneBaseTreeMap.get(key);
			for(Map milestoneBaseTable : milestoneBaseTableList){
				milestoneBaseTreeMap.get(key);
				if(milestoneBaseTable != null){
					String milestone = (String) milestoneBaseTable.get("milestone");

					String plan = (String) milestoneBaseTable.get("plan_int");
					String actual = (String) milestoneBaseTable.get("actual_int");
					try{
						// When actual_int is absent or "", Integer.valueOf throws
						// NumberFormatException. The catch swallows it, so no actual date is added
						// for that milestone.
						milestoneDateSet.add(Integer.valueOf(actual));
					}catch(Exception e){}

					MilestoneBean milestoneBean = new MilestoneBean();
					milestoneBean.setLabel("#"+String.valueOf(cont));
					milestoneBean.setMilestone(milestone);
					milestoneBean.setActual(actual);
					milestoneBean.setPlan(plan);
					milestoneBeanList.add(milestoneBean);
					cont++;
				}
			}
		}
		return milestoneBeanList;
	}

	/**
	 * For a UDA set that is not a non-default task-level set, the list is returned unchanged.
	 * Otherwise, only targets on a level where the set is valid are kept. Rows with fewer than
	 * four elements count as the project. Otherwise element 3 is classified: a topic that has
	 * tasks counts as a work package, a topic without tasks counts as a plain topic, and tasks are
	 * type 3. Targets of any other type are dropped.
	 */
	@Override
	public List<List<Object>> treeTargetTypeFilter(ProjectBase projBase, List<List<Object>> showTreeList, int udaSet) {
		if (!ProjUda.isNonDefaultUdaSetOfTaskLevel(udaSet))
			return showTreeList;
		List<List<Object>> result = new ArrayList<List<Object>>();
		boolean allowProject = projBase.isUdaSetValidOnProjLevel(udaSet); 
		boolean allowTopic = projBase.isUdaSetValidOnTopicLevel(udaSet);
		boolean allowTask = projBase.isUdaSetValidOnTaskLevel(udaSet);
		boolean allowWorkPackage = projBase.isUdaSetValidOnWorkPackage(udaSet);
		for (List<Object> target: showTreeList) {
			if (target.size() < 4) { // Project
				if (allowProject)
					result.add(target);
				continue;
			}
			WorkPackage wp = (WorkPackage)target.get(3);
			switch (ObjIFImpl.getObjBaseType(wp)) {
			case 2: // Work package
				TopicBase tb = (TopicBase)wp;
				if (tb.hasTask() && allowWorkPackage) {
					result.add(target);
				}
				else {
					if (allowTopic)
						result.add(target);
				}
				break;
			case 3: // task
				if (allowTask)
					result.add(target);
				break;
			default:
				break;
			}
		}
		return result;
	}

	/**
	 * Applies the same level rules as treeTargetTypeFilter to a single candidate parent. A topic
	 * parent is loaded to check whether it has tasks, and a topic that cannot be found is
	 * rejected. Parent types other than 1, 2 and 3 give false.
	 */
	@Override
	public boolean isMoveableParent(ProjectBase projBase, Company company, int udaSet, int parentKey, int parentType) throws ServerException {
		boolean allowProject = projBase.isUdaSetValidOnProjLevel(udaSet);
		boolean allowTopic = projBase.isUdaSetValidOnTopicLevel(udaSet);
		boolean allowTask = projBase.isUdaSetValidOnTaskLevel(udaSet);
		boolean allowWorkPackage = projBase.isUdaSetValidOnWorkPackage(udaSet);
		if (allowProject && parentType == 1) // project
			return true;
		if (allowTask && parentType == 3) // task
			return true;
		if (parentType == 2) { // topic
			Topic topic = topicIF.getTopic(company, parentKey);
			if (topic == null)
				return false;
			TopicBase topicBase = topic.getTopicBase();
			if (!topicBase.hasTask())
				return allowTopic;
			return allowWorkPackage;
		}

		return false;
	}

	/**
	 * Only UDA set 6 has any effect; any other set commits without changes. For each task with a
	 * non-negative pending total, the method reads the "act_dt_11" actual date. If that date is
	 * empty, a notice is logged and the task is skipped. Otherwise a completion dated today is
	 * built, auto-completed and saved. ValidationException and ServerException are rethrown as
	 * they are after rollback, and anything else is wrapped.
	 */
	@Transactional(rollbackFor=Throwable.class)
	@Override
	public void quickUpdateProcessInstance(Company company, ProjectPath pp, User user, List taskList, int udaSet, FormSetting fs) throws ValidationException, ServerException {
		startTx();
		try {
			switch (udaSet) {
			case 6:
				for (int i = 0;  i <taskList.size(); i++) {
					TaskBase origTaskBase = (TaskBase)taskList.get(i);
					if (origTaskBase.getPendingTotal() < 0)
						continue;
					Task task = (Task)objIF.getRp(company, origTaskBase);

					int newDueDate = (int)task.getActualInt(pp, "act_dt_11");
					if (CtuDate.isEmpty(newDueDate)) {
						ctuLogger.logNotice(fs, "wm.msg.post_cannot_pending", user, origTaskBase, Bundle.PARAM_TASK_SHORT);
						continue;
					}

					user.setAccountability(pp, origTaskBase);
					TaskCompletionBean cpBean = new TaskCompletionBean(origTaskBase, pp.getTopProjKey());
					cpBean.setUser(user);
					cpBean.setDate(new CtuDate().toString());
					cpBean.setBoTemplateBase();
					cpBean.autoCP(true, origTaskBase);
					// Each task works on its own copy of the form, so the completion bean set for
					// one task is not left in fs for the next one.
					FormSetting copy = fs.deepCopy();

					copy.setBeanWithoutVchRecycle(cpBean);
					tout.buildTaskCompletion(company,pp,copy, tout.TASK_UPDATE, null);
					Task.respondTaskBeforeSave(cpBean, origTaskBase, true, null);
					tin.updateTask(company, pp, copy);
				}
				break; // case 6
			}
			
			commitTx();
	    } catch(ValidationException e) {
			rollbackTx();
			throw e;
	    } catch (ServerException e) {
			rollbackTx();
			throw e;
	    } catch (Throwable e) {
			rollbackTx();
			throw new ValidationException(e);
	    }
	}


	/**
	 * True only when the project is three-tier, the task's UDA set is 0, and the task reports an
	 * archived parent.
	 */
	@Override
	public boolean isParentArchivedOfZeroUdaSetTask(Project project, TaskBase _taskBase) {
		if(project.getProjBase().isThreeTier() && _taskBase.getUdaSet() == 0)
			return _taskBase.isParentArchived();
		return false;
	}


	/**
	 * The public form passes null parent keys, so loading is driven by the project and parent keys
	 * alone.
	 */
	@Override
	public List<TaskBase> loadScheduleActivities(Company company, int projObjKey, int parentKey, ScheduleDraft scheduleDraft) throws ServerException{
		return loadScheduleActivities(company,projObjKey,parentKey,null,scheduleDraft);
	}

	/**
	 * A supplied draft that is not current is read by its draft key. A null draft or the current
	 * draft falls back to live tasks. Passing the project key as the parent means the whole
	 * project is loaded.
	 */
	private List<TaskBase> loadScheduleActivities(Company company, int projObjKey, int parentObjKey, List<String> parentKeys, ScheduleDraft scheduleDraft) throws ServerException{
		List<TaskBase> taskBasesList = null;
		boolean loadActivitiesByProject = projObjKey==parentObjKey;
		if(scheduleDraft!=null && !scheduleDraft.isCurrent()){
			taskBasesList = loadScheduleActivities(parentObjKey, projObjKey, scheduleDraft.getDraftKey(), parentKeys,loadActivitiesByProject);
		}else{

			taskBasesList = loadStandardTasks(company, projObjKey,parentObjKey,parentKeys,loadActivitiesByProject);
		}
		return taskBasesList;
	}


	/**
	 * Chooses the first rule that applies: explicit parent keys, then the whole project, then a
	 * single parent with a key above 0. If none applies, the result is an empty list.
	 */
	private List<TaskBase> loadStandardTasks(Company company, int projObjKey, int parentKey, List<String> parentKeys,boolean loadActivitiesByProject){
		List<TaskBase> taskBasesList = new ArrayList<TaskBase>();
		if(parentKeys!=null && parentKeys.size()>0){
			taskBasesList = findTaskListByParentKeys(company.getCompanyKey(), projObjKey, parentKeys);
		}else if(loadActivitiesByProject){
			taskBasesList = loadTasksByProject(projObjKey,0);
		}else if(parentKey>0){
			taskBasesList = loadTasksByParent(parentKey,0);
		}
		return taskBasesList;
	}

	@Override
	public List<ScheduleDraft> loadScheduleDraftForBaseLine(int companyKey, int projObjKey){
		return loadScheduleDraftForBaseLine(companyKey,projObjKey,false);
	}

	/**
	 * Drops archived drafts unless isIncludeArchived is set, and drops drafts that are not
	 * baselines. Included archived drafts skip the baseline check through the continue, so they
	 * are kept even when not flagged as baselines. Removal goes through the iterator to avoid
	 * ConcurrentModificationException.
	 */
	@Override
	public List<ScheduleDraft> loadScheduleDraftForBaseLine(int companyKey, int projObjKey, boolean isIncludeArchived){
		List<ScheduleDraft> result = TaskDao.loadScheduleDrafts(companyKey, projObjKey);
		for(Iterator<ScheduleDraft> it = result.iterator();it.hasNext();){
			ScheduleDraft sd = it.next();
			if(sd.isArchived()){
				if(!isIncludeArchived)	it.remove();
				continue;
			}
			if(!sd.isBaseline())	it.remove();
		}

		return result;
	}

	@Override
	public List<ScheduleDraft> loadScheduleDrafts(int companyKey, int projObjKey){
		return TaskDao.loadScheduleDrafts(companyKey, projObjKey);
	}

	/**
	 * Returns the first draft, in the order TaskDao lists them, that has a state instance key
	 * above 0 and version type "B". Returns null if there is none.
	 */
	@Override
	public ScheduleDraft loadLatestScheduleDrafts(int companyKey, int projObjKey){
		List<ScheduleDraft>scheduleDraftList = TaskDao.loadScheduleDrafts(companyKey, projObjKey);
		for(ScheduleDraft scheduleDraft : scheduleDraftList){
			if(scheduleDraft.getStateInstanceKey()>0&&scheduleDraft.getVersionType().equals("B"))return scheduleDraft;
		}

		return null;
	}
	/**
	 * Searches only non-archived baseline drafts, and returns the first one flagged as the latest
	 * baseline version.
	 */
	@Override
	public ScheduleDraft getLatestBaseLineScheduleDraft(int companyKey, int projObjKey){
		List<ScheduleDraft> all = loadScheduleDraftForBaseLine(companyKey, projObjKey);
		if(all!=null){
			for(ScheduleDraft sd : all){
				if(sd.isTheLatestBaselineVersion())
					return sd;
			}
		}

		return null;
	}

	/**
	 * Spring signals a missing row with EmptyResultDataAccessException, which is turned into null
	 * here.
	 */
	@Override
	public ScheduleDraft getCurrentScheduleDraft(int companyKey, int projObjKey){
		try{
			return TaskDao.getCurrentScheduleDraft(companyKey,projObjKey);
		}catch (EmptyResultDataAccessException e){
			return null;
		}
	}

	/**
	 * Returns null when the draft is missing, or when it is archived and canShowArchived is false.
	 */
	@Override
	public ScheduleDraft getScheduleDraft(int companyKey, int projObjKey, int draftKey, boolean canShowArchived){

		try{
			ScheduleDraft scheduleDraft = TaskDao.loadScheduleDraft(companyKey,projObjKey,draftKey);
			if(scheduleDraft==null||(scheduleDraft.isArchived()&&(!canShowArchived))) return null;
			return scheduleDraft;

		}catch (EmptyResultDataAccessException e){
			return null;
		}


	}

}
