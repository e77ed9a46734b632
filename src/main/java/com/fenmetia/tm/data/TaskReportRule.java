/*
 * Holds one summary rule of a report for one udaRefNo: four Y/N flags saying whether to show the
 * sum, average, minimum and maximum. It is built from values or from a positional row. It is then
 * written into a FormSetting whose flag keys carry the udaRefNo, which keeps the keys of different
 * rules apart. Labels recorded by markLabel are marked under serial-suffixed names.
 */
package com.fenmetia.tm.data;

import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.servlet.FormBean;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.db.CtuResultSetAdapter;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.beanutils.PropertyUtilsBean;

public class TaskReportRule implements FormBean {
  private int reportKey;
  private int udaRefNo;
  private String doSum;
  private String doAvg;
  private String doMin;
  private String doMax;

  /**
   * Stores the arguments as given; null flags are kept and read as off by the show methods.
   */
  public TaskReportRule(int reportKey, int udaRefNo, String doSum, String doAvg, String doMin,
      String doMax) {
    this.reportKey = reportKey;
    this.udaRefNo = udaRefNo;
    this.doSum = doSum;
    this.doAvg = doAvg;
    this.doMin = doMin;
    this.doMax = doMax;
  }

  /**
   * Columns 1 to 6 are read by position, in the same order as the fields are assigned.
   */
  public TaskReportRule(ResultSet rs) throws SQLException {
    CtuResultSetAdapter _rs = new CtuResultSetAdapter(rs);
    reportKey = _rs.getInt(1);
    udaRefNo = _rs.getInt(2);
    doSum = _rs.getString(3);
    doAvg = _rs.getString(4);
    doMin = _rs.getString(5);
    doMax = _rs.getString(6);
  }

  public void toFormSetting(FormSetting fs) {
    // The flag keys end in "-" plus the number, so udaRefNo 7 gives do_sum-7 and do_max-7;
    // report_key and uda_ref_no carry no suffix.
    String suffix = "-" + Integer.toString(udaRefNo);
    fs.put("report_key", "" + reportKey);
    fs.put("uda_ref_no", "" + udaRefNo);
    fs.put("do_sum" + suffix, doSum);
    fs.put("do_avg" + suffix, doAvg);
    fs.put("do_min" + suffix, doMin);
    fs.put("do_max" + suffix, doMax);
    // Labels are named by computeInputColumnName, whose suffix is "_" plus the serial, not the "-"
    // plus udaRefNo used for the flag keys above.
    markFormSettingLabel(fs);
  }

  /**
   * Each of the four show methods is true only for exactly "Y"; null or any other text gives
   * false.
   */
  public boolean showSum() {
    return (doSum != null && doSum.equals("Y"));
  }

  public boolean showAvg() {
    return (doAvg != null && doAvg.equals("Y"));
  }

  public boolean showMin() {
    return (doMin != null && doMin.equals("Y"));
  }

  public boolean showMax() {
    return (doMax != null && doMax.equals("Y"));
  }

  public int getReportKey() {
    return reportKey;
  }

  public void setReportKey(int reportKey) {
    this.reportKey = reportKey;
  }

  public int getUdaRefNo() {
    return udaRefNo;
  }

  public void setUdaRefNo(int udaRefNo) {
    this.udaRefNo = udaRefNo;
  }

  /**
   * Flag getters return "" for null, so getValue and callers see empty text rather than null.
   */
  public String getDoSum() {
    return doSum == null ? "" : doSum;
  }

  public void setDoSum(String doSum) {
    this.doSum = doSum;
  }

  public String getDoAvg() {
    return doAvg == null ? "" : doAvg;
  }

  public void setDoAvg(String doAvg) {
    this.doAvg = doAvg;
  }

  public String getDoMin() {
    return doMin == null ? "" : doMin;
  }

  public void setDoMin(String doMin) {
    this.doMin = doMin;
  }

  public String getDoMax() {
    return doMax == null ? "" : doMax;
  }

  public void setDoMax(String doMax) {
    this.doMax = doMax;
  }

  private int beanSerialNumber = -1;

  public void setBeanSerialNumber(int serialNumber) {
    beanSerialNumber = serialNumber;
  }

  public int getBeanSerialNumber() {
    return beanSerialNumber;
  }

  private List<String> invalidFieldNames = new ArrayList<String>();

  public void markLabel(String name) {
    invalidFieldNames.add(name);
  }

  private void markFormSettingLabel(FormSetting fs) {
    for (String label : invalidFieldNames) {
      fs.markLabel(computeInputColumnName(label));
    }
  }

  private PropertyUtilsBean pUtil = new PropertyUtilsBean();

  /**
   * Returns the getter's text, or "" when the name is unknown, the getter fails, or the value is
   * null.
   */
  public String getValue(String name) {
    try {
      return pUtil.getSimpleProperty(this, name).toString();
    } catch (Exception e) {
      return "";
    }
  }

  /**
   * Serial -1 leaves the converted name bare; 0 or more appends "_" and the serial, e.g. "_3" for
   * serial 3.
   */
  private String computeInputColumnName(String propertyName) {
    if (beanSerialNumber < 0) {
      return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName);
    } else {
      return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName) + "_"
          + beanSerialNumber;
    }
  }

  public TaskReportRule() {}

}
