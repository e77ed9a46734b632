package com.fenmetia.tm.server;

import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.app.AppConstants;
import com.fenmetia.tm.data.BiaDef;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.LogUtil;
import com.fenmetia.tm.data.ProcessInstance;
import com.fenmetia.tm.data.ProjBia;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.ProjectBase;
import com.fenmetia.tm.data.ScheduleDraft;
import com.fenmetia.tm.data.TaskBase;
import com.fenmetia.tm.data.TreeNode;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.UserProjRole;
import com.fenmetia.tm.data.schedule.TaskScheduleManager;
import java.util.List;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Gantt-side checks and validation of a task's actual start (AS), actual finish (AF), estimated
 * finish day (EFD) and period percent completion, using form fields named by
 * AppConstants.getDefaultTaskBiaFormSettingName[biaRefNo - 1000].
 */
@Service
public class GanttIFImpl implements GanttIF {

    @Autowired
    private ProjectIF projectIF;
    @Autowired
    private TaskFlowIF taskFlowIF;
    @Autowired
    private TaskIF taskIF;

    @Override
    public boolean canUpdateTaskScheduleAndPercentCompletion(User user, Company company, Project proj, TaskBase taskBase) throws ServerException {
        // Returns false unless time management, Gantt and work permission are all enabled for this
        // user and the task belongs to this project.
        UserProjRole role = projectIF.computeUserProjRole(proj, user);
        if (!company.isTimeMgtSupported() || !proj.getProjBase().isGanttEnabled() || !role.canWork() || proj.getProjObjKey() != taskBase.getProjObjKey()) {
            return false;
        }
        {
            // A current schedule draft whose process instance has category key 5 counts as
            // progress auditing, and while it does, nothing may be edited.
            boolean isProgressAuditing = false;
            ScheduleDraft sd = taskIF.getCurrentScheduleDraft(company.getCompanyKey(), proj.getProjObjKey());
            // A process instance key of 0 or less means the draft has no process attached, so
            // nothing is loaded.
            if (sd != null && sd.getProcessInstanceKey() > 0) {
                ProcessInstance pi = taskFlowIF.loadProcessInstance(company.getCompanyKey(), sd.getProcessInstanceKey());
                if (pi != null) {
                    isProgressAuditing = pi.getCategoryKey() == 5;
                }
            }
            if (isProgressAuditing) {
                return false;
            }
        }
        // Three-tier projects skip the subtask check below.
        if (proj.getProjBase().isThreeTier()) {
            return true;
        }
        TreeNode tNode = proj.getTreeRoot().getTreeNode(taskBase.getTaskObjKey());
        // A task missing from the project tree cannot be edited.
        if (tNode == null) {
            return false;
        }
        // Only tasks whose children are all archived may be edited; a task with no children passes
        // because the flag starts true.
        boolean isAllSubTaskArchived = true;
        for (TaskBase subTaskBase : (List<TaskBase>) tNode.getChildrenValues()) {
            isAllSubTaskArchived &= subTaskBase.isArchived();
        }
        return isAllSubTaskArchived;
    }

