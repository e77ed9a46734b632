// Stand-in for the Gantt chart library (com.csa.lgantt.view.tree): the task table of the chart, as its callers use it.
package com.csa.lgantt.view.tree;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

/** The columns of the task table, in order. */
public class TaskTree {
	private final Vector<String> defaultColumns = new Vector<String>();
	private final Map<String, Column> allColumns = new LinkedHashMap<String, Column>();

	public TaskTree(Collection<Column> columns) {
		for (Column c : columns) {
			defaultColumns.add(c.getId());
			allColumns.put(c.getId(), c);
		}
	}

	/** The ids of the shown columns, in order. */
	public Vector<String> getDefaultColumns() { return defaultColumns; }

	public Map<String, Column> getAllColumns() { return allColumns; }
}
