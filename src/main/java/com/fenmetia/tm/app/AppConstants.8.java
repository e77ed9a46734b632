package com.fenmetia.tm.app;

/**
 * Shared constants for import templates, report settings, permission bits, key names and command
 * strings. The arrays are plain static fields, so every caller shares one instance and an element
 * written by one caller is seen by all later ones; copy an array before changing it.
 */
public class AppConstants {
	
	/* Message keys for the explanation rows of the Excel/CSV import templates */
	public static String[] WRITE_ORG_EXCEL_EXPLAIN = new String[]{
        "wm.label.csv_explain_title",            
        "wm.label.resource_obs_explain_number",  
        "wm.label.resource_explain_org_id",      
        "wm.label.csv_explain_string",           
        
        "wm.label.csv_input_theorem_title",      
        "wm.label.csv_input_theorem_one",        
        "wm.label.csv_input_theorem_two",        
        "wm.label.csv_input_theorem_three",      
      };
    
    /**
     * Same rows as WRITE_ORG_EXCEL_EXPLAIN except the second key, which holds the
     * external-organisation number explanation. Row order is the order the explanation lines come
     * out, so keep the two lists aligned.
     */
    public static String[] WRITE_EXTERNAL_ORG_EXCEL_EXPLAIN = new String[]{
        "wm.label.csv_explain_title",            
        "wm.label.om_external_obs_explain_number",  
        "wm.label.resource_explain_org_id",      
        "wm.label.csv_explain_string",           
        
        "wm.label.csv_input_theorem_title",      
        "wm.label.csv_input_theorem_one",        
        "wm.label.csv_input_theorem_two",        
        "wm.label.csv_input_theorem_three",      
      };
    
    public static String[] SP_MAN_POWER_EXCEL_EXPLAIN = new String[]{
        "wm.label.csv_explain_title",            
        "wm.label.csv_explain_integer",  
        "wm.label.csv_select_option_for_sp_mr",      
        "wm.label.csv_explain_string",           
        
        "wm.label.csv_input_theorem_title",      
        "wm.label.csv_input_theorem_one",        
        "wm.label.csv_code_rule"       
      };
 
    /**
     * Same keys in the same order as SP_SUBPROJ_EXCEL_EXPLAIN. The two arrays are kept as separate
     * instances, so editing one does not change the other.
     */
    public static String[] SP_BUDGET_EXCEL_EXPLAIN = new String[]{
        "wm.label.csv_explain_title",             
        "wm.label.csv_explain_integer",          
        "wm.label.csv_explain_selection",        
        "wm.label.csv_explain_string",           
        
        "wm.label.csv_input_theorem_title",      
        "wm.label.csv_input_theorem_one",        
        "wm.label.csv_input_theorem_two",        
        "wm.label.csv_input_theorem_three",      
        "wm.label.csv_special_must_fill_rule",   
        "wm.label.csv_code_rule"       
      };
    
    public static String[] SP_SUBPROJ_EXCEL_EXPLAIN = new String[]{
        "wm.label.csv_explain_title",             
        "wm.label.csv_explain_integer",          
        "wm.label.csv_explain_selection",        
        "wm.label.csv_explain_string",           
        
        "wm.label.csv_input_theorem_title",      
        "wm.label.csv_input_theorem_one",        
        "wm.label.csv_input_theorem_two",        
        "wm.label.csv_input_theorem_three",      
        "wm.label.csv_special_must_fill_rule",   
        "wm.label.csv_code_rule"       
      };
    
    public static String[] WRITE_MAN_POWER_EXCEL_EXPLAIN = new String[]{
        "wm.label.csv_explain_title",            
        "wm.label.csv_explain_string",           
        
        "wm.label.csv_input_theorem_title",      
        "wm.label.csv_input_theorem_one",        
        "wm.label.csv_input_theorem_two",        
        "wm.label.csv_input_theorem_three",      
        "wm.label.csv_input_user_id_rule",   
        "wm.label.csv_org_comparative_table"       
      };
    
    public static String[] WRITE_HRBS_EXCEL_EXPLAIN = new String[]{
        "wm.label.csv_explain_title",            
        "wm.label.resource_hrbs_explain_number",        
        "wm.label.csv_explain_string",           
        
        "wm.label.csv_input_theorem_title",      
        "wm.label.csv_input_theorem_one",        
        "wm.label.csv_input_theorem_two",        
        "wm.label.csv_input_theorem_three"      
      };

