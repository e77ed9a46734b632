package com.fenmetia.tm.server;

import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.ProjSda;
import com.fenmetia.tm.data.ProjUda;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.TaskBase;
import com.fenmetia.tm.data.TreeNode;
import com.fenmetia.tm.data.TreeRoot;
import com.fenmetia.tm.data.WorkPackage;
import java.util.Date;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class TaskReportIFImpl extends BaseReportIF implements TaskReportIF {

    private static final Logger log = LoggerFactory.getLogger(TaskReportIFImpl.class);

    /**
     * Compares one system column of two tasks. The result is negative, zero or positive, and an
     * unknown column number gives 0.
     */
    private int compareTaskSystemColumnValue(TaskBase taskA, TaskBase taskB, int colNumber, Project project, Company company) {
        int result = 0;

        int intValueA = 0;
        int intValueB = 0;
        String strValueA = "";
        String strValueB = "";

        int EQ = 0;
        int GT = 1;
        int LT = -1;

        switch (colNumber) {

            case 1000:
                intValueA = taskA.getTaskObjKey();
                intValueB = taskB.getTaskObjKey();
                result = intValueA - intValueB;
                break;

            case 1001: {
                intValueA = taskA.getParentObjKey();
                intValueB = taskB.getParentObjKey();
                if (intValueA == intValueB) {
                    result = EQ;
                    break;
                }
                TreeRoot _root = project.getTreeRoot();
                TreeNode _treeNodeA = _root.getTreeNode(intValueA);
                TreeNode _treeNodeB = _root.getTreeNode(intValueB);
                // When both parents are tree nodes, tasks are ordered by each node's work package
                // key, not by the parent object key. Node values are cast to WorkPackage here.
                if (_treeNodeA != null && _treeNodeB != null) {
                    WorkPackage topicBaseA = (WorkPackage) _treeNodeA.getValue();
                    WorkPackage topicBaseB = (WorkPackage) _treeNodeB.getValue();
                    intValueA = topicBaseA.getWorkPackageKey();
                    intValueB = topicBaseB.getWorkPackageKey();
                    result = intValueA - intValueB;
                    break;
                }
                // Only A's parent is off the tree. If that parent is the project itself, A sorts
                // first. Otherwise the parent is looked up as a task, and its own parent key is
                // compared with B's parent key. A failed lookup also puts A first.
                if (_treeNodeA == null && _treeNodeB != null) {
                    if (intValueA == project.getProjObjKey())
                        return LT;
                    try {
                        TaskBase taskTempA = project.getTaskByTaskObjKey(intValueA);
                        intValueA = taskTempA.getParentObjKey();
                        result = intValueA - intValueB;
                        break;
                    } catch (Exception ex) {
                        return LT;
                    }
                }

                // Same step for B when only B's parent is off the tree, going one level up from
                // B's parent task.
                if (_treeNodeB == null && _treeNodeA != null) {
                    if (intValueB == project.getProjObjKey())
                        return LT;
                    try {
                        TaskBase taskTempB = project.getTaskByTaskObjKey(intValueB);
                        intValueB = taskTempB.getParentObjKey();
                        result = intValueA - intValueB;
                        break;
                    } catch (Exception ex) {
                        return LT;
                    }
                }
                // Neither parent is a tree node, so the raw parent keys decide.
                result = intValueA - intValueB;

                break;
            }

            case 1002: {
                // A missing creation date sorts before any set date, and two missing dates are
                // equal.
                if (taskA.getCreatedAt() == null && taskB.getCreatedAt() == null)
                    return EQ;
                if (taskA.getCreatedAt() == null)
                    return LT;
                if (taskB.getCreatedAt() == null)
                    return GT;
                Date dateA = new Date(taskA.getCreatedAt().getTime());
                Date dateB = new Date(taskB.getCreatedAt().getTime());
                // Ordering follows the text from CtuUtil.formatDate, so two times that format to
                // the same text compare equal.
                result = CtuUtil.formatDate(dateA).compareTo(CtuUtil.formatDate(dateB));
                break;
            }
            case 1003:
                strValueA = taskA.getCreatedByID();
                strValueB = taskB.getCreatedByID();
                // A null creator ID sorts before a set one.
                if (strValueA == null && strValueB == null) result = EQ;
                else if (strValueA != null && strValueB != null) result = strValueA.compareTo(strValueB);
                else if (strValueA != null) result = GT;
                else result = LT;
                break;

            case 1004: {
                if (taskA.getLastModifiedAt() == null && taskB.getLastModifiedAt() == null)
                    return EQ;
                if (taskA.getLastModifiedAt() == null)
                    return LT;
                if (taskB.getLastModifiedAt() == null)
                    return GT;
                Date dateA = new Date(taskA.getLastModifiedAt().getTime());
                Date dateB = new Date(taskB.getLastModifiedAt().getTime());
                result = CtuUtil.formatDate(dateA).compareTo(CtuUtil.formatDate(dateB));
                break;
            }

            case 1007:
                intValueA = taskA.getTaskOwnerKey();
                intValueB = taskB.getTaskOwnerKey();
                // An owner key of -1 is treated as 0, so -1 against 0 compares equal.
                if (intValueA == -1) intValueA = 0;
                if (intValueB == -1) intValueB = 0;
                result = intValueA - intValueB;
                break;

            case 1008:
                strValueA = taskA.getStateName();
                strValueB = taskB.getStateName();
                if (strValueA == null && strValueB == null) result = EQ;
                else if (strValueA != null && strValueB != null) result = strValueA.compareTo(strValueB);
                else if (strValueA != null) result = GT;
                else result = LT;
                break;
            case 1025:
            case 1026:
            case 1027:
            case 1028:
            case 1029:
            case 1030:
            case 1031:
            case 1032: {

                // Each column from 1025 to 1032 reads its own schedule date. Empty dates sort
                // before set ones.
                CtuDate coctuDatA = compareBiaScheduleValue(colNumber, taskA);
                CtuDate coctuDatB = compareBiaScheduleValue(colNumber, taskB);
                if ((coctuDatA.isEmpty() && coctuDatB.isEmpty()) || (coctuDatA == null && coctuDatB == null))
                    return EQ;
                if (coctuDatA == null || coctuDatA.isEmpty())
                    return LT;
                if (coctuDatB == null || coctuDatB.isEmpty())
                    return GT;
                Date dateA = new Date(coctuDatA.toDate().getTime());
                Date dateB = new Date(coctuDatB.toDate().getTime());
                result = CtuUtil.formatDate(dateA).compareTo(CtuUtil.formatDate(dateB));
                break;
            }
            case 9998:
                // Integer.compare gives the sign without subtracting the codes.
                result = Integer.compare(taskA.getTaskStatusCode(), taskB.getTaskStatusCode());
                break;
            default:
                break;
        }

        return result;
    }

    /**
     * Compares one SDA or UDA value of two tasks. Refs below 10000 are UDA refs. Refs of 10000 and
     * above are SDA refs offset by 10000, so 10005 reads SDA 5.
     */
    private int compareTaskSdaAndUdaValue(TaskBase taskA, TaskBase taskB, int sdaOrUdaRefNo, ProjUda projUda, ProjSda projSda) {
        int result = 0;
        int sdaOrUdaType = 0;
        long intValueA = 0;
        long intValueB = 0;
        int udaSet = -1;
        // A shared udaSet is used only when both tasks agree. Otherwise definitions are looked up
        // with -1.
        if (taskA.getUdaSet() == taskB.getUdaSet())
            udaSet = taskA.getUdaSet();
        else {
            log.info(
                    "~accident~ Not same udaSet TaskBase can not compare , one :" + taskA.getUdaSet() + " other : " + taskB.getUdaSet());
        }

        String sdaOrUdaValueofTaskA = "";
        String sdaOrUdaValueofTaskB = "";
        if (sdaOrUdaRefNo < 10000) {
            sdaOrUdaValueofTaskA = taskA.getUdaValue(sdaOrUdaRefNo) == null ? "" : taskA.getUdaValue(sdaOrUdaRefNo);
            sdaOrUdaValueofTaskB = taskB.getUdaValue(sdaOrUdaRefNo) == null ? "" : taskB.getUdaValue(sdaOrUdaRefNo);
            // A ref with no definition gets type 2, which falls to the plain string compare.
            sdaOrUdaType = projUda.getUdaDef(udaSet, sdaOrUdaRefNo) != null ?
                    projUda.getUdaDef(udaSet, sdaOrUdaRefNo).getUdaType() :
                    2;
        } else if (sdaOrUdaRefNo >= 10000) {
            sdaOrUdaRefNo = sdaOrUdaRefNo - 10000;
            sdaOrUdaValueofTaskA = taskA.getSdaValue(sdaOrUdaRefNo) == null ? "" : taskA.getSdaValue(sdaOrUdaRefNo);
            sdaOrUdaValueofTaskB = taskB.getSdaValue(sdaOrUdaRefNo) == null ? "" : taskB.getSdaValue(sdaOrUdaRefNo);
            sdaOrUdaType = projSda.getSdaDef(udaSet, sdaOrUdaRefNo) != null ?
                    projSda.getSdaDef(udaSet, sdaOrUdaRefNo).getSdaType() :
                    2;
        }

        switch (sdaOrUdaType) {
            case 1:
            case 11:
                // Types 1 and 11 are parsed as long, and an empty value counts as 0. Non-numeric
                // text throws NumberFormatException.
                intValueA = sdaOrUdaValueofTaskA.equals("") ? 0 : Long.parseLong(sdaOrUdaValueofTaskA);
                intValueB = sdaOrUdaValueofTaskB.equals("") ? 0 : Long.parseLong(sdaOrUdaValueofTaskB);
                result = Long.valueOf(intValueA).compareTo(intValueB);
                break;
            case 8:
            case 19:
                // Types 8 and 19 are parsed as double, and an empty value counts as 0.0.
                Double doubleValueA = sdaOrUdaValueofTaskA.isEmpty() ? 0.0 : Double.parseDouble(sdaOrUdaValueofTaskA);
                Double doubleValueB = sdaOrUdaValueofTaskB.isEmpty() ? 0.0 : Double.parseDouble(sdaOrUdaValueofTaskB);
                result = doubleValueA.compareTo(doubleValueB);
                break;
            case 3:
                // Type 3 holds a date encoded as an integer. An empty value on A is checked first
                // and sorts before B.
                if (sdaOrUdaValueofTaskA.equals("")) return -1;
                if (sdaOrUdaValueofTaskB.equals("")) return 1;
                CtuDate ctuDateA = new CtuDate(Integer.parseInt(sdaOrUdaValueofTaskA));
                CtuDate ctuDateB = new CtuDate(Integer.parseInt(sdaOrUdaValueofTaskB));
                // Equal dates leave the result at 0.
                if (!ctuDateA.isEqual(ctuDateB)) {
                    result = ctuDateA.isOlder(ctuDateB) ? -1 : 1;
                }
                break;
            default:
                // This is a lexicographic, case-sensitive compare, so numbers stored as text order
                // as "10" before "9".
                result = sdaOrUdaValueofTaskA.compareTo(sdaOrUdaValueofTaskB);
                break;
        }
        return result;
    }

}
