package com.fenmetia.tm.app;

/**
 * String and int constants here are compile-time constants, which Java copies into every class
 * that reads them. After changing a value, recompile all users, not just this file. Command
 * strings are compared by value, so renaming a constant leaves behaviour alone, but editing its
 * string changes what gets matched.
 */
public class AppConstants {

    public static final String CMD_TASK_FLOW_DISABLE = "p_task_flow_disable";
    public static final String CMD_PROJ_PHOTO_ENABLE = "p_photo_enable";
    public static final String CMD_PROJ_PHOTO_DISABLE = "p_photo_disable";
    public static final String CMD_CONVER_OWNER = "p_conver_owner";
    public static final String CMD_MULTIPLE_UDA_ENABLE = "p_multi_uda_enable";
    public static final String CMD_PROJ_DELETE_SUB_TEAM = "p_delete_sub_team";
    public static final String CMD_PROJ_SET_TASK_UDA_AGGREGATE = "p_set_uda_aggregated";
    public static final String CMD_PROJ_DO_UPDATE_RESOURCE_VIEW_FLAG = "p_do_update_resource_view_flag";
    public static final String CMD_PROJ_SET_TOPIC_UNIQUE_CONSTRAINT = "p_set_topic_unique_constraint";
    public static final String CMD_PROJ_VIEW_DETAIL = "p_proj_view_detail";
    public static final String CMD_PROJ_EDIT_PROJ_RESOURCE = "p_edit_proj_resource";
    public static final String CMD_PROJ_DO_EDIT_PROJ_RESOURCE = "p_do_edit_proj_resource";
    public static final String CMD_PROJ_SET_FIELD_DISPLAY_ORDER = "p_set_field_display_order";
    public static final String CMD_PROJ_DO_SET_FIELD_DISPLAY_ORDER = "p_do_set_field_display_order";
    public static final String CMD_EXECUTE_EXTERNAL_WORKFLOW_PROCESS = "p_execute_external_process";
    public static final String CMD_PROJ_PROCESS_INVOLVING = "p_process_involving";
    public static final String CMD_PROJ_DO_PROCESS_INVOLVING = "p_do_process_involving";
    public static final String CMD_PROJ_QUERY_PROCESS = "p_query_process";
    public static final String CMD_PROJ_VIEW_PROCESS = "p_view_process";
    public static final String CMD_PROJ_SET_PROCESS_COND = "p_set_process_cond";
    public static final String CMD_PROJ_DO_SET_PROCESS_COND = "p_do_set_process_cond";
    public static final String CMD_PROJ_VIEW_EXTERNAL_PROCESS = "p_view_external_process";

    public static final String GENERAL_HUMAN_RESOURCE_KEY = "0/0";

    public static final String CMD_DIRECT_EXPAND_DOC = "pd_direct_expand_doc";
    public static final String CMD_DIRECT_UPDATE_FILE = "pd_direct_upd_file";
    public static final String CMD_DIRECT_DO_UPDATE_FILE = "pd_direct_do_upd_file";
    public static final String CMD_DIRECT_UPDATE_NOTES = "pd_direct_upd_notes";
    public static final String CMD_DIRECT_DO_UPDATE_NOTES = "pd_direct_do_upd_notes";
    public static final String CMD_DIRECT_UPDATE_CODOC = "pd_direct_upd_codoc";
    public static final String CMD_DIRECT_DO_UPDATE_CODOC = "pd_direct_do_upd_codoc";
    public static final String CMD_DIRECT_UPDATE_FOLDER = "pd_direct_upd_folder";
    public static final String CMD_DIRECT_DO_UPDATE_FOLDER = "pd_direct_do_upd_folder";
    public static final String CMD_DIRECT_UPDATE_HREF = "pd_direct_upd_href";
    public static final String CMD_DIRECT_DO_UPDATE_HREF = "pd_direct_do_upd_href";
    public static final String CMD_DIRECT_UPDATE_MSG = "pd_direct_upd_msg";
    public static final String CMD_DIRECT_DO_UPDATE_MSG = "pd_direct_do_upd_msg";

