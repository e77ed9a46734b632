/*
 * Holds one attribute definition, built from a 22-column query row, the full constructor, or
 * setters. It turns raw stored values into display text (formatSda) and CSV text (csvFormatSda),
 * with the branch chosen by sdaType. For types 5 and 10, the allowed values are parsed from
 * sdaSelections on first use and cached; setSdaSelections and setSdaType do not reset that cache,
 * so set them before any selection call. It also adapts its sda-prefixed fields to the
 * ProjAttributeDef getters, and to FormBean through toFormSetting, getValue and markLabel.
 */
package com.fenmetia.tm.data;

import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.servlet.FormBean;
import com.fenmetia.framework.servlet.FormSetting;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.StringTokenizer;

import org.apache.commons.beanutils.PropertyUtilsBean;

public class SdaDef extends ProjAttributeDef implements FormBean {
	private int companyKey;
	private int parentObjKey;
	private int udaSet;

	private int sdaRefNo;

	private int sdaType;

	private int sdaSet;

	private String sdaName;

	private int sdaSeqNo;
	private String sdaIsInSummaryView;

	private String sdaSelections;

	private int sdaDefaultSelectionIndex;
	private String sdaAllowMultipleSelection;
	private String sdaAttr1;
	private String sdaAttr2;
	private String sdaAttr3;
	private String sdaAttr4;
	private String sdaAttr5;
	private String sdaAttr6;
	private String allowWorkerEdit;

	private String sdaIsRequired;

	private String enabledFlag;
	private String appearForSetting;
	
	public SdaDef(
				  int companyKey,
				  int parentObjKey,
				  int udaSet,

				  int sdaRefNo,
				  int sdaType,
				  int sdaSet,
				  String sdaName,

				  int sdaSeqNo,
				  String sdaIsInSummaryView,

				  String sdaSelections,
				  int sdaDefaultSelectionIndex,
				  String sdaAllowMultipleSelection,

				  String sdaAttr1,
				  String sdaAttr2,
				  String sdaAttr3,
				  String sdaAttr4,
				  String sdaAttr5,
				  String sdaAttr6,
				  String allowWorkerEdit,

				  String sdaIsRequired,
				  String enabledFlag,
				  String appearForSetting) {

		this.companyKey = companyKey;
		this.parentObjKey = parentObjKey;
		this.udaSet = udaSet;

		this.sdaRefNo = sdaRefNo;
		this.sdaType = sdaType;
		this.sdaSet = sdaSet;
		this.sdaName = sdaName;

		this.sdaSeqNo = sdaSeqNo;
		this.sdaIsInSummaryView = sdaIsInSummaryView;

		this.sdaSelections = sdaSelections;
		this.sdaDefaultSelectionIndex = sdaDefaultSelectionIndex;
		this.sdaAllowMultipleSelection = sdaAllowMultipleSelection;

		this.sdaAttr1 = sdaAttr1;
		this.sdaAttr2 = sdaAttr2;
		this.sdaAttr3 = sdaAttr3;
		this.sdaAttr4 = sdaAttr4;
		this.sdaAttr5 = sdaAttr5;
		this.sdaAttr6 = sdaAttr6;
		this.allowWorkerEdit = allowWorkerEdit;
		this.sdaIsRequired = sdaIsRequired;
		this.enabledFlag = enabledFlag;
		this.appearForSetting = appearForSetting;
	}
	/**
	 * Reads columns strictly by position, 1 through 22, so the query's column order must match
	 * these assignments. SQL NULL strings become "", and getInt yields 0 for NULL numbers.
	 */
	public SdaDef(ResultSet rs) throws SQLException {
		String strValue = null;
		companyKey = rs.getInt(1);
		parentObjKey = rs.getInt(2);
		udaSet = rs.getInt(3);

		sdaRefNo = rs.getInt(4);
		sdaType = rs.getInt(5);
		sdaSet = rs.getInt(6);
		strValue = rs.getString(7);
		sdaName = (strValue == null) ? "" : strValue;

		sdaSeqNo = rs.getInt(8);
		strValue = rs.getString(9);
		sdaIsInSummaryView = (strValue == null) ? "" : strValue;

		strValue = rs.getString(10);
		sdaSelections = (strValue == null) ? "" : strValue;
		sdaDefaultSelectionIndex = rs.getInt(11);
		strValue = rs.getString(12);
		sdaAllowMultipleSelection = (strValue == null) ? "" : strValue;

		strValue = rs.getString(13);
		sdaAttr1 = (strValue == null) ? "" : strValue;
		strValue = rs.getString(14);
		sdaAttr2 = (strValue == null) ? "" : strValue;
		strValue = rs.getString(15);
		sdaAttr3 = (strValue == null) ? "" : strValue;
		strValue = rs.getString(16);
		sdaAttr4 = (strValue == null) ? "" : strValue;
		strValue = rs.getString(17);
		sdaAttr5 = (strValue == null) ? "" : strValue;
		strValue = rs.getString(18);
		sdaAttr6 = (strValue == null) ? "" : strValue;

		strValue = rs.getString(19);
		allowWorkerEdit = (strValue == null) ? "" : strValue;

		strValue = rs.getString(20);
		sdaIsRequired = (strValue == null) ? "" : strValue;

		strValue = rs.getString(21);
		enabledFlag = (strValue == null) ? "" : strValue;

		strValue = rs.getString(22);
		appearForSetting = (strValue == null) ? "" : strValue;
		
	}



