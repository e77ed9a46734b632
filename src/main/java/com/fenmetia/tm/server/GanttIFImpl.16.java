package com.fenmetia.tm.server;

import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.PercentCompletion;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.ProjectBase;
import com.fenmetia.tm.data.SCurveTaskData;
import com.fenmetia.tm.data.TaskBase;
import com.fenmetia.tm.data.TopicBase;
import com.fenmetia.tm.data.TreeRoot;
import com.fenmetia.tm.data.WorkPackage;
import com.fenmetia.tm.data.dao.GanttDaoIF;
import com.fenmetia.tm.data.dao.ProjectDaoIF;
import com.fenmetia.tm.data.dao.TaskDaoIF;
import com.fenmetia.tm.data.dao.TopicDaoIF;
import com.fenmetia.tm.data.statistics.projPerformance.ProjPerformance;
import com.fenmetia.tm.db.GenKey;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class GanttIFImpl implements GanttIF {
	@Autowired
	private GanttDaoIF GanttDao;
	@Autowired
	private TaskDaoIF TaskDao;
	@Autowired
	private TopicDaoIF TopicDao;
	@Autowired
	private ProjectDaoIF ProjectDao;
	@Autowired
	private GenKey genKey;

	@Override
	@Transactional
	public void saveToPercentCompletion(Company company, Project project, List<TaskBase> dirtyTaskList) throws ServerException {
		int projObjKey = project.getProjObjKey();
		ProjectBase projBase = project.getProjBase();
		TreeRoot treeRoot = project.getTreeRoot();
		List<Integer> objKeys;
		HashMap<Integer, TaskBase> tasksMap;
		List<TopicBase> allTopics = new ArrayList<TopicBase>();

		// In a three-tier project every work package in the tree is cast to a topic, so each one
		// must be a TopicBase or the cast throws.
		if(projBase.isThreeTier()) {
			List<WorkPackage> workpackages = treeRoot.getAllValues();
			TopicBase topicBase;
			for(WorkPackage wp : workpackages) {
				topicBase = (TopicBase) wp;
				allTopics.add(topicBase);
			}
		}
		CtuDate cdStatusDate = project.getProjBase().getStatusDay();
		int iStatusDate = project.getProjBase().getStatusDay().getYYYYMMDD();
/*** 收集專案、任務與主題的objKeys ***/
		objKeys = new ArrayList<Integer>();
		tasksMap = new HashMap<Integer, TaskBase>();
		objKeys.add(projObjKey);
		for(TaskBase taskBase : dirtyTaskList) {
			objKeys.add(taskBase.getTaskObjKey());
			tasksMap.put(taskBase.getTaskObjKey(), taskBase);
		}
		for(TopicBase topicBase : allTopics) {
			objKeys.add(topicBase.getTopicObjKey());
		}
		CtuDate today = new CtuDate();
		today.setToToday();
		HashMap<Integer, HashMap<String, Object>> pcInfoMap = new HashMap<>();
		for(Integer objKey : objKeys) {
			Optional<PercentCompletion> pc = getObjPercentCompletionInPeriod(objKey);
			// The project and topic keys are collected too, but only keys of dirty tasks that
			// already have a percent-completion record produce an entry here.
			if(pc.isPresent() == false || tasksMap.containsKey(objKey) == false) {
				continue;
			}
			float firstPartPercentCompletion = pc.get().getPercentage();
			float secondPartPercentCompletion = -1;
			TaskBase taskBase = tasksMap.get(objKey);
			int iAS = taskBase.getActualStart();
			int iAF = taskBase.getActualFinish();
			HashMap<String, Object> pcInfo = new HashMap<>();
			pcInfo.put("pcObjKey", pc.get().getPcObjKey());
			pcInfo.put("iAS", iAS);
			pcInfo.put("iAF", iAF);
			// 任務跨越狀態日時，將完成度拆成前後兩段
			if(iAS <= iStatusDate && iAF > iStatusDate) {
				float percentCompletion = pc.get().getPercentage();
				long asSeconds = taskBase.getActualStartDay().getMilliseconds() - cdStatusDate.getMilliseconds();
				long afSeconds = taskBase.getActualFinishDay().getMilliseconds() - cdStatusDate.getMilliseconds();
				
		        // Whole days are counted from the status day. Integer division drops any partial
		        // day before the sign is removed.
		        long asDistance = asSeconds / 1000 / 86400;
		        asDistance = Math.abs(asDistance);
		        long afDistance = afSeconds / 1000 / 86400;
		        afDistance = Math.abs(afDistance);
		        long part1Denominator = (asDistance + afDistance) * asDistance;
		        long part2Denominator = (asDistance + afDistance) * afDistance;
		        // A zero distance means the task starts or finishes within a day of the status
		        // day. That side gets 0 and the other side keeps the full percentage.
		        if(part1Denominator == 0 && part2Denominator == 0) {
		        	firstPartPercentCompletion = 0;
					secondPartPercentCompletion = 0;
		        }else if(part1Denominator == 0) {
		        	firstPartPercentCompletion = 0;
					secondPartPercentCompletion = percentCompletion;
		        }else if(part2Denominator == 0) {
		        	firstPartPercentCompletion = percentCompletion;
					secondPartPercentCompletion = 0;
		        }else {
		        	firstPartPercentCompletion = percentCompletion / part1Denominator;
		        	secondPartPercentCompletion = percentCompletion / part2Denominator;
		        }
		        pcInfo.put("firstPart", firstPartPercentCompletion);
		        pcInfo.put("secondPart", secondPartPercentCompletion);
			} else {
				// A task that is not split keeps its whole percentage as the first part and has no
				// "secondPart" key.
				pcInfo.put("firstPart", firstPartPercentCompletion);
			}
			pcInfoMap.put(objKey, pcInfo);
		}
		// Re-aggregation runs only when at least one task was split.
		boolean somePercentCompletionBeSeparated = false;
		Iterator<Integer> itTaskKeys = pcInfoMap.keySet().iterator();
		while(itTaskKeys.hasNext()) {
			HashMap<String, Object> pcInfo = pcInfoMap.get(itTaskKeys.next());
			if(pcInfo.containsKey("secondPart")) {
				somePercentCompletionBeSeparated = true;
				break;
			}
		}
		if(somePercentCompletionBeSeparated) {
			itTaskKeys = pcInfoMap.keySet().iterator();
			while(itTaskKeys.hasNext()) {
				int taskKey = itTaskKeys.next();
				HashMap<String, Object> pcInfo = pcInfoMap.get(taskKey);
				// These casts depend on the Integer and Float values put into pcInfo above.
				int pcObjKey = (int) pcInfo.get("pcObjKey");
				float firstPercentCompletion = (float) pcInfo.get("firstPart");
				// The first parts are stored before the fresh tasks are read and the parents are
				// recalculated.
				this.GanttDao.updatePercentCompletion(pcObjKey, firstPercentCompletion);
			}
			
			List<TaskBase> newFreshAllTasks = new ArrayList<>();
			HashMap<Integer, TaskBase> newFreshAllTasksMap = new HashMap<>();
			// The parent grouping is only built for three-tier projects. It stays null otherwise.
			HashMap<Integer, List<TaskBase>> newFreshAllTasksGroupByParent = null;
			if(projBase.isThreeTier()) {
				newFreshAllTasksGroupByParent = new HashMap<>();
			}
			getFreshTasksForAggregate(projObjKey, allTopics, newFreshAllTasks, newFreshAllTasksMap, newFreshAllTasksGroupByParent);

    		// Task and topic weights share one map, keyed by object key.
    		HashMap<Integer, Integer> resultWeightMap = new HashMap<>();
    		for(TaskBase taskBase : newFreshAllTasks) {
    			resultWeightMap.put(taskBase.getTaskObjKey(), taskBase.getWeight());
    		}
    		if(projBase.isThreeTier()) {
    			for(TopicBase topicBase : allTopics) {
    				resultWeightMap.put(topicBase.getTopicObjKey(), topicBase.getWeight());
    			}
    		}
			if(projBase.isThreeTier()) {
				for(TopicBase topicBase : allTopics) {
					float percentCompletion = calculate3TiersPercentCompletion(topicBase, newFreshAllTasksGroupByParent, resultWeightMap, treeRoot);
					updatePercentCompletion(projObjKey, topicBase.getTopicObjKey(), percentCompletion);
				}
			}else {
				for(TaskBase taskBase : newFreshAllTasks) {
					float percentCompletion = calculate2TiersPercentCompletion(taskBase, newFreshAllTasksMap, resultWeightMap, treeRoot);

					updatePercentCompletion(projObjKey, taskBase.getTaskObjKey(), percentCompletion);
				}
			}
		}

		// Entries whose start is on or before the status day are committed at that day. The second
		// part of a split becomes a new record under a newly generated key.
		itTaskKeys = pcInfoMap.keySet().iterator();
		while(itTaskKeys.hasNext()) {
			int taskKey = itTaskKeys.next();
			HashMap<String, Object> pcInfo = pcInfoMap.get(taskKey);
			int pcObjKey = (int) pcInfo.get("pcObjKey");
			int iAS = (int) pcInfo.get("iAS");
			if(iAS <= iStatusDate) {
				float firstPercentCompletion = (float) pcInfo.get("firstPart");
				this.GanttDao.updatePercentCompletion(pcObjKey, firstPercentCompletion);
				this.GanttDao.commitPercentCompletion(pcObjKey, iStatusDate);
			}
			if(pcInfo.containsKey("secondPart")) {
				int newPCObjKey = genKey.genKey("percent_completion_key");
				float secondPercentCompletion = (float) pcInfo.get("secondPart");
				this.GanttDao.createPercentCompletion(newPCObjKey, projObjKey, taskKey, secondPercentCompletion);
			}
		}
		this.ProjectDao.updateProjStatusDays(projObjKey, project.getProjBase().getStatusDay().getYYYYMMDD(), 
				project.getProjBase().getStatusDay().getYYYYMMDD(), project.getProjBase().getRescheduledAt());
		// Cached performance data is refreshed only after all percent-completion and status-day
		// writes.
		ProjPerformance.refreshProjPerformanceButClearCachedDataFirst(company, projObjKey);
	}
	
	@Override
	@Transactional
	public void saveSCurve(int companyKey, int projObjKey, List<SCurveTaskData> sCurveRawData) {
/*** S-Curve只會有一筆basicData ***/
		if(sCurveRawData.size() > 0) {
			List valueList = sCurveRawData.get(0).getBasicDataList();
			this.deleteGanttEditSettings(companyKey, projObjKey);
			this.createNightlySCurveData(companyKey, projObjKey, valueList);
		}
	}
}
