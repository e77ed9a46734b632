/*
 * Turns rows of a batch form into SP tasks: the parent class builds a row as a generic TaskBase,
 * and this subclass copies it into an SPTaskBase that also carries the SP project version and four
 * fund amounts read from the same row. The version fixed at construction is used both by that
 * conversion and by post-processing. Post-processing aggregates for that project and version and
 * drops the cached project object before the parent's post-processing runs. Both constructors
 * reject any udaSet other than 0.
 */
package com.fenmetia.tm.server.batchprocess;

import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.ProjAttribute;
import com.fenmetia.tm.data.ProjTeam;
import com.fenmetia.tm.data.SPTaskBase;
import com.fenmetia.tm.data.TaskBase;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.server.aggregate.AggregateSPBia;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BatchCreateSPTask extends BatchCreateTask{
	
	 private Logger _cat = LoggerFactory.getLogger(this.getClass());
	 
	 /**
	  * Fixed for the whole batch: it is stamped on every SPTaskBase built in computeTask and
	  * passed to AggregateSPBia in postProcess.
	  */
	 private final int spProjVersion;
	 
    /**
     * Takes an explicit parent object key and type and forwards them, with the other arguments, to
     * the matching parent constructor.
     */
    public BatchCreateSPTask(int companyKey, int projObjKey, int parentObjKey,
            int parentObjType, User user, int udaSet, int sdaSet,
            int percentageEstMethod, FormSetting fs, ProjAttribute projAttribute, ProjTeam projTeam,
            CtuResourceBundle rb, int spProjVersion) throws ServerException, ValidationException {
        super(companyKey, projObjKey, parentObjKey, parentObjType, user, udaSet, sdaSet,
                percentageEstMethod, fs, projAttribute, projTeam, rb);
        // The parent constructor has already run when this check fails, so for example udaSet 2
        // throws ServerException and no instance is returned.
        if (udaSet != 0) {
            throw new ServerException("Batch Create SPTask failed!");
        }
        this.spProjVersion=spProjVersion;

    }

    /**
     * Uses the parent constructor that takes no parent object key or type; the same udaSet 0 rule
     * applies.
     */
    public BatchCreateSPTask(int companyKey, int projObjKey, User user, int udaSet, int sdaSet,
            int percentageEstMethod, FormSetting fs, ProjAttribute projAttribute, ProjTeam projTeam,
            CtuResourceBundle rb, int spProjVersion)
            throws ServerException,
                ValidationException
    {
        super(companyKey, projObjKey, user, udaSet, sdaSet, percentageEstMethod, fs, projAttribute, projTeam, rb);
        if(udaSet!=0){
            throw new ServerException("Batch Create SPTask failed!");
        }
        this.spProjVersion = spProjVersion;
    }

    @Override
    protected TaskBase computeTask(int rowNumber) throws ServerException {
        // Row parsing stays in the parent; the code below only copies the parent's result and adds
        // SP-specific values.
        TaskBase taskBase = super.computeTask(rowNumber);

        // Positional copy of every TaskBase value into SPTaskBase, followed by spProjVersion and
        // four fund amounts read through mfs for this rowNumber, each with -99999.0 as the default
        // argument. Adding or reordering a field means matching SPTaskBase's constructor order
        // here.
        SPTaskBase spTaskBase = new SPTaskBase(taskBase.getTaskObjKey(), taskBase.getCompanyKey(), taskBase.getProjObjKey(),
                taskBase.getParentObjKey(), taskBase.getParentObjType(), taskBase.getSeqNo(), taskBase.getStateKey(), taskBase.getTaskOwnerKey(),
                taskBase.getProjName(), taskBase.getStateName(), taskBase.getTaskOwnerID(), taskBase.getTaskOwnerName(),
                taskBase.getProcessKey(), taskBase.getProcessID(), taskBase.getProcessName(), taskBase.getProcessInstanceKey(),
                taskBase.getStateInstanceKey(), taskBase.getDeadline(), taskBase.getNextInCharge(), taskBase.getTopicSummary(),
                taskBase.getCreatedAt(), taskBase.getLastModifiedAt(), taskBase.getCreatedBy(), taskBase.getCreatedByID(), taskBase.getCreatedByName(),
                taskBase.getIsArchivedFlag(), taskBase.getIsMultiDecisionFlag(), taskBase.getTaskId(), taskBase.getTaskDesc(),
                taskBase.getAccessList(), taskBase.getUserGroupAccessList(), taskBase.getSubTeamAccessList(), taskBase.getOrgAccessList(),
                taskBase.getHasDocFlag(), taskBase.getHasUdaSet2TaskFlag(), taskBase.getHasUdaSet3TaskFlag(), taskBase.getHasUdaSet4TaskFlag(),
                taskBase.getHasUdaSet6TaskFlag(), taskBase.getHasUdaSet7TaskFlag(), taskBase.getHasIssueFlag(), taskBase.getLockedFlag(),
                taskBase.getLocked_by(), taskBase.getProjStatus(), taskBase.getProjIsFinishedStateFlag(), taskBase.getProjIsRejectedStateFlag(),
                taskBase.getUdaSet(), taskBase.getSdaSet(), taskBase.getEarlyStart(), taskBase.getEarlyFinish(), taskBase.getLateStart(), taskBase.getLateFinish(),
                taskBase.getActualStart(), taskBase.getActualFinish(), taskBase.getPlannedStart(), taskBase.getPlannedFinish(), taskBase.getBaselineStart(),
                taskBase.getBaselineFinish(), taskBase.getEstimatedFinish(), taskBase.getRemainingDuration(), taskBase.getOriginalDuration(),
                taskBase.getDurationAtCompletion(), taskBase.getActualDuration(), taskBase.getBaselineDuration(), taskBase.getTotalFloat(),
                taskBase.getStartDateVariance(), taskBase.getFinishDateVariance(), taskBase.getSchedulePercentage(),
                taskBase.getPerformancePercentage(), taskBase.getPercentageEstMethod(), taskBase.getNormalWeight(), taskBase.getAbsWeight(),
                taskBase.getPercentCompletionInPeriod(), taskBase.getPercentCompletionToDate(), taskBase.getSda0(), taskBase.getSda1(),
                taskBase.getSda2(), taskBase.getSda3(), taskBase.getSda4(), taskBase.getSda5(), taskBase.getSda6(), taskBase.getSda7(),
                taskBase.getSda8(), taskBase.getSda9(), taskBase.getSda10(), taskBase.getSda11(), taskBase.getSda12(), taskBase.getSda13(),
                taskBase.getSda14(), taskBase.getSda15(), taskBase.getSda16(), taskBase.getSda17(), taskBase.getSda18(), taskBase.getSda19(),
                taskBase.getUda0(), taskBase.getUda1(), taskBase.getUda2(), taskBase.getUda3(), taskBase.getUda4(), taskBase.getUda5(),
                taskBase.getUda6(), taskBase.getUda7(), taskBase.getUda8(), taskBase.getUda9(), taskBase.getUda10(), taskBase.getUda11(),
                taskBase.getUda12(), taskBase.getUda13(), taskBase.getUda14(), taskBase.getUda15(), taskBase.getUda16(), taskBase.getUda17(),
                taskBase.getUda18(), taskBase.getUda19(), taskBase.getUda60(), taskBase.getUda61(),
                taskBase.getUda62(), taskBase.getUda63(), taskBase.getUda64(), taskBase.getUda65(), taskBase.getUda66(), taskBase.getUda67(),
                taskBase.getUda68(), taskBase.getUda69(), taskBase.getUda70(), taskBase.getUda71(), taskBase.getUda72(), taskBase.getUda73(),
                taskBase.getUda74(), taskBase.getUda75(), taskBase.getUda76(), taskBase.getUda77(), taskBase.getUda78(), taskBase.getUda79(),
                taskBase.getKnowledgeTypes(), taskBase.getIsMilestoneFlag(), taskBase.getHasTaskFlag(), taskBase.getIsOnCPFlag(),
                taskBase.getMppTaskUniqueID(), taskBase.getCreatedFromMPPFlag(), taskBase.getLockedColumnsRefNumbers(), taskBase.getContainSubTaskFlag(),
                taskBase.getAttachmentNumber(), spProjVersion,
                mfs.getDouble("gov_commissioned_fund", rowNumber, -99999.0, Integer.valueOf(3)),
                mfs.getDouble("gov_grants_fund", rowNumber, -99999.0, Integer.valueOf(3)),
                mfs.getDouble("gov_others_fund", rowNumber, -99999.0, Integer.valueOf(3)),
                mfs.getDouble("gov_owned_fund", rowNumber, -99999.0, Integer.valueOf(3)));

        // The temporary WBS code is not a constructor argument, so without this line the SP task
        // would not carry the value held on the generic task.
        spTaskBase.setTmpWBSCode(taskBase.getTmpWBSCode());

        return spTaskBase;
    }

    /**
     * On success or on a ServerException, the parent's post-processing runs after aggregation; any
     * other exception from the try block propagates and skips it.
     */
    @Override
   
    public void postProcess(List<TaskBase> newTasks) {
        AggregateSPBia agSpBia=null;
        // aggregate SP
        try{
             // Aggregation is scoped to this company, project and spProjVersion.
             agSpBia = new AggregateSPBia(companyKey, projObjKey, spProjVersion);
             agSpBia.aggregatedBias();
            // Reached only when aggregation completes; after a ServerException the cached object
            // for this project is left in place.
            objIF.removeCachedObject(companyKey, projObjKey);
        }catch (ServerException se){
            _cat.warn("init AggregateSPBia failed! "+se);
            // The parent's post-processing still runs for the new tasks before the failure is
            // rethrown. It is wrapped as IllegalStateException because postProcess declares no
            // checked exceptions.
            super.postProcess(newTasks);
            throw new IllegalStateException("init AggregateSPBia failed!", se);
        }
        super.postProcess(newTasks);
    }

    
}