    /**
     * The access-list notice sits between the field-type rows and the input rules. Moving it moves
     * that line in the template.
     */
    public static String[] WRITE_MASTERDATA_CSV_EXPLAIN_FOR_COMPLETE = new String[]{
            "wm.label.csv_explain_title",              
            "wm.label.csv_explain_date", 			 
            "wm.label.csv_explain_integer", 		      
            "wm.label.csv_explain_userId",		       
            "wm.label.csv_explain_selection",           
            "wm.label.csv_explain_string",             
            "wm.import.batch.accessList.notice",      
            "wm.label.csv_input_theorem_title",        
            "wm.label.csv_input_theorem_one",          
            "wm.label.csv_input_theorem_two",         
            "wm.label.csv_input_theorem_three"        
    };
    
	//Define resource report's parameter key
	public static final int  RESOURCE_REPORT_TERMS_KEY_PROJECT_KEYS                   = 1001;
	/**
	 * These report parameter keys run from 1001 to 1028 with no 1019. Each key must stay distinct
	 * from the others in this group.
	 */
	public static final int  RESOURCE_REPORT_TERMS_KEY_TOPIC_KEYS                     = 1002;
	public static final int  RESOURCE_REPORT_TERMS_KEY_RANGE_TYPE                     = 1003;
	public static final int  RESOURCE_REPORT_TERMS_KEY_DISPLAY_TIEM                   = 1004;
	public static final int  RESOURCE_REPORT_TERMS_KEY_SPEND_TYPE                     = 1005;
	public static final int  RESOURCE_REPORT_TERMS_KEY_TIME_TYPE                      = 1006;
	public static final int  RESOURCE_REPORT_TERMS_KEY_SHOW_WHAT                      = 1007;
	public static final int  RESOURCE_REPORT_TERMS_KEY_MEMBER_LIST                    = 1008;
	public static final int  RESOURCE_REPORT_TERMS_KEY_SHOW_DAILY_DETAIL              = 1009;
	public static final int  RESOURCE_REPORT_TERMS_KEY_DISPLAY_ORDER                  = 1010;
	public static final int  RESOURCE_REPORT_TERMS_KEY_USER_KEYS                      = 1011;
	public static final int  RESOURCE_REPORT_TERMS_KEY_SHOW_EVERY_DATE                = 1012;
	public static final int  RESOURCE_REPORT_TERMS_KEY_PROJECT_NAMES                  = 1013;
	public static final int  RESOURCE_REPORT_TERMS_KEY_ORG_KEYS                       = 1014;
	public static final int  RESOURCE_REPORT_TERMS_KEY_RES_TYPE_KEYS                  = 1015;
	public static final int  RESOURCE_REPORT_TERMS_KEY_CONDITION_TYPE                 = 1016;
	public static final int  RESOURCE_REPORT_TERMS_KEY_CONTENT_TYPE                   = 1017;
	public static final int  RESOURCE_REPORT_TERMS_KEY_UNIT_TYPE                      = 1018;
	public static final int  RESOURCE_REPORT_TERMS_KEY_CHOOSE_TYPE                    = 1020;
	public static final int  RESOURCE_REPORT_TERMS_KEY_TIME_UNIT                      = 1021;
	public static final int  RESOURCE_REPORT_TERMS_KEY_REPORT_FORMAT                  = 1022;
	public static final int  RESOURCE_REPORT_TERMS_KEY_SORT_ITEM                      = 1023;
	public static final int  RESOURCE_REPORT_TERMS_KEY_PLAN_EST_DURATION              = 1024;
	public static final int  RESOURCE_REPORT_TERMS_KEY_ACTU_EST_DURATION              = 1025;
	public static final int  RESOURCE_REPORT_TERMS_KEY_ORDER                          = 1026;
	public static final int  RESOURCE_REPORT_TERMS_KEY_GROUP                          = 1027;
	public static final int  RESOURCE_REPORT_TERMS_KEY_PROJECT_GROUP                  = 1028;
	
