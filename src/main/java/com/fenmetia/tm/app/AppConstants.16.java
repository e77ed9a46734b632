package com.fenmetia.tm.app;

import java.util.Arrays;
import java.util.List;

/**
 * Holds constants only. Several numeric groups below are positional or contiguous, so their values
 * must stay consistent with each other, not merely distinct.
 */
public class AppConstants {

    public static final String CMD_PROJ_DO_IMPORT_DAILY_REPORT_DATA_FROM_EXCEL = "p_do_import_daily_report_data_from_excel"; //匯入
    public static final String CMD_PROJ_DO_IMPORT_DAILY_REPORT_DATA_FROM_EXCEL_NEW = "p_do_import_daily_report_data_from_excel_new"; // 匯入
    /**
     * The field says XLS but the string ends in from_excel; search by the string value when
     * tracing its uses.
     */
    public static final String CMD_PROJ_DO_IMPORT_DAILY_REPORT_CONTRACT_DATA_FROM_XLS = "p_do_import_daily_report_contract_data_from_excel"; //工項匯入

    public static final String CMD_PROJ_SEND_DAILY_REPORT_EMAIL_NOTIFICATION = "p_send_daily_report_email_notification"; //實驗性功能
    public static final String CMD_PROJ_DO_SEND_DAILY_REPORT_EMAIL_NOTIFICATION = "p_do_send_daily_report_email_notification"; //實驗性功能

    public static final String CMD_PROJ_UPDATE_DAILY_REPORT_FROZEN_STATE = "p_update_daily_report_frozen_state"; //日報凍結
    /**
     * The field says FREEZE while the string reads update_daily_report_freeze_contract; search by
     * the string value when tracing its uses.
     */
    public static final String CMD_PROJ_FREEZE_DAILY_REPORT_CONTRACT = "p_update_daily_report_freeze_contract"; //部分項目凍結

    public static final String CMD_PROJ_EXPORT_DAILY_REPORT_PDF = "p_export_daily_report_pdf"; //日報輸出PDF
    public static final String CMD_PROJ_EXPORT_DAILY_REPORT_EXCEL = "p_export_daily_report_excel"; //日報輸出Excel
    public static final String CMD_PROJ_EXPORT_SUMMARY_DAILY_REPORT_EXCEL = "p_export_summary_daily_report_excel";// 多日報輸出Excel
    public static final String CMD_PROJ_DAILY_REPORT_DETAIL_FORM_LOG = "p_view_daily_report_detail_form_log"; //日報狀態 - 日誌
    public static final String CMD_PROJ_DAILY_REPORT_DETAIL_FORM_DOWNLOAD_XLS = "p_view_daily_report_detail_form_download_xls"; //導入流程

    public static final String CMD_PROJ_DAILY_REPORT_TEST = "p_view_test"; //實驗性功能
    public static final String CMD_PROJ_DAILY_REPORT_TEST_KENDO = "p_view_test_k"; //實驗性功能

    public static final String CMD_PROJ_ENABLE_DAILY_REPORT = "p_enable_daily_report"; //啟用日報

    public static final String CMD_PROJ_DAILY_REPORT_SETTING = "p_daily_report_setting"; //日報設定
    public static final String CMD_DAILY_REPORT_SETTING = "daily_report_setting"; //日報設定 workspace 對應

    public static final String CMD_PROJ_DO_EDIT_DAILY_REPORT_CONTRACTOR = "p_do_edit_daily_report_contractor"; //編輯監造單位

    public static final String CMD_PROJ_DO_DELETE_DAILY_REPORT_CONTRACTOR = "p_do_delete_daily_report_contractor"; //刪除監造單位

    public static final String CMD_PROJ_DAILY_REPORT_SELECT_RBS = "p_daily_report_select_rbs"; //選擇組織(包含人力)

    public static final String CMD_PROJ_JOIN_DAILY_REPORT_HUMAN_RESOURCE_SETTING = "p_join_daily_report_human_resource_setting"; //加入人力

