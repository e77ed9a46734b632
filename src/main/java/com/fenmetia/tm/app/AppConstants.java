package com.fenmetia.tm.app;

import java.awt.Font;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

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

    /** The administrator account that CompanyIFImpl creates with every company. */
    public static final String SYSTEM_UID = "admin";
    /** An ID that no other account may take: the administrator's. */
    public static final String RESERVED_ID = SYSTEM_UID;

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

	/**
	 * Email receiver codes run from 9 to 18 here and continue from 19 to 28 below, with no gaps.
	 * The next free code is 29.
	 */
	public final static int SEND_EMAIL_TO_BOARD_OWNERS = 9;
	public final static int SEND_EMAIL_TO_BOARD_MEMBERS = 10;
	public final static int SEND_EMAIL_TO_DOC_ADMIN = 11;
	public final static int SEND_EMAIL_TO_MEMBER_OF_ORG = 12;
	public final static int SEND_EMAIL_TO_BROWSER = 13;
	/**
	 * Unlike its neighbours, this receiver code is a String, not an int, so it cannot share an int
	 * switch or int field with the other SEND_EMAIL_TO codes.
	 */
	public final static String SEND_EMAIL_TO_OWNER = "i";
	public final static int SEND_EMAIL_TO_PROJ_MANAGER = 14;
	public final static int SEND_EMAIL_TO_HANDOVER_MEMBER=15;
	public final static int SEND_EMAIL_TO_SUPERVISOR_OF_HANDOVER_MEMBER=16;
	public final static int SEND_EMAIL_TO_RELATED_PROJECT_ITEM_OWNER=17;
	public final static int SEND_EMAIL_TO_ALL_ATTENDANTS=18;

	//For Issue/Action, to send email to related user when the issue/action is changed
	public final static int SEND_EMAIL_TO_DISCUSSING_ISSUES_OWNER=19;
	public final static int SEND_EMAIL_TO_DISCUSSING_ISSUES_MANAGER=20;
	public final static int SEND_EMAIL_TO_ISSUE_MANAGER=21;
	public final static int SEND_EMAIL_TO_ISSUE_OWNER=22;
	public final static int SEND_EMAIL_TO_ACTION_OWNER=23;
	public final static int SEND_EMAIL_TO_PROJECT_ITEM_OWNER=24; //Issue project notification
	public final static int SEND_EMAIL_TO_DIRECT_SUPERVISOR_OF_ISSUE_MANAGER=25;
	public final static int SEND_EMAIL_TO_DIRECT_SUPERVISOR_OF_ISSUE_OWNER=26;
	public final static int SEND_EMAIL_TO_DIRECT_SUPERVISOR_OF_ACTION_OWNER=27;
	//receiver type for email
	public final static int SEND_EMAIL_TO_PARENT_RELATED_ISSUE_OWNER=28;
	/**
	 * These notification codes, 0 to 3, form a separate set from the email receiver codes 9 to 28,
	 * so the two sets never share a value.
	 */
	public final static int SEND_NOTIFICATION_TO_MGMT_TEAM=0;
	public final static int SEND_NOTIFICATION_TO_WORK_TEAM=1;
	public final static int SEND_NOTIFICATION_TO_PROJ_OWNER=2;
	public final static int SEND_NOTIFICATION_TO_EVENT_OWNER=3;

	/**
	 * Project events use 0 and 1. Task, topic and issue events use 100 to 132. Topic and document
	 * UDA changes use 200 and 300.
	 */
	public final static int ON_CREATE_PROJ = 0;
	public final static int ON_CHANGE_PROJ_STATE = 1;
	public final static int ON_CREATE_TASK = 100;
	public final static int ON_UPDATE_TASK = 101;
	public final static int ON_CHANGE_TASK_STATE = 102;
	public final static int ON_CHANGE_TASK_OWNER = 103;
	public final static int ON_CHANGE_TASK_UDA_VALUE = 104;
	public final static int ON_CHANGE_TASK_PDA_VALUE = 105;
	public final static int ON_CHANGE_ANY_OF_THEM = 106;
	public final static int ON_TASK_STATE_EQUALS = 107;
	public final static int ON_TASK_OWNER_EQUALS = 108;
	public final static int ON_TASK_UDA_VALUE_EQUALS = 109;
	public final static int ON_TASK_PDA_VALUE_EQUALS = 110;
	public final static int ON_DOC_UDA_VALUE_EQUALS = 111;
	public final static int ON_TOPIC_UDA_VALUE_EQUALS = 112;
	public final static int ON_TASK_BIA_VALUE_EQUALS = 114;
	public final static int ON_TOPIC_BIA_VALUE_EQUALS = 115;
	public final static int ON_CHANGE_TASK_BIA_VALUE = 116;
	public final static int ON_CREATE_TOPIC = 117;
	public final static int ON_UPDATE_TOPIC = 118;
	public final static int ON_ARCHIVE_TOPIC = 119;
	public final static int ON_TASK_BIA_ACTUAL_DATE_VALUE_EQUALS = 120;
	public final static int ON_CHANGE_ISSUE_PROCESS_STATE = 121;
	public final static int ON_CREATE_ISSUE = 122;
	public final static int ON_UPDATE_ISSUE = 123;
	public final static int ON_CREATE_OR_UPDATE_ISSUE =124;
	public final static int ON_CHANGE_ISSUE_STATE =125;
	public final static int ON_ARCHIVE_ISSUE =126;

	public final static int ON_RELATIVE_ISSUE = 127;
	public final static int ON_BATCH_CREATE_ISSUE = 129;
	public final static int ON_BATCH_UPDATE_ISSUE = 130;

	public final static int ON_CHANGE_TOPIC_UDA_VALUE = 200;
	public final static int ON_CHANGE_DOC_UDA_VALUE = 300;
	
	/**
	 * These four fill slots in the 100-range task, topic and issue codes: 113 and 128 sit between
	 * codes declared above, and 131 and 132 follow 130. Every value from 100 to 132 is now taken,
	 * so the next free code in this range is 133.
	 */
	public final static int ON_ARCHIVE_TASK = 113;
	public final static int ON_MOVE_TASK = 128;
	public final static int ON_BATCH_CREATE_TASK = 131;
	public final static int ON_BATCH_UPDATE_TASK = 132;

	// below constants are used to store rule data type and parameter type
	public final static int RULE_PARAMETER_TYPE_NONE = 0x00;
	public final static int RULE_PARAMETER_TYPE_BOOLEAN = 0x01;
	public final static int RULE_PARAMETER_TYPE_BYTE = 0x02;
	public final static int RULE_PARAMETER_TYPE_SHORT = 0x03;
	public final static int RULE_PARAMETER_TYPE_INTEGER = 0x04;
	public final static int RULE_PARAMETER_TYPE_LONG = 0x05;
	public final static int RULE_PARAMETER_TYPE_FLOAT = 0x06;
	public final static int RULE_PARAMETER_TYPE_DOUBLE = 0x07;
	public final static int RULE_PARAMETER_TYPE_STRING = 0x08;
	public final static int RULE_PARAMETER_TYPE_DATE = 0x09;

	public final static String RULE_PARAMETER_TYPE_BOOLEAN_STRING = "boolean";
	public final static String RULE_PARAMETER_TYPE_BYTE_STRING = "byte";
	public final static String RULE_PARAMETER_TYPE_SHORT_STRING = "short";
	/**
	 * Both "integer" here and "int" on the next line name the same type code, 0x04.
	 */
	public final static String RULE_PARAMETER_TYPE_INTEGER_STRING = "integer";
	public final static String RULE_PARAMETER_TYPE_INT_STRING = "int";
	public final static String RULE_PARAMETER_TYPE_LONG_STRING = "long";
	public final static String RULE_PARAMETER_TYPE_FLOAT_STRING = "float";
	public final static String RULE_PARAMETER_TYPE_DOUBLE_STRING = "double";
	public final static String RULE_PARAMETER_TYPE_STRING_STRING = "string";
	public final static String RULE_PARAMETER_TYPE_DATE_STRING = "date";

	/**
	 * At -1, this lies outside the 0x00 to 0x09 type codes above, so it can never be read as a
	 * parameter type.
	 */
	public final static int RULE_PARAMETER_RETURN_TYPE = -1;

	public final static String RULE_REMOTE_PROTOCOL_WEB_SERVICE = "web service";
	public final static String RULE_REMOTE_CLIENT_CLASS_WEB_SERVICE = "";
	/**
	 * The port is held as a String, so it must be parsed before it can be used as a number.
	 */
	public final static String RULE_REMOTE_TCP_PORT = "80";

	/**
	 * Codes 0 to 8 are comparisons and tests. PLUS and MINUS are arithmetic operators placed in
	 * the same sequence, so an operator code alone does not tell a comparison from arithmetic.
	 */
	public final static int OPERATOR_EQ = 0;
	public final static int OPERATOR_GT = 1;
	public final static int OPERATOR_LT = 2;
	public final static int OPERATOR_GE = 3;
	public final static int OPERATOR_LE = 4;
	public final static int OPERATOR_NE = 5;
	public final static int OPERATOR_CT = 6; // contains
	public final static int OPERATOR_IN = 7; // in
	public final static int OPERATOR_EP = 8;
	public final static int OPERATOR_PLUS = 9; // +
	public final static int OPERATOR_MINUS= 10;  // -

	//date condition
	public final static int DUE_DATE_CONDITION_MIN_DAYS = 1;
	public final static int DUE_DATE_CONDITION_MAX_DAYS = 99;

	// project web service
	public final static String CMD_PROJ_EVENT_TRIGGER_CONFIG = "p_event_trigger_config";
	public final static String CMD_PROJ_EVENT_TRIGGER_ADD = "p_event_trigger_add";
	public final static String CMD_PROJ_EVENT_TRIGGER_ENABLE = "p_event_trigger_enable";
	public final static String CMD_PROJ_EVENT_TRIGGER_DISABLE = "p_event_trigger_disable";
	public final static String CMD_PROJ_EVENT_TRIGGER_DELETE = "p_event_trigger_delete";

	public final static String CMD_PROJ_EVENT_TRIGGER_ADD_OTHERS_EMAIL_WITH_FILTER = "p_event_trigger_add_others_email_with_filter";

	public final static String CMD_PROJ_EVENT_TRIGGER_ADD_DUE_DATE = "p_event_trigger_add_due_date";
	public final static String CMD_PROJ_EVENT_TRIGGER_ADD_TASK_ASSIGNED = "p_event_trigger_add_task_assigned";

	public final static String CMD_PROJ_EVENT_TRIGGER_DO_ADD_DUE_DATE = "p_do_event_trigger_add_due_date";
	public final static String CMD_PROJ_EVENT_TRIGGER_DO_ADD_TASK_ASSIGNED = "p_do_event_trigger_add_task_assigned";

/////	update event trigger
	public final static String CMD_PROJ_EVENT_TRIGGER_UPDATE_DUE_DATE = "p_event_trigger_edit_due_date";
	public final static String CMD_PROJ_EVENT_TRIGGER_UPDATE_TASK_ASSIGNED = "p_event_trigger_edit_task_assigned";

	public final static String CMD_PROJ_EVENT_TRIGGER_DO_UPDATE_DUE_DATE = "p_do_event_trigger_update_due_date";
	public final static String CMD_PROJ_EVENT_TRIGGER_DO_UPDATE_TASK_ASSIGNED = "p_do_event_trigger_update_task_assigned";

	public final static String CMD_PROJ_EVENT_TRIGGER_DETAIL = "p_event_trigger_detail";

	public final static String CMD_PROJ_DUEDATE_TRIGGER_DETAIL = "p_event_trigger_duedate_detail";
	public final static String CMD_PROJ_ASSIGNEDTASK_TRIGGER_DETAIL = "p_event_trigger_assignedtask_detail";

	//set event condition css style
	public final static int CONDITION_STYLE_1 = 1;
	public final static int CONDITION_STYLE_2 = 2;

	//user defined event trigger
	public final static String TRIGGER_TYPE_DUE_DATE = "D";
	public final static String TRIGGER_TYPE_ASSIGNED_TASK = "A";



	//Worksheet event trigger Service
	public final static String CMD_PROJ_EVENT_TRIGGER_LIST_WSTRIGGERS = "p_event_trigger_list_WsTriggers";
	public final static String CMD_PROJ_EVENT_TRIGGER_ADD_WSTRIGGER = "p_event_trigger_add_WsTrigger";
	public final static String CMD_PROJ_EVENT_TRIGGER_SET_WSTRIGGER_CONTENT = "p_event_trigger_set_WsTriggerContent" ;
	public final static String CMD_PROJ_EVENT_TRIGGER_SET_WSTRIGGER_CONTENT_BACK = "p_event_trigger_set_WsTriggerContent_back";

	public final static String CMD_PROJ_EVENT_TRIGGER_SET_WSTRIGGER_CONDITION = "p_event_trigger_set_WsTriggerCondition";
	public final static String CMD_PROJ_EVENT_TRIGGER_SET_WSTRIGGER_MAPPING = "p_event_trigger_set_WsTriggerMapping";
	public final static String CMD_PROJ_EVENT_TRIGGER_VIEW_WSTRIGGER = "p_event_trigger_view_WsTrigger";
	public final static String CMD_PROJ_EVENT_TRIGGER_EDIT_WSTRIGGER = "p_event_trigger_edit_WsTrigger";
	/**
	 * This string uses a capital "Edit", unlike its neighbours. An exact, case-sensitive
	 * comparison needs this spelling unchanged.
	 */
	public final static String CMD_PROJ_EVENT_TRIGGER_DO_EDIT_WSTRIGGER= "p_event_trigger_do_Edit_WsTrigger";
	public final static String CMD_PROJ_EVENT_TRIGGER_TEST_WSTRIGGER = "p_event_trigger_test_WsTrigger";
	public final static String CMD_PROJ_EVENT_TRIGGER_DELETE_WSTRIGGER = "p_event_trigger_delete_WsTrigger";
	public final static String CMD_PROJ_EVENT_TRIGGER_ENABLE_WSTRIGGER = "p_event_trigger_enable_WsTrigger";
	public final static String CMD_PROJ_EVENT_TRIGGER_DISABLE_WSTRIGGER = "p_event_trigger_disable_WsTrigger";



	// worksheet web service
	public final static String CMD_WORKSHEET_EVENT_TRIGGER_LIST_WSTRIGGERS = "ws_event_trigger_list_WsTriggers";
	public final static String CMD_WORKSHEET_EVENT_TRIGGER_ADD_WSTRIGGER = "ws_event_trigger_add_WsTrigger";
	public final static String CMD_WORKSHEET_EVENT_TRIGGER_SET_WSTRIGGER_CONTENT = "ws_event_trigger_set_WsTriggerContent";
	public final static String CMD_WORKSHEET_EVENT_TRIGGER_SET_WSTRIGGER_CONTENT_BACK = "ws_event_trigger_set_WsTriggerContent_back";

	public final static String CMD_WORKSHEET_EVENT_TRIGGER_SET_WSTRIGGER_CONDITION = "ws_event_trigger_set_WsTriggerCondition";
	public final static String CMD_WORKSHEET_EVENT_TRIGGER_SET_WSTRIGGER_MAPPING = "ws_event_trigger_set_WsTriggerMapping";
	public final static String CMD_WORKSHEET_EVENT_TRIGGER_VIEW_WSTRIGGER = "ws_event_trigger_view_WsTrigger";
	public final static String CMD_WORKSHEET_EVENT_TRIGGER_EDIT_WSTRIGGER = "ws_event_trigger_edit_WsTrigger";
	public final static String CMD_WORKSHEET_EVENT_TRIGGER_DO_EDIT_WSTRIGGER= "ws_event_trigger_do_Edit_WsTrigger";
	public final static String CMD_WORKSHEET_EVENT_TRIGGER_TEST_WSTRIGGER = "ws_event_trigger_test_WsTrigger";
	public final static String CMD_WORKSHEET_EVENT_TRIGGER_DELETE_WSTRIGGER = "ws_event_trigger_delete_WsTrigger";
	public final static String CMD_WORKSHEET_EVENT_TRIGGER_ENABLE_WSTRIGGER = "ws_event_trigger_enable_WsTrigger";
	public final static String CMD_WORKSHEET_EVENT_TRIGGER_DISABLE_WSTRIGGER = "ws_event_trigger_disable_WsTrigger";

