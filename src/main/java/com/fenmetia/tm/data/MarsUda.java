/*
 * Holds the custom field (UDA) definitions of a company grouped by issue type, and turns submitted
 * form values into the stored string form of each field, validating them on the way. The
 * constructor fills one flat array with 200 slots per issue type, at the slot 200 × issue-type
 * index + reference number, then builds per-type ordered lists for all, detail, summary, numeric,
 * date and selection fields. processUdaInputValues and processUdaInputValuesByReport walk such an
 * ordered list, build the form key of each field and send it to a handler chosen by the field's
 * type code. Each handler returns the value to store and reports problems by marking the form
 * label and adding messages to a ValidationException. generateUDAChangeLog compares old and new
 * values through the same definitions and writes readable lines to a log builder.
 */
package com.fenmetia.tm.data;

import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormBean;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.app.AppConstants;
import com.fenmetia.tm.app.AppUtil;
import com.fenmetia.tm.server.BasicValidation;
import com.fenmetia.tm.server.ProjectIF;
import com.fenmetia.tm.server.UdaIF;
import com.fenmetia.tm.server.UdaMultiLayerSelectHelper;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowire;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Configurable;
import org.springframework.lang.Nullable;

/**
 * MARS UDA definitions grouped by issue type <br>
 * Up to 200 UDA per Issue Type <br>
 * udaDefArray index = 200 * issueTypeIndex + uda_ref_no <br>
 */
@Configurable(autowire = Autowire.BY_TYPE)
public class MarsUda{
	private final static Logger _cat = LoggerFactory.getLogger(MarsUda.class);	

	/**
	 * Flat definition table of size 200 × number of issue types; a slot stays null when no
	 * definition has that reference number for that issue type.
	 */
	private MarsUdaDef [] _marsUdaDefArray;
	/**
	 * Each of these six arrays is indexed by issue-type index, not by issue-type key, and holds
	 * one list per issue type sorted by getUdaSeqNo.
	 */
	private List<MarsUdaDef> [] _marsAllUdaOrder;
	private List<MarsUdaDef> [] _marsDetailUdaOrder;
	private List<MarsUdaDef> [] _marsSummaryUdaOrder;
    private List<MarsUdaDef>[] marsValueUdaOrder;// integer and float UDAs
    private List<MarsUdaDef>[] marsDateUdaOrder;// date UDAs
    private List<MarsUdaDef>[] marsOptionUdaOrder;// selection UDAs

	/**
	 * Maps an issue-type key to its position in the constructor's issue-type list; every index
	 * lookup in this class goes through it, so it must be filled before any other table.
	 */
	private Map<Integer, Integer> _issueTypeTable;
	private int _issueTypeCount;

	private CompanyOBS _companyOBS;

	/**
	 * Returned by getIssueTypeArrayIndex for an unknown key; callers test for a negative index
	 * rather than for this constant.
	 */
	private static final int ILLEGAL_INDEX = -1;
    @Autowired
    private ProjectIF projectIF;

    @Autowired
    private UdaIF udaIF;

	/**
	 * Reference-number bounds per UDA set; set 1 maps to the single range {0, 19}.
	 */
	private static int[][][] udaDefArrayIndexBoundsAryIndexedByUdaSet = {
			{{0, 19}}
	};

	/**
	 * Constructor
	 * @param companyOBS
	 * @param marsUdaDefs list of MarsUdaDef
	 * @param issueTypes list of issueType
	 */
	public MarsUda(CompanyOBS companyOBS, List<MarsUdaDef> marsUdaDefs, List issueTypes){
		// The three init calls must run in this order: the issue-type table gives the indexes that
		// initUdaDefArray uses to place definitions, and initUdaDisplayInfo reads the filled array
		// and the issue-type count.
		_issueTypeCount = 0;
		_companyOBS = null;

		_companyOBS = companyOBS;
		initIssueTypeTable(issueTypes);
		initUdaDefArray(marsUdaDefs, issueTypes);
		initUdaDisplayInfo(marsUdaDefs);
	}
	
	/**
	 * For udaSet 1 returns the one range {{0, 19}}; for any other value returns an empty array, so
	 * a loop over the result does nothing.
	 */
	private int[][] getUdaDefArrayIndexBounds(int udaSet){
		int[][] ret = null;

		if (udaSet == 1)
			ret = udaDefArrayIndexBoundsAryIndexedByUdaSet[0]; 
		else
			ret = new int[0][]; 
		
		return ret;
	}
	
	/**
	 * Initialize the issue type table
	 * Generate the issue type index number
	 * @param issueTypes list of issue type
	 */
	private void initIssueTypeTable(List<IssueType> issueTypes) {
		// Indexes follow list order: with issue types keyed 40, 7, 12 the table becomes 40→0, 7→1,
		// 12→2 and the count is 3. A repeated key keeps its last index but still adds to the
		// count.
		int idx = 0;
		_issueTypeTable = new HashMap<Integer, Integer>();

		for (IssueType issueType : issueTypes) {
			_issueTypeTable.put(issueType.getIssueTypeKey(), idx);
			idx += 1;
		}
		_issueTypeCount = idx;
	}

	/**
	 * Initialize the UDA definition array
	 * @param marsUdaDefs list of MarsUdaDef object
	 * @param issueTypes list of issue type
	 */
	private void initUdaDefArray(List<MarsUdaDef> marsUdaDefs, List issueTypes) {
		// Sized from the list passed in, which is the same list used for the issue-type table, so
		// the size matches 200 × _issueTypeCount.
		_marsUdaDefArray = new MarsUdaDef[200 * issueTypes.size()];
		int udaDefArraySize = _marsUdaDefArray.length;

		for (MarsUdaDef marsUd : marsUdaDefs) {
			int udaRefNo = marsUd.getUdaRefNo();
			int parentObjKey = marsUd.getParentObjKey();
			// A reference number of -1 marks a definition with no slot, so it is left out of the
			// table and out of every ordered list.
			if (udaRefNo == -1) {
				continue;
			}
			// For an issue type at index 2 and reference number 5 the slot is 5 + 200 × 2 = 405.
			// For an unknown issue type the index is -1, giving 5 − 200 = −195, which the check
			// below rejects.
			int issueTypeArrayIndex = getUdaDefArrayIndex(parentObjKey, udaRefNo);
			if (udaDefArraySize > 0 && issueTypeArrayIndex >= 0) {
				_marsUdaDefArray[issueTypeArrayIndex] = marsUd;
			}
		}
	}

