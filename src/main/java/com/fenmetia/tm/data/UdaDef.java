/*
 * Holds one user-defined attribute definition and turns stored values of that attribute into
 * display or export text. Each constructor fills the fields from explicit arguments, from
 * defaults, or from a result-set row read by column position, and then calls init. init parses a
 * JSON multilingual name, splits the aggregation pattern into per-kind parent ref numbers when
 * udaAttr3 is "Y", unpacks comma-packed number options from udaAttr5 for types 8 and 19, and
 * builds the selection list for type 5. formatUda and csvFormatUda switch on the type code, and
 * the allow* methods test comma-separated group lists in which "*" admits every group. The
 * injected company, domain, notifier and project services are called only when formatting type 14.
 */
package com.fenmetia.tm.data;

import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.servlet.HttpLanguage;
import com.fenmetia.tm.app.Application;
import com.fenmetia.tm.server.CompanyIF;
import com.fenmetia.tm.server.DomainIF;
import com.fenmetia.tm.server.NotifierIF;
import com.fenmetia.tm.server.ProjectIF;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.StringTokenizer;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *	 Describe a UDA definition.
 */

@org.springframework.beans.factory.annotation.Configurable(autowire = org.springframework.beans.factory.annotation.Autowire.BY_TYPE)
public class UdaDef extends ProjAttributeDef implements org.springframework.beans.factory.aspectj.ConfigurableObject {
	
    private Logger cat;
	private final int	companyKey;
    private final int   parentObjKey;
    private final int 	udaRefNo;
	private final int 	udaType;
    private final int   udaSet;
	private final String 	udaName;
	/**
	 * Not final because setSeqNo and setUdaSeqNo change it, and compareTo orders instances by it.
	 */
	private int 	udaSeqNo;
	private final String	udaIsInSummaryView;

	private final String	udaSelections;
	private final int	udaDefaultSelectionIndex;
	private final String	udaAllowMultipleSelection;
	private final String	udaAttr1;
	private final String	udaAttr2;
	private final String	udaAttr3;
	private final String	udaAttr4;
	/**
	 * Not final because init replaces the packed comma string with its first part for types 8 and
	 * 19, so later readers see only that part.
	 */
	private String	udaAttr5;
	private final String	udaAttr6;
	private final String 	allowWorkerEdit;
	private final String	udaIsRequired;
	private final String 	aggregationPattern;
	private final String	aggregateFromFlag;
	/**
	 * exact, displaySeparator and negDisplayColor are filled only by init from udaAttr5, and only
	 * for types 8 and 19 (exact only for 19). For other types they stay null.
	 */
	private String	exact;
	private String  displaySeparator;
	private String  negDisplayColor;
	private final String	allowViewUserGroups;
	private final String	allowEditUserGroups;
	private final String	allowLockUserGroups;
	private final String  udaSelectPrintType;	
	/**
	 * The three language names are set only when init parses udaName as a JSON object. Otherwise
	 * they stay null, and their getters turn null into "".
	 */
	private String udaNameTW;
	private String udaNameCN;
	private String udaNameEN;
	/**
	 * Only the ResultSet constructor overwrites this default.
	 */
	private String otherOptions = "N";
	
	/**
	 * Holds the tokens of udaSelections for type 5. It is null for every other type.
	 */
	private	ArrayList 	_selectionArray;
	/**
	 * The parent ref numbers are kept as the raw text from the aggregation pattern and are parsed
	 * into ints each time a getter is called.
	 */
	private String _parentUdaRefNoForSumAggregation;
	private String _parentUdaRefNoForAvgAggregation;
	private String _parentUdaRefNoForMaxAggregation;
	private String _parentUdaRefNoForMinAggregation;
    
    @org.springframework.beans.factory.annotation.Autowired
    private Application app;
    
    @org.springframework.beans.factory.annotation.Autowired
    private CompanyIF companyIF;
    
    @org.springframework.beans.factory.annotation.Autowired
    private ProjectIF projectIF;
    
    @org.springframework.beans.factory.annotation.Autowired
    private NotifierIF notifierIF;
    
    @org.springframework.beans.factory.annotation.Autowired
    private DomainIF domainIF;
    
    /**
     * Stores every argument and then runs init. For type 5, udaSelections must be non-null because
     * init tokenizes it. For types 8 and 19, udaAttr5 must be non-null because init splits it.
     */
    public UdaDef(int companyKey, int parentObjKey, int udaRefNo, int udaType, int udaSet, String udaName, int udaSeqNo,
                  String udaIsInSummaryView, String udaSelections, int udaDefaultSelectionIndex,
                  String udaAllowMultipleSelection, String udaAttr1, String udaAttr2, String udaAttr3, String udaAttr4,
                  String udaAttr5, String udaAttr6, String allowWorkerEdit, String udaIsRequired,
                  String aggregationPattern, String aggregateFromFlag, 
				  String allowViewUserGroups, String allowEditUserGroups, String allowLockUserGroups, String udaSelectPrintType)
    {
    		super();
            cat = LoggerFactory.getLogger(getClass());
        
        	this.companyKey = companyKey;
            this.parentObjKey = parentObjKey;
            this.udaRefNo = udaRefNo;
            this.udaType = udaType;
            this.udaSet = udaSet;
            this.udaName = udaName;
            this.udaSeqNo = udaSeqNo;
            this.udaIsInSummaryView = udaIsInSummaryView;
            this.udaSelections = udaSelections;
            this.udaDefaultSelectionIndex = udaDefaultSelectionIndex;
            this.udaAllowMultipleSelection = udaAllowMultipleSelection;
            this.udaAttr1 = udaAttr1;
            this.udaAttr2 = udaAttr2;
            this.udaAttr3 = udaAttr3;
            this.udaAttr4 = udaAttr4;
            this.udaAttr5 = udaAttr5;
            this.udaAttr6 = udaAttr6;
            this.allowWorkerEdit = allowWorkerEdit;
            this.udaIsRequired = udaIsRequired;
            this.aggregationPattern = aggregationPattern;
            this.aggregateFromFlag = aggregateFromFlag;
            this.allowViewUserGroups = allowViewUserGroups;
            this.allowEditUserGroups = allowEditUserGroups;
            this.allowLockUserGroups = allowLockUserGroups;
            this.udaSelectPrintType = udaSelectPrintType;
            
            // Must come after all assignments, because init reads udaName, udaAttr3, udaAttr5,
            // udaType and udaSelections.
            init();
    }
    
