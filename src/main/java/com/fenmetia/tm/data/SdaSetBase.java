package com.fenmetia.tm.data;

import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.servlet.FormBean;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.db.CtuResultSetAdapter;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.apache.commons.beanutils.PropertyUtilsBean;

/**
 * One attribute definition within an SDA set. It is loaded from a query row or built directly, and
 * bound to form fields through FormBean. Most String getters turn null into "", so code that reads
 * through getters does not see null.
 */
public class SdaSetBase implements FormBean {

	private int companyKey;
	private int sdaSet;
	private int sdaRefNo;
	private String sdaName;
	private int sdaType;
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
	private String defaultEnabled;
	private String appearForSetting;

	public SdaSetBase(int p_companyKey, int p_sdaSet, int p_sdaRefNo,
			String p_sdaName, int p_sdaType, int p_sdaSeqNo,
			String p_sdaIsInSummaryView, String p_sdaSelections,
			int p_sdaDefaultSelectionIndex, String p_sdaAllowMultipleSelection,
			String p_sdaAttr1, String p_sdaAttr2, String p_sdaAttr3,
			String p_sdaAttr4, String p_sdaAttr5, String p_sdaAttr6,
			String p_allowWorkerEdit, String p_sdaIsRequired,
			String p_defaultEnabled, String p_appearForSetting) {

		companyKey = p_companyKey;
		sdaSet = p_sdaSet;
		sdaRefNo = p_sdaRefNo;
		sdaName = p_sdaName;
		sdaType = p_sdaType;
		sdaSeqNo = p_sdaSeqNo;
		sdaIsInSummaryView = p_sdaIsInSummaryView;
		sdaSelections = p_sdaSelections;
		sdaDefaultSelectionIndex = p_sdaDefaultSelectionIndex;
		sdaAllowMultipleSelection = p_sdaAllowMultipleSelection;
		sdaAttr1 = p_sdaAttr1;
		sdaAttr2 = p_sdaAttr2;
		sdaAttr3 = p_sdaAttr3;
		sdaAttr4 = p_sdaAttr4;
		sdaAttr5 = p_sdaAttr5;
		sdaAttr6 = p_sdaAttr6;
		allowWorkerEdit = p_allowWorkerEdit;
		sdaIsRequired = p_sdaIsRequired;
		defaultEnabled = p_defaultEnabled;
		appearForSetting = p_appearForSetting;

	}

	/*
	 * 欄位依select敘述中的位置順序讀取
	 */
	public SdaSetBase(ResultSet rs) throws SQLException {
		// Every column is read by position. The query feeding this must return exactly these 20
		// columns in this order: renaming a column does no harm, but reordering one does.
		CtuResultSetAdapter _rs = new CtuResultSetAdapter(rs);
		companyKey = _rs.getInt(1);
		sdaSet = _rs.getInt(2);
		sdaRefNo = _rs.getInt(3);
		sdaName = _rs.getString(4);
		sdaType = _rs.getInt(5);
		sdaSeqNo = _rs.getInt(6);
		sdaIsInSummaryView = _rs.getString(7);
		sdaSelections = _rs.getString(8);
		sdaDefaultSelectionIndex = _rs.getInt(9);
		sdaAllowMultipleSelection = _rs.getString(10);
		sdaAttr1 = _rs.getString(11);
		sdaAttr2 = _rs.getString(12);
		sdaAttr3 = _rs.getString(13);
		sdaAttr4 = _rs.getString(14);
		sdaAttr5 = _rs.getString(15);
		sdaAttr6 = _rs.getString(16);
		allowWorkerEdit = _rs.getString(17);
		sdaIsRequired = _rs.getString(18);
		defaultEnabled = _rs.getString(19);
		appearForSetting = _rs.getString(20);
	}

	/**
	 * The list is built on first use and then cached. Calling setSdaType or setSdaSelections
	 * afterwards does not rebuild it.
	 */
	private boolean hasInitializedSelectionArray = false;
	private ArrayList<String> _selectionArray;

