/*
 * Holds one worksheet record: its keys, owner details, master-data settings, six on/off flags kept
 * as raw strings, a list of hidden BIA numbers, twenty free-form uda strings, a function code and
 * a group key. Instances are filled either from a positional constructor, from one result-set row
 * read strictly by column position, or left empty by the no-argument constructor. The two filling
 * constructors both finish by calling init, which sets the worksheet type. The uda strings are
 * also mirrored into an array the first time that array is asked for, and getUdaValue reads
 * through that array.
 */
package com.fenmetia.tm.data;

import com.fenmetia.tm.db.CtuResultSetAdapter;
import com.fenmetia.tm.server.WorkSheetIF;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

import org.springframework.beans.factory.annotation.Autowire;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Configurable;

/**
 * With Spring's configurable support active, objects created with new still get their fields
 * injected by matching type.
 */
@Configurable(autowire=Autowire.BY_TYPE)
public class WorkSheetBase implements UdaEnabled, Serializable {

	private static final long serialVersionUID = 1L;
	
	private int workSheetObjKey;
	private int companyKey;
	private String workSheetName;
	private String workSheetDesc;
	private int workSheetOwnerKey;
	private String workSheetOwnerId;
	private String workSheetOwnerName;
	private Timestamp createdAt;
	private int createdBy;
	/**
	 * Set to "C" by init in both filling constructors; the no-argument constructor leaves it null.
	 */
	private String workSheetType;
	private String masterDataLabel;
	private int masterDataKeyIndex;
	private int masterDataSortingIndex;
	private int masterDataSortingOrder;
	private String udaSet0UniqueConstraint;
	
	/**
	 * These six flag strings are turned into booleans only by an exact, case-sensitive match with
	 * "Y", so null, "y" or "N" all read as false.
	 */
	private String isWorkSheetEnabledFlag;
	private String isMarsEnabledFlag;
	private String hasIssueFlag;
	private String isWordIssueEnabledFlag;
	private String isTaskFlowEnabledFlag;
	private String isTriggerEnabledFlag;
	
	// comma-separated BIA ref numbers that are hidden
	private String wsaBiaInvisibility;
	private String wsaSetting;
	
	/**
	 * Each udaN is copied into slot N of _udaArray when that array is first built.
	 */
	private String uda0;
	private String uda1;
	private String uda2;
	private String uda3;
	private String uda4;
	private String uda5;
	private String uda6;
	private String uda7;
	private String uda8;
	private String uda9;
	private String uda10;
	private String uda11;
	private String uda12;
	private String uda13;
	private String uda14;
	private String uda15;
	private String uda16;
	private String uda17;
	private String uda18;
	private String uda19;
	
	/**
	 * A value of exactly 1 makes isLeaveManageWorkSheet return true.
	 */
	private int funcEnabled;
	/**
	 * Only the result-set constructor fills this, from column 44; the positional constructor has
	 * no parameter for it, so it stays 0 there unless setGroupKey is called.
	 */
	private int groupKey;
	/**
	 * Twenty slots, one per uda0 to uda19, filled lazily by getUdaArray rather than by the
	 * constructors.
	 */
	private String[] _udaArray = new String[20];
	/**
	 * Once true, the array is never rebuilt, so a setUdaN call made after the first getUdaArray or
	 * getUdaValue call is not seen through the array.
	 */
	private boolean initializedUdaArray = false;

	/**
	 * Filled by the by-type autowiring of the class annotation rather than by any constructor.
	 */
	@Autowired
	private WorkSheetIF workSheetIF;
	

