/*
 * Computes schedule and earned-value figures (pv, ev, ac, pp, sp, and sp per baseline draft) for
 * one node of a project's work-package tree and writes them to the database. The constructor does
 * all the computing: it builds a ParentStat for each non-archived child, recursing down the tree,
 * combines the children's values as weight-averaged figures, and stores each child as soon as it
 * has been folded in. Nodes that have precomputed sub-task statistics take those values as given
 * and derive only scheduled progress. Every instance reads the same ProjStat. store() must run
 * after construction, and the caller stores the top node itself.
 */
package com.fenmetia.tm.data.statistics.projPerformance;

import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.tm.data.TaskBase;
import com.fenmetia.tm.data.TaskStatistics;
import com.fenmetia.tm.data.TopicBase;
import com.fenmetia.tm.data.TreeNode;
import com.fenmetia.tm.data.WorkPackage;
import com.fenmetia.tm.data.dao.StatisticsDaoIF;
import com.fenmetia.tm.data.dao.TaskDaoIF;
import com.fenmetia.tm.server.ObjIFImpl;
import com.fenmetia.tm.server.TaskIF;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowire;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Configurable;
import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.transaction.annotation.Transactional;

/**
 * preConstruction = true makes Spring inject the DAOs before the constructor body runs, which the
 * constructor needs because it reaches taskIF while recursing.
 */
@Configurable(autowire = Autowire.BY_TYPE, preConstruction = true)
class ParentStat {
	private Logger _cat = LoggerFactory.getLogger(getClass());
	
	Auxiliary _aux = null;
	
	@Autowired
	private StatisticsDaoIF statisticsDao;
	@Autowired
	private TaskIF taskIF;
	@Autowired
	private TaskDaoIF taskDao;
	
	private ProjStat _projStat = null;
	private int _parentObjKey = 0;//TopicKey or TaskKey
	private TreeNode _parentWpNode = null;
	private Object _parentObj = null;
	/**
	 * Set from ObjIFImpl.getObjBaseType. prepareResultFromChildren reads 2 as a topic and anything
	 * else as a task, while store reads 3 as a task and anything else as a topic.
	 */
	private int _parentObjType = 1;
	/**
	 * Set when the whole project is refreshed or this key is in the partial-update set. It is also
	 * raised when any descendant needs storing, so ancestors of a changed node get rewritten too.
	 */
	private boolean needUpdateDB = false;
	
	public boolean isNeedUpdateDB(){
		return this.needUpdateDB;
	}
	
	public int _ownerKey = 0;
	public double _weight = 0.0;
	public double _pv = 0.0;
	public double _ev = 0.0;
	public double _ac = 0.0;
	public double _pp = 0.0;
	public double _sp = 0.0;
	/**
	 * Scheduled progress per baseline draft. _sp is copied from the entry of the highest draft
	 * key.
	 */
	public Map<Integer/*draft key*/, Double/*baseline sp*/> _draftKeyM2Sp =
			new HashMap<Integer/*draft key*/, Double/*baseline sp*/>();
	
	ParentStat(ProjStat projStat, int parentObjKey)throws ServerException{
		this._projStat = projStat;
		this._parentObjKey = parentObjKey;
		if(projStat.isWholeProjectUpdate()){
			this.needUpdateDB = true;
		}else{
			this.needUpdateDB = this._projStat._portOfUpdateTaskObjKeys.contains(this._parentObjKey);
		}
		// Sub-task statistics replace the tree walk entirely, so such a node's own children are
		// never visited.
		if(this._projStat._taskObjKeyM2SubTaskStatistics.containsKey(this._parentObjKey)){
			this.prepareResultFromSubTaskStatistics();
			return;
		}
		this._parentWpNode = this._projStat._proj.getTreeRoot().getTreeNode(this._parentObjKey);
		// A key missing from the tree, or with no value, keeps weight 0 and therefore adds nothing
		// to its parent's averages.
		if(null == this._parentWpNode){
			return;
		}
		
		this._parentObj = this._parentWpNode.getValue();
		if(null == this._parentObj){
			return;
		}
		
		this._parentObjType = ObjIFImpl.getObjBaseType(this._parentObj);
		
		this.prepareResultFromChildren();
	}
	
