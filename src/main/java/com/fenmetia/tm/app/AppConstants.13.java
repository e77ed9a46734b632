package com.fenmetia.tm.app;

import java.awt.Font;

/**
 * App-wide constants grouped by feature. Integer codes restart at 0 in most groups, so a code
 * means something only within its own group. For the command strings, the string text is the value
 * that gets compared, not the constant name.
 */
public class AppConstants {
    //-- Query appearance configurations. --
    //----------
    public static final int PROJ_FILTER_BY_PROJ_STRUCTURE_TYPE = 21012;
    /**
     * Filter codes run consecutively from 21012 to 21015. A new filter must take a value not
     * already used in this run.
     */
    public static final int PROJ_FILTER_BY_VERIFIED_AT = 21013;
    public static final int PROJ_FILTER_BY_PROJECT_ID = 21014;
    public static final int PROJ_FILTER_BY_CUSTOMER_KEY = 21015;

    /**
     * The topic and task expand modes share one numbering, 0 through 4. That keeps every mode
     * distinct even when both groups are checked against the same variable.
     */
    public static final int VIEW_TOPIC_EXPAND_NORMAL = 0;
    public static final int VIEW_TOPIC_EXPAND_ALL_TASK = 1;
    public static final int VIEW_TOPIC_EXPAND_ALL_TOPIC = 2;
    public static final int VIEW_TASK_EXPAND_ALL_TASK = 3;
    public static final int VIEW_TASK_EXPAND_NORMAL = 4;

    /**
     * Structure types: 0 is a project, 1 is SPPROJ.
     */
    public static final int PROJECT_STRUCTURE_TYPE_PROJECT = 0;
    public static final int PROJECT_STRUCTURE_TYPE_SPPROJ = 1;

    public final static String CMD_PROJ_CHOICE_USER_WITH_FILTER = "p_choice_user_with_filter";

    public static final int SDA_2_TIERS_SELECTION_ROW = 5;
    //----------
    
    //-- APP doc security. --
    //----------
    public static final String CMD_DOC_SECURITY_VIEW_POLICIES = "doc_secure_view_policies";
    public static final String CMD_DOC_SECURITY_ADD_POLICY = "doc_secure_add_policy";
    public static final String CMD_DOC_SECURITY_DO_ADD_POLICY = "doc_secure_do_add_policy";
    public static final String CMD_DOC_SECURITY_UPDATE_POLICY = "doc_secure_update_policy";
    public static final String CMD_DOC_SECURITY_DO_UPDATE_POLICY = "doc_secure_do_update_policy";
    public static final String CMD_DOC_SECURITY_VIEW_POLICY_RULES = "doc_secure_view_policy_rules";
    public static final String CMD_DOC_SECURITY_ADD_RULE = "doc_secure_add_rule";
    public static final String CMD_DOC_SECURITY_DO_ADD_RULE = "doc_secure_do_add_rule";
    public static final String CMD_DOC_SECURITY_UPDATE_RULE = "doc_secure_update_rule";
    public static final String CMD_DOC_SECURITY_DO_UPDATE_RULE = "doc_secure_do_update_rule";
    public static final String CMD_DOC_SECURITY_PARAMETERS_SET = "doc_secure_parameters_set";
    public static final String CMD_UPDATE_DOC_SECURITY_PARAMETERS_SET = "update_doc_secure_parameters_set";
    public static final String CMD_PROJ_DOC_SECURITY_PARAMETERS_SET = "p_doc_secure_parameters_set";
    public static final String CMD_DOC_SECURITY_PREVIEW_WATERMARK = "doc_secure_preview_watermark";
    public static final String CMD_DOC_SECURITY_WATERMARK_IMG = "doc_secure_watermark_img";
    public static final String CMD_DOC_SECURITY_WATERMARK_SET = "doc_secure_watermark_set";
    /**
     * The text uses "security" where its neighbours use "secure". Leave it as it is, because the
     * string itself is what gets matched.
     */
    public static final String CMD_UPDATE_DOC_SECURITY_WATERMARK_SET = "update_doc_security_watermark_set";
    //----------