	/**
	 * Copies every argument straight into its field; groupKey is not among them and keeps its
	 * default of 0, and init runs last to set the worksheet type.
	 */
	public WorkSheetBase(int workSheetObjKey, int companyKey,
			String workSheetName, String workSheetDesc, int workSheetOwnerKey,
			String workSheetOwnerId, String workSheetOwnerName,
			Timestamp createdAt, int createdBy, String masterDataLabel,
			int masterDataKeyIndex, int masterDataSortingIndex,
			int masterDataSortingOrder, String udaSet0UniqueConstraint,
			String isWorkSheetEnabledFlag, String isMarsEnabledFlag,
			String hasIssueFlag, String isWordIssueEnabledFlag,
			String isTaskFlowEnabledFlag, String isTriggerEnabledFlag,
			String wsaBiaInvisibility, String wsaSetting, String uda0,
			String uda1, String uda2, String uda3, String uda4, String uda5,
			String uda6, String uda7, String uda8, String uda9, String uda10,
			String uda11, String uda12, String uda13, String uda14,
			String uda15, String uda16, String uda17, String uda18,
			String uda19, int funcEnabled) {
		super();
		this.workSheetObjKey = workSheetObjKey;
		this.companyKey = companyKey;
		this.workSheetName = workSheetName;
		this.workSheetDesc = workSheetDesc;
		this.workSheetOwnerKey = workSheetOwnerKey;
		this.workSheetOwnerId = workSheetOwnerId;
		this.workSheetOwnerName = workSheetOwnerName;
		this.createdAt = createdAt;
		this.createdBy = createdBy;
		this.masterDataLabel = masterDataLabel;
		this.masterDataKeyIndex = masterDataKeyIndex;
		this.masterDataSortingIndex = masterDataSortingIndex;
		this.masterDataSortingOrder = masterDataSortingOrder;
		this.udaSet0UniqueConstraint = udaSet0UniqueConstraint;
		this.isWorkSheetEnabledFlag = isWorkSheetEnabledFlag;
		this.isMarsEnabledFlag = isMarsEnabledFlag;
		this.hasIssueFlag = hasIssueFlag;
		this.isWordIssueEnabledFlag = isWordIssueEnabledFlag;
		this.isTaskFlowEnabledFlag = isTaskFlowEnabledFlag;
		this.isTriggerEnabledFlag = isTriggerEnabledFlag;
		this.wsaBiaInvisibility = wsaBiaInvisibility;
		this.wsaSetting = wsaSetting;
		this.uda0 = uda0;
		this.uda1 = uda1;
		this.uda2 = uda2;
		this.uda3 = uda3;
		this.uda4 = uda4;
		this.uda5 = uda5;
		this.uda6 = uda6;
		this.uda7 = uda7;
		this.uda8 = uda8;
		this.uda9 = uda9;
		this.uda10 = uda10;
		this.uda11 = uda11;
		this.uda12 = uda12;
		this.uda13 = uda13;
		this.uda14 = uda14;
		this.uda15 = uda15;
		this.uda16 = uda16;
		this.uda17 = uda17;
		this.uda18 = uda18;
		this.uda19 = uda19;
		this.funcEnabled = funcEnabled;
		init();
	}


	
	/**
	 * Reads the row purely by position, so the query feeding it must select exactly these 44
	 * columns in this order; moving one column in the select list silently shifts every later
	 * value into the wrong field.
	 */
	public WorkSheetBase(ResultSet rs) throws SQLException {
		CtuResultSetAdapter rsAdapter = new CtuResultSetAdapter(rs);
		
		this.workSheetObjKey = rsAdapter.getInt(1);
		this.companyKey = rsAdapter.getInt(2);
		this.workSheetName = rsAdapter.getString(3);
		this.workSheetDesc = rsAdapter.getString(4);
		this.workSheetOwnerKey = rsAdapter.getInt(5);
		this.workSheetOwnerId = rsAdapter.getString(6);
		this.workSheetOwnerName = rsAdapter.getString(7);
		this.createdAt = rsAdapter.getTimestamp(8);
		this.createdBy = rsAdapter.getInt(9);
		this.masterDataLabel = rsAdapter.getString(10);
		this.masterDataKeyIndex = rsAdapter.getInt(11);
		this.masterDataSortingIndex = rsAdapter.getInt(12);
		this.masterDataSortingOrder = rsAdapter.getInt(13);
		this.udaSet0UniqueConstraint = rsAdapter.getString(14);
		
		// Columns 15 to 20 carry the raw flag strings, stored unchanged and only interpreted later
		// by the boolean accessors.
		this.isWorkSheetEnabledFlag = rsAdapter.getString(15);
		this.isMarsEnabledFlag = rsAdapter.getString(16);
		this.hasIssueFlag = rsAdapter.getString(17);
		this.isWordIssueEnabledFlag = rsAdapter.getString(18);
		this.isTaskFlowEnabledFlag = rsAdapter.getString(19);
		this.isTriggerEnabledFlag = rsAdapter.getString(20);
		

		this.wsaBiaInvisibility = rsAdapter.getString(21);
		
		this.wsaSetting = rsAdapter.getString(22);
		
		// Columns 23 to 42 map to uda0 to uda19, so the column number is the uda index plus 23;
		// for example uda5 comes from column 28.
		this.uda0 = rsAdapter.getString(23);;
		this.uda1 = rsAdapter.getString(24);;
		this.uda2 = rsAdapter.getString(25);;
		this.uda3 = rsAdapter.getString(26);;
		this.uda4 = rsAdapter.getString(27);;
		this.uda5 = rsAdapter.getString(28);;
		this.uda6 = rsAdapter.getString(29);;
		this.uda7 = rsAdapter.getString(30);;
		this.uda8 = rsAdapter.getString(31);;
		this.uda9 = rsAdapter.getString(32);;
		this.uda10 = rsAdapter.getString(33);;
		this.uda11 = rsAdapter.getString(34);;
		this.uda12 = rsAdapter.getString(35);;
		this.uda13 = rsAdapter.getString(36);;
		this.uda14 = rsAdapter.getString(37);;
		this.uda15 = rsAdapter.getString(38);;
		this.uda16 = rsAdapter.getString(39);;
		this.uda17 = rsAdapter.getString(40);;
		this.uda18 = rsAdapter.getString(41);;
		this.uda19 = rsAdapter.getString(42);;
		
		// Columns 43 and 44 close the row; column 44 is the only value here with no counterpart in
		// the positional constructor.
		this.funcEnabled = rsAdapter.getInt(43);
		this.groupKey = rsAdapter.getInt(44);
		
		init();
	}

