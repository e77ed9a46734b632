/*
 * Builds the cell grid for one project's block in a financial report, or for the grand-total
 * block. The first constructor calls initial to create categories keyed IN, OUT and NET, each with
 * empty plan and actual rows, plus cumulative rows for IN and OUT when showCumulative is set.
 * convertRawToViwData then walks the period-keyed raws map and appends one formatted string and
 * one numeric value to each row for every period it shows. The total constructor skips both steps
 * and builds a single NETSUM category directly from plan and actual value maps. The row-span
 * fields tell the view how many table rows the project name and each category cover.
 */
package com.fenmetia.tm.server.report;

import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.servlet.FormSetting;

import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

public class FinancialReportViewData {
	/**
	 * Category keys into keyToCategory. The TreeMap iterates them in this numeric order, so IN
	 * comes before OUT and NET. NETSUM is used only by the total constructor.
	 */
	private static int IN = 0;
	private static int OUT = 1;	
	private static int NET = 2;	
	private static int NETSUM = 3;	
	
	/**
	 * Row keys inside each category's type contents. The cumulative keys exist only for IN and
	 * OUT, and only when showCumulative is set.
	 */
	private static int PLAN = 0;
	private static int ACTUAL = 1;	
	private static int PLAN_CUMULATIVE = 2;	
	private static int ACTUAL_CUMULATIVE = 3;	
	
	/**
	 * These spans match the rows built below. With cumulative rows a project spans 4 + 4 + 2 = 10
	 * (IN, OUT, NET); without them it spans 2 + 2 + 2 = 6. The total block spans its two NETSUM
	 * rows.
	 */
	private static int PROJ_ROWSPAN_MAX = 10;
	private static int PROJ_ROWSPAN_MIN = 6;
	private static int PROJ_ROWSPAN_TOTAL = 2;
	private static int CATEGORY_ROWSPAN_MAX = 4;
	private static int CATEGORY_ROWSPAN_MIN = 2;
	
	private int reportType;
	private String projName;
	private int rowSpanForProjName;
	
	private Map<Integer, FinancialReportCategory> keyToCategory = new TreeMap<Integer, FinancialReportCategory>();
	
	private CtuResourceBundle rb ;
	
	private int scale;
	/**
	 * Only the first constructor overwrites this, so the total block always formats with thousands
	 * grouping on.
	 */
	private boolean isShowThousand = true;
	
	private boolean showCumulative = false;
	private boolean showSubTotal = false;  
	
	/**
	 * Period-keyed source values. The TreeMap keeps the integer keys ascending, which fixes the
	 * order in which cells are appended. This field stays null in the total constructor.
	 */
	private TreeMap<Integer, FinancialReportPeriodValueData> raws;
	/**
	 * Period keys treated as subtotal columns. Both constructors replace this default set with the
	 * one passed in.
	 */
	private Set<Integer> subTotalSet = new TreeSet<Integer>();
	
	public FinancialReportViewData(int inputReportType, CtuResourceBundle inputRb, String inputProjName, boolean inputShowCumulative, boolean inputShowSubTotal, Set<Integer> inputSubTotalSet, 
			int inputScale, boolean inputIsShowThousand, TreeMap<Integer, FinancialReportPeriodValueData> inputRaws){
		this.reportType  = inputReportType;
		this.rb = inputRb;
		this.projName = inputProjName;
		this.showCumulative = inputShowCumulative;
		this.showSubTotal = inputShowSubTotal;
		this.scale = inputScale;
		this.isShowThousand = inputIsShowThousand;
		this.raws = inputRaws;
		this.subTotalSet = inputSubTotalSet;
		
		// initial must run first, because convertRawToViwData only fills categories and rows that
		// already exist in keyToCategory. With the calls reversed, the grid would stay empty.
		initial();
		convertRawToViwData();
	}
	
