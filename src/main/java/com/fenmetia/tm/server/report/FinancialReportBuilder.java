/*
 * Builds a per-project financial report over a yyyyMM range: either cash flow (expected and actual
 * receipts and payments) or receivables/payables (planned billing and invoice amounts). It also
 * supplies the data for a cumulative cash-flow line chart and a monthly AR/AP bar chart. The
 * constructor does all the work: it parses the form settings, marks subtotal keys, builds header
 * labels, loads each selected project's revenue and expense tasks, spreads their amounts into
 * period buckets, and derives cumulative, subtotal, total and net figures. Each project gets two
 * ascending maps keyed by -999999 (before the range), each month, a subtotal slot after each
 * year's last month, 888888 (after the range) and 999999 (total). The public getters only read
 * that state, and the chart and view-data getters build fresh outputs on every call.
 */
package com.fenmetia.tm.server.report;

import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.app.Application;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.TaskBase;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.WorkPackage;
import com.fenmetia.tm.server.ProjectIF;
import com.fenmetia.tm.server.ResourceChart;
import com.fenmetia.tm.server.TaskIF;
import com.fenmetia.tm.server.TopicIF;
import com.fenmetia.tm.servlet.asp.SortUtil;
import com.fenmetia.tm.util.ArithUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import org.jfree.data.time.Day;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowire;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Configurable;

/**
 * With preConstruction set, Spring injects the autowired fields of an instance created with new
 * before its constructor body runs, which is what lets the constructor read app and call the
 * injected services.
 */
@Configurable(autowire = Autowire.BY_TYPE, preConstruction = true)
public class FinancialReportBuilder {

	private static final Logger LOG = LoggerFactory.getLogger(FinancialReportBuilder.class);

	/**
	 * Supplies the display scale and the data item set numbers that mark revenue and expense
	 * tasks.
	 */
	@Autowired
	private Application app;

	/**
	 * 搜尋範圍對應公司
	 */
	private Company company;

	/**
	 * 本報表的資源檔
	 */
	private CtuResourceBundle rb;

	/**
	 * 本報表報表的條件設定值
	 */
	private FormSetting<?> fs;

	/**
	 * User whose language selects the month label style, and on whose behalf work packages are
	 * loaded and task filters applied.
	 */
	private User currentUser;

	/**
	 * Loads each selected project and applies the user's task filter.
	 */
	@Autowired
	private ProjectIF projectIF;

	/**
	 * Provides the work packages whose keys select child tasks.
	 */
	@Autowired
	private TopicIF topicIF;

	/**
	 * Provides tasks grouped by parent, archive filtering and parent task names for validation
	 * messages.
	 */
	@Autowired
	private TaskIF taskIF;

	/**
	 * 報表數值計算依據的小數點精度
	 */
	private int scale;

	/**
	 * 報表類別：現金收支or應收應付
	 */
	private int reportType;

	/**
	 * Map[ProjObjKey, ProjName]
	 */
	private Map<Integer, String> projKeyToName = new TreeMap<Integer, String>();

	/**
	 * 表頭年標題用，Map[Year, List[Year]]
	 */
	private Map<Integer, List<Integer>> years = new TreeMap<Integer, List<Integer>>();

	/**
	 * 表頭月標題用，List[String]
	 */
	private List<String> months = new LinkedList<String>();

	/**
	 * Header text for the after-range column: the month after durationEnd followed by " ~ ", e.g.
	 * "2025/01 ~ " for an end of 2024/12.
	 */
	private String latterStageName;

	/**
	 * Per-project period buckets for both report types, filled once during construction and read
	 * by every getter.
	 */
	private ValueData valueData = new ValueData();

	/**
	 * 儲存計算過程結果的PeriodDateYYYYMM，用來做為subTotal的分辨
	 */
	private Set<Integer> subTotalSet = new TreeSet<Integer>();

	/**
	 * 搜尋Duration日期起始，yyyyMM
	 */
	private int durationStart;

	/**
	 * 搜尋Duration日期結束，yyyyMM
	 */
	private int durationEnd;

	/**
	 * True when the "layout" setting contains "c"; only passed on to the per-project view rows.
	 */
	private boolean showCumulative;

	/**
	 * True when the "layout" setting contains "s"; adds subtotal header columns and keeps subtotal
	 * keys in the total row.
	 */
	private boolean showSubTotal;

	/**
	 * Keys of the map returned by getCashFlowLineChartValueData; the same numbers serve as series
	 * ids and as entries of the stroke/solid index lists of the line chart.
	 */
	private static int CASH_IN_TOTAL_PLAN = 0;
	private static int CASH_IN_TOTAL_ACTUAL = 1;
	private static int CASH_OUT_TOTAL_PLAN = 2;
	private static int CASH_OUT_TOTAL_ACTUAL = 3;

	/**
	 * Both range settings are read as dates whose first six digits, once dashes are removed, form
	 * yyyyMM, so "2024-03-15" gives 202403; a value with fewer than six characters left makes
	 * substring throw. Validation problems in task data are gathered and thrown as one
	 * ValidationException at the end, in which case no builder is returned.
	 */
	public FinancialReportBuilder(Company company, FormSetting<?> fs, User currentUser, CtuResourceBundle rb, int inputReportType) throws ServerException, ValidationException {
		this.company = company;
		this.fs = fs;
		this.currentUser = currentUser;
		this.rb = rb;
		// Decimal places used when rounding total-row values and passed to the view rows and both
		// charts.
		this.scale = app.getFinancialDataDisplayScale();
		this.reportType = inputReportType;

		// Both layout flags are plain substring tests, so "cs" turns on cumulative and subtotal
		// display together.
		showCumulative = fs.getValue("layout").trim().contains("c");
		showSubTotal = fs.getValue("layout").trim().contains("s");

		String createdAt0Str = fs.getValue("created_at_0").trim().replaceAll("-", "");
		String createdAt1Str = fs.getValue("created_at_1").trim().replaceAll("-", "");
		durationStart = Integer.parseInt(createdAt0Str.substring(0, 6));
		durationEnd = Integer.parseInt(createdAt1Str.substring(0, 6));

		//headerLatterStageText
		int durationEndYYYY = Integer.parseInt(createdAt1Str.substring(0, 4));
		// Month of durationEnd, used only to build the after-range header text.
		int durationEndMM = Integer.parseInt(createdAt1Str.substring(4, 6));
		// Adding one to the month yields 13 for December, which the next branch replaces with
		// January of the following year.
		String latterStage = String.format("%04d/%02d ~ ", durationEndYYYY, durationEndMM + 1);
		if (durationEndMM == 12) {
			latterStage = String.format("%04d/%02d ~ ", durationEndYYYY + 1, 1);
		}
		this.latterStageName = latterStage;
		// Must run before the calculation, since updatePVDs, the view rows and both chart getters
		// test keys against subTotalSet.
		initSubTotalSet();
		// Fills valueData for every selected project and may throw ValidationException once all
		// projects are processed.
		calculateFinancialValueMap();
	}

	private void initSubTotalSet() {
		// Walks every integer from durationStart to durationEnd, so numbers such as 202313 to
		// 202400 are visited too and dropped by the month tests. A subtotal key is the number
		// right after a year's last shown month: a range of 202311 to 202402 gives {202313,
		// 202403}. Keys after December become yyyy13 and never equal a real month, while the key
		// after durationEnd lies past the range, where raw dates go to the 888888 bucket instead.
		for (int i = durationStart; i <= durationEnd; i++) {
			int periodDateYYYYMM = Integer.parseInt(("" + i).substring(0, 6));
			int periodDateMM = Integer.parseInt(("" + i).substring(4, 6));
			if (periodDateMM > 0 && periodDateMM <= 13) {
				if (periodDateMM == 12 || periodDateYYYYMM == durationEnd) {
					subTotalSet.add(periodDateYYYYMM + 1);
				}
			}
		}
	}

