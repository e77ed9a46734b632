package com.fenmetia.tm.app;

import java.util.Set;

/**
 * Every member is static, so no instance is ever needed. The static final String and int fields
 * are compile-time constants that get copied into each class using them. A changed value therefore
 * only reaches those classes once they are recompiled. FILE_TYPE_3D and the Character fields are
 * not compile-time constants and are read at run time.
 */
public class AppConstants {

    // 學校出缺勤管理
    public static final String CMD_ATTENDANCE_MANAGEMENT_SETTING = "attendance_management_setting"; // 權限設定
    public static final String CMD_ATTENDANCE_MANAGEMENT_REPORT = "attendance_management_report"; // 出席表
    public static final String CMD_ATTENDANCE_MANAGEMENT_REPORT_RESULT = "attendance_management_report_result"; // 出席表結果

    public static final String CMD_DOC_DELIVERY_PERMISSION_SETTING = "doc_delivery_permission_setting"; // 文件傳遞權限設定


    public static final int WORKSHEET_APP_NO_FUN_MODULE = 0;
    public static final int WORKSHEET_APP_IS_LEAVE_MANAGE = 1;

    /**
     * final fixes only the array reference; the elements can still be reassigned, and every reader
     * would see the change. Each array lists all names accepted for one leave type, here both the
     * full and the short form.
     */
    public static final String[] HOLIDAY_SPECIAL = new String[]{"特別休假", "特休"};
    public static final String[] HOLIDAY_SICK = new String[]{"病假"};
    public static final String[] HOLIDAY_PERSONAL = new String[]{"事假"};
    /**
     * ASCII keys for the same three leave types whose display names are listed in the arrays
     * above.
     */
    public static final String CMD_HOLIDAY_SPECIAL = "specialHoliday"; // 觸發器用的假別
    public static final String CMD_HOLIDAY_SICK = "sickHoliday"; // 觸發器用的假別
    public static final String CMD_HOLIDAY_PERSONAL = "personalHoliday"; // 觸發器用的假別

    public static final String CMD_SETTING_WS_MODULE = "ws_module_setting";
    public static final String CMD_DO_SETTING_WS_MODULE = "ws_do_module_setting";

    /**
     * Each display label is followed by its command key. Edit a pair together so the label and its
     * key keep matching.
     */
    public static final String SETTLEMENT_YEAR_THIS_YEAR = "該年";
    public static final String CMD_SETTLEMENT_YEAR_THIS_YEAR = "settlement_this_year";
    public static final String SETTLEMENT_YEAR_NEXT_YEAR = "次年";
    public static final String CMD_SETTLEMENT_YEAR_NEXT_YEAR = "settlement_next_year";

    public static final String CMD_MARS_ISSUE_UPDATE_TIME_SHEET = "mars_issue_update_time_sheet";
    public static final String CMD_WORKSHEET_ISSUE_UPDATE_TIME_SHEET = "ws_issue_update_time_sheet";

    public static final String CMD_MARS_ISSUE_TIME_SHEET_REPORT_QUERY_CONDITION = "mars_issue_time_sheet_report_query_condition";
    public static final String CMD_MARS_ISSUE_TIME_SHEET_REPORT = "mars_issue_time_sheet_report";

    public static final String CMD_MARS_ISSUE_TIME_SHEET_REPORT1_QUERY_CONDITION = "mars_issue_time_sheet_report1_query_condition";
    public static final String CMD_MARS_ISSUE_TIME_SHEET_REPORT1 = "mars_issue_time_sheet_report1";

    public static final String CMD_MARS_ISSUE_TIME_SHEET_REPORT2_QUERY_CONDITION = "mars_issue_time_sheet_report2_query_condition";
    public static final String CMD_MARS_ISSUE_TIME_SHEET_REPORT2 = "mars_issue_time_sheet_report2";

    public static final String CMD_MARS_ISSUE_TIME_SHEET_REPORT_SAVE = "mars_issue_time_sheet_report_save";

    public static final String CMD_MARS_ISSUE_TIME_SHEET_REPORT_EXPORT_XLS = "mars_issue_time_sheet_report_export_xls";

