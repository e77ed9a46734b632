/*
 * Serves Gantt-chart scheduling for tasks. It reads task dependencies through TaskDaoIF, converts
 * them to and from short predecessor text made of an id, a two-letter constraint type and a lag,
 * builds a readable dependency summary, and measures WBS tree depth. The writing operations
 * (schedule update, dependency update and delete, baseline save) and the schedule-draft lookup do
 * not run their work inline. Each packs its arguments and a join point into a closure object and
 * passes it to TransRetryAspect, which runs it. decodeGanttPredecessors and
 * encodeGanttPredecessors look up translateMap in opposite directions: decode goes from a
 * displayed id to an object-key string, encode from an object-key string to an id.
 */
package com.fenmetia.tm.server;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.spring.transRetry.TransRetryAspect;
import com.fenmetia.tm.app.AppConstants;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.ProjectBase;
import com.fenmetia.tm.data.ScheduleDraft;
import com.fenmetia.tm.data.TaskBase;
import com.fenmetia.tm.data.TaskDependency;
import com.fenmetia.tm.data.TimeBasedWorkPackage;
import com.fenmetia.tm.data.TreeNode;
import com.fenmetia.tm.data.TreeRoot;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.dao.TaskDaoIF;
import com.fenmetia.tm.data.schedule.TaskDependencyCollection;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Spring service bean; both collaborators below are injected, so the class is meant to be obtained
 * from the container rather than constructed directly.
 */
@Service
public class GanttIFImpl implements GanttIF {

    @Autowired
    private TaskDaoIF TaskDao;
    @Autowired
    private TaskIF taskIF;
    /**
     * Static join-point descriptors given to Factory.makeJP, one per closure-run method: 27
     * schedule update, 28 and 29 the two dependency updates, 30 delete, 31 schedule-draft lookup,
     * 32 baseline save.
     */
    private static JoinPoint.StaticPart ajc$tjp_27;
    private static JoinPoint.StaticPart ajc$tjp_28;
    private static JoinPoint.StaticPart ajc$tjp_29;
    private static JoinPoint.StaticPart ajc$tjp_30;
    private static JoinPoint.StaticPart ajc$tjp_31;
    private static JoinPoint.StaticPart ajc$tjp_32;

    //方法体由TransRetryAspect通过closure执行
    @Override
	@Transactional
	public void updateTaskSchedule(int companyKey, int projObjKey, int taskObjKey, int earlyStart, int earlyFinish, 
		int lateStart, int lateFinish, int actualStart, int actualFinish, int plannedStart, int plannedFinish, 
		int estimatedFinish, int remaining, int original,
		int durationAtCompletion ,int actualDuration ,int totalFloat ,int startDateVariance ,int finishDateVariance ) {  
        try {
	        // Every argument is boxed twice: once into the closure's array, after this, and once
	        // into the join point's argument list. A new parameter must be added to both arrays in
	        // the same position.
	        TransRetryAspect.aspectOf().annoteAboveMethod(new GanttIFImpl$AjcClosure87(new Object[]{this, Conversions.intObject(companyKey), Conversions.intObject(projObjKey), Conversions.intObject(taskObjKey), Conversions.intObject(earlyStart), Conversions.intObject(earlyFinish), Conversions.intObject(lateStart), Conversions.intObject(lateFinish), Conversions.intObject(actualStart), Conversions.intObject(actualFinish), Conversions.intObject(plannedStart), Conversions.intObject(plannedFinish), Conversions.intObject(estimatedFinish), Conversions.intObject(remaining), Conversions.intObject(original), Conversions.intObject(durationAtCompletion), Conversions.intObject(actualDuration), Conversions.intObject(totalFloat), Conversions.intObject(startDateVariance), Conversions.intObject(finishDateVariance), Factory.makeJP(ajc$tjp_27, this, this, new Object[]{Conversions.intObject(companyKey), Conversions.intObject(projObjKey), Conversions.intObject(taskObjKey), Conversions.intObject(earlyStart), Conversions.intObject(earlyFinish), Conversions.intObject(lateStart), Conversions.intObject(lateFinish), Conversions.intObject(actualStart), Conversions.intObject(actualFinish), Conversions.intObject(plannedStart), Conversions.intObject(plannedFinish), Conversions.intObject(estimatedFinish), Conversions.intObject(remaining), Conversions.intObject(original), Conversions.intObject(durationAtCompletion), Conversions.intObject(actualDuration), Conversions.intObject(totalFloat), Conversions.intObject(startDateVariance), Conversions.intObject(finishDateVariance)})}).linkClosureAndJoinPoint(69648));
        } catch (Throwable ex) {
            // Any Throwable from the aspect or the closure is passed to rethrow$, and what that
            // returns is thrown, so callers see no checked Throwable from this method.
            throw rethrow$(ex);
        }
	}

