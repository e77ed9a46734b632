package com.fenmetia.tm.app;
import java.util.Arrays;
import java.util.List;

/**
 * Only static final fields, no state. Every field except MATERIAL_ATTR_DEF_TYPES has a literal
 * initializer, so Java inlines its value into each class that reads it. After changing a value
 * here, those classes must be recompiled too, or they keep the old value.
 */
public class AppConstants {

    /*
     * 更新工作项开始日期与结束日期属性并结算消耗
     */
    public static final String CMD_WSBIA_UPDATE_BIA = "wsu_update_bias";

    /**
     * Paired with CMD_WSBIA_UPDATE_BIA above. Both values begin with "wsu_", while the worksheet
     * commands that follow use "ws_".
     */
    public static final String CMD_WSBIA_DO_UPDATE_BIA = "wsu_do_update_bias";

    /**
     * Enable and disable use separate command strings rather than one command with a flag.
     */
    public static final String CMD_WS_TASK_FLOW_ENABLE = "ws_task_flow_enable";

    public static final String CMD_WS_TASK_FLOW_DISABLE = "ws_task_flow_disable";

    public static final String CMD_WORKSHEET_VIEW_TEAM = "ws_view_team";

    /*
     * 工作项团队->添加团队菜单
     */
    public static final String CMD_WORKSHEET_ADD_TEAM_MENU = "ws_add_team_menu";

    /*
     * 工作项团队->默认添加团队
     */
    public static final String CMD_WORKSHEET_ADD_TEAM = "ws_add_team";

    /*
     * 工作项团队->资源库选择团队（获取资源树）
     */
    public static final String CMD_RM_OBS_TREE_SELECT_TEAM_FOR_WORKSHEET = "rm_obs_tree_select_team_ws";

    /*
     * 工作项团队->弹出框形式添加团队
     */
    public static final String CMD_ADD_WORKSHEET_TEAM_OBS_TREE = "ws_add_team_obs_tree";

    /*
     *工作项团队->默认添加团队保存数据
     */
    public static final String CMD_WORKSHEET_DO_ADD_TEAM = "ws_do_add_team";

    /*
     *工作项团队->更新团队
     */
    public static final String CMD_WORKSHEET_UPDATE_TEAM = "ws_update_team";

    /*
     *工作项团队->更新工作项团队保存数据
     */
    public static final String CMD_WORKSHEET_DO_UPDATE_TEAM = "ws_do_update_team";

    /*
     *工作项团队->删除工作项团队
     */
    public static final String CMD_WORKSHEET_DO_DELETE_TEAM = "ws_do_delete_team";

    /*
     * 子工作团队管理
     */
    public static final String CMD_WORKSHEET_SUB_TEAM = "ws_sub_team";

    /*
     * 工作项团队->父更新工作团队
     */
    public static final String CMD_WORKSHEET_DO_SUB_TEAM = "ws_do_sub_team";

    /*
     * 工作项团队->删除子工作项团队
     */
    public static final String CMD_WORKSHEET_DELETE_SUB_TEAM = "ws_delete_sub_team";

    public static final String CMD_WORKSHEET_WORKFLOW_CONFIG = "ws_workflow_config";

    /*
     * 工作流应用-流程涉及人员设置
     */
    public static final String CMD_MARS_WORKSHEET_ISSUE_PROCESS_INVOLVING = "ws_issue_type_process_config";

    /*
     * 工作流应用-更新流程涉及人员设置
     */
    public static final String CMD_MARS_WORKSHEET_UPDATE_ISSUE_PROCESS_INVOLVING =   "ws_update_issue_type_process_config";

    /*
     * 工作项列表：查看工作项
     */
    public static final String CMD_WORKSHEET_QUERY_ISSUE_PROCESS = "ws_query_issue_process";

    /*
     * 工作项列表：查看工作项
     */
    public static final String CMD_WORKSHEET_VIEW_ISSUE_PROCESS = "ws_view_issue_process";

    /*
     * 工作项列表：编辑工作流
     */


    public static final String CMD_WORKSHEET_ISSUE_PROCESS_COND = "ws_issue_process_cond";

    /*
     * 工作项列表：更新编辑工作流
     */
    public static final String CMD_WORKSHEET_UPDATE_ISSUE_PROCESS_COND =   "ws_update_issue_process_cond";

    /*
     * 工作项列表：工作项详情
     */
    public static final String CMD_WORKSHEET_VIEW_ISSUE_DETAIL = "ws_view_issue_detail";

