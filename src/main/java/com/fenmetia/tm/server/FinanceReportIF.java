/*
 * Contract for the finance report service. For numeric and comparison reports it pairs a
 * data-preparation method with a method that builds an Excel workbook, and a nested enum selects
 * revenue or expense for comparison reports.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.User;
import com.fasterxml.jackson.core.JsonProcessingException;

import java.io.IOException;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.text.ParseException;
import java.util.List;
import java.util.Map;

import org.apache.poi.ss.usermodel.Workbook;

/**
 * Finance Report Server Interface.
 */
public interface FinanceReportIF {
	
	/**
	 * Returns nothing, so any results for the caller can only come back through the list arguments
	 * it receives.
	 */
	public void prepareNumericReportData(User user, String type, Timestamp dateRange, List<String> customerNames, List<String> projectKeys, List<Map<String, BigDecimal>> expenseReportData, List<String> months, List<String> monthKeys, List<String> customerKeys) throws JsonProcessingException;
	
	/**
	 * Create numeric report excel
	 * @param user User
	 * @param type Type of report
	 * @param dateRange Date range
	 * @return Workbook
	 */
	public Workbook createNumericReportExcel(User user, String type, Timestamp dateRange, String reportTitle) throws IOException;

	/**
	 * Also void; the year, quarter and amount lists passed in are the only way it can return data
	 * to the caller.
	 */
	public void prepareComparisonReportData(User user, String type, Timestamp dateRange, List<Map<String, Object>> YTDExpenseAmountReportData, List<String> allYears, List<String> allQuarters, List<String> quaterKeys) throws JsonProcessingException, ParseException;

	/**
	 * reportType selects between the revenue and expense comparison.
	 */
	public Workbook createComparisonReportExcel(User user, String type, Timestamp dateRange, ComparisonReportType reportType) throws IOException;
	
	/**
	 * Each constant carries a lowercase label, e.g. EXPENSE maps to "expense".
	 */
	public enum ComparisonReportType {
		REVENUE("revenue"),

		EXPENSE("expense"),
		;

		/**
		 * Package-private and final; outside the package the label is read through getType.
		 */
		final String value;

		ComparisonReportType(String value) {
			this.value = value;
		}
		
		public String getType() {
			return this.value;
		}
	}
}
