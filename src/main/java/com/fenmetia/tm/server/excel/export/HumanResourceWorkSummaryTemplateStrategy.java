/*
 * Builds an .xlsx workbook (XSSFWorkbook) summarising human-resource work hours over one report
 * period. It writes labelled information lines, then one header row of five fixed columns plus one
 * column per day. Below come per-user blocks of time-code rows, each closed by a subtotal row, and
 * a final grand-total row. The constructor derives the dates, day count and resource bundle and
 * builds the styles; create then writes the information, header and data rows in that order and
 * sizes the columns. rowIdx is the shared row cursor: information rows advance it, the header is
 * written at its value, and data starts on the row after.
 */
package com.fenmetia.tm.server.excel.export;

import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.ResourceReport;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.server.report.HumanResourceWorkSummaryReport;

import java.util.Date;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.CreationHelper;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.VerticalAlignment;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HumanResourceWorkSummaryTemplateStrategy implements ExcelTemplateGenerateStrategy {
	
	private static final Logger LOG = LoggerFactory.getLogger(HumanResourceWorkSummaryTemplateStrategy.class);
	
	private Workbook book;
	private CreationHelper createHelper;
	private CtuResourceBundle rb;
	private Sheet ssfSheet;
	
	private HumanResourceWorkSummaryReport humanResourceWorkSummaryReport;
	
	private ResourceReport resourceReport;
	private User user;
	private CtuDate reportBeginDate;
	private CtuDate reportEndDate;
	private CtuDate nowDate;
	/**
	 * Number of day columns, counting both the begin and end dates, which is why the constructor
	 * adds one to daysBetween.
	 */
	private int days;
	
	private CellStyle leftDataColStyle;
	private CellStyle rightDataColStyle;
	
	/**
	 * Next free row; after initInformationRows it is the header row's index.
	 */
	private int rowIdx;

	public HumanResourceWorkSummaryTemplateStrategy(HumanResourceWorkSummaryReport humanResourceWorkSummaryReport, User user) {
		
		this.humanResourceWorkSummaryReport = humanResourceWorkSummaryReport;
		
		// May be null, in which case initInformationRows leaves out the report-name line.
		this.resourceReport = humanResourceWorkSummaryReport.getResourceReport();
		
		this.reportBeginDate = humanResourceWorkSummaryReport.getReportBeginDate();
		this.reportEndDate = humanResourceWorkSummaryReport.getReportEndDate();
		
		this.user = user;
		this.rb = user.getResourceBundle();
		
		// Moment shown as the preparation date in the information rows.
		this.nowDate = new CtuDate(new Date());
		
		this.days = reportBeginDate.daysBetween(reportEndDate) + 1;
		
		this.rowIdx = 0;
		
		this.book = new XSSFWorkbook();
		this.createHelper = book.getCreationHelper();
		this.ssfSheet = book.createSheet();
		
		initCellStyle();
		
	}

	@Override
	public Workbook create() {
		initInformationRows();
		initHeaderRows();
		initDataRows();
		
		// Covers the five fixed columns plus one per day. Widths are in 1/256ths of a character,
		// so adding 256 widens each auto-sized column by one character. This runs last so
		// auto-sizing measures the written content.
		for(int i=0; i<5+days; i++) {
			ssfSheet.autoSizeColumn(i);
			ssfSheet.setColumnWidth(i, ssfSheet.getColumnWidth(i) + 256);
		}
		return book;
	}

	private void initCellStyle() {
		
		// One 12-point font is shared by both styles.
		Font font = book.createFont();
		font.setFontHeightInPoints((short) 12);
		
		leftDataColStyle = book.createCellStyle();
		leftDataColStyle.setAlignment(HorizontalAlignment.LEFT);
		leftDataColStyle.setVerticalAlignment(VerticalAlignment.TOP);
		// Wrapping shows multi-line day task text on separate lines; genTimeReport raises the row
		// height to fit.
		leftDataColStyle.setWrapText(true);
		leftDataColStyle.setFont(font);
		
		rightDataColStyle = book.createCellStyle();
		rightDataColStyle.setAlignment(HorizontalAlignment.RIGHT);
		rightDataColStyle.setVerticalAlignment(VerticalAlignment.TOP);
		rightDataColStyle.setFont(font);
		
		//set default row height
		ssfSheet.setDefaultRowHeightInPoints(ssfSheet.getDefaultRowHeightInPoints() * (float)1.2);
		
	}
	
	private void initInformationRows() {
		
		Row row = ssfSheet.createRow(rowIdx++);
		Cell cell = row.createCell(0);
		cell.setCellValue(createHelper.createRichTextString(rb.getString("wm.label.title.hr_work_summary")));
		cell.setCellStyle(leftDataColStyle);
		
		// Five or six information rows are written depending on this check, so the header lands on
		// row 5 or row 6.
		if(resourceReport!=null) {
			cell = ssfSheet.createRow(rowIdx++).createCell(0);
			cell.setCellValue(createHelper.createRichTextString(rb.getString("wm.label.report_name") + " : " + resourceReport.getReportName()));
			cell.setCellStyle(leftDataColStyle);
		}
		
		cell = ssfSheet.createRow(rowIdx++).createCell(0);
		cell.setCellValue(createHelper.createRichTextString(rb.getString("wm.label.multi_proj_report_maker") + " : " + user.getUserName()));
		cell.setCellStyle(leftDataColStyle);
		
		cell = ssfSheet.createRow(rowIdx++).createCell(0);
		cell.setCellValue(createHelper.createRichTextString(rb.getString("wm.label.multi_proj_report_date") + " : " + nowDate.toString()));
		cell.setCellStyle(leftDataColStyle);
		
		cell = ssfSheet.createRow(rowIdx++).createCell(0);
		cell.setCellValue(createHelper.createRichTextString(rb.getString("wm.label.multi_proj_report_date_range") + " : " + reportBeginDate.toString() +"~"+ reportEndDate.toString()));
		cell.setCellStyle(leftDataColStyle);
		
		cell = ssfSheet.createRow(rowIdx++).createCell(0);
		cell.setCellValue(createHelper.createRichTextString(rb.getString("wm.label.resource_time_unit") + " : " + rb.getString("wm.label.resource_man_hours")));
		cell.setCellStyle(leftDataColStyle);
		
	}
	
	private void initHeaderRows() {
		int idx = 0;
		Row headerRowOne = ssfSheet.createRow(rowIdx);
		Cell cell = headerRowOne.createCell(idx++);
		cell.setCellValue(rb.getString("wm.label.resource_chart_human_resource"));
		cell.setCellStyle(leftDataColStyle);
		cell = headerRowOne.createCell(idx++);
		cell.setCellValue(rb.getString("wm.label.project_name"));
		cell.setCellStyle(leftDataColStyle);
		cell = headerRowOne.createCell(idx++);
		cell.setCellValue(rb.getString("wm.label.project_code"));
		cell.setCellStyle(leftDataColStyle);
		cell = headerRowOne.createCell(idx++);
		cell.setCellValue(rb.getString("wm.label.tm_rt"));
		cell.setCellStyle(leftDataColStyle);
		// idx is not incremented here and stays at 4, so day column d lands at 4 + d (columns 5
		// onward), matching the day columns in genTimeReport.
		cell = headerRowOne.createCell(idx);
		cell.setCellValue(rb.getString("wm.label.tm_ot"));
		cell.setCellStyle(leftDataColStyle);
		
		// The clone is stepped forward one day per column, while reportBeginDate is read again as
		// the start date in genTimeReport.
		CtuDate date = reportBeginDate.clone();
		for (int day=1; day<= days; day++) {
			cell = headerRowOne.createCell(idx + day);
			// The label is month/day followed by a weekday abbreviation, looked up in the bundle
			// under a key ending in getDayOfWeek() + 1.
			cell.setCellValue(date.getMonth() + "/" + date.getDay() + "("+rb.getString("wm.label.weekday_short."+(date.getDayOfWeek()+1))+")");
			cell.setCellStyle(leftDataColStyle);
			date.addDays(1);
		}
	}
	
	private void initDataRows() {
		int rowStartIndex = rowIdx;
		int rowEndIndex = rowIdx;
		
		for (HumanResourceWorkSummaryReport.UserReport userReport : humanResourceWorkSummaryReport.getUserReportsMap().values()) {
			
			// Each block begins on the row after the previous block's last row, so the first block
			// starts right under the header.
			rowStartIndex = rowEndIndex+1;
			// A block spans one row per time code plus one subtotal row. Example: with the header
			// on row 6 and a user with two time codes, start is 7 and end is 9; rows 7 and 8 hold
			// time codes, row 9 the subtotal, and the next user starts at 10.
			rowEndIndex = rowStartIndex + userReport.getTimeCodeReportsNumber();
			
			// The user's name cell is merged down the whole block, including the subtotal row.
			ssfSheet.addMergedRegion(new CellRangeAddress(rowStartIndex, rowEndIndex, 0, 0));
			Row row = ssfSheet.createRow(rowStartIndex);
			Cell cell = row.createCell(0);
			cell.setCellValue(userReport.getUserName() + "(" + userReport.getUserId() + ")");
			cell.setCellStyle(leftDataColStyle);
			
			int idx = 0;
			for (HumanResourceWorkSummaryReport.TimeCodeReport timeCodeReport : userReport.getTimeCodeReportsMap().values()) {
				
				// The first time code shares the row already created for the user's name.
				if(idx > 0) {
					row = ssfSheet.createRow(rowStartIndex+idx);
				}
				
				genTimeReport(timeCodeReport, row, 0);
				
				idx++;
				
			}
			
			// The subtotal follows the last time code and lands on rowEndIndex when the map's size
			// equals getTimeCodeReportsNumber.
			row = ssfSheet.createRow(rowStartIndex+idx);
			genTimeReport(userReport.getTimeCodeTotalReport(), row, 1);
		}
		
		// The grand total goes after the last block; with no users rowEndIndex is still the header
		// row, so the total sits directly under the header.
		Row row = ssfSheet.createRow(rowEndIndex+1);
		genTimeReport(humanResourceWorkSummaryReport.getTotalUserReport().getTimeCodeTotalReport(), row, 2);
		
	}
	
	/**
	 * 
	 * @param timeCodeReport
	 * @param row
	 * @param type 0:timecode 1:user 2:total
	 */
	private void genTimeReport(HumanResourceWorkSummaryReport.TimeCodeReport timeCodeReport, Row row, int type) {
		// Type 0 writes a full time-code row: name, id, hours and one cell per reported day. Types
		// 1 and 2 write only a label and the hour totals, merging label columns. The cell variable
		// declared in case 0 is scoped to the whole switch, so the later cases assign to it.
		switch(type) {
		
			case 0:
				Cell cell = row.createCell(1);
				cell.setCellValue(timeCodeReport.getName());
				cell.setCellStyle(leftDataColStyle);
				
				cell = row.createCell(2);
				cell.setCellValue(timeCodeReport.getId());
				cell.setCellStyle(leftDataColStyle);
				
				cell = row.createCell(3);
				cell.setCellValue(FormSetting.formatFloat(timeCodeReport.getActualRegularTime(), false, 1));
				cell.setCellStyle(rightDataColStyle);
				
				cell = row.createCell(4);
				cell.setCellValue(FormSetting.formatFloat(timeCodeReport.getActualOverTime(), false, 1));
				cell.setCellStyle(rightDataColStyle);
				
				// Days are walked in the same order as the header, so column 4 + day matches the
				// header's column for that date; days without a report leave no cell.
				CtuDate date = reportBeginDate.clone();
				int maxLines = 1;
				for (int day=1; day<=days; day++) {
					int yyyymmdd= date.getYYYYMMDD();
					if(timeCodeReport.containsDayReport(yyyymmdd)) {
						cell = row.createCell(4 + day);
						HumanResourceWorkSummaryReport.DayReport dayReport = timeCodeReport.getDayReport(yyyymmdd);
						String value = dayReport.getTasksForExcel();
						cell.setCellValue(value);
						cell.setCellStyle(leftDataColStyle);
						
						//calculate row height
						maxLines = Math.max(maxLines, value.split("\\r?\\n").length + 1);
					}
					date.addDays(1);
				}
				row.setHeightInPoints((ssfSheet.getDefaultRowHeightInPoints() * maxLines));
				break;
			case 1:
				// The subtotal label spans columns 1 and 2, the project name and code columns.
				ssfSheet.addMergedRegion(new CellRangeAddress(row.getRowNum(), row.getRowNum(), 1, 2));
				
				cell = row.createCell(1);
				cell.setCellValue(timeCodeReport.getName());
				cell.setCellStyle(rightDataColStyle);
				
				cell = row.createCell(3);
				cell.setCellValue(FormSetting.formatFloat(timeCodeReport.getActualRegularTime(), false, 1));
				cell.setCellStyle(rightDataColStyle);
				
				cell = row.createCell(4);
				cell.setCellValue(FormSetting.formatFloat(timeCodeReport.getActualOverTime(), false, 1));
				cell.setCellStyle(rightDataColStyle);
				break;
				
			case 2:
				// The grand-total label spans columns 0 to 2, taking in the user column as well.
				ssfSheet.addMergedRegion(new CellRangeAddress(row.getRowNum(), row.getRowNum(), 0, 2));
				
				cell = row.createCell(0);
				cell.setCellValue(timeCodeReport.getName());
				cell.setCellStyle(rightDataColStyle);
				
				cell = row.createCell(3);
				cell.setCellValue(FormSetting.formatFloat(timeCodeReport.getActualRegularTime(), false, 1));
				cell.setCellStyle(rightDataColStyle);
				
				cell = row.createCell(4);
				cell.setCellValue(FormSetting.formatFloat(timeCodeReport.getActualOverTime(), false, 1));
				cell.setCellStyle(rightDataColStyle);
				
				break;
		
		}
	}
	
	
}
