package com.fenmetia.tm.server;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.InvalidParameterServerException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.spring.transRetry.TransRetryAspect;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.LogUtil;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.ProjectBase;
import com.fenmetia.tm.data.TaskBase;
import com.fenmetia.tm.data.TreeRoot;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.dao.ModLogDaoIF;
import com.fenmetia.tm.data.dao.TaskDaoIF;
import com.fenmetia.tm.data.dao.TopicDaoIF;
import com.fenmetia.tm.server.aggregate.AggregateUda;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;
import org.slf4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.aspectj.AbstractTransactionAspect;
import org.springframework.transaction.aspectj.AnnotationTransactionAspect;

@Service
public class TaskIFImpl implements TaskIF {
	
	static final Logger logger;
	
	@Autowired
	private ModLogDaoIF ModLogDao;
	
	@Autowired
	private TaskDaoIF TaskDao;
	
	@Autowired
	private TopicDaoIF TopicDao;
	
	@Autowired
	private ObjIF objIF;
	
	@Autowired
	private ProjectIF projectIF;
	@Autowired
	private ResourceIF resourceIF;
	
	private static JoinPoint.StaticPart ajc$tjp_31;
	private static JoinPoint.StaticPart ajc$tjp_32;
	private static JoinPoint.StaticPart ajc$tjp_33;
	private static JoinPoint.StaticPart ajc$tjp_34;
	private static JoinPoint.StaticPart ajc$tjp_35;
	private static JoinPoint.StaticPart ajc$tjp_36;
	private static JoinPoint.StaticPart ajc$tjp_37;
	