	/**
	 * This method generates several list of UDA which display in detail,summary,value view.
	 * @param marsUdaDefs list of MarsUdaDef object
	 */
	private void initUdaDisplayInfo(List<MarsUdaDef> marsUdaDefs) {
		// Builds six lists for each issue type by scanning its 200 slots; a definition can appear
		// in several lists, such as all, detail and value.
		_marsAllUdaOrder = new LinkedList[_issueTypeCount];
		_marsDetailUdaOrder = new LinkedList[_issueTypeCount];
		_marsSummaryUdaOrder = new LinkedList[_issueTypeCount];
        marsValueUdaOrder = new LinkedList[_issueTypeCount];
        marsDateUdaOrder=  new LinkedList[_issueTypeCount];
        marsOptionUdaOrder = new LinkedList[_issueTypeCount];



		for (Iterator it = _issueTypeTable.keySet().iterator(); it.hasNext();) {
			Integer issueTypeKey = (Integer) it.next();

			List<MarsUdaDef> _allUdaOrderForThisIssueType = new LinkedList<>();
			List<MarsUdaDef> _detailUdaOrderForThisIssueType = new LinkedList<>();
			List<MarsUdaDef> _summaryUdaOrderForThisIssueType = new LinkedList<>();
            List<MarsUdaDef> valueUdaOrderForThisIssueType = new LinkedList<>();// integer and float UDAs
            List<MarsUdaDef>dateUdaOrderForThisIssueType=new LinkedList<>();
            List<MarsUdaDef>optionUdaOrderForThisIssueType=new LinkedList<>();

			int j = 0;
			while (j < 200) {

				MarsUdaDef marsUdaDef = getMarsUdaDef(issueTypeKey, j);
                if (marsUdaDef == null) {
                    ++j; continue;
                }
                // Shifts each definition's sequence number by the length of
                // ORDERED_MARS_ISSUE_BIAS. The definition object itself is changed, so building a
                // second MarsUda from the same definition objects shifts them again.
                marsUdaDef.setSeqNo(marsUdaDef.getSeqNo() + AppConstants.ORDERED_MARS_ISSUE_BIAS.length);
                _allUdaOrderForThisIssueType.add(marsUdaDef);
                if (marsUdaDef.isInDetailView())
                    _detailUdaOrderForThisIssueType.add(marsUdaDef);
                if (marsUdaDef.isInSummaryView())
                    _summaryUdaOrderForThisIssueType.add(marsUdaDef);
                // Types 1, 11 and 8 are the ones sent to the integer and float handlers in
                // processUdaInput, so this list holds the numeric fields.
                if (marsUdaDef.getUdaType() == 1
                        || marsUdaDef.getUdaType() == 11
                        || marsUdaDef.getUdaType() == 8)
                    valueUdaOrderForThisIssueType.add(marsUdaDef);
                if (marsUdaDef.getUdaType() == 3)
                    dateUdaOrderForThisIssueType.add(marsUdaDef);
                if(marsUdaDef.getUdaType()==5)
                    optionUdaOrderForThisIssueType.add(marsUdaDef);
				j++;
			}

			// Orders by getUdaSeqNo, subtracting the two values; equal numbers keep scan order
			// because Collections.sort is stable, so ties fall back to reference number.
			Comparator udaComparator = new Comparator<MarsUdaDef>() {
				@Override
				public int compare(MarsUdaDef o1, MarsUdaDef o2) {
					return o1.getUdaSeqNo() - o2.getUdaSeqNo();
				}
			};

			Collections.sort(_allUdaOrderForThisIssueType, udaComparator);
			Collections.sort(_detailUdaOrderForThisIssueType, udaComparator);
			Collections.sort(_summaryUdaOrderForThisIssueType, udaComparator);
            Collections.sort(valueUdaOrderForThisIssueType, udaComparator);
            Collections.sort(dateUdaOrderForThisIssueType, udaComparator);
            Collections.sort(optionUdaOrderForThisIssueType, udaComparator);

			// Stores each list at the issue type's array position, the same position used by the
			// get...UdaOrder methods.
			_marsAllUdaOrder[getIssueTypeArrayIndex(issueTypeKey.intValue())] = _allUdaOrderForThisIssueType;
			_marsDetailUdaOrder[getIssueTypeArrayIndex(issueTypeKey.intValue())] = _detailUdaOrderForThisIssueType;
			_marsSummaryUdaOrder[getIssueTypeArrayIndex(issueTypeKey.intValue())] = _summaryUdaOrderForThisIssueType;
            marsValueUdaOrder[getIssueTypeArrayIndex(issueTypeKey.intValue())] = valueUdaOrderForThisIssueType;
            marsDateUdaOrder[getIssueTypeArrayIndex(issueTypeKey.intValue())] = dateUdaOrderForThisIssueType;
            marsOptionUdaOrder[getIssueTypeArrayIndex(issueTypeKey.intValue())] = optionUdaOrderForThisIssueType;
		}
	}

	public static int getFirstUdaRefNo() {
		return 0;
	}

	public static int getLastUdaRefNo() {
		return 199;
	}

	/**
	 * True only for 0 to 199, the slot range of one issue type.
	 */
	public static boolean isUdaRefNo(int udaRefNo) {
		return getFirstUdaRefNo() <= udaRefNo && udaRefNo <= getLastUdaRefNo();
	}
	
	/**
	 * Reads the flat array directly at udaRefNo, so for 0 to 199 it returns the definition stored
	 * for the issue type at index 0; other numbers give null.
	 */
	public MarsUdaDef getMarsUdaDef(int udaRefNo) {
		MarsUdaDef _marsUdaDef = null;
		if (AppUtil.isUdaRefNo(udaRefNo)) {
			_marsUdaDef = _marsUdaDefArray[udaRefNo];
		}
		return _marsUdaDef;
	}
	
	/**
	 * Returns the MarsUdaDef object for the specified IssueType and udaRefNo.
	 * @param issueTypeKey issue type key
	 * @param udaRefNo uda reference number
	 * @return MarsUdaDef object or null
	 */
	public MarsUdaDef getMarsUdaDef(int issueTypeKey, int udaRefNo) {
		MarsUdaDef _marsUdaDef = null;

		// An unknown issue type gives a negative slot (for reference 0 to 199), which makes this
		// return null instead of reading the array.
		int issueTypeArrayIndex = getUdaDefArrayIndex(issueTypeKey, udaRefNo);

		if (_marsUdaDefArray.length > 0 && issueTypeArrayIndex >= 0) {
			_marsUdaDef = this._marsUdaDefArray[issueTypeArrayIndex];
		}

		return _marsUdaDef;
	}
	
	/**
	 * Returns the next unused UDA Reference No for the specified Issue Type
	 * @param issueTypeKey issue type key
	 * @return next unused uda reference number, or -1 if none
	 */   
	public int getNextUnusedUdaRefNo(int issueTypeKey) {
		// min and max span the issue type's 200 slots; for index 1 they are 200 and 399. If slot
		// 203 is the first empty one, 203 % 200 = 3 is returned as the reference number.
		int min = getUdaDefArrayIndex(issueTypeKey, MarsUda.getFirstUdaRefNo());
		int max = getUdaDefArrayIndex(issueTypeKey, MarsUda.getLastUdaRefNo());
		int udaDefArraySize = _marsUdaDefArray.length;
		if (min < 0)
			return -1;

		for (int i = min; i <= max; ++i)
			if (udaDefArraySize > 0 && _marsUdaDefArray[i] == null)
				return i % 200;

		return -1;
	}

	/**
	 * Returns the list of all MARS UDAs of the specified issue type in order.
	 * @param issueTypeKey issue type key
	 * @return list of MarsUdaDef object
	 * @throws ArrayIndexOutOfBoundsException
	 */    
	public List<MarsUdaDef> getAllUdaOrder(int issueTypeKey) throws ArrayIndexOutOfBoundsException {
		// An unknown issue type gets a new empty list; a known one gets the stored list itself, so
		// changes made by a caller show up in later calls.
		int issueTypeArrayIndex = getIssueTypeArrayIndex(issueTypeKey);
		if(issueTypeArrayIndex<0){
			return new LinkedList<>();
		}
		return _marsAllUdaOrder[issueTypeArrayIndex];
	}

	/**
	 * Returns the list of MARS UDAs that are to be presented in detail view in order
	 * for the specified IssueType
	 * @param issueTypeKey issue type key
	 * @return list of MarsUdaDef object
	 * @throws ArrayIndexOutOfBoundsException
	 */
	public List<MarsUdaDef> getDetailUdaOrder(int issueTypeKey) throws ArrayIndexOutOfBoundsException {
		int issueTypeArrayIndex = getIssueTypeArrayIndex(issueTypeKey);
		if(issueTypeArrayIndex<0){
			return new LinkedList<>();
		}
		return _marsDetailUdaOrder[issueTypeArrayIndex];
	}

	/**
	 * Same lookup as the other getters: a fresh empty list for an unknown key, otherwise the
	 * stored summary list.
	 */
	public List<MarsUdaDef> getSummaryUdaOrder(int issueTypeKey) {
		int issueTypeArrayIndex = getIssueTypeArrayIndex(issueTypeKey);
		if(issueTypeArrayIndex<0){
			return new LinkedList<>();
		}
		return _marsSummaryUdaOrder[issueTypeArrayIndex];
	}

    /**
     * The value, date and option getters work like getAllUdaOrder and return the stored list for a
     * known issue type.
     */
    public List<MarsUdaDef> getValueUdaOrder(int issueTypeKey) throws ArrayIndexOutOfBoundsException {
    int issueTypeArrayIndex = getIssueTypeArrayIndex(issueTypeKey);
    if(issueTypeArrayIndex<0){
        return new LinkedList<>();
    }
        return marsValueUdaOrder[issueTypeArrayIndex];
    }

    public List<MarsUdaDef> getDateUdaOrder(int issueTypeKey) throws ArrayIndexOutOfBoundsException {
    int issueTypeArrayIndex = getIssueTypeArrayIndex(issueTypeKey);
    if(issueTypeArrayIndex<0){
        return new LinkedList<>();
    }
        return marsDateUdaOrder[issueTypeArrayIndex];
    }
	
    public List<MarsUdaDef> getOptionUdaOrder(int issueTypeKey) throws ArrayIndexOutOfBoundsException {
    int issueTypeArrayIndex = getIssueTypeArrayIndex(issueTypeKey);
    if(issueTypeArrayIndex<0){
        return new LinkedList<>();
    }
        return marsOptionUdaOrder[issueTypeArrayIndex];
    }