    /*
     * 工作项列表：编辑工作项
     */
    public static final String CMD_WORKSHEET_EDIT_ISSUE = "ws_edit_issue";

    /*
     * 工作项列表：编辑工作项异步查询其他属性
     */
    public static final String CMD_WORKSHEET_EDIT_ISSUE_GENERATE_ATTR_ASYNC = "ws_edit_issue_generate_attr_async";

    /*
     * 工作项列表：编辑工作项
     */
    public static final String CMD_WORKSHEET_EDIT_ISSUE_TODO = "ws_edit_issue_todo";

    /*
     * 工作项列表：工作流程执行
     */
    public static final String CMD_WORKSHEET_EXECUTE_ISSUE_WORKFLOW_PROCESS = "ws_execute_issue_process";

    /**
     * 新工作流通知-提交任务通知
     */
    public static final String CMD_WORKSHEET_ISSUE_SUBMIT_EMAIL_NOTIFICATION = "ws_issue_submit_email_notification";

    /*
     * 工作项 信息公告
     */
    public static final String CMD_WORKSHEET_PN_VIEW_NEWS = "ws_pn_view_news";

    /*
     * 工作项-信息公告查询设置
     */
    public static final String CMD_WORKSHEET_PN_VIEW_NEWS_LIST = "ws_pn_view_news_list";

    /*
     * 工作项-信息公告查询
     */
    public static final String CMD_WORKSHEET_PN_VIEW_ALL_NEWS_LIST = "ws_pn_view_all_news_list";

    /*
     * 工作项-新增消息公告
     */
    public static final String CMD_WORKSHEET_PN_ADD_NEWS = "ws_pn_add_news";

    /*
     * 工作项-新增消息公告-保存
     */
    public static final String CMD_WORKSHEET_PN_DO_ADD_NEWS = "ws_pn_do_add_news";

    /*
     * 工作项-更新消息公告
     */
    public static final String CMD_WORKSHEET_PN_UPDATE_NEWS = "ws_pn_upd_news";

    /*
     * 工作项-更新消息公告-保存
     */
    public static final String CMD_WORKSHEET_PN_DO_UPDATE_NEWS = "ws_pn_do_upd_task";

    /*
     * 工作项-邮件公告
     */
    public static final String CMD_WORKSHEET_PN_SEND_MAIL = "ws_pn_send_mail";

    /*
     * 工作项-邮件公告保存
     */
    public static final String CMD_WORKSHEET_PN_DO_SEND_MAIL = "ws_pn_do_send_mail";

    /*
     * 跨工作项信息公告
     */
    public static final String CMD_CROSS_WORKSHEET_BULLETIN = "cross_ws_bulletin";

    /*
     * 跨工作项 全局查询 信息公告
     */
    public static final String CMD_CROSS_WORKSHEET_BULLETIN_ALL = "cross_ws_bulletin_all";

    /* 甘特图任务实际工期状态 */
    public static final int GANTT_TASK_ACTUAL_DURATION_STATUS_SAVED_SUBTASK = 1;
    public static final int GANTT_TASK_ACTUAL_DURATION_STATUS_SEMI_SAVED_SUBTASK = 2;
    public static final int GANTT_TASK_ACTUAL_DURATION_STATUS_FINISHED_SUBTASK = 3;
    public static final int GANTT_TASK_ACTUAL_DURATION_STATUS_PROCESSING_SUBTASK = 4;
    public static final int GANTT_TASK_ACTUAL_DURATION_STATUS_NOT_STARTED_SUBTASK = 5;
    public static final int GANTT_TASK_ACTUAL_DURATION_STATUS_SPANNED_SUBTASK = 6;
    /**
     * Milestone states start at 10, apart from the subtask states 1 to 6, so among these codes any
     * value of 10 or more is a milestone state. 7 to 9 are not assigned.
     */
    public static final int GANTT_TASK_ACTUAL_DURATION_STATUS_SAVED_MILESTONE = 10;
    public static final int GANTT_TASK_ACTUAL_DURATION_STATUS_FINISHED_MILESTONE = 11;
    public static final int GANTT_TASK_ACTUAL_DURATION_STATUS_UNFINISHED_MILESTONE = 12;

    /* 任务进度状态 */
    public static final int TASK_SCHEDULE_STATUS_UNSAVED = 1;
    /**
     * Three states from 1 to 3. 0 is not a schedule state here.
     */
    public static final int TASK_SCHEDULE_STATUS_SAVED = 2;
    public static final int TASK_SCHEDULE_STATUS_ACROSSED = 3;

