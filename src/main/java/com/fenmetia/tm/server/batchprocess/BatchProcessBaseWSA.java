/*
 * Shared base for batch imports of master-data rows into a worksheet: subclasses implement
 * createMasterData, and this class converts and checks each spreadsheet cell. Built-in columns of
 * a row go through processMasterDataBIAInputValues into a keyed map, and its user-defined (UDA)
 * columns go through processMasterDataUdaInputValues into a values array, with numeric, date and
 * selection checks handed to the validate methods. Problems are appended as row-numbered messages
 * to a shared ValidationException through the handleError overloads rather than thrown, so one
 * pass collects every error. Uniqueness and access-list checks then work on the assembled row map,
 * and postProcess evicts cached worksheet and parent objects. The fields company, user, workSheet,
 * projTeam, rb, workSheetSetting, workSheetAttribute and udaDefHashMap are read without null
 * checks, so they must be set before these methods run.
 */
package com.fenmetia.tm.server.batchprocess;

import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.StringUtil;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.tm.app.Application;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.MasterDataBase;
import com.fenmetia.tm.data.ProjSubTeamBase;
import com.fenmetia.tm.data.ProjTeam;
import com.fenmetia.tm.data.TaskBase;
import com.fenmetia.tm.data.UdaDef;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.UserGroup;
import com.fenmetia.tm.data.WorkSheet;
import com.fenmetia.tm.data.WorkSheetAttribute;
import com.fenmetia.tm.data.WorkSheetBase;
import com.fenmetia.tm.data.WorkSheetBia;
import com.fenmetia.tm.data.WorkSheetSetting;
import com.fenmetia.tm.data.WorkSheetUda;
import com.fenmetia.tm.data.dao.MasterDataDaoIF;
import com.fenmetia.tm.data.dao.ModLogDaoIF;
import com.fenmetia.tm.data.dao.ObjectDaoIF;
import com.fenmetia.tm.data.dao.ProjMemberDaoIF;
import com.fenmetia.tm.data.dao.ProjSubTeamDaoIF;
import com.fenmetia.tm.data.dao.UsageDaoIF;
import com.fenmetia.tm.db.DBUtil;
import com.fenmetia.tm.db.GenKey;
import com.fenmetia.tm.server.CalendarIF;
import com.fenmetia.tm.server.CompanyIF;
import com.fenmetia.tm.server.MasterDataIF;
import com.fenmetia.tm.server.ObjIF;
import com.fenmetia.tm.server.OrganizationIF;
import com.fenmetia.tm.server.ResourceIF;
import com.fenmetia.tm.server.SearchIF;
import com.fenmetia.tm.server.TMServerUtil;
import com.fenmetia.tm.server.TaskFlowIF;
import com.fenmetia.tm.server.UdaIF;
import com.fenmetia.tm.server.UserIF;
import com.fenmetia.tm.server.WorkSheetIF;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowire;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Configurable;

/**
 * Lets Spring inject the autowired collaborators by type even into instances created with new, and
 * preConstruction=true makes them available before the constructor body runs.
 */
@Configurable(autowire = Autowire.BY_TYPE, preConstruction=true)
public abstract class BatchProcessBaseWSA implements BatchProcess {

    /**
     * Logger named after the concrete subclass, because the constructor creates it from
     * getClass().
     */
    private final Logger _cat;

    @Autowired
    protected ObjectDaoIF ObjectDao;

	@Autowired
	protected UsageDaoIF UsageDao;

    @Autowired
    protected ModLogDaoIF ModLogDao;

    @Autowired
    protected DataSource tmDB;

	@Autowired
	protected DBUtil dbUtil;

    @Autowired
    protected GenKey genKey;

    @Autowired
    protected CalendarIF calendarIF;

    @Autowired
    protected CompanyIF companyIF;

    @Autowired
    protected UserIF userIF;

    @Autowired
    protected ObjIF objIF;

    @Autowired
    protected WorkSheetIF workSheetIF;

    @Autowired
    protected MasterDataIF masterDataIF;

    @Autowired
    protected MasterDataDaoIF masterDataDaoIF;

	@Autowired
	protected ResourceIF resourceIF;

	@Autowired
    protected TaskFlowIF taskFlowIF;

	@Autowired
	protected UdaIF udaIF;

    @Autowired
    protected SearchIF searchIF;

    @Autowired
    protected OrganizationIF organizationIF;

    @Autowired
	protected ProjSubTeamDaoIF projSubTeamDaoIF;

    @Autowired
	protected ProjMemberDaoIF projMemberDaoIF;

    public List<MasterDataBase> getNewMasterDatas() {
		return newMasterDatas;
	}

	public WorkSheetAttribute getWorkSheetAttribute() {
		return workSheetAttribute;
	}

	public int getMasterDataKeyIndex() {
		return masterDataKeyIndex;
	}

    public MultiRowFormSetting getMultiRowFormSetting() { return mfs; }

    /**
     * Delegates to getUser(), so it throws NullPointerException if the user field has not been
     * set.
     */
    public int getUserKey()
    {
        return getUser().getUserKey();
    }

	public int getUdaSet() {
		return udaSet;
	}

    /**
     * The MultiRowFormSetting object
     */
    protected MultiRowFormSetting mfs;

    /**
     * The WorkSheetAttribute object
     */
    protected WorkSheetAttribute workSheetAttribute;

/**
 * The new master data list
 */
	protected List<MasterDataBase> newMasterDatas;


    /**
     * The Company object
     */
    protected Company company;

    /**
     * The User object
     */
    protected User user;

    /**
     * The WorkSheet object
     */
    protected WorkSheet workSheet;

    /**
     * The ProjTeam object
     */
	protected ProjTeam projTeam;

    /**
     * The CtuResourceBundle object
     */
    protected CtuResourceBundle rb;

    /**
     * The WorkSheetSetting object
     */
    protected WorkSheetSetting workSheetSetting;

