/*
 * Holds one attribute definition read from a database row and turns raw stored attribute values
 * into display text according to the definition's type code. The ResultSet constructor fills the
 * fields from thirteen columns in a fixed order. formatBia, also reached through
 * formatAttributeValue, switches on biaType to format numbers, eight-character dates, user lists,
 * links and comma lists. The class also acts as a form bean: markLabel collects invalid property
 * names and getValue reads properties by name. setCompanyOBS must be called before user-list
 * values can be resolved; until then they are returned unchanged.
 */
package com.fenmetia.tm.data;

import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.servlet.FormBean;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.db.CtuResultSetAdapter;
import com.fenmetia.tm.server.MarsIF;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.commons.beanutils.PropertyUtilsBean;
import org.springframework.beans.factory.annotation.Autowire;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Configurable;

/**
 * Marked for Spring to autowire fields by type, so marsIF can be injected into instances created
 * with new, such as those built from a ResultSet.
 */
@Configurable(autowire=Autowire.BY_TYPE)
public class MarsBiaDef extends CommonAttributeDef implements FormBean {

  private int companyKey;
  private int parentObjKey;
  private int biaSet;
  private int biaRefNo;
  private int biaType;
  private int biaSeqNo;
  /**
   * The three flag strings count as true only when exactly "Y"; null, "y" or "N" all read as false
   * in the is* methods.
   */
  private String biaIsInDetailView;
  private String biaIsInSummaryView;
  private String biaIsRequired;
  private String biaFieldName;
  private String biaDisplayName;
  private String biaName;
  private String biaDescription;
  /**
   * Only type-4 formatting uses this; while it is null, user-list values pass through unformatted.
   */
  private CompanyOBS companyOBS;

  @Autowired private MarsIF marsIF;

  /**
   * Starts at -1; a negative value means input column names get no numeric suffix.
   */
  private int beanSerialNumber;
  private List<String> invalidFieldNames;
  private PropertyUtilsBean pUtil;

  /**
   * Calls this() first so the form-bean fields exist; the column order 1 to 13 must match the
   * query that produced the row.
   */
  public MarsBiaDef(ResultSet rs) throws SQLException {
    this();
    CtuResultSetAdapter _rs = new CtuResultSetAdapter(rs);
    companyKey       = _rs.getInt(1);
    parentObjKey     = _rs.getInt(2);
    biaSet           = _rs.getInt(3);
    biaRefNo         = _rs.getInt(4);
    biaType          = _rs.getInt(5);
    biaSeqNo         = _rs.getInt(6);
    biaIsInDetailView= _rs.getString(7);
    biaIsInSummaryView= _rs.getString(8);
    biaIsRequired    = _rs.getString(9);
    biaFieldName     = _rs.getString(10);
    biaDisplayName   = _rs.getString(11);
    biaName          = _rs.getString(12);
    biaDescription   = _rs.getString(13);
  }

  @Override
  public void setCompanyOBS(CompanyOBS _companyOBS) {
    companyOBS = _companyOBS;
  }

  @Override
  public void toFormSetting(FormSetting fs) {
    // Only the summary-view and required flags are copied into the form, under underscore-style
    // keys.
    fs.put("bia_is_in_summary_view", biaIsInSummaryView);
    fs.put("bia_is_required"       , biaIsRequired);
  }

  @Override
  public boolean isInDetailView() { return this.biaIsInDetailView != null && this.biaIsInDetailView.equals("Y"); }

  @Override
  public boolean isInSummaryView() { return this.biaIsInSummaryView != null && this.biaIsInSummaryView.equals("Y"); }

  @Override
  public boolean isRequired() { return this.biaIsRequired != null && this.biaIsRequired.equals("Y"); }

