package com.fenmetia.tm.app;

import java.util.Set;

/**
 * Constants for UDA and PDA aggregates, API exception codes, paths, team and license types,
 * numbering and versioning, uploads, reports, and document delivery commands and settings.
 */
public class AppConstants {
	/**
	 * user defined attribute aggregates
	 */
    public static final String CMD_TASK_UDA_AGGREGATE_TYPE_MIN = "min";
    public static final String CMD_TASK_UDA_AGGREGATE_TYPE_MAX = "max";

    /**
     * Action codes are short lowercase strings compared by value, so "del" and "aga" must be
     * matched exactly.
     */
    public static final String AGGREGATE_ACTION_ADD = "add";
    public static final String AGGREGATE_ACTION_DELETE = "del";
    public static final String AGGREGATE_ACTION_AGAINST = "aga";

    /**
     * These indexes start at 0, while the topic indexes below start at 1. The UDA number sits at
     * index 1 in both.
     */
    public static final int CMD_TASK_UDA_AGGREGATE_TYPE = 0;
    public static final int CMD_TASK_UDA_AGGREGATE_UDA_NO = 1;

    public static final int TOPIC_UDA_AGGREGATE_UDA_NO = 1;
    public static final int TOPIC_UDA_AGGREGATE_KEY = 2;

    // for updating all uda with aggregates
    public static final String UPDATE_ALL_AGGREGATE_UDA = "all";

    // for update task parent's uda
    public static final int UPDATE_TASK_PARENT_AGGREGATE_UDA = 0;

    // for update topic parent's uda
    public static final int UPDATE_TOPIC_PARENT_AGGREGATE_UDA = 1;

    // for update project's uda
    public static final int UPDATE_PROJECT_AGGREGATE_UDA = 2;

    /**
     * All API exception codes are negative and distinct. Unknown errors use -900, kept apart from
     * the validation, server and authentication codes.
     */
    public static final int API_VALIDATION_EXCEPTION_CODE  = -100;
    public static final int API_SERVER_EXCEPTION_CODE = -200;
    public static final int API_AUTHENTICATION_EXCEPTION_CODE = -300;
    public static final int API_UNKNOWN_EXCEPTION_CODE = -900;

    /**
     * The literal "\\" is a single backslash character. ALL_PATH and TASK_WBS_PATH hold the same
     * value, so code comparing strings cannot tell which constant a path came from.
     */
    public static final String ALL_PATH = "\\";
    public static final String TASK_WBS_PATH = "\\";

    /**
     * The doubled backslash in the Java source becomes one backslash in the pattern. The first
     * character must be an ASCII letter, underscore or hyphen.
     */
    public static final String ID_NAMING_RULE = "^[A-Za-z_-][\\.-_A-Za-z0-9]*";

    public static final String ALL_TIME_ZERO_STYLE = "-";
    /**
     * resource assignment
     */
    public static final int RESOURCE_POINT = 1;

    //for team management
    public static final int TEAM_FORM_TYPE_OBS = 1;
    public static final int TEAM_FORM_TYPE_EXTERNAL_OBS = 2;
    public static final int TEAM_FROM_TYPE_RBS = 3;
    public static final int TEAM_FORM_TYPE_USER_GROUP = 4;

    public static final int TEAM_USER_AUTH_PROJECT_MANGE = 1;
    public static final int TEAM_USER_AUTH_TEAM_WORK = 2;
    public static final int TEAM_USER_AUTH_TEAM_BROWSE = 3;
    public static final int TEAM_USER_AUTH_PROJECT_ADMIN = 4;

    public static final String CMD_ADD_PROJECT_TEAM_OBS_TREE = "p_add_proje_team_obs_tree";

    public static final int CMD_ADD_RT_TIME_MIN = 1;
    public static final int CMD_ADD_RT_TIME_MAX = 24;