    /**
     * The HashMap UdaDefs object
     */
	protected HashMap<Integer, UdaDef>  udaDefHashMap;

    /**
     * Object key of the target worksheet; used for cache eviction and for every team, group, org
     * and sub-team lookup in validateMasterDataAccessList.
     */
    protected int workSheetObjKey;
    protected int masterDataKeyIndex;
    /**
     * When 0, clearCache also evicts the cached worksheet object itself, not only the parents of
     * new tasks.
     */
    protected int udaSet;
    protected int[] updatedUdaRefNumbers;

    /**
     * Implemented by each import type; it can add messages to ve and may also throw
     * ValidationException.
     */
    public abstract void createMasterData(ValidationException ve)
        throws ServerException, ValidationException;

    /**
     * newMasterDatas starts as an empty LinkedList, so getNewMasterDatas returns an empty list
     * rather than null before any rows are added.
     */
    public BatchProcessBaseWSA() {
        this._cat = LoggerFactory.getLogger(getClass());
        this.newMasterDatas = new LinkedList();
    }

    @Override
    public void postProcess(List<TaskBase> newTasks)
	{
        // The first call passes an empty list, so it can only evict the worksheet object (when
        // udaSet is 0); the second call repeats that eviction and also evicts the parent object of
        // each new task.
        List<TaskBase> tasks = Collections.emptyList();
        clearCache(tasks);
        clearCache(newTasks);
	}

    /**
     * Any exception, such as a null company or a null element in newTasks, is caught and logged as
     * a warning, so a cache failure does not fail the batch; evictions done before the failing
     * step still stand.
     */
    private void clearCache(List<TaskBase> newTasks) {
        try
        {
            Application.getInstance();
            if(udaSet == 0)
                objIF.removeCachedObject(company.getCompanyKey(), workSheetObjKey);
			for (TaskBase task : newTasks) {
				objIF.removeCachedObject(company.getCompanyKey(), task.getParentObjKey());
			}

        } catch (Exception e) {
            _cat.warn("clear cache failed ! " + e);
        }
    }


    private void createSearchIndex(List<TaskBase> newTasks)
    {
    }

    /**
     * Getter for property user.
     *
     * @return Value of property user.
     */
    public User getUser() {
        return user;
    }
    public String getLockMessage()
    {
        return "";
    }

    /**
     * Parses through Float and truncates toward zero, so "21.2" gives 21 and "40002" gives 40002;
     * non-numeric text throws NumberFormatException and null throws NullPointerException.
     */
    protected int parseFloatStrToInt(String val) {
		Float f = Float.parseFloat(val);
		int result = f.intValue();
		return result;
	}

	 /**
	  * Whitespace-only text counts as empty; a null value throws NullPointerException, so callers
	  * must pass a non-null string.
	  */
	 protected boolean isEmptyString(String val) {
		return val.trim().isEmpty();
	}

    /**
     * Keys of the per-row master data map filled by processMasterDataBIAInputValues; the name and
     * object-key entries are also read by validateMasterDataUnique.
     */
    protected static final String MASTERDATA_ID = "masterDataId";
	protected static final String MASTERDATA_OBJ_KEY = "masterDataObjKey";
	protected static final String MASTERDATA_NAME = "masterDataName";
	protected static final String MASTERDATA_DESC = "masterDataDESC";
	protected static final String MASTERDATA_PARENT_KEY = "parentObjKey";
	protected static final String MASTERDATA_NO_STR = "masterDataNoStr";
	protected static final String MASTERDATA_SEQ_NO = "seqNo";
	protected static final String MASTERDATA_OWNER_KEY = "masterDataOwnerKey";

	protected static final String IS_APPEND_DESC = "isAppendDesc";

  /**
   * Map keys for the five access-list columns; validateMasterDataAccessList reads and rewrites the
   * same string literals directly.
   */
  protected static final String MASTERDATA_ISMANAGERONLY_ACCESS_LIST = "isManagerOnly";
  protected static final String MASTERDATA_USER_ACCESS_LIST = "accessList";
  protected static final String MASTERDATA_ORG_ACCESS_LIST = "userGroupAccessList";
  protected static final String MASTERDATA_SUB_TEAM_ACCESS_LIST = "subTeamAccessList";
  protected static final String MASTERDATA_USER_GROUP_ACCESS_LIST = "orgAccessList";

