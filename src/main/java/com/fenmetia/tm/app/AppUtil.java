/*
 * Static helpers for the task-management app: fixed mappings between to-do types, UDA sets, object
 * types, menu tags and search types; range and membership tests on UDA sets and BIA numbers; small
 * string and array utilities; and a holder for the Spring ApplicationContext. The ref-no queries
 * pass straight through to ProjUda or WorkSheetUda. Shared state is the eagerly built singleton,
 * the context set from outside, and a BIA set filled once when the class initializes.
 */
package com.fenmetia.tm.app;

import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.tm.data.ProjUda;
import com.fenmetia.tm.data.WorkSheetUda;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.springframework.context.ApplicationContext;

public class AppUtil {
	protected AppUtil() {
	}

	/**
	 * Created eagerly at class load; the constructor does nothing, and none of the static methods
	 * read this instance.
	 */
	private static AppUtil _appUtil = new AppUtil();
	/**
	 * Shared by every caller and null until setApplicationContext runs, so getApplicationContext
	 * returns null before that.
	 */
	private static ApplicationContext ctx;

	public static AppUtil getInstance() {
		return _appUtil;
	}

	/**
	 * Many-to-one: 1, 2 and 4 all give 0, and unlisted values fall through to 0 as well. Most
	 * pairs mirror convertUdaSetToToDoType, but a round trip is not exact: 4 gives 0, which maps
	 * back to 1.
	 */
	public static int convertToDoTypeToUdaSet(int toDoType) {

		if (toDoType == 1)
			return 0;
		if (toDoType == 2)
			return 0;
		if (toDoType == 4)
			return 0;
		if (toDoType == 5)
			return 5;
		if (toDoType == 6)
			return 1;
		if (toDoType == 12)
			return 2;
		if (toDoType == 13)
			return 3;
		if (toDoType == 14)
			return 4;
		if (toDoType == 16)
			return 6;
		if (toDoType == 17)
			return 7;
		if (toDoType == 7)
			return -1;
		if (toDoType == 8)
			return 100;
		if (toDoType == 9)
			return 101;
		if (toDoType == 10)
			return 102;
		if (toDoType == 18)
			return 103;
		if (toDoType == 23)
			return 104;
		if (toDoType == 27)
			return 113;
		if (toDoType == 28)
			return 114;

		return 0;

	}

	/**
	 * Unlisted sets return 4, and set 0 returns 1 even though to-do types 1, 2 and 4 all map to
	 * it.
	 */
	public static int convertUdaSetToToDoType(int udaSet) {

		if (udaSet == 0)
			return 1;
		else if (udaSet == 5)
			return 5;
		else if (udaSet == 1)
			return 6;
		else if (udaSet == 2)
			return 12;
		else if (udaSet == 3)
			return 13;
		else if (udaSet == 4)
			return 14;
		else if (udaSet == 6)
			return 16;
		else if (udaSet == 7)
			return 17;
		else if (udaSet == -1)
			return 7;
		else if (udaSet == 100)
			return 8;
		else if (udaSet == 101)
			return 9;
		else if (udaSet == 102)
			return 10;
		else if (udaSet == 103)
			return 18;
		else if (udaSet == 104)
			return 23;
		else if (udaSet == 113)
			return 27;
		else if (udaSet == 114)
			return 28;

		return 4;

	}

	/**
	 * Several sets share an object type (0, 2, 3, 4, 6 and 7 all give 3), and unlisted sets give
	 * 0.
	 */
	public static int convertUdaSetToObjType(int udaSet) {

		if (udaSet == 0)
			return 3;
		if (udaSet == 5)
			return 6;
		if (udaSet == 1)
			return 2;
		if (udaSet == 2)
			return 3;
		if (udaSet == 3)
			return 3;
		if (udaSet == 4)
			return 3;
		if (udaSet == 6)
			return 3;
		if (udaSet == 7)
			return 3;
		if (udaSet == -1)
			return 1;
		if (udaSet == 100)
			return 8;
		if (udaSet == 101)
			return 8;
		if (udaSet == 102)
			return 8;
		if (udaSet == 103)
			return 10;
		if (udaSet == 104)
			return 11;
		if (udaSet == 113)
			return 24;
		if (udaSet == 114)
			return 24;

		return 0;

	}

