/*
 * Builds the parameters and row beans for a daily summary report covering one company, project and
 * report date. getParameters runs prepareDrParameter, which loads the main-version daily report,
 * the contractor record, aggregated human resources and the additional attributes for that date.
 * It then derives day counts and head totals and writes everything into drParameterValues under
 * keys the report template reads. getSummaryReportBeans aggregates a caller-supplied list of daily
 * reports and splits human-resource and equipment rows into left and right halves. It expands each
 * row into labelled sub-beans and emits one DailyReportBean per question setting. Both paths read
 * the state set by the constructor and call the injected dailyReportIF.
 */
package com.fenmetia.tm.server.report;

import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.DailyReport;
import com.fenmetia.tm.data.DailyReportAdditionalAttr;
import com.fenmetia.tm.data.DailyReportContractor;
import com.fenmetia.tm.data.DailyReportEquipmentCategory;
import com.fenmetia.tm.data.DailyReportHumanResource;
import com.fenmetia.tm.data.DailyReportMaterial;
import com.fenmetia.tm.data.DailyReportQuestionSetting;
import com.fenmetia.tm.data.ProjectBase;
import com.fenmetia.tm.data.dao.DailyReportDaoIF;
import com.fenmetia.tm.data.jasperreports.CrosstabAllEqualsComparator;
import com.fenmetia.tm.data.jasperreports.DailyReportBean;
import com.fenmetia.tm.data.jasperreports.DailyReportSubBean;
import com.fenmetia.tm.server.DailyReportIF;
import com.fenmetia.tm.server.DailyReportIFImpl;
import com.fenmetia.tm.server.TMServerUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowire;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Configurable;

@Configurable	(autowire=Autowire.BY_TYPE)
public class ProjSummaryDailyReport {
	// Report date as an int, passed unchanged to every DailyReportIF lookup and appended to SQL in
	// getAllMainVersionDailyReoprtByReportDate.
	int reportDate;
	// Parameter name to value map handed to the template. It is never cleared, so a later
	// getParameters call overwrites keys, and hrUnit keeps an earlier value when the new
	// human-resource list is empty.
	HashMap drParameterValues = new HashMap();
	CtuResourceBundle rb=null;
	Company company=null;
	ProjectBase projInfo=null;
	@Autowired
	private DailyReportDaoIF dailyReportDao;

	@Autowired
	private DailyReportIF dailyReportIF;
	private static final Logger logger = LoggerFactory.getLogger(DailyReportIFImpl.class);

	// Stores the context without checks. prepareDrParameter dereferences rb, company and projInfo
	// directly, so each must be non-null before it runs.
	public ProjSummaryDailyReport(CtuResourceBundle rb, Company company, ProjectBase projInfo, int reportDate){
		this.rb=rb;
		this.reportDate=reportDate;
		this.company = company;
		this.projInfo = projInfo;
	}
	
