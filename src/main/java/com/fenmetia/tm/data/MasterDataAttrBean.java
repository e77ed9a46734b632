/*
 * Describes one master-data attribute (column) as a bean whose getters Jackson turns into JSON.
 * The constructor derives everything once from the worksheet attribute, its definition, the user
 * and the worksheet settings. It marks the key column as frozen, asks the worksheet whether the
 * cell is editable and resolves the display title. For attributes that are not BIA reference
 * numbers, it attaches a nested object holding type-specific limits or options. The
 * `@JsonProperty` annotations rename several boolean getters in the JSON output, for example
 * `isInSummaryView` becomes `isVisible`.
 */
package com.fenmetia.tm.data;

import com.fenmetia.tm.server.WorkSheetIFImpl;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MasterDataAttrBean implements Serializable {

	private static final Logger _cat = LoggerFactory.getLogger(WorkSheetIFImpl.class);
	private String key;
	private int refNo;
	private String title;
	/**
	 * Resizing is never changed after construction, so every column reports true; `frozen` stays
	 * false unless `init` picks this attribute as the key column.
	 */
	private boolean resizable = true;
	private boolean cellEditable = false;
	private boolean frozen = false;
	private int mdAttrType;
	private boolean isBiaRefNo;
	private boolean isRequired;
	private boolean isKeyIndex = false;
	private boolean isInSummaryView;
	private boolean allowWorkerEdit;

	private UdaExtraAttr udaAttrSetting;


	public MasterDataAttrBean(WorkSheetAttribute workSheetAttribute, ProjAttributeDef attributeDef, User user, WorkSheetSetting workSheetSetting) {
		init(workSheetAttribute, attributeDef, user, workSheetSetting);
	}

	/**
	 * Fields are filled only here, and there are no setters, so the bean is effectively read-only
	 * after construction.
	 */
	private void init(WorkSheetAttribute workSheetAttribute, ProjAttributeDef attributeDef, User user, WorkSheetSetting workSheetSetting) {
		isBiaRefNo = WorkSheetBia.isBiaRefNo(attributeDef.getRefNo());
		// The JSON key is the decimal text of the reference number, for example refNo 40002 gives
		// "40002".
		key = "" + attributeDef.getRefNo();
		refNo = attributeDef.getRefNo();
		// without a configured key index, attribute 40002 serves as the key column
		if (workSheetAttribute.getMasterDataKeyIndex() == -1
			&& refNo == 40002){
			frozen = true;
			isKeyIndex = true;
		} else if (workSheetAttribute.getMasterDataKeyIndex() == refNo){
			frozen = true;
			isKeyIndex = true;
		}
		// Editability comes from the worksheet attribute for this refNo, not from the attribute
		// definition.
		cellEditable = workSheetAttribute.canBeEditBia(refNo);
		title = workSheetAttribute.getNameByRefNo(attributeDef.getUdaSet(), attributeDef.getRefNo(), user, workSheetSetting);
		mdAttrType = attributeDef.getType();
		isRequired = attributeDef.isRequired();
		isInSummaryView = attributeDef.isInSummaryView();
		allowWorkerEdit = attributeDef.canWorkerEdit();
		// BIA attributes get no extra settings, so `getUdaAttrSetting` returns null for them.
		if (!isBiaRefNo) {
			udaAttrSetting = new UdaExtraAttr(workSheetAttribute.getWorkSheetUda(), refNo, mdAttrType);
		}
	}

    /**
     * `NON_NULL` drops unset fields from the JSON, but `defaultSelection` is a primitive boxed by
     * its getter, so it is always written (0 outside selection types).
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    static class UdaExtraAttr {
		private String min;
		private String max;
		private String start;
		private String end;
		private Boolean allowMultiSelection;
		private List<String> selection;
		private int defaultSelection;
		private Integer decimal;
		private Boolean openInSameWin;
		private Boolean isWrap;

		public String getMin() {
			return min;
		}

		public String getMax() {
			return max;
		}

		public String getStart() {
			return start;
		}

		public String getEnd() {
			return end;
		}

		public Boolean getAllowMultiSelection() {
			return allowMultiSelection;
		}

		public List<String> getSelection() {
			return selection;
		}

		public Integer getDefaultSelection() {
			return defaultSelection;
		}

		public Integer getDecimal() {
			return decimal;
		}

		public Boolean getOpenInSameWin() {
			return openInSameWin;
		}

		@JsonProperty("isWrap")
		public Boolean getWrap() {
			return isWrap;
		}

		/**
		 * Only the fields for the matching type are set; a type not listed leaves every optional
		 * field null, so it is omitted. Empty attribute strings become null rather than "".
		 */
		public UdaExtraAttr(WorkSheetUda workSheetUda, int refNo, int mdAttrType) {
			UdaDef udaDef = workSheetUda.getUdaDef(refNo);
			// extra settings depend on the attribute type
			switch (mdAttrType) {
				case 2:
					// Wrap is on only for exactly "Y" in attribute 1; an empty value yields false,
					// which is non-null and therefore still serialized.
					isWrap = !udaDef.getUdaAttr1().isEmpty() ? udaDef.getUdaAttr1().equals("Y") : false;
					break;
				case 1:
					// For this type and types 8 and 11, attribute 2 holds the lower bound and
					// attribute 1 the upper bound.
					min = !udaDef.getUdaAttr2().isEmpty() ? udaDef.getUdaAttr2() : null;
					max = !udaDef.getUdaAttr1().isEmpty() ? udaDef.getUdaAttr1() : null;
					break;
				case 8:
					min = !udaDef.getUdaAttr2().isEmpty() ? udaDef.getUdaAttr2() : null;
					max = !udaDef.getUdaAttr1().isEmpty() ? udaDef.getUdaAttr1() : null;
					// Attribute 5 must be an integer string; anything else throws
					// `NumberFormatException` out of the constructor.
					decimal = !udaDef.getUdaAttr5().isEmpty() ? Integer.parseInt(udaDef.getUdaAttr5()) : null;
					break;
				case 5:
					allowMultiSelection = udaDef.allowMultipleSelection();
					selection = udaDef.getSelectionArray();
					defaultSelection = udaDef.getUdaDefaultSelectionIndex();
					break;
				case 4:
					allowMultiSelection = udaDef.allowMultipleSelection();
					break;
				case 3:
					// Start comes from attribute 2 and end from attribute 1, the same slots min
					// and max use.
					start = !udaDef.getUdaAttr2().isEmpty() ? udaDef.getUdaAttr2() : null;
					end = !udaDef.getUdaAttr1().isEmpty() ? udaDef.getUdaAttr1() : null;
					break;
				case 9:
					openInSameWin = udaDef.opensUrlInTheSameWindow();
					break;
				case 11:
					min = !udaDef.getUdaAttr2().isEmpty() ? udaDef.getUdaAttr2() : null;
					max = !udaDef.getUdaAttr1().isEmpty() ? udaDef.getUdaAttr1() : null;
					break;
				case 6:
					// Unlike type 2, this type reads its wrap flag from attribute 2.
					isWrap = !udaDef.getUdaAttr2().isEmpty() ? udaDef.getUdaAttr2().equals("Y") : false;
					break;
			}
		}
	}


	public String getKey() {
		return key;
	}

	public int getRefNo() {
		return refNo;
	}

	public String getTitle() {
		return title;
	}

	public boolean isResizable() {
		return resizable;
	}

	public boolean isFrozen() { return frozen; }

	public int getMdAttrType() {
		return mdAttrType;
	}

	@JsonProperty("isBiaRefNo")
	public boolean isBiaRefNo() {
		return isBiaRefNo;
	}

	@JsonProperty("isRequired")
	public boolean isRequired() {
		return isRequired;
	}

	@JsonProperty("isKeyIndex")
	public boolean isKeyIndex() {
		return isKeyIndex;
	}

	/**
	 * The summary-view flag is exposed to clients under the name `isVisible`.
	 */
	@JsonProperty("isVisible")
	public boolean isInSummaryView() {
		return isInSummaryView;
	}

	@JsonProperty("isAllowWorkerEdit")
	public boolean isAllowWorkerEdit() {
		return allowWorkerEdit;
	}

	@JsonProperty("editable")
	public boolean isCellEditable() { return cellEditable; }

	public UdaExtraAttr getUdaAttrSetting() {
		return udaAttrSetting;
	}
}
