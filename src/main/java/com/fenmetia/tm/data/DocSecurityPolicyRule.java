/*
 * Immutable value for one rule inside a document security policy. It records which project role,
 * organisation role, organisation key and group key the rule names, plus download, no-watermark,
 * printing and archived flags. It is built from explicit values or from ResultSet columns 1 to 13.
 * The last of these, authToOrgName, arrives with the row and is not among the DocSecurityDaoIF
 * create or update parameters. The boolean helpers test the flags for "Y" and the role fields for
 * one-letter codes, and the getters turn null strings into "".
 */
package com.fenmetia.tm.data;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.db.CtuResultSetAdapter;

import java.sql.ResultSet;
import java.sql.SQLException;

public class DocSecurityPolicyRule {
  private final int companyKey;
  private final int policyObjKey;
  private final int policyRuleObjKey;
  private final String name;
  private final String authToProjRole;
  private final String authToOrgRole;
  private final int authToOrgKey;
  private final int authToGroupKey;
  private final String allowsDownloadingSrcFileFlag;
  private final String allowsNoWatermarkFlag;
  private final String allowsPrintingFlag;
  private final String isArchivedFlag;
  private final String authToOrgName;

  /**
   * Parameters from name to isArchivedFlag follow the same order as create and
   * updateDocSecurityPolicyRule, so values can be passed through in sequence.
   */
  public DocSecurityPolicyRule(int companyKey, 
                               int policyObjKey,
                               int policyRuleObjKey,
                               String name, 
                               String authToProjRole,
                               String authToOrgRole, 
                               int authToOrgKey, 
                               int authToGroupKey,
                               String allowsDownloadingSrcFileFlag, 
                               String allowsNoWatermarkFlag,
                               String allowsPrintingFlag,
                               String isArchivedFlag,
                               String authToOrgName) {
    this.companyKey = companyKey;
    this.policyObjKey = policyObjKey;
    this.policyRuleObjKey = policyRuleObjKey;
    this.name = name;
    this.authToProjRole = authToProjRole;
    this.authToOrgRole = authToOrgRole;
    this.authToOrgKey = authToOrgKey;
    this.authToGroupKey = authToGroupKey;
    this.allowsDownloadingSrcFileFlag = allowsDownloadingSrcFileFlag;
    this.allowsNoWatermarkFlag = allowsNoWatermarkFlag;
    this.allowsPrintingFlag = allowsPrintingFlag;
    this.isArchivedFlag = isArchivedFlag;
    this.authToOrgName = authToOrgName;
  }

  /**
   * Reads columns 1 to 13 by position in field order, ending with authToOrgName; the query must
   * return them in exactly that order from the row rs points at.
   */
  public DocSecurityPolicyRule(ResultSet rs) throws SQLException {
    CtuResultSetAdapter _rs = new CtuResultSetAdapter(rs);

    this.companyKey = _rs.getInt(1);
    this.policyObjKey = _rs.getInt(2);
    this.policyRuleObjKey = _rs.getInt(3);
    this.name = _rs.getString(4);
    this.authToProjRole = _rs.getString(5);
    this.authToOrgRole = _rs.getString(6);
    this.authToOrgKey = _rs.getInt(7);
    this.authToGroupKey = _rs.getInt(8);
    this.allowsDownloadingSrcFileFlag = _rs.getString(9);
    this.allowsNoWatermarkFlag = _rs.getString(10);
    this.allowsPrintingFlag = _rs.getString(11);
    this.isArchivedFlag = _rs.getString(12);
    this.authToOrgName = _rs.getString(13);
  }