	/**
	 * Year mapped to a list holding one copy of that year per header column (each month, plus the
	 * subtotal column when shown), so the list's size equals the number of columns under that
	 * year.
	 */
	public Map<Integer, List<Integer>> getYears() {
		return years;
	}

	/**
	 * Month header labels in column order, including the subtotal labels when subtotals are shown.
	 */
	public List<String> getMonths() {
		return months;
	}

	public String getLatterStageName() {
		return latterStageName;
	}

	/**
	 * Same integer walk as initSubTotalSet, keeping months 1 to 12. For 202311 to 202402 with
	 * subtotals on, years becomes {2023: three entries, 2024: three entries} and months gets Nov,
	 * Dec, subtotal, Jan, Feb, subtotal. It appends to the fields, so it must run only once per
	 * builder.
	 */
	private void initHeaderLineText() {
		for (int i = durationStart; i <= durationEnd; i++) {
			int periodYYYYMM = Integer.parseInt(("" + i).substring(0, 6));
			int periodYYYY = Integer.parseInt(("" + i).substring(0, 4));
			int periodMM = Integer.parseInt(("" + i).substring(4, 6));
			if (periodMM > 0 && periodMM <= 12) {
				if (years.containsKey(periodYYYY)) {
					years.get(periodYYYY).add(periodYYYY);
				} else {
					List<Integer> duplicateYYYYs = new LinkedList<Integer>();
					duplicateYYYYs.add(periodYYYY);
					years.put(periodYYYY, duplicateYYYYs);
				}

				// English-language users get a full month name from the bundle; others get the
				// month number followed by the bundle's month suffix.
				if (currentUser.getLanguage().isUS()) {
					months.add(rb.getString("wm.month." + periodMM));
				} else {
					months.add(periodMM + rb.getString("wm.label.month"));
				}

				// The subtotal column follows December or the last month in range, matching the
				// subtotal keys placed in the period maps.
				if (periodMM == 12 || periodYYYYMM == durationEnd) {
					if (showSubTotal) {
						months.add(rb.getString("wm.label.subtotal"));
						years.get(periodYYYY).add(periodYYYY);
					}
				}
			}
		}
	}

	/**
	 * Holds, per project key, an ascending map from period key to bucket: one map for cash-flow
	 * figures and one for AR/AP figures, both with the same key layout.
	 */
	class ValueData {
		private Map<Integer, TreeMap<Integer, FinancialReportPeriodValueData>> cashValueDataMap = new TreeMap<Integer, TreeMap<Integer, FinancialReportPeriodValueData>>();

		private Map<Integer, TreeMap<Integer, FinancialReportPeriodValueData>> arapValueDataMap = new TreeMap<Integer, TreeMap<Integer, FinancialReportPeriodValueData>>();
	}

	/**
	 * Immutable pair of a period number and a value.
	 */
	class ChartXY {
		private int periodYYYYMMDD;
		private double value;

		public ChartXY(final int inputYYYYMM, final double inputValue) {
			this.periodYYYYMMDD = inputYYYYMM;
			this.value = inputValue;
		}

		public int getPeriodYYYYMMDD() {
			return this.periodYYYYMMDD;
		}

		public double getValue() {
			return this.value;
		}
	}

	/**
	 * Sums every project's cumulative cash figures per month into four series keyed by the CASH_*
	 * constants. Each point key is the yyyyMM followed by "01", so 202405 becomes 20240501. Months
	 * before the current one feed only the actual series, later months only the plan series, and
	 * the current month feeds both. Its plan point takes actual cumulatives, so the plan line
	 * starts where the actual line ends.
	 */
	public Map<Integer, Map<Integer, Double>> getCashFlowLineChartValueData() {

		Day nowData = new Day();
		// Current month as yyyyMM from today's date, with the month zero-padded so May 2024 gives
		// 202405.
		int nowYYYYMM = Integer.parseInt(nowData.getYear() + String.format("%02d", nowData.getMonth()));

		Map<Integer, Double> totalCashInPlan = new TreeMap<Integer, Double>();
		Map<Integer, Double> totalCashInActual = new TreeMap<Integer, Double>();
		Map<Integer, Double> totalCashOutPlan = new TreeMap<Integer, Double>();
		Map<Integer, Double> totalCashOutActual = new TreeMap<Integer, Double>();

		for (Integer projObjKey : valueData.cashValueDataMap.keySet()) {
			TreeMap<Integer, FinancialReportPeriodValueData> frPVDs = valueData.cashValueDataMap.get(projObjKey);
			for (Integer yyyyMM : frPVDs.keySet()) {
				// The bounds keep -999999 and 888888 but drop the 999999 total; the branches below
				// then exclude those two stage keys. Subtotal keys are skipped so yearly sums are
				// not plotted as months.
				if (yyyyMM < 999999 && yyyyMM >= -999999 && !subTotalSet.contains(yyyyMM)) {
					FinancialReportPeriodValueData valueData = frPVDs.get(yyyyMM);
					if (yyyyMM == nowYYYYMM) {
						int yyyyMMDD = Integer.parseInt(yyyyMM + "01");
						updateTotalActual(totalCashInActual, totalCashOutActual, valueData, yyyyMMDD);
						// Passing true makes updateTotalPlan add actual cumulatives into the plan
						// series for this month.
						updateTotalPlan(totalCashInPlan, totalCashOutPlan, valueData, yyyyMMDD, true);
					} else if (yyyyMM < nowYYYYMM && yyyyMM != -999999) {
						int yyyyMMDD = Integer.parseInt(yyyyMM + "01");
						updateTotalActual(totalCashInActual, totalCashOutActual, valueData, yyyyMMDD);
					} else if (yyyyMM > nowYYYYMM && yyyyMM != 888888) {
						int yyyyMMDD = Integer.parseInt(yyyyMM + "01");
						updateTotalPlan(totalCashInPlan, totalCashOutPlan, valueData, yyyyMMDD, false);
					}
				}
			}
		}

		// Every series is present in the result, as an empty map when no month falls on its side
		// of the current month.
		Map<Integer, Map<Integer, Double>> result = new TreeMap<Integer, Map<Integer, Double>>();
		result.put(CASH_IN_TOTAL_PLAN, totalCashInPlan);
		result.put(CASH_IN_TOTAL_ACTUAL, totalCashInActual);
		result.put(CASH_OUT_TOTAL_PLAN, totalCashOutPlan);
		result.put(CASH_OUT_TOTAL_ACTUAL, totalCashOutActual);
		return result;
	}

