package com.fenmetia.tm.server;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.InvalidParameterServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.LogUtil;
import com.fenmetia.tm.data.ProjUda;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.ProjectBase;
import com.fenmetia.tm.data.TaskBase;
import com.fenmetia.tm.data.TreeRoot;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.dao.ModLogDaoIF;
import com.fenmetia.tm.data.dao.TaskDaoIF;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.slf4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class TaskIFImpl implements TaskIF {
	static final Logger logger;

	@Autowired
	private ModLogDaoIF ModLogDao;

	@Autowired
	private TaskDaoIF TaskDao;

	@Autowired
	private ObjIF objIF;

	public void moveOtherUdaSetTasks(User user, Company company, ProjectPath pp, int udaSet, FormSetting formSetting) {
		try {
			ValidationException ve = new ValidationException();

			Project proj = pp.getProject();
			TreeRoot root = proj.getTreeRoot();
			int companyKey = company.getCompanyKey();
			int origParentTopicKey = 0;
			int target_key;
			if (formSetting.containsKey("target_type")) {

				BasicValidation.validateEmpty(formSetting, "task_id", true, ve);
				if (ve.hasMessage()) {
					throw ve;
				}
				String task_id = formSetting.getValue("task_id");
				TaskBase task = null;
				try {
					// Look up the zero-padded form of the id first and fall back to the raw text;
					// a non-numeric id leaves target_key at -1 and is reported as invalid.
					String addzerotaskid = TMServerUtil.genTaskID("", Integer.parseInt(task_id));
					target_key = getTaskKey(company.getCompanyKey(), pp.getProjObjKey(), addzerotaskid);
					if (target_key == -1) {
						target_key = getTaskKey(company.getCompanyKey(), pp.getProjObjKey(), task_id);
					}
					task = proj.getTaskByTaskObjKey(target_key);
				} catch (NumberFormatException e) {
					target_key = -1;
				}
				if (target_key == -1 || task == null) {
					ve.addMessage("task_id", "msg.validation.invalid_task_id");
				} else {
					// Only three-tier projects record the topic that holds the target task, so
					// that topic's cache can be cleared at the end.
					if (proj.getProjBase().isThreeTier()) {
						origParentTopicKey = task.getParentObjKey();
					}
					int originUdaSet = task.getUdaSet();
					// A task can be a destination only when its UDA set is 0; any other set aborts
					// with that level's label.
					if (originUdaSet != 0) {
						CtuResourceBundle rb = user.getResourceBundle();
						String originLabel = null;
						// An empty project label falls back to the bundle key
						// "wm.label.task_level_" plus the set number, e.g.
						// "wm.label.task_level_2".
						if (pp.getProject().getProjBase().getTaskLabel(originUdaSet).length() == 0) {
							originLabel = rb.getString("wm.label.task_level_" + originUdaSet);
						} else {
							originLabel = pp.getProject().getProjBase().getTaskLabel(originUdaSet);
						}
						originLabel = rb.getString("wm.label.task_can_not_move") + originLabel;
						ve.addMessage("task_id", originLabel);
						throw ve;
					}
				}

				if (ve.hasMessage()) {
					throw ve;
				}
			} else {
				target_key = formSetting.getInt("target_key", -1);
				if (target_key == -1) {
					ve.addMessage("wm.warning.select_moving_destination_first");
					throw ve;
				}
			}
			if (target_key == -1) {
				throw new InvalidParameterServerException("invalid target Key:" + target_key);
			}

			// 1 = project, 2 = topic, 3 = task
			int parentType;

			// The project key wins first, and a topic is recognised only in three-tier projects
			// that have a tree node for the key; every other key is treated as a task.
			if (target_key == pp.getProjObjKey()) {
				parentType = 1;
			} else if (proj.getProjBase().isThreeTier() && root.getTreeNode(target_key) != null) {
				parentType = 2;
			} else {
				parentType = 3;
			}

			ProjectBase pb = pp.getProject().getProjBase();
			// The message built below names the kind of destination that refused this UDA set.
			boolean canMovable = isMoveableParent(pb, company, udaSet, target_key, parentType);

			if (!canMovable) {
				CtuResourceBundle rb = user.getResourceBundle();

				String originLabel = "";

				switch (parentType) {
				case 1:
					originLabel = rb.getString("wm.label.task_in_project");
					break;
				case 2:
					originLabel = pb.getTopicLabel();
					if (originLabel.length() == 0) {
						originLabel = rb.getString("wm.label.task_in_topic");
					}
					break;
				case 3:
					originLabel = pb.getTaskLabel();
					if (originLabel.length() == 0) {
						originLabel = pb.getTaskLabel(0);
					}
					break;
				default:
					break;
				}
				String errMessage = rb.getString("wm.label.task_can_not_move") + originLabel;
				ve.addMessage(errMessage);
				throw ve;
			}

			String moveTasks = formSetting.getValue("taskmove");
			// "taskmove" is a comma-separated list of task keys. A non-numeric key, or one not in
			// this project, aborts the whole move before anything is written.
			List removedTaskKeyList = CtuUtil.makeTokens(moveTasks, ",");

			List trueTaskList = new ArrayList();
			List parentList = new ArrayList();
			Map movedTasksNumberUnderParentMap = new HashMap();
			for (Iterator titr = removedTaskKeyList.iterator(); titr.hasNext();) {
				String tmpKeyStr = (String) titr.next();
				try {
					int tmpKey = Integer.parseInt(tmpKeyStr);

					TaskBase task = loadTaskByTaskKey(company.getCompanyKey(), tmpKey);
					if (task == null || proj.getTaskByTaskObjKey(tmpKey) == null) {
						throw new InvalidParameterServerException("invalid key:" + tmpKeyStr);
					}

					trueTaskList.add(task);

					String parentObjKeyStr = Integer.toString(task.getParentObjKey());
					String taskNumbersStr = (String) (movedTasksNumberUnderParentMap.get(parentObjKeyStr));
					if (taskNumbersStr == null) {
						movedTasksNumberUnderParentMap.put(parentObjKeyStr, "1");
					} else {
						int taskNumbers = Integer.parseInt(taskNumbersStr);
						movedTasksNumberUnderParentMap.put(parentObjKeyStr, Integer.toString(taskNumbers+1));
					}

					// parentList holds each former parent once, in first-seen order, and is used
					// for cache clearing after the lock.
					if (!parentList.contains(parentObjKeyStr))
						parentList.add(parentObjKeyStr);
				} catch (NumberFormatException nme) {
					logger.info("<-accident->--Wrong Number:" + tmpKeyStr);
					throw new InvalidParameterServerException("invalid key:" + tmpKeyStr);
				}
			}

			// Nothing to do when all selected tasks already sit under the target
			if (parentList.size() == 1 && (Integer.parseInt((String) (parentList.get(0))) == target_key)) {
				return;
			}

			CtuResourceBundle rb = user.getResourceBundle();

			// Serialize moves within the same project
			synchronized (getLockerByProject(proj.getProjObjKey())) {

				List allParentKeyList = new ArrayList();
				List parentTopicKeyList = new ArrayList();
				List parentTaskKeyList = new ArrayList();
				Set parentIntegerTaskKeyList = new HashSet();

				// Moved tasks get sequence numbers counting up from here
				int tmpSeqNo = 1000000;
				for (Iterator tidItr = trueTaskList.iterator(); tidItr.hasNext();) {
					TaskBase task = (TaskBase) tidItr.next();
					final StringBuilder log = new StringBuilder();
					// Tasks already under the target get no move, no log entry and no sequence
					// number. With three tasks where the second is already there, they take
					// 1000000 and 1000001.
					if (task.getParentObjKey() == target_key) {
						continue;
					}

					TaskDao.moveTask(task.getTaskObjKey(), target_key, tmpSeqNo);

					if (!allParentKeyList.contains(Integer.toString(task.getParentObjKey()))) {
						allParentKeyList.add(Integer.toString(task.getParentObjKey()));
					}

					// Former parents are sorted into topics and parent tasks. A task directly
					// under the project adds to neither list. The set keeps integer keys for the
					// bulk load of parent tasks.
					if (task.getParentObjKey() != pp.getProjObjKey()) {
						if (proj.getProjBase().isThreeTier() && (root.getTreeNode(task.getParentObjKey()) != null)) {
							if (!parentTopicKeyList.contains(Integer.toString(task.getParentObjKey()))) {
								parentTopicKeyList.add(Integer.toString(task.getParentObjKey()));
							}
						} else {
							if (!parentTaskKeyList.contains(Integer.toString(task.getParentObjKey()))) {
								parentTaskKeyList.add(Integer.toString(task.getParentObjKey()));
								parentIntegerTaskKeyList.add(task.getParentObjKey());
							}
						}
					}

					String fieldName = rb.getString("wm.label.select_topic");
					String beforeValue = proj.getParentName(task.getParentObjKey());
					String afterValue = proj.getParentName(target_key);

					// In two-tier projects a parent that is not the project is read from the tree,
					// so its node has to exist.
					if (pb.isTwoTier()) {
						if (proj.getProjObjKey() != task.getParentObjKey()) {
							TaskBase parentTask = (TaskBase) (root.getTreeNode(task.getParentObjKey()).getValue());
							beforeValue = getTaskSummaryByIndexKey(parentTask);
						}
						if (target_key != proj.getProjObjKey()) {
							TaskBase targetTask = (TaskBase) (root.getTreeNode(target_key).getValue());
							afterValue = getTaskSummaryByIndexKey(targetTask);
						}
						int processTaskBaseUdaSet = task.getUdaSet();
						String currentTaskLabel;
						if (pb.getTaskLabel(processTaskBaseUdaSet).length() == 0) {
							currentTaskLabel = rb.getString("wm.label.task_level_" + processTaskBaseUdaSet);
						} else {
							currentTaskLabel = pb.getTaskLabel(processTaskBaseUdaSet);
						}
						fieldName = currentTaskLabel;

					} else {
						TaskBase beforeTask = proj.getTaskByTaskObjKey(task.getParentObjKey());
						TaskBase afterTask = proj.getTaskByTaskObjKey(target_key);
						if (beforeTask != null) {
							beforeValue = getTaskSummaryByIndexKey(beforeTask);
						}
						if (afterTask != null) {
							afterValue = getTaskSummaryByIndexKey(afterTask);
						}

						int processTaskBaseUdaSet = task.getUdaSet();
						String currentTaskLabel;
						if (pb.getTaskLabel(processTaskBaseUdaSet).length() == 0) {
							currentTaskLabel = rb.getString("wm.label.task_level_" + processTaskBaseUdaSet);
						} else {
							currentTaskLabel = pb.getTaskLabel(processTaskBaseUdaSet);
						}
						fieldName = currentTaskLabel;
					}

					if (task.getParentObjKey() != target_key) {
						LogUtil.makeChangeLog(log, fieldName, // 要變更的欄位
								beforeValue, // 任務舊值
								afterValue, // 任務新值
								rb, // CtuResourceBundle
								true);
					}
					// A mod log row is written only when the change log produced text.
					if (log.length() > 0) {
						ModLogDao.createModLog(companyKey, task.getTaskObjKey(), user.getUserKey(), log.toString());
					}
					tmpSeqNo++;
				}

				// Collect the former parents that still hold tasks of this UDA set
				List lastAllUdaSetTaskList = findTasksByUdaSetAndParentKeys(companyKey, pp.getProjObjKey(), udaSet, allParentKeyList);
				Set keysOfParentThatContainTasks = new HashSet();
				for (Iterator itrl = lastAllUdaSetTaskList.iterator(); itrl.hasNext();) {
					TaskBase item = (TaskBase) itrl.next();
					keysOfParentThatContainTasks.add(Integer.toString(item.getParentObjKey()));
				}

				// The project's flag for this UDA set stays on only if the project still directly
				// holds such a task. Default sets keep no flag.
				if (ProjUda.isNonDefaultUdaSetOfTaskLevel(udaSet)) {
					boolean hasUdaSetTask = keysOfParentThatContainTasks.contains(Integer.toString(pb.getProjObjKey()));
					updateProjectUDA(companyKey, pb.getProjObjKey(), 1, udaSet, hasUdaSetTask);
				}

				for (Iterator titr = parentTopicKeyList.iterator(); titr.hasNext();) {
					String parentTopicKeyStr = (String) titr.next();
					int parentTopicKey = Integer.parseInt(parentTopicKeyStr);
					boolean hasUdaSetTask = keysOfParentThatContainTasks.contains(parentTopicKeyStr);
					if (ProjUda.isNonDefaultUdaSetOfTaskLevel(udaSet)) {
						updateProjectUDA(companyKey, parentTopicKey, 2, udaSet, hasUdaSetTask);
					}
				}

				for (Iterator titr = parentTaskKeyList.iterator(); titr.hasNext();) {
					String parentKeyStr = (String) titr.next();
					int parentKey = Integer.parseInt(parentKeyStr);
					boolean hasUdaSetTask = keysOfParentThatContainTasks.contains(parentKeyStr);
					if (ProjUda.isNonDefaultUdaSetOfTaskLevel(udaSet)) {
						updateProjectUDA(companyKey, parentKey, 3, udaSet, hasUdaSetTask);
					}
					// Clears the cache of the objects above each former parent task, because their
					// child flags may have changed.
					List taskList = loadTasksByTaskKeys(company.getCompanyKey(), parentIntegerTaskKeyList);
					for (Iterator tIt = taskList.iterator(); tIt.hasNext();) {
						TaskBase tb = (TaskBase) tIt.next();
						objIF.removeCachedObject(company.getCompanyKey(), tb.getParentObjKey());
					}
				}
				if (ProjUda.isNonDefaultUdaSetOfTaskLevel(udaSet)) {
					// The target now holds the moved tasks, so its flag is set to true.
					updateProjectUDA(companyKey, target_key, parentType, udaSet, true);
				}
				updateProjectUDA(pp.getProjObjKey(), target_key, udaSet);
			}

			// Drop the cached copies of everything touched by the move
			for (Iterator tidItr = removedTaskKeyList.iterator(); tidItr.hasNext();) {
				String taskObjKeyStr = (String) tidItr.next();
				int taskObjKey = Integer.parseInt(taskObjKeyStr);
				removeCachedTask(companyKey, taskObjKey);
			}
			for (Iterator pitr = parentList.iterator(); pitr.hasNext();) {
				String keyStr = (String) pitr.next();
				int key = Integer.parseInt(keyStr);
				objIF.removeCachedObject(companyKey, key);
			}
			if (pp.getTopic() != null)
			{
				objIF.removeCachedObject(companyKey, pp.getTopic().getTopicObjKey());
			}
			if (pp.getTask() != null) {
				objIF.removeCachedObject(companyKey, pp.getTask().getTaskObjKey());
			}
			// Set only when the destination came from "task_id" in a three-tier project.
			if (origParentTopicKey > 0) {
				objIF.removeCachedObject(companyKey, origParentTopicKey);
			}
			objIF.removeCachedObject(companyKey, target_key);
			objIF.removeCachedObject(companyKey, proj.getProjObjKey());
		} catch (Throwable thrown) {
			// Rethrow checked exceptions unchanged
			throw rethrow$(thrown);
		}
	}

}
