package com.fenmetia.tm.app;

/**
 * Constants for document, process, statistics, database, language, file encoding, MIME type and
 * CSV header settings.
 */
public class AppConstants {

	/**
	 * The document attribute keys run consecutively from 5 to 19. Keys 0 to 4 lie within the
	 * MIN..MAX range but have no name here.
	 */
	public static final int DOC_SDA5 = 5;
	public static final int DOC_SDA6 = 6;
	public static final int DOC_SDA7 = 7;
	public static final int DOC_SDA8 = 8;
	public static final int DOC_SDA9 = 9;
	public static final int DOC_SDA10 = 10;
	public static final int DOC_SDA11 = 11;
	public static final int DOC_SDA12 = 12;
	public static final int DOC_SDA13 = 13;
	public static final int DOC_SDA14 = 14;
	public static final int DOC_SDA15 = 15;
	public static final int DOC_SDA16 = 16;
	public static final int DOC_SDA17 = 17;
	public static final int DOC_SDA18 = 18;
	public static final int DOC_SDA19 = 19;
	public static final int DOC_SDA_MIN = 0;
  public static final int DOC_SDA_MAX = DOC_SDA19;
  /**
   * Counts every key from DOC_SDA_MIN to DOC_SDA_MAX inclusive: 19 - 0 + 1 = 20. It follows
   * automatically if DOC_SDA_MIN or DOC_SDA_MAX changes.
   */
  public static final int DOC_SDA_COUNT = DOC_SDA_MAX - DOC_SDA_MIN + 1;
	/**
	 * Twice SDA_UDA_OFFSET (10000), so document keys and general keys fall into separate bands.
	 */
	public static final int DOC_SDA_UDA_OFFSET = 20000;

	public static final int SDA_UDA_OFFSET=10000;
	/**
	 * Same number as SDA_UDA_OFFSET, so custom set keys and offset attribute keys start at the
	 * same value.
	 */
	public static final int SDA_SET_KEY_START_AT = 10000;	// 通用擴展屬性自訂集合key從10000開始
	public static final int DEFAULT_SYSTEM_TASK_SDA_SET = 0;  	// SDA Set 預設為 0 SDA Set
	public static final int EST_BEGIN_DATE = 0 ;
	public static final int EST_DAYS = 1 ;
	public static final int BEGIN_DATE = 2;
	public static final int DAYS = 3 ;
	public static final int WORKING_DAY = 4 ;
	public static final int INDEPENDENT_SCHEDULE = 5 ;
	public static final int EST_END_DATE = 6;
	public static final int END_DATE = 7;
	/**
	 * Key 8 is skipped in this group, so TASK_NAME is not END_DATE + 1.
	 */
	public static final int TASK_NAME = 9;
	/**
	 * The project default set is -1, outside the non-negative set numbers used for the other
	 * kinds.
	 */
	public static final int DEFAULT_BIA_SET_FOR_PROJECT = -1;
	public static final int DEFAULT_BIA_SET_FOR_TASK = 0;
	public static final int DEFAULT_BIA_SET_FOR_TOPIC = 1;
	public static final int DEFAULT_BIA_SET_FOR_DOC = 5;
	public static final int DEFAULT_BIA_SET_FOR_EMPLOYEE = 8;
	public static final int DEFAULT_BIA_SET_FOR_VENDOR = 9;
	public static final int DEFAULT_BIA_SET_FOR_CUSTOMER = 10;
	public static final int DEFAULT_BIA_SET_FOR_WORKSHEET = 16;
	public static final int DEFAULT_BIA_SET_FOR_MASTERDATA = 17;

	public static final int CAL_DAY		= 0;
	public static final int CAL_WEEK 	= 1;
	public static final int CAL_MONTH = 2;
	public static final int CAL_YEAR	= 3;
	public static final int CAL_NAVIGATION_NONE = 0;
	public static final int CAL_NAVIGATION_PREV = 1;
	public static final int CAL_NAVIGATION_NEXT = 2;
	public static final int HOLIDAY_DURATION_MAX = 30;

