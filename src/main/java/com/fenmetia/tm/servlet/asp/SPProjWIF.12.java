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
import com.fenmetia.tm.data.SpAttachment;
import com.fenmetia.tm.data.SpBudgetAccumulation;
import com.fenmetia.tm.data.SpBudgetSettlement;
import com.fenmetia.tm.data.SpModLog;
import com.fenmetia.tm.data.SpModLogComparator;
import com.fenmetia.tm.data.SpPhaseReport;
import com.fenmetia.tm.data.SpReportAdditionalAttr;
import com.fenmetia.tm.data.TaskBase;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.WorkPackage;
import com.fenmetia.tm.server.ProjectIF;
import com.fenmetia.tm.server.ProjectPath;
import com.fenmetia.tm.server.SPProjIF;
import com.fenmetia.tm.server.TaskIF;
import com.fenmetia.tm.server.TopicIF;
import com.fenmetia.tm.servlet.TMWMUtil;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.webmacro.servlet.WebContext;

/**
 * Builds the pages for viewing and batch-editing the budget accumulation of one phase report.
 * Every entry point resolves the report against the latest formal SP project base, then works on
 * the project as it stood at that report's current version.
 */
@Controller
public class SPProjWIF {
	private final Logger _cat=LoggerFactory.getLogger(getClass());

	
	@Autowired
	private VirtualSession session;

	@Autowired
	private SPProjIF _spProjIF = null;
	@Autowired
	private ProjectIF projectIF = null;
	@Autowired
	private TopicIF topicIF = null;
	@Autowired
	private TaskIF _taskIF = null;

