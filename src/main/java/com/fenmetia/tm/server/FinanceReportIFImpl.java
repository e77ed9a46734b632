/*
 * Builds two kinds of finance report for a user's projects, each as in-memory lists and as a
 * spreadsheet. A query arrives as Base64-encoded JSON and is decoded into a condition object. That
 * object drives the lookups of revenue, expense, project and attachment records through the DAO
 * interfaces. prepareNumericReportData fills caller-supplied lists with one map per project, keyed
 * "column#rowKey" by the static helpers, and createNumericReportExcel writes those lists onto the
 * first sheet of a template workbook. The comparison report follows the same pattern:
 * prepareComparisonReportData produces one map per record plus a summary map, and
 * createComparisonReportExcel writes them out row by row.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.tm.app.Application;
import com.fenmetia.tm.data.FinanceAttachment;
import com.fenmetia.tm.data.FinanceExpense;
import com.fenmetia.tm.data.FinanceProject;
import com.fenmetia.tm.data.FinanceRecord;
import com.fenmetia.tm.data.FinanceRevenue;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.dao.FinanceAttachmentDaoIF;
import com.fenmetia.tm.data.dao.FinanceDaoIF;
import com.fenmetia.tm.data.dao.FinanceProjectDaoIF;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.DataFormat;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.VerticalAlignment;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.ss.util.CellRangeAddress;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Apart from the injected collaborators this service holds no mutable state. Every report call
 * builds its own lists, maps and SimpleDateFormat instances, so concurrent calls share nothing
 * changeable inside this class.
 */
@Service
public class FinanceReportIFImpl implements FinanceReportIF {

	private static final Logger logger = LoggerFactory.getLogger(FinanceReportIFImpl.class);

	/**
	 * Supplies the content root directory under which both Excel methods find the template
	 * workbook "common/sample_basic.xls".
	 */
	@Autowired
	private Application app;
	/**
	 * Used only by getProjectDisplay to turn project keys into row headers or column labels.
	 */
	@Autowired
	private FinanceProjectDaoIF financeProjectDaoIF;
	/**
	 * Source of the revenue and expense records for both reports, queried with a set of project
	 * keys and a company key.
	 */
	@Autowired
	private FinanceDaoIF financeDaoIF;
	/**
	 * Read only by the comparison report, to attach each record's attachments by the record's
	 * primary key.
	 */
	@Autowired
    private FinanceAttachmentDaoIF financeAttachmentDaoIF;
	/**
	 * Joins a column label and a row key into one map key. For example, month label "M" and row
	 * key "actualRevenue" give "M#actualRevenue".
	 */
	public static final String SPECIAL_CHAR = "#";
	/**
	 * Each of these row keys names one kind of figure in a numeric report. Each is the second half
	 * of every data map key and is one of the values placed in displayRowKeys.
	 */
	public static final String ESTIMATE_REVENUE = "estimateRevenue";
	public static final String ACTUAL_REVENUE = "actualRevenue";
	public static final String ESTIMATE_EXPENSE = "estimateExpense";
	public static final String ACTUAL_EXPENSE = "actualExpense";
	public static final String ESTIMATE_CUMULATIVE_NET_CASH_FLOW = "estimateCumulativeNetCashFlow";
	public static final String ACTUAL_CUMULATIVE_NET_CASH_FLOW = "actualCumulativeNetCashFlow";
	public static final String ESTIMATE_CUMULATIVE_REVENUE = "estimateCumulativeRevenue";
	public static final String ACTUAL_CUMULATIVE_REVENUE = "actualCumulativeRevenue";
	public static final String ESTIMATE_CUMULATIVE_EXPENSE = "estimateCumulativeExpense";
	public static final String ACTUAL_CUMULATIVE_EXPENSE = "actualCumulativeExpense";
	public static final String REVENUE_DIFFERENCE = "revenueDifference";
	public static final String EXPENSE_DIFFERENCE = "expenseDifference";
	

	/**
	 * provide continuous datetime string list between the start month and end
	 * month
	 * 
	 * @param startMonth format: 'yyyy-MM'
	 * @param endMonth   format: 'yyyy-MM'
	 */
	public static List<String> getReportMonth(String startMonth, String endMonth) {
		// Each bound is parsed to the first instant of its month, so the loop compares month
		// starts only and any day part cannot cut the range short.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM");

		Calendar start = Calendar.getInstance();
		Calendar end = Calendar.getInstance();
		try {
			start.setTime(df.parse(startMonth));
			end.setTime(df.parse(endMonth));
		} catch (Exception e) {
			logger.error("fail to parse month input", e);
		}

		List<String> month = new ArrayList<>();
		// Using !after makes the end month inclusive. A start two months before the end yields
		// three strings, and an end before the start yields an empty list.
		while (!start.after(end)) {
			month.add(df.format(start.getTime()));
			start.add(Calendar.MONTH, 1);
		}

		return month;
	}

	/**
	 * Returns midnight at the start of the last day of the month given as "yyyy-MM". The calendar
	 * moves to the first day of the next month and then steps back one day, so month lengths and
	 * leap years come from Calendar rather than from a table.
	 */
	public static Timestamp toLastDayOfMonth(String date) {
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM");
		Calendar c = Calendar.getInstance();
		try {
			c.setTime(df.parse(date));
			c.add(Calendar.MONTH, 1);
			c.set(Calendar.DAY_OF_MONTH, 1);
			c.add(Calendar.DAY_OF_MONTH, -1);
		} catch (Exception e) {
			// ignored
		}
		return new Timestamp(c.getTimeInMillis());
	}

	/**
	 * Every cell of a numeric report row is stored under this composite key, so a column label and
	 * a row key must never combine to match another pair.
	 */
	public static String getKey(String monthKey, String rowKey) {
		return monthKey + SPECIAL_CHAR + rowKey;
	}

	/**
	 * Keeps a running total per key, starting from zero when the key is absent. Adding 5 and then
	 * 7 under the same key leaves 12.
	 */
	public static void addEqual(Map<String, BigDecimal> row, String monthKey, String rowKey, BigDecimal value) {
		String key = getKey(monthKey, rowKey);

		BigDecimal sum = row.computeIfAbsent(key, k -> new BigDecimal(0));
		row.put(key, sum.add(value));
	}

	/**
	 * Records that at least one source record fell into this cell. This is kept apart from the
	 * value so that a real total of zero can be told from a cell with no records.
	 */
	public static void setHasData(Map<String, Boolean> hasData, String monthKey, String rowKey) {
		String key = getKey(monthKey, rowKey);
		hasData.put(key, true);
	}