    /**
     * Text shown where data is hidden from the viewer. It is an ordinary string, so it can be
     * compared with and stored like any other value.
     */
    public static final String MARK_INVISIBLE_DATA = "***";

    /* S曲线日志类型 */
    public static final String SC_LOG_TYPE_BASELINE = "B";
    /**
     * "P" is also the value of other single-letter constants in this class, such as the audit and
     * apply-type codes. The letter alone does not show which group a stored value came from.
     */
    public static final String SC_LOG_TYPE_PROGRESS = "P";
    public static final String SC_LOG_TYPE_SCHEDULE = "S";

    public static final int MAX_EXCEL_ROWS = 255;
    public static final int MAX_EXCEL_COLUMNS = 65535;

    public static final int MAX_SCURVE_TASK_NUMBER = 50;

    /**
     * One decimal place, against four for TIME_REPORT_MAX_DECIMAL. A value such as 7.25 needs two
     * places and is within that limit but not this one.
     */
    public static final int TIME_REPORT_HOUR_MAX_DECIMAL = 1;

    /**
     * Only a line feed, not a carriage return and line feed.
     */
    public static final String SYMBOL_NEWLINE = "\n";

    /** ******6大盆任务中的Constants start*******/

    public static final String MATERIAL_GEN_KEY = "material_key";
    public static final int MATERIAL_ATTR_DEF_TYPE_INT = 1;
    /**
     * Four decimal places, so 0.1234 fits and 0.12345 does not. It sits among the material
     * attribute codes but is not one of them.
     */
    public static final int TIME_REPORT_MAX_DECIMAL = 4;
    public static final int MATERIAL_ATTR_DEF_TYPE_SELECTION = 5;
    /**
     * Arrays.asList returns a fixed-size list. add and remove throw UnsupportedOperationException,
     * but set still works. final only fixes the reference, so a set call changes the contents for
     * every reader. The list holds codes 1 and 5 only; codes 2 to 4 are not named here.
     */
    public static final List<Integer> MATERIAL_ATTR_DEF_TYPES = Arrays.asList(MATERIAL_ATTR_DEF_TYPE_INT,
        MATERIAL_ATTR_DEF_TYPE_SELECTION);

    /**
     * Key 0 marks the category root. NON_PROJECT_ROOT_OBJ_KEY and TIME_SHEET_AUDIT_STATE_DRAFT are
     * also 0, so the bare number does not say which kind of key it is.
     */
    public static final int MATERIAL_CATEGORY_ROOT_KEY = 0;
    public static final String TIME_SHEET_AUDIT_GEN_KEY = "time_sheet_audit_key";

    /* 审核状态 */
    public static final int TIME_SHEET_AUDIT_STATE_DRAFT = 0;
    /**
     * The numbers do not follow the order of the flow. Rejection (2) sits below approval (3), so a
     * test such as state >= 2 takes in both outcomes, and state > 0 means anything past draft.
     */
    public static final int TIME_SHEET_AUDIT_STATE_PENDING_FOR_APPROVAL = 1;
    public static final int TIME_SHEET_AUDIT_STATE_REJECT = 2;
    public static final int TIME_SHEET_AUDIT_STATE_APPROVAL = 3;

    /* 日志类型 */
    public static final int TIME_SHEET_LOG_MODIFY_TYPE_ADD = 0;
    /**
     * 0, 1 and 2 follow add, update and delete. These numbers overlap the audit state codes but
     * belong to a separate set.
     */
    public static final int TIME_SHEET_LOG_MODIFY_TYPE_UPDATE = 1;
    public static final int TIME_SHEET_LOG_MODIFY_TYPE_DELETE = 2;

    /*
     * 主数据-物料
     */
    public static final String CMD_MM_MATERIAL_MAIN = "material_main";

    /*
     * 主数据-物料分类载入
     */
    public static final String CMD_MM_LOAD_CATEGORIES = "mm_load_categories";

    /*
     * 主数据-物料分类删除
     */
    public static final String CMD_MM_DO_DELETE_CATEGORIES = "mm_do_delete_categories";

    /*
     * 主数据-物料分类查看
     */
    public static final String CMD_MM_VIEW_CATEGORIES = "mm_view_categories";

    /**
     * 主数据-物料管理-分类排序
     */
    public static final String CMD_MM_SORT_CATEGORIES = "mm_sort_categories";

    /**
     * 主数据-物料管理-保存分类排序
     */
    public static final String CMD_MM_DO_SORT_CATEGORIES = "mm_do_sort_categories";

