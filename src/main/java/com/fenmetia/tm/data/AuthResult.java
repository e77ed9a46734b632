/*
 * Carries the outcome of an authentication: result and error codes, a message, the company, user
 * and project keys, a password-expiry flag and a comma-separated list of module names. The module
 * list is built either from a Company's module checks or, more narrowly, from a User's module
 * info, and each build replaces the previous string. As a FormBean it exports every readable bean
 * property as text into a FormSetting. Each entry goes under a column name derived from the
 * property name plus an optional serial suffix, and any labels recorded through markLabel are then
 * marked.
 */
package com.fenmetia.tm.data;

import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.servlet.FormBean;
import com.fenmetia.framework.servlet.FormSetting;

import java.beans.PropertyDescriptor;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.beanutils.PropertyUtilsBean;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AuthResult implements FormBean {
  private static final Logger LOG = LoggerFactory.getLogger(AuthResult.class);

  private int companyKey;
  private int hrProjObjKey;
  private int userKey;
  private int resultCode;
  private String resultMessage;
  private int errorCode;

  /**
   * <p>記錄使用者其所屬公司所被授權可使用的模組資訊</p>
   * <p>該值的內容為各授權模組之boolean property name</p>
   */
  private String allAvailableModules;

  private boolean passwordExpired;

  /**
   * Sets only resultCode; every other field keeps its default of 0, null or false.
   */
  public AuthResult(int inputResultCode) {
    resultCode = inputResultCode;
  }

  public AuthResult() {

  }

  public int getCompanyKey() {
    return companyKey;
  }

  public int getHrProjObjKey() {
    return hrProjObjKey;
  }

  public int getUserKey() {
    return userKey;
  }

  public int getResultCode() {
    return resultCode;
  }

  public String getResultMessage() {
    return resultMessage;
  }

  public int getErrorCode() {
    return errorCode;
  }

  public void setCompanyKey(int companyKey) {
    this.companyKey = companyKey;
  }

  public void setHrProjObjKey(int hrProjObjKey) {
    this.hrProjObjKey = hrProjObjKey;
  }

  public void setUserKey(int userKey) {
    this.userKey = userKey;
  }

  public void setResultCode(int statusCode) {
    this.resultCode = statusCode;
  }

  public void setResultMessage(String message) {
    this.resultMessage = message;
  }

  public void setErrorCode(int errorCode) {
    this.errorCode = errorCode;
  }

  /**
   * For implementations of the FormBean
   */

  private int beanSerialNumber = -1;

  /**
   * The default -1 means column names get no suffix; any value of 0 or more is appended as "_n" by
   * computeInputColumnName.
   */
  @Override
  public void setBeanSerialNumber(int serialNumber) {
    beanSerialNumber = serialNumber;
  }

  public int getBeanSerialNumber() {
    return beanSerialNumber;
  }

  /**
   * Property names recorded by markLabel, kept in call order with duplicates; they are turned into
   * column names only when toFormSetting runs.
   */
  private List<String> invalidFieldNames = new ArrayList<String>();

  @Override
  public void markLabel(String name) {
    invalidFieldNames.add(name);
  }

  /**
   * Uses the serial number current at call time, so a serial set after markLabel still changes the
   * marked column names.
   */
  private void markFormSettingLabel(FormSetting fs) {
    for (String label : invalidFieldNames) {
      fs.markLabel(computeInputColumnName(label));
    }
  }

  /**
   * Shared reflection helper, used both to list the bean's properties and to read one by name.
   */
  private PropertyUtilsBean pUtil = new PropertyUtilsBean();

  @Override
  public String getValue(String name) {
    String value = "";
    try {
      // Reads through the bean getter; an unknown property, a failing getter or a null value
      // (toString on null) all raise an exception and give "". A null resultMessage therefore
      // gives "", while a companyKey of 0 gives "0".
      value = pUtil.getSimpleProperty(this, name).toString();
    } catch (Exception e) {
      value = "";
    }
    return value;
  }

  private String computeInputColumnName(String propertyName) {
    // With serial 3 a property maps to its converted column name plus "_3"; with the default -1 no
    // suffix is added.
    if (beanSerialNumber < 0) {
      return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName);
    }
    return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName) + "_" + beanSerialNumber;
  }

  @Override
  public void toFormSetting(FormSetting fs) {
    try {
      // Properties are written in descriptor order; an exception partway leaves the entries
      // already put in fs, logs a warning and still goes on to mark labels.
      PropertyDescriptor[] descriptors = pUtil.getPropertyDescriptors(this);
      for (int i = 0; i < descriptors.length; i++) {
        String propertyName = descriptors[i].getName();
        String inputColumnName = computeInputColumnName(propertyName);
        String value = getValue(propertyName);
        fs.put(inputColumnName, value);
      }
    } catch (Exception e) {
      LOG.warn("Generate a FormSetting from a form bean fail!");
    }
    // Runs after the value export, so labels are marked even when that export failed.
    markFormSettingLabel(fs);
  }

  public String getAllAvailableModules() {
    return allAvailableModules;
  }

  public void setAllAvailableModules(String allAvailableModules) {
    this.allAvailableModules = allAvailableModules;
  }

  /**
   * <p>填入各項授權模組資訊到內部的allAvailableModules變數</p>
   */
  public void setAllAvailableModulesFromCompany(Company company) {
    StringBuilder modulesBuilder = new StringBuilder();
    if (company.hasAttendanceModule()) {
      modulesBuilder.append("hasAttendanceModule,");
    }
    if (company.hasFinanceModule()) {
      modulesBuilder.append("hasFinanceModule,");
    }
    if (company.hasPdfReviewAnnotationModule()) {
      modulesBuilder.append("hasPdfReviewAnnotationModule,");
    }
    if (company.hasDocExchangeModule()) {
      modulesBuilder.append("hasDocExchangeModule,");
    }
    if (company.hasWMModule()) {
      modulesBuilder.append("hasWMModule,");
    }
    if (company.hasTMModule()) {
      modulesBuilder.append("hasTMModule,");
    }
    if (company.hasRMModule()) {
      modulesBuilder.append("hasRMModule,");
    }
    if (company.hasPMModule()) {
      modulesBuilder.append("hasPMModule,");
    }
    if (company.hasKMModule()) {
      modulesBuilder.append("hasKMModule,");
    }
    if (company.hasDMModuleOnly()) {
      modulesBuilder.append("hasDMModuleOnly,");
    }
    if (company.hasDMModule()) {
      modulesBuilder.append("hasDMModule,");
    }
    if (company.hasAMModule()) {
      modulesBuilder.append("hasAMModule,");
    }
    if (company.hasBulletinModule()) {
      modulesBuilder.append("hasBulletinModule,");
    }
    if (company.hasDocDeliveryModule()) {
      modulesBuilder.append("hasDocDeliveryModule,");
    }
    if (company.hasDocReportModule()) {
      modulesBuilder.append("hasDocReportModule,");
    }
    if (company.hasDocSecurityModule()) {
      modulesBuilder.append("hasDocSecurityModule,");
    }
    if (company.hasWorkflowModule()) {
      modulesBuilder.append("hasWorkflowModule,");
    }
    if (company.hasMarsModule()) {
      modulesBuilder.append("hasMarsModule,");
    }
    if (company.hasMeetingModule()) {
      modulesBuilder.append("hasMeetingModule,");
    }
    if (company.hasDashboardModule()) {
      modulesBuilder.append("hasDashboardModule,");
    }
    if (company.hasPipModule()) {
      modulesBuilder.append("hasPipModule,");
    }
    if (company.hasSciProjModule()) {
      modulesBuilder.append("hasSciProjModule,");
    }
    if (company.hasDistributedDocServiceModule()) {
      modulesBuilder.append("hasDistributedDocServiceModule,");
    }
    if (company.hasWordFormModule()) {
      modulesBuilder.append("hasWordFormModule,");
    }

    // Drops the trailing comma; with no modules the builder stays empty and the stored value
    // becomes "" rather than null.
    if (modulesBuilder.length() > 0) {
      modulesBuilder.setLength(modulesBuilder.length() - 1);
    }

    setAllAvailableModules(modulesBuilder.toString());
  }

  /**
   * <p>填入使用者個別的授權模組Module資訊到內部的allAvailableModules變數</p>
   *
   * @param user 需要該使用者的授權
   */
  public void setAllAvailableModulesFromUser(User user) {
    StringBuilder modulesBuilder = new StringBuilder();

    UserModuleInfo moduleInfo = user.getUserModuleInfo();
    if (moduleInfo.isEWorksheetCU() || moduleInfo.isEWorksheetNU()) {
      modulesBuilder.append("hasWMModule,");
    }
    if (moduleInfo.isEpmCU() || moduleInfo.isEpmNU()) {
      modulesBuilder.append("hasPMModule,");
    }

    // Same trimming as the company version, leaving "" when the user has neither module.
    if (modulesBuilder.length() > 0) {
      modulesBuilder.setLength(modulesBuilder.length() - 1);
    }

    setAllAvailableModules(modulesBuilder.toString());
  }

  public void setPasswordExpired(boolean passwordExpired) {
    this.passwordExpired = passwordExpired;
  }

  public boolean isPasswordExpired() {
    return passwordExpired;
  }

}
