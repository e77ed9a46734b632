// Stand-in for the Gantt chart library (com.csa.lgantt.model.LganttTopic), written from its callers.
package com.csa.lgantt.model;

/** A topic (a summary bar over its children). */
public class LganttTopic extends MTGanttTask {
	public LganttTopic(LganttProject project, String name, int objKey, String seqNo) {
		super(TOPIC, project, name, objKey, seqNo);
	}
}
