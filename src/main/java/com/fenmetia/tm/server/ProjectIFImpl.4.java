/*
 * Implements the project service: updates to projects, owner reassignment, task key indexes and
 * unique constraints, plus helpers that turn form input into values and change-log text. Each
 * @Transactional public entry point packs its arguments into an AspectJ join point and a closure,
 * then hands that closure to TransRetryAspect's around advice, which controls when the update
 * runs. The change-log helpers compare each stored ProjectBase value with the submitted
 * FormSetting value and append localized lines to a shared StringBuilder through
 * LogUtil.makeChangeLog. The injected services supply the knowledge root, user display names and
 * the multi-select formatting that those log lines use.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.TimestampedObjectCacheManager;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.spring.transRetry.TransRetryAspect;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.KnowledgeRoot;
import com.fenmetia.tm.data.LogUtil;
import com.fenmetia.tm.data.ProjSda;
import com.fenmetia.tm.data.ProjUda;
import com.fenmetia.tm.data.ProjecStateRej;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.ProjectBase;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.dao.ProjectDaoIF;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@SuppressWarnings({"rawtypes", "unused"})
@Service
public class ProjectIFImpl extends TimestampedObjectCacheManager implements UserIFListener, ProjectIF {

    // Data access for project records; isStateRejected reads a project's rejection state through
    // it.
    @Autowired
    private ProjectDaoIF ProjectDao;

    // Resolves the stored owner's display name for the owner line of the change log.
    @Autowired
    private UserIF userIF;

    // Normalizes the submitted "knowledges" value with makeMultipleSelectionString before its key
    // is mapped to a name.
    @Autowired
    private UdaIF udaIF;

    // Supplies the company's KnowledgeRoot, which turns stored and submitted knowledge keys into
    // readable names for the log.
    @Autowired
    private KnowledgeIF knowledgeIF;

    // Static join-point descriptors, one per advised method, passed to Factory.makeJP. Each
    // wrapper must use the descriptor that matches its own method signature.
    private static JoinPoint.StaticPart ajc$tjp_4;
    private static JoinPoint.StaticPart ajc$tjp_8;
    private static JoinPoint.StaticPart ajc$tjp_11;
    private static JoinPoint.StaticPart ajc$tjp_12;
    private static JoinPoint.StaticPart ajc$tjp_13;

    // Uses default @Transactional settings, so the transaction rolls back on unchecked exceptions
    // only. The update work is reached through the closure, not in this body.
    @Override
    @Transactional
    public void updateProject(User adminUser, Company company, Project oldProject, FormSetting<?> fs)
            throws ValidationException, ServerException {
        // The method body runs through the transaction-retry aspect.
        try {
            User user = adminUser;
            Company company1 = company;
            Project project = oldProject;
            FormSetting setting = fs;
            // The first array holds only the four arguments, and the JoinPoint exposes them to the
            // advice.
            JoinPoint.StaticPart part = ajc$tjp_4;
            Object[] os = new Object[4];
            os[0] = user;
            os[1] = company1;
            os[2] = project;
            os[3] = setting;
            // The current object is passed as both the executing object and the target, because
            // the call is not made through another reference.
            JoinPoint point = Factory.makeJP(part, this, this, os);
            TransRetryAspect aspect = TransRetryAspect.aspectOf();
            // The closure receives its arguments by position: the receiver at 0, the four
            // arguments at 1 to 4 and the join point last. Changing the order or the length breaks
            // how the closure reads them.
            Object[] os1 = new Object[6];
            os1[0] = this;
            os1[1] = user;
            os1[2] = company1;
            os1[3] = project;
            os1[4] = setting;
            os1[5] = point;
            ProjectIFImpl$AjcClosure17 closure;
            // annoteAboveMethod runs the around advice with this closure, so the aspect decides
            // when the closure executes and how often. The return value is ignored because the
            // method is void.
            aspect.annoteAboveMethod(((AroundClosure) (closure = new ProjectIFImpl$AjcClosure17(os1)))
                    .linkClosureAndJoinPoint(69648));
        } catch (Throwable undeclared$) {
            // Every Throwable, including the declared ValidationException and ServerException,
            // goes through rethrow$, and whatever it returns is thrown to the caller.
            throw rethrow$(undeclared$);
        }
    }

    // Builds the human-readable change log for a project edit. Most new values come from fs with
    // the stored value as the default, so a field missing from the form produces the same value on
    // both sides. Callers resolve the flags, dates, owner, UDA sets and the SDA and UDA arrays
    // beforehand and pass them in.
    private void makeProjDataModifiedLog(Company company, FormSetting fs, Project project, CtuResourceBundle rb, StringBuilder sb,
            String projType, String checkTopicAccessFlag, String checkTaskAccessFlag, String isThreeTierFlag,
            int startDate, int endDate, String isArchivedFlag, String isGanttEnabledFlag,
            String isTaskFlowEnabledFlag, User projOwner, String enabledUdaSets, String[] sdaValues, String[] udaValues) {
        // Fetched once here because both knowledge-type names in the log need the same root.
        KnowledgeRoot knowledgeRoot = knowledgeIF.getKnowledgeRoot(company);
        ProjectBase projBase = project.getProjBase();
        // When a value was submitted under api_user_id, the log starts with a line that names that
        // actual modifier before the field changes.
        if (!fs.getValue("api_user_id").isEmpty()) {
            sb.append(rb.getString("wm.label.doc_actual_modified_by") + ":" + fs.getValue("api_user_id"));
            sb.append('\n');
        }

        // Field order here sets the line order in the log. Each call passes a localized label, the
        // old value and the new value.
        LogUtil.makeChangeLog(sb, rb.getString("wm.label.proj_name"), projBase.getProjName(), fs.getValue("proj_name", projBase.getProjName()), rb, true);
        LogUtil.makeChangeLog(sb, rb.getString("wm.label.project_code"), projBase.getProjID(), fs.getValue("proj_id", projBase.getProjID()), rb, true);
        LogUtil.makeChangeLog(sb, rb.getString("wm.label.project_objective"), projBase.getObjective(), fs.getValue("objective", projBase.getObjective()), rb, true);
        LogUtil.makeChangeLog(sb, rb.getString("wm.label.proj_desc"), projBase.getProjDesc(), fs.getValue("proj_desc", projBase.getProjDesc()), rb, true);
        LogUtil.makeChangeLog(sb, rb.getString("wm.label.deliverables"), projBase.getDeliverables(), fs.getValue("deliverables", projBase.getDeliverables()), rb, true);
        // Sponsor and office address fall back to "" when the stored value is null. This keeps the
        // default handed to fs.getValue non-null before trim() is called.
        LogUtil.makeChangeLog(sb, rb.getString("wm.label.proj_sponsor"), (projBase.getProjSponsor() != null ? projBase.getProjSponsor() : ""), fs.getValue("proj_sponsor", (projBase.getProjSponsor() != null ? projBase.getProjSponsor() : "")).trim(), rb, true);
        LogUtil.makeChangeLog(sb, rb.getString("wm.label.project_office_address"), (projBase.getProjOfficeAddress() != null ? projBase.getProjOfficeAddress() : ""), fs.getValue("proj_office_address", (projBase.getProjOfficeAddress() != null ? projBase.getProjOfficeAddress() : "")).trim(), rb, true);
        // The old owner name is rebuilt from the stored owner name and ID. The new one comes from
        // the resolved projOwner, which therefore must not be null.
        LogUtil.makeChangeLog(sb, rb.getString("wm.label.proj_owner"), userIF.getUserDisplayName(projBase.getProjOwnerName(), projBase.getProjOwnerID()), projOwner.getDisplayName(), rb, true);
        // Both types are shown through their localized "proj_type." keys, so each type code needs
        // a bundle entry.
        LogUtil.makeChangeLog(sb, rb.getString("wm.label.proj_type"), rb.getString("proj_type." + projBase.getProjType()), rb.getString("proj_type." + projType), rb, true);
        // Budget is compared as text after fs.getLong falls back to the stored budget.
        LogUtil.makeChangeLog(sb, rb.getString("wm.label.budget"), Long.toString(projBase.getBudget()), Long.toString(fs.getLong("budget", projBase.getBudget())), rb, true);
        LogUtil.makeChangeLog(sb, rb.getString("wm.label.main_resource_demand"), projBase.getResources(), fs.getValue("resources", projBase.getResources()), rb, true);
        LogUtil.makeChangeLog(sb, rb.getString("wm.label.assumptions"), projBase.getAssumptions(), fs.getValue("assumptions", projBase.getAssumptions()), rb, true);
        LogUtil.makeChangeLog(sb, rb.getString("wm.label.constraints"), projBase.getConstraints(), fs.getValue("constraints", projBase.getConstraints()), rb, true);
        LogUtil.makeChangeLog(sb, rb.getString("wm.label.others"), projBase.getOthers(), fs.getValue("others", projBase.getOthers()), rb, true);
        // The authorization date is read from the form as a raw string. The start and end dates on
        // the following lines use the resolved ints passed in. All of them are printed through
        // FormSetting.formatDate.
        LogUtil.makeChangeLog(sb, rb.getString("wm.label.authorized_at"), FormSetting.formatDate("" + projBase.getAuthorizedAt()), FormSetting.formatDate(fs.getValue("authorized_at", "" + projBase.getAuthorizedAt())), rb, true);
        // startDate and endDate are already-parsed ints, such as those returned by processDate, so
        // no form lookup happens here.
        LogUtil.makeChangeLog(sb, rb.getString("wm.label.proj_start_date"), FormSetting.formatDate("" + projBase.getStartDate()), FormSetting.formatDate("" + startDate), rb, true);
        LogUtil.makeChangeLog(sb, rb.getString("wm.label.must_finish_date"), FormSetting.formatDate("" + projBase.getEndDate()), FormSetting.formatDate("" + endDate), rb, true);

        LogUtil.makeChangeLog(sb, rb.getString("wm.label.topic_label"), projBase.getTopicLabel(), fs.getValue("topic_label", projBase.getTopicLabel()).trim(), rb, true);
        LogUtil.makeChangeLog(sb, rb.getString("wm.label.gantt_tasks"), projBase.getTaskLabel(), fs.getValue("task_label", projBase.getTaskLabel()).trim(), rb, true);
        // Task labels for levels two to six fall back to "" when null, so trim() on the form value
        // always has a string to work on.
        LogUtil.makeChangeLog(sb, rb.getString("wm.label.task_level_2"), projBase.getSecondTaskLabel(), fs.getValue("second_task_label", projBase.getSecondTaskLabel() == null ? "" : projBase.getSecondTaskLabel()).trim(), rb, true);
        LogUtil.makeChangeLog(sb, rb.getString("wm.label.task_level_3"), projBase.getThirdTaskLabel(), fs.getValue("third_task_label", projBase.getThirdTaskLabel() == null ? "" : projBase.getThirdTaskLabel()).trim(), rb, true);
        LogUtil.makeChangeLog(sb, rb.getString("wm.label.task_level_4"), projBase.getFourthTaskLabel(), fs.getValue("fourth_task_label", projBase.getFourthTaskLabel() == null ? "" : projBase.getFourthTaskLabel()).trim(), rb, true);
        LogUtil.makeChangeLog(sb, rb.getString("wm.label.task_level_6"), projBase.getFifthTaskLabel(), fs.getValue("fifth_task_label", projBase.getFifthTaskLabel() == null ? "" : projBase.getFifthTaskLabel()).trim(), rb, true);
        LogUtil.makeChangeLog(sb, rb.getString("wm.label.task_level_7"), projBase.getSixthTaskLabel(), fs.getValue("sixth_task_label", projBase.getSixthTaskLabel() == null ? "" : projBase.getSixthTaskLabel()).trim(), rb, true);
        // Access and configuration flags come from the caller and are not read from fs, so the log
        // shows the values that were actually chosen.
        LogUtil.makeChangeLog(sb, rb.getString("wm.label.gantt_topics") + "(" + rb.getString("wm.label.check_topic_access") + ")", projBase.getCheckTopicAccessFlag(), checkTopicAccessFlag, rb, true);
        LogUtil.makeChangeLog(sb, rb.getString("wm.label.gantt_tasks") + "(" + rb.getString("wm.label.check_task_access") + ")", projBase.getCheckTaskAccessFlag(), checkTaskAccessFlag, rb, true);
        LogUtil.makeChangeLog(sb, rb.getString("wm.label.proj_config"), projBase.getIsThreeTierFlag(), isThreeTierFlag, rb, true);
        // Key indexes are logged as strings after fs.getInt falls back to the stored index. Each
        // task level pairs its label with the "set task key index" caption.
        LogUtil.makeChangeLog(sb, rb.getString("wm.label.gantt_tasks") + rb.getString("button.set_task_key_index"), "" + projBase.getTaskKeyIndex(), "" + fs.getInt("task_key_index", projBase.getTaskKeyIndex()), rb, true);
        LogUtil.makeChangeLog(sb, rb.getString("wm.label.task_level_2") + rb.getString("button.set_task_key_index"), "" + projBase.getSecondTaskKeyIndex(), "" + fs.getInt("second_task_key_index", projBase.getSecondTaskKeyIndex()), rb, true);
        LogUtil.makeChangeLog(sb, rb.getString("wm.label.task_level_3") + rb.getString("button.set_task_key_index"), "" + projBase.getThirdTaskKeyIndex(), "" + fs.getInt("third_task_key_index", projBase.getThirdTaskKeyIndex()), rb, true);
        LogUtil.makeChangeLog(sb, rb.getString("wm.label.task_level_4") + rb.getString("button.set_task_key_index"), "" + projBase.getFourthTaskKeyIndex(), "" + fs.getInt("fourth_task_key_index", projBase.getFourthTaskKeyIndex()), rb, true);
        LogUtil.makeChangeLog(sb, rb.getString("wm.label.task_level_6") + rb.getString("button.set_task_key_index"), "" + projBase.getFifthTaskKeyIndex(), "" + fs.getInt("fifth_task_key_index", projBase.getFifthTaskKeyIndex()), rb, true);
        LogUtil.makeChangeLog(sb, rb.getString("wm.label.task_level_7") + rb.getString("button.set_task_key_index"), "" + projBase.getSixthTaskKeyIndex(), "" + fs.getInt("sixth_task_key_index", projBase.getSixthTaskKeyIndex()), rb, true);
        LogUtil.makeChangeLog(sb, rb.getString("wm.label.is_archived"), projBase.getIsArchivedFlag(), isArchivedFlag, rb, true);
        LogUtil.makeChangeLog(sb, rb.getString("wm.label.enable_gantt"), projBase.getIsGanttEnabledFlag(), isGanttEnabledFlag, rb, true);
        LogUtil.makeChangeLog(sb, rb.getString("wm.label.view_task_work_title"), projBase.getIsTaskFlowEnabledFlag(), isTaskFlowEnabledFlag, rb, true);
        LogUtil.makeChangeLog(sb, rb.getString("wm.label.proj_calender_use"), projBase.getUseWorkingDayFlag(), fs.getValue("use_working_day_flag", projBase.getUseWorkingDayFlag()), rb, true);

        // The UDA set comparison uses the caller's enabledUdaSets, while the SDA set is read from
        // the form. Both calls pass false as the last flag, unlike every other line.
        LogUtil.makeChangeLog(sb, rb.getString("wm.label.enable_udas"), projBase.getEnabledUdaSets(), enabledUdaSets, rb, false);
        LogUtil.makeChangeLog(sb, rb.getString("wm.label.enable_sdas"), projBase.getEnabledSdaSets(), fs.getValue("enabled_sda_sets", projBase.getEnabledSdaSets()), rb, false);
        // Both sides are converted from knowledge keys to names. The submitted value first goes
        // through makeMultipleSelectionString, so it is in the same key format as the stored
        // value.
        LogUtil.makeChangeLog(sb, rb.getString("wm.label.knowledge_type"), knowledgeRoot.getKnowledgesNameByKnowledgesKey(projBase.getKnowledgeTypes()), knowledgeRoot.getKnowledgesNameByKnowledgesKey(udaIF.makeMultipleSelectionString(fs.getValue("knowledges", projBase.getKnowledgeTypes()))), rb, true);
        LogUtil.makeChangeLog(sb, rb.getString(""), "" + projBase.getStatisticReportKey(), "" + fs.getInt("statistic_report_key", projBase.getStatisticReportKey()), rb, true);

        // Importance is handled by its own method because a value of 0 shows as blank and an
        // unchanged value writes no line.
        int oldImportance = projBase.getProjImportance();
        int newImportance = fs.getInt("project_importance", projBase.getProjImportance());
        makeProjectImportanceChangeLog(rb, sb, oldImportance, newImportance);

        // SDA changes are appended using the project's SDA order and the submitted sdaValues. UDA
        // changes follow, using the project UDA order. Both receive the project team.
        ProjSda projSda = project.getProjSda();
        projSda.generateSDAChangeLog(sb, projBase, 20, 0, projSda.getSdaOrder(-1), sdaValues, rb, project.getProjTeam());

        ProjUda projUda = project.getProjUda();
        projUda.generateUDAChangeLog(sb, projBase, 20, 40, projUda.getProjectUdaOrder(), udaValues, rb, project.getProjTeam());
    }

    // Appends an importance line only when the value changed. Example: old 0 and new 3 produce ""
    // against the text for "label.project_weighted_3"; old 2 and new 2 append nothing.
    @Override
    public void makeProjectImportanceChangeLog(CtuResourceBundle rb, StringBuilder sb, int oldImportance, int newImportance) {

        // Equal values return without touching sb, so no bundle lookups are done.
        if (oldImportance != newImportance) {
            String oldImportanceName = rb.getString("label.project_weighted_" + oldImportance);
            String newImportanceName = rb.getString("label.project_weighted_" + newImportance);
            // Zero is shown as blank instead of looking up "label.project_weighted_0".
            if (oldImportance == 0) {
                oldImportanceName = "";
            }

            if (newImportance == 0) {
                newImportanceName = "";
            }

            // Both names are already resolved, so the log line shows readable importance names and
            // not numbers.
            LogUtil.makeChangeLog(sb, rb.getString("wm.label.project.bia_20020"), oldImportanceName, newImportanceName, rb, true);
        }
    }

    // If ValidationException escapes, Spring commits the transaction, so work already done stays
    // saved. Any other Throwable, checked exceptions included, marks the transaction for rollback.
    @Override
    @Transactional(rollbackFor = {Throwable.class}, noRollbackFor = {ValidationException.class})
    public void doUpdateProject(User adminUser, Company company, Project oldProject, FormSetting<?> fs)
            throws ValidationException, ServerException {
        // The method body runs through the transaction-retry aspect.
        try {
            User user = adminUser;
            Company company1 = company;
            Project project = oldProject;
            FormSetting setting = fs;
            JoinPoint.StaticPart part = ajc$tjp_8;
            Object[] os = new Object[4];
            os[0] = user;
            os[1] = company1;
            os[2] = project;
            os[3] = setting;
            JoinPoint point = Factory.makeJP(part, this, this, os);
            TransRetryAspect aspect = TransRetryAspect.aspectOf();
            Object[] os1 = new Object[6];
            os1[0] = this;
            os1[1] = user;
            os1[2] = company1;
            os1[3] = project;
            os1[4] = setting;
            os1[5] = point;
            ProjectIFImpl$AjcClosure27 closure;
            aspect.annoteAboveMethod(((AroundClosure) (closure = new ProjectIFImpl$AjcClosure27(os1)))
                    .linkClosureAndJoinPoint(69648));
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    // Same wrapping pattern, but the four int keys are boxed for the join point and the aspect's
    // Object result is unboxed back into the returned int.
    @Override
    @Transactional
    public int updateProjOwner(int companyKey, int projObjKey, int oldUserKey, int newUserKey) {
        // The method body runs through the transaction-retry aspect.
        try {
            int i = companyKey;
            int i1 = projObjKey;
            int i2 = oldUserKey;
            int i3 = newUserKey;
            JoinPoint.StaticPart part = ajc$tjp_11;
            Object[] os = new Object[4];
            // Conversions.intObject boxes each key, because join-point arguments and closure slots
            // are Object arrays.
            os[0] = Conversions.intObject(i);
            os[1] = Conversions.intObject(i1);
            os[2] = Conversions.intObject(i2);
            os[3] = Conversions.intObject(i3);
            JoinPoint point = Factory.makeJP(part, this, this, os);
            TransRetryAspect aspect = TransRetryAspect.aspectOf();
            Object[] os1 = new Object[6];
            os1[0] = this;
            os1[1] = Conversions.intObject(i);
            os1[2] = Conversions.intObject(i1);
            os1[3] = Conversions.intObject(i2);
            os1[4] = Conversions.intObject(i3);
            os1[5] = point;
            ProjectIFImpl$AjcClosure35 closure;
            // Conversions.intValue turns the aspect's Object result into the int this method
            // returns.
            return Conversions.intValue(aspect.annoteAboveMethod(((AroundClosure) (closure = new ProjectIFImpl$AjcClosure35(os1)))
                    .linkClosureAndJoinPoint(69648)));
        } catch (Throwable undeclared$) {
            // No checked exceptions are declared here, so everything caught is routed through
            // rethrow$ before it leaves.
            throw rethrow$(undeclared$);
        }
    }

    // Turns one form date field into a YYYYMMDD int. A missing field keeps dateValue. Bad input
    // records a message in error, marks the label and returns 0, so the caller decides whether to
    // throw.
    @Override
    public int processDate(FormSetting fs, String fieldName, String labelName, int dateValue, boolean isValueEmpty, ValidationException error) {
        // Read before the containsKey check. The result is used only when the key is present.
        String dateString = fs.getValue(fieldName);
        // An absent field means "not submitted" and keeps the current value. This differs from a
        // submitted empty string.
        if (!fs.containsKey(fieldName)) {
            return dateValue;
        }

        // A submitted empty string either clears the date (returns 0) or fails as required,
        // depending on isValueEmpty.
        if (dateString.length() == 0) {
            // 0 serves as the "no date" value both for allowed empties and for every failure path.
            if (isValueEmpty) {
                return 0;
            }

            // Without a label the message is keyed by field name only. With a label, the label
            // text is passed as well.
            if (labelName == null) {
                error.addMessage(fieldName, "msg.validation.value_required");
            } else {
                error.addMessage(fieldName, labelName, false, "msg.validation.value_required");
            }

            // Marks the field in the form so its label can be highlighted with the error.
            fs.markLabel(fieldName);
            return 0;
        }

        try {
            // Any exception from CtuDate parsing counts as a bad date format. Nothing is rethrown.
            CtuDate date = new CtuDate(dateString);
            return date.getYYYYMMDD();
        } catch (Exception e) {
            if (labelName == null) {
                error.addMessage(fieldName, "msg.validation.bad_date_format");
            } else {
                error.addMessage(fieldName, labelName, false, "msg.validation.bad_date_format");
            }

            fs.markLabel(fieldName);
            return 0;
        }
    }

    // Same wrapping pattern. The isSda flag is boxed with Conversions.booleanObject, so the arrays
    // grow to five and seven slots, with the join point still last.
    @Override
    @Transactional
    public void setTaskKeyIndex(User adminUser, Company company, Project oldProject, FormSetting fs, boolean isSda) throws ValidationException, ServerException {
        // The method body runs through the transaction-retry aspect.
        try {
            User user = adminUser;
            Company company1 = company;
            Project project = oldProject;
            FormSetting setting = fs;
            boolean z = isSda;
            JoinPoint.StaticPart part = ajc$tjp_12;
            Object[] os = new Object[5];
            os[0] = user;
            os[1] = company1;
            os[2] = project;
            os[3] = setting;
            // Boxed because the join-point argument array holds Objects.
            os[4] = Conversions.booleanObject(z);
            JoinPoint point = Factory.makeJP(part, this, this, os);
            TransRetryAspect aspect = TransRetryAspect.aspectOf();
            Object[] os1 = new Object[7];
            os1[0] = this;
            os1[1] = user;
            os1[2] = company1;
            os1[3] = project;
            os1[4] = setting;
            os1[5] = Conversions.booleanObject(z);
            os1[6] = point;
            ProjectIFImpl$AjcClosure39 closure;
            aspect.annoteAboveMethod(((AroundClosure) (closure = new ProjectIFImpl$AjcClosure39(os1)))
                    .linkClosureAndJoinPoint(69648));
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    // Appends txt to a comma-separated list, skipping blank text and the literal "-999". Example:
    // constsrt "5" with txt " 12 " becomes "5,12"; with txt "-999" it stays "5".
    @Override
    public void makeConstraints(String txt, StringBuilder constsrt) {
        // Both checks compare the trimmed text, so whitespace-only input counts as blank. A null
        // txt would throw here.
        if (!txt.trim().equals("") && !txt.trim().equals("-999")) {
            // A comma goes in only between entries, so the list never starts with a separator.
            if (constsrt.length() > 0) {
                constsrt.append(",");
            }
            constsrt.append(txt.trim());
        }
    }

    // Same wrapping pattern for an int and a String argument. The void result of the advice is
    // ignored.
    @Override
    @Transactional
    public void setProjUniqueConstraint(Company company, Project project, int set,
            String value)
            throws ServerException {
        // The method body runs through the transaction-retry aspect.
        try {
            Company company1 = company;
            Project project1 = project;
            int i = set;
            String s = value;
            JoinPoint.StaticPart part = ajc$tjp_13;
            Object[] os = new Object[4];
            os[0] = company1;
            os[1] = project1;
            os[2] = Conversions.intObject(i);
            os[3] = s;
            JoinPoint point = Factory.makeJP(part, this, this, os);
            TransRetryAspect aspect = TransRetryAspect.aspectOf();
            Object[] os1 = new Object[6];
            os1[0] = this;
            os1[1] = company1;
            os1[2] = project1;
            os1[3] = Conversions.intObject(i);
            os1[4] = s;
            os1[5] = point;
            ProjectIFImpl$AjcClosure43 closure;
            aspect.annoteAboveMethod(((AroundClosure) (closure = new ProjectIFImpl$AjcClosure43(os1)))
                    .linkClosureAndJoinPoint(69648));
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    // Not advised and not @Transactional. It queries the DAO directly by company key and project
    // key.
    @Override
    public boolean isStateRejected(Company company, int projectKey) throws ServerException {
        // The DAO result is used without a null check, so the DAO must return an object for every
        // key it is asked about.
        ProjecStateRej psr = ProjectDao.getProjectStateRej(company.getCompanyKey(), projectKey);
        return psr.isRejected();
    }

}
