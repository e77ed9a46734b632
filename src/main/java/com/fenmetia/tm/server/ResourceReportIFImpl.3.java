package com.fenmetia.tm.server;
import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.ResourceUsage;
import com.fenmetia.tm.data.TimeReport;
import com.fenmetia.tm.data.UserBrief;
import com.fenmetia.tm.server.calendar.WorkMonthCalculator;
import com.fenmetia.tm.server.report.ProjectResourceUsageReport;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import org.springframework.stereotype.Service;

@Service
public class ResourceReportIFImpl implements ResourceReportIF {

	/**
	 * Each returned map holds series, category and value keys. This is the form the bar chart
	 * reads.
	 */
	@Override
	public List<Map<String, Comparable<?>>> makeProjectTimeReportDisplayChartDataList(float workHoursPerDay, Map<Integer, WorkMonthCalculator> projKeyToCalculator,
			String timeType, List<ResourceUsage> resUsagesList,
			List<TimeReport> timeReportsList, List<UserBrief> userList,
			boolean isCost, CtuResourceBundle rb, String displayItem) {
		List result = new LinkedList();
		
		// With no users, one empty booked entry and one empty actual entry are still returned, so
		// the chart keeps both series.
		if (userList.isEmpty()) {
			//如果userList为空，则初始化返回结果
			Map resMap = new HashMap();
			resMap.put("series", rb.getString("wm.label.multi_proj_report_book"));
			resMap.put("category", "");
			resMap.put("value", 0.0);
			
			result.add(resMap);
			
			Map actualMap = new HashMap();
			actualMap.put("series", rb.getString("wm.label.multi_proj_report_actual"));
			actualMap.put("category",  "");
			actualMap.put("value", 0.0);
			
			result.add(actualMap);
			
			return result;
		}
		
		// The reserve and actual blocks are independent. When displayItem names both, all booked
		// entries come before all actual entries.
		if (displayItem.contains("reserve")) {
			//计算报表预订数
			for (UserBrief ub : userList) {
				double resverationValue = 0.0;
				for (ResourceUsage usage : resUsagesList) {
					if (usage.getResRootKey() != ub.getUserKey()) {
						continue;
					}
					
					if (isCost) {
						resverationValue += usage.getRtCost() + usage.getOtCost();
					} else {
						// A timeType other than hour, day or month adds nothing, so the user is
						// charted at 0.
						if (timeType.equals("hour")) {
							resverationValue += (usage.getRt() + usage.getOt());
						} else if (timeType.equals("day")) {
							resverationValue += (usage.getRtInDays() + usage.getOtInDays());
						} else if (timeType.equals("month")) {
							// In month mode every project key on a usage must have a calculator in
							// the map, or the next line fails on null.
							WorkMonthCalculator calculator = projKeyToCalculator.get(usage.getProjObjKey());
							
							int workDaysInMonth = calculator.getDaysInMonth(usage.getBookedOn());
							
							// Booked days become work months by dividing by that month's work-day
							// count. For example, 10 days in a 20-day month adds 0.5.
							resverationValue += (usage.getRtInDays() + usage.getOtInDays()) / workDaysInMonth;
						}
					}
				}
				
				Map resMap = new HashMap();
				resMap.put("series", rb.getString("wm.label.multi_proj_report_book"));
				resMap.put("category", ub.getUserName() + "(" + ub.getUserID() + ")");
				// new BigDecimal(double) takes the exact binary value before rounding to one
				// place. So 0.15, stored just under 0.15, becomes 0.1.
				resMap.put("value", new BigDecimal(resverationValue).setScale(1, RoundingMode.HALF_UP).doubleValue());
				
				result.add(resMap);
			}
		}
		
		if (displayItem.contains("actual")) {
			//计算报表报工数
			for (UserBrief ub : userList) {
				double actualValue = 0.0;
				for (TimeReport report : timeReportsList) {
					if (report.getUserKey() != ub.getUserKey()) {
						continue;
					}
					
					if (isCost) {
						actualValue += (report.getRtCost() + report.getOtCost());
					} else {
						if (timeType.equals("hour")) {
							actualValue += (report.getRt() + report.getOt());
						} else if (timeType.equals("day")) {
							// Days are hours divided by the caller's hours per day. For example,
							// 12 hours at 8 hours a day gives 1.5.
							actualValue += ((report.getRt() + report.getOt()) / workHoursPerDay);
						} else if (timeType.equals("month")) {
							WorkMonthCalculator calculator = projKeyToCalculator.get(report.getProjObjKey());
							
							int workDaysInMonth = calculator.getDaysInMonth(report.getReportDay());
							
							// Hours become work months by dividing by the month's work hours. For
							// example, 40 hours in a month of 20 work days at 8 hours a day gives
							// 40 / 160 = 0.25.
							actualValue += (report.getRt() + report.getOt()) / (workDaysInMonth * workHoursPerDay);
						}
					}
				}
				
				Map actualMap = new HashMap();
				actualMap.put("series", rb.getString("wm.label.multi_proj_report_actual"));
				actualMap.put("category", ub.getUserName() + "(" + ub.getUserID() + ")");
				actualMap.put("value", new BigDecimal(actualValue).setScale(1, RoundingMode.HALF_UP).doubleValue());
				
				result.add(actualMap);
			}
		}
		
		return result;
	}
	
