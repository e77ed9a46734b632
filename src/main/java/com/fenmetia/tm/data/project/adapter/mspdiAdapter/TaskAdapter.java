/*
 * Converts one work-package tree node and its subtree into nested MPXJ tasks. adapt checks that
 * the node holds a non-archived TaskBase, creates the task at the top of the file or under the
 * given parent, fills its fields, then builds a fresh TaskAdapter for each non-archived child with
 * the new task as parent. Field export splits milestones from normal tasks; milestones further
 * branch on duration, completion and predecessors to choose which dates are written and whether
 * finish-type dates land at start or end of day. A date is written only when its YYYYMMDD value is
 * non-zero.
 */
package com.fenmetia.tm.data.project.adapter.mspdiAdapter;

import com.fenmetia.tm.data.TaskBase;
import com.fenmetia.tm.data.TreeNode;
import com.fenmetia.tm.data.schedule.TaskDependencyCollection;
import com.fenmetia.tm.data.schedule.TaskDependencySlice;

import java.util.List;

import net.sf.mpxj.Duration;
import net.sf.mpxj.Resource;
import net.sf.mpxj.ResourceAssignment;
import net.sf.mpxj.Task;
import net.sf.mpxj.TaskType;
import net.sf.mpxj.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * MSPDI任务导出器
 */
class TaskAdapter {
    
    private static final Logger logger = LoggerFactory.getLogger(TaskAdapter.class);

	/**
	 * Supplies the target file for top-level tasks and resource lookups, and the source project
	 * for the deadline.
	 */
	private ProjAdapter projAdapter    = null; // Get from owner
	
	public TreeNode tmWpNode             = null; // Get from Owner
    public TaskBase tmTask          = null; // Get from ownter
	
	public Task mspdiTask                    = null; // Output

	public TaskAdapter() {
		// Do nothing
	}
	
    public Task adapt(ProjAdapter projAdapter,
                      TreeNode tmWpNode,
                      Task parentMspdiTask) {
		this.projAdapter   = projAdapter;
		this.tmWpNode      = tmWpNode;
		// The node must hold a TaskBase; any other value type is rejected with a
		// ClassCastException naming its class.
		if (this.tmWpNode.getValue() instanceof TaskBase) {
			this.tmTask       = (TaskBase) this.tmWpNode.getValue();
		} else {
			throw new ClassCastException(
		    	"The work package object must be TaskBase"
		    	+ " but here is " + tmWpNode.getValue().getClass().getName()
			);
		}
		// Both callers shown skip archived nodes before calling, so this trips only when adapt is
		// called directly with one.
		if (this.tmTask.isArchived()) {
	        throw new UnsupportedOperationException(
	            "The TaskBase object must not be archived!"
	        );
	    }
		// A null parent makes a top-level task in the file; otherwise the new task nests under the
		// parent.
		this.mspdiTask     = (parentMspdiTask == null)? 
		    this.projAdapter.mspdiProj.addTask() 
		    : parentMspdiTask.addTask(); // Create a new Task and add to this ProjectFile as child of passed parent task

		// Fields are filled before children are created, so each subtree is built depth-first
		// under an already complete parent.
		this.exportTaskSelf();
		this.exportSubTasks();

		return this.mspdiTask;
    }

