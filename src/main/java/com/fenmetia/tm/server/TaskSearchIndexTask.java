/*
 * As a Runnable, run stores a summary built by owner.getTaskSummaryByIndexKey on the TaskBase. It
 * then asks owner.searchIF to index that same TaskBase for the company, passing today's date
 * twice.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.TaskBase;

class TaskSearchIndexTask implements Runnable
{
	final TaskBase taskBase;
	final com.fenmetia.tm.data.Company company;
	final TaskIFImpl owner;


	TaskSearchIndexTask(TaskIFImpl owner, TaskBase taskBase, com.fenmetia.tm.data.Company company)
	{
		this.owner = owner;
		this.taskBase = taskBase;
		this.company = company;
	}


	@Override
	public void run()
	{
		try
		{
			CtuDate date = new CtuDate();
			date.setToToday();
			// The summary must be set first because createSearchIndex receives this same TaskBase
			// object.
			taskBase.setLuceneSummary(owner.getTaskSummaryByIndexKey(taskBase));
			owner.searchIF.createSearchIndex(company, 3, taskBase, date.getYYYYMMDD(), date.getYYYYMMDD());
		}
		catch (Exception ex)
		{
			// Errors are only printed to standard error, so a failed index never propagates out of
			// run.
			ex.printStackTrace();
		}
	}

}
