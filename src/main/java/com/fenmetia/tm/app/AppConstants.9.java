package com.fenmetia.tm.app;

/**
 * Every field is public static final and set from a literal, which makes it a compile-time
 * constant. Java copies such values into each class that reads them, so a changed value only takes
 * effect in those classes after they are recompiled. All the values shown are distinct. A new
 * constant that repeats an existing string could not be told apart from it by value.
 */
public class AppConstants {

	public final static String	CMD_PROJECTS = "projects";
	/**
	 * This is the projects value plus "_k", so a prefix test on "projects" matches both. Only an
	 * exact comparison separates them.
	 */
	public final static String	CMD_PROJECTS_KENDO = "projects_k";
	public final static String	CMD_SELECT_PROJECTS = "select_projects";
	public final static String	CMD_PROJ_SET_PROJ = "p_set_proj";

	public final static String	CMD_PROJ_RESOURCE_MANAGEMENT = "p_resource_management";

	public final static String	CMD_PROJ_RESOURCE_ASSIGNED_WORKING_HOURS  = "p_resource_assigned_working_hours";
	public final static String	CMD_PROJ_RESOURCE_DO_ASSIGNED_WORKING_HOURS  = "p_resource_do_assigned_working_hours";
	public final static String	CMD_PROJ_RESOURCE_DO_DELETE_OLD_RESERVED_HOURS  = "p_resource_do_delete_old_reserved_hours";
	public final static String	CMD_PROJ_RESOURCE_FORWARD_DAYS  = "p_resource_forward_days";
	public final static String	CMD_PROJ_RESOURCE_BACKWARD_DAYS  = "p_resource_backward_days";
	/**
	 * The value is not built from the constant name. It reads
	 * "p_resplit_needed_hours_for_assigned_hours", so search by this string, not by the name, to
	 * find where it is matched.
	 */
	public final static String	CMD_PROJ_RESOURCE_RE_SPLIT_WORKING_HOURS  = "p_resplit_needed_hours_for_assigned_hours";

	public final static String	CMD_PROJ_RESOURCE_PLAN = "p_resource_plan";
	public final static String	CMD_PROJ_RESOURCE_DO_PLAN = "p_resource_do_plan";
	public final static String	CMD_PROJ_RESOURCE_PLAN_GET_SELECT = "p_resource_plan_get_select";
	public final static String	CMD_PROJ_RESOURCE_HAD_ALREADY_REPORT_TIME = "p_resource_had_already_report_time";

    // Cross-projects
    public final static String CMD_CROSS_PROJS_BULLETIN = "cross_projs_bulletin";
    /**
     * This shares the whole "cross_projs_bulletin" value of the constant above, differing only by
     * the "_all" suffix.
     */
    public final static String CMD_CROSS_PROJS_BULLETIN_ALL = "cross_projs_bulletin_all";
    public final static String CMD_CROSS_PROJS_PROFILE = "cross_projs_profile";
   
	// Knowledge manager
	public final static String	CMD_KNOWLEDGE_MANAGE = "km";
	public final static String	CMD_KNOWLEDGE_MAP = "km_map";
	public final static String	CMD_KNOWLEDGE_ADD_MAP = "km_add_map";
	public final static String	CMD_KNOWLEDGE_DO_ADD_MAP = "km_do_add_map";
	public final static String	CMD_KNOWLEDGE_UPDATE_MAP = "km_update_map";
	public final static String	CMD_KNOWLEDGE_DO_UPDATE_MAP = "km_do_update_map";
	public final static String	CMD_KNOWLEDGE_VIEW_MAP = "km_view_map";
	public final static String	CMD_KNOWLEDGE_MOVE_MAP = "km_move_map";
	public final static String	CMD_KNOWLEDGE_DO_MOVE_MAP = "km_do_move_map";
	public final static String CMD_KNOWLEDGE_SHOW_ALL_MAP = "km_show_all_map";

	public final static String	CMD_KNOWLEDGE_VIEW_DOC_SECURITY_POLICY = "km_view_doc_security_policy";
	public final static String	CMD_KNOWLEDGE_UPDATE_DOC_SECURITY_POLICY = "km_update_doc_security_policy";
	public final static String	CMD_KNOWLEDGE_DO_UPDATE_DOC_SECURITY_POLICY = "km_do_update_doc_security_policy";

