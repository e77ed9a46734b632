/*
 * Turns a CtuDate into a java.util.Date on the same calendar day but with the clock time of MPXJ's
 * default working morning start or default working afternoon end. Both methods read the hour,
 * minute, second and millisecond of that default through a calendar in the default time zone. They
 * copy these onto the day's date, replacing whatever time toDate produced.
 */
package com.fenmetia.tm.data.project.adapter.mspdiAdapter;

import com.fenmetia.framework.common.CtuDate;

import java.util.Calendar;
import java.util.GregorianCalendar;

class Util {
  public static java.util.Date ctuDate2StartOfDate(CtuDate ctuDate) {
    Calendar _default = new GregorianCalendar();
    _default.setTime(net.sf.mpxj.ProjectCalendar.DEFAULT_WORKING_MORNING.getStart());
    Calendar _ret = new GregorianCalendar();
    _ret.setTime(ctuDate.toDate());
    _ret.set(Calendar.HOUR_OF_DAY, _default.get(Calendar.HOUR_OF_DAY));
    _ret.set(Calendar.MINUTE, _default.get(Calendar.MINUTE));
    _ret.set(Calendar.SECOND, _default.get(Calendar.SECOND));
    _ret.set(Calendar.MILLISECOND, _default.get(Calendar.MILLISECOND));
    return _ret.getTime();
  }

  public static java.util.Date ctuDate2EndOfDate(CtuDate ctuDate) {
    Calendar _default = new GregorianCalendar();
    _default.setTime(net.sf.mpxj.ProjectCalendar.DEFAULT_WORKING_AFTERNOON.getEnd());
    Calendar _ret = new GregorianCalendar();
    _ret.setTime(ctuDate.toDate());
    _ret.set(Calendar.HOUR_OF_DAY, _default.get(Calendar.HOUR_OF_DAY));
    _ret.set(Calendar.MINUTE, _default.get(Calendar.MINUTE));
    _ret.set(Calendar.SECOND, _default.get(Calendar.SECOND));
    _ret.set(Calendar.MILLISECOND, _default.get(Calendar.MILLISECOND));
    return _ret.getTime();
  }
}
