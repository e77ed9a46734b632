/*
 * Registers the project-related commands with the ASP dispatcher and handles each one as a page
 * step. A step reads the request into a FormSetting and resolves the current project through
 * ProjectIF.computeProjectPath; write steps also require the manage right. It then calls a
 * service, puts values into the WebContext and picks a menu and subpage with TMWMUtil.setDisplay.
 * Write commands pair a form with a do_ handler: on ValidationException the handler shows the form
 * again with its messages, and on success it shows a done message with a continue button,
 * resetting the cached project after project changes. Some state crosses requests in the virtual
 * session: team-adding choices, the team list being edited, financial report builders and an
 * uploaded WSDL. Download and JSON handlers write the response themselves and end by throwing
 * SkipTemplateException, so no template is rendered.
 */
package com.fenmetia.tm.servlet.asp;

import com.fenmetia.framework.common.AccessViolationServerException;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.license.LicenseKey;
import com.fenmetia.tm.app.AppConstants;
import com.fenmetia.tm.data.CustomizedI18n;
import com.fenmetia.tm.data.dao.ProjectDaoIF;
import com.fenmetia.tm.server.BasicValidation;
import com.fenmetia.tm.server.CalendarIF;
import com.fenmetia.tm.server.CalendarParams;
import com.fenmetia.tm.server.CompanyIF;
import com.fenmetia.tm.server.DocVersionIF;
import com.fenmetia.tm.server.SnGeneratorIF;
import com.fenmetia.tm.server.TriggerIF;
import com.fenmetia.tm.data.DocVersionDef;
import com.fenmetia.tm.data.ExternalService;
import com.fenmetia.tm.data.WsdlDescription;
import com.fenmetia.tm.data.NumberingScheme;
import com.fenmetia.tm.data.ProjDocNumberingScheme;
import com.fenmetia.tm.server.EventIF;
import com.fenmetia.tm.server.MainpageIF;
import com.fenmetia.tm.server.MarsIF;
import com.fenmetia.tm.server.NewsIF;
import com.fenmetia.tm.server.TaskFlowIF;
import com.fenmetia.tm.server.WorkSheetIF;
import com.fenmetia.tm.data.Event;
import com.fenmetia.tm.data.ProjectBase;
import com.fenmetia.tm.data.ToDo;
import com.fenmetia.framework.common.ValidationMessage;
import com.fenmetia.tm.server.DocIF;
import com.fenmetia.tm.server.IterationIF;
import com.fenmetia.tm.server.LicenseIF;
import com.fenmetia.tm.server.ResourceChart;
import com.fenmetia.tm.server.StatisticsIF;
import com.fenmetia.tm.server.TaskIF;
import com.fenmetia.tm.server.file.UploadedFile;
import com.fenmetia.tm.server.report.FinancialReportBuilder;
import com.fenmetia.framework.common.InvalidParameterServerException;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.servlet.RequestDispatchManager;
import com.fenmetia.framework.servlet.SkipTemplateException;
import com.fenmetia.framework.servlet.VirtualSession;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Domain;
import com.fenmetia.tm.data.MemberProjRole;
import com.fenmetia.tm.data.ProjMember;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.Resource;
import com.fenmetia.tm.data.TaskBase;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.UserGroup;
import com.fenmetia.tm.server.ProjTemplateIF;
import com.fenmetia.tm.server.ProjectIF;
import com.fenmetia.tm.server.ProjectPath;
import com.fenmetia.tm.server.ResourceIF;
import com.fenmetia.tm.server.UserIF;
import com.fenmetia.tm.servlet.TMWMUtil;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import javax.annotation.PostConstruct;

import org.json.JSONArray;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.stereotype.Controller;
import org.webmacro.servlet.WebContext;

/**
 * The project screens of the ASP dispatcher: the project list, a project's profile, creating and
 * updating a project, its team and configuration, and the cross-project and personal views.
 */
@Controller
public class ProjectWIF {
	/**
	 * Used only where writing a download or a JSON answer to the response fails; those failures
	 * are logged and not passed on.
	 */
	private static final Logger _cat = LoggerFactory.getLogger(ProjectWIF.class);

	/**
	 * The dispatcher qualified as ASP: registerRequests binds every command on it, and handlers
	 * use it to forward to another command within the same request.
	 */
	@Autowired
	@Qualifier("ASP")
	private RequestDispatchManager rm;
	/**
	 * Per-domain attribute store. Every session read or write here is keyed by the domain ID, and
	 * the cached ProjectPath lives in it too.
	 */
	@Autowired
	private VirtualSession session;
	/**
	 * Central project service: resolves and caches project paths, creates and updates projects and
	 * teams, loads tasks and handles to-dos.
	 */
	@Autowired
	private ProjectIF projectIF;
	@Autowired
	private ProjTemplateIF projTemplateIF;
	@Autowired
	private UserIF userIF;
	@Autowired
	private ResourceIF resourceIF;
	@Autowired
	private CompanyIF companyIF;
	@Autowired
	private LicenseIF licenseIF;
	@Autowired
	private StatisticsIF statisticsIF;
	@Autowired
	private IterationIF iterationIF;
	@Autowired
	private DocIF docIF;
	@Autowired
	private TaskIF taskIF;
	/**
	 * Used directly for the writes that bypass ProjectIF (project role names and the management
	 * type), so the callers drop cached copies themselves afterwards.
	 */
	@Autowired
	private ProjectDaoIF projectDao;
	@Autowired
	private EventIF eventIF;
	@Autowired
	private CalendarIF calendarIF;
	@Autowired
	private NewsIF newsIF;
	@Autowired
	private MainpageIF mainpageIF;
	@Autowired
	private TaskFlowIF taskFlowIF;
	@Autowired
	private WorkSheetIF workSheetIF;
	@Autowired
	private MarsIF marsIF;
	@Autowired
	private DocVersionIF docVersionIF;
	@Autowired
	private SnGeneratorIF snGeneratorIF;
	@Autowired
	private TriggerIF triggerIF;

	/**
	 * Runs once after injection, so rm is already set. Each command string maps to one handler. A
	 * lambda fixes the flag or name arguments so one method can serve several commands; for
	 * example, p_task_flow_enable calls switchTaskFlow with true.
	 */
	@PostConstruct
	private void registerRequests() {
		// Projects: list, profile, new and update, team
		rm.registerProcessRequest("projects", this::viewProjects);
		// the root menu's project item, and where WizardWIF.doProjectCancel forwards: the project list
		rm.registerProcessRequest("proj", this::viewProjects);
		// Resolves the project named by the request and then shows it through p_view_proj in the
		// same request.
		rm.registerProcessRequest("p_set_proj", this::setProject);
		rm.registerProcessRequest("p_view_proj_main", this::viewProject);
		// p_view_proj_main and p_view_proj are two names for the same page.
		rm.registerProcessRequest("p_view_proj", this::viewProject);
		rm.registerProcessRequest("p_view_proj_basic_info", this::viewProjectBasicInfo);
		rm.registerProcessRequest("p_view_proj_reporting", this::viewProjectReporting);
		rm.registerProcessRequest("p_view_proj_milestone", this::viewProjectMilestone);
		rm.registerProcessRequest("p_new_proj0", this::newProject0);
		rm.registerProcessRequest("p_new_proj", this::newProject);
		rm.registerProcessRequest("p_do_new_proj", this::doNewProject);
		rm.registerProcessRequest("p_update_proj", this::updateProject);
		rm.registerProcessRequest("p_do_update_proj", this::doUpdateProject);
		rm.registerProcessRequest("p_view_team", this::viewTeam);
		rm.registerProcessRequest("p_add_team_menu", this::addTeamMenu);
		rm.registerProcessRequest("p_add_team", this::addTeam);
		rm.registerProcessRequest("p_set_team_hr", this::setTeamHumanResource);
		rm.registerProcessRequest("p_do_add_team", this::doAddTeam);
		rm.registerProcessRequest("p_do_delete_team", this::doDeleteTeam);
		rm.registerProcessRequest("p_update_team", this::updateTeam);
		rm.registerProcessRequest("p_do_update_team", this::doUpdateTeam);
		// Configuration, SPI/CPI, links, role names, statistics, MS Project exchange
		rm.registerProcessRequest("p_view_config", this::viewConfig);
		rm.registerProcessRequest("p_update_config", this::updateConfig);
		rm.registerProcessRequest("p_do_update_config", this::doUpdateConfig);
		// The multi-UDA switch posts its fields to the same update as the configuration form, so
		// it passes through ProjectIF.updateProject together with the project's name and owner.
		rm.registerProcessRequest("p_multi_uda_enable", this::doUpdateConfig);
		rm.registerProcessRequest("p_update_status_list_config", this::viewStatusListConfig);
		// The flag chooses the SDA (true) or the UDA (false) key index; both go through
		// ProjectIF.setTaskKeyIndex.
		rm.registerProcessRequest("p_set_task_uda_key_index", cont -> setTaskKeyIndex(cont, false));
		rm.registerProcessRequest("p_set_task_sda_key_index", cont -> setTaskKeyIndex(cont, true));
		rm.registerProcessRequest("p_set_topic_unique_constraint", this::setTopicUniqueConstraint);
		rm.registerProcessRequest("p_task_flow_enable", cont -> switchTaskFlow(cont, true));
		rm.registerProcessRequest("p_task_flow_disable", cont -> switchTaskFlow(cont, false));
		rm.registerProcessRequest("p_photo_enable", cont -> switchPhoto(cont, true));
		rm.registerProcessRequest("p_photo_disable", cont -> switchPhoto(cont, false));
		rm.registerProcessRequest("p_doc_secure_parameters_set", this::setDocSecureParameters);
		rm.registerProcessRequest("enable_doc_flow", this::enableDocFlow);
		rm.registerProcessRequest("p_view_doc_flow", this::viewDocFlow);
		// Does no work of its own and only forwards to the p_work_flow command.
		rm.registerProcessRequest("p_define_steps", cont -> rm.forwardRequest(cont, "p_work_flow"));
		rm.registerProcessRequest("p_text_search", this::textSearch);
		rm.registerProcessRequest("p_set_quick_access", this::setQuickAccess);
		// Same page as p_view_proj_milestone under a second command name.
		rm.registerProcessRequest("p_view_milestone", this::viewProjectMilestone);
		rm.registerProcessRequest("p_resplit_needed_hours_for_assigned_hours", this::resplitNeededHours);
		// With ofProject false the SPI and CPI settings are the company's, stored with project key
		// 0. The p_ commands below pass true and edit the current project's settings.
		rm.registerProcessRequest("update_global_parameter_of_spi", cont -> updateParameterOf(cont, "spi", false));
		rm.registerProcessRequest("do_update_global_parameter_of_spi", cont -> doUpdateParameterOf(cont, "spi", false));
		rm.registerProcessRequest("view_illustracation_of_spi", cont -> viewIllustrationOf(cont, "spi"));
		rm.registerProcessRequest("update_global_parameter_of_cpi", cont -> updateParameterOf(cont, "cpi", false));
		rm.registerProcessRequest("do_update_global_parameter_of_cpi", cont -> doUpdateParameterOf(cont, "cpi", false));
		rm.registerProcessRequest("view_illustracation_of_cpi", cont -> viewIllustrationOf(cont, "cpi"));
		rm.registerProcessRequest("p_update_proj_parameter_of_spi", cont -> updateParameterOf(cont, "spi", true));
		rm.registerProcessRequest("p_do_update_proj_parameter_of_spi", cont -> doUpdateParameterOf(cont, "spi", true));
		rm.registerProcessRequest("p_update_proj_parameter_of_cpi", cont -> updateParameterOf(cont, "cpi", true));
		rm.registerProcessRequest("p_do_update_proj_parameter_of_cpi", cont -> doUpdateParameterOf(cont, "cpi", true));
		// One method for both: the subpage name decides whether the manage right is required and
		// which subpage is shown.
		rm.registerProcessRequest("p_view_external_links", cont -> viewExternalLinks(cont, "p_view_external_links"));
		rm.registerProcessRequest("p_edit_external_links", cont -> viewExternalLinks(cont, "p_edit_external_links"));
		// true appends one link to the present ones; false replaces the whole list with the edited
		// rows.
		rm.registerProcessRequest("p_do_add_external_links", cont -> doSaveExternalLinks(cont, true));
		rm.registerProcessRequest("p_do_update_external_links", cont -> doSaveExternalLinks(cont, false));
		rm.registerProcessRequest("p_edit_baseline_history", this::editBaselineHistory);
		rm.registerProcessRequest("p_do_edit_baseline_history", this::doEditBaselineHistory);
		rm.registerProcessRequest("edit_proj_role_name", this::editProjRoleName);
		rm.registerProcessRequest("do_edit_proj_role_name", this::doEditProjRoleName);
		rm.registerProcessRequest("view_proj_tasks_statistics_report", this::viewProjTasksStatistics);
		rm.registerProcessRequest("show_proj_tasks_statistics_report_detail", this::viewProjTasksStatisticsDetail);
		rm.registerProcessRequest("proj_tasks_statistics_report_setting",
				cont -> reportSetting(cont, "proj_tasks_statistics_report_setting"));
		rm.registerProcessRequest("proj_schedule_statistics_report_setting",
				cont -> reportSetting(cont, "proj_schedule_statistics_report_setting"));
		rm.registerProcessRequest("proj_cumulative_cash_flow_report_setting",
				cont -> reportSetting(cont, "proj_cumulative_cash_flow_report_setting"));
		rm.registerProcessRequest("proj_monthly_ar_ap_report_setting",
				cont -> reportSetting(cont, "proj_monthly_ar_ap_report_setting"));
		rm.registerProcessRequest("show_proj_tasks_statistics_report", this::showProjTasksStatisticsReport);
		rm.registerProcessRequest("show_proj_schedule_statistics_report", this::showProjScheduleStatisticsReport);
		// Report type 1 is the cumulative cash flow and 2 the monthly AR/AP. The same number
		// selects the session builder used by the chart and CSV downloads, so a download only
		// works after the matching show command.
		rm.registerProcessRequest("show_proj_cumulative_cash_flow_report", cont -> showFinancialReport(cont, 1));
		rm.registerProcessRequest("show_proj_monthly_ar_ap_report", cont -> showFinancialReport(cont, 2));
		rm.registerProcessRequest("fr_cumulative_cost_flow_save_chart", cont -> saveFinancialChart(cont, 1));
		rm.registerProcessRequest("fr_cumulative_ar_ap_save_chart", cont -> saveFinancialChart(cont, 2));
		rm.registerProcessRequest("fr_cumulative_cost_flow_save_csv", cont -> saveFinancialCsv(cont, 1));
		rm.registerProcessRequest("fr_cumulative_ar_ap_save_csv", cont -> saveFinancialCsv(cont, 2));
		rm.registerProcessRequest("p_import_mpp", this::importMpp);
		rm.registerProcessRequest("p_mpp_exchange", this::mppExchange);
		rm.registerProcessRequest("p_do_import_mpp", this::doImportMpp);
		rm.registerProcessRequest("p_do_check_mpp_lock", this::doCheckMppLock);
		rm.registerProcessRequest("p_do_export_mspdi", this::doExportMspdi);
		// traditional project into a hybrid one
		rm.registerProcessRequest("confirm_translate", this::confirmTranslate);
		rm.registerProcessRequest("traditional_hybrid", this::traditionalToHybrid);
		// Cross-project views, home widgets, personal to-dos and pickers
		rm.registerProcessRequest("cross_projs_profile", cont -> rm.forwardRequest(cont, "homepage"));
		rm.registerProcessRequest("cross_projs_cal", this::viewCrossProjsCalendar);
		rm.registerProcessRequest("cross_projs_cal_add_event", this::addCrossProjsEvent);
		rm.registerProcessRequest("cross_projs_cal_do_add_event", this::doAddCrossProjsEvent);
		rm.registerProcessRequest("cross_projs_cal_upd_event", this::updateCrossProjsEvent);
		rm.registerProcessRequest("cross_projs_cal_do_upd_event", this::doUpdateCrossProjsEvent);
		// false shows the latest bulletins of no project, true all of them.
		rm.registerProcessRequest("cross_projs_bulletin", cont -> viewCrossProjsBulletin(cont, false));
		rm.registerProcessRequest("cross_projs_bulletin_all", cont -> viewCrossProjsBulletin(cont, true));
		rm.registerProcessRequest("clear_cache", this::clearCache);
		rm.registerProcessRequest("show_notice_board", this::showNoticeBoard);
		rm.registerProcessRequest("show_cross_cal", this::showCrossCalendar);
		rm.registerProcessRequest("show_frequent_report", this::showFrequentReport);
		rm.registerProcessRequest("show_recent_projs", this::showRecentProjects);
		rm.registerProcessRequest("show_todo", this::showToDo);
		rm.registerProcessRequest("show_personal_task", this::showPersonalTask);
		// Both commands show the same form; only the action it posts to differs, a normal done
		// page or the asynchronous JSON answer.
		rm.registerProcessRequest("add_personal_to_do", cont -> addPersonalToDo(cont, "do_add_personal_to_do"));
		rm.registerProcessRequest("do_add_personal_to_do", this::doAddPersonalToDo);
		rm.registerProcessRequest("add_personal_to_do_async", cont -> addPersonalToDo(cont, "do_add_personal_to_do_async"));
		rm.registerProcessRequest("do_add_personal_to_do_async", this::doAddPersonalToDoAsync);
		rm.registerProcessRequest("view_personal_to_do", this::viewPersonalToDo);
		rm.registerProcessRequest("edit_personal_to_do", this::editPersonalToDo);
		rm.registerProcessRequest("update_personal_to_do", this::updatePersonalToDo);
		rm.registerProcessRequest("delete_personal_to_do", this::deletePersonalToDo);
		// select_projects offers every project the user can see; choice_projects leaves out the
		// closed and terminated ones.
		rm.registerProcessRequest("select_projects", cont -> choiceProjects(cont, false));
		rm.registerProcessRequest("choice_projects", cont -> choiceProjects(cont, true));
		rm.registerProcessRequest("choice_worksheets", this::choiceWorkSheets);
		rm.registerProcessRequest("choice_meetings", this::choiceMeetings);
		rm.registerProcessRequest("add_proj_team_and_all_mem", this::choiceProjTeamAndAllMembers);
		// choiceUsers arguments are the command name, e-mail picker, and project members only.
		// Here it is neither an e-mail picker nor limited to the project's members; the p_ variant
		// below picks from the project's members.
		rm.registerProcessRequest("add_users_with_filter", cont -> choiceUsers(cont, "add_users_with_filter", false, false));
		rm.registerProcessRequest("p_choice_user_with_filter",
				cont -> choiceUsers(cont, "p_choice_user_with_filter", false, true));
		// Registers six commands: each of the two prefixes with no suffix, _for_cc and _for_bcc.
		// Each lambda keeps its own suffix, so choiceUsers gets the full command name back, puts
		// it into the page as Command and tests it for without_team_member.
		for (String suffix : new String[] { "", "_for_cc", "_for_bcc" }) {
			rm.registerProcessRequest("add_others_email_with_filter" + suffix,
					cont -> choiceUsers(cont, "add_others_email_with_filter" + suffix, true, false));
			rm.registerProcessRequest("add_others_email_with_filter_without_team_member" + suffix,
					cont -> choiceUsers(cont, "add_others_email_with_filter_without_team_member" + suffix, true, false));
		}
		// Version rules, numbering schemes, event triggers and system web-service triggers
		rm.registerProcessRequest("p_view_version_rules", cont -> viewVersionRules(cont, "p_view_version_rules"));
		// View and edit share one method; the edit command needs the manage right.
		rm.registerProcessRequest("p_edit_version_rules", cont -> viewVersionRules(cont, "p_edit_version_rules"));
		rm.registerProcessRequest("p_view_all_version_rules", this::viewAllVersionRules);
		rm.registerProcessRequest("p_do_edit_version_rules", this::doEditVersionRules);
		rm.registerProcessRequest("p_enable_version_rules", this::enableVersionRules);
		rm.registerProcessRequest("p_edit_numbering_schemes", this::editNumberingSchemes);
		rm.registerProcessRequest("p_do_numbering_schemes", this::doNumberingSchemes);
		rm.registerProcessRequest("p_event_trigger_config", this::viewEventTriggers);
		// The subpage name also decides which task sets the form offers (see putTriggerFieldSets).
		rm.registerProcessRequest("p_event_trigger_add", cont -> eventTriggerPage(cont, "p_event_trigger_add"));
		rm.registerProcessRequest("p_event_trigger_enable", cont -> enableEventTriggers(cont, true));
		rm.registerProcessRequest("p_event_trigger_disable", cont -> enableEventTriggers(cont, false));
		rm.registerProcessRequest("p_event_trigger_delete", this::deleteEventTriggers);
		rm.registerProcessRequest("p_event_trigger_detail", cont -> viewEventTrigger(cont, "p_event_trigger_detail"));
		rm.registerProcessRequest("p_event_trigger_add_others_email_with_filter",
				cont -> choiceUsers(cont, "p_event_trigger_add_others_email_with_filter", true, false));
		rm.registerProcessRequest("p_event_trigger_add_due_date",
				cont -> eventTriggerPage(cont, "p_event_trigger_add_due_date"));
		rm.registerProcessRequest("p_event_trigger_add_task_assigned",
				cont -> eventTriggerPage(cont, "p_event_trigger_add_task_assigned"));
		// The flags are due date (else task assigned) and update (else add).
		rm.registerProcessRequest("p_do_event_trigger_add_due_date", cont -> doSaveEventTrigger(cont, true, false));
		rm.registerProcessRequest("p_do_event_trigger_add_task_assigned", cont -> doSaveEventTrigger(cont, false, false));
		// The edit commands reuse the add forms as their subpage, so an edit shows the same form
		// and field sets as an add of that kind, filled from the stored rule.
		rm.registerProcessRequest("p_event_trigger_edit_due_date",
				cont -> viewEventTrigger(cont, "p_event_trigger_add_due_date"));
		rm.registerProcessRequest("p_event_trigger_edit_task_assigned",
				cont -> viewEventTrigger(cont, "p_event_trigger_add_task_assigned"));
		rm.registerProcessRequest("p_do_event_trigger_update_due_date", cont -> doSaveEventTrigger(cont, true, true));
		rm.registerProcessRequest("p_do_event_trigger_update_task_assigned", cont -> doSaveEventTrigger(cont, false, true));
		// System web-service triggers belong to the company and not to a project: none of these
		// handlers resolves a project path.
		rm.registerProcessRequest("p_event_trigger_system_list_WsTriggers", this::listWsTriggers);
		rm.registerProcessRequest("p_event_trigger_system_add_WsTrigger", this::addWsTrigger);
		rm.registerProcessRequest("p_event_trigger_system_set_Wsdl4Trigger", this::setWsdl4Trigger);
		rm.registerProcessRequest("p_event_trigger_system_set_WsTriggerContent", this::setWsTriggerContent);
		rm.registerProcessRequest("p_event_trigger_system_set_WsTriggerContent_back", this::setWsTriggerContentBack);
		rm.registerProcessRequest("p_event_trigger_system_set_WsTriggerMapping", this::setWsTriggerMapping);
		rm.registerProcessRequest("p_event_trigger_system_view_WsTrigger",
				cont -> viewWsTrigger(cont, "p_event_trigger_system_view_WsTrigger"));
		rm.registerProcessRequest("p_event_trigger_system_edit_WsTrigger",
				cont -> viewWsTrigger(cont, "p_event_trigger_system_edit_WsTrigger"));
		rm.registerProcessRequest("p_event_trigger_system_do_Edit_WsTrigger", this::doEditWsTrigger);
		rm.registerProcessRequest("p_event_trigger_system_test_WsTrigger", this::testWsTrigger);
		// Any action other than delete or enable disables the service.
		rm.registerProcessRequest("p_event_trigger_system_delete_WsTrigger", cont -> switchWsTrigger(cont, "delete"));
		rm.registerProcessRequest("p_event_trigger_system_enable_WsTrigger", cont -> switchWsTrigger(cont, "enable"));
		rm.registerProcessRequest("p_event_trigger_system_disable_WsTrigger", cont -> switchWsTrigger(cont, "disable"));
		rm.registerProcessRequest("p_event_trigger_select_allowed_projects", this::selectAllowedProjects);
	}

