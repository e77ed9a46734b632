package com.fenmetia.tm.data;

/**
 * TagTableRecord is the data object of a tag in a table in the document.
 */
public class TagTableRecord {
	/** the table in which the tag appears*/
	private int tableIndex;
	/** the row in which the tag appears */
	private int rowIndex;
	/** the cell in which the tag appears */
	private int cellIndex;
	/** the paragraph in the cell where the tag appears */
	private int paraIndex;
	/** the index of the starting inner index of the tag in the text of the paragraph containing the tag */
	private int tagStartIndex;
	/** the name of the tag */
	private String tagName;
	/** the string next to the tag that is not yet categorized */
	private String nextStr;

	/**
	 * Construct a TagTableRecord
	 * @param tableIndex is the table in which the tag appears
	 * @param rowIndex is the row in which the tag appears
	 * @param cellIndex is the cell in which the tag appears
	 * @param paraIndex is the paragraph in the cell where the tag appears
	 * @param tagStartIndex is the index of the starting inner index of the tag in the text of the paragraph containing the tag
	 * @param tagName is the name of the tag
	 * @param nextStr is the string next to the tag that is not yet categorized
	 */
	public TagTableRecord(int tableIndex, int rowIndex, int cellIndex, int paraIndex, int tagStartIndex,
			String tagName, String nextStr) {
		// The position is the chain table, row, cell, paragraph, then character offset. These five
		// ints are adjacent in the constructor, so swapping two compiles silently, and none is
		// range-checked.
		this.tableIndex = tableIndex;
		this.rowIndex = rowIndex;
		this.cellIndex = cellIndex;
		this.paraIndex = paraIndex;
		// tagStartIndex is relative to the paragraph picked by the four indices before it.
		// Changing any outer index through a setter usually needs tagStartIndex changed with it.
		this.tagStartIndex = tagStartIndex;
		this.tagName = tagName;
		this.nextStr = nextStr;
	}
	
	/**
	 * Get the table in which the tag appears
	 * @return the table in which the tag appears
	 */
	public int getTableIndex() {
		return tableIndex;
	}
	
	/**
	 * Set the table in which the tag appears
	 * @param tableIndex is the table in which the tag appears
	 */
	public void setTableIndex(int tableIndex) {
		this.tableIndex = tableIndex;
	}
	
	/**
	 * Get the row in which the tag appears
	 * @return the row in which the tag appears
	 */
	public int getRowIndex() {
		return rowIndex;
	}
	
	/**
	 * Set the row in which the tag appears
	 * @param rowIndex is the row in which the tag appears
	 */
	public void setRowIndex(int rowIndex) {
		this.rowIndex = rowIndex;
	}
	
	/**
	 * Get the cell in which the tag appears
	 * @return the cell in which the tag appears
	 */
	public int getCellIndex() {
		return cellIndex;
	}
	
	/**
	 * Set the cell in which the tag appears
	 * @param cellIndex is the cell in which the tag appears
	 */
	public void setCellIndex(int cellIndex) {
		this.cellIndex = cellIndex;
	}
	
	/**
	 * Get the paragraph in the cell where the tag appears
	 * @return the paragraph in the cell where the tag appears
	 */
	public int getParaIndex() {
		return paraIndex;
	}
	
	/**
	 * Set the paragraph in the cell where the tag appears
	 * @param paraIndex is the paragraph in the cell where the tag appears
	 */
	public void setParaIndex(int paraIndex) {
		this.paraIndex = paraIndex;
	}
	
	/**
	 * Get the index of the starting inner index of the tag in the text of the paragraph containing the tag
	 * @return the index of the starting inner index of the tag in the text of the paragraph containing the tag
	 */
	public int getTagStartIndex() {
		return tagStartIndex;
	}
	
	/**
	 * Set the index of the starting inner index of the tag in the text of the paragraph containing the tag
	 * @param tagStartIndex is the index of the starting inner index of the tag in the text of the paragraph containing the tag
	 */
	public void setTagStartIndex(int tagStartIndex) {
		this.tagStartIndex = tagStartIndex;
	}
	
	/**
	 * Get the name of the tag
	 * @return the name of the tag
	 */
	public String getTagName() {
		return tagName;
	}
	
	/**
	 * Set the name of the tag
	 * @param tagName is the name of the tag
	 */
	public void setTagName(String tagName) {
		this.tagName = tagName;
	}
	
	/**
	 * Get the string next to the tag that is not yet categorized
	 * @return the string next to the tag that is not yet categorized
	 */
	public String getNextStr() {
		return nextStr;
	}
	
	/**
	 * Set the string next to the tag that is not yet categorized
	 * @param nextStr is the string next to the tag that is not yet categorized
	 */
	public void setNextStr(String nextStr) {
		this.nextStr = nextStr;
	}

	/**
	 * Generate a String representation of the Object
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		// Null tagName or nextStr prints as "null". All seven fields always appear, in constructor
		// order.
		return "TagTableRecord [tableIndex=" + tableIndex + ", rowIndex=" + rowIndex
				+ ", cellIndex=" + cellIndex + ", paraIndex=" + paraIndex
				+ ", tagStartIndex=" + tagStartIndex + ", tagName=" + tagName
				+ ", nextStr=" + nextStr + "]";
	}
}