    /**
     * Validates and logs AS, AF, EFD and percent completion from the form, and returns the period
     * percent completion, or 0 when the task cannot be updated.
     */
    @Override
    public float validateTaskScheduleAndPercentCompletionThenReturnPercentCompletionInPeriod(User user, Company company, Project proj, FormSetting fs,
            ValidationException pass_ve, StringBuilder log, TaskBase orgTaskBase) throws ValidationException, ServerException {
        final CtuResourceBundle rb = user.getResourceBundle();
        float periodPercentCompletionInPeriod = 0.0f;
        if (!canUpdateTaskScheduleAndPercentCompletion(user, company, proj, orgTaskBase)) {
            return periodPercentCompletionInPeriod;
        }
        //------------------------------------------------------------------------------
        final boolean isLocalValidating = (pass_ve == null);
        // With no caller-supplied collector, messages are gathered locally and thrown at the end;
        // a caller-supplied one only collects them and is never thrown here.
        if (isLocalValidating) {
            pass_ve = new ValidationException();
        }
        //------------------------------------------------------------------------------
        final String fsAS = AppConstants.getDefaultTaskBiaFormSettingName[25];
        final String fsAF = AppConstants.getDefaultTaskBiaFormSettingName[26];
        final String fsEFD = AppConstants.getDefaultTaskBiaFormSettingName[50];
        final CtuDate today = new CtuDate();
        today.setToToday();
        final String todayName = rb.getString("wm.label.today");
        // A committed status day of 0 means none has been saved yet, and every date stays
        // editable.
        final CtuDate pssd = proj.getProjBase().getCommittedStatusDay();
        final String pssdName = rb.getString("wm.label.previous_saved_status_date") + "(=" + pssd.toString() + ")";
        final CtuDate sd = proj.getProjBase().getStatusDay();
        final String sdName = rb.getString("wm.label.status_date") + "(=" + sd.toString() + ")";
        final ProjBia projBia = proj.getProjBia();
        projBia.setResourceBundle(rb);
        //------------------------------------------------------------------------------
        //as
        int biaRefNo = 1025;
        BiaDef biaDef = projBia.getBiaDef(biaRefNo);
        CtuDate as = orgTaskBase.getAS();
        // AS is locked for milestones, and for any start already on or before the last saved
        // status date.
        boolean canInput = biaDef.allowEdit(user)
                && !orgTaskBase.isMilestone()
                && (pssd.getYYYYMMDD() == 0 || as.getYYYYMMDD() == 0 || as.getYYYYMMDD() > pssd.getYYYYMMDD());
        if (canInput) {
            validateTaskScheduleAndPercentCompletion_makeModLog(fs, rb, log, projBia, orgTaskBase, biaRefNo);
            as = validateTaskScheduleAndPercentCompletion_validateAndGetInputedDateButReturnOrgIfNotInputed(fs, rb, pass_ve, projBia, orgTaskBase, biaRefNo);
            // Date-order checks run only when the field came in the form; otherwise the stored
            // value is left as it is.
            if (fs.containsKey(fsAS)) {
                validateTaskScheduleAndPercentCompletion_validateMustNotBeAfter(fs, rb, pass_ve, projBia, biaRefNo, as, today, todayName);
                validateTaskScheduleAndPercentCompletion_validateMustBeAfter(fs, rb, pass_ve, projBia, biaRefNo, as, pssd, pssdName, "");
            }
        } else {
            // A locked field is dropped from the form so its submitted value is not used later.
            fs.remove(fsAS);
        }
        //------------------------------------------------------------------------------
        //af
        biaRefNo = 1026;
        biaDef = projBia.getBiaDef(biaRefNo);
        CtuDate af = orgTaskBase.getAF();
        // AF has no milestone restriction, because a milestone's start is taken from its finish
        // below.
        canInput = biaDef.allowEdit(user)
                && (pssd.getYYYYMMDD() == 0 || af.getYYYYMMDD() == 0 || af.getYYYYMMDD() > pssd.getYYYYMMDD());
        if (canInput) {
            validateTaskScheduleAndPercentCompletion_makeModLog(fs, rb, log, projBia, orgTaskBase, biaRefNo);
            af = validateTaskScheduleAndPercentCompletion_validateAndGetInputedDateButReturnOrgIfNotInputed(fs, rb, pass_ve, projBia, orgTaskBase, biaRefNo);
            if (fs.containsKey(fsAF)) {
                validateTaskScheduleAndPercentCompletion_validateMustNotBeAfter(fs, rb, pass_ve, projBia, biaRefNo, af, today, todayName);
                validateTaskScheduleAndPercentCompletion_validateMustBeAfter(fs, rb, pass_ve, projBia, biaRefNo, af, pssd, pssdName, "");
                // A milestone's AS always equals its AF; the derived AS is written back to the
                // form and logged as an AS change.
                if (orgTaskBase.isMilestone()) {
                    as = af;
                    fs.put(fsAS, as.toString());
                    validateTaskScheduleAndPercentCompletion_makeModLog(fs, rb, log, projBia, orgTaskBase, 1025);
                }
            }
        } else {
            fs.remove(fsAF);
        }
        //------------------------------------------------------------------------------
        validateTaskScheduleAndPercentCompletion_validateStartAndFinishDate(fs, rb, pass_ve, projBia,
                1025, as,
                1026, af);
        //------------------------------------------------------------------------------
        //efd
        biaRefNo = 1050;
        biaDef = projBia.getBiaDef(biaRefNo);
        CtuDate efd = orgTaskBase.getEstimatedFinishDay();
        // EFD can be edited only while no status date has been saved or the task has no AF.
        canInput = biaDef.allowEdit(user)
                && (pssd.getYYYYMMDD() == 0 || af.getYYYYMMDD() == 0);
        // Once AF is set, EFD is forced to AF, and it goes into the form only when EFD is
        // editable.
        if (af.getYYYYMMDD() != 0) {//set efd to af
            efd = af;
            if (canInput) {
                fs.put(fsEFD, efd.toString());
            }
            validateTaskScheduleAndPercentCompletion_makeModLog(fs, rb, log, projBia, orgTaskBase, biaRefNo);
        } else if (as.getYYYYMMDD() == 0 && fs.containsKey(fsEFD) && !fs.getValue(fsEFD).trim().equals("")) {
            // An EFD given without AS is reported on the AS field, but only when EFD is editable.
            if (canInput) {
                pass_ve.addMessage(fsAS, projBia.getBiaName(1025), false,
                        projBia.getBiaName(1050) + " "
                        + rb.getString("msg.validation.another_had_be_fill_in_so_must_be_fill_too")
                );
                fs.markLabel(fsAS);
            }
        } else if (as.getYYYYMMDD() != 0 && fs.containsKey(fsEFD) && fs.getValue(fsEFD).trim().equals("")) {
            // Clearing EFD while AS is set is always an error.
            pass_ve.addMessage(fsEFD, projBia.getBiaName(biaRefNo), false,
                    projBia.getBiaName(1025) + " "
                    + rb.getString("msg.validation.another_had_be_fill_in_so_must_be_fill_too")
            );
            fs.markLabel(fsEFD);
        } else if (canInput) {
            validateTaskScheduleAndPercentCompletion_makeModLog(fs, rb, log, projBia, orgTaskBase, biaRefNo);
            efd = validateTaskScheduleAndPercentCompletion_validateAndGetInputedDateButReturnOrgIfNotInputed(fs, rb, pass_ve, projBia, orgTaskBase, biaRefNo);
            // EFD may not be before AS and must fall after the current status date.
            if (fs.containsKey(fsEFD)) {
                validateTaskScheduleAndPercentCompletion_validateMustNotBeBefore(fs, rb, pass_ve, projBia, biaRefNo, efd, as, projBia.getBiaName(1025));
                validateTaskScheduleAndPercentCompletion_validateMustBeAfter(fs, rb, pass_ve, projBia, biaRefNo, efd, sd, sdName, rb.getString("wm.msg.reschedule_message.progressing_task") + " ");
            }
        } else {
            fs.remove(fsEFD);
        }
        //------------------------------------------------------------------------------
        //percent_completion
        biaRefNo = 1040;
        // Tasks already at 100% to date keep a period value of 0.
        if (orgTaskBase.getPercentCompletionToDate() < 100.0f) {
            periodPercentCompletionInPeriod = validateTaskScheduleAndPercentCompletion_validatePercentCompletionInPeriodThenReturn(
                    user, fs, rb, pass_ve, projBia, orgTaskBase,
                    as, af
            );
            // A change-log entry is made only when the value differs from the stored period value.
            if (orgTaskBase.getPercentCompletionInPeriod() != periodPercentCompletionInPeriod) {
                LogUtil.makeChangeLog(log, projBia.getBiaName(biaRefNo),
                        projBia.getBiaDef(biaRefNo).formatBia(orgTaskBase.getBiaValue(biaRefNo)),
                        "" + periodPercentCompletionInPeriod,
                        rb, true);
            }
        }
        //------------------------------------------------------------------------------
        if (isLocalValidating && pass_ve.hasMessage()) {
            throw pass_ve;
        }
        return periodPercentCompletionInPeriod;
    }