	/**
	 * Only the presence of a cancel parameter counts, whatever its value. The do_ handlers test it
	 * first, so a cancelled form is never validated or saved.
	 */
	private boolean isCancel(WebContext cont) {
		return (cont.getRequest().getParameter("cancel") != null);
	}

	/**
	 * The comma-separated keys of a field, which a form sends as one list or as one value a
	 * checked box.
	 */
	private List<String> tokens(FormSetting fs, String field) {
		// One field can arrive as several values, each holding comma-separated keys. For example,
		// Persons sent as "12,15" and "20" gives the list 12, 15, 20, with duplicates kept.
		List<String> keys = new ArrayList<String>();
		for (Object value : fs.getStrings(field)) {
			keys.addAll(CtuUtil.makeTokens((String) value, ","));
		}
		return keys;
	}

	private ProjectPath computeProjectPath(WebContext cont, FormSetting fs) throws ServerException {
		// Every project page here resolves its project through this one call, so the same request
		// or session rules pick the project everywhere.
		return projectIF.computeProjectPath(cont, session, fs, true);
	}

	private ProjectPath computeManagedProjectPath(WebContext cont, FormSetting fs, String what) throws ServerException {
		// The project is resolved first and the right checked after. The exception text joins the
		// user key, the verb phrase and the project key, for example "user 7 cannot update project
		// team 42".
		ProjectPath pp = computeProjectPath(cont, fs);
		if (!pp.canManage()) {
			throw new AccessViolationServerException("user " + TMWMUtil.getUser(cont).getUserKey() + " cannot " + what
					+ " " + pp.getProjObjKey());
		}
		return pp;
	}

	private void viewProjects(WebContext cont) throws ServerException {
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		FormSetting fs = new FormSetting(cont.getRequest());
		// The project list and the create flag both depend on the current user, so two users of a
		// company can see different lists.
		cont.put("Projects", projectIF.getProjectsByUser(company.getCompanyKey(), user));
		cont.put("CanCreateProject", projectIF.canCreateProject(user));
		// The request values go back to the page, so the list's own form fields keep what was
		// sent.
		TMWMUtil.setFormSetting(cont, fs);
		TMWMUtil.setDisplay(cont, null, "projects", "projects");
	}

	private void setProject(WebContext cont) throws ServerException, SkipTemplateException {
		// The path is not kept here; p_view_proj resolves it again from the same request.
		computeProjectPath(cont, new FormSetting(cont.getRequest()));
		rm.forwardRequest(cont, "p_view_proj");
	}

	/**
	 * Fills the names most project pages read (pp, Project, ProjBase, Owner, CanManage); a handler
	 * that shows a project subpage without calling this leaves them empty.
	 */
	private void putProject(WebContext cont, ProjectPath pp) {
		Project proj = pp.getProject();
		cont.put("pp", pp);
		cont.put("Project", proj);
		cont.put("ProjBase", proj.getProjBase());
		cont.put("Owner", proj.getProjTeam().getOwner());
		cont.put("CanManage", pp.canManage());
	}

	private void viewProject(WebContext cont) throws ServerException {
		FormSetting fs = new FormSetting(cont.getRequest());
		ProjectPath pp = computeProjectPath(cont, fs);
		// Called on the path before its values are put into the page.
		pp.toProjectView();
		putProject(cont, pp);
		// The sorted member list, the same one the team page shows.
		cont.put("ProjMembers", pp.getProject().getProjTeam().getSortedProjMembers());
		TMWMUtil.setFormSetting(cont, fs);
		TMWMUtil.setDisplay(cont, null, "p_view_proj", "p_view_proj");
	}

	private void viewProjectBasicInfo(WebContext cont) throws ServerException {
		FormSetting fs = new FormSetting(cont.getRequest());
		ProjectPath pp = computeProjectPath(cont, fs);
		putProject(cont, pp);
		cont.put("Attributes", projectIF.getBasicBiaDetail(pp.getProject()));
		TMWMUtil.setDisplay(cont, null, "p_view_proj_basic_info", "p_view_proj_basic_info");
	}

	private void viewProjectReporting(WebContext cont) throws ServerException {
		FormSetting fs = new FormSetting(cont.getRequest());
		ProjectPath pp = computeProjectPath(cont, fs);
		putProject(cont, pp);
		cont.put("Attributes", projectIF.getReportBiaDetail(pp.getProject()));
		// Uses the basic-info subpage with the reporting attributes; only the menu argument
		// differs from viewProjectBasicInfo.
		TMWMUtil.setDisplay(cont, null, "p_view_proj_reporting", "p_view_proj_basic_info");
	}

	private void viewProjectMilestone(WebContext cont) throws ServerException {
		FormSetting fs = new FormSetting(cont.getRequest());
		ProjectPath pp = computeProjectPath(cont, fs);
		putProject(cont, pp);
		// Every task of the project is scanned and those flagged as milestones are kept in load
		// order. A project without milestones gets an empty list, not a missing value.
		List milestones = new ArrayList();
		for (TaskBase task : projectIF.loadTasks(pp.getProjObjKey())) {
			if (task.isMilestone()) {
				milestones.add(task);
			}
		}
		cont.put("Milestones", milestones);
		TMWMUtil.setDisplay(cont, null, "p_view_proj_milestone", "p_view_proj_milestone");
	}

	/**
	 * The ways to start a project: blank, from a template or as a copy of a project.
	 */
	private void newProject0(WebContext cont) throws ServerException {
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		// The same create right is checked in newProject, doNewProject's service and importMpp, so
		// each path to a new project refuses a user without it.
		if (!projectIF.canCreateProject(user)) {
			throw new AccessViolationServerException("user " + user.getUserKey() + " has no auth to create projects");
		}
		// Templates and the user's visible projects are the two sources a new project can start
		// from.
		cont.put("ProjectTemplates", projTemplateIF.loadProjTemplates(company));
		cont.put("Projects", projectIF.getProjectsByUser(company.getCompanyKey(), user));
		TMWMUtil.setDisplay(cont, null, "p_new_proj0", "p_new_proj0");
	}

	private void newProject(WebContext cont) throws ServerException {
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		FormSetting fs = new FormSetting(cont.getRequest());
		if (!projectIF.canCreateProject(user)) {
			throw new AccessViolationServerException("user " + user.getUserKey() + " has no auth to create projects");
		}
		// clone_proj_key defaults to -1, so only a positive key loads a project to copy; 0 or a
		// missing key means a blank or template start.
		int cloneProjKey = fs.getInt("clone_proj_key", -1);
		if (cloneProjKey > 0) {
			// The lookup is by the current company, so a key it does not find comes back null and
			// is refused.
			Project cloneProj = projectIF.getProject(company, cloneProjKey);
			if (cloneProj == null) {
				throw new InvalidParameterServerException("invalid proj key " + cloneProjKey);
			}
			cont.put("CloneProject", cloneProj.getProjBase());
		}
		// The owner defaults to the current user only when the form has not sent one, so a
		// redisplayed form keeps the chosen owner.
		if (!fs.containsKey("proj_owner_id")) {
			fs.put("proj_owner_id", user.getUserID());
		}
		TMWMUtil.setFormSetting(cont, fs);
		TMWMUtil.setDisplay(cont, null, "p_new_proj0", "p_new_proj");
	}

	private void doNewProject(WebContext cont) throws ServerException, SkipTemplateException {
		if (isCancel(cont)) {
			rm.forwardRequest(cont, "projects");
			return;
		}
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		FormSetting fs = new FormSetting(cont.getRequest());
		int projObjKey;
		try {
			// createProject checks the fields and returns the new project's key; on a
			// ValidationException nothing is cached and the filled form is shown again.
			projObjKey = projectIF.createProject(user, company, fs);
		} catch (ValidationException ve) {
			TMWMUtil.setValidationMessages(cont, ve.getMessages());
			TMWMUtil.setFormSetting(cont, fs);
			TMWMUtil.setDisplay(cont, null, "p_new_proj0", "p_new_proj");
			return;
		}
		TMWMUtil.setDoneMessage(cont, "msg.done.new_project");
		// The new project becomes the cached path, so the continue button's p_view_proj opens it;
		// the button also carries the key as pkey.
		ProjectPath pp = new ProjectPath(company, user, projObjKey);
		ProjectPath.cacheProjectPath(cont, session, pp);
		TMWMUtil.setDoneButton(cont, 1, "button.continue", "p_view_proj", "pkey", String.valueOf(projObjKey));
		TMWMUtil.setDisplay(cont, null, "p_view_proj", null);
	}

	private void updateProject(WebContext cont) throws ServerException {
		FormSetting fs = new FormSetting(cont.getRequest());
		// Opening the update form already requires the manage right, so a user without it never
		// sees the form.
		ProjectPath pp = computeManagedProjectPath(cont, fs, "update project");
		putProject(cont, pp);
		TMWMUtil.setFormSetting(cont, fs);
		TMWMUtil.setDisplay(cont, null, "p_view_proj", "p_update_proj");
	}

	private void doUpdateProject(WebContext cont) throws ServerException, SkipTemplateException {
		if (isCancel(cont)) {
			rm.forwardRequest(cont, "p_view_proj");
			return;
		}
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		FormSetting fs = new FormSetting(cont.getRequest());
		// The right is checked again on submit, because the request can be sent without going
		// through the form.
		ProjectPath pp = computeManagedProjectPath(cont, fs, "update project");
		try {
			// On failure the project values are put back before the form is shown, since the
			// update form reads them as well as the submitted fields.
			projectIF.updateProject(user, company, pp.getProject(), fs);
		} catch (ValidationException ve) {
			putProject(cont, pp);
			TMWMUtil.setValidationMessages(cont, ve.getMessages());
			TMWMUtil.setFormSetting(cont, fs);
			TMWMUtil.setDisplay(cont, null, "p_view_proj", "p_update_proj");
			return;
		}
		// Only after a successful update is the session's cached project reset, so the next page
		// reads the stored values.
		pp.resetCachedProject(cont, session);
		TMWMUtil.setDoneMessage(cont, "msg.done.update_project");
		TMWMUtil.setDoneButton(cont, 1, "button.continue", "p_view_proj", null, null);
		TMWMUtil.setDisplay(cont, null, "p_view_proj", null);
	}

