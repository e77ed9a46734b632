/*
 * Holds one project member (a user, group or organization), built from a query row or from
 * explicit values. It also derives display names, lazily computes the member's project role, and
 * copies its bean properties into a FormSetting. For form export, toFormSetting walks every bean
 * property, turns each name into an input column name (suffixed with the serial number when one is
 * set), puts its text value, then marks the labels recorded through markLabel. A resource bundle
 * set with setCtuResourceBundle is what lets the two virtual groups and the prefixed labels be
 * localized.
 */
package com.fenmetia.tm.data;

import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.servlet.FormBean;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.app.AppConstants;
import com.fenmetia.tm.db.CtuResultSetAdapter;

import java.beans.PropertyDescriptor;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.beanutils.PropertyUtilsBean;

public class ProjMember implements FormBean {
  private int memberKey;
  private int companyKey;
  private String id;
  private String name;
  private String type;
  private String userStatus;
  private String permission;
  private String memberProjRoleTags;
  private MemberProjRole memberProjRole;
  private List<User> users;

  public ProjMember(int memberKey, int companyKey, String id, String name, String type, String userStatus,
  String permission, String memberProjRoleTags) {
    super();
    this.memberKey = memberKey;
    this.companyKey = companyKey;
    this.id = id;
    this.name = name;
    this.type = type;
    this.userStatus = userStatus;
    this.permission = permission;
    this.memberProjRoleTags = memberProjRoleTags;
  }

  /**
   * Reads by position: 1 member key, 2 company key, 3 id, 4 name, 5 type, 6 user status, 7
   * permission, 8 role tags, so the query's column order must match.
   */
  public ProjMember(ResultSet rs) throws SQLException {
    CtuResultSetAdapter _rs = new CtuResultSetAdapter(rs);
    this.memberKey = _rs.getInt(1);
    this.companyKey = _rs.getInt(2);
    this.id = _rs.getString(3);
    this.name = _rs.getString(4);
    this.type = _rs.getString(5);
    this.userStatus = _rs.getString(6);
    this.permission = _rs.getString(7);
    this.memberProjRoleTags = _rs.getString(8);
  }

  private CtuResourceBundle RB = null;
  /**
   * Computed on first call from the role tags and permission, with AppConstants.USER_PROLE_BROWSE
   * as the third argument, then cached; later setMemberProjRoleTags or setPermission calls do not
   * refresh the cached role.
   */
  public MemberProjRole getMemberProjRole() {
    if(null == memberProjRole) {
      memberProjRole = MemberProjRole.computeMemberProjRoles(memberProjRoleTags, permission, AppConstants.USER_PROLE_BROWSE);
    }
    return memberProjRole;
  }
  
  public List<User> getUsers() {
    return users;
  }
  public void setUsers(List<User> userList) {
    this.users = userList;
  }
  public void setCtuResourceBundle(CtuResourceBundle rb) {
    this.RB = rb;
  }
  
  //是否為有TM帳號的使用者
  public boolean hasTMAccount() { 
    // A member without an account stores its member key as its id, so key 42 with id "42" gives
    // false, while key 42 with id "abc" gives true.
    return !getId().equals("" + getMemberKey());
  }
  
  /**
   * Groups get bundle text for the two virtual-group ids when a bundle is set, otherwise the raw
   * name field; accountless users get the plain name; account users go through
   * User.composeDisplayName with name and id.
   */
  public  String getDisplayName() {
    if(isGroup()) {
      if(null != RB) {
        if(id.equals("all_internal_user_virtual_group"))
            return RB.getString("all_internal_user_virtual_group");
        else if(id.equals("all_external_user_virtual_group"))
          return RB.getString("all_external_user_virtual_group");
      }
      return name;
      
    } else if(!hasTMAccount()) { //是無TM帳號的使用者
      return getName();
    }else {
      return User.composeDisplayName(getName(), getId());
    }
  }
  