	/**
	 * For an Issue the result starts from the array returned by getUdaValues, so fields not in
	 * marsUdaOrder keep their current values; for other objects it starts as size empty strings.
	 */
	public String[] processUdaInputValues(UdaEnabled object, int size, int startRefNo, List<MarsUdaDef> marsUdaOrder, FormSetting<FormBean> fs, ValidationException ve, boolean byWorker, boolean ignoreUdaIsRequired, boolean inlineEditing, boolean ignoreValidation, int issueTypeKey) throws ServerException {
		String[] values = null;
		if(object instanceof  Issue){
			values = ((Issue)object).getUdaValues();
		}else {
			values = new String[size];
			Arrays.fill(values, "");
		}
		for (MarsUdaDef marsUdaDef : marsUdaOrder) {
			int udaRefNo = marsUdaDef.getUdaRefNo();
			// The result array is offset by startRefNo: with startRefNo 10, reference 13 is
			// written to index 3, and definitions below 10 are skipped.
			int valuesIndex = udaRefNo - startRefNo;
			if (udaRefNo >= startRefNo) {
				values[valuesIndex] = processUdaInput(object, marsUdaDef, fs, ve, ignoreUdaIsRequired, inlineEditing, ignoreValidation, issueTypeKey);
			}

		}
		return values;
	}

	/**
	 * Generate UDA values for creating or editing issue by report; validation messages are discarded
	 */
	public String[] processUdaInputValuesByReport(UdaEnabled object, int size, int startRefNo, List<MarsUdaDef> marsUdaOrder, FormSetting fs, ValidationException ve, boolean byWorker, boolean ignoreUdaIsRequired) throws ServerException {
		// Unlike processUdaInputValues, every slot starts empty here, even for an Issue, and each
		// field is filled from the report form.
		String[] values = new String[size];
		Arrays.fill(values, "");
		for (Iterator it = marsUdaOrder.iterator(); it.hasNext();) {
			MarsUdaDef marsUdaDef = (MarsUdaDef) it.next();
			int udaRefNo = marsUdaDef.getUdaRefNo();
			int valuesIndex = udaRefNo - startRefNo;
			if (udaRefNo >= startRefNo) {				
				values[valuesIndex] = processUdaInputByReport(object, marsUdaDef, fs, ve, byWorker, ignoreUdaIsRequired);
			}
		}
		return values;
	}

	/**
	* By passing the first argument,generates a new UDA value and stored it in UDA array to be returned 
	* by calling processUdaInputValues() or processUdaInputValuesByReport(). 
	* @param object the UDAEnabled object, may be null if none
	* @param marsUdaDef the UDA definition
	* @param fs FormSetting object
	* @param ve ValidationException
	* @param ignoreUdaIsRequired whether ignore udaIsRequired 
	* @return the String object of a new UDA value
	*/
	private String processUdaInput(@Nullable UdaEnabled object, MarsUdaDef marsUdaDef, FormSetting<FormBean> fs, ValidationException ve, boolean ignoreUdaIsRequired, boolean inlineEditing, boolean ignoreValidation, int issueTypeKey) {
		// A null object means a new record, so fields missing from the form give null instead of a
		// stored value.
		int udaRefNo = marsUdaDef.getUdaRefNo();
		boolean isNew = (object == null) ? true : false;

		String oldValue = isNew ? null : object.getUdaValue(udaRefNo);
		// When add_multi_task_seq is set, keys get a suffix: reference 7 with sequence 2 reads the
		// form key "uda7_2", otherwise "uda7".
		String seqStr = (String)fs.get("add_multi_task_seq");
		String keyword = "";
		if(seqStr != null) {
			keyword = "_" + seqStr;
		}
		String key = "uda" + udaRefNo + keyword;
		// A field is handled only if its plain key or its _0 or _1 sub-field is in the form; the
		// sub-fields cover types whose handlers read several inputs, such as time and URL.
		if ( !fs.containsKey(key) && !fs.containsKey(key + "_0") && !fs.containsKey(key + "_1")) {
			return oldValue;
		}

		String newValue = fs.getValue(key);

		// Each type code goes to one handler; unknown codes store an empty string. Types 15 and 16
		// also skip validation during inline editing.
		switch (marsUdaDef.getUdaType()) {
			case 1:
			case 11:
				return processUdaInt(key, marsUdaDef, newValue, ignoreUdaIsRequired, ignoreValidation, fs, ve);
			case 8:
				return processUdaFloat(key, marsUdaDef, newValue, ignoreUdaIsRequired, ignoreValidation, fs, ve);
			case 2:
				return  processUdaString(key, marsUdaDef, newValue, ignoreUdaIsRequired, ignoreValidation, fs, ve);
			case 6:
				return processUdaMultiLineText(key, marsUdaDef, newValue, ignoreUdaIsRequired, ignoreValidation, fs, ve);
			case 3:
				return processUdaDate(key, marsUdaDef, newValue, ignoreUdaIsRequired, ignoreValidation, fs, ve);
			case 12:
				return processUdaTime(key, marsUdaDef, newValue, ignoreUdaIsRequired, ignoreValidation, fs, ve);
			case 4:
				return processUdaUserID(key, marsUdaDef, newValue, ignoreUdaIsRequired, ignoreValidation, fs, ve);
			case 5:
				return processUdaSelections(key, marsUdaDef, newValue, ignoreUdaIsRequired, ignoreValidation, fs, ve);
			case 9:
				return processUdaUrl(key, marsUdaDef, newValue, ignoreUdaIsRequired, ignoreValidation, fs, ve);
			case 13:
				return processUdaSpecific(key, marsUdaDef, newValue, ignoreUdaIsRequired, ignoreValidation, fs, ve);
            case 14:
                return processUdaProjects(key, marsUdaDef, newValue, ignoreUdaIsRequired, ignoreValidation, fs, ve);
            case 15:
                return processUdaSign(key, marsUdaDef, newValue, ignoreUdaIsRequired, ignoreValidation || inlineEditing, fs, ve);
            case 16:
                return processUdaImage(key, marsUdaDef, newValue, ignoreUdaIsRequired, ignoreValidation || inlineEditing, fs, ve);
            case 17:
                return processUdaMultiLayerSelection(key, marsUdaDef, newValue, ignoreUdaIsRequired, ignoreValidation, fs, ve, issueTypeKey);
            case 18:
                return processUdaTable(key, marsUdaDef, newValue, ignoreUdaIsRequired, ignoreValidation, fs, ve);
            default:
                return "";
		}
	}

	/**
	* By passing the first argument,generates a new UDA value and stored it in UDA array to be returned 
	* by calling processUdaInputValues() or processUdaInputValuesByReport(). 
	* @param object the UDAEnabled object, may be null if none
	* @param marsUdaDef the UDA definition
	* @param fs FormSetting object
	* @param ve ValidationException
	* @param ignoreUdaIsRequired whether ignore udaIsRequired
	* @return the String object of a new UDA value
	*/
	private String processUdaInputByReport(UdaEnabled object, MarsUdaDef marsUdaDef, FormSetting fs, ValidationException ve, boolean byWorker, boolean ignoreUdaIsRequired) throws ServerException {
	    int udaRefNo = marsUdaDef.getUdaRefNo();

        boolean isNew = (object == null) ? true : false;
        String oldValue = isNew ? null : object.getUdaValue(udaRefNo);

        String seqStr = (String)fs.get("add_multi_task_seq");
		String keyword = "";
		if(seqStr != null) {
			keyword = "_" + seqStr;
		}
		String key = "uda" + udaRefNo + keyword;
		// Handlers get this fresh ValidationException instead of ve, so messages raised during
		// report input are gathered here and not passed on to the caller.
		ValidationException emptyVE = new ValidationException();

		if ( !fs.containsKey(key) && !fs.containsKey(key + "_0") && !fs.containsKey(key + "_1")) {
			return oldValue;
		}

	    String newValue = fs.getValue(key);

        // Validation is always on in this path. Type 13 uses the integer handler here rather than
        // processUdaSpecific, date and time use the report variants, and types not listed store an
        // empty string.
        switch (marsUdaDef.getUdaType()) {
        case 1:
        case 11:
        case 13:
            return processUdaInt(key, marsUdaDef, newValue, ignoreUdaIsRequired, false, fs, emptyVE);
        case 2:
            return  processUdaString(key, marsUdaDef, newValue, ignoreUdaIsRequired, false, fs, emptyVE);
        case 6:
            return processUdaMultiLineText(key, marsUdaDef, newValue, ignoreUdaIsRequired, false, fs, emptyVE);
        case 3:
            return processUdaDateByReport(key,marsUdaDef,newValue,ignoreUdaIsRequired, fs, emptyVE);
        case 12:
            return processUdaTimeByReport(key, marsUdaDef, newValue, ignoreUdaIsRequired, fs, emptyVE);
        case 4:
            return processUdaUserID(key, marsUdaDef, newValue, ignoreUdaIsRequired,false,fs, emptyVE);
        case 5:
            return processUdaSelections(key, marsUdaDef, newValue, ignoreUdaIsRequired, false, fs, emptyVE);
        case 9:
            return processUdaUrl(key, marsUdaDef, newValue, ignoreUdaIsRequired, false, fs, emptyVE);
        case 8:
            return processUdaFloat(key, marsUdaDef, newValue, ignoreUdaIsRequired,false, fs, emptyVE);
        default:
            return "";
        }
    }