	//for total
	public FinancialReportViewData(int inputScale, CtuResourceBundle inputRb, Map<Integer, Double> planValues, Map<Integer, Double> actualValues, Set<Integer> inputSubTotalSet){
		// Builds only the NETSUM category with its two rows, so the project row span is 2 and
		// showCumulative stays false. Keys found in inputSubTotalSet get an empty cell and 0.0 so
		// the column stays aligned; all other keys get their formatted map value. Cells follow
		// each passed map's own iteration order.
		this.scale = inputScale;
		this.rb = inputRb;
		projName = rb.getString("wm.label.financial.report.total");
		rowSpanForProjName = PROJ_ROWSPAN_TOTAL;
		this.subTotalSet = inputSubTotalSet;
		
		keyToCategory.put(NETSUM, new FinancialReportCategory(CATEGORY_ROWSPAN_MIN, rb.getString("wm.label.financial.report.net.discharge")));
		FinancialReportType plan  = new FinancialReportType(rb.getString("wm.label.financial.report.planed"));
		FinancialReportType actual  = new FinancialReportType(rb.getString("wm.label.financial.report.actual"));
		for (int key : planValues.keySet()){
			if(subTotalSet.contains(key)){
				plan.addViewCell("");
				plan.addNumericCellValues(0.0);	
			}else{
				Double planValue = planValues.get(key);
				plan.addViewCell(FormSetting.formatDouble(planValue, isShowThousand, scale));
				plan.addNumericCellValues(planValue);
			}
		}
		for (int key : actualValues.keySet()){
			if(subTotalSet.contains(key)){
				actual.addViewCell("");
				actual.addNumericCellValues(0.0);
			}else{
				Double actualValue = actualValues.get(key);
				actual.addViewCell(FormSetting.formatDouble(actualValue, isShowThousand, scale));
				actual.addNumericCellValues(actualValue);
			}
		}
		Map<Integer, FinancialReportType> contents = new TreeMap<Integer, FinancialReportType>();
		contents.put(PLAN, plan);
		contents.put(ACTUAL, actual);
		keyToCategory.get(NETSUM).setTypeContents(contents);
	}
	