    public static final String CMD_PROJ_DO_EDIT_DAILY_REPORT_HUMAN_RESOURCE_SETTING = "p_do_edit_daily_report_human_resource_setting"; //編輯人力

    public static final String CMD_PROJ_DO_DELETE_DAILY_REPORT_HUMAN_RESOURCE_SETTING = "p_do_delete_daily_report_human_resource_setting"; //刪除人力

    public static final String CMD_PROJ_DAILY_REPORT_SELECT_EMBS = "p_daily_report_select_embs"; //選擇類別(包含機具)

    public static final String CMD_PROJ_JOIN_DAILY_REPORT_EQUIPMENT_CATEGORY_SETTING = "p_join_daily_report_equipment_category_setting"; //加入機具

    public static final String CMD_PROJ_DO_EDIT_DAILY_REPORT_EQUIPMENT_CATEGORY_SETTING = "p_do_edit_daily_report_equipment_category_setting"; //編輯機具

    public static final String CMD_PROJ_DO_DELETE_DAILY_REPORT_EQUIPMENT_CATEGORY_SETTING = "p_do_delete_daily_report_equipment_category_setting"; //刪除機具

    public static final String CMD_PROJ_DO_ADD_DAILY_REPORT_QUESTION_SETTING = "p_do_add_daily_report_question_setting"; //加入提問(詢問日報)

    public static final String CMD_PROJ_DO_EDIT_DAILY_REPORT_QUESTION_SETTING = "p_do_edit_daily_report_question_setting"; //編輯提問(詢問日報)

    public static final String CMD_PROJ_DO_DELETE_DAILY_REPORT_QUESTION_SETTING = "p_do_delete_daily_report_question_setting"; //刪除提問(詢問日報)

    public static final String CMD_PROJ_DO_EDIT_DAILY_REPORT_ADDITIONAL_ATTR = "p_do_edit_daily_report_additional_attr"; //編輯日報附加屬性

    /**
     * The string contains attr_attr_title, and the footer, subtitle and holiday commands below
     * repeat attr_attr; search by the exact strings.
     */
    public static final String CMD_PROJ_DO_EDIT_DAILY_REPORT_ADDITIONAL_ATTR_TABLE_TITLE = "p_do_edit_daily_report_additional_attr_attr_title"; //日報UDA表格標頭

    public static final String CMD_PROJ_DO_EDIT_DAILY_REPORT_ADDITIONAL_ATTR_TABLE_FOOTER = "p_do_edit_daily_report_additional_attr_attr_footer"; //日報UDA表格結尾

    public static final String CMD_PROJ_DO_EDIT_DAILY_REPORT_ADDITIONAL_ATTR_TABLE_SUBTITLE = "p_do_edit_daily_report_additional_attr_attr_subtitle"; //日報UDA表格次標頭

    public static final String CMD_PROJ_DO_EDIT_DAILY_REPORT_ADDITIONAL_ATTR_TABLE_HOLIDAY = "p_do_edit_daily_report_additional_attr_attr_holiday"; //日報UDA假日

    public static final String CMD_PROJ_DO_ADD_DAILY_REPORT_MATERIAL_SETTING = "p_do_add_daily_report_material_setting"; //新增日報材料設定

    public static final String CMD_PROJ_DO_UPDATE_DAILY_REPORT_MATERIAL_SETTING = "p_do_update_daily_report_material_setting"; //更新日報材料設定

    public static final String CMD_PROJ_DO_DELETE_DAILY_REPORT_MATERIAL_SETTING = "p_do_delete_daily_report_material_setting"; //刪除日報材料設定

    public static final String CMD_PROJ_DAILY_REPORT_DOWNLOAD_FILE = "p_daily_report_download_file"; //日報附檔下載

