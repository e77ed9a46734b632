// Stand-in for the Gantt chart library (com.csa.lgantt.model.LganttTask), written from its callers.
package com.csa.lgantt.model;

/** A task (a leaf bar). */
public class LganttTask extends MTGanttTask {
	private boolean milestone;
	private boolean draftMilestone;
	private boolean criticalPath;
	private boolean firstCriticalPath;

	public LganttTask(LganttProject project, String name, int objKey, String seqNo) {
		super(TASK, project, name, objKey, seqNo);
	}

	public boolean isMilestone() { return milestone; }
	public void setMilestone(boolean b) { milestone = b; }
	public boolean isDraftMilestone() { return draftMilestone; }
	public void setDraftMilestone(boolean b) { draftMilestone = b; }
	/** On the critical path by the longest path. */
	public boolean isCriticalPath() { return criticalPath; }
	public void setCriticalPath(boolean b) { criticalPath = b; }
	/** On the critical path by the maximum float (the earliest path). */
	public boolean isFirstCriticalPath() { return firstCriticalPath; }
	public void setFirstCriticalPath(boolean b) { firstCriticalPath = b; }
}
