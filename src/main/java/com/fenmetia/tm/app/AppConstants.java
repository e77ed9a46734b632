package com.fenmetia.tm.app;

import com.fenmetia.tm.data.MemberProjRole;

/**
 * Holds the application's shared constants. Every field is static, and getInstance hands out the
 * one instance created when the class loads. The int and String constants are compile-time
 * constants, inlined into the classes that use them, so a changed value takes effect there only
 * after those classes are recompiled.
 */
public class AppConstants {
    // Shared instance returned by getInstance()
    private static AppConstants _appConstants = new AppConstants();

    //System
    public static final String DOMAIN_TYPE_INVALID_LICENSE = "INVALID_LICENSE";
    public static final String DOMAIN_TYPE_SIMPLE_WEB = "WEB";
    public final static String DOMAIN_TYPE_SIMPLE_TM_ASP = "TM_ASP";
    public final static String DOMAIN_TYPE_TM_ADMIN = "TM_ADMIN";

    public final static String COMPANY_PRICE_PLAN_STD = "STD";
    public final static String COMPANY_PRICE_PLAN_ENT = "ENT";
    public final static String COMPANY_PRICE_PLAN_ETP = "ETP";
    public final static String COMPANY_PRICE_PLAN_SME = "SME";

    /**
     * Feature ids run consecutively from 1000 to 1023, so a new feature would take 1024.
     */
    public static final int OPTIONAL_FEATURE_KNOWLEDGE_MANAGEMENT = 1000;
    public static final int OPTIONAL_FEATURE_FORUM = 1001;
    public static final int OPTIONAL_FEATURE_DOC_DELIVERY_MGT = 1002;
    public static final int OPTIONAL_FEATURE_WORKFLOW = 1003;
    public static final int OPTIONAL_FEATURE_DOC_SECURITY = 1004;
    public static final int OPTIONAL_FEATURE_TASK_MANAGEMENT = 1005;
    public static final int OPTIONAL_FEATURE_PROJECT_MANAGEMENT = 1006;
    public static final int OPTIONAL_FEATURE_DOC_REPORT = 1007;
    public static final int OPTIONAL_FEATURE_MARS = 1008;
    public static final int OPTIONAL_FEATURE_SCI_PROJ = 1009;
    public static final int OPTIONAL_FEATURE_DDS = 1010;
    public static final int OPTIONAL_FEATURE_DASHBOARD = 1011;
    public static final int OPTIONAL_FEATURE_RESOURCE_MANAGEMENT = 1012;
    public static final int OPTIONAL_FEATURE_DISPATCH = 1013;
    public static final int OPTIONAL_FEATURE_ECASE = 1014;
    public static final int OPTIONAL_FEATURE_PIP = 1015;
    public static final int OPTIONAL_FEATURE_AGILE = 1016;
    public static final int OPTIONAL_FEATURE_DOC_BASE = 1017;
    public static final int OPTIONAL_FEATURE_MEETING = 1018;
    public static final int OPTIONAL_FEATURE_WORKSHEET = 1019;
    public static final int OPTIONAL_FEATURE_DOC_EXCHANGE = 1020;
    public static final int OPTIONAL_FEATURE_FINANCE = 1021;
    public static final int OPTIONAL_FEATURE_ATTENDANCE = 1022;
    public static final int OPTIONAL_FEATURE_PDF_REVIEW_ANNOTATION = 1023;

    /**
     * Single-letter codes that are case-sensitive and unique within this group.
     */
    public static final String OPTIONAL_PM_FEATURE_TIME_MGT = "T";
    public static final String OPTIONAL_PM_FEATURE_COST_MGT = "C";
    public static final String OPTIONAL_PM_FEATURE_HUMAN_RES_MGT = "H";
    public static final String OPTIONAL_PM_FEATURE_CONSTRUCTION_DAILY_REPORT = "R";
    public static final String OPTIONAL_PM_FEATURE_QUALITY_ISSUE = "Q";
    public static final String OPTIONAL_AM_PM_WM_FEATURE_WORDFORM = "W";
    public static final String OPTIONAL_AM_PM_FEATURE_LIMITED_NUMBER_OF_PROJECT = "L";
    public static final String OPTIONAL_DOC_DELIVERY_FEATURE_PROCESS = "P";

