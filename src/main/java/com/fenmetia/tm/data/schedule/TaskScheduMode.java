/*
 * One scheduling strategy, applied to a single time-based work package per call.
 */
package com.fenmetia.tm.data.schedule;

import com.fenmetia.tm.data.TimeBasedWorkPackage;

/**
 * 计算指定任务的模型
 */
public interface TaskScheduMode {

	public  abstract void compute(TimeBasedWorkPackage timeBasedWorkPackage);
}