	/**
	 * Turns per-column values into running totals in place, from left to right. Each step adds the
	 * already-updated previous column, so values 2, 3, 4 become 2, 5, 9. Missing entries count as
	 * zero and are stored as zero. The walk covers every display column, including the leading
	 * prior-months column and the trailing summary column.
	 */
	public static void accumulate(Map<String, BigDecimal> row, List<String> displayColumns, String rowKey) {
		for (int i = 1; i < displayColumns.size(); i++) {
			String prevKey = getKey(displayColumns.get(i - 1), rowKey);
			String currKey = getKey(displayColumns.get(i), rowKey);

			BigDecimal prev = row.computeIfAbsent(prevKey, k -> new BigDecimal(0));
			BigDecimal current = row.computeIfAbsent(currKey, k -> new BigDecimal(0));
			row.put(currKey, current.add(prev));
		}
	}

	/**
	 * The last display column receives the sum of every earlier column, added to whatever it
	 * already holds. Values 1, 2, 3 with a summary of 0 leave the summary at 6. Missing earlier
	 * entries are stored as zero along the way.
	 */
	public static void accumulateToEnd(Map<String, BigDecimal> row, List<String> displayColumns, String rowKey) {
		// add all values to the summary column at the end of the rows
		String sumKey = getKey(displayColumns.get(displayColumns.size() - 1), rowKey);
		for (int i = 0; i < displayColumns.size() - 1; i++) {
			String key = getKey(displayColumns.get(i), rowKey);
			BigDecimal value = row.computeIfAbsent(key, k -> new BigDecimal(0));

			BigDecimal sum = row.computeIfAbsent(sumKey, k -> new BigDecimal(0));
			row.put(sumKey, sum.add(value));
		}
	}

	/**
	 * The summary cell counts as having data when any earlier column of the same row key does. The
	 * loop stops at the first true, and each key it checks but finds absent is stored as false.
	 */
	public static void setSumHasData(Map<String, Boolean> hasData, List<String> displayColumns, String rowKey) {
		String sumKey = getKey(displayColumns.get(displayColumns.size() - 1), rowKey);
		boolean hd = false;
		for (int i = 0; i < displayColumns.size() - 1; i++) {
			String key = getKey(displayColumns.get(i), rowKey);
			hd = hd || hasData.computeIfAbsent(key, k -> false);
			if (hd) {
				break;
			}
		}
		hasData.put(sumKey, hd);

	}

	/**
	 * Jackson fills these public fields from the decoded query JSON, and a field missing from the
	 * JSON keeps the default shown. start and end use "yyyy-MM". revenue and expense choose which
	 * figures are collected. The show flags choose the estimate block, the actual block and the
	 * derived rows.
	 */
	static class NumericReportQueryCondition {
		public String start = "";
		public String end = "";
		/**
		 * Keeps the requested order, which becomes the order of the report rows. A duplicated key
		 * produces a repeated project row, while the DAO queries use a de-duplicated set.
		 */
		public List<Integer> projObjKeys = new ArrayList<Integer>();
		public String header = "";
		public boolean revenue;
		public boolean expense;
		public boolean showCumulativeNetCashFlow;
		public boolean showEstimate;
		public boolean showActual;
		public boolean showDifference;
		public boolean showCumulativeRevenue;
		public boolean showCumulativeExpense;
		public String currency = "NTD";
		/**
		 * Decimal places passed to setScale with HALF_UP. A negative value rounds to the left of
		 * the point, for example -3 turns 12345.6 into 1.2E+4. The same number also picks the
		 * currency-unit label key.
		 */
		public int rounding = 0;
	}

	/**
	 * Maps each project key to the label chosen by header: the name, the id, both joined by a
	 * space, or an empty string for any other value. Collectors.toMap needs the query to return at
	 * most one project per key.
	 */
	private Map<Integer, String> getProjectDisplay(User user, String header, Set<Integer> keys) {
		Map<Integer, String> projects = financeProjectDaoIF.query(user.getCompanyKey(), keys).stream()
				.collect(Collectors.toMap(FinanceProject::getProjObjKey, p -> {
					if ("projName".equals(header)) {
						return p.getProjName();
					} else if ("projId".equals(header)) {
						return p.getProjId();
					} else if ("both".equals(header)) {
						return String.format("%s %s", p.getProjId(), p.getProjName());
					} else {
						return "";
					}
				}));
		return projects;
	}

