package com.fenmetia.tm.server;

import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.spring.transRetry.TransRetryAspect;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.PercentCompletion;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.SCurveDateAndValue;
import com.fenmetia.tm.data.SCurveManager;
import com.fenmetia.tm.data.SCurveTaskData;
import com.fenmetia.tm.data.TaskBase;
import com.fenmetia.tm.data.TopicBase;
import com.fenmetia.tm.data.TreeNode;
import com.fenmetia.tm.data.TreeRoot;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;
import org.slf4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Service
public class GanttIFImpl implements GanttIF {
	
	private static final Logger _cat;
	
	@Autowired
	private CalendarIF calendarIF; 
	
	@Autowired
	private TaskIF taskIF;

	private static JoinPoint.StaticPart ajc$tjp_34;
	private static JoinPoint.StaticPart ajc$tjp_37;
	private static JoinPoint.StaticPart ajc$tjp_38;

    @Override
    @Transactional
    public int saveToBaseLine(Company company, Project project, List<TaskBase> taskList, String nextBaselineDateBasedOnActualDate, boolean processFinished)
    {
        // the body runs through TransRetryAspect's around advice
        try {
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_34, this, this, new Object[] {company, project, taskList,
                    nextBaselineDateBasedOnActualDate, Conversions.booleanObject(processFinished)});
            Object[] closureState = new Object[] {this, company, project, taskList, nextBaselineDateBasedOnActualDate,
                    Conversions.booleanObject(processFinished), joinPoint};
            return Conversions.intValue(TransRetryAspect.aspectOf().annoteAboveMethod(
                    new GanttIFImpl$AjcClosure109(closureState).linkClosureAndJoinPoint(69648)));
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    /* (non-Javadoc)
     * @see com.fenmetia.tm.server.GanttIF#comparePlannedTaskDate(com.fenmetia.framework.common.CtuDate, com.fenmetia.framework.common.CtuDate, java.util.List)
     */
    @Override
    public void comparePlannedTaskDate(CtuDate resultStartDate, CtuDate resultFinishDate, List<TaskBase> taskList) {
        for(TaskBase task : taskList) {
            compareStartAndFinish(resultStartDate, resultFinishDate, task.getPlannedStartDay(), task.getPlannedFinishDay());
        }
    }
    
    @Override
    public void compareBaselineTaskDate(CtuDate resultStartDate, CtuDate resultFinishDate, List<TaskBase> taskList) {
        for(TaskBase task : taskList){
            compareStartAndFinish(resultStartDate, resultFinishDate, task.getBaselineStartDay(), task.getBaselineFinishDay());
        }
    }

    /**
     * Widens the in/out range in resultStartDate and resultFinishDate to cover one task. Dates are
     * compared as YYYYMMDD ints, whose numeric order matches date order, and 0 means unset.
     */
    private void compareStartAndFinish(CtuDate resultStartDate, CtuDate resultFinishDate, CtuDate taskStartDate, CtuDate taskFinishDate) {
        
        int iTaskStartDate = taskStartDate.getYYYYMMDD();
        int iTaskFinishDate = taskFinishDate.getYYYYMMDD();
        int iResultStartDate = resultStartDate.getYYYYMMDD();
        int iResultFinishDate = resultFinishDate.getYYYYMMDD();
        
        // An unset result takes the task's value, so the first task seeds the range. If both are
        // 0, the result stays 0.
        iResultStartDate = iResultStartDate == 0 ? iTaskStartDate : iResultStartDate;
        iResultFinishDate = iResultFinishDate == 0 ? iTaskFinishDate : iResultFinishDate;
        
        // A task start of 0 is skipped, since as the smallest int it would always win the minimum.
        // Example: result 5..9 and task 0..12 give 5..12.
        if(iTaskStartDate > 0 && iTaskStartDate < iResultStartDate) {
            iResultStartDate = iTaskStartDate;
        }
        
        if(iTaskFinishDate > iResultFinishDate) {
            iResultFinishDate = iTaskFinishDate;
        }
        
        resultStartDate.setDate(iResultStartDate);
        resultFinishDate.setDate(iResultFinishDate);
    }

    @Override
    @Transactional
    public void saveToPercentCompletion(Company company, Project project, List<TaskBase> taskList)throws ServerException{
        // the body runs through TransRetryAspect's around advice
        try {
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_37, this, this, new Object[] {company, project, taskList});
            Object[] closureState = new Object[] {this, company, project, taskList, joinPoint};
            TransRetryAspect.aspectOf().annoteAboveMethod(
                    new GanttIFImpl$AjcClosure117(closureState).linkClosureAndJoinPoint(69648));
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    @Override
    public List<SCurveTaskData> getSCurveRawData(Company company, Project proj, CtuDate reportStartDate, CtuDate reportEndDate
    		,boolean isActualEnable,boolean isBasicEnable,boolean isPlannedEnable,int startingPoint,int wbsDepth,int interval,int type,int yearMode) throws ServerException {
        List<SCurveTaskData> result = new ArrayList<SCurveTaskData>();
        CtuDate statusDate  = proj.getProjBase().getStatusDay();// 확정한 기준
        SCurveTaskData d = null;
        List<SCurveTaskData> tree = new ArrayList<SCurveTaskData>();
        boolean hasBaseline = false;
        List<?> scheduleDrafts = taskIF.loadScheduleDraftForBaseLine(company.getCompanyKey(),proj.getProjObjKey());
		Map<Integer, String> allSeqNoMap = proj.getWbsCodeMap();
		// Baseline dates are copied into rows only when at least one schedule draft exists for the
		// project.
		if (scheduleDrafts != null && scheduleDrafts.size() > 0) {
			hasBaseline = true;
		}
		
		
		List<PercentCompletion> pcs = null;
        boolean hasActual = false;
        // If loading fails, the warning is logged and an empty list is used. hasActual then stays
        // false, no actual dates are copied, and no actual points are built.
        try {
        	pcs = loadPercentCompletion(proj.getProjObjKey());
        }catch (Exception e) {
        	_cat.warn("loadPercentCompletion()"+e.getMessage());
        	pcs = new ArrayList<PercentCompletion>();
		}
    	if (pcs != null && pcs.size() > 0 ){
    		hasActual = true;
    	}
        
        // This is the project root row: level 0, weight 100, and udaSet -1, so the actual-point
        // loop never matches it. It reaches result only in the 2-tier and 3-tier branches;
        // otherwise result stays empty.
        d = new SCurveTaskData();
        d.setObjKey(proj.getProjObjKey());
        d.setLevel(0);
        d.setWeight(100);
        d.setParentObjKey(0);
        d.setName(proj.getProjBase().getProjName());
        d.setWbsId("");
        d.setUdaSet(-1);
        d.setActualEnable(isActualEnable);
        d.setBasicEnable(isBasicEnable);
        d.setPlannedEnable(isPlannedEnable);
        tree.add(d);
        
        

    	if (proj.getProjBase().isTwoTier()){//2-Tier
    		List<TreeNode> tempTaskList = proj.getTreeRoot().getAllNodesInOrder();
    		TaskBase tb = null;
    		for(TreeNode node : tempTaskList) {
    			tb = (TaskBase)node.getValue();  
    			// Only non-archived nodes with udaSet 0 become rows. Rows whose task has an active
    			// task get udaSet 1 and no dates, so they get no actual points.
    			if(tb.getUdaSet() == 0 && !tb.isArchived()) {
    				 d = new SCurveTaskData();
    		         d.setObjKey(tb.getTaskObjKey());
    		         d.setLevel(node.getTreeLevel());
    		         d.setWeight(tb.getWeight());
    		         d.setParentObjKey(tb.getParentObjKey());
    		         d.setName(tb.getName());
    		         d.setWbsId(allSeqNoMap.get(tb.getTaskObjKey()));
    		         if(tb.hasActiveTask())
    		        	 d.setUdaSet(1);
    		         else
						 d.setUdaSet(0);
    		         d.setActualEnable(isActualEnable);
    		         d.setBasicEnable(isBasicEnable);
    		         d.setPlannedEnable(isPlannedEnable);
					 d.setSpiOption(tb.getPercentageEstMethod());
    		         if(!tb.hasActiveTask()){
    		        	 if(hasActual){
        		        	 d.setActualStart(tb.getAS());
        		        	 d.setActualEnd(tb.getAF());
    		        	 }
    		        	 if(hasBaseline){
	    		        	 d.setBaselineStart(tb.getBS());
	    		        	 d.setBaselineEnd(tb.getBF());
    		        	 }
    		        	 d.setPlannedStart(tb.getES());
    		        	 d.setPlannedEnd(tb.getEF());
    		         }
    		         tree.add(d);
    			}
    		}
    		result.addAll(tree);
    	}else if (proj.getProjBase().isThreeTier()){//3-Tier
    		List<TreeNode> tempTopicList = proj.getTreeRoot().getAllNodesInOrder();
    		TopicBase tp = null;
    		for(TreeNode node : tempTopicList) {
    			tp = (TopicBase)node.getValue();
    			if(!tp.isArchived()) {
    				d = new SCurveTaskData();
    		         d.setObjKey(tp.getTopicObjKey());
    		         d.setLevel(node.getTreeLevel());
    		         d.setWeight(tp.getWeight());
    		         d.setParentObjKey(tp.getParentObjKey());
    		         d.setName(tp.getTopicSummary());
    		         d.setWbsId(allSeqNoMap.get(tp.getTopicObjKey()));
    		         d.setUdaSet(1);
    		         d.setActualEnable(isActualEnable);
    		         d.setBasicEnable(isBasicEnable);
    		         d.setPlannedEnable(isPlannedEnable);
    		         tree.add(d);
    			}
    		}
    		// Each task row goes right after its parent row, at the parent's level plus one.
    		// Because tree includes the root row, tasks whose parent is the project key also
    		// appear, at level 1.
    		List<TaskBase> tempTaskList = proj.getTasks();
    		
    		for(SCurveTaskData data : tree) {
    			result.add(data);
    			
    			for(TaskBase tb : tempTaskList) {
    				if(tb.getParentObjKey() == data.getObjKey() && !tb.isArchived()) {
    					d = new SCurveTaskData();
		    	         d.setObjKey(tb.getTaskObjKey());
		    	         d.setLevel(data.getLevel() + 1);
		    	         d.setWeight(tb.getWeight());
		    	         d.setParentObjKey(tb.getParentObjKey());
		    	         d.setName(tb.getName());
		    	         d.setWbsId(allSeqNoMap.get(tb.getTaskObjKey()));
		    	         d.setUdaSet(0);
		    	         d.setActualEnable(isActualEnable);
		    	         d.setBasicEnable(isBasicEnable);
		    	         d.setPlannedEnable(isPlannedEnable);

						d.setSpiOption(tb.getPercentageEstMethod());
		    	         if(hasActual){
	        	        	 d.setActualStart(tb.getAS());
	        	        	 d.setActualEnd(tb.getAF());
	    	        	 }
	    	        	 if(hasBaseline){
	    		        	 d.setBaselineStart(tb.getBS());
	    		        	 d.setBaselineEnd(tb.getBF());
	    	        	 }
	    	        	 d.setPlannedStart(tb.getES());
	    	        	 d.setPlannedEnd(tb.getEF());
		    	         
		    	         result.add(d);
    				}
    			}
    		}
    	}


          
        // Builds the actual S-curve points for task rows (udaSet 0) from the percent-completion
        // records with the same objKey. Each pass scans the whole pcs list.
        for(SCurveTaskData aData : result){
        	
        		SCurveDateAndValue v = null;
        		List<SCurveDateAndValue> list = null;
        		if (aData.getUdaSet() ==0) {
        			list = new ArrayList<SCurveDateAndValue>();
        			
	            	for(PercentCompletion pc : pcs){
	            		if (pc.getObjKey() == aData.getObjKey()){
	            			v = new SCurveDateAndValue();
	            			// A committed day is used as the point date, but never later than the
	            			// row's actual end when one is set.
	            			if(pc.getCommittedDay() != null && !pc.getCommittedDay().isEmpty()) {
	            				if(aData.getActualEnd() != null && !aData.getActualEnd().isEmpty()) {
	            					if (pc.getCommittedDay().isOlder(aData.getActualEnd())){
		            		    		v.setDate(pc.getCommittedDay());
		            		    	}else{
		            		    		v.setDate(aData.getActualEnd());
		            		    	}
	            				}else {
	            					v.setDate(pc.getCommittedDay());
	            				}
	            				
	            		    	v.setValue(pc.getPercentage());
	            		    	list.add(v);
	            			}else {
	            				// Without a committed day, a nonzero percentage is dated at the
	            				// actual end. A zero percentage is dated at the later of the
	            				// actual end and the status date. With no actual end, the status
	            				// date is used.
	            				try {
									if(aData.getActualEnd() != null && !aData.getActualEnd().isEmpty()) {
										if (pc.getPercentage()!=0){
			            		    		// Fresh CtuDate copies keep later changes to the point
			            		    		// from reaching the row's or project's date objects.
			            		    		v.setDate(new CtuDate(aData.getActualEnd().getYYYYMMDD()));
			            		    	}else{
			            		    		if (aData.getActualEnd().isOlder(statusDate)){
			            		    			v.setDate(new CtuDate(statusDate.getYYYYMMDD()));
			            		    		}else {
			            		    			v.setDate(new CtuDate(aData.getActualEnd().getYYYYMMDD()));
			            		    		}
			            		    	}
									}else {
										v.setDate(new CtuDate(statusDate.getYYYYMMDD()));
									}
								} catch (Exception e) {
									// Any failure while building these dates is rethrown wrapped
									// in ServerException.
									throw new ServerException(e);
								}
	            		    	v.setValue(pc.getPercentage());
	            		    	list.add(v);
	            			}
	            		}
	            	}
	            	aData.setActualShortDataList(list);
        		
    			
        	}
        }
        _cat.debug("enter GanttIFImpl 4");
        List tmCalendarList = calendarIF.getTMCalendarList(company.getCompanyKey(), proj.getProjObjKey()); 

        SCurveManager manager = 
        	new SCurveManager(result, 
        			proj.getProjBase().getStartCtuDate(),
        			proj.getProjBase().getPlannedFinishDay(), 
        			reportStartDate,//period start 
        			reportEndDate,//period end
        			statusDate,
        			startingPoint,
        			wbsDepth,
        			interval,
        			type,
        			proj.getProjBase().useWorkingDay(), tmCalendarList,yearMode);

        _cat.debug("'{}({})' project scurve calculating", proj.getProjBase().getProjName(), proj.getProjObjKey());
        manager.execute();
        result = manager.getResult();
        
        
        return result;
    }

    @Override
    @Transactional(propagation = Propagation.REQUIRES_NEW)
    public void saveSCurve(int companyKey, int projObjKey, List<SCurveTaskData> sCurveRawData) throws ServerException {
        // the body runs through TransRetryAspect's around advice
        try {
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_38, this, this, new Object[] {Conversions.intObject(companyKey),
                    Conversions.intObject(projObjKey), sCurveRawData});
            Object[] closureState = new Object[] {this, Conversions.intObject(companyKey),
                    Conversions.intObject(projObjKey), sCurveRawData, joinPoint};
            TransRetryAspect.aspectOf().annoteAboveMethod(
                    new GanttIFImpl$AjcClosure121(closureState).linkClosureAndJoinPoint(69648));
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    /**
     * A leaf returns its own weight. A parent ignores its own weight and returns the sum of its
     * leaves' weights, skipping children missing from tasksMap. Example: leaves 30 and 20 give 50.
     */
    private int calculate2TiersWeight(TaskBase taskBase, HashMap<Integer, TaskBase> tasksMap, TreeRoot treeRoot) throws ServerException {
    	int taskKey = taskBase.getTaskObjKey();
    	
    	List<TreeNode> treeNodeList = treeRoot.getList(taskKey);
    	if(treeNodeList == null || treeNodeList.size() == 0) {	// if leaf node 
    		return taskBase.getWeight();
    	}
    	
    	int totalWeight = 0;
    	for(TreeNode node : treeNodeList) {
    		TaskBase subTask = tasksMap.get(node.getNodeKey());
    		if(subTask == null) continue;
    		int weight = calculate2TiersWeight(subTask, tasksMap, treeRoot);
    		totalWeight += weight;
    	}
    	return totalWeight;
    }
    	
    private float calculate2TiersPercentCompletion(TaskBase taskBase, HashMap<Integer, TaskBase> tasksMap, HashMap<Integer, Integer> weightMap, TreeRoot treeRoot) throws ServerException {
    	int taskKey = taskBase.getTaskObjKey();
    	
    	List<TreeNode> treeNodeList = treeRoot.getList(taskKey);
    	// For a leaf, the denominator defaults to its own weight. It is replaced by the parent's
    	// entry in weightMap when present, and by absWeight when the task has an active task and
    	// absWeight > 0. Example: rate 80, weight 30, parent total 50 gives 48.
    	if(treeNodeList == null || treeNodeList.size() == 0) {	// if leaf node 
    		int totalWeight = taskBase.getWeight();
    		if(weightMap.containsKey(taskBase.getParentObjKey()))
				totalWeight = weightMap.get(taskBase.getParentObjKey());
    		if(taskBase.hasActiveTask() && taskBase.getAbsWeight() > 0)
    			totalWeight = taskBase.getAbsWeight();
    		
    		float rate = taskBase.getPercentCompletionInPeriod();
			// A non-positive denominator yields 0 rather than dividing.
			if(totalWeight > 0)
				return rate*taskBase.getWeight()/totalWeight;
			else
			return 0;
    	}
    	
    	float totalPercentCompletion = 0;
    	for(TreeNode node : treeNodeList) {
    		TaskBase subTask = tasksMap.get(node.getNodeKey());
    		if(subTask == null) continue;
    		float subPercentCompletion = calculate2TiersPercentCompletion(subTask, tasksMap, weightMap, treeRoot);
    		//Estimated PC = PC*Weight / Total Weight
    		subPercentCompletion = subPercentCompletion / (subTask.getWeight() == 0 ? 1 : subTask.getWeight());
    		totalPercentCompletion += subPercentCompletion;
    	}
    	return totalPercentCompletion;
    	
    }
    /**
     * A topic with direct tasks returns the sum of those tasks' weights and does not descend into
     * subtopics. Otherwise it sums its subtopics recursively, and a null branch list gives 0.
     */
    private int calculate3TiersWeight(TopicBase topicBase, HashMap<Integer, List<TaskBase>> taskMapByParent, TreeRoot treeRoot) throws ServerException {
    	int topicObjKey = topicBase.getTopicObjKey();
    	int totalWeight = 0;
    	
    	if(taskMapByParent.containsKey(topicObjKey)) {
    		List<TaskBase> subTasks = taskMapByParent.get(topicObjKey);
    		if(subTasks != null) {
	    		for(TaskBase subTask: subTasks) {
	        		totalWeight += subTask.getWeight();
	        	}
    		}
    		return totalWeight;
    	}
    	
    	List<TreeNode> branchList = treeRoot.getList(topicObjKey);
    	if(branchList == null) return totalWeight; 
    	
    	for(TreeNode branch : branchList) {
    		TopicBase branchTopic =  (TopicBase) branch.getValue();
    		totalWeight+=calculate3TiersWeight(branchTopic, taskMapByParent,treeRoot);
    	}
    	
    	return totalWeight;
    }
   
    private float calculate3TiersPercentCompletion(TopicBase topicBase, HashMap<Integer, List<TaskBase>> tasksMapByParent, HashMap<Integer, Integer> weightMap, TreeRoot treeRoot) throws ServerException {
    	float totalPercentCompletion = 0;
    	int topicObjKey = topicBase.getTopicObjKey();
    	
    	List<TreeNode> treeNodeList = treeRoot.getList(topicObjKey);
    	// Parsed as null || (empty && no tasks). A null child list returns 0 even if the topic has
    	// tasks, and this return keeps the loop below from seeing null.
    	if(treeNodeList == null || treeNodeList.size() == 0 && !tasksMapByParent.containsKey(topicObjKey)) 
    		return totalPercentCompletion;
    	
    	if(tasksMapByParent.containsKey(topicObjKey)) {
    		
    		// Unboxing requires weightMap to hold an entry for every topic that has tasks. A zero
    		// total is treated as 1, and a positive absWeight takes precedence.
    		int totalWeight = weightMap.get(topicObjKey);
    		totalWeight = totalWeight == 0 ? 1 : totalWeight;
    		
    		if(topicBase.getAbsWeight() > 0)
    			totalWeight = topicBase.getAbsWeight();
    		
    		List<TaskBase> subTasks = tasksMapByParent.get(topicObjKey);
    		if(subTasks != null) {
	    		for(TaskBase taskBase: subTasks) {
	    	    	float rate = taskBase.getPercentCompletionInPeriod();
	    			if(totalWeight > 0)
	    				totalPercentCompletion += rate*taskBase.getWeight()/totalWeight;
	            }
    		}
    	}
    	
    	// Subtopic contributions are added on top of the topic's own tasks' contributions.
    	for(TreeNode node : treeNodeList) {
    		TopicBase subTopic = (TopicBase)node.getValue();
    		totalPercentCompletion += calculate3TiersPercentCompletion(subTopic, tasksMapByParent, weightMap, treeRoot);
    	}
    	
    	return totalPercentCompletion;
    }
}