	private void exportTaskSelf() {
	    // Only top-level tasks, outline level 1, get the project end date as deadline, at end of
	    // day, and only when that date's YYYYMMDD is positive.
	    if (this.mspdiTask.getOutlineLevel().intValue() == 1
            && this.projAdapter.tmProject.getProjBase().getEndCtuDate().getYYYYMMDD() > 0) {
	        // To export endDate that is on the root project.
	        this.mspdiTask.setDeadline(Util.ctuDate2EndOfDate(
                this.projAdapter.tmProject.getProjBase().getEndCtuDate()
            ));
	    }
		// Configure the task's type to 'FIXED_UNITS'.
		this.mspdiTask.setType(TaskType.FIXED_UNITS);
		// ProjAdapter turns off automatic task unique IDs, so this value is the one kept.
		this.mspdiTask.setUniqueID(this.tmTask.getMppTaskUniqueID());
		this.mspdiTask.setName(this.tmTask.getName()); // Task name
		// An owner key of 0 or less means the task has no owner, so no assignment is made. For an
		// owned task whose resource exists in the file, both work and remaining work are set to
		// the original duration in days.
		if(this.tmTask.getTaskOwnerKey()>0){// Task owner
		    // Resource unique IDs are user keys of active working team members, so an owner
		    // outside that set finds no resource and gets no assignment.
		    Resource resource = this.projAdapter.mspdiProj.getResourceByUniqueID(this.tmTask.getTaskOwnerKey());
		    if (resource != null) {
	        ResourceAssignment assignment = this.mspdiTask.addResourceAssignment(resource);
	        assignment.setWork(Duration.getInstance(this.tmTask.getOriginalDuration(), TimeUnit.DAYS));
	        assignment.setRemainingWork(Duration.getInstance(this.tmTask.getOriginalDuration(), TimeUnit.DAYS));
		    }
		}
		// With no default calendar the task's calendar is left unset.
		if (this.projAdapter.mspdiProj.getDefaultCalendar() != null) {
		    this.mspdiTask.setCalendar(
		        this.projAdapter.mspdiProj.getDefaultCalendar()
	        );
		}

		// Percent of completed
		if (this.tmTask.getPercentCompletion() > 100F) {
		    // Completion above 100 is capped at 100.
		    this.mspdiTask.setPhysicalPercentComplete(100);
		} else {
		    // The cast truncates, so 99.9 becomes 99.
		    this.mspdiTask.setPhysicalPercentComplete((int) this.tmTask.getPercentCompletion());
		}
		// Milestone
		this.mspdiTask.setMilestone(this.tmTask.isMilestone());
		
		// Milestones go through extra cases for which dates to write; other tasks always use the
		// normal mapping.
		if (this.tmTask.isMilestone() == true) {
		    this.exportTaskSelf_milestone();
		} else {
		    this.exportTaskSelf_normal();
		}

		new TaskConstraintAdapter().adapt(this.tmTask, this.mspdiTask);
	}
	
