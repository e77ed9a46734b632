/*
 * Converts between java.sql.Timestamp and java.util.Date for JAXB binding, keeping the millisecond
 * time value in both directions.
 */
package com.fenmetia.tm.ws.rest;

import java.sql.Timestamp;
import java.util.Date;

import javax.xml.bind.annotation.adapters.XmlAdapter;

public class TimestampAdapter extends XmlAdapter<Date, java.sql.Timestamp> {

  public final
  Date marshal(
      java.sql.Timestamp v) {
    return new Date(v.getTime());
  }

  public final
  java.sql.Timestamp unmarshal(
      Date v) { 
    return new Timestamp(v.getTime());
  }

}
