/*
 * Builds an MPXJ ProjectFile from a two-tier project. adapt checks its arguments, configures the
 * file, exports the calendar, then project properties, team resources, the task tree and finally
 * dependencies. Resources must come before tasks because TaskAdapter looks them up by owner key
 * and skips the assignment when none is found; dependencies run last, after every non-archived
 * task in the tree has been added.
 */
package com.fenmetia.tm.data.project.adapter.mspdiAdapter;

import com.fenmetia.framework.common.ServerException;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.TaskBase;
import com.fenmetia.tm.data.TreeNode;
import com.fenmetia.tm.data.User;

import java.util.List;

import net.sf.mpxj.ProjectConfig;
import net.sf.mpxj.ProjectFile;
import net.sf.mpxj.ProjectProperties;
import net.sf.mpxj.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * MSPDI项目导出器
 */
class ProjAdapter {

	/** Logger object. */
    private Logger _cat = LoggerFactory.getLogger(getClass());
	
	public MspdiAdapter mspdiAdapter = null;
	public Project tmProject            = null;
    public ProjectFile mspdiProj     = null;

	public ProjAdapter() {
		// Do nothing
	}
	
	public ProjectFile adapt(MspdiAdapter adapter, Project proj) throws ServerException {
		
		if (adapter == null) {
			throw new NullPointerException("MspdiAdapter must not be null!");
		}
		if (proj == null) {
			throw new NullPointerException("Project must not be null!");
		}
		// Repeats the check done in MspdiAdapter so direct callers are refused as well.
		if (proj.getProjBase().isThreeTier()) {
            throw new UnsupportedOperationException(
                "ProjAdapter cannot support three-tier project"
                + "(proj_obj_key=" + proj.getProjObjKey() + ")"
            );
        }
		
		this.mspdiAdapter = adapter;
		this.tmProject = proj;
		// Create a new ProjectFile instance
		this.mspdiProj = new ProjectFile();
		// Set configures
		ProjectConfig config = new ProjectConfig(this.mspdiProj);
		config.setAutoOutlineLevel(true);
		config.setAutoCalendarUniqueID(true);
		// TaskAdapter sets each task's unique ID from its MPP unique ID, so automatic numbering
		// stays off to keep those values.
		config.setAutoTaskUniqueID(false);// Use the exactly UniqueIDs
		
		// Export calendars. Note: The project object must
		// have at least one calendar object.
		new CalendarAdapter().adapt(this, this.tmProject, this.mspdiProj);

		// Moving exportProjTeam after the task hierarchy would leave every task without a resource
		// assignment.
		this.exportProjSelf();
		this.exportProjTeam();
		this.exportProjTaskHierarchy();
		this.exportProjTaskRelation();
        return this.mspdiProj;
    }

	private void exportProjSelf() {
		// Basic properties
		ProjectProperties header = this.mspdiProj.getProjectProperties();
		header.setName(this.tmProject.getProjBase().getProjName());
		header.setProjectTitle(this.tmProject.getProjBase().getProjName());
		// Scheduling honors constraint dates.
		header.setHonorConstraints(true);
		// The status date is written only when set, as the end of that day.
		if (this.tmProject.getProjBase().getStatusDay().isEmpty() == false) {
		    header.setStatusDate(Util.ctuDate2EndOfDate(this.tmProject.getProjBase().getStatusDay()));
		}
		// The slack limit is exported only when critical tasks are marked by maximum float, using
		// the project's float criterion.
		if (this.tmProject.getProjBase().isCPMarkedByMaxFloat()) {
            header.setCriticalSlackLimit(this.tmProject.getProjBase().getCpFloatCriteria());
        }
	}
	
	private void exportProjTaskHierarchy() {
        // Node 0 under the tree root is the top node; only its direct children are adapted here,
        // each TaskAdapter recursing into its own subtree, so skipping an archived child also
        // drops all its descendants.
        TreeNode topTmWpNode = this.tmProject.getTreeRoot().getTreeNode(0);
        for (TreeNode childTmWpNode : (List<TreeNode>) topTmWpNode.getChildren()) {
            TaskBase childTmTask = (TaskBase) childTmWpNode.getValue();
            if (childTmTask.isArchived()) {
                // Archived tasks are not exported
                continue;
            }
            new TaskAdapter().adapt(
                this,
                childTmWpNode, // work package
                null // the owner task of current mspdi task. Top task has no parent.
            );
        }
    }
	
	private void exportProjTaskRelation() {
	    for (TaskBase tmTask : this.tmProject.getTasks()) {
            if (tmTask.isArchived()) {
                // Archived tasks are not exported
                continue;
            }
            new TaskDependencyAdapter().adapt(
                this.tmProject,
                tmTask, // current task
                this.mspdiProj
            );
        }
	}

	private void exportProjTeam() {
		// Only active members who can work become resources; the user key becomes the resource
		// unique ID that TaskAdapter matches against task owner keys.
		for (User u : tmProject.getProjTeam().getCanWorkActiveMembers()){
			Resource resource = mspdiProj.addResource();
			resource.setUniqueID(u.getUserKey());
			resource.setName(u.getUserID());
		}
	}

}