    @Override
	public List<TaskDependency> getTaskDependency(int taskObjKey) {
        return TaskDao.loadTaskDependencies(taskObjKey);
    }
    
    @Override
    public HashMap<Integer, List<TaskDependency>> getTaskDependencyByProject(int projObjKey) {
        // Groups the project's dependencies by the task that owns them. For example, rows for
        // tasks 7, 9, 7 give {7=[first, third], 9=[second]}, with each list keeping DAO order.
        HashMap result = new HashMap();
        List allDependency = TaskDao.loadTaskDependenciesByProj(projObjKey);
        Iterator iterator = allDependency.iterator();
        do {
            if (!iterator.hasNext()) {
                break;
            }
            TaskDependency td = (TaskDependency) iterator.next();
            int taskObjKey = td.getTaskObjKey();
            List taskDependencys = null;
            // The first row for a task creates its LinkedList; later rows append to the list
            // already stored. The put below then simply stores the same list again.
            if (result.containsKey(Integer.valueOf(taskObjKey))) {
                taskDependencys = (List) result.get(Integer.valueOf(taskObjKey));
            } else {
                taskDependencys = new LinkedList();
            }
            taskDependencys.add(td);
            result.put(Integer.valueOf(taskObjKey), taskDependencys);
        } while (true);
        return result;
    }

    @Override
    public List<TaskDependency> getTaskDependencyByProjectKey(int projectObjKey) {
        return TaskDao.loadTaskDependenciesByProj(projectObjKey);
    }
    
    @Override
	@Transactional
    public void updateTaskDependency(int taskObjKey, List<Map<String, Object>> predecessorList) {
        try {
            // Same closure pattern as the schedule update; the join point here takes its two
            // arguments directly rather than as an array.
            TransRetryAspect.aspectOf().annoteAboveMethod(new GanttIFImpl$AjcClosure91(new Object[]{this, Conversions.intObject(taskObjKey), predecessorList, Factory.makeJP(ajc$tjp_28, this, this, Conversions.intObject(taskObjKey), predecessorList)}).linkClosureAndJoinPoint(69648));
        } catch (Throwable ex) {
            throw rethrow$(ex);
        }
    }

	@Transactional
    public void updateTaskDependency(int taskObjKey, TaskBase taskBase, List<Map<String, Object>> predecessorList) {
        try {
            TransRetryAspect.aspectOf().annoteAboveMethod(new GanttIFImpl$AjcClosure95(new Object[]{this, Conversions.intObject(taskObjKey), taskBase, predecessorList, Factory.makeJP(ajc$tjp_29, this, this, new Object[]{Conversions.intObject(taskObjKey), taskBase, predecessorList})}).linkClosureAndJoinPoint(69648));
        } catch (Throwable ex) {
            throw rethrow$(ex);
        }
    }
    
    @Override
    @Transactional
    public void deleteTaskDependencyCollectionFromDb( Company company, ProjectBase projBase, TaskDependencyCollection tdc ) {
        try {
            // Deletion runs in closure 99 under the retry aspect with the company, project base
            // and collection as its only inputs.
            TransRetryAspect.aspectOf().annoteAboveMethod(new GanttIFImpl$AjcClosure99(new Object[]{this, company, projBase, tdc, Factory.makeJP(ajc$tjp_30, this, this, new Object[]{company, projBase, tdc})}).linkClosureAndJoinPoint(69648));
        } catch (Throwable ex) {
            throw rethrow$(ex);
        }
    }
    