	/**
	 * A separate flag is needed because non-selection types cache a null list, so null cannot mean
	 * "not yet parsed".
	 */
	private boolean hasInitializedSelectionArray = false;
	private ArrayList<String> _selectionArray;
	/**
	 * Parses once, then returns early on every later call. StringTokenizer skips empty tokens, so
	 * ",," adds nothing. For type 10, "A:x;y,B" becomes [A, A:x, A:y, B].
	 */
	private void initialSelectionArray() {
		if(hasInitializedSelectionArray)return;
		// Any other type caches null, so getSelectionArray returns null and the selection checks
		// treat it as having no options.
		if(sdaType != 5 &&
		   sdaType != 10) {
			_selectionArray = null;
			hasInitializedSelectionArray = true;
			return;
		}

		_selectionArray = new ArrayList<String> ();
		StringTokenizer tokens = new StringTokenizer(sdaSelections, ",");
		if(sdaType == 5) {
			while(tokens.hasMoreTokens()){
				String token = tokens.nextToken();
				_selectionArray.add(token);
			}
		} else {
			// type 10: "level1:level2a;level2b" groups expand to level1 and level1:level2 entries
			while(tokens.hasMoreTokens()){
				String token_groups = tokens.nextToken();
				if(token_groups.indexOf(":") == -1) {
					_selectionArray.add(token_groups);
				} else {
					String _L1Val = token_groups.substring(0, token_groups.indexOf(":"));
					// A group with an empty level-1 part such as ":x" is dropped whole, including
					// its level-2 values.
					if( _L1Val != null && !_L1Val.equals( "" ) ) {
						_selectionArray.add( _L1Val );
						String _L2Val = token_groups.substring(token_groups.indexOf(":")+1);
						if( _L2Val != null && !_L2Val.equals( "" ) ) {
							StringTokenizer _L2ValTokens = new StringTokenizer( _L2Val, ";" );
							while( _L2ValTokens.hasMoreTokens() ) {
								String _L2ValToken = _L2ValTokens.nextToken();
								_selectionArray.add( _L1Val + ":" + _L2ValToken );
							}
						}
					}
				}
			}
		}
		hasInitializedSelectionArray = true;
	}

	@Override
	public int compareTo(Object obj) {
		// Orders by sequence number as a plain difference; any argument that is not a
		// ProjAttributeDef throws ClassCastException.
		ProjAttributeDef s = (ProjAttributeDef) obj;
		return this.sdaSeqNo -
			   s.getSeqNo();
	}

