/*
 * Holds the definition of one user-defined attribute: its type code, name, ordering, selection
 * list, eight generic settings whose meaning depends on the type, and comma-separated group lists
 * for view, edit and lock rights. Both value-taking constructors and the no-argument one end by
 * calling init, which caches the parsed selection list and the parent attribute numbers read from
 * the aggregation pattern. formatUda turns a stored value into display text according to the type
 * code, producing HTML links for types 9 and 14. The allow* methods compare the group lists with a
 * single group key or with a user's groups, where "*" grants access to everyone. The class also
 * serves as a servlet form bean and reads calculation operands from its generic settings.
 */
package com.fenmetia.tm.data;

import com.aventrix.jnanoid.jnanoid.NanoIdUtils;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.StringUtil;
import com.fenmetia.framework.servlet.FormBean;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.app.Application;
import com.fenmetia.tm.db.CtuResultSetAdapter;
import com.fenmetia.tm.server.CompanyIF;
import com.fenmetia.tm.server.DomainIF;
import com.fenmetia.tm.server.MarsIF;
import com.fenmetia.tm.server.NotifierIF;
import com.fenmetia.tm.server.ProjectIF;
import com.fenmetia.tm.server.UdaMultiLayerSelectHelper;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.StringTokenizer;

import org.apache.commons.beanutils.PropertyUtilsBean;
import org.apache.commons.lang3.StringEscapeUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowire;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Configurable;

