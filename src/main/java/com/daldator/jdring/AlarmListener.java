package com.daldator.jdring;

/**
 * Implementations receive each AlarmEntry at the moment its scheduled alarm activates.
 */
public interface AlarmListener {

  /**
   * Handles when a scheduled Alarm becomes Activated
   * @param aAlarmEntry the Alarm that activated
   */
  void handleAlarm(AlarmEntry aAlarmEntry);
  
}
