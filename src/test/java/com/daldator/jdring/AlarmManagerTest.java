package com.daldator.jdring;

import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class AlarmManagerTest {

  @Test
  void firesEntryOnTimerThreadAndDropsIt() throws Exception {
    Calendar at = new GregorianCalendar();
    at.add(Calendar.MINUTE, 2);
    CompletableFuture<AlarmEntry> fired = new CompletableFuture<>();
    AlarmEntry entry = new AlarmEntry(at.get(Calendar.MINUTE), at.get(Calendar.HOUR_OF_DAY),
        at.get(Calendar.DAY_OF_MONTH), at.get(Calendar.MONTH), -1, at.get(Calendar.YEAR), fired::complete);
    // Brings the computed time forward so the test need not wait two minutes.
    entry.alarmTime = System.currentTimeMillis() + 200;

    AlarmManager manager = new AlarmManager(true, "test_alarms");
    try {
      assertTrue(manager.addAlarm(entry));
      assertSame(entry, fired.get(5, TimeUnit.SECONDS));
      Thread.sleep(50);
      assertTrue(manager.getAllAlarms().isEmpty());
    } finally {
      manager.close();
    }
  }

  @Test
  void rejectsDateInThePast() {
    assertThrows(PastDateException.class, () -> new AlarmEntry(0, 9, 1, 0, -1, 2001, e -> { }));
  }
}