    @Override
    public String taskDependencyCollection2MsgInfoString( Company company, Project project, User user, int taskObjKey, boolean onlyShowCreateBySelf, 
    														TaskDependencyCollection tdc, 
    														boolean onlyDependantId, boolean delimitByComma,
    														boolean showPredecessors, boolean showSuccessors
    														) throws ServerException {
        try {
        StringBuilder ret = new StringBuilder() ;
        // Text is built only when the company supports time management and the project is
        // Gantt-enabled and not three-tier; otherwise an empty string is returned.
        if( company.isTimeMgtSupported() && project.getProjBase().isGanttEnabled() && !project.getProjBase().isThreeTier() ) { 
            if( tdc == null )
                return ret.toString();
            // Dependencies where the task is dependant and where it is dependee go into one list,
            // in that order, so that order decides the output order.
            List allDep = new ArrayList() ; 
            if( tdc.getDependenciesAsDependant() != null )
                allDep.addAll(tdc.getDependenciesAsDependant()._taskDependenyList);
            if( tdc.getDependenciesAsDependee() != null )
                allDep.addAll(tdc.getDependenciesAsDependee()._taskDependenyList);
            if( allDep.isEmpty() )                
                return ret.toString();
            
            // objKeyStrM2Id is given to show2TiersCompleteTreeList and afterwards read as a map
            // from object-key string to displayed id; case1 to case3 are passed in only to satisfy
            // that call.
            HashMap objKeyStrM2Id = new HashMap();
            HashMap case1,case2,case3 ;
            case1 = new HashMap(); case2 = new HashMap();  case3 = new HashMap();
            final ProjectBase projBase = project.getProjBase();
            final Company companyValue = company;
            final GanttIFImpl impl = this;
            // The ScheduleDraft argument is produced first by running closure 101 through
            // TransRetryAspect, with impl, company and project base as its inputs.
            this.show2TiersCompleteTreeList(company, project, user, case1, objKeyStrM2Id, case2, case3,(ScheduleDraft) TransRetryAspect.aspectOf().annoteAboveMethod(new GanttIFImpl$AjcClosure101(new Object[]{ this,impl, companyValue, projBase,Factory.makeJP(ajc$tjp_31, this, impl, companyValue, projBase)}).linkClosureAndJoinPoint(4112)),new ArrayList());
            
            // Task names are looked up by object-key string; a key missing from this map or from
            // objKeyStrM2Id adds nothing to the text.
            Map objKeyStrM2TaskName = taskIF.getAllTaskSummaryMapByIndexKey(project,0) ; 

            Iterator iterator = allDep.iterator();
            while( iterator.hasNext() ) {
                TaskDependency td = (TaskDependency)iterator.next();
                TimeBasedWorkPackage dependant = td.getDependant() ;
                // With onlyShowCreateBySelf set, rows whose dependant is the given task are
                // skipped.
                if( onlyShowCreateBySelf && dependant.getWorkPackageKey() == taskObjKey )
                    continue;
                String dependantObjKeyStr = String.valueOf( dependant.getWorkPackageKey() )  ;
                TimeBasedWorkPackage dependee = td.getDependee();
                String dependeeObjKeyStr = String.valueOf( dependee.getWorkPackageKey() )  ;
                String constraintType = "" ;

                // Types 0 and 1 count as predecessors and 2 and 3 as successors, so each flag
                // hides one pair; any other type is never filtered out here.
                if( !showPredecessors && (td.getConstraintType()==0 || td.getConstraintType()==1)
                	|| !showSuccessors && (td.getConstraintType()==2 || td.getConstraintType()==3)  )
                	continue;

                // Codes map 0 FS, 1 SS, 2 FF, 3 SF; an unknown code leaves the type empty, so only
                // the lag is written.
                switch(td.getConstraintType()) {  
                case 0 : 
                    constraintType = "FS";
                    break;
                case 1 : 
                    constraintType = "SS";
                    break;
                case 2 : 
                    constraintType = "FF";
                    break;
                case 3 : 
                    constraintType = "SF";
                    break;
                default:
                }

                // The separator goes before every entry except the first, so there is no leading
                // or trailing comma or newline.
                if( delimitByComma )
                	ret.append(ret.length()==0?"":",");
                else
                	ret.append(ret.length()==0?"":"\n");
                ret.append(objKeyStrM2Id.containsKey(dependantObjKeyStr)?objKeyStrM2Id.get(dependantObjKeyStr):"") ; 
                if( !onlyDependantId ) {
                    ret.append(objKeyStrM2TaskName.containsKey(dependantObjKeyStr)?((" " + objKeyStrM2TaskName.get(dependantObjKeyStr))):"") ; 
                    ret.append(" ");
                }
                
                // Lag follows the type with no space. For example, dependant id 3 named Design,
                // FS, lag 2, dependee id 5 named Build gives "3 Design FS2 5 Build", or "3FS2"
                // when onlyDependantId is set.
                ret.append(constraintType).append(String.valueOf(td.getLag()));

                if( !onlyDependantId ) {
                    ret.append(objKeyStrM2Id.containsKey(dependeeObjKeyStr)?(" " + objKeyStrM2Id.get(dependeeObjKeyStr)):"");  
                    ret.append(objKeyStrM2TaskName.containsKey(dependeeObjKeyStr)?((" " + objKeyStrM2TaskName.get(dependeeObjKeyStr))):"");  
                }  
            }  
            
        }
        return ret.toString();
        } catch (Throwable ex) {
            throw rethrow$(ex);
        }
    }    
    