	// Define all of the resource report set(S)
	public static final int PROJ_TASKS_STATISTICS_REPORT_SET     = 0;        // 專案任務進度統計表
	public static final int RESOURCE_REPORT_SET_ONE              = 1;        // 人力資源使用率 ( 實綁資源 )
	public static final int RESOURCE_REPORT_SET_TWO              = 2;        // 人力預算耗用 ( 時間 / 金錢 )
	public static final int RESOURCE_REPORT_SET_THREE            = 3;        // 資源支出分析(複合式,Resource Cost Distibution)
	public static final int RESOURCE_REPORT_SET_FOUR             = 4;        // 資源排班表
	public static final int PROJ_SCHEDULE_STATISTICS_REPORT_SET  = 5;		 // 專案排程統計表(Front PM)
	/**
	 * Shares the value 5 with PROJ_SCHEDULE_STATISTICS_REPORT_SET, so the two cannot be told apart
	 * by value. They also cannot both appear as case labels in one switch.
	 */
	@Deprecated
	public static final int RESOURCE_REPORT_SET_FIVE             = 5;		 // 專案任務進度統計表(Back PM)
	public static final int RESOURCE_REPORT_SET_SIX              = 6;        // 資源空閒時間報表(依 ORG 展開)
	public static final int RESOURCE_REPORT_SET_SEVEN            = 7;        // 人力預算耗用比較表

	//Type of costs
	public static final String RESOURCE_REPORT_SPEND_TYPE_TIME     = "time";
	public static final String RESOURCE_REPORT_SPEND_TYPE_COST     = "money";

	//Define query range type
	public static final String RESOURCE_REPORT_RANGE_ALL           = "all";
	/**
	 * Range codes are matched as strings. RESOURCE_REPORT_RANGE_ALL and RESOURCE_REPORT_ALL_RECOED
	 * are both "all", so an equals test on that text matches either constant.
	 */
	public static final String RESOURCE_REPORT_RANGE_NEXT_WEEK     = "nw";
	public static final String RESOURCE_REPORT_RANGE_NEXT_MONTH    = "nm";
	public static final String RESOURCE_REPORT_RANGE_NEXT_SEASON   = "ns";
	public static final String RESOURCE_REPORT_RANGE_PREVIOUS_WEEK     = "pw";
	public static final String RESOURCE_REPORT_RANGE_PREVIOUS_MONTH    = "pm";
	public static final String RESOURCE_REPORT_RANGE_PREVIOUS_SEASON   = "ps";
	public static final String RESOURCE_REPORT_RANGE_USER_DEFINE   = "ud";
	public static final String RESOURCE_REPORT_RANGE_ONE_WEEK       = "w";
	public static final String RESOURCE_REPORT_RANGE_TWO_WEEK       = "ws";
	public static final String RESOURCE_REPORT_RANGE_ONE_MONTH      = "m";
	public static final String RESOURCE_REPORT_RANGE_ONE_SEASON     = "s";
	public static final String RESOURCE_REPORT_SIX_RECOED    = "six";
	public static final String RESOURCE_REPORT_ALL_RECOED    = "all";

	//Define chart set
	public static final int RESOURCE_REPORT_CHART_PROJECT_HR_TIME_BAR               = 1;
	public static final int RESOURCE_REPORT_CHART_PROJECT_HR_COST_BAR               = 2;
	public static final int RESOURCE_REPORT_CHART_RESERVE_HR_BAR                    = 3;
	public static final int RESOURCE_REPORT_CHART_INPUT_HR_BAR                      = 4;
	public static final int RESOURCE_REPORT_CHART_RESERVE_RC_BAR                    = 5;
	public static final int RESOURCE_REPORT_CHART_INPUT_RC_BAR                      = 6;
	public static final int RESOURCE_REPORT_CHART_OBS_RESERVE_HR_BAR                = 7;
	public static final int RESOURCE_REPORT_CHART_OBS_INPUT_HR_BAR                  = 8;
	public static final int RESOURCE_REPORT_CHART_HR_RESERVE_VS_INPUT_BAR           = 9;
	public static final int RESOURCE_REPORT_CHART_RC_RESERVE_VS_INPUT_BAR           = 10;
	public static final int RESOURCE_REPORT_CHART_OBS_RESERVE_VS_INPUT_BAR          = 11;
	public static final int RESOURCE_REPORT_CHART_TIME_REPORT_COST_BAR              = 12;
	//定义專案資源报表图形
	public static final int RESOURCE_REPORT_CHART_HR_TIME_BAR                       = 12;
	public static final int RESOURCE_REPORT_CHART_HR_COST_BAR                       = 13;
	//定义組織負荷報表圖形類型
	public static final int RESOURCE_REPORT_CHART_ORG_RES_CHART_HR_TIME             = 15 ;
	public static final int RESOURCE_REPORT_CHART_ORG_RES_CHART_HR_COST             = 16 ;
	public static final int RESOURCE_REPORT_CHART_FR_CASH_FLOW_LINE    	            = 17;
	public static final int RESOURCE_REPORT_CHART_FR_AR_AP_BAR    	                = 18;