	/**
	* return the value without commas, or "0" if it is empty.
	*/
	private String processUdaSpecific(String key, MarsUdaDef udaDef, String newValue, boolean ignoreUdaIsRequired, boolean ignoreValidation, FormSetting<FormBean> fs, ValidationException ve) {
		// Trims and strips commas, so "1,250" becomes "1250". An empty value stores "0" whether or
		// not the required message is added.
		String str = AppUtil.filterComma(newValue.trim());
		if (str.length() == 0) {
			if (ignoreUdaIsRequired || ignoreValidation || !udaDef.isRequired()) {
				return "0";
			}
			
			fs.markLabel(key);
			ve.addMessage(key, udaDef.getUdaName(), false, "msg.validation.value_required");
			return "0";
		}

		return str;
	}

	/**
	* return a String which represents of an integer number from the UDA definition,
	* or an empty string if it is empty or invalid.
	*/
	private String processUdaInt(String key, MarsUdaDef udaDef, String newValue, boolean ignoreUdaIsRequired, boolean ignoreValidation, FormSetting fs, ValidationException ve) {
        // Commas are stripped before range checks, so "1,000" is stored as "1000". uda_attr1 holds
        // the maximum and uda_attr2 the minimum, and a missing bound becomes an empty string.
        String str = AppUtil.filterComma(newValue.trim());
        String max = null, min = null;

        // Check for max value
        if(udaDef.getUdaAttr1() == null)
            max = "";
        else
            max = udaDef.getUdaAttr1();

        // Now check for min value
        if(udaDef.getUdaAttr2() == null)
            min = "";
        else
            min = udaDef.getUdaAttr2();

		// With validation off the cleaned text is stored unchecked, even if it is empty or not a
		// number.
		if (ignoreValidation) {
			return str;
		}
        if (str.length() == 0) {
            if (ignoreUdaIsRequired || !udaDef.isRequired())
                return "";

            fs.markLabel(key);
            ve.addMessage(key, udaDef.getUdaName(), false, "msg.validation.value_required");
            return "";
        }


        // The range check receives the form and key rather than str; the last flag is true only
        // for type 11. A failed check stores an empty string.
        if (BasicValidation.validateIntRange(fs, key, udaDef.getUdaName(), false, max, min, (udaDef.getUdaType() == 11), ve)) {
            return str;
        }

        return "";
    }

	/**
	* Checks if the parameter of newValue is required and filled, if only required is true in UDA definition
	* @return the String 'newValue'
	*/
	private String processUdaString(String key, MarsUdaDef udaDef, String newValue, boolean ignoreUdaIsRequired, boolean ignoreValidation, FormSetting fs, ValidationException ve) {
        // The text is stored as submitted, not trimmed; validation only decides whether a required
        // field comes back empty.
        if (ignoreValidation) {
			return newValue;
		}
		if(!ignoreUdaIsRequired && udaDef.isRequired()){
			if(BasicValidation.validateEmpty(fs, key, udaDef.getUdaName(), false, ve))
				return newValue;
			else
				return "";
		}
		return newValue;
	}
	
	/**
	* Checks if the newValue is required but has no content.
	* @return 
	*	the String 'newValue' for no error
	*	an empty string if it is empty or required but missing
	*/
	private String processUdaMultiLineText(String key, MarsUdaDef udaDef, String newValue, boolean ignoreUdaIsRequired, boolean ignoreValidation, FormSetting fs, ValidationException ve) {
		// A null value is turned into an empty string on this path; a required field that fails
		// validateEmpty also stores an empty string.
		if (ignoreUdaIsRequired || ignoreValidation || !udaDef.isRequired()) {
			return (newValue == null || newValue.length() == 0) ? "" : newValue;
		}

		if(BasicValidation.validateEmpty(fs, key, udaDef.getUdaName(), false, ve))
			return newValue;
		else {
			return "";
		}
	}
	
	/**
	* If UDA type is supported and valid, checks if the date is required but not filled, or the length of date
	* is zero. If not, return a str of date string as YYYYMMDD.
	* @return
	*	the String of date represented as YYYYMMDD for no error
	*	the String of empty string ""
	*/
	private String processUdaDate(String key, MarsUdaDef udaDef, String newValue, boolean ignoreUdaIsRequired, boolean ignoreValidation, FormSetting fs, ValidationException ve){
		// With validation off, anything CtuDate cannot parse, including an empty string, is stored
		// as an empty string instead of raising an error.
		String str = newValue.trim();	
        if (ignoreValidation) {
		    try {
				return new CtuDate(str).toYYYYMMDD();
			} catch(Exception e){
				return "";
			}
        }
		if (str.length() == 0) {
			if (ignoreUdaIsRequired || !udaDef.isRequired())
				return "";

			fs.markLabel(key);
			ve.addMessage(key, udaDef.getUdaName(), false, "msg.validation.value_required");
			return "";
		}

        // Uda max values are stored in uda_attr1

		String udaAttr1 = null;
		String udaAttr2 = null;

		// Max value is in uda_attr1
		if(udaDef.getUdaAttr1() == null)
			udaAttr1 = "";
		else
			udaAttr1 = udaDef.formatUda(udaDef.getUdaAttr1().trim());

		// Now check for min value which is in uda_attr2
		if(udaDef.getUdaAttr2() == null)
			udaAttr2 = "";
		else
			udaAttr2 = udaDef.formatUda(udaDef.getUdaAttr2().trim());

		// Range bounds pass through formatUda so they use the field's own date format. A value
		// that passes the range check but then fails CtuDate parsing gets a bad_date_format
		// message.
		if (BasicValidation.validateDateRange(fs, key, udaDef.getUdaName(), false, udaAttr1, udaAttr2, ve)) {
			try {
				return new CtuDate(str).toYYYYMMDD();
			} catch(Exception e){
				fs.markLabel(key);
				ve.addMessage(key, udaDef.getUdaName(), false, "msg.validation.bad_date_format");
				return "";
			}
		}
		return "";
	}

	/**
	* Reads the date range fields (_0, _1) and the two numeric fields (_2, _3) of a date UDA in a report.
    * @return
    *   the start and end dates as YYYYMMDD followed by the two numbers, separated by ','
    *   the String of empty string ""
	*/
	private String processUdaDateByReport(String key, MarsUdaDef udaDef, String newValue, boolean ignoreUdaIsRequired, FormSetting fs, ValidationException ve) {
	    // Reports use four inputs: _0 and _1 are the start and end dates, _2 and _3 two numbers
	    // that are kept as text.
	    String udaDate0Key = key + "_0";
	    String udaDate1Key = key + "_1";
        String udaDate2Key = key + "_2";
        String udaDate3Key = key + "_3";

	    String udaDate0 = fs.getValue(udaDate0Key).trim();
	    String udaDate1 = fs.getValue(udaDate1Key).trim();
        String udaDate2 = fs.getValue(udaDate2Key).trim();
        String udaDate3 = fs.getValue(udaDate3Key).trim();

        // Work starts only if both dates are given or either number is given; a single date alone
        // counts as empty and falls to the required check.
        if ( ( !udaDate0.isEmpty() && !udaDate1.isEmpty()) || !udaDate2.isEmpty() || !udaDate3.isEmpty()) {
            if (_cat.isDebugEnabled())
                _cat.debug("process UDA Date is " + udaDate0 + ", " + udaDate1 + ", " + udaDate2 + ", " + udaDate3);

            String udaAttr1 = null;
            String  udaAttr2 = null;
            // Uda max values are stored in uda_attr1
            if(udaDef.getUdaAttr1() == null)
                udaAttr1 = "";
            else
                udaAttr1 = udaDef.formatUda(udaDef.getUdaAttr1().trim());

            // Now check for min value which is in uda_attr2
            if(udaDef.getUdaAttr2() == null)
                udaAttr2 = "";
            else
                udaAttr2 = udaDef.formatUda(udaDef.getUdaAttr2().trim());

            // A number that fails the positive-integer check, or is missing, is stored as the
            // literal text "null" so the four-part layout stays fixed.
            if(!udaDate2.isEmpty()) {
                if (!BasicValidation.validatePositiveInteger(fs, udaDate2Key, udaDate2, false, true, ve, true,
                        "msg.validation.need_positive_int", "msg.validation.need_positive_int", "msg.validation.need_positive_int")) {
                    udaDate2 = "null";
                }
            } else{
                udaDate2 = "null";
            }

            if(!udaDate3.isEmpty()) {
                if (!BasicValidation.validatePositiveInteger(fs, udaDate3Key, udaDate3, false, true, ve, true,
                        "msg.validation.need_positive_int", "msg.validation.need_positive_int", "msg.validation.need_positive_int")) {
                    udaDate3 = "null";
                }
            } else{
                udaDate3 = "null";
            }

            // Both dates must pass the range check to be kept; the result looks like "S,E,5,null"
            // with S and E in YYYYMMDD form.
            if (BasicValidation.validateDateRange(fs, key + "_0", udaDef.getUdaName(), false, udaAttr1, udaAttr2, ve) &&
                    BasicValidation.validateDateRange(fs, key + "_1", udaDef.getUdaName(), false, udaAttr1, udaAttr2, ve) ) {

                try {
                    String returnValue = new CtuDate(udaDate0).toYYYYMMDD() + "," + new CtuDate(udaDate1).toYYYYMMDD() + "," +
                            udaDate2 + "," + udaDate3;
                    return returnValue;
                } catch (Exception e) {
                    fs.markLabel(key);
                    ve.addMessage(key, udaDef.getUdaName(), false, "msg.validation.bad_date_format");
                    return "";
                }
            }
            // If either date fails the range check, the date slots are left empty but the numbers
            // are kept, as in ",,5,null".
            String returnValue =  "," + "," + udaDate2 + "," + udaDate3;
            return returnValue;
        }
        if (ignoreUdaIsRequired || !udaDef.isRequired())
            return "";

        fs.markLabel(key);
        ve.addMessage(key, udaDef.getUdaName(), false, "msg.validation.value_required");
        return "";
	}