    //-- APP pdf converter types. --
    //----------
    public static final int PDF_CONVERTER_UNKNOW_TYPE = 0;
    /**
     * Code 0 is reserved for an unrecognized type. Microsoft Office and OpenOffice formats get
     * separate codes (1 to 3 versus 9 to 11), so a converter must tell them apart.
     */
    public static final int PDF_CONVERTER_OFFICE_WORD = 1;
    public static final int PDF_CONVERTER_OFFICE_EXCEL = 2;
    public static final int PDF_CONVERTER_OFFICE_POWERPOINT = 3;
    public static final int PDF_CONVERTER_PLAINTEXT = 4;
    public static final int PDF_CONVERTER_JPEG = 5;
    public static final int PDF_CONVERTER_BMP = 6;
    public static final int PDF_CONVERTER_PNG = 7;
    public static final int PDF_CONVERTER_PDF = 8;
    public static final int PDF_CONVERTER_OPENOFFICE_WORD = 9;
    public static final int PDF_CONVERTER_OPENOFFICE_EXCEL = 10;
    public static final int PDF_CONVERTER_OPENOFFICE_POWERPOINT = 11;
    public static final int PDF_CONVERTER_RTF = 12;
    //----------

    public static final String TOPIC_AGGREGATED_NONE_VALUE = "N/A";

    //-- APP doc delivery secret level. --
    //----------
    public static final int DOC_DELIVERY_SECRET_LEVEL_0 = 0;
    public static final int DOC_DELIVERY_SECRET_LEVEL_1 = 1;
    public static final int DOC_DELIVERY_SECRET_LEVEL_2 = 2;
    public static final int DOC_DELIVERY_SECRET_LEVEL_3 = 3;
    /**
     * Each element equals its index, levels 0 to 3. final binds only the array reference. The
     * elements are shared by every user, so treat the array as read-only.
     */
    public static final int[] DOC_DELIVERY_SECRET_LEVEL = {DOC_DELIVERY_SECRET_LEVEL_0, DOC_DELIVERY_SECRET_LEVEL_1, DOC_DELIVERY_SECRET_LEVEL_2, DOC_DELIVERY_SECRET_LEVEL_3};
    //----------

    //-- APP project importance. --
    //----------
    public static final int PROJECT_IMPORTANCE_DEFAULT = 0;
	public static final int PROJECT_IMPORTANCE_VERY_IMPORTANT = 5;
	public static final int PROJECT_IMPORTANT = 4;
	public static final int PROJECT_IMPORTANCE_ORDINARY = 3;
	public static final int PROJECT_IMPORTANCE_VERY_LOW = 2;
	public static final int PROJECT_IMPORTANCE_LOW = 1;
	/**
	 * Listed from highest (5) down to lowest (1), so iteration runs in that order.
	 * PROJECT_IMPORTANCE_DEFAULT (0) is deliberately absent. Treat the array as read-only, since
	 * only the reference is final.
	 */
	public static final int[] PROJECT_IMPORTANCE_ARRAY = {PROJECT_IMPORTANCE_VERY_IMPORTANT, PROJECT_IMPORTANT, PROJECT_IMPORTANCE_ORDINARY, PROJECT_IMPORTANCE_VERY_LOW, PROJECT_IMPORTANCE_LOW};
    //----------

    //-- APP document security policy. --
    //----------
    public static final int DOC_SECURITY_POLICY_NONE = 0;
    /**
     * Negative, which keeps it apart from DOC_SECURITY_POLICY_NONE (0).
     */
    public static final int DOC_SECURITY_POLICY_INHERITED = -1;
    //----------

    //-- APP document security watermark setting. --
    //----------
    public static final int DOC_SECURITY_WATERMARK_POSITION_TOP = 0;
    /**
     * Positions 0 to 2 are horizontal bands. Positions 3 and 4 are the two diagonals, running from
     * the named start corner to the opposite one.
     */
    public static final int DOC_SECURITY_WATERMARK_POSITION_MIDDLE = 1;
    public static final int DOC_SECURITY_WATERMARK_POSITION_BOTTOM = 2;
    public static final int DOC_SECURITY_WATERMARK_POSITION_TOP_LEFT_TO_BOTTOM_RIGHT = 3;
    public static final int DOC_SECURITY_WATERMARK_POSITION_TOP_RIGHT_TO_BOTTOM_LEFT = 4;
    //----------

