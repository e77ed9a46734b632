package com.fenmetia.tm.data;

/**
 * TagRecordForDoc is the data object of a tag in a document.
 */
public class TagRecordForDoc {
	/** the section in which the tag appears*/
	private int sectionIndex;
	/** the index of the input paragraph that contains the tag*/
	private int paraIndex;
	/** the index of the starting inner index of the tag in the text of the paragraph containing the tag*/
	private int tagStartIndex;
	/** the name of the tag*/
	private String tagName;
	/** the string next to the tag that is not yet categorized*/
	private String nextStr;

	/**
	 * Construct a TagRecordForDoc
	 * @param sectionIndex is the section in which the tag appears
	 * @param paraIndex is the index of the input paragraph that contains the tag
	 * @param tagStartIndex is the index of the starting inner index of the tag in the text of the paragraph containing the tag
	 * @param tagName is the name of the tag
	 * @param nextStr is the string next to the tag that is not yet categorized
	 */
	public TagRecordForDoc(int sectionIndex, int paraIndex, int tagStartIndex, String tagName, String nextStr) {
		// Argument order is section, paragraph, offset. All three are plain ints, so swapping two
		// still compiles and only shows up as a tag found in the wrong place.
		this.sectionIndex = sectionIndex;
		this.paraIndex = paraIndex;
		// A position is the triple sectionIndex, paraIndex, tagStartIndex, and the offset counts
		// within that paragraph's text. The setters change one part at a time with no checks, so
		// the triple can end up pointing nowhere.
		this.tagStartIndex = tagStartIndex;
		this.tagName = tagName;
		this.nextStr = nextStr;
	}
	
	/**
	 * Get the index of the section in which the tag appears
	 * @return the index of the section in which the tag appears
	 */
	public int getSectionIndex() {
		return sectionIndex;
	}
	
	/**
	 * Set the index of the section in which the tag appears
	 * @param sectionIndex is the index of the section in which the tag appears 
	 */
	public void setSectionIndex(int sectionIndex) {
		this.sectionIndex = sectionIndex;
	}
	
	/**
	 * Get the index of the input paragraph that contains the tag
	 * @return the index of the input paragraph that contains the tag
	 */
	public int getParaIndex() {
		return paraIndex;
	}
	
	/**
	 * Set the index of the input paragraph that contains the tag
	 * @param paraIndex is the index of the input paragraph that contains the tag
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
	 * Set the index of the starting inner index of the tag in the text of the paragraph that contains the tag
	 * @param tagStartIndex is the index of the starting inner index of the tag in the text of the paragraph that contains the tag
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
	 * Generate a string representation of the Object
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		// Null tagName or nextStr prints as "null", for example "TagRecordForDoc [sectionIndex=1,
		// paraIndex=0, tagStartIndex=5, tagName=X, nextStr=null]".
		return "TagRecordForDoc [sectionIndex=" + sectionIndex + ", paraIndex=" + paraIndex
				+ ", tagStartIndex=" + tagStartIndex + ", tagName=" + tagName + ", nextStr=" + nextStr
				+ "]";
	}
}