    public static final int DEFAULT_CACHE_LIFETIME = 60;

    public static final int RDBMS_POSTGRESQL = 0;
    public static final int RDBMS_MSSQL = 1;
    public static final int RDBMS_ORACLE = 2;

    /**
     * The single languages are bit flags 1, 2 and 4, and every combined value is their OR. For
     * example, EN_PLUS_BIG5 = 1 | 4 = 5 and ALL = 1 | 2 | 4 = 7. A new single language would need
     * the next power of two, 8.
     */
    public static final int LANGUAGE_SUPPORT_EN = 1;
    public static final int LANGUAGE_SUPPORT_GB = 2;
    public static final int LANGUAGE_SUPPORT_BIG5 = 4;
    public static final int LANGUAGE_SUPPORT_EN_PLUS_GB = 3;
    public static final int LANGUAGE_SUPPORT_EN_PLUS_BIG5 = 5;
    public static final int LANGUAGE_SUPPORT_GB_PLUS_BIG5 = 6;
    public static final int LANGUAGE_SUPPORT_ALL = 7;
    /**
     * Same value as LANGUAGE_SUPPORT_EN_PLUS_BIG5, so the default is English plus BIG5.
     */
    public static final int LANGUAGE_SUPPORT_DEFAULT = 5;

    /**
     * Limits are defined per price plan for STD, SME and ENT only; none is given here for ETP.
     */
    public static final int MAX_TIERS_STD = 3;
    public static final int MAX_TIERS_SME = 5;
    public static final int MAX_TIERS_ENT = 99999;
    
    public static final int MAX_UDA_SET_STD = 2;
    public static final int MAX_UDA_SET_SME = 3;
    public static final int MAX_UDA_SET_ENT = 10;

    /****** Level 1 - What User can DO ******/

    /************************************************************************************
     *          System Roles        ****************************************************
     ************************************************************************************/
    public final static String ROLE_BROWSE = "browse";
    /**
     * Also used as the role name of USER_PROLE_ADMIN and USER_PROLE_OWNER below.
     */
    public final static String ROLE_ADMIN = "admin";
    public final static String ROLE_LOGIN = "login";
    public final static String ROLE_GUEST = "guest";

    public final static String ROLE_USER = "usr";
    public final static String ROLE_USER_ADMIN = "usr_adm";
    public final static String ROLE_USER_MGMT = "um";
    public final static String ROLE_CAN_CREATE_PROJECT = "proj";
    public final static String ROLE_DOMAIN_ADMIN = "dm_admin";
    public final static String ROLE_KM_MAP = "km_map";
    public final static String ROLE_KM_FORUM = "km_forum";
    public final static String ROLE_TM_ADMIN = "tm_admin";
    public final static String ROLE_SUPER_USER = "super_user";
    public final static String ROLE_HRBS_ADMIN = "hrbs_admin";
    public final static String ROLE_DOC_ADMIN = "doc_admin";
    public final static String ROLE_DOC_DELIVERY_ADMIN = "doc_delivery_admin";
    public final static String ROLE_MARS_ADMIN = "mars_admin";
    public final static String ROLE_MEETING_ADMIN = "meeting_admin";
    public final static String ROLE_WORKSHEET_APP = "worksheet_app";
    public final static String ROLE_WORKFLOW_ADMIN = "workflow_admin";
    public final static String ROLE_EQUIP_ADMIN = "equip_admin";
    public final static String ROLE_MATERIAL_USER = "material_user";
    public final static String ROLE_CAN_RUN_CASH_FLOW = "can_run_cash_flow";
    public final static String ROLE_PIP_ADMIN = "pip_admin";
    public final static String ROLE_MATERIAL_MANAGE = "material_manage";
    public final static String ROLE_MATERIAL_MODIFY = "material_modify";
    public final static String ROLE_MATERIAL_VIEW = "material_view";
    public final static String ROLE_FINANCE_ADMIN = "finance_admin";
    public final static String ROLE_DASHBOARD_ADMIN = "dashboard_admin";