    //-- APP forum. --
    //----------
    public final static String CMD_FORUM_PROJECT_BULLETIN_DIGEST_BOARD = "f_project_bulletin_digest_board";
    public final static String CMD_FORUM_VIEW_BULLETIN_DIGEST_POST = "f_view_bulletin_digest_post";
    public final static String CMD_FORUM_CREATE_BULLETIN_DIGEST_POST = "f_create_bulletin_digest_post";
    public final static String CMD_FORUM_DO_CREATE_BULLETIN_DIGEST_POST = "f_do_create_bulletin_digest_post";
    /**
     * The command text is "f_to_be_bulletin_digest_post", not a "publish" spelling. Incoming
     * commands are matched against that text.
     */
    public final static String CMD_FORUM_PUBLISH_BULLETIN_DIGEST_POST = "f_to_be_bulletin_digest_post";
    public final static String CMD_FORUM_DO_UPDATE_DIGEST_POST = "f_do_update_digest_post";
    public final static String CMD_FORUM_DO_WITHOUT_PUBLISH = "f_do_without_publish";
    public final static String CMD_FORUM_DO_WITHOUT_DRAFT = "f_do_without_draft";
    public final static String CMD_FORUM_DELETE_WHOLE_BULLETIN_MESSAGE = "f_delete_whole_bulletin_message";
    public final static String CMD_FORUM_DO_ARCHIVE_DIGEST_MESSAGE = "f_do_archive_digest_message";
    public final static String CMD_DIGEST_SET_VIEW = "digest_set_view";
    public final static String CMD_FORUM_SET_DIGEST_POST_UNARCHIVED = "f_set_digest_post_unarchived";
    public final static String FORUM_QUOTE_MARK = "==============================";
    /**
     * Single-letter state codes, compared as strings. "D" and "E" must stay distinct from each
     * other and from any other state letter.
     */
    public static final String DIGEST_POST_UNPUBLISHED_STATE = "D";
    public static final String DIGEST_POST_EDITED_STATE = "E";

    //-- APP forum chief view type. --
    public static final int FORUM_VIEW_TYPE_MY_FORUM = 0;
    /**
     * View types run 0 through 8 with no gaps. Membership in the tab arrays below decides where
     * each type appears.
     */
    public static final int FORUM_VIEW_TYPE_MY_VIEW_FORUM_RECORD = 1;
    public static final int FORUM_VIEW_TYPE_NEW_PAPER = 2;
    public static final int FORUM_VIEW_TYPE_HOT_PAPER = 3;
    public static final int FORUM_VIEW_TYPE_NEWSPAPER = 4;
    public static final int FORUM_VIEW_TYPE_AGO_POST_PAPER = 5;
    public static final int FORUM_VIEW_TYPE_QUINTESSENCE_PAPER = 6;
    public static final int FORUM_VIEW_TYPE_ALL_FORUM = 7;
    public static final int FORUM_VIEW_TYPE_MY_PROJECT_FORUM = 8;

    /**
     * Main tabs, in display array order: view types 2 through 7. Types 0, 1 and 8 are not among
     * them.
     */
    public static final int[] FORUM_VIEW_TYPE_MAIN_TABS_ARRAY = {
        FORUM_VIEW_TYPE_NEW_PAPER,
        FORUM_VIEW_TYPE_HOT_PAPER,
        FORUM_VIEW_TYPE_NEWSPAPER,
        FORUM_VIEW_TYPE_AGO_POST_PAPER,
        FORUM_VIEW_TYPE_QUINTESSENCE_PAPER,
        FORUM_VIEW_TYPE_ALL_FORUM
    };
    
    /**
     * The personal tabs: view types 0 and 8. View type 1 is in neither tab array, so adding a type
     * here does not remove it from the main tabs.
     */
    public static final int[] FORUM_VIEW_TYPE_MY_TABS_ARRAY = {
    	FORUM_VIEW_TYPE_MY_FORUM,
    	FORUM_VIEW_TYPE_MY_PROJECT_FORUM
    };

    /**
     * Fixed at 8. It is not computed from either tab array above, so editing those arrays leaves
     * it unchanged.
     */
    public static final int FORUM_VIEW_TYPE_MY_FORUM_COUNT = 8;
    //----------
    //----------
    
