/*
 * Runs no scheduling work: run returns at once and changes no task.
 */
package com.fenmetia.tm.data.schedule.algorithm;

public class CriticalPathAlgorithmImpl extends AlgorithmBase {

	@Override
	public void run() {
	}
}
