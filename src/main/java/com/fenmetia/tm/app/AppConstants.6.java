package com.fenmetia.tm.app;

/**
 * <p>Miscellaneous Constants for the application.
 *
 */

public class AppConstants {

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
} // End Class
