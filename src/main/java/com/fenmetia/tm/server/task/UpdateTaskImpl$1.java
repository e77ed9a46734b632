/*
 * Carries the values of one task update until Spring reports that the transaction has committed,
 * then runs the update's post-processing with them. The constructor only copies its arguments into
 * final fields. afterCommit packs those fields into a PostProcessArguments object, stores it on
 * the outer UpdateTaskImpl, and passes it to a PostProcessThread whose process method it calls
 * directly. A ValidationException from that step becomes a RuntimeException whose message joins
 * the distinct validation texts.
 */
package com.fenmetia.tm.server.task;

import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.common.ValidationMessage;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.ProjUda;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.ProjectBase;
import com.fenmetia.tm.data.TaskBase;
import com.fenmetia.tm.data.User;

import java.util.HashSet;
import java.util.Set;

import org.springframework.transaction.support.TransactionSynchronization;

class UpdateTaskImpl$1 implements TransactionSynchronization {
    /**
     * Each val$ field holds one constructor argument as given. afterCommit passes all 28 of them
     * to PostProcessArguments in declaration order, so adding or reordering one means changing the
     * fields, the constructor and that call together.
     */
    final User val$user;
    final Company val$company;
    final Project val$project;
    final TaskBase val$oldTask;
    final FormSetting val$formSetting;
    final boolean val$doAggregat;
    final int val$udaSet;
    final int val$companyKey;
    final int val$taskObjKey;
    final int val$projObjKey;
    final int val$oldParentObjKey;
    final ProjUda val$projUda;
    final ProjectBase val$proj;
    final boolean val$finalExecuteProcess;
    final int val$finalStateKey;
    final int val$finalOldProcessKey;
    final int val$finalProcessKey;
    final int val$finalPInstanceKey;
    /**
     * Unlike the other keys, this one stays a boxed Integer, so it may be null and is forwarded
     * without unboxing.
     */
    final Integer val$finalSInstanceKey;
    /**
     * This exception object is only held and forwarded as a value; nothing here throws it.
     */
    final ValidationException val$ve;
    final int val$finalNewParentObjKey;
    /**
     * The array reference is stored without copying, so afterCommit sees any later changes the
     * caller makes to its elements.
     */
    final String[] val$udaValues;
    final int val$taskOwnerKey;
    final User val$taskOwner;
    final boolean val$isFromValidToArchived;
    final boolean val$isFromArchivedToValid;
    final boolean val$changesParent;
    final boolean val$startWebService;
    /**
     * The enclosing instance. afterCommit writes its postProcessArguments field and uses it to
     * create the inner PostProcessArguments and PostProcessThread objects.
     */
    final UpdateTaskImpl updateTaskImpl;

    /**
     * Only stores references. No work happens until Spring calls afterCommit once the transaction
     * this object was registered with has committed.
     */
    UpdateTaskImpl$1(final UpdateTaskImpl updateTaskImpl, final User val$user, final Company val$company, final Project val$project, final TaskBase val$oldTask, final FormSetting val$formSetting, final boolean val$doAggregat, final int val$udaSet, final int val$companyKey, final int val$taskObjKey, final int val$projObjKey, final int val$oldParentObjKey, final ProjUda val$projUda, final ProjectBase val$proj, final boolean val$finalExecuteProcess, final int val$finalStateKey, final int val$finalOldProcessKey, final int val$finalProcessKey, final int val$finalPInstanceKey, final Integer val$finalSInstanceKey, final ValidationException val$ve, final int val$finalNewParentObjKey, final String[] val$udaValues, final int val$taskOwnerKey, final User val$taskOwner, final boolean val$isFromValidToArchived, final boolean val$isFromArchivedToValid, final boolean val$changesParent, final boolean val$startWebService) {
        this.updateTaskImpl = updateTaskImpl;
        this.val$user = val$user;
        this.val$company = val$company;
        this.val$project = val$project;
        this.val$oldTask = val$oldTask;
        this.val$formSetting = val$formSetting;
        this.val$doAggregat = val$doAggregat;
        this.val$udaSet = val$udaSet;
        this.val$companyKey = val$companyKey;
        this.val$taskObjKey = val$taskObjKey;
        this.val$projObjKey = val$projObjKey;
        this.val$oldParentObjKey = val$oldParentObjKey;
        this.val$projUda = val$projUda;
        this.val$proj = val$proj;
        this.val$finalExecuteProcess = val$finalExecuteProcess;
        this.val$finalStateKey = val$finalStateKey;
        this.val$finalOldProcessKey = val$finalOldProcessKey;
        this.val$finalProcessKey = val$finalProcessKey;
        this.val$finalPInstanceKey = val$finalPInstanceKey;
        this.val$finalSInstanceKey = val$finalSInstanceKey;
        this.val$ve = val$ve;
        this.val$finalNewParentObjKey = val$finalNewParentObjKey;
        this.val$udaValues = val$udaValues;
        this.val$taskOwnerKey = val$taskOwnerKey;
        this.val$taskOwner = val$taskOwner;
        this.val$isFromValidToArchived = val$isFromValidToArchived;
        this.val$isFromArchivedToValid = val$isFromArchivedToValid;
        this.val$changesParent = val$changesParent;
        this.val$startWebService = val$startWebService;
    }

    /**
     * Because this runs after the commit, the task update is already stored when post-processing
     * starts, and an exception thrown from here cannot roll it back.
     */
    public void afterCommit() {
        // Replaces any value left in the outer object's postProcessArguments field before building
        // the thread from it.
        this.updateTaskImpl.postProcessArguments = this.updateTaskImpl.new PostProcessArguments(this.val$user, this.val$company, this.val$project, this.val$oldTask, this.val$formSetting, this.val$doAggregat, this.val$udaSet, this.val$companyKey, this.val$taskObjKey, this.val$projObjKey, this.val$oldParentObjKey, this.val$projUda, this.val$proj, this.val$finalExecuteProcess, this.val$finalStateKey, this.val$finalOldProcessKey, this.val$finalProcessKey, this.val$finalPInstanceKey, this.val$finalSInstanceKey, this.val$ve, this.val$finalNewParentObjKey, this.val$udaValues, this.val$taskOwnerKey, this.val$taskOwner, this.val$isFromValidToArchived, this.val$isFromArchivedToValid, this.val$changesParent, this.val$startWebService);
        final UpdateTaskImpl.PostProcessThread t = this.updateTaskImpl.new PostProcessThread(this.updateTaskImpl.postProcessArguments);
        try {
            // Only ValidationException is caught here; any other exception from process leaves
            // afterCommit unchanged.
            t.process();
        }
        catch (final ValidationException validationException) {
            // A HashSet drops repeated texts but keeps no order, so messages A, B, A give either
            // A_B or B_A.
            final Set<String> veMsgSet = new HashSet<String>();
            for (final ValidationMessage veMsg : validationException.getMessages()) {
                veMsgSet.add(veMsg.getMessage());
            }
            // With no messages, the joined text is empty.
            final String msg = String.join("_", veMsgSet);
            // The original ValidationException is not attached as the cause, so only the joined
            // text reaches the caller.
            throw new RuntimeException(msg);
        }
    }
}
