/*
 * Serializable holder of one project user's key, name, id and flags for admin, manage, work,
 * suspended and archived state; identity rests only on the user key.
 */
package com.fenmetia.tm.data;

import java.io.Serializable;

/**
 * User Key, User ID, User Name與權限：是否可管理，是否可協作
 *
 */
public class ProjMemberUserBean implements Serializable {

	private static final long serialVersionUID = 1L;
  private int userKey;
  private String userName;
  private String userID;
  private boolean canAdmin;
  private boolean canManage;
  private boolean canWork;
  private boolean isSuspended;
  private boolean isArchived;

  @Override
  public String toString() {
    // The permission and status flags are left out of the text.
    return "[userKey=" + userKey + ", userName=" + userName + ", userID=" + userID + "]";
  }

  /**
   * Only userKey feeds the hash, matching equals, so beans for the same user with different flags
   * collapse into one entry in a HashSet; e.g. key 5 gives 31 * 2 + 5 = 67.
   */
  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 2;
    result = prime * result + userKey;
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    // Requires the exact same class, so an instance of a subclass never equals a plain instance.
    if (getClass() != obj.getClass())
      return false;
    ProjMemberUserBean other = (ProjMemberUserBean) obj;
    // Flags, name and id are ignored, only the key decides equality.
    if (userKey != other.userKey)
      return false;
    return true;
  }

  public int getUserKey() {
    return userKey;
  }

  public void setUserKey(int userKey) {
    this.userKey = userKey;
  }

  public String getUserName() {
    return userName;
  }

  public void setUserName(String userName) {
    this.userName = userName;
  }

  public String getUserID() {
    return userID;
  }

  public void setUserID(String userID) {
    this.userID = userID;
  }

  public boolean isCanAdmin() {
    return canAdmin;
  }

  public void setCanAdmin(boolean canAdmin) {
    this.canAdmin = canAdmin;
  }

  public boolean isCanManage() {
    return canManage;
  }

  public void setCanManage(boolean canManage) {
    this.canManage = canManage;
  }

  public boolean isCanWork() {
    return canWork;
  }

  public void setCanWork(boolean canWork) {
    this.canWork = canWork;
  }

  public boolean isSuspended() {
    return isSuspended;
  }

  public void setSuspended(boolean isSuspended) {
    this.isSuspended = isSuspended;
  }

  public boolean isArchived() {
    return isArchived;
  }

  public void setArchived(boolean isArchived) {
    this.isArchived = isArchived;
  }

}
