/*
 * Serves the request commands of the organisation tree (OBS), the resource-category tree (HRBS),
 * time sheets and time codes, project resource plans, resource reports with their saved settings,
 * mails and charts, and directory and Excel imports. At startup every command is bound to a
 * handler on the "ASP" dispatcher. Each handler reads the form setting from the WebContext, checks
 * the user's rights through the resource or report service, calls the services, and then puts
 * results into the context and picks the menu and page with TMWMUtil.setDisplay. Handlers that
 * stream JSON, Excel or a PNG write the response themselves and end by throwing
 * SkipTemplateException. Per-domain session attributes carry state between requests: the chosen
 * orgType, the last shown report form and the directory people offered for import. After each
 * organisation-tree change the session and service tree caches are cleared, so the next read
 * rebuilds the tree.
 */
package com.fenmetia.tm.servlet.asp;

import com.fenmetia.framework.common.AccessViolationServerException;
import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.common.FileUtil;
import com.fenmetia.framework.common.InvalidParameterServerException;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.servlet.RequestDispatchManager;
import com.fenmetia.framework.servlet.SkipTemplateException;
import com.fenmetia.framework.servlet.VirtualSession;
import com.fenmetia.tm.app.AppConstants;
import com.fenmetia.tm.app.Application;
import com.fenmetia.tm.data.FreqReport;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.HRBSRoot;
import com.fenmetia.tm.data.OBSRoot;
import com.fenmetia.tm.data.Organization;
import com.fenmetia.tm.data.OrganizationBase;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.ProjectBase;
import com.fenmetia.tm.data.Resource;
import com.fenmetia.tm.data.ResourceCategory;
import com.fenmetia.tm.data.ResourceCategoryBase;
import com.fenmetia.tm.data.ResourceReport;
import com.fenmetia.tm.data.ResourceUsage;
import com.fenmetia.tm.data.SkillLevelBase;
import com.fenmetia.tm.data.TaskBase;
import com.fenmetia.tm.data.TaskResourceUsage;
import com.fenmetia.tm.data.TimeCode;
import com.fenmetia.tm.data.TimeReport;
import com.fenmetia.tm.data.TimeSheetAudit;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.UserBrief;
import com.fenmetia.tm.data.WorkMonthSettings;
import com.fenmetia.tm.server.CompanyIF;
import com.fenmetia.tm.server.ProjectIF;
import com.fenmetia.tm.server.ProjectPath;
import com.fenmetia.tm.server.ResourceChart;
import com.fenmetia.tm.server.ResourceIFImpl;
import com.fenmetia.tm.server.ResourceReportIF;
import com.fenmetia.tm.server.SharedReportIF;
import com.fenmetia.tm.server.TaskIF;
import com.fenmetia.tm.server.file.UploadedFile;
import com.fenmetia.tm.server.ldap.LdapQuery;
import com.fenmetia.tm.server.UserIF;
import com.fenmetia.tm.servlet.TMWMUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Controller;
import org.webmacro.servlet.WebContext;

/**
 * The organisation (OBS), resource (HRBS) and time-sheet screens. The retried transactions are the
 * service's own: resourceIF is held as ResourceIFImpl, so its @TransRetry/@Transactional methods
 * are woven at the calls made here.
 */
@Controller
public class ResourceWIF {
	/**
	 * Used only to log a refused organisation-management check before the exception is thrown.
	 */
	private static final Logger LOG = LoggerFactory.getLogger(ResourceWIF.class);
	/**
	 * Consulted only for whether directory (LDAP) support is on, by the add-user page and by the
	 * directory commands.
	 */
	@Autowired
	private Application app;
	/**
	 * Per-domain session store shared by the handlers: orgType, the orgTree_/checkList_ caches
	 * cleared after tree changes, the add-user markers, resourceReportFs and ldapNewPersons.
	 */
	@Autowired
	private VirtualSession session;
	/**
	 * The dispatcher the commands are registered on; forwardRequest also hands a request on to
	 * another registered command without a new round trip.
	 */
	@Autowired
	@Qualifier("ASP")
	private RequestDispatchManager rm;

	/**
	 * The service behind nearly every call here: organisation and resource trees, personnel, time
	 * sheets and codes, project resource usages and cache eviction.
	 */
	@Autowired
	private ResourceIFImpl resourceIF;
	@Autowired
	private UserIF userIF;
	@Autowired
	private CompanyIF companyIF;
	@Autowired
	private ProjectIF projectIF;
	@Autowired
	private TaskIF taskIF;
	/**
	 * Report queries, saved report records, auto-mail settings, chart selection lists and the
	 * Excel export all go through this service.
	 */
	@Autowired
	private ResourceReportIF resourceReportIF;
	/**
	 * Read only when listing directory people who are not yet personnel.
	 */
	@Autowired
	private LdapQuery ldapQuery;
	/**
	 * Holds the shared copies of saved reports; they are removed when the report is deleted or
	 * when a user stops a share.
	 */
	@Autowired
	private SharedReportIF sharedReportIF;

	/**
	 * Report kinds: setting command, show command, report set (as saved reports and their mails store it) and the menu item that
	 * leads to it (the Reports menu itself for the organisation report, which no item of it names).
	 */
	private static final String[][] REPORTS = { { "rm_multi_report_setting", "rm_multi_report_show", "1", "rr_class_proj_man" },
			{ "rm_org_resource_report_setting", "rm_org_resource_report_show", "2", "resource_report_menu" },
			{ "rm_hr_report_setting", "rm_hr_report_show", "3", "rr_class_man_resource" },
			{ "rm_proj_reserved_report_setting", "rm_proj_reserved_report_show", "4", "rr_class_resource_reserve" },
			{ "rm_project_time_report_setting", "rm_project_time_report_display", "6", "rr_project_time_report" },
			{ "rm_hr_work_summary_report_setting", "rm_hr_work_summary_report_show", "7", "rr_class_man_resource_work_summary" } };

	/**
	 * Chart commands: what the bars measure (R reserved hours, T reported hours, C reported cost,
	 * both R and T to compare) and what they are grouped by (H person, S resource category, O organisation).
	 */
	private static final Map<String, String> CHARTS = new LinkedHashMap<>();
	static {
		// The map keeps insertion order, so chartsPage offers the chart commands in the order they
		// are put here; the value's first letter is the measure and its second the grouping, as
		// chart reads them.
		CHARTS.put("rr_chart_hr_time_bar", "TH");
		CHARTS.put("rr_chart_hr_cost_bar", "CH");
		CHARTS.put("rr_chart_reserve_hr_bar", "RH");
		// Maps to the same kind as rr_chart_hr_time_bar, so the two commands draw the same chart.
		CHARTS.put("rr_chart_input_hr_bar", "TH");
		CHARTS.put("rr_chart_reserve_rc_bar", "RS");
		CHARTS.put("rr_chart_input_rc_bar", "TS");
		CHARTS.put("rr_chart_obs_reserve_hr_bar", "RO");
		CHARTS.put("rr_chart_obs_input_hr_bar", "TO");
		// The "cpmpare" spelling is the command name as registered and as pages must send it; the
		// B measure draws reserved and reported hours side by side.
		CHARTS.put("rr_chart_hr_cpmpare_bar", "BH");
		CHARTS.put("rr_chart_rc_cpmpare_bar", "BS");
		CHARTS.put("rr_chart_obs_cpmpare_bar", "BO");
	}

	/**
	 * Runs once after injection and binds each command string to a handler; lambdas inside the
	 * enhanced for loops capture that iteration's own cmd or row, so each command keeps its own
	 * value.
	 */
	@PostConstruct
	private void registerRequests() {
		// Organisation tree and personnel
		rm.registerProcessRequest("rm_obs_show", cont -> showOBS(cont, 0));
		// The int passed to showOBS is the tree type: 0 internal departments, 1 vendors, 2
		// customers, following getOrgType's own note.
		rm.registerProcessRequest("om_vendor_obs_show", cont -> showOBS(cont, 1));
		rm.registerProcessRequest("om_customer_obs_show", cont -> showOBS(cont, 2));
		rm.registerProcessRequest("rm_obs_do_query", this::doQuery);
		rm.registerProcessRequest("rm_obs_add_personnels", this::addPersonnels);
		rm.registerProcessRequest("rm_obs_do_add_personnels", this::doAddPersonnels);
		rm.registerProcessRequest("rm_obs_edit_personnels", this::editPersonnels);
		rm.registerProcessRequest("rm_obs_do_edit_personnels", this::doEditPersonnels);
		// The move and archive commands share one page builder and differ only in the sub-page
		// they render; the actual change is made by the matching do_ command.
		rm.registerProcessRequest("rm_obs_move_personnels", cont -> checkedPersonnels(cont, "rm_obs_move_personnels"));
		rm.registerProcessRequest("rm_obs_do_move_personnels", this::doMovePersonnels);
		rm.registerProcessRequest("rm_obs_archive_personnels", cont -> checkedPersonnels(cont, "rm_obs_archive_personnels"));
		rm.registerProcessRequest("rm_obs_do_archive_personnels", this::doArchivePersonnels);
		// Both sort forms need the same data (an organisation's child organisations and
		// personnel), so one builder serves them.
		rm.registerProcessRequest("rm_obs_sort_personnels", cont -> childrenOf(cont, "rm_obs_sort_personnels"));
		rm.registerProcessRequest("rm_obs_do_sort_personnels", this::doSortPersonnels);
		rm.registerProcessRequest("rm_obs_move_organizations", cont -> checkedOrganizations(cont, "rm_obs_move_organizations"));
		rm.registerProcessRequest("rm_obs_do_move_organizations", this::doMoveOrganizations);
		rm.registerProcessRequest("rm_obs_archive_organizations", this::archiveOrganizations);
		rm.registerProcessRequest("rm_obs_sort_organizations", cont -> childrenOf(cont, "rm_obs_sort_organizations"));
		rm.registerProcessRequest("rm_obs_do_sort_organizations", this::doSortOrganizations);
		// These pickers start from the internal tree; a posted orgType changes the tree shown
		// without storing it in the session.
		rm.registerProcessRequest("rm_obs_select_org_set_directed", cont -> selectFromOBS(cont, 0, "rm_obs_select_org_set_directed"));
		rm.registerProcessRequest("rm_obs_select_org_set_ext_directed", this::selectOrgSetExtDirected);
		rm.registerProcessRequest("rm_obs_do_select_org_set_ext_directed", this::doSelectOrgSetExtDirected);
		rm.registerProcessRequest("rm_obs_add_external_org", this::addExternalOrg);
		rm.registerProcessRequest("rm_choose_obs_member", cont -> selectFromOBS(cont, 0, "rm_choose_obs_member"));
		rm.registerProcessRequest("rm_choose_obs_member_by_user", cont -> selectFromOBS(cont, 0, "rm_choose_obs_member_by_user"));
		rm.registerProcessRequest("rm_obs_tree_select", cont -> selectFromOBS(cont, 0, "rm_obs_tree_select"));
		rm.registerProcessRequest("rm_obs_tree_select_team", cont -> selectFromOBS(cont, 0, "rm_obs_tree_select_team"));
		rm.registerProcessRequest("rm_obs_tree_select_team_ws", cont -> selectFromOBS(cont, 0, "rm_obs_tree_select_team_ws"));
		rm.registerProcessRequest("rm_obs_select_with_filter", cont -> selectFromOBS(cont, 0, "rm_obs_select_with_filter"));
		rm.registerProcessRequest("rm_obs_select_for_mars_report", cont -> selectFromOBS(cont, 0, "rm_obs_select_for_mars_report"));
		rm.registerProcessRequest("rm_obs_list_personnel", this::listPersonnel);
		rm.registerProcessRequest("rm_obs_do_list_personnel_ajax", this::listPersonnelAjax);
		rm.registerProcessRequest("um_new_user_ways", this::newUserWays);

		// Time sheets and time codes
		rm.registerProcessRequest("tm_time_sheet", cont -> timeSheet(cont, false));
		rm.registerProcessRequest("tm_report_time_sheet", cont -> timeSheet(cont, true));
		rm.registerProcessRequest("tm_add_more_row", cont -> timeSheet(cont, true));
		rm.registerProcessRequest("tm_do_report_time_sheet", this::doReportTimeSheet);
		rm.registerProcessRequest("tm_report_time_sheet_get_tree_nodes", this::timeCodeNodes);
		rm.registerProcessRequest("tm_time_code_manage", this::timeCodeManage);
		// Renders the empty creation form straight away; the manager check is made when the form
		// is posted to doCreateTimeCode.
		rm.registerProcessRequest("tm_create_time_code", cont -> TMWMUtil.setDisplay(cont, null, "tm_time_code_manage", "tm_create_time_code"));
		rm.registerProcessRequest("tm_do_create_time_code", this::doCreateTimeCode);
		rm.registerProcessRequest("tm_edit_time_code", this::editTimeCode);
		rm.registerProcessRequest("tm_do_edit_time_code", this::doEditTimeCode);
		rm.registerProcessRequest("tm_archive_time_code", this::archiveTimeCode);
		rm.registerProcessRequest("tm_time_sheet_audit", this::timeSheetAudit);

		// HRBS: resource categories, skill levels and resources
		for (String cmd : new String[] { "rm_hrbs_show", "show_hrbs_tree", "show_hrbs_tree_with_resources", "rm_hrbs_show_hrbs_estimate_tree",
				"rm_hrbs_select_map" }) {
			// showHRBS loads each category's resources only for the commands other than
			// rm_hrbs_show and rm_hrbs_select_map.
			rm.registerProcessRequest(cmd, cont -> showHRBS(cont, cmd));
		}
		// hrbsForm serves every HRBS form and list; sub-pages starting with rm_hrbs_show_ are
		// shown without the HRBS manager check.
		rm.registerProcessRequest("rm_hrbs_create_resource_category", cont -> hrbsForm(cont, "rm_hrbs_create_resource_category"));
		rm.registerProcessRequest("rm_hrbs_do_create_resource_category", this::doCreateResourceCategory);
		rm.registerProcessRequest("rm_hrbs_edit_resource_category", cont -> hrbsForm(cont, "rm_hrbs_edit_resource_category"));
		rm.registerProcessRequest("rm_hrbs_do_update_resource_category", this::doUpdateResourceCategory);
		rm.registerProcessRequest("rm_hrbs_edit_normal_resource_category", cont -> hrbsForm(cont, "rm_hrbs_edit_normal_resource_category"));
		rm.registerProcessRequest("rm_hrbs_do_update_normal_resource_category", this::doUpdateNormalResourceCategory);
		rm.registerProcessRequest("rm_hrbs_do_delete_resource_category", this::doDeleteResourceCategory);
		rm.registerProcessRequest("rm_hrbs_move_rc", cont -> hrbsForm(cont, "rm_hrbs_move_rc"));
		rm.registerProcessRequest("rm_do_hrbs_move_rc", this::doMoveResourceCategory);
		rm.registerProcessRequest("rm_hrbs_sort_skill_level", cont -> hrbsForm(cont, "rm_hrbs_sort_skill_level"));
		rm.registerProcessRequest("rm_hrbs_do_sort_skill_level", this::doSortSkillLevel);
		rm.registerProcessRequest("rm_hrbs_create_skill_level", cont -> hrbsForm(cont, "rm_hrbs_create_skill_level"));
		rm.registerProcessRequest("rm_hrbs_do_create_skill_level", this::doCreateSkillLevel);
		rm.registerProcessRequest("rm_hrbs_edit_skill_level", cont -> hrbsForm(cont, "rm_hrbs_edit_skill_level"));
		rm.registerProcessRequest("rm_hrbs_do_update_skill_level", this::doUpdateSkillLevel);
		rm.registerProcessRequest("rm_hrbs_do_delete_skill_level", this::doDeleteSkillLevel);
		rm.registerProcessRequest("rm_hrbs_show_skill_level_list", cont -> hrbsForm(cont, "rm_hrbs_show_skill_level_list"));
		rm.registerProcessRequest("rm_hrbs_show_resource_list", cont -> hrbsForm(cont, "rm_hrbs_show_resource_list"));
		rm.registerProcessRequest("rm_hrbs_add_resource", cont -> hrbsForm(cont, "rm_hrbs_add_resource"));
		rm.registerProcessRequest("rm_do_hrbs_add_resource", this::doAddHrbsResource);
		rm.registerProcessRequest("rm_hrbs_do_delete_resource", this::doDeleteHrbsResource);
		rm.registerProcessRequest("rm_hrbs_show_resource_detail", this::showResourceDetail);

		// Project resource plan, estimates, reservations, working hours and work month
		for (String cmd : new String[] { "p_resource_management", "p_resource_plan", "p_resource_forward_days", "p_resource_backward_days",
				"p_proj_resource", "p_edit_proj_resource", "p_resource_assigned_working_hours", "p_add_resource_estimate",
				"p_edit_resource_estimate", "p_view_resource_estimate_detail", "p_edit_resource_reservation" }) {
			// One page builder for all resource-plan views; the forward and backward commands
			// shift the start date by a week and render the plan page.
			rm.registerProcessRequest(cmd, cont -> projectResources(cont, cmd));
		}
		// The second argument is the form page to return to when the posted plan fails validation.
		rm.registerProcessRequest("p_resource_do_plan", cont -> doPlan(cont, "p_resource_plan"));
		rm.registerProcessRequest("p_do_edit_proj_resource", cont -> doPlan(cont, "p_edit_proj_resource"));
		rm.registerProcessRequest("p_resource_plan_get_select", this::planSelect);
		rm.registerProcessRequest("p_resource_had_already_report_time", this::hadAlreadyReportTime);
		rm.registerProcessRequest("p_resource_do_assigned_working_hours", this::doAssignedWorkingHours);
		rm.registerProcessRequest("p_resource_do_delete_old_reserved_hours", this::doDeleteOldReservedHours);
		// The form page passed also chooses the service call in doResourceEstimate: add creates,
		// edit updates, and the detail view's delete removes estimates.
		rm.registerProcessRequest("p_do_add_resource_estimate", cont -> doResourceEstimate(cont, "p_add_resource_estimate"));
		rm.registerProcessRequest("p_do_edit_resource_estimate", cont -> doResourceEstimate(cont, "p_edit_resource_estimate"));
		rm.registerProcessRequest("p_do_delete_resource_estimate", cont -> doResourceEstimate(cont, "p_view_resource_estimate_detail"));
		rm.registerProcessRequest("p_do_edit_resource_reservation", this::doEditResourceReservation);
		rm.registerProcessRequest("p_release_resource_reservation", this::releaseResourceReservation);
		rm.registerProcessRequest("p_do_update_resource_view_flag", this::doUpdateResourceViewFlag);
		rm.registerProcessRequest("edit_work_hours_per_day", cont -> workSettings(cont, "edit_work_hours_per_day"));
		rm.registerProcessRequest("do_edit_work_hours_per_day", this::doEditWorkHoursPerDay);
		rm.registerProcessRequest("edit_work_month", cont -> workSettings(cont, "edit_work_month"));
		// An alias: the project's work-month setting opens the same company work-month form.
		rm.registerProcessRequest("p_work_month_setting", cont -> workSettings(cont, "edit_work_month"));
		rm.registerProcessRequest("do_edit_work_month", this::doEditWorkMonth);

		// Resource reports, saved reports, their mails and charts
		for (String[] report : REPORTS) {
			// Each REPORTS row yields a setting command and a show command; the lambdas capture
			// the whole row, whose third entry is the report set number.
			rm.registerProcessRequest(report[0], cont -> reportSetting(cont, report));
			rm.registerProcessRequest(report[1], cont -> reportShow(cont, report));
		}
		// JSON pickers for report settings; set "1" lists the user's manageable projects and the
		// others list persons, as reportSelect decides.
		rm.registerProcessRequest("rm_multi_report_setting_select", cont -> reportSelect(cont, REPORTS[0]));
		rm.registerProcessRequest("rm_hr_report_setting_select", cont -> reportSelect(cont, REPORTS[2]));
		rm.registerProcessRequest("rm_hr_work_summary_report_setting_select", cont -> reportSelect(cont, REPORTS[5]));
		rm.registerProcessRequest("rm_hr_report_detail", cont -> reportShow(cont, REPORTS[2]));
		rm.registerProcessRequest("rm_hr_report_personal", this::personalReport);
		// The work-summary export names its report kind; rm_save_excel passes none, so the kind
		// comes from the saved form's report_set or defaults to set "3".
		rm.registerProcessRequest("rm_hr_work_summary_report_excel", cont -> reportExcel(cont, REPORTS[5]));
		rm.registerProcessRequest("rm_save_excel", cont -> reportExcel(cont, null));
		// Five commands all land on the saved-report list.
		rm.registerProcessRequest("rm_report_show", this::reportList);
		rm.registerProcessRequest("rm_report_show_reports", this::reportList);
		rm.registerProcessRequest("rr_view", this::reportList);
		rm.registerProcessRequest("rr_view_new", this::reportList);
		rm.registerProcessRequest("rrae_view", this::reportList);
		rm.registerProcessRequest("rm_rpt_show_resource_calendar", cont -> resourceCalendar(cont, "rm_rpt_show_resource_calendar"));
		rm.registerProcessRequest("rm_rpt_single_resource_calendar", cont -> resourceCalendar(cont, "rm_rpt_single_resource_calendar"));
		// Report menu items forwarded to the setting command of their report kind, with the
		// request passed on unchanged.
		String[][] classes = { { "rr_class_proj_resource", "rm_multi_report_setting" }, { "rr_class_proj_man", "rm_multi_report_setting" },
				{ "rr_class_proj_schedule", "rm_multi_report_setting" }, { "rr_class_proj_schedule_collapse", "rm_multi_report_setting" },
				{ "rr_class_resource_reserve", "rm_proj_reserved_report_setting" }, { "rr_class_man_resource", "rm_hr_report_setting" },
				{ "rr_class_man_resource_work_summary", "rm_hr_work_summary_report_setting" },
				{ "rr_project_time_report", "rm_project_time_report_setting" } };
		for (String[] reportClass : classes) {
			rm.registerProcessRequest(reportClass[0], cont -> rm.forwardRequest(cont, reportClass[1]));
		}
		// rr_apply_saved shows the saved report at once; rr_edit_saved and rr_re_edit open its
		// setting form instead.
		rm.registerProcessRequest("rr_save", this::saveReport);
		rm.registerProcessRequest("rr_apply_saved", cont -> savedReport(cont, true));
		rm.registerProcessRequest("rr_edit_saved", cont -> savedReport(cont, false));
		rm.registerProcessRequest("rr_re_edit", cont -> savedReport(cont, false));
		rm.registerProcessRequest("rr_del", this::deleteReport);
		rm.registerProcessRequest("delete_shared_report_setting", this::deleteSharedReportSetting);
		rm.registerProcessRequest("resource_report_to_freq_report", this::toFreqReport);
		// The three mail form commands share one builder; rrae_new and rrae_upd render the same
		// page.
		for (String cmd : new String[] { "rrae_new", "rrae_upd", "resource_report_email_notification" }) {
			rm.registerProcessRequest(cmd, cont -> reportMailForm(cont, cmd));
		}
		// All three mail submit commands store through the same handler.
		for (String cmd : new String[] { "rrae_do_new", "rrae_do_upd", "resource_report_do_email_notification" }) {
			rm.registerProcessRequest(cmd, this::doReportMail);
		}
		rm.registerProcessRequest("rrae_do_remove", this::removeReportMail);
		for (String cmd : new String[] { "rr_charts_set", "rr_charts_show", "rr_charts_resource_select", "rr_charts_resource_single_select" }) {
			rm.registerProcessRequest(cmd, cont -> chartsPage(cont, cmd));
		}
		// Each chart command draws the kind stored for it in CHARTS as a PNG.
		for (String cmd : CHARTS.keySet()) {
			rm.registerProcessRequest(cmd, cont -> chart(cont, CHARTS.get(cmd), false));
		}
		// The generic chart commands use the compare-by-person kind; the _JSON one returns the
		// series as JSON instead of a picture.
		rm.registerProcessRequest("rm_get_chart", cont -> chart(cont, "BH", false));
		rm.registerProcessRequest("rm_get_chart_JSON", cont -> chart(cont, "BH", true));
		// TP measures reported hours grouped by project id and is drawn as a pie.
		rm.registerProcessRequest("rr_chart_proj_progress_pie", cont -> chart(cont, "TP", false));
		rm.registerProcessRequest("rm_obs_myreport_move_owner_page", this::moveReportOwnerPage);
		rm.registerProcessRequest("rm_obs_myreport_do_move_owner", this::doMoveReportOwner);

		// Directory (LDAP/AD) and Excel imports
		rm.registerProcessRequest("rm_new_ldap_user", this::newLdapUser);
		rm.registerProcessRequest("rm_create_obs_from_ldap", this::createOBSFromLdap);
		rm.registerProcessRequest("rm_create_obs_all_from_ldap", this::createOBSAllFromLdap);
		rm.registerProcessRequest("rm_synchronize_obs_with_ad", this::synchronizeOBSWithAD);
		// The upload commands differ only in the page rendered; the sample commands stream a
		// personnel or an HRBS sheet.
		rm.registerProcessRequest("r_upload_excel", cont -> uploadExcel(cont, "r_upload_excel"));
		rm.registerProcessRequest("h_upload_excel", cont -> uploadExcel(cont, "h_upload_excel"));
		rm.registerProcessRequest("r_sample_excel", cont -> sampleExcel(cont, false));
		rm.registerProcessRequest("h_sample_excel", cont -> sampleExcel(cont, true));
		rm.registerProcessRequest("import_persions_data_from_excel", this::importPersonsFromExcel);
		rm.registerProcessRequest("import_hrbs_data_from_excel", this::importHrbsFromExcel);
		rm.registerProcessRequest("import_resource_management_data_from_xls", this::importResourceManagementFromXls);
		rm.registerProcessRequest("r_enable_project_resource", this::enableProjectResource);
	}