	// To Do Constant
	public static final int TO_DO_TASK 							= 1;
	public static final int TO_DO_PROJ_TASK 				= 2;
	public static final int TO_DO_PERSONAL 					= 4;
	public static final int TO_DO_DOC 							= 5;
	public static final int TO_DO_TOPIC 						= 6;
	public static final int TO_DO_PROJECT 					= 7;
	public static final int TO_DO_SCHEDULE 					= 8;
	public static final int TO_DO_SCHEDULE_BASELINE = 9;
	public static final int TO_DO_SCHEDULE_PROGRESS = 10;
	public static final int TO_DO_TASK_UDASET2 	    = 12;
	public static final int TO_DO_TASK_UDASET3 	    = 13;
	public static final int TO_DO_TASK_UDASET4 	    = 14;
	public static final int TO_DO_TASK_UDASET6 	    = 16;
	public static final int TO_DO_TASK_UDASET7 	    = 17;
	public static final int TO_DO_ISSUE					    = 18;
	public static final int TO_DO_PROJ_ISSUE			  = 19;
	public static final int TO_DO_MARS_ISSUE 			  = 20;
	public static final int TO_DO_PROJ_ACTION       = 21;
	public static final int TO_DO_MARS_ACTION       = 22;
	public static final int TO_DO_ACTION       			= 23;
	public static final int TO_DO_WORKITEM          = 24;
	public static final int TO_DO_WORKSHEET_ISSUE		= 25;
	public static final int TO_DO_COUNTER_SIGN      = 26;
	public static final int TO_DO_DOC_DELIVERY_INBOUND  = 27;
	public static final int TO_DO_DOC_DELIVERY_OUTBOUND = 28;

	public static final String MAINPAGE_PRE_LOGIN				  = "main-entry";
	public static final String MAINPAGE_POST_LOGIN			  = "main";
	public static final String MAINPAGE_POST_LOGIN_SIMPLE = "main-simple";
	public static final String SUBPAGE_PRE_LOGIN_HOME   				= "prelogin_home";
	public static final String SUBPAGE_WARNING         				  = "warning";
	public static final String SUBPAGE_DONE            				  = "done";
	public static final String SUBPAGE_UPLOAD_ERROR              = "upload_error";

	public static final String STATE_TYPE_TASK = "T";
	public static final String STATE_TYPE_DOCUMENT = "D";

	/**
	 * Number of flow nodes shown per schedule.
	 */
	public static final int TASK_FLOW_ROWS = 10;    // 排程流程節點顯示數量

	// WBS_TASK: External_Workflow
	public static final String EXTERNAL_WORKFLOW_NEW 			= "E";
	public static final String EXTERNAL_WORKFLOW_PROCESSING = "P";
	public static final String EXTERNAL_WORKFLOW_CENSORING 	 = "W";
	public static final String EXTERNAL_WORKFLOW_ACCEPT 			= "Y";
	public static final String EXTERNAL_WORKFLOW_REJECT 			= "N";

	// WBS_PROCESS_CATEGORY: 流程類型
	public static final int PROCESS_CATEGORY_KEY_DEFAULT = 1;
	public static final int PROCESS_CATEGORY_KEY_PROJECT = 2;
	public static final int PROCESS_CATEGORY_KEY_CROSS_PROJ_DOC_HOLDER = 3; // 跨專案知識庫管理者專用
	public static final int PROCESS_CATEGORY_KEY_BASELINE = 4;
	public static final int PROCESS_CATEGORY_KEY_PROGRESS = 5;
	public static final int PROCESS_CATEGORY_KEY_ISSUE = 6;
	public static final int PROCESS_CATEGORY_KEY_ACTION = 7;
	public static final int PROCESS_CATEGORY_KEY_EXTERNAL = 8;
	// custom
	public static final int CUSTOM_PROCESS_CATEGORY_KEY_START_AT = 100;

	// WBS_PROCESS：
	// key 1, 2預留用來取預設流程key, 自訂流程key則從100開始
	public static final int PROJECT_DEFAULT_PROCESS_KEY = 1;
	public static final int SIMPLIFIED_PROJECT_DEFAULT_PROCESS_KEY = 2;
	public static final String PROCESS_STATE_ENABLE_FLAG = "Y";
	public static final String PROCESS_STATE_DISABLE_FLAG = "N";

