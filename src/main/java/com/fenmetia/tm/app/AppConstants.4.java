package com.fenmetia.tm.app;

/**
 * Holds only static constants. The numeric codes fall in blocks: 51xx appear only in the employee
 * lists, 52xx are vendor employee attributes, 53xx are customer employee attributes, and 6000 and
 * up are meeting, issue and action attributes. Primitive and String constants are compile-time
 * constants, so Java copies their values into the classes that use them. After changing a value,
 * recompile those classes too.
 */
public class AppConstants {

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
}
