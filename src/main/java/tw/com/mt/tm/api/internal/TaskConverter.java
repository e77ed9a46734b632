/*
 * Builds API Task beans from TaskBase records and rejects any record outside the default UDA set.
 * Each public entry point creates a converter. doConvert stores the current record in the tb
 * field, and the section helpers read that field rather than take it as a parameter. The helpers
 * fill basic data, attribute values, process state and schedule in turn; they use disjoint
 * setters, so the only order that matters is that tb is set first.
 */
package tw.com.mt.tm.api.internal;

import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.tm.data.TaskBase;
import com.google.common.base.Preconditions;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import tw.com.mt.tm.api.bean.Task;

public class TaskConverter {
    /**
     * Record being converted; overwritten on each doConvert call, so one converter handles one
     * record at a time.
     */
    private TaskBase tb;

    public static Task convert(TaskBase taskBase) {
        return new TaskConverter().doConvert(taskBase);
    }

    /**
     * Reuses a single converter for the whole batch; a record that fails the UDA set check throws,
     * and no list is returned.
     */
    public static List<Task> convert(final Iterable<TaskBase> taskBases) {
        TaskConverter converter = new TaskConverter();
        List<Task> tasks = new ArrayList<Task>();
        for (TaskBase tb : taskBases) {
            tasks.add(converter.doConvert(tb));
        }

        return tasks;
    }

    private TaskConverter() {
    }

    private Task doConvert(TaskBase tb) {
        // Guava's checkArgument throws IllegalArgumentException with this message when the record
        // is not in the default UDA set.
        Preconditions.checkArgument(tb.isInDefaultUdaSet(), "Only Uda Set 0 TaskBase can be convert to Task");

        this.tb = tb;

        Task task = new Task();
        convertBasicInformation(task);
        convertUdaAndPda(task);
        convertProcess(task);
        convertSchedule(task);
        return task;
    }

    private void convertBasicInformation(Task task) {
        task.setCompanyKey(tb.getCompanyKey());
        task.setProjectKey(tb.getProjObjKey());
        task.setKey(tb.getTaskObjKey());
        task.setName(tb.getName());
        task.setId(tb.getTaskId());
        task.setParentKey(tb.getParentObjKey());
        task.setSeqNo(tb.getSeqNo());
        task.setCreatedAt(tb.getCreatedAt());
        task.setLastModifiedAt(tb.getLastModifiedAt());
        task.setMemo(tb.getTaskDesc());
        task.setIsArchivedFlag(tb.getIsArchivedFlag());
        task.setHasDocFlag(tb.getHasDocFlag());
        task.setOwnerKey(tb.getTaskOwnerKey());
        task.setOwnerId(tb.getTaskOwnerID());
        task.setOwnerName(tb.getTaskOwnerName());
        task.setCreatorKey(tb.getCreatedBy());
        task.setCreatorId(tb.getCreatedByID());
        task.setCreatorName(tb.getCreatedByName());
        task.setWBSCode(tb.getWBSCode());
        task.setWBSLocation(tb.getWBSLocation());
    }

    private void convertUdaAndPda(Task task) {
        task.setUdaSet(tb.getUdaSet());
        task.setPdaSet(tb.getSdaSet());
        putPdaValues(task);
        putUdaValues(task);
    }

    private void convertProcess(Task task) {
        task.setProcessName(tb.getProcessName());
        task.setStateName(tb.getStateName());
        task.setProcessDeadline(tb.getDeadline());
        task.setProcessAssignees(tb.getNextInCharge());
    }

    private void convertSchedule(Task task) {
        task.setBaselineStart(toDate(tb.getBaselineStartDay()));
        task.setBaselineFinish(toDate(tb.getBaselineFinishDay()));
        task.setPlanStart(toDate(tb.getPlannedStartDay()));
        task.setPlanFinish(toDate(tb.getPlannedFinishDay()));
        task.setActualStart(toDate(tb.getActualStartDay()));
        task.setActualFinish(toDate(tb.getActualFinishDay()));
        task.setPercentageComplete(tb.getSchedulePercentage());
        task.setActualPercentageComplete(tb.getPerformancePercentage());
        task.setSpi(getSpi());
    }

    private void putPdaValues(Task task) {
        // Copies refNo 0 through 19 inclusive, twenty formatted values.
        for (int refNo = 0; refNo <= 19; refNo++) {
            task.setPda(refNo, tb.getFormattedSdaValue(refNo));
        }
    }

    private void putUdaValues(Task task) {
        for (int refNo = 0; refNo <= 19; refNo++) {
            task.setUda(refNo, tb.getFormattedUdaValue(refNo));
        }

        // A second block, refNo 60 through 79, so forty UDA values are set in all; the numbers in
        // between are not touched.
        for (int refNo = 60; refNo <= 79; refNo++) {
            task.setUda(refNo, tb.getFormattedUdaValue(refNo));
        }
    }

    private Float getSpi() {
        try {
            // A value that does not parse as a float, such as "n/a", makes the SPI null instead of
            // failing the conversion; "0.95" gives 0.95f.
            return Float.valueOf(tb.getBiaValue(1047));
        } catch (NumberFormatException ignore) {
            return null;
        }
    }

    private Date toDate(CtuDate ctuDate) {
        // An empty CtuDate maps to null; any other is converted with toDate.
        return ctuDate.isEmpty() ? null : ctuDate.toDate();
    }
}