  //定義專案目前流程狀態
	public static final int PROJECT_PROCESS_STATUS_NONE=0;
	public static final int PROJECT_PROCESS_STATUS_RUNNING=1; //進行中
	public static final int PROJECT_PROCESS_STATUS_REJECT=2;  //不採用
	public static final int PROJECT_PROCESS_STATUS_FINISH=3;  //已結案

	// Tree
	public static final int TREE_NODE_TYPE_PROJECT = 0;
	/**
	 * Shares 0 with TREE_NODE_TYPE_PROJECT and TREE_NODE_TYPE_ROOT, so node type alone does not
	 * separate these kinds.
	 */
	public static final int TREE_NODE_TYPE_TOPIC = 0;

	// Task Relation Flag (WBS_TASK_RELATIONS.relations_flag)
	public static final String TASK_RELATED_TO = "R";
	public static final String TASK_DEPEND_ON = "D";

	// 會從userinfo的CONTACT_INFO取出user顯示名字  預設他們的取的欄位就一致
	public static final int USER_KEY_OF_ADMIN_IN_CONTACT = 0;
	public static final int CONTACT_USER_INFO_TYPE_NAME = 0;
	public static final int CONTACT_USER_INFO_TYPE_MAIL = 1;

	public static final int COMBINED_TYPE_EXPAND_GROUP = 0;
	public static final int COMBINED_TYPE_NOT_EXPAND = 1;

	public static final int TARGET_LIST_TYPE_MOVE_TASK 		= 0;
	public static final int TARGET_LIST_TYPE_MOVE_TOPIC 	= 1;
	public static final int TARGET_LIST_TYPE_MOVE_DOC 		= 2;
	public static final int TARGET_LIST_TYPE_DRAW_GANTT 	= 3;

	//WSB_BASIC_DEF_TYPE : 定義向度
	public static final int DEFINE_TYPE_UDA = 0;
	public static final int DEFINE_TYPE_SDA = 1;

  //WSB_BASIC_DEF_TYPE : 計算規則
	public static final int RULE_TYPE_SUM = 0;
	public static final int RULE_TYPE_AVG = 1;

  //WSB_BASIC_DEF_TYPE : 雜項定義
	public static final String WHETHER_TYPE_YES = "Y";
	public static final String WHETHER_TYPE_NO = "N";

	public static final int TREE_NODE_TYPE_ROOT = 0;

	//EF_EXPERT: Expert Type
	public static final int EXPERT_TYPE_EXTERNAL = -1;
	public static final int EXPERT_TYPE_INTERNAL = 0;

  //Request For Review State
	public static final int RFV_STATE_KEY_FOR_WAITING = 0;
	public static final int RFV_STATE_KEY_FOR_GRANTED = 1;
	public static final int RFV_STATE_KEY_FOR_REFUSED = 2;
	public static final int RFV_STATE_KEY_FOR_CANCELLED = 3;
  public static final int RFV_STATE_KEY_FOR_EXPIRED = 4; //逾期設定為過期狀態
  /**
   * Counted in days, after which a waiting request is moved to RFV_STATE_KEY_FOR_EXPIRED.
   */
  public static final int RFV_EXPIRATION_DAYS = 7; /* 審查申請過期日期 日*/

  //Consult Case Key
  public static final int CONSULT_CASE_KEY_APPLY = 0; //諮詢申請人
  public static final int CONSULT_CASE_KEY_VERIFY = 1; //諮詢複核人

  //Earned Value Analysis Type
  public static final int ANALYSE_TYPE_START  = 0;
  public static final int ANALYSE_TYPE_END    = 1;
  public static final int ANALYSE_TYPE_RATE    = 2;

 //SPI Status
 public static final int SPI_STATUS_WARNING    = 1;
 public static final int SPI_STATUS_REMINDING    = 2;
 public static final int SPI_STATUS_GOOD    = 3;
 public static final int SPI_STATUS_NONE  = 4;
 /**
  * -1 marks a missing SPI, and no real ratio takes this value.
  */
 public static final int NULL_SPI_VALUE  = -1;