    public static final String CMD_PROJECTS_SET_QUICK_ACCESS = "p_set_quick_access";
    /**
     * Unlike the prefixed command strings around them, these two are bare words. A value compared
     * with them must be exactly add or delete.
     */
    public static final String CMD_PROJECTS_ADD_QUICK_ACCESS = "add";
    public static final String CMD_PROJECTS_DELETE_QUICK_ACCESS = "delete";
    public static final String CMD_PROJ_TEXT_SEARCH = "p_text_search";
    public static final String CMD_LICENSE_VIEW = "license_information_view";
    public static final String CMD_INVALID_LICENSE = "invalid_license";
    public static final String LICENSE_SOFTWARE_ENTERPRISE_EDITION = "enterprise";
    public static final String ASP_LICENSE = "ASP";
    public static final String DIRECT_LICENSE = "DIRECT";
    public static final String VERSION_INFORMATION = "VERSION";
    public static final String DEFAULT_LONG_EXPIRATION_DAY = "2100-12-31";
    public static final String DEFAULT_SHORT_EXPIRATION_DAY = "2000-01-01";
    /**
     * This is the integer yyyyMMdd form of DEFAULT_SHORT_EXPIRATION_DAY: 2000*10000 + 1*100 + 1 =
     * 20000101. Keep the two in step.
     */
    public static final int EXPIRATION_DAY_FOR_IMMEDIATE_EXPIRATION = 20000101;
    /**
     * This value is negative, so it cannot equal any yyyyMMdd expiry day. Code that compares
     * expiry days as numbers must test for this value before doing date arithmetic.
     */
    public static final int EXPIRATION_DAY_FOR_PERMANENT_LICENSE = -99999;

    public static final String CMD_GANTT_CHART_VIEW = "p_gantt_chart_view";
    public static final String CMD_GANTT_ENABLED_VIEW = "p_gantt_enabled_view";
    public static final String CMD_GANTT_SETTING = "p_gantt_setting";
    public static final String CMD_GANTT_SAVE_SETTING = "p_gantt_save_setting";
    public static final String CMD_GANTT_VIEW_BY_MONTH = "p_gantt_view_by_month";
    public static final String CMD_GANTT_VIEW_BY_DAY = "p_gantt_view_by_day";
    public static final String CMD_GANTT_VIEW_BY_TOPIC = "p_gantt_view_by_topic";
    public static final String CMD_EXPORT_GANTT_CHART = "export_gantt_chart";
    public static final int GANTT_CHART_EXPAND_1 = 0;
    /**
     * -1 stands apart from the non-negative expand level used for one level, so it can be told
     * from any real depth.
     */
    public static final int GANTT_CHART_EXPAND_ALL = -1;
    public static final String GANTT_CHART_RESOURCE_DIR_NAME = "gantt";
    public static final String CMD_EDIT_GANTT_TASK_FLOW = "p_edit_gantt_task_flow";
    public static final String CMD_DO_EDIT_GANTT_TASK_FLOW = "p_do_edit_gantt_task_flow";
    public static final String CMD_GANTT_GET_MAX_WBS_DEPTH = "p_gantt_get_max_wbs_depth";
    public static final String CMD_FORUM_DOWNLOAD_FILE_BY_SCHEDULE = "f_download_file_by_schedule";
    public static final String CMD_GANTT_VIEW_BY_COMPARE = "p_gantt_view_compare";
    public static final String CMD_EDIT_FOR_GANTT_MODEL = "p_edit_gantt_schedule_model";
    public static final String CMD_EDIT_FOR_GANTT_MODEL_ASYNC = "p_edit_gantt_schedule_model_async";
    public static final String CMD_EDIT_FOR_GANTT_MODEL_PREDECESSORS = "p_edit_for_gantt_model_predecessors";
    public static final String CMD_DO_EDIT_FOR_GANTT_MODEL_PREDECESSORS = "p_do_edit_for_gantt_model_predecessors";
    public static final String CMD_RESCHEDULE_FOR_GANTT_MODEL = "p_reschedule_for_gantt_model";

