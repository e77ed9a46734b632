/*
 * Registers the application's command IDs, each with a role ID, and groups them into menus, using
 * createMenuItem, addMenu and removeMenuItem inherited from Menu. The constructor passes the
 * RolesBase to the superclass and runs init. init creates the fixed items, calls the dashboard,
 * material and daily-report helpers part way through, creates every Plugin's items, and last
 * builds the menu arrays for addMenu; several of those arrays are extended with plugin commands
 * that searchPluginMenuItems picks out. Plugin items use IDs of the form companyID_command, and
 * the two public methods add or remove one plugin's items after construction by the same rules.
 */
package com.fenmetia.tm.app;

import com.fenmetia.framework.common.Menu;
import com.fenmetia.framework.common.MenuItem;
import com.fenmetia.framework.common.RolesBase;
import com.fenmetia.tm.data.Plugin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.ArrayUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The only constructor is protected, so instances are made from this package or from a subclass.
 * Each instance runs the full registration in init once, from its constructor.
 */
public class AppMenu extends Menu {

	/**
	 * Static and shared by every instance. Its info-level messages name each plugin menu command
	 * as that plugin's items are created or removed, and nothing else in the class logs.
	 */
	private static final Logger _cat = LoggerFactory.getLogger(AppMenu.class);

	/**
	 * super(rolesBase) runs first, as Java requires, so the inherited state is ready before init
	 * makes any createMenuItem call. The plugin list must not be null: init iterates it in
	 * createPluginMenuItems and passes it to searchPluginMenuItems many times, and a null list
	 * throws NullPointerException at the first for-each. An empty list is accepted and simply adds
	 * no plugin items and no plugin entries to the menu arrays.
	 */
	protected AppMenu(RolesBase rolesBase, List<Plugin> plugins) {
		super(rolesBase);
		init(plugins);
	}

	/**
	 * Adds one plugin's items to an instance that is already built, using the same steps the
	 * private list version runs for each plugin during init. The main item ID joins the company
	 * ID, an underscore and the menu command, so a company ID of 12 and a menu command of sales
	 * give 12_sales. This method never calls addMenu, so the command is not appended to any menu
	 * array here; only init appends plugin commands to arrays, through searchPluginMenuItems.
	 */
	public void createPluginMenuItems(Plugin plugin) {
		_cat.info("create menu item for plugin: " + plugin.getMenuCmd());
		// This five-argument form of createMenuItem is used only for plugin items in this class.
		// It also passes the plugin's domain ID and company ID. The role ID comes from
		// getMenuRoleID, and the third argument is null, as in every other call.
		MenuItem _menuItem = this.createMenuItem(plugin.getCompanyID() + "_" + plugin.getMenuCmd(), plugin.getMenuRoleID(), null, plugin.getDomainID(), plugin.getCompanyID());
		// Only this main item is marked as a plugin command; the request items made in the loop
		// below are created without the flag. The call assumes createMenuItem returns a MenuItem,
		// since a null return would throw NullPointerException here.
		_menuItem.setIsPluginCmd(true);
		// Only the keys of the requests map are used; its values are never read. A null map or an
		// empty map leaves the plugin with just its main item.
		Map<String, String> requests = plugin.getRequests();
		if (requests != null) {
			for (String cmd : requests.keySet()) {
				// A key equal to the menu command is skipped because that ID was already created
				// above. For menu command sales with request keys sales and export under company
				// 12, only 12_export is added here, giving two items in total.
				if (!cmd.equals(plugin.getMenuCmd())) {
					// Each request item reuses the plugin's role, domain and company, so all
					// requests of one plugin share a single role ID. Items are created in the
					// map's key iteration order.
					this.createMenuItem(plugin.getCompanyID() + "_" + cmd, plugin.getMenuRoleID(), null, plugin.getDomainID(), plugin.getCompanyID());
				}
			}
		}
	}

	/**
	 * Removes the IDs that createPluginMenuItems would build for this plugin: the prefixed menu
	 * command, plus one prefixed ID per request key other than the menu command. The IDs are
	 * rebuilt from the plugin's current getters. If the company ID, menu command or request keys
	 * changed since creation, different IDs are removed than were created. Only removeMenuItem is
	 * called; no addMenu call is made here.
	 */
	public void removePluginMenuItems(Plugin plugin) {
		_cat.info("delete menu item for plugin: " + plugin.getMenuCmd());
		// Same ID rule as creation: company 12 and menu command sales remove 12_sales.
		this.removeMenuItem(plugin.getCompanyID() + "_" + plugin.getMenuCmd());
		Map<String, String> requests = plugin.getRequests();
		// The null check and the skip rule below match the creation code exactly. Changing either
		// side alone would leave request items behind, or ask removeMenuItem for IDs that were
		// never created.
		if (requests != null) {
			for (String cmd : requests.keySet()) {
				if (!cmd.equals(plugin.getMenuCmd())) {
					this.removeMenuItem(plugin.getCompanyID() + "_" + cmd);
				}
			}
		}
	}