	@Override
	public List makeProjResourceChartDataList(ProjectResourceUsageReport rmMultiReprot, boolean isCost, CtuResourceBundle rb) {
		List result = new LinkedList();
		
		int scale = 1;
		
		Map proReportsMap = rmMultiReprot.getProjReportsMap();
		// Each project adds three entries: estimate, booked, actual. Categories follow the order
		// in which the map iterates.
		for (Iterator itr = proReportsMap.values().iterator(); itr.hasNext(); ) {
			ProjectResourceUsageReport.PtrProjectReport projReport = (ProjectResourceUsageReport.PtrProjectReport)itr.next();
			Float estTime = projReport.getProjTotalEstTime();
			Float estMoney = projReport.getProjTotalEstMoney();
			Float resTime = projReport.getProjTotalResTime();
			Float resMoney = projReport.getProjTotalResMoney();
			Float actualTime = projReport.getProjTotalActualTime();
			Float actualMoney = projReport.getProjTotalActualMoney();
			
			HashMap estHM = new HashMap();
			estHM.put("category", projReport.getProjName());
			estHM.put("series", rb.getString("wm.label.multi_proj_report_estimate"));
			if (isCost) {
				// Building the BigDecimal from the float's string form keeps its short decimal
				// text, so 0.1f is charted as 0.1 and not as 0.10000000149011612.
				BigDecimal preciseEstMoneyValue = new BigDecimal(estMoney.floatValue() + "");
				
				estHM.put("value", preciseEstMoneyValue.doubleValue());
				String label = "";
				if (estMoney > 0) {
					label += CtuUtil.formatFloatPoint(estMoney.floatValue(), scale);
				}
				estHM.put("itemLabel", label);
			} else {
				BigDecimal preciseEstTimeValue = new BigDecimal(estTime.floatValue() + "");
				
				estHM.put("value", preciseEstTimeValue.doubleValue());
				String label = "";
				if (estTime > 0) {
					label += CtuUtil.formatFloatPoint(estTime.doubleValue(), scale);
				}
				estHM.put("itemLabel", label);
			}
			
			HashMap resHM = new HashMap();
			resHM.put("category", projReport.getProjName());
			resHM.put("series", rb.getString("wm.label.multi_proj_report_book"));
			if (isCost) {
				BigDecimal preciseResMoneyValue = new BigDecimal(resMoney.floatValue() + "");
				
				resHM.put("value", preciseResMoneyValue.doubleValue());
				String label = "";
				// The booked label is shown only when the estimate is positive. Without an
				// estimate the bar has no label.
				if (estMoney > 0) {
					label += CtuUtil.formatFloatPoint(resMoney.floatValue(), scale);
				}
				resHM.put("itemLabel", label);
			} else {
				BigDecimal preciseResTimeValue = new BigDecimal(resTime.floatValue() + "");
				
				resHM.put("value", preciseResTimeValue.doubleValue());
				String label = "";
				if (estTime > 0) {
					label += CtuUtil.formatFloatPoint(resTime.doubleValue(), scale);
				}
				resHM.put("itemLabel", label);
			}
			
			HashMap timeHM = new HashMap();
			timeHM.put("category", projReport.getProjName());
			timeHM.put("series", rb.getString("wm.label.multi_proj_report_actual"));
			if (isCost) {
				BigDecimal preciseActualMoneyValue = new BigDecimal(actualMoney.floatValue() + "");
				
				timeHM.put("value", preciseActualMoneyValue.doubleValue());
				String label = "";
				if (estMoney > 0) {
					label += CtuUtil.formatFloatPoint(actualMoney.floatValue(), scale);
				}
				timeHM.put("itemLabel", label);
			} else {
				BigDecimal preciseActualTimeValue = new BigDecimal(actualTime.floatValue() + "");
				
				timeHM.put("value", preciseActualTimeValue.doubleValue());
				String label = "";
				if (estTime > 0) {
					label += CtuUtil.formatFloatPoint(actualTime.doubleValue(), scale);
				}
				timeHM.put("itemLabel", label);
			}
			
			result.add(estHM);
			result.add(resHM);
			result.add(timeHM);
		}
		
		return result;
	}