    public static final String CMD_MARS_TASKFLOW_REPORT = "mars_taskflow_report";
    public static final String CMD_MARS_TASKFLOW_REPORT_QUERY = "mars_taskflow_report_query";
    public static final String CMD_MARS_TASKFLOW_REPORT_NEW = "mars_taskflow_report_new";
    public static final String CMD_MARS_TASKFLOW_REPORT_EDIT = "mars_taskflow_report_edit";
    public static final String CMD_MARS_TASKFLOW_REPORT_VIEW = "mars_taskflow_report_view";
    public static final String CMD_MARS_TASKFLOW_REPORT_SAVE = "mars_taskflow_report_save";
    /**
     * The value contains "_save_" while the field name does not, and only the value matters when
     * matching.
     */
    public static final String CMD_MARS_TASKFLOW_REPORT_TRANS_TO = "mars_taskflow_report_save_trans_to";
    public static final String CMD_MARS_TASKFLOW_REPORT_RE_EDIT = "mars_taskflow_report_re_edit";
    public static final String CMD_MARS_TASKFLOW_REPORT_APPLY_SAVED = "mars_taskflow_report_apply_saved";
    public static final String CMD_MARS_TASKFLOW_REPORT_EDIT_SAVED = "mars_taskflow_report_edit_saved";
    public static final String CMD_MARS_TASKFLOW_REPORT_SAVE_EXCEL = "mars_taskflow_report_save_excel";


    public static final int PROCESS_STATE_ADD_SIGNATURES = -777;
    public static final int PROCESS_STATE_ADD_SIGNATURES_PROVIDE = -771;
    public static final int PROCESS_STATE_DO_ADD_SIGNATURES = -7771;

    public static final String CMD_ADD_PROJ_TEAM_AND_ALL_MEMBER = "add_proj_team_and_all_mem";

    // 多级会签框
    public static final String CMD_COUNTERSIGN_OBJ_TYPE_TASK = "T";
    public static final String CMD_COUNTERSIGN_OBJ_TYPE_ISSUE = "I";

    // 问题下载模板
    public static final String CMD_MARS_ISSUE_DOWNLOAD_PDFFORM = "mars_issue_download_pdfform";
    public static final String CMD_MARS_ISSUE_DOWNLOAD_WORDFORM = "mars_issue_download_wordform";

    // [整合PDF] 历史兼容文件名
    public static final String MARS_ISSUE_MERGED_PDF_LEGACY_FILE_NAME = "整合PDF.pdf";
    // [整合PDF] 排序用关联日期UDA名称
    public static final String MARS_ISSUE_MERGED_PDF_SORT_DATE_UDA_NAME = "檢查日期";
    // [整合PDF] 申请日期UDA名称
    public static final String MARS_ISSUE_MERGED_PDF_APPLY_DATE_UDA_NAME = "申請日期";
    // [整合PDF] 文档过程日志统一前缀
    public static final String MARS_ISSUE_MERGED_PDF_ERROR_PREFIX = "[整合PDF] ";

    // [整合PDF] 问题类型编码
    public static final String MARS_ISSUE_MERGED_PDF_ISSUE_TYPE_CODING_NO = "epm-115";

    // meeting_management 会议共用。
    public static final int PSEUDO_MEETING_ROOT_KEY = 97;

    // 系統預留的假父節點
    public static final int PSEUDO_DOC_DELIVERY_OUTBOUND_ROOT_KEY = 98;

    // 系統預留的假父節點
    public static final int PSEUDO_DOC_DELIVERY_INBOUND_ROOT_KEY = 99;


    public static final String CMD_START_ISSUE_SUBSTITUTION_PROCESS = "start_issue_substitution_process";
    public static final String CMD_RUN_ISSUE_SUBSTITUTION_PROCESS = "run_issue_substitution_process";


    /**
     * Single-letter codes, so any value compared against them must match exactly, including case.
     */
    public static final String MARS_ATTRIBUTE_PERMISSION_PROJECT_TYPE_PROJECT = "p";
    public static final String MARS_ATTRIBUTE_PERMISSION_PROJECT_TYPE_WORKSHEET = "w";