  /**
   * Null or empty input returns "" before the switch; type codes with no case return the value
   * unchanged.
   */
  public String formatBia(String biaValue) {

    if(biaValue == null || biaValue.length()==0) return "";

    switch(biaType) {
      case 1:
      case 11:
        if ( biaValue == null || biaValue.equals("")) {
          return(biaValue);
        }
        try {
          // A value such as "1234567" is parsed as a long and formatted by CtuUtil.formatComma; a
          // value that fails to parse, such as "12a", becomes "".
          long totalNumber= Long.parseLong(biaValue);
          biaValue= CtuUtil.formatComma(totalNumber);
        }
        catch (Exception e) {
          biaValue= "";
        }
        return biaValue;
      case 8:
        // Decimal values are always shown with two places; unparseable input becomes "".
        int numberOfDecimalPlace= 2;
        if ( biaValue == null || biaValue.equals("")) {
          return(biaValue);
        }
        try {
          double totalNumber= Double.parseDouble(biaValue);
          biaValue= CtuUtil.formatFloatPoint(totalNumber, numberOfDecimalPlace);
        }
        catch (Exception e) {
          biaValue= "";
        }
        return biaValue;
      case 3:
        // Only eight-character values are split, so "12345678" becomes "1234-56-78"; any other
        // length gives "".
        if(biaValue.length() == 8) {
          biaValue= biaValue.substring(0,4)+"-"+biaValue.substring(4,6)+"-"+biaValue.substring(6);
        }
        else {
          biaValue="";
        }
        break;
      case 4:
        if(companyOBS == null) return biaValue;

        // For these three reference numbers a lone "*" is shown as is instead of being looked up
        // as a user.
        if((this.biaRefNo == 1057 || this.biaRefNo == 2033 || this.biaRefNo == 3022)) {
          if(biaValue.equals("*")) return biaValue;
        }

        int index= 0;
        UserBrief ub= null;
        StringBuilder sb= new StringBuilder();
        // Each comma-separated token is tried first as a user ID, then as an integer user key; a
        // resolved user is shown as "name(id)" and results are joined by commas.
        List<String> userIDs= CtuUtil.makeTokens(biaValue, ",");
        for(String userID : userIDs) {

          ub= companyOBS.getUserByUserID(userID);

          // fall back to treating the token as a numeric user key
          if(ub == null) {
            try{
              ub= companyOBS.getUserByUserKey(Integer.parseInt(userID));
            } catch(NumberFormatException nfe) { continue; }
          }
          // Tokens that match no user are dropped silently, so a value with no matches yields "".
          if(ub == null) continue;
          if(sb.length() > 0) sb.append(",");
          sb.append(ub.getUserName());
          sb.append("(");sb.append(ub.getUserID());sb.append(")");

          index++;
        }
        biaValue= sb.toString();
        break;
      case 9:
        // value format: "address;label"
        int found= biaValue.indexOf(";");
        String url, urlLabel;
        if(found != -1) {
          url=  biaValue.substring(0, found);
          urlLabel= biaValue.substring(found+1);
          if(url.length() > 0) {
            if((url.indexOf("://")) == -1 || isScriptScheme(url)) url= "http://"+url;
          }
          // Escaping runs after the prefix so quotes and angle brackets in either part cannot end
          // the href attribute or the link text early.
          url= escapeHtml(url);
          urlLabel= escapeHtml(urlLabel);
          // With both parts an anchor shows the label; with only a label the plain label is
          // returned; with an empty label the address itself becomes the link text.
          if(urlLabel.length() > 0) {
            if(url != null && url.length() !=0)
              biaValue= "<a name=\"url-type-"+"~@$"+"\" href=\""+ url+"\" target=\"_blank"+"\">"+urlLabel+ "</a>";
            else
              biaValue= urlLabel;
          }
          else {
            biaValue= "<a name=\"url-type-"+"~@$"+"\" href=\""+ url+"\" target=\"_blank"+"\">"+url+ "</a>";
          }
        }
        else {
          biaValue="";
        }
        break;
      case 5 :
        // Strips every leading and trailing comma but leaves inner ones, so ",a,,b," becomes
        // "a,,b".
        String extactValue= biaValue;
        while(extactValue.length() > 0 && extactValue.startsWith(",")) extactValue= extactValue.substring(1);
        while(extactValue.length() > 0 && extactValue.endsWith(",")) extactValue= extactValue.substring(0, extactValue.length()-1);
        biaValue= extactValue;
        break;
      default:
        break;
    }
    return biaValue;
  }

  /**
   * Takes the text before the first colon, drops spaces and control characters, lower-cases it
   * with the root locale and compares it with three schemes; " Java Script:x" reduces to
   * "javascript" and matches.
   */
  private static boolean isScriptScheme(String url) {
    int colon= url.indexOf(':');
    if(colon == -1) return false;
    StringBuilder scheme= new StringBuilder();
    for(char c : url.substring(0, colon).toCharArray()) {
      if(c > ' ') scheme.append(c);
    }
    String s= scheme.toString().toLowerCase(Locale.ROOT);
    return s.equals("javascript") || s.equals("vbscript") || s.equals("data");
  }

  /**
   * Replaces the five HTML-special characters with entities; the argument must not be null.
   */
  private static String escapeHtml(String text) {
    StringBuilder sb= new StringBuilder(text.length());
    for(char c : text.toCharArray()) {
      switch(c) {
        case '&': sb.append("&amp;"); break;
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;"); break;
        case '"': sb.append("&quot;"); break;
        case '\'': sb.append("&#39;"); break;
        default: sb.append(c);
      }
    }
    return sb.toString();
  }

  @Override
  public String getName() {
    return "";
  }

  @Override
  public String formatAttributeValue(String attributeValue) {
    return this.formatBia(attributeValue);
  }

  @Override
  public int getCategory() {
    // Constant category code reported for this kind of attribute definition.
    return 1;
  }

  /**
   * The generic accessors from CommonAttributeDef map directly onto the bia-prefixed fields.
   */
  @Override
  public int getUdaSet() {
    return getBiaSet();
  }

  @Override
  public int getRefNo() {
    return getBiaRefNo();
  }

  @Override
  public int getSeqNo() {
    return getBiaSeqNo();
  }

  @Override
  public int getType() {
    return getBiaType();
  }

  @Override
  public void setSeqNo(int seqNo) {
    setBiaSeqNo(seqNo);
  }