	/**
	 * Sums each project's per-month (not cumulative) AR/AP figures by month, then returns one row
	 * per month and series as a map of category "YYYY/MM", localized series name and value. Rows
	 * are grouped by series (in plan, in actual, out plan, out actual) and ascend by month within
	 * each group. Only in-range month keys are used: the bounds exclude -999999, 888888 and
	 * 999999, and subtotal keys are skipped.
	 */
	public List<?> getMonthlyArApChartValueData() {
		Map<Integer, Map<String, Double>> valueMap = new TreeMap<Integer, Map<String, Double>>();
		for (Integer projObjKey : valueData.arapValueDataMap.keySet()) {
			TreeMap<Integer, FinancialReportPeriodValueData> frPVDs = valueData.arapValueDataMap.get(projObjKey);
			for (Integer yyyyMM : frPVDs.keySet()) {
				if (yyyyMM < 888888 && yyyyMM > -999999 && !subTotalSet.contains(yyyyMM)) {
					FinancialReportPeriodValueData valueData = frPVDs.get(yyyyMM);
					summaryMonthlyArAp(valueMap, valueData, yyyyMM);
				}
			}
		}

		List resultMap = new LinkedList();
		List cashInPlans = new LinkedList();
		List cashInActual = new LinkedList();
		List cashOutPlan = new LinkedList();
		List cashOutActual = new LinkedList();

		for (Integer yyyyMM : valueMap.keySet()) {
			Map<String, Double> monthlyArAp = valueMap.get(yyyyMM);
			// The month key is split as text, so 202403 becomes the category "2024/03".
			String earlierStageYYYY = ("" + yyyyMM).substring(0, 4);
			String earlierStageMM = ("" + yyyyMM).substring(4, 6);
			String categoryName = String.format("%s/%s", earlierStageYYYY, earlierStageMM);
			for (String seriesKey : monthlyArAp.keySet()) {
				// Each of the four keys written by summaryMonthlyArAp goes to its own list, so the
				// HashMap's key order never changes the order of the result.
				if (seriesKey.equalsIgnoreCase("CashIn Plan")) {
					String seriesName = rb.getString("wm.label.fr.chart.arap.legend.cash.in.plan");
					addToArApChartDataList(cashInPlans, monthlyArAp, categoryName, seriesKey, seriesName);
				} else if (seriesKey.equalsIgnoreCase("CashIn Actual")) {
					String seriesName = rb.getString("wm.label.fr.chart.arap.legend.cash.in.actual");
					addToArApChartDataList(cashInActual, monthlyArAp, categoryName, seriesKey, seriesName);
				} else if (seriesKey.equalsIgnoreCase("CashOut Plan")) {
					String seriesName = rb.getString("wm.label.fr.chart.arap.legend.cash.out.plan");
					addToArApChartDataList(cashOutPlan, monthlyArAp, categoryName, seriesKey, seriesName);
				} else if (seriesKey.equalsIgnoreCase("CashOut Actual")) {
					String seriesName = rb.getString("wm.label.fr.chart.arap.legend.cash.out.actual");
					addToArApChartDataList(cashOutActual, monthlyArAp, categoryName, seriesKey, seriesName);
				}
			}
		}

		// Concatenating the lists in this order gives the series grouping the bar chart receives.
		resultMap.addAll(cashInPlans);
		resultMap.addAll(cashInActual);
		resultMap.addAll(cashOutPlan);
		resultMap.addAll(cashOutActual);

		return resultMap;
	}

	/**
	 * Appends one chart row whose value is the summed amount stored under the given key for that
	 * month.
	 */
	private void addToArApChartDataList(List<Map> resultMap, Map<String, Double> monthlyArAp, String categoryName, String seriesNameKey, String seriesName) {
		Map map = new HashMap();
		map.put("category", categoryName);
		map.put("series", seriesName);
		map.put("value", monthlyArAp.get(seriesNameKey));

		resultMap.add(map);
	}

	/**
	 * The first project seen for a month creates the four entries and later projects add to them,
	 * so after the loop each month holds the sum over all projects.
	 */
	private void summaryMonthlyArAp(Map<Integer, Map<String, Double>> valueMap, FinancialReportPeriodValueData valueData, int targetYYYYMM) {
		if (valueMap.containsKey(targetYYYYMM)) {
			Map<String, Double> existed = valueMap.get(targetYYYYMM);
			double sumInPlan = ArithUtil.add(existed.get("CashIn Plan"), valueData.getInPlan());
			double sumInActual = ArithUtil.add(existed.get("CashIn Actual"), valueData.getInActual());
			double sumOutPlan = ArithUtil.add(existed.get("CashOut Plan"), valueData.getOutPlan());
			double sumOutActual = ArithUtil.add(existed.get("CashOut Actual"), valueData.getOutActual());
			existed.put("CashIn Plan", sumInPlan);
			existed.put("CashIn Actual", sumInActual);
			existed.put("CashOut Plan", sumOutPlan);
			existed.put("CashOut Actual", sumOutActual);
			valueMap.put(targetYYYYMM, existed);
		} else {
			Map<String, Double> tmp = new HashMap<String, Double>();
			tmp.put("CashIn Plan", valueData.getInPlan());
			tmp.put("CashIn Actual", valueData.getInActual());
			tmp.put("CashOut Plan", valueData.getOutPlan());
			tmp.put("CashOut Actual", valueData.getOutActual());
			valueMap.put(targetYYYYMM, tmp);
		}
	}

	/**
	 * With isStartPoint true the plan series receives actual cumulative values, which is used for
	 * the current month; otherwise it receives plan cumulative values. Values from different
	 * projects at the same point are added together.
	 */
	private void updateTotalPlan(Map<Integer, Double> totalCashInPlan, Map<Integer, Double> totalCashOutPlan, FinancialReportPeriodValueData valueData, int targetYYYYMMDD, boolean isStartPoint) {
		if (totalCashInPlan.containsKey(targetYYYYMMDD)) {
			if (!isStartPoint) {
				double resultInPlanCumulative = ArithUtil.add(totalCashInPlan.get(targetYYYYMMDD), valueData.getInPlanCumulative());
				totalCashInPlan.put(targetYYYYMMDD, resultInPlanCumulative);
			} else {
				double resultInActualCumulative = ArithUtil.add(totalCashInPlan.get(targetYYYYMMDD), valueData.getInActualCumulative());
				totalCashInPlan.put(targetYYYYMMDD, resultInActualCumulative);
			}
		} else {
			if (!isStartPoint) {
				totalCashInPlan.put(targetYYYYMMDD, valueData.getInPlanCumulative());
			} else {
				totalCashInPlan.put(targetYYYYMMDD, valueData.getInActualCumulative());
			}
		}

		if (totalCashOutPlan.containsKey(targetYYYYMMDD)) {
			if (!isStartPoint) {
				double resultOutPlanCumulative = ArithUtil.add(totalCashOutPlan.get(targetYYYYMMDD), valueData.getOutPlanCumulative());
				totalCashOutPlan.put(targetYYYYMMDD, resultOutPlanCumulative);
			} else {
				double resultOutActualCumulative = ArithUtil.add(totalCashOutPlan.get(targetYYYYMMDD), valueData.getOutActualCumulative());
				totalCashOutPlan.put(targetYYYYMMDD, resultOutActualCumulative);
			}
		} else {
			if (!isStartPoint) {
				totalCashOutPlan.put(targetYYYYMMDD, valueData.getOutPlanCumulative());
			} else {
				totalCashOutPlan.put(targetYYYYMMDD, valueData.getOutActualCumulative());
			}
		}
	}

	/**
	 * Adds a bucket's actual cumulative receipts and payments into the two actual series at the
	 * given point, summing across projects.
	 */
	private void updateTotalActual(Map<Integer, Double> totalCashInActual, Map<Integer, Double> totalCashOutActual, FinancialReportPeriodValueData valueData, int targetYYYYMMDD) {
		if (totalCashInActual.containsKey(targetYYYYMMDD)) {
			double resultInActualCumulative = ArithUtil.add(totalCashInActual.get(targetYYYYMMDD), valueData.getInActualCumulative());
			totalCashInActual.put(targetYYYYMMDD, resultInActualCumulative);
		} else {
			totalCashInActual.put(targetYYYYMMDD, valueData.getInActualCumulative());
		}

		if (totalCashOutActual.containsKey(targetYYYYMMDD)) {
			double resultOutActualCumulative = ArithUtil.add(totalCashOutActual.get(targetYYYYMMDD), valueData.getOutActualCumulative());
			totalCashOutActual.put(targetYYYYMMDD, resultOutActualCumulative);
		} else {
			totalCashOutActual.put(targetYYYYMMDD, valueData.getOutActualCumulative());
		}
	}