	/*行政院補助經費計畫申請書作業(SP_BudgetAccumulation_PhaseReport)*/
    public void viewProjSpBudgetAccumulationPhaseReport(WebContext cont, FormSetting fs) throws ServerException {
    	Company company = TMWMUtil.getCompany(cont);
    	User user = TMWMUtil.getUser(cont);
		CtuResourceBundle rb = user.getResourceBundle();
		// Callers such as the validation fallback in quickEditProjSpBudgetAccumulation pass their
		// own FormSetting, so submitted values carry into this page; otherwise it is rebuilt from
		// the request.
		if (fs == null) {
			fs = new FormSetting(cont.getRequest());
		}
		// 行政院補助經費計畫：取得目前修改作業的需求建置計畫
		ProjectPath pp = projectIF.computeProjectPath(cont, session, fs, true);
		Project project = pp.getProject();
		SPProjectBase latestFormalSpProjBase = _spProjIF.getLatestFormalSpProjBase(company, project.getProjBase());
		int reportKey = fs.getInt("reportKey", 0);
		SpPhaseReport spPhaseReport = _spProjIF.getSpPhaseReport(latestFormalSpProjBase, reportKey);
		if (spPhaseReport == null) {
			throw new InvalidParameterServerException("invalid reportKey! " + reportKey);
		}
		// 取得該需求建置計畫當時的階段審查報告狀態
		Project spPhaseReportProj = projectIF.getProject(company, project.getProjObjKey(),
				spPhaseReport.getCurrentVersion());
		// The version must exist and be an SP project, because the cast to SPProjectBase below
		// depends on isSPProject.
		if (spPhaseReportProj == null || !spPhaseReportProj.getProjBase().isSPProject()) {
			throw new InvalidParameterServerException("invalid reportKey! " + reportKey);
		}

		int projObjKey = spPhaseReportProj.getProjObjKey();
		int spValuateType = ((SPProjectBase) spPhaseReportProj.getProjBase()).getValuateType();

		int spReportCategory = fs.getInt("spReportCategory", -1);
		// 若是沒有明確指定要看哪一類別，則預設用需求建置計畫裡面設定的補助類別來判斷
		{
			// Only when the request has no spReportCategory at all is the category derived from
			// the valuate type. An explicit but invalid value is kept and rejected by the check
			// below.
			if (!fs.containsKey("spReportCategory"))
				spReportCategory = _spProjIF.getSpReportCategoryBySpValuateType(spValuateType);
		}
		String accumulationType = _spProjIF.getSpAccumulationTypeBySpReportCategory(spReportCategory);
		if (spValuateType <= 0 || spReportCategory <= 0 || accumulationType == null) {
			throw new InvalidParameterServerException("spValuateType: " + spValuateType + ", spReportCategory: "
					+ spReportCategory + ", accumulationType: " + accumulationType);
		}
		_spProjIF.validateSpValuateTypeAndSpReportCategory(spValuateType, spReportCategory);

		// 檢查是否有選定子功能點
		int parentObjKey = computeTreeInfo(cont, pp, fs);
		// Selecting the project root itself is treated as selecting no sub-point, so 0 means the
		// whole report in every branch below.
		if (parentObjKey == projObjKey)
			parentObjKey = 0;
		cont.put("ViewProject", spPhaseReportProj);
		cont.put("spPhaseReport", spPhaseReport);
		

		// 取得功能點列表
		List<WorkPackage> specWorkPackageList = topicIF.getAllSpecWorkPackage(spPhaseReportProj, user, false,
				parentObjKey, false, false, true, true);
		cont.put("specWorkPackageList", specWorkPackageList);

		Map<Integer, String> allSeqNoMap = null;
		if("I".equals(accumulationType)) {			
			// 取得行政院序號-需求建置計劃編號
			allSeqNoMap = _spProjIF.getAllOfficialSeqNoMap(spPhaseReportProj, rb);
			cont.put("allSeqNoMap", allSeqNoMap);
		}
		
		List<SpBudgetAccumulation> resultSpBaList = new ArrayList<>(); // 用來計算 Table 資料用
		// 取得計畫對應的經費項目
		if (parentObjKey > 0) {
			// For "O", the whole report is loaded and only rows whose parent key is one of the
			// listed work packages are kept. For "I", the service filters by parent key directly.
			if ("O".equals(accumulationType)) {
				Map<Integer, List<SpBudgetAccumulation>> spBaParentKeyMap = _spProjIF.getSpBudgetAccumulationMapByParentKey(
						(_spProjIF.getAllSpBudgetAccumulationByReportKey(null, projObjKey, accumulationType,
								reportKey)));
				for (WorkPackage wp : specWorkPackageList) {
					List<SpBudgetAccumulation> childSpBaList = spBaParentKeyMap.get(wp.getWorkPackageKey());
					if (childSpBaList != null)
						resultSpBaList.addAll(childSpBaList);
				}
			} else if ("I".equals(accumulationType)){
				resultSpBaList = _spProjIF.getAllSpBudgetAccumulationByParentKey(projObjKey,
						accumulationType, reportKey, parentObjKey);
			}
		} else if (parentObjKey == 0) {
			resultSpBaList = _spProjIF.getAllSpBudgetAccumulationByReportKey(null, projObjKey, accumulationType, reportKey);
		}
		Map<Integer, SpBudgetAccumulation> spBaObjKeyMap = null;
		/* 計算合計用 */
		SpBudgetAccumulation totalSpBa = null;
		if("O".equals(accumulationType)) {
			List<SpBudgetAccumulation> groupedSpBaList = _spProjIF.makeGroupedSpBudgetAccumulationSuborderAggregated(resultSpBaList, parentObjKey);
			spBaObjKeyMap = _spProjIF.getSingleSpBudgetAccumulationMapByObjKey(groupedSpBaList);
			totalSpBa = _spProjIF.makeSpBudgetAccumulationOrderListSubtotalSum(groupedSpBaList);
			SpBudgetAccumulation suborderSum = _spProjIF.makeSpBudgetAccumulationOrderListSuborderSum(groupedSpBaList);
			// Flags the template when the suborder sum and the subtotal sum of the grouped rows
			// differ.
			cont.put("isSpBaTotalEquals", _spProjIF.isSpBudgetAccumulationEquals(suborderSum, totalSpBa));
		}else if("I".equals(accumulationType)) { 
			SpBudgetAccumulation topicSpBa = _spProjIF.getSpBudgetAccumulationByObjKey(projObjKey, accumulationType, reportKey, parentObjKey);
			if(topicSpBa!=null) {				
				// The topic row has no children to add up, so its total column is simply its own
				// actual government fund.
				topicSpBa.setActualGovFundUntilTotal(topicSpBa.getActualGovFundUntil()); //計算表格中合計欄位用
				// The topic row is appended so it also appears in spBaObjKeyMap and its
				// modification logs are collected below.
				resultSpBaList.add(topicSpBa);
			}
			totalSpBa = topicSpBa;
			spBaObjKeyMap = _spProjIF.getSingleSpBudgetAccumulationMapByObjKey(resultSpBaList);
		}
		
		/* 政府機關經費基準 */
		List<SpBudgetSettlement> spBsList = null;
		// Category 5 gets no settlement table, and spBsList stays null, which also skips
		// settlement logs below.
		if("I".equals(accumulationType) && spReportCategory != 5) {
			
			List<SpBudgetSettlement> originalSpBsList = new ArrayList<>();
			// 取得計畫對應的政府機關經費基準
			if (parentObjKey > 0) {
				originalSpBsList = _spProjIF.getAllSpBudgetSettlementByParentKey(projObjKey, reportKey,
						parentObjKey, false);
			} else if (parentObjKey == 0) {
				originalSpBsList = _spProjIF.getAllSpBudgetSettlementByReportKey(null, projObjKey, reportKey,
						false);
			}
			
			spBsList = new ArrayList<>();
			
			Map<String, List<SpBudgetSettlement>> spBsTypeMap = _spProjIF.getSpBudgetSettlementMapByType(originalSpBsList);
			// 符合建議經費 的政府機關經費基準
			List<SpBudgetSettlement> spBsDeclareList = spBsTypeMap.get("D");
			// Each group's sum row goes before its detail rows. When a type has no rows, the map
			// gives null and only the sum row is added.
			SpBudgetSettlement spBsDeclareSum = _spProjIF.makeSpBudgetSettlementListSum(spBsDeclareList);
			spBsDeclareSum.setSummary(rb.getString("wm.label.sp_bs_item_group_D"));
			spBsList.add(spBsDeclareSum);
			if(spBsDeclareList != null ) spBsList.addAll(spBsDeclareList);
			// 符合實作經費 的政府機關經費基準
			List<SpBudgetSettlement> spBsActualList = spBsTypeMap.get("A");
			SpBudgetSettlement spBsActualSum = _spProjIF.makeSpBudgetSettlementListSum(spBsActualList);
			spBsActualSum.setSummary(rb.getString("wm.label.sp_bs_item_group_A"));
			spBsList.add(spBsActualSum);
			if(spBsActualList != null ) spBsList.addAll(spBsActualList);
			
			List<SpBudgetSettlement> spBsGroupSumList = new ArrayList<>();
			spBsGroupSumList.add(spBsDeclareSum);
			spBsGroupSumList.add(spBsActualSum);
			
			// The grand total is taken from the two group sums rather than from spBsList, which
			// already holds those sum rows and would count them twice.
			SpBudgetSettlement totalSpBs = _spProjIF.makeSpBudgetSettlementListSum(spBsGroupSumList);
			cont.put("spBsList", spBsList);
			cont.put("totalSpBs", totalSpBs);
		}
		// 取得補助-附加資訊
		SpReportAdditionalAttr spReportAdditionalAttr = _spProjIF
				.getSpReportAdditionalAttrByReportKey(projObjKey, spReportCategory, reportKey);
		if (spReportAdditionalAttr != null) {
			spReportAdditionalAttr.toFormSetting(fs);
		}
		// 取得附件資訊
		if(parentObjKey==0) {
			List<SpAttachment> attachmentsList = _spProjIF.getSpAttachmentsByCriteria(projObjKey, spReportCategory, reportKey, parentObjKey, false);
			cont.put("attachmentsList", attachmentsList);
		}

		// 取得異動紀錄
		List<SpModLog> spBaModLogList = new ArrayList<SpModLog>();
		for (SpBudgetAccumulation spBa : resultSpBaList) {
			// Rows not stored in the database are skipped.
			if(spBa.isStoredInDb()) {
				spBaModLogList.addAll(_spProjIF.getSpModLogs(spBa.getBudgetAccumulationKey()));
			}
		}
		if( spBsList != null) {
			for (SpBudgetSettlement spBs : spBsList) {
				spBaModLogList.addAll(_spProjIF.getSpModLogs(spBs.getBudgetSettlementKey()));
			}
		}
		// Logs from accumulations and settlements are merged, then sorted into one list.
		Collections.sort(spBaModLogList, new SpModLogComparator());

		cont.put("spReportCategory", spReportCategory);
		cont.put("accumulationType", accumulationType);
		cont.put("totalSpBa", totalSpBa);
		cont.put("spReportAdditionalAttr", spReportAdditionalAttr);
		cont.put("spBaObjKeyMap", spBaObjKeyMap);
		cont.put("spBaModLogList", spBaModLogList);

		TMWMUtil.setFormSetting(cont, fs);
		TMWMUtil.setDisplay(cont, null, "p_view_sp_budget_accumulation_phasereport_list",
				"p_view_sp_budget_accumulation_phasereport");
	}
	