	/**
	 * A null tag throws NullPointerException from equals, and an unknown tag returns 0. Some
	 * results, such as 106 to 111, have no entry in the to-do mappings above, so
	 * convertUdaSetToToDoType turns them into its default 4.
	 */
	public static int convertMenuTagToUdaSet(String menuTag) {

		if (menuTag.equals("p_view_task2"))
			return 2;

		else if (menuTag.equals("p_view_task3"))
			return 3;

		else if (menuTag.equals("p_view_task4"))
			return 4;

		else if (menuTag.equals("p_view_task6"))
			return 6;
		else if (menuTag.equals("p_view_task7"))
			return 7;

		else if (menuTag.equals("p_view_mars_issue_list"))
			return 103;
		else if (menuTag.equals("p_view_sp_mr_list"))
			return 106;
		else if (menuTag.equals("p_view_sp_budget_list"))
			return 107;
		else if (menuTag.equals("p_view_sp_subproj_list"))
			return 108;
		else if (menuTag.equals("p_view_sp_budget_accumulation_phasereport"))
			return 109;
		else if (menuTag.equals("p_view_sp_owned_vendor_fund_phasereport"))
			return 110;
		else if (menuTag.equals("p_view_sp_owned_curriculum_fund_phasereport"))
			return 111;

		else if (menuTag.equals("p_cmgt_view_cash_in"))
			return 9;
		else if (menuTag.equals("p_cmgt_view_cash_out"))
			return 11;
		else
			return 0;

	}

	/**
	 * Doc types up to 4 shift by 4 and the rest by 8, so 4 gives 8 while 5 gives 13; negative
	 * input also takes the +4 branch.
	 */
	public static int convertDocTypeToSearchType(int docType) {

		if (docType <= 4)
			return (docType + 4);
		else
			return (docType + 8);

	}

	/**
	 * Hashed lookup in the set filled below.
	 */
	public static boolean isTaskNotificationFilteredOutBia(int biaRefNo) {
		return taskNotificationFilteredOutBias.contains(biaRefNo);
	}

	/**
	 * Filled once from AppConstants while the class initializes; duplicate numbers in the array
	 * collapse to one entry.
	 */
	private static final Set<Integer> taskNotificationFilteredOutBias = new HashSet<>();
	static {
		for (int biaRefNo : AppConstants.TASK_NOTIFICATION_FILTERED_OUT_BIAS) {
			taskNotificationFilteredOutBias.add(biaRefNo);
		}
	}

	public static int getFirstUdaSet() {
		return -1;
	}

	public static int getLastUdaSet() {
		return 8;
	}

	/**
	 * Inclusive range from getFirstUdaSet to getLastUdaSet, so -1 and 8 pass while 9 fails;
	 * worksheet sets 16 and 17 are tested only by isValidUdaSetForWorkSheet.
	 */
	public static boolean isValidUdaSet(int udaSet) {
		return getFirstUdaSet() <= udaSet && udaSet <= getLastUdaSet();
	}

	public static boolean isValidUdaSetForWorkSheet(int udaSet) {
		return (udaSet == 16 || udaSet == 17);
	}

	/**
	 * The ref-no queries from here on delegate to ProjUda, except isUdaRefNoForWorkSheet and
	 * isMasterDataLevelUdaRefNo, which use WorkSheetUda.
	 */
	public static int getFirstUdaRefNo() {
		return ProjUda.getFirstUdaRefNo();
	}

	public static int getFirstUdaRefNo(int udaLevel) {
		return ProjUda.getFirstUdaRefNo(udaLevel);
	}

	public static int getLastUdaRefNo() {
		return ProjUda.getLastUdaRefNo();
	}

	public static int getLastUdaRefNo(int udaLevel) {
		return ProjUda.getLastUdaRefNo(udaLevel);
	}

