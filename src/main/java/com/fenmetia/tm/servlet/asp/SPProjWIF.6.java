/*
 * Serves the budget pages and the working-progress phase report list of a project, using a
 * WebMacro context as both input and output. Each budget action first resolves a ProjectPath from
 * the session. It then calls prepareCommonContext4SpBudget, which checks whether budgets are
 * allowed and puts the computed SPProjectBase into the context, where later steps read it back. A
 * view method prepares a form and sets the display to a template. Its matching do method builds a
 * fresh FormSetting from the request, calls the SPProjIF service, and on a ValidationException
 * forwards back to the form template.
 */
package com.fenmetia.tm.servlet.asp;

import com.fenmetia.framework.common.AccessViolationServerException;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.servlet.RequestDispatchManager;
import com.fenmetia.framework.servlet.SkipTemplateException;
import com.fenmetia.framework.servlet.VirtualSession;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.SPProjectBase;
import com.fenmetia.tm.data.SpBudget;
import com.fenmetia.tm.data.SpModLog;
import com.fenmetia.tm.data.SpModLogComparator;
import com.fenmetia.tm.data.SpPhaseReport;
import com.fenmetia.tm.data.SpSubproject;
import com.fenmetia.tm.data.SpWorkingProgressPhaseReportBean;
import com.fenmetia.tm.data.TaskBase;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.server.ProjectIF;
import com.fenmetia.tm.server.ProjectPath;
import com.fenmetia.tm.server.SPProjIF;
import com.fenmetia.tm.server.SPProjIFImpl;
import com.fenmetia.tm.servlet.TMWMUtil;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Controller;
import org.webmacro.servlet.WebContext;

@Controller
public class SPProjWIF {
	/**
	 * Session state that computeProjectPath and getCachedProjectPath use to locate the current
	 * project.
	 */
	@Autowired(required=true)
	private VirtualSession session;
	/**
	 * Dispatcher qualified "ASP"; the do methods use it to send the request back to a form after
	 * validation fails.
	 */
	@Autowired(required=true)
	@Qualifier("ASP")
	private RequestDispatchManager rm;
	/**
	 * Service that does all budget and phase report reads and writes; it is also exposed to
	 * templates as "budget_api".
	 */
	@Autowired(required=true)
	private SPProjIF _spProjIF = null;
	@Autowired(required=true)
	private ProjectIF projectIF = null;

	/**
	 * Shared setup for every budget action; callers depend on it putting "SpProjBase" into the
	 * context before they cast it back out.
	 */
	private void prepareCommonContext4SpBudget(WebContext cont, ProjectPath pp, FormSetting fs) throws ServerException {
		String cmd = TMWMUtil.getProcessCommand(cont);
		SPProjectBase spProjBase = _spProjIF.computeSPProjectBase(pp.getProject().getProjBase(), pp.getProjVersion());

		// The list view is exempt from this check, so it still renders when budgets are disabled,
		// while every other budget command fails with an access violation.
		if (!cmd.equals("p_view_sp_budget_list"))
		if (!_spProjIF.isSpBudgetEnabled(spProjBase))
			throw new AccessViolationServerException("SpProj(="  + pp.getProjObjKey() + ") has invalid valuateType(=" +
				spProjBase.getValuateType() + "), so SpBudget is not enabled!");

		cont.put("budget_api", _spProjIF);
		cont.put("SpProjBase", spProjBase);
		// True when the request carries a "prt" key, whatever its value.
		cont.put("Printable", fs.containsKey("prt"));
		TMWMUtil.setFormSetting(cont, fs);
	}

