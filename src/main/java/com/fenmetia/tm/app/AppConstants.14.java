package com.fenmetia.tm.app;

/*
 * Constants for command names used by the MARS issue, action, and meeting features,
 * along with related status, classification, report, and role codes, plus dashboard command names.
 */
public class AppConstants {

    //问题类型
    public final static String CMD_MARS_CANCEL_HIGHLIGHT_SETTING = "mars_cancel_highlight_setting"; //取消高亮配置
    /**
     * Every field here is a compile-time constant, so the Java compiler copies its value into each
     * class that uses it. After changing a value, recompile those classes too, or they keep the
     * old string. Each command value must also stay unique, since two equal strings cannot be told
     * apart by equals.
     */
    public final static String CMD_MARS_CHANGE_ISSUE_DEFAULT_PROCESS = "mars_change_issue_default_process"; //修改问题默认流程
    public final static String CMD_MARS_DELETE_ISSUE_TYPE_PROCESS = "mars_delete_issue_type_process";
    public final static String CMD_MARS_BATCH_ADD_ISSUE_PROCESS = "mars_batch_add_issue_process"; //批量添加流程
    //问题类型状态
    public final static String CMD_MARS_ISSUE_TYPE_ADD_STATE = "mars_issue_type_add_state";
    public final static String CMD_MARS_ISSUE_TYPE_DELETE_STATE = "mars_issue_type_delete_state";
    public final static String CMD_MARS_ISSUE_TYPE_UPDATE_STATE = "mars_issue_type_update_state";
    //自定义字段
    public final static String CMD_MARS_ISSUE_TYPE_EXPORT_XML_TEMPLATE = "mars_issue_type_export_template"; //导出模板
    public final static String CMD_MARS_DELETE_ISSUE_UDA = "mars_delete_issue_uda";
    public final static String CMD_MARS_REORDER_ISSUE_UDA = "mars_reorder_issue_uda"; //自定义字段排序
    public final static String CMD_MARS_SAVE_ISSUE_TAG = "mars_save_issue_tag"; //保存tag中字段
    public final static String CMD_MARS_CANCEL_ISSUE_TAG = "mars_cancel_issue_tag"; //取消保存tag中字段
    public final static String CMD_MARS_UPLOAD_TAG_FILE = "mars_upload_tag_file";//上传tag中文件
    public final static String CMD_MARS_FILE_LIST = "mars_file_list";//查看tag中附件
    public final static String CMD_MARS_DELETE_TAG_FILE = "mars_delete_tag_file";//删除tag中附件
    public final static String CMD_MARS_DOWNLOAD_TAG_FILE = "mars_download_tag_file";//下载tag中附件
    public final static String CMD_MARS_DO_SET_FIELD_DISPLAY_ORDER = "mars_do_set_field_display_order"; //设置字段显示顺序
    public final static String CMD_MARS_SAVE_ISSUE_TYPE_HANDLE_MODE = "mars_save_issue_type_handle_mode";
    public final static String CMD_MARS_CHECKOUT_ISSUE_DETAIL = "mars_checkout_issue_detail";
    public final static String CMD_MARS_VIEW_ISSUE_DETAIL = "mars_view_issue_detail";

    //命令
    public final static String CMD_PROJ_MARS_ENABLE = "p_mars_enable";
    /**
     * This value differs from CMD_PROJ_MARS_ENABLE only by the trailing "d", so a startsWith test
     * against "p_mars_enable" also matches it. Compare whole strings.
     */
    public final static String CMD_PROJ_MARS_ENABLED = "p_mars_enabled";

    public final static String CMD_PROJ_ISSUE_TYPE_ADV_SETTINGS = "p_issue_type_adv_settings";

    /**
     * "p_mars_active_issue_type" is contained in "p_mars_inactive_issue_type", so a contains test
     * on the active command would match the inactive one too. The same holds for the app type pair
     * below.
     */
    public final static String CMD_PROJ_MARS_INACTIVE_ISSUE_TYPE = "p_mars_inactive_issue_type";
    public final static String CMD_PROJ_MARS_INACTIVE_ISSUE_APP_TYPE = "p_mars_inactive_issue_app_type";
    public final static String CMD_PROJ_MARS_ACTIVE_ISSUE_TYPE = "p_mars_active_issue_type";
    public final static String CMD_PROJ_MARS_ACTIVE_ISSUE_APP_TYPE = "p_mars_active_issue_app_type";