    /*for project UDA*/
    public static final int SORT_TYPE_FOR_UDA = 1;
    public static final int SORT_TYPE_FOR_PDA = 2;
    public static final int SORT_TYPE_FOR_SYSTEM_UDA = 3;
    /**
     * HIGH_TO_LOW is the negation of LOW_TO_HIGH, so either value turns into the other by a change
     * of sign.
     */
    public static final int SORT_TYPE_HIGH_TO_LOW = -1;
    public static final int SORT_TYPE_LOW_TO_HIGH = 1;

    /**
     * user license type
     */
    public static final String USER_LICENSE_TYPE_NAMED = "N"; 
    public static final String USER_LICENSE_TYPE_FLOATING = "F"; 
    
    public static final String EPM_USER_LICENSE_TYPE_NAMED = "EPM_N"; 
    public static final String EPM_USER_LICENSE_TYPE_FLOATING = "EPM_F";
    
    public static final String EWORKSHEET_USER_LICENSE_TYPE_NAMED = "EWORKSHEET_N"; 
    public static final String EWORKSHEET_USER_LICENSE_TYPE_FLOATING = "EWORKSHEET_F";
    
    public static final String EZDOC_USER_LICENSE_TYPE_NAMED = "EZDOC_N"; 
    public static final String EZDOC_USER_LICENSE_TYPE_FLOATING = "EZDOC_F";
    
    public static final String EKBAN_USER_LICENSE_TYPE_NAMED = "EKBAN_N"; 
    public static final String EKBAN_USER_LICENSE_TYPE_FLOATING = "EKBAN_F";

    public static final String DOCEX_USER_LICENSE_TYPE_NAMED = "DOCEX_N"; 
    public static final String DOCEX_USER_LICENSE_TYPE_FLOATING = "DOCEX_F";
    
    public static final String EZCLOCK_USER_LICENSE_TYPE_NAMED = "EZCLOCK_N"; 
    public static final String EZCLOCK_USER_LICENSE_TYPE_FLOATING = "EZCLOCK_F";
    
    public static final String MEETING_USER_LICENSE_TYPE_NAMED = "MEETING_N"; 
    public static final String MEETING_USER_LICENSE_TYPE_FLOATING = "MEETING_F";
    
    
    /**
     * Immutable set built once at class load. Set.of throws on a duplicate or null element, so
     * each module constant must be distinct and non-null. The plain USER_LICENSE_TYPE_NAMED value
     * "N" is not a member; only the module-prefixed codes ending in "_N" are.
     */
    public static final Set<String> LICENSE_TYPE_NAMED_OF_MODULE = Set.of(EPM_USER_LICENSE_TYPE_NAMED,
    		EWORKSHEET_USER_LICENSE_TYPE_NAMED,EZDOC_USER_LICENSE_TYPE_NAMED,EKBAN_USER_LICENSE_TYPE_NAMED,
    		DOCEX_USER_LICENSE_TYPE_NAMED,EZCLOCK_USER_LICENSE_TYPE_NAMED,MEETING_USER_LICENSE_TYPE_NAMED
    		);

    /**
     * Same rules as the named set: a duplicate fails class initialization. The plain "F" type is
     * not a member, only the module codes ending in "_F".
     */
    public static final Set<String> LICENSE_TYPE_FLOATING_OF_MODULE = Set.of(EPM_USER_LICENSE_TYPE_FLOATING, 
    		EWORKSHEET_USER_LICENSE_TYPE_FLOATING,EZDOC_USER_LICENSE_TYPE_FLOATING,EKBAN_USER_LICENSE_TYPE_FLOATING,DOCEX_USER_LICENSE_TYPE_FLOATING,
    		EZCLOCK_USER_LICENSE_TYPE_FLOATING,MEETING_USER_LICENSE_TYPE_FLOATING
    		);
    
    /**
     * user defined attribute set type
     */
    public static final int UdaSet0UniqueConstraint = 0;
    public static final int UdaSet1UniqueConstraint = 1;
    public static final int UdaSet2UniqueConstraint = 2;
    public static final int UdaSet3UniqueConstraint = 3;
    public static final int UdaSet4UniqueConstraint = 4;
    /**
     * No set type 5 is defined here; the numbering jumps from 4 to 6.
     */
    public static final int UdaSet6UniqueConstraint = 6;
    public static final int UdaSet7UniqueConstraint = 7;