	/**
	 * 快速修改行政院經費
	 */
    public void quickEditProjSpBudgetAccumulation(WebContext cont, FormSetting fs, boolean isIgnoreDefaultData)
    		throws ServerException, SkipTemplateException {
    	Company company = TMWMUtil.getCompany(cont);
    	User user = TMWMUtil.getUser(cont);
		CtuResourceBundle rb = user.getResourceBundle();
		if (fs == null) {
			fs = new FormSetting(cont.getRequest());
		}
		// 行政院補助經費計畫：取得目前修改作業的需求建置計畫
		ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);
		Project project = pp.getProject();
		SPProjectBase latestFormalSpProjBase = _spProjIF.getLatestFormalSpProjBase(company, project.getProjBase());

		ValidationException ve = new ValidationException();
		String menuTag = "p_view_sp_budget_accumulation_phasereport_list";
		// 檢查是否有選定補助類別、reportKey、子功能點
		int spReportCategory = fs.getInt("spReportCategory", -1);
		int reportKey = fs.getInt("reportKey", 0);
		String accumulationType = _spProjIF.getSpAccumulationTypeBySpReportCategory(spReportCategory);
		if (spReportCategory <= 0 || reportKey <= 0 || accumulationType == null) {
			throw new InvalidParameterServerException("spReportCategory: " + spReportCategory + 
					", reportKey: " + reportKey + ", accumulationType: " + accumulationType);
		}
		// 取得本次修改作業要更動的 "階段審查報告"
		SpPhaseReport spPhaseReport = _spProjIF.getSpPhaseReport(latestFormalSpProjBase, reportKey);
		// Unlike the view, editing requires the report to be editable.
		if (spPhaseReport == null || !spPhaseReport.isEditable()) {
			throw new InvalidParameterServerException("invalid reportKey! " + reportKey);
		}
		// 取得該需求建置計畫當時的階段審查報告狀態
		Project spPhaseReportProj = projectIF.getProject(company, project.getProjObjKey(),
				spPhaseReport.getCurrentVersion());
		if (spPhaseReportProj == null || !spPhaseReportProj.getProjBase().isSPProject()) {
			throw new InvalidParameterServerException("invalid reportKey! " + reportKey);
		}
		int parentObjKey = fs.getInt("parentObjKey", 0);

