package com.fenmetia.tm.servlet.asp;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.InvalidParameterServerException;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.servlet.SkipTemplateException;
import com.fenmetia.tm.app.AppConstants;
import com.fenmetia.tm.data.Attachment;
import com.fenmetia.tm.data.AttendanceTreeNode;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.IssueReportDataItemGroup;
import com.fenmetia.tm.data.IssueType;
import com.fenmetia.tm.data.MarsReport;
import com.fenmetia.tm.data.MasterDataBase;
import com.fenmetia.tm.data.ProjectBase;
import com.fenmetia.tm.data.SharedReport;
import com.fenmetia.tm.data.TaskBase;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.WorkSheetBase;
import com.fenmetia.tm.server.AttachmentIF;
import com.fenmetia.tm.server.CompanyIF;
import com.fenmetia.tm.server.MarsIF;
import com.fenmetia.tm.server.MasterDataIF;
import com.fenmetia.tm.server.ProjectIF;
import com.fenmetia.tm.server.SharedReportIF;
import com.fenmetia.tm.server.UdaMultiLayerSelectHelper;
import com.fenmetia.tm.server.UserIF;
import com.fenmetia.tm.server.WorkSheetIF;
import com.fenmetia.tm.servlet.TMWMUtil;
import com.fasterxml.jackson.databind.ObjectMapper;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.stream.Collectors;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.webmacro.servlet.WebContext;

@Controller
public class MarsWIF {
	private final Logger _cat = LoggerFactory.getLogger(this.getClass());

	@Autowired
	private UserIF userIF = null;

	@Autowired
	private ProjectIF projectIF = null;

	@Autowired
	private MarsIF _marsIF = null;

	@Autowired
	private SharedReportIF _sharedReportIF = null;

	@Autowired
	private AttachmentIF _attachmentIF = null;

	@Autowired
	private CompanyIF companyIF;

	@Autowired
	private WorkSheetIF workSheetIF;

	@Autowired
	private MasterDataIF masterDataIF;


	private void viewCustomizeIssueReport(WebContext cont) throws ServerException {
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		CtuResourceBundle rb = user.getResourceBundle();

		FormSetting fs = new FormSetting(cont.getRequest());

		List<Attachment> attachments = _attachmentIF.getAllAttachmentsByCompany(company.getCompanyKey());
		Map<String, Attachment> attachmentData = attachments.stream()
				.collect(Collectors.toMap(a -> String.valueOf(a.getAttachmentObjKey()), a -> a));

		MarsReport report = null;
		User reportOwner = user;
		List<IssueReportDataItemGroup> groupList = null;
		try {
			FormSetting queryFs = getCachedIssueQueryCondition(cont);
			FormSetting layoutFs = getCacheIssueReportLayoutFS(cont);
			FormSetting groupingFs = getCacheIssueReportGroupingFS(cont);

			if (queryFs.getInt("report_key",-1) >= 0) {//edit query
				report = _marsIF.getMarsReport(queryFs);

				reportOwner = userIF.getUserByUserKey(company, report.getUserKey());
				report.fromFormSetting(null, queryFs, layoutFs, groupingFs, "", rb, company, reportOwner);

				//Report Name
				fs.put("report_name", queryFs.getValue("report_name"));
				fs.put("report_key", "" + queryFs.getInt("report_key",-1));
			} else {
				report = _marsIF.createMarsReportForCustomizeTmp(company, reportOwner, queryFs, layoutFs, groupingFs);
			}
			groupList = report.getMarsReportHandler4CustomizeReport(company, reportOwner).query(true);

		} catch(ValidationException ve) {
			TMWMUtil.setFormSetting(cont, fs);
			TMWMUtil.setValidationMessages(cont, ve.getMessages());
			TMWMUtil.setDisplay(cont, null, "mars_reports_main", "mr_set_layout");
		}

		cont.put("groupList", groupList);
		settingCustomizeIssueReportInAgGrid(cont, groupList);
		cont.put("report", report);
		cont.put("Printable", fs.containsKey("prt"));
		cont.put("attachments", attachments);
		cont.put("attachmentData", attachmentData);
		cont.put("UdaMultiLayerSelectHelper", new UdaMultiLayerSelectHelper());

		TMWMUtil.setFormSetting(cont, fs);
		TMWMUtil.setDisplay(cont, null, "mars_reports_main", "mr_view_new");
	}

	private void saveCustomizeIssueReport(WebContext cont) throws ServerException {
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);

		FormSetting fs = new FormSetting(cont.getRequest());
		String reportName = fs.getValue("report_name").trim();