	// ---------------------------------------------------------------- OBS helpers

	private int getOrgType(WebContext cont, FormSetting<?> fs) {
		// Resolution order: an orgType in the form wins, else the one stored in the session, else
		// 0; the result is always written back, so later requests without the field stay on the
		// same tree. Example: after om_vendor_obs_show stores 1, an rm_obs_do_query with no
		// orgType searches the vendor tree.
		String domainID = TMWMUtil.getDomain(cont).getDomainID();
		int orgType = 0; // 0--dept 1--vendor 2--customer
		if (fs.containsKey("orgType")) {
			orgType = fs.getInt("orgType", 0);
		} else {
			Object savedType = session.getAttribute(cont, domainID, "orgType");
			if (savedType != null) {
				// The value is stored as an autoboxed int just below, so the cast to Integer holds
				// for values this method stored.
				orgType = (Integer) savedType;
			}
		}
		session.setAttribute(cont, domainID, "orgType", orgType);
		return orgType;
	}

	private OBSRoot getOrgTree(Company company, int orgType) throws ServerException {
		// The tree of the company's organisations of the given type as the resource service builds
		// or caches it.
		return resourceIF.getOBSTree(company.getCompanyKey(), orgType, false);
	}

	/**
	 * Passes when the user manages the whole OBS or manages the organisation orgKey in this tree;
	 * callers pass the organisation whose contents change (the parent for an add, a person's own
	 * organisation, an organisation's tree parent, a move target).
	 */
	private void checkOBSAuth(Company company, User user, OBSRoot orgTree, int orgKey) throws ServerException {
		if (!resourceIF.canManageOBS(user) && !resourceIF.canManageOrganization(company, user, orgTree, orgKey)) {
			LOG.warn("user " + user.getUserKey() + " has no auth to manage organizations");
			throw new AccessViolationServerException("user " + user.getUserKey() + " has no auth to manage organizations");
		}
	}

	/**
	 * Clears the per-domain orgTree_<type> and checkList_<type> session entries and the service's
	 * cached tree for the company, then marks the cache update time; the handlers call this after
	 * each tree change so the next getOrgTree sees it.
	 */
	private void clearCacheOBSTree(WebContext cont, int orgType) {
		String domainID = TMWMUtil.getDomain(cont).getDomainID();
		session.setAttribute(cont, domainID, "orgTree_" + orgType, null);
		session.setAttribute(cont, domainID, "checkList_" + orgType, null);
		resourceIF.removeCachedObsTree(TMWMUtil.getCompany(cont).getCompanyKey(), orgType);
		resourceIF.setCachedOBSUpdateTime();
	}

	/**
	 * A key absent from the tree, such as a missing moveTo defaulted to -1, ends the request here
	 * with InvalidParameterServerException.
	 */
	private Organization getOrganization(OBSRoot orgTree, int orgKey) throws InvalidParameterServerException {
		Organization org = orgTree.getOrganization(orgKey);
		if (org == null) {
			throw new InvalidParameterServerException("organization " + orgKey + " not found");
		}
		return org;
	}

	/**
	 * recordTreeLayer fills the layer map the page uses next to the tree and its flat organisation
	 * list; orgType goes to the page as a string.
	 */
	private void putOrgTree(WebContext cont, OBSRoot orgTree, int orgType) {
		Map<Integer, Integer> layers = new HashMap<>();
		resourceIF.recordTreeLayer(layers, orgTree);
		cont.put("orgTree", orgTree);
		cont.put("orgList", orgTree.getAllOrganizations());
		cont.put("orgLayerMap", layers);
		cont.put("orgType", String.valueOf(orgType));
	}

	/**
	 * The personnelCheck check box values are the user keys; makeUsersList fills the list, which
	 * stays empty when nothing is checked, and callers test for that.
	 */
	private List<User> getCheckedUsers(Company company, FormSetting<?> fs) {
		List<User> users = new ArrayList<>();
		resourceIF.makeUsersList(company, fs.getIntegers("personnelCheck"), users);
		return users;
	}

	// ---------------------------------------------------------------- organisation tree and personnel

	private void showOBS(WebContext cont, int orgType) throws ServerException {
		FormSetting<?> fs = TMWMUtil.tryGetFormSetting(cont);
		// Writing orgType into the form before getOrgType makes the chosen tree type the one
		// stored in the session for later requests.
		fs.put("orgType", String.valueOf(orgType));
		getOrgType(cont, fs);
		putOrgTree(cont, getOrgTree(TMWMUtil.getCompany(cont), orgType), orgType);
		cont.put("canManage", resourceIF.canManageOBS(TMWMUtil.getUser(cont)));
		TMWMUtil.setFormSetting(cont, fs);
		// The menu highlighted depends on the tree type (departments, vendors or customers).
		TMWMUtil.setDisplay(cont, null, resourceIF.getOrgMenuTagByOrgType(orgType), "rm_obs_show");
	}

	private void doQuery(WebContext cont) throws ServerException {
		FormSetting<?> fs = TMWMUtil.tryGetFormSetting(cont);
		int orgType = getOrgType(cont, fs);
		// Matching is case-insensitive substring search; a blank query trims to empty and so
		// matches every organisation and person, since every string contains the empty string.
		String query = fs.getValue("query").trim().toLowerCase();
		List<Organization> orgs = new ArrayList<>();
		List<UserBrief> persons = new ArrayList<>();
		for (Object o : getOrgTree(TMWMUtil.getCompany(cont), orgType).getAllOrganizations()) {
			Organization org = (Organization) o;
			// An organisation matches on its name or its ID.
			if (org.getOrgBase().getName().toLowerCase().contains(query) || org.getOrgBase().getId().toLowerCase().contains(query)) {
				orgs.add(org);
			}
			// Personnel are scanned for every organisation whether or not the organisation itself
			// matched, so a person shows up through each organisation listing him.
			for (UserBrief ub : (List<UserBrief>) org.getPersonnels()) {
				if (ub.getUserName().toLowerCase().contains(query) || ub.getUserID().toLowerCase().contains(query)) {
					persons.add(ub);
				}
			}
		}
		cont.put("orgList", orgs);
		cont.put("personList", persons);
		cont.put("orgType", String.valueOf(orgType));
		TMWMUtil.setFormSetting(cont, fs);
		TMWMUtil.setDisplay(cont, null, resourceIF.getOrgMenuTagByOrgType(orgType), "rm_obs_do_query");
	}

	private void addPersonnels(WebContext cont) throws ServerException {
		FormSetting<?> fs = TMWMUtil.tryGetFormSetting(cont);
		int orgType = getOrgType(cont, fs);
		Company company = TMWMUtil.getCompany(cont);
		OBSRoot orgTree = getOrgTree(company, orgType);
		// parentKey defaults to 0; the rights check runs before the organisation is looked up, so
		// a refused user learns nothing about the key.
		int parentKey = fs.getInt("parentKey", 0);
		checkOBSAuth(company, TMWMUtil.getUser(cont), orgTree, parentKey);
		cont.put("organization", getOrganization(orgTree, parentKey));
		cont.put("orgType", String.valueOf(orgType));
		TMWMUtil.setFormSetting(cont, fs);
		TMWMUtil.setDisplay(cont, null, resourceIF.getOrgMenuTagByOrgType(orgType), "rm_obs_add_personnels");
	}

	/**
	 * Submit handlers build the form setting with newFormSetting, while page builders use
	 * tryGetFormSetting.
	 */
	private void doAddPersonnels(WebContext cont) throws SkipTemplateException, ServerException {
		FormSetting<?> fs = TMWMUtil.newFormSetting(cont);
		int orgType = getOrgType(cont, fs);
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		OBSRoot orgTree = getOrgTree(company, orgType);
		int parentKey = fs.getInt("parentKey", 0);
		checkOBSAuth(company, user, orgTree, parentKey);
		OrganizationBase org = getOrganization(orgTree, parentKey).getOrgBase();

		ValidationException ve = new ValidationException();
		// checkPersonnelData only collects messages into ve; with any message the form is kept and
		// the request forwarded back to the add page, so nothing is created.
		resourceIF.checkPersonnelData(fs, ve, org, company, user.getResourceBundle(), 0, "");
		if (ve.hasMessage()) {
			TMWMUtil.setValidationMessages(cont, ve.getMessages());
			TMWMUtil.setFormSetting(cont, fs);
			rm.forwardRequest(cont, "rm_obs_add_personnels");
			return;
		}
		// The tree cache is cleared after the creation, so the organisation view shows the new
		// people.
		resourceIF.createPersonnels(fs, company, user, org, orgType);
		clearCacheOBSTree(cont, orgType);

		String menuTag = resourceIF.getOrgMenuTagByOrgType(orgType);
		TMWMUtil.setDoneMessage(cont, "msg.done.add_personnel");
		// The continue button carries parentKey, so adding more returns to the same organisation.
		TMWMUtil.setDoneButton(cont, 1, "button.continue_add_personnel", "rm_obs_add_personnels", "parentKey", "" + parentKey);
		TMWMUtil.setDoneButton(cont, 2, "button.done", menuTag);
		TMWMUtil.setDisplay(cont, null, menuTag, null);
	}

	private void editPersonnels(WebContext cont) throws ServerException {
		FormSetting<?> fs = TMWMUtil.tryGetFormSetting(cont);
		int orgType = getOrgType(cont, fs);
		Company company = TMWMUtil.getCompany(cont);
		List<User> users = getCheckedUsers(company, fs);
		// Only the first checked person is edited; further checks are ignored.
		if (users.isEmpty()) {
			throw new InvalidParameterServerException("no personnel checked");
		}
		User person = users.get(0);
		// Rights are checked against the organisation the person belongs to.
		checkOBSAuth(company, TMWMUtil.getUser(cont), getOrgTree(company, orgType), person.getOrgKey());
		cont.put("person", person);
		cont.put("orgType", String.valueOf(orgType));
		TMWMUtil.setFormSetting(cont, fs);
		TMWMUtil.setDisplay(cont, null, resourceIF.getOrgMenuTagByOrgType(orgType), "rm_obs_edit_personnels");
	}

	private void doEditPersonnels(WebContext cont) throws SkipTemplateException, ServerException {
		FormSetting<?> fs = TMWMUtil.newFormSetting(cont);
		int orgType = getOrgType(cont, fs);
		Company company = TMWMUtil.getCompany(cont);
		User operator = TMWMUtil.getUser(cont);
		List<User> users = getCheckedUsers(company, fs);
		if (users.isEmpty()) {
			throw new InvalidParameterServerException("no personnel checked");
		}
		User person = users.get(0);
		OBSRoot orgTree = getOrgTree(company, orgType);
		checkOBSAuth(company, operator, orgTree, person.getOrgKey());
		OrganizationBase parentOrg = getOrganization(orgTree, person.getOrgKey()).getOrgBase();
		// user_key is overwritten with the checked person's key; user_id keeps a posted value and
		// otherwise gets the person's current ID.
		fs.put("user_key", String.valueOf(person.getUserKey()));
		fs.putIfUndefined("user_id", person.getUserID());

		ValidationException ve = new ValidationException();
		// The same validation as for adding, with the person's own organisation as the parent.
		resourceIF.checkPersonnelData(fs, ve, parentOrg, company, operator.getResourceBundle(), 0, "");
		if (ve.hasMessage()) {
			TMWMUtil.setValidationMessages(cont, ve.getMessages());
			TMWMUtil.setFormSetting(cont, fs);
			rm.forwardRequest(cont, "rm_obs_edit_personnels");
			return;
		}
		resourceIF.updatePersonnels(fs, company, operator, person, parentOrg, new ArrayList<>());
		clearCacheOBSTree(cont, orgType);
		doneOBS(cont, orgType, "msg.done.edit_personnel");
	}

	/**
	 * A done page with a single button back to the menu of the tree type.
	 */
	private void doneOBS(WebContext cont, int orgType, String msg) {
		String menuTag = resourceIF.getOrgMenuTagByOrgType(orgType);
		TMWMUtil.setDoneMessage(cont, msg);
		TMWMUtil.setDoneButton(cont, 1, "button.done", menuTag);
		TMWMUtil.setDisplay(cont, null, menuTag, null);
	}

	/** The checked personnel with the organisations they may move to. */
	private void checkedPersonnels(WebContext cont, String subPage) throws ServerException {
		FormSetting<?> fs = TMWMUtil.tryGetFormSetting(cont);
		int orgType = getOrgType(cont, fs);
		Company company = TMWMUtil.getCompany(cont);
		OBSRoot orgTree = getOrgTree(company, orgType);
		List<User> users = getCheckedUsers(company, fs);
		// With nothing checked the tree is shown again with a message rather than an error.
		if (users.isEmpty()) {
			TMWMUtil.setValidationMessage(cont, "msg.validation.rm_obs_personnel_please_check");
			showOBS(cont, orgType);
			return;
		}
		for (User u : users) {
			// Each checked person's organisation is checked; the first refusal throws and no page
			// is built.
			checkOBSAuth(company, TMWMUtil.getUser(cont), orgTree, u.getOrgKey());
		}
		cont.put("checkPersons", users);
		putOrgTree(cont, orgTree, orgType);
		TMWMUtil.setFormSetting(cont, fs);
		TMWMUtil.setDisplay(cont, null, resourceIF.getOrgMenuTagByOrgType(orgType), subPage);
	}

