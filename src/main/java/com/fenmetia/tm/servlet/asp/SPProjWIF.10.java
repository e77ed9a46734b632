package com.fenmetia.tm.servlet.asp;

import com.fenmetia.framework.common.AccessViolationServerException;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.InvalidParameterServerException;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.servlet.SkipTemplateException;
import com.fenmetia.framework.servlet.VirtualSession;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.ProjVersion;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.SPProjectBase;
import com.fenmetia.tm.data.SpModLog;
import com.fenmetia.tm.data.SpModLogComparator;
import com.fenmetia.tm.data.SpPhaseReport;
import com.fenmetia.tm.data.SpResearchAchievement;
import com.fenmetia.tm.data.SpSubprojectInfo;
import com.fenmetia.tm.data.TaskBase;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.server.BasicValidation;
import com.fenmetia.tm.server.ProjectIF;
import com.fenmetia.tm.server.ProjectPath;
import com.fenmetia.tm.server.SPProjIF;
import com.fenmetia.tm.servlet.TMWMUtil;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.webmacro.servlet.WebContext;

@Controller
public class SPProjWIF {

	private final Logger _cat = LoggerFactory.getLogger(getClass()); 

	@Autowired
	private VirtualSession session;

	@Autowired
	private SPProjIF _spProjIF = null;

	@Autowired
	private ProjectIF projectIF = null;

	public void quickEditProjSpSubprojInfo(WebContext cont, FormSetting fs, boolean isIgnoreDefaultData) throws ServerException, SkipTemplateException {
		Company company = TMWMUtil.getCompany(cont);
		// 獲取登入會員
		User user = TMWMUtil.getUser(cont);
		// 獲取該會員語言包
		CtuResourceBundle rb = user.getResourceBundle();
		if (fs == null) {
			fs = new FormSetting<>(cont.getRequest());
		}

		ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);
		Project project = pp.getProject();
		// 取得Sp專案ProjBase
		SPProjectBase latestFormalSpProjBase = _spProjIF.getLatestFormalSpProjBase(company, project.getProjBase());
		// 取得傳入的階段結報key
		int reportKey = fs.getInt("reportKey", -1);
		// 取得階段結報
		SpPhaseReport spPhaseReport = _spProjIF.getSpPhaseReport(latestFormalSpProjBase, reportKey);
		if (spPhaseReport == null || !spPhaseReport.isEditable()) {
			throw new InvalidParameterServerException("invalid reportKey! " + reportKey);
		}
		// spPhaseReport專案
		Project spPhaseReportProj = projectIF.getProject(company, project.getProjObjKey(), Integer.valueOf(spPhaseReport.getCurrentVersion()));
		if (spPhaseReportProj == null || !spPhaseReportProj.getProjBase().isSPProject()) {
			throw new InvalidParameterServerException("invalid reportKey! " + reportKey);
		}

		ValidationException ve = new ValidationException();
		String menuTag = "p_view_sp_subproj_info_phasereport_list";
		List<SpSubprojectInfo> selectedPointList = _spProjIF.getSpSubprojInfosBySubprojectKeyList(CtuUtil.makeTokens(fs.getValue("taskmove"), ","), false);
		if (!isIgnoreDefaultData) {
		for (SpSubprojectInfo spSubprojInfo : selectedPointList) {
				spSubprojInfo.toFormSetting(fs, String.format("_%s", spSubprojInfo.getSubprojectKey()));
		}
		}

		// 取得所有專案人力任務
		List<TaskBase> laborBudgetTaskList = _spProjIF.getAllLaborBudgetTask(spPhaseReportProj, spPhaseReport.getCurrentVersion());
		// 將參數放入頁面context
		cont.put("selectedPointList", selectedPointList);
		cont.put("ViewProject", spPhaseReportProj);
		cont.put("laborBudgetTaskList", laborBudgetTaskList);

		if (selectedPointList == null || selectedPointList.size() == 0) {
			ve.addMessage(String.format("%s %s!", rb.getString("msg.validation.at_least_select_one"), rb.getString("wm.label.sp_subproj_info")));
		}

		if (ve.hasMessage()) {
			// 重新加載頁面時也需要用到階段報告內容,直接取之前的作爲表單的值
			viewProjSpSubprojInfoPhaseReport(cont, fs);
			// 設置錯誤提示訊息
			TMWMUtil.setValidationMessages(cont, ve.getMessages());
			return;
		}