	private void init() {			
		workSheetType = "C";
	}
	
	/**
	 * Copies the current uda field values by index; it runs only from getUdaArray and only once
	 * per object.
	 */
	private void initialUdaArray() {			
		this._udaArray[0] = this.uda0;
		this._udaArray[1] = this.uda1;
		this._udaArray[2] = this.uda2;
		this._udaArray[3] = this.uda3;
		this._udaArray[4] = this.uda4;
		this._udaArray[5] = this.uda5;
		this._udaArray[6] = this.uda6;
		this._udaArray[7] = this.uda7;
		this._udaArray[8] = this.uda8;
		this._udaArray[9] = this.uda9;
		this._udaArray[10] = this.uda10;
		this._udaArray[11] = this.uda11;
		this._udaArray[12] = this.uda12;
		this._udaArray[13] = this.uda13;
		this._udaArray[14] = this.uda14;
		this._udaArray[15] = this.uda15;
		this._udaArray[16] = this.uda16;
		this._udaArray[17] = this.uda17;
		this._udaArray[18] = this.uda18;
		this._udaArray[19] = this.uda19;
	}

	public int getWorkSheetObjKey() {
		return workSheetObjKey;
	}

	public void setWorkSheetObjKey(int workSheetObjKey) {
		this.workSheetObjKey = workSheetObjKey;
	}

	public int getCompanyKey() {
		return companyKey;
	}

	public void setCompanyKey(int companyKey) {
		this.companyKey = companyKey;
	}

	public String getWorkSheetName() {
		return workSheetName;
	}

	public void setWorkSheetName(String workSheetName) {
		this.workSheetName = workSheetName;
	}

	public String getWorkSheetDesc() {
		return workSheetDesc;
	}

	public void setWorkSheetDesc(String workSheetDesc) {
		this.workSheetDesc = workSheetDesc;
	}

	public int getWorkSheetOwnerKey() {
		return workSheetOwnerKey;
	}

