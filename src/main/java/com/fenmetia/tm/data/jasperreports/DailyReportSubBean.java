/*
 * Immutable cell for report sub-tables that holds a header name, a row number and a value. All
 * three are set at construction and have no setters.
 */
package com.fenmetia.tm.data.jasperreports;

public class DailyReportSubBean {
	private String headerName = "";
	private Integer rowNo = 0;
	private String value = "";


	/**
	 * This form keeps the field defaults: an empty header and value, and row number 0.
	 */
	public DailyReportSubBean() {
		super();
	} 
	
	public DailyReportSubBean(String headerName, Integer rowNo, String value) {
		this.headerName = headerName;
		this.rowNo = rowNo;
		this.value = value;
	}

	/**
	 * @return the headerName
	 */
	public String getHeaderName() {
		return headerName;
	}

	/**
	 * @return the rowNo
	 */
	public Integer getRowNo() {
		return rowNo;
	}

	/**
	 * @return the value
	 */
	public String getValue() {
		return value;
	}

}
