/*
 * Models one report cell as an ordered list of content entries, with row and column spans, an
 * attribute string, and a position and size for Excel output. getFieldContent always returns some
 * content, falling back to the first entry or a blank one.
 */
package com.fenmetia.tm.data;

import java.util.LinkedList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IssueReportDataItemField {
	private final static Logger _cat = LoggerFactory.getLogger(IssueReportDataItemField.class);
	private List<IssueReportDataItemFieldContent> _fieldContents = new LinkedList<IssueReportDataItemFieldContent>();
	private final int _rowSpanNum;
	private final int _colSpanNum;
	private String _attr = "";
	private final int _x;
	private final int _y;
	private final int _width;
	private final int _height;
	private final static String _nbsp = "  ";

	public IssueReportDataItemField(int x, int y, int width, int height){
		// Seeds one _nbsp filler entry so the cell starts non-empty, and leaves both spans at 0.
		_fieldContents.add(new IssueReportDataItemFieldContent(_nbsp, null, null,0,null));
		_rowSpanNum = 0;
		_colSpanNum = 0;
		_x = x;
		_y = y;
		_width = width;
		_height = height;
	}
	public IssueReportDataItemField(List<IssueReportDataItemFieldContent> fieldContents,
									int rowSpanNum, int colSpanNum, String attr, int x, int y,
									int width, int height){
		// Keeps the caller's list itself, so later addContentToField calls also change it; a null
		// list makes addContentToField and getTotalFieldContentNums throw NullPointerException.
		_fieldContents = fieldContents;
		_rowSpanNum = rowSpanNum;
		_colSpanNum = colSpanNum;
		_attr = attr;
		_x = x;
		_y = y;
		_width = width;
		_height = height;
	}

	public void addContentToField(IssueReportDataItemFieldContent fieldContent){
		_fieldContents.add(fieldContent);
	}

	public int getXForExcel(){
		return _x;
	}

	public int getYForExcel(){
		return _y;
	}

	public int getWidthForExcel(){
		return _width;
	}

	public int getHeightForExcel(){
		return _height;
	}

	public String getAttr(){
		return _attr;
	}

	public int getTotalFieldContentNums(){
		return _fieldContents.size();
	}

	public int getTdRowSpanNum(){
		return _rowSpanNum;
	}

	public int getTdColSpanNum(){
		return _colSpanNum;
	}

	public IssueReportDataItemFieldContent getFieldContent(int contentIndex){

		if(_fieldContents != null && !_fieldContents.isEmpty()){
			// An out-of-range index falls back to the first entry: with two entries, index 5 or -1
			// returns entry 0.
			if(contentIndex >= 0 && contentIndex < _fieldContents.size()){
				return _fieldContents.get(contentIndex);
			}
			else{
				return _fieldContents.get(0);
			}
		}

		return new IssueReportDataItemFieldContent("","",null,0,null);
	}

}