	/**
	 * Builds the cumulative cash-flow line chart from getCashFlowLineChartValueData. The plan
	 * series are passed as stroke series and the actual series as solid ones, and values are drawn
	 * at the report scale.
	 */
	public ResourceChart getCumulativeCashFlowResourceChart() {
		Map<Integer, Map<Integer, Double>> rawData = getCashFlowLineChartValueData();
		List<FinancialReportLineChartSeries> seriesList = new ArrayList<FinancialReportLineChartSeries>();
		FinancialReportLineChartSeries seriesCashInPlan = new FinancialReportLineChartSeries(CASH_IN_TOTAL_PLAN, rb.getString("wm.label.financial.report.chart.cashflow.legend_0"));
		FinancialReportLineChartSeries seriesCashInActual = new FinancialReportLineChartSeries(CASH_IN_TOTAL_ACTUAL, rb.getString("wm.label.financial.report.chart.cashflow.legend_1"));
		FinancialReportLineChartSeries seriesCashOutPlan = new FinancialReportLineChartSeries(CASH_OUT_TOTAL_PLAN, rb.getString("wm.label.financial.report.chart.cashflow.legend_2"));
		FinancialReportLineChartSeries seriesCashOutActual = new FinancialReportLineChartSeries(CASH_OUT_TOTAL_ACTUAL, rb.getString("wm.label.financial.report.chart.cashflow.legend_3"));
		for (int yyyyMMDD : rawData.get(CASH_IN_TOTAL_PLAN).keySet()) {
			seriesCashInPlan.getPeriodToValue().put(yyyyMMDD, rawData.get(CASH_IN_TOTAL_PLAN).get(yyyyMMDD));
		}
		for (int yyyyMMDD : rawData.get(CASH_IN_TOTAL_ACTUAL).keySet()) {
			seriesCashInActual.getPeriodToValue().put(yyyyMMDD, rawData.get(CASH_IN_TOTAL_ACTUAL).get(yyyyMMDD));
		}
		for (int yyyyMMDD : rawData.get(CASH_OUT_TOTAL_PLAN).keySet()) {
			seriesCashOutPlan.getPeriodToValue().put(yyyyMMDD, rawData.get(CASH_OUT_TOTAL_PLAN).get(yyyyMMDD));
		}
		for (int yyyyMMDD : rawData.get(CASH_OUT_TOTAL_ACTUAL).keySet()) {
			seriesCashOutActual.getPeriodToValue().put(yyyyMMDD, rawData.get(CASH_OUT_TOTAL_ACTUAL).get(yyyyMMDD));
		}

		seriesList.add(seriesCashInPlan);
		seriesList.add(seriesCashInActual);
		seriesList.add(seriesCashOutPlan);
		seriesList.add(seriesCashOutActual);

		List strokeSeriesIndexs = new LinkedList();
		strokeSeriesIndexs.add(CASH_IN_TOTAL_PLAN);
		strokeSeriesIndexs.add(CASH_OUT_TOTAL_PLAN);
		List solidSeriesIndexs = new LinkedList();
		solidSeriesIndexs.add(CASH_IN_TOTAL_ACTUAL);
		solidSeriesIndexs.add(CASH_OUT_TOTAL_ACTUAL);

		// Title comes from the bundle; both axis labels are empty.
		ResourceChart ret = new ResourceChart(rb.getString("wm.label.fr_cumulative_cash_flow_chart"), "", "");

		ret.makeFRCashXYLineChart(seriesList, solidSeriesIndexs, strokeSeriesIndexs, scale);
		return ret;
	}

	/**
	 * Builds the monthly AR/AP bar chart from the rows of getMonthlyArApChartValueData at the
	 * report scale.
	 */
	public ResourceChart getMonthlyArApResourceChart() {
		List arapChartDataList = getMonthlyArApChartValueData();
		ResourceChart ret = new ResourceChart(rb.getString("wm.label.fr_monthly_ar_ap_chart"), "", "");

		ret.makeFRMonthlyARAPBarChart(arapChartDataList, scale);
		return ret;
	}

	/**
	 * Returns one row per project in ascending project key order, followed by a total row.
	 * reportType 1 selects the cash-flow buckets, and any other value selects the AR/AP buckets.
	 * planValues and actualValues collect per-period sums of rounded net cumulatives for the total
	 * row.
	 */
	public List<FinancialReportViewData> getViewDataList() throws ServerException {
		List<FinancialReportViewData> results = new LinkedList<FinancialReportViewData>();
		Map<Integer, Double> planValues = new TreeMap<Integer, Double>();
		Map<Integer, Double> actualValues = new TreeMap<Integer, Double>();
		if (reportType == 1) {//現金收支
			for (Integer projObjKey : valueData.cashValueDataMap.keySet()) {
				String projName = projKeyToName.get(projObjKey);
				TreeMap<Integer, FinancialReportPeriodValueData> frPVDs = valueData.cashValueDataMap.get(projObjKey);
				FinancialReportViewData viewData = new FinancialReportViewData(reportType, rb, projName, showCumulative, showSubTotal, subTotalSet, scale, true, frPVDs);
				results.add(viewData);
				updateTotalSumByProj(scale, planValues, actualValues, frPVDs);
			}
			// The total row is built from the summed nets, and subTotalSet tells it which keys are
			// subtotal columns.
			FinancialReportViewData totalSum = new FinancialReportViewData(scale, rb, planValues, actualValues, subTotalSet);
			results.add(totalSum);
		} else {
			for (Integer projObjKey : valueData.arapValueDataMap.keySet()) {
				String projName = projKeyToName.get(projObjKey);
				TreeMap<Integer, FinancialReportPeriodValueData> frPVDs = valueData.arapValueDataMap.get(projObjKey);
				FinancialReportViewData viewData = new FinancialReportViewData(reportType, rb, projName, showCumulative, showSubTotal, subTotalSet, scale, true, frPVDs);
				results.add(viewData);
				updateTotalSumByProj(scale, planValues, actualValues, frPVDs);
			}
			FinancialReportViewData totalSum = new FinancialReportViewData(scale, rb, planValues, actualValues, subTotalSet);
			results.add(totalSum);
		}

		return results;
	}

	/**
	 * For each period, rounds the project's plan and actual net cumulative to scale and adds them
	 * to the totals; for example, 100.456 with scale 2 is added as 100.46. The scale parameter is
	 * the same value as the field.
	 */
	private void updateTotalSumByProj(int scale, Map<Integer, Double> planValues, Map<Integer, Double> actualValues, TreeMap<Integer, FinancialReportPeriodValueData> periodDatasMap) {
		for (Integer periodYYYYMM : periodDatasMap.keySet()) {
			FinancialReportPeriodValueData periodPDV = periodDatasMap.get(periodYYYYMM);
			double raisePlanValue = ArithUtil.round(periodPDV.getPlanNetCumulative(), scale);
			double raiseActualValue = ArithUtil.round(periodPDV.getActualNetCumulative(), scale);
			// The condition reduces to "subtotals hidden and this key is a subtotal", so such keys
			// never appear in the total row.
			if (!showSubTotal && (showSubTotal || subTotalSet.contains(periodYYYYMM))) {
				continue;
			}

			// When subtotals are shown, subtotal keys are written as 0 rather than summed across
			// projects.
			if (subTotalSet.contains(periodYYYYMM)) {
				planValues.put(periodYYYYMM, 0d);
				actualValues.put(periodYYYYMM, 0d);
				continue;
			}

			if (!planValues.containsKey(periodYYYYMM)) {
				planValues.put(periodYYYYMM, ArithUtil.add(0d, raisePlanValue));
			} else {
				double oldValue = planValues.get(periodYYYYMM);
				planValues.put(periodYYYYMM, ArithUtil.add(oldValue, raisePlanValue));
			}

			if (!actualValues.containsKey(periodYYYYMM)) {
				actualValues.put(periodYYYYMM, ArithUtil.add(0d, raiseActualValue));
			} else {
				double oldValue = actualValues.get(periodYYYYMM);
				actualValues.put(periodYYYYMM, ArithUtil.add(oldValue, raiseActualValue));
			}
		}
	}