	/**
    * Reads the start (_0 hour, _1 minute) and end (_2 hour, _3 minute) fields of a time UDA in a report.
    * @return
    *   the start and end time in minutes, separated by ','
    *   the String of empty string "" if all fields are empty
    */
	private String processUdaTimeByReport(String key, MarsUdaDef udaDef, String newValue, boolean ignoreUdaIsRequired, FormSetting fs, ValidationException ve){
	    String udaTime0Key = key + "_0";
	    String udaTime1Key = key + "_1";
	    String udaTime2Key = key + "_2";
        String udaTime3Key = key + "_3";

	    // Values are not trimmed here. Each hour field is read from index 4 on, so the first four
	    // characters are skipped.
	    String udaTime0 = fs.getValue(udaTime0Key);
	    String udaTime1 = fs.getValue(udaTime1Key);
        String udaTime2 = fs.getValue(udaTime2Key);
        String udaTime3 = fs.getValue(udaTime3Key);

	    // A required field with any input missing gets a message, but the method goes on and still
	    // returns a time range when some inputs are filled.
	    if (udaTime0.isEmpty() || udaTime1.isEmpty() || udaTime2.isEmpty() || udaTime3.isEmpty()) {
	        if (!ignoreUdaIsRequired && udaDef.isRequired()) {
	            fs.markLabel(key);
                ve.addMessage(key, udaDef.getUdaName(), false, "msg.validation.value_required");
	        }
	    }
	    if (udaTime0.isEmpty() && udaTime1.isEmpty() && udaTime2.isEmpty() && udaTime3.isEmpty()) {
	        return "";
	    }

	    // Missing inputs get defaults: start hour 0, start minute 0, and an end of 23:59 when both
	    // end inputs are empty. With all defaults the end is 23 × 60 + 59 = 1439.
	    if (udaTime0.isEmpty()) {
	        udaTime0 = "    0"; // min = 0
	    }
        if (udaTime1.isEmpty()) {
            udaTime1 = "0";
        }
        if (udaTime2.isEmpty() && udaTime3.isEmpty()) {
            udaTime2 = "    23"; // max = 23:59
            udaTime3 = "59";
        } else if (udaTime2.isEmpty()) {
            udaTime2 = "    0";
        } else if (udaTime3.isEmpty()) {
            udaTime3 = "0";
        }

        // Both ends become minutes since midnight: start 9:30 is 9 × 60 + 30 = 570, so a range up
        // to the default end returns "570,1439".
        int startTime = Integer.parseInt(udaTime0.substring(4)) * 60 + Integer.parseInt(udaTime1);
        int endTime = Integer.parseInt(udaTime2.substring(4)) * 60 + Integer.parseInt(udaTime3);

	    return startTime + "," + endTime;
    }

	/**
	* If UDA type is supported and valid, checks if the time is required but a part or all of the information
    * required by the UDA is not filled with valid content.
	* @return
	*	A String  if no error encountered.
	*	An empty string ""		
	*/	
	private String processUdaTime(String key, MarsUdaDef udaDef, String newValue, boolean ignoreUdaIsRequired, boolean ignoreValidation, FormSetting fs, ValidationException ve){

		// The form gives the hour in _0 and the minute in _1; when either is missing, the combined
		// value in newValue is used in their place.
		String hourKey = key + "_0";
		String minuteKey = key + "_1";
		String time = "";
		String hourStr, minStr;
		int minuteInt = 0;
		int timeToMinutes = -1; 
		int hourToMin = -1;

		minStr = fs.getValue(minuteKey);
		hourStr = fs.getValue(hourKey);


		// A required field fails only when an input is missing and newValue is also blank; either
		// alone is accepted.
		if (!ignoreUdaIsRequired && !ignoreValidation) {
			if (udaDef.isRequired() &&
					(minStr.equals("") || hourStr.equals(""))
					&& newValue.trim().length() == 0) {
				fs.markLabel(key);
				ve.addMessage(key, udaDef.getUdaName(), false, "msg.validation.value_required");
				return "";
			}
		}

        if ( ("".equals(hourStr) || "".equals(minStr)) && newValue.trim().length() == 0){
            return "";
        }

		// Rebuilds the hour input from newValue: two leading characters, then hour text in
		// characters 2 to 6, then the minute in characters 6 to 9.
		if (newValue.trim().length() != 0  && ("".equals(hourStr) || "".equals(minStr)))
	    {
	        String stamp = newValue.substring(0,2);
	        String hourStrTemp = newValue.substring(2,6);
	        // For other text the two 2-character numbers swap places: with " 9" then "10" the hour
	        // input becomes the two leading characters plus "109 ", whose part from index 4 trims
	        // to 9.
	        if ("012 ".equals(hourStrTemp)) {
	            hourStr = stamp + "120 ";
	        } else {
	            int hour1 = Integer.parseInt(newValue.substring(2,4).trim());
		        int hour2 = Integer.parseInt(newValue.substring(4,6).trim());
		        hourStr = stamp + String.format("%2d%-2d", hour2, hour1);
	        }
			minStr = newValue.substring(6,9).trim();
	    }

        // The hour comes from index 4 of the hour input. With hour 9 and minute 30 the result is
        // the hour input padded to six characters, the minute as "30", and 570 minutes, all
        // separated by spaces.
        hourToMin = Integer.parseInt(hourStr.substring(4).trim());
        minuteInt = Integer.parseInt(minStr.trim());
        if (hourToMin != -1) {
            timeToMinutes =  hourToMin * 60 + minuteInt;
        }
        time = String.format("%-6s %02d %d", hourStr, minuteInt, timeToMinutes);
        return time;

	}
	

	/**
	* Validates the userID content from newValue and generates a userID set from newValue accordingly.
	* @return
	*	an empty string or null if not pass the validation or the value is empty
	* 	else the userIDs as the following format:
    *   ,id1,id2,id3,
    *   whose subsequent userIDS are separated by ','
	*/
	private String processUdaUserID(String key, MarsUdaDef udaDef, String newValue, boolean ignoreUdaIsRequired, boolean ignoreValidation, FormSetting fs, ValidationException ve) {
		// Blank input is stored as an empty string, with a required message only if validation
		// applies.
		String str =  newValue != null ? newValue.trim() : "";

		if (str.length() == 0) {
			if (ignoreUdaIsRequired || ignoreValidation || !udaDef.isRequired()) {
				return "";
			}

			fs.markLabel(key);
			ve.addMessage(key, udaDef.getUdaName(), false, "msg.validation.value_required");
			return "";
		}

		// IDs are taken from newValue by CtuUtil.makeTokens with ", " as delimiters and checked
		// one by one against the company's user list.
		Object [] userIDs = CtuUtil.makeTokens(newValue, ", ").toArray();
		if (userIDs == null) {
			return "";
		}

		StringBuilder buf = new StringBuilder();

		buf.append(",");
		for (int i = 0;  i < userIDs.length; i++) {
			String id = (String) userIDs[i];
			
			// _companyOBS comes from the constructor or setCompanyOBS and must be set before any
			// user field is processed.
			UserBrief member = _companyOBS.getUserByUserID(id);
			// Lookups are skipped when ignoreUdaIsRequired is set, so unknown IDs are then stored
			// too. An unknown ID returns an empty string, a suspended one returns null.
			if(!ignoreUdaIsRequired) {
				if (member == null) {
					fs.markLabel(key);
					ve.addMessage(key, udaDef.getUdaName(), false, "msg.validation.uda_bad_user_id");
					return "";
				} else if (member.isSuspended()) {
					fs.markLabel(key);
					ve.addMessage(key, udaDef.getUdaName(), false, "msg.validation.uda_bad_user_id");
					return null;
				}
			}
			
			// IDs are wrapped in commas, so "a, b" becomes ",a,b,", which lets a single ID be
			// matched as ",a,".
			buf.append(id).append(',');
		}
		return buf.toString();
	}

