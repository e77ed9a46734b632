/*
 * Builds an Apache POI Excel workbook for one project's daily report. The caller constructs it
 * with the company, project, report date, target workbook and current DailyReport, then calls
 * createXls. createXls first runs prepareDrParameter, which loads report, contractor, calendar,
 * S-curve, finished-rate and additional-attribute data into the shared drParameterValues map. It
 * then lays out the main sheet on an eight-column grid (indexes 0–7), tracked by a running rowNum,
 * reading that map and per-question data from DailyReportIF. A second sheet lists contract work
 * items sorted by sequence number.
 */
package com.fenmetia.tm.server.report;

import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.DailyReport;
import com.fenmetia.tm.data.DailyReportAdditionalAttr;
import com.fenmetia.tm.data.DailyReportContractWorked;
import com.fenmetia.tm.data.DailyReportContractor;
import com.fenmetia.tm.data.DailyReportEquipmentCategory;
import com.fenmetia.tm.data.DailyReportHumanResource;
import com.fenmetia.tm.data.DailyReportMaterialQuantity;
import com.fenmetia.tm.data.DailyReportQuestionSetting;
import com.fenmetia.tm.data.DailyReportSpecificItem;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.ProjectBase;
import com.fenmetia.tm.data.SCurveDateAndValue;
import com.fenmetia.tm.data.dao.DailyReportDaoIF;
import com.fenmetia.tm.data.jasperreports.CrosstabAllEqualsComparator;
import com.fenmetia.tm.server.CalendarIF;
import com.fenmetia.tm.server.DailyReportIF;
import com.fenmetia.tm.server.DailyReportIFImpl;
import com.fenmetia.tm.server.GanttIF;
import com.fenmetia.tm.server.TMServerUtil;
import com.fenmetia.tm.server.calendar.CalendarHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Optional;

import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.VerticalAlignment;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.ss.util.RegionUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowire;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Configurable;
import org.springframework.beans.factory.aspectj.ConfigurableObject;

/**
 * For the daily report Xls
 */

@Configurable(autowire = Autowire.BY_TYPE)
public class ProjSummaryDailyReportXls implements ConfigurableObject {
    
	/**
	 * Integer report date from the constructor, used as the query key for the day's reports in
	 * both prepareDrParameter and createXls; the CtuDate values printed on the sheet come from the
	 * loaded reports instead.
	 */
	int reportDate;
    /**
     * Raw map from parameter names to values, filled by prepareDrParameter and read back by
     * createXls. createXls casts most entries to String and reportDate, commencementCtuDate and
     * scheduledCompletionCtuDate to CtuDate, so the value types put into the map must match those
     * casts.
     */
    HashMap drParameterValues = new HashMap();
    CtuResourceBundle rb = null;
    Company company = null;
    ProjectBase projInfo = null;
    Project proj = null;
    Workbook book = null;
    /**
     * Its key and root key select the material quantities, contract-worked rows and specific
     * items; the labour, equipment and free-text sections use the aggregate of all the day's
     * reports instead.
     */
    DailyReport nowDailyReport = null; // Now daily report , to find the sprecial item and material mgt.
    
    @Autowired
    private DailyReportDaoIF dailyReportDao;
    @Autowired
    private DailyReportIF dailyReportIF;
    @Autowired
    protected GanttIF ganttIF;
    @Autowired
    private CalendarIF calendarIF;
    
    private static final Logger logger = LoggerFactory.getLogger(DailyReportIFImpl.class);
    
    /**
     * projInfo is taken from proj.getProjBase() here, so proj must be non-null and the same
     * project base object is used by every later step.
     */
    public ProjSummaryDailyReportXls(CtuResourceBundle rb, Company company, Project proj, int reportDate, Workbook book , DailyReport nowDailyReport) {
        // The autowired fields stay null until @Configurable injects them. prepareDrParameter and
        // createXls both use them, so they cannot be called on an instance built without
        // injection.
        this.rb = rb;
        this.reportDate = reportDate;
        this.company = company;
        this.projInfo = proj.getProjBase();
        this.book = book;
        this.proj = proj;
        this.nowDailyReport = nowDailyReport;
    }
    