	private void viewTeam(WebContext cont) throws ServerException {
		Company company = TMWMUtil.getCompany(cont);
		FormSetting fs = new FormSetting(cont.getRequest());
		ProjectPath pp = computeProjectPath(cont, fs);
		// Called before the team is read from pp, so the page shows the team as it stands after
		// this reset for the project key.
		projectIF.resetProjTeamByProjectKey(company, pp.getProjObjKey());
		putProject(cont, pp);
		cont.put("ProjTeam", pp.getProject().getProjTeam());
		cont.put("ProjMembers", pp.getProject().getProjTeam().getSortedProjMembers());
		TMWMUtil.setDisplay(cont, null, "p_view_team", "p_view_team");
	}

	/**
	 * The form that asks the role, the kind of members and a worker's rights (p_add_team_menu), as
	 * ws_add_team_menu asks them for a worksheet.
	 */
	private void addTeamMenu(WebContext cont) throws ServerException {
		// Opening the menu needs the same manage right as the later add steps.
		putProject(cont, computeManagedProjectPath(cont, new FormSetting(cont.getRequest()), "update project team"));
		TMWMUtil.setDisplay(cont, null, "p_view_team", "p_add_team_menu");
	}

	/**
	 * Keeps the role (auth: 1 manager, 2 worker, 3 guest) and the kind of members (type: 1
	 * organisation, 2 personnel, 3 human resources, 4 user groups) in the session for
	 * p_do_add_team, then shows the members to choose from.
	 */
	private void addTeam(WebContext cont) throws ServerException, SkipTemplateException {
		Domain domain = TMWMUtil.getDomain(cont);
		Company company = TMWMUtil.getCompany(cont);
		FormSetting fs = new FormSetting(cont.getRequest());
		if (isCancel(cont)) {
			rm.forwardRequest(cont, "p_view_team");
			return;
		}
		ProjectPath pp = computeManagedProjectPath(cont, fs, "update project team");
		int type = fs.getInt("type", -1);
		int auth = fs.getInt("auth", -1);
		// A function (job title) is kept only for the worker role; other roles get an empty one.
		String function = auth == AppConstants.TEAM_USER_AUTH_TEAM_WORK ? fs.getValue("function", "") : "";
		// The last choices are read from the session so that a step coming back to p_add_team
		// without type and auth (for example doAddTeam forwarding after an error) shows the same
		// list again.
		Integer lastAuth = (Integer) session.getAttribute(cont, domain.getDomainID(), "doAddTeamUserAuth");
		Integer lastType = (Integer) session.getAttribute(cont, domain.getDomainID(), "doAddTeamUserType");
		// Falls back only when both fields are missing and both were stored; with one field sent
		// or nothing stored, the missing one stays -1 and the menu is shown.
		if (type == -1 && auth == -1 && lastAuth != null && lastType != null) {
			auth = lastAuth.intValue();
			type = lastType.intValue();
			String lastFunction = (String) session.getAttribute(cont, domain.getDomainID(), "setTeamUserFunction");
			if (lastFunction != null) {
				function = lastFunction;
			}
		}
		if (auth == -1 || type == -1) {
			putProject(cont, pp);
			TMWMUtil.setDisplay(cont, null, "p_view_team", "p_add_team_menu");
			return;
		}
		// Stored for p_do_add_team, which refuses to run without them, and for later returns to
		// this page.
		session.setAttribute(cont, domain.getDomainID(), "doAddTeamUserAuth", Integer.valueOf(auth));
		session.setAttribute(cont, domain.getDomainID(), "doAddTeamUserType", Integer.valueOf(type));
		session.setAttribute(cont, domain.getDomainID(), "setTeamUserFunction", function);
		cont.put("auth", Integer.valueOf(auth));
		cont.put("m_type", Integer.valueOf(type));
		cont.put("function", function);
		// Organisation and human-resource members are chosen on their own pages, which then post
		// to p_do_add_team with these session values.
		if (type == AppConstants.TEAM_FORM_TYPE_OBS) {
			rm.forwardRequest(cont, "rm_obs_tree_select_team");
			return;
		}
		if (type == AppConstants.TEAM_FROM_TYPE_RBS) {
			rm.forwardRequest(cont, "p_set_team_hr");
			return;
		}
		// Keys are the member's type followed by its key; the checks below compare them with "U"
		// plus a user key and "G" plus a group key.
		List<String> inTeam = new ArrayList<String>();
		for (ProjMember member : pp.getProject().getProjTeam().getProjMembers()) {
			inTeam.add(member.getType() + member.getMemberKey());
		}
		// The owner is added too, so the owner is never offered even if not among the listed
		// members.
		inTeam.add("U" + pp.getProject().getProjBase().getProjOwnerKey());
		List candidates = new ArrayList();
		// For user groups only groups that are not suspended and not yet in the team are offered;
		// every other type lists the company's active users not yet in the team.
		if (type == AppConstants.TEAM_FORM_TYPE_USER_GROUP) {
			for (Object o : userIF.getUserGroups(company)) {
				UserGroup group = (UserGroup) o;
				if (!group.isSuspended() && !inTeam.contains("G" + group.getGroupKey())) {
					candidates.add(group);
				}
			}
		} else {
			for (User u : userIF.getActiveUsers(company.getCompanyKey())) {
				if (!inTeam.contains("U" + u.getUserKey())) {
					candidates.add(u);
				}
			}
		}
		cont.put("Candidates", candidates);
		TMWMUtil.setDisplay(cont, null, "p_view_team", "p_add_team");
	}

	/**
	 * Human resources as team members: the resources of the company to choose from (type 3).
	 */
	private void setTeamHumanResource(WebContext cont) throws ServerException {
		Domain domain = TMWMUtil.getDomain(cont);
		Company company = TMWMUtil.getCompany(cont);
		FormSetting fs = new FormSetting(cont.getRequest());
		computeManagedProjectPath(cont, fs, "update project team");
		// An auth stored by an earlier step wins; only when none is stored does the form's auth,
		// defaulting to the worker role, get stored.
		if (session.getAttribute(cont, domain.getDomainID(), "doAddTeamUserAuth") == null) {
			session.setAttribute(cont, domain.getDomainID(), "doAddTeamUserAuth",
					Integer.valueOf(fs.getInt("auth", AppConstants.TEAM_USER_AUTH_TEAM_WORK)));
		}
		// The type is forced to human resources, so doAddTeam treats the submitted keys as
		// resource keys.
		session.setAttribute(cont, domain.getDomainID(), "doAddTeamUserType", Integer.valueOf(AppConstants.TEAM_FROM_TYPE_RBS));
		// Every human resource of the company is offered; no team member is filtered out here,
		// unlike addTeam.
		cont.put("Candidates", resourceIF.getHumanResources(company.getCompanyKey()));
		cont.put("m_type", Integer.valueOf(AppConstants.TEAM_FROM_TYPE_RBS));
		TMWMUtil.setDisplay(cont, null, "p_view_team", "p_add_team");
	}

	private void doAddTeam(WebContext cont) throws ServerException, SkipTemplateException {
		if (isCancel(cont)) {
			rm.forwardRequest(cont, "p_view_team");
			return;
		}
		Company company = TMWMUtil.getCompany(cont);
		Domain domain = TMWMUtil.getDomain(cont);
		User user = TMWMUtil.getUser(cont);
		FormSetting fs = new FormSetting(cont.getRequest());
		ProjectPath pp = computeManagedProjectPath(cont, fs, "update project team");
		Integer userType = (Integer) session.getAttribute(cont, domain.getDomainID(), "doAddTeamUserType");
		Integer userCategory = (Integer) session.getAttribute(cont, domain.getDomainID(), "doAddTeamUserAuth");
		// Without the type and role stored by addTeam or setTeamHumanResource (session ended, or
		// the do step called directly) the request is refused.
		if (userType == null || userCategory == null) {
			throw new InvalidParameterServerException("no member type chosen");
		}
		Project proj = pp.getProject();
		List<String> personsKeyList = tokens(fs, "Persons");
		List<String> orgKeyList = tokens(fs, "selectedOrgKeys");
		List<Resource> resourceList = null;
		// For human resources the checked keys are resource keys: each resource is loaded and its
		// root object key becomes the member key, and the loaded resources go to updateTeam as
		// well.
		if (userType.intValue() == AppConstants.TEAM_FROM_TYPE_RBS) {
			resourceList = resourceIF.getHumanResourcesByResKeys(company.getCompanyKey(), personsKeyList);
			List<String> rootKeys = new ArrayList<String>();
			for (Resource resource : resourceList) {
				rootKeys.add("" + resource.getRootObjKey());
			}
			personsKeyList = rootKeys;
		}
		// Nothing checked leads back to p_add_team with a message; that page reuses the stored
		// type and role, so the same list shows again.
		if (personsKeyList.isEmpty() && orgKeyList.isEmpty()) {
			TMWMUtil.setValidationMessage(cont, userType.intValue() == AppConstants.TEAM_FORM_TYPE_USER_GROUP
					? "msg.validation.pteam_proj_team_please_check_user_group"
					: "msg.validation.pteam_proj_team_please_check_personnels");
			rm.forwardRequest(cont, "p_add_team");
			return;
		}
		List<ProjMember> members = proj.getProjTeam().getProjMembers();
		// updateTeam receives whole team lists: every current member in its role plus the new keys
		// in the chosen role.
		teamToFS(fs, members, null, userCategory.intValue(), personsKeyList, orgKeyList);
		// The function stored by addTeam replaces any function field of this request.
		String function = (String) session.getAttribute(cont, domain.getDomainID(), "setTeamUserFunction");
		if (function != null) {
			fs.put("function", function);
		}
		try {
			// On a ValidationException the team is left as it was and the chooser is shown again.
			projectIF.updateTeam(company, user, proj, members, fs, resourceList);
		} catch (ValidationException e) {
			TMWMUtil.setValidationMessages(cont, e.getMessages());
			rm.forwardRequest(cont, "p_add_team");
			return;
		}
		// The cached project is reset only after a successful update, so the team page reads the
		// new members.
		pp.resetCachedProject(cont, session);
		TMWMUtil.setDoneMessage(cont, "msg.done.add_proj_team");
		TMWMUtil.setDoneButton(cont, 1, "button.continue", "p_view_team", null, null);
		TMWMUtil.setDisplay(cont, null, "p_view_team", null);
	}

	/**
	 * Puts the team lists that ProjectIF.updateTeam reads (management_team, worker_team,
	 * guest_team and the _org lists) into fs: the members but those in excluded ("U12", "G3"),
	 * and the given users and organisations in the role category (1 manager, 2 worker, 3 guest).
	 */
	private void teamToFS(FormSetting fs, List<ProjMember> members, List<String> excluded, int category,
			List<String> personsKeyList, List<String> orgKeyList) {
		// Three buckets each for users and organisations: index 0 manager, 1 worker, 2 guest.
		List<List<String>> users = new ArrayList<List<String>>();
		List<List<String>> orgs = new ArrayList<List<String>>();
		for (int i = 0; i < 3; i++) {
			users.add(new ArrayList<String>());
			orgs.add(new ArrayList<String>());
		}
		for (ProjMember member : members) {
			// excluded holds keys such as "U12"; a member whose type plus key matches is left out
			// of every list.
			if (excluded != null && excluded.contains(member.getType() + member.getMemberKey())) {
				continue;
			}
			MemberProjRole role = member.getMemberProjRole();
			// A role that is none of manage-only, work-only or browse-only gets index -1 and the
			// member goes into no list.
			int index = role.canManageOnly() ? 0 : role.canWorkOnly() ? 1 : role.canBrowseOnly() ? 2 : -1;
			if (index >= 0) {
				(member.isOrganization() ? orgs : users).get(index).add("" + member.getMemberKey());
			}
		}
		// Only categories 1 to 3 add keys; doDeleteTeam passes 0 and null lists, which are then
		// never read. Example: managers 5 and 8 plus worker organisation 3, adding user 12 as
		// worker (2), gives management_team "5,8", worker_team "12" and worker_org "3".
		if (category >= 1 && category <= 3) {
			users.get(category - 1).addAll(personsKeyList);
			orgs.get(category - 1).addAll(orgKeyList);
		}
		fs.put("management_team", CtuUtil.joinTokens(users.get(0), ","));
		fs.put("worker_team", CtuUtil.joinTokens(users.get(1), ","));
		fs.put("guest_team", CtuUtil.joinTokens(users.get(2), ","));
		fs.put("management_org", CtuUtil.joinTokens(orgs.get(0), ","));
		fs.put("worker_org", CtuUtil.joinTokens(orgs.get(1), ","));
		fs.put("guest_org", CtuUtil.joinTokens(orgs.get(2), ","));
	}

	/**
	 * Removes the members checked in deleteTeam (type and key, e.g. "U12,G3").
	 */
	private void doDeleteTeam(WebContext cont) throws ServerException, SkipTemplateException {
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		FormSetting fs = new FormSetting(cont.getRequest());
		ProjectPath pp = computeManagedProjectPath(cont, fs, "update project team");
		// Keys are type plus member key, such as "U12" or "G3", the same form teamToFS compares
		// with.
		List<String> deleteTeam = tokens(fs, "deleteTeam");
		// Nothing checked leads back to the update page with a message and changes nothing.
		if (deleteTeam.isEmpty()) {
			TMWMUtil.setValidationMessage(cont, "msg.validation.pteam_proj_team_please_check_team_user");
			rm.forwardRequest(cont, "p_update_team");
			return;
		}
		List<ProjMember> members = pp.getProject().getProjTeam().getProjMembers();
		// Category 0 adds no one, so the lists hold the current members minus the checked ones.
		teamToFS(fs, members, deleteTeam, 0, null, null);
		try {
			projectIF.updateTeam(company, user, pp.getProject(), members, fs, null);
		} catch (ValidationException e) {
			TMWMUtil.setValidationMessages(cont, e.getMessages());
			rm.forwardRequest(cont, "p_update_team");
			return;
		}
		// After a removal the team held for the project key is reset as well as the session's
		// cached project.
		projectIF.resetProjTeamByProjectKey(company, pp.getProjObjKey());
		pp.resetCachedProject(cont, session);
		TMWMUtil.setDoneMessage(cont, "msg.done.update_proj_team");
		TMWMUtil.setDoneButton(cont, 1, "button.continue", "p_view_team", null, null);
		TMWMUtil.setDisplay(cont, null, "p_view_team", null);
	}

	private void updateTeam(WebContext cont) throws ServerException {
		Domain domain = TMWMUtil.getDomain(cont);
		FormSetting fs = new FormSetting(cont.getRequest());
		ProjectPath pp = computeManagedProjectPath(cont, fs, "update project team");
		// The sorted list goes to the page and into the session; the returned uid goes into the
		// form as cache_uid, so the submit works on the same list the page showed.
		List<ProjMember> teamMembers = pp.getProject().getProjTeam().getSortedProjMembers();
		putProject(cont, pp);
		cont.put("ProjMembers", teamMembers);
		String uid = session.cacheObjectToSession(cont, domain.getDomainID(), teamMembers);
		fs.put("cache_uid", uid);
		// Fills the role lists as keys separated by spaces, each followed by one, for example "5 8
		// "; teamToFS builds the same names with commas.
		projectTeamToFS(fs, teamMembers);
		TMWMUtil.setFormSetting(cont, fs);
		TMWMUtil.setDisplay(cont, null, "p_view_team", "p_update_team");
	}

	private void projectTeamToFS(FormSetting fs, List<ProjMember> team) {
		StringBuilder mgmtTeam = new StringBuilder();
		StringBuilder workerTeam = new StringBuilder();
		StringBuilder guests = new StringBuilder();
		for (ProjMember member : team) {
			MemberProjRole upr = member.getMemberProjRole();
			// A member matching none of the three role tests appears in no list.
			if (upr.canManageOnly()) {
				mgmtTeam.append(member.getMemberKey()).append(" ");
			} else if (upr.canWorkOnly()) {
				workerTeam.append(member.getMemberKey()).append(" ");
			} else if (upr.canBrowseOnly()) {
				guests.append(member.getMemberKey()).append(" ");
			}
		}
		fs.put("management_team", mgmtTeam.toString());
		fs.put("worker_team", workerTeam.toString());
		fs.put("guest_team", guests.toString());
	}

