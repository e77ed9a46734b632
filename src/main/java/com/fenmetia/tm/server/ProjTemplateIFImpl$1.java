/*
 * Creates a project template from a source project inside one Spring transaction: it stores the
 * template row, then copies the source project's processes, definitions, issue settings, sub-teams
 * and triggers onto the template key. The enclosing ProjTemplateIFImpl passes every input to the
 * constructor, and doInTransaction reads them while holding a per-company lock, keeping the chosen
 * key in templateKey. Three of the copy calls go through TransRetryAspect by way of the closure
 * classes, which call back into the static aroundBody methods with the state packed here. The
 * static join-point parts those calls need are built once when the class loads.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.spring.transRetry.TransRetryAspect;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.IssueProcess;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.ProjectBase;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;
import org.springframework.dao.DataAccessException;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallback;

class ProjTemplateIFImpl$1 implements TransactionCallback {
    /**
     * The outer service whose DAOs, key generator, lock lookup and helper methods every step uses.
     */
    final ProjTemplateIFImpl this$0;

    final int val$companyKey;

    /**
     * A nonzero value makes the template reuse this key instead of drawing a new one.
     */
    final int val$oldTemplateKey;

    /**
     * Key of the source project whose definitions, processes and issue settings are copied.
     */
    final int val$projObjKey;

    final ProjectBase val$projectBase;

    final int val$user;

    final String val$ganttEnabledFlag;

    final Company val$company;

    /**
     * Together with allTasks, allRequiredDoc, allDocDirs and publicReport, this decides the single
     * Y/N flag passed to createProjTemplate.
     */
    final boolean val$allTopics;

    final boolean val$allTasks;

    final boolean val$allRequiredDoc;

    final boolean val$allDocDirs;

    /**
     * Also decides whether public reports are cloned to the template.
     */
    final boolean val$publicReport;

    final String val$projResourceEnabledFlag;

    /**
     * The issue-type copies run only when this equals "Y".
     */
    final String val$marsEnabledFlag;

    final String val$projIsTriggerEnabledFlag;

    final String val$projSettingAlterable;

    final String val$projEmailNotifyRules;

    final Project val$project;

    final List val$subTeamKeys;

    final List val$subTeams;

    /**
     * Decides whether task email notification triggers are created from ruleInfos.
     */
    final boolean val$triggerEnabled;

    final List val$ruleInfos;

    final List val$triggerList;
    /**
     * Stays zero until doInTransaction picks a key; it keeps that key afterwards and is the value
     * returned.
     */
    int templateKey = 0;
    /**
     * Call-site descriptors for the three advised calls, filled by ajc$preClinit before any
     * instance exists.
     */
    private static JoinPoint.StaticPart ajc$tjp_0;
    private static JoinPoint.StaticPart ajc$tjp_1;
    private static JoinPoint.StaticPart ajc$tjp_2;

    static {
        ajc$preClinit();
    }

    /**
     * Stores each argument as it is given, so the lists and objects remain the caller's instances.
     */
    ProjTemplateIFImpl$1(final ProjTemplateIFImpl outer, int val$companyKey, int val$oldTemplateKey, int val$projObjKey, ProjectBase val$projectBase, int val$user, String val$ganttEnabledFlag, Company val$company, boolean val$allTopics, boolean val$allTasks, boolean val$allRequiredDoc, boolean val$allDocDirs, boolean val$publicReport, String val$projResourceEnabledFlag, String val$marsEnabledFlag, String val$projIsTriggerEnabledFlag, String val$projSettingAlterable, String val$projEmailNotifyRules, Project val$project, List val$subTeamKeys, List val$subTeams, boolean val$triggerEnabled, List val$ruleInfos, List val$triggerList) {
        this.this$0 = outer;
        this.val$companyKey = val$companyKey;
        this.val$oldTemplateKey = val$oldTemplateKey;
        this.val$projObjKey = val$projObjKey;
        this.val$projectBase = val$projectBase;
        this.val$user = val$user;
        this.val$ganttEnabledFlag = val$ganttEnabledFlag;
        this.val$company = val$company;
        this.val$allTopics = val$allTopics;
        this.val$allTasks = val$allTasks;
        this.val$allRequiredDoc = val$allRequiredDoc;
        this.val$allDocDirs = val$allDocDirs;
        this.val$publicReport = val$publicReport;
        this.val$projResourceEnabledFlag = val$projResourceEnabledFlag;
        this.val$marsEnabledFlag = val$marsEnabledFlag;
        this.val$projIsTriggerEnabledFlag = val$projIsTriggerEnabledFlag;
        this.val$projSettingAlterable = val$projSettingAlterable;
        this.val$projEmailNotifyRules = val$projEmailNotifyRules;
        this.val$project = val$project;
        this.val$subTeamKeys = val$subTeamKeys;
        this.val$subTeams = val$subTeams;
        this.val$triggerEnabled = val$triggerEnabled;
        this.val$ruleInfos = val$ruleInfos;
        this.val$triggerList = val$triggerList;
    }

    /**
     * Returns the template key as an Integer. DataAccessException and ServerException mark the
     * transaction rollback-only and propagate, as any other throwable does, unchanged.
     */
    public Object doInTransaction(TransactionStatus status) {
        // The outer catch lets checked throwables from the advised calls leave doInTransaction
        // unchanged, even though it declares none.
        try {
            try {
                // Serializes this work with any other code that synchronizes on the object
                // getLockerByCompany returns for this company key; every write below happens while
                // that lock is held.
                synchronized (this.this$0.getLockerByCompany(this.val$companyKey)) {
                    // Example: an oldTemplateKey of 57 makes the template key 57, while 0 draws a
                    // fresh key from genKey with "obj_key".
                    if (this.val$oldTemplateKey != 0) {
                        this.templateKey = this.val$oldTemplateKey;
                    } else {
                        this.templateKey = this.this$0.genKey.genKey("obj_key");
                    }

                    // This must run first, because every later step writes rows tied to
                    // templateKey. The task-flow flag is "Y" only when the company has the
                    // workflow module and the base enables task flow, and the task-flow UDA sets
                    // become "" without the module. The content flag is "N" only when all five
                    // booleans are false, so allTopics=false with publicReport=true gives "Y".
                    this.this$0.ProjTemplateDao.createProjTemplate(this.templateKey, this.val$companyKey, this.val$projObjKey, this.val$projectBase.getProjName(), this.val$projectBase.getProjDesc(), this.val$projectBase.getProjType(), this.val$user, this.val$projectBase.getTopicLabel(), this.val$projectBase.getTaskLabel(), this.val$projectBase.getSecondTaskLabel(), this.val$projectBase.getThirdTaskLabel(), this.val$projectBase.getFourthTaskLabel(), this.val$projectBase.getFifthTaskLabel(), this.val$projectBase.getSixthTaskLabel(), this.val$projectBase.getCheckTopicAccessFlag(), this.val$projectBase.getCheckTaskAccessFlag(), this.val$projectBase.getIsThreeTierFlag(), this.val$projectBase.getTaskKeyIndex(), this.val$projectBase.getSecondTaskKeyIndex(), this.val$projectBase.getThirdTaskKeyIndex(), this.val$projectBase.getFourthTaskKeyIndex(), this.val$projectBase.getFifthTaskKeyIndex(), this.val$projectBase.getSixthTaskKeyIndex(), this.val$projectBase.getTaskSortingIndex(), this.val$projectBase.getSecondTaskSortingIndex(), this.val$projectBase.getThirdTaskSortingIndex(), this.val$projectBase.getFourthTaskSortingIndex(), this.val$projectBase.getFifthTaskSortingIndex(), this.val$projectBase.getSixthTaskSortingIndex(), this.val$projectBase.getTaskSortingOrder(), this.val$projectBase.getSecondTaskSortingOrder(), this.val$projectBase.getThirdTaskSortingOrder(), this.val$projectBase.getFourthTaskSortingOrder(), this.val$projectBase.getFifthTaskSortingOrder(), this.val$projectBase.getSixthTaskSortingOrder(), this.val$projectBase.getProjBIAInvisibility(), this.val$projectBase.getProhibitTaskBatchEdit(), this.val$projectBase.getProhibitTaskArchive(), this.val$projectBase.getProhibitTaskMove(), this.val$ganttEnabledFlag, this.val$company.hasWorkflowModule() && this.val$projectBase.isTaskFlowEnabled() ? "Y" : "N", "", this.val$projectBase.getIsDocDeliveryEnabledFlag(), this.val$projectBase.getIsDocSecurityEnabledFlag(), this.val$projectBase.getIsSPProjFlag(), this.val$projectBase.getReportPeriod(), this.val$projectBase.needsToLoadCustomizedRpt() ? "Y" : "N", this.val$projectBase.getUseWorkingDayFlag(), this.val$projectBase.getEnabledUdaSets(), this.val$projectBase.getEnabledSdaSets(), this.val$company.hasWorkflowModule() ? this.val$projectBase.getTaskflowEnabledUdaSets() : "", !this.val$allTopics && !this.val$allTasks && !this.val$allRequiredDoc && !this.val$allDocDirs && !this.val$publicReport ? "N" : "Y", this.val$projResourceEnabledFlag, this.val$marsEnabledFlag, "N", this.val$projectBase.getObjective(), this.val$projectBase.getDeliverables(), this.val$projectBase.getBudget(), this.val$projectBase.getResources(), this.val$projectBase.getAssumptions(), this.val$projectBase.getConstraints(), this.val$projectBase.getOthers(), this.val$projectBase.getAuthorizedAt(), this.val$projectBase.getProjImportance(), this.val$projectBase.getCpMarkedByFlag(), this.val$projectBase.getCpFloatCriteria(), this.val$projectBase.getUdaSet0UniqueConstraint(), this.val$projectBase.getUdaSet1UniqueConstraint(), this.val$projectBase.getUdaSet2UniqueConstraint(), this.val$projectBase.getUdaSet3UniqueConstraint(), this.val$projectBase.getUdaSet4UniqueConstraint(), this.val$projectBase.getUdaSet6UniqueConstraint(), this.val$projectBase.getUdaSet7UniqueConstraint(), this.val$projectBase.getSda0(), this.val$projectBase.getSda1(), this.val$projectBase.getSda2(), this.val$projectBase.getSda3(), this.val$projectBase.getSda4(), this.val$projectBase.getSda5(), this.val$projectBase.getSda6(), this.val$projectBase.getSda7(), this.val$projectBase.getSda8(), this.val$projectBase.getSda9(), this.val$projectBase.getSda10(), this.val$projectBase.getSda11(), this.val$projectBase.getSda12(), this.val$projectBase.getSda13(), this.val$projectBase.getSda14(), this.val$projectBase.getSda15(), this.val$projectBase.getSda16(), this.val$projectBase.getSda17(), this.val$projectBase.getSda18(), this.val$projectBase.getSda19(), this.val$projectBase.getUda40(), this.val$projectBase.getUda41(), this.val$projectBase.getUda42(), this.val$projectBase.getUda43(), this.val$projectBase.getUda44(), this.val$projectBase.getUda45(), this.val$projectBase.getUda46(), this.val$projectBase.getUda47(), this.val$projectBase.getUda48(), this.val$projectBase.getUda49(), this.val$projectBase.getUda50(), this.val$projectBase.getUda51(), this.val$projectBase.getUda52(), this.val$projectBase.getUda53(), this.val$projectBase.getUda54(), this.val$projectBase.getUda55(), this.val$projectBase.getUda56(), this.val$projectBase.getUda57(), this.val$projectBase.getUda58(), this.val$projectBase.getUda59(), this.val$projIsTriggerEnabledFlag, this.val$projSettingAlterable, this.val$projEmailNotifyRules, "", this.val$projectBase.getEnabledUdasetConstraint(), this.val$projectBase.getCostManagementEnableFlag(), this.val$projectBase.getDailyReportEnabledFlag(), this.val$projectBase.getCustomerKey(), this.val$projectBase.getQualityIssueEnabledFlag(), this.val$projectBase.getAllowProjInfoEditByManager());
                    // Skipped without the workflow module or when the source project has no
                    // processes.
                    if (this.val$company.hasWorkflowModule() && this.val$project.getProjProcesses().size() > 0) {
                        this.this$0.taskFlowIF.cloneProjProcesses(this.val$project.getProjProcesses(), this.val$companyKey, this.templateKey);
                    }

                    if (this.val$company.hasWorkflowModule()) {
                        // The source project's issue processes are re-created one at a time under
                        // the template key; an empty list creates nothing.
                        List issueProcesses = this.this$0.marsDao.loadIssueProcesses(this.val$projObjKey);
                        Iterator iterator = issueProcesses.iterator();

                        while(iterator.hasNext()) {
                            IssueProcess process = (IssueProcess) iterator.next();
                            this.this$0.MarsDao.createIssueProcess(this.templateKey, process.getIssueTypeKey(), process.getProcessKey(), process.getIsDefaultProcessFlag(), process.getSendEmailNotifyFlag());
                        }
                    }

                    // These four definition copies run whatever the flags, from the source project
                    // key to the template key.
                    this.this$0.UdaDefDao.cloneUdaDefs(this.val$companyKey, this.val$projObjKey, this.templateKey);
                    this.this$0.SdaDefDao.cloneSDADefs(this.val$companyKey, this.val$projObjKey, this.templateKey);
                    this.this$0.SdaDefDao.cloneSdaSeqNo(this.val$projObjKey, this.templateKey);
                    this.this$0.BiaDefDao.cloneBIADefs(this.val$companyKey, this.val$projObjKey, this.templateKey);
                    // Using "Y".equals means a null flag compares false without throwing.
                    if ("Y".equals(this.val$marsEnabledFlag)) {
                        this.this$0.marsDao.cloneProjectIssueTypes(this.val$companyKey, this.val$projObjKey, this.templateKey);
                        this.this$0.marsDao.cloneIssueTypeMenuGroups(this.val$companyKey, this.val$projObjKey, this.templateKey);
                    }

                    // each call below runs through the TransRetryAspect around advice
                    if (this.val$publicReport) {
                        // The key is copied to a local and boxed, so the join point and the
                        // closure carry the same value.
                        int reportTemplateKey = this.templateKey;
                        // The join point records this callback as the caller, the outer service as
                        // the target, and the call's arguments for the aspect.
                        JoinPoint reportJoinPoint = Factory.makeJP(ajc$tjp_0, this, this.this$0, new Object[] {this.val$company, this.val$project, Conversions.intObject(reportTemplateKey)});
                        // The closure's state array must keep the order that
                        // ProjTemplateIFImpl$1$AjcClosure1.run reads back, index by index.
                        TransRetryAspect.aspectOf().annoteAboveMethod(new ProjTemplateIFImpl$1$AjcClosure1(new Object[] {this, this.this$0, this.val$company, this.val$project, Conversions.intObject(reportTemplateKey), reportJoinPoint}).linkClosureAndJoinPoint(4112));
                    }

                    // No flag gates sub-team creation, and its Map result is not kept here.
                    int subTeamTemplateKey = this.templateKey;
                    JoinPoint subTeamJoinPoint = Factory.makeJP(ajc$tjp_1, this, this.this$0, new Object[] {Conversions.intObject(this.val$companyKey), Conversions.intObject(subTeamTemplateKey), this.val$subTeamKeys, this.val$subTeams});
                    // The state order matches ProjTemplateIFImpl$1$AjcClosure3.run: callback,
                    // service, company key, template key, key list, team list, join point.
                    TransRetryAspect.aspectOf().annoteAboveMethod(new ProjTemplateIFImpl$1$AjcClosure3(new Object[] {this, this.this$0, Conversions.intObject(this.val$companyKey), Conversions.intObject(subTeamTemplateKey), this.val$subTeamKeys, this.val$subTeams, subTeamJoinPoint}).linkClosureAndJoinPoint(4112));
                    if (this.val$triggerEnabled) {
                        int triggerTemplateKey = this.templateKey;
                        JoinPoint triggerJoinPoint = Factory.makeJP(ajc$tjp_2, this, this.this$0, new Object[] {Conversions.intObject(this.val$companyKey), Conversions.intObject(triggerTemplateKey), this.val$ruleInfos});
                        // The state order matches ProjTemplateIFImpl$1$AjcClosure5.run, with
                        // ruleInfos just before the join point.
                        TransRetryAspect.aspectOf().annoteAboveMethod(new ProjTemplateIFImpl$1$AjcClosure5(new Object[] {this, this.this$0, Conversions.intObject(this.val$companyKey), Conversions.intObject(triggerTemplateKey), this.val$ruleInfos, triggerJoinPoint}).linkClosureAndJoinPoint(4112));
                    }

                    // This runs last and still under the company lock, passing triggerList as
                    // given.
                    this.this$0.createWebserviceTrigger(this.val$companyKey, this.templateKey, this.val$triggerList);
                }
            } catch (DataAccessException | ServerException e) {
                // The exception is printed, the transaction marked for rollback, and the
                // exception passed on, so the caller sees the failure instead of a key.
                e.printStackTrace();
                status.setRollbackOnly();
                throw e;
            }

            // Autoboxed to Integer, so the caller of the transaction template receives the key.
            return this.templateKey;
        }catch (Throwable thrown){
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Performs the real call behind closure 1; the callback and join point arguments only match
     * the closure's call shape.
     */
    static final void clonePublicReportsToTemplate_aroundBody0(ProjTemplateIFImpl$1 callback, ProjTemplateIFImpl impl, Company company, Project project, int templateKey, JoinPoint joinPoint) {
        impl.clonePublicReportsToTemplate(company, project, templateKey);
    }

    /**
     * createSubTeam declares ServerException, so the exception is rethrown unchecked to fit this
     * signature.
     */
    static final Map createSubTeam_aroundBody2(ProjTemplateIFImpl$1 callback, ProjTemplateIFImpl impl, int companyKey, int templateKey, List subTeamKeys, List subTeams, JoinPoint joinPoint) {
        try {
            return impl.createSubTeam(companyKey, templateKey, subTeamKeys, subTeams);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Performs the real call behind closure 5 and passes ruleInfos unchanged.
     */
    static final void createTaskEmailNotificationTriggers_aroundBody4(ProjTemplateIFImpl$1 callback, ProjTemplateIFImpl impl, int companyKey, int templateKey, List ruleInfos, JoinPoint joinPoint) {
        impl.createTaskEmailNotificationTriggers(companyKey, templateKey, ruleInfos);
    }

    /**
     * Builds one method-call static part per advised call, each giving the declaring type,
     * parameter types and names, declared exceptions and return type.
     */
    private static void ajc$preClinit() {
        Factory factory = new Factory("ProjTemplateIFImpl.java", ProjTemplateIFImpl$1.class);
        ajc$tjp_0 = factory.makeSJP("method-call",
                factory.makeMethodSig("2", "clonePublicReportsToTemplate", "com.fenmetia.tm.server.ProjTemplateIFImpl",
                "com.fenmetia.tm.data.Company:com.fenmetia.tm.data.Project:int", "company:from:toProjKey", "", "void"), 421);
        ajc$tjp_1 = factory.makeSJP("method-call",
                factory.makeMethodSig("2", "createSubTeam", "com.fenmetia.tm.server.ProjTemplateIFImpl",
                "int:int:java.util.List:java.util.List", "companyKey:templateKey:subTeamKeys:subTeam",
                "com.fenmetia.framework.common.ServerException", "java.util.Map"), 424);
        ajc$tjp_2 = factory.makeSJP("method-call",
                factory.makeMethodSig("2", "createTaskEmailNotificationTriggers",
                "com.fenmetia.tm.server.ProjTemplateIFImpl", "int:int:java.util.List", "companyKey:templateKey:ruleInfos",
                "", "void"), 428);
    }

    // rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is unchecked and erased, so any throwable is thrown as it is; the
        // RuntimeException return type only lets callers write throw sneakyThrow(...).
        throw (T) thrown;
    }
}
