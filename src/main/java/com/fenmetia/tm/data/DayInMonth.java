/*
 * Encodes a monthly day rule in one integer: up to 31 is a fixed day, 32 to 99 is type 1, and 100
 * or more packs week*100+weekday. The constructors decode it into type, day, week and weekday for
 * form display, and processDayInMonth reads those form fields back and rebuilds the integer,
 * recording validation problems.
 */
package com.fenmetia.tm.data;

import com.fenmetia.framework.common.InvalidParameterServerException;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.server.BasicValidation;

public class DayInMonth
{
  private int _dayInMonthType;
  private int _day;
  private int _week;
  private int _weekday;

  public DayInMonth(int value)
  {
    setValue(value);
  }

  public DayInMonth(String value)
  {
    // Null or unparsable text falls back to 0, which decodes as type 0 with day 0.
    int i = 0;
    try { 
      i = Integer.parseInt(value); 
    }
    catch (Exception e) {
    }
    setValue(i);
  }

  private void setValue(int value)
  {
    // 305 gives type 2, week 3, weekday 5; 45 gives type 1; 15 gives type 0 with day 15, and zero
    // or negatives also land in type 0 as that day.
    if (value >= 100) {
      this._dayInMonthType = 2;
      this._week = (value / 100);
      this._weekday = (value % 100);
      this._day = 0;
    } else if (value > 31) {
      this._dayInMonthType = 1;
      this._day = 0;
      this._week = 0;
      this._weekday = 0;
    } else {
      this._dayInMonthType = 0;
      this._day = value;
      this._week = 0;
      this._weekday = 0;
    }
  }

  public int getDayInMonthType() {
    return this._dayInMonthType;
  }

  public int getDay() {
    return this._day;
  }

  public int getWeek() {
    return this._week;
  }

  public int getWeekday() {
    return this._weekday;
  }

  public void toFormSetting(FormSetting fs) {
    fs.put("day_in_month_type", "" + this._dayInMonthType);
    fs.put("day_in_month_day", "" + this._day);
    fs.put("day_in_month_week", "" + this._week);
    fs.put("day_in_month_weekday", "" + this._weekday);
  }

  public static void setDefaultToFormSetting(FormSetting fs)
  {
    fs.put("day_in_month_type", "0");
    fs.put("day_in_month_day", "1");
    fs.put("day_in_month_week", "");
    fs.put("day_in_month_weekday", "");
  }

  public static int processDayInMonth(FormSetting fs, ValidationException ve)
    throws ServerException
  {
    int dayInMonthType = fs.getInt("day_in_month_type", -1);
    int day = 0;
    switch (dayInMonthType) {
    case 0:
      BasicValidation.validatePositiveInteger(fs, "day_in_month_day", false, ve, false, "msg.validation.vaule_require", "msg.validation.value_must_be_positive", "msg.validation.value_must_be_int");

      // A failed validation is only recorded in ve, so the code goes on and reads the day with 1
      // as getInt's default.
      day = fs.getInt("day_in_month_day", 1);
      break;
    case 1:
      // 32 is the smallest value that decodes back to type 1.
      day = 32;
      break;
    case 2:
      int week = fs.getInt("day_in_month_week", -1);
      int weekday = fs.getInt("day_in_month_weekday", -1);

      // An out-of-range week or weekday throws at once instead of being added to ve.
      if ((week <= 0) || (week > 5) || (weekday <= 0) || (weekday > 7)) {
        throw new InvalidParameterServerException("invalid day in month week data");
      }

      day = week * 100 + weekday;
      break;
    // An unknown type adds a message, marks the label and returns 0.
    default:
      ve.addMessage("day_in_month_type", "msg.validation.need_day_in_month_type");
      fs.markLabel("day_in_month_type");
    }

    return day;
  }
}