	/**
	 * Body of moveTask. It reads "target_key" (default -1) and the comma-separated "taskmove"
	 * keys, then moves each listed task to the end of the target's children under the project
	 * lock. It then fixes flags, sequence numbers and caches for the target and for every parent a
	 * task left. Any Throwable is passed through rethrow$.
	 */
	static final void moveTask_aroundBody104(TaskIFImpl self, User user, Company company, ProjectPath pp,
			FormSetting req, JoinPoint point) {
		try {
			Project project = pp.getProject();
			ProjectBase projBase = project.getProjBase();

			int companyKey = company.getCompanyKey();

			Set affectParentObjKeys = new HashSet();

			int target_key = req.getInt("target_key", -1);

			List taskList = CtuUtil.makeTokens(req.getValue("taskmove"), ",");

			// Three-tier projects only accept a topic of this project as the target, never the
			// project itself. Other projects accept the project root or any node of its tree (see
			// isParentInProject).
			if (pp.getProject().getProjBase().isThreeTier() 
					&& (target_key == project.getProjObjKey() || ! project.hasTopic(target_key))) {
				throw new InvalidParameterServerException("invalid key:" + target_key);
			}
			if (!pp.getProject().getProjBase().isThreeTier()
					&& !isParentInProject(project, project.getTreeRoot(), target_key)) {
				throw new InvalidParameterServerException("invalid key:" + target_key);
			}
			// Every key is parsed before the lock is taken and before any write, so one malformed
			// key rejects the whole request with nothing moved. Duplicate keys are kept.
			int[] taskListObjKeys = new int[taskList.size()];
			int count = 0;
			for (Object objTaskKey : taskList) {
				String tmpKeyStr = (String) objTaskKey;
				try {
					taskListObjKeys[count++] = Integer.parseInt(tmpKeyStr);
				} catch (NumberFormatException e) {
					logger.info("<-accident->--Wrong Number:" + tmpKeyStr);
					throw new InvalidParameterServerException("invalid key:" + tmpKeyStr);
				}
			}

			CtuResourceBundle rb = user.getResourceBundle();
			
			// Serialises moves within one project, so the max sequence number read below still
			// holds while the moved tasks are numbered from it.
			synchronized (self.getLockerByProject(pp.getProjObjKey())) {

				int taskCountOfParent = self.TaskDao.getTasksMaxSeqNoByParentObjKey(pp.getProjObjKey(), target_key, 0);
				// Moved tasks are appended after the existing children: with a current maximum of
				// 4, the first moved task gets 5.
				int newSeqNo = taskCountOfParent + 1;

				boolean isTargetTaskLeafNodeOriginally = false;
				// getTaskBase(companyKey, target_key) through the transaction retry aspect
				JoinPoint targetPoint = Factory.makeJP(ajc$tjp_31, self, self, Conversions.intObject(companyKey),
						Conversions.intObject(target_key));
				TransRetryAspect targetAspect = TransRetryAspect.aspectOf();
				Object[] targetArgs = new Object[5];
				targetArgs[0] = self;
				targetArgs[1] = self;
				targetArgs[2] = Conversions.intObject(companyKey);
				targetArgs[3] = Conversions.intObject(target_key);
				targetArgs[4] = targetPoint;
				TaskBase orgTargetTaskBase = (TaskBase) targetAspect.annoteAboveMethod(
						new TaskIFImpl$AjcClosure95(targetArgs).linkClosureAndJoinPoint(4112));
				if (orgTargetTaskBase != null) // warning check, should never has null
				{
					if (pp.getProject().getProjBase().isTwoTier()) {
						// Only two-tier projects record this; the target counts as a leaf when it
						// had no children, i.e. its maximum sequence number was 0 or less.
						isTargetTaskLeafNodeOriginally = taskCountOfParent <= 0;
					}
				}

				TaskBase processTaskBase = null;
				TreeRoot treeRoot = project.getTreeRoot();
				
				for (int taskObjKey : taskListObjKeys) 
				{
					// getTaskBase(companyKey, taskObjKey) through the transaction retry aspect
					JoinPoint processPoint = Factory.makeJP(ajc$tjp_32, self, self, Conversions.intObject(companyKey),
							Conversions.intObject(taskObjKey));
					TransRetryAspect processAspect = TransRetryAspect.aspectOf();
					Object[] processArgs = new Object[5];
					processArgs[0] = self;
					processArgs[1] = self;
					processArgs[2] = Conversions.intObject(companyKey);
					processArgs[3] = Conversions.intObject(taskObjKey);
					processArgs[4] = processPoint;
					processTaskBase = (TaskBase) processAspect.annoteAboveMethod(
							new TaskIFImpl$AjcClosure97(processArgs).linkClosureAndJoinPoint(4112));

					// A bad task key throws here, after any earlier tasks in the list have already
					// been moved within this call.
					if (processTaskBase == null
							|| !isParentInProject(project, treeRoot, processTaskBase.getParentObjKey())) {
						throw new InvalidParameterServerException("invalid key:" + taskObjKey);
					}
					
					// Tasks already under the target, or with a non-zero udaSet, are skipped.
					// Their parents are not added to affectParentObjKeys, so those parents are
					// neither recounted nor re-flagged.
					if (processTaskBase.getParentObjKey() == target_key	|| processTaskBase.getUdaSet() != 0) {
						continue;
					}

					// The old parent is recorded before the move, because processTaskBase still
					// holds the pre-move parent.
					affectParentObjKeys.add(processTaskBase.getParentObjKey());

					StringBuilder log = new StringBuilder();
					
					self.TaskDao.moveTask(taskObjKey, target_key, newSeqNo++);

					// 移動操作で、クエリを更新しなくてはいけない
					self.objIF.removeCachedObject(companyKey, taskObjKey);

					// getTaskBase(companyKey, taskObjKey) through the transaction retry aspect
					JoinPoint movedPoint = Factory.makeJP(ajc$tjp_33, self, self, Conversions.intObject(companyKey),
							Conversions.intObject(taskObjKey));
					TransRetryAspect movedAspect = TransRetryAspect.aspectOf();
					Object[] movedArgs = new Object[5];
					movedArgs[0] = self;
					movedArgs[1] = self;
					movedArgs[2] = Conversions.intObject(companyKey);
					movedArgs[3] = Conversions.intObject(taskObjKey);
					movedArgs[4] = movedPoint;
					TaskBase newTaskBase = (TaskBase) movedAspect.annoteAboveMethod(
							new TaskIFImpl$AjcClosure99(movedArgs).linkClosureAndJoinPoint(4112));

					// Triggers get both the re-read post-move task and the pre-move one.
					self.startTaskMovedTriggers(companyKey, user, project, newTaskBase, processTaskBase);
					
					// update modification log
					String parentLabel = "";

					String parentName = project.getParentName(processTaskBase.getParentObjKey());
					String targetName = project.getParentName(target_key);

					parentLabel = rb.getString("wm.label.select_topic");

					// In two-tier projects the names become task summaries, except where the
					// parent or target is the project root. The label comes from the task's
					// udaSet; because non-zero udaSets were skipped above, the fallback key is
					// always "wm.label.task_level_0".
					if (projBase.isTwoTier()) {
						if (project.getProjObjKey() != processTaskBase.getParentObjKey()) {
							TaskBase parentTaskBase = (TaskBase) treeRoot.getTreeNode(processTaskBase.getParentObjKey()).getValue();
							parentName = self.getTaskSummaryByIndexKey(parentTaskBase);
						}

						if (target_key != project.getProjObjKey()) {
							TaskBase targetTaskBase = (TaskBase) treeRoot.getTreeNode(target_key).getValue();
							targetName = self.getTaskSummaryByIndexKey(targetTaskBase);
						}
						parentLabel = projBase.getTaskLabel(processTaskBase.getUdaSet());
						if (parentLabel.length() == 0) {
							parentLabel = rb.getString("wm.label.task_level_" + processTaskBase.getUdaSet());
						}
					}
					
					LogUtil.makeChangeLog(log, parentLabel, parentName, targetName, rb, true);
					// A modification log entry is written only when makeChangeLog produced text.
					if (log.length() > 0) {
					    self.ModLogDao.createModLog(companyKey,taskObjKey,user.getUserKey(), log.toString());
					}
					
					newSeqNo++;
					
				}

				// resequenceTasks(projObjKey, target_key, 0) through the transaction retry aspect
				int projObjKey = pp.getProjObjKey();
				Object[] resequenceJoinArgs = new Object[3];
				resequenceJoinArgs[0] = Conversions.intObject(projObjKey);
				resequenceJoinArgs[1] = Conversions.intObject(target_key);
				resequenceJoinArgs[2] = Conversions.intObject(0);
				JoinPoint resequencePoint = Factory.makeJP(ajc$tjp_34, self, self, resequenceJoinArgs);
				TransRetryAspect resequenceAspect = TransRetryAspect.aspectOf();
				Object[] resequenceArgs = new Object[6];
				resequenceArgs[0] = self;
				resequenceArgs[1] = self;
				resequenceArgs[2] = Conversions.intObject(projObjKey);
				resequenceArgs[3] = Conversions.intObject(target_key);
				resequenceArgs[4] = Conversions.intObject(0);
				resequenceArgs[5] = resequencePoint;
				resequenceAspect.annoteAboveMethod(
						new TaskIFImpl$AjcClosure101(resequenceArgs).linkClosureAndJoinPoint(4112));
				// The target is flagged as having tasks even when every listed task was skipped.
				// In two-tier projects the project root itself is never flagged.
				if (pp.getProject().getProjBase().isThreeTier()) {
					self.TopicDao.setHasTaskFlag(target_key);
				}else {
					if (pp.getProjObjKey() != target_key) {
						self.TaskDao.setHasTaskFlag(target_key);
						
						// Update field 'is_subtask_container'
						if (processTaskBase != null && !processTaskBase.isSelfArchived()) {
							self.TaskDao.markTaskAsSubTaskContainer(target_key);
						}
					}
				}

				// If the target task was a leaf node before the move, rewrite its schedule params.
				if (isTargetTaskLeafNodeOriginally && !affectParentObjKeys.isEmpty()) {
					// Reached only when orgTargetTaskBase was non-null, since
					// isTargetTaskLeafNodeOriginally is set only in that case.
					self.TaskDao.updateTaskScheduleParams(orgTargetTaskBase.getTaskObjKey(),
							orgTargetTaskBase.getPercentageEstMethod(),
							orgTargetTaskBase.getNormalWeight(),
							orgTargetTaskBase.getNormalWeight(),
							orgTargetTaskBase.getIsMilestoneFlag());
				}

				// For each parent a task left: if it still has tasks but none are active, it is
				// marked as a task container. If it has no tasks at all, its has-task flag is
				// cleared (the topic in three-tier projects, the task in others, never the project
				// root).
				for (Object objParentObjKey : affectParentObjKeys) {
					int parentObjKey = (Integer) objParentObjKey;
					// Update field 'is_task_container'
					boolean containAnyTasks = self.TaskDao.countTaskByParent(project.getProjObjKey(), parentObjKey, 0) > 0;
					if (containAnyTasks) {
						boolean containValidTasks = self.TaskDao.countActiveTaskByParent(project.getProjObjKey(), parentObjKey, 0) > 0;
						if (!containValidTasks) {
							self.TaskDao.markTaskAsTaskContainer(parentObjKey);
						}
							
					}
					else {
						if (pp.getProject().getProjBase().isThreeTier()) {
							self.TopicDao.clearHasTaskFlag(parentObjKey);
						} else if (pp.getProjObjKey() != parentObjKey) {
							self.TaskDao.clearHasTaskFlag(parentObjKey);
						}
					}
				}

			}

			// reCountTaskSeqNo(projObjKey, affectParentObjKeys) through the transaction retry aspect
			int projObjKey = project.getProjObjKey();
			JoinPoint recountPoint = Factory.makeJP(ajc$tjp_35, self, self, Conversions.intObject(projObjKey),
					affectParentObjKeys);
			TransRetryAspect recountAspect = TransRetryAspect.aspectOf();
			Object[] recountArgs = new Object[5];
			recountArgs[0] = self;
			recountArgs[1] = self;
			recountArgs[2] = Conversions.intObject(projObjKey);
			recountArgs[3] = affectParentObjKeys;
			recountArgs[4] = recountPoint;
			recountAspect.annoteAboveMethod(
					new TaskIFImpl$AjcClosure103(recountArgs).linkClosureAndJoinPoint(4112));
			
			// Every listed task is evicted from the cache, including skipped ones.
			for (int taskObjKey : taskListObjKeys) {
				self.removeCachedTask(companyKey, taskObjKey);
			}
			for (Object objParentObjKey : affectParentObjKeys) {
				int parentObjKey = (Integer) objParentObjKey;
				self.objIF.removeCachedObject(companyKey, parentObjKey);
				self.resourceIF.removeResourceEstimateCache(company, project,parentObjKey);
			}
			
			// Update cached estimation of the target task
			if(!affectParentObjKeys.isEmpty()) {
			    self.resourceIF.removeResourceEstimateCache(company, project, target_key);
			    self.objIF.removeCachedObject(companyKey, target_key);
			}
			
			self.objIF.removeCachedObject(companyKey, project.getProjObjKey());
			
			//リフレッシュを追加
			AggregateUda.refreshAllAggregatedUda(self.projectIF, company, user, project.getProjObjKey(),0);
		} catch (Throwable thrown) {
			throw rethrow$(thrown);
		}
	}
	