  /**
   * The argument must be a CommonAttributeDef or the cast throws; sequence 3 against 5 returns -2,
   * so lower sequence numbers sort first.
   */
  @Override
  public int compareTo(Object o) {
    CommonAttributeDef s= (CommonAttributeDef)o;
    return this.biaSeqNo - s.getSeqNo();
  }

  /**
   * Only the exact string "canEdit" grants update; a null argument throws NullPointerException.
   */
  public boolean canUpdateMarsAttribute(String permissionOfMarsAttribute) {
    if(permissionOfMarsAttribute.equals("canEdit")) return true;
    return false;
  }

  /**
   * "canView" always allows viewing; "showWhenHasValue" allows it only for a non-empty value, and
   * only that branch reads biaValue.
   */
  public boolean canViewMarsAttribute(String permissionOfMarsAttribute, String biaValue) {
    if( permissionOfMarsAttribute.equals("canView") ||
        (permissionOfMarsAttribute.equals("showWhenHasValue") && biaValue.length() > 0)
    ) return true;
    return false;
  }

  @Override
  public int getCompanyKey() {
    return companyKey;
  }

  public void setCompanyKey(int companyKey) {
    this.companyKey= companyKey;
  }

  @Override
  public int getParentObjKey() {
    return parentObjKey;
  }

  public void setParentObjKey(int parentObjKey) {
    this.parentObjKey= parentObjKey;
  }

  public int getBiaSet() {
    return biaSet;
  }

  public void setBiaSet(int biaSet) {
    this.biaSet= biaSet;
  }

  public int getBiaRefNo() {
    return biaRefNo;
  }

  public void setBiaRefNo(int biaRefNo) {
    this.biaRefNo= biaRefNo;
  }

  public int getBiaType() {
    return biaType;
  }

  public void setBiaType(int biaType) {
    this.biaType= biaType;
  }

  public int getBiaSeqNo() {
    return biaSeqNo;
  }

  public void setBiaSeqNo(int biaSeqNo) {
    this.biaSeqNo= biaSeqNo;
  }

  /**
   * These getters turn null into "" for display, while the boolean checks above treat null as
   * false.
   */
  public String getBiaIsInDetailView() {
    return (biaIsInDetailView==null?"":biaIsInDetailView);
  }

  public void setBiaIsInDetailView(String biaIsInDetailView) {
    this.biaIsInDetailView= biaIsInDetailView;
  }

  public String getBiaIsInSummaryView() {
    return (biaIsInSummaryView==null?"":biaIsInSummaryView);
  }

  public void setBiaIsInSummaryView(String biaIsInSummaryView) {
    this.biaIsInSummaryView= biaIsInSummaryView;
  }

  public String getBiaIsRequired() {
    return (biaIsRequired==null?"":biaIsRequired);
  }

  public void setBiaIsRequired(String biaIsRequired) {
    this.biaIsRequired= biaIsRequired;
  }

  public String getBiaFieldName() {
    return (biaFieldName==null?"":biaFieldName);
  }

  public void setBiaFieldName(String biaFieldName) {
    this.biaFieldName= biaFieldName;
  }

  public String getBiaDisplayName() {
    return (biaDisplayName==null?"":biaDisplayName);
  }

  public void setBiaDisplayName(String biaDisplayName) {
    this.biaDisplayName= biaDisplayName;
  }

  public String getBiaName() {
    return (biaName==null?"":biaName);
  }

  public void setBiaName(String biaName) {
    this.biaName= biaName;
  }

  public String getBiaDescription() {
    return (biaDescription==null?"":biaDescription);
  }

  public void setBiaDescription(String biaDescription) {
    this.biaDescription= biaDescription;
  }

  @Override
  public void setBeanSerialNumber(int serialNumber) { this.beanSerialNumber = serialNumber; }
  public int getBeanSerialNumber() { return this.beanSerialNumber; }

  @Override
  public void markLabel(String name) {
    // Names are appended without checking, so marking a name twice stores it twice.
    invalidFieldNames.add(name);
  }

  /**
   * Each collected property name is converted to its input column name, with any serial suffix,
   * before being marked on the form.
   */
  private void markFormSettingLabel(FormSetting fs) {
    for(String label : invalidFieldNames) {
      fs.markLabel(this.computeInputColumnName(label));
    }
  }

  @Override
  public String getValue(String name) {
    try{
      // Reads the named simple property reflectively; any failure, including a missing property or
      // a null value whose toString throws, returns "".
      return pUtil.getSimpleProperty(MarsBiaDef.this, name).toString();
    } catch(Exception e) {
      return "";
    }
  }

  private String computeInputColumnName(String propertyName) {
    // With the default serial -1 the plain column name is returned; with serial 2 the same name
    // gets "_2" appended.
    if(this.beanSerialNumber < 0) return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName);
    return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName)+"_"+this.beanSerialNumber;
  }

  /**
   * Sets up the serial number, the invalid-name list and the property reader that the ResultSet
   * constructor and form methods rely on.
   */
  public MarsBiaDef(){
    super();
    this.beanSerialNumber= -1;
    invalidFieldNames= new ArrayList<>();
    pUtil= new PropertyUtilsBean();
  }

}