  /**
   * Converts one UDA cell, looked up in newMasterDataMap by its reference string, into its stored
   * text form and writes it into values. Validation failures are added to ve, and the cell is
   * still stored unless it is required or the key column and its result is empty.
   */
  protected void processMasterDataUdaInputValues(User user, String[] values, int masterDataKeyIndex, UdaDef udaDef, HashMap<String, String> newMasterDataMap, int rowNumber, String refNo, ValidationException ve, CtuResourceBundle rb){
		int udaType = udaDef.getUdaType();
		int refNoToInt = parseFloatStrToInt(refNo);
		boolean isRequired = udaDef.isRequired();
		// The key-column test compares against the workSheetAttribute field, not the
		// masterDataKeyIndex parameter.
		boolean isKeyIndex = refNoToInt  == workSheetAttribute.getMasterDataKeyIndex();
		String inputValue = "";
		_cat.info("udaType : " + udaType);
		switch (udaType) {
			// Integer (1), decimal (8) and long (11) types: thousands separators are stripped
			// first, so "1,234" is checked and stored as "1234"; an empty cell skips validation
			// and falls through to the required check.
			case 1:
			case 8:
			case 11:
				inputValue = newMasterDataMap.get(refNo).replace(",","").trim();
				if(!inputValue.isEmpty()){
					validateNumeric(refNoToInt, udaType, rowNumber, inputValue, ve);
				}
				break;
			// Date type: yyyy-MM-dd is tried first and yyyy/MM/dd second, then the date is
			// normalized to an eight-digit yyyyMMdd string so validateDate can compare it as an
			// integer; a blank cell leaves inputValue empty for the required check.
			case 3:
				SimpleDateFormat simpleDateFormatDash = new SimpleDateFormat("yyyy-MM-dd");
				SimpleDateFormat simpleDateFormatSlash = new SimpleDateFormat("yyyy/MM/dd");
				String dateStr = newMasterDataMap.get(refNo);
				if(isEmptyString(dateStr))
					break;
				Date date;
				try{
					date = new Date();
					try {
						date = simpleDateFormatDash.parse(dateStr);
					}catch(ParseException e){
						date = simpleDateFormatSlash.parse(dateStr);
					}
					final SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyyMMdd");
					inputValue = dateFormatter.format(date);
					validateDate(refNoToInt, rowNumber, inputValue, ve);
				}catch(ParseException e){
					// Reached only when neither format parses; the placeholder set next stops the
					// required check from adding a second message, and that placeholder is what
					// gets written into values.
					handleError(ve, rowNumber, udaDef, rb.getString("msg.validation.date_format_error"));
					// for bypass null check
					inputValue = "NaN";
					_cat.debug("Date parsing error");
				}
			break;
			// User (4) and selection (5) types. When multiple selection is allowed, each comma
			// token is validated, duplicates are dropped through the HashMap keys, and the
			// remaining tokens are joined in HashMap order, not input order.
			case 4:
			case 5:
				StringBuilder sbr = new StringBuilder();
				if(udaDef.allowMultipleSelection()){
					String[] selectionArray = newMasterDataMap.get(refNo).split(",");
					HashMap<String, String> selectionMap = new HashMap();
					boolean isDuplicate = false;
					for(String selection : selectionArray){
						try{
							// Runtime failures from the token check are only logged, so the
							// remaining tokens are still processed.
							validateSelection(refNoToInt, udaType, rowNumber, selection, ve);
						} catch (Exception e){
							_cat.info("Parse Selection or User ID error, rowNumber: {}, value: {}", rowNumber, inputValue);
						}
						try{
							// True only when the token was already seen and no duplicate has been
							// reported yet; throwing ve jumps to the catch, so "a,b,a,b" adds
							// exactly one duplicate message and stores a and b once each.
							if(!(!selectionMap.containsKey(selection) || isDuplicate)){
								throw ve;
							}
						} catch (ValidationException ve2){
							String msg = udaType == 4 ? rb.getString("msg.validation.duplicate_user_id") : rb.getString("msg.validation.duplicate_selection");
							handleError(ve, rowNumber, udaDef, msg);
							isDuplicate = true;
						}
						selectionMap.put(selection, selection);
					}
					inputValue = CtuUtil.joinTokens(selectionMap.keySet(),",");
				}else{
					try{
						inputValue = newMasterDataMap.get(refNo);
						String[] selectionArray = inputValue.split(",");
						// More than one comma token in a single-selection column is sent to the
						// catch as a multiple-value error; for example "x,y" adds one message and
						// is still stored, wrapped as ",x,y,".
						if(selectionArray.length > 1){
							throw ve;
						}
						validateSelection(refNoToInt, udaType, rowNumber, inputValue, ve);
					} catch (ValidationException ve2){
						String msg = udaType == 4 ? rb.getString("msg.validation.multiple_user_id") : rb.getString("msg.validation.multiple_selection");
						handleError(ve, rowNumber, udaDef, msg);
					} catch (Exception e){
						_cat.info("Parse Selection or User ID error, rowNumber: {}, value: {}", rowNumber, inputValue);
					}
				}
				// Non-empty results are wrapped in commas, so "a,b" is stored as ",a,b,".
				if(!isEmptyString(inputValue)){
					sbr.append(",").append(inputValue).append(",");
					inputValue = sbr.toString();
				}
				break;
			// URL type: the alias is read from the sibling key "<refNo>.2", so ref "25" pairs with
			// "25.2", and the pair is stored as "url;alias", or ";alias" when only the alias is
			// given. A required column with a blank URL breaks out with an empty value, which the
			// required check then reports.
			case 9:
				StringBuilder sbrUrl = new StringBuilder();
				String url = newMasterDataMap.get(refNo);
				String alias = newMasterDataMap.get(refNoToInt + ".2");
				if(isRequired && isEmptyString(url))
					break;
				if(!isEmptyString(url) || !isEmptyString(alias))
					sbrUrl.append(url).append(";").append(alias);

				inputValue = sbrUrl.toString();
				_cat.info("URL inputValue : " +  inputValue);
				break;
			// Other types are stored as the raw cell text without validation.
			default:
				inputValue = newMasterDataMap.get(refNo);
				break;
		}
		// A required or key column with an empty result adds one message and returns without
		// writing into values.
		if((isRequired || isKeyIndex) && isEmptyString(inputValue)){
			handleError(ve, rowNumber, udaDef, rb.getString("msg.validation.value_required"));
			return;
		}
		// UDA reference numbers start at 20, so udaRefNo 23 is written to values[3]; numbers below
		// 20, or ones not belonging to the definition's UDA set, leave values unchanged.
		int udaRefNo = udaDef.getUdaRefNo();
		int startRefNo = 20;
		int valuesIndex = udaRefNo - startRefNo;

		if(udaRefNo >= startRefNo && WorkSheetUda.isUdaRefNo4UdaSet(udaRefNo, udaDef.getUdaSet())){
			values[valuesIndex] = TMServerUtil.removeInvalidCharacters(inputValue);
		}
	}