	/**
	 * Writes the per-draft scheduled progress first, then the statistics row. loadTaskStatistics
	 * serves only as an existence check: an EmptyResultDataAccessException means there is no row
	 * yet, so one is created instead of updated.
	 */
	@Transactional
	public void store(){
		if(!this.needUpdateDB){
			return;
		}
		
		//save actual SP to DB.
		for(int draftKey : this._draftKeyM2Sp.keySet()){
			this.taskDao.setActivityScheduledProgress(draftKey, this._parentObjKey, this._draftKeyM2Sp.get(draftKey).floatValue());
		}
		
		// Only the scheduled progress is written for these nodes. Their statistics row is left
		// untouched.
		if(this._projStat._taskObjKeyM2SubTaskStatistics.containsKey(this._parentObjKey)){//statistics of a sub task are taken as they are
			return;
		}
		
		try{
			statisticsDao.loadTaskStatistics(this._projStat._company.getCompanyKey(), 
					this._projStat._proj.getProjObjKey(), this._parentObjKey);
			
			statisticsDao.updateTaskStatistics(this._projStat._company.getCompanyKey(), this._projStat._proj.getProjObjKey(), 
					this._parentObjKey, this._ownerKey, -1, -1, (float)this._pv, (float)this._ev, (float)this._ac, (float)this._sp, (float)this._pp,
					"Y");
		}catch(EmptyResultDataAccessException e){
			// Without a tree object there is nothing to tell whether the node has tasks, so no row
			// is created.
			if(null == this._parentObj){
				return;
			}
			
			boolean hasTask = false;
			if(this._parentObjType == 3){
				hasTask = ((TaskBase)this._parentObj).hasTask();
			}else{
				hasTask = ((TopicBase)this._parentObj).hasTask();
			}
			
			// Nodes with tasks get -1, -1 and "Y". Nodes without tasks get 0, 0 and "N".
			if(hasTask){
				statisticsDao.createTaskStatistics(this._projStat._company.getCompanyKey(), this._projStat._proj.getProjObjKey(), 
						this._parentObjKey, this._ownerKey, -1, -1, (float)this._pv, (float)this._ev, (float)this._ac, (float)this._sp, (float)this._pp,
						"Y");
			}else{
				statisticsDao.createTaskStatistics(this._projStat._company.getCompanyKey(), this._projStat._proj.getProjObjKey(), 
						this._parentObjKey, this._ownerKey, 0, 0, (float)this._pv, (float)this._ev, (float)this._ac, (float)this._sp, (float)this._pp,
						"N");
			}
		}
	}
	