    // UDA权限设置
    public static final String CMD_UDA_PERMISSION_SETTING_ROLE_CREATOR = "creator";
    /**
     * Role values are case-sensitive and mix styles: "processExecutor" and "superUser" are
     * camelCase while the others are all lower case.
     */
    public static final String CMD_UDA_PERMISSION_SETTING_ROLE_OWNER = "owner";
    public static final String CMD_UDA_PERMISSION_SETTING_ROLE_MANAGER = "manager";
    public static final String CMD_UDA_PERMISSION_SETTING_ROLE_EXECUTOR = "processExecutor";
    public static final String CMD_UDA_PERMISSION_SETTING_ROLE_SUPERUSER = "superUser";
    public static final String CMD_UDA_PERMISSION_SETTING_ACTION_CREATE = "create";
    public static final String CMD_UDA_PERMISSION_SETTING_ACTION_VIEW = "view";
    public static final String CMD_UDA_PERMISSION_SETTING_ACTION_EDIT = "edit";

    public static final String CMD_UDA_PERMISSION_SETTING_ROLE_OTHER = "other";

    public static final String CMD_UDA_PERMISSION_SETTING_OPTION_CANVIEW = "canView";
    public static final String CMD_UDA_PERMISSION_SETTING_OPTION_SHOWWHENHASVALUE = "showWhenHasValue";
    public static final String CMD_UDA_PERMISSION_SETTING_OPTION_CANEDIT = "canEdit";
    public static final String CMD_UDA_PERMISSION_SETTING_OPTION_NOTSHOW = "notShow";

    public static final String CMD_PREVIEW_3D_FILE = "preview_3d_file";
    public static final String CMD_LIB_WASM = "lib_wasm";

    /**
     * Set.of gives an immutable set, so add or remove throws UnsupportedOperationException. A
     * duplicate or null entry here would make class initialization fail. Entries are upper case
     * and contains is case-sensitive, so an extension such as "stl" has to be upper-cased before
     * lookup.
     */
    public static Set<String> FILE_TYPE_3D = Set.of("OBJ", "STL", "STP", "STEP", "3DM", "FCSTD", "BREP");

    // 各产品包名
    public static final String EPM_GO_PACKAGE_NAME = "com.ezV9.app";
    public static final String EWORKSHEET_GO_PACKAGE_NAME = "com.eworksheet.app";
    public static final String EZCLOCK_PACKAGE_NAME = "com.ezclock.app";
    public static final String EZTW_PACKAGE_NAME = "com.ezteamwork.app";

    // 各产品最低兼容版本号
    public static final String EPM_GO_MIN_REQUIRED_VERSION = "2.0.0";
    public static final String EWORKSHEET_MIN_REQUIRED_VERSION = "2.0.0";
    public static final String EZCLOCK_MIN_REQUIRED_VERSION = "1.0.0";
    public static final String EZTW_MIN_REQUIRED_VERSION = "1.0.0";

    // 各产品最新版本号
    public static final String EPM_GO_LATEST_VERSION = "2.0.9";
    /**
     * Each latest version must stay at or above the matching minimum required version, e.g. 2.0.9
     * against 2.0.0.
     */
    public static final String EWORKSHEET_LATEST_VERSION = "2.0.9";
    /**
     * "1.0.10" is newer than "1.0.9" only when each dot-separated part is compared as a number.
     * String.compareTo puts "1.0.10" first because '1' sorts before '9'.
     */
    public static final String EZCLOCK_LATEST_VERSION = "1.0.10";
    public static final String EZTW_LATEST_VERSION = "1.0.7";

    // 一键下载UDA格式
    public static final String CMD_MARS_UDA_SELECTION_DOWNLOAD_FORMAT = "mars_uda_selection_download_format";

    /**
     * This is a string, so leading zeros count: "000" is not equal to "0" or "00". Parsed as an
     * int it becomes 0, the same number as OBJ_KEY_DNE_FOR_UDA_MULTI_LAYER_SELECTION.
     */
    public static final String DEFAULT_KEY_OF_DEFAULT_NODE = "000";

    /**
     * Java needs each backslash doubled, so the page receives value.replace(/[\\'\\&quot;]/g,'').
     * Inside the attribute the browser decodes &quot; to a double quote, so the pattern removes
     * backslashes, single quotes and double quotes. Typing a'b"c\d leaves abcd. A literal double
     * quote would end the attribute early, which is why the entity is used. Keyup, paste and input
     * all run the same replace, so typed and pasted text are both stripped. The fragment only
     * works inside an input element's opening tag, and the newlines between its attributes count
     * as ordinary whitespace.
     */
    public static final String PREVENT_QUOTATION_MARK_INPUT = "onkeyup=\"value=value.replace(/[\\\\'\\\\&quot;]/g,'')\"\n" +
            "         onpaste=\"value=value.replace(/[\\\\'\\\\&quot;]/g,'')\"\n" +
            "         oninput=\"value=value.replace(/[\\\\'\\\\&quot;]/g,'')\"";