    /**
     * Reads a date field from the form; when the field is absent, the stored value is parsed as an
     * integer date instead.
     */
    private CtuDate validateTaskScheduleAndPercentCompletion_validateAndGetInputedDateButReturnOrgIfNotInputed(FormSetting fs,
            CtuResourceBundle rb,
            ValidationException ret_ve,
            ProjBia projBia,
            TaskBase orgTaskBase,
            int biaRefNo) {
        CtuDate ret = new CtuDate();
        String fsName = AppConstants.getDefaultTaskBiaFormSettingName[biaRefNo - 1000];
        if (!fs.containsKey(fsName)) {
            ret = new CtuDate(Integer.parseInt(orgTaskBase.getBiaValue(biaRefNo)));
            return ret;
        }
        projBia.setResourceBundle(rb);
        // When validation fails, the freshly constructed CtuDate is returned in place of the
        // stored date.
        if (BasicValidation.validateDate(fs, fsName, projBia.getBiaName(biaRefNo), true, false, ret_ve)) {
            ret = new CtuDate(fs.getValue(fsName));
        }
        return ret;
    }

    private void validateTaskScheduleAndPercentCompletion_validateMustBeAfter(FormSetting fs,
            CtuResourceBundle rb,
            ValidationException ret_ve,
            ProjBia projBia,
            int biaRefNo,
            CtuDate theBiaDay,
            CtuDate beAfterTheDay,
            String beAfterTheDayName,
            String msgPrefix) {
        // A date of 0 on either side skips the check.
        if (theBiaDay.getYYYYMMDD() != 0
                && beAfterTheDay.getYYYYMMDD() != 0
                && !beAfterTheDay.isOlder(theBiaDay)) {
            String fsName = AppConstants.getDefaultTaskBiaFormSettingName[biaRefNo - 1000];
            ret_ve.addMessage(fsName, projBia.getBiaName(biaRefNo), false,
                    (msgPrefix != null
                    & !msgPrefix.equals("") ? msgPrefix : "")
                    + rb.getString("wm.msg.reschedule_message.must_later_than") + " "
                    + beAfterTheDayName
            );
            fs.markLabel(fsName);
        }
    }

