/*
 * Rolls four funding amounts (commissioned, grants, others, owned) up a task tree for one company,
 * project and version. The tree is collected level by level from the project, then walked from the
 * deepest level upward. Each group's sums go to the parent task, or to the project for the top
 * group, so higher levels add up already updated children. The public entry points may first reset
 * a changed task's parent, then always run the full roll-up; every read and write goes through the
 * injected spProjIF.
 */
package com.fenmetia.tm.server.aggregate;

import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.SPTaskBase;
import com.fenmetia.tm.data.TaskBase;
import com.fenmetia.tm.server.SPProjIF;

import java.util.LinkedList;
import java.util.List;

import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowire;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Configurable;

/**
 * spProjIF is injected by Spring when the object is created with new, so a plain constructor call
 * gets the autowired interface.
 */
@Configurable(autowire = Autowire.BY_TYPE)
public class AggregateSPBia {
	private org.slf4j.Logger _cat;
	
	@Autowired
	private SPProjIF spProjIF;
	/**
	 * These three keys scope every load and update, so one instance only ever touches a single
	 * project version.
	 */
	private int companyKey;
	private int projObjKey;
	private int spProjVersion;
	
	public AggregateSPBia(int companyKey, int projObjKey, int spProjVersion) throws ServerException {
		_cat = LoggerFactory.getLogger(this.getClass());
		this.companyKey = companyKey;
		this.projObjKey = projObjKey;
		this.spProjVersion = spProjVersion;
	}
	
	public void aggregatedBias() throws ServerException {
		// Groups come out top level first, so taking them from the end reaches the deepest
		// children before their parents.
		LinkedList<List<SPTaskBase>> listOrder = getTaskOrderList();
		
		while (!listOrder.isEmpty()) {
			// Each group holds the non-archived children of one parent, so the parentObjKey kept
			// from any member is that group's parent.
			List<SPTaskBase> spTaskBases = listOrder.removeLast();
			
			// -99999 marks a sum that has no value yet
			double sumOfCommissioned = -99999;
			double sumOfGrants = -99999;
			double sumOfOthers = -99999;
			double sumOfOwned = -99999;
			int parentObjKey = -1;
			for (SPTaskBase spTaskBaseTmp : spTaskBases) {
				// The task is reloaded rather than read from the list, because a deeper group
				// handled earlier may have written new sums onto it.
				SPTaskBase spTaskBase = spProjIF.getSPTask(spTaskBaseTmp.getTaskObjKey(), companyKey, spProjVersion);
				
				// A sum is set to 0 only on the first child with a value, so children 10, no value
				// and 5 give 15, while a group where no child has a value keeps the marker.
				if (!isNullSpValue(spTaskBase.getGovCommissionedFund())) {
					if (isNullSpValue(sumOfCommissioned))
						sumOfCommissioned = 0;
					sumOfCommissioned += spTaskBase.getGovCommissionedFund();
				}
				
				if (!isNullSpValue(spTaskBase.getGovGrantsFund())) {
					if (isNullSpValue(sumOfGrants))
						sumOfGrants = 0;
					sumOfGrants += spTaskBase.getGovGrantsFund();
				}
				
				if (!isNullSpValue(spTaskBase.getGovOthersFund())) {
					if (isNullSpValue(sumOfOthers))
						sumOfOthers = 0;
					sumOfOthers += spTaskBase.getGovOthersFund();
				}
				
				if (!isNullSpValue(spTaskBase.getGovOwnedFund())) {
					if (isNullSpValue(sumOfOwned))
						sumOfOwned = 0;
					sumOfOwned += spTaskBase.getGovOwnedFund();
				}
				
				parentObjKey = spTaskBase.getParentObjKey();
			}
			
			// Any group except the last writes to a parent task, and only fields that got a value,
			// so a parent keeps its old figure when none of its children has one.
			if (!listOrder.isEmpty()) {
				if (!isNullSpValue(sumOfCommissioned))
					spProjIF.updateCommissionedFundOfSpTask(parentObjKey, spProjVersion, sumOfCommissioned);
				
				if (!isNullSpValue(sumOfGrants))
					spProjIF.updateGrantsFundOfSpTask(parentObjKey, spProjVersion, sumOfGrants);
				
				if (!isNullSpValue(sumOfOthers))
					spProjIF.updateOthersFundOfSpTask(parentObjKey, spProjVersion, sumOfOthers);
				
				if (!isNullSpValue(sumOfOwned))
					spProjIF.updateOwnedFundOfSpTask(parentObjKey, spProjVersion, sumOfOwned);				
			} else {				
				// The last group is the project's direct children; here a missing sum is written
				// as 0 rather than skipped, so the project always gets all four fields.
				double sumOfCommissionedValue = 0;
				double sumOfGrantsValue = 0;
				double sumOfOthersValue = 0;
				double sumOfOwnedValue = 0;
				
				if (!isNullSpValue(sumOfCommissioned))
					sumOfCommissionedValue = sumOfCommissioned;
				
				if (!isNullSpValue(sumOfGrants))
					sumOfGrantsValue = sumOfGrants;
				
				if (!isNullSpValue(sumOfOthers))
					sumOfOthersValue = sumOfOthers;
				
				if (!isNullSpValue(sumOfOwned))
					sumOfOwnedValue = sumOfOwned;
				
				spProjIF.updateCommissionedFundOfSpProj(parentObjKey, spProjVersion, sumOfCommissionedValue);
				spProjIF.updateGrantsFundOfSpProj(parentObjKey, spProjVersion, sumOfGrantsValue);
				spProjIF.updateOthersFundOfSpProj(parentObjKey, spProjVersion, sumOfOthersValue);
				spProjIF.updateOwnedFundOfSpProj(parentObjKey, spProjVersion, sumOfOwnedValue);
			}
		}
	}
	
