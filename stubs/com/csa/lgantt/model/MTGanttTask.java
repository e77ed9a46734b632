// Stand-in for the Gantt chart library (com.csa.lgantt.model.MTGanttTask), written from its callers.
package com.csa.lgantt.model;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A node of the Gantt tree with its planned (decide), actual (reality) and compared (draft) dates
 * and lengths in days. A node registers itself in its project's object map under its key.
 */
public abstract class MTGanttTask extends Task {
	private final LganttProject project;
	private final int objKey;
	private final List<MTGanttTask> children = new ArrayList<MTGanttTask>();
	private final List<String> markedList = new ArrayList<String>();
	private MTGanttTask parent;
	private Date decideStartDate;
	private Date decideFinishDate;
	private Date realityStartDate;
	private Date realityFinishDate;
	private Date draftStartDate;
	private Date draftFinishDate;
	private int decideLength;
	private int realityLength;
	private int draftLength;

	MTGanttTask(int kind, LganttProject project, String name, int objKey, String seqNo) {
		super(kind, name, seqNo);
		this.project = project;
		this.objKey = objKey;
		project.getObjMap().put(objKey, this);
	}

	public LganttProject getProject() { return project; }
	public int getObjKey() { return objKey; }

	public void addChild(MTGanttTask child) {
		children.add(child);
		child.parent = this;
	}

	public List<MTGanttTask> getChildren() { return children; }

	/** A node shown in the tree with a planned bar can have dependency lines. */
	public boolean isCanDrawContraints() {
		return (parent != null || isProject()) && decideStartDate != null && decideFinishDate != null;
	}

	/** Ids of the columns whose values are real (not estimated); they are drawn marked. */
	public List<String> getMarkedList() { return markedList; }

	public Date getDecideStartDate() { return decideStartDate; }
	public void setDecideStartDate(Date d) { decideStartDate = d; }
	public Date getDecideFinishDate() { return decideFinishDate; }
	public void setDecideFinishDate(Date d) { decideFinishDate = d; }
	public Date getRealityStartDate() { return realityStartDate; }
	public void setRealityStartDate(Date d) { realityStartDate = d; }
	public Date getRealityFinishDate() { return realityFinishDate; }
	public void setRealityFinishDate(Date d) { realityFinishDate = d; }
	public Date getDraftStartDate() { return draftStartDate; }
	public void setDraftStartDate(Date d) { draftStartDate = d; }
	public Date getDraftFinishDate() { return draftFinishDate; }
	public void setDraftFinishDate(Date d) { draftFinishDate = d; }
	public int getDecideLength() { return decideLength; }
	public void setDecideLength(int days) { decideLength = days; }
	public int getRealityLength() { return realityLength; }
	public void setRealityLength(int days) { realityLength = days; }
	public int getDraftLength() { return draftLength; }
	public void setDraftLength(int days) { draftLength = days; }
}
