package com.fenmetia.tm.data;

/**
 * TagRecord is the data object of a tag.
 */
public class TagRecord {
	/** the index of the input paragraph that contains the tag */
	private int paraIndex;
	/** the index of the starting inner index of the tag in the text of the paragraph containing the tag */
	private int tagStartIndex;
	/** the name of the tag */
	private String tagName;
	/** the string next to the tag that is not yet categorized */
	private String nextStr;

	/**
	 * Construct a TagRecord instance
	 * @param paraIndex is the index of the input paragraph that contains the tag 
	 * @param tagStartIndex is the index of the starting inner index of the tag in the text of the paragraph containing the tag
	 * @param tagName is the name of the tag
	 * @param nextStr is the string next to the tag that is not yet categorized
	 */
	public TagRecord(int paraIndex, int tagStartIndex, String tagName, String nextStr) {
		// Values are stored as given. No index is checked against the paragraph list or the
		// paragraph text.
		this.paraIndex = paraIndex;
		// tagStartIndex is an offset into the text of paragraph paraIndex only, so moving a record
		// to another paragraph needs both values changed together.
		this.tagStartIndex = tagStartIndex;
		this.tagName = tagName;
		this.nextStr = nextStr;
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
	 * Get the index of starting inner index of the tag in the text of the paragraph containing the tag
	 * @return the index of starting inner index of the tag in the text of the paragraph containing the tag
	 */
	public int getTagStartIndex() {
		return tagStartIndex;
	}
	
	/**
	 * Set the index of starting inner index of the tag in the text of the paragraph containing the tag
	 * @param tagStartIndex is the index of starting inner index of the tag in the text of the paragraph containing the tag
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
	 * Generate the string representation of the Object
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		// Null fields print as "null", for example "TagRecord [paraIndex=2, tagStartIndex=14,
		// tagName=X, nextStr=null]".
		return "TagRecord [paraIndex=" + paraIndex + ", tagStartIndex="
				+ tagStartIndex + ", tagName=" + tagName + ", nextStr="
				+ nextStr + "]";
	}
}