    /**
     * Arrays.asList returns a fixed-size list: add or remove throws UnsupportedOperationException.
     * Entries are full MIME type strings such as image/png.
     */
    public static final List<String> DAILY_REPORT_ATTCHMENT_ALLOW_MERGE_TYPE = Arrays.asList("image/jpeg", "image/png","image/gif", "image/bmp", "image/tiff");

    public static final String CMD_PROJ_UPLOAD_DAILY_REPORT_ATTACHMENT_CATEGORY = "p_upload_daily_report_attachment_category"; //上傳日報附件項目
    public static final String CMD_PROJ_DO_UPLOAD_DAILY_REPORT_ATTACHMENT_CATEGORY = "p_do_upload_daily_report_attachment_category"; //上傳日報附件項目

    /**
     * 0x14 is 20 in decimal.
     */
    public static final int DAILY_REPORT_QUESTION_LIMIT = 0x14;
    /**
     * Question types run from 0 to 3, with 0 as the customized type.
     */
    public static final int DAILY_REPORT_QUESTION_TYPE_CUSTOMIZED = 0;

    public static final int DAILY_REPORT_QUESTION_TYPE_HUMAN_RESOURCE_OR_EQUIPMENT = 1;

    public static final int DAILY_REPORT_QUESTION_TYPE_CONSTRUCTION_PLAN = 2;


    public static final int DAILY_REPORT_QUESTION_TYPE_MATERIAL_MGT = 3;

    public static String[] DAILY_REPORT_EXCEL_EXPLAIN = {"wm.label.csv_explain_title", "wm.label.csv_explain_integer", "wm.label.csv_explain_string", "wm.label.csv_input_theorem_title", "wm.label.csv_input_theorem_one", "wm.label.csv_code_rule"};

    public static final String DAILY_REPORT_EXPORT_JRXML_PATH = "dailyReport";
    //Status

    public static final int DAILY_REPORT_STATUS_NEW_CREATED = 0;
    public static final int DAILY_REPORT_STATUS_NOT_COMPLETED = 1;
    public static final int DAILY_REPORT_STATUS_COMPLETED = 2;

    /**
     * A full A4 page is 595 × 842 points; both values sit 57 points under it.
     */
    public static final int REPORT_SIZE_A4_HEIGHT = 785;
    public static final int REPORT_SIZE_A4_WIDTH = 538;

    // Business Information Table - Material-Category-BOM

    public static final int MATERIAL_BIA_REF_NO_START = 8000;
    /**
     * The first field of each block reuses that block's START number and the last reuses its END,
     * so the blocks sit back to back with each START equal to the previous END + 1. Adding a field
     * to one block means raising its END and renumbering every later block.
     */
    public static final int MATERIAL_BIA_MATERIAL_KEY = 8000;
    public static final int MATERIAL_BIA_MATERIAL_ID = 8001;
    public static final int MATERIAL_BIA_MATERIAL_INSTANCE_KEY = 8002;
    public static final int MATERIAL_BIA_MATERIAL_NO = 8003;
    public static final int MATERIAL_BIA_NAME = 8004;
    public static final int MATERIAL_BIA_REVISION = 8005;
    public static final int MATERIAL_BIA_PUBLISHED_AT = 8006;
    public static final int MATERIAL_BIA_PUBLISHED_BY = 8007;
    public static final int MATERIAL_BIA_PUBLISHED_DESC = 8008;
    public static final int MATERIAL_BIA_STATUS = 8009;
    public static final int MATERIAL_BIA_LAST_MODIFIED_AT = 8010;
    public static final int MATERIAL_BIA_NAME_ON_INVOICE = 8011;
    public static final int MATERIAL_BIA_MODEL = 8012;
    public static final int MATERIAL_BIA_MANUFACTURER = 8013;
    public static final int MATERIAL_BIA_MANUFACTURER_LOCATION = 8014;
    public static final int MATERIAL_BIA_UNIT = 8015;
    public static final int MATERIAL_BIA_PRICE_PER_UNIT = 8016;
    public static final int MATERIAL_BIA_UNIT_PER_PACKAGE = 8017;
    public static final int MATERIAL_BIA_BASIC_QUANTITY = 8018;
    public static final int MATERIAL_BIA_LEAD_TIME = 8019;
    public static final int MATERIAL_BIA_WARRANTY_DURATION = 8020;
    public static final int MATERIAL_BIA_MAINTENANCE_CYCLE = 8021;
    public static final int MATERIAL_BIA_IS_CURRENT_FLAG = 8022;
    public static final int MATERIAL_BIA_NOTE = 8023;
    /**
     * END repeats the last field's number, 8023, which is why the category block has to begin at
     * 8024.
     */
    public static final int MATERIAL_BIA_REF_NO_END = 8023;

