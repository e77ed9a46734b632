/*
 * Pairs a WorkItem with its planned start and finish times and project name, and classifies the
 * planned finish against the current clock into one of four status codes.
 */
package com.fenmetia.tm.data;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * The MyWorkItem Class.<br>
 * 
 */
public class MyWorkItem
{
	private WorkItem workItem;
	Timestamp planStart;
	Timestamp planFinish;
	String projName;

	public MyWorkItem()
	{
	}

	public MyWorkItem(Timestamp planStart, Timestamp planFinish, String projName)
	{
		this.planStart = planStart;
		this.planFinish = planFinish;
		this.projName = projName;
	}

	public void setWorkItem(WorkItem workItem)
	{
		this.workItem = workItem;
	}

	public WorkItem getWorkItem()
	{
		return this.workItem;
	}

	public Timestamp getPlanFinish()
	{
		return planFinish;
	}

	public void setPlanFinish(Timestamp planFinish)
	{
		this.planFinish = planFinish;
	}

	public Timestamp getPlanStart()
	{
		return planStart;
	}

	public void setPlanStart(Timestamp planStart)
	{
		this.planStart = planStart;
	}

	public String getProjName()
	{
		return projName;
	}

	public void setProjName(String projName)
	{
		this.projName = projName;
	}
	

	/**
	 * 依照到期日回傳狀態碼<br>
	 * 1：超過期限<br>
	 * 2: 今日<br>
	 * 3: 一週內<br>
	 * 4: 遠期<br>
	 */
	public int dateCompare()
	{
		// Requires planFinish to be set. The overdue test runs first on the exact instant, so a
		// finish earlier today returns 1 before the same-day test; a later time today gives 2,
		// three days ahead gives 3, eight days ahead gives 4.
		Timestamp currentTime = new Timestamp(System.currentTimeMillis());	//現在時間
		Date date = new Date();
		Calendar calender = Calendar.getInstance();
		calender.setTime(currentTime);
		calender.add(Calendar.DATE, 7);
		date = calender.getTime();
		// The same-day test compares yyyyMMdd strings in the JVM default zone, ignoring time of
		// day.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		int result = 4;
		if(planFinish.before(currentTime))
		{
			result = 1;
		}
		else if(sdf.format(planFinish).equals(sdf.format(currentTime)))
		{
			result = 2;
		}
		else if(planFinish.before(date))
		{
			result = 3;
		}
		return result;
	}
}