	/**
	 * 設定日報報表的各項參數輸出
	 * 
	 * @throws ServerException
	 */
	public void prepareDrParameter() throws ServerException {
	
		//Get maindailyreport
		Optional<DailyReport> _dailyReport = dailyReportIF.getMainVersionDailyReport(company.getCompanyKey(), projInfo.getProjObjKey(), reportDate, 0);
		
		//Get DailyReportContractor
		DailyReportContractor _drConstractor = dailyReportIF.getDailyReportContractor(company, projInfo.getProjObjKey(), 0, false).get();
		//Get list of human resource
		List<DailyReport> drs = dailyReportIF.getAllMainVersionDailyReoprtByReportDate(company.getCompanyKey(), projInfo.getProjObjKey(), reportDate);
		// The keys come from every main-version report on the date, so human resources are
		// aggregated across all of them, not only the one report fetched above.
		List<Integer> list=getReportKeyList(drs);
		List<DailyReportHumanResource>  _drHumanResource= dailyReportIF.getDailyReportHumanResources(list);
		_drHumanResource=dailyReportIF.aggregateDailyReportHumanResources(_drHumanResource);
		
		//Get DailyReportAdditionalAttr
		Optional<DailyReportAdditionalAttr> _drAdditionalAttr=dailyReportIF.getDailyReportAdditionalAttr(company.getCompanyKey(), projInfo.getProjObjKey());
		
		// The +1 makes the count inclusive of both ends: a daysBetween result of 9 gives a 10-day
		// contract.
		int contractDuration=projInfo.getEndCtuDate().daysBetween(projInfo.getStartCtuDate())+1;				//合約總天數
		// This relies on _dailyReport and _drConstractor holding values. An empty Optional makes
		// these get() calls throw NoSuchElementException.
		int totalContractDuration=_dailyReport.get().getReportCtuDate().daysBetween(projInfo.getStartCtuDate())+1;				//已施工天數
		int lastContractDuration=0;		//合約剩餘天數
		// Remaining days stay 0 once elapsed days reach the total, so the value is never negative.
		// For example, 10 total and 4 elapsed gives 6, while 12 elapsed gives 0.
		if(totalContractDuration < contractDuration)
		{
			lastContractDuration=contractDuration-totalContractDuration;
		}
		// Installation counts use the contractor's commencement and scheduled-completion dates
		// with the same inclusive +1 as the contract counts.
		int installDuration=_drConstractor.getCommencementCtuDate().daysBetween(_drConstractor.getScheduledCompletionCtuDate())+1; 	//安裝總天數
		int totalInstallDuration=_dailyReport.get().getReportCtuDate().daysBetween(_drConstractor.getCommencementCtuDate())+1;				//已安裝天數
		int lastInstallDuration=0;
		if(totalInstallDuration< installDuration) {
			lastInstallDuration= installDuration - totalInstallDuration; 				//安裝剩餘天數	
		}
		//延長天數
		int extenionDays=0;
		// Extension days are counted only when the report date is not older than the scheduled
		// completion. The span runs from that completion date to the report's last report date,
		// not to its report date.
		if(!(_dailyReport.get().getReportCtuDate().isOlder(_drConstractor.getScheduledCompletionCtuDate())))
		{
			extenionDays=_dailyReport.get().getLastReportCtuDate().daysBetween(_drConstractor.getScheduledCompletionCtuDate());			//延長天數
		}else {
			extenionDays=0;
		}
		// Doubles hold today's and cumulative usage across the aggregated rows. String.valueOf
		// later renders them with a decimal part, for example "12.0".
		double dailyReportHrCount =0;
		double dailyReportTotalHrCount=0;
		//計算總人數
		for (DailyReportHumanResource drHr: _drHumanResource) {
			dailyReportHrCount+=drHr.getUsageAmount();
			dailyReportTotalHrCount+=drHr.getTotalUsageAmount();
		}
		
		// The day-of-week number plus one becomes a resource key suffix. A getDayOfWeek of 2 looks
		// up wm.label.weekday_short.3 in rb.
		String dayOfWeek = String.valueOf(_dailyReport.get().getReportCtuDate().getDayOfWeek() + 1);
		// Separators are platform-specific. TMServerUtil resolves this relative path per company
		// and project, and the result is passed to the template as JRXML_DIR.
		String subJrxmlPath = File.separator  +"dailyReport"+ File.separator ;
		String subJrxmlDirPath = TMServerUtil.computeJrxmlFilePath(company, projInfo.getProjObjKey(), subJrxmlPath);
		// A comparator instance is passed to the template under crosstabSortParameter. The other
		// entries below are plain strings or the report date object.
		drParameterValues.put("crosstabSortParameter", CrosstabAllEqualsComparator.newInstance());
		drParameterValues.put("JRXML_DIR", subJrxmlDirPath);
		drParameterValues.put("companyName", company.getCompanyName());
		drParameterValues.put("projName",projInfo.getProjName());
		drParameterValues.put("dayOfWeek", rb.getString("wm.label.weekday_short." + dayOfWeek));
		drParameterValues.put("projID",projInfo.getProjID());
		drParameterValues.put("formNo",_drConstractor.getFormNo());
		drParameterValues.put("projOfficeAddress",projInfo.getProjOfficeAddress());
		
		drParameterValues.put("reportDate",_dailyReport.get().getReportCtuDate());
		drParameterValues.put("forenoonWeather",_dailyReport.get().getForenoonWeatherStr(rb));
		drParameterValues.put("afternoonWeather",_dailyReport.get().getAfternoonWeatherStr(rb));
		drParameterValues.put("orgName",_dailyReport.get().getOrgName());
		// Numeric durations are converted to strings, so the template receives text rather than
		// numbers for these keys.
		drParameterValues.put("contractDuration",String.valueOf(contractDuration));
		drParameterValues.put("totalContractDuration",String.valueOf(totalContractDuration));
		drParameterValues.put("lastContractDuration",String.valueOf(lastContractDuration));
		drParameterValues.put("startCtuDate",projInfo.getStartCtuDate().toString());
		drParameterValues.put("installDuration",String.valueOf(installDuration));
		drParameterValues.put("totalInstallDuration",String.valueOf(totalInstallDuration));
		drParameterValues.put("lastInstallDuration",String.valueOf(lastInstallDuration));
		drParameterValues.put("commencementCtuDate",_drConstractor.getCommencementCtuDate().toString());
		drParameterValues.put("changedTimes", String.valueOf(_drConstractor.getChangedTimes()));
		drParameterValues.put("extenionDays",String.valueOf(extenionDays));
		drParameterValues.put("scheduledCompletionCtuDate", _drConstractor.getScheduledCompletionCtuDate().toString());
		drParameterValues.put("schedulePercentage", _dailyReport.get().getSchedulePercentageStr(true));    // 施工預定進度
		drParameterValues.put("performancePercentage",_dailyReport.get().getPerformancePercentageStr(true));  // 施工實際進度
		drParameterValues.put("contractMoneyStr", _drConstractor.getContractMoneyStr(true));
		drParameterValues.put("changedContractMoneyStr", _drConstractor.getChangedContractMoneyStr(true));
		drParameterValues.put("dailyReportHrCount", String.valueOf(dailyReportHrCount));
		drParameterValues.put("dailyReportTotalHrCount", String.valueOf(dailyReportTotalHrCount));
		// The unit is taken from the first aggregated row only. With no rows the key is not
		// written.
		if(_drHumanResource.size()>0) {
		drParameterValues.put("hrUnit",_drHumanResource.get(0).getHrUnit());
		}
		// The note falls back to an empty string when the attribute is absent or its note is
		// empty, so dailyReportNote is always written.
		if(_drAdditionalAttr.isPresent() && !(_drAdditionalAttr.get().getReportNote().isEmpty()))
		{
			drParameterValues.put("dailyReportNote",_drAdditionalAttr.get().getReportNote());
		}else {
			drParameterValues.put("dailyReportNote","");
		}
			//////////////////// --- 日報報表的各項參數輸出(end) --- ////////////////////
	}
	
