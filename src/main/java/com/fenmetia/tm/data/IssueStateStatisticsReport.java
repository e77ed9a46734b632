/*
 * Builds issue counts grouped by owner org key, grade level name or state name, each split by
 * priority and, in the org and grade groupings outside processing mode "N", also into closed and
 * open. It then turns those counts into a JFreeChart stacked-bar dataset. The constructor does all
 * the work: calculate hands each issue to caculateExistedIssuesForCategoryDataSet, which counts it
 * into a string-keyed bucket and records the bucket's latest issue in projectMap. calculate then
 * pads each bucket's group with zero-count items for every supplied priority. The sorted result is
 * kept in issueStateReportDataItemList, which getStackedBarModel reads, so a report is fixed once
 * constructed.
 */
package com.fenmetia.tm.data;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.jfree.data.category.DefaultCategoryDataset;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IssueStateStatisticsReport{
	private final Logger _cat = LoggerFactory.getLogger(getClass());
	private boolean hasIssueState ;
	private Collection<Issue> issues;
	private List<IssueStateReportDataItem> issueStateReportDataItemList;
	/**
	 * Priority key to priority name, kept in ascending key order and filled only from issues that
	 * were actually counted.
	 */
	private TreeMap<Integer, String> issuePriorityMap;
	/**
	 * Bucket key to the last issue counted into that bucket; the padding pass in calculate copies
	 * that issue's org, grade and state into zero-count items.
	 */
	private TreeMap<String, Issue> projectMap;

	/**
	 * generateType picks the grouping here and is read again by getStackedBarModel, which takes
	 * its column labels from the matching field.
	 */
	public IssueStateStatisticsReport(IssueType issueType, 
									    Collection<Issue> allIssueList,
									    List<IssuePriority> issuePrioritiesList, 
									   String generateType) {
		this.issues = allIssueList;
		this.issuePriorityMap = new TreeMap<Integer, String>();
		this.projectMap  = new TreeMap<String, Issue>();
		calculate(issueType, issuePrioritiesList, generateType);
	}

	/**
	 * Runs in two passes over one HashMap: first every eligible issue is counted, then missing
	 * priority combinations are added with zero totals.
	 */
	private void calculate(IssueType issueType, List<IssuePriority> issuePrioritiesList, String generateType) {
			Map<String, IssueStateReportDataItem> dataMap = new HashMap<String, IssueStateReportDataItem>();			
			// Modes "N" and "P" count every issue, and "S" counts only those with a state. Any
			// other mode counts nothing, which leaves projectMap and the result list empty.
			if(issueType.getProcessingMode().equals("N")) {
				for(Issue issue :this.issues){
					caculateExistedIssuesForCategoryDataSet(issueType,generateType,dataMap,issue);
				}
			} else if (issueType.getProcessingMode().equals("P")) {
				for(Issue issue :this.issues){
					caculateExistedIssuesForCategoryDataSet(issueType,generateType,dataMap,issue);
				}
			} else if (issueType.getProcessingMode().equals("S")) {
				for(Issue issue :this.issues){
					// An issue is left out when getStateName is null or getIssueStateName is
					// empty.
					if ((issue.getStateName() == null ) || (issue.getIssueStateName().length() == 0)) 
					{
						continue;
					}
					caculateExistedIssuesForCategoryDataSet(issueType,generateType,dataMap,issue);
				}
			}
					
			// Example: org 12 has issues only at priority 1 in mode "P" and the priority list is
			// 1, 2, 3. Padding adds "12-2-c", "12-2-o", "12-3-c" and "12-3-o" with zero counts, so
			// every priority appears for every group.
			for(String mapKey : projectMap.keySet()){
				Issue issueTemp = projectMap.get(mapKey);					
				for(int i =0 ;i<issuePrioritiesList.size();i++){
					String mapKeyNoneState = null;
					String mapKeyClose = null;
					String mapKeyOpen = null;
					String mapKeyStatus = null;
					// These keys must be built exactly as in
					// caculateExistedIssuesForCategoryDataSet; a mismatch would add a zero item
					// beside the real one instead of finding it.
					if (generateType.equals("p_dashboard_issue_statistics_by_depart")) {
						if(issueType.getProcessingMode().equals("N")) {
							mapKeyNoneState = issueTemp.getOwnerOrgKey()+"-"+issuePrioritiesList.get(i).getPriorityKey();				
						} else {
							mapKeyClose = issueTemp.getOwnerOrgKey()+"-"+issuePrioritiesList.get(i).getPriorityKey()+"-c";		
							mapKeyOpen = issueTemp.getOwnerOrgKey()+"-"+issuePrioritiesList.get(i).getPriorityKey()+"-o";
						}
					} else if (generateType.equals("p_dashboard_issue_statistics_by_phase")) {
						if(issueType.getProcessingMode().equals("N")) {
							mapKeyNoneState = issueTemp.getGradeLevelName()+"-"+issuePrioritiesList.get(i).getPriorityKey();				
						} else {
							mapKeyClose = issueTemp.getGradeLevelName()+"-"+issuePrioritiesList.get(i).getPriorityKey()+"-c";		
							mapKeyOpen = issueTemp.getGradeLevelName()+"-"+issuePrioritiesList.get(i).getPriorityKey()+"-o";
						}
					} else {
						mapKeyStatus = issueTemp.getStateName()+"-"+issuePrioritiesList.get(i).getPriorityKey();
					}
					if (generateType.equals("p_dashboard_issue_statistics_by_depart") || generateType.equals("p_dashboard_issue_statistics_by_phase") ) {
						// Mode "N" needs one item per priority, with a null closed flag. The other
						// modes need two items, one for closed (true) and one for open (false).
						if(issueType.getProcessingMode().equals("N")) {
							if(dataMap.get(mapKeyNoneState) == null){
								IssueStateReportDataItem dataItem  = 
								new IssueStateReportDataItem(issueTemp.getOwnerName(),issuePrioritiesList.get(i).getPriorityKey(),
												issuePrioritiesList.get(i).getSummary(),issueTemp.getOwnerOrgName(),issueTemp.getGradeLevelName(),
												issueTemp.getStateName(),issueTemp.getIssueStateKey(),null,0,0);
									dataMap.put(mapKeyNoneState, dataItem);
							}	
						} else {
							if(dataMap.get(mapKeyClose) == null) {
								IssueStateReportDataItem dataItem  = 
								 new IssueStateReportDataItem(issueTemp.getOwnerName(),issuePrioritiesList.get(i).getPriorityKey(),
								 				issuePrioritiesList.get(i).getSummary(),issueTemp.getOwnerOrgName(),issueTemp.getGradeLevelName(),
												issueTemp.getStateName(),issueTemp.getIssueStateKey(),true,0,0);
								dataMap.put(mapKeyClose, dataItem);
							}
							if(dataMap.get(mapKeyOpen) == null) {
								IssueStateReportDataItem dataItem  = 
								 new IssueStateReportDataItem(issueTemp.getOwnerName(),issuePrioritiesList.get(i).getPriorityKey(),
								 				issuePrioritiesList.get(i).getSummary(),issueTemp.getOwnerOrgName(),issueTemp.getGradeLevelName(),
												issueTemp.getStateName(),issueTemp.getIssueStateKey(),false,0,0);
								dataMap.put(mapKeyOpen, dataItem);
							}
						}
					} else {
						if(dataMap.get(mapKeyStatus) == null){
							IssueStateReportDataItem dataItem  = 
							new IssueStateReportDataItem(issueTemp.getOwnerName(),issuePrioritiesList.get(i).getPriorityKey(),
								issuePrioritiesList.get(i).getSummary(),issueTemp.getOwnerOrgName(),issueTemp.getGradeLevelName(),
								issueTemp.getStateName(),issueTemp.getIssueStateKey(),null,0,0);
							dataMap.put(mapKeyStatus, dataItem);	
						}
					}
				}
			}					   
			// Sorting uses IssueStateReportDataItem's own natural ordering, so that ordering
			// decides the order in which items reach the dataset.
			List<IssueStateReportDataItem> dataItemList = new ArrayList<IssueStateReportDataItem>(dataMap.values());
			Collections.sort(dataItemList);
			issueStateReportDataItemList = dataItemList;
				
	}
	/**
	 * Builds the bucket key and counts the issue into it. Example: by_depart, mode "P", org key
	 * 12, priority 3, closed gives "12-3-c". by_status ignores the mode and gives state name and
	 * priority, such as "Open-3". The first issue creates an item with count 1; each later one
	 * calls addIssue(1, 1) on it.
	 */
	private void caculateExistedIssuesForCategoryDataSet(IssueType issueType,String generateType,Map<String, IssueStateReportDataItem> dataMap,Issue issue){
		String priorityName = issue.getPriorityName();
		int priorityKey = issue.getPriority();
		int ownerOrgKey = issue.getOwnerOrgKey();
		String gradeLevelName = issue.getGradeLevelName();
		String statusName = issue.getStateName();
		String mapKey = null;
		if (generateType.equals("p_dashboard_issue_statistics_by_depart")) {
			if(issueType.getProcessingMode().equals("N")) {
				mapKey = ownerOrgKey + "-" + priorityKey;
			} else {
				mapKey = ownerOrgKey + "-" + priorityKey +"-"+(issue.isClose()?"c":"o");
			}
		} else if (generateType.equals("p_dashboard_issue_statistics_by_phase")) {
			if(issueType.getProcessingMode().equals("N")) {
				mapKey = gradeLevelName + "-" + priorityKey;
			} else {
				mapKey = gradeLevelName + "-" + priorityKey +"-"+(issue.isClose()?"c":"o");
			}
		} else if (generateType.equals("p_dashboard_issue_statistics_by_status")) {
				mapKey = statusName + "-" + priorityKey;
		}		
		IssueStateReportDataItem dataItem = dataMap.get(mapKey);
		if (generateType.equals("p_dashboard_issue_statistics_by_depart") || generateType.equals("p_dashboard_issue_statistics_by_phase") ) {        
			// Each issue adds exactly one process day, so the day total grows in step with the
			// issue count.
			int issueProcessDays = 1;
			if (dataItem == null) {
				if(issueType.getProcessingMode().equals("N")) {
					dataItem = new IssueStateReportDataItem(issue.getOwnerName(), priorityKey, priorityName,
								issue.getOwnerOrgName(), issue.getGradeLevelName(),
							    issue.getStateName(), issue.getIssueStateKey(),null, 1, issueProcessDays);
				} else {
					dataItem = new IssueStateReportDataItem(issue.getOwnerName(), priorityKey, priorityName,
									issue.getOwnerOrgName(), issue.getGradeLevelName(),
									issue.getStateName(), issue.getIssueStateKey(),issue.isClose(), 1, issueProcessDays);
				}
				dataMap.put(mapKey, dataItem);
			}else{
				dataItem.addIssue(1, issueProcessDays);
			}
		} else {
			int issueProcessDays = 1;
			if (dataItem == null) {
				dataItem = new IssueStateReportDataItem(issue.getOwnerName(), priorityKey, priorityName,
							issue.getOwnerOrgName(), issue.getGradeLevelName(),
							issue.getStateName(), issue.getIssueStateKey(),null, 1, issueProcessDays);
				dataMap.put(mapKey, dataItem);
			}else{
				dataItem.addIssue(1, issueProcessDays);
			}
		}
		// When two issues share a priority key but carry different names, the name counted last
		// wins.
		issuePriorityMap.put(priorityKey, priorityName);
		// Overwrites any earlier entry, so the template for a bucket is the last issue counted
		// into it.
		projectMap.put(mapKey, issue);
    }
	
	/**
	 * Returns a new list each call, holding the names of the priorities that occurred, in
	 * ascending priority key order; priorities with no counted issue are absent.
	 */
	public ArrayList<String> getIssuePriority(){
       if(issuePriorityMap == null) return new ArrayList<String>();
	   return new ArrayList<String>(issuePriorityMap.values());
    }
	
	/**
	 * Each item becomes one cell: its row is getStateAndPriority and its column is the grouping
	 * label. With an unrecognised generateType the dataset comes back empty.
	 */
	public DefaultCategoryDataset getStackedBarModel(String generateType){
		DefaultCategoryDataset model = new DefaultCategoryDataset();
		if (generateType.equals("p_dashboard_issue_statistics_by_depart")) {
			for(IssueStateReportDataItem item : issueStateReportDataItemList){
				String ownerOrgName = null;
				// Labels over 10 characters are cut to their first 9 plus "...": "Engineering
				// Dept" becomes "Engineeri...". Two long names can therefore share a column, and
				// addToValue sums them.
				if(item.getOwnerOrgName().length() >10){
					ownerOrgName = item.getOwnerOrgName().substring(0, 9) +"...";
				} else {
					ownerOrgName =item.getOwnerOrgName();
				}
				addToValue(model, item.getTotal(),item.getStateAndPriority(),ownerOrgName);
			}
		} else if (generateType.equals("p_dashboard_issue_statistics_by_phase")) {
			for(IssueStateReportDataItem item : issueStateReportDataItemList){
				String gradeLevelName = null;
				if(item.getGradeLevelName().length() >10){
					gradeLevelName = item.getGradeLevelName().substring(0, 9) +"...";
				} else {
					gradeLevelName =item.getGradeLevelName();
				}
				addToValue(model, item.getTotal(),item.getStateAndPriority(),gradeLevelName);
			}
		} else if (generateType.equals("p_dashboard_issue_statistics_by_status")) {
			for(IssueStateReportDataItem item : issueStateReportDataItemList){
				String statusNewName = null;
				if(item.getStatusName().length() >10){
					statusNewName = item.getStatusName().substring(0, 9) +"...";
				} else {
					statusNewName =item.getStatusName();
				}
				addToValue(model, item.getTotal(),item.getStateAndPriority(),statusNewName);
			}
		}
		return model;
	}

	/**
	 * Adds value to the cell instead of replacing it. Example: existing 3 and value 2 store 5.0.
	 * If either number is null, the plain value is written as given.
	 */
	private static void addToValue(DefaultCategoryDataset model, Number value, Comparable<?> rowKey, Comparable<?> columnKey) {
		Number existing = null;
		// DefaultCategoryDataset.getValue throws for an unknown row or column key, so the value is
		// read only when both keys are already present.
		if (model.getRowIndex(rowKey) >= 0 && model.getColumnIndex(columnKey) >= 0) {
			existing = model.getValue(rowKey, columnKey);
		}
		if (existing == null || value == null) {
			model.addValue(value, rowKey, columnKey);
		} else {
			model.addValue(existing.doubleValue() + value.doubleValue(), rowKey, columnKey);
		}
	}
	
}