    //-- APP project wizard. --
    //----------
    public final static String CMD_WIZARD_PROJECT_PAGE_WIZARD = "wizard_p_page";
    /**
     * The value reuses the "wizard_p_" prefix shared by every project wizard command. A new step
     * should keep that prefix and a unique suffix.
     */
    public final static String CMD_WIZARD_PROJECT_CREATE_FUNCTION = "wizard_p_create_function";
    public final static String CMD_WIZARD_PROJECT_ARCHITECTURE ="wizard_p_architecture";
	public final static String CMD_WIZARD_PROJECT_PURPOSE = "wizard_p_purpose";
	public final static String CMD_WIZARD_PROJECT_RESOURCE_MANAGEMENT = "wizard_p_resource_management";
	public final static String CMD_WIZARD_PROJECT_BASIC = "wizard_p_basic";
	public final static String CMD_WIZARD_PROJECT_ATTRIBUTE ="wizard_p_attribute";
	public final static String CMD_WIZARD_PROJECT_DESCRIPTION ="wizard_p_description";
	public final static String CMD_WIZARD_PROJECT_STAKEHOLDERS = "wizard_p_stakeholders";
	public final static String CMD_WIZARD_PROJECT_CONSTRAINTS = "wizard_p_constraints";
	public final static String CMD_WIZARD_PROJECT_KNOWLEDGE = "wizard_p_knowledge";
	public final static String CMD_WIZARD_PROJECT_SELECT_CURRENT_PROJECT = "wizard_p_select_current_project";
	public final static String CMD_WIZARD_PROJECT_SELECT_TEMPLATE = "wizard_p_select_template";
	public final static String CMD_WIZARD_PROJECT_SELECT_MPP = "wizard_p_select_mpp";
	public final static String CMD_WIZARD_PROJECT_FINISH = "wizard_p_finish";
	public final static String CMD_WIZARD_PROJECT_CANCEL = "wizard_p_cancel";
	public final static String CMD_WIZARD_PROJECT_BASIC_FOR_MPP = "wizard_p_basic_for_mpp";
	
	//copy project type
	public final static int WIZARD_PROJECT_NEW_PROJECT = 0; 
	/**
	 * Creation source for the project wizard, 0 through 3. Only 0 starts from an empty project.
	 */
	public final static int WIZARD_PROJECT_COPY_PROJECT = 1; 
	public final static int WIZARD_PROJECT_COPY_TEMPLATE = 2; 
	public final static int WIZARD_PROJECT_COPY_MPP = 3;

	//Project management type
	public final static String WIZARD_PROJECT_MANAGEMENT_TYPE_TRADITIONAL = "traditional";
	/**
	 * Lower-case keys compared as exact strings. A value in any other case will not match.
	 */
	public final static String WIZARD_PROJECT_MANAGEMENT_TYPE_GANTT_DISABLED = "gantt_disabled";
	public final static String WIZARD_PROJECT_MANAGEMENT_TYPE_AGILE = "agile";
	public final static String WIZARD_PROJECT_MANAGEMENT_TYPE_HYBRID = "hybrid";
	public final static String WIZARD_PROJECT_MANAGEMENT_TYPE_WORKSHEET = "worksheet";
	
	public static final int PROJ_OBJ_KEY_FOR_HYBRID_ITERATION = 0;

	public static final String ITERATION_NAME_FOR_HYBRID = "hybrid_Iteration";
	
	public final static String CMD_PROJECT_MANAGEMENT_TYPE_TRANS_CONFIRM = "confirm_translate" ;
	public final static String CMD_PROJECT_MANAGEMENT_TYPE_TRANS = "traditional_hybrid" ;
    //----------
	