	//Define default chart width 
	public static final int RESOURCE_REPORT_CHART_DEFAULT_WIDTH                   = 900;
	//Define default chart height 
	public static final int RESOURCE_REPORT_CHART_DEFAULT_HEIGHT                  = 500;
	
	/**
	 * When a chart has more items than this, the PM screen starts its chart-size scaling. The
	 * threshold applies to the width direction; the next constant applies to height.
	 */
	public static final int RESOURCE_REPORT_CHART_BASE_WIDTH_ITEM_NUMBER          = 155;      // 如果图形的讯息项目超过此限制的话,PM畫面图形大小伸缩要启动的机制。
	
	public static final int RESOURCE_REPORT_CHART_BASE_HEIGHT_ITEM_NUMBER         = 93;		 // 如果图形的讯息项目超过此限制的话,PM畫面图形大小伸缩要启动的机制。

	//Define CrystalReport detail page width and height
	public static final int RESOURCE_REPORT_CRT_DEFAULT_WIDTH                       = 700;
	public static final int RESOURCE_REPORT_CRT_DEFAULT_HEIGHT                      = 560;

	//Define time unit
	public static final int RESOURCE_REPORT_CHART_TIME_UNIT_DAY                  = 0;
	public static final int RESOURCE_REPORT_CHART_TIME_UNIT_WEEK                 = 1;
	public static final int RESOURCE_REPORT_CHART_TIME_UNIT_MONTH                = 2;
	public static final int RESOURCE_REPORT_CHART_TIME_UNIT_SEASON               = 3;
	public static final int RESOURCE_REPORT_CHART_TIME_UNIT_YEAR                 = 4;
	
	/**
	 * Cost units reuse 0 to 2 with different meanings from the time units above: 1 is day here but
	 * week there. Do not pass one group's value where the other is expected.
	 */
	public static final int RESOURCE_REPORT_CHART_COST_UNIT_HOUR                 = 0;
	public static final int RESOURCE_REPORT_CHART_COST_UNIT_DAY                  = 1;
	public static final int RESOURCE_REPORT_CHART_COST_UNIT_MONTH                = 2;

	/**
	 * Sort keys for the detail views. Per the comments on each line, 1 sorts by role, 2 by
	 * resource and 3 by item.
	 */
	public static final int RESOURCE_DETAIL_SORT = 1; 							//角色
	public static final int RESOURCE_RESERVE_DETAIL_SORT = 2;					//資源
	public static final int RESOURCE_USAGE_SUMMARY_SORT = 3;					//項目

	public static final String RESOURCE_CHART_HIDDEN_ITEM_FRONT = "qwertyuiop";
	public static final String RESOURCE_CHART_HIDDEN_ITEM_BACK = "asdfgfhjkl";
	
	//ORG Resource Type
	public static final int OBS_ORGANIZATION_TYPE_UNKNOWN  = -1;  
	public static final int OBS_ORGANIZATION_TYPE_INTERNAL = 0;  
	public static final int OBS_ORGANIZATION_TYPE_VENDOR   = 1;  
	public static final int OBS_ORGANIZATION_TYPE_CUSTOMER = 2;  
	public static final int OBS_ORGANIZATION_TYPE_HRBS     = 3;
	
	//1個月有幾個工作日
	public static final int DEFAULT_WORK_DAYS_IN_MONTH = 22;
	
	//System_work_month_setting
	public static final int SYSTEM_WORK_MONTH_SETTING_KEY = 0;
	
	//Work Month pay unit convert option
	public static final int WORK_MONTH_CONVERT_OPTION_BY_FIXED_DAYS = 0;  //以每个月22 天为单位来计算月
	public static final int WORK_MONTH_CONVERT_OPTION_BY_WORK_DAYS = 1;  //以每个月的有效工作天数为单位来计算月
	public static final int WORK_MONTH_CONVERT_OPTION_BY_CALENDAR_DAYS = 2;  //以每个月的日历天数为单位来计算月
	