    private void validateTaskScheduleAndPercentCompletion_validateMustNotBeAfter(FormSetting fs,
            CtuResourceBundle rb,
            ValidationException ret_ve,
            ProjBia projBia,
            int biaRefNo,
            CtuDate theBiaDay,
            CtuDate notBeAfterTheDay,
            String notBeAfterTheDayName) {
        if (theBiaDay.getYYYYMMDD() != 0
                && notBeAfterTheDay.getYYYYMMDD() != 0
                && notBeAfterTheDay.isOlder(theBiaDay)) {
            String fsName = AppConstants.getDefaultTaskBiaFormSettingName[biaRefNo - 1000];
            ret_ve.addMessage(fsName, projBia.getBiaName(biaRefNo), false,
                    rb.getString("msg.validation.can_not_later_than") + " "
                    + notBeAfterTheDayName
            );
            fs.markLabel(fsName);
        }
    }

    private void validateTaskScheduleAndPercentCompletion_validateMustNotBeBefore(FormSetting fs,
            CtuResourceBundle rb,
            ValidationException ret_ve,
            ProjBia projBia,
            int biaRefNo,
            CtuDate theBiaDay,
            CtuDate notBeBeforeTheDay,
            String notBeBeforeTheDayName) {
        if (theBiaDay.getYYYYMMDD() != 0
                && notBeBeforeTheDay.getYYYYMMDD() != 0
                && theBiaDay.isOlder(notBeBeforeTheDay)) {
            String fsName = AppConstants.getDefaultTaskBiaFormSettingName[biaRefNo - 1000];
            ret_ve.addMessage(fsName, projBia.getBiaName(biaRefNo), false,
                    rb.getString("msg.validation.can_not_earlier_than") + " "
                    + notBeBeforeTheDayName
            );
            fs.markLabel(fsName);
        }
    }