	/**
	* Validates the selected values against the selections of the UDA definition and
	* generates the selection value with subsequent selections separated by ','.
	* @return
	*	the selections as ",a,b," if valid
	*	an empty string if empty, or null if invalid or too many selections
	*/
	private String processUdaSelections(String key, MarsUdaDef udaDef, String newValue, boolean ignoreUdaIsRequired, boolean ignoreValidation, FormSetting fs, ValidationException ve) {
		
		// Blank input stores an empty string; the required message applies only when
		// ignoreUdaIsRequired is off.
		String str = newValue.trim();
		if (str.length() == 0) {
			if (ignoreUdaIsRequired || !udaDef.isRequired()) {
				return "";
			}
			
			fs.markLabel(key);
			ve.addMessage(key, udaDef.getUdaName(), false, "msg.validation.value_required");
			return "";
		}
		
		boolean allowMultipleSelection = udaDef.allowMultipleSelection();
	
		Object [] tokens = CtuUtil.makeTokens(newValue, ",").toArray();
		if (tokens == null) {
			if (!ignoreUdaIsRequired && udaDef.isRequired()) {
				fs.markLabel(key);
				ve.addMessage(key, udaDef.getUdaName(), false, "msg.validation.value_required");
				return "";
			}
			return "";
		}
		
		List selections = udaDef.getSelectionArray();
		int size = selections.size();

		boolean dup;
		StringBuilder buf = new StringBuilder();
		buf.append(",");
		int count = 0;

		// Tokens are trimmed; empty ones and repeats of an earlier token are skipped. With options
		// [a, b], input "a, b,a" gives ",a,b," and a count of 2.
		for (int i = 0;  i < tokens.length; i++) {
			String token = (String)tokens[i];
			token = token.trim();

			if (token.length() == 0) {
				continue;
			}

			if (_cat.isDebugEnabled())
				_cat.debug("uda input token:" + token);

			dup = false;				
			for (int k = 0; k < i; k++) {
				if (token.equals(((String) tokens[k]).trim())) {
					dup = true;
					break;
				}
			}
			
			// a duplicate is skipped and processing goes on
			if (dup) {
				continue;
			}

			boolean match = false;
			selectionLoop:
			for (int j= 0; j < size; j++) {
				if (token.equals(selections.get(j))) {
					if (_cat.isDebugEnabled())
						_cat.debug("compare to " + (String)selections.get(j));
					match = true;
					break selectionLoop;
				}   
			}
			
			// Any token not among the definition's options stops processing and returns null with
			// a bad_selection message; no form label is marked in that case.
			if (match) {
				count += 1;					
				buf.append(token).append(',');					
			} else {
				ve.addMessage(key, udaDef.getUdaName(), false, "msg.validation.uda_bad_selection");
				return null;
			}			
		}    		

		if (_cat.isDebugEnabled())
			_cat.debug("uda selections input value is " + buf.toString());
		
		// Duplicates are not counted, so "a,a" passes as one selection even when multiple
		// selection is off.
		if (!allowMultipleSelection && count > 1) {
			fs.markLabel(key);
			ve.addMessage(key, udaDef.getUdaName(), false, "msg.validation.uda_too_many_selection");
			return null;
		}
		
		return buf.toString();
	}


	/**
	* return a String represented of a double number with higher and lower bound specific in 
	* attr1 and attr2.
	* @return the String represented of newValue
	*/
	private String processUdaFloat(String key, MarsUdaDef udaDef, String newValue, boolean ignoreUdaIsRequired, boolean ignoreValidation, FormSetting fs, ValidationException ve) {
        // Same steps as processUdaInt, but the range check is validateDoubleRangeForMars with its
        // flag set to false.
        String str = AppUtil.filterComma(newValue.trim());
        String max = null, min = null;

        // Uda max values are stored in uda_attr1
        if(udaDef.getUdaAttr1() == null)
            max = "";
        else
            max = udaDef.getUdaAttr1();

        // Now check for min value which is in uda_attr2
        if(udaDef.getUdaAttr2() == null)
            min = "";
        else
            min = udaDef.getUdaAttr2();

		if (ignoreValidation) {
			return str;
		}

        if (str.length() == 0) {
            if (ignoreUdaIsRequired || !udaDef.isRequired())
                return "";

            fs.markLabel(key);
            ve.addMessage(key, udaDef.getUdaName(), false, "msg.validation.value_required");
            return "";
        }

        if (BasicValidation.validateDoubleRangeForMars(fs, key, udaDef.getUdaName(), false, max, min, false, ve)) {
            return str;
		}
        return "";
	}

	/**
	* return a String which specific the address and summary stated in one line, separated by ';'.
	*/
	private String processUdaUrl(String key, MarsUdaDef udaDef, String newValue, boolean ignoreUdaIsRequired, boolean ignoreValidation, FormSetting fs, ValidationException ve) {
		// The address comes from _0 and the summary from _1. When neither is in the form, the
		// plain key's value is returned unchanged.
		String addressKey = key + "_0";
		String summaryKey = key + "_1";
		
		boolean hasAttr1 = fs.containsKey(addressKey);
		boolean hasAttr2 = fs.containsKey(summaryKey);
		if (!hasAttr1 && !hasAttr2) {
		    return fs.getValue(key);
		}

		String addressStr = fs.getValue(addressKey).trim();
		String summaryStr = fs.getValue(summaryKey).trim();
		// Stores "addr;title" joined by one semicolon, as parsePureUrlTypeDataToViewStyle expects;
		// when both parts are empty it stores an empty string.
		if (ignoreUdaIsRequired || ignoreValidation || !udaDef.isRequired()) {
			if (addressStr.length() == 0 && summaryStr.length() == 0) {
				return "";
			}
			else {
				return (addressStr + ";") + summaryStr;
			}
		}

		// Only the address is required; a missing summary still gives "addr;".
		if(BasicValidation.validateEmpty(fs, addressKey, udaDef.getUdaName(), false, ve))
			return (addressStr + ";") + summaryStr;
		else
		{
			fs.markLabel(key);
			return "";
		}
	}

    /**
     * Image, project and sign values are stored as given. A required message is added only for an
     * exact empty string, and never when the form has an isBatch entry.
     */
    private String processUdaImage(String key, MarsUdaDef udaDef, String newValue, boolean ignoreUdaIsRequired, boolean ignoreValidation, FormSetting fs, ValidationException ve) {
        if (!ignoreUdaIsRequired && !ignoreValidation && udaDef.isRequired() && newValue.equals("") && fs.get("isBatch") == null){
            fs.markLabel(key);
            ve.addMessage(key, udaDef.getUdaName(), false, "msg.validation.value_required");
        }
        return newValue;
    }

    private String processUdaProjects(String key, MarsUdaDef udaDef, String newValue, boolean ignoreUdaIsRequired, boolean ignoreValidation, FormSetting fs, ValidationException ve) {
        if (!ignoreUdaIsRequired && !ignoreValidation && udaDef.isRequired() && newValue.equals("") && fs.get("isBatch") == null){
            fs.markLabel(key);
            ve.addMessage(key, udaDef.getUdaName(), false, "msg.validation.value_required");
        }
        return newValue;
    }

    private String processUdaSign(String key, MarsUdaDef udaDef, String newValue, boolean ignoreUdaIsRequired, boolean ignoreValidation, FormSetting fs, ValidationException ve) {
        if (!ignoreUdaIsRequired && !ignoreValidation && udaDef.isRequired() && newValue.equals("") && fs.get("isBatch") == null){
            fs.markLabel(key);
            ve.addMessage(key, udaDef.getUdaName(), false, "msg.validation.value_required");
        }
        return newValue;
    }