    /*
     * 主数据-物料分类新建
     */
    public static final String CMD_MM_CREATE_CATEGORY = "mm_create_category";

    /*
     * 主数据-物料分类新建保存
     */
    public static final String CMD_MM_DO_CREATE_CATEGORY = "mm_do_create_category";

    /*
     * 主数据-物料分类编辑
     */
    public static final String CMD_MM_UPDATE_CATEGORY = "mm_update_category";

    /*
     * 主数据-物料分类编辑保存
     */
    public static final String CMD_MM_DO_UPDATE_CATEGORY = "mm_do_update_category";

    /*
     * 主数据-物料分类快速编辑
     */
    public static final String CMD_MM_QUICK_UPDATE_CATEGORIES = "mm_quick_update_categories";

    /*
     * 主数据-物料分类快速编辑保存
     */
    public static final String CMD_MM_DO_QUICK_UPDATE_CATEGORIES = "mm_do_quick_update_categories";

    /*
     * 主数据-批量创建物料分类
     */
    public static final String CMD_MM_BATCH_CREATE_CATEGORIES = "mm_batch_create_categories";

    /*
     * 主数据-批量创建物料分类 保存
     */
    public static final String CMD_MM_BATCH_DO_CREATE_CATEGORIES = "mm_batch_do_create_categories";

    /*
     * 主数据-批量更新物料分类
     */
    public static final String CMD_MM_BATCH_UPDATE_CATEGORIES = "mm_batch_update_categories";

    /*
     * 主数据-批量更新物料分类 保存
     */
    public static final String CMD_MM_BATCH_DO_UPDATE_CATEGORIES = "mm_batch_do_update_categories";

    /*
     * 主数据-批量创建更新物料分类-下载模版
     */
    public static final String CMD_MM_DOWNLOAD_BATCH_TEMPLATE = "mm_download_batch_template";

    /*
     * 主数据-选择物料分类
     */
    public static final String CMD_MM_SELECT_MATERIAL_CATEGORY = "mm_select_material_category";

    /*
     * 主数据-批量ID生成 分类
     */
    public static final String CMD_MM_BATCH_MANAGE_CATEGORIES = "mm_batch_manage_categories";

    /* 
     * 主数据-批量ID生成 分类
     */
    public static final String CMD_MM_BATCH_DO_MANAGE_CATEGORIES = "mm_batch_do_manage_categories";


    /*
     * 主数据-批量创建更新物料分类-模版字段
     */
    public static final String TEMPLATE_MM_CATEGORIES_BATCH_FEATURE = "mm_categories_batch_feature";


    /*
     * 主数据-物料载入
     */
    public static final String CMD_MM_LOAD_MATERIAL = "mm_load_material";

    /*
     * 物料BOM结构
     */
    public static final String CMD_MM_LOAD_BOM_STRUCTURE = "mm_load_bom_structure";

    /*
     * 主数据-物料BOM结构导出
     */
    public static final String CMD_MM_EXPORT_BOM_STRUCTURE = "mm_export_bom_structure";

    /*
     * 主数据-物料保存
     */
    public static final String CMD_MM_SAVE_MATERIAL = "mm_save_material";

    /*
     * 主数据-载入物料
     */
    public static final String CMD_MM_LOAD_BOM_ITEMS = "mm_load_bom_items";

    /*
     * 主数据-载入充填物料
     */
    public static final String CMD_MM_LOAD_NEW_MATERIAL = "mm_load_new_material";

    /**
     * 主数据-根据子物料找父物料
     */
    public static final String CMD_MM_FIND_PARENT_MATERIAL_KEYS = "mm_find_parent_material_keys";

    /*
     * 主数据-载入物料编辑元素
     */
    public static final String CMD_MM_LOAD_MATERIAL_FIELDS = "mm_load_material_fields";

    /*
     * 主数据-时间属性编辑-异步查询
     */
    public static final String CMD_MM_EDIT_MATERIAL_GENERATE_ATTR_ASYNC = "material_edit_generate_attr_async";


    /*
     * 主数据-物料查询
     */
    public static final String CMD_MM_SEARCH_MATERIAL = "mm_search_material";

    /*
     * 主数据-物料查询
     */
    public static final String CMD_MM_DO_SEARCH_MATERIAL = "mm_do_search_material";

    /*
     * 主数据-物料查询结果
     */
    public static final String CMD_MM_GET_MATERIAL_SEARCH_RESULT = "mm_get_material_search_result";