    /**
     * A finish date needs a start date and may not be earlier than it; both errors are reported on
     * the finish field.
     */
    private void validateTaskScheduleAndPercentCompletion_validateStartAndFinishDate(FormSetting fs,
            CtuResourceBundle rb,
            ValidationException ret_ve,
            ProjBia projBia,
            int startDateBiaRefNo, CtuDate startDate,
            int finishDateBiaRefNo, CtuDate finishDate) {
        String finishDateFsName = AppConstants.getDefaultTaskBiaFormSettingName[finishDateBiaRefNo - 1000];
        projBia.setResourceBundle(rb);
        if (startDate.getYYYYMMDD() == 0
                && finishDate.getYYYYMMDD() != 0) {
            ret_ve.addMessage(finishDateFsName, projBia.getBiaName(finishDateBiaRefNo), false,
                    projBia.getBiaName(startDateBiaRefNo) + " "
                    + rb.getString("msg.validation.can_not_fill_in_if_another_be_not_filled_in") + " "
                    + projBia.getBiaName(finishDateBiaRefNo)
            );
            fs.markLabel(finishDateFsName);
        } else if (startDate.getYYYYMMDD() != 0
                && finishDate.getYYYYMMDD() != 0
                && finishDate.isOlder(startDate)) {
            ret_ve.addMessage(finishDateFsName, projBia.getBiaName(finishDateBiaRefNo), false,
                    projBia.getBiaName(finishDateBiaRefNo) + " "
                    + rb.getString("msg.validation.can_not_earlier_than") + " "
                    + projBia.getBiaName(startDateBiaRefNo)
            );
            fs.markLabel(finishDateFsName);
        }
    }