	/**
	 * Handles the built-in columns, numbered 40002 and up, writing into masterData under the
	 * MASTERDATA_* and IS_APPEND_DESC keys rather than into a values array; any other number is
	 * only logged.
	 */
	protected void processMasterDataBIAInputValues(HashMap<String, String> newMasterDataMap,int rowNumber, String refNo, int masterDataKeyIndex, CtuResourceBundle rb, boolean isCreate, MasterDataBase masterDataBase, HashMap<String, Object>masterData, ValidationException ve)
	{
		int refNoToInt = parseFloatStrToInt(refNo);
		switch(refNoToInt) {

			case 40002 :
				String masterDataName = newMasterDataMap.get(refNo);
				masterData.put(MASTERDATA_NAME, masterDataName);
				// A key index of -1 means the name column is the row's key, so only then is an
				// empty name an error; the name is stored either way.
				boolean isKeyIndex = masterDataKeyIndex == -1 ? true : false;
				if(isKeyIndex && isEmptyString(masterDataName))
					handleError(ve, rowNumber, 40002, rb.getString("msg.validation.value_required"));
				_cat.info("key: {}, value: {}", refNo, masterDataName);
				break;
			// Description: an empty cell leaves the map untouched, though whitespace alone is not
			// treated as empty. Otherwise the text is stamped with the current time in the
			// company's locale and time zone and the importing user's display name, and on update
			// the existing description is kept above it after a blank line.
			case 40003 :
				if(newMasterDataMap.get(refNo).isEmpty())
					break;
				String currentTime = CtuUtil.formatDateTime(new Date(), company.getHttpLanguage().getLocale(), company.getTimeZone());
				String masterDataDESC = "[" + currentTime + "] " + this.user.getDisplayName() + ":" + "\n" + newMasterDataMap.get(refNo);
				if(!isCreate && !StringUtil.isBlank (masterDataBase.getMasterDataDesc()))
					masterDataDESC = masterDataBase.getMasterDataDesc() + "\n\n" + masterDataDESC;
				masterData.put(MASTERDATA_DESC, masterDataDESC);
				masterData.put(IS_APPEND_DESC, true);
				_cat.info("key: {}, value: {}", refNo, masterDataDESC);
				break;
			// Owner: the ID must name a company user who is also on the project team. A failed
			// lookup, or any exception from either lookup, adds one bad-user message and leaves
			// the owner key unset. An empty cell is ignored.
			case 40004 :
				String masterDataOwnerID = newMasterDataMap.get(refNo);
				User user = null;
				if(masterDataOwnerID.length() > 0) {
					try {
						user = userIF.getUser(company.getCompanyKey(), masterDataOwnerID);
						if (user != null){
							if(projTeam.getUserByUserID(masterDataOwnerID) == null) {
								throw new ServerException();
							}
						} else {
							throw new ServerException();
						}
					}
					catch (Exception e){
						handleError(ve, rowNumber, 40004, rb.getString("msg.validation.uda_bad_user_id"));
						break;
					}
					masterData.put(MASTERDATA_OWNER_KEY, user.getUserKey());
					_cat.info("key: {}, value: {}", refNo, user.getUserKey());
				}
				break;

      // Access-list cells are copied as raw text here; validateMasterDataAccessList resolves them
      // into IDs and keys.
      case 400061 :
			    masterData.put(MASTERDATA_ISMANAGERONLY_ACCESS_LIST, newMasterDataMap.get(refNo));
			break;

      case 400062 :
			    masterData.put(MASTERDATA_SUB_TEAM_ACCESS_LIST, newMasterDataMap.get(refNo));
			break;

      case 400063 :
			    masterData.put(MASTERDATA_USER_GROUP_ACCESS_LIST, newMasterDataMap.get(refNo));
			break;

      case 400064 :
			    masterData.put(MASTERDATA_ORG_ACCESS_LIST, newMasterDataMap.get(refNo));
			break;

      case 400065 :
			    masterData.put(MASTERDATA_USER_ACCESS_LIST, newMasterDataMap.get(refNo));
			break;

			default :
				_cat.info("key: {}, value: {}", refNo, newMasterDataMap.get(refNo));
				break;
		}
	}
	/**
	 * Validates one user ID or selection token against the UDA definition for refNo, and blank
	 * tokens pass. Selection values (5) must equal a defined option exactly, including case; user
	 * IDs (4) must be found on the project team. Other types pass without checks.
	 */
	protected void validateSelection(int refNo, int udaType, int rowNumber, String newSelection, ValidationException ve) {
		if(isEmptyString(newSelection))
			return;
		UdaDef udaDef = udaDefHashMap.get(refNo);
		boolean isValidSelection = false;
		if(udaType == 5){
			List selectionArray = udaDef.getSelectionArray();
			for(String selection : (List<String>) selectionArray){
				if(newSelection.equals(selection)) {
					isValidSelection = true;
				}
			}
			if(!isValidSelection)
				handleError(ve, rowNumber, udaDef, rb.getStringWithArgs("msg.validation.masterdata_selection_error", newSelection));
		}
		else if(udaType == 4){
			User user = projTeam.getUserByUserID(newSelection);
			if (user != null) {
				isValidSelection = true;
			}
			if (!isValidSelection) {
				handleError(ve, rowNumber, udaDef, rb.getStringWithArgs("msg.validation.user_id_is_not_found", newSelection));
			}
		}
	}

	/**
	 * Bounds come from udaAttr2 (minimum) and udaAttr1 (maximum) as yyyyMMdd integers, both
	 * inclusive and unbounded when empty. Because that form sorts like the calendar, integer
	 * comparison gives date order. A value below the minimum and one above the maximum each add
	 * their own message.
	 */
	protected void validateDate(int refNo, int rowNumber, String value, ValidationException ve) {
		UdaDef udaDef = udaDefHashMap.get(refNo);
		boolean isValidDate = false;
		int minDate =  !udaDef.getUdaAttr2().isEmpty() ? Integer.parseInt(udaDef.getUdaAttr2()) : Integer.MIN_VALUE;
		int maxDate =  !udaDef.getUdaAttr1().isEmpty() ? Integer.parseInt(udaDef.getUdaAttr1()) : Integer.MAX_VALUE;
		// value is the eight-digit string built by processMasterDataUdaInputValues, so parseInt
		// cannot overflow here.
		int inputDate = Integer.parseInt(value);
		if(inputDate < minDate)
			handleError(ve, rowNumber, udaDef, rb.getString("msg.validation.date_before_range"));
		if(inputDate > maxDate)
			handleError(ve, rowNumber, udaDef, rb.getString("msg.validation.date_after_range"));

	}

