/*
 * Builds the data for a printed daily construction report. It produces a map of named header
 * values and a list of beans, one per question section, each carrying table rows.
 * prepareDrParameter fills the shared drParameterValues map from the project, the contractor,
 * human-resource rows, specific items, the S-curve and the additional attributes, and
 * getParameters runs it and returns that map. getBeans fetches the section lists, pads the
 * human-resource and equipment tables to equal height and flattens every list into
 * label/sequence/value sub-beans through the gen*BeanList and add*SubBean pairs. Both public
 * builders rely on the Spring-injected service fields and on the resource bundle given to the
 * constructor.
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
import com.fenmetia.tm.data.jasperreports.CrosstabAllEqualsComparator;
import com.fenmetia.tm.data.jasperreports.DailyReportBean;
import com.fenmetia.tm.data.jasperreports.DailyReportSubBean;
import com.fenmetia.tm.server.CalendarIF;
import com.fenmetia.tm.server.DailyReportIF;
import com.fenmetia.tm.server.DailyReportIFImpl;
import com.fenmetia.tm.server.GanttIF;
import com.fenmetia.tm.server.TMServerUtil;
import com.fenmetia.tm.server.calendar.CalendarHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowire;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Configurable;

@Configurable(autowire = Autowire.BY_TYPE)
public class ProjDailyReport {
	@Autowired
	private DailyReportIF dailyReportIF;
	
	@Autowired
	protected GanttIF ganttIF;
	
	@Autowired
	private CalendarIF calendarIF;

	/**
	 * Report whose header values prepareDrParameter reads; getBeans works from its own argument
	 * instead.
	 */
	DailyReport dailyReport = null;
	
	/**
	 * Shared output of prepareDrParameter; getParameters hands out this same instance, and a later
	 * call overwrites keys in place rather than building a new map.
	 */
	HashMap<String,Object> drParameterValues = new HashMap<String,Object>();

	/**
	 * Bundle used for every label, weekday name and default subtitle in both the header map and
	 * the sub-beans.
	 */
	CtuResourceBundle rb = null;

	private static final org.slf4j.Logger log = org.slf4j.LoggerFactory.getLogger(DailyReportIFImpl.class);

	/**
	 * Splits a dash-separated year-month-day string, subtracts 1911 from the year and formats the
	 * three numbers with the 年/月/日 suffixes; e.g. "2024-03-05" gives 113, 3, 5 and returns
	 * "113年3月5日", with leading zeros dropped by parseInt and %d.
	 */
	public String formatDateToROCYear(String yyyymmddStr) {
		String yearResult = "";
		String[] yearStrArray;
		int year;
		int month;
		int day;
		// An empty input skips parsing and returns "", as does any string whose parts are missing
		// or not numeric, because the catch leaves yearResult unchanged.
		if(!yyyymmddStr.isEmpty()){
			try {
				yearStrArray = yyyymmddStr.split("-");
				year = Integer.parseInt(yearStrArray[0]);
				year = year - 1911;
				month = Integer.parseInt(yearStrArray[1]);
				day = Integer.parseInt(yearStrArray[2]);
				
				yearResult = String.format("%d年%d月%d日", year, month, day);
			} catch (Exception e) {
				// a malformed date yields an empty result
			}
		}
		
		return yearResult;
	}
	
	
	public ProjDailyReport(CtuResourceBundle rb, DailyReport dailyReport) {
		super();
		this.rb = rb;
		this.dailyReport = dailyReport;
	}
	/**
	 * Callers must run this before reading drParameterValues, and a contractor record must exist
	 * for the report's root and org keys, since get() on an empty Optional throws
	 * NoSuchElementException.
	 */
	public void prepareDrParameter(Company company, Project proj) throws ServerException {
			ProjectBase projInfo;
			Optional<DailyReportContractor> opDrConstractor = dailyReportIF.getDailyReportContractor(company, dailyReport.getRootObjKey(), dailyReport.getOrgObjKey(), false);
			DailyReportContractor drConstractor = opDrConstractor.get();
			List<DailyReportHumanResource> drHumanResource = dailyReportIF.getDailyReportHumanResources(dailyReport.getDailyReportKey(), true);

			// May be empty; every later use either defaults holiday handling to true or falls back
			// to an empty or bundle-supplied string.
			Optional<DailyReportAdditionalAttr> additionalAttr = dailyReportIF.getDailyReportAdditionalAttr(company.getCompanyKey(), proj.getProjObjKey());
			
			projInfo = proj.getProjBase();
			
			// calendar must follow isHolidayIncluded setting for daily report
			CalendarHelper calendarHelper = calendarIF.getCalendarHelper(company.getCompanyKey(), proj.getProjObjKey(), 
					additionalAttr.map(DailyReportAdditionalAttr::isHolidayIncluded).orElse(true));

			CtuDate baselineStart = projInfo.getBaselineStartDay();
			CtuDate baselineFinish = projInfo.getBaselineFinishDay();
			CtuDate reportCtuDate = dailyReport.getReportCtuDate();
			
			// Contract length in calendar-helper days between baseline start and finish, or 0 when
			// either baseline date is missing.
			int contractDuration = (baselineStart.isEmpty() || baselineFinish.isEmpty()) ? 0 : calendarHelper.getDays(baselineStart, baselineFinish, true);
			// Days elapsed from baseline start to the report date; with no baseline start this is
			// 1, not 0.
			int totalContractDuration = baselineStart.isEmpty() ? 1 : calendarHelper.getDays(baselineStart, reportCtuDate, true);
			// Remaining contract days, clamped so an overrun shows 0; e.g. 100 contract days and
			// 30 elapsed gives 70, while 120 elapsed gives 0.
			int lastContractDuration = Math.max(0, contractDuration - totalContractDuration);
			int extenionDays = 0;
			// Extension days stay 0 unless a baseline finish exists and the last report date
			// isYounger than it; then they are the helper's day count from baseline finish to the
			// last report date, minus one.
			if(!projInfo.getBaselineFinishDay().isEmpty()) {
				if(dailyReport.getLastReportCtuDate().isYounger(baselineFinish)) {
					extenionDays = calendarHelper.getDays(baselineFinish, dailyReport.getLastReportCtuDate(), true) - 1;
				}
			}
			
			// Installation figures use plain daysBetween on the contractor's dates, not the
			// calendar helper, so holiday settings do not affect them; one is added to each
			// difference.
			int installDuration = drConstractor.getCommencementCtuDate().daysBetween(drConstractor.getScheduledCompletionCtuDate()) + 1;
			int totalInstallDuration = dailyReport.getReportCtuDate().daysBetween(drConstractor.getCommencementCtuDate()) + 1;
			int lastInstallDuration = 0;
			
			// Remaining installation days, zero once elapsed reaches or passes the planned span;
			// e.g. 60 planned and 45 elapsed gives 15.
			if(totalInstallDuration < installDuration){
				lastInstallDuration = installDuration - totalInstallDuration;
			}else{
				lastInstallDuration = 0;			
			}
			
			double dailyReportHrCount = 0;
			double dailyReportTotalHrCount = 0;
			// Sums today's usage and the running total over all human-resource rows; with no rows
			// both stay 0.0 and are later written as "0.0".
			for(DailyReportHumanResource drHr : drHumanResource){
				dailyReportHrCount += drHr.getUsageAmount();
				dailyReportTotalHrCount += drHr.getTotalUsageAmount();
			}
			
			// The report date's day-of-week index plus one picks the bundle key, so index 0 reads
			// wm.label.weekday_short.1.
			String dayOfWeek = Integer.toString(dailyReport.getReportCtuDate().getDayOfWeek() + 1);
			// Subreport directory built with the platform separator and resolved per company and
			// project, then exposed as JRXML_DIR.
			String subJrxmlPath = java.io.File.separator + "dailyReport" + java.io.File.separator;
			String subJrxmlDirPath = TMServerUtil.computeJrxmlFilePath(company, projInfo.getProjObjKey(), subJrxmlPath);
			drParameterValues.put("crosstabSortParameter", CrosstabAllEqualsComparator.newInstance());
			drParameterValues.put("JRXML_DIR", subJrxmlDirPath);
			drParameterValues.put("companyName", company.getCompanyName());
			drParameterValues.put("projName", projInfo.getProjName());
			drParameterValues.put("dayOfWeek", rb.getString("wm.label.weekday_short." + dayOfWeek));
			drParameterValues.put("projID", projInfo.getProjID());
			drParameterValues.put("formNo", drConstractor.getFormNo());
			drParameterValues.put("projOfficeAddress", projInfo.getProjOfficeAddress());
			drParameterValues.put("reportDate", dailyReport.getReportCtuDate());
			drParameterValues.put("forenoonWeather", dailyReport.getForenoonWeatherStr(rb));
			drParameterValues.put("afternoonWeather", dailyReport.getAfternoonWeatherStr(rb));
			drParameterValues.put("orgName", dailyReport.getOrgName());
			drParameterValues.put("firmName", dailyReport.getFirmName());
			// Duration figures are stored as strings, so the map never holds these ints directly.
			drParameterValues.put("contractDuration", String.valueOf(contractDuration));
			drParameterValues.put("totalContractDuration", String.valueOf(totalContractDuration));
			drParameterValues.put("lastContractDuration",String.valueOf(lastContractDuration));
			drParameterValues.put("startCtuDate", projInfo.getStartCtuDate().toString());
			drParameterValues.put("installDuration", String.valueOf(installDuration));
			drParameterValues.put("totalInstallDuration", String.valueOf(totalInstallDuration));
			drParameterValues.put("lastInstallDuration", String.valueOf(lastInstallDuration));
			
			// The commencement and completion dates printed here come from the project baseline,
			// not from the contractor's dates used for the installation figures; a blank or
			// unparsable date gives "".
			String commencementCtuDateStr = projInfo.getBaselineStartDay().toString();
				if(!commencementCtuDateStr.trim().isEmpty()){
					drParameterValues.put("commencementCtuDate", formatDateToROCYear(commencementCtuDateStr));
				}else{
					drParameterValues.put("commencementCtuDate","");
				}
			
			drParameterValues.put("changedTimes", String.valueOf(drConstractor.getChangedTimes()));
			drParameterValues.put("extenionDays", String.valueOf(extenionDays));
			String scheduledCompletionCtuDateStr = projInfo.getBaselineFinishDay().toString();
				if(!scheduledCompletionCtuDateStr.trim().isEmpty()){
					drParameterValues.put("scheduledCompletionCtuDate", formatDateToROCYear(scheduledCompletionCtuDateStr));
				}else{
					drParameterValues.put("scheduledCompletionCtuDate","");
				}

			// A single specific-item record supplies three lines, each prefixed with " A.", " B."
			// or " C." before its text.
			DailyReportSpecificItem drSpItem = dailyReportIF.getDailyReportSpecificItem(
					dailyReport.getCompanyKey(), dailyReport.getRootObjKey(), dailyReport.getDailyReportKey());
			
			drParameterValues.put("specificWorkItemTitle",
					" "+rb.getString("wm.label.daily_report_construction_engineering_specific_work_project"));
			drParameterValues.put("firstSpecificWorkItem", " A."+drSpItem.getFirstSpecificItem());
			drParameterValues.put("secondSpecificWorkItem", " B."+drSpItem.getSecondSpecificItem());
			drParameterValues.put("thirdSpecificWorkItem", " C."+drSpItem.getThirdSpecificItem());
			
			// The spItemA, spItemB and spItemC flags are true exactly when the matching item text
			// is empty after trimming.
			if (String.valueOf(drSpItem.getFirstSpecificItem()).trim().isEmpty()) {
				drParameterValues.put("spItemA", true);
			} else {
				drParameterValues.put("spItemA", false);
			}

			if (String.valueOf(drSpItem.getSecondSpecificItem()).trim().isEmpty()) {
				drParameterValues.put("spItemB", true);
			} else {
				drParameterValues.put("spItemB", false);
			}

			if (String.valueOf(drSpItem.getThirdSpecificItem()).trim().isEmpty()) {
				drParameterValues.put("spItemC", true);
			} else {
				drParameterValues.put("spItemC", false);
			}

			// get s curve data
			SCurveDateAndValue sCurveData;
			String sCurveFinishedRate = "";
			// Scheduled percentage stays "" when there is no baseline finish; otherwise it is
			// "100.00%" if baseline finish is not younger than the report date, "0.00%" if the
			// report date is not younger-or-equal to baseline start, and only in between is the
			// nightly S-curve value fetched.
			CtuDate baselineFinishDay = projInfo.getBaselineFinishDay();
			if (!baselineFinishDay.isEmpty()) {
				if (!baselineFinishDay.isYounger(dailyReport.getReportCtuDate())) {
					sCurveFinishedRate = "100.00%";
				} else if (!dailyReport.getReportCtuDate().isYoungerOrEqual(projInfo.getBaselineStartDay())) {
					sCurveFinishedRate = "0.00%";
				} else {
					sCurveData = ganttIF.getNightlySCurveData(company.getCompanyKey(), proj.getProjObjKey(),
							dailyReport.getReportDate());
					// double check the retrieved sCurveData is really the value for
					// specified date.
					if(sCurveData.getDateValue() == dailyReport.getReportDate()) {
						sCurveFinishedRate = sCurveData.getValueStr() + "%";
					}
				}
			}
			drParameterValues.put("schedulePercentage", sCurveFinishedRate);
			
			// retrieve actual finished rate from daily report for the day of report date
			float finishedRate = dailyReportIF.getDailyReportActualFinishedRate(company.getCompanyKey(),
					projInfo.getProjObjKey(), dailyReport.getReportDate());

			// The actual rate is a fraction scaled by 100 before formatting to two decimals; e.g.
			// 0.25 is passed as 25.0 and then gets a percent sign.
			drParameterValues.put("performancePercentage", FormSetting.formatFloat(finishedRate*100, false, 2) + "%");
			drParameterValues.put("contractMoneyStr", drConstractor.getContractMoneyStr(true));
			drParameterValues.put("changedContractMoneyStr", drConstractor.getChangedContractMoneyStr(true));
			drParameterValues.put("dailyReportHrCount", String.valueOf(dailyReportHrCount));
			drParameterValues.put("dailyReportTotalHrCount", String.valueOf(dailyReportTotalHrCount));
			// The unit is taken from the first human-resource row only, and the key is not written
			// at all when there are no rows.
			if(!drHumanResource.isEmpty()){
				drParameterValues.put("hrUnit", drHumanResource.get(0).getHrUnit());
			}
			
			// Note, table title and footer fall back to "" when the attributes are absent or the
			// value is empty, while the subtitle alone falls back to a default bundle text.
			if(additionalAttr.isEmpty()||additionalAttr.get().getReportNote().isEmpty()){
				drParameterValues.put("dailyReportNote", "");
			}else{
				drParameterValues.put("dailyReportNote", additionalAttr.get().getReportNote());
			}
			
			if(additionalAttr.isEmpty()||additionalAttr.get().getTableTitle().isEmpty()){
				drParameterValues.put("dailyReportTableTitle", "");
			}else{
				drParameterValues.put("dailyReportTableTitle", additionalAttr.get().getTableTitle());
			}
			
			if(additionalAttr.isEmpty()||additionalAttr.get().getTableSubtitle().isEmpty()){
				drParameterValues.put("dailyReportTableSubtitle", rb.getString("default.daily_report_table_subtitle"));
			}else{
				drParameterValues.put("dailyReportTableSubtitle", additionalAttr.get().getTableSubtitle());
			}
			
			if(additionalAttr.isEmpty()||additionalAttr.get().getTableFooter().isEmpty()){
				drParameterValues.put("dailyReportTableFooter", "");
			}else{
				drParameterValues.put("dailyReportTableFooter", additionalAttr.get().getTableFooter());
			}
	}
	
	/**
	 * Flattens each human-resource row into three sub-beans (type, usage, total usage) that share
	 * one 1-based sequence number, so a crosstab can place them as one row with three columns.
	 */
	private List<DailyReportSubBean> addHrSubBean(List<DailyReportHumanResource> drHumanResource, 
			boolean isAddEmptyRowToCrosstabRowCount, int addEmptRowNumber) throws ServerException {
		
		List<DailyReportSubBean> drHrBean = new ArrayList<>();
		int seqNo = 0;
		DailyReportHumanResource hr;
		for (int rowCount = 0; rowCount < drHumanResource.size(); rowCount++) {
			seqNo = rowCount + 1;
			hr = drHumanResource.get(rowCount);
			 
			drHrBean.add(new DailyReportSubBean(rb.getString("wm.label.daily_report_human_resource_type"), seqNo, hr.getName()));			
			drHrBean.add(new DailyReportSubBean(rb.getString("wm.label.daily_report_human_resource_usage_amount"), seqNo, hr.getUsageAmountStr()));
			drHrBean.add(new DailyReportSubBean(rb.getString("wm.label.daily_report_human_resource_total_usage_amount"), seqNo, hr.getTotalUsageAmountStr()));			
		}
		
		// Padding rows carry empty values and continue the numbering after the real rows; e.g. 2
		// real rows and 3 padding rows use sequence numbers 3, 4 and 5.
		if(isAddEmptyRowToCrosstabRowCount){
			for (int i = 0; i < addEmptRowNumber; i ++) {
				seqNo = drHumanResource.size() + i + 1;
				
				drHrBean.add(new DailyReportSubBean(rb.getString("wm.label.daily_report_human_resource_type"), seqNo, ""));			
				drHrBean.add(new DailyReportSubBean(rb.getString("wm.label.daily_report_human_resource_usage_amount"), seqNo, ""));
				drHrBean.add(new DailyReportSubBean(rb.getString("wm.label.daily_report_human_resource_total_usage_amount"), seqNo, ""));			
			}
		}
		return drHrBean;
	}
		
	/**
	 * Same three-column flattening as addHrSubBean, but for equipment categories: name, usage and
	 * total usage per row.
	 */
	private List<DailyReportSubBean> addEqSubBean(List<DailyReportEquipmentCategory> drEquipmentCategory, 
			boolean isAddEmptyRowToCrosstabRowCount, int addEmptRowNumber) throws ServerException {
		List<DailyReportSubBean> drEqBean = new ArrayList<>();
		int seqNo = 0;
		DailyReportEquipmentCategory eq;
		for (int rowCount = 0; rowCount < drEquipmentCategory.size(); rowCount++) {
			seqNo = rowCount + 1;
			eq = drEquipmentCategory.get(rowCount);
			 
			drEqBean.add(new DailyReportSubBean(rb.getString("wm.label.daily_report_equipment_category_dr_name"), seqNo, eq.getCategoryName()));			
			drEqBean.add(new DailyReportSubBean(rb.getString("wm.label.daily_report_equipment_category_dr_usage_amount"), seqNo, eq.getUsageAmountStr()));
			drEqBean.add(new DailyReportSubBean(rb.getString("wm.label.daily_report_equipment_category_dr_total_usage_amount"), seqNo, eq.getTotalUsageAmountStr()));		
		}
		
		if(isAddEmptyRowToCrosstabRowCount){
			// The counter restarts at the real row count and is incremented before each padding
			// row, so padding follows the last real sequence number.
			seqNo = drEquipmentCategory.size();
			for (int i = 0; i < addEmptRowNumber; i ++) {
				seqNo ++;
				
				drEqBean.add(new DailyReportSubBean(rb.getString("wm.label.daily_report_equipment_category_dr_name"), seqNo, ""));		
				drEqBean.add(new DailyReportSubBean(rb.getString("wm.label.daily_report_equipment_category_dr_usage_amount"), seqNo, ""));
				drEqBean.add(new DailyReportSubBean(rb.getString("wm.label.daily_report_equipment_category_dr_total_usage_amount"), seqNo, ""));	
			}
		}
		return drEqBean;
	}

	/**
	 * Only summary rows produce sub-beans, yet seqNo comes from the row's position in the full
	 * list, so numbering can skip; e.g. summaries at positions 1 and 3 get 1 and 3. Contract
	 * quantity keeps 2 decimals, while daily and accumulated amounts keep 5.
	 */
	private List<DailyReportSubBean> addCwSubBean(List<DailyReportContractWorked> drCwResource) throws ServerException {
		List<DailyReportSubBean> drCwBean = new ArrayList<>();
		int seqNo = 0;		
		DailyReportContractWorked cw;
		for (int rowCount = 0; rowCount < drCwResource.size(); rowCount++) {
			seqNo = rowCount + 1;
			cw = drCwResource.get(rowCount);
			if (cw.isSummary()) {
				drCwBean.add(new DailyReportSubBean(rb.getString("wm.label.daily_report_contract_number"), seqNo, cw.getCombinationNumber()));
				drCwBean.add(new DailyReportSubBean(rb.getString("wm.label.daily_report_contract_item"), seqNo, cw.getItem()));
				drCwBean.add(new DailyReportSubBean(rb.getString("wm.label.daily_report_contract_unit"), seqNo, cw.getUnit()));
				drCwBean.add(new DailyReportSubBean(rb.getString("wm.label.daily_report_contract_contract_number"), seqNo, CtuUtil.formatFloatPoint(cw.getContractQuantity(), 2)));
				drCwBean.add(new DailyReportSubBean(rb.getString("wm.label.daily_report_contract_quantity_finished"), seqNo, CtuUtil.formatFloatPoint(cw.getUsageAmount(), 5)));
				drCwBean.add(new DailyReportSubBean(rb.getString("wm.label.daily_report_contract_all_quantity_finished"), seqNo, CtuUtil.formatFloatPoint(cw.getAccumulateAmount(), 5)));
				drCwBean.add(new DailyReportSubBean(rb.getString("wm.label.daily_report_contract_note"), seqNo, cw.getNote()));
			}
		}
		return drCwBean;
	}
	
	/**
	 * Each material row becomes six sub-beans: name, unit, quantity, daily usage, total and memo,
	 * with the three numbers converted to double and formatted to 2 decimals.
	 */
	private List<DailyReportSubBean> addMgtSubBean(List<DailyReportMaterialQuantity> drMgtResource) throws ServerException {
		List<DailyReportSubBean> drMgtBean = new ArrayList<>();
		int seqNo = 0;		
		DailyReportMaterialQuantity mgt;
		for (int rowCount = 0; rowCount < drMgtResource.size(); rowCount++) {
			seqNo = rowCount + 1;
			mgt = drMgtResource.get(rowCount);
			drMgtBean.add(new DailyReportSubBean(rb.getString("wm.label.daily_report_material_name"), seqNo, mgt.getName()));	
			drMgtBean.add(new DailyReportSubBean(rb.getString("wm.label.daily_report_material_unit"), seqNo, mgt.getUnit()));
			drMgtBean.add(new DailyReportSubBean(rb.getString("wm.label.daily_report_material_quantity"), seqNo, CtuUtil.formatFloatPoint(mgt.getQuantity().doubleValue(), 2)));
			drMgtBean.add(new DailyReportSubBean(rb.getString("wm.label.daily_report_material_daily_quantity"), seqNo, CtuUtil.formatFloatPoint(mgt.getUsageAmount().doubleValue(), 2)));
			drMgtBean.add(new DailyReportSubBean(rb.getString("wm.label.daily_report_material_daily_total"), seqNo, CtuUtil.formatFloatPoint(mgt.getTotal().doubleValue(),2)));
			drMgtBean.add(new DailyReportSubBean(rb.getString("wm.label.daily_report_material_note"), seqNo, mgt.getMemo()));	
				
		}
		return drMgtBean;
	}
	
	/**
	 * Each specific-item record becomes three sub-beans whose column labels come from the material
	 * name, unit and quantity keys.
	 */
	private List<DailyReportSubBean> addSpItemSubBean(List<DailyReportSpecificItem> drSpItemResource) throws ServerException {
		List<DailyReportSubBean> drSpItemBean = new ArrayList<>();
		int seqNo = 0;		
		DailyReportSpecificItem spItem;
		for (int rowCount = 0; rowCount < drSpItemResource.size(); rowCount++) {
			seqNo = rowCount + 1;
			spItem = drSpItemResource.get(rowCount);
			drSpItemBean.add(new DailyReportSubBean(rb.getString("wm.label.daily_report_material_name"), seqNo, spItem.getFirstSpecificItem()));	
			drSpItemBean.add(new DailyReportSubBean(rb.getString("wm.label.daily_report_material_unit"), seqNo, spItem.getSecondSpecificItem()));
			drSpItemBean.add(new DailyReportSubBean(rb.getString("wm.label.daily_report_material_quantity"), seqNo, spItem.getThirdSpecificItem()));	
		}
		return drSpItemBean;
	}
		
	/**
	 * Copies the rows into a new list before flattening, so addCwSubBean never receives the
	 * caller's list itself; the element objects are shared.
	 */
	private List<DailyReportSubBean> genCwBeanList(List<DailyReportContractWorked> cw) throws ServerException {
		List<DailyReportContractWorked> drContractWork = new ArrayList<>();
		for (int rowCount = 0; rowCount < cw.size(); rowCount++) {
			drContractWork.add(cw.get(rowCount));
		}

		List<DailyReportSubBean> cwBean = addCwSubBean(drContractWork);
		return cwBean;
	}
	
	private List<DailyReportSubBean> genMgtBeanList(List<DailyReportMaterialQuantity> mgt) throws ServerException {
		List<DailyReportMaterialQuantity> drMaterial = new ArrayList<>();
		for (int rowCount = 0; rowCount < mgt.size(); rowCount++) {
			drMaterial.add(mgt.get(rowCount));
		}
		
		List<DailyReportSubBean> materialBean = addMgtSubBean(drMaterial);
		return materialBean;
	}
	
	/**
	 * Same copy-then-flatten pattern as genCwBeanList, passing the padding choice through to
	 * addHrSubBean.
	 */
	private List<DailyReportSubBean> genHrBeanList(List<DailyReportHumanResource> hr, 
			boolean isAddEmptyRowToHr, int addEmptRowNumber) throws ServerException {
		List<DailyReportHumanResource> drHuman = new ArrayList<>();
		for (int rowCount = 0; rowCount < hr.size(); rowCount++) {
			drHuman.add(hr.get(rowCount));
		}
		
		List<DailyReportSubBean> hrBean = addHrSubBean(drHuman, isAddEmptyRowToHr, addEmptRowNumber);
		return hrBean;
	}
	
	private List<DailyReportSubBean> genEqBeanList(List<DailyReportEquipmentCategory> eq, 
			boolean isAddEmptyRowToEq, int addEmptRowNumber) throws ServerException {
		List<DailyReportEquipmentCategory> drEquip = new ArrayList<>();
		for (int rowCount = 0; rowCount < eq.size(); rowCount++) {
			drEquip.add(eq.get(rowCount));
		}
		
		List<DailyReportSubBean> eqBean = addEqSubBean(drEquip, isAddEmptyRowToEq, addEmptRowNumber);
		return eqBean;
	}
	
	private List<DailyReportSubBean> genSpItemBeanList(List<DailyReportSpecificItem> spItem) throws ServerException {
		List<DailyReportSpecificItem> drSpItem = new ArrayList<>();
		for (int rowCount = 0; rowCount < spItem.size(); rowCount++) {
			drSpItem.add(spItem.get(rowCount));
		}
		
		List<DailyReportSubBean> spItemBean = addSpItemSubBean(drSpItem);
		return spItemBean;
	}

	/**
	 * Refills the shared map and returns that same instance, so repeated calls hand back the same
	 * object.
	 */
	public HashMap<String, Object> getParameters(Company company, Project proj) throws ServerException {				
			prepareDrParameter(company, proj);// drParameterValues
				
			return drParameterValues;
	}

	/**
	 * Builds the report body from the given report rather than the constructor's field; every
	 * label still comes from the field rb.
	 */
	public List<DailyReportBean> getBeans(DailyReport dailyReport) throws ServerException {
			List<DailyReportSubBean> hrBeanList;
			List<DailyReportSubBean> eqBeanList;
			List<DailyReportSubBean> materialQuantityBeanList;
			List<DailyReportSubBean> contractWorkedBeanList;

			List<DailyReportQuestionSetting> allQuestionList = new ArrayList<>();
			List<DailyReportBean> beanList = new ArrayList<>();

			List<DailyReportHumanResource> drHumanResource = dailyReportIF.getDailyReportHumanResources(dailyReport.getDailyReportKey(), true);
			List<DailyReportEquipmentCategory> drEquipmentCategory = dailyReportIF.getDailyReportEquipmentCategories(dailyReport.getDailyReportKey(), true);
			List<DailyReportMaterialQuantity> drMaterial = dailyReportIF.getDailyReportMaterialQuantity(dailyReport.getDailyReportKey(), dailyReport.getRootObjKey());
			List<DailyReportContractWorked> drContractWorked = dailyReportIF.getDailyReportContractWorked(dailyReport);
			List<DailyReportSpecificItem> drSpItem = 
					dailyReportIF.getDailyReportSpecificItems(dailyReport.getCompanyKey(), dailyReport.getRootObjKey(), dailyReport.getDailyReportKey());

			boolean isAddEmptyRowToHr = false;
			boolean isAddEmptyRowToEq = false;
			int addEmptRowNumber = 0;
			// Pads whichever of the human-resource and equipment lists is shorter so both
			// crosstabs print the same number of rows; e.g. 5 people and 3 equipment categories
			// add 2 empty equipment rows, and equal sizes add none.
			if(drHumanResource.size() > drEquipmentCategory.size()){
				addEmptRowNumber = drHumanResource.size() - drEquipmentCategory.size();
				isAddEmptyRowToHr = false;
				isAddEmptyRowToEq = true;
			}else if(drHumanResource.size() < drEquipmentCategory.size()){
				addEmptRowNumber = drEquipmentCategory.size() - drHumanResource.size();
				isAddEmptyRowToHr = true;
				isAddEmptyRowToEq = false;
			}else{
				addEmptRowNumber = 0;
				isAddEmptyRowToHr = false;
				isAddEmptyRowToEq = false;
			}
			hrBeanList = genHrBeanList(drHumanResource, isAddEmptyRowToHr, addEmptRowNumber);
			eqBeanList = genEqBeanList(drEquipmentCategory, isAddEmptyRowToEq, addEmptRowNumber);
			materialQuantityBeanList = genMgtBeanList(drMaterial);
			contractWorkedBeanList = genCwBeanList(drContractWorked);

			allQuestionList = dailyReportIF.getAllDailyReportQuestionSettings(dailyReport.getCompanyKey(), dailyReport.getRootObjKey(), true);
			// One bean per question setting, in the order returned. The first matching type
			// decides which lists the bean gets: human-resource/equipment questions get both
			// crosstab lists, material questions the material list, construction-plan questions
			// the contract-work list, and other questions none.
			for (DailyReportQuestionSetting question : allQuestionList) {
				if(question.isHumanResourceOrEquipmentCategory()){
					beanList.add(new DailyReportBean(dailyReport, question, null, null, hrBeanList, eqBeanList, null, null, null, null, rb));
				}else if(question.isMaterialMgt()){
					beanList.add(new DailyReportBean(dailyReport, question, null, materialQuantityBeanList, null, null, null, null, null, null, rb));
				}else if(question.isConstructionPlanType()){
					beanList.add(new DailyReportBean(dailyReport, question, contractWorkedBeanList, null, null, null, null, null, null, null, rb));
				}else{
					beanList.add(new DailyReportBean(dailyReport, question, null, null, null, null, null, null, null, null, rb));
				}
			}
			
			return beanList;	
	}
}