	private void doMovePersonnels(WebContext cont) throws ServerException {
		FormSetting<?> fs = TMWMUtil.newFormSetting(cont);
		int orgType = getOrgType(cont, fs);
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		OBSRoot orgTree = getOrgTree(company, orgType);
		// The target comes from moveTo, which defaults to -1 so a missing target fails in
		// getOrganization; rights are needed on the target and on every source organisation.
		Organization target = getOrganization(orgTree, fs.getInt("moveTo", -1));
		checkOBSAuth(company, user, orgTree, target.getKey());
		List<User> users = getCheckedUsers(company, fs);
		for (User u : users) {
			checkOBSAuth(company, user, orgTree, u.getOrgKey());
		}
		// With no one checked nothing is moved, yet the cache is cleared and the done page shown.
		if (!users.isEmpty()) {
			// The first checked person's organisation is passed as the source organisation, along
			// with the target's highest personnel sequence number.
			OrganizationBase parentOrg = getOrganization(orgTree, users.get(0).getOrgKey()).getOrgBase();
			resourceIF.movePersonnels(users, parentOrg, target.getOrgBase(), resourceIF.getMaxSeqOfPerson(target), company, user);
		}
		clearCacheOBSTree(cont, orgType);
		doneOBS(cont, orgType, "msg.done.move_personnel");
	}

	private void doArchivePersonnels(WebContext cont) throws ServerException {
		FormSetting<?> fs = TMWMUtil.newFormSetting(cont);
		int orgType = getOrgType(cont, fs);
		Company company = TMWMUtil.getCompany(cont);
		User operator = TMWMUtil.getUser(cont);
		OBSRoot orgTree = getOrgTree(company, orgType);
		List<User> users = getCheckedUsers(company, fs);
		if (users.isEmpty()) {
			TMWMUtil.setValidationMessage(cont, "msg.validation.rm_obs_personnel_please_check");
			showOBS(cont, orgType);
			return;
		}
		for (User u : users) {
			// Archiving oneself is refused as soon as the operator turns up among the checked
			// people; people before him in the list have had their rights checked, those after
			// have not, and nothing is archived either way.
			if (u.getUserKey() == operator.getUserKey()) {
				TMWMUtil.setValidationMessage(cont, "msg.validation.rm_obs_cannot_archive_yourself");
				showOBS(cont, orgType);
				return;
			}
			checkOBSAuth(company, operator, orgTree, u.getOrgKey());
		}
		OrganizationBase parentOrg = getOrganization(orgTree, users.get(0).getOrgKey()).getOrgBase();
		List orgList = new ArrayList();
		// One person goes through the single-person service call, several through the batch call;
		// both receive an empty organisation list.
		if (users.size() == 1) {
			resourceIF.archivePersonnel(company, operator, users.get(0), parentOrg, orgList);
		} else {
			resourceIF.archivePersonnels(company, operator, users, parentOrg, orgList);
		}
		clearCacheOBSTree(cont, orgType);
		doneOBS(cont, orgType, "msg.done.archive_personnel");
	}

	/** The organisation parentKey with its child organisations and personnel, for sorting. */
	private void childrenOf(WebContext cont, String subPage) throws ServerException {
		FormSetting<?> fs = TMWMUtil.tryGetFormSetting(cont);
		int orgType = getOrgType(cont, fs);
		Company company = TMWMUtil.getCompany(cont);
		OBSRoot orgTree = getOrgTree(company, orgType);
		int parentKey = fs.getInt("parentKey", 0);
		checkOBSAuth(company, TMWMUtil.getUser(cont), orgTree, parentKey);
		Organization parent = getOrganization(orgTree, parentKey);
		cont.put("organization", parent);
		// Child organisations and personnel are listed in their sequence order so the form shows
		// the present order.
		cont.put("childOrgs", resourceIF.makeSortOrgsListBySeqNo(orgTree.getChildOrganizations(parentKey)));
		cont.put("persons", resourceIF.makeSortPersonsListBySeqNo(parent.getPersonnels()));
		cont.put("orgType", String.valueOf(orgType));
		TMWMUtil.setFormSetting(cont, fs);
		TMWMUtil.setDisplay(cont, null, resourceIF.getOrgMenuTagByOrgType(orgType), subPage);
	}

	private void doSortPersonnels(WebContext cont) throws ServerException {
		FormSetting<?> fs = TMWMUtil.newFormSetting(cont);
		int orgType = getOrgType(cont, fs);
		Company company = TMWMUtil.getCompany(cont);
		OBSRoot orgTree = getOrgTree(company, orgType);
		int parentKey = fs.getInt("parentKey", 0);
		checkOBSAuth(company, TMWMUtil.getUser(cont), orgTree, parentKey);
		List<User> users = new ArrayList<>();
		List<Integer> keys = new ArrayList<>();
		// The keys come from the organisation's own personnel, not from the form, so only people
		// of parentKey can be renumbered.
		for (UserBrief ub : (List<UserBrief>) getOrganization(orgTree, parentKey).getPersonnels()) {
			keys.add(ub.getUserKey());
		}
		resourceIF.makeUsersList(company, keys, users);
		for (User u : users) {
			// Each person takes the posted seq_<userKey>; a missing field keeps the current
			// number. Example: seq_17=3 gives user 17 sequence 3.
			u.setSeqNO(fs.getInt("seq_" + u.getUserKey(), u.getSeqNO()));
		}
		// Every person of the organisation is saved, changed or not.
		resourceIF.updatePersonnels(users);
		clearCacheOBSTree(cont, orgType);
		doneOBS(cont, orgType, "msg.done.sort_personnel");
	}

	/** The checked organisations with the organisations they may move to. */
	private void checkedOrganizations(WebContext cont, String subPage) throws ServerException {
		FormSetting<?> fs = TMWMUtil.tryGetFormSetting(cont);
		int orgType = getOrgType(cont, fs);
		Company company = TMWMUtil.getCompany(cont);
		OBSRoot orgTree = getOrgTree(company, orgType);
		List<Integer> orgKeys = fs.getIntegers("orgCheck");
		if (orgKeys.isEmpty()) {
			TMWMUtil.setValidationMessage(cont, "msg.validation.rm_obs_organization_please_check");
			showOBS(cont, orgType);
			return;
		}
		List<Organization> checkList = new ArrayList<>();
		for (Integer orgKey : orgKeys) {
			Organization org = getOrganization(orgTree, orgKey);
			// Rights are checked on each organisation's tree parent rather than on the
			// organisation itself.
			checkOBSAuth(company, TMWMUtil.getUser(cont), orgTree, org.getTreeParentObjKey());
			checkList.add(org);
		}
		cont.put("checkList", checkList);
		putOrgTree(cont, orgTree, orgType);
		TMWMUtil.setFormSetting(cont, fs);
		TMWMUtil.setDisplay(cont, null, resourceIF.getOrgMenuTagByOrgType(orgType), subPage);
	}

	private void doMoveOrganizations(WebContext cont) throws ServerException {
		FormSetting<?> fs = TMWMUtil.newFormSetting(cont);
		int orgType = getOrgType(cont, fs);
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		OBSRoot orgTree = getOrgTree(company, orgType);
		int moveTo = fs.getInt("moveTo", -1);
		// The target must exist (moveTo defaults to -1) and the user must manage it.
		checkOBSAuth(company, user, orgTree, getOrganization(orgTree, moveTo).getKey());
		List<Integer> orgKeys = fs.getIntegers("orgCheck");
		for (Integer orgKey : orgKeys) {
			checkOBSAuth(company, user, orgTree, getOrganization(orgTree, orgKey).getTreeParentObjKey());
			// A checked organisation equal to the target, or for which the target's node reports
			// isDescendent, ends the request with the selection page and a message; the move runs
			// only after every checked key has passed both tests, so nothing is moved on a
			// refusal.
			if (orgKey == moveTo || orgTree.getTreeNode(moveTo).isDescendent(orgKey)) {
				TMWMUtil.setValidationMessage(cont, "msg.validation.rm_obs_cannot_move_to_itself");
				checkedOrganizations(cont, "rm_obs_move_organizations");
				return;
			}
		}
		resourceIF.moveOrganizations(orgKeys, company.getCompanyKey(), moveTo, user.getUserKey());
		clearCacheOBSTree(cont, orgType);
		doneOBS(cont, orgType, "msg.done.move_organization");
	}

	/** Archives the checked organisations with their child organisations once none holds active personnel. */
	private void archiveOrganizations(WebContext cont) throws ServerException {
		FormSetting<?> fs = TMWMUtil.newFormSetting(cont);
		int orgType = getOrgType(cont, fs);
		Company company = TMWMUtil.getCompany(cont);
		OBSRoot orgTree = getOrgTree(company, orgType);
		List<Integer> orgKeys = fs.getIntegers("orgCheck");
		if (orgKeys.isEmpty()) {
			TMWMUtil.setValidationMessage(cont, "msg.validation.rm_obs_organization_please_check");
			showOBS(cont, orgType);
			return;
		}
		for (Integer orgKey : orgKeys) {
			checkOBSAuth(company, TMWMUtil.getUser(cont), orgTree, getOrganization(orgTree, orgKey).getTreeParentObjKey());
		}
		List orgList = new ArrayList();
		// orgList receives the checked organisations together with all their descendants, and
		// those are what gets archived.
		resourceIF.getAllChildOrgs(orgKeys, orgTree, orgList);
		List personnels = new ArrayList();
		// If any organisation in that expanded set holds active personnel, the whole archive is
		// refused.
		if (resourceIF.hasActivePersonnels(personnels, orgTree, orgList, new ArrayList())) {
			TMWMUtil.setValidationMessage(cont, "msg.validation.rm_obs_organization_has_active_personnel");
			showOBS(cont, orgType);
			return;
		}
		resourceIF.archiveOrganizations(orgList, company);
		clearCacheOBSTree(cont, orgType);
		doneOBS(cont, orgType, "msg.done.archive_organization");
	}

	private void doSortOrganizations(WebContext cont) throws ServerException {
		FormSetting<?> fs = TMWMUtil.newFormSetting(cont);
		int orgType = getOrgType(cont, fs);
		Company company = TMWMUtil.getCompany(cont);
		OBSRoot orgTree = getOrgTree(company, orgType);
		int parentKey = fs.getInt("parentKey", 0);
		checkOBSAuth(company, TMWMUtil.getUser(cont), orgTree, parentKey);
		List<Organization> children = orgTree.getChildOrganizations(parentKey);
		// Children are ordered by posted seq_<orgKey>, a missing one counting as 0 and so sorting
		// first; List.sort is stable, so ties keep tree order. Example: seq_5=2 and seq_8=1 puts 8
		// before 5.
		children.sort((a, b) -> fs.getInt("seq_" + a.getKey(), 0) - fs.getInt("seq_" + b.getKey(), 0));
		resourceIF.sortOrganizations(children);
		clearCacheOBSTree(cont, orgType);
		doneOBS(cont, orgType, "msg.done.sort_organization");
	}

	private void selectOrgSetExtDirected(WebContext cont) throws ServerException {
		FormSetting<?> fs = TMWMUtil.tryGetFormSetting(cont);
		Company company = TMWMUtil.getCompany(cont);
		List<User> users = getCheckedUsers(company, fs);
		if (users.isEmpty()) {
			throw new InvalidParameterServerException("no personnel checked");
		}
		cont.put("person", users.get(0));
		cont.put("extDirectedOrgs", resourceIF.getExtDirectedOrgList(users.get(0)));
		// The organisations to direct are always chosen from the internal tree, whatever tree the
		// person is in.
		putOrgTree(cont, getOrgTree(company, AppConstants.OBS_ORGANIZATION_TYPE_INTERNAL), AppConstants.OBS_ORGANIZATION_TYPE_INTERNAL);
		TMWMUtil.setFormSetting(cont, fs);
		TMWMUtil.setDisplay(cont, null, "rm_obs_show", "rm_obs_select_org_set_ext_directed");
	}

	private void doSelectOrgSetExtDirected(WebContext cont) throws ServerException {
		FormSetting<?> fs = TMWMUtil.newFormSetting(cont);
		Company company = TMWMUtil.getCompany(cont);
		User operator = TMWMUtil.getUser(cont);
		List<User> users = getCheckedUsers(company, fs);
		if (users.isEmpty()) {
			throw new InvalidParameterServerException("no personnel checked");
		}
		User person = users.get(0);
		// Rights are checked in the tree of the person's own type, on his own organisation.
		checkOBSAuth(company, operator, getOrgTree(company, person.getOrgType()), person.getOrgKey());
		// The checked organisation keys are stored as one comma-separated string.
		resourceIF.changeExtDirectedOrgAndBy(company, String.join(",", fs.getStrings("orgCheck")), person);
		// Both the internal tree and the person's own tree are cleared; for an internal person
		// both calls clear type 0.
		clearCacheOBSTree(cont, 0);
		clearCacheOBSTree(cont, person.getOrgType());
		doneOBS(cont, person.getOrgType(), "msg.done.set_ext_directed_org");
	}

	private void addExternalOrg(WebContext cont) throws SkipTemplateException, ServerException {
		FormSetting<?> fs = TMWMUtil.tryGetFormSetting(cont);
		int orgType = getOrgType(cont, fs);
		// Only vendor and customer trees take external organisations; the orgType is put into the
		// context before the request is forwarded.
		if (orgType != AppConstants.OBS_ORGANIZATION_TYPE_VENDOR && orgType != AppConstants.OBS_ORGANIZATION_TYPE_CUSTOMER) {
			throw new InvalidParameterServerException("Unknown external orgType " + orgType);
		}
		cont.put("orgType", String.valueOf(orgType));
		rm.forwardRequest(cont, "rm_obs_add_organizations");
	}

	/** The organisation tree with its personnel to pick from (the field name comes as "field"). */
	private void selectFromOBS(WebContext cont, int orgType, String subPage) throws ServerException {
		FormSetting<?> fs = TMWMUtil.tryGetFormSetting(cont);
		// A posted orgType replaces the default, but unlike getOrgType it is not written to the
		// session.
		if (fs.containsKey("orgType")) {
			orgType = fs.getInt("orgType", orgType);
		}
		putOrgTree(cont, getOrgTree(TMWMUtil.getCompany(cont), orgType), orgType);
		// The page is told which form field receives the pick, user_key unless "field" names
		// another.
		cont.put("field", fs.getValue("field", "user_key"));
		TMWMUtil.setFormSetting(cont, fs);
		TMWMUtil.setDisplay(cont, null, subPage, subPage);
	}

	private void listPersonnel(WebContext cont) {
		Company company = TMWMUtil.getCompany(cont);
		cont.put("persons", resourceIF.getPersons(company.getCompanyKey()));
		TMWMUtil.setDisplay(cont, null, "rm_obs_list_personnel", "rm_obs_list_personnel");
	}

	private void listPersonnelAjax(WebContext cont) throws SkipTemplateException, ServerException {
		FormSetting<?> fs = TMWMUtil.tryGetFormSetting(cont);
		// Filters the company's persons the same way doQuery does, by name or ID,
		// case-insensitive.
		String query = fs.getValue("query").trim().toLowerCase();
		JSONArray persons = new JSONArray();
		for (UserBrief ub : resourceIF.getPersons(TMWMUtil.getCompany(cont).getCompanyKey())) {
			if (ub.getUserName().toLowerCase().contains(query) || ub.getUserID().toLowerCase().contains(query)) {
				persons.put(new JSONObject().put("userKey", ub.getUserKey()).put("userID", ub.getUserID())
						.put("userName", ub.getUserName()).put("orgKey", ub.getOrgKey()));
			}
		}
		writeJSON(cont, new JSONObject().put("persons", persons));
	}

	/**
	 * Sets a JSON content type with no-cache, writes the text and flushes, then always throws
	 * SkipTemplateException so no template is rendered; every caller treats the call as the end of
	 * its handler. A write failure becomes a ServerException.
	 */
	private void writeJSON(WebContext cont, JSONObject result) throws SkipTemplateException, ServerException {
		cont.getResponse().setContentType("application/json; charset=UTF-8");
		cont.getResponse().setHeader("Cache-Control", "no-cache");
		try {
			cont.getResponse().getWriter().write(result.toString());
			cont.getResponse().getWriter().flush();
		} catch (IOException e) {
			throw new ServerException("writing JSON failed", e);
		}
		throw new SkipTemplateException();
	}

	/** The ways to add personnel to an organisation: by hand, from the directory, from Excel. */
	private void newUserWays(WebContext cont) throws ServerException {
		FormSetting<?> fs = TMWMUtil.tryGetFormSetting(cont);
		String domainID = TMWMUtil.getDomain(cont).getDomainID();
		int orgType = getOrgType(cont, fs);
		// Stores the tree type as a string, parentKey (default "0") and a false batch marker as
		// per-domain session attributes; addUserFromCommand is a separate attribute from the
		// Integer orgType read by getOrgType.
		session.setAttribute(cont, domainID, "addUserFromCommand", String.valueOf(orgType));
		session.setAttribute(cont, domainID, "addUserParentKey", fs.getValue("parentKey", "0"));
		session.setAttribute(cont, domainID, "isFromAddUserBatch", Boolean.FALSE);
		cont.put("orgType", String.valueOf(orgType));
		cont.put("isLdap", app.isLdapSupport());
		TMWMUtil.setFormSetting(cont, fs);
		TMWMUtil.setDisplay(cont, null, "admin", "um_new_user_ways");
	}

	// ---------------------------------------------------------------- time sheets

	/** The week of start_date (default this week), Monday first. */
	private List<CtuDate> getWeek(FormSetting<?> fs) {
		// start_date is a yyyymmdd integer; 0 or absent takes today.
		CtuDate start = fs.getInt("start_date", 0) > 0 ? new CtuDate(fs.getInt("start_date", 0)) : new CtuDate();
		if (fs.getInt("start_date", 0) == 0) {
			start.setToToday();
		}
		start.setToFirstDayOfWeek();
		List<CtuDate> week = new ArrayList<>();
		// Each day is a clone of the start moved by i days, so the start and the other entries are
		// left unchanged; a mid-week start_date yields all seven days of its week, and callers use
		// week.get(0) and week.get(6) as the sheet's bounds.
		for (int i = 0; i < 7; i++) {
			week.add(start.clone().addDays(i));
		}
		return week;
	}

	/** The audit period of the week's time sheet: the week's month when the company approves time sheets monthly, else the week. */
	private CtuDate[] auditPeriod(Company company, List<CtuDate> week) {
		// Weekly approval audits exactly the shown week.
		if (!company.isTimesheetMonthlyApproval()) {
			return new CtuDate[] { week.get(0), week.get(6) };
		}
		// For monthly approval both ends are clones of the week's first day moved to the first and
		// last day of its month (offset 0), so a week spanning two months is audited in the month
		// of its first day.
		CtuDate start = week.get(0).clone();
		start.setToFirstDayOfMonthsLater(0);
		CtuDate end = week.get(0).clone();
		end.setToLastDayOfMonthsLater(0);
		return new CtuDate[] { start, end };
	}