    /**
     * Fills drParameterValues with the header values the sheet prints: names, weather, day counts,
     * progress percentages, contract amounts, labour totals and the optional title, subtitle, note
     * and footer texts. createXls calls it before any layout step reads the map.
     */
    public void prepareDrParameter() throws ServerException {
        
        // This Optional is read with get() in several places below, so an empty result ends the
        // method with NoSuchElementException.
        Optional<DailyReport> dailyReport = dailyReportIF.getMainVersionDailyReport(company.getCompanyKey(), projInfo.getProjObjKey(), reportDate, 0);
        Optional<DailyReportContractor> contractor = dailyReportIF.getDailyReportContractor(company, projInfo.getProjObjKey(), 0, false);
        // An absent contractor record throws NoSuchElementException here. Its commencement and
        // completion dates, form number, change count and contract amounts feed the map.
        DailyReportContractor drConstractor = contractor.get();
        List<DailyReport> reportList = dailyReportIF.getAllMainVersionDailyReoprtByReportDate(company.getCompanyKey(), projInfo.getProjObjKey(), reportDate);
        // Labour rows of every report the service returns for the date are loaded by key and
        // aggregated, so the counts below cover the whole day, not nowDailyReport alone.
        List<DailyReportHumanResource> drHumanResource = dailyReportIF.aggregateDailyReportHumanResources(dailyReportIF.getDailyReportHumanResources(getReportKeyList(reportList)));
        Optional<DailyReportAdditionalAttr> additionalAttr = dailyReportIF.getDailyReportAdditionalAttr(company.getCompanyKey(), projInfo.getProjObjKey());
        // Working-day calendar for the project; with no additional attribute the holiday flag
        // defaults to true.
        CalendarHelper calendarHelper = calendarIF.getCalendarHelper(company.getCompanyKey(), proj.getProjObjKey(), additionalAttr.map(DailyReportAdditionalAttr::isHolidayIncluded).orElse(true));
        
        CtuDate baselineStart = projInfo.getBaselineStartDay();
        CtuDate baselineFinish = projInfo.getBaselineFinishDay();
        CtuDate reportCtuDate = dailyReport.get().getReportCtuDate();
        
        // Contract days are the helper's count from baseline start to baseline finish, or 0 when
        // either date is empty. Elapsed days run from baseline start to the report date, or are 1
        // when no baseline start is set.
        int contractDuration = !baselineStart.isEmpty() && !baselineFinish.isEmpty() ? calendarHelper.getDays(baselineStart, baselineFinish, true) : 0; 
        int totalContractDuration = baselineStart.isEmpty() ? 1 : calendarHelper.getDays(baselineStart, reportCtuDate, true); 
        // Remaining days never go negative: 300 contract days with 120 elapsed give 180, and 350
        // elapsed give 0.
        int lastContractDuration = Math.max(0, contractDuration - totalContractDuration);
        int extenionDays = 0; 
        // Extension days stay 0 unless a baseline finish exists and the last report date's
        // isYounger check against it holds. In that case they are the helper's day count from
        // baseline finish to that date, minus 1.
        if(!baselineFinish.isEmpty() && dailyReport.get().getLastReportCtuDate().isYounger(baselineFinish)){
            extenionDays = calendarHelper.getDays(baselineFinish,dailyReport.get().getLastReportCtuDate(), true) - 1;
        }
        
        // 包含start date 和 燕更日期一共有幾天
        int installDuration = drConstractor.getCommencementCtuDate().daysBetween(drConstractor.getScheduledCompletionCtuDate())+ 1; 
        
        // 第幾天施工
        int totalInstallDuration = nowDailyReport.getReportCtuDate().daysBetween(drConstractor.getCommencementCtuDate()) + 1;
        
        // installDuration and totalInstallDuration are both daysBetween results plus 1. The
        // remainder is set only while the elapsed count is below the total: 100 and 30 give 70,
        // while an elapsed count of 100 or more leaves 0.
        int lastInstallDuration = 0;
        
        if(totalInstallDuration < installDuration) {            
            lastInstallDuration = installDuration - totalInstallDuration;            
        }
       
        // Today's and cumulative labour totals are summed as doubles over the aggregated rows. An
        // empty list leaves both at 0.0, which String.valueOf later writes as "0.0".
        double dailyReportHrCount = 0;
        double dailyReportTotalHrCount = 0;
        
        for(DailyReportHumanResource drHr : drHumanResource) {
            dailyReportHrCount += drHr.getUsageAmount();
            dailyReportTotalHrCount += drHr.getTotalUsageAmount();
        }
        
        // getDayOfWeek() is shifted by one to form the resource key suffix, so a value of 0 looks
        // up wm.label.weekday_short.1.
        String dayOfWeek = String.valueOf(dailyReport.get().getReportCtuDate().getDayOfWeek() + 1);
                
        String subJrxmlPath = File.separator + "dailyReport" + File.separator;
        // The template directory and the crosstab comparator below are only placed in the map;
        // createXls does not read either entry.
        String subJrxmlDirPath = TMServerUtil.computeJrxmlFilePath(company, projInfo.getProjObjKey(), subJrxmlPath);
        
        drParameterValues.put("crosstabSortParameter", CrosstabAllEqualsComparator.newInstance());
        drParameterValues.put("JRXML_DIR", subJrxmlDirPath);
        drParameterValues.put("companyName", company.getCompanyName());
        drParameterValues.put("projName", projInfo.getProjName());
        drParameterValues.put("dayOfWeek", rb.getString("wm.label.weekday_short." + dayOfWeek)); //weekday
        drParameterValues.put("projID", projInfo.getProjID());
        drParameterValues.put("formNo", drConstractor.getFormNo());
        drParameterValues.put("projOfficeAddress", projInfo.getProjOfficeAddress());
        // Stored as the CtuDate object rather than text because createXls casts it back to build
        // the ROC-year fill date.
        drParameterValues.put("reportDate", dailyReport.get().getReportCtuDate()); //fill date
        drParameterValues.put("forenoonWeather", dailyReport.get().getForenoonWeatherStr(rb)); //weather morning
        drParameterValues.put("afternoonWeather", dailyReport.get().getAfternoonWeatherStr(rb)); //weather afternoon
        drParameterValues.put("orgName", dailyReport.get().getOrgName());
        // Day counts are stored as strings because createXls casts them to String when writing
        // cells.
        drParameterValues.put("contractDuration", String.valueOf(contractDuration)); //核准工期
        drParameterValues.put("totalContractDuration", String.valueOf(totalContractDuration)); //累積工期
        drParameterValues.put("lastContractDuration", String.valueOf(lastContractDuration)); //剩餘工期;
        drParameterValues.put("startCtuDate", projInfo.getStartCtuDate().toString()); //實際開工日期
        drParameterValues.put("installDuration", String.valueOf(installDuration)); //履約施工期間
        drParameterValues.put("totalInstallDuration", String.valueOf(totalInstallDuration)); //今日為履約施工期間第幾天
        drParameterValues.put("lastInstallDuration", String.valueOf(lastInstallDuration)); // 施工剩餘天數
        // Both baseline dates are stored as CtuDate objects. createXls prints an empty cell for an
        // empty date and otherwise formats the date with formatDateToROCYear.
        drParameterValues.put("commencementCtuDate", projInfo.getBaselineStartDay()); //開工日期
        drParameterValues.put("changedTimes", String.valueOf(drConstractor.getChangedTimes())); //第幾次變更設計
        drParameterValues.put("extenionDays", String.valueOf(extenionDays)); //展延日期
        drParameterValues.put("scheduledCompletionCtuDate", projInfo.getBaselineFinishDay()); //完工預定日期

        
        // 預定進度百分比
        String scurveFinishedRate = "";
        // The nightly S-curve value is used only when its date equals the report date; otherwise
        // the rate stays empty and the map receives just "%".
        if(dailyReport.isPresent()){
            SCurveDateAndValue sCurveData = ganttIF.getNightlySCurveData(company.getCompanyKey(), proj.getProjObjKey(), dailyReport.get().getReportDate());
            if(sCurveData.getDateValue() == dailyReport.get().getReportDate()) {
                scurveFinishedRate = sCurveData.getValueStr();
            }
            CtuDate baselineFinishDay = projInfo.getBaselineFinishDay();
            // When a baseline finish exists and baselineFinishDay.isYounger(report date) is false,
            // the rate is forced to "100.00" whatever the S-curve returned.
            if(!baselineFinishDay.isEmpty() && !baselineFinishDay.isYounger(dailyReport.get().getReportCtuDate())){
                scurveFinishedRate = "100.00";
            }
        }

        drParameterValues.put("schedulePercentage", scurveFinishedRate + "%"); //預定進度百分比
        
        // The actual finished rate is fetched through the transaction retry aspect
        int companyKey = company.getCompanyKey();
        int projObjKey = projInfo.getProjObjKey();
        int drReportDate = dailyReport.get().getReportDate();
        float finishedRate = dailyReportIF.getDailyReportActualFinishedRate(companyKey, projObjKey, drReportDate);
        // The rate is multiplied by 100 before FormSetting.formatFloat is called with 2 as its
        // precision argument, and "%" is appended; a rate of 0.4567 is passed in as 45.67.
        drParameterValues.put("performancePercentage", FormSetting.formatFloat((finishedRate* 100), false, 2) + "%");
        drParameterValues.put("contractMoneyStr", drConstractor.getContractMoneyStr(true));//工程變更前金額
        drParameterValues.put("changedContractMoneyStr", drConstractor.getChangedContractMoneyStr(true));//工程變更後金額
        drParameterValues.put("dailyReportHrCount", String.valueOf(dailyReportHrCount));
        drParameterValues.put("dailyReportTotalHrCount", String.valueOf(dailyReportTotalHrCount));
        drParameterValues.put("firmName", dailyReport.get().getFirmName());
        // The unit comes from the first aggregated labour row only; with no rows the hrUnit key is
        // never put.
        if(drHumanResource.size()>0) {
            drParameterValues.put("hrUnit", drHumanResource.get(0).getHrUnit());
        }
        
        // Note, title and footer fall back to "" when the attribute is absent or its text is
        // empty. The subtitle instead falls back to the default.daily_report_table_subtitle
        // resource.
        if(additionalAttr.isPresent() && !additionalAttr.get().getReportNote().isEmpty()) {
            drParameterValues.put("dailyReportNote",additionalAttr.get().getReportNote());
        }else {
            drParameterValues.put("dailyReportNote","");
        }
        if(additionalAttr.isPresent() && !additionalAttr.get().getTableTitle().isEmpty()) {
            drParameterValues.put("dailyReportOptionalTableTitle",additionalAttr.get().getTableTitle());     
        }else {
            drParameterValues.put("dailyReportOptionalTableTitle","");     
        }
        if(additionalAttr.isPresent() && !additionalAttr.get().getTableSubtitle().isEmpty()) {
            drParameterValues.put("dailyReportOptionalTableSubtitle",additionalAttr.get().getTableSubtitle());     
        }else {
            drParameterValues.put("dailyReportOptionalTableSubtitle",rb.getString("default.daily_report_table_subtitle"));    
        }
        if(additionalAttr.isPresent() && !additionalAttr.get().getTableFooter().isEmpty()) {
            drParameterValues.put("dailyReportOptionalTableFooter",additionalAttr.get().getTableFooter());     
        }else {
            drParameterValues.put("dailyReportOptionalTableFooter","");     
        }
        
    }
    