    //-- APP General system setup wizard. --
    //----------
	public final static String CMD_SYSTEM_SETUP_INDEX_WIZARD = "wiz_system_setup_index";
	/**
	 * System setup wizard pages use the "wiz_system_" prefix. The per-setting commands below add a
	 * "_wizard" suffix instead.
	 */
	public final static String CMD_SYSTEM_SETUP_PAGE_WIZARD = "wiz_system_setup_page";
	public final static String CMD_UPDATE_GLOBAL_PARAMETER_OF_SPI_WIZARD = "update_global_parameter_of_spi_wizard";
	public final static String CMD_DO_UPDATE_GLOBAL_PARAMETER_OF_SPI_WIZARD = "do_update_global_parameter_of_spi_wizard";
	public final static String CMD_EDIT_WORK_HOURS_PER_DAY_WIZARD = "edit_work_hours_per_day_wizard";
	public final static String CMD_DO_EDIT_WORK_HOURS_PER_DAY_WIZARD = "do_edit_work_hours_per_day_wizard";
	public final static String CMD_CM_HEADER_WIZARD = "cm_header_wizard";
	public final static String CMD_CM_DO_HEADER_WIZARD = "cm_do_header_wizard";
	public final static String CMD_CM_LOGO_WIZARD = "cm_logo_wizard";
	public final static String CMD_CM_DO_LOGO_WIZARD = "cm_do_logo_wizard";
	public final static String CMD_TM_CREATE_TIME_CODE_WIZARD = "tm_create_time_code_wizard";
	public final static String CMD_TM_DO_CREATE_TIME_CODE_WIZARD = "tm_do_create_time_code_wizard";
	public final static String CMD_SYSTEM_SETUP_FINISHED_WIZARD = "wiz_system_setup_finished";
	//----------


    //-- APP menu group. --
    public final static String MENU_GROUP_PROJ_INFO = "group_p_info";
    /**
     * Menu group keys. Project groups use "group_p_", SP groups use "group_sp_" and worksheet
     * groups use "group_ws_".
     */
    public final static String MENU_GROUP_PROJ_OPERATIONS = "group_p_operations";
    public final static String MENU_GROUP_PROJ_ITEMS = "group_p_items";
    public final static String MENU_GROUP_PROJ_REPORT = "group_p_report";
    public final static String MENU_GROUP_PROJ_CUSTOMIZED_REPORT = "group_p_customized_report";
    public final static String MENU_GROUP_PROJ_SP_EVALUATION = "group_p_sp_evaluation";
    public final static String MENU_GROUP_PROJ_CONFIG = "group_p_config";
    public final static String MENU_GROUP_PROJ_DOC = "group_p_doc";

    public final static String MENU_GROUP_SP_PROGRESS_REPORT = "group_sp_progress_report";
    public final static String MENU_GROUP_SP_ACCOUNTING_REPORT = "group_sp_accounting_report";

    public final static String MENU_GROUP_WORKSHEET_INFO = "group_ws_info";
    public final static String MENU_GROUP_WORKSHEET_OPERATIONS = "group_ws_operations";
    public final static String MENU_GROUP_WORKSHEET_REPORT = "group_ws_report";
    public final static String MENU_GROUP_WORKSHEET_CONFIG = "group_ws_config";
    //----------

    //-- APP common utilities. --
    public static final String PATTERN_NAME_WITH_ID = "\\(([\\S&&[^\\(\\)]]+)\\)\\*?(\\s|,|$)";
    /**
     * Matches an optional sign followed by ASCII digits. There is no length limit, so a match does
     * not mean the value fits in an int or a long. "+12" matches; "", "1.0" and "1e3" do not.
     */
    public static final String PATTERN_INTEGER = "^[+-]?[\\d]+$";
    /**
     * Matches an empty string or one made only of blanks. U+3000 (ideographic space) is listed
     * separately because Java's \s covers only ASCII whitespace by default.
     */
    public static final String PATTERN_EMPTY = "^[\\s\\u3000]*$";
    /**
     * Used as a format string: put an id in with String.format, then match. The \Q...\E pair makes
     * the inserted id match literally, even if it holds regex symbols. An id containing "\E" would
     * end the quoting early. Example: with id "42", it matches "Name (42), Other (7)" but not
     * "Name (142)" or "Name (42x)".
     */
    public static final String PATTERN_ID_INSIDE = ".*\\(\\Q%s\\E\\)(\\s|,|$).*";
    /**
     * Like PATTERN_ID_INSIDE, but also accepts a single '*' right after the closing parenthesis.
     * With id "42", both "Name (42)* " and "Name (42)" match.
     */
    public static final String PATTERN_ID_INSIDE_WITH_DONE = ".*\\(\\Q%s\\E\\)\\*?(\\s|,|$).*";
    //-- online check. --
    //-- TW identification number check. --
    public final static String PATTERN_TW_IDENTIFICATION_NUMBERS= "^[A-Z]{1}[1-2]{1}\\d{8}$";
    //----------
    //----------