	// File check-out
	public final static String CMD_CHECKOUT_RECORD = "km_co_record";
	public final static String CMD_DO_CHECKOUT_RECORD = "km_do_co_record";
	public final static String	CMD_CANCEL_CHECKOUT_RECORD = "km_cancel_co_record";
	public final static String CMD_VERIFY_CHECKOUT_LIST = "km_verity_co_list";
	public final static String CMD_DO_VERIFY_CHECKOUT_LIST = "km_do_verity_co_list";
	public final static String CMD_QUERY_CHECKOUT_HISTORY = "km_query_co_history";
	public final static String CMD_DO_QUERY_CHECKOUT_HISTORY = "km_do_query_co_history";
	public final static String CMD_APPLY_CHECKOUT = "km_apply_co";
	public final static String CMD_DO_APPLY_CHECKOUT = "km_do_apply_co";
    public final static String CMD_VIEW_VERIFIED_DOC = "km_view_verified_doc";
    public final static String CMD_APPLY_CHECKOUT_TO_PREVIOUS_PAGE = "km_apply_page_to_previou_page";

    public final static String	CMD_ADVANCED_SEARCH = "km_search";
    public final static String	CMD_ADVANCED_SEARCH_SHOW = "km_search_show";
    public final static String	CMD_PROJ_SEARCH_SHOW = "p_search_show";
    public final static String	CMD_WORKSHEET_SEARCH_SHOW = "ws_search_show";
    public final static String	CMD_FORUM_SEARCH_SHOW = "f_search_show";
    public final static String CMD_DOC_CENTER_SEARCH_SHOW = "doc_center_search_show";

	// Forum 
	public final static String	CMD_FORUM = "forum";
	public final static String	CMD_FORUM_PROJECT_BULLETIN_BOARD = "f_project_bulletin_board";
	public final static String	CMD_FORUM_INDEPENDENT_BULLETIN_BOARD = "f_independent_bulletin_board";
	public final static String	CMD_FORUM_OWNER_AREA = "f_owner_area";
	public final static String	CMD_FORUM_ADD_MEMBER = "f_add_member";
	public final static String	CMD_FORUM_DO_ADD_MEMBER = "f_do_add_member";
	public final static String	CMD_FORUM_VIEW_BULLETIN_POST = "f_view_bulletin_post";
	public final static String	CMD_FORUM_CREATE_BULLETIN_BOARD = "f_create_bulletin_board";
	public final static String	CMD_FORUM_DO_CREATE_BULLETIN_BOARD = "f_do_create_bulletin_board";
	public final static String	CMD_FORUM_CREATE_BULLETIN_POST = "f_create_bulletin_post";
	public final static String	CMD_FORUM_DO_CREATE_BULLETIN_POST = "f_do_create_bulletin_post";
	public final static String	CMD_FORUM_ADD_ACCESSIONAL_FILE = "f_add_accessional_file";
	public final static String	CMD_FORUM_CLEAR_ACCESSIONAL_FILE = "f_clear_accessional_file";
	public final static String	CMD_FORUM_CREATE_POST_REPLY = "f_create_post_reply";
	public final static String	CMD_FORUM_DO_CREATE_POST_REPLY = "f_do_create_post_reply";
	public final static String	CMD_FORUM_DELETE_BULLETIN_MESSAGE = "f_delete_bulletin_message";
	public final static String	CMD_FORUM_DOWNLOAD_FILE = "f_download_file";
	public final static String	CMD_FORUM_SET_VIEW = "forum_set_view";
	public final static String	CMD_FORUM_EDIT_FORUM_INFO = "forum_edit_forum";
	public final static String	CMD_FORUM_DO_EDIT_FORUM_INFO = "forum_do_edit_forum";

	public final static String	CMD_FORUM_EDIT_BULLETIN_BOARD_SETTING = "f_edit_bulletin_board_setting";
	public final static String	CMD_FORUM_DO_EDIT_BULLETIN_BOARD_SETTING = "f_do_edit_bulletin_board_setting";
	public final static String	CMD_FORUM_DO_EDIT_BULLETIN_POST_SETTING = "f_do_edit_bulletin_post_setting";
	public final static String	CMD_FORUM_OBS_SELECT_WITH_FILTER = "f_obs_select_with_filter";