 // 統計報表使用的常數
 public static final int NULL_REMAINING_DAYS_VALUE = Integer.MAX_VALUE;
 public static final String DEFAULT_TASK_REPORT_STATISTICS_SELECTION = "-1,P,L,D,C,F";   //任務報表預設帶入狀態的選項
 //任務統計使用狀態排序
 public static final int STATISTICS_STATE_KEY_FOR_ARCHIVED = -2;
 public static final int STATISTICS_STATE_KEY_FOR_NULL = -1;
 public static final int STATISTICS_STATE_KEY_FOR_FINISH = 0;
 public static final int STATISTICS_STATE_KEY_FOR_FURURE = 1;
 public static final int STATISTICS_STATE_KEY_FOR_UN_FINISH = 2;
 public static final int STATISTICS_STATE_KEY_FOR_UN_BEGIN = 3;
 public static final int STATISTICS_STATE_KEY_FOR_RUNNING = 4;
 public static final int STATISTICS_STATE_KEY_FOR_FINISH_BUT_OVERDUE = 5;

 //任務統計使用未完成工作量狀態排序
 public static final int WORKER_STATE_KEY_FOR_NULL = -1;
 public static final int WORKER_STATE_KEY_FOR_FINISH = 0;
 public static final int WORKER_STATE_KEY_FOR_EXPIRED = 1;
 public static final int WORKER_STATE_KEY_FOR_TODAY = 2;
 public static final int WORKER_STATE_KEY_FOR_SEVEN = 3;
 public static final int WORKER_STATE_KEY_FOR_OTHER = 4;
 /**
  * Same value as WORKER_STATE_KEY_FOR_NULL (-1). The two cannot be told apart by value and cannot
  * both be case labels in one switch.
  */
 public static final int WORKER_STATE_KEY_FOR_TOTAL = -1;

 public static final int DEFAULT_STATISTICS_REPORT_KEY = 0;

 // DB Schema related constant
 public static final int POSTGRESQL = 0;
 public static final int MSSQL = 1;
 public static final int ORACLE = 2;
 /**
  * Only the PostgreSQL pattern carries a zone offset ('Z', e.g. +0800). The MSSQL and Oracle
  * patterns parse and print local time without a zone.
  */
 public static final String DB_TIMESTAMP_FORMAT_POSTGRESQL = "yyyy-MM-dd HH:mm:ss Z";
 public static final String DB_TIMESTAMP_FORMAT_MSSQL = "yyyy-MM-dd HH:mm:ss";
 public static final String DB_TIMESTAMP_FORMAT_ORACLE = "yyyy-MM-dd HH:mm:ss";
 /**
  * This is a database format mask (HH24, MI), not a Java pattern. Passing it to SimpleDateFormat
  * fails, because 'I' is not a pattern letter there. It describes the same layout as
  * DB_TIMESTAMP_FORMAT_ORACLE.
  */
 public static final String DB_TIMESTAMP_ACTUAL_FORMAT_ORACLE = "YYYY-MM-DD HH24:MI:SS";

 /**
  * Bitmask per day of month, indexed by day number: index 0 holds 0 and day d (1 to 31) holds
  * 2^(31 - d). Day 1 is 2^30 = 1073741824 and day 31 is 1, so a month fits in one int without
  * touching the sign bit. The array has 32 entries, and the double-to-int casts are exact for
  * these powers of two.
  */
 public static final int[] dayOfMonth = {0, (int)Math.pow(2, 30), (int)Math.pow(2, 29), (int)Math.pow(2, 28),
   (int)Math.pow(2, 27), (int)Math.pow(2, 26), (int)Math.pow(2, 25), (int)Math.pow(2, 24),
   (int)Math.pow(2, 23), (int)Math.pow(2, 22), (int)Math.pow(2, 21), (int)Math.pow(2, 20),
   (int)Math.pow(2, 19), (int)Math.pow(2, 18), (int)Math.pow(2, 17), (int)Math.pow(2, 16),
   (int)Math.pow(2, 15), (int)Math.pow(2, 14), (int)Math.pow(2, 13), (int)Math.pow(2, 12),
   (int)Math.pow(2, 11), (int)Math.pow(2, 10), (int)Math.pow(2, 9), (int)Math.pow(2, 8),
   (int)Math.pow(2, 7), (int)Math.pow(2, 6), (int)Math.pow(2, 5), (int)Math.pow(2, 4),
   (int)Math.pow(2, 3), (int)Math.pow(2, 2), (int)Math.pow(2, 1), (int)Math.pow(2, 0)};