	/**
	 * Nothing happens if no task is found for the key.
	 */
	private void checkAndCleanParentSpTaskAfterUpdate(int taskObjKey){		
		SPTaskBase spTaskBase = spProjIF.getSPTask(taskObjKey, companyKey, spProjVersion);
		
		if (spTaskBase != null)			
			checkAndCleanParentSpTaskAfterChange(spTaskBase);
	}
	
	/**
	 * Cleaning runs first because aggregatedBias never writes an empty sum to a parent task, so a
	 * parent whose children lost every value would otherwise keep a stale figure.
	 */
	public void aggregatedBiasAndCleanParentAfterUpdate(TaskBase changedTask) throws ServerException {
		if (changedTask != null)
			checkAndCleanParentSpTaskAfterUpdate(changedTask.getTaskObjKey());
		
		aggregatedBias();
	}
	
	/**
	 * Cleans the parent of each changed task, then aggregates once for the whole batch.
	 */
	public void aggregatedBiasAndCleanParentAfterUpdate(List<TaskBase> changedTasks) throws ServerException {
		if (changedTasks != null) {			
			for (TaskBase changedTask : changedTasks) {
				checkAndCleanParentSpTaskAfterUpdate(changedTask.getTaskObjKey());
			}
		}
		
		aggregatedBias();
	}
	
	public void aggregatedBiasAndCleanParentAfterUpdate(FormSetting fs) throws ServerException {
		// The taskmove form value is split on commas into task keys.
		List<String> archivedTasksKeys = CtuUtil.makeTokens(fs.getValue("taskmove"), ",");
		for (String taskKeyStr : archivedTasksKeys) {
			try {
				checkAndCleanParentSpTaskAfterUpdate(Integer.parseInt(taskKeyStr));				
			} catch (NumberFormatException e) {
				// non-numeric keys are skipped
			}
		}
		
		aggregatedBias();
	}
	
	/**
	 * What counts as an empty value is decided by spProjIF, including the marker used by the sums
	 * in this class.
	 */
	private boolean isNullSpValue(Number value) {		
		return spProjIF.isNullSpValue(value);
	}
	