	/**
	 * Fills the caller's lists in place, so they should arrive empty. displayColumns becomes the
	 * prior-months label, each report month, then the summary label. displayRowNames and
	 * displayRowKeys are parallel lists. data and headers get one entry per element of projObjKeys
	 * and then a final summary entry. Raw values are bucketed by month, derived and cumulative
	 * values are computed, and everything is summed, rounded and pruned.
	 */
	@Override
	public void prepareNumericReportData(User user, String q, Timestamp currentTime, List<String> descriptions,
			List<String> headers, List<Map<String, BigDecimal>> data, List<String> displayColumns,
			List<String> displayRowNames, List<String> displayRowKeys) throws JsonProcessingException {

		// Malformed Base64 throws IllegalArgumentException before any list is touched. The decoded
		// bytes are read with the platform default charset.
		String queryString = new String(Base64.getDecoder().decode(q));

		ObjectMapper objectMapper = new ObjectMapper();

		// A JSON failure surfaces as the declared JsonProcessingException, and the caller's lists
		// are still untouched at that point.
		NumericReportQueryCondition condition = objectMapper.readValue(queryString, NumericReportQueryCondition.class);

		// The set removes duplicate keys for the queries, while the loop below still walks the
		// original list to keep order and repeats.
		Set<Integer> keys = new HashSet<Integer>(condition.projObjKeys);

		// Records dated after the end month are left out. Records dated before the start month are
		// kept here and later folded into the prior-months column.
		Timestamp before = toLastDayOfMonth(condition.end);

		// groupingBy creates entries only for projects that have records. The loop later
		// substitutes an empty list for the rest.
		Map<Integer, List<FinanceRevenue>> revenues = financeDaoIF
				.queryRevenueBefore(user.getCompanyKey(), keys, before).stream()
				.collect(Collectors.groupingBy(FinanceRecord::getProjObjKey));
		Map<Integer, List<FinanceExpense>> expenses = financeDaoIF
				.queryExpenseBefore(user.getCompanyKey(), keys, before).stream()
				.collect(Collectors.groupingBy(FinanceRecord::getProjObjKey));

		Map<Integer, String> projects = getProjectDisplay(user, condition.header, keys);

		// The list gives the column order, and the set gives fast membership tests when records
		// are bucketed by month.
		List<String> columns = getReportMonth(condition.start, condition.end);
		Set<String> months = new HashSet<String>(columns);

		CtuResourceBundle rb = user.getResourceBundle();

		// These two localized labels serve as column headings and also as the first half of map
		// keys. They therefore have to differ from each other and from every "yyyy-MM" string, or
		// their cells would merge.
		String prevMonthKey = rb.getString("wm.label.finance.report.prev_months");
		String sumMonthKey = rb.getString("wm.label.finance.report.sum");
		displayColumns.add(prevMonthKey);
		displayColumns.addAll(columns);
		displayColumns.add(sumMonthKey);

		// Row order is fixed here: the whole estimate block first, then the whole actual block.
		// Both the Excel writer and the summing loops follow displayRowKeys.
		if (condition.showEstimate) {
			if (condition.revenue) {
				displayRowNames.add(rb.getString("wm.label.finance.report.estimate_revenue"));
				displayRowKeys.add(ESTIMATE_REVENUE);
			}
			if (condition.expense) {
				displayRowNames.add(rb.getString("wm.label.finance.report.estimate_expense"));
				displayRowKeys.add(ESTIMATE_EXPENSE);
			}
			if (condition.showCumulativeRevenue) {
				displayRowNames.add(rb.getString("wm.label.finance.report.estimate_cumulative_revenue"));
				displayRowKeys.add(ESTIMATE_CUMULATIVE_REVENUE);
			}
			if (condition.showCumulativeExpense) {
				displayRowNames.add(rb.getString("wm.label.finance.report.estimate_cumulative_expense"));
				displayRowKeys.add(ESTIMATE_CUMULATIVE_EXPENSE);
			}
			if (condition.showCumulativeNetCashFlow) {
				displayRowNames.add(rb.getString("wm.label.finance.report.estimate_cumulative_net_cash_flow"));
				displayRowKeys.add(ESTIMATE_CUMULATIVE_NET_CASH_FLOW);
			}
		}

		if (condition.showActual) {
			if (condition.revenue) {
				displayRowNames.add(rb.getString("wm.label.finance.report.actual_revenue"));
				displayRowKeys.add(ACTUAL_REVENUE);
			}
			if (condition.expense) {
				displayRowNames.add(rb.getString("wm.label.finance.report.actual_expense"));
				displayRowKeys.add(ACTUAL_EXPENSE);
			}
			if (condition.showCumulativeRevenue) {
				displayRowNames.add(rb.getString("wm.label.finance.report.actual_cumulative_revenue"));
				displayRowKeys.add(ACTUAL_CUMULATIVE_REVENUE);
			}
			// Each difference row is placed directly after the cumulative row of the same kind, so
			// revenue rows and expense rows stay grouped.
			if (condition.revenue && condition.showDifference) {
				displayRowNames.add(rb.getString("wm.label.finance.report.revenue_difference"));
				displayRowKeys.add(REVENUE_DIFFERENCE);
			}
			if (condition.showCumulativeExpense) {
				displayRowNames.add(rb.getString("wm.label.finance.report.actual_cumulative_expense"));
				displayRowKeys.add(ACTUAL_CUMULATIVE_EXPENSE);
			}
			if (condition.expense && condition.showDifference) {
				displayRowNames.add(rb.getString("wm.label.finance.report.expense_difference"));
				displayRowKeys.add(EXPENSE_DIFFERENCE);
			}
			if (condition.showCumulativeNetCashFlow) {
				displayRowNames.add(rb.getString("wm.label.finance.report.actual_cumulative_net_cash_flow"));
				displayRowKeys.add(ACTUAL_CUMULATIVE_NET_CASH_FLOW);
			}
		}

		// The same formatter buckets record dates into month keys below and later parses column
		// labels when future months are pruned.
		SimpleDateFormat monthFormat = new SimpleDateFormat("yyyy-MM");

		// Index-aligned with data: entry i holds the has-data flags for data entry i, and both
		// gain the summary entry at the end.
		List<Map<String, Boolean>> hasData = new ArrayList<Map<String, Boolean>>();

		for (int i = 0; i < condition.projObjKeys.size(); i++) {
			// calculate row
			int projObjKey = condition.projObjKeys.get(i);

			// A key with no matching project gets an empty header. computeIfAbsent also stores
			// that empty label in the map.
			headers.add(projects.computeIfAbsent(projObjKey, k -> ""));

			// Projects without records get empty lists, so their rows still appear with zero or
			// blank cells.
			List<FinanceRevenue> R = revenues.computeIfAbsent(projObjKey, k -> new ArrayList<>());
			List<FinanceExpense> E = expenses.computeIfAbsent(projObjKey, k -> new ArrayList<>());

			Map<String, BigDecimal> row = new HashMap<String, BigDecimal>();
			Map<String, Boolean> rowHasData = new HashMap<String, Boolean>();

			// accumulate the sum of each month
			for (FinanceRevenue r : R) {
				// The estimate side of a revenue counts only when its estimated date is set and no
				// later than the end month. A date outside the report months can only fall before
				// the start, so it goes into the prior-months column.
				if (condition.revenue && condition.showEstimate && r.getEstimatedDate() != null
						&& r.getEstimatedDate().getTime() <= before.getTime()) {
					String monthKey = monthFormat.format(r.getEstimatedDate());
					if (!months.contains(monthKey)) {
						monthKey = prevMonthKey;
					}

					addEqual(row, monthKey, ESTIMATE_REVENUE, r.getEstimatedAmount());
					setHasData(rowHasData, monthKey, ESTIMATE_REVENUE);
				}
				// The actual side is checked independently of the estimate side, so one record can
				// add to two different months, or to only one of the two rows.
				if (condition.revenue && condition.showActual && r.getActualDate() != null
						&& r.getActualDate().getTime() <= before.getTime()) {
					String monthKey = monthFormat.format(r.getActualDate());
					if (!months.contains(monthKey)) {
						monthKey = prevMonthKey;
					}

					addEqual(row, monthKey, ACTUAL_REVENUE, r.getActualAmount());
					setHasData(rowHasData, monthKey, ACTUAL_REVENUE);
				}
			}
			// Expenses are bucketed exactly as revenues are, under the expense row keys.
			for (FinanceExpense e : E) {
				if (condition.expense && condition.showEstimate && e.getEstimatedDate() != null
						&& e.getEstimatedDate().getTime() <= before.getTime()) {
					String monthKey = monthFormat.format(e.getEstimatedDate());
					if (!months.contains(monthKey)) {
						monthKey = prevMonthKey;
					}
					addEqual(row, monthKey, ESTIMATE_EXPENSE, e.getEstimatedAmount());
					setHasData(rowHasData, monthKey, ESTIMATE_EXPENSE);
				}
				if (condition.expense && condition.showActual && e.getActualDate() != null
						&& e.getActualDate().getTime() <= before.getTime()) {
					String monthKey = monthFormat.format(e.getActualDate());
					if (!months.contains(monthKey)) {
						monthKey = prevMonthKey;
					}
					addEqual(row, monthKey, ACTUAL_EXPENSE, e.getActualAmount());
					setHasData(rowHasData, monthKey, ACTUAL_EXPENSE);
				}
			}

			// calculate cumulative and difference
			for (String monthKey : displayColumns) {
				if (condition.showCumulativeNetCashFlow && condition.showEstimate) {
					// For example, an estimated revenue of 100 and an estimated expense of 30 in
					// one column give an estimated net cash flow of 70 for that column. Absent raw
					// cells are stored as zero here.
					BigDecimal r = row.computeIfAbsent(getKey(monthKey, ESTIMATE_REVENUE), k -> new BigDecimal(0));
					BigDecimal e = row.computeIfAbsent(getKey(monthKey, ESTIMATE_EXPENSE), k -> new BigDecimal(0));

					BigDecimal netCashFlow = r.subtract(e);
					addEqual(row, monthKey, ESTIMATE_CUMULATIVE_NET_CASH_FLOW, netCashFlow);
				}
				if (condition.showCumulativeNetCashFlow && condition.showActual) {
					BigDecimal r = row.computeIfAbsent(getKey(monthKey, ACTUAL_REVENUE), k -> new BigDecimal(0));
					BigDecimal e = row.computeIfAbsent(getKey(monthKey, ACTUAL_EXPENSE), k -> new BigDecimal(0));

					BigDecimal netCashFlow = r.subtract(e);
					addEqual(row, monthKey, ACTUAL_CUMULATIVE_NET_CASH_FLOW, netCashFlow);
				}
				if (condition.showCumulativeRevenue && condition.showEstimate) {
					BigDecimal r = row.computeIfAbsent(getKey(monthKey, ESTIMATE_REVENUE), k -> new BigDecimal(0));
					addEqual(row, monthKey, ESTIMATE_CUMULATIVE_REVENUE, r);
				}
				if (condition.showCumulativeRevenue && condition.showActual) {
					BigDecimal r = row.computeIfAbsent(getKey(monthKey, ACTUAL_REVENUE), k -> new BigDecimal(0));
					addEqual(row, monthKey, ACTUAL_CUMULATIVE_REVENUE, r);
				}
				if (condition.showCumulativeExpense && condition.showEstimate) {
					BigDecimal e = row.computeIfAbsent(getKey(monthKey, ESTIMATE_EXPENSE), k -> new BigDecimal(0));
					addEqual(row, monthKey, ESTIMATE_CUMULATIVE_EXPENSE, e);
				}
				if (condition.showCumulativeExpense && condition.showActual) {
					BigDecimal e = row.computeIfAbsent(getKey(monthKey, ACTUAL_EXPENSE), k -> new BigDecimal(0));
					addEqual(row, monthKey, ACTUAL_CUMULATIVE_EXPENSE, e);
				}
				if (condition.showDifference) {
					if (condition.revenue) {
						BigDecimal est = row.computeIfAbsent(getKey(monthKey, ESTIMATE_REVENUE), k -> new BigDecimal(0));
						BigDecimal act = row.computeIfAbsent(getKey(monthKey, ACTUAL_REVENUE), k -> new BigDecimal(0));
						// An actual revenue of 80 against an estimate of 100 records -20 for that
						// column.
						addEqual(row, monthKey, REVENUE_DIFFERENCE, act.subtract(est));
					}
					if (condition.expense) {
						BigDecimal est = row.computeIfAbsent(getKey(monthKey, ESTIMATE_EXPENSE), k -> new BigDecimal(0));
						BigDecimal act = row.computeIfAbsent(getKey(monthKey, ACTUAL_EXPENSE), k -> new BigDecimal(0));
						addEqual(row, monthKey, EXPENSE_DIFFERENCE, act.subtract(est));
					}
				}
			}

			// accumulate cumulative amount
			if (condition.showCumulativeNetCashFlow && condition.showEstimate) {
				accumulate(row, displayColumns, ESTIMATE_CUMULATIVE_NET_CASH_FLOW);
			}
			if (condition.showCumulativeNetCashFlow && condition.showActual) {
				accumulate(row, displayColumns, ACTUAL_CUMULATIVE_NET_CASH_FLOW);
			}
			if (condition.showCumulativeRevenue && condition.showEstimate) {
				accumulate(row, displayColumns, ESTIMATE_CUMULATIVE_REVENUE);
			}
			if (condition.showCumulativeRevenue && condition.showActual) {
				accumulate(row, displayColumns, ACTUAL_CUMULATIVE_REVENUE);
			}
			if (condition.showCumulativeExpense && condition.showEstimate) {
				accumulate(row, displayColumns, ESTIMATE_CUMULATIVE_EXPENSE);
			}
			if (condition.showCumulativeExpense && condition.showActual) {
				accumulate(row, displayColumns, ACTUAL_CUMULATIVE_EXPENSE);
			}

			// add all values to the summary column at the end of the rows
			if (condition.revenue && condition.showEstimate) {
				accumulateToEnd(row, displayColumns, ESTIMATE_REVENUE);

				setSumHasData(rowHasData, displayColumns, ESTIMATE_REVENUE);
			}
			if (condition.expense && condition.showEstimate) {
				accumulateToEnd(row, displayColumns, ESTIMATE_EXPENSE);

				setSumHasData(rowHasData, displayColumns, ESTIMATE_EXPENSE);
			}
			if (condition.revenue && condition.showActual) {
				accumulateToEnd(row, displayColumns, ACTUAL_REVENUE);

				setSumHasData(rowHasData, displayColumns, ACTUAL_REVENUE);
			}
			if (condition.expense && condition.showActual) {
				accumulateToEnd(row, displayColumns, ACTUAL_EXPENSE);

				setSumHasData(rowHasData, displayColumns, ACTUAL_EXPENSE);
			}
			if (condition.revenue && condition.showDifference) {
				accumulateToEnd(row, displayColumns, REVENUE_DIFFERENCE);
			}
			if (condition.expense && condition.showDifference) {
				accumulateToEnd(row, displayColumns, EXPENSE_DIFFERENCE);
			}

			// The row and its flags are appended together, which keeps data and hasData
			// index-aligned.
			data.add(row);
			hasData.add(rowHasData);
		}

		// calculate the sum of all rows
		Map<String, BigDecimal> rowSum = new HashMap<String, BigDecimal>();
		Map<String, Boolean> sumRowHasData = new HashMap<String, Boolean>();
		for (int i = 0; i < data.size(); i++) {
			Map<String, BigDecimal> dataRow = data.get(i);
			Map<String, Boolean> rowHasData = hasData.get(i);
			for (String c : displayColumns) {
				for (String r : displayRowKeys) {
					// skip empty rows
					if (r.isEmpty()) {
						continue;
					}

					String key = getKey(c, r);

					// sum all rows
					BigDecimal sum = rowSum.computeIfAbsent(key, k -> new BigDecimal(0));
					BigDecimal value = dataRow.computeIfAbsent(key, k -> new BigDecimal(0));
					rowSum.put(key, sum.add(value));

					boolean has = sumRowHasData.computeIfAbsent(key, k -> false)
							|| rowHasData.computeIfAbsent(key, k -> false);
					sumRowHasData.put(key, has);
				}
			}
		}
		data.add(rowSum);
		hasData.add(sumRowHasData);
		// The summary row's header reuses the same label as the summary column.
		headers.add(rb.getString("wm.label.finance.report.sum"));

		// calculating done, do rounding
		int digit = condition.rounding;
		for (int i = 0; i < data.size(); i++) {
			for (int c = 0; c < displayColumns.size(); c++) {
				for (String rowKey : displayRowKeys) {
					// skip empty rows
					if (rowKey.isEmpty()) {
						continue;
					}

					String key = getKey(displayColumns.get(c), rowKey);
					BigDecimal value = data.get(i).computeIfAbsent(key, k -> new BigDecimal(0));
					data.get(i).put(key, value.setScale(digit, RoundingMode.HALF_UP));
				}
			}
		}

		// prepare descriptions
		descriptions.add(rb.getString("wm.label.finance.report.report_creator") + ": " + user.getUserName());
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		descriptions
				.add(rb.getString("wm.label.finance.report.report_created_at") + ": " + df.format(currentTime));
		descriptions.add(rb.getString("wm.label.finance.report.report_range") + ": "
				+ String.format("%s ~ %s", condition.start, condition.end));

		// prepare currency description
		String currency = condition.currency;
		// The currency line combines the general label, a label for the chosen currency code, a
		// separator and a unit label selected by the rounding value.
		descriptions.add(String.format("%s: %s%s %s",
				rb.getString("wm.label.finance.report.report_currency_type"),
				rb.getString(String.format("wm.label.finance.report.report_currency_type.%s", currency)),
				rb.getString("wm.label.finance.report.report_currency_unit.sep"),
				rb.getString(String.format("wm.label.finance.report.report_currency_unit.%d", digit))));

		// remove invalid row data
		Set<String> shouldEmptyWhenMonthExceed = Set.of(ACTUAL_REVENUE, ACTUAL_EXPENSE, ACTUAL_CUMULATIVE_REVENUE,
				ACTUAL_CUMULATIVE_EXPENSE, ACTUAL_CUMULATIVE_NET_CASH_FLOW, REVENUE_DIFFERENCE,
				EXPENSE_DIFFERENCE);
		// Raw cells with no source record are dropped even when their value is zero, while
		// cumulative and difference cells keep their zeros.
		Set<String> shouldEmptyWhenNoData = Set.of(ESTIMATE_REVENUE, ESTIMATE_EXPENSE, ACTUAL_REVENUE,
				ACTUAL_EXPENSE);
		// Removing a key makes the cell blank to every reader, which is different from showing
		// zero. Actual-based and difference cells are removed for month columns that start after
		// currentTime. This pass runs last, so none of the sums above see the gaps.
		for (int i = 0; i < data.size(); i++) {
			for (int c = 0; c < displayColumns.size(); c++) {
				for (String rowKey : displayRowKeys) {
					// skip empty rows
					if (rowKey.isEmpty()) {
						continue;
					}

					String key = getKey(displayColumns.get(c), rowKey);

					try {
						// A column label that does not parse as a month throws, and the catch
						// skips the future-month check for that column.
						Date m = monthFormat.parse(displayColumns.get(c));
						// m is the first instant of the column's month, so the current month is
						// kept and only months that start later are cleared.
						if (shouldEmptyWhenMonthExceed.contains(rowKey) && m.getTime() > currentTime.getTime()) {
							data.get(i).remove(key);
						}
					} catch (Exception e) {
						// ignored
					}

					// remove cells which have no data
					if (shouldEmptyWhenNoData.contains(rowKey)) {
						// Looking up an absent flag stores false and returns it, so the cell is
						// removed.
						if (!hasData.get(i).computeIfAbsent(key, k -> false)) {
							data.get(i).remove(key);
						}
					}
				}
			}
		}
	}