	private void doUpdateTeam(WebContext cont) throws ServerException, SkipTemplateException {
		if (isCancel(cont)) {
			rm.forwardRequest(cont, "p_view_team");
			return;
		}
		Company company = TMWMUtil.getCompany(cont);
		Domain domain = TMWMUtil.getDomain(cont);
		User user = TMWMUtil.getUser(cont);
		FormSetting fs = new FormSetting(cont.getRequest());
		ProjectPath pp = computeManagedProjectPath(cont, fs, "update project team");
		// The uid names the list updateTeam stored; a missing or expired entry is refused.
		String cacheUID = fs.getValue("cache_uid");
		List team = (List) session.getAttribute(cont, domain.getDomainID(), cacheUID);
		if (team == null) {
			throw new InvalidParameterServerException("invalid cache_uid");
		}
		try {
			// The cached list and the form go first through filterUpdateTeamUser and then to
			// updateTeam, both inside the try, so a ValidationException from either stops the
			// save.
			projectIF.filterUpdateTeamUser(team, fs);
			projectIF.updateTeam(company, user, pp.getProject(), team, fs, null);
		} catch (ValidationException ve) {
			// updateTeam rebuilds the page and caches the list again under a new uid; the messages
			// and the submitted form are set after it, so the user's entries replace the ones it
			// filled in.
			updateTeam(cont);
			TMWMUtil.setValidationMessages(cont, ve.getMessages());
			TMWMUtil.setFormSetting(cont, fs);
			return;
		}
		// The cached list is removed only after a successful save.
		session.removeAttribute(cont, domain.getDomainID(), cacheUID);
		pp.resetCachedProject(cont, session);
		TMWMUtil.setDoneMessage(cont, "msg.done.update_proj_team");
		TMWMUtil.setDoneButton(cont, 1, "button.continue", "p_view_team", null, null);
		TMWMUtil.setDisplay(cont, null, "p_view_team", null);
	}

	/**
	 * The update form of a configuration step sends only its own fields; the project's name and
	 * owner, which ProjectIF.updateProject checks, come from the project.
	 */
	private void putProjectForm(FormSetting fs, Project proj) {
		// Fields already in the form win; only missing ones are filled from the project, so a form
		// that does send a name keeps it.
		if (!fs.containsKey("proj_name")) {
			fs.put("proj_name", proj.getProjBase().getProjName());
		}
		if (!fs.containsKey("proj_owner_id")) {
			fs.put("proj_owner_id", proj.getProjBase().getProjOwnerID());
		}
	}

	private void viewConfig(WebContext cont) throws ServerException {
		Company company = TMWMUtil.getCompany(cont);
		FormSetting fs = new FormSetting(cont.getRequest());
		ProjectPath pp = computeProjectPath(cont, fs);
		putProject(cont, pp);
		// The license decides which parts of the configuration the page offers, such as the
		// workflow module.
		LicenseKey licenseKey = licenseIF.getLicenseKey(company);
		cont.put("LicenseKey", licenseKey);
		cont.put("HasWorkflowModule", licenseKey.hasWorkflowModule());
		cont.put("ExternalLinks", pp.getProject().getExternalLinks());
		TMWMUtil.setFormSetting(cont, fs);
		TMWMUtil.setDisplay(cont, null, "p_view_config", "p_view_config");
	}

	private void updateConfig(WebContext cont) throws ServerException {
		FormSetting fs = new FormSetting(cont.getRequest());
		ProjectPath pp = computeManagedProjectPath(cont, fs, "update project configuration");
		putProject(cont, pp);
		TMWMUtil.setFormSetting(cont, fs);
		TMWMUtil.setDisplay(cont, null, "p_view_config", "p_update_config");
	}

	/**
	 * Labels, access checks, tiers and the enabled UDA sets (enable_udaset_N) of the project
	 * through ProjectIF.updateProject.
	 */
	private void doUpdateConfig(WebContext cont) throws ServerException, SkipTemplateException {
		if (isCancel(cont)) {
			rm.forwardRequest(cont, "p_view_config");
			return;
		}
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		FormSetting fs = new FormSetting(cont.getRequest());
		ProjectPath pp = computeManagedProjectPath(cont, fs, "update project configuration");
		// Must come before updateProject, whose checks of name and owner would otherwise fail on a
		// form that does not carry them.
		putProjectForm(fs, pp.getProject());
		try {
			projectIF.updateProject(user, company, pp.getProject(), fs);
		} catch (ValidationException ve) {
			// The project values go back with the messages so the form can be shown again as it
			// was sent.
			putProject(cont, pp);
			TMWMUtil.setValidationMessages(cont, ve.getMessages());
			TMWMUtil.setFormSetting(cont, fs);
			TMWMUtil.setDisplay(cont, null, "p_view_config", "p_update_config");
			return;
		}
		pp.resetCachedProject(cont, session);
		TMWMUtil.setDoneMessage(cont, "msg.done.update_proj_config");
		TMWMUtil.setDoneButton(cont, 1, "button.continue", "p_view_config", null, null);
		TMWMUtil.setDisplay(cont, null, "p_view_config", null);
	}

	private void viewStatusListConfig(WebContext cont) throws ServerException {
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		FormSetting fs = new FormSetting(cont.getRequest());
		ProjectPath pp = computeProjectPath(cont, fs);
		putProject(cont, pp);
		// A ValidationException still shows the page, with its messages and without StatusList.
		try {
			cont.put("StatusList",
					iterationIF.getProjectStatusList(company.getCompanyKey(), user.getUserKey(), pp.getProjObjKey()));
		} catch (ValidationException ve) {
			TMWMUtil.setValidationMessages(cont, ve.getMessages());
		}
		TMWMUtil.setDisplay(cont, null, "p_view_config", "p_update_status_list_config");
	}

	private void setTaskKeyIndex(WebContext cont, boolean isSda) throws ServerException, SkipTemplateException {
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		FormSetting fs = new FormSetting(cont.getRequest());
		ProjectPath pp = computeManagedProjectPath(cont, fs, "set task key index");
		try {
			// The index fields are read from the form by setTaskKeyIndex; on a ValidationException
			// the configuration page is shown with its messages.
			projectIF.setTaskKeyIndex(user, company, pp.getProject(), fs, isSda);
		} catch (ValidationException ve) {
			TMWMUtil.setValidationMessages(cont, ve.getMessages());
			rm.forwardRequest(cont, "p_view_config");
			return;
		}
		pp.resetCachedProject(cont, session);
		TMWMUtil.setDoneMessage(cont, "msg.done.update_proj_config");
		TMWMUtil.setDoneButton(cont, 1, "button.continue", "p_view_config", null, null);
		TMWMUtil.setDisplay(cont, null, "p_view_config", null);
	}

	/**
	 * The unique constraint of a UDA set (uda_set): the checked fields of unique_constraint,
	 * joined as ProjectIF.makeConstraints joins them.
	 */
	private void setTopicUniqueConstraint(WebContext cont) throws ServerException {
		Company company = TMWMUtil.getCompany(cont);
		FormSetting fs = new FormSetting(cont.getRequest());
		ProjectPath pp = computeManagedProjectPath(cont, fs, "set unique constraint");
		// Each checked field is added to the same builder by ProjectIF.makeConstraints; with none
		// checked an empty constraint is stored.
		StringBuilder constraint = new StringBuilder();
		for (Object field : fs.getStrings("unique_constraint")) {
			projectIF.makeConstraints((String) field, constraint);
		}
		// uda_set defaults to 0 when the form does not send it.
		projectIF.setProjUniqueConstraint(company, pp.getProject(), fs.getInt("uda_set", 0), constraint.toString());
		pp.resetCachedProject(cont, session);
		TMWMUtil.setDoneMessage(cont, "msg.done.update_proj_config");
		TMWMUtil.setDoneButton(cont, 1, "button.continue", "p_view_config", null, null);
		TMWMUtil.setDisplay(cont, null, "p_view_config", null);
	}

	private void switchTaskFlow(WebContext cont, boolean enable) throws ServerException {
		Company company = TMWMUtil.getCompany(cont);
		FormSetting fs = new FormSetting(cont.getRequest());
		ProjectPath pp = computeProjectPath(cont, fs);
		LicenseKey licenseKey = licenseIF.getLicenseKey(company);
		// Only a manager changes the flag; the path itself comes from computeProjectPath, which
		// does not require the manage right.
		if (pp.canManage()) {
			if (enable) {
				projectIF.enableTaskFlowFlag(company.getCompanyKey(), pp.getProjObjKey());
			} else {
				projectIF.disableTaskFlowFlag(company.getCompanyKey(), pp.getProjObjKey());
			}
		}
		pp.resetCachedProject(cont, session);
		// Disabling shows the disabled label; enabling shows the enabled label when the license
		// has the workflow module and the unsupported-function message otherwise.
		TMWMUtil.setDoneMessage(cont, !enable ? "wm.label.proj_task_flow_disabled"
				: licenseKey.hasWorkflowModule() ? "wm.label.proj_task_flow_enabled" : "msg.license_unsupported_function");
		TMWMUtil.setDoneButton(cont, 1, "button.continue", "p_view_config", null, null);
		TMWMUtil.setDisplay(cont, null, "p_view_config", null);
	}

	private void switchPhoto(WebContext cont, boolean enable) throws ServerException {
		Company company = TMWMUtil.getCompany(cont);
		FormSetting fs = new FormSetting(cont.getRequest());
		ProjectPath pp = computeManagedProjectPath(cont, fs, "switch project photos");
		// The flag is set through ProjectIF by company and project key, then the session copy is
		// reset to show it.
		if (enable) {
			projectIF.enableProjPhoto(company.getCompanyKey(), pp.getProjObjKey());
		} else {
			projectIF.disableProjPhoto(company.getCompanyKey(), pp.getProjObjKey());
		}
		pp.resetCachedProject(cont, session);
		TMWMUtil.setDoneMessage(cont, "msg.done.update_proj_config");
		TMWMUtil.setDoneButton(cont, 1, "button.continue", "p_view_config", null, null);
		TMWMUtil.setDisplay(cont, null, "p_view_config", null);
	}

	/**
	 * Document security of the project on (doc_security Y) or off.
	 */
	private void setDocSecureParameters(WebContext cont) throws ServerException {
		Company company = TMWMUtil.getCompany(cont);
		FormSetting fs = new FormSetting(cont.getRequest());
		ProjectPath pp = computeManagedProjectPath(cont, fs, "set document security");
		// The value is normalised with N as the default, and security is on only when it comes out
		// as Y.
		projectIF.enableDocSecurity(company.getCompanyKey(), pp.getProjObjKey(),
				CtuUtil.normalizeYesNo(fs.getValue("doc_security"), "N").equals("Y"));
		pp.resetCachedProject(cont, session);
		TMWMUtil.setDoneMessage(cont, "msg.done.update_proj_config");
		TMWMUtil.setDoneButton(cont, 1, "button.continue", "p_view_config", null, null);
		TMWMUtil.setDisplay(cont, null, "p_view_config", null);
	}

	private void enableDocFlow(WebContext cont) throws ServerException {
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		FormSetting fs = new FormSetting(cont.getRequest());
		ProjectPath pp = computeManagedProjectPath(cont, fs, "enable document flow");
		// Turned on through DocIF for the acting user; the continue button leads to the flow page
		// rather than the configuration page.
		docIF.enableDocFlow(user, company.getCompanyKey(), pp.getProjObjKey());
		pp.resetCachedProject(cont, session);
		TMWMUtil.setDoneMessage(cont, "msg.done.update_proj_config");
		TMWMUtil.setDoneButton(cont, 1, "button.continue", "p_view_doc_flow", null, null);
		TMWMUtil.setDisplay(cont, null, "p_view_config", null);
	}

	private void viewDocFlow(WebContext cont) throws ServerException {
		Company company = TMWMUtil.getCompany(cont);
		FormSetting fs = new FormSetting(cont.getRequest());
		ProjectPath pp = computeProjectPath(cont, fs);
		putProject(cont, pp);
		// The flow is loaded by project and company key each time, not read from the cached
		// project.
		cont.put("ProjDocFlow", docIF.getProjDocFlow(pp.getProjObjKey(), company.getCompanyKey()));
		TMWMUtil.setDisplay(cont, null, "p_view_config", "p_view_doc_flow");
	}

	private void confirmTranslate(WebContext cont) throws ServerException {
		FormSetting fs = new FormSetting(cont.getRequest());
		// The confirmation page already needs the manage right that traditionalToHybrid checks.
		ProjectPath pp = computeManagedProjectPath(cont, fs, "turn into hybrid project");
		putProject(cont, pp);
		TMWMUtil.setDisplay(cont, null, "p_view_config", "confirm_translate");
	}

	/**
	 * A traditional project becomes hybrid as createProject makes a hybrid one: the company's hybrid
	 * iteration and the project's default statuses (IterationIF.getHybridIteration), then its type.
	 */
	private void traditionalToHybrid(WebContext cont) throws ServerException, SkipTemplateException {
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		FormSetting fs = new FormSetting(cont.getRequest());
		ProjectPath pp = computeManagedProjectPath(cont, fs, "turn into hybrid project");
		try {
			// Any management type other than "traditional" is refused with a message, so a hybrid
			// project is not converted twice.
			if (!"traditional".equals(projectIF.getProjectManagementType(pp.getProject().getProjBase()))) {
				throw new ValidationException("msg.validation.proj_not_traditional");
			}
			// Called for what it sets up; its result is not used. A ValidationException from it
			// leaves the type unchanged because the type is only written after it.
			iterationIF.getHybridIteration(company.getCompanyKey(), user.getUserKey(), pp.getProjObjKey());
		} catch (ValidationException ve) {
			TMWMUtil.setValidationMessages(cont, ve.getMessages());
			rm.forwardRequest(cont, "p_view_config");
			return;
		}
		// The type is written through the DAO, which ProjectIF does not see, so its cached project
		// is dropped first and the session path is reset after; without both, pages would still
		// show a traditional project.
		projectDao.setProjectManagementType(company.getCompanyKey(), pp.getProjObjKey(), "hybrid");
		projectIF.removeCachedProject(company.getCompanyKey(), pp.getProjObjKey());
		pp.resetCachedProject(cont, session);
		TMWMUtil.setDoneMessage(cont, "msg.done.traditional_hybrid");
		TMWMUtil.setDoneButton(cont, 1, "button.continue", "p_view_config", null, null);
		TMWMUtil.setDisplay(cont, null, "p_view_config", null);
	}

	/**
	 * The full-text search form of the project; p_search_show runs the query.
	 */
	private void textSearch(WebContext cont) throws ServerException {
		FormSetting fs = new FormSetting(cont.getRequest());
		ProjectPath pp = computeProjectPath(cont, fs);
		putProject(cont, pp);
		TMWMUtil.setFormSetting(cont, fs);
		// Shown under the project menu; the form keeps the request values so a search can be
		// changed and sent again.
		TMWMUtil.setDisplay(cont, null, "p_view_proj", "p_text_search");
	}

	/**
	 * Adds the project (action add) to the user's quick access list or removes it (delete).
	 */
	private void setQuickAccess(WebContext cont) throws ServerException, SkipTemplateException {
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		FormSetting fs = new FormSetting(cont.getRequest());
		ProjectPath pp = computeProjectPath(cont, fs);
		// action defaults to add; the project list shown next reflects the change.
		userIF.setQuickAccessProjects(company, user, pp.getProjObjKey(), fs.getValue("action", "add"));
		rm.forwardRequest(cont, "projects");
	}

	/**
	 * Spreads the planned hours of the project's tasks again over the days of their reservations.
	 */
	private void resplitNeededHours(WebContext cont) throws ServerException {
		Company company = TMWMUtil.getCompany(cont);
		FormSetting fs = new FormSetting(cont.getRequest());
		ProjectPath pp = computeManagedProjectPath(cont, fs, "resplit needed hours");
		// Every task key of the project is collected and passed at once; a project without tasks
		// passes an empty list.
		List<Integer> taskKeys = new ArrayList<Integer>();
		for (TaskBase task : projectIF.loadTasks(pp.getProjObjKey())) {
			taskKeys.add(task.getTaskObjKey());
		}
		resourceIF.resplitPlannedTimeToTaskReservedResourceUsages(company, pp.getProject(), taskKeys);
		TMWMUtil.setDoneMessage(cont, "msg.done.update_proj_config");
		// The done page and its continue button lead to the resource management page, not to
		// configuration.
		TMWMUtil.setDoneButton(cont, 1, "button.continue", "p_resource_management", null, null);
		TMWMUtil.setDisplay(cont, null, "p_resource_management", null);
	}

	/**
	 * The SPI or CPI warning and reminding values (and the SPI method) of the company, or of the
	 * project for a project command.
	 */
	private void updateParameterOf(WebContext cont, String index, boolean ofProject) throws ServerException {
		FormSetting fs = new FormSetting(cont.getRequest());
		cont.put("Index", index);
		putCompanySetting(cont);
		// Example: index cpi gives update_global_parameter_of_cpi, or
		// p_update_proj_parameter_of_cpi for a project.
		String command = "update_global_parameter_of_" + index;
		if (ofProject) {
			ProjectPath pp = computeManagedProjectPath(cont, fs, "update " + index + " parameters");
			putProject(cont, pp);
			command = "p_update_proj_parameter_of_" + index;
		}
		// A p_ command becomes p_do plus the rest after its first letter, so
		// p_update_proj_parameter_of_cpi gives p_do_update_proj_parameter_of_cpi; any other gets
		// do_ in front, giving do_update_global_parameter_of_cpi. Both are registered commands.
		cont.put("DoCommand", command.startsWith("p_") ? "p_do" + command.substring(1) : "do_" + command);
		TMWMUtil.setFormSetting(cont, fs);
		// Company settings are shown under the admin menu, project settings under the
		// configuration menu.
		TMWMUtil.setDisplay(cont, null, ofProject ? "p_view_config" : "admin", "update_parameter_of_index");
	}