    private static Font FONT_DEFAULT = new Font("Sans-Serif", Font.PLAIN, 12);
    /**
     * Public and not final, so any assignment to it changes the font for every later reader. It
     * starts as the same Font object as FONT_DEFAULT.
     */
    public static Font FONT_TRUETYPE_UMING = FONT_DEFAULT;
    //----------
        
    //MARS
    public final static String CMD_MARS_MEETING = "mars_meeting";
    /**
     * The meeting overview command text ends in "_main_page". It is not simply
     * "mars_meeting_overview".
     */
    public final static String CMD_MARS_MEETING_OVERVIEW = "mars_meeting_overview_main_page";
    public final static String CMD_MARS_MEETING_NOTIFICATION_SETTING = "mars_meeting_notification_setting";
    public final static String CMD_MARS_MEETING_MINUTE = "mars_meeting_minute";
    public final static String CMD_MARS_MEETING_MINUTE_WITHOUT_MODULE = "mars_meeting_minute_without_module";
    public final static String CMD_MARS_SEARCH_MEETING_THIS_WEEK = "mars_search_meeting_this_week";
    public final static String CMD_MARS_SEARCH_MEETING = "mars_search_meeting";    
    public final static String CMD_MARS_ADD_MEETING = "mars_add_meeting";        
    public final static String CMD_MARS_MEETING_SETTING = "mars_meeting_setting";
    
    public final static String CMD_MARS_ISSUE = "mars_issue";
    public final static String CMD_MARS_ISSUE_OVERVIEW = "mars_issue_overview";
    public final static String CMD_MARS_ISSUE_RELATION = "mars_issue_relation";
    public final static String CMD_MARS_ISSUE_ACTION = "mars_issue_action";    
    public final static String CMD_MARS_SEARCH_ISSUE = "mars_search_issue";
    /**
     * The command text is the short form "mars_search_issue_k". It differs from
     * CMD_MARS_SEARCH_ISSUE only by the trailing "_k".
     */
    public final static String CMD_MARS_SEARCH_ISSUE_KENDO = "mars_search_issue_k";
    public final static String CMD_MARS_SEARCH_ACTION = "mars_search_action";
    public final static String CMD_MARS_ADD_ISSUE = "mars_add_issue";        
    public final static String CMD_MARS_ISSUE_SETTING = "mars_issue_setting";
    
    public final static String CMD_MARS_QUALITY_ISSUE_SETTING = "mars_quality_issue_setting";
    public final static String CMD_MARS_QUALITY_ISSUE_DOWNLOAD = "mars_quality_issue_download";
    public final static String CMD_MARS_DOWNLOAD_QUALITY_ISSUE_FILE = "mars_download_quality_issue_file";
    public final static String CMD_MARS_IMPORT_QUALITY_ISSUE = "mars_import_quality_issue";
    public final static String CMD_MARS_QUALITY_ISSUE_ENABLE = "mars_quality_issue_enable";

    
    public final static String CMD_MARS_SETTING_ISSUE_EDIT_TYPE = "mars_setting_issue_edit_type";
    public final static String CMD_GET_MARS_ATTRIBUTE_LIST_FOR_ORDER_LIST = "get_mars_attribute_list_for_order_list";
    public final static String CMD_GET_MARS_ATTRIBUTE_LIST_FOR_APP_VIEW_LIST = "get_mars_attribute_list_for_app_view_list";
    public final static String CMD_SAVE_MARS_ATTRIBUTE_DATA = "save_mars_attribute_data";
    public final static String CMD_MARS_SETTING_ISSUE_ADD_TYPE = "mars_setting_issue_add_type";
    public final static String CMD_MARS_SETTING_EDIT_BIA = "mars_setting_edit_bia";
    public final static String CMD_MARS_SETTING_EDIT_UDA = "mars_setting_edit_uda";
    public final static String CMD_MARS_SETTING_EDIT_DEFAULT_SECURITY_LEVEL = "mars_setting_edit_default_security_level";
    