		// 取得所有功能點歷史記錄
		Map<Integer, TaskBase> allSpecWorkPackageMap = _taskIF.getTaskBaseMapByObjKey(spPhaseReportProj,0);
		// 取得需要編輯"政府經費基準細項"的功能點
		Map<Integer, SpBudgetAccumulation> spBaObjKeyMap = _spProjIF.getSingleSpBudgetAccumulationMapByObjKey(
				_spProjIF.getAllSpBudgetAccumulationByParentKey(
					spPhaseReportProj.getProjObjKey(), accumulationType, reportKey, parentObjKey));
		
		Map<Integer, String> allSeqNoMap = null;
		if("I".equals(accumulationType)) {
			// 取得行政院序號-需求建置計劃編號
			allSeqNoMap = _spProjIF.getAllOfficialSeqNoMap(spPhaseReportProj, rb);
			cont.put("allSeqNoMap", allSeqNoMap);
		}

		List<Object> selectedPointList = new ArrayList<>();
		List<Integer> reportAdditionalAttrRefNoList = new ArrayList<>();
		// taskmove is a comma-separated key list. Any token whose handling throws, including a
		// non-numeric one, is skipped without a message.
		for (String selectedKey : CtuUtil.makeTokens(fs.getValue("taskmove"), ",")) {
			try {
				int spBaObjKey = Integer.parseInt(selectedKey);
				// Keys of -10000 or lower refer to additional report items, not budget rows, and
				// skip the rest of the loop.
				if (spBaObjKey <= -10000) {
					// "附加項目"相關資訊
					reportAdditionalAttrRefNoList.add(spBaObjKey);
					continue;
				}
				
				// "O" keeps the raw key. "I" resolves it to a work package and silently drops keys
				// with no history entry.
				if ("O".equals(accumulationType)) {
					// 合併後的政府機關經費基準
					selectedPointList.add(spBaObjKey);
				} else if ("I".equals(accumulationType)) {
					// 實體映射的功能點
					TaskBase selectedWp = allSpecWorkPackageMap.get(spBaObjKey);
					if (selectedWp != null) {
						selectedPointList.add(selectedWp);
					}
				}

				// isIgnoreDefaultData is true when the form is redisplayed after a failed save, so
				// the user's submitted values are not overwritten by stored ones.
				if(!isIgnoreDefaultData) {
					// 現有款細項預設值
					SpBudgetAccumulation spBa = spBaObjKeyMap.get(spBaObjKey);
					if (spBa != null) {
						// A suffix keeps each row's fields apart, e.g. objKey 42 fills fields
						// ending in "_42".
						spBa.toFormSetting(fs, String.format("_%s", spBa.getObjKey()));
					}
				}
			} catch (Exception e) {
			}
		}

