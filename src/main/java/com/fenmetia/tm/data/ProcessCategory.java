/*
 * Data bean for one process category row, with the same form-adapter code as ProcessBase. Besides
 * field access it derives three rules from the category key, suspended flag and process count:
 * whether the category can be deleted, whether it is exchangeable, and whether it is suspended or
 * active. Process also uses the static isExchangeable for its category check.
 */
package com.fenmetia.tm.data;

import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.servlet.FormBean;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.db.CtuResultSetAdapter;

import java.beans.PropertyDescriptor;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.beanutils.PropertyUtilsBean;

public class ProcessCategory implements FormBean {

  // bean
  private int companyKey;
  private int categoryKey;
  private int processCount;
  private String categoryName;
  private String isSuspendedFlag;

  /**
   * Keys 3, 6, 7 and 8 give false and all others give true, including zero and negative keys; key
   * 8 is not exchangeable yet lies outside the undeletable set below.
   */
  public static boolean isExchangeable(int key) {
    return !(key == 3
        || key == 6
        || key == 7
        || key == 8);
  }

  /**
   * Reads columns 1 to 5 of the current row in this order: company key, category key, process
   * count, name, suspended flag.
   */
  public ProcessCategory(ResultSet rs) throws SQLException {
    CtuResultSetAdapter _rs = new CtuResultSetAdapter(rs);

    companyKey = _rs.getInt(1);
    categoryKey = _rs.getInt(2);
    processCount = _rs.getInt(3);
    categoryName = _rs.getString(4);
    isSuspendedFlag = _rs.getString(5);
  }

  public boolean isSuspended() {
    return isSuspendedFlag.equals("Y");
  }

  /**
   * Only an exact N counts as active, so a flag that is neither Y nor N makes isSuspended and
   * isActivated both false.
   */
  public boolean isActivated() {
    return isSuspendedFlag.equals("N");
  }

  /**
   * Beyond keys 1 to 7, deletion needs a process count of exactly 0: key 9 with count 0 gives
   * true, and with count 2 gives false.
   */
  public boolean isDeletable() {
    // built-in categories can never be deleted
    if (categoryKey == 1
        || categoryKey == 2
        || categoryKey == 3
        || categoryKey == 4
        || categoryKey == 5
        || categoryKey == 6
        || categoryKey == 7) {
      return false;
    }
    return processCount == 0;
  }

  public boolean isExchangeable() {
    return ProcessCategory.isExchangeable(categoryKey);
  }

  public ProcessCategory() {
  }

  public int getCompanyKey() {
    return companyKey;
  }

  public void setCompanyKey(int companyKey) {
    this.companyKey = companyKey;
  }

  public int getCategoryKey() {
    return categoryKey;
  }

  public void setCategoryKey(int categoryKey) {
    this.categoryKey = categoryKey;
  }

  public int getProcessCount() {
    return processCount;
  }

  public void setProcessCount(int processCount) {
    this.processCount = processCount;
  }

  public String getCategoryName() {
    return categoryName == null ? "" : categoryName;
  }

  public void setCategoryName(String categoryName) {
    this.categoryName = categoryName;
  }

  public String getIsSuspendedFlag() {
    return isSuspendedFlag == null ? "" : isSuspendedFlag;
  }

  public void setIsSuspendedFlag(String isSuspendedFlag) {
    this.isSuspendedFlag = isSuspendedFlag;
  }

  // FormBean

  private int beanSerialNumber = -1;

  public void setBeanSerialNumber(int serialNumber) {
    this.beanSerialNumber = serialNumber;
  }

  public int getBeanSerialNumber() {
    return beanSerialNumber;
  }

  private List<String> invalidFieldNames = new ArrayList<>();

  public void markLabel(String name) {
    invalidFieldNames.add(name);
  }

  private void markFormSettingLabel(FormSetting fs) {
    for (String label : invalidFieldNames) {
      fs.markLabel(computeInputColumnName(label));
    }
  }

  private PropertyUtilsBean pUtil = new PropertyUtilsBean();

  public String getValue(String name) {
    try {
      return pUtil.getSimpleProperty(this, name).toString();
    } catch (Exception e) {
      return "";
    }
  }

  private String computeInputColumnName(String propertyName) {
    if (beanSerialNumber < 0) {
      return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName);
    }
    return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName)
        + "_"
        + beanSerialNumber;
  }

  /**
   * Works like ProcessBase.toFormSetting; here the introspected properties also include the
   * boolean suspended, activated, deletable and exchangeable accessors.
   */
  public void toFormSetting(FormSetting fs) {
    try {
      PropertyDescriptor[] descriptors = pUtil.getPropertyDescriptors(this);
      for (int i = 0; i < descriptors.length; i++) {
        String propertyName = descriptors[i].getName();
        String inputColumnName = computeInputColumnName(propertyName);
        fs.put(inputColumnName, getValue(propertyName));
      }
    } catch (Exception e) {
    }
    markFormSettingLabel(fs);
  }
}