	public static int[] getAllUdaRefNoByUdaLevel(int udaLevel) {
		return ProjUda.getAllUdaRefNoByUdaLevel(udaLevel);
	}

	public static boolean isUdaRefNo(int udaRefNo) {
		return ProjUda.isUdaRefNo(udaRefNo);
	}

	public static boolean isUdaRefNoForWorkSheet(int udaRefNo) {
		return WorkSheetUda.isUdaRefNo(udaRefNo);
	}

	public static boolean isUdaRefNo4UdaSet(int udaRefNo, int udaSet) {
		return ProjUda.isUdaRefNo4UdaSet(udaRefNo, udaSet);
	}

	public static boolean isTaskLevelUdaRefNo(int udaRefNo) {
		return ProjUda.isTaskUDA(udaRefNo);
	}

	public static boolean isTopicLevelUdaRefNo(int udaRefNo) {
		return ProjUda.isTopicUDA(udaRefNo);
	}

	public static boolean isProjectLevelUdaRefNo(int udaRefNo) {
		return ProjUda.isProjectUDA(udaRefNo);
	}

	public static boolean isMasterDataLevelUdaRefNo(int udaRefNo) {
		return WorkSheetUda.isMasterDataUDA(udaRefNo);
	}

	/**
	 * Drops every comma wherever it appears, so 1,234,567 becomes 1234567; a null argument throws
	 * NullPointerException from toCharArray.
	 */
	public static String filterComma(String number) {

		char charComma = 0x2c;
		StringBuilder st = new StringBuilder();
		char[] numberArray = number.toCharArray();

		for (char c : numberArray) {
			if (charComma != c) {
				st.append(c);
			}
		}
		return st.toString();
	}

	/**
	 * These BIA tests scan their AppConstants arrays linearly and return on the first match,
	 * unlike the hashed lookup above.
	 */
	public static boolean isBiaUda(int biaNo) {
		for (int taskBiaNo : AppConstants.DEFAULT_TASK_BIAS) {
			if (taskBiaNo == biaNo) {
				return true;
			}
		}
		return false;
	}
	
	public static boolean isTopicBiaSelectionType(int biaNo) {
		for (int topicBiaNo : AppConstants.PROJECT_FILTERS_TOPIC_SET_SELECTION_TYPE_FIELDS) {
			if (topicBiaNo == biaNo) {
				return true;
			}
		}
		return false;
	}

	public static boolean isTopicBiaDateType(int biaNo) {
		for (int topicBiaNo : AppConstants.PROJECT_FILTERS_TOPIC_SET_DATE_TYPE_FIELDS) {
			if (topicBiaNo == biaNo) {
				return true;
			}
		}
		return false;
	}
	
	public static boolean isTaskBiaSelectionType(int biaNo) {
		for (int taskBiaNo : AppConstants.PROJECT_FILTERS_TASK_SET_SELECTION_TYPE_FIELDS) {
			if (taskBiaNo == biaNo) {
				return true;
			}
		}
		return false;
	}