    public final static String CMD_MARS_REORDER_ISSUE_TYPE = "mars_reorder_issue_type";

    public final static String CMD_PROJ_MARS_MENU_GROUP_ADD      = "p_mars_menu_group_add";
    public final static String CMD_PROJ_MARS_MENU_GROUP_RENAME   = "p_mars_menu_group_rename";
    public final static String CMD_PROJ_MARS_MENU_GROUP_REORDER  = "p_mars_menu_group_reorder";

    public final static String CMD_PROJ_MARS_MENU_GROUP_DELETE   = "p_mars_menu_group_delete";

    public final static String CMD_PROJ_VIEW_MARS_ISSUE_LIST = "p_view_mars_issue_list";
    public final static String CMD_PROJ_VIEW_MARS_ISSUE = "p_view_mars_issue";
    public final static String CMD_PROJ_ADD_MARS_ISSUE = "p_add_mars_issue";

    public final static String CMD_PROJ_ADD_NEW_WORK_ITEM           = "proj_add_new_work_item";
    public final static String CMD_PROJ_VIEW_WORK_ITEM_DETAIL       = "proj_view_work_item_detail";
    public final static String CMD_PROJ_EDIT_OLD_WORK_ITEM          = "proj_edit_old_work_item";
    public final static String CMD_PROJ_VIEW_WORK_ITEM_ATTACHMENTS_REF = "proj_view_work_item_attachments_ref";
    public final static String CMD_PROJ_VIEW_WORK_ITEM_ATTACHMENTS  = "proj_view_work_item_attachments";
    public final static String CMD_PROJ_SET_WORK_ITEM_ARCHIVED      = "p_set_work_item_archived";
    public final static String CMD_PROJ_SET_WORK_ITEM_UNARCHIVED    = "p_set_work_item_unarchived";