    public static final int MATERIAL_CATEGORY_BIA_REF_NO_START = 8024;
    public static final int MATERIAL_CATEGORY_BIA_CATEGORY_KEY = 8024;
    public static final int MATERIAL_CATEGORY_BIA_PARENT_OBJ_KEY = 8025;
    public static final int MATERIAL_CATEGORY_BIA_NAME = 8026;
    public static final int MATERIAL_CATEGORY_BIA_NOTE = 8027;
    public static final int MATERIAL_CATEGORY_BIA_IS_DELETE_FLAG = 8028;
    public static final int MATERIAL_CATEGORY_BIA_SEQ_NO = 8029;
    public static final int MATERIAL_CATEGORY_BIA_CATEGORY_ID = 8030;
    /**
     * END repeats 8030, so the BOM block begins at 8031: 8030 − 8024 + 1 = 7 category fields.
     */
    public static final int MATERIAL_CATEGORY_BIA_REF_NO_END = 8030;

    public static final int BOM_BIA_REF_NO_START = 8031;
    public static final int BOM_BIA_SUBITEM_INSTANCE_KEY = 8031;
    public static final int BOM_BIA_SUBITEM_KEY = 8032;
    public static final int BOM_BIA_SUBITEM_INSTANCE_ID = 8033;
    public static final int BOM_BIA_SUBITEM_REVISION = 8034;
    public static final int BOM_BIA_SUBITEM_NO = 8035;
    public static final int BOM_BIA_SUBITEM_NAME = 8036;
    public static final int BOM_BIA_SUBITEM_STATUS = 8037;
    public static final int BOM_BIA_SUBITEM_UNIT = 8038;
    public static final int BOM_BIA_PRICE_PRE_UNIT = 8039;
    public static final int BOM_BIA_QUANTITY = 8040;
    public static final int BOM_BIA_DESC = 8041;
    public static final int BOM_BIA_NOTE = 8042;
    public static final int BOM_BIA_REF_NO_END = 8042;