	/**
	 * Checks syntax first and, only if that passes, the inclusive range from udaAttr2 (min) to
	 * udaAttr1 (max); an empty bound is not checked. Range failures raise a local
	 * ValidationException that is caught at once and turned into a message on ve. A bound that
	 * does not parse throws NumberFormatException out of the method.
	 */
	protected void validateNumeric(int refNo, int udaType, int rowNumber, String value, ValidationException ve) {
		UdaDef udaDef = udaDefHashMap.get(refNo);
		switch (udaType) {
			case 1:
				// Integer type: a value outside the int range fails Integer.valueOf and is
				// reported as non-integer, not as out of range; with min "1" and max "10", the
				// value "11" gives the over-range message.
				String intMin = !udaDef.getUdaAttr2().isEmpty() ? udaDef.getUdaAttr2() : "";
				String intMax = !udaDef.getUdaAttr1().isEmpty() ? udaDef.getUdaAttr1() : "";
				try{
						Integer.valueOf(value).intValue();
				}catch (NumberFormatException ne){
					handleError(ve, rowNumber, udaDef, rb.getString("msg.validation.value_non_integer"));
					break;
				}
				try{
					if(!intMin.isEmpty() && Integer.valueOf(intMin).intValue() > Integer.valueOf(value).intValue())
						throw new ValidationException();
					if(!intMax.isEmpty() && Integer.valueOf(intMax).intValue() < Integer.valueOf(value).intValue())
						throw new ValidationException();
				} catch (ValidationException ven){
					handleError(ve, rowNumber, udaDef, rb.getString("msg.validation.number_over_range"));
				}
				break;
			// Decimal type compares with BigDecimal.compareTo, which ignores scale, so "1.50"
			// equals a bound of "1.5" and passes.
			case 8:
				String floatMin = !udaDef.getUdaAttr2().isEmpty() ? udaDef.getUdaAttr2() : "";
				String floatMax = !udaDef.getUdaAttr1().isEmpty() ? udaDef.getUdaAttr1() : "";
				BigDecimal input;
				try{
					input = new BigDecimal(value);
				}catch (NumberFormatException ne){
					handleError(ve, rowNumber, udaDef, rb.getString("msg.validation.value_non_float"));
					break;
				}
				try{
					if(!floatMin.isEmpty() && (new BigDecimal(floatMin)).compareTo(input) > 0)
						throw new ValidationException();
					if(!floatMax.isEmpty() && (new BigDecimal(floatMax)).compareTo(input) < 0)
						throw new ValidationException();
				} catch (ValidationException ven){
					handleError(ve, rowNumber, udaDef, rb.getString("msg.validation.number_over_range"));
				}
				break;
			// Long type: same rules as the int case over the 64-bit range, and values beyond that
			// range are reported as non-integer.
			case 11:
				String longMin = udaDef.getUdaAttr2().isEmpty() ? "" : udaDef.getUdaAttr2();
				String longMax = udaDef.getUdaAttr1().isEmpty() ? "" : udaDef.getUdaAttr1();
				Long longValue;
				try {
					longValue = Long.parseLong(value);
				} catch (NumberFormatException ne) {
					handleError(ve, rowNumber, udaDef, rb.getString("msg.validation.value_non_integer"));
					break;
				}
				try {
					if (!longMin.isEmpty() && Long.parseLong(longMin) > longValue)
						throw new ValidationException();
					if (!longMax.isEmpty() && Long.parseLong(longMax) < longValue)
						throw new ValidationException();
				} catch (ValidationException ven) {
					handleError(ve, rowNumber, udaDef, rb.getString("msg.validation.number_over_range"));
				}
				break;
		}
	}

	/**
	 * Builds "<row label><rowNumber>\n<column name> : <message>" for a built-in column. 40002 uses
	 * the worksheet's summary label in the user's language; any other number uses the resource key
	 * "wm.label.masterdata.bia_" plus the number, for example wm.label.masterdata.bia_40004.
	 */
	protected void handleError(ValidationException ve, int rowNumber, int biaSeries, String type) {
		StringBuilder str = new StringBuilder();
		String biaName = biaSeries == 40002 ? workSheetSetting.getBiaSummaryByLang(user) : rb.getString("wm.label.masterdata.bia_"+biaSeries);
		str.append(rb.getString("msg.validation.not_legal_row_number")).append(rowNumber).append("\n").append(biaName).append(" : ").append(type);
		ve.addMessage(str.toString());
	}

	/**
	 * Same message layout, with the UDA's name in the importing user's language.
	 */
	protected void handleError(ValidationException ve, int rowNumber, UdaDef udaDef, String type){
		StringBuilder str = new StringBuilder();
		str.append(rb.getString("msg.validation.not_legal_row_number")).append(rowNumber).append("\n").append(udaDef.getUdaName(user.getLanguage())).append(" : ").append(type);
		ve.addMessage(str.toString());
	}

	/**
	 * Lists every constraint column name, separated by ", ", ahead of the unique-constraint
	 * message. The name key maps to the summary label and other keys are parsed as UDA reference
	 * numbers; an empty key ends the list, because unused constraint slots hold empty strings.
	 */
	protected void handleError(ValidationException ve, int rowNumber, List<String> constraintKeys){
		StringBuilder str = new StringBuilder();
		StringBuilder titleStr = new StringBuilder();
		for(int i = 0; i < constraintKeys.size(); i++){
			String constraintKey = constraintKeys.get(i);
			if (constraintKey.isEmpty())
				break;
			if(constraintKey.equals(MASTERDATA_NAME)) {
				titleStr.append(workSheetSetting.getBiaSummaryByLang(user));
			}else{
				UdaDef udaDef = udaDefHashMap.get(Integer.parseInt(constraintKey));
				titleStr.append(udaDef.getUdaName(user.getLanguage()));
			}
			if(i != constraintKeys.size() - 1){
				titleStr.append(", ");
			}
		}
		str.append(rb.getString("msg.validation.not_legal_row_number")).append(rowNumber).append("\n").append(titleStr).append(" : ").append(rb.getString("msg.validation.task_udaset_unique_constraint_value_has_be_defined_in_excel_and_system"));
		ve.addMessage(str.toString());
	}