    public static final String CMD_GANTT_DO_SAVE_BASELINE = "p_gantt_save_baseline";
    public static final String CMD_GANTT_DO_SAVE_PERCENT_COMPLETION = "p_gantt_save_percent_completion";
    public static final String CMD_GANTT_EDIT_SETTING = "p_gantt_edit_setting";
    public static final String CMD_GANTT_DO_EDIT_SETTING = "p_gantt_do_edit_setting";
    public static final String CMD_GANTT_EDIT_SETTING_FOR_FORM = "p_gantt_edit_setting_for_form";
    public static final String CMD_GANTT_DO_EDIT_SETTING_FOR_FORM = "p_gantt_do_edit_setting_for_form";
    public static final String CMD_GANTT_WORKING_PROGRESS = "p_gantt_working_progress";
    public static final String CMD_GANTT_WORKING_PROGRESS_REPORT = "p_gantt_working_progress_report";
    public static final String CMD_GANTT_WORKING_PROGRESS_REPORT_PAGE = "p_gantt_working_progress_report_page";
    public static final String CMD_GANTT_WORKING_PROGRESS_DIAGRAM = "p_gantt_working_progress_diagram";
    public static final String CMD_EXPORT_GANTT_WORKING_PROGRESS_REPORT = "p_export_gantt_working_progress_report";
    public static final String CMD_EXPORT_GANTT_WORKING_PROGRESS_DIAGRAM = "p_export_gantt_working_progress_export";
    public static final String CMD_GANTT_WORKING_PROGRESS_DIAGRAM_URL = "p_gantt_working_progress_diagram_url";
    public static final String CMD_DO_GANTT_BASELINE_ACTION = "p_gantt_do_gantt_baseline_action";
    public static final String CMD_DO_GANTT_PROGRESS_ACTION = "p_gantt_do_gantt_progress_action";

    public static final String CMD_EDIT_GANTT_TASK_BASELINE = "p_edit_gantt_task_baseline";
    public static final String CMD_EDIT_GANTT_TASK_PROGRESS = "p_edit_gantt_task_progress";
    public static final String CMD_DO_EDIT_GANTT_TASK_BASELINE = "p_do_edit_gantt_task_baseline";
    public static final String CMD_DO_EDIT_GANTT_TASK_PROGRESS = "p_do_edit_gantt_task_progress";

    public static final String CMD_GANTT_CHART_PRINT = "p_gantt_chart_print";

    public static final String CMD_RESPLIT_NEEDED_HOURS_FOR_GANTT_MODEL = "p_resplit_needed_hours_for_gantt_model";

    /**
     * 0 means no save. The two save formats follow as 1 and 2.
     */
    public static final int GANTT_CHART_SAVE_NONE = 0;
    public static final int GANTT_CHART_SAVE_IMAGE = 1;
    public static final int GANTT_CHART_SAVE_EXCEL = 2;

    /**
     * These save types start at 1, so 0 matches none of them.
     */
    public static final int SAVE_TYPE_AS_NEW_DRAFT = 1;
    public static final int SAVE_TYPE_AS_NEW_FORMAL = 2;
    public static final int SAVE_TYPE_FORMAL = 3;

    /**
     * These four values, 0 to 3, form one set. STATE_ATTRIBUTE_CONDITIONAL is the only one that
     * uses the condition letters and codes below.
     */
    public static final int STATE_ATTRIBUTE_EMPTY = 0;
    public static final int STATE_ATTRIBUTE_FINISH = 1;
    public static final int STATE_ATTRIBUTE_REJECT = 2;