    /**
     * 解析gantt chart中的predecessor语句,输入一个原始字符串, 返回decode对象
     *
     * @param rawData      原始字符串
     */
    @Override
    public List<Map<String, Object>> decodeGanttPredecessors(CtuResourceBundle rb, int taskKey, String rawData, Map<String, String> translateMap, Map<String, TaskBase> taskMap) {
        List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
        // The log title prefixes every error message with the task's WBS code and name, or stays
        // empty when the task is not in taskMap.
        TaskBase tb = taskMap.get("" + taskKey);
        String logTitle = tb != null ? String.format("%s %s ", tb.getWBSCode(), tb.getName()) : "";

        // Null or blank input yields an empty list, not an error entry.
        if (rawData == null)
            return result;

        if (rawData.trim().length() == 0)
            return result;

        //计算约束类型
        int partsByCT=0;
        // The $ padding keeps a type at the very start or end from being lost by split, which
        // drops trailing empty strings; each entry's count is its number of matches.
        String fakeRawData = "$" + rawData + "$";  //两端加字符,使split也计算开头和结尾的匹配
        for (String strConstraintType : AppConstants.STR_DEPENDENCY_TYPE) {
            String[] fakeParts = fakeRawData.split(strConstraintType);
            partsByCT += fakeParts.length - 1;
        }
        //计算逗号
        int partsByCommon = 0;
        // Format check: the number of comma-separated parts must equal the total number of type
        // matches. For example, if the entries include FS and SS, "2FS1,3SS" gives 2 and 2 and
        // passes, while "2FS1SS" gives 1 and 2 and yields a single error entry.
        partsByCommon = rawData.split(",").length;

        if (partsByCommon != partsByCT) {
            HashMap taskDependency = new HashMap();
            taskDependency.put("error", logTitle + rb.getString("wm.msg.gantt.predecessor_wrong_format"));
            result.add(taskDependency);
            return result;
        }

        List<String> predecessors = CtuUtil.makeTokens(rawData, ",");

        for (String predecessorUnit : predecessors) {
            HashMap taskDependency = new HashMap();

            // A blank unit, such as one between two commas, gives an "empty" entry holding the
            // task key instead of being dropped.
            if (predecessorUnit.trim().length() == 0) {
                taskDependency.put("empty", "" + taskKey);
                result.add(taskDependency);
                continue;
            }

            int constrantTypePosition = -1;//单个predecessorStatement中, 约束类型的位置,用来区分id和约束类型
            int constrantTypeIndex = -1;//约束类型在STR_DEPENDENCY_TYPE中的索引

            // The first entry of STR_DEPENDENCY_TYPE found anywhere in the unit wins, so the array
            // order decides which type is chosen when several occur.
            for (int i = 0; i < AppConstants.STR_DEPENDENCY_TYPE.length; i++) {
                constrantTypePosition = predecessorUnit.indexOf(AppConstants.STR_DEPENDENCY_TYPE[i]);

                if (constrantTypePosition != -1) {
                    constrantTypeIndex = i;
                    break;
                }
            }
            // Position 0 means the unit has no id before its type, and -1 means it has no type;
            // both give an error entry and the unit is skipped.
            if (constrantTypePosition <= 0) {
                taskDependency.put("error", logTitle + rb.getString("wm.msg.gantt.predecessor_wrong_format"));
                result.add(taskDependency);
                continue;
            }

            String constrantType = "";
            String id = "";
            int lag = 0;

            if (constrantTypePosition != -1 && constrantTypeIndex != -1 && rawData.length() > constrantTypePosition) {
                // The type is taken as the two characters at the match, the id as everything
                // before it and the lag as everything after it.
                constrantType = predecessorUnit.substring(constrantTypePosition, constrantTypePosition + 2);
                //提取id部分
                id = predecessorUnit.substring(0, constrantTypePosition);

                //Lag部分在约束部分後面
                try {
                    // A missing or unparsable lag leaves lag at 0. For example, "3FS" gives 0,
                    // "3FS+2" gives 2 and "3FS2d" gives 0.
                    lag = Integer.parseInt(predecessorUnit.substring(constrantTypePosition + 2));
                } catch (Exception ex) {   //发生错误不用处理
                }
            } else {

                id = rawData;
                constrantTypeIndex = 0;
                constrantType =  "FS";
                lag = 0;
            }

            //判断ID是否数字并且在TranslateMap中存在，ID转换
            boolean isValidID2 = true;
            // Dots are removed only for the digit test, so "1.2" passes as "12", but the unchanged
            // id must still be a key of translateMap.
            if (id.length() > 0) {
                String id2 = id.replaceAll("\\.", "");
                isValidID2 = isValidID2 && id2.matches("[0-9]+");
                isValidID2 = isValidID2 && translateMap.containsKey(id);
            }
            // Units whose id fails these checks are dropped silently, with no error entry.
            if (false == isValidID2) {
                continue;
            }

            //判断dependee是否存在
            int intDependObjKey = 0;
            String strDependObjKey = translateMap.get(id);

            boolean isValidID3 = true;//判断dependant是否可能是dependee(这个taskBase不能有Active task)
            // The translated object key must be in taskMap, and its TaskBase must have no active
            // task, or the unit is dropped.
            if (strDependObjKey != null && strDependObjKey.trim().length() > 0) {
                try {
                    intDependObjKey = Integer.parseInt(strDependObjKey);
                    if (taskMap.containsKey(strDependObjKey)) {
                    } else {
                        isValidID3 = false;
                    }

                    TaskBase dependTaskBase = taskMap.get(strDependObjKey);
                    if (dependTaskBase.hasActiveTask())
                        isValidID3 = false;
                } catch (Exception ex) {
                    taskDependency.put("error", logTitle + rb.getString("wm.msg.gantt.predecessor_wrong_format"));
                }
            }
            if (false == isValidID3)
                continue;

            //添加到解析结果中
            taskDependency.put("strConstraintType", constrantType);
            // Each accepted unit yields keys strConstraintType, intConstraintType, id,
            // dependObjKey and lag, with dependObjKey left at 0 when the translation is blank.
            taskDependency.put("intConstraintType", getConstraintType(constrantType));
            taskDependency.put("id", id);
            taskDependency.put("dependObjKey", intDependObjKey);
            taskDependency.put("lag", lag);
            result.add(taskDependency);
        }

        return result;
    }

