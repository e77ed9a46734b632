// Stand-in for the Gantt chart library (com.csa.lgantt.model.LganttTreeRoot), written from its callers.
package com.csa.lgantt.model;

/** The project node at the root of the Gantt tree. */
public class LganttTreeRoot extends MTGanttTask {
	public LganttTreeRoot(LganttProject project, String name, int objKey) {
		super(PROJECT, project, name, objKey, null);
	}
}
