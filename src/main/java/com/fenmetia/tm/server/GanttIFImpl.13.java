package com.fenmetia.tm.server;

import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.PercentCompletion;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.ProjectBase;
import com.fenmetia.tm.data.TaskBase;
import com.fenmetia.tm.data.TaskConstraint;
import com.fenmetia.tm.data.TopicBase;
import com.fenmetia.tm.data.TreeRoot;
import com.fenmetia.tm.data.WorkPackage;
import com.fenmetia.tm.data.dao.GanttDaoIF;
import com.fenmetia.tm.data.dao.ProjectDaoIF;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class GanttIFImpl implements GanttIF {
	private static final Logger _cat = LoggerFactory.getLogger(GanttIFImpl.class);

	@Autowired private GanttDaoIF GanttDao;
	@Autowired private ProjectDaoIF ProjectDao;

	@Transactional
	final private void rescheduleForGanttModel(Company company, Project project, List<Map> scheduleItemList, Map<Integer, Map<String, Object>> topicItemMap, CtuDate statusDate) {
		try {
			// 获取需要重新计算权重的数据
			ProjectBase projBase = project.getProjBase();
			
			boolean isThreeTier = projBase.isThreeTier();    // 是否为三层模式
			boolean isTwoTier = projBase.isTwoTier();        // 是否为两层模式
			TreeRoot treeRoot = project.getTreeRoot();
			int projObjKey = project.getProjObjKey();
			
			List<TopicBase> allTopics = new ArrayList<TopicBase>();
			// allTopics is filled only in three-tier mode; otherwise it stays empty and the topic
			// loops do nothing.
			if(isThreeTier) { // 三层模式
				List<WorkPackage> workpackages = treeRoot.getAllValues();
				for(WorkPackage wp:workpackages) {
					allTopics.add(wp);
				}
			}

			// 重设进展日期
			// 重设各种约束条件
			final List<PercentCompletion> percentCompletions = GanttDao.loadPercentCompletionsByProjKey(projObjKey);
			Map<Integer, PercentCompletion> pcs = new HashMap<Integer, PercentCompletion>(scheduleItemList.size());
			for (PercentCompletion pc : percentCompletions) {
				// Keyed by object key; if two entries share a key, the later one wins.
				pcs.put(pc.getObjKey(), pc);
			}
			
			Map<Integer, TaskConstraint> tcs = new HashMap<Integer, TaskConstraint>(scheduleItemList.size());
			List<TaskConstraint> taskConstraintByProj = getTaskConstraintByProj(projObjKey, false);
			for (TaskConstraint tc : taskConstraintByProj) {
				// One constraint is kept per task key; a later duplicate replaces an earlier one.
				tcs.put(tc.getTaskObjKey(), tc);
			}
			for (Map scheduleItem : scheduleItemList) {
				
				TaskBase oneTask = (TaskBase)scheduleItem.get("TaskBaseInstance");
				// Every numeric field is unboxed directly, so a missing key throws and aborts the
				// whole reschedule.
				int taskObjKey = (Integer)scheduleItem.get("task_obj_key");
				List predecessors = (List)scheduleItem.get("predecessors");
				
				// 更新前驱关系
				updateSpiPatternEx(taskObjKey, oneTask, predecessors);
				
				int constraintType = (Integer)scheduleItem.get("constraint_type");
				int constraintDuration = 0;
				String strConstraintDuration = (String)scheduleItem.get("constraint_duration");
				// A blank constraint date is sent as 0 rather than parsed; a missing value throws.
				if(strConstraintDuration.trim().length()>0){
					CtuDate consDuration = new CtuDate(strConstraintDuration);
					constraintDuration = consDuration.getYYYYMMDD();
				}
				// 更新任务约束
				updateTaskCon(taskObjKey, constraintType, constraintDuration, tcs);
				
				int actualStartDate = (Integer)scheduleItem.get("actual_start");
				int actualFinishDate = (Integer)scheduleItem.get("actual_finish");
				int expectFinishDate = (Integer)scheduleItem.get("expect_finish");
				int plannedStartDate = (Integer)scheduleItem.get("planned_start");
				int plannedFinishDate = (Integer)scheduleItem.get("planned_finish");
				int original = (Integer)scheduleItem.get("original");
				int remaining = (Integer)scheduleItem.get("remaining");
				// These derived values are always sent as 0 from here.
				int duration_at_completion = 0;
				int actual_duration = 0;
				int total_float = 0;
				int start_date_variance = 0;
				int finish_date_variance = 0;
				
				
				int physicalPercentageComplete = 0;
				int realPercentageComplete = 0;
				int revisedCompletePercentage = 0;
				int physicalRemainCount = 0;
				
				// 更新任务甘特图相关数据
				updateTaskForGantt(company.getCompanyKey(),
						project.getProjObjKey(),
						oneTask.getTaskObjKey(),
						physicalPercentageComplete,
						realPercentageComplete,
						revisedCompletePercentage,
						physicalRemainCount,
						actualStartDate,
						actualFinishDate,
						plannedStartDate,
						plannedFinishDate,
						expectFinishDate,
						remaining,
						original,
						duration_at_completion,
						actual_duration,
						total_float,
						start_date_variance,
						finish_date_variance);
				
				// 更新活动项目任务权重和进度
				int spi_type = (Integer)scheduleItem.get("spi_type");
				int weight = (Integer)scheduleItem.get("weight");
				int bundle_weight = (Integer)scheduleItem.get("bundle_weight");
				// Only "Y", in any case, marks a milestone; any other text means not a milestone,
				// and a missing value throws.
				boolean isMilestone = ((String)scheduleItem.get("is_milestone")).equalsIgnoreCase("Y");
				// Writes weight settings only when one of the four values differs from the loaded
				// task.
				if(oneTask.getPercentageEstMethod() != spi_type 
						|| oneTask.getWeight() != weight 
						|| oneTask.getAbsWeight() != bundle_weight
						|| oneTask.isMilestone() != isMilestone) {
					updateTaskWeightPattern(taskObjKey, spi_type, weight, bundle_weight, isMilestone);
				}
				
				// 更新计划
				float percentCompletion = 0f;
				// A missing or unparseable percentage leaves percentCompletion at 0 instead of
				// stopping the reschedule.
				try{
					String strPercentCompletion = (String)scheduleItem.get("percent_completion");
					percentCompletion = Float.parseFloat(strPercentCompletion);
				}catch (Exception e) {
				}
				updatePercentByScheduler(project.getProjObjKey(), oneTask, percentCompletion, pcs);
			}
			

			HashMap<Integer, Integer> resultWeightMap = new HashMap<Integer, Integer>();
			
			// 重新计算权重，两层和三层都处理
			List<TaskBase> newFreshAllTasks = new ArrayList<TaskBase>();
			HashMap<Integer, TaskBase> newFreshAllTasksMap = new HashMap<Integer, TaskBase>();
			// The per-parent grouping is built only for three-tier mode; otherwise null is passed.
			HashMap<Integer, List<TaskBase>> newFreshAllTasksGroupByParent = null;
			if(isThreeTier) {
				newFreshAllTasksGroupByParent = new HashMap<Integer, List<TaskBase>>();
			}
			getFreshTasksForAggregate(projObjKey,
					allTopics,
					newFreshAllTasks,
					newFreshAllTasksMap,
					newFreshAllTasksGroupByParent);
			
			if(isTwoTier) {			
				for(TaskBase task : newFreshAllTasks) {
					int weight = calculate2TiersWeight(task, newFreshAllTasksMap, treeRoot);
					resultWeightMap.put(task.getTaskObjKey(), weight);
				}
			}
			
			
			if(isThreeTier) {// 对于连接Topic的任务汇总权重
				for(TopicBase topic : allTopics) {
					int weight = calculate3TiersWeight(topic, newFreshAllTasksGroupByParent, treeRoot);
					resultWeightMap.put(topic.getTopicObjKey(), weight);
				}
				// In three-tier mode only topic weights are recalculated; tasks keep their stored
				// weight.
				for(TaskBase task : newFreshAllTasks) {
					resultWeightMap.put(task.getTaskObjKey(), task.getWeight());
				}
			}
			
			// 计算汇总百分比，两层和三层都计算
			if(isThreeTier) {
				for(TopicBase topic : allTopics) {
					float percentCompletion = calculate3TiersPercentCompletion(topic, newFreshAllTasksGroupByParent, resultWeightMap, treeRoot);
					updateTopicPercent(projObjKey, topic.getTopicObjKey(), percentCompletion);
				}
			}
			else { // 计算百分比
				for(TaskBase task : newFreshAllTasks)
				{
					// Tasks without an active task are skipped and keep their stored percentage.
					if(!task.hasActiveTask())continue;
					float percentCompletion = calculate2TiersPercentCompletion(task, newFreshAllTasksMap, resultWeightMap, treeRoot);
					updateTaskPercent(projObjKey, task.getTaskObjKey(), percentCompletion);
				}
			}

			// 重新计算权重并修改：无论两层和三层，都重新计算并修改
			for(TaskBase task : newFreshAllTasks){
				int taskObjKey = task.getTaskObjKey();
				// Tasks with no computed weight are left unchanged, which covers a project that is
				// neither two-tier nor three-tier.
				if(resultWeightMap.containsKey(taskObjKey) == false)continue;
				int weight = resultWeightMap.get(taskObjKey);
				int absWeight = task.getAbsWeight();
				// A weight is written only when it changed, so unchanged tasks cause no update.
				if(weight != task.getWeight()) {
					_cat.warn("speed updateTaskWeight: {}, {}", taskObjKey, weight);
					updateTaskWeight(task, weight, absWeight);
				}
			}

			// 三层情况下，设置主题的权重
			if(isThreeTier) {
				for(TopicBase topic : allTopics) {
					int topicKey = topic.getTopicObjKey();
					if(resultWeightMap.containsKey(topicKey) == false)continue;
					int weight = resultWeightMap.get(topicKey);
					int absWeight = topic.getAbsWeight();
					Map<String, Object> topicItem = topicItemMap.get(topicKey);
					// A bundle_weight in the submitted topic item replaces the topic's stored
					// absolute weight.
					if(topicItem != null) {
						absWeight = (Integer)topicItem.get("bundle_weight");
					}
					updateTopicWeight(topic, weight, absWeight);
				}
			}
			
			
			
			// 重设状态日
			CtuDate today = new CtuDate();
			today.setToToday();
			//删除之前所有状态日
			ProjectDao.deleteProjStatusDay(projObjKey);
			ProjectDao.createProjStatusDays(projObjKey, statusDate.getYYYYMMDD(), projBase.getCommittedStatusDayVal(), today.getYYYYMMDD());
			
			// 以后不再使用旧的SPI计算方式
			if(project.getProjBase().computeSpiByOldFormula()) {
				ProjectDao.disableComputingSpiByOldFormula(company.getCompanyKey(), projObjKey);
			}

			// 更新项目的已调度标志
			ProjectDao.updateProjectHasScheduled(projObjKey);
		} catch (Throwable thrown) {
			// Every failure, checked or unchecked, is passed through rethrow$ and leaves this
			// method.
			throw rethrow$(thrown);
		}
	}

}
