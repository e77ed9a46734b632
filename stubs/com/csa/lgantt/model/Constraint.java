// Stand-in for the Gantt chart library (com.csa.lgantt.model.Constraint), written from its callers.
package com.csa.lgantt.model;

/**
 * A dependency line from one bar to another; it registers itself in the project. Modes: 0 finish
 * to start (the default), 1 finish to finish, 2 start to start, 3 start to finish.
 */
public class Constraint {
	private final MTGanttTask from;
	private final MTGanttTask to;
	private byte mode;

	public Constraint(MTGanttTask from, MTGanttTask to) {
		this.from = from;
		this.to = to;
		from.getProject().getConstraints().add(this);
	}

	public MTGanttTask getFrom() { return from; }
	public MTGanttTask getTo() { return to; }
	public byte getMode() { return mode; }
	public void setMode(byte mode) { this.mode = mode; }
}