 // Language Priority: Should use 3 digits to indicate the priority setting of available languages.
 // Eng: 1
 // CN: 2
 // Tw: 4
 public static int LANGUAGE_PRIORITY = 412;	// Big5 > GB > US

 /**
  * These fields are not final and can be reassigned at runtime. Each is a distinct bit-like value
  * (4, 2, 1), as listed in the priority comment above.
  */
 public static int INDEX_BIG5 = 4;
 public static int INDEX_GB = 2;
 public static int INDEX_US = 1;
 /**
  * The three index values are copied into this array when the class initialises. Reassigning
  * INDEX_BIG5, INDEX_GB or INDEX_US later does not change its contents.
  */
 public static int[] LANG_INDEX_ARRAY = new int[] {INDEX_BIG5, INDEX_GB, INDEX_US};

 /* Encoding for locale: Big5 (Tw), GB2312 (CN), ISO-8859-1 (English), UTF-8
  */
 public static String FILE_ENCODE_ENGLISH = "ISO-8859-1";
 public static String FILE_ENCODE_TAIWAN = "BIG5";
 public static String FILE_ENCODE_CHINA = "GB2312";
 public static String FILE_ENCODE_UTF8 = "UTF-8";

 //EF_DIRECTORY_TREE: Root 的GUID,共用物件用。
 public static String AD_ROOT_GUID = "OBS_ROOT_GUID";

 public static final String ENTRY_ID_FOR_ROOT_OBS = "root_org";
 public static final int DIRECTORY_TYPE_AD = 0;

 public static String BATCH_EXCEL_CONST_SN = "(SN)"; // 需要特殊處理注意非NULL的欄位
 /**
  * Regex form of BATCH_EXCEL_CONST_SN, with the parentheses escaped. With String.matches the whole
  * text must match, so "Name(SN)" matches but "(SN)Name" does not.
  */
 public static String BATCH_EXCEL_CONST_SN_PATTERN = ".*\\(SN\\)";

 public static final int BATCH_EXCEL_CONST_WBS_CODE = 10101010;
 // 改行, comma放到表格內換行
 public static String XLS_INPUT_COMMA  = " \f ";
 public static String XLS_SEPARATE_COMMA = "\f";
 public static String XLS_BR = "\b";

 public static String XLS_MSG_DEFINITION = "_xls";
 public static String XLS_CELL_COLOR_SEPARATOR = "||_><_||";
 /**
  * The separator is joined in at class initialisation. Reassigning XLS_CELL_COLOR_SEPARATOR later
  * leaves RED and YELLOW with the old prefix.
  */
 public static String XLS_CELL_COLOR_RED = XLS_CELL_COLOR_SEPARATOR + "red";
 public static String XLS_CELL_COLOR_YELLOW = XLS_CELL_COLOR_SEPARATOR + "yellow";
	public static String KEY_OF_URL_TYPE = "-|-<>-|-";