    public static final int STATE_ATTRIBUTE_CONDITIONAL = 3;
    /**
     * These are one-letter condition kinds. Stored values are compared against these exact
     * letters.
     */
    public static final String STATE_CONDITION_VALUE = "V";
    public static final String STATE_CONDITION_DATE = "D";
    public static final String STATE_CONDITION_OPTION = "O";

    public static final int STATE_CONDITION_DEFAULT = 3;
    public static final int STATE_CONDITIONAL_ARG_1 = 1;
    public static final int STATE_CONDITIONAL_ARG_2 = 2;
    public static final int STATE_CONDITIONAL_SUBMIT_DATE = 101;
    public static final int STATE_CONDITIONAL_CREATE_AT = 200;
    public static final int STATE_CONDITIONAL_PLAN_START = 201;
    public static final int STATE_CONDITIONAL_DEADLINE = 203;
    public static final int STATE_CONDITIONAL_ACTUAL_FINISH = 204;
    /**
     * The key is negative so it cannot equal a stored, non-negative gantt key.
     */
    public static final int DEFAULT_DRAFT_GANTT_KEY = -1;

    /**
     * These are one-letter schedule types. "C" and "B" are also used with other meanings in the
     * gantt settings below.
     */
    public static final String SCHEDULE_TYPE_DRAFT = "D";
    public static final String SCHEDULE_TYPE_FORMAL = "F";
    public static final String SCHEDULE_TYPE_CURRENT = "C";
    public static final String SCHEDULE_TYPE_BASELINE = "B";

    /**
     * Modes 0 to 2 pair with the baseline and progress review commands above. 0 is the normal
     * view.
     */
    public static final int GANTT_CHART_MODE_NORMAL = 0;
    public static final int GANTT_CHART_MODE_BASELINE_REVIEW = 1;
    public static final int GANTT_CHART_MODE_PROGRESS_REVIEW = 2;

    /**
     * The same letters are reused in other sets: "M" also means month, and "C" also marks the
     * current schedule type. A letter only has meaning together with the setting it belongs to.
     */
    public static final String GANTT_SETTING_SHOW_ALL_TASKS = "A";
    public static final String GANTT_SETTING_SHOW_MILESTONE_TASKS = "M";
    public static final String GANTT_SETTING_SHOW_CRITICAL_TASKS = "C";

    /**
     * The positions match GANTT_CHART_SHOW_TASK_MODE_ALL, MILESTONE and CRITICAL ("A" at 0, "M" at
     * 1, "C" at 2). If either list is reordered, reorder the other too.
     */
    public static final String[] GANTT_SETTING_SHOW_TYPE_ARRAY = {
            GANTT_SETTING_SHOW_ALL_TASKS,
            GANTT_SETTING_SHOW_MILESTONE_TASKS,
            GANTT_SETTING_SHOW_CRITICAL_TASKS,
    };

    public static final int GANTT_CHART_SHOW_TASK_MODE_ALL = 0;
    public static final int GANTT_CHART_SHOW_TASK_MODE_MILESTONE = 1;
    public static final int GANTT_CHART_SHOW_TASK_MODE_CRITICAL = 2;

    public static final String CRITICAL_PATH_MARKED_BY_LONGEST_PATH = "P";
    public static final String CRITICAL_PATH_MARKED_BY_MAX_FLOAT = "F";
    /**
     * The default refers to the longest-path constant rather than repeating its letter, so it
     * follows any change to that value.
     */
    public static final String CRITICAL_PATH_MARKED_DEFAULT_TYPE = AppConstants.CRITICAL_PATH_MARKED_BY_LONGEST_PATH;
    /**
     * A maximum float of 0 counts only tasks with no float when critical tasks are marked by
     * maximum float.
     */
    public static final int CRITICAL_PATH_MARKED_DEFAULT_MAX_FLOAT_VALUE = 0;