	/**
	 * Opens the template workbook, fills it from prepareNumericReportData and returns it still
	 * open, so the caller must close it. The first sheet gets a title, the descriptions, a header
	 * row, and one block of rows per project with the project label merged down column 0.
	 */
	@Override
	public org.apache.poi.ss.usermodel.Workbook createNumericReportExcel(User user, String q, Timestamp currentTime,
			String id) throws IOException {
		// prepare a simple workbook
		Path p = Paths.get(this.app.getContentRootDir(), "common", "sample_basic.xls");
		// WorkbookFactory.create(File) keeps the file open for the life of the workbook.
		Workbook workbook = WorkbookFactory.create(p.toFile());

		List<String> descriptions = new ArrayList<>();
		List<String> headers = new ArrayList<>();
		List<Map<String, BigDecimal>> data = new ArrayList<>();
		List<String> displayColumns = new ArrayList<>();
		List<String> displayRowNames = new ArrayList<>();
		List<String> displayRowKeys = new ArrayList<>();
		// On failure the workbook is closed before the exception is rethrown, so its file is not
		// held. JsonProcessingException is an IOException and is covered by this catch.
		try {
			prepareNumericReportData(user, q, currentTime, descriptions, headers, data, displayColumns, displayRowNames,
					displayRowKeys);
		} catch (IOException | RuntimeException e) {
			workbook.close();
			throw e;
		}

		CtuResourceBundle rb = user.getResourceBundle();

		Sheet sheet = workbook.getSheetAt(0);

		// The title key ends with the caller's id. Descriptions start at row 2 and are followed by
		// one blank row.
		Row row = sheet.createRow(0);
		Cell cell = row.createCell(0);
		cell.setCellValue(rb.getString("wm.label.finance.report.title." + id));

		int currentRow = 2;
		for (String s : descriptions) {
			row = sheet.createRow(currentRow++);
			cell = row.createCell(0);
			cell.setCellValue(s);
		}
		++currentRow;

		// table headers
		row = sheet.createRow(currentRow);
		cell = row.createCell(0);
		cell.setCellValue(rb.getString("wm.label.finance.project"));

		CellStyle horizontalCenter = workbook.createCellStyle();
		horizontalCenter.setAlignment(HorizontalAlignment.CENTER);

		for (int c = 0; c < displayColumns.size(); c++) {
			cell = row.createCell(c + 2);
			cell.setCellValue(displayColumns.get(c));
			cell.setCellStyle(horizontalCenter);
		}

		CellStyle verticalCenter = workbook.createCellStyle();
		verticalCenter.setVerticalAlignment(VerticalAlignment.CENTER);

		CellStyle horizontalRight = workbook.createCellStyle();
		horizontalRight.setAlignment(HorizontalAlignment.RIGHT);

		// table rows
		int offset = currentRow;
		for (int i = 0; i < headers.size(); i++) {
			for (int r = 0; r < displayRowKeys.size(); r++) {
				row = sheet.createRow(i * displayRowKeys.size() + r + offset + 1);
				cell = row.createCell(1);
				cell.setCellValue(displayRowNames.get(r));

				for (int c = 0; c < displayColumns.size(); c++) {
					String key = getKey(displayColumns.get(c), displayRowKeys.get(r));
					// A null-returning function makes computeIfAbsent store nothing and return
					// null, so removed cells stay blank.
					BigDecimal value = data.get(i).computeIfAbsent(key, k -> null);
					if (value != null) {
						cell = row.createCell(c + 2);
						// The value is written as text with grouping and no decimals. For example,
						// 1234567.6 becomes "1,234,568", and any scale kept by rounding is hidden.
						cell.setCellValue(String.format("%,.0f", value));
						cell.setCellStyle(horizontalRight);
					}
				}
			}

			// With no row keys no rows were created, and getRow below would return null.
			if (displayRowKeys.isEmpty()) {
				continue;
			}
			// The project label goes on the first row of its block, which the merge below
			// stretches down column 0.
			row = sheet.getRow(i * displayRowKeys.size() + offset + 1);
			cell = row.createCell(0);
			cell.setCellValue(headers.get(i));
			cell.setCellStyle(verticalCenter);
		}

		// auto size columns
		for (int i = displayColumns.size() + 1; i >= 0; i--) {
			sheet.autoSizeColumn(i);
		}

		// merge cells of same project
		for (int i = 0; i < headers.size(); i++) {
			int r1 = i * displayRowKeys.size() + offset + 1;
			int r2 = (i + 1) * displayRowKeys.size() + offset;

			if (r2 - r1 > 0) {
				sheet.addMergedRegion(new CellRangeAddress(r1, r2, 0, 0));
			}
		}

		return workbook;
	}