    /************************************************************************************
     *         User Types              ****************************************************
     ************************************************************************************/
    public final static int USER_TYPE_NOBODY = 0;
    public final static int USER_TYPE_ADMIN = 1;
    public final static int USER_TYPE_REGULAR = 2;
    public final static int USER_TYPE_GUEST = 3;
    public final static int USER_TYPE_GROUP = 4;
    public final static int USER_TYPE_USER_FROM_GROUP = 5;
    public final static int USER_TYPE_GUEST_FROM_GROUP = 6;
    public final static int USER_TYPE_EMPLOYEE = 7;
    public final static int USER_TYPE_PARTNER = 8;
    public final static int USER_TYPE_API_CALL = 999;
    public final static int VIRTUAL_USER_KEY_FOR_AUTO_LOCK_DOC = -999;


    /************************************************************************************
     *         User Class Types              ****************************************************
     ************************************************************************************/

    public static final int USER_CLASS_LEVEL_NONE = 0;
    /**
     * Levels are spaced 1000 apart, with NONE at 0 below them all.
     */
    public static final int USER_CLASS_LEVEL_BASIC = 1000;
    public static final int USER_CLASS_LEVEL_PRO = 2000;
    public static final int USER_CLASS_LEVEL_ADVANCED = 3000;

    /**
     * Holds the levels in ascending order, 1000 apart, without USER_CLASS_LEVEL_NONE.
     */
    public final static int[] USER_CLASS_LEVELS = {
            USER_CLASS_LEVEL_BASIC,
            USER_CLASS_LEVEL_PRO,
            USER_CLASS_LEVEL_ADVANCED
    };

    /************************************************************************************
     *        User Status              ****************************************************
     ************************************************************************************/
    public static final String USER_STATUS_ACTIVE   = "A";
    public static final String USER_STATUS_SUSPEND  = "S";

    /************************************************************************************
     *        Project Role Tag   ****************************************************
     ************************************************************************************/
    public final static String PROLE_MANAGEMENT_TAG = "m";
    public final static String PROLE_WORK_TAG   = "w";
    public static final String PROLE_SPONSOR_TAG  = "4";
    public final static String PROLE_BROWSE_TAG = "b";
    public final static String PROLE_SUB_TEAM_TAG = "s";

    public final static String PROLE_USER_TAG = "u";
    public final static String PROLE_TOPIC_OWNER_TAG = "p";
    public final static String PROLE_TASK_OWNER_TAG = "k";
    public final static String PROLE_DOC_CREATOR_TAG = "c";
    public final static String PROLE_DIRECTOR_OF_DOC_CREATOR_TAG = "d";
    public final static String PROLE_DIRECTOR_OF_TOPIC_OWNER_TAG  = "t";
    public final static String PROLE_DIRECTOR_OF_TASK_OWNER_TAG = "r";

    public final static String PROLE_OWNER = "i";
    public final static String PROLE_DIRECTOR_OF_OWNER = "a";
    public final static String PROLE_DIRECTOR_OF_ORG = "o";
    public final static String PROLE_UP_SIGN_N_TIER_FROM_OWNER_OR_CREATOR = "g";
    public final static String PROLE_SIGN_TO_N_TIER_FROM_OWNER_OR_CREATOR = "l";
    public final static String PROLE_DIRECTOR_OF_LAST_AUDITED_BY = "h";

    public final static String PROLE_PROJECT_OWNER_TAG = "e";
    public final static String PROLE_DIRECTOR_OF_PROJECT_OWNER_TAG = "f";
    public static final String PROLE_STATE_STARTER = "j";
    public static final String PROLE_PREVIOUS_STATES_ADVISORS = "n";
    public final static String PROLE_MEMBER_OF_ORG = "q";
    public final static String PROLE_DOC_ADMIN = "z";

    public final static String PROLE_UP_SIGN_N_TIER_FROM_MANAGER = "x";
    public final static String PROLE_SIGN_TO_N_TIER_FROM_MANAGER = "y";
    public final static String PROLE_RELATED_PROJECT_ITEM_OWNER = "v";

    public final static String PROLE_MANAGER = "7";
    public final static String PROLE_DIRECTOR_OF_MANAGER = "8";
    public final static String PROLE_ISSUE_OWNER_TAG = "9";
    public final static String PROLE_DIRECTOR_OF_ISSUE_OWNER_TAG = "3";
    public final static String PROLE_ACTION_OWNER_TAG = "5";
    public final static String PROLE_DIRECTOR_OF_ACTION_OWNER_TAG = "6";

