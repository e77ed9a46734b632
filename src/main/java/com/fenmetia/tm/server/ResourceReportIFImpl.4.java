/*
 * Builds chart rows for resource and time reports, and schedules or removes automatic e-mailing of
 * resource reports. Each chart builder follows the same sequence. First makeCategoryByTimeUnit
 * turns the date range into ordered bucket keys. Then makeChartTempDataSet adds every usable
 * entry's hours into three maps keyed "category_series". Finally makeChartDataList expands every
 * category/series pair into a map holding category, series, value and itemLabel. For organisation
 * charts, an entry's hours are added to every node returned by the org tree's chain for its
 * organisation. Cost units turn hours into days or 22-day months.
 */
package com.fenmetia.tm.server;
import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.CtuTime;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.spring.transRetry.TransRetry;
import com.fenmetia.tm.data.Alarm;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.OBSRoot;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.ResourceReport;
import com.fenmetia.tm.data.ResourceUsage;
import com.fenmetia.tm.data.TimeReport;
import com.fenmetia.tm.data.TreeNode;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.UserBrief;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class ResourceReportIFImpl implements ResourceReportIF
{
	/**
	 * Used only to build the org key to organisation name map for the organisation charts.
	 */
	@Autowired private ResourceIF resourceIF;

	@Override
	public int getDivisorByCostUnit(Company company, int cost_unit){
		// Cost unit 0 (hours) and unknown units keep 1. Unit 1 divides by work hours per day. Unit
		// 2 divides by a 22-day month; with 8 hours per day that is 176.
		int divisor = 1;
		if(cost_unit == 1) divisor = company.getWorkhoursPerDay();
		else if(cost_unit == 2) divisor = company.getWorkhoursPerDay() * 22;
		return divisor;
	}
	
	@Override
	public int getScaleByCostUnit(Company company, int cost_unit){
		int scale = 1;
		// Hours are shown with 0 decimals; every other unit gets 1 decimal.
		if(cost_unit == 0) scale = 0;
		return scale;
	}
	
	@Override
	public List makeOBSResourceChartDataList(Company company, OBSRoot orgTree, List orgKeyList, HashMap resKeyToUserKeyMap, HashMap userKeyToOrgKeyMap, HashMap userKeyToUserBrief, List RUs, int time_unit, int cost_unit, List dateRange, HashMap legendLabelDatas)
	{
		List result = new LinkedList();
		// Only these two inputs are checked; on null the caller gets an empty list rather than an
		// exception.
		if(resKeyToUserKeyMap == null || RUs == null) return result;
		List category = new LinkedList();
		// Buckets come only from dateRange, so hours booked outside it are summed but never
		// emitted.
		makeCategoryByTimeUnit(category, dateRange, time_unit);
		
		Map orgKeyToOrgNameMap = this.resourceIF.makeOrgKeyToOrg(orgTree, orgKeyList);
		HashMap tmpValue = new HashMap();
		HashMap tmpRtValue = new HashMap();
		HashMap tmpOtValue = new HashMap();
		for(int i=0;i<RUs.size();i++){
			ResourceUsage ru = (ResourceUsage) RUs.get(i);
			
			int resKey = ru.getResObjKey();
			// Map keys are strings, hence the int resource key is turned into text before lookup.
			String userKey = (String)resKeyToUserKeyMap.get(resKey + "");
			String orgKey = (String)userKeyToOrgKeyMap.get(userKey);
			
			UserBrief ub = (UserBrief)userKeyToUserBrief.get(userKey);
			// Entries of unknown or archived users are dropped before they reach either the legend
			// or the chart totals.
			if(ub == null || ub.isArchived()) continue;
			
			int booked_on = ru.getBookedOn();
			float rt = ru.getRt();
			float ot = ru.getOt();
			String seriesName = (String)orgKeyToOrgNameMap.get(orgKey);
			
			// The legend is updated before the orgKey check, so an entry with no organisation
			// still counts toward the legend.
			setLegendLabelData(seriesName, rt, ot, legendLabelDatas);
			
			if(orgKey != null){
				// Every node of the chain receives the same hours, so a parent's total includes
				// its descendants. orgKey must parse as an int or parseInt throws.
				List parentOrgs = orgTree.getTreeNodeChain(Integer.parseInt(orgKey));
				for(Iterator itt = parentOrgs.iterator();itt.hasNext();){
					TreeNode pTn = (TreeNode)itt.next();
					makeChartTempDataSet(String.valueOf(pTn.getNodeKey()), booked_on, rt, ot, time_unit, tmpValue, tmpRtValue, tmpOtValue);
				}
			}
		}
		// Only keys in orgKeyList become series; sums stored under other nodes of the chain are
		// ignored.
		makeChartDataList(company, category, orgKeyList, tmpValue, orgKeyToOrgNameMap, tmpRtValue, tmpOtValue, cost_unit, result);
		return result;
	}
	
	@Override
	public List makeTimeReportsChartDataList(Company company, List userKeyList, HashMap userKeyToUserNameMap, List TRs, int time_unit, int cost_unit, List dateRange, HashMap legendLabelDatas)
	{
		List result = new LinkedList();
		if(TRs == null) return result;
		List category = new LinkedList();
		makeCategoryByTimeUnit(category, dateRange, time_unit);
		
		HashMap tmpValue = new HashMap();
		HashMap tmpRtValue = new HashMap();
		HashMap tmpOtValue = new HashMap();
		for(int i=0;i<TRs.size();i++){
			TimeReport tr = (TimeReport)TRs.get(i);
			int userKey = tr.getUserKey();
			int booked_on = tr.getReportDay();
			float rt = tr.getRt();
			float ot = tr.getOt();

			// The user key is used both as the series key and, in string form, for the name
			// lookup. Unlike the organisation variants, archived users are not filtered here.
			String seriesName = (String)userKeyToUserNameMap.get(userKey + "");
			
			setLegendLabelData(seriesName, rt, ot, legendLabelDatas);
			
			makeChartTempDataSet(userKey + "", booked_on, rt, ot, time_unit, tmpValue, tmpRtValue, tmpOtValue);
		}
		
		makeChartDataList(company, category, userKeyList, tmpValue, userKeyToUserNameMap, tmpRtValue, tmpOtValue, cost_unit, result);
		return result;
	}
	
	@Override
	public List makeOBSTimeReportsChartDataList(Company company, OBSRoot orgTree, List orgKeyList, HashMap userKeyToOrgKeyMap, HashMap userKeyToUserBrief, List TRs, int time_unit, int cost_unit, List dateRange, HashMap legendLabelDatas)
	{
		List result = new LinkedList();
		if(TRs == null) return result;
		Map orgKeyToOrgNameMap = this.resourceIF.makeOrgKeyToOrg(orgTree, orgKeyList);
		List category = new LinkedList();
		makeCategoryByTimeUnit(category, dateRange, time_unit);
		HashMap tmpValue = new HashMap();
		HashMap tmpRtValue = new HashMap();
		HashMap tmpOtValue = new HashMap();
		for(int i=0;i<TRs.size();i++){
			TimeReport tr = (TimeReport)TRs.get(i);
			int userKey = tr.getUserKey();
			// Map keys are strings, so the int user key is converted before both lookups.
			String orgKey = (String)userKeyToOrgKeyMap.get(userKey + "");
			
			UserBrief ub = (UserBrief)userKeyToUserBrief.get(userKey + "");
			// Same archive filter as the resource usage chart; skipped reports affect neither
			// legend nor totals.
			if(ub == null || ub.isArchived()) continue;
			
			int booked_on = tr.getReportDay();
			float rt = tr.getRt();
			float ot = tr.getOt();

			String seriesName = (String)orgKeyToOrgNameMap.get(orgKey);
			
			setLegendLabelData(seriesName, rt, ot, legendLabelDatas);
			
			if(orgKey != null){
				List parentOrgs = orgTree.getTreeNodeChain(Integer.parseInt(orgKey));
				for(Iterator itt = parentOrgs.iterator();itt.hasNext();){
					TreeNode pTn = (TreeNode)itt.next();
					makeChartTempDataSet(String.valueOf(pTn.getNodeKey()), booked_on, rt, ot, time_unit, tmpValue, tmpRtValue, tmpOtValue);
				}
			}
		}
		
		makeChartDataList(company, category, orgKeyList, tmpValue, orgKeyToOrgNameMap, tmpRtValue, tmpOtValue, cost_unit, result);
		return result;
	}
	
	/**
	 * Accumulates one entry into three running sums per bucket and series: total (rt + ot),
	 * regular and overtime. Example: entries rt 6 ot 2 and rt 8 ot 0 in bucket 202403 for series 7
	 * leave "202403_7" at 16, 14 and 2.
	 */
	private void makeChartTempDataSet(String seriesKey, int booked_on, float rt, float ot, int time_unit, Map tmpValue, Map tmpRtValue, Map tmpOtValue){
		float totalHours = rt + ot;
		CtuDate bookDate = null;
		
		bookDate = new CtuDate(booked_on);
		String categoryKey = "";
		categoryKey = getCategoryKeyByTimeUnit(bookDate, time_unit);
		String fieldKey = categoryKey + "_" + seriesKey;
		Double tmpTotal = (Double)tmpValue.get(fieldKey);
		// The running sum is added in float precision and only then widened to Double, so large
		// totals carry float rounding.
		if(tmpTotal != null) totalHours = tmpTotal.floatValue() + totalHours;
		tmpValue.put(fieldKey, Double.valueOf(totalHours));
		
		Double tmpRtTotal = (Double)tmpRtValue.get(fieldKey);
		if(tmpRtTotal != null) rt = tmpRtTotal.floatValue() + rt;
		tmpRtValue.put(fieldKey, Double.valueOf(rt));
		
		Double tmpOtTotal = (Double)tmpOtValue.get(fieldKey);
		if(tmpOtTotal != null) ot = tmpOtTotal.floatValue() + ot;
		tmpOtValue.put(fieldKey, Double.valueOf(ot));
	}
	
	/**
	 * Rows are produced category by category, and within each category in keyList order. A pair
	 * with no sum still gets a row with value 0 and an empty label, so every series has a point in
	 * every bucket.
	 */
	private void makeChartDataList(Company company, List category, List keyList, Map tmpValue, Map keyToNameMap, Map tmpRtValue, Map tmpOtValue, int cost_unit, List result){
		if(keyList == null || result == null) return;
		int divisor = getDivisorByCostUnit(company, cost_unit);
		int scale = getScaleByCostUnit(company, cost_unit);
		
		for(int i=0;i<category.size();i++)
		{
			String categoryKey = (String)category.get(i);
			for(int j=0;j<keyList.size();j++)
			{
				String seriesKey = (String)keyList.get(j);
				String seriesName = (String)keyToNameMap.get(seriesKey);
				
				String fieldKey = categoryKey + "_" + seriesKey;
				
				HashMap hm = new HashMap();
				
				hm.put("category", categoryKey);
				hm.put("series", seriesName);
				Double value = (Double)tmpValue.get(fieldKey);
				if(value != null)
				{
					double v = value.doubleValue();
					// Example: 20 hours with cost unit 1 and 8 work hours per day gives 2.5 days.
					v = v / divisor;
					BigDecimal bd = new BigDecimal(v);
					// Rounding mode 4 is half-up to one decimal. It is applied to the exact binary
					// value of the double, not to its printed form.
					BigDecimal bd1 = bd.setScale(1, 4);
					v = bd1.doubleValue();
					hm.put("value", Double.valueOf(v));
				}
				else
				{
					hm.put("value", Double.valueOf(0));
				}
				
				Double rt = (Double)tmpRtValue.get(fieldKey);
				Double ot = (Double)tmpOtValue.get(fieldKey);
				
				// The label uses the separate regular and overtime sums, not the rounded total.
				String label = makeItemLabel(rt, ot, divisor, scale);
				
				hm.put("itemLabel", label);
				
				result.add(hm);
			}
		}
	}
	
	/**
	 * Builds "regular(overtime)" from the two sums after division. A part that is null, zero or
	 * negative is left out, so overtime alone yields just the parenthesised part and nothing
	 * yields "".
	 */
	private String makeItemLabel(Double rt, Double ot, int divisor, int scale){
		String label = "";
		// Guards against division by zero when a company's work hours per day is 0.
		if(rt != null && divisor != 0){
			double d_rt = rt.doubleValue()/divisor;
			if(d_rt > 0){
				label += CtuUtil.formatFloatPoint(d_rt, scale);
			}
		}
		if(ot != null && divisor != 0){
			double d_ot = ot.doubleValue()/divisor;
			if(d_ot > 0){
				label += "(" + CtuUtil.formatFloatPoint(d_ot, scale) + ")";
			}
		}
		return label;
	}
	
	/**
	 * Unlike the item label, null counts as 0 and zero parts are kept, so with a nonzero divisor
	 * and non-negative inputs both parts always appear, e.g. "0(0)" style output.
	 */
	private String makeLegendLabel(Integer rt, Integer ot, int divisor, int scale){
		String label = "";
		if(divisor != 0){
			if(rt == null) rt = Integer.valueOf(0);
			double d_rt = rt.intValue()*1.0/divisor;
			if(d_rt >= 0){
				label += CtuUtil.formatFloatPoint(d_rt, scale);
			}
		}
		if(divisor != 0){
			if(ot == null) ot = Integer.valueOf(0);
			double d_ot = ot.intValue()*1.0/divisor;
			if(d_ot >= 0){
				label += "(" + CtuUtil.formatFloatPoint(d_ot, scale) + ")";
			}
		}
		return label;
	}
	
	/**
	 * Emits two fixed series per bucket: RU (booked, j = 0) and TR (actual, j = 1), with display
	 * names read from the resource bundle. The divisor and scale rules are repeated inline and
	 * match getDivisorByCostUnit and getScaleByCostUnit.
	 */
	private void makeCompareChartDataList(Company company, CtuResourceBundle rb, List category, HashMap tmpValue, HashMap tmpRtValue, HashMap tmpOtValue, int cost_unit, List result) {
		if(result == null) return;
		for(int i =0;i<category.size();i++)
		{
			String categoryKey = (String)category.get(i);
			// The loop runs exactly twice, once per fixed series key; tmpValue must be filled
			// under "category_RU" and "category_TR".
			for(int j=0;j<2;j++)
			{
				String seriesKey = "RU";
				String seriesName = rb.getString("wm.label.multi_proj_report_book");
				if(j == 1){
					seriesKey = "TR";
					seriesName = rb.getString("wm.label.multi_proj_report_actual");
				}
				String fieldKey = categoryKey + "_" + seriesKey;
				
				HashMap hm = new HashMap();
				
				hm.put("category", categoryKey);
				hm.put("series", seriesName);
				Double value = (Double)tmpValue.get(fieldKey);
				if(value != null)
				{
					double v = value.doubleValue();
					// Any cost unit other than 1 or 2 leaves the value in hours.
					if(cost_unit == 1){
						v = value.doubleValue()/company.getWorkhoursPerDay();
					}
					else if(cost_unit == 2){
						v = value.doubleValue()/(company.getWorkhoursPerDay() * 22);
					}
					BigDecimal bd = new BigDecimal(v);
					BigDecimal bd1 = bd.setScale(1, 4);
					v = bd1.doubleValue();
					hm.put("value", Double.valueOf(v));
				}
				else
				{
					hm.put("value", Double.valueOf(0));
				}
				
				String label = "";
				Double rt = (Double)tmpRtValue.get(fieldKey);
				int dividor = 1;
				int scale = 1;
				if(cost_unit == 1){
					dividor = company.getWorkhoursPerDay();
				}
				else if(cost_unit == 2){
					dividor = company.getWorkhoursPerDay()*22;
				}
				else{
					scale = 0;
				}
				if(rt != null){
					double d_rt = rt.doubleValue();
					d_rt = rt.doubleValue()/dividor;
					if(d_rt > 0){
						label += CtuUtil.formatFloatPoint(d_rt, scale);
					}
					// The raw hour sums are stored alongside the converted label, unaffected by
					// the cost unit.
					hm.put("rt", rt);
				}
				Double ot = (Double)tmpOtValue.get(fieldKey);
				if(ot != null){
					double d_ot = ot.doubleValue();
					d_ot = ot.doubleValue()/dividor;
					if(d_ot > 0){
						label += "(" + CtuUtil.formatFloatPoint(d_ot, scale) + ")";
					}
					// The raw overtime sum is stored only when present, so a row may lack "ot" and
					// "rt" keys.
					hm.put("ot", ot);
				}
				
				hm.put("itemLabel", label);
				
				result.add(hm);
			}
		}
	}
	
	/**
	 * Adds each bucket key once, in the order its first date appears in dateRange. A time_unit
	 * outside 0 to 3 leaves category empty, so the chart builders return no rows at all.
	 */
	private void makeCategoryByTimeUnit(List category, List dateRange, int time_unit){
		if(category == null) return;
		if(time_unit == 0){
			for(int i=0;i<dateRange.size();i++)
			{
				CtuDate date = (CtuDate)dateRange.get(i);
				String categoryKey = getCategoryKeyByDay(date);
				if(!category.contains(categoryKey))
					category.add(categoryKey);
			}
		}
		else if(time_unit == 1){
			for(int i=0;i<dateRange.size();i++)
			{
				CtuDate date = (CtuDate)dateRange.get(i);
				String categoryKey = getCategoryKeyByWeek(date);
				if(!category.contains(categoryKey))
					category.add(categoryKey);
			}
		}
		else if(time_unit == 2){
			for(int i=0;i<dateRange.size();i++)
			{
				CtuDate date = (CtuDate)dateRange.get(i);
				String categoryKey = getCategoryKeyByMonth(date);
				if(!category.contains(categoryKey))
					category.add(categoryKey);
			}
		}
		else if(time_unit == 3){
			for(int i=0;i<dateRange.size();i++)
			{
				CtuDate date = (CtuDate)dateRange.get(i);
				String categoryKey = getCategoryKeyBySeason(date);
				if(!category.contains(categoryKey))
					category.add(categoryKey);
			}
		}
	}
	
	/**
	 * Returns "" for a null date or unknown unit; entries then accumulate under "_series" keys
	 * that no category matches.
	 */
	private String getCategoryKeyByTimeUnit(CtuDate bookDate, int time_unit){
		String categoryKey = "";
		if(bookDate == null) return categoryKey;
		if(time_unit == 0){
			categoryKey = getCategoryKeyByDay(bookDate);
		}
		else if(time_unit == 1){
			categoryKey = getCategoryKeyByWeek(bookDate);
		}
		else if(time_unit == 2){
			categoryKey = getCategoryKeyByMonth(bookDate);
		}
		else if(time_unit == 3){
			categoryKey = getCategoryKeyBySeason(bookDate);
		}
		return categoryKey;
	}
	
	private String getCategoryKeyByDay(CtuDate bookDate){
		String categoryKey = "";
		categoryKey = "" + bookDate.getYYYYMMDD();
		return categoryKey;
	}
	
	private String getCategoryKeyByWeek(CtuDate bookDate){
		String categoryKey = "";
		// Moves the passed date itself to the week's first and then last day, so the caller's
		// CtuDate is left on the last day of its week.
		bookDate.setToFirstDayOfWeek();
		String begin = "" + bookDate.toString();
		bookDate.setToLastDayOfWeek();
		String end = "" + bookDate.toString();
		
		// Buckets are labelled by the week's start and end dates joined with " ~ ".
		categoryKey = begin + " ~ " + end;
		return categoryKey;
	}
	
	private String getCategoryKeyByMonth(CtuDate bookDate){
		String categoryKey = "";
		// Pads single-digit months so keys sort as text: March 2024 gives "202403", November gives
		// "202411".
		if(bookDate.getMonth() < 10){
			categoryKey = bookDate.getYear() + "0" + bookDate.getMonth();
		}
		else{
			categoryKey = "" + bookDate.getYear() + bookDate.getMonth();
		}
		return categoryKey;
	}
	
	private String getCategoryKeyBySeason(CtuDate bookDate){
		String categoryKey = "";
		int theMonth = bookDate.getMonth();
		// Maps months to quarters, e.g. May 2024 gives "2024Q2"; a month outside 1 to 12 yields
		// "".
		if(theMonth >= 1 && theMonth <= 3){
			categoryKey = bookDate.getYear() + "Q1";
		}
		else if(theMonth >= 4 && theMonth <= 6){
			categoryKey = bookDate.getYear() + "Q2";
		}
		else if(theMonth >= 7 && theMonth <= 9){
			categoryKey = bookDate.getYear() + "Q3";
		}
		else if(theMonth >= 10 && theMonth <= 12){
			categoryKey = bookDate.getYear() + "Q4";
		}
		return categoryKey;
	}
	
	@Override
	@Transactional
	@TransRetry			
	public void setupAutoEmail(Company company, User user, Project proj, ResourceReport report, FormSetting fs) throws ValidationException, ServerException{
		// The alarm is computed from the report's send time and repeat settings. The report key
		// ties the alarm back to this report.
		AutoEmailInfo emailInfo = new AutoEmailInfo(report.getEmailTime(), report.getRepeatType(), report.getRepeatModifier());
		Alarm alarm = emailInfo.computeAlarm(company, 2, report.getReportKey());
		Protocol protocol = new Protocol(company, user);
		SendResourceReport srr = new SendResourceReport();
		srr.setReportKey(report.getReportKey());
		srr.setFormSetting(fs);
		protocol.setSendResourceReport(srr);
		protocol.setAlarm(alarm);
		// Alarm and protocol reference each other; the protocol carries the SendResourceReport
		// that names the report and form settings to send.
		alarm.setProtocol(protocol);
		MalertRRCmd command = new MalertRRCmd(alarm);
		// Nothing is sent here; the command is queued against the project and runs later under the
		// command manager.
		CommandMgr.getInstance().queueMjobCommand(proj, command);
	}
	
	@Override
	public Alarm computeAlarm(Company company, ResourceReport report) throws ServerException{
		// Computes the same alarm as setupAutoEmail without creating a protocol or queuing
		// anything.
		AutoEmailInfo emailInfo = new AutoEmailInfo(report.getEmailTime(), report.getRepeatType(), report.getRepeatModifier());
		return emailInfo.computeAlarm(company, 2, report.getReportKey());
	}
	
	@Override
	@Transactional
	@TransRetry			
	public void removeAutoEmail(Company company, User user, int reportKey) throws ServerException{
		// A new report object carrying only the key and a fresh CtuTime is saved after
		// computeChanges; the report is then read back by the same key.
		ResourceReport newReport = new ResourceReport();
		newReport.setReportKey(reportKey);
		newReport.setEmailTime(new CtuTime());
		newReport.computeChanges();
		getSession().save(newReport);
		ResourceReport report = (ResourceReport) getSession().get(ResourceReport.class, reportKey);
		Alarm alarm = report.getAlarm();
		// When the stored report has an alarm, it is removed using the report's e-mail date time;
		// reports without an alarm need no further work.
		if(alarm != null){
			int lastDateTime = report.getEmailDateTime();
			alarm.removeAlarm(company, lastDateTime);
		}
	}
	
}
