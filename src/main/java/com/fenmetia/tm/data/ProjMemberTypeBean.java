/*
 * Serializable snapshot of a ProjMember taken once at construction: key (stored as memberTypeKey),
 * company, id, name and complete display name.
 */
package com.fenmetia.tm.data;

import java.io.Serializable;

public class ProjMemberTypeBean implements Serializable {
  private int memberTypeKey;
  private int companyKey;
  private String id;
  private String name;
  private String displayName;
  
  public ProjMemberTypeBean(ProjMember projMember) {
    memberTypeKey = projMember.getMemberKey();
    companyKey = projMember.getCompanyKey();
    id = projMember.getId();
    name = projMember.getName();
    // The display name is fixed here, so the member's resource bundle must already be set to get
    // localized labels.
    displayName = projMember.getCompleteDisplayName();
    init();
  }

  public void init() {
    
  }
  public int getMemberTypeKey() {
    return memberTypeKey;
  }
  public int getCompanyKey() {
    return companyKey;
  }
  public String getId() {
    return id;
  }
  public String getName() {
    return name;
  }
  public String getDisplayName() {
    return displayName;
  }
  
  


}
