/*
 * Builds a bar chart that compares booked resource usage with actually reported time, measured as
 * hours or cost, for a set of users. The form settings decide the layout: display_item selects
 * reserved, actual or both; spend_type selects time or cost; time_unit_type selects daily or
 * per-user grouping. The constructor stores the inputs and drops time reports already reported to
 * a time code. genChart then turns the records into a list of category/series/value maps and
 * passes them to a ResourceChart. Every step reads the same form settings, so all helpers agree on
 * mode and units.
 */
package com.fenmetia.tm.server.report;

import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.ResourceUsage;
import com.fenmetia.tm.data.TimeReport;
import com.fenmetia.tm.data.UserBrief;
import com.fenmetia.tm.server.ResourceChart;

import java.awt.Color;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HumanResourceUsageChart {

	private FormSetting fs;
	private Company company;
	private CtuResourceBundle rb;
	private List<UserBrief> selectedUsers;
	private List<ResourceUsage> resourceUsages;
	private List<TimeReport> timeReports;

	/**
	 * A flat list of (start, end) pairs in the same day-number form as getBookedOn and
	 * getReportDay, with start inclusive and end exclusive; it must have even length, or get(index
	 * + 1) throws.
	 */
	private List<Integer> timeIntervals;

	public HumanResourceUsageChart(List<UserBrief> selectedUsers,List<ResourceUsage> resourceUsages, List<TimeReport> timeReports, Company company,
			FormSetting fs,List<Integer> timeIntervals) {
		this.fs = fs;
		this.company = company;
		// The resource bundle is taken from the company here, so a null company fails at
		// construction rather than at drawing time.
		this.rb = company.getResourceBundle();
		this.resourceUsages = resourceUsages;
		// Filtering once here means every time report selection below already excludes reports
		// flagged as reported to a time code.
		this.timeReports = filterTimeCodeReport(timeReports);
		this.selectedUsers = selectedUsers;
		this.timeIntervals = timeIntervals;
	}

	public ResourceChart genChart() {
		List<Map<String, Comparable<?>>> dataSet = createDataSet();
		return draw(dataSet);
	}

	private ResourceChart draw(List<Map<String, Comparable<?>>> dataSet) {
		String title = genChartTitle();
		String categoryAxisLabel = genCategoryAxisLabel();
		String seriesAxisLabel = genSeriesAxisLabel();
		ResourceChart chart = new ResourceChart(title, categoryAxisLabel, seriesAxisLabel);
		chart.makeBarChart(dataSet, false, true, true, true, null);
		
		// Daily time charts show the regular work hours and the overtime limit as markers
		if (isOneDayInterval() && isCalculateTime()) {
			chart.addValueMarker(company.getWorkhoursPerDay(), Color.BLUE, 2);
			chart.addValueMarker(company.getOvertimeLimit(), Color.RED, 2);
		}
		
		return chart;
	}

	/**
	 * The three layouts are: daily with both values gives one reserved and one actual bar per
	 * interval; daily with a single value gives one bar per user per interval; any other time unit
	 * gives bars per user, and timeIntervals is not used.
	 */
	private List<Map<String, Comparable<?>>> createDataSet() {
		if (isDisplayBothValue() && isOneDayInterval()) {
			return createDataSetByInterval();
		} else if (isOneDayInterval()) {
			return createDataSetByIntervalAndUser();
		} else {
			return createDataSetByUser();
		}
	}

	/**
	 * Categories are days and series are user names, so each day shows one bar per user; a
	 * display_item other than "reserve" or "actual" adds no points.
	 */
	private List<Map<String, Comparable<?>>> createDataSetByIntervalAndUser() {
		List<Map<String, Comparable<?>>> data = new ArrayList<Map<String, Comparable<?>>>();

		// timeIntervals holds consecutive (start, end) pairs
		for (int index = 0; index < timeIntervals.size(); index = index + 2) {
			int start = timeIntervals.get(index);
			int end = timeIntervals.get(index + 1);
			for (UserBrief user : selectedUsers) {
				if (isDisplayReservedValue()) {
					data.add(createResouceUsageData(start, end, user));
				} else if (isDisplayActualValue()) {
					data.add(createTimeReportData(start, end, user));
				}
			}
		}
		return data;
	}

	/**
	 * The range-only selectors sum records of every loaded user, so each day's two bars add up all
	 * resourceUsages and timeReports in that range.
	 */
	private List<Map<String, Comparable<?>>> createDataSetByInterval() {
		List<Map<String, Comparable<?>>> data = new ArrayList<Map<String, Comparable<?>>>();

		for (int index = 0; index < timeIntervals.size(); index = index + 2) {
			int start = timeIntervals.get(index);
			int end = timeIntervals.get(index + 1);

			data.add(createResouceUsageData(start, end));
			data.add(createTimeReportData(start, end));
		}

		return data;
	}

	/**
	 * No date filter applies here, so each user's bar sums all of that user's loaded records
	 * whatever their day.
	 */
	private List<Map<String, Comparable<?>>> createDataSetByUser() {
		List<Map<String, Comparable<?>>> data = new ArrayList<Map<String, Comparable<?>>>();

		for (UserBrief user : selectedUsers) {
			if (isDisplayBothValue()) {
				data.add(createResouceUsageData(user));
				data.add(createTimeReportData(user));
			} else if (isDisplayReservedValue()) {
				data.add(createResouceUsageData(user));
			} else if (isDisplayActualValue()) {
				data.add(createTimeReportData(user));
			}
		}
		return data;
	}

	private Map<String, Comparable<?>> createResouceUsageData(UserBrief user) {
		List<ResourceUsage> usages = selectResourceUsages(user);
		String category = user.getDisplayName();
		String series = rb.getString("wm.label.multi_proj_report_book");
		double value = computeReservedValue(usages);
		return createData(category, series, value);
	}

	private Map<String, Comparable<?>> createResouceUsageData(int start, int end) {
		List<ResourceUsage> usagesInRange = selectResourceUsages(start, end);
		String category = genDayName(start);
		String series = rb.getString("wm.label.multi_proj_report_book");
		double value = computeReservedValue(usagesInRange);
		return createData(category, series, value);
	}

	private Map<String, Comparable<?>> createResouceUsageData(int start, int end, UserBrief user) {
		List<ResourceUsage> usage = selectResourceUsages(start, end, user);
		String category = genDayName(start);
		String series = user.getDisplayName();
		double value = computeReservedValue(usage);
		return createData(category, series, value);
	}

	private List<ResourceUsage> selectResourceUsages(UserBrief user) {
		List<ResourceUsage> matched = new ArrayList<ResourceUsage>();
		for (ResourceUsage usage : resourceUsages) {
			// Usages are matched to a user through the resource root key compared with the user
			// key.
			if (usage.getResRootKey() == user.getUserKey()) {
				matched.add(usage);
			}
		}
		return matched;
	}

	private List<ResourceUsage> selectResourceUsages(int start, int end) {
		List<ResourceUsage> matched = new ArrayList<ResourceUsage>();
		for (ResourceUsage usage : resourceUsages) {
			// Half-open range: a usage booked on end falls into the next pair, whose start equals
			// that end, not into both.
			if (start <= usage.getBookedOn() && usage.getBookedOn() < end) {
				matched.add(usage);
			}
		}
		return matched;
	}

	private List<ResourceUsage> selectResourceUsages(int start, int end, UserBrief user) {
		List<ResourceUsage> matched = new ArrayList<ResourceUsage>();
		for (ResourceUsage usage : resourceUsages) {
			if (start <= usage.getBookedOn() && usage.getBookedOn() < end) {
				if (usage.getResRootKey() == user.getUserKey()) {
					matched.add(usage);
				}
			}
		}
		return matched;
	}

	private Map<String, Comparable<?>> createTimeReportData(UserBrief user) {
		List<TimeReport> reports = selectTimeReports(user);
		String category = user.getDisplayName();
		String series = rb.getString("wm.label.multi_proj_report_actual");
		double value = computeActualValue(reports);
		return createData(category, series, value);
	}

	private Map<String, Comparable<?>> createTimeReportData(int start, int end) {
		List<TimeReport> reportsInRange = selectTimeReports(start, end);
		String category = genDayName(start);
		String series = rb.getString("wm.label.multi_proj_report_actual");
		double value = computeActualValue(reportsInRange);
		return createData(category, series, value);
	}

	private Map<String, Comparable<?>> createTimeReportData(int start, int end, UserBrief user) {
		List<TimeReport> reports = selectTimeReports(start, end, user);
		String category = genDayName(start);
		String series = user.getDisplayName();
		double value = computeActualValue(reports);
		return createData(category, series, value);
	}

	private List<TimeReport> selectTimeReports(UserBrief user) {
		List<TimeReport> matched = new ArrayList<TimeReport>();
		for (TimeReport report : timeReports) {
			if (report.getUserKey() == user.getUserKey()) {
				matched.add(report);
			}
		}
		return matched;
	}

	private List<TimeReport> selectTimeReports(int start, int end) {
		List<TimeReport> matched = new ArrayList<TimeReport>();
		for (TimeReport report : timeReports) {
			if (start <= report.getReportDay() && report.getReportDay() < end) {
				matched.add(report);
			}
		}
		return matched;
	}

	private List<TimeReport> selectTimeReports(int start, int end, UserBrief user) {
		List<TimeReport> matched = new ArrayList<TimeReport>();
		for (TimeReport report : timeReports) {
			if (start <= report.getReportDay() && report.getReportDay() < end) {
				if (report.getUserKey() == user.getUserKey()) {
					matched.add(report);
				}
			}
		}
		return matched;
	}

	/**
	 * Cost mode adds regular and overtime cost, and any other spend_type adds regular and overtime
	 * hours. An empty list gives 0.0.
	 */
	private double computeActualValue(List<TimeReport> reports) {
		double value = 0;
		for (TimeReport report : reports) {
			if (isCalculateCost()) {
				value += report.getRtCost() + report.getOtCost();
			} else {
				value += report.getRt() + report.getOt();
			}

		}
		// Rounds half up to one decimal through the double's decimal string, e.g. 7.25 becomes 7.3
		// and 2.04 becomes 2.0.
		return BigDecimal.valueOf(value).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
	}

	/**
	 * Uses the same summing and rounding as computeActualValue, applied to booked usage, so
	 * reserved and actual bars share units and precision.
	 */
	private double computeReservedValue(List<ResourceUsage> usages) {
		double value = 0;
		for (ResourceUsage usage : usages) {
			if (isCalculateCost()) {
				value += usage.getRtCost() + usage.getOtCost();
			} else {
				value += usage.getRt() + usage.getOt();
			}
		}
		return BigDecimal.valueOf(value).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
	}

	private String genCategoryAxisLabel() {
		String label = rb.getString("wm.label.human_resource_report_axisLabel");
		// For daily charts the categories are day names, so the generic axis label is replaced.
		if (isOneDayInterval()) {
			label = rb.getString("wm.label.day2");
		}
		return label;
	}

	private String genSeriesAxisLabel() {
		String label = rb.getString("wm.label.multi_proj_report_person_join");
		String unit = rb.getString("wm.label.multi_proj_report_person_hour");
		if (isCalculateCost()) {
			label = rb.getString("wm.label.multi_proj_report_person_cost");
			unit = rb.getString("wm.label.new.taiwan.dollar.abbr");
		}
		// Produces "label(unit)", with the unit switching from hours to the currency abbreviation
		// in cost mode.
		return String.format("%s(%s)", label, unit);
	}

	private String genChartTitle() {
		StringBuilder title = new StringBuilder();
		if (isCalculateCost()) {
			title.append(rb.getString("wm.label.human_resource_cost_bar_chart"));
		} else {
			title.append(rb.getString("wm.label.human_resource_time_bar_chart"));
		}
		if (isDisplayBothValue() && isOneDayInterval()) {
			// This title branch matches the layout chosen in createDataSet, so the daily combined
			// chart is labelled with the first selected user; an empty selectedUsers makes get(0)
			// throw.
			UserBrief user = selectedUsers.get(0);
			title.append(" ").append(user.getDisplayName());
		}
		return title.toString();
	}

	/**
	 * Each data point is a fresh map with the three keys category, series and value, so points
	 * never share state.
	 */
	private Map<String, Comparable<?>> createData(String category, String series, double value) {
		Map<String, Comparable<?>> data = new HashMap<String, Comparable<?>>();
		data.put("category", category);
		data.put("series", series);
		data.put("value", value);
		return data;
	}

	private List<TimeReport> filterTimeCodeReport(List<TimeReport> timeReports) {
		List<TimeReport> match = new ArrayList<TimeReport>();
		for (TimeReport report : timeReports) {
			// Reports flagged as reported to a time code are dropped, so the actual values count
			// only the remaining reports.
			if (!report.isReportedToTimeCode()) {
				match.add(report);
			}
		}
		return match;
	}

	private boolean isOneDayInterval() {
		// Each mode check calls equals on the form value, so a missing setting that returns null
		// throws here.
		return getChartTimeInterval().equals("day");
	}

	private boolean isDisplayBothValue() {
		// The combined mode needs exactly "reserve,actual"; any other order or spacing matches
		// none of the three display checks.
		return fs.getValue("display_item").equals("reserve,actual");
	}

	private boolean isDisplayReservedValue() {
		return fs.getValue("display_item").equals("reserve");
	}

	private boolean isDisplayActualValue() {
		return fs.getValue("display_item").equals("actual");
	}

	private boolean isCalculateTime() {
		return fs.getValue("spend_type").equals("time");
	}

	/**
	 * isCalculateTime and isCalculateCost are not exact opposites: an unknown spend_type sums
	 * hours but shows no markers.
	 */
	private boolean isCalculateCost() {
		return fs.getValue("spend_type").equals("cost");
	}

	private String getChartTimeInterval() {
		return fs.getValue("time_unit_type");
	}

	/**
	 * The int is read by CtuDate as a yyyyMMdd value, and %d prints month and day without zero
	 * padding.
	 */
	private String genDayName(int yyyyMMdd) {
		CtuDate date = new CtuDate(yyyyMMdd);
		return String.format("%d/%d", date.getMonth(), date.getDay());
	}

}
