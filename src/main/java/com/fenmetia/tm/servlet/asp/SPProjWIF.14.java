package com.fenmetia.tm.servlet.asp;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.InvalidParameterServerException;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.servlet.SkipTemplateException;
import com.fenmetia.framework.servlet.VirtualSession;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.SPProjectBase;
import com.fenmetia.tm.data.SpModLog;
import com.fenmetia.tm.data.SpModLogComparator;
import com.fenmetia.tm.data.SpOwnedCurriculumFund;
import com.fenmetia.tm.data.SpOwnedVendorFund;
import com.fenmetia.tm.data.SpPhaseReport;
import com.fenmetia.tm.data.SpReportAdditionalAttr;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.WorkPackage;
import com.fenmetia.tm.server.ProjectIF;
import com.fenmetia.tm.server.ProjectPath;
import com.fenmetia.tm.server.SPProjIF;
import com.fenmetia.tm.server.TopicIF;
import com.fenmetia.tm.servlet.TMWMUtil;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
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

	private final Logger _cat = LoggerFactory.getLogger(this.getClass());

	@Autowired
	private VirtualSession session;

	@Autowired
	private SPProjIF _spProjIF = null;

	@Autowired
	private ProjectIF projectIF = null;

	@Autowired
	private TopicIF topicIF = null;

	public void doAddProjSpOwnedVendorFund(final WebContext cont) throws ServerException {
		final Company company = TMWMUtil.getCompany(cont);
		final User user = TMWMUtil.getUser(cont);
		FormSetting fs = new FormSetting<>(cont.getRequest());
		ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);
		Project project = pp.getProject();
		SPProjectBase latestFormalSpProjBase = _spProjIF.getLatestFormalSpProjBase(company, project.getProjBase());

		int reportKey = fs.getInt("reportKey", -1);
		SpPhaseReport spPhaseReport = _spProjIF.getSpPhaseReport(latestFormalSpProjBase, reportKey);

		if (spPhaseReport != null && spPhaseReport.isEditable()) {
			// 專案期別階段報告(建置損益報告)
			Project spPhaseReportProj = projectIF.getProject(company, project.getProjObjKey(), spPhaseReport.getCurrentVersion());

			if (spPhaseReportProj != null && spPhaseReportProj.getProjBase().isSPProject()) {
				int parentObjKey = fs.getInt("parentObjKey", 0);

				String menuTag = "p_view_sp_budget_accumulation_phasereport_list";
				String doneCmd = "p_view_sp_owned_vendor_fund_phasereport?reportKey="+reportKey+"&parentObjKey="+parentObjKey;

				try {
					List<FormSetting> allFsList = _spProjIF.separateBatchUpdateSpOwnedVendorFundFormSetting(user, fs);
					_spProjIF.batchCreateSpOwnedVendorFund(user, spPhaseReportProj, reportKey, allFsList);
				} catch (ValidationException ve) {
					addProjSpOwnedVendorFund(cont, fs, true);
					TMWMUtil.setValidationMessages(cont, ve.getMessages());
					return;
				} catch (ServerException se) {
					_cat.warn("Do Add Proj Sp Owned Vendor Fund failed!", se);
					throw se;
				}

				TMWMUtil.setDoneMessage(cont, "msg.done.add_sp_ovf");
				TMWMUtil.setDoneButton(cont, 1, "button.continue", doneCmd, null, null);
				TMWMUtil.setDisplay(cont, null, menuTag, null);
			} else {
				throw new InvalidParameterServerException("invalid reportKey! " + reportKey);
			}
		} else {
			throw new InvalidParameterServerException("invalid reportKey! " + reportKey);
		}
	}

	public void quickEditProjSpOwnedVendorFund(final WebContext cont, FormSetting fs, final boolean isIgnoreDefaultData) throws ServerException, SkipTemplateException {
		final User user = TMWMUtil.getUser(cont);
		CtuResourceBundle rb = user.getResourceBundle();
		if (fs == null) {
			fs = new FormSetting<>(cont.getRequest());
		}
		ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);
		Project project = pp.getProject();
		ValidationException ve = new ValidationException();

		String menuTag = "p_view_sp_budget_accumulation_phasereport_list";

		List<SpOwnedVendorFund> selectedPointList = _spProjIF.getSpOwnedVendorFundsByVendorFundKeyList(CtuUtil.makeTokens(fs.getValue("taskmove"), ","), false);
		if (!isIgnoreDefaultData) {
			for (SpOwnedVendorFund spOvf : selectedPointList) {
				spOvf.toFormSetting(fs, String.format("_%s", spOvf.getVendorFundKey()));
			}
		}
		cont.put("selectedPointList", selectedPointList);
		cont.put("ViewProject", project);

		if (selectedPointList==null || selectedPointList.size()==0) {
			ve.addMessage(String.format("%s %s!", rb.getString("msg.validation.at_least_select_one"), rb.getString("wm.label.sp_ovf")));
		}

		if (ve.hasMessage()) {
			viewProjSpOwnedVendorFundPhaseReport(cont, fs);
			TMWMUtil.setValidationMessages(cont, ve.getMessages());
			return;
		}
		TMWMUtil.setFormSetting(cont, fs);
		TMWMUtil.setDisplay(cont, null, menuTag, "p_quick_edit_sp_owned_vendor_fund");
	}

	public void doQuickEditProjSpOwnedVendorFund(final WebContext cont) throws ServerException, SkipTemplateException {
		final Company company = TMWMUtil.getCompany(cont);
		final User user = TMWMUtil.getUser(cont);
		FormSetting fs = new FormSetting<>(cont.getRequest());
		ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);
		Project project = pp.getProject();
		SPProjectBase latestFormalSpProjBase = _spProjIF.getLatestFormalSpProjBase(company, project.getProjBase());

		int reportKey = fs.getInt("reportKey", -1);
		SpPhaseReport spPhaseReport = _spProjIF.getSpPhaseReport(latestFormalSpProjBase, reportKey);

		if (spPhaseReport != null && spPhaseReport.isEditable()) {
			// 專案期別階段報告(建置損益報告)
			Project spPhaseReportProj = projectIF.getProject(company, project.getProjObjKey(), spPhaseReport.getCurrentVersion());

			if (spPhaseReportProj != null && spPhaseReportProj.getProjBase().isSPProject()) {
				int parentObjKey = fs.getInt("parentObjKey", 0);

				String menuTag = "p_view_sp_budget_accumulation_phasereport_list";
				String doneCmd = "p_view_sp_owned_vendor_fund_phasereport?reportKey="+reportKey+"&parentObjKey="+parentObjKey;

				try {
					List<FormSetting> allFsList = _spProjIF.separateBatchUpdateSpOwnedVendorFundFormSetting(user, fs);
					_spProjIF.batchUpdateSpOwnedVendorFund(company, user, allFsList);
				} catch (ValidationException ve) {
					quickEditProjSpOwnedVendorFund(cont, fs, true);
					TMWMUtil.setValidationMessages(cont, ve.getMessages());
					return;
				} catch (ServerException se) {
					_cat.warn("Do Quick Edit Proj Sp Owned Vendor Fund failed!", se);
					throw se;
				}

				TMWMUtil.setDoneMessage(cont, "msg.done.edit_sp_ovf");
				TMWMUtil.setDoneButton(cont, 1, "button.continue", doneCmd, null, null);
				TMWMUtil.setDisplay(cont, null, menuTag, null);
			} else {
				throw new InvalidParameterServerException("invalid reportKey! " + reportKey);
			}
		} else {
			throw new InvalidParameterServerException("invalid reportKey! " + reportKey);
		}
	}

	public void setProjSpOwnedVendorFundArchived(final WebContext cont) throws ServerException, SkipTemplateException {
		final Company company = TMWMUtil.getCompany(cont);
		final User user = TMWMUtil.getUser(cont);
		CtuResourceBundle rb = user.getResourceBundle();
		FormSetting fs = new FormSetting<>(cont.getRequest());
		ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);
		Project project = pp.getProject();

		int reportKey = fs.getInt("reportKey", 0);
		int parentObjKey = fs.getInt("parentObjKey", 0);

		List<String> vendorFundKeyList = new ArrayList<String>(CtuUtil.makeTokens(fs.getValue("taskmove"), ","));
		vendorFundKeyList.retainAll(getReportVendorFundKeys(company, project, reportKey));

		String menuTag = "p_view_sp_budget_accumulation_phasereport_list";
		String doneCmd = "p_view_sp_owned_vendor_fund_phasereport?reportKey="+reportKey+"&parentObjKey="+parentObjKey;

		try {
			ValidationException ve = new ValidationException();

			if (vendorFundKeyList.size()==0) {
				ve.addMessage(String.format("%s %s!", rb.getString("msg.validation.at_least_select_one"), rb.getString("wm.label.sp_ovf")));
			} else {
				_spProjIF.setSpOwnedVendorFundArchived(vendorFundKeyList);
			}

			if (ve.hasMessage()) {
				throw ve;
			}
		} catch (ValidationException ve) {
			viewProjSpOwnedVendorFundPhaseReport(cont, fs);
			TMWMUtil.setValidationMessages(cont, ve.getMessages());
			return;
		} catch (ServerException se) {
			_cat.warn("Set Proj Sp Owned Vendor Fund Archived failed!", se);
			throw se;
		}

		TMWMUtil.setDoneMessage(cont, "msg.validation.sp_archive_ovf_success");
		TMWMUtil.setDoneButton(cont, 1, "button.continue", doneCmd, null, null);
		TMWMUtil.setDisplay(cont, null, menuTag, null);
	}

	private Set<String> getReportVendorFundKeys(final Company company, final Project project, final int reportKey) throws ServerException {
		Set<String> keys = new HashSet<String>();
		SPProjectBase latestFormalSpProjBase = _spProjIF.getLatestFormalSpProjBase(company, project.getProjBase());
		SpPhaseReport spPhaseReport = _spProjIF.getSpPhaseReport(latestFormalSpProjBase, reportKey);
		if (spPhaseReport == null) {
			return keys;
		}
		Project spPhaseReportProj = projectIF.getProject(company, project.getProjObjKey(), spPhaseReport.getCurrentVersion());
		if (spPhaseReportProj == null || !spPhaseReportProj.getProjBase().isSPProject()) {
			return keys;
		}
		for (boolean flag : new boolean[] {true, false}) {
			List<SpOwnedVendorFund> spOvfList = _spProjIF.getAllSpOwnedVendorFundByReportKey(spPhaseReportProj.getProjObjKey(), reportKey, flag);
			if (spOvfList != null) {
				for (SpOwnedVendorFund spOvf : spOvfList) {
					keys.add(String.valueOf(spOvf.getVendorFundKey()));
				}
			}
		}
		return keys;
	}

	public void defineProjSpOwnedVendorFundOrder(final WebContext cont, FormSetting fs, final boolean isIgnoreDefaultData) throws ServerException, SkipTemplateException {
		final Company company = TMWMUtil.getCompany(cont);
		final User user = TMWMUtil.getUser(cont);
		CtuResourceBundle rb = user.getResourceBundle();
		if (fs == null) {
			fs = new FormSetting<>(cont.getRequest());
		}
		ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);
		Project project = pp.getProject();
		SPProjectBase latestFormalSpProjBase = _spProjIF.getLatestFormalSpProjBase(company, project.getProjBase());

		int reportKey = fs.getInt("reportKey", -1);
		SpPhaseReport spPhaseReport = _spProjIF.getSpPhaseReport(latestFormalSpProjBase, reportKey);

		if (spPhaseReport != null && spPhaseReport.isEditable()) {
			// 專案期別階段報告(建置損益報告)
			Project spPhaseReportProj = projectIF.getProject(company, project.getProjObjKey(), spPhaseReport.getCurrentVersion());

			if (spPhaseReportProj != null && spPhaseReportProj.getProjBase().isSPProject()) {
				int parentObjKey = fs.getInt("parentObjKey", 0);

				Map<Integer, String> allSeqNoMap = _spProjIF.getAllOfficialSeqNoMap(spPhaseReportProj, rb);
				List<WorkPackage> limitedLevel2SpecWorkPackageList = topicIF.getSpecWorkPackageByLimitedTreeLevel(spPhaseReportProj, user, false, false, false, true, 2);
				cont.put("allSeqNoMap", allSeqNoMap);
				cont.put("limitedLevel2SpecWorkPackageList", limitedLevel2SpecWorkPackageList);
				ValidationException ve = new ValidationException();

				String menuTag = "p_view_sp_budget_accumulation_phasereport_list";

				List<SpOwnedVendorFund> spOvfList = new ArrayList<SpOwnedVendorFund>();
				if (parentObjKey > 0) {
					spOvfList = _spProjIF.getAllSpOwnedVendorFundByParentKey(spPhaseReportProj.getProjObjKey(), reportKey, parentObjKey, true);
				} else if (parentObjKey == 0) {
					spOvfList = _spProjIF.getAllSpOwnedVendorFundByReportKey(spPhaseReportProj.getProjObjKey(), reportKey, true);
				}
				Map<Integer, List<SpOwnedVendorFund>> spOvfTaskKeyMap = _spProjIF.getSpOwnedVendorFundMapByObjKey(spOvfList, true);
				cont.put("spOvfTaskKeyMap", spOvfTaskKeyMap);
				cont.put("ViewProject", spPhaseReportProj);

				if (spOvfList==null || spOvfList.size()==0) {
					ve.addMessage(String.format("%s %s!", rb.getString("msg.validation.at_least_select_one"), rb.getString("wm.label.sp_ovf")));
				} else if (!isIgnoreDefaultData) {
					for (SpOwnedVendorFund spOvf : spOvfList) {
						spOvf.toFormSetting(fs, String.format("_%s", spOvf.getVendorFundKey()));
					}
				}

				if (ve.hasMessage()) {
					viewProjSpOwnedVendorFundPhaseReport(cont, fs);
					TMWMUtil.setValidationMessages(cont, ve.getMessages());
					return;
				}
				TMWMUtil.setFormSetting(cont, fs);
				TMWMUtil.setDisplay(cont, null, menuTag, "p_define_sp_owned_vendor_fund_order");
			} else {
				throw new InvalidParameterServerException("invalid reportKey! " + reportKey);
			}
		} else {
			throw new InvalidParameterServerException("invalid reportKey! " + reportKey);
		}
	}

	public void doDefineProjSpOwnedVendorFundOrder(final WebContext cont) throws ServerException, SkipTemplateException {
		final User user = TMWMUtil.getUser(cont);
		FormSetting fs = new FormSetting<>(cont.getRequest());
		ProjectPath.getCachedProjectPath(cont, session, true);

		int reportKey = fs.getInt("reportKey", 0);
		int parentObjKey = fs.getInt("parentObjKey", 0);

		String menuTag = "p_view_sp_budget_accumulation_phasereport_list";
		String doneCmd = "p_view_sp_owned_vendor_fund_phasereport?reportKey="+reportKey+"&parentObjKey="+parentObjKey;

		try {
			_spProjIF.defineSpOwnedVendorFundSequence(user, fs);
		} catch (ValidationException ve) {
			defineProjSpOwnedVendorFundOrder(cont, fs, true);
			TMWMUtil.setValidationMessages(cont, ve.getMessages());
			TMWMUtil.setFormSetting(cont, fs);
			return;
		} catch (ServerException se) {
			_cat.warn("Do Define Proj Sp Owned Vendor Fund Order failed!", se);
			throw se;
		}

		TMWMUtil.setDoneMessage(cont, "msg.done.update_general");
		TMWMUtil.setDoneButton(cont, 1, "button.continue", doneCmd, null, null);
		TMWMUtil.setDisplay(cont, null, menuTag, null);
	}

	public void viewProjSpOwnedCurriculumFundPhaseReport(final WebContext cont, FormSetting fs) throws ServerException {
		final Company company = TMWMUtil.getCompany(cont);
		final User user = TMWMUtil.getUser(cont);
		CtuResourceBundle rb = user.getResourceBundle();
		if (fs == null) {
			fs = new FormSetting<>(cont.getRequest());
		}

		ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);
		Project project = pp.getProject();
		SPProjectBase latestFormalSpProjBase = _spProjIF.getLatestFormalSpProjBase(company, project.getProjBase());

		int reportKey = fs.getInt("reportKey", 0);
		SpPhaseReport spPhaseReport = _spProjIF.getSpPhaseReport(latestFormalSpProjBase, reportKey);
		if (spPhaseReport==null) {
			throw new InvalidParameterServerException("invalid reportKey! " + reportKey);
		}

		// 專案期別階段報告(建置損益報告)
		Project spPhaseReportProj = projectIF.getProject(company, project.getProjObjKey(), spPhaseReport.getCurrentVersion());

		if (spPhaseReportProj == null || !spPhaseReportProj.getProjBase().isSPProject()) {
			throw new InvalidParameterServerException("invalid reportKey! " + reportKey);
		}

		int projObjKey = spPhaseReportProj.getProjObjKey();

		int parentObjKey = computeTreeInfo(cont, pp, fs);

		if (parentObjKey == projObjKey) {
			parentObjKey = 0;
		}

		Map<Integer, String> allSeqNoMap = _spProjIF.getAllOfficialSeqNoMap(spPhaseReportProj, rb);
		List<WorkPackage> specWorkPackageList = topicIF.getWorkPackageDescendingChain(spPhaseReportProj, user, false, parentObjKey, false, false, true, true);
		cont.put("ViewProject", spPhaseReportProj);
		cont.put("spPhaseReport", spPhaseReport);
		cont.put("specWorkPackageList", specWorkPackageList);
		cont.put("allSeqNoMap", allSeqNoMap);

		List<SpOwnedCurriculumFund> spOcfList = new ArrayList<SpOwnedCurriculumFund>();
		if (parentObjKey > 0) {
			spOcfList = _spProjIF.getAllSpOwnedCurriculumFundByParentKey(projObjKey, reportKey, parentObjKey, false);
		} else if (parentObjKey == 0) {
			spOcfList = _spProjIF.getAllSpOwnedCurriculumFundByReportKey(projObjKey, reportKey, false);
		}
		Map<Integer, List<SpOwnedCurriculumFund>> spOcfTaskKeyMap = _spProjIF.getSpOwnedCurriculumFundMapByObjKey(spOcfList, true);
		Map<Integer, SpOwnedCurriculumFund> spOcfAggregatedTaskKeyMap = _spProjIF.makeSpOwnedCurriculumFundAggregatedMapByTaskKey(spPhaseReportProj, user, spOcfTaskKeyMap, parentObjKey, false);
		SpOwnedCurriculumFund totalSpOcf = spOcfAggregatedTaskKeyMap.get(0);

		SpReportAdditionalAttr spReportAdditionalAttr = _spProjIF.getSpReportAdditionalAttrByReportKey(projObjKey, 7, reportKey);
		if (spReportAdditionalAttr != null) {
			spReportAdditionalAttr.toFormSetting(fs);
		}

		List<SpModLog> spOcfModLogList = new ArrayList<>();
		for (SpOwnedCurriculumFund spOcf : spOcfList) {
			spOcfModLogList.addAll(_spProjIF.getSpModLogs(spOcf.getCurriculumFundKey()));
		}
		Collections.sort(spOcfModLogList, new SpModLogComparator());

		cont.put("spOcfTaskKeyMap", spOcfTaskKeyMap);
		cont.put("spOcfAggregatedTaskKeyMap", spOcfAggregatedTaskKeyMap);
		cont.put("totalSpOcf", totalSpOcf);
		cont.put("spReportAdditionalAttr", spReportAdditionalAttr);
		cont.put("spOcfModLogList", spOcfModLogList);

		TMWMUtil.setFormSetting(cont, fs);
		TMWMUtil.setDisplay(cont, null,
				"p_view_sp_budget_accumulation_phasereport_list",
				"p_view_sp_owned_curriculum_fund_phasereport");
	}

	public void editProjSpOwnedCurriculumFund(final WebContext cont, FormSetting fs, boolean isAddMode, final boolean isIgnoreDefaultData) throws ServerException {
		final Company company = TMWMUtil.getCompany(cont);
		final User user = TMWMUtil.getUser(cont);
		if (fs == null) {
			fs = new FormSetting<>(cont.getRequest());
		}
		ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);
		Project project = pp.getProject();
		SPProjectBase latestFormalSpProjBase = _spProjIF.getLatestFormalSpProjBase(company, project.getProjBase());

		int reportKey = fs.getInt("reportKey", -1);
		SpPhaseReport spPhaseReport = _spProjIF.getSpPhaseReport(latestFormalSpProjBase, reportKey);

		if (spPhaseReport != null && spPhaseReport.isEditable()) {
			// 專案期別階段報告(建置損益報告)
			Project spPhaseReportProj = projectIF.getProject(company, project.getProjObjKey(), spPhaseReport.getCurrentVersion());

			if (spPhaseReportProj != null && spPhaseReportProj.getProjBase().isSPProject()) {

				if (!isAddMode) {
					List<String> curriculumFundKeyList = CtuUtil.makeTokens(fs.getValue("curriculumFundKey"), ",");

					Map<String, SpOwnedCurriculumFund> spOcfMapByObjKey = new HashMap<>();
					for (String curriculumFundKey : curriculumFundKeyList) {
						SpOwnedCurriculumFund spOcf = null;
						try {
							spOcf = _spProjIF.getSpOwnedCurriculumFund(Integer.parseInt(curriculumFundKey));
							if (spOcf==null) {
								throw new Exception();
							}
						} catch (Exception e) {
							continue;
						}
						spOcfMapByObjKey.put(curriculumFundKey, spOcf);
						if (!isIgnoreDefaultData) {
							spOcf.toFormSetting(fs, "_" + curriculumFundKey);
						}
					}
					cont.put("spOcfMapByObjKey", spOcfMapByObjKey);
				}

				List<WorkPackage> level2SpecWorkPackageList = topicIF.getSpecWorkPackageByTreeLevel(spPhaseReportProj, user, false, false, false, true, 2);
				cont.put("ViewProject", spPhaseReportProj);
				cont.put("isAddMode", isAddMode);
				cont.put("level2SpecWorkPackageList", level2SpecWorkPackageList);
				cont.put("Printable", fs.containsKey("prt"));
				TMWMUtil.setFormSetting(cont, fs);

				TMWMUtil.setDisplay(cont, null,
						"p_view_sp_budget_accumulation_phasereport_list",
						"p_edit_sp_owned_curriculum_fund");
			} else {
				throw new InvalidParameterServerException("invalid reportKey! " + reportKey);
			}
		} else {
			throw new InvalidParameterServerException("invalid reportKey! " + reportKey);
		}
	}
	
}