	private void exportTaskSelf_milestone() {
        // A milestone with positive duration gets all eight dates like a normal task, starts at
        // start of day and finishes at end of day.
        if (this.tmTask.getACD() > 0) { // Has duration > 0 for an milestone
            if (tmTask.getStart().getYYYYMMDD() != 0) {
                mspdiTask.setStart(Util.ctuDate2StartOfDate(tmTask.getStart()));
            }
            if (tmTask.getFinish().getYYYYMMDD() != 0) {
                mspdiTask.setFinish(Util.ctuDate2EndOfDate(tmTask.getFinish()));
            }
            if (tmTask.getAS().getYYYYMMDD() != 0) {
                mspdiTask.setActualStart(Util.ctuDate2StartOfDate(tmTask.getAS()));
            }
            if (tmTask.getAF().getYYYYMMDD() != 0) {
                mspdiTask.setActualFinish(Util.ctuDate2EndOfDate(tmTask.getAF()));
            }
            if (tmTask.getES().getYYYYMMDD() != 0) {
                mspdiTask.setEarlyStart(Util.ctuDate2StartOfDate(tmTask.getES()));
            }
            if (tmTask.getEF().getYYYYMMDD() != 0) {
                mspdiTask.setEarlyFinish(Util.ctuDate2EndOfDate(tmTask.getEF()));
            }
            if (tmTask.getLS().getYYYYMMDD() != 0) {
                mspdiTask.setLateStart(Util.ctuDate2StartOfDate(tmTask.getLS()));
            }
            if (tmTask.getLF().getYYYYMMDD() != 0) {
                mspdiTask.setLateFinish(Util.ctuDate2EndOfDate(tmTask.getLF()));
            }
        } else { // Has no duration for an milestone
	        // A completed zero-duration milestone, one with an actual finish, uses the same
	        // start-of-day and end-of-day mapping.
	        if (tmTask.getAF().getYYYYMMDD() != 0) {// On this milestone has been completed
	            if (tmTask.getStart().getYYYYMMDD() != 0) {
	                mspdiTask.setStart(Util.ctuDate2StartOfDate(tmTask.getStart()));
	            }
	            if (tmTask.getFinish().getYYYYMMDD() != 0) {
	                mspdiTask.setFinish(Util.ctuDate2EndOfDate(tmTask.getFinish()));
	            }
	            if (tmTask.getAS().getYYYYMMDD() != 0) {
	                mspdiTask.setActualStart(Util.ctuDate2StartOfDate(tmTask.getAS()));
	            }
	            if (tmTask.getAF().getYYYYMMDD() != 0) {
	                mspdiTask.setActualFinish(Util.ctuDate2EndOfDate(tmTask.getAF()));
	            }
	            if (tmTask.getES().getYYYYMMDD() != 0) {
	                mspdiTask.setEarlyStart(Util.ctuDate2StartOfDate(tmTask.getES()));
	            }
	            if (tmTask.getEF().getYYYYMMDD() != 0) {
	                mspdiTask.setEarlyFinish(Util.ctuDate2EndOfDate(tmTask.getEF()));
	            }
	            if (tmTask.getLS().getYYYYMMDD() != 0) {
	                mspdiTask.setLateStart(Util.ctuDate2StartOfDate(tmTask.getLS()));
	            }
	            if (tmTask.getLF().getYYYYMMDD() != 0) {
	                mspdiTask.setLateFinish(Util.ctuDate2EndOfDate(tmTask.getLF()));
	            }
	        } else { // On this milestone has not been completed
	            // Check if it has any predecessor
	            boolean hasPredecessors = false;
	            // An incomplete zero-duration milestone writes dates only when it has no
	            // predecessor links; with predecessors no dates are set here, and actual dates are
	            // never set in this branch.
	            TaskDependencyCollection tdc = this.tmTask.getTaskDependencyCollection();
	            if (tdc != null) {
	                // Get the links where this task is the dependant
	                TaskDependencySlice ds = tdc.getDependenciesAsDependant();
	                // A missing collection, slice or list counts as no predecessors.
	                if (ds != null && ds._taskDependenyList != null) {
	                    hasPredecessors = !ds._taskDependenyList.isEmpty();
	                }
	            }
	            if (hasPredecessors == false) {
	                if (tmTask.getStart().getYYYYMMDD() != 0) {
	                    mspdiTask.setStart(Util.ctuDate2StartOfDate(tmTask.getStart()));
	                }
	                if (tmTask.getFinish().getYYYYMMDD() != 0) {
	                    // Finish-type dates here use start of day too, so a start and finish on
	                    // the same day give one instant for the zero-length milestone.
	                    mspdiTask.setFinish(Util.ctuDate2StartOfDate(tmTask.getFinish()));
	                }
	                if (tmTask.getES().getYYYYMMDD() != 0) {
	                    mspdiTask.setEarlyStart(Util.ctuDate2StartOfDate(tmTask.getES()));
	                }
	                if (tmTask.getEF().getYYYYMMDD() != 0) {
	                    mspdiTask.setEarlyFinish(Util.ctuDate2StartOfDate(tmTask.getEF()));
	                }
	                if (tmTask.getLS().getYYYYMMDD() != 0) {
	                    mspdiTask.setLateStart(Util.ctuDate2StartOfDate(tmTask.getLS()));
	                }
	                if (tmTask.getLF().getYYYYMMDD() != 0) {
	                    mspdiTask.setLateFinish(Util.ctuDate2StartOfDate(tmTask.getLF()));
	                }
	            }
	        }
	    }
	    // Every milestone gets its duration from ACD in days, whichever branch ran above.
	    mspdiTask.setDuration(Duration.getInstance(tmTask.getACD(), net.sf.mpxj.TimeUnit.DAYS));
	    this.exportTaskSelf_milestone_baseline();
	}

