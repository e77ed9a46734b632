/*
 * Holds one domain's settings, taken from constructor arguments or from the first nine columns of
 * a result row, and answers questions about them: whether the status is active, which languages
 * the stored support number enables, and which time zone and language apply. The time zone,
 * language object and parsed support number are computed on first use and cached, so later setter
 * calls on their source strings do not change them. Callers also attach runtime state to the
 * object: a domain handler, a list of active company briefs and a flag that can be set but never
 * cleared.
 */
package com.fenmetia.tm.data;

import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.servlet.DomainHandler;
import com.fenmetia.framework.servlet.FormBean;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.servlet.HttpLanguage;
import com.fenmetia.tm.db.CtuResultSetAdapter;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.TimeZone;

import org.apache.commons.beanutils.PropertyUtilsBean;

public class Domain implements FormBean{

  private String domainID;
  private String domainName;
  private String domainType;
  private String domainStatus;
  private String language;
  private String languageSupport;
  private String timezoneID;
  private String domainShowCompanyList;
  private String companyLabel;
  public Domain(String domainID, String domainName, String domainType,
      String domainStatus, String language, String languageSupport,
      String timezoneID, String domainShowCompanyList, String companyLabel) {
    this.domainID = domainID;
    this.domainName = domainName;
    this.domainType = domainType;
    this.domainStatus = domainStatus;
    this.language = language;
    this.languageSupport = languageSupport;
    this.timezoneID = timezoneID;
    this.domainShowCompanyList = domainShowCompanyList;
    this.companyLabel = companyLabel;
  }


  /**
   * Reads the columns by position in the same order as the other constructor's parameters, so the
   * query feeding it must select them in exactly that order.
   */
  public Domain(ResultSet rs) throws SQLException {
    CtuResultSetAdapter _rs = new CtuResultSetAdapter(rs);

    domainID = _rs.getString(1);
    domainName = _rs.getString(2);
    domainType = _rs.getString(3);
    domainStatus = _rs.getString(4);
    language = _rs.getString(5);
    languageSupport = _rs.getString(6);
    timezoneID = _rs.getString(7);
    domainShowCompanyList = _rs.getString(8);
    companyLabel = _rs.getString(9);
  }

  private TimeZone _tz = null;
  /**
   * TimeZone.getTimeZone returns GMT for an ID it does not recognize; the result is cached, so a
   * later setTimezoneID does not change what this returns.
   */
  public TimeZone getTimeZone() {
    if (_tz == null)
        _tz = TimeZone.getTimeZone(timezoneID);
    return _tz;
  }
  private HttpLanguage _httpLanguage = null;
  /**
   * Converted once and then reused, so calling setLanguage after the first call has no effect
   * here.
   */
  public HttpLanguage getHttpLanguage() {
    if (_httpLanguage == null)
        _httpLanguage = HttpLanguage.toHttpLanguage(language);
    return _httpLanguage;
  }
  private boolean _testedToHaveMultipleCompanies = false;
  private long _languageSupport = 0;
  /**
   * A value of 0 doubles as "not parsed yet", so a stored "0", a null or a non-numeric string (its
   * NumberFormatException is swallowed) yields 0 and is parsed again on every call. Once a nonzero
   * value is cached, setLanguageSupport(String) no longer changes the language checks.
   */
  private long getLangSupport() {
    if (_languageSupport == 0) {
      try {
        _languageSupport = Long.parseLong(languageSupport);
      }
      catch(NumberFormatException ne) {
      }
    }
    return _languageSupport;
  }

  public void setTestedToHaveMultipleCompanies() {
    _testedToHaveMultipleCompanies = true;
  }
  public boolean getTestedToHaveMultipleCompanies() {
    return _testedToHaveMultipleCompanies;
  }
  /**
   * Only the exact status "A" counts as active; null or any other value makes isSuspended true.
   */
  public boolean isActive() {
    return "A".equals(domainStatus);
  }

  public boolean isSuspended() {
    return !this.isActive();
  }
  public void toFormSetting(FormSetting fs) {
    fs.put("domain_id", domainID );
    fs.put("domain_name" , domainName  );
    fs.put("domain_status", domainStatus );
    fs.put("timezone_id",timezoneID  );
    fs.put("language"   , language);
    fs.put("language_support" , languageSupport );
    fs.put("show_company_list" , domainShowCompanyList );
    fs.put("company_label", companyLabel);
    fs.put("domain_type", domainType);
  }

  public String toString() {
    return "Domain[" + domainID + "," + domainType + "," + domainStatus + "]";
  }

  private DomainHandler _dh = null;
  public void setDomainHandler(DomainHandler dh) {
    _dh = dh;
  }

  public DomainHandler getDomainHandler() {
    return _dh;
  }

  public boolean showCompanyList() {
    return domainShowCompanyList != null
      && domainShowCompanyList.equals("Y");
  }

  /**
   * Starts as an empty list; the setter replaces the reference itself, so the caller's list is
   * held directly and may be null, which isSingleActiveCompanyDomain tolerates.
   */
  private List<CompanyBrief> _activeCompanyBriefs = new LinkedList<>();
  public List getActiveCompanyBriefs(){
    return _activeCompanyBriefs;
  }