    /**
     * Empty defaults. A default index of -1 gives getDefaultSelection null. The empty name fails
     * JSON parsing inside init, so the language names stay null.
     */
    public UdaDef() {
        super();
        cat = LoggerFactory.getLogger(getClass());
        
    	companyKey = 0;
        parentObjKey = -1;
        udaRefNo = 0;
        udaType = 0;
        udaSet = -1;
        udaName = "";
        udaSeqNo = 0;
        udaIsInSummaryView = "";
        udaSelections = "";
        udaDefaultSelectionIndex = -1;
        udaAllowMultipleSelection = "";
        udaAttr1 = "";
        udaAttr2 = "";
        udaAttr3 = "";
        udaAttr4 = "";
        udaAttr5 = "";
        udaAttr6 = "";
        allowWorkerEdit = "";
        udaIsRequired = "";
        aggregationPattern = "";
        aggregateFromFlag = "";
        allowViewUserGroups = "";
        allowEditUserGroups = "";
        allowLockUserGroups = "";
        udaSelectPrintType = "1";
        
        init();
    }
    
    /**
     * Columns 1 to 25 are read by position, so the query must select them in exactly this order.
     * String columns go through getStringValueFromResultSet so SQL NULL becomes "".
     */
    public UdaDef( ResultSet rs ) throws SQLException {
        super();
        cat = LoggerFactory.getLogger(getClass());

        // read the columns by position
	    companyKey = rs.getInt(1);
	    parentObjKey = rs.getInt(2);
	    udaRefNo = rs.getInt(3);
	    udaType = rs.getInt( 4 );
	    udaSet = rs.getInt(5);
	    udaName = rs.getString(6);
	    udaSeqNo = rs.getInt(7);
	    udaIsInSummaryView = getStringValueFromResultSet(rs, 8); // need to convert NULL to ""
	    udaSelections = getStringValueFromResultSet(rs, 9);
	    udaDefaultSelectionIndex = rs.getInt(10);
	    udaAllowMultipleSelection = getStringValueFromResultSet(rs, 11);
	    udaAttr1 = getStringValueFromResultSet(rs, 12);
	    udaAttr2 = getStringValueFromResultSet(rs, 13);
	    udaAttr3 = getStringValueFromResultSet(rs, 14);
	    udaAttr4 = getStringValueFromResultSet(rs, 15);
	    udaAttr5 = getStringValueFromResultSet(rs, 16);
	    udaAttr6 = getStringValueFromResultSet(rs, 17);
        allowWorkerEdit = getStringValueFromResultSet(rs, 18);
        udaIsRequired = getStringValueFromResultSet(rs, 19);
        aggregationPattern = getStringValueFromResultSet(rs, 20);
        aggregateFromFlag = getStringValueFromResultSet(rs, 21);
        allowViewUserGroups = getStringValueFromResultSet(rs, 22);
        allowEditUserGroups = getStringValueFromResultSet(rs, 23);
        allowLockUserGroups = getStringValueFromResultSet(rs, 24);
        udaSelectPrintType = getStringValueFromResultSet(rs, 25);
        
        // other_options is read by label. If the column is absent, getString throws SQLException,
        // which is caught. That case, like a null or empty value, leaves "N".
        try {
        	otherOptions = rs.getString("other_options");
        	if(otherOptions == null || otherOptions.length() == 0) {
        		otherOptions = "N";
        	}
        }catch(SQLException ignore) {
        	otherOptions = "N";
        }
        
        init();
    }
    
    /**
     * Calls getString up to twice on the same column and returns "" in place of SQL NULL.
     */
    private String getStringValueFromResultSet(ResultSet rs, int col) throws SQLException {
    		String result = (rs.getString(col) == null) ? "" : rs.getString(col);
    		return result;
    }
    