    public final static String PROLE_UP_SIGN_N_TIER_FROM_STATE_STARTER = "C";
    public final static String PROLE_SIGN_TO_N_TIER_FROM_STATE_STARTER = "D";

    public final static String PROLE_DOC_DELIVERY_MANAGER = "E";

    public final static String PROLE_PREASSIGNED_TODO_OWNER = "H";
    public final static String PROLE_SELECTED_TODO_OWNER = "L";

    /**
     * An empty tag string: this role holds no project tags.
     */
    public final static MemberProjRole USER_PROLE_NONE = new MemberProjRole("none", "");
    /**
     * Each tag string is built from the single-character PROLE_* tags above. "imwb" is owner,
     * management, work and browse, and "4b" is sponsor plus browse. Every role except NONE
     * includes the browse tag "b". ADMIN's tags contain MANAGEMENT's, which contain WORK's, which
     * contain BROWSE's. USER_PROLE_ADMIN and USER_PROLE_OWNER take their name from ROLE_ADMIN, so
     * changing that string renames both.
     */
    public final static MemberProjRole USER_PROLE_ADMIN = new MemberProjRole(ROLE_ADMIN, "imwb");
    public final static MemberProjRole USER_PROLE_OWNER = new MemberProjRole(ROLE_ADMIN, "imwb");
    public final static MemberProjRole USER_PROLE_MANAGEMENT = new MemberProjRole("management", "mwb");
    public final static MemberProjRole USER_PROLE_WORK = new MemberProjRole("work", "wb");
    public final static MemberProjRole USER_PROLE_SPONSOR = new MemberProjRole("sponsor", "4b");
    public final static MemberProjRole USER_PROLE_BROWSE = new MemberProjRole(ROLE_BROWSE, "b");

    /************************************************************************************
     *        Project Member Permission  ****************************************************
     ************************************************************************************/
    public static final String PROJ_MEMBER_PERMISSION_SCHEDULE = "S";
    public static final String PROJ_MEMBER_PERMISSION_MPP      = "M";

    /************************************************************************************
     *          Project Member Type     ****************************************************
     ************************************************************************************/
    public static final String PROJ_MEMBER_TYPE_USER    = "U";
    public static final String PROJ_MEMBER_TYPE_GROUP   = "G";
    public static final String PROJ_MEMBER_TYPE_ORGANIZATION  = "O";

    /**
     * NONE is -1 so it cannot clash with any of the positive ids below.
     */
    public final static int OBJ_TYPE_NONE = -1;
    public final static int OBJ_TYPE_PROJECT = 1;
    public final static int OBJ_TYPE_TOPIC = 2;
    public final static int OBJ_TYPE_TASK = 3;
    public final static int OBJ_TYPE_FOLDER = 4;
    public final static int OBJ_TYPE_PROJFOLDER = 5;
    public final static int OBJ_TYPE_DOC = 6;
    public final static int OBJ_TYPE_BULLETIN = 7;
    public final static int OBJ_TYPE_SCHEDULE_DRAFT = 8;
    public final static int OBJ_TYPE_TODO = 9;
    public final static int OBJ_TYPE_MARS_ISSUE = 10;
    public final static int OBJ_TYPE_MARS_ACTION = 11;
    public final static int OBJ_TYPE_USER = 12;
    public final static int OBJ_TYPE_ORG= 13;
    public final static int OBJ_TYPE_MATERIAL= 15;
    public final static int OBJ_TYPE_MARS_MEETING = 16;
    public final static int OBJ_TYPE_MARS_MEETING_INSTANCE = 17;
    public final static int OBJ_TYPE_MARS_MEETING_MINUTES = 18;
    public final static int OBJ_TYPE_PHOTO = 19;
    public final static int OBJ_TYPE_WORKITEM = 20;
    public final static int OBJ_TYPE_WORKSHEET = 21;
    public final static int OBJ_TYPE_MASTERDATA = 22;
    public final static int OBJ_TYPE_COUNTERSIGN = 23;
    public final static int OBJ_TYPE_DOC_DELIVERY = 24;
    public final static int OBJ_TYPE_ITERATION = 25;
    public final static int OBJ_TYPE_MEETING_V2 = 26;
    public final static int OBJ_TYPE_MEETING_INSTANCE_V2 = 27;