  /**
   * Keys equal the field names, and values are the raw fields, so a null string is put as null;
   * int keys become text, for example authToGroupKey 12 as "12".
   */
  public void toFormSetting(FormSetting fs) {
    fs.put("companyKey", this.companyKey+"");
    fs.put("policyObjKey", this.policyObjKey+"");
    fs.put("policyRuleObjKey", this.policyRuleObjKey+"");
    fs.put("name", this.name);
    fs.put("authToProjRole", this.authToProjRole);
    fs.put("authToOrgRole", this.authToOrgRole);
    fs.put("authToOrgKey", this.authToOrgKey+"");
    fs.put("authToGroupKey", this.authToGroupKey+"");
    fs.put("allowsDownloadingSrcFileFlag", this.allowsDownloadingSrcFileFlag);
    fs.put("allowsNoWatermarkFlag", this.allowsNoWatermarkFlag);
    fs.put("allowsPrintingFlag", this.allowsPrintingFlag);
    fs.put("isArchivedFlag", this.isArchivedFlag);
    fs.put("authToOrgName", this.authToOrgName);
  }

  /**
   * True only for an exact "Y"; null or any other text, including lowercase "y", gives false. The
   * next three helpers work the same way.
   */
  public boolean allowsDownloadingSrcFile() {
    return (this.allowsDownloadingSrcFileFlag!=null && this.allowsDownloadingSrcFileFlag.equals("Y"));
  }

  public boolean allowsNoWatermark() {
    return (this.allowsNoWatermarkFlag!=null && this.allowsNoWatermarkFlag.equals("Y"));
  }

  public boolean allowsPrinting() {
    return (this.allowsPrintingFlag!=null && this.allowsPrintingFlag.equals("Y"));
  }

  public boolean isArchived() {
    return (this.isArchivedFlag!=null && this.isArchivedFlag.equals("Y"));
  }

  /**
   * The four project-role helpers compare authToProjRole with "e", "m", "w" and "b". Because they
   * test one field against different letters, at most one of them is true for a rule.
   */
  public boolean forProjectOwner() {
    return (this.authToProjRole!=null && this.authToProjRole.equals("e"));
  }

  public boolean forManager() {
    return (this.authToProjRole!=null && this.authToProjRole.equals("m"));
  }  

  public boolean forWorker() {
    return (this.authToProjRole!=null && this.authToProjRole.equals("w"));
  }

  public boolean forBrowser() {
    return (this.authToProjRole!=null && this.authToProjRole.equals("b"));
  }

  /**
   * Org-role tests read authToOrgRole ("o" here, "q" below), which is separate from
   * authToProjRole, so a rule can pass one project-role test and one org-role test at once.
   */
  public boolean forOrgDirector() {
    return (this.authToOrgRole!=null && this.authToOrgRole.equals("o"));
  }

  public boolean forOrgMember() {
    return (this.authToOrgRole!=null && this.authToOrgRole.equals("q"));
  }

  public int getCompanyKey() {
    return this.companyKey;
  }

  public int getPolicyObjKey() {
    return this.policyObjKey;
  }

  public int getPolicyRuleObjKey() {
    return this.policyRuleObjKey;
  }

  public String getName() {
    return this.name==null ? "" : this.name;
  }

  /**
   * Returns the raw role code, or "" when null; the for* helpers above interpret it.
   */
  public String getAuthToProjRole() {
    return this.authToProjRole==null ? "" : this.authToProjRole;
  }

  public String getAuthToOrgRole() {
    return this.authToOrgRole==null ? "" : this.authToOrgRole;
  }

  /**
   * Unlike the string getters, the int keys come back exactly as stored.
   */
  public int getAuthToOrgKey() {
    return this.authToOrgKey;
  }  

  public int getAuthToGroupKey() {
    return this.authToGroupKey;
  }

  public String getAllowsDownloadingSrcFileFlag() {
    return this.allowsDownloadingSrcFileFlag==null ? "" : this.allowsDownloadingSrcFileFlag;
  }

  public String getAllowsNoWatermarkFlag() {
    return this.allowsNoWatermarkFlag==null ? "" : this.allowsNoWatermarkFlag;
  }

  public String getAllowsPrintingFlag() {
    return this.allowsPrintingFlag==null ? "" : this.allowsPrintingFlag;
  }

  public String getIsArchivedFlag() {
    return this.isArchivedFlag==null ? "" : this.isArchivedFlag;
  }

  /**
   * Null becomes "", so callers that show this name get empty text when the row had no value.
   */
  public String getAuthToOrgName() {
    return this.authToOrgName==null ? "" : this.authToOrgName;
  }
}