/**
* MarsUdaDef class for MARS User Define Attribute
*
**/
@Configurable(autowire=Autowire.BY_TYPE)
public class MarsUdaDef extends CommonAttributeDef 
       implements FormBean {

	/**
	 * Company that owns the attribute; formatUda type 14 and getProjectDisplay pass it to the
	 * company and project services.
	 */
	private int companyKey;
    private int parentObjKey;
    private int udaRefNo;
    private int udaType;
    /**
     * When this is 1, the parent number returned by the aggregation getters can be shifted by 40
     * (see getParentUdaRefNoForSumAggregation).
     */
    private int udaSet;
    private String udaName;
    private int udaSeqNo;
    private String udaIsInDetailView;
    private String udaIsInSummaryView;
    /**
     * Comma-separated option list, split into _selectionArray only when udaType is 5.
     */
    private String udaSelections;
    /**
     * Zero-based index into _selectionArray; getDefaultSelection returns null for any index
     * outside the list.
     */
    private int udaDefaultSelectionIndex;
    private String udaAllowMultipleSelection;
    /**
     * The meaning of the generic settings depends on udaType. In this class attr1 and attr2 hold
     * the numeric upper and lower bounds, the date to and from bounds, or the two calculation
     * operands. For type 9, attr1 is the same-window flag. attr3 "Y" turns on aggregation. attr4
     * holds the data source or the type 19 decimal scale. attr5 holds the type 8 scale or the
     * calculation operation. attr6 "Y" marks the attribute private. attr7 "Y" is the show flag
     * passed to formatFloatPoint.
     */
    private String udaAttr1;
    private String udaAttr2;
    private String udaAttr3;
    private String udaAttr4;
    private String udaAttr5;
    private String udaAttr6;
    private String udaAttr7;
    private String udaAttr8;
    private String udaSetting;
    private String allowWorkerEdit;
    private String udaIsRequired;
    /**
     * Comma-separated "type:refNo" entries, for example "sum:12,max:7"; init parses it only when
     * udaAttr3 is "Y".
     */
    private String aggregationPattern;
    /**
     * When this is "Y", the +40 shift applied by the aggregation getters is suppressed.
     */
    private String aggregateFromFlag;
    /**
     * The three group lists are comma-separated group keys or "*"; the allow* methods split them
     * without trimming, so " 3" does not match key 3.
     */
    private String allowViewUserGroups;
    private String allowEditUserGroups;
    private String allowLockUserGroups;
    private String udaSelectPrintType;
    private String udaDescription;

    private Logger _cat ;

    /**
     * Cached result of init; null unless udaType is 5, and setters do not rebuild it.
     */
    private ArrayList _selectionArray;
    /**
     * Raw reference numbers taken from the aggregation pattern; they stay null when the pattern
     * has no entry of that kind, and the getters then return -1.
     */
    private String _parentUdaRefNoForSumAggregation;
    private String _parentUdaRefNoForAvgAggregation;
    private String _parentUdaRefNoForMaxAggregation;
    private String _parentUdaRefNoForMinAggregation;
    
    /**
     * Constant returned by getIsFromBia.
     */
    protected final String isFromBia = "N" ;
    
    @Autowired
    private Application app;
    
    @Autowired
    private CompanyIF companyIF;
    @Autowired
    private ProjectIF projectIF;
    @Autowired
    private NotifierIF notifierIF;
    @Autowired
    private DomainIF domainIF;
    @Autowired
    private MarsIF marsIF;
    
    //---for servlet form---.
    private int beanSerialNumber = -1 ;
    /**
     * Property names flagged through markLabel; markFormSettingLabel later turns them into input
     * column names.
     */
    private List<String> invalidFieldNames = new ArrayList<String>();
    /**
     * Used by getValue to read a bean property by name through reflection.
     */
    private PropertyUtilsBean pUtil = new PropertyUtilsBean();
    //---for servlet form---.

    
    public MarsUdaDef(int companyKey, int parentObjKey, int udaRefNo, int udaType, int udaSet, String udaName,
    			int udaSeqNo, String udaIsInDetailView, String udaIsInSummaryView, String udaSelections,
    			int udaDefaultSelectionIndex, String udaAllowMultipleSelection,
    			String udaAttr1, String udaAttr2, String udaAttr3, String udaAttr4, String udaAttr5, String udaAttr6, String udaAttr7, String udaAttr8,
    			String udaSetting,String allowWorkerEdit, String udaIsRequired, String aggregationPattern, 
    			String aggregateFromFlag, String allowViewUserGroups, String allowEditUserGroups, String allowLockUserGroups,String udaSelectPrintType, String udaDescription){
    				
    	// The logger is created in every constructor rather than at the field declaration.
    	_cat = LoggerFactory.getLogger(this.getClass()) ;
    	
    	this.companyKey = companyKey;
        this.parentObjKey = parentObjKey;
        this.udaRefNo = udaRefNo;
        this.udaType = udaType;
        this.udaSet = udaSet;
        this.udaName = udaName;
        this.udaSeqNo = udaSeqNo;
        this.udaIsInDetailView = udaIsInDetailView;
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
        this.udaAttr7 = udaAttr7;
        this.udaAttr8 = udaAttr8;
        this.udaSetting = udaSetting;
        this.allowWorkerEdit = allowWorkerEdit;
        this.udaIsRequired = udaIsRequired;
        this.aggregationPattern = aggregationPattern;
        this.aggregateFromFlag = aggregateFromFlag;
        this.allowViewUserGroups = allowViewUserGroups;
        this.allowEditUserGroups = allowEditUserGroups;
        this.allowLockUserGroups = allowLockUserGroups;
        this.udaSelectPrintType = udaSelectPrintType;
        this.udaDescription = udaDescription;

        // init must run after all the assignments because it reads udaAttr3, aggregationPattern,
        // udaType and udaSelections.
        init();
    }
    
    /**
     * Reads one row by column position 1 to 30 in the same order as the long constructor, so the
     * SELECT column order must match exactly.
     */
    public MarsUdaDef(ResultSet rs) throws SQLException{
    	
    	_cat = LoggerFactory.getLogger(this.getClass()) ;
    	
    	CtuResultSetAdapter _rs = new CtuResultSetAdapter(rs);
        this.companyKey = _rs.getInt(1);
        this.parentObjKey = _rs.getInt(2);
        this.udaRefNo = _rs.getInt(3);
        this.udaType = _rs.getInt(4);
        this.udaSet = _rs.getInt(5);
        this.udaName = _rs.getString(6);
        this.udaSeqNo = _rs.getInt(7);
        this.udaIsInDetailView = _rs.getString(8);
        this.udaIsInSummaryView = _rs.getString(9);
        this.udaSelections = _rs.getString(10);
        this.udaDefaultSelectionIndex = _rs.getInt(11);
        this.udaAllowMultipleSelection = _rs.getString(12);
        this.udaAttr1 = _rs.getString(13);
        this.udaAttr2 = _rs.getString(14);
        this.udaAttr3 = _rs.getString(15);
        this.udaAttr4 = _rs.getString(16);
        this.udaAttr5 = _rs.getString(17);
        this.udaAttr6 = _rs.getString(18);
        this.udaAttr7 = _rs.getString(19);
        this.udaAttr8 = _rs.getString(20);
        this.udaSetting = _rs.getString(21);
        this.allowWorkerEdit = _rs.getString(22);
        this.udaIsRequired = _rs.getString(23);
        this.aggregationPattern = _rs.getString(24);
        this.aggregateFromFlag = _rs.getString(25);
        this.allowViewUserGroups = _rs.getString(26);
        this.allowEditUserGroups = _rs.getString(27);
        this.allowLockUserGroups = _rs.getString(28);
        this.udaSelectPrintType = _rs.getString(29);
        this.udaDescription = _rs.getString(30);

        // Same ordering rule as the long constructor: init needs every field loaded first.
        init();
    }
	
    /**
     * Derives cached state from the current fields; it runs only from the constructors, so a later
     * setAggregationPattern or setUdaSelections does not update the cache.
     */
    private void init(){
        // Parent numbers for aggregation are resolved only for attributes flagged as aggregated.
        if ((udaAttr3 != null) && (udaAttr3.equals("Y"))) {
            computeAggreg();
        }	

        // Only type 5 keeps an option list; every other type leaves it null, which
        // getDefaultSelection and isValidSelection treat as having no options.
        if (udaType != 5) {
            _selectionArray = null;
        } else {
            _selectionArray = new ArrayList();
            // StringTokenizer skips empty tokens, so "a,,b" gives [a, b] and an empty selection
            // string gives an empty list rather than null.
            StringTokenizer tokens = new StringTokenizer(getUdaSelections(), ",");
            while (tokens.hasMoreTokens()) {
                String token = tokens.nextToken();
                _selectionArray.add(token);
            }
        }
    }
    
    /**
     * Fills the four _parentUdaRefNoFor* fields from the aggregation pattern. For example,
     * "sum:12, avg:3" yields sum "12" and avg " 3"; the leading space later makes parseInt fail,
     * so the avg getter returns -1.
     */
    private void computeAggreg() {
        StringTokenizer tokens = new StringTokenizer(getAggregationPattern(), ",");
        List aggregationPatternList = new ArrayList();
        while (tokens.hasMoreTokens()) {
            String token = tokens.nextToken();
            aggregationPatternList.add(token);
        }

        // A fallback for a non-empty pattern that produced no tokens, which happens only when it
        // consists solely of commas; the trimmed pattern is then kept as a single entry.
        if ((aggregationPatternList.size() < 1) && (aggregationPattern != null) && !aggregationPattern.equals("")) {
            aggregationPatternList.add(aggregationPattern.trim());
        }

        for (int i = 0; i < aggregationPatternList.size(); i++) {
            String aggregatValue = "" + aggregationPatternList.get(i);
            // Entries that split into fewer than two pieces are ignored, and a later entry of the
            // same kind overwrites an earlier one.
            List udaList = CtuUtil.makeTokens(aggregatValue, ":");
            if ((udaList != null) && (udaList.size() > 1)) {
                String aggregatType = "" + udaList.get(0);
                String udaRefNo = "" + udaList.get(1);
                // Kinds other than sum, avg, min and max are silently dropped.
                if ("sum".equals(aggregatType)) {
                    this._parentUdaRefNoForSumAggregation = udaRefNo;
                } else if ("avg".equals(aggregatType)) {
                    this._parentUdaRefNoForAvgAggregation = udaRefNo;
                } else if ("min".equals(aggregatType)) {
                    this._parentUdaRefNoForMinAggregation = udaRefNo;
                } else if ("max".equals(aggregatType)) {
                    this._parentUdaRefNoForMaxAggregation = udaRefNo;
                }
            }
        }
    }  
    
    /**
     * Routes to the matching getter; any other aggregation kind, including null, returns -1.
     */
    public int getParentUdaRefNoForAggregation(String aggregatType) {
        int parentUdaRefNo = -1;
        if ("sum".equals(aggregatType)) {
            parentUdaRefNo = getParentUdaRefNoForSumAggregation();
        } else if ("avg".equals(aggregatType)) {
            parentUdaRefNo = getParentUdaRefNoForAvgAggregation();
        } else if ("min".equals(aggregatType)) {
            parentUdaRefNo = getParentUdaRefNoForMinAggregation();
        } else if ("max".equals(aggregatType)) {
            parentUdaRefNo = getParentUdaRefNoForMaxAggregation();
        }
        return parentUdaRefNo;
    }
    
    /**
     * Returns -1 when no sum entry exists or its number is not an integer, because parseInt throws
     * before the assignment and the exception is swallowed.
     */
    public int getParentUdaRefNoForSumAggregation() {
        int parentUdaRefNo = -1;
        try {
            parentUdaRefNo = Integer.parseInt(this._parentUdaRefNoForSumAggregation);

            // The shift applies only when all three conditions hold. For example, with udaSet 1, a
            // parent 12 that ProjUda.isTopicUDA accepts, and aggregateFromFlag not "Y", the method
            // returns 52.
            if ((this.udaSet == 1) && (ProjUda.isTopicUDA(parentUdaRefNo)) && (!aggregateFromHere())) {
                parentUdaRefNo += 40;
            }
        } catch (Exception e) {
        }

        return parentUdaRefNo;
    }
    
    /**
     * Same parsing and +40 rule as the sum getter, applied to the avg entry.
     */
    public int getParentUdaRefNoForAvgAggregation() {
        int parentUdaRefNo = -1;
        try {
            parentUdaRefNo = Integer.parseInt(this._parentUdaRefNoForAvgAggregation);

            if ((this.udaSet == 1) && (ProjUda.isTopicUDA(parentUdaRefNo)) && (!aggregateFromHere())) {
                parentUdaRefNo += 40;
            }
        } catch (Exception e) {
        }

        return parentUdaRefNo;
    }
    
    /**
     * Same parsing and +40 rule as the sum getter, applied to the min entry.
     */
    public int getParentUdaRefNoForMinAggregation() {
        int parentUdaRefNo = -1;
        try {
            parentUdaRefNo = Integer.parseInt(this._parentUdaRefNoForMinAggregation);

            if ((this.udaSet == 1) && (ProjUda.isTopicUDA(parentUdaRefNo)) && (!aggregateFromHere())) {
                parentUdaRefNo += 40;
            }
        } catch (Exception e) {
        }

        return parentUdaRefNo;
    }
    
    /**
     * Same parsing and +40 rule as the sum getter, applied to the max entry.
     */
    public int getParentUdaRefNoForMaxAggregation() {
        int parentUdaRefNo = -1;
        try {
            parentUdaRefNo = Integer.parseInt(this._parentUdaRefNoForMaxAggregation);

            if ((this.udaSet == 1) && (ProjUda.isTopicUDA(parentUdaRefNo)) && (!aggregateFromHere())) {
                parentUdaRefNo += 40;
            }
        } catch (Exception e) {
        }

        return parentUdaRefNo;
    }    
    
    /**
     * Orders by sequence number through subtraction, so a negative result means this attribute
     * sorts first; the argument must be a ProjAttributeDef or the cast throws ClassCastException.
     */
    public int compareTo(Object obj) {
        ProjAttributeDef d = (ProjAttributeDef) obj;

        return udaSeqNo - d.getSeqNo();
    }
    
    //For float
    private String genFloatPoint(double numBer, int scale) {
        // Uses the default-locale number format, cast to DecimalFormat so a pattern can be
        // applied; grouping and decimal symbols therefore follow that locale.
        NumberFormat nf = NumberFormat.getNumberInstance();

        DecimalFormat df = (DecimalFormat) nf;

        // Builds "#,###" followed by a point and scale zeros. For example, scale 2 gives
        // "#,###.00", which formats 1234.5 as "1,234.50" in an English locale; scale 0 gives no
        // fraction part.
        StringBuffer zeroTempleat = new StringBuffer();

        zeroTempleat.append("#,###");

        if (scale > 0) {
            zeroTempleat.append(".");
        }

        for (int i = 0; i < scale; i++) {
            zeroTempleat.append("0");
        }

        df.applyPattern(zeroTempleat.toString());

        return df.format(numBer);
    }
    
    /**
     * Returns the cached list itself, not a copy; it is null for types other than 5.
     */
    public List<String> getSelectionArray(){
    	return this._selectionArray;
    }
    
    /**
     * Task attributes report an empty data source. For other attributes the raw udaAttr4 field is
     * returned, which may be null, unlike getUdaAttr4.
     */
    public String getDataSource() {
    	if(!ProjUda.isTaskUDA(udaRefNo))
    		return udaAttr4;
    	else
    		return "";
    }
    
    /**
     * Returns null, not an empty string, when no option list exists or the index is out of range;
     * for example, index 3 with options [a, b] gives null.
     */
    public String getDefaultSelection(){
        String s = null;
        if ((_selectionArray != null) && (udaDefaultSelectionIndex >= 0) && (udaDefaultSelectionIndex < _selectionArray.size())) {
          s = (String) _selectionArray.get(udaDefaultSelectionIndex);
        }
        return s;
    }
    
    /**
     * Null-safe form of getDefaultSelection used as the initial value.
     */
    public String getDefaultValue(){
        String value = getDefaultSelection();
        return (value == null)?"":value;
    }    
    
    /**
     * Requires an exact, case-sensitive match with one option. Null, empty input or a missing
     * option list always gives false, and a multi-value string such as "a,b" is not split.
     */
    public boolean isValidSelection(String sel){
        if ((sel == null) || (sel.length() == 0) || (_selectionArray == null)) {
          return false;
        }
        for (int i = 0; i < _selectionArray.size(); i++) {
          if (((String) _selectionArray.get(i)).equals(sel))
            return true;
        }

        return false;
    }     
    
    /**
     * Copies the editable settings into the form under snake_case keys; ref number, type,
     * sequence, selections and default index are not written.
     */
    public void toFormSetting(FormSetting fs){
        fs.put("uda_name", udaName);
        fs.put("uda_allow_multiple_selection", udaAllowMultipleSelection);
        fs.put("uda_is_in_summary_view", udaIsInSummaryView);
        fs.put("uda_attr1", udaAttr1);
        fs.put("uda_attr2", udaAttr2);
        fs.put("uda_attr3", udaAttr3);
        fs.put("uda_attr4", udaAttr4);
        fs.put("uda_attr5", udaAttr5);
        fs.put("uda_attr6", udaAttr6);
        fs.put("uda_attr7", udaAttr7);
        fs.put("uda_attr8", udaAttr8);
        fs.put("uda_setting", udaSetting);
        fs.put("allow_worker_edit", allowWorkerEdit);
        fs.put("uda_is_required", udaIsRequired);
        fs.put("allow_view_user_groups", allowViewUserGroups);
        fs.put("allow_edit_user_groups", allowEditUserGroups);
        fs.put("allow_lock_user_groups", allowLockUserGroups);
        fs.put("uda_select_print_type", udaSelectPrintType);
        fs.put("uda_description", udaDescription);
    }
    
    /**
     * The flag checks here test the raw fields and are true only for exactly "Y"; "y" or " Y"
     * count as false.
     */
    public boolean isInSummaryView(){ return ((udaIsInSummaryView != null) && (udaIsInSummaryView.equals("Y"))); }
    
    /**
     * Read by the aggregation getters to skip the +40 shift.
     */
    public boolean aggregateFromHere() { return ((aggregateFromFlag != null) && (aggregateFromFlag.equals("Y"))); }
    
    public boolean isPrivate() { return ((udaAttr6 != null) && (udaAttr6.equals("Y"))); }
    
    public boolean isAggregated() { return ((udaAttr3 != null) && (udaAttr3.equals("Y"))); }
    
    public boolean isRequired() {
        return ((udaIsRequired != null) && (udaIsRequired.equals("Y")));
    }
    
    /**
     * Splits the view list and succeeds on "*" or on the group key's decimal text. An empty list
     * splits to [""] and so denies everyone.
     */
    public boolean allowView(int groupKey) {
        boolean result = false;
        String[] editableGroups;
        editableGroups = getAllowViewUserGroups().split(",");
        for (String viewableGroup : editableGroups) {
          if ("*".equals(viewableGroup)) {
            result = true;
            break;
          }
          // The comparison is by string, so "03" does not match group key 3.
          if (viewableGroup.equals("" + groupKey)) {
            result = true;
            break;
          }
        }
        return result;
    }
    
    /**
     * Same matching rules as allowView(int), applied to the edit list.
     */
    public boolean allowEdit(int groupKey) {
        boolean result = false;
        String[] viewableGroups;
        viewableGroups = getAllowEditUserGroups().split(",");
        for (String editableGroup : viewableGroups) {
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
    
    /**
     * Same matching rules as allowView(int), applied to the lock list.
     */
    public boolean allowLock(int groupKey) {
        boolean result = false;
        String[] viewableGroups;
        viewableGroups = getAllowLockUserGroups().split(",");
        for (String editableGroup : viewableGroups) {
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
    
    /**
     * Grants edit when "*" is listed or when any of the user's comma-separated group keys equals a
     * listed group. The inner break leaves only the inner loop, but the result stays true once
     * set.
     */
    public boolean allowEdit(User user) {
        boolean result = false;
        String[] editableGroups;
        String[] userGroups;
        editableGroups = getAllowEditUserGroups().split(",");
        userGroups = user.getUserGroupKeys().split(",");
        // The user's groups are split without trimming, so matches must be exact strings on both
        // sides.
        for (String editableGroup : editableGroups) {
          if ("*".equals(editableGroup)) {
            result = true;
            break;
          }
          for (String userGroup : userGroups) {
            if (userGroup.equals(editableGroup)) {
              result = true;
              break;
            }
          }
        }
        return result;
    }
    
    /**
     * Same nested matching as allowEdit(User), applied to the view list.
     */
    public boolean allowView(User user) {
	    boolean result = false;
	    String[] viewableGroups;
	    String[] userGroups;
	

	    viewableGroups = getAllowViewUserGroups().split(",");
	    userGroups = user.getUserGroupKeys().split(",");
		
	    for (String viewableGroup : viewableGroups) {
	      if ("*".equals(viewableGroup)) {
	        result = true;
	        break;
	      }
	      for (String userGroup : userGroups) {
	        if (userGroup.equals(viewableGroup)) {
	          result = true;
	          break;
	        }
	      }
	    }
	    return result;
	}

    /**
     * Same nested matching as allowEdit(User), applied to the lock list.
     */
    public boolean allowLock(User user) {
	    boolean result = false;
	    String[] lockableGroups;
	    String[] userGroups;

	    lockableGroups = getAllowLockUserGroups().split(",");
	    userGroups = user.getUserGroupKeys().split(",");
		
	    for (String lockableGroup : lockableGroups) {
	      if ("*".equals(lockableGroup)) {
	        result = true;
	        break;
	      }
	      for (String userGroup : userGroups) {
	        if (userGroup.equals(lockableGroup)) {
	          result = true;
	          break;
	        }
	      }
	    }
	    return result;
	}
    
    public boolean allowMultipleSelection(){ return ((udaAllowMultipleSelection != null) && (udaAllowMultipleSelection.equals("Y"))); }
    
    public boolean canWorkerEdit(){ return ((allowWorkerEdit != null) && (allowWorkerEdit.equals("Y"))); } 
    
    /**
     * Returns display text for a stored value based on udaType. Null or empty input always gives
     * "", and any type without a case, or a case that breaks out, returns the value unchanged.
     */
    public String formatUda(String udaValue){
        if ((udaValue == null) || (udaValue.length() == 0))
          return "";
        switch (udaType) {
          //Integer
          case 1:
          // Types 1 and 11 are read as whole numbers and passed to CtuUtil.formatComma. A value
          // that does not parse as a long falls through to the final return unchanged.
          case 11:
              try {
            	  if(udaValue != null && !udaValue.equals("")) {
            	    long intValue = Long.parseLong(udaValue);
		              
            	    return CtuUtil.formatComma(intValue);
            	  }
            	} catch (Exception e1) {}
            break;
          //Date
          case 3:
            // Date values must be exactly eight characters; anything else is shown as stored.
            if ((udaValue == null) || (udaValue.length() != 8)) break;
            try {
              // Integer division by 10000000 is positive only when the leading digit is non-zero,
              // so "01234567" or a negative number breaks out unchanged, while non-numeric text
              // returns itself from the catch.
              if (Integer.parseInt(udaValue) / 10000000 > 0) {
                // Inserts dashes after the fourth and sixth characters, turning an eight-digit
                // YYYYMMDD value into YYYY-MM-DD.
                String v = udaValue.substring(0, 4) + "-" + udaValue.substring(4, 6) + "-" + udaValue.substring(6);
		            return v;
              }
            } catch (Exception e) {
              return udaValue;
            }
            break;
          //User
          case 4:
            int count = 0;
            UserBrief ub = null;

            // companyOBS is inherited; without it, user IDs cannot be resolved and the raw value
            // is shown.
            if (companyOBS == null) return udaValue;
            StringBuilder sb = new StringBuilder();

            // Each comma-separated user ID becomes "name(id)", joined by commas. IDs that cannot
            // be resolved are skipped, so a value with no known IDs yields "".
            List userIDs = CtuUtil.makeTokens(udaValue, ",");
            for (String userID : (List<String>)userIDs) {
            	ub = companyOBS.getUserByUserID(userID);
            	if (ub == null) {
            		continue;
            	} 
            	if (count > 0) {
            		sb.append(",");
            	}
            	sb.append(ub.getUserName());
            	sb.append("(");
            	sb.append(userID);
            	sb.append(")");
            	count ++;
            }
            return sb.toString();
            
          //selection
          case 5:
        	      // Strips only leading and trailing commas, so ",a,b," becomes "a,b" while inner
        	      // empty entries stay.
        	      String v = udaValue;
        	      while(v.length() > 0 && v.startsWith(",")) {
        	    	  v = v.substring(1);
        	      }
        	      while(v.length() > 0 && v.endsWith(",")) {
        	    	  v = v.substring(0, v.length()-1) ;
        	      }
        	      return v;
            		  
          //Float
          case 8:
            int scale = 0;
		        boolean show=false;
		        // The decimal scale comes from udaAttr5 and defaults to 0 when it is blank or not
		        // an integer.
		        if (udaAttr5 != null && (!udaAttr5.equals(""))) {
		          try {
		            scale = Integer.parseInt(udaAttr5);
		          } catch (Exception e1) {
		          }
		        }
		        
		        if ("Y".equals(this.udaAttr7)) {
		        	show=true;
		        }		        
		        try {
		          // Grouping commas are removed before parsing, so "1,234.5" is read as 1234.5;
		          // unparseable text is returned unchanged.
		          double doubleValue = Double.parseDouble(udaValue.replaceAll(",", ""));
		          return CtuUtil.formatFloatPoint(doubleValue, scale, show);
		        } catch (Exception e) {
		          return udaValue;
		        }
          case 9:
		        String z;
		        // A type 9 value is "address;summary", split at the first semicolon; a value with
		        // no semicolon renders as "".
		        int semicolonIndex = udaValue.indexOf(";");
		        if (semicolonIndex != -1) {
		          String address = udaValue.substring(0, semicolonIndex);
		          String summary = udaValue.substring(semicolonIndex + 1);
		          if (address.length() > 0 && ((address.indexOf("://") == -1) || hasScriptScheme(address))) {
		            address = "http://" + address;
		          }
		          // A target attribute that opens a new window is added unless
		          // opensUrlInTheSameWindow says otherwise.
		          String target = opensUrlInTheSameWindow() ? "" : "target=\"_blank\"";
		          String escapedAddress = StringEscapeUtils.escapeHtml4(address);
		          // With a summary but no address, only the escaped summary text is shown; with
		          // both, the summary becomes the link text.
		          if (((String)summary).length() > 0) {
		            if (address == null || address.length() == 0) {
		              z = StringEscapeUtils.escapeHtml4((String)summary);
		            } else {
		              z = "<a name=\"url-type-~@$\" href=\"" + escapedAddress + "\" " + target + ">" + StringEscapeUtils.escapeHtml4((String)summary) + "</a>";
		            }
		          } else {
		            // With no summary, the escaped address doubles as the link text.
		            z = "<a name=\"url-type-~@$\" href=\"" + escapedAddress + "\" " + target + ">" + escapedAddress + "</a>";
		          }
		        } else {
		          z = "";
		        }
		        return z;
            
          // Builds a link to a project page from a project key. Any failure, including a key that
          // is not an integer, returns "".
          case 14:
		        try {
		        	if(udaValue.trim().isEmpty() ) {
		        		return "";
		        	} 
		        	// Finds the company's domain to build the https base address through the
		        	// notifier service.
		        	Company company = companyIF.findCompany(companyKey);
		        	Domain domain = domainIF.getDomainByDomainID(company.getDomainId());
		        	String https = notifierIF.computeHttpsUrl(domain);
		        	String url = https+"/p_view_proj_main?pkey="+udaValue;
		        	// parseInt runs here, after the URL string is built, so a non-integer value
		        	// throws and reaches the catch before any link is returned.
		        	String display = projectIF.getProjectDisplay(companyKey, Integer.parseInt(udaValue), null);
		        	return "<a name=\"proj-type-~@$\" href=\"" + url + "\" " + "target" + "=\"" +"_blank" + "\">" + StringEscapeUtils.escapeHtml4(display) + "</a>";
		        }
		        catch(Exception ex) {
		        	return "";
			    }            
            
          // The value holds minutes, shown as HH:MM with zero padding.
          case 12:
		        // Longer values take the number after the last space. For example, "x 125" gives
		        // 125 minutes, which is "02:05".
		        if (udaValue.length() > 4) {
		          int last = udaValue.lastIndexOf(" ");
		          int time = Integer.parseInt(((String) udaValue).substring(last).trim());
		          int hour = time / 60;
		          int minute = time % 60;

		          String t = ((hour < 10) ? ("0" + hour) : ("" + hour)) + ":" + ((minute < 10) ? ("0" + minute) : ("" + minute));
		          return t;
		        }

		        // Short values are minutes directly. For example, "90" gives "01:30", and "1500"
		        // gives "25:00" because hours do not wrap.
		        if (udaValue.length() <= 4) {
		          int time = Integer.parseInt((String) udaValue);
		          int hour = time / 60;
		          int minute = time % 60;

		          String t = ((hour < 10) ? ("0" + hour) : ("" + hour)) + ":" + ((minute < 10) ? ("0" + minute) : ("" + minute));
		          return t;
		        }
		        break;
          // Same float formatting as type 8, except the scale is read from udaAttr4.
          case 19:
	            int scale2 = 0;
		        boolean show2=false;
		        if (udaAttr4 != null && (!udaAttr4.equals(""))) {
		          try {
		            scale2 = Integer.parseInt(udaAttr4);
		          } catch (Exception e1) {
		          }
		        }
		        
		        if ("Y".equals(this.udaAttr7)) {
		        	show2=true;
		        }		        
		        try {
		          double doubleValue = Double.parseDouble(udaValue.replaceAll(",", ""));
		          return CtuUtil.formatFloatPoint(doubleValue, scale2, show2);
		        } catch (Exception e) {
		          return udaValue;
		        }            
        }

        return udaValue;
    }
    
    /**
     * Removes every character at or below space, which covers control characters and spaces, then
     * lowercases the rest. For example, " Java Script:x" becomes "javascript:x" and matches.
     */
    private static boolean hasScriptScheme(String address) {
        StringBuilder sb = new StringBuilder();
        for (char c : address.toCharArray()) {
            if (c > ' ') {
                sb.append(Character.toLowerCase(c));
            }
        }
        String s = sb.toString();
        return s.startsWith("javascript:") || s.startsWith("vbscript:") || s.startsWith("data:");
    }

    /**
     * Decides whether the value stays negative after rounding to the udaAttr5 scale. For example,
     * "-0.004" at 2 decimals rounds to "-0.00", which parses to -0.0, and -0.0 < 0 is false. Null,
     * empty or unparseable input gives false.
     */
    public boolean isFloatNegative(String value) {
    	try {
    		if(value == null || value.isEmpty()) {
    			return false;
    		}
	    	int decimal = 0;
	        if (udaAttr5 != null && (!udaAttr5.equals(""))) {
	          try {
	            decimal = Integer.parseInt(udaAttr5);
	          } catch (Exception e1) {
	          }
	        }
	        double d = Double.parseDouble(value);
	        // String.format rounds using the default locale, so its output must parse back with
	        // Double.parseDouble; any exception yields false.
	        String rounded = String.format("%."+decimal+"f", d);
	        double d2 = Double.parseDouble(rounded);
	    	return d2 < 0;
    	} catch (Exception e) {
    		return false;
    	}
    }
    
    /**
     * Delegates to the project service for the display text that formatUda type 14 also uses.
     */
    public String getProjectDisplay(int projObjKey) {
    	return projectIF.getProjectDisplay(companyKey, projObjKey, null);
    }
      
    /**
     * Only URL attributes (type 9) can have this flag; udaAttr1 is compared after trimming and
     * without regard to case.
     */
    public boolean opensUrlInTheSameWindow() {
      return udaType == 9 && udaAttr1 != null && udaAttr1.trim().equalsIgnoreCase("Y");
    }

    /**
     * The short accessors below map this class onto the generic attribute-definition names.
     */
    public String getName() { return getUdaName(); }
	  
	public String formatAttributeValue(String attributeValue) {
		 return formatUda(attributeValue);
		}    

	public int getRefNo() { return getUdaRefNo(); }
	
	public int getSeqNo() { return getUdaSeqNo(); }
	
	
	public int getType() { return getUdaType(); }
	
	/**
	 * A negative ref number marks the attribute as virtual.
	 */
	public boolean isVirtual() {return (getUdaRefNo()<0)? true:false;}
	
	public int getCategory() { return 3; }
	
	public boolean isInDetailView() { return (udaIsInDetailView != null && (udaIsInDetailView.equals("Y"))); }
	
	public String getIsFromBia() { return isFromBia ; }
	
	/**
	 * Writes straight through to udaSeqNo, so compareTo sees the new order at once.
	 */
	public void setSeqNo(int seqNo) { setUdaSeqNo(seqNo) ;}

    /**
     * Describes allowed numeric bounds, with the upper bound from udaAttr1 and the lower from
     * udaAttr2, each formatted through formatUda. For example, both set gives "( range : from 1 to
     * 10 )" using the resource labels.
     */
    public String getNumericDisplayDescription(CtuResourceBundle rb) {
        String upper = getUdaAttr1();
        String lower = getUdaAttr2();

        String range = null;
        // Only type 8 gets the float label; types 1 and 11 get the integer label.
        if (udaType == 8) {
        	range =  rb.getString("wm.label.uda_float_range");
        } else {
        	range =  rb.getString("wm.label.uda_int_range");
        }

        // The getters return "" for null, so isEmpty is enough to detect an unset bound.
        if ((!upper.isEmpty()) && (!lower.isEmpty())) {
            return String.format("( %s : %s %s %s %s )", range, rb.getString("wm.label.uda_from"), formatUda(lower), rb.getString("wm.label.uda_to"), formatUda(upper));
        } else if (!upper.isEmpty()) {
            return String.format("( %s : %s %s )", range, rb.getString("wm.label.uda_smaller"), formatUda(upper));
        } else if (!lower.isEmpty()) {
            return String.format("( %s : %s %s )", range, rb.getString("wm.label.uda_larger"), formatUda(lower));
        }

        return "";
    }
    
    /**
     * udaAttr1 is the latest allowed date and udaAttr2 the earliest; each is shown through the
     * type 3 formatting.
     */
    public String getDateDisplayDescription(CtuResourceBundle rb) {
        String toDate = getUdaAttr1();
        String fromDate = getUdaAttr2();

        if ((!toDate.isEmpty()) && (!fromDate.isEmpty())) {
            return String.format("( %s : %s %s %s %s )", rb.getString("wm.label.uda_date_range"), rb.getString("wm.label.uda_from"), formatUda(fromDate), rb.getString("wm.label.uda_to"), formatUda(toDate));
        } else if (!toDate.isEmpty()) {
            return String.format("( %s : %s %s )", rb.getString("wm.label.uda_date_range"), rb.getString("wm.label.uda_before"), formatUda(toDate));
        } else if (!fromDate.isEmpty()) {
            return String.format("( %s : %s %s )", rb.getString("wm.label.uda_date_range"), rb.getString("wm.label.uda_after"), formatUda(fromDate));
        }

        return "";
    }
    
    /**
     * Only types 1, 8, 11 and 3 have a range text; every other type gives "".
     */
    public String getRangeDescription(CtuResourceBundle rb) {
        switch (udaType) {
           //int
           case 1:
           //float
           case 8:
           case 11:
               return getNumericDisplayDescription(rb);
           //date
           case 3:
               return getDateDisplayDescription(rb);
        }
        return "";
    }
    
    /**
     * Joins the free-text description and the range text with a newline, using whichever parts are
     * non-empty; a description that StringUtil.isEmptyOrBlank accepts counts as empty.
     */
    public String getRawDisplayDescription(CtuResourceBundle rb) {
    	String description = getUdaDescription();
        if (StringUtil.isEmptyOrBlank(description)) {
            description = "";
        }
        String rangeDescription = getRangeDescription(rb);

        String output = "";
        if ((!description.isEmpty()) && (!rangeDescription.isEmpty())) {
            output = String.format("%s\n%s", description, rangeDescription);
        } else if (!rangeDescription.isEmpty()) {
            output = rangeDescription;
        } else if (!description.isEmpty()) {
            output = description;
        }
        if (StringUtil.isEmptyOrBlank(output))
            return "";
        return output;
    }
    
    /**
     * Escapes HTML first, then turns CRLF and LF into <br>, so the added tags are not escaped.
     */
    public String getHTMLDisplayDescription(CtuResourceBundle rb) {
        String text = getRawDisplayDescription(rb);
        if ((text == null) || (text.isEmpty())) {
            return "";
        }
        return StringEscapeUtils.escapeHtml4(text).replaceAll("\r\n", "\n").replaceAll("\n", "<br>");
    }
    
    /**
     * Only the exact permission "canEdit" allows updates.
     */
    public boolean canUpdateMarsAttribute(String permissionOfMarsAttribute) {
    	if(permissionOfMarsAttribute.equals("canEdit")) return true;
    	else return false;
    }   
    
    /**
     * "canView" always shows the attribute, and "showWhenHasValue" shows it only for a non-empty
     * value.
     */
    public boolean canViewMarsAttribute(String permissionOfMarsAttribute, String udaValue, boolean isMultipleSelet) {
    	// For multiple-selection attributes under "showWhenHasValue", the exact value "000" hides
    	// the attribute even though it is non-empty.
    	if (isMultipleSelet && udaValue.equals("000") && permissionOfMarsAttribute.equals("showWhenHasValue")) {
    		return false;
    	}
    	
    	if(permissionOfMarsAttribute.equals("canView")) return true;
    	else if(permissionOfMarsAttribute.equals("showWhenHasValue") && udaValue.length() > 0) return true;

    	else return false;
    }
    
    /**
     * Single-selection form: the "000" rule does not apply here.
     */
    public boolean canViewMarsAttribute(String permissionOfMarsAttribute, String udaValue) {
    	return canViewMarsAttribute(permissionOfMarsAttribute, udaValue, false);
    }
    
    /**
     * A new helper is created on every call, and the lookup is entirely its own.
     */
    public String getChainKeyOfMultiLayerSelect(String json, String findKey) {
		UdaMultiLayerSelectHelper udaMultiLayerSelectHelper = new UdaMultiLayerSelectHelper();
		return udaMultiLayerSelectHelper.getChainKey(json, findKey);
    }    
    
    /**
     * Returns the setting JSON with each tableUda node's "key" replaced by a fresh random NanoId
     * of the same length, so an exported copy gets new keys. An empty setting returns "".
     */
    public String getUdaSettingForExport() throws JSONException {
    	String udaSetting = getUdaSetting();
    	if(udaSetting != null && !udaSetting.isEmpty()) {
        	JSONObject tableUdaObject = new JSONObject(udaSetting);
            // A non-empty setting that is not an object with a "tableUda" array makes this throw
            // JSONException to the caller.
            JSONArray tableUdaArray = tableUdaObject.getJSONArray("tableUda");

            for (int i = 0; i < tableUdaArray.length(); i++) {
                JSONObject node = tableUdaArray.getJSONObject(i);
                String oldKey = node.getString("key");
                // A new Random is created on each pass, using the default NanoId alphabet.
                String newKey = NanoIdUtils.randomNanoId(new Random(), NanoIdUtils.DEFAULT_ALPHABET, oldKey.length());
                node.put("key", newKey);
            }
            return tableUdaObject.toString();
    	}else return "";
    	

    }
    
    /**
     * Type 19 is the calculated type; its operands come from udaAttr1 and udaAttr2 and its
     * operation from udaAttr5.
     */
    @JsonIgnore
    public boolean isCalculationUDA() {
    	if(udaType == 19) return true;
    	else return false;
    }
    
    /**
     * An operand written as "uda" followed by digits refers to another attribute. For example,
     * "uda12" gives 12, while "5" or the bare "uda" gives -1. Parsing starts at index 3 with radix
     * 10.
     */
    @JsonIgnore
    public int getCalculationRefNo1() {
    	if(udaAttr1.length() > 3 &&
    			udaAttr1.charAt(0)=='u' &&
    			udaAttr1.charAt(1)=='d' &&
    			udaAttr1.charAt(2)=='a') {
    		return Integer.parseInt(udaAttr1,3,udaAttr1.length(),10);
    	}else return -1;
    }
    
    /**
     * Partner of getCalculationRefNo1: a "uda" reference gives 0.0, and any other operand is
     * parsed as a literal number, for example "2.5" gives 2.5.
     */
    @JsonIgnore
    public double getCalculationRefNo1Num() {
    	if(udaAttr1.length() > 3 &&
    			udaAttr1.charAt(0)=='u' &&
    			udaAttr1.charAt(1)=='d' &&
    			udaAttr1.charAt(2)=='a') {
    		return 0.0;
    	}else return Double.parseDouble(udaAttr1);
    }
    
    /**
     * Same "uda" prefix rule as getCalculationRefNo1, applied to udaAttr2.
     */
    @JsonIgnore
    public int getCalculationRefNo2() {
    	if(udaAttr2.length() > 3 &&
    			udaAttr2.charAt(0)=='u' &&
    			udaAttr2.charAt(1)=='d' &&
    			udaAttr2.charAt(2)=='a') {
    		return Integer.parseInt(udaAttr2,3,udaAttr2.length(),10);
    	}else return -1;
    }
    
    /**
     * Same reference-or-literal rule as getCalculationRefNo1Num, applied to udaAttr2.
     */
    @JsonIgnore
    public double getCalculationRefNo2Num() {
    	if(udaAttr2.length() > 3 &&
    			udaAttr2.charAt(0)=='u' &&
    			udaAttr2.charAt(1)=='d' &&
    			udaAttr2.charAt(2)=='a') {
    		return 0.0;
    	}else return Double.parseDouble(udaAttr2);
    }
    
    /**
     * The operation is stored as an integer code in udaAttr5; a blank or non-numeric value throws
     * NumberFormatException.
     */
    @JsonIgnore
    public int getCalculationOperation() {
    	return Integer.parseInt(udaAttr5);
    }    
    
    public int getCompanyKey() {
		return companyKey;
	}

	public void setCompanyKey(int companyKey) {
		this.companyKey = companyKey;
	}

	public int getParentObjKey() {
		return parentObjKey;
	}

	public void setParentObjKey(int parentObjKey) {
		this.parentObjKey = parentObjKey;
	}

	public int getUdaRefNo() {
		return udaRefNo;
	}

	public void setUdaRefNo(int udaRefNo) {
		this.udaRefNo = udaRefNo;
	}

	public int getUdaType() {
		return udaType;
	}

	public void setUdaType(int udaType) {
		this.udaType = udaType;
	}

	public int getUdaSet() {
		return udaSet;
	}

	public void setUdaSet(int udaSet) {
		this.udaSet = udaSet;
	}

	/**
	 * Like the other String getters below, this returns "" for null, so callers such as allowView
	 * and the description builders can skip null checks.
	 */
	public String getUdaName() {
		return (this.udaName == null)?"":this.udaName;
	}

	public void setUdaName(String udaName) {
		this.udaName = udaName;
	}

	public int getUdaSeqNo() {
		return udaSeqNo;
	}

	public void setUdaSeqNo(int udaSeqNo) {
		this.udaSeqNo = udaSeqNo;
	}

	public String getUdaIsInDetailView() {
		return (this.udaIsInDetailView == null)?"":this.udaIsInDetailView;
	}

	public void setUdaIsInDetailView(String udaIsInDetailView) {
		this.udaIsInDetailView = udaIsInDetailView;
	}

	public String getUdaIsInSummaryView() {
		return (this.udaIsInSummaryView == null) ?"":this.udaIsInSummaryView;
	}

	public void setUdaIsInSummaryView(String udaIsInSummaryView) {
		this.udaIsInSummaryView = udaIsInSummaryView;
	}

	public String getUdaSelections() {
		return (this.udaSelections == null) ? "":this.udaSelections;
	}
	
	/**
	 * Setting this after construction does not refresh getSelectionArray, since only init builds
	 * that list.
	 */
	public void setUdaSelections(String udaSelections) {
		this.udaSelections = udaSelections;
	}
	public int getUdaDefaultSelectionIndex() {
		return udaDefaultSelectionIndex;
	}
	public void setUdaDefaultSelectionIndex(int udaDefaultSelectionIndex) {
		this.udaDefaultSelectionIndex = udaDefaultSelectionIndex;
	}
	public String getUdaAllowMultipleSelection() {
		return (this.udaAllowMultipleSelection == null)? "": this.udaAllowMultipleSelection;
	}
	public void setUdaAllowMultipleSelection(String udaAllowMultipleSelection) {
		this.udaAllowMultipleSelection = udaAllowMultipleSelection;
	}
	public String getUdaAttr1() {
		return (this.udaAttr1 == null)?"":this.udaAttr1;
	}
	public void setUdaAttr1(String udaAttr1) {
		this.udaAttr1 = udaAttr1;
	}
	public String getUdaAttr2() {
		return (this.udaAttr2 == null)?"":this.udaAttr2;
	}
	public void setUdaAttr2(String udaAttr2) {
		this.udaAttr2 = udaAttr2;
	}
	public String getUdaAttr3() {
		return (this.udaAttr3 == null)?"":this.udaAttr3;
	}
	public void setUdaAttr3(String udaAttr3) {
		this.udaAttr3 = udaAttr3;
	}
	public String getUdaAttr4() {
		return (this.udaAttr4 == null)?"":this.udaAttr4;
	}
	public void setUdaAttr4(String udaAttr4) {
		this.udaAttr4 = udaAttr4;
	}
	public String getUdaAttr5() {
		return (this.udaAttr5 == null)?"":this.udaAttr5;
	}
	public void setUdaAttr5(String udaAttr5) {
		this.udaAttr5 = udaAttr5;
	}
	public String getUdaAttr6() {
		return (this.udaAttr6 == null)?"":this.udaAttr6;
	}
	public void setUdaAttr6(String udaAttr6) {
		this.udaAttr6 = udaAttr6;
	}
	public String getUdaAttr7() {
		return (this.udaAttr7 == null)?"":this.udaAttr7;
	}
	public void setUdaAttr7(String udaAttr7) {
		this.udaAttr7 = udaAttr7;
	}
	public String getUdaAttr8() {
		return (this.udaAttr8 == null)?"":this.udaAttr8;
	}
	public void setUdaAttr8(String udaAttr8) {
		this.udaAttr8 = udaAttr8;
	}
	public String getUdaSetting() {
		return (this.udaSetting == null)?"":this.udaSetting;
	}
	public void setUdaSetting(String udaSetting) {
		this.udaSetting = udaSetting;
	}
	public String getAllowWorkerEdit() {
		return (this.allowWorkerEdit == null)? "": this.allowWorkerEdit;
	}
	public void setAllowWorkerEdit(String allowWorkerEdit) {
		this.allowWorkerEdit = allowWorkerEdit;
	}
	public String getUdaIsRequired() {
		return (this.udaIsRequired == null)? "":this.udaIsRequired;
	}
	public void setUdaIsRequired(String udaIsRequired) {
		this.udaIsRequired = udaIsRequired;
	}
	public String getAggregationPattern() {
		return (this.aggregationPattern == null)?"":this.aggregationPattern;
	}
	/**
	 * Changing the pattern after construction leaves the cached parent numbers as they were.
	 */
	public void setAggregationPattern(String aggregationPattern) {
		this.aggregationPattern = aggregationPattern;
	}

	public String getAggregateFromFlag() {
		return (this.aggregateFromFlag == null)? "" : this.aggregateFromFlag;
	}
	public void setAggregateFromFlag(String aggregateFromFlag) {
		this.aggregateFromFlag = aggregateFromFlag;
	}
	public String getAllowViewUserGroups() {
		return (this.allowViewUserGroups == null)?"" : this.allowViewUserGroups;
	}
	public void setAllowViewUserGroups(String allowViewUserGroups) {
		this.allowViewUserGroups = allowViewUserGroups;
	}
	public String getAllowEditUserGroups() {
		return (this.allowEditUserGroups == null)?"":this.allowEditUserGroups;
	}
	public void setAllowEditUserGroups(String allowEditUserGroups) {
		this.allowEditUserGroups = allowEditUserGroups;
	}
	public String getAllowLockUserGroups() {
		return (this.allowLockUserGroups == null)?"":this.allowLockUserGroups;
	}
	public void setAllowLockUserGroups(String allowLockUserGroups) {
		this.allowLockUserGroups = allowLockUserGroups;
	}

	public String getUdaSelectPrintType() {
		return (this.udaSelectPrintType == null)?"":this.udaSelectPrintType;
	}	
	public void setUdaSelectPrintType(String udaSelectPrintType) {
		this.udaSelectPrintType = udaSelectPrintType;
	}	
	public String getUdaDescription() {
		return (this.udaDescription == null)?"":this.udaDescription;
	}	
	public void setUdaDescription(String udaDescription) {
		this.udaDescription = udaDescription;
	}	
	
    //-----------------------------------------------
    //implement FormBean
    public void setBeanSerialNumber(int serialNumber){
        // A non-negative serial gives every input column name a "_<serial>" suffix, so several
        // beans can share one form.
        this.beanSerialNumber = serialNumber;
    } 

    public int getBeanSerialNumber(){
        return this.beanSerialNumber;
    }

    /**
     * Names collected here are only sent to a form by markFormSettingLabel.
     */
    public void markLabel(String name) {
        invalidFieldNames.add(name);
    }

    /**
     * Marks each collected property on the form under its computed input column name.
     */
    private void markFormSettingLabel(FormSetting fs) {
        for (String label: invalidFieldNames) {
            fs.markLabel(computeInputColumnName(label));
        }
    }

    /**
     * Reads the named property by reflection. An unknown name, a read failure or a null value (the
     * toString call throws) all return "".
     */
    public String getValue(String name) {
        try {
            return pUtil.getSimpleProperty(this, name).toString();
        } catch (Exception e) {
        }
        return "";
    }	

   /**
    * For example, with serial 2 the converted name of "udaName" gets "_2" appended, and with the
    * default -1 it is used as is.
    */
   private String computeInputColumnName(String propertyName) {
        if (this.beanSerialNumber < 0) {
        	return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName);
        }
        return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName) + "_" + this.beanSerialNumber;
    }

    /**
     * With every field at its default, init finds udaAttr3 null and udaType 0, so no aggregation
     * is parsed and the selection list stays null.
     */
    public MarsUdaDef() {
    	_cat = LoggerFactory.getLogger(this.getClass()) ;

        init();
    }

}