  //需以到部門的路徑才算完整
  public String getCompleteDisplayName() {
    // Follows the same branches as getDisplayName but prefixes the "wm.label.group" text for
    // virtual groups and the "wm.label.om.department" text for account users; the account-user
    // branch reads the bundle directly, so one must be set before calling.
    if(isGroup()) {
      if(null != RB) {
        if(id.equals("all_internal_user_virtual_group"))
            return RB.getString("wm.label.group") + ":" + RB.getString("all_internal_user_virtual_group");
        else if(id.equals("all_external_user_virtual_group"))
          return RB.getString("wm.label.group") + ":" + RB.getString("all_external_user_virtual_group");
      }
      return name;
      
    } else if(!hasTMAccount()) { //是無TM帳號的使用者
      return getName(); 
    }else {
      return RB.getString("wm.label.om.department") + ":" + User.composeDisplayName(getName(), getId());
    }
  }
  
  /**
   * Type codes are "U" user, "G" group and "O" organization; a null type reads as "" and matches
   * none of them.
   */
  public boolean isUser() { return getType().equals("U");}
  public boolean isGroup() { return getType().equals("G");}
  public boolean isOrganization() { return getType().equals("O");}

  /**
   * Status codes are "A" active and "S" suspended.
   */
  public boolean isActive() {return userStatus.equals("A");}
  public boolean isSuspended() {return userStatus.equals("S");}
  
  public boolean isMemberType(String type) { return getType().equals(type); }

  public int getMemberKey() {
    return memberKey;
  }
  public void setMemberKey(int memberKey) {
    this.memberKey = memberKey;
  }
  public int getCompanyKey() {
    return companyKey;
  }
  public void setCompanyKey(int companyKey) {
    this.companyKey = companyKey;
  }
  /**
   * These getters map null fields to "", so the equals checks and form export above see empty text
   * instead of null.
   */
  public String getId() {
    return id == null ? "" : id;
  }
  public void setId(String id) {
    this.id = id;
  }
  public String getName() {
    return name == null ? "" : name;
  }
  public void setName(String name) {
    this.name = name;
  }
  public String getType() {
    return type == null ? "" : type;
  }
  public void setType(String type) {
    this.type = type;
  }
  public String getUserStatus() {
    return userStatus == null ? "" : userStatus;
  }
  public void setUserStatus(String userStatus) {
    this.userStatus = userStatus;
  }
  public String getPermission() {
    return permission == null ? "" : permission;
  }
  public void setPermission(String permission) {
    this.permission = permission;
  }
  public String getMemberProjRoleTags() {
    return memberProjRoleTags == null ? "" : memberProjRoleTags;
  }

  public void setMemberProjRoleTags(String memberProjRoleTags) {
    this.memberProjRoleTags = memberProjRoleTags;
  }
  
  /**
   * -1 means no serial; any value of 0 or more is appended to input column names so several beans
   * can share one form.
   */
  private int beanSerialNumber = -1;

  public void setBeanSerialNumber(int serialNumber) {
    beanSerialNumber = serialNumber;
  }
  public int getBeanSerialNumber() {
    return beanSerialNumber;
  }
  //如果是無效的field name,必須加入到 invalidFieldNames list中
  private List<String> invalidFieldNames = new ArrayList<String>();
  /**
   * Records a property name for toFormSetting to mark; duplicates are kept and marked again.
   */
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
   * Returns toString of the named simple property, e.g. "42" for "memberKey"; a failed lookup or a
   * null value (whose toString throws) is caught and gives "".
   */
  public String getValue(String name) {
    try {
      return pUtil.getSimpleProperty(this, name).toString();
    }    
    catch (Exception e) {
      return "";
    }    
  }
  
  /**
   * With serial 3 the converted column name of memberKey gets "_3" appended; with -1 it is
   * returned unsuffixed.
   */
  private String computeInputColumnName(String propertyName) {
    if(beanSerialNumber < 0)
      return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName);
    else
      return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName) + "_" + beanSerialNumber;
  }
  
  /**
   * Descriptors include derived read-only getters such as displayName as well as stored fields; an
   * exception from the lookup or from fs.put ends the loop quietly, yet labels are still marked
   * afterwards.
   */
  public void toFormSetting(FormSetting fs) {
    try {
      PropertyDescriptor[] descriptors = pUtil.getPropertyDescriptors(this);
      for(int i = 0;i < descriptors.length; i ++) {
        String propertyName = descriptors[i].getName();
        String inputColumnName = computeInputColumnName(propertyName);
        fs.put(inputColumnName, getValue(propertyName));
      }
    } catch(Exception e) {}
    markFormSettingLabel(fs);
  }

  public ProjMember() {}
}