    /**
     * Returns the reports that findDailyReports finds with an extra SQL fragment: parent_obj_key
     * equal to root_obj_key and report_date equal to the int argument, appended as digits.
     * createXls calls this with the reportDate field, while prepareDrParameter uses the service's
     * method of the same name.
     */
    public List<DailyReport> getAllMainVersionDailyReoprtByReportDate(int reportDate) throws ServerException {
        List<DailyReport>  drList = new ArrayList();
        StringBuilder extraWhere = new StringBuilder();

        extraWhere.append(" AND dr.parent_obj_key = dr.root_obj_key");
        extraWhere.append(" AND dr.report_date = ");
        extraWhere.append(reportDate);
        
        drList = dailyReportIF.findDailyReports(company.getCompanyKey(), projInfo.getProjObjKey(), extraWhere.toString());
        
        return drList;
    }
    
    /**
     * Collects getDailyReportKey of each report in list order. An empty list gives an empty key
     * list, which is then passed to the labour and equipment lookups.
     */
    private List<Integer> getReportKeyList(List<DailyReport> reportList) {        
        List<Integer> reportKeyList = new ArrayList();
        
        for (DailyReport dr : reportList) {
            reportKeyList.add(dr.getDailyReportKey());
        }
        return reportKeyList;
    }
    
    /**
     * Turns a CtuDate's text into an ROC-era date: the text is split on "-", 1911 is subtracted
     * from the first part, and month and day are parsed as ints to drop leading zeros. A year part
     * of 2000 becomes 89 and a month part of 05 becomes 5. Empty text returns "" at once. Any
     * parse failure is swallowed and also returns "", including text with fewer than three parts,
     * where the missing index throws.
     */
    public String formatDateToROCYear(CtuDate ctuDateObj) {        
        String yyyymmddStr = ctuDateObj.toString();
        String yearResult = "";
        if (yyyymmddStr.length() == 0) {
            return yearResult;
        }   
        
        try {
            String[] yearStrArray = yyyymmddStr.split("-");
            
            int year = Integer.parseInt(yearStrArray[0]);
            year -= 1911;
            
            int month = Integer.parseInt(yearStrArray[1]);
            int day = Integer.parseInt(yearStrArray[2]);
            
            yearResult = String.format("%d年%d月%d日", year, month, day);
            
        } catch (Exception e) {}
        
        return yearResult;
    }

