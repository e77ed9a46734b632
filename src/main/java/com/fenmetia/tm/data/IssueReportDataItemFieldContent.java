/*
 * Holds one piece of report cell content in screen and Excel variants, with span text, hyperlink,
 * alignment, color and a MarsUdaDef reference. Text getters replace null with an empty string. The
 * has-methods report null or blank values as absent; for color, only null or empty counts as
 * absent.
 */
package com.fenmetia.tm.data;

public class IssueReportDataItemFieldContent {
	private String _content;
	private String _contentForExcel;
	private String _contentForSpan;
	private String _url;
	private String _urlForExcel;
	private String _alignStyle = "center";
	private String _color;
	private MarsUdaDef _udaDef;
	
	/**
	 * Alignment codes for the constructors: 0, 1 and 2 map to left, center and right, and any
	 * other code keeps the center default.
	 */
	public static final int alignLeft = 0;
	public static final int alignCenter = 1;
	public static final int alignRight = 2;
	
	/**
	 * Uses content and url for the Excel variants as well, so both outputs match unless the
	 * seven-argument constructor is used.
	 */
	public IssueReportDataItemFieldContent(String content, String contentForSpan, String url, int alignStyle, MarsUdaDef udaDef){
		_content = content;
		_contentForExcel = content;
		_contentForSpan = contentForSpan;
		_url = url;
		_urlForExcel = url;
		if(alignStyle == IssueReportDataItemFieldContent.alignLeft)
			_alignStyle = "left";
		else if(alignStyle == IssueReportDataItemFieldContent.alignCenter)
			_alignStyle = "center";
		else if(alignStyle == IssueReportDataItemFieldContent.alignRight)
			_alignStyle = "right";
		_udaDef = udaDef;
		_color = "";
	}
	
	public IssueReportDataItemFieldContent(String content, String contentForExcel, String contentForSpan, String url, 
			String urlForExcel, int alignStyle, MarsUdaDef udaDef){
		_content = content;
		_contentForExcel = contentForExcel;
		_contentForSpan = contentForSpan;
		_url = url;
		_urlForExcel = urlForExcel;
		if(alignStyle == IssueReportDataItemFieldContent.alignLeft)
			_alignStyle = "left";
		else if(alignStyle == IssueReportDataItemFieldContent.alignCenter)
			_alignStyle = "center";
		else if(alignStyle == IssueReportDataItemFieldContent.alignRight)
			_alignStyle = "right";
		_udaDef = udaDef;
		_color = "";
	}
	
	public MarsUdaDef getUdaDef(){
		return _udaDef;
	}

	public String getContent(){
		if(_content == null)
			return "";
		else
			return _content;
	}
	public String getContentForExcel(){
		if(_contentForExcel == null)
			return "";
		else
			return _contentForExcel;
	}
	
	public String getContentForSpan(){
		if(_contentForSpan == null)
			return "";
		else
			return _contentForSpan;
	}
	
	/**
	 * True only when the span text has a non-whitespace character; a single space gives false.
	 */
	public boolean hasContentSpan(){
		if(_contentForSpan == null)
			return false;
		else if(_contentForSpan.trim().length() > 0)
			return true;
		else
			return false;
	}
	
	public String getAlignStyle(){
		return _alignStyle;
	}
	
	/**
	 * Blanks only the screen text and link; the Excel variants and the span text keep their
	 * values.
	 */
	public void hiddenContent(){
		_content = "";
		_url = "";
	}
	
	public String getHyperlink(){
		return _url;
	}
	
	public boolean hasHyperlink(){
		if(_url == null || _url.trim().length() == 0)
			return false;
		else
			return true;
	}
	
	public String getHyperlinkForExcel(){
		return _urlForExcel;
	}
	public boolean hasHyperlinkeForExcel(){
		if(_urlForExcel == null || _urlForExcel.trim().length() == 0)
			return false;
		else
			return true;
	}

	public void setColor(String color){
		_color = color;
	}
	
	/**
	 * Color starts as an empty string, so this is false until setColor gets a non-empty value;
	 * setColor(null) also gives false.
	 */
	public boolean hasColor(){
		return _color != null && !_color.isEmpty();
	}
	
	public String getColor(){
		return _color;
	}
}
