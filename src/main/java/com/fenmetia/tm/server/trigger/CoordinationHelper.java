/*
 * Decides whether a trigger condition matches a change to a project, topic, task, document or
 * issue, given the new object and its previous state, where a null previous state means the object
 * is new. The public matchCondition overloads branch on the condition's case-on code. Attribute
 * conditions go to compare*Value helpers, which look up the attribute's definition to choose
 * integer, date, user-ID or selection comparison, then apply the condition's operator, threshold
 * and tolerance. Change conditions go to the is*Changed helpers, which test the attribute keys
 * listed in the threshold. Apart from the logger and three type tags, every value comes from the
 * arguments.
 */
package com.fenmetia.tm.server.trigger;

import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.tm.data.BiaDef;
import com.fenmetia.tm.data.Condition;
import com.fenmetia.tm.data.Doc;
import com.fenmetia.tm.data.Issue;
import com.fenmetia.tm.data.ProjBia;
import com.fenmetia.tm.data.ProjSda;
import com.fenmetia.tm.data.ProjUda;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.ProjectBase;
import com.fenmetia.tm.data.SdaDef;
import com.fenmetia.tm.data.TaskBase;
import com.fenmetia.tm.data.TopicBase;
import com.fenmetia.tm.data.UdaDef;
import com.fenmetia.tm.data.UdaEnabled;
import com.fenmetia.tm.server.TMServerUtil;