    /**
     * Builds every sheet and returns the same book given to the constructor. After the header
     * rows, rowNum points at the last written row, and each later section advances it before
     * createRow until the second sheet restarts at 0. Merged regions get thin borders in one pass
     * near the end, the specific-work block is then redrawn with medium borders, and columns are
     * auto-sized only after all rows exist.
     */
    public Workbook createXls() throws ServerException {
        prepareDrParameter();
        book.getCreationHelper();
        // The sheet name comes from a resource. POI's createSheet throws IllegalArgumentException
        // for an invalid name or one already used, so this resource and the value-table resource
        // must differ.
        Sheet sheet = book.createSheet(rb.getString("wm.label.daily_report_xls_title"));
        sheet.setDefaultRowHeightInPoints(15);  
        int rowNum = 0; //Row Number
        // Last column index of the grid. Full-width rows merge 0 to this value, and the auto-size
        // loops run up to it inclusive.
        int maxColumnNum = 7; //Max Column Number
        String token = " : "; //Colon
        // One 12-point font is shared by every style created below; only the optional title row
        // gets its own 16-point font.
        Font font = book.createFont();
        font.setFontName("新細明體");
        font.setFontHeightInPoints((short) 12);
        
        CellStyle styleFont = book.createCellStyle(); //Font
        styleFont.setFont(font);
        
        CellStyle styleBorder = book.createCellStyle(); //Border
        styleBorder.setFont(font);
        styleBorder.setBorderTop(BorderStyle.THIN);
        styleBorder.setBorderLeft(BorderStyle.THIN);
        styleBorder.setBorderRight(BorderStyle.THIN);
        styleBorder.setBorderBottom(BorderStyle.THIN);
        
        // Single Border
        CellStyle styleSingleBorder = book.createCellStyle(); //Border
        styleSingleBorder.setFont(font);
        styleSingleBorder.setBorderTop(BorderStyle.THIN);
        styleSingleBorder.setBorderLeft(BorderStyle.THIN);        
        styleSingleBorder.setBorderRight(BorderStyle.THIN);        
        styleSingleBorder.setBorderBottom(BorderStyle.THIN);     

        // Single Border , Center
        CellStyle styleSingleBorderCenter = book.createCellStyle(); //Border, Center
        styleSingleBorderCenter.setFont(font);
        styleSingleBorderCenter.setBorderTop(BorderStyle.THIN);
        styleSingleBorderCenter.setBorderLeft(BorderStyle.THIN);        
        styleSingleBorderCenter.setBorderRight(BorderStyle.THIN);        
        styleSingleBorderCenter.setBorderBottom(BorderStyle.THIN);    
        styleSingleBorderCenter.setAlignment(HorizontalAlignment.CENTER);
        
        CellStyle styleWrap = book.createCellStyle(); //Wrap
        styleWrap.setFont(font);
        styleWrap.setWrapText(true);
        
        CellStyle styleCenter = book.createCellStyle(); //Align Center
        styleCenter.setFont(font);
        styleCenter.setAlignment(HorizontalAlignment.CENTER);
        styleCenter.setVerticalAlignment(VerticalAlignment.CENTER);
        
        // The three Arc styles frame the specific-work block. The top row is medium on top, left
        // and right; middle rows are medium on left and right; the bottom row is medium on left,
        // right and bottom. Inner edges stay thin.
        CellStyle styleArcTop = book.createCellStyle(); // For thick rectangle
        styleArcTop.setFont(font);
        styleArcTop.setBorderTop(BorderStyle.MEDIUM);
        styleArcTop.setBorderLeft(BorderStyle.MEDIUM);
        styleArcTop.setBorderRight(BorderStyle.MEDIUM);
        styleArcTop.setBorderBottom(BorderStyle.THIN);
        
        CellStyle styleArcMid = book.createCellStyle(); // For thick rectangle
        styleArcMid.setFont(font);
        styleArcMid.setBorderTop(BorderStyle.THIN);
        styleArcMid.setBorderLeft(BorderStyle.MEDIUM);
        styleArcMid.setBorderRight(BorderStyle.MEDIUM);
        styleArcMid.setBorderBottom(BorderStyle.THIN);
        
        CellStyle styleArcBot = book.createCellStyle(); // For thick rectangle
        styleArcBot.setFont(font);
        styleArcBot.setBorderTop(BorderStyle.THIN);
        styleArcBot.setBorderLeft(BorderStyle.MEDIUM);
        styleArcBot.setBorderRight(BorderStyle.MEDIUM);
        styleArcBot.setBorderBottom(BorderStyle.MEDIUM);
        
        // Optional Table Title
        String dailyReportOptionalTableTitle = drParameterValues.get("dailyReportOptionalTableTitle").toString();
        if(dailyReportOptionalTableTitle != "") {
            // The optional title row is centered across columns 0–7 in a 16-point font and pushes
            // every later row down by one.
            CellStyle styleOptionalTableTitle = book.createCellStyle(); 
            Font font14 = book.createFont();
            font14.setFontName("新細明體");
            font14.setFontHeightInPoints((short) 16);
            styleOptionalTableTitle.setFont(font14);
            styleOptionalTableTitle.setAlignment(HorizontalAlignment.CENTER);
            styleOptionalTableTitle.setVerticalAlignment(VerticalAlignment.CENTER);
            Row row = sheet.createRow(rowNum);
            Cell cell = row.createCell(0);
            cell.setCellValue(dailyReportOptionalTableTitle);
            sheet.addMergedRegion(new CellRangeAddress(rowNum, rowNum, 0, maxColumnNum));
            cell.setCellStyle(styleOptionalTableTitle);
            rowNum = rowNum + 1;
        }
        
        // Table Subtitle
        String dailyReportOptionalTableSubtitle = 
            drParameterValues.get("dailyReportOptionalTableSubtitle").toString().isEmpty() ?
                rb.getString("wm.label.daily_report_xls_title") : drParameterValues.get("dailyReportOptionalTableSubtitle").toString();
        
        // The subtitle row is always written, centered and merged across 0–7. It uses the map's
        // subtitle, or the sheet-title resource when that entry is empty.
        Row row = sheet.createRow(rowNum);
        Cell cell = row.createCell(0);
        cell.setCellValue(dailyReportOptionalTableSubtitle);
        sheet.addMergedRegion(new CellRangeAddress(rowNum, rowNum, 0, maxColumnNum));
        cell.setCellStyle(styleCenter);
        rowNum = rowNum + 1;
        
        //Row2 [Number] ( Row Number: 1 )
        row = sheet.createRow(rowNum); //Row N
        cell = row.createCell(0);
        // Form number row: the label, the " : " token and the contractor's form number in one cell
        // merged across the full width.
        cell.setCellValue(rb.getString("wm.label.daily_report_xls_number") + token + drParameterValues.get("formNo"));
        cell.setCellStyle(styleFont);
        sheet.addMergedRegion(new CellRangeAddress(
                rowNum, //first row (0-based)
                rowNum, //last row  (0-based)
                0, //first column (0-based)
                7  //last column  (0-based)
        ));
        rowNum = rowNum + 1;
        
        //Row3 [Weather] & [Fill Date]( Row Number: 1 )
        //(indexOf)            0       1       2       3       4       5       6       7       8       9
        StringBuilder weatherStr = new StringBuilder();
        // Weather line: label, morning label and forenoon text, five spaces, then afternoon label
        // and text, each pair joined by " : ". It sits in column 0, merged over 0–3.
        weatherStr.append(rb.getString("wm.label.daily_report_xls_weather")).append(token).append(rb.getString("wm.label.daily_report_xls_morning")).append(token)
            .append(drParameterValues.get("forenoonWeather")).append("     ").append(rb.getString("wm.label.daily_report_xls_afternoon"))
            .append(token).append(drParameterValues.get("afternoonWeather"));

        row = sheet.createRow(rowNum); //Row N
        cell = row.createCell(0);
        cell.setCellValue(weatherStr.toString());
        cell.setCellStyle(styleFont);
        
// For Fill Date
        CtuDate ctuDateObj = (CtuDate)drParameterValues.get("reportDate");
        StringBuilder fillStr = new StringBuilder();
        // The fill date joins the report date's getROCYear, month and day through createYMD,
        // followed by the date label and weekday in parentheses. It sits in column 4, merged over
        // 4–7.
        fillStr.append(rb.getString("wm.label.daily_report_xls_fill_date")).append(token).
                append(createYMD(String.valueOf(ctuDateObj.getROCYear()), String.valueOf(ctuDateObj.getMonth()), String.valueOf(ctuDateObj.getDay()))).
                append("(").append(rb.getString("wm.label.daily_report_xls_date")).append(drParameterValues.get("dayOfWeek")).append(")");

        cell = row.createCell(4);
        cell.setCellValue(fillStr.toString());
        cell.setCellStyle(styleFont);
        sheet.addMergedRegion(new CellRangeAddress(
                rowNum, //first row (0-based)
                rowNum, //last row  (0-based)
                0, //first column (0-based)
                3  //last column  (0-based)
                ));
        
        sheet.addMergedRegion(new CellRangeAddress(
                rowNum, //first row (0-based)
                rowNum, //last row  (0-based)
                4, //first column (0-based)
                7  //last column  (0-based)
        ));
        rowNum = rowNum + 1;
        
        //Row4 [Proj Name] & [Constructor Name] ( Row Number: 1 )
        //(indexOf)            0       1       2       3       4       5       6       7       8       9
        row = sheet.createRow(rowNum); //Row N
        // Four label/value pairs, each merged over two columns (0–1, 2–3, 4–5, 6–7): project name,
        // then the firm name taken from the main-version report.
        createCell(0, row, cell, styleCenter, rb.getString("wm.label.daily_report_xls_proj_name"));
        createCell(2, row, cell, styleFont, (String)drParameterValues.get("projName"));
        createCell(4, row, cell, styleCenter, rb.getString("wm.label.daily_report_xls_constructor_name"));
        createCell(6, row, cell, styleFont, (String)drParameterValues.get("firmName"));
        
        sheet.addMergedRegion(new CellRangeAddress(
                rowNum, //first row (0-based)
                rowNum, //last row  (0-based)
                0, //first column (0-based)
                1  //last column  (0-based)
        ));
        
        sheet.addMergedRegion(new CellRangeAddress(
                rowNum, //first row (0-based)
                rowNum, //last row  (0-based)
                2, //first column (0-based)
                3  //last column  (0-based)
        ));
        
        sheet.addMergedRegion(new CellRangeAddress(
                rowNum, //first row (0-based)
                rowNum, //last row  (0-based)
                4, //first column (0-based)
                5  //last column  (0-based)
        ));
        
        sheet.addMergedRegion(new CellRangeAddress(
                rowNum, //first row (0-based)
                rowNum, //last row  (0-based)
                6, //first column (0-based)
                7  //last column  (0-based)
        ));
        rowNum = rowNum + 1;

        //Row5 [核准工期] & [累積工期] & [剩餘工期] & [展延工期] ( Row Number: 1 )
        //(indexOf)            0       1       2       3       4       5       6       7       8       9
        row = sheet.createRow(rowNum); //Row N
        // Eight single-bordered, unmerged cells alternating label and value for contract, elapsed,
        // remaining and extension days.
        createCell(0, row, cell, styleSingleBorder, rb.getString("wm.label.daily_report_xls_approved_date"));
        createCell(1, row, cell, styleSingleBorder, (String)drParameterValues.get("contractDuration"));
        createCell(2, row, cell, styleSingleBorder, rb.getString("wm.label.daily_report_xls_accumulation_date"));
        createCell(3, row, cell, styleSingleBorder, (String)drParameterValues.get("totalContractDuration"));
        createCell(4, row, cell, styleSingleBorder, rb.getString("wm.label.daily_report_xls_remaining_date"));
        createCell(5, row, cell, styleSingleBorder, (String)drParameterValues.get("lastContractDuration"));
        createCell(6, row, cell, styleSingleBorder, rb.getString("wm.label.daily_report_xls_extend_date"));
        createCell(7, row, cell, styleSingleBorder, (String)drParameterValues.get("extenionDays"));
        
        CtuDate startCtuDateObj = (CtuDate)drParameterValues.get("commencementCtuDate"); //開工日期
        rowNum = rowNum + 1;
        
        //Row6 [開工日期] & [完工日期] ( Row Number: 1 )
        //(indexOf)            0       1       2       3       4       5       6       7       8       9

        row = sheet.createRow(rowNum); //Row N
        createCell(0, row, cell, styleCenter, rb.getString("wm.label.daily_report_xls_start_date"));
        
        // An empty baseline date gets an empty cell; otherwise the cell holds
        // formatDateToROCYear's text, which is itself "" for unparsable text.
        if (startCtuDateObj.isEmpty()) {
            createCell(2, row, cell, styleCenter, "");
        } else {
            String resultDate = formatDateToROCYear(startCtuDateObj);
            createCell(2, row, cell, styleCenter, resultDate);
        }
        CtuDate completeCutDate = (CtuDate)drParameterValues.get("scheduledCompletionCtuDate");
        
        createCell(4, row, cell, styleCenter, rb.getString("wm.label.daily_report_xls_end_date"));
                
        if (completeCutDate.isEmpty()) {
            createCell(6, row, cell, styleCenter, "");
        } else {
            String resultDate = formatDateToROCYear(completeCutDate);
            createCell(6, row, cell, styleCenter, resultDate);
        }
        
        sheet.addMergedRegion(new CellRangeAddress(
                rowNum, //first row (0-based)
                rowNum, //last row  (0-based)
                0, //first column (0-based)
                1  //last column  (0-based)
        ));
        
        sheet.addMergedRegion(new CellRangeAddress(
                rowNum, //first row (0-based)
                rowNum, //last row  (0-based)
                2, //first column (0-based)
                3  //last column  (0-based)
        ));
        
        sheet.addMergedRegion(new CellRangeAddress(
                rowNum, //first row (0-based)
                rowNum, //last row  (0-based)
                4, //first column (0-based)
                5  //last column  (0-based)
        ));
        
        sheet.addMergedRegion(new CellRangeAddress(
                rowNum, //first row (0-based)
                rowNum, //last row  (0-based)
                6, //first column (0-based)
                7  //last column  (0-based)
        ));
        rowNum = rowNum + 1;
        
        //Row6 [預定進度%] & [實際進度%] ( Row Number: 1 )
        //(indexOf)            0       1       2       3       4       5       6       7       8       9
        row = sheet.createRow(rowNum); //Row N
        // Scheduled and actual progress percentages, in the same two-column merged pairs as the
        // project-name row.
        createCell(0, row, cell, styleCenter, rb.getString("wm.label.daily_report_xls_scheduled_progress"));
        createCell(2, row, cell, styleCenter, (String)drParameterValues.get("schedulePercentage"));
        createCell(4, row, cell, styleCenter, rb.getString("wm.label.daily_report_xls_actual_progress"));
        createCell(6, row, cell, styleCenter, (String)drParameterValues.get("performancePercentage"));
        
        sheet.addMergedRegion(new CellRangeAddress(
                rowNum, //first row (0-based)
                rowNum, //last row  (0-based)
                0, //first column (0-based)
                1  //last column  (0-based)
        ));
        
        sheet.addMergedRegion(new CellRangeAddress(
                rowNum, //first row (0-based)
                rowNum, //last row  (0-based)
                2, //first column (0-based)
                3  //last column  (0-based)
        ));
        
        sheet.addMergedRegion(new CellRangeAddress(
                rowNum, //first row (0-based)
                rowNum, //last row  (0-based)
                4, //first column (0-based)
                5  //last column  (0-based)
        ));
        
        sheet.addMergedRegion(new CellRangeAddress(
                rowNum, //first row (0-based)
                rowNum, //last row  (0-based)
                6, //first column (0-based)
                7  //last column  (0-based)
        ));

        // rowNum still points at the progress row here, so each section below increments it before
        // creating a row. The day's report list is loaded again, this time through this class's
        // own query.
        List<DailyReport> reportList = null;
        // On ServerException the stack trace is printed and the exception is passed on to the
        // caller.
        try {
            reportList = getAllMainVersionDailyReoprtByReportDate(reportDate);
        } catch (ServerException e) {
            e.printStackTrace();
            throw e;
        }//當天
        
        // The day's reports are combined into one DailyReport. Its company and root key select the
        // question settings and the specific item, and its answers fill the free-text sections.
        DailyReport dailyReport = dailyReportIF.aggregateDailyReports(company, projInfo.getProjObjKey(), reportDate, reportList);
        List<DailyReportQuestionSetting> allQuestionList = 
            dailyReportIF.getAllDailyReportQuestionSettings(dailyReport.getCompanyKey(), dailyReport.getRootObjKey(), true);
        // Labour and equipment rows are aggregated across all the day's reports, while material
        // quantities, contract-worked rows and specific items are read for nowDailyReport alone.
        List<DailyReportHumanResource> drHumanResource = dailyReportIF.aggregateDailyReportHumanResources(dailyReportIF.getDailyReportHumanResources(getReportKeyList(reportList)));
        List<DailyReportEquipmentCategory> drEquipmentCategory = dailyReportIF.aggregateDailyReportEquipmentCategories(dailyReportIF.getDailyReportEquipmentCategories(getReportKeyList(reportList)));
        List<DailyReportMaterialQuantity> drMaterialQuantity = dailyReportIF.getDailyReportMaterialQuantity(nowDailyReport.getDailyReportKey(), nowDailyReport.getRootObjKey());
        List<DailyReportContractWorked> drContractWorked = dailyReportIF.getDailyReportContractWorkedForExport(nowDailyReport);
        DailyReportSpecificItem drSpecificItem = dailyReportIF.getDailyReportSpecificItem(dailyReport.getCompanyKey(), dailyReport.getRootObjKey(), nowDailyReport.getDailyReportKey());
	      

        //============This part is for thick rectangle.================//
        int rowNumForThickStart = 0;
        // Row range of the specific-work block, restyled after the border pass. A start of 0 means
        // no construction-plan question was met, since a real start row always lies below the
        // header rows. If several such questions occur, the last one's rows win.
        int rowNumForThickEnd = 0;
        //=============================================================//
        
        
        for (DailyReportQuestionSetting question : allQuestionList) {
            // Each question setting picks one of four layouts, in list order: construction plan,
            // labour and equipment, material management, or a header row with the question's
            // free-text answer.
            if(question.isConstructionPlanType()) {
                // 契約數量 第一 第二 第三
                //Row [A] (Construction Planning)( Row Number: 1 )        
                rowNum = rowNum + 1;
                row = sheet.createRow(rowNum);
                createCell(0, row, cell, styleFont, question.formatQuestion(rb, true));
                sheet.addMergedRegion(new CellRangeAddress(
                        rowNum, //first row (0-based)
                        rowNum, //last row  (0-based)
                        0, //first column (0-based)
                        7  //last column  (0-based)
                        ));
                
                rowNum = rowNum + 1;
                row = sheet.createRow(rowNum);
                // Contract header row: columns 0–1 are merged for the combination number, followed
                // by item, unit, contract quantity, today's quantity, accumulated quantity and
                // note.
                createContractTitle(row, cell, styleSingleBorderCenter, rb);
                
                sheet.addMergedRegion(new CellRangeAddress(
                        rowNum, //first row (0-based)
                        rowNum, //last row  (0-based)
                        0, //first column (0-based)
                        1  //last column  (0-based)
                        ));
                
                
                // Summary
                for(DailyReportContractWorked drcw : drContractWorked) {
                    // Only summary contract-worked rows appear here; the second sheet lists the
                    // full set.
                    if(drcw.isSummary()) {
                        rowNum = rowNum + 1;
                        row = sheet.createRow(rowNum);
                        createContractCell(row, cell, styleSingleBorderCenter, styleWrap, drcw);
                        
                        sheet.addMergedRegion(new CellRangeAddress(
                                rowNum, //first row (0-based)
                                rowNum, //last row  (0-based)
                                0, //first column (0-based)
                                1  //last column  (0-based)
                                ));
                    }
                }
                
                rowNum = rowNum + 1;
                row = sheet.createRow(rowNum);
                // Header of the specific-work block. Its index starts the thick frame, and
                // rowNumForThickEnd then moves to each item row written after it.
                rowNumForThickStart = rowNum;
                createCell(0, row, cell, styleArcTop, rb.getString("wm.label.daily_report_construction_engineering_specific_work_project"));
                sheet.addMergedRegion(new CellRangeAddress(
                            rowNum, //first row (0-based)
                            rowNum, //last row  (0-based)
                            0, //first column (0-based)
                            7  //last column  (0-based)
                            )); //特殊作業空間加工計畫
              // With an empty first item, a lone "A." row is written and continue skips the second
              // and third items, so those print only when the first is non-empty. Either way the
              // block has at least two rows, so the end row always lies below the start row.
              if(drSpecificItem.getFirstSpecificItem().isEmpty()) {  
                    rowNum = rowNum + 1;
                    row = sheet.createRow(rowNum);                    
                    rowNumForThickEnd = rowNum;
                    createFirstSpItemCell(row, cell, styleFont, styleWrap, drSpecificItem);                    
                    sheet.addMergedRegion(new CellRangeAddress(
                            rowNum, //first row (0-based)
                            rowNum, //last row  (0-based)
                            0, //first column (0-based)
                            7  //last column  (0-based)
                            ));
                    continue;
                }              
                if(!drSpecificItem.getFirstSpecificItem().isEmpty()) {
                    rowNum = rowNum + 1;
                    row = sheet.createRow(rowNum);
                    rowNumForThickEnd = rowNum;
                    createFirstSpItemCell(row, cell, styleFont, styleWrap, drSpecificItem);
                    sheet.addMergedRegion(new CellRangeAddress(
                            rowNum, //first row (0-based)
                            rowNum, //last row  (0-based)
                            0, //first column (0-based)
                            7  //last column  (0-based)
                            ));
                }

                // The second and third items each add a "B." or "C." row only when non-empty,
                // extending the thick frame.
                if(!drSpecificItem.getSecondSpecificItem().isEmpty()) {
                    rowNum = rowNum + 1;
                    row = sheet.createRow(rowNum);
                    rowNumForThickEnd = rowNum;
                    createSecondSpItemCell(row, cell, styleFont, styleWrap, drSpecificItem);
                    sheet.addMergedRegion(new CellRangeAddress(
                            rowNum, //first row (0-based)
                            rowNum, //last row  (0-based)
                            0, //first column (0-based)
                            7  //last column  (0-based)
                            ));
                }
                if(!drSpecificItem.getThirdSpecificItem().isEmpty()) {
                    rowNum = rowNum + 1;
                    row = sheet.createRow(rowNum);
                    rowNumForThickEnd = rowNum;
                    createThirdSpItemCell(row, cell, styleFont, styleWrap, drSpecificItem);
                    sheet.addMergedRegion(new CellRangeAddress(
                            rowNum, //first row (0-based)
                            rowNum, //last row  (0-based)
                            0, //first column (0-based)
                            7  //last column  (0-based)
                            ));
                }             
            } else if(question.isHumanResourceOrEquipmentCategory()) { //人力機具資源
                //Row [A] (Human Resource)( Row Number: 1 )
                rowNum = rowNum + 1;
                row = sheet.createRow(rowNum);
                // Unlike the other question headers, this one uses the single-border style.
                createCell(0, row, cell, styleSingleBorder, question.formatQuestion(rb, true));
                sheet.addMergedRegion(new CellRangeAddress(
                        rowNum, //first row (0-based)
                        rowNum, //last row  (0-based)
                        0, //first column (0-based)
                        7  //last column  (0-based)
                ));
                
                rowNum = rowNum + 1;
                row = sheet.createRow(rowNum);
                // The header merges 0–1 for the labour type and 4–5 for the equipment name,
                // leaving columns 2, 3, 6 and 7 for the counts.
                createHrEqTitle(row, cell, styleSingleBorderCenter, rb);
                
                sheet.addMergedRegion(new CellRangeAddress(
                        rowNum, //first row (0-based)
                        rowNum, //last row  (0-based)
                        0, //first column (0-based)
                        1  //last column  (0-based)
                ));
                
                sheet.addMergedRegion(new CellRangeAddress(
                        rowNum, //first row (0-based)
                        rowNum, //last row  (0-based)
                        4, //first column (0-based)
                        5  //last column  (0-based)
                ));
                
        //HumanRes Value in this
                String[][] hrEqArray = getHrEqArray(drHumanResource, drEquipmentCategory);
                // One row per array line: labour name and counts in columns 0–3, equipment name
                // and counts in 4–7, with the shorter list's side blank. With both lists empty, no
                // data rows follow the header.
                for(String[] strings : hrEqArray) {
                    rowNum = rowNum + 1;
                    row = sheet.createRow(rowNum);
                    
                    createCell(0, row, cell, styleSingleBorder, strings[0]);
                    createCell(2, row, cell, styleSingleBorder, strings[1]);
                    createCell(3, row, cell, styleSingleBorder, strings[2]);
                    
        //EqCategory Value in this
                    createCell(4, row, cell, styleSingleBorder, strings[3]);
                    createCell(6, row, cell, styleSingleBorder, strings[4]);
                    createCell(7, row, cell, styleSingleBorder, strings[5]);
                    
                    sheet.addMergedRegion(new CellRangeAddress(
                                    rowNum, //first row (0-based)
                                    rowNum, //last row  (0-based)
                                    0, //first column (0-based)
                                    1  //last column  (0-based)
                    ));
                    
                    sheet.addMergedRegion(new CellRangeAddress(
                            rowNum, //first row (0-based)
                            rowNum, //last row  (0-based)
                            4, //first column (0-based)
                            5  //last column  (0-based)
                   ));
                }
            } else if(question.isMaterialMgt()) { //材料管理
                //Row [A] (Material Management)( Row Number: 1 )
                rowNum = rowNum + 1;
                row = sheet.createRow(rowNum);
                createCell(0, row, cell, styleFont, question.formatQuestion(rb, true));
                sheet.addMergedRegion(new CellRangeAddress(
                        rowNum, //first row (0-based)
                        rowNum, //last row  (0-based)
                        0, //first column (0-based)
                        7  //last column  (0-based)
                ));
        
                rowNum = rowNum + 1;
                row = sheet.createRow(rowNum);
                // The material header merges 0–1 for the name and 6–7 for the note; each material
                // row below repeats those merges.
                createMaterialTitle(row, cell, styleSingleBorderCenter, rb);
                
                sheet.addMergedRegion(new CellRangeAddress(
                        rowNum, //first row (0-based)
                        rowNum, //last row  (0-based)
                        0, //first column (0-based)
                        1  //last column  (0-based)
                ));
                
                sheet.addMergedRegion(new CellRangeAddress(
                        rowNum, //first row (0-based)
                        rowNum, //last row  (0-based)
                        6, //first column (0-based)
                        7  //last column  (0-based)
               ));
                
                for(DailyReportMaterialQuantity drmq : drMaterialQuantity) {
                    rowNum = rowNum + 1;
                    row = sheet.createRow(rowNum);
                    createMaterialCell(row, cell, styleSingleBorder, styleWrap, drmq);
                    
                    sheet.addMergedRegion(new CellRangeAddress(
                            rowNum, //first row (0-based)
                            rowNum, //last row  (0-based)
                            0, //first column (0-based)
                            1  //last column  (0-based)
                   ));
                    
                    sheet.addMergedRegion(new CellRangeAddress(
                            rowNum, //first row (0-based)
                            rowNum, //last row  (0-based)
                            6, //first column (0-based)
                            7  //last column  (0-based)
                   ));
                }           
            } else { 
                
                //Row7 [A] (Work Brief) ( Row Number: 1 )        
                rowNum = rowNum + 1;
                row = sheet.createRow(rowNum);
                // Any other question prints its formatted text, then one row merged across 0–7
                // holding the combined report's answer for the question's reference number.
                createCell(0, row, cell, styleFont, question.formatQuestion(rb, true));
                sheet.addMergedRegion(new CellRangeAddress(
                        rowNum, //first row (0-based)
                        rowNum, //last row  (0-based)
                        0, //first column (0-based)
                        7  //last column  (0-based)
                        ));
                
                //Row8 [BriefInfo] ( Row Number: 1 )        
                rowNum = rowNum + 1;
                row = sheet.createRow(rowNum);
                // An empty answer gets a single-bordered cell; a non-empty one uses the wrap
                // style.
                if (dailyReport.getAnswer(question.getQuestionRefNo()).isEmpty()) {
                    createCell(0, row, cell, styleSingleBorder, rb.getString(""));
                } else {
                    createCell(0, row, cell, styleWrap, dailyReport.getAnswer(question.getQuestionRefNo()));
                }
                
                sheet.addMergedRegion(new CellRangeAddress(
                        rowNum, //first row (0-based)
                        rowNum, //last row  (0-based)
                        0, //first column (0-based)
                        7  //last column  (0-based)
                        ));
            
            }  
        }
         
// Optional Table Footer 
        Optional<DailyReportAdditionalAttr> additionalAttr = dailyReportIF.getDailyReportAdditionalAttr(company.getCompanyKey(), projInfo.getProjObjKey());
        // The footer row is added whenever the attribute exists, even if its footer text is empty.
        // The attribute is fetched again here rather than read from the map.
        if(additionalAttr.isPresent()) {
            rowNum = rowNum + 1;
            row = sheet.createRow(rowNum);
            createCell(0, row, cell, styleFont, additionalAttr.get().getTableFooter());            
            sheet.addMergedRegion(new CellRangeAddress(
                    rowNum, //first row (0-based)
                    rowNum, //last row  (0-based)
                    0, //first column (0-based)
                    7  //last column  (0-based)
            ));
        }
        
        // Thin borders go on each merged region that exists on this sheet at this point. Regions
        // added later, such as the contract-note row, and those on the second sheet are not
        // included.
        int numMerged = sheet.getNumMergedRegions();
        for(int i = 0; i < numMerged; i++) {
            CellRangeAddress mergedRegions = sheet.getMergedRegion(i);
            RegionUtil.setBorderTop(BorderStyle.THIN, mergedRegions, sheet);
            RegionUtil.setBorderLeft(BorderStyle.THIN, mergedRegions, sheet);
            RegionUtil.setBorderRight(BorderStyle.THIN, mergedRegions, sheet);
            RegionUtil.setBorderBottom(BorderStyle.THIN, mergedRegions, sheet);
        }
        
        //The code below is making the specific worl as a big rectangle
        if(rowNumForThickStart > 0) {
        // This runs after the thin-border pass so the Arc styles replace the borders it set on
        // these rows. Cell 0 keeps its text and only gets a new style; cells 1–7 are created with
        // the same style so the frame spans the full merged width.
        sheet.getRow(rowNumForThickStart).getCell(0).setCellStyle(styleArcTop);
        for(int i=1; i < 8;i++) {
            sheet.getRow(rowNumForThickStart).createCell(i).setCellStyle(styleArcTop);
        }        
        
        // Rows strictly between start and end get the middle style: start 20 and end 23 restyle
        // rows 21 and 22. For a two-row block this loop runs zero times.
        for(int i= rowNumForThickStart+ 1; i < rowNumForThickEnd; i++) {
            sheet.getRow(i).getCell(0).setCellStyle(styleArcMid);
            for(int k=1; k < 8; k++) {
                sheet.getRow(i).createCell(k).setCellStyle(styleArcMid);
            }
        }        
        sheet.getRow(rowNumForThickEnd).getCell(0).setCellStyle(styleArcBot);
        for(int i=1; i < 8;i++) {
            sheet.getRow(rowNumForThickEnd).createCell(i).setCellStyle(styleArcBot);
        }
        }
           

        
        //Row [contract manager]
        rowNum = rowNum + 1;
        // Contract-note label row, not merged. The next row holds the report note, or the
        // empty-answer resource when the attribute is absent or its note is empty.
        row = sheet.createRow(rowNum);
        createCell(0, row, cell, styleFont, rb.getString("wm.label.daily_report_xls_contract_note") + token);  //"契約項目備註:"
        
        if(additionalAttr.isEmpty() || additionalAttr.get().getReportNote().isEmpty()) {
            rowNum = rowNum + 1;
            row = sheet.createRow(rowNum);
            createCell(0, row, cell, styleWrap, rb.getString("wm.label.daily_report_answer_empty"));
            
            sheet.addMergedRegion(new CellRangeAddress(
                    rowNum, //first row (0-based)
                    rowNum, //last row  (0-based)
                    0, //first column (0-based)
                    7  //last column  (0-based)
            ));
        } else {
            rowNum = rowNum + 1;
            row = sheet.createRow(rowNum);
            createCell(0, row, cell, styleWrap, additionalAttr.get().getReportNote());
            
            sheet.addMergedRegion(new CellRangeAddress(
                    rowNum, //first row (0-based)
                    rowNum, //last row  (0-based)
                    0, //first column (0-based)
                    7  //last column  (0-based)
            ));
        }
        
        // Auto-sizing measures the cells present at call time, so it runs only after every row of
        // this sheet is written.
        for(int i=0; i<=maxColumnNum; i++){
            sheet.autoSizeColumn(i);
        }
        
// this part is for the new sheet contains drContractDetail 
        rowNum = 0; 
        // Second sheet for contract work items. rowNum restarts at 0, and the title is merged over
        // seven columns (0–6).
        Sheet sheetForValue = book.createSheet(rb.getString("wm.label.daily_report_xls_value_table"));
              
        row = sheetForValue.createRow(rowNum); //Row N
        createCell(0, row, cell, styleCenter, rb.getString("wm.label.daily_report_xls_value_table")); //透析表
        sheetForValue.addMergedRegion(new CellRangeAddress(
                rowNum, //first row (0-based)
                rowNum, //last row  (0-based)
                0, //first column (0-based)
                6  //last column  (0-based)
    ));
        rowNum = rowNum + 1;

        row = sheetForValue.createRow(rowNum);
        createValueTableTitle(row, cell, styleCenter, rb);
        
        // Sorts drContractWorked in place by getSeqNo. The main sheet has already used this list,
        // so its summary rows follow the service's return order instead.
        drContractWorked.sort(Comparator.comparing(DailyReportContractWorked::getSeqNo));
        
        // Every contract-worked item, summary or not, gets a row here.
        for(DailyReportContractWorked detail : drContractWorked) {
            rowNum = rowNum + 1;
            row = sheetForValue.createRow(rowNum);
            createContractDetailCell(row, cell, styleCenter, styleWrap, styleFont, detail);  
       }
        
        for(int i=0; i<=maxColumnNum; i++){
            sheetForValue.autoSizeColumn(i);
        }
        return book;
    }
    