    /**         列表复合主键的排序字符    */
    public static final String COMPOSED_KEY_SLIPTER_STRING = ", ";

    /**
     * number style
     */
    public static final char NUMBER_STYLE_COMMA = ',';
    
    

    /**
     * version rule
     */
    public static final String CMD_PROJ_VIEW_VERSION_RULES = "p_view_version_rules";
    public static final String CMD_PROJ_EDIT_VERSION_RULES = "p_edit_version_rules";
    public static final String CMD_PROJ_DO_EDIT_VERSION_RULES = "p_do_edit_version_rules";
    public static final String CMD_PROJ_ENABLE_VERSION_RULES = "p_enable_version_rules";
    public static final String CMD_PROJ_VIEW_ALL_VERSION_RULES = "p_view_all_version_rules";

    /**
     * docu numbering scheme
     */
    public static final String CMD_PROJ_EDIT_NUMBERING_SCHEMES = "p_edit_numbering_schemes";
    public static final String CMD_PROJ_DO_EDIT_NUMBERING_SCHEMES = "p_do_numbering_schemes";
    /**
     * Negative values here are markers, not real numbers. -1 appears as SN_INIT, KMS_UNUSED_SCHEME
     * and GEN_NONE, so a -1 has meaning only relative to the field it was read from.
     */
    public static final int NUMBERING_SCHEME_SN_INIT = -1;
    /**
     * 0 marks the root and is kept apart from the negative markers below it.
     */
    public static final int NUMBERING_SCHEME_KMS_KM_ROOT = 0;
    public static final int NUMBERING_SCHEME_KMS_UNUSED_SCHEME = -1;
    public static final int NUMBERING_SCHEME_KMS_NO_KM = -2;
    public static final int NUMBERING_SCHEME_GEN_NONE = -1;
    public static final int NUMBERING_SCHEME_GEN_INHERIT = -2;

    public static final int NUMBERING_SCHEME_TOTAL_STRING_LENGTH = 100;

    /**
     * project and km docu version mapping
     */
    public static final int VERSION_MAPPING_KM_ROOT_KEY = 0;
    /**
     * Uses the same 0 root, -1 and -2 layout as the KMS numbering scheme markers above. The -1 and
     * -2 also match VERSION_DEF_NONE and VERSION_DEF_EXTEND, so these values are not unique across
     * groups.
     */
    public static final int VERSION_MAPPING_NO_DOCS = -1;
    public static final int VERSION_MAPPING_NOT_KM_DOCS = -2;

    /**
     * version definitions
     */
    public static final int VERSION_DEF_NONE = -1;
    public static final int VERSION_DEF_EXTEND = -2;

    public static final String PREVIOUS_DOC_VERSION = "PreviousVersion";
    public static final String PREVIOUS_NEXT_DOC_VERSION = "PreviousNextVersion";
    public static final String CURRENT_DOC_VERSION = "CurrentVersion";
    public static final String DRAFT_DOC_VERSION = "DraftVersion";
    public static final String OFFICIAL_DOC_VERSION = "OfficialVersion";

    /**
     * project docu upload single file
     */
    public static final String CMD_UPLOAD_SINGLE_FILE = "pd_upd_single_file";
    public static final String CMD_DO_UPLOAD_SINGLE_FILE = "pd_do_upd_single_file";
    /**
     * 0 adds a file and 1 updates one.
     */
    public static final int UPLOAD_SINGLE_FILE_ADD = 0;
    public static final int UPLOAD_SINGLE_FILE_UPDATE = 1;


    /**
     * report viewer and export types
     */
    public static final int CMD_VIEWER_JR = 0;
    public static final int CMD_EXPORT_HTM = 1;
    public static final int CMD_EXPORT_RTF = 2;
    public static final int CMD_EXPORT_CVS = 3;
    public static final int CMD_EXPORT_XLS = 4;
    public static final int CMD_EXPORT_JXL = 5;
    public static final int CMD_EXPORT_PDF = 6;
    public static final int CMD_EXPORT_XML = 7;
    /**
     * The Jasper print values start at 100, outside the viewer and export range 0 to 7, so they
     * never collide with a viewer or export type.
     */
    public static final int JASPER_PRINT = 100;
    public static final int JASPER_PRINT_LIST = 101;