	/**
	 * Runs once per instance, from the constructor. Every fixed item is created first, with the
	 * dashboard, material and daily-report helpers and then the plugin items slotted in along the
	 * way; only after the last createMenuItem call are the menu arrays built and handed to
	 * addMenu. Each call passes a command ID, a role ID string and null. Some calls add a fourth
	 * string that names a group or parent ID created earlier, and those names reappear in the
	 * arrays at the end.
	 */
	private void init(List<Plugin> plugins) {

		// Holds the returned MenuItem only where a flag must be set on it; most calls below
		// discard the return value.
		MenuItem menuItem = null;

		// root menu items
		this.createMenuItem("root", "browse", null);

		// root, created just above, later receives rootMenuDef through addMenu. include, images,
		// html, help and lib_wasm all use role browse and are the only items in this class marked
		// with setIsSimpleFileCmd(true). The flag is set on the item returned by the same call,
		// which is why menuItem is reassigned for each of them.
		menuItem = this.createMenuItem("include", "browse", null);
		menuItem.setIsSimpleFileCmd(true);

		menuItem = this.createMenuItem("images", "browse", null);
		menuItem.setIsSimpleFileCmd(true);

		menuItem = this.createMenuItem("html", "browse", null);
		menuItem.setIsSimpleFileCmd(true);

		menuItem = this.createMenuItem("help", "browse", null);
		menuItem.setIsSimpleFileCmd(true);

		menuItem = this.createMenuItem("lib_wasm", "browse", null);
		menuItem.setIsSimpleFileCmd(true);

		// logo, login_cover_pic and top_menu_logo use browse like the file commands above, but no
		// simple-file flag is set on them.
		menuItem = this.createMenuItem("logo", "browse", null);
		// 公司logo.png文档的角色默认设为浏览
		menuItem = this.createMenuItem("login_cover_pic", "browse", null);
		// 系统旧背景图片desktop.jpg文档的角色默认设为浏览
		menuItem = this.createMenuItem("top_menu_logo", "browse", null);
		// 功能菜单logo文档的角色默认设为浏览
		this.createMenuItem("group_p_info", "usr", null);
		// These group IDs, together with group_p_info just above, all use usr. In projMenuDef and
		// workSheetMenuDef each group ID is followed by the commands whose fourth createMenuItem
		// argument names it; for example, group_p_info is followed by p_view_sp_proj,
		// p_view_proj_basic_info and the other group_p_info items.
		this.createMenuItem("group_p_operations", "usr", null);
		this.createMenuItem("group_p_items", "usr", null);
		this.createMenuItem("group_p_report", "usr", null);
		// This group gives group_p_report, created on the line above, as its own fourth argument,
		// so groups can nest. projMenuDef lists it right after the group_p_report entries.
		this.createMenuItem("group_p_customized_report", "usr", null, "group_p_report");
		this.createMenuItem("group_p_sp_evaluation", "usr", null);
		this.createMenuItem("group_p_config", "usr", null);
		// Both sp report groups name group_p_sp_evaluation, created two lines above. projMenuDef
		// lists the three groups in a row and then the items that name them: three phasereport
		// lists for the progress group, the budget accumulation list for the accounting group, and
		// p_view_sp_ra_list for the evaluation group.
		this.createMenuItem("group_sp_progress_report", "usr", null, "group_p_sp_evaluation");
		this.createMenuItem("group_sp_accounting_report", "usr", null, "group_p_sp_evaluation");
		this.createMenuItem("group_p_doc", "usr", null);
		this.createMenuItem("group_ws_info", "usr", null);
		this.createMenuItem("group_ws_report", "usr", null);
		this.createMenuItem("group_ws_config", "usr", null);
		this.createMenuItem("group_ws_operations", "usr", null);

		// The sign-in and password-recovery commands use browse, the same role as the static file
		// commands; logout and home below use login instead.
		this.createMenuItem("login", "browse", null);

		this.createMenuItem("do_login_with_token", "browse", null);

		this.createMenuItem("do_login", "browse", null);

		this.createMenuItem("logout", "login", null);

		this.createMenuItem("forget_password", "browse", null);

		this.createMenuItem("do_forget_password", "browse", null);

		this.createMenuItem("view", "browse", null);

		this.createMenuItem("home", "login", null);

		// admin menu
		this.createMenuItem("admin", "usr", null);
		// cm and cm_end bracket the last right-hand section of adminMenuDef, and every cm_ command
		// here uses admin. In that array cm_do_header and cm_do_logo follow '+ hide right' markers
		// after their view commands; the other do variants of this block are not listed.
		this.createMenuItem("cm", "admin", null);
		this.createMenuItem("cm_end", "admin", null);
		this.createMenuItem("cm_header", "admin", null);
		this.createMenuItem("cm_do_header", "admin", null);
		this.createMenuItem("cm_logo", "admin", null);
		this.createMenuItem("cm_do_logo", "admin", null);
		this.createMenuItem("cm_remove_logo", "admin", null);
		this.createMenuItem("cm_upload_login_cover_pic", "admin", null);
		this.createMenuItem("cm_do_upload_login_cover_pic", "admin", null);
		this.createMenuItem("cm_top_menu_logo", "admin", null);
		this.createMenuItem("cm_do_top_menu_logo", "admin", null);
		this.createMenuItem("cm_bottom_claim", "admin", null);
		this.createMenuItem("cm_do_bottom_claim", "admin", null);

		// um_user_group is a tab entry in the um section of adminMenuDef; its add and update
		// commands are registered here but are not listed there.
		this.createMenuItem("um_user_group", "usr_adm", null);
		this.createMenuItem("um_add_user_group", "admin", null);
		this.createMenuItem("um_update_user_group", "admin", null);
		this.createMenuItem("um_do_add_user_group", "admin", null);
		this.createMenuItem("um_do_update_user_group", "admin", null);

		// security management menu
		this.createMenuItem("sm", "usr_adm", null);
		// sm and sm_end bracket the right-hand security section of adminMenuDef. That section
		// gathers settings from many blocks of this method, such as km_map, mars_issue_setting,
		// process_management and doc_server_setup. From this block it lists sm_sda_set,
		// sm_user_security_token, add_global_holiday and the two global spi and cpi parameter
		// commands.
		this.createMenuItem("sm_end", "usr_adm", null);
		this.createMenuItem("sm_sda_set", "admin", null);
		this.createMenuItem("sm_add_sda_set", "admin", null);
		this.createMenuItem("sm_do_add_sda_set", "admin", null);
		this.createMenuItem("sm_update_sda_set", "admin", null);
		this.createMenuItem("sm_do_update_sda_set", "admin", null);
		this.createMenuItem("sm_delete_sda_set", "admin", null);
		this.createMenuItem("sm_add_sda", "admin", null);
		this.createMenuItem("sm_do_add_sda", "admin", null);
		this.createMenuItem("sm_update_sda", "admin", null);
		this.createMenuItem("sm_do_update_sda", "admin", null);
		this.createMenuItem("sm_delete_sda", "admin", null);
		// sm_user_security_token is an admin tab in adminMenuDef. sm_batch_change_owner on the
		// next line uses login and sits in the um section of that array instead.
		this.createMenuItem("sm_user_security_token", "admin", null);
		this.createMenuItem("sm_batch_change_owner", "login", null);
		this.createMenuItem("rm_choose_obs_member", "login", null);
		this.createMenuItem("rm_choose_obs_member_by_user", "login", null);
		// add_global_holiday and its do command use admin, while viewing and deleting holidays use
		// login.
		this.createMenuItem("add_global_holiday", "admin", null);
		this.createMenuItem("do_add_global_holiday", "admin", null);
		this.createMenuItem("view_holiday", "login", null);
		this.createMenuItem("delete_holiday", "login", null);
		this.createMenuItem("um_view_contacts", "usr_adm", null);
		this.createMenuItem("um_signature_file", "usr_adm", null);
		// The global spi and cpi parameter pages use admin and are tabs in adminMenuDef. Their
		// illustration pages use usr, and the project-level versions further down use login.
		this.createMenuItem("update_global_parameter_of_spi", "admin", null);
		this.createMenuItem("do_update_global_parameter_of_spi", "admin", null);
		this.createMenuItem("view_illustracation_of_spi", "usr", null);
		this.createMenuItem("update_global_parameter_of_cpi", "admin", null);
		this.createMenuItem("do_update_global_parameter_of_cpi", "admin", null);
		this.createMenuItem("view_illustracation_of_cpi", "usr", null);
		// my menu
		this.createMenuItem("my", "usr", null);
		// my and my_end bracket a right-hand section of adminMenuDef, and every my_ command uses
		// usr. In that array my_update and my_do_add_email_group follow '+ hide right' markers,
		// while my_view, my_passwd and my_email_group follow '+ tab right'.
		this.createMenuItem("my_end", "usr", null);
		this.createMenuItem("my_view", "usr", null);
		this.createMenuItem("my_update", "usr", null);
		this.createMenuItem("my_do_update", "usr", null);
		this.createMenuItem("my_passwd", "usr", null);
		this.createMenuItem("my_do_passwd", "usr", null);
		this.createMenuItem("my_email_group", "usr", null);
		this.createMenuItem("my_add_email_group", "usr", null);
		this.createMenuItem("my_do_add_email_group", "usr", null);
		this.createMenuItem("my_update_email_group", "usr", null);
		this.createMenuItem("my_do_update_email_group", "usr", null);
		this.createMenuItem("my_delete_email_group", "usr", null);

		// my project menu
		this.createMenuItem("pm", "login", null);
		// pm and pm_end use login and bracket the third section of adminMenuDef, which holds
		// pm_all_projects (usr) and license_information_view (login) as tabs.
		this.createMenuItem("pm_end", "login", null);
		this.createMenuItem("pm_all_projects", "usr", null);

		this.createMenuItem("license_information_view", "login", null);

		// user management menu
		this.createMenuItem("um", "usr_adm", null);
		// um and um_end bracket the first section of adminMenuDef. Listing and viewing users, and
		// closing sessions, use usr_adm. um_account_type_mgt uses admin, and the rest of this
		// block uses hrbs_admin.
		this.createMenuItem("um_end", "usr_adm", null);
		this.createMenuItem("um_account_type_mgt", "admin", null);
		this.createMenuItem("um_view_all_users", "usr_adm", null);
		this.createMenuItem("um_view_user", "usr_adm", null);
		// In adminMenuDef um_view_user, um_passwd and um_update_user follow '+ hide' markers,
		// while um_new_user and um_new_guest follow '+ tab'. The other hrbs_admin commands of this
		// block are not listed in that array.
		this.createMenuItem("um_update_user", "hrbs_admin", null);
		this.createMenuItem("um_update_user_edit", "hrbs_admin", null);
		this.createMenuItem("um_do_edit_user", "hrbs_admin", null);
		this.createMenuItem("um_do_update_user", "hrbs_admin", null);
		this.createMenuItem("um_do_chang_usertype", "hrbs_admin", null);
		this.createMenuItem("um_passwd", "hrbs_admin", null);
		this.createMenuItem("um_do_passwd", "hrbs_admin", null);
		this.createMenuItem("um_new_user", "hrbs_admin", null);
		this.createMenuItem("um_edit_user_authorized_role", "hrbs_admin", null);
		this.createMenuItem("um_do_edit_user_authorized_role", "hrbs_admin", null);
		this.createMenuItem("um_new_user_edit", "hrbs_admin", null);
		this.createMenuItem("um_new_user_update_authorized_role", "hrbs_admin", null);
		this.createMenuItem("um_do_new_user", "hrbs_admin", null);
		this.createMenuItem("um_new_guest", "hrbs_admin", null);
		this.createMenuItem("um_do_new_guest", "hrbs_admin", null);
		this.createMenuItem("um_user_projects", "hrbs_admin", null);
		this.createMenuItem("um_close_user_session", "usr_adm", null);
		this.createMenuItem("um_suspend_users_account", "hrbs_admin", null);
		this.createMenuItem("um_edit_borrowed_assignment", "hrbs_admin", null);
		this.createMenuItem("um_do_edit_borrowed_assignment", "hrbs_admin", null);

		// project menu
		this.createMenuItem("projects", "login", null);
		// projects and proj use login. proj is a root entry in rootMenuDef and receives
		// projMenuDef, extended with the commands of plugins whose parent menu is proj.
		this.createMenuItem("proj", "login", null);
		this.createMenuItem("p_set_proj", "login", null);
		this.createMenuItem("p_view_proj_main", "login", null);
		// p_view_proj and the three items after it name group_p_info as their fourth argument.
		// projMenuDef lists the basic info, reporting and milestone pages under that group, but
		// not p_view_proj itself.
		this.createMenuItem("p_view_proj", "login", null, "group_p_info");

		this.createMenuItem("p_view_proj_basic_info", "login", null, "group_p_info");

		this.createMenuItem("p_view_proj_reporting", "login", null, "group_p_info");

		this.createMenuItem("p_view_proj_milestone", "login", null, "group_p_info");

		this.createMenuItem("get_custom_icon_image", "login", null);
		this.createMenuItem("select_projects", "login", null);
		this.createMenuItem("choice_projects", "login", null);
		this.createMenuItem("choice_worksheets", "login", null);
		this.createMenuItem("choice_meetings", "login", null);
		this.createMenuItem("p_add_team_menu", "login", null);
		this.createMenuItem("p_add_team", "login", null);
		this.createMenuItem("p_set_team_hr", "login", null);
		this.createMenuItem("p_do_add_team", "login", null);
		this.createMenuItem("p_do_delete_team", "login", null);
		this.createMenuItem("rm_obs_tree_select_team", "login", null);

		// Creating a project uses role proj, which this class gives only to these four commands
		// and to the wizard_p_ commands further down.
		this.createMenuItem("p_new_proj0", "proj", null);
		this.createMenuItem("p_new_proj", "proj", null);
		this.createMenuItem("p_import_mpp", "proj", null);

		this.createMenuItem("p_do_new_proj", "proj", null);
		this.createMenuItem("p_update_proj", "usr", null);
		this.createMenuItem("p_do_update_proj", "usr", null);
		this.createMenuItem("p_update_config", "usr", null);

		this.createMenuItem("p_update_status_list_config", "usr", null);

		// p_view_projtemplate names group_p_config and is listed third under it in projMenuDef,
		// after p_view_config and p_work_flow.
		this.createMenuItem("p_view_projtemplate", "usr", null, "group_p_config");

		this.createMenuItem("p_do_update_config", "usr", null);
		// p_view_team names group_p_info and sits between the basic info and reporting pages in
		// projMenuDef. p_update_team and the sub-team commands use usr and name no group.
		this.createMenuItem("p_view_team", "login", null, "group_p_info");

		this.createMenuItem("p_update_team", "usr", null);

		this.createMenuItem("p_sub_team", "usr", null);

		// p_resource_management names group_p_operations and is listed in projMenuDef after
		// p_proj_resource, although it is created much earlier. The resource planning commands
		// that follow use usr and name no group.
		this.createMenuItem("p_resource_management", "login", null, "group_p_operations");

		this.createMenuItem("p_resource_plan", "usr", null);

		this.createMenuItem("p_resource_do_plan", "usr", null);

		this.createMenuItem("p_resource_plan_get_select", "usr", null);

		this.createMenuItem("p_resource_had_already_report_time", "usr", null);

		this.createMenuItem("p_resource_assigned_working_hours", "usr", null);

		this.createMenuItem("p_resource_do_assigned_working_hours", "usr", null);

		this.createMenuItem("p_resource_do_delete_old_reserved_hours", "usr", null);

		this.createMenuItem("p_resource_forward_days", "usr", null);

		this.createMenuItem("p_resource_backward_days", "usr", null);

		this.createMenuItem("p_resplit_needed_hours_for_assigned_hours", "usr", null);

		// State and transition commands use usr. The field order, steps, actions and task-flow
		// switches in the next block mostly use login.
		this.createMenuItem("p_state_transitions", "usr", null);
		this.createMenuItem("p_state_transitions_B", "usr", null);
		this.createMenuItem("p_state_enable_uda_taskflow", "usr", null);
		this.createMenuItem("p_add_transitions", "usr", null);
		this.createMenuItem("p_do_add_transitions", "usr", null);
		this.createMenuItem("p_state_do_transitions", "usr", null);
		this.createMenuItem("p_state_delete_StateDef", "usr", null);
		this.createMenuItem("p_state_delete_transitions", "usr", null);
		this.createMenuItem("p_do_update_team", "usr", null);
		this.createMenuItem("p_do_sub_team", "usr", null);
		this.createMenuItem("p_text_search", "login", null);
		// p_view_config names group_p_config and is the first entry after that group in
		// projMenuDef.
		this.createMenuItem("p_view_config", "login", null, "group_p_config");

		this.createMenuItem("p_set_task_uda_key_index", "login", null);
		this.createMenuItem("p_set_task_sda_key_index", "login", null);
		this.createMenuItem("p_set_field_display_order", "login", null);
		this.createMenuItem("p_do_set_field_display_order", "login", null);
		this.createMenuItem("p_define_steps", "login", null);
		this.createMenuItem("p_define_actions", "login", null);
		this.createMenuItem("p_do_define_actions", "login", null);
		this.createMenuItem("p_do_define_conditional_actions", "login", null);
		this.createMenuItem("p_do_steps", "login", null);
		this.createMenuItem("p_task_flow_enable", "login", null);
		this.createMenuItem("p_photo_enable", "login", null);
		this.createMenuItem("p_doc_secure_parameters_set", "login", null);
		this.createMenuItem("p_edit_proj_resource", "usr", null);
		this.createMenuItem("p_do_edit_proj_resource", "usr", null);
		this.createMenuItem("enable_doc_flow", "login", null);
		this.createMenuItem("p_view_doc_flow", "login", null);
		this.createMenuItem("p_task_flow_disable", "login", null);
		this.createMenuItem("p_photo_disable", "login", null);
		this.createMenuItem("p_conver_owner", "login", null);
		this.createMenuItem("p_set_topic_unique_constraint", "login", null);
		this.createMenuItem("p_execute_external_process", "login", null);
		this.createMenuItem("doc_secure_preview_watermark", "login", null);
		// todo menu
		this.createMenuItem("to_do", "login", null);
		// Every to-do command in this block uses login. to_do leads newHomeMenuDef, which init
		// gives to cross_projs_profile; the other to-do commands are not in that array.
		this.createMenuItem("to_do_all", "login", null);
		this.createMenuItem("add_personal_to_do", "login", null);
		this.createMenuItem("do_add_personal_to_do", "login", null);
		this.createMenuItem("view_personal_to_do", "login", null);
		this.createMenuItem("edit_personal_to_do", "login", null);
		this.createMenuItem("delete_personal_to_do", "login", null);
		this.createMenuItem("update_personal_to_do", "login", null);
		this.createMenuItem("view_task_to_do", "login", null);
		this.createMenuItem("update_task_to_do", "login", null);
		this.createMenuItem("do_update_task_to_do", "login", null);
		this.createMenuItem("edit_topic_to_do", "login", null);
		this.createMenuItem("edit_task_to_do", "login", null);
		this.createMenuItem("view_topic_to_do", "login", null);
		this.createMenuItem("update_topic_to_do", "login", null);
		this.createMenuItem("do_update_topic_to_do", "login", null);
		this.createMenuItem("topic_detail_to_do", "login", null);
		this.createMenuItem("task_detail_to_do", "login", null);
		this.createMenuItem("view_project_to_do", "login", null);
		this.createMenuItem("update_project_to_do", "login", null);
		this.createMenuItem("do_update_project_to_do", "login", null);
		this.createMenuItem("update_schedule_to_do", "login", null);
		this.createMenuItem("do_update_schedule_to_do", "login", null);
		this.createMenuItem("update_schedule_baseline_to_do", "login", null);
		this.createMenuItem("do_update_schedule_baseline_to_do", "login", null);
		this.createMenuItem("update_schedule_progress_to_do", "login", null);
		this.createMenuItem("do_update_schedule_progress_to_do", "login", null);
		this.createMenuItem("update_doc_delivery_to_do", "login", null);
		this.createMenuItem("do_update_doc_delivery_to_do", "login", null);

		// project task menu
		this.createMenuItem("p_view_task0_k", "login", null, "group_p_operations");

		// p_view_task0_k names group_p_operations, as p_view_task0 further down does, but only
		// p_view_task0 is listed under that group in projMenuDef. The task detail tabs created
		// next use usr and name no group.
		this.createMenuItem("p_view_task_general", "usr", null);

		this.createMenuItem("p_view_task_schedule", "usr", null);

		this.createMenuItem("p_view_work_item", "usr", null);

		this.createMenuItem("p_view_task_memo", "usr", null);

		this.createMenuItem("p_view_task_document", "usr", null);

		this.createMenuItem("p_view_task_photo", "usr", null);

		this.createMenuItem("p_view_task_di", "usr", null);

		this.createMenuItem("p_view_task_di2", "usr", null);

		this.createMenuItem("p_view_task_di3", "usr", null);

		this.createMenuItem("p_view_task_di4", "usr", null);

		this.createMenuItem("p_view_task_di6", "usr", null);

		this.createMenuItem("p_view_task_di7", "usr", null);

		this.createMenuItem("p_view_task_issues", "usr", null);

		this.createMenuItem("p_view_task_wo", "usr", null);

		this.createMenuItem("p_view_task_log", "usr", null);

		this.createMenuItem("p_view_task_attachment", "usr", null);

		this.createMenuItem("p_view_task_detail_tab", "usr", null);

		this.createMenuItem("p_get_task_chain", "usr", null);

		this.createMenuItem("p_upload_xls_k", "usr", null);
		this.createMenuItem("p_upload_xls_k_resource_management", "usr", null);
		this.createMenuItem("p_view_data_items", "usr", null);
		// p_view_data_items_2 to _7, with no _5, name group_p_items and use login, and projMenuDef
		// lists them in this order after the task views. p_view_data_items on the line above uses
		// usr and names no group.
		this.createMenuItem("p_view_data_items_2", "login", null, "group_p_items");
		this.createMenuItem("p_view_data_items_3", "login", null, "group_p_items");
		this.createMenuItem("p_view_data_items_4", "login", null, "group_p_items");
		this.createMenuItem("p_view_data_items_6", "login", null, "group_p_items");
		this.createMenuItem("p_view_data_items_7", "login", null, "group_p_items");
		// p_view_issues also names group_p_items but, unlike its neighbours, uses usr; in
		// projMenuDef it follows the data item views.
		this.createMenuItem("p_view_issues", "usr", null, "group_p_items");
		this.createMenuItem("p_edit_issue_mail", "usr", null);
		this.createMenuItem("p_do_edit_issue_mail", "usr", null);
		this.createMenuItem("p_view_issue_general", "usr", null);
		this.createMenuItem("p_view_issue_batch_create_k", "usr", null);
		this.createMenuItem("p_download_issue_sample_xls", "usr", null);
		this.createMenuItem("p_import_issue_from_xls", "usr", null);

		this.createMenuItem("p_import_issue_data_from_xls", "usr", null);

		this.createMenuItem("p_add_task_k", "usr", null);

		this.createMenuItem("p_do_add_task_k", "usr", null);

		this.createMenuItem("p_multi_uda_enable", "login", null);

		// project task view
		this.createMenuItem("p_view_task0", "login", null, "group_p_operations");
		// p_view_task2 to p_view_task7, again with no 5, name group_p_items and open that group's
		// list in projMenuDef in the same order. p_view_tree_k names the group as well but is not
		// listed there.
		this.createMenuItem("p_view_task2", "login", null, "group_p_items");
		this.createMenuItem("p_view_task3", "login", null, "group_p_items");
		this.createMenuItem("p_view_task4", "login", null, "group_p_items");
		this.createMenuItem("p_view_task6", "login", null, "group_p_items");
		this.createMenuItem("p_view_task7", "login", null, "group_p_items");
		this.createMenuItem("p_view_tree_k", "login", null, "group_p_items");
		this.createMenuItem("p_delete_sub_team", "usr", null);

		this.createMenuItem("p_define_tasks_order", "login", null);

		this.createMenuItem("p_do_define_tasks_order", "login", null);

		this.createMenuItem("p_do_2l_define_tasks_order", "login", null);

		this.createMenuItem("p_edit_baseline_history", "login", null);

		this.createMenuItem("p_do_edit_baseline_history", "login", null);

		// cross project calendar
		this.createMenuItem("cross_projs_cal", "login", null);
		// cross_projs_cal is a root entry, but init gives it no array of its own through addMenu;
		// its event commands are registered here with login.
		this.createMenuItem("cross_projs_cal_add_event", "login", null);
		this.createMenuItem("cross_projs_cal_do_add_event", "login", null);
		this.createMenuItem("cross_projs_cal_upd_event", "login", null);

		this.createMenuItem("cross_projs_cal_do_upd_event", "login", null);

		this.createMenuItem("view_search_cal", "login", null);
		// clear_cache uses usr_adm and is listed in no menu array.
		this.createMenuItem("clear_cache", "usr_adm", null);

		// cross_projtemplates_view uses usr_adm and is a '+ tab right' entry in the security
		// section of adminMenuDef, as ws_module_setting below is.
		this.createMenuItem("cross_projtemplates_view", "usr_adm", null);

		// 项目设置
		this.createMenuItem("ws_module_setting", "usr_adm", null);
		this.createMenuItem("ws_do_module_setting", "usr_adm", null);

		// p_projtemplate_data uses usr_adm like the module settings above, while the bulletin
		// commands that follow use login. cross_projs_bulletin is listed in newHomeMenuDef.
		this.createMenuItem("p_projtemplate_data", "usr_adm", null);
		this.createMenuItem("cross_projs_bulletin", "login", null);
		this.createMenuItem("cross_projs_bulletin_all", "login", null);
		// cross project profile
		this.createMenuItem("cross_projs_profile", "login", null);
		// cross_projs_profile, created just above, is the first root entry and receives
		// newHomeMenuDef. The mainpage_ commands and the show_ commands below all use login and
		// name no group.
		this.createMenuItem("mainpage", "login", null);
		this.createMenuItem("mainpage_projs_milestone_list", "login", null);
		this.createMenuItem("mainpage_projs_milestone_image", "login", null);
		this.createMenuItem("mainpage_projs_progress_list", "login", null);
		this.createMenuItem("mainpage_projs_desc_list", "login", null);
		this.createMenuItem("mainpage_notice_board", "login", null);
		this.createMenuItem("mainpage_forum_info", "login", null);
		this.createMenuItem("mainpage_forum_info_detail", "login", null);
		this.createMenuItem("mainpage_frequent_report", "login", null);
		this.createMenuItem("mainpage_my_work", "login", null);
		this.createMenuItem("mainpage_calendar", "login", null);
		this.createMenuItem("mainpage_today_events_list", "login", null);
		this.createMenuItem("mainpage_recent_access_proj_list", "login", null);
		this.createMenuItem("mainpage_delivery_receipt_overview", "login", null);
		this.createMenuItem("mainpage_delivery_dispatch_overview", "login", null);
		// define your home page layout
		this.createMenuItem("mainpage_setup", "login", null);
		this.createMenuItem("mainpage_do_setup", "login", null);
		// show notice board
		this.createMenuItem("show_notice_board", "login", null);
		// show calendar
		this.createMenuItem("show_cross_cal", "login", null);
		// show report
		this.createMenuItem("show_frequent_report", "login", null);
		// show project list
		this.createMenuItem("show_recent_projs", "login", null);
		// show todo list
		this.createMenuItem("show_todo", "login", null);
		// show your personal task and be responsible for list
		this.createMenuItem("show_personal_task", "login", null);

		this.createMenuItem("add_personal_to_do_async", "login", null);
		this.createMenuItem("do_add_personal_to_do_async", "login", null);

		// The email and user pickers come in plain, bcc and cc variants, with and without team
		// members, and all use login.
		this.createMenuItem("add_others_email_with_filter", "login", null);

		this.createMenuItem("add_users_with_filter", "login", null);

		this.createMenuItem("add_others_email_with_filter_for_bcc", "login", null);

		this.createMenuItem("add_others_email_with_filter_for_cc", "login", null);

		this.createMenuItem("add_others_email_with_filter_without_team_member", "login", null);

		this.createMenuItem("add_others_email_with_filter_without_team_member_for_bcc", "login", null);

		this.createMenuItem("add_others_email_with_filter_without_team_member_for_cc", "login", null);

		this.createMenuItem("p_set_quick_access", "login", null);

		// project topic
		this.createMenuItem("p_view_topic", "login", null);
		// Viewing a topic and its log use login. Adding, updating, mailing and moving topics, and
		// the xls and ordering commands after them, use usr.
		this.createMenuItem("p_view_topic_log", "login", null);
		this.createMenuItem("p_add_topic", "usr", null);
		this.createMenuItem("p_do_add_topic", "usr", null);
		this.createMenuItem("p_update_topic", "usr", null);
		this.createMenuItem("p_do_update_topic", "usr", null);
		this.createMenuItem("p_topic_send_mail", "usr", null);
		this.createMenuItem("p_do_topic_send_mail", "usr", null);
		this.createMenuItem("p_get_cache_hierarchy_tree_info", "usr", null);
		this.createMenuItem("p_topic_move", "usr", null);
		this.createMenuItem("p_do_topic_move", "usr", null);
		this.createMenuItem("p_upload_xls", "usr", null);

		this.createMenuItem("check_task_data_changed_in_xls", "usr", null);

		this.createMenuItem("import_task_data_from_xls", "usr", null);

		this.createMenuItem("import_resource_management_data_from_xls", "usr", null);

		this.createMenuItem("p_define_topics_order", "usr", null);

		this.createMenuItem("p_do_define_topics_order", "usr", null);

		this.createMenuItem("p_set_topic_archived", "usr", null);

		this.createMenuItem("p_do_copy_data_under_topic", "usr", null);

		this.createMenuItem("p_insert_topic", "usr", null);

		this.createMenuItem("p_do_insert_topic", "usr", null);

		this.createMenuItem("p_quick_update_topic", "usr", null);

		this.createMenuItem("p_do_quick_update_topic", "usr", null);
		// project dir
		this.createMenuItem("p_add_dir", "usr", null);
		// Directory commands use usr and name no group.
		this.createMenuItem("p_do_add_dir", "usr", null);
		this.createMenuItem("p_dir_move", "usr", null);
		this.createMenuItem("p_do_dir_move", "usr", null);
		this.createMenuItem("p_update_dir", "usr", null);
		this.createMenuItem("p_do_update_dir", "usr", null);
		this.createMenuItem("p_view_dir", "usr", null);
		// doc_base is a root entry and receives dcMenuDef: doc_base_menu_new,
		// pd_doc_base_drawingdoc_view and doc_base_setting, then the commands of plugins whose
		// parent menu is doc_base. doc_base_setting and doc_base_do_process_involving use
		// doc_admin. The drawing view uses login, and the other commands here use usr.
		this.createMenuItem("doc_base", "usr", null);
		this.createMenuItem("doc_base_setting", "doc_admin", null);
		this.createMenuItem("doc_base_menu_new", "usr", null);
		this.createMenuItem("doc_base_do_process_involving", "doc_admin", null);
		this.createMenuItem("pd_doc_base_drawingdoc_view", "login", null);
		this.createMenuItem("pd_doc_base_drawingdoc_setup", "usr", null);
		this.createMenuItem("pd_doc_base_drawingdoc_save", "usr", null);
		this.createMenuItem("pd_doc_base_drawingdoc_update", "usr", null);
		this.createMenuItem("pd_doc_base_drawingdoc_apply_saved", "usr", null);
		this.createMenuItem("pd_doc_base_report_print_drawinglist", "usr", null);
		this.createMenuItem("p_doc_delivery_configure", "usr", null);
		this.createMenuItem("p_doc_delivery_setting", "usr", null);
		this.createMenuItem("p_doc_delivery_setting_save_data", "usr", null);
		// doc_delivery, created below, is a root entry. Its array holds doc_delivery_receipt,
		// doc_delivery_dispatch, doc_delivery_permission_setting and
		// digital_record_signature_key_info, all created in this block with usr, followed by any
		// plugin commands whose parent menu is doc_delivery.
		this.createMenuItem("doc_delivery_outbound", "usr", null);
		this.createMenuItem("doc_delivery_inbound", "usr", null);
		this.createMenuItem("doc_delivery", "usr", null);// 发文管理(项目)
		this.createMenuItem("doc_delivery_xls", "usr", null);
		this.createMenuItem("p_doc_delivery_xls", "usr", null);
		this.createMenuItem("p_doc_in_upload_xls_k", "usr", null);
		this.createMenuItem("p_doc_out_upload_xls_k", "usr", null);
		this.createMenuItem("import_doc_in_from_xls", "usr", null);
		this.createMenuItem("import_doc_out_from_xls", "usr", null);
		this.createMenuItem("doc_in_sample_xls", "usr", null);
		this.createMenuItem("doc_out_sample_xls", "usr", null);
		this.createMenuItem("doc_delivery_receipt", "usr", null);// 收发文管理
		this.createMenuItem("doc_delivery_dispatch", "usr", null);// 收发文管理
		this.createMenuItem("doc_delivery_permission_setting", "usr", null);
		this.createMenuItem("digital_record_signature_key_info", "usr", null);
		// Task Management
		this.createMenuItem("p_view_task", "login", null);
		// p_view_task, created above, uses login. The task editing, locking, mailing, moving and
		// progress commands from here on use usr.
		this.createMenuItem("p_add_task", "usr", null);
		this.createMenuItem("p_do_add_task", "usr", null);
		this.createMenuItem("p_add_multiple_tasks", "usr", null);
		this.createMenuItem("p_do_add_multiple_tasks", "usr", null);
		this.createMenuItem("p_update_task", "usr", null);
		this.createMenuItem("p_lock_task", "usr", null);
		this.createMenuItem("p_unlock_task", "usr", null);
		this.createMenuItem("p_batch_lock_task", "usr", null);
		this.createMenuItem("p_batch_unlock_task", "usr", null);
		this.createMenuItem("p_do_update_task", "usr", null);
		this.createMenuItem("p_do_update_task_memo", "usr", null);
		this.createMenuItem("p_do_update_task_schedule", "usr", null);
		this.createMenuItem("p_task_send_mail", "usr", null);
		this.createMenuItem("p_do_task_send_mail", "usr", null);
		this.createMenuItem("task_move", "usr", null);
		this.createMenuItem("do_task_move", "usr", null);
		this.createMenuItem("do_2l_task_move", "usr", null);
		this.createMenuItem("p_set_task_archived", "usr", null);
		this.createMenuItem("p_quick_update_task", "usr", null);
		this.createMenuItem("p_do_quick_update_task", "usr", null);
		this.createMenuItem("p_progress_report", "usr", null);
		this.createMenuItem("p_do_progress_report", "usr", null);
		this.createMenuItem("p_quick_update_process", "usr", null);
		this.createMenuItem("p_quick_update_process_k", "usr", null);
		this.createMenuItem("p_do_quick_update_process", "usr", null);
		this.createMenuItem("p_check_finish_state", "usr", null);
		this.createMenuItem("p_insert_task", "usr", null);
		this.createMenuItem("p_do_insert_task", "usr", null);
		this.createMenuItem("p_update_topic_process", "usr", null);
		this.createMenuItem("p_do_update_topic_process", "usr", null);
		// project news
		this.createMenuItem("pn_view_news", "login", null);
		// pn_view_news_list names group_p_info and closes that group's list in projMenuDef; the
		// other news commands name no group.
		this.createMenuItem("pn_view_news_list", "login", null, "group_p_info");
		this.createMenuItem("pn_view_all_news_list", "login", null);
		this.createMenuItem("pn_add_news", "usr", null);
		this.createMenuItem("pn_do_add_news", "usr", null);
		this.createMenuItem("pn_upd_news", "usr", null);
		this.createMenuItem("pn_do_upd_task", "usr", null);
		this.createMenuItem("pn_send_mail", "usr", null);
		this.createMenuItem("pn_do_send_mail", "usr", null);

		// project event
		this.createMenuItem("pe_view_event", "login", null);
		this.createMenuItem("pe_view_events", "login", null);
		this.createMenuItem("pe_add_event", "usr", null);
		this.createMenuItem("pe_do_add_event", "usr", null);
		this.createMenuItem("pe_upd_event", "usr", null);
		this.createMenuItem("pe_do_upd_event", "usr", null);
		this.createMenuItem("pe_del_event", "usr", null);
		// project calendar
		this.createMenuItem("p_calendar", "login", null, "group_p_info");
		this.createMenuItem("p_add_holiday", "login", null);
		this.createMenuItem("p_do_add_holiday", "login", null);
		// mars menu
		this.createMenuItem("p_mars_enabled", "login", null);
		// The project mars switches, the menu group commands and mars_reorder_issue_type use
		// login.
		this.createMenuItem("p_mars_inactive_issue_type", "login", null);
		this.createMenuItem("p_mars_inactive_issue_app_type", "login", null);
		this.createMenuItem("p_mars_active_issue_type", "login", null);
		this.createMenuItem("p_mars_active_issue_app_type", "login", null);
		this.createMenuItem("mars_reorder_issue_type", "login", null);
		this.createMenuItem("p_mars_menu_group_add", "login", null);
		this.createMenuItem("p_mars_menu_group_rename", "login", null);
		this.createMenuItem("p_mars_menu_group_reorder", "login", null);
		this.createMenuItem("p_mars_menu_group_delete", "login", null);
		// work month setting
		this.createMenuItem("p_work_month_setting", "login", null);
		// 项目绩效偏差系数设置
		this.createMenuItem("p_update_proj_parameter_of_spi", "login", null);
		// The project-level spi and cpi parameter pages use login, unlike the global ones earlier,
		// which use admin.
		this.createMenuItem("p_do_update_proj_parameter_of_spi", "login", null);
		this.createMenuItem("p_update_proj_parameter_of_cpi", "login", null);
		this.createMenuItem("p_do_update_proj_parameter_of_cpi", "login", null);

		// Document Management
		this.createMenuItem("pd_drag_and_drop_to_create_file", "usr", null);
		// Document commands that change data use usr, while viewing, downloading and previewing
		// use login. No command in this stretch names a group until pd_management below.
		this.createMenuItem("pd_drag_and_drop_to_update_file", "usr", null);
		this.createMenuItem("pd_reload_dss_doc", "usr", null);
		this.createMenuItem("pd_add_doc", "usr", null);// 多文件上传
		this.createMenuItem("pd_view_doc", "login", null);
		this.createMenuItem("pd_management_k_log", "login", null);
		this.createMenuItem("pd_add_notes", "usr", null);
		this.createMenuItem("pd_do_add_notes", "usr", null);
		this.createMenuItem("pd_upd_notes", "usr", null);
		this.createMenuItem("pd_do_upd_notes", "usr", null);
		this.createMenuItem("pd_qv_notes", "login", null);
		this.createMenuItem("pd_add_href", "usr", null);
		this.createMenuItem("pd_do_add_href", "usr", null);
		this.createMenuItem("pd_upd_href", "usr", null);
		this.createMenuItem("pd_do_upd_href", "usr", null);
		this.createMenuItem("pd_add_folder", "usr", null);
		this.createMenuItem("pd_do_add_folder", "usr", null);
		this.createMenuItem("pd_upd_folder", "usr", null);
		this.createMenuItem("pd_do_upd_folder", "usr", null);
		this.createMenuItem("pd_add_file", "usr", null);
		this.createMenuItem("pd_do_add_file", "usr", null);
		this.createMenuItem("pd_reload_file", "usr", null);
		this.createMenuItem("pd_do_reload_file", "usr", null);

		this.createMenuItem("pd_upd_file", "usr", null);

		this.createMenuItem("pd_do_upd_file", "usr", null);

		this.createMenuItem("pd_download_file", "login", null);
		this.createMenuItem("pd_preview_file", "login", null);
		this.createMenuItem("pd_preview_confidential_pdf", "login", null);

		// 批注pdf
		this.createMenuItem("pdf_review_annotation", "login", null);
		this.createMenuItem("pd_preview_thumbnail", "login", null);
		this.createMenuItem("pd_batch_download_file", "login", null);
		this.createMenuItem("pd_delete_file", "usr", null);
		this.createMenuItem("pd_add_msg", "usr", null);
		this.createMenuItem("pd_do_add_msg", "usr", null);
		this.createMenuItem("pd_upd_msg", "usr", null);
		this.createMenuItem("pd_do_upd_msg", "usr", null);
		this.createMenuItem("pd_move", "usr", null);
		this.createMenuItem("pd_do_move", "usr", null);
		// pd_management, pd_folder_management, p_view_photo_folder, p_view_photo and the five
		// pd_management_taskN items name group_p_doc. projMenuDef lists them under that group in a
		// different order, after p_folder_document and p_folder_photo, which are created much
		// later in this method.
		this.createMenuItem("pd_management", "login", null, "group_p_doc");

		this.createMenuItem("pd_folder_management", "login", null, "group_p_doc");

		this.createMenuItem("p_view_photo_folder", "login", null, "group_p_doc");

		this.createMenuItem("pd_management_task2", "login", null, "group_p_doc");

		this.createMenuItem("pd_management_task3", "login", null, "group_p_doc");

		this.createMenuItem("pd_management_task4", "login", null, "group_p_doc");

		this.createMenuItem("pd_management_task6", "login", null, "group_p_doc");

		this.createMenuItem("pd_management_task7", "login", null, "group_p_doc");

		this.createMenuItem("pd_drag_and_drop_to_create_photo", "login", null);
		this.createMenuItem("p_view_photo", "login", null, "group_p_doc");
		this.createMenuItem("pd_download_photo", "login", null);
		this.createMenuItem("pd_preview_photo", "login", null);
		this.createMenuItem("pd_create_thumbnail_photo", "login", null);
		this.createMenuItem("pd_upd_photo", "usr", null);
		this.createMenuItem("pd_do_upd_photo", "usr", null);
		this.createMenuItem("pd_do_delete_photo", "usr", null);
		this.createMenuItem("pd_do_batch_download_photo", "usr", null);
		this.createMenuItem("p_view_photo_log", "usr", null);
		this.createMenuItem("p_upload_photo_category", "usr", null);
		this.createMenuItem("p_import_photo_category_from_xls", "usr", null);
		// pd_drawingdoc_view and pd_drawingdoc_other_list_view name group_p_report and are listed
		// under it in projMenuDef, with pd_show_transmittal_list between them. The setup, save and
		// update commands use usr and name no group.
		this.createMenuItem("pd_drawingdoc_view", "login", null, "group_p_report");
		this.createMenuItem("pd_drawingdoc_setup", "usr", null);
		this.createMenuItem("pd_drawingdoc_save", "usr", null);
		this.createMenuItem("pd_drawingdoc_update", "usr", null);
		this.createMenuItem("pd_drawingdoc_apply_saved", "usr", null);
		this.createMenuItem("pd_drawingdoc_other_list_view", "login", null, "group_p_report");
		this.createMenuItem("p_doc_delivery", "login", null, "group_p_operations");// 项目收发文

		this.createMenuItem("p_doc_delivery_receipt_and_dispatch", "login", null);
		// p_doc_delivery_receipt and p_doc_delivery_dispatch give
		// p_doc_delivery_receipt_and_dispatch, an ordinary command created on the line above, as
		// their fourth argument. projMenuDef lists the three in that order near the end of the
		// group_p_doc entries.
		this.createMenuItem("p_doc_delivery_receipt", "login", null, "p_doc_delivery_receipt_and_dispatch");
		this.createMenuItem("p_doc_delivery_dispatch", "login", null, "p_doc_delivery_receipt_and_dispatch");
		this.createMenuItem("p_doc_delivery_out_new", "login", null);
		this.createMenuItem("search_outbound_doc_delivery_by_inbound", "login", null);
		this.createMenuItem("p_doc_delivery_in_new", "login", null);
		this.createMenuItem("p_doc_delivery_in_do_new", "login", null);
		this.createMenuItem("p_doc_delivery_out_do_new", "login", null);
		this.createMenuItem("p_doc_delivery_choose_obs_member", "login", null);
		this.createMenuItem("p_doc_delivery_choose_inbound_doc_no", "login", null);
		this.createMenuItem("p_doc_delivery_choose_outbound_doc_no", "login", null);
		this.createMenuItem("doc_delivery_do_query", "login", null);
		this.createMenuItem("p_doc_delivery_do_query", "login", null);
		this.createMenuItem("doc_delivery_out_query_export", "login", null);
		this.createMenuItem("p_doc_delivery_out_query_export", "login", null);
		this.createMenuItem("p_doc_delivery_attach", "login", null);
		this.createMenuItem("p_doc_delivery_do_attach", "login", null);
		this.createMenuItem("p_doc_delivery_view_attachment", "login", null);
		this.createMenuItem("p_doc_delivery_edit_attachment", "login", null);
		this.createMenuItem("p_doc_delivery_do_edit_attachment", "login", null);
		this.createMenuItem("p_doc_delivery_update_attachment", "login", null);
		this.createMenuItem("p_doc_delivery_do_update_attachment", "login", null);
		this.createMenuItem("p_doc_delivery_delete_attachment", "login", null);
		this.createMenuItem("p_doc_delivery_download_attachment", "login", null);
		this.createMenuItem("p_doc_delivery_lock_attachment", "login", null);
		this.createMenuItem("p_doc_delivery_unlock_attachment", "login", null);
		// Bulk attachment import uses usr, while the other project delivery commands around it use
		// login.
		this.createMenuItem("p_doc_delivery_import_bulk_attachment", "usr", null);
		this.createMenuItem("p_doc_delivery_select_attachment_location", "usr", null);
		this.createMenuItem("p_doc_do_delivery_import_bulk_attachment", "usr", null);
		this.createMenuItem("doc_delivery_in_new", "usr", null);
		this.createMenuItem("doc_delivery_out_new", "usr", null);
		this.createMenuItem("doc_delivery_in_do_new", "usr", null);
		this.createMenuItem("doc_delivery_out_do_new", "usr", null);
		this.createMenuItem("p_do_doc_delivery_send_by_email", "usr", null);
		this.createMenuItem("p_update_doc_delivery_out", "usr", null);// 项目发文
		this.createMenuItem("p_do_update_doc_delivery_out", "usr", null);
		this.createMenuItem("update_doc_delivery_out", "usr", null);// 收发文管理
		this.createMenuItem("do_update_doc_delivery_out", "usr", null);
		this.createMenuItem("doc_delivery_select_project", "login", null);
		this.createMenuItem("doc_delivery_do_select_project", "login", null);
		this.createMenuItem("p_udpate_doc_delivery_in", "usr", null);// 项目收文
		this.createMenuItem("p_do_update_doc_delivery_in", "usr", null);
		this.createMenuItem("update_doc_delivery_in", "usr", null);// 收发文管理
		this.createMenuItem("do_update_doc_delivery_in", "usr", null);
		this.createMenuItem("doc_delivery_update_auth", "usr", null);
		this.createMenuItem("doc_delivery_do_update_auth", "usr", null);
		this.createMenuItem("doc_delivery_count_digital_to_received", "usr", null);
		this.createMenuItem("doc_delivery_reset_doc", "usr", null);
		this.createMenuItem("doc_delivery_reject_doc", "usr", null);

		// Every pd_direct_ command uses login, unlike the pd_upd_ commands earlier, which use usr.
		this.createMenuItem("pd_direct_expand_doc", "login", null);
		this.createMenuItem("pd_direct_upd_file", "login", null);
		this.createMenuItem("pd_direct_upd_notes", "login", null);
		this.createMenuItem("pd_direct_do_upd_notes", "login", null);
		this.createMenuItem("pd_direct_upd_codoc", "login", null);
		this.createMenuItem("pd_direct_do_upd_codoc", "login", null);
		this.createMenuItem("pd_direct_upd_folder", "login", null);
		this.createMenuItem("pd_direct_do_upd_file", "login", null);
		this.createMenuItem("pd_direct_do_upd_folder", "login", null);
		this.createMenuItem("pd_direct_upd_href", "login", null);
		this.createMenuItem("pd_direct_do_upd_href", "login", null);
		this.createMenuItem("pd_direct_upd_msg", "login", null);
		this.createMenuItem("pd_direct_do_upd_msg", "login", null);
		this.createMenuItem("pd_report_print_transmittal", "login", null);
		this.createMenuItem("pd_report_print_drawinglist", "login", null);
		this.createMenuItem("pd_send_mail", "login", null);
		this.createMenuItem("pd_send_mail_for_document_center", "login", null);
		this.createMenuItem("pd_do_send_mail", "login", null);
		// p_work_flow names group_p_config and follows p_view_config under that group in
		// projMenuDef; the batch document commands after it use usr.
		this.createMenuItem("p_work_flow", "login", null, "group_p_config");
		this.createMenuItem("pd_batch_move", "usr", null);
		this.createMenuItem("pd_do_batch_move", "usr", null);
		this.createMenuItem("pd_batch_archived", "usr", null);
		this.createMenuItem("pd_batch_lock_file", "usr", null);
		this.createMenuItem("pd_batch_unlock_file", "usr", null);
		this.createMenuItem("pd_batch_freeze", "usr", null);
		this.createMenuItem("pd_batch_unfreeze", "usr", null);

		this.createMenuItem("pd_add_codoc", "usr", null);
		this.createMenuItem("pd_do_add_codoc", "usr", null);
		this.createMenuItem("pd_upd_codoc", "usr", null);
		this.createMenuItem("pd_do_upd_codoc", "usr", null);
		this.createMenuItem("pd_qv_codoc", "login", null);
		this.createMenuItem("pd_upd_single_file", "login", null);
		this.createMenuItem("pd_do_upd_single_file", "login", null);
		// Process involvement, query and view use login; setting process conditions uses usr.
		this.createMenuItem("p_process_involving", "login", null);
		this.createMenuItem("p_do_process_involving", "login", null);
		this.createMenuItem("p_query_process", "login", null);
		this.createMenuItem("p_view_process", "login", null);
		this.createMenuItem("p_set_process_cond", "usr", null);
		this.createMenuItem("p_do_set_process_cond", "usr", null);
		this.createMenuItem("pd_preview_batch_upload", "login", null);
		this.createMenuItem("pd_delete_upload_files", "login", null);
		this.createMenuItem("pd_quick_edit_docs", "login", null);
		this.createMenuItem("pd_quick_update_process", "login", null);

		this.createMenuItem("pd_do_quick_edit_docs", "login", null);
		this.createMenuItem("pd_add_multiple_required_file", "login", null);
		this.createMenuItem("pd_do_add_multiple_required_file", "login", null);
		this.createMenuItem("pd_do_validate_doc", "login", null);
		this.createMenuItem("done", "login", null);
		// project transmittal
		this.createMenuItem("pd_show_transmittal_list", "login", null, "group_p_report");
		// pd_show_transmittal_list, created just above, names group_p_report. The transmittal
		// commands from here on use login and name no group.
		this.createMenuItem("pd_do_query_transmittal", "login", null);
		this.createMenuItem("pd_view_transmittal", "login", null);
		this.createMenuItem("pd_update_transmittal", "login", null);
		this.createMenuItem("pd_do_update_transmittal", "login", null);
		this.createMenuItem("pd_create_transmittal_info", "login", null);
		this.createMenuItem("pd_create_transmittal_select", "login", null);
		this.createMenuItem("pd_create_transmittal_docs_info", "login", null);
		this.createMenuItem("pd_transmittal_send_mail", "login", null);
		this.createMenuItem("pd_do_transmittal_send_mail", "login", null);
		this.createMenuItem("pd_query_manage_doc", "login", null);
		this.createMenuItem("pd_do_query_manage_doc", "login", null);
		this.createMenuItem("pd_query_transmittal_doc", "login", null);
		this.createMenuItem("pd_do_query_transmittal_doc", "login", null);
		this.createMenuItem("pd_query_report_doc", "login", null);
		this.createMenuItem("pd_do_query_report_doc", "login", null);
		this.createMenuItem("pd_create_transmittal_content", "login", null);
		this.createMenuItem("pd_abandoned_transmittal", "login", null);
		this.createMenuItem("pd_preview_transmittal", "login", null);
		// Task user defined attributes
		this.createMenuItem("pu_view_task_udas", "login", null);
		// UDA views use login, while adding, updating, deleting and ordering use usr; the SDA
		// commands below follow the same split.
		this.createMenuItem("pu_view_topic_udas", "login", null);
		this.createMenuItem("pu_view_project_udas", "login", null);
		this.createMenuItem("pu_add_uda", "usr", null);
		this.createMenuItem("pu_do_add_uda", "usr", null);
		this.createMenuItem("pu_view_uda", "login", null);
		this.createMenuItem("pu_update_uda", "usr", null);
		this.createMenuItem("pu_do_update_uda", "usr", null);
		this.createMenuItem("pu_del_uda", "usr", null);

		this.createMenuItem("pu_order_udas", "usr", null);

		this.createMenuItem("pu_view_task_sdas", "login", null);

		this.createMenuItem("pu_enable_sda_set", "usr", null);

		this.createMenuItem("pu_enable_sda", "usr", null);

		this.createMenuItem("pu_update_sda", "usr", null);

		this.createMenuItem("pu_do_update_sda", "usr", null);

		// Disabling an SDA set and deleting an SDA definition use usr_adm, while enabling and
		// updating above use usr.
		this.createMenuItem("pu_disable_sda_set", "usr_adm", null);

		this.createMenuItem("do_delete_sda_def", "usr_adm", null);

		// Bias
		this.createMenuItem("pu_view_proj_bias", "login", null);
		// Each bias view has a matching enable command, and all of them use login.
		this.createMenuItem("pu_enable_bia", "login", null);

		this.createMenuItem("pu_view_task_bias", "login", null);
		this.createMenuItem("pu_enable_task_bia", "login", null);

		this.createMenuItem("pu_view_doc_bias", "login", null);
		this.createMenuItem("pu_enable_doc_bia", "login", null);

		this.createMenuItem("pu_view_topic_bias", "login", null);
		this.createMenuItem("pu_enable_topic_bia", "login", null);

		// tr to tr7, with no 5, name group_p_report and are listed in projMenuDef after
		// p_dashboard_view_report_list, in this order. The tr_ layout, save and view commands that
		// follow name no group.
		this.createMenuItem("tr", "login", null, "group_p_report");

		this.createMenuItem("tr2", "login", null, "group_p_report");

		this.createMenuItem("tr3", "login", null, "group_p_report");

		this.createMenuItem("tr4", "login", null, "group_p_report");

		this.createMenuItem("tr6", "login", null, "group_p_report");

		this.createMenuItem("tr7", "login", null, "group_p_report");

		this.createMenuItem("tr_set_layout", "login", null);

		this.createMenuItem("tr_apply_saved", "login", null);
		this.createMenuItem("tr_apply_form", "login", null);

		this.createMenuItem("tr_edit_saved", "login", null);
		this.createMenuItem("tr_edit_saved_layout", "login", null);
		this.createMenuItem("tr_grouping", "login", null);
		this.createMenuItem("tr_do_grouping", "login", null);

		this.createMenuItem("tr_apply_new_form", "login", null);

		this.createMenuItem("create_subscribe_bulletin_thread", "login", null);

		this.createMenuItem("unsubscribe_bulletin_thread", "login", null);

		this.createMenuItem("backtoQuerySetting", "login", null);

		this.createMenuItem("tr_re_edit_layout", "login", null);
		this.createMenuItem("tr_new", "login", null);
		this.createMenuItem("tr_re_edit", "login", null);
		this.createMenuItem("tr_del", "login", null);
		this.createMenuItem("tr_save", "login", null);
		this.createMenuItem("tr_view", "login", null);

		this.createMenuItem("tr_sort", "login", null);

		this.createMenuItem("tr_save_csv", "login", null);
		// The trae_ commands use login, like the tr_ commands.
		this.createMenuItem("trae_new", "login", null);
		this.createMenuItem("trae_do_new", "login", null);
		this.createMenuItem("trae_view", "login", null);
		this.createMenuItem("trae_upd", "login", null);
		this.createMenuItem("trae_do_upd", "login", null);
		this.createMenuItem("trae_do_remove", "login", null);

		this.createMenuItem("set_tr_as_public", "login", null);

		this.createMenuItem("tr_display_task_progress_report", "login", null);

		// um_new_user_ways uses admin and is listed in no menu array.
		this.createMenuItem("um_new_user_ways", "admin", null);

		this.createMenuItem("invalid_license", "browse", null);
		// p_gantt_chart_view names group_p_operations and is listed under it in projMenuDef after
		// p_edit_gantt_schedule_model. The other gantt commands in this stretch use login and name
		// no group.
		this.createMenuItem("p_gantt_chart_view", "login", null, "group_p_operations");

		this.createMenuItem("p_reschedule_for_gantt_model", "login", null);

		this.createMenuItem("p_gantt_save_baseline", "login", null);

		this.createMenuItem("p_gantt_save_percent_completion", "login", null);

		this.createMenuItem("p_gantt_setting", "login", null);

		this.createMenuItem("p_gantt_view_by_topic", "login", null);

		this.createMenuItem("export_gantt_chart", "login", null);

		this.createMenuItem("p_edit_gantt_task_flow", "login", null);

		this.createMenuItem("p_do_edit_gantt_task_flow", "login", null);

		this.createMenuItem("f_download_file_by_schedule", "login", null);

		this.createMenuItem("p_gantt_view_compare", "login", null);

		this.createMenuItem("p_gantt_chart_print", "login", null);

		this.createMenuItem("p_resplit_needed_hours_for_gantt_model", "login", null);

		this.createMenuItem("p_gantt_working_progress", "login", null);

		this.createMenuItem("p_gantt_working_progress_report", "login", null);

		this.createMenuItem("p_gantt_working_progress_report_page", "login", null);

		this.createMenuItem("p_gantt_working_progress_diagram", "login", null);

		this.createMenuItem("p_export_gantt_working_progress_report", "login", null);

		this.createMenuItem("p_export_gantt_working_progress_export", "login", null);

		this.createMenuItem("p_gantt_working_progress_diagram_url", "login", null);

		this.createMenuItem("p_gantt_do_gantt_baseline_action", "login", null);

		this.createMenuItem("p_gantt_do_gantt_progress_action", "login", null);

		this.createMenuItem("p_edit_gantt_task_baseline", "login", null);

		this.createMenuItem("p_edit_gantt_task_progress", "login", null);

		this.createMenuItem("p_do_edit_gantt_task_baseline", "login", null);

		this.createMenuItem("p_do_edit_gantt_task_progress", "login", null);

		// p_edit_gantt_schedule_model names group_p_operations and comes second under that group
		// in projMenuDef, after p_view_task0; its async variant names no group.
		this.createMenuItem("p_edit_gantt_schedule_model", "login", null, "group_p_operations");
		this.createMenuItem("p_edit_gantt_schedule_model_async", "login", null);

		this.createMenuItem("p_edit_for_gantt_model_predecessors", "login", null);

		this.createMenuItem("p_do_edit_for_gantt_model_predecessors", "login", null);
		this.createMenuItem("display", "login", null);
		this.createMenuItem("doc_set_view", "login", null);
		this.createMenuItem("topic_set_view", "login", null);
		this.createMenuItem("task_set_view", "login", null);
		this.createMenuItem("sample_xls", "login", null);
		this.createMenuItem("sample_xls_resource_management", "login", null);
		this.createMenuItem("import_data_from_xls", "login", null);

		// admin console menu
		this.createMenuItem("adm_prelogin", "browse", null);
		// adm_prelogin, adm_home, adm_login and do_admlogin use browse, while adm_logout and the
		// two adm password commands use usr.
		this.createMenuItem("adm_home", "browse", null);
		this.createMenuItem("adm_login", "browse", null);
		this.createMenuItem("do_admlogin", "browse", null);
		this.createMenuItem("adm_logout", "usr", null);
		this.createMenuItem("adm_password", "usr", null);
		this.createMenuItem("adm_do_password", "usr", null);
		// Domain and company administration uses role tm_admin, which no other command in this
		// class uses.
		this.createMenuItem("adm_view_domains", "tm_admin", null);
		this.createMenuItem("adm_add_domain", "tm_admin", null);
		this.createMenuItem("adm_do_add_domain", "tm_admin", null);
		this.createMenuItem("adm_view_domain", "tm_admin", null);
		this.createMenuItem("adm_update_domain", "tm_admin", null);
		this.createMenuItem("adm_do_update_domain", "tm_admin", null);
		this.createMenuItem("adm_view_company", "tm_admin", null);
		this.createMenuItem("adm_add_company", "tm_admin", null);
		this.createMenuItem("adm_do_add_company", "tm_admin", null);
		this.createMenuItem("adm_update_company", "tm_admin", null);
		this.createMenuItem("adm_do_update_company", "tm_admin", null);
		this.createMenuItem("adm_com_password", "tm_admin", null);
		this.createMenuItem("adm_do_com_password", "tm_admin", null);

		// Saving, creating, updating and editing templates use usr. Deleting, the admin update
		// pair, import and export use admin.
		this.createMenuItem("p_save_template", "usr", null);

		this.createMenuItem("p_create_projtemplate", "usr", null);

		this.createMenuItem("p_update_template", "usr", null);

		this.createMenuItem("p_edit_projtemplate", "usr", null);

		this.createMenuItem("p_delete_projtemplate", "admin", null);

		this.createMenuItem("p_admin_updateProjTemplate", "admin", null);

		this.createMenuItem("p_admin_do_update", "admin", null);

		this.createMenuItem("p_import_projtemplate", "admin", null);

		this.createMenuItem("p_export_template", "admin", null);

		// Knowledge Center
		this.createMenuItem("km", "usr", null);
		// km, created above, is a root entry and receives kmMenuDef. km_map uses usr_adm and is a
		// tab in the security section of adminMenuDef, while the other map commands use usr.
		this.createMenuItem("km_map", "usr_adm", null);
		this.createMenuItem("km_search", "usr", null);
		this.createMenuItem("km_add_map", "usr", null);
		this.createMenuItem("km_do_add_map", "usr", null);
		this.createMenuItem("km_update_map", "usr", null);
		this.createMenuItem("km_do_update_map", "usr", null);
		this.createMenuItem("km_view_map", "usr", null);
		this.createMenuItem("km_move_map", "usr", null);
		this.createMenuItem("km_do_move_map", "usr", null);
		this.createMenuItem("km_view_doc_security_policy", "usr", null);
		this.createMenuItem("km_update_doc_security_policy", "usr", null);
		this.createMenuItem("km_do_update_doc_security_policy", "usr", null);
		this.createMenuItem("km_show_all_map", "usr", null);

		this.createMenuItem("km_search_show", "usr", null);

		this.createMenuItem("p_search_show", "usr", null);

		// 项目求助工单
		this.createMenuItem("ws_search_show", "usr", null, "group_ws_config");

		// ws_search_show, created just above, names group_ws_config and is the last entry of that
		// group in workSheetMenuDef; the other search pages name no group.
		this.createMenuItem("f_search_show", "usr", null);

		this.createMenuItem("doc_center_search_show", "usr", null);

		// km_co_record uses usr_adm while the other co commands use usr. km_co_record and
		// km_query_co_history are listed in newHomeMenuDef, and km_verity_co_list is the one fixed
		// entry of kmMenuDef.
		this.createMenuItem("km_co_record", "usr_adm", null);
		this.createMenuItem("km_do_co_record", "usr", null);
		this.createMenuItem("km_cancel_co_record", "usr", null);
		this.createMenuItem("km_verity_co_list", "usr", null);
		this.createMenuItem("km_do_verity_co_list", "usr", null);
		this.createMenuItem("km_query_co_history", "usr", null);
		this.createMenuItem("km_do_query_co_history", "usr", null);
		this.createMenuItem("km_apply_co", "usr", null);
		this.createMenuItem("km_do_apply_co", "usr", null);
		this.createMenuItem("km_view_verified_doc", "usr", null);
		this.createMenuItem("km_apply_page_to_previou_page", "usr", null);

		// Forum
		this.createMenuItem("forum", "usr", null);
		// forum, created above, is a root entry with no addMenu array of its own. Most forum
		// commands use usr; the forum view, edit and homepage commands use login.
		this.createMenuItem("f_project_bulletin_board", "usr", null);
		this.createMenuItem("f_owner_area", "usr", null);
		this.createMenuItem("f_add_member", "usr", null);
		this.createMenuItem("f_do_add_member", "usr", null);
		this.createMenuItem("f_view_bulletin_post", "usr", null);
		this.createMenuItem("f_create_bulletin_board", "usr", null);
		this.createMenuItem("f_do_create_bulletin_board", "usr", null);
		this.createMenuItem("f_create_bulletin_post", "usr", null);
		this.createMenuItem("f_do_create_bulletin_post", "usr", null);
		this.createMenuItem("f_add_accessional_file", "usr", null);
		this.createMenuItem("f_clear_accessional_file", "usr", null);
		this.createMenuItem("f_create_post_reply", "usr", null);
		this.createMenuItem("f_do_create_post_reply", "usr", null);
		this.createMenuItem("f_delete_bulletin_message", "usr", null);
		this.createMenuItem("f_download_file", "usr", null);
		this.createMenuItem("forum_set_view", "login", null);
		this.createMenuItem("forum_edit_forum", "login", null);
		this.createMenuItem("forum_do_edit_forum", "login", null);
		this.createMenuItem("f_edit_bulletin_board_setting", "usr", null);
		this.createMenuItem("f_do_edit_bulletin_board_setting", "usr", null);
		this.createMenuItem("f_do_edit_bulletin_post_setting", "usr", null);
		this.createMenuItem("f_obs_select_with_filter", "login", null);
		this.createMenuItem("forum_homepage","login", null);
		this.createMenuItem("forum_homepage_view","login",null);
		this.createMenuItem("forum_homepage_sub_view","login",null);
		this.createMenuItem("f_project_bulletin_digest_board", "usr", null);
		this.createMenuItem("f_view_bulletin_digest_post", "usr", null);
		this.createMenuItem("f_create_bulletin_digest_post", "usr", null);
		this.createMenuItem("f_do_create_bulletin_digest_post", "usr", null);
		this.createMenuItem("f_to_be_bulletin_digest_post", "usr", null);
		this.createMenuItem("f_do_update_digest_post", "usr", null);
		this.createMenuItem("f_do_without_publish", "usr", null);
		this.createMenuItem("f_do_without_draft", "usr", null);
		this.createMenuItem("f_delete_whole_bulletin_message", "usr", null);
		this.createMenuItem("f_do_archive_digest_message", "usr", null);
		this.createMenuItem("digest_set_view", "usr", null);
		this.createMenuItem("f_set_digest_post_unarchived", "usr", null);
		// mod functions
		this.createMenuItem("show_mod_list", "login", null);
		// show_mod_list, created above, is listed in newHomeMenuDef; these mod and token commands
		// use login.
		this.createMenuItem("add_security_token", "login", null);

		this.createMenuItem("um_snspend_security_token", "login", null);
		// Resource_management
		this.createMenuItem("resource_management", "usr", null);
		// resource_management, created above, is a root entry and receives rmMenuDef:
		// rm_hrbs_show, rm_embs_show and material_main, then the commands of plugins whose parent
		// menu is resource_management. Every rm_embs_ command uses usr.
		this.createMenuItem("rm_hrbs_show", "usr", null);
		this.createMenuItem("rm_embs_show", "usr", null);
		this.createMenuItem("rm_embs_show_category", "usr", null);
		this.createMenuItem("rm_embs_show_equipment", "usr", null);
		this.createMenuItem("rm_embs_show_search_result", "usr", null);
		this.createMenuItem("rm_embs_add_categories", "usr", null);
		this.createMenuItem("rm_embs_do_add_categories", "usr", null);
		this.createMenuItem("rm_embs_update_categories", "usr", null);
		this.createMenuItem("rm_embs_do_update_categories", "usr", null);

		this.createMenuItem("rm_embs_do_delete_category", "usr", null);

		this.createMenuItem("rm_embs_sort_categories", "usr", null);

		this.createMenuItem("rm_embs_do_sort_categories", "usr", null);

		this.createMenuItem("rm_embs_move_categories", "usr", null);

		this.createMenuItem("rm_embs_do_move_categories", "usr", null);

		this.createMenuItem("rm_embs_add_equipments", "usr", null);

		this.createMenuItem("rm_embs_do_add_equipments", "usr", null);

		this.createMenuItem("rm_embs_update_equipments", "usr", null);

		this.createMenuItem("rm_embs_do_update_equipments", "usr", null);

		this.createMenuItem("rm_embs_do_archive_equipment", "usr", null);

		this.createMenuItem("rm_embs_sort_equipments", "usr", null);

		this.createMenuItem("rm_embs_do_sort_equipments", "usr", null);

		this.createMenuItem("rm_embs_move_equipments", "usr", null);

		this.createMenuItem("rm_embs_do_move_equipments", "usr", null);

		this.createMenuItem("rm_embs_batch_create_categories", "usr", null);

		this.createMenuItem("rm_embs_batch_do_create_categories", "usr", null);

		this.createMenuItem("rm_embs_batch_update_categories", "usr", null);

		this.createMenuItem("rm_embs_batch_do_update_categories", "usr", null);

		this.createMenuItem("rm_embs_batch_create_equipments", "usr", null);

		this.createMenuItem("rm_embs_batch_do_create_equipments", "usr", null);

		this.createMenuItem("rm_embs_batch_update_equipments", "usr", null);

		this.createMenuItem("rm_embs_batch_do_update_equipments", "usr", null);

		this.createMenuItem("rm_embs_download_batch_template", "usr", null);

		// organization_management is a root entry and receives omMenuDef. That array starts with
		// rm_obs_show, om_vendor_obs_show and om_customer_obs_show from this block, and adds
		// tm_time_code_manage, rm_obs_list_personnel and rm_pip_report from later blocks.
		this.createMenuItem("organization_management", "usr", null);
		this.createMenuItem("rm_obs_show", "usr", null);
		this.createMenuItem("om_vendor_obs_show", "usr", null);

		this.createMenuItem("om_customer_obs_show", "usr", null);
		this.createMenuItem("rm_report_show", "usr", null);
		this.createMenuItem("rm_get_chart", "usr", null);
		this.createMenuItem("rm_get_chart_JSON", "usr", null);
		this.createMenuItem("rm_obs_do_query", "usr", null);
		this.createMenuItem("rm_obs_search_show", "usr", null);
		this.createMenuItem("rm_rpt_show_resource_calendar", "usr", null);
		this.createMenuItem("rm_rpt_single_resource_calendar", "usr", null);
		this.createMenuItem("rm_report_show_reports", "usr", null);
		this.createMenuItem("rm_select_obs_member", "usr", null);
		this.createMenuItem("rm_new_ldap_user", "usr", null);
		this.createMenuItem("rm_create_obs_from_ldap", "usr", null);

		this.createMenuItem("rm_create_obs_all_from_ldap", "usr", null);

		this.createMenuItem("rm_synchronize_obs_with_ad", "usr", null);

		this.createMenuItem("rr_chart_proj_progress_pie", "usr", null);

		// org area
		this.createMenuItem("rm_obs_add_personnels", "usr", null);
		// The personnel and organization commands of the org area all use usr and name no group.
		this.createMenuItem("rm_obs_move_personnels", "usr", null);
		this.createMenuItem("rm_obs_sort_personnels", "usr", null);
		this.createMenuItem("rm_obs_select_for_mars_report", "usr", null);

		this.createMenuItem("rm_obs_archive_personnels", "usr", null);

		this.createMenuItem("rm_obs_edit_personnels", "usr", null);

		// org area organization
		this.createMenuItem("rm_obs_select_org_set_directed", "usr", null);

		this.createMenuItem("rm_obs_select_org_set_ext_directed", "usr", null);
		this.createMenuItem("rm_obs_do_select_org_set_ext_directed", "usr", null);

		this.createMenuItem("rm_obs_add_organizations", "usr", null);
		this.createMenuItem("rm_obs_move_organizations", "usr", null);
		this.createMenuItem("rm_obs_sort_organizations", "usr", null);
		this.createMenuItem("rm_obs_archive_organizations", "usr", null);

		this.createMenuItem("rm_obs_edit_organizations", "usr", null);

		this.createMenuItem("rm_obs_do_add_internal_org", "usr", null);

		this.createMenuItem("rm_obs_do_edit_organizations", "usr", null);

		this.createMenuItem("rm_obs_do_move_organizations", "usr", null);

		this.createMenuItem("rm_obs_do_sort_organizations", "usr", null);

		this.createMenuItem("rm_obs_do_add_personnels", "usr", null);

		this.createMenuItem("rm_obs_do_sort_personnels", "usr", null);

		this.createMenuItem("rm_obs_do_move_personnels", "usr", null);

		this.createMenuItem("rm_obs_do_archive_personnels", "usr", null);

		this.createMenuItem("rm_obs_do_edit_personnels", "usr", null);

		this.createMenuItem("rm_obs_add_external_org", "usr", null);

		this.createMenuItem("rm_obs_do_add_external_org", "usr", null);

		this.createMenuItem("rm_obs_update_external_org", "usr", null);

		this.createMenuItem("rm_obs_do_update_external_org", "usr", null);

		// rm_obs_select_with_filter uses login, while the tree select and the hrbs commands after
		// it use usr.
		this.createMenuItem("rm_obs_select_with_filter", "login", null);
		this.createMenuItem("rm_obs_tree_select", "usr", null);
		this.createMenuItem("rm_hrbs_create_resource_category", "usr", null);
		this.createMenuItem("rm_hrbs_do_sort_skill_level", "usr", null);

		this.createMenuItem("rm_hrbs_sort_skill_level", "usr", null);

		this.createMenuItem("rm_hrbs_show_skill_level_list", "usr", null);
		this.createMenuItem("rm_hrbs_show_resource_list", "usr", null);
		this.createMenuItem("rm_hrbs_do_create_resource_category", "usr", null);
		this.createMenuItem("rm_hrbs_edit_resource_category", "usr", null);
		this.createMenuItem("rm_hrbs_do_update_resource_category", "usr", null);
		this.createMenuItem("rm_hrbs_edit_normal_resource_category", "usr", null);
		this.createMenuItem("rm_hrbs_do_update_normal_resource_category", "usr", null);
		this.createMenuItem("rm_hrbs_do_delete_resource_category", "usr", null);
		this.createMenuItem("rm_hrbs_create_skill_level", "usr", null);
		this.createMenuItem("rm_hrbs_do_create_skill_level", "usr", null);
		this.createMenuItem("rm_hrbs_edit_skill_level", "usr", null);
		this.createMenuItem("rm_hrbs_do_update_skill_level", "usr", null);
		this.createMenuItem("rm_hrbs_do_delete_skill_level", "usr", null);
		this.createMenuItem("rm_hrbs_move_rc", "usr", null);
		this.createMenuItem("rm_do_hrbs_move_rc", "usr", null);
		this.createMenuItem("rm_hrbs_add_resource", "usr", null);
		this.createMenuItem("rm_do_hrbs_add_resource", "usr", null);
		this.createMenuItem("rm_hrbs_do_delete_resource", "usr", null);
		this.createMenuItem("rm_hrbs_show_resource_detail", "usr", null);

		this.createMenuItem("rm_hrbs_show_hrbs_estimate_tree", "usr", null);
		this.createMenuItem("rm_hrbs_select_map", "usr", null);

		// rm_obs_list_personnel and its ajax command use hrbs_admin, and rm_obs_list_personnel is
		// listed in omMenuDef. The pip commands use usr, and rm_pip_report is listed there too.
		this.createMenuItem("rm_obs_list_personnel", "hrbs_admin", null);
		this.createMenuItem("rm_obs_do_list_personnel_ajax", "hrbs_admin", null);
		this.createMenuItem("rm_pip_report", "usr", null);
		this.createMenuItem("show_rm_pip_report", "usr", null);
		this.createMenuItem("rm_pip_person_select", "usr", null);
		this.createMenuItem("rm_pip_logging_ajax", "usr", null);
		// project resource
		this.createMenuItem("p_proj_resource", "login", null, "group_p_operations");
		// p_proj_resource, created above, names group_p_operations and is listed under it in
		// projMenuDef; the tree and resource estimate commands use login.
		this.createMenuItem("show_obs_tree", "login", null);
		this.createMenuItem("show_parent_state_selector", "login", null);
		this.createMenuItem("show_hrbs_tree", "login", null);
		this.createMenuItem("p_edit_resource_estimate", "login", null);
		this.createMenuItem("p_do_edit_resource_estimate", "login", null);
		this.createMenuItem("p_add_resource_estimate", "login", null);
		this.createMenuItem("p_do_add_resource_estimate", "login", null);
		this.createMenuItem("p_do_delete_resource_estimate", "login", null);
		this.createMenuItem("p_view_resource_estimate_detail", "login", null);
		// edit_work_hours_per_day uses admin and is a tab in the security section of adminMenuDef;
		// edit_work_month below is listed there in the same way.
		this.createMenuItem("edit_work_hours_per_day", "admin", null);

		this.createMenuItem("do_edit_work_hours_per_day", "login", null);

		this.createMenuItem("p_do_update_resource_view_flag", "login", null);

		this.createMenuItem("show_hrbs_tree_with_resources", "login", null);

		this.createMenuItem("edit_work_month", "admin", null);

		this.createMenuItem("do_edit_work_month", "login", null);
		this.createMenuItem("p_edit_resource_reservation", "login", null);
		this.createMenuItem("p_do_edit_resource_reservation", "login", null);
		this.createMenuItem("p_release_resource_reservation", "login", null);
		// Time sheet commands use login. tm_time_sheet is listed in newHomeMenuDef and
		// tm_time_code_manage in omMenuDef.
		this.createMenuItem("time_manage", "login", null);
		this.createMenuItem("tm_time_sheet", "login", null);
		this.createMenuItem("tm_time_code_manage", "login", null);
		this.createMenuItem("tm_report_time_sheet", "login", null);
		this.createMenuItem("tm_do_report_time_sheet", "login", null);
		this.createMenuItem("tm_report_time_sheet_get_tree_nodes", "login", null);
		this.createMenuItem("tm_add_more_row", "login", null);
		this.createMenuItem("tm_edit_time_code", "login", null);
		this.createMenuItem("tm_create_time_code", "login", null);
		this.createMenuItem("tm_do_edit_time_code", "login", null);
		this.createMenuItem("tm_do_create_time_code", "login", null);
		this.createMenuItem("tm_archive_time_code", "login", null);

		this.createMenuItem("tm_time_sheet_audit", "login", null);
		this.createMenuItem("audit_todo_time_sheet", "login", null);
		this.createMenuItem("backto_audit_todo_time_sheet", "login", null);
		// The rm report settings and displays use usr and name no group.
		this.createMenuItem("rm_multi_report_setting", "usr", null);
		this.createMenuItem("rm_multi_report_show", "usr", null);
		this.createMenuItem("rm_save_excel", "usr", null);
		this.createMenuItem("rm_hr_report_setting", "usr", null);
		this.createMenuItem("rm_hr_report_setting_select", "usr", null);
		this.createMenuItem("rm_hr_report_show", "usr", null);
		this.createMenuItem("rm_hr_report_detail", "usr", null);
		this.createMenuItem("rm_hr_report_personal", "usr", null);
		this.createMenuItem("rm_hr_work_summary_report_setting", "usr", null);
		this.createMenuItem("rm_hr_work_summary_report_setting_select", "usr", null);
		this.createMenuItem("rm_hr_work_summary_report_show", "usr", null);
		this.createMenuItem("rm_hr_work_summary_report_excel", "usr", null);
		this.createMenuItem("rm_proj_reserved_report_setting", "usr", null);
		this.createMenuItem("rm_proj_reserved_report_show", "usr", null);
		this.createMenuItem("rm_multi_report_setting_select", "usr", null);
		this.createMenuItem("rm_org_resource_report_setting", "usr", null);
		this.createMenuItem("rm_org_resource_report_show", "usr", null);
		this.createMenuItem("rm_project_time_report_setting", "usr", null);
		this.createMenuItem("rm_project_time_report_display", "usr", null);

		// Resource Reports
		this.createMenuItem("resource_report_menu", "usr", null);
		// resource_report_menu, created above, is a root entry and receives rrMenuDef. The first
		// five fixed entries of that array are rr_class_ reports created here;
		// rr_project_time_report, mars_reports_main, mars_taskflow_report and
		// p_across_project_customer_report_man follow them.
		this.createMenuItem("rr_class_proj_schedule", "usr", null);
		this.createMenuItem("rr_class_proj_man", "usr", null);
		this.createMenuItem("rr_class_resource_reserve", "usr", null);
		this.createMenuItem("rr_class_man_resource", "usr", null);
		this.createMenuItem("rr_class_man_resource_work_summary", "usr", null);

		this.createMenuItem("rr_project_time_report", "usr", null);

		this.createMenuItem("rr_class_proj_resource", "usr", null);

		this.createMenuItem("rr_class_proj_schedule_collapse", "usr", null);
		this.createMenuItem("rr_save", "usr", null);
		this.createMenuItem("rr_apply_saved", "usr", null);
		this.createMenuItem("rr_edit_saved", "usr", null);
		this.createMenuItem("rr_re_edit", "usr", null);
		this.createMenuItem("rr_del", "usr", null);
		this.createMenuItem("rr_view", "usr", null);
		this.createMenuItem("rr_view_new", "usr", null);
		this.createMenuItem("edit_shared_report_setting", "usr", null);

		this.createMenuItem("do_edit_shared_report_setting", "usr", null);

		this.createMenuItem("delete_shared_report_setting", "usr", null);

		this.createMenuItem("reject_shared_report", "usr", null);

		this.createMenuItem("shared_report_to_freq_report", "usr", null);

		this.createMenuItem("resource_report_to_freq_report", "usr", null);
		// The rrae_ commands and the report email notification pair use usr, like the rest of this
		// block.
		this.createMenuItem("rrae_new", "usr", null);
		this.createMenuItem("rrae_do_new", "usr", null);
		this.createMenuItem("rrae_view", "usr", null);
		this.createMenuItem("rrae_upd", "usr", null);
		this.createMenuItem("rrae_do_upd", "usr", null);
		this.createMenuItem("rrae_do_remove", "usr", null);
		this.createMenuItem("resource_report_email_notification", "usr", null);
		this.createMenuItem("resource_report_do_email_notification", "usr", null);

		// Charts
		this.createMenuItem("rr_charts_menu", "usr", null);
		// Every chart command in this block uses usr.
		this.createMenuItem("rr_charts_set", "usr", null);
		this.createMenuItem("rr_charts_show", "usr", null);
		this.createMenuItem("rr_charts_resource_select", "usr", null);
		this.createMenuItem("rr_charts_resource_single_select", "usr", null);
		this.createMenuItem("rr_chart_hr_time_bar", "usr", null);
		this.createMenuItem("rr_chart_hr_cost_bar", "usr", null);
		this.createMenuItem("rr_chart_reserve_hr_bar", "usr", null);
		this.createMenuItem("rr_chart_input_hr_bar", "usr", null);
		this.createMenuItem("rr_chart_reserve_rc_bar", "usr", null);
		this.createMenuItem("rr_chart_input_rc_bar", "usr", null);
		this.createMenuItem("rr_chart_obs_reserve_hr_bar", "usr", null);
		this.createMenuItem("rr_chart_obs_input_hr_bar", "usr", null);
		this.createMenuItem("rr_chart_hr_cpmpare_bar", "usr", null);
		this.createMenuItem("rr_chart_rc_cpmpare_bar", "usr", null);
		this.createMenuItem("rr_chart_obs_cpmpare_bar", "usr", null);

		// hr_upload
		this.createMenuItem("r_upload_excel", "usr", null);
		// The excel upload, sample and import commands of both upload blocks use usr.
		this.createMenuItem("r_sample_excel", "usr", null);
		this.createMenuItem("import_unit_data_from_excel", "usr", null);
		this.createMenuItem("import_persions_data_from_excel", "usr", null);
		// re_upload
		this.createMenuItem("h_upload_excel", "usr", null);
		this.createMenuItem("h_sample_excel", "usr", null);
		this.createMenuItem("import_hrbs_data_from_excel", "usr", null);
		this.createMenuItem("r_enable_project_resource", "usr", null);

		// 项目版本规则设置
		this.createMenuItem("p_view_version_rules", "usr", null);
		// Version rule and numbering scheme commands use usr.
		this.createMenuItem("p_view_all_version_rules", "usr", null);
		this.createMenuItem("p_edit_version_rules", "usr", null);
		this.createMenuItem("p_do_edit_version_rules", "usr", null);
		this.createMenuItem("p_enable_version_rules", "usr", null);

		this.createMenuItem("p_edit_numbering_schemes", "usr", null);
		this.createMenuItem("p_do_numbering_schemes", "usr", null);

		// project event trigger menu
		this.createMenuItem("p_event_trigger_config", "usr", null);

		// Project event trigger commands use usr.
		this.createMenuItem("p_event_trigger_add", "usr", null);

		this.createMenuItem("p_event_trigger_enable", "usr", null);

		this.createMenuItem("p_event_trigger_disable", "usr", null);

		this.createMenuItem("p_event_trigger_delete", "usr", null);

		this.createMenuItem("p_event_trigger_detail", "usr", null);

		this.createMenuItem("p_event_trigger_add_others_email_with_filter", "usr", null);

		this.createMenuItem("p_event_trigger_add_due_date", "usr", null);

		this.createMenuItem("p_event_trigger_add_task_assigned", "usr", null);

		this.createMenuItem("p_do_event_trigger_add_due_date", "usr", null);

		this.createMenuItem("p_do_event_trigger_add_task_assigned", "usr", null);

		this.createMenuItem("p_event_trigger_edit_due_date", "usr", null);

		this.createMenuItem("p_event_trigger_edit_task_assigned", "usr", null);

		this.createMenuItem("p_do_event_trigger_update_due_date", "usr", null);

		this.createMenuItem("p_do_event_trigger_update_task_assigned", "usr", null);

		//add ws trigger in project
		this.createMenuItem("p_event_trigger_add_WsTrigger", "usr", null);
		// Project WsTrigger commands use usr; ws_event_trigger_ counterparts are registered later,
		// also with usr.
		this.createMenuItem("p_event_trigger_set_WsTriggerContent", "usr", null);
		this.createMenuItem("p_event_trigger_set_WsTriggerContent_back", "usr", null);
		this.createMenuItem("p_event_trigger_set_WsTriggerCondition", "usr", null);
		this.createMenuItem("p_event_trigger_set_WsTriggerMapping", "usr", null);
		this.createMenuItem("p_event_trigger_view_WsTrigger", "usr", null);
		this.createMenuItem("p_event_trigger_edit_WsTrigger", "usr", null);
		this.createMenuItem("p_event_trigger_do_Edit_WsTrigger", "usr", null);

		// p_event_trigger_list_WsTriggers names group_p_config and is the last entry of that group
		// in projMenuDef.
		this.createMenuItem("p_event_trigger_list_WsTriggers", "usr", null, "group_p_config");
		this.createMenuItem("p_event_trigger_test_WsTrigger", "usr", null);
		this.createMenuItem("p_event_trigger_delete_WsTrigger", "usr", null);
		this.createMenuItem("p_event_trigger_enable_WsTrigger", "usr", null);
		this.createMenuItem("p_event_trigger_disable_WsTrigger", "usr", null);
		// admin，模块设置里的事件触发器菜单
		this.createMenuItem("p_event_trigger_system_list_WsTriggers", "admin", null);
		// admin，模块设置里的上传菜单图片的button
		this.createMenuItem("do_upload_custom_menu_picture", "admin", null);
		// admin，模块设置里的保存按钮
		this.createMenuItem("set_custom_menu", "admin", null);
		// admin， 模块设置里的设置菜单图片背景的button
		this.createMenuItem("save_icon_data_icon_status", "admin", null);
		//admin，系统事件触发器添加
		this.createMenuItem("p_event_trigger_system_add_WsTrigger", "admin", null);
		// System WsTrigger commands and p_event_trigger_select_allowed_projects use admin.
		// p_event_trigger_system_list_WsTriggers and set_custom_menu are tabs in the security
		// section of adminMenuDef.
		this.createMenuItem("p_event_trigger_system_set_Wsdl4Trigger", "admin", null);
		this.createMenuItem("p_event_trigger_system_set_WsTriggerContent", "admin", null);
		this.createMenuItem("p_event_trigger_system_set_WsTriggerContent_back", "admin", null);
		this.createMenuItem("p_event_trigger_system_set_WsTriggerMapping", "admin", null);
		this.createMenuItem("p_event_trigger_system_view_WsTrigger", "admin", null);
		this.createMenuItem("p_event_trigger_system_edit_WsTrigger", "admin", null);
		this.createMenuItem("p_event_trigger_system_do_Edit_WsTrigger", "admin", null);
		this.createMenuItem("p_event_trigger_system_test_WsTrigger", "admin", null);
		this.createMenuItem("p_event_trigger_system_delete_WsTrigger", "admin", null);
		this.createMenuItem("p_event_trigger_system_enable_WsTrigger", "admin", null);
		this.createMenuItem("p_event_trigger_system_disable_WsTrigger", "admin", null);

		this.createMenuItem("p_event_trigger_select_allowed_projects", "admin", null);

		//发文 - 生成pdf
		this.createMenuItem("doc_delivery_report", "usr", null);
		// The doc delivery report and pdf commands use usr.
		this.createMenuItem("doc_delivery_pdf", "usr", null);
		this.createMenuItem("doc_delivery_pdf_download_zip", "usr", null);
		//发文，文档管理中生成发文函页面
		this.createMenuItem("p_view_doc_delivery", "usr", null);

		// WBS Tree Menu Dispatcher
		this.createMenuItem("p_wbs_tree_menu_dispatcher", "login", null);

		this.createMenuItem("p_view_milestone", "usr", null);

		// 流程管理

		this.createMenuItem("process_management", "workflow_admin", null);

		// Process management uses role workflow_admin, which only this block uses;
		// process_management is a tab in the security section of adminMenuDef.
		this.createMenuItem("process_category", "workflow_admin", null);

		this.createMenuItem("process_edit_category", "workflow_admin", null);

		this.createMenuItem("process_do_edit_category", "workflow_admin", null);

		this.createMenuItem("process_delete_category", "workflow_admin", null);

		this.createMenuItem("process_add_process", "workflow_admin", null);// 选择创建用户自定义的流程还是外部流程页面

		this.createMenuItem("process_do_add_process", "workflow_admin", null);

		this.createMenuItem("process_query_external_process", "workflow_admin", null);

		this.createMenuItem("process_query_webservices", "workflow_admin", null);

		this.createMenuItem("process_do_add_user_defined_process", "workflow_admin", null);// 自定义流程进入流程定义界面

		this.createMenuItem("process_add_user_defined_process", "workflow_admin", null);// 自定义流程进入录入流程信息界面

		this.createMenuItem("process_update_process", "workflow_admin", null);

		this.createMenuItem("process_do_update_process", "workflow_admin", null);

		this.createMenuItem("process_enable_process", "workflow_admin", null);

		this.createMenuItem("process_view_states_and_transitions", "workflow_admin", null);

		this.createMenuItem("process_external_transition", "workflow_admin", null);// 查询外部流程状态转换设置
		this.createMenuItem("process_rename_external_transition", "workflow_admin", null);

		this.createMenuItem("process_rename_state", "workflow_admin", null);// 流程状态重命名

		this.createMenuItem("process_do_rename_state", "workflow_admin", null);// 流程状态重命名

		this.createMenuItem("process_copy_process", "workflow_admin", null);// 流程拷贝

		this.createMenuItem("process_do_copy_process", "workflow_admin", null);

		this.createMenuItem("process_create_state_notification", "workflow_admin", null);

		this.createMenuItem("process_do_create_state_notification", "workflow_admin", null);

		this.createMenuItem("process_edit_state_notification", "workflow_admin", null);

		this.createMenuItem("process_do_edit_state_notification", "workflow_admin", null);

		this.createMenuItem("process_delete_state_notification", "workflow_admin", null);

		this.createMenuItem("process_notification_choose_add", "workflow_admin", null);// 该用户属于按团队分配 直接进入添加收件人界面

		this.createMenuItem("process_state_instance_notification_setting", "workflow_admin", null);// 设置指定状态邮件提醒自动设置开关 直接进行操作

		this.createMenuItem("process_create_or_update_state_instance_notification", "workflow_admin", null);// 创建 修改

		this.createMenuItem("process_delete_state_instance_notification", "workflow_admin", null);

		// Deploying and removing customer reports use admin, and deploy_customer_report is a tab
		// in adminMenuDef. The project and cross-project customer report commands below use login.
		this.createMenuItem("deploy_customer_report", "admin", null);

		this.createMenuItem("do_deploy_customer_report", "admin", null);

		this.createMenuItem("do_remove_customized_report", "admin", null);

		// p_across_project_customer_report_man, created below, is listed in rrMenuDef.
		this.createMenuItem("p_customer_report_man", "login", null);

		this.createMenuItem("p_across_project_customer_report_man", "login", null);

		this.createMenuItem("p_across_project_customer_report_update_auth", "login", null);

		this.createMenuItem("p_across_project_customer_report_do_update_auth", "login", null);

		this.createMenuItem("p_across_project_customer_report_to_freq", "login", null);

		this.createMenuItem("export_my_customize_report", "login", null);

		this.createMenuItem("p_view_bulletin_statistics_report", "login", null);

		this.createMenuItem("p_project_customer_report_to_freq", "login", null);

		this.createMenuItem("show_freq_report", "login", null);

		this.createMenuItem("view_proj_tasks_statistics_report", "login", null);

		this.createMenuItem("proj_tasks_statistics_report_setting", "login", null);

		this.createMenuItem("proj_schedule_statistics_report_setting", "login", null);

		this.createMenuItem("show_proj_tasks_statistics_report", "login", null);

		this.createMenuItem("show_proj_schedule_statistics_report", "login", null);

		this.createMenuItem("show_proj_tasks_statistics_report_detail", "login", null);

		this.createMenuItem("proj_cumulative_cash_flow_report_setting", "login", null);

		this.createMenuItem("show_proj_cumulative_cash_flow_report", "login", null);

		this.createMenuItem("proj_monthly_ar_ap_report_setting", "login", null);

		this.createMenuItem("show_proj_monthly_ar_ap_report", "login", null);

		this.createMenuItem("fr_cumulative_cost_flow_save_chart", "login", null);

		this.createMenuItem("fr_cumulative_ar_ap_save_chart", "login", null);

		this.createMenuItem("fr_cumulative_cost_flow_save_csv", "login", null);

		this.createMenuItem("fr_cumulative_ar_ap_save_csv", "login", null);

		// Every customized homepage component command uses admin.
		// deploy_customized_homepage_component is the last tab in the security section of
		// adminMenuDef.
		this.createMenuItem("deploy_customized_homepage_component", "admin", null);

		this.createMenuItem("do_deploy_customized_homepage_component", "admin", null);

		this.createMenuItem("get_deploy_customized_homepage_component_list", "admin", null);

		this.createMenuItem("do_remove_customized_homepage_component", "admin", null);

		this.createMenuItem("do_upload_customized_homepage_component_version", "admin", null);

		this.createMenuItem("do_update_customized_homepage_component_name", "admin", null);

		this.createMenuItem("do_update_customized_homepage_component_order", "admin", null);

		this.createMenuItem("edit_customized_homepage_component_auth", "admin", null);

		this.createMenuItem("do_edit_customized_homepage_component_auth", "admin", null);

		// Every doc_secure_ command here uses doc_admin, as does the external user access pair
		// below.
		this.createMenuItem("doc_secure_parameters_set", "doc_admin", null);

		this.createMenuItem("update_doc_secure_parameters_set", "doc_admin", null);

		this.createMenuItem("doc_secure_watermark_set", "doc_admin", null);

		this.createMenuItem("update_doc_security_watermark_set", "doc_admin", null);

		this.createMenuItem("doc_secure_view_policies", "doc_admin", null);

		this.createMenuItem("doc_secure_add_policy", "doc_admin", null);

		this.createMenuItem("doc_secure_do_add_policy", "doc_admin", null);

		this.createMenuItem("doc_secure_update_policy", "doc_admin", null);

		this.createMenuItem("doc_secure_do_update_policy", "doc_admin", null);

		this.createMenuItem("doc_secure_view_policy_rules", "doc_admin", null);

		this.createMenuItem("doc_secure_add_rule", "doc_admin", null);

		this.createMenuItem("doc_secure_do_add_rule", "doc_admin", null);

		this.createMenuItem("doc_secure_update_rule", "doc_admin", null);

		this.createMenuItem("doc_secure_do_update_rule", "doc_admin", null);

		this.createMenuItem("doc_secure_watermark_img", "doc_admin", null);

		this.createMenuItem("p_gantt_get_max_wbs_depth", "login", null);

		this.createMenuItem("external_users_access_doc_center_setting", "doc_admin", null);

		this.createMenuItem("do_external_users_access_doc_center_setting", "doc_admin", null);

		// The mars report commands from here down to dashboard_issues use login; mars_reports_main
		// is listed in rrMenuDef.
		this.createMenuItem("mars_reports_main", "login", null);

		this.createMenuItem("mars_report_to_freq_report", "login", null);

		this.createMenuItem("mars_select_issue_type", "login", null);

		this.createMenuItem("mars_report_item_click", "login", null);

		this.createMenuItem("mrae_new", "login", null);

		this.createMenuItem("mrae_do_new", "login", null);

		this.createMenuItem("mrae_view", "login", null);

		this.createMenuItem("mrae_upd", "login", null);

		this.createMenuItem("mrae_do_upd", "login", null);

		this.createMenuItem("mrae_do_remove", "login", null);

		this.createMenuItem("mars_choice_internal_user_with_filter", "login", null);

		// The mr_ commands use login, like the tr_ commands earlier.
		this.createMenuItem("mr_new", "login", null);

		this.createMenuItem("mr_set_layout", "login", null);

		this.createMenuItem("mr_apply_form", "login", null);

		this.createMenuItem("mr_trans_to", "login", null);

		this.createMenuItem("mr_grouping", "login", null);

		this.createMenuItem("mr_view", "login", null);

		this.createMenuItem("mr_view_new", "login", null);

		this.createMenuItem("mr_save", "login", null);

		this.createMenuItem("mr_save_excel", "login", null);

		this.createMenuItem("mr_apply_saved", "login", null);

		this.createMenuItem("mr_re_edit", "login", null);

		this.createMenuItem("mr_edit_saved", "login", null);

		this.createMenuItem("mr_del", "login", null);

		this.createMenuItem("mars_report_email_notification", "login", null);

		this.createMenuItem("mars_report_do_email_notification", "login", null);

		// mars_taskflow_report is listed in rrMenuDef; its other commands use login and are not
		// listed there.
		this.createMenuItem("mars_taskflow_report", "login", null);

		this.createMenuItem("mars_taskflow_report_new", "login", null);

		this.createMenuItem("mars_taskflow_report_edit", "login", null);

		this.createMenuItem("mars_taskflow_report_view", "login", null);

		this.createMenuItem("mars_taskflow_report_save", "login", null);

		this.createMenuItem("mars_taskflow_report_save_trans_to", "login", null);

		this.createMenuItem("mars_taskflow_report_re_edit", "login", null);

		this.createMenuItem("mars_taskflow_report_apply_saved", "login", null);

		this.createMenuItem("mars_taskflow_report_edit_saved", "login", null);

		this.createMenuItem("mars_taskflow_report_save_excel", "login", null);

		this.createMenuItem("dashboard_issues", "login", null);

		this.createMenuItem("p_choice_user_with_filter", "login", null);

		//创建项目向导开始
		this.createMenuItem("wizard_p_page", "proj", null);

		// wizard_p_page, created above, and every wizard_p_ command use role proj;
		// wizard_p_create_function is the last entry of projMenuDef.
		this.createMenuItem("wizard_p_create_function", "proj", null);

		this.createMenuItem("wizard_p_architecture", "proj", null);

		this.createMenuItem("wizard_p_purpose", "proj", null);

		this.createMenuItem("wizard_p_resource_management", "proj", null);

		this.createMenuItem("wizard_p_basic", "proj", null);

		this.createMenuItem("wizard_p_attribute", "proj", null);

		this.createMenuItem("wizard_p_description", "proj", null);

		this.createMenuItem("wizard_p_stakeholders", "proj", null);

		this.createMenuItem("wizard_p_constraints", "proj", null);

		this.createMenuItem("wizard_p_knowledge", "proj", null);

		this.createMenuItem("wizard_p_select_current_project", "proj", null);

		this.createMenuItem("wizard_p_select_template", "proj", null);

		this.createMenuItem("wizard_p_select_mpp", "proj", null);

		this.createMenuItem("wizard_p_finish", "proj", null);

		this.createMenuItem("wizard_p_cancel", "proj", null);

		this.createMenuItem("wizard_p_basic_for_mpp", "proj", null);

		// 创建项目向导结束
		this.createMenuItem("welcome", "login", null);

		// The welcome commands use login.
		this.createMenuItem("welcome_veintrace", "login", null);

		this.createMenuItem("do_update_load_welcome_flag", "login", null);

		this.createMenuItem("p_gantt_edit_setting", "usr", null);

		this.createMenuItem("p_gantt_do_edit_setting", "usr", null);

		this.createMenuItem("p_gantt_edit_setting_for_form", "usr", null);

		this.createMenuItem("p_gantt_do_edit_setting_for_form", "usr", null);

		// The gantt setting and mpp exchange commands use usr.
		this.createMenuItem("p_mpp_exchange", "usr", null);

		this.createMenuItem("p_do_import_mpp", "usr", null);

		this.createMenuItem("p_do_check_mpp_lock", "usr", null);

		this.createMenuItem("p_do_export_mspdi", "usr", null);

		// MARS-会议管理菜单
		this.createMenuItem("mars_meeting", "usr", null);

		// mars_meeting, created above, is a root entry and receives marsMeetingMenuDef. That array
		// holds the overview main page, minute, add meeting and setting commands of this block,
		// then the commands of plugins whose parent menu is mars_meeting.
		// mars_meeting_notification_setting and mars_search_meeting are not in it.
		this.createMenuItem("mars_meeting_overview_main_page", "usr", null);

		this.createMenuItem("mars_meeting_notification_setting", "usr", null);

		this.createMenuItem("mars_meeting_minute", "usr", null);

		this.createMenuItem("mars_search_meeting", "usr", null);

		this.createMenuItem("mars_add_meeting", "usr", null);

		this.createMenuItem("mars_meeting_setting", "usr", null);

		// MARS-问题管理
		this.createMenuItem("mars_issue", "usr", null);

		// mars_issue is a root entry and receives marsIssueMenuDef, which starts with the
		// overview, relation, action and add issue commands of this block and then
		// mars_search_action. mars_search_issue, mars_search_issue_k and mars_issue_setting are
		// not in it; mars_issue_setting is a tab in adminMenuDef instead.
		this.createMenuItem("mars_issue_overview", "usr", null);

		this.createMenuItem("mars_issue_relation", "usr", null);

		this.createMenuItem("mars_issue_action", "usr", null);

		this.createMenuItem("mars_search_issue", "usr", null);

		this.createMenuItem("mars_search_issue_k", "usr", null);

		this.createMenuItem("mars_search_action", "usr", null);

		this.createMenuItem("mars_add_issue", "usr", null);

		this.createMenuItem("mars_issue_setting", "usr", null);

		// 项目品质管理
		this.createMenuItem("mars_quality_issue_setting", "usr", null);

		// mars_quality_issue_setting, created above with usr, is a tab in adminMenuDef.
		// mars_do_set_field_display_order uses login, and the mars setting commands that follow
		// use usr.
		this.createMenuItem("mars_do_set_field_display_order", "login", null);

		// 编辑品质管理问题类型
		this.createMenuItem("mars_setting_issue_edit_type", "usr", null);

		// 获取品质管理问题Attribute顺序列表
		this.createMenuItem("get_mars_attribute_list_for_order_list", "usr", null);

		// 获取品质管理问题Attribute可显示顺序列表
		this.createMenuItem("get_mars_attribute_list_for_app_view_list", "usr", null);

		// 保存品质管理问题Attribute 可显示顺序
		this.createMenuItem("save_mars_attribute_data", "usr", null);

		// 添加品质管理问题类型
		this.createMenuItem("mars_setting_issue_add_type", "usr", null);

		// 编辑品质管理BIA属性
		this.createMenuItem("mars_setting_edit_bia", "usr", null);

		// 编辑品质管理UDA属性
		this.createMenuItem("mars_setting_edit_uda", "usr", null);

		// 编辑品质管理问题类型组
		this.createMenuItem("mars_setting_edit_issue_type_group", "usr", null);

		// 编辑品质管理问题类型组下的问题类型
		this.createMenuItem("mars_setting_issue_type_group_move_type", "usr", null);

		// 条件设置页面，移动品质管理问题类型
		this.createMenuItem("mars_issue_type_group_move_type", "usr", null);

		// 品质管理问题导入模板下载
		this.createMenuItem("mars_issue_type_export_template", "usr", null);

		// 导入品质管理问题类型
		this.createMenuItem("mars_setting_issue_add_type_by_import", "usr", null);

		// 编辑问题保密等级
		this.createMenuItem("mars_setting_edit_default_security_level", "usr", null);

		// 编辑品质管理处理节点
		this.createMenuItem("mars_setting_do_add_action_processes_via_ajax", "usr", null);

		// 删除品质管理处理节点
		this.createMenuItem("mars_setting_do_delete_action_process_via_ajax", "usr", null);

		// 设置品质管理默认处理节点
		this.createMenuItem("mars_setting_do_default_action_process_via_ajax", "usr", null);

		// 添加品质管理状态定义
		this.createMenuItem("mars_setting_do_add_action_state_def_via_ajax", "usr", null);
		// 编辑品质管理状态定义
		this.createMenuItem("mars_setting_do_edit_action_state_def_via_ajax", "usr", null);
		// 删除品质管理状态定义
		this.createMenuItem("mars_setting_do_delete_action_state_def_via_ajax", "usr", null);

		// mars流程设置
		this.createMenuItem("mars_process_involving", "usr", null);

		// mars流程设置
		this.createMenuItem("mars_do_process_involving", "usr", null);

		// 添加会议室
		this.createMenuItem("mars_add_meeting_room", "usr", null);
		// 修改会议室
		this.createMenuItem("mars_update_meeting_room", "usr", null);
		// 删除会议室
		this.createMenuItem("mars_delete_meeting_room", "usr", null);
		// 修改问题保密等级管理
		this.createMenuItem("mars_update_security_level", "usr", null);
		// 修改潜在问题等级管理
		this.createMenuItem("mars_update_issue_priority", "usr", null);
		// 通过问题类型修改问题优先级
		this.createMenuItem("mars_update_issue_priority_by_issue_type", "usr", null);
		// 修改问题分配人
		this.createMenuItem("mars_set_assigned_owner_send_mail", "usr", null);
		// 修改问题经理
		this.createMenuItem("mars_set_assigned_manager_send_mail", "usr", null);
		// 修改行动处理人
		this.createMenuItem("mars_set_assigned_action_owner_send_mail", "usr", null);
		// 添加问题类型
		this.createMenuItem("mars_add_issue_type", "usr", null);
		// 从xml添加问题类型
		this.createMenuItem("mars_add_issue_type_from_xml", "usr", null);

		// 修改问题类型
		this.createMenuItem("mars_update_issue_type", "usr", null);
		// 激活问题类型
		this.createMenuItem("mars_active_issue_type", "usr", null);
		// 冻结问题类型
		this.createMenuItem("mars_inactive_issue_type", "usr", null);
		// 激活问题优先级
		this.createMenuItem("mars_active_default_issue_priority", "usr", null);
		// 冻结问题优先级
		this.createMenuItem("mars_inactive_default_issue_priority", "usr", null);
		// 激活问题优先级(通过问题类型)
		this.createMenuItem("mars_active_issue_type_issue_priority", "usr", null);
		// 冻结问题优先级(通过问题类型)
		this.createMenuItem("mars_inactive_issue_type_issue_priority", "usr", null);
		// 修改是否警示提醒标记
		this.createMenuItem("mars_update_highlight_enabled_flag", "usr", null);
		// 检验问题类型警示提醒设置成功
		this.createMenuItem("mars_validate_highlight_setting", "usr", null);
		// 保存问题类型警示提醒设置
		this.createMenuItem("mars_save_highlight_setting", "usr", null);
		// 取消修改的问题类型警示提醒设置
		this.createMenuItem("mars_cancel_highlight_setting", "usr", null);
		// 修改问题类型默认处理流程
		this.createMenuItem("mars_change_issue_default_process", "usr", null);
		// 保存问题类型处理流程设置
		this.createMenuItem("mars_save_issue_type_handle_mode", "usr", null);
		// 删除问题类型处理流程
		this.createMenuItem("mars_delete_issue_type_process", "usr", null);
		// 批量添加问题流程
		this.createMenuItem("mars_batch_add_issue_process", "usr", null);
		// 为问题类型添加状态
		this.createMenuItem("mars_issue_type_add_state", "usr", null);
		// 删除问题类型状态
		this.createMenuItem("mars_issue_type_delete_state", "usr", null);
		// 编辑问题类型状态
		this.createMenuItem("mars_issue_type_update_state", "usr", null);
		// 删除品质管理UDA
		this.createMenuItem("mars_delete_issue_uda", "usr", null);
		// 修改品质管理BIA、UDA顺序
		this.createMenuItem("mars_reorder_issue_uda", "usr", null);
		// 编辑附件标签
		this.createMenuItem("mars_save_issue_tag", "usr", null);
		// 取消编辑附件标签操作
		this.createMenuItem("mars_cancel_issue_tag", "usr", null);
		// 上传问题文件
		this.createMenuItem("mars_upload_tag_file", "usr", null);
		// 刷新问题文件列表
		this.createMenuItem("mars_file_list", "usr", null);
		// 删除问题文件
		this.createMenuItem("mars_delete_tag_file", "usr", null);
		// 下载问题文件
		this.createMenuItem("mars_download_tag_file", "usr", null);
		// 在编辑问题页签出问题
		this.createMenuItem("mars_checkout_issue_detail", "usr", null);
		// 在问题明细页查看问题
		this.createMenuItem("mars_view_issue_detail", "usr", null);

		// 项目中启用MARS模块
		this.createMenuItem("p_mars_enable", "usr", null);

		// 设置内部/外部问题
		this.createMenuItem("p_issue_type_adv_settings", "usr", null);
		// 项目中问题列表
		this.createMenuItem("p_view_mars_issue_list", "usr", null);
		// 项目中的查看问题
		this.createMenuItem("p_view_mars_issue", "usr", null);
		// 项目中的添加问题
		this.createMenuItem("p_add_mars_issue", "usr", null);

		// The project work item commands use usr and name no group.
		this.createMenuItem("proj_add_new_work_item", "usr", null);
		this.createMenuItem("proj_view_work_item_detail", "usr", null);
		this.createMenuItem("proj_edit_old_work_item", "usr", null);
		this.createMenuItem("proj_view_work_item_attachments_ref", "usr", null);
		this.createMenuItem("proj_view_work_item_attachments", "usr", null);

		// 在会议中关联添加问题
		this.createMenuItem("p_add_mars_issue_in_meeting", "usr", null);
		// 关联添加问题
		this.createMenuItem("mars_do_add_issue", "usr", null);
		// 在项目中添加问题
		this.createMenuItem("p_do_add_mars_issue", "usr", null);
		// 编辑项目中的问题
		this.createMenuItem("mars_edit_issue", "usr", null);
		// 后台签出问题并自动更新问题编号
		this.createMenuItem("mars_edit_issue_k", "usr", null);
		// 在项目中编辑问题
		this.createMenuItem("p_edit_mars_issue", "usr", null);
		// 编辑问题UDA
		this.createMenuItem("mars_edit_issue_generate_uda_async", "usr", null);
		// 编辑问题属性
		this.createMenuItem("mars_edit_issue_generate_attr_async", "usr", null);
		// 编辑问题优先级
		this.createMenuItem("mars_edit_issue_priority_async", "usr", null);
		// 编辑不同流程状态的问题
		this.createMenuItem("mars_edit_issue_state_async", "usr", null);
		// 进行品质管理问题编辑 - 点击问题流程选择事件，展开相应详细信息操作。
		this.createMenuItem("mars_update_field_detail_view_flag_async", "usr", null);
		// 进行品质管理问题编辑 - 获取问题优先级，ajax执行sync操作。
		this.createMenuItem("mars_edit_get_issue_priority_archived_flag_sync", "usr", null);
		// 保存修改的问题
		this.createMenuItem("mars_do_edit_issue", "usr", null);
		// 提交发布问题
		this.createMenuItem("mars_quick_report_issue", "usr", null);
		// 编辑品质管理问题完毕后校验问题登录工时是否合理
		this.createMenuItem("mars_issue_update_time_sheet", "usr", null);
		// 编辑品质管理问题完毕后校验问题登录工时是否合理.在工单中.
		this.createMenuItem("ws_issue_update_time_sheet", "usr", null);
		// (工单)生成工时统计表选择查询条件页面
		this.createMenuItem("mars_issue_time_sheet_report_query_condition", "usr", null);
		// 【起止时间】工单生成工时统计报表展示页面
		this.createMenuItem("mars_issue_time_sheet_report", "usr", null);
		// (Issue Management)生成每日工时统计表选择查询条件页面1
		this.createMenuItem("mars_issue_time_sheet_report1_query_condition", "usr", null);
		// 【每日】工单生成工时统计报表展示页面
		this.createMenuItem("mars_issue_time_sheet_report1", "usr", null);
		// (协同中心)生成进度统计表选择查询条件页面2
		this.createMenuItem("mars_issue_time_sheet_report2_query_condition", "usr", null);
		// 【每周/月/年】工单生成工时统计报表展示页面
		this.createMenuItem("mars_issue_time_sheet_report2", "usr", null);
		// 保存工时统计表
		this.createMenuItem("mars_issue_time_sheet_report_save", "usr", null);
		// 导出工时统计表
		this.createMenuItem("mars_issue_time_sheet_report_export_xls", "usr", null);
		// 在项目中提交发布问题
		this.createMenuItem("p_quick_report_mars_issue", "usr", null);
		// 提交发布问题
		this.createMenuItem("mars_do_quick_report_issue", "usr", null);
		// 在项目中批量提交发布或提交确认问题
		this.createMenuItem("p_execute_multiple_mars_issue_process", "usr", null);
		// 提交确认问题
		this.createMenuItem("p_do_execute_multiple_mars_issue_process", "usr", null);
		// 初始化流程属性
		this.createMenuItem("prepare_mars_issue_workflow_attrs", "usr", null);
		// p_execute_mars_issue_process is listed in marsIssueMenuDef right after
		// mars_search_action.
		this.createMenuItem("p_execute_mars_issue_process", "usr", null);
		// 根据项目中提交发布文档校验流程实例是否存在
		this.createMenuItem("p_mars_check_process_instance_exists", "usr", null);
		// 提交确认问题
		this.createMenuItem("p_do_execute_mars_issue_process", "usr", null);
		// 在项目中提交发布问题
		this.createMenuItem("p_do_quick_report_mars_issue", "usr", null);
		// 编辑对问题的响应
		this.createMenuItem("mars_edit_issue_todo", "usr", null);
		// 在项目中编辑对问题的响应
		this.createMenuItem("p_edit_mars_issue_todo", "usr", null);
		// 提交回应后时间建议
		this.createMenuItem("mars_suggest_issue_todo", "usr", null);
		// 提交回应后时间建议
		this.createMenuItem("p_suggest_mars_issue_todo", "usr", null);
		// 提交响应
		this.createMenuItem("mars_do_edit_issue_todo", "usr", null);
		// 在项目中提交响应
		this.createMenuItem("p_do_edit_mars_issue_todo", "usr", null);
		// 项目，在编辑问题中会议加入，添加问题js
		this.createMenuItem("mars_join_issue", "usr", null);

		// 归档问题
		this.createMenuItem("mars_set_issue_archived", "usr", null);
		this.createMenuItem("p_set_mars_issue_archived", "usr", null);

		// 验证问题是否符合当前状态
		this.createMenuItem("mars_validate_issue_state", "usr", null);

		// 连续添加问题
		this.createMenuItem("mars_continue_add_issue", "usr", null);

		// 获取最新问题内容（同步）
		this.createMenuItem("mars_get_issue_info", "usr", null);

		// 提交问题，并发送邮件
		this.createMenuItem("mars_issue_submit_email_notification", "usr", null);
		this.createMenuItem("mars_issue_do_submit_email_notification", "usr", null);

		// 归档/取消归档问题
		this.createMenuItem("cp_set_issue_archived", "usr", null);
		// The cp_ and p_ issue archive and unarchive commands use usr, like the mars archive
		// commands above.
		this.createMenuItem("cp_set_issue_unarchived", "usr", null);
		this.createMenuItem("p_set_issue_archived", "usr", null);
		this.createMenuItem("p_set_issue_unarchived", "usr", null);

		// Action Management
		// 归档行动
		this.createMenuItem("mars_set_action_archived", "usr", null);
		// 添加行动
		this.createMenuItem("mars_add_action", "usr", null);
		// 项目中批量添加行动
		this.createMenuItem("p_add_mars_action", "usr", null);
		// 添加行动
		this.createMenuItem("mars_do_add_action", "usr", null);
		// 项目中添加行动
		this.createMenuItem("p_do_add_mars_action", "usr", null);
		// 编辑行动
		this.createMenuItem("mars_edit_action", "usr", null);
		// 跟后台签入行动的请求处理
		this.createMenuItem("mars_edit_action_k", "usr", null);
		// 项目中编辑行动
		this.createMenuItem("p_edit_mars_action", "usr", null);
		// 保存行动
		this.createMenuItem("mars_do_edit_action", "usr", null);
		// 在项目中保存行动
		this.createMenuItem("p_do_edit_mars_action", "usr", null);
		// 删除行动
		this.createMenuItem("mars_delete_action", "usr", null);

		// 提交行动
		this.createMenuItem("mars_action_submit_email_notification", "usr", null);
		// 执行提交，并发送邮件
		this.createMenuItem("mars_action_do_submit_email_notification", "usr", null);

		this.createMenuItem("mars_edit_action_todo", "usr", null);

		this.createMenuItem("mars_do_edit_action_todo", "usr", null);
		// 响应行动时的行动总览页面
		this.createMenuItem("mars_action_overview_for_todo", "usr", null);

		this.createMenuItem("mars_quick_report_action", "usr", null);

		this.createMenuItem("mars_do_quick_report_action", "usr", null);

		// Meeting
		this.createMenuItem("mars_do_add_meeting", "usr", null);

		// Meeting commands use usr. marsMeetingMenuDef lists mars_meeting_overview_main_page
		// rather than mars_meeting_overview or the instance commands.
		this.createMenuItem("mars_meeting_overview", "usr", null);

		this.createMenuItem("mars_meeting_instance", "usr", null);

		this.createMenuItem("mars_meeting_instance_overview", "usr", null);
		// 修改会议
		this.createMenuItem("mars_edit_meeting", "usr", null);
		// 保存修改后的会议信息
		this.createMenuItem("mars_update_meeting_info", "usr", null);
		// 保存修改后的会议说明
		this.createMenuItem("mars_update_meeting_adenda", "usr", null);
		// 保存修改后的会议备注
		this.createMenuItem("mars_update_meeting_note", "usr", null);
		// 添加「内部出席者」
		this.createMenuItem("mars_add_meeting_attendant", "usr", null);
		// 根据ID删除「内部出席者」
		this.createMenuItem("mars_delete_meeting_attendant", "usr", null);
		// 添加「外部出席者」
		this.createMenuItem("mars_add_meeting_ext_attendant", "usr", null);
		// 根据ID删除「外部出席者」
		this.createMenuItem("mars_delete_meeting_ext_attendant", "usr", null);
		// 添加讨论区
		this.createMenuItem("mars_add_meeting_discussion", "usr", null);
		// 根据ID删除「讨论区」
		this.createMenuItem("mars_delete_meeting_discussion", "usr", null);
		// 根据项目ID从问题转入添加出席者

		this.createMenuItem("mars_get_attendant_by_projects", "usr", null);

		this.createMenuItem("mars_add_attendant_by_projects", "usr", null);

		// 进入会议通知设置页面
		this.createMenuItem("mars_meeting_update_notification_setting", "usr", null);
		// 保存会议通知设置
		this.createMenuItem("mars_meeting_do_update_notification_setting", "usr", null);
		// 进入即时会议通知发送页面
		this.createMenuItem("mars_immediately_send_meeting_notification", "usr", null);
		// 确认发送会议通知邮件
		this.createMenuItem("mars_immediately_do_send_meeting_notification", "usr", null);

		// 取消会议
		this.createMenuItem("mars_cancel_meeting", "usr", null);

		// 问题计算截至日期设置菜单
		this.createMenuItem("mars_setting_issue_add_rule_duedate", "usr", null);

		// 编辑问题计算截至日期设置
		this.createMenuItem("mars_setting_issue_edit_rule_duedate", "usr", null);

		// 添加问题计算截至日期设置
		this.createMenuItem("mars_setting_issue_do_add_rule_duedate", "usr", null);

		// 修改问题计算截至日期设置
		this.createMenuItem("mars_setting_issue_do_edit_rule_duedate", "usr", null);

		// 删除问题计算截至日期设置
		this.createMenuItem("mars_setting_issue_delete_rule_duedate", "usr", null);

		// 修改计算截至日期类型是否可用的字段内容.
		this.createMenuItem("mars_setting_issue_enable_rule_duedate", "usr", null);

		// 在问题设置中，获取计算截至日期的显示字段下拉框.
		this.createMenuItem("mars_fetch_issue_date_type_field", "usr", null);

		// 在问题设置中，获取EOT的status字段下拉框.
		this.createMenuItem("mars_fetch_issue_state_field", "usr", null);

		// 签出最新版本的draft状态的会议纪要
		this.createMenuItem("mars_checkout_draft_meeting_minute", "usr", null);

		// 跟后台签入draft会议纪要的请求处理
		this.createMenuItem("mars_edit_meeting_minute", "usr", null);

		// 保存草稿状态的会议纪要信息
		this.createMenuItem("mars_do_edit_meeting_minute", "usr", null);

		// 保存修改的会议决议
		this.createMenuItem("mars_update_meeting_resolution", "usr", null);

		// 记录会议出席者
		this.createMenuItem("mars_record_meeting_attendant", "usr", null);

		// 发布会议纪要
		this.createMenuItem("mars_publish_meeting_minute", "usr", null);

		// 发布草稿状态的会议纪要
		this.createMenuItem("mars_do_publish_meeting_minute", "usr", null);

		// 导出published状态的会议纪要
		this.createMenuItem("mars_export_meeting_minute", "usr", null);

		// 决议操作
		this.createMenuItem("mars_resolve_issue", "usr", null);

		// 批量导出published状态的会议纪要
		this.createMenuItem("mars_batch_download_meeting_minute", "usr", null);

		// 过滤选择用户
		this.createMenuItem("mars_choice_user_with_filter", "usr", null);

		// 会议附件下载信息
		this.createMenuItem("mars_meeting_attachment", "usr", null);

		// mars_window_proxy uses usr. The sngen_ commands that follow use admin except
		// sngen_view_sngen, which uses usr, and sngen_sys_setup is a tab in adminMenuDef.
		this.createMenuItem("mars_window_proxy", "usr", null);

		// 跳转到编号设置页面
		this.createMenuItem("sngen_sys_setup", "admin", null);

		// 根据模块跳转到添加编号设置页面
		this.createMenuItem("sngen_add_sngen", "admin", null);

		// 点击保存按钮执行添加操作，并跳转到编号设置保存执行后被添加的规则记录页面
		this.createMenuItem("sngen_do_add_sngen", "admin", null);

		// 根据模块跳转到编辑编号设置页面
		this.createMenuItem("sngen_edit_sngen", "admin", null);

		// 点击保存按钮执行更新操作，并跳转到编号设置保存执行后被更新的规则记录页面
		this.createMenuItem("sngen_do_edit_sngen", "admin", null);
		// 根据模块跳转到查看编号设置页面
		this.createMenuItem("sngen_view_sngen", "usr", null);

		// 点击删除按钮执行删除操作，并跳转到编号设置的规则记录页面
		this.createMenuItem("sngen_ajax_delete_sngen", "admin", null);

		// 点击重置按钮执行重置操作，并跳转到编号设置默认初始化页面
		this.createMenuItem("sngen_ajax_reset_sn", "admin", null);

		// 查看项目基本信息
		this.createMenuItem("p_view_sp_proj", "usr", null, "group_p_info");

		// p_view_sp_proj, created above, names group_p_info and opens that group's list in
		// projMenuDef. The sp list pages here name group_p_operations; projMenuDef lists the mr,
		// budget and subproj lists under that group, but not p_view_sp_be_list.
		this.createMenuItem("p_view_sp_mr_list", "usr", null, "group_p_operations");

		this.createMenuItem("p_view_sp_budget_list", "usr", null, "group_p_operations");
		this.createMenuItem("p_view_sp_be_list", "usr", null, "group_p_operations");

		this.createMenuItem("p_view_sp_subproj_list", "usr", null, "group_p_operations");

		// The three phasereport lists name group_sp_progress_report, the nested group created near
		// the top of this method.
		this.createMenuItem("p_view_sp_wp_phasereport_list", "usr", null, "group_sp_progress_report");
		this.createMenuItem("p_view_sp_mrc_phasereport_list", "usr", null, "group_sp_progress_report");
		this.createMenuItem("p_view_sp_subproj_info_phasereport_list", "usr", null, "group_sp_progress_report");

		// p_view_proj_version_list names group_p_info and is listed under it in projMenuDef before
		// pn_view_news_list.
		this.createMenuItem("p_view_proj_version_list", "usr", null, "group_p_info");

		// p_view_sp_ra_list names group_p_sp_evaluation directly, while the accumulation list
		// below names group_sp_accounting_report. projMenuDef lists the accumulation list before
		// the ra list.
		this.createMenuItem("p_view_sp_ra_list", "usr", null, "group_p_sp_evaluation");

		this.createMenuItem("p_view_sp_budget_accumulation_phasereport_list", "usr", null, "group_sp_accounting_report");

		// 编辑SP项目基本信息
		this.createMenuItem("p_edit_sp_proj", "usr", null);

		// 保存SP项目基本信息
		this.createMenuItem("p_do_edit_sp_proj", "usr", null);

		// 修改三合一实绩进捗信息
		this.createMenuItem("p_update_sp_appropriated_progress", "usr", null);

		// 把SP转成正式
		this.createMenuItem("p_change_sp_to_formal", "usr", null);

		// 技术部门-到货设置管理
		// 新增登记
		this.createMenuItem("p_add_sp_mr", "usr", null);

		// 保存
		this.createMenuItem("p_do_add_sp_mr", "usr", null);

		// 砍掉item
		this.createMenuItem("p_set_sp_mr_archived", "usr", null);

		// The sp mr, budget and subproj commands from here on use usr and name no group.
		this.createMenuItem("sp_mr_set_view", "usr", null);

		this.createMenuItem("p_define_sp_mr_order", "usr", null);

		this.createMenuItem("p_do_define_sp_mr_order", "usr", null);

		this.createMenuItem("p_quick_edit_sp_mr", "usr", null);

		this.createMenuItem("p_do_quick_edit_sp_mr", "usr", null);

		this.createMenuItem("p_sp_mr_upload_excel", "usr", null);

		this.createMenuItem("p_sp_mr_sample_excel", "usr", null);

		this.createMenuItem("p_sp_mr_import_data_from_excel", "usr", null);

		// 商务部门-分配的物品设置管理

		this.createMenuItem("sp_budget_set_view", "usr", null);

		this.createMenuItem("p_add_sp_budget", "usr", null);

		this.createMenuItem("p_do_add_sp_budget", "usr", null);

		this.createMenuItem("p_quick_edit_sp_budget", "usr", null);

		this.createMenuItem("p_do_quick_edit_sp_budget", "usr", null);

		this.createMenuItem("p_define_sp_budget_order", "usr", null);

		this.createMenuItem("p_do_define_sp_budget_order", "usr", null);

		// 砍掉item
		this.createMenuItem("p_set_sp_budget_archived", "usr", null);

		this.createMenuItem("p_sp_budget_upload_excel", "usr", null);

		this.createMenuItem("p_sp_budget_sample_excel", "usr", null);

		this.createMenuItem("p_sp_budget_import_data_from_excel", "usr", null);

		// 商务部门-外部／受托事务

		this.createMenuItem("p_add_sp_subproj", "usr", null);

		this.createMenuItem("p_do_add_sp_subproj", "usr", null);

		// 砍掉item
		this.createMenuItem("p_set_sp_subproj_archived", "usr", null);

		this.createMenuItem("sp_subproj_set_view", "usr", null);

		this.createMenuItem("p_define_sp_subproj_order", "usr", null);

		this.createMenuItem("p_do_define_sp_subproj_order", "usr", null);

		this.createMenuItem("p_quick_edit_sp_subproj", "usr", null);

		this.createMenuItem("p_do_quick_edit_sp_subproj", "usr", null);

		this.createMenuItem("p_view_sp_subproj", "usr", null);

		this.createMenuItem("p_sp_subproj_upload_excel", "usr", null);

		this.createMenuItem("p_sp_subproj_sample_excel", "usr", null);

		this.createMenuItem("p_sp_subproj_import_data_from_excel", "usr", null);

		// SP属性的实绩报告设置管理

		this.createMenuItem("p_change_sp_phasereport_to_signed", "usr", null);

		// The phasereport-by-period commands use usr.
		this.createMenuItem("p_add_sp_phasereport_by_period", "usr", null);

		this.createMenuItem("p_do_add_sp_phasereport_by_period", "usr", null);

		this.createMenuItem("p_quick_edit_sp_phasereport_by_period", "usr", null);

		this.createMenuItem("p_do_quick_edit_sp_phasereport_by_period", "usr", null);

		// 砍掉item
		this.createMenuItem("p_archive_sp_phasereport_by_period", "usr", null);

		// 技术部门提交的工时预算信息设置管理

		this.createMenuItem("p_view_sp_wp_phasereport", "usr", null);

		this.createMenuItem("p_quick_edit_sp_wp", "usr", null);

		this.createMenuItem("p_do_quick_edit_sp_wp", "usr", null);

		this.createMenuItem("p_view_sp_wp_file", "usr", null);

		this.createMenuItem("p_reload_sp_wp_file", "usr", null);

		this.createMenuItem("p_do_reload_sp_wp_file", "usr", null);

		this.createMenuItem("p_delete_sp_wp_file", "usr", null);

		// 技术部门进行的现地调达的申请管理（主）
		this.createMenuItem("p_view_sp_mrc_phasereport", "usr", null);

		this.createMenuItem("p_add_sp_mrc", "usr", null);

		this.createMenuItem("p_do_add_sp_mrc", "usr", null);

		this.createMenuItem("p_quick_edit_sp_mrc", "usr", null);

		this.createMenuItem("p_do_quick_edit_sp_mrc", "usr", null);

		// 砍掉item
		this.createMenuItem("p_set_sp_mrc_archived", "usr", null);

		this.createMenuItem("sp_mrc_set_view", "usr", null);

		this.createMenuItem("p_define_sp_mrc_order", "usr", null);

		this.createMenuItem("p_do_define_sp_mrc_order", "usr", null);

		this.createMenuItem("p_select_sp_mr", "usr", null);

		this.createMenuItem("p_add_original_sp_mr", "usr", null);

		// 技术部门进行的现地调达的申请管理（子）
		this.createMenuItem("p_view_sp_subproj_info_phasereport", "usr", null);

		this.createMenuItem("p_add_sp_subproj_info", "usr", null);

		this.createMenuItem("p_do_add_sp_subproj_info", "usr", null);

		this.createMenuItem("p_quick_edit_sp_subproj_info", "usr", null);

		this.createMenuItem("p_do_quick_edit_sp_subproj_info", "usr", null);

		// 砍掉item
		this.createMenuItem("p_set_sp_subproj_info_archived", "usr", null);

		this.createMenuItem("sp_subproj_info_set_view", "usr", null);

		this.createMenuItem("p_define_sp_subproj_info_order", "usr", null);

		this.createMenuItem("p_do_define_sp_subproj_info_order", "usr", null);

		// schedule_baseline
		this.createMenuItem("p_add_proj_version", "usr", null);

		this.createMenuItem("p_do_add_proj_version", "usr", null);

		// 砍掉item
		this.createMenuItem("p_set_proj_version_archived", "usr", null);

		// 商务部门管理的利润率管理
		this.createMenuItem("p_quick_edit_sp_be", "usr", null);

		this.createMenuItem("p_do_quick_edit_sp_be", "usr", null);

		this.createMenuItem("p_view_sp_ra", "usr", null);

		this.createMenuItem("p_add_sp_ra", "usr", null);

		this.createMenuItem("p_do_add_sp_ra", "usr", null);

		this.createMenuItem("p_quick_edit_sp_ra", "usr", null);

		this.createMenuItem("p_do_quick_edit_sp_ra", "usr", null);

		// 砍掉item
		this.createMenuItem("p_set_sp_ra_archived", "usr", null);

		this.createMenuItem("sp_ra_set_view", "usr", null);

		this.createMenuItem("p_define_sp_ra_order", "usr", null);

		this.createMenuItem("p_do_define_sp_ra_order", "usr", null);

		// 商務部門のSP項目マイナス累積のチェーク用設置
		this.createMenuItem("p_view_sp_budget_accumulation_phasereport", "usr", null);

		this.createMenuItem("p_quick_edit_sp_budget_accumulation", "usr", null);

		this.createMenuItem("p_do_quick_edit_sp_budget_accumulation", "usr", null);

		// The budget settlement, owned vendor fund and owned curriculum fund commands use login,
		// unlike the sp commands above, which use usr; p_update_sp_report_additional_attr after
		// them uses usr again.
		this.createMenuItem("p_add_sp_budget_settlement", "login", null);

		this.createMenuItem("p_do_add_sp_budget_settlement", "login", null);

		this.createMenuItem("p_edit_sp_budget_settlement", "login", null);// 修改界面

		this.createMenuItem("p_quick_edit_sp_budget_settlement", "login", null);

		this.createMenuItem("p_do_quick_edit_sp_budget_settlement", "login", null);

		// 砍掉item
		this.createMenuItem("p_set_sp_budget_settlement_archived", "login", null);

		// 技術部門・業者のもらうの設置
		this.createMenuItem("p_view_sp_owned_vendor_fund_phasereport", "login", null);

		this.createMenuItem("p_add_sp_owned_vendor_fund", "login", null);

		this.createMenuItem("p_do_add_sp_owned_vendor_fund", "login", null);

		this.createMenuItem("p_edit_sp_owned_vendor_fund", "login", null);// 修改界面

		this.createMenuItem("p_quick_edit_sp_owned_vendor_fund", "login", null);

		this.createMenuItem("p_do_quick_edit_sp_owned_vendor_fund", "login", null);

		// 砍掉item
		this.createMenuItem("p_set_sp_owned_vendor_fund_archived", "login", null);

		this.createMenuItem("p_define_sp_owned_vendor_fund_order", "login", null);

		this.createMenuItem("p_do_define_sp_owned_vendor_fund_order", "login", null);

		// 技術部門・SPローンの設置
		this.createMenuItem("p_view_sp_owned_curriculum_fund_phasereport", "login", null);

		this.createMenuItem("p_add_sp_owned_curriculum_fund", "login", null);

		this.createMenuItem("p_do_add_sp_owned_curriculum_fund", "login", null);

		this.createMenuItem("p_edit_sp_owned_curriculum_fund", "login", null);// 修改界面

		this.createMenuItem("p_quick_edit_sp_owned_curriculum_fund", "login", null);

		this.createMenuItem("p_do_quick_edit_sp_owned_curriculum_fund", "login", null);

		// 砍掉item
		this.createMenuItem("p_set_sp_owned_curriculum_fund_archived", "login", null);

		this.createMenuItem("p_define_sp_owned_curriculum_fund_order", "login", null);

		this.createMenuItem("p_do_define_sp_owned_curriculum_fund_order", "login", null);

		this.createMenuItem("p_update_sp_report_additional_attr", "usr", null);

		// Add SP Attachment File
		this.createMenuItem("p_add_sp_attachment", "usr", null);

		// Delete SP Attachment File
		this.createMenuItem("p_delete_sp_attachment", "usr", null);

		// Download SP Attachment File
		this.createMenuItem("p_download_sp_file", "usr", null);

		// 附加檔系統
		this.createMenuItem("doc_server_setup", "admin", null);

		// doc_server_setup, created above, and the other doc_server_ commands use admin, and
		// doc_server_setup is a tab in adminMenuDef. The attachment_ commands below use usr.
		this.createMenuItem("doc_server_create", "admin", null);

		this.createMenuItem("doc_server_edit", "admin", null);

		this.createMenuItem("doc_server_save", "admin", null);

		this.createMenuItem("doc_server_security", "admin", null);

		this.createMenuItem("doc_server_status", "admin", null);

		this.createMenuItem("doc_server_default", "admin", null);

		this.createMenuItem("attachment_view_attachments", "usr", null);

		this.createMenuItem("attachment_view_attachment", "usr", null);

		this.createMenuItem("attachment_create_attachment", "usr", null);

		this.createMenuItem("attachment_delete_attachment", "usr", null);

		this.createMenuItem("attachment_download_attachment", "usr", null);

		this.createMenuItem("attachment_preview_attachment", "usr", null);

		this.createMenuItem("meeting_attachment_download_attachment", "usr", null);

		this.createMenuItem("meeting_attachment_preview_attachment", "usr", null);
		// 品质管理问题
		this.createMenuItem("mars_quality_issue_download", "usr", null, "group_p_items");

		// mars_quality_issue_download, created above, names group_p_items and is the last entry of
		// that group in projMenuDef.
		this.createMenuItem("mars_download_quality_issue_file", "usr", null);

		this.createMenuItem("mars_import_quality_issue", "usr", null);

		this.createMenuItem("mars_quality_issue_enable", "usr", null);

		// p_kanban names group_p_operations and is listed after p_gantt_chart_view in projMenuDef.
		this.createMenuItem("p_kanban", "usr", null, "group_p_operations");
		// 任务文档归档列表

		this.createMenuItem("p_folder_document", "usr", null, "group_p_doc");

		// p_folder_document, created above, and p_folder_photo name group_p_doc and open that
		// group's list in projMenuDef.
		this.createMenuItem("p_folder_photo", "usr", null, "group_p_doc");

		this.createMenuItem("p_task_folder_list", "usr", null);

		this.createMenuItem("pd_folder_management_folder_detail", "usr", null);

		this.createMenuItem("pd_folder_management_folder_log", "usr", null);

		this.createMenuItem("pd_folder_management_folder_data", "usr", null);

		this.createMenuItem("doc_base_folder_data", "usr", null);

		this.createMenuItem("pd_folder_management_set_folder_task", "usr", null);

		// 文档归档查看/添加（协同中心）
		this.createMenuItem("pd_move_to_folder", "usr", null);

		this.createMenuItem("pd_move_doc_to_folder", "usr", null);

		this.createMenuItem("pd_move_photo_to_folder", "usr", null);

		this.createMenuItem("pd_do_move_photo_to_folder", "usr", null);

		// confirm_translate, traditional_hybrid and the work item archive pair use usr.
		this.createMenuItem("confirm_translate", "usr", null);

		this.createMenuItem("traditional_hybrid", "usr", null);
		this.createMenuItem("p_set_work_item_archived", "usr", null);
		this.createMenuItem("p_set_work_item_unarchived", "usr", null);

		// 项目仪表盘
		createDashboardModuleMenus();

		// 物料管理
		createMaterialModuleMenus();

		// 项目表工Ⅰ
		createProgersManagementModules();

		// The dashboard and material helpers run just before this daily-report helper. All three
		// run ahead of the homepage, worksheet and plugin items and well before any addMenu call,
		// so p_dashboard_view_report_list, material_main, p_search_daily_report,
		// p_view_daily_report_detail_form and daily_report_setting already exist when the arrays
		// naming them are built.
		createDailyReportModuleMenus();
		// 创建用户查看主页菜单
		this.createMenuItem("homepage", "login", null);

		// 创建用户查看工单菜单
		this.createMenuItem("worksheet_application", "login", null);

		// 创建用户查看工单首页
		this.createMenuItem("worksheet", "login", null);


		// wm事件触发器,添加修改
		this.createMenuItem("p_event_trigger_edit_WsTrigger", "usr", null);
		// The ws_event_trigger_ commands use usr, like the project WsTrigger commands earlier.
		this.createMenuItem("ws_event_trigger_add_WsTrigger", "usr", null);
		this.createMenuItem("ws_event_trigger_set_WsTriggerContent", "usr", null);
		this.createMenuItem("ws_event_trigger_set_WsTriggerContent_back", "usr", null);
		this.createMenuItem("ws_event_trigger_set_WsTriggerCondition", "usr", null);
		this.createMenuItem("ws_event_trigger_set_WsTriggerMapping", "usr", null);
		this.createMenuItem("ws_event_trigger_view_WsTrigger", "usr", null);
		this.createMenuItem("ws_event_trigger_edit_WsTrigger", "usr", null);
		this.createMenuItem("ws_event_trigger_do_Edit_WsTrigger", "usr", null);
		this.createMenuItem("ws_event_trigger_test_WsTrigger", "usr", null);
		this.createMenuItem("ws_event_trigger_delete_WsTrigger", "usr", null);
		this.createMenuItem("ws_event_trigger_enable_WsTrigger", "usr", null);
		this.createMenuItem("ws_event_trigger_disable_WsTrigger", "usr", null);

		//工单列表
		this.createMenuItem("ws_view_config", "login", null, "group_ws_config");

		// ws_view_config, created above, and ws_workflow_config name group_ws_config, and
		// workSheetMenuDef lists them first under that group.
		this.createMenuItem("ws_workflow_config", "login", null, "group_ws_config");

		// ws_event_trigger_list_WsTriggers also names group_ws_config and follows
		// ws_workflow_config in workSheetMenuDef.
		this.createMenuItem("ws_event_trigger_list_WsTriggers", "login", null, "group_ws_config");

		// ws_view_info names group_ws_info and follows ws_pn_view_news_list under that group in
		// workSheetMenuDef. The update and edit info commands use login and name no group.
		this.createMenuItem("ws_view_info", "login", null, "group_ws_info");

		this.createMenuItem("ws_update_info", "login", null);

		this.createMenuItem("ws_edit_info", "login", null);

		this.createMenuItem("ws_do_update_info", "login", null);

		// ws_view_team names group_ws_info and closes that group's list in workSheetMenuDef.
		this.createMenuItem("ws_view_team", "login", null, "group_ws_info");

		// worksheet_overview names group_ws_operations and is listed first under it in
		// workSheetMenuDef, before wsa_view_worksheet created below.
		this.createMenuItem("worksheet_overview", "login", null, "group_ws_operations");

		//工单 uda bia attribute 设定初始选择画面
		this.createMenuItem("wsa_view_worksheet", "login", null, "group_ws_operations");

		// Worksheet UDA views use login, while adding, updating and deleting use usr; the bias
		// commands after them use login.
		this.createMenuItem("wsu_view_masterdata_udas", "login", null);

		this.createMenuItem("wsu_view_worksheet_udas", "login", null);

		this.createMenuItem("wsu_add_uda", "usr", null);

		this.createMenuItem("wsu_do_add_uda", "usr", null);

		this.createMenuItem("wsu_update_uda", "usr", null);

		this.createMenuItem("wsu_do_update_uda", "usr", null);

		this.createMenuItem("wsu_del_uda", "usr", null);

		this.createMenuItem("wsu_view_worksheet_bias", "login", null);

		this.createMenuItem("wsu_enable_worksheet_bias", "login", null);

		this.createMenuItem("wsu_view_masterdata_bias", "login", null);

		this.createMenuItem("wsu_enable_masterdata_bias", "login", null);

		this.createMenuItem("wsu_update_bias", "login", null);

		this.createMenuItem("wsu_do_update_bias", "login", null);

		// The worksheet team, field order, issue process and issue commands use login and name no
		// group.
		this.createMenuItem("ws_task_flow_enable", "login", null);

		this.createMenuItem("ws_task_flow_disable", "login", null);

		this.createMenuItem("ws_add_team_menu", "login", null);

		this.createMenuItem("ws_add_team", "login", null);

		this.createMenuItem("ws_do_add_team", "login", null);

		this.createMenuItem("rm_obs_tree_select_team_ws", "login", null);

		this.createMenuItem("ws_add_team_obs_tree", "login", null);

		this.createMenuItem("ws_update_team", "login", null);

		this.createMenuItem("ws_do_update_team", "login", null);

		this.createMenuItem("ws_do_delete_team", "login", null);

		this.createMenuItem("ws_sub_team", "login", null);

		this.createMenuItem("ws_do_sub_team", "login", null);

		this.createMenuItem("ws_delete_sub_team", "login", null);

		this.createMenuItem("ws_set_field_display_order", "login", null);

		this.createMenuItem("ws_do_set_field_display_order", "login", null);

		this.createMenuItem("ws_set_masterdata_uda_key_index", "login", null);

		this.createMenuItem("ws_issue_type_process_config", "login", null);

		this.createMenuItem("ws_query_issue_process", "login", null);

		this.createMenuItem("ws_view_issue_process", "login", null);

		this.createMenuItem("ws_issue_process_cond", "login", null);

		this.createMenuItem("ws_update_issue_process_cond", "login", null);

		this.createMenuItem("ws_update_issue_type_process_config", "login", null);

		this.createMenuItem("ws_view_issue_detail", "login", null);

		this.createMenuItem("ws_edit_issue", "login", null);

		this.createMenuItem("ws_edit_issue_generate_attr_async", "login", null);

		this.createMenuItem("ws_edit_issue_todo", "login", null);

		this.createMenuItem("ws_execute_issue_process", "login", null);

		this.createMenuItem("ws_issue_submit_email_notification", "login", null);

		this.createMenuItem("ws_pn_view_news", "login", null);

		// ws_pn_view_news_list names group_ws_info and opens that group's list in
		// workSheetMenuDef; adding, updating and mailing news use usr.
		this.createMenuItem("ws_pn_view_news_list", "login", null, "group_ws_info");

		this.createMenuItem("ws_pn_view_all_news_list", "login", null);

		this.createMenuItem("ws_pn_add_news", "usr", null);

		this.createMenuItem("ws_pn_do_add_news", "usr", null);

		this.createMenuItem("ws_pn_upd_news", "usr", null);

		this.createMenuItem("ws_pn_do_upd_task", "usr", null);

		this.createMenuItem("ws_pn_send_mail", "usr", null);

		this.createMenuItem("ws_pn_do_send_mail", "usr", null);

		// The cross worksheet bulletin pair uses login.
		this.createMenuItem("cross_ws_bulletin", "login", null);

		this.createMenuItem("cross_ws_bulletin_all", "login", null);

		//CA 电子签名簽核模組
		this.createMenuItem("ic_card_checker", "login", null);
		// ic_card_checker, created above, and the digital record and doc delivery state commands
		// use login.
		this.createMenuItem("send_out_digital_record", "login", null);
		this.createMenuItem("receive_digital_record", "login", null);
		this.createMenuItem("withdraw_digital_record", "login", null);
		this.createMenuItem("log_out_ca_card", "login", null);
		this.createMenuItem("refresh_active_org", "login", null);
		this.createMenuItem("refresh_company_authorized_org", "login", null);
		this.createMenuItem("toggle_doc_delivery_finished", "login", null);
		this.createMenuItem("received_digital_record_pdf", "login", null);
		this.createMenuItem("check_to_be_received_digital_record", "login", null);
		this.createMenuItem("check_sent_doc_delivery_status", "login", null);
		this.createMenuItem("assign_doc_delivery", "login", null);
		this.createMenuItem("reset_doc_delivery_process", "login", null);
		this.createMenuItem("finish_doc_delivery_editing", "login", null);
		this.createMenuItem("revert_doc_delivery_state", "login", null);

		//PDF表单
		this.createMenuItem("mars_issue_print_preview", "usr", null);
		// The print preview and form download commands use usr.
		this.createMenuItem("mars_issue_download_pdfform", "usr", null);
		this.createMenuItem("mars_issue_download_wordform", "usr", null);
		this.createMenuItem("mars_uda_selection_download_format", "usr", null);
		this.createMenuItem("ws_view_issue_print_preview", "usr", null);

		//任务&问题
		this.createMenuItem("p_task_issue_type_setting", "usr", null);
		// The plugin items are created right after this line, in the middle of fixed item
		// creation. Fixed IDs created afterwards, such as the finance and attendance commands, are
		// therefore registered after every plugin item.
		this.createMenuItem("p_task_issue_page", "usr", null);

		// 插件菜单项
		createPluginMenuItems(plugins);

		// 财务管理

		this.createMenuItem("finance_management", "usr", null);
		// finance_management, created above, is a root entry and receives financeMenus; every
		// finance command uses usr.
		this.createMenuItem("finance_management_main", "usr", null);
		this.createMenuItem("finance_management_report", "usr", null);
		this.createMenuItem("finance_management_report", "usr", null);
		// The default, income difference and expenditure variance reports, and the revenue and
		// expense comparisons below, name finance_management_report. financeMenus lists
		// finance_management_report before all five, in the order revenue, expense, default,
		// income difference, expenditure variance. The result commands name no group and are not
		// in financeMenus.
		this.createMenuItem("finance_management_report_default", "usr", null, "finance_management_report");
		this.createMenuItem("finance_management_report_income_difference", "usr", null, "finance_management_report");
		this.createMenuItem("finance_management_report_expenditure_variance", "usr", null, "finance_management_report");
		this.createMenuItem("finance_management_report_result_default", "usr", null);
		this.createMenuItem("finance_management_report_result_income_difference", "usr", null);
		this.createMenuItem("finance_management_report_result_expenditure_variance", "usr", null);
		this.createMenuItem("finance_management_report_revenue_comparison", "usr", null, "finance_management_report");
		this.createMenuItem("finance_management_report_expense_comparison", "usr", null, "finance_management_report");
		this.createMenuItem("finance_management_report_result_revenue_comparison", "usr", null);
		this.createMenuItem("finance_management_report_result_expense_comparison", "usr", null);

		// 考勤管理
		this.createMenuItem("attendance_management", "usr", null);
		// attendance_management, created above, is a root entry and receives attendanceMenus,
		// which lists main, report and setting in that order. Every attendance command uses usr,
		// and the report result command is not in that array.
		this.createMenuItem("attendance_management_main", "usr", null);
		this.createMenuItem("attendance_management_setting", "usr", null);
		this.createMenuItem("attendance_management_report", "usr", null);
		this.createMenuItem("attendance_management_report_result", "usr", null);

		// 项目中团队与组织选择
		this.createMenuItem("add_proj_team_and_all_mem", "login", null);
		// 问题调转流程开始
		this.createMenuItem("start_issue_substitution_process", "login", null);

		// The project team selection and issue substitution commands use login.
		this.createMenuItem("run_issue_substitution_process", "login", null);

		// 自定义项目角色名称
		this.createMenuItem("edit_proj_role_name", "usr_adm", null);

		// Both project role name commands use usr_adm; edit_proj_role_name is a tab in the
		// security section of adminMenuDef.
		this.createMenuItem("do_edit_proj_role_name", "usr_adm", null);

		// 项目外部链接管理
		this.createMenuItem("p_view_external_links", "usr", null);

		// 项目外部链接管理
		this.createMenuItem("p_edit_external_links", "usr_adm", null);

		// p_view_external_links uses usr, while editing, adding and updating links use usr_adm.
		// p_view_external_links sits near the end of projMenuDef, just before
		// wizard_p_create_function.
		this.createMenuItem("p_do_add_external_links", "usr_adm", null);

		this.createMenuItem("p_do_update_external_links", "usr_adm", null);

		// 启用项目自定义报表
		this.createMenuItem("p_customized_report_enable", "usr", null);

		// 停用项目自定义报表
		this.createMenuItem("p_customized_report_disable", "usr", null);

		// 启用项目甘特图
		this.createMenuItem("p_gantt_enable", "usr", null);

		// The customized report and gantt enable and disable pairs use usr.
		this.createMenuItem("p_gantt_disable", "usr", null);

		this.createMenuItem("rm_obs_myreport_move_owner_page", "usr", null);

		this.createMenuItem("rm_obs_myreport_do_move_owner", "usr", null);
		// 会议管理的主菜单
		this.createMenuItem("meeting_management","usr",null);
		// 主页
		this.createMenuItem("meeting_management_main","usr",null);
		// todo
		this.createMenuItem("meeting_management_todo","usr",null);
		// 设置
		this.createMenuItem("meeting_management_setting","usr",null);

		//系统设置中-CA设定模组子菜单
		this.createMenuItem("check_module", "usr", null);

		// 密码管理
		this.createMenuItem("sm_password_management", "admin", null);

		// sm_password_management and its do command use admin; sm_password_management is the last
		// tab in the um section of adminMenuDef.
		this.createMenuItem("sm_do_password_management", "admin", null);

		// The two login otp commands use browse, like the sign-in commands, and they are the last
		// items created before the menu arrays are built.
		this.createMenuItem("verify_login_otp", "browse", null);
		this.createMenuItem("resend_login_otp", "browse", null);

		// ----- create parent-children menu structure

		String[] rootMenuDef = {
			"cross_projs_profile", "proj", "worksheet_application", "mars_issue", "doc_base", "meeting_management","finance_management", "attendance_management",
			"doc_delivery", "mars_meeting", "cross_projs_cal", "resource_report_menu", "organization_management",
			"resource_management", "km", "forum", "admin"
		};

		// The seventeen root entries keep this order. ArrayUtils.addAll then returns a new array
		// with the commands of plugins whose parent menu is root appended in plugin-list order.
		// With one such plugin whose menu command is sales, the array ends forum, admin, sales.
		// With no match the second array is empty and the result holds the same seventeen entries.
		rootMenuDef = (String[]) ArrayUtils.addAll(rootMenuDef, searchPluginMenuItems(plugins, "root"));

		// Unlike the other arrays, adminMenuDef alternates a marker string and a command ID. Each
		// of its five sections starts with a '+ label' or '+ label right' marker before the
		// section ID (um, my, pm, sm, cm). Entries follow '+ tab' or '+ hide' markers, and each
		// section ends with '+ end' or '+ end right' before the matching _end ID. The my, sm and
		// cm sections use the right suffix. An entry added without its marker shifts every later
		// pair by one.
		String[] adminMenuDef = {
			"+ label", "um", "+ tab", "um_account_type_mgt", "+ tab", "um_view_all_users", "+ hide", "um_view_user", "+ hide", "um_passwd", "+ hide", "um_update_user", "+ tab", "um_new_user", "+ tab", "um_new_guest", "+ tab", "um_user_group", "+ tab", "um_view_contacts", "+ tab", "sm_batch_change_owner", "+ tab", "sm_password_management", "+ end", "um_end", "+ label right", "my", "+ tab right", "my_view", "+ hide right", "my_update", "+ tab right", "my_passwd", "+ tab right", "my_email_group", "+ hide right", "my_do_add_email_group", "+ tab right", "um_signature_file", "+ end right", "my_end", "+ label", "pm", "+ tab", "pm_all_projects", "+ tab", "license_information_view", "+ end", "pm_end", "+ label right", "sm", "+ tab right", "km_map", "+ tab right", "sm_sda_set", "+ tab right", "mars_issue_setting", "+ tab right", "mars_quality_issue_setting", "+ tab right",
			"process_management","+ tab right","add_global_holiday","+ tab right","edit_proj_role_name","+ tab right","update_global_parameter_of_spi","+ tab right","update_global_parameter_of_cpi","+ tab right",
			"edit_work_hours_per_day","+ tab right",
			"sm_user_security_token","+ tab right",
			"deploy_customer_report","+ tab right","cross_projtemplates_view","+ tab right",
			"ws_module_setting","+ tab right",
			"p_event_trigger_system_list_WsTriggers","+ tab right",
			"set_custom_menu","+ tab right",
			"sngen_sys_setup","+ tab right",
			"edit_work_month","+ tab right",
			"doc_server_setup","+ tab right",
			"daily_report_setting","+ tab right",
			"deploy_customized_homepage_component", "+ end right",
			"sm_end", "+ label right", "cm", "+ tab right", "cm_header", "+ hide right", "cm_do_header", "+ tab right", "cm_logo", "+ hide right", "cm_do_logo", "+ tab right", "cm_remove_logo", "+ tab right", "cm_upload_login_cover_pic", "+ tab right", "cm_top_menu_logo", "+ tab right", "cm_bottom_claim", "+ end right", "cm_end"
		};

		String[] homeMenuDef = {
			"to_do", "show_mod_list", "cross_projs_bulletin", "tm_time_sheet", "km_search", "km_co_record", "km_query_co_history",
			"mainpage_setup"
		};

		homeMenuDef = (String[]) ArrayUtils.addAll(homeMenuDef, searchPluginMenuItems(plugins, "cross_projs_profile"));

		String[] newHomeMenuDef = {
				"to_do", "show_mod_list", "cross_projs_bulletin", "tm_time_sheet", "km_search", "km_co_record", "km_query_co_history"
			};
		// Plugins whose parent menu is homepage are appended here. This array goes to
		// cross_projs_profile through addMenu, so such plugin commands appear under
		// cross_projs_profile, not under the homepage item.
		newHomeMenuDef = (String[]) ArrayUtils.addAll(newHomeMenuDef, searchPluginMenuItems(plugins, "homepage"));

		// A flat list in which each group ID is followed by the commands whose fourth
		// createMenuItem argument names it; for example, group_p_config is followed by
		// p_view_config, p_work_flow, p_view_projtemplate and p_event_trigger_list_WsTriggers. The
		// three sp groups appear back to back before their items, and group_p_customized_report
		// follows the group_p_report entries. p_doc_delivery_receipt_and_dispatch, its two
		// children and p_view_mars_issue_list sit among the group_p_doc entries without naming
		// that group. This order, not creation order, is what addMenu receives.
		String[] projMenuDef = {
				"group_p_info", "p_view_sp_proj", "p_view_proj_basic_info", "p_view_team", "p_view_proj_reporting", "p_view_proj_milestone", "p_view_proj_version_list", "pn_view_news_list",
				"group_p_operations", "p_view_task0", "p_edit_gantt_schedule_model", "p_gantt_chart_view", "p_kanban", "p_proj_resource", "p_resource_management", "p_view_daily_report_detail_form", "p_search_daily_report", "p_view_sp_mr_list", "p_view_sp_budget_list", "p_view_sp_subproj_list",
				"group_p_items", "p_view_task2", "p_view_task3", "p_view_task4", "p_view_task6", "p_view_task7", "p_view_data_items_2", "p_view_data_items_3", "p_view_data_items_4", "p_view_data_items_6", "p_view_data_items_7", "p_view_issues", "mars_quality_issue_download",
				"group_p_doc", "p_folder_document", "p_folder_photo", "pd_folder_management", "p_view_photo_folder", "pd_management", "p_view_photo", "pd_management_task2", "pd_management_task3", "pd_management_task4", "pd_management_task6", "pd_management_task7", "p_doc_delivery_receipt_and_dispatch", "p_doc_delivery_receipt", "p_doc_delivery_dispatch",
				"p_view_mars_issue_list",
				"group_p_sp_evaluation", "group_sp_progress_report", "group_sp_accounting_report", "p_view_sp_wp_phasereport_list", "p_view_sp_mrc_phasereport_list", "p_view_sp_subproj_info_phasereport_list", "p_view_sp_budget_accumulation_phasereport_list", "p_view_sp_ra_list",
				"group_p_report", "p_dashboard_view_report_list",
				"tr", "tr2", "tr3", "tr4", "tr6", "tr7",
				"pd_drawingdoc_view", "pd_show_transmittal_list", "pd_drawingdoc_other_list_view",
				"group_p_customized_report",
				"group_p_config", "p_view_config", "p_work_flow", "p_view_projtemplate", "p_event_trigger_list_WsTriggers",
				"p_view_external_links","wizard_p_create_function"
			};

		// Commands of plugins whose parent menu is proj land after wizard_p_create_function,
		// outside any group_p_ run.
		projMenuDef = (String[]) ArrayUtils.addAll(projMenuDef, searchPluginMenuItems(plugins, "proj"));

		// group_ws_info, group_ws_operations and group_ws_config each head the commands that name
		// them. ws_issue_submit_email_notification comes last and names no group.
		String[] workSheetMenuDef = {
				"group_ws_info", "ws_pn_view_news_list", "ws_view_info", "ws_view_team",
				"group_ws_operations", "worksheet_overview", "wsa_view_worksheet",
				"group_ws_config", "ws_view_config", "ws_workflow_config", "ws_event_trigger_list_WsTriggers", "ws_search_show",
				"ws_issue_submit_email_notification"
		};

		// Commands of plugins whose parent menu is worksheet_application are appended after
		// ws_issue_submit_email_notification.
		workSheetMenuDef = (String[]) ArrayUtils.addAll(workSheetMenuDef, searchPluginMenuItems(plugins, "worksheet_application"));

		// The entries come from separate blocks: the three obs pages, the time code page, the
		// personnel list and the pip report.
		String[] omMenuDef = {
				"rm_obs_show", "om_vendor_obs_show", "om_customer_obs_show", "tm_time_code_manage", "rm_obs_list_personnel", "rm_pip_report"
			};

		// Commands of plugins whose parent menu is organization_management follow rm_pip_report.
		omMenuDef = (String[]) ArrayUtils.addAll(omMenuDef, searchPluginMenuItems(plugins, "organization_management"));

		// material_main comes from createMaterialModuleMenus, which runs earlier in init, so it
		// already exists when this array is built.
		String[] rmMenuDef = {
			"rm_hrbs_show", "rm_embs_show","material_main"
		};

		rmMenuDef = (String[]) ArrayUtils.addAll(rmMenuDef, searchPluginMenuItems(plugins, "resource_management"));

		// mars_reports_main, mars_taskflow_report and p_across_project_customer_report_man sit
		// with the rr_ reports here, although they are created in other blocks.
		String[] rrMenuDef = {
			"rr_class_proj_schedule", "rr_class_proj_man", "rr_class_resource_reserve", "rr_class_man_resource", "rr_class_man_resource_work_summary", "rr_project_time_report", "mars_reports_main","mars_taskflow_report","p_across_project_customer_report_man"
		};

		rrMenuDef = (String[]) ArrayUtils.addAll(rrMenuDef, searchPluginMenuItems(plugins, "resource_report_menu"));

		// kmMenuDef has a single fixed entry, so with no km plugins the km menu receives only
		// km_verity_co_list.
		String[] kmMenuDef = {
			"km_verity_co_list"
		};

		kmMenuDef = (String[]) ArrayUtils.addAll(kmMenuDef, searchPluginMenuItems(plugins, "km"));

		String[] dcMenuDef = {
				"doc_base_menu_new", "pd_doc_base_drawingdoc_view", "doc_base_setting"
			};

		dcMenuDef = (String[]) ArrayUtils.addAll(dcMenuDef, searchPluginMenuItems(plugins, "doc_base"));

		String[] marsMeetingMenuDef = {
				"mars_meeting_overview_main_page",  "mars_meeting_minute", "mars_add_meeting", "mars_meeting_setting"
			};

		marsMeetingMenuDef = (String[]) ArrayUtils.addAll(marsMeetingMenuDef, searchPluginMenuItems(plugins, "mars_meeting"));

		// worksheet_application appears both here and in rootMenuDef, so two addMenu calls name
		// it. The ws_ issue commands listed here are not in workSheetMenuDef.
		String[] marsIssueMenuDef = {
				"mars_issue_overview", "mars_issue_relation","mars_issue_action",  "mars_add_issue", "mars_search_action", "p_execute_mars_issue_process",
				"mars_issue_update_time_sheet",
				"ws_issue_update_time_sheet",
				"ws_view_issue_detail",
				"worksheet_application"
			};

		marsIssueMenuDef = (String[]) ArrayUtils.addAll(marsIssueMenuDef, searchPluginMenuItems(plugins, "mars_issue"));

		String[] docDeliveryMenuDef = {
				"doc_delivery_receipt", "doc_delivery_dispatch", "doc_delivery_permission_setting", "digital_record_signature_key_info"
			};

		docDeliveryMenuDef = (String[]) ArrayUtils.addAll(docDeliveryMenuDef, searchPluginMenuItems(plugins, "doc_delivery"));

		// root receives rootMenuDef. Every root entry except cross_projs_cal and forum is then
		// given its own array by one of the addMenu calls below.
		this.addMenu("root", rootMenuDef);

		// cross_projs_profile receives newHomeMenuDef, so the to-do, bulletin, time sheet and km
		// entries, plus any homepage plugins, sit under it.
		this.addMenu("cross_projs_profile", newHomeMenuDef);

		// proj receives the flat projMenuDef, with group IDs followed by their items and proj
		// plugins at the end.
		this.addMenu("proj", projMenuDef);

		// The trailing comma after the last entry is allowed in Java array initializers and adds
		// no element, so this array has seven entries.
		String[] financeMenus = new String[]{
			"finance_management_main",
			"finance_management_report",
			"finance_management_report_revenue_comparison",
			"finance_management_report_expense_comparison",
			"finance_management_report_default",
			"finance_management_report_income_difference",
			"finance_management_report_expenditure_variance",
		};
		this.addMenu("finance_management", financeMenus);

		String[] attendanceMenus = {
				"attendance_management_main",
				"attendance_management_report",
				"attendance_management_setting"
		};
		this.addMenu("attendance_management", attendanceMenus);

		// The remaining calls pair each root entry with the array built for it above, in an order
		// independent of rootMenuDef.
		this.addMenu("organization_management", omMenuDef);

		this.addMenu("resource_management", rmMenuDef);

		this.addMenu("km", kmMenuDef);

		// admin receives adminMenuDef, the only array here that contains '+' marker strings.
		this.addMenu("admin", adminMenuDef);

		this.addMenu("resource_report_menu", rrMenuDef);

		this.addMenu("doc_base", dcMenuDef);

		this.addMenu("mars_meeting", marsMeetingMenuDef);

		this.addMenu("mars_issue", marsIssueMenuDef);

		this.addMenu("doc_delivery", docDeliveryMenuDef);

		this.addMenu("worksheet_application", workSheetMenuDef);

		// 会议管理二级菜单的定义
		// 这里的字符串必须跟设置的菜单ID一样。
		String[] meetingMenu = new String[]{
				"meeting_management_main",
				"meeting_management_todo",
				"meeting_management_setting"
		};
		// meeting_management receives the three meeting items created with usr near the end of
		// fixed item creation.
		this.addMenu("meeting_management",meetingMenu);

	}

