package com.fenmetia.tm.server;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.tm.data.SdaDef;
import com.fenmetia.tm.data.TaskBase;
import com.fenmetia.tm.data.UdaDef;
import com.fenmetia.tm.servlet.asp.TaskReportInfo;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import org.springframework.stereotype.Service;

@Service
public class TaskReportIFImpl extends BaseReportIF implements TaskReportIF {

	
	/**
	 * Sums each numeric UDA and SDA column selected in reportLayout over one task group and
	 * returns a map from column key to formatted total. reportLayout must hold non-null
	 * "doSumTaskUDA" and "doSumTaskSDA" lists, or the contains checks throw NullPointerException.
	 */
	private Map computeSumByTaskGroup(List taskGroup, List taskUdaDefs, Map reportLayout,List taskSdaDefs) {
		
		List doSumTaskUDA = (List) reportLayout.get("doSumTaskUDA");
		List doSumTaskSDA = (List) reportLayout.get("doSumTaskSDA");
		
		HashMap sum_of_each_int_col_bt_tg = new java.util.HashMap();

		for (Iterator udadef_ite = taskUdaDefs.iterator(); udadef_ite.hasNext();) {
			UdaDef _udadef = (UdaDef) udadef_ite.next();
			
			// The branch order matters. A calculation UDA whose type is 1 takes this int branch.
			// One whose type is 11 is caught by the double branch below before the long branch is
			// reached.
			if (_udadef.getUdaType() == 1 &&
					doSumTaskUDA.contains(_udadef.getUdaRefNo())) {	
				
				int sum = 0;
				for (Iterator ite = taskGroup.iterator(); ite.hasNext();) {
					
					TaskBase tb = (TaskBase) ite.next();
					
					// A null or empty value counts as 0. Any other text must parse as an int, or
					// NumberFormatException ends the whole report.
					sum += (tb.getUdaValue(_udadef.getUdaRefNo()) == null 
							                      || tb.getUdaValue(_udadef.getUdaRefNo()).length() == 0) ?
							                    		  0 : Integer.parseInt(tb.getUdaValue(_udadef.getUdaRefNo()));					
				}				
				// Each column gets two entries: the display form under the bare ref number, and
				// the CSV form under the same key plus "_csv".
				sum_of_each_int_col_bt_tg.put(String.valueOf(_udadef.getUdaRefNo()), _udadef.formatUda(String.valueOf(sum)));
				sum_of_each_int_col_bt_tg.put(String.valueOf(_udadef.getUdaRefNo())+"_csv", _udadef.csvFormatUda(String.valueOf(sum)));
				
			} else if((_udadef.getUdaType() == 8||
					_udadef.isCalculationUDA()) &&
					doSumTaskUDA.contains(_udadef.getUdaRefNo())) { 
				double sum = 0;				
				for (Iterator ite = taskGroup.iterator(); ite.hasNext();) {
					
					TaskBase tb = (TaskBase) ite.next();
					
					sum += (tb.getUdaValue(_udadef.getUdaRefNo()) == null 
                                		  || tb.getUdaValue(_udadef.getUdaRefNo()).length() == 0 ) ?
                                				  0 : Double.parseDouble(tb.getUdaValue(_udadef.getUdaRefNo()));
					
				}						
				sum_of_each_int_col_bt_tg.put(String.valueOf(_udadef.getUdaRefNo()), _udadef.formatUda(String.valueOf(sum)));
				sum_of_each_int_col_bt_tg.put(String.valueOf(_udadef.getUdaRefNo())+"_csv", _udadef.csvFormatUda(String.valueOf(sum)));
			} else if (_udadef.getUdaType() == 11 &&
					doSumTaskUDA.contains(_udadef.getUdaRefNo())) {	
				
				long sum = 0;
				for (Iterator ite = taskGroup.iterator(); ite.hasNext();) {
					
					TaskBase tb = (TaskBase) ite.next();
					
					sum += (tb.getUdaValue(_udadef.getUdaRefNo()) == null 
							                      || tb.getUdaValue(_udadef.getUdaRefNo()).length() == 0) ?
							                    		  0 : Long.parseLong(tb.getUdaValue(_udadef.getUdaRefNo()));					
				}				
				sum_of_each_int_col_bt_tg.put(String.valueOf(_udadef.getUdaRefNo()), _udadef.formatUda(String.valueOf(sum)));
				sum_of_each_int_col_bt_tg.put(String.valueOf(_udadef.getUdaRefNo())+"_csv", _udadef.csvFormatUda(String.valueOf(sum)));
			}	
		}		
		for (Iterator sdadef_ite = taskSdaDefs.iterator(); sdadef_ite.hasNext();) {
			SdaDef _sdadef = (SdaDef) sdadef_ite.next();
			
			if (_sdadef.getSdaType() == 1 &&
					doSumTaskSDA.contains(_sdadef.getSdaRefNo())) {
							
				int sum = 0;
				for (Iterator ite = taskGroup.iterator(); ite.hasNext();) {
					
					TaskBase tb = (TaskBase) ite.next();
					sum += (tb.getSdaValue(_sdadef.getSdaRefNo()) == null 
							                      || tb.getSdaValue(_sdadef.getSdaRefNo()).length() == 0) ?
							                    		  0 : Integer.parseInt(tb.getSdaValue(_sdadef.getSdaRefNo()));					
				}			
				// SDA keys are offset by 10000 so they share one map with UDA keys. For example,
				// SDA ref 3 becomes "10003". This keeps them apart as long as UDA ref numbers stay
				// below 10000.
				sum_of_each_int_col_bt_tg.put(String.valueOf(_sdadef.getSdaRefNo()+10000), _sdadef.formatSda(String.valueOf(sum)));
				sum_of_each_int_col_bt_tg.put(String.valueOf(_sdadef.getSdaRefNo()+10000)+"_csv", _sdadef.csvFormatSda(String.valueOf(sum)));
			} else if (_sdadef.getSdaType() == 8 &&
					doSumTaskSDA.contains(_sdadef.getSdaRefNo())) { 
				
				double sum = 0;
				for (Iterator ite = taskGroup.iterator(); ite.hasNext();) {
					
					TaskBase tb = (TaskBase) ite.next();					
					sum += (tb.getSdaValue(_sdadef.getSdaRefNo()) == null 
                                		  || tb.getSdaValue(_sdadef.getSdaRefNo()).length() == 0 ) ?
                                				  0 : Double.parseDouble(tb.getSdaValue(_sdadef.getSdaRefNo()));
					
				}						
				sum_of_each_int_col_bt_tg.put(String.valueOf(_sdadef.getSdaRefNo()+10000), _sdadef.formatSda(String.valueOf(sum)));
				sum_of_each_int_col_bt_tg.put(String.valueOf(_sdadef.getSdaRefNo()+10000)+"_csv", _sdadef.csvFormatSda(String.valueOf(sum)));
			} else if (_sdadef.getSdaType() == 11 &&
					doSumTaskSDA.contains(_sdadef.getSdaRefNo())) {
				
				long sum = 0;
				for (Iterator ite = taskGroup.iterator(); ite.hasNext();) {
					
					TaskBase tb = (TaskBase) ite.next();
					sum += (tb.getSdaValue(_sdadef.getSdaRefNo()) == null 
							                      || tb.getSdaValue(_sdadef.getSdaRefNo()).length() == 0) ?
							                    		  0 : Long.parseLong(tb.getSdaValue(_sdadef.getSdaRefNo()));						
				}			
				sum_of_each_int_col_bt_tg.put(String.valueOf(_sdadef.getSdaRefNo()+10000), _sdadef.formatSda(String.valueOf(sum)));
				sum_of_each_int_col_bt_tg.put(String.valueOf(_sdadef.getSdaRefNo()+10000)+"_csv", _sdadef.csvFormatSda(String.valueOf(sum)));
			}
		}		
		return sum_of_each_int_col_bt_tg;
	}
	