    /**
     * for transmittal report print
     */
    public static final int TRANSMITTAL_REPORT_PRINT_VIEW_STYLE_1 = 1;
    public static final int TRANSMITTAL_REPORT_PRINT_VIEW_STYLE_2 = 2;
    public static final int TRANSMITTAL_REPORT_PRINT_VIEW_STYLE_3 = 3;
    public static final int TRANSMITTAL_REPORT_PRINT_VIEW_STYLE_4 = 4;


    /**
     *  project multi docu transition name constants
     */
    public static final String REPORTS_DIR_NAME_TRANSMITTO = "transmittal";
    public static final String REPORTS_DIR_NAME_DRAWING_LIST_REPORT = "drawinglist";
    
    /**
     *  report resources and file extensions
     */
    public static final String SYSTEM_REPORTS_RESOURCE_PATH = "jasperreports";
    public static final String SYSTEM_WORD_REPORTS_RESOURCE_PATH = "word_reports";
    public static final String JASPER_REPORT_FILE_SUB_NAME_JRXML = "jrxml";
    public static final String WORD_TEMPLATE_REPORT_FILE_SUB_NAME = "docx";
    public static final String JASPER_REPORT_FILE_SUB_NAME_WM = "wm";
    /**
     * Extensions are stored without a leading dot, jrxml first, then wm. The final keyword fixes
     * only the array reference, not its elements.
     */
    public static final String[] JASPER_REPORT_FILE_SUB_NAME_ARRAY = new String[]{JASPER_REPORT_FILE_SUB_NAME_JRXML,JASPER_REPORT_FILE_SUB_NAME_WM};

    /**
     *  document action
     */
    public static final int DOC_ACTION_MOVE = 0;
    public static final int DOC_ACTION_ARCHIVED = 1;
    public static final int DOC_ACTION_FREEZE = 2;
    public static final int DOC_ACTION_EDIT = 3;

    /**
     *  basic true && false
     */
    public static final int TRUE = 1;
    /**
     * Plain int flags, 1 for true and 0 for false, not Java booleans.
     */
    public static final int FALSE = 0;
    
    /**
     *  document authorize function
     */
    public static final int AUTHOR_MODIFY_ATTRIBUTE = 15;
    public static final int AUTHOR_UPLOAD_FILE = 14;
    public static final int AUTHOR_DOWNLOAD_FILE = 13;
    public static final int AUTHOR_OTHER_ACTION = 12;
    public static final int PROJECT_MANAGER_MODIFY_ATTRIBUTE = 11;
    public static final int PROJECT_MANAGER_UPLOAD_FILE = 10;
    public static final int PROJECT_MANAGER_DOWNLOAD_FILE = 9;
    public static final int PROJECT_MANAGER_OTHER_ACTION = 8;
    public static final int DOCUMENT_OWNER_MODIFY_ATTRIBUTE = 7;
    public static final int DOCUMENT_OWNER_UPLOAD_FILE = 6;
    public static final int DOCUMENT_OWNER_DOWNLOAD_FILE = 5;
    public static final int DOCUMENT_OWNER_OTHER_ACTION = 4;
    public static final int OTHERS_MODIFY_ATTRIBUTE = 3;
    public static final int OTHERS_UPLOAD_FILE = 2;
    public static final int OTHERS_DOWNLOAD_FILE = 1;
    public static final int OTHERS_OTHER_ACTION = 0;
    