    private void init() {
    		// Parse the UDA name if it is multi-lingual string in JSON format
    	try {
    		// A plain, non-JSON name throws JSONException, which is swallowed. getString also
    		// throws when a key is absent, so any keys read before the missing one stay set, for
    		// example tw set while cn and en stay null.
    		JSONObject jsonName = new JSONObject(udaName);
    		udaNameTW = jsonName.getString("tw");
    		udaNameCN = jsonName.getString("cn");
    		udaNameEN = jsonName.getString("en");
    	}catch(JSONException ignore) {
    		// If JSON  parsing exception occurred might not be JSON string format
    	}
        
        // For aggregation UDA 
        if(udaAttr3 != null && udaAttr3.equals("Y")) {
        	// Fills the four parent ref-number fields. The flag test mirrors isAggregated.
        	computeAggreg();
        }
        
        // Split the number format options packed into udaAttr5
        if(udaType == 8) {
        	// Type 8 packs "scale,separator,color". For example, "2,Y,red" gives udaAttr5 "2",
        	// separator "Y" and color "red". A value with any other part count, such as "3", keeps
        	// only the first part and defaults the separator to "Y" and the color to "".
        	List<String> strlist = Arrays.asList( udaAttr5.split(",", -1) );	// Add parameter '-1' for Java RegEx to not cancel out trailing empty Strings
        	udaAttr5 = (!strlist.isEmpty()) ? strlist.get(0) : "0";	
        	displaySeparator = (strlist.size() == 3) ? strlist.get(1):"Y";
        	negDisplayColor = (strlist.size() == 3) ? strlist.get(2):"";
        } else if (isCalculationUDA()) {
        	// Type 19 packs "operation,exact,separator,color". For example, "1,2,N,red" gives
        	// udaAttr5 "1", exact "2", separator "N" and color "red". Any part count other than
        	// four falls back to exact "0", separator "Y" and color "".
        	List<String> strlist = Arrays.asList(udaAttr5.split(",", -1));
        	udaAttr5 = (!strlist.isEmpty()) ? strlist.get(0) : "0";
        	exact = (strlist.size() == 4) ? strlist.get(1) : "0";
        	displaySeparator = (strlist.size() == 4) ? strlist.get(2) : "Y";
        	negDisplayColor = (strlist.size() == 4) ? strlist.get(3) : "";
        }
        
        // Populate selection array list
        if(udaType != 5) {
            // Non-selection types get a null list, which getSelectionArray then returns as is.
            _selectionArray = null;
            return;
        }
        _selectionArray = new ArrayList();
        // StringTokenizer skips empty tokens, so "A,,B" yields [A, B]. The default selection index
        // counts positions in this compacted list.
        StringTokenizer tokens = new StringTokenizer( udaSelections,"," );
        while( tokens.hasMoreTokens() ) {
          	String token = tokens.nextToken();
           	_selectionArray.add( token );
        }
    }

    /**
     * Parses the aggregation pattern into the parent UDA ref number of each aggregation type.
     */
    private void computeAggreg(){
		// Each comma-separated entry has the form "kind:refNo". Entries are collected first and
		// decoded in the loop below.
		StringTokenizer tokens = new StringTokenizer( aggregationPattern,"," );
		List aggregationPatternList = new ArrayList();
		while( tokens.hasMoreTokens() ) {
          	String token = tokens.nextToken();
           	aggregationPatternList.add( token );
        }

        // The tokenizer returns a non-empty pattern without commas as one token, so this branch
        // runs only for a non-empty pattern made of nothing but commas.
        if(aggregationPatternList.size() < 1 && aggregationPattern != null && !aggregationPattern.equals("")) {
       		aggregationPatternList.add(aggregationPattern.trim());
        }
        	
        // For example, "sum:12,max:15" sets the sum field to "12" and the max field to "15".
        // Entries that yield fewer than two tokens, and kinds other than sum, avg, min and max,
        // are ignored. A repeated kind keeps its last ref number.
        for (int i = 0; i < aggregationPatternList.size(); i++) {
			String aggregatValue = "" + aggregationPatternList.get(i);
			List udaList = CtuUtil.makeTokens(aggregatValue, ":");
			if(udaList != null && udaList.size() > 1) {
				String aggregatType = "" + udaList.get(0);
				String udaRefNo = "" + udaList.get(1);
				if ("sum".equals(aggregatType)){
					_parentUdaRefNoForSumAggregation = udaRefNo;
				} else if ("avg".equals(aggregatType)) {
					_parentUdaRefNoForAvgAggregation = udaRefNo;
				} else if ("min".equals(aggregatType)) {
					_parentUdaRefNoForMinAggregation = udaRefNo;
				} else if ("max".equals(aggregatType)) {
					_parentUdaRefNoForMaxAggregation = udaRefNo;
				}
			}
		}
    }
         
    /**
     * Returns the parent UDA ref number for the given aggregation type, or -1.
     */
    public int getParentUdaRefNoForAggregation(String aggregatTyping){
  		// Dispatches on the exact lower-case kind name. An unknown kind gives -1, and each getter
  		// also gives -1 when its ref number is unset or not numeric.
  		if ("sum".equals(aggregatTyping)){
            return getParentUdaRefNoForSumAggregation();
        }else if ("avg".equals(aggregatTyping)) {
            return getParentUdaRefNoForAvgAggregation();
        }else if ("min".equals(aggregatTyping)) {
            return getParentUdaRefNoForMinAggregation();
        }else if ("max".equals(aggregatTyping)) {
            return getParentUdaRefNoForMaxAggregation();
        }
		return -1;
    }