    public final static int PROJECT_TWO_TIER = -2;
    public final static int PROJECT_THREE_TIER = -3;

    public final static int PROJECT_STATUS_DEFAULT = 0;
    public final static int PROJECT_STATUS_INIT = 10;
    public final static int PROJECT_STATUS_PLAN = 11;
    public final static int PROJECT_STATUS_IN_PROGRESS = 12;
    public final static int PROJECT_STATUS_CLOSING = 13;
    public final static int PROJECT_STATUS_CLOSED = 14;
    public final static int PROJECT_STATUS_SUSPENDED = 15;
    public final static int PROJECT_STATUS_CANCELLED = 16;
    public final static int PROJECT_STATUS_INIT_SIGN_OFF = 17;
    public final static int PROJECT_STATUS_CLOSING_SIGN_OFF = 18;
    public final static int PROJECT_STATUS_TO_BE_SUSPENDED = 19;
    public final static int PROJECT_STATUS_TO_BE_CANCELLED = 20;
    public final static int PROJECT_STATUS_OBSOLETE = 21;
    public final static int PROJECT_STATUS_START_CASE = 22;
    public final static int PROJECT_STATUS_RETURN_CASE = 23;
    public final static int PROJECT_STATUS_RETURN_CLOSED = 24;

    public final static int PROJECT_STATUS_APPLY_SLOW_PLAN = 25;
    public final static int PROJECT_STATUS_APPLY_SLOW_EXECUTE = 26;
    public final static int PROJECT_STATUS_APPLY_SLOW_CLOSED = 27;
    public final static int PROJECT_STATUS_APPLY_STOP_PLAN = 28;
    public final static int PROJECT_STATUS_APPY_STOP_EXECUTE = 29;
    public final static int PROJECT_STATUS_APPLY_STOP_CLOSED = 30;

    /**
     * The entries are not in numeric order: INIT_SIGN_OFF (17) comes right after INIT (10).
     * DEFAULT (0) and the simplified-process statuses 31 to 33 are not in this list. Being final
     * fixes only the array reference, so writing an element changes it for every reader.
     */
    public final static int[] PROJECT_STATUSES = {
            PROJECT_STATUS_INIT
            , PROJECT_STATUS_INIT_SIGN_OFF
            , PROJECT_STATUS_PLAN
            , PROJECT_STATUS_IN_PROGRESS
            , PROJECT_STATUS_CLOSING
            , PROJECT_STATUS_CLOSING_SIGN_OFF
            , PROJECT_STATUS_CLOSED
            , PROJECT_STATUS_TO_BE_SUSPENDED
            , PROJECT_STATUS_SUSPENDED
            , PROJECT_STATUS_TO_BE_CANCELLED
            , PROJECT_STATUS_CANCELLED
            , PROJECT_STATUS_OBSOLETE
            , PROJECT_STATUS_START_CASE
            , PROJECT_STATUS_RETURN_CASE
            , PROJECT_STATUS_RETURN_CLOSED

            , PROJECT_STATUS_APPLY_SLOW_PLAN
            , PROJECT_STATUS_APPLY_SLOW_EXECUTE
            , PROJECT_STATUS_APPLY_SLOW_CLOSED
            , PROJECT_STATUS_APPLY_STOP_PLAN
            , PROJECT_STATUS_APPY_STOP_EXECUTE
            , PROJECT_STATUS_APPLY_STOP_CLOSED
    };

    /**
     * Covers every status in PROJECT_CLOSED_STATUS and PROJECT_TERMINATED_STATUS, plus SUSPENDED.
     */
    public final static int[] PROJECT_STOP_STATUS = {
            PROJECT_STATUS_CLOSED
            , PROJECT_STATUS_SUSPENDED
            , PROJECT_STATUS_CANCELLED
            , PROJECT_STATUS_OBSOLETE
    };

    public final static int[] PROJECT_CLOSED_STATUS = {
            PROJECT_STATUS_CLOSED
    };

    public final static int[] PROJECT_TERMINATED_STATUS = {
            PROJECT_STATUS_CANCELLED
            ,PROJECT_STATUS_OBSOLETE
    };