	/**
	 * Fills each row by pairing its category key and row key with one getter of the period value
	 * data. It then appends cells for every period that passes the subtotal filter. A pair that
	 * matches no branch, such as NETSUM, is left untouched.
	 */
	private void convertRawToViwData(){
		for (int typeKey : keyToCategory.keySet()){
			FinancialReportCategory type = keyToCategory.get(typeKey);
			for (int resultKey : type.getTypeContents().keySet()){
				FinancialReportType result = type.getTypeContents().get(resultKey);
				if ((typeKey == IN) && (resultKey == PLAN)){
					for (int periodYYYYMM : raws.keySet()){
						// The condition reduces to showSubTotal or the period not being a
						// subtotal. Take periods 1, 2 and 3 with 3 in subTotalSet: hiding
						// subtotals gives two cells, and showing them gives three. These plain
						// plan and actual rows then carry the raw subtotal value for period 3.
						if ( showSubTotal || (!(showSubTotal || subTotalSet.contains(periodYYYYMM))) ) {  //add data unless it is a subtotal period and subtotals are hidden
							double cellDoubleValue = raws.get(periodYYYYMM).getInPlan();
							String cellStrValue = FormSetting.formatDouble(cellDoubleValue, isShowThousand, scale);
							result.addViewCell(cellStrValue);
							result.addNumericCellValues(cellDoubleValue);
						}
					}
				}else if ((typeKey == IN) && (resultKey == ACTUAL)){
					for (int periodYYYYMM : raws.keySet()){
						if ( showSubTotal || (!(showSubTotal || subTotalSet.contains(periodYYYYMM))) ) {
							double cellDoubleValue = raws.get(periodYYYYMM).getInActual();
							String cellStrValue = FormSetting.formatDouble(cellDoubleValue, isShowThousand, scale);
							result.addViewCell(cellStrValue);
							result.addNumericCellValues(cellDoubleValue);
						}
					}
				}else if ((typeKey == IN) && (resultKey == PLAN_CUMULATIVE)){
					for (int periodYYYYMM : raws.keySet()){
						if ( showSubTotal || (!(showSubTotal || subTotalSet.contains(periodYYYYMM))) ) {
							// Cumulative figures are not shown for subtotal columns. The cell is
							// left blank with 0.0, so the row keeps one entry per shown period, in
							// step with the plain rows.
							if (subTotalSet.contains(periodYYYYMM)) {
								result.addViewCell("");
								result.addNumericCellValues(0.0);	
								continue;
							}
							double cellDoubleValue = raws.get(periodYYYYMM).getInPlanCumulative();
							String cellStrValue = FormSetting.formatDouble(cellDoubleValue, isShowThousand, scale);
							result.addViewCell(cellStrValue);
							result.addNumericCellValues(cellDoubleValue);
						}
					}
				}else if ((typeKey == IN) && (resultKey == ACTUAL_CUMULATIVE)){
					for (int periodYYYYMM : raws.keySet()){
						if ( showSubTotal || (!(showSubTotal || subTotalSet.contains(periodYYYYMM))) ) {
							if (subTotalSet.contains(periodYYYYMM)) {
								result.addViewCell("");
								result.addNumericCellValues(0.0);	
								continue;
							}
							double cellDoubleValue = raws.get(periodYYYYMM).getInActualCumulative();
							String cellStrValue = FormSetting.formatDouble(cellDoubleValue, isShowThousand, scale);
							result.addViewCell(cellStrValue);
							result.addNumericCellValues(cellDoubleValue);
						}
					}
				}else if ((typeKey == OUT) && (resultKey == PLAN)){
					for (int periodYYYYMM : raws.keySet()){
						if ( showSubTotal || (!(showSubTotal || subTotalSet.contains(periodYYYYMM))) ) {
							double cellDoubleValue = raws.get(periodYYYYMM).getOutPlan();
							String cellStrValue = FormSetting.formatDouble(cellDoubleValue, isShowThousand, scale);
							result.addViewCell(cellStrValue);
							result.addNumericCellValues(cellDoubleValue);
						}
					}
				}else if ((typeKey == OUT) && (resultKey == ACTUAL)){
					for (int periodYYYYMM : raws.keySet()){
						if ( showSubTotal || (!(showSubTotal || subTotalSet.contains(periodYYYYMM))) ) {
							double cellDoubleValue = raws.get(periodYYYYMM).getOutActual();
							String cellStrValue = FormSetting.formatDouble(cellDoubleValue, isShowThousand, scale);
							result.addViewCell(cellStrValue);
							result.addNumericCellValues(cellDoubleValue);
						}
					}
				}else if ((typeKey == OUT) && (resultKey == PLAN_CUMULATIVE)){
					for (int periodYYYYMM : raws.keySet()){
						if ( showSubTotal || (!(showSubTotal || subTotalSet.contains(periodYYYYMM))) ) {
							if (subTotalSet.contains(periodYYYYMM)) {
								result.addViewCell("");
								result.addNumericCellValues(0.0);	
								continue;
							}
							double cellDoubleValue = raws.get(periodYYYYMM).getOutPlanCumulative();
							String cellStrValue = FormSetting.formatDouble(cellDoubleValue, isShowThousand, scale);
							result.addViewCell(cellStrValue);
							result.addNumericCellValues(cellDoubleValue);
						}
					}
				}else if ((typeKey == OUT) && (resultKey == ACTUAL_CUMULATIVE)){
					for (int periodYYYYMM : raws.keySet()){
						if ( showSubTotal || (!(showSubTotal || subTotalSet.contains(periodYYYYMM))) ) {
							if (subTotalSet.contains(periodYYYYMM)) {
								result.addViewCell("");
								result.addNumericCellValues(0.0);	
								continue;
							}
							double cellDoubleValue = raws.get(periodYYYYMM).getOutActualCumulative();
							String cellStrValue = FormSetting.formatDouble(cellDoubleValue, isShowThousand, scale);
							result.addViewCell(cellStrValue);
							result.addNumericCellValues(cellDoubleValue);
						}
					}
				}else if ((typeKey == NET) && (resultKey == PLAN)){
					// The net category's plan and actual rows hold cumulative net values, not
					// per-period net. Like the cumulative rows, they are blanked on subtotal
					// columns.
					for (int periodYYYYMM : raws.keySet()){
						if ( showSubTotal || (!(showSubTotal || subTotalSet.contains(periodYYYYMM))) ) {
							if (subTotalSet.contains(periodYYYYMM)) {
								result.addViewCell("");
								result.addNumericCellValues(0.0);	
								continue;
							}
							double cellDoubleValue = raws.get(periodYYYYMM).getPlanNetCumulative(); 
							String cellStrValue = FormSetting.formatDouble(cellDoubleValue, isShowThousand, scale);
							result.addViewCell(cellStrValue);
							result.addNumericCellValues(cellDoubleValue);
						}
					}
				}else if ((typeKey == NET) && (resultKey == ACTUAL)){
					for (int periodYYYYMM : raws.keySet()){
						if ( showSubTotal || (!(showSubTotal || subTotalSet.contains(periodYYYYMM))) ) {
							if (subTotalSet.contains(periodYYYYMM)) {
								result.addViewCell("");
								result.addNumericCellValues(0.0);	
								continue;
							}
							double cellDoubleValue = raws.get(periodYYYYMM).getActualNetCumulative();  
							String cellStrValue = FormSetting.formatDouble(cellDoubleValue, isShowThousand, scale);
							result.addViewCell(cellStrValue);
							result.addNumericCellValues(cellDoubleValue);
						}
					}
				}
				
				type.getTypeContents().put(resultKey, result);
			}
			keyToCategory.put(typeKey, type);
		}
	}
	