	public final static String	CMD_FORUM_HOMEPAGE = "forum_homepage";
	public final static String	CMD_FORUM_HOMEPAGE_VIEW = "forum_homepage_view";
	public final static String	CMD_FORUM_HOMEPAGE_SUB_VIEW = "forum_homepage_sub_view";
	public final static String	CMD_DO_CREATE_SUBSCRIBE_BULLETIN_THRED = "create_subscribe_bulletin_thread";
	public final static String	CMD_UNSUBSCRIBE_BULLETIN_THRED = "unsubscribe_bulletin_thread";
	
	/**
	 * 1 and 2 are the only email kind codes defined here. Any new kind needs a number other than
	 * these two.
	 */
	public final static int 		EMAIL_CREATE_BULLETIN = 1;
	public final static int 		EMAIL_REPLY_BULLETIN = 2;

	/**
	 * The role codes A, M and G and the board type codes P, N and C are single letters. Each set
	 * is distinct within itself, and the two sets share no letter, so with the values as they
	 * stand a role code never equals a type code.
	 */
	public final static String	FORUM_BULLETIN_BOARD_OWNER = "A"; // Administrator
	public final static String	FORUM_BULLETIN_BOARD_MEMBER = "M";	 // Member of team or user group
	public final static String	FORUM_BULLETIN_BOARD_GUEST = "G";	// Guest of this team or user group 
	public final static String	FORUM_BULLETIN_BOARD_TYPE_PUBLIC = "P";
	public final static String	FORUM_BULLETIN_BOARD_TYPE_NORMAL = "N";
	public final static String	FORUM_BULLETIN_BOARD_TYPE_CLASSIFIED = "C";

	// My : update myself
	public final static String	CMD_MY = "my";
	/**
	 * The "_end" values for my, um, cm and sm each extend their group root. Keep each one unequal
	 * to every other command in the group.
	 */
	public final static String	CMD_MY_END = "my_end";
	public final static String	CMD_MY_VIEW = "my_view";
	public final static String	CMD_MY_UPDATE = "my_update";
	public final static String	CMD_MY_DO_UPDATE = "my_do_update";
	public final static String	CMD_MY_PASSWD = "my_passwd";
	public final static String	CMD_MY_DO_PASSWD = "my_do_passwd";

	public final static String	CMD_MY_EMAIL_GROUP = "my_email_group";
	public final static String	CMD_My_ADD_EMAIL_GROUP = "my_add_email_group";
	public final static String	CMD_MY_DO_ADD_EMAIL_GROUP = "my_do_add_email_group";
	public final static String	CMD_MY_UPDATE_EMAIL_GROUP = "my_update_email_group";
	public final static String	CMD_MY_DO_UPDATE_EMAIL_GROUP = "my_do_update_email_group";
	public final static String	CMD_MY_DELETE_EMAIL_GROUP = "my_delete_email_group";

	// Um : account management
	public final static String	CMD_UM = "um";
	public final static String	CMD_UM_END = "um_end";
	public final static String	CMD_UM_ACCOUNT_TYPE_MGT = "um_account_type_mgt";
	public final static String	CMD_UM_VIEW_ALL_USERS = "um_view_all_users";
	public final static String	CMD_UM_VIEW_USER = "um_view_user";
	public final static String	CMD_UM_UPDATE_USER = "um_update_user";
	public final static String	CMD_UM_UPDATE_USER_EDIT = "um_update_user_edit";
	public final static String	CMD_UM_DO_EDIT_USER = "um_do_edit_user";
	public final static String	CMD_UM_DO_UPDATE_USER = "um_do_update_user";
	// the next one is used to move user between internal user and external user
	public final static String	CMD_UM_DO_CHANG_USERTYPE = "um_do_chang_usertype";

	public final static String	CMD_UM_PASSWD = "um_passwd";
	public final static String	CMD_UM_DO_PASSWD = "um_do_passwd";
	public final static String	CMD_UM_NEW_USER = "um_new_user";
	public final static String  CMD_UM_EDIT_USER_AUTHORIZED_ROLE = "um_edit_user_authorized_role";
	
	public final static String	CMD_UM_DO_EDIT_USER_AUTHORIZED_ROLE= "um_do_edit_user_authorized_role";
	/**
	 * The name mentions a license type, but the value is "um_new_user_edit". It differs from
	 * CMD_UM_UPDATE_USER_EDIT's "um_update_user_edit" only in the leading verb.
	 */
	public final static String 	CMD_UM_NEW_USER_EDIT_LICENSE_TYPE = "um_new_user_edit";
	public final static String	CMD_UM_NEW_USER_EDIT_AUTHORIZED_ROLE = "um_new_user_update_authorized_role";
	
