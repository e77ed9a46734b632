/*
 * Holds one saved task report definition: its identity keys, query and attribute lists, Y/N
 * display flags, grouping and sorting, and an automatic email schedule. An instance is filled from
 * a database row by the positional ResultSet constructor, from the all-argument constructor, or
 * field by field through setters. Its values go into a FormSetting in two groups:
 * reportFormatToFormSetting copies the display options, and autoEmailInfoToFormSetting unpacks the
 * stored schedule, or setDefaultAutoEmailInfoToFormSetting writes a default one. The show methods
 * and isPublic turn flag strings into booleans, and the string getters return empty text in place
 * of null.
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

public class TaskReport implements FormBean {

  private int companyKey;
  private int userKey;
  private int projObjKey;
  private int udaSet;
  private int reportKey;
  private String reportName;
  private String query;
  private String taskAttrs;
  private String topicAttrs;
  private String format;
  /**
   * Send time packed as hours times 100 plus minutes, e.g. 1730 for 17:30;
   * autoEmailInfoToFormSetting unpacks it and treats a negative value as 0:00.
   */
  private int emailTime;
  /**
   * Decides how repeatModifier is read in autoEmailInfoToFormSetting: 2 reads it as a
   * comma-separated list, 3 as a DayInMonth value, and any other value ignores it.
   */
  private int repeatType;
  private String repeatModifier;
  private String emailTo;
  private String emailList;
  /**
   * Each show and public flag counts as on only when it holds exactly "Y".
   */
  private String showTaskIdFlag;
  private String showTaskDescFlag;
  private String showCreatedAtFlag;
  private String showCreatedByFlag;
  private String showLastModifiedAtFlag;
  private String showTopicOwner;
  private String showOwner;
  private String showState;
  private String showPath;
  private String showIsArchivedFlag;
  private String showTaskFilter;
  private String groupingAttrs;
  private String sortingAttrs;
  private String publicFlag;
  private String showWbsCode;
  private String showTaskStatus;

  /**
   * Stores every argument as given, without checks; null strings are kept and are hidden only
   * later by the getters.
   */
  public TaskReport(int companyKey, int userKey, int projObjKey, int udaSet, int reportKey,
      String reportName, String query, String taskAttrs,
      String topicAttrs, String format, int emailTime, int repeatType, String repeatModifier,
      String emailTo, String emailList, String showTaskIdFlag, String showTaskDescFlag,
      String showCreatedAtFlag, String showCreatedByFlag, String showLastModifiedAtFlag,
      String showTopicOwner, String showOwner, String showState, String showPath,
      String showIsArchivedFlag, String showTaskFilter,
      String groupingAttrs, String sortingAttrs, String publicFlag,
      String showWbsCode, String showTaskStatus) {
    this.companyKey = companyKey;
    this.userKey = userKey;
    this.projObjKey = projObjKey;
    this.udaSet = udaSet;
    this.reportKey = reportKey;
    this.reportName = reportName;
    this.query = query;
    this.taskAttrs = taskAttrs;
    this.topicAttrs = topicAttrs;
    this.format = format;
    this.emailTime = emailTime;
    this.repeatType = repeatType;
    this.repeatModifier = repeatModifier;
    this.emailTo = emailTo;
    this.emailList = emailList;
    this.showTaskIdFlag = showTaskIdFlag;
    this.showTaskDescFlag = showTaskDescFlag;
    this.showCreatedAtFlag = showCreatedAtFlag;
    this.showCreatedByFlag = showCreatedByFlag;
    this.showLastModifiedAtFlag = showLastModifiedAtFlag;
    this.showTopicOwner = showTopicOwner;
    this.showOwner = showOwner;
    this.showState = showState;
    this.showPath = showPath;
    this.showIsArchivedFlag = showIsArchivedFlag;
    this.showTaskFilter = showTaskFilter;
    this.groupingAttrs = groupingAttrs;
    this.sortingAttrs = sortingAttrs;
    this.publicFlag = publicFlag;
    this.showWbsCode = showWbsCode;
    this.showTaskStatus = showTaskStatus;
  }

  /**
   * Reads columns 1 to 31 by position, so the query that produced the row must select them in
   * exactly the order the fields are assigned below; a column out of place lands in the wrong
   * field.
   */
  public TaskReport(ResultSet rs) throws SQLException {
    CtuResultSetAdapter _rs = new CtuResultSetAdapter(rs);
    companyKey = _rs.getInt(1);
    userKey = _rs.getInt(2);
    projObjKey = _rs.getInt(3);
    udaSet = _rs.getInt(4);
    reportKey = _rs.getInt(5);
    reportName = _rs.getString(6);
    query = _rs.getString(7);
    taskAttrs = _rs.getString(8);
    topicAttrs = _rs.getString(9);
    format = _rs.getString(10);
    emailTime = _rs.getInt(11);
    repeatType = _rs.getInt(12);
    repeatModifier = _rs.getString(13);
    emailTo = _rs.getString(14);
    emailList = _rs.getString(15);
    showTaskIdFlag = _rs.getString(16);
    showTaskDescFlag = _rs.getString(17);
    showCreatedAtFlag = _rs.getString(18);
    showCreatedByFlag = _rs.getString(19);
    showLastModifiedAtFlag = _rs.getString(20);
    showTopicOwner = _rs.getString(21);
    showOwner = _rs.getString(22);
    showState = _rs.getString(23);
    showPath = _rs.getString(24);
    showIsArchivedFlag = _rs.getString(25);
    showTaskFilter = _rs.getString(26);
    groupingAttrs = _rs.getString(27);
    sortingAttrs = _rs.getString(28);
    publicFlag = _rs.getString(29);
    showWbsCode = _rs.getString(30);
    showTaskStatus = _rs.getString(31);
  }

  /**
   * Writes nothing; this class puts its form values through reportFormatToFormSetting and the two
   * email methods instead.
   */
  @Override
  public void toFormSetting(FormSetting fs) {}

  /**
   * This method will put the report format and options to the form settings.
   * 
   * @param fs a FormSetting object.
   */
  public void reportFormatToFormSetting(FormSetting fs) {
    // Sixteen options go in unconverted, so a null field reaches fs.put as null. Most keys are
    // snake_case, but showWbsCode and showPath keep the property spelling, and showTaskFilter and
    // showTaskStatus are not written here.
    fs.put("task_attrs", taskAttrs);
    fs.put("topic_attrs", topicAttrs);
    fs.put("format", format);
    fs.put("show_task_id", showTaskIdFlag);
    fs.put("show_task_desc", showTaskDescFlag);
    fs.put("show_created_at", showCreatedAtFlag);
    fs.put("show_created_by", showCreatedByFlag);
    fs.put("show_last_modified_at", showLastModifiedAtFlag);
    fs.put("show_is_archived", showIsArchivedFlag);
    fs.put("show_topic_owner", showTopicOwner);
    fs.put("show_owner", showOwner);
    fs.put("show_state", showState);
    fs.put("grouping_attrs", groupingAttrs);
    fs.put("sorting_attrs", sortingAttrs);
    fs.put("showWbsCode", showWbsCode);
    fs.put("showPath", showPath);
  }

  /**
   * Reads no fields of this object: it writes time 0:00, repeat_type 1, email_to 4 and an empty
   * address list, then lets DayInMonth write its own defaults.
   */
  public void setDefaultAutoEmailInfoToFormSetting(FormSetting fs) {
    fs.put("email_time_hh", "0");
    fs.put("email_time_mm", "0");
    fs.put("repeat_type", Integer.toString(1));
    fs.put("email_to", Integer.toString(4));
    fs.put("email_list", "");
    DayInMonth.setDefaultToFormSetting(fs);
  }

  /**
   * Writes the same schedule keys as setDefaultAutoEmailInfoToFormSetting, but takes their values
   * from the stored fields.
   */
  public void autoEmailInfoToFormSetting(FormSetting fs) {
    int emailTimeHour = 0;
    int emailTimeMinute = 0;
    // emailTime is encoded as HHMM
    if (emailTime >= 0) {
      // For 1730 this gives hour 17 and minute 30; the % 24 wraps the hour, so 2530 shows as hour
      // 1.
      emailTimeHour = emailTime / 100 % 24;
      emailTimeMinute = emailTime % 100;
    }
    fs.put("email_time_hh", Integer.toString(emailTimeHour));
    fs.put("email_time_mm", Integer.toString(emailTimeMinute));

    // repeat_type is always written; only types 2 and 3 also write modifier keys.
    fs.put("repeat_type", "" + repeatType);
    switch (repeatType) {
      case 2:
        fs.putCommaSeparatedStrings("repeat_weekday", repeatModifier);
        break;
      case 3:
        // Builds a DayInMonth from the modifier string and lets it write its own keys.
        DayInMonth dayInMonth = new DayInMonth(repeatModifier);
        dayInMonth.toFormSetting(fs);
        break;
      default:
        break;
    }

    // email_to is passed as comma-separated text, as the weekdays are, while email_list goes in as
    // one string.
    fs.putCommaSeparatedStrings("email_to", emailTo);
    fs.put("email_list", emailList);
  }
  
  /**
   * Only exactly "Y" gives true; null, "N", lowercase "y" or any other text gives false.
   */
  public boolean showTaskID(){
      return (showTaskIdFlag!=null && showTaskIdFlag.equals("Y"));
  }
  
  public boolean showTaskDesc(){
      return (showTaskDescFlag!=null && showTaskDescFlag.equals("Y"));
  }
  
  public boolean showCreatedAt(){
      return (showCreatedAtFlag!=null && showCreatedAtFlag.equals("Y"));
  }
  
  public boolean showCreatedBy(){
      return (showCreatedByFlag!=null && showCreatedByFlag.equals("Y"));
  }
  
  public boolean showLastModifiedAt(){
      return (showLastModifiedAtFlag!=null && showLastModifiedAtFlag.equals("Y"));
  }
  
  public boolean showIsArchivedFlag(){
      return (showIsArchivedFlag!=null && showIsArchivedFlag.equals("Y"));
  }
  
   public boolean showTopicOwner(){
      return (showTopicOwner!=null && showTopicOwner.equals("Y"));
  }
   
   public boolean showOwner(){
      return (showOwner!=null && showOwner.equals("Y"));
  }
  
  public boolean showState(){
      return (showState!=null && showState.equals("Y"));
  }
  
  /**
   * Same "Y" rule; as a boolean is-getter it also gives the bean a property named public that
   * getValue can read.
   */
  public boolean isPublic(){
      return (publicFlag!=null && publicFlag.equals("Y"));
  }

  public int getCompanyKey() {
    return companyKey;
  }

  public void setCompanyKey(int companyKey) {
    this.companyKey = companyKey;
  }

  public int getUserKey() {
    return userKey;
  }

  public void setUserKey(int userKey) {
    this.userKey = userKey;
  }

  public int getProjObjKey() {
    return projObjKey;
  }

  public void setProjObjKey(int projObjKey) {
    this.projObjKey = projObjKey;
  }

  public int getUdaSet() {
    return udaSet;
  }

  public void setUdaSet(int udaSet) {
    this.udaSet = udaSet;
  }

  public int getReportKey() {
    return reportKey;
  }

  public void setReportKey(int reportKey) {
    this.reportKey = reportKey;
  }

  /**
   * Each String getter returns "" for null, so callers and getValue never see null text, while the
   * setters still accept null into the field.
   */
  public String getReportName() {
    return reportName == null ? "" : reportName;
  }

  public void setReportName(String reportName) {
    this.reportName = reportName;
  }

  public String getQuery() {
    return query == null ? "" : query;
  }

  public void setQuery(String query) {
    this.query = query;
  }

  public String getTaskAttrs() {
    return taskAttrs == null ? "" : taskAttrs;
  }

  public void setTaskAttrs(String taskAttrs) {
    this.taskAttrs = taskAttrs;
  }

  public String getTopicAttrs() {
    return topicAttrs == null ? "" : topicAttrs;
  }

  public void setTopicAttrs(String topicAttrs) {
    this.topicAttrs = topicAttrs;
  }

  public String getFormat() {
    return format == null ? "" : format;
  }

  public void setFormat(String format) {
    this.format = format;
  }

  public int getEmailTime() {
    return emailTime;
  }

  public void setEmailTime(int emailTime) {
    this.emailTime = emailTime;
  }

  public int getRepeatType() {
    return repeatType;
  }

  public void setRepeatType(int repeatType) {
    this.repeatType = repeatType;
  }

  public String getRepeatModifier() {
    return repeatModifier == null ? "" : repeatModifier;
  }

  public void setRepeatModifier(String repeatModifier) {
    this.repeatModifier = repeatModifier;
  }

  public String getEmailTo() {
    return emailTo == null ? "" : emailTo;
  }

  public void setEmailTo(String emailTo) {
    this.emailTo = emailTo;
  }

  public String getEmailList() {
    return emailList == null ? "" : emailList;
  }

  public void setEmailList(String emailList) {
    this.emailList = emailList;
  }

  public String getShowTaskIdFlag() {
    return showTaskIdFlag == null ? "" : showTaskIdFlag;
  }

  public void setShowTaskIdFlag(String showTaskIdFlag) {
    this.showTaskIdFlag = showTaskIdFlag;
  }

  public String getShowTaskDescFlag() {
    return showTaskDescFlag == null ? "" : showTaskDescFlag;
  }

  public void setShowTaskDescFlag(String showTaskDescFlag) {
    this.showTaskDescFlag = showTaskDescFlag;
  }

  public String getShowCreatedAtFlag() {
    return showCreatedAtFlag == null ? "" : showCreatedAtFlag;
  }

  public void setShowCreatedAtFlag(String showCreatedAtFlag) {
    this.showCreatedAtFlag = showCreatedAtFlag;
  }

  public String getShowCreatedByFlag() {
    return showCreatedByFlag == null ? "" : showCreatedByFlag;
  }

  public void setShowCreatedByFlag(String showCreatedByFlag) {
    this.showCreatedByFlag = showCreatedByFlag;
  }

  public String getShowLastModifiedAtFlag() {
    return showLastModifiedAtFlag == null ? "" : showLastModifiedAtFlag;
  }

  public void setShowLastModifiedAtFlag(String showLastModifiedAtFlag) {
    this.showLastModifiedAtFlag = showLastModifiedAtFlag;
  }
  
  public String getShowTopicOwner() {
    return showTopicOwner == null ? "" : showTopicOwner;
  }

  public void setShowTopicOwner(String showTopicOwner) {
    this.showTopicOwner = showTopicOwner;
  }
  
  public String getShowOwner() {
    return showOwner == null ? "" : showOwner;
  }

  public void setShowOwner(String showOwner) {
    this.showOwner = showOwner;
  }
  
  public String getShowState() {
    return showState == null ? "" : showState;
  }

  public void setShowState(String showState) {
    this.showState = showState;
  }

  public String getShowPath() {
    return showPath == null ? "" : showPath;
  }

  public void setShowPath(String showPath) {
    this.showPath = showPath;
  }

  public String getShowIsArchivedFlag() {
    return showIsArchivedFlag == null ? "" : showIsArchivedFlag;
  }
  
  public void setShowIsArchivedFlag(String showIsArchivedFlag) {
    this.showIsArchivedFlag = showIsArchivedFlag;
  }
  
  public String getShowTaskFilter() {
    return showTaskFilter == null ? "" : showTaskFilter;
  }
  
  public void setShowTaskFilter(String showTaskFilter) {
    this.showTaskFilter = showTaskFilter;
  }

  public String getGroupingAttrs() {
    return groupingAttrs == null ? "" : groupingAttrs;
  }

  public void setGroupingAttrs(String groupingAttrs) {
    this.groupingAttrs = groupingAttrs;
  }

  public String getSortingAttrs() {
    return sortingAttrs == null ? "" : sortingAttrs;
  }

  public void setSortingAttrs(String sortingAttrs) {
    this.sortingAttrs = sortingAttrs;
  }

  public String getPublicFlag() {
    return publicFlag == null ? "" : publicFlag;
  }

  public void setPublicFlag(String publicFlag) {
    this.publicFlag = publicFlag;
  }

  public String getShowWbsCode() {
    return showWbsCode == null ? "" : showWbsCode;
  }

  public void setShowWbsCode(String showWbsCode) {
    this.showWbsCode = showWbsCode;
  }

  public String getShowTaskStatus() {
    return showTaskStatus == null ? "" : showTaskStatus;
  }

  public void setShowTaskStatus(String showTaskStatus) {
    this.showTaskStatus = showTaskStatus;
  }

  /**
   * -1 leaves input names bare; any value of 0 or more is appended as "_N" by
   * computeInputColumnName.
   */
  private int beanSerialNumber = -1;

  public void setBeanSerialNumber(int serialNumber) {
    beanSerialNumber = serialNumber;
  }

  public int getBeanSerialNumber() {
    return beanSerialNumber;
  }

  /**
   * Property names recorded by markLabel, duplicates included; markFormSettingLabel converts each
   * one to an input name.
   */
  private List<String> invalidFieldNames = new ArrayList<String>();

  public void markLabel(String name) {
    invalidFieldNames.add(name);
  }

  /**
   * Marks each recorded label under the same suffixed name that computeInputColumnName gives the
   * matching input.
   */
  private void markFormSettingLabel(FormSetting fs) {
    for (String label : invalidFieldNames) {
      fs.markLabel(computeInputColumnName(label));
    }
  }

  private PropertyUtilsBean pUtil = new PropertyUtilsBean();

  /**
   * Reads the named property through its getter and returns its text; an unknown name, a failing
   * getter or a null value (whose toString throws) all yield "". For example, emailTime 1730 gives
   * "1730".
   */
  public String getValue(String name) {
    try {
      return pUtil.getSimpleProperty(this, name).toString();
    } catch (Exception e) {
      return "";
    }
  }

  /**
   * With serial -1 the converted name is used as is; with serial 2, "_2" is appended, so beans
   * with different serials map to distinct inputs.
   */
  private String computeInputColumnName(String propertyName) {
    if (beanSerialNumber < 0) {
      return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName);
    } else {
      return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName) + "_"
          + beanSerialNumber;
    }
  }

  /**
   * Leaves the ints at 0, the strings null and the serial at -1, ready to be filled through
   * setters.
   */
  public TaskReport() {}

}