    /**
     * Numbered on from 30, the highest value in PROJECT_STATUSES, and not part of that list.
     */
    public final static int PROJECT_STATUS_IN_PROGRESS_FOR_SIMPLIFIED_PROCESS = 31;
    public final static int PROJECT_STATUS_CANCELLED_FOR_SIMPLIFIED_PROCESS = 32;
    public final static int PROJECT_STATUS_CLOSED_FOR_SIMPLIFIED_PROCESS = 33;

    public final static int[] PROJECT_CLOSED_STATUS_FOR_SIMPLIFIED_PROCESS = {
            PROJECT_STATUS_CLOSED_FOR_SIMPLIFIED_PROCESS
    };

    public final static int[] PROJECT_TERMINATED_STATUS_FOR_SIMPLIFIED_PROCESS = {
            PROJECT_STATUS_CANCELLED_FOR_SIMPLIFIED_PROCESS
    };

    /* Project Type */
    public static final String PROJ_TYPE_PUBLIC = "P";
    public static final String PROJ_TYPE_NORMAL = "N";
    public static final String PROJ_TYPE_CLASSIFIED = "C";

    /* Worksheet Type */
    public static final String WORKSHEET_TYPE_CLASSIFIED = "C";

    public final static int USER_RECENT_PROJ_COUNTER = 8;
    public final static int USER_RECENT_BP_COUNTER = 8;

    public final static String LOGO_FILENAME = "logo.";
    public final static String COVER_PICTURE_FILENAME = "coverPic";
    public final static String TOP_MENU_LOGO = "topMenuLogo";

    public final static int DEFAULT_TASK_KEY_INDEX = -1;
    public final static int DEFAULT_TASK_SORTING_INDEX = -999;
    /**
     * Equals TASK_SORT_ASCENDING; the direction is carried as a sign, 1 or -1.
     */
    public final static int DEFAULT_TASK_SORTING_ORDER = 1;
    public final static int TASK_SORT_ASCENDING = 1;
    public final static int TASK_SORT_DESCENDING = -1;


    //*******************************************************************************
    // Doc
    //*******************************************************************************
    public final static int DOC_TYPE_NOTES        = 0;
    public final static int DOC_TYPE_HREF         = 1;
    public final static int DOC_TYPE_FILE         = 2;
    public final static int DOC_TYPE_FOLDER       = 3;
    public final static int DOC_TYPE_MSG          = 4;
    public final static int DOC_TYPE_CODOC        = 5;
    public final static int DOC_TYPE_SUBCODOC     = 6;
    public final static int DOC_TYPE_REQUIRED_FILE      = 7;
    public final static int DOC_TYPE_QUALITY_ISSUE_FILE = 8;
    public final static int DOC_TYPE_MEETING_MINUTES    = 9;
    public final static int DOC_TYPE_PROJ_IMG_1         = 10;
    public final static int DOC_TYPE_PROJ_IMG_2         = 11;

    /**
     * Same 16-bit layout as the masks below: 45030 is 1010111111100110 in binary.
     */
    public final static int DEFAULT_DOC_PERMISSION = 45030;
    // Permission bit masks written as binary strings
    public final static int DEFAULT_DOC_PERMISSION_FOR_DOCFLOW = Integer.parseInt("1010011001100010", 2);
    /**
     * 1010110001000000 in base 2 is 44096.
     */
    public final static int DEFAULT_PERMISSION_FOR_WEBSERVICE_FLOW = Integer.parseInt("1010110001000000", 2);
    /**
     * 0010001000100010 in base 2 is 8738, because leading zeros are accepted.
     */
    public final static int DEFAULT_PERMISSION_FOR_WEBSERVICE_DOCFLOW = Integer.parseInt("0010001000100010", 2);

    public final static int DOC_TYPE_DIR          = 8;
    public final static int DOC_DIR_OFFSET        = 999;
    public final static int DOC_NEW_DIR_SIZE      = 0;

    public final static int DOC_REPORT_TYPE_DRAWINGDOC = 10;
    public final static int DOC_REPORT_TYPE_TRANSMITTAL = 11;
    public final static int DOC_REPORT_TYPE_OTHER_DRAWINGDOC = 12;