	private void doUpdateParameterOf(WebContext cont, String index, boolean ofProject) throws ServerException {
		Company company = TMWMUtil.getCompany(cont);
		FormSetting fs = new FormSetting(cont.getRequest());
		// Project key 0 stands for the company-wide setting in updateSpiSetting and
		// updateCpiSetting.
		int projObjKey = 0;
		String menu = "admin";
		if (ofProject) {
			ProjectPath pp = computeManagedProjectPath(cont, fs, "update " + index + " parameters");
			projObjKey = pp.getProjObjKey();
			menu = "p_view_config";
		}
		if (index.equals("spi")) {
			statisticsIF.updateSpiSetting(company, fs, projObjKey);
		} else {
			statisticsIF.updateCpiSetting(company, fs, projObjKey);
		}
		if (ofProject) {
			// The session's cached path is reset so the project pages read the new values.
			ProjectPath.getCachedProjectPath(cont, session, true).resetCachedProject(cont, session);
		}
		TMWMUtil.setDoneMessage(cont, "msg.done.update_parameter_of_" + index);
		// The continue button returns to the same parameter form, company or project.
		TMWMUtil.setDoneButton(cont, 1, "button.continue",
				ofProject ? "p_update_proj_parameter_of_" + index : "update_global_parameter_of_" + index, null, null);
		TMWMUtil.setDisplay(cont, null, menu, null);
	}

	/**
	 * The company as stored now: the SPI/CPI update drops the company's cache entry by domain and
	 * company ID, so it is read by those.
	 */
	private void putCompanySetting(WebContext cont) {
		Company company = TMWMUtil.getCompany(cont);
		// Read by domain and company ID each time rather than taken from the request's company.
		cont.put("CompanySetting", companyIF.findCompany(company.getDomainId(), company.getCompanyId()));
	}

	private void viewIllustrationOf(WebContext cont, String index) throws ServerException {
		cont.put("Index", index);
		putCompanySetting(cont);
		// The menu name is built from the index, giving view_illustracation_of_spi or
		// view_illustracation_of_cpi.
		TMWMUtil.setDisplay(cont, null, "view_illustracation_of_" + index, "view_illustracation_of_index");
	}

	private void viewExternalLinks(WebContext cont, String subPage) throws ServerException {
		FormSetting fs = new FormSetting(cont.getRequest());
		// Viewing needs only the project; the edit page needs the manage right.
		ProjectPath pp = subPage.equals("p_view_external_links") ? computeProjectPath(cont, fs)
				: computeManagedProjectPath(cont, fs, "edit external links");
		putProject(cont, pp);
		cont.put("ExternalLinks", pp.getProject().getExternalLinks());
		TMWMUtil.setDisplay(cont, null, "p_view_external_links", subPage);
	}

	/**
	 * Stores the links as ProjectResource stores them ({"external_links": [{name, url}, ...]}):
	 * the present links and the new one (link_name, link_url), or the links of the form
	 * (link_name_N, link_url_N; an empty name drops the link).
	 */
	private void doSaveExternalLinks(WebContext cont, boolean add) throws ServerException, SkipTemplateException {
		Company company = TMWMUtil.getCompany(cont);
		FormSetting fs = new FormSetting(cont.getRequest());
		ProjectPath pp = computeManagedProjectPath(cont, fs, "edit external links");
		JSONArray links = new JSONArray();
		if (add) {
			// The present links are copied first, so adding one keeps the others in their order.
			List<JSONObject> present = pp.getProject().getExternalLinks();
			if (present != null) {
				for (JSONObject link : present) {
					links.put(link);
				}
			}
			// Both a name and a URL are required; otherwise the edit page is shown again with a
			// message and nothing is stored.
			if (fs.getValue("link_name").trim().isEmpty() || fs.getValue("link_url").trim().isEmpty()) {
				TMWMUtil.setValidationMessage(cont, "msg.validation.value_required");
				rm.forwardRequest(cont, "p_edit_external_links");
				return;
			}
			links.put(new JSONObject().put("name", fs.getValue("link_name").trim()).put("url",
					fs.getValue("link_url").trim()));
		} else {
			// Rows are read from index 0 upward and reading stops at the first missing
			// link_name_N; with rows 0 and 2 sent, only row 0 is read.
			for (int i = 0; fs.containsKey("link_name_" + i); i++) {
				if (!fs.getValue("link_name_" + i).trim().isEmpty()) {
					links.put(new JSONObject().put("name", fs.getValue("link_name_" + i).trim()).put("url",
							fs.getValue("link_url_" + i).trim()));
				}
			}
		}
		// The whole list is stored as one JSON text, for example
		// {"external_links":[{"name":"Spec","url":"..."}]}; an empty edit stores an empty array.
		projectIF.updateProjExternalLinks(company.getCompanyKey(), pp.getProjObjKey(),
				new JSONObject().put("external_links", links).toString());
		// The write goes past ProjectIF's cache, so its entry is dropped before the session path
		// is reset.
		projectIF.removeCachedProject(company.getCompanyKey(), pp.getProjObjKey());
		pp.resetCachedProject(cont, session);
		TMWMUtil.setDoneMessage(cont, "msg.done.update_proj_config");
		TMWMUtil.setDoneButton(cont, 1, "button.continue", "p_view_external_links", null, null);
		TMWMUtil.setDisplay(cont, null, "p_view_external_links", null);
	}

	/**
	 * The project's baselines, archived ones too, and the reasons logged when each was saved.
	 */
	private void editBaselineHistory(WebContext cont) throws ServerException {
		Company company = TMWMUtil.getCompany(cont);
		FormSetting fs = new FormSetting(cont.getRequest());
		ProjectPath pp = computeManagedProjectPath(cont, fs, "edit baseline history");
		putProject(cont, pp);
		// true includes archived baselines; the logs are those of kind "B" for this project.
		cont.put("Baselines", taskIF.loadScheduleDraftForBaseLine(company.getCompanyKey(), pp.getProjObjKey(), true));
		cont.put("BaselineLogs", taskIF.loadSCLogsByProject(pp.getProjObjKey(), "B"));
		TMWMUtil.setDisplay(cont, null, "p_edit_baseline_history", "p_edit_baseline_history");
	}

	/**
	 * Archives the baselines checked on the form (draft_key): they leave the lists of baselines to
	 * compare with and stay in the history.
	 */
	private void doEditBaselineHistory(WebContext cont) throws ServerException {
		Company company = TMWMUtil.getCompany(cont);
		FormSetting<?> fs = new FormSetting<>(cont.getRequest());
		ProjectPath pp = computeManagedProjectPath(cont, fs, "edit baseline history");
		// Each checked draft is archived one by one; with none checked nothing changes and the
		// done page is still shown.
		for (int draftKey : fs.getIntegers("draft_key")) {
			taskIF.archiveScheduleDraft(company.getCompanyKey(), pp.getProjObjKey(), draftKey);
		}
		TMWMUtil.setDoneMessage(cont, "msg.done.update_proj_config");
		TMWMUtil.setDoneButton(cont, 1, "button.continue", "p_edit_baseline_history", null, null);
		TMWMUtil.setDisplay(cont, null, "p_edit_baseline_history", null);
	}

	/**
	 * The company's names of the project roles, one properties text a language.
	 */
	private void editProjRoleName(WebContext cont) throws ServerException {
		Company company = TMWMUtil.getCompany(cont);
		CustomizedI18n roleName = null;
		try {
			// A company without stored role names gets an empty record, so the form opens blank
			// instead of failing.
			roleName = projectDao.loadProjectRoleName(company.getCompanyKey());
		} catch (EmptyResultDataAccessException e) {
			roleName = new CustomizedI18n();
		}
		cont.put("RoleName", roleName);
		TMWMUtil.setDisplay(cont, null, "admin", "edit_proj_role_name");
	}

	private void doEditProjRoleName(WebContext cont) throws ServerException {
		Company company = TMWMUtil.getCompany(cont);
		FormSetting fs = new FormSetting(cont.getRequest());
		// The whole record is rebuilt from the three language fields and stored for the company.
		CustomizedI18n roleName = new CustomizedI18n();
		roleName.setCompanyKey(company.getCompanyKey());
		roleName.setEn_us(fs.getValue("en_us"));
		roleName.setZh_tw(fs.getValue("zh_tw"));
		roleName.setZh_cn(fs.getValue("zh_cn"));
		projectDao.updateProjectRoleName(roleName);
		TMWMUtil.setDoneMessage(cont, "msg.done.edit_proj_role_name");
		TMWMUtil.setDoneButton(cont, 1, "button.continue", "edit_proj_role_name", null, null);
		TMWMUtil.setDisplay(cont, null, "admin", null);
	}

	private void viewProjTasksStatistics(WebContext cont) throws ServerException {
		Company company = TMWMUtil.getCompany(cont);
		FormSetting fs = new FormSetting(cont.getRequest());
		ProjectPath pp = computeProjectPath(cont, fs);
		putProject(cont, pp);
		cont.put("StateCounts", statisticsIF.showTaskStateStatisticsOfProject(company, pp.getProject()));
		cont.put("TaskStatistics", statisticsIF.loadTaskStatisticsByProj(company, pp.getProjObjKey()));
		TMWMUtil.setDisplay(cont, null, "p_view_proj", "view_proj_tasks_statistics_report");
	}

	private void viewProjTasksStatisticsDetail(WebContext cont) throws ServerException {
		Company company = TMWMUtil.getCompany(cont);
		FormSetting fs = new FormSetting(cont.getRequest());
		ProjectPath pp = computeProjectPath(cont, fs);
		putProject(cont, pp);
		cont.put("TaskStatistics",
				statisticsIF.loadTaskStatisticsByProjAndState(company, pp.getProjObjKey(), fs.getInt("state", 0)));
		TMWMUtil.setFormSetting(cont, fs);
		TMWMUtil.setDisplay(cont, null, "p_view_proj", "view_proj_tasks_statistics_report");
	}

	/**
	 * The conditions of a cross-project report: the projects the user can see.
	 */
	private void reportSetting(WebContext cont, String subPage) throws ServerException {
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		FormSetting fs = new FormSetting(cont.getRequest());
		// The projects are the current user's visible ones, the same list as the project page.
		cont.put("Projects", projectIF.getProjectsByUser(company.getCompanyKey(), user));
		TMWMUtil.setFormSetting(cont, fs);
		TMWMUtil.setDisplay(cont, null, "cross_projs_profile", subPage);
	}

	private List<Integer> queryScope(FormSetting fs) {
		List<Integer> keys = new ArrayList<Integer>();
		// Example: "12, 5" and "3" give 12, 5 and 3, which are trimmed, converted and sorted to 3,
		// 5, 12. A key that is not a number makes Integer.valueOf throw NumberFormatException.
		for (String key : tokens(fs, "query_scope")) {
			keys.add(Integer.valueOf(key.trim()));
		}
		Collections.sort(keys);
		return keys;
	}

	/**
	 * Task statistics of the projects in query_scope; the items named in display_item, and per
	 * project its tasks unless report_format is proj (the values the report mail shows too).
	 */
	private void showProjTasksStatisticsReport(WebContext cont) throws ServerException {
		Company company = TMWMUtil.getCompany(cont);
		FormSetting fs = new FormSetting(cont.getRequest());
		List<Integer> projObjKeys = queryScope(fs);
		CtuDate nowDate = new CtuDate();
		nowDate.setToToday();
		cont.put("nowDate", nowDate);
		for (String item : new String[] { "ordinary", "late", "delay", "complete", "future" }) {
			// Each item is on when its name appears anywhere in display_item; "late,complete"
			// turns on late and complete and leaves the other three off.
			cont.put(item, fs.getValue("display_item").indexOf(item) != -1);
		}
		// With format proj only the project totals are shown; otherwise, per project, its tasks,
		// its statistics and its base data are loaded into maps keyed by project key.
		boolean isShowProj = fs.getValue("report_format").equals("proj");
		if (!isShowProj) {
			HashMap taskByProjMap = new HashMap();
			HashMap taskStatisticsMap = new HashMap();
			HashMap projMap = new HashMap();
			for (int projObjKey : projObjKeys) {
				Project project = projectIF.getProject(company, projObjKey);
				taskByProjMap.put(projObjKey, taskIF.getTaskBaseMapByObjKey(project, 0));
				taskStatisticsMap.put(projObjKey, statisticsIF.loadTaskStatisticsByProj(company, projObjKey));
				projMap.put(projObjKey, project.getProjBase());
			}
			cont.put("projMap", projMap);
			cont.put("taskByProjMap", taskByProjMap);
			cont.put("taskStatisticsMap", taskStatisticsMap);
		}
		cont.put("isShowProj", isShowProj);
		cont.put("projKeyList", projObjKeys);
		cont.put("filteredProjStatisticses", statisticsIF.loadProjectStatisticsByProjObjKeys(company, projObjKeys));
		// Formats numbers by the server's default locale.
		cont.put("nf", NumberFormat.getInstance());
		TMWMUtil.setFormSetting(cont, fs);
		TMWMUtil.setDisplay(cont, null, "cross_projs_profile", "show_proj_tasks_statistics_report");
	}

	private void showProjScheduleStatisticsReport(WebContext cont) throws ServerException {
		Company company = TMWMUtil.getCompany(cont);
		FormSetting fs = new FormSetting(cont.getRequest());
		CtuDate nowDate = new CtuDate();
		nowDate.setToToday();
		cont.put("nowDate", nowDate);
		// The scope is the same sorted list of project keys that the task report reads.
		cont.put("scheduleStatisticsList", statisticsIF.loadScheduleStatisticsByProjObjKeys(company, queryScope(fs)));
		TMWMUtil.setFormSetting(cont, fs);
		TMWMUtil.setDisplay(cont, null, "cross_projs_profile", "show_proj_schedule_statistics_report");
	}

	/**
	 * Report type 1 is the cumulative cash flow, 2 the monthly AR/AP of the projects (projects),
	 * months created_at_0 to created_at_1; the charts and CSV of the last report come from the
	 * session.
	 */
	private void showFinancialReport(WebContext cont, int reportType) throws ServerException, SkipTemplateException {
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		FormSetting fs = new FormSetting(cont.getRequest());
		FinancialReportBuilder builder;
		try {
			// the report reads the months of both dates
			ValidationException ve = new ValidationException();
			BasicValidation.validateEmpty(fs, "created_at_0", false, ve);
			BasicValidation.validateEmpty(fs, "created_at_1", false, ve);
			if (ve.hasMessage()) {
				throw ve;
			}
			// The builder is inside the try as well, so a ValidationException from it also leads
			// back to the report's setting page.
			builder = new FinancialReportBuilder(company, fs, user, user.getResourceBundle(), reportType);
		} catch (ValidationException ve) {
			TMWMUtil.setValidationMessages(cont, ve.getMessages());
			rm.forwardRequest(cont, reportType == 1 ? "proj_cumulative_cash_flow_report_setting"
					: "proj_monthly_ar_ap_report_setting");
			return;
		}
		// The builder is kept under its report type and the company's domain ID; the chart and CSV
		// downloads read it from there, and each new show of that type replaces it.
		session.setAttribute(cont, company.getDomainId(), "FinancialReportBuilder" + reportType, builder);
		cont.put("ReportType", reportType);
		cont.put("Months", builder.getMonths());
		cont.put("LatterStageName", builder.getLatterStageName());
		cont.put("ViewDataList", builder.getViewDataList());
		TMWMUtil.setFormSetting(cont, fs);
		TMWMUtil.setDisplay(cont, null, "cross_projs_profile",
				reportType == 1 ? "show_proj_cumulative_cash_flow_report" : "show_proj_monthly_ar_ap_report");
	}

	private FinancialReportBuilder cachedFinancialReport(WebContext cont, int reportType) throws ServerException {
		FinancialReportBuilder builder = (FinancialReportBuilder) session.getAttribute(cont,
				TMWMUtil.getCompany(cont).getDomainId(), "FinancialReportBuilder" + reportType);
		// Refuses a download when no report of this type has been shown in the session.
		if (builder == null) {
			throw new InvalidParameterServerException("no financial report");
		}
		return builder;
	}

	private void saveFinancialChart(WebContext cont, int reportType) throws ServerException, SkipTemplateException {
		FinancialReportBuilder builder = cachedFinancialReport(cont, reportType);
		ResourceChart chart = reportType == 1 ? builder.getCumulativeCashFlowResourceChart()
				: builder.getMonthlyArApResourceChart();
		HttpServletResponse response = cont.getResponse();
		// The content type and file name are set before the stream is opened, since headers cannot
		// change once the body is being written.
		response.setContentType("image/png");
		response.addHeader("Content-Disposition", "attachment; filename="
				+ CtuUtil.getEncodingFileName(cont, reportType == 1 ? "CashFlow.png" : "ArAp.png"));
		try (OutputStream out = response.getOutputStream()) {
			// The chart is drawn as an 800 by 600 PNG straight into the response.
			chart.writeChartAsPNG(out, 800, 600);
		} catch (IOException e) {
			_cat.warn("fail to write financial chart", e);
		}
		// Thrown whether the write worked or not, so no page template is written after the image.
		throw new SkipTemplateException();
	}