	public final static String	CMD_UM_DO_NEW_USER = "um_do_new_user";
	public final static String	CMD_UM_NEW_GUEST = "um_new_guest";
	public final static String	CMD_UM_DO_NEW_GUEST = "um_do_new_guest";
	public final static String	CMD_UM_USER_PROJECTS = "um_user_projects";
	public final static String	CMD_UM_USER_GROUP = "um_user_group";
	public final static String	CMD_UM_ADD_USER_GROUP = "um_add_user_group";
	public final static String	CMD_UM_DO_ADD_USER_GROUP = "um_do_add_user_group";
	public final static String	CMD_UM_UPDATE_USER_GROUP = "um_update_user_group";
	public final static String	CMD_UM_DO_UPDATE_USER_GROUP = "um_do_update_user_group";
	public final static String CMD_UM_VIEW_CONTACT = "um_view_contacts";
	public final static String CMD_UM_SIGNATURE_FILE = "um_signature_file";
	public final static String CMD_UM_SUSPEND_SECURITY_TOKEN = "um_snspend_security_token";
	public final static String CMD_UM_NEW_USER_WAYS = "um_new_user_ways";
	public final static String CMD_UM_CLOSE_USER_SESSION = "um_close_user_session";
	public final static String CMD_UM_EDIT_BORROWED_ASSIGNMENT = "um_edit_borrowed_assignment";
	public final static String CMD_UM_DO_EDIT_BORROWED_ASSIGNMENT = "um_do_edit_borrowed_assignment";
	
	public final static String CMD_UM_SUSPEND_USERS_ACCOUNT = "um_suspend_users_account";
	
	// Pm : project management
	public final static String	CMD_PM = "pm";
	public final static String	CMD_PM_END = "pm_end";
	public final static String	CMD_PM_ALL_PROJECTS = "pm_all_projects";

	// Cm : Config management
	public final static String	CMD_CM = "cm";
	// Table header update
	public final static String	CMD_CM_HEADER = "cm_header";
	public final static String	CMD_CM_DO_HEADER = "cm_do_header";

	public final static String	CMD_CM_LOGO = "cm_logo";
	public final static String	CMD_CM_DO_LOGO = "cm_do_logo";
	// Remove logo
	public final static String	CMD_CM_REMOVE_LOGO = "cm_remove_logo";
	public final static String	CMD_CM_UPLOAD_LOGIN_COVER_PIC = "cm_upload_login_cover_pic";
	public final static String	CMD_CM_DO_UPLOAD_LOGIN_COVER_PIC = "cm_do_upload_login_cover_pic";

	// Custom toolbar image
	public final static String CMD_CM_TOP_MENU_LOGO = "cm_top_menu_logo";
	public final static String CMD_CM_DO_TOP_MENU_LOGO = "cm_do_top_menu_logo";

	public final static String	CMD_CM_BOTTOM_CLAIM = "cm_bottom_claim";
	public final static String	CMD_CM_DO_BOTTOM_CLAIM = "cm_do_bottom_claim";
	public final static String	CMD_CM_END = "cm_end";

	// Sm : Security Management
	public final static String	CMD_SM = "sm";
	public final static String	CMD_SM_END = "sm_end";
	public final static String	CMD_SM_SDA_SET = "sm_sda_set";
	public final static String	CMD_SM_ADD_SDA_SET = "sm_add_sda_set";
	public final static String	CMD_SM_DO_ADD_SDA_SET = "sm_do_add_sda_set";
	public final static String	CMD_SM_UPDATE_SDA_SET = "sm_update_sda_set";
	public final static String	CMD_SM_DO_UPDATE_SDA_SET = "sm_do_update_sda_set";
	public final static String	CMD_SM_DELETE_SDA_SET = "sm_delete_sda_set";
	public final static String	CMD_SM_UPDATE_SDA = "sm_update_sda";
	public final static String	CMD_SM_DELETE_SDA = "sm_delete_sda";
	public final static String	CMD_SM_DO_UPDATE_SDA = "sm_do_update_sda";
	public final static String	CMD_SM_ADD_SDA = "sm_add_sda";
	public final static String	CMD_SM_DO_ADD_SDA = "sm_do_add_sda";
	public final static String CMD_SM_USER_SECURITY_TOKEN = "sm_user_security_token";
	public final static String 	CMD_SM_BATCH_CHANGE_OWNER = "sm_batch_change_owner";
	public final static String  CMD_SM_PASSWORD_MANAGEMENT = "sm_password_management";
	public final static String CMD_SM_DO_PASSWORD_MANAGEMENT = "sm_do_password_management";