	@Override
	public List makeTopicResourceChartDataList(ProjectResourceUsageReport rmMultiReprot, boolean isCost, CtuResourceBundle rb) {
		List result = new LinkedList();
		
		int scale = 1;
		
		Map workPackageReportsMap = rmMultiReprot.getWorkPackageReportsMap();
		for (Iterator itr = workPackageReportsMap.values().iterator(); itr.hasNext(); ) {
			ProjectResourceUsageReport.PtrWorkPackageReport workPackageReport = (ProjectResourceUsageReport.PtrWorkPackageReport)itr.next();
			Float estTime = workPackageReport.getProjTotalEstTime();
			Float estMoney = workPackageReport.getProjTotalEstMoney();
			Float resTime = workPackageReport.getProjTotalResTime();
			Float resMoney = workPackageReport.getProjTotalResMoney();
			Float actualTime = workPackageReport.getProjTotalActualTime();
			Float actualMoney = workPackageReport.getProjTotalActualMoney();
			
			HashMap estHM = new HashMap();
			estHM.put("category", workPackageReport.getProjName());
			estHM.put("series", rb.getString("wm.label.multi_proj_report_estimate"));
			if (isCost) {
				// Here the float is widened directly, so 0.1f is charted as 0.10000000149011612.
				// Only the label below is cut to one decimal.
				estHM.put("value", estMoney.doubleValue());
				String label = "";
				if (estMoney > 0) {
					label += CtuUtil.formatFloatPoint(estMoney.floatValue(), scale);
				}
				estHM.put("itemLabel", label);
			} else {
				estHM.put("value", estTime.doubleValue());
				String label = "";
				if (estTime > 0) {
					label += CtuUtil.formatFloatPoint(estTime.doubleValue(), scale);
				}
				estHM.put("itemLabel", label);
			}
			
			HashMap resHM = new HashMap();
			resHM.put("category", workPackageReport.getProjName());
			resHM.put("series", rb.getString("wm.label.multi_proj_report_book"));
			if (isCost) {
				resHM.put("value", resMoney.doubleValue());
				String label = "";
				if (estMoney > 0) {
					label += CtuUtil.formatFloatPoint(resMoney.floatValue(), scale);
				}
				resHM.put("itemLabel", label);
			} else {
				resHM.put("value", resTime.doubleValue());
				String label = "";
				if (estTime > 0) {
					label += CtuUtil.formatFloatPoint(resTime.doubleValue(), scale);
				}
				resHM.put("itemLabel", label);
			}
			
			HashMap timeHM = new HashMap();
			timeHM.put("category", workPackageReport.getProjName());
			timeHM.put("series", rb.getString("wm.label.multi_proj_report_actual"));
			if (isCost) {
				timeHM.put("value", actualMoney.doubleValue());
				String label = "";
				if (estMoney > 0) {
					label += CtuUtil.formatFloatPoint(actualMoney.floatValue(), scale);
				}
				timeHM.put("itemLabel", label);
			} else {
				timeHM.put("value", actualTime.doubleValue());
				String label = "";
				if (estTime > 0) {
					label += CtuUtil.formatFloatPoint(actualTime.doubleValue(), scale);
				}
				timeHM.put("itemLabel", label);
			}
			
			result.add(estHM);
			result.add(resHM);
			result.add(timeHM);
		}
		
		return result;
	}
	
