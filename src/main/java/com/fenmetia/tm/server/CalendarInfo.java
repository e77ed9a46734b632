/*
 * Sorts the events of one calendar view into per-slot lists or per-day flags, chosen by the range
 * code given at construction. Callers set the range, the reference date and, if needed, the first
 * and last dates, then call setEventInstanceList, which computes hourly slots (0), daily slots (1,
 * 2) or day-of-year marks (3) at once. Results are read through getEventInstanceListInSlot and the
 * getYearMark methods. The daily and yearly passes rely on the event list being sorted by
 * ascending date.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.tm.data.Event;
import com.fenmetia.tm.data.EventInstance;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CalendarInfo {

	private static final Logger _cat = LoggerFactory.getLogger(CalendarInfo.class);
	
	private int range;
	private CtuDate refDate;
	/**
	 * Period bounds; the one-date constructor sets both to refDate, and daily slot 0 stands for
	 * _firstDate.
	 */
	private CtuDate _firstDate;
	private CtuDate _lastDate;
	private List<EventInstance> _evInstanceList;
	
	/**
	 * Set only for range 3: index 0 is the first day of _firstDate's year, and 366 entries fit a
	 * leap year.
	 */
	private boolean[] _yearMarks = null;
	private boolean[] _yearMarksForHoliday = null;
	/**
	 * Event lists per slot for ranges 0-2; slots without events stay null.
	 */
	private List[] _evInstanceLists = null;
	
	/**
	 * Constructs an CalendarInfo info. 
	 * @param range the calendar range (0 hourly, 1 week, 2 month, 3 year)
	 * @param refDate the reference date
	 */
	public CalendarInfo(int range, CtuDate refDate) {
		this.range = range;
		this.refDate = refDate;
		_firstDate = refDate;
		_lastDate = refDate;
		_evInstanceList = null;
	}
	
	/**
	 * Constructs an CalendarInfo info. 
	 * @param range the calendar range (0 hourly, 1 week, 2 month, 3 year)
	 * @param refDate the reference date
	 * @param firstDate the first day of the first month or the first day in the first week
	 * @param lastDate the last day of the last month or the last day in the last week
	 */
	public CalendarInfo(int range, CtuDate refDate, CtuDate firstDate, CtuDate lastDate) {
		this.range = range;
		this.refDate = refDate;
		_firstDate = firstDate;
		_lastDate = lastDate;
		_evInstanceList = null;
	}
	
	public int getRange() {
		return this.range;
	}
	
	public void setFirstDate(CtuDate date) {
		_firstDate = date;
	}
	
	public void setLastDate(CtuDate date) {
		_lastDate = date;
	}
	
	public final CtuDate getRefDate() {
		return this.refDate;
	}
	
	public final CtuDate getFirstDate() {
		return _firstDate;
	}
	
	public final CtuDate getLastDate() {
		return _lastDate;
	}
	
	public void setEventInstanceList(List<EventInstance> evInstanceList) {
		_evInstanceList = evInstanceList;
		// Uses the dates as they are now, so setFirstDate and setLastDate must come first; a range
		// outside 0-3 computes nothing.
		switch (this.range) {
		case 0:
			generateHourlyInfo();
			break;
		
		case 1:
		case 2:
			generateDailyInfo();
			break;
			
		case 3:
			computeYearMarks();
			break;
		}
	}
	
	public List<EventInstance> getEventInstanceList() {
		return _evInstanceList;
	}
	
	
	/**
	 * Cursor over a date-sorted list: oldYYYYMMDD is 0 when fresh and 99999999 once the list is
	 * used up, a value above any real date that ends the scan loops. Entries of the other kind
	 * (holiday or not) are read from the iterator without moving the cursor value.
	 */
	private static class EventInstanceScan {
		private List<EventInstance> _eventInstanceList;
		private Iterator<EventInstance> it;
		private int oldYYYYMMDD;
		
		public EventInstanceScan(List<EventInstance> eventInstanceList) {
			_eventInstanceList = eventInstanceList;
			it = eventInstanceList.iterator();
			oldYYYYMMDD = 0;
		}
		
		private void rewind() {
			it = _eventInstanceList.iterator();
			oldYYYYMMDD = 0;
		}
		
		private void nextYYYYMMDD() {
			if (oldYYYYMMDD != 99999999 && it.hasNext()) {
				EventInstance ev = it.next();
				if (!ev.getEvent().getEventSummary().equals("tm_holiday")) {
					oldYYYYMMDD = ev.getDate().getYYYYMMDD();
				}
			} else {
				oldYYYYMMDD = 99999999;
			}
		}
		
		private void nextYYYYMMDD2() {
			if (oldYYYYMMDD != 99999999 && it.hasNext()) {
				EventInstance ev = it.next();
				if (ev.getEvent().getEventSummary().equals("tm_holiday")) {
					oldYYYYMMDD = ev.getDate().getYYYYMMDD();
				}
			} else {
				oldYYYYMMDD = 99999999;
			}
		}
		
		public boolean hasDate(int yyyymmdd) {
			// Any earlier query has moved the cursor, so each lookup rescans from the start,
			// costing up to one pass over the list per day.
			if (oldYYYYMMDD != 0) {
				rewind();
			}
			// E.g. with non-holiday entries on days 3 and 7 of a month, asking for day 5 reads 3,
			// then 7, stops there and returns false.
			while (oldYYYYMMDD < yyyymmdd) {
				nextYYYYMMDD();
			}
			return oldYYYYMMDD == yyyymmdd;
		}
		
		public boolean hasHoliday(int yyyymmdd) {
			if (oldYYYYMMDD != 0) {
				rewind();
			}
			while (oldYYYYMMDD < yyyymmdd) {
				nextYYYYMMDD2();
			}
			return oldYYYYMMDD == yyyymmdd;
		}
	}
	
	
	public boolean getYearMark(int dayInYear) {
		if (_yearMarks == null) {
			return false;
		}
		return _yearMarks[dayInYear];
	}
	
	public boolean getYearMarkForHoliday(int dayInYear) {
		// Both arrays are allocated together in computeYearMarks, so this null check covers both.
		if (_yearMarks == null) {
			return false;
		}
		return _yearMarksForHoliday[dayInYear];
	}
	
	private void computeYearMarks() {
		_yearMarks = new boolean[366];
		_yearMarksForHoliday = new boolean[366];
		EventInstanceScan eventScan = new EventInstanceScan(_evInstanceList);
		
		int y = _firstDate.getYear(); 
		int dayInYear = 0;
		int yyyyy = y * 10000;
		int m, d, daysInMonth;
		int yyyymmdd;
		for (m = 1; m<= 12; m++) {
			// Month m starts at y*10000 + m*100 and gains one before each day, so day d reads
			// y*10000 + m*100 + d; day 5 of month 3 adds 305.
			yyyymmdd = yyyyy + m*100;
			daysInMonth = CtuDate.getDaysInMonth(y,m);
			for (d=1; d <= daysInMonth; d++) {
				yyyymmdd++;
				_yearMarks[dayInYear] = eventScan.hasDate(yyyymmdd);
				_yearMarksForHoliday[dayInYear] = eventScan.hasHoliday(yyyymmdd);
				dayInYear++;
			}
		}
	}
	
	public List<EventInstance> getEventInstanceListInSlot(int i) {
		if (_evInstanceLists == null || i < 0 || i >= _evInstanceLists.length) {
			return null;
		} else {
			return _evInstanceLists[i];
		}
	}
	
	private void generateDailyInfo() {
		int size;
		// A week view has 7 slots, a month view 42 (six rows of seven days).
		if (this.range == 1) {
			size = 7;
		} else if (this.range == 2) {
			size = 42;
		} else {
			return;
		}
		
		if (_evInstanceList == null) {
			return;
		}
		
		_evInstanceLists = new List[size];
		Iterator<EventInstance> it = _evInstanceList.iterator();
		int i = 0;
		CtuDate tmpDate = _firstDate.clone();
		int yyyymmdd = tmpDate.getYYYYMMDD();
		int last_yyyymmdd = _lastDate.getYYYYMMDD();
		List<EventInstance> list = null;
		EventInstance ev;
		int yyyymmdd1;

		while (it.hasNext()) {
			ev = it.next();
			yyyymmdd1 = ev.getDate().getYYYYMMDD();
			// Skipping entries after the last date keeps i below size, provided the first-to-last
			// span covers no more than size days.
			if (yyyymmdd1 > last_yyyymmdd) {
				continue;
			}
			if (yyyymmdd1 < yyyymmdd) {
				// just ignore this entry because its date is before the current day
				list = null;
				continue;
			} else if (yyyymmdd1 == yyyymmdd) {
				if (list == null) {
					if (_cat.isDebugEnabled()) {
						_cat.debug("new list for day " + yyyymmdd);
					}
					list = new ArrayList<EventInstance>();
					_evInstanceLists[i] = list;
				}
				if (_cat.isDebugEnabled()) {
					_cat.debug("add event (a) for day " + yyyymmdd);
				}
				list.add(ev);
				continue;
			}
			
			// A later date: tmpDate steps one day per slot until it reaches the entry's day. E.g.
			// with entries on the first date and two days later, slot 0 gets the first, then i
			// goes 1, 2 and slot 2 gets a new list.
			tmpDate.setToNextDay();
			i++;
			while (tmpDate.getYYYYMMDD() < yyyymmdd1) {
				tmpDate.setToNextDay();
				i++;
			}
			if (_cat.isDebugEnabled()) {
				_cat.debug(" process date " + tmpDate.getYYYYMMDD() + " and index is " + i);
			}
			list = new ArrayList<EventInstance>();
			list.add(ev);
			yyyymmdd = yyyymmdd1;
			if (_cat.isDebugEnabled()) {
				_cat.debug("add event (b) for day " + yyyymmdd);
			}
			_evInstanceLists[i] = list; 
		}
	}
	
	private void generateHourlyInfo() {
		if (_evInstanceList == null) {
			return;
		}
		
		_evInstanceLists = new List[24];

		for (EventInstance ev: _evInstanceList) {
			Event event =  ev.getEvent();
			int hour = event.getStartTimeHour();
			// Hours outside 0-23 go to slot 0; each slot keeps the input order.
			if (hour < 0 || hour > 23) {
				hour = 0;
			}
			List<EventInstance> list = _evInstanceLists[hour];
			if (list == null) {
				list = new ArrayList<EventInstance>();
				_evInstanceLists[hour] = list;
			}
			list.add(ev);
		}
	}
}