 // 定義MICROSOFT OFFICE檔案MINETYPE(含2007新檔案)
	public static final String[] MS_OFFICE_MIME_TYPES = {
     "application/vnd.ms-word.document.macroEnabled.12",
     "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
     "application/vnd.ms-word.template.macroEnabled.12",
     "application/vnd.openxmlformats-officedocument.wordprocessingml.template",

     "application/vnd.ms-powerpoint.template.macroEnabled.12",
     "application/vnd.openxmlformats-officedocument.presentationml.template",
     "application/vnd.ms-powerpoint.addin.macroEnabled.12",
     "application/vnd.ms-powerpoint.slideshow.macroEnabled.12",
     "application/vnd.openxmlformats-officedocument.presentationml.slideshow",
     "application/vnd.ms-powerpoint.presentation.macroEnabled.12",
     "application/vnd.openxmlformats-officedocument.presentationml.presentation",

     "application/vnd.ms-excel.addin.macroEnabled.12",
     "application/vnd.ms-excel.sheet.binary.macroEnabled.12",
     "application/vnd.ms-excel.sheet.macroEnabled.12",
     "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
     "application/vnd.ms-excel.template.macroEnabled.12",
     "application/vnd.openxmlformats-officedocument.spreadsheetml.template",
     "application/msword",
     "application/vnd.ms-excel",
     "application/vnd.ms-powerpoint"
	};

 // OBS XLS 欄位分配
 // 1000-1999 公司
 public static int OBS_ORG_SUMMARY_NUMBER = 1001;
 public static int OBS_ORG_CODE_NUMBER = 1002;
 public static int OBS_ORG_ORG_SHORT_NAME = 1003;
 public static int OBS_ORG_VAT_NUMBER = 1004;
 public static int OBS_ORG_DEPARTMENT_IN_CHARGE = 1005;
 public static int OBS_ORG_RESPONSIBLE_PERSON = 1006;
 public static int OBS_ORG_ADDRESS = 1007;
 public static int OBS_ORG_BUSINESS_ADDRESS = 1008;
 public static int OBS_ORG_BUSINESS_ZIPCODE = 1009;
 public static int OBS_ORG_INVOICE_ADDRESS = 1010;
 public static int OBS_ORG_INVOICE_ZIPCODE = 1011;
 public static int OBS_ORG_PHONE = 1012;
 public static int OBS_ORG_FAX = 1013;
 public static int OBS_ORG_EMAIL = 1014;
 public static int OBS_ORG_NOTE = 1015;
 public static int OBS_ORG_INDUSTRY = 1016;
 public static int OBS_ORG_CONTACT = 1017;
 public static int OBS_ORG_CONTACT_INFO = 1018;
 public static int OBS_ORG_AGENT_ID = 1019;

 // 2000-2999 人員
 public static int OBS_PERSION_USER_KEY_NUMBER = 2001;
 public static int OBS_PERSION_USER_NAME_NUMBER = 2002;
 public static int OBS_PERSION_PREFIX_NUMBER = 2003;
 public static int OBS_PERSION_TITLE_NUMBER = 2004;
 public static int OBS_PERSION_MANAGE_AUTHORITY_NUMBER = 2005;
 public static int OBS_PERSION_WOKR_PHONE_NUMBER = 2006;
 public static int OBS_PERSION_HOME_PHONE_NUMBER = 2007;
 public static int OBS_PERSION_MOBILE_PHONE_NUMBER = 2008;
 public static int OBS_PERSION_FAX_NUMBER = 2009;
 public static int OBS_PERSION_EMAIL_NUMBER = 2010;
 public static int OBS_PERSION_MOBILE_EMAIL_NUMBER = 2011;
 public static int OBS_PERSION_ATTR1_NUMBER = 2012;
 public static int OBS_PERSION_ATTR2_NUMBER = 2013;
 public static int OBS_PERSION_ATTR3_NUMBER = 2014;
 public static int OBS_PERSION_ATTR4_NUMBER = 2015;
 public static int OBS_PERSION_ABOUT_ME_NUMBER = 2016;
 public static int OBS_PERSION_USER_ID_NUMBER = 2017;
 public static int OBS_PERSION_WORK_PHONE_EXTENSION_NUMBER = 2018;
 public static int OBS_PERSION_ORG_ID_NUMBER = 2019;
 public static int OBS_PERSION_CLASS_LEVEL_NUMBER = 2020;
 public static int OBS_PERSION_VINTAGE = 2021;
 public static int OBS_PERSION_CAREER = 2022;
 public static int OBS_PERSION_EXPERTISE = 2023;
 public static int OBS_PERSION_EX_DEPARTMENT_NAME = 2024;
 public static int OBS_PERSION_CONTACT_ADDRESS = 2025;
 public static int OBS_PERSION_RESIDENCE_ADDRESS = 2026;
 public static int OBS_PERSION_SEX = 2027;
 public static int OBS_PERSION_IDENTITY_NUMBER= 2028;
 public static int OBS_PERSION_MAILINGADDR = 2029;
 public static int OBS_PERSION_VENDORUSERTYPE = 2030;
 public static int OBS_PERSION_SECRETARYNAME = 2031;
 public static int OBS_PERSION_SECRETARYPHONE = 2032;
 public static int OBS_PERSION_SECRETARYEMAIL = 2033;
 public static int OBS_PERSION_PERSONALWEBSITE = 2034;
 public static int OBS_PERSION_BANKNAME = 2035;
 public static int OBS_PERSION_BANKBRANCH = 2036;
 public static int OBS_PERSION_BANKACCOUNT = 2037;
 public static int OBS_PERSION_PERSONALINFOVALIDDURATION = 2038;