	/**
	 * Copies the sub-task figures, then computes scheduled progress for each draft whose baseline
	 * activity, found under the key "draftKey,objKey", has a baseline start day and is not
	 * archived.
	 */
	private void prepareResultFromSubTaskStatistics(){
		TaskStatistics subTs = this._projStat._taskObjKeyM2SubTaskStatistics.get(this._parentObjKey);
		if(null == subTs){
			return;
		}
		
		this._ownerKey = subTs.getTaskOwnerKey();
		this._weight = subTs.getWeight();
		this._pv = subTs.getPv();
		this._ev = subTs.getEv();
		this._ac = subTs.getAc();
		this._pp = subTs.getPp();
		
		int currentBaselineDraftKey = -1;
		for(int draftKey : this._projStat._draftKeyM2BaselineActivityList.keySet()){
			TaskBase activity = this._projStat._draftKeyCommaObjKeyM2BaselineActivity.get(draftKey + "," + this._parentObjKey);
			if(null == activity){
				continue;
			}
			if(!activity.getBaselineStartDay().isEmpty() && activity.getIsArchivedFlag().equalsIgnoreCase("N")){
				this._draftKeyM2Sp.put(draftKey, 
						this.calcCompletedSchedulePercentage(activity.getPercentageEstMethod(), activity.getBaselineStartDay(), 
								activity.getBaselineFinishDay(), activity.getBaselineDuration(), this._projStat._proj.getProjBase().getStatusDay()));
			}
			
			// The highest draft counts even if its sp was skipped. With drafts 4 and 7, where
			// draft 7's activity has no baseline start, current becomes 7, which has no map entry,
			// so _sp stays 0.
			if(currentBaselineDraftKey < draftKey){
				currentBaselineDraftKey = draftKey;
			}
		}
		if(currentBaselineDraftKey != -1 && this._draftKeyM2Sp.containsKey(currentBaselineDraftKey)){
			this._sp = this._draftKeyM2Sp.get(currentBaselineDraftKey);
		}
	}
	/**
	 * Averages the children by weight. For example, weights 2 and 3 with ev 40 and 90 give (80 +
	 * 270) / 5 = 70.
	 */
	private void prepareResultFromChildren()throws ServerException{
		//prepare owner and weight
		List<WorkPackage> children = null;
		boolean doesTopicHasTask = false;
		if(this._parentObjType == 2){
			this._ownerKey = ((TopicBase)this._parentObj).getTopicOwnerKey();
			this._weight = ((TopicBase)this._parentObj).getWeight();
			doesTopicHasTask = ((TopicBase)this._parentObj).hasActiveTask();
		}else {
			this._ownerKey = ((TaskBase)this._parentObj).getTaskOwnerKey();
			this._weight = ((TaskBase)this._parentObj).getWeight();
		}
		
		//prepare pv, ev, pp and sp
		double weightedEvSum = 0.0;
		double weightedPvSum = 0.0;
		double weightedPpSum = 0.0;
		double accumWeight = 0.0;
		Map<Integer/*draft key*/, Double> draftKeyM2WeightedSpSum = new HashMap<Integer, Double>();
		Map<Integer/*draft key*/, Double> draftKeyM2AccumWeight4Sp = new HashMap<Integer, Double>();
		
		// For a topic with an active task, the children come from taskIF instead of the tree node.
		children = (doesTopicHasTask) ? new ArrayList<WorkPackage>(this.taskIF.getAllTasksByParentKey(this._projStat._proj, this._parentObjKey)) : this._parentWpNode.getChildrenValues();
		for(WorkPackage child : children){
			if(child.isArchived()){//exclude archived activities
				continue;
			}
			final ParentStat childStat = new ParentStat(this._projStat, child.getWorkPackageKey());
			
			//a child that needs to be stored forces the parent to be stored too
			if(!this.needUpdateDB && childStat.isNeedUpdateDB()){
				this.needUpdateDB = true;
			}
			
			weightedEvSum += childStat._ev * childStat._weight;
			weightedPvSum += childStat._pv * childStat._weight;
			weightedPpSum += childStat._pp * childStat._weight;
			accumWeight += childStat._weight;
			
			// Each draft's sp is averaged only over children that reported that draft. With child
			// A (weight 2, draft 5 sp 50) and child B (weight 3, no draft 5), draft 5 gets 100 / 2
			// = 50.
			for(int draftKey : childStat._draftKeyM2Sp.keySet()){
				if(!draftKeyM2WeightedSpSum.containsKey(draftKey)){
					draftKeyM2WeightedSpSum.put(draftKey, 0.0);
				}
				double weightedSpSum = draftKeyM2WeightedSpSum.get(draftKey);
				weightedSpSum += childStat._draftKeyM2Sp.get(draftKey) * childStat._weight;
				draftKeyM2WeightedSpSum.put(draftKey, weightedSpSum);
				
				if(!draftKeyM2AccumWeight4Sp.containsKey(draftKey)){
					draftKeyM2AccumWeight4Sp.put(draftKey, 0.0);
				}
				double accumWeight4Sp = draftKeyM2AccumWeight4Sp.get(draftKey);
				accumWeight4Sp += childStat._weight;
				draftKeyM2AccumWeight4Sp.put(draftKey, accumWeight4Sp);
			}
			
			// The child has already stored its own children while it was being constructed, so
			// every descendant is written once, bottom-up.
			childStat.store();
		}
		
		// If the total weight is zero, pv, ev and pp stay at 0 instead of being divided by zero.
		if(accumWeight != 0.0){
			this._pv = weightedPvSum / accumWeight;
			this._ev = weightedEvSum / accumWeight;
			this._ac = this._ac / accumWeight;//AC is not accumulated from the children.
			
			this._pp = weightedPpSum / accumWeight;
		}
		
		int currentBaselineDraftKey = -1;
		for(int draftKey : draftKeyM2WeightedSpSum.keySet()){
			double actualSp = 0.0;
			if(draftKeyM2AccumWeight4Sp.containsKey(draftKey) && draftKeyM2AccumWeight4Sp.get(draftKey) != 0.0){
				actualSp = draftKeyM2WeightedSpSum.get(draftKey) / draftKeyM2AccumWeight4Sp.get(draftKey);
			}
			
			this._draftKeyM2Sp.put(draftKey, actualSp);
			if(currentBaselineDraftKey < draftKey){
				currentBaselineDraftKey = draftKey;
			}
		}
		if(currentBaselineDraftKey != -1 && this._draftKeyM2Sp.containsKey(currentBaselineDraftKey)){
			this._sp = this._draftKeyM2Sp.get(currentBaselineDraftKey);
		}
	}
	
	/**
	 * Returns a percentage from 0 upward. An empty status day gives 0. A baseline finish on or
	 * before the status day gives 100. A status day before the baseline start gives 0.
	 */
	private double calcCompletedSchedulePercentage(int percentageEstMethod, 
			CtuDate bs, CtuDate bf, int bd, CtuDate statusDay){
		if(statusDay.isEmpty()){//this means no status at all.
			return 0.0;
		}
		
		if(!bf.isEmpty() && bf.isOlderOrEqual(statusDay)){
			return 100.0;
		}
		
		if(!bs.isEmpty() && statusDay.isOlder(bs)){
			return 0.0;
		}
		
		double ret = 0.0;
		switch(percentageEstMethod){
			// Method 0 gives 50 once the baseline start is on or before the status day.
			case 0://50 percent once started
				if(!bs.isEmpty() && bs.isOlderOrEqual(statusDay)){
					ret = 50.0;
				}
				break;
			// Method 2 gives the elapsed duration from baseline start to the status day as a share
			// of the baseline duration. For example, 3 of 10 gives 30. Any other method gives 0.
			case 2://linear
				if(!bs.isEmpty() && bd != 0){
					ret = this._projStat._aux.calcDuration(bs, statusDay) * 100.0 / bd;
				}
				break;
			default:
				break;
		}
		
		return ret;
	}
}