	/**
	 * Registers the project dashboard commands, all with login. p_dashboard_view_report_list is
	 * the only one naming a group; it names group_p_report and is listed first under that group in
	 * projMenuDef. init calls this before the material and daily-report helpers and before any
	 * addMenu call.
	 */
	private void createDashboardModuleMenus(){
		//项目仪表盘
		this.createMenuItem("p_dashboard_view_report_list", "login", null,"group_p_report");

		// The remaining dashboard commands (report, charts, hr time and cost, issue statistics,
		// milestone trend) name no group.
		this.createMenuItem("p_dashboard_view_report", "login", null);

		this.createMenuItem("p_dashboard_view_scurve", "login", null);

		this.createMenuItem("p_dashboard_view_cash_flow_by_month", "login", null);

		this.createMenuItem("p_dashboard_view_cash_flow_statistics", "login", null);

		this.createMenuItem("p_dashboard_view_hr_time", "login", null);

		this.createMenuItem("p_dashboard_view_hr_cost", "login", null);

		this.createMenuItem("p_dashboard_view_hr_time_by_role_category", "login", null);

		this.createMenuItem("p_dashboard_issue_statistics_by_priority_level", "login", null);

		this.createMenuItem("p_dashboard_issue_statistics_by_depart", "login", null);

		this.createMenuItem("p_dashboard_issue_statistics_by_phase", "login", null);

		this.createMenuItem("p_dashboard_issue_statistics_by_status", "login", null);

		this.createMenuItem("p_dashboard_issue_statistics_priority_level_query", "login", null);

		this.createMenuItem("p_dashboard_issue_statistics_depart_query", "login", null);

		this.createMenuItem("p_dashboard_issue_statistics_phase_query", "login", null);

		this.createMenuItem("p_dashboard_issue_statistics_status_query", "login", null);

		this.createMenuItem("p_dashboard_view_hr_time_select", "login", null);

		this.createMenuItem("p_dashboard_view_hr_time_show", "login", null);

		this.createMenuItem("rr_dashboard_chart_resource_select", "login", null);

		this.createMenuItem("p_dashboard_view_hr_cost_show", "login", null);

		this.createMenuItem("p_dashboard_view_hr_time_by_role_category_show", "login", null);

		this.createMenuItem("show_proj_dashboard_tasks_statistics_report", "login", null);

		this.createMenuItem("p_view_proj_dashboard_tasks_statistics", "login", null);

		this.createMenuItem("p_dashboard_view_doc_statistics", "login", null);

		this.createMenuItem("rr_dashboard_issue_pie_chart", "login", null);

		this.createMenuItem("rr_dashboard_issue_bar_chart", "login", null);

		this.createMenuItem("p_dashboard_view_milestone_trend_analysis", "login", null);

		this.createMenuItem("rr_dashboard_issue_stacked_bar_chart", "login", null);

		this.createMenuItem("rr_dashboard_miletone_xyline_chart", "login", null);

		this.createMenuItem("rr_dashboard_task_pie_chart", "login", null);

		this.createMenuItem("rr_dashboard_doc_pie_chart", "login", null);
	}