	public final static String CMD_VERIFY_LOGIN_OTP = "verify_login_otp";
	public final static String CMD_RESEND_LOGIN_OTP = "resend_login_otp";

	public final static String  CMD_RM_CHOOSE_OBS_MEMBER = "rm_choose_obs_member";
	public final static String  CMD_RM_CHOOSE_OBS_MEMBER_BY_USER = "rm_choose_obs_member_by_user";

	public final static String CMD_ADD_GLOBAL_HOLIDAY = "add_global_holiday";
	public final static String CMD_DO_ADD_GLOBAL_HOLIDAY = "do_add_global_holiday";
	public final static String CMD_VIEW_HOLIDAY = "view_holiday";
	public final static String CMD_DELETE_HOLIDAY = "delete_holiday";
	public final static String CMD_EDIT_PROJ_ROLE_NAME = "edit_proj_role_name";
	public final static String CMD_DO_EDIT_PROJ_ROLE_NAME = "do_edit_proj_role_name";

	public final static String CMD_UPDATE_GLOBAL_PARAMETER_OF_SPI = "update_global_parameter_of_spi";
	public final static String CMD_DO_UPDATE_GLOBAL_PARAMETER_OF_SPI = "do_update_global_parameter_of_spi";
	public final static String CMD_VIEW_ILLUSTRACTION_OF_SPI = "view_illustracation_of_spi";

	public final static String CMD_UPDATE_GLOBAL_PARAMETER_OF_CPI = "update_global_parameter_of_cpi";
	public final static String CMD_DO_UPDATE_GLOBAL_PARAMETER_OF_CPI = "do_update_global_parameter_of_cpi";
	public final static String CMD_VIEW_ILLUSTRACTION_OF_CPI = "view_illustracation_of_cpi";
	// project related
	public final static String	CMD_PROJ = "proj";
	public final static String	CMD_CHOICE_PROJECTS = "choice_projects";
	public final static String	CMD_CHOICE_WORKSHEETS = "choice_worksheets";
	public final static String	CMD_CHOICE_MEETINGS = "choice_meetings";
	
	public final static String	CMD_PROJ_VIEW_PROJ_MAIN = "p_view_proj_main";
	public final static String	CMD_PROJ_VIEW_PROJ = "p_view_proj";
	/**
	 * The value ends in "task0" and does not echo the constant name. Renaming the constant leaves
	 * the string unchanged.
	 */
	public final static String	CMD_PROJ_VIEW_PROJ_TASK = "p_view_task0";
	public final static String	CMD_SHOW_MOD_LIST = "show_mod_list";
	public final static String	CMD_PROJ_VIEW_PROJ_DASHBOARD_TASKS_STATISTICS = "p_view_proj_dashboard_tasks_statistics";
	public final static String	CMD_PROJ_VIEW_PROJ_BASIC_INFO = "p_view_proj_basic_info";
	public final static String	CMD_PROJ_VIEW_PROJ_REPORTING = "p_view_proj_reporting";
	public final static String	CMD_PROJ_VIEW_PROJ_MILESTONE = "p_view_proj_milestone";
	public final static String	CMD_PROJ_NEW_PROJ0 = "p_new_proj0";
	public final static String	CMD_PROJ_NEW_PROJ = "p_new_proj";
	public final static String	CMD_PROJ_IMPORT_MPP = "p_import_mpp";
	public final static String	CMD_PROJ_DO_NEW_PROJ = "p_do_new_proj";
	public final static String	CMD_PROJ_UPDATE_PROJ = "p_update_proj";

	public final static String CMD_VIEW_SEARCH_CAL = "view_search_cal";
	public final static String CMD_CLEAR_CACHE = "clear_cache";
	public final static String CMD_SHOW_NOTICE_BOARD = "show_notice_board";
	
	public final static String CMD_SHOW_CROSS_CAL = "show_cross_cal";
	public final static String CMD_SHOW_FREQUENT_REPORT = "show_frequent_report";