    // UDA 多层级选择
    public static final String OBJ_KEY_FOR_UDA_MULTI_LAYER_SELECTION = "objKey";
    public static final String VALUE_FOR_UDA_MULTI_LAYER_SELECTION = "value";
    public static final String IS_ARCHIVED_FOR_UDA_MULTI_LAYER_SELECTION = "isArchived";
    public static final String IS_DISPLAYED_FOR_UDA_MULTI_LAYER_SELECTION = "isDisplayed";
    public static final String CHILD_NODES_FOR_UDA_MULTI_LAYER_SELECTION = "childNodes";
    public static final String LAYERS_FOR_UDA_MULTI_LAYER_SELECTION = "layers";
    /**
     * This is the separator for joined values. A value that itself holds a comma would split into
     * extra parts, e.g. "a,b" read back as two entries.
     */
    public static final String COMMA_FOR_UDA_MULTI_LAYER_SELECTION = ",";
    /**
     * Kept as the string "0" rather than an int, so comparisons against it must be string
     * comparisons.
     */
    public static final String OBJ_KEY_DNE_FOR_UDA_MULTI_LAYER_SELECTION = "0";

    // 文档交付 自动获取文档代号
    public static final String DOC_DELIVERY_DOCUMENT_CODE_RULE_0 = "doc_delivery_document_code_rule_0";
    public static final String DOC_DELIVERY_DOCUMENT_CODE_RULE_1 = "doc_delivery_document_code_rule_1";
    public static final String DOC_DELIVERY_DOCUMENT_CODE_RULE_2 = "doc_delivery_document_code_rule_2";
    public static final String DOC_DELIVERY_DOCUMENT_CODE_RULE_3 = "doc_delivery_document_code_rule_3";
    public static final String DOC_DELIVERY_DOCUMENT_CODE_RULE_4 = "doc_delivery_document_code_rule_4";
    public static final String DOC_DELIVERY_DOCUMENT_CODE_RULE_5 = "doc_delivery_document_code_rule_5";

    //  文档交付 自动获取文档文字
    public static final String DOC_DELIVERY_DOCUMENT_WORD_RULE_0 = "doc_delivery_document_word_rule_0";
    public static final String DOC_DELIVERY_DOCUMENT_WORD_RULE_1 = "doc_delivery_document_word_rule_1";

    // 编辑/查看 外部自有链接
    public static final String CMD_PROJ_VIEW_EXTERNAL_LINKS = "p_view_external_links";
    public static final String CMD_PROJ_EDIT_EXTERNAL_LINKS = "p_edit_external_links";
    public static final String CMD_PROJ_DO_ADD_EXTERNAL_LINKS = "p_do_add_external_links";
    public static final String CMD_PROJ_DO_UPDATE_EXTERNAL_LINKS = "p_do_update_external_links";

    // 核准客製化目標視圖報告
    public static final String CMD_PROJ_ENABLE_CUSTOMIZED_REPORT = "p_customized_report_enable";

    // 取消核准客製化目標視圖報告
    public static final String CMD_PROJ_DISABLE_CUSTOMIZED_REPORT = "p_customized_report_disable";

    // 核准甘特圖
    public static final String CMD_PROJ_ENABLE_GANTT = "p_gantt_enable";
    // 取消核准甘特圖
    public static final String CMD_PROJ_DISABLE_GANTT = "p_gantt_disable";
    public static final String CMD_RM_OBS_MYREPORT_MOVE_OWNER_PAGE = "rm_obs_myreport_move_owner_page";
    public static final String CMD_RM_OBS_MYREPORT_DO_MOVE_OWNER = "rm_obs_myreport_do_move_owner";

    // 報告來源 程式調用
    public static final String CMD_RM_OBS_REPORT_SOURCES_MARS = "mars";
    public static final String CMD_RM_OBS_REPORT_SOURCES_RESOURCE = "resource";

    // 報告來源 人員工作清單調用
    public static final String CMD_RM_OBS_REPORT_SOURCES_TASK = "task";