    /*
     * 主数据-批量创建与更新物料
     */
    public static final String CMD_MM_BATCH_CREATE_AND_UPDATE_MATERIAL = "mm_batch_create_and_update_material";

    /**
     * 主数据-批量创建与更新物料-下载模板
     */
    public static final String CMD_MM_DOWNLOAD_BATCH_CREATE_AND_UPDATE_MATERIAL_TEMPLATE = "mm_download_batch_create_material_template";

    /**
     * 行业数据-批量创建与更新物料-创建与上传数据保存
     */
    public static final String CMD_MM_BATCH_DO_CREATE_AND_UPDATE_MATERIAL = "mm_batch_do_create_material";

    /**
     * 主数据-物料-发布
     */
    public static final String CMD_MM_DO_PUBLISH_MATERIAL = "mm_do_publish_material";

    /**
     * 主数据-物料-停用
     */
    public static final String CMD_MM_DO_DISABLE_MATERIAL = "mm_do_disable_material";

    /**
     * 主数据-物料-删除
     */
    public static final String CMD_MM_DO_DELETE_MATERIAL = "mm_do_delete_material";

    /*
     * 主数据-数据属性滑动按钮查看
     */
    public static final String CMD_MM_VIEW_DATA_ATTRIBUTE = "mm_view_data_attribute";

    /*
     * 主数据-数据属性设置
     */
    public static final String CMD_MM_DATA_ATTRIBUTE_SETTING = "mm_data_attribute_setting";

    /*
     * 主数据-编辑自定义字段
     */
    public static final String CMD_MM_EDIT_DATA_ATTRIBUTE = "mm_edit_data_attribute";

    /**
     * 编辑自定义字段-是否是Summary字段
     */
    public static final String CMD_MM_UPDATE_UDA_IS_IN_SUMMARY_FLAG = "mm_update_uda_is_in_summary_flag";

    /**
     * 主数据-属性设置-删除自定义字段
     */
    public static final String CMD_MM_DELETE_UDA = "mm_delete_uda";

    /*************************** 6大金刚 result start*********************************/

    /*
     * 登录状态
     */

    // 成功
    public static final int STATUS_AUTH_SUCCESS = 1;
    // 用户账户不存在
    public static final int STATUS_USER_ACCOUNT_NOT_EXIST = -100;
    // 用户密码错误
    public static final int STATUS_USER_PASSWORD_INCORRECT = -200;
    // 用户已被挂起,提示过期时间
    public static final int STATUS_USER_SUSPEND_EXPIRED = -300;
    // 用户license不是目标模块中的有效值
    public static final int STATUS_USER_NOT_VALID_LICENSE_TYPE_OF_MODULE = -400;
    // license已过期
    public static final int STATUS_LICENSE_IS_EXPIRED = -500;
    // 代码获取不到公司, 公司不存在
    public static final int STATUS_COMPANY_NOT_EXIST = -600;
    // 企业不包含pm,wm模块
    public static final int STATUS_COMPANY_LACKS_PM_AND_WM_MODULES = -610;
    // 无新增出勤和打卡的特性
    public static final int STATUS_COMPANY_LACKS_ATTENDANCE_FEATURE = -620;
    // 公司不存在
    public static final int STATUS_DOMAIN_NOT_EXIST = -650;
    // 查询公司多于一家，请使用用户名登录
    public static final int STATUS_DOMAIN_HAS_MULTIPLE_COMPANIES = -660;
    // 用户登录错误模块
    public static final int STATUS_WRONG_MODULE = -700;
    // 企业被挂起
    public static final int STATUS_COMPANY_SUSPENDED = -800;

    // 未知错误
    public static final int STATUS_UNKNOWN_ERROR = -999;

    // 个人工时在审核中
    public static final String PERSONAL_TIME_SHEET_TYPE_IN_AUDIT = "P";

    /**
     * 公共配置项-可以适用的配置面板范围-项目
     */
    public static final String RULE_APPLY_TYPE_PROJECT = "P";

    /**
     * 公共配置项-可以适用的配置面板范围-讨论内容
     */
    public static final String RULE_APPLY_TYPE_TOPIC = "T";

    /**
     * 公共配置项-可以适用的配置面板范围-任务
     */
    public static final String RULE_APPLY_TYPE_TASK = "K";

    /**
     * 公共配置项-可以适用的配置面板范围-文档
     */
    public static final String RULE_APPLY_TYPE_DOCUMENT = "D";

    /**
     * 公共配置项-可以适用的配置面板范围-工作项
     */
    public static final String RULE_APPLY_TYPE_ISSUE = "I";