		TMWMUtil.setFormSetting(cont, fs);
		TMWMUtil.setDisplay(cont, null, menuTag, "p_quick_edit_sp_subproj_info");
	}

	public void doQuickEditProjSpSubprojInfo(WebContext cont) throws ServerException, SkipTemplateException {
		Company company = TMWMUtil.getCompany(cont);
		// 獲取登入會員
		User user = TMWMUtil.getUser(cont);
		FormSetting fs = new FormSetting<>(cont.getRequest());

		ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);
		Project project = pp.getProject();
		// 取得Sp專案ProjBase
		SPProjectBase latestFormalSpProjBase = _spProjIF.getLatestFormalSpProjBase(company, project.getProjBase());
		// 取得傳入的階段結報key
		int reportKey = fs.getInt("reportKey", -1);
		// 取得階段結報
		SpPhaseReport spPhaseReport = _spProjIF.getSpPhaseReport(latestFormalSpProjBase, reportKey);
		if (spPhaseReport == null || !spPhaseReport.isEditable()) {
			throw new InvalidParameterServerException("invalid reportKey! " + reportKey);
		}
		// spPhaseReport專案
		Project spPhaseReportProj = projectIF.getProject(company, project.getProjObjKey(), Integer.valueOf(spPhaseReport.getCurrentVersion()));
		if (spPhaseReportProj == null || !spPhaseReportProj.getProjBase().isSPProject()) {
			throw new InvalidParameterServerException("invalid reportKey! " + reportKey);
		}

		String menuTag = "p_view_sp_subproj_info_phasereport_list";
		String doneCmd = "p_view_sp_subproj_info_phasereport?reportKey=" + reportKey;

		try {
			List<FormSetting> allFsList = _spProjIF.separateBatchUpdateSpSubprojInfoFormSetting(user, fs);
			_spProjIF.batchUpdateSpSubprojInfo(company, user, spPhaseReportProj, allFsList);
		} catch (ValidationException ve) {
			// 重新加載頁面時也需要用到階段報告內容,直接取之前的作爲表單的值
			quickEditProjSpSubprojInfo(cont, fs, true);
			// 設置錯誤提示訊息
			TMWMUtil.setValidationMessages(cont, ve.getMessages());
			TMWMUtil.setFormSetting(cont, fs);
			return;
		} catch (ServerException se) {
			_cat.warn("Do Quick Edit Proj Sp Subproj Info failed!", se);
			throw se;
		}

		TMWMUtil.setDoneMessage(cont, "msg.done.edit_sp_subproj_info");
		TMWMUtil.setDoneButton(cont, 1, "button.continue", doneCmd, null, null);
		TMWMUtil.setDisplay(cont, null, menuTag, null);
	}

	public void setProjSpSubprojInfoArchived(WebContext cont) throws ServerException, SkipTemplateException {
		Company company = TMWMUtil.getCompany(cont);
		// 獲取登入會員
		User user = TMWMUtil.getUser(cont);
		// 獲取該會員語言包
		CtuResourceBundle rb = user.getResourceBundle();
		FormSetting fs = new FormSetting<>(cont.getRequest());

		ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);
		Project project = pp.getProject();
		// 取得Sp專案ProjBase
		SPProjectBase latestFormalSpProjBase = _spProjIF.getLatestFormalSpProjBase(company, project.getProjBase());
		// 取得傳入的階段結報key
		int reportKey = fs.getInt("reportKey", -1);
		List<String> subprojectKeyList = CtuUtil.makeTokens(fs.getValue("taskmove"), ",");
		// 取得階段結報
		SpPhaseReport spPhaseReport = _spProjIF.getSpPhaseReport(latestFormalSpProjBase, reportKey);
		if (spPhaseReport == null || !spPhaseReport.isEditable()) {
			throw new InvalidParameterServerException("invalid reportKey! " + reportKey);
		}
		// spPhaseReport專案
		Project spPhaseReportProj = projectIF.getProject(company, project.getProjObjKey(), Integer.valueOf(spPhaseReport.getCurrentVersion()));
		if (spPhaseReportProj == null || !spPhaseReportProj.getProjBase().isSPProject()) {
			throw new InvalidParameterServerException("invalid reportKey! " + reportKey);
		}

		String menuTag = "p_view_sp_subproj_info_phasereport_list";
		String doneCmd = "p_view_sp_subproj_info_phasereport?reportKey=" + reportKey;

		// 檢核子計畫皆屬於此階段結報
		List<SpSubprojectInfo> reportSubprojInfoList = _spProjIF.getAllSpSubprojInfoByReportKey(spPhaseReportProj.getProjObjKey(), spPhaseReport.getReportKey(), true);
		Set<String> reportSubprojectKeys = new HashSet<>();
		if (reportSubprojInfoList != null) {
			for (SpSubprojectInfo spSubprojInfo : reportSubprojInfoList) {
				reportSubprojectKeys.add(String.valueOf(spSubprojInfo.getSubprojectKey()));
			}
		}
		for (String subprojectKey : subprojectKeyList) {
			if (!reportSubprojectKeys.contains(subprojectKey)) {
				throw new InvalidParameterServerException("invalid subprojectKey! " + subprojectKey);
			}
		}

		try {
			ValidationException ve = new ValidationException();
			if (subprojectKeyList.size() == 0) {
				ve.addMessage(String.format("%s %s!", rb.getString("msg.validation.at_least_select_one"), rb.getString("wm.label.sp_subproj_info")));
			} else {
				_spProjIF.setSpSubprojInfoArchived(subprojectKeyList);
			}

			if (ve.hasMessage())
			 	throw ve;
		} catch (ValidationException ve) {
			viewProjSpSubprojInfoPhaseReport(cont, fs);
			// 設置錯誤提示訊息
			TMWMUtil.setValidationMessages(cont, ve.getMessages());
			return;
		} catch (ServerException se) {
			_cat.warn("Set Proj Sp Subproj Info Archived failed!", se);
			throw se;
		}

		TMWMUtil.setDoneMessage(cont, "msg.validation.sp_archive_subproj_info_success");
		TMWMUtil.setDoneButton(cont, 1, "button.continue", doneCmd, null, null);
		TMWMUtil.setDisplay(cont, null, menuTag, null);
	}

	public void defineProjSpSubprojInfoOrder(WebContext cont, FormSetting fs, boolean isIgnoreDefaultData) throws ServerException, SkipTemplateException {
		Company company = TMWMUtil.getCompany(cont);
		if (fs == null) {
			fs = new FormSetting<>(cont.getRequest());
		}

		ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);
		Project project = pp.getProject();
		// 取得Sp專案ProjBase
		SPProjectBase latestFormalSpProjBase = _spProjIF.getLatestFormalSpProjBase(company, project.getProjBase());
		// 取得傳入的階段結報key
		int reportKey = fs.getInt("reportKey", -1);
		// 取得階段結報
		SpPhaseReport spPhaseReport = _spProjIF.getSpPhaseReport(latestFormalSpProjBase, reportKey);

		if (spPhaseReport == null || !spPhaseReport.isEditable()) {
			throw new InvalidParameterServerException("invalid reportKey! " + reportKey);
		}
		// spPhaseReport專案
		Project spPhaseReportProj = projectIF.getProject(company, project.getProjObjKey(), Integer.valueOf(spPhaseReport.getCurrentVersion()));
		if (spPhaseReportProj == null || !spPhaseReportProj.getProjBase().isSPProject()) {
			throw new InvalidParameterServerException("invalid reportKey! " + reportKey);
		}

		ValidationException ve = new ValidationException();
		String menuTag = "p_view_sp_subproj_info_phasereport_list";
		List<SpSubprojectInfo> selectedPointList = _spProjIF.getAllSpSubprojInfoByReportKey(spPhaseReportProj.getProjObjKey(), spPhaseReport.getReportKey(), true);
		
		cont.put("selectedPointList", selectedPointList);
		cont.put("ViewProject", spPhaseReportProj);

		if (selectedPointList != null && selectedPointList.size() != 0) {
		if (!isIgnoreDefaultData) {
			for (SpSubprojectInfo spSubprojInfo : selectedPointList) {
					spSubprojInfo.toFormSetting(fs, String.format("_%s", spSubprojInfo.getSubprojectKey()));
			}
			}
		} else {
			ve.addMessage("msg.validation.at_least_define_order_sp_subproj_info");
		}
		

		if (ve.hasMessage()) {
			// 重新加載頁面時也需要用到階段報告內容,直接取之前的作爲表單的值
			viewProjSpSubprojInfoPhaseReport(cont, fs);
			// 設置錯誤提示訊息
			TMWMUtil.setValidationMessages(cont, ve.getMessages());
			return;
		}

		TMWMUtil.setFormSetting(cont, fs);
		TMWMUtil.setDisplay(cont, null, menuTag, "p_define_sp_subproj_info_order");
	}

	public void doDefineProjSpSubprojInfoOrder(WebContext cont) throws ServerException, SkipTemplateException {
		Company company = TMWMUtil.getCompany(cont);
		// 獲取登入會員
		User user = TMWMUtil.getUser(cont);
		FormSetting fs = new FormSetting<>(cont.getRequest());

		ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);
		Project project = pp.getProject();
		// 取得Sp專案ProjBase
		SPProjectBase latestFormalSpProjBase = _spProjIF.getLatestFormalSpProjBase(company, project.getProjBase());
		// 取得傳入的階段結報key
		int reportKey = fs.getInt("reportKey", -1);
		// 取得階段結報
		SpPhaseReport spPhaseReport = _spProjIF.getSpPhaseReport(latestFormalSpProjBase, reportKey);
		if (spPhaseReport == null || !spPhaseReport.isEditable()) {
			throw new InvalidParameterServerException("invalid reportKey! " + reportKey);
		}
		// spPhaseReport專案
		Project spPhaseReportProj = projectIF.getProject(company, project.getProjObjKey(), Integer.valueOf(spPhaseReport.getCurrentVersion()));
		if (spPhaseReportProj == null || !spPhaseReportProj.getProjBase().isSPProject()) {
			throw new InvalidParameterServerException("invalid reportKey! " + reportKey);
		}

		String menuTag = "p_view_sp_subproj_info_phasereport_list";
		String doneCmd = "p_view_sp_subproj_info_phasereport?reportKey=" + reportKey;

		try {
			_spProjIF.defineSpSubprojInfoSequence(user, fs);
		} catch (ValidationException ve) {
			// 重新加載頁面時也需要用到階段報告內容,直接取之前的作爲表單的值
			defineProjSpSubprojInfoOrder(cont, fs, true);
			// 設置錯誤提示訊息
			TMWMUtil.setValidationMessages(cont, ve.getMessages());
			TMWMUtil.setFormSetting(cont, fs);
			return;
		} catch (ServerException se) {
			_cat.warn("Do Define Proj Sp Subproj Info Order failed! ", se);
			throw se;
		}

		TMWMUtil.setDoneMessage(cont, "msg.done.update_general");
		TMWMUtil.setDoneButton(cont, 1, "button.continue", doneCmd, null, null);
		TMWMUtil.setDisplay(cont, null, menuTag, null);
	}

	public void viewProjVersionList(WebContext cont) throws ServerException {
		FormSetting fs = new FormSetting<>(cont.getRequest());
		ProjectPath pp = projectIF.computeProjectPath(cont, session, fs, true);
		Project project = pp.getProject();
		// 取得該專案所有版本
		List<ProjVersion> allProjVersionList = _spProjIF.getAllProjVersionByProjKey(project.getProjObjKey());
		int allProjVersionListSize = allProjVersionList.size();
		ProjVersion latestProjVersion = null;
		if(allProjVersionListSize > 0) {
			// 取最後一筆作為最新版本
			latestProjVersion = allProjVersionList.get(allProjVersionListSize - 1);
		}

		// 取得該專案所有版本之修改紀錄
		List<SpModLog> projVersionModLogList = new ArrayList<>();
		for (ProjVersion projVersion : allProjVersionList) {
			projVersionModLogList.addAll(_spProjIF.getSpModLogs(projVersion.getVersionKey()));
		}
		// 排序修改紀錄
		Collections.sort(projVersionModLogList, new SpModLogComparator());
		// 反轉版本清單順序
		Collections.reverse(allProjVersionList);
		cont.put("ViewProject", project);
		cont.put("allProjVersionList", allProjVersionList);
		cont.put("latestProjVersion", latestProjVersion);
		cont.put("projVersionModLogList", projVersionModLogList);
		TMWMUtil.setFormSetting(cont, fs);

		TMWMUtil.setDisplay(cont, null, "p_view_proj_version_list", "p_view_proj_version_list");
	}

	public void addProjVersion(WebContext cont, FormSetting fs) throws ServerException {
		// 獲取登入會員
		User user = TMWMUtil.getUser(cont);
		if (fs == null) {
			fs = new FormSetting<>(cont.getRequest());
		}

		ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);
		Project project = pp.getProject();

		if ((pp.canManage() || user.getUserKey() == project.getProjBase().getProjOwnerKey()) && project.getProjBase().isSPProject()) {
		} else {
			throw new AccessViolationServerException("Add Proj Version failed! projObjKey: " + project.getProjObjKey() + ", userKey: " + user.getUserKey());
		}
		// 取得該專案所有版本
		List<ProjVersion> allProjVersionList = _spProjIF.getAllProjVersionByProjKey(project.getProjObjKey());
		cont.put("allProjVersionList", allProjVersionList);

		TMWMUtil.setFormSetting(cont, fs);
		TMWMUtil.setDisplay(cont, null, "p_view_proj_version_list", "p_add_proj_version");
	}

	public void doAddProjVersion(WebContext cont) throws ServerException {
		Company company = TMWMUtil.getCompany(cont);
		// 獲取登入會員
		User user = TMWMUtil.getUser(cont);
		// 獲取該會員語言包
		CtuResourceBundle rb = user.getResourceBundle();
		FormSetting fs = new FormSetting<>(cont.getRequest());

		ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);
		Project project = pp.getProject();
		int projVersion = pp.getProjVersion();

		if ((!pp.canManage() && user.getUserKey() != project.getProjBase().getProjOwnerKey()) || !project.getProjBase().isSPProject()) {
			throw new AccessViolationServerException("Do Add Proj Version failed! projObjKey: " + project.getProjObjKey() + ", userKey: " + user.getUserKey());
		}

		_spProjIF.computeSPProjectBase(project.getProjBase(), projVersion); 

		String menuTag = "p_view_proj_version_list";
		String doneCmd = "p_view_proj_version_list";

		try {
			ValidationException ve = new ValidationException();
			// 驗證欄位不為空
			BasicValidation.validateEmpty(fs, "select_version", rb.getString("wm.label.select_version"), false, ve);
			if (ve.hasMessage()) {
				throw ve;
			}
			
			projVersion = _spProjIF.createUnsignedSpProjVersion(company, project.getProjBase(), user, fs);
		} catch (ValidationException ve) {
			// 重新加載頁面時也需要用到專案版本,直接取之前的作爲表單的值
			addProjVersion(cont, fs);
			// 設置錯誤提示訊息
			TMWMUtil.setValidationMessages(cont, ve.getMessages());
			TMWMUtil.setFormSetting(cont, fs);
			return;
		} catch (ServerException se) {
			_cat.warn("Do Add Proj Version failed! ", se);
			throw se;
		}

		projectIF.removeCachedProject(company.getCompanyKey(), project.getProjObjKey());
		pp = new ProjectPath(company, user, project.getProjObjKey());
		pp.setCurrentProjVersion(cont, session, projVersion);
		
		ProjectPath.cacheProjectPath(cont, session, pp);
		TMWMUtil.setDoneMessage(cont, "msg.done.add_proj_version");
		TMWMUtil.setDoneButton(cont, 1, "button.continue", doneCmd, null, null);
		TMWMUtil.setDisplay(cont, null, menuTag, null);
	}

	public void setProjVersionArchived(WebContext cont) throws ServerException, SkipTemplateException {
		Company company = TMWMUtil.getCompany(cont);
		// 獲取登入會員
		User user = TMWMUtil.getUser(cont);
		FormSetting fs = new FormSetting<>(cont.getRequest());

		ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);
		Project project = pp.getProject();
		int version = fs.getInt("version", -1);
		ProjVersion projVersion = _spProjIF.getProjVersion(project.getProjObjKey(), version);
		// 檢核版本物件不為空且可封存
		if (projVersion == null || !projVersion.canArchived(project.getProjBase().getVersion(), project.getProjBase().getLatestVersion())) {
			throw new InvalidParameterServerException("invalid version! " + version);
		}

		String menuTag = "p_view_proj_version_list";
		String doneCmd = "p_view_proj_version_list";

		try {
			_spProjIF.setProjVersionArchived(company, user, projVersion);
		} catch (ServerException se) {
			_cat.warn("Set Proj Version Archived failed!", se);
			throw se;
		}

		TMWMUtil.setDoneMessage(cont, "msg.validation.sp_archive_proj_version_success");
		TMWMUtil.setDoneButton(cont, 1, "button.continue", doneCmd, null, null);
		TMWMUtil.setDisplay(cont, null, menuTag, null);
	}

	public void viewProjSpResearchAchievementList(WebContext cont) throws ServerException {
		FormSetting fs = new FormSetting<>(cont.getRequest());
		ProjectPath pp = projectIF.computeProjectPath(cont, session, fs, true);
		// 轉到專案查看頁面
		pp.toProjectView();
		Project project = pp.getProject();

		// 將專案所有研發成果依成果種類分組
		Map<Integer, List<SpResearchAchievement>> allSpRaTypeMap = _spProjIF.getSpResearchAchievementMapByAchievementType(_spProjIF.getAllSpResearchAchievementByProjKey(project.getProjObjKey(), false));

		cont.put("allSpRaTypeMap", allSpRaTypeMap);
		TMWMUtil.setFormSetting(cont, fs);
		TMWMUtil.setDisplay(cont, null, "p_view_sp_ra_list", "p_view_sp_ra_list");
	}

}