	/** The owner of the time sheet: user_key when the user may maintain it, else the user. */
	private User getTimeSheetOwner(WebContext cont, FormSetting<?> fs) throws ServerException {
		User user = TMWMUtil.getUser(cont);
		// user_key defaults to the caller, who needs no check for his own sheet.
		int ownerKey = fs.getInt("user_key", user.getUserKey());
		if (ownerKey == user.getUserKey()) {
			return user;
		}
		// Maintaining someone else's sheet needs checkTimeSheetAuditAuthorized with level 0;
		// timeSheetAudit asks level 2 for approval.
		if (!resourceIF.checkTimeSheetAuditAuthorized(ownerKey, 0, user)) {
			throw new AccessViolationServerException("user " + user.getUserKey() + " cannot maintain the time sheet of " + ownerKey);
		}
		List<User> users = new ArrayList<>();
		// The owner is loaded by key; a key with no user ends in InvalidParameterServerException.
		resourceIF.makeUsersList(TMWMUtil.getCompany(cont), List.of(ownerKey), users);
		if (users.isEmpty()) {
			throw new InvalidParameterServerException("user " + ownerKey + " not found");
		}
		return users.get(0);
	}

	private void timeSheet(WebContext cont, boolean forReport) throws ServerException {
		FormSetting<?> fs = TMWMUtil.tryGetFormSetting(cont);
		Company company = TMWMUtil.getCompany(cont);
		User owner = getTimeSheetOwner(cont, fs);
		List<CtuDate> week = getWeek(fs);
		CtuDate start = week.get(0);
		CtuDate end = week.get(6);
		// The week bounds go to the service as yyyymmdd integers.
		List<TimeReport> reports = resourceIF.getTimeReportsByUser(company.getCompanyKey(), owner.getUserKey(), start.getYYYYMMDD(),
				end.getYYYYMMDD());
		List<String> rows = new ArrayList<>();
		// getTimeReportMap fills rows with the sheet's existing rows and returns the cell values
		// keyed for the page.
		Map<String, String> values = resourceIF.getTimeReportMap(company, reports, rows, owner.getResourceBundle(), start, end);
		// Rows posted back from the form are appended when absent, so rows added but not yet saved
		// stay on the sheet.
		for (String row : fs.getStrings("rows")) {
			if (!rows.contains(row)) {
				rows.add(row);
			}
		}
		// A chosen timecode_key adds the row "<timecode>_<task>" unless it is already there;
		// timecode 12 with no task_key gives "12_0".
		if (fs.getInt("timecode_key", 0) > 0 && !rows.contains(fs.getInt("timecode_key", 0) + "_" + fs.getInt("task_key", 0))) {
			rows.add(fs.getInt("timecode_key", 0) + "_" + fs.getInt("task_key", 0));
		}
		Map<String, String> codeNames = new LinkedHashMap<>();
		// codes is the list offered for new rows; names come from the wider list that includes
		// inactive codes.
		List<TimeCode> codes = resourceIF.getTimeCodesByUser(company.getCompanyKey(), owner.getUserKey());
		for (TimeCode tc : resourceIF.getTimeCodesByUserIgnoreCaseInactivate(company, owner.getUserKey())) {
			codeNames.put(String.valueOf(tc.getTimecodeKey()), tc.getTimecodeID() + " " + tc.getTimecodeName());
		}
		// A report whose code has no name still gets a label: its own key as text.
		for (TimeReport tr : reports) {
			codeNames.putIfAbsent(String.valueOf(tr.getTimecodeKey()), String.valueOf(tr.getTimecodeKey()));
		}
		CtuDate[] period = auditPeriod(company, week);
		// The page receives the audit record of the period, looked up with state "P", which may be
		// null when none exists.
		cont.put("audit", resourceIF.getTimeSheetAudit(company.getCompanyKey(), owner.getUserKey(), period[0], period[1], "P"));
		cont.put("owner", owner);
		cont.put("week", week);
		cont.put("rows", rows);
		cont.put("values", values);
		cont.put("codeNames", codeNames);
		cont.put("timeCodes", codes);
		// Links to the weeks before and after as yyyymmdd start dates, seven days apart.
		cont.put("prevWeek", start.clone().addDays(-7).getYYYYMMDD());
		cont.put("nextWeek", start.clone().addDays(7).getYYYYMMDD());
		TMWMUtil.setFormSetting(cont, fs);
		TMWMUtil.setDisplay(cont, null, "tm_time_sheet", forReport ? "tm_report_time_sheet" : "tm_time_sheet");
	}

	private void doReportTimeSheet(WebContext cont) throws SkipTemplateException, ServerException {
		FormSetting<?> fs = TMWMUtil.newFormSetting(cont);
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		User owner = getTimeSheetOwner(cont, fs);
		List<CtuDate> week = getWeek(fs);
		Map<String, String> ruMap = new LinkedHashMap<>();
		for (String row : fs.getStrings("rows")) {
			// Each row must look like "<digits>_<digits>", such as "12_0"; any other value refuses
			// the whole request before anything is saved.
			if (!row.matches("\\d+_\\d+")) {
				throw new InvalidParameterServerException("invalid time sheet row " + row);
			}
			ruMap.put(row, row);
		}
		try {
			// The service validates and stores the week for the owner, recording the caller as the
			// reporting user; a ValidationException brings back the entry form with its messages.
			resourceIF.reportTimeReportsByUser(company, user.getResourceBundle(), user, week, ruMap, fs, company.getCompanyKey(),
					owner.getUserKey(), week.get(0), week.get(6), owner);
		} catch (ValidationException ve) {
			TMWMUtil.setValidationMessages(cont, ve.getMessages());
			timeSheet(cont, true);
			return;
		}
		// With submit_audit=Y an audit record is created for the period only when none exists yet,
		// so a repeated submit adds no second record; the owner is the sheet's owner and the
		// creator the caller.
		if ("Y".equals(fs.getValue("submit_audit"))) {
			CtuDate[] period = auditPeriod(company, week);
			if (resourceIF.getTimeSheetAudit(company.getCompanyKey(), owner.getUserKey(), period[0], period[1], "P") == null) {
				resourceIF.createTimeSheetAudit(company.getCompanyKey(), owner.getUserKey(), user.getUserKey(), period[0], period[1], "P");
			}
		}
		TMWMUtil.setDoneMessage(cont, "msg.done.report_time_sheet");
		// The done button returns to the same week.
		TMWMUtil.setDoneButton(cont, 1, "button.done", "tm_time_sheet", "start_date", "" + week.get(0).getYYYYMMDD());
		TMWMUtil.setDisplay(cont, null, "tm_time_sheet", null);
	}

	private void timeCodeNodes(WebContext cont) throws SkipTemplateException, ServerException {
		Company company = TMWMUtil.getCompany(cont);
		JSONArray nodes = new JSONArray();
		// Lists the caller's own time codes, not those of a sheet owner given by user_key.
		for (TimeCode tc : resourceIF.getTimeCodesByUser(company.getCompanyKey(), TMWMUtil.getUser(cont).getUserKey())) {
			nodes.put(new JSONObject().put("key", tc.getTimecodeKey()).put("id", tc.getTimecodeID()).put("name", tc.getTimecodeName())
					.put("projObjKey", tc.getProjObjKey()));
		}
		writeJSON(cont, new JSONObject().put("nodes", nodes));
	}

	private void checkTimeCodeManager(WebContext cont) throws AccessViolationServerException {
		User user = TMWMUtil.getUser(cont);
		// Time codes are managed by HRBS administrators, the same test checkHRBSManager makes.
		if (!resourceIF.isHRBSadmin(user)) {
			throw new AccessViolationServerException("user " + user.getUserKey() + " cannot manage time codes");
		}
	}

	private void timeCodeManage(WebContext cont) throws ServerException {
		checkTimeCodeManager(cont);
		// Only non-project time codes are managed here.
		cont.put("timeCodes", resourceIF.getNonProjectTimeCodes(TMWMUtil.getCompany(cont).getCompanyKey()));
		TMWMUtil.setDisplay(cont, null, "tm_time_code_manage", "tm_time_code_manage");
	}

	private void doCreateTimeCode(WebContext cont) throws ServerException {
		checkTimeCodeManager(cont);
		FormSetting<?> fs = TMWMUtil.newFormSetting(cont);
		// The service validates and throws ValidationException; the form is then shown again with
		// the typed values and nothing stored.
		try {
			resourceIF.createTimeCode(TMWMUtil.getCompany(cont), fs, TMWMUtil.getUser(cont));
		} catch (ValidationException ve) {
			TMWMUtil.setValidationMessages(cont, ve.getMessages());
			TMWMUtil.setFormSetting(cont, fs);
			TMWMUtil.setDisplay(cont, null, "tm_time_code_manage", "tm_create_time_code");
			return;
		}
		TMWMUtil.setDoneMessage(cont, "msg.done.create_time_code");
		TMWMUtil.setDoneButton(cont, 1, "button.continue", "tm_create_time_code");
		TMWMUtil.setDoneButton(cont, 2, "button.done", "tm_time_code_manage");
		TMWMUtil.setDisplay(cont, null, "tm_time_code_manage", null);
	}

	private TimeCode getTimeCode(Company company, int timeCodeKey) throws InvalidParameterServerException {
		// Linear search of the non-project codes; a project code's key is not found, so edit and
		// archive refuse it with InvalidParameterServerException.
		for (TimeCode tc : resourceIF.getNonProjectTimeCodes(company.getCompanyKey())) {
			if (tc.getTimecodeKey() == timeCodeKey) {
				return tc;
			}
		}
		throw new InvalidParameterServerException("time code " + timeCodeKey + " not found");
	}

	private void editTimeCode(WebContext cont) throws ServerException {
		checkTimeCodeManager(cont);
		FormSetting<?> fs = TMWMUtil.tryGetFormSetting(cont);
		TimeCode tc = getTimeCode(TMWMUtil.getCompany(cont), fs.getInt("timecode_key", 0));
		fs.putIfUndefined("timecode_id", tc.getTimecodeID());
		fs.putIfUndefined("timecode_name", tc.getTimecodeName());
		cont.put("timeCode", tc);
		TMWMUtil.setFormSetting(cont, fs);
		TMWMUtil.setDisplay(cont, null, "tm_time_code_manage", "tm_edit_time_code");
	}

	private void doEditTimeCode(WebContext cont) throws ServerException {
		checkTimeCodeManager(cont);
		FormSetting<?> fs = TMWMUtil.newFormSetting(cont);
		Company company = TMWMUtil.getCompany(cont);
		TimeCode tc = getTimeCode(company, fs.getInt("timecode_key", 0));
		ValidationException ve = new ValidationException();
		// The single edit form's values are copied into the fields suffixed _0, matching the row
		// index 0 passed to checkTimeCodeValue below.
		fs.put("timecode_key_0", String.valueOf(tc.getTimecodeKey()));
		fs.put("timecode_id_0", fs.getValue("timecode_id"));
		fs.put("timecode_name_0", fs.getValue("timecode_name"));
		resourceIF.checkTimeCodeValue(TMWMUtil.getUser(cont).getResourceBundle(), company, TMWMUtil.getUser(cont), fs, 0, ve, true);
		if (ve.hasMessage()) {
			TMWMUtil.setValidationMessages(cont, ve.getMessages());
			cont.put("timeCode", tc);
			TMWMUtil.setFormSetting(cont, fs);
			TMWMUtil.setDisplay(cont, null, "tm_time_code_manage", "tm_edit_time_code");
			return;
		}
		// Fields the update needs are filled from the stored code; a null archived flag is sent as
		// "N".
		fs.put("company_key", String.valueOf(company.getCompanyKey()));
		fs.put("proj_obj_key", String.valueOf(tc.getProjObjKey()));
		fs.put("is_archived_flag", tc.getArchivedFlag() == null ? "N" : tc.getArchivedFlag());
		resourceIF.updateEditedTimeCode(tc.getTimecodeKey(), fs);
		TMWMUtil.setDoneMessage(cont, "msg.done.edit_time_code");
		TMWMUtil.setDoneButton(cont, 1, "button.done", "tm_time_code_manage");
		TMWMUtil.setDisplay(cont, null, "tm_time_code_manage", null);
	}

	private void archiveTimeCode(WebContext cont) throws ServerException {
		checkTimeCodeManager(cont);
		FormSetting<?> fs = TMWMUtil.newFormSetting(cont);
		Company company = TMWMUtil.getCompany(cont);
		TimeCode tc = getTimeCode(company, fs.getInt("timecode_key", 0));
		resourceIF.archiveTimecode(company.getCompanyKey(), tc.getTimecodeKey(), tc.getProjObjKey());
		// After archiving, the list page is built directly instead of a done page.
		timeCodeManage(cont);
	}

	/** Submitted time sheets (status 1) to approve (3) or reject (2), as TimeSheetAudit reads them; the owner withdraws his own (0). */
	private void timeSheetAudit(WebContext cont) throws ServerException {
		FormSetting<?> fs = TMWMUtil.tryGetFormSetting(cont);
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		int auditKey = fs.getInt("audit_key", 0);
		// Without audit_key the handler only lists audits.
		if (auditKey > 0) {
			TimeSheetAudit audit = resourceIF.getTimeSheetAudit(company.getCompanyKey(), auditKey);
			if (audit == null) {
				throw new InvalidParameterServerException("time sheet audit " + auditKey + " not found");
			}
			String action = fs.getValue("action");
			// An owner may withdraw his own pending sheet back to draft without approver rights.
			if (audit.getOwnerKey() == user.getUserKey() && "withdraw".equals(action)
					&& audit.getStatus() == AppConstants.TIME_SHEET_AUDIT_STATE_PENDING_FOR_APPROVAL) {
				resourceIF.updateTimeSheetAuditStatus(audit, user.getUserKey(), AppConstants.TIME_SHEET_AUDIT_STATE_DRAFT, null);
			} else if (!resourceIF.checkTimeSheetAuditAuthorized(audit.getOwnerKey(), 2, user)) {
				throw new AccessViolationServerException("user " + user.getUserKey() + " cannot audit time sheet " + auditKey);
			} else if ("approve".equals(action) && audit.getStatus() == AppConstants.TIME_SHEET_AUDIT_STATE_PENDING_FOR_APPROVAL) {
				resourceIF.updateTimeSheetAuditStatus(audit, user.getUserKey(), AppConstants.TIME_SHEET_AUDIT_STATE_APPROVAL, null);
			} else if ("reject".equals(action) && audit.getStatus() == AppConstants.TIME_SHEET_AUDIT_STATE_PENDING_FOR_APPROVAL) {
				// A reject needs a non-blank comment; a blank one sets a message, leaves the audit
				// pending and still lists the audits.
				if (fs.getValue("reject_comment").trim().isEmpty()) {
					TMWMUtil.setValidationMessage(cont, "msg.validation.reject_comment_required");
				} else {
					resourceIF.updateTimeSheetAuditStatus(audit, user.getUserKey(), AppConstants.TIME_SHEET_AUDIT_STATE_REJECT, fs.getValue("reject_comment"));
				}
			}
		}
		List<TimeSheetAudit> audits = new ArrayList<>();
		// The list holds pending audits whose owners the caller may audit.
		for (TimeSheetAudit a : resourceIF.getTimeSheetAuditsByState(AppConstants.TIME_SHEET_AUDIT_STATE_PENDING_FOR_APPROVAL, company.getCompanyKey())) {
			if (resourceIF.checkTimeSheetAuditAuthorized(a.getOwnerKey(), 2, user)) {
				audits.add(a);
			}
		}
		Map<Integer, String> ownerNames = new HashMap<>();
		for (TimeSheetAudit a : audits) {
			// Names are keyed by audit key; an owner with no user brief shows an empty name.
			UserBrief ub = userIF.getUserBrief(company.getCompanyKey(), a.getOwnerKey());
			ownerNames.put(a.getAuditKey(), ub == null ? "" : ub.getUserName());
		}
		cont.put("audits", audits);
		cont.put("ownerNames", ownerNames);
		TMWMUtil.setDisplay(cont, null, "tm_time_sheet_audit", "tm_time_sheet_audit");
	}

	// ---------------------------------------------------------------- HRBS

	private void checkHRBSManager(WebContext cont) throws AccessViolationServerException {
		User user = TMWMUtil.getUser(cont);
		// HRBS writes, imports and the directory commands all require an HRBS administrator.
		if (!resourceIF.isHRBSadmin(user)) {
			throw new AccessViolationServerException("user " + user.getUserKey() + " cannot manage the HRBS");
		}
	}

	private void showHRBS(WebContext cont, String subPage) {
		Company company = TMWMUtil.getCompany(cont);
		HRBSRoot hrbs = resourceIF.getHRBSTree(company.getCompanyKey());
		cont.put("HRBS", hrbs);
		cont.put("rcNodes", hrbs.getRCTree());
		// The tree views other than rm_hrbs_show and rm_hrbs_select_map also load each category's
		// human resources, one service call per category, keyed by category object key.
		if (!"rm_hrbs_show".equals(subPage) && !"rm_hrbs_select_map".equals(subPage)) {
			Map<Integer, List<Resource>> resources = new HashMap<>();
			for (Object o : hrbs.getAllRCs()) {
				ResourceCategory rc = (ResourceCategory) o;
				resources.put(rc.getRCObjKey(), resourceIF.loadHumanResourcesByRcObjKey(company.getCompanyKey(), rc.getRCObjKey()));
			}
			cont.put("resources", resources);
		}
		cont.put("canManage", resourceIF.isHRBSadmin(TMWMUtil.getUser(cont)));
		TMWMUtil.setDisplay(cont, null, "rm_hrbs_show", subPage);
	}

	/** A form or list of the category rc_obj_key (and skill level sl_obj_key) of the HRBS. */
	private void hrbsForm(WebContext cont, String subPage) throws ServerException {
		// List pages (rm_hrbs_show_...) are open to any user; every other form needs an HRBS
		// manager.
		if (!subPage.startsWith("rm_hrbs_show_")) {
			checkHRBSManager(cont);
		}
		FormSetting<?> fs = TMWMUtil.tryGetFormSetting(cont);
		Company company = TMWMUtil.getCompany(cont);
		HRBSRoot hrbs = resourceIF.getHRBSTree(company.getCompanyKey());
		int slKey = fs.getInt("sl_obj_key", 0);
		// A skill level is read first so its category becomes the default rc_obj_key, which the
		// next block then loads; putIfUndefined keeps values a rejected submit posted.
		if (slKey > 0) {
			SkillLevelBase sl = resourceIF.loadSkillLevel(company.getCompanyKey(), slKey);
			fs.putIfUndefined("rc_obj_key", String.valueOf(sl.getRcObjKey()));
			fs.putIfUndefined("name", sl.getName());
			fs.putIfUndefined("rt_cost", String.valueOf(sl.getRtCost()));
			fs.putIfUndefined("ot_cost", String.valueOf(sl.getOtCost()));
			cont.put("skillLevel", sl);
		}
		int rcKey = fs.getInt("rc_obj_key", 0);
		if (rcKey > 0) {
			// An unknown category key ends the request rather than showing an empty form.
			ResourceCategory rc = hrbs.getRC(rcKey);
			if (rc == null) {
				throw new InvalidParameterServerException("resource category " + rcKey + " not found");
			}
			ResourceCategoryBase rcBase = rc.getRcBase();
			// Only the category edit form is prefilled from the category.
			if ("rm_hrbs_edit_resource_category".equals(subPage)) {
				fs.putIfUndefined("id", rcBase.getId());
				fs.putIfUndefined("name", rcBase.getName());
				fs.putIfUndefined("parent_obj_key", String.valueOf(rcBase.getParentObjKey()));
				fs.putIfUndefined("rt_cost", String.valueOf(rcBase.getRtCost()));
				fs.putIfUndefined("ot_cost", String.valueOf(rcBase.getOtCost()));
				fs.putIfUndefined("type", rcBase.getType());
				fs.putIfUndefined("containing", rcBase.getContaining());
			}
			cont.put("rc", rc);
			cont.put("skillLevels", resourceIF.loadSkillLevelsByRCObjKey(company.getCompanyKey(), rcKey));
			cont.put("resources", resourceIF.loadHumanResourcesByRcObjKey(company.getCompanyKey(), rcKey));
		}
		// The category tree and the persons list go to every HRBS form.
		cont.put("rcNodes", hrbs.getRCTree());
		cont.put("persons", resourceIF.getPersons(company.getCompanyKey()));
		TMWMUtil.setFormSetting(cont, fs);
		TMWMUtil.setDisplay(cont, null, "rm_hrbs_show", subPage);
	}

