/*
 * Keeps UDA definitions for a set of issue types and turns submitted form values into the stored
 * string for each UDA. The constructor fills three structures in a fixed order. It first maps each
 * issue type key to an array index. It then places every definition in one flat array that has 200
 * slots per issue type, at slot refNo + 200 * index. Last, it builds per-type lists of the filled
 * slots, sorted by sequence number. processUdaInputValues walks such a list, builds each field's
 * form key, and sends the value to a type-specific validator keyed by the UDA type code. Each
 * validator marks bad fields on the FormSetting and adds messages to a shared ValidationException.
 */
package com.fenmetia.tm.data;

import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.app.AppUtil;
import com.fenmetia.tm.server.BasicValidation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MarsIssueUda {
	/**
	 * Instance logger, used only for debug output in the date and selection validators.
	 */
	private Logger _cat =  LoggerFactory.getLogger(this.getClass());
	private CompanyOBS _companyOBS = null;
	/**
	 * Issue type key to position in the issue type list given to the constructor; that position
	 * picks the 200-slot block in _udaDefArray and the entry in both order arrays.
	 */
	private Map<Integer, Integer> _issueTypeTable;
	/**
	 * Flat table of 200 slots per issue type; a null slot means that refNo is unused for that
	 * type.
	 */
	private UdaDef _udaDefArray[];
	/**
	 * Indexed by issue type array index; holds every defined UDA of that type, sorted by ascending
	 * sequence number.
	 */
	private List<UdaDef>[] _udaOrder;	
	/**
	 * Same indexing as _udaOrder, but holds only the UDAs whose isInSummaryView() is true.
	 */
	private List<UdaDef>[] _listUdaOrder;	
	/**
	 * Number of entries in the issue type list, which sizes both order arrays.
	 */
	private int _issueTypeCount = 0;
	
	/**
	 * Returned for an unknown issue type or when no refNo is free; definitions with this refNo are
	 * not placed in the array.
	 */
	private static final int ILLEGAL_INDEX = -1;  

	/**
	 * constructor of MarsIssueUda class, which deal with proj fields and use the
	 * udaDefs and udaOrder set up into the system
	 */
	public MarsIssueUda(CompanyOBS companyOBS, List udaDefs, List issueTypes) {
		// The three init calls must stay in this order: the array placement looks up indexes in
		// the issue type table, and the display lists read back the filled array through
		// getUdaDef.
		_companyOBS = companyOBS;
		initIssueTypeTable(issueTypes);
		initUdaDefArray(udaDefs, issueTypes);
		initUdaDisplayInfo(udaDefs);
	}

	/**
	 * build the issue type key to array index lookup table.
	 * (Hash Table)
	 */
	@SuppressWarnings("unchecked")
	private void initIssueTypeTable(List<IssueType> issueTypes) {
		// Indexes follow list order. With a duplicate key, the later position overwrites the
		// earlier one, but the count still includes both entries.
		int idx = 0;
		_issueTypeTable = new HashMap<Integer, Integer>();
		for (IssueType issueType : issueTypes) {
			_issueTypeTable.put(issueType.getIssueTypeKey(), idx);
			idx++;
		}
		// Equals issueTypes.size(), so both order arrays get one entry per list element.
		_issueTypeCount = idx;
	}

	/**
	 * Places each definition at refNo + 200 * issue type index; a definition whose parent key is
	 * not in the table gets a negative index when its refNo is below 200 and is dropped.
	 */
	private void initUdaDefArray(List udaDefs, List issueTypes) {
		
		//-----------------------------------------------------
		// initialize UDA array - UDA refNo is defined per issue type, so each
		// issue type would have UDA max length, need to multi the length of
		// issue type count
		//-----------------------------------------------------
		_udaDefArray = new UdaDef[200 * issueTypes.size()];
		// Zero only when there are no issue types, in which case the guard below skips every
		// store.
		int udaDefArraySize = _udaDefArray.length;
		
		//----------------------------------------------------
		//initialize the uda arrays - set them all to null
		//----------------------------------------------------
		for (UdaDef udaDef : _udaDefArray){
			udaDef = null;
		}

		//-------------------------------------------
		//set to those uda defs that are in use
		//---------------------------------------------
		Iterator it = udaDefs.iterator();
		while (it.hasNext()) {
			UdaDef ud = (UdaDef) it.next();

			int udaRefNo = ud.getUdaRefNo();
			int parentObjKey = ud.getParentObjKey();
			// Definitions marked with ILLEGAL_INDEX as refNo are skipped so they never occupy a
			// slot.
			if (udaRefNo != ILLEGAL_INDEX) {
				int issueTypeArrayIndex = getUdaDefArrayIndex(parentObjKey, udaRefNo);				
				if (udaDefArraySize > 0 && issueTypeArrayIndex >= 0) {
					// A later definition with the same parent key and refNo replaces an earlier
					// one.
					_udaDefArray[issueTypeArrayIndex] = ud;
				}
			}
		}
	}
		
	/** 
	 * getUdaDef
	 * 
	 * @param issueTypeKey
	 * @param udaRefNo
	 * @return
	 */
	public UdaDef getUdaDef (int issueTypeKey, int udaRefNo) {
		// Returns null when the slot is empty or the index is negative, so callers must
		// null-check.
		UdaDef _udaDef = null;
		
		//-----------------------------------------------------
		// the Uda Def will be retrieved and return
		//-----------------------------------------------------
		int issueTypeArrayIndex = getUdaDefArrayIndex(issueTypeKey, udaRefNo);
		if (_udaDefArray.length > 0 && issueTypeArrayIndex >= 0) {
			_udaDef = _udaDefArray[issueTypeArrayIndex];
		}
		return _udaDef;
	}

	/**
	 * get the next unused UDA ref-no
	 */
	public int getNextUnusedUdaRefNo(int issueTypeKey) {
		// Bounds of this issue type's block; for issue type index 2 that is slots 400 to 599.
		int min = getUdaDefArrayIndex(issueTypeKey, 0);
		int max = getUdaDefArrayIndex(issueTypeKey, 199);
		int udaDefArraySize =  _udaDefArray.length;
		// An unknown key gives min = 0 - 200 = -200, so the method returns ILLEGAL_INDEX here
		// instead of scanning.
		if (min < 0)
			return ILLEGAL_INDEX;
		
		for (int i = min; i <= max; i++) {
			if (udaDefArraySize > 0 && _udaDefArray[i] == null) {
				// Converts the flat slot back to a refNo; slot 403 in block 2 gives 403 % 200 = 3.
				return i % 200;
			}
		}
		return ILLEGAL_INDEX;
	}
	
	/**
	 * Sort the uda-def info
	 * @param udaDefs
	 */
	private void initUdaDisplayInfo (List udaDefs) {
		// Both arrays are sized by the issue type count and indexed by the same positions as
		// _issueTypeTable.
		_udaOrder = new LinkedList[_issueTypeCount];
		_listUdaOrder = new LinkedList[_issueTypeCount];

		for (Iterator<Integer> it = _issueTypeTable.keySet().iterator(); it.hasNext();) {
	            Integer issueTypeKey = it.next();				
				List<UdaDef> _udaOrderForThisIssueType = new LinkedList<UdaDef>();
				List<UdaDef> _listUdaOrderForThisIssueType = new LinkedList<UdaDef>();

				// Scans refNos 0 to 199 in order through getUdaDef, so the arrays must already be
				// filled.
				for (int j = 0; j < 200; j++) {
					UdaDef udaDef = getUdaDef(issueTypeKey, j);
					if (udaDef != null) {
						_udaOrderForThisIssueType.add(udaDef);
						if (udaDef.isInSummaryView()) {
							_listUdaOrderForThisIssueType.add(udaDef);
						}
					}	
				}			

				Comparator<UdaDef> udaComparator = new Comparator<UdaDef>() {
			        public int compare(UdaDef o1, UdaDef o2) {
			        	 // Ascending by sequence number; Collections.sort is stable, so equal
			        	 // sequence numbers keep refNo order.
			        	 return o1.getUdaSeqNo() - o2.getUdaSeqNo();
			        }
			    };
			    
				// The full list and the summary-view subset use the same ordering.
				Collections.sort(_udaOrderForThisIssueType, udaComparator);
				Collections.sort(_listUdaOrderForThisIssueType, udaComparator);

				_udaOrder[getIssueTypeArrayIndex(issueTypeKey)] = _udaOrderForThisIssueType;
				_listUdaOrder[getIssueTypeArrayIndex(issueTypeKey)] = _listUdaOrderForThisIssueType;
		}
	}

	/**
	 * Get the uda-order for a particular issue type
	 * for issue creation form and edit form
	 * @param issueTypeKey
	 * @return
	 */
	public List<UdaDef> getUdaOrder(int issueTypeKey) throws ArrayIndexOutOfBoundsException {
		// Returns the stored list itself, so changes a caller makes to it show up in later calls;
		// an unknown key gets a new empty list instead.
		int issueTypeArrayIndex = getIssueTypeArrayIndex(issueTypeKey);
		if (issueTypeArrayIndex < 0) {
			return new ArrayList<UdaDef>();
		}	
		else{
			return _udaOrder[issueTypeArrayIndex];
		}
	}
	
	/**
	 * Get the uda-order for a particular issue type
     * for issue list page and filter
	 */
	public List<UdaDef> getListUdaOrder(int issueTypeKey) {
		// Same lookup as getUdaOrder, but over the summary-view subset used for lists and filters.
		int issueTypeArrayIndex = getIssueTypeArrayIndex(issueTypeKey);
		if (issueTypeArrayIndex < 0) {
			return new ArrayList<UdaDef>();
		}
		return _listUdaOrder[issueTypeArrayIndex];
	}

	// -----------------------------------------------------------------------------
	// process input Values
	// -----------------------------------------------------------------------------
	public String[] processUdaInputValues(UdaEnabled object, int size,
			int startRefNo, List udaOrder, FormSetting fs, ValidationException ve, boolean byWorker, boolean ignoreUdaIsRequired)
			throws ServerException {
		// Slot i holds the value for refNo startRefNo + i; for example, with startRefNo 10, refNo
		// 12 lands in values[2]. Slots with no UDA in udaOrder stay null.
		String[] values = new String[size];
		
		// init the value first
		{
			for (int i = 0; i < size; i++) {
				values[i] = null;
			}
		}

		// udaOrder is expected to hold UdaDef elements; each is processed in list order, and
		// validation messages build up in ve.
		for (Iterator<UdaDef> it = udaOrder.iterator(); it.hasNext();) {
			
			UdaDef udaDef = it.next();
			int udaRefNo = udaDef.getUdaRefNo();
			int valuesIndex = udaRefNo - startRefNo;
			
			// UDAs with a refNo below startRefNo are left out of this array.
			if( udaRefNo >= startRefNo ){				
			
				values[valuesIndex] = processUdaInput(object, udaDef, fs, ve, byWorker, ignoreUdaIsRequired);
				
			}
		}

		return values;
	}

	private String processUdaInput(UdaEnabled object, UdaDef udaDef, FormSetting fs, ValidationException ve, boolean byWorker, boolean ignoreUdaIsRequired) throws ServerException{
		
		int udaRefNo = udaDef.getUdaRefNo();
		
		// A null object means a new item, so there is no stored value to fall back on.
		boolean isNew = object == null;
		String oldValue = isNew? null : object.getUdaValue(udaRefNo);
		// multi task input uses a sequence suffix on the key
		String	seqStr = (String) fs.get("add_multi_task_seq");
		String 	keyword = "";
		if(seqStr !=null)
			keyword = "_" + seqStr;
		// For refNo 7 with add_multi_task_seq "3", the key is "uda7_3"; without the sequence it is
		// "uda7".
		String key = "uda" + udaRefNo + keyword;
		
		//-------------------------------------
		// skip those fields cannot be edited by worker
		//--------------------------------------
		if (byWorker && !udaDef.canWorkerEdit()) {
			switch (udaDef.getUdaType()) {
			case 4:
				return isNew ? processUdaUserID(key, udaDef, udaDef.getDefaultValue(), true, fs, ve) : processUdaUserID(key, udaDef, oldValue, true, fs, ve);
				
			case 5:
				return isNew ? processUdaSelections(key, udaDef, udaDef.getDefaultValue(), true, fs, ve) : processUdaSelections(key, udaDef, oldValue, true, fs, ve);
				
			default:
				return isNew ? udaDef.getDefaultValue() : oldValue;
			}
		}
		else {			
			
			//------------------------------------------------
			// need edit, return old value if the field is not in the form.
			//------------------------------------------------
			if( fs.containsKey(key)||fs.containsKey(key+"_0")||fs.containsKey(key+"_1"))	{				
				// Taken from the plain key even for suffixed fields; the date, time and URL
				// validators ignore it and read their own suffixed keys.
				String newValue = fs.getValue(key);
			
				switch (udaDef.getUdaType()) {
				case 1: case 11:
					return processUdaInt(key, udaDef, newValue, ignoreUdaIsRequired, fs, ve);				
				case 2:
					return processUdaString(key, udaDef, newValue, ignoreUdaIsRequired, fs, ve);
				case 3:
					return processUdaDate(key, udaDef, newValue, ignoreUdaIsRequired, fs, ve);
				case 4:
					return processUdaUserID(key, udaDef, newValue, ignoreUdaIsRequired, fs, ve);			
				case 5:
					return processUdaSelections(key, udaDef, newValue, ignoreUdaIsRequired, fs, ve);			
				case 6:
					return processUdaMultiLineText(key, udaDef, newValue, ignoreUdaIsRequired, fs, ve);
				case 8:
					return processUdaFloat(key, udaDef, newValue, ignoreUdaIsRequired, fs, ve);
				case 9:
					return processUdaUrl(key, udaDef, newValue, ignoreUdaIsRequired, fs, ve);
				case 12:
					return processUdaTime(key, udaDef, newValue, ignoreUdaIsRequired, fs, ve);
				}
			}
			else{			
				return oldValue;
			}
		}		
		// Reached when the UDA type code has no case above; such fields produce null.
		return null;
	}
	
	private String processUdaInput(UdaEnabled object, UdaDef udaDef, FormSetting fs, boolean byWorker, boolean ignoreUdaIsRequired) throws ServerException{
		
		int udaRefNo = udaDef.getUdaRefNo();
		
		boolean isNew = object == null;
		String oldValue = isNew? null : object.getUdaValue(udaRefNo);
		// multi task input uses a sequence suffix on the key
		String	seqStr = (String) fs.get("add_multi_task_seq");
		String 	keyword = "";
		if(seqStr !=null)
			keyword = "_" + seqStr;
		String key = "uda" + udaRefNo + keyword;
		
		// Validation messages go into this locally created ValidationException and are not passed
		// back, so the caller sees only the returned string. The worker edit rule is not applied
		// here.
		ValidationException ve = new ValidationException();
		
		//------------------------------------------------
		// need edit
		//------------------------------------------------
		if( fs.containsKey(key)||fs.containsKey(key+"_0")||fs.containsKey(key+"_1"))	{				
			
			String newValue = fs.getValue(key);
				
			switch (udaDef.getUdaType()) {
			case 1: case 11:
				return processUdaInt(key, udaDef, newValue, ignoreUdaIsRequired, fs, ve);				
			case 2:
				return processUdaString(key, udaDef, newValue, ignoreUdaIsRequired, fs, ve);
			case 3:
				return processUdaDate(key, udaDef, newValue, ignoreUdaIsRequired, fs, ve);
			case 4:
				return processUdaUserID(key, udaDef, newValue, ignoreUdaIsRequired, fs, ve);			
			case 5:
				return processUdaSelections(key, udaDef, newValue, ignoreUdaIsRequired, fs, ve);			
			case 6:
				return processUdaMultiLineText(key, udaDef, newValue, ignoreUdaIsRequired, fs, ve);
			case 8:
				return processUdaFloat(key, udaDef, newValue, ignoreUdaIsRequired, fs, ve);
			case 9:
				return processUdaUrl(key, udaDef, newValue, ignoreUdaIsRequired, fs, ve);
			case 12:
				return processUdaTime(key, udaDef, newValue, ignoreUdaIsRequired, fs, ve);
			}
		}
		else{			
			return oldValue;
		}
		
				
		return null;
	}

	private String processUdaReference(String key, UdaDef udaDef,
			String newValue, boolean ignoreUdaIsRequired, FormSetting fs, ValidationException ve) {
		// Required check goes through BasicValidation.validateEmpty on the form key; an optional
		// blank value gives "" and anything else is returned trimmed.
		String str = newValue.trim();
		if (!ignoreUdaIsRequired && udaDef.isRequired()) {
			if (!BasicValidation.validateEmpty(fs, key, udaDef.getUdaName(),
					false, ve)) {				
				return "";
			}
		} else if (str.length() == 0) {
			return "";
		}
		return str;
	}

	private String processUdaInt(String key, UdaDef udaDef, String newValue, boolean ignoreUdaIsRequired,
			FormSetting fs, ValidationException ve) {
		// Commas are stripped before validation, so grouped digits such as "1,200" validate as
		// "1200".
		String str = AppUtil.filterComma(newValue.trim());

		String max = null;
		String min = null;

		// Attribute 1 is the upper bound and attribute 2 the lower bound; a missing bound becomes
		// "".
		if (udaDef.getUdaAttr1() == null)
			max = "";
		else
			max = udaDef.getUdaAttr1();
		if (udaDef.getUdaAttr2() == null)
			min = "";
		else
			min = udaDef.getUdaAttr2();

		// An empty value returns "" in either case, with a required message only when the required
		// check applies.
		if (str == null || str.length() == 0) {
			if( ! ignoreUdaIsRequired && udaDef.isRequired() ){
				fs.markLabel(key);
				ve.addMessage(key, udaDef.getUdaName(), false, "msg.validation.value_required");
			}
			return "";
		} else if (BasicValidation.validateIntRange(fs, key, udaDef.getUdaName(), false, max, min , (udaDef.getUdaType()==11), ve))
			return str;
		else
			return "";
	}

	private String processUdaString(String key, UdaDef udaDef,
			String newValue, boolean ignoreUdaIsRequired, FormSetting fs, ValidationException ve) {
		String str = newValue.trim();
		// When the field is required, validateEmpty decides on the form value; otherwise a blank
		// value gives "". A value that passes comes back trimmed.
		if (!ignoreUdaIsRequired && udaDef.isRequired()) {
			if (!BasicValidation.validateEmpty(fs, key, udaDef.getUdaName(),
					false, ve)) {
				return "";
			}
		} else if (str.length() == 0) {
			return "";
		}
		return str;

	}

	private String processUdaMultiLineText(String key, UdaDef udaDef,
			String newValue, boolean ignoreUdaIsRequired, FormSetting fs, ValidationException ve) {
		String str = newValue.trim();
		// Same rules as processUdaString.
		if (!ignoreUdaIsRequired && udaDef.isRequired()) {
			if (!BasicValidation.validateEmpty(fs, key, udaDef.getUdaName(),
					false, ve)) {				
				return "";
			}
		} else if (str == null || str.length() == 0) {
			return "";
		}
		return str;
	}

	private String processUdaDate(String key, UdaDef udaDef, String newValue,
			boolean ignoreUdaIsRequired, FormSetting fs, ValidationException ve)
	{
		// The four parts come from key_0 to key_3: two dates, then two delay counts.
		String udaDate0 = fs.getValue(key+"_0");
		String udaDate1 = fs.getValue(key+"_1");
		String udaDate2 = fs.getValue(key+"_2");
		String udaDate3 = fs.getValue(key+"_3");
		
		//----------------------------------------------------
		// if self date1 or self date2 is missing and no delay is given, return empty.
		//----------------------------------------------------
		if( (udaDate0.isEmpty()||udaDate1.isEmpty()) && udaDate2.isEmpty() && udaDate3.isEmpty() ){			
			if( !ignoreUdaIsRequired && udaDef.isRequired() ){
				fs.markLabel(key);
				ve.addMessage(key, udaDef.getUdaName(), false, "msg.validation.value_required");	
			}
			return "";
		}else{
			
			if( _cat.isDebugEnabled() )
				_cat.debug("process UDA Date is " + udaDate0 + ", " + udaDate1 + ", " + udaDate2 +", " +udaDate3);
				
			//-----------------------------------
			// Start and End dates of user defined accepted range
			//-----------------------------------
			String udaAttr1 = null;
			String udaAttr2 = null;
			// Attributes 1 and 2 bound the accepted dates after formatUda; a missing bound becomes
			// "".
			if (udaDef.getUdaAttr1() == null) {
				udaAttr1 = "";
			} else {
				udaAttr1 = udaDef.formatUda(udaDef.getUdaAttr1().trim());
			}

			if (udaDef.getUdaAttr2() == null) {
				udaAttr2 = "";
			} else {
				udaAttr2 = udaDef.formatUda(udaDef.getUdaAttr2().trim());
			}
			
			//------------------------------------------------------
			// Check delay days and delay hours
			//------------------------------------------------------
			if( udaDate2.isEmpty() == false ){//delay Date is not null
				if(BasicValidation.validatePositiveInteger(fs, key+"_2", udaDate2, false, true, ve, true, "msg.validation.need_positive_int", "msg.validation.need_positive_int", "msg.validation.need_positive_int")==false){
					udaDate2 = "null";
				}
			}else{
				udaDate2 = "null";
			}

			if( udaDate3.isEmpty() == false ){//delay Date is not null
				if(BasicValidation.validatePositiveInteger(fs, key+"_3", udaDate3, false, true, ve, true, "msg.validation.need_positive_int", "msg.validation.need_positive_int", "msg.validation.need_positive_int")==false){
					udaDate3 = "null";
				}
			}else{
				udaDate3 = "null";
			}
						
			//------------------------------------------------------
			//if self date1 or self date2 is invalid,return delay1 and delay2 only
			//------------------------------------------------------
			
			if( BasicValidation.validateDateRange(fs, key+"_0", udaDef.getUdaName(), false, udaAttr1, udaAttr2, ve) 
				&& BasicValidation.validateDateRange(fs, key+"_1", udaDef.getUdaName(), false, udaAttr1, udaAttr2, ve)){
				;//do nothing,Self date1 and Self date 2 are valid
			}else{
				udaDate0 = "";
				udaDate1 = "";				
			}
			
			try {
				// With key_0 and key_1 empty, key_2 "3" accepted and key_3 empty, the result is
				// ",,3,null" whether or not the date check passes, since both dates are already
				// empty.
				String returnValue = udaDate0+","+udaDate1+","+udaDate2+","+udaDate3;
				return returnValue;			
			} catch (Exception e) {
				fs.markLabel(key);
				ve.addMessage(key, udaDef.getUdaName(), false,
				"msg.validation.bad_date_format");
			}
		}
		return "";
	}

	private String processUdaTime(String key, UdaDef udaDef, String newValue,
			boolean ignoreUdaIsRequired, FormSetting fs, ValidationException ve) {
		
		String udaTime0Key = key + "_0";
		String udaTime1Key = key + "_1";
		String udaTime2Key = key + "_2";
		String udaTime3Key = key + "_3";
		
		String udaTime0 = fs.getValue(udaTime0Key);
		String udaTime1 = fs.getValue(udaTime1Key);
		String udaTime2 = fs.getValue(udaTime2Key);
		String udaTime3 = fs.getValue(udaTime3Key);
		
		// A partly filled time raises a required message when the required check applies, but the
		// missing parts are still filled with defaults below.
		if( (udaTime0.isEmpty() || udaTime1.isEmpty() || udaTime2.isEmpty() || udaTime3.isEmpty()) ){
			
			if( !ignoreUdaIsRequired && udaDef.isRequired() ){	
				fs.markLabel(key);
				ve.addMessage(key, udaDef.getUdaName(), false, "msg.validation.value_required");
			}
		}
		
		if(udaTime0.isEmpty() && udaTime1.isEmpty() && udaTime2.isEmpty() && udaTime3.isEmpty()){
			return "";
		}
		
		// Hour fields are read from index 4 on, so their defaults carry four leading spaces before
		// the number.
		if( udaTime0.isEmpty() ){
			udaTime0 = "    0";
		}
		if( udaTime1.isEmpty() ){
			udaTime1 = "0";
		}
		// With no end given, the end becomes 23:59; if only one end part is missing, that part
		// becomes 0.
		if( udaTime2.isEmpty() && udaTime3.isEmpty() ){		
			udaTime2 = "    23";
			udaTime3 = "59";
		}else if( udaTime2.isEmpty() ){
			udaTime2 = "    0";
		}else if( udaTime3.isEmpty() ){
			udaTime3 = "0";
		}
			
		// Both ends are minutes since midnight. An hour field "    9" with key_1 "30" and no end
		// gives 9 * 60 + 30 = 570 and 23 * 60 + 59 = 1439, so the result is "570,1439".
		int startTime = Integer.parseInt(udaTime0.substring(4)) * 60 + Integer.parseInt(udaTime1);
		int endTime = Integer.parseInt(udaTime2.substring(4)) * 60 + Integer.parseInt(udaTime3); 
		
		return startTime+","+endTime;
	}

	private String processUdaUserID(String key, UdaDef udaDef,
			String newValue, boolean ignoreUdaIsRequired, FormSetting fs, ValidationException ve) {

		// Unlike the string validators, this accepts a null value and treats it as empty.
		String str = (newValue != null)? newValue.trim() : "";
		if (str.length() == 0) {
			if (!ignoreUdaIsRequired && udaDef.isRequired()) {
				fs.markLabel(key);
				ve.addMessage(key, udaDef.getUdaName(), false,
				"msg.validation.value_required");
			}
			return "";
		}

		boolean allowMultipleSelection = udaDef.allowMultipleSelection();
		// Splits on the ", " delimiters passed to CtuUtil.makeTokens; each token is a user ID.
		Object[] userIDs = CtuUtil.makeTokens(newValue, ", ").toArray();
		if( userIDs == null )
			return "";
		else{
			// Returns null, not "", on an error, so callers can tell a rejected value from an
			// empty one.
			if (!allowMultipleSelection && userIDs.length > 1) {
				fs.markLabel(key);
				ve.addMessage(key, udaDef.getUdaName(), false,"msg.validation.uda_too_many_selection");
				return null;
			}
			UserBrief member;
			String id;
			StringBuilder buf = new StringBuilder();
			buf.append(",");
			for (int i = 0; i < userIDs.length; i++) {
				id = (String) userIDs[i];
				// Needs _companyOBS, set by the constructor or by setCompanyOBS. An unknown or
				// suspended user rejects the whole value.
				member = _companyOBS.getUserByUserID(id);
				if (member == null) {
					fs.markLabel(key);
					ve.addMessage(key, udaDef.getUdaName(), false,"msg.validation.uda_bad_user_id");
					return null;
				} else {
					if (member.isSuspended()) {
						fs.markLabel(key);
						ve.addMessage(key, udaDef.getUdaName(), false,	"msg.validation.uda_bad_user_id");
						return null;
					}
				}
				buf.append(id).append(',');
			}
			// Stored with a comma on both sides, as in ",u1,u2,", which lets each ID be matched
			// between commas.
			return buf.toString();
		}		
	}
	
	private String processUdaSelections(String key, UdaDef udaDef,
			String newValue, boolean ignoreUdaIsRequired, FormSetting fs, ValidationException ve) {
	
		String str = (newValue != null)? newValue.trim() : "";
		if (str.length() == 0) {
			if (!ignoreUdaIsRequired && udaDef.isRequired()) {
				fs.markLabel(key);
				ve.addMessage(key, udaDef.getUdaName(), false,"msg.validation.value_required");
			}			
			return "";
		}
		
		boolean allowMultipleSelection = udaDef.allowMultipleSelection();
		// Splits only on commas; tokens are trimmed below, and empty tokens are skipped.
		Object[] tokens = CtuUtil.makeTokens(newValue, ",").toArray();
		if( tokens == null ){
			
			if (!ignoreUdaIsRequired && udaDef.isRequired()) {
				fs.markLabel(key);
				ve.addMessage(key, udaDef.getUdaName(), false,"msg.validation.value_required");
			}			
			return "";
		}
		
		List<String> selections = udaDef.getSelectionArray();
		String selection;
		int size = selections.size();

		StringBuilder buf = new StringBuilder();
		buf.append(",");
		String token;
		int count = 0;
		
		for (int i = 0; i < tokens.length; ++i) {
			token = (String) tokens[i];
			token = token.trim();
			if (token.length() == 0)
				continue;
			if( _cat.isDebugEnabled() )
				_cat.debug("uda input token:" + token);
			
			boolean dup = false;
			// A token equal to an earlier one is skipped. Tokens after it are still checked
			// and kept.
			for (int k = 0; k < i; k++) {
				if (token.equals(((String) tokens[k]).trim())) {
					dup = true;
					break;
				}
			}

			if (dup) {
				continue;
			} else {
				boolean match = false;
				for (int j = 0; j < size; ++j) {
					selection = (String) selections.get(j);
					if (token.equals(selection)) {
						if( _cat.isDebugEnabled() )
							_cat.debug("compare to " + selections.get(j));
						match = true;
						break;
					}
				}

				// Each token must equal a defined selection exactly, after trimming. The first
				// token that does not match returns null without marking the label.
				if (!match) {
					ve.addMessage(key, udaDef.getUdaName(), false,	"msg.validation.uda_bad_selection");
					return null;
				}

				// counted for the multiple selection check below
				count++;
				buf.append(token).append(',');
			}
		}
		
		if( _cat.isDebugEnabled() )
			_cat.debug("uda selections input value is "+buf.toString());

		// Only the accepted tokens are counted here.
		if (!allowMultipleSelection && count > 1) {
			fs.markLabel(key);
			ve.addMessage(key, udaDef.getUdaName(), false,"msg.validation.uda_too_many_selection");
			return null;
		}

		return buf.toString();
	}

	private String processUdaFloat(String key, UdaDef udaDef,
			String newValue, boolean ignoreUdaIsRequired, FormSetting fs, ValidationException ve) {
		// Same comma stripping and bound attributes as processUdaInt, checked with
		// validateDoubleRangeForMars instead.
		String str = AppUtil.filterComma(newValue.trim());

		String max = null;
		String min = null;

		if (udaDef.getUdaAttr1() == null)
			max = "";
		else
			max = udaDef.getUdaAttr1();
		if (udaDef.getUdaAttr2() == null)
			min = "";
		else
			min = udaDef.getUdaAttr2();

		if (str == null || str.length() == 0) {
			if (!ignoreUdaIsRequired && udaDef.isRequired()) {
				fs.markLabel(key);
				ve.addMessage(key, udaDef.getUdaName(), false,
						"msg.validation.value_required");
			}
			return "";
		} else if (BasicValidation.validateDoubleRangeForMars(fs, key,
				udaDef.getUdaName(), false, max, min, false, ve)) {			
			return str;
		} else {
			return "";
		}
	}
	
	/**
	 * processUrlType
	 * udaUrl_Address/udaUrl_Summary -> vUdaUrl_Data 
	 * @param key
	 * @param udaDef
	 * @param newValue
	 * @param fs
	 * @param ve
	 * @return
	 */
	private String processUdaUrl(String key, UdaDef udaDef,	String newValue, boolean ignoreUdaIsRequired, FormSetting fs, ValidationException ve) {
		
		// key_0 holds the address and key_1 the summary; they are stored as "address;summary".
		String addressKey = key + "_0";//_Address;
		String summaryKey = key + "_1";//_Summary;
		String addressStr = fs.getValue(addressKey).trim();
		String summaryStr = fs.getValue(summaryKey).trim();
			
		if( !ignoreUdaIsRequired && udaDef.isRequired() ){
			// When the field is required, only the address must be filled; a missing address marks
			// the base key and returns "".
			if( BasicValidation.validateEmpty(fs, addressKey, udaDef.getUdaName(), false, ve) ){
				return addressStr+";"+summaryStr;
			}else{
				fs.markLabel(key);
				return "";
			}			
		}else if( addressStr.length() == 0 && summaryStr.length()==0 ){
			return "";
		}
		return addressStr+";"+summaryStr;
	}
	
	/**
	 * parsePureUrlTypeDataToViewStyle
	 * parse Address & Summary data into the data of form "Summary(Address)"
	 * vUdaUrl_Data -> Summary(Address)
	 */
	public  String parsePureUrlTypeDataToViewStyle(String udaValue ){
		
		// Reverses processUdaUrl's format; a null value or one with no semicolon gives "".
		String viewUdaValue = "";
		int semicolonIndex = -1;		
		if(udaValue != null)
			semicolonIndex = udaValue.indexOf(";");	
		
		if(semicolonIndex != -1 && udaValue != null)
		{
			// Splits at the first semicolon, so any later semicolons stay in the summary.
			String address = udaValue.substring(0,  semicolonIndex);
			String summary = udaValue.substring(semicolonIndex + 1);
			
			// add the http if need
			if( address.length() > 0 && address.indexOf("://") == -1 ){
				address = "http://" + address;
			}
			
			// parse data
			if( summary.length() > 0 ){
				if (address==null || address.length() == 0){
					viewUdaValue = summary;
				}else{
					viewUdaValue = summary+"("+address+")";
				}
			}
			else {
				viewUdaValue = address;
			}			
		}
		else{
			viewUdaValue = "";
		}
		
		return viewUdaValue;
	}
	
	private int getIssueTypeArrayIndex(int issueTypeKey) {
		Integer arrayIndex = _issueTypeTable.get(issueTypeKey);
		// Unknown keys give ILLEGAL_INDEX, so callers can tell them from the first issue type.
		return arrayIndex !=null? arrayIndex.intValue() : ILLEGAL_INDEX;
	}

	private int getUdaDefArrayIndex(int issueTypeKey, int udaRefNo) {
		// Issue type index 2 and refNo 5 give 5 + 400 = 405.
		return udaRefNo + 200 * getIssueTypeArrayIndex(issueTypeKey);
	}
	
	/**
	 * Replaces the lookup used by processUdaUserID for user IDs.
	 */
	public void setCompanyOBS(CompanyOBS companyOBS) {
		_companyOBS = companyOBS;
	}
}