    public static final String GANTT_SETTING_INTERVAL_AUTO = "";
    public static final String GANTT_SETTING_INTERVAL_WEEK = "W";
    public static final String GANTT_SETTING_INTERVAL_MONTH = "M";
    public static final String GANTT_SETTING_INTERVAL_SEASON = "S";
    public static final String GANTT_SETTING_INTERVAL_YEAR = "Y";

    /**
     * Entries are in ascending interval size after the automatic entry at index 0. Appending keeps
     * existing indexes; inserting shifts them.
     */
    public static final String[] GANTT_SETTING_INTERVAL_UNIT_ARRAY = {
            GANTT_SETTING_INTERVAL_AUTO,
            GANTT_SETTING_INTERVAL_WEEK,
            GANTT_SETTING_INTERVAL_MONTH,
            GANTT_SETTING_INTERVAL_SEASON,
            GANTT_SETTING_INTERVAL_YEAR
    };

    // Comma-separated task column numbers
    public static final String GANTT_SETTING_SHOW_COLUMNS_DEFAULT = 1007 + "," +
            1023 + "," +
            1024 + "," +
            1033 + "," +
            1034;

    /**
     * The group markers are negative so they stay apart from the positive task column numbers in
     * the defaults below.
     */
    public static final int GANTT_EDIT_SETTING_COLUMN_PLAN_GROUP = -100;
    public static final int GANTT_EDIT_SETTING_COLUMN_ACTUAL_GROUP = -101;
    /**
     * The default holds a single column, so it contains no comma.
     */
    public static final String GANTT_EDIT_SETTING_FIXED_COLUMNS_DEFAULT = "1005";
    /**
     * The concatenation yields "1023,1024,-100,-101,1033,1034,1007". The two negative entries are
     * the plan and actual group markers. They sit outside the positive column numbers, so one list
     * can hold both kinds.
     */
    public static final String GANTT_EDIT_SETTING_NORMAL_COLUMNS_DEFAULT = 1023 + "," +
            1024 + "," +
            GANTT_EDIT_SETTING_COLUMN_PLAN_GROUP + "," +
            GANTT_EDIT_SETTING_COLUMN_ACTUAL_GROUP + "," +
            1033 + "," +
            1034 + "," +
            1007;

    // Gantt Working Progress
    public static final int GANTT_WORKING_PROCESS_INTERVAL_DAY = 1;
    public static final int GANTT_WORKING_PROCESS_INTERVAL_WEEK = 2;
    public static final int GANTT_WORKING_PROCESS_INTERVAL_MONTH = 3;
    public static final int GANTT_WORKING_PROCESS_INTERVAL_SEASON = 4;
    public static final int GANTT_WORKING_PROCESS_INTERVAL_YEAR = 5;

    /**
     * A single interval shows the value per period, and a cumulative interval shows the running
     * total.
     */
    public static final int GANTT_WORKING_PROCESS_TYPE_SINGLE = 1;
    public static final int GANTT_WORKING_PROCESS_TYPE_CUMULATIVE = 2;

    public static final int GANTT_WORKING_PROCESS_DISPLAY_DATA_BASIC = 1;
    public static final int GANTT_WORKING_PROCESS_DISPLAY_DATA_ACTUAL = 2;
    public static final int GANTT_WORKING_PROCESS_DISPLAY_DATA_PLAN = 3;

    /**
     * These are the longest spans allowed per interval, in days: 31, 365, 365*3 = 1095 and 365*10
     * = 3650. The year interval has no limit constant here.
     */
    public static final int GANTT_WORKING_PROCESS_INTERVAL_DAY_MAX_DAYS = 31;
    public static final int GANTT_WORKING_PROCESS_INTERVAL_WEEK_MAX_DAYS = 365;
    public static final int GANTT_WORKING_PROCESS_INTERVAL_MONTH_MAX_DAYS = 365 * 3;
    public static final int GANTT_WORKING_PROCESS_INTERVAL_SEASON_MAX_DAYS = 365 * 10;