	/**
	 * Parses "yyyy-MM-dd" to midnight of that day. Malformed input throws ParseException to the
	 * caller.
	 */
	public static Timestamp toTimestamp(String date) throws ParseException {
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		return new Timestamp(df.parse(date).getTime());
	}

	/**
	 * Jackson target for the comparison query. start and end use "yyyy-MM-dd". dateSelection names
	 * the date column to filter and sort by. type is "revenue" or "expense", and any other value
	 * selects no records and no columns. showAttachment adds an attachments column.
	 */
	static class ComparisonReportQueryCondition {
		public String dateSelection = "";
		public String start = "";
		public String end = "";
		public List<Integer> projObjKeys = new ArrayList<Integer>();
		public String header = "";
		public String type = "";
		public String currency = "NTD";
		public int rounding = 0;
		public boolean showAttachment;
	}

	/**
	 * Fills data with one map per record, sorted by the selected date and then by project label,
	 * and then one summary map. displayColumns and displayColumnNames are parallel lists of keys
	 * and localized headings, and descriptions receives the report header lines.
	 */
	@Override
	public void prepareComparisonReportData(User user, String q, Timestamp currentTime, List<Map<String, Object>> data,
			List<String> descriptions, List<String> displayColumns, List<String> displayColumnNames)
			throws JsonProcessingException, ParseException {

		// Decoding works as in the numeric report: malformed Base64 throws
		// IllegalArgumentException and JSON errors throw JsonProcessingException.
		String queryString = new String(Base64.getDecoder().decode(q));

		ObjectMapper objectMapper = new ObjectMapper();

		ComparisonReportQueryCondition condition = objectMapper.readValue(queryString,
				ComparisonReportQueryCondition.class);

		Set<Integer> keys = new HashSet<Integer>(condition.projObjKeys);

		// Both dates must parse, or ParseException ends the call before any query runs.
		FinanceDaoIF.DateColumnSelection selection = FinanceDaoIF.DateColumnSelection.fromString(condition.dateSelection);
		Timestamp start = toTimestamp(condition.start);
		Timestamp end = toTimestamp(condition.end);

		CtuResourceBundle rb = user.getResourceBundle();

		Map<Integer, String> projects = getProjectDisplay(user, condition.header, keys);

		// The default empty list is used when type matches neither branch.
		List<? extends FinanceRecord> records = new ArrayList<FinanceRecord>();
		if ("revenue".equals(condition.type)) {
			records = financeDaoIF.queryRevenueBetween(user.getCompanyKey(), keys, selection, start, end);
			displayColumns.addAll(List.of("projectDisplay", "description", "customerName", "estimatedInvoiceDate", "estimatedDate", "estimatedAmount",
					"invoiceDate", "invoiceAmount", "invoiceNumber", "actualDate", "actualAmount", "difference", "remark"));
		} else if ("expense".equals(condition.type)) {
			records = financeDaoIF.queryExpenseBetween(user.getCompanyKey(), keys, selection, start, end);
			displayColumns.addAll(List.of("projectDisplay", "description", "vendorName", "estimatedDate", "estimatedAmount",
					"invoiceDate", "invoiceAmount", "invoiceNumber", "actualDate", "actualAmount", "difference", "remark"));
		}
		
		if (condition.showAttachment) {
			// The attachments column goes directly before remark, so remark stays last.
			int remarkIndex = displayColumns.indexOf("remark");
			displayColumns.add(remarkIndex, "attachments");
		}
		

		// Attachments are fetched in one query for all records and grouped by their parent key,
		// which matches a record's primary key.
		Set<Integer> parentObjKeys = records.stream()
                .map(FinanceRecord::getPrimaryKey)
                .collect(Collectors.toSet());
        Map<Integer, List<FinanceAttachment>> attachments = financeAttachmentDaoIF
                .queryByParents(user.getCompanyKey(), parentObjKeys).stream()
                .collect(Collectors.groupingBy(FinanceAttachment::getParentObjKey));

		BigDecimal sumEstimatedAmount = new BigDecimal("0");
		BigDecimal sumActualAmount = new BigDecimal("0");

		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");

		// Tie-breaker ordering records by their project's display label, where an unknown project
		// counts as the empty label.
		Comparator<FinanceRecord> compareProjName = (FinanceRecord r1, FinanceRecord r2) -> {
			String p1 = projects.getOrDefault(r1.getProjObjKey(), "");
			String p2 = projects.getOrDefault(r2.getProjObjKey(), "");
			return p1.compareTo(p2);
		};
		
		// The estimated invoice date exists only on revenues. A missing date sorts as 0, ahead of
		// every set date, and any pair that is not two revenues compares equal, so the project
		// label decides.
		Comparator<FinanceRecord> compareEstimatedInvoiceDate = (FinanceRecord r1, FinanceRecord r2) -> {
			if (r1 instanceof FinanceRevenue && r2 instanceof FinanceRevenue) {
				Timestamp t1 = ((FinanceRevenue) r1).getEstimatedInvoiceDate();
				Timestamp t2 = ((FinanceRevenue) r2).getEstimatedInvoiceDate();
				long l1 = t1 == null ? 0 : t1.getTime();
				long l2 = t2 == null ? 0 : t2.getTime();
				return Long.compare(l1, l2);
			}
			return 0;
		};

		// sort records
		if (selection == FinanceDaoIF.DateColumnSelection.ESTIMATE_DATE) {
			records.sort(Comparator.comparing(FinanceRecord::getEstimatedDate).thenComparing(compareProjName));
		} else if (selection == FinanceDaoIF.DateColumnSelection.INVOICE_DATE) {
			records.sort(Comparator.comparing(FinanceRecord::getInvoiceDate).thenComparing(compareProjName));
		} else if (selection == FinanceDaoIF.DateColumnSelection.ESTIMATED_INVOICE_DATE) {
			records.sort(compareEstimatedInvoiceDate.thenComparing(compareProjName));
		} else if (selection == FinanceDaoIF.DateColumnSelection.ACTUAL_DATE) {
			records.sort(Comparator.comparing(FinanceRecord::getActualDate).thenComparing(compareProjName));
		}

		int digit = condition.rounding;
		// The three amounts are rounded on the record objects themselves, and the sums use the
		// rounded values. Two amounts of 0.4 with rounding 0 therefore both show 0, and the
		// summary also shows 0.
		for (int i = 0; i < records.size(); i++) {
			// round amount
			FinanceRecord r = records.get(i);
			r.setEstimatedAmount(r.getEstimatedAmount().setScale(digit, RoundingMode.HALF_UP));
			r.setActualAmount(r.getActualAmount().setScale(digit, RoundingMode.HALF_UP));
			r.setInvoiceAmount(r.getInvoiceAmount().setScale(digit, RoundingMode.HALF_UP));
			sumEstimatedAmount = sumEstimatedAmount.add(r.getEstimatedAmount());
			sumActualAmount = sumActualAmount.add(r.getActualAmount());

			// get project name
			Map<String, Object> entry = objectMapper.convertValue(r, new TypeReference<Map<String, Object>>() {
			});
			entry.put("projectDisplay", projects.getOrDefault(r.getProjObjKey(), ""));
			// An actual amount of 80 against an estimate of 100 gives -20. Records without
			// attachments get an empty list.
			entry.put("difference", r.getActualAmount().subtract(r.getEstimatedAmount()));
			entry.put("attachments", attachments.getOrDefault(r.getPrimaryKey(), new ArrayList<>()));

			// format Timestamp
			for (String key : entry.keySet()) {
				Object value = entry.get(key);
				if (value instanceof Long) {
					Timestamp t = new Timestamp((Long) value);
					entry.put(key, df.format(t));
				}
			}
			data.add(entry);
		}

		// add summary row
		Map<String, Object> sumEntry = new HashMap<String, Object>();
		sumEntry.put("projectDisplay", rb.getString("wm.label.finance.report.sum"));
		sumEntry.put("estimatedAmount", sumEstimatedAmount.setScale(digit, RoundingMode.HALF_UP));
		sumEntry.put("actualAmount", sumActualAmount.setScale(digit, RoundingMode.HALF_UP));
		sumEntry.put("difference",
				sumActualAmount.subtract(sumEstimatedAmount).setScale(digit, RoundingMode.HALF_UP));
		data.add(sumEntry);

		// clear amounts whose date is missing
		List<String> amountKeys = List.of("estimatedAmount", "invoiceAmount", "actualAmount");
		List<String> dateKeys = List.of("estimatedDate", "invoiceDate", "actualDate");
		// The final summary row is skipped. An amount is cleared when the date paired with it by
		// index is null, so both lists must stay aligned. The totals were taken before this step
		// and still include those amounts.
		for (int i = 0; i < data.size() - 1; i++) {
			for (int j = 0; j < amountKeys.size(); j++) {
				String amountKey = amountKeys.get(j);
				String dateKey = dateKeys.get(j);
				if (data.get(i).get(dateKey) == null) {
					data.get(i).put(amountKey, null);
				}
			}
		}

		// prepare header
		descriptions.add(rb.getString("wm.label.finance.report.report_creator") + ": " + user.getUserName());
		descriptions
				.add(rb.getString("wm.label.finance.report.report_created_at") + ": " + df.format(currentTime));

		// The range line names the date column that was filtered on. The estimated-date label is
		// the default, and the other selections replace it.
		String dateText = rb.getString(String.format("wm.label.finance.%s.estimated_date", condition.type));
		if (selection == FinanceDaoIF.DateColumnSelection.ACTUAL_DATE) {
			dateText = rb.getString(String.format("wm.label.finance.%s.actual_date", condition.type));
		} else if (selection == FinanceDaoIF.DateColumnSelection.INVOICE_DATE) {
			dateText = rb.getString("wm.label.finance.invoice_date");
		} else if (selection == FinanceDaoIF.DateColumnSelection.ESTIMATED_INVOICE_DATE) {
			dateText = rb.getString("wm.label.finance.estimated_invoice_date");
		}

		descriptions.add(rb.getString("wm.label.finance.report.report_range") + ": "
				+ String.format("%s %s ~ %s", dateText, condition.start, condition.end));

		// prepare currency description
		String currency = condition.currency;
		descriptions.add(String.format("%s: %s%s %s",
				rb.getString("wm.label.finance.report.report_currency_type"),
				rb.getString(String.format("wm.label.finance.report.report_currency_type.%s", currency)),
				rb.getString("wm.label.finance.report.report_currency_unit.sep"),
				rb.getString(String.format("wm.label.finance.report.report_currency_unit.%d", digit))));

		// Localized heading per column key. Map.ofEntries rejects duplicate keys, and a column not
		// listed gets an empty heading.
		Map<String, String> names = Map.ofEntries(
				Map.entry("projectDisplay", rb.getString("wm.label.finance.project")),
				Map.entry("description", rb.getString("wm.label.finance.summary")),
				Map.entry("customerName", rb.getString("wm.label.finance.customer")),
				Map.entry("vendorName", rb.getString("wm.label.finance.vendor")),
				Map.entry("estimatedInvoiceDate", rb.getString("wm.label.finance.estimated_invoice_date")),
				Map.entry("estimatedDate", rb.getString(String.format("wm.label.finance.%s.estimated_date", condition.type))),
				Map.entry("estimatedAmount", rb.getString(String.format("wm.label.finance.%s.estimated_amount", condition.type))),
				Map.entry("invoiceDate", rb.getString("wm.label.finance.invoice_date")),
				Map.entry("invoiceAmount", rb.getString("wm.label.finance.invoice_amount")),
				Map.entry("invoiceNumber", rb.getString("wm.label.finance.invoice_number")),
				Map.entry("actualDate", rb.getString(String.format("wm.label.finance.%s.actual_date", condition.type))), Map.entry("actualAmount", rb.getString(String.format("wm.label.finance.%s.actual_amount", condition.type))),
				Map.entry("difference", rb.getString("wm.label.finance.report.detail_difference")),
				Map.entry("attachments", rb.getString("wm.label.finance.report.attachment")),
				Map.entry("remark", rb.getString("wm.label.finance.remark")));
		for (int i = 0; i < displayColumns.size(); i++) {
			displayColumnNames.add(names.getOrDefault(displayColumns.get(i), ""));
		}
	}

