/*
 * Immutable value for one document security policy, built from explicit values or from the current
 * ResultSet row. toFormSetting copies the raw fields under fixed keys. The getters turn null
 * strings into "", and isSuspended and isArchived read their flags as true only for "Y".
 */
package com.fenmetia.tm.data;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.db.CtuResultSetAdapter;

import java.sql.ResultSet;
import java.sql.SQLException;

public class DocSecurityPolicy {
  private final int companyKey;
  private final int policyObjKey;
  private final String name;
  private final int seqNo;
  private final String isSuspendedFlag;
  private final String isArchivedFlag;
  
  public DocSecurityPolicy(int companyKey, 
                           int policyObjKey, 
                           String name, 
                           int seqNo, 
                           String isSuspendedFlag, 
                           String isArchivedFlag) {
    this.companyKey = companyKey;
    this.policyObjKey = policyObjKey;
    this.name = name;
    this.seqNo = seqNo;
    this.isSuspendedFlag = isSuspendedFlag;
    this.isArchivedFlag = isArchivedFlag;
  }
  
  /**
   * Reads columns 1 to 6 by position (companyKey, policyObjKey, name, seqNo, suspended flag,
   * archived flag), so the query must return them in that order from a row rs already points at.
   */
  public DocSecurityPolicy(ResultSet rs) throws SQLException {
    CtuResultSetAdapter _rs = new CtuResultSetAdapter(rs);

    this.companyKey = _rs.getInt(1);
    this.policyObjKey = _rs.getInt(2);
    this.name = _rs.getString(3);
    this.seqNo = _rs.getInt(4);
    this.isSuspendedFlag = _rs.getString(5);
    this.isArchivedFlag = _rs.getString(6);
  }

  /**
   * Puts the raw fields, so a null name or flag goes in as null rather than the "" the getters
   * give; ints go in as decimal text, for example seqNo 5 as "5".
   */
  public void toFormSetting(FormSetting fs) {
    fs.put("companyKey", this.companyKey+"");
    fs.put("policyObjKey", this.policyObjKey+"");
    fs.put("name", this.name);
    fs.put("seqNo", this.seqNo+"");
    fs.put("isSuspendedFlag", this.isSuspendedFlag);
    fs.put("isArchivedFlag", this.isArchivedFlag);
  }

  /**
   * The match is exact and case-sensitive: "Y" gives true, while "y", "N", "" or null give false.
   */
  public boolean isSuspended() {
    return (this.isSuspendedFlag!=null && this.isSuspendedFlag.equals("Y"));
  }

  public boolean isArchived() {
    return (this.isArchivedFlag!=null && this.isArchivedFlag.equals("Y"));
  }

  public int getCompanyKey() {
    return this.companyKey;
  }
  
  public int getPolicyObjKey() {
    return this.policyObjKey;
  }

  public String getName() {
    return this.name==null ? "" : this.name;
  }

  public int getSeqNo() {
    return this.seqNo;
  }

  public String getIsSuspendedFlag() {
    return this.isSuspendedFlag==null ? "" : this.isSuspendedFlag;
  }

  public String getIsArchivedFlag() {
    return this.isArchivedFlag==null ? "" : this.isArchivedFlag;
  }
}
