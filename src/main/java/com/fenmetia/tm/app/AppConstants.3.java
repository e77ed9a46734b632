package com.fenmetia.tm.app;

/**
 * Numeric field ids grouped in blocks by object kind: tasks from 1000, topics from 2000, documents
 * from 3000, modifications from 4000, users from 5000, employees from 5100 and vendor employees
 * from 5200. The int arrays list ids for particular views. The String arrays give one name per id
 * at index id minus block start. final fixes only each array reference; the elements stay writable
 * and are shared by every reader.
 */
public class AppConstants {
    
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
	
}
