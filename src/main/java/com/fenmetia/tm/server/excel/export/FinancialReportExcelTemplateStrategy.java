/*
 * Builds an .xls workbook (HSSFWorkbook) holding one sheet of a financial report. The sheet has a
 * title, four labelled information lines and a two-row header of year and month columns framed by
 * stage and total columns. Below that comes one row per report type, grouped under merged project
 * and category cells. The constructor stores every input and builds the cell styles; create then
 * writes the information, header and data rows in that order and returns the workbook. All methods
 * write into the shared sheet field, and the column constants tie the header layout to the data
 * layout.
 */
package com.fenmetia.tm.server.excel.export;

import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.tm.server.report.FinancialReportCategory;
import com.fenmetia.tm.server.report.FinancialReportType;
import com.fenmetia.tm.server.report.FinancialReportViewData;

import java.util.List;
import java.util.Map;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.CreationHelper;
import org.apache.poi.ss.usermodel.DataFormat;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.VerticalAlignment;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.CellRangeAddress;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FinancialReportExcelTemplateStrategy implements
		ExcelTemplateGenerateStrategy {
	
	private static final Logger LOG = LoggerFactory.getLogger(FinancialReportExcelTemplateStrategy.class);

	private Workbook book;
	private CreationHelper createHelper;
	private CtuResourceBundle rb;
	private Sheet ssfSheet;
	private List<FinancialReportViewData> viewData;
	/**
	 * Maps each year to a list of months; only each list's size is read here, giving how many
	 * month columns that year's header spans.
	 */
	private Map<Integer,List<Integer>> years;
	/**
	 * Month labels written left to right into the second header row; they line up under the year
	 * headers only when their count equals the summed sizes of the lists in years.
	 */
	private List<String> months;
	private String latterStageName;
	private String companyName;
	private String reportPeriod;
	private String preparedBy;
	private String preparedAt;
	/**
	 * Number of decimal places used by the numeric data format; see generateNumberFormatByScale.
	 */
	private int valueScale;
	/**
	 * Report kind code: "C" and "A", compared ignoring case, pick the title, and any other value
	 * leaves the title empty.
	 */
	private String reportType;
	
	/**
	 * Zero-based index of the first header row; the second header row is the next one, and data
	 * starts two rows below.
	 */
	public static final int HEADER_ROW_START_NUM = 7;
	
	private CellStyle titleStyle;
	private CellStyle headerColStyle;
	private CellStyle leftDataColStyle;
	private CellStyle rightDataColStyle;
	
	private static int PROJNAME_COL_INDEX = 0;
	private static int CATEGORY_COL_INDEX = 1;
	private static int TYPE_COL_INDEX = 2;
	/**
	 * Numeric values start at this column, so each type row's first value falls under the
	 * earlier-stage header at column 3, and the monthly values fall under the year and month
	 * headers from column 4 on.
	 */
	private static int DATA_COL_START_INDEX = 3;
	

	public FinancialReportExcelTemplateStrategy(
			List<FinancialReportViewData> inputDatas,
			Map<Integer,List<Integer>> inputYears,
			List<String> inputMonths,
			String inputLatterStageName,
			CtuResourceBundle inputRb,
			String inputCompanyName,
			String inputReportPeriod,
			String inputPreparedBy,
			String inputPreparedAt,
			int inputScale,
			String inputReportType) {
		this.viewData = inputDatas;
		this.years = inputYears;
		this.months = inputMonths;
		this.latterStageName = inputLatterStageName;
		this.rb = inputRb;
		this.companyName = inputCompanyName;
		this.reportPeriod = inputReportPeriod;
		this.preparedBy = inputPreparedBy;
		this.preparedAt = inputPreparedAt;
		this.valueScale = inputScale;
		this.reportType = inputReportType;
		this.book = new HSSFWorkbook();
		this.createHelper = book.getCreationHelper();
		this.ssfSheet = book.createSheet();
		
		// initCellStyle reads valueScale for the number format, so it must stay after the field
		// assignments above.
		initCellStyle();
	}

	@Override
	public Workbook create() {
		initInfomationRows();
		// Headers must be written before data: the merged-region styling loop at the end of
		// initHeaderRows walks every merged region on the sheet, and running it first keeps that
		// loop to header regions only.
		initHeaderRows();
		initDataRows();
		return book;
	}
	
	
	private void initCellStyle() {
		titleStyle = book.createCellStyle();
		titleStyle.setBorderTop(BorderStyle.valueOf((short)6));
		titleStyle.setBorderBottom(BorderStyle.valueOf((short)1));

		titleStyle.setFillBackgroundColor(IndexedColors.GREY_25_PERCENT
				.getIndex());
		Font font = book.createFont();
		font.setFontName("Arial");
		font.setFontHeightInPoints((short) 24);
		font.setBold(true);
		font.setColor(IndexedColors.BLUE.getIndex());
		titleStyle.setFont(font);

		headerColStyle = book.createCellStyle();
		headerColStyle.setVerticalAlignment(VerticalAlignment.CENTER);
		headerColStyle.setAlignment(HorizontalAlignment.CENTER);
		headerColStyle.setFillPattern(FillPatternType.SOLID_FOREGROUND);
		headerColStyle.setFillForegroundColor(IndexedColors.LIGHT_YELLOW
				.getIndex());
		headerColStyle.setBorderTop(BorderStyle.THIN);
		headerColStyle.setBorderBottom(BorderStyle.THIN);
		headerColStyle.setBorderLeft(BorderStyle.THIN);
		headerColStyle.setBorderRight(BorderStyle.THIN);
		headerColStyle.setTopBorderColor(IndexedColors.GREY_40_PERCENT
				.getIndex());
		headerColStyle.setBottomBorderColor(IndexedColors.GREY_40_PERCENT
				.getIndex());
		headerColStyle.setLeftBorderColor(IndexedColors.GREY_40_PERCENT
				.getIndex());
		headerColStyle.setRightBorderColor(IndexedColors.GREY_40_PERCENT
				.getIndex());

		leftDataColStyle = book.createCellStyle();
		leftDataColStyle.setAlignment(HorizontalAlignment.LEFT);
		leftDataColStyle.setVerticalAlignment(VerticalAlignment.CENTER);
		
		DataFormat format = book.createDataFormat();
		rightDataColStyle = book.createCellStyle();
		// Example: a scale of 2 gives the pattern #,##0.00 and a scale of 0 gives #,##0.
		rightDataColStyle.setDataFormat(format.getFormat(generateNumberFormatByScale(valueScale)));
		rightDataColStyle.setAlignment(HorizontalAlignment.RIGHT);
		rightDataColStyle.setVerticalAlignment(VerticalAlignment.CENTER);
	}
	
	private void initInfomationRows() {
		String title = "";
		if(reportType.equalsIgnoreCase("C")) {
			title = rb.getString("wm.label.fr_cumulative_cash_flow_report");
		} else if(reportType.equalsIgnoreCase("A")) {
			title = rb.getString("wm.label.fr_monthly_ar_ap_report");
		}
		// Rows 1 and 6 are never created, leaving blank spacer rows before the company line and
		// before the header.
		Cell titleCell = ssfSheet.createRow(0).createCell(0);
		titleCell.setCellValue(createHelper.createRichTextString(title));
		titleCell.setCellStyle(titleStyle);
		
		ssfSheet.createRow(2).createCell(0).setCellValue(createHelper.createRichTextString(rb.getString("wm.label.company_name") + " : " + companyName));
		ssfSheet.createRow(3).createCell(0).setCellValue(createHelper.createRichTextString(rb.getString("wm.label.multi_proj_report_date_range") + " : "+reportPeriod));
		ssfSheet.createRow(4).createCell(0).setCellValue(createHelper.createRichTextString(rb.getString("wm.label.multi_proj_report_maker") + " : "+preparedBy));
		ssfSheet.createRow(5).createCell(0).setCellValue(createHelper.createRichTextString(rb.getString("wm.label.multi_proj_report_date") + " : "+preparedAt));
	}
	
	private void initHeaderRows() {
		Row headerRowOne = ssfSheet.createRow(HEADER_ROW_START_NUM);
		// The project-name header covers columns 0 through 2 of both header rows, above the
		// project, category and type columns.
		ssfSheet.addMergedRegion(new CellRangeAddress(HEADER_ROW_START_NUM,HEADER_ROW_START_NUM+1,PROJNAME_COL_INDEX,TYPE_COL_INDEX));
		
		Cell cellProject = headerRowOne.createCell(0);
		cellProject.setCellStyle(headerColStyle);
		cellProject.setCellValue(rb.getString("wm.label.proj_name"));
		
		// The earlier-stage header fills column 3 across both header rows.
		ssfSheet.addMergedRegion(new CellRangeAddress(HEADER_ROW_START_NUM,HEADER_ROW_START_NUM+1,TYPE_COL_INDEX+1,TYPE_COL_INDEX+1));
		Cell cellEarlierStage = headerRowOne.createCell(TYPE_COL_INDEX + 1);
		cellEarlierStage.setCellStyle(headerColStyle);
		cellEarlierStage.setCellValue(rb.getString("wm.label.financial.report.earlier.stage"));
		
		// Both cursors start at column 4, just right of the earlier-stage column; the first tracks
		// year cells, the second month cells.
		int dynamicHeadOneStart = DATA_COL_START_INDEX+1;
		int dynamicHeadTwoStart = DATA_COL_START_INDEX+1;
		// Years are laid out in the map's key iteration order. Example: 2023 with three months and
		// 2024 with two put 2023 at column 4 merged through 6, put 2024 at column 7 merged through
		// 8, and leave the cursor at 9.
		for(Integer key : years.keySet()) {
			int containMonths = years.get(key).size();
			// A one-month year gets no merge and occupies a single cell.
			if(containMonths > 1) {
				ssfSheet.addMergedRegion(new CellRangeAddress(HEADER_ROW_START_NUM,HEADER_ROW_START_NUM,dynamicHeadOneStart,dynamicHeadOneStart+containMonths-1));
			}
			Cell cellEachYear = headerRowOne.createCell(dynamicHeadOneStart);
			cellEachYear.setCellStyle(headerColStyle);
			cellEachYear.setCellValue(key);
			dynamicHeadOneStart += containMonths;
		}
		// After the loop the cursor is the first column past the last month, so latter stage takes
		// that column and the total the next one (9 and 10 in the example above).
		ssfSheet.addMergedRegion(new CellRangeAddress(HEADER_ROW_START_NUM,HEADER_ROW_START_NUM+1,dynamicHeadOneStart,dynamicHeadOneStart));
		Cell cellLatterStage = headerRowOne.createCell(dynamicHeadOneStart);
		cellLatterStage.setCellStyle(headerColStyle);
		cellLatterStage.setCellValue(latterStageName);
		
		ssfSheet.addMergedRegion(new CellRangeAddress(HEADER_ROW_START_NUM,HEADER_ROW_START_NUM+1,dynamicHeadOneStart+1,dynamicHeadOneStart+1));
		Cell cellTotal = headerRowOne.createCell(dynamicHeadOneStart+1);
		cellTotal.setCellStyle(headerColStyle);
		cellTotal.setCellValue(rb.getString("wm.label.statistics_sum"));
		
		Row headerRowTwo = ssfSheet.createRow(HEADER_ROW_START_NUM+1);
		for(String val : months) {
			Cell cellHourRatio = headerRowTwo.createCell(dynamicHeadTwoStart);
			cellHourRatio.setCellStyle(headerColStyle);
			cellHourRatio.setCellValue(val);
			dynamicHeadTwoStart++;
		}
		// Only the anchor cell of each merged area was styled above; this loop creates any missing
		// cell inside each merged region and gives it the header style, so fill and borders cover
		// the whole area. Both header rows exist here, so getRow never returns null for them.
		for(int numMr=0;numMr<ssfSheet.getNumMergedRegions();numMr++){
			CellRangeAddress region = ssfSheet.getMergedRegion(numMr);
			for(int rowNum = region.getFirstRow();rowNum<=region.getLastRow();rowNum++) {
				Row row = ssfSheet.getRow(rowNum);
				for(int cellnum=region.getFirstColumn();cellnum<=region.getLastColumn();cellnum++) {
					Cell cell = row.getCell(cellnum);
					if(cell == null) {
						cell = row.createCell(cellnum);
					}
					cell.setCellStyle(headerColStyle);
				}
			}
		}
	}
	
	private void initDataRows() {
		// Data starts two rows below the first header row (row 9 with the constant at 7), and
		// dataRowStartIndex advances once per type row.
		int dataRowStartIndex = HEADER_ROW_START_NUM + 2;
		int rowIndexForProj = dataRowStartIndex;
		int rowIndexForCategory = dataRowStartIndex;
		for(FinancialReportViewData viewItem : viewData) {
			int countForProj = 1;
			// Every type of every category yields exactly one sheet row, in each map's value
			// order.
			for(FinancialReportCategory category : viewItem.getKeyToCategory().values()) {
				int countForCategory = 1;
				for(FinancialReportType reportType : category.getTypeContents().values()) {
					int colIndex = DATA_COL_START_INDEX;
					Row row = ssfSheet.createRow(dataRowStartIndex);
					
					// Only a project's first row gets the name cell. The merge relies on
					// getRowSpanForProjName equalling the number of type rows under that project.
					// Example: a project whose categories hold two types and one type writes rows
					// 9 to 11, with the project merged over 9–11.
					if(countForProj == 1) {
						int rowSpan = viewItem.getRowSpanForProjName();
						if(rowSpan > 1) {
							ssfSheet.addMergedRegion(new CellRangeAddress(dataRowStartIndex,dataRowStartIndex+rowSpan-1,PROJNAME_COL_INDEX,PROJNAME_COL_INDEX));
						}
						Cell cellTotal = row.createCell(PROJNAME_COL_INDEX);
						cellTotal.setCellStyle(leftDataColStyle);
						cellTotal.setCellValue(viewItem.getProjName());
						rowIndexForProj += rowSpan;
					}
					
					// The counter restarts per category, so each category's name goes on its first
					// row. In the example above, the first category is merged over rows 9–10 and
					// the second sits alone on row 11.
					if(countForCategory == 1) {
						int rowSpan = category.getRowSpan();
						if(rowSpan > 1) {
							ssfSheet.addMergedRegion(new CellRangeAddress(dataRowStartIndex,dataRowStartIndex+rowSpan-1,CATEGORY_COL_INDEX,CATEGORY_COL_INDEX));
						}
						Cell cellTotal = row.createCell(CATEGORY_COL_INDEX);
						cellTotal.setCellStyle(leftDataColStyle);
						cellTotal.setCellValue(category.getCategoryName());
						rowIndexForCategory += rowSpan;
					}
					
					Cell cellTypeName = row.createCell(TYPE_COL_INDEX);
					cellTypeName.setCellStyle(leftDataColStyle);
					cellTypeName.setCellValue(reportType.getTypeName());
					
					// One right-aligned cell per value, moving right from DATA_COL_START_INDEX in
					// the order the type supplies them.
					for(double val : reportType.getNumericCellValues()) {
						Cell cellVal = row.createCell(colIndex);
						cellVal.setCellStyle(rightDataColStyle);
						cellVal.setCellValue(val);
						colIndex++;
					}
					
					countForProj++;
					countForCategory++;
					dataRowStartIndex++;
				}
			}
		}
	}
	
	/**
	 * Builds an Excel number pattern with thousands grouping and inputValueScale fixed decimal
	 * places; a negative scale appends nothing.
	 */
	private String generateNumberFormatByScale(int inputValueScale){
		StringBuilder zeroTempleat = new StringBuilder();
		if(inputValueScale >= 0){
			zeroTempleat.append("#,##0");
			if(inputValueScale > 0){
				zeroTempleat.append(".");
				for(int i=0;i<inputValueScale;i++){
					zeroTempleat.append("0");
				}
			}
		}
		return zeroTempleat.toString();
	}

}