	/**
	 * Creates the categories and their empty rows. Report type 1 labels IN and OUT as cash in and
	 * cash out, and type 2 uses the ar and ap labels. Any other type leaves keyToCategory empty,
	 * so no rows are built or filled and only the project row span is set.
	 */
	private void initial(){
		if (this.reportType ==1){
			// IN and OUT span four rows when they get the two cumulative rows and two rows
			// otherwise. NET always has just plan and actual.
			int rowSpan = showCumulative ? CATEGORY_ROWSPAN_MAX : CATEGORY_ROWSPAN_MIN;
			keyToCategory.put(IN, new FinancialReportCategory(rowSpan, rb.getString("wm.label.financial.report.cash.in")));
			keyToCategory.put(OUT, new FinancialReportCategory(rowSpan, rb.getString("wm.label.financial.report.cash.out")));
			keyToCategory.put(NET, new FinancialReportCategory(CATEGORY_ROWSPAN_MIN, rb.getString("wm.label.financial.report.net.cumulative")));
		}else if(reportType ==2){
			int rowSpan = showCumulative ? CATEGORY_ROWSPAN_MAX : CATEGORY_ROWSPAN_MIN;
			keyToCategory.put(IN, new FinancialReportCategory(rowSpan, rb.getString("wm.label.financial.report.ar")));
			keyToCategory.put(OUT, new FinancialReportCategory(rowSpan, rb.getString("wm.label.financial.report.ap")));
			keyToCategory.put(NET, new FinancialReportCategory(CATEGORY_ROWSPAN_MIN, rb.getString("wm.label.financial.report.net.cumulative")));
		}
		for (int key : keyToCategory.keySet()){
			// Each category gets its own row objects, so cells appended to one category's rows
			// never appear in another's.
			FinancialReportType plan  = new FinancialReportType(rb.getString("wm.label.financial.report.planed"));
			FinancialReportType actual  = new FinancialReportType(rb.getString("wm.label.financial.report.actual"));
			Map<Integer, FinancialReportType> contents = new TreeMap<Integer, FinancialReportType>();
			contents.put(PLAN, plan);
			contents.put(ACTUAL, actual);
			FinancialReportType planCumulative = null;
			FinancialReportType actualCumulative = null;
			if (key != NET && showCumulative){ // the net category never gets cumulative rows
				planCumulative  = new FinancialReportType(rb.getString("wm.label.financial.report.planed.cumulative"));
				actualCumulative  = new FinancialReportType(rb.getString("wm.label.financial.report.actual.cumulative"));
				contents.put(PLAN_CUMULATIVE, planCumulative);
				contents.put(ACTUAL_CUMULATIVE, actualCumulative);
			}
			keyToCategory.get(key).setTypeContents(contents);
		}
		rowSpanForProjName = showCumulative ? PROJ_ROWSPAN_MAX : PROJ_ROWSPAN_MIN;
	}

	
	public String getProjName() {
		return projName;
	}

	public int getRowSpanForProjName() {
		return rowSpanForProjName;
	}

	/**
	 * Returns the live map rather than a copy, so changes made by the caller alter this view data.
	 */
	public Map<Integer, FinancialReportCategory> getKeyToCategory() {
		return keyToCategory;
	}



	public boolean isShowCumulative() {
		return showCumulative;
	}
	
	
}