	/**
	 * Registers the material commands, all with usr. material_main is listed in rmMenuDef, and
	 * init calls this method before it builds that array.
	 */
	private void createMaterialModuleMenus(){
		this.createMenuItem("material_main", "usr", null);

		this.createMenuItem("mm_load_categories", "usr", null);

		this.createMenuItem("mm_view_categories", "usr", null);

		this.createMenuItem("mm_do_delete_categories", "usr", null);

		this.createMenuItem("mm_sort_categories", "usr", null);

		this.createMenuItem("mm_do_sort_categories", "usr", null);

		this.createMenuItem("mm_create_category", "usr", null);

		this.createMenuItem("mm_do_create_category", "usr", null);

		this.createMenuItem("mm_update_category", "usr", null);

		this.createMenuItem("mm_do_update_category", "usr", null);

		this.createMenuItem("mm_quick_update_categories", "usr", null);

		this.createMenuItem("mm_do_quick_update_categories", "usr", null);

		this.createMenuItem("mm_batch_create_categories", "usr", null);

		this.createMenuItem("mm_batch_do_create_categories", "usr", null);

		this.createMenuItem("mm_batch_update_categories", "usr", null);

		this.createMenuItem("mm_batch_do_update_categories", "usr", null);

		this.createMenuItem("mm_download_batch_template", "usr", null);

		this.createMenuItem("mm_select_material_category", "usr", null);

		this.createMenuItem("mm_batch_manage_categories", "usr", null);

		this.createMenuItem("mm_batch_do_manage_categories", "usr", null);

		//载入物料,用于部分更新
		this.createMenuItem("mm_load_material", "usr", null);

		// The BOM structure, material save and lookup commands use the same usr role.
		this.createMenuItem("mm_load_bom_structure", "usr", null);

		this.createMenuItem("mm_export_bom_structure", "usr", null);

		this.createMenuItem("mm_save_material", "usr", null);

		this.createMenuItem("mm_load_bom_items", "usr", null);

		this.createMenuItem("mm_load_new_material", "usr", null);

		this.createMenuItem("mm_find_parent_material_keys", "usr", null);

		//载入物料字段,用于新建
		this.createMenuItem("mm_load_material_fields", "usr", null);

		//编辑物料字段,生成uda用的，结果uda在处理函数中处理
		this.createMenuItem("material_edit_generate_attr_async", "usr", null);

		//查找物料
		this.createMenuItem("mm_search_material", "usr", null);

		this.createMenuItem("mm_do_search_material", "usr", null);

		this.createMenuItem("mm_get_material_search_result", "usr", null);

		this.createMenuItem("mm_batch_create_and_update_material", "usr", null);

		this.createMenuItem("mm_download_batch_create_material_template", "usr", null);

		this.createMenuItem("mm_batch_do_create_material", "usr", null);

		this.createMenuItem("mm_do_publish_material", "usr", null);

		this.createMenuItem("mm_do_disable_material", "usr", null);

		this.createMenuItem("mm_do_delete_material", "usr", null);

		this.createMenuItem("mm_view_data_attribute", "usr", null);

		this.createMenuItem("mm_edit_data_attribute", "usr", null);

		this.createMenuItem("mm_update_uda_is_in_summary_flag", "usr", null);

		this.createMenuItem("mm_delete_uda", "usr", null);

	}
	private void createProgersManagementModules(){
	}