    /**
     * This key sits next to the reserved pseudo root keys 97, 98 and 99, and a new reserved key
     * has to avoid all four values.
     */
    public static final int CMD_DOC_CENTER_ROOT_KEY = 100;

    /**
     * "task" is also the value of CMD_RM_OBS_REPORT_SOURCES_TASK, so the string alone cannot tell
     * the two apart; only the place it is read can.
     */
    public static final String CMD_TASK_PROCESS_TASK = "task";
    public static final String CMD_TASK_PROCESS_ISSUE = "issue";

    public static final int CMD_PROJ_TASK_INDEX_TASKNAME = 10009;

    /**
     * The message ends in a space so that text appended directly after it stays a separate word.
     */
    public static final String FIND_OWNER_MANAGER_FAIL = "V9.16 Owner/Manager can be empty - Unable to find ";
    /**
     * This value is checked for its own meaning, apart from the separate owner and manager role
     * values above.
     */
    public static final String BOTH_OWNER_AND_MANAGER = "both";

    // ======================================================================================
    // ================== login錯誤代碼 ==================
    // ======================================================================================

    // 公司被查詢為過期
    public static final int CMD_REST_LOGIN_ERROR_CODE_COMPANY_IS_EXPIRED = 10000;

    // 客戶端禁止登錄
    public static final int CMD_REST_LOGIN_ERROR_CODE_DENY_ALL = 10001;

    // 客戶端沒有授權使用此用戶登陸
    public static final int CMD_REST_LOGIN_ERROR_CODE_NO_AUTHORIZATION = 10002;

    // 使用者資料無效
    public static final int CMD_REST_LOGIN_ERROR_CODE_NOT_VALID = 10003;

    // 使用者資料無效(已歸檔)
    public static final int CMD_REST_LOGIN_ERROR_CODE_NOT_VALID_ARCHIVED = 10004;

    // 遇到異常
    public static final int CMD_REST_LOGIN_ERROR_CODE_EXCEPTION = 10005;
    // ======================================================================================
    // ================== 全文搜索 佈局 ==================
    // ======================================================================================
    public static final String FULLTEXT_SEARCH_LAYOUT_WM = "wm";
    public static final String FULLTEXT_SEARCH_LAYOUT_AG_GRID = "ag_grid";

    // ======================================================================================
    // ================== 電子簽署 ==================
    // ======================================================================================

    //  電子簽名記錄鍵
    public static final String SIGNATURE_RECORD_KEY = "signature_record_key";

    // 觸發動作
    public static final int SIGNATURE_RECORD_TYPE_EXECUTE_ACTION = 1;

    // 撤回流程
    public static final int SIGNATURE_RECORD_TYPE_REVOKE_PROCESS = 2;

    // 會簽
    public static final int SIGNATURE_RECORD_TYPE_COUNTERSIGN = 3;

    // 流程執行人留言
    public static final int SIGNATURE_RECORD_TYPE_COMMENT_BY_PROCESS_EXECUTOR = 4;

    // 會簽人員留言
    public static final int SIGNATURE_RECORD_TYPE_COMMENT_BY_COUNTERSIGNED_USER = 5;

    // 開始流程時 狀態key
    public static final int STATE_INSTANCE_KEY_FOR_START_PROCESS = 0;

    // 對於不執行流程 狀態轉換key
    public static final int STATE_TRANSITION_INSTANCE_KEY_FOR_NOT_EXECUTE_PROCESS = 0;

    // 對於撤回流程 狀態轉換key
    public static final int STATE_TRANSITION_INSTANCE_KEY_FOR_REVOKE_PROCESS = 1;


    // 父狀態標籤
    public static final String MARS_PARENT_STATE_TAG = "mars";
    public static final String WS_PARENT_STATE_TAG = "ws";
    // 群組狀態代碼
    public static final Character PARENT_STATE_GROUP_CODE = 'g';

    // 啟動狀態代碼
    public static final Character PARENT_STATE_ACTIVE_CODE = 'a';

    // 關閉狀態代碼
    public static final Character PARENT_STATE_INACTIVE_CODE = 'i';

    // 包含專案
    public static final Character PARENT_STATE_PROJECT_CODE = 'p';

    // 包含工作
    public static final Character PARENT_STATE_TASK_CODE = 't';