		if (!isIgnoreDefaultData) {
			// 現有"計畫附加項目"預設值
			SpReportAdditionalAttr spReportAdditionAttr = _spProjIF.getSpReportAdditionalAttrByReportKey(spPhaseReportProj.getProjObjKey(),
					spReportCategory, reportKey);
			if (spReportAdditionAttr != null) {
				spReportAdditionAttr.toFormSetting(fs);
			}
		}

		cont.put("selectedPointList", selectedPointList);
		cont.put("accumulationType", accumulationType);
		cont.put("reportAdditionalAttrRefNoList", reportAdditionalAttrRefNoList);
		cont.put("spBaObjKeyMap", spBaObjKeyMap);
		cont.put("ViewProject", spPhaseReportProj);

		// 檢查是否選擇政府機關經費基準、附加項目
		if (selectedPointList.size() == 0 && reportAdditionalAttrRefNoList.size() == 0) {
			ve.addMessage(
					String.format("%s %s!", rb.getString("msg.validation.at_least_select_one"), rb.getString("wm.label.sp_ba_item")));
		}

		if (ve.hasMessage()) {
			// With nothing selected, the report view is shown again. Messages are set after it has
			// filled the context.
			viewProjSpBudgetAccumulationPhaseReport(cont, fs);
			TMWMUtil.setValidationMessages(cont, ve.getMessages());
			return;
		}