    /**
     * Ranges are inclusive at both ends, hence the + 1: 8023 − 8000 + 1 = 24. These counts are
     * right only while every number from START to END is used exactly once.
     */
    public static final int MATERIAL_BIA_COUNT = MATERIAL_BIA_REF_NO_END - MATERIAL_BIA_REF_NO_START + 1; // 24
    public static final int MATERIAL_CATEGORY_BIA_COUNT = MATERIAL_CATEGORY_BIA_REF_NO_END - MATERIAL_CATEGORY_BIA_REF_NO_START + 1; // 7
    public static final int BOM_BIA_COUNT = BOM_BIA_REF_NO_END - BOM_BIA_REF_NO_START + 1; // 12
    /**
     * Despite the name, this spans all three blocks: material 8000–8023, category 8024–8030 and
     * BOM 8031–8042, ascending with no gaps. Its length, 24 + 7 + 12 = 43, becomes
     * MATERIAL_AND_BOM_BIA_COUNT.
     */
    public static final int[] MATERIAL_BIA = {MATERIAL_BIA_MATERIAL_KEY, MATERIAL_BIA_MATERIAL_ID, MATERIAL_BIA_MATERIAL_INSTANCE_KEY,
            MATERIAL_BIA_MATERIAL_NO, MATERIAL_BIA_NAME, MATERIAL_BIA_REVISION,
            MATERIAL_BIA_PUBLISHED_AT, MATERIAL_BIA_PUBLISHED_BY, MATERIAL_BIA_PUBLISHED_DESC, MATERIAL_BIA_STATUS,
            MATERIAL_BIA_LAST_MODIFIED_AT, MATERIAL_BIA_NAME_ON_INVOICE, MATERIAL_BIA_MODEL,
            MATERIAL_BIA_MANUFACTURER, MATERIAL_BIA_MANUFACTURER_LOCATION, MATERIAL_BIA_UNIT,
            MATERIAL_BIA_PRICE_PER_UNIT, MATERIAL_BIA_UNIT_PER_PACKAGE, MATERIAL_BIA_BASIC_QUANTITY,
            MATERIAL_BIA_LEAD_TIME, MATERIAL_BIA_WARRANTY_DURATION, MATERIAL_BIA_MAINTENANCE_CYCLE,
            MATERIAL_BIA_IS_CURRENT_FLAG, MATERIAL_BIA_NOTE,
            MATERIAL_CATEGORY_BIA_CATEGORY_KEY, MATERIAL_CATEGORY_BIA_PARENT_OBJ_KEY, MATERIAL_CATEGORY_BIA_NAME,
            MATERIAL_CATEGORY_BIA_NOTE, MATERIAL_CATEGORY_BIA_IS_DELETE_FLAG,
            MATERIAL_CATEGORY_BIA_SEQ_NO, MATERIAL_CATEGORY_BIA_CATEGORY_ID,
            BOM_BIA_SUBITEM_INSTANCE_KEY, BOM_BIA_SUBITEM_KEY, BOM_BIA_SUBITEM_INSTANCE_ID,
            BOM_BIA_SUBITEM_REVISION, BOM_BIA_SUBITEM_NO, BOM_BIA_SUBITEM_NAME,
            BOM_BIA_SUBITEM_STATUS, BOM_BIA_SUBITEM_UNIT,
            BOM_BIA_PRICE_PRE_UNIT, BOM_BIA_QUANTITY, BOM_BIA_DESC, BOM_BIA_NOTE};
    public static final int MATERIAL_AND_BOM_BIA_COUNT = MATERIAL_BIA.length;
    /**
     * Parallel to MATERIAL_BIA: entry i here names the field whose number is MATERIAL_BIA[i], so
     * both arrays hold 43 entries in the same order. Insert or remove in both at the same index,
     * and keep each key as written, e.g. "price_pre_unit" pairs with MATERIAL_BIA_PRICE_PER_UNIT.
     */
    public static final String[] FORMSETTING_KEYS_OF_METERIAL_BIA = {"material_key", "material_id", "material_instance_key", "material_no", "material_name", "revision",
            "published_at", "published_by", "published_desc", "status",
            "last_modified_at", "name_on_invoice", "model",
            "manufacturer", "manufacturer_location", "unit",
            "price_pre_unit", "unit_pre_package", "basic_quantity",
            "lead_time", "warranty_duration", "maintenance_cycle",
            "is_current_flag", "material_note", "category_key",
            "parent_obj_key", "category_name", "category_note",
            "is_delete_flag", "category_seq_no", "category_id",
            "subitem_instance_key", "subitem_key", "subitem_instance_id",
            "subitem_revision", "subitem_no", "subitem_name",
            "subitem_status", "subitem_unit",
            "bom_price_pre_unit", "bom_quantity", "bom_desc", "bom_note"};