	/**
	 * Computes sums and averages over every task in every group together. It returns a one-element
	 * list so callers can treat it like the per-group list from applyRuleResult. A null
	 * reportLayout yields null rather than a list.
	 */
	@Override
	public List applyRuleResultAsOneGroup(List<UdaDef> taskUdaDefs, TaskReportInfo info,
			Map<String, Object> reportLayout, List<SdaDef> taskSdaDefs) {
		if(reportLayout == null){
			return null;
		}
		List doSumTaskUDA = (List) reportLayout.get("doSumTaskUDA");
		List doAvgTaskUDA = (List) reportLayout.get("doAvgTaskUDA");
		List doSumTaskSDA = (List) reportLayout.get("doSumTaskSDA");
		List doAvgTaskSDA = (List) reportLayout.get("doAvgTaskSDA");
		
		// The average denominator is the count of all tasks across all groups, not the count of
		// tasks that hold a value.
		int allTasksNumber=0; //初始化所有Task的数目 为了计算平均数
		
		// Each element of the list is itself a group, a List of TaskBase.
		List taskGroups = info.getList();
		
		//计算出所有Task的数目 
		for (Iterator tg_ite = taskGroups.iterator(); tg_ite.hasNext();) {
			List tg = (List) tg_ite.next();
			allTasksNumber +=tg.size();
		}		
		// This iterator is reused by every column loop below. Each loop restarts it from
		// taskGroups.iterator().
		Iterator tg_ite;
		HashMap sum_by_all_tg = new HashMap();
		HashMap avg_by_all_tg = new HashMap();
		
		for (UdaDef _udadef : taskUdaDefs) {
				// One pass feeds both the sum and the average, so a column selected for either one
				// is totalled once.
				if(_udadef.getUdaType() == 1 &&
				 (doSumTaskUDA.contains(_udadef.getUdaRefNo())||
				  doAvgTaskUDA.contains(_udadef.getUdaRefNo()))){
					
					// Type 1 values parse as int but accumulate in long, so the total across all
					// groups has more headroom than a single int.
					long longSum = 0;
					for (tg_ite = taskGroups.iterator(); tg_ite.hasNext();) {
						List tg = (List) tg_ite.next();				
						for (Iterator task_ite = tg.iterator(); task_ite.hasNext();) {
							TaskBase tb = (TaskBase) task_ite.next();												
							// A null or empty value adds 0 and still counts in allTasksNumber. It
							// therefore pulls the average down. For example, 4, empty and 8 give a
							// sum of 12 and an average of 12 / 3 = 4.00.
							longSum += (tb.getUdaValue(_udadef.getUdaRefNo()) != null
									&& ! tb.getUdaValue(_udadef.getUdaRefNo()).equals("") )?
									Integer.parseInt(tb.getUdaValue(_udadef.getUdaRefNo())):0;								
						}				
					}
					
					if (doSumTaskUDA.contains(_udadef.getUdaRefNo())){						
						sum_by_all_tg.put(
								Integer.toString(_udadef.getUdaRefNo()),
								_udadef.formatUda(Long.toString(longSum)));
						sum_by_all_tg.put(
								Integer.toString(_udadef.getUdaRefNo())+"_csv",
								_udadef.csvFormatUda(Long.toString(longSum)));
					}
					
					if (doAvgTaskUDA.contains(_udadef.getUdaRefNo())){
						
						// Without this guard, no tasks would mean 0.0 / 0.0, which yields NaN in
						// the output. Here the average falls back to 0.
						double doubleAvg = (allTasksNumber > 0) ?
								(double)longSum / (double)allTasksNumber : 0;
						
						// The display average goes through formatDisplayPrice rather than the
						// column's own formatUda. The CSV form is fixed at 2 decimal places.
						avg_by_all_tg.put(
								Integer.toString(_udadef.getUdaRefNo()),
								CtuUtil.formatDisplayPrice(doubleAvg));
							avg_by_all_tg.put(
								Integer.toString(_udadef.getUdaRefNo())+"_csv",
								CtuUtil.formatFloatPoint(doubleAvg, 2, false));
					}
				}else 
				if((_udadef.getUdaType() == 8||
							_udadef.isCalculationUDA()) &&
					 (doSumTaskUDA.contains(_udadef.getUdaRefNo())||
					  doAvgTaskUDA.contains(_udadef.getUdaRefNo()))) {
					
					double doubleSum = 0;
					for (tg_ite = taskGroups.iterator(); tg_ite.hasNext();) {
						List tg = (List) tg_ite.next();				
						for (Iterator task_ite = tg.iterator(); task_ite.hasNext();) {
							TaskBase tb = (TaskBase) task_ite.next();
							
							// A value that does not parse as a double throws NumberFormatException
							// and ends the report.
							doubleSum += (tb.getUdaValue(_udadef.getUdaRefNo()) != null
								&& ! tb.getUdaValue(_udadef.getUdaRefNo()).equals("") )?
								Double.parseDouble(tb.getUdaValue(_udadef.getUdaRefNo())):0;
						}				
					}
					if (doSumTaskUDA.contains(_udadef.getUdaRefNo())){						
						sum_by_all_tg.put(
								Integer.toString(_udadef.getUdaRefNo()),
								_udadef.formatUda(Double.toString(doubleSum)));
						sum_by_all_tg.put(
								Integer.toString(_udadef.getUdaRefNo())+"_csv",
								_udadef.csvFormatUda(Double.toString(doubleSum)));
					}
					
					if (doAvgTaskUDA.contains(_udadef.getUdaRefNo())){
						
						double doubleAvg = (allTasksNumber > 0) ?
								(double)doubleSum / (double)allTasksNumber : 0;
						
						avg_by_all_tg.put(
								Integer.toString(_udadef.getUdaRefNo()),
								CtuUtil.formatDisplayPrice(doubleAvg));
							avg_by_all_tg.put(
								Integer.toString(_udadef.getUdaRefNo())+"_csv",
								CtuUtil.formatFloatPoint(doubleAvg, 2, false));
					}					
			
				} else  if(_udadef.getUdaType() == 11 &&
						 (doSumTaskUDA.contains(_udadef.getUdaRefNo())||
						  doAvgTaskUDA.contains(_udadef.getUdaRefNo()))){
							
							long longSum = 0;
							for (tg_ite = taskGroups.iterator(); tg_ite.hasNext();) {
								List tg = (List) tg_ite.next();				
								for (Iterator task_ite = tg.iterator(); task_ite.hasNext();) {
									TaskBase tb = (TaskBase) task_ite.next();												
									longSum += (tb.getUdaValue(_udadef.getUdaRefNo()) != null
											&& ! tb.getUdaValue(_udadef.getUdaRefNo()).equals("") )?
											Long.parseLong(tb.getUdaValue(_udadef.getUdaRefNo())):0;								
								}				
							}
							
							if (doSumTaskUDA.contains(_udadef.getUdaRefNo())){						
								sum_by_all_tg.put(
										Integer.toString(_udadef.getUdaRefNo()),
										_udadef.formatUda(Long.toString(longSum)));
								sum_by_all_tg.put(
										Integer.toString(_udadef.getUdaRefNo())+"_csv",
										_udadef.csvFormatUda(Long.toString(longSum)));
							}
							
							if (doAvgTaskUDA.contains(_udadef.getUdaRefNo())){
								
								double doubleAvg = (allTasksNumber > 0) ?
										(double)longSum / (double)allTasksNumber : 0;
								
								avg_by_all_tg.put(
										Integer.toString(_udadef.getUdaRefNo()),
										CtuUtil.formatDisplayPrice(doubleAvg));
									avg_by_all_tg.put(
										Integer.toString(_udadef.getUdaRefNo())+"_csv",
										CtuUtil.formatFloatPoint(doubleAvg, 2, false));
							}
						}					
		}
		
		for (SdaDef _sdadef : taskSdaDefs) {
			// SDA columns follow the same rules as UDA columns. Their keys use the same 10000
			// offset as in computeSumByTaskGroup, so a layout can mix both kinds in one result
			// map.
			if(_sdadef.getSdaType() == 1 &&
					 (doSumTaskSDA.contains(_sdadef.getSdaRefNo())||
					  doAvgTaskSDA.contains(_sdadef.getSdaRefNo()))){
						
						long longSum = 0;
						for (tg_ite = taskGroups.iterator(); tg_ite.hasNext();) {
							List tg = (List) tg_ite.next();				
							for (Iterator task_ite = tg.iterator(); task_ite.hasNext();) {
								TaskBase tb = (TaskBase) task_ite.next();												
								longSum += (tb.getSdaValue(_sdadef.getSdaRefNo()) != null
										&& ! tb.getSdaValue(_sdadef.getSdaRefNo()).equals("") )?
												Integer.parseInt(tb.getSdaValue(_sdadef.getSdaRefNo())):0;								
							}				
						}
						
						if (doSumTaskSDA.contains(_sdadef.getSdaRefNo())){						
							sum_by_all_tg.put(
									Integer.toString(_sdadef.getSdaRefNo()+10000),
									_sdadef.formatSda(Long.toString(longSum)));
						}
						sum_by_all_tg.put(
								Integer.toString(_sdadef.getSdaRefNo()+10000)+"_csv",
								_sdadef.csvFormatSda(Long.toString(longSum)));
						
						if (doAvgTaskSDA.contains(_sdadef.getSdaRefNo())){
							
							double doubleAvg = (allTasksNumber > 0) ?
									(double)longSum / (double)allTasksNumber : 0;
							
							avg_by_all_tg.put(
									Integer.toString(_sdadef.getSdaRefNo()+10000),
									CtuUtil.formatDisplayPrice(doubleAvg));
							  avg_by_all_tg.put(
									Integer.toString(_sdadef.getSdaRefNo()+10000)+"_csv",
									CtuUtil.formatFloatPoint(doubleAvg, 2, false));
						}
					} else 
					if(_sdadef.getSdaType() == 8 &&
							 (doSumTaskSDA.contains(_sdadef.getSdaRefNo())||
							  doAvgTaskSDA.contains(_sdadef.getSdaRefNo()))) {
							
							double doubleSum = 0;
							for (tg_ite = taskGroups.iterator(); tg_ite.hasNext();) {
								List tg = (List) tg_ite.next();				
								for (Iterator task_ite = tg.iterator(); task_ite.hasNext();) {
									TaskBase tb = (TaskBase) task_ite.next();
									
									doubleSum += (tb.getSdaValue(_sdadef.getSdaRefNo()) != null
										&& ! tb.getSdaValue(_sdadef.getSdaRefNo()).equals("") )?
											Double.parseDouble(tb.getSdaValue(_sdadef.getSdaRefNo())):0;
								}				
							}
							if (doSumTaskSDA.contains(_sdadef.getSdaRefNo())){						
								sum_by_all_tg.put(
										Integer.toString(_sdadef.getSdaRefNo()+10000),
										_sdadef.formatSda(Double.toString(doubleSum)));
								sum_by_all_tg.put(
										Integer.toString(_sdadef.getSdaRefNo()+10000)+"_csv",
										_sdadef.csvFormatSda(Double.toString(doubleSum)));
							}
							
							if (doAvgTaskSDA.contains(_sdadef.getSdaRefNo())){
								
								double doubleAvg = (allTasksNumber > 0) ?
										doubleSum / (double)allTasksNumber : 0;
								
								avg_by_all_tg.put(
										Integer.toString(_sdadef.getSdaRefNo()+10000),
										CtuUtil.formatDisplayPrice(doubleAvg));
								avg_by_all_tg.put(
										Integer.toString(_sdadef.getSdaRefNo()+10000)+"_csv",
										CtuUtil.formatFloatPoint(doubleAvg, 2, false));
							}							
					
						} else  if(_sdadef.getSdaType() == 11 &&
								 (doSumTaskSDA.contains(_sdadef.getSdaRefNo())||
								  doAvgTaskSDA.contains(_sdadef.getSdaRefNo()))){
									
									long longSum = 0;
									for (tg_ite = taskGroups.iterator(); tg_ite.hasNext();) {
										List tg = (List) tg_ite.next();				
										for (Iterator task_ite = tg.iterator(); task_ite.hasNext();) {
											TaskBase tb = (TaskBase) task_ite.next();												
											longSum += (tb.getSdaValue(_sdadef.getSdaRefNo()) != null
													&& ! tb.getSdaValue(_sdadef.getSdaRefNo()).equals("") )?
													Long.parseLong(tb.getSdaValue(_sdadef.getSdaRefNo())):0;								
										}				
									}
									
									if (doSumTaskSDA.contains(_sdadef.getSdaRefNo())){						
										sum_by_all_tg.put(
												Integer.toString(_sdadef.getSdaRefNo()+10000),
												_sdadef.formatSda(Long.toString(longSum)));
									}
									sum_by_all_tg.put(
											Integer.toString(_sdadef.getSdaRefNo()+10000)+"_csv",
											_sdadef.csvFormatSda(Long.toString(longSum)));
									
									if (doAvgTaskSDA.contains(_sdadef.getSdaRefNo())){
										
										double doubleAvg = (allTasksNumber > 0) ?
												(double)longSum / (double)allTasksNumber : 0;
										
										avg_by_all_tg.put(
												Integer.toString(_sdadef.getSdaRefNo()+10000),
												CtuUtil.formatDisplayPrice(doubleAvg));
											 avg_by_all_tg.put(
												Integer.toString(_sdadef.getSdaRefNo()+10000)+"_csv",
												CtuUtil.formatFloatPoint(doubleAvg, 2, false));
									}
				}
		}
		
		
		// Each result entry maps "sum" and "avg" to a column-keyed map, the same shape
		// applyRuleResult builds for each group.
		LinkedList ruleResultsAsOneGroup = new LinkedList();
		HashMap ruleResultEachTaskGroup = new HashMap();
		ruleResultEachTaskGroup.put("sum", sum_by_all_tg);
		ruleResultEachTaskGroup.put("avg", avg_by_all_tg);
		ruleResultsAsOneGroup.add(ruleResultEachTaskGroup);
		
		return ruleResultsAsOneGroup;
		
	}

	/**
	 * Builds one result entry per task group, in group order. Sums and averages are computed
	 * within that group only. Unlike applyRuleResultAsOneGroup, there is no null check on
	 * reportLayout.
	 */
	@Override
	public List applyRuleResult(TaskReportInfo info, List taskUdaDefs, Map reportLayout,List taskSdaDefs) {
		
		List ruleResults = new LinkedList();
		List taskGroups = info.getList();
		
		for (Iterator tg_ite = taskGroups.iterator(); tg_ite.hasNext();) {
			// A fresh map per group, so entries from one group never carry into the next.
			HashMap ruleResultEachTaskGroup = new HashMap();
			List tg = (List) tg_ite.next();	
			
			Map sum_by_tg = computeSumByTaskGroup(tg, taskUdaDefs, reportLayout, taskSdaDefs);
			
			Map avg_by_tg = computeAvgByTaskGroup(tg, taskUdaDefs, reportLayout, taskSdaDefs);
			
			ruleResultEachTaskGroup.put("sum", sum_by_tg);
			ruleResultEachTaskGroup.put("avg", avg_by_tg);
			ruleResults.add(ruleResultEachTaskGroup);
		}		

		return ruleResults;
		
	}

	
}
