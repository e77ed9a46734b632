package com.fenmetia.tm.app;

public class AppConstants {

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

}