    // 开启审核交换公式
    public static final String ENABLE_EXCHANGE_GRADING_MECHANISM = "enable_exchange_grading_mechanism";

    public static final String TABLE_UDA_TYPE_TEXT = "text";
    public static final String TABLE_UDA_TYPE_NUMBER = "number";
    public static final String TABLE_UDA_TYPE_DATE = "date";

    public static final String TABLE_UDA_TYPE_OPTION = "option";

    public static final String TABLE_UDA_TYPE_DATE_FORMAT_1 = "YYYY-MM-DD";
    public static final String TABLE_UDA_TYPE_DATE_FORMAT_2 = "YYYY/MM/DD";
    public static final String TABLE_UDA_TYPE_DATE_FORMAT_3 = "MM-DD";
    public static final String TABLE_UDA_TYPE_DATE_FORMAT_4 = "MM/DD";
    public static final String TABLE_UDA_TYPE_DATE_FORMAT_5 = "ROC1";
    public static final String TABLE_UDA_TYPE_DATE_FORMAT_6 = "ROC2";

    // 标签类型 全部
    public static final int DOC_DELIVERY_TAG_TYPE_ALL = 1;
    // 标签类型 启用
    public static final int DOC_DELIVERY_TAG_TYPE_ACTIVATED = 2;
    // 标签类型 禁用
    public static final int DOC_DELIVERY_TAG_TYPE_DISABLED = 3;

    // 默认发放
    public static final int DOC_DELIVERY_DISTRIBUTION_DEFAULT = 1;
    // 发放可编辑
    public static final int DOC_DELIVERY_DISTRIBUTION_ACTIVATED = 2;
    // 发放不可编辑
    public static final int DOC_DELIVERY_DISTRIBUTION_DISABLED = 3;

    /**
     * 32767, which is 2^15 - 1, is the most characters an Excel cell holds, so longer text does
     * not fit in a single cell.
     */
    public static final int EXCEL_CELL_CONTENT_MAXIMAL_LENGTH = 32767;

    // ======================================================================================
    // ================== 會議管理 ==================
    // ======================================================================================
    public static final String CMD_MEETING_MANAGEMENT = "meeting_management";
    public static final String CMD_MEETING_MANAGEMENT_MAIN = "meeting_management_main";
    public static final String CMD_MEETING_MANAGEMENT_TODO = "meeting_management_todo";
    public static final String CMD_MEETING_MANAGEMENT_SETTING = "meeting_management_setting";

    // 会议文件夹名称
    public static final String MEETING_FOLDER_NAME = "meeting";

    // 会议更新模式 非重复会议 和 本次会议
    public static final int MEETING_UPDATE_MODE_THIS_MEETING = 0;

    // 会议更新模式 重复会议 后续所有会议
    public static final int MEETING_UPDATE_MODE_AFTER_THIS_MEETING = 1;

    /**
     * "T" is also the value of CMD_COUNTERSIGN_OBJ_TYPE_TASK, so the two are told apart only by
     * where they are read.
     */
    public static final String MARS_ISSUE_FEATURE_TYPE_TO_DO = "T";

    // 多模块用户导入 各模块nu+cu
    public static final int MULTI_MODULE_NU_CU_ARRAY_LENGTH = 14;
    /**
     * Indices come in pairs: module k uses 2k for NU and 2k+1 for CU. With seven modules that
     * gives MULTI_MODULE_NU_CU_ARRAY_LENGTH of 14. A new module takes the next two indices and
     * raises the length by 2. Every index must stay below the length.
     */
    public static final int IDX_EPM_NU = 0;
    public static final int IDX_EPM_CU = 1;
    public static final int IDX_EWORKSHEET_NU = 2;
    public static final int IDX_EWORKSHEET_CU = 3;
    public static final int IDX_EZDOC_NU = 4;
    public static final int IDX_EZDOC_CU = 5;
    public static final int IDX_EKBAN_NU = 6;
    public static final int IDX_EKBAN_CU = 7;
    public static final int IDX_DOCEX_NU = 8;
    public static final int IDX_DOCEX_CU = 9;
    public static final int IDX_EZCLOCK_NU = 10;
    public static final int IDX_EZCLOCK_CU = 11;
    public static final int IDX_MEETING_NU = 12;
    public static final int IDX_MEETING_CU = 13;