    /*
     *  Topic UDAs of set 1 are offset by 40 unless aggregated from here.
     * */
	public int getParentUdaRefNoForSumAggregation() {
		// For example, udaSet 1, pattern "sum:5" where ProjUda treats 5 as a topic UDA, and
		// aggregateFromFlag "N" together yield 45.
		int parentUdaRefNo = -1;
		try{
			parentUdaRefNo = Integer.parseInt(_parentUdaRefNoForSumAggregation);
			if ((udaSet == 1) && ProjUda.isTopicUDA(parentUdaRefNo) && (!this.aggregateFromHere())) {
				parentUdaRefNo += 40;
			}
		}catch(Exception e){}
		return parentUdaRefNo;
    }
    
    /*
     *  Topic UDAs of set 1 are offset by 40 unless aggregated from here.
     * */
	public int getParentUdaRefNoForAvgAggregation() {
		// Same parse, offset and -1 fallback as the sum getter, applied to the avg ref number.
		int parentUdaRefNo = -1;
		try{
			parentUdaRefNo = Integer.parseInt(_parentUdaRefNoForAvgAggregation);
			if ((udaSet == 1) && ProjUda.isTopicUDA(parentUdaRefNo) && (!this.aggregateFromHere())) {
				parentUdaRefNo += 40;
			}
		}catch(Exception e){}
		return parentUdaRefNo;
    }
    
    /*
     *  Topic UDAs of set 1 are offset by 40 unless aggregated from here.
     * */
	public int getParentUdaRefNoForMinAggregation() {
		// Same parse, offset and -1 fallback as the sum getter, applied to the min ref number.
		int parentUdaRefNo = -1;
		try{
			parentUdaRefNo = Integer.parseInt(_parentUdaRefNoForMinAggregation);
			if ((udaSet == 1) && ProjUda.isTopicUDA(parentUdaRefNo) && (!this.aggregateFromHere())) {
				parentUdaRefNo += 40;
			}
		}catch(Exception e){}
		return parentUdaRefNo;
    }

    /*
     *  Topic UDAs of set 1 are offset by 40 unless aggregated from here.
     * */
	public int getParentUdaRefNoForMaxAggregation() {
		// Same parse, offset and -1 fallback as the sum getter, applied to the max ref number.
		int parentUdaRefNo = -1;
		try{
			parentUdaRefNo = Integer.parseInt(_parentUdaRefNoForMaxAggregation);
			if ((udaSet == 1) && ProjUda.isTopicUDA(parentUdaRefNo) && (!this.aggregateFromHere())) {
				parentUdaRefNo += 40;
			}
		}catch(Exception e){}
		return parentUdaRefNo;
    }
    
    /**
     *	to implement Comparable
    */
    public int compareTo(Object obj) {
        ProjAttributeDef d = (ProjAttributeDef)obj;
        return this.udaSeqNo - d.getSeqNo();
    }
    
    /**
     * Returns the internal list itself, not a copy. It is null unless the type is 5.
     */
    public List<String> getSelectionArray() {
        return _selectionArray;
    }
    
    public String getDataSource() {
        // Task UDAs, as judged by ProjUda.isTaskUDA, report no data source. Every other UDA
        // reports udaAttr4.
        return ProjUda.isTaskUDA(udaRefNo) ? "" : udaAttr4;
    }
    
    public String getDefaultSelection() {
        // Guards a missing list and an out-of-range index. For example, the list [A, B] with index
        // 2, or any index of -1, returns null.
        if(_selectionArray == null || udaDefaultSelectionIndex < 0 || udaDefaultSelectionIndex >= _selectionArray.size()) {
            return null;
        }
        return (String)_selectionArray.get(udaDefaultSelectionIndex);
    }
    
    public String getDefaultValue() {
    		// Same lookup as getDefaultSelection, with null mapped to "".
    		String value = getDefaultSelection();
    		if(value == null) {
    			return "";
    		}
    		return value;
    }
    
    public boolean isValidSelection( String sel ) {
        // Only non-empty values can match, and only for type 5. The comparison below is exact and
        // case-sensitive.
        if(sel == null || sel.length() == 0 || _selectionArray == null) {
            return false;
        }
        for( int i=0; i<_selectionArray.size(); i++ ) {
            if( ((String)_selectionArray.get(i)).equals(sel) ) {
                return true;
            }
        }
        return false;
    }
    
    public void toFormSetting( FormSetting fs ) {
        // udaAttr5 is written as init left it, so types 8 and 19 expose only the first packed
        // part.
        fs.put( "uda_name", udaName );
        fs.put( "uda_allow_multiple_selection", udaAllowMultipleSelection );
        fs.put( "uda_is_in_summary_view", udaIsInSummaryView );
        fs.put( "uda_attr1", udaAttr1 );
        fs.put( "uda_attr2", udaAttr2 );
        fs.put( "uda_attr3", udaAttr3 );
        fs.put( "uda_attr4", udaAttr4 );
        fs.put( "uda_attr5", udaAttr5 );
        fs.put( "uda_attr6", udaAttr6 );
        fs.put( "allow_worker_edit", allowWorkerEdit );
        fs.put( "uda_is_required", udaIsRequired );
        fs.put( "allow_view_user_groups", allowViewUserGroups );
        fs.put( "allow_edit_user_groups", allowEditUserGroups );
        fs.put( "allow_lock_user_groups", allowLockUserGroups );

        // Specified transient attributes of Calculation UDA
        if (isCalculationUDA()) {
        	fs.put("uda_attr1", String.valueOf(getCalculationRefNo1()));
            fs.put("uda_attr2", String.valueOf(getCalculationRefNo2()));
        }
    }
    