	/**
	 * Reports a row whose unique-constraint values repeat an earlier row in newMasterDatas or an
	 * unarchived record stored for the worksheet. constraintKeys must hold at least three entries,
	 * each being MASTERDATA_NAME, a UDA reference number as text, or empty for an unused slot; an
	 * empty first key turns the check off.
	 */
	protected void validateMasterDataUnique(HashMap<String, Object> masterData, List<HashMap<String, Object>> newMasterDatas, List<String> constraintKeys, int rowNumber, boolean isCreate, ValidationException ve) throws ServerException{
		_cat.info("start validatae master data");
		WorkSheetBase workSheetBase = workSheet.getWorkSheetBase();
		workSheet.getWorkSheetSetting();
		workSheetBase.getUdaSet0UniqueConstraint();
		boolean isValidMasterData = true;
		String constraint1 = constraintKeys.get(0);
		String constraint2 = constraintKeys.get(1);
		String constraint3 = constraintKeys.get(2);

		if(constraint1.isEmpty())
			return;


		// Absent keys count as empty strings; present values are cast to String, so every
		// constraint column must have been stored as text.
		String constraint1Value =  masterData.containsKey(constraint1) ? (String) masterData.get(constraint1) : "";
		String constraint2Value =  masterData.containsKey(constraint2) ? (String) masterData.get(constraint2) : "";
		String constraint3Value =  masterData.containsKey(constraint3) ? (String) masterData.get(constraint3) : "";

		// check for excel list
		for(HashMap md : newMasterDatas){
			// Matches column by column: a row equal on the first key is a duplicate when there is
			// no second key, and so on up to the third. With keys [name, "21", ""], an earlier row
			// is flagged only when both name and uda21 match.
			String validMdValue1 = ((String) md.get(constraint1));
			if(!constraint1Value.equals(validMdValue1))
				continue;
			_cat.info("v1 equals, v=" + validMdValue1);
			if(constraint2.isEmpty()) {
				_cat.info("v2 is empty, so invalid data");
				isValidMasterData = false;
				break;
			}
			_cat.info("v2 is not empty");
			String validMdValue2 = ((String) md.get(constraint2));
			if(!constraint2Value.equals(validMdValue2))
				continue;
			_cat.info("v2 equal, v=" + validMdValue2);
			if(constraint3.isEmpty()) {
				_cat.info("v3 is empty, so invalid data");
				isValidMasterData = false;
				break;
			}
			_cat.info("v3 in not empty");
			String validMdValue3 = ((String) md.get(constraint3));
			if(constraint3Value.equals(validMdValue3)) {
				_cat.info("v3 equal final invalid data, v=" + validMdValue3);
				isValidMasterData = false;
				break;
			}
		}

		// Putting the keys into a map collapses the empty keys of unused slots into one entry, so
		// only configured columns reach the SQL fragment.
		HashMap constraintMap = new HashMap();
		constraintMap.put(constraint1, constraint1Value);
		constraintMap.put(constraint2, constraint2Value);
		constraintMap.put(constraint3, constraint3Value);

		_cat.info("constraintMap {}", constraintMap);

		StringBuilder extraWhere = new StringBuilder();
		int count = 0;
		for(Map.Entry entry : (Set<Map.Entry>)constraintMap.entrySet()){
			// If any configured column has an empty value, the method returns here before
			// reporting, so such a row gets no message even when it matched an earlier row above.
			if(!((String) entry.getKey()).isEmpty() && ((String) entry.getValue()).isEmpty()){
				_cat.info("one of constraint value is empty");
				return; // one of constraint value is empty
			}
			if(!((String) entry.getValue()).isEmpty()) {
				String value = (String) entry.getValue();
				int type = -1;
				int refNo = -1;
				if(MASTERDATA_NAME.equals(entry.getKey())){ // name is masterData name
					type = 40002;
				}else { // uda
					refNo = Integer.parseInt((String) entry.getKey());
					UdaDef udaDef = udaDefHashMap.get(refNo);
					type = udaDef.getType();
				}

				// Only the name and UDA types 1, 2, 3, 8 and 11 add a condition; other types add
				// nothing, so the stored-data query then checks only the remaining columns. Single
				// quotes are doubled, so a'b becomes 'a''b' in the fragment.
				switch (type) {
					case 1:
					case 2:
					case 3:
					case 8:
					case 11:
						extraWhere.append("AND uda").append(refNo).append(" = '").append(value.replace("'", "''")).append("'");
						break;
					case 40002:
						extraWhere.append("AND wsam_name = '").append(value.replace("'", "''")).append("'");
						break;
				}
			}
		}
		// With no conditions the database is not queried. Otherwise the row's own object key, or 0
		// when the row has none, is passed with the fragment, and any count above zero marks a
		// duplicate.
		int dataCount = 0;
		if(extraWhere.length() > 0){
			dataCount = masterDataDaoIF.findUnArchivedMasterData(company.getCompanyKey(), workSheet.getWorkSheetObjKey(), (int)masterData.getOrDefault(MASTERDATA_OBJ_KEY, 0), extraWhere);
			if (dataCount > 0) {
				//  master data existed!!
				isValidMasterData = false;
			}
		}

		_cat.info("constraint SQL: {} , dataCount: {}", extraWhere, dataCount);
		/* report the error */
		if (!isValidMasterData) {
			handleError(ve, rowNumber, constraintKeys);
		}
	}