    /**
     * Adding this converts a year in the Chinese year mode to the Western year, for example year 1
     * + 1911 = 1912. Subtracting it goes the other way.
     */
    public static final int ADD_CHINESE_TO_WESTERN_YEAR = 1911;
    /**
     * These year modes are 0 and 1. Only CHINESE_YEAR_MODE needs the 1911 offset.
     */
    public static final int WESTERN_YEAR_MODE = 0;
    public static final int CHINESE_YEAR_MODE = 1;

    public static final String CMD_PROJ_VIEW_TOPIC = "p_view_topic";
    public static final String CMD_PROJ_VIEW_TOPIC_LOG = "p_view_topic_log";
    public static final String CMD_PROJ_ADD_TOPIC = "p_add_topic";
    public static final String CMD_PROJ_DO_ADD_TOPIC = "p_do_add_topic";
    public static final String CMD_PROJ_UPDATE_TOPIC = "p_update_topic";
    public static final String CMD_PROJ_DO_UPDATE_TOPIC = "p_do_update_topic";
    public static final String CMD_PROJ_TOPIC_SEND_MAIL = "p_topic_send_mail";
    public static final String CMD_PROJ_DO_TOPIC_SEND_MAIL = "p_do_topic_send_mail";
    public static final String CMD_PROJ_GET_CACHE_HIERARCHY_TREE_INFO = "p_get_cache_hierarchy_tree_info";
    public static final String CMD_PROJ_MOVE_TOPIC = "p_topic_move";
    public static final String CMD_PROJ_DO_MOVE_TOPIC = "p_do_topic_move";
    public static final String CMD_CHECK_TASK_DATA_CHANGED_IN_XLS = "check_task_data_changed_in_xls";
    public static final String CMD_IMPORT_TASK_DATA_FROM_XLS = "import_task_data_from_xls";
    public static final String CMD_PROJ_DEFINE_TOPICS_ORDER = "p_define_topics_order";
    public static final String CMD_PROJ_DO_DEFINE_TOPICS_ORDER = "p_do_define_topics_order";
    public static final String CMD_PROJ_UPLOAD_XLS = "p_upload_xls";
    public static final String CMD_PROJ_SET_TOPIC_ARCHIVED = "p_set_topic_archived";
    public static final String CMD_PROJ_DO_COPY_DATA_UNDER_TOPIC = "p_do_copy_data_under_topic";
    public static final String CMD_PROJ_INSERT_TOPIC = "p_insert_topic";
    public static final String CMD_PROJ_DO_INSERT_TOPIC = "p_do_insert_topic";
    public static final String CMD_PROJ_QUICK_UPDATE_TOPIC = "p_quick_update_topic";
    public static final String CMD_PROJ_DO_QUICK_UPDATE_TOPIC = "p_do_quick_update_topic";

    public static final String CMD_EXTERNAL_USERS_ACCESS_DOC_CENTER_SETTING = "external_users_access_doc_center_setting";
    public static final String CMD_DO_EXTERNAL_USERS_ACCESS_DOC_CENTER_SETTING = "do_external_users_access_doc_center_setting";

    public static final String CMD_PROJ_ADD_DIR = "p_add_dir";
    public static final String CMD_PROJ_DO_ADD_DIR = "p_do_add_dir";
    public static final String CMD_PROJ_MOVE_DIR = "p_dir_move";
    public static final String CMD_PROJ_DO_MOVE_DIR = "p_do_dir_move";
    public static final String CMD_PROJ_UPDATE_DIR = "p_update_dir";
    public static final String CMD_PROJ_DO_UPDATE_DIR = "p_do_update_dir";
    public static final String CMD_PROJ_VIEW_DIR = "p_view_dir";

