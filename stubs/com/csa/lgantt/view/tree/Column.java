// Stand-in for the Gantt chart library (com.csa.lgantt.view.tree.Column), written from its callers.
package com.csa.lgantt.view.tree;

import java.text.SimpleDateFormat;
import java.util.Date;

import com.csa.lgantt.model.Task;

/** A column of the task table: its id (the key of the rows' column data), title and alignment (-1 left, 0 centre, 1 right). */
public class Column {
	private final String id;
	private final String name;
	private final int align;

	public Column(String id, String name, int align) {
		this.id = id;
		this.name = name;
		this.align = align;
	}

	public String getId() { return id; }
	public String getName() { return name; }
	public int getAlign() { return align; }

	/** The row's value as text: dates as yyyy/MM/dd, nothing for no value. */
	public String getValue(Task task) {
		Object v = task.getColumnDataMap().get(id);
		if (v == null) {
			return "";
		}
		return v instanceof Date ? new SimpleDateFormat("yyyy/MM/dd").format((Date) v) : v.toString();
	}
}