    /**
     * Lays labour and equipment side by side in a grid of six string columns, as tall as the
     * larger list. Every cell starts as "" so the shorter list's columns stay blank: 3 labour rows
     * and 1 equipment row give 3 rows, with columns 3–5 empty in the last two. Columns 0–2 hold
     * labour name, today's amount and cumulative amount; 3–5 hold the same for equipment.
     */
    private String[][] getHrEqArray(List<DailyReportHumanResource> drHumanResource, List<DailyReportEquipmentCategory> drEquipmentCategory) {
        
        int rowMax = 0;
        
        if(drHumanResource.size() > drEquipmentCategory.size()) {
            rowMax = drHumanResource.size();
        } else {
            rowMax = drEquipmentCategory.size();
        }
 
        String[][] hrEqArray = new String[rowMax][6];
        
        for(int i=0; i < hrEqArray.length; i++) {
        	for(int j=0; j < hrEqArray[i].length; j++) {
        		hrEqArray[i][j]="";
        	}
        }
        
        int i = 0;
        for(DailyReportHumanResource drhr : drHumanResource) {
            hrEqArray[i][0] = drhr.getName(); //"人力名稱"
            hrEqArray[i][1] = String.valueOf(drhr.getUsageAmount()); //"本日數量"
            hrEqArray[i][2] = String.valueOf(drhr.getTotalUsageAmount()); //"累積數量"
            i++;
        }
        
        int j = 0;
        for(DailyReportEquipmentCategory drec : drEquipmentCategory) {
            hrEqArray[j][3] = drec.getCategoryName(); //"機具名稱"
            hrEqArray[j][4] = String.valueOf(drec.getUsageAmount()); //"本日數量"
            hrEqArray[j][5] = String.valueOf(drec.getTotalUsageAmount()); //"累積數量"
            j++;
        }
        return hrEqArray;
    }
    