	@Override
	public ResourceChart getProjectTimeReportResourceBarChart(CtuResourceBundle rb, List<Map<String, Comparable<?>>> chartDataList, boolean isCost, String unit) {
		StringBuilder chartTitle = new StringBuilder();
		
		String categoryAxisLabel = rb.getString("wm.label.resource_chart_human_resource");
		// The unit string is put in parentheses after the axis label, e.g. label(hour).
		String label = isCost ? rb.getString("wm.label.multi_proj_report_person_cost") : rb.getString("wm.label.multi_proj_report_person_join");
		String seriesAxisLabel = String.format("%s(%s)", label, unit);
		
		// Nothing is appended to the title builder, so this chart has an empty title.
		ResourceChart resourceChart = new ResourceChart(chartTitle.toString(), categoryAxisLabel, seriesAxisLabel);
		
		resourceChart.makeBarChart(chartDataList, false, true, true, true, null);

		return resourceChart;
	}
	
	@Override
	public ResourceChart getProjectResourceBarChart(CtuResourceBundle rb, List chartDataList, int bDate, int eDate, boolean isCost, String unit, String reportName, boolean isThreeTier, boolean isProject) {
		StringBuilder chartTitle = new StringBuilder();
		
		String categoryAxisLabel = rb.getString("wm.label.project");
		// The category axis reads project by default. Otherwise it reads topics for three-tier
		// reports and tasks for the rest.
		if (!isProject) {
			if (isThreeTier)
				categoryAxisLabel = rb.getString("wm.label.gantt_topics");
			else
				categoryAxisLabel = rb.getString("wm.label.gantt_tasks");
		}
		String seriesAxisLabel = null;
		if (isCost) {
			seriesAxisLabel = rb.getString("wm.label.multi_proj_report_person_cost") + "(" + unit + ")";
		} else {
			seriesAxisLabel = rb.getString("wm.label.multi_proj_report_person_join") + "(" + unit + ")";
		}
		
		if (!reportName.equals("")) {
		}
		
		ResourceChart resourceChart = new ResourceChart(chartTitle.toString(), categoryAxisLabel, seriesAxisLabel);
		
		resourceChart.makeBarChart(chartDataList, false, true, true, true, null);

		return resourceChart;
	}
	