	private void doneHRBS(WebContext cont, String msg) {
		TMWMUtil.setDoneMessage(cont, msg);
		TMWMUtil.setDoneButton(cont, 1, "button.done", "rm_hrbs_show");
		TMWMUtil.setDisplay(cont, null, "rm_hrbs_show", null);
	}

	private void doCreateResourceCategory(WebContext cont) throws ServerException {
		checkHRBSManager(cont);
		FormSetting<?> fs = TMWMUtil.newFormSetting(cont);
		try {
			// On a ValidationException nothing is created and the form is rebuilt through hrbsForm
			// with the messages.
			resourceIF.createResourceCategory(fs, TMWMUtil.getCompany(cont), null, TMWMUtil.getUser(cont));
		} catch (ValidationException ve) {
			TMWMUtil.setValidationMessages(cont, ve.getMessages());
			hrbsForm(cont, "rm_hrbs_create_resource_category");
			return;
		}
		doneHRBS(cont, "msg.done.create_resource_category");
	}

	private void doUpdateResourceCategory(WebContext cont) throws ServerException {
		checkHRBSManager(cont);
		FormSetting<?> fs = TMWMUtil.newFormSetting(cont);
		try {
			resourceIF.updateResourceCategory(fs, TMWMUtil.getCompany(cont), TMWMUtil.getUser(cont));
		} catch (ValidationException ve) {
			TMWMUtil.setValidationMessages(cont, ve.getMessages());
			hrbsForm(cont, "rm_hrbs_edit_resource_category");
			return;
		}
		doneHRBS(cont, "msg.done.edit_resource_category");
	}

	private void doUpdateNormalResourceCategory(WebContext cont) throws ServerException {
		checkHRBSManager(cont);
		FormSetting<?> fs = TMWMUtil.newFormSetting(cont);
		float minPoint = fs.getFloat("min_point", -1f);
		float maxPoint = fs.getFloat("max_point", -1f);
		// Both points are required (missing ones default to -1): the minimum must be at least 0
		// and the maximum at least the minimum. Example: min 2 with max 1 is refused; min 0 with
		// max 0 passes.
		if (minPoint < 0 || maxPoint < minPoint) {
			TMWMUtil.setValidationMessage(cont, "error.rc.negative_cost");
			hrbsForm(cont, "rm_hrbs_edit_normal_resource_category");
			return;
		}
		resourceIF.updateNormalResourceCategory(TMWMUtil.getCompany(cont), TMWMUtil.getUser(cont), minPoint, maxPoint);
		doneHRBS(cont, "msg.done.edit_resource_category");
	}

	private void doDeleteResourceCategory(WebContext cont) throws ServerException {
		checkHRBSManager(cont);
		FormSetting<?> fs = TMWMUtil.newFormSetting(cont);
		Company company = TMWMUtil.getCompany(cont);
		try {
			resourceIF.deleteResourceCatgory(fs, company, TMWMUtil.getUser(cont));
		} catch (ValidationException ve) {
			TMWMUtil.setValidationMessages(cont, ve.getMessages());
			showHRBS(cont, "rm_hrbs_show");
			return;
		}
		// Resequencing runs only after a successful delete, for the deleted category's key.
		resourceIF.resequenceHrbss(company.getCompanyKey(), true, fs.getInt("rc_obj_key", 0));
		doneHRBS(cont, "msg.done.delete_resource_category");
	}

	private void doMoveResourceCategory(WebContext cont) throws ServerException {
		checkHRBSManager(cont);
		FormSetting<?> fs = TMWMUtil.newFormSetting(cont);
		Company company = TMWMUtil.getCompany(cont);
		HRBSRoot hrbs = resourceIF.getHRBSTree(company.getCompanyKey());
		int rcKey = fs.getInt("rc_obj_key", 0);
		int parentKey = fs.getInt("parent_obj_key", 0);
		// Refused when the category is unknown, or when a nonzero parent is unknown or the
		// parent's node reports isDescendent of the category; parent 0 skips the parent tests.
		if (hrbs.getRC(rcKey) == null || parentKey != 0 && (hrbs.getRC(parentKey) == null || hrbs.getTreeNode(parentKey).isDescendent(rcKey))) {
			TMWMUtil.setValidationMessage(cont, "msg.validation.rm_hrbs_cannot_move_here");
			hrbsForm(cont, "rm_hrbs_move_rc");
			return;
		}
		// The service receives the company key only through the form setting.
		fs.put("company_key", String.valueOf(company.getCompanyKey()));
		resourceIF.moveResourceCategory(fs, rcKey);
		resourceIF.resequenceHrbss(company.getCompanyKey(), true, rcKey);
		doneHRBS(cont, "msg.done.move_resource_category");
	}

	private void doSortSkillLevel(WebContext cont) throws ServerException {
		checkHRBSManager(cont);
		FormSetting<?> fs = TMWMUtil.newFormSetting(cont);
		Company company = TMWMUtil.getCompany(cont);
		List<Integer> slKeys = new ArrayList<>();
		for (SkillLevelBase sl : resourceIF.loadSkillLevelsByRCObjKey(company.getCompanyKey(), fs.getInt("rc_obj_key", 0))) {
			slKeys.add(sl.getSlObjKey());
		}
		// Skill levels are ordered by posted seq_<slKey>; a missing one counts as 0 and sorts
		// first, and ties keep the loaded order. Example: seq_3=2 and seq_9=1 gives 9, 3.
		slKeys.sort((a, b) -> fs.getInt("seq_" + a, 0) - fs.getInt("seq_" + b, 0));
		try {
			resourceIF.sortSkillLevel(slKeys, fs, TMWMUtil.getUser(cont));
		} catch (ValidationException ve) {
			TMWMUtil.setValidationMessages(cont, ve.getMessages());
			hrbsForm(cont, "rm_hrbs_sort_skill_level");
			return;
		}
		doneHRBS(cont, "msg.done.sort_skill_level");
	}

	private void doCreateSkillLevel(WebContext cont) throws ServerException {
		checkHRBSManager(cont);
		FormSetting<?> fs = TMWMUtil.newFormSetting(cont);
		try {
			resourceIF.createSkillLevel(fs, TMWMUtil.getCompany(cont), TMWMUtil.getUser(cont));
		} catch (ValidationException ve) {
			TMWMUtil.setValidationMessages(cont, ve.getMessages());
			hrbsForm(cont, "rm_hrbs_create_skill_level");
			return;
		}
		doneHRBS(cont, "msg.done.create_skill_level");
	}

	private void doUpdateSkillLevel(WebContext cont) throws ServerException {
		checkHRBSManager(cont);
		FormSetting<?> fs = TMWMUtil.newFormSetting(cont);
		try {
			resourceIF.updateSkillLevel(fs, TMWMUtil.getCompany(cont), TMWMUtil.getUser(cont));
		} catch (ValidationException ve) {
			TMWMUtil.setValidationMessages(cont, ve.getMessages());
			hrbsForm(cont, "rm_hrbs_edit_skill_level");
			return;
		}
		doneHRBS(cont, "msg.done.edit_skill_level");
	}

	private void doDeleteSkillLevel(WebContext cont) throws ServerException {
		checkHRBSManager(cont);
		FormSetting<?> fs = TMWMUtil.newFormSetting(cont);
		Company company = TMWMUtil.getCompany(cont);
		// The skill level is read before the deletion because its category key is needed for
		// resequencing after it.
		SkillLevelBase sl = resourceIF.loadSkillLevel(company.getCompanyKey(), fs.getInt("sl_obj_key", 0));
		try {
			resourceIF.deleteSkillLevel(fs, company, TMWMUtil.getUser(cont));
		} catch (ValidationException ve) {
			TMWMUtil.setValidationMessages(cont, ve.getMessages());
			showHRBS(cont, "rm_hrbs_show");
			return;
		}
		resourceIF.resequenceHrbss(company.getCompanyKey(), false, sl.getRcObjKey());
		doneHRBS(cont, "msg.done.delete_skill_level");
	}

	private void doAddHrbsResource(WebContext cont) throws ServerException {
		checkHRBSManager(cont);
		FormSetting<?> fs = TMWMUtil.newFormSetting(cont);
		Company company = TMWMUtil.getCompany(cont);
		int rcKey = fs.getInt("rc_obj_key", 0);
		ValidationException ve = new ValidationException();
		// Both checks run before either is reported, so a form missing person and skill level
		// shows both messages at once.
		if (fs.getInt("user_key", 0) == 0) {
			ve.addMessage("user_key", "msg.validation.rm_select_personnel");
		}
		SkillLevelBase sl = fs.getInt("sl_obj_key", 0) == 0 ? null : resourceIF.loadSkillLevel(company.getCompanyKey(), fs.getInt("sl_obj_key", 0));
		// The skill level must exist and belong to the posted category.
		if (sl == null || sl.getRcObjKey() != rcKey) {
			ve.addMessage("sl_obj_key", "msg.validation.rm_select_skill_level");
		}
		try {
			// Local check failures are thrown into the same catch as service validation, so both
			// take one return path to the form.
			if (ve.hasMessage()) {
				throw ve;
			}
			resourceIF.createHrbsResource(TMWMUtil.getUser(cont), fs, rcKey, 1);
		} catch (ValidationException e) {
			TMWMUtil.setValidationMessages(cont, e.getMessages());
			hrbsForm(cont, "rm_hrbs_add_resource");
			return;
		}
		doneHRBS(cont, "msg.done.add_resource");
	}

	private void doDeleteHrbsResource(WebContext cont) throws ServerException {
		checkHRBSManager(cont);
		FormSetting<?> fs = TMWMUtil.newFormSetting(cont);
		try {
			resourceIF.deleteResource(fs, TMWMUtil.getCompany(cont), TMWMUtil.getUser(cont));
		} catch (ValidationException ve) {
			TMWMUtil.setValidationMessages(cont, ve.getMessages());
			showHRBS(cont, "rm_hrbs_show");
			return;
		}
		doneHRBS(cont, "msg.done.delete_resource");
	}

	private void showResourceDetail(WebContext cont) throws ServerException {
		FormSetting<?> fs = TMWMUtil.tryGetFormSetting(cont);
		Resource res = resourceIF.loadResource(TMWMUtil.getCompany(cont).getCompanyKey(), fs.getInt("res_obj_key", 0));
		if (res == null) {
			throw new InvalidParameterServerException("resource " + fs.getInt("res_obj_key", 0) + " not found");
		}
		cont.put("resource", res);
		TMWMUtil.setDisplay(cont, null, "rm_hrbs_show", "rm_hrbs_show_resource_detail");
	}

	// ---------------------------------------------------------------- project resources

	private Project getResourceProject(WebContext cont) throws ServerException {
		// The project comes from the form (or the session) through computeProjectPath; the caller
		// needs resource access to it or the request ends.
		ProjectPath pp = projectIF.computeProjectPath(cont, session, TMWMUtil.tryGetFormSetting(cont), true);
		if (!resourceIF.canAccessForProjectResource(TMWMUtil.getCompany(cont), pp)) {
			throw new AccessViolationServerException("user " + TMWMUtil.getUser(cont).getUserKey() + " cannot manage the project's resources");
		}
		return pp.getProject();
	}

	private TaskBase getProjectTask(Project project, int taskKey) throws InvalidParameterServerException {
		TaskBase task = taskIF.getTaskBase(project.getCompanykey(), taskKey);
		// A task of another project is refused in the same way as a missing one, so posted task
		// keys cannot reach outside the project.
		if (task == null || task.getProjObjKey() != project.getProjObjKey()) {
			throw new InvalidParameterServerException("task " + taskKey + " not found in project " + project.getProjObjKey());
		}
		return task;
	}

	/** The project's tasks with their resource usages, its human resources and the HRBS; with task_key that task's usages. */
	private void projectResources(WebContext cont, String subPage) throws ServerException {
		FormSetting<?> fs = TMWMUtil.tryGetFormSetting(cont);
		Company company = TMWMUtil.getCompany(cont);
		Project project = getResourceProject(cont);
		// start_date defaults to today; the forward and backward commands move it by 7 days.
		CtuDate start = fs.getInt("start_date", 0) > 0 ? new CtuDate(fs.getInt("start_date", 0)) : new CtuDate();
		if (fs.getInt("start_date", 0) == 0) {
			start.setToToday();
		}
		if ("p_resource_forward_days".equals(subPage)) {
			start.addDays(7);
		} else if ("p_resource_backward_days".equals(subPage)) {
			start.addDays(-7);
		}
		Map<Integer, List<ResourceUsage>> usages = resourceIF.getTaskKeyM2ResourceUsagesByProjKey(company, project.getProjObjKey());
		Map<Integer, TaskBase> tasks = new LinkedHashMap<>();
		// The LinkedHashMap starts with the project's tasks in their order; tasks that hold usages
		// but are not among them are appended, and re-putting an existing key keeps its position.
		project.getTasks().forEach(task -> tasks.put(task.getTaskObjKey(), task));
		for (Integer taskKey : usages.keySet()) {
			// Tasks are looked up by key for usages that may belong to tasks outside getTasks;
			// keys with no task are skipped.
			TaskBase task = taskIF.getTaskBase(company.getCompanyKey(), taskKey);
			if (task != null) {
				tasks.put(taskKey, task);
			}
		}
		int taskKey = fs.getInt("task_key", 0);
		// With task_key the detail of that task is added: its usages, its usage summary and its
		// schedule dates.
		if (taskKey > 0) {
			TaskBase task = getProjectTask(project, taskKey);
			cont.put("task", task);
			cont.put("taskUsages", resourceIF.getResourceUsagesByTaskKey(company, taskKey, null));
			cont.put("taskResourceUsage", resourceIF.getTaskResourceUsage(company, task));
			cont.put("scheduleDates", resourceIF.getScheduleDateInfo(company, taskKey));
		}
		cont.put("project", project);
		cont.put("usages", usages);
		cont.put("tasks", tasks);
		cont.put("projResources", resourceIF.getProjHumanResources(company.getCompanyKey(), project.getProjObjKey()));
		cont.put("rcNodes", resourceIF.getHRBSTree(company.getCompanyKey()).getRCTree());
		cont.put("startDate", start.getYYYYMMDD());
		TMWMUtil.setFormSetting(cont, fs);
		// The week-shift commands render the plan page.
		TMWMUtil.setDisplay(cont, null, "p_resource_management", "p_resource_backward_days".equals(subPage)
				|| "p_resource_forward_days".equals(subPage) ? "p_resource_plan" : subPage);
	}

	private void doneProjectResources(WebContext cont, String msg) {
		TMWMUtil.setDoneMessage(cont, msg);
		TMWMUtil.setDoneButton(cont, 1, "button.done", "p_resource_management");
		TMWMUtil.setDisplay(cont, null, "p_resource_management", null);
	}

	/**
	 * Planned usages of the tasks of task_keys (res_, date_, rt_, ot_, type_ and ru_<task>_<i>): new ones created, the others updated;
	 * a date that is not yyyymmdd or hours that are not a number come back on formPage with their messages and nothing is stored.
	 */
	private void doPlan(WebContext cont, String formPage) throws ServerException {
		FormSetting<?> fs = TMWMUtil.newFormSetting(cont);
		Project project = getResourceProject(cont);
		// task_keys is a comma list; blank entries are skipped, each other one must be a task of
		// the project, and a non-numeric entry makes Integer.parseInt throw.
		for (String task : fs.getValue("task_keys").split(",")) {
			if (!task.isBlank()) {
				getProjectTask(project, Integer.parseInt(task.trim()));
			}
		}
		storePlan(cont, project, fs, formPage, "msg.done.update_resource_plan");
	}

	/** Checks the plan's rows of fs and stores them (new rows and changed ones), or shows formPage with the messages. */
	private void storePlan(WebContext cont, Project project, FormSetting<?> fs, String formPage, String doneMessage) throws ServerException {
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		ValidationException ve = new ValidationException();
		// Every posted date_<task>_<i> must be exactly eight digits; every rt_ or ot_ value goes
		// through checkTimeReportHour, which adds its own messages to ve.
		for (String key : fs.keySet()) {
			if (key.matches("date_\\d+_\\d+") && !fs.getValue(key).matches("\\d{8}")) {
				ve.addMessage(key, "msg.validation.bad_date_format");
			} else if (key.matches("(rt|ot)_\\d+_\\d+")) {
				resourceIF.checkTimeReportHour(fs, ve, user.getResourceBundle(), fs.getValue(key), company.getCompanyKey(), user.getUserKey(), true,
						null, null);
			}
		}
		// Any message leaves the plan unstored and rebuilds formPage with the messages.
		if (ve.hasMessage()) {
			TMWMUtil.setValidationMessages(cont, ve.getMessages());
			projectResources(cont, formPage);
			return;
		}
		Map<Integer, List<Map<String, Object>>> reserve = new HashMap<>();
		Map<Integer, List<Map<String, Object>>> estimate = new HashMap<>();
		// The service turns the form rows into reservation and estimate row maps keyed by task.
		resourceIF.getResourceUsageDataFromFs(fs, company, project, user.getUserKey(), reserve, estimate);
		Map<Integer, List<Map<String, Object>>> create = new HashMap<>();
		Map<Integer, List<Map<String, Object>>> modify = new HashMap<>();
		// Rows whose ruObjKey is 0 are new and the others modifications, grouped per task key.
		// Example: task 5 rows with ruObjKey 0 and 41 give create {5: [first]} and modify {5:
		// [second]}.
		for (Map<Integer, List<Map<String, Object>>> usages : List.of(reserve, estimate)) {
			usages.forEach((taskKey, rows) -> {
				for (Map<String, Object> row : rows) {
					(((Integer) row.get("ruObjKey")) == 0 ? create : modify).computeIfAbsent(taskKey, k -> new ArrayList<>()).add(row);
				}
			});
		}
		resourceIF.updateOrCreateResourceUsagesByRUDataMap(company, create, modify);
		// The estimate cache of the project is dropped after the write so views recompute it.
		resourceIF.removeResourceEstimateCache(company.getCompanyKey(), project.getProjObjKey());
		doneProjectResources(cont, doneMessage);
	}

