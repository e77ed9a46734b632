/*
 * Exports a task's predecessor links into an MPXJ project. adapt stores the project and task,
 * returns early when the task has no dependency collection, and otherwise runs export. For each
 * dependency, export resolves the dependant object key through the project tree to a task and
 * finds both tasks in the MPXJ file by unique ID. It builds a Relation for each pair and then
 * attaches every collected relation to the task as a predecessor. A dependency whose tree node,
 * task or MPXJ task cannot be found is skipped.
 */
package com.fenmetia.tm.data.project.adapter.mspdiAdapter;

import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.TaskBase;
import com.fenmetia.tm.data.TaskDependency;
import com.fenmetia.tm.data.TreeNode;
import com.fenmetia.tm.data.schedule.TaskDependencyCollection;
import com.fenmetia.tm.data.schedule.TaskDependencySlice;

import java.util.ArrayList;
import java.util.List;

import net.sf.mpxj.Duration;
import net.sf.mpxj.ProjectFile;
import net.sf.mpxj.Relation;
import net.sf.mpxj.RelationType;
import net.sf.mpxj.Task;
import net.sf.mpxj.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings("unused")
class TaskDependencyAdapter {

	private Logger _cat = LoggerFactory.getLogger(getClass());

	public TaskDependencyAdapter() {
	}

	public Project tmProject = null;
	public TaskBase tmTask = null;
	public TaskDependencyCollection tmTaskDependencyCollection = null;
	public ProjectFile mspdiProj = null;
	/**
	 * Created once per adapter, so relations from every export on the same instance stay in it.
	 */
	public List<Relation> mspdiRelationList = new ArrayList<Relation>();

	public List<Relation> adapt(Project fromTmProject, TaskBase fromTmTask, ProjectFile toMspdiProj) {
		tmProject = fromTmProject;
		tmTask = fromTmTask;
		if (tmTask.getTaskDependencyCollection() == null) {
			return mspdiRelationList;
		}
		tmTaskDependencyCollection = tmTask.getTaskDependencyCollection();
		mspdiProj = toMspdiProj;
		export();
		return mspdiRelationList;
	}

	private void export() {
		// Export dependenciesAsDependant as Predecessor.
		TaskDependencySlice dependencySlice = tmTaskDependencyCollection.getDependenciesAsDependant();
		if (dependencySlice == null || dependencySlice._taskDependenyList == null) {
			return;
		}
		// Without the task itself in the MPXJ file there is nothing to attach links to, so the
		// whole slice is skipped.
		Task mspdiTask = mspdiProj.getTaskByUniqueID(tmTask.getMppTaskUniqueID());
		if (mspdiTask == null) {
			return;
		}
		for (TaskDependency dependency : dependencySlice._taskDependenyList) {
			TreeNode dependantWpNode = tmProject.getTreeRoot().getTreeNode(dependency.getDependantObjKey());
			if (dependantWpNode == null) {
				continue;
			}
			TaskBase dependantTmTask = (TaskBase) dependantWpNode.getValue();
			if (dependantTmTask == null) {
				continue;
			}
			Task parentMspdiTask = mspdiProj.getTaskByUniqueID(dependantTmTask.getMppTaskUniqueID());
			if (parentMspdiTask == null) {
				continue;
			}
            RelationType mspdiRelType = tmRelationType2MspdiRelationType(dependency.getConstraintType());
            // The lag is read as a count of days; a lag of 2 becomes a two-day Duration.
            Duration lag = Duration.getInstance(dependency.getLag(), TimeUnit.DAYS);
            Relation mspdiRel = new Relation(mspdiTask, parentMspdiTask, mspdiRelType, lag);
            mspdiRelationList.add(mspdiRel);
		}

		// All relations are collected before any is attached; addPredecessor is given the other
		// task with the same type and lag.
		for (Relation mspdiRel : mspdiRelationList) {
			mspdiTask.addPredecessor(mspdiRel.getTargetTask(), mspdiRel.getType(), mspdiRel.getLag());
		}
	}

    /**
     * Codes 0 to 3 map to finish-start, start-start, finish-finish and start-finish; any other
     * code yields null, which is passed on as the relation type.
     */
    private RelationType tmRelationType2MspdiRelationType(int tmRelType) {
      switch (tmRelType) {
          case 0:
              return RelationType.FINISH_START;
          case 1:
              return RelationType.START_START;
          case 2:
              return RelationType.FINISH_FINISH;
          case 3:
              return RelationType.START_FINISH;
          default:
              return null;
      }
    }

}