    /**
     * Header for contract-worked rows; column 1 is left out because callers merge it into column
     * 0.
     */
    private void createContractTitle(Row row, Cell cell, CellStyle font, CtuResourceBundle rb) {          
        createCell(0, row, cell, font, rb.getString("wm.label.daily_report_contract_number")); //"合併編號"  
        createCell(2, row, cell, font, rb.getString("wm.label.daily_report_contract_item")); //"費用項目"
        createCell(3, row, cell, font, rb.getString("wm.label.daily_report_contract_unit")); //"單位"
        createCell(4, row, cell, font, rb.getString("wm.label.daily_report_contract_contract_number")); //"契約數量"
        createCell(5, row, cell, font, rb.getString("wm.label.daily_report_contract_quantity_finished")); //"本日完成數量"
        createCell(6, row, cell, font, rb.getString("wm.label.daily_report_contract_all_quantity_finished")); //"累積完成數量"
        createCell(7, row, cell, font, rb.getString("wm.label.daily_report_contract_note")); //"備註"
    }
    
    /**
     * Columns 1 and 5 are left out because callers merge them into columns 0 and 4.
     */
    private void createHrEqTitle(Row row, Cell cell, CellStyle font, CtuResourceBundle rb) {          
        createCell(0, row, cell, font, rb.getString("wm.label.daily_report_xls_hr_type")); //"人力類別"  
        createCell(2, row, cell, font, rb.getString("wm.label.daily_report_xls_hr_labor_today")); //"本日人數"
        createCell(3, row, cell, font, rb.getString("wm.label.daily_report_xls_hr_accumulation_amount")); //"累積人數"
        createCell(4, row, cell, font, rb.getString("wm.label.daily_report_xls_eq_name")); //"機具名稱"
        createCell(6, row, cell, font, rb.getString("wm.label.daily_report_xls_eq_amount_today")); //"本日數量"
        createCell(7, row, cell, font, rb.getString("wm.label.daily_report_xls_eq_accumulation_amount")); //"累積數量"
    }
    
