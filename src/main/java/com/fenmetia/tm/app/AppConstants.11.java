package com.fenmetia.tm.app;

/**
 * Every field here is a compile-time constant, so the compiler copies its value into each class
 * that reads it. A changed value takes effect only in classes recompiled against the new one.
 */
public class AppConstants {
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
}
