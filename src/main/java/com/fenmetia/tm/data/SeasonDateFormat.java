package com.fenmetia.tm.data;

import java.text.DateFormat;
import java.text.FieldPosition;
import java.text.ParsePosition;
import java.util.Calendar;
import java.util.Date;

/**
 * Formats a date as its year and calendar quarter; any day in May, for example, gives "<year>/Q2".
 * A null date appends nothing. The quarter is taken from a default-zone Calendar.
 */
public class SeasonDateFormat extends DateFormat {
	private static final long serialVersionUID = 1L;

	@Override
	public StringBuffer format(Date date, StringBuffer toAppendTo,
			FieldPosition fieldPosition) {

		StringBuffer result = toAppendTo;
		if (date != null) {
			Calendar cal = Calendar.getInstance();
			cal.setTime(date);
			result.append(cal.get(Calendar.YEAR));
			result.append("/");
			
			switch (cal.get(Calendar.MONTH)) {
			case Calendar.JANUARY:
			case Calendar.FEBRUARY:
			case Calendar.MARCH:
				result.append("Q1");
				break;

			case Calendar.APRIL:
			case Calendar.MAY:
			case Calendar.JUNE:
				result.append("Q2");
				break;

			case Calendar.JULY:
			case Calendar.AUGUST:
			case Calendar.SEPTEMBER:
				result.append("Q3");
				break;

			case Calendar.OCTOBER:
			case Calendar.NOVEMBER:
			case Calendar.DECEMBER:
				result.append("Q4");
				break;
			}
		}
		return result;
	}

	@Override
	public Date parse(String source, ParsePosition pos) {
		return null;
	}
}
