// Stand-in for the Gantt chart library (com.csa.lgantt.model.Task), written from its callers.
package com.csa.lgantt.model;

import java.util.HashMap;
import java.util.Map;

/** A row of a Gantt chart: the project, a topic or a task, with the values of its columns. */
public abstract class Task {
	static final int PROJECT = 0;
	static final int TOPIC = 1;
	static final int TASK = 2;

	private final int kind;
	private final String name;
	private final String seqNo;
	private final Map<String, Object> columnDataMap = new HashMap<String, Object>();

	Task(int kind, String name, String seqNo) {
		this.kind = kind;
		this.name = name;
		this.seqNo = seqNo;
	}

	public boolean isProject() {
		return kind == PROJECT;
	}

	public boolean isTopic() {
		return kind == TOPIC;
	}

	public String getName() {
		return name;
	}

	/** The WBS number (null for the project). */
	public String getSeqNo() {
		return seqNo;
	}

	/** Column id to value (a Date, a number or text). */
	public Map<String, Object> getColumnDataMap() {
		return columnDataMap;
	}
}