    /**
     * Period percent completion rules: with AF set, the rest up to 100 (for example, 60 to date
     * gives 40); method 2 is typed in, method 1 is 0 or 100, and method 0 is 50 once started and
     * 100 once finished, minus the amount to date.
     */
    private float validateTaskScheduleAndPercentCompletion_validatePercentCompletionInPeriodThenReturn(
            User user,
            FormSetting fs,
            CtuResourceBundle rb,
            ValidationException ret_ve,
            ProjBia projBia,
            TaskBase orgTaskBase,
            CtuDate as, CtuDate af) {
        float periodPercentCompletionInPeriod = 0.0f;
        if (orgTaskBase.getPercentCompletionToDate() >= 100.0f) {
            return periodPercentCompletionInPeriod;
        }
        //------------------------------------------------------------------------------
        if (!af.isEmpty()) {
            return 100.0f - orgTaskBase.getPercentCompletionToDate();
        }
        //------------------------------------------------------------------------------
        projBia.setResourceBundle(rb);
        int biaRefNo = 1040;
        BiaDef biaDef = projBia.getBiaDef(biaRefNo);
        boolean allowsEditing = biaDef.allowEdit(user);
        String fsName = AppConstants.getDefaultTaskBiaFormSettingName[biaRefNo - 1000];
        //------------------------------------------------------------------------------
        if (orgTaskBase.getPercentageEstMethod() == 2) {
            // A value that cannot be edited or is not sent keeps the stored period value.
            if (!allowsEditing || !fs.containsKey(fsName)) {
                return orgTaskBase.getPercentCompletionInPeriod();
            }
            // A nonzero period value needs AS.
            if (!fs.getValue(fsName).trim().equals("")
                    && fs.getFloat(fsName, 0.0f) != 0.0f
                    && as.getYYYYMMDD() == 0) {
                ret_ve.addMessage(fsName, projBia.getBiaName(biaRefNo), false,
                        projBia.getBiaName(1025) + " "
                        + rb.getString("msg.validation.can_not_fill_in_if_another_be_not_filled_in") + " "
                        + projBia.getBiaName(biaRefNo)
                );
                fs.markLabel(fsName);
            }
            //------------------------------------------------------------------------------
            if (BasicValidation.validateDouble(fs, fsName, projBia.getBiaName(biaRefNo), false, true, ret_ve)) {
                periodPercentCompletionInPeriod = fs.getFloat(fsName, 0.0f);
            }
            float percentCompletion = orgTaskBase.getPercentCompletionToDate() + periodPercentCompletionInPeriod;
            //------------------------------------------------------------------------------
            if (periodPercentCompletionInPeriod < 0.0f) {//error 1
                ret_ve.addMessage(fsName, projBia.getBiaName(biaRefNo), false,
                        rb.getString("msg.validation.can_not_be_less_than_zero")
                );
                fs.markLabel(fsName);
            }
            // Reaching exactly 100 needs AF.
            if (percentCompletion == 100.0f
                    && af.getYYYYMMDD() == 0) {//error 2
                ret_ve.addMessage(fsName, projBia.getBiaName(biaRefNo), false,
                        rb.getString("msg.validation.af_not_yet_fill_in_and_percent_completion_can_not_be_100")
                );
                fs.markLabel(fsName);
                fs.markLabel("percent_completion");
            }
            if (percentCompletion < 100.0f
                    && af.getYYYYMMDD() != 0) {//error 3
                ret_ve.addMessage(fsName, projBia.getBiaName(biaRefNo), false,
                        rb.getString("msg.validation.af_yet_fill_in_and_percent_completion_can_not_be_less_than_100")
                );
                fs.markLabel(fsName);
                fs.markLabel("percent_completion");
            }
            // To date plus period may not exceed 100, for example 70 + 40.
            if (percentCompletion > 100.0f) {//error 4
                ret_ve.addMessage(fsName, projBia.getBiaName(biaRefNo), false,
                        projBia.getBiaName(biaRefNo) + " "
                        + rb.getString("wm.label.p_gantt_working_progress.and_2") + projBia.getBiaName(1039) + " "
                        + rb.getString("msg.validation.can_not_be_greater_than_the_sum") + " "
                        + "100%"
                );
                fs.markLabel(fsName);
            }
        } else if (orgTaskBase.getPercentageEstMethod() == 1) {
            periodPercentCompletionInPeriod = af.getYYYYMMDD() == 0 ? 0.0f : 100.0f;
        } else if (orgTaskBase.getPercentageEstMethod() == 0) {
            float percentCompletion = as.getYYYYMMDD() == 0 ? 0.0f : 50.0f;
            percentCompletion = af.getYYYYMMDD() == 0 ? percentCompletion : 100.0f;
            // Negative results are clamped to 0, for example 70 to date with only AS set gives 50
            // - 70, which becomes 0.
            periodPercentCompletionInPeriod = percentCompletion - orgTaskBase.getPercentCompletionToDate();
            if (periodPercentCompletionInPeriod < 0.0f) {
                periodPercentCompletionInPeriod = 0.0f;
            }
        }
        return periodPercentCompletionInPeriod;
    }