    public boolean isInSummaryView() {
        // This flag test and the ones below accept only the exact upper-case "Y", and treat null
        // or any other text as false.
        return (udaIsInSummaryView != null && udaIsInSummaryView.equals("Y"));
    }

    public boolean aggregateFromHere() {
        // Read by the parent ref-number getters to suppress the +40 offset.
        return (aggregateFromFlag != null && aggregateFromFlag.equals("Y"));
    }

    public boolean isPrivate() {
        return (udaAttr6 != null && udaAttr6.equals("Y"));
    }
    
    public boolean isAggregated() {
        return (udaAttr3 != null && udaAttr3.equals("Y"));
    }
    
    public boolean isRequired() {
        return (udaIsRequired != null && udaIsRequired.equals("Y"));
    }
    
    /**
     * Splits the view list on commas. It grants access on "*" or on an exact decimal match of the
     * key. For example, "3,7" with key 7 is true. An empty list splits to [""] and is false, and "
     * 7" with a space does not match.
     */
    public boolean allowView(int groupKey) {
    	boolean result = false;
    	
    	String[] editableGroups = getAllowViewUserGroups().split(",");	
        for(String editableGroup:editableGroups) {
        	if("*".equals(editableGroup)) {
        		result = true;
        		break;
        	}else 
        		if(editableGroup.equals(""+groupKey)) {
        			result = true;
        			break;
        		}
        }
        
        return result;
    }
    
    /**
     * Same test as allowView(int), applied to the edit list.
     */
    public boolean allowEdit(int groupKey) {
    	boolean result = false;
    	
    	String[] viewableGroups = getAllowEditUserGroups().split(",");	
        for(String viewableGroup:viewableGroups) {
        	if("*".equals(viewableGroup)) {
        		result = true;
        		break;
        	}else 
        		if(viewableGroup.equals(""+groupKey)) {
        			result = true;
        			break;
        		}
        }
        
        return result;
    }
    
    /**
     * Same test as allowView(int), applied to the lock list.
     */
    public boolean allowLock(int groupKey) {
    	boolean result = false;
    	
    	String[] lockableGroups = getAllowLockUserGroups().split(",");	
        for(String lockableGroup:lockableGroups) {
        	if("*".equals(lockableGroup)) {
        		result = true;
        		break;
        	}else 
        		if(lockableGroup.equals(""+groupKey)) {
        			result = true;
        			break;
        		}
        }
        
        return result;
    }
    
    /**
     * Grants access on "*" or on any group shared between the edit list and the user's
     * comma-separated keys. For example, user "2,5" against list "5,9" is true. The inner break
     * leaves only the inner loop, but result stays true.
     */
    public boolean allowEdit(User user) {
    	boolean result = false;
    	
    	String[] editableGroups = getAllowEditUserGroups().split(",");
    	String[] userGroups = user.getUserGroupKeys().split(",");
        for(String editableGroup:editableGroups) {
        	if("*".equals(editableGroup)) {
        		result = true;
        		break;
        	}else 
        		for(String userGroup:userGroups) {
        			if(userGroup.equals(editableGroup)) {
        				result = true;
        				break;
        			}
        		}
        }
        
        return result;
    }
    
    /**
     * Same overlap test as allowEdit(User), applied to the view list.
     */
    public boolean allowView(User user) {
    	boolean result = false;
    	
        String[] viewableGroups = getAllowViewUserGroups().split(",");
        String[] userGroups = user.getUserGroupKeys().split(",");
        for(String viewableGroup:viewableGroups) {
        	if("*".equals(viewableGroup)) {
        		result = true;
        		break;
        	}else 
        		for(String userGroup:userGroups) {
        			if(userGroup.equals(viewableGroup)) {
        				result = true;
        				break;
        			}
        		}
        }
        
        return result;
    }
    
    /**
     * Same overlap test as allowEdit(User), applied to the lock list.
     */
    public boolean allowLock(User user) {
    	boolean result = false;
    	
        String[] lockableGroups = getAllowLockUserGroups().split(",");
        String[] userGroups = user.getUserGroupKeys().split(",");
        for(String lockableGroup:lockableGroups) {
        	if("*".equals(lockableGroup)) {
        		result = true;
        		break;
        	}else 
        		for(String userGroup:userGroups) {
        			if(userGroup.equals(lockableGroup)) {
        				result = true;
        				break;
        			}
        		}
        }
        
        return result;
    }
    
    public boolean allowMultipleSelection() {
        return udaAllowMultipleSelection != null && udaAllowMultipleSelection.equals("Y");
    }
    
    public boolean canWorkerEdit() {
        return allowWorkerEdit != null && allowWorkerEdit.equals("Y");
    }
    