	private void exportTaskSelf_milestone_baseline() {
	    // Baseline times follow similar cases: a positive baseline duration gives start of day and
	    // end of day; otherwise an actual finish puts both at end of day, and without one both go
	    // to start of day.
	    if (this.tmTask.getBaselineDuration() > 0) {
	        // Export normally
	        if (tmTask.getBS().getYYYYMMDD() != 0) {
                mspdiTask.setBaselineStart(Util.ctuDate2StartOfDate(tmTask.getBS()));
            }
            if (tmTask.getBF().getYYYYMMDD() != 0) {
                mspdiTask.setBaselineFinish(Util.ctuDate2EndOfDate(tmTask.getBF()));
            }
	    } else {
	        if (tmTask.getAF().getYYYYMMDD() != 0) {
                if (tmTask.getBS().getYYYYMMDD() != 0) {
                    mspdiTask.setBaselineStart(Util.ctuDate2EndOfDate(tmTask.getBS()));
                }
                if (tmTask.getBF().getYYYYMMDD() != 0) {
                    mspdiTask.setBaselineFinish(Util.ctuDate2EndOfDate(tmTask.getBF()));
                }
	        } else {
	            if (tmTask.getBS().getYYYYMMDD() != 0) {
                    mspdiTask.setBaselineStart(Util.ctuDate2StartOfDate(tmTask.getBS()));
                }
                if (tmTask.getBF().getYYYYMMDD() != 0) {
                    mspdiTask.setBaselineFinish(Util.ctuDate2StartOfDate(tmTask.getBF()));
                }
	        }
	    }
	    // The baseline duration is written in every case, even when no baseline dates were set.
	    mspdiTask.setBaselineDuration(Duration.getInstance(tmTask.getBaselineDuration(), net.sf.mpxj.TimeUnit.DAYS));
	}
	
	/**
	 * Normal tasks map start-type dates to start of day and finish-type dates to end of day; the
	 * four durations are always written in days, even when dates are zero and skipped.
	 */
	private void exportTaskSelf_normal() {
	    // Export normally
        if (tmTask.getStart().getYYYYMMDD() != 0) {
            mspdiTask.setStart(Util.ctuDate2StartOfDate(tmTask.getStart()));
        }
        if (tmTask.getFinish().getYYYYMMDD() != 0) {
            mspdiTask.setFinish(Util.ctuDate2EndOfDate(tmTask.getFinish()));
        }
        mspdiTask.setDuration(Duration.getInstance(tmTask.getACD(), TimeUnit.DAYS));
        if (tmTask.getAS().getYYYYMMDD() != 0) {
            mspdiTask.setActualStart(Util.ctuDate2StartOfDate(tmTask.getAS()));
        }
        if (tmTask.getAF().getYYYYMMDD() != 0) {
            mspdiTask.setActualFinish(Util.ctuDate2EndOfDate(tmTask.getAF()));
        }
        if (tmTask.getES().getYYYYMMDD() != 0) {
            mspdiTask.setEarlyStart(Util.ctuDate2StartOfDate(tmTask.getES()));
        }
        if (tmTask.getEF().getYYYYMMDD() != 0) {
            mspdiTask.setEarlyFinish(Util.ctuDate2EndOfDate(tmTask.getEF()));
        }
        if (tmTask.getLS().getYYYYMMDD() != 0) {
            mspdiTask.setLateStart(Util.ctuDate2StartOfDate(tmTask.getLS()));
        }
        if (tmTask.getLF().getYYYYMMDD() != 0) {
            mspdiTask.setLateFinish(Util.ctuDate2EndOfDate(tmTask.getLF()));
        }
        mspdiTask.setActualDuration(Duration.getInstance(tmTask.getAD(), TimeUnit.DAYS));
        mspdiTask.setRemainingDuration(Duration.getInstance(tmTask.getRD(), TimeUnit.DAYS));
        if (tmTask.getBS().getYYYYMMDD() != 0) {
            mspdiTask.setBaselineStart(Util.ctuDate2StartOfDate(tmTask.getBS()));
        }
        if (tmTask.getBF().getYYYYMMDD() != 0) {
            mspdiTask.setBaselineFinish(Util.ctuDate2EndOfDate(tmTask.getBF()));
        }
        mspdiTask.setBaselineDuration(Duration.getInstance(tmTask.getBaselineDuration(), TimeUnit.DAYS));
	}
	
	private void exportSubTasks() {
        // Each non-archived child gets its own TaskAdapter with this task as parent, so recursion
        // depth equals the tree's depth and an archived child drops its whole subtree.
        for (TreeNode childTmWpNode : (List<TreeNode>) this.tmWpNode.getChildren()) {
            // The cast here runs before adapt's type check, so a non-TaskBase child fails with
            // ClassCastException at this line.
            TaskBase childTmTask = (TaskBase) childTmWpNode.getValue();
            if (childTmTask.isArchived()) {
                // Archived tasks are not exported
                continue;
            }
            new TaskAdapter().adapt(
                this.projAdapter, // Parent task owner
                childTmWpNode, // work package
                this.mspdiTask // the owner task of current mspdi task.
            );
        }
    }
}