    /**
     * As a Java regex, ".*CODE.*" matches a whole string only if it contains upper-case CODE, e.g.
     * "ITEM_CODE_1" but not "item_code". The dot does not match line breaks by default, so a value
     * containing a newline does not match.
     */
    public static String BATCH_EXCEL_CONST_CODE_PATTERN = ".*CODE.*";
    /**
     * Shares the value 0 with MATERIAL_STATUS_PENDING_CHANGE; the two belong to separate groups
     * and are not interchangeable.
     */
    public static final int MATERIAL_BIA_SET = 0;
    public static final int MATERIAL_STATUS_PENDING_CHANGE = 0;
    public static final int MATERIAL_STATUS_PUBLISHED = 1;
    public static final int MATERIAL_STATUS_INVALID = 2;
    public static final int MATERIAL_STATUS_DISABLED = 3;
    public static final int MATERIAL_STATUS_DELETED = 4;

    //Attachment cmd
    public static final String CMD_ATTACHMENT_VIEW_ATTACHMENTS = "attachment_view_attachments";
    public static final String CMD_ATTACHMENT_VIEW_ATTACHMENT = "attachment_view_attachment";
    public static final String CMD_ATTACHMENT_CREATE_ATTACHMENT = "attachment_create_attachment";
    public static final String CMD_ATTACHMENT_DELETE_ATTACHMENT = "attachment_delete_attachment";
    public static final String CMD_ATTACHMENT_DOWNLOAD_ATTACHMENT = "attachment_download_attachment";
    public static final String CMD_ATTACHMENT_PREVIEW_ATTACHMENT = "attachment_preview_attachment";

    public static final String CMD_MEETING_ATTACHMENT_DOWNLOAD_ATTACHMENT = "meeting_attachment_download_attachment";
    public static final String CMD_MEETING_ATTACHMENT_PREVIEW_ATTACHMENT = "meeting_attachment_preview_attachment";

    public static final String ATTACHMENT_FOLDER_NAME = "attachments";

    //Attachment 格式化ID所使用
    public static final String ATTACHMENT_GEN_KEY = "attachment_obj_key";

    /**
     * Must equal the number of column indices below, 0 to 4; adding a sixth column needs both a
     * new index and this count raised to 6.
     */
    public static final int DAILY_REPORT_CONTRACT_IMPORT_FIELD_NUMBER = 5;
    public static final int DAILY_REPORT_CONTRACT_IMPORT_FIELD_ORDER_INDEX_OF_NUMBER = 0;
    public static final int DAILY_REPORT_CONTRACT_IMPORT_FIELD_ORDER_INDEX_OF_ITEM = 1;
    public static final int DAILY_REPORT_CONTRACT_IMPORT_FIELD_ORDER_INDEX_OF_UNIT = 2;
    public static final int DAILY_REPORT_CONTRACT_IMPORT_FIELD_ORDER_INDEX_OF_CONTRACT = 3;
    public static final int DAILY_REPORT_CONTRACT_IMPORT_FIELD_ORDER_INDEX_OF_PRICE = 4;

    /**
     * Equals the number of rules RULE_ONE to RULE_TEN, whose values are the indices 0 to 9.
     */
    public static final int DAILY_REPORT_CONTRACT_RULES = 10;
    public static final int DAILY_REPORT_CONTRACT_CODE_RULE_ALPHABET = 26;

    public static final int DAILY_REPORT_CONTRACT_RULE_ONE = 0; // 工項編碼：純數字，無符號
    public static final int DAILY_REPORT_CONTRACT_RULE_TWO = 1;
    public static final int DAILY_REPORT_CONTRACT_RULE_THREE = 2;
    public static final int DAILY_REPORT_CONTRACT_RULE_FOUR = 3;
    public static final int DAILY_REPORT_CONTRACT_RULE_FIVE = 4;
    public static final int DAILY_REPORT_CONTRACT_RULE_SIX = 5;
    public static final int DAILY_REPORT_CONTRACT_RULE_SEVEN = 6;
    public static final int DAILY_REPORT_CONTRACT_RULE_EIGHT = 7;
    public static final int DAILY_REPORT_CONTRACT_RULE_NINE = 8;
    public static final int DAILY_REPORT_CONTRACT_RULE_TEN = 9;

