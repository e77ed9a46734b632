/*
 * Derives the event date window for a calendar range code from a reference date when constructed;
 * the window is fixed after that. Week (1) spans the week containing the date, month (2) widens
 * the month to whole weeks, year (3) covers its calendar year, and any other code leaves start and
 * end equal to the reference date.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.common.CtuDate;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CalendarParams {
	private static final Logger _cat = LoggerFactory.getLogger(CalendarParams.class);
	
	private final int range;
	private final CtuDate refDate;

	private CtuDate eventStartDate;
	private CtuDate eventEndDate;
	
	public CalendarParams(int range, CtuDate date) {
		this.range = range;
		this.refDate = date;
		this.eventStartDate = date;
		this.eventEndDate = date;
		computeDates();
	}
	
	public int getCalendarType() {
		return this.range;
	}
	
	public final CtuDate getRefDate() {
		return this.refDate;
	}
	
	public final CtuDate getStartDate() {
		return this.eventStartDate;
	}
	
	public final CtuDate getEndDate() {
		return this.eventEndDate;
	}
	
	private void computeDates() {
		switch (this.range) {
		case 1:
			// The in-place setters act on this clone rather than on refDate.
			eventStartDate = eventStartDate.clone();
			eventStartDate.setToFirstDayOfWeek();
			eventEndDate = eventStartDate.clone();
			eventEndDate.addDays(6);

			if (_cat.isDebugEnabled()) {
				_cat.debug("CAL_WEEK: ref=" + refDate + ", from " + eventStartDate + " to " + eventEndDate);
			}
			
			break;

		case 2:
			eventStartDate = eventStartDate.clone();
			eventStartDate.setToFirstDayOfMonthsLater(0);
			// The end is copied after moving to the first of the month but before the start is
			// pulled back to its week start, so the end stays based on the reference month.
			eventEndDate = eventStartDate.clone();
			eventStartDate.setToFirstDayOfWeek();
			eventEndDate.setToLastDayOfMonthsLater(0);
			eventEndDate.setToLastDayOfWeek();
			
			if (_cat.isDebugEnabled()) {
				_cat.debug("CAL_MONTH: ref = " + refDate + ", from " + eventStartDate + " to " + eventEndDate);
			}
			break;
			
		case 3:
			eventStartDate = eventStartDate.clone();
			eventStartDate.setToFirstDayOfYearsLater(0);
			eventEndDate = eventStartDate.clone();
			eventEndDate.setToLastDayOfYearsLater(0);
			break;
		}
	}
	
}
