package com.fenmetia.tm.server;

import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.tm.app.AppConstants;
import com.fenmetia.tm.data.BiaDef;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.ProjBia;
import com.fenmetia.tm.data.ProjSda;
import com.fenmetia.tm.data.ProjTeam;
import com.fenmetia.tm.data.ProjUda;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.ProjectBase;
import com.fenmetia.tm.data.TaskBase;
import com.fenmetia.tm.data.TopicBase;
import com.fenmetia.tm.data.TreeNode;
import com.fenmetia.tm.data.TreeRoot;
import com.fenmetia.tm.data.WorkPackage;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeSet;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class TaskReportIFImpl extends BaseReportIF implements TaskReportIF
{
	@Autowired
	private ProjectIF projectIF;
	@Autowired
	private TaskIF taskIF;
	@Autowired
	private TopicIF topicIF;
	@Autowired
	private UserIF userIF = null;

	public void extrachPathNames(int udaSet,Company company,Project project,
			List<TaskBase> subTasks,HashMap<Integer ,List<String>> parentsNameMap,
			HashMap<Integer,List<Integer>> parentsKeyMap,
			Map<Integer, String> subTaskBaseMap)throws ServerException {
		int projObjKey=project.getProjObjKey();
		TreeRoot treeRoot=project.getTreeRoot();
		Set parentKeys=new HashSet();
		if (subTasks != null && subTasks.isEmpty() == false) 
		{
			for(TaskBase taskBase:subTasks)
			{
				// Collection stops at the first task whose udaSet is 0, so no later task's parent
				// is loaded.
				if(taskBase.getUdaSet()==0)
				{
					break;
				}
				parentKeys.add(taskBase.getParentObjKey());
			}	
			List subTaskLists=taskIF.loadTasksByTaskKeys(company.getCompanyKey(), parentKeys);
			for(TaskBase taskBase:(List<TaskBase>)subTaskLists)
			{
				String pathName=taskIF.getTaskSummaryByIndexKey(taskBase);
				subTaskBaseMap.put(taskBase.getTaskObjKey(), pathName);
			}
		}

		int maxLevel = 0;
		List workpackages = treeRoot.getAllValues();
		for(WorkPackage workpackage:(List<WorkPackage>)workpackages)
		{
			TaskBase task=(TaskBase)workpackage;
			int tmpMaxLevel=0;
			// This counts how many task parents lie between this task and the project. For
			// example, a task under a task under the project gives 1.
			while(task.hasTask())
			{
				int parentObjKey = task.getParentObjKey();
				if(parentObjKey == projObjKey)
				{
					break;
				}
				task=(TaskBase)treeRoot.getTreeNode(parentObjKey).getValue();
				tmpMaxLevel++;
			}
			maxLevel = (tmpMaxLevel > maxLevel) ? tmpMaxLevel : maxLevel;
		}

		// Reorder the tasks depth-first following the tree.
		List resortedSubTasks = new ArrayList();
		List topNodes=treeRoot.getList(0);
		for(TreeNode node:(List<TreeNode>)topNodes){
			TaskBase topTask=(TaskBase)node.getValue();
			resortedSubTasks.add(topTask);
			resortReportTasksFor2Tiers(topTask, treeRoot, resortedSubTasks);
		}
		// From here on the whole tree is processed in depth-first order. The list passed in only
		// supplied the parent keys loaded above.
		subTasks=resortedSubTasks;

		for(int i=0;i<subTasks.size();i++)
		{
			TaskBase subTask = subTasks.get(i);
			List parentsNameList = new ArrayList();
			List parentsKeyList=new ArrayList();
			int parentObjKey = subTask.getParentObjKey();
			if(udaSet > 0 && subTaskBaseMap.containsKey(subTask.getTaskObjKey()))
			{
				String pathName = subTaskBaseMap.get(subTask.getTaskObjKey());
				if(!pathName.equals("")){
					parentsNameList.add(pathName);
				}
				parentsKeyList.add(subTask.getTaskObjKey());
			}

			// Each slot from maxLevel down to 0 takes a name only when the next ancestor sits on
			// that level (tree level minus one). That ancestor then moves the walk up one step,
			// and other slots get "".
			for(int x = maxLevel; x >= 0; x--)
			{
				String pathName = "";
				if(parentObjKey != projObjKey)
				{
					TreeNode node=treeRoot.getTreeNode(parentObjKey);
					TaskBase parentTask=(TaskBase)node.getValue();

					if((node.getTreeLevel()-1)==x)
					{	
						parentObjKey=parentTask.getParentObjKey();
						pathName = taskIF.getTaskSummaryByIndexKey(parentTask);
					}						
					else{
						pathName = "";
					}
				}
				// Blank slots are kept only when udaSet <= 0, so every such list has maxLevel + 1
				// entries. With udaSet > 0 the blanks are dropped.
				if(!pathName.equals("") || udaSet <= 0)
				{
					parentsNameList.add(pathName);
					parentsKeyList.add(subTask.getTaskObjKey());
				}					
			}

			// The lists were filled from the deepest slot upward. Reversing them puts the top-most
			// ancestor first.
			Collections.reverse(parentsNameList);	
			Collections.reverse(parentsKeyList);	

			// With udaSet > 0 the maps are keyed by the task's own key. Otherwise they are keyed
			// by the parent key, so each later sibling replaces the earlier entry for the same
			// parent.
			if(udaSet > 0)
			{
				parentsNameMap.put(subTask.getTaskObjKey(), parentsNameList);
				parentsKeyMap.put(subTask.getTaskObjKey(),parentsKeyList);

			}
			else{
				parentsNameMap.put(subTask.getParentObjKey(), parentsNameList);
				parentsKeyMap.put(subTask.getParentObjKey(), parentsKeyList);

			}

		}
	}

	private void resortReportTasksFor2Tiers(TaskBase taskBase, TreeRoot treeRoot, List<TaskBase> resortedSubTasks) throws ServerException {
		List subNodes=treeRoot.getList(taskBase.getTaskObjKey());
		for(TreeNode subNode:(List<TreeNode>)subNodes){
			TaskBase subTask=(TaskBase)subNode.getValue();
			resortedSubTasks.add(subTask);
			resortReportTasksFor2Tiers(subTask, treeRoot, resortedSubTasks);
		}
	}

  	public Map getTopics(int projObjKey) throws ServerException {
		Map result = new HashMap();
		List Topics=topicIF.getTopics(projObjKey);		
		for (Iterator it = Topics.iterator(); it.hasNext();) {
			TopicBase tb = (TopicBase) it.next();
			// Topics are keyed by their key as a String. A repeated key keeps the last topic.
			result.put(Integer.toString(tb.getTopicObjKey()), tb);
		}
	  return result;		
}


public Integer getMaxPathNumber(Company compty,Project proj,List listTask)
{
  // level persists across groups, so each group's value is at least the previous one's.
  int level = 0;
  TreeRoot trar =proj.getTreeRoot();
  int maxPathNumber1 = 0;
        Iterator it  =listTask.iterator();
        boolean isNotUda1=false;
        while(it.hasNext())
        {
          int taskCount = 0;
          List taskList = (List)it.next();
          Iterator taskIt = taskList.iterator();
          while(taskIt.hasNext())
          {
            taskCount=0;
            TaskBase taskBase = (TaskBase)taskIt.next();
            if(taskBase.getUdaSet()!=0)
            	isNotUda1=true;
            int pk = taskBase.getParentObjKey();
            TreeNode treeNode =trar.getTreeNode(pk);
            if(pk !=proj.getProjObjKey())
            {
              if(treeNode==null)
              {
            	// The parent is not in the tree. In a three-tier project the parent task is looked
            	// up and its own parent node is used, and the skipped tier adds 1.
            	if(proj.getProjBase().isThreeTier())
            	{
            	   TaskBase otherTaskBase = proj.getTaskByTaskObjKey(pk);
            	   pk = otherTaskBase.getParentObjKey();
                   treeNode =trar.getTreeNode(pk);
            	   taskCount = 1;
            	}	
            	else
                   level=1;
              }
               if(treeNode!=null)
                 if(level <= treeNode.getTreeLevel())
                   level = treeNode.getTreeLevel()+taskCount;
            }
          }
          if(level>maxPathNumber1)
          maxPathNumber1=level;
        }
        // One extra slot is added when any task has udaSet != 0. For example, a deepest level of 2
        // gives 3.
        if(isNotUda1==true)
        	maxPathNumber1+=1;
  // This yields the same value as boxing maxPathNumber1 directly.
  return Integer.valueOf(""+maxPathNumber1);
   }

  
  public List genMaxPathNumberList(Company compty,Project proj,List listTask)
  {
	  TreeRoot trar =proj.getTreeRoot();
	    Iterator it  = listTask.iterator();
	    List maxPathNumberList = new LinkedList();
	    boolean isNotUda1=false;
	    while(it.hasNext())
	    {
	      int taskCount = 0;
	      int maxPathNumber1 = 0;
          int level = 0;
	      List taskList = (List)it.next();
	      Iterator taskIt = taskList.iterator();
	      while(taskIt.hasNext())
	      { 
	    	taskCount=0;
		    TaskBase taskBase = (TaskBase)taskIt.next();
		    int pk = taskBase.getParentObjKey();
		    if(taskBase.getUdaSet()!=0)
        	isNotUda1=true;
		    TreeNode treeNode =trar.getTreeNode(pk);
            if(pk == proj.getProjObjKey())
		    {
            	continue;
		     }
            if(treeNode==null)
            {
            	TaskBase otherTaskBase = proj.getTaskByTaskObjKey(pk);
          	    pk = otherTaskBase.getParentObjKey();
                treeNode =trar.getTreeNode(pk);
                if(proj.getProjBase().isThreeTier())
                	taskCount = 1;
                else if(maxPathNumber1<1)
                {
                	maxPathNumber1=1;
                }
            }
            if(treeNode!=null)
              if(level <= treeNode.getTreeLevel())
                level = treeNode.getTreeLevel()+taskCount;
            if(level>maxPathNumber1)
            maxPathNumber1=level;
          }
          // isNotUda1 is never reset between groups. Once a group holds a task with udaSet != 0,
          // that group and every later one gets the extra 1.
          if(isNotUda1==true)
        	  maxPathNumber1+=1;
          maxPathNumberList.add(Integer.valueOf(""+maxPathNumber1));
	   }
	    return maxPathNumberList;
  }
  
	public List<String> computeGroupingTitle(List<List<TaskBase>> taskList,String format,String groupingStr,Map Topics, ProjUda projUda, ProjTeam pTeam, List stateDefs, TimeZone timezone, CtuResourceBundle cb,String topicLabel,ProjSda projSda,int udaSet,Company company,ProjectBase projBase,ProjBia projBia) throws ServerException
	{
		List result = new LinkedList();
		int _udaRefNo = 0;
		String title = "";
		List groupings = getGroupingContionFromAttributeString(groupingStr);
		Iterator ite = taskList.iterator();
		List taskBiaList = new LinkedList();
	    // The default BIA numbers are boxed as Integer so that contains(_udaRefNo) matches the
	    // autoboxed int.
	    int[] is = AppConstants.DEFAULT_TASK_BIAS;
	    for (int i : is) {
	    	Integer udaRefNo = i;
	    	taskBiaList.add(udaRefNo);
	    }
	    while(ite.hasNext()){
			List tasks = (List)ite.next();
			if(tasks!=null&&tasks.size()>0)
			{
			 // Each group's title is built from its first task only. An empty or null group still
			 // adds an empty title.
			 TaskBase tb=(TaskBase)tasks.get(0);     
			  for(Iterator iter=groupings.iterator();iter.hasNext();)
			  {
			  	HashMap grouping = (HashMap)iter.next();
				// A non-numeric UdaRefNo throws NumberFormatException.
				_udaRefNo = Integer.parseInt((String)grouping.get("UdaRefNo"));
				
				// Only format "S2" renders these numbers as system columns. In other formats,
				// numbers below 10000 are looked up as UDA definitions, and missing ones are
				// skipped.
				if(format.equals("S2")&&(_udaRefNo==1001||_udaRefNo==1000||_udaRefNo==1002||_udaRefNo==1004||
						_udaRefNo==1008||_udaRefNo==1007||_udaRefNo==1003||_udaRefNo==9998||taskBiaList.contains(_udaRefNo))){
					switch(_udaRefNo){
					case 1001:
					  {
						Project proj = projectIF.getProject(company,tb.getProjObjKey());
					    TreeRoot treeRoot = proj.getTreeRoot();
						StringBuilder path = new StringBuilder();
						// Any failure while walking the chain leaves the path as far as it was
						// built.
						try{
							List list = treeRoot.getTreeNodeChain(tb.getParentObjKey());
							for(Iterator listIt=list.iterator();listIt.hasNext();){
								TreeNode treeNode = (TreeNode)listIt.next();
								if(((WorkPackage)treeNode.getValue()).getWorkPackageType()==2){
									path.append(((TopicBase)treeNode.getValue()).getTopicSummary());
								} else if(((WorkPackage)treeNode.getValue()).getWorkPackageType()==3){
								    path.append(((TaskBase)treeNode.getValue()).getName());
								}
								// A separator follows every node except the task's direct parent,
								// so the path has no trailing backslash.
								if(tb.getParentObjKey()!=treeNode.getNodeKey()){
									path.append("\\");
								}
							}
						 }catch(Exception e){
						 }
						title = title + cb.getString("wm.label.task_path");
						title = title + ": " + path;
						title += " ";
					  break;
					  } 
					case 1000:
					  {
						title = title + cb.getString("wm.label.task_id");
						title = title + ": " + tb.getTaskId();
						title += " ";
						break;
					  }
					case 1002:
					  {
						title = title + cb.getString("wm.label.created_at");
						Timestamp ts=tb.getCreatedAt();
						CtuDate cdate = new CtuDate(ts,timezone);
						title = title + ": " + cdate.toString();
						title += " ";
						break;
					  }
					case 1003:
					  {
						title = title + cb.getString("wm.label.created_by");
						title = title + ": " + (tb.getCreatedByID()==null?"":tb.getCreatedByID());
						title += " ";
						break;
					  }
					case 1004:
					  {
						title = title + cb.getString("wm.label.last_modified_at");
						Timestamp ts=tb.getLastModifiedAt();
						CtuDate cdate = new CtuDate(ts,timezone);
						title = title + ": " + cdate.toString();
						title += " ";
						break;
					  }
					case 1007:
					  {
						title = title + cb.getString("wm.label.task_owner");
						title = title + ": " + (tb.getTaskOwnerKey()>0?userIF.getUserDisplayName(tb.getTaskOwnerName(), tb.getTaskOwnerID()):"");
						title += " ";
						break;
					  }
					case 1008:
					  {
						title = title + cb.getString("wm.label.enable_task_flow");
						title = title + ": " + ((tb.getStateName()!=null)? tb.getStateName() : "");
						title += " ";
						break;
					  }
					// This replaces the title built so far instead of appending to it, and adds no
					// trailing space.
					case 9998:
						title = String.format("%s: ", 
								cb.getString("wm.label.task_status_code." + tb.getTaskStatusCode()));
						break;
					default:	
						if (taskBiaList.contains(_udaRefNo)) {
							String biaValue = tb.getBiaValue(_udaRefNo);
							BiaDef taskBiaDef = projBia.getTaskBiaDef(_udaRefNo, tb.getUdaSet());
							biaValue = taskBiaDef.formatBia(biaValue);
							title += cb.getString("wm.label.task.bia_" + _udaRefNo)+": "+biaValue;
						} else {
							title = title + "&nbsp;&nbsp;";
						}
					break;
					  }
					}else  if(_udaRefNo<10000)
					{
						if(projUda.getUdaDef(udaSet, _udaRefNo)!=null)
							{
							title = title + projUda.getUdaDef(udaSet, _udaRefNo).getUdaName() + ": " + computeUdaValueByFormat(projUda.getUdaDef(udaSet, _udaRefNo),  tb.getUdaValue(_udaRefNo));
							title += " ";
							}
					}
					else if(_udaRefNo>=10000)
					{
						// Numbers from 10000 up address SDA definitions. For example, 10003 means
						// SDA 3.
						int sdaRefNo=_udaRefNo-10000;
						if(projSda.getSdaDef(udaSet, sdaRefNo)!=null)
						{
							title = title + projSda.getSdaDef(udaSet, sdaRefNo).getSdaName() + ": " + computeSdaValueByFormat(projSda.getSdaDef(udaSet, sdaRefNo),  tb.getSdaValue(sdaRefNo));
							title += " ";
						}
					}
				}
			}
			result.add(title);
			title="";
	   }
		return result;  
	}
	
public List<List<TaskBase>> taskListGrouping(List<TaskBase> tasks,String groupingStr,String sortingStr,ProjUda projUda,String format,Project project,Company comp)
{
	List result = new LinkedList();
	List groupingConditions = getGroupingContionFromAttributeString(groupingStr);
	// The TreeSet keeps only one of any tasks the comparator ranks equal on the grouping columns.
	// The HashSet first drops duplicates by equals.
	TreeSet ts = new TreeSet(new TaskReportTaskComparator(groupingConditions,format,comp,project,project.getProjBase().getTopicLabel()));
	HashSet hs = new HashSet(tasks);
	ts.addAll(hs);
	Iterator it = ts.iterator();
	TaskBase compareTarget=null;
	List tmpList = null;
	while(it.hasNext()){
		TaskBase tb = (TaskBase)it.next();
		if(tb==ts.first()){
			compareTarget = tb;
		}
		// A new group starts whenever a task differs from the first task of the current group on
		// any grouping column.
		if(equalTasks(compareTarget,tb,groupingConditions,projUda,project.getProjSda(),project,comp)==false || tb == ts.first()){
			if(tmpList != null){
				result.add(tmpList);
				tmpList = null;
			}
			tmpList = new LinkedList();
			compareTarget = tb;
		}
		// The current group is added to the result before this last task is appended to it. The
		// task still appears because the same list object is filled in afterwards.
		if(tb==ts.last()&&tmpList!=null){
			result.add(tmpList);
		}
		if(tmpList!=null){
			tmpList.add(tb);	
		}		
	}
	result = tasksSorting(result,sortingStr,projUda,format,project,comp);
	return result;
}

private List<List<TaskBase>> tasksSorting(List<List<TaskBase>> taskLists,String sortingStr,ProjUda projUda,String format,Project project,Company comp)
{
	List result = new LinkedList();
	// An empty sorting string falls back to "9999-A,".
	if(sortingStr.isEmpty()){
		sortingStr = "9999-A,";
	}
	List sortingConditions = getSortingConditionFromAttributeString(sortingStr);
	// If no sorting condition parses and the project is three-tier, tasks are sorted by path
	// (1001).
	if(sortingConditions.size()==0&&project.getProjBase().isThreeTier()){
		HashMap hsDef = new HashMap();
		hsDef.put("UdaRefNo","1001");
		hsDef.put("Order","LT");
		sortingConditions.add(hsDef);
	}
	// Each group is sorted on its own, and the order of the groups is kept.
	for(Iterator it=taskLists.iterator();it.hasNext();){
		List tasks = (List)it.next();	
		HashSet hs = new HashSet(tasks);
		// Tasks the comparator ranks equal within a group are kept only once.
		TreeSet ts = new TreeSet(new TaskReportTaskComparator(sortingConditions,format,comp,project,project.getProjBase().getTopicLabel()));
		ts.addAll(hs);
		tasks = new LinkedList(ts);
		result.add(tasks);
	}
	return result;
}


	
	
  private boolean equalTasks(TaskBase tb1,TaskBase tb2,List<HashMap<String,String>> condition,ProjUda projUda,ProjSda projSda,Project project,Company company)
  {
	  // A null condition list, like an empty one, makes any two tasks equal.
	  if(condition==null)
		  return true;
	  for(Iterator it = condition.iterator();it.hasNext();){
		  HashMap hs = (HashMap)it.next();
		  int _sdaOrUdaRefNo = Integer.parseInt((String)hs.get("UdaRefNo"));
		  if(compareTask(tb1,tb2,_sdaOrUdaRefNo,projUda,projSda,project,company)!=0)
			  return false;
	  }
	  return true;
  }

  private int compareTask(TaskBase taskA, TaskBase taskB, int colNumber,ProjUda projUda,ProjSda projSda,Project project,Company company)
  {
    // Columns 1000 to 1051 and 9998 are system columns. Every other number goes to the SDA/UDA
    // comparison.
    if(colNumber>=1000&&colNumber<=1051||colNumber==9998){
    	return compareTaskSystemColumnValue(taskA, taskB, colNumber,project,company);
    }else{
    	return compareTaskSdaAndUdaValue(taskA, taskB, colNumber, projUda, projSda);
    }
  }  

}