	/**
	 * Resolves the five raw access-list cells of md into stored form, but only when built-in
	 * column 40006 is shown in the summary view; otherwise md is returned unchanged. Problems go
	 * to ve with the row number, and any exception, such as a missing key in md, becomes one
	 * generic message. Team lookups use the company and workSheetObjKey fields, not the
	 * parameters, so those fields must be set first.
	 */
	public HashMap<String, Object> validateMasterDataAccessList(HashMap<String, Object> md, Company company, WorkSheet workSheet, int rowNumber, ValidationException ve, CtuResourceBundle rb){
		try{
			WorkSheetAttribute workSheetAttribute = workSheetIF.getWorkSheetAttribute(company.getCompanyKey(), workSheet.getWorkSheetBase().getWorkSheetObjKey());
			WorkSheetBia workSheetBia = workSheetAttribute.getWorkSheetBia();

			if(workSheetBia.getBiaDef(40006).isInSummaryView()){
				String isManagerOnly = md.get("isManagerOnly").toString();
				String accessList = md.get("accessList").toString();
				String userGroupAccessList = md.get("orgAccessList").toString();
				String subTeamAccessList = md.get("subTeamAccessList").toString();
				String orgAccessList = md.get("userGroupAccessList").toString();
				List userAccessListTmp = new ArrayList();
				List userGroupAccessListTmp = new ArrayList();
				List subTeamAccessListTmp = new ArrayList();
				List orgAccessListTmp = new ArrayList();
				Map accessListPassObjMap = new HashMap();
				accessListPassObjMap.put("user", new ArrayList());
				accessListPassObjMap.put("group", new ArrayList());
				accessListPassObjMap.put("org", new ArrayList());
				accessListPassObjMap.put("subTeam", new ArrayList());
				List accessListRepeatObjList = new ArrayList();
				List accessListNotFoundObjList = new ArrayList();

				// The manager-only flag accepts only Y, in any case, or an empty cell. Any other
				// value is an error, and every list is then stored as an empty string.
				if(!isManagerOnly.equalsIgnoreCase("Y") && !isManagerOnly.equals("")){
					ve.addMessage(rb.getString("msg.error.import.batch.accessList.msg0") + rowNumber + " "  + rb.getString("wm.label.batch.excel.accessList.object") + " : " + rb.getString("msg.error.import.batch.accessList.manageOnly"));
				} // check accessList
				else if(isManagerOnly.equalsIgnoreCase("Y") && accessList.equals("") && userGroupAccessList.equals("") && subTeamAccessList.equals("") && orgAccessList.equals("")){
					// With Y and all lists empty, each list holds one empty element, so it joins
					// to ""; with an empty flag and all lists empty, each list instead holds a
					// single "*".
					userAccessListTmp.add("");
					userGroupAccessListTmp.add("");
					subTeamAccessListTmp.add("");
					orgAccessListTmp.add("");
				} // accessList is empty imply all can manager access list
				else if(isManagerOnly.equals("") && accessList.equals("") && userGroupAccessList.equals("") && subTeamAccessList.equals("") && orgAccessList.equals("")){
					userAccessListTmp.add("*");
					userGroupAccessListTmp.add("*");
					subTeamAccessListTmp.add("*");
					orgAccessListTmp.add("*");
				}// all access list are empty imply all users can access this master data
				else{
					// Each non-empty list is split on commas, trimmed, and resolved token by
					// token; an empty list becomes one "" element, so its joined value is the
					// empty string.
					if (accessList.equals(""))
						userAccessListTmp.add("");
					else{
						List<String> splitList = Stream.of(accessList.split(",")).map(String::trim).collect(Collectors.toList());
						for (String accessListObj : splitList) {
							// A user ID not found directly on the worksheet team is still accepted
							// when the team contains a virtual member group and the company has
							// that user. For group key -99999 the company's internal users are
							// searched; for the other key, -88888, its external users are
							// searched.
							User userTmp = userIF.getUserByUserIDInWSTeam(this.company.getCompanyKey(), accessListObj, workSheetObjKey);
							if (userTmp != null) {
								userAccessListTmp.add(userTmp.getUserID());
								((List) accessListPassObjMap.get("user")).add(accessListObj);
							}else {
								List getProjMemberInExternalAndInternal = projMemberDaoIF.getProjMembers(this.company.getCompanyKey(), workSheetObjKey, " AND member_type='G' AND ( user_key='-99999' OR user_key='-88888') ");
								if (getProjMemberInExternalAndInternal.size() > 0) {
									for (Object getProjMemberInExternalAndInternalObj : getProjMemberInExternalAndInternal) {
										if (((String) ((Map) getProjMemberInExternalAndInternalObj).get("userKey")).equals(String.valueOf(-99999))) {
											List interUser = userIF.findCompanyInternalUsers(this.company.getCompanyKey(), " AND u.user_id = '" + accessListObj.replace("'", "''") + "' ");
											if (interUser.size() > 0) {
												userAccessListTmp.add(((User) interUser.get(0)).getUserID());
												((List) accessListPassObjMap.get("user")).add(accessListObj);
											}
										} else {
											if (!((List) accessListPassObjMap.get("user")).contains(accessListObj)) {
												List exterUser = userIF.findCompanyExternalUsers(this.company.getCompanyKey(), " AND u.user_id = '" + accessListObj.replace("'", "''") + "' ");
												if (exterUser.size() > 0) {
													userAccessListTmp.add(((User) exterUser.get(0)).getUserID());
													((List) accessListPassObjMap.get("user")).add(accessListObj);
												}
											}
										}
									}
									// A token matched through neither virtual group goes to the
									// not-found list once.
									if (!((List) accessListPassObjMap.get("user")).contains(accessListObj)) {
										accessListNotFoundObjList.add(accessListObj);
									}
								} else {
									accessListNotFoundObjList.add(accessListObj);
								}
							}
						}
					}

					if (userGroupAccessList.equals(""))
						userGroupAccessListTmp.add("");
					else{
						List<String> splitList = Stream.of(userGroupAccessList.split(",")).map(String::trim).collect(Collectors.toList());
						for (String userGroupAccessListObj : splitList) {
							// A group found on the team whose name equals either virtual group
							// label is reported as repeated. A name not found on the team but
							// equal to such a label maps to -99999 or -88888, and a name already
							// accepted in this row is also reported as repeated.
							UserGroup userGroupTmp = userIF.getUserGroupByGroupNameInWSTeam(this.company.getCompanyKey(), userGroupAccessListObj, workSheetObjKey);
							if (userGroupTmp != null) {
								if (userGroupAccessListObj.equalsIgnoreCase(rb.getString("all_internal_user_virtual_group"))){
									accessListRepeatObjList.add(userGroupAccessListObj);
								}else if(userGroupAccessListObj.equalsIgnoreCase(rb.getString("all_external_user_virtual_group"))) {
									accessListRepeatObjList.add(userGroupAccessListObj);
								} else {
									if(!((List) accessListPassObjMap.get("group")).contains(userGroupAccessListObj)) {
										userGroupAccessListTmp.add(String.valueOf(userGroupTmp.getGroupKey()));
										((List) accessListPassObjMap.get("group")).add(userGroupAccessListObj);
									}else{
										accessListRepeatObjList.add(userGroupAccessListObj);
									}
								}
							}else{
								if (userGroupAccessListObj.equalsIgnoreCase(rb.getString("all_internal_user_virtual_group"))){
									userGroupAccessListTmp.add(String.valueOf(-99999));
									((List) accessListPassObjMap.get("group")).add(userGroupAccessListObj);
								}else if(userGroupAccessListObj.equalsIgnoreCase(rb.getString("all_external_user_virtual_group"))) {
									userGroupAccessListTmp.add(String.valueOf(-88888));
									((List) accessListPassObjMap.get("group")).add(userGroupAccessListObj);
								} else {
									accessListNotFoundObjList.add(userGroupAccessListObj);
								}
							}
						}
					}

					if (orgAccessList.equals(""))
						orgAccessListTmp.add("");
					else {
						List<String> splitList = Stream.of(orgAccessList.split(",")).map(String::trim).collect(Collectors.toList());
						for (String orgAccessListObj : splitList) {
							// Two or more organizations with the same name are ambiguous and go to
							// the repeat list; a single match stores its orgObjKey.
							List orgTmp = organizationIF.getOrganizationByOrgNameInWSTeam(this.company.getCompanyKey(), orgAccessListObj, workSheetObjKey);
							if (orgTmp.size() > 0) {
								if(orgTmp.size() > 2 || orgTmp.size() == 2){
									accessListRepeatObjList.add(orgAccessListObj);
								}else{
									if(!((List) accessListPassObjMap.get("org")).contains(orgAccessListObj)) {
										orgAccessListTmp.add(String.valueOf(((Map) orgTmp.get(0)).get("orgObjKey")));
										((List) accessListPassObjMap.get("org")).add(orgAccessListObj);
									}else{
										accessListRepeatObjList.add(orgAccessListObj);
									}
								}
							}else{
								accessListNotFoundObjList.add(orgAccessListObj);
							}
						}
					}

					if (subTeamAccessList.equals(""))
						subTeamAccessListTmp.add("");
					else{
						List<String> splitList = Stream.of(subTeamAccessList.split(",")).map(String::trim).collect(Collectors.toList());
						for(String subTeamAccessListObj : splitList){
							// Sub-teams are looked up by name within the worksheet and stored by
							// key; a name repeated in one row is reported.
							ProjSubTeamBase projSubTeamTmp = projSubTeamDaoIF.getProjSubTeamBaseBySubTeamName(workSheetObjKey, subTeamAccessListObj);
							if(projSubTeamTmp != null){
								if(!((List) accessListPassObjMap.get("subTeam")).contains(subTeamAccessListObj)) {
									subTeamAccessListTmp.add(String.valueOf(projSubTeamTmp.getProjSubTeamKey()));
									((List) accessListPassObjMap.get("subTeam")).add(subTeamAccessListObj);
								}else{
									accessListRepeatObjList.add(subTeamAccessListObj);
								}
							}else{
								accessListNotFoundObjList.add(subTeamAccessListObj);
							}
						}
					}

					// Repeated and not-found tokens each produce one message listing them
					// comma-separated, while the tokens that did resolve are still stored.
					if(accessListRepeatObjList.size() > 0){
						ve.addMessage(rb.getString("msg.error.import.batch.accessList.msg0") + rowNumber + " "  + rb.getString("msg.error.import.batch.accessList.msg1") + " " +  String.join(",", accessListRepeatObjList) + " " + rb.getString("msg.error.import.batch.accessList.repeat"));
					}

					if(accessListNotFoundObjList.size() > 0){
						ve.addMessage(rb.getString("msg.error.import.batch.accessList.msg0") + rowNumber + " "  + rb.getString("msg.error.import.batch.accessList.msg1") + " " +  String.join(",", accessListNotFoundObjList) + " " + rb.getString("msg.error.import.batch.accessList.notTeamMember"));
					}
				}

				// Each list is joined with commas and written back under the same md key it was
				// read from, so md now holds user IDs and group, org and sub-team keys instead of
				// names; groups "A, B" resolving to keys 7 and 9 become "7,9".
				accessList = String.join(",", userAccessListTmp);
				userGroupAccessList = String.join(",", userGroupAccessListTmp);
				subTeamAccessList = String.join(",", subTeamAccessListTmp);
				orgAccessList = String.join(",", orgAccessListTmp);

				md.put("accessList",accessList);
				md.put("orgAccessList",userGroupAccessList);
				md.put("subTeamAccessList",subTeamAccessList);
				md.put("userGroupAccessList",orgAccessList);
			}
		}catch (Exception e){
			ve.addMessage("fail to validate MasterDataAccessList: " + e);
			_cat.info("fail to validate MasterDataAccessList: " + e);
		}

		return md;
	}
}
