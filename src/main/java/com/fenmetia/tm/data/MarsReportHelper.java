/*
 * Turns submitted form values for user-defined attributes into the strings stored for them.
 * processUdaInputValues walks the definitions and places each result by reference number.
 * processUdaInput builds the form key, checks that something was submitted, and hands off by type
 * code to a private helper. Date and time inputs are read from four suffixed sub-fields, user and
 * selection inputs become comma-wrapped lists, and some other codes are only trimmed. Problems are
 * recorded in the ValidationException passed down the calls, and a rejected selection list yields
 * null.
 */
package com.fenmetia.tm.data;

import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.app.AppUtil;
import com.fenmetia.tm.server.BasicValidation;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MarsReportHelper {
	private static final Logger _cat = 
	LoggerFactory.getLogger(MarsReportHelper.class);

	/**
	 * Returns size slots, with each definition's value at index udaRefNo - startRefNo; for example
	 * ref 7 with startRefNo 5 lands in slot 2. Definitions whose ref is below startRefNo are
	 * skipped, and slots no definition reaches stay null. size must be large enough for every
	 * remaining ref.
	 */
	public static String[] processUdaInputValues(int size, int startRefNo, List<UdaDef> udaOrder,
										FormSetting fs, ValidationException ve) throws ServerException {
		String[] values = new String[size];
		
		for(UdaDef udaDef : udaOrder) {
			int udaRefNo = udaDef.getUdaRefNo();
			int valuesIndex = udaRefNo - startRefNo;
			if(udaRefNo >= startRefNo){
				values[valuesIndex] = processUdaInput(udaDef, fs, ve);
			}
		}
		return values;
	}
	
    /**
     * When the form carries add_multi_task_seq, its value is appended to the key, so ref 7 with
     * sequence 3 reads "uda7_3" and otherwise "uda7". Returns null when none of the key, key_0 or
     * key_1 is present, and also for any type code the switch does not list.
     */
    public static String processUdaInput(UdaDef udaDef, FormSetting fs, ValidationException ve)
        throws ServerException {
        String newValue;
        int udaRefNo = udaDef.getUdaRefNo();
        String seqStr = (String) fs.get("add_multi_task_seq");
        String keyword = "";
        if (seqStr != null) {
            keyword = "_" + seqStr;
        }
        String key = "uda" + udaRefNo + keyword;
        // nothing was submitted for this uda
        if (!fs.containsKey(key) && !fs.containsKey(key + "_0")
            && !fs.containsKey(key + "_1")) {
            return null;
        }
        newValue = fs.getValue(key);

        // Codes 1, 8, 11 and 19 are trimmed and then passed through AppUtil.filterComma. Codes 2,
        // 6 and 17 are only trimmed.
        switch (udaDef.getUdaType()) {
        case 1:
        case 8:
        case 11:
        case 19:
            newValue = (newValue.trim());
            return AppUtil.filterComma(newValue);

        case 4:
            return processUdaUserID(key, newValue, fs, ve);

        case 5:
            return processUdaSelections(key, udaDef, newValue, fs, ve);

        case 3:
            return processUdaDate(key, fs, ve);
        case 12:
            return processUdaTime(key, fs, ve);

        case 2:
        case 6:
        case 17:
            return newValue.trim();
        default:
            return null;
        }
    }

	/**
	 * If all parts are empty, returns an empty string; empty or invalid parts 2 and 3 become "null".
	 */
	private static String processUdaDate(String key, FormSetting fs, ValidationException ve) {
		// Parts 0 and 1 are passed through as submitted. Only parts 2 and 3 are checked as
		// positive integers, each under its own sub-field key.
		String udaDate0 = fs.getValue(key + "_0");
		String udaDate1 = fs.getValue(key + "_1");
		String udaDate2 = fs.getValue(key + "_2");
		String udaDate3 = fs.getValue(key + "_3");
		if(_cat.isDebugEnabled()) {
			_cat.debug("process UDA Date is " + udaDate0 + ", " + udaDate1 + ", " + udaDate2 +", "+ udaDate3);
		}
		
		if (udaDate0.isEmpty() && udaDate1.isEmpty() && udaDate2.isEmpty() && udaDate3.isEmpty()) {
			return "";
		} else {
			if (!udaDate2.isEmpty()) {
				if (!BasicValidation.validatePositiveInteger(fs, key + "_2", udaDate2, false, true, ve, true,
						"msg.validation.need_positive_int", "msg.validation.need_positive_int", "msg.validation.need_positive_int")) {
					udaDate2 = "null";
				}
			} else {
				udaDate2 = "null";
			}
			if (!udaDate3.isEmpty()) {
				if (!BasicValidation.validatePositiveInteger(fs, key + "_3", udaDate3, false, true, ve, true,
						"msg.validation.need_positive_int", "msg.validation.need_positive_int", "msg.validation.need_positive_int")) {
					udaDate3 = "null";
				}
			} else {
				udaDate3 = "null";
			}
			// Always four comma-separated parts; for example "p", "q", "4" and "" give
			// "p,q,4,null".
			return udaDate0 + "," + udaDate1 + "," + udaDate2 + "," + udaDate3;
		}
	}
	
	/**
	 * If all parts are empty, returns an empty string; otherwise empty parts get default values
	 * and the result is "start,end" in minutes.
	 */
	private static String processUdaTime(String key, FormSetting fs, ValidationException ve) {
		String udaTime0 = fs.getValue(key + "_0");
		String udaTime1 = fs.getValue(key + "_1");
		String udaTime2 = fs.getValue(key + "_2");
		String udaTime3 = fs.getValue(key + "_3");
		if (udaTime0.isEmpty() && udaTime1.isEmpty() && udaTime2.isEmpty() && udaTime3.isEmpty()) {
			return "";
		} else {
			// The defaults for parts 0 and 2 start with four spaces because the parse below drops
			// the first four characters of those parts.
			if (udaTime0.isEmpty()) {
				udaTime0 = "    0";
			}
			if (udaTime1.isEmpty()) {
				udaTime1 = "0";
			}
			// The end falls back to 23:59 only when both end parts are empty. A single empty end
			// part becomes zero.
			if (udaTime2.isEmpty() && udaTime3.isEmpty()) {
				udaTime2 = "    23";
				udaTime3 = "59";
			} else if (udaTime2.isEmpty()) {
				udaTime2 = "    0";
			} else if (udaTime3.isEmpty()) {
				udaTime3 = "0";
			}
			// The result is hour times 60 plus minutes. For example "    9", "30", "    17" and ""
			// give 9*60+30 = 570 and 17*60+0 = 1020, returned as "570,1020". A part that does not
			// parse as an integer throws NumberFormatException.
			int startTime = Integer.parseInt(udaTime0.substring(4)) * 60 + Integer.parseInt(udaTime1);
			int endTime = Integer.parseInt(udaTime2.substring(4)) * 60 + Integer.parseInt(udaTime3);
			return startTime + "," + endTime;
		}
	}

	/**
	 * Every ID gets a comma before and after it, so tokens a and b give ",a,b,", and no tokens
	 * give an empty string. The IDs are not checked against any list here.
	 */
	private static String processUdaUserID(String key, String newValue, FormSetting fs, ValidationException ve) {
		List<String> userIDs = CtuUtil.makeTokens(newValue, ", ");
		StringBuilder buf = new StringBuilder();
		if (userIDs.size()>0) {
			buf.append(",");
		}
		for (String id : userIDs) {
			buf.append(id).append(',');
		}
		return buf.toString();
	}

	/**
	 * Accepted tokens keep their input order, wrapped as ",x,y,", and blank tokens are dropped.
	 * The first token missing from the definition's selection list adds uda_bad_selection to ve
	 * and returns null, discarding what was built so far.
	 */
	private static String processUdaSelections(String key, UdaDef udaDef, String newValue, FormSetting fs, ValidationException ve) {
		Object[] tokens = CtuUtil.makeTokens(newValue, ",").toArray();
		List<String> selections = udaDef.getSelectionArray();

		StringBuilder buf = new StringBuilder();
		if(tokens.length>0) {
			buf.append(",");
		}
		for (int i = 0; i < tokens.length; i++) {
			String token = (String) tokens[i];
			token = token.trim();
			if (token.length() == 0) {
				continue;
			}

			if(_cat.isDebugEnabled())
				_cat.debug("uda input token: " + token);

			// A repeated token is skipped, and the scan goes on with the tokens after it.
			boolean dup = false;
			// Each token is compared, trimmed, against every earlier token, so " x" after "x"
			// counts as a repeat.
			for (int k = 0; k < i; k++) {
				if (token.equals(((String) tokens[k]).trim())) {
					dup = true;
					break;
				}
			}
			if (dup)
				continue;

			if (!selections.contains(token)) {
				ve.addMessage(key, udaDef.getUdaName(), false,
						"msg.validation.uda_bad_selection");
				return null;
			}
			buf.append(token).append(',');
		}

		if(_cat.isDebugEnabled())
			_cat.debug("uda selections input value is " + buf);
		return buf.toString();
	}
}