	//取得指定日期的所有主版日報
	public List<DailyReport> getAllMainVersionDailyReoprtByReportDate(int reportDate) throws ServerException {
		// Main versions are the rows whose parent_obj_key equals root_obj_key. The int date is
		// appended into the extra WHERE text as a numeric literal.
		List<Object> params = new ArrayList<>();
		
		StringBuilder extraWhere = new StringBuilder();
		extraWhere.append(" AND dr.parent_obj_key = dr.root_obj_key");
		extraWhere.append(" AND dr.report_date = ");
		extraWhere.append(reportDate);
		
		return  dailyReportIF.findDailyReports(company.getCompanyKey(), projInfo.getProjObjKey(), extraWhere.toString());
	}
	
	// Keys are returned in the input order. An empty report list gives an empty key list.
	private List<Integer> getReportKeyList(List<DailyReport> reportList) {
		List<Integer> reportKeyList = new ArrayList<Integer>();
		for (DailyReport dr : reportList) {
			reportKeyList.add(dr.getDailyReportKey());
		}
		return reportKeyList;
	}
	
	// Each human-resource row expands into five sub-beans, one per column, all sharing a 1-based
	// seqNo and a label from rb. For example, 3 rows produce 15 beans with seqNo 1,1,1,1,1,2,…
	// Numbering restarts at 1 for every list passed in.
	private List<DailyReportSubBean> addHrSubBean(List<DailyReportHumanResource> drHumanResource) throws ServerException{
		List<DailyReportSubBean> drHrBean = new ArrayList<>();
		for (int rowCount = 0; rowCount < drHumanResource.size(); rowCount++) {
			int seqNo = rowCount + 1;
			DailyReportHumanResource hr = drHumanResource.get(rowCount);
			drHrBean.add(new DailyReportSubBean(rb.getString("wm.label.daily_report_human_resource_hr_code"),Integer.valueOf(seqNo),hr.getHrCode()));
			drHrBean.add(new DailyReportSubBean(rb.getString("wm.label.daily_report_human_resource_name"), Integer.valueOf(seqNo),hr.getName()));
			drHrBean.add(new DailyReportSubBean(rb.getString("wm.label.daily_report_human_resource_usage_amount"),Integer.valueOf(seqNo),hr.getUsageAmountStr()));
			drHrBean.add(new DailyReportSubBean(rb.getString("wm.label.daily_report_human_resource_total_usage_amount"),Integer.valueOf(seqNo),hr.getTotalUsageAmountStr()));
			drHrBean.add(new DailyReportSubBean(rb.getString("wm.label.daily_report_human_resource_hr_unit"), Integer.valueOf(seqNo),hr.getHrUnit()));	
			
		}
		return drHrBean;
	}
	