	public static boolean isTaskBiaDateType(int biaNo) {
		for (int taskBiaNo : AppConstants.PROJECT_FILTERS_TASK_SET_DATE_TYPE_FIELDS) {
			if (taskBiaNo == biaNo) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Accepts only ASCII '0' to '9' and subtracts '0', so '7' (55) gives 7; any other char,
	 * including non-ASCII digits, throws a plain Exception with no message.
	 */
	public static int parseInt(char c) throws Exception {
		int cIndex = c;
		if (cIndex >= 0x30 && cIndex <= 0x39) {
			cIndex -= 0x30;
		} else {
			throw new Exception();
		}

		return cIndex;

	}

	/**
	 * Returns the first matching index and compares with the element's equals, so a null element
	 * matches only a null obj; a null array gives -1.
	 */
	public static int indexOfArray(Object[] array, Object obj) {

		if (array == null) {
			return -1;
		}
		for (int i = 0; i < array.length; i++) {
			Object value = array[i];
			if (value == null) {
				if (obj == null) {
					return i;
				}
			} else if (value.equals(obj)) {
				return i;
			}

		}

		return -1;

	}

	/**
	 * Strips at most one leading and one trailing comma, so ",a,b," gives "a,b" and ",,x" gives
	 * ",x"; null and empty input come back unchanged.
	 */
	public static String removePrefixAndSuffixDot(String str) {
		int strLength = 0;
		if (str == null || (strLength = str.length()) == 0) {
			return str;
		}
		// Without this case a lone comma would put beginIndex 1 past endIndex 0, and substring
		// would throw.
		if (str.equals(",")) {
			// 輸入的內容就是單一一個逗號, 所以,吶,就只有一個逗號了...
			return "";
		}

		int beginIndex = 0;
		int endIndex = strLength;

		if (str.startsWith(",")) {
			beginIndex++;
		}

		if (str.endsWith(",")) {
			endIndex--;
		}

		return str.substring(beginIndex, endIndex);

	}
	/*
	 * 將輸入字串的中間部分(centerfix) 取代為 "*", 以達到保護資料的效果, 比如輸入 "abc" , 會得到 "a*c"
	 * 
	 */

	public static String maskMidfix(String stringToMask, int numberOfCharsToMask) {

		if (numberOfCharsToMask < 0) {
			throw new IllegalArgumentException("Number of characters to mask cannot be negative");
		}

		int stringLength = 0;
		if (stringToMask == null || (stringLength = stringToMask.length()) <= 0 || numberOfCharsToMask == 0) {
			return stringToMask;
		}

		StringBuilder mask = new StringBuilder();
		for (int i = 0; i < numberOfCharsToMask; i++) {
			mask.append("*");
		}

		// Centers the mask and leans right when the spare length is odd: "abcde" with 2 gives
		// start ceil(1.5) = 2 and the result "ab**e".
		int replaceStartIndex = (int) Math.ceil((stringLength - numberOfCharsToMask) / 2.0);
		int replaceEndIndex = replaceStartIndex + numberOfCharsToMask;

		// A mask longer than the string makes the start negative, and the end is computed before
		// the clamp: "ab" with 5 gives start -1 and end 4, clamped to 0 and 2, so all of "ab"
		// becomes five stars and the result is longer than the input.
		if (replaceStartIndex <= 0) {
			replaceStartIndex = 0;
		}
		if (replaceEndIndex > stringLength) {
			replaceEndIndex = stringLength;
		}

		return new StringBuilder().append(stringToMask)
				.replace(replaceStartIndex, replaceEndIndex, mask.toString()).toString();

	}

	/**
	 * Inclusive range, 8 through 11.
	 */
	public static boolean isCostManagementUdaSet(int udaSet) {
		return (udaSet >= 8 && udaSet <= 11);
	}

	/**
	 * Builds the indexes 0 to rowCount-1 and joins them with a comma through CtuUtil.joinTokens; a
	 * zero or negative rowCount passes an empty list.
	 */
	public static String generateDefaultSequenceString(int rowCount) {
		List<Integer> indexes = new ArrayList<Integer>();
		for (int i = 0; i < rowCount; i++) {
			indexes.add(i);
		}
		return CtuUtil.joinTokens(indexes, ",");
	}

	/**
	 * Org types 0, 1 and 2 map to the same page number; every other value, negatives included,
	 * gives page 6.
	 */
	public static int getPersonalInfoLogPageByOrgType(int orgType) {
		int targetLogPage;

		if (orgType == 0) {
			targetLogPage = 0;
		} else if(orgType == 1){
			targetLogPage = 1;
				
		}else if(orgType == 2){
			targetLogPage = 2;

		} else {
			targetLogPage = 6;

		}
		return targetLogPage;
	}

	public static ApplicationContext getApplicationContext() {
		return ctx;
	}

	/**
	 * Writes the shared static field, so the last call sets the context for all callers.
	 */
	public static void setApplicationContext(ApplicationContext ctx) {
		AppUtil.ctx = ctx;
	}

}