    /**
     * Walks the tree one level per comma-separated item, matching each item against a child's
     * objKey or value. Each match is added to result and becomes the current node; "3,7" passes
     * when root child 3 has a child 7.
     */
    public static boolean validateMultiLayerSelection(int companyKey, int issueTypeKey, JSONObject selection, String value, List<String> result) {
        String[] items = value.split(",");
        JSONObject node = selection;
        for(var item : items) {
            boolean flag = false;
            try {
                JSONArray options = node.getJSONArray("childNodes");
                for (int i = 0; i < options.length(); i++) {
                    JSONObject option = options.getJSONObject(i);
                    if (item.equals(option.get("objKey").toString()) || item.equals(option.getString("value"))) {
                        flag = true;
                        result.add(item);
                        node = option;
                        break;
                    }
                }
                // On the first item with no matching child, the answer is whether a node under the
                // current node has an objKey equal to the whole value read as one integer; for a
                // value with commas that parse fails and gives false.
                if (!flag) {
                    UdaMultiLayerSelection tree = UdaMultiLayerSelection.getNodesAsTree(companyKey, issueTypeKey, node);
                    JSONObject searched = tree.searchNodeByObjKey(Integer.parseInt(value));
                    return searched == null ? false : true;
                }
            }catch(Exception e){
                _cat.info("[fail]: " + e);
                return false;
            }
        }
        return true;

    }

    private String processUdaMultiLayerSelection(String key, MarsUdaDef udaDef, String newValue, boolean ignoreUdaIsRequired, boolean ignoreValidation, FormSetting fs, ValidationException ve, int issueTypeKey) {
        UdaMultiLayerSelectHelper udaMultiLayerSelectHelper = new UdaMultiLayerSelectHelper();

		// The selection tree comes from udaIF, so this path needs the injected bean.
		JSONObject selection = udaIF.getMultiLayerSelectionFromMarsUdaDef(udaDef);
		if (newValue.isBlank()){
			// A blank value is reported as missing only when the tree has both layers and
			// top-level nodes; the message label is the second "_"-separated part of the first
			// depth entry when one exists.
			if (!ignoreUdaIsRequired && !ignoreValidation && udaDef.isRequired() && selection.getJSONArray("layers").length() * selection.getJSONArray("childNodes").length() > 0 ) {
				fs.markLabel(key);
				List depthList = udaMultiLayerSelectHelper.getDepthList(udaDef.getUdaAttr4());
				if (depthList.size() > 0) {
					String[] depthAry = ((String) depthList.get(0)).split("_");
					ve.addMessage(key, depthAry[1], false, "msg.validation.value_required");
				} else {
					ve.addMessage(key, udaDef.getUdaName(), false, "msg.validation.value_required");
				}
			}
			return "";
        }

        String comma = ",";
        List result = new ArrayList<>();
		// A failed tree check adds a bad_selection message but processing goes on, so the value is
		// still reduced and returned.
		if (!validateMultiLayerSelection(udaDef.getCompanyKey(), issueTypeKey, selection, newValue, result)){
			ve.addMessage(key, udaDef.getUdaName(), false, "msg.validation.uda_bad_selection");
        }
        // keep only the last selected node key
        if (newValue.endsWith(comma)) {
            newValue = newValue.substring(0, newValue.length() - 1);
        }
        if (newValue.contains(comma)) {
            newValue = newValue.substring(newValue.lastIndexOf(comma) + 1);
        }

		if (ignoreValidation) {
			return newValue;
		}
		// Must be a plain integer here; with validation on, a non-numeric last part throws
		// NumberFormatException.
		int objKey = Integer.parseInt(newValue);

		UdaMultiLayerSelection tree = UdaMultiLayerSelection.getNodesAsTree(udaDef.getCompanyKey(), issueTypeKey, selection);
			// Choosing a node that is not a leaf but has unarchived children adds a message keyed
			// by that sub-layer's name: value_required for a required field, otherwise not.fill.
			if (!tree.isAtLeafNodes(objKey)) {
				String subLayer = tree.hasUnArchivedChildNodes(objKey);
				if (subLayer != null) {
					ve.addMessage(subLayer, subLayer, false, !ignoreUdaIsRequired && udaDef.isRequired() ? "msg.validation.value_required" : "msg.validation.uda_multiLayer_selection.not.fill");
				}
			}

        return newValue;
    }
    private String processUdaTable(String key, MarsUdaDef udaDef, String newValue, boolean ignoreUdaIsRequired, boolean ignoreValidation, FormSetting fs, ValidationException ve) {
        // A blank required table adds a message only outside batch forms, and returns before any
        // JSON parsing.
        if (!ignoreUdaIsRequired && !ignoreValidation && udaDef.isRequired() && newValue.equals("")) {
            if (fs.get("isBatch") == null) {
                fs.markLabel(key);
                ve.addMessage(key, udaDef.getUdaName(), false, "msg.validation.value_required");
            }
            return newValue;
        }

        ObjectMapper objectMapper = new ObjectMapper();

        String udaSettingJson = udaDef.getUdaSetting();
        try {
            // Parse udaSetting JSON
            var udaSettingMap = objectMapper.readValue(udaSettingJson, new TypeReference<Map<String, Object>>() {});
            // udaSetting is expected to have a tableUda array whose columns each give key, type
            // and setting.
            var columnSettings = (List<Map<String, Object>>) udaSettingMap.get("tableUda");

            // Parse newValue JSON
            var rows = objectMapper.readValue(newValue, new TypeReference<List<Map<String, Object>>>() {});

            // Validate each row; failures are only logged
            for (var row : rows) {
                for (var columnSetting : columnSettings) {
                    String columnKey = (String) columnSetting.get("key");
                    String columnType = (String) columnSetting.get("type");
                    var settings = (Map<String, Object>) columnSetting.get("setting");

                    Object cellValue = row.get(columnKey);
                    try {
                        switch (columnType) {
                            case "text":
                                validateText(cellValue, columnSetting);
                                break;
                            case "number":
                                validateNumber(cellValue, settings, columnSetting);
                                break;
                            case "date":
                                validateDate(cellValue, settings, columnSetting);
                                break;
                            case "option":
                                validateOption(cellValue, settings, columnSetting);
                                break;
                        }
                    } catch (Exception e) {
                        _cat.info("[fail] on column '" + columnSetting.get("key") + "': " + e.getMessage() + "\n Column Details: " + columnSetting);
                    }
                }
            }
        } catch (Exception e) {
            _cat.error("[fail]: Error parsing udaSetting or newValue JSON", e);
        }

        return newValue;
    }
    private void validateText(Object cellValue, Map<String, Object> columnSetting) {
        if (cellValue == null) {
            _cat.info("[fail] on column '" + columnSetting.get("key") + "': Text field is null\n Column Details: " + columnSetting);
        }
    }
    /**
     * decimalPlaces defaults to 0, so any fraction fails unless it is configured; "3.14" against a
     * limit of 1 has 2 places and throws.
     */
    private void validateNumber(Object cellValue, Map<String, Object> settings, Map<String, Object> columnSetting) throws Exception {
        if (cellValue != null) {
            try {
                int decimalPlaces = (int) settings.getOrDefault("decimalPlaces", 0);
                Double.parseDouble(cellValue.toString());
                if (cellValue.toString().contains(".")) {
                    int actualDecimalPlaces = cellValue.toString().split("\\.")[1].length();
                    if (actualDecimalPlaces > decimalPlaces) {
                        throw new Exception("Invalid decimal places");
                    }
                }
            } catch (NumberFormatException e) {
                throw new Exception("Invalid number format");
            }
        } else {
            _cat.info("[fail] on column '" + columnSetting.get("key") + "': Number field is empty\n Column Details: " + columnSetting);
        }
    }
    private void validateDate(Object cellValue, Map<String, Object> settings, Map<String, Object> columnSetting) throws Exception {
        if (cellValue != null) {
            // Only the ISO form yyyy-MM-dd is accepted, whatever the column settings hold.
            String format = "yyyy-MM-dd";
            if (!isValidDate(cellValue.toString(), format)) {
                throw new Exception("Invalid date format, expected " + format);
            }
        } else {
            _cat.info("[fail] on column '" + columnSetting.get("key") + "': Date field is empty\n Column Details: " + columnSetting);
        }
    }
    private void validateOption(Object cellValue, Map<String, Object> settings, Map<String, Object> columnSetting) throws Exception {
        if (cellValue != null) {
            // An empty string passes; any other value must be in the column's options list,
            // compared as text.
            if (!cellValue.toString().isEmpty()) {
                List options = (List)settings.get("options");
                if (!options.contains(cellValue.toString())) {
                    throw new Exception("Invalid option value");
                }
            }
        } else {
            _cat.info("[fail] on column '" + columnSetting.get("key") + "': Option field is null\n Column Details: " + columnSetting);
        }
    }
    private boolean isValidDate(String date, String format) {
        // Any text LocalDate cannot parse with the pattern returns false instead of throwing.
        DateTimeFormatter dateFormatter = DateTimeFormatter.ofPattern(format);
        try {
            LocalDate.parse(date, dateFormatter);
            return true;
        } catch (DateTimeParseException e) {
            return false;
        }
    }

    /**
	* Retrieves the URL address and summary from the UDA value, which is in the
	* format "address;summary"
	* @return the URL value concatenating the summary and address specific from {@code udaValue}
	* or an empty string if summary and address are empty.
	*/