	//API 呼叫时，默认的呼叫人账号
	public static final int DEFAULT_USER_KEY_FOR_API_CALL                   = -99999;
	public static final String DEFAULT_USER_ID_FOR_API_CALL                 = "NOBODY";
	public static final String DEFAULT_PASSWORD_FOR_API_CALL                = "NOSECRET";
	public static final String DEFAULT_CLIENT_IP_FOR_API_CALL              = "NOWHERE";
	
	//參數类別
	public static final int PARAMETER_TYPE_STRING  = 1;
	public static final int PARAMETER_TYPE_INTEGER = 2;
	public static final int PARAMETER_TYPE_LONG    = 3;
	public static final int PARAMETER_TYPE_FLOAT   = 4;
	public static final int PARAMETER_TYPE_DOUBLE  = 5;

	public static final int PARAMETER_TYPE_STRING_ARRAY  = 1001;
	public static final int PARAMETER_TYPE_INTEGER_ARRAY = 1002;
	public static final int PARAMETER_TYPE_LONG_ARRAY    = 1003;
	public static final int PARAMETER_TYPE_FLOAT_ARRAY   = 1004;
	public static final int PARAMETER_TYPE_DOUBLE_ARRAY  = 1005;
	
	//Virtual user
	public static final int ALL_INTERNAL_USERS       = -99999;
	public static final String INTERNAL_VIRTUAL_GROUP_ID = "all_internal_user_virtual_group";
	public static final int ALL_EXTERNAL_USERS 		 = -88888;
	public static final String EXTERNAL_VIRTUAL_GROUP_ID = "all_external_user_virtual_group";
	
	public static final int VIRTUAL_INTERNAL  	     = 1;
	public static final int VIRTUAL_EXTERNAL  	     = 2;
	/**
	 * Equals VIRTUAL_INTERNAL | VIRTUAL_EXTERNAL (1 | 2 = 3), so a bitwise test against either
	 * flag also matches BOTH.
	 */
	public static final int VIRTUAL_BOTH  	   		 = 3;
	

	/* Document flow setting names */
	public static final String DOC_FLOW_CONFIGURATION_FILE_NAME_EN = "doc_flow_en.xml"; //English document flows
	public static final String DOC_FLOW_CONFIGURATION_FILE_NAME_TW = "doc_flow_tw.xml"; //Traditional Chinese document flows
	public static final String DOC_FLOW_CONFIGURATION_FILE_NAME_CN = "doc_flow_cn.xml"; //Simplified Chinese document flows
	/**
	 * Refers to the English file, so changing the English name also changes the default.
	 */
	public static final String DEFAULT_DOC_FLOW_CONFIGURATION_FILE_NAME = DOC_FLOW_CONFIGURATION_FILE_NAME_EN; //Default document flows  
	/**
	 * These keys reuse 1001 to 1004 from the report parameter keys. The two groups are separate,
	 * so their values must not be mixed.
	 */
	public static final int TRANSMITTAL_DATA_KEY_FOR_SN        = 1001;
	public static final int TRANSMITTAL_DATA_KEY_FOR_DESC      = 1002;
	public static final int TRANSMITTAL_DATA_KEY_FOR_UNIT      = 1003;
	public static final int TRANSMITTAL_DATA_KEY_FOR_ISSUE_DATE  = 1004;
	public static final String TRANSMITTAL_SHOW_TYPE_ALL = "all";
	public static final String TRANSMITTAL_SHOW_TYPE_ABANDONED = "abandoned";
	public static final String TRANSMITTAL_SHOW_TYPE_LIVE = "live";
	public static final String RECEIVE_TRANSMITTAL_KEY = "S";
	
	public static final int DOC_QUERY_POSITION_OTHER_DOCS    = -999;  
	
	//WBS资源重拆规则
	public static final int RESPLIT_NEEDEN_HOURS_TO_RESERVATION   = 1;
	public static final int RESPLIT_CLEAR_RESERVATION             = 2;
	
	//For Document center power
	public static final int DOC_SECURITY_POLICY_COMPANY_KEY_FOR_WATERMAKR_PREVIEW = -888;
	