    public final static int DOC_REPORT_SETUP_BY_ALL = 100;
    public final static int DOC_REPORT_SETUP_BY_OPTIONS = 2;
    public final static int DOC_REPORT_SETUP_BY_KM = 300;

    /**
     * The values follow the same flag pattern: BOTH_VERSION_AND_STATE is VERSION_ONLY | STATE_ONLY
     * (1 | 2 = 3), and NOTHING is 0.
     */
    public final static int DRAWINGLIST_SHOW_NOTHING               = 0;
    public final static int DRAWINGLIST_SHOW_VERSION_ONLY          = 1;
    public final static int DRAWINGLIST_SHOW_STATE_ONLY            = 2;
    public final static int DRAWINGLIST_SHOW_BOTH_VERSION_AND_STATE= 3;

    public final static int DOC_TYPE_MULTI_FILE = 99;
    public final static String DOC_IS_REQUIRED = "Y";
    public final static int DOC_TYPE_MAX_VALUE = DOC_TYPE_SUBCODOC;

    public final static String TAG_FOR_CODOC = "VT";
    public static final String DELIMITER_FOR_CODOC = ",";
    public static final String LEFT_SYMBOL_CODOC = "(";
    public static final String RIGHT_SYMBOL_CODOC = ")";
    public static final String FAKE_MAIL = "@fakeMail.com.tw";

    //*******************************************************************************
    // Alarm
    //*******************************************************************************
    public static final int ALARM_TYPE_EVENT = 0;
    public static final int ALARM_TYPE_TASK_REPORT = 1;
    public static final int ALARM_TYPE_RESOURCE_REPORT = 2;
    public static final int ALARM_TYPE_PROJ_EMAIL_NOTIFICATION_FOR_TASK = 3;
    public static final int ALARM_TYPE_PROJ_EMAIL_NOTIFICATION_FOR_TOPIC = 4;
    public static final int ALARM_TYPE_PROJ_EMAIL_NOTIFICATION_FOR_DOC = 5;
    public static final int ALARM_TYPE_DOC_DELIVERY_IN = 6;

    public static final int ALARM_TYPE_EXPIRED_TODO = 7;

    public static final int ALARM_TYPE_EXPIRED_USER = 8;

    public static final int ALARM_TYPE_MARS_REPORT = 9;

    public static final int ALARM_TYPE_PROCESS_STATE_DUE = 10;
    public static final int ALARM_TYPE_EVENT_APP = 11;
    public static final int ALARM_TYPE_MEETING = 12;
    public static final int ALARM_TYPE_MEETING_INSTANCE = 13;

    //*******************************************************************************
    // Event
    //*******************************************************************************
    public static final int PERSONAL_TO_DO = 0;
    public static final int DAY_IN_MONTH_TYPE_DAY = 0;
    public static final int DAY_IN_MONTH_TYPE_LAST_DAY = 1;
    public static final int DAY_IN_MONTH_TYPE_WEEKDAY = 2;

    //*******************************************************************************
    // Send Email
    //*******************************************************************************
    public static final int SEND_EMAIL_TO_MGMT_TEAM = 0;
    public static final int SEND_EMAIL_TO_WORK_TEAM = 1;
    public static final int SEND_EMAIL_TO_PROJ_OWNER = 2;
    public static final int SEND_EMAIL_TO_EVENT_OWNER = 3;
    public static final int SEND_EMAIL_TO_SELF = 4;
    public static final int SEND_EMAIL_TO_SUBTEAM = 5;
    public static final int SEND_EMAIL_TO_UID_SPECIFIED_IN_UDA = 5;
    public static final int SEND_EMAIL_TO_FUNC_MGR_OF_UID_SPECIFIED_IN_UDA = 6;
    public static final int SEND_EMAIL_TO_CONTACT_LIST = 8;

   
    /**
     * Runs while the class is still being initialized, because the shared instance is the first
     * static field. At that point the arrays, the USER_PROLE_* objects and the parsed permission
     * masks are not yet assigned, so this constructor must not read them.
     */
    protected AppConstants(){}

    /**
     * Always returns the same instance, which is created eagerly during class initialization. No
     * locking is needed because the JVM makes class initialization thread-safe.
     */
    public static AppConstants getInstance(){
        return _appConstants;
    }
}