    public final static String CMD_PROJ_ADD_MARS_ISSUE_IN_MEETING = "p_add_mars_issue_in_meeting";
    public final static String CMD_MARS_DO_ADD_ISSUE = "mars_do_add_issue";
    public final static String CMD_PROJ_DO_ADD_MARS_ISSUE = "p_do_add_mars_issue";
    /**
     * Several commands extend this value, such as "mars_edit_issue_k", "mars_edit_issue_todo" and
     * "mars_edit_issue_generate_uda_async". Only an exact comparison tells them apart from this
     * one.
     */
    public final static String CMD_MARS_EDIT_ISSUE = "mars_edit_issue";
    public final static String CMD_MARS_EDIT_ISSUE_KENDO = "mars_edit_issue_k";
    public final static String CMD_PROJ_EDIT_MARS_ISSUE = "p_edit_mars_issue";
    public final static String CMD_MARS_EDIT_ISSUE_GENERATE_UDA_ASYNC = "mars_edit_issue_generate_uda_async";
    public final static String CMD_MARS_EDIT_ISSUE_GENERATE_ATTR_ASYNC = "mars_edit_issue_generate_attr_async";
    public final static String CMD_MARS_EDIT_ISSUE_PRIORITY_ASYNC = "mars_edit_issue_priority_async";
    public final static String CMD_MARS_EDIT_ISSUE_STATE_ASYNC = "mars_edit_issue_state_async";
    public final static String CMD_MARS_UPDATE_FIELD_DETAIL_VIEW_FLAG_ASYNC = "mars_update_field_detail_view_flag_async";
    public final static String CMD_MARS_EDIT_GET_ISSUE_PRIORITY_ARCHIVED_FLAG_ASYNC = "mars_edit_get_issue_priority_archived_flag_sync";
    public final static String CMD_MARS_DO_EDIT_ISSUE = "mars_do_edit_issue";
    public final static String CMD_PROJ_DO_EDIT_MARS_ISSUE = "p_do_edit_mars_issue";
    public final static String CMD_MARS_QUICK_REPORT_ISSUE = "mars_quick_report_issue";
    public final static String CMD_MARS_QUICK_REPORT_ISSUE_KENDO = "mars_quick_report_issue_k";
    public final static String CMD_PROJ_QUICK_REPORT_MARS_ISSUE = "p_quick_report_mars_issue";
    public final static String CMD_MARS_DO_QUICK_REPORT_ISSUE = "mars_do_quick_report_issue";
    public final static String CMD_PROJ_EXECUTE_MULTIPLE_MARS_ISSUE_WORKFLOW_PROCESS = "p_execute_multiple_mars_issue_process";
    public final static String CMD_PROJ_DO_EXECUTE_MULTIPLE_MARS_ISSUE_WORKFLOW_PROCESS = "p_do_execute_multiple_mars_issue_process";
    public final static String CMD_PREPARE_MARS_ISSUE_WORKFLOW_ATTRS = "prepare_mars_issue_workflow_attrs";
    public final static String CMD_PROJ_EXECUTE_MARS_ISSUE_WORKFLOW_PROCESS = "p_execute_mars_issue_process";
    public final static String CMD_PROJ_MARS_CHECK_PROCESS_INSTANCE_EXISTS = "p_mars_check_process_instance_exists";
    public final static String CMD_PROJ_DO_EXECUTE_MARS_ISSUE_WORKFLOW_PROCESS = "p_do_execute_mars_issue_process";
    public final static String CMD_PROJ_DO_QUICK_REPORT_MARS_ISSUE = "p_do_quick_report_mars_issue";
    public final static String CMD_MARS_EDIT_ISSUE_TODO = "mars_edit_issue_todo";
    public final static String CMD_PROJ_EDIT_MARS_ISSUE_TODO = "p_edit_mars_issue_todo";
    public final static String CMD_MARS_SUGGEST_ISSUE_TODO = "mars_suggest_issue_todo";
    public final static String CMD_PROJ_SUGGEST_MARS_ISSUE_TODO = "p_suggest_mars_issue_todo";
    public final static String CMD_MARS_DO_EDIT_ISSUE_TODO = "mars_do_edit_issue_todo";
    public final static String CMD_PROJ_DO_EDIT_MARS_ISSUE_TODO = "p_do_edit_mars_issue_todo";
    public final static String CMD_MARS_JOIN_ISSUE = "mars_join_issue";
    public final static String CMD_MARS_SET_ISSUE_ARCHIVED = "mars_set_issue_archived";
    public final static String CMD_PROJ_SET_MARS_ISSUE_ARCHIVED = "p_set_mars_issue_archived";
    public final static String CMD_MARS_SET_ACTION_ARCHIVED = "mars_set_action_archived";
    public final static String CMD_CP_SET_ISSUE_ARCHIVED = "cp_set_issue_archived";
    public final static String CMD_CP_SET_ISSUE_UNARCHIVED = "cp_set_issue_unarchived";
    public final static String CMD_PROJ_SET_ISSUE_ARCHIVED = "p_set_issue_archived";
    public final static String CMD_PROJ_SET_ISSUE_UNARCHIVED = "p_set_issue_unarchived";
    public final static String CMD_MARS_VALIDATE_ISSUE_STATE = "mars_validate_issue_state";
    public final static String CMD_MARS_CONTINUE_ADD_ISSUE = "mars_continue_add_issue";

    public final static String CMD_MARS_GET_ISSUE_INFO = "mars_get_issue_info";
    public final static String CMD_MARS_ISSUE_SUBMIT_EMAIL_NOTIFICATION = "mars_issue_submit_email_notification"; //提交email配置页面
    public final static String CMD_MARS_ISSUE_DO_SUBMIT_EMAIL_NOTIFICATION = "mars_issue_do_submit_email_notification"; //提交email配置页面-保存并提交

    public final static String CMD_MARS_ADD_ACTION = "mars_add_action";
    public final static String CMD_PROJ_ADD_MARS_ACTION = "p_add_mars_action";
    public final static String CMD_MARS_DO_ADD_ACTION = "mars_do_add_action";
    public final static String CMD_PROJ_DO_ADD_MARS_ACTION = "p_do_add_mars_action";
    public final static String CMD_MARS_EDIT_ACTION = "mars_edit_action";
    public final static String CMD_MARS_EDIT_ACTION_KENDO = "mars_edit_action_k";
    public final static String CMD_PROJ_EDIT_MARS_ACTION = "p_edit_mars_action";
    public final static String CMD_MARS_DO_EDIT_ACTION = "mars_do_edit_action";
    public final static String CMD_PROJ_DO_EDIT_MARS_ACTION = "p_do_edit_mars_action";
    public final static String CMD_MARS_DELETE_ACTION = "mars_delete_action";
    public final static String CMD_MARS_ACTION_SUBMIT_EMAIL_NOTIFICATION = "mars_action_submit_email_notification"; //提交email配置页面-action
    public final static String CMD_MARS_ACTION_DO_SUBMIT_EMAIL_NOTIFICATION = "mars_action_do_submit_email_notification"; //提交email配置页面-action-保存并提交