    /**
     * The value-table header uses seven unmerged columns, 0–6, matching createContractDetailCell.
     */
    private void createValueTableTitle(Row row, Cell cell, CellStyle font, CtuResourceBundle rb) {          
        createCell(0, row, cell, font, rb.getString("wm.label.daily_report_xls_value_seq")); //"項次"  
        createCell(1, row, cell, font, rb.getString("wm.label.daily_report_xls_value_name")); //"項目名稱"
        createCell(2, row, cell, font, rb.getString("wm.label.daily_report_xls_value_unit")); //"單位"
        createCell(3, row, cell, font, rb.getString("wm.label.daily_report_xls_value_contract_amount")); //"契約數量"
        createCell(4, row, cell, font, rb.getString("wm.label.daily_report_xls_value_completed_amount_today")); //"本日完成數量"
        createCell(5, row, cell, font, rb.getString("wm.label.daily_report_xls_value_accumulation_completed_amount")); //"累積完成數量"
        createCell(6, row, cell, font, rb.getString("wm.label.daily_report_xls_value_accumulation_note")); //"備註"
    }
    

    
    /**
     * Column 1 is left out for the merged 0–1 name, and column 7 falls under the 6–7 note merge.
     */
    private void createMaterialTitle(Row row, Cell cell, CellStyle font, CtuResourceBundle rb) {          
        createCell(0, row, cell, font, rb.getString("wm.label.daily_report_xls_material_name")); //"財料名稱"  
        createCell(2, row, cell, font, rb.getString("wm.label.daily_report_xls_material_unit")); //"單位"
        createCell(3, row, cell, font, rb.getString("wm.label.daily_report_xls_material_design_amount")); //"設計數量"
        createCell(4, row, cell, font, rb.getString("wm.label.daily_report_xls_material_amount_today")); //"本日數量"
        createCell(5, row, cell, font, rb.getString("wm.label.daily_report_xls_material_accumulation_amount")); //"累積數量"
        createCell(6, row, cell, font, rb.getString("wm.label.daily_report_xls_material_note")); //"備註"
    }
    