    public final static String CMD_SHOW_RECENT_PROJS = "show_recent_projs";
    public final static String CMD_SHOW_TODO = "show_todo";
    public final static String CMD_SHOW_PERSIONAL_TASK = "show_personal_task";
    public final static String CMD_ADD_PERSONAL_TASK_ASYNC = "add_personal_to_do_async";
    /**
     * The "do" variant is the plain value with "do_" put in front. Both share the "_async" ending.
     */
    public final static String CMD_DO_ADD_PERSONAL_TASK_ASYNC="do_add_personal_to_do_async";;

	public final static String	CMD_PROJ_DO_UPDATE_PROJ = "p_do_update_proj";


	public final static String	CMD_PROJ_UPDATE_CONFIG = "p_update_config";
	public final static String	CMD_PROJ_UPDATE_STATUS_LIST_CONFIG = "p_update_status_list_config";
	public final static String	CMD_PROJ_DO_UPDATE_CONFIG = "p_do_update_config";
	public final static String	CMD_PROJ_VIEW_TEAM = "p_view_team";
	public final static String	CMD_PROJ_UPDATE_TEAM = "p_update_team";
	public final static String	CMD_PROJ_ADD_TEAM_MENU = "p_add_team_menu";
	public final static String	CMD_PROJ_ADD_TEAM = "p_add_team";
	public final static String 	CMD_PROJ_SET_TEAM_HUMAN_RESOURCE = "p_set_team_hr";
	public final static String	CMD_PROJ_DO_ADD_TEAM = "p_do_add_team";

	public final static String	CMD_PROJ_SHOW_ADD_TEAM_INFO = "p_add_team_info";
	public final static String	CMD_PROJ_DO_DELETE_TEAM = "p_do_delete_team";
	public final static String	CMD_PROJ_SUB_TEAM="p_sub_team";
	public final static String	CMD_PROJ_DO_UPDATE_TEAM = "p_do_update_team";
	public final static String	CMD_PROJ_DO_SUB_TEAM="p_do_sub_team";

	public final static String	CMD_PROJ_VIEW_CONFIG = "p_view_config";


	public final static String	CMD_PROJ_SET_TASK_UDA_KEY_INDEX = "p_set_task_uda_key_index";
	public final static String	CMD_PROJ_SET_TASK_SDA_KEY_INDEX = "p_set_task_sda_key_index";

	public final static String	CMD_PROJ_DEFINE_STEPS = "p_define_steps";
	/**
	 * The name says UPDATE_STEPS but the value says "define_actions". CMD_PROJ_DEFINE_STEPS just
	 * above holds "p_define_steps". The same name-to-value shift holds for the conditional and
	 * "do" constants that follow, so trace these by their strings rather than their names.
	 */
	public final static String	CMD_PROJ_UPDATE_STEPS = "p_define_actions";
	public final static String	CMD_PROJ_UPDATE_CONDITIONAL_STEPS = "p_define_conditional_actions";
	public final static String	CMD_PROJ_DO_UPDATE_STEPS = "p_do_define_actions";
	public final static String	CMD_PROJ_DO_UPDATE_CONDITIONAL_STEPS = "p_do_define_conditional_actions";
	public final static String	CMD_PROJ_DO_STEPS="p_do_steps";

	public final static String	CMD_PROJ_TRANSITIONS="p_state_transitions";
	/**
	 * This differs from CMD_PROJ_TRANSITIONS only by the "_B" suffix with an uppercase B.
	 * CMD_PROJ_DELETE_STATEDEF below also mixes case with "StateDef". String equality in Java is
	 * case-sensitive, so these must keep exactly this case wherever they are compared.
	 */
	public final static String	CMD_PROJ_TRANSITIONS_B="p_state_transitions_B";
	public final static String	CMD_ADD_TRANSITIONS="p_add_transitions";
	public final static String	CMD_DO_ADD_TRANSITIONS="p_do_add_transitions";
	public final static String	CMD_PROJ_DO_TRANSITIONS="p_state_do_transitions";
	public final static String	CMD_PROJ_DELETE_STATEDEF="p_state_delete_StateDef";
	public final static String	CMD_PROJ_DELETE_TRANSITIONS="p_state_delete_transitions";
	public final static String	CMD_PROJ_ENABLE_UDA_TASKFLOW= "p_state_enable_uda_taskflow";
	public final static String CMD_WORK_FLOW= "p_work_flow";
	public final static String CMD_TASK_FLOW_ENABLE= "p_task_flow_enable";
	
	
	

}