	/**
	 * Runs the whole calculation. Header labels are built first; then, for each project in the
	 * "projects" setting, raw data is loaded, empty buckets are created, amounts are added into
	 * buckets, and cumulatives and totals are derived for both maps. Buckets must exist before
	 * allotRawDataToPDV, whose allocate calls look up the project's map and would throw a
	 * NullPointerException on a missing one.
	 */
	private void calculateFinancialValueMap() throws ServerException, ValidationException {
		List<Integer> projObjKeys = fs.getIntegers("projects");
		// Data item set numbers whose tasks count as revenue and as expenses respectively.
		int revenueUdaSetNo = app.getDataItemNoOfRevenue();
		int expensesUdaSetNo = app.getDataItemNoOfExpenses();

		initHeaderLineText();
		//計算厚度小，所以這裡做一次loop，將所有funcions在一次loop中完成
		ValidationException ve = new ValidationException();
		// Errors from all projects go into ve, so the exception lists every bad source instead of
		// stopping at the first project.
		for (Integer projObjKey : projObjKeys) {
			List<FinancialReportRawData> rawFinancialDataList = prepareRawDatas(revenueUdaSetNo, expensesUdaSetNo, projObjKey, ve);
			initialResultMapByProject(valueData, projObjKey);
			allotRawDataToPDV(projObjKey, rawFinancialDataList);
			updatePVDs(valueData.cashValueDataMap, projObjKey);
			updatePVDs(valueData.arapValueDataMap, projObjKey);
		}

		// Thrown only after every project is calculated; since this runs inside the constructor,
		// no builder is created in that case.
		if (ve.hasMessage()) {
			throw ve;
		}
	}

	/**
	 * Records the project name for the view rows, then collects the project's revenue tasks
	 * followed by its expense tasks and turns each into a raw data record. A task whose values
	 * fail number parsing is left out of the result. Only one validation message is added per
	 * parent task, naming the project, the data item label and the parent task's name.
	 */
	private List<FinancialReportRawData> prepareRawDatas(int revenueUdaSetNo, int expensesUdaSetNo, Integer projObjKey, ValidationException ve) throws ServerException {
		Project project = projectIF.getProject(company, projObjKey);
		projKeyToName.put(projObjKey, project.getProjBase().getProjName());

		List allFinancialTaskList = new ArrayList();
		// Work packages visible to the user; their keys select child tasks in
		// loadAllTasksByUdaSet.
		List originalTaskList = topicIF.getAllSpecWorkPackage(project, currentUser, false, projObjKey, false, false, true, true);
		//revenue
		List<TaskBase> revenueUdaSetTaskList = loadAllTasksByUdaSet(revenueUdaSetNo, project, originalTaskList);
		List<TaskBase> expensesUdaSetTaskList = loadAllTasksByUdaSet(expensesUdaSetNo, project, originalTaskList);

		allFinancialTaskList.addAll(revenueUdaSetTaskList);
		allFinancialTaskList.addAll(expensesUdaSetTaskList);

		List<FinancialReportRawData> rawFinancialDataList = new ArrayList<FinancialReportRawData>();
		Set<Integer> parentTaskSet = new HashSet<>();

		for (TaskBase taskBase : (List<TaskBase>) allFinancialTaskList) {
			try {
				rawFinancialDataList.add(new FinancialReportRawData(taskBase));
			} catch (NumberFormatException ne) {
				// 以下只抓取每個Task產生的第一筆驗證訊息
				if (!parentTaskSet.contains(taskBase.getParentObjKey())) {
					String diName = "";
					// The label depends on the task's data item set number: 2 and 3 take the
					// project's second and third task labels, and any other number leaves it
					// empty.
					if (taskBase.getUdaSet() == 2) {
						diName = project.getProjBase().getSecondTaskLabel();
					} else if (taskBase.getUdaSet() == 3) {
						diName = project.getProjBase().getThirdTaskLabel();
					}
					ve.addMessageWithArgs("msg.validation.financial.report.source.value.error", taskBase.getProjName(), diName, taskIF.getTaskBase(company.getCompanyKey(), taskBase.getParentObjKey()).getName());
					// Marks the parent so later failing tasks under it add no further message.
					parentTaskSet.add(taskBase.getParentObjKey());
				}
			}
		}
		return rawFinancialDataList;
	}

	/**
	 * Creates one project's two empty period maps. For 202311 to 202402 the keys are -999999,
	 * 202311, 202312, 202313, 202401, 202402, 202403, 888888 and 999999, in that ascending order.
	 * An ascending walk therefore visits the earlier stage, then the months with each year's
	 * subtotal right after its last month, then the latter stage and finally the total. Calling
	 * this again for a project replaces both its maps.
	 */
	private void initialResultMapByProject(ValueData valueData, int projObjKey) {

		TreeMap<Integer, FinancialReportPeriodValueData> cashPDVMap = new TreeMap<Integer, FinancialReportPeriodValueData>();
		TreeMap<Integer, FinancialReportPeriodValueData> arapPDVMap = new TreeMap<Integer, FinancialReportPeriodValueData>();

		FinancialReportPeriodValueData cashEarlierStagePDV = new FinancialReportPeriodValueData();
		FinancialReportPeriodValueData arapEarlierStagePDV = new FinancialReportPeriodValueData();
		// -999999 sorts before every month, so the earlier stage is visited first and can seed the
		// first month's cumulative.
		cashPDVMap.put(-999999, cashEarlierStagePDV);
		arapPDVMap.put(-999999, arapEarlierStagePDV);
		for (int i = durationStart; i <= durationEnd; i++) {
			int periodDateYYYYMM = Integer.parseInt(("" + i).substring(0, 6));
			int periodDateYYYY = Integer.parseInt(("" + i).substring(0, 4));
			int periodDateMM = Integer.parseInt(("" + i).substring(4, 6));
			// Same month filter as initHeaderLineText, so buckets and header columns line up one
			// to one.
			if (periodDateMM > 0 && periodDateMM <= 12) {
				FinancialReportPeriodValueData newCashPDV = new FinancialReportPeriodValueData();
				FinancialReportPeriodValueData newArapPDV = new FinancialReportPeriodValueData();
				cashPDVMap.put(periodDateYYYYMM, newCashPDV);
				arapPDVMap.put(periodDateYYYYMM, newArapPDV);
				if (periodDateMM == 12 || periodDateYYYYMM == durationEnd) {// subtotal放在該年最後一個月的下一筆
					FinancialReportPeriodValueData subTotalCashPDV = new FinancialReportPeriodValueData();
					FinancialReportPeriodValueData subTotalArapPDV = new FinancialReportPeriodValueData();
					subTotalCashPDV.setYear(periodDateYYYY);
					subTotalArapPDV.setYear(periodDateYYYY);
					// The subtotal key is the last month plus one: 202312 gives 202313, and an end
					// of 202402 gives 202403, matching initSubTotalSet. Each subtotal bucket
					// records its year.
					cashPDVMap.put(periodDateYYYYMM + 1, subTotalCashPDV);
					arapPDVMap.put(periodDateYYYYMM + 1, subTotalArapPDV);
				}
			}
		}
		FinancialReportPeriodValueData laterStageCashPDV = new FinancialReportPeriodValueData();
		FinancialReportPeriodValueData laterStageArapPDV = new FinancialReportPeriodValueData();
		// 888888 follows every month and subtotal key, so durationEnd is processed before the
		// latter stage reads it; 999999 comes last.
		cashPDVMap.put(888888, laterStageCashPDV);
		arapPDVMap.put(888888, laterStageArapPDV);

		FinancialReportPeriodValueData totalCashPDV = new FinancialReportPeriodValueData();
		FinancialReportPeriodValueData totalArapPDV = new FinancialReportPeriodValueData();
		cashPDVMap.put(999999, totalCashPDV);
		arapPDVMap.put(999999, totalArapPDV);

		valueData.cashValueDataMap.put(projObjKey, cashPDVMap);
		valueData.arapValueDataMap.put(projObjKey, arapPDVMap);
	}