    @Override
    public String encodeGanttPredecessors(List<TaskDependency> taskDependencyList, Map<String, String> translateMap) {
        List<String> result = new ArrayList<String>();
        // Entries are encoded in list order and joined with commas, so the output can be read back
        // by decodeGanttPredecessors when the id maps match.
        for (TaskDependency td : taskDependencyList) {
            String dependencyStatement = encodeSingleGanttPredecessor(td.getDependantObjKey(), td.getConstraintType(), td.getLag(), translateMap);
            result.add(dependencyStatement);
        }
        return CtuUtil.joinTokens(result,",");
    }

    @Override
    public String encodeSingleGanttPredecessor(int taskObjKey, int iConstraintType, int lag, Map<String, String> translateMap) {
        // The "###" pattern writes the lag as a plain integer with no grouping, for example 3 as
        // "3" and -2 as "-2".
        DecimalFormat df = new DecimalFormat("###");
        //将taskObjKey转换成ID
        String id = translateMap.get(Integer.toString(taskObjKey));
        String strConstraintType = "";
        switch (iConstraintType) {
            case 0:
                strConstraintType = "FS";
                break;
            case 1:
                strConstraintType = "SS";
                break;
            case 2:
                strConstraintType = "FF";
                break;
            case 3:
                strConstraintType = "SF";
                break;
            default:
        }

        // For example, object key 42 translated to id "7" with type 0 and lag 3 gives "7FS3".
        return String.format("%s%s%s", id, strConstraintType, df.format(lag));

    }
    