	/**
	 * Opens the same template, writes a title chosen by the report type, the descriptions, a
	 * header row and one row per data map, and returns the workbook open for the caller to close.
	 */
	@Override
	public org.apache.poi.ss.usermodel.Workbook createComparisonReportExcel(User user, String q, Timestamp currentTime,
			ComparisonReportType type) throws IOException {
		// prepare a simple workbook
		Path p = Paths.get(this.app.getContentRootDir(), "common", "sample_basic.xls");
		Workbook workbook = WorkbookFactory.create(p.toFile());

		CtuResourceBundle rb = user.getResourceBundle();

		Sheet sheet = workbook.getSheetAt(0);

		Row row = sheet.createRow(0);
		Cell cell = row.createCell(0);
		// The title key is built from the report type with a "_detail" suffix.
		cell.setCellValue(rb.getString(String.format("wm.label.finance.report.title.%s_detail", type.getType())));

		List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
		List<String> descriptions = new ArrayList<String>();
		List<String> displayColumns = new ArrayList<String>();
		List<String> displayColumnNames = new ArrayList<String>();
		// A failure closes the workbook and reaches the caller, so no report with the title alone
		// or part of the data is returned.
		try {
			prepareComparisonReportData(user, q, currentTime, data, descriptions, displayColumns, displayColumnNames);
		} catch (Exception e) {
			logger.error("fail to prepare compare report data", e);
			workbook.close();
			throw new IOException(e);
		}
		
		// remove attachment column
		int index = displayColumns.indexOf("attachments");
		if (index >= 0) {
			displayColumns.remove(index);
			displayColumnNames.remove(index);
		}

		// As in the numeric sheet, four descriptions put the header on row 7 and the first data
		// row on row 8.
		int currentRow = 2;
		for (String s : descriptions) {
			row = sheet.createRow(currentRow++);
			cell = row.createCell(0);
			cell.setCellValue(s);
		}
		++currentRow;

		row = sheet.createRow(currentRow);

		CellStyle horizontalCenter = workbook.createCellStyle();
		horizontalCenter.setAlignment(HorizontalAlignment.CENTER);

		// write header of the table
		for (int i = 0; i < displayColumnNames.size(); i++) {
			cell = row.createCell(i);
			cell.setCellValue(displayColumnNames.get(i));
			cell.setCellStyle(horizontalCenter);
		}

		// prepare cell styles
		CellStyle numericCellStyle = workbook.createCellStyle();
		numericCellStyle.setAlignment(HorizontalAlignment.RIGHT);
		DataFormat dataFormat = workbook.createDataFormat();
		numericCellStyle.setDataFormat(dataFormat.getFormat("#,##0"));
		CellStyle textCellStyle = workbook.createCellStyle();
		textCellStyle.setAlignment(HorizontalAlignment.LEFT);

		// Style per column key. Any column not listed falls back to left-aligned text.
		Map<String, CellStyle> dataCellStyles = Map.ofEntries(Map.entry("projectDisplay", textCellStyle),
				Map.entry("description", textCellStyle), Map.entry("customerName", textCellStyle), Map.entry("vendorName", textCellStyle),
				Map.entry("estimatedInvoiceDate", horizontalCenter),
				Map.entry("estimatedDate", horizontalCenter), Map.entry("estimatedAmount", numericCellStyle),
				Map.entry("invoiceDate", horizontalCenter), Map.entry("invoiceAmount", numericCellStyle),
				Map.entry("invoiceNumber", textCellStyle),
				Map.entry("actualDate", horizontalCenter),
				Map.entry("actualAmount", numericCellStyle), Map.entry("difference", numericCellStyle),
				Map.entry("remark", textCellStyle));

		// write rows of the table
		currentRow++;
		for (int r = 0; r < data.size(); r++) {
			Map<String, Object> entry = data.get(r);

			row = sheet.createRow(currentRow);
			for (int c = 0; c < displayColumns.size(); c++) {
				String columnKey = displayColumns.get(c);
				// Missing keys and explicit nulls, such as cleared amounts or the summary row's
				// empty columns, are both written as empty text.
				Object value = entry.getOrDefault(columnKey, "");
				if (value == null) {
					value = "";
				}

				cell = row.createCell(c);
				// BigDecimal amounts become numeric cells so the sheet can calculate with them.
				// Everything else, including the pre-formatted date strings, is written as text.
				if (value instanceof BigDecimal) {
					cell.setCellValue(((BigDecimal) value).doubleValue());
				} else {
					cell.setCellValue(value.toString());
				}
				cell.setCellStyle(dataCellStyles.getOrDefault(columnKey, textCellStyle));
			}

			currentRow++;
		}

		// auto resize columns
		for (int i = 0; i < displayColumns.size(); i++) {
			sheet.autoSizeColumn(i);
		}

		return workbook;
	}
}