    /**
     * Each type is the previous one plus one, giving PERIOD = 1, COMMA = 2, DASH = 3. 0 is none of
     * them, and changing PERIOD shifts the other two.
     */
    public static final int DAILY_REPORT_CONTRACT_TYPE_PERIOD = 1;
    public static final int DAILY_REPORT_CONTRACT_TYPE_COMMA = DAILY_REPORT_CONTRACT_TYPE_PERIOD + 1;
    public static final int DAILY_REPORT_CONTRACT_TYPE_DASH = DAILY_REPORT_CONTRACT_TYPE_COMMA + 1;

    public static final int DAILY_REPORT_CONTRACT_ID = 0;
    public static final int DAILY_REPORT_CONTRACT_PARENT_ID = 1;

    // Kanban
    public static final String CMD_KANBAN = "p_kanban";

    /* 各頁面或功能使用到的編碼 */
    // 文件、相簿文件夾
    public static final String FOLDER_TYPE_DOCUMENT = "Doc";
    public static final String FOLDER_TYPE_PHOTO = "Photo";
    //  文件、相簿編碼
    public static final String FOLDER_TYPE_DATA_ITEM = "DI";
    public static final String FOLDER_TYPE_ISSUE = "Form";

    // 文件管理
    public static final String CMD_FOLDER_DOCUMENT = "p_folder_document"; // 工作協作_文件協作
    public static final String CMD_FOLDER_PHOTO = "p_folder_photo"; // 工作協作_相簿管理

    // 任務文件 (舊)
    public static final String CMD_TASK_FOLDER_LIST = "p_task_folder_list"; // 展開任務 - 檔案管理 (files, 用於舊版的任務檔案夾)

    public static final String CMD_PDOC_FOLDER_MANAGEMENT = "pd_folder_management"; // 檔案管理 (新增文件夾, 目錄)
    public static final String CMD_PDOC_FOLDER_MANAGEMENT_KENDO = "pd_folder_management_k"; // 檔案管理 (新增文件夾, 目錄)
    public static final String CMD_PDOC_VIEW_PHOTO_FOLDER = "p_view_photo_folder"; // 文件夾
    public static final String CMD_PDOC_FOLDER_MANAGEMENT_FOLDER_DETAIL = "pd_folder_management_folder_detail"; // 檔案管理 詳細資料
    public static final String CMD_PDOC_FOLDER_MANAGEMENT_FOLDER_LOG = "pd_folder_management_folder_log"; // 檔案管理 日誌
    public static final String CMD_PDOC_FOLDER_MANAGEMENT_FOLDER_DATA = "pd_folder_management_folder_data"; // 檔案管理 文件夾下檔案
    public static final String CMD_DOC_FOLDER_FOLDER_DATA = "doc_base_folder_data"; // 檔案管理 文件夾下檔案
    public static final String CMD_PDOC_FOLDER_MANAGEMENT_SET_FOLDER_TASK = "pd_folder_management_set_folder_task"; // 對應到節點 (文件夾)
    public static final String CMD_PDOC_MOVE_TO_FOLDER = "pd_move_to_folder"; // 放到文件夾
    public static final String CMD_PDOC_MOVE_DOC_TO_FOLDER = "pd_move_doc_to_folder"; // 放到文件夾
    public static final String CMD_PDOC_MOVE_PHOTO_TO_FOLDER = "pd_move_photo_to_folder";
    public static final String CMD_PDOC_DO_MOVE_PHOTO_TO_FOLDER = "pd_do_move_photo_to_folder";

    // 任務文件 (新)
    public static final String CMD_PDOC_MANAGEMENT_TASK2 = "pd_management_task2"; // 新增檔案 (新)
    public static final String CMD_PDOC_MANAGEMENT_TASK3 = "pd_management_task3"; // 編輯檔案 (新)
    public static final String CMD_PDOC_MANAGEMENT_TASK4 = "pd_management_task4"; // 查看檔案 (新)
    public static final String CMD_PDOC_MANAGEMENT_TASK6 = "pd_management_task6"; // 文件資訊頁 (新)
    public static final String CMD_PDOC_MANAGEMENT_TASK7 = "pd_management_task7"; // 檔案日誌 (新)