    /*****个人信息安全数据日志 start*******/
    public static final int PERSONAL_INFO_LOG_ACTION_VIEW_SUMMARY = 0;
    public static final int PERSONAL_INFO_LOG_ACTION_VIEW_DETAIL = 1;
    public static final int PERSONAL_INFO_LOG_ACTION_CREATE_RESOURCE = 2;
    /**
     * The name is spelled R5ESOURCE, and NEED_LOG_ACTION_WITHOUT_PIP_MODULE refers to it by that
     * name, so a rename has to update that array as well.
     */
    public static final int PERSONAL_INFO_LOG_ACTION_UPDATE_R5ESOURCE = 3;
    public static final int PERSONAL_INFO_LOG_ACTION_DOWNLOAD_RESOURCE_XLS = 4;
    public static final int PERSONAL_INFO_LOG_ACTION_VIEW_PROJ_MEMBER = 5;
    public static final int PERSONAL_INFO_LOG_ACTION_VIEW_REPORT = 6;
    public static final int PERSONAL_INFO_LOG_ACTION_VIEW_OTHER = 7;
    public static final int PERSONAL_INFO_LOG_ACTION_EXPORT_REPORT = 8;

    // 如果没有下载信息安全日志模块需要记录日志的操作
    public static final int[] NEED_LOG_ACTION_WITHOUT_PIP_MODULE = { PERSONAL_INFO_LOG_ACTION_CREATE_RESOURCE,
        PERSONAL_INFO_LOG_ACTION_UPDATE_R5ESOURCE, };

    /**
     * Page codes are a separate numbering from the action codes above. Both start at 0, so action
     * 3 and page 3 are unrelated values and must not be compared with each other.
     */
    public static final int PERSONAL_INFO_LOG_PAGE_INTERNAL_ORG = 0;
    public static final int PERSONAL_INFO_LOG_PAGE_VENDOR = 1;
    public static final int PERSONAL_INFO_LOG_PAGE_CUSTOMER = 2;
    public static final int PERSONAL_INFO_LOG_PAGE_PROJ_MEMBER = 3;
    public static final int PERSONAL_INFO_LOG_PAGE_REPORT = 4;
    public static final int PERSONAL_INFO_LOG_PAGE_USER_MANAGER = 5;
    public static final int PERSONAL_INFO_LOG_PAGE_OTHER = 6;
    public static final int PERSONAL_INFO_LOG_PAGE_LIST_PERSONNEL = 7;
    /**
     * -999 lies outside both the action range 0 to 8 and the page range 0 to 7, so it cannot be
     * mistaken for a real code. It is the same number as STATUS_UNKNOWN_ERROR.
     */
    public static final int PERSONAL_INFO_LOG_ERROR = -999;

    public static final int NON_PROJECT_ROOT_OBJ_KEY = 0;

    /**
     * Four colour bands. A finished item is gray whatever its dates; otherwise it is green before
     * the alert point, yellow between alert and warning, and red after warning.
     */
    public static final String SPI_COLOR_IS_FINISHED = "gray";
    public static final String SPI_COLOR_BEFORE_DUE_TO_ALERT = "green";
    public static final String SPI_COLOR_BETWEEN_DUE_TO_ALERT_AND_DUE_TO_WARN = "yellow";
    public static final String SPI_COLOR_AFTER_DUE_TO_WARN = "red";

    // 位标志：自定义属性集适用的对象类型（任务、工作包、讨论内容、项目）
    public static final int ENABLED_UDASET_CONSTRAINT_TASK = 1;
    /**
     * Each flag has its own bit (1, 2, 4, 8), so a set of object types is stored as one int built
     * with |. For example, task plus project is 1 | 8 = 9, and 9 & ENABLED_UDASET_CONSTRAINT_TOPIC
     * (4) gives 0, meaning topics are not included. A new type must take the next free bit, 1 << 4
     * = 16; reusing a value would make two types indistinguishable. Shifts up to 1 << 30 stay
     * positive, and 1 << 31 turns the int negative.
     */
    public static final int ENABLED_UDASET_CONSTRAINT_WORK_PACKAGE = 1 << 1;
    public static final int ENABLED_UDASET_CONSTRAINT_TOPIC = 1 << 2;
    public static final int ENABLED_UDASET_CONSTRAINT_PROJECT = 1 << 3;

    /*****个人信息安全数据日志 end*******/

    /************** 数据采集任务中的Constants Start *********************/
    public static final String CMD_PROJ_UPLOAD_XLS_KENDO_RESOURCE_MANAGEMENT = "p_upload_xls_k_resource_management";