	// Each equipment category expands into five labelled sub-beans sharing a 1-based seqNo, in the
	// same column order as addHrSubBean.
	private List<DailyReportSubBean> addEqSubBean(List<DailyReportEquipmentCategory> drEquipmentCategory) throws ServerException{
		List<DailyReportSubBean> drEqBean = new ArrayList<>();
		for (int rowCount = 0; rowCount < drEquipmentCategory.size(); rowCount++) {
			int seqNo = rowCount + 1;
			DailyReportEquipmentCategory eq = drEquipmentCategory.get(rowCount);
			
			drEqBean.add(new DailyReportSubBean(rb.getString("wm.label.daily_report_equipment_category_category_code"),Integer.valueOf(seqNo),eq.getCategoryCode()));
			drEqBean.add(new DailyReportSubBean(rb.getString("wm.label.daily_report_equipment_category_name"), Integer.valueOf(seqNo),eq.getCategoryName()));
			drEqBean.add(new DailyReportSubBean(rb.getString("wm.label.daily_report_equipment_category_usage_amount"), Integer.valueOf(seqNo),eq.getUsageAmountStr()));
			drEqBean.add(new DailyReportSubBean(rb.getString("wm.label.daily_report_equipment_category_total_usage_amount"), Integer.valueOf(seqNo),eq.getTotalUsageAmountStr()));
			drEqBean.add(new DailyReportSubBean(rb.getString("wm.label.daily_report_equipment_category_category_unit"), Integer.valueOf(seqNo),eq.getCategoryUnit()));
		}
		return drEqBean;
	}
	