	/**
	 * Routes each raw record's amounts by which dates are set (greater than 0). For revenue, the
	 * expected and actual record dates feed cash in plan/actual, and the planned billing and
	 * invoice dates feed AR/AP in plan/actual. For expenses, the payment dates feed cash out
	 * plan/actual, and the same billing and invoice dates feed AR/AP out plan/actual. Each date is
	 * cut to its first six digits as yyyyMM and bucketed by generatePeriodKeyOfFinancialReport, so
	 * 20231015 with a range starting 202311 lands in -999999.
	 */
	private void allotRawDataToPDV(int projObjKey, List<FinancialReportRawData> rawFinancialDataList) {
		for (FinancialReportRawData rawData : rawFinancialDataList) {
			if (rawData.isRevenue()) {//revenue
				int expectedRecordDate = rawData.getExpectedRecordDate();
				int actualRecordDate = rawData.getActualRecordDate();
				int planedBillingDate = rawData.getPlanedBillingDate();
				int invoiceDate = rawData.getInvoiceDate();
				if (expectedRecordDate > 0) {
					int expectedRecoedDateYYYYMM = Integer.parseInt(("" + expectedRecordDate).substring(0, 6));
					int periodMapKey = generatePeriodKeyOfFinancialReport(expectedRecoedDateYYYYMM);
					allocateCashFlowPeriodFinancialData(valueData.cashValueDataMap, projObjKey, rawData, periodMapKey, "inplan");
				}
				if (actualRecordDate > 0) {
					int actualRecoedDateYYYYMM = Integer.parseInt(("" + actualRecordDate).substring(0, 6));
					int periodMapKey = generatePeriodKeyOfFinancialReport(actualRecoedDateYYYYMM);
					allocateCashFlowPeriodFinancialData(valueData.cashValueDataMap, projObjKey, rawData, periodMapKey, "inactual");
				}
				if (planedBillingDate > 0) {
					int planedBilingDateYYYYMM = Integer.parseInt(("" + planedBillingDate).substring(0, 6));
					int periodMapKey = generatePeriodKeyOfFinancialReport(planedBilingDateYYYYMM);
					allocateArApPeriodFinancialData(valueData.arapValueDataMap, projObjKey, rawData, periodMapKey, "inplan");
				}
				if (invoiceDate > 0) {
					int invoiceDateYYYYMM = Integer.parseInt(("" + invoiceDate).substring(0, 6));
					int periodMapKey = generatePeriodKeyOfFinancialReport(invoiceDateYYYYMM);
					allocateArApPeriodFinancialData(valueData.arapValueDataMap, projObjKey, rawData, periodMapKey, "inactual");
				}
			} else {//expenses
				int expectedPaymentDate = rawData.getExpectedPaymentDate();
				int actualPaymentDate = rawData.getActualPaymentDate();
				int planedBillingDate = rawData.getPlanedBillingDate();
				int invoiceDate = rawData.getInvoiceDate();
				if (expectedPaymentDate > 0) {
					int expectedPaymentDateYYYYMM = Integer.parseInt(("" + expectedPaymentDate).substring(0, 6));
					int periodMapKey = generatePeriodKeyOfFinancialReport(expectedPaymentDateYYYYMM);
					allocateCashFlowPeriodFinancialData(valueData.cashValueDataMap, projObjKey, rawData, periodMapKey, "outplan");
				}
				if (actualPaymentDate > 0) {
					int actualPaymentDateYYYYMM = Integer.parseInt(("" + actualPaymentDate).substring(0, 6));
					int periodMapKey = generatePeriodKeyOfFinancialReport(actualPaymentDateYYYYMM);
					allocateCashFlowPeriodFinancialData(valueData.cashValueDataMap, projObjKey, rawData, periodMapKey, "outactual");
				}
				if (planedBillingDate > 0) {
					int expectedRecoedDateYYYYMM = Integer.parseInt(("" + planedBillingDate).substring(0, 6));
					int periodMapKey = generatePeriodKeyOfFinancialReport(expectedRecoedDateYYYYMM);
					allocateArApPeriodFinancialData(valueData.arapValueDataMap, projObjKey, rawData, periodMapKey, "outplan");
				}
				if (invoiceDate > 0) {
					int actualRecoedDateYYYYMM = Integer.parseInt(("" + invoiceDate).substring(0, 6));
					int periodMapKey = generatePeriodKeyOfFinancialReport(actualRecoedDateYYYYMM);
					allocateArApPeriodFinancialData(valueData.arapValueDataMap, projObjKey, rawData, periodMapKey, "outactual");
				}
			}
		}
	}

	/**
	 * Derives, for one project's map, each bucket's cumulatives, the per-year subtotals, the total
	 * and the net values. Keys are visited in ascending order, and the steps rely on it: each
	 * month's cumulative uses the previous month's finished one, and the latter stage uses
	 * durationEnd's. subTotalSet is shared by both maps and all projects, and the adds below only
	 * repeat keys it already holds.
	 */
	private void updatePVDs(Map<Integer, TreeMap<Integer, FinancialReportPeriodValueData>> resultMap, int projObjKey) {
		int endYYYY = Integer.parseInt(("" + durationEnd).substring(0, 4));

		TreeMap<Integer, FinancialReportPeriodValueData> frPVDMap = resultMap.get(projObjKey);
		for (Integer key : frPVDMap.keySet()) {
			// Keys are parsed as text; -999999 gives "-999" and "99", and 888888 and 999999 also
			// parse without error, but these values are only used in the month branch.
			int periodYYYY = Integer.parseInt(("" + key).substring(0, 4));
			int periodMM = Integer.parseInt(("" + key).substring(4, 6));
			boolean isSubTotal = subTotalSet.contains(key);
			if (key == -999999) {//earlier stage
				updateCumulativeForEarlierStage(frPVDMap, -999999);
			} else if (key == 888888) {//latter stage
				updateCumulativeForLatterStage(frPVDMap, 888888);
			} else if (key != 999999 && !isSubTotal) {//一般月份或12月 的 Cumulative，不包含subToal與total
				// A month's cumulative is the previous bucket's cumulative plus its own amounts.
				// The first month starts from the earlier stage, and January starts from the
				// previous December; for example, 202401 uses 202312.
				if (key != durationStart) {
					if (periodMM == 1) {
						int prePeriodYYYYMM = Integer.parseInt((periodYYYY - 1) + "12");
						updateCumulativeForMatchedPFDI(frPVDMap, key, prePeriodYYYYMM);
					} else {
						int prePeriodYYYYMM = key - 1;
						updateCumulativeForMatchedPFDI(frPVDMap, key, prePeriodYYYYMM);
					}
				} else {
					int prePeriodYYYYMM = -999999;//即durationStart作為report計算起點前的PDV
					updateCumulativeForMatchedPFDI(frPVDMap, key, prePeriodYYYYMM);
				}
				// Adds this month's own amounts into its year's subtotal: the end year's goes to
				// durationEnd + 1 and earlier years' to yyyy13. Subtotal cumulatives are set after
				// this loop.
				if (periodYYYY == endYYYY) {
					int subTotalYYYYMM = durationEnd + 1;
					summaryPlanActualForSubTotal(frPVDMap, key, subTotalYYYYMM);
					subTotalSet.add(subTotalYYYYMM);
				} else if (periodYYYY < endYYYY) {
					int subTotalYYYYMM = Integer.parseInt(periodYYYY + "13");
					summaryPlanActualForSubTotal(frPVDMap, key, subTotalYYYYMM);
					subTotalSet.add(subTotalYYYYMM);
				}
			}

			// 更新total
			if (!isSubTotal && key != 999999) {
				// Every bucket except subtotals and the total itself is added into 999999,
				// including the earlier and latter stages, so the total covers all dates.
				updateTotalPFDI(frPVDMap, key);
			}
		}

		//update cumulative for key:subTotal. 此時所有normal pdv都已經加總好，因此subTotal才可重新計算加總正確的cumulative
		for (Integer subTotalKey : subTotalSet) {
			updateCumulativeForSubTotal(frPVDMap, subTotalKey);
		}

		//net for each period .. including subTotal
		for (Integer key : frPVDMap.keySet()) {
			FinancialReportPeriodValueData currentPVD = frPVDMap.get(key);
			double netPlanCumulative = 0d;
			double netActualCumulative = 0d;
			// Subtotal nets use the year's summed own amounts and all other buckets use
			// cumulatives; for example, a subtotal with in plan 30 and out plan 12 gets a plan net
			// of 18.
			if (subTotalSet.contains(key)) {
				netPlanCumulative = ArithUtil.sub(currentPVD.getInPlan(), currentPVD.getOutPlan());
				netActualCumulative = ArithUtil.sub(currentPVD.getInActual(), currentPVD.getOutActual());
			} else {
				netPlanCumulative = ArithUtil.sub(currentPVD.getInPlanCumulative(), currentPVD.getOutPlanCumulative());
				netActualCumulative = ArithUtil.sub(currentPVD.getInActualCumulative(), currentPVD.getOutActualCumulative());
			}
			currentPVD.setPlanNetCumulative(netPlanCumulative);
			currentPVD.setActualNetCumulative(netActualCumulative);
			frPVDMap.put(key, currentPVD);
		}

		resultMap.put(projObjKey, frPVDMap);
	}