	private void planSelect(WebContext cont) throws SkipTemplateException, ServerException {
		Company company = TMWMUtil.getCompany(cont);
		Project project = getResourceProject(cont);
		JSONArray resources = new JSONArray();
		// Lists the project's human resources with category and skill level names for the plan's
		// select boxes.
		for (Resource r : resourceIF.getProjHumanResources(company.getCompanyKey(), project.getProjObjKey())) {
			resources.put(new JSONObject().put("resObjKey", r.getResObjKey()).put("name", r.getName()).put("rcObjKey", r.getRcObjKey())
					.put("slObjKey", r.getSlObjKey()).put("rcName", r.getRcName()).put("slName", r.getSlName()));
		}
		writeJSON(cont, new JSONObject().put("resources", resources));
	}

	private void hadAlreadyReportTime(WebContext cont) throws SkipTemplateException, ServerException {
		FormSetting<?> fs = TMWMUtil.tryGetFormSetting(cont);
		Company company = TMWMUtil.getCompany(cont);
		TaskBase task = getProjectTask(getResourceProject(cont), fs.getInt("task_key", 0));
		float hours = 0;
		// Sums regular and overtime hours of every time report on the task; any positive total
		// marks it as reported. Example: reports of 3.5 and 1 hours give hadReported true, hours
		// 4.5.
		for (List<TimeReport> reports : resourceIF.getTaskKeyM2TimeReportByTaskList(company.getCompanyKey(), List.of(task)).values()) {
			for (TimeReport tr : reports) {
				hours += tr.getRt() + tr.getOt();
			}
		}
		writeJSON(cont, new JSONObject().put("hadReported", hours > 0).put("hours", hours));
	}

	private void doAssignedWorkingHours(WebContext cont) throws ServerException {
		FormSetting<?> fs = TMWMUtil.newFormSetting(cont);
		Company company = TMWMUtil.getCompany(cont);
		Project project = getResourceProject(cont);
		TaskBase task = getProjectTask(project, fs.getInt("task_key", 0));
		// Missing start or end dates fall back to the task's own begin and end.
		CtuDate start = fs.getInt("start_date", 0) > 0 ? new CtuDate(fs.getInt("start_date", 0)) : task.getBeginDate();
		CtuDate end = fs.getInt("end_date", 0) > 0 ? new CtuDate(fs.getInt("end_date", 0)) : task.getEndDate();
		List<CtuDate> taskDateRange = resourceIF.getScheduleDateInfo(start, end);
		TaskResourceUsage taskResourceUsage = resourceIF.getTaskResourceUsage(company, task);
		// Unless ignore_check=Y the checking service call runs and may throw ValidationException,
		// sending the form back; with Y the assignment runs directly with its last flag true.
		if (!"Y".equals(fs.getValue("ignore_check"))) {
			try {
				resourceIF.assignedWorkingHours(company, fs, TMWMUtil.getUser(cont).getResourceBundle(), task, project, start, end, taskDateRange,
						taskResourceUsage);
			} catch (ValidationException ve) {
				TMWMUtil.setValidationMessages(cont, ve.getMessages());
				projectResources(cont, "p_resource_assigned_working_hours");
				return;
			}
		} else {
			resourceIF.doAssignedWorkingHours(company, fs, task, project, taskDateRange, taskResourceUsage, true);
		}
		doneProjectResources(cont, "msg.done.assign_working_hours");
	}

	private void doDeleteOldReservedHours(WebContext cont) throws ServerException {
		FormSetting<?> fs = TMWMUtil.newFormSetting(cont);
		Company company = TMWMUtil.getCompany(cont);
		TaskBase task = getProjectTask(getResourceProject(cont), fs.getInt("task_key", 0));
		CtuDate today = new CtuDate();
		today.setToToday();
		List<String> days = new ArrayList<>();
		// Only posted days strictly before today, compared as yyyymmdd integers, are deleted;
		// today and later days are dropped from the list.
		for (Integer day : fs.getIntegers("dates")) {
			if (day < today.getYYYYMMDD()) {
				days.add(String.valueOf(day));
			}
		}
		resourceIF.deleteExpiredReservedWorkingHours(company, task.getTaskObjKey(), days);
		doneProjectResources(cont, "msg.done.delete_old_reserved_hours");
	}

	/** Estimates of task_key: rows rc_sl_<i> ("rc/sl"), rt_<i>, ot_<i>, ru_obj_key_<i> (ru_count rows); checkDelete deletes. */
	private void doResourceEstimate(WebContext cont, String formPage) throws ServerException {
		FormSetting<?> fs = TMWMUtil.newFormSetting(cont);
		Company company = TMWMUtil.getCompany(cont);
		Project project = getResourceProject(cont);
		int taskKey = getProjectTask(project, fs.getInt("task_key", 0)).getTaskObjKey();
		try {
			// formPage chooses create, update or delete and is also the page shown again on a
			// ValidationException.
			if ("p_add_resource_estimate".equals(formPage)) {
				resourceIF.createEstimateResourceUsages(company, taskKey, fs, project.getProjBase());
			} else if ("p_edit_resource_estimate".equals(formPage)) {
				resourceIF.updateEstimateResourceUsages(company, project.getProjBase(), taskKey, fs);
			} else {
				resourceIF.deleteEstimateResourceUsages(company, taskKey, fs);
			}
		} catch (ValidationException ve) {
			TMWMUtil.setValidationMessages(cont, ve.getMessages());
			projectResources(cont, formPage);
			return;
		}
		resourceIF.removeResourceEstimateCache(company.getCompanyKey(), project.getProjObjKey());
		doneProjectResources(cont, "msg.done.update_resource_estimate");
	}

	/** Reservations of task_key for rc_obj_key/sl_obj_key: hours h_<res key>_<day> replace the ones shown. */
	private void doEditResourceReservation(WebContext cont) throws ServerException {
		FormSetting<?> fs = TMWMUtil.newFormSetting(cont);
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		Project project = getResourceProject(cont);
		int taskKey = getProjectTask(project, fs.getInt("task_key", 0)).getTaskObjKey();
		Map<String, String> oldData = new HashMap<>();
		// Reservations are the usages of type "R", keyed "<res key>_<booked day>" with their
		// regular hours as text.
		for (ResourceUsage ru : resourceIF.getResourceUsagesByTaskKey(company, taskKey, null)) {
			if ("R".equals(ru.getType())) {
				oldData.put(ru.getResObjKey() + "_" + ru.getBookedOn(), String.valueOf(ru.getRt()));
			}
		}
		// The new data starts as a copy of the old, so days not posted keep their hours.
		Map<String, String> newData = new HashMap<>(oldData);
		ValidationException ve = new ValidationException();
		for (String key : fs.keySet()) {
			if (key.matches("h_\\d+_\\d{8}")) {
				// Each posted h_<res>_<day> value is checked and stored under the key without its
				// "h_" prefix. Example: h_7_<day> with "4" sets "7_<day>" to "4.0".
				float hours = resourceIF.checkTimeReportHour(fs, ve, user.getResourceBundle(), fs.getValue(key), company.getCompanyKey(),
						user.getUserKey(), true, null, null);
				newData.put(key.substring(2), String.valueOf(hours));
			}
		}
		try {
			// Hour errors are thrown into the same catch as the service's own validation.
			if (ve.hasMessage()) {
				throw ve;
			}
			fs.put("proj_obj_key", String.valueOf(project.getProjObjKey()));
			resourceIF.editReserveResourceUsages(company, taskKey, fs.getInt("rc_obj_key", 0), fs.getInt("sl_obj_key", 0), oldData, newData,
					new HashMap(), user.getResourceBundle(), new HashMap(), fs);
		} catch (ValidationException e) {
			TMWMUtil.setValidationMessages(cont, e.getMessages());
			projectResources(cont, "p_edit_resource_reservation");
			return;
		}
		resourceIF.removeResourceEstimateCache(company.getCompanyKey(), project.getProjObjKey());
		doneProjectResources(cont, "msg.done.edit_resource_reservation");
	}

	private void releaseResourceReservation(WebContext cont) throws ServerException {
		FormSetting<?> fs = TMWMUtil.newFormSetting(cont);
		Company company = TMWMUtil.getCompany(cont);
		Project project = getResourceProject(cont);
		int taskKey = getProjectTask(project, fs.getInt("task_key", 0)).getTaskObjKey();
		// Releases the reservations of the posted res_obj_key resources on the task, then drops
		// the estimate cache.
		resourceIF.releaseResourceUsagesByResKeys(company, taskKey, fs.getIntegers("res_obj_key"));
		resourceIF.removeResourceEstimateCache(company.getCompanyKey(), project.getProjObjKey());
		doneProjectResources(cont, "msg.done.release_resource_reservation");
	}

	private void doUpdateResourceViewFlag(WebContext cont) throws SkipTemplateException, ServerException {
		FormSetting<?> fs = TMWMUtil.newFormSetting(cont);
		Project project = getResourceProject(cont);
		// Flags not posted are sent as "N"; the reply is a small JSON acknowledgement.
		projectIF.updateResourceViewFlag(TMWMUtil.getCompany(cont).getCompanyKey(), project.getProjObjKey(),
				fs.getValue("show_resource_in_man_days_flag", "N"), fs.getValue("show_resource_in_man_months_flag", "N"));
		writeJSON(cont, new JSONObject().put("isOK", "Y"));
	}

	private void workSettings(WebContext cont, String subPage) throws ServerException {
		FormSetting<?> fs = TMWMUtil.tryGetFormSetting(cont);
		Company company = TMWMUtil.getCompany(cont);
		CtuDate today = new CtuDate();
		today.setToToday();
		// The year defaults to the current one; the stored settings and company values fill only
		// fields not already posted.
		int year = fs.getInt("year", today.getYear());
		WorkMonthSettings settings = resourceIF.getWorkMonthSettings(company.getCompanyKey(), year);
		fs.putIfUndefined("year", String.valueOf(year));
		fs.putIfUndefined("convert_ratio", String.valueOf(settings.getConvertRatio()));
		fs.putIfUndefined("option", String.valueOf(settings.getOption()));
		fs.putIfUndefined("workHoursPerDay", String.valueOf(company.getWorkhoursPerDay()));
		fs.putIfUndefined("overtimeLimit", String.valueOf(company.getOvertimeLimit()));
		TMWMUtil.setFormSetting(cont, fs);
		TMWMUtil.setDisplay(cont, null, subPage, subPage);
	}

	private void doEditWorkHoursPerDay(WebContext cont) throws ServerException {
		FormSetting<?> fs = TMWMUtil.newFormSetting(cont);
		Company company = TMWMUtil.getCompany(cont);
		try {
			companyIF.setWorkHoursPerDay(company, TMWMUtil.getUser(cont), fs);
		} catch (ValidationException ve) {
			TMWMUtil.setValidationMessages(cont, ve.getMessages());
			workSettings(cont, "edit_work_hours_per_day");
			return;
		}
		TMWMUtil.setDoneMessage(cont, "msg.done.edit_work_hours_per_day");
		TMWMUtil.setDoneButton(cont, 1, "button.done", "edit_work_hours_per_day");
		TMWMUtil.setDisplay(cont, null, "edit_work_hours_per_day", null);
	}

	private void doEditWorkMonth(WebContext cont) throws ServerException {
		FormSetting<?> fs = TMWMUtil.newFormSetting(cont);
		Company company = TMWMUtil.getCompany(cont);
		int year = fs.getInt("year", 0);
		try {
			// A missing or non-positive year takes the same message path as the service's own
			// checks.
			if (year <= 0) {
				throw new ValidationException("year", "msg.validation.invalid_parameter");
			}
			resourceIF.validateWorkMonthSetting(fs);
		} catch (ValidationException ve) {
			TMWMUtil.setValidationMessages(cont, ve.getMessages());
			workSettings(cont, "edit_work_month");
			return;
		}
		// Settings read back with this company's key count as an existing row to update; otherwise
		// a new row is created for the year.
		if (resourceIF.getWorkMonthSettings(company.getCompanyKey(), year).getCompanyKey() == company.getCompanyKey()) {
			resourceIF.updateWorkMonthSettings(company.getCompanyKey(), year, fs);
		} else {
			resourceIF.createWorkMonthSettings(company.getCompanyKey(), year, fs);
		}
		TMWMUtil.setDoneMessage(cont, "msg.done.edit_work_month");
		TMWMUtil.setDoneButton(cont, 1, "button.done", "edit_work_month", "year", String.valueOf(year));
		TMWMUtil.setDisplay(cont, null, "edit_work_month", null);
	}

	// ---------------------------------------------------------------- resource reports

	private void checkReportViewer(WebContext cont) throws ServerException {
		User user = TMWMUtil.getUser(cont);
		// Either report-viewing rights or HRBS administration let a user see resource reports.
		if (!resourceReportIF.isUserCanViewHumanResporceReport(user) && !resourceIF.isHRBSadmin(user)) {
			throw new AccessViolationServerException("user " + user.getUserKey() + " cannot view resource reports");
		}
	}

	/** The date range of the report fields range_type (default ud: created_at_0 to created_at_1). */
	private CtuDate[] getReportRange(FormSetting<?> fs) throws ServerException {
		// range_type defaults to "ud"; the service fills begin and end in place, and a date it
		// cannot parse becomes InvalidParameterServerException.
		fs.putIfUndefined("range_type", "ud");
		CtuDate begin = new CtuDate();
		CtuDate end = new CtuDate();
		try {
			resourceReportIF.setBeginAndEndDateFromDateRangeType(fs, begin, end);
		} catch (java.text.ParseException e) {
			throw new InvalidParameterServerException("invalid report date range: " + e.getMessage());
		}
		return new CtuDate[] { begin, end };
	}

	/** The setting form of a report kind: people and projects for query_scope, the date range, a name to save it under. */
	private void reportSetting(WebContext cont, String[] report) throws ServerException {
		checkReportViewer(cont);
		FormSetting<?> fs = TMWMUtil.tryGetFormSetting(cont);
		Company company = TMWMUtil.getCompany(cont);
		// The choices for query_scope and the filters, plus the kind's show command and report set
		// for the page.
		cont.put("persons", resourceIF.getPersons(company.getCompanyKey()));
		cont.put("projects", projectIF.getProjectsByUserCanManage(company.getCompanyKey(), TMWMUtil.getUser(cont)));
		cont.put("orgList", getOrgTree(company, AppConstants.OBS_ORGANIZATION_TYPE_INTERNAL).getAllOrganizations());
		cont.put("rcNodes", resourceIF.getHRBSTree(company.getCompanyKey()).getRCTree());
		cont.put("showCommand", report[1]);
		cont.put("reportSet", report[2]);
		TMWMUtil.setFormSetting(cont, fs);
		TMWMUtil.setDisplay(cont, null, report[3], report[0]);
	}

	private void reportSelect(WebContext cont, String[] report) throws SkipTemplateException, ServerException {
		checkReportViewer(cont);
		Company company = TMWMUtil.getCompany(cont);
		JSONArray items = new JSONArray();
		// Set "1" picks projects the user can manage; every other set picks persons.
		if ("1".equals(report[2])) {
			for (ProjectBase pb : projectIF.getProjectsByUserCanManage(company.getCompanyKey(), TMWMUtil.getUser(cont))) {
				items.put(new JSONObject().put("key", pb.getProjObjKey()).put("name", pb.getProjName()));
			}
		} else {
			for (UserBrief ub : resourceIF.getPersons(company.getCompanyKey())) {
				items.put(new JSONObject().put("key", ub.getUserKey()).put("name", ub.getUserName()));
			}
		}
		writeJSON(cont, new JSONObject().put("items", items));
	}

	/** The report's rows for the people or projects of query_scope in the date range: reservations, estimates, time reports. */
	private Map<String, List> reportData(WebContext cont, FormSetting<?> fs, String reportSet, CtuDate begin, CtuDate end) throws ServerException {
		Company company = TMWMUtil.getCompany(cont);
		int companyKey = company.getCompanyKey();
		// check boxes send a value each; the services read comma-separated lists
		String scope = String.join(",", fs.getStrings("query_scope"));
		fs.put("query_scope", scope);
		fs.put("resType_select", String.join(",", fs.getStrings("resType_select")));
		List<String> keys = new ArrayList<>();
		// Only numeric entries are kept, trimmed. Example: "12, x,15" gives keys 12 and 15.
		for (String key : scope.split(",")) {
			if (key.trim().matches("\\d+")) {
				keys.add(key.trim());
			}
		}
		Map<String, List> data = new LinkedHashMap<>();
		// With no keys there is nothing to report, except for set "2", which takes its scope from
		// organisation and category lists.
		if (keys.isEmpty() && !"2".equals(reportSet)) {
			return data;
		}
		// Project sets: 1 yields reservations, estimates and time reports; 4 reservations only; 6
		// reservations and time reports.
		if ("1".equals(reportSet) || "4".equals(reportSet) || "6".equals(reportSet)) {
			data.put("reservations", resourceReportIF.getResourceUsageByProjKeys(companyKey, "R", keys, fs, begin, end));
			if ("1".equals(reportSet)) {
				data.put("estimates", resourceReportIF.getResourceUsageByProjKeys(companyKey, "E", keys, fs, begin, end));
			}
			if (!"4".equals(reportSet)) {
				data.put("timeReports", resourceReportIF.getTimeReportsByProjKeys(companyKey, keys, fs, begin, end));
			}
		} else if ("2".equals(reportSet)) {
			List<Integer> orgKeys = new ArrayList<>();
			List<Integer> rcKeys = new ArrayList<>();
			List<Integer> slKeys = new ArrayList<>();
			// The organisation report builds its organisation, category and skill level key lists
			// from the form before querying.
			resourceReportIF.prepareOrgResReportOrgList(companyKey, TMWMUtil.getUser(cont), fs, orgKeys);
			resourceReportIF.prepareOrgResReportRcSlList(companyKey, fs, rcKeys, slKeys);
			data.put("reservations", resourceReportIF.getReserveResUsageForOrgResReport(fs, company, orgKeys, rcKeys, slKeys, begin, end));
			data.put("timeReports", resourceReportIF.getTimeReportForOrgResReport(fs, company, orgKeys, rcKeys, slKeys, begin, end));
		} else {
			// Sets 3 and 7 read the keys as user keys.
			String userKeys = String.join(",", keys);
			data.put("reservations", resourceReportIF.getResUsageForHumanResourceReport(userKeys, companyKey, begin, end));
			data.put("timeReports", resourceReportIF.getTimeReportForHumanResourceReport(userKeys, companyKey, begin, end));
		}
		// the rows name the person and the time code of each reported hour
		Map<Integer, String> userNames = new HashMap<>();
		// Person names and time codes go to the context only when data was fetched; the early
		// return above skips them.
		resourceIF.getPersons(companyKey).forEach(ub -> userNames.put(ub.getUserKey(), ub.getUserName()));
		Map<Integer, TimeCode> timeCodes = new HashMap<>();
		resourceIF.getAllTimeCodes(companyKey).forEach(tc -> timeCodes.put(tc.getTimecodeKey(), tc));
		cont.put("userNames", userNames);
		cont.put("timeCodes", timeCodes);
		return data;
	}

