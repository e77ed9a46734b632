/*
 * Turns a task's own scheduling constraint into an MPXJ constraint on the matching exported task.
 * adapt stores its inputs in the public fields, and export reads them to pick a constraint type
 * and, when a day is set, a constraint date. export writes both to the MPXJ task and caches the
 * type that adapt returns. A task without a constraint becomes AS_SOON_AS_POSSIBLE with no date.
 */
package com.fenmetia.tm.data.project.adapter.mspdiAdapter;

import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.tm.data.TaskBase;
import com.fenmetia.tm.data.TaskConstraint;

import java.util.Date;

import net.sf.mpxj.ConstraintType;
import net.sf.mpxj.Task;

@SuppressWarnings("unused")
class TaskConstraintAdapter {
  public TaskConstraintAdapter() {
  }

  public TaskBase tmTask = null;
  public TaskConstraint tmTaskConstraint = null;
  public Task mspdiTask = null;
  public ConstraintType mspdiConstraintType = null;

  /**
   * fromTmTask must be non-null, since its constraint is read at once; the fields keep the values
   * from the last call.
   */
  public ConstraintType adapt(TaskBase fromTmTask, Task toMspdiTask) {
    tmTask = fromTmTask;
    tmTaskConstraint = tmTask.getTaskConstraint();
    mspdiTask = toMspdiTask;
    export();
    return mspdiConstraintType;
  }

  private void export() {
    ConstraintType mspdiType = null;
    if (tmTaskConstraint == null) {
      mspdiType = ConstraintType.AS_SOON_AS_POSSIBLE;
    } else {
      mspdiType = tmConstraintType2MspdiConstraintType(tmTask.getTaskConstraint().getConstraintType());
      // A zero day means no date, so only the type is written and the MPXJ task's date is left as
      // it was.
      if (tmTask.getTaskConstraint().getConstraintDay().getYYYYMMDD() != 0) {
        mspdiTask.setConstraintDate(
          ctuDate2DateBytmConstraintType(tmTask.getTaskConstraint().getConstraintDay(), tmTask.getTaskConstraint().getConstraintType())
        );
      }
    }
    mspdiTask.setConstraintType(mspdiType);
    mspdiConstraintType = mspdiType;
  }

  /**
   * Codes outside 1 to 4, including 0, fall back to AS_SOON_AS_POSSIBLE.
   */
  private ConstraintType tmConstraintType2MspdiConstraintType(int tmConstraintType) {
    switch (tmConstraintType) {
      case 1:
        return ConstraintType.START_NO_EARLIER_THAN;
      case 2:
        return ConstraintType.START_NO_LATER_THAN;
      case 3:
        return ConstraintType.FINISH_NO_EARLIER_THAN;
      case 4:
        return ConstraintType.FINISH_NO_LATER_THAN;
      default:
        return ConstraintType.AS_SOON_AS_POSSIBLE;
    }
  }

  /**
   * Start codes 1 and 2 take the start time of the default working morning; 3, 4 and any other
   * code take the end time of the default working afternoon.
   */
  private Date ctuDate2DateBytmConstraintType(CtuDate ctuDate, int tmConstraintType) {
    switch (tmConstraintType) {
      case 1:
        return Util.ctuDate2StartOfDate(ctuDate);
      case 2:
        return Util.ctuDate2StartOfDate(ctuDate);
      case 3:
        return Util.ctuDate2EndOfDate(ctuDate);
      case 4:
        return Util.ctuDate2EndOfDate(ctuDate);
      default:
        return Util.ctuDate2EndOfDate(ctuDate);
    }
  }
}