	/**
	 * Collects the tasks of one data item set and is used for both the revenue and the expense
	 * sets. Tasks directly under the project, found by the project key, come first. Tasks under
	 * each work package follow in list order, each group in default sort order. Archived tasks are
	 * then dropped and the user's task filter is applied.
	 */
	private List<TaskBase> loadAllTasksByUdaSet(int udaSet, Project project, List<WorkPackage> originalTaskList) throws ServerException {

		List<TaskBase> revenueUdaSetTaskList = new ArrayList<TaskBase>();
		Map taskBaseMapByParentKeyInRevenue = taskIF.getTaskBaseMapByParentKey(project, udaSet);
		revenueUdaSetTaskList = SortUtil.sortTasksByDefault(project, (List) taskBaseMapByParentKeyInRevenue.get(project.getProjObjKey()), udaSet);
		for (WorkPackage childTaskBase : originalTaskList) {
			revenueUdaSetTaskList.addAll(SortUtil.sortTasksByDefault(project, (List) taskBaseMapByParentKeyInRevenue.get(childTaskBase.getWorkPackageKey()), udaSet));
		}

		revenueUdaSetTaskList = taskIF.filterArchivedTasks(revenueUdaSetTaskList);
		revenueUdaSetTaskList = projectIF.filterByTaskFilter(company, currentUser, project.getProjBase(), udaSet, null, revenueUdaSetTaskList);

		return revenueUdaSetTaskList;
	}

	/*
	 * 更新subTotal資料,
	 * subTotal cumulative of plan/actual = a.plan/actual cumulative in current month of selected duration - b.plan/actual cumulative in previous month of selected duration
	 * note: a=current selected year; b=start of selected year, 因為 since earlier-stage 可能會有資料
	 */
	private void updateCumulativeForSubTotal(TreeMap<Integer, FinancialReportPeriodValueData> frPVDMap, Integer subTotalKey) {
		// For example, an earlier stage with in plan 50, plus 10 in 202311 and 20 in 202312, gives
		// 202312 a cumulative of 80, so subtotal 202313 gets 80 - 50 = 30. subTotalKey - 1 is
		// always the last shown month of that year, which the main loop has already completed.
		FinancialReportPeriodValueData existedSubTotalPVD = frPVDMap.get(subTotalKey);
		FinancialReportPeriodValueData prePVD = frPVDMap.get(subTotalKey - 1);
		FinancialReportPeriodValueData earlierStagePVD = frPVDMap.get(-999999);

		double cumulativeInPlan = ArithUtil.sub(prePVD.getInPlanCumulative(), earlierStagePVD.getInPlanCumulative());
		double cumulativeInActual = ArithUtil.sub(prePVD.getInActualCumulative(), earlierStagePVD.getInActualCumulative());
		double cumulativeOutPlan = ArithUtil.sub(prePVD.getOutPlanCumulative(), earlierStagePVD.getOutPlanCumulative());
		double cumulativeOutActual = ArithUtil.sub(prePVD.getOutActualCumulative(), earlierStagePVD.getOutActualCumulative());
		existedSubTotalPVD.setInPlanCumulative(cumulativeInPlan);
		existedSubTotalPVD.setInActualCumulative(cumulativeInActual);
		existedSubTotalPVD.setOutPlanCumulative(cumulativeOutPlan);
		existedSubTotalPVD.setOutActualCumulative(cumulativeOutActual);

		frPVDMap.put(subTotalKey, existedSubTotalPVD);
	}

	/**
	 * Adds one bucket's own amounts into the 999999 bucket and copies the new sums into its
	 * cumulative fields, so the total's cumulative always equals its own sum.
	 */
	private void updateTotalPFDI(TreeMap<Integer, FinancialReportPeriodValueData> frPVDMap, int key) {
		FinancialReportPeriodValueData currentPVD = frPVDMap.get(key);
		FinancialReportPeriodValueData totalPVD = frPVDMap.get(999999);
		double totalInPlan = ArithUtil.add(currentPVD.getInPlan(), totalPVD.getInPlan());
		double totalInActual = ArithUtil.add(currentPVD.getInActual(), totalPVD.getInActual());
		double totalOutPlan = ArithUtil.add(currentPVD.getOutPlan(), totalPVD.getOutPlan());
		double totalOutActual = ArithUtil.add(currentPVD.getOutActual(), totalPVD.getOutActual());
		totalPVD.setInPlan(totalInPlan);
		totalPVD.setInActual(totalInActual);
		totalPVD.setOutPlan(totalOutPlan);
		totalPVD.setOutActual(totalOutActual);

		totalPVD.setInPlanCumulative(totalInPlan);
		totalPVD.setInActualCumulative(totalInActual);
		totalPVD.setOutPlanCumulative(totalOutPlan);
		totalPVD.setOutActualCumulative(totalOutActual);
		frPVDMap.put(999999, totalPVD);
	}

	/**
	 * Adds only the month's own amounts; the subtotal's cumulatives are filled in later by
	 * updateCumulativeForSubTotal.
	 */
	private void summaryPlanActualForSubTotal(TreeMap<Integer, FinancialReportPeriodValueData> frPVDMap, Integer key, int subTotalYYYYMM) {
		FinancialReportPeriodValueData existedPVD = frPVDMap.get(subTotalYYYYMM);
		FinancialReportPeriodValueData currentPVD = frPVDMap.get(key);
		double subTotalInPlan = ArithUtil.add(existedPVD.getInPlan(), currentPVD.getInPlan());
		double subTotalInActual = ArithUtil.add(existedPVD.getInActual(), currentPVD.getInActual());
		double subTotalOutPlan = ArithUtil.add(existedPVD.getOutPlan(), currentPVD.getOutPlan());
		double subTotalOutActual = ArithUtil.add(existedPVD.getOutActual(), currentPVD.getOutActual());
		existedPVD.setInPlan(subTotalInPlan);
		existedPVD.setInActual(subTotalInActual);
		existedPVD.setOutPlan(subTotalOutPlan);
		existedPVD.setOutActual(subTotalOutActual);

		frPVDMap.put(subTotalYYYYMM, existedPVD);
	}

	/**
	 * prePVD must already hold its cumulatives, which the ascending walk in updatePVDs ensures;
	 * for example, a previous in plan cumulative of 80 plus 15 this month gives 95.
	 */
	private void updateCumulativeForMatchedPFDI(TreeMap<Integer, FinancialReportPeriodValueData> frPVDMap, Integer key, int prePeriodYYYYMM) {
		FinancialReportPeriodValueData currentPVD = frPVDMap.get(key);
		FinancialReportPeriodValueData prePVD = frPVDMap.get(prePeriodYYYYMM);

		double cumulativeInPlan = ArithUtil.add(prePVD.getInPlanCumulative(), currentPVD.getInPlan());
		double cumulativeInActual = ArithUtil.add(prePVD.getInActualCumulative(), currentPVD.getInActual());
		double cumulativeOutPlan = ArithUtil.add(prePVD.getOutPlanCumulative(), currentPVD.getOutPlan());
		double cumulativeOutActual = ArithUtil.add(prePVD.getOutActualCumulative(), currentPVD.getOutActual());

		currentPVD.setInPlanCumulative(cumulativeInPlan);
		currentPVD.setInActualCumulative(cumulativeInActual);
		currentPVD.setOutPlanCumulative(cumulativeOutPlan);
		currentPVD.setOutActualCumulative(cumulativeOutActual);

		frPVDMap.put(key, currentPVD);
	}

