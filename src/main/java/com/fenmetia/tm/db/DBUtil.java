package com.fenmetia.tm.db;

import com.fenmetia.framework.common.CtuDate;

import java.sql.Connection;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.List;

/**
 * General SQL statement database utility definition.
 */
public interface DBUtil
{
	/**
	 * Converts a date-time string to the database timestamp form. genPreciseStartDateTime and
	 * genPreciseEndDateTime pass it the date followed by a time of day.
	 */
	String genDBTimeStamp(String timerString);
	
	/**
	 * In DBUtilBase a null or empty collection gives "", not "IN ()", so callers must leave out
	 * the whole condition in that case.
	 */
	String genInClause(Collection<?> list, boolean addSingleQuote);
	
	/**
	 * Never throws, and a null connection is ignored, so it can run in a finally block.
	 */
	void closeQuietly(Connection conn);
	
	/**
	 * Like closeQuietly: null is ignored and a failed rollback is only logged.
	 */
	void rollbackQuietly(Connection conn);

	/**
	 * Generates a LIKE condition.
	 * @param dbField Field name in DB.
	 * @param searchValue Search value.
	 * @return SQL condition clause.
	 */
	String genLIKECondition(String dbField, String searchValue);
	
	/**
	 * It will translate the value into like condition
	 * @param dbField Field name in DB.
	 * @param searchValue Search value.
	 * @return SQL condition clause.
	 */
	public String genSelectionLIKECondition(String dbField, String searchValue);
	
	/**
	 * Generates the conditional SQL statements for the date range between the given start and end dates.
	 * @param dbDateField Field name holding YYYYMMDD format.
	 * @param startDate CtuDate object for start. 
	 * @param endDate CtuDate object for end.
	 * @return The extra condition to select data between the dates.
	 */
	String  genDateStartToEndCondition(String dbDateField, CtuDate startDate, CtuDate endDate);
	
	/**
	 * This method takes the database datetime field and java.sql.Timestamp start and end objects to 
	 * generate the date sql statement. A null bound is left out of the condition. 
	 * @param dbDateField Field name in DB.
	 * @param startDateTime Start of the range.
	 * @param endDateTime End of the range.
	 * @return Extra sql statement
	 */
	String genDateTimeStartToEndCondition(String dbDateField, Timestamp startDateTime, Timestamp endDateTime);
	
	/**
	 * Appends "00:00:00" to the given date and converts it to the database timestamp format.
	 * @param date The date.
	 * @return Start of the given date in the database timestamp format.
	 */
	String genPreciseStartDateTime(CtuDate date);
	
	/**
	 * Appends "23:59:59" to the given date and converts it in the same way as
	 * genPreciseStartDateTime.
	 */
	String genPreciseEndDateTime(CtuDate date);
	
	/**
	 * It is used to accept the timerString and for system recognizable standard database object format.
	 * @param timerString The timer string.
	 * @return String, the system database standard string for datetime/timer object transaction
	 */
	String getDBTimeStamp(String timerString, String formatDateString);
	
	
	/**
	 * Generation dynamic start day
	 * @param day Number of days ago.
	 * @return Start of that day as "yyyy-MM-dd HH:mm:ss".
	 */
	public String generateStartDate(String day);

	
	/**
	 * Generation dynamic end day
	 * @param day Number of days ahead.
	 * @return End of that day as "yyyy-MM-dd HH:mm:ss".
	 */
	public String generateEndDate(String day);
	
	/**
	 * Escape Like conditions special characters 
	 * @param inputString The input string.
	 * @return The escaped string.
	 */
	public String escapeSpecialCharacters4LikeCondition(String inputString);
	
	/**
	 * It's used to escape special character for given string
	 * @param inputString The input string.
	 * @return The escaped string.
	 */
	public String escapeSpecialCharacters4NonlikeCondition(String inputString);
	
	
	/**
	 * Generate a string with in clause
	 * @param inputList Values for the clause.
	 * @param columnName Column name.
	 * @param prefix Prefix for each line.
	 * @return The clause, or an empty string for no values.
	 */
	public String generateInClauseForIntegerList(List<Integer> inputList , String columnName , String prefix);
	
	/**
	 * Generate a string with in clause
	 * @param inputArray Values for the clause.
	 * @param columnName Column name.
	 * @param prefix Prefix for each line.
	 * @return The clause, or an empty string for no values.
	 */
	public String generateInClauseForIntegerArray(int[] inputArray , String columnName , String prefix);
	
}