	private void reportShow(WebContext cont, String[] report) throws ServerException {
		checkReportViewer(cont);
		FormSetting<?> fs = TMWMUtil.tryGetFormSetting(cont);
		CtuDate[] range = getReportRange(fs);
		Map<String, List> data = reportData(cont, fs, report[2], range[0], range[1]);
		// An empty result means no scope was chosen; the work summary (set 7) is shown anyway and
		// prepares its own data.
		if (data.isEmpty() && !"7".equals(report[2])) {
			TMWMUtil.setValidationMessage(cont, "msg.validation.rm_report_select_scope");
			reportSetting(cont, report);
			return;
		}
		if ("7".equals(report[2])) {
			resourceReportIF.prepareHRWorkSummary(cont, fs);
		}
		// The form shown is kept in the session so a later Excel export rebuilds the same report.
		session.setAttribute(cont, TMWMUtil.getDomain(cont).getDomainID(), "resourceReportFs", fs);
		cont.putAll(data);
		cont.put("reportBeginDate", range[0]);
		cont.put("reportEndDate", range[1]);
		cont.put("reportSet", report[2]);
		cont.put("settingCommand", report[0]);
		TMWMUtil.setFormSetting(cont, fs);
		TMWMUtil.setDisplay(cont, null, report[3], report[1]);
	}

	private void personalReport(WebContext cont) throws ServerException {
		FormSetting<?> fs = TMWMUtil.tryGetFormSetting(cont);
		// The scope is forced to the caller's own user key, so the personal report covers only
		// him, using set 3's data.
		fs.put("query_scope", String.valueOf(TMWMUtil.getUser(cont).getUserKey()));
		CtuDate[] range = getReportRange(fs);
		cont.putAll(reportData(cont, fs, "3", range[0], range[1]));
		cont.put("reportBeginDate", range[0]);
		cont.put("reportEndDate", range[1]);
		TMWMUtil.setFormSetting(cont, fs);
		TMWMUtil.setDisplay(cont, null, REPORTS[2][3], "rm_hr_report_personal");
	}

	/** The rows of the last report shown (or of the kind given) as an Excel file. */
	private void reportExcel(WebContext cont, String[] report) throws SkipTemplateException, ServerException {
		checkReportViewer(cont);
		String domainID = TMWMUtil.getDomain(cont).getDomainID();
		FormSetting<?> fs = (FormSetting<?>) session.getAttribute(cont, domainID, "resourceReportFs");
		// The session's last report form is used unless it is missing, or a kind is given whose
		// set differs from the form's non-empty report_set; then the request's form is used.
		// Example: a saved set-3 form with the work summary export (set 7) uses the request's
		// form.
		if (fs == null || report != null && !fs.getValue("report_set").isEmpty() && !report[2].equals(fs.getValue("report_set"))) {
			fs = TMWMUtil.tryGetFormSetting(cont);
		}
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		CtuDate[] range = getReportRange(fs);
		List<List<String>> rows = new ArrayList<>();
		// The set is the form's report_set, else the given kind's, else "3" when no kind is given.
		for (Map.Entry<String, List> part : reportData(cont, fs, fs.getValue("report_set", report == null ? "3" : report[2]), range[0], range[1])
				.entrySet()) {
			for (Object o : part.getValue()) {
				// Each Excel row holds the part name, the day, the resource name (or the user key
				// for a time report), regular and overtime hours.
				if (o instanceof ResourceUsage) {
					ResourceUsage ru = (ResourceUsage) o;
					rows.add(List.of(part.getKey(), String.valueOf(ru.getBookedOn()), ru.getResName(), String.valueOf(ru.getRt()), String.valueOf(ru.getOt())));
				} else {
					TimeReport tr = (TimeReport) o;
					rows.add(List.of(part.getKey(), String.valueOf(tr.getReportDay()), String.valueOf(tr.getUserKey()), String.valueOf(tr.getRt()),
							String.valueOf(tr.getOt())));
				}
			}
		}
		String path = resourceReportIF.transferDataListToXlsBytes(company, user, fs, null, user.getResourceBundle(), TMWMUtil.getLanguage(cont),
				rows, false);
		try {
			cont.getResponse().setContentType("application/vnd.ms-excel");
			cont.getResponse().setHeader("Content-Disposition", "attachment; filename=\"resource_report.xls\"");
			java.nio.file.Files.copy(new java.io.File(path).toPath(), cont.getResponse().getOutputStream());
		} catch (IOException e) {
			throw new ServerException("writing the report file failed", e);
		} finally {
			// The temporary file is deleted whether or not streaming it succeeded.
			new java.io.File(path).delete();
		}
		throw new SkipTemplateException();
	}

	/** The user's saved resource reports of every kind. */
	private void reportList(WebContext cont) throws ServerException {
		checkReportViewer(cont);
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		List<ResourceReport> reports = new ArrayList<>();
		// One query per report kind, owner filter the caller.
		for (String[] report : REPORTS) {
			reports.addAll(resourceReportIF.getResourceReports(company, user.getUserKey(), 0, Integer.parseInt(report[2])));
		}
		cont.put("reports", reports);
		// the keys of the user's frequent reports, as the home page's frequent reports find them: such a row offers their removal
		cont.put("freqReportKeys", resourceReportIF.getFreqReportsForUser(company.getCompanyKey(), user.getUserKey()).stream()
				.map(FreqReport::getReportKey).collect(java.util.stream.Collectors.toSet()));
		cont.put("persons", resourceIF.getPersons(company.getCompanyKey()));
		cont.put("reportKinds", REPORTS);
		TMWMUtil.setDisplay(cont, null, "resource_report_menu", "rm_report_show");
	}

	/** Reserved hours per resource and day in the range (one person with user_key). */
	private void resourceCalendar(WebContext cont, String subPage) throws ServerException {
		checkReportViewer(cont);
		FormSetting<?> fs = TMWMUtil.tryGetFormSetting(cont);
		Company company = TMWMUtil.getCompany(cont);
		CtuDate[] range = getReportRange(fs);
		// A positive user_key limits the calendar to that person's reservations; otherwise every
		// reservation of the company in the range.
		List<ResourceUsage> usages = fs.getInt("user_key", 0) > 0
				? resourceIF.getReservedResourceUsagesByUserKey(company, fs.getInt("user_key", 0), range[0], range[1])
				: resourceIF.getReservationResourceUsage(company.getCompanyKey(), range[0], range[1]);
		cont.put("reservations", usages);
		cont.put("reportBeginDate", range[0]);
		cont.put("reportEndDate", range[1]);
		TMWMUtil.setFormSetting(cont, fs);
		TMWMUtil.setDisplay(cont, null, "resource_report_menu", subPage);
	}

	private String[] getReportKind(String reportSet) throws InvalidParameterServerException {
		// Looks the kind up by set number; a set not in REPORTS, such as "5", ends in
		// InvalidParameterServerException.
		for (String[] report : REPORTS) {
			if (report[2].equals(reportSet)) {
				return report;
			}
		}
		throw new InvalidParameterServerException("unknown report set " + reportSet);
	}

	private String[] getQueryAndFormat(String reportSet, FormSetting<?> fs) {
		// Returns the query and the format strings stored with a saved report; set 7 shares set
		// 3's query with its own format, and set 3 or any other set takes the human resource
		// report's pair.
		switch (reportSet) {
		case "1":
			return new String[] { resourceReportIF.getQueryFromAcrossProjReportFs(fs), resourceReportIF.getFormatFromAcrossProjReportFs(fs) };
		case "2":
			return new String[] { resourceReportIF.getQueryFromOrgResReport(fs), resourceReportIF.getFormatFromOrgResReport(fs) };
		case "4":
			return new String[] { resourceReportIF.getQueryFromProjResourceReservedReportFs(fs),
					resourceReportIF.getFormatFromProjResourceReservedReportFs(fs) };
		case "6":
			return new String[] { resourceReportIF.getProjectTimeReportQuery(fs), resourceReportIF.getProjectTimeReportFormat(fs) };
		case "7":
			return new String[] { resourceReportIF.getHumanResourceReportQuery(fs), resourceReportIF.getHumanResourceWorkSummaryReportFormat(fs) };
		default:
			return new String[] { resourceReportIF.getHumanResourceReportQuery(fs), resourceReportIF.getHumanResourceReportFormat(fs) };
		}
	}

	private void populate(ResourceReport rr, FormSetting<?> fs) {
		// The reverse of getQueryAndFormat: the stored query and format are turned back into form
		// fields by set.
		switch (String.valueOf(rr.getReportSet())) {
		case "1":
			resourceReportIF.populateAcrossProjSourceReportFormSetting(rr, fs);
			break;
		case "2":
			resourceReportIF.populateOrgResReportFormSetting(rr, fs);
			break;
		case "4":
			resourceReportIF.populateProjResourceReservedReportFormSetting(rr, fs);
			break;
		case "6":
			resourceReportIF.populateProjectTimeReportFormSetting(rr, fs);
			break;
		case "7":
			resourceReportIF.populateHumanResourceWorkSummaryReportFormSetting(rr, fs);
			break;
		default:
			resourceReportIF.populateHumanResourceReportFormSetting(rr, fs);
		}
		// Key, name and set are written last so the form posts them back when saved again.
		fs.put("report_key", String.valueOf(rr.getReportKey()));
		fs.put("report_name", rr.getReportName());
		fs.put("report_set", String.valueOf(rr.getReportSet()));
	}

	/** Saves the report settings under report_name (a new report, or report_key's). */
	private void saveReport(WebContext cont) throws ServerException {
		checkReportViewer(cont);
		FormSetting<?> fs = TMWMUtil.newFormSetting(cont);
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		// An unknown report_set ends the request before anything is checked or saved.
		String[] report = getReportKind(fs.getValue("report_set"));
		if (fs.getValue("report_name").trim().isEmpty()) {
			TMWMUtil.setValidationMessage(cont, "msg.validation.report_name_required");
			reportSetting(cont, report);
			return;
		}
		String[] queryAndFormat = getQueryAndFormat(report[2], fs);
		int reportKey = fs.getInt("report_key", 0);
		// An existing report is read through getSavedReport with the caller's key and updated with
		// new settings while its mail fields are passed back unchanged; otherwise a new report is
		// created and its new key goes on the done button.
		if (reportKey > 0) {
			ResourceReport rr = getSavedReport(company, user, reportKey);
			resourceReportIF.updateResourceReport(company, user, 0, rr, fs.getValue("report_name"), queryAndFormat[0], queryAndFormat[1],
					rr.getEmailTime(), rr.getRepeatType(), rr.getRepeatModifier(), rr.getEmailTo(), rr.getEmailList());
		} else {
			reportKey = resourceReportIF.createResourceReport(company, user, 0, fs.getValue("report_name"), Integer.parseInt(report[2]),
					queryAndFormat[0], queryAndFormat[1]);
		}
		TMWMUtil.setDoneMessage(cont, "msg.done.save_report");
		TMWMUtil.setDoneButton(cont, 1, "button.done", "rr_apply_saved", "report_key", String.valueOf(reportKey));
		TMWMUtil.setDisplay(cont, null, report[3], null);
	}

	private ResourceReport getSavedReport(Company company, User user, int reportKey) throws ServerException {
		// A report not returned for this user and key ends the request with
		// InvalidParameterServerException.
		ResourceReport rr = resourceReportIF.getResourceReport(company, reportKey, user.getUserKey(), true);
		if (rr == null) {
			throw new InvalidParameterServerException("resource report " + reportKey + " not found");
		}
		return rr;
	}

	/** A saved report: shown with its settings, or its settings form to change them. */
	private void savedReport(WebContext cont, boolean apply) throws ServerException {
		checkReportViewer(cont);
		FormSetting<?> fs = TMWMUtil.tryGetFormSetting(cont);
		ResourceReport rr = getSavedReport(TMWMUtil.getCompany(cont), TMWMUtil.getUser(cont), fs.getInt("report_key", 0));
		// A fresh form filled from the stored report becomes the context's form setting before
		// either page is built.
		FormSetting<?> saved = new FormSetting<>();
		populate(rr, saved);
		TMWMUtil.setFormSetting(cont, saved);
		cont.put("report", rr);
		String[] report = getReportKind(String.valueOf(rr.getReportSet()));
		if (apply) {
			reportShow(cont, report);
		} else {
			reportSetting(cont, report);
		}
	}

	private void deleteReport(WebContext cont) throws ServerException {
		checkReportViewer(cont);
		FormSetting<?> fs = TMWMUtil.newFormSetting(cont);
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		ResourceReport rr = getSavedReport(company, user, fs.getInt("report_key", 0));
		// The report is deleted first, then its shared copies by parent key, and the list is
		// shown.
		resourceReportIF.deleteTaskReport(company, user, 0, rr.getReportKey());
		sharedReportIF.deleteSharedReportsByParentObjKey(rr.getReportKey(), company.getCompanyKey());
		reportList(cont);
	}

	/** Stops sharing report_key with the user. */
	private void deleteSharedReportSetting(WebContext cont) throws ServerException {
		FormSetting<?> fs = TMWMUtil.newFormSetting(cont);
		User user = TMWMUtil.getUser(cont);
		// The company key is taken from the user.
		sharedReportIF.deleteSharedReportByUserKeyAndParentKey(user.getCompanyKey(), user.getUserKey(), fs.getInt("report_key", 0));
		reportList(cont);
	}

	private void toFreqReport(WebContext cont) throws ServerException {
		FormSetting<?> fs = TMWMUtil.newFormSetting(cont);
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		ResourceReport rr = getSavedReport(company, user, fs.getInt("report_key", 0));
		// Any is_freq other than "N", a missing one included, marks the report as frequent.
		resourceReportIF.setFreqResourceReportForUser(company, user.getUserKey(), rr.getReportKey(), !"N".equals(fs.getValue("is_freq")));
		reportList(cont);
	}

	/** The mail setting of a saved report, as AutoEmailInfo reads it. */
	private void reportMailForm(WebContext cont, String command) throws ServerException {
		checkReportViewer(cont);
		FormSetting<?> fs = TMWMUtil.tryGetFormSetting(cont);
		ResourceReport rr = getSavedReport(TMWMUtil.getCompany(cont), TMWMUtil.getUser(cont), fs.getInt("report_key", 0));
		fs.putIfUndefined("email_to", rr.getEmailTo());
		fs.putIfUndefined("extra_email_list", rr.getEmailList());
		// Without repeat_type the schedule fields come from the report's stored mail setting; with
		// it, the posted values stay so a rejected submit shows them.
		if (!fs.containsKey("repeat_type")) {
			rr.autoEmailInfoToFormSetting(fs);
		}
		cont.put("report", rr);
		cont.put("persons", resourceIF.getPersons(TMWMUtil.getCompany(cont).getCompanyKey()));
		TMWMUtil.setFormSetting(cont, fs);
		// New and update mail commands render the same rrae_new page.
		TMWMUtil.setDisplay(cont, null, "resource_report_menu", "rrae_new".equals(command) || "rrae_upd".equals(command) ? "rrae_new" : command);
	}

	private void doReportMail(WebContext cont) throws ServerException {
		checkReportViewer(cont);
		FormSetting<?> fs = TMWMUtil.newFormSetting(cont);
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		ResourceReport rr = getSavedReport(company, user, fs.getInt("report_key", 0));
		try {
			// The service validates and stores the mail setting; on a ValidationException the mail
			// form is shown again.
			resourceReportIF.setupAutoEmail(company, user, null, rr, fs);
		} catch (ValidationException ve) {
			TMWMUtil.setValidationMessages(cont, ve.getMessages());
			reportMailForm(cont, "rrae_new");
			return;
		}
		TMWMUtil.setDoneMessage(cont, "msg.done.report_mail");
		TMWMUtil.setDoneButton(cont, 1, "button.done", "rrae_view");
		TMWMUtil.setDisplay(cont, null, "resource_report_menu", null);
	}

	private void removeReportMail(WebContext cont) throws ServerException {
		checkReportViewer(cont);
		FormSetting<?> fs = TMWMUtil.newFormSetting(cont);
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		resourceReportIF.removeAutoEmail(company, user, getSavedReport(company, user, fs.getInt("report_key", 0)).getReportKey());
		reportList(cont);
	}

	/** Chart settings and the page with the charts of the chosen people (query_scope) and range. */
	private void chartsPage(WebContext cont, String subPage) throws ServerException {
		checkReportViewer(cont);
		FormSetting<?> fs = TMWMUtil.tryGetFormSetting(cont);
		cont.put("selectItems", resourceReportIF.getResourceChartsSelectingItemsList(TMWMUtil.getCompany(cont), TMWMUtil.getUser(cont)));
		cont.put("persons", resourceIF.getPersons(TMWMUtil.getCompany(cont).getCompanyKey()));
		cont.put("charts", CHARTS.keySet());
		// The request's raw query string is given to the page as query.
		cont.put("query", cont.getRequest().getQueryString());
		TMWMUtil.setFormSetting(cont, fs);
		TMWMUtil.setDisplay(cont, null, "rr_charts_set", subPage);
	}