	public void setWorkSheetOwnerKey(int workSheetOwnerKey) {
		this.workSheetOwnerKey = workSheetOwnerKey;
	}

	public String getWorkSheetOwnerId() {
		return workSheetOwnerId;
	}

	public void setWorkSheetOwnerId(String workSheetOwnerId) {
		this.workSheetOwnerId = workSheetOwnerId;
	}

	public String getWorkSheetOwnerName() {
		return workSheetOwnerName;
	}

	public void setWorkSheetOwnerName(String workSheetOwnerName) {
		this.workSheetOwnerName = workSheetOwnerName;
	}

	public Timestamp getCreatedAt() {
		return createdAt;
	}

	public void setCreatedAt(Timestamp createdAt) {
		this.createdAt = createdAt;
	}

	public int getCreatedBy() {
		return createdBy;
	}

	public void setCreatedBy(int createdBy) {
		this.createdBy = createdBy;
	}

	public String getMasterDataLabel() {
		return masterDataLabel;
	}

	public void setMasterDataLabel(String masterDataLabel) {
		this.masterDataLabel = masterDataLabel;
	}

	public int getMasterDataKeyIndex() {
		return masterDataKeyIndex;
	}

	public void setMasterDataKeyIndex(int masterDataKeyIndex) {
		this.masterDataKeyIndex = masterDataKeyIndex;
	}

	public int getMasterDataSortingIndex() {
		return masterDataSortingIndex;
	}

	public void setMasterDataSortingIndex(int masterDataSortingIndex) {
		this.masterDataSortingIndex = masterDataSortingIndex;
	}

	public int getMasterDataSortingOrder() {
		return masterDataSortingOrder;
	}

	public void setMasterDataSortingOrder(int masterDataSortingOrder) {
		this.masterDataSortingOrder = masterDataSortingOrder;
	}

	public String getUdaSet0UniqueConstraint() {
		return udaSet0UniqueConstraint;
	}

	public void setUdaSet0UniqueConstraint(String udaSet0UniqueConstraint) {
		this.udaSet0UniqueConstraint = udaSet0UniqueConstraint;
	}

	/**
	 * The annotation fixes the JSON key as isWorkSheetEnabledFlag, and the value written is the
	 * boolean derived from the stored string, not the string itself.
	 */
	@JsonProperty("isWorkSheetEnabledFlag")
	public boolean isWorkSheetEnabledFlag() {
		// Checking null first keeps an unset flag from throwing; only "Y" gives true.
		return (isWorkSheetEnabledFlag != null && isWorkSheetEnabledFlag.equals("Y")) ? true :false;
	}


	public void setWorkSheetEnabledFlag(String isWorkSheetEnabledFlag) {
		this.isWorkSheetEnabledFlag = isWorkSheetEnabledFlag;
	}

	@JsonProperty("isMarsEnabledFlag")
	public boolean isMarsEnabledFlag() {
		return (isMarsEnabledFlag != null && isMarsEnabledFlag.equals("Y")) ? true :false;
	}
	
	public void setMarsEnabledFlag(String isMarsEnabledFlag) {
		this.isMarsEnabledFlag = isMarsEnabledFlag;
	}	
	
	@JsonProperty("hasIssueFlag")
	public boolean hasIssueFlag() {
		return (hasIssueFlag != null && hasIssueFlag.equals("Y")) ? true :false;		
	}
	
	/**
	 * Returns the same boolean as hasIssueFlag, offered under a get-style name as well.
	 */
	public boolean getHasIssueFlag() {
		return hasIssueFlag();
	}

	@SuppressWarnings("unused")
	public void setHasIssueFlag(String hasIssueFlag) {
		this.hasIssueFlag = hasIssueFlag;
	}
	
	/**
	 * The JSON key here is isWorkIssueEnabledFlag, while the field, getter and setter all spell it
	 * with "Word", so JSON clients must use the key as written in the annotation.
	 */
	@JsonProperty("isWorkIssueEnabledFlag")
	public boolean isWordIssueEnabledFlag() {
		return (isWordIssueEnabledFlag != null && isWordIssueEnabledFlag.equals("Y")) ? true :false;
	}

