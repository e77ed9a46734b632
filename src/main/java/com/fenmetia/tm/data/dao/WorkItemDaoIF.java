/*
 * Declares the work item data operations that WorkItemDao implements and its two database-type
 * subclasses inherit, so callers can depend on this interface instead of a concrete class. Loads
 * return lists or an Optional, and the writes return affected row counts.
 */
package com.fenmetia.tm.data.dao;

import com.fenmetia.framework.common.Literal;
import com.fenmetia.tm.data.MyWorkItem;
import com.fenmetia.tm.data.WorkItem;
import com.fenmetia.tm.ws.rest.data.IterationSummaryRequest;

import java.util.List;
import java.util.Optional;
import java.util.Set;

/**
 * Keys are plain ints throughout; findHybridWorkItemByState is the one method that takes extra SQL
 * text, through a Literal.
 */
public interface WorkItemDaoIF {

    Optional<WorkItem> loadWorkItem(int companyKey, int workItemObjKey);

    List<WorkItem> loadAllCompanyWorkItem(int companyKey);

    List<WorkItem> loadWorkItemsByProject(int companyKey, int projObjKey);

    List<WorkItem> loadWorkItemsByParent(int companyKey, int projObjKey, int parentObjKey);

    List<WorkItem> loadStatusWorkItems(int companyKey, int projObjKey, int parentObjKey, int statusObjKey);

    List<MyWorkItem> loadToDoWorkItems(int companyKey, int userKey);

    List<WorkItem> loadToDoHybridWorkItems(int companyKey, int userKey);

    List<MyWorkItem> findWorkItemByState(int companyKey, Set<Integer> workItemObjKeys);

    List<WorkItem> findHybridWorkItemByState(int companyKey, Literal extraWhere);

    List<WorkItem> loadWorkItemSummary(int companyKey, int projObjKey, IterationSummaryRequest request, boolean hybrid);

    int createWorkItem(WorkItem workItem);

    int updateWorkItem(WorkItem workItem);

    int deleteWorkItem(WorkItem workItem);

    int setWorkItemArchive(int workItemObjKey, boolean archived);

    int setAllWorkItemsArchived(int companyKey, int parentObjKey, boolean archived);

    int moveWorkItem(int workItemObjKey, int parentObjKey);
}