	// Each material expands into six labelled sub-beans sharing a 1-based seqNo. The daily
	// quantity and daily total columns carry the fixed texts "usage_amount" and "sum" rather than
	// values from the row.
	private List<DailyReportSubBean>  addMgtSubBean(List<DailyReportMaterial> drMgtResource) throws ServerException{
		List<DailyReportSubBean> drMgtBean = new ArrayList<>();
		for (int rowCount = 0; rowCount < drMgtResource.size(); rowCount++) {
			int seqNo = rowCount + 1;
			
			DailyReportMaterial mgt = drMgtResource.get(rowCount);
			drMgtBean.add(new DailyReportSubBean(rb.getString("wm.label.daily_report_material_name"), Integer.valueOf(seqNo),mgt.getName()));
			drMgtBean.add(new DailyReportSubBean(rb.getString("wm.label.daily_report_material_unit"), Integer.valueOf(seqNo),mgt.getUnit()));
			drMgtBean.add(new DailyReportSubBean(rb.getString("wm.label.daily_report_material_quantity"),Integer.valueOf(seqNo),mgt.getQuantity()+""));
			drMgtBean.add(new DailyReportSubBean(rb.getString("wm.label.daily_report_material_daily_quantity"), Integer.valueOf(seqNo),"usage_amount"));
			drMgtBean.add(new DailyReportSubBean(rb.getString("wm.label.daily_report_material_daily_total"), Integer.valueOf(seqNo),"sum"));
			drMgtBean.add(new DailyReportSubBean(rb.getString("wm.label.daily_report_material_note"), Integer.valueOf(seqNo),mgt.getUnit()));
		}
		return drMgtBean;
	}
	
	// The left half takes the first (size+1)/2 rows, so an odd count puts the extra row on the
	// left. For example, 5 rows split 3 and 2, and 0 rows give two empty halves. A sideFlag of 0
	// selects the left half and any other value selects the right. The right half's seqNo restarts
	// at 1.
	private List<DailyReportSubBean> separateHrBeanList(List<DailyReportHumanResource> hr, int sideFlag)throws ServerException{
		List<DailyReportHumanResource> leftDrHumanResource = new ArrayList<>();
		List<DailyReportHumanResource> rightDrHumanResource = new ArrayList<>();
		for (int rowCount = 0; rowCount < hr.size(); rowCount++) {
			if (rowCount < (hr.size() + 1) / 2) {
				leftDrHumanResource.add(hr.get(rowCount));
			} else {
				rightDrHumanResource.add(hr.get(rowCount));
			}
		}
		if(sideFlag==0)
		{
			List<DailyReportSubBean> leftHrBean=addHrSubBean(leftDrHumanResource);
			return leftHrBean;
		}else{
			List<DailyReportSubBean> rightHrBean=addHrSubBean(rightDrHumanResource);
			return rightHrBean;
		}
	}
	
	// This uses the same split rule as separateHrBeanList: for example, 4 categories split 2 and
	// 2, and 7 split 4 and 3. Only the half picked by sideFlag is expanded.
	private List<DailyReportSubBean> separateEqBeanList(List<DailyReportEquipmentCategory> eq, int sideFlag)throws ServerException{
		List<DailyReportEquipmentCategory> leftDrEqResource = new ArrayList<>();
		List<DailyReportEquipmentCategory> rightDrEqResource = new ArrayList<>();
		for (int rowCount = 0; rowCount < eq.size(); rowCount++) {
			if (rowCount < (eq.size() + 1) / 2) {
				leftDrEqResource.add(eq.get(rowCount));
			} else {
				rightDrEqResource.add(eq.get(rowCount));
			}
		}
		if(sideFlag==0)
		{
			List<DailyReportSubBean> leftEqBean=addEqSubBean(leftDrEqResource);
			return leftEqBean;
		}else{
			List<DailyReportSubBean> rightEqBean=addEqSubBean(rightDrEqResource);
			return rightEqBean;
		}
	}
	
	// Materials are not split; every row goes into one list in its original order before
	// expansion.
	private List<DailyReportSubBean> genMgtBeanList(List<DailyReportMaterial> mgt)throws ServerException{
		List<DailyReportMaterial> drMaterial = new ArrayList<>();
		for (int rowCount = 0; rowCount < mgt.size(); rowCount++) {
			drMaterial.add(mgt.get(rowCount));
		}
		List<DailyReportSubBean> materialBean=addMgtSubBean(drMaterial);
		return materialBean;
	}
		
		
	
	// Each call reruns prepareDrParameter, so every lookup is repeated. The same mutable map
	// instance is returned each time.
	public HashMap getParameters() throws ServerException {
		prepareDrParameter();
		return drParameterValues;
	}

