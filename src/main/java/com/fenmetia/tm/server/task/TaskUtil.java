/*
 * Decides whether a process definition or a running process instance needs a task owner, and if so
 * checks that the owner form field is filled in. It scans each state's authorization conditions
 * for routing to the owner, the owner's director, or N-tier signing from owner or creator, and
 * stops at the first match. Null objects, objects of other types and keys of zero or less skip the
 * check.
 */
package com.fenmetia.tm.server.task;

import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.AuthToCondition;
import com.fenmetia.tm.data.AuthToConditionInstance;
import com.fenmetia.tm.data.ProcessInstance;
import com.fenmetia.tm.data.RuntimeState;
import com.fenmetia.tm.data.State;
import com.fenmetia.tm.server.BasicValidation;

import java.util.List;

public class TaskUtil {

	/**
	 * The form setting, resource bundle and validation exception are passed unchanged to
	 * BasicValidation.
	 */
	public static void validateOwner(Object obj, int stateOrInstanceKey, String suffixIndex, FormSetting<?> fs, CtuResourceBundle rb, ValidationException ve) {
		if (obj == null) return;
		boolean isNeedToCheck = false;
		if (obj instanceof com.fenmetia.tm.data.Process process) {
			if (process.getProcessKey() <= 0) return;
			List<State> stateList = process.getStates();
			if (stateList != null) {
				for (State childState : stateList) {
					if (childState.getAuthToConds() != null) {
						for (AuthToCondition authToCondition : childState.getAuthToConds()) {
							if (authToCondition.authToOwner() || authToCondition.authToOwnerDirector() || authToCondition.authToUpSignNTierFromOwnerOrCreator() || authToCondition.authToSignToNTierFromOwnerOrCreator()) {
								isNeedToCheck = true;
								break;
							}
						}
					}
					// The inner break only leaves the condition loop, so this second break stops
					// the state loop too.
					if (isNeedToCheck) break;
				}
			}
		} else if (obj instanceof ProcessInstance processInstance) {
			if (processInstance.getProcessInstanceKey() <= 0) return;
			List<RuntimeState> runtimeStateList = processInstance.getStates();
			if (runtimeStateList != null) {
				for (RuntimeState childRuntimeState : runtimeStateList) {
					if (childRuntimeState.getAuthToConds() != null) {
						for (AuthToConditionInstance authToConditionInstance : childRuntimeState.getAuthToConds()) {
							if (authToConditionInstance.authToOwner() || authToConditionInstance.authToOwnerDirector() || authToConditionInstance.authToUpSignNTierFromOwnerOrCreator() || authToConditionInstance.authToSignToNTierFromOwnerOrCreator()) {
								isNeedToCheck = true;
								break;
							}
						}
					}
					if (isNeedToCheck) break;
				}
			}
		}
		if (isNeedToCheck) {
			// The field name takes the suffix when given, so "_2" checks "task_owner_key_2", and a
			// null suffix checks "task_owner_key".
			if (!BasicValidation.validateEmpty(fs, "task_owner_key" + (suffixIndex != null ? suffixIndex : ""), rb.getString("wm.label.task_owner"), false, ve)) {
			}
		}
	}

	
}
