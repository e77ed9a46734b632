/*
 * Common contract: each scheduling step does all its work in run().
 */
package com.fenmetia.tm.data.schedule.algorithm;

public abstract class AlgorithmBase {
	public abstract void run();
}