	// Collects the child task lists level by level, breadth first from the project
	private LinkedList<List<SPTaskBase>> getTaskOrderList() throws ServerException {
		LinkedList<List<SPTaskBase>> ret = new LinkedList<List<SPTaskBase>>();
		LinkedList<Integer> queue = new LinkedList<Integer>();
		
		List<SPTaskBase> spTaskBaseList = spProjIF.loadNonArchivedSPTasks(spProjVersion, companyKey, projObjKey);
		
		// Empty child lists are not added, so every entry has at least one task and an empty
		// project yields an empty list.
		if (!spTaskBaseList.isEmpty())
			ret.add(spTaskBaseList);
		
		for (SPTaskBase spTaskBase : spTaskBaseList) {
			queue.addLast(spTaskBase.getTaskObjKey());
		}
		
		// Each popped key loads that task's children and queues them, so deeper levels always come
		// after shallower ones in ret.
		while (!queue.isEmpty()) {
			int objKey = queue.poll();
			
			List<SPTaskBase> spTaskBases = spProjIF.loadNonArchivedSPTasks(spProjVersion, companyKey, objKey);
			
			if (!spTaskBases.isEmpty()) {
				ret.add(spTaskBases);
			}
			
			for (SPTaskBase spTaskBase : spTaskBases) {
				queue.addLast(spTaskBase.getTaskObjKey());
			}
		}
		
		return ret;
	}
	
	/**
	 * Sums the siblings of the changed task and resets only the funds none of them has: the
	 * project gets 0.0 and a parent task gets the still-empty sum. Funds that have values are left
	 * for aggregatedBias to write.
	 */
	private void checkAndCleanParentSpTaskAfterChange(SPTaskBase changedTask) {
		int parentObjKey = changedTask.getParentObjKey();
		List<SPTaskBase> childTaskBases = spProjIF.loadNonArchivedSPTasks(spProjVersion, companyKey, parentObjKey);
		
		double sumOfCommissioned = -99999;
		double sumOfGrants = -99999;
		double sumOfOthers = -99999;
		double sumOfOwned = -99999;
		for (SPTaskBase childTask : childTaskBases) {
			if (!isNullSpValue(childTask.getGovCommissionedFund())) {
				if (isNullSpValue(sumOfCommissioned))
					sumOfCommissioned = 0;
				sumOfCommissioned += childTask.getGovCommissionedFund();
			}
			
			if (!isNullSpValue(childTask.getGovGrantsFund())) {
				if (isNullSpValue(sumOfGrants))
					sumOfGrants = 0;
				sumOfGrants += childTask.getGovGrantsFund();
			}
			
			if (!isNullSpValue(childTask.getGovOthersFund())) {
				if (isNullSpValue(sumOfOthers))
					sumOfOthers = 0;
				sumOfOthers += childTask.getGovOthersFund();
			}
			
			if (!isNullSpValue(childTask.getGovOwnedFund())) {
				if (isNullSpValue(sumOfOwned))
					sumOfOwned = 0;
				sumOfOwned += childTask.getGovOwnedFund();
			}
		}
		
		if (changedTask.isAtFirstLevel()) {			
			if (isNullSpValue(sumOfCommissioned))
				spProjIF.updateCommissionedFundOfSpProj(parentObjKey, spProjVersion, 0.0);
			if (isNullSpValue(sumOfGrants))
				spProjIF.updateGrantsFundOfSpProj(parentObjKey, spProjVersion, 0.0);
			if (isNullSpValue(sumOfOthers))
				spProjIF.updateOthersFundOfSpProj(parentObjKey, spProjVersion, 0.0);
			if (isNullSpValue(sumOfOwned))
				spProjIF.updateOwnedFundOfSpProj(parentObjKey, spProjVersion, 0.0);
		} else {
			if (isNullSpValue(sumOfCommissioned))
				spProjIF.updateCommissionedFundOfSpTask(parentObjKey, spProjVersion, sumOfCommissioned);
			if (isNullSpValue(sumOfGrants))
				spProjIF.updateGrantsFundOfSpTask(parentObjKey, spProjVersion, sumOfGrants);
			if (isNullSpValue(sumOfOthers))
				spProjIF.updateOthersFundOfSpTask(parentObjKey, spProjVersion, sumOfOthers);
			if (isNullSpValue(sumOfOwned))
				spProjIF.updateOwnedFundOfSpTask(parentObjKey, spProjVersion, sumOfOwned);
		}
	}
}