	/**
	 * For three-tier projects the key must be a topic of the project. Otherwise it must be the
	 * project root or a node in treeRoot; with a null treeRoot only the root key passes.
	 */
	private static boolean isParentInProject(Project project, TreeRoot treeRoot, int parentObjKey) {
		if (project.getProjBase().isThreeTier()) {
			return project.hasTopic(parentObjKey);
		}
		return parentObjKey == project.getProjObjKey()
				|| (treeRoot != null && treeRoot.getTreeNode(parentObjKey) != null);
	}
	
	// Runs the moveTask body inside a transaction
	static final void moveTask_aroundBody106(TaskIFImpl self, User user, Company company, ProjectPath path,
			FormSetting setting, JoinPoint point) {
		AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
		Object[] args = new Object[6];
		args[0] = self;
		args[1] = user;
		args[2] = company;
		args[3] = path;
		args[4] = setting;
		args[5] = point;
		aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(self,
				new TaskIFImpl$AjcClosure105(args), ajc$tjp_36);
	}
	
	static final void reCountTaskSeqNo_aroundBody108(TaskIFImpl self, int projectKey, Set affectParentObjKeys,
			JoinPoint point) {
		// Children of each parent (udaSet 0) are renumbered from 1 in the order getTaskObjKeys
		// returns them, e.g. three remaining tasks get 1, 2 and 3. An empty set does nothing.
		for (Object objParentObjKey : affectParentObjKeys) {
			int parentObjKey = (Integer) objParentObjKey;
			List taskKeyList = self.TaskDao.getTaskObjKeys(parentObjKey, 0);
			int idx = 1;
			for (Object objTaskKey : taskKeyList) {
				int tmpTaskObjKey = ((Integer) objTaskKey).intValue();
				self.TaskDao.updateTaskSeqNo(projectKey, tmpTaskObjKey, idx++);
			}
		}
	}
	
