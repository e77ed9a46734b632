// Stand-in for the Gantt chart library (com.csa.lgantt.model.ShowGanntTime), written from its callers.
package com.csa.lgantt.model;

import java.util.Calendar;
import java.util.Date;

/** The time scale of the chart: 0 days, 1 weeks, 2 months, 3 quarters, 4 years a tick. */
public class ShowGanntTime {
	private static final double[] PIXELS_PER_DAY = {20, 5, 2, 1, 0.3};
	private final int interval;

	public ShowGanntTime(int interval) {
		this.interval = interval < 0 || interval >= PIXELS_PER_DAY.length ? 0 : interval;
	}

	public double getPixelsPerDay() {
		return PIXELS_PER_DAY[interval];
	}

	/** The start of the tick that holds the date. */
	public Calendar tickStart(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		switch (interval) {
		case 1: c.set(Calendar.DAY_OF_WEEK, c.getFirstDayOfWeek()); break;
		case 2: c.set(Calendar.DAY_OF_MONTH, 1); break;
		case 3: c.set(Calendar.DAY_OF_MONTH, 1); c.set(Calendar.MONTH, c.get(Calendar.MONTH) / 3 * 3); break;
		case 4: c.set(Calendar.DAY_OF_YEAR, 1); break;
		default: break;
		}
		return c;
	}

	/** Moves the calendar to the next tick. */
	public void nextTick(Calendar c) {
		switch (interval) {
		case 1: c.add(Calendar.WEEK_OF_YEAR, 1); break;
		case 2: c.add(Calendar.MONTH, 1); break;
		case 3: c.add(Calendar.MONTH, 3); break;
		case 4: c.add(Calendar.YEAR, 1); break;
		default: c.add(Calendar.DAY_OF_MONTH, 1); break;
		}
	}

	/** The label of the tick that starts at c. */
	public String label(Calendar c) {
		switch (interval) {
		case 1: case 0: return (c.get(Calendar.MONTH) + 1) + "/" + c.get(Calendar.DAY_OF_MONTH);
		case 2: return c.get(Calendar.YEAR) + "/" + (c.get(Calendar.MONTH) + 1);
		case 3: return c.get(Calendar.YEAR) + " Q" + (c.get(Calendar.MONTH) / 3 + 1);
		default: return String.valueOf(c.get(Calendar.YEAR));
		}
	}
}