	/**
	 * Registers the project daily report commands with usr, except daily_report_setting, which
	 * uses admin and is a tab in adminMenuDef. p_search_daily_report and
	 * p_view_daily_report_detail_form are the only ones naming a group, group_p_operations, and
	 * projMenuDef lists the detail form before the search page.
	 */
	private void createDailyReportModuleMenus(){
		// 项目日报
		// 搜索日报
		this.createMenuItem("p_search_daily_report", "usr", null,"group_p_operations");
		// 查看日报
		this.createMenuItem("p_view_daily_report_detail_form", "usr", null,"group_p_operations");
		// The log and xls download variants of the detail form name no group.
		this.createMenuItem("p_view_daily_report_detail_form_log", "usr", null);
		this.createMenuItem("p_view_daily_report_detail_form_download_xls", "usr", null);
		// 编辑和保存日报
		this.createMenuItem("p_edit_daily_report", "usr", null);
		this.createMenuItem("p_do_edit_daily_report", "usr", null);
		// 查看日报（PDF）
		this.createMenuItem("p_view_daily_report", "usr", null);
		// 导出日报PDF及导出日报EXCEL
		this.createMenuItem("p_export_daily_report_pdf", "usr", null);
		this.createMenuItem("p_export_daily_report_excel", "usr", null);
		// 生成日报快照
		this.createMenuItem("p_save_daily_report_snapshot", "usr", null);

		this.createMenuItem("p_import_daily_report_data_from_excel", "usr", null);
		this.createMenuItem("p_import_daily_report_data_from_excel_new", "usr", null);

		this.createMenuItem("p_upload_daily_report_attachment_category", "usr", null);

		this.createMenuItem("p_download_daily_report_sample_excel", "usr", null);

		this.createMenuItem("p_do_import_daily_report_data_from_excel", "usr", null);
		this.createMenuItem("p_do_import_daily_report_data_from_excel_new", "usr", null);
		this.createMenuItem("p_do_import_daily_report_contract_data_from_excel", "usr", null);
		this.createMenuItem("p_do_upload_daily_report_attachment_category", "usr", null);

		this.createMenuItem("p_send_daily_report_email_notification", "usr", null);

		this.createMenuItem("p_do_send_daily_report_email_notification", "usr", null);

		this.createMenuItem("p_update_daily_report_frozen_state", "usr", null);

		this.createMenuItem("p_update_daily_report_freeze_contract", "usr", null);

		//模块设置
		this.createMenuItem("p_export_summary_daily_report_excel", "usr", null);

		this.createMenuItem("p_enable_daily_report", "usr", null);

		this.createMenuItem("p_daily_report_setting", "usr", null);

		// daily_report_setting is the one admin command in this method; the rest use usr.
		this.createMenuItem("daily_report_setting", "admin", null);

		//添加承包商和更改承包商start---------------------
		this.createMenuItem("p_do_edit_daily_report_contractor", "usr", null);
		this.createMenuItem("p_do_delete_daily_report_contractor", "usr", null);
		//添加承包商和更改承包商end-----------------------

		//添加组织和更改组织start---------------------
		this.createMenuItem("p_daily_report_select_rbs", "usr", null);
		this.createMenuItem("p_join_daily_report_human_resource_setting", "usr", null);
		this.createMenuItem("p_do_edit_daily_report_human_resource_setting", "usr", null);
		this.createMenuItem("p_do_delete_daily_report_human_resource_setting", "usr", null);
		//添加组织和更改组织end-----------------------

		//添加设备和更改设备start---------------------
		this.createMenuItem("p_daily_report_select_embs", "usr", null);
		this.createMenuItem("p_join_daily_report_equipment_category_setting", "usr", null);
		this.createMenuItem("p_do_edit_daily_report_equipment_category_setting", "usr", null);
		this.createMenuItem("p_do_delete_daily_report_equipment_category_setting", "usr", null);
		//添加设备和更改设备end-----------------------

		//添加特殊问题内容和更改问题内容start---------------------
		this.createMenuItem("p_do_add_daily_report_question_setting", "usr", null);
		this.createMenuItem("p_do_edit_daily_report_question_setting", "usr", null);
		this.createMenuItem("p_do_delete_daily_report_question_setting", "usr", null);
		//添加特殊问题内容和更改问题内容end-----------------------

		//添加特殊备注、备注、脚注、模板更改start---------------------
		this.createMenuItem("p_do_edit_daily_report_additional_attr", "usr", null);
		this.createMenuItem("p_do_edit_daily_report_additional_attr_attr_title", "usr", null);
		this.createMenuItem("p_do_edit_daily_report_additional_attr_attr_footer", "usr", null);
		this.createMenuItem("p_do_edit_daily_report_additional_attr_attr_subtitle", "usr", null);
		this.createMenuItem("p_do_edit_daily_report_additional_attr_attr_holiday", "usr", null);
		//添加特殊备注、备注、脚注、模板更改end-----------------------
		// material（材料）
		this.createMenuItem("p_do_add_daily_report_material_setting", "usr", null);
		this.createMenuItem("p_do_update_daily_report_material_setting", "usr", null);
		this.createMenuItem("p_do_delete_daily_report_material_setting", "usr", null);

		this.createMenuItem("p_daily_report_download_file", "usr", null);

		// 导入契约项
		this.createMenuItem("p_upload_contract_xls_k", "usr", null);

		// Contract upload and the di and mars attachment category commands use usr and name no
		// group.
		this.createMenuItem("p_upload_contract", "usr", null);
		// diAttachment
		this.createMenuItem("p_upload_di_attachment_category", "usr", null);
		this.createMenuItem("p_do_import_di_attachment_category_from_excel", "usr", null);
		this.createMenuItem("p_upload_di_attachment_category_with_doc", "usr", null);
		this.createMenuItem("p_import_di_attachment_category_xls", "usr", null);
		// marsAttachment
		this.createMenuItem("p_upload_mars_attachment_category", "usr", null);
		this.createMenuItem("p_do_upload_mars_attachment_category_from_excel", "usr", null);
	}