	// Human resources and equipment come from the keys in dailyReportList. Materials and question
	// settings come from the aggregated report's company key and root object key. Each question
	// setting yields exactly one DailyReportBean, in the order the settings are returned.
	public List<DailyReportBean> getSummaryReportBeans(List<DailyReport> dailyReportList)
			throws ServerException {
		List<DailyReportBean> beanList = new ArrayList<>();
		
		// 1.取得每日日報
		DailyReport dailyReport = dailyReportIF.aggregateDailyReports(company, projInfo.getProjObjKey(), reportDate, dailyReportList);
		
		// 2.取得每日人力資源
		List<DailyReportHumanResource> drHumanResource = dailyReportIF.getDailyReportHumanResources(getReportKeyList(dailyReportList));
		drHumanResource = dailyReportIF.aggregateDailyReportHumanResources(drHumanResource);
		// 3.取得每日機具資源
		List<DailyReportEquipmentCategory> drEquipmentCategory = dailyReportIF.getDailyReportEquipmentCategories(getReportKeyList(dailyReportList));
		drEquipmentCategory = dailyReportIF.aggregateDailyReportEquipmentCategories(drEquipmentCategory);
		// 4. 取得 物料
		List<DailyReportMaterial> drMaterial = dailyReportIF.getDailyReportMaterials(dailyReport.getCompanyKey(), dailyReport.getRootObjKey()); 
		
		// 5.將 人力資源、機具資源 一分為二(筆數為奇數時左側多一筆)
		int leftSide=0;
		// These side values are passed as sideFlag: 0 for the left half and 1 for the right half.
		int rightSide=1;
		List<DailyReportSubBean> leftHrBeanList=separateHrBeanList(drHumanResource, leftSide);
		List<DailyReportSubBean> rightHrBeanList=separateHrBeanList(drHumanResource, rightSide);
		List<DailyReportSubBean> leftEqBeanList=separateEqBeanList(drEquipmentCategory, leftSide);
		List<DailyReportSubBean> rightEqBeanList=separateEqBeanList(drEquipmentCategory, rightSide);
		List<DailyReportSubBean> hrBeanList= new ArrayList<>();
		// The combined lists put all left-half beans before all right-half beans. Because seqNo
		// restarts per half, a number can appear twice in hrBeanList.
		hrBeanList.addAll(leftHrBeanList);
		hrBeanList.addAll(rightHrBeanList);
		List<DailyReportSubBean> eqBeanList= new ArrayList<>();
		eqBeanList.addAll(leftEqBeanList);
		eqBeanList.addAll(rightEqBeanList);
		//6.將物料存入List
		List<DailyReportSubBean> materialBeanList=genMgtBeanList(drMaterial);
		List<DailyReportQuestionSetting> allQuestionList=dailyReportIF.getAllDailyReportQuestionSettings(dailyReport.getCompanyKey(), dailyReport.getRootObjKey(), true);
		
			for (DailyReportQuestionSetting question : allQuestionList) {
				//查詢是否為 人力資源、機具資源
				if (question.isHumanResourceOrEquipmentCategory()) { 
					// The human-resource or equipment check comes first, so a question matching it
					// gets all six resource lists even if it also matches a later branch.
					beanList.add(new DailyReportBean(dailyReport, question,null, null, hrBeanList, eqBeanList, leftHrBeanList, rightHrBeanList,leftEqBeanList,rightEqBeanList, rb));
				} else if(question.isConstructionPlanType()){ //查詢是否為施工計畫
					// Construction-plan questions and material questions both receive the material
					// sub-beans and no resource lists.
					beanList.add(new DailyReportBean(dailyReport, question,null, materialBeanList, null, null, null, null,null,null, rb));
				} else if(question.isMaterialMgt()){ //查詢是否為 物料
					beanList.add(new DailyReportBean(dailyReport, question,null, materialBeanList, null, null, null, null,null,null, rb));
				}
				else {
					// Any other question gets only the aggregated report, the question and rb.
					beanList.add(new DailyReportBean(dailyReport, question, null,null, null, null, null, null,null,null, rb));
				}
			}
		
		return beanList;
	}

}
