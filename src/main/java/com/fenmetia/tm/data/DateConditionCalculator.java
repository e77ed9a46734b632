/*
 * Turns a search form's date fields into a from/to CtuDate pair. Explicit dates take precedence;
 * only when both are blank are the "within last N days" and "due in N days" counts used. The
 * two-argument parse then fills any end still empty with a given default.
 */
package com.fenmetia.tm.data;

import com.fenmetia.framework.common.CtuDate;

public class DateConditionCalculator {
	/**
	 * Bounds written as yyyymmdd integers.
	 */
	public static final int DEFAULT_FROMDATE = 19110101;
    public static final int DEFAULT_TODATE = 29991231;
    
	private String fromDateStr;
	private String toDateStr;
	private String withinLastDaysStr;
	private String dueInDaysStr;
	private CtuDate fromDate = new CtuDate();
	private CtuDate toDate = new CtuDate();
	
	public DateConditionCalculator(String fromDateStr, String toDateStr, String withinLastDaysStr, String dueInDaysStr) {
		this.fromDateStr = fromDateStr;
		this.toDateStr = toDateStr;
		this.withinLastDaysStr = withinLastDaysStr;
		this.dueInDaysStr = dueInDaysStr;
	}
	
	public void parse() {
		// All four strings must be non-null, with blank meaning ""; a non-numeric day count throws
		// NumberFormatException.
		if(fromDateStr.isEmpty() && toDateStr.isEmpty()) {//fromDate、toDate皆為空
			if(!dueInDaysStr.isEmpty()) {//若有指定離本日幾天內到期
				toDate.setToToday();//toDate先設為當日
				toDate.addDays(Integer.parseInt(dueInDaysStr));
			}
			if(!withinLastDaysStr.isEmpty()) {//若有指定離本日幾天內完成
				fromDate.setToToday();//fromDate先設為當日
				// Today counts as day one, so 7 moves fromDate back 6 days, a seven-day window
				// ending today.
				fromDate.addDays(Integer.parseInt(withinLastDaysStr) * -1 + 1);//因當日也算，故(Integer.parseInt(withinLastDaysStr) * -1 + 1)
			}
		}else {//fromDate、toDate至少一個不為空
			if(!fromDateStr.isEmpty()) {
				fromDate.setDate(fromDateStr);
			}
			if(!toDateStr.isEmpty()) {
				toDate.setDate(toDateStr);
			}
		}
	}
	
	public void parse(int defaultStartDate, int defaultEndDate) {
		parse();
        // Only ends that parse() left empty get defaults; explicit or relative dates are kept.
        if (fromDate.isEmpty()) {
            fromDate.setDate(defaultStartDate);
        }
        if (toDate.isEmpty()) {
            toDate.setDate(defaultEndDate);
        }
	}
	
	public CtuDate getFromDate() {
		return fromDate;
	}

	public void setFromDate(CtuDate fromDate) {
		this.fromDate = fromDate;
	}
	
	public CtuDate getToDate() {
		return toDate;
	}

	public void setToDate(CtuDate toDate) {
		this.toDate = toDate;
	}
}