  public void setActiveCompanyBriefs(List<CompanyBrief> activeCompanies){
    _activeCompanyBriefs = activeCompanies;
  }
  public boolean isSingleActiveCompanyDomain() {
    return _activeCompanyBriefs != null && _activeCompanyBriefs.size() == 1;
  }

  /**
   * The support number is treated as a sum of 1 for English, 2 for GB and 4 for Big5. For example,
   * 5 = 4 + 1 enables English and Big5 but not GB. Values outside 1 to 7 enable no language.
   */
  public boolean isEnglishSupported() {
    return (getLangSupport() == 1 || getLangSupport() == 3 || getLangSupport() ==5 || getLangSupport() ==7);
  }

  /**
   * Big5 is on whenever the 4 part is present: 4, 5, 6 or 7.
   */
  public boolean isBig5Supported(){
    return (getLangSupport() ==4 ||getLangSupport() ==5 || getLangSupport() == 6 || getLangSupport() == 7);
  }

  /**
   * GB is on whenever the 2 part is present: 2, 3, 6 or 7.
   */
  public boolean isGbSupported(){
    return (getLangSupport() ==2 ||getLangSupport() == 3 || getLangSupport() == 6 || getLangSupport() == 7);
  }

  // 4: Big5, 2: GB, 1: English
  public boolean isLanguageSupport(int languageIndex){
    // Any index other than 4, 2 or 1, including a combined value such as 3, returns false.
    if ((languageIndex == 4 && isBig5Supported()) || (languageIndex == 2 && isGbSupported()) || (languageIndex == 1 && isEnglishSupported()))
      return true;
    else
      return false;
  }

  /**
   * True only for the single-language values 1, 2 or 4; a value of 0 or one that could not be
   * parsed gives false.
   */
  public boolean onlyOneLanguageSupported() {
    return (getLangSupport() == 1 || getLangSupport() == 4 ||getLangSupport() == 2);
  }
  
  /**
   * Overwrites the cached number directly, bypassing the string field; setting it to 0 makes the
   * next check parse the string again.
   */
  public void setLanguageSupport(long languageSupport){
    _languageSupport = languageSupport;
  }

  // Accessors

  public String getDomainID() {
    return domainID == null ? "" : domainID;
  }
  public void setDomainID(String domainID) {
    this.domainID = domainID;
  }

  public String getDomainName() {
    return domainName == null ? "" : domainName;
  }

  public void setDomainName(String domainName) {
    this.domainName = domainName;
  }

  public String getDomainType() {
    return domainType == null ? "" : domainType;
  }

  public void setDomainType(String domainType) {
    this.domainType = domainType;
  }

  public String getDomainStatus() {
    return domainStatus == null ? "" : domainStatus;
  }

  public void setDomainStatus(String domainStatus) {
    this.domainStatus = domainStatus;
  }

  public String getLanguage() {
    return language == null ? "" : language;
  }

  public void setLanguage(String language) {
    this.language = language;
  }

  public String getLanguageSupport() {
    return languageSupport == null ? "" : languageSupport;
  }

  public void setLanguageSupport(String languageSupport) {
    this.languageSupport = languageSupport;
  }

  public String getTimezoneID() {
    return timezoneID == null ? "" : timezoneID;
  }

  public void setTimezoneID(String timezoneID) {
    this.timezoneID = timezoneID;
  }

  public String getDomainShowCompanyList() {
    return domainShowCompanyList == null ? "" : domainShowCompanyList;
  }

  public void setDomainShowCompanyList(String domainShowCompanyList) {
    this.domainShowCompanyList = domainShowCompanyList;
  }
  
  public String getCompanyLabel() {
    return companyLabel == null ? "" : companyLabel;
  }

  public void setCompanyLabel(String companyLabel) {
    this.companyLabel = companyLabel;
  }

  private int beanSerialNumber = -1;
  public void setBeanSerialNumber(int serialNumber) {
    beanSerialNumber = serialNumber;
  }
  public int getBeanSerialNumber() {
    return beanSerialNumber;
  }

  private List<String> invalidFieldNames = new ArrayList<>();
  
  public void markLabel(String name) {
    invalidFieldNames.add(name);
  }
  
  private void markFormSettingLabel(FormSetting fs) {
    for(String label : invalidFieldNames) {
      fs.markLabel(computeInputColumnName(label));
    }
  }

  private PropertyUtilsBean pUtil = new PropertyUtilsBean();
  /**
   * Reads the named property through its getter. An unknown name, a failing getter or a null value
   * (whose toString throws) all end in the catch and give an empty string.
   */
  public String getValue(String name) {
    try {
      return pUtil.getSimpleProperty(this, name).toString();
    }
    catch(Exception e) {
      return "";
    }
  }
  private String computeInputColumnName(String propertyName) {
    if (beanSerialNumber < 0) {
      return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName);
    }
    return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName) + "_" + beanSerialNumber;
  }
  
  public Domain() {
  }
}