import java.util.List;
import java.util.TimeZone;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CoordinationHelper {
	private static Logger _cat = LoggerFactory.getLogger(CoordinationHelper.class);
	/**
	 * Tags returned by computeXdaDefObjType so that the user-ID and selection comparisons can tell
	 * UDA, SDA and BIA definitions apart; only their being different from each other and from -1
	 * matters.
	 */
	private static int UDA_DEF_TYPE = 1;
	private static int SDA_DEF_TYPE = 10000;
	private static int BIA_DEF_TYPE = 1000;

	/**
	 * Tests one task SDA, taken from the condition's udaRefNo, against the condition. Returns
	 * false when the old and new task sets differ, when the condition's set is not the task's set,
	 * or when haveToBeChanged is set and the value is unchanged. Otherwise the SDA definition's
	 * type picks the comparison: 1 and 11 integer, 3 date, 4 user ID, 5 selection. Any other type
	 * gives false.
	 */
	static boolean compareTaskSdaValue(int companyKey, TaskBase oldTask,
			TaskBase task, Condition cond, ProjSda projSda, boolean haveToBeChanged, CtuDate today) {
		boolean result = false;
		int sdaRefNo = cond.getUdaRefNo();
		int udaSet = cond.getUdaSet();
		int operator = cond.getOperator();
		// A missing old task or a missing value both read as "", so with haveToBeChanged a new
		// task counts as changed only if its value is non-empty.
		String sdaOldValue = (oldTask != null && oldTask.getSdaValue(sdaRefNo) != null) ? oldTask
				.getSdaValue(sdaRefNo) : "";
		String sdaNewValue = (task.getSdaValue(sdaRefNo) == null) ? ""
				: task.getSdaValue(sdaRefNo);
		_cat.debug("sdaOldValue= " + sdaOldValue + ",sdaNewValue="
				+ sdaNewValue);
		if (task == null) {
			return result;
		}
		if (oldTask != null && (oldTask.getUdaSet() != task.getUdaSet())) {
			return result;
		}
		if (udaSet != task.getUdaSet()) {
			return result;
		}
		if (haveToBeChanged && sdaNewValue.equals(sdaOldValue)) {
			return result;
		}
		String threshold = cond.getThreshold();
		String tolerance = cond.getTolerance(); // range around the threshold
		SdaDef sdaDef = projSda.getSdaDef(udaSet, sdaRefNo);
		// Without a definition the type stays 2, which hits the default branch, so an SDA with no
		// definition never matches.
		int sdaType = 2;
		if (sdaDef != null) {
			sdaType = sdaDef.getSdaType();
		}
		_cat.debug("sdaType= " + sdaType);
		switch (sdaType) {
		case 1:
		case 11:
			result = compareIntValue(sdaNewValue, threshold, tolerance,
					operator);
			break;
		case 3:
			// Passing a null time zone means compareDateValue, if it has to build today itself,
			// uses the default-zone setToToday.
			result = compareDateValue(companyKey, null, sdaNewValue, threshold, tolerance,
					operator,
					cond.isFloatingCondition(), today);
			break;
		case 4:
			result = compareUserIDValue(sdaNewValue, threshold, tolerance,
					operator, sdaDef);
			break;
		case 5:
			result = compareSelectionValue(sdaNewValue, threshold, tolerance, operator,
					sdaDef);
			break;
		default:
			result = false;
			break;
		}
		return result;

	}

	/**
	 * Operator 0 treats the threshold as one state key, and an empty threshold matches every
	 * state. Operator 7 checks whether the state key's decimal text is one of the comma-separated
	 * threshold tokens; with tokens "3" and "5", state 5 gives true. Any other operator gives
	 * false.
	 */
	static boolean compareTaskState(TaskBase task, Condition cond) {
		boolean result = false;
		String threshold= cond.getThreshold();		
		List thresholds = CtuUtil.makeTokens(threshold, ",");
		int threadValue=-1;
		int udaValue = task.getStateKey();
		switch (cond.getOperator()) {
		case 0:
			// Operator 0 needs a single number here. A list such as "3,5" makes Integer.parseInt
			// throw NumberFormatException.
			threadValue=threshold.equals("")?-1:Integer.parseInt(threshold);
			result = (threadValue==-1) || (udaValue == threadValue);
			break;
		case 7:
			result = thresholds.contains(""+udaValue);
			break;

		}
		return result;
	}

	/**
	 * Evaluates the current UDA value with no old state and no change test. matchWsConditions uses
	 * it and passes today as null, so date conditions are measured from the moment of the call.
	 */
	static boolean compareTaskUdaValue(int companyKey, TaskBase task,Condition cond, ProjUda projUda, CtuDate today) {
		boolean result = false;
		int udaRefNo = cond.getUdaRefNo();
		int udaSet = cond.getUdaSet();
		int operator = cond.getOperator();
		String udaNewValue = (task
				.getUdaValue(udaRefNo) == null) ? "" : task
				.getUdaValue(udaRefNo);
		if (task == null) {
			return result;
		}
		if (udaSet != task.getUdaSet()) {
			return result;
		}
		String threshold = cond.getThreshold();
		String tolerance = cond.getTolerance(); // range around the threshold
		UdaDef udaDef = projUda.getUdaDef(udaSet, udaRefNo);
		int udaType = 2;
		if (udaDef != null) {
			udaType = udaDef.getUdaType();
		}
		_cat.debug("udaType= " + udaType);
		switch (udaType) {
		case 1:
		case 11:
			result = compareIntValue(udaNewValue, threshold, tolerance,
					operator);
			break;
		case 3:
			result = compareDateValue(companyKey, null, udaNewValue, threshold, tolerance,
					operator,
					cond.isFloatingCondition(), today);
			break;
		case 4:
			result = compareUserIDValue(udaNewValue, threshold, tolerance,
					operator, udaDef);
			break;
		case 5:
			result = compareSelectionValue(udaNewValue, threshold, tolerance, operator,
					udaDef);
			break;
		default:
			result = false;
			break;
		}
		return result;
	}

	/**
	 * Same flow as compareTaskSdaValue but for task UDAs. With haveToBeChanged false it only asks
	 * whether the current value satisfies the condition.
	 */
	static boolean compareTaskUdaValue(int companyKey, TaskBase oldTask,
			TaskBase task, Condition cond, ProjUda projUda, boolean haveToBeChanged, CtuDate today) {
		boolean result = false;
		int udaRefNo = cond.getUdaRefNo();
		int udaSet = cond.getUdaSet();
		int operator = cond.getOperator();
		String udaOldValue = (oldTask != null && oldTask.getUdaValue(udaRefNo) != null) ? oldTask
				.getUdaValue(udaRefNo) : "";
		String udaNewValue = (task
				.getUdaValue(udaRefNo) == null) ? "" : task
				.getUdaValue(udaRefNo);
		_cat.debug("udaOldValue= " + udaOldValue + ",udaNewValue="
				+ udaNewValue);
		if (task == null) {
			return result;
		}
		if (oldTask != null && (oldTask.getUdaSet() != task.getUdaSet())) {
			return result;
		}
		if (udaSet != task.getUdaSet()) {
			return result;
		}
		if (haveToBeChanged && udaNewValue.equals(udaOldValue)) {
			return result;
		}
		String threshold = cond.getThreshold();
		String tolerance = cond.getTolerance(); // range around the threshold
		UdaDef udaDef = projUda.getUdaDef(udaSet, udaRefNo);
		int udaType = 2;
		if (udaDef != null) {
			udaType = udaDef.getUdaType();
		}
		_cat.debug("udaType= " + udaType);
		switch (udaType) {
		case 1:
		case 11:
			result = compareIntValue(udaNewValue, threshold, tolerance,
					operator);
			break;
		case 3:
			result = compareDateValue(companyKey, null, udaNewValue, threshold, tolerance,
					operator,
					cond.isFloatingCondition(), today);
			break;
		case 4:
			result = compareUserIDValue(udaNewValue, threshold, tolerance,
					operator, udaDef);
			break;
		case 5:
			result = compareSelectionValue(udaNewValue, threshold, tolerance, operator,
					udaDef);
			break;
		default:
			result = false;
			break;
		}
		return result;
	}

	/**
	 * Same rules as compareTaskState, applied to the topic's state key.
	 */
	private static boolean compareTopicState(TopicBase topic, Condition cond) {
		boolean result = false;
		String threshold= cond.getThreshold();		
		List thresholds = CtuUtil.makeTokens(threshold, ",");
		int threadValue=-1;
		int udaValue = topic.getStateKey();
		switch (cond.getOperator()) {
		case 0:
			threadValue=threshold.equals("")?-1:Integer.parseInt(threshold);
			result = (threadValue==-1) || (udaValue == threadValue);
			break;
		case 7:
			result = thresholds.contains(""+udaValue);
			break;
		}
		return result;
	}		

	/**
	 * Only conditions on UDA set 1 are considered for topics; any other set, or a null topic,
	 * gives false before any value is read.
	 */
	static boolean compareTopicUdaValue(int companyKey, TopicBase topic, 
			Condition cond, ProjUda projUda, CtuDate today) {
		if (topic == null) {
			return false;
		}
		int udaSet = cond.getUdaSet();
		if (udaSet != 1) {
			return false;
		}
		String threshold = cond.getThreshold();
		String tolerance = cond.getTolerance(); // range around the threshold
		int udaRefNo = cond.getUdaRefNo();
		String udaNewValue = (topic.getUdaValue(udaRefNo) == null) ? "" :
			topic.getUdaValue(udaRefNo);			   
		UdaDef udaDef = projUda.getUdaDef(udaSet, udaRefNo);
		int udaType = 2;
		if (udaDef != null) {
			udaType = udaDef.getUdaType();
		}
		_cat.debug("udaType= " + udaType);
		boolean result = false;
		int operator = cond.getOperator();
		switch (udaType) {
		case 1:
		case 11:
			result = compareIntValue(udaNewValue, threshold, tolerance, operator);
			break;
		case 3:
			result = compareDateValue(companyKey, null, udaNewValue, threshold, tolerance, operator, cond.isFloatingCondition(), today);
			break;
		case 4:
			result = compareUserIDValue(udaNewValue, threshold, tolerance, operator,udaDef);
			break;
		case 5:
			result = compareSelectionValue(udaNewValue, threshold, tolerance, operator,udaDef);
			break;
		default:
			result = false;
			break;
		}		
		return result;			   
	}

	/**
	 * Like the task version, but refs 2005 and 2002 skip the value test. They report only whether
	 * the owner key or creator changed, whatever the threshold and operator say, and a topic with
	 * no old state counts as changed.
	 */
	private static boolean compareTopicUdaValue(int companyKey, TopicBase oldTopic, 
			TopicBase topic, 
			Condition cond, ProjUda projUda, boolean haveToBeChanged, CtuDate today) {

		boolean result = false;
		int udaRefNo = cond.getUdaRefNo();
		int udaSet = cond.getUdaSet();
		int operator = cond.getOperator();
		if (udaRefNo == 2005) {
			return isTopicOwnerChanged(oldTopic, topic);
		} else if (udaRefNo == 2002){
			return isTopicCreatedBy(oldTopic, topic);
		}
		String udaOldValue = (oldTopic != null && oldTopic.getUdaValue(udaRefNo) != null) ? oldTopic.getUdaValue(udaRefNo) : "";
		String udaNewValue = (topic.getUdaValue(udaRefNo) == null) ? "" : topic.getUdaValue(udaRefNo);
		_cat.debug("udaOldValue for Topic= " + udaOldValue);
		_cat.debug("udaNewValue for Topic= " + udaNewValue);	   
		// For example, old "7" and new "7" with haveToBeChanged stops here with false, even if "7"
		// would satisfy the threshold.
		if (haveToBeChanged && udaNewValue.equals(udaOldValue)) {
			return result;
		}
		String threshold = cond.getThreshold();
		String tolerance = cond.getTolerance(); // range around the threshold

		UdaDef udaDef = projUda.getUdaDef(udaSet, udaRefNo);
		int udaType = 2;
		if (udaDef != null) {
			udaType = udaDef.getUdaType();
		}
		switch (udaType) {
		case 1:
		case 11:
			result = compareIntValue(udaNewValue, threshold, tolerance,operator);
			break;
		case 3:
			result = compareDateValue(companyKey, null, udaNewValue, threshold, tolerance,
					operator,
					cond.isFloatingCondition(), today);
			break;
		case 4:
			result = compareUserIDValue(udaNewValue, threshold, tolerance,operator, udaDef);
			break;
		case 5:
			result = compareSelectionValue(udaNewValue, threshold, tolerance, operator,	udaDef);
			break;
		default:
			result = false;
			break;
		}
		_cat.debug("result of compare uda value for topic(" +topic.getTopicObjKey() + ") is " + result);
		return result;
	}

	/**
	 * Tests a task BIA, with the same set and haveToBeChanged checks as the UDA and SDA versions.
	 * The BIA definition is looked up by ref number alone, without the set.
	 */
	static boolean compareTaskBiaValue(int companyKey, TaskBase oldTask,
			TaskBase task, Condition cond, ProjBia projBia, boolean haveToBeChanged, CtuDate today) {
		boolean result = false;
		int biaRefNo = cond.getUdaRefNo();
		int udaSet = cond.getUdaSet();
		int operator = cond.getOperator();
		String biaOldValue = (oldTask != null && oldTask.getSdaValue(biaRefNo) != null) ? oldTask
				.getBiaValue(biaRefNo) : "";
				String biaNewValue = (task.getBiaValue(biaRefNo) == null) ? ""
						: task.getBiaValue(biaRefNo);
						_cat.debug("biaOldValue= " + biaOldValue + ",biaNewValue="
								+ biaNewValue);
						if (task == null) {
							return result;
						}
						if (oldTask != null && (oldTask.getUdaSet() != task.getUdaSet())) {
							return result;
						}
						if (udaSet != task.getUdaSet()) {
							return result;
						}
						if (haveToBeChanged && biaNewValue.equals(biaOldValue)) {
							return result;
						}
						String threshold = cond.getThreshold();
						String tolerance = cond.getTolerance(); // range around the threshold
						BiaDef biaDef = projBia.getBiaDef(biaRefNo);
						// Refs 1025 and 1026 ignore operator, tolerance and type and match on
						// trimmed equality, so a value " abc" matches a threshold "abc ".
						if(biaRefNo == 1025 || biaRefNo == 1026){
							if(biaNewValue.trim().equals(threshold.trim())){
								result = true;
							}else{
								result = false;
							}
							return result;
						}	
						// Without a BIA definition the type stays 2 and the result is false.
						int biaType = 2;
						if (biaDef != null) {
							biaType = biaDef.getBiaType();
						}
						switch (biaType) {
						case 1:
						case 11:
							result = compareIntValue(biaNewValue, threshold, tolerance,
									operator);
							break;
						case 3:
							result = compareDateValue(companyKey, null, biaNewValue, threshold, tolerance,
									operator,
									cond.isFloatingCondition(), today);
							break;
						case 4:
							result = compareUserIDValue(biaNewValue, threshold, tolerance,
									operator, biaDef);
							break;
						case 5:
							result = compareSelectionValue(biaNewValue, threshold, tolerance, operator,
									biaDef);
							break;
						default:
							result = false;
							break;
						}
						return result;

	}

	/**
	 * Parses value, threshold and tolerance as longs, with "" read as 0; a non-numeric string
	 * throws NumberFormatException. Operators: 0 equal, 1 greater, 2 less, 3 greater or equal, 4
	 * less or equal, 5 not equal; any other gives false. A non-zero tolerance caps the distance
	 * from the threshold for operators 1 to 4.
	 */
	static boolean compareIntValue(String udaValue, String threshold,
			String tolerance, int operator) {
		long intUdaValue = udaValue.equals("") ? 0 : Long.parseLong(udaValue);
		long intThresholdValue = threshold.equals("") ? 0 : Long
				.parseLong(threshold);
		long intToleranceValue = tolerance.equals("") ? 0 : Long
				.parseLong(tolerance); // range around the threshold
		boolean result = false;
		switch (operator) {
		// Example for the tolerance cap: threshold 10 and tolerance 5 with operator 3 accept 10 to
		// 15, so 16 fails. With operator 4 they accept 5 to 10.
		case 3:
			result = intUdaValue >= intThresholdValue;
			if (result && intToleranceValue != 0) {
				result = intUdaValue <= (intThresholdValue + intToleranceValue);
			}
			break;
		case 1:
			result = intUdaValue > intThresholdValue;
			if (result && intToleranceValue != 0) {
				result = intUdaValue <= (intThresholdValue + intToleranceValue);
			}
			break;
		case 0:
			// Equality and inequality ignore the tolerance.
			result = intUdaValue == intThresholdValue;
			break;
		case 4:
			result = intUdaValue <= intThresholdValue;
			if (result && intToleranceValue != 0) {
				result = intUdaValue >= (intThresholdValue - intToleranceValue);
			}
			break;
		case 2:
			result = intUdaValue < intThresholdValue;
			if (result && intToleranceValue != 0) {
				result = intUdaValue >= (intThresholdValue - intToleranceValue);
			}
			break;
		case 5:
			result = intUdaValue != intThresholdValue;
			break;
		}
		return result;
	}

	@Deprecated
	public static boolean compareDateValue(int companyKey, TimeZone compTimeZone, String udaValue, String threshold, String tolerance, int operator, boolean isFloatingCondition, CtuDate today) {
		boolean result = false;
		// Callers in this class pass a null time zone, so today, when not supplied, comes from
		// setToToday() without a zone.
		if (today==null) {
			today = new CtuDate();
			if (compTimeZone==null) {
				today.setToToday();
			}
			else {
				today.setToToday(compTimeZone);
			}
		}		
		int intUdaValue = udaValue.equals("") ? 0 : Integer.parseInt(udaValue);
		int intThresholdValue = threshold.equals("") ? 0 :
			Integer.parseInt(threshold);
		int intToleranceValue = tolerance.equals("") ? 0 :
			Integer.parseInt(tolerance); // range in days around the threshold

		CtuDate ctuDateUdaValue = null;
		CtuDate ctuDateThreshold = new CtuDate();

		ctuDateUdaValue = new CtuDate(intUdaValue);
		if (isFloatingCondition) {
			// today.getYYYYMMDD() copies today's date into the threshold, so addDays changes the
			// threshold and never the caller's today.
			ctuDateThreshold.setDate(today.getYYYYMMDD());
			ctuDateThreshold.addDays(intThresholdValue);
		} else {
			ctuDateThreshold.setDate(intThresholdValue);
		}
		_cat.debug("ctuDateThresholdValue=" + ctuDateThreshold.toString());
		switch (operator) {
		case 0:
			result = ctuDateUdaValue.isEqual(ctuDateThreshold);
			break;
		case 1:
			// Case 1 needs the threshold older than the value. With a tolerance of 3, the
			// threshold then moves 3 days forward and the value must be older than or equal to
			// that bound.
			result = ctuDateThreshold.isOlder(ctuDateUdaValue);
			if (result && intToleranceValue != 0) {
				ctuDateThreshold.addDays(intToleranceValue);
				result = ctuDateUdaValue.isOlderOrEqual(ctuDateThreshold);
			}
			break;
		case 2:
			result = ctuDateUdaValue.isOlder(ctuDateThreshold);
			if (result && intToleranceValue != 0) {
				//-1 is to make it collapsable with negativ tolerance numbers
				if (intToleranceValue > 0) intToleranceValue *= -1; 
				// A tolerance of 3 or -3 both move the threshold 3 days back, so the value must
				// lie no older than threshold minus 3 days.
				ctuDateThreshold.addDays(intToleranceValue);
				result = ctuDateThreshold.isOlderOrEqual(ctuDateUdaValue);
			}
			break;
		case 3:
			result = ctuDateThreshold.isOlderOrEqual(ctuDateUdaValue);
			if (result && intToleranceValue != 0) {
				ctuDateThreshold.addDays(intToleranceValue);
				result = ctuDateUdaValue.isOlderOrEqual(ctuDateThreshold);
			}
			break;
		case 4:
			result = ctuDateUdaValue.isOlderOrEqual(ctuDateThreshold);
			if (result && intToleranceValue != 0) {
				//-1 is to make it collapsable with negativ tolerance numbers
				if (intToleranceValue > 0) intToleranceValue *= -1; 
				ctuDateThreshold.addDays(intToleranceValue);
				result = ctuDateThreshold.isOlderOrEqual(ctuDateUdaValue);
			}
			break;
		case 5:
			// Like equality, inequality ignores the tolerance.
			result = !ctuDateUdaValue.isEqual(ctuDateThreshold);
			break;		
		default:
			result = false;
			break;
		}
		return result;
	}

	/**
	 * Document counterpart of compareTaskUdaValue. There is no task-set check; the set only
	 * selects the definition. doc must not be null, since its value is read before any test.
	 */
	static boolean compareDocUdaValue(int companyKey, Doc oldDoc, Doc doc, Condition cond, ProjUda projUda, boolean haveToBeChanged, CtuDate today) {
		boolean result = false;
		int udaRefNo = cond.getUdaRefNo();
		int udaSet = cond.getUdaSet();
		int operator = cond.getOperator();
		String udaOldValue = (oldDoc != null && oldDoc.getUdaValue(udaRefNo) != null) ? oldDoc.getUdaValue(udaRefNo) : "";
		String udaNewValue = (doc.getUdaValue(udaRefNo) == null) ? "" : doc.getUdaValue(udaRefNo);
		if (haveToBeChanged && udaNewValue.equals(udaOldValue)) {
			return result;
		}
		String threshold = cond.getThreshold();
		String tolerance = cond.getTolerance(); // range around the threshold

		UdaDef udaDef = projUda.getUdaDef(udaSet, udaRefNo);
		int udaType = 2;
		if (udaDef != null) {
			udaType = udaDef.getUdaType();
		}
		switch (udaType) {
		case 1:
		case 11:
			result = compareIntValue(udaNewValue, threshold, tolerance, operator);
			break;
		case 3:
			result = compareDateValue(companyKey, null, udaNewValue, threshold, tolerance, operator, cond.isFloatingCondition(), today);
			break;
		case 4:
			result = compareUserIDValue(udaNewValue, threshold, tolerance,operator, udaDef);
			break;
		case 5:
			result = compareSelectionValue(udaNewValue, threshold, tolerance, operator, udaDef);
			break;
		default:
			result = false;
			break;
		}
		_cat.debug("result of compare uda value for doc(" +doc.getDocObjKey() + ") is " + result);
		return result;
	}

	/**
	 * Compares a user-ID attribute, possibly a comma list, against the threshold. The definition's
	 * class decides whether multiple selection is allowed, and BIA definitions are always single.
	 * The callers reach this only for type 4, which comes from a non-null definition. An empty
	 * value or threshold gives false, and "*" matches any non-empty value.
	 */
	private static boolean compareUserIDValue(String udaValue,
			String threshold, String tolerance, int operator, Object xdaDef) {
		UdaDef udaDef = null;
		SdaDef sdaDef = null;
		BiaDef biaDef = null;
		String sValue = "";
		boolean allowMultipleSelection = false;
		boolean result = false;

		int xdaDefType = computeXdaDefObjType(xdaDef);
		if (xdaDefType == UDA_DEF_TYPE) {
			udaDef = (UdaDef) xdaDef;
			allowMultipleSelection = udaDef.allowMultipleSelection();
		} else if (xdaDefType == SDA_DEF_TYPE) {
			sdaDef = (SdaDef) xdaDef;
			allowMultipleSelection = sdaDef.allowMultipleSelection();
		} else if (xdaDefType == BIA_DEF_TYPE) {
			biaDef = (BiaDef) xdaDef;
			allowMultipleSelection = false;
		} else {
			return result;
		}

		//no match if the value or the threshold is empty
		if (!((!udaValue.equals(""))&& (!threshold.equals("")))) {
			return result;    	
		}

		//returns match immediately if threshold is *
		if (threshold.equals("*")) {
			return true;
		}

		List udaValues = CtuUtil.makeTokens(udaValue, ",");
		List thresholds = CtuUtil.makeTokens(threshold, ",");

		switch (operator) {
		case 0:
			// Single selection is a substring test, so threshold "1" also matches value "12".
			// Multiple selection needs the same token count with every value token in the
			// threshold list, so "3,5" equals "5,3".
			if (!allowMultipleSelection) {
				result = (udaValue.indexOf(threshold) >= 0);
			} else {
				if (udaValues.size() != thresholds.size()) {
					result = false;
				} else {
					result = true;
					for (int i = 0; i < udaValues.size(); i++) {
						sValue = (String) udaValues.get(i);
						if (!thresholds.contains(sValue)) {
							result = false;
							break;
						}
					}
				}
			}
			break;
		case 5:
			// True when no value token equals the whole threshold string.
			result = !(udaValues.contains(threshold));
			break;
		case 6:
			//at least one selection in threshold needs to be in udaValue
			if (!allowMultipleSelection) {
				break;
			} else {
				if (udaValues.size() < thresholds.size()) {
					result = false;
				} else {
					for (int i = 0; i < thresholds.size(); i++) {
						sValue = (String) thresholds.get(i);
						if (udaValues.contains(sValue)) {
							result = true;
							break;
						}
					}
				}
			}
			break;
		case 7:
			//checks the selections in udaValue against threshold, the last one decides
			for (int i = 0; i < udaValues.size(); i++) {
				sValue = (String) udaValues.get(i);
				result = thresholds.contains(sValue);
			}					
			break;
		default:
			result = false;
			break;
		}
		return result;
	}

	/**
	 * Classifies by substring of the class name, checked in the order UDA, SDA, BIA; a class whose
	 * name has none of them gives -1, which the callers turn into false. A null argument throws
	 * NullPointerException at getClass.
	 */
	private static int computeXdaDefObjType(Object xdaDefObj) {
		int objType = -1;
		String className = xdaDefObj.getClass().getName();
		_cat.debug("compuate xdaDef object type: class name= " + className);
		if (className.indexOf("UdaDef") >= 0) {
			objType = UDA_DEF_TYPE;
		} else if (className.indexOf("SdaDef") >= 0) {
			objType = SDA_DEF_TYPE;
		} else if (className.indexOf("BiaDef") >= 0) {
			objType = BIA_DEF_TYPE;
		}
		return objType;
	}

	/**
	 * Same operator rules as compareUserIDValue, but there is no early exit on empty strings, and
	 * operator 8 is true when the value yields no tokens. As an example, operator 0 on a
	 * single-selection attribute with empty value and empty threshold returns true, since
	 * "".indexOf("") is 0.
	 */
	private static boolean compareSelectionValue(String udaValue,
			String threshold, String tolerance, int operator, Object xdaDef) {
		UdaDef udaDef = null;
		SdaDef sdaDef = null;
		BiaDef biaDef = null;
		boolean allowMultipleSelection = false;
		boolean result = false;

		int xdaDefType = computeXdaDefObjType(xdaDef);
		String sValue = "";
		if (xdaDefType == UDA_DEF_TYPE) {
			udaDef = (UdaDef) xdaDef;
			allowMultipleSelection = udaDef.allowMultipleSelection();
		} else if (xdaDefType == SDA_DEF_TYPE) {
			sdaDef = (SdaDef) xdaDef;
			allowMultipleSelection = sdaDef.allowMultipleSelection();
		} else if (xdaDefType == BIA_DEF_TYPE) {
			biaDef = (BiaDef) xdaDef;
			allowMultipleSelection = false;
		} else {
			return result;
		}

		//returns match immediately if threshold is *
		if (threshold.equals("*")) {
			return true;
		}

		List udaValues = CtuUtil.makeTokens(udaValue, ",");
		List thresholds = CtuUtil.makeTokens(threshold, ",");

		switch (operator) {
		case 0:
			_cat.debug("udaValue= " + udaValue + " , threshold= " + threshold);
			// Starts true so that, with multiple selection and equal token counts, only a value
			// token missing from the threshold can clear it.
			result = true;
			if (!allowMultipleSelection) {
				result = (udaValue.indexOf(threshold) >= 0);
			} else {
				if (udaValues.size() != thresholds.size()) {
					result = false;
				} else {
					for (int i = 0; i < udaValues.size(); i++) {
						sValue = (String) udaValues.get(i);
						if (!thresholds.contains(sValue)) {
							result = false;
							break;
						}
					}
				}
			}
			break;
		case 5:
			result = !(udaValues.contains(threshold));
			break;
		case 6:
			//at least one selection in threshold needs to be in udaValue
			if (!allowMultipleSelection) {
				break;
			} else {
				if (udaValues.size() < thresholds.size()) {
					result = false;
				} else {
					for (int i = 0; i < thresholds.size(); i++) {
						sValue = (String) thresholds.get(i);
						if (udaValues.contains(sValue)) {
							result = true;
							break;
						}
					}
				}
			}
			break;
		case 7:
			//checks the selections in udaValue against threshold, the last one decides
			for (int i = 0; i < udaValues.size(); i++) {
				sValue = (String) udaValues.get(i);
				result = thresholds.contains(sValue);
			}					
			break;
		case 8:
			result = udaValues.isEmpty();
			break;  

		}
		return result;
	}	
	
	/**
	 * An empty threshold matches every project status; otherwise the threshold must parse to the
	 * exact status key.
	 */
	static boolean compareProjState(ProjectBase proj, Condition cond) {
	    String threshold = cond.getThreshold();
	    int state_key = threshold.equals("") ? -1 : Integer.parseInt(threshold);
	    return  (state_key == -1) || (proj.getProjStatus() == state_key);
	}

	/**
	 * An empty or "*" threshold accepts any issue. Otherwise the issue must not be in workflow
	 * mode, and the threshold text must contain the decimal forms of both the type key and the
	 * state key as substrings; threshold "12;4" with type 2 and state 4 passes, since "2" occurs
	 * in "12".
	 */
	static boolean compareIssueSubSituation(Issue issue, Condition cond) {
        if (cond.getThreshold().isEmpty() || cond.getThreshold().equals("*")) {
            return true; 
        } else {
            return !issue.isWorkflowMode()
                    && cond.getThreshold().contains(String.valueOf(issue.getIssueTypeKey()))
                    && cond.getThreshold().contains(String.valueOf(issue.getIssueStateKey())); 
        }
	}
	
	
	// true if any of the attributes listed in the condition threshold changed
	static boolean isAnyOfThemChanged(UdaEnabled obj, UdaEnabled oldObj, Condition condition) {
		// Object type codes from TMServerUtil.computeObjType: 2 topic, 3 task, 6 document; any
		// other type returns false. A task whose set differs from the condition's set never counts
		// as changed.
		boolean result = false;
		int objType = TMServerUtil.computeObjType(obj);
		switch (objType) {
		case 2:
			result = isTopicUdaValueChanged((TopicBase)oldObj, (TopicBase)obj, condition);
			_cat.debug("topic(" + ((TopicBase)obj).getTopicObjKey() + ") uda(" + condition.getThreshold() + ") changed ? " + result);
			break;
		case 3:
			TaskBase oldTask = (TaskBase)oldObj;
			TaskBase newTask = (TaskBase)obj;	    
			if (condition.getUdaSet() != newTask.getUdaSet()) {
				break;
			}
			result = isAnyOfThisTaskChanged(oldTask, newTask, condition);
			_cat.debug("task(" + ((TaskBase)obj).getTaskObjKey() + ") attribute(" + condition.getThreshold() + ") changed ? " + result);
			break;
		case 6:
			result = isDocUdaValueChanged((Doc)oldObj, (Doc)obj, condition);
			_cat.debug("doc(" + ((Doc)obj).getDocObjKey() + ") uda(" + condition.getThreshold() + ") changed ? " + result);
			break;
		}
		return result;
	}

	/**
	 * Both null gives false and a topic with no old state counts as changed. Otherwise the owner
	 * keys are compared.
	 */
	private static boolean isTopicOwnerChanged(TopicBase oldTopic, TopicBase topic)
	{
		if (topic == null && oldTopic == null) {
			return false;
		}
		if (topic != null && oldTopic == null) {
			return true;
		}
		return (topic.getTopicOwnerKey() != oldTopic.getTopicOwnerKey());
	} //end of isTopicOwnerChanged
	
	/**
	 * Same rules as isTopicOwnerChanged, applied to the createdBy value.
	 */
	private static boolean isTopicCreatedBy(TopicBase oldTopic, TopicBase topic)
	{
		if (topic == null && oldTopic == null) {
			return false;
		}
		if (topic != null && oldTopic == null) {
			return true;
		}
		return (topic.getCreatedBy() != oldTopic.getCreatedBy());
	} 

	/**
	 * A null old value with a non-null new one counts as a change, since equals(null) is false;
	 * "a" against null gives true.
	 */
	private static boolean isValueChanged(String newValue, String oldValue)
	{
		// As for task UDAs and SDAs, a null new value is not a change.
		return newValue != null && !newValue.equals(oldValue);
	}

	/**
	 * The threshold lists column keys separated by commas. The loop returns true at the first
	 * changed topic UDA and false at the first key that is not a topic UDA. A token that fails to
	 * parse keeps the previous colKey, which is -1 before any success.
	 */
	private static boolean isTopicUdaValueChanged(TopicBase oldTopic, TopicBase topic, Condition cond)
	{
		int colKey = -1;
		boolean result = false;
		if (topic == null && oldTopic == null) {
			return false;
		}
		if (topic != null && oldTopic == null) {
			return true;
		}
		String threshold = cond.getThreshold();
		if (threshold == null || threshold.length() == 0) {
			return false;
		}
		List colKeys = CtuUtil.makeTokens(threshold, ",");
		for (int i = 0; i < colKeys.size(); i++) {
			try {
				colKey = Integer.parseInt((String)colKeys.get(i));
			} catch (NumberFormatException e) {
			}
			if (!ProjUda.isTopicUDA(colKey)) {
				return false;
			}
			result = isValueChanged(topic.getUdaValue(colKey), oldTopic.getUdaValue(colKey));
			if (result) {
				return result;
			}
		} //end of for
		return result;

	} //end of isTopicUdaValueChanged

	/**
	 * Rule keys are held as strings, so the rule key is matched by its decimal text; an empty or
	 * null list matches nothing.
	 */
	public static boolean isProjEmailNotifcationRule(Project proj, int ruleObjKey) {
	    List projEmailNotifyRuleObjKeys = proj.getProjBase().getEmailNotifyRuleKeys();
	    if (projEmailNotifyRuleObjKeys == null || projEmailNotifyRuleObjKeys.isEmpty())
	        return false;
	    
	    return projEmailNotifyRuleObjKeys.contains("" + ruleObjKey);
	}

	/**
	 * Each listed key is routed by range: below 0 skipped, 0 to 999 task UDA, 1000 to 9999 BIA,
	 * 10000 and up SDA. The first key that shows a change returns true; otherwise the last key's
	 * result is returned.
	 */
	private static boolean isAnyOfThisTaskChanged(TaskBase oldTask, TaskBase task, Condition condition)
	{
		boolean result = false;
		int colKey = -1;
		String threshold = condition.getThreshold();
		if (threshold == null || threshold.length() == 0) {
			return false;
		}
		List colKeys = CtuUtil.makeTokens(threshold, ",");
		for (int i = 0; i < colKeys.size(); i++) {
			try {
				colKey = Integer.parseInt((String)colKeys.get(i));
			} catch (NumberFormatException e) {
			}
			if (colKey < 0) {
				continue;
			}
			else if (colKey < 1000) {
				result = isTaskUdaValueChanged(oldTask, task, colKey);
			}
			else if (colKey < 10000) {
				result = isTaskBiaValueChanged(oldTask, task, colKey);
			}
			else {
				result = isTaskPdaValueChanged(oldTask, task, colKey);	      
			}
			if (result) {
				return result;
			}
		} //end of for
		return result;

	} //end of isAnyOfThisTaskChanged

	/**
	 * A new task with no old state counts as changed. A null new value is never a change, and a
	 * null old value with a non-null new one always is.
	 */
	private static boolean isTaskUdaValueChanged(TaskBase oldTask, TaskBase task, int colKey)
	{
		if (task == null && oldTask == null) {
			return false;
		}
		if (task != null && oldTask == null) {
			return true;
		}
		String udaValue = "";
		String udaOldValue = "";		
		udaValue = task.getUdaValue(colKey);
		udaOldValue = oldTask.getUdaValue(colKey);
		if (udaValue == null) {
			return false;
		}
		if (udaValue != null && udaOldValue == null) {
			return true;
		}
		boolean result = !udaValue.equals(udaOldValue);

		_cat.debug("task(" + task.getTaskObjKey() + ") uda" + colKey + "changed ? " + result);      
		return result;
	} //end of isTaskUdaValueChanged

	private static boolean isTaskPdaValueChanged(TaskBase oldTask, TaskBase task, int colKey)
	{
		if (task == null && oldTask == null) {
			return false;
		}
		if (task != null && oldTask == null) {
			return true;
		}
		// SDA keys carry a 10000 offset, so key 10005 reads SDA ref 5.
		int sdaRefNo = colKey - 10000;
		String newSdaValue = task.getSdaValue(sdaRefNo);
		String oldSdaValue = oldTask.getSdaValue(sdaRefNo);		

		if (newSdaValue == null) {
			return false;
		}
		if (oldSdaValue == null && newSdaValue != null) {
			return true;
		}
		boolean result =  !newSdaValue.equals(oldSdaValue);

		_cat.debug("task(" + task.getTaskObjKey() + ") pda" + colKey + "changed ? " + result);      
		return result;
	} //end of isTaskPdaValueChanged

	private static boolean isTaskBiaValueChanged(TaskBase oldTask, TaskBase task, int colKey)
	{
		if (task == null && oldTask == null) {
			return false;
		}
		if (task != null && oldTask == null) {
			return true;
		}
		boolean result = false;  
		// Keys 1007 and 1008 compare the owner key and state key directly; other BIA keys compare
		// their string values through isValueChanged.
		switch (colKey) {
		case 1007:
			result = isTaskOwnerChanged(oldTask, task);
			break;
		case 1008:
			result = isTaskStateChanged(oldTask, task);
			break;
		default:
			result = isValueChanged(task.getBiaValue(colKey), oldTask.getBiaValue(colKey));	    
		}//end of switch
		return result;
	} //end of isTaskBiaValueChanged
	
	private static boolean isTaskStateChanged(TaskBase oldTask, TaskBase task)
	{
		if (task == null && oldTask == null) {
			return false;
		}
		if (task != null && oldTask == null) {
			return true;
		}
		return (task.getStateKey() != oldTask.getStateKey());
	} //end of isTaskStateChanged	

	private static boolean isTaskOwnerChanged(TaskBase oldTask, TaskBase task) 
	{
		if (task == null && oldTask == null) {
			return false;
		}
		if (task != null && oldTask == null) {
			return true;
		}
		return (task.getTaskOwnerKey() != oldTask.getTaskOwnerKey());
	} //end of isTaskOwnerChanged

	/**
	 * Same loop as isTopicUdaValueChanged, but document keys are checked with ProjUda.isTaskUDA,
	 * so document UDAs share the task UDA key range.
	 */
	private static boolean isDocUdaValueChanged(Doc oldDoc, Doc doc, Condition cond)
	{
		boolean result = false;
		int colKey = -1;
		if (doc == null && oldDoc == null) {
			return false;
		}
		if (doc != null && oldDoc == null) {
			return true;
		}
		String threshold = cond.getThreshold();
		if (threshold == null || threshold.length() == 0) {
			return false;
		}
		List colKeys = CtuUtil.makeTokens(threshold, ",");
		for (int i = 0; i < colKeys.size(); i++) {
			try {
				colKey = Integer.parseInt((String)colKeys.get(i));
			} catch (NumberFormatException e) {
			}
			if (!ProjUda.isTaskUDA(colKey)) {
				return false;
			}
			result = isValueChanged(doc.getUdaValue(colKey), oldDoc.getUdaValue(colKey));
			if (result) {
				return result;
			}
		} //end of for
		return result;
	} //end of isDocUdaValueChanged
	
	/**
	 * Topic case codes: 106 new or any listed attribute changed, 107 new or state matches, 112 UDA
	 * value matches now, 117 created, 118 updated, 119 archived, 200 UDA value changed and
	 * matches. Any other code gives false.
	 */
	public static boolean matchCondition(int companyKey, TopicBase topic, TopicBase oldTopic, Condition cond, Project proj, CtuDate today) throws ServerException
	{
		if (cond == null) {
			return false;
		}
		_cat.debug("match topic with condition:"+cond.getCondObjKey()+" case on "+cond.getCaseOn());

		boolean result = false;
		ProjUda projUda = proj.getProjUda();
		int udaRefNo = cond.getUdaRefNo();
		int case_on = cond.getCaseOn();

		switch (case_on) {
		case 106:
			// a newly created topic always matches
			if (topic != null && oldTopic == null) {
				result = true;
				break;
			}	
			result = isAnyOfThemChanged(topic, oldTopic, cond);
			break;
		case 107:
			// a newly created topic always matches
			if (topic != null && oldTopic == null) {
				result = true;
				break;
			}	
			result = compareTopicState(topic, cond);
			break;
		case 112:
			if (!(ProjUda.isTopicUDA(udaRefNo))) {
				return result;
			}
			// Passing false means the UDA only has to match its current value, not to have
			// changed.
			result = compareTopicUdaValue(companyKey, oldTopic, topic, cond, projUda, false, today);
			break;
		case 117:
			result = ((topic != null) && (oldTopic == null)) ? true : false;
			break;
		case 118:
			result = ((topic != null) && (oldTopic != null)) ? true : false;
			break;
		case 119:
			result = (topic != null) ? topic.isArchived() : false;
			break;
		case 200:
		    if (!(ProjUda.isTopicUDA(udaRefNo)) && udaRefNo >= 2008 && udaRefNo <= 2000)
		        return result;
			result = compareTopicUdaValue(companyKey, oldTopic, topic, cond, projUda, true, today);
			break;
		default:
			result = false;
			break;
		}

		return result;
	}	 

	/**
	 * Entry point for any UDA-enabled object. The object type from computeObjType picks the
	 * overload: 1 project, 2 topic, 3 task, 6 document; -1 or a null condition gives false.
	 * validateObjectUDAFields runs first, so a condition on an attribute with no definition never
	 * matches.
	 */
	public static boolean matchCondition(int companyKey, UdaEnabled obj, UdaEnabled oldObj, Condition cond, Project proj, CtuDate today) throws ServerException
	{
		boolean result = false;
		int objType = TMServerUtil.computeObjType(obj);
		if (cond == null || objType == -1) {
			return false;
		}  
		// To validate object fields with notification definition
		if (!validateObjectUDAFields(proj, cond)) {
			return false;
		}
		switch (objType) {
		case 1:
			result = matchCondition((ProjectBase) obj, (ProjectBase) oldObj, cond);
			break;
		case 2:
			result = matchCondition(companyKey, (TopicBase) obj, (TopicBase) oldObj, cond, proj, today);
			break;
		case 3:
			result = matchCondition(companyKey, (TaskBase) obj, (TaskBase) oldObj, cond, proj, today);
			break;
		case 6:
			result = matchCondition(companyKey, (Doc) obj, (Doc) oldObj, cond, proj, today);
			break;
		}
		return result;
	}
	
	public static boolean matchCondition(ProjectBase proj, ProjectBase oldProj, Condition cond) throws ServerException
	{
		if (cond == null) {
			return false;
		}
		boolean result = false;
		int case_on = cond.getCaseOn();
		switch (case_on) {
		case 0:
			// Case 0 matches only creation.
			result = (oldProj == null) && proj != null;
			break;
		case 1:
			// A new project counts as a status change. Otherwise the old and new statuses are compared.
			result = oldProj == null || oldProj.getProjStatus() != proj.getProjStatus();
			if (result) {
				result = compareProjState(proj, cond);
			}
			break;

		}

		return result;
	}
	
    /**
     * Issue case codes: 122 created, 123 changed, 124 either, 125 state changed, 126 archived, 127
     * related. Codes 122 to 125 never fire for a related or self-archived issue, and 126 never
     * fires for a related one. The sub-situation filter runs only once the case has matched, since
     * && skips it when result is false.
     */
    public static boolean matchCondition(Issue issue, Issue oldIssue, Condition cond, boolean isRelated) throws ServerException {        
        
        if (cond == null) {
            return false;
        }
        boolean result = false;
        int case_on = cond.getCaseOn();
        switch (case_on) {
            case 122:
                if (isRelated || (issue != null && issue.isSelfArchived())) { // we don't notifiy related issues with new issue 
                    break;
                }
                result = (oldIssue == null) && issue != null;
                break;

            case 123:
                if (isRelated || (issue != null && issue.isSelfArchived())) { // we don't notifiy related issues with change issue 
                    break;
                }
                result = oldIssue != null && issue != null;
                break;
                
            case 124:
                if (isRelated || (issue != null && issue.isSelfArchived())) { // we don't notifiy related issues with new issue 
                    break;
                }
                result = (oldIssue == null) && issue != null || oldIssue != null && issue != null;
                break;
                
            case 125:
                if (isRelated || (issue != null && issue.isSelfArchived())) { // we don't notifiy related issues with new issue 
                    break;
                }
                // A new issue counts as a state change when its state key, or its workflow state
                // instance key in workflow mode, is non-zero. For an existing issue the key in use
                // is compared with the old one.
                if (oldIssue == null && issue != null) {
                    if (issue.isWorkflowMode()) {
                        result = issue.getWorkflowStateInstanceKey() != 0;
                    } else {
                        result = issue.getIssueStateKey() != 0;
                    }
                    break;
                }
                if (oldIssue != null && issue != null) {
                    if (issue.isWorkflowMode()) {
                        result = issue.getWorkflowStateInstanceKey() != oldIssue.getWorkflowStateInstanceKey();
                    } else {
                        result = issue.getIssueStateKey() != oldIssue.getIssueStateKey();
                    }
                }
                break;
                
            case 126:
                if (isRelated) { // we don't notifiy related issues with archived issue 
                    break;
                }
                result = (issue != null) ? issue.isSelfArchived() : false;
                break;
                
            case 127:
                result = isRelated;
                break;
                
            default:
                break;
        }
        return result && compareIssueSubSituation(issue, cond);
	}

	/**
	 * Codes 129 and 131 match a creation, codes 130 and 132 match anything else; all other codes
	 * give false.
	 */
	public static boolean matchCondition(Condition cond, boolean isCreate) throws ServerException{

		if (cond == null) {
			return false;
		}
		int case_on = cond.getCaseOn();
		switch (case_on) {
		case 129:
		case 131:

			return isCreate;

		case 130:
		case 132:
			return !isCreate;

		}

		return false;
	}
	
	public static boolean matchCondition(int companyKey, TaskBase task, TaskBase oldTask, Condition cond, Project proj, CtuDate today) throws ServerException
	{
		if (cond == null) {
			return false;
		}
		// TaskSet check
		if (cond.getUdaSet() != task.getUdaSet()) {
			return false;
		}
		_cat.debug("match task with condition:"+cond.getCondObjKey()+" case on "+cond.getCaseOn());

		boolean result = false;
		ProjUda projUda = proj.getProjUda();
		ProjSda projSda = proj.getProjSda();
		SdaDef sdaDef = null;
		int udaRefNo = cond.getUdaRefNo();
		int case_on = cond.getCaseOn();

		// Task case codes: 100 created; 101 parent unchanged; 102 state changed; 103 owner
		// changed; 104 and 109 task UDA with and without a change; 105 and 110 SDA with and
		// without a change; 106 any listed change; 107 state matches; 108 owner equals threshold;
		// 113 archived; 114 and 120 BIA; 128 parent changed.
		switch (case_on) {
		case 100:
			result = (task != null) && (oldTask == null);
			break;
		case 101:
			result = ((task != null) && (oldTask != null)) ? (task.getParentObjKey() == oldTask.getParentObjKey()) : false;
			break;
		case 102:
			/*
			   * if both newTask and oldTask is null, the trigger should
			   * not be fired.
			   */
		        if (task == null && oldTask == null){
			    result = false;
			    break;
			}

			// A new task counts as a state change when its state key is non-zero. That path skips
			// compareTaskState, so the threshold filters only changes to existing tasks.
			if (oldTask == null) {
				result = task.getStateKey() != 0;
				break;
			}
			result = task.getStateKey() != oldTask.getStateKey();
			if (result) {
				result = compareTaskState(task, cond);
			}
			break;
		case 103:
		        if (task == null){
			    result = false;
			    break;
			}			
		        if (oldTask == null){
				result = task.getTaskOwnerKey() != 0;
				break;
			}
		        result = task.getTaskOwnerKey() != oldTask.getTaskOwnerKey();
			break;
		case 104:
			if (!(ProjUda.isTaskUDA(udaRefNo))) {
				return result;
			}
			result = compareTaskUdaValue(companyKey, oldTask, task, cond, projUda, true, today);
			break;
		case 105:
			// SDA conditions need a ref number from 0 to 19 and an enabled definition in the
			// task's set; any other ref returns false.
			if (udaRefNo >= 0 && udaRefNo <= 19) {
				sdaDef = projSda.getSdaDef(task.getUdaSet(), udaRefNo);
				if ( sdaDef == null || !sdaDef.isEnabled()) {
					return result;
				}
	      		result = compareTaskSdaValue(companyKey, oldTask, task, cond, projSda, true, today);
	      		break;
	      	}
	      	return result;
		case 106:
			// a newly created task always matches
			if (task != null && oldTask == null) {
				result = true;
				break;
			}
			result = isAnyOfThemChanged(task, oldTask, cond);
			break;
		case 107:
			if (task == null) {
				result = false;
				break;
			}
			result = compareTaskState(task, cond);
			break;
		case 108:
			if (task == null) {
				result = false;
				break;
			}
			// The owner key is compared as decimal text, so threshold "42" matches owner 42 but "
			// 42" does not.
			result = ((task.getTaskOwnerKey() + "").equals(cond.getThreshold()));
			break;
		case 109:
			if (!(ProjUda.isTaskUDA(udaRefNo))) {
				return result;
			}
			result = compareTaskUdaValue(companyKey, oldTask, task, cond, projUda, false, today);
			break;
		case 110:
			if (udaRefNo >= 0 && udaRefNo <= 19) {
				sdaDef = projSda.getSdaDef(task.getUdaSet(), udaRefNo);
				if ( sdaDef == null || !sdaDef.isEnabled()) {
					return result;
				}
				result = compareTaskSdaValue(companyKey, oldTask, task, cond, projSda, false, today);
				break;
			}
			return result;
		case 113:
			result = (task != null) ? task.isArchived() : false;
			break;
		case 114:
			ProjBia projBia = proj.getProjBia();
            // BIA conditions need a task BIA ref with a definition in the project; the value is
            // tested without requiring a change.
            if (!ProjBia.isTaskBiaRefNo(udaRefNo) || projBia.getBiaDef(udaRefNo) == null) {
                return result;
            }
            result = compareTaskBiaValue(companyKey, oldTask, task, cond, projBia, false, today);
			break;
        case 120:
            ProjBia entProjBia = proj.getProjBia();
            if (!ProjBia.isTaskBiaRefNo(udaRefNo) || entProjBia.getBiaDef(udaRefNo) == null) {
                return result;
            }
            result = compareTaskBiaValue(companyKey, oldTask, task, cond, entProjBia, false, today);
            break;
        case 128:
            result = ((task != null) && (oldTask != null)) ? (task.getParentObjKey() != oldTask.getParentObjKey()) : false;
            break;
		}

		return result;
	}	

	/**
	 * Document case codes: 106 new or any listed UDA changed, 111 UDA value matches, 300 UDA value
	 * changed and matches. Any other code gives false.
	 */
	public static boolean matchCondition(int companyKey, Doc doc, Doc oldDoc, Condition cond, Project proj, CtuDate today) throws ServerException
	{
		if (cond == null) {
			return false;
		}

		_cat.debug("match doc with condition:"+cond.getCondObjKey()+" case on "+cond.getCaseOn());

		boolean result = false;
		ProjUda projUda = proj.getProjUda();
		int udaRefNo = cond.getUdaRefNo();
		int case_on = cond.getCaseOn();

		switch (case_on) {
		case 106:
			// a newly created document always matches
			if (doc != null && oldDoc == null) {
				result = true;
				break;
			}
			result = isAnyOfThemChanged(doc, oldDoc, cond);
			break;		
		case 111:
			if (!(ProjUda.isTaskUDA(udaRefNo))) {
				return result;
			}
			result = compareDocUdaValue(companyKey, oldDoc, doc, cond, projUda, false, today);
			break;
		case 300:
			if (!(ProjUda.isTaskUDA(udaRefNo))) {
				return result;
			}
			result = compareDocUdaValue(companyKey, oldDoc, doc, cond, projUda, true, today);
			break;
		default:
			result = false;
			break;
		}

		return result;
	}

    /**
     * Threshold "" or "," never matches and "*" always does. Otherwise a udaRefNo of -1 tests the
     * topic state and any other ref tests a topic UDA, without regard to change.
     */
    static boolean matchWsConditions(int companyKey, TopicBase topic, Condition cond, Project proj) throws ServerException
    {
        boolean result = false;
        String threshold = cond.getThreshold(); 
        if ("".equals(threshold))
        {
            result = false;
        } else if (",".equals(threshold))
        {
            return false;
        }else if ("*".equals(threshold))
        {
            result = true;       
        } else {

            //check state or uda (State should be uda_ref_no -1)
            boolean isProcess = (cond.getUdaRefNo() == -1);
            if (isProcess) {
                result = compareTopicState(topic, cond);
            } else {
                ProjUda projUda = proj.getProjUda();
                result = compareTopicUdaValue(companyKey, topic, cond, projUda, null);
            }
        }
        return result;
    }    
    
    /**
     * Same threshold rules as the topic version. A udaRefNo of -1 tests the task state and any
     * other ref tests a task UDA, with today computed at call time.
     */
    static boolean matchWsConditions(int companyKey, TaskBase task, Condition cond, Project proj) throws ServerException
    {
        boolean result = false;
        String threshold = cond.getThreshold(); 
        int udaRefNo = cond.getUdaRefNo();
        //check state or uda (State should be uda_ref_no -1)
        boolean isProcess = true;
        if (udaRefNo == -1) {
            isProcess = true;
        } else {
            isProcess = false;
        }
        if ("".equals(threshold))
        {
            result = false;
        } else if (",".equals(threshold))
        {
            return false;
        }else if ("*".equals(threshold))
        {
            result = true;       
        } else if (isProcess){
            result = compareTaskState(task, cond);
        } else {
            ProjUda projUda = proj.getProjUda();
            result = compareTaskUdaValue(companyKey, task, cond, projUda,null);
        }
        return result;
    }

	/**
	 * Negative refs need no definition. Case 110 or refs of 10000 and up need an SDA definition,
	 * with the 10000 offset removed, so 10004 looks up SDA 4. Refs below 1000 need a UDA
	 * definition. Refs from 1000 to 9999 pass without a lookup.
	 */
	private static boolean validateObjectUDAFields(Project project, Condition cond) {
		boolean result = true;
		int udaRefNo = cond.getUdaRefNo();
		int udaSet = cond.getUdaSet();
		cond.getOperator();
		if (udaRefNo < 0) {
			// Not for UDA fields
			return true;
		}
		// SDA fields
		if (cond.getCaseOn() == 110 || udaRefNo >= 10000) {
			int sdaRefNo = udaRefNo >= 10000 ? (udaRefNo - 10000) : udaRefNo;
			SdaDef sdaDef = project.getProjSda().getSdaDef(udaSet, sdaRefNo);
			if (sdaDef == null ) {
				result = false;
			} else {
				result = true;	
			}
		} else if (udaRefNo < 10000){
			if (udaRefNo < 1000) {
				UdaDef udaDef = project.getProjUda().getUdaDef(udaSet, udaRefNo);
				if (udaDef == null ) {
					result = false;
				} else {
					result = true;	
				}
			}
		}
		return result;
	}

}