	/**
	 * Only types 5 and 10 get a list; every other type leaves it null. StringTokenizer drops empty
	 * tokens, so "a,,b" yields two entries, not three.
	 */
	private void initialSelectionArray() {
		if (hasInitializedSelectionArray)
			return;

		if (sdaType == 5 || sdaType == 10) {
			_selectionArray = new ArrayList<String>();
			StringTokenizer tokens = new StringTokenizer(sdaSelections, ",");
			if (sdaType == 5) {
				while (tokens.hasMoreTokens()) {
					String token = tokens.nextToken();
					_selectionArray.add(token);
				}
			} else {
				// Type 10 expands each "L1:L2a;L2b" group into the L1 value, followed by one
				// "L1:L2" entry per L2 value. For example, "a:x;y,b" becomes [a, a:x, a:y, b]. A
				// token without a colon is added unchanged.
				while (tokens.hasMoreTokens()) {
					String token_groups = tokens.nextToken();
					if (token_groups.indexOf(":") == -1)
						_selectionArray.add(token_groups);
					else {
						// 一次加1個L1的值加上全部的L2的值
						String _L1Val = token_groups.substring(0,
								token_groups.indexOf(":"));
						// A group with nothing before the colon, such as ":x", is skipped whole,
						// L2 values included.
						if (_L1Val == null || _L1Val.equals(""))
							continue;

						_selectionArray.add(_L1Val);
						String _L2Val = token_groups.substring(token_groups
								.indexOf(":") + 1);
						// A group like "a:" adds only "a", with no L2 entries.
						if (_L2Val != null && !_L2Val.equals("")) {
							StringTokenizer _L2ValTokens = new StringTokenizer(
									_L2Val, ";");
							while (_L2ValTokens.hasMoreTokens()) {
								// 一次加1個L2的值
								String _L2ValToken = _L2ValTokens.nextToken();
								_selectionArray.add(_L1Val + ":" + _L2ValToken);
							}
						}

					}
				}
			}

			hasInitializedSelectionArray = true;
		} else {
			_selectionArray = null;
			hasInitializedSelectionArray = true;
		}
	}

	/**
	 * 取得可用的選項列。
	 */
	public ArrayList<String> getSelectionArray() {
		initialSelectionArray();
		return _selectionArray;

	}

	/**
	 * 取得預設選項。如果沒有設定預設選項，則傳回null
	 */
	public String getDefaultSelection() {
		initialSelectionArray();

		// The index counts positions in the expanded list, so for type 10 the L2 entries take
		// slots too: in [a, a:x, a:y, b], index 3 is "b". A negative or out-of-range index, or a
		// type with no list, returns null.
		if (_selectionArray != null && sdaDefaultSelectionIndex >= 0
				&& sdaDefaultSelectionIndex < _selectionArray.size())
			return _selectionArray.get(sdaDefaultSelectionIndex);
		else
			return null;
	}

	/**
	 * 取得預設選項。如果沒有設定預設選項，則傳回""
	 */
	public String getDefaultValue() {
		String value = getDefaultSelection();
		return (value == null) ? "" : value;
	}

	/**
	 * 判斷sel是否為有效的選項
	 */
	public boolean isValidSelection(String sel) {
		if (sel == null || sel.length() == 0)
			return false;

		initialSelectionArray();
		if (_selectionArray == null)
			return false;

		// Matching is exact and case-sensitive. For type 10, both the bare "a" and the combined
		// "a:x" forms count as valid.
		for (int i = 0; i < _selectionArray.size(); i++) {
			if (_selectionArray.get(i).equals(sel))
				return true;
		}

		return false;

	}

	/**
	 * 
	 * 判斷是否需要在同一個網頁開啟URL連結；當SDA Type為URL且attr1為Y時才需要
	 */
	public boolean opensUrlInTheSameWindow() {
		// attr1 is trimmed and compared ignoring case, so " y " also counts. Any type other than 9
		// returns false.
		return (sdaType == 9 && sdaAttr1 != null && sdaAttr1.trim()
				.equalsIgnoreCase("Y"));
	}