	/**
	 * Builds the budget list for the project or for the node given by "objKey", with its
	 * modification log and fund comparisons.
	 */
	private void viewProjSpBudgetList(WebContext cont) throws ServerException {
		User user = TMWMUtil.getUser(cont);
		DisplayPreferences dp = TMWMUtil.getDisplayPreferences(cont);
		FormSetting fs = TMWMUtil.getFormSetting(cont);
		boolean forwardsFs = fs != null;
		if (fs == null) fs = new FormSetting(cont.getRequest());
		ProjectPath pp = projectIF.computeProjectPath(cont, session, fs, true);
		// With no explicit objKey the path is reset to the project view, so parentObjKey below
		// falls back to the project's key and isProjLevel becomes true.
		if (!fs.containsKey("objKey")) pp.toProjectView();
		int objKey = computeTreeInfo(cont, pp, fs);
		// Must run before the cast on the next line, since it stores the SPProjectBase that line
		// reads.
		prepareCommonContext4SpBudget(cont, pp, fs);
		SPProjectBase spProjBase = (SPProjectBase)cont.get("SpProjBase");
		int version = spProjBase.getVersion();
		int parentObjKey = fs.getInt("objKey", pp.getObjKey());
		boolean isProjLevel = parentObjKey == spProjBase.getProjObjKey();

		TaskBase task = pp.getProject().getTaskByTaskObjKey(objKey);
		// The braces tie the else to the outer test. A task directly under the project gets pseudo
		// budgets under itself, and a missing task gets them at project level. A deeper task gets
		// none.
		if (task != null) {
			if (task.getParentObjKey() == spProjBase.getProjObjKey())
			_spProjIF.createPseudoSpBudgetsIfNotExisted(null, user, spProjBase.getProjObjKey(),
				task.getTaskObjKey(), version);
		} else
			_spProjIF.createPseudoSpBudgetsIfNotExisted(null, user, spProjBase.getProjObjKey(),
				spProjBase.getProjObjKey(), version);

		// Only non-pseudo root subjects are listed, so pseudo-subject budgets in the map never
		// reach the budget lists built below.
		List<Integer> rootSubjects = SPProjIFImpl.getNonPseudoRootBudgetSubjectsByValuateType(spProjBase.getValuateType());
		List<Integer> taxRootSubjects = SPProjIFImpl.getTaxRootBudgetSubjectsByValuateType(spProjBase.getValuateType());

		boolean isShowArchived = dp != null && dp.getSpBudgetShowArchived();
		Map<Integer, List<SpBudget>> rootSubjectM2Budgets = _spProjIF.getRootSubjectM2SpBudgetBySpProj(null, spProjBase,
			parentObjKey, isShowArchived);
		List<SpBudget> budgets = new ArrayList();
        List<SpBudget> nonArchivedBudgets = new ArrayList();
		// Budgets are collected in the order of rootSubjects rather than map order, so the
		// template sees them grouped by subject in a fixed sequence. Root subjects absent from the
		// map are skipped.
		for (int rootSubject: rootSubjects)
		if (rootSubjectM2Budgets.containsKey(rootSubject))
		for (SpBudget budget: rootSubjectM2Budgets.get(rootSubject)) {
			budgets.add(budget);
            if(!budget.isArchived())
                nonArchivedBudgets.add(budget);
        }

		// Queried again at project level, not at parentObjKey, and without archived budgets, so
		// the fund comparison always uses the project-wide entry.
		Map<Integer, List<SpBudget>> rootSubjectBudgets = _spProjIF.getRootSubjectM2SpBudgetBySpProj(null, spProjBase,
			pp.getProjObjKey(), false);
		SpBudget psBudget4Proj = null;
		// When the -10 entry is present, its first budget feeds the three fund-equality checks;
		// otherwise those checks get null.
		if (rootSubjectBudgets.containsKey(-10)) {
			psBudget4Proj = rootSubjectBudgets.get(-10).get(0);
		}

		List<SpModLog> budgetModLog = new ArrayList();
		// One service call per budget in budgets, archived ones included when they are shown. The
		// combined logs are then sorted into a single timeline.
		for (SpBudget budget: budgets)
			budgetModLog.addAll(_spProjIF.getSpModLogs(budget.getBudgetKey()));
		Collections.sort(budgetModLog, new SpModLogComparator());

		List<SpSubproject> commissionedCostList = _spProjIF.getAllSpSubprojByParentKey(spProjBase.getProjObjKey(),
			objKey, version, false);
		showProjSpSubprojCommissionedCost(cont, commissionedCostList);

		// Every list and fund figure goes into one map published as "Info", so templates read them
		// as Info entries.
		Map<String, Object> info = new HashMap();
		info.put("root_subject_list", rootSubjects);
		info.put("tax_root_subject_list", taxRootSubjects);
		info.put("root_subject_m2_budget_list", rootSubjectM2Budgets);
		info.put("budget_list", budgets);
        info.put("non_archived_budget_list", nonArchivedBudgets);
		info.put("gov_fund_of_sp_proj", _spProjIF.getSpProjGovFund4Budget(spProjBase));
		info.put("owned_fund_of_sp_proj", _spProjIF.getSpProjOwnedFund4Budget(spProjBase));
		info.put("fund_sum_of_sp_proj", _spProjIF.getSpProjFundSum4Budget(spProjBase));
		info.put("equals_gov_fund_of_sp_proj", _spProjIF.equalsGovFund(spProjBase, psBudget4Proj));
		info.put("equals_owned_fund_of_sp_proj", _spProjIF.equalsOwnedFund(spProjBase, psBudget4Proj));
		info.put("equals_fund_sum_of_sp_proj", _spProjIF.equalsFundSum(spProjBase, psBudget4Proj));
		info.put("budget_mod_log_list", budgetModLog);

		cont.put("Info", info);
		cont.put("isProjLevel", isProjLevel);
		cont.put("budget_api", _spProjIF);
		TMWMUtil.setDisplay(cont, null, "p_view_sp_budget_list", "p_view_sp_budget_list");
	}