    // check module用
    public static final String moduleCantAccessWarning = "moduleCantAccessWarning";
    public static final String CMD_CHECK_MODULE = "check_module";

    // ======================================================================================
    // ================== 日報合約版本狀態 ==================
    // ======================================================================================
    // 草稿
    public static final int DAILY_REPORT_CONTRACT_VERSION_STATE_DRAFT = 0;
    // 凍結
    public static final int DAILY_REPORT_CONTRACT_VERSION_STATE_FROZEN = 1;

    // ======================================================================================
    // ================== UDA類型設置計算符號 ==================
    // ======================================================================================
    // 加
    public static final int UDA_TYPE_CALCULATION_OPERATION_1 = 0;
    // 減
    public static final int UDA_TYPE_CALCULATION_OPERATION_2 = 1;
    // 乘
    public static final int UDA_TYPE_CALCULATION_OPERATION_3 = 2;
    // 除
    public static final int UDA_TYPE_CALCULATION_OPERATION_4 = 3;


    // ======================================================================================
    // ================== 客製化首頁元件 ==================
    // ======================================================================================
    // 部署客製化首頁元件
    public static final String CMD_DEPLOY_CUSTOMIZED_HOMEPAGE_COMPONENT = "deploy_customized_homepage_component";
    public static final String CMD_DO_DEPLOY_CUSTOMIZED_HOMEPAGE_COMPONENT = "do_deploy_customized_homepage_component";

    // 獲取部署客製化首頁元件列表
    public static final String CMD_GET_DEPLOY_CUSTOMIZED_HOMEPAGE_COMPONENT_LIST = "get_deploy_customized_homepage_component_list";

    // 移除客製化首頁元件
    public static final String CMD_DO_REMOVE_CUSTOMIZED_HOMEPAGE_COMPONENT = "do_remove_customized_homepage_component";

    // 上傳客製化首頁元件版本
    public static final String CMD_DO_UPLOAD_CUSTOMIZED_HOMEPAGE_COMPONENT_VERSION = "do_upload_customized_homepage_component_version";

    // 修改客製化首頁元件名稱
    public static final String CMD_DO_UPDATE_CUSTOMIZED_HOMEPAGE_COMPONENT_NAME = "do_update_customized_homepage_component_name";

    // 修改客製化首頁元件順序
    public static final String CMD_DO_UPDATE_CUSTOMIZED_HOMEPAGE_COMPONENT_ORDER = "do_update_customized_homepage_component_order";

    // 目錄
    public static final String COMPONENTS_DIR_NAME = "components";

    public static final String COMPONENTS_WEB_DIR_NAME = "web";

    // 編輯已部屬元件權限
    public static final String CMD_EDIT_CUSTOMIZED_HOMEPAGE_COMPONENT_AUTH = "edit_customized_homepage_component_auth";

    // 實際儲存已部屬元件權限設定
    public static final String CMD_DO_EDIT_CUSTOMIZED_HOMEPAGE_COMPONENT_AUTH = "do_edit_customized_homepage_component_auth";

    // 渲染模式
    // iframe
    public static final String CUSTOMIZED_HOMEPAGE_COMPONENT_RENDER_MODE_IFRAME = "iframe";

    // 默認圖標
    public static final String CUSTOMIZED_HOMEPAGE_COMPONENT_DEFAULT_ICON = "📊";

    // 默認寬度
    public static final int CUSTOMIZED_HOMEPAGE_COMPONENT_DEFAULT_WIDTH = 4;

    // 默認高度
    public static final int CUSTOMIZED_HOMEPAGE_COMPONENT_DEFAULT_HEIGHT = 8;

    // 允許使用者 系統所有使用者皆可看到
    public static final String CUSTOMIZED_HOMEPAGE_COMPONENT_SETTING_ALLOWED_USER_EVERYONE = "everyone";

    // 允許使用者 僅限管理員
    public static final String CUSTOMIZED_HOMEPAGE_COMPONENT_SETTING_ALLOWED_USER_ADMIN = "admin";

    // 允許使用者 無任何人
    public static final String CUSTOMIZED_HOMEPAGE_COMPONENT_SETTING_ALLOWED_USER_NONE = "none";

    // 預設設置標題
    public static final String CUSTOMIZED_HOMEPAGE_COMPONENT_DEFAULT_SETTING_TITLE = "設定";

}
