package com.fenmetia.tm.app;

/**
 * Ids are grouped into numeric bands: 6000s for MARS tables, 7000 for user properties, 8000 for
 * photos, 20000 for projects, 30000 for worksheets and 40000 for master data. In the MARS, user,
 * photo and project bands, REF_NO_START equals the first property id. In the worksheet and master
 * data bands, START sits one below the first property.
 */
public class AppConstants {
    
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
}