	/**
	 * The chart values as CSV: series, period, value a line.
	 */
	private void saveFinancialCsv(WebContext cont, int reportType) throws ServerException, SkipTemplateException {
		FinancialReportBuilder builder = cachedFinancialReport(cont, reportType);
		StringBuilder csv = new StringBuilder();
		if (reportType == 1) {
			// One line per series and period, with no header row and CRLF endings; series 2,
			// period 3 and value 1500.0 give the line "2,3,1500.0".
			for (Map.Entry<Integer, Map<Integer, Double>> series : builder.getCashFlowLineChartValueData().entrySet()) {
				for (Map.Entry<Integer, Double> value : series.getValue().entrySet()) {
					csv.append(series.getKey()).append(',').append(value.getKey()).append(',').append(value.getValue())
							.append("\r\n");
				}
			}
		} else {
			// Each element is a map with series, category and value, written in that order.
			for (Object o : builder.getMonthlyArApChartValueData()) {
				Map value = (Map) o;
				csv.append(value.get("series")).append(',').append(value.get("category")).append(',')
						.append(value.get("value")).append("\r\n");
			}
		}
		HttpServletResponse response = cont.getResponse();
		response.setContentType("text/csv; charset=UTF-8");
		response.addHeader("Content-Disposition", "attachment; filename="
				+ CtuUtil.getEncodingFileName(cont, reportType == 1 ? "CashFlow.csv" : "ArAp.csv"));
		try (OutputStream out = response.getOutputStream()) {
			// The text is written as UTF-8, matching the charset given in the content type.
			out.write(csv.toString().getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			_cat.warn("fail to write financial csv", e);
		}
		throw new SkipTemplateException();
	}

	/**
	 * A new project from an MS Project file: the file and the fields of a new project.
	 */
	private void importMpp(WebContext cont) throws ServerException {
		User user = TMWMUtil.getUser(cont);
		FormSetting fs = new FormSetting(cont.getRequest());
		if (!projectIF.canCreateProject(user)) {
			throw new AccessViolationServerException("user " + user.getUserKey() + " has no auth to create projects");
		}
		// The owner defaults to the current user only when the form has not sent one, as in
		// newProject.
		if (!fs.containsKey("proj_owner_id")) {
			fs.put("proj_owner_id", user.getUserID());
		}
		TMWMUtil.setFormSetting(cont, fs);
		TMWMUtil.setDisplay(cont, null, "p_new_proj0", "p_import_mpp");
	}

	/**
	 * The project's MS Project exchange: import a file into it, or export it as MSPDI.
	 */
	private void mppExchange(WebContext cont) throws ServerException {
		FormSetting fs = new FormSetting(cont.getRequest());
		ProjectPath pp = computeProjectPath(cont, fs);
		// Exchange uses its own right, canImportMPP, not the manage right.
		if (!pp.canImportMPP()) {
			throw new AccessViolationServerException("user " + TMWMUtil.getUser(cont).getUserKey()
					+ " cannot exchange MS Project files of " + pp.getProjObjKey());
		}
		putProject(cont, pp);
		TMWMUtil.setFormSetting(cont, fs);
		TMWMUtil.setDisplay(cont, null, "p_view_proj", "p_mpp_exchange");
	}

	/**
	 * The uploaded file (mpp_file) makes a new project, or with update Y updates the cached
	 * project (importType, importMethod).
	 */
	private void doImportMpp(WebContext cont) throws ServerException, SkipTemplateException {
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		FormSetting fs = new FormSetting(cont.getRequest());
		// update Y imports into the current project; any other value makes a new project. The form
		// shown again on error follows the same choice.
		boolean update = fs.getValue("update").equals("Y");
		String form = update ? "p_mpp_exchange" : "p_import_mpp";
		try {
			// No uploaded file is a ValidationException, which leads back to the chosen form with
			// its message.
			if (!fs.hasUploadedFile()) {
				throw new ValidationException("msg.validation.mpp_file_required");
			}
			// the import reads MppFileName in the company's doc folder
			UploadedFile file = TMWMUtil.getUploadedFile(fs, companyIF.getCompanyBaseDir(company) + "/doc");
			fs.put("MppFileName", file.getFile().getName());
			if (update) {
				// The project and its right are resolved only for an update; an
				// AccessViolationServerException is not caught here.
				ProjectPath pp = computeProjectPath(cont, fs);
				if (!pp.canImportMPP()) {
					throw new AccessViolationServerException("user " + user.getUserKey()
							+ " cannot import MS Project files into " + pp.getProjObjKey());
				}
				projectIF.importMPPFileToUpdateProj(company, user, pp.getProjObjKey(), file.getFile().getName(),
						fs, user.getResourceBundle());
				// After an update the session copy of the project is reset so its page shows the
				// imported tasks.
				pp.resetCachedProject(cont, session);
			} else {
				int projObjKey = projectIF.importMPPFile(company, user, fs, user.getResourceBundle());
				// The new project becomes the cached path, so the continue button's p_view_proj
				// opens it.
				ProjectPath.cacheProjectPath(cont, session, new ProjectPath(company, user, projObjKey));
			}
		} catch (ValidationException ve) {
			TMWMUtil.setValidationMessages(cont, ve.getMessages());
			rm.forwardRequest(cont, form);
			return;
		}
		TMWMUtil.setDoneMessage(cont, update ? "msg.done.update_project" : "msg.done.new_project");
		TMWMUtil.setDoneButton(cont, 1, "button.continue", "p_view_proj", null, null);
		TMWMUtil.setDisplay(cont, null, "p_view_proj", null);
	}

	/**
	 * Answers whether a task of the project is locked, which an import would change (JSON).
	 */
	private void doCheckMppLock(WebContext cont) throws ServerException, SkipTemplateException {
		FormSetting fs = new FormSetting(cont.getRequest());
		ProjectPath pp = computeProjectPath(cont, fs);
		boolean locked = false;
		for (TaskBase task : projectIF.loadTasks(pp.getProjObjKey())) {
			// Any locked task makes the answer Y; a project without tasks answers N. Example:
			// {"isOK":"Y","locked":"N"}.
			locked = locked || task.isLocked();
		}
		JSONObject answer = new JSONObject();
		answer.put("isOK", "Y");
		answer.put("locked", locked ? "Y" : "N");
		writeJson(cont, answer);
	}

	private void writeJson(WebContext cont, JSONObject answer) throws SkipTemplateException {
		HttpServletResponse response = cont.getResponse();
		// The JSON text is written as UTF-8, matching the declared charset.
		response.setContentType("application/json; charset=UTF-8");
		try (OutputStream out = response.getOutputStream()) {
			out.write(answer.toString().getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			_cat.warn("fail to write the answer", e);
		}
		// Thrown whether the write worked or not, so the page template is never added after the
		// JSON.
		throw new SkipTemplateException();
	}

	private void doExportMspdi(WebContext cont) throws ServerException, SkipTemplateException {
		Company company = TMWMUtil.getCompany(cont);
		FormSetting fs = new FormSetting(cont.getRequest());
		ProjectPath pp = computeProjectPath(cont, fs);
		// The export produces a file whose contents are copied to the response and which is
		// deleted afterwards.
		File file = projectIF.exportProjToMspdi(company, pp.getProjObjKey());
		HttpServletResponse response = cont.getResponse();
		response.setContentType("application/xml");
		response.addHeader("Content-Disposition", "attachment; filename="
				+ CtuUtil.getEncodingFileName(cont, pp.getProject().getProjBase().getProjName() + ".xml"));
		try (OutputStream out = response.getOutputStream()) {
			Files.copy(file.toPath(), out);
		} catch (IOException e) {
			_cat.warn("fail to export project " + pp.getProjObjKey(), e);
		} finally {
			// The file is deleted in every case, also when copying fails.
			file.delete();
		}
		throw new SkipTemplateException();
	}

	/**
	 * The user's events across projects; an event without a project is the user's own.
	 */
	private void viewCrossProjsCalendar(WebContext cont) throws ServerException {
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		ProjectPath.getCachedProjectPath(cont, session, false);
		// All events of the user are loaded by user key, those of projects and the user's own.
		cont.put("EventList", eventIF.getAllEventListByUserKey(company, user.getUserKey()));
		TMWMUtil.setDisplay(cont, null, "cross_projs_cal", "cross_projs_cal");
	}

	private void addCrossProjsEvent(WebContext cont) throws ServerException {
		FormSetting fs = new FormSetting(cont.getRequest());
		// A date sent from the calendar becomes the event date of the new event.
		if (fs.getValue("date").length() > 0) {
			fs.put("event_date", fs.getValue("date"));
		}
		cont.put("Projects", projectIF.getProjectsByUser(TMWMUtil.getCompany(cont).getCompanyKey(),
				TMWMUtil.getUser(cont)));
		cont.put("action", "cross_projs_cal_do_add_event");
		TMWMUtil.setFormSetting(cont, fs);
		TMWMUtil.setDisplay(cont, null, "cross_projs_cal", "cross_projs_cal_add_event");
	}

	/**
	 * An event of the user, in the project keyProjects or in none (0).
	 */
	private void doAddCrossProjsEvent(WebContext cont) throws ServerException, SkipTemplateException {
		if (isCancel(cont)) {
			rm.forwardRequest(cont, "cross_projs_cal");
			return;
		}
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		FormSetting fs = new FormSetting(cont.getRequest());
		// keyProjects 0 (the default) makes a personal event; a positive key needs the work right
		// in that project.
		int projObjKey = fs.getInt("keyProjects", 0);
		if (projObjKey > 0 && !new ProjectPath(company, user, projObjKey).canWork()) {
			throw new AccessViolationServerException("user " + user.getUserKey() + " cannot add project event" + projObjKey);
		}
		try {
			// On a ValidationException the form is shown again with the project list and the same
			// action.
			eventIF.createEvent(user, company, fs);
		} catch (ValidationException ve) {
			TMWMUtil.setValidationMessages(cont, ve.getMessages());
			cont.put("Projects", projectIF.getProjectsByUser(company.getCompanyKey(), user));
			cont.put("action", "cross_projs_cal_do_add_event");
			TMWMUtil.setFormSetting(cont, fs);
			TMWMUtil.setDisplay(cont, null, "cross_projs_cal", "cross_projs_cal_add_event");
			return;
		}
		TMWMUtil.setDoneMessage(cont, "msg.done.new_event");
		TMWMUtil.setDoneButton(cont, 1, "button.continue", "cross_projs_cal", null, null);
		TMWMUtil.setDisplay(cont, null, "cross_projs_cal", null);
	}

	/**
	 * The event (event_key) that its creator, or a manager of its project, may change.
	 */
	private Event computeEditableEvent(WebContext cont, FormSetting fs) throws ServerException {
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		Event event = null;
		try {
			event = eventIF.getEvent(company, fs.getInt("event_key", -1));
		} catch (EmptyResultDataAccessException e) {
			// no such event of the company: the check below answers
		}
		if (event == null) {
			throw new InvalidParameterServerException("invalid event key");
		}
		// The manage right is asked only for events of a project (key not 0); the creator may
		// always edit. Example: a personal event created by user 7 passes only for user 7.
		boolean canManage = event.getProjObjKey() != 0
				&& new ProjectPath(company, user, event.getProjObjKey()).canManage();
		if (!canManage && event.getCreatedBy() != user.getUserKey()) {
			throw new AccessViolationServerException("user " + user.getUserKey() + " cannot update event "
					+ event.getEventObjKey());
		}
		return event;
	}

	private void updateCrossProjsEvent(WebContext cont) throws ServerException {
		FormSetting fs = new FormSetting(cont.getRequest());
		Event event = computeEditableEvent(cont, fs);
		// Fills the form from the stored event before it is shown for editing.
		event.toFormSetting2(fs);
		cont.put("EditEvent", event);
		cont.put("action", "cross_projs_cal_do_upd_event");
		TMWMUtil.setFormSetting(cont, fs);
		TMWMUtil.setDisplay(cont, null, "cross_projs_cal", "cross_projs_cal_add_event");
	}

	private void doUpdateCrossProjsEvent(WebContext cont) throws ServerException, SkipTemplateException {
		if (isCancel(cont)) {
			rm.forwardRequest(cont, "cross_projs_cal");
			return;
		}
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		FormSetting fs = new FormSetting(cont.getRequest());
		// The right is checked again on submit, since the request can be sent without the edit
		// page.
		Event event = computeEditableEvent(cont, fs);
		try {
			eventIF.updateEvent(user, company, event, fs);
		} catch (ValidationException ve) {
			TMWMUtil.setValidationMessages(cont, ve.getMessages());
			cont.put("EditEvent", event);
			cont.put("action", "cross_projs_cal_do_upd_event");
			TMWMUtil.setFormSetting(cont, fs);
			TMWMUtil.setDisplay(cont, null, "cross_projs_cal", "cross_projs_cal_add_event");
			return;
		}
		TMWMUtil.setDoneMessage(cont, "msg.done.update_event");
		TMWMUtil.setDoneButton(cont, 1, "button.continue", "cross_projs_cal", null, null);
		TMWMUtil.setDisplay(cont, null, "cross_projs_cal", null);
	}

	/**
	 * The bulletins of no project (the latest, or all); pn_view_news and pn_add_news handle one.
	 */
	private void viewCrossProjsBulletin(WebContext cont, boolean all) throws ServerException {
		Company company = TMWMUtil.getCompany(cont);
		// A null path is cached in place of the current project, and key 0 then reads the
		// bulletins of no project.
		ProjectPath.cacheProjectPath(cont, session, (ProjectPath) null);
		cont.put("NewsList", all ? newsIF.getAllNewsListByProjKey(company, 0) : newsIF.getNewsListByProjKey(company, 0));
		cont.put("ShowAll", all);
		TMWMUtil.setDisplay(cont, null, "cross_projs_bulletin", "cross_projs_bulletin");
	}

	private void clearCache(WebContext cont) throws ServerException {
		// Clears all objects cached by MainpageIF, not only this user's.
		mainpageIF.clearAllCachedObj();
		TMWMUtil.setDoneMessage(cont, "msg.done.clear_cache");
		TMWMUtil.setDoneButton(cont, 1, "button.continue", "homepage", null, null);
		TMWMUtil.setDisplay(cont, null, "admin", null);
	}

	private void showNoticeBoard(WebContext cont) throws ServerException {
		cont.put("NewsList", mainpageIF.getNewsList4NoticeBoard(TMWMUtil.getCompany(cont), TMWMUtil.getUser(cont)));
		TMWMUtil.setDisplay(cont, null, "cross_projs_profile", "show_notice_board");
	}

	/**
	 * The days of this year with events or holidays of the user, and today's events.
	 */
	private void showCrossCalendar(WebContext cont) throws ServerException {
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		CtuDate today = companyIF.getToday(company);
		cont.put("Today", today);
		// The calendar is computed from the company's today, not the server's clock.
		cont.put("ViewCalendar",
				calendarIF.computeCalendarInfoByUserKey(company, user.getUserKey(), new CalendarParams(3, today)));
		// The current user is passed too, along with the user key.
		cont.put("TodayEvents", eventIF.getTodayEventInstanceListByUserKey(company, user.getUserKey(), user));
		TMWMUtil.setDisplay(cont, null, "cross_projs_profile", "show_cross_cal");
	}

	private void showFrequentReport(WebContext cont) throws ServerException {
		cont.put("FrequentReports", mainpageIF.getFrequentReportInfoList4FrequentReport(TMWMUtil.getCompany(cont),
				TMWMUtil.getUser(cont)));
		TMWMUtil.setDisplay(cont, null, "cross_projs_profile", "show_frequent_report");
	}

	private void showRecentProjects(WebContext cont) throws ServerException {
		cont.put("Projects", mainpageIF.getProj4RecentAccessProjList(TMWMUtil.getCompany(cont), TMWMUtil.getUser(cont)));
		TMWMUtil.setDisplay(cont, null, "cross_projs_profile", "show_recent_projs");
	}

	private void showToDo(WebContext cont) throws ServerException {
		cont.put("ToDoList", projectIF.getToDoList(TMWMUtil.getUser(cont), TMWMUtil.getCompany(cont), false));
		TMWMUtil.setDisplay(cont, null, "cross_projs_profile", "show_todo");
	}

	private void showPersonalTask(WebContext cont) throws ServerException {
		Company company = TMWMUtil.getCompany(cont);
		cont.put("TaskStatistics", statisticsIF.loadTaskStatisticsByUser(company, TMWMUtil.getUser(cont).getUserKey()));
		TMWMUtil.setDisplay(cont, null, "cross_projs_profile", "show_personal_task");
	}

	private void addPersonalToDo(WebContext cont, String action) throws ServerException {
		FormSetting fs = new FormSetting(cont.getRequest());
		// The form posts to the action given here, the normal or the asynchronous save.
		cont.put("action", action);
		TMWMUtil.setFormSetting(cont, fs);
		TMWMUtil.setDisplay(cont, null, "to_do", "add_personal_to_do");
	}

	private void doAddPersonalToDo(WebContext cont) throws ServerException, SkipTemplateException {
		if (isCancel(cont)) {
			rm.forwardRequest(cont, "view_personal_to_do");
			return;
		}
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		FormSetting fs = new FormSetting(cont.getRequest());
		try {
			// On a ValidationException the same form is shown again, posting to the normal save.
			projectIF.createMyToDo(company, fs, user, user.getResourceBundle());
		} catch (ValidationException ve) {
			TMWMUtil.setValidationMessages(cont, ve.getMessages());
			cont.put("action", "do_add_personal_to_do");
			TMWMUtil.setFormSetting(cont, fs);
			TMWMUtil.setDisplay(cont, null, "to_do", "add_personal_to_do");
			return;
		}
		TMWMUtil.setDoneMessage(cont, "msg.done.add_personal_to_do");
		TMWMUtil.setDoneButton(cont, 1, "button.continue", "view_personal_to_do", null, null);
		TMWMUtil.setDisplay(cont, null, "to_do", null);
	}

	/**
	 * The to-do from a dialog: the answer is JSON (isOK, and the messages when it is N).
	 */
	private void doAddPersonalToDoAsync(WebContext cont) throws ServerException, SkipTemplateException {
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		FormSetting fs = new FormSetting(cont.getRequest());
		JSONObject answer = new JSONObject();
		try {
			projectIF.createMyToDo(company, fs, user, user.getResourceBundle());
			// No cancel check here: a dialog either saves or gets the messages back.
			answer.put("isOK", "Y");
		} catch (ValidationException ve) {
			answer.put("isOK", "N");
			JSONArray messages = new JSONArray();
			for (Object m : ve.getMessages()) {
				// Each message key is translated with the user's resource bundle, so the dialog
				// receives ready text, for example {"isOK":"N","msg":["..."]}.
				messages.put(user.getResourceBundle().getString(((ValidationMessage) m).getMessage()));
			}
			answer.put("msg", messages);
		}
		writeJson(cont, answer);
	}

	private void viewPersonalToDo(WebContext cont) throws ServerException {
		FormSetting fs = new FormSetting(cont.getRequest());
		// With to_do_key only that to-do is shown, as a one-element list; without it, all of the
		// user's personal to-dos.
		cont.put("ToDoList", fs.containsKey("to_do_key") ? List.of(computePersonalToDo(cont, fs))
				: projectIF.getPersonalToDoList(TMWMUtil.getUser(cont), TMWMUtil.getCompany(cont)));
		TMWMUtil.setDisplay(cont, null, "to_do", "view_personal_to_do");
	}

	/**
	 * The user's own to-do named by to_do_key.
	 */
	private ToDo computePersonalToDo(WebContext cont, FormSetting fs) throws ServerException {
		int toDoKey = fs.getInt("to_do_key", -1);
		// The key is searched among the current user's own to-dos, so a key of someone else's
		// to-do is not found and refused.
		for (ToDo toDo : projectIF.getPersonalToDoList(TMWMUtil.getUser(cont), TMWMUtil.getCompany(cont))) {
			if (toDo.getToDoKey() == toDoKey) {
				return toDo;
			}
		}
		throw new InvalidParameterServerException("invalid to-do key " + toDoKey);
	}

	private void editPersonalToDo(WebContext cont) throws ServerException {
		FormSetting fs = new FormSetting(cont.getRequest());
		ToDo toDo = computePersonalToDo(cont, fs);
		cont.put("EditToDo", toDo);
		// The stored values fill the form only on the first display; after a failed update the
		// submitted values stay.
		if (!fs.containsKey("to_do_summary")) {
			fs.put("to_do_summary", toDo.getSummary());
			fs.put("to_do_desc", toDo.getDesc());
			// A to-do without a deadline gets an empty field.
			fs.put("to_do_deadline", toDo.getDeadline() == null ? "" : new CtuDate(toDo.getDeadline()).toString());
		}
		cont.put("action", "update_personal_to_do");
		TMWMUtil.setFormSetting(cont, fs);
		TMWMUtil.setDisplay(cont, null, "to_do", "add_personal_to_do");
	}

	private void updatePersonalToDo(WebContext cont) throws ServerException, SkipTemplateException {
		if (isCancel(cont)) {
			rm.forwardRequest(cont, "view_personal_to_do");
			return;
		}
		Company company = TMWMUtil.getCompany(cont);
		FormSetting fs = new FormSetting(cont.getRequest());
		// Run only for its check that the to-do belongs to the user; updateMyToDo reads the key
		// from the form itself.
		computePersonalToDo(cont, fs);
		try {
			projectIF.updateMyToDo(company, fs);
		} catch (ValidationException ve) {
			TMWMUtil.setValidationMessages(cont, ve.getMessages());
			rm.forwardRequest(cont, "edit_personal_to_do");
			return;
		}
		TMWMUtil.setDoneMessage(cont, "msg.done.update_personal_to_do");
		TMWMUtil.setDoneButton(cont, 1, "button.continue", "view_personal_to_do", null, null);
		TMWMUtil.setDisplay(cont, null, "to_do", null);
	}

	private void deletePersonalToDo(WebContext cont) throws ServerException {
		Company company = TMWMUtil.getCompany(cont);
		FormSetting fs = new FormSetting(cont.getRequest());
		ToDo toDo = computePersonalToDo(cont, fs);
		// The to-do has been checked as the user's own before TaskFlowIF deletes it.
		taskFlowIF.deleteMyToDo(company, toDo.getToDoKey());
		TMWMUtil.setDoneMessage(cont, "msg.done.delete_personal_to_do");
		TMWMUtil.setDoneButton(cont, 1, "button.continue", "view_personal_to_do", null, null);
		TMWMUtil.setDisplay(cont, null, "to_do", null);
	}

	/**
	 * The projects the user can see to choose from (choice_projects leaves out the closed ones).
	 */
	private void choiceProjects(WebContext cont, boolean openOnly) throws ServerException {
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		FormSetting fs = new FormSetting(cont.getRequest());
		List<ProjectBase> projects = new ArrayList<ProjectBase>();
		for (ProjectBase pb : projectIF.getProjectsByUser(company.getCompanyKey(), user)) {
			// With openOnly false every visible project is kept.
			if (!openOnly || !pb.isClosedOrTerminated()) {
				projects.add(pb);
			}
		}
		cont.put("Projects", projects);
		TMWMUtil.setFormSetting(cont, fs);
		TMWMUtil.setDisplay(cont, null, "cross_projs_profile", "choice_projects");
	}

	private void choiceWorkSheets(WebContext cont) throws ServerException {
		Company company = TMWMUtil.getCompany(cont);
		// Only worksheets the user has joined are offered.
		cont.put("WorkSheets", workSheetIF.getJoinedWorkSheetByUser(company.getCompanyKey(), TMWMUtil.getUser(cont)));
		TMWMUtil.setDisplay(cont, null, "cross_projs_profile", "choice_worksheets");
	}

	private void choiceMeetings(WebContext cont) throws ServerException {
		cont.put("Meetings", marsIF.getMeetingInstanceBasesByUserKey(TMWMUtil.getUser(cont).getUserKey()));
		TMWMUtil.setDisplay(cont, null, "cross_projs_profile", "choice_meetings");
	}

	/**
	 * The team of the cached project and every active user of the company to choose from.
	 */
	private void choiceProjTeamAndAllMembers(WebContext cont) throws ServerException {
		Company company = TMWMUtil.getCompany(cont);
		FormSetting fs = new FormSetting(cont.getRequest());
		ProjectPath pp = computeProjectPath(cont, fs);
		cont.put("ProjMembers", pp.getProject().getProjTeam().getSortedProjMembers());
		// All active users of the company are offered beside the team, without removing the team
		// members.
		cont.put("Users", userIF.getActiveUsers(company.getCompanyKey()));
		TMWMUtil.setDisplay(cont, null, "p_view_team", "add_proj_team_and_all_mem");
	}

	/**
	 * Users to choose from whose ID, name or e-mail holds filter: the company's active users, or
	 * the members of the cached project (ofProject); the e-mail pickers show the addresses and
	 * those without_team_member leave the project's members out.
	 */
	private void choiceUsers(WebContext cont, String command, boolean email, boolean ofProject)
			throws ServerException {
		Company company = TMWMUtil.getCompany(cont);
		FormSetting fs = new FormSetting(cont.getRequest());
		// The filter is trimmed and lowercased, so " Dev " matches a user ID such as "DEV07".
		String filter = fs.getValue("filter").trim().toLowerCase();
		// The cached path may be null; the team-member exclusion then removes no one.
		ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, false);
		// ofProject resolves the project from the request; the exclusion below uses the cached
		// path instead.
		List<User> candidates = ofProject ? computeProjectPath(cont, fs).getProject().getProjTeam()
				.getAllActiveUserFromProjectMembers() : userIF.getActiveUsers(company.getCompanyKey());
		List<Integer> teamKeys = new ArrayList<Integer>();
		// Only the without_team_member commands take the project's users out of the list.
		if (command.contains("without_team_member") && pp != null && pp.getProject() != null) {
			for (User u : pp.getProject().getProjTeam().getAllUserFromProjectMembers()) {
				teamKeys.add(u.getUserKey());
			}
		}
		List<User> users = new ArrayList<User>();
		for (User u : candidates) {
			// ID, name and e-mail are joined with spaces, so a filter can match any of them.
			String text = (u.getUserID() + " " + u.getUserName() + " " + u.getEmail()).toLowerCase();
			// E-mail pickers also drop users without an address.
			if (!teamKeys.contains(u.getUserKey()) && (filter.isEmpty() || text.contains(filter))
					&& (!email || (u.getEmail() != null && !u.getEmail().isEmpty()))) {
				users.add(u);
			}
		}
		cont.put("Users", users);
		cont.put("Command", command);
		cont.put("Email", email);
		TMWMUtil.setFormSetting(cont, fs);
		TMWMUtil.setDisplay(cont, null, "cross_projs_profile", "choice_users_with_filter");
	}

	/**
	 * The document version rules of the project: the company's version definitions and the
	 * project's mapping of them.
	 */
	private void viewVersionRules(WebContext cont, String subPage) throws ServerException {
		Company company = TMWMUtil.getCompany(cont);
		FormSetting fs = new FormSetting(cont.getRequest());
		// Viewing needs only the project; the edit page needs the manage right.
		ProjectPath pp = subPage.equals("p_view_version_rules") ? computeProjectPath(cont, fs)
				: computeManagedProjectPath(cont, fs, "edit version rules");
		putProject(cont, pp);
		List<DocVersionDef> versionDefs = docVersionIF.loadAllDocVersionDefs(company);
		cont.put("VersionDefs", versionDefs);
		cont.put("VersionMappings",
				docVersionIF.getAllProjDocVersionMappingOrDefaultVersionMapping(company, pp.getProjObjKey(), versionDefs));
		cont.put("VersionDefNames", docVersionIF.getAllDocVersionDefKeyToNameMapping(versionDefs));
		TMWMUtil.setFormSetting(cont, fs);
		TMWMUtil.setDisplay(cont, null, "p_view_version_rules", subPage);
	}

	private void viewAllVersionRules(WebContext cont) throws ServerException {
		Company company = TMWMUtil.getCompany(cont);
		cont.put("DocVersions", docVersionIF.loadAllDocVersions(company));
		cont.put("VersionDefs", docVersionIF.loadAllDocVersionDefs(company));
		TMWMUtil.setDisplay(cont, null, "p_view_version_rules", "p_view_all_version_rules");
	}

	private void doEditVersionRules(WebContext cont) throws ServerException, SkipTemplateException {
		if (isCancel(cont)) {
			rm.forwardRequest(cont, "p_view_version_rules");
			return;
		}
		Company company = TMWMUtil.getCompany(cont);
		FormSetting fs = new FormSetting(cont.getRequest());
		ProjectPath pp = computeManagedProjectPath(cont, fs, "edit version rules");
		try {
			// The form becomes the project's mapping under the license's limits; a
			// ValidationException leads back to the edit page without saving.
			docVersionIF.saveProjectVersionSetting(company.getCompanyKey(), pp.getProjObjKey(), docVersionIF
					.turnFormSettingToProjDocVersionMapping(company, pp.getProjObjKey(), fs, licenseIF.getLicenseKey(company)));
		} catch (ValidationException ve) {
			TMWMUtil.setValidationMessages(cont, ve.getMessages());
			rm.forwardRequest(cont, "p_edit_version_rules");
			return;
		}
		TMWMUtil.setDoneMessage(cont, "msg.done.update_proj_config");
		TMWMUtil.setDoneButton(cont, 1, "button.continue", "p_view_version_rules", null, null);
		TMWMUtil.setDisplay(cont, null, "p_view_version_rules", null);
	}

	private void enableVersionRules(WebContext cont) throws ServerException {
		Company company = TMWMUtil.getCompany(cont);
		FormSetting fs = new FormSetting(cont.getRequest());
		ProjectPath pp = computeManagedProjectPath(cont, fs, "enable version rules");
		// Turned on through DocVersionIF, and the session copy of the project is reset to show it.
		docVersionIF.enableProjectVersion(company.getCompanyKey(), pp.getProjObjKey());
		pp.resetCachedProject(cont, session);
		TMWMUtil.setDoneMessage(cont, "msg.done.update_proj_config");
		TMWMUtil.setDoneButton(cont, 1, "button.continue", "p_view_version_rules", null, null);
		TMWMUtil.setDisplay(cont, null, "p_view_version_rules", null);
	}

	/**
	 * The document numbering schemes of the project: the company's schemes and the project's
	 * mapping of them.
	 */
	private void editNumberingSchemes(WebContext cont) throws ServerException {
		Company company = TMWMUtil.getCompany(cont);
		FormSetting fs = new FormSetting(cont.getRequest());
		ProjectPath pp = computeManagedProjectPath(cont, fs, "edit numbering schemes");
		putProject(cont, pp);
		List<NumberingScheme> schemes = snGeneratorIF.getNumberingSchemes(company.getCompanyKey());
		// An extra no-scheme entry is added to the loaded list so that having no numbering is one
		// of the choices.
		schemes.add(NumberingScheme.newNonScheme(company, TMWMUtil.getUser(cont)));
		cont.put("Schemes", schemes);
		cont.put("ProjSchemes",
				snGeneratorIF.getProjDocNumberingSchemeOrDefaultNumberingMapping(company, pp.getProjObjKey(), schemes));
		cont.put("SchemeNames", snGeneratorIF.getAllNumberingSchemeKeyToNameMapping(schemes));
		TMWMUtil.setFormSetting(cont, fs);
		TMWMUtil.setDisplay(cont, null, "p_view_config", "p_edit_numbering_schemes");
	}

	private void doNumberingSchemes(WebContext cont) throws ServerException, SkipTemplateException {
		if (isCancel(cont)) {
			rm.forwardRequest(cont, "p_view_config");
			return;
		}
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		FormSetting fs = new FormSetting(cont.getRequest());
		ProjectPath pp = computeManagedProjectPath(cont, fs, "edit numbering schemes");
		List<ProjDocNumberingScheme> projSchemes;
		try {
			// The form is checked and turned into the project's schemes under the license's
			// limits; nothing is saved when it fails.
			projSchemes = snGeneratorIF.formSettingToProjDocNumberingScheme(company, user, pp.getProjObjKey(), fs,
					licenseIF.getLicenseKey(company));
		} catch (ValidationException ve) {
			TMWMUtil.setValidationMessages(cont, ve.getMessages());
			rm.forwardRequest(cont, "p_edit_numbering_schemes");
			return;
		}
		saveProjNumberingSchemes(snGeneratorIF, company.getCompanyKey(), pp.getProjObjKey(), projSchemes);
		TMWMUtil.setDoneMessage(cont, "msg.done.update_proj_config");
		TMWMUtil.setDoneButton(cont, 1, "button.continue", "p_edit_numbering_schemes", null, null);
		TMWMUtil.setDisplay(cont, null, "p_view_config", null);
	}

	private void saveProjNumberingSchemes(SnGeneratorIF generator, int companyKey, int projObjKey,
			List<ProjDocNumberingScheme> projSchemes) {
		// Passes straight through to the generator.
		generator.saveProjNumberingSchemes(companyKey, projObjKey, projSchemes);
	}

	/**
	 * The event triggers (notice rules) of the project.
	 */
	private void viewEventTriggers(WebContext cont) throws ServerException {
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		FormSetting fs = new FormSetting(cont.getRequest());
		ProjectPath pp = computeProjectPath(cont, fs);
		putProject(cont, pp);
		// The rules of the current project are read with their texts in the user's language.
		cont.put("RulesInfoList",
				triggerIF.getProjectsRuleInfo(pp.getProject(), company, false, false, user.getResourceBundle()));
		TMWMUtil.setDisplay(cont, null, "p_event_trigger_config", "p_event_trigger_config");
	}

	private void eventTriggerPage(WebContext cont, String subPage) throws ServerException {
		FormSetting fs = new FormSetting(cont.getRequest());
		// Adding a rule needs the manage right; the subpage names the kind of rule.
		ProjectPath pp = computeManagedProjectPath(cont, fs, "add event triggers");
		putProject(cont, pp);
		putTriggerFieldSets(cont, pp, subPage);
		TMWMUtil.setFormSetting(cont, fs);
		TMWMUtil.setDisplay(cont, null, "p_event_trigger_config", subPage);
	}

	/**
	 * The rule (rule_id) with its conditions and mail; the update forms start from it.
	 */
	private void viewEventTrigger(WebContext cont, String subPage) throws ServerException {
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		FormSetting fs = new FormSetting(cont.getRequest());
		// The detail page needs only the project; the edit forms need the manage right.
		ProjectPath pp = subPage.equals("p_event_trigger_detail") ? computeProjectPath(cont, fs)
				: computeManagedProjectPath(cont, fs, "update event triggers");
		putProject(cont, pp);
		HashMap ruleInfo = triggerIF.getSingleRuleInfo(fs.getInt("rule_id", -1), pp.getProject(), company, user);
		// An unknown rule_id, giving no info or no rule in it, is refused.
		if (ruleInfo == null || ruleInfo.get("rule") == null) {
			throw new InvalidParameterServerException("invalid rule " + fs.getValue("rule_id"));
		}
		cont.put("RuleInfo", ruleInfo);
		cont.put("EditRule", ruleInfo.get("rule"));
		putTriggerFieldSets(cont, pp, subPage);
		TMWMUtil.setFormSetting(cont, fs);
		TMWMUtil.setDisplay(cont, null, "p_event_trigger_config", subPage);
	}

	/**
	 * The task sets whose fields a rule form offers: those with date fields for a due-date rule, with
	 * user fields for a task-assigned rule.
	 */
	private void putTriggerFieldSets(WebContext cont, ProjectPath pp, String subPage) {
		// Only the exact subpage p_event_trigger_add_due_date gives 3; every other one, including
		// the detail and task-assigned pages, gives 4.
		cont.put("UdaSets", triggerIF.getVisibleUdaSetWithFieldType(pp.getProject(),
				subPage.equals("p_event_trigger_add_due_date") ? 3 : 4));
	}

	/**
	 * The trigger rules change the project's row behind its cache: the project is read again.
	 */
	private void refreshProject(WebContext cont, ProjectPath pp) throws ServerException {
		// ProjectIF's copy is dropped before the session path is reset; the reverse order could
		// reload the old copy.
		projectIF.removeCachedProject(TMWMUtil.getCompany(cont).getCompanyKey(), pp.getProjObjKey());
		pp.resetCachedProject(cont, session);
	}

	/**
	 * Switches the checked rules (notice_keys) on or off.
	 */
	private void enableEventTriggers(WebContext cont, boolean enable) throws ServerException, SkipTemplateException {
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		FormSetting fs = new FormSetting(cont.getRequest());
		ProjectPath pp = computeManagedProjectPath(cont, fs, "switch event triggers");
		try {
			// The checked keys are joined into one comma list; on a ValidationException the rule
			// list is shown with its messages.
			triggerIF.enableRule(pp.getProject(), company, user, CtuUtil.joinTokens(tokens(fs, "notice_keys"), ","),
					enable, true);
		} catch (ValidationException ve) {
			TMWMUtil.setValidationMessages(cont, ve.getMessages());
			rm.forwardRequest(cont, "p_event_trigger_config");
			return;
		}
		refreshProject(cont, pp);
		rm.forwardRequest(cont, "p_event_trigger_config");
	}

	private void deleteEventTriggers(WebContext cont) throws ServerException, SkipTemplateException {
		Company company = TMWMUtil.getCompany(cont);
		FormSetting fs = new FormSetting(cont.getRequest());
		ProjectPath pp = computeManagedProjectPath(cont, fs, "delete event triggers");
		// The checked keys are put back as one comma list, since deleteRule reads notice_keys from
		// the form.
		fs.put("notice_keys", CtuUtil.joinTokens(tokens(fs, "notice_keys"), ","));
		try {
			triggerIF.deleteRule(pp.getProject().getProjBase(), null, company, fs);
		} catch (ValidationException ve) {
			// Messages are shown, but the project is still read again and the list shown.
			TMWMUtil.setValidationMessages(cont, ve.getMessages());
		}
		refreshProject(cont, pp);
		rm.forwardRequest(cont, "p_event_trigger_config");
	}

	/**
	 * A due-date or task-assigned mail rule; the addresses of extra_email_list map to their
	 * hidden forms of hidden_extra_email_list. An update of a due-date rule goes through
	 * updateDueDateRule; a task-assigned rule is made again in place of the old (rule_id).
	 */
	private void doSaveEventTrigger(WebContext cont, boolean dueDate, boolean update)
			throws ServerException, SkipTemplateException {
		String form = dueDate ? "p_event_trigger_add_due_date" : "p_event_trigger_add_task_assigned";
		if (isCancel(cont)) {
			rm.forwardRequest(cont, "p_event_trigger_config");
			return;
		}
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		FormSetting fs = new FormSetting(cont.getRequest());
		ProjectPath pp = computeManagedProjectPath(cont, fs, "save event triggers");
		Project project = pp.getProject();
		// Example: shown "x1, x2" and hidden "h1" map x1 to h1 and x2 to itself, since no hidden
		// form is given for it.
		List<String> shown = CtuUtil.makeTokens(fs.getValue("extra_email_list"), ",");
		List<String> hidden = CtuUtil.makeTokens(fs.getValue("hidden_extra_email_list"), ",");
		HashMap<String, String> oppositeMap = new HashMap<String, String>();
		for (int i = 0; i < shown.size(); i++) {
			oppositeMap.put(shown.get(i).trim(), i < hidden.size() ? hidden.get(i).trim() : shown.get(i).trim());
		}
		// An update with no rule_id gets -1; an add uses 0.
		int oldRuleKey = update ? fs.getInt("rule_id", -1) : 0;
		String ruleName = fs.getValue("notice_rule_name");
		try {
			if (dueDate && update) {
				// The updated due-date rule is named to updateDueDateRule through the ruleObjKey
				// field.
				fs.put("ruleObjKey", String.valueOf(oldRuleKey));
				triggerIF.updateDueDateRule(project, company, user, fs);
			} else if (dueDate) {
				triggerIF.createDueDateTrigger(fs, new ValidationException(), project, company, user, oppositeMap,
						ruleName, "Y", "N", "N", "N", "N", "N", "", 0);
			} else {
				// The new rule is created first, so a failure keeps the old one; only then is the
				// old rule deleted.
				int newRuleKey = triggerIF.createAssignedTaskTrigger(fs, new ValidationException(), project, company, user,
						oppositeMap, ruleName, "Y", "N", "N", "N", "N", "N", "", oldRuleKey);
				if (update) {
					// A separate form holding only the old key, so deleteRule does not read this
					// request's fields.
					FormSetting old = new FormSetting();
					old.put("notice_keys", String.valueOf(oldRuleKey));
					// the project's rule list as read before the new rule was added: deleteRule adds it back
					triggerIF.deleteRule(project.getProjBase(), newRuleKey, company, old);
				}
			}
		} catch (ValidationException ve) {
			// The same form is shown again with its field sets and messages, and nothing is
			// refreshed.
			putProject(cont, pp);
			putTriggerFieldSets(cont, pp, form);
			TMWMUtil.setValidationMessages(cont, ve.getMessages());
			TMWMUtil.setFormSetting(cont, fs);
			TMWMUtil.setDisplay(cont, null, "p_event_trigger_config", form);
			return;
		}
		refreshProject(cont, pp);
		TMWMUtil.setDoneMessage(cont, "msg.done.save_event_trigger");
		TMWMUtil.setDoneButton(cont, 1, "button.continue", "p_event_trigger_config", null, null);
		TMWMUtil.setDisplay(cont, null, "p_event_trigger_config", null);
	}

	/**
	 * The company's web services that triggers can call.
	 */
	private void listWsTriggers(WebContext cont) throws ServerException {
		Company company = TMWMUtil.getCompany(cont);
		// The company's services are loaded by company key.
		cont.put("ExternalServices", triggerIF.loadExternalServices(company.getCompanyKey()));
		TMWMUtil.setDisplay(cont, null, "admin", "p_event_trigger_system_list_WsTriggers");
	}

	private void addWsTrigger(WebContext cont) throws ServerException {
		FormSetting fs = new FormSetting(cont.getRequest());
		// The request values go back to the page, so a form sent back keeps its entries.
		TMWMUtil.setFormSetting(cont, fs);
		TMWMUtil.setDisplay(cont, null, "admin", "p_event_trigger_system_add_WsTrigger");
	}

	/**
	 * Reads the uploaded WSDL (wsdl_file), keeps it in the session and offers its namespaces.
	 */
	private void setWsdl4Trigger(WebContext cont) throws ServerException {
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		FormSetting fs = new FormSetting(cont.getRequest());
		try {
			if (!fs.hasUploadedFile()) {
				throw new ValidationException("msg.validation.wsdl_file_required");
			}
			// The upload goes to the company's temporary folder before it is read.
			WsdlDescription wsdl = triggerIF.readWsdl4Trigger20(TMWMUtil.getUploadedFile(fs, companyIF.getTmpDir(company)),
					user);
			// The parsed WSDL is kept for setWsTriggerContent, which reads the operation's
			// parameters from it.
			session.setAttribute(cont, company.getDomainId(), "WsTriggerWsdl", wsdl);
			cont.put("Namespaces", triggerIF.loadNamespaceFromScheme(wsdl));
		} catch (ValidationException ve) {
			TMWMUtil.setValidationMessages(cont, ve.getMessages());
			TMWMUtil.setFormSetting(cont, fs);
			TMWMUtil.setDisplay(cont, null, "admin", "p_event_trigger_system_add_WsTrigger");
			return;
		}
		TMWMUtil.setFormSetting(cont, fs);
		TMWMUtil.setDisplay(cont, null, "admin", "p_event_trigger_system_set_Wsdl4Trigger");
	}

	/**
	 * The service as set so far and the parameters of its operation, to confirm.
	 */
	private void setWsTriggerContent(WebContext cont) throws ServerException {
		Company company = TMWMUtil.getCompany(cont);
		FormSetting fs = new FormSetting(cont.getRequest());
		// The service is built from the form as set so far; nothing is stored yet.
		ExternalService service = triggerIF.getSettedSystemService(company, fs);
		WsdlDescription wsdl = (WsdlDescription) session.getAttribute(cont, company.getDomainId(), "WsTriggerWsdl");
		// Without a WSDL in the session (lost or never uploaded) the page shows without Params.
		if (wsdl != null) {
			cont.put("Params", triggerIF.getParametersFromWsdl(wsdl, service.getOpName()));
		}
		cont.put("ExternalService", service);
		TMWMUtil.setFormSetting(cont, fs);
		TMWMUtil.setDisplay(cont, null, "admin", "p_event_trigger_system_set_WsTriggerContent");
	}

	private void setWsTriggerContentBack(WebContext cont) throws ServerException {
		Company company = TMWMUtil.getCompany(cont);
		FormSetting fs = new FormSetting(cont.getRequest());
		// The service set so far is rebuilt from the form so the first step shows it again.
		cont.put("ExternalService", triggerIF.getBackSystemTrigger(company, fs));
		TMWMUtil.setFormSetting(cont, fs);
		TMWMUtil.setDisplay(cont, null, "admin", "p_event_trigger_system_add_WsTrigger");
	}

	private void setWsTriggerMapping(WebContext cont) throws ServerException {
		Company company = TMWMUtil.getCompany(cont);
		FormSetting fs = new FormSetting(cont.getRequest());
		// A blank service name leads back to the first step with a message and creates nothing.
		if (fs.getValue("service_name").trim().isEmpty()) {
			TMWMUtil.setValidationMessage(cont, "msg.validation.value_required");
			TMWMUtil.setFormSetting(cont, fs);
			TMWMUtil.setDisplay(cont, null, "admin", "p_event_trigger_system_add_WsTrigger");
			return;
		}
		triggerIF.createExternalService(company, fs);
		// The WSDL is dropped from the session once the service is stored.
		session.removeAttribute(cont, company.getDomainId(), "WsTriggerWsdl");
		TMWMUtil.setDoneMessage(cont, "msg.done.save_event_trigger");
		TMWMUtil.setDoneButton(cont, 1, "button.continue", "p_event_trigger_system_list_WsTriggers", null, null);
		TMWMUtil.setDisplay(cont, null, "admin", null);
	}

	private ExternalService computeExternalService(WebContext cont, FormSetting fs) throws ServerException {
		ExternalService service = null;
		try {
			// service_obj_key defaults to -1 when the request does not send it.
			service = triggerIF.getExternalService(TMWMUtil.getCompany(cont).getCompanyKey(),
					fs.getInt("service_obj_key", -1));
		} catch (EmptyResultDataAccessException e) {
			// no such service of the company: the check below answers
		}
		if (service == null) {
			throw new InvalidParameterServerException("invalid service " + fs.getValue("service_obj_key"));
		}
		return service;
	}

	private void viewWsTrigger(WebContext cont, String subPage) throws ServerException {
		Company company = TMWMUtil.getCompany(cont);
		FormSetting fs = new FormSetting(cont.getRequest());
		ExternalService service = computeExternalService(cont, fs);
		cont.put("ExternalService", service);
		// The parameters are loaded separately, by company and service key.
		cont.put("Params", triggerIF.loadExternalServiceParams(company.getCompanyKey(), service.getServiceObjKey()));
		TMWMUtil.setFormSetting(cont, fs);
		TMWMUtil.setDisplay(cont, null, "admin", subPage);
	}

	private void doEditWsTrigger(WebContext cont) throws ServerException, SkipTemplateException {
		if (isCancel(cont)) {
			rm.forwardRequest(cont, "p_event_trigger_system_list_WsTriggers");
			return;
		}
		Company company = TMWMUtil.getCompany(cont);
		FormSetting fs = new FormSetting(cont.getRequest());
		// Run only to refuse an unknown service; the update reads the key from the form itself.
		computeExternalService(cont, fs);
		// The checked projects become the comma list of projects allowed to use the service.
		fs.put("proj_access_list", CtuUtil.joinTokens(tokens(fs, "projects"), ","));
		triggerIF.updateExternalService(company, fs);
		TMWMUtil.setDoneMessage(cont, "msg.done.save_event_trigger");
		TMWMUtil.setDoneButton(cont, 1, "button.continue", "p_event_trigger_system_list_WsTriggers", null, null);
		TMWMUtil.setDisplay(cont, null, "admin", null);
	}

	/**
	 * Checks the service against the WSDL 2.0 that its location gives now, as a project's test of it does
	 * (a "web service" row has no client class: triggers call it through WebServiceCall).
	 */
	private void testWsTrigger(WebContext cont) throws ServerException {
		FormSetting fs = new FormSetting(cont.getRequest());
		ExternalService service = computeExternalService(cont, fs);
		// The stored parameters are set on the service before it is compared.
		service.setParams(triggerIF.loadExternalServiceParams(service.getCompanyKey(), service.getServiceObjKey()));
		// The test succeeds when the service read back through getWsdl20InstanceViaNetwork equals
		// the stored one.
		TMWMUtil.setDoneMessage(cont, service.equals(service.getWsdl20InstanceViaNetwork())
				? "wm.msg.test_trigger_success" : "wm.msg.test_trigger_failed");
		TMWMUtil.setDoneButton(cont, 1, "button.continue", "p_event_trigger_system_list_WsTriggers", null, null);
		TMWMUtil.setDisplay(cont, null, "admin", null);
	}

	private void switchWsTrigger(WebContext cont, String action) throws ServerException, SkipTemplateException {
		Company company = TMWMUtil.getCompany(cont);
		FormSetting fs = new FormSetting(cont.getRequest());
		// The service is checked to exist before any of the three actions runs.
		ExternalService service = computeExternalService(cont, fs);
		if (action.equals("delete")) {
			triggerIF.deleteExternalService(company.getCompanyKey(), service.getServiceObjKey());
		} else if (action.equals("enable")) {
			triggerIF.enableExternalService(company.getCompanyKey(), service.getServiceObjKey());
		} else {
			triggerIF.disableExternalService(company.getCompanyKey(), service.getServiceObjKey());
		}
		rm.forwardRequest(cont, "p_event_trigger_system_list_WsTriggers");
	}

	/**
	 * The company's projects to choose those that may use the service (service_obj_key).
	 */
	private void selectAllowedProjects(WebContext cont) throws ServerException {
		Company company = TMWMUtil.getCompany(cont);
		FormSetting fs = new FormSetting(cont.getRequest());
		cont.put("ExternalService", computeExternalService(cont, fs));
		// The projects offered are those getProjectsByUser returns for the current user.
		cont.put("Projects", projectIF.getProjectsByUser(company.getCompanyKey(), TMWMUtil.getUser(cont)));
		TMWMUtil.setFormSetting(cont, fs);
		TMWMUtil.setDisplay(cont, null, "admin", "choice_projects");
	}
}