    public final static String CMD_MARS_PROJ_ISSUE_PROCESS_INVOLVING = "mars_process_involving";
    public final static String CMD_MARS_DO_PROJ_ISSUE_PROCESS_INVOLVING = "mars_do_process_involving";    
    /**
     * The "_via_ajax" commands form their own group, separate from the page commands above. Keep
     * the suffix on any new command in this group.
     */
    public final static String CMD_MARS_SETTING_DO_ADD_ACTION_PROCESSES_VIA_AJAX = "mars_setting_do_add_action_processes_via_ajax";
    public final static String CMD_MARS_SETTING_DO_DELETE_ACTION_PROCESS_VIA_AJAX = "mars_setting_do_delete_action_process_via_ajax";
    public final static String CMD_MARS_SETTING_DO_DEFAULT_ACTION_PROCESS_VIA_AJAX = "mars_setting_do_default_action_process_via_ajax";    
    public final static String CMD_MARS_SETTING_DO_ADD_ACTION_STATE_DEF_VIA_AJAX = "mars_setting_do_add_action_state_def_via_ajax";
    public final static String CMD_MARS_SETTING_DO_EDIT_ACTION_STATE_DEF_VIA_AJAX = "mars_setting_do_edit_action_state_def_via_ajax";
    public final static String CMD_MARS_SETTING_DO_DELETE_ACTION_STATE_DEF_VIA_AJAX = "mars_setting_do_delete_action_state_def_via_ajax";
    
    public final static String CMD_MARS_ADD_MEETING_ROOM = "mars_add_meeting_room";
    public final static String CMD_MARS_UPDATE_MEETING_ROOM = "mars_update_meeting_room";
    public final static String CMD_MARS_DELETE_MEETING_ROOM = "mars_delete_meeting_room";
    public final static String CMD_MARS_UPDATE_SECURITY_LEVEL = "mars_update_security_level";
    public final static String CMD_MARS_UPDATE_ISSUE_PRIORITY = "mars_update_issue_priority";
    public final static String CMD_MARS_UPDATE_ISSUE_PRIORITY_BY_ISSUE_TYPE = "mars_update_issue_priority_by_issue_type";
    
    /**
     * One mail-on-assignment command for each role: owner, manager and action owner.
     */
    public final static String CMD_MARS_SET_ASSIGNED_OWNER_SEND_MAIL = "mars_set_assigned_owner_send_mail";
    public final static String CMD_MARS_SET_ASSIGNED_MANAGER_SEND_MAIL = "mars_set_assigned_manager_send_mail";
    public final static String CMD_MARS_SET_ASSIGNED_ACTION_OWNER_SEND_MAIL = "mars_set_assigned_action_owner_send_mail";

    public final static String CMD_MARS_ADD_ISSUE_TYPE = "mars_add_issue_type";
    public final static String CMD_MARS_ADD_ISSUE_TYPE_FROM_XML = "mars_add_issue_type_from_xml";
    public final static String CMD_MARS_UPDATE_ISSUE_TYPE = "mars_update_issue_type";
    /**
     * Active and inactive commands come in pairs. Each pair toggles the same setting in opposite
     * directions.
     */
    public final static String CMD_MARS_ACTIVE_ISSUE_TYPE = "mars_active_issue_type";
    public final static String CMD_MARS_INACTIVE_ISSUE_TYPE = "mars_inactive_issue_type";
    
    public final static String CMD_MARS_ACTIVE_DEFAULT_ISSUE_PRIORITY = "mars_active_default_issue_priority";
    public final static String CMD_MARS_INACTIVE_DEFAULT_ISSUE_PRIORITY = "mars_inactive_default_issue_priority";

    public final static String CMD_MARS_ACTIVE_ISSUE_TYPE_ISSUE_PRIORITY = "mars_active_issue_type_issue_priority";
    public final static String CMD_MARS_INACTIVE_ISSUE_TYPE_ISSUE_PRIORITY = "mars_inactive_issue_type_issue_priority";

    public final static String CMD_MARS_UPDATE_HIGHLIGHT_ENABLED_FLAG = "mars_update_highlight_enabled_flag";
    public final static String CMD_MARS_VALIDATE_HIGHLIGHT_SETTING = "mars_validate_highlight_setting";
    public final static String CMD_MARS_SAVE_HIGHLIGHT_SETTING = "mars_save_highlight_setting";
}