	/**
	 * Runs the same steps as the public createPluginMenuItems for each plugin, in list order,
	 * during init. The two bodies must stay identical: otherwise plugins registered at start-up
	 * would get different items from plugins added later, and removePluginMenuItems follows the ID
	 * rules of this code.
	 */
	private void createPluginMenuItems(List<Plugin> plugins) {
		// A null list throws NullPointerException here; an empty list creates nothing.
		for (Plugin plugin : plugins) {
			_cat.info("create menu item for plugin: " + plugin.getMenuCmd());
			MenuItem _menuItem = this.createMenuItem(plugin.getCompanyID() + "_" + plugin.getMenuCmd(), plugin.getMenuRoleID(), null, plugin.getDomainID(), plugin.getCompanyID());
			_menuItem.setIsPluginCmd(true);
			// Same ID rule as the public version: company 12 and menu command sales give 12_sales,
			// flagged as a plugin command. A null requests map leaves only that item.
			Map<String, String> requests = plugin.getRequests();
			if (requests != null) {
				for (String cmd : requests.keySet()) {
					// Request keys equal to the menu command are skipped, so that ID is not
					// created a second time.
					if (!cmd.equals(plugin.getMenuCmd())) {
						this.createMenuItem(plugin.getCompanyID() + "_" + cmd, plugin.getMenuRoleID(), null, plugin.getDomainID(), plugin.getCompanyID());
					}
				}
			}
		}
	}

	/**
	 * Collects, in plugin-list order, the menu command of every plugin whose parent menu equals
	 * parentMenuID, for appending to a menu array. The values are the plain getMenuCmd strings,
	 * without the company ID prefix that createPluginMenuItems puts on item IDs, so a plugin with
	 * item 12_sales contributes sales. A plugin whose parent names no array that init gives to
	 * addMenu has its items created but reaches no menu.
	 */
	private String[] searchPluginMenuItems(List<Plugin> plugins, String parentMenuID) {
		// A fresh list per call. No match yields an empty array, which addAll treats as adding
		// nothing.
		List<String> result = new ArrayList<String>();
		for (Plugin plugin : plugins) {
			// equals is called on the plugin's parent menu value, so a plugin with a null parent
			// menu throws NullPointerException here, and a match must be exact.
			if (plugin.getParentMenu().equals(parentMenuID)) {
				result.add(plugin.getMenuCmd());
			}
		}

		// toArray fills the array sized to the list and returns it; the cast changes nothing at
		// run time.
		return (String[]) result.toArray(new String[result.size()]);
	}
}
