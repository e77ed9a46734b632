package com.fenmetia.tm.server;

import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.servlet.SkipTemplateException;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.ProjectBase;
import com.fenmetia.tm.data.TaskBase;
import com.fenmetia.tm.servlet.TMWMUtil;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.springframework.stereotype.Service;
import org.webmacro.servlet.WebContext;

/**
 * Spring service that validates Gantt reschedule submissions.
 */
@Service
public class GanttIFImpl implements GanttIF {

	/**
	 * Validates the reschedule form for a project. Errors accumulate in ve and the offending
	 * labels are marked in fs, while non-blocking warnings are appended to doneMessage as HTML. As
	 * a side effect, the caller's allTaskPredecessorsMap is filled with the decoded predecessors
	 * of each task that passed the predecessor check.
	 */
	@Override
	public void validateForRescheduleModel(WebContext cont, FormSetting fs, ValidationException ve, StringBuilder doneMessage,
			CtuResourceBundle rb, Project project, List<Integer> taskKeyList, Map<Integer, List<Map<String, Object>>> allTaskPredecessorsMap,
			Map<String, String> numberToTaskKeyMap, Map<String, String> taskKeyToNumberMap, Map<String, TaskBase> taskKeyToTaskBaseMap,
			Map<Integer, String> allTasksDisplayNameMap) throws ServerException, SkipTemplateException {
		
		final ProjectBase projBase = project.getProjBase();
		boolean isTwoTier = projBase.isTwoTier();
		final int iProjStartDate = projBase.getStartDate();
		final int iPreviousStatusDate = projBase.getCommittedStatusDayVal();
		CtuDate today = new CtuDate();
		today.setToToday();
		final int iToday = today.getYYYYMMDD();
		
		BasicValidation.validateDate(fs, "status_date", "status_date", false, true, ve);
		
		CtuDate statusDate = new CtuDate(fs.getValue("status_date"));
		int iStatusDate = statusDate.getYYYYMMDD();
		// A status date after today is not an error. It only adds a red warning, so saving can
		// still go ahead.
		if (iStatusDate > iToday) {
			doneMessage.append("<br>");
			doneMessage.append("<font color='red'>").append(rb.getString("msg.validation.save_percent_completion.status_date_late_than_today2")).append("</font>");
		}
		
		// The status date may fall on the day before the project start but not earlier, so the
		// bound is the start date minus one calendar day.
		CtuDate yesterdayOfProjStartDate = projBase.getStartCtuDate(); 
		yesterdayOfProjStartDate.addDays(-1);
		
		// 狀態日期不可早於前次狀態日期
		if (iStatusDate < iPreviousStatusDate) {
			String veMessage = String.format("%s %s %s", rb.getString("wm.label.status_date"),
					rb.getString("wm.msg.reschedule_message.must_later_than"), rb.getString("wm.label.previous_saved_status_date"));
			ve.addMessage(veMessage);
			fs.markLabel("status_date");
		}		
		
		// 狀態日期不可以早於專案開始日期的前一天
		if (iStatusDate < yesterdayOfProjStartDate.getYYYYMMDD()) {
			String veMessage = String.format("%s %s %s", rb.getString("wm.label.status_date"),
					rb.getString("wm.msg.reschedule_message.no_early_than"), rb.getString("wm.label.before_proj_start_date"));
			ve.addMessage(veMessage);
			fs.markLabel("status_date");
		}	
				
		// Status date errors end validation here. The per-task checks compare against iStatusDate,
		// so they only run once that date has passed. Two-tier projects get the messages back as
		// JSON; otherwise the form is re-shown with its messages and values.
		if(ve.hasMessage()) {
			if(isTwoTier) {
				cont.put("msg", ve.getMessage());
				TMWMUtil.setResponseDataToJSONType(cont, ve);
			}
			else {
				cont.put("isUpdate", "true");
				cont.put("isValidateException", "true");
				
				TMWMUtil.setValidationMessages(cont, ve.getMessages());
				TMWMUtil.setFormSetting(cont, fs);
			}
			return;
		}	
		
		// Display labels of tasks whose expected finish is on or before the status date; used only
		// for the warning after the loop.
		List tasksStatusDateEarlyThanEstimatedFinishDate = new ArrayList();
		//verify reschedule Field
		for (Integer integer : taskKeyList) {
			int iTaskObjKey = integer;
			String strTaskObjKey = Integer.toString(iTaskObjKey);
			String taskDisplayName = allTasksDisplayNameMap.get(iTaskObjKey);
			if (taskDisplayName == null)
				taskDisplayName = "";
			// The label is the task number, the display name and a trailing space, for example "3
			// Design ". Messages append the field label directly after it.
			taskDisplayName = (String)taskKeyToNumberMap.get(strTaskObjKey) + ' ' + taskDisplayName + ' ';
			
			TaskBase taskBase = taskKeyToTaskBaseMap.get(strTaskObjKey);
			
			// 排除掉活動工作
			if (taskBase.hasActiveTask())
				continue;
			
			String veMessage = "";
			// get field required value...
			int spiType = fs.getInt("spi_type_" + strTaskObjKey, 1);
			boolean isMilestone = fs.getValue("is_milestone_" + strTaskObjKey).equalsIgnoreCase("Y");
			int constraintType = fs.getInt("constraint_type_" + strTaskObjKey, 0);
			String strPercentCompletion = fs.getValue("percent_completion_" + strTaskObjKey);
			// The percentage is parsed as a float and truncated, so "99.9" counts as 99.
			// Unparsable input is treated as 0 here, and the range check below reports the bad
			// value.
			int iPercentCompletion = 0;
			try {
				float fPercentCompletion = Float.parseFloat(strPercentCompletion);
				iPercentCompletion = (int)fPercentCompletion;
			} catch (NumberFormatException e) {
			}
			
			int iPlannedStart = new CtuDate(fs.getValue("planned_start_" + strTaskObjKey)).getYYYYMMDD();
			int iPlannedFinish = new CtuDate(fs.getValue("planned_finish_" + strTaskObjKey)).getYYYYMMDD();
			int iTaskAS = new CtuDate(fs.getValue("actual_start_" + strTaskObjKey)).getYYYYMMDD();
			int iTaskAF = new CtuDate(fs.getValue("actual_finish_" + strTaskObjKey)).getYYYYMMDD();
			int iTaskExpectFinish = new CtuDate(fs.getValue("expect_finish_" + strTaskObjKey)).getYYYYMMDD();
			int originalDays = fs.getInt("original_" + strTaskObjKey, 0);
			int remainingDays = fs.getInt("remaining_" + strTaskObjKey, 0);
			int weight = fs.getInt("weight_" + strTaskObjKey, 0);		

			
			// 可計算出任務狀態
			int originalTaskGanttStatus = calculateGanttTaskStatus2(iStatusDate, iPreviousStatusDate
					, taskBase.getActualStart(), taskBase.getActualFinish());
			
			// 前置後置檢查 (如果沒問題紀錄起來給後續檢查用)
			String predecessorValue = fs.getValue("predecessors_" + strTaskObjKey);
			boolean isValidPredecessor = true;
			List predecessors = decodeGanttPredecessors(rb, iTaskObjKey, predecessorValue, numberToTaskKeyMap, taskKeyToTaskBaseMap);
			for (Map predecessorMap : (List<Map>)predecessors) {
				if (predecessorMap.containsKey("error")) {
					ve.addMessage((String)predecessorMap.get("error"));
					fs.markLabel("predecessors_" + strTaskObjKey);
					isValidPredecessor = false;
				}
				if (predecessorMap.containsKey("error") || predecessorMap.containsKey("empty"))
					isValidPredecessor = false;
			}
			// Only tasks whose predecessor entries have neither "error" nor "empty" are stored.
			// The loop, duplicate and self-dependence checks below therefore see only those tasks,
			// and a blank predecessor field is left out without any message.
			if (isValidPredecessor)
				allTaskPredecessorsMap.put(iTaskObjKey, predecessors);
			
			// 已有實際開始或原始天數時, 計畫日期可以為空白
			boolean allowPlannedDateIsEmpty = iTaskAS != 0 || originalDays != 0;
			
			// Once a task has started, at least two of planned start, planned finish and original
			// days must be filled. Two or more blanks give one message and mark all three fields.
			if (iTaskAS > 0) {
				int planFieldEmptyCount = 0;
				if (iPlannedStart == 0)
					planFieldEmptyCount++;
				if (iPlannedFinish == 0)
					planFieldEmptyCount++;
				if (originalDays == 0)
					planFieldEmptyCount++;
				
				if (planFieldEmptyCount >= 2) {
					veMessage = String.format("%s%s,%s,%s %s", taskDisplayName, rb.getString("wm.label.task.bia_1027"), 
							rb.getString("wm.label.task.bia_1028"), rb.getString("wm.label.task.bia_1016"),
							rb.getString("wm.msg.validation.planned_fields_was_empty_32"));
					ve.addMessage(veMessage);
					fs.markLabel("planned_start_" + strTaskObjKey);
					fs.markLabel("planned_finish_" + strTaskObjKey);
					fs.markLabel("original_" + strTaskObjKey);
				}
			}

			// planned start 日期檢查
			BasicValidation.validateDate(fs, "planned_start_" + strTaskObjKey, taskDisplayName +  rb.getString("wm.label.task.bia_1027"), allowPlannedDateIsEmpty, false, ve);
			if (iPlannedStart > 0 && iPlannedStart < iProjStartDate && iStatusDate < iProjStartDate - 1) {
				veMessage = String.format("%s%s %s %s%s", taskDisplayName, rb.getString("wm.label.task.bia_1027"),
						rb.getString("wm.msg.reschedule_message.no_early_than"), rb.getString("wm.label.project"), rb.getString("wm.label.proj_start_date"));
				ve.addMessage(veMessage);
				fs.markLabel("planned_start_" + strTaskObjKey);				
			}
			
			// planned finish 日期檢查
			BasicValidation.validateDate(fs, "planned_finish_" + strTaskObjKey, taskDisplayName + rb.getString("wm.label.task.bia_1028"), allowPlannedDateIsEmpty, false, ve);
			// 非里程碑任務的計畫完成日不可早於計畫開始日
			if (!isMilestone && iPlannedFinish > 0 && iPlannedFinish < iPlannedStart) {
				veMessage = String.format("%s%s %s %s", taskDisplayName, rb.getString("wm.label.task.bia_1028"),
						rb.getString("wm.msg.reschedule_message.must_later_than"), rb.getString("wm.label.task.bia_1027"));
				ve.addMessage(veMessage);
				fs.markLabel("planned_finish_" + strTaskObjKey);				
			}			

			// actual start 在沒有實際完成日時可以為空白
			BasicValidation.validateDate(fs, "actual_start_" + strTaskObjKey, taskDisplayName + rb.getString("wm.label.task.bia_1025"), iTaskAF == 0, false, ve);
			// The actual-start rules apply only to status code 1. The actual-finish and
			// expected-finish rules below apply to codes 1 and 3.
			if (originalTaskGanttStatus == 1) {
				// 如果實際開始<=前次狀態, 則錯誤
				if (iTaskAS > 0 && iTaskAS <= iPreviousStatusDate) {
					veMessage = String.format("%s%s %s %s", taskDisplayName, rb.getString("wm.label.task.bia_1025"),
						rb.getString("wm.msg.reschedule_message.must_later_than"), rb.getString("wm.label.previous_saved_status_date"));
					ve.addMessage(veMessage);
					fs.markLabel("actual_start_" + strTaskObjKey);
				}				
				// 如果實際開始>今天, 則錯誤
				if (iTaskAS > iToday) {
					veMessage = String.format("%s%s %s %s", taskDisplayName, rb.getString("wm.label.task.bia_1025"),
							rb.getString("wm.msg.reschedule_message.no_later_than"), rb.getString("wm.label.today"));
					ve.addMessage(veMessage);
					fs.markLabel("actual_start_" + strTaskObjKey);
				}
			}

			// actual finish 可以為空白
			BasicValidation.validateDate(fs, "actual_finish_" + strTaskObjKey, taskDisplayName + rb.getString("wm.label.task.bia_1026"), true, false, ve);
			if (originalTaskGanttStatus == 1 
					|| originalTaskGanttStatus == 3) {
				
				// 實際完成日的錯誤處理
				// 如果不是里程碑任務
				if (!isMilestone && iTaskAF > 0 && iTaskAS > iTaskAF) {
					veMessage = String.format("%s%s %s %s", taskDisplayName, rb.getString("wm.label.task.bia_1026"),
							rb.getString("wm.msg.reschedule_message.must_later_than"), rb.getString("wm.label.task.bia_1025"));
					ve.addMessage(veMessage);
					fs.markLabel("actual_finish_" + strTaskObjKey);
				}
				
				// 如果實際完成日>今天, 則錯誤
				if (!isMilestone && iTaskAF > iToday) {
					veMessage = String.format("%s%s %s %s", taskDisplayName, rb.getString("wm.label.task.bia_1026"),
							rb.getString("wm.msg.reschedule_message.no_later_than"), rb.getString("wm.label.today"));
					ve.addMessage(veMessage);
					fs.markLabel("actual_finish_" + strTaskObjKey);
				}
				
				// 如果實際完成日<=前次狀態, 則錯誤
				if (!isMilestone && iTaskAS > 0 && iTaskAF > 0 && iTaskAF <= iPreviousStatusDate) {
					veMessage = String.format("%s%s %s %s", taskDisplayName, rb.getString("wm.label.task.bia_1026"),
							rb.getString("wm.msg.reschedule_message.must_later_than"), rb.getString("wm.label.previous_saved_status_date"));
					ve.addMessage(veMessage);
					fs.markLabel("actual_finish_" + strTaskObjKey);
				}
				
			}
			
			// expect finish 可以為空白
			BasicValidation.validateDate(fs, "expect_finish_" + strTaskObjKey, taskDisplayName + rb.getString("wm.label.task.bia_1050"), true, false, ve);
			if ((originalTaskGanttStatus == 1
					|| originalTaskGanttStatus == 3)
					&& iTaskAF == 0) {
				// 如果預計完成日<=狀態日, 則錯誤
				if (iTaskExpectFinish > 0 && iTaskExpectFinish <= iStatusDate && iTaskAS > 0) {
					veMessage = String.format("%s%s %s %s", taskDisplayName, rb.getString("wm.label.task.bia_1050"),
							rb.getString("wm.msg.reschedule_message.must_later_than"), rb.getString("wm.label.status_date"));
					ve.addMessage(veMessage);
					fs.markLabel("expect_finish_" + strTaskObjKey);
				}			
				// 如果預計完成日<實際開始日, 則錯誤
				if (iTaskExpectFinish > 0 && iTaskExpectFinish < iTaskAS) {
					// When the expected finish is before the actual start, a negative remaining
					// duration is reported as the cause. Only otherwise is the expected finish
					// date itself flagged.
					if (remainingDays < 0) {
						veMessage = String.format("%s%s %s %d", taskDisplayName, rb.getString("wm.label.task.bia_1018"),
								rb.getString("wm.msg.reschedule_message.must_more_than"), 0);
						ve.addMessage(veMessage);
						fs.markLabel("remaining_" + strTaskObjKey);
					} else {
						veMessage = String.format("%s%s %s %s", taskDisplayName, rb.getString("wm.label.task.bia_1050"),
								rb.getString("wm.msg.reschedule_message.no_early_than"), rb.getString("wm.label.task.bia_1025"));
						ve.addMessage(veMessage);
						fs.markLabel("expect_finish_" + strTaskObjKey);
					}
				}
				// 已填寫實際開始日時, 剩餘天與預計完成日不可都為空
				if (iTaskAS > 0) {
					int expectFieldEmptyCount = 0;
					if (iTaskExpectFinish == 0)
						expectFieldEmptyCount++;
					if (remainingDays == 0)
						expectFieldEmptyCount++;
					if (expectFieldEmptyCount >= 2) {
						veMessage = String.format("%s%s,%s %s", taskDisplayName, rb.getString("wm.label.task.bia_1018"),
								rb.getString("wm.label.task.bia_1050"), rb.getString("wm.msg.validation.planned_fields_was_empty_21"));
						ve.addMessage(veMessage);
						fs.markLabel("remaining_" + strTaskObjKey);
						fs.markLabel("expect_finish_" + strTaskObjKey);
					}
				}				
				
				// 任務預估完成日<=本次狀態日
				if (iTaskExpectFinish > 0 && iTaskExpectFinish <= iStatusDate) {
					tasksStatusDateEarlyThanEstimatedFinishDate.add(taskDisplayName);
				}
			}
			
			// percent completion 必須介於0到100
			if (originalTaskGanttStatus == 1
					|| originalTaskGanttStatus == 3) {
				// 如果是狀態百分比賦予型別
				if (spiType == 2) {
					if (iTaskAS > 0)
						BasicValidation.validateDoubleRange(fs, "percent_completion_" + strTaskObjKey, taskDisplayName + rb.getString("wm.label.task.bia_1040"), false, "100.00", "0.00", false, ve);
					// The running total may only reach 100 once an actual finish is entered. For
					// example, 60 to date plus 40 entered gives 100, which exceeds 99 and is an
					// error unless actual finish is set. 60 plus 45 gives 105, which also fails
					// the overflow check below.
					if (iPercentCompletion + taskBase.getPercentCompletionToDate() > 99 && iTaskAF == 0) {
						veMessage = String.format("%s%s %s ", taskDisplayName, rb.getString("wm.label.task.bia_1041"),
								rb.getString("msg.validation.af_not_yet_fill_in_and_percent_completion_can_not_be_100"));
						ve.addMessage(veMessage);
						fs.markLabel("percent_completion_" + strTaskObjKey);
					}
					// 如果實際開始為空但有賦予百分比
					if (iTaskAS == 0 && iPercentCompletion > 0) {
						veMessage = String.format("%s%s %s %s", taskDisplayName, rb.getString("wm.msg.reschedule_message._was_not_required_before_task_begun_1"), 
								rb.getString("wm.label.task.bia_1040"), rb.getString("wm.msg.reschedule_message._was_not_required_before_task_begun_2"));
						ve.addMessage(veMessage);
						fs.markLabel("percent_completion_" + strTaskObjKey);						
					}
					// 百分比累計已經超過100%, 則錯誤
					if (iPercentCompletion + taskBase.getPercentCompletionToDate() > 100) {
						veMessage = String.format("%s%s %s ", taskDisplayName, rb.getString("wm.label.task.bia_1041"),
								rb.getString("wm.msg.reschedule_message.percent_completion_overflow")); // 完成百分比之總計已經超出，不能超過 100%。
						ve.addMessage(veMessage);
						fs.markLabel("percent_completion_" + strTaskObjKey);						
					}
				}
			}		
			
						
			// original 天數檢查 (非里程碑任務)
			if (!isMilestone) {
				BasicValidation.validateInteger(fs, "original_" + strTaskObjKey, taskDisplayName + rb.getString("wm.label.task.bia_1016"), false, false, ve);
				// Non-milestone tasks need a positive original duration unless they already have
				// an actual finish.
				if (originalDays <= 0 && iTaskAF == 0){
					veMessage = String.format("%s%s %s %d", taskDisplayName, rb.getString("wm.label.task.bia_1016"),
							rb.getString("wm.msg.reschedule_message.must_more_than"), 0);
					ve.addMessage(veMessage);
					fs.markLabel("original_" + strTaskObjKey);
				}
			}

			
			// remaining 天數檢查
			BasicValidation.validateInteger(fs, "remaining_" + strTaskObjKey, taskDisplayName + rb.getString("wm.label.task.bia_1018"), false, true, ve);
			// 如果已實際開始但未完成, 非里程碑任務, 剩餘天為0, 則錯誤
			if (iTaskAS > 0 && iTaskAF == 0 && !isMilestone && remainingDays == 0) {
				veMessage = String.format("%s %s", taskDisplayName, rb.getString("wm.msg.reschedule_message.remaining_constraint"));
				ve.addMessage(veMessage);
				fs.markLabel("remaining_" + strTaskObjKey);
			}
			
			// constraint duration 在無完工限制型別時可以為空白
			BasicValidation.validateDate(fs, "constraint_duration_" + strTaskObjKey, taskDisplayName + rb.getString("wm.label.task.bia_1043"), constraintType == 0, false, ve);
			
			
			// weight 數字檢查
			BasicValidation.validateInteger(fs, "weight_" + strTaskObjKey, taskDisplayName + rb.getString("wm.label.task.bia_1014"), false, true, ve);
			// 加權的數字不得小於0
			if (weight < 0) {
				veMessage = String.format("%s%s %s %d", taskDisplayName, rb.getString("wm.label.task.bia_1014"),
						rb.getString("wm.msg.reschedule_message.no_less_than"), 0);
				ve.addMessage(veMessage);
				fs.markLabel("weight_" + strTaskObjKey);
			}
			

			
		}

		// 預估完工日不晚於狀態日期的任務清單
		if(tasksStatusDateEarlyThanEstimatedFinishDate.size() > 0) {
			doneMessage.append("<br>");
			doneMessage.append("<font color='red'>").append( rb.getString("wm.msg.reschedule_message.status_date_later_than_expect_finish_date") ).append("</font>");			
			doneMessage.append("<br>");
			tasksStatusDateEarlyThanEstimatedFinishDate.forEach((taskDisplayName) -> {
				doneMessage.append("&nbsp;&nbsp;").append(taskDisplayName).append("<br>");
			});				
		}		
		

		// Tasks with an active task were skipped in the first loop. This loop validates only their
		// bundle weight, which may be blank.
		for (Integer integer : taskKeyList) {
			int iTaskObjKey = integer;
			String strTaskObjKey = Integer.toString(iTaskObjKey);
			
			TaskBase taskBase = taskKeyToTaskBaseMap.get(strTaskObjKey);
			
			// 只檢查活動工作
			if (!taskBase.hasActiveTask())
				continue;
			
			BasicValidation.validateInteger(fs, "bundle_weight_" + strTaskObjKey, "gantt.bundle_weight", true, true, ve);
		}
		
		// 檢查任務前置鏈是否造成前置後置相依迴圈
		Map dependentsLoop = new HashMap();
		// The cross-task checks run after every task has been decoded, because a dependency loop
		// or duplicate link can only be seen across the whole predecessor map.
		validateDependents(allTaskPredecessorsMap, dependentsLoop);
		dependentsLoop.keySet().forEach((dependentsKey) -> {
			String veMessage = String.format("%s %s %s", taskKeyToNumberMap.get(Integer.toString((Integer) dependentsKey)),
					rb.getString("wm.label.task.bia_1044"), rb.getString("wm.msg.dependents_loop"));
			ve.addMessage(veMessage);				
			fs.markLabel("predecessors_" + dependentsKey);
		});		
		
		// 檢查是否有任務與前置任務之間有兩條以上的連接
		Map duplicateRelationship = new HashMap();
		validateUniqueRelationship(allTaskPredecessorsMap, duplicateRelationship);
		for (int iMasterTaskKey : (Set<Integer>)duplicateRelationship.keySet()) {
			List dependentTaskKeys = (List)duplicateRelationship.get(iMasterTaskKey);
			StringBuilder duplicatedTasksLabel = new StringBuilder();
			// Builds a comma-separated list of the numbers of the predecessor tasks that are
			// linked more than once.
			for (int i=0; i<dependentTaskKeys.size(); i++) {
				duplicatedTasksLabel.append(taskKeyToNumberMap.get(Integer.toString((Integer)dependentTaskKeys.get(i))));
				if (i < dependentTaskKeys.size()-1)
					duplicatedTasksLabel.append(",");
			}
			String veMessage = String.format("%s : %s %s%s %s", rb.getString("wm.msg.reschedule_message.duplicated_relationship"),
					taskKeyToNumberMap.get(Integer.toString(iMasterTaskKey)), rb.getString("wm.msg.reschedule_message.on"),
					rb.getString("wm.label.task.bia_1044"),	duplicatedTasksLabel);
			ve.addMessage(veMessage);				
			fs.markLabel("predecessors_" + iMasterTaskKey);
		}
		
		// 檢查是否有任務串聯到自己的情況出現
		Map selfDependence = new HashMap();
		validateSelfDependence(allTaskPredecessorsMap, selfDependence);
		for (int iMasterTaskKey : (Set<Integer>)selfDependence.keySet()) {
			String veMessage = String.format("%s : %s", taskKeyToNumberMap.get(Integer.toString(iMasterTaskKey)),
					rb.getString("msg.validation.reschedule.illegal_self_dependence"));
			ve.addMessage(veMessage);
			fs.markLabel("predecessors_" + iMasterTaskKey);
		}
		
		// 專案的狀態日不可早於前一次狀態日
		if (iPreviousStatusDate > iStatusDate) {
			String veMessage = String.format("%s %s %s", rb.getString("wm.label.status_date"),
					rb.getString("wm.msg.reschedule_message.must_later_than"), rb.getString("wm.label.previous_saved_status_date"));
			ve.addMessage(veMessage);
			fs.markLabel("status_date");
		}
		
	}

	
}