    /**
     * 从Excel里导入资源管理数据
     */
    public static final String CMD_IMPORT_RESOURCE_MANAGEMENT_DATA_FROM_XLS =
        "import_resource_management_data_from_xls";

    /**
     * 下载资源管理数据excel模板
     */
    public static final String CMD_SAMPLE_XLS_RESOURCE_MANAGEMENT = "sample_xls_resource_management";

    /************** 数据采集任务中的Constants End *********************/

    /**
     * 电子签名系统Constants
     */
    /**
     * ca卡校验信息
     */
    public static final String CMD_IC_CARD_CHECKER = "ic_card_checker";

    /**
     * 发送电子文件
     */
    public static final String CMD_SEND_OUT_DIGITAL_RECORD = "send_out_digital_record";

    /**
     * 接收/拒绝电子文件
     */
    public static final String CMD_RECEIVE_DIGITAL_RECORD = "receive_digital_record";

    /**
     * 撤回电子文件
     */
    public static final String CMD_WITHDRAW_DIGITAL_RECORD = "withdraw_digital_record";

    /**
     * ca卡登出
     */
    public static final String CMD_LOG_OUT_CA_CARD = "log_out_ca_card";

    /**
     * 企业中心-切换组织
     */
    public static final String CMD_REFRESH_ACTIVE_ORG = "refresh_active_org";

    /**
     * 企业中心-组织授权查询
     */
    public static final String CMD_REFRESH_COMPANY_AUTHORIZED_ORG = "refresh_company_authorized_org";

    /**
     * 开启或关闭交付物编辑状态（Finished、UnFinished）
     */
    public static final String CMD_TOGGLE_DOC_DELIVERY_FINISHED = "toggle_doc_delivery_finished";

    /**
     * 查看已接收的电子交付物PDF
     */
    public static final String CMD_RECEIVED_DIGITAL_RECORD_PDF = "received_digital_record_pdf";

    /**
     * 检查电子交付物是否处于【待关闭（待接收）】的状态
     */
    public static final String CMD_CHECK_TO_BE_RECEIVED_DIGITAL_RECORD = "check_to_be_received_digital_record";

    /**
     * 查看电子交付物是否被接收的状态
     */
    public static final String CMD_CHECK_SENT_DOC_DELIVERY_STATUS = "check_sent_doc_delivery_status";

    /**
     * 分配交付物接收人
     */
    public static final String CMD_ASSIGN_DOC_DELIVERY = "assign_doc_delivery";

    /**
     * 重置交付物过程
     */
    public static final String CMD_RESET_DOC_DELIVERY_PROCESS = "reset_doc_delivery_process";

    /**
     * 完成交付物编辑
     */
    public static final String CMD_FINISH_DOC_DELIVERY_EDITING = "finish_doc_delivery_editing";

    /**
     * 将交付物状态重置
     */
    public static final String CMD_REVERT_DOC_DELIVERY_STATE = "revert_doc_delivery_state";

    /**
     * 数字证书获取详情
     */
    public static final String CMD_DIGITAL_RECORD_SIGNATURE_KEY_INFO = "digital_record_signature_key_info";

    /**
     * 主窗口-实施挂号概览
     */
    public static final String CMD_MAINPAGE_DELIVERY_RECEIPT_OVERVIEW = "mainpage_delivery_receipt_overview";

    /**
     * 主窗口-实施派单概览
     */
    public static final String CMD_MAINPAGE_DELIVERY_DISPATCH_OVERVIEW = "mainpage_delivery_dispatch_overview";

    /**
     * 实施管理挂号lastModifiedAt 天数
     */
    public static final int MAINPAGE_DELIVERY_RECEIPT_OVERVIEW_LASTMODIFIEDAT = 30;

    /**
     * 实施管理派单lastModifiedAt 天数
     */
    public static final int MAINPAGE_DELIVERY_DISPATCH_OVERVIEW_LASTMODIFIEDAT = 30;

    /**
     * mars 任务打印格式设置
     */
    public static final String CMD_MARS_ISSUE_PRINT_FORMAT_SETTING = "mars_issue_print_format_setting";

    /**
     * mars 任务打印浏览
     */
    public static final String CMD_MARS_ISSUE_PRINT_PREVIEW = "mars_issue_print_preview";

    /**
     * mars 工作任务打印浏览
     */
    public static final String CMD_WORKSHEET_VIEW_ISSUE_PRINT_PREVIEW = "ws_view_issue_print_preview";