    // validate the UDA value and reformat the string value for the UDA type
    public String formatUda(String udaValue) {
    	String v = null;
    	
    	// Null or empty input gives "" for every type before the type switch runs.
    	if(udaValue == null || udaValue.length() == 0) {
    		v = "";
        }else {
            switch( udaType ) {
            	// Long.parseLong lets NumberFormatException escape for non-integer text such as
            	// "1.5", which is how these types are validated.
            	case 1:
            	case 11:
                   	if( udaValue != null && !udaValue.equals("") ) {
                        long intValue = Long.parseLong(udaValue); // to check whether it is a number and reformat the integer for display purpose
                        v = CtuUtil.formatComma(intValue);
                   	}
                   	break;
            	case 5:
            		// strip leading and trailing commas, e.g. ",A,B," => "A,B"
            		v = udaValue;
            		while((v.length() > 0) && v.startsWith(",")) {
            			v = v.substring(1);
            		}
            		while((v.length() > 0) && v.endsWith(",")) {
            			v = v.substring(0, v.length() - 1);
            		}
            		break;
            	case 8:
            		// Uses the scale left in udaAttr5 by init. It defaults to 2 when that is empty
            		// or not an integer. A non-numeric value throws from Double.parseDouble, and
            		// the caller receives the exception.
            		int scale = 2;
            		if( udaAttr5 != null && !udaAttr5.isEmpty() ) {
            			try { 
            				scale = Integer.parseInt(udaAttr5); 
            			}catch(Exception e) {}
            		}
            		double doubleValue = Double.parseDouble(udaValue);
                    v = CtuUtil.formatFloatPoint(doubleValue, scale);
                    break;
            	case 4:
            		// Treats the value as comma-separated user IDs. If companyOBS is null the raw
            		// value is returned. Otherwise each found ID becomes NAME(ID) and unknown IDs
            		// are dropped. For example, "u1,u2" with only u1 found gives "NAME(u1)".
            		int count = 0;
            		UserBrief ub = null;
            		if(this.companyOBS == null){
            			v = udaValue;
            			break;
            		}
            		StringBuilder sb = new StringBuilder();
            		List userIDs = CtuUtil.makeTokens(udaValue, ",");
            		for(String userID:(List<String>)userIDs) {
            			ub = companyOBS.getUserByUserID(userID);
            			if(ub == null) {
            				continue;
            			}
            			if(count > 0) {
            				sb.append(",");
            			}
            			sb.append(ub.getUserName());
            			sb.append("(");
            			sb.append(userID);
            			sb.append(")");
            			count++;
            		}
            		v = sb.toString();
            		break;
            	case 3:
            		// Inserts hyphens after the fourth and sixth characters of an 8-character
            		// value, so "12345678" becomes "1234-56-78". Any other length passes through
            		// unchanged.
            		if(udaValue.length() == 8){
            			v = udaValue.substring(0,4) + "-" + udaValue.substring(4,6) + "-" + udaValue.substring(6);
            		}else {
            			v = udaValue;
            		}
            		break;
                case 9:
                    // The value is "address;summary", split at the first semicolon. A value
                    // without a semicolon formats to "".
                    int semicolonIndex = udaValue.indexOf( ";" );
                    if( semicolonIndex != -1 ) {
                        String address = udaValue.substring(0,semicolonIndex);
                        String summary = udaValue.substring(semicolonIndex+1);
                        if( address.length() > 0 ) {
                            if(address.indexOf("://") == -1 || hasScriptScheme(address)) {
                                address = "http://" + address;
                            }
                        }
                        // Opens in a new window unless udaAttr1 is "Y", as tested by
                        // opensUrlInTheSameWindow.
                        String target = opensUrlInTheSameWindow()?"":"target=\"_blank\"";
                        String htmlAddress = escapeHtml(address);
                        
                        // With a summary, the escaped summary is the link text, or it is returned
                        // as plain escaped text if the address is empty. Without a summary, the
                        // escaped address doubles as the link text.
                        if( summary.length() > 0 ) {
                            if(address == null || address.length() == 0) {
                                v = escapeHtml(summary);
                            }else {
                                v = "<a name=\"url-type-~@$\" href=\"" + htmlAddress + "\" " + target + ">" + escapeHtml(summary) + "</a>";
                            }
                       }else {
                           v = "<a name=\"url-type-~@$\" href=\"" + htmlAddress + "\" " + target + ">" + htmlAddress + "</a>";
                       }
                   }else {
                       v = "";
                   }
                   break;
                case 12:
                	if(udaValue.length() != 0) {
                		// The minute count follows the last space, and the first two characters
                		// are kept as a prefix. For example, "PM 810" gives 13 h 30 min, which
                		// prints as "PM 01:30". Hour 0 prints as 12. A missing or non-numeric
                		// count throws.
                		int last = udaValue.lastIndexOf(" ");
                		int time = Integer.parseInt(udaValue.substring(last).trim());
                		int hour = time/60;
                		int minute = time%60;
                		String hourStr = hour > 12 ?  ((hour - 12)>9 ? ""+(hour-12):"0"+(hour-12)) : hour == 0 ? "12" : hour < 10 ? "0"+hour : ""+hour;
                		hourStr = udaValue.substring(0, 2)+" "+hourStr;
                		String minuteStr = minute < 10 ? "0"+minute : ""+minute;
                		String t = hourStr+":"+minuteStr;
                		v = t;
                	}
                	break;
            	case 14:
            		if(udaValue.trim().isEmpty()) {
            			v = "";
            		}else {
                        // The value must be a numeric project key, because Integer.parseInt below
                        // throws otherwise. The link base is the HTTPS address that notifierIF
                        // computes for the company's domain.
                        Company company = companyIF.findCompany(companyKey);
                        Domain domain = domainIF.getDomainByDomainID(company.getDomainId());
                        String https = notifierIF.computeHttpsUrl(domain);
                        String url = https + "/p_view_proj_main?pkey=" + udaValue;
                        String display = projectIF.getProjectDisplay(this.companyKey, Integer.parseInt(udaValue), null);
            			// String.valueOf turns a null display into the text "null" before
            			// escaping.
            			v = "<a name=\"proj-type-~@$\" href=\"" + url + "\" target=\"_blank\">" + escapeHtml(String.valueOf(display)) + "</a>";
            		}
            		break;
               case 19:
            	   try {
            		   // scale and doubleValue are the locals declared under case 8, because a
            		   // switch body shares one scope. exact comes from init. Any parse failure
            		   // returns the raw value.
            		   scale = Integer.parseInt(exact);
            		   doubleValue = Double.parseDouble(udaValue);
            		   v = CtuUtil.formatFloatPoint(doubleValue, scale); 
            	   }catch(Exception e) {
            		   v = udaValue;
            	   }
            	   break;
            	default:
            		// Types without a case return the value unchanged.
            		v = udaValue;
            }
        }
        return v;
    }