	/**
	 * A bar chart (PNG, or its data as JSON) of the people of query_scope in the range: kind[0] is
	 * what is measured, kind[1] what the bars are grouped by (P project, for a pie).
	 */
	private void chart(WebContext cont, String kind, boolean asJSON) throws SkipTemplateException, ServerException {
		checkReportViewer(cont);
		FormSetting<?> fs = TMWMUtil.tryGetFormSetting(cont);
		Company company = TMWMUtil.getCompany(cont);
		// An empty scope means every person of the company, joined as a comma list.
		if (fs.getValue("query_scope").isEmpty()) {
			List<String> all = new ArrayList<>();
			for (UserBrief ub : resourceIF.getPersons(company.getCompanyKey())) {
				all.add(String.valueOf(ub.getUserKey()));
			}
			fs.put("query_scope", String.join(",", all));
		}
		CtuDate[] range = getReportRange(fs);
		// Chart data is always read as set 3, the person report, whatever the chart kind.
		Map<String, List> data = reportData(cont, fs, "3", range[0], range[1]);
		OBSRoot obs = getOrgTree(company, AppConstants.OBS_ORGANIZATION_TYPE_INTERNAL);
		HRBSRoot hrbs = resourceIF.getHRBSTree(company.getCompanyKey());
		Map<String, Map<String, Float>> series = new LinkedHashMap<>();
		char measure = kind.charAt(0);
		char group = kind.charAt(1);
		// Reservations are summed as regular plus overtime hours per category: S category name, O
		// organisation name, otherwise resource name. Example: reservations of 4+0 and 2+1 hours
		// for one resource give R {name: 7}.
		if (measure == 'R' || measure == 'B') {
			for (Object o : data.getOrDefault("reservations", new ArrayList())) {
				ResourceUsage ru = (ResourceUsage) o;
				// String.valueOf turns a null name into the key "null" rather than failing.
				String category = group == 'S' ? ru.getRcName() : group == 'O' ? orgName(obs, ru.getResOrgKey()) : ru.getResName();
				series.computeIfAbsent("R", k -> new LinkedHashMap<>()).merge(String.valueOf(category), ru.getRt() + ru.getOt(), Float::sum);
			}
		}
		// Every measure except R reads time reports: C sums cost, others hours; P groups by
		// project id, and H-style grouping by person name.
		if (measure != 'R') {
			Map<Integer, String> names = new HashMap<>();
			for (UserBrief ub : resourceIF.getPersons(company.getCompanyKey())) {
				names.put(ub.getUserKey(), ub.getUserName());
			}
			for (Object o : data.getOrDefault("timeReports", new ArrayList())) {
				TimeReport tr = (TimeReport) o;
				ResourceCategory rc = hrbs.getRC(tr.getRcObjKey());
				String category = group == 'S' ? (rc == null ? "" : rc.getName()) : group == 'O' ? orgName(obs, tr.getOrgObjKey())
						: group == 'P' ? tr.getProjId() : names.get(tr.getUserKey());
				// Cost is regular hours times regular rate plus overtime hours times overtime
				// rate. Example: 8h at 50 and 2h at 75 give 550.
				float value = measure == 'C' ? tr.getRt() * tr.getRtCost() + tr.getOt() * tr.getOtCost() : tr.getRt() + tr.getOt();
				series.computeIfAbsent(measure == 'C' ? "C" : "T", k -> new LinkedHashMap<>()).merge(String.valueOf(category), value, Float::sum);
			}
		}
		// writeJSON always throws SkipTemplateException, so the JSON variant ends here and no
		// picture is drawn.
		if (asJSON) {
			writeJSON(cont, new JSONObject().put("series", series));
		}
		ResourceChart chart = new ResourceChart("", "", "");
		boolean made;
		// A pie uses only the T series, each value rounded to an integer. Example: 7.6 hours
		// become 8.
		if (group == 'P') {
			Map<String, Integer> pie = new LinkedHashMap<>();
			series.getOrDefault("T", new LinkedHashMap<>()).forEach((k, v) -> pie.put(k, Math.round(v)));
			made = chart.makePieChart(pie, false, false, false, 0);
		} else {
			// Each bar item holds category, series name and value as a Double.
			List valueList = new ArrayList();
			series.forEach((name, values) -> values.forEach((category, value) -> {
				Map item = new HashMap();
				item.put("category", category);
				item.put("series", name);
				item.put("value", Double.valueOf(value));
				valueList.add(item);
			}));
			made = chart.makeBarChart(valueList, false, true, false, false, null);
		}
		try {
			cont.getResponse().setContentType("image/png");
			if (made) {
				// Width and height default to 600 by 400.
				chart.writeChartAsPNG(cont.getResponse().getOutputStream(), fs.getInt("width", 600), fs.getInt("height", 400));
			} else {
				// When no chart could be made a 1x1 ARGB PNG is written, whose pixel starts fully
				// transparent.
				javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(1, 1, java.awt.image.BufferedImage.TYPE_INT_ARGB), "png",
						cont.getResponse().getOutputStream());
			}
		} catch (IOException e) {
			throw new ServerException("writing the chart failed", e);
		}
		throw new SkipTemplateException();
	}

	private String orgName(OBSRoot obs, int orgKey) {
		Organization org = obs.getOrganization(orgKey);
		// An unknown organisation key gives an empty name.
		return org == null ? "" : org.getName();
	}

	/** The saved reports of a person (user_key) to hand to another (target_user_key), as when the person leaves. */
	private void moveReportOwnerPage(WebContext cont) throws ServerException {
		FormSetting<?> fs = TMWMUtil.tryGetFormSetting(cont);
		Company company = TMWMUtil.getCompany(cont);
		// Moving report ownership requires the OBS manager right.
		if (!resourceIF.canManageOBS(TMWMUtil.getUser(cont))) {
			throw new AccessViolationServerException("user " + TMWMUtil.getUser(cont).getUserKey() + " cannot move report owners");
		}
		int ownerKey = fs.getInt("user_key", 0);
		List<ResourceReport> reports = new ArrayList<>();
		for (String[] report : REPORTS) {
			// Collects every report kind of the owner user_key; 0 when none is posted.
			reports.addAll(resourceReportIF.getResourceReports(company, ownerKey, 0, Integer.parseInt(report[2])));
		}
		cont.put("reports", reports);
		cont.put("owner", userIF.getUserBrief(company.getCompanyKey(), ownerKey));
		cont.put("persons", resourceIF.getPersons(company.getCompanyKey()));
		TMWMUtil.setFormSetting(cont, fs);
		TMWMUtil.setDisplay(cont, null, "rm_obs_show", "rm_obs_myreport_move_owner_page");
	}

	private void doMoveReportOwner(WebContext cont) throws ServerException {
		FormSetting<?> fs = TMWMUtil.newFormSetting(cont);
		Company company = TMWMUtil.getCompany(cont);
		if (!resourceIF.canManageOBS(TMWMUtil.getUser(cont))) {
			throw new AccessViolationServerException("user " + TMWMUtil.getUser(cont).getUserKey() + " cannot move report owners");
		}
		List<Integer> reportKeys = fs.getIntegers("report_key");
		// Nothing checked or no target brings the page back with a message.
		if (reportKeys.isEmpty() || fs.getInt("target_user_key", 0) == 0) {
			TMWMUtil.setValidationMessage(cont, "msg.validation.rm_obs_myreport_select");
			moveReportOwnerPage(cont);
			return;
		}
		resourceReportIF.batchUpdateResourceReport(company.getCompanyKey(), fs.getInt("user_key", 0), fs.getInt("target_user_key", 0), reportKeys);
		// All checked reports pass from user_key to target_user_key in one service call; the done
		// page returns to the internal tree menu.
		doneOBS(cont, 0, "msg.done.move_report_owner");
	}

	// ---------------------------------------------------------------- directory and Excel imports

	private void checkLdap(WebContext cont) throws ServerException {
		// The HRBS manager right and directory support are both required.
		checkHRBSManager(cont);
		if (!app.isLdapSupport()) {
			throw new InvalidParameterServerException("the company takes no users from a directory");
		}
	}

	/** The directory's people who are not yet personnel, to add under an organisation (parentKey). */
	private void newLdapUser(WebContext cont) throws ServerException {
		checkLdap(cont);
		FormSetting<?> fs = TMWMUtil.tryGetFormSetting(cont);
		Company company = TMWMUtil.getCompany(cont);
		List<UserBrief> newPersons = new ArrayList<>();
		try {
			// Directory people already known to the system are left out; on a ValidationException
			// the messages are shown with whatever was gathered before it.
			for (UserBrief ub : ldapQuery.getAllPersonnels(company, 0, true)) {
				if (!resourceIF.isUserIdInSystem(ub)) {
					newPersons.add(ub);
				}
			}
		} catch (ValidationException ve) {
			TMWMUtil.setValidationMessages(cont, ve.getMessages());
		}
		// The list offered is kept in the session, and createOBSFromLdap picks the checked people
		// from it rather than from the request.
		session.setAttribute(cont, TMWMUtil.getDomain(cont).getDomainID(), "ldapNewPersons", newPersons);
		cont.put("newPersons", newPersons);
		putOrgTree(cont, getOrgTree(company, AppConstants.OBS_ORGANIZATION_TYPE_INTERNAL), AppConstants.OBS_ORGANIZATION_TYPE_INTERNAL);
		TMWMUtil.setFormSetting(cont, fs);
		TMWMUtil.setDisplay(cont, null, "rm_obs_show", "rm_new_ldap_user");
	}

	/** The checked directory people (ldap_user_id) become personnel of the organisation parentKey. */
	private void createOBSFromLdap(WebContext cont) throws ServerException {
		checkLdap(cont);
		FormSetting<?> fs = TMWMUtil.newFormSetting(cont);
		Company company = TMWMUtil.getCompany(cont);
		List<UserBrief> newPersons = (List<UserBrief>) session.getAttribute(cont, TMWMUtil.getDomain(cont).getDomainID(), "ldapNewPersons");
		List<String> checked = fs.getStrings("ldap_user_id");
		OBSRoot obs = getOrgTree(company, AppConstants.OBS_ORGANIZATION_TYPE_INTERNAL);
		Organization org = getOrganization(obs, fs.getInt("parentKey", 0));
		List ruList = new ArrayList();
		List checkList = new ArrayList();
		// A missing session list is treated as empty, which ends in the please-check message.
		for (UserBrief ub : newPersons == null ? new ArrayList<UserBrief>() : newPersons) {
			if (checked.contains(ub.getUserID())) {
				// Each checked person becomes a Vector holding one list of seven strings: ID,
				// name, email, title, work phone, mobile phone and an empty last field; nulls
				// become empty strings.
				java.util.Vector row = new java.util.Vector();
				row.add(new ArrayList<>(List.of(ub.getUserID(), StringUtils.defaultString(ub.getUserName()), StringUtils.defaultString(ub.getEmail()),
						StringUtils.defaultString(ub.getTitle()), StringUtils.defaultString(ub.getWorkPhone()), StringUtils.defaultString(ub.getMobilePhone()),
						"")));
				ruList.add(row);
				checkList.add(ub.getUserID());
			}
		}
		if (ruList.isEmpty()) {
			TMWMUtil.setValidationMessage(cont, "msg.validation.rm_obs_personnel_please_check");
			newLdapUser(cont);
			return;
		}
		// A refused row brings back the directory list, which queries the directory again.
		if (!createPersons(cont, ruList, org, true, checkList, obs)) {
			newLdapUser(cont);
			return;
		}
		clearCacheOBSTree(cont, 0);
		doneOBS(cont, 0, "msg.done.add_personnel");
	}

	/** Creates (or with isCreate false updates) the persons of rows; false when a row is refused, its messages set. */
	private boolean createPersons(WebContext cont, List ruList, Organization rootNode, boolean isCreate, List checkList, OBSRoot obs)
			throws ServerException {
		Company company = TMWMUtil.getCompany(cont);
		try {
			// The service creates or updates the rows under rootNode; a ValidationException sets
			// its messages and makes the result false so callers show their form again.
			resourceIF.createPersionsUnderOrg(ruList, TMWMUtil.getUser(cont), company, new ArrayList(), rootNode, isCreate, checkList,
					company.getCompanyKey(), obs);
		} catch (ValidationException ve) {
			TMWMUtil.setValidationMessages(cont, ve.getMessages());
			return false;
		}
		return true;
	}

	private void createOBSAllFromLdap(WebContext cont) throws ServerException {
		checkLdap(cont);
		// Builds the organisation structure from the directory, then clears the internal tree
		// cache.
		resourceIF.createOBSAllFromLdap(TMWMUtil.getCompany(cont).getCompanyKey());
		clearCacheOBSTree(cont, 0);
		doneOBS(cont, 0, "msg.done.success_to_create_obs_structure");
	}

	private void synchronizeOBSWithAD(WebContext cont) throws ServerException {
		checkLdap(cont);
		try {
			// A refused synchronisation shows the internal tree with the messages and clears no
			// cache.
			userIF.syncWithDirectoryService(TMWMUtil.getCompany(cont));
		} catch (ValidationException ve) {
			TMWMUtil.setValidationMessages(cont, ve.getMessages());
			showOBS(cont, 0);
			return;
		}
		clearCacheOBSTree(cont, 0);
		doneOBS(cont, 0, "msg.done.synchronize_obs_with_ad");
	}

	/** The upload form of a personnel (r_) or HRBS (h_) sheet; batAddPersion/batUpdatePersion choose creating or updating personnel. */
	private void uploadExcel(WebContext cont, String subPage) throws ServerException {
		checkHRBSManager(cont);
		FormSetting<?> fs = TMWMUtil.tryGetFormSetting(cont);
		Company company = TMWMUtil.getCompany(cont);
		// The organisation list comes from the tree type resolved by getOrgType, so the session's
		// type applies when none is posted.
		cont.put("orgList", getOrgTree(company, getOrgType(cont, fs)).getAllOrganizations());
		// Update mode is on when batUpdatePersion is in the form or the context holds it as
		// "true".
		cont.put("isUpdate", fs.containsKey("batUpdatePersion") || "true".equals(cont.get("batUpdatePersion")));
		TMWMUtil.setFormSetting(cont, fs);
		TMWMUtil.setDisplay(cont, null, "r_upload_excel".equals(subPage) ? "rm_obs_show" : "rm_hrbs_show", subPage);
	}

	/** The sheet to fill in: personnel columns (with the people of parentKey when containsData=Y) or the HRBS. */
	private void sampleExcel(WebContext cont, boolean isHrbs) throws SkipTemplateException, ServerException {
		checkHRBSManager(cont);
		FormSetting<?> fs = TMWMUtil.tryGetFormSetting(cont);
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		String path;
		if (isHrbs) {
			resourceIF.composeHrbsColumnNameAndExplainToString(fs, resourceIF.getHRBSTree(company.getCompanyKey()), user.getResourceBundle());
			path = resourceIF.transferCsvToXlsForHrbs(company, user, fs, user.getResourceBundle());
		} else {
			int orgType = getOrgType(cont, fs);
			OBSRoot obs = getOrgTree(company, orgType);
			Organization org = getOrganization(obs, fs.getInt("parentKey", 0));
			// containsData=Y, in any case, makes an update sheet that also carries the current
			// people of the organisation; otherwise a blank creation sheet.
			boolean isCreate = !"Y".equalsIgnoreCase(fs.getValue("containsData"));
			resourceIF.composeObsColumnNameAndExplainToString(company, fs, user, isCreate, company.getCompanyKey(), obs, org, user.getResourceBundle());
			if (!isCreate) {
				resourceIF.composeComparativeTableDataString(fs, user.getResourceBundle(), obs, org, company, company.getCompanyKey());
			}
			path = resourceIF.transferCsvToXlsForObs(company, user, fs, user.getResourceBundle(), isCreate, company.getCompanyKey());
		}
		try {
			cont.getResponse().setContentType("application/vnd.ms-excel");
			cont.getResponse().setHeader("Content-Disposition", "attachment; filename=\"" + (isHrbs ? "hrbs" : "personnel") + ".xls\"");
			java.nio.file.Files.copy(new java.io.File(path).toPath(), cont.getResponse().getOutputStream());
		} catch (IOException e) {
			throw new ServerException("writing the sample sheet failed", e);
		} finally {
			// The generated file is deleted after streaming, also when streaming failed.
			new java.io.File(path).delete();
		}
		throw new SkipTemplateException();
	}

	private UploadedFile getUploadedSheet(WebContext cont, FormSetting<?> fs) throws ServerException, ValidationException {
		UploadedFile uFile = TMWMUtil.getUploadedFile(fs, companyIF.getTmpDir(TMWMUtil.getCompany(cont)));
		if (uFile == null) {
			// A missing upload is reported as an illegal sheet through ValidationException.
			throw new ValidationException("msg.validation.not_legal_org_excel_file");
		}
		return uFile;
	}

	/** Personnel from an uploaded sheet: created under parentKey (or their org_id), or updated with batUpdatePersion. */
	private void importPersonsFromExcel(WebContext cont) throws SkipTemplateException, ServerException {
		checkHRBSManager(cont);
		FormSetting<?> fs = TMWMUtil.newFormSetting(cont);
		Company company = TMWMUtil.getCompany(cont);
		int orgType = getOrgType(cont, fs);
		OBSRoot obs = getOrgTree(company, orgType);
		Organization org = getOrganization(obs, fs.getInt("parentKey", 0));
		// Without batUpdatePersion the sheet creates personnel; with it, it updates them.
		boolean isCreate = !fs.containsKey("batUpdatePersion");
		UploadedFile uFile = null;
		try {
			uFile = getUploadedSheet(cont, fs);
			List ruList = new ArrayList();
			List lines = new ArrayList();
			resourceIF.parseExcelToPersionDataList(ruList, uFile, TMWMUtil.getUser(cont).getResourceBundle(), isCreate, lines, company,
					new StringBuilder(), company.getCompanyKey());
			if (!createPersons(cont, ruList, org, isCreate, lines, obs)) {
				uploadExcel(cont, "r_upload_excel");
				return;
			}
		} catch (ValidationException | IOException e) {
			TMWMUtil.setValidationMessages(cont, e instanceof ValidationException ? ((ValidationException) e).getMessages()
					: new Object[] { new com.fenmetia.framework.common.ValidationMessage("msg.validation.not_legal_org_excel_file") });
			uploadExcel(cont, "r_upload_excel");
			return;
		} finally {
			// The uploaded file is removed in every outcome.
			FileUtil.deleteFile(uFile);
		}
		clearCacheOBSTree(cont, orgType);
		doneOBS(cont, orgType, isCreate ? "msg.done.add_personnel" : "msg.done.edit_personnel");
	}

	/** Categories and skill levels of an uploaded HRBS sheet that the HRBS lacks. */
	private void importHrbsFromExcel(WebContext cont) throws SkipTemplateException, ServerException {
		checkHRBSManager(cont);
		FormSetting<?> fs = TMWMUtil.newFormSetting(cont);
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		HRBSRoot hrbs = resourceIF.getHRBSTree(company.getCompanyKey());
		UploadedFile uFile = null;
		StringBuilder created = new StringBuilder();
		try {
			uFile = getUploadedSheet(cont, fs);
			Map rows = new LinkedHashMap();
			// The sheet is parsed into rows, then the categories and skill levels are created;
			// names of what was created are gathered in created for the done page.
			resourceIF.parseExcelToHrbsDataList(rows, uFile, user.getResourceBundle(), true, hrbs, new StringBuilder(), new StringBuilder());
			resourceIF.createRcOrSlUnderHRBS(rows, user, company, new ArrayList(), true, hrbs, user.getResourceBundle(), created,
					company.getCompanyKey());
		} catch (ValidationException | IOException e) {
			TMWMUtil.setValidationMessages(cont, e instanceof ValidationException ? ((ValidationException) e).getMessages()
					: new Object[] { new com.fenmetia.framework.common.ValidationMessage("msg.validation.not_legal_hrbs_excel_file") });
			uploadExcel(cont, "h_upload_excel");
			return;
		} finally {
			FileUtil.deleteFile(uFile);
		}
		cont.put("created", created.toString());
		doneHRBS(cont, "msg.done.import_hrbs");
	}

	/** A project's resource plan from an uploaded sheet (the project of pkey, from start_date, categories of filter_rc). */
	private void importResourceManagementFromXls(WebContext cont) throws ServerException {
		FormSetting<?> fs = TMWMUtil.newFormSetting(cont);
		Company company = TMWMUtil.getCompany(cont);
		Project project = getResourceProject(cont);
		UploadedFile uFile = null;
		FormSetting<?> plan;
		try {
			uFile = getUploadedSheet(cont, fs);
			// The service returns a form setting in the same shape as a posted plan, so storePlan
			// applies the same checks and storage as for a typed plan.
			plan = resourceIF.importResourceManagementDataFromExcel(cont, company, TMWMUtil.getUser(cont), project, fs.getInt("start_date", 0),
					fs.getInt("filter_rc", 0), "Y".equals(fs.getValue("encoding")), uFile.getFile());
		} catch (ValidationException ve) {
			TMWMUtil.setValidationMessages(cont, ve.getMessages());
			projectResources(cont, "p_resource_plan");
			return;
		} finally {
			FileUtil.deleteFile(uFile);
		}
		storePlan(cont, project, plan, "p_resource_plan", "msg.done.import_resource_plan");
	}

	/** Turns on resource management for the project of pkey and shows its resources. */
	private void enableProjectResource(WebContext cont) throws ServerException {
		Company company = TMWMUtil.getCompany(cont);
		Project project = getResourceProject(cont);
		// Drops the project's cached copy after enabling the flag, so projectResources, which
		// loads the project again, sees it enabled.
		projectIF.enableProjectResourceFlag(company.getCompanyKey(), project.getProjObjKey());
		projectIF.removeCachedProject(company.getCompanyKey(), project.getProjObjKey());
		projectResources(cont, "p_resource_management");
	}
}
