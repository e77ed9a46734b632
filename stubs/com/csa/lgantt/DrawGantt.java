// Stand-in for the Gantt chart library (com.csa.lgantt.DrawGantt), written from its callers.
package com.csa.lgantt;

import java.util.Collection;

import com.csa.lgantt.model.LganttProject;
import com.csa.lgantt.model.LganttTreeRoot;
import com.csa.lgantt.model.ShowGanntTime;
import com.csa.lgantt.view.adapters.ProjectViewModel;
import com.csa.lgantt.view.tree.Column;

public class DrawGantt {

	/**
	 * The chart of the tree under root with the given table columns and time scale. The stand-in
	 * draws every mark itself, so it reads nothing from the resource path.
	 */
	public ProjectViewModel createProjectViewModel(LganttProject project, LganttTreeRoot root,
			Collection<Column> columns, String resourcePath, ShowGanntTime time) {
		return new ProjectViewModel(project, root, columns, time);
	}
}