		MarsReport report = null;
		try{
			FormSetting queryFs = getCachedIssueQueryCondition(cont);
			FormSetting layoutFs = getCacheIssueReportLayoutFS(cont);
			FormSetting groupingFs = getCacheIssueReportGroupingFS(cont);

			if (reportName.length() <= 0) {
				throw new ValidationException();
			}

			if (fs.containsKey("save")) {
				report = _marsIF.createMarsReportForCustomizeTmp(company, user, queryFs, layoutFs, groupingFs);
				report.setReportName(reportName);
				report = _marsIF.storeMarsReport(report, company, user);
			}
			else if (fs.containsKey("update")) {
				queryFs.put("report_name", reportName);
				report = _marsIF.updateMarsReport(company, user,queryFs, layoutFs, groupingFs);
			}

			TMWMUtil.setDoneMessage(cont, "msg.done.task_report_saved");

			TMWMUtil.setDoneButton(cont, 1, "button.continue","mars_reports_main", null, null);
			TMWMUtil.setDisplay(cont, null, "mars_reports_main", null);

			removeCachedIssueQueryCondition(cont);
			removeCacheIssueReportGroupingFS(cont);
			removeCacheIssueReportLayoutFS(cont);
		} catch(ValidationException ve) {
			viewCustomizeIssueReport(cont);

			ve.addMessage("report_name", "msg.validation.value_required");

			fs.markLabel("report_name");
			TMWMUtil.setValidationMessages(cont, ve.getMessages());
			TMWMUtil.setFormSetting(cont, fs);
			TMWMUtil.setDisplay(cont, null, "mars_reports_main", "mr_view_new");
		} catch (Exception ex){
			throw new ServerException(ex);
		}
	}

	private void saveAsExcelCustomizeIssueReport(WebContext cont) throws ServerException, SkipTemplateException {
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		CtuResourceBundle rb = user.getResourceBundle();

		FormSetting fs = new FormSetting(cont.getRequest());

		FormSetting queryFs = getCachedIssueQueryCondition(cont);
		FormSetting layoutFs = getCacheIssueReportLayoutFS(cont);
		FormSetting groupingFs = getCacheIssueReportGroupingFS(cont);

		MarsReport report = null;
		User reportOwner = user;
		//temp file
		String filePath = companyIF.makeCompanyIssueExcelFilePath(company, user.getUserID() + new Date().getTime() + "-IssueReport.xls");
		FileOutputStream fileOut = null;
		try {
			if (queryFs.getInt("report_key",-1) >= 0) {//edit query
				report = _marsIF.getMarsReport(queryFs);

				reportOwner = userIF.getUserByUserKey(company, report.getUserKey());
				report.fromFormSetting(null, queryFs, layoutFs, groupingFs, "", rb, company, reportOwner);

				//Report Name
				fs.put("report_name", queryFs.getValue("report_name"));
				fs.put("report_key", "" + queryFs.getInt("report_key",-1));
			} else {
				report = _marsIF.createMarsReportForCustomizeTmp(company, user, queryFs, layoutFs, groupingFs);
			}
			fileOut = new FileOutputStream(filePath);
			report.getMarsReportHandler(company, reportOwner)
					.exportToXls(_marsIF.getCustomizeTitleMap(company, user, queryFs), fileOut);
		} catch (FileNotFoundException e) {
			_cat.error("marsCustomizeReport Save as Excel failed", e);
		} catch(ValidationException ve) {
			TMWMUtil.setFormSetting(cont, fs);
			TMWMUtil.setValidationMessages(cont, ve.getMessages());
			TMWMUtil.setDisplay(cont, null, "mars_reports_main", "mr_set_layout");
			return;
		} finally {
			if (fileOut != null) {
				try {
					fileOut.close();
				} catch(Exception ignored) {}
			}
		}
		String fileName = "IssueReport";
		if (report.getReportName() != null && report.getReportName().length() > 0) {
			fileName = report.getReportName();
		}
		File file = null;
		try  {
			file = new File(filePath);
			SimpleFiles.sendFile(cont, file,
					fileName + ".xls",
					"application/octet-stream");
		} catch (SkipTemplateException e) {
			throw e;
		} finally {
			file.delete();
		}
		throw new InvalidParameterServerException("cannot download file");
	}

	private void deleteMarsReport(WebContext cont) throws ServerException, SkipTemplateException {
		TMWMUtil.getCompany(cont);
		TMWMUtil.getUser(cont);

		FormSetting fs = TMWMUtil.newFormSetting(cont);
		JSONObject responseData = new JSONObject();
		ValidationException ve = new ValidationException();
		try {
			_marsIF.deleteMarsReport(fs);
		} catch (ServerException se) {
			_cat.warn("Do Delete Mars Report failed!", se);
			ve.addMessage("msg.delete_query_failed");
		}
		TMWMUtil.setResponseDataToJSONType(cont, ve, false, responseData);
	}

	private void editSavedCustomizeIssueReport(WebContext cont) throws ServerException {
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);

		FormSetting fs = new FormSetting(cont.getRequest());
		MarsReport report = _marsIF.getMarsReport(fs);

		FormSetting queryFs = new FormSetting();
		FormSetting layoutFs = new FormSetting();
		FormSetting groupingFs = new FormSetting();
		report.toFormSetting(queryFs, layoutFs, groupingFs, company, user);
		cacheIssueQueryCondition(cont, queryFs);
		cacheIssueReportLayoutFS(cont, layoutFs);
		cacheIssueReportGroupingFS(cont, groupingFs);

		//Report Name
		fs.put("report_name", queryFs.getValue("report_name"));

		cont.getRequest().setAttribute("backQuerySetting", "Y");
		reeditQueryCustomizeIssueReport(cont);
	}

	private void showParentStateSelector(WebContext cont) throws ServerException {
		try {
			FormSetting fs = new FormSetting(cont.getRequest());
			Company company = TMWMUtil.getCompany(cont);
			User user = TMWMUtil.getUser(cont);

			ObjectMapper mapper = new ObjectMapper();
			CtuResourceBundle rb = user.getResourceBundle();

			if("mars".equals(fs.getValue("type"))){
				int projObjKey = fs.getInt("objKey", 0);
				ProjectBase p = projectIF.getProjectBase(company.getCompanyKey(), projObjKey);

				Queue<AttendanceTreeNode> q = new LinkedList<>();
				AttendanceTreeNode root = new AttendanceTreeNode();
				root.setName(p.getProjName());
				root.setKey(String.valueOf(p.getProjObjKey()));
				root.setType(AppConstants.PARENT_STATE_PROJECT_CODE);
				root.setSeqNo(null);

				q.add(root);

				while(!q.isEmpty()){
					AttendanceTreeNode node = q.poll();
					List<TaskBase> tasks = projectIF.loadTasks(Integer.parseInt(node.getKey())).stream().filter(task -> task.getIsArchivedFlag().equals("N")).collect(Collectors.toList());
					List<AttendanceTreeNode> child = this.convertTaskToTreeNode(tasks);
					q.addAll(child);
					node.setChildrenNodes(child);
				}

				cont.put("source", mapper.writeValueAsString(List.of(root)));
				cont.put("gridTitle", p.getTaskLabel().isEmpty() ? rb.getString("wm.label.task") : p.getTaskLabel());
			}
			else if("ws".equals(fs.getValue("type"))){
				int wsaObjKey = fs.getInt("objKey", 0);
				List<MasterDataBase> masterDatas = masterDataIF.loadWorkSheetMasterDatas(company.getCompanyKey(), wsaObjKey);
				WorkSheetBase w = workSheetIF.getWorkSheetBase(company.getCompanyKey(), wsaObjKey);

				Map<Integer, List<AttendanceTreeNode>> map = new HashMap<>();
				List<AttendanceTreeNode> groups = new ArrayList<>();

				for(MasterDataBase data : masterDatas){
					AttendanceTreeNode node = new AttendanceTreeNode();

					if(data.isGroup()){
						node.setKey(String.valueOf(data.getMasterDataObjKey()));
						node.setId(String.valueOf(data.getGroupKey()));
						node.setName(data.getMasterDataName());
						node.setType(AppConstants.PARENT_STATE_GROUP_CODE);
						groups.add(node);
					}
					else{
						List<AttendanceTreeNode> list = map.computeIfAbsent(data.getGroupKey(), k -> new ArrayList<>());
						node.setKey(String.valueOf(data.getMasterDataObjKey()));
						node.setId(String.valueOf(data.getGroupKey()));
						node.setName(data.getMasterDataName());
						node.setType(data.isArchived() ? AppConstants.PARENT_STATE_INACTIVE_CODE : AppConstants.PARENT_STATE_ACTIVE_CODE);
						list.add(node);
					}

				}

				for(AttendanceTreeNode group : groups){
					List<AttendanceTreeNode> childs = map.getOrDefault(Integer.parseInt(group.getId()), new ArrayList<>());
					for(AttendanceTreeNode child : childs){
						child.setParentKey(String.valueOf(group.getKey()));
					}
					group.setChildrenNodes(childs);
				}

				groups.addAll(map.getOrDefault(0, new ArrayList<>()));
				cont.put("source", mapper.writeValueAsString(groups));
				cont.put("gridTitle", w.getMasterDataLabel().isEmpty() ? rb.getString("wm.label.worksheet_masterdata") : w.getMasterDataLabel());
			}
			cont.put("selected", fs.getValue("selected"));
			cont.put("sourceType", fs.getValue("type"));
			cont.put("sourceFormName", fs.getValue("form_name"));
			cont.put("sourceFieldName", fs.getValue("field_name"));
			cont.put("sourceHiddenFileName", fs.getValue("hidden_field_name"));



			TMWMUtil.setDisplay(cont, null, "mars_reports_main", "show_parent_state_selector");
		}
		catch (Exception e){
			_cat.error("fail to load parent state selector", e);
		}
	}

	private List<AttendanceTreeNode> convertTaskToTreeNode(List<TaskBase> tasks){
		List<AttendanceTreeNode> ret = new ArrayList<>();
		for(TaskBase task : tasks){
			AttendanceTreeNode node = new AttendanceTreeNode();
			node.setKey(String.valueOf(task.getTaskObjKey()));
			node.setParentKey(String.valueOf(task.getParentObjKey()));
			node.setName(task.getName());
			node.setType(AppConstants.PARENT_STATE_TASK_CODE);
			node.setSeqNo(String.valueOf(task.getSeqNo()));
			ret.add(node);
		}

		return ret;
	}

	private void applySavedCustomizeIssueReport(WebContext cont) throws ServerException {
		Company company = TMWMUtil.getCompany(cont);

		FormSetting fs = new FormSetting(cont.getRequest());
		User user = TMWMUtil.getUser(cont);

		User reportOwner = TMWMUtil.getUser(cont);
		MarsReport report = _marsIF.getMarsReport(fs);

		int companyKey = company.getCompanyKey();
		int userKey = user.getUserKey();

		if("Y".equals(fs.getValue("isShared")) || report.getUserKey() != userKey){
			reportOwner = userIF.getUserByUserKey(company, report.getUserKey());

			//檢查此使用者是否有權限查看
			boolean canView;
			//當使用者是報表擁有者時，就不需要檢查
			if(user.getUserKey() == reportOwner.getUserKey()) {
				canView = true;
			} else {
				List<SharedReport> taskflowSharedReportList = _sharedReportIF.getSharedReportsByMarsReportSet(companyKey, userKey, 8);
				List<SharedReport> sharedReportsByOrgObjKey = _sharedReportIF.getSharedReportsByOrgObjKey(companyKey, user.getInOrgObjKey());
				List<SharedReport> sharedReportsByUserKey = _sharedReportIF.getSharedReportsByUserKey(companyKey, userKey);

				if(taskflowSharedReportList == null){
					taskflowSharedReportList = new ArrayList<>();
				}
				taskflowSharedReportList.addAll(sharedReportsByOrgObjKey);
				taskflowSharedReportList.addAll(sharedReportsByUserKey);

				if(taskflowSharedReportList.isEmpty()){
					canView = false;
				}
				else{
					canView = taskflowSharedReportList.stream()
						.map(SharedReport::getParentObjKey)
						.anyMatch(k -> k.intValue() == report.getReportKey());
				}
			}
			if(!canView) {
				TMWMUtil.setWarning(cont, "msg.access_violation");
				TMWMUtil.setDisplay(cont, null, null, "warning");
				return;
			}
		}

		FormSetting queryFs = new FormSetting();
		FormSetting layoutFs = new FormSetting();
		FormSetting groupingFs = new FormSetting();
		report.toFormSetting(queryFs, layoutFs, groupingFs, company, reportOwner);
		cacheIssueQueryCondition(cont, queryFs);
		cacheIssueReportLayoutFS(cont, layoutFs);
		cacheIssueReportGroupingFS(cont, groupingFs);

		List<IssueReportDataItemGroup> groupList = report.getMarsReportHandler4CustomizeReport(company, reportOwner).query(true);

		//Report Name
		fs.put("report_name", queryFs.getValue("report_name"));

		if (queryFs.getInt("related_issue_type",-1) != -1) {
			IssueType relatedIssueType = _marsIF.getIssueType(queryFs.getInt("related_issue_type",-1));
			cont.put("relatedIssueTypeName", relatedIssueType.getIssueTypeName());
		}
		IssueType issueType = _marsIF.getIssueType(queryFs.getInt("issue_type",-1));
		cont.put("issueTypeName", issueType.getIssueTypeName());
		cont.put("groupList", groupList);
		settingCustomizeIssueReportInAgGrid(cont, groupList);
		cont.put("report", report);
		cont.put("Printable", fs.containsKey("prt"));
		cont.put("UdaMultiLayerSelectHelper", new UdaMultiLayerSelectHelper());


		TMWMUtil.setFormSetting(cont, fs);
		TMWMUtil.setDisplay(cont, null, "mars_reports_main", "mr_view_new");
	}
}
