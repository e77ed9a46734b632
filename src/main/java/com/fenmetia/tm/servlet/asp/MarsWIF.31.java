package com.fenmetia.tm.servlet.asp;

import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.InvalidParameterServerException;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.servlet.SkipTemplateException;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.IssueType;
import com.fenmetia.tm.data.MarsReport;
import com.fenmetia.tm.data.MarsReportHandler4TaskflowReport;
import com.fenmetia.tm.data.Organization;
import com.fenmetia.tm.data.ProjectBase;
import com.fenmetia.tm.data.SharedReport;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.server.CompanyIF;
import com.fenmetia.tm.server.MarsIF;
import com.fenmetia.tm.server.ProjectIF;
import com.fenmetia.tm.server.ResourceIF;
import com.fenmetia.tm.server.SharedReportIF;
import com.fenmetia.tm.server.UserIF;
import com.fenmetia.tm.servlet.TMWMUtil;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import org.json.JSONArray;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.webmacro.servlet.WebContext;

@Controller
@SuppressWarnings({"unchecked"})
public class MarsWIF {

	private final Logger _cat = LoggerFactory.getLogger(this.getClass());
	
	@Autowired
	private UserIF userIF = null;

	@Autowired
	private ProjectIF projectIF = null;
    
    @Autowired
    private MarsIF _marsIF = null;

	@Autowired
	private ResourceIF resourceIF = null;

	@Autowired
	private SharedReportIF _sharedReportIF = null;

	@Autowired
	private CompanyIF companyIF;

    public void newTaskFlowReport(WebContext cont) throws ServerException {

        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);

        boolean validCompany = company.hasPMModule() || company.hasAMModule() || company.hasWorkflowModule();
        boolean validUser = user.isSuperUser() || user.isOrgSupervisor() || user.isUserAsProjManager() || user.isUserAsWorkSheetManager() || user.isDocAdmin() || user.isDocDeliveryAdmin();
        boolean canCreate = user.isInternal() && validCompany && validUser;

        if (!canCreate) {
            TMWMUtil.setWarning(cont, "msg.access_violation");
            TMWMUtil.setDisplay(cont, null, null, "warning");
            return;
        }

        prepareTaskFlowReport(cont);