	/**
	 * Bit flags; combine them with | and test them with (value & flag) != 0. Basic is the highest
	 * bit (4).
	 */
	public static final int DOC_CENTER_ADVANCED_EXT_USERS_ALLOWED = 1;  //the bit1
	public static final int DOC_CENTER_PRO_EXT_USERS_ALLOWED      = 2;  //the bit2
	public static final int DOC_CENTER_BASIC_EXT_USERS_ALLOWED    = 4;  //the bit3  basic 的代码設为 4
	public static final int DOC_CENTER_ALL_EXT_USERS_ALLOWED      = 7;  //the bit3至bit1
	
	/**
	 * Each combination is the OR of its flags: 3 = 1|2, 5 = 1|4, 6 = 2|4, and 7 is all three.
	 */
	public static final int DOC_CENTER_ADVANCED_AND_PRO_EXT_USERS_ALLOWED = 3;  //the bit2 and bit1
	public static final int DOC_CENTER_ADVANCED_AND_BASIC_EXT_USERS_ALLOWED = 5;  //the bit3 and bit 1
	public static final int DOC_CENTER_PRO_AND_BASIC_EXT_USERS_ALLOWED = 6;  //the bit3 and bit2
	
	//Object記錄的Unique key 名稱
	public static final String OBJECT_KEY_SEQ_NAME = "obj_key" ;
	//另開一個Sequence 給ScheduleDraft 的UniqueKey名稱
	public static final String SCHEDULEDRAFT_KEY_SEQ_NAME = "schedule_draft_key";
	
	//time_code 記錄的 Unique key 名稱
	public static final String TIMECODE_KEY_SEQ_NAME = "timecode_key" ;
	
	//micro blog
	public static final String BULLETIN_KEY_SEQ_NAME = "bb_key" ;

	//Percentage of completion
	public static final String PERCENTCOMPLETION_KEY_SEQ_NAME = "percent_completion_key" ;
	
	//攝影日報相關的 object.unique_key 命名
	public static final String PHOTO_KEY_SEQ_NAME = "photo_obj_key" ;
	//Multi-layer object
	public static final String MULTI_LAYER_KEY = "multi_layer_key" ;
	
	//Date formats
	public static final String DATE_FORMAT_YYYYMMDD = "yyyyMMdd" ;
	/**
	 * Two y letters give a two-digit year, so the century is lost when parsing.
	 */
	public static final String DATE_FORMAT_YYMMDD = "yyMMdd" ;
	/**
	 * If read by SimpleDateFormat, three y letters do not truncate like yy: a year prints with at
	 * least three digits and is zero-padded to three.
	 */
	public static final String DATE_FORMAT_YYY = "yyy" ;

	public static final String DATE_FORMAT_YYYMM = "yyyMM" ;
	public static final String DATE_FORMAT_YYYMMDD = "yyyMMdd" ;

	/* 启用Dashboard全域命令定义(S) **/
    public static final String CMD_REDIRECT_DASHBOARD    					  = "redirect_dashboard";
    public static final String CMD_REDIRECT_EZTEAMWORK    					  = "redirect_ezteamwork";
	/* 启用Dashboard全域命令定义(E) **/

    /* 工作面板功能,图式统计条件定义 */
    public static final int DASHBOARD_ISSUE_QUANTITY_STATISTICS_REPORT = 2;		//问题单数量统计图(左下)
    public static final int DASHBOARD_ISSUE_PERIOD_REPORT = 3;				//新开/完成问题单数量，统计时间为当日(左下)
    
    public static final String DASHBOARD_ISSUE_PERIOD_REPORT_NEW = "new";					//开单部分
    public static final String DASHBOARD_ISSUE_PERIOD_REPORT_COMPLETE = "complete";			//完成部分
    
	/* ----------------------------------------------------- */
    // ~ App.jsp
    public static final String CMD_ROOT      = "root";
    public static final String CMD_INCLUDE   = "include";
    public static final String CMD_IMAGES    = "images";
    public static final String CMD_CAPTCHA    = "captcha";
    public static final String CMD_HTML      = "html";
    public static final String CMD_HELP      = "help";
    
    // ~ Login
    public static final String CMD_LOGIN              = "login";
    public static final String CMD_DO_LOGIN_WITH_TOKEN              = "do_login_with_token";
    public static final String CMD_DO_LOGIN           = "do_login";
    public static final String CMD_LOGOUT             = "logout";
    public static final String CMD_FORGET_PASSWORD    = "forget_password";
    public static final String CMD_DO_FORGET_PASSWORD = "do_forget_password";