	/**
	 * Orders by sdaSeqNo ascending. obj must be a SdaSetBase, or the cast throws
	 * ClassCastException.
	 */
	public int compareTo(Object obj) {
		SdaSetBase s = (SdaSetBase) obj;
		return this.sdaSeqNo - s.sdaSeqNo;
	}

	/**
	 * <pre>
	 * @return the companyKey
	 * </pre>
	 */
	public int getCompanyKey() {
		return companyKey;
	}

	/**
	 * <pre>
	 * @param companyKey the companyKey to set
	 * </pre>
	 */
	public void setCompanyKey(int companyKey) {
		this.companyKey = companyKey;
	}

	/**
	 * <pre>
	 * @return the sdaSet
	 * </pre>
	 */
	public int getSdaSet() {
		return sdaSet;
	}

	/**
	 * <pre>
	 * @param sdaSet the sdaSet to set
	 * </pre>
	 */
	public void setSdaSet(int sdaSet) {
		this.sdaSet = sdaSet;
	}

	/**
	 * <pre>
	 * @return the sdaRefNo
	 * </pre>
	 */
	public int getSdaRefNo() {
		return sdaRefNo;
	}

	/**
	 * <pre>
	 * @param sdaRefNo the sdaRefNo to set
	 * </pre>
	 */
	public void setSdaRefNo(int sdaRefNo) {
		this.sdaRefNo = sdaRefNo;
	}

	/**
	 * <pre>
	 * @return the sdaName
	 * </pre>
	 */
	public String getSdaName() {
		return (sdaName == null) ? "" : sdaName;
	}

	/**
	 * <pre>
	 * @param sdaName the sdaName to set
	 * </pre>
	 */
	public void setSdaName(String sdaName) {
		this.sdaName = sdaName;
	}

	/**
	 * <pre>
	 * @return the sdaType
	 * </pre>
	 */
	public int getSdaType() {
		return sdaType;
	}

	/**
	 * <pre>
	 * @param sdaType the sdaType to set
	 * </pre>
	 */
	public void setSdaType(int sdaType) {
		this.sdaType = sdaType;
	}

	/**
	 * <pre>
	 * @return the sdaSeqNo
	 * </pre>
	 */
	public int getSdaSeqNo() {
		return sdaSeqNo;
	}

	/**
	 * <pre>
	 * @param sdaSeqNo the sdaSeqNo to set
	 * </pre>
	 */
	public void setSdaSeqNo(int sdaSeqNo) {
		this.sdaSeqNo = sdaSeqNo;
	}

	/**
	 * <pre>
	 * @return the sdaIsInSummaryView
	 * </pre>
	 */
	public String getSdaIsInSummaryView() {
		return (sdaIsInSummaryView == null) ? "" : sdaIsInSummaryView;
	}

	/**
	 * <pre>
	 * @param sdaIsInSummaryView the sdaIsInSummaryView to set
	 * </pre>
	 */
	public void setSdaIsInSummaryView(String sdaIsInSummaryView) {
		this.sdaIsInSummaryView = sdaIsInSummaryView;
	}

	/**
	 * <pre>
	 * @return the sdaSelections
	 * </pre>
	 */
	public String getSdaSelections() {
		return (sdaSelections == null) ? "" : sdaSelections;
	}

	/**
	 * <pre>
	 * @param sdaSelections the sdaSelections to set
	 * </pre>
	 */
	public void setSdaSelections(String sdaSelections) {
		this.sdaSelections = sdaSelections;
	}

	/**
	 * <pre>
	 * @return the sdaDefaultSelectionIndex
	 * </pre>
	 */
	public int getSdaDefaultSelectionIndex() {
		return sdaDefaultSelectionIndex;
	}

	/**
	 * <pre>
	 * @param sdaDefaultSelectionIndex the sdaDefaultSelectionIndex to set
	 * </pre>
	 */
	public void setSdaDefaultSelectionIndex(int sdaDefaultSelectionIndex) {
		this.sdaDefaultSelectionIndex = sdaDefaultSelectionIndex;
	}

