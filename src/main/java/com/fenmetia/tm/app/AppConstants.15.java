package com.fenmetia.tm.app;

public class AppConstants {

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

}