	@Override
	public ResourceChart getHrBarChart(Company company, CtuResourceBundle rb, String title, List chartDataList, int bDate, int eDate, int time_unit, int cost_unit, HashMap legendLabelDatas) {
		StringBuilder chartTitle = new StringBuilder();
		
		String categoryAxisLabel = null;
		
		String seriesAxisLabel = null;
		
		chartTitle.append(title);
		
		/* 组织分类轴标题信息 */
		if (time_unit == 0) {
			categoryAxisLabel = rb.getString("wm.label.resource_chart_time") 
				+ "(" + rb.getString("wm.label.resource_chart_time_day") + ")";
		} else if (time_unit == 1) {
			categoryAxisLabel = rb.getString("wm.label.resource_chart_time") 
				+ "(" + rb.getString("wm.label.resource_chart_time_week") + ")";
		} else if (time_unit == 2) {
			categoryAxisLabel = rb.getString("wm.label.resource_chart_time") 
				+ "(" + rb.getString("wm.label.resource_chart_time_month") + ")";
		} else if (time_unit == 3) {
			categoryAxisLabel = rb.getString("wm.label.resource_chart_time") 
				+ "(" + rb.getString("wm.label.resource_chart_time_season") + ")";
		}
		
		/* 组织值标题信息 */
		if (cost_unit == 0) {
			seriesAxisLabel = rb.getString("wm.label.multi_proj_report_person_join") + "\n(" + rb.getString("wm.label.multi_proj_report_person_hour") + ")";
		} else if (cost_unit == 1) {
			seriesAxisLabel = rb.getString("wm.label.multi_proj_report_person_join") + "\n(" + rb.getString("wm.label.multi_proj_report_person_day") + ")";
		} else if (cost_unit == 2) {
			seriesAxisLabel = rb.getString("wm.label.multi_proj_report_person_join") + "\n(" + rb.getString("wm.label.multi_proj_report_person_month") + ")";
		}
		
		// The begin and end integers are turned into dates only to print the range under the
		// title.
		CtuDate beginDate = new CtuDate(bDate);
		CtuDate endDate = new CtuDate(eDate);
		if ( beginDate != null && endDate != null ) {
			chartTitle.append("\n");
			chartTitle.append("<" + rb.getString("wm.label.multi_proj_report_date_range") 
					+ ":" + beginDate.toString() + " ~ " + endDate.toString() + ">");
		}
		
		ResourceChart resourceChart = new ResourceChart(
				chartTitle.toString(), 
				categoryAxisLabel, 
				seriesAxisLabel);
		
		resourceChart.makeBarChart(chartDataList, false, true, true, true, null);
		
		if ( legendLabelDatas != null ) {
			HashMap legendItemLabels = new HashMap();
			
			// The divisor and scale turn the stored rt/ot totals into the cost unit shown in the
			// legend.
			int divisor = getDivisorByCostUnit(company, cost_unit);
			int scale = getScaleByCostUnit(company, cost_unit);
			
			List series = resourceChart.getSeries();
			if ( series != null ) {
				for ( int i=0; i<series.size(); i++ ) {
					String seriesName = (String)series.get(i);
					// These keys must match the ones setLegendLabelData wrote. Both build them
					// from the localized series name, so both calls need the same bundle.
					String rtSeriesField = getRtSeriesFieldKey(seriesName);
					String otSeriesField = getOtSeriesFieldKey(seriesName);
					
					Integer tmpTotalRt = (Integer)legendLabelDatas.get(rtSeriesField);
					Integer tmpTotalOt = (Integer)legendLabelDatas.get(otSeriesField);
					
					String label = makeLegendLabel(tmpTotalRt, tmpTotalOt, divisor, scale);
					String legendLabel = "";
					// With an empty total the legend item gets an empty suffix, and only the
					// series name shows.
					if ( label.length() > 0 ) {
						legendLabel = "  " + rb.getString("wm.label.rm_chart_legend_sum") + label; 
					}
					legendItemLabels.put(
							seriesName, 
							legendLabel);
				}
			}
			
			resourceChart.setLegendItemLabels(legendItemLabels);
		}

		return resourceChart;
	}
	
	@Override
	public List makeCompareResourceChartDataList(
			Company company,
			CtuResourceBundle rb, 
			List RUs,
			List TRs,
			int time_unit, 
			int cost_unit,
			List dateRange,
			HashMap legendLabelDatas) {
		List result = new LinkedList();
		
		// A null list on either side returns an empty result and leaves legendLabelDatas
		// unchanged.
		if ( TRs==null || RUs==null ) {
			return result;
		}
		
		/* 设定分类轴上的时间数据 */
		List category = new LinkedList();
		makeCategoryByTimeUnit(category, dateRange, time_unit);
		
		HashMap tmpValue = new HashMap();
		HashMap tmpRtValue = new HashMap();
		HashMap tmpOtValue = new HashMap();
		
		/* 以RU为基础组织值轴信息 */
		for (int i=0; i<RUs.size(); i++) {
			ResourceUsage ru = (ResourceUsage)RUs.get(i);

			int booked_on = ru.getBookedOn();
			float rt = ru.getRt();
			float ot = ru.getOt();
			
			String seriesName = rb.getString("wm.label.multi_proj_report_book");
		    // legendLabelDatas keeps running totals across every entry and every call, so a caller
		    // wanting per-chart totals passes a fresh map.
		    setLegendLabelData(seriesName, rt, ot, legendLabelDatas);

			// The "RU" and "TR" tags keep booked and actual values apart in the shared temporary
			// maps.
			makeChartTempDataSet("RU", 
					booked_on, rt, ot, time_unit, 
					tmpValue, tmpRtValue, tmpOtValue);
		}
		
		/* 以TR为基础组织值轴信息 */
		for (int i=0; i<TRs.size(); i++) {
			TimeReport tr = (TimeReport)TRs.get(i);
			
			int booked_on = tr.getReportDay();
			float rt = tr.getRt();
			float ot = tr.getOt();
			
			String seriesName = rb.getString("wm.label.multi_proj_report_actual");
		    setLegendLabelData(seriesName, rt, ot, legendLabelDatas);
			
			makeChartTempDataSet("TR", 
					booked_on, rt, ot, time_unit,
					tmpValue, tmpRtValue, tmpOtValue);
		}
		
		makeCompareChartDataList(company, rb, category, tmpValue, tmpRtValue, tmpOtValue, cost_unit, result);
		
		return result;
	}
	