	/**
	 * <pre>
	 * @return the sdaAllowMultipleSelection
	 * </pre>
	 */
	public String getSdaAllowMultipleSelection() {
		return (sdaAllowMultipleSelection == null) ? ""
				: sdaAllowMultipleSelection;
	}

	/**
	 * <pre>
	 * @param sdaAllowMultipleSelection the sdaAllowMultipleSelection to set
	 * </pre>
	 */
	public void setSdaAllowMultipleSelection(String sdaAllowMultipleSelection) {
		this.sdaAllowMultipleSelection = sdaAllowMultipleSelection;
	}

	/**
	 * <pre>
	 * @return the sdaAttr1
	 * </pre>
	 */
	public String getSdaAttr1() {
		return (sdaAttr1 == null) ? "" : sdaAttr1;
	}

	/**
	 * <pre>
	 * @param sdaAttr1 the sdaAttr1 to set
	 * </pre>
	 */
	public void setSdaAttr1(String sdaAttr1) {
		this.sdaAttr1 = sdaAttr1;
	}

	/**
	 * <pre>
	 * @return the sdaAttr2
	 * </pre>
	 */
	public String getSdaAttr2() {
		return (sdaAttr2 == null) ? "" : sdaAttr2;
	}

	/**
	 * <pre>
	 * @param sdaAttr2 the sdaAttr2 to set
	 * </pre>
	 */
	public void setSdaAttr2(String sdaAttr2) {
		this.sdaAttr2 = sdaAttr2;
	}

	/**
	 * <pre>
	 * @return the sdaAttr3
	 * </pre>
	 */
	public String getSdaAttr3() {
		return (sdaAttr3 == null) ? "" : sdaAttr3;
	}

	/**
	 * <pre>
	 * @param sdaAttr3 the sdaAttr3 to set
	 * </pre>
	 */
	public void setSdaAttr3(String sdaAttr3) {
		this.sdaAttr3 = sdaAttr3;
	}

	/**
	 * <pre>
	 * @return the sdaAttr4
	 * </pre>
	 */
	public String getSdaAttr4() {
		return (sdaAttr4 == null) ? "" : sdaAttr4;
	}

	/**
	 * <pre>
	 * @param sdaAttr4 the sdaAttr4 to set
	 * </pre>
	 */
	public void setSdaAttr4(String sdaAttr4) {
		this.sdaAttr4 = sdaAttr4;
	}

	/**
	 * <pre>
	 * @return the sdaAttr5
	 * </pre>
	 */
	public String getSdaAttr5() {
		return (sdaAttr5 == null) ? "" : sdaAttr5;
	}

	/**
	 * <pre>
	 * @param sdaAttr5 the sdaAttr5 to set
	 * </pre>
	 */
	public void setSdaAttr5(String sdaAttr5) {
		this.sdaAttr5 = sdaAttr5;
	}

	/**
	 * <pre>
	 * @return the sdaAttr6
	 * </pre>
	 */
	public String getSdaAttr6() {
		return (sdaAttr6 == null) ? "" : sdaAttr6;
	}

	/**
	 * <pre>
	 * @param sdaAttr6 the sdaAttr6 to set
	 * </pre>
	 */
	public void setSdaAttr6(String sdaAttr6) {
		this.sdaAttr6 = sdaAttr6;
	}

	/**
	 * <pre>
	 * @return the allowWorkerEdit
	 * </pre>
	 */
	public String getAllowWorkerEdit() {
		return (allowWorkerEdit == null) ? "" : allowWorkerEdit;
	}

	/**
	 * <pre>
	 * @param allowWorkerEdit the allowWorkerEdit to set
	 * </pre>
	 */
	public void setAllowWorkerEdit(String allowWorkerEdit) {
		this.allowWorkerEdit = allowWorkerEdit;
	}

	/**
	 * <pre>
	 * @return the sdaIsRequired
	 * </pre>
	 */
	public String getSdaIsRequired() {
		return (sdaIsRequired == null) ? "" : sdaIsRequired;
	}