    /**
     * 设置-更改任务类型分组
     */
    public static final String CMD_MARS_SETTING_EDIT_ISSUE_TYPE_GROUP = "mars_setting_edit_issue_type_group";

    /**
     * 设置-移动任务类型分组
     */
    public static final String CMD_MARS_SETTING_ISSUE_TYPE_GROUP_MOVE_TYPE = "mars_setting_issue_type_group_move_type";

    /**
     * 任务-移动到其他任务类型
     */
    public static final String CMD_MARS_ISSUE_TYPE_GROUP_MOVE_TYPE = "mars_issue_type_group_move_type";

    /**
     * 任务设置父任务类型
     */
    public static final String CMD_PROJ_TASK_ISSUE_TYPE_SETTING = "p_task_issue_type_setting";

    /**
     * 查询设置子任务
     */
    public static final String CMD_PROJ_TASK_ISSUE_PAGE = "p_task_issue_page";

    /**
     * The value begins with "proj_", while the neighbouring CMD_PROJ_ commands begin with "p_".
     * Matching on a prefix will not group it with them.
     */
    public static final String CMD_PROJ_TASK_DETAiL_FORMSETTING = "proj_task_detail_formsetting";

    /**
     * 任务分组添加类型(导入)
     */
    public static final String CMD_MARS_SETTING_ISSUE_ADD_TYPE_BY_IMPORT = "mars_setting_issue_add_type_by_import";

    /**
     * 财务管理入口
     */
    public static final String CMD_FINANCE_MANAGEMENT = "finance_management";

    /**
     * 项目资产负债表入口
     */
    public static final String CMD_FINANCE_MANAGEMENT_MAIN = "finance_management_main";

    /**
     * 项目模板
     */
    public static final String CMD_FINANCE_MANAGEMENT_REPORT = "finance_management_report";

    /**
     * Same string as CMD_FINANCE_MANAGEMENT_REPORT. Anything keyed on the value cannot tell the
     * menu entry from the command, and changing one value splits them apart.
     */
    public static final String MENU_FINANCE_MANAGEMENT_REPORT = "finance_management_report";

    /**
     * 自定义
     */
    public static final String CMD_FINANCE_MANAGEMENT_REPORT_DEFAULT = "finance_management_report_default";

    /**
     * 收入差异表
     */
    public static final String CMD_FINANCE_MANAGEMENT_REPORT_INCOME_DIFFERENCE =
            "finance_management_report_income_difference";

    /**
     * 费用差异表
     */
    public static final String CMD_FINANCE_MANAGEMENT_REPORT_EXPENDITURE_VARIANCE =
            "finance_management_report_expenditure_variance";

    /**
     * 自定义日期
     */
    public static final String CMD_FINANCE_MANAGEMENT_REPORT_RESULT_DEFAULT =
            "finance_management_report_result_default";

    /**
     * 收入差异表
     */
    public static final String CMD_FINANCE_MANAGEMENT_REPORT_RESULT_INCOME_DIFFERENCE =
            "finance_management_report_result_income_difference";

    /**
     * 费用差异表
     */
    public static final String CMD_FINANCE_MANAGEMENT_REPORT_RESULT_EXPENDITURE_VARIANCE =
            "finance_management_report_result_expenditure_variance";

    /**
     * 收入对比表
     */
    public static final String CMD_FINANCE_MANAGEMENT_REPORT_REVENUE_COMPARISON =
            "finance_management_report_revenue_comparison";

    /**
     * 费用对比表
     */
    public static final String CMD_FINANCE_MANAGEMENT_REPORT_EXPENSE_COMPARISON =
            "finance_management_report_expense_comparison";

    /**
     * 收入对比表结果
     */
    public static final String CMD_FINANCE_MANAGEMENT_REPORT_RESULT_REVENUE_COMPARISON =
            "finance_management_report_result_revenue_comparison";

    /**
     * 费用对比表结果
     */
    public static final String CMD_FINANCE_MANAGEMENT_REPORT_RESULT_EXPENSE_COMPARISON =
            "finance_management_report_result_expense_comparison";

    /**
     * 出勤管理
     */
    public static final String CMD_ATTENDANCE_MANAGEMENT = "attendance_management";
    /**
     * Differs from CMD_ATTENDANCE_MANAGEMENT only by the "_main" suffix. Both values must stay
     * distinct.
     */
    public static final String CMD_ATTENDANCE_MANAGEMENT_MAIN = "attendance_management_main";
}