    // ~ Home
    public static final String CMD_HOME                     = "home";
    public static final String CMD_LOGO                     = "logo";
    public static final String CMD_LOGIN_COVER_PIC = "login_cover_pic";
    public static final String CMD_TOP_MENU_LOGO = "top_menu_logo";

    // ~ Common
    public static final String CMD_VIEW   = "view";
    public static final String CMD_ADMIN  = "admin";
    
    // ~ To Do
    public static final String CMD_TO_DO                         = "to_do";
    public static final String CMD_TO_DO_ALL                     = "to_do_all";
    /**
     * The constant names say MY, but the strings say personal. Only the string is matched, so
     * renaming either side does not rename the other.
     */
    public static final String CMD_ADD_MY_TO_DO                  = "add_personal_to_do";
    public static final String CMD_DO_ADD_MY_TO_DO               = "do_add_personal_to_do"; 
    public static final String CMD_VIEW_MY_TO_DO                 = "view_personal_to_do";
    public static final String CMD_EDIT_MY_TO_DO                 = "edit_personal_to_do"; 
    public static final String CMD_DELETE_MY_TO_DO               = "delete_personal_to_do";
    public static final String CMD_UPDATE_MY_TO_DO               = "update_personal_to_do"; 
    public static final String CMD_VIEW_TASK_TO_DO               = "view_task_to_do";
    public static final String CMD_UPDATE_TASK_TO_DO             = "update_task_to_do"; 
    public static final String CMD_DO_UPDATE_TASK_TO_DO          = "do_update_task_to_do"; 
    public static final String CMD_VIEW_TOPIC_TO_DO              = "view_topic_to_do";
    public static final String CMD_UPDATE_TOPIC_TO_DO            = "update_topic_to_do"; 
    public static final String CMD_DO_UPDATE_TOPIC_TO_DO         = "do_update_topic_to_do"; 
    public static final String CMD_TOPIC_DETAIL_TO_DO            = "topic_detail_to_do"; 
    public static final String CMD_TASK_DETAIL_TO_DO            = "task_detail_to_do"; 
    public static final String CMD_VIEW_PROJECT_TO_DO            = "view_project_to_do";          // 继续填报的专案PM TO DO
    public static final String CMD_UPDATE_PROJECT_TO_DO          = "update_project_to_do"; 
    public static final String CMD_DO_UPDATE_PROJECT_TO_DO       = "do_update_project_to_do"; 
    public static final String CMD_UPDATE_SCHEDULE_TO_DO         = "update_schedule_to_do";
    public static final String CMD_DO_UPDATE_SCHEDULE_TO_DO      = "do_update_schedule_to_do"; 
    public static final String CMD_UPDATE_SCHEDULE_BASELINE_TO_DO     = "update_schedule_baseline_to_do";
    public static final String CMD_DO_UPDATE_SCHEDULE_BASELINE_TO_DO  = "do_update_schedule_baseline_to_do"; 
    public static final String CMD_UPDATE_SCHEDULE_PROGRESS_TO_DO     = "update_schedule_progress_to_do";
    public static final String CMD_DO_UPDATE_SCHEDULE_PROGRESS_TO_DO  = "do_update_schedule_progress_to_do"; 
    public static final String CMD_UPDATE_DOC_DELIVERY_TO_DO     = "update_doc_delivery_to_do";
    public static final String CMD_DO_UPDATE_DOC_DELIVERY_TO_DO  = "do_update_doc_delivery_to_do"; 
    
    // ~ Cross Projects Calendar
    public static final String CMD_CROSS_PROJS_CALENDAR               = "cross_projs_cal";
    public static final String CMD_CROSS_PROJS_CAL_ADD_EVENT          = "cross_projs_cal_add_event";
    public static final String CMD_CROSS_PROJS_CAL_DO_ADD_EVENT       = "cross_projs_cal_do_add_event";
    /**
     * The names say UPDATE, but the strings use "upd". Callers must send the string exactly as
     * written here.
     */
    public static final String CMD_CROSS_PROJS_CAL_UPDATE_EVENT       = "cross_projs_cal_upd_event";
    public static final String CMD_CROSS_PROJS_CAL_DO_UPDATE_EVENT    = "cross_projs_cal_do_upd_event";
}