	/**
	 * Nothing comes before the earlier stage, so its cumulatives are just its own amounts.
	 */
	private void updateCumulativeForEarlierStage(TreeMap<Integer, FinancialReportPeriodValueData> frPVDMap, int targetKey) {
		FinancialReportPeriodValueData targetPVD = frPVDMap.get(targetKey);
		if (targetKey == -999999) {
			targetPVD.setInPlanCumulative(targetPVD.getInPlan());
			targetPVD.setInActualCumulative(targetPVD.getInActual());
			targetPVD.setOutPlanCumulative(targetPVD.getOutPlan());
			targetPVD.setOutActualCumulative(targetPVD.getOutActual());
		}
		frPVDMap.put(targetKey, targetPVD);
	}

	/**
	 * The latter stage continues from the last month in range: a durationEnd in plan cumulative of
	 * 95 plus a latter-stage in plan of 40 gives 135.
	 */
	private void updateCumulativeForLatterStage(TreeMap<Integer, FinancialReportPeriodValueData> frPVDMap, int targetKey) {

		FinancialReportPeriodValueData targetPVD = frPVDMap.get(targetKey);
		if (targetKey == 888888) {
			FinancialReportPeriodValueData refPVD = frPVDMap.get(durationEnd);
			double cumulativeInPlan = ArithUtil.add(refPVD.getInPlanCumulative(), targetPVD.getInPlan());
			double cumulativeInActual = ArithUtil.add(refPVD.getInActualCumulative(), targetPVD.getInActual());
			double cumulativeOutPlan = ArithUtil.add(refPVD.getOutPlanCumulative(), targetPVD.getOutPlan());
			double cumulativeOutActual = ArithUtil.add(refPVD.getOutActualCumulative(), targetPVD.getOutActual());

			targetPVD.setInPlanCumulative(cumulativeInPlan);
			targetPVD.setInActualCumulative(cumulativeInActual);
			targetPVD.setOutPlanCumulative(cumulativeOutPlan);
			targetPVD.setOutActualCumulative(cumulativeOutActual);
		}

		frPVDMap.put(targetKey, targetPVD);
	}

	/**
	 * Adds one raw amount to the cash bucket at periodMapKey. dataType picks the field and amount:
	 * expected or actual record amount for in plan/actual, and expected or actual payment amount
	 * for out plan/actual. A key without a bucket gets a new one holding just that amount, and an
	 * unrecognised dataType changes no field.
	 */
	private void allocateCashFlowPeriodFinancialData(Map<Integer, TreeMap<Integer, FinancialReportPeriodValueData>> resultMap, Integer projObjKey, FinancialReportRawData rawData,
			int periodMapKey, String dataType) {

		TreeMap<Integer, FinancialReportPeriodValueData> existedPVDMap = resultMap.get(projObjKey);
		if (existedPVDMap.containsKey(periodMapKey)) {
			FinancialReportPeriodValueData existedPVD = existedPVDMap.get(periodMapKey);
			if (dataType.equalsIgnoreCase("inplan")) {
				double newInPlan = ArithUtil.add(existedPVD.getInPlan(), rawData.getExpectedRecordAmount());
				existedPVD.setInPlan(newInPlan);
			} else if (dataType.equalsIgnoreCase("inactual")) {
				double newInActual = ArithUtil.add(existedPVD.getInActual(), rawData.getActualRecordAmount());
				existedPVD.setInActual(newInActual);
			} else if (dataType.equalsIgnoreCase("outplan")) {
				double newOutPlan = ArithUtil.add(existedPVD.getOutPlan(), rawData.getExpectedPaymentAmount());
				existedPVD.setOutPlan(newOutPlan);
			} else if (dataType.equalsIgnoreCase("outactual")) {
				double newOutActual = ArithUtil.add(existedPVD.getOutActual(), rawData.getActualPaymentAmount());
				existedPVD.setOutActual(newOutActual);
			}

			existedPVDMap.put(periodMapKey, existedPVD);
		} else {
			FinancialReportPeriodValueData newPVD = new FinancialReportPeriodValueData();
			if (dataType.equalsIgnoreCase("inplan")) {
				newPVD.setInPlan(rawData.getExpectedRecordAmount());
			} else if (dataType.equalsIgnoreCase("inactual")) {
				newPVD.setInActual(rawData.getActualRecordAmount());
			} else if (dataType.equalsIgnoreCase("outplan")) {
				newPVD.setOutPlan(rawData.getExpectedPaymentAmount());
			} else if (dataType.equalsIgnoreCase("outactual")) {
				newPVD.setOutActual(rawData.getActualPaymentAmount());
			}

			existedPVDMap.put(periodMapKey, newPVD);
		}
		resultMap.put(projObjKey, existedPVDMap);
	}

	/**
	 * Same scheme as the cash version but for AR/AP: plan entries use the planned billing amount
	 * and actual entries use the invoice amount, for both directions.
	 */
	private void allocateArApPeriodFinancialData(Map<Integer, TreeMap<Integer, FinancialReportPeriodValueData>> resultMap, Integer projObjKey, FinancialReportRawData rawData,
			int periodMapKey, String dataType) {

		TreeMap<Integer, FinancialReportPeriodValueData> existedPVDMap = resultMap.get(projObjKey);
		if (existedPVDMap.containsKey(periodMapKey)) {
			FinancialReportPeriodValueData existedPVD = existedPVDMap.get(periodMapKey);
			if (dataType.equalsIgnoreCase("inplan")) {
				double newInPlan = ArithUtil.add(existedPVD.getInPlan(), rawData.getPlanedBillingAmount());
				existedPVD.setInPlan(newInPlan);
			} else if (dataType.equalsIgnoreCase("inactual")) {
				double newInActual = ArithUtil.add(existedPVD.getInActual(), rawData.getInvoiceAmount());
				existedPVD.setInActual(newInActual);
			} else if (dataType.equalsIgnoreCase("outplan")) {
				double newOutPlan = ArithUtil.add(existedPVD.getOutPlan(), rawData.getPlanedBillingAmount());
				existedPVD.setOutPlan(newOutPlan);
			} else if (dataType.equalsIgnoreCase("outactual")) {
				double newOutActual = ArithUtil.add(existedPVD.getOutActual(), rawData.getInvoiceAmount());
				existedPVD.setOutActual(newOutActual);
			}
			existedPVDMap.put(periodMapKey, existedPVD);
		} else {
			FinancialReportPeriodValueData newPVD = new FinancialReportPeriodValueData();
			if (dataType.equalsIgnoreCase("inplan")) {
				newPVD.setInPlan(rawData.getPlanedBillingAmount());
			} else if (dataType.equalsIgnoreCase("inactual")) {
				newPVD.setInActual(rawData.getInvoiceAmount());
			} else if (dataType.equalsIgnoreCase("outplan")) {
				newPVD.setOutPlan(rawData.getPlanedBillingAmount());
			} else if (dataType.equalsIgnoreCase("outactual")) {
				newPVD.setOutActual(rawData.getInvoiceAmount());
			}

			existedPVDMap.put(periodMapKey, newPVD);
		}
		resultMap.put(projObjKey, existedPVDMap);
	}

	/**
	 * @param inputDateYYYYMM --> YYYYMM
	 * @return yyyyMM, or the key of the earlier/latter stage
	 */
	private int generatePeriodKeyOfFinancialReport(int inputDateYYYYMM) {
		// Both bounds are inclusive. With a range of 202311 to 202402, 202310 gives -999999,
		// 202405 gives 888888 and 202401 stays 202401.
		if (inputDateYYYYMM < durationStart) {
			return -999999;//earlier stage
		} else if (inputDateYYYYMM > durationEnd) {
			return 888888;//latter stage
		}
		return inputDateYYYYMM;
	}
}
