/*
 * Orders report tasks for sorting by a list of sort conditions, each naming a column reference
 * number and a direction. compare walks the conditions in order and sends each column to one of
 * two helpers: compareTaskSystemColumnValue for built-in task fields, or compareTaskSdaAndUdaValue
 * for SDA/UDA values typed by their project definitions. The project's tree root and task lookup
 * let compareParent order tasks by their work-package ancestry. When every condition ties, the
 * task object key decides, so two distinct tasks get a fixed relative order.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.ProjBia;
import com.fenmetia.tm.data.ProjSda;
import com.fenmetia.tm.data.ProjTeam;
import com.fenmetia.tm.data.ProjUda;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.TaskBase;
import com.fenmetia.tm.data.TreeNode;
import com.fenmetia.tm.data.TreeRoot;
import com.fenmetia.tm.data.WorkPackage;

import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TaskReportTaskComparator implements Comparator<TaskBase> {

	ProjUda projUda;
	/**
	 * Each map must hold an "Order" entry ("D" means descending, any other value ascending) and a
	 * "UdaRefNo" entry that parses as an int.
	 */
	List<HashMap<String, String>> sortingCondition;
	Project project;
	/**
	 * Supplies the work-package tree nodes and ancestor chains that compareParent uses to place
	 * tasks under their parents.
	 */
	TreeRoot tRoot;
	ProjTeam projTeam;
	ProjSda projSda;
	ProjBia projBia;
	Company comp;
	CtuResourceBundle cb;
	String topicLabel;

	/**
	 * compare and several helpers normalise their results to these three values instead of
	 * returning raw differences.
	 */
	static final int GT = 1;
	static final int LT = -1;
	static final int EQ = 0;

	private final static Logger _cat = LoggerFactory.getLogger(TaskReportTaskComparator.class);

	
	/**
	 * All project-level lookups (UDA/SDA definitions, tree root, team, BIA) are fetched once here,
	 * so the comparator reflects the project as it was when it was built.
	 */
	public TaskReportTaskComparator(List<HashMap<String, String>> sortingCondition, String format, Company comp, Project project, String topicLabel) {
		super();
		this.projUda = project.getProjUda();
		this.sortingCondition = sortingCondition;
		this.projTeam = project.getProjTeam();
		this.projSda = project.getProjSda();
		this.project = project;
		this.tRoot = project.getTreeRoot();
		this.cb = comp.getResourceBundle();
		this.comp = comp;
		this.topicLabel = topicLabel;
		this.projBia = project.getProjBia();
	}

	@Override
	public int compare(TaskBase a, TaskBase b) {
		// A null task on either side, or no condition list, makes the pair compare equal.
		if ((a != null) && (b != null) && (sortingCondition != null)) {
			int[] compareLevels = {0, 0, 0};
			int compareByTaskID = 0;
			Iterator<HashMap<String, String>> ite;

			ite = sortingCondition.iterator();
			int level = 0;
			while (ite.hasNext()) {
				HashMap<String, String> hs = (HashMap<String, String>) ite.next();
				// A missing "Order" entry throws a NullPointerException here, so callers must
				// always set it.
				int order = hs.get("Order").equals("D") ? LT : GT;
				// Multiplying by -1 flips the helper's sign for descending order; e.g. a helper
				// result of 5 under "D" becomes -5 and then LT.
				compareLevels[level] = order * compareTask(a, b, Integer.parseInt((String) hs.get("UdaRefNo")));
				if (compareLevels[level] != EQ)
					return (compareLevels[level] > 0 ? GT : LT );
			}
			
			//Fall back to the task ID when all ordering conditions are equal
			compareByTaskID = a.getTaskObjKey()-b.getTaskObjKey();
			// This tie-breaker returns only GT or LT, never EQ, once the conditions are exhausted.
			return (compareByTaskID > 0 ? GT : LT);
		} else {
			return EQ;
		}
	}

	private int compareTask(TaskBase taskA, TaskBase taskB, int colNumber) {
		// References 1000 to 1051, 9998 and 9999 are built-in task columns; any other value,
		// including those from 10000 up, is an SDA or UDA reference.
		if (((colNumber >= 1000) 
			 && (colNumber <= 1051))
			|| (colNumber == 9999)
			|| (colNumber == 9998))
			return compareTaskSystemColumnValue(taskA, taskB, colNumber);
		else
			return compareTaskSdaAndUdaValue(taskA, taskB, colNumber);
	}

	/**
	 * -999 is neither GT nor LT, so a tie on the ancestor chains falls through to the object-key
	 * difference.
	 */
	private int compareParent(TaskBase taskA, TaskBase taskB) {
		return compareParent(taskA, taskB, -999);
	}

	/**
	 * defaultResult is passed as GT or LT when one side has already been replaced by its parent
	 * task. It then makes the deeper task sort after the other when their shared ancestors tie.
	 */
	private int compareParent(TaskBase taskA, TaskBase taskB, int defaultResult) {
		int parentObjKeyA = taskA.getParentObjKey();
		int parentObjKeyB = taskB.getParentObjKey();
		List allParentsA, allParentsB;

		TreeNode latestNodeA = (TreeNode) this.tRoot.getTreeNode(parentObjKeyA);
		TreeNode latestNodeB = (TreeNode) this.tRoot.getTreeNode(parentObjKeyB);
		// Neither parent is a tree node, so neither is a work package in the tree; the parents are
		// compared as tasks instead.
		if ((latestNodeA == null) && (latestNodeB == null)) {
			if (parentObjKeyA == parentObjKeyB) {
				return taskA.getTaskObjKey() - taskB.getTaskObjKey();
			} else {
				// A task whose parent is the project itself sorts before one nested under another
				// parent.
				if (parentObjKeyA == this.project.getProjObjKey()) {
					return LT;
				} else if (parentObjKeyB == this.project.getProjObjKey()) {
					return GT;
				} else {
					// The two parent tasks are ranked with the full sort conditions. Any exception
					// from the lookup or the comparison is swallowed and the object-key difference
					// is used.
					try {
						TaskBase parentTaskA = project.getTaskByTaskObjKey(parentObjKeyA);
						TaskBase parentTaskB = project.getTaskByTaskObjKey(parentObjKeyB);
						return compare(parentTaskA, parentTaskB);
					} catch (Exception e) {
						//Cannot find parent toDo or more error happens
					}
					return taskA.getTaskObjKey() - taskB.getTaskObjKey();
				}
			}
		} else if ((latestNodeA == null) && (latestNodeB != null)) {
			// Only A's parent is off the tree, so A is replaced by its parent task and compared
			// again. GT as the default puts A after B when their ancestors tie. This recursion
			// repeats until A's chain reaches a tree node.
			if (parentObjKeyA == this.project.getProjObjKey())
				return LT;
			try {
				TaskBase parentTaskA = project.getTaskByTaskObjKey(parentObjKeyA);
				return compareParent(parentTaskA, taskB, GT);
			} catch (Exception e) {
				//Cannot find parent toDo or more error happens
			}
			return taskA.getTaskObjKey() - taskB.getTaskObjKey();
		} else if ((latestNodeA != null) && (latestNodeB == null)) {
			if (parentObjKeyB == this.project.getProjObjKey())
				return GT;
			try {
				TaskBase parentTaskB = project.getTaskByTaskObjKey(parentObjKeyB);
				// Mirror of the branch above: B climbs to its parent task, and LT puts A first
				// when the chains tie.
				return compareParent(taskA, parentTaskB, LT);
			} catch (Exception e) {
				//Cannot find parent toDo or more error happens
			}
			return taskA.getTaskObjKey() - taskB.getTaskObjKey();
		} else {
			// Both parents are in the tree, so their node chains are compared position by
			// position, only as far as the shorter chain reaches.
			allParentsA = this.tRoot.getTreeNodeChain(parentObjKeyA);
			allParentsB = this.tRoot.getTreeNodeChain(parentObjKeyB);

			int sizeA = allParentsA.size();
			int sizeB = allParentsB.size();
			int depth = ((sizeA > sizeB) ? sizeB : sizeA);

			// The first position where the two work packages have different sequence numbers
			// decides. For example, sequence numbers 3 and 5 give -2, so A sorts first.
			for (int i = 0; i < depth; i++) {
				TreeNode _tNodeA = (TreeNode) allParentsA.get(i);
				TreeNode _tNodeB = (TreeNode) allParentsB.get(i);
				WorkPackage _parentA = (WorkPackage) _tNodeA.getValue();
				WorkPackage _parentB = (WorkPackage) _tNodeB.getValue();

				if (_parentA.getSeqNo() != _parentB.getSeqNo())
					return _parentA.getSeqNo() - _parentB.getSeqNo();
	        }
	        // The result here is not normalised, so callers may see any int, not only -1, 0 or 1.
	        return (defaultResult == GT || defaultResult == LT ? defaultResult : taskA.getTaskObjKey() - taskB.getTaskObjKey());
		}
	}

	/**
	 * Column numbers inside the system range that have no case below return 0, so that condition
	 * never separates two tasks.
	 */
	private int compareTaskSystemColumnValue(TaskBase taskA, TaskBase taskB, int colNumber) {
		int result = 0;
		int intValueA = 0;
		int intValueB = 0;
		String strValueA = "";
		String strValueB = "";
		Date dateA, dateB;

		switch (colNumber) {
			case 1000:
				intValueA = taskA.getTaskObjKey();
				intValueB = taskB.getTaskObjKey();
				result = intValueA - intValueB;
				break;
			case 1001:
				result = compareParent(taskA, taskB);
				break;
			case 9999:
				return compareWithWbsCode(taskA, taskB);
			case 9998:
				return compareWithTaskStatusCode(taskA, taskB);
			case 1002:
				{
                // Tasks with no creation time sort before tasks that have one.
                if ((taskA.getCreatedAt() == null) && (taskB.getCreatedAt() == null)) {
                    return 0;
                } else if (taskA.getCreatedAt() == null) {
                    return -1;
                } else if (taskB.getCreatedAt() == null) {
                    return 1;
                }
                dateA = new Date(taskA.getCreatedAt().getTime());
                dateB = new Date(taskB.getCreatedAt().getTime());
                // The dates are compared as the text CtuUtil.formatDate produces, so the order
                // follows that text. Two times that format to the same string compare equal.
                result = CtuUtil.formatDate(dateA).compareTo(CtuUtil.formatDate(dateB));
                break;
            }
			case 1003:
				strValueA = taskA.getCreatedByID();
				strValueB = taskB.getCreatedByID();
				// A null ID sorts before any non-null ID; non-null IDs compare with
				// String.compareTo, which is case-sensitive.
				if ((strValueA == null) && (strValueB == null))
					result = 0;
				else if ((strValueA != null) && (strValueB != null))
					result = strValueA.compareTo(strValueB);
				else if (strValueA != null)
					result = 1;
				else
					result = -1;
				break;
			case 1004:
				{
					if ((taskA.getLastModifiedAt() == null)
						&& (taskB.getLastModifiedAt() == null)) {
							return 0;
						} else if (taskA.getLastModifiedAt() == null) {
							return -1;
						} else if (taskB.getLastModifiedAt() == null) {
							return 1;
						}
					dateA = new Date(taskA.getLastModifiedAt().getTime());
					dateB = new Date(taskB.getLastModifiedAt().getTime());
					result = CtuUtil.formatDate(dateA).compareTo(CtuUtil.formatDate(dateB));
					break;
				}
			case 1007:
				strValueA = taskA.getTaskOwnerID();
				strValueB = taskB.getTaskOwnerID();
				if ((strValueA == null) && (strValueB == null))
					result = 0;
				else if ((strValueA != null) && (strValueB != null))
					result = strValueA.compareTo(strValueB);
				else if (strValueA != null)
					result = 1;
				else
					result = -1;
				break;
			case 1008:
			    strValueA = taskA.getStateName();
			    strValueB = taskB.getStateName();
			    if ((strValueA == null) && (strValueB == null))
			        result = 0;
			    else if ((strValueA != null) && (strValueB != null))
			        result = strValueA.compareTo(strValueB);
			    else if (strValueA != null)
			        result = 1;
			    else
			        result = -1;
			    break;
			case 1025:
			case 1026:
			case 1027:
			case 1028:
			case 1029:
			case 1030:
			case 1031:
			case 1032:
			case 1033:
			case 1034:
				// Columns 1025 to 1034 each map to one schedule date through
				// compareBiaScheduleValue. An empty date sorts before a set one.
				CtuDate coctuDatA = compareBiaScheduleValue(colNumber, taskA);
				CtuDate coctuDatB = compareBiaScheduleValue(colNumber, taskB);
				if ((coctuDatA.isEmpty() && coctuDatB.isEmpty())
					|| (coctuDatA == null && coctuDatB == null)) {
					return 0;
				} else if (coctuDatA == null || coctuDatA.isEmpty()) {
					return -1;
				} else if (coctuDatB == null || coctuDatB.isEmpty()) {
					return 1;
				}				
				dateA = new Date(coctuDatA.toDate().getTime());
				dateB = new Date(coctuDatB.toDate().getTime());
				result = CtuUtil.formatDate(dateA).compareTo(CtuUtil.formatDate(dateB));
				break;
			case 1037: //compare by schedule percentage, then by the schedule value
			    String s1 = taskA.getBiaValue(1037);
			    String s2 = taskB.getBiaValue(1037);
			    // For example, 40.0 against 75.5 gives a negative result; only equal percentages
			    // fall through to the stored 1037 text.
			    result = Float.compare(taskA.getSchedulePercentage(), taskB.getSchedulePercentage());
				if(result == 0) {
                        // The stored 1037 values are compared as text, so both must be non-null
                        // whenever the percentages tie.
                        result = s1.compareTo(s2);
                    }
                break;
			case 1038:
			    result =  Float.compare(taskA.getPerformancePercentage(),taskB.getPerformancePercentage());
			    break;
            default:
                break;
		}

		return result;
	}
	/**
	 * Maps a task status code to its sort rank, where a lower rank sorts first. Codes 0 and 5
	 * share rank 5 and so tie with each other.
	 */
	private static final Map<Integer, Integer> TASK_STATUS_CODE_ORDER = Map.of(
	        -1, 1,
	        4, 2,
	        3, 3,
	        2, 4,
	        0, 5,
	        5, 5,
	        1, 6,
	        -2, 7
	        );

	private int compareWithTaskStatusCode(TaskBase a, TaskBase b) {
	    // A status code missing from the map gets -2, which ranks ahead of every listed code.
	    int o1 = TASK_STATUS_CODE_ORDER.getOrDefault(a.getTaskStatusCode(), -2);
	    int o2 = TASK_STATUS_CODE_ORDER.getOrDefault(b.getTaskStatusCode(), -2);
	    return Integer.compare(o1,o2);
    }

    /**
     * Orders tasks by WBS code. A task with a non-zero UDA set takes its code from its parent
     * object, and any other task from its own key.
     */
    private int compareWithWbsCode(TaskBase taskA, TaskBase taskB) {
	    int wbsNodeKeyA = taskA.getTaskObjKey();
	    int wbsNodeKeyB = taskB.getTaskObjKey();
	    if (taskA.getUdaSet() != 0) {
	        wbsNodeKeyA = taskA.getParentObjKey();
	    }
	    if(taskB.getUdaSet() != 0) {
            wbsNodeKeyB = taskB.getParentObjKey();
        }
        String taskAWbsCode = project.getWBSCodeByObjKey(wbsNodeKeyA);
        String taskBWbsCode = project.getWBSCodeByObjKey(wbsNodeKeyB);

        // Segments are compared as integers, so "1.10" follows "1.9". If either segment of a pair
        // is not numeric, that position is skipped rather than decided.
        List<String> taskACodeChars = CtuUtil.makeTokens(taskAWbsCode, ".");
        List<String> taskBCodeChars = CtuUtil.makeTokens(taskBWbsCode, ".");
        for (int i = 0; i < Math.min(taskACodeChars.size(), taskBCodeChars.size()); i++) {
            int codeCharA;
            int codeCharB;
            try {
                codeCharA = Integer.parseInt(taskACodeChars.get(i));
                codeCharB = Integer.parseInt(taskBCodeChars.get(i));
                if (codeCharA == codeCharB) {
                    continue;
                }
            } catch (NumberFormatException ignoreMe) {
                // The position is then skipped, so segments before and after it still decide the
                // order.
                _cat.debug("Parsing error when sorting task via WBS code in task report.", ignoreMe);
                continue;
            }
            return codeCharA - codeCharB;
        }
        // compare the tree level, e.g. 1.2.1 comes before 1.2.1.1
        int taskATreeLv = countChar(taskAWbsCode, '.');
        int taskBTreeLv = countChar(taskBWbsCode, '.');
        return taskATreeLv - taskBTreeLv;
    }

    /**
	 * Compares serial numbers, e.g. 1.1.2 or 
	 * 1.1 <0 1.2, 1.1.8 <0 1.20
	 * @param serialNumber1
	 * @param serialNumber2
	 * @return 0 if the values are equal, a value < 0 if value 1 < value 2 and a value > 0 otherwise.
	 */
	public int compareSerialNumber(String serialNumber1, String serialNumber2) {
	    // Every segment must parse as an int, otherwise Integer.parseInt throws
	    // NumberFormatException. Equal values with equal length give EQ, and a shorter code that
	    // ends while all segments match sorts after the longer one.
	    String[] snArray1 = serialNumber1.split("\\.");
	    String[] snArray2 = serialNumber2.split("\\.");
	    int minLength = Math.min(snArray1.length, snArray2.length);
	    
	    for(int i=0; i<minLength; i++){
	    	int sn1 = Integer.parseInt(snArray1[i]);
	    	int sn2 = Integer.parseInt(snArray2[i]);
	    	if(sn1 > sn2){
	    		return GT;
	    	}else if(sn1 < sn2){
	    		return LT;
	    	}else{
	    		//the shorter number is ordered after the longer one: 1.2 > 1.2.1
	    		if(snArray1.length-1 == i){
	    			if(snArray2.length-1 == i){
	    				return EQ;
	    			}
	    			return GT;
	    		}else if(snArray2.length-1 == i){
	    			return LT;
	    		}
	    	}
	    }
	    
	    return EQ;
	}
	
	
	/**
	 * Compare two tasks by sequence number, then by task object key.
	 * @param task1
	 * @param task2
	 * @return
	 */
	public int compareInline(TaskBase task1, TaskBase task2) {
		
		//Sort by task sequence
		int seqNoCompare = compareInt(task1.getSeqNo(), task2.getSeqNo());
		if(seqNoCompare == 0){
			//Sort by taskObjKey
			return compareInt(task1.getTaskObjKey(), task2.getTaskObjKey());								
		}else{
			return seqNoCompare;
		}
	}
	
	/**
	 * Wrapper for Integer.compare.
	 * @param i1
	 * @param i2
	 * @return
	 */
	private int compareInt(int i1, int i2) {
	    // Integer.compare returns a negative value, zero or a positive value without the overflow
	    // that subtracting two large ints can produce.
	    return Integer.compare(i1, i2);
	}

	/**
	 * The reference number selects a UDA below 10000 or an SDA at 10000 and above. The value type
	 * from the matching definition then chooses how the two values are compared.
	 */
	private int compareTaskSdaAndUdaValue(TaskBase taskA, TaskBase taskB, int sdaOrUdaRefNo) {
		int result = 0;
		int intValueA = 0;
		int intValueB = 0;
		int sdaOrUdaType = 0;
		int udaSet = -1;

		// If the tasks belong to different UDA sets, udaSet stays -1 and is passed as is to the
		// definition lookups below.
		if (taskA.getUdaSet() == taskB.getUdaSet())
			udaSet = taskA.getUdaSet();
		else
			_cat.warn("TaskBases of different uda set can not compare to each other");

		String sdaOrUdaValueofTaskA = "";
		String sdaOrUdaValueofTaskB = "";

		// reference numbers from 10000 on denote SDA columns
		if (sdaOrUdaRefNo < 10000) {
			sdaOrUdaValueofTaskA = (taskA.getUdaValue(sdaOrUdaRefNo) == null ? "" : taskA.getUdaValue(sdaOrUdaRefNo));
			sdaOrUdaValueofTaskB = (taskB.getUdaValue(sdaOrUdaRefNo) == null ? "" : taskB.getUdaValue(sdaOrUdaRefNo));

			// With no definition found, the type defaults to 2, which falls to the plain string
			// comparison in the default branch.
			sdaOrUdaType = (this.projUda.getUdaDef(udaSet, sdaOrUdaRefNo) != null ? this.projUda.getUdaDef(udaSet, sdaOrUdaRefNo).getUdaType() : 2);
		} else if (sdaOrUdaRefNo >= 10000) {
			// The SDA index is the reference minus 10000; for example, 10005 reads SDA value 5.
			sdaOrUdaRefNo = sdaOrUdaRefNo - 10000;
			sdaOrUdaValueofTaskA = (taskA.getSdaValue(sdaOrUdaRefNo) == null ? "" : taskA.getSdaValue(sdaOrUdaRefNo));
			sdaOrUdaValueofTaskB = (taskB.getSdaValue(sdaOrUdaRefNo) == null ? "" : taskB.getSdaValue(sdaOrUdaRefNo));

			sdaOrUdaType = (this.projSda.getSdaDef(udaSet, sdaOrUdaRefNo) != null ? this.projSda.getSdaDef(udaSet, sdaOrUdaRefNo).getSdaType() : 2);
		}

		switch (sdaOrUdaType) {
			case 1:
				// An empty value counts as 0. Any other value must parse as an int or
				// Integer.parseInt throws.
				intValueA = (sdaOrUdaValueofTaskA.equals("") ? 0 : Integer.parseInt(sdaOrUdaValueofTaskA));
				intValueB = (sdaOrUdaValueofTaskB.equals("") ? 0 : Integer.parseInt(sdaOrUdaValueofTaskB));
				result = intValueA - intValueB;
				break;
			case 3: {
					// An empty value sorts before any set date, and two empty values compare
					// equal.
					if (sdaOrUdaValueofTaskA.isEmpty()) {
	                    return sdaOrUdaValueofTaskB.isEmpty() ? EQ : LT;
	                } else if (sdaOrUdaValueofTaskB.isEmpty()) {
	                    return GT;
	                }
					// A date value is stored as an integer that the CtuDate constructor takes
					// directly.
					CtuDate ctuDateA = new CtuDate(Integer.parseInt(sdaOrUdaValueofTaskA));
					CtuDate ctuDateB = new CtuDate(Integer.parseInt(sdaOrUdaValueofTaskB));
					if (!ctuDateA.isEqual(ctuDateB)) {
						result = ctuDateA.isOlder(ctuDateB) ? LT : GT;
					}
					break;
				}
			case 8:
			case 19: {
		        // Types 8 and 19 are parsed as doubles, with an empty value counting as 0.0, so ""
		        // and "0" compare equal.
		        Double doubleValueA = sdaOrUdaValueofTaskA.isEmpty() ? 0.0 : Double.parseDouble(sdaOrUdaValueofTaskA);
		        Double doubleValueB = sdaOrUdaValueofTaskB.isEmpty() ? 0.0 : Double.parseDouble(sdaOrUdaValueofTaskB);
		        result = doubleValueA.compareTo(doubleValueB);
		        break;
            }
                
			default:
				// Empty text sorts before any non-empty text under String.compareTo.
				result = sdaOrUdaValueofTaskA.compareTo(sdaOrUdaValueofTaskB);
				break;
		}

		return result;
	}

	
	/**
	 * Returns the schedule date behind column 1025 to 1034. Any other column gives null.
	 */
	private CtuDate compareBiaScheduleValue(int colNumber, TaskBase task) {
		switch(colNumber) {
			case 1025:
				return task.getAS();
			case 1026:
				return task.getAF();
			case 1027:
				return task.getPS();
			case 1028:
				return task.getPF();
			case 1029:
				return task.getES();
			case 1030:
				return task.getEF();
			case 1031:
				return task.getLS();
			case 1032:
				return task.getLF();
			case 1033:
				return task.getBaselineStartDay();
			case 1034:
				return task.getBaselineFinishDay();
			default:
				return null;
		}
	}
	
	/**
	 * A null source counts as having no occurrences and returns 0.
	 */
	private int countChar(String source, char target) {
        int counter = 0;
        if (source != null) {
            for (char character : source.toCharArray()) {
                if (character == target) {
                    counter++;
                }
            }
        }
        return counter;
    }
}