    public final static String CMD_MARS_EDIT_ACTION_TODO    = "mars_edit_action_todo";
    public final static String CMD_MARS_DO_EDIT_ACTION_TODO = "mars_do_edit_action_todo";
    public final static String CMD_MARS_VIEW_ACTION_OVERVIEW_FOR_TODO = "mars_action_overview_for_todo";

    public final static String CMD_MARS_QUICK_REPORT_ACTION = "mars_quick_report_action";
    public final static String CMD_MARS_DO_QUICK_REPORT_ACTION = "mars_do_quick_report_action";
    public final static String CMD_MARS_DO_ADD_MEETING = "mars_do_add_meeting";
    public final static String CMD_MARS_VIEW_MEETING = "mars_meeting_overview";
    public final static String CMD_MARS_MEETING_INSTANCE = "mars_meeting_instance";
    public final static String CMD_MARS_VIEW_MEETING_INSTANCE = "mars_meeting_instance_overview";
    public final static String CMD_MARS_EDIT_MEETING = "mars_edit_meeting";
    public final static String CMD_MARS_UPDATE_MEETING_INFO = "mars_update_meeting_info";
    public final static String CMD_MARS_UPDATE_MEETING_ADENDA = "mars_update_meeting_adenda";
    public final static String CMD_MARS_UPDATE_MEETING_NOTE = "mars_update_meeting_note";
    public final static String CMD_MARS_ADD_MEETING_ATTENDANT = "mars_add_meeting_attendant";
    public final static String CMD_MARS_DELETE_MEETING_ATTENDANT = "mars_delete_meeting_attendant";
    public final static String CMD_MARS_ADD_MEETING_EXT_ATTENDANT = "mars_add_meeting_ext_attendant";
    public final static String CMD_MARS_DELETE_MEETING_EXT_ATTENDANT = "mars_delete_meeting_ext_attendant";
    public final static String CMD_MARS_ADD_MEETING_DISCUSSION = "mars_add_meeting_discussion";
    public final static String CMD_MARS_DELETE_MEETING_DISCUSSION = "mars_delete_meeting_discussion";

    public final static String CMD_MARS_GET_ATTENDANT_BY_PROJECTS = "mars_get_attendant_by_projects";
    public final static String CMD_MARS_ADD_ATTENDANT_BY_PROJECTS = "mars_add_attendant_by_projects";

    public final static String CMD_MARS_MEETING_UPDATE_NOTIFICATION_SETTING = "mars_meeting_update_notification_setting";
    public final static String CMD_MARS_MEETING_DO_UPDATE_NOTIFICATION_SETTING = "mars_meeting_do_update_notification_setting";
    public final static String CMD_MARS_IMMEDIATELY_SEND_MEETING_NOTIFICATION = "mars_immediately_send_meeting_notification";
    public final static String CMD_MARS_IMMEDIATELY_DO_SEND_MEETING_NOTIFICATION = "mars_immediately_do_send_meeting_notification";
    public final static String CMD_MARS_CANCEL_MEETING = "mars_cancel_meeting";
    public final static String CMD_MARS_SETTING_ISSUE_ADD_RULE_DUEDATE = "mars_setting_issue_add_rule_duedate";
    public final static String CMD_MARS_SETTING_ISSUE_EDIT_RULE_DUEDATE = "mars_setting_issue_edit_rule_duedate";
    public final static String CMD_MARS_SETTING_ISSUE_DO_ADD_RULE_DUEDATE = "mars_setting_issue_do_add_rule_duedate";
    public final static String CMD_MARS_SETTING_ISSUE_DO_EDIT_RULE_DUEDATE = "mars_setting_issue_do_edit_rule_duedate";
    public final static String CMD_MARS_SETTING_ISSUE_DELETE_RULE_DUEDATE = "mars_setting_issue_delete_rule_duedate";
    public final static String CMD_MARS_SETTING_ISSUE_ENABLE_RULE_DUEDATE = "mars_setting_issue_enable_rule_duedate";
    public final static String CMD_MARS_FETCH_ISSUE_DATE_TYPE_FIELD = "mars_fetch_issue_date_type_field";
    public final static String CMD_MARS_FETCH_ISSUE_STATE_FIELD = "mars_fetch_issue_state_field";