	/**
	 * A missing total counts as 0. Each call adds this entry's rt and ot to the series' running
	 * sums.
	 */
	private void setLegendLabelData(String seriesName, float rt, float ot, HashMap legendLabelDatas) {
		String rtSeriesField = getRtSeriesFieldKey(seriesName);
		String otSeriesField = getOtSeriesFieldKey(seriesName);
		
		Float tmpTotalRt = (Float)legendLabelDatas.get(rtSeriesField);
		Float tmpTotalOt = (Float)legendLabelDatas.get(otSeriesField);
		
		if ( tmpTotalRt == null ) {
			tmpTotalRt = 0F;
		} 
		if ( tmpTotalOt == null ) {
			tmpTotalOt = 0F;
		}
        
	    legendLabelDatas.put(rtSeriesField, tmpTotalRt + rt);
	    legendLabelDatas.put(otSeriesField, tmpTotalOt + ot);
	}

	@Override
	public List makeResourceChartDataList(
			Company company,
			List userKeyList,
			HashMap resKeyToUserKeyMap,
			HashMap userKeyToUserNameMap,
			List RUs,
			int time_unit, 
			int cost_unit,
			List dateRange,
			HashMap legendLabelDatas) {
		List result = new LinkedList();
		
		if ( resKeyToUserKeyMap==null || RUs==null ) {
			return result;
		}
		
		/* 设定分类轴上的时间数据 */
		List category = new LinkedList();
		makeCategoryByTimeUnit(category, dateRange, time_unit);
		
		HashMap tmpValue = new HashMap();
		HashMap tmpRtValue = new HashMap();
		HashMap tmpOtValue = new HashMap();
		
		/* 以RU为基础组织值轴信息 */
		for (int i=0; i<RUs.size(); i++) {
			ResourceUsage ru = (ResourceUsage)RUs.get(i);

			int resKey = ru.getResObjKey();
			// Resource keys are looked up as strings, so resource 42 must be stored under "42".
			String userKey = (String)resKeyToUserKeyMap.get("" + resKey);
			int booked_on = ru.getBookedOn();
			float rt = ru.getRt();
			float ot = ru.getOt();
			
			String seriesName = (String)userKeyToUserNameMap.get(userKey);
		    setLegendLabelData(seriesName, rt, ot, legendLabelDatas);
			
			// The user key is the series tag here. Each user gets its own bars, named through
			// userKeyToUserNameMap.
			makeChartTempDataSet("" + userKey, 
					booked_on, rt, ot, time_unit,
					tmpValue, tmpRtValue, tmpOtValue);
		}
		
		makeChartDataList(company, category, userKeyList, tmpValue, userKeyToUserNameMap, tmpRtValue, tmpOtValue, cost_unit, result);
		
		return result;
	}
	
	/**
	 * The rt_/ot_ prefixes let one map hold both totals for each series name.
	 */
	private String getRtSeriesFieldKey(String seriesName) {
		return "rt_" + seriesName;
	}
	
	private String getOtSeriesFieldKey(String seriesName) {
		return "ot_" + seriesName;
	}
}