	public String parsePureUrlTypeDataToViewStyle(String udaValue) {

		String viewUdaValue = "";

		int semicolonIndex = -1;
		if (udaValue != null) {
			semicolonIndex = udaValue.indexOf(';');
		}
		
		if (semicolonIndex != -1 && udaValue != null) {
			/*
			 * udaValue has one of the four following format:
			 * 1. "http://www.site.example";"Blanktitle" 
			 * 2. ;"Blanktitle" (i.e., just link title) 
			 * 3. "http://www.site.example"; (i.e., just link address) 
			 * 4. ;
			 * Therefore, semicolonIndex = 0 is not an exception but a real case that must be handled properly. 
			 * 
			 * For case 2,	 address = "" and summary = "Blanktitle"
			 * For case 3,	 address = http://www.site.example and summary = ""
			 */
			String address = udaValue.substring(0, semicolonIndex);
			String summary = udaValue.substring(semicolonIndex + 1);
			
			//For case 3, add http:// if it's not here.
			if (address.length() > 0 && address.indexOf("://") == -1) {
				address = "http://" + address;
			}

			if (summary.length() > 0) {
				if (address == null || address.length() == 0) {
					// For case 2, address is empty, so only the summary is shown
					viewUdaValue = summary;
				} 
				else { viewUdaValue = "" + summary + "(" + address + ")"; }
			} 
			else { viewUdaValue = address; }
		} 
		else { viewUdaValue = ""; }

		return viewUdaValue;
	}
	//methods for array with issueType and uda data
	private int getIssueTypeArrayIndex(int issueTypeKey){
		// Unknown keys give ILLEGAL_INDEX (-1) instead of throwing.
		Integer arrayIndex = _issueTypeTable.get(Integer.valueOf(issueTypeKey));
		return (arrayIndex != null) ? arrayIndex.intValue() : ILLEGAL_INDEX;
	}

	private int getUdaDefArrayIndex(int issueTypeKey, int udaRefNo){
		// Issue type at index 3 with reference 12 gives 12 + 600 = 612; an unknown type gives 12 −
		// 200 = −188.
		return udaRefNo + 200 * getIssueTypeArrayIndex(issueTypeKey);
	}

	public void setCompanyOBS(CompanyOBS companyOBS){
        this._companyOBS = companyOBS;
    }

	/**
	 * Type 14 values are project keys shown through projectIF; other types use formatUda. Any
	 * error, such as a non-numeric key, returns the raw value so the log still has text.
	 */
	private String parseMarsUda(MarsUdaDef marsUdaDef, String value){
		try {
			if (marsUdaDef.getUdaType() == 14) {
				if (value.trim().isEmpty()) {
					return "";
				}else{
					return projectIF.getProjectDisplay(marsUdaDef.getCompanyKey(), Integer.parseInt(value), null);
				}
			} else {
				return marsUdaDef.formatUda(value);
			}
		} catch (Exception e){
			return value;
		}
	}

	/**
	 * object must be non-null, since its current values are the old side. newValues uses the same
	 * startRefNo offset as processUdaInputValues, and private fields are left out of the log.
	 */
	public void generateUDAChangeLog(StringBuilder log, UdaEnabled object, int startRefNo, List<MarsUdaDef> udaOrder, String[] newValues, String[] formUDAValues,CtuResourceBundle rb, int issueTypeKey) throws ServerException {
		for (MarsUdaDef marsUdaDef : udaOrder) {
			if (marsUdaDef.isPrivate()) {
				continue;
			}
			int udaRefNo = marsUdaDef.getUdaRefNo();
			if (udaRefNo >= startRefNo) {
				int valuesIndex = udaRefNo - startRefNo;
				String name = marsUdaDef.getUdaName();
				String oldValue = parseMarsUda(marsUdaDef, object.getUdaValue(udaRefNo));
				String newValue = parseMarsUda(marsUdaDef, newValues[valuesIndex]);
				if (marsUdaDef.getUdaType() == 15) {
					LogUtil.makeUdaSignChangeLog(log, name, oldValue, newValue, rb);
				} else if (marsUdaDef.getUdaType() == 16) {
					// For image fields the new side comes from the raw form values rather than
					// newValues; a missing or short array counts as empty.
					String newImageValue = formUDAValues == null || valuesIndex >= formUDAValues.length ? "" : formUDAValues[valuesIndex];
					LogUtil.makeImageUDAChangeLog(log, name, oldValue, newImageValue, rb);
				} else if (marsUdaDef.getUdaType() == 8 || marsUdaDef.getUdaType() == 1 || marsUdaDef.getUdaType() == 11) {
					oldValue = object.getUdaValue(udaRefNo);
					newValue = newValues[valuesIndex];
					LogUtil.makeChangeLog(log, name, oldValue, newValue, rb, true);
				} else if (marsUdaDef.getUdaType() == 17) {
					// Stored node keys are turned into value paths through a tree built from
					// uda_attr4 before logging; a blank side logs as empty.
					UdaMultiLayerSelection tree = UdaMultiLayerSelection.getNodesAsTree(marsUdaDef.getCompanyKey(), issueTypeKey, new JSONObject(marsUdaDef.getUdaAttr4()));
					oldValue = oldValue == null || oldValue.isBlank() ? "" : tree.getValueListFromNodeObjKey(Integer.parseInt(oldValue));
					newValue = newValue == null || newValue.isBlank() ? "" : tree.getValueListFromNodeObjKey(Integer.parseInt(newValue));
					LogUtil.makeChangeLog(log, name, oldValue, newValue, rb, true);
				} else if (marsUdaDef.getUdaType() == 18){
                    JSONObject udaSetting = new JSONObject(marsUdaDef.getUdaSetting());
                    JSONArray oldValueArray;
                    // A table value that is not a JSON array, such as an empty string, is logged
                    // as having no rows.
                    try {
                        oldValueArray = new JSONArray(oldValue);
                    } catch (JSONException e) {
                        oldValueArray = new JSONArray("[]");
                    }
                    JSONArray newValueArray;
                    try {
                        newValueArray = new JSONArray(newValue);
                    } catch (JSONException e) {
                        newValueArray = new JSONArray("[]");
                    }
                    List orderedKeys = getOrderedKeys(udaSetting);

                    String oldValueAfterParsed = parseAndLogRows(oldValueArray, orderedKeys);
                    String newValueAfterParsed = parseAndLogRows(newValueArray, orderedKeys);
                    LogUtil.makeTableUDAChangeLog(log, name, oldValueAfterParsed, newValueAfterParsed, rb);
                } else {
					LogUtil.makeChangeLog(log, name, oldValue, newValue, rb, true);

                }
			}
		}
	}
    /**
     * Columns are sorted by their numeric order field, so each logged row lists its cells in
     * display order, not JSON key order.
     */
    private List<String> getOrderedKeys(JSONObject udaSettingJson) {
        var tableUda = udaSettingJson.getJSONArray("tableUda");
        List<JSONObject> columns = new ArrayList<>();
        for (int i = 0; i < tableUda.length(); i++) {
            columns.add(tableUda.getJSONObject(i));
        }

        columns.sort(Comparator.comparingInt(a -> a.getInt("order")));

        List<String> orderedKeys = new ArrayList<>();
        for (JSONObject column : columns) {
            orderedKeys.add(column.getString("key"));
        }

        return orderedKeys;
    }
    /**
     * Each row is written as "[v1, v2]" on its own line, with "" for a missing key. Two rows with
     * keys a, b give "\n[1, x]\n[2, y]", and no rows give "".
     */
    private String parseAndLogRows(JSONArray valueArray, List<String> orderedKeys) {
        StringBuilder result = new StringBuilder("\n");
        for (int i = 0; i < valueArray.length(); i++) {
            JSONObject row = valueArray.getJSONObject(i);
            result.append("[");
            for (String key : orderedKeys) {
                result.append(row.optString(key, "")).append(", ");
            }
            if (result.length() > 1) {
                // Remove the last ", " and add "]" instead
                result.setLength(result.length() - 2);
                result.append("]");
                result.append("\n");
            }
        }
        if (result.length() > 0 && result.charAt(result.length() - 1) == '\n') {
            result.setLength(result.length() - 1);
        }
        return result.toString();
    }

    /**
     * Built from the all-fields list, keeping detail-view fields whose getType is 1, 8, 11 or 19;
     * the result is a new list, so changing it does not touch the stored order.
     */
    public List<MarsUdaDef> getUdaOrderUsedByCalculation(int issueTypeKey) {
        return getAllUdaOrder(issueTypeKey).stream()
                .filter(x -> x.isInDetailView() && (x.getType() == 1 || x.getType() == 8 || x.getType() == 11 || x.getType() == 19))
                .collect(Collectors.toList());
	}
}