    public final static String CMD_MARS_CHECKOUT_DRAFT_MEETING_MINUTE = "mars_checkout_draft_meeting_minute";
    public final static String CMD_MARS_EDIT_MEETING_MINUTE = "mars_edit_meeting_minute";
    public final static String CMD_MARS_DO_EDIT_MEETING_MINUTE = "mars_do_edit_meeting_minute";
    public final static String CMD_MARS_UPDATE_MEETING_RESOLUTION = "mars_update_meeting_resolution";
    public final static String CMD_MARS_RECORD_MEETING_ATTENDANT = "mars_record_meeting_attendant";
    public final static String CMD_MARS_PUBLISH_MEETING_MINUTE = "mars_publish_meeting_minute";
    public final static String CMD_MARS_DO_PUBLISH_MEETING_MINUTE = "mars_do_publish_meeting_minute";
    public final static String CMD_MARS_EXPORT_MEETING_MINUTE = "mars_export_meeting_minute";
    public final static String CMD_MARS_RESOLVE_ISSUE = "mars_resolve_issue";
    public final static String CMD_MARS_BATCH_DOWNLOAD_MEETING_MINUTE = "mars_batch_download_meeting_minute"; //批量下载会议
    public final static String CMD_MARS_CHOICE_USER_WITH_FILTER = "mars_choice_user_with_filter";
    public final static String CMD_MARS_MEETING_ATTACHMENT = "mars_meeting_attachment";
    public final static String CMD_MARS_WINDOW_PROXY = "mars_window_proxy";

    public final static int UDA_DEF_PARENT_KEY_FOR_ISSUE = 10;
    public final static String MARS_GEN_KEY = "mars_key";
    public final static String MARS_GEN_LOG = "mars_log";

    //statue configId 专案 问题 问题流程  动作  会议
    public final static int STATE_NORMAL = 0;
    //statue configId 问题 问题流程
    public final static int STATE_REJECT = 1;
    //statue 问题 问题流程
    public final static int STATE_FINISH = 2;

    /**
     * 問題創建會議時,可選的年份範圍
     */
    public final static int MARS_CREATE_MEETING_YEAR_RANGE = 1;

    /**
     * The deprecated action codes 4, 5 and 6 sit above the shared STATE_NORMAL, STATE_REJECT and
     * STATE_FINISH codes 0 to 2. An old value such as 4 therefore never reads as a current state,
     * so keep new state codes out of 4 to 6 while these remain defined.
     */
    @Deprecated
    public final static int MARS_ACTION_STATE_REJECT = 4;
    @Deprecated
    public final static int MARS_ACTION_STATE_FINISH = 5;
    @Deprecated
    public final static int MARS_ACTION_STATE_CLOSE = 6;

    /**
     * The notification type is a single letter, "I" for issue and "A" for action. Any new type
     * needs a letter not already used in this pair.
     */
    public final static String MARS_NOTIFICATION_TYPE_ISSUE = "I";
    public final static String MARS_NOTIFICATION_TYPE_ACTION = "A";

    public final static int MARS_MEETING_CLASSIFICATION_NORMAL = 0;
    public final static int MARS_MEETING_CLASSIFICATION_CONFIDENTIAL = 1;
    public final static int MARS_MEETING_CLASSIFICATION_HIGH_CONFIDENTIAL = 2;

    public final static int MARS_MEETING_SAVE_MODE_SINGLE = 0;
    public final static int MARS_MEETING_SAVE_MODE_FOLLOWUP = 1;
    public final static int MARS_MEETING_SAVE_MODE_ALL = 2;

    /**
     * Report type numbers start at 3. Nothing here defines 0, 1 or 2, so those values match no
     * report type constant in this class.
     */
    public final static int MARS_REPORT_TYPE_FinishAndUnfinishIssuePriority = 3;
    public final static int MARS_REPORT_TYPE_UnfinishIssueDuration = 4;
    public final static int MARS_REPORT_TYPE_Customize = 5;
    public final static int MARS_REPORT_TYPE_IssueTimeSheet = 6;
    public final static int MARS_REPORT_TYPE_HumanResourceTimeSheet = 7;
    public final static int MARS_REPORT_TYPE_TASKFLOW= 8;

    /**
     * Chart types 0 to 2 and report types 3 to 8 happen not to overlap, but they are separate
     * codes. Compare a value only with the constants of its own group.
     */
    public final static int MARS_REPORT_CHART_TYPE_LINECHART = 0;
    public final static int MARS_REPORT_CHART_TYPE_BARCHART = 1;
    public final static int MARS_REPORT_CHART_TYPE_PIECHART = 2;

