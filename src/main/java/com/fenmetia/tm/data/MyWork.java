/*
 * Carries one work entry's keys, summary, type and deadline, plus the time zone used to read that
 * deadline. Entries sort by deadline through CtuDate and fall back to summary text, and
 * serialize() turns the data fields into a JSONObject.
 */
package com.fenmetia.tm.data;

import com.fenmetia.framework.common.CtuDate;

import java.sql.Timestamp;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The MyWork class.
 * 
 */
public class MyWork implements Comparable<MyWork>
{
	int deadlineStatus;
	String summary;
	int	type;
	String issueType;
	Timestamp deadline;
	int objKey;
	int projObjKey;
	String projName;
	int actionObjKey;
	int stateInstanceKey;
	TimeZone timeZone;
	int parentObjKey;

	/**
	 * The time zone is fixed here with no setter, and compareTo pairs each entry's deadline with
	 * its own zone.
	 */
	public MyWork(TimeZone timeZone)
	{
		this.timeZone = timeZone;
	}

	public int getStateInstanceKey()
	{
		return stateInstanceKey;
	}

	public void setStateInstanceKey(int stateInstanceKey)
	{
		this.stateInstanceKey = stateInstanceKey;
	}

	public int getActionObjKey()
	{
		return actionObjKey;
	}

	public void setActionObjKey(int actionObjKey)
	{
		this.actionObjKey = actionObjKey;
	}

	public int getProjObjKey()
	{
		return projObjKey;
	}

	public void setProjObjKey(int projectKey)
	{
		this.projObjKey = projectKey;
	}

	public String getProjName()
	{
		return projName;
	}

	public void setProjName(String projName)
	{
		this.projName = projName;
	}

	public int getObjKey()
	{
		return objKey;
	}

	public void setObjKey(int objKey)
	{
		this.objKey = objKey;
	}

	public int getDeadlineStatus()
	{
		return deadlineStatus;
	}

	public void setDeadlineStatus(int deadlineStatus)
	{
		this.deadlineStatus = deadlineStatus;
	}

	public String getSummary()
	{
		return summary;
	}

	public void setSummary(String summary)
	{
		this.summary = summary;
	}

	public String getIssueType()
	{
		return issueType;
	}

	public void setIssueType(String issueType)
	{
		this.issueType = issueType;
	}

	public int getType()
	{
		return type;
	}

	public void setType(int type)
	{
		this.type = type;
	}

	public int getParentObjKey()
	{
		return this.parentObjKey;
	}

	public void setParentObjKey(int parentObjKey)
	{
		this.parentObjKey = parentObjKey;
	}

	public Timestamp getDeadline()
	{
		return deadline;
	}

	public void setDeadline(Timestamp deadline)
	{
		this.deadline = deadline;
	}

	public TimeZone getTimeZone()
	{
		return timeZone;
	}

	/**
	 * Each side builds its CtuDate from its own deadline and time zone, so entries in different
	 * zones are compared through those dates rather than the raw Timestamps.
	 */
	public int compareTo(MyWork m)
	{
		// A date stays null if its CtuDate constructor throws. Items without a usable deadline
		// sort after those with one.
		CtuDate d1 = null;
		CtuDate d2 = null;
		try
		{
			d1 = new CtuDate(deadline, timeZone);
		}
		catch (Exception e)
		{
		}
		try
		{
			d2 = new CtuDate(m.deadline, m.getTimeZone());
		}
		catch (Exception e)
		{
		}
		if (d1 == null && d2 != null)
		{
			return 1;
		}
		if (d1 != null && d2 == null)
		{
			return -1;
		}
		// Reached only with both dates null or both present. Equal or missing deadlines fall back
		// to summary order, with a null summary read as empty: summaries "b" and null compare ""
		// against "b", so the null one sorts first. Otherwise the entry whose date isYounger than
		// the other's returns 1 and goes after it.
		if (d1 == null || d1.isEqual(d2))
		{
			String s1 = this.getSummary();
			String s2 = m.getSummary();
			if (s1 == null)
			{
				s1 = "";
			}
			if (s2 == null)
			{
				s2 = "";
			}
			return s1.compareTo(s2);
		}
		else if (d1.isYounger(d2))
		{
			return 1;
		}
		return -1;
	}

	/**
	 * Keys mirror the field names; timeZone is not written, so the output alone cannot rebuild the
	 * zone that compareTo uses.
	 */
	public JSONObject serialize() throws JSONException
	{
		JSONObject data = new JSONObject();
		data.put("deadlineStatus", deadlineStatus);
		data.put("deadlineStatus", deadlineStatus);
		data.put("summary", summary);
		data.put("type", type);
		data.put("issueType", issueType);
		data.put("deadline", deadline);
		data.put("objKey", objKey);
		data.put("projObjKey", projObjKey);
		data.put("projName", projName);
		data.put("actionObjKey", actionObjKey);
		data.put("stateInstanceKey", stateInstanceKey);
		data.put("parentObjKey", parentObjKey);
		return data;
	}

}