	/**
	 * Returns the same boolean as isWordIssueEnabledFlag, under a get-style name.
	 */
	public boolean getIsWordIssueEnabledFlag() {
		return isWordIssueEnabledFlag();
	}

	@SuppressWarnings("unused")
	public void setIsWordIssueEnabledFlag(String isWordIssueEnabledFlag) {
		this.isWordIssueEnabledFlag = isWordIssueEnabledFlag;
	}

	@JsonProperty("isTaskFlowEnabledFlag")
	public boolean isTaskFlowEnabledFlag() {
		return (isTaskFlowEnabledFlag != null && isTaskFlowEnabledFlag.equals("Y")) ? true :false;	
	}
	
	/**
	 * Returns the same result as isTaskFlowEnabledFlag.
	 */
	public boolean getIsTaskFlowEnabledFlag() {
		return isTaskFlowEnabledFlag();
	}

	public void setTaskFlowEnabledFlag(String isTaskFlowEnabledFlag) {
		this.isTaskFlowEnabledFlag = isTaskFlowEnabledFlag;
	}

	@JsonProperty("isTriggerEnabledFlag")
	public boolean isTriggerEnabledFlag() {
		return (isTriggerEnabledFlag != null && isTriggerEnabledFlag.equals("Y")) ? true :false;	
	}
	
	/**
	 * Returns the same result as isTriggerEnabledFlag.
	 */
	public boolean getIsTriggerEnabledFlag() {
		return isTriggerEnabledFlag();
	}
	
	public void setTriggerEnabledFlag(String triggerEnabledFlag) {
		this.isTriggerEnabledFlag = triggerEnabledFlag;
	}

	public String getWsaBiaInvisibility() {
		return wsaBiaInvisibility;
	}

	public void setWsaBiaInvisibility(String wsaBiaInvisibility) {
		this.wsaBiaInvisibility = wsaBiaInvisibility;
	}

	public String getWsaSetting() {
		return wsaSetting;
	}

	public void setWsaSetting(String wsaSetting) {
		this.wsaSetting = wsaSetting;
	}

	public String getUda0() {
		return uda0;
	}

	public void setUda0(String uda0) {
		this.uda0 = uda0;
	}

	public String getUda1() {
		return uda1;
	}

	public void setUda1(String uda1) {
		this.uda1 = uda1;
	}

	public String getUda2() {
		return uda2;
	}

	public void setUda2(String uda2) {
		this.uda2 = uda2;
	}

	public String getUda3() {
		return uda3;
	}

	public void setUda3(String uda3) {
		this.uda3 = uda3;
	}

	public String getUda4() {
		return uda4;
	}

	public void setUda4(String uda4) {
		this.uda4 = uda4;
	}

	public String getUda5() {
		return uda5;
	}

	public void setUda5(String uda5) {
		this.uda5 = uda5;
	}

	public String getUda6() {
		return uda6;
	}

	public void setUda6(String uda6) {
		this.uda6 = uda6;
	}

	public String getUda7() {
		return uda7;
	}

	public void setUda7(String uda7) {
		this.uda7 = uda7;
	}

	public String getUda8() {
		return uda8;
	}

	public void setUda8(String uda8) {
		this.uda8 = uda8;
	}

	public String getUda9() {
		return uda9;
	}

	public void setUda9(String uda9) {
		this.uda9 = uda9;
	}

	public String getUda10() {
		return uda10;
	}

	public void setUda10(String uda10) {
		this.uda10 = uda10;
	}

	public String getUda11() {
		return uda11;
	}

	public void setUda11(String uda11) {
		this.uda11 = uda11;
	}

	public String getUda12() {
		return uda12;
	}

	public void setUda12(String uda12) {
		this.uda12 = uda12;
	}

	public String getUda13() {
		return uda13;
	}

	public void setUda13(String uda13) {
		this.uda13 = uda13;
	}

	public String getUda14() {
		return uda14;
	}