    /**
     * Computed when the class is initialized. Set.of rejects duplicate elements with
     * IllegalArgumentException, so two authorization constants sharing a value would make loading
     * this class fail. With the sixteen distinct values 0 to 15, the size is 16. A new
     * authorization constant is counted only if it is also added to this set.
     */
    public static final int NUMBER_OF_CHOICE = Set.of(AUTHOR_MODIFY_ATTRIBUTE, AUTHOR_UPLOAD_FILE,
    		AUTHOR_DOWNLOAD_FILE,AUTHOR_OTHER_ACTION,PROJECT_MANAGER_MODIFY_ATTRIBUTE,
    		PROJECT_MANAGER_UPLOAD_FILE,PROJECT_MANAGER_DOWNLOAD_FILE,
    		PROJECT_MANAGER_OTHER_ACTION,DOCUMENT_OWNER_MODIFY_ATTRIBUTE,
    		DOCUMENT_OWNER_UPLOAD_FILE,DOCUMENT_OWNER_DOWNLOAD_FILE,
    		DOCUMENT_OWNER_OTHER_ACTION,OTHERS_MODIFY_ATTRIBUTE,
    		OTHERS_UPLOAD_FILE,OTHERS_DOWNLOAD_FILE,OTHERS_OTHER_ACTION
    		).size();

    /**
     * plugin strings
     */
    public static final String PLUGINS_ROOT_DIR_NAME = "plugins";
    public static final String PLUGINS_CONFIG_XML_NAME = "config.xml";
    
    /**
     *    -----------------------------  for document delivery start ---------------------------------
     */

    public static final String CMD_PROJ_DOC_DELIVERY_CONFIGURE = "p_doc_delivery_configure";
    public static final String CMD_PROJ_DOC_DELIVERY_SETTING = "p_doc_delivery_setting";
    public static final String CMD_PROJ_DOC_DELIVERY_SETTING_SAVE_DATA = "p_doc_delivery_setting_save_data";

    public static final String CMD_DOC_DELIVERY_OUT_BOUND_FOR_HOMEPAGE_QUERY_DATA = "doc_delivery_outbound";
    public static final String CMD_DOC_DELIVERY_IN_BOUND_FOR_HOMEPAGE_QUERY_DATA = "doc_delivery_inbound";
    public static final String  CMD_DOC_DELIVERY = "doc_delivery";
    public static final String CMD_DOC_DELIVERY_XLS = "doc_delivery_xls";
    public static final String CMD_PROJ_DOC_DELIVERY_XLS = "p_doc_delivery_xls";
    public static final String CMD_DOC_IN_SAMPLE_XLS = "doc_in_sample_xls";
    public static final String CMD_DOC_OUT_SAMPLE_XLS = "doc_out_sample_xls";

    public static final String CMD_IMPORT_DOC_IN_FROM_XLS = "import_doc_in_from_xls";
    public static final String CMD_IMPORT_DOC_OUT_FROM_XLS = "import_doc_out_from_xls";

    public static final String CMD_DOC_DELIVERY_RECEIPT = "doc_delivery_receipt";
    public static final String CMD_DOC_DELIVERY_DISPATCH = "doc_delivery_dispatch";
    public static final String CMD_PROJ_DOC_DELIVERY = "p_doc_delivery";

    public static final String CMD_PROJ_DOC_DELIVERY_IN_XLS_KENDO = "p_doc_in_upload_xls_k";
    public static final String CMD_PROJ_DOC_DELIVERY_OUT_XLS_KENDO = "p_doc_out_upload_xls_k";
    
    public static final String  CMD_PROJ_DOC_DELIVERY_RECEIPT = "p_doc_delivery_receipt";
    public static final String CMD_PROJ_DOC_DELIVERY_DISPATCH = "p_doc_delivery_dispatch";
    public static final String CMD_PROJ_DOC_DELIVERY_RECEIPT_AND_DISPATCH = "p_doc_delivery_receipt_and_dispatch";

    public static final String CMD_PROJ_DOC_DELIVERY_INBOUND = "p_doc_delivery_in";
    public static final String CMD_PROJ_DOC_DELIVERY_OUTBOUND = "p_doc_delivery_out";

    public static final String DOC_DELIVERY_PDF = "doc_delivery_pdf";
    public static final String DOC_DELIVERY_PDF_DOWNLOAD_ZIP = "doc_delivery_pdf_download_zip";
    
    public static final String DOC_DELIVERY_REPORT = "doc_delivery_report";
    public static final String DOC_DELIVERY_MEMORANDUM = "doc_delivery_memorandum";

