/*
 * Rebuilds each task the parent batch update computes as an SPTaskBase carrying spProjVersion and
 * four gov_* fund values from the same form row. Old tasks are fetched through SPProjDao by their
 * deduplicated keys, and after the update SP aggregation runs ahead of the parent's
 * post-processing. The final spProjVersion set in the constructor is shared by the task rebuild
 * and the aggregation. Construction fails for any udaSet other than 0.
 */
package com.fenmetia.tm.server.batchprocess;

import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.Literal;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.ProjAttribute;
import com.fenmetia.tm.data.ProjTeam;
import com.fenmetia.tm.data.SPTaskBase;
import com.fenmetia.tm.data.TaskBase;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.server.aggregate.AggregateSPBia;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.LinkedList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BatchUpdateSPTask extends BatchUpdateTask{
	private Logger _cat = LoggerFactory.getLogger(this.getClass());
	
	/**
	 * Stamped on every SPTaskBase built here and passed to AggregateSPBia; it cannot change for
	 * the life of the instance.
	 */
	private final int spProjVersion;
	public BatchUpdateSPTask(int companyKey, int projObjKey, User user,
			int udaSet, FormSetting fs, ProjAttribute projAttribute,
			ProjTeam projTeam, CtuResourceBundle rb, int spProjVersion) throws ServerException, ValidationException {
		super(companyKey, projObjKey, user, udaSet, fs, projAttribute, projTeam, rb);
		// Only udaSet 0 passes this check. It runs after the super constructor, so whatever that
		// constructor does has already happened when the ServerException is thrown.
		if(udaSet !=0)
		 throw new ServerException("Batch Update SPTask failed!");
		this.spProjVersion = spProjVersion;
	}

	@Override
	protected TaskBase computeTask(int rowNumber, TaskBase oldTaskBase)
			throws ServerException {
		// oldTaskBase must be an SPTaskBase, or this cast throws ClassCastException before the row
		// is computed.
		SPTaskBase oldSPTaskBase = (SPTaskBase)oldTaskBase;
		TaskBase taskBase = super.computeTask(rowNumber,oldTaskBase);
		// Each TaskBase value is passed through in constructor order, followed by spProjVersion
		// and the four gov_* fund values read from the mfs row with the same extra arguments
		// (-99999D, 3). A TaskBase value not listed here does not reach the returned task.
		SPTaskBase spTaskBase = new SPTaskBase(taskBase.getTaskObjKey(), taskBase.getCompanyKey(), taskBase.getProjObjKey(), taskBase.getParentObjKey(), taskBase.getParentObjType(), taskBase.getSeqNo(), taskBase.getStateKey(), taskBase.getTaskOwnerKey(), taskBase.getProjName(), taskBase.getStateName(), taskBase.getTaskOwnerID(), taskBase.getTaskOwnerName(), taskBase.getProcessKey(), taskBase.getProcessID(), taskBase.getProcessName(), taskBase.getProcessInstanceKey(), taskBase.getStateInstanceKey(), taskBase.getDeadline(), taskBase.getNextInCharge(), taskBase.getTopicSummary(), taskBase.getCreatedAt(), taskBase.getLastModifiedAt(), taskBase.getCreatedBy(), taskBase.getCreatedByID(), taskBase.getCreatedByName(), taskBase.getIsArchivedFlag(), taskBase.getIsMultiDecisionFlag(), taskBase.getTaskId(), taskBase.getTaskDesc(), taskBase.getAccessList(), taskBase.getUserGroupAccessList(), taskBase.getSubTeamAccessList(), taskBase.getOrgAccessList(), taskBase.getHasDocFlag(), taskBase.getHasUdaSet2TaskFlag(), taskBase.getHasUdaSet3TaskFlag(), taskBase.getHasUdaSet4TaskFlag(), taskBase.getHasUdaSet6TaskFlag(), taskBase.getHasUdaSet7TaskFlag(), taskBase.getHasIssueFlag(), taskBase.getLockedFlag(), taskBase.getLocked_by(), taskBase.getProjStatus(), taskBase.getProjIsFinishedStateFlag(), taskBase.getProjIsRejectedStateFlag(), taskBase.getUdaSet(), taskBase.getSdaSet(), taskBase.getEarlyStart(), taskBase.getEarlyFinish(), taskBase.getLateStart(), taskBase.getLateFinish(), taskBase.getActualStart(), taskBase.getActualFinish(), taskBase.getPlannedStart(), taskBase.getPlannedFinish(), taskBase.getBaselineStart(), taskBase.getBaselineFinish(), taskBase.getEstimatedFinish(), taskBase.getRemainingDuration(), taskBase.getOriginalDuration(), taskBase.getDurationAtCompletion(), taskBase.getActualDuration(), taskBase.getBaselineDuration(), taskBase.getTotalFloat(), taskBase.getStartDateVariance(), taskBase.getFinishDateVariance(), taskBase.getSchedulePercentage(), taskBase.getPerformancePercentage(), taskBase.getPercentageEstMethod(), taskBase.getNormalWeight(), taskBase.getAbsWeight(),taskBase.getPercentCompletionInPeriod(),taskBase.getPercentCompletionToDate(), taskBase.getSda0(), taskBase.getSda1(), taskBase.getSda2(), taskBase.getSda3(), taskBase.getSda4(), taskBase.getSda5(), taskBase.getSda6(), taskBase.getSda7(), taskBase.getSda8(), taskBase.getSda9(), taskBase.getSda10(), taskBase.getSda11(), taskBase.getSda12(), taskBase.getSda13(), taskBase.getSda14(), taskBase.getSda15(), taskBase.getSda16(), taskBase.getSda17(), taskBase.getSda18(), taskBase.getSda19(), taskBase.getUda0(), taskBase.getUda1(), taskBase.getUda2(), taskBase.getUda3(), taskBase.getUda4(), taskBase.getUda5(), taskBase.getUda6(), taskBase.getUda7(), taskBase.getUda8(), taskBase.getUda9(), taskBase.getUda10(), taskBase.getUda11(), taskBase.getUda12(), taskBase.getUda13(), taskBase.getUda14(), taskBase.getUda15(), taskBase.getUda16(), taskBase.getUda17(), taskBase.getUda18(), taskBase.getUda19(), taskBase.getUda60(), taskBase.getUda61(), taskBase.getUda62(), taskBase.getUda63(), taskBase.getUda64(), taskBase.getUda65(), taskBase.getUda66(), taskBase.getUda67(), taskBase.getUda68(), taskBase.getUda69(), taskBase.getUda70(), taskBase.getUda71(), taskBase.getUda72(), taskBase.getUda73(), taskBase.getUda74(), taskBase.getUda75(), taskBase.getUda76(), taskBase.getUda77(), taskBase.getUda78(), taskBase.getUda79(), taskBase.getKnowledgeTypes(), taskBase.getIsMilestoneFlag(), taskBase.getHasTaskFlag(), taskBase.getIsOnCPFlag(), taskBase.getMppTaskUniqueID(), taskBase.getCreatedFromMPPFlag(), taskBase.getLockedColumnsRefNumbers(), taskBase.getContainSubTaskFlag(), taskBase.getAttachmentNumber(),spProjVersion,mfs.getDouble("gov_commissioned_fund", rowNumber, -99999D, 3), mfs.getDouble("gov_grants_fund", rowNumber, -99999D, 3), mfs.getDouble("gov_others_fund", rowNumber, -99999D, 3), mfs.getDouble("gov_owned_fund", rowNumber, -99999D, 3));
		// tmpWBSCode is not a constructor argument, so it is copied separately; without this the
		// returned task would lack the parent's WBS code.
		spTaskBase.setTmpWBSCode(taskBase.getTmpWBSCode());
		return spTaskBase;
	}

	/**
	 * Builds a condition on t.task_obj_key from the deduplicated oldTaskObjKeys and loads the
	 * matching SP tasks. Keys are ints, so the text holds only digits, commas and the fixed SQL
	 * words. An SQLException is rethrown as ServerException.
	 */
	@Override
	protected List<TaskBase> loadOldTasks() throws ServerException {
		Connection conn = null;
		List targets = new LinkedList();
		StringBuilder sb = new StringBuilder();
		int[] uniqueTaskKeys = removeDuplicateNumberInArray(oldTaskObjKeys);
		// Under 1000 unique keys a single IN list is written. Zero keys give " t.task_obj_key IN
		// ()" once the closing parenthesis below is added.
		if(uniqueTaskKeys.length <1000){
			sb.append(" t.task_obj_key IN (");
			for(int i= 0;i<uniqueTaskKeys.length;i++){
				sb.append(uniqueTaskKeys[i]);
				if(i<uniqueTaskKeys.length-1) sb.append(",");
			}
		}
		else{
			// split the keys into OR-ed IN clauses of at most 1000 keys each
			sb.append(" (t.task_obj_key IN (");
			for(int i= 0;i<uniqueTaskKeys.length;i++){
				// At each index that is a positive multiple of 1000, the trailing comma is removed
				// and a new IN list opens with that key. For 2500 keys this gives IN (k0..k999) OR
				// IN (k1000..k1999) OR IN (k2000..k2499). Exactly 1000 keys land in this branch
				// and give one list inside the outer parenthesis.
				if(i%1000 == 0 && i>0) {
					sb.deleteCharAt(sb.length()-1);
					sb.append(") OR t.task_obj_key IN ( ").append(uniqueTaskKeys[i]).append(",");
				}else{
					sb.append(uniqueTaskKeys[i]).append(",");
				}
			}
			// Drops the comma after the last key and closes the last IN list; the append below
			// then closes the outer group opened at the start of this branch.
			sb.deleteCharAt(sb.length()-1);
			sb.append(")");
		}
		sb.append(")");
		try {
			conn = tmDB.getConnection();
			// The built condition goes to SPProjDao.findSPTasks as a Literal together with
			// companyKey, and that list is returned as is.
			targets = SPProjDao.findSPTasks(conn, companyKey, new Literal(
					sb.toString()));
		} catch (SQLException sqle) {
			throw new ServerException("load old sptasks failed! ", sqle);
		} finally {
			// Runs on both success and failure, so the tmDB connection is released even when
			// findSPTasks throws.
			dbUtil.closeQuietly(conn);
		}
		return targets;
	}

	@Override
	public void postProcess(List<TaskBase> newTasks){
		// Aggregation runs first, then the cached project is removed, then the parent
		// post-processing runs. If AggregateSPBia throws, super.postProcess (which also removes
		// the cached project) still runs, and the failure is then rethrown to the caller.
		try {
			// Uses the same project and spProjVersion as the rebuilt tasks. A ServerException from
			// constructing it or from the aggregation call lands in the catch below.
			AggregateSPBia agSpBia = new AggregateSPBia(companyKey, projObjKey, spProjVersion);
			agSpBia.aggregatedBiasAndCleanParentAfterUpdate(newTasks);
			objIF.removeCachedObject(companyKey, projObjKey);
		} catch (ServerException se) {
			_cat.warn("init AggregateSPBia failed! " + se);
			super.postProcess(newTasks);
			// The cause is kept inside an unchecked IllegalStateException. The super call after
			// the try block is skipped on this path, so the parent step runs exactly once either
			// way.
			throw new IllegalStateException("init AggregateSPBia failed!", se);
		}
		super.postProcess(newTasks);
	}
}