    @Override
    public int getMaxWbsDepth( Project proj, int startingPoint ) {
        TreeRoot treeRoot = (TreeRoot)(proj).getTreeRoot();

        int minWbsDepth = 0 ;
        int maxWbsDepth = 0 ;
        // Passing the project's own key is treated the same as 0, meaning the whole tree.
        if( startingPoint == proj.getProjObjKey() )
            startingPoint = 0 ;
        
        List startPointChildNodeList = new ArrayList();
        // From a task node, depth is measured relative to that node's level; if the node is not
        // found, the list stays empty and 0 is returned.
        if (startingPoint > 0) {
            TreeNode startingPointTreeNode = treeRoot.getTreeNode(startingPoint);
            if (startingPointTreeNode != null) {
                minWbsDepth = startingPointTreeNode.getTreeLevel();
                maxWbsDepth = minWbsDepth;
                treeRoot.getAllChildren(startPointChildNodeList, startingPointTreeNode);
            }
        } else {
            //starting from the root node(project), we need everything.
            startPointChildNodeList = treeRoot.getAllNodesInOrder();
        }
        
        // Only the deepest level is tracked. For example, a start node at level 2 with its deepest
        // descendant at level 5 returns 3, and from the root the result is the deepest level
        // itself.
        if( startPointChildNodeList != null )
            for( Iterator iterator = startPointChildNodeList.iterator() ; iterator.hasNext() ; ) {
                TreeNode startPointChildNode = (TreeNode)iterator.next() ;
                if( startPointChildNode.getTreeLevel() > maxWbsDepth )
                    maxWbsDepth = startPointChildNode.getTreeLevel() ;
           }
        
        return maxWbsDepth-minWbsDepth ;
    }    
    
    @Override
    public int saveToBaseLineAfterProcessFinished(final Company company, final Project project, List<TaskBase> taskList, final boolean processFinished){
        try {
        // The baseline date is read from the company before the closure runs and is passed in as
        // one of its arguments.
        final String nextBaselineDateBasedOnActualDate = company.getBaselineDateByActualDate() ;
        // The closure's boxed result is converted back to int with Conversions.intValue, and that
        // value is returned.
        return Conversions.intValue(TransRetryAspect.aspectOf().annoteAboveMethod(new GanttIFImpl$AjcClosure103(new Object[]{this, this, company, project, taskList, nextBaselineDateBasedOnActualDate, Conversions.booleanObject(processFinished), Factory.makeJP(ajc$tjp_32, this, this, new Object[]{company, project, taskList, nextBaselineDateBasedOnActualDate, Conversions.booleanObject(processFinished)})}).linkClosureAndJoinPoint(4112)));
        } catch (Throwable ex) {
            throw rethrow$(ex);
        }
    }
}