    /**
     * Summary contract row: contract quantity is formatted with precision argument 2, and today's
     * and accumulated amounts with 5. The value-table sheet uses 2 for all three.
     */
    private void createContractCell(Row row, Cell cell, CellStyle styleCenter, CellStyle styleWrap,
                    DailyReportContractWorked drcw) {
        
        createCell(0, row, cell, styleCenter, drcw.getCombinationNumber());        
        createCell(2, row, cell, styleCenter, drcw.getItem());
        createCell(3, row, cell, styleCenter, drcw.getUnit());
        createCell(4, row, cell, styleCenter, CtuUtil.formatFloatPoint(drcw.getContractQuantity(), 2));
        createCell(5, row, cell, styleCenter, CtuUtil.formatFloatPoint(drcw.getUsageAmount(), 5));
        createCell(6, row, cell, styleCenter, CtuUtil.formatFloatPoint(drcw.getAccumulateAmount(), 5));
        createCell(7, row, cell, styleCenter, drcw.getNote());
    }
    /**
     * Each specific-item row puts its text in column 0 behind a fixed "A.", "B." or "C." prefix;
     * the caller merges the row across 0–7.
     */
    private void createFirstSpItemCell(Row row, Cell cell, CellStyle styleCenter, CellStyle styleWrap, DailyReportSpecificItem drcw) {       
        createCell(0, row, cell, styleCenter, "A." + drcw.getFirstSpecificItem());
    }
    private void createSecondSpItemCell(Row row, Cell cell, CellStyle styleCenter, CellStyle styleWrap, DailyReportSpecificItem drcw) {        
        createCell(0, row, cell, styleCenter, "B." + drcw.getSecondSpecificItem());
    }
    
    private void createThirdSpItemCell(Row row, Cell cell, CellStyle styleCenter, CellStyle styleWrap, DailyReportSpecificItem drcw) {        
        createCell(0, row, cell, styleCenter, "C." + drcw.getThirdSpecificItem());
    }
    
    /**
     * Combination number and item name use the plain font, unit and quantities the centered style,
     * and the note the wrap style.
     */
    private void createContractDetailCell(Row row, Cell cell, CellStyle styleCenter, CellStyle styleWrap, CellStyle styleFont,
                    DailyReportContractWorked drcw) {
        createCell(0, row, cell, styleFont, drcw.getCombinationNumber());
        createCell(1, row, cell, styleFont, drcw.getItem());
        createCell(2, row, cell, styleCenter, drcw.getUnit());
        createCell(3, row, cell, styleCenter, CtuUtil.formatFloatPoint(drcw.getContractQuantity(), 2));
        createCell(4, row, cell, styleCenter, CtuUtil.formatFloatPoint(drcw.getUsageAmount(), 2));
        createCell(5, row, cell, styleCenter, CtuUtil.formatFloatPoint(drcw.getAccumulateAmount(), 2));
        createCell(6, row, cell, styleWrap, drcw.getNote());        
    }
    
    /**
     * Material row: quantity, today's usage and total are formatted with precision argument 2, and
     * the memo goes in column 6 with the wrap style.
     */
    private void createMaterialCell(Row row, Cell cell, CellStyle styleCenter, CellStyle styleWrap,
                    DailyReportMaterialQuantity drmq) {
        
        createCell(0, row, cell, styleCenter, drmq.getName());        
        createCell(2, row, cell, styleCenter, drmq.getUnit());
        createCell(3, row, cell, styleCenter, CtuUtil.formatFloatPoint(drmq.getQuantity(), 2));
        createCell(4, row, cell, styleCenter, CtuUtil.formatFloatPoint(drmq.getUsageAmount(), 2));
        createCell(5, row, cell, styleCenter, CtuUtil.formatFloatPoint(drmq.getTotal(), 2));
        createCell(6, row, cell, styleWrap, drmq.getMemo());
    }
    
    /**
     * Creates a cell at cellNum with a string value and style. The cell argument is reassigned
     * locally, so the caller's variable is unchanged.
     */
    private void createCell(int cellNum, Row row, Cell cell, CellStyle font, String str) {            
        cell = row.createCell(cellNum);            
        cell.setCellValue(str);
        cell.setCellStyle(font);
    }
    
    /**
     * Puts the localized year, month and day labels after each part in turn, so parts "12", "3"
     * and "4" give "12", year label, "3", month label, "4", day label.
     */
    private String createYMD (String y, String m, String d) {
        StringBuilder ymd = new StringBuilder();
        return ymd.append(y).append(rb.getString("wm.label.daily_report_xls_year")).append(m).append(rb.getString("wm.label.daily_report_xls_month")).append(d).append(rb.getString("wm.label.daily_report_xls_day")).toString();
    }
    
}