	// Runs the reCountTaskSeqNo body inside a transaction
	static final void reCountTaskSeqNo_aroundBody110(TaskIFImpl self, int projectKey, Set affectParentObjKeys,
			JoinPoint point) {
		AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
		Object[] args = new Object[4];
		args[0] = self;
		args[1] = Conversions.intObject(projectKey);
		args[2] = affectParentObjKeys;
		args[3] = point;
		aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(self,
				new TaskIFImpl$AjcClosure109(args), ajc$tjp_37);
	}
	
	/**
	 * Plain forwards to the real methods, invoked by the retry aspect closures above.
	 */
	static final TaskBase getTaskBase_aroundBody112(TaskIFImpl self, TaskIFImpl target, int companyKey,
			int taskObjKey, JoinPoint point) {
		return target.getTaskBase(companyKey, taskObjKey);
	}
	
	/**
	 * These four updateHasTaskFlag bodies are identical; each is a separate target for the retry
	 * aspect.
	 */
	static final void updateHasTaskFlag_aroundBody114(TaskIFImpl self, TaskIFImpl target, int companyKey, int objKey,
			int objType, int udaSet, boolean hasTask, JoinPoint point) {
		target.updateHasTaskFlag(companyKey, objKey, objType, udaSet, hasTask);
	}
	
	static final void updateHasTaskFlag_aroundBody116(TaskIFImpl self, TaskIFImpl target, int companyKey, int objKey,
			int objType, int udaSet, boolean hasTask, JoinPoint point) {
		target.updateHasTaskFlag(companyKey, objKey, objType, udaSet, hasTask);
	}
	
	static final void updateHasTaskFlag_aroundBody118(TaskIFImpl self, TaskIFImpl target, int companyKey, int objKey,
			int objType, int udaSet, boolean hasTask, JoinPoint point) {
		target.updateHasTaskFlag(companyKey, objKey, objType, udaSet, hasTask);
	}
	
	static final void updateHasTaskFlag_aroundBody120(TaskIFImpl self, TaskIFImpl target, int companyKey, int objKey,
			int objType, int udaSet, boolean hasTask, JoinPoint point) {
		target.updateHasTaskFlag(companyKey, objKey, objType, udaSet, hasTask);
	}
	
	static final void resequenceTasks_aroundBody122(TaskIFImpl self, TaskIFImpl target, int projObjKey,
			int parentObjKey, int udaSet, JoinPoint point) {
		target.resequenceTasks(projObjKey, parentObjKey, udaSet);
	}
	
}
