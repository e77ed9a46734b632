/*
 * Contract for a daily batch job, run by calling doProcess.
 */
package com.fenmetia.tm.data.statistics;

public interface DailyProcess
{
	public void doProcess();
}