    /**
     * Meeting role codes run from 0 to 5 with no gaps. A new role would take 6 so that no existing
     * number gets a second meaning.
     */
    public final static int MARS_MEETING_ROLE_ATTENDANT = 0;
    public final static int MARS_MEETING_ROLE_HOST = 1;
    public final static int MARS_MEETING_ROLE_CREATOR = 2;
    public final static int MARS_MEETING_ROLE_RECORDER = 3;
    public final static int MARS_MEETING_ROLE_CONTACT = 4;
    public final static int MARS_MEETING_ROLE_MANAGER = 5;

    public final static int MARS_SEARCH_TYPE_QUICK = 0;
    public final static int MARS_SEARCH_TYPE_ADVANCED = 1;

    /**
     * The process mode letters must stay distinct from each other. "N" is deprecated but still
     * defined, so an existing "N" value still has a constant to compare against.
     */
    @Deprecated
    public final static String MARS_PROCESS_MODE_NONE = "N";
    public final static String MARS_PROCESS_MODE_PROCESS = "P";
    public final static String MARS_PROCESS_MODE_STATUS = "S";

    /**
     * These confidentiality letters reuse "P" and "N" from the process mode codes above with other
     * meanings. A bare letter can only be read together with the field it came from, and a process
     * mode constant must never be compared against a confidentiality value.
     */
    public static final String MARS_ISSUE_CONFIDENTIALITY_LEVEL_PUBLIC = "P";
    public static final String MARS_ISSUE_CONFIDENTIALITY_LEVEL_NORMAL = "N";
    public static final String MARS_ISSUE_CONFIDENTIALITY_LEVEL_CLASSIFIED = "C";

    // %%%%%%%%%%%%%%%Dashboard part %%%%%%%%%%%%%%%%%%%
    public final static String CMD_PROJ_DASHBOARD_VIEW_REPORT_LIST ="p_dashboard_view_report_list";
    public final static String CMD_PROJ_DASHBOARD_VIEW_REPORT = "p_dashboard_view_report";
    public final static String CMD_PROJ_DASHBOARD_VIEW_SCRUVE = "p_dashboard_view_scurve";

    public final static String CMD_PROJ_DASHBOARD_VIEW_CASH_FLOW_BY_MONTH = "p_dashboard_view_cash_flow_by_month";
    public final static String CMD_PROJ_DASHBOARD_VIEW_CASH_FLOW_STATISTICS = "p_dashboard_view_cash_flow_statistics";

    public final static String CMD_PROJ_DASHBOARD_VIEW_HR_TIME = "p_dashboard_view_hr_time";

    public final static String CMD_PROJ_DASHBOARD_VIEW_HR_COST = "p_dashboard_view_hr_cost";
    public final static String CMD_PROJ_DASHBOARD_VIEW_HR_TIME_BY_ROLE = "p_dashboard_view_hr_time_by_role_category";
    public final static String CMD_PROJ_DASHBOARD_VIEW_HR_TIME_SELECT = "p_dashboard_view_hr_time_select";

    /**
     * This value is the whole CMD_PROJ_DASHBOARD_VIEW_HR_TIME value plus "_show". The HR_COST and
     * HR_TIME_BY_ROLE commands pair with their _SHOW commands the same way, so prefix matching
     * would confuse each pair.
     */
    public final static String CMD_PROJ_DASHBOARD_VIEW_HR_TIME_SHOW = "p_dashboard_view_hr_time_show";

    public final static String CMD_PROJ_DASHBOARD_VIEW_HR_COST_SHOW = "p_dashboard_view_hr_cost_show";
    public final static String CMD_PROJ_DASHBOARD_VIEW_HR_TIME_BY_ROLE_SHOW = "p_dashboard_view_hr_time_by_role_category_show";
    public final static String CMD_PROJ_DASHBOARD_HR_CHART_RESOURCE_SELECT = "rr_dashboard_chart_resource_select";

    public final static String CMD_PROJ_DASHBOARD_ISSUE_STATISTICS = "p_dashboard_issue_statistics";
    public final static String CMD_PROJ_DASHBOARD_ISSUE_STATISTICS_BY_PRIORITY_LEVEL = "p_dashboard_issue_statistics_by_priority_level";
    // %%%%%%%%%%%%%%%Dashboard part %%%%%%%%%%%%%%%%%%%



}
