/*
 * Holds one attribute definition, filled field by field, from a result set row, or left empty, and
 * turns stored raw attribute values into display or CSV text according to its type code. formatBia
 * picks a date, comma-list, decimal, integer, link or user-list format by type, and csvFormatBia
 * overrides a few types for export and otherwise falls back to formatBia. The allow* methods test
 * comma-separated group lists, where "*" grants every group. For form handling, markLabel collects
 * invalid property names, and toFormSetting copies two flags and marks those names, suffixed by
 * the bean serial number once one is set.
 */
package com.fenmetia.tm.data;

import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.servlet.FormBean;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.db.CtuResultSetAdapter;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.beanutils.PropertyUtilsBean;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BiaDef extends ProjAttributeDef implements FormBean{

	private int companyKey, parentObjKey;

	private int biaRefNo;

	private int biaType;

	private int biaSet;

	private int biaSeqNo;

	/**
	 * Flag fields like this one count as true in the is* methods only when they equal "Y" exactly,
	 * so null, "y" or "N" all read as false.
	 */
	private String biaIsInDetailView;

	private String biaIsInSummaryView;

	private String biaIsRequired;

	/**
	 * Comma-separated group keys, or "*" for every group; the getter turns null into "", which
	 * splits to one empty entry that never equals a numeric group key.
	 */
	private String allowViewUserGroups;

	private String allowEditUserGroups;

	private String allowLockUserGroups;

	private String isSecretShow;

	public BiaDef(int companyKey, int parentObjKey, int biaRefNo, int biaType, int biaSet, int biaSeqNo, String biaIsInDetailView, String biaIsInSummaryView, String biaIsRequired, String allowViewUserGroups, String allowEditUserGroups, String allowLockUserGroups, String isSecretShow) {
	    this.companyKey = companyKey;
	    this.parentObjKey = parentObjKey;
	    this.biaRefNo = biaRefNo;
	    this.biaType = biaType;
	    this.biaSet = biaSet;
	    this.biaSeqNo = biaSeqNo;
	    this.biaIsInDetailView = biaIsInDetailView;
	    this.biaIsInSummaryView = biaIsInSummaryView;
	    this.biaIsRequired = biaIsRequired;
	    this.allowViewUserGroups = allowViewUserGroups;
	    this.allowEditUserGroups = allowEditUserGroups;
	    this.allowLockUserGroups = allowLockUserGroups;
	    this.isSecretShow = isSecretShow;
    }

	/**
	 * Columns are read by position 1 to 13 in the same order as the full constructor's parameters,
	 * so the query must select them in exactly that order.
	 */
	public BiaDef(ResultSet rs) throws SQLException {
		CtuResultSetAdapter _rs = new CtuResultSetAdapter(rs);
	    this.companyKey = _rs.getInt(1);
	    this.parentObjKey = _rs.getInt(2);
	    this.biaRefNo = _rs.getInt(3);
	    this.biaType = _rs.getInt(4);
	    this.biaSet = _rs.getInt(5);
	    this.biaSeqNo = _rs.getInt(6);
	    this.biaIsInDetailView = _rs.getString(7);
	    this.biaIsInSummaryView = _rs.getString(8);
	    this.biaIsRequired = _rs.getString(9);
	    this.allowViewUserGroups = _rs.getString(10);
	    this.allowEditUserGroups = _rs.getString(11);
	    this.allowLockUserGroups = _rs.getString(12);
	    this.isSecretShow = _rs.getString(13);
    }

	/**
	 * Used only by formatDate to log a failure.
	 */
	private Logger _cat = LoggerFactory.getLogger(getClass());

	@Override
	public int compareTo(Object obj){
		ProjAttributeDef s = (ProjAttributeDef) obj;
		return this.biaSeqNo - s.getSeqNo();
	}

	@Override
	public void toFormSetting(FormSetting fs) {
		fs.put("bia_is_in_summary_view", biaIsInSummaryView);
		fs.put("bia_is_required", biaIsRequired);
		markFormSettingLabel(fs);
	}

	@Override
	public boolean isInDetailView() {
		return biaIsInDetailView != null && biaIsInDetailView.equals("Y");
	}

	@Override
	public boolean isInSummaryView() {
		return biaIsInSummaryView != null && biaIsInSummaryView.equals("Y");
	}

	@Override
	public boolean isRequired() {
		return biaIsRequired != null && biaIsRequired.equals("Y");
	}

	public boolean isConfidential(){
		return isSecretShow != null && isSecretShow.equals("Y");
	}

	/**
	 * Null or empty input always gives "", and a type code not handled by the switch returns the
	 * value unchanged.
	 */
	public String formatBia(String biaValue) {
	    if (biaValue == null || biaValue.length() == 0) {
	    	return "";
	    }
	    StringBuilder sb;
	    List<String> userIDs;
	    String userID,
	           v;
		UserBrief ub;
		int count;
		switch (biaType) {
			case 3:
				// Type 3 needs exactly eight characters, so "12345678" becomes "1234-56-78"; any
				// other length gives "", unlike formatDate, which returns its input.
				if (biaValue.length() == 8) {
		    		v = biaValue.substring(0, 4) + "-" + biaValue.substring(4, 6) + "-" + biaValue.substring(6);
				} else {
		    		v = "";
				}
				return v;
			// For example ",,a,b," becomes "a,b", with inner commas kept.
			case 5:
				// strip leading and trailing commas
				v = biaValue;
				while (v.length() > 0 && v.startsWith(",")) v = v.substring(1);
				while (v.length() > 0 && v.endsWith(",")) v = v.substring(0, v.length() - 1);
				return v;
			case 8:
		    	// Type 8 is parsed as a double and given two decimal places; any parse failure
		    	// yields "" rather than the raw value.
		    	int scale = 2;
		    	try {
		    		if (biaValue == null || biaValue.equals("")) return "";
		    		double doubleValue = Double.parseDouble(biaValue);
		    		return CtuUtil.formatFloatPoint(doubleValue, scale);
		    	}
		    	catch (Exception e) {
		    		return "";
		    	}
			// Types 1 and 11 must parse as a long, so "1.5" or a number beyond long range yields
			// "" instead of a grouped integer.
			case 1:
			case 11:
				try {
		    		if (biaValue == null || biaValue.equals("")) return "";
		    		long intValue = Long.parseLong(biaValue);
		    		return CtuUtil.formatComma(intValue);
		    	}
		    	catch (Exception e) {
		    		return "";
		    	}
			case 9:
				v = "";
				int semicolonIndex = biaValue.indexOf(";");
				if (semicolonIndex != -1) {
			    	String address = biaValue.substring(0, semicolonIndex);
			    	String summary = biaValue.substring(semicolonIndex+1);
		            if (address.length() > 0 && address.indexOf("://") == -1) {
		            		address = "http://" + address;
		            }
		
			    	// A script-like address is never rendered as a link, only as escaped text.
			    	if (isScriptUrl(address)) {
			    		v = escapeHtml(summary.length() > 0 ? summary : address);
			    	} else if(summary.length()>0){
			            if ((address == null) || (address.length() == 0)) {
			                v=escapeHtml(summary);
			            } else {
			            	v = "<a name=\"url-type-~@$\" href=\"" + escapeHtml(address) + "\" target=\"_blank\">" +
			            			escapeHtml(summary) + "</a>";
			            }
			    	}else{
			    		v = "<a name=\"url-type-~@$\" href=\"" + escapeHtml(address) + "\" target=\"_blank\">" +
			    				escapeHtml(address) + "</a>";
			    	}
				}
				return v;
			// Type 4 holds comma-separated user references. Each token is looked up first as a
			// user ID, then as a numeric user key. Tokens that match neither are dropped, and
			// matches render as Name(ID), so "u1,x,42" can give two entries when u1 and key 42
			// resolve but x does not.
			case 4:
				count = 0;
				ub = null;
				if(companyOBS == null) return biaValue;
				
				// for these reference numbers "*" means everyone and is shown as is
				if(biaRefNo == 1057 || 
						biaRefNo == 2033 ||
						biaRefNo == 3022) { 
					if(biaValue.equals("*"))
						return biaValue;
				}
	
				sb = new StringBuilder();
				userIDs = CtuUtil.makeTokens(biaValue, ",");
				for (Iterator<String> itr = userIDs.iterator(); itr.hasNext(); ) {
					userID = itr.next();
					if ((ub = companyOBS.getUserByUserID(userID)) == null) {
						try {
							ub = companyOBS.getUserByUserKey(Integer.parseInt(userID));
						} catch (NumberFormatException ex) {
							continue ;
						}
						if (ub == null) continue;
					}
					// The comma depends on count, not position, so dropped tokens leave no stray
					// commas.
					if (count > 0) sb.append(",");
					sb.append(ub.getUserName());
					sb.append("(");
					sb.append(ub.getUserID());
					sb.append(")");
					count++;
				}
				return sb.toString();
		}
		return biaValue;
	}

	/**
	 * Replaces the five HTML-special characters with entities, so quotes and angle brackets in
	 * stored values show as text inside both the href attribute and the link body.
	 */
	private static String escapeHtml(String s) {
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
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

	/**
	 * Drops every character at or below space and lowercases the rest before the prefix test, so
	 * "\tJava Script:x" becomes "javascript:x" and matches.
	 */
	private static boolean isScriptUrl(String address) {
		StringBuilder sb = new StringBuilder(address.length());
		for (int i = 0; i < address.length(); i++) {
			char c = address.charAt(i);
			if (c > ' ') sb.append(Character.toLowerCase(c));
		}
		String a = sb.toString();
		return a.startsWith("javascript:") || a.startsWith("vbscript:") || a.startsWith("data:");
	}

	/**
	 * Types 1 and 11 are exported without grouping, and type 8 uses the three-argument
	 * formatFloatPoint. Every other type falls back to formatBia, so type 9 still produces HTML.
	 * Here only NumberFormatException is caught.
	 */
	public String csvFormatBia(String biaValue) {
	    if (biaValue == null || biaValue.length() == 0) {
	    	return "";
	    }

		switch (biaType) {
			case 1:
			case 11:
				return biaValue;
			case 8:
				// these reference numbers hold percentages
				if(biaRefNo == 1037  || biaRefNo == 1038){
			    	try {
			    		String p = CtuUtil.formatFloatPoint(Double.parseDouble(biaValue), 2,false);
			    		if( p == null || p.isEmpty()) return "";
			    		else p = p + " %";
			    		return p;
			    	}
			    	catch (NumberFormatException e) {
			    		return "";
			    	}
				}else{
					try {
			    		return CtuUtil.formatFloatPoint(Double.parseDouble(biaValue), 2,false);
			    	}
			    	catch (NumberFormatException e) {
			    		return "";
			    	}
				}
		}
		return formatBia(biaValue);
	}

	/**
	 * True when an entry is "*" or equals the decimal text of groupKey exactly, so an entry " 5"
	 * with a space does not match group 5.
	 */
	@Override
	public boolean allowView(int groupKey){
		boolean result = false;
		String[] editableGroups = getAllowViewUserGroups().split(",");
		for (String editableGroup: editableGroups) {
			if ("*".equals(editableGroup)) {
				result = true;
				break;
			}
			if (editableGroup.equals("" + groupKey)) {
				result = true;
				break;
			}
		}

		return result;
	}

	@Override
	public boolean allowEdit(int groupKey){
		boolean result = false;
		String[] viewableGroups = getAllowEditUserGroups().split(",");
		for (String viewableGroup: viewableGroups) {
			if ("*".equals(viewableGroup)) {
				result = true;
				break;
			}
			if (viewableGroup.equals("" + groupKey)) {
				result = true;
				break;
			}
		}

		return result;
	}

	@Override
	public boolean allowLock(int groupKey){
		boolean result = false;
		String[] lockableGroups = getAllowLockUserGroups().split(",");
		for (String lockableGroup: lockableGroups) {
			if ("*".equals(lockableGroup)) {
				result = true;
				break;
			}
			if (lockableGroup.equals("" + groupKey)) {
				result = true;
				break;
			}
		}

		return result;
	}

	@Override
	public boolean allowEdit(User user) {
		boolean result = false;
		String[] editableGroups = getAllowEditUserGroups().split(",");
		String[] userGroups = user.getUserGroupKeys().split(",");
		for (String editableGroup: editableGroups) {
			if ("*".equals(editableGroup)) {
				result = true;
				break;
			}
			for (String userGroup: userGroups) {
				if (userGroup.equals(editableGroup)) {
					result = true;
					break;
				}
			}
		}

		return result;
	}

	@Override
	public boolean allowView(User user) {
		boolean result = false;
		String[] viewableGroups = getAllowViewUserGroups().split(",");
		String[] userGroups = user.getUserGroupKeys().split(",");
		for (String viewableGroup: viewableGroups) {
			if ("*".equals(viewableGroup)) {
				result = true;
				break;
			}
			for (String userGroup: userGroups) {
				if (userGroup.equals(viewableGroup)) {
					result = true;
					break;
				}
			}
		}

		return result;
	}

	@Override
	public boolean allowLock(User user) {
		boolean result = false;
		String[] lockableGroups = getAllowLockUserGroups().split(",");
		String[] userGroups = user.getUserGroupKeys().split(",");
		for (String lockableGroup: lockableGroups) {
			if ("*".equals(lockableGroup)) {
				result = true;
				break;
			}
			for (String userGroup: userGroups) {
				if (userGroup.equals(lockableGroup)) {
					result = true;
					break;
				}
			}
		}

		return result;
	}

	@Override
	public boolean canWorkerEdit() {
		return true;
	}

	/**
	 * Cached fallback name, empty until initDefaultBiaName runs.
	 */
	String defaultBiaName = "";

	/**
	 * For sets other than 8, 9 and 10, getBiaName returns the current default, which is still ""
	 * at first, so the cache only gets a bundle name for those three sets.
	 */
	public void initDefaultBiaName(CtuResourceBundle rb) {
		defaultBiaName = getBiaName(rb);
	}

	/**
	 * Set 8 with reference number 12 looks up "wm.label.employee_ref_no_12"; a null bundle or any
	 * other set returns the cached default.
	 */
	public String getBiaName(CtuResourceBundle rb) {
		if (rb == null) {
			return defaultBiaName;
		}
		switch (getBiaSet()) {
			case 8:
				return rb.getString("wm.label.employee_ref_no_"+getBiaRefNo());
			case 9:
				return rb.getString("wm.label.vendor_employee_ref_no_"+getBiaRefNo());
			case 10:
				return rb.getString("wm.label.customer_employee_ref_no_"+getBiaRefNo());
		}
		return defaultBiaName;
	}

	public String getBiaName() {
		return getBiaName(null);
	}

	@Override
	public String getName() {
		return getBiaName();
	}

	@Override
	public String formatAttributeValue(String attributeValue) {
		return formatBia(attributeValue);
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
	public int getCategory() {
		// Fixed at 1 for every instance of this class.
		return 1;
	}

	@Override
	public int getUdaSet() {
		return getBiaSet();
	}
	
	@Override
	public void setSeqNo(int seqNo) {
		setBiaSeqNo(seqNo);
	}

	/**
	 * A string that is not eight characters is returned unchanged. A null input throws
	 * NullPointerException inside the try, which is logged, and null is returned.
	 */
	public String formatDate(String dateString){
		String v ;

		try{
			if (dateString.length() != 8) {
				return dateString;
			} else {
	    		v = dateString.substring(0, 4) + "-" + dateString.substring(4, 6) + "-" + dateString.substring(6);
			}
			return v;
		}catch(Exception e){
			_cat.info("fail to format dateTime:"+e);
		}
		return dateString;
	}
	
	 //////// <Getter & Setter> /////////

  @Override
  public int getCompanyKey() {
    return this.companyKey;
  }

  public void setCompanyKey(int companyKey) {
    this.companyKey = companyKey;
  }

  @Override
  public int getParentObjKey() {
    return this.parentObjKey;
  }

  public void setParentObjKey(int parentObjKey) {
    this.parentObjKey = parentObjKey;
  }
  
  public int getBiaRefNo() {
    return this.biaRefNo;
  }

  public void setBiaRefNo(int biaRefNo) {
    this.biaRefNo = biaRefNo;
  }
  
  public int getBiaType() {
    return this.biaType;
  }

  public void setBiaType(int biaType) {
    this.biaType = biaType;
  }
  
  public int getBiaSet() {
    return this.biaSet;
  }

  public void setBiaSet(int biaSet) {
    this.biaSet = biaSet;
  }

  public int getBiaSeqNo() {
    return this.biaSeqNo;
  }

  public void setBiaSeqNo(int biaSeqNo) {
    this.biaSeqNo = biaSeqNo;
  }
  
  /**
   * These getters return "" for null fields, which lets the allow* methods split the lists without
   * a null check.
   */
  public String getBiaIsInDetailView() {
    return (this.biaIsInDetailView == null ? "" : this.biaIsInDetailView);
  }

  public void setBiaIsInDetailView(String biaIsInDetailView) {
    this.biaIsInDetailView = biaIsInDetailView;
  }
  
  public String getBiaIsInSummaryView() {
    return (this.biaIsInSummaryView == null ? "" : this.biaIsInSummaryView);
  }

  public void setBiaIsInSummaryView(String biaIsInSummaryView) {
    this.biaIsInSummaryView = biaIsInSummaryView;
  }
  
  public String getBiaIsRequired() {
    return (this.biaIsRequired == null ? "" : this.biaIsRequired);
  }

  public void setBiaIsRequired(String biaIsRequired) {
    this.biaIsRequired = biaIsRequired;
  }
  
  @Override
  public String getAllowViewUserGroups() {
    return (this.allowViewUserGroups == null ? "" : this.allowViewUserGroups);
  }

  public void setAllowViewUserGroups(String allowViewUserGroups) {
    this.allowViewUserGroups = allowViewUserGroups;
  }
  
  @Override
  public String getAllowEditUserGroups() {
    return (this.allowEditUserGroups == null ? "" : this.allowEditUserGroups);
  }

  public void setAllowEditUserGroups(String allowEditUserGroups) {
    this.allowEditUserGroups = allowEditUserGroups;
  }
  
  @Override
  public String getAllowLockUserGroups() {
    return (this.allowLockUserGroups == null ? "" : this.allowLockUserGroups);
  }

  public void setAllowLockUserGroups(String allowLockUserGroups) {
    this.allowLockUserGroups = allowLockUserGroups;
  }
  
  public String getIsSecretShow() {
    return (this.isSecretShow == null ? "" : this.isSecretShow);
  }

  public void setIsSecretShow(String isSecretShow) {
    this.isSecretShow = isSecretShow;
  }

	/**
	 * -1 means unset; computeInputColumnName adds the suffix only once this is zero or more.
	 */
	private int beanSerialNumber = -1;

  @Override
  public void setBeanSerialNumber(int serialNumber) {
    this.beanSerialNumber = serialNumber;
  }

  public int getBeanSerialNumber(){
    return this.beanSerialNumber;
  }

  /**
   * Accumulates in call order, keeping duplicates, and nothing in this class clears it.
   */
  private List<String> invalidFieldNames = new ArrayList<String>();

  @Override
  public void markLabel(String name) {
    this.invalidFieldNames.add(name);
  }

  private void markFormSettingLabel(FormSetting fs) {
    for(String label: this.invalidFieldNames) {
      fs.markLabel(computeInputColumnName(label));
    }
  }

 	private PropertyUtilsBean pUtil = new PropertyUtilsBean();

  /**
   * Reads a simple bean property by name; a missing property, a null value or any other exception
   * gives "".
   */
  @Override
  public String getValue(String name) {
    try {
      return pUtil.getSimpleProperty(this, name).toString();
    } catch(Exception e) {
      return "";
    }
  }

   /**
    * With serial 3 the converted name gets "_3" appended, which separates several beans of this
    * type on one form.
    */
   private String computeInputColumnName(String propertyName) {
    if (this.beanSerialNumber < 0) {
      return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName);
    } else {
      return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName) + "_" + this.beanSerialNumber;
    }
  }
  
  /**
   * Leaves every int at 0 and every string null; the string getters then report "" and the is*
   * methods report false.
   */
  public BiaDef(){
  	
  }
}