    /**
     * 使用匯出專用格式化方式
     */
    public String csvFormatUda(String udaValue) {
    	String v = null;
    	if(udaValue == null || udaValue.length() == 0) {
    		v = "";
        }else {
            switch( this.udaType ) {
            	// These types are passed through untouched, unlike formatUda, which adds thousands
            	// separators to types 1 and 11.
            	case 1:
            	case 11:
            	case 13:
            		//避免千分位符號造成轉數字異常的問題。
            		v = udaValue;
            		break;
            	case 8:
                    // Same scale rule as in formatUda. A non-numeric value gives "" here instead
                    // of throwing. The third argument, false, changes how CtuUtil.formatFloatPoint
                    // formats the number.
                    int scale = 2;
                    try{ scale = Integer.parseInt(udaAttr5); }catch(Exception e){}
                    try{
                    	double doubleValue = Double.parseDouble(udaValue);
                        v = CtuUtil.formatFloatPoint(doubleValue, scale, false);
                    }catch(Exception e){
                    	v = "";
                    }
                    break;
            default:
            	// All other types use display formatting, so exceptions thrown by formatUda, for
            	// example for type 12 or 14, reach the caller.
            	v = this.formatUda(udaValue);
            }
        }
        return v;
    }

    
    public boolean opensUrlInTheSameWindow() {
        // Applies only to type 9. udaAttr1 is trimmed and compared case-insensitively, so " y "
        // also counts.
        return this.udaType == 9 && this.udaAttr1 != null && this.udaAttr1.trim().equalsIgnoreCase("Y");
    }

    /**
     * Looks only at text before the first colon, drops every character at or below a space, and
     * lowercases the rest. For example, " Java Script:x" yields "javascript" and returns true.
     * Without a colon it returns false.
     */
    private static boolean hasScriptScheme(String address) {
        int colon = address.indexOf(':');
        if (colon == -1) {
            return false;
        }
        StringBuilder scheme = new StringBuilder();
        for (int i = 0; i < colon; i++) {
            char c = address.charAt(i);
            if (c > ' ') {
                scheme.append(Character.toLowerCase(c));
            }
        }
        String s = scheme.toString();
        return s.equals("javascript") || s.equals("vbscript") || s.equals("data");
    }