    // 多工作列表
    public static final String CMD_HOMEPAGE = "homepage"; // 首頁
    public static final String CMD_WORKSHEET_APPLICATION = "worksheet_application"; // 工單應用

    public static final String CMD_WORKSHEET_OVERVIEW = "worksheet_overview";  // 工單總覽 (最後畫面是多工作清單)
    public static final String CMD_WORKSHEET = "worksheet";  // 工單列表 (打開個別工單列表)

    public static final String CMD_WSA_VIEW_WORKSHEET = "wsa_view_worksheet";  // 工單列表 (打開個別工單列表)

    public static final String CMD_WORKSHEET_VIEW_CONFIG = "ws_view_config";  // 查看工單資訊 ViewConfig Fields
    public static final String CMD_WORKSHEET_VIEW_INFO = "ws_view_info";  // 查看工單資訊
    public static final String CMD_WORKSHEET_EDIT_INFO = "ws_edit_info";  // 編輯工單資訊
    public static final String CMD_WORKSHEET_UPDATE_INFO = "ws_update_info";  // 更新工單資訊
    public static final String CMD_WORKSHEET_DO_UPDATE_INFO = "ws_do_update_info";  // 編輯工單資訊

    // 主資料 (製程資訊)
    public static final String UDA_NAME_LOCALE_TAIWAN = "tw"; // 台灣
    public static final String UDA_NAME_LOCALE_CHINA = "cn"; // 大陸, 簡體
    public static final String UDA_NAME_LOCALE_ENGLISH = "en"; // 英文

    public static final String MASTERDATA_BIA_SUMMARY_TW = "md_bia_summary_tw"; // 台灣
    public static final String MASTERDATA_BIA_SUMMARY_CN = "md_bia_summary_cn"; // 大陸, 簡體
    public static final String MASTERDATA_BIA_SUMMARY_EN = "md_bia_summary_en"; // 英文

    // 工單自定義資料欄位管理
    public static final String CMD_WSUDA_VIEW_MASTERDATA_UDAS = "wsu_view_masterdata_udas";  // 主資料自定義欄位管理
    public static final String CMD_WSUDA_VIEW_WORKSHEET_UDAS = "wsu_view_worksheet_udas";  // 工單自定義欄位管理
    public static final String CMD_WSUDA_ADD_UDA = "wsu_add_uda";
    public static final String CMD_WSUDA_DO_ADD_UDA = "wsu_do_add_uda";
    public static final String CMD_WSUDA_UPDATE_UDA = "wsu_update_uda";
    public static final String CMD_WSUDA_DO_UPDATE_UDA = "wsu_do_update_uda";
    public static final String CMD_WSUDA_DELETE_UDA = "wsu_del_uda";
    public static final String CMD_WORKSHEET_SET_FIELD_DISPLAY_ORDER = "ws_set_field_display_order";
    public static final String CMD_WORKSHEET_DO_SET_FIELD_DISPLAY_ORDER = "ws_do_set_field_display_order";
    public static final String CMD_WORKSHEET_SET_MASTERDATA_UDA_KEY_INDEX = "ws_set_masterdata_uda_key_index"; // 主資料指定KEY

    // BIA
    public static final String CMD_WSBIA_VIEW_WORKSHEET_BIAS = "wsu_view_worksheet_bias";
    public static final String CMD_WSBIA_ENABLE_WORKSHEET_BIAS = "wsu_enable_worksheet_bias";
    public static final String CMD_WSBIA_VIEW_MASTERDATA_BIAS = "wsu_view_masterdata_bias";
    public static final String CMD_WSBIA_ENABLE_MASTERDATA_BIAS = "wsu_enable_masterdata_bias";

}