	public void setUda14(String uda14) {
		this.uda14 = uda14;
	}

	public String getUda15() {
		return uda15;
	}

	public void setUda15(String uda15) {
		this.uda15 = uda15;
	}

	public String getUda16() {
		return uda16;
	}

	public void setUda16(String uda16) {
		this.uda16 = uda16;
	}

	public String getUda17() {
		return uda17;
	}

	public void setUda17(String uda17) {
		this.uda17 = uda17;
	}

	public String getUda18() {
		return uda18;
	}

	public void setUda18(String uda18) {
		this.uda18 = uda18;
	}

	public String getUda19() {
		return uda19;
	}

	public void setUda19(String uda19) {
		this.uda19 = uda19;
	}

	public int getFuncEnabled() {
		return funcEnabled;
	}

	public void setFuncEnabled(int funcEnabled) {
		this.funcEnabled = funcEnabled;
	}


	/**
	 * Returns null for every BIA reference number.
	 */
	@Override
	public String getBiaValue(int biaRefNo) {
		return null;
	}


	@Override
	@JsonIgnore
	public String getUdaValue(int udaRefNo) {
		// Only reference numbers accepted by WorkSheetUda.isWorkSheetUDA are used, and each is
		// taken directly as the array index; for example ref 3 returns the value uda3 held when
		// the array was first built, and any refused number returns null.
		if (WorkSheetUda.isWorkSheetUDA(udaRefNo)) {
			return getUdaArray()[udaRefNo];
		}
		return null;
	}


	/**
	 * Returns null for every SDA reference number.
	 */
	@Override
	public String getSdaValue(int sdaRefNo) {
		return null;
	}


	/**
	 * Reports 0 whatever the twenty uda fields hold.
	 */
	@Override
	public int getUdaSize() {
		return 0;
	}


	/**
	 * Reports 0, as getMaxUdaRefNo below also does.
	 */
	@Override
	@JsonIgnore
	public int getMinUdaRefNo() {
		return 0;
	}


	@Override
	@JsonIgnore
	public int getMaxUdaRefNo() {
		return 0;
	}
	


	/**
	 * Builds the array on the first call only, then returns the same internal array instance every
	 * time, so a caller that writes into it changes what getUdaValue returns afterwards.
	 */
	@JsonIgnore
	public String[] getUdaArray() {
		if (!initializedUdaArray) {
			initialUdaArray();
			initializedUdaArray = true;
		}
		return _udaArray;
	}
	
	/**
	 * Leaves every field at its default: the numbers are 0, the strings are null (so every flag
	 * reads false and showBIA returns true), and init is not called, so the worksheet type stays
	 * null.
	 */
	public WorkSheetBase() {
	}


	/**
	 * Null or blank settings hide nothing; otherwise each comma-separated entry is parsed as an
	 * integer, and a match hides that BIA. For example, with "3, 7,x" the entry " 7" keeps its
	 * space and fails to parse, as does "x", so showBIA(3) is false while showBIA(7) is true.
	 */
	public boolean showBIA(int biaRefNo) {
		if (wsaBiaInvisibility == null || wsaBiaInvisibility.trim().length() == 0) {
			return true;
		}
		// split keeps surrounding spaces, and entries are not trimmed before parsing.
		String[] invisibleBIAs = wsaBiaInvisibility.split(",");
		for (String invisibleBIA : invisibleBIAs) {
			int iBIA = 0;
			try {
				// An entry that does not parse is skipped rather than failing the whole check.
				iBIA = Integer.parseInt(invisibleBIA);
			} catch (java.lang.NumberFormatException e) {
				// Ignore
				continue;
			}
			if (biaRefNo == iBIA) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Only funcEnabled equal to 1 counts; 0, 2 or a negative value all return false.
	 */
	public boolean isLeaveManageWorkSheet() {
		if (funcEnabled == 1) {		
			return true;
		}
		return false;
	}

	public int getGroupKey() {
		return groupKey;
	}

	public void setGroupKey(int groupKey) {
		this.groupKey = groupKey;
	}
}