    public static final String CMD_DOC_BASE = "doc_base";
    public static final String CMD_DOC_BASE_SETTING = "doc_base_setting";
    public static final String CMD_DOC_BASE_MENU_KENDO = "doc_base_menu_new";
    /**
     * This holds the same string as CMD_DOC_BASE_MENU_KENDO, so the two names select one and the
     * same command. Changing either value makes them two different commands.
     */
    public static final String CMD_DOC_BASE_MENU = "doc_base_menu_new";
    public static final String CMD_DOC_BASE_DO_PROCESS_INVOLVING = "doc_base_do_process_involving";

    /**
     * This is a negative status code, kept apart from non-negative results.
     */
    public static final int MULTIPLE_FILE_UPLOADING_SECURITY_TOKEN_EXPIRED = -2;
    public static final String PROJ_DOC_HOLDER_ROOT = "DOC_HOLDER_ROOT";
    public static final String DOC_CENTER_ROOT = "cross_proj_doc_holder";
    /**
     * A fixed sequence number for the document holder entry.
     */
    public static final int DOC_HOLDER_SEQNO = 999;

    public static final String CMD_PROJ_VIEW_TASK0_KENDO = "p_view_task0_k";
    public static final String CMD_PROJ_VIEW_TASK_GENERAL = "p_view_task_general";
    public static final String CMD_PROJ_VIEW_TASK_SCHEDULE = "p_view_task_schedule";
    public static final String CMD_PROJ_VIEW_TASK_WORK_ITEM_URL = "p_view_work_item";
    public static final String CMD_PROJ_VIEW_TASK_MEMO = "p_view_task_memo";
    public static final String CMD_PROJ_VIEW_TASK_DOCUMENT = "p_view_task_document";
    public static final String CMD_PROJ_VIEW_TASK_PHOTO = "p_view_task_photo";
    public static final String CMD_PROJ_VIEW_TASK_DI = "p_view_task_di";
    public static final String CMD_PROJ_VIEW_TASK_DI2 = "p_view_task_di2";
    public static final String CMD_PROJ_VIEW_TASK_DI3 = "p_view_task_di3";
    public static final String CMD_PROJ_VIEW_TASK_DI4 = "p_view_task_di4";
    public static final String CMD_PROJ_VIEW_TASK_DI6 = "p_view_task_di6";
    public static final String CMD_PROJ_VIEW_TASK_DI7 = "p_view_task_di7";
    public static final String CMD_PROJ_VIEW_TASK_ISSUES = "p_view_task_issues";
    public static final String CMD_PROJ_VIEW_TASK_WORK_ORDER = "p_view_task_wo";
    public static final String CMD_PROJ_VIEW_TASK_LOG = "p_view_task_log";
    public static final String CMD_PROJ_VIEW_TASK_DETAIL_TAB = "p_view_task_detail_tab";
    public static final String CMD_PROJ_VIEW_TASK_ATTACHMENT = "p_view_task_attachment";
    public static final String CMD_PROJ_GET_TASK_CHAIN = "p_get_task_chain";
    public static final String CMD_PROJ_UPLOAD_XLS_KENDO = "p_upload_xls_k";

    public static final String CMD_PROJ_VIEW_ISSUES = "p_view_issues";
    public static final String CMD_PROJ_EDIT_MARS_ISSUE_MAIL = "p_edit_issue_mail";
    public static final String CMD_PROJ_DO_MARS_ISSUE_MAIL = "p_do_edit_issue_mail";
    public static final String CMD_PROJ_VIEW_ISSUE_GENERAL = "p_view_issue_general";
    public static final String CMD_PROJ_VIEW_ISSUE_BATCH_CREATE_KENDO = "p_view_issue_batch_create_k";
    public static final String CMD_PROJ_DOWNLOAD_ISSUE_SAMPLE_XLS = "p_download_issue_sample_xls";
    public static final String CMD_PROJ_IMPORT_ISSUE_FROM_XLS = "p_import_issue_from_xls";

    public static final String CMD_PROJ_IMPORT_ISSUE_DATA_FROM_XLS = "p_import_issue_data_from_xls";
}
