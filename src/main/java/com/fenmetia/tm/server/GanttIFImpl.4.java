package com.fenmetia.tm.server;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.TaskBase;
import com.fenmetia.tm.data.TaskDependency;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import org.springframework.stereotype.Service;

/**
 * Checks a task's submitted Gantt predecessors together with the project's stored dependencies,
 * adding each problem found to the ValidationException.
 */
@Service
public class GanttIFImpl implements GanttIF {

	@Override
	public void validateTaskDependency(int taskObjKey, int projObjKey, FormSetting fs, ValidationException ve, CtuResourceBundle rb,
			Map<Integer, List<Map<String, Object>>> allTaskPredecessorsMap,
			Map<String, String> numberToTaskKeyMap,
			Map<String, String> taskKeyToNumberMap,
			Map<String, TaskBase> taskKeyToTaskBaseMap,
			List<Integer> allTaskKeyList
	) throws ServerException {
		String sPredecessor = fs.getValue("predecessors_" + taskObjKey);

		// true while every decoded predecessor is valid and non-empty
		boolean hasError = true;

		List listPredecessor = decodeGanttPredecessors(rb, taskObjKey, sPredecessor, numberToTaskKeyMap, taskKeyToTaskBaseMap);

		Iterator it = listPredecessor.iterator();
		while (it.hasNext()) {
			Map mapP = (Map) it.next();
			if (mapP.containsKey("error")) {
				ve.addMessage((String) mapP.get("error"));
				hasError = false;
			}
			// An "empty" entry adds no message but still keeps the submitted list out of the map.
			if (mapP.containsKey("error") || mapP.containsKey("empty")) {
				hasError = false;
			}
		}
		if (hasError) {
			// Stored only when every entry decoded cleanly. getAllTaskPredecessors below replaces
			// the entry of every key in allTaskKeyList, so this value is kept only if taskObjKey
			// is not in that list.
			allTaskPredecessorsMap.put(taskObjKey, listPredecessor);
		}
		// 获取当前项目下所有的任务前置项
		getAllTaskPredecessors(projObjKey, allTaskPredecessorsMap, taskKeyToNumberMap, allTaskKeyList);

		Map<Integer, List<Integer>> dependentsLoop = new HashMap<>();

		validateDependents(allTaskPredecessorsMap, dependentsLoop);

		// Each task reported in a loop gets one message. Messages collect in ve rather than being
		// thrown, so the later checks still run.
		Iterator<Integer> itDependsKey = dependentsLoop.keySet().iterator();
		while (itDependsKey.hasNext()) {
			int dependentsKey = itDependsKey.next();
			String veMessage = String.format("%s %s %s", taskKeyToNumberMap.get(Integer.toString(dependentsKey)),
					rb.getString("wm.label.task.bia_1044"), rb.getString("wm.msg.dependents_loop"));
			ve.addMessage(veMessage);

		}

		// key为依赖关系的头节点的任务，value为依赖列表
		Map<Integer, List<Integer>> duplicateRelationship = new HashMap<>();

		validateUniqueRelationship(allTaskPredecessorsMap, duplicateRelationship);

		for (int iMasterTaskKey : duplicateRelationship.keySet()) {

			List<Integer> dependentTaskKeys = duplicateRelationship.get(iMasterTaskKey);

			StringBuilder duplicatedTasksLabel = new StringBuilder();
			// Joins task numbers with commas. For example, numbers "2" and "3" give "2,3".
			for (int i = 0; i < dependentTaskKeys.size(); i++) {
				int dependentTaskKey = dependentTaskKeys.get(i);
				duplicatedTasksLabel.append(taskKeyToNumberMap.get(Integer.toString(dependentTaskKey)));
				if (i < dependentTaskKeys.size() - 1) {
					duplicatedTasksLabel.append(",");
				}
			}

			// 可能存在重复依赖
			String veMessage = String.format("%s : %s %s%s %s", rb.getString("wm.msg.reschedule_message.duplicated_relationship"),
					taskKeyToNumberMap.get(Integer.toString(iMasterTaskKey)), rb.getString("wm.msg.reschedule_message.on"),
					rb.getString("wm.label.task.bia_1044"), duplicatedTasksLabel.toString());
			ve.addMessage(veMessage);

		}

		Map<Integer, List<Integer>> selfDependence = new HashMap<>();
		validateSelfDependence(allTaskPredecessorsMap, selfDependence);

		for (int iMasterTaskKey : selfDependence.keySet()) {
			// 存在自依赖的情况
			String veMessage = String.format("%s : %s", taskKeyToNumberMap.get(Integer.toString(iMasterTaskKey)),
					rb.getString("msg.validation.reschedule.illegal_self_dependence"));
			ve.addMessage(veMessage);
		}
	}

	@Override
	public void getAllTaskPredecessors(int projObjKey, Map<Integer, List<Map<String, Object>>> allTaskPredecessorsMap,
			Map<String, String> taskKeyToNumberMap, List<Integer> allTaskKeyList) throws ServerException {
		Map taskDependencyMap = getTaskDependencyByProject(projObjKey);
		for (int tKey : allTaskKeyList) {
			// Every listed task gets an entry, an empty list when it has no stored dependencies.
			List dependencyList = new ArrayList();
			if (taskDependencyMap.containsKey(tKey)) {
				List tDeps = (List) taskDependencyMap.get(tKey);
				Iterator tDepIt = tDeps.iterator();
				while (tDepIt.hasNext()) {
					TaskDependency d = (TaskDependency) tDepIt.next();
					Map taskDependency = new HashMap();
					taskDependency.put("strConstraintType", getConstraintTypeLabel(d.getConstraintType()));
					taskDependency.put("intConstraintType", d.getConstraintType());
					// taskKeyToNumberMap is keyed by strings, so the key is concatenated. An
					// unknown key yields a null id.
					taskDependency.put("id", taskKeyToNumberMap.get("" + d.getDependantObjKey()));
					taskDependency.put("dependObjKey", d.getDependantObjKey());
					taskDependency.put("lag", d.getLag());
					dependencyList.add(taskDependency);
				}
			}
			allTaskPredecessorsMap.put(tKey, dependencyList);
		}

	}

}