 // 3000-3999  
 public static int HRBS_CLASS_IS_RESOURCE_CATEGORY = 3001;  //是否納入工時統計
 public static int HRBS_CLASS_NAME = 3002;
 public static int HRBS_CLASS_REGULAR_MONEY = 3003;
 public static int HRBS_CLASS_OVER_MONEY = 3004;



 /**
  * The order of the keys is the order of the explanation rows. Keep title first and the theorem
  * entries last.
  */
 public static String[] WRITE_TASK_CSV_EXPLAIN = {
     "wm.label.csv_explain_title"
     , "wm.label.csv_explain_date"
     , "wm.label.csv_explain_task_date"
     , "wm.label.csv_explain_integer"
     , "wm.label.csv_explain_userId"
     , "wm.label.csv_explain_selection"
     , "wm.label.csv_explain_string"
     , "wm.label.csv_input_theorem_title"
     , "wm.label.csv_input_theorem_one"
     , "wm.label.csv_input_theorem_two"
     , "wm.label.csv_input_theorem_three"
 };
 public static String[] WRITE_RESOURCE_MANAGEMENT_CSV_EXPLAIN = {
     "wm.label.resource.management.csv_explain.1"
     , "wm.label.resource.management.csv_explain.2"
     , "wm.label.resource.management.csv_explain.3"
     , "wm.label.resource.management.csv_explain.4"
     , "wm.label.resource.management.csv_explain.5"
     , "wm.label.resource.management.csv_explain.6"
     , "wm.label.resource.management.csv_explain.7"
	 , "wm.label.resource.management.csv_explain.8"
 };
 /**
  * This is the same as WRITE_TASK_CSV_EXPLAIN plus the n-tier number entry after the title, so it
  * has 12 entries against 11.
  */
 public static String[] WRITE_TASK_CSV_EXPLAIN_FOR_COMPLETE = {
     "wm.label.csv_explain_title"
     , "wm.label.n_tier_task_csv_explain_number"
     , "wm.label.csv_explain_date"
     , "wm.label.csv_explain_task_date"
     , "wm.label.csv_explain_integer"
     , "wm.label.csv_explain_userId"
     , "wm.label.csv_explain_selection"
     , "wm.label.csv_explain_string"
     , "wm.label.csv_input_theorem_title"
     , "wm.label.csv_input_theorem_one"
     , "wm.label.csv_input_theorem_two"
     , "wm.label.csv_input_theorem_three"
 };
 /**
  * This has the same shape as the complete-task list, but uses the generic number explanation in
  * second place.
  */
 public static String[] WRITE_TOPIC_CSV_EXPLAIN = {
     "wm.label.csv_explain_title"
     , "wm.label.csv_explain_number"
     , "wm.label.csv_explain_date"
     , "wm.label.csv_explain_task_date"
     , "wm.label.csv_explain_integer"
     , "wm.label.csv_explain_userId"
     , "wm.label.csv_explain_selection"
     , "wm.label.csv_explain_string"
     , "wm.label.csv_input_theorem_title"
     , "wm.label.csv_input_theorem_one"
     , "wm.label.csv_input_theorem_two"
     , "wm.label.csv_input_theorem_three"
 };

}
