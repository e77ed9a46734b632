// Stand-in for com.daldator.jdring.AlarmEntry of the JDRing alarm library (not served by Maven Central).
package com.daldator.jdring;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * One alarm: a cron-like time given by minute, hour, day of month, month (0-11), day of week
 * (Calendar.SUNDAY..SATURDAY) and year, where -1 in a field matches any value, plus the listener
 * to call when the time comes. An entry whose fields are all fixed fires once; one with a -1
 * field fires again at each later matching minute.
 */
public class AlarmEntry implements Comparable<AlarmEntry> {

  /** Searching further than this many days ahead gives up and leaves the entry in the past. */
  private static final int MAX_DAYS_AHEAD = 366 * 8;

  private final int minute;
  private final int hour;
  private final int dayOfMonth;
  private final int month;
  private final int dayOfWeek;
  private final int year;

  /** The listener told when this entry fires. */
  public final AlarmListener listener;

  /** Next firing time in epoch milliseconds, at the start of its minute. */
  long alarmTime;

  /**
   * Computes the first matching minute after now.
   *
   * @throws PastDateException when no matching minute lies ahead, e.g. a fixed date already past
   */
  public AlarmEntry(int minute, int hour, int dayOfMonth, int month, int dayOfWeek, int year,
      AlarmListener listener) throws PastDateException {
    this.minute = minute;
    this.hour = hour;
    this.dayOfMonth = dayOfMonth;
    this.month = month;
    this.dayOfWeek = dayOfWeek;
    this.year = year;
    this.listener = listener;
    updateAlarmTime();
    checkAlarmTime();
  }

  /**
   * Moves the alarm time to the first matching minute strictly after the current minute. When
   * none exists the time is set to 0, which checkAlarmTime reports as past.
   */
  public void updateAlarmTime() {
    Calendar now = new GregorianCalendar();
    Calendar day = new GregorianCalendar();
    day.set(Calendar.HOUR_OF_DAY, 0);
    day.set(Calendar.MINUTE, 0);
    day.set(Calendar.SECOND, 0);
    day.set(Calendar.MILLISECOND, 0);
    for (int i = 0; i < MAX_DAYS_AHEAD; i++, day.add(Calendar.DAY_OF_MONTH, 1)) {
      if (year != -1 && day.get(Calendar.YEAR) > year) {
        break;
      }
      if (!matches(year, day.get(Calendar.YEAR)) || !matches(month, day.get(Calendar.MONTH))
          || !matches(dayOfMonth, day.get(Calendar.DAY_OF_MONTH))
          || !matches(dayOfWeek, day.get(Calendar.DAY_OF_WEEK))) {
        continue;
      }
      for (int h = 0; h < 24; h++) {
        if (!matches(hour, h)) {
          continue;
        }
        for (int m = 0; m < 60; m++) {
          if (!matches(minute, m)) {
            continue;
          }
          Calendar candidate = (Calendar) day.clone();
          candidate.set(Calendar.HOUR_OF_DAY, h);
          candidate.set(Calendar.MINUTE, m);
          if (candidate.getTimeInMillis() > now.getTimeInMillis()) {
            alarmTime = candidate.getTimeInMillis();
            return;
          }
        }
      }
    }
    alarmTime = 0;
  }

  /**
   * @throws PastDateException when the alarm time is not after now
   */
  public void checkAlarmTime() throws PastDateException {
    if (alarmTime <= System.currentTimeMillis()) {
      throw new PastDateException();
    }
  }

  /** True when some field is -1, so the entry fires again after it fired. */
  boolean isRepeating() {
    return minute == -1 || hour == -1 || dayOfMonth == -1 || month == -1 || year == -1;
  }

  private static boolean matches(int field, int value) {
    return field == -1 || field == value;
  }

  /** Earlier alarm times first. */
  @Override
  public int compareTo(AlarmEntry other) {
    return Long.compare(alarmTime, other.alarmTime);
  }

  /** Entries are equal when they fire at the same moment. */
  @Override
  public boolean equals(Object o) {
    return o instanceof AlarmEntry && ((AlarmEntry) o).alarmTime == alarmTime;
  }

  @Override
  public int hashCode() {
    return Long.hashCode(alarmTime);
  }

  @Override
  public String toString() {
    return "AlarmEntry at " + new java.util.Date(alarmTime) + " for " + listener;
  }
}