    public static final String CMD_PROJ_SEARCH_OUTBOUND_DOC_DELIVERY_BY_INBOUND = "search_outbound_doc_delivery_by_inbound";

    public static final String CMD_PROJ_DOC_DELIVERY_INBOUND_NEW = "p_doc_delivery_in_new";
    public static final String CMD_PROJ_DOC_DELIVERY_OUTBOUND_NEW = "p_doc_delivery_out_new";

    public static final String CMD_DOC_DELIVERY_DO_QUERY = "doc_delivery_do_query";
    public static final String CMD_PROJ_DOC_DELIVERY_DO_QUERY = "p_doc_delivery_do_query";

    public static final String CMD_DOC_DELIVERY_OUT_QUERY_EXPORT = "doc_delivery_out_query_export";
    public static final String CMD_PROJ_DOC_DELIVERY_OUT_QUERY_EXPORT = "p_doc_delivery_out_query_export";

    public static final String CMD_VIEW_DOC_DELIVERY = "p_view_doc_delivery";

    public static final String CMD_PROJ_DOC_DELIVERY_INBOUND_DO_NEW = "p_doc_delivery_in_do_new";
    public static final String CMD_PROJ_DOC_DELIVERY_OUTBOUND_DO_NEW = "p_doc_delivery_out_do_new";
    public static final String CMD_PROJ_DOC_DELIVERY_CHOOSE_OBS_MEMBER = "p_doc_delivery_choose_obs_member";
    public static final String CMD_PROJ_DOC_DELIVERY_CHOOSE_INBOUND_DOC_NO = "p_doc_delivery_choose_inbound_doc_no";

    public static final String CMD_PROJ_DOC_DELIVERY_CHOOSE_OUTBOUND_DOC_NO = "p_doc_delivery_choose_outbound_doc_no";

    public static final String CMD_PROJ_DOC_DELIVERY_IMPORT_BULK_ATTACHMENT = "p_doc_delivery_import_bulk_attachment";
    public static final String CMD_PROJ_DOC_DELIVERY_ATTACHMENT_LOCATION = "p_doc_delivery_select_attachment_location";
    public static final String CMD_PROJ_DOC_DO_DELIVERY_IMPORT_BULK_ATTACHMENT = "p_doc_do_delivery_import_bulk_attachment";

    public static final String CMD_DOC_DELIVERY_INBOUND_NEW = "doc_delivery_in_new";
    public static final String CMD_DOC_DELIVERY_OUTBOUND_NEW = "doc_delivery_out_new";
    public static final String CMD_DOC_DELIVERY_INBOUND_DO_NEW = "doc_delivery_in_do_new";
    public static final String CMD_DOC_DELIVERY_OUTBOUND_DO_NEW = "doc_delivery_out_do_new";

    public static final String CMD_DOC_DELIVERY_EMAIL_BODY = "doc_delivery_email_body";

    public static final String CMD_PROJ_UPDATE_DOC_DELIVERY_OUT = "p_update_doc_delivery_out";
    public static final String CMD_PROJ_DO_UPDATE_DOC_DELIVERY_OUT = "p_do_update_doc_delivery_out";

    public static final String CMD_UPDATE_DOC_DELIVERY_OUT = "update_doc_delivery_out";
    public static final String CMD_DO_UPDATE_DOC_DELIVERY_OUT = "do_update_doc_delivery_out";

    public static final String  CMD_SELECT_PROJECT_FOR_DOC_DELIVERY = "doc_delivery_select_project";
    public static final String  CMD_DO_SELECT_PROJECT_FOR_DOC_DELIVERY = "doc_delivery_do_select_project";

    public static final String CMD_PROJ_UPDATE_DOC_DELIVERY_IN = "p_udpate_doc_delivery_in";
    public static final String CMD_PROJ_DO_UPDATE_DOC_DELIVERY_IN = "p_do_update_doc_delivery_in";

    public static final String CMD_UPDATE_DOC_DELIVERY_IN = "update_doc_delivery_in";
    public static final String CMD_DO_UPDATE_DOC_DELIVERY_IN = "do_update_doc_delivery_in";