// project creation event trigger system level web service
	public final static String CMD_PROJ_EVENT_TRIGGER_SYSTEM_LIST_WSTRIGGERS = "p_event_trigger_system_list_WsTriggers";
	//menu import relative method
	public final static String CMD_SET_CUSTOM_MENU = "set_custom_menu";
	public final static String CMD_DO_UPLOAD_CUSTOM_MENU_PICTURE = "do_upload_custom_menu_picture";
	public final static String CMD_SAVE_ICON_DATA_ICON_STATUS = "save_icon_data_icon_status";
	public final static String CMD_GET_CUSTOM_ICON_IMAGE = "get_custom_icon_image";

	public final static String CMD_PROJ_EVENT_TRIGGER_SYSTEM_ADD_WSTRIGGER = "p_event_trigger_system_add_WsTrigger";
	public final static String CMD_PROJ_EVENT_TRIGGER_SYSTEM_SET_WSDL4TRIGGER = "p_event_trigger_system_set_Wsdl4Trigger";
	public final static String CMD_PROJ_EVENT_TRIGGER_SYSTEM_SET_WSTRIGGER_CONTENT = "p_event_trigger_system_set_WsTriggerContent" ;
	public final static String CMD_PROJ_EVENT_TRIGGER_SYSTEM_SET_WSTRIGGER_CONTENT_BACK = "p_event_trigger_system_set_WsTriggerContent_back";

	public final static String CMD_PROJ_EVENT_TRIGGER_SYSTEM_SET_WSTRIGGER_MAPPING = "p_event_trigger_system_set_WsTriggerMapping";
	public final static String CMD_PROJ_EVENT_TRIGGER_SYSTEM_VIEW_WSTRIGGER = "p_event_trigger_system_view_WsTrigger";
	public final static String CMD_PROJ_EVENT_TRIGGER_SYSTEM_EDIT_WSTRIGGER = "p_event_trigger_system_edit_WsTrigger";
	public final static String CMD_PROJ_EVENT_TRIGGER_SYSTEM_DO_EDIT_WSTRIGGER= "p_event_trigger_system_do_Edit_WsTrigger";
	public final static String CMD_PROJ_EVENT_TRIGGER_SYSTEM_TEST_WSTRIGGER = "p_event_trigger_system_test_WsTrigger";
	public final static String CMD_PROJ_EVENT_TRIGGER_SYSTEM_DELETE_WSTRIGGER = "p_event_trigger_system_delete_WsTrigger";
	public final static String CMD_PROJ_EVENT_TRIGGER_SYSTEM_ENABLE_WSTRIGGER = "p_event_trigger_system_enable_WsTrigger";
	public final static String CMD_PROJ_EVENT_TRIGGER_SYSTEM_DISABLE_WSTRIGGER = "p_event_trigger_system_disable_WsTrigger";

	public final static String CMD_PROJ_EVENT_TRIGGER_SELECT_ALLOWED_PROJECTS = "p_event_trigger_select_allowed_projects";

	/**
	 * This caps how many triggers a list shows.
	 */
	public final static int TRIGGER_SHOW_MAX_NUMBER = 30; //It used for trigger list count

    //scheduled meeting
	public final static int EVENT_REPEAT_TYPE_NONE = 0;
	public final static int EVENT_REPEAT_TYPE_DAYS = 1;
	public final static int EVENT_REPEAT_TYPE_WEEKS = 2;
	public final static int EVENT_REPEAT_TYPE_MONTHS = 3;
	/**
	 * This sentinel stands for "no end date". It is far above any real repeat value, so it only
	 * works when compared by equality.
	 */
	public final static int EVENT_REPEAT_NO_END_DATE = 99999999;

	/**
	 * The six alarm choices run from 0 to 5 without gaps. Adding one means raising both counts at
	 * 242 and 243, which are 6 now.
	 */
	public final static int EVENT_ALARM_WHEN_10_MIN = 0;
	public final static int EVENT_ALARM_WHEN_1_HOUR = 1;
	public final static int EVENT_ALARM_WHEN_1_DAY = 2;
	public final static int EVENT_ALARM_WHEN_2_DAY = 3;
	public final static int EVENT_ALARM_WHEN_3_DAY = 4;
	public final static int EVENT_ALARM_WHEN_1_WEEK = 5;

	public final static String EVENT_RECURRENCE_TYPE_DAILY ="DAILY";
	public final static String EVENT_RECURRENCE_TYPE_WEEKLY ="WEEKLY";
	public final static String EVENT_RECURRENCE_TYPE_MONTHLY ="MONTHLY";
	public final static String EVENT_RECURRENCE_TYPE_YEARLY ="YEARLY";

	public final static int EVENT_MPP_IMPORT_HOLIDAY_PLUS = 0;
	public final static int EVENT_MPP_IMPORT_HOLIDAY_REPLACE = 1;

	public final static int EVENT_MPP_IMPORT_HOLIDAY_REPEAT_GAP_FOR_YEAR = 12;

	/**
	 * Equals the number of EVENT_ALARM_WHEN values, 0 through 5.
	 */
	public final static int EVENT_ALARM_WHEN_VALUES_COUNT = 6;
	public final static int EVENT_ALARM_WHEN_APP_VALUES_COUNT = 6;

	/**
	 * Compare event type codes as whole strings. "M2I" starts with "M2", which starts with "M", so
	 * a prefix test for a meeting would also match both meeting variants.
	 */
	public final static String EVENT_TYPE_EVENT = "E";
	public final static String EVENT_TYPE_MEETING = "M";
	public final static String EVENT_TYPE_MEETING_V2 = "M2";
	public final static String EVENT_TYPE_MEETING_V2_INSTANCE = "M2I";
	public final static String EVENT_TYPE_ISSUE = "I";

	public final static String  EVENT_SUMMARY_FOR_HOLIDAY ="tm_holiday";
	/**
	 * Search types run from 1 to 28 without gaps. A new type would take 29.
	 */
	public final static int SEARCH_TYPE_PROJECT = 1;
	public final static int SEARCH_TYPE_TOPIC = 2;
	public final static int SEARCH_TYPE_TASK = 3;
	public final static int SEARCH_TYPE_DOC_NOTES = 4;
	public final static int SEARCH_TYPE_DOC_HREF = 5;
	public final static int SEARCH_TYPE_DOC_FILE = 6;
	public final static int SEARCH_TYPE_DOC_FOLDER = 7;
	public final static int SEARCH_TYPE_DOC_MSG = 8;
	public final static int SEARCH_TYPE_NEWS = 9;
	public final static int SEARCH_TYPE_EVENT = 10;
	public final static int SEARCH_TYPE_EXPERT = 11;
	public final static int SEARCH_TYPE_BULLETIN = 12;
	public final static int SEARCH_TYPE_DOC_CODOC = 13;
	public final static int SEARCH_TYPE_DOC_SUBCODOC = 14;
	public final static int SEARCH_TYPE_DIR = 15;
	public final static int SEARCH_TYPE_DOC_DELIVERY = 16;
	public final static int SEARCH_TYPE_ATTACHMENT = 17;
	public final static int SEARCH_TYPE_MARS_ISSUE = 18;
	public final static int SEARCH_TYPE_MARS_ACTION = 19;
	public final static int SEARCH_TYPE_MARS_MEETING_DISCUSSION=20;
	public final static int SEARCH_TYPE_MARS_MEETING_INSTANCE=21;
	public final static int SEARCH_TYPE_ORGANIZATION = 22;
	public final static int SEARCH_TYPE_USER = 23;
	public final static int SEARCH_TYPE_WORKSHEET = 24;
	public final static int SEARCH_TYPE_MASTERDATA = 25;
	
	public final static int SEARCH_TYPE_WORKITEM = 26;
	
	public final static int SEARCH_TYPE_MEETING = 27;
	public final static int SEARCH_TYPE_MEETING_INSTANCE = 28;

	//for filter knowledge (search feature integration)
	public static final int FILTER_KNOWLEDTE_TYPE[] = new int[]{
		SEARCH_TYPE_PROJECT,
		SEARCH_TYPE_TOPIC,
		SEARCH_TYPE_TASK,
		SEARCH_TYPE_DOC_NOTES,
		SEARCH_TYPE_DOC_HREF,
		SEARCH_TYPE_DOC_FILE,
		SEARCH_TYPE_DOC_FOLDER,
		SEARCH_TYPE_DOC_CODOC,
		SEARCH_TYPE_DIR,
		SEARCH_TYPE_BULLETIN,
		SEARCH_TYPE_DOC_DELIVERY,
		SEARCH_TYPE_ATTACHMENT,
		
		SEARCH_TYPE_WORKITEM
	};
	/**
	 * Being negative, this marker cannot equal any search type code (1 to 28) or any offset in
	 * this class.
	 */
	public final static int FAKE_UDA_SET_FOR_SEARCH_DATA = -999;
	/**
	 * Keep the pre and post tags as a matching pair, because one wraps each highlighted match.
	 */
	public final static String HIGHLIGHT_PRE_TAG = "<B>";
	public final static String HIGHLIGHT_POST_TAG = "</B>";

	/**
	 * Attribute categories are 1 to 3, and 0 is not a category.
	 */
	public final static int PROJ_ATTRIBUTE_CATEGORY_BIA = 1;
	public final static int PROJ_ATTRIBUTE_CATEGORY_SDA = 2;
	public final static int PROJ_ATTRIBUTE_CATEGORY_UDA = 3;

	/**
	 * UDA numbers start ten times higher than SDA numbers. If these offsets are added to a
	 * sequence number, 5 becomes 1005 as an SDA and 10005 as a UDA. SDA numbers therefore start at
	 * the same 1000 as BIA_OFFSET and TASK_BIA_REF_NO_START.
	 */
	public final static int SDA_SEQ_NO_OFFSET = 1000;
	public final static int UDA_SEQ_NO_OFFSET = 10000;
	public final static int BIA_OFFSET = 1000;

	/**
	 * Task BIA reference numbers are this base plus 0 to 7, with no gaps. A new one would take
	 * base + 8, which is 1008.
	 */
	public final static int TASK_BIA_REF_NO_START = 1000;

	public final static int TASK_BIA_ID = TASK_BIA_REF_NO_START +0; // 1000
	public final static int TASK_BIA_TOPIC_NAME = TASK_BIA_REF_NO_START +1; // 1001
	public final static int TASK_BIA_CREATED_AT = TASK_BIA_REF_NO_START +2; // 1002
	public final static int TASK_BIA_CREATED_BY = TASK_BIA_REF_NO_START +3; // 1003
	public final static int TASK_BIA_LAST_MODIFIED_AT = TASK_BIA_REF_NO_START +4; // 1004
	public final static int TASK_BIA_SUMMARY = TASK_BIA_REF_NO_START +5; // 1005
	public final static int TASK_BIA_ARCHIVED_FLAG = TASK_BIA_REF_NO_START+6; // 1006
	public final static int TASK_BIA_OWNER = TASK_BIA_REF_NO_START +7; // 1007

    /**
 * Numeric field ids grouped in blocks by object kind: tasks from 1000, topics from 2000, documents
 * from 3000, modifications from 4000, users from 5000, employees from 5100 and vendor employees
 * from 5200. The int arrays list ids for particular views. The String arrays give one name per id
 * at index id minus block start. final fixes only each array reference; the elements stay writable
 * and are shared by every reader.
 */
    
    //Task System References
    public static final int TASK_BIA_STATE 					= 1008; //Task Status
    /**
     * Ids 1000 to 1007 have no named constant in this class. They appear as bare numbers in the
     * lists below and line up with the first eight entries of the task name arrays.
     */
    public static final int TASK_BIA_DESC 					= 1009; //Task Description
    public static final int TASK_BIA_AUTH 					= 1010; //Auth
    public static final int TASK_BIA_MILESTONE 				= 1011; //Milestone Flag
    public static final int TASK_BIA_TODO_OWNER				= 1012; //ToDo Owners
    public static final int TASK_BIA_OBJ_KEY 				= 1013; //Task Object Key
    public static final int TASK_BIA_WEIGHT 				= 1014; //Task Weight
    public static final int TASK_BIA_TASK_NAME 				= 1015; //Task Name
    public static final int TASK_BIA_ORIGINAL_DURATION 		= 1016; //Original Duration
    public static final int TASK_BIA_ACTUAL_DURATION 		= 1017; //Actual Duration
    public static final int TASK_BIA_REMAINING_DURATION 	= 1018; //Remaining Duration
    /**
     * Its entries in the name arrays are "completion_duration" and "completionDuration" at index
     * 19.
     */
    public static final int TASK_BIA_AT_COMPLETION_DURATION = 1019; //At Completion Duration
    public static final int TASK_BIA_TOTAL_FLOAT 			= 1020; //Total Float
    public static final int TASK_BIA_VARIANCE_BASELINE_START= 1021; //Start Variance
    public static final int TASK_BIA_VARIANCE_BASELINE_FINISH=1022; //Finish Variance
    public static final int TASK_BIA_START 					= 1023; //Start
    public static final int TASK_BIA_FINISH 				= 1024; //Finish
    public static final int TASK_BIA_ACTUAL_START 			= 1025; //Actual Start
    public static final int TASK_BIA_ACTUAL_FINISH 			= 1026; //Actual Finish
    public static final int TASK_BIA_PLANNED_START 			= 1027; //Planned Start
    public static final int TASK_BIA_PLANNED_FINISH 		= 1028; //Planned Finish
    public static final int TASK_BIA_EARLY_START 			= 1029; //Early Start
    public static final int TASK_BIA_EARLY_FINISH 			= 1030; //Early Finish
    public static final int TASK_BIA_LATE_START 			= 1031; //Late Start
    public static final int TASK_BIA_LATE_FINISH 			= 1032; //Late Finish
    public static final int TASK_BIA_BASELINE_START 		= 1033; //Baseline Start
    public static final int TASK_BIA_BASELINE_FINISH 		= 1034; //Baseline Finish
    /**
     * Its entries in the name arrays are "percentage_est_method" and "percentageEstMethod" at
     * index 35, not a name built from this constant.
     */
    public static final int TASK_BIA_PERFORMANCE_CALCULATION_TYPE   = 1035; //Performance Calculation Type
    public static final int TASK_BIA_DURATION_COMPLETE 			    = 1036; //Duration Complete
    /**
     * Its camel-case entry is "schedulePercentage" at index 37.
     */
    public static final int TASK_BIA_SCHEDULE_COMPLETE 			    = 1037; //Schedule Complete
    /**
     * Its camel-case entry is "performancePercentage" at index 38.
     */
    public static final int TASK_BIA_PERFORMANCE_COMPLETE 			= 1038; //Performance Complete
    public static final int TASK_BIA_PERCENT_COMPLETION_TO_DATE     = 1039; //% Completion To Date
    public static final int TASK_BIA_PERCENT_COMPLETION_IN_PERIOD   = 1040; //% Completion In Period
    public static final int TASK_BIA_PERCENT_COMPLETION             = 1041; //% Completion
    public static final int TASK_BIA_CONSTRAINT_TYPE 	            = 1042; //Constraint Type
    public static final int TASK_BIA_CONSTRAINT_DATE 	            = 1043; //Constraint Date
    public static final int TASK_BIA_PREDECESSORS 	                = 1044; //Predecessors
    public static final int TASK_BIA_SUCCESSORS 	                = 1045; //Successors
    /**
     * Its entries in the name arrays are "on_cp_flag" and "onCpFlag" at index 46.
     */
    public static final int TASK_BIA_CRITICAL 	                    = 1046; //Critical
    public static final int TASK_BIA_SPI 	                        = 1047; //SPI
    /**
     * The snake-case entry at index 48 is written "baseline_duspiration". A lookup through that
     * array must use that exact string.
     */
    public static final int TASK_BIA_BASELINE_DURATION 	            = 1048; //Baseline Duration
    public static final int TASK_BIA_SCHEDULE_VARIANCE 	            = 1049; //Schedule Variance
    public static final int TASK_BIA_ESTIMATED_FINISH 	            = 1050; //Estimated Finish
    public static final int TASK_BIA_TOTAL_WEIGHT 	                = 1051; //Total Weight    
    public static final int TASK_BIA_GOV_COMMISSIONED_FUND          = 1052;/*Sub Task Fund Commissioned*/
    public static final int TASK_BIA_GOV_GRANTS_FUND                = 1053;/*Sub Task Fund Grants*/
    public static final int TASK_BIA_GOV_OTHERS_FUND                = 1054;/*Sub Task Fund Others*/
    public static final int TASK_BIA_GOV_OWNED_FUND                 = 1055;/*GOV Task Fund Owned Calculation */
    /**
     * Its entries in the name arrays are "is_locked_flag" and "locked" at index 56.
     */
    public static final int TASK_BIA_LOCKED 				    	= 1056; //Task Lock Flag
    public static final int TASK_BIA_ACCESS_LIST 				    = 1057; //Access List
    /**
     * Its entries in the name arrays are "knowledges" and "knowledgeType" at index 58.
     */
    public static final int TASK_BIA_KNOWLEDGEKEYS 				    = 1058; //Task Knowledges
    public static final int TASK_BIA_DECISION_WAY                   = 1059; //Task Decision Way
    public static final int TASK_BIA_PROCESS_DUEDATE                = 1060; //Task Process Duedate
    public static final int TASK_BIA_APPLY_PROCESS				    = 1061; //Task Apply Process
    public static final int TASK_BIA_COUNTERSIGN_OBJECT             = 1062; //Task CounterSign
    /**
     * Aliases the last task id. Appending an id after 1062 means moving this alias, raising
     * TASK_BIA_COUNT by one, and adding an entry at the new last position of both task name
     * arrays.
     */
    public static final int TASK_BIA_REF_NO_END 	                = TASK_BIA_COUNTERSIGN_OBJECT;
    /**
     * Written out, not computed: 1062 - 1000 + 1 = 63, so it also covers the eight unnamed ids
     * 1000 to 1007. It must equal the length of both task name arrays, which hold 63 entries each.
     */
    public static final int TASK_BIA_COUNT = 63;
    
    /**
     * Positional list: the entry for a task id sits at index id minus 1000. For example, 1008
     * (TASK_BIA_STATE) is at index 8 "state" and 1062 is at index 62 "process_countersign".
     * Inserting or removing one entry shifts every id after it.
     */
    public static final String[] getDefaultTaskBiaFormSettingName = {"task_id", "topic_name", "created_at", "created_by", 
    	"last_modified_at", "summary", "is_archived_flag", "task_owner_key", 
		"state", "task_desc","auth","isMilestoneFlag","todo_owner","task_obj_key","weight",
    	"task_name", "original_duration", "actual_duration", "remaining_duration", "completion_duration", "total_float", "variance_baseline_start", 
    	"variance_baseline_finish", "start", "finish", "actual_start", "actual_finish", "planned_start", "planned_finish", "early_start", 
		"early_finish", "late_start", "late_finish", "baseline_start", "baseline_finish", "percentage_est_method", "duration_complete", 
		"schedule_complete", "performance_complete", "percent_completion_to_date", "percent_completion_in_period", "percent_completion", 
		"constraint_type", "constraint_date", "predecessors", "successors", "on_cp_flag", "spi", "baseline_duspiration", "schedule_variance", 
		"estimated_finish", "total_weight", "gov_commissioned_fund", "gov_grants_fund", "gov_others_fund", "gov_owned_fund", "is_locked_flag", 
		"access_list", "knowledges", "decision_way", "process_duedate", "apply_process", "process_countersign"};
           		
    /**
     * Same positional layout as getDefaultTaskBiaFormSettingName, with camel-case names. Index i
     * belongs to id 1000 + i, so 1047 (TASK_BIA_SPI) is at index 47 "spi". Both arrays must change
     * together.
     */
    public static final String[] TASK_BIA_NAME_ARRAY = {"taskID", "topic_name", "createdAt", "createdBy", "lastModifiedAt", 
		"summary", "isArchivedFlag", "taskOwnerID", "stateKey", "taskDesc", "auth", 
		"isMilestoneFlag", "todoOwner", "taskObjKey", "weight", "taskName", "originalDuration", "actualDuration", 
		"remainingDuration", "completionDuration", "totalFloat", "startDateVariance", 
		"finishDateVariance", "start", "finish", "actualStart", "actualFinish", 
		"plannedStart", "plannedFinish", "earlyStart", "earlyFinish", "lateStart", 
		"lateFinish", "baselineStart", "baselineFinish","percentageEstMethod","durationComplete","schedulePercentage",
		"performancePercentage","percentCompletionToDate", "percentCompletionInPeriod","percentCompletion","constraintType","constraintDate","predecessors",
		"successors","onCpFlag","spi","baselineDuration","scheduleVariance","estimatedFinish","totalWeight","govCommissionedFund","govGrantsFund",
		"govOthersFund", "govOwnedFund","locked","accessList", "knowledgeType", 
		"decisionWay", "processDuedate", "applyProcess", "processCounterSign"};
		
    /**
     * 1006 is one of the unnamed ids; its name is the entry at index 6 of the task name arrays.
     */
    public static final int[] TASK_GENERAL_SETTING_BIAS			 	= {1006, TASK_BIA_LOCKED, TASK_BIA_KNOWLEDGEKEYS, TASK_BIA_ACCESS_LIST};
    /**
     * All three are unnamed ids; look them up at indexes 3, 2 and 4 of the task name arrays.
     */
    public static final int[] TASK_GENERAL_CONTROL_BASIC_BIAS		=	{1003, 1002, 1004};
    public static final int[] TASK_GENERAL_CONTROL_FLOW_BIAS		= {TASK_BIA_APPLY_PROCESS, TASK_BIA_STATE, TASK_BIA_DECISION_WAY, TASK_BIA_TODO_OWNER, TASK_BIA_COUNTERSIGN_OBJECT, TASK_BIA_PROCESS_DUEDATE};
	/**
	 * Every id from 1016 to 1051 plus TASK_BIA_MILESTONE and TASK_BIA_WEIGHT, 38 ids. The fund ids
	 * from 1052 onward stay out.
	 */
	public static final int[] TASK_SCHEDULE_BIAS				= { TASK_BIA_MILESTONE, TASK_BIA_WEIGHT, TASK_BIA_ORIGINAL_DURATION, TASK_BIA_ACTUAL_DURATION,
																	TASK_BIA_REMAINING_DURATION, TASK_BIA_AT_COMPLETION_DURATION, TASK_BIA_TOTAL_FLOAT, TASK_BIA_VARIANCE_BASELINE_START,
																	TASK_BIA_VARIANCE_BASELINE_FINISH, TASK_BIA_START, TASK_BIA_FINISH, TASK_BIA_ACTUAL_START,
				                                    				TASK_BIA_ACTUAL_FINISH, TASK_BIA_PLANNED_START, TASK_BIA_PLANNED_FINISH, TASK_BIA_EARLY_START,
				                                    				TASK_BIA_EARLY_FINISH, TASK_BIA_LATE_START, TASK_BIA_LATE_FINISH, TASK_BIA_BASELINE_START,
				                                    				TASK_BIA_BASELINE_FINISH, TASK_BIA_PERFORMANCE_CALCULATION_TYPE,
				                                    				TASK_BIA_DURATION_COMPLETE, TASK_BIA_SCHEDULE_COMPLETE,
				                                    				TASK_BIA_PERFORMANCE_COMPLETE, TASK_BIA_PERCENT_COMPLETION_TO_DATE,
				                                    				TASK_BIA_PERCENT_COMPLETION_IN_PERIOD, TASK_BIA_PERCENT_COMPLETION,
				                                    				TASK_BIA_CONSTRAINT_TYPE, TASK_BIA_CONSTRAINT_DATE,
				                                    				TASK_BIA_PREDECESSORS, TASK_BIA_SUCCESSORS, TASK_BIA_CRITICAL,
				                                    				TASK_BIA_SPI, TASK_BIA_BASELINE_DURATION, TASK_BIA_SCHEDULE_VARIANCE,
				                                    				TASK_BIA_ESTIMATED_FINISH, TASK_BIA_TOTAL_WEIGHT};

    /**
     * Holds 1000, 1002, 1003, 1004, 1006 and 1007 but not 1001 or 1005. It also leaves out
     * TASK_BIA_AUTH, TASK_BIA_OBJ_KEY, TASK_BIA_TASK_NAME and TASK_BIA_COUNTERSIGN_OBJECT. Not
     * every id up to TASK_BIA_COUNT is a default.
     */
    public static final int[] DEFAULT_TASK_BIAS = {	1000, TASK_BIA_DESC, 1007, 1002, 1003, 1004, 1006,  
	                                                TASK_BIA_ORIGINAL_DURATION, TASK_BIA_ACTUAL_DURATION, TASK_BIA_REMAINING_DURATION, TASK_BIA_AT_COMPLETION_DURATION,
	                                                TASK_BIA_TOTAL_FLOAT, TASK_BIA_VARIANCE_BASELINE_START, TASK_BIA_VARIANCE_BASELINE_FINISH, TASK_BIA_START,
	                                                TASK_BIA_FINISH, TASK_BIA_ACTUAL_START, TASK_BIA_ACTUAL_FINISH, TASK_BIA_PLANNED_START,
	                                                TASK_BIA_PLANNED_FINISH, TASK_BIA_EARLY_START, TASK_BIA_EARLY_FINISH, TASK_BIA_LATE_START,
	                                                TASK_BIA_LATE_FINISH, TASK_BIA_BASELINE_START, TASK_BIA_BASELINE_FINISH,
	                                                TASK_BIA_PERFORMANCE_CALCULATION_TYPE, TASK_BIA_DURATION_COMPLETE, TASK_BIA_SCHEDULE_COMPLETE, TASK_BIA_PERFORMANCE_COMPLETE,
	                                                TASK_BIA_PERCENT_COMPLETION_TO_DATE, TASK_BIA_PERCENT_COMPLETION_IN_PERIOD, TASK_BIA_PERCENT_COMPLETION, TASK_BIA_CONSTRAINT_TYPE, 
	                                                TASK_BIA_CONSTRAINT_DATE, TASK_BIA_PREDECESSORS, TASK_BIA_SUCCESSORS, TASK_BIA_MILESTONE,
	                                                TASK_BIA_CRITICAL, TASK_BIA_WEIGHT, TASK_BIA_SPI, TASK_BIA_BASELINE_DURATION,
	                                                TASK_BIA_SCHEDULE_VARIANCE, TASK_BIA_ESTIMATED_FINISH, TASK_BIA_TOTAL_WEIGHT,
	                                                TASK_BIA_GOV_COMMISSIONED_FUND, TASK_BIA_GOV_GRANTS_FUND, TASK_BIA_GOV_OTHERS_FUND, TASK_BIA_GOV_OWNED_FUND, TASK_BIA_LOCKED, TASK_BIA_ACCESS_LIST, TASK_BIA_KNOWLEDGEKEYS,
	                                                TASK_BIA_STATE, TASK_BIA_TODO_OWNER, TASK_BIA_DECISION_WAY, TASK_BIA_PROCESS_DUEDATE, TASK_BIA_APPLY_PROCESS};
	

 //Task Edit System References
    public static final int[] TASK_NOT_EDIT_BIAS = {1000, 1002, 1003, 1004, TASK_BIA_TOTAL_FLOAT, TASK_BIA_VARIANCE_BASELINE_START, 
	                                                TASK_BIA_VARIANCE_BASELINE_FINISH, TASK_BIA_START, TASK_BIA_FINISH, TASK_BIA_EARLY_START, 
	                                                TASK_BIA_EARLY_FINISH, TASK_BIA_LATE_START, TASK_BIA_LATE_FINISH, TASK_BIA_BASELINE_START, 
	                                                TASK_BIA_BASELINE_FINISH, TASK_BIA_DURATION_COMPLETE, TASK_BIA_SCHEDULE_COMPLETE,
	                                                TASK_BIA_PERFORMANCE_COMPLETE, TASK_BIA_PERCENT_COMPLETION_TO_DATE, TASK_BIA_PERCENT_COMPLETION,
	                                                TASK_BIA_SUCCESSORS, TASK_BIA_CRITICAL, TASK_BIA_SPI, TASK_BIA_BASELINE_DURATION,
	                                                TASK_BIA_SCHEDULE_VARIANCE, TASK_BIA_STATE, TASK_BIA_TODO_OWNER}; //27

    /**
     * Drops every schedule id from 1016 to 1051 and keeps the same first seven ids as
     * DEFAULT_TASK_BIAS. Unlike DEFAULT_TASK_BIAS, it includes TASK_BIA_COUNTERSIGN_OBJECT.
     */
    public static final int[] DEFAULT_TASK_BIAS_NO_GANTT = {1000, TASK_BIA_DESC, 1007, 1002, 1003, 1004, 1006,
        TASK_BIA_GOV_COMMISSIONED_FUND, TASK_BIA_GOV_GRANTS_FUND, TASK_BIA_GOV_OTHERS_FUND, TASK_BIA_GOV_OWNED_FUND, TASK_BIA_LOCKED, TASK_BIA_ACCESS_LIST, TASK_BIA_KNOWLEDGEKEYS, TASK_BIA_STATE, TASK_BIA_TODO_OWNER, TASK_BIA_COUNTERSIGN_OBJECT,
        TASK_BIA_DECISION_WAY, TASK_BIA_PROCESS_DUEDATE, TASK_BIA_APPLY_PROCESS};     
    
	/**
	 * The same as DEFAULT_TASK_BIAS_NO_GANTT without TASK_BIA_ACCESS_LIST and
	 * TASK_BIA_COUNTERSIGN_OBJECT.
	 */
	public static final int[] DEFAULT_TASK23467_BIAS = 	{1000, TASK_BIA_DESC, 1007, 1002, 1003, 1004, 1006,  
	                                                TASK_BIA_GOV_COMMISSIONED_FUND, TASK_BIA_GOV_GRANTS_FUND, TASK_BIA_GOV_OTHERS_FUND, TASK_BIA_GOV_OWNED_FUND, TASK_BIA_LOCKED, TASK_BIA_KNOWLEDGEKEYS,
	                                                TASK_BIA_STATE, TASK_BIA_TODO_OWNER, TASK_BIA_DECISION_WAY, TASK_BIA_PROCESS_DUEDATE, TASK_BIA_APPLY_PROCESS};     
	
	/**
	 * Same ids in the same order as DEFAULT_TASK23467_BIAS, but a separate array object. A change
	 * to the contents of one does not reach the other.
	 */
	public static final int[] DEFAULT_TASK23467_BIAS_NO_GANTT = {1000, TASK_BIA_DESC, 1007, 1002, 1003, 1004, 1006,  
                                                                 TASK_BIA_GOV_COMMISSIONED_FUND, TASK_BIA_GOV_GRANTS_FUND, TASK_BIA_GOV_OTHERS_FUND, TASK_BIA_GOV_OWNED_FUND, TASK_BIA_LOCKED, TASK_BIA_KNOWLEDGEKEYS,
                                                                 TASK_BIA_STATE, TASK_BIA_TODO_OWNER, TASK_BIA_DECISION_WAY, TASK_BIA_PROCESS_DUEDATE, TASK_BIA_APPLY_PROCESS};     
	
	
    //For batch create/update - Task UDASET0 process related
    public static final int[] BATCH_CREATEUPDATE_UDASET0_TASK_BIAS = { 
    	                                    TASK_BIA_DESC, 1007,
	                                        TASK_BIA_PLANNED_START,TASK_BIA_PLANNED_FINISH, 
	                                        TASK_BIA_ACTUAL_START, TASK_BIA_ACTUAL_FINISH, 
	                                        TASK_BIA_ESTIMATED_FINISH, TASK_BIA_ORIGINAL_DURATION,
	                                        TASK_BIA_PREDECESSORS, TASK_BIA_CONSTRAINT_TYPE, 
	                                        TASK_BIA_CONSTRAINT_DATE, TASK_BIA_WEIGHT, 
	                                        TASK_BIA_PERCENT_COMPLETION_IN_PERIOD, TASK_BIA_MILESTONE, 
	                                        TASK_BIA_PERFORMANCE_CALCULATION_TYPE};
    
    //For batch create/update - SPPROJECT Task UDASET0 fund related
    public static final int[] BATCH_CREATEUPDATE_UDASET0_TASK_BIAS_FOR_SPPROJECT = { 
    	                                    TASK_BIA_DESC, 1007,
                                        TASK_BIA_GOV_COMMISSIONED_FUND, TASK_BIA_GOV_GRANTS_FUND, 
                                        TASK_BIA_GOV_OTHERS_FUND, TASK_BIA_GOV_OWNED_FUND};
    
    
    //Default fields filtered out of task notification settings
    public static final int[] TASK_NOTIFICATION_FILTERED_OUT_BIAS = {
		//topic date fields
		AppConstants.TOPIC_BIA_CREATED_AT, AppConstants.TOPIC_BIA_LAST_MODIFIED_AT, 
		AppConstants.TOPIC_BIA_START, AppConstants.TOPIC_BIA_FINISH,
		AppConstants.TOPIC_BIA_ACTUAL_START, AppConstants.TOPIC_BIA_ACTUAL_FINISH,
		AppConstants.TOPIC_BIA_PLANNED_START, AppConstants.TOPIC_BIA_PLANNED_FINISH,
		AppConstants.TOPIC_BIA_EARLY_START, AppConstants.TOPIC_BIA_EARLY_FINISH,
		AppConstants.TOPIC_BIA_LATE_START, AppConstants.TOPIC_BIA_LATE_FINISH,
		AppConstants.TOPIC_BIA_BASELINE_START, AppConstants.TOPIC_BIA_BASELINE_FINISH,
		//task date fields
		1002, 1004,
		TASK_BIA_START, TASK_BIA_FINISH,        
		TASK_BIA_EARLY_START, TASK_BIA_EARLY_FINISH,        
		TASK_BIA_LATE_START, TASK_BIA_LATE_FINISH,        
		TASK_BIA_CONSTRAINT_DATE,
		//document fields
		AppConstants.DOC_BIA_LAST_MODIFIED_AT};  
    
    /*****************************************************************************************************************
     * PROJECT FILTERS
     */
    //fields which are saved as user id
    public static final int[] PROJECT_FILTERS_TASK_SET_USERID_TYPE_FIELDS = {1007, 1003}; 
    
    //fields which have selection filter setting
    public static final int[] PROJECT_FILTERS_TASK_SET_SELECTION_TYPE_FIELDS = {TASK_BIA_PERFORMANCE_CALCULATION_TYPE,
    	                                                                            TASK_BIA_CRITICAL, TASK_BIA_CONSTRAINT_TYPE,
    	                                                                            1006, TASK_BIA_LOCKED,
    	                                                                            TASK_BIA_MILESTONE, TASK_BIA_KNOWLEDGEKEYS,
    	                                                                            TASK_BIA_ACCESS_LIST};

    //fields which are date type
    public static final int[] PROJECT_FILTERS_TASK_SET_DATE_TYPE_FIELDS = {1002, 1002,
    	                                                                       TASK_BIA_START, TASK_BIA_FINISH,
    	                                                                       TASK_BIA_ACTUAL_START, TASK_BIA_ACTUAL_FINISH,
    	                                                                       TASK_BIA_PLANNED_START, TASK_BIA_PLANNED_FINISH,
    	                                                                       TASK_BIA_EARLY_START, TASK_BIA_EARLY_FINISH,
    	                                                                       TASK_BIA_LATE_START, TASK_BIA_LATE_FINISH,
    	                                                                       TASK_BIA_BASELINE_START, TASK_BIA_BASELINE_FINISH,
    	                                                                       TASK_BIA_ESTIMATED_FINISH, 1004,
    	                                                                       TASK_BIA_CONSTRAINT_DATE};
    
	//Topic System References
	public static final int TOPIC_BIA_REF_NO_START				= 2000;
	/**
	 * Every topic id from 2000 to 2037 has a named constant, with no gaps, unlike the task and
	 * document blocks.
	 */
	public static final int TOPIC_BIA_NAME 						= TOPIC_BIA_REF_NO_START; //Topic Name
	public static final int TOPIC_BIA_CREATED_AT 				= 2001; //Created At
    public static final int TOPIC_BIA_CREATED_BY 				= 2002; //Created By
    public static final int TOPIC_BIA_LAST_MODIFIED_AT 			= 2003; //Last Modified At
    public static final int TOPIC_BIA_ARCHIVED_FLAG 			= 2004; //Archived
    public static final int TOPIC_BIA_OWNER 					= 2005; //Topic Owner
    public static final int TOPIC_BIA_DESC 						= 2006; //Topic Description
    public static final int TOPIC_BIA_STATE 					= 2007; //Topic State
	public static final int TOPIC_BIA_MILESTONE 				= 2008; //Milestone Flag
    public static final int TOPIC_BIA_TODO_OWNER				= 2009;	//ToDo Right
    public static final int TOPIC_BIA_ID 						= 2010; //TOPIC ID
    public static final int TOPIC_BIA_ORIGINAL_DURATION 		= 2011; //Original Duration
    public static final int TOPIC_BIA_ACTUAL_DURATION 			= 2012; //Actual Duration
    public static final int TOPIC_BIA_REMAINING_DURATION 		= 2013; //Remaining Duration
    public static final int TOPIC_BIA_AT_COMPLETION_DURATION 	= 2014; //At Completion Duration
    public static final int TOPIC_BIA_BASELINE_DURATION 		= 2015; //Baseline Duration
    public static final int TOPIC_BIA_TOTAL_FLOAT 				= 2016; //Total Float
    public static final int TOPIC_BIA_VARIANCE_BASELINE_START	= 2017; //Start Variance
    public static final int TOPIC_BIA_VARIANCE_BASELINE_FINISH 	= 2018; //Finish Variance
    public static final int TOPIC_BIA_START 					= 2019; //Start
    public static final int TOPIC_BIA_FINISH 					= 2020; //Finish
    public static final int TOPIC_BIA_ACTUAL_START 				= 2021; //Actual Start
    public static final int TOPIC_BIA_ACTUAL_FINISH 			= 2022; //Actual Finish
    public static final int TOPIC_BIA_PLANNED_START			 	= 2023; //Planned Start
    public static final int TOPIC_BIA_PLANNED_FINISH 			= 2024; //Planned Finish
    public static final int TOPIC_BIA_EARLY_START 				= 2025; //Early Start
    public static final int TOPIC_BIA_EARLY_FINISH 				= 2026; //Early Finish
    public static final int TOPIC_BIA_LATE_START 				= 2027; //Late Start
    public static final int TOPIC_BIA_LATE_FINISH				= 2028; //Late Finish
    public static final int TOPIC_BIA_BASELINE_START 			= 2029; //Baseline Start
    public static final int TOPIC_BIA_BASELINE_FINISH 			= 2030; //Baseline Finish
    public static final int TOPIC_BIA_DURATION_COMPLETE 		= 2031; //Duration Complete
    /**
     * Its entry in the topic name array is "knowledgeks" at index 32.
     */
    public static final int TOPIC_BIA_KNOWLEDGEKEYS             = 2032;
	public static final int TOPIC_BIA_ACCESS_LIST 				= 2033; //Access List
	public static final int TOPIC_BIA_DECISION_WAY				= 2034; //Topic Decision Way
	public static final int TOPIC_BIA_PROCESS_DUEDATE 			= 2035; //Topic Process Duedate
	public static final int TOPIC_BIA_APPLY_PROCESS				= 2036; //Topic Apply Process
	public static final int TOPIC_BIA_OBJ_KEY					= 2037; //Topic Obj Key
    /**
     * Aliases the last topic id. A topic id appended after 2037 must move this alias and add an
     * entry at index 38 of the topic name array.
     */
    public static final int TOPIC_BIA_REF_NO_END 				= TOPIC_BIA_OBJ_KEY;
	/**
	 * Derived: 2037 - 2000 + 1 = 38, which matches the 38 entries of
	 * getDefaultTopicBiaFormSettingName. The count follows TOPIC_BIA_REF_NO_END automatically.
	 */
	public static final int TOPIC_BIA_COUNT = TOPIC_BIA_REF_NO_END - TOPIC_BIA_REF_NO_START + 1;

	/**
	 * Indexed by id minus 2000. For example, 2005 (TOPIC_BIA_OWNER) is at index 5
	 * "topic_owner_key" and 2037 is at index 37 "topic_obj_key".
	 */
	public static final String[] getDefaultTopicBiaFormSettingName = {"topic_name", "create_at", "create_by", "last_modified_at", "is_archived_flag", 
		"topic_owner_key", "topic_desc", "state", "is_milestone_flag","todo_owner", "topic_id", "original_duration", 
		"actual_duration", "remaining_duration", "completion_duration", "baseline_duration", "total_float", "variance_baseline_start", 
		"variance_baseline_finish", "start", "finish", "actual_start", "actual_finish", "planned_start", "planned_finish", 
		"early_start", "early_finish","late_start", "late_finish", "baseline_start", "baseline_finish", "duration_complete", 
		"knowledgeks", "access_list", "decision_way", "process_duedate", "apply_process", "topic_obj_key"};
	
	public static final int[] DEFAULT_TOPIC_BIAS_NO_GANTT = {TOPIC_BIA_NAME, TOPIC_BIA_CREATED_AT, TOPIC_BIA_CREATED_BY,TOPIC_BIA_LAST_MODIFIED_AT, 
	                                                             TOPIC_BIA_ARCHIVED_FLAG, TOPIC_BIA_OWNER, TOPIC_BIA_DESC, 
	                                                             TOPIC_BIA_STATE,TOPIC_BIA_TODO_OWNER,
	                                                             TOPIC_BIA_KNOWLEDGEKEYS, TOPIC_BIA_ACCESS_LIST, TOPIC_BIA_DECISION_WAY,
	                                                             TOPIC_BIA_PROCESS_DUEDATE, TOPIC_BIA_APPLY_PROCESS};
	
	//For BasicInfo tab in Topic
	public static final int[] DEFAULT_TOPIC_BIAS_FOR_BASIC_INFO	= {TOPIC_BIA_CREATED_AT, TOPIC_BIA_CREATED_BY, 
                                					                    TOPIC_BIA_ARCHIVED_FLAG, TOPIC_BIA_OWNER, 
                                					                    TOPIC_BIA_DESC, TOPIC_BIA_MILESTONE,
                                					                    TOPIC_BIA_KNOWLEDGEKEYS, TOPIC_BIA_ACCESS_LIST,
                                					                    TOPIC_BIA_LAST_MODIFIED_AT};
	
	
	/**
	 * Holds every id from 2011 to 2031 plus TOPIC_BIA_MILESTONE, 22 ids in all. Together with
	 * DEFAULT_TOPIC_BIAS_NO_GANTT (14 ids) and with no overlap, it covers exactly the 36 ids of
	 * DEFAULT_TOPIC_BIAS. A topic id added to DEFAULT_TOPIC_BIAS but to neither of these two
	 * breaks that split.
	 */
	public static final int[] DEFAULT_TOPIC_BIAS_FOR_GANTT =   {TOPIC_BIA_ORIGINAL_DURATION, TOPIC_BIA_ACTUAL_DURATION, 
                                								TOPIC_BIA_REMAINING_DURATION, TOPIC_BIA_AT_COMPLETION_DURATION,
                                								TOPIC_BIA_BASELINE_DURATION, TOPIC_BIA_TOTAL_FLOAT,
                                								TOPIC_BIA_VARIANCE_BASELINE_START, TOPIC_BIA_VARIANCE_BASELINE_FINISH,
                                								TOPIC_BIA_START, TOPIC_BIA_FINISH,
                                								TOPIC_BIA_ACTUAL_START, TOPIC_BIA_ACTUAL_FINISH,
                                								TOPIC_BIA_PLANNED_START, TOPIC_BIA_PLANNED_FINISH,
                                								TOPIC_BIA_EARLY_START, TOPIC_BIA_EARLY_FINISH,
                                								TOPIC_BIA_LATE_START, TOPIC_BIA_LATE_FINISH,
                                								TOPIC_BIA_BASELINE_START, TOPIC_BIA_BASELINE_FINISH,
                                								TOPIC_BIA_DURATION_COMPLETE, TOPIC_BIA_MILESTONE};
	
	
	/**
	 * Starts with TOPIC_BIA_REF_NO_START, which has the same value as TOPIC_BIA_NAME (2000). It
	 * leaves out TOPIC_BIA_ID (2010) and TOPIC_BIA_OBJ_KEY (2037), so it holds 36 of the 38 topic
	 * ids.
	 */
	public static final int[] DEFAULT_TOPIC_BIAS = {TOPIC_BIA_REF_NO_START, TOPIC_BIA_DESC, TOPIC_BIA_OWNER, TOPIC_BIA_CREATED_AT, TOPIC_BIA_CREATED_BY, TOPIC_BIA_LAST_MODIFIED_AT, TOPIC_BIA_ARCHIVED_FLAG,  
                                                    TOPIC_BIA_ORIGINAL_DURATION, TOPIC_BIA_ACTUAL_DURATION, TOPIC_BIA_REMAINING_DURATION, TOPIC_BIA_AT_COMPLETION_DURATION,
                                                    TOPIC_BIA_BASELINE_DURATION, TOPIC_BIA_TOTAL_FLOAT, TOPIC_BIA_VARIANCE_BASELINE_START, TOPIC_BIA_VARIANCE_BASELINE_FINISH, 
                                                    TOPIC_BIA_START, TOPIC_BIA_FINISH, TOPIC_BIA_ACTUAL_START, TOPIC_BIA_ACTUAL_FINISH, 
                                                    TOPIC_BIA_PLANNED_START, TOPIC_BIA_PLANNED_FINISH, TOPIC_BIA_EARLY_START, TOPIC_BIA_EARLY_FINISH, 
                                                    TOPIC_BIA_LATE_START, TOPIC_BIA_LATE_FINISH, TOPIC_BIA_BASELINE_START, TOPIC_BIA_BASELINE_FINISH, 
                                                    TOPIC_BIA_DURATION_COMPLETE, TOPIC_BIA_STATE, TOPIC_BIA_MILESTONE, TOPIC_BIA_TODO_OWNER,
                                                    TOPIC_BIA_KNOWLEDGEKEYS, TOPIC_BIA_ACCESS_LIST, TOPIC_BIA_DECISION_WAY,TOPIC_BIA_PROCESS_DUEDATE,TOPIC_BIA_APPLY_PROCESS};
	
	//fields which are saved as user id
    public static final int[] PROJECT_FILTERS_TOPIC_SET_USERID_TYPE_FIELDS = {TOPIC_BIA_CREATED_BY, TOPIC_BIA_OWNER}; 
    
    //fields which have selection filter setting
    public static final int[] PROJECT_FILTERS_TOPIC_SET_SELECTION_TYPE_FIELDS = {TOPIC_BIA_ACCESS_LIST,TOPIC_BIA_KNOWLEDGEKEYS, TOPIC_BIA_MILESTONE};

    //fields which are date type
    public static final int[] PROJECT_FILTERS_TOPIC_SET_DATE_TYPE_FIELDS = {TOPIC_BIA_CREATED_AT,TOPIC_BIA_LAST_MODIFIED_AT,
                                                                            TOPIC_BIA_START, TOPIC_BIA_FINISH,
                                                                            TOPIC_BIA_ACTUAL_START, TOPIC_BIA_ACTUAL_FINISH,
                                                                            TOPIC_BIA_PLANNED_START, TOPIC_BIA_PLANNED_FINISH,
                                                                            TOPIC_BIA_EARLY_START, TOPIC_BIA_EARLY_FINISH,
                                                                            TOPIC_BIA_LATE_START, TOPIC_BIA_LATE_FINISH,
                                                                            TOPIC_BIA_BASELINE_START, TOPIC_BIA_BASELINE_FINISH};
    
    //Doc Settings
	public static final int DOC_BIA_REF_NO_START 		= 3000;
    public static final int DOC_BIA_SERIAL_NUMBER		= DOC_BIA_REF_NO_START; //Doc Serial Number
    public static final int DOC_BIA_SUMMARY 			= 3001; //Doc Title
    public static final int DOC_BIA_LOCATION 			= 3002; //Doc Location
    public static final int DOC_BIA_TYPE 				= 3003; //Doc Type
    public static final int DOC_BIA_LAST_MODIFIED_AT 	= 3004; //Doc Last Modified At
    public static final int DOC_BIA_ARCHIVED_FLAG		= 3005; //Doc Archived Flag
    public static final int DOC_BIA_VERSION 			= 3006; //Doc Update Version
    public static final int DOC_BIA_STATUS 				= 3007; //Doc Status Flag
    public static final int DOC_BIA_DOCOBJKEY 			= 3008; //Doc Object Key
    public static final int DOC_BIA_STATE 				= 3009; //Doc State Flag
    public static final int DOC_BIA_KNOWLEDGEKEYS 		= 3010; //Doc Knowledges
    public static final int DOC_BIA_TRANSMITTAL_DOC_DATA= 3011; //Doc Transmittal Number
    public static final int DOC_BIA_AT_THAT_TIME_DOCS_DATA = 3012;//Doc as at that time document
    public static final int DOC_BIA_VERIFIED_AT 		= 3013; //Doc Verified At
    /**
     * Its entry in the document name array is "confideential" at index 14.
     */
    public static final int DOC_BIA_CONFIDENTIAL 		= 3014; //Doc Confidential

	/**
	 * 3015 has no constant, but getDefaultDocBiaFormSettingName keeps a slot for it ("path" at
	 * index 15). That slot keeps every later document id at index id minus 3000.
	 */
	public static final int DOC_BIA_PROCESS_EXECUTIVE 	= 3016; //Doc Process Executive
	public static final int DOC_BIA_PROCESS_FLOW_STATE 	= 3017; //Doc Process Flow State
	public static final int DOC_BIA_AUTHOR 				= 3018; //Doc Author
    public static final int DOC_BIA_NOTE 				= 3019; //Doc Note
    
    public static final int DOC_BIA_CREATE_AT			= 3020; //Doc Create At
    public static final int DOC_BIA_CREATE_BY			= 3021; //Doc Create By

	public static final int DOC_BIA_ACCESS_LIST 	= 3022; //Doc Access List
	public static final int DOC_BIA_SECURITY_POLICY	= 3023; //Doc Security Policy
	public static final int DOC_BIA_STORED_AT 	    = 3024; //Doc StoredAt
	public static final int DOC_BIA_RESTRICT_ACTUAL_DATE 	= 3025; //Doc Restrict Actual Date
	
	public static final int DOC_BIA_PHOTO_DATE 				= 3026; //Doc Photo Date
	public static final int DOC_BIA_PHOTO_LOCATION 			= 3027; //Doc Photo Location
	
    /**
     * 28 entries for ids 3000 to 3027, indexed by id minus 3000. For example, 3022
     * (DOC_BIA_ACCESS_LIST) is at index 22 "access_list". No count or end constant exists for
     * documents, so 3027 is the last id only by this array's length.
     */
    public static final String[] getDefaultDocBiaFormSettingName = {"serial_number", "summary", "location", "doc_type", "last_modified_at", "is_archived_flag", 
		"doc_version", "status", "doc_obj_key", "state", "knowledges", "transmittal_doc_data", "at_that_time_docs_data", "verified_at", "confideential", "path",
		"process_executive", "process_flow_state", "author", "note", "create_at", "create_by", "access_list", "security_policy", "stored_at", "restrict_actual_date", 
		"photo_date", "photo_location"};
    
     /**
      * Starts with DOC_BIA_REF_NO_START, the same value as DOC_BIA_SERIAL_NUMBER (3000). The order
      * is not id order; for example, DOC_BIA_LOCATION (3002) comes after DOC_BIA_STORED_AT (3024).
      */
     public static final int[] DEFAULT_DOC_BIAS = { DOC_BIA_REF_NO_START, DOC_BIA_SUMMARY, DOC_BIA_TYPE, DOC_BIA_VERSION, DOC_BIA_PROCESS_EXECUTIVE,
		DOC_BIA_PROCESS_FLOW_STATE, DOC_BIA_VERIFIED_AT, DOC_BIA_LAST_MODIFIED_AT, DOC_BIA_ARCHIVED_FLAG, 
		DOC_BIA_KNOWLEDGEKEYS, DOC_BIA_CONFIDENTIAL, DOC_BIA_ACCESS_LIST, DOC_BIA_SECURITY_POLICY, DOC_BIA_STORED_AT, 
		DOC_BIA_LOCATION, DOC_BIA_RESTRICT_ACTUAL_DATE, DOC_BIA_PHOTO_DATE, DOC_BIA_PHOTO_LOCATION, DOC_BIA_NOTE};
    
    //Modification Settings
	public static final int MOD_BIA_REF_NO_START		= 4000;
    /**
     * Aliases the block start. The modification block has no end or count constant.
     */
    public static final int MOD_BIA_PROJECT		        = MOD_BIA_REF_NO_START; //Project
    public static final int MOD_BIA_TYPE 				= 4001; //Modification Type
    public static final int MOD_BIA_SUMMARY 			= 4002; //Modification Summary
    public static final int MOD_BIA_LAST_MODIFIED_AT 	= 4003; //Modification Last Modified At
    
    //User Settings
	public static final int USER_BIA_REF_NO_START		= 5000;
    /**
     * User ids run from 5000 to 5008. They must stay below 5100, where employee ids begin.
     */
    public static final int USER_BIA_ID					= USER_BIA_REF_NO_START; //User ID
    public static final int USER_BIA_NAME 				= 5001; //User Name
    public static final int USER_BIA_ADMIN_BY 			= 5002; //User Admin By Name
    public static final int USER_BIA_PHONE 				= 5003; //User Phone
    public static final int USER_BIA_EMAIL 				= 5004; //User Email
    public static final int USER_BIA_LOGIN_TIME 		= 5005; //User Last Login Time
    public static final int USER_BIA_AD 				= 5006; //User AD Account Name
	public static final int USER_BIA_IDLE_TIME 			= 5007; //User Idle Time
    public static final int USER_BIA_EXTENSION 			= 5008; //User Phone Extension

	//Employee Settings
	public static final int EMPLOYEE_BIA_SET 			= 8;
	/**
	 * The block start and EMPLOYEE_BIA_USERID are both written as 5100 instead of one aliasing the
	 * other, so they must be kept equal by hand.
	 */
	public static final int EMPLOYEE_BIA_REF_NO_START	= 5100;
	public static final int EMPLOYEE_BIA_USERID			= 5100; //UserId
	public static final int EMPLOYEE_BIA_USERNAME 		= 5101; //UserName
	public static final int EMPLOYEE_BIA_STATUS 		= 5102; //Status
	public static final int EMPLOYEE_BIA_ADMINBYID		= 5103; //Creator
	public static final int EMPLOYEE_BIA_VALIDDURATION  = 5104; //ValidDuration
	public static final int EMPLOYEE_BIA_COSTSTDTIME 	= 5105; //CostScheduleTime
	public static final int EMPLOYEE_BIA_COSTOVERTIME 	= 5106; //CostOverTime
	public static final int EMPLOYEE_BIA_DOCSERVERNAME 	= 5107; //DocServerName
	public static final int EMPLOYEE_BIA_ORGNAME 		= 5108; //OrgName
	public static final int EMPLOYEE_BIA_PREFIX 		= 5109; //Prefix
	public static final int EMPLOYEE_BIA_TITLE 			= 5110; //Title
	public static final int EMPLOYEE_BIA_SKILLLEVEL 	= 5111; //SkillLevel
	public static final int EMPLOYEE_BIA_WORKPHONE 		= 5112; //WorkPhone
	public static final int EMPLOYEE_BIA_WORKPHONEEXT 	= 5113; //WorkPhoneExt
	public static final int EMPLOYEE_BIA_HOMEPHONE 		= 5114; //HomePhone
	public static final int EMPLOYEE_BIA_MOBILEPHONE 	= 5115; //MobilePhone
	public static final int EMPLOYEE_BIA_FAX			= 5116; //Fax
	public static final int EMPLOYEE_BIA_EMAIL			= 5117; //Email
	public static final int EMPLOYEE_BIA_MOBILEEMAIL	= 5118; //MobileEmail
	public static final int EMPLOYEE_BIA_CONTACTADDR	= 5119; //ContactAddr
	public static final int EMPLOYEE_BIA_RESIDENCEADDR	= 5120; //ResidenceAddr
	public static final int EMPLOYEE_BIA_SEX  			= 5121; //Sex
	public static final int EMPLOYEE_BIA_IDNUMBER 		= 5122; //IDNumber
	public static final int EMPLOYEE_BIA_VINTAGE 		= 5123; //Vintage
	public static final int EMPLOYEE_BIA_CAREER 		= 5124; //Career
	public static final int EMPLOYEE_BIA_EXPERTISE 		= 5125; //Expertise
	public static final int EMPLOYEE_BIA_ATTRONE 		= 5126; //Attr1
	public static final int EMPLOYEE_BIA_ATTRTWO 		= 5127; //Attr2
	public static final int EMPLOYEE_BIA_ATTRTHREE 		= 5128; //Attr3
	public static final int EMPLOYEE_BIA_ATTRFOUR 		= 5129; //Attr4
	public static final int EMPLOYEE_BIA_ALLOWTODO 		= 5130; //AllowToDo
	public static final int EMPLOYEE_BIA_ABOUTME 		= 5131; //AboutMe
	public static final int EMPLOYEE_BIA_ORGMANAGER 	= 5132; //OrgManager
	/**
	 * Aliases the last employee id: 5132 - 5100 + 1 = 33 ids, all below the vendor employee start
	 * of 5200.
	 */
	public static final int EMPLOYEE_BIA_REF_NO_END 	= EMPLOYEE_BIA_ORGMANAGER;
	
	//VendorEmployee Settings
	public static final int VENDOR_EMPLOYEE_BIA_SET 			= 9;
	/**
	 * The block start and VENDOR_EMPLOYEE_BIA_USERID are both written as 5200 and must be kept
	 * equal by hand. This block has no end or count constant.
	 */
	public static final int VENDOR_EMPLOYEE_BIA_REF_NO_START	 = 5200;
	public static final int VENDOR_EMPLOYEE_BIA_USERID			 = 5200; //UserId
	public static final int VENDOR_EMPLOYEE_BIA_USERNAME 		 = 5201; //UserName
	public static final int VENDOR_EMPLOYEE_BIA_STATUS			 = 5202; //Status
	public static final int VENDOR_EMPLOYEE_BIA_ADMINBYID		 = 5203; //Creator

    /**
 * Holds only static constants. The numeric codes fall in blocks: 51xx appear only in the employee
 * lists, 52xx are vendor employee attributes, 53xx are customer employee attributes, and 6000 and
 * up are meeting, issue and action attributes. Primitive and String constants are compile-time
 * constants, so Java copies their values into the classes that use them. After changing a value,
 * recompile those classes too.
 */

    /*
            Only For The Vendor Employee.
    */////////////////////////////////////////////////////////////////////////
    //BIA Vendor
    // bia
    public static final int VENDOR_EMPLOYEE_BIA_VALIDDURATION = 5204;
    public static final int VENDOR_EMPLOYEE_BIA_COSTSTDTIME = 5205;
    public static final int VENDOR_EMPLOYEE_BIA_COSTOVERTIME = 5206;
    public static final int VENDOR_EMPLOYEE_BIA_DOCSERVERNAME = 5207;
    public static final int VENDOR_EMPLOYEE_BIA_ORGNAME = 5208;
    public static final int VENDOR_EMPLOYEE_BIA_DEPARTMENTNAME = 5209;
    public static final int VENDOR_EMPLOYEE_BIA_PREFIX = 5210;
    public static final int VENDOR_EMPLOYEE_BIA_TITLE = 5211;
    public static final int VENDOR_EMPLOYEE_BIA_CLASSLEVEL = 5212;
    public static final int VENDOR_EMPLOYEE_BIA_SKILLLEVEL = 5213;
    public static final int VENDOR_EMPLOYEE_BIA_WORKPHONE = 5214;
    public static final int VENDOR_EMPLOYEE_BIA_WORKPHONEEXT = 5215;
    public static final int VENDOR_EMPLOYEE_BIA_HOMEPHONE = 5216;
    public static final int VENDOR_EMPLOYEE_BIA_MOBILEPHONE = 5217;
    public static final int VENDOR_EMPLOYEE_BIA_FAX = 5218;
    public static final int VENDOR_EMPLOYEE_BIA_EMAIL = 5219;
    public static final int VENDOR_EMPLOYEE_BIA_MOBILEEMAIL = 5220;
    public static final int VENDOR_EMPLOYEE_BIA_CONTACTADDR = 5221;
    public static final int VENDOR_EMPLOYEE_BIA_RESIDENCEADDR = 5222;
    public static final int VENDOR_EMPLOYEE_BIA_SEX = 5223;
    public static final int VENDOR_EMPLOYEE_BIA_IDNUMBER = 5224;
    public static final int VENDOR_EMPLOYEE_BIA_VINTAGE = 5225;
    public static final int VENDOR_EMPLOYEE_BIA_CAREER = 5226;
    public static final int VENDOR_EMPLOYEE_BIA_EXPERTISE = 5227;
    public static final int VENDOR_EMPLOYEE_BIA_ATTRONE = 5228;
    public static final int VENDOR_EMPLOYEE_BIA_ATTRTWO = 5229;
    public static final int VENDOR_EMPLOYEE_BIA_ATTRTHREE = 5230;
    public static final int VENDOR_EMPLOYEE_BIA_ATTRFOUR = 5231;
    public static final int VENDOR_EMPLOYEE_BIA_ALLOWTODO = 5232;
    public static final int VENDOR_EMPLOYEE_BIA_ABOUTME = 5233;
    public static final int VENDOR_EMPLOYEE_BIA_MAILINGADDR = 5234;
    public static final int VENDOR_EMPLOYEE_BIA_USERTYPE = 5235;
    public static final int VENDOR_EMPLOYEE_BIA_SECRETARYNAME = 5236;
    public static final int VENDOR_EMPLOYEE_BIA_SECRETARYPHONE = 5237;
    public static final int VENDOR_EMPLOYEE_BIA_SECRETARYEMAIL = 5238;
    public static final int VENDOR_EMPLOYEE_BIA_PERSONALWEBSITE = 5239;
    public static final int VENDOR_EMPLOYEE_BIA_BANKNAME = 5240;
    public static final int VENDOR_EMPLOYEE_BIA_BANKBRANCH = 5241;
    public static final int VENDOR_EMPLOYEE_BIA_BANKACCOUNT = 5242;
    public static final int VENDOR_EMPLOYEE_BIA_PIVALIDDURATION = 5243;

    /**
     * The end is an alias of the last code, so the range is inclusive and 5243 itself belongs to
     * it. A new code added after 5243 falls outside the range unless this alias is moved to it.
     */
    public static final int VENDOR_EMPLOYEE_BIA_REF_NO_END = VENDOR_EMPLOYEE_BIA_PIVALIDDURATION;
    ////////////////////////////////////////////////////////////////////////
    /*
            Only For The Employee.
    */////////////////////////////////////////////////////////////////////////
    //BIA Customer
    // bia
    public static final int CUSTOMER_EMPLOYEE_BIA_SET = 10;

    /**
     * The start has the same value as CUSTOMER_EMPLOYEE_BIA_USERID, so the first attribute is part
     * of the range.
     */
    public static final int CUSTOMER_EMPLOYEE_BIA_REF_NO_START = 5300;
    public static final int CUSTOMER_EMPLOYEE_BIA_USERID = 5300;
    public static final int CUSTOMER_EMPLOYEE_BIA_USERNAME = 5301;
    public static final int CUSTOMER_EMPLOYEE_BIA_STATUS = 5302;
    public static final int CUSTOMER_EMPLOYEE_BIA_ADMINBYID = 5303;
    public static final int CUSTOMER_EMPLOYEE_BIA_VALIDDURATION = 5304;
    public static final int CUSTOMER_EMPLOYEE_BIA_COSTSTDTIME = 5305;
    public static final int CUSTOMER_EMPLOYEE_BIA_COSTOVERTIME = 5306;
    public static final int CUSTOMER_EMPLOYEE_BIA_DOCSERVERNAME = 5307;
    public static final int CUSTOMER_EMPLOYEE_BIA_ORGNAME = 5308;
    public static final int CUSTOMER_EMPLOYEE_BIA_DEPARTMENTNAME = 5309;
    public static final int CUSTOMER_EMPLOYEE_BIA_PREFIX = 5310;
    public static final int CUSTOMER_EMPLOYEE_BIA_TITLE = 5311;
    public static final int CUSTOMER_EMPLOYEE_BIA_CLASSLEVEL = 5312;
    public static final int CUSTOMER_EMPLOYEE_BIA_SKILLLEVEL = 5313;
    public static final int CUSTOMER_EMPLOYEE_BIA_WORKPHONE = 5314;
    public static final int CUSTOMER_EMPLOYEE_BIA_WORKPHONEEXT = 5315;
    public static final int CUSTOMER_EMPLOYEE_BIA_HOMEPHONE = 5316;
    public static final int CUSTOMER_EMPLOYEE_BIA_MOBILEPHONE = 5317;
    public static final int CUSTOMER_EMPLOYEE_BIA_FAX = 5318;
    public static final int CUSTOMER_EMPLOYEE_BIA_EMAIL = 5319;
    public static final int CUSTOMER_EMPLOYEE_BIA_MOBILEEMAIL = 5320;
    public static final int CUSTOMER_EMPLOYEE_BIA_CONTACTADDR = 5321;
    public static final int CUSTOMER_EMPLOYEE_BIA_RESIDENCEADDR = 5322;
    public static final int CUSTOMER_EMPLOYEE_BIA_SEX = 5323;
    public static final int CUSTOMER_EMPLOYEE_BIA_IDNUMBER = 5324;
    public static final int CUSTOMER_EMPLOYEE_BIA_VINTAGE = 5325;
    public static final int CUSTOMER_EMPLOYEE_BIA_CAREER = 5326;
    public static final int CUSTOMER_EMPLOYEE_BIA_EXPERTISE = 5327;
    public static final int CUSTOMER_EMPLOYEE_BIA_ATTRONE = 5328;
    public static final int CUSTOMER_EMPLOYEE_BIA_ATTRTWO = 5329;
    public static final int CUSTOMER_EMPLOYEE_BIA_ATTRTHREE = 5330;
    public static final int CUSTOMER_EMPLOYEE_BIA_ATTRFOUR = 5331;
    public static final int CUSTOMER_EMPLOYEE_BIA_ALLOWTODO = 5332;
    public static final int CUSTOMER_EMPLOYEE_BIA_ABOUTME = 5333;
    public static final int CUSTOMER_EMPLOYEE_BIA_MAILINGADDR = 5334;
    public static final int CUSTOMER_EMPLOYEE_BIA_USERTYPE = 5335;
    public static final int CUSTOMER_EMPLOYEE_BIA_SECRETARYNAME = 5336;
    public static final int CUSTOMER_EMPLOYEE_BIA_SECRETARYPHONE = 5337;
    public static final int CUSTOMER_EMPLOYEE_BIA_SECRETARYEMAIL = 5338;
    public static final int CUSTOMER_EMPLOYEE_BIA_PERSONALWEBSITE = 5339;
    public static final int CUSTOMER_EMPLOYEE_BIA_BANKNAME = 5340;
    public static final int CUSTOMER_EMPLOYEE_BIA_BANKBRANCH = 5341;
    public static final int CUSTOMER_EMPLOYEE_BIA_BANKACCOUNT = 5342;
    public static final int CUSTOMER_EMPLOYEE_BIA_PIVALIDDURATION = 5343;

    /**
     * Inclusive like the vendor end. With the start at 5300, the range holds 5343 - 5300 + 1 = 44
     * codes.
     */
    public static final int CUSTOMER_EMPLOYEE_BIA_REF_NO_END = CUSTOMER_EMPLOYEE_BIA_PIVALIDDURATION;
    ////////////////////////////////////////////////////////////////////////

    //OTHERS
    public static final int[] EMPLOYEE_DETAIL_SHOW = {
            5100, 5101, 5102, 5103, 5104, 5105, 5106, 5107, 5109, 5110, 5108,
            5111, 5112, 5113, 5114, 5115, 5116, 5117, 5118, 5119, 5120, 5121, 5122, 5123, 5124, 5125, 5126, 5127, 5128,
            5129, 5130, 5131
    };


    /**
     * These lists use number literals, not the named constants, so renumbering a constant does not
     * update them. The array order is kept as written and is not sorted, for example 5108 follows
     * 5109 and 5110.
     */
    public static final int[] EMPLOYEE_SEARCH_INDEX_BIA = {
            5100, 5101, 5103, 5107, 5109, 5110, 5108, 5112, 5113, 5114,
            5115, 5116, 5117, 5118, 5119, 5120, 5122, 5123, 5124, 5125, 5126, 5127, 5128, 5129, 5130, 5131
    };


    public static final int[] EMPLOYEE_CONFIDENTIAL_BIA = {
            5120,
            5122
    };

    /**
     * Each non-confidential list is written out by hand and not derived from the search and
     * confidential lists, so editing one list does not change another.
     */
    public static final int[] EMPLOYEE_NON_CONFIDENTIAL_BIA = {
            5100, 5101, 5103, 5109, 5110, 5108, 5112, 5113, 5114,
            5115, 5116, 5117, 5118, 5119, 5123, 5124, 5125, 5126, 5127, 5128, 5129, 5130, 5131
    };

    /**
     * Runs 5200 to 5242 but skips 5208 (ORGNAME), and stops before 5243.
     */
    public static final int[] VENDOR_DETAIL_SHOW = {
            5200, 5201, 5202, 5203, 5204, 5205, 5206, 5207, 5209, 5210, 5211,
            5212, 5213, 5214, 5215, 5216, 5217, 5218, 5219, 5220, 5221, 5222, 5223, 5224, 5225, 5226, 5227, 5228, 5229,
            5230, 5231, 5232, 5233, 5234, 5235, 5236, 5237, 5238, 5239, 5240, 5241, 5242
    };


    /**
     * This list leaves out 5202, 5204 to 5208, 5212, 5213, 5223, 5235 and 5243. Among the named
     * codes, that is VALIDDURATION through ORGNAME, CLASSLEVEL, SKILLLEVEL, SEX, USERTYPE and
     * PIVALIDDURATION.
     */
    public static final int[] VENDOR_EMPLOYEE_SEARCH_INDEX_BIA = {
            5200, 5201, 5203, 5209, 5210, 5211, 5214, 5215, 5216,
            5217, 5218, 5219, 5220, 5221, 5222, 5224, 5225, 5226, 5227, 5228, 5229, 5230, 5231, 5232, 5233, 5234, 5236,
            5237, 5238, 5239, 5240, 5241, 5242
    };


    /**
     * 5222 and 5224 are VENDOR_EMPLOYEE_BIA_RESIDENCEADDR and VENDOR_EMPLOYEE_BIA_IDNUMBER.
     */
    public static final int[] VENDOR_EMPLOYEE_CONFIDENTIAL_BIA = {
            5222,
            5224
    };

    public static final int[] VENDOR_EMPLOYEE_NON_CONFIDENTIAL_BIA = {
            5200, 5201, 5203, 5209, 5210, 5211, 5214, 5215,
            5216, 5217, 5218, 5219, 5220, 5222, 5225, 5226, 5227, 5228, 5229, 5230, 5231, 5232, 5233, 5234, 5236, 5237,
            5238, 5239, 5240, 5241, 5242
    };
    /**
     * Runs 5300 to 5333 but skips 5308 (ORGNAME). It ends at ABOUTME, so 5334 to 5343 are not
     * shown, even though the customer search list includes 5334 to 5342.
     */
    public static final int[] CUSTOMER_DETAIL_SHOW = {
            5300, 5301, 5302, 5303, 5304, 5305, 5306, 5307, 5309, 5310, 5311,
            5312, 5313, 5314, 5315, 5316, 5317, 5318, 5319, 5320, 5321, 5322, 5323, 5324, 5325, 5326, 5327, 5328, 5329,
            5330, 5331, 5332, 5333
    };


    /**
     * This list leaves out the same offsets as the vendor list, one hundred higher: STATUS,
     * VALIDDURATION through ORGNAME, CLASSLEVEL, SKILLLEVEL, SEX, USERTYPE and PIVALIDDURATION.
     */
    public static final int[] CUSTOMER_EMPLOYEE_SEARCH_INDEX_BIA = {
            5300, 5301, 5303, 5309, 5310, 5311, 5314, 5315,
            5316, 5317, 5318, 5319, 5320, 5321, 5322, 5324, 5325, 5326, 5327, 5328, 5329, 5330, 5331, 5332, 5333, 5334,
            5336, 5337, 5338, 5339, 5340, 5341, 5342
    };


    /**
     * 5322 and 5324 are CUSTOMER_EMPLOYEE_BIA_RESIDENCEADDR and CUSTOMER_EMPLOYEE_BIA_IDNUMBER.
     */
    public static final int[] CUSTOMER_EMPLOYEE_CONFIDENTIAL_BIA = {
            5322,
            5324
    };

    public static final int[] CUSTOMER_EMPLOYEE_NON_CONFIDENTIAL_BIA = {
            5300, 5301, 5303, 5309, 5310, 5311, 5314, 5315,
            5316, 5317, 5318, 5319, 5320, 5322, 5325, 5326, 5327, 5328, 5329, 5330, 5331, 5332, 5333, 5334, 5336, 5337,
            5338, 5339, 5340, 5341, 5342
    };
    //OTHERS

    //constant sex
    public static final String USER_SEX_MALE = "M";
    /**
     * The sex codes are single upper-case letters, and String.equals is case-sensitive.
     */
    public static final String USER_SEX_FEMALE = "F";

    public static final int VENDOR_USER_TYPE_INDUSTRY = 0;
    public static final int VENDOR_USER_TYPE_GOVERNMENT = 1;
    public static final int VENDOR_USER_TYPE_ACADEMIC = 2;
    public static final int VENDOR_USER_TYPE_RESEARCH = 3;

    /**
     * Same numbers as the VENDOR_USER_TYPE values, 0 to 3. A stored value alone does not show
     * which set it came from.
     */
    public static final int CUSTOMER_USER_TYPE_INDUSTRY = 0;
    public static final int CUSTOMER_USER_TYPE_GOVERNMENT = 1;
    public static final int CUSTOMER_USER_TYPE_ACADEMIC = 2;
    public static final int CUSTOMER_USER_TYPE_RESEARCH = 3;

    /**
     * This is a String, not an int, so compare it with equals; -1 as a number does not match it.
     */
    public static final String SHOULD_NOT_SHOW_IN_SEARCH_LIST = "-1";

    public static final int USER_SORT_OBJ_KEY = 0;


    /*
            MARS meta definition
    */////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    /*
            MARS Basic Setting type
    */////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //Meeting Attribute Category---MARS_ATTRIBUTE_CATEGORY_X
    public static final int MARS_ATTRIBUTE_CATEGORY_BIA = 1;
    /**
     * Categories are numbered from 1, while the MARS_SET_FOR values start at 0. Category 1 has the
     * same int value as MARS_SET_FOR_ISSUE, so the two scales must not be mixed.
     */
    public static final int MARS_ATTRIBUTE_CATEGORY_SDA = 2;
    public static final int MARS_ATTRIBUTE_CATEGORY_UDA = 3;

    //Meeting Attribute Definition---MARS_X_BIA
    public static final int MARS_SET_FOR_MEETING = 0;
    public static final int MARS_SET_FOR_ISSUE = 1;
    public static final int MARS_SET_FOR_ACTION = 2;


    /**
     * The defaults are aliases of MARS_SET_FOR_MEETING, MARS_SET_FOR_ISSUE and
     * MARS_SET_FOR_ACTION, so changing a base value changes every default that points to it.
     */
    public static final int DEFAULT_MARS_BIA_SET_FOR_MEETING = MARS_SET_FOR_MEETING;
    public static final int DEFAULT_MARS_BIA_SET_FOR_ISSUE = MARS_SET_FOR_ISSUE;
    public static final int DEFAULT_MARS_BIA_SET_FOR_ACTION = MARS_SET_FOR_ACTION;
    public static final int DEFAULT_MARS_UDA_SET_FOR_MEETING = MARS_SET_FOR_MEETING;
    public static final int DEFAULT_MARS_UDA_SET_FOR_ISSUE = MARS_SET_FOR_ISSUE;
    public static final int DEFAULT_MARS_UDA_SET_FOR_ACTION = MARS_SET_FOR_ACTION;


    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    public static final String MARS_ISSUE_BIA_SUMMARY_TAG = "$summary";
    /**
     * The tags start with "$". That character is special in regex patterns and replacement
     * strings, so String.replaceAll needs Pattern.quote or Matcher.quoteReplacement.
     * String.replace takes the tags literally.
     */
    public static final String MARS_ISSUE_BIA_PROJ_NAME_TAG = "$projname";
    public static final String MARS_ISSUE_USER_COMPANY_NAME_TAG = "$usercompany";
    /**
     * The extensions keep the leading dot. A name ending in ".docx" also contains ".doc", so a
     * contains check matches both, while endsWith tells them apart.
     */
    public static final String MARS_ISSUE_TYPE_TAG_FILE_DOC = ".doc";
    public static final String MARS_ISSUE_TYPE_TAG_FILE_DOCX = ".docx";
    /**
     * Quality issue types are 0 for tag and 1 for import.
     */
    public static final int MARS_QUALITY_ISSUE_TYPE_TAG = 0;
    public static final int MARS_QUALITY_ISSUE_TYPE_IMPORT = 1;
    //Issue Attribute Definition---Low Starting Code: 6000
    public static final int MARS_ISSUE_BIA_REF_NO_START = 6000;
    public static final int MARS_ISSUE_BIA_SUMMARY = 6000;
    public static final int MARS_ISSUE_BIA_PROJ_NAME = 6001;
    public static final int MARS_ISSUE_BIA_TYPE = 6002;
    public static final int MARS_ISSUE_BIA_OWNER = 6003;
    public static final int MARS_ISSUE_BIA_MANAGER = 6004;
    public static final int MARS_ISSUE_BIA_PRIORITY = 6005;
    public static final int MARS_ISSUE_BIA_CREATED_AT = 6006;
    public static final int MARS_ISSUE_BIA_CREATED_BY = 6007;
    public static final int MARS_ISSUE_BIA_PROJ_ID = 6008;
    public static final int MARS_ISSUE_BIA_PROJ_STATE = 6009;
    public static final int MARS_ISSUE_BIA_PLAN_START = 6010;
    public static final int MARS_ISSUE_BIA_PLAN_FINISH = 6011;
    public static final int MARS_ISSUE_BIA_ACTUAL_FINISH = 6012;
    public static final int MARS_ISSUE_BIA_SOLUTION = 6013;
    public static final int MARS_ISSUE_BIA_ATTACHMENT = 6014;
    public static final int MARS_ISSUE_BIA_DESCRIPTION = 6015;
    public static final int MARS_ISSUE_BIA_MESSAGE = 6016;
    public static final int MARS_ISSUE_BIA_SECRET_LEVEL = 6017;
    public static final int MARS_ISSUE_BIA_HANDLE_MODE = 6018;
    public static final int MARS_ISSUE_BIA_KNOWLEDGE_TYPE = 6019;
    public static final int MARS_ISSUE_BIA_STATE = 6020;
    public static final int MARS_ISSUE_BIA_PLAN_OR_ACTUAL_FINISH = 6021;
    public static final int MARS_ISSUE_BIA_OWNER_ORG = 6022;
    public static final int MARS_ISSUE_BIA_MANAGER_ORG = 6023;
    public static final int MARS_ISSUE_BIA_SOURCE = 6024;
    /**
     * When the remaining days are not to be shown, the value is MARS_NOT_SHOW_REMAINING_DAYS.
     */
    public static final int MARS_ISSUE_BIA_REMAINING_DAYS = 6025;
    public static final int MARS_ISSUE_BIA_WBS_LOCATION = 6026;

    /**
     * 6027 is numbered after 6026, yet ORDERED_MARS_ISSUE_BIAS and DEFAULT_MARS_BIAS put it first.
     * Those arrays set the order, not the numbers.
     */
    public static final int MARS_ISSUE_BIA_ID = 6027;
    /**
     * These codes have no BIA in their names, but they continue the same issue numbering from
     * 6027.
     */
    public static final int MARS_ISSUE_ATTACHMENT_NUMBER = 6028;
    public static final int MARS_ISSUE_BIA_KEY = 6029;
    public static final int MARS_ISSUE_ARCHIVED_FLAG = 6030;
    public static final int MARS_ISSUE_BIA_LAST_MODIFIED_AT = 6031;

    public static final int MARS_ISSUE_BIA_PARENT_STAGE = 6032;

    /**
     * The combined value joins two parts with GROUP_PARENT_SPLITTER. A part that itself contains
     * "-=-=-" cannot be told apart from the join.
     */
    public static final int MARS_ISSUE_BIA_GROUP_PARENT_STAGE = 6033; //combined parent stage and group
    public static final String GROUP_PARENT_SPLITTER = "-=-=-";

    public static final int MARS_ISSUE_BIA_ERROR_CODE = 6034;
    public static final int MARS_ISSUE_BIA_ERROR_MESSAGE = 6035;


    //publish an ordered BIAs
    public static final int[] ORDERED_MARS_ISSUE_BIAS = {
            MARS_ISSUE_BIA_ID,
            MARS_ISSUE_BIA_SUMMARY,
            MARS_ISSUE_BIA_PROJ_NAME,
            MARS_ISSUE_BIA_TYPE,
            MARS_ISSUE_BIA_OWNER,
            MARS_ISSUE_BIA_MANAGER,
            MARS_ISSUE_BIA_PRIORITY,
            MARS_ISSUE_BIA_CREATED_AT,
            MARS_ISSUE_BIA_CREATED_BY,
            MARS_ISSUE_BIA_PROJ_ID,
            MARS_ISSUE_BIA_PROJ_STATE,
            MARS_ISSUE_BIA_PLAN_START,
            MARS_ISSUE_BIA_PLAN_FINISH,
            MARS_ISSUE_BIA_ACTUAL_FINISH,
            MARS_ISSUE_BIA_REMAINING_DAYS,
            MARS_ISSUE_BIA_SOLUTION,
            MARS_ISSUE_BIA_ATTACHMENT,
            MARS_ISSUE_BIA_DESCRIPTION,
            MARS_ISSUE_BIA_MESSAGE,
            MARS_ISSUE_BIA_HANDLE_MODE,
            MARS_ISSUE_BIA_KNOWLEDGE_TYPE,
            MARS_ISSUE_BIA_LAST_MODIFIED_AT,
            MARS_ISSUE_BIA_ERROR_CODE,
            MARS_ISSUE_BIA_ERROR_MESSAGE,
    };

    //defaultIssueBiaForm_settings
    public static final String[] getDefaultIssueBiaFormSettingName = {
            "summary", "project_name", "type", "owner",
            "manager", "priority", "created_at", "created_by",
            "project_id", "project_stat", "plan_start", "plan_finish",
            "actual_finish", "solution", "attachment", "description",
            "memo", "secret_level", "handle_mode", "knowlege_type",
            "state", "plan_or_actual_finish", "owner_org", "manager_org",
            "source", "remaining_days", "wbs_location", "issue_id",
            "last_modified_at", "error_code", "error_message"
    };

    public static final int MARS_ISSUE_BIA_PROCESS_EXECUTIVE = 6046;

    /**
     * This end is an alias of MARS_ISSUE_BIA_GROUP_PARENT_STAGE (6033). A report range from 6000
     * therefore spans 34 codes, and 6034, 6035 and 6046 lie past it.
     */
    public static final int MARS_ISSUE_BIA_END_FOR_REPORT = MARS_ISSUE_BIA_GROUP_PARENT_STAGE;

    /**
     * A marker value, not a real day count. A computed remaining-days value equal to -999999 would
     * look the same as this marker.
     */
    public static final int MARS_NOT_SHOW_REMAINING_DAYS = -999999;

    //Action Attribute Definition---Low Starting Code: 6035
    public static final int MARS_ACTION_BIA_REF_NO_START = 6035;
    public static final int MARS_ACTION_BIA_SUMMARY = 6035;
    public static final int MARS_ACTION_BIA_PROJ_NAME = 6036;
    public static final int MARS_ACTION_BIA_STATUS = 6037;
    public static final int MARS_ACTION_BIA_OWNER = 6038;
    public static final int MARS_ACTION_BIA_OWNER_ORG = 6039;
    public static final int MARS_ACTION_BIA_CREATED_AT = 6040;
    public static final int MARS_ACTION_BIA_PLAN_OR_ACTUAL_FINISH = 6041;
    public static final int MARS_ACTION_BIA_PLAN_FINISH = 6042;
    public static final int MARS_ACTION_BIA_ACTUAL_FINISH = 6043;
    public static final int MARS_ACTION_BIA_ATTACHMENT = 6044;
    public static final int MARS_ACTION_BIA_MEMO = 6045;
    public static final int MARS_ACTION_BIA_DESCRIPTION = 6047;
    public static final int MARS_ACTION_BIA_PROCESS_EXECUTIVE = 6048;
    public static final int MARS_ACTION_BIA_REMAINING_DAYS = 6049;


    //Meeting Instance Attribute
    public static final int MARS_MEETING_INSTANCE_BIA_REF_NO_START = 6067;
    /**
     * The meeting instance codes take 6067 to 6072, and the start has the same value as the
     * summary code.
     */
    public static final int MARS_MEETING_INSTANCE_BIA_SUMMARY = 6067;
    public static final int MARS_MEETING_INSTANCE_BIA_HOST = 6068;
    public static final int MARS_MEETING_INSTANCE_BIA_TIME = 6069;
    public static final int MARS_MEETING_INSTANCE_BIA_CLASSIFICATION = 6070;
    public static final int MARS_MEETING_INSTANCE_BIA_PROJECT = 6071;
    public static final int MARS_MEETING_INSTANCE_BIA_LATEST_ATTACHMENT_NUMBER = 6072;

    /////Meeting Instance Attribute End

    //meeting minute attribute key
    public static final String MARS_MEETING_MINUTE_BIA_MEETING_SUMMARY = "meeting_summary";
    public static final String MARS_MEETING_MINUTE_BIA_MEETING_DATE = "meeting_date";
    public static final String MARS_MEETING_MINUTE_BIA_MEETING_ROOM_KEY = "meeting_room_key";
    public static final String MARS_MEETING_MINUTE_BIA_HOSTED_BY = "hosted_by";
    public static final String MARS_MEETING_MINUTE_BIA_RECORDED_BY = "recorded_by";
    public static final String MARS_MEETING_MINUTE_BIA_MEETING_ATTENDANTS = "meeting_attendants";
    public static final String MARS_MEETING_MINUTE_BIA_DISCUSSIONS_RECORD = "discussions_record";
    public static final String MARS_MEETING_MINUTE_BIA_MEETING_DISCUSSION = "meeting_discussion";
    public static final String MARS_MEETING_MINUTE_BIA_ATTACHMENT = "meeting_minute_attachment";

    /**
     * All nine minute keys, in declaration order. These are String keys, not numeric codes.
     */
    public static final String[] DEFAULT_MARS_MEETING_MINUTE_BIAS = {
            MARS_MEETING_MINUTE_BIA_MEETING_SUMMARY,
            MARS_MEETING_MINUTE_BIA_MEETING_DATE,
            MARS_MEETING_MINUTE_BIA_MEETING_ROOM_KEY,
            MARS_MEETING_MINUTE_BIA_HOSTED_BY,
            MARS_MEETING_MINUTE_BIA_RECORDED_BY,
            MARS_MEETING_MINUTE_BIA_MEETING_ATTENDANTS,
            MARS_MEETING_MINUTE_BIA_DISCUSSIONS_RECORD,
            MARS_MEETING_MINUTE_BIA_MEETING_DISCUSSION,
            MARS_MEETING_MINUTE_BIA_ATTACHMENT
    };



    /*
            INDEX DEF
    *//////////////////////////////////////////////////////////////////////////////////////////////////

    /////////////////////
    public static final int[] DEFAULT_MARS_BIAS = {
            MARS_ISSUE_BIA_ID,
            MARS_ISSUE_BIA_SUMMARY,
            MARS_ISSUE_BIA_PROJ_NAME,
            MARS_ISSUE_BIA_TYPE,
            MARS_ISSUE_BIA_OWNER,
            MARS_ISSUE_BIA_MANAGER,
            MARS_ISSUE_BIA_STATE,
            MARS_ISSUE_BIA_PRIORITY,
            MARS_ISSUE_BIA_CREATED_AT,
            MARS_ISSUE_BIA_CREATED_BY,
            MARS_ISSUE_BIA_PROJ_ID,
            MARS_ISSUE_BIA_PROJ_STATE,
            MARS_ISSUE_BIA_PLAN_START,
            MARS_ISSUE_BIA_PLAN_FINISH,
            MARS_ISSUE_BIA_ACTUAL_FINISH,
            MARS_ISSUE_BIA_SOLUTION,
            MARS_ISSUE_BIA_ATTACHMENT,
            MARS_ISSUE_BIA_DESCRIPTION,
            MARS_ISSUE_BIA_MESSAGE,
            MARS_ISSUE_BIA_SECRET_LEVEL,
            MARS_ISSUE_BIA_HANDLE_MODE,
            MARS_ISSUE_BIA_LAST_MODIFIED_AT,
            MARS_ISSUE_BIA_ERROR_CODE,
            MARS_ISSUE_BIA_ERROR_MESSAGE,
    };

    /**
 * Ids are grouped into numeric bands: 6000s for MARS tables, 7000 for user properties, 8000 for
 * photos, 20000 for projects, 30000 for worksheets and 40000 for master data. In the MARS, user,
 * photo and project bands, REF_NO_START equals the first property id. In the worksheet and master
 * data bands, START sits one below the first property.
 */
    
    /**
     * The ids are kept in the order listed, not numeric order, so 6027 comes first.
     */
    public static final int[] DEFAULT_MARS_BIAS_NO_PROJECT =
    {6027, 6000, 6002, 6003, 6004, 6020, 6005, 6006, 6007, 6010, 6011, 6012, 6013, 6014, 6015, 6016, 6017, 6018, 6031, 6034, 6035};

    /**
     * The six state codes run from 0 to 5, with ANY as 0.
     */
    public static final int MARS_SEARCH_STATE_TYPE_ANY = 0, MARS_SEARCH_STATE_TYPE_NOT_SET = 1, MARS_SEARCH_STATE_TYPE_UNFINISHED = 2,
                            MARS_SEARCH_STATE_TYPE_TERMINATED = 3, MARS_SEARCH_STATE_TYPE_FINISHED = 4, MARS_SEARCH_STATE_TYPE_OTHER = 5;
   
    /** 
     * MARS - 人力需求表
     */
    public static final int SP_MANPOWER_REQUIREMENT_BIA_REF_NO_START = 6060,
                            SP_MANPOWER_REQUIREMENT_BIA_IDENTIFICATION_NUMBERS = 6060, SP_MANPOWER_REQUIREMENT_BIA_NATIONALITY = 6061,
                            SP_MANPOWER_REQUIREMENT_BIA_GENDER = 6062, SP_MANPOWER_REQUIREMENT_BIA_NAME = 6063, 
                            SP_MANPOWER_REQUIREMENT_BIA_EDUCATION_QUALIFICATIONS = 6064, SP_MANPOWER_REQUIREMENT_BIA_GRADUATION_YEAR = 6065,
                            SP_MANPOWER_REQUIREMENT_BIA_GRADUATION_MONTH = 6066, SP_MANPOWER_REQUIREMENT_BIA_EXPERIENCE = 6067, 
                            SP_MANPOWER_REQUIREMENT_BIA_WORKING_SENIORITY = 6068, SP_MANPOWER_REQUIREMENT_BIA_OFFICIAL_RANK = 6069,
                            SP_MANPOWER_REQUIREMENT_BIA_POST = 6070, SP_MANPOWER_REQUIREMENT_BIA_INVESTED_MONTH = 6071,
                            SP_MANPOWER_REQUIREMENT_BIA_EMPLOYED_STATE = 6072, SP_MANPOWER_REQUIREMENT_BIA_NOTE = 6073;
    
    /**
     * MARS - 預算表
     */
    public static final int SP_BUDGET_BIA_REF_NO_START = 6080, 
                            SP_BUDGET_BIA_ORDER_1_SUBJECT = 6080, SP_BUDGET_BIA_ORDER_2_SUBJECT = 6081,
                            SP_BUDGET_BIA_ORDER_3_SUBJECT = 6082, SP_BUDGET_BIA_ORDER_4_SUBJECT = 6083, 
                            SP_BUDGET_BIA_IDB_FUND = 6084, SP_BUDGET_BIA_OWNED_FUND = 6085,
                            SP_BUDGET_BIA_VALUATE_DESCRIPTION = 6086;
    
    /** 
     * MARS - 分包項目
     */
    public static final int SP_SUBPROJ_BIA_REF_NO_START = 6100,
                            SP_SUBPROJ_BIA_SUBPROJ_SUMMARY = 6100, SP_SUBPROJ_BIA_SUBPROJ_UNIT = 6101, SP_SUBPROJ_BIA_COMMISSIONED_FUND = 6102,
                            SP_SUBPROJ_BIA_OWNED_FUND = 6103, SP_SUBPROJ_BIA_NOTE = 6104, SP_SUBPROJ_BIA_SALARY_COMMISSIONED_FUND = 6105, SP_SUBPROJ_BIA_MANAGEMENT_COMMISSIONED_FUND = 6106,
                            SP_SUBPROJ_BIA_OTHERS_COMMISSIONED_FUND = 6107, SP_SUBPROJ_BIA_BUSINESS_TAX_COMMISSIONED_FUND = 6108, SP_SUBPROJ_BIA_PUBLIC_COMMISSIONED_FUND = 6109,
                            SP_SUBPROJ_BIA_SALARY_OWNED_FUND = 6110, SP_SUBPROJ_BIA_MANAGEMENT_OWNED_FUND = 6111, SP_SUBPROJ_BIA_OTHERS_OWNED_FUND = 6112,
                            SP_SUBPROJ_BIA_BUSINESS_TAX_OWNED_FUND = 6113, SP_SUBPROJ_BIA_PUBLIC_OWNED_FUND = 6114, SP_SUBPROJ_BIA_ORIGINAL_LABOR_TASK_KEY = 6115;
    
    /**
     * MARS - 人力變動表
     */
    public static final int SP_MANPOWER_REQUIREMENT_CHANGE_BIA_REF_NO_START = 6120,
                            SP_MANPOWER_REQUIREMENT_CHANGE_BIA_CHANGED_MONTH = 6120, SP_MANPOWER_REQUIREMENT_CHANGE_BIA_CHANGED_REASON = 6121,
                            SP_MANPOWER_REQUIREMENT_CHANGE_BIA_CHANGED_AT = 6122, SP_MANPOWER_REQUIREMENT_CHANGE_BIA_CHANGED_NOTE = 6123;
    
    /**
     * MARS - 分包項目 - 契約資訊
     */
    public static final int SP_SUBPROJ_INFO_BIA_REF_NO_START = 6140,
                            SP_SUBPROJ_INFO_BIA_PLAN_SUBPROJECT_SUMMARY = 6140, SP_SUBPROJ_INFO_BIA_ACTUAL_SUBPROJECT_SUMMARY = 6141, SP_SUBPROJ_INFO_BIA_STATUS = 6142,
                            SP_SUBPROJ_INFO_BIA_VERIFIED_FINISH_SEASON = 6143, SP_SUBPROJ_INFO_BIA_PLAN_SUBCONTRACT_UNIT = 6144, SP_SUBPROJ_INFO_BIA_ACTUAL_SUBCONTRACT_UNIT = 6145,
                            SP_SUBPROJ_INFO_BIA_SUBPROJECT_BUDGET = 6146, SP_SUBPROJ_INFO_BIA_CONTRACT_COMMISSIONED_FUND = 6147, SP_SUBPROJ_INFO_BIA_CONTRACT_OWNED_FUND = 6148, 
                            SP_SUBPROJ_INFO_BIA_CONTRACT_FUND_SUM = 6149, SP_SUBPROJ_INFO_BIA_NOTE = 6150, SP_SUBPROJ_INFO_BIA_ORIGINAL_LABOR_TASK_KEY = 6151;
    
    /**
     * MARS - 研究成果表
     */
    public static final int SP_RESEARCH_ACHIEVEMENT_BIA_REF_NO_START = 6160,
                            SP_RESEARCH_ACHIEVEMENT_BIA_XDA0 = 6160, SP_RESEARCH_ACHIEVEMENT_BIA_XDA1 = 6161, SP_RESEARCH_ACHIEVEMENT_BIA_XDA2 = 6162,
                            SP_RESEARCH_ACHIEVEMENT_BIA_XDA3 = 6163, SP_RESEARCH_ACHIEVEMENT_BIA_XDA4 = 6164, SP_RESEARCH_ACHIEVEMENT_BIA_XDA5 = 6165,
                            SP_RESEARCH_ACHIEVEMENT_BIA_XDA6 = 6166, SP_RESEARCH_ACHIEVEMENT_BIA_XDA7 = 6167, SP_RESEARCH_ACHIEVEMENT_BIA_XDA8 = 6168;
    
    /**
     * User Object BIAS -> Property BIAS
     */
    public static final int USER_OBS_RCL_BIA_REF_NO_START = 7000,
                            USER_OBS_RCL_BIA_NAME = 7000, USER_OBS_RCL_BIA_ID = 7001, USER_OBS_RCL_BIA_IDENTITY = 7002,
                            USER_OBS_RCL_BIA_expertise = 7003, USER_OBS_RCL_BIA_PROFNAME  = 7004;

    /**
     * Project Photo
     */
    public static final int PROJ_PHOTO_BIA_ID = 8000,
                            PROJ_PHOTO_BIA_REF_NO_START = 8000,
                            PROJ_PHOTO_BIA_WBS = 8001, PROJ_PHOTO_BIA_FILE_NAME = 8002,
                            PROJ_PHOTO_BIA_NAME = 8000, PROJ_PHOTO_BIA_FILE_TYPE = 8003,
                            PROJ_PHOTO_BIA_PHOTO_DATE = 8006, PROJ_PHOTO_BIA_LOCATION = 8005,
                            PROJ_PHOTO_BIA_NOTE = 8004,
                            PROJ_PHOTO_BIA_UPLOAD_DATE = 8007;
    /**
     * The ids are listed in ascending order from 8000 to 8007, with 3004 placed just before the
     * upload date. PROJ_PHOTO_BIA_NAME shares 8000 with PROJ_PHOTO_BIA_ID, so the first entry
     * stands for both.
     */
    public static final int[] DEFAULT_PHOTO_BIAS = {PROJ_PHOTO_BIA_ID, PROJ_PHOTO_BIA_WBS, PROJ_PHOTO_BIA_FILE_NAME, PROJ_PHOTO_BIA_FILE_TYPE,
        PROJ_PHOTO_BIA_NOTE, PROJ_PHOTO_BIA_LOCATION, PROJ_PHOTO_BIA_PHOTO_DATE, 3004, PROJ_PHOTO_BIA_UPLOAD_DATE};
    
    /**
     * Project Property
     */
    public static final int PROJECT_BIA_REF_NO_START = 20000; /* Do not change this !!! */
    public static final int PROJECT_BIA_NAME = PROJECT_BIA_REF_NO_START;
    /**
     * Project ids run without gaps from 20000 up to 20050. getDefaultProjectBiaFormSettingName is
     * looked up by position, so a new project id takes the next free number and its name goes in
     * the matching slot.
     */
    public static final int PROJECT_BIA_ID = 20001, PROJECT_BIA_STATUS = 20002, PROJECT_BIA_TYPE = 20003, PROJECT_BIA_START_DATE = 20004,
                                PROJECT_BIA_END_DATE = 20005, PROJECT_BIA_TEAM_ROLE = 20006, PROJECT_BIA_KNOWLEDGE = 20007,
                                PROJECT_BIA_OWNER = 20008, PROJECT_BIA_OBJECTIVE = 20009,
                                PROJECT_BIA_DESCRIPTION = 20010, PROJECT_BIA_DELIVERABLE = 20011, PROJECT_BIA_SPONSOR = 20012,
                                PROJECT_BIA_HOST_ID = 20013, PROJECT_BIA_BUDGET = 20014, PROJECT_BIA_REQUIRED_RESOURCE = 20015,
                                PROJECT_BIA_ASSUME = 20016, PROJECT_BIA_CONSTRAINT = 20017,
                                PROJECT_BIA_OTHER = 20018, PROJECT_BIA_AUTHORIZED_AT = 20019, PROJECT_BIA_IMPORTANT = 20020, PROJECT_BIA_OBJ_KEY = 20021,
                                PROJECT_BIA_STATUS_DATE = 20022,
                                PROJECT_BIA_MUST_FINISH_DATE = 20023,
                                PROJECT_BIA_ACTUAL_START_DAY = 20024, PROJECT_BIA_ACTUAL_FINISH_DAY = 20025, PROJECT_BIA_ORIGINAL_DURATION = 20026,
                                PROJECT_BIA_ACTUAL_DURATION = 20027, PROJECT_BIA_REMAINING_DURATION = 20028, PROJECT_BIA_AT_COMPLETION_DURATION = 20029,
                                PROJECT_BIA_BASELINE_DURATION = 20030,PROJECT_BIA_TOTAL_FLOAT = 20031, PROJECT_BIA_VARIANCE_BASELINE_START = 20032,
                                PROJECT_BIA_VARIANCE_BASELINE_FINISH = 20033, PROJECT_BIA_START = 20034, PROJECT_BIA_FINISH = 20035,
                                PROJECT_BIA_EARLY_START = 20036, PROJECT_BIA_EARLY_FINISH = 20037, PROJECT_BIA_LATE_START = 20038, PROJECT_BIA_LATE_FINISH = 20039,
                                PROJECT_BIA_BASELINE_START = 20040, PROJECT_BIA_BASELINE_FINISH = 20041;
    public static final int PROJECT_BIA_DURATION_COMPLETE = 20042, PROJECT_BIA_SCHEDULE_COMPELTE = 20043,
                                PROJECT_BIA_PERFORMANCE_COMPLETE = 20044, PROJECT_BIA_SPI = 20045, PROJECT_BIA_SCHEDULE_VARIANCE = 20046,
                                PROJECT_BIA_OFFICE_ADDRESS = 20047,
                                PROJECT_BIA_RESCHEDULE_AT = 20048;
    public static final int PROJECT_BIA_STRUCTURE_TYPE = 20049, PROJECT_BIA_CUSTOMER_KEY = 20050;
    /**
     * Subtracting this from a project id gives the position in
     * getDefaultProjectBiaFormSettingName. For example, PROJECT_BIA_SPI 20045 - 20000 = 45, which
     * is "spi".
     */
    public static final int PROJECT_BIA_OFFSET = PROJECT_BIA_NAME;
    /**
     * Entry i names the project property PROJECT_BIA_OFFSET + i, so the order must follow the ids
     * exactly. For example, index 23 is "must_finish_date" for 20023, and index 49 is
     * "structure_type" for 20049. Inserting or removing a name shifts every later id onto the
     * wrong name.
     */
    public static final String[] getDefaultProjectBiaFormSettingName = {
        "proj_name", "proj_id", "proj_status",
        "proj_type", "proj_start_date", "proj_end_date",
        "proj_team_role", "knowledges", "proj_owner_key",
        "proj_objective", "proj_desc", "proj_deliverable",
        "proj_sponsor", "proj_host_id", "proj_budget",
        "proj_required_resource", "proj_assume", "proj_constraint",
        "proj_other", "proj_authorized_at", "proj_important", "proj_obj_key",
        "status_date", "must_finish_date", "actual_start_day",
        "actual_finish_day", "original_duration", "actual_duration",
        "remaining_duration", "completion_duration", "baseline_duration",
        "total_float", "variance_baseline_start",
        "variance_baseline_finish", "proj_start", "proj_finish",
        "early_start", "early_finish", "late_start",
        "late_finish", "baseline_start", "baseline_finish",
        "duration_complete", "schedule_complete", "performance_complete",
        "spi", "schedule_variance", "office_address",
        "reschedule_at", "structure_type"};
    /**
     * Drops the scheduling and duration ids of DEFAULT_PROJECT_BIAS and puts
     * PROJECT_BIA_CUSTOMER_KEY right after the sponsor instead of last. This leaves 25 entries.
     */
    public static final int[] DEFAULT_PROJECT_BIAS_NO_GANTT =
    {PROJECT_BIA_NAME, PROJECT_BIA_ID, PROJECT_BIA_STATUS, PROJECT_BIA_TYPE, PROJECT_BIA_START_DATE,
        PROJECT_BIA_END_DATE, PROJECT_BIA_MUST_FINISH_DATE, PROJECT_BIA_TEAM_ROLE, PROJECT_BIA_KNOWLEDGE, PROJECT_BIA_OWNER,
        PROJECT_BIA_OBJECTIVE, PROJECT_BIA_DESCRIPTION, PROJECT_BIA_DELIVERABLE, PROJECT_BIA_SPONSOR, PROJECT_BIA_CUSTOMER_KEY,
        PROJECT_BIA_BUDGET, PROJECT_BIA_REQUIRED_RESOURCE, PROJECT_BIA_ASSUME, PROJECT_BIA_CONSTRAINT, PROJECT_BIA_OTHER,
        PROJECT_BIA_AUTHORIZED_AT, PROJECT_BIA_IMPORTANT, PROJECT_BIA_OBJ_KEY, PROJECT_BIA_OFFICE_ADDRESS, PROJECT_BIA_STRUCTURE_TYPE};
    /**
     * Lists every project id from 20000 to 20050 in ascending order, except PROJECT_BIA_HOST_ID
     * (20013).
     */
    public static final int[] DEFAULT_PROJECT_BIAS =
    {PROJECT_BIA_NAME, PROJECT_BIA_ID, PROJECT_BIA_STATUS, PROJECT_BIA_TYPE, PROJECT_BIA_START_DATE,
        PROJECT_BIA_END_DATE, PROJECT_BIA_TEAM_ROLE, PROJECT_BIA_KNOWLEDGE, PROJECT_BIA_OWNER,
        PROJECT_BIA_OBJECTIVE, PROJECT_BIA_DESCRIPTION, PROJECT_BIA_DELIVERABLE, PROJECT_BIA_SPONSOR,
        PROJECT_BIA_BUDGET, PROJECT_BIA_REQUIRED_RESOURCE, PROJECT_BIA_ASSUME, PROJECT_BIA_CONSTRAINT,
        PROJECT_BIA_OTHER, PROJECT_BIA_AUTHORIZED_AT, PROJECT_BIA_IMPORTANT, PROJECT_BIA_OBJ_KEY,
        PROJECT_BIA_STATUS_DATE, PROJECT_BIA_MUST_FINISH_DATE, PROJECT_BIA_ACTUAL_START_DAY, PROJECT_BIA_ACTUAL_FINISH_DAY,
        PROJECT_BIA_ORIGINAL_DURATION, PROJECT_BIA_ACTUAL_DURATION, PROJECT_BIA_REMAINING_DURATION, PROJECT_BIA_AT_COMPLETION_DURATION,
        PROJECT_BIA_BASELINE_DURATION,PROJECT_BIA_TOTAL_FLOAT, PROJECT_BIA_VARIANCE_BASELINE_START, PROJECT_BIA_VARIANCE_BASELINE_FINISH,
        PROJECT_BIA_START, PROJECT_BIA_FINISH, PROJECT_BIA_EARLY_START, PROJECT_BIA_EARLY_FINISH, PROJECT_BIA_LATE_START, PROJECT_BIA_LATE_FINISH,
        PROJECT_BIA_BASELINE_START, PROJECT_BIA_BASELINE_FINISH, PROJECT_BIA_DURATION_COMPLETE, PROJECT_BIA_SCHEDULE_COMPELTE,
        PROJECT_BIA_PERFORMANCE_COMPLETE, PROJECT_BIA_SPI, PROJECT_BIA_SCHEDULE_VARIANCE, PROJECT_BIA_OFFICE_ADDRESS,
        PROJECT_BIA_RESCHEDULE_AT, PROJECT_BIA_STRUCTURE_TYPE, PROJECT_BIA_CUSTOMER_KEY};
    
    /**
     * None of these three ids appears in ALWAYS_SHOW_PROJECT_BIA_ARRAY or in its NO_GANTT form.
     */
    public static final int[] DEFAULT_INVISIBLE_PROJECT_BIAS =
            {PROJECT_BIA_IMPORTANT, PROJECT_BIA_OFFICE_ADDRESS, PROJECT_BIA_CUSTOMER_KEY};
            
    /**
     * Every id here is also in BASIC_PROJECT_OVERVIEW_DETAIL_BIAS. The detail list adds
     * description, deliverable, sponsor, required resource, assume, constraint and other.
     */
    public static final int[] BASIC_PROJECT_OVERVIEW_SUMMARY_BIAS =
    {PROJECT_BIA_NAME, PROJECT_BIA_ID, PROJECT_BIA_OWNER, PROJECT_BIA_TYPE, PROJECT_BIA_START_DATE,
        PROJECT_BIA_MUST_FINISH_DATE, PROJECT_BIA_OBJECTIVE, PROJECT_BIA_BUDGET, 
        PROJECT_BIA_STRUCTURE_TYPE, PROJECT_BIA_KNOWLEDGE, PROJECT_BIA_CUSTOMER_KEY, PROJECT_BIA_OFFICE_ADDRESS};
    
    /**
     * The trailing comma after the last element is legal Java and adds no entry.
     */
    public static final int[] BASIC_PROJECT_OVERVIEW_DETAIL_BIAS =
    {PROJECT_BIA_NAME, PROJECT_BIA_ID, PROJECT_BIA_OWNER, PROJECT_BIA_TYPE, PROJECT_BIA_START_DATE,
        PROJECT_BIA_MUST_FINISH_DATE, PROJECT_BIA_OBJECTIVE, PROJECT_BIA_DESCRIPTION, PROJECT_BIA_DELIVERABLE,
        PROJECT_BIA_SPONSOR, PROJECT_BIA_BUDGET, PROJECT_BIA_REQUIRED_RESOURCE, PROJECT_BIA_ASSUME, PROJECT_BIA_CONSTRAINT,
        PROJECT_BIA_OTHER, PROJECT_BIA_STRUCTURE_TYPE, PROJECT_BIA_KNOWLEDGE, PROJECT_BIA_CUSTOMER_KEY, PROJECT_BIA_OFFICE_ADDRESS,};
    
    /**
     * Every id here also appears in REPORT_PROJECT_OVERVIEW_DETAIL_BIAS.
     */
    public static final int[] REPORT_PROJECT_OVERVIEW_SUMMARY_BIAS =
    {PROJECT_BIA_STATUS, PROJECT_BIA_STATUS_DATE, PROJECT_BIA_MUST_FINISH_DATE, PROJECT_BIA_SCHEDULE_COMPELTE, PROJECT_BIA_PERFORMANCE_COMPLETE, 
        PROJECT_BIA_SPI, PROJECT_BIA_START_DATE, PROJECT_BIA_ACTUAL_START_DAY,
        PROJECT_BIA_END_DATE, PROJECT_BIA_REMAINING_DURATION, PROJECT_BIA_TOTAL_FLOAT, PROJECT_BIA_VARIANCE_BASELINE_FINISH};

    public static final int[] REPORT_PROJECT_OVERVIEW_DETAIL_BIAS =
    {PROJECT_BIA_AUTHORIZED_AT, PROJECT_BIA_MUST_FINISH_DATE, PROJECT_BIA_STATUS, PROJECT_BIA_STATUS_DATE, PROJECT_BIA_RESCHEDULE_AT, PROJECT_BIA_SCHEDULE_VARIANCE,
        PROJECT_BIA_SCHEDULE_COMPELTE, PROJECT_BIA_PERFORMANCE_COMPLETE, PROJECT_BIA_DURATION_COMPLETE, PROJECT_BIA_SPI,
        PROJECT_BIA_START, PROJECT_BIA_FINISH, PROJECT_BIA_BASELINE_START, PROJECT_BIA_BASELINE_FINISH,
        PROJECT_BIA_START_DATE, PROJECT_BIA_END_DATE,
        PROJECT_BIA_ACTUAL_START_DAY, PROJECT_BIA_ACTUAL_FINISH_DAY,
        PROJECT_BIA_EARLY_START, PROJECT_BIA_EARLY_FINISH, PROJECT_BIA_LATE_START, PROJECT_BIA_LATE_FINISH,
        PROJECT_BIA_ORIGINAL_DURATION, PROJECT_BIA_BASELINE_DURATION, PROJECT_BIA_ACTUAL_DURATION, PROJECT_BIA_REMAINING_DURATION, PROJECT_BIA_TOTAL_FLOAT, PROJECT_BIA_AT_COMPLETION_DURATION,
        PROJECT_BIA_VARIANCE_BASELINE_START, PROJECT_BIA_VARIANCE_BASELINE_FINISH};
    /**
     * Project performance
     * */
    public static final int PROJECT_PERFORMANCE_BIA_NAME = 20100;
    /**
     * Performance ids continue one by one from 20100 to 20115. They lie above the project band, so
     * the offset lookup into getDefaultProjectBiaFormSettingName does not apply: 20100 - 20000 =
     * 100, past its 50 entries.
     */
    public static final int PROJECT_PERFORMANCE_BIA_OWNER = 20101;
    public static final int PROJECT_PERFORMANCE_BIA_STATUS = 20102;
    public static final int PROJECT_PERFORMANCE_BIA_EST_BEGIN = 20103;
    public static final int PROJECT_PERFORMANCE_BIA_EST_END = 20104;
    public static final int PROJECT_PERFORMANCE_BIA_ACT_BEGIN = 20105;
    public static final int PROJECT_PERFORMANCE_BIA_REMAINS_DAYS = 20106;
    public static final int PROJECT_PERFORMANCE_BIA_SPI = 20107;
    public static final int PROJECT_PERFORMANCE_BIA_EST_PROGRESS = 20108;
    public static final int PROJECT_PERFORMANCE_BIA_ACT_PROGRESS = 20109;
    public static final int PROJECT_PERFORMANCE_BIA_TASKS_RUNNING = 20110;
    public static final int PROJECT_PERFORMANCE_BIA_TASKS_DELAY_UNBEGUN = 20111;
    public static final int PROJECT_PERFORMANCE_BIA_TASKS_DELAY_UNCOMPLETED = 20112;
    public static final int PROJECT_PERFORMANCE_BIA_TASKS_FUTURE = 20113;
    public static final int PROJECT_PERFORMANCE_BIA_TASKS_COMPLETED = 20114;
    public static final int PROJECT_PERFORMANCE_BIA_TASKS_SUMMARY = 20115;
    
    /**
     * My-work ids pick up directly after the performance range, at 20116..20119. A new performance
     * id cannot take 20116.
     */
    public static final int  MY_WORK_BIA_DEADLINE_STATUS = 20116;
    public static final int  MY_WORK_BIA_SUMMARY = 20117;
    public static final int  MY_WORK_BIA_TYPE = 20118;
    public static final int  MY_WORK_BIA_DEADLINE = 20119;
    
    /**
     * This set includes the schedule and duration ids, while the NO_GANTT form keeps only 11 core
     * fields.
     */
    public static final int[] ALWAYS_SHOW_PROJECT_BIA_ARRAY =
    {PROJECT_BIA_NAME, PROJECT_BIA_ID, PROJECT_BIA_TYPE, PROJECT_BIA_STATUS,
        PROJECT_BIA_START_DATE, PROJECT_BIA_END_DATE, PROJECT_BIA_STATUS_DATE, PROJECT_BIA_MUST_FINISH_DATE,
        PROJECT_BIA_TEAM_ROLE, PROJECT_BIA_KNOWLEDGE, PROJECT_BIA_OWNER, PROJECT_BIA_OBJ_KEY,
        PROJECT_BIA_ACTUAL_START_DAY, PROJECT_BIA_ACTUAL_FINISH_DAY, PROJECT_BIA_ORIGINAL_DURATION, PROJECT_BIA_ACTUAL_DURATION, PROJECT_BIA_REMAINING_DURATION, PROJECT_BIA_AT_COMPLETION_DURATION,
        PROJECT_BIA_BASELINE_DURATION, PROJECT_BIA_TOTAL_FLOAT, PROJECT_BIA_VARIANCE_BASELINE_START, PROJECT_BIA_VARIANCE_BASELINE_FINISH,
        PROJECT_BIA_START, PROJECT_BIA_FINISH,
        PROJECT_BIA_EARLY_START, PROJECT_BIA_EARLY_FINISH, PROJECT_BIA_LATE_START, PROJECT_BIA_LATE_FINISH,
        PROJECT_BIA_BASELINE_START, PROJECT_BIA_BASELINE_FINISH, PROJECT_BIA_DURATION_COMPLETE, PROJECT_BIA_SCHEDULE_COMPELTE,
        PROJECT_BIA_PERFORMANCE_COMPLETE, PROJECT_BIA_SPI, PROJECT_BIA_SCHEDULE_VARIANCE, PROJECT_BIA_RESCHEDULE_AT};
    /**
     * Every id here also appears in ALWAYS_SHOW_PROJECT_BIA_ARRAY.
     */
    public static final int[] ALWAYS_SHOW_PROJECT_BIA_ARRAY_NO_GANTT =
    {PROJECT_BIA_NAME, PROJECT_BIA_ID, PROJECT_BIA_TYPE, PROJECT_BIA_STATUS, PROJECT_BIA_OWNER,
        PROJECT_BIA_START_DATE, PROJECT_BIA_END_DATE, PROJECT_BIA_MUST_FINISH_DATE,
        PROJECT_BIA_TEAM_ROLE, PROJECT_BIA_KNOWLEDGE, PROJECT_BIA_OBJ_KEY};
    
    /**
     * Worksheet Property
     */
    public static final int WORKSHEET_BIA_REF_NO_START = 30000; /* Do not change this !!! */
    /**
     * Unlike the project band, the first worksheet property is START + 1 = 30001. START itself
     * names no property.
     */
    public static final int WORKSHEET_BIA_NAME = WORKSHEET_BIA_REF_NO_START+1;
    public static final int WORKSHEET_BIA_OWNER = WORKSHEET_BIA_REF_NO_START+2;
    public static final int WORKSHEET_BIA_DESCRIPTION = WORKSHEET_BIA_REF_NO_START+3;
    /**
     * Worksheet properties lie strictly between START and END, which gives 30001..30003.
     */
    public static final int WORKSHEET_BIA_REF_NO_END = WORKSHEET_BIA_REF_NO_START+4; /* Do not change this !!! */

    public static final int[] ALWAYS_SHOW_WORKSHEET_BIA_ARRAY =
    {WORKSHEET_BIA_NAME, WORKSHEET_BIA_OWNER};
    
    /**
     * Mas db Property
     */
    public static final int MASTERDATA_BIA_OFFSET = 40000;
    /**
     * START equals the offset, 40000, and the properties are numbered from offset + 1.
     */
    public static final int MASTERDATA_BIA_REF_NO_START = MASTERDATA_BIA_OFFSET;
    public static final int MASTERDATA_BIA_ID = MASTERDATA_BIA_OFFSET+1;
    public static final int MASTERDATA_BIA_SUMMARY = MASTERDATA_BIA_OFFSET+2;
    public static final int MASTERDATA_BIA_DESC = MASTERDATA_BIA_OFFSET+3;
    public static final int MASTERDATA_BIA_OWNER = MASTERDATA_BIA_OFFSET+4;
    public static final int MASTERDATA_BIA_CREATED_BY = MASTERDATA_BIA_OFFSET+5;
    public static final int MASTERDATA_BIA_ACCESS_LIST = MASTERDATA_BIA_OFFSET+6;
      /**
       * The sub-codes are the parent id times ten plus a digit, so 40006 * 10 + 1 = 400061 up to
       * 400065. They cannot collide with any id in the 40000..40009 band.
       */
      public static final int MASTERDATA_BIA_ACCESS_LIST_MANAGERONLY = (MASTERDATA_BIA_ACCESS_LIST*10)+1;
      public static final int MASTERDATA_BIA_ACCESS_LIST_SUBTEAM = (MASTERDATA_BIA_ACCESS_LIST*10)+2;
      public static final int MASTERDATA_BIA_ACCESS_LIST_USERGROUP = (MASTERDATA_BIA_ACCESS_LIST*10)+3;
      public static final int MASTERDATA_BIA_ACCESS_LIST_ORG = (MASTERDATA_BIA_ACCESS_LIST*10)+4;
      public static final int MASTERDATA_BIA_ACCESS_LIST_USER = (MASTERDATA_BIA_ACCESS_LIST*10)+5;
    public static final int MASTERDATA_BIA_CREATED_AT = MASTERDATA_BIA_OFFSET+7;
    public static final int MASTERDATA_BIA_LAST_MODIFIED_AT = MASTERDATA_BIA_OFFSET+8;
    /**
     * This marks one past the last property, MASTERDATA_BIA_LAST_MODIFIED_AT (40008).
     */
    public static final int MASTERDATA_BIA_REF_NO_END = MASTERDATA_BIA_OFFSET+9;    
    /**
     * Comes to 40009 - 40000 + 1 = 10. The count includes both the START and END markers, while
     * only 40001..40008 name properties.
     */
    public static final int MASTERDATA_BIA_COUNT = (MASTERDATA_BIA_REF_NO_END - MASTERDATA_BIA_REF_NO_START + 1);
    
    public static final int[] ALWAYS_SHOW_MASTERDATA_BIA_ARRAY =
    {WORKSHEET_BIA_NAME, WORKSHEET_BIA_OWNER};
    
    public static final int[] DEFAULT_MASTERDATA_BIAS =
    {MASTERDATA_BIA_ID, MASTERDATA_BIA_SUMMARY, MASTERDATA_BIA_DESC, MASTERDATA_BIA_OWNER,
        MASTERDATA_BIA_CREATED_BY, MASTERDATA_BIA_ACCESS_LIST, MASTERDATA_BIA_CREATED_AT, MASTERDATA_BIA_LAST_MODIFIED_AT};
    /**
     * Together with BATCH_CREATEUPDATE_MASTERDATA_BIAS, this splits the eight ids of
     * DEFAULT_MASTERDATA_BIAS into two halves with no overlap. An id added to the defaults belongs
     * in exactly one of the two.
     */
    public static final int[] MASTERDATA_NOT_EDIT_BIAS =
    {MASTERDATA_BIA_ID, MASTERDATA_BIA_CREATED_AT, MASTERDATA_BIA_CREATED_BY, MASTERDATA_BIA_LAST_MODIFIED_AT};
    public static final int[] BATCH_CREATEUPDATE_MASTERDATA_BIAS =
    {MASTERDATA_BIA_DESC, MASTERDATA_BIA_OWNER, MASTERDATA_BIA_SUMMARY ,MASTERDATA_BIA_ACCESS_LIST};
    /**
     * This table is not indexed by id offset. It has seven names and none for
     * MASTERDATA_BIA_ACCESS_LIST, so after "created_by" a position does not equal id -
     * MASTERDATA_BIA_ID.
     */
    public static final String[] getMasterDataBiaName = {
        "masterdata_id", "summary", "masterdata_desc", "masterdata_owner_key",
        "created_by", "created_at", "last_modified_at"
    };
    
    /**
     * Masterdata sorting index 
     */
    public static final int DEFAULT_MASTERDATA_KEY_INDEX = -1;
    /**
     * -999 is below any list position and differs from the key index -1, so it cannot be mistaken
     * for a real column.
     */
    public static final int DEFAULT_MASTERDATA_SORTING_INDEX = -999;
    /**
     * Equals MASTERDATA_SORT_ASCENDING.
     */
    public static final int DEFAULT_MASTERDATA_SORTING_ORDER = 1;
    /**
     * Ascending and descending are +1 and -1, so one can be turned into the other by negating.
     */
    public static final int MASTERDATA_SORT_ASCENDING = 1;
    public static final int MASTERDATA_SORT_DESCENDING = -1;
    
    /** ******************************************************************************* */
    /** USERBIA/BIACATALOG/BIAPROPERTY                                                  */
    /** ******************************************************************************* */
    public static final int BIA_TYPE_INT = 1;
    /**
     * Type codes are not contiguous: 7 and 13 are not defined here. Code should test for specific
     * values rather than loop over a range.
     */
    public static final int BIA_TYPE_STRING = 2;
    public static final int BIA_TYPE_DATE = 3;
    public static final int BIA_TYPE_USER_ID = 4;
    public static final int BIA_TYPE_SELECTIONS = 5;
    public static final int BIA_TYPE_MULTI_LINE_TEXT = 6;    
    public static final int BIA_TYPE_FLOAT = 8;
    public static final int BIA_TYPE_URL = 9;
    public static final int BIA_TYPE_2_TIER_SELECTIONS = 10;
    public static final int BIA_TYPE_LONG = 11;
    public static final int BIA_TYPE_TIME = 12;
    public static final int BIA_TYPE_PROJECTS = 14; //ex: 關聯專案

    /** ******************************************************************************* */
    /** MARS BIA                                                                        */
    /** ******************************************************************************* */
    public static final int MARS_BIA_TYPE_INT = 1;
    /**
     * These have the same numeric values as BIA_TYPE_INT through BIA_TYPE_USER_ID.
     */
    public static final int MARS_BIA_TYPE_STRING = 2;
    public static final int MARS_BIA_TYPE_DATE = 3;
    public static final int MARS_BIA_TYPE_USER_ID = 4;

    /**
 * <p>Miscellaneous Constants for the application.
 *
 */

  //**************************************************************************
  // BASIS INFO ATTRIBUTE TYPE CONSTANTS (system-defined)
  //**************************************************************************
  public static final int MARS_BIA_TYPE_SELECTIONS = 5;
  /**
   * Each BIA type value equals the UDA_TYPE_ and SDA_TYPE_ constant of the same name, for example
   * 5 for selections and 14 for projects. The value 7 is used by none of the three groups.
   */
  public static final int MARS_BIA_TYPE_MULTI_LINE_TEXT = 6;
  public static final int MARS_BIA_TYPE_FLOAT = 8;
  public static final int MARS_BIA_TYPE_URL = 9;
  public static final int MARS_BIA_TYPE_2_TIER_SELECTIONS = 10;
  public static final int MARS_BIA_TYPE_LONG = 11;
  public static final int MARS_BIA_TYPE_TIME = 12;
  public static final int MARS_BIA_TYPE_PROJECTS = 14;

  public static final int MARS_BIA_ERROR_CODE_NO_ERROR = 0;
  public static final int MARS_BIA_ERROR_CODE_ERROR = 1;

  //**************************************************************************
  // USER DEFINED ATTRIBUTE  TYPE CONSTANTS (system-defined)
  //**************************************************************************

  public static final int UDA_TYPE_INT = 1;
  public static final int UDA_TYPE_STRING = 2;
  public static final int UDA_TYPE_DATE = 3;
  public static final int UDA_TYPE_USER_ID = 4;
  public static final int UDA_TYPE_SELECTIONS = 5;
  public static final int UDA_TYPE_MULTI_LINE_TEXT = 6;
  public static final int UDA_TYPE_FLOAT = 8;
  public static final int UDA_TYPE_URL = 9;
  public static final int UDA_TYPE_2_TIER_SELECTIONS = 10;
  public static final int UDA_TYPE_LONG = 11;
  public static final int UDA_TYPE_TIME = 12;
  public static final int UDA_TYPE_SPECIFIC = 13;
  public static final int UDA_TYPE_PROJECTS = 14;

  public static final int UDA_TYPE_VALUE = 1811;

  /**
   * Types 13 and 15 to 19 exist for UDAs only; no BIA or SDA type uses these values.
   */
  public static final int UDA_TYPE_SIGN = 15;
  public static final int UDA_TYPE_IMAGE = 16;
  public static final int UDA_TYPE_MULTI_LAYER_SELECTION = 17;
  public static final int UDA_TYPE_TABLE = 18;
  public static final int UDA_TYPE_CALCULATION = 19;

  public static final int UDA_OFFSET = 100;

  public static final String UDA_TYPE_NUMERIC_DECIMAL_DEFAULT = "0";
  @Deprecated
  public static final String UDA_TYPE_FLOAT_POINT_DEFAULT = "2";
  /**
   * Same values as SDA_URL_ADDRESS_LENGTH and SDA_URL_SUMMARY_LENGTH.
   */
  public static final int UDA_URL_ADDRESS_LENGTH = 37;
  public static final int UDA_URL_SUMMARY_LENGTH = 13;
  //**************************************************************************
  // USER DEFINED ATTRIBUTE INDEX CONSTANTS (for application use only)
  // The indexes are zero-based. For example: UDA0 is zero-based
  //**************************************************************************

  public static final int PROJ_UDA0 = 0;
  /**
   * PROJ_UDA0 to PROJ_UDA19 form the task block, which is also the document block.
   */
  public static final int PROJ_UDA1 = 1;
  public static final int PROJ_UDA2 = 2;
  public static final int PROJ_UDA3 = 3;
  public static final int PROJ_UDA4 = 4;
  public static final int PROJ_UDA5 = 5;
  public static final int PROJ_UDA6 = 6;
  public static final int PROJ_UDA7 = 7;
  public static final int PROJ_UDA8 = 8;
  public static final int PROJ_UDA9 = 9;
  public static final int PROJ_UDA10 = 10;
  public static final int PROJ_UDA11 = 11;
  public static final int PROJ_UDA12 = 12;
  public static final int PROJ_UDA13 = 13;
  public static final int PROJ_UDA14 = 14;
  public static final int PROJ_UDA15 = 15;
  public static final int PROJ_UDA16 = 16;
  public static final int PROJ_UDA17 = 17;
  public static final int PROJ_UDA18 = 18;
  public static final int PROJ_UDA19 = 19;

  /**
   * PROJ_UDA20 to PROJ_UDA39 form the topic block.
   */
  public static final int PROJ_UDA20 = 20;
  public static final int PROJ_UDA21 = 21;
  public static final int PROJ_UDA22 = 22;
  public static final int PROJ_UDA23 = 23;
  public static final int PROJ_UDA24 = 24;
  public static final int PROJ_UDA25 = 25;
  public static final int PROJ_UDA26 = 26;
  public static final int PROJ_UDA27 = 27;
  public static final int PROJ_UDA28 = 28;
  public static final int PROJ_UDA29 = 29;

  public static final int PROJ_UDA30 = 30;
  public static final int PROJ_UDA31 = 31;
  public static final int PROJ_UDA32 = 32;
  public static final int PROJ_UDA33 = 33;
  public static final int PROJ_UDA34 = 34;
  public static final int PROJ_UDA35 = 35;
  public static final int PROJ_UDA36 = 36;
  public static final int PROJ_UDA37 = 37;
  public static final int PROJ_UDA38 = 38;
  public static final int PROJ_UDA39 = 39;

  /**
   * PROJ_UDA40 to PROJ_UDA59 form the project block.
   */
  public static final int PROJ_UDA40 = 40;
  public static final int PROJ_UDA41 = 41;
  public static final int PROJ_UDA42 = 42;
  public static final int PROJ_UDA43 = 43;
  public static final int PROJ_UDA44 = 44;
  public static final int PROJ_UDA45 = 45;
  public static final int PROJ_UDA46 = 46;
  public static final int PROJ_UDA47 = 47;
  public static final int PROJ_UDA48 = 48;
  public static final int PROJ_UDA49 = 49;

  public static final int PROJ_UDA50 = 50;
  public static final int PROJ_UDA51 = 51;
  public static final int PROJ_UDA52 = 52;
  public static final int PROJ_UDA53 = 53;
  public static final int PROJ_UDA54 = 54;
  public static final int PROJ_UDA55 = 55;
  public static final int PROJ_UDA56 = 56;
  public static final int PROJ_UDA57 = 57;
  public static final int PROJ_UDA58 = 58;
  public static final int PROJ_UDA59 = 59;

  /**
   * PROJ_UDA60 to PROJ_UDA79 form the task and document extension block.
   */
  public static final int PROJ_UDA60 = 60;
  public static final int PROJ_UDA61 = 61;
  public static final int PROJ_UDA62 = 62;
  public static final int PROJ_UDA63 = 63;
  public static final int PROJ_UDA64 = 64;
  public static final int PROJ_UDA65 = 65;
  public static final int PROJ_UDA66 = 66;
  public static final int PROJ_UDA67 = 67;
  public static final int PROJ_UDA68 = 68;
  public static final int PROJ_UDA69 = 69;

  public static final int PROJ_UDA70 = 70;
  public static final int PROJ_UDA71 = 71;
  public static final int PROJ_UDA72 = 72;
  public static final int PROJ_UDA73 = 73;
  public static final int PROJ_UDA74 = 74;
  public static final int PROJ_UDA75 = 75;
  public static final int PROJ_UDA76 = 76;
  public static final int PROJ_UDA77 = 77;
  public static final int PROJ_UDA78 = 78;
  public static final int PROJ_UDA79 = 79;

  /**
   * PROJ_UDA80 to PROJ_UDA99 form the topic extension block.
   */
  public static final int PROJ_UDA80 = 80;
  public static final int PROJ_UDA81 = 81;
  public static final int PROJ_UDA82 = 82;
  public static final int PROJ_UDA83 = 83;
  public static final int PROJ_UDA84 = 84;
  public static final int PROJ_UDA85 = 85;
  public static final int PROJ_UDA86 = 86;
  public static final int PROJ_UDA87 = 87;
  public static final int PROJ_UDA88 = 88;
  public static final int PROJ_UDA89 = 89;

  public static final int PROJ_UDA90 = 90;
  public static final int PROJ_UDA91 = 91;
  public static final int PROJ_UDA92 = 92;
  public static final int PROJ_UDA93 = 93;
  public static final int PROJ_UDA94 = 94;
  public static final int PROJ_UDA95 = 95;
  public static final int PROJ_UDA96 = 96;
  public static final int PROJ_UDA97 = 97;
  public static final int PROJ_UDA98 = 98;
  public static final int PROJ_UDA99 = 99;

  /**
   * MATERIAL_UDA0 to MATERIAL_UDA19 span MATERIAL_UDA_MIN to MATERIAL_UDA_MAX, 20 indexes.
   */
  public static final int MATERIAL_UDA0 = 0;
  public static final int MATERIAL_UDA1 = 1;
  public static final int MATERIAL_UDA2 = 2;
  public static final int MATERIAL_UDA3 = 3;
  public static final int MATERIAL_UDA4 = 4;
  public static final int MATERIAL_UDA5 = 5;
  public static final int MATERIAL_UDA6 = 6;
  public static final int MATERIAL_UDA7 = 7;
  public static final int MATERIAL_UDA8 = 8;
  public static final int MATERIAL_UDA9 = 9;

  public static final int MATERIAL_UDA10 = 10;
  public static final int MATERIAL_UDA11 = 11;
  public static final int MATERIAL_UDA12 = 12;
  public static final int MATERIAL_UDA13 = 13;
  public static final int MATERIAL_UDA14 = 14;
  public static final int MATERIAL_UDA15 = 15;
  public static final int MATERIAL_UDA16 = 16;
  public static final int MATERIAL_UDA17 = 17;
  public static final int MATERIAL_UDA18 = 18;
  public static final int MATERIAL_UDA19 = 19;

  //**********************************************************************************
  // WS (Worksheet Management)
  //**********************************************************************************

  public static final int WS_UDA_LEVEL_WORKSHEET = 3;
  public static final int WS_UDA_LEVEL_MASTERDATA = 4;

  public static final int PROJ_UDA_LEVEL_TASK = 0;
  public static final int PROJ_UDA_LEVEL_TOPIC = 1;
  public static final int PROJ_UDA_LEVEL_PROJECT = 2;

  // endpoints of their continuous extent
  public static final int PROJ_TASK_UDA_MIN = 0;
  /**
   * MIN and MAX are both inclusive. Task indexes sit in two blocks, 0-19 and 60-79, so a range
   * check has to test both pairs.
   */
  public static final int PROJ_TASK_UDA_MAX = 19;
  public static final int PROJ_TASK_EXT_UDA_MIN = 60;
  public static final int PROJ_TASK_EXT_UDA_MAX = 79;

  /**
   * Topic indexes likewise sit in two blocks, 20-39 and 80-99, on either side of the project and
   * task-extension blocks.
   */
  public static final int PROJ_TOPIC_UDA_MIN = 20;
  public static final int PROJ_TOPIC_UDA_MAX = 39;
  public static final int PROJ_TOPIC_EXT_UDA_MIN = 80;
  public static final int PROJ_TOPIC_EXT_UDA_MAX = 99;

  /**
   * The project level has a single block, 40-59, with no extension range.
   */
  public static final int PROJ_PROJECT_UDA_MIN = 40;
  public static final int PROJ_PROJECT_UDA_MAX = 59;

  /**
   * Document indexes use the same blocks as task indexes, 0-19 and 60-79, so the two share index
   * numbers.
   */
  public static final int PROJ_DOC_UDA_MIN = 0;
  public static final int PROJ_DOC_UDA_MAX = 19;
  public static final int PROJ_DOC_EXT_UDA_MIN = 60;
  public static final int PROJ_DOC_EXT_UDA_MAX = 79;

  public static final int MARS_ISSUE_UDA_MIN = 0;
  /**
   * 0 to 199 inclusive, giving MARS_ISSUE_UDA_COUNT 200.
   */
  public static final int MARS_ISSUE_UDA_MAX = 199;

  public static final int MATERIAL_UDA_MIN = 0;
  public static final int MATERIAL_UDA_MAX = 19;

  /**
   * Each count covers both of its blocks, inclusive at both ends. Task is (19 - 0 + 1) + (79 - 60
   * + 1) = 40, topic is 20 + 20 = 40 and project is 59 - 40 + 1 = 20. Together they give
   * PROJ_UDA_COUNT, 40 + 40 + 20 = 100, so changing one range also changes its count and the
   * total.
   */
  public static final int PROJ_TASK_UDA_COUNT = 40;
  public static final int PROJ_TOPIC_UDA_COUNT = 40;
  public static final int PROJ_PROJECT_UDA_COUNT = 20;
  public static final int PROJ_DOC_UDA_COUNT = 40;
  public static final int PROJ_UDA_COUNT = 100;
  public static final int MARS_ISSUE_UDA_COUNT = 200;
  public static final int MATERIAL_UDA_COUNT = 20;

  /**
   * Values 1 and 3 equal PORCESS_ARG_CATEGORY_BIA and PROCESS_ARG_CATEGORY_UDA. Value 2, the SDA
   * category there, has no worksheet counterpart.
   */
  public final static int WORKSHEET_ATTRIBUTE_CATEGORY_BIA = 1;
  public final static int WORKSHEET_ATTRIBUTE_CATEGORY_UDA = 3;

  // Worksheet Management : Worksheet-wise Attributes and Udas
  public static final int WORKSHEET_UDA0 = 0;
  public static final int WORKSHEET_UDA1 = 1;
  public static final int WORKSHEET_UDA2 = 2;
  public static final int WORKSHEET_UDA3 = 3;
  public static final int WORKSHEET_UDA4 = 4;
  public static final int WORKSHEET_UDA5 = 5;
  public static final int WORKSHEET_UDA6 = 6;
  public static final int WORKSHEET_UDA7 = 7;
  public static final int WORKSHEET_UDA8 = 8;
  public static final int WORKSHEET_UDA9 = 9;
  public static final int WORKSHEET_UDA10 = 10;
  public static final int WORKSHEET_UDA11 = 11;
  public static final int WORKSHEET_UDA12 = 12;
  public static final int WORKSHEET_UDA13 = 13;
  public static final int WORKSHEET_UDA14 = 14;
  public static final int WORKSHEET_UDA15 = 15;
  public static final int WORKSHEET_UDA16 = 16;
  public static final int WORKSHEET_UDA17 = 17;
  public static final int WORKSHEET_UDA18 = 18;
  public static final int WORKSHEET_UDA19 = 19;
  /**
   * WORKSHEET_UDA20 onward fall in the masterdata block, 20 to 59.
   */
  public static final int WORKSHEET_UDA20 = 20;
  public static final int WORKSHEET_UDA21 = 21;
  public static final int WORKSHEET_UDA22 = 22;
  public static final int WORKSHEET_UDA23 = 23;
  public static final int WORKSHEET_UDA24 = 24;
  public static final int WORKSHEET_UDA25 = 25;
  public static final int WORKSHEET_UDA26 = 26;
  public static final int WORKSHEET_UDA27 = 27;
  public static final int WORKSHEET_UDA28 = 28;
  public static final int WORKSHEET_UDA29 = 29;
  public static final int WORKSHEET_UDA30 = 30;
  public static final int WORKSHEET_UDA31 = 31;
  public static final int WORKSHEET_UDA32 = 32;
  public static final int WORKSHEET_UDA33 = 33;
  public static final int WORKSHEET_UDA34 = 34;
  public static final int WORKSHEET_UDA35 = 35;
  public static final int WORKSHEET_UDA36 = 36;
  public static final int WORKSHEET_UDA37 = 37;
  public static final int WORKSHEET_UDA38 = 38;
  public static final int WORKSHEET_UDA39 = 39;
  public static final int WORKSHEET_UDA40 = 40;
  public static final int WORKSHEET_UDA41 = 41;
  public static final int WORKSHEET_UDA42 = 42;
  public static final int WORKSHEET_UDA43 = 43;
  public static final int WORKSHEET_UDA44 = 44;
  public static final int WORKSHEET_UDA45 = 45;
  public static final int WORKSHEET_UDA46 = 46;
  public static final int WORKSHEET_UDA47 = 47;
  public static final int WORKSHEET_UDA48 = 48;
  public static final int WORKSHEET_UDA49 = 49;
  public static final int WORKSHEET_UDA50 = 50;
  public static final int WORKSHEET_UDA51 = 51;
  public static final int WORKSHEET_UDA52 = 52;
  public static final int WORKSHEET_UDA53 = 53;
  public static final int WORKSHEET_UDA54 = 54;
  public static final int WORKSHEET_UDA55 = 55;
  public static final int WORKSHEET_UDA56 = 56;
  public static final int WORKSHEET_UDA57 = 57;
  public static final int WORKSHEET_UDA58 = 58;
  public static final int WORKSHEET_UDA59 = 59;

  /**
   * The worksheet block 0-19 and the masterdata block 20-59 meet without a gap. Their counts, 20 +
   * 40, give WS_UDA_COUNT 60, which matches WORKSHEET_UDA0 to WORKSHEET_UDA59.
   */
  public static final int WS_WORKSHEET_UDA_MIN = 0;
  public static final int WS_WORKSHEET_UDA_MAX = 19;
  public static final int WS_MASTERDATA_UDA_MIN = 20;
  public static final int WS_MASTERDATA_UDA_MAX = 59;
  public static final int WS_WORKSHEET_UDA_COUNT = 20;
  public static final int WS_MASTERDATA_UDA_COUNT = 40;
  public static final int WS_UDA_COUNT = 60;

  //**************************************************************************
  // DEFAULT UDA SET ID (system defined)
  //**************************************************************************

  public static final int DEFAULT_UDA_SET_FOR_PROJECT_LEVEL_UDA = -1;
  /**
   * -1 marks the project level, the same value SDA_SET_FOR_PROJECT uses for SDA sets.
   */
  public static final int DEFAULT_UDA_SET_FOR_TASK_LEVEL_UDA = 0;
  public static final int DEFAULT_UDA_SET_FOR_TOPIC_LEVEL_UDA = 1;
  public static final int SECONDARY_UDA_SET_FOR_TASK_LEVEL_UDA = 2;
  public static final int THIRD_UDA_SET_FOR_TASK_LEVEL_UDA = 3;
  public static final int FOURTH_UDA_SET_FOR_TASK_LEVEL_UDA = 4;
  public static final int DEFAULT_UDA_SET_FOR_DOC_LEVEL_UDA = 5;

  public static final int FIFTH_UDA_SET_FOR_TASK_LEVEL_UDA = 6;
  public static final int SIXTH_UDA_SET_FOR_TASK_LEVEL_UDA = 7;

  /**
   * 15 lies outside the run -1 to 7 and is not in ACTUAL_UDA_SET_ARRAY.
   */
  public static final int DEFAULT_UDA_SET_FOR_PHOTO_LEVEL_UDA = 15;
  /**
   * Shares the value 8 with the deprecated DEFAULT_UDA_SET_FOR_CMGT_SALES_CONTRACT, so a stored 8
   * cannot be told apart by value alone.
   */
  public static final int DEFAULT_FOR_TRIGGER_ISSUE = 8;
  /**
   * <p> A trigger Param value means current user in SQL statement.
   */
  public static final int TRIGGER_PARAM_FOR_CURRENT_USER = 99999;

  /**
   * The set ids run from -1 to 7 in ascending order, so the element at index i is the set id i -
   * 1. For example, index 0 holds the project-level set -1 and index 6 holds the document set 5.
   * The photo set 15, the trigger-issue value 8 and the pseudo sets are not listed, so loops over
   * this array never visit them.
   */
  public static final int[] ACTUAL_UDA_SET_ARRAY =
      {DEFAULT_UDA_SET_FOR_PROJECT_LEVEL_UDA, DEFAULT_UDA_SET_FOR_TASK_LEVEL_UDA, DEFAULT_UDA_SET_FOR_TOPIC_LEVEL_UDA,

       SECONDARY_UDA_SET_FOR_TASK_LEVEL_UDA, THIRD_UDA_SET_FOR_TASK_LEVEL_UDA, FOURTH_UDA_SET_FOR_TASK_LEVEL_UDA,

       DEFAULT_UDA_SET_FOR_DOC_LEVEL_UDA, FIFTH_UDA_SET_FOR_TASK_LEVEL_UDA, SIXTH_UDA_SET_FOR_TASK_LEVEL_UDA
      };

  /**
   * Holds all six task-level set ids: 0, 2, 3, 4, 6 and 7. They are not contiguous because 1 is
   * the topic set and 5 the document set, so task sets are found by membership here rather than by
   * a numeric range. Unlike the other set arrays it is boxed Integer, so elements compare by value
   * only through equals.
   */
  public static final Integer[] ALL_TASK_UDA_SET_ARRAY = {AppConstants.DEFAULT_UDA_SET_FOR_TASK_LEVEL_UDA,
                                                          AppConstants.SECONDARY_UDA_SET_FOR_TASK_LEVEL_UDA,
                                                          AppConstants.THIRD_UDA_SET_FOR_TASK_LEVEL_UDA,

                                                          AppConstants.FOURTH_UDA_SET_FOR_TASK_LEVEL_UDA,
                                                          AppConstants.FIFTH_UDA_SET_FOR_TASK_LEVEL_UDA,
                                                          AppConstants.SIXTH_UDA_SET_FOR_TASK_LEVEL_UDA
  };

  /**
   * The task sets other than the default set 0. TM_OTHER_TASK_UDA_SET_ARRAY holds the same five
   * ids in the same order.
   */
  public static final int[] OTHER_TASK_UDA_SET_ARRAY =
      {AppConstants.SECONDARY_UDA_SET_FOR_TASK_LEVEL_UDA, AppConstants.THIRD_UDA_SET_FOR_TASK_LEVEL_UDA,

       AppConstants.FOURTH_UDA_SET_FOR_TASK_LEVEL_UDA,

       AppConstants.FIFTH_UDA_SET_FOR_TASK_LEVEL_UDA, AppConstants.SIXTH_UDA_SET_FOR_TASK_LEVEL_UDA,};

  public static final int[] TM_OTHER_TASK_UDA_SET_ARRAY =
      {AppConstants.SECONDARY_UDA_SET_FOR_TASK_LEVEL_UDA, AppConstants.THIRD_UDA_SET_FOR_TASK_LEVEL_UDA,

       AppConstants.FOURTH_UDA_SET_FOR_TASK_LEVEL_UDA,

       AppConstants.FIFTH_UDA_SET_FOR_TASK_LEVEL_UDA, AppConstants.SIXTH_UDA_SET_FOR_TASK_LEVEL_UDA,};

  @Deprecated
  public static final int DEFAULT_UDA_SET_FOR_CMGT_SALES_CONTRACT = 8;
  @Deprecated
  public static final int DEFAULT_UDA_SET_FOR_CMGT_CASH_IN = 9;
  @Deprecated
  public static final int DEFAULT_UDA_SET_FOR_CMGT_PURCHASE_CONTRACT = 10;
  @Deprecated
  public static final int DEFAULT_UDA_SET_FOR_CMGT_CASH_OUT = 11;
  public static final int DEFAULT_ARRAY_INDEX_FOR_PROJECT_LEVEL_UDA = 8;
  /**
   * The values 9, 10 and 11 used here and for the second and third task labels are also held by
   * the deprecated CMGT set ids. A set id with one of those values does not by itself show which
   * meaning applies.
   */
  public static final int DEFAULT_UDA_SET_FOR_MATERIAL_UDA = 9; // Material Entity

  public static final int DEFAULT_UDA_SET_FOR_SECOND_TASK_LABEL = 10;
  public static final int DEFAULT_UDA_SET_FOR_THIRD_TASK_LABEL = 11;

  public static final int DEFAULT_UDA_SET_FOR_FOURTH_TASK_LABEL = 12;
  public static final int DEFAULT_UDA_SET_FOR_FIFTH_TASK_LABEL = 13;
  public static final int DEFAULT_UDA_SET_FOR_SIXTH_TASK_LABEL = 14;

  /**
   * 16 and 17 continue after the photo set 15 and are not in ACTUAL_UDA_SET_ARRAY.
   */
  public static final int DEFAULT_UDA_SET_FOR_WORKSHEET = 16;
  public static final int DEFAULT_UDA_SET_FOR_MASTERDATA = 17;

  @Deprecated
  public static final int[] CMGT_OTHER_TASK_UDA_SET_ARRAY =
      {AppConstants.DEFAULT_UDA_SET_FOR_CMGT_SALES_CONTRACT, AppConstants.DEFAULT_UDA_SET_FOR_CMGT_CASH_IN,
       AppConstants.DEFAULT_UDA_SET_FOR_CMGT_PURCHASE_CONTRACT, AppConstants.DEFAULT_UDA_SET_FOR_CMGT_CASH_OUT,};

  /** Pseudo UDA set id for the project resource level. */
  public static final int PSEUDO_UDA_SET_FOR_PROJECT_RESOURCE_LEVEL = 99;

  /** Pseudo UDA set id for the schedule. */
  public static final int PSEUDO_UDA_SET_FOR_SCHEDULE = 100;

  /** Pseudo UDA set id for the baseline. */
  public static final int PSEUDO_UDA_SET_FOR_BASELINE = 101;

  /** Pseudo UDA set id for the progress. */
  public static final int PSEUDO_UDA_SET_FOR_PROGRESS = 102;

  /** Pseudo UDA set id for the mars issue. */
  public static final int PSEUDO_UDA_SET_FOR_MARS_ISSUE = 103;

  /** Pseudo UDA set id for the mars action. */
  public static final int PSEUDO_UDA_SET_FOR_MARS_ACTION = 104;

  /** Pseudo UDA set id for the mars reference. */
  public static final int PSEUDO_UDA_SET_FOR_MARS_REFERENCE = 105;

  /** Pseudo UDA set id for special manpower requirement. */
  public static final int PSEUDO_UDA_SET_FOR_SP_MANPOWER_REQUIREMENT = 106;

  /** Pseudo UDA set id for special budget uses. */
  public static final int PSEUDO_UDA_SET_FOR_SP_BUDGET = 107;

  /** Pseudo UDA set id for special sub-project. */
  public static final int PSEUDO_UDA_SET_FOR_SP_SUBPROJ = 108;

  /** Pseudo UDA set id for special budget accumulation uses. */
  public static final int PSEUDO_UDA_SET_FOR_SP_BUDGET_ACCUMULATION = 109;

  /** Pseudo UDA set id for owned vendor fund. */
  public static final int PSEUDO_UDA_SET_FOR_SP_OWNED_VENDOR_FUND = 110;

  /** Pseudo UDA set id for owned curriculum fund. */
  public static final int PSEUDO_UDA_SET_FOR_SP_OWNED_CURRICULUM_FUND = 111;

  /** Pseudo UDA set id for task work item. */
  public static final int PSEUDO_UDA_SET_FOR_TASK_WORK_ITEM = 112;

  /** Pseudo UDA set id for DOCUMENT DELIVERY INFORMATION INBOUND. */
  public static final int PSEUDO_UDA_SET_FOR_DOC_DELIVERY_INBOUND = 113;

  /** Pseudo UDA set id for DOCUMENT DELIVERY INFORMATION OUTBOUND. */
  public static final int PSEUDO_UDA_SET_FOR_DOC_DELIVERY_OUTBOUND = 114;

  /**
   * Only the first four pseudo ids, 99 to 102, are listed. The ids 103 to 114 are not members, so
   * a lookup in this array does not find them.
   */
  public static final int[] PSEUDO_UDA_SET_ARRAY = {PSEUDO_UDA_SET_FOR_PROJECT_RESOURCE_LEVEL,
                                                    PSEUDO_UDA_SET_FOR_SCHEDULE, PSEUDO_UDA_SET_FOR_BASELINE,
                                                    PSEUDO_UDA_SET_FOR_PROGRESS,
  };

  //**************************************************************************
  // PROCESS ARGUMENT CATEGORY CONSTANTS (system-defined)
  //**************************************************************************
  // These constants are used by the application to identify the type of value returned for
  // argument descriptions used when calling process api's.
  public static final int PORCESS_ARG_CATEGORY_BIA = 1;
  public static final int PROCESS_ARG_CATEGORY_SDA = 2;
  public static final int PROCESS_ARG_CATEGORY_UDA = 3;

  //**************************************************************************
  // SIMPLE USER DEFINED ATTRIBUTE TYPE CONSTANTS (system-defined)
  //**************************************************************************

  public static final int SDA_TYPE_INT = 1;
  public static final int SDA_TYPE_STRING = 2;
  public static final int SDA_TYPE_DATE = 3;
  public static final int SDA_TYPE_USER_ID = 4;
  public static final int SDA_TYPE_SELECTIONS = 5;
  public static final int SDA_TYPE_MULTI_LINE_TEXT = 6;
  public static final int SDA_TYPE_FLOAT = 8;
  public static final int SDA_TYPE_URL = 9;
  /**
   * Placed out of numeric order; the SDA types stop at 14.
   */
  public static final int SDA_TYPE_PROJECTS = 14;
  public static final int SDA_TYPE_2_TIER_SELECTIONS = 10;
  public static final int SDA_TYPE_LONG = 11;
  public static final int SDA_TYPE_TIME = 12;

  public static final int SDA_TYPE_VALUE = 1811;

  public static final String SDA_TYPE_FLOAT_POINT_DEFAULT = "2";

  /**
   * Lists the date, selections and user-id types, 3, 5 and 4, not in numeric order.
   */
  public static final int[] APPLY_TRIGGER_SDA_TYPE_ARRAY = {SDA_TYPE_DATE, SDA_TYPE_SELECTIONS, SDA_TYPE_USER_ID};

  public static final int SDA_URL_ADDRESS_LENGTH = 37;
  public static final int SDA_URL_SUMMARY_LENGTH = 13;

  //**************************************************************************
  // DEFAULT SIMPLE USER DEFINED ATTRIBUTE SET ID (system defined)
  //**************************************************************************
  public static final int SDA_SET_FOR_PROJECT = -1;
  public static final int SDA_SET_TEMPLATE_FOR_TASK = 0;
  public static final int SDA_SET_TEMPLATE_FOR_ISSUE = 1;
  public static final int SDA_SET_TEMPLATE_FOR_ACTION = 2;
  public static final int SDA_SET_FOR_DOCUMENT = 3;

  public static final int SDA_SET_FOR_CASH_IN = 4;
  public static final int SDA_SET_FOR_CASH_OUT = 5;

  //**************************************************************************
  // SIMPLE USER DEFINED ATTRIBUTE/ INDEX CONSTANTS (for application use only)
  // The indexes are zero-based. For example: SDA0 is zero-based
  //**************************************************************************

  public static final int PROJ_SDA0 = 0;
  public static final int PROJ_SDA1 = 1;
  public static final int PROJ_SDA2 = 2;
  public static final int PROJ_SDA3 = 3;
  public static final int PROJ_SDA4 = 4;
  public static final int PROJ_SDA5 = 5;
  public static final int PROJ_SDA6 = 6;
  public static final int PROJ_SDA7 = 7;
  public static final int PROJ_SDA8 = 8;
  public static final int PROJ_SDA9 = 9;
  public static final int PROJ_SDA10 = 10;
  public static final int PROJ_SDA11 = 11;
  public static final int PROJ_SDA12 = 12;
  public static final int PROJ_SDA13 = 13;
  public static final int PROJ_SDA14 = 14;
  public static final int PROJ_SDA15 = 15;
  public static final int PROJ_SDA16 = 16;
  public static final int PROJ_SDA17 = 17;
  public static final int PROJ_SDA18 = 18;
  public static final int PROJ_SDA19 = 19;
  /**
   * The bounds are inclusive: 19 - 0 + 1 gives PROJ_SDA_COUNT 20.
   */
  public static final int PROJ_SDA_MIN = 0;
  public static final int PROJ_SDA_MAX = 19;
  public static final int PROJ_SDA_COUNT = 20;

  public static final int DOC_SDA0 = 0;
  public static final int DOC_SDA1 = 1;
  public static final int DOC_SDA2 = 2;
  public static final int DOC_SDA3 = 3;
  public static final int DOC_SDA4 = 4;

    /**
 * Constants for document, process, statistics, database, language, file encoding, MIME type and
 * CSV header settings.
 */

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

    /**
 * Shared constants for import templates, report settings, permission bits, key names and command
 * strings. The arrays are plain static fields, so every caller shares one instance and an element
 * written by one caller is seen by all later ones; copy an array before changing it.
 */
	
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

    /**
 * Every field is public static final and set from a literal, which makes it a compile-time
 * constant. Java copies such values into each class that reads them, so a changed value only takes
 * effect in those classes after they are recompiled. All the values shown are distinct. A new
 * constant that repeats an existing string could not be told apart from it by value.
 */

	public final static String	CMD_PROJECTS = "projects";
	/**
	 * This is the projects value plus "_k", so a prefix test on "projects" matches both. Only an
	 * exact comparison separates them.
	 */
	public final static String	CMD_PROJECTS_KENDO = "projects_k";
	public final static String	CMD_SELECT_PROJECTS = "select_projects";
	public final static String	CMD_PROJ_SET_PROJ = "p_set_proj";

	public final static String	CMD_PROJ_RESOURCE_MANAGEMENT = "p_resource_management";

	public final static String	CMD_PROJ_RESOURCE_ASSIGNED_WORKING_HOURS  = "p_resource_assigned_working_hours";
	public final static String	CMD_PROJ_RESOURCE_DO_ASSIGNED_WORKING_HOURS  = "p_resource_do_assigned_working_hours";
	public final static String	CMD_PROJ_RESOURCE_DO_DELETE_OLD_RESERVED_HOURS  = "p_resource_do_delete_old_reserved_hours";
	public final static String	CMD_PROJ_RESOURCE_FORWARD_DAYS  = "p_resource_forward_days";
	public final static String	CMD_PROJ_RESOURCE_BACKWARD_DAYS  = "p_resource_backward_days";
	/**
	 * The value is not built from the constant name. It reads
	 * "p_resplit_needed_hours_for_assigned_hours", so search by this string, not by the name, to
	 * find where it is matched.
	 */
	public final static String	CMD_PROJ_RESOURCE_RE_SPLIT_WORKING_HOURS  = "p_resplit_needed_hours_for_assigned_hours";

	public final static String	CMD_PROJ_RESOURCE_PLAN = "p_resource_plan";
	public final static String	CMD_PROJ_RESOURCE_DO_PLAN = "p_resource_do_plan";
	public final static String	CMD_PROJ_RESOURCE_PLAN_GET_SELECT = "p_resource_plan_get_select";
	public final static String	CMD_PROJ_RESOURCE_HAD_ALREADY_REPORT_TIME = "p_resource_had_already_report_time";

    // Cross-projects
    public final static String CMD_CROSS_PROJS_BULLETIN = "cross_projs_bulletin";
    /**
     * This shares the whole "cross_projs_bulletin" value of the constant above, differing only by
     * the "_all" suffix.
     */
    public final static String CMD_CROSS_PROJS_BULLETIN_ALL = "cross_projs_bulletin_all";
    public final static String CMD_CROSS_PROJS_PROFILE = "cross_projs_profile";
   
	// Knowledge manager
	public final static String	CMD_KNOWLEDGE_MANAGE = "km";
	public final static String	CMD_KNOWLEDGE_MAP = "km_map";
	public final static String	CMD_KNOWLEDGE_ADD_MAP = "km_add_map";
	public final static String	CMD_KNOWLEDGE_DO_ADD_MAP = "km_do_add_map";
	public final static String	CMD_KNOWLEDGE_UPDATE_MAP = "km_update_map";
	public final static String	CMD_KNOWLEDGE_DO_UPDATE_MAP = "km_do_update_map";
	public final static String	CMD_KNOWLEDGE_VIEW_MAP = "km_view_map";
	public final static String	CMD_KNOWLEDGE_MOVE_MAP = "km_move_map";
	public final static String	CMD_KNOWLEDGE_DO_MOVE_MAP = "km_do_move_map";
	public final static String CMD_KNOWLEDGE_SHOW_ALL_MAP = "km_show_all_map";

	public final static String	CMD_KNOWLEDGE_VIEW_DOC_SECURITY_POLICY = "km_view_doc_security_policy";
	public final static String	CMD_KNOWLEDGE_UPDATE_DOC_SECURITY_POLICY = "km_update_doc_security_policy";
	public final static String	CMD_KNOWLEDGE_DO_UPDATE_DOC_SECURITY_POLICY = "km_do_update_doc_security_policy";

	// File check-out
	public final static String CMD_CHECKOUT_RECORD = "km_co_record";
	public final static String CMD_DO_CHECKOUT_RECORD = "km_do_co_record";
	public final static String	CMD_CANCEL_CHECKOUT_RECORD = "km_cancel_co_record";
	public final static String CMD_VERIFY_CHECKOUT_LIST = "km_verity_co_list";
	public final static String CMD_DO_VERIFY_CHECKOUT_LIST = "km_do_verity_co_list";
	public final static String CMD_QUERY_CHECKOUT_HISTORY = "km_query_co_history";
	public final static String CMD_DO_QUERY_CHECKOUT_HISTORY = "km_do_query_co_history";
	public final static String CMD_APPLY_CHECKOUT = "km_apply_co";
	public final static String CMD_DO_APPLY_CHECKOUT = "km_do_apply_co";
    public final static String CMD_VIEW_VERIFIED_DOC = "km_view_verified_doc";
    public final static String CMD_APPLY_CHECKOUT_TO_PREVIOUS_PAGE = "km_apply_page_to_previou_page";

    public final static String	CMD_ADVANCED_SEARCH = "km_search";
    public final static String	CMD_ADVANCED_SEARCH_SHOW = "km_search_show";
    public final static String	CMD_PROJ_SEARCH_SHOW = "p_search_show";
    public final static String	CMD_WORKSHEET_SEARCH_SHOW = "ws_search_show";
    public final static String	CMD_FORUM_SEARCH_SHOW = "f_search_show";
    public final static String CMD_DOC_CENTER_SEARCH_SHOW = "doc_center_search_show";

	// Forum 
	public final static String	CMD_FORUM = "forum";
	public final static String	CMD_FORUM_PROJECT_BULLETIN_BOARD = "f_project_bulletin_board";
	public final static String	CMD_FORUM_INDEPENDENT_BULLETIN_BOARD = "f_independent_bulletin_board";
	public final static String	CMD_FORUM_OWNER_AREA = "f_owner_area";
	public final static String	CMD_FORUM_ADD_MEMBER = "f_add_member";
	public final static String	CMD_FORUM_DO_ADD_MEMBER = "f_do_add_member";
	public final static String	CMD_FORUM_VIEW_BULLETIN_POST = "f_view_bulletin_post";
	public final static String	CMD_FORUM_CREATE_BULLETIN_BOARD = "f_create_bulletin_board";
	public final static String	CMD_FORUM_DO_CREATE_BULLETIN_BOARD = "f_do_create_bulletin_board";
	public final static String	CMD_FORUM_CREATE_BULLETIN_POST = "f_create_bulletin_post";
	public final static String	CMD_FORUM_DO_CREATE_BULLETIN_POST = "f_do_create_bulletin_post";
	public final static String	CMD_FORUM_ADD_ACCESSIONAL_FILE = "f_add_accessional_file";
	public final static String	CMD_FORUM_CLEAR_ACCESSIONAL_FILE = "f_clear_accessional_file";
	public final static String	CMD_FORUM_CREATE_POST_REPLY = "f_create_post_reply";
	public final static String	CMD_FORUM_DO_CREATE_POST_REPLY = "f_do_create_post_reply";
	public final static String	CMD_FORUM_DELETE_BULLETIN_MESSAGE = "f_delete_bulletin_message";
	public final static String	CMD_FORUM_DOWNLOAD_FILE = "f_download_file";
	public final static String	CMD_FORUM_SET_VIEW = "forum_set_view";
	public final static String	CMD_FORUM_EDIT_FORUM_INFO = "forum_edit_forum";
	public final static String	CMD_FORUM_DO_EDIT_FORUM_INFO = "forum_do_edit_forum";

	public final static String	CMD_FORUM_EDIT_BULLETIN_BOARD_SETTING = "f_edit_bulletin_board_setting";
	public final static String	CMD_FORUM_DO_EDIT_BULLETIN_BOARD_SETTING = "f_do_edit_bulletin_board_setting";
	public final static String	CMD_FORUM_DO_EDIT_BULLETIN_POST_SETTING = "f_do_edit_bulletin_post_setting";
	public final static String	CMD_FORUM_OBS_SELECT_WITH_FILTER = "f_obs_select_with_filter";

	public final static String	CMD_FORUM_HOMEPAGE = "forum_homepage";
	public final static String	CMD_FORUM_HOMEPAGE_VIEW = "forum_homepage_view";
	public final static String	CMD_FORUM_HOMEPAGE_SUB_VIEW = "forum_homepage_sub_view";
	public final static String	CMD_DO_CREATE_SUBSCRIBE_BULLETIN_THRED = "create_subscribe_bulletin_thread";
	public final static String	CMD_UNSUBSCRIBE_BULLETIN_THRED = "unsubscribe_bulletin_thread";
	
	/**
	 * 1 and 2 are the only email kind codes defined here. Any new kind needs a number other than
	 * these two.
	 */
	public final static int 		EMAIL_CREATE_BULLETIN = 1;
	public final static int 		EMAIL_REPLY_BULLETIN = 2;

	/**
	 * The role codes A, M and G and the board type codes P, N and C are single letters. Each set
	 * is distinct within itself, and the two sets share no letter, so with the values as they
	 * stand a role code never equals a type code.
	 */
	public final static String	FORUM_BULLETIN_BOARD_OWNER = "A"; // Administrator
	public final static String	FORUM_BULLETIN_BOARD_MEMBER = "M";	 // Member of team or user group
	public final static String	FORUM_BULLETIN_BOARD_GUEST = "G";	// Guest of this team or user group 
	public final static String	FORUM_BULLETIN_BOARD_TYPE_PUBLIC = "P";
	public final static String	FORUM_BULLETIN_BOARD_TYPE_NORMAL = "N";
	public final static String	FORUM_BULLETIN_BOARD_TYPE_CLASSIFIED = "C";

	// My : update myself
	public final static String	CMD_MY = "my";
	/**
	 * The "_end" values for my, um, cm and sm each extend their group root. Keep each one unequal
	 * to every other command in the group.
	 */
	public final static String	CMD_MY_END = "my_end";
	public final static String	CMD_MY_VIEW = "my_view";
	public final static String	CMD_MY_UPDATE = "my_update";
	public final static String	CMD_MY_DO_UPDATE = "my_do_update";
	public final static String	CMD_MY_PASSWD = "my_passwd";
	public final static String	CMD_MY_DO_PASSWD = "my_do_passwd";

	public final static String	CMD_MY_EMAIL_GROUP = "my_email_group";
	public final static String	CMD_My_ADD_EMAIL_GROUP = "my_add_email_group";
	public final static String	CMD_MY_DO_ADD_EMAIL_GROUP = "my_do_add_email_group";
	public final static String	CMD_MY_UPDATE_EMAIL_GROUP = "my_update_email_group";
	public final static String	CMD_MY_DO_UPDATE_EMAIL_GROUP = "my_do_update_email_group";
	public final static String	CMD_MY_DELETE_EMAIL_GROUP = "my_delete_email_group";

	// Um : account management
	public final static String	CMD_UM = "um";
	public final static String	CMD_UM_END = "um_end";
	public final static String	CMD_UM_ACCOUNT_TYPE_MGT = "um_account_type_mgt";
	public final static String	CMD_UM_VIEW_ALL_USERS = "um_view_all_users";
	public final static String	CMD_UM_VIEW_USER = "um_view_user";
	public final static String	CMD_UM_UPDATE_USER = "um_update_user";
	public final static String	CMD_UM_UPDATE_USER_EDIT = "um_update_user_edit";
	public final static String	CMD_UM_DO_EDIT_USER = "um_do_edit_user";
	public final static String	CMD_UM_DO_UPDATE_USER = "um_do_update_user";
	// the next one is used to move user between internal user and external user
	public final static String	CMD_UM_DO_CHANG_USERTYPE = "um_do_chang_usertype";

	public final static String	CMD_UM_PASSWD = "um_passwd";
	public final static String	CMD_UM_DO_PASSWD = "um_do_passwd";
	public final static String	CMD_UM_NEW_USER = "um_new_user";
	public final static String  CMD_UM_EDIT_USER_AUTHORIZED_ROLE = "um_edit_user_authorized_role";
	
	public final static String	CMD_UM_DO_EDIT_USER_AUTHORIZED_ROLE= "um_do_edit_user_authorized_role";
	/**
	 * The name mentions a license type, but the value is "um_new_user_edit". It differs from
	 * CMD_UM_UPDATE_USER_EDIT's "um_update_user_edit" only in the leading verb.
	 */
	public final static String 	CMD_UM_NEW_USER_EDIT_LICENSE_TYPE = "um_new_user_edit";
	public final static String	CMD_UM_NEW_USER_EDIT_AUTHORIZED_ROLE = "um_new_user_update_authorized_role";
	
	public final static String	CMD_UM_DO_NEW_USER = "um_do_new_user";
	public final static String	CMD_UM_NEW_GUEST = "um_new_guest";
	public final static String	CMD_UM_DO_NEW_GUEST = "um_do_new_guest";
	public final static String	CMD_UM_USER_PROJECTS = "um_user_projects";
	public final static String	CMD_UM_USER_GROUP = "um_user_group";
	public final static String	CMD_UM_ADD_USER_GROUP = "um_add_user_group";
	public final static String	CMD_UM_DO_ADD_USER_GROUP = "um_do_add_user_group";
	public final static String	CMD_UM_UPDATE_USER_GROUP = "um_update_user_group";
	public final static String	CMD_UM_DO_UPDATE_USER_GROUP = "um_do_update_user_group";
	public final static String CMD_UM_VIEW_CONTACT = "um_view_contacts";
	public final static String CMD_UM_SIGNATURE_FILE = "um_signature_file";
	public final static String CMD_UM_SUSPEND_SECURITY_TOKEN = "um_snspend_security_token";
	public final static String CMD_UM_NEW_USER_WAYS = "um_new_user_ways";
	public final static String CMD_UM_CLOSE_USER_SESSION = "um_close_user_session";
	public final static String CMD_UM_EDIT_BORROWED_ASSIGNMENT = "um_edit_borrowed_assignment";
	public final static String CMD_UM_DO_EDIT_BORROWED_ASSIGNMENT = "um_do_edit_borrowed_assignment";
	
	public final static String CMD_UM_SUSPEND_USERS_ACCOUNT = "um_suspend_users_account";
	
	// Pm : project management
	public final static String	CMD_PM = "pm";
	public final static String	CMD_PM_END = "pm_end";
	public final static String	CMD_PM_ALL_PROJECTS = "pm_all_projects";

	// Cm : Config management
	public final static String	CMD_CM = "cm";
	// Table header update
	public final static String	CMD_CM_HEADER = "cm_header";
	public final static String	CMD_CM_DO_HEADER = "cm_do_header";

	public final static String	CMD_CM_LOGO = "cm_logo";
	public final static String	CMD_CM_DO_LOGO = "cm_do_logo";
	// Remove logo
	public final static String	CMD_CM_REMOVE_LOGO = "cm_remove_logo";
	public final static String	CMD_CM_UPLOAD_LOGIN_COVER_PIC = "cm_upload_login_cover_pic";
	public final static String	CMD_CM_DO_UPLOAD_LOGIN_COVER_PIC = "cm_do_upload_login_cover_pic";

	// Custom toolbar image
	public final static String CMD_CM_TOP_MENU_LOGO = "cm_top_menu_logo";
	public final static String CMD_CM_DO_TOP_MENU_LOGO = "cm_do_top_menu_logo";

	public final static String	CMD_CM_BOTTOM_CLAIM = "cm_bottom_claim";
	public final static String	CMD_CM_DO_BOTTOM_CLAIM = "cm_do_bottom_claim";
	public final static String	CMD_CM_END = "cm_end";

	// Sm : Security Management
	public final static String	CMD_SM = "sm";
	public final static String	CMD_SM_END = "sm_end";
	public final static String	CMD_SM_SDA_SET = "sm_sda_set";
	public final static String	CMD_SM_ADD_SDA_SET = "sm_add_sda_set";
	public final static String	CMD_SM_DO_ADD_SDA_SET = "sm_do_add_sda_set";
	public final static String	CMD_SM_UPDATE_SDA_SET = "sm_update_sda_set";
	public final static String	CMD_SM_DO_UPDATE_SDA_SET = "sm_do_update_sda_set";
	public final static String	CMD_SM_DELETE_SDA_SET = "sm_delete_sda_set";
	public final static String	CMD_SM_UPDATE_SDA = "sm_update_sda";
	public final static String	CMD_SM_DELETE_SDA = "sm_delete_sda";
	public final static String	CMD_SM_DO_UPDATE_SDA = "sm_do_update_sda";
	public final static String	CMD_SM_ADD_SDA = "sm_add_sda";
	public final static String	CMD_SM_DO_ADD_SDA = "sm_do_add_sda";
	public final static String CMD_SM_USER_SECURITY_TOKEN = "sm_user_security_token";
	public final static String 	CMD_SM_BATCH_CHANGE_OWNER = "sm_batch_change_owner";
	public final static String  CMD_SM_PASSWORD_MANAGEMENT = "sm_password_management";
	public final static String CMD_SM_DO_PASSWORD_MANAGEMENT = "sm_do_password_management";

	public final static String CMD_VERIFY_LOGIN_OTP = "verify_login_otp";
	public final static String CMD_RESEND_LOGIN_OTP = "resend_login_otp";

	public final static String  CMD_RM_CHOOSE_OBS_MEMBER = "rm_choose_obs_member";
	public final static String  CMD_RM_CHOOSE_OBS_MEMBER_BY_USER = "rm_choose_obs_member_by_user";

	public final static String CMD_ADD_GLOBAL_HOLIDAY = "add_global_holiday";
	public final static String CMD_DO_ADD_GLOBAL_HOLIDAY = "do_add_global_holiday";
	public final static String CMD_VIEW_HOLIDAY = "view_holiday";
	public final static String CMD_DELETE_HOLIDAY = "delete_holiday";
	public final static String CMD_EDIT_PROJ_ROLE_NAME = "edit_proj_role_name";
	public final static String CMD_DO_EDIT_PROJ_ROLE_NAME = "do_edit_proj_role_name";

	public final static String CMD_UPDATE_GLOBAL_PARAMETER_OF_SPI = "update_global_parameter_of_spi";
	public final static String CMD_DO_UPDATE_GLOBAL_PARAMETER_OF_SPI = "do_update_global_parameter_of_spi";
	public final static String CMD_VIEW_ILLUSTRACTION_OF_SPI = "view_illustracation_of_spi";

	public final static String CMD_UPDATE_GLOBAL_PARAMETER_OF_CPI = "update_global_parameter_of_cpi";
	public final static String CMD_DO_UPDATE_GLOBAL_PARAMETER_OF_CPI = "do_update_global_parameter_of_cpi";
	public final static String CMD_VIEW_ILLUSTRACTION_OF_CPI = "view_illustracation_of_cpi";
	// project related
	public final static String	CMD_PROJ = "proj";
	public final static String	CMD_CHOICE_PROJECTS = "choice_projects";
	public final static String	CMD_CHOICE_WORKSHEETS = "choice_worksheets";
	public final static String	CMD_CHOICE_MEETINGS = "choice_meetings";
	
	public final static String	CMD_PROJ_VIEW_PROJ_MAIN = "p_view_proj_main";
	public final static String	CMD_PROJ_VIEW_PROJ = "p_view_proj";
	/**
	 * The value ends in "task0" and does not echo the constant name. Renaming the constant leaves
	 * the string unchanged.
	 */
	public final static String	CMD_PROJ_VIEW_PROJ_TASK = "p_view_task0";
	public final static String	CMD_SHOW_MOD_LIST = "show_mod_list";
	public final static String	CMD_PROJ_VIEW_PROJ_DASHBOARD_TASKS_STATISTICS = "p_view_proj_dashboard_tasks_statistics";
	public final static String	CMD_PROJ_VIEW_PROJ_BASIC_INFO = "p_view_proj_basic_info";
	public final static String	CMD_PROJ_VIEW_PROJ_REPORTING = "p_view_proj_reporting";
	public final static String	CMD_PROJ_VIEW_PROJ_MILESTONE = "p_view_proj_milestone";
	public final static String	CMD_PROJ_NEW_PROJ0 = "p_new_proj0";
	public final static String	CMD_PROJ_NEW_PROJ = "p_new_proj";
	public final static String	CMD_PROJ_IMPORT_MPP = "p_import_mpp";
	public final static String	CMD_PROJ_DO_NEW_PROJ = "p_do_new_proj";
	public final static String	CMD_PROJ_UPDATE_PROJ = "p_update_proj";

	public final static String CMD_VIEW_SEARCH_CAL = "view_search_cal";
	public final static String CMD_CLEAR_CACHE = "clear_cache";
	public final static String CMD_SHOW_NOTICE_BOARD = "show_notice_board";
	
	public final static String CMD_SHOW_CROSS_CAL = "show_cross_cal";
	public final static String CMD_SHOW_FREQUENT_REPORT = "show_frequent_report";

    public final static String CMD_SHOW_RECENT_PROJS = "show_recent_projs";
    public final static String CMD_SHOW_TODO = "show_todo";
    public final static String CMD_SHOW_PERSIONAL_TASK = "show_personal_task";
    public final static String CMD_ADD_PERSONAL_TASK_ASYNC = "add_personal_to_do_async";
    /**
     * The "do" variant is the plain value with "do_" put in front. Both share the "_async" ending.
     */
    public final static String CMD_DO_ADD_PERSONAL_TASK_ASYNC="do_add_personal_to_do_async";

	public final static String	CMD_PROJ_DO_UPDATE_PROJ = "p_do_update_proj";


	public final static String	CMD_PROJ_UPDATE_CONFIG = "p_update_config";
	public final static String	CMD_PROJ_UPDATE_STATUS_LIST_CONFIG = "p_update_status_list_config";
	public final static String	CMD_PROJ_DO_UPDATE_CONFIG = "p_do_update_config";
	public final static String	CMD_PROJ_VIEW_TEAM = "p_view_team";
	public final static String	CMD_PROJ_UPDATE_TEAM = "p_update_team";
	public final static String	CMD_PROJ_ADD_TEAM_MENU = "p_add_team_menu";
	public final static String	CMD_PROJ_ADD_TEAM = "p_add_team";
	public final static String 	CMD_PROJ_SET_TEAM_HUMAN_RESOURCE = "p_set_team_hr";
	public final static String	CMD_PROJ_DO_ADD_TEAM = "p_do_add_team";

	public final static String	CMD_PROJ_SHOW_ADD_TEAM_INFO = "p_add_team_info";
	public final static String	CMD_PROJ_DO_DELETE_TEAM = "p_do_delete_team";
	public final static String	CMD_PROJ_SUB_TEAM="p_sub_team";
	public final static String	CMD_PROJ_DO_UPDATE_TEAM = "p_do_update_team";
	public final static String	CMD_PROJ_DO_SUB_TEAM="p_do_sub_team";

	public final static String	CMD_PROJ_VIEW_CONFIG = "p_view_config";


	public final static String	CMD_PROJ_SET_TASK_UDA_KEY_INDEX = "p_set_task_uda_key_index";
	public final static String	CMD_PROJ_SET_TASK_SDA_KEY_INDEX = "p_set_task_sda_key_index";

	public final static String	CMD_PROJ_DEFINE_STEPS = "p_define_steps";
	/**
	 * The name says UPDATE_STEPS but the value says "define_actions". CMD_PROJ_DEFINE_STEPS just
	 * above holds "p_define_steps". The same name-to-value shift holds for the conditional and
	 * "do" constants that follow, so trace these by their strings rather than their names.
	 */
	public final static String	CMD_PROJ_UPDATE_STEPS = "p_define_actions";
	public final static String	CMD_PROJ_UPDATE_CONDITIONAL_STEPS = "p_define_conditional_actions";
	public final static String	CMD_PROJ_DO_UPDATE_STEPS = "p_do_define_actions";
	public final static String	CMD_PROJ_DO_UPDATE_CONDITIONAL_STEPS = "p_do_define_conditional_actions";
	public final static String	CMD_PROJ_DO_STEPS="p_do_steps";

	public final static String	CMD_PROJ_TRANSITIONS="p_state_transitions";
	/**
	 * This differs from CMD_PROJ_TRANSITIONS only by the "_B" suffix with an uppercase B.
	 * CMD_PROJ_DELETE_STATEDEF below also mixes case with "StateDef". String equality in Java is
	 * case-sensitive, so these must keep exactly this case wherever they are compared.
	 */
	public final static String	CMD_PROJ_TRANSITIONS_B="p_state_transitions_B";
	public final static String	CMD_ADD_TRANSITIONS="p_add_transitions";
	public final static String	CMD_DO_ADD_TRANSITIONS="p_do_add_transitions";
	public final static String	CMD_PROJ_DO_TRANSITIONS="p_state_do_transitions";
	public final static String	CMD_PROJ_DELETE_STATEDEF="p_state_delete_StateDef";
	public final static String	CMD_PROJ_DELETE_TRANSITIONS="p_state_delete_transitions";
	public final static String	CMD_PROJ_ENABLE_UDA_TASKFLOW= "p_state_enable_uda_taskflow";
	public final static String CMD_WORK_FLOW= "p_work_flow";
	public final static String CMD_TASK_FLOW_ENABLE= "p_task_flow_enable";

    /**
 * String and int constants here are compile-time constants, which Java copies into every class
 * that reads them. After changing a value, recompile all users, not just this file. Command
 * strings are compared by value, so renaming a constant leaves behaviour alone, but editing its
 * string changes what gets matched.
 */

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

    /**
 * Every field here is a compile-time constant, so the compiler copies its value into each class
 * that reads it. A changed value takes effect only in classes recompiled against the new one.
 */
  public static final String CMD_TASK4_REPORT = "tr4";
  public static final String CMD_TASK6_REPORT = "tr6";
  public static final String CMD_TASK7_REPORT = "tr7";
  public static final String CMD_TASK_REPORT_APPLY_SAVED = "tr_apply_saved";
  public static final String CMD_TASK_REPORT_SET_LAYOUT = "tr_set_layout";
  public static final String CMD_TASK_REPORT_APPLY_FORM = "tr_apply_form";
  public static final String CMD_TASK_REPORT_EDIT_SAVED = "tr_edit_saved";
  public static final String CMD_TASK_REPORT_EDIT_SAVED_LAYOUT = "tr_edit_saved_layout";
  /**
   * Unlike the other task report commands, this value is camelCase and has no "tr_" prefix. Java
   * string equality is case-sensitive, so it has to be matched exactly as written.
   */
  public static final String CMD_TASK_REPORT_BACK_TO_QUERY_SETTING = "backtoQuerySetting";
  public static final String CMD_TASK_REPORT_NEW = "tr_new";
  public static final String CMD_TASK_REPORT_RE_EDIT = "tr_re_edit";
  public static final String CMD_TASK_REPORT_RE_EDIT_LAYOUT = "tr_re_edit_layout";
  public static final String CMD_TASK_REPORT_DELETE = "tr_del";
  public static final String CMD_TASK_REPORT_SAVE = "tr_save";
  public static final String CMD_TASK_REPORT_APPLY_NEW_FORM = "tr_apply_new_form";
  public static final String CMD_TASK_REPORT_VIEW = "tr_view";
  public static final String CMD_TASK_REPORT_VIEW_NEW = "tr_view_new";
  public static final String CMD_TASK_REPORT_SORT = "tr_sort";
  public static final String CMD_TASK_REPORT_SET_GROUPING = "tr_grouping";
  public static final String CMD_TASK_REPORT_DO_SET_GROUPING = "tr_do_grouping";
  // Set the report as a public report
  public static final String CMD_TASK_REPORT_SET_REPORT_AS_PUBLIC = "set_tr_as_public";
  public static final String CMD_TASK_REPORT_DISPLAY_ALL_TASK_PROGRESSES_REPORT =
      "tr_display_task_progress_report";

  public static final String TASK_REPORT_LONG_FORMAT = "L";
  public static final String TASK_REPORT_SHORT_FORMAT_1 = "S1";
  public static final String TASK_REPORT_SHORT_FORMAT_2 = "S2";

  /**
   * 9999 and 9998 are two neighbouring int codes, unlike the string commands around them. A new
   * code of this kind needs a value different from both.
   */
  public static final int TASK_REPORT_SHOW_WBS_CODE = 9999; // for display wbs code.
  public static final int TASK_REPORT_SHOW_TASK_STATUS = 9998; // for display status.
  public static final String CMD_TASK_REPORT_SAVE_CSV = "tr_save_csv"; // saves the task report in CSV format.
  //----auto email----
  public static final String CMD_TASK_REPORT_AUTO_EMAIL_NEW = "trae_new";
  public static final String CMD_TASK_REPORT_AUTO_EMAIL_DO_NEW = "trae_do_new";
  public static final String CMD_TASK_REPORT_AUTO_EMAIL_VIEW = "trae_view";
  public static final String CMD_TASK_REPORT_AUTO_EMAIL_UPDATE = "trae_upd";
  public static final String CMD_TASK_REPORT_AUTO_EMAIL_DO_UPDATE = "trae_do_upd";
  /**
   * Removal has no separate first step in this group. Its single command already carries "do_" in
   * its value.
   */
  public static final String CMD_TASK_REPORT_AUTO_EMAIL_REMOVE = "trae_do_remove";

  public static final String CMD_DOC_REPORT_DRAWINGDOC_VIEW = "pd_drawingdoc_view";
  public static final String CMD_DOC_REPORT_CONSTRUCTION_QUANTITY_VIEW = "pd_construction_quantity_view";
  public static final String CMD_DOC_REPORT_DRAWING_SETUP = "pd_drawingdoc_setup";
  public static final String CMD_DOC_REPORT_DRAWING_SAVE = "pd_drawingdoc_save";
  public static final String CMD_DOC_REPORT_DRAWING_UPDATE = "pd_drawingdoc_update";
  public static final String CMD_DOC_REPORT_DRAWING_APPLY_SAVED = "pd_drawingdoc_apply_saved";
  public static final String CMD_DOC_REPORT_DRAWINGDOC_OTHER_LIST_VIEW =
      "pd_drawingdoc_other_list_view";

  public static final String CMD_DOC_BASE_REPORT_DRAWINGDOC_VIEW = "pd_doc_base_drawingdoc_view";
  public static final String CMD_DOC_BASE_REPORT_DRAWING_SETUP = "pd_doc_base_drawingdoc_setup";
  public static final String CMD_DOC_BASE_REPORT_DRAWING_SAVE = "pd_doc_base_drawingdoc_save";
  public static final String CMD_DOC_BASE_REPORT_DRAWING_UPDATE =
      "pd_doc_base_drawingdoc_update";
  public static final String CMD_DOC_BASE_REPORT_DRAWING_APPLY_SAVED =
      "pd_doc_base_drawingdoc_apply_saved";
  public static final String CMD_DOC_BASE_PDOC_REPORT_PRINT_DRAWINGLIST =
      "pd_doc_base_report_print_drawinglist";

  public static final String CMD_DISPLAY = "display";
  public static final String CMD_DOC_SET_VIEW = "doc_set_view";
  public static final String CMD_TOPIC_SET_VIEW = "topic_set_view";
  public static final String CMD_TASK_SET_VIEW = "task_set_view";
  /**
   * This is a single underscore. Values joined with it cannot be split apart again if any of them
   * contains "_" itself.
   */
  public static final String ADD_MULTIPLE_TASKS_SEPARATOR = "_";
  /**
   * Resource Management
   */

  public static final String CMD_RESOURCE_MANAGEMENT = "resource_management";
  // Human Resource By Skills
  public static final String CMD_RM_HRBS = "rm_hrbs_show";
  // Equipment resources

  public static final String CMD_RM_EMBS = "rm_embs_show";
  public static final String CMD_RM_EMBS_CATEGORY = "rm_embs_show_category";
  public static final String CMD_RM_EMBS_EQUIPMENT = "rm_embs_show_equipment";
  public static final String RM_EMBS_GEN_KEY = "equipment_key";
  public static final String CMD_RM_EMBS_ADD_CATEGORIES = "rm_embs_add_categories";
  public static final String CMD_RM_EMBS_DO_ADD_CATEGORIES = "rm_embs_do_add_categories";
  public static final String CMD_RM_EMBS_ADD_EQUIPMENTS = "rm_embs_add_equipments";
  public static final String CMD_RM_EMBS_DO_ADD_EQUIPMENTS = "rm_embs_do_add_equipments";
  public static final String CMD_RM_EMBS_BATCH_CREATE_CATEGORIES =
      "rm_embs_batch_create_categories";
  public static final String CMD_RM_EMBS_BATCH_DO_CREATE_CATEGORIES =
      "rm_embs_batch_do_create_categories";
  public static final String CMD_RM_EMBS_BATCH_CREATE_EQUIPMENTS =
      "rm_embs_batch_create_equipments";
  public static final String CMD_RM_EMBS_BATCH_DO_CREATE_EQUIPMENTS =
      "rm_embs_batch_do_create_equipments";
  public static final String CMD_RM_EMBS_UPDATE_CATEGOIES = "rm_embs_update_categories";
  public static final String CMD_RM_EMBS_DO_UPDATE_CATEGORIES = "rm_embs_do_update_categories";
  public static final String CMD_RM_EMBS_UPDATE_EQUIPMENTS = "rm_embs_update_equipments";
  public static final String CMD_RM_EMBS_DO_UPDATE_EQUIPMENTS = "rm_embs_do_update_equipments";
  public static final String CMD_RM_EMBS_BATCH_UPDATE_CATEGORIES =
      "rm_embs_batch_update_categories";
  public static final String CMD_RM_EMBS_BATCH_DO_UPDATE_CATEGORIES =
      "rm_embs_batch_do_update_categories";
  public static final String CMD_RM_EMBS_BATCH_UPDATE_EQUIPMENTS =
      "rm_embs_batch_update_equipments";
  public static final String CMD_RM_EMBS_BATCH_DO_UPDATE_EQUIPMENTS =
      "rm_embs_batch_do_update_equipments";
  public static final String CMD_RM_EMBS_MOVE_CATEGORIES = "rm_embs_move_categories";
  public static final String CMD_RM_EMBS_DO_MOVE_CATEGORIES = "rm_embs_do_move_categories";
  public static final String CMD_RM_EMBS_MOVE_EQUIPMENTS = "rm_embs_move_equipments";
  public static final String CMD_RM_EMBS_DO_MOVE_EQUIPMENTS = "rm_embs_do_move_equipments";
  public static final String CMD_RM_EMBS_DO_DELETE_CATEGORY = "rm_embs_do_delete_category";
  public static final String CMD_RM_EMBS_DO_ARCHIVE_EQUIPMENT = "rm_embs_do_archive_equipment";
  public static final String CMD_RM_EMBS_SORT_CATEGORIES = "rm_embs_sort_categories";
  public static final String CMD_RM_EMBS_DO_SORT_CATEGORIES = "rm_embs_do_sort_categories";
  public static final String CMD_RM_EMBS_SORT_EQUIPMENTS = "rm_embs_sort_equipments";
  public static final String CMD_RM_EMBS_DO_SORT_EQUIPMENTS = "rm_embs_do_sort_equipments";
  public static final String CMD_RM_EMBS_SEARCH = "rm_embs_show_search_result";
  


  public static final String TEMPLATE_RM_EMBS_CATEGORIES_BATCH_FEATURE =
      "rm_embs_categories_batch_feature";
  public static final String TEMPLATE_RM_EMBS_EQUIPMENTS_BATCH_FEATURE =
      "rm_embs_equipments_batch_feature";
  public static final String CMD_RM_EMBS_DOWNLOAD_BATCH_TEMPLATE = 
      "rm_embs_download_batch_template";
  /**
   * A float holds every whole number up to 16,777,216 exactly, so 9999999 itself is exact. Above
   * 8,388,608, though, neighbouring floats are 1.0 apart, so a cost such as 9999998.5 cannot be
   * stored and rounds to a whole number. Costs near this maximum lose any fractional part.
   */
  public static final float RM_EM_COST_PER_HOUR_MAX = 9999999f;
  public static final float RM_EM_COST_PER_HOUR_MIN = 0.0f;
  // Organization Breakdown Structure
  public static final String CMD_ORGANIZATION_MANAGEMENT = "organization_management";
  public static final String CMD_RM_OBS = "rm_obs_show";
  public static final String CMD_OM_VENDOR = "om_vendor_obs_show";
  public static final String CMD_OM_CUSTOMER = "om_customer_obs_show";
  
  public static final String CMD_RM_REPORT = "rm_report_show";
  public static final String CMD_RM_GET_CHART = "rm_get_chart";
  public static final String CMD_RM_GET_CHART_JSON = "rm_get_chart_JSON";
  public static final String CMD_RM_REPORT_RESOURCE_CALENDAR = "rm_rpt_show_resource_calendar";
  public static final String CMD_RM_REPORT_SHOW_REPORTS = "rm_report_show_reports";
  public static final String CMD_RM_SINGLE_RESOURCE_CALENDAR = "rm_rpt_single_resource_calendar";
  public static final String CMD_RM_SELECT_OBS_MEMBER = "rm_select_obs_member";
  public static final String CMD_RM_OBS_DO_QUERY = "rm_obs_do_query";
  public static final String CMD_RM_OBS_SEARCH_SHOW = "rm_obs_search_show";
  // Human Resource By Skills
  // HRBS skill level
  public static final String CMD_RM_HRBS_SKILL_LEVEL_LIST = "rm_hrbs_show_skill_level_list";
  public static final String CMD_RM_HRBS_DO_SORT_SKILL_LEVEL = "rm_hrbs_do_sort_skill_level";
  public static final String CMD_RM_HRBS_SORT_SKILL_LEVEL = "rm_hrbs_sort_skill_level";
  public static final String CMD_RM_HRBS_RESOURCE_LIST = "rm_hrbs_show_resource_list";
  // HRBS - resource category
  public static final String CMD_RM_HRBS_CREATE_RESCOURCE_CATEGORY =
      "rm_hrbs_create_resource_category";
  public static final String CMD_RM_HRBS_DO_CREATE_RESCOURCE_CATEGORY =
      "rm_hrbs_do_create_resource_category";
  public static final String CMD_RM_HRBS_EDIT_RESCOURCE_CATEGORY =
      "rm_hrbs_edit_resource_category";
  public static final String CMD_RM_HRBS_DO_UPDATE_RESCOURCE_CATEGORY =
      "rm_hrbs_do_update_resource_category";
  public static final String CMD_RM_HRBS_DO_DELETE_RESCOURCE_CATEGORY =
      "rm_hrbs_do_delete_resource_category";
  public static final String CMD_RM_HRBS_EDIT_NORMAL_RESCOURCE_CATEGORY =
      "rm_hrbs_edit_normal_resource_category";
  public static final String CMD_RM_HRBS_DO_UPDATE_NORMAL_RESCOURCE_CATEGORY =
      "rm_hrbs_do_update_normal_resource_category";
  // HRBS - skill
  public static final String CMD_RM_HRBS_CREATE_SKILL_LEVEL = "rm_hrbs_create_skill_level";
  public static final String CMD_RM_HRBS_DO_CREATE_SKILL_LEVEL = "rm_hrbs_do_create_skill_level";
  public static final String CMD_RM_HRBS_EDIT_SKILL_LEVEL = "rm_hrbs_edit_skill_level";
  public static final String CMD_RM_HRBS_DO_UPDATE_SKILL_LEVEL = "rm_hrbs_do_update_skill_level";
  public static final String CMD_RM_HRBS_DO_DELETE_SKILL_LEVEL = "rm_hrbs_do_delete_skill_level";
  // HRBS - RESOURCE
  public static final String CMD_RM_HRBS_SHOW_HRBS_ESTIMATE_TREE =
      "rm_hrbs_show_hrbs_estimate_tree";
  public static final String CMD_RM_HRBS_MOVE_RC = "rm_hrbs_move_rc";
  public static final String CMD_RM_DO_HRBS_MOVE_RC = "rm_do_hrbs_move_rc";
  public static final String CMD_RM_HRBS_ADD_RESOURCE = "rm_hrbs_add_resource";
  public static final String CMD_RM_DO_HRBS_ADD_RESOURCE = "rm_do_hrbs_add_resource";
  public static final String CMD_RM_HRBS_DO_DELETE_RESOURCE = "rm_hrbs_do_delete_resource";
  public static final String CMD_RM_HRBS_SHOW_RESOURCE_DETAIL = "rm_hrbs_show_resource_detail";
  public static final String CMD_RM_HRBS_SELECT_MAP = "rm_hrbs_select_map";
  // HRBS estimate tree node type
  public final static int HRBS_TREE_NODE_TYPE_RESOURCE_CATEGORY = 0;
  public final static int HRBS_TREE_NODE_TYPE_SKILL = 1;
  public final static int HRBS_TREE_NODE_TYPE_RESOURCE = 2;
  @Deprecated
  public final static int ERBS_TREE_NODE_TYPE_RESOURCE_CATEGORY = 3;
  @Deprecated
  public final static int ERBS_TREE_NODE_TYPE_RESOURCE = 4;
  /**
   * These one-letter codes are unique only within their own group. "R" is both
   * RM_CONTAINING_TYPE_RESOURCE and RM_RESOURCE_USAGE_TYPE_RESERVATION, and "E" is both
   * RM_TYPE_EQUIPMENT and RM_RESOURCE_USAGE_TYPE_ESTIMATE. A code checked against the wrong
   * group's constant can still match.
   */
  public final static String RM_CONTAINING_RESOURCE_CATEGORY = "C";
  public final static String RM_CONTAINING_TYPE_SKILL = "S";
  public final static String RM_CONTAINING_TYPE_RESOURCE = "R";
  public final static String RM_TYPE_HUMAN = "H";
  public final static String RM_TYPE_EQUIPMENT = "E";
  public final static String RM_RESOURCE_USAGE_TYPE_RESERVATION = "R";
  public final static String RM_RESOURCE_USAGE_TYPE_ESTIMATE = "E";
  public final static String RM_RESOURCE_USAGE_TYPE_PLAN = "P";
  public final static int HRBS_CREATE_RESOURCE_CCATEGORY_MAX = 5;
  /**
   * These bounds have the same values as RM_EM_COST_PER_HOUR_MAX and RM_EM_COST_PER_HOUR_MIN but
   * are declared separately, so changing one pair leaves the other as it is. The same float
   * rounding applies: above 8,388,608 only whole numbers can be stored.
   */
  public final static float RESOURCE_COSTPOR_HOUR_MAX = 9999999f;
  public final static float RESOURCE_COSTPOR_HOUR_MIN = 0.0f;
  

  // Organization Breakdown Structure
  public final static int OBS_NO_ORGANIZATION = 0;
  public static final int OBS_ROOT_KEY = 0;
  public static final int OPEN_OBS_CLOSE_BOX = 0;
  public static final int OPEN_OBS_CHECKED_BOX = 1;
  public static final String CMD_RM_OBS_ADD_PERSONNELS = "rm_obs_add_personnels";
  public static final String CMD_RM_OBS_DO_ADD_PERSONNELS = "rm_obs_do_add_personnels";
  public static final String CMD_RM_OBS_SHOW_PERSONNEL = "rm_obs_show_personnel";
  public static final String CMD_RM_OBS_SORT_PERSONNELS = "rm_obs_sort_personnels";
  public static final String CMD_RM_OBS_DO_SORT_PERSONNELS = "rm_obs_do_sort_personnels";
  public static final String CMD_RM_OBS_MOVE_PERSONNELS = "rm_obs_move_personnels";
  public static final String CMD_RM_OBS_DO_MOVE_PERSONNELS = "rm_obs_do_move_personnels";
  public static final String CMD_RM_OBS_SELECT_FOR_MARS_REPORT = "rm_obs_select_for_mars_report";
 


  public static final String CMD_RM_OBS_ARCHIVE_PERSONNELS = "rm_obs_archive_personnels";
  public static final String CMD_RM_OBS_DO_ARCHIVE_PERSONNELS = "rm_obs_do_archive_personnels";
  public static final String CMD_RM_OBS_EDIT_PERSONNELS = "rm_obs_edit_personnels";
  public static final String CMD_RM_OBS_DO_EDIT_PERSONNELS = "rm_obs_do_edit_personnels";
  public static final String CMD_RM_OBS_SELECT_ORG_SET_DIRECTED = "rm_obs_select_org_set_directed";
  //org set directed external list
  public static final String CMD_RM_OBS_SELECT_ORG_SET_EXT_DIRECTED = "rm_obs_select_org_set_ext_directed";
  public static final String CMD_RM_OBS_DO_SELECT_ORG_SET_EXT_DIRECTED = "rm_obs_do_select_org_set_ext_directed";
  
  public static final String CMD_RM_OBS_ADD_ORGANIZATIONS = "rm_obs_add_organizations";
  public static final String CMD_RM_OBS_DO_ADD_INTERNAL_ORG = "rm_obs_do_add_internal_org";
  public static final String CMD_RM_OBS_SHOW_EXTERNAL_ORG = "rm_obs_show_external_org";
  public static final String CMD_RM_OBS_ADD_EXTERNAL_ORG = "rm_obs_add_external_org";
  public static final String CMD_RM_OBS_DO_ADD_EXTERNAL_ORG = "rm_obs_do_add_external_org";
  public static final String CMD_RM_OBS_UPDATE_EXTERNAL_ORG = "rm_obs_update_external_org";
  public static final String CMD_RM_OBS_DO_UPDATE_EXTERNAL_ORG = "rm_obs_do_update_external_org";
  
  public static final String CMD_RM_OBS_SORT_ORGANIZATIONS = "rm_obs_sort_organizations";
  public static final String CMD_RM_OBS_DO_SORT_ORGANIZATIONS = "rm_obs_do_sort_organizations";
  public static final String CMD_RM_OBS_MOVE_ORGANIZATIONS = "rm_obs_move_organizations";
  public static final String CMD_RM_OBS_DO_MOVE_ORGANIZATIONS = "rm_obs_do_move_organizations";
  public static final String CMD_RM_OBS_ARCHIVE_ORGANIZATIONS = "rm_obs_archive_organizations";
  public static final String CMD_RM_OBS_EDIT_ORGANIZATIONS = "rm_obs_edit_organizations";
  public static final String CMD_RM_OBS_DO_EDIT_ORGANIZATIONS = "rm_obs_do_edit_organizations";
  public static final String CMD_RM_NEW_LDAP_USER = "rm_new_ldap_user";
  public static final String CMD_RM_CREATE_OBS_FROM_LDAP = "rm_create_obs_from_ldap";
  public static final String CMD_RM_CREATE_OBS_ALL_FROM_LDAP = "rm_create_obs_all_from_ldap";
  public static final String CMD_RM_SYNCHRONIZE_OBS_WITH_AD = "rm_synchronize_obs_with_ad";
  public static final int RM_EMBS_ROOT_KEY = 0; 
  public static final int RM_EMBS_TYPE_CATEGORY = 1;
  public static final int RM_EMBS_TYPE_EQUIPMENT = 2; 
  //Sync the user data with AD or LDAP
  public static final int LDAP_SYNC_MODE_BOTH = 0;
  public static final int LDAP_SYNC_MODE_PERSONNEL = 1;
  public static final int LDAP_SYNC_MODE_BOTH_NOT = 2;
  //LDAP Server type
  public static final int LDAP_SERVER_TYPE_AD = 0;
  public static final int LDAP_SERVER_TYPE_OPENLDAP = 1;
  public final static int OBS_DEFAULT_EDIT_ORGANIZATIONS_SET = 5;
  public final static int OBS_ORGANIZATIONS_NO_DIRECTED_BY = 0;
  /**
   * The '-' comes first inside the brackets, so it is a literal hyphen, not a range. Letters are
   * ASCII only, and because of '*' the empty string matches too.
   */
  public static final String ORGANIZATION_ID_RULE = "[-_A-Za-z0-9]*";
  /**
   * EXPAND_STATUS_* and the box modes below share one numbering from 0 to 6, so every value in
   * this run is distinct. OPEN_RESOURCE_* and OPEN_OBS_* reuse 0 and 1, so those form separate
   * numberings.
   */
  public final static int EXPAND_STATUS_CLOSE = 0;
  public final static int EXPAND_STATUS_OPEN = 1;
  public final static int EXPAND_STATUS_OPEN_ALL = 2;
  public final static int OPEN_ALL_CHECK_BOX = 3;
  public final static int OPEN_CHECKED_BOX = 4;
  public final static int CLOSE_SUN_ALL_CHECK_BOX = 5;
  public final static int CLOSE_PARENT_ALL_CHECK_BOX = 6;

  // Open the Org && Res which have been checked
  public final static int OPEN_RESOURCE_CLOSE_BOX = 0;
  public final static int OPEN_RESOURCE_CHECKED_BOX = 1;

  public static final String CMD_PROJ_RESOURCE = "p_proj_resource";
  public static final String CMD_SHOW_OBS_TREE = "show_obs_tree";
  public static final String CMD_SHOW_HRBS_TREE = "show_hrbs_tree";
  public static final String CMD_SHOW_HRBS_TREE_WITH_RESOURCES = "show_hrbs_tree_with_resources";
  public static final String CMD_RM_OBS_SELECT_WITH_FILTER = "rm_obs_select_with_filter";
  public static final String CMD_RM_OBS_TREE_SELECT = "rm_obs_tree_select";
  public static final String CMD_RM_OBS_TREE_SELECT_TEAM = "rm_obs_tree_select_team";
  public static final String CMD_EDIT_PROJ_RESOURCE_ESTIMATE = "p_edit_resource_estimate";
  public static final String CMD_DO_EDIT_PROJ_RESOURCE_ESTIMATE = "p_do_edit_resource_estimate";
  public static final String CMD_ADD_RESOURCE_ESTIMATE = "p_add_resource_estimate";
  public static final String CMD_DO_ADD_RESOURCE_ESTIMATE = "p_do_add_resource_estimate";
  public static final String CMD_DO_DELETE_RESOURCE_ESTIMATE = "p_do_delete_resource_estimate";
  public static final String CMD_VIEW_RESOURCE_ESTIMATE_DETAIL = "p_view_resource_estimate_detail";
  public static final String CMD_EDIT_WORK_HOURS_PER_DAY = "edit_work_hours_per_day";
  public static final String CMD_DO_EDIT_WORK_HOURS_PER_DAY = "do_edit_work_hours_per_day";

    /**
 * Constants for UDA and PDA aggregates, API exception codes, paths, team and license types,
 * numbering and versioning, uploads, reports, and document delivery commands and settings.
 */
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

    /**
 * App-wide constants grouped by feature. Integer codes restart at 0 in most groups, so a code
 * means something only within its own group. For the command strings, the string text is the value
 * that gets compared, not the constant name.
 */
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

    /*
 * Constants for command names used by the MARS issue, action, and meeting features,
 * along with related status, classification, report, and role codes, plus dashboard command names.
 */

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

	public static final String CMD_PROJ_DOWNLOAD_SP_FILE = "p_download_sp_file";

	// 代表空值的預設數值
	public static final int DEFAULT_NULL_INT = -99999;
	/**
	 * All four types share the sentinel -99999, so a real value equal to it cannot be told apart
	 * from an absent one.
	 */
	public static final float DEFAULT_NULL_FLOAT = -99999f;
	public static final double DEFAULT_NULL_DOUBLE = -99999.0;
	public static final long DEFAULT_NULL_LONG = -99999L;

	// 採購作業型態(SP_PROJECTS.VALUATE_TYPE)
	public static final int SP_PROJ_VALUATE_TYPE_Empty = 0; // 未設定
	public static final int SP_PROJ_VALUATE_TYPE_COST_OF_SERVICE = 1; // 財物
	public static final int SP_PROJ_VALUATE_TYPE_ALL_COST = 2; // 勞務總價
	public static final int SP_PROJ_VALUATE_TYPE_ALLOWANCE = 3; // 勞務管理費
	/**
	 * Each entry sits at the index equal to its own code (0 to 3).
	 */
	public static final int[] SP_PROJ_VALUATE_TYPE_ARRAY = new int[] { SP_PROJ_VALUATE_TYPE_Empty,
			SP_PROJ_VALUATE_TYPE_COST_OF_SERVICE, SP_PROJ_VALUATE_TYPE_ALL_COST,
			SP_PROJ_VALUATE_TYPE_ALLOWANCE }; // 採購作業型態(SP_PROJECTS.VALUATE_TYPE)常值

	public static final int SP_TASK_PADDING_WIDTH = 30;

	// 人力需求表
	public static final int SP_MANPOWER_REQUIREMENT_NATIONALITY_MAXNO = 2;
	public static final int SP_MANPOWER_REQUIREMENT_GENDER_MAXNO = 2;
	public static final int SP_MANPOWER_REQUIREMENT_EDUCATION_QUALIFICATIONS_MAXNO = 6;
	public static final int SP_MANPOWER_REQUIREMENT_OFFICIAL_RANK_MAXNO = 6;
	public static final int SP_MANPOWER_REQUIREMENT_EMPLOY_STATE_EMPLOYED = 1; // 任職中
	public static final int SP_MANPOWER_REQUIREMENT_EMPLOY_STATE_VACANT = 2; // 空缺中
	/**
	 * Equals the highest employ-state code (VACANT = 2); the codes start at 1.
	 */
	public static final int SP_MANPOWER_REQUIREMENT_EMPLOY_STATE_MAXNO = 2;
	public static final int SP_MANPOWER_REQUIREMENT_CHANGED_REASON_TURNOVER = 1; // 人員異動
	public static final int SP_MANPOWER_REQUIREMENT_CHANGED_REASON_LEAVE = 2; // 離職
	public static final int SP_MANPOWER_REQUIREMENT_CHANGED_REASON_FILL_LEAVE = 3; // 填補離職
	public static final int SP_MANPOWER_REQUIREMENT_CHANGED_REASON_FILL_ORIGINAL_VACANT = 4; // 填補原有空缺
	public static final int SP_MANPOWER_REQUIREMENT_CHANGED_REASON_OTHERS = 5; // 其它
	// 異動原因的所有可選值
	public static final int[] SP_MANPOWER_REQUIREMENT_CHANGED_REASON = new int[] { //
			SP_MANPOWER_REQUIREMENT_CHANGED_REASON_TURNOVER, //
					SP_MANPOWER_REQUIREMENT_CHANGED_REASON_LEAVE, //
					SP_MANPOWER_REQUIREMENT_CHANGED_REASON_FILL_LEAVE, //
					SP_MANPOWER_REQUIREMENT_CHANGED_REASON_FILL_ORIGINAL_VACANT, //
					SP_MANPOWER_REQUIREMENT_CHANGED_REASON_OTHERS };

	// 子計畫基本資料: 執行狀態
	public static final int SP_SUBPROJ_INFO_STATUS_NOT_YET = 1; // 尚未執行
	public static final int SP_SUBPROJ_INFO_STATUS_ALREADY = 2; // 已有執行
	public static final int SP_SUBPROJ_INFO_STATUS_DONT = 3; // 無此子計劃
	public static final int SP_SUBPROJ_INFO_STATUS_OTHERS = 4; // 其它
	// 執行狀態的所有可選值
	public static final int[] SP_SUBPROJ_INFO_STATUS = new int[] { //
			SP_SUBPROJ_INFO_STATUS_NOT_YET, //
					SP_SUBPROJ_INFO_STATUS_ALREADY, //
					SP_SUBPROJ_INFO_STATUS_DONT, //
					SP_SUBPROJ_INFO_STATUS_OTHERS };

	// 預算科目順序
	public static final int SP_NULL_BUDGET_SUBJECT_ORDER = 0;
	/**
	 * The first non-pseudo order is 2 for cost of service and 1 for the two service types, while
	 * pseudo orders start at 1 for every type. Orders stay within 1 to SP_MAX_BUDGET_SUBJECT_ORDER
	 * (4), and 0 means no order.
	 */
	public static final int SP_FIRST_PSEUDO_BUDGET_SUBJECT_ORDER = 1;
	public static final int SP_FIRST_NON_PSEUDO_BUDGET_SUBJECT_ORDER_AllCost = 1;
	public static final int SP_FIRST_NON_PSEUDO_BUDGET_SUBJECT_ORDER_Allowance = 1;
	public static final int SP_FIRST_NON_PSEUDO_BUDGET_SUBJECT_ORDER_CostOfService = 2;
	public static final int SP_MAX_BUDGET_SUBJECT_ORDER = 4;

	// 預算科目根科目
	public static final int SP_ROOT_BUDGET_SUBJECT_directSalary = 100000; // 直接人工
	public static final int SP_ROOT_BUDGET_SUBJECT_managementCost = 200000; // 管理費
	public static final int SP_ROOT_BUDGET_SUBJECT_OtherDirectCosts = 300000; // 其他直接費用
	public static final int SP_ROOT_BUDGET_SUBJECT_recurrent = 10000000; // 經常門
	public static final int SP_ROOT_BUDGET_SUBJECT_capital = 20000000; // 資本門
	// 預算科目虛擬根科目
	public static final int SP_PSEUDO_ROOT_BUDGET_SUBJECT_subProject = -10; // 子計畫
	public static final int SP_PSEUDO_ROOT_BUDGET_SUBJECT_PublicExpense = -11; // 公費
	public static final int SP_PSEUDO_ROOT_BUDGET_SUBJECT_BusinessTax = -12; // 營業稅
	public static final int SP_PSEUDO_ROOT_BUDGET_SUBJECT_directCost = -13; // 直接成本
	// 一些預算科目ID常值
	public static final int SP_BUDGET_SUBJECT_sales_budget = 305000; // 業務費
	public static final int SP_BUDGET_SUBJECT_CommissionedLabor = 305095; // 委辦勞務費
	/**
	 * Empty (-1) and UserDefined (0) do not clash with the pseudo roots (-10 to -13). The 0
	 * entries in SP_SUPER_M2_SUB_BUDGET_SUBJECTS have the same value as UserDefined.
	 */
	public static final int SP_BUDGET_SUBJECT_Empty = -1; // 空值
	public static final int SP_BUDGET_SUBJECT_UserDefined = 0; // 使用者自訂
	/**
	 * These lie in the capital root's 20000000 range, but SP_SUPER_M2_SUB_BUDGET_SUBJECTS gives
	 * 20000000 only a 0 child, so walking that table does not reach these IDs.
	 */
	public static final int SP_BUDGET_SUBJECT_DIRECTCOSTS_EQUIPMENT = 20980000; // 設備費
	public static final int SP_BUDGET_SUBJECT_DIRECTCOSTS_OTHERS = 20990000;
	public static final int SP_BUDGET_SALARY_OF_COST_OF_SERVICE = 101000; // 財物的直接薪資
	/**
	 * In several cases a service-side ID sits 10000000 above the matching cost-of-service ID, e.g.
	 * 10305000 = 10000000 + 305000 for 業務費. But 委辦勞務費 is 305095 on one side and 10305090 on the
	 * other, so the mapping cannot be computed by adding 10000000.
	 */
	public static final int SP_BUDGET_SUBJECT_otherDirectCosts_ALL_COST_AND_ALLOWANCE = 10300000; // 其他直接成本
	public static final int SP_BUDGET_SUBJECT_personnelCosts_ALL_COST_AND_ALLOWANCE = 10301000; // 人事費
	public static final int SP_BUDGET_SUBJECT_sales_ALL_COST_AND_ALLOWANCE = 10305000; // 業務費
	public static final int SP_BUDGET_SUBJECT_commissionedLabor_ALL_COST_AND_ALLOWANCE = 10305090; // 委辦勞務費

	// 與採購作業型態SP_PROJECTS.VALUATE_TYPE有重大依存性
	public static final int[][] SP_VALUATE_TYPE_M2_NON_PSEUDO_ROOT_BUDGET_SUBJECT = //
			new int[][] {
					// VALUATE_TYPE, NON_PSEUDO_NODE_ID_01, 02, ...
					{ SP_PROJ_VALUATE_TYPE_COST_OF_SERVICE, //
							SP_ROOT_BUDGET_SUBJECT_directSalary, //
							SP_ROOT_BUDGET_SUBJECT_managementCost, //
							SP_ROOT_BUDGET_SUBJECT_OtherDirectCosts },
					{ SP_PROJ_VALUATE_TYPE_ALL_COST, //
							SP_ROOT_BUDGET_SUBJECT_recurrent, //
							SP_ROOT_BUDGET_SUBJECT_capital },
					{ SP_PROJ_VALUATE_TYPE_ALLOWANCE, //
							SP_ROOT_BUDGET_SUBJECT_recurrent, //
							SP_ROOT_BUDGET_SUBJECT_capital } };
	/**
	 * As in the non-pseudo table, column 0 holds the VALUATE_TYPE and the rows run types 1, 2, 3.
	 * Row index is therefore the type minus 1, and Empty (0) has no row. Rows differ in length:
	 * the 財物 row has three pseudo roots and the others have two.
	 */
	public static final int[][] SP_VALUATE_TYPE_M2_PSEUDO_ROOT_BUDGET_SUBJECT = //
			new int[][] {
					// VALUATE_TYPE, PSEUDO_NODE_ID_01, 02, ...
					{ SP_PROJ_VALUATE_TYPE_COST_OF_SERVICE, //
							SP_PSEUDO_ROOT_BUDGET_SUBJECT_PublicExpense, //
							SP_PSEUDO_ROOT_BUDGET_SUBJECT_BusinessTax,
							SP_PSEUDO_ROOT_BUDGET_SUBJECT_subProject },
					{ SP_PROJ_VALUATE_TYPE_ALL_COST, //
							SP_PSEUDO_ROOT_BUDGET_SUBJECT_BusinessTax, //
							SP_PSEUDO_ROOT_BUDGET_SUBJECT_subProject },
					{ SP_PROJ_VALUATE_TYPE_ALLOWANCE, //
							SP_PSEUDO_ROOT_BUDGET_SUBJECT_BusinessTax, //
							SP_PSEUDO_ROOT_BUDGET_SUBJECT_subProject } };

	// 上層預算科目與其下層預算科目: 每列第一個值為上層科目, 其餘為下層科目
	public static final int[][] SP_SUPER_M2_SUB_BUDGET_SUBJECTS = new int[][] {
			// 財物
			{ 100000, 101000, 102000 },
			{ 101000, 0 },
			{ 102000, 0 },
			{ 200000, 0 },
			{ 300000, 301000, 302000, 303000, 304000, 305000, 306000 },
			{ 301000, 301010, 301020 },
			{ 302000, 302010, 302020, 302030, 302040 },
			{ 303000, 0 },
			{ 304000, 304010, 304020 },
			{ 305000, 305010, 305015, 305020, 305025, 305030, 305035, 305040, 305045, 305050,
					305055, 305060, 305065, 305070, 305075, 305080, 305085, 305095,
					0 },
			{ 306000, 0 },

			// 勞務
			{ 10000000, 10200000, 10300000 }, { 10100000, 10101000, 10102000 },
			{ 10101000, 0 },
			{ 10102000, 0 },
			{ 10200000, 0 },
			{ 10300000, 10301000, 10302000, 10303000, 10304000, 10305000, 0 },
			{ 10301000, 10301010, 10301020 },
			{ 10302000, 10302010, 10302020, 10302030, 10302040 },
			{ 10303000, 0 },
			{ 10304000, 10304010, 10304020 },
			{ 10305000, 10305010, 10305015, 10305020, 10305025, 10305030, 10305035, 10305040,
					10305045, 10305050, 10305055, 10305060, 10305065, 10305070, 10305075,
					10305080, 10305085, 10305090, 0 },
			{ 20000000, 0 } };

	// 研發成果屬性
	public static final Integer[][] SP_RESEARCH_ACHIEVEMENT_TYPE = { // 0.計畫成果內容, 1.發展標的, 2.成果名稱, 3.成果型態, 4.應用結果,
																		// 5.是否須技轉, 6.技術授權參考, 7.需要什麼配合設施, 8.備註
			{ 2, 2, 2, 3, 3, 2, 2, 5, 6 }, // 成果
			{ 2, 2, 2, 3, 3, 2, 2, 6 }, // 生物、化學及製藥
			{ 2, 2, 2, 3, 3, 2, 2, 6 }, // 電開資訊
			{ 2, 2, 2, 3, 3, 2, 2, 6 }, // 光機暨精密機械
			{ 2, 2, 2, 2, 6 }, // 航太國防
			{ 2, 2, 2, 2, 2, 6 }, // 能源環境
			{ 2, 5, 2, 2, 2, 6 }, // 民生、休閒暨娛樂
			{ 2, 5, 2, 2, 1, 6 }, // 醫療保健
			{ 2, 2, 2, 1, 6 } };// 基礎研究

	/**
	 * Equals the longest row of SP_RESEARCH_ACHIEVEMENT_TYPE (the nine columns of the 成果 row).
	 * Other rows are shorter, so a column index below this bound can still run past the end of a
	 * given row.
	 */
	public static final int SP_RESEARCH_ACHIEVEMENT_TYPE_REF_MAX = 9;
	public static final int SP_RESEARCH_ACHIEVEMENT_TYPE_INDEX_REF_NO = 0;
	/**
	 * Parallel to SP_RESEARCH_ACHIEVEMENT_TYPE, with the same row order and the same length in
	 * every row (9, 8, 8, 8, 5, 6, 6, 6, 5). Only column 0 is required, in every category. Adding
	 * or removing a column in one of the four research-achievement tables needs the same change in
	 * the other three.
	 */
	public static final Boolean[][] SP_RESEARCH_ACHIEVEMENT_TYPE_REQUIREMENT = {
			{ true, false, false, false, false, false, false, false, false }, // 成果
			{ true, false, false, false, false, false, false, false }, // 生物、化學及製藥
			{ true, false, false, false, false, false, false, false }, // 電開資訊
			{ true, false, false, false, false, false, false, false }, // 光機暨精密機械
			{ true, false, false, false, false }, // 航太國防
			{ true, false, false, false, false, false }, // 能源環境
			{ true, false, false, false, false, false }, // 民生、休閒暨娛樂
			{ true, false, false, false, false, false }, // 醫療保健
			{ true, false, false, false, false } };// 基礎研究

	/**
	 * Same shape as the tables above. The only default is "1" in the 成果 row, column 7, and that
	 * value is one of the choices listed for the same cell in
	 * SP_RESEARCH_ACHIEVEMENT_TYPE_SELECTION.
	 */
	public static final String[][] SP_RESEARCH_ACHIEVEMENT_TYPE_DEFAULT = {
			{ null, null, null, null, null, null, null, "1", null }, // 成果
			{ null, null, null, null, null, null, null, null }, // 生物、化學及製藥
			{ null, null, null, null, null, null, null, null }, // 電開資訊
			{ null, null, null, null, null, null, null, null }, // 光機暨精密機械
			{ null, null, null, null, null }, // 航太國防
			{ null, null, null, null, null, null }, // 能源環境
			{ null, null, null, null, null, null }, // 民生、休閒暨娛樂
			{ null, null, null, null, null, null }, // 醫療保健
			{ null, null, null, null, null } };// 基礎研究

	/**
	 * Same shape again, holding a choice list or null per cell. Every cell whose
	 * SP_RESEARCH_ACHIEVEMENT_TYPE value is 5 has a list here (成果 column 7, and column 1 of
	 * 民生、休閒暨娛樂 and 醫療保健), and no other cell has one.
	 */
	public static final String[][][] SP_RESEARCH_ACHIEVEMENT_TYPE_SELECTION = {
			{ null, null, null, null, null, null, null, // 成果
					new String[] { "0", "1", "2" }, null },
			{ null, null, null, null, null, null, null, null }, // 生物、化學及製藥
			{ null, null, null, null, null, null, null, null }, // 電開資訊
			{ null, null, null, null, null, null, null, null }, // 光機暨精密機械
			{ null, null, null, null, null }, // 航太國防
			{ null, null, null, null, null, null }, // 能源環境
			{ null, new String[] { "0", "1", "2" }, null, null, null, null }, // 民生、休閒暨娛樂
			{ null, new String[] { "0", "1", "2", "3" }, null, null, null, null },// 醫療保健
			{ null, null, null, null, null } };// 基礎研究

	/**
	 * These one-letter codes are Strings, so compare them with equals; == compares references.
	 */
	public static final String SP_BUDGET_ACCUMULATION_TYPE_ORDER = "O"; // 項累計
	public static final String SP_BUDGET_ACCUMULATION_TYPE_ITEM = "I"; // 子目累計

	public static final String SP_BUDGET_SETTLEMENT_TYPE_DECLARE = "D"; // 預算
	public static final String SP_BUDGET_SETTLEMENT_TYPE_ACTUAL = "A"; // 實際
	// 成本累計表: 項累計排序表
	public static final Integer[] SP_BUDGET_ACCUMULATION_ORDER_ARRAY = new Integer[] { //
			SP_PSEUDO_ROOT_BUDGET_SUBJECT_directCost, // 一直接成本
					SP_ROOT_BUDGET_SUBJECT_directSalary, // 二.一直接人工
					SP_ROOT_BUDGET_SUBJECT_managementCost, // 二.二管理費
					SP_ROOT_BUDGET_SUBJECT_OtherDirectCosts, // 二.三其他直接費用

					SP_PSEUDO_ROOT_BUDGET_SUBJECT_PublicExpense, // 三公費

					SP_PSEUDO_ROOT_BUDGET_SUBJECT_BusinessTax, // 四營業稅

					SP_ROOT_BUDGET_SUBJECT_recurrent, // 五經常門總費用
					SP_ROOT_BUDGET_SUBJECT_capital // 六資本門總費用
			};
	// 成本累計表: 項累計排序表: 與"項累計排序表"呼應, 表示各項所在的層級
	public static final Integer[] SP_BUDGET_ACCUMULATION_ORDER_LEVEL_ARRAY = new Integer[] { //
			0, // 一直接成本
					1, // 二.一直接人工從屬於 一直接成本
					1, // 二.二管理費從屬於 一直接成本
					1, // 二.三其他直接費用從屬於 一直接成本

					0, // 三公費
		0, // 四營業稅
					0, // 五經常門總費用
					0 // 六資本門總費用
	};
	/**
	 * Parallel to SP_BUDGET_ACCUMULATION_ORDER_ARRAY and SP_BUDGET_ACCUMULATION_ORDER_LEVEL_ARRAY.
	 * All three hold eight entries, and index i describes the same subject in each. Numbering
	 * restarts within each level: level-0 items run 1, 2, 3 (直接成本, 公費, 營業稅), and level-1 items
	 * under 直接成本 also run 1, 2, 3. The recurrent and capital totals carry -1.
	 */
	public static final Integer[] SP_BUDGET_ACCUMULATION_ORDER_SEQNO_ARRAY = new Integer[] { //
			1, // 一直接成本
					1, // 二.一直接人工
					2, // 二.二管理費
					3, // 二.三其他直接費用

					2, // 三公費
					3, // 四營業稅
		-1, // 五經常門總費用
					-1 // 六資本門總費用
	};

	// 文件與報表共用: 常值整數
	public static final int SP_REPORT_CATEGORY_BUDGET_ACCUMULATION_COST_OF_SERVICE = 2; // 預算表-成本累計表-財物
	public static final int SP_REPORT_CATEGORY_BUDGET_ACCUMULATION_ALL_COST = 3; // 預算表-成本累計表-勞務總價
	public static final int SP_REPORT_CATEGORY_BUDGET_ACCUMULATION_ALLOWANCE = 4; // 預算表-成本累計表-勞務管理費
	public static final int SP_REPORT_CATEGORY_BUDGET_ACCUMULATION_WORKITEM = 5; // 預算表-成本累計表-勞務工作項
	public static final int SP_REPORT_CATEGORY_OWNED_VENDOR_FUND = 6; // 經費概況-委託單位
	public static final int SP_REPORT_CATEGORY_OWNED_CURRICULUM_FUND = 7; // 經費概況-自有課程
	public static final int SP_REPORT_CATEGORY_WORKING_PROGRESS = 8; // 計畫工作進度表
	public static final int SP_REPORT_CATEGORY_BUDGET_ACCUMULATION_LIST = 11; // 預算表-成本累計表結算表總表
	// 預算表-成本累計表明細表-其他屬性編碼REFNO起始點
	public static final int SP_REPORT_ADDITIONAL_ATTR_REFNO_START = -10000;
	public static final int SP_REPORT_ADDITIONAL_ATTR_REFNO_ACCUMULATION_CONTRACT_FUND = -10000; // 經費分攤表
	public static final int SP_REPORT_ADDITIONAL_ATTR_REFNO_ACCUMULATION_NOTE = -10001; // 成本累計備註欄

	// 附件量測或分類共用: 常值整數
	public static final int SP_ATTACHMENT_TYPE_WORKING_PROGRESS = 0; // 工作進度量測常值
	/**
	 * Codes 2 to 7 hold the same numbers as the matching SP_REPORT_CATEGORY_* constants. Working
	 * progress differs: it is 0 here and 8 as a report category, so converting between the two by
	 * value holds only for 2 to 7.
	 */
	public static final int SP_ATTACHMENT_TYPE_BUDGET_ACCUMULATION_COST_OF_SERVICE = 2; //  預算表-成本累計表-財物
	public static final int SP_ATTACHMENT_TYPE_BUDGET_ACCUMULATION_ALL_COST = 3; // 預算表-成本累計表-勞務總價
	public static final int SP_ATTACHMENT_TYPE_BUDGET_ACCUMULATION_ALLOWANCE = 4; // 預算表-成本累計表-勞務管理費
	public static final int SP_ATTACHMENT_TYPE_BUDGET_ACCUMULATION_WORKITEM = 5; // 預算表-成本累計表-勞務工作項
	public static final int SP_ATTACHMENT_TYPE_OWNED_VENDOR_FUND = 6; // 經費概況-委託單位
	public static final int SP_ATTACHMENT_TYPE_OWNED_CURRICULUM_FUND = 7; // 經費概況-自有課程

	// 報表週期: 計畫設定資訊 報表週期(月 季 自訂 非正式報告)
	public static final String SP_PROJ_SETTING_REPORT_PERIOD_MONTH = "M";
	public static final String SP_PROJ_SETTING_REPORT_PERIOD_QUARTERLY = "S";
	public static final String SP_PROJ_SETTING_REPORT_PERIOD_USERDEFINED = "U";
	public static final String SP_PROJ_SETTING_REPORT_PERIOD_UNFORMAL = "C";

	// 歡迎頁
	public static final String CMD_WELCOME = "welcome";
	public static final String CMD_WELCOME_VEINTRACE = "welcome_veintrace";
	public static final String CMD_DO_UPDATE_LOAD_WELCOME_FLAG = "do_update_load_welcome_flag";
	// 主頁
	public static final String CMD_MAINPAGE = "mainpage";
	public static final String CMD_MAINPAGE_PROJS_MILESTONE_LIST = "mainpage_projs_milestone_list";
	public static final String CMD_MAINPAGE_PROJS_MILESTONE_IMAGE = "mainpage_projs_milestone_image";
	public static final String CMD_MAINPAGE_PROJS_PROGRESS_LIST = "mainpage_projs_progress_list";
	public static final String CMD_MAINPAGE_PROJS_DESC_LIST = "mainpage_projs_desc_list";
	public static final String CMD_MAINPAGE_NOTICE_BOARD = "mainpage_notice_board";
	public static final String CMD_MAINPAGE_FORUM_INFO = "mainpage_forum_info";
	public static final String CMD_MAINPAGE_FORUM_INFO_DETAIL = "mainpage_forum_info_detail";
	public static final String CMD_MAINPAGE_FREQUENT_REPORT = "mainpage_frequent_report";
	public static final String CMD_MAINPAGE_MY_WORK = "mainpage_my_work";
	public static final String CMD_MAINPAGE_CALENDAR = "mainpage_calendar";
	public static final String CMD_MAINPAGE_TODAY_EVENTS_LIST = "mainpage_today_events_list";
	public static final String CMD_MAINPAGE_RECENT_ACCESS_PROJ_LIST = "mainpage_recent_access_proj_list";
	public static final String CMD_MAINPAGE_SETUP = "mainpage_setup";
	public static final String CMD_MAINPAGE_DO_SETUP = "mainpage_do_setup";
	// 主頁日曆區塊高度
	public static final int CMD_MAINPAGE_CALENDAR_HEIGHT = 200;
	// 主頁區塊列數最大值
	public static final int MAINPAGE_DIV_MAX_ROW_COUNT = 11;
	// 主頁區塊列高度
	public static final int MAINPAGE_DIV_TD_HEIGHT = 23;
	// 距離完成日圖預設單位天數
	public static final int MAINPAGE_REMAINING_DAYS_BAR_CHART_DEFAULT_SCALE = 10;
	// 距離完成日圖最大剩餘/延遲天數
	public static final int MAINPAGE_REMAINING_DAYS_BAR_CHART_DEFAULT_MAX_REMAINING_DAYS = 30;
	public static final int MAINPAGE_REMAINING_DAYS_BAR_CHART_DEFAULT_MAX_DELAY_DAYS = 30;

	// 主頁里程碑圖相關變數
	// 期間單位天數：一週
	public static final int MAINPAGE_MILESTONES_BAR_CHART_WEEK_SCALE = 7;
	// 期間單位天數：一月
	public static final int MAINPAGE_MILESTONES_BAR_CHART_MONTH_SCALE = 30;
	// 期間預設單位天數：七日
	public static final int MAINPAGE_MILESTONES_BAR_CHART_DEFAULT_SCALE = 7;
	// 圖3個計算單位
	public static final int MAINPAGE_MILESTONES_BAR_CHART_3_UNITS = 3;
	// 圖6個計算單位
	public static final int MAINPAGE_MILESTONES_BAR_CHART_6_UNITS = 6;
	// 圖12個計算單位
	public static final int MAINPAGE_MILESTONES_BAR_CHART_12_UNITS = 12;
	// 預設距離今日前多久
	public static final int MAINPAGE_MILESTONES_BAR_CHART_DEFAULT_HOW_LONG_BEFORE_TODAY = 3;
	// 預設距離今日後多久
	public static final int MAINPAGE_MILESTONES_BAR_CHART_DEFAULT_HOW_LONG_AFTER_TODAY = 3;
	// 背景顏色淺灰色
	public static final int MAINPAGE_MILESTONES_BAR_CHART_BGCOLOR_GRAY = 1;
	// 背景顏色白色
	public static final int MAINPAGE_MILESTONES_BAR_CHART_BGCOLOR_WHITE = 2;
	// 預設背景顏色
	public static final int MAINPAGE_MILESTONES_BAR_CHART_DEFAULT_BGCOLOR = MAINPAGE_MILESTONES_BAR_CHART_BGCOLOR_WHITE;
	// 圖內容元素一單位寬度（基數）
	public static final int MAINPAGE_MILESTONES_BAR_CHART_PIXEL_UNIT_WIDTH = 56;
	// 圖內容元素高度（基數）
	public static final int MAINPAGE_MILESTONES_BAR_CHART_PIXEL_HEIGHT = 30;
	// 論壇資訊 昨天
	public static final int MAINPAGE_FORUM_INFO_1_DAYS_BEFORE_TODAY = 1;
	public static final int MAINPAGE_FORUM_INFO_3_DAYS_BEFORE_TODAY = 3;
	public static final int MAINPAGE_FORUM_INFO_7_DAYS_BEFORE_TODAY = 7;
	public static final int MAINPAGE_FORUM_INFO_15_DAYS_BEFORE_TODAY = 15;
	// 論壇資訊一個月
	public static final int MAINPAGE_FORUM_INFO_30_DAYS_BEFORE_TODAY = 30;
	public static final int MAINPAGE_FORUM_INFO_DEFAULT_HOW_LONG_BEFORE_TODAY = MAINPAGE_FORUM_INFO_7_DAYS_BEFORE_TODAY;
	// 延遲分組最大筆數
	public static final int MAINPAGE_MAX_DELAYS_GROUPS_COUNT = 10;
	// 待辦事項type 為作業逾期
	public static final int MAINPAGE_MY_WORK_DEADLINE_DELAY = 1;
	// 待辦事項type 為今日
	public static final int MAINPAGE_MY_WORK_DEADLINE_TODAY = 2;
	// 待辦事項type 為七日內
	public static final int MAINPAGE_MY_WORK_DEADLINE_IN_7_DAYS = 3;
	// 待辦事項type 為超過七日
	public static final int MAINPAGE_MY_WORK_DEADLINE_IN_MORE_7_DAYS = 4;

	// 待辦事項type 為無期限
	public static final int MAINPAGE_MY_WORK_DEADLINE_INFINITY = 5;

	// WORK_RELATION.RELATION_TYPE
	public static final int FINISH_START_CONSTRAINT = 0;
	public static final int START_START_CONSTRAINT = 1;
	public static final int FINISH_FINISH_CONSTRAINT = 2;
	public static final int START_FINISH_CONSTRAINT = 3;
	/**
	 * Indexed by the Dhtmlx gantt link code given in the trailing comments; each entry is the
	 * WORK_RELATION.RELATION_TYPE stored for that code. For example, gantt code 1 gives
	 * FINISH_START_CONSTRAINT (0) and gantt code 0 gives FINISH_FINISH_CONSTRAINT (2). The entries
	 * are not in value order, so mapping back from a relation type takes a search.
	 */
	public static final int[] RELATION_TYPE_ARRAY = new int[] { FINISH_FINISH_CONSTRAINT, // Dhtmlx
																							// gantt
																							// 0
			FINISH_START_CONSTRAINT, // Dhtmlx gantt 1
			START_FINISH_CONSTRAINT, // Dhtmlx gantt 2
			START_START_CONSTRAINT }; // Dhtmlx gantt 3

	/**
	 * Indexed by RELATION_TYPE value: FS is 0, SS 1, FF 2, SF 3, matching the constants above.
	 * Chained with the gantt table, STR_DEPENDENCY_TYPE[RELATION_TYPE_ARRAY[1]] gives "FS", so
	 * reordering either array changes that result.
	 */
	public static final String[] STR_DEPENDENCY_TYPE = new String[] { "FS", "SS", "FF", "SF" };

	// WORK_ITEM.SPI_COMPUTE_METHOD(工作項目 計算方式: 50/50, 0/100, 百分比)
	public static final int SPI_COMPUTE_METHOD_50_50 = 0;
	public static final int SPI_COMPUTE_METHOD_0_100 = 1;
	public static final int SPI_COMPUTE_METHOD_PERCENTAGE = 2;

	// WORK_ITEM.GANTT_CONSTRAINT_TYPE(工作項目 甘特圖 限制類型 無 開始不早於 開始不晚於 結束不早於 結束不晚於)
	public static final int GANTT_CONSTRAINT_TYPE_NONE = 0;
	public static final int GANTT_CONSTRAINT_TYPE_START_NO_EARLY_THAN = 1;
	public static final int GANTT_CONSTRAINT_TYPE_START_NO_LATER = 2;
	public static final int GANTT_CONSTRAINT_TYPE_FINISH_NO_EARLY_THAN = 3;
	public static final int GANTT_CONSTRAINT_TYPE_FINISH_NO_LATER = 4;
	/**
	 * Each entry sits at the index equal to its own code (0 to 4).
	 */
	public static final int[] GANTT_CONSTRAINT_TYPE_ARRAY = new int[] { GANTT_CONSTRAINT_TYPE_NONE,
			GANTT_CONSTRAINT_TYPE_START_NO_EARLY_THAN, GANTT_CONSTRAINT_TYPE_START_NO_LATER,
			GANTT_CONSTRAINT_TYPE_FINISH_NO_EARLY_THAN, GANTT_CONSTRAINT_TYPE_FINISH_NO_LATER };
	// 甘特圖限制類型與MSPROJ Constraint Types之間的位移
	public static int MSPROJ_CONSTRAINT_TYPE_BIAS = 3;

	// 甘特圖內的UNIQUE_ID與MSPROJ的UNIQUE_ID之間的位移
	public static int MSPROJ_UNIQUE_ID_BIAS = 10000;

	// 甘特圖表格中會用到的工作狀態: 計畫 進行 結案
	public static final int GANTT_SCHEDULE_TASK_IS_PLANNING = 1;
	public static final int GANTT_SCHEDULE_TASK_IS_RUNNING = 2;
	public static final int GANTT_SCHEDULE_TASK_IS_FINISHED = 3;

	// 要徑計算方式: 要徑 / 要徑工作
	public static final int CRITICAL_METHOD_CRITICAL_PATH = 1;
	public static final int CRITICAL_METHOD_CRITICAL_TASK = 2;

	public static final int P_GANTT_WORKING_PROGRESS_RESOURCE_CHART_PLUS = 10;

	// 匯入 匯出
	public static final String CMD_PROJ_MPP_EXCHANGE = "p_mpp_exchange";
	public static final String CMD_PROJ_DO_IMPORT_MPP = "p_do_import_mpp";
	public static final String CMD_PROJ_DO_CHECK_MPP_LOCK = "p_do_check_mpp_lock";
	public static final String CMD_PROJ_DO_EXPORT_MSPDI = "p_do_export_mspdi";
	// 文件伺服器
	public static final String CMD_DOC_SERVER_SETUP = "doc_server_setup";
	public static final String CMD_DOC_SERVER_ADD = "doc_server_create";
	public static final String CMD_DOC_SERVER_EDIT = "doc_server_edit";
	public static final String CMD_DOC_SERVER_SAVE = "doc_server_save";
	public static final String CMD_DOC_SERVER_SECURITY = "doc_server_security";
	public static final String CMD_DOC_SERVER_STATUS = "doc_server_status";
	public static final String CMD_DOC_SERVER_DEFAULT = "doc_server_default";
	public static final String DOC_SERVER_SELECTION_DEFAULT = "doc_server_selection_default";
	// 進度管理與日報
	public static final String CMD_PROJ_PROGRES_MANAGEMENT = "p_progres_management";

	public static final String CMD_PROJ_SEARCH_DAILY_REPORT = "p_search_daily_report";
	public static final String CMD_PROJ_VIEW_DAILY_REPORT_DETAIL_FORM = "p_view_daily_report_detail_form";
	/**
	 * The value extends the string of CMD_PROJ_UPLOAD_DAILY_REPORT_CONTRACT below with a suffix,
	 * rather than following this constant's name.
	 */
	public static final String CMD_PROJ_VIEW_DAILY_REPORT_DETAIL_FORM_XLS_KENDO = "p_upload_contract_xls_k";
	public static final String CMD_PROJ_UPLOAD_DAILY_REPORT_CONTRACT = "p_upload_contract";
	public static final String CMD_PROJ_EDIT_DAILY_REPORT = "p_edit_daily_report";
	public static final String CMD_PROJ_DO_EDIT_DAILY_REPORT = "p_do_edit_daily_report";
	public static final String CMD_PROJ_VIEW_DAILY_REPORT = "p_view_daily_report";
	public static final String CMD_PROJ_SAVE_DAILY_REPORT_SNAPSHOT = "p_save_daily_report_snapshot";
	public static final String CMD_PROJ_IMPORT_DAILY_REPORT_DATA_FROM_EXCEL = "p_import_daily_report_data_from_excel";
	public static final String CMD_PROJ_IMPORT_DAILY_REPORT_DATA_FROM_EXCEL_NEW = "p_import_daily_report_data_from_excel_new";
	public static final String CMD_PROJ_DOWNLOAD_DAILY_REPORT_SAMPLE_EXCEL = "p_download_daily_report_sample_excel";

    /**
 * Holds constants only. Several numeric groups below are positional or contiguous, so their values
 * must stay consistent with each other, not merely distinct.
 */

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

    /**
 * Only static final fields, no state. Every field except MATERIAL_ATTR_DEF_TYPES has a literal
 * initializer, so Java inlines its value into each class that reads it. After changing a value
 * here, those classes must be recompiled too, or they keep the old value.
 */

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

    /**
 * Every member is static, so no instance is ever needed. The static final String and int fields
 * are compile-time constants that get copied into each class using them. A changed value therefore
 * only reaches those classes once they are recompiled. FILE_TYPE_3D and the Character fields are
 * not compile-time constants and are read at run time.
 */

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

    // Name of the asynchronous service queue that Application.getService hands out
    public static final String SERVICE_ASYN_SERVICES = "asynServices";

    public static final String chars_newline = "\n";
}