    /**
     * Replaces the five HTML-significant characters with entities and copies everything else. s
     * must be non-null.
     */
    private static String escapeHtml(String s) {
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '&': sb.append("&amp;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    // implementation of ProjAttributeDef
    public String getName() {
        return getUdaName();
    }
    public String formatAttributeValue( String attributeValue ) {
        return formatUda(attributeValue);
    }
    public int getRefNo() {
        return getUdaRefNo();
    }
    public int getSeqNo() {
        return getUdaSeqNo();
    }
    public int getType() {
        return getUdaType();
    }
    public int getCategory() {
        return 3;
    }
    public boolean isInDetailView() {
        return true;
    }
    /**
     * Changing the sequence number changes this instance's position in compareTo ordering.
     */
    public void setSeqNo( int seqNo ) {
        setUdaSeqNo(seqNo);
    }
	public int getCompanyKey() {
		return companyKey;
	}
	public int getParentObjKey() {
		return parentObjKey;
	}
	public int getUdaRefNo() {
		return udaRefNo;
	}
	public int getUdaType() {
		return udaType;
	}
    public int getUdaSet() {
        return udaSet;
    }
	public String getUdaName() {
		return udaName;
	}
	public int getUdaSeqNo() {
		return udaSeqNo;
	}
    public void setUdaSeqNo(int udaSeqNo) {
        this.udaSeqNo = udaSeqNo;
    }
	public String getUdaIsInSummaryView() {
		return udaIsInSummaryView;
	}

	public String getUdaSelections() {
		return udaSelections;
	}
	public int getUdaDefaultSelectionIndex() {
		return udaDefaultSelectionIndex;
	}
	public String getUdaAllowMultipleSelection() {
		return udaAllowMultipleSelection;
	}
	public String getUdaAttr1() {
		return udaAttr1;
	}
	public String getUdaAttr2() {
		return udaAttr2;
	}
	public String getUdaAttr3() {
		return udaAttr3;
	}
	public String getUdaAttr4() {
		return udaAttr4;
	}
	public String getUdaAttr5() {
		return udaAttr5;
	}
	public String getUdaAttr6() {
		return udaAttr6;
	}
	public String getAllowWorkerEdit() {
		return allowWorkerEdit;
	}
    public String getUdaIsRequired() {
        return udaIsRequired;
    }
	public String getAggregationPattern() {
		return aggregationPattern;
	}
	public String getAggregateFromFlag() {
		return aggregateFromFlag;
	}
	public String getExact() {
		return exact;
	}
	public String getDisplaySeparator() {
		return displaySeparator;
	}
	public boolean isDisplaySeparator() {
		// False whenever displaySeparator was never set, which is every type except 8 and 19.
		return (displaySeparator != null && displaySeparator.equals("Y"));
	}
	public String getNegDisplayColor() {
		return negDisplayColor;
	}
	public String getAllowViewUserGroups() {
		return allowViewUserGroups;
	}
	public String getAllowEditUserGroups() {
		return allowEditUserGroups;
	}
	public String getAllowLockUserGroups() {
		return allowLockUserGroups;
	}
	public String getUdaNameTW() {
		if (udaNameTW == null) {
			return "";
		}
		return udaNameTW;
	}
	public String getUdaNameCN() {
		if(udaNameCN == null) {
			return "";
		}
		return udaNameCN;
	}
	public String getUdaNameEN() {
		if (udaNameEN == null) {
			return "";
		}
		return udaNameEN;
	}
	/**
	 * A language that is none of Taiwan, China or US returns "". A name that was not JSON also
	 * gives "" here, never the plain udaName.
	 */
	public String getUdaName(HttpLanguage language) {
		String udaNameLanguage = "";
		if( language.isTaiwan() ) {
			udaNameLanguage = getUdaNameTW();
		} else if ( language.isChina() ) {
			udaNameLanguage = getUdaNameCN();
		} else if( language.isUS() ) {
			udaNameLanguage = getUdaNameEN();
		}
		
		return udaNameLanguage;
	}
 
	public String getUdaSelectPrintType() {
		return udaSelectPrintType;
	}
	
	/**
	 * Determine whether the UDA is a Calculation UDA
	 * @return
	 */
	public boolean isCalculationUDA() {
		boolean result = false;
		if(udaType == 19) {		// Calculation UDA
			result = true;
		}else
			result = false;
		
		return result;
	}
	
	/**
	 * To get the reference number of the first part UDA 
	 * in the calculation UDA
	 * @return
	 */
	public int getCalculationRefNo1() {
		// Accepts only text longer than three characters that starts with "uda", and parses the
		// remaining digits. For example, "uda12" gives 12, while "uda" or "5" gives -1. Non-digits
		// after the prefix throw NumberFormatException.
		int refNo = -1;
		if( (udaAttr1.length() > 3) && 
			(udaAttr1.charAt(0) == 'u') && 
			(udaAttr1.charAt(1) == 'd') && 
			(udaAttr1.charAt(2) == 'a') ) {
			refNo = Integer.parseInt(udaAttr1, 3, udaAttr1.length(), 10);
		}
		
		return refNo;
	}
	
	/**
	 * 有的公式沒有選電子表單欄位，會直接輸入固定數字
	 * @return
	 */
	public double getCalculationRefNo1Num() {
		// A "uda" reference longer than three characters gives 0. Anything else, such as "2.5",
		// goes to Double.parseDouble, which throws on empty or non-numeric text, including the
		// bare "uda".
		double value = 0;
		if( (udaAttr1.length() > 3) && 
			(udaAttr1.charAt(0) == 'u') && 
			(udaAttr1.charAt(1) == 'd') && 
			(udaAttr1.charAt(2) == 'a') ) {
			value = 0;
		} else {
			value = Double.parseDouble(udaAttr1);
		}
		
		return value;
		
	}
	
	/**
	 * To get the reference number of the second part UDA 
	 * in the calculation UDA
	 * @return
	 */
	public int getCalculationRefNo2() {
		// Same prefix rule as getCalculationRefNo1, applied to the second operand in udaAttr2.
		int refNo = -1;
		if( (udaAttr2.length() > 3) && 
			(udaAttr2.charAt(0) == 'u') && 
			(udaAttr2.charAt(1) == 'd') && 
			(udaAttr2.charAt(2) == 'a') ) {
			refNo = Integer.parseInt(udaAttr2, 3, udaAttr2.length(), 10);
		}
		
		return refNo;
	}
	
	/**
	 * 有的公式沒有選電子表單欄位，會直接輸入固定數字
	 * @return
	 */
	public double getCalculationRefNo2Num() {
		// Same rule as getCalculationRefNo1Num, applied to udaAttr2.
		double value = 0;
		if( (udaAttr2.length() > 3) && 
			(udaAttr2.charAt(0) == 'u') && 
			(udaAttr2.charAt(1) == 'd') && 
			(udaAttr2.charAt(2) == 'a') ) {
			value = 0;
		} else {
			value = Double.parseDouble(udaAttr2);
		}
		
		return value;
		
	}
	
	/**
	 * To get the operation in the calculation UDA
	 * 
	 * @return
	 */
	public int getCalculationOperation() {
		// Parses the first packed part that init left in udaAttr5. It throws NumberFormatException
		// when that part is not an integer.
		return Integer.parseInt(udaAttr5);
	}
    
    public String getOtherOptions() {
    	// Only the ResultSet constructor assigns this field. Other instances keep the "N" default,
    	// and null is reported as "N".
    	return otherOptions == null ? "N":otherOptions;
    }

}
