// Stand-in for com.daldator.jdring.AlarmManager of the JDRing alarm library (not served by Maven Central).
package com.daldator.jdring;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds pending AlarmEntry objects and, on its own timer thread, calls each entry's listener when
 * the entry's time comes. A one-time entry leaves the manager when it fires; a repeating one is
 * moved to its next time. close() stops the thread.
 */
public class AlarmManager {
  private static final Logger LOG = LoggerFactory.getLogger(AlarmManager.class);

  /** Pending entries, kept sorted by alarm time; the lock for all state. */
  private final List<AlarmEntry> entries = new ArrayList<>();
  private final Thread timer;
  private boolean closed = false;

  /**
   * Starts the timer thread under the given name; a daemon thread does not keep the JVM alive.
   */
  public AlarmManager(boolean isDaemon, String threadName) {
    timer = new Thread(this::runTimer, threadName);
    timer.setDaemon(isDaemon);
    timer.start();
  }

  /**
   * Schedules the entry. Returns false when the manager is closed or this very entry is already
   * scheduled.
   *
   * @throws PastDateException when the entry's time is already past
   */
  public boolean addAlarm(AlarmEntry entry) throws PastDateException {
    entry.checkAlarmTime();
    synchronized (entries) {
      if (closed || indexOf(entry) >= 0) {
        return false;
      }
      insertSorted(entry);
      entries.notifyAll();
      return true;
    }
  }

  /** Unschedules this very entry; true when it was pending. */
  public boolean removeAlarm(AlarmEntry entry) {
    synchronized (entries) {
      int i = indexOf(entry);
      if (i < 0) {
        return false;
      }
      entries.remove(i);
      entries.notifyAll();
      return true;
    }
  }

  public void removeAllAlarms() {
    synchronized (entries) {
      entries.clear();
      entries.notifyAll();
    }
  }

  /** True when a pending entry fires at the same moment as the given one. */
  public boolean containsAlarm(AlarmEntry entry) {
    synchronized (entries) {
      return entries.contains(entry);
    }
  }

  /** A copy of the pending entries, earliest first. */
  public List<AlarmEntry> getAllAlarms() {
    synchronized (entries) {
      return new ArrayList<>(entries);
    }
  }

  /** Drops all entries and stops the timer thread; later adds are refused. */
  public void close() {
    synchronized (entries) {
      closed = true;
      entries.clear();
      entries.notifyAll();
    }
  }

  private int indexOf(AlarmEntry entry) {
    for (int i = 0; i < entries.size(); i++) {
      if (entries.get(i) == entry) {
        return i;
      }
    }
    return -1;
  }

  private void insertSorted(AlarmEntry entry) {
    int pos = Collections.binarySearch(entries, entry);
    // Among equal times the new entry goes last, so entries at one moment fire in added order.
    if (pos < 0) {
      pos = -pos - 1;
    }
    while (pos < entries.size() && entries.get(pos).compareTo(entry) == 0) {
      pos++;
    }
    entries.add(pos, entry);
  }

  private void runTimer() {
    while (true) {
      AlarmEntry due;
      synchronized (entries) {
        while (true) {
          if (closed) {
            return;
          }
          long wait = entries.isEmpty() ? 0 : entries.get(0).alarmTime - System.currentTimeMillis();
          if (!entries.isEmpty() && wait <= 0) {
            break;
          }
          try {
            entries.wait(Math.max(wait, 0));
          } catch (InterruptedException e) {
            return;
          }
        }
        due = entries.remove(0);
        if (due.isRepeating()) {
          due.updateAlarmTime();
          if (due.alarmTime > 0) {
            insertSorted(due);
          }
        }
      }
      // The listener runs outside the lock, so it may add or remove alarms itself.
      try {
        due.listener.handleAlarm(due);
      } catch (RuntimeException e) {
        LOG.warn("alarm listener failed for " + due, e);
      }
    }
  }
}