	public ArrayList<String> getSelectionArray() {
		initialSelectionArray();
		return _selectionArray;
	}
	/**
	 * The index counts the expanded entries, so for type 10 with [A, A:x] an index of 1 gives
	 * "A:x". A negative index, an out-of-range index or a non-selection type gives null.
	 */
	public String getDefaultSelection() {
		initialSelectionArray();
		if(_selectionArray!=null && sdaDefaultSelectionIndex>=0 && sdaDefaultSelectionIndex< _selectionArray.size()) {
			return _selectionArray.get(sdaDefaultSelectionIndex);
		}
		return null;
	}

	public String getDefaultValue(){
	    String value = getDefaultSelection();
		return ( value == null ? "" : value );
	}

	/**
	 * Exact, case-sensitive match against the expanded list, so a type-10 value must be "A" or
	 * "A:x", never "x" alone.
	 */
	public boolean isValidSelection(String sel) {
		initialSelectionArray();
		if(sel == null || sel.length() == 0 || _selectionArray == null) {
			return false;
		}
		for(int i=0;i<_selectionArray.size();i++) {
			if( _selectionArray.get(i).equals(sel) ) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void toFormSetting(FormSetting fs) {
		fs.put("sda_name", this.sdaName);
		fs.put("sda_seq_no", this.sdaSeqNo + "");
		fs.put("sda_is_in_summary_view", this.sdaIsInSummaryView);
		fs.put("sda_default_selection_index", this.sdaDefaultSelectionIndex + "");
		fs.put("sda_allow_multiple_selection", this.sdaAllowMultipleSelection);
		fs.put("sda_attr1", this.sdaAttr1);
		fs.put("sda_attr2", this.sdaAttr2);
		fs.put("sda_attr3", this.sdaAttr3);
		fs.put("sda_attr4", this.sdaAttr4);
		fs.put("sda_attr5", this.sdaAttr5);
		fs.put("sda_attr6", this.sdaAttr6);
		fs.put("allow_worker_edit", this.allowWorkerEdit);
		fs.put("sda_is_required", this.sdaIsRequired);
		fs.put("enabled_flag", this.enabledFlag);
	}
	@Override
	public boolean isInSummaryView (){
		// These flag getters are true only for an exact, case-sensitive "Y" and false for null.
		return sdaIsInSummaryView!=null && sdaIsInSummaryView.equals("Y")  ;
	}
	@Override
	public boolean isRequired(){
		return sdaIsRequired!=null && sdaIsRequired.equals("Y")  ;
	}
	public boolean allowMultipleSelection (){
		return sdaAllowMultipleSelection!=null && sdaAllowMultipleSelection.equals("Y")  ;
	}
	@Override
	public boolean canWorkerEdit (){
		return allowWorkerEdit!=null && allowWorkerEdit.equals("Y")  ;
	}
	public boolean appearForSetting(){
		return appearForSetting!=null && appearForSetting.equals("Y");
	}
	public boolean isEnabled(){
		return enabledFlag.equals("Y");
	}


	/**
	 * Null or empty input always gives "". Unknown types return the value unchanged.
	 */
	public String formatSda(String sdaValue) {
		if(sdaValue == null || sdaValue.length() == 0) return "";

        String v = sdaValue;

		switch(sdaType) {
		case 1:
		case 11: {
            if (sdaValue!=null && !sdaValue.equals("")) {
                // A non-integer value throws NumberFormatException to the caller.
                long intValue = Long.parseLong(sdaValue);
                v = CtuUtil.formatComma(intValue);
            }
            break;
        }
		case 3: {
			// Only 8-character values are split, so "12345678" becomes "1234-56-78"; other lengths
			// pass through.
			if(sdaValue.length() == 8) {
				v = sdaValue.substring(0, 4)
								 + "-"
								 + sdaValue.substring(4, 6)
								 + "-"
								 + sdaValue.substring(6);
			}
			break;
		}
		case 4: {
            int count = 0;
            UserBrief ub = null;
            // With companyOBS null, the raw comma-separated IDs are returned as stored.
            if (companyOBS==null) {
                return sdaValue;
            }

            StringBuilder sb = new StringBuilder();
            // Each ID is looked up and unknown IDs are skipped. Found users are joined as
            // "name(id),name(id)"; if none is found the result is "".
            List<String> userIDs = CtuUtil.makeTokens(sdaValue, ",");

            for (String userID : userIDs) {
                ub = companyOBS.getUserByUserID(userID);
                if (ub == null) continue;

                if (count > 0) {
                    sb.append( "," );
                }
                sb.append(ub.getUserName());
                sb.append("(");
                sb.append(ub.getUserID());
                sb.append(")");
                count++;
            }
            v = (sb.toString());
			break;
		}
		case 5:
		case 10:
			v = sdaValue;
			// Only leading and trailing commas are stripped, so ",a,b," becomes "a,b" and inner
			// empty entries stay.
			while(v.length() > 0 && v.startsWith(","))
				v = v.substring(1);
			while(v.length() > 0 && v.endsWith(","))
				v = v.substring(0, v.length() - 1);
			break;

		case 8: {
			int scale = 2;
			if(sdaValue == null || sdaValue.equals("")) break;
			// The scale comes from sdaAttr5; an empty or non-numeric value keeps the default of 2.
			if(sdaAttr5 != null && !sdaAttr5.equals("")) {
				try {
					scale = Integer.parseInt(sdaAttr5);
				} catch (Exception ignore) {}
			}
			// Unlike csvFormatSda, a non-numeric value throws NumberFormatException here.
			double doubleValue = Double.parseDouble(sdaValue);
			return CtuUtil.formatFloatPoint(doubleValue, scale);
		}
		case 9: {
			// stored as "address;summary"
			int i = sdaValue.indexOf(";");
			if(i != -1) {
				String address = sdaValue.substring(0, i);
				String summary = sdaValue.substring(i + 1);
				if(address.length() > 0 && (address.indexOf("://") == -1 || hasScriptScheme(address))) {
					address = "http://" + address;
				}
				// Opens in a new window unless sdaAttr1 asks for the same window.
				String target = opensUrlInTheSameWindow() ? "" : "target=\"_blank\"";
				if(summary.length() > 0) {
					// With an empty address, the summary is shown as escaped plain text and no
					// link is made.
					if(address == null || address.length() == 0) {
						v = "" + escapeHtml(summary) + "";
					} else {
						v = "<a name=\"url-type-~@$\" href=\"" + escapeHtml(address) + "\" "+target+">" + escapeHtml(summary) + "</a>";
					}
				} else {
					// With no summary, the address is the link text as well; if both parts are
					// empty, the result is an anchor with an empty href.
					v = "<a name=\"url-type-~@$\" href=\"" + escapeHtml(address) + "\" "+target+">" + escapeHtml(address) + "</a>";
				}
			} else {
				v = "";
			}
			break;
		}
		default: {
			v = sdaValue; break;
		}
		}
		return v;
	}

	/**
	 * Builds the lowercased text before the first colon, skipping spaces and control characters,
	 * so "Java Script:x" yields "javascript". A string with no colon is checked as a whole.
	 */
	private static boolean hasScriptScheme(String address) {
		StringBuilder sb = new StringBuilder();
		for (char c : address.toCharArray()) {
			if (c == ':') break;
			if (c > ' ') sb.append(Character.toLowerCase(c));
		}
		String scheme = sb.toString();
		return scheme.equals("javascript") || scheme.equals("vbscript") || scheme.equals("data");
	}

	/**
	 * Replaces &, <, >, double quote and single quote with entities, so the result fits both
	 * element text and quoted attribute values.
	 */
	private static String escapeHtml(String s) {
		StringBuilder sb = new StringBuilder(s.length());
		for (char c : s.toCharArray()) {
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
	 * Types 1 and 11 keep the raw digits without grouping commas. Type 8 swallows a bad scale
	 * (keeping 2) and a bad number (giving ""), so CSV export never throws for them. Other types
	 * reuse formatSda, so type 9 yields HTML markup.
	 */
	public String csvFormatSda(String sdaValue){
		if(sdaValue == null || sdaValue.length() == 0) return "";

		switch(sdaType){
			case 1:
			case 11: {
				return sdaValue;
			}
			case 8: {
				int scale = 2;
				try{
					scale = Integer.parseInt(sdaAttr5);
				}catch(Exception e){
				}
				String fpValue = "";
				try{
					fpValue = CtuUtil.formatFloatPoint( Double.parseDouble(sdaValue), scale, false );
				}catch(Exception e){
				}
				return fpValue;
			}
			default:{
				return formatSda(sdaValue);
			}
		}

	}

    public boolean opensUrlInTheSameWindow(){
		// True only for type 9 with sdaAttr1 equal to "Y", ignoring case and surrounding
		// whitespace.
		return this.sdaType==9 && sdaAttr1!= null && sdaAttr1.trim().equalsIgnoreCase("Y");
	}



	/**
	 * These overrides map the generic attribute API onto the sda-prefixed fields. getCategory is a
	 * constant 2 for every instance.
	 */
	@Override
	public String getName() {
		return this.getSdaName();
	}
	@Override
	public String formatAttributeValue(String attributeValue) {
		return this.formatSda(attributeValue);
	}
	@Override
	public int getRefNo() {
		return this.getSdaRefNo();
	}
	@Override
	public int getSeqNo() {
		return this.getSdaSeqNo();
	}
	@Override
	public int getType() {
		return this.getSdaType();
	}
	@Override
	public int getCategory() {
		return 2;
	}
	@Override
	public boolean isInDetailView() {
		return true;
	}
	/**
	 * Every group list is "*", and every allow check below returns true whatever the group key or
	 * user.
	 */
	@Override
	public  String  getAllowEditUserGroups(){
		return "*";
	}
	@Override
	public  String  getAllowLockUserGroups(){
		return "*";
	}
	@Override
	public  String  getAllowViewUserGroups(){
		return "*";
	}
	@Override
	public  boolean allowEdit(int groupKey){
		return true;
	}
	@Override
	public  boolean allowLock(int groupKey){
		return true;
	}
	@Override
	public  boolean allowView(int groupKey){
		return true;
	}
	@Override
	public  boolean allowEdit(User user){
		return true;
	}
	@Override
	public  boolean allowLock(User user){
		return true;
	}
	@Override
	public  boolean allowView(User user){
		return true;
	}
	@Override
	public void setSeqNo(int seqNo) {
		setSdaSeqNo(seqNo);
	}
	public void setSdaSeqNo(int seqNo) {
		sdaSeqNo = seqNo;
	}
	/**
	 * Leaves all string fields null and ints 0 until setters fill them.
	 */
	public SdaDef() {
	}
	@Override
	public int getCompanyKey() {
		return companyKey;
	}
	public List<String> getInvalidFieldNames() {
		return invalidFieldNames;
	}
	public void setInvalidFieldNames(List<String> invalidFieldNames) {
		this.invalidFieldNames = invalidFieldNames;
	}
	public PropertyUtilsBean getpUtil() {
		return pUtil;
	}
	public void setpUtil(PropertyUtilsBean pUtil) {
		this.pUtil = pUtil;
	}
	public void setCompanyKey(int companyKey) {
		this.companyKey = companyKey;
	}
	public void setParentObjKey(int parentObjKey) {
		this.parentObjKey = parentObjKey;
	}
	public void setUdaSet(int udaSet) {
		this.udaSet = udaSet;
	}
	public void setSdaRefNo(int sdaRefNo) {
		this.sdaRefNo = sdaRefNo;
	}
	public void setSdaType(int sdaType) {
		this.sdaType = sdaType;
	}
	public void setSdaSet(int sdaSet) {
		this.sdaSet = sdaSet;
	}
	public void setSdaName(String sdaName) {
		this.sdaName = sdaName;
	}
	public void setSdaIsInSummaryView(String sdaIsInSummaryView) {
		this.sdaIsInSummaryView = sdaIsInSummaryView;
	}
	public void setSdaSelections(String sdaSelections) {
		this.sdaSelections = sdaSelections;
	}
	public void setSdaDefaultSelectionIndex(int sdaDefaultSelectionIndex) {
		this.sdaDefaultSelectionIndex = sdaDefaultSelectionIndex;
	}
	public void setSdaAllowMultipleSelection(String sdaAllowMultipleSelection) {
		this.sdaAllowMultipleSelection = sdaAllowMultipleSelection;
	}
	public void setSdaAttr1(String sdaAttr1) {
		this.sdaAttr1 = sdaAttr1;
	}
	public void setSdaAttr2(String sdaAttr2) {
		this.sdaAttr2 = sdaAttr2;
	}
	public void setSdaAttr3(String sdaAttr3) {
		this.sdaAttr3 = sdaAttr3;
	}
	public void setSdaAttr4(String sdaAttr4) {
		this.sdaAttr4 = sdaAttr4;
	}
	public void setSdaAttr5(String sdaAttr5) {
		this.sdaAttr5 = sdaAttr5;
	}
	public void setSdaAttr6(String sdaAttr6) {
		this.sdaAttr6 = sdaAttr6;
	}
	public void setAllowWorkerEdit(String allowWorkerEdit) {
		this.allowWorkerEdit = allowWorkerEdit;
	}
	public void setSdaIsRequired(String sdaIsRequired) {
		this.sdaIsRequired = sdaIsRequired;
	}
	public void setEnabledFlag(String enabledFlag) {
		this.enabledFlag = enabledFlag;
	}
	public void setAppearForSetting(String appearForSetting) {
		this.appearForSetting = appearForSetting;
	}
	@Override
	public void setBeanSerialNumber(int serialNumber) {
	}
	@Override
	public int getParentObjKey() {
		return parentObjKey;
	}
	@Override
	public int getUdaSet() {
		return udaSet;
	}
	public int getSdaRefNo() {
		return sdaRefNo;
	}
	public int getSdaType() {
		return sdaType;
	}
	public int getSdaSet() {
		return sdaSet;
	}
	public String getSdaName() {
		return sdaName;
	}
	public int getSdaSeqNo() {
		return sdaSeqNo;
	}
	public String getSdaIsInSummaryView() {
		return sdaIsInSummaryView;
	}
	public String getSdaSelections() {
		return sdaSelections;
	}
	public int getSdaDefaultSelectionIndex() {
		return sdaDefaultSelectionIndex;
	}
	public String getSdaAllowMultipleSelection() {
		return sdaAllowMultipleSelection;
	}
	public String getSdaAttr1() {
		return sdaAttr1;
	}
	public String getSdaAttr2() {
		return sdaAttr2;
	}
	public String getSdaAttr3() {
		return sdaAttr3;
	}
	public String getSdaAttr4() {
		return sdaAttr4;
	}
	public String getSdaAttr5() {
		return sdaAttr5;
	}
	public String getSdaAttr6() {
		return sdaAttr6;
	}
	public String getAllowWorkerEdit() {
		return allowWorkerEdit;
	}
	public String getSdaIsRequired() {
		return sdaIsRequired;
	}
	public String getEnabledFlag() {
		return enabledFlag;
	}
	public String getAppearForSetting() {
		return appearForSetting;
	}
	/**
	 * A negative value means no "_n" suffix on input column names.
	 */
	private int beanSerialNumber = -1;
	public int getBeanSerialNumber() {
		return beanSerialNumber;
	}
    /**
     * Collects property names passed to markLabel, in call order, duplicates included.
     */
    private List<String> invalidFieldNames = new LinkedList<String>();

	@Override
	public void markLabel(String name) {
		invalidFieldNames.add(name);
	}

	/**
	 * Forwards each marked property to the form as its input column name.
	 */
	private void markFormSettingLabel(FormSetting fs) {
		for(String label: invalidFieldNames) {
			fs.markLabel(this.computeInputColumnName(label));
		}
	}

	private PropertyUtilsBean pUtil = new PropertyUtilsBean();

	/**
	 * Reads the property through its bean getter. A missing property, a failed read or a null
	 * value (whose toString throws) all give "".
	 */
	@Override
	public String getValue(String name) {
		try {
    		Object value = pUtil.getSimpleProperty(this, name);
    		return value.toString();
    	} catch(Exception e) {
    		return "";
    	}
	}

	/**
	 * Appends "_" plus the serial number only when it is 0 or more, for example "_3".
	 */
	private String computeInputColumnName(String propertyName) {
		if(beanSerialNumber < 0) {
			return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName);
		}
		return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName) + "_" + beanSerialNumber;
	}
}