		TMWMUtil.setFormSetting(cont, fs);
		TMWMUtil.setDisplay(cont, null, menuTag, "p_quick_edit_sp_budget_accumulation");

	}
	
	/**
	 * 批次編輯或新增政府機關經費基準
	 */
	public void doQuickEditProjSpBudgetAccumulation(WebContext cont) throws ServerException, SkipTemplateException {
		Company company = TMWMUtil.getCompany(cont);
    	User user = TMWMUtil.getUser(cont);
		FormSetting fs = new FormSetting(cont.getRequest());
		ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);
		Project project = pp.getProject();

		// 行政院補助經費計畫：取得進行批次更新政府機關經費基準的階段審查報告
		SPProjectBase latestFormalSpProjBase = _spProjIF.getLatestFormalSpProjBase(company, project.getProjBase());
		int spReportCategory = fs.getInt("spReportCategory", -1);
		String accumulationType = _spProjIF.getSpAccumulationTypeBySpReportCategory(spReportCategory);
		int reportKey = fs.getInt("reportKey", 0);
		if (spReportCategory <= 0 || reportKey <= 0 || accumulationType == null) {
			throw new InvalidParameterServerException("spReportCategory: " + spReportCategory + 
					", reportKey: " + reportKey + ", accumulationType: " + accumulationType);
		}
		// 取得本次修改作業要更動的 "階段審查報告"
		SpPhaseReport spPhaseReport = _spProjIF.getSpPhaseReport(latestFormalSpProjBase, reportKey);
		if (spPhaseReport == null || !spPhaseReport.isEditable()) {
			throw new InvalidParameterServerException("invalid reportKey! " + reportKey);
		}
		// 取得該需求建置計畫當時的階段審查報告狀態
		Project spPhaseReportProj = projectIF.getProject(company, project.getProjObjKey(),
				spPhaseReport.getCurrentVersion());
		if (spPhaseReportProj == null || !spPhaseReportProj.getProjBase().isSPProject()) {
			throw new InvalidParameterServerException("invalid reportKey! " + reportKey);
		}
		int parentObjKey = fs.getInt("parentObjKey", 0);
		
		String menuTag = "p_view_sp_budget_accumulation_phasereport_list";
		// Returns to the same report, category and sub-point after saving.
		String doneCmd = "p_view_sp_budget_accumulation_phasereport?reportKey=" + reportKey + 
				"&spReportCategory=" + spReportCategory + "&parentObjKey=" + parentObjKey;

		try {
			// Additional attributes are validated before any write, so a bad value stops the whole
			// save.
			_spProjIF.validateSpReportAdditionalAttr(user, fs);
			// Splitting the batch form can also raise a ValidationException. This happens before
			// the attribute and accumulation updates run.
			List<FormSetting> allFsList = _spProjIF.separateBatchUpdateSpBudgetAccumulationFormSetting(user, fs);
			_spProjIF.updateSpReportAdditionalAttr(user, spPhaseReportProj.getProjObjKey(),
					spReportCategory, reportKey, fs);
			_spProjIF.batchUpdateSpBudgetAccumulation(company, user, spPhaseReportProj, latestFormalSpProjBase, 
					accumulationType, reportKey, parentObjKey, allFsList);
		} catch (ValidationException ve) {
			// Redisplays the edit form with stored defaults ignored, keeping what the user
			// entered.
			quickEditProjSpBudgetAccumulation(cont, fs, true);
			TMWMUtil.setValidationMessages(cont, ve.getMessages());
			return;
		} catch (ServerException se) {
			// Logged here and rethrown so the caller still sees the failure.
			_cat.warn("Do Quick Edit Proj Sp Budget Accumulation failed!", se);
			throw se;
		}

		TMWMUtil.setDoneMessage(cont, "msg.done.edit_sp_ba");
		TMWMUtil.setDoneButton(cont, 1, "button.continue", doneCmd, null, null);
		TMWMUtil.setDisplay(cont, null, menuTag, null);
	}
	


}