    public static final String CMD_PROJ_DOC_DELIVERY_ATTACH = "p_doc_delivery_attach";
    public static final String CMD_PROJ_DOC_DELIVERY_DO_ATTACH = "p_doc_delivery_do_attach";
    public static final String CMD_PROJ_DOC_DELIVERY_EDIT_ATTACHMENT = "p_doc_delivery_edit_attachment";
    public static final String CMD_PROJ_DOC_DELIVERY_DO_EDIT_ATTACHMENT = "p_doc_delivery_do_edit_attachment";
    public static final String CMD_PROJ_DOC_DELIVERY_DELETE_ATTACHMENT = "p_doc_delivery_delete_attachment";
    public static final String CMD_PROJ_DOC_DELIVERY_UPDATE_ATTACHMENT = "p_doc_delivery_update_attachment";
    public static final String CMD_PROJ_DOC_DELIVERY_DO_UPDATE_ATTACHMENT = "p_doc_delivery_do_update_attachment";
    public static final String CMD_PROJ_DOC_DELIVERY_VIEW_ATTACHMENT = "p_doc_delivery_view_attachment";
    public static final String CMD_PROJ_DOC_DELIVERY_DOWNLOAD_ATTACHMENT = "p_doc_delivery_download_attachment";
    public static final String CMD_PROJ_DOC_DELIVERY_LOCK_ATTACHMENT = "p_doc_delivery_lock_attachment";
    public static final String CMD_PROJ_DOC_DELIVERY_UNLOCK_ATTACHMENT = "p_doc_delivery_unlock_attachment";

    public static final String CMD_PROJ_DO_DOC_DELIVERY_SEND_BY_EMAIL = "p_do_doc_delivery_send_by_email";

    public static final String CMD_DOC_DELIVERY_UPDATE_AUTH = "doc_delivery_update_auth";
    public static final String CMD_DOC_DELIVERY_DO_UPDATE_AUTH = "doc_delivery_do_update_auth";

    public static final String CMD_DOC_DELIVERY_COUNT_DIGITAL_DOC_DELIVERY_TO_RECEIVE = "doc_delivery_count_digital_to_received";

    public static final String CMD_DOC_DELIVERY_RESET_DOC = "doc_delivery_reset_doc";

    public static final String CMD_DOC_DELIVERY_REJECT_DOC = "doc_delivery_reject_doc";

    public static final int DOC_DELIVERY_REPORT_TYPE_DRAFT = 0;
    public static final int DOC_DELIVERY_REPORT_TYPE_OUTBOUND = 1;
    public static final int DOC_DELIVERY_REPORT_TYPE_MEMORANDUM = 2;

    public static final int DOC_DELIVERY_EMERGENCY_LEVEL_ORDINARY = 0; // 一般
    public static final int DOC_DELIVERY_EMERGENCY_LEVEL_URGENCY = 1;  // 紧急
    public static final int DOC_DELIVERY_EMERGENCY_LEVEL_EMERGENCY = 2;  // 特快

    public static final int SECRET_LEVEL_ORDINARY = 0;
    public static final int SECRET_LEVEL_SECRET = 1;
    public static final int SECRET_LEVEL_EXTREMELY = 2;
    public static final int SECRET_LEVEL_ABSOLUTELY = 3;

    /**
     * Each delivery direction has its own single letter. A default inbound is "H", not "I", and a
     * default outbound is "N", not "O".
     */
    public static final String DOC_DELIVERY_DEFAULT_INBOUND = "H";
    public static final String DOC_DELIVERY_INBOUND = "I";
    public static final String DOC_DELIVERY_DEFAULT_OUTBOUND = "N";
    public static final String DOC_DELIVERY_OUTBOUND = "O";
    public static final String DOC_DELIVERY_SECRET_LEVEL_ORDINARY = "";
    
    public static final int DOC_DELIVERY_SECRET_LEVEL_SLIGHT = 0;
    /**
     *    -----------------------------  for document delivery end   ---------------------------------
     */
    
   
}