	/**
	 * <pre>
	 * @param sdaIsRequired the sdaIsRequired to set
	 * </pre>
	 */
	public void setSdaIsRequired(String sdaIsRequired) {
		this.sdaIsRequired = sdaIsRequired;
	}

	/**
	 * <pre>
	 * @return the defaultEnabled
	 * </pre>
	 */
	public String getDefaultEnabled() {
		return (defaultEnabled == null) ? "" : defaultEnabled;
	}

	/**
	 * <pre>
	 * @param defaultEnabled the defaultEnabled to set
	 * </pre>
	 */
	public void setDefaultEnabled(String defaultEnabled) {
		this.defaultEnabled = defaultEnabled;
	}

	/**
	 * <pre>
	 * @return the appearForSetting
	 * </pre>
	 */
	public String getAppearForSetting() {
		return (appearForSetting == null) ? "" : appearForSetting;
	}

	/**
	 * <pre>
	 * @param appearForSetting the appearForSetting to set
	 * </pre>
	 */
	public void setAppearForSetting(String appearForSetting) {
		this.appearForSetting = appearForSetting;
	}

	// ----FormSetting相關的一些method, 為了實作FormBean--------------
	private int beanSerialNumber = -1;

	/**
	 * A negative serial number (the default is -1) leaves input names unsuffixed. Zero or more
	 * appends "_n", so several beans can share one form.
	 */
	public void setBeanSerialNumber(int serialNumber) {
		beanSerialNumber = serialNumber;
	}

	public int getBeanSerialNumber() {
		return beanSerialNumber;
	}

	private List<String> invalidFieldNames = new ArrayList<String>();

	public void markLabel(String name) {
		invalidFieldNames.add(name);
	}

	private void markFormSettingLabel(FormSetting fs) {
		for (String label : invalidFieldNames) {
			fs.markLabel(computeInputColumnName(label));
		}
	}

	private PropertyUtilsBean pUtil = new PropertyUtilsBean();

	/**
	 * Reads a simple bean property by name and turns it into a string. An unknown name, a getter
	 * that throws, or a null value all give "". Int properties come back as decimal text.
	 */
	public String getValue(String name){
		try {
			return pUtil.getSimpleProperty(this, name).toString();
		} catch (Exception e) {
			return "";
		}
	}
	
	/**
	 * For example, with serial number 2 the converted name gets "_2" appended; with -1 it is used
	 * as is.
	 */
	private String computeInputColumnName(String propertyName) {
		if (beanSerialNumber < 0) {
			return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName);
		}
		return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName) + "_" + beanSerialNumber;
	}

	/**
	 * Keys are fixed and never get the serial suffix. Raw fields are put rather than getter
	 * results, so a null field goes in as null, not "". defaultEnabled is stored under
	 * "enabled_flag". companyKey, sdaSet, sdaRefNo and sdaType are not written.
	 */
	public void toFormSetting(FormSetting fs) {
		fs.put("sda_name", sdaName);
		fs.put("sda_seq_no", ""+sdaSeqNo);
		fs.put("sda_is_in_summary_view", sdaIsInSummaryView);
		fs.put("sda_default_selection_index",""+sdaDefaultSelectionIndex);
		fs.put("sda_allow_multiple_selection", sdaAllowMultipleSelection);
		fs.put("sda_attr1", sdaAttr1);
		fs.put("sda_attr2", sdaAttr2);
		fs.put("sda_attr3", sdaAttr3);
		fs.put("sda_attr4", sdaAttr4);
		fs.put("sda_attr5", sdaAttr5);
		fs.put("sda_attr6", sdaAttr6);
		fs.put("allow_worker_edit", allowWorkerEdit);
		fs.put("sda_is_required", sdaIsRequired);
		fs.put("enabled_flag", defaultEnabled);
		fs.put("appear_for_setting", appearForSetting);
		markFormSettingLabel(fs);
	}

	/**
	 * Leaves all ints at 0 and all strings null. With sdaType 0, getSelectionArray returns null.
	 */
	public SdaSetBase() {
	}

}
