// Stand-in for the Gantt chart library (com.csa.lgantt.model.LganttProject), written from its callers.
package com.csa.lgantt.model;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The chart settings of a project, its nodes by key, its dependency lines and (once the view
 * model is made) its rows in display order.
 */
public class LganttProject {
	private final String name;
	private final Date startDate;
	private final Map<Integer, MTGanttTask> objMap = new LinkedHashMap<Integer, MTGanttTask>();
	private final List<Constraint> constraints = new ArrayList<Constraint>();
	private final List<Task> rows = new ArrayList<Task>();
	private boolean threeTier;
	private Date statusDay;
	private boolean realityBarVisible;
	private boolean draftBarVisible;
	private int ganttType;
	private int cpType;
	private Date minimumFromDate;
	private Date maximumFromDate;
	private Date minimumToDate;
	private Date maximumToDate;

	private LganttProject(String name, Date startDate) {
		this.name = name;
		this.startDate = startDate;
	}

	public static LganttProject getLganttProjectInstants(String name, Date startDate) {
		return new LganttProject(name, startDate);
	}

	public String getName() { return name; }
	public Date getStartDate() { return startDate; }
	public Map<Integer, MTGanttTask> getObjMap() { return objMap; }
	public List<Constraint> getConstraints() { return constraints; }

	public int getTaskCount() { return rows.size(); }
	public Task getTask(int index) { return rows.get(index); }
	/** The rows in display order (filled by the view model). */
	public List<Task> getRows() { return rows; }

	/** Topics and tasks are separate tiers (else tasks hold tasks). */
	public boolean isThreeTier() { return threeTier; }
	public void setThreeTier(boolean b) { threeTier = b; }
	public Date getStatusDay() { return statusDay; }
	public void setStatusDay(Date d) { statusDay = d; }
	public boolean isRealityBarVisible() { return realityBarVisible; }
	public void setRealityBarVisible(boolean b) { realityBarVisible = b; }
	public boolean isDraftBarVisible() { return draftBarVisible; }
	public void setDraftBarVisible(boolean b) { draftBarVisible = b; }
	/** 0 the usual chart, 1 detailed planning, 2 progress tracking. */
	public int getGanttType() { return ganttType; }
	public void setGanttType(int t) { ganttType = t; }
	/** Which critical path is drawn: 0 the longest path, 1 the maximum float (earliest) one. */
	public int getCpType() { return cpType; }
	public void setCpType(int t) { cpType = t; }

	/** The chart starts at the earliest bar, kept within these two dates where they are set. */
	public Date getMinimumFromDate() { return minimumFromDate; }
	public void setMinimumFromDate(Date d) { minimumFromDate = d; }
	public Date getMaximumFromDate() { return maximumFromDate; }
	public void setMaximumFromDate(Date d) { maximumFromDate = d; }
	/** The chart ends at the latest bar, kept within these two dates where they are set. */
	public Date getMinimumToDate() { return minimumToDate; }
	public void setMinimumToDate(Date d) { minimumToDate = d; }
	public Date getMaximumToDate() { return maximumToDate; }
	public void setMaximumToDate(Date d) { maximumToDate = d; }
}