    private void validateTaskScheduleAndPercentCompletion_makeModLog(FormSetting fs, CtuResourceBundle rb, StringBuilder ret_log, ProjBia projBia, TaskBase oldTaskBase, int biaRefNo) {
        String fsName = AppConstants.getDefaultTaskBiaFormSettingName[biaRefNo - 1000];
        if (fs.containsKey(fsName)) {
            projBia.setResourceBundle(rb);
            LogUtil.makeChangeLog(ret_log, projBia.getBiaName(biaRefNo), projBia.getBiaDef(biaRefNo).formatBia(oldTaskBase.getBiaValue(biaRefNo)), fs.getValue(fsName), rb, true);
        }
    }

    /**
     * Original duration: 0 for milestones, and at least 1 for a task that has no planned start and
     * finish.
     */
    private int updateTaskScheduleAndPercentCompletion_calcOD(TaskBase orgTaskBase) {
        if (orgTaskBase.isMilestone()) {
            return 0;
        }
        boolean hasScheduled = !orgTaskBase.getPS().isEmpty() && !orgTaskBase.getPF().isEmpty();
        if (!hasScheduled && orgTaskBase.getOD() < 1) {
            return 1;
        }
        return orgTaskBase.getOD();
    }

    /**
     * Remaining duration: 0 once finished, the original duration when AS, EFD or the status day is
     * missing, and 0 for milestones or an EFD before the status day.
     */
    private int updateTaskScheduleAndPercentCompletion_calcRD(
            Company company, ProjectBase projBase,
            TaskBase orgTaskBase, CtuDate as, CtuDate af, CtuDate efd,
            TaskScheduleManager.TaskScheduleManagerCalendar ref_taskScheduleManagerCalendar
    ) throws ServerException {
        if (!af.isEmpty()) {
            return 0;
        }
        if (as.isEmpty()
                || efd.isEmpty()
                || projBase.getStatusDay().isEmpty()) {
            return updateTaskScheduleAndPercentCompletion_calcOD(orgTaskBase);
        }
        if (efd.isOlder(projBase.getStatusDay())
                || orgTaskBase.isMilestone()) {
            return 0;
        }
        // The calendar is built here only when none was passed in.
        if (ref_taskScheduleManagerCalendar == null) {
            ref_taskScheduleManagerCalendar = updateTaskScheduleAndPercentCompletion_getTaskScheduleManagerCalendar(company, projBase);
        }
        CtuDate nextDayOfSd = projBase.getStatusDay();
        nextDayOfSd.addDays(1);
        // Counts working days up to EFD, starting from AS when the task starts after the status
        // day, otherwise from the day after the status day.
        return ref_taskScheduleManagerCalendar.daysBetweenAvoidTheHolidays(efd, projBase.getStatusDay().isOlder(as) ? as : nextDayOfSd);
    }

    /**
     * Actual duration: 0 for milestones, tasks not yet started, and unfinished tasks with no
     * status day or with AS after it.
     */
    private int updateTaskScheduleAndPercentCompletion_calcAD(
            Company company, ProjectBase projBase,
            TaskBase orgTaskBase, CtuDate as, CtuDate af,
            TaskScheduleManager.TaskScheduleManagerCalendar ref_taskScheduleManagerCalendar
    ) throws ServerException {
        if (orgTaskBase.isMilestone()
                || as.isEmpty()) {
            return 0;
        }
        if (af.isEmpty()
                && (projBase.getStatusDay().isEmpty()
                || projBase.getStatusDay().isOlder(as))) {
            return 0;
        }
        if (ref_taskScheduleManagerCalendar == null) {
            ref_taskScheduleManagerCalendar = updateTaskScheduleAndPercentCompletion_getTaskScheduleManagerCalendar(company, projBase);
        }
        // Counts days inclusively from AS to AF, or to the status day while the task is
        // unfinished.
        return ref_taskScheduleManagerCalendar.daysBetweenIncludeLastDay(af.isEmpty() ? projBase.getStatusDay() : af, as);
    }

}