        TMWMUtil.setDisplay(cont, null, "mars_taskflow_report", "mars_taskflow_report_query");
    }

    public void editTaskFlowReport(WebContext cont) throws ServerException {

        prepareTaskFlowReport(cont);

        TMWMUtil.setDisplay(cont, null, "mars_taskflow_report", "mars_taskflow_report_query");
    }

	private void prepareTaskFlowReport(WebContext cont) {

		Company company = TMWMUtil.getCompany(cont);

		FormSetting fs = new FormSetting(cont.getRequest());
		TMWMUtil.getUser(cont);

		String backQuerySetting = (String) cont.getRequest().getAttribute("backQuerySetting");
		if (backQuerySetting != null && backQuerySetting.equalsIgnoreCase("Y")) { // Back from query
			fs = getCachedIssueQueryConditionForTaskFlowReport(cont);
		}

		if (fs.containsKey("new") && fs.getValue("new").equalsIgnoreCase("Y")) {
			removeCachedIssueQueryConditionForTaskFlowReport(cont);

			cont.put("isNew", true);
		}

		List<IssueType> issueTypeList = _marsIF.getIssueTypesWithConditions(company.getCompanyKey(), null, "P");
		cont.put("issueTypeList", issueTypeList);

		TMWMUtil.setFormSetting(cont, fs);
	}

	private void viewTaskFlowReportList(WebContext cont) throws ServerException {

		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		FormSetting fs = new FormSetting(cont.getRequest());

		List<ProjectBase> projBaseList = projectIF.getManagedProjects(company, user);
		cont.put("projBaseList", projBaseList);
		List<Organization> managedOrgList = resourceIF.getManagedOrgList(company, user, false);
		if(projBaseList.isEmpty() && managedOrgList.isEmpty()) {
			cont.put("notHasAuth", true);
		}

		Map<Integer, List<MarsReport>> reportMap = _marsIF.getTypeM2MarsReports(company, user);

		List<MarsReport> taskflowReportList = reportMap.getOrDefault(8, new ArrayList<>());
		List<SharedReport> taskflowSharedReportList = _sharedReportIF.getSharedReportsByMarsReportSet(company.getCompanyKey(), user.getUserKey(), 8);
		if(taskflowSharedReportList != null) {
			Set<Integer> reportKeysInIssueCustomizeReportList = taskflowReportList.stream().map(MarsReport::getReportKey).collect(Collectors.toSet());
			taskflowSharedReportList.removeIf(report -> reportKeysInIssueCustomizeReportList.contains(report.getParentObjKey()));
		}

		cont.put("taskflowReportList", taskflowReportList);
		cont.put("taskflowSharedReportList", taskflowSharedReportList);

		int userKey = user.getUserKey();
		cont.put("isFreqReportM", taskflowReportList.stream().peek(MarsReport::convertXMLQueryToJSON).collect(Collectors.toMap(MarsReport::getReportKey, r -> r.isFreqForUser(userKey))));

		TMWMUtil.setFormSetting(cont, fs);
		TMWMUtil.setDisplay(cont, null, "mars_taskflow_report", "mars_taskflow_report");
	}

	private void saveTaskFlowReport(WebContext cont) throws ServerException {

		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		FormSetting fs = new FormSetting(cont.getRequest());

		String reportName = fs.getValue("report_name");
		fs.put("report_type", String.valueOf(8));

		MarsReport report = null;

		try {
			FormSetting queryFs = getCachedIssueQueryConditionForTaskFlowReport(cont);

			if (reportName.isEmpty()) {
				throw new ValidationException();
			}

			if (fs.containsKey("save")) {
				report = _marsIF.createMarsReportForTaskflowTmp(company, user, queryFs);
				report.setReportName(reportName);

				report = _marsIF.storeMarsReport(report, company, user);
			} else if (fs.containsKey("update")) {
				queryFs.put("report_name", reportName);
				report = _marsIF.updateMarsReport(company, user, queryFs, null, null);
			}

			cont.put("report", report);

			TMWMUtil.setDoneMessage(cont, "msg.done.task_report_saved");

			TMWMUtil.setDoneButton(cont, 1, "button.continue", "mars_taskflow_report", null, null);
			TMWMUtil.setDisplay(cont, null, "mars_taskflow_report", null);

			removeCachedIssueQueryConditionForTaskFlowReport(cont);
		} catch (ValidationException ve) {
			viewCustomizeIssueReport(cont);

			ve.addMessage("report_name", "msg.validation.value_required");
			fs.markLabel("report_name");
			TMWMUtil.setValidationMessages(cont, ve.getMessages());
			TMWMUtil.setFormSetting(cont, fs);

			TMWMUtil.setDisplay(cont, null, "mars_taskflow_report", "mars_taskflow_report");
		} catch (Exception ex) {
			throw new ServerException(ex);
		}
	}

	private void transToTaskFlowReport(WebContext cont) throws ServerException {
		TMWMUtil.getUser(cont);
		FormSetting fs = new FormSetting(cont.getRequest());
		String fromWhere = fs.getValue("fromWhere");
		if(fromWhere.equalsIgnoreCase("nowInSetQuery")) {
			cacheIssueQueryConditionForTaskFlowReport(cont, fs);
		}
		if (fs.containsKey("querySetting")) {
			cont.getRequest().setAttribute("backQuerySetting", "Y");
			newTaskFlowReport(cont);
		} else if (fs.containsKey("mars_taskflow_report_view")) {
			viewTaskFlowReport(cont);
		} else if (fs.containsKey("mars_taskflow_report_re_edit")) {
			cont.getRequest().setAttribute("backQuerySetting", "Y");
			editTaskFlowReport(cont);
		}
	}

	private void applySavedTaskFlowReport(WebContext cont) throws ServerException {
		Company company = TMWMUtil.getCompany(cont);
		User reportOwner = TMWMUtil.getUser(cont);
		FormSetting fs = new FormSetting(cont.getRequest());

		MarsReport report = _marsIF.getMarsReport(fs);
		if (fs.getValue("isShared").equals("Y")) {
			boolean canView = true;
			List<SharedReport> taskflowSharedReportList = _sharedReportIF.getSharedReportsByMarsReportSet(company.getCompanyKey(), reportOwner.getUserKey(), 8);
			if (taskflowSharedReportList != null && !taskflowSharedReportList.isEmpty()) {
				List<Integer> sharedReportParentObjKeys = taskflowSharedReportList.stream().map(SharedReport::getParentObjKey).collect(Collectors.toList());
				if(!sharedReportParentObjKeys.contains(report.getReportKey())){
					canView = false;
				}
			} else {
				canView = false;
			}

			if (!canView) {
				TMWMUtil.setWarning(cont, "msg.access_violation");
				TMWMUtil.setDisplay(cont, null, null, "warning");
				return;
			}
			reportOwner = userIF.getUserByUserKey(company, report.getUserKey());
		}

		FormSetting queryFs = new FormSetting();
		FormSetting layoutFs = new FormSetting();
		FormSetting groupingFs = new FormSetting();

		report.toFormSetting(queryFs, layoutFs, groupingFs, company, reportOwner);
		cacheIssueQueryConditionForTaskFlowReport(cont, queryFs);
		viewTaskFlowReport(cont);
	}

	private void editSavedTaskFlowReport(WebContext cont) throws ServerException {
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		FormSetting fs = new FormSetting(cont.getRequest());

		MarsReport report = _marsIF.getMarsReport(fs);
		FormSetting queryFs = new FormSetting();
		FormSetting layoutFs = new FormSetting();
		FormSetting groupingFs = new FormSetting();
		report.toFormSetting(queryFs, layoutFs, groupingFs, company, user);
		cacheIssueQueryConditionForTaskFlowReport(cont, queryFs);
		fs.put("report_name", queryFs.getValue("report_name"));

		cont.getRequest().setAttribute("backQuerySetting", "Y");
		editTaskFlowReport(cont);
	}

	private void saveAsExcelTaskFlowReport(WebContext cont) throws ServerException, SkipTemplateException {
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		CtuResourceBundle rb = user.getResourceBundle();

		FormSetting fs = new FormSetting(cont.getRequest());
		FormSetting queryFs = getCachedIssueQueryConditionForTaskFlowReport(cont);

		MarsReport   report = null;
		User         reportOwner = user;

		String filePath = companyIF.makeCompanyTaskFlowReportExcelFilePath(company, user.getUserID() + new Date().getTime() + "-" + "TaskFlowReport.xls");
		FileOutputStream fileOut = null;
		new LinkedHashMap<>();

		try {
			//Check if the report is a normal report which can be fetched. If not, then generate a new MarsReport and set queryFs.
			if (queryFs.getInt("report_key", -1) >= 0) {
				FormSetting layoutFs = new FormSetting();
				FormSetting groupingFs = new FormSetting();
				report = _marsIF.getMarsReport(queryFs);

				reportOwner = userIF.getUserByUserKey(company, report.getUserKey());
				report.fromFormSetting(null, queryFs, layoutFs, groupingFs, "", rb, company, reportOwner);
				fs.put("report_name", queryFs.getValue("report_name"));
				fs.put("report_key", "" + queryFs.getInt("report_key", -1));
				JSONObject queryJSON = report.getQueryJSON();
				MarsReportHandler4TaskflowReport marsReportHandler4TaskflowReport = report.getMarsReportHandler4TaskflowReport(company, user);

				marsReportHandler4TaskflowReport.queryForTaskFlowReport(queryJSON);
				JSONArray jsonArray = marsReportHandler4TaskflowReport.getTaskFlowReportResultArray();

				cont.put("rowData", jsonArray);
			} else {
				report = _marsIF.createMarsReportForTaskflowTmp(company, reportOwner, queryFs);
				JSONObject queryJSON = report.getQueryJSON();
				MarsReportHandler4TaskflowReport marsReportHandler4TaskflowReport = report.getMarsReportHandler4TaskflowReport(company, user);

				marsReportHandler4TaskflowReport.queryForTaskFlowReport(queryJSON);
				JSONArray jsonArray = marsReportHandler4TaskflowReport.getTaskFlowReportResultArray();

				cont.put("rowData", jsonArray);
			}

			cont.put("report", report);

			fileOut = new FileOutputStream(filePath);
			report.getMarsReportHandler(company, reportOwner);

			final Map<String, String> taskFlowReportTitleMap = _marsIF.getTaskFlowReportTitleMap(company, user, queryFs);
			report.getMarsReportHandler(company, reportOwner).exportToXls(taskFlowReportTitleMap, fileOut);
		} catch (FileNotFoundException e) {
			_cat.error("marsCustomizeReport Save as Excel failed", e);
		} catch (ValidationException ve) {
			TMWMUtil.setFormSetting(cont, fs);
			TMWMUtil.setValidationMessages(cont, ve.getMessages());
			TMWMUtil.setDisplay(cont, null, "mars_taskflow_report", "mars_taskflow_report_view");
			return;
		} catch (Exception e) {
			TMWMUtil.setFormSetting(cont, fs);
			cont.put("errorMsg", rb.getString("msg.error.export_excel_failed"));
			TMWMUtil.setDisplay(cont, null, "mars_taskflow_report", "mars_taskflow_report_view");
			return;
		} finally {
			if (fileOut != null) {
				try {
					fileOut.close();
				} catch (Exception e) {
				}
			}
		}

		String fileName = "TaskFlowReport";
		if (report.getReportName() != null && report.getReportName().length() > 0) {
			fileName = report.getReportName();
		}

		File file = null;
		try {
			file = new File(filePath);
			SimpleFiles.sendFile(cont, file, fileName + ".xls", "application/octet-stream");
		} catch (SkipTemplateException e) {
			throw e;
		} finally {
			if (file != null) {
				file.delete();
			}
		}
		throw new InvalidParameterServerException("cannot download file");
	}
}