	/**
	 * Shows the add form with no data loaded. A FormSetting already in the context is reused, so
	 * earlier input is shown again.
	 */
	private void addSpBudgets(WebContext cont) throws ServerException {
		FormSetting fs = TMWMUtil.getFormSetting(cont);
		boolean forwardsFs = fs != null;
		if (fs == null) fs = new FormSetting(cont.getRequest());
		ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);
		prepareCommonContext4SpBudget(cont, pp, fs);
		TMWMUtil.setDisplay(cont, null, "p_view_sp_budget_list", "p_add_sp_budget");
	}

	/**
	 * On validation failure the messages are stored and the request is forwarded to the add form,
	 * and the done message is never set.
	 */
	private void doAddSpBudgets(WebContext cont) throws ServerException, SkipTemplateException {
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		FormSetting fs = new FormSetting(cont.getRequest());
		ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);

		prepareCommonContext4SpBudget(cont, pp, fs);
		SPProjectBase spProjBase = (SPProjectBase)cont.get("SpProjBase");

		try {
			_spProjIF.createSpBudgets(company, user, spProjBase, fs, false);
		} catch (ValidationException ve) {
			TMWMUtil.setValidationMessages(cont, ve.getMessages());
			rm.forwardRequest(cont, "p_add_sp_budget");
			return;
		}

		TMWMUtil.setDoneMessage(cont, "msg.done.sp_budget.add_sp_budget");
		// The continue button returns to the list for the submitted objKey, or for the project
		// when none was sent.
		TMWMUtil.setDoneButton(cont, 1, "button.continue", "p_view_sp_budget_list", "objKey",
			fs.getInt("objKey", spProjBase.getProjObjKey()) + "");
		TMWMUtil.setDisplay(cont, null, "p_view_sp_budget_list", null);
	}

	/**
	 * Prepares the quick-edit form for the budgets picked on the list page. It loads their data
	 * into the form only on first entry, when the context holds no FormSetting yet.
	 */
	private void editSpBudgets(WebContext cont) throws ServerException, SkipTemplateException {
		User user = TMWMUtil.getUser(cont);
		CtuResourceBundle rb = user.getResourceBundle();
		FormSetting fs = TMWMUtil.getFormSetting(cont);
		boolean forwardsFs = fs != null;
		if (fs == null) fs = new FormSetting(cont.getRequest());
		ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);

		prepareCommonContext4SpBudget(cont, pp, fs);
		SPProjectBase spProjBase = (SPProjectBase)cont.get("SpProjBase");
		int parentObjKey = fs.getInt("parentObjKey", spProjBase.getProjObjKey());

		// With a forwarded FormSetting its values stay as they are, and parentObjKey comes only
		// from its "parentObjKey" field.
		if (!forwardsFs) {
			Set<Integer> budgetKeys = new LinkedHashSet();
			Set<Integer> pseudoBudgetKeys = new LinkedHashSet();
			if (fs.containsKey("budget_key")) {
				// Only budgets of this project version can be resolved; keys from other projects
				// are dropped silently.
				Map<Integer, SpBudget> keyM2Budget = _spProjIF.getKeyM2SpBudget(null,
					spProjBase.getProjObjKey(), spProjBase.getVersion());
				// Tokens that are not integers, and keys that are not found, are skipped without a
				// message. Each kept budget overwrites parentObjKey, so with several budgets the
				// last one decides it.
				for (String keyStr: CtuUtil.makeTokens(fs.getValue("budget_key"), ","))
				try {
					int budgetKey = Integer.parseInt(keyStr);
					if (keyM2Budget.containsKey(budgetKey)) {
						SpBudget budget = keyM2Budget.get(budgetKey);
						parentObjKey = budget.getParentObjKey();
						// The suffix keeps each budget's fields apart in the same form. Budget 42,
						// for example, writes its fields with names ending in "_42".
						String fsNameSuffix = "_" + budgetKey;
						budget.toFormSetting(fs, fsNameSuffix);
						// Pseudo budgets are split into their own key set and given a display name
						// from the resource bundle keyed by their root subject.
						if (SPProjIFImpl.isPseudoRootBudgetSubject(budget.getRootSubject())) {
							pseudoBudgetKeys.add(budget.getBudgetKey());
							fs.put("pseudo_budget_name" + fsNameSuffix, rb.getString(
								"wm.label.sp_budget.subject." + budget.getRootSubject()));
						} else
							budgetKeys.add(budgetKey);
					}
				} catch (NumberFormatException nfe) { }
			}

			// Nothing valid was selected, so the user is sent back to the list with an "at least
			// select one" message.
			if (budgetKeys.isEmpty() && pseudoBudgetKeys.isEmpty()) {
				ValidationException ve = new ValidationException();
				ve.addMessage(String.format("%s %s!", rb.getString("msg.validation.at_least_select_one"),
					rb.getString("wm.label.sp_budget")));
				TMWMUtil.setValidationMessages(cont, ve.getMessages());
				rm.forwardRequest(cont, "p_view_sp_budget_list");
				return;
			}
			// The raw comma-separated value is replaced by two separate multi-value lists, one of
			// ordinary keys and one of pseudo keys, in selection order.
			fs.remove("budget_key");
			fs.remove("pseudo_budget_key");
			fs.putMultiValues("budget_key", budgetKeys);
			fs.putMultiValues("pseudo_budget_key", pseudoBudgetKeys);

			SpBudget commissionedBudget = _spProjIF.getSpBudgetOfCommissionedLaborIncludeSubcontract(null,
				spProjBase.getProjObjKey(), spProjBase.getProjObjKey(), spProjBase.getVersion());
			// "0" tells the form there is no commissioned-labor budget at project level.
			fs.put("commissioned_labor_budget_key", commissionedBudget == null ? "0" :
				commissionedBudget.getBudgetKey() + "");
		}
		boolean isProjLevel = parentObjKey == spProjBase.getProjObjKey();

		cont.put("parentObjKey", parentObjKey);
		cont.put("isProjLevel", isProjLevel);

		TMWMUtil.setDisplay(cont, null, "p_view_sp_budget_list", "p_quick_edit_sp_budget");
	}

	/**
	 * Saves the quick-edit form. On validation failure it forwards back to the edit template, and
	 * otherwise shows a done page.
	 */
	private void doEditSpBudgets(WebContext cont) throws ServerException, SkipTemplateException {
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		FormSetting fs = new FormSetting(cont.getRequest());
		ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);

		prepareCommonContext4SpBudget(cont, pp, fs);
		SPProjectBase spProjBase = (SPProjectBase)cont.get("SpProjBase");

		try {
			_spProjIF.updateSpBudgets(company, user, spProjBase, fs, false);
		} catch (ValidationException ve) {
			TMWMUtil.setValidationMessages(cont, ve.getMessages());
			rm.forwardRequest(cont, "p_quick_edit_sp_budget");
			return;
		}

		TMWMUtil.setDoneMessage(cont, "msg.done.sp_budget.edit_sp_budget");
		// Returns to the list of the node the edited budgets belong to, taken from the
		// "parentObjKey" form field.
		TMWMUtil.setDoneButton(cont, 1, "button.continue", "p_view_sp_budget_list", "objKey",
			fs.getInt("parentObjKey", spProjBase.getProjObjKey()) + "");
		TMWMUtil.setDisplay(cont, null, "p_view_sp_budget_list", null);
	}

	/**
	 * Shows the reorder form for the project's non-archived budgets, grouped by root subject.
	 */
	private void defineSpBudgetOrder(WebContext cont) throws ServerException {
		FormSetting fs = TMWMUtil.getFormSetting(cont);
		boolean forwardsFs = fs != null;
		if (fs == null) fs = new FormSetting(cont.getRequest());
		ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);
		prepareCommonContext4SpBudget(cont, pp, fs);
		SPProjectBase spProjBase = (SPProjectBase)cont.get("SpProjBase");

		Map<Integer, List<SpBudget>> rootSubjectM2Budgets = _spProjIF.getRootSubjectM2NonArchivedSpBudgetBySpProj(null,
			spProjBase, spProjBase.getProjObjKey());
		List<Integer> rootSubjects = SPProjIFImpl.getNonPseudoRootBudgetSubjectsByValuateType(spProjBase.getValuateType());

		// Sequence numbers are filled in only on first entry, so a forwarded form keeps the user's
		// own numbers.
		if (!forwardsFs) {
			for (int rootSubject: rootSubjects)
			if (rootSubjectM2Budgets.containsKey(rootSubject)) {
				// Numbering starts again at 1 for each root subject. Budgets 7 and 9 under one
				// subject, for example, get seq_no_7=1 and seq_no_9=2.
				int seqNo = 1;
				for (SpBudget budget: rootSubjectM2Budgets.get(rootSubject))
					fs.put("seq_no_" + budget.getBudgetKey(), seqNo++ + "");
			}
		}

		cont.put("RootSubjectM2BudgetList", rootSubjectM2Budgets);
		cont.put("RootSubjectList", rootSubjects);
		TMWMUtil.setDisplay(cont, null, "p_view_sp_budget_list", "p_define_sp_budget_order");
	}

	/**
	 * Saves the order from the seq_no_ fields. On validation failure it forwards back to the
	 * reorder form.
	 */
	private void doDefineSpBudgetOrder(WebContext cont) throws ServerException, SkipTemplateException {
		User user = TMWMUtil.getUser(cont);
		FormSetting fs = new FormSetting(cont.getRequest());
		ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);

		prepareCommonContext4SpBudget(cont, pp, fs);
		SPProjectBase spProjBase = (SPProjectBase)cont.get("SpProjBase");

		try {
			_spProjIF.defineSpBudgetsSeq(user, spProjBase, fs);
		} catch (ValidationException ve) {
			TMWMUtil.setValidationMessages(cont, ve.getMessages());
			rm.forwardRequest(cont, "p_define_sp_budget_order");
			return;
		}

		TMWMUtil.setDoneMessage(cont, "msg.done.update_general");
		TMWMUtil.setDoneButton(cont, 1, "button.continue", "p_view_sp_budget_list", null, null);
		TMWMUtil.setDisplay(cont, null, "p_view_sp_budget_list", null);
	}

	/**
	 * Archives the budgets listed in the comma-separated "budget_key" field. Tokens that are not
	 * integers are ignored, and duplicates collapse in the set.
	 */
	private void setSpBudgetArchived(WebContext cont) throws ServerException, SkipTemplateException {
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		CtuResourceBundle rb = user.getResourceBundle();
		FormSetting fs = new FormSetting(cont.getRequest());
		ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);

		prepareCommonContext4SpBudget(cont, pp, fs);
		SPProjectBase spProjBase = (SPProjectBase)cont.get("SpProjBase");

		Set<Integer> budgetKeys = new LinkedHashSet();
		for (String keyStr: CtuUtil.makeTokens(fs.getValue("budget_key"), ","))
		try {
			budgetKeys.add(Integer.parseInt(keyStr));
		} catch (NumberFormatException nfe) { }

		// No valid key remains, so no archive call is made and the user goes back to the list with
		// a message.
		if (budgetKeys.isEmpty()) {
			ValidationException ve = new ValidationException();
			ve.addMessage(String.format("%s %s!", rb.getString("msg.validation.at_least_select_one"),
				rb.getString("wm.label.sp_budget")));
			TMWMUtil.setValidationMessages(cont, ve.getMessages());
			rm.forwardRequest(cont, "p_view_sp_budget_list");
			return;
		}

		// The subproject flag is reset after archiving, so the reset works from the updated budget
		// state.
		_spProjIF.archiveSpBudgets(company, user, spProjBase, budgetKeys);
		_spProjIF.resetSpProjSubprojFlag(null, company, spProjBase);

		TMWMUtil.setDoneMessage(cont, "msg.done.sp_budget.archive_sp_budget");
		TMWMUtil.setDoneButton(cont, 1, "button.continue", "p_view_sp_budget_list", "objKey",
			fs.getInt("objKey", spProjBase.getProjObjKey()) + "");
		TMWMUtil.setDisplay(cont, null, "p_view_sp_budget_list", null);
	}

	/**
	 * Lists the project's working-progress phase reports, built against the latest formal
	 * SPProjectBase. Callers may pass null for fs, and then a form is built from the request.
	 */
	public void viewProjSpWorkingProgressPhaseReportList (WebContext cont, FormSetting fs) throws ServerException {

		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);

		if (fs == null) fs = new FormSetting(cont.getRequest());
		ProjectPath pp = projectIF.computeProjectPath(cont, session, fs, true);
		// Always switches to the project view, whatever node the path points to.
		pp.toProjectView();
		Project project = pp.getProject();

		SPProjectBase latestFormalSpProjBase = _spProjIF.getLatestFormalSpProjBase(company, project.getProjBase());
		List<SpPhaseReport> spPhaseReports = _spProjIF.getAllSpPhaseReportByProjKey(latestFormalSpProjBase,
			true, true, true);
		List<SpWorkingProgressPhaseReportBean> spWpPhaseReportBeanList = new ArrayList();

		SpWorkingProgressPhaseReportBean previousSpWpPhaseReportBean = null;

		List<Integer> reportKeys = new ArrayList();

		// Each report's key is gathered for the log query below, and each report gets one bean in
		// the original order.
		for (SpPhaseReport spPhaseReport: spPhaseReports) {
			reportKeys.add(spPhaseReport.getReportKey());

			SpWorkingProgressPhaseReportBean spWpPhaseReportBean = null;

			// Formal reports form a chain: each formal bean is built from the previous formal
			// bean, the first gets null, and informal reports in between neither use nor advance
			// it.
			if(spPhaseReport.isFormal()) {
				spWpPhaseReportBean = _spProjIF.makeSpWorkingProgressPhaseReportBean(company
					, user, spPhaseReport, latestFormalSpProjBase, previousSpWpPhaseReportBean);

				previousSpWpPhaseReportBean = spWpPhaseReportBean;
			}else
				spWpPhaseReportBean = _spProjIF.makeSpWorkingProgressPhaseReportBean(company
					, user, spPhaseReport, latestFormalSpProjBase, null);

			spWpPhaseReportBeanList.add(spWpPhaseReportBean);
		}

		// Archived reports get no beans. They add only their keys, for the log query, and their
		// rows to the combined list.
		List<SpPhaseReport> archivedReports = _spProjIF.getAllArchivedSpPhaseReportByProjKey(project.getProjObjKey());

		for (SpPhaseReport archivedReport : archivedReports) {
			reportKeys.add(archivedReport.getReportKey());
		}

		// Holds the stored active reports followed by all archived ones; it is published as
		// "allSpPhaseReports".
		List<SpPhaseReport> allActiveSpPhaseReports = new ArrayList();
		for (SpPhaseReport spPhaseReport: spPhaseReports) {
			if (spPhaseReport.isStoredInDb()) // 只存資料庫存的資料
			allActiveSpPhaseReports.add(spPhaseReport);
		}
		allActiveSpPhaseReports.addAll(archivedReports);

		// Logs for both active and archived report keys are fetched in one call, then sorted into
		// a single timeline.
		List<SpModLog> logs = _spProjIF.getSpModLogs(company.getCompanyKey(), reportKeys);
		Collections.sort(logs, new SpModLogComparator());

		cont.put("spPhaseReports", spPhaseReports);
		cont.put("allSpPhaseReports", allActiveSpPhaseReports);
		cont.put("spWpPhaseReportBeanList", spWpPhaseReportBeanList);
		cont.put("spProjBase", latestFormalSpProjBase);
		cont.put("spModLogs", logs);
		TMWMUtil.setFormSetting(cont, fs);
		TMWMUtil.setDisplay(cont, null, "p_view_sp_wp_phasereport_list", "p_view_sp_wp_phasereport_list");
	}

}
